/*
 * Adds only a document number to an inherited lookup detail, so the inherited fields identify the
 * document type and documentNo holds the number entered for it.
 */
package draritor.avantrade.fi.model.domain;

import draritor.avantrade.foundation.model.domain.LookupDetail;

/**
 * A document type (lookup detail) required for a transaction, with the document number entered.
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
