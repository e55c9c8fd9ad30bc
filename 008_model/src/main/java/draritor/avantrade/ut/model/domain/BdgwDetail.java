package draritor.avantrade.ut.model.domain;

import java.io.Serializable;

/**
 * Base of the BDGW fee detail rows (see Posting_fee_detail). Its columns are bound by the mapped
 * statements; no code reads them through this class.
 */
public class BdgwDetail implements Serializable {
	private static final long serialVersionUID = 1L;
	private String reference;

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}
}
