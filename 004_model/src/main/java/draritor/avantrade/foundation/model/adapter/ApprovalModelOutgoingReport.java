/*
 * Serializable data holder that groups a privilege (id and name), an approver branch (id and
 * name), a list of approver branches, a submission id and an AVMOutgoingReport; every field is set
 * and read through plain getters and setters that do no checking.
 */
package draritor.avantrade.foundation.model.adapter;

import draritor.avm.domain.AVMOutgoingReport;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

public class ApprovalModelOutgoingReport implements Serializable {

	/**
	 * Fixed version id for Java serialization; changing it makes previously serialized instances
	 * fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = -5564244744940548686L;
	
	private UUID privilegeId;
	private String privilegeName;
	private UUID approverBranchId;
	private String  approverBranchName;
	/**
	 * The setter stores the caller's list as is and the getter returns that same list, so a change
	 * made through either reference is seen by both; the list and its elements must be
	 * serializable at runtime for this object to serialize.
	 */
	private List<AVMApproverBranch> avmApproverBranchList;
	private String submissionId;
	/**
	 * Must be serializable at runtime, or serializing this object throws NotSerializableException.
	 */
	private AVMOutgoingReport avmOutgoingReport;
	
	public UUID getPrivilegeId() {
		return privilegeId;
	}
	public void setPrivilegeId(UUID privilegeId) {
		this.privilegeId = privilegeId;
	}
	public String getPrivilegeName() {
		return privilegeName;
	}
	public void setPrivilegeName(String privilegeName) {
		this.privilegeName = privilegeName;
	}
	public UUID getApproverBranchId() {
		return approverBranchId;
	}
	public void setApproverBranchId(UUID approverBranchId) {
		this.approverBranchId = approverBranchId;
	}
	public String getApproverBranchName() {
		return approverBranchName;
	}
	public void setApproverBranchName(String branchName) {
		this.approverBranchName = branchName;
	}
	public AVMOutgoingReport getAvmOutgoingReport() {
		return avmOutgoingReport;
	}
	public void setAvmOutgoingReport(AVMOutgoingReport avmOutgoingReport) {
		this.avmOutgoingReport = avmOutgoingReport;
	}
	public void setAvmApproverBranchList(List<AVMApproverBranch> avmApproverBranchList) {
		this.avmApproverBranchList = avmApproverBranchList;
	}
	public List<AVMApproverBranch> getAvmApproverBranchList() {
		return avmApproverBranchList;
	}
	public void setSubmissionId(String submissionId) {
		this.submissionId = submissionId;
	}
	public String getSubmissionId() {
		return submissionId;
	}
	@Override
	public String toString() {
		return "ApprovalModelOutgoingReport [privilegeId=" + privilegeId + ", privilegeName=" + privilegeName + ", approverBranchId=" + approverBranchId + ", approverBranchName=" + approverBranchName + ", avmApproverBranchList=" + avmApproverBranchList + ", avmOutgoingReport=" + avmOutgoingReport + "]";
	}
	
}
