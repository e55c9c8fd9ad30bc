/*
 * Stores transaction rows as maps from column to value on a FileUpload. getSize reports the list
 * length recorded when setTrxs ran, not the current length.
 */
package draritor.avantrade.ut.model.domain;

import draritor.avantrade.foundation.model.domain.FileUpload;

import java.util.List;
import java.util.Map;

public class UTTrxSwiUpload extends FileUpload {

	private static final long serialVersionUID = 1L;

	private List<Map<String, Object>> trxs;
	private int size;

	public List<Map<String, Object>> getTrxs() {
		return trxs;
	}

	public void setTrxs(List<Map<String, Object>> trxs) {
		this.trxs = trxs;
		this.size = trxs.size();
	}

	public int getSize() {
		return size;
	}
}
