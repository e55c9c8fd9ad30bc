/*
 * Carries one contract record: a UUID key, a contract number, a face value and a remaining face
 * value as BigDecimal, creator and approver names with dates, and the trxId it links to. String
 * values are trimmed on the way in and null passes through unchanged. getId returns trxContractId.
 */
package draritor.avantrade.fi.model.domain;

import draritor.audit.Traversable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.UUID;

public class Contract implements Serializable, Traversable {

	private static final long serialVersionUID = 1L;

	private UUID trxContractId;

	private String contractNo;

	/**
	 * faceValue and remainingFaceValue are separate fields with no check between them. Any rule
	 * such as the remainder not exceeding the face value must be kept by the callers that set
	 * them.
	 */
	private BigDecimal faceValue;

	private BigDecimal remainingFaceValue;

	private String createdBy;

	private Date createdDate;

	private String lastApprovedBy;

	private Date lastApprovedDate;

	/**
	 * A plain UUID reference to another record; this class neither loads nor checks it.
	 */
	private UUID trxId;

	public UUID getTrxContractId() {
		return trxContractId;
	}

	public void setTrxContractId(UUID trxContractId) {
		this.trxContractId = trxContractId;
	}

	public String getContractNo() {
		return contractNo;
	}

	public void setContractNo(String contractNo) {
		this.contractNo = contractNo == null ? null : contractNo.trim();
	}

	public BigDecimal getFaceValue() {
		return faceValue;
	}

	public void setFaceValue(BigDecimal faceValue) {
		this.faceValue = faceValue;
	}

	public BigDecimal getRemainingFaceValue() {
		return remainingFaceValue;
	}

	public void setRemainingFaceValue(BigDecimal remainingFaceValue) {
		this.remainingFaceValue = remainingFaceValue;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy == null ? null : createdBy.trim();
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	public String getLastApprovedBy() {
		return lastApprovedBy;
	}

	public void setLastApprovedBy(String lastApprovedBy) {
		this.lastApprovedBy = lastApprovedBy == null ? null : lastApprovedBy
				.trim();
	}

	public Date getLastApprovedDate() {
		return lastApprovedDate;
	}

	public void setLastApprovedDate(Date lastApprovedDate) {
		this.lastApprovedDate = lastApprovedDate;
	}

	public UUID getTrxId() {
		return trxId;
	}

	public void setTrxId(UUID trxId) {
		this.trxId = trxId;
	}

	@Override
	public Object getId() {
		// The key comes from trxContractId, not from trxId or contractNo.
		return getTrxContractId();
	}

	@Override
	public String toString() {
		return "Contract [trxContractId=" + trxContractId + ", contractNo="
				+ contractNo + ", faceValue=" + faceValue
				+ ", remainingFaceValue=" + remainingFaceValue
				+ ", createdBy=" + createdBy + ", createdDate=" + createdDate
				+ ", lastApprovedBy=" + lastApprovedBy + ", lastApprovedDate="
				+ lastApprovedDate + ", trxId=" + trxId + "]";
	}

}
