/*
 * Carries parsed IFUA suspension rows as an array of lists, plus the source Excel file and a UUID
 * per date, on top of FileUpload's fields. setIfuaList stores the array length as the size, and
 * setSize can later overwrite it.
 */
package draritor.avantrade.ut.model.domain;

import draritor.avantrade.foundation.model.domain.FileUpload;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class UTTrxIfuaSuspensionUpload extends FileUpload {

	private static final long serialVersionUID = 659973367982665507L;
	/**
	 * Keys are matched by Date value, so setting a UUID for an equal date replaces the earlier
	 * one. A date with no entry returns null.
	 */
	private Map<Date, UUID> uploadIfuaGroupId = new HashMap<Date, UUID>();
	private List<Object>[] ifuaList;
	private int size;
	private SerializableMedia excelFile;

	public UUID getUploadIfuaGroupId(Date date) {
		return uploadIfuaGroupId.get(date);
	}

	public void setUploadIfuaGroupId(Date date, UUID fundPriceGroupId) {
		this.uploadIfuaGroupId.put(date, fundPriceGroupId);
	}

	public List<Object>[] getIfuaList() {
		return ifuaList;
	}

	public void setIfuaList(List<Object>[] ifuaList) {
		this.ifuaList = ifuaList;
		// A null array throws NullPointerException here, after ifuaList has already become null,
		// so size keeps its old value.
		this.size = ifuaList.length;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public SerializableMedia getExcelFile() {
		return excelFile;
	}

	public void setExcelFile(SerializableMedia excelFile) {
		this.excelFile = excelFile;
	}
}
