/*
 * MyBatis mapper that inserts, updates and deletes a Document, each call returning the
 * affected-row count.
 */
package draritor.avantrade.foundation.model.dao;

import draritor.avantrade.foundation.model.domain.Document;

public interface DocumentMapper {

	public int insertDocument(Document aDocument);
	
	public int updateDocument(Document aDocument);

    public int deleteDocument(Document aDocument);

}
