/*
 * Holds one distribution branch row as a mutable bean: a code and name to show, two UUIDs for the
 * branch and its class, and seq for ordering. Every field starts null and changes only through its
 * setter.
 */
package draritor.avantrade.ut.model.domain;

import draritor.avantrade.foundation.model.domain.Branch;
import java.io.Serializable;
import java.util.UUID;

/**
 * Branch a UT product is distributed through, in the order given by seq. The product edit page's
 * branch grid holds these beside the branches its branch popup adds, and renders both as Branch.
 */
public class DistributionBranch extends Branch implements Serializable {
	private static final long serialVersionUID = 1L;

	private UUID branchId;
	private UUID branchClass;
	private String branchCode;
	private String branchName;
	/**
	 * Boxed, so a row not yet ordered keeps null, and sorting by seq must handle null before
	 * unboxing.
	 */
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
