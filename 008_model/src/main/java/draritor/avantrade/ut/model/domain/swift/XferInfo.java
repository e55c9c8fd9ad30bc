/*
 * Wraps the source deposit account of a transfer, DepAcctIdFrom, in one mutable property that
 * serves as the XferInfo part of SWIFTRequest.
 */
package draritor.avantrade.ut.model.domain.swift;

import java.io.Serializable;

public class XferInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private DepAcctIdFrom depAcctIdFrom;

	public DepAcctIdFrom getDepAcctIdFrom() {
		return depAcctIdFrom;
	}

	public void setDepAcctIdFrom(DepAcctIdFrom depAcctIdFrom) {
		this.depAcctIdFrom = depAcctIdFrom;
	}
}
