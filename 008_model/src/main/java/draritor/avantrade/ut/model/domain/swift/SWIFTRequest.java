/*
 * Pairs the two parts of the SWIFT transfer request, BdiXferXfInt and XferInfo, as plain mutable
 * properties; nothing here checks that either is set, so a part left unset stays null.
 */
package draritor.avantrade.ut.model.domain.swift;

import java.io.Serializable;

/**
 * Body of the NCBS SWIFT transfer request. Jackson turns it into the request JSON, so the JSON
 * field names follow the getters.
 */
public class SWIFTRequest implements Serializable {
	private static final long serialVersionUID = 1L;

	private BdiXferXfInt bdiXferXfInt;
	private XferInfo xferInfo;

	public BdiXferXfInt getBdiXferXfInt() {
		return bdiXferXfInt;
	}

	public void setBdiXferXfInt(BdiXferXfInt bdiXferXfInt) {
		this.bdiXferXfInt = bdiXferXfInt;
	}

	public XferInfo getXferInfo() {
		return xferInfo;
	}

	public void setXferInfo(XferInfo xferInfo) {
		this.xferInfo = xferInfo;
	}
}
