package draritor.avantrade.foundation.web.customer.controller;

import draritor.avantrade.foundation.model.domain.Document;

/**
 * Callback through which the opener of the personal document dialog receives the result.
 */
public interface FoundationAddDocumentCallerInterface {
	/**
	 * @param idx the index of the edited row, or -1 for a new document
	 * @param doc the document entered in the dialog
	 */
	void doAfterAddPersonalDocument(int idx, Document doc);
}
