/*
 * Extends LookupDetail with one string, the document number, which is stored as given with no
 * format check.
 */
package draritor.avantrade.ut.model.domain;

import draritor.avantrade.foundation.model.domain.LookupDetail;

/**
 * A document lookup of a UT transaction, with the number of the document the customer gave.
 */
public class TransactionDocument extends LookupDetail {

	private static final long serialVersionUID = 1L;

	private String documentNo;

	public String getDocumentNo() {
		return documentNo;
	}

	public void setDocumentNo(String documentNo) {
		this.documentNo = documentNo;
	}

}
