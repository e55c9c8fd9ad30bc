/*
 * Holds one branch's share of a fee detail record as a mutable bean: the detail it belongs to, the
 * branch code, fee and tax amounts, a separate posting fee, posting tax and posting branch, a
 * posting status, and who created and last updated it and when. Every field is read and written
 * only through its accessor pair, and the class does no calculation, validation or defaulting
 * beyond Java's field defaults.
 */
package draritor.avantrade.ut.model.domain;

import java.math.BigDecimal;
import java.util.Date;
import java.util.UUID;

public class ManagementFeeDtlBranch {
	private UUID trxFeeDtlBranchId;
	private UUID trxFeeDtlId;
	private String branchCode;
	private BigDecimal feeAmount;
	private BigDecimal taxAmount;
	/**
	 * The posting amounts sit beside feeAmount and taxAmount, but nothing in this class links the
	 * two pairs, and either may be null on its own.
	 */
	private BigDecimal postingFeeAmount;
	private BigDecimal postingTaxAmount;
	private UUID postingBranchId;
	/**
	 * This is a primitive short, so a fresh instance reads 0 here rather than null, and an unset
	 * status cannot be told apart from a status of 0.
	 */
	private short postingStatus;
	private String createdBy;
	private Date createdDate;
	private String lastUpdatedBy;
	private Date lastUpdatedDate;
	
	public UUID getTrxFeeDtlBranchId() {
		return trxFeeDtlBranchId;
	}
	
	public void setTrxFeeDtlBranchId(UUID trxFeeDtlBranchId) {
		this.trxFeeDtlBranchId = trxFeeDtlBranchId;
	}
	
	public UUID getTrxFeeDtlId() {
		return trxFeeDtlId;
	}
	
	public void setTrxFeeDtlId(UUID trxFeeDtlId) {
		this.trxFeeDtlId = trxFeeDtlId;
	}
	
	public String getBranchCode() {
		return branchCode;
	}
	
	public void setBranchCode(String branchCode) {
		this.branchCode = branchCode;
	}
	
	public BigDecimal getFeeAmount() {
		return feeAmount;
	}
	
	public void setFeeAmount(BigDecimal feeAmount) {
		this.feeAmount = feeAmount;
	}
	
	public BigDecimal getTaxAmount() {
		return taxAmount;
	}
	
	public void setTaxAmount(BigDecimal taxAmount) {
		this.taxAmount = taxAmount;
	}
	
	public BigDecimal getPostingFeeAmount() {
		return postingFeeAmount;
	}
	
	public void setPostingFeeAmount(BigDecimal postingFeeAmount) {
		this.postingFeeAmount = postingFeeAmount;
	}
	
	public BigDecimal getPostingTaxAmount() {
		return postingTaxAmount;
	}
	
	public void setPostingTaxAmount(BigDecimal postingTaxAmount) {
		this.postingTaxAmount = postingTaxAmount;
	}
	
	public UUID getPostingBranchId() {
		return postingBranchId;
	}
	
	public void setPostingBranchId(UUID postingBranchId) {
		this.postingBranchId = postingBranchId;
	}
	
	public short getPostingStatus() {
		return postingStatus;
	}
	
	public void setPostingStatus(short postingStatus) {
		this.postingStatus = postingStatus;
	}
	
	public String getCreatedBy() {
		return createdBy;
	}
	
	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}
	
	public Date getCreatedDate() {
		return createdDate;
	}
	
	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}
	
	public String getLastUpdatedBy() {
		return lastUpdatedBy;
	}
	
	public void setLastUpdatedBy(String lastUpdatedBy) {
		this.lastUpdatedBy = lastUpdatedBy;
	}
	
	public Date getLastUpdatedDate() {
		return lastUpdatedDate;
	}
	
	public void setLastUpdatedDate(Date lastUpdatedDate) {
		this.lastUpdatedDate = lastUpdatedDate;
	}
	
	@Override
	public String toString() {
		// UUIDs, strings and the status are wrapped in single quotes, while amounts and dates are
		// not. A null field prints as the text null, so an unset branchCode shows as
		// branchCode='null'. BigDecimal values use BigDecimal.toString, which may give exponent
		// notation such as 1E+3.
		return "ManagementFeeDtlBranch{" +
		       "trxFeeDtlBranchId='" + trxFeeDtlBranchId + '\'' +
		       ", trxFeeDtlId='" + trxFeeDtlId + '\'' +
		       ", branchCode='" + branchCode + '\'' +
		       ", feeAmount=" + feeAmount +
		       ", taxAmount=" + taxAmount +
		       ", postingFeeAmount=" + postingFeeAmount +
		       ", postingTaxAmount=" + postingTaxAmount +
		       ", postingBranchId='" + postingBranchId + '\'' +
		       ", postingStatus='" + postingStatus + '\'' +
		       ", createdBy='" + createdBy + '\'' +
		       ", createdDate=" + createdDate +
		       ", lastUpdatedBy='" + lastUpdatedBy + '\'' +
		       ", lastUpdatedDate=" + lastUpdatedDate +
		       '}';
	}
}
