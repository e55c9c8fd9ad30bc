/*
 * Pairs a transaction type code with a privilege id; the type defaults to 0 and the id to null
 * until set.
 */
package draritor.avantrade.foundation.model.adapter;

import java.io.Serializable;
import java.util.UUID;

public class AVMTransactionTypePrivilege implements Serializable{

	
	private static final long serialVersionUID = -5445472328600141690L;
	
	private int trxType;
	
	private UUID privilegeId;
	

	public void setTrxType(int trxType) {
		this.trxType = trxType;
	}
	public int getTrxType() {
		return trxType;
	}
	public void setPrivilegeId(UUID privilegeId) {
		this.privilegeId = privilegeId;
	}
	public UUID getPrivilegeId() {
		return privilegeId;
	}
	

	

	
	
}
