/*
 * Holds one settlement record for a stamp duty fee. UUIDs link it to a fee row (sdfId), a
 * settlement account (stlAccountId) and an upload batch (sdfBatchId). It also carries a status
 * code, creation and approval audit fields, and copies of the account number, date, fee and type.
 * getId exposes sdfSettlementId, and every field is plain state set through its accessors.
 */
package draritor.avantrade.ut.model.domain;

import draritor.audit.Traversable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.UUID;

public class StampDutyFeeSettlement implements Serializable,Traversable{
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Returned by getId, so this UUID is the identity the class reports; it is null until set.
	 */
	private UUID sdfSettlementId;
	/**
	 * Mirrors the sdfId field of StampDutyFeeUpload, which has the same name and type, as
	 * sdfBatchId does below.
	 */
	private UUID sdfId;
	private UUID stlAccountId;
	/**
	 * A primitive short, so it reads 0 when never set. The meaning of each code value is not
	 * defined in this class.
	 */
	private short sdfSettlementStatus;
	private String remarks;
	private Date createdDate;
	private String createdBy;
	/**
	 * The approval date and approver are set independently of each other, and neither setter
	 * checks the other field.
	 */
	private Date lastApprovedDate;
	private String lastApprovedBy;
	private String note;
	private UUID sdfBatchId;
	
	private String references;
	
	/**
	 * These fields repeat values also held on StampDutyFeeUpload (account number, a transaction
	 * date, the fee and a type). Nothing here keeps the copies in step with the upload row.
	 */
	private String stlAccountNo;
	private Date trxDate;	
	private BigDecimal stampDutyFee;	
	/**
	 * A primitive short, so an unassigned type reads 0, which cannot be told apart from a type
	 * explicitly set to 0.
	 */
	private short trxType;
	
	public UUID getSdfSettlementId() {
		return sdfSettlementId;
	}
	public void setSdfSettlementId(UUID sdfSettlementId) {
		this.sdfSettlementId = sdfSettlementId;
	}
	public UUID getSdfId() {
		return sdfId;
	}
	public void setSdfId(UUID sdfId) {
		this.sdfId = sdfId;
	}
	public UUID getStlAccountId() {
		return stlAccountId;
	}
	public void setStlAccountId(UUID stlAccountId) {
		this.stlAccountId = stlAccountId;
	}
	public short getSdfSettlementStatus() {
		return sdfSettlementStatus;
	}
	public void setSdfSettlementStatus(short sdfSettlementStatus) {
		this.sdfSettlementStatus = sdfSettlementStatus;
	}
	public String getRemarks() {
		return remarks;
	}
	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}
	public Date getCreatedDate() {
		return createdDate;
	}
	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}
	public String getCreatedBy() {
		return createdBy;
	}
	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}
	public Date getLastApprovedDate() {
		return lastApprovedDate;
	}
	public void setLastApprovedDate(Date lastApprovedDate) {
		this.lastApprovedDate = lastApprovedDate;
	}
	public String getLastApprovedBy() {
		return lastApprovedBy;
	}
	public void setLastApprovedBy(String lastApprovedBy) {
		this.lastApprovedBy = lastApprovedBy;
	}
	
	public String getStlAccountNo() {
		return stlAccountNo;
	}
	public void setStlAccountNo(String stlAccountNo) {
		this.stlAccountNo = stlAccountNo;
	}
	public Date getTrxDate() {
		return trxDate;
	}
	public void setTrxDate(Date trxDate) {
		this.trxDate = trxDate;
	}
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
	}
	public UUID getSdfBatchId() {
		return sdfBatchId;
	}
	public void setSdfBatchId(UUID sdfBatchId) {
		this.sdfBatchId = sdfBatchId;
	}
	public BigDecimal getStampDutyFee() {
		return stampDutyFee;
	}
	public void setStampDutyFee(BigDecimal stampDutyFee) {
		this.stampDutyFee = stampDutyFee;
	}
	public String getReferences() {
		return references;
	}
	public void setReferences(String references) {
		this.references = references;
	}
	
	public short getTrxType() {
		return trxType;
	}
	public void setTrxType(short trxType) {
		this.trxType = trxType;
	}
	/**
	 * Returns the settlement UUID rather than sdfId, so two settlements for the same fee row still
	 * report different ids.
	 */
	@Override
	public Object getId() {
		return sdfSettlementId;
	}
	
	
}
