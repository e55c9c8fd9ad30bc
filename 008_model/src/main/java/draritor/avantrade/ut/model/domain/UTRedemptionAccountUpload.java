/*
 * Extends FileUpload with redemption account rows, their count, and a String-keyed map of group
 * UUIDs.
 */
package draritor.avantrade.ut.model.domain;

import draritor.avantrade.foundation.model.domain.FileUpload;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class UTRedemptionAccountUpload extends FileUpload {

	private static final long serialVersionUID = 1L;

	/**
	 * Looking up an unknown key returns null; setting an existing key replaces its UUID.
	 */
	private Map<String,UUID> redmAcctGroupId = new HashMap<String,UUID>();
	private List<Object>[] redemptionAccounts;
	private int size;  
	
	public UUID getRedmAcctGroupId(String stlAcct) {
		return redmAcctGroupId.get(stlAcct);
	}

	public void setRedmAcctGroupId(String stlAcct, UUID redmAcctGroupId) {
		this.redmAcctGroupId.put(stlAcct, redmAcctGroupId);
	}

	public List<Object>[] getRedemptionAccounts() {
		return redemptionAccounts;
	}

	public void setRedemptionAccounts(List<Object>[] redemptionAccounts) {
		this.redemptionAccounts = redemptionAccounts;
		// size is taken from the array length here, so a null array throws NullPointerException;
		// an array of 3 lists gives getSize() 3.
		this.size = redemptionAccounts.length;
	}

	public int getSize() {
		return size;
	}

}
