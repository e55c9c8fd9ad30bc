package draritor.avantrade.foundation.model.domain;

import java.util.UUID;

/**
 * Adds stlAcctId and stlAcctNo beside the inherited stlAccountId and stlAccountNo. Each pair is
 * independent, so setting one never changes the other.
 */
public class SettlementAccountStatus extends SettlementAccount {

	private static final long serialVersionUID = 1L;
	
	private UUID stlAcctId;
	
	private String stlAcctNo;
	
	private String invAcctNo;
	/**
	 * Kept separately from the inherited accountStatus. There is no toString override, so these
	 * added fields never appear in printed output.
	 */
	private Short ncbsAccStatus;
	/**
	 * @return the stlAcctId
	 */
	public UUID getStlAcctId() {
		return stlAcctId;
	}
	/**
	 * @param stlAcctId the stlAcctId to set
	 */
	public void setStlAcctId(UUID stlAcctId) {
		this.stlAcctId = stlAcctId;
	}
	/**
	 * @return the stlAcctNo
	 */
	public String getStlAcctNo() {
		return stlAcctNo;
	}
	/**
	 * @param stlAcctNo the stlAcctNo to set
	 */
	public void setStlAcctNo(String stlAcctNo) {
		this.stlAcctNo = stlAcctNo;
	}
	/**
	 * @return the invAcctNo
	 */
	public String getInvAcctNo() {
		return invAcctNo;
	}
	/**
	 * @param invAcctNo the invAcctNo to set
	 */
	public void setInvAcctNo(String invAcctNo) {
		this.invAcctNo = invAcctNo;
	}
	public Short getNcbsAccStatus() {
		return ncbsAccStatus;
	}
	public void setNcbsAccStatus(Short ncbsAccStatus) {
		this.ncbsAccStatus = ncbsAccStatus;
	}
	
	
	
	
}
