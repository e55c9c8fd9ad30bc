package draritor.avantrade.ut.model.domain;

import java.io.Serializable;
import java.util.UUID;

/**
 * Branch a UT product is distributed through, in the order given by seq.
 */
public class DistributionBranch implements Serializable {
	private static final long serialVersionUID = 1L;

	private UUID branchId;
	private UUID branchClass;
	private String branchCode;
	private String branchName;
	private Long seq;

	public UUID getBranchId() {
		return branchId;
	}

	public void setBranchId(UUID branchId) {
		this.branchId = branchId;
	}

	public UUID getBranchClass() {
		return branchClass;
	}

	public void setBranchClass(UUID branchClass) {
		this.branchClass = branchClass;
	}

	public String getBranchCode() {
		return branchCode;
	}

	public void setBranchCode(String branchCode) {
		this.branchCode = branchCode;
	}

	public String getBranchName() {
		return branchName;
	}

	public void setBranchName(String branchName) {
		this.branchName = branchName;
	}

	public Long getSeq() {
		return seq;
	}

	public void setSeq(Long seq) {
		this.seq = seq;
	}
}
