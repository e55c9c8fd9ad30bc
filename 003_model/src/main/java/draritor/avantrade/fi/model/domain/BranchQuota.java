/*
 * Extends the shared Branch with a BigDecimal quota and a Long sequence number, both null until
 * set.
 */
package draritor.avantrade.fi.model.domain;

import draritor.avantrade.foundation.model.domain.Branch;

import java.math.BigDecimal;

public class BranchQuota extends Branch {
	
	private static final long serialVersionUID = 1L;
	
	private BigDecimal quota;

	private Long seq;

	public BigDecimal getQuota() {
		return quota;
	}

	public void setQuota(BigDecimal quota) {
		this.quota = quota;
	}

	public Long getSeq() {
		return seq;
	}

	public void setSeq(Long seq) {
		this.seq = seq;
	}

	@Override
	public String toString() {
		// Prefixes the parent's toString, then appends the quota and sequence.
		return "BranchQuota [branch=" + super.toString() + ", quota=" + quota + ", seq=" + seq + "]";
	}

}
