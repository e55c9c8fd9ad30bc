/*
 * Groups one AVM with the data that hangs off it, namely its levels, level domains, approvers,
 * transaction-type mappings, node mappings, transaction type codes, privileges and a branch id, as
 * a serializable value the audit layer can walk as a Traversable. Identity and display name both
 * come from the wrapped AVM, so setAvm must be called before getId or getName.
 */
package draritor.avantrade.foundation.model.domain;

import draritor.audit.Traversable;
import draritor.avantrade.foundation.model.adapter.AVMLevelDomain;
import draritor.avantrade.foundation.model.adapter.AVMTransactionTypeNodeMapping;
import draritor.avm.domain.AVM;
import draritor.avm.domain.AVMAndTransactionMapping;
import draritor.avm.domain.AVMApprover;
import draritor.avm.domain.AVMLevel;
import draritor.entity.model.domain.Privilege;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ApprovalModel implements Serializable, Traversable {
	/**
	 * A fixed value keeps serialized instances readable as long as the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = -237640304646845366L;
	private AVM avm;
	private UUID branchId;
	/**
	 * All lists except trxTypeList start null and stay so until their setter is called.
	 */
	private List<AVMLevel> avmLevelList;
	private List<AVMLevelDomain> avmLevelDomainList;
	private List<AVMApprover> avmApproverList;
	private List<AVMAndTransactionMapping> avmAndTrxTypeMappingList;
	private List<AVMTransactionTypeNodeMapping> avmTransactionTypeNodeMappingList; 
	private List<Integer> trxTypeList;
	private List<Privilege> privilegeList;
	
	public ApprovalModel() {
		super();
		// Only trxTypeList is pre-filled, with an empty ArrayList, so callers can add to it
		// straight away; passing null to setTrxTypeList undoes this.
		setTrxTypeList(new ArrayList<>());
	}
	
	public AVM getAvm() {
		return avm;
	}

	public void setAvm(AVM avm) {
		this.avm = avm;
	}

	public String getName() {
		// Throws NullPointerException when no AVM has been set.
		return avm.getAvmName();
	}

	public List<AVMLevel> getAvmLevelList() {
		return avmLevelList;
	}

	public void setAvmLevelList(List<AVMLevel> avmLevelList) {
		this.avmLevelList = avmLevelList;
	}

	public List<AVMLevelDomain> getAvmLevelDomainList() {
		return avmLevelDomainList;
	}

	public void setAvmLevelDomainList(List<AVMLevelDomain> avmLevelDomainList) {
		this.avmLevelDomainList = avmLevelDomainList;
	}

	public List<AVMApprover> getAvmApproverList() {
		return avmApproverList;
	}

	public void setAvmApproverList(List<AVMApprover> avmApproverList) {
		this.avmApproverList = avmApproverList;
	}

	public List<AVMAndTransactionMapping> getAvmAndTrxTypeMappingList() {
		return avmAndTrxTypeMappingList;
	}
	public void setAvmAndTrxTypeMappingList(
			List<AVMAndTransactionMapping> avmAndTrxTypeMappingList) {
		this.avmAndTrxTypeMappingList = avmAndTrxTypeMappingList;
	}
	
	public List<AVMTransactionTypeNodeMapping> getAvmTransactionTypeNodeMappingList() {
		return avmTransactionTypeNodeMappingList;
	}

	public void setAvmTransactionTypeNodeMappingList(
			List<AVMTransactionTypeNodeMapping> avmTransactionTypeNodeMappingList) {
		this.avmTransactionTypeNodeMappingList = avmTransactionTypeNodeMappingList;
	}

	public void setBranchId(UUID branchId) {
		this.branchId = branchId;
	}

	public UUID getBranchId() {
		return branchId;
	}

	public void setTrxTypeList(List<Integer> trxTypeList) {
		this.trxTypeList = trxTypeList;
	}

	public List<Integer> getTrxTypeList() {
		return trxTypeList;
	}

	
	public void setPrivilegeList(List<Privilege> privilegeList) {
		this.privilegeList = privilegeList;
	}

	public List<Privilege> getPrivilegeList() {
		return privilegeList;
	}

	@Override
	public Object getId() {
		// The Traversable id is the AVM's id, not the branch id, and it too fails with
		// NullPointerException if avm is null.
		return this.avm.getAvmId();
	}

	@Override
	public String toString() {
		// Each field is concatenated through its own toString, so unset lists print as null and
		// large lists make the string long.
		return "ApprovalModel [avm=" + avm + ", branchId=" + branchId
				+ ", avmLevelList=" + avmLevelList
				+ ", avmLevelDomainList=" + avmLevelDomainList
				+ ", avmApproverList=" + avmApproverList
				+ ", avmAndTrxTypeMappingList=" + avmAndTrxTypeMappingList
				+ ", avmTransactionTypeNodeMappingList="
				+ avmTransactionTypeNodeMappingList + ", trxTypeList="
				+ trxTypeList + ", privilegeList=" + privilegeList + "]";
	}
	
	

}
