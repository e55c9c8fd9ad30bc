/*
 * Holds one allotment record as a serializable bean: an id, the owning transaction by both number
 * and id, the product, the allotment date, the allotted and face values, and creation and approval
 * stamps. String setters trim their input while the other setters store values as given. getId
 * exposes allotmentId for the Traversable contract.
 */
package draritor.avantrade.fi.model.domain;

import draritor.audit.Traversable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.UUID;

public class Allotment implements Serializable, Traversable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Primary key. It stays null until assigned, and getId then returns null as well.
	 */
	private UUID allotmentId;

    /**
     * trxNo and trxId both refer to the owning transaction, and nothing in this class keeps the
     * two in step.
     */
    private String trxNo;

    private Date allotmentDate;

    private BigDecimal allottedValue;

    private String createdBy;

    private Date createdDate;

    private String lastApprovedBy;

    private Date lastApprovedDate;

    private UUID trxId;

    private UUID productId;

    private BigDecimal faceValue;

    public UUID getAllotmentId() {
        return allotmentId;
    }

    public void setAllotmentId(UUID allotmentId) {
        this.allotmentId = allotmentId;
    }

    public String getTrxNo() {
        return trxNo;
    }

    public void setTrxNo(String trxNo) {
        // Trims surrounding whitespace, so " TRX01 " is stored as "TRX01". Null is kept as null
        // rather than turned into an empty string.
        this.trxNo = trxNo == null ? null : trxNo.trim();
    }

    public Date getAllotmentDate() {
        return allotmentDate;
    }

    public void setAllotmentDate(Date allotmentDate) {
        this.allotmentDate = allotmentDate;
    }

    public BigDecimal getAllottedValue() {
        return allottedValue;
    }

    public void setAllottedValue(BigDecimal allottedValue) {
        this.allottedValue = allottedValue;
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
        this.lastApprovedBy = lastApprovedBy == null ? null : lastApprovedBy.trim();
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

    public UUID getProductId() {
        return productId;
    }

    public void setProductId(UUID productId) {
        this.productId = productId;
    }

    public BigDecimal getFaceValue() {
        return faceValue;
    }

    public void setFaceValue(BigDecimal faceValue) {
        this.faceValue = faceValue;
    }

	public Object getId() {
		return this.allotmentId;
	}

	@Override
	public String toString() {
		// Prints every field. The Date fields go through Date.toString, so the output depends on
		// the JVM default time zone.
		return "Allotment [allotmentId=" + allotmentId + ", trxNo=" + trxNo + ", allotmentDate=" + allotmentDate
				+ ", allottedValue=" + allottedValue + ", createdBy=" + createdBy + ", createdDate=" + createdDate
				+ ", lastApprovedBy=" + lastApprovedBy + ", lastApprovedDate=" + lastApprovedDate + ", trxId=" + trxId
				+ ", productId=" + productId + ", faceValue=" + faceValue + "]";
	}

}
