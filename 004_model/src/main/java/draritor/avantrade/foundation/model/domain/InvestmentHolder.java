/*
 * Customer subtype that adds a primary-holder flag, a sequence number and a settlement account id,
 * used as the element type of an investment account's holder list.
 */
package draritor.avantrade.foundation.model.domain;

import java.util.UUID;

public class InvestmentHolder extends Customer {

	private static final long	serialVersionUID	= 1L;

	private Short				primaryHolderFlag;
	private Long				seq;
	private UUID				stlAccountId;

	public Short getPrimaryHolderFlag() {
		return primaryHolderFlag;
	}

	public void setPrimaryHolderFlag(Short primaryHolderFlag) {
		this.primaryHolderFlag = primaryHolderFlag;
	}

	public Long getSeq() {
		return seq;
	}

	public void setSeq(Long seq) {
		this.seq = seq;
	}

	public UUID getStlAccountId() {
		return stlAccountId;
	}

	public void setStlAccountId(UUID stlAccountId) {
		this.stlAccountId = stlAccountId;
	}

	@Override
	public String toString() {
		// This does not call super.toString(), so inherited Customer fields are left out of the
		// printed text.
		return "InvestmentHolder [primaryHolderFlag=" + primaryHolderFlag + ", seq=" + seq + ", stlAccountId=" + stlAccountId + "]";
	}

}
