/*
 * Holds one IFUA suspension row from an uploaded file, adding suspension ids, selling agent,
 * account, classification, type, dates, status and audit fields to what FileUpload carries. Every
 * accessor stores and returns values unchanged, without trimming or checks. getId returns
 * ifuaSuspensionId, not ifuaSuspensionFileId. UploadIfuaSuspensionGroup wraps an instance of this
 * class with its group id and flag.
 */
package draritor.avantrade.sinvest.model.domain;

import draritor.audit.Traversable;
import draritor.avantrade.foundation.model.domain.FileUpload;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

public class UploadIfuaSuspensionSTG extends FileUpload implements Serializable, Traversable {

    /**
     * Fixed so serialized rows stay readable while the fields remain compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Two separate ids; only ifuaSuspensionId is exposed through getId.
     */
    private UUID ifuaSuspensionFileId;
    private UUID ifuaSuspensionId;
    /**
     * sellingAgentId and sellingAgentCode are set independently; nothing checks that they name the
     * same agent.
     */
    private UUID sellingAgentId;
    private String sellingAgentCode;
    private String sid;
    private String ifuaNo;
    private String ifuaName;
    private String classification;
    private String suspensionType;
    /**
     * Each business date has an InputTime companion. All four keep the caller's mutable Date
     * reference, so changing that Date object later changes this row too.
     */
    private Date effectiveDate;
    private Date closingDate;
    private Date effectiveDateInputTime;
    private Date closingDateInputTime;
    private String createdBy;
    private Date createdDate;
    private String lastUpdatedBy;
    private Date lastUpdatedDate;
    /**
     * Named lastApprove*, not lastApproved* as in SalesAdditionalData, so code that maps fields by
     * name must use these exact names.
     */
    private String lastApproveBy;
    private Date lastApproveDate;
    private String suspensionReason;
    /**
     * Distinct from the fileName on UploadIfuaSuspensionGroup; a value set on one is not seen by
     * the other.
     */
    private String fileName;
    private String suspensionStatus;

    public UUID getIfuaSuspensionFileId() {
        return ifuaSuspensionFileId;
    }

    public void setIfuaSuspensionFileId(UUID ifuaSuspensionFileId) {
        this.ifuaSuspensionFileId = ifuaSuspensionFileId;
    }

    public UUID getIfuaSuspensionId() {
        return ifuaSuspensionId;
    }

    public void setIfuaSuspensionId(UUID ifuaSuspensionId) {
        this.ifuaSuspensionId = ifuaSuspensionId;
    }

    public UUID getSellingAgentId() {
        return sellingAgentId;
    }

    public void setSellingAgentId(UUID sellingAgentId) {
        this.sellingAgentId = sellingAgentId;
    }

    public String getSellingAgentCode() {
        return sellingAgentCode;
    }

    public void setSellingAgentCode(String sellingAgentCode) {
        this.sellingAgentCode = sellingAgentCode;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getIfuaNo() {
        return ifuaNo;
    }

    public void setIfuaNo(String ifuaNo) {
        this.ifuaNo = ifuaNo;
    }

    public String getIfuaName() {
        return ifuaName;
    }

    public void setIfuaName(String ifuaName) {
        this.ifuaName = ifuaName;
    }

    public String getClassification() {
        return classification;
    }

    public void setClassification(String classification) {
        this.classification = classification;
    }

    public String getSuspensionType() {
        return suspensionType;
    }

    public void setSuspensionType(String suspensionType) {
        this.suspensionType = suspensionType;
    }

    public Date getEffectiveDate() {
        return effectiveDate;
    }

    public void setEffectiveDate(Date effectiveDate) {
        this.effectiveDate = effectiveDate;
    }

    public Date getClosingDate() {
        return closingDate;
    }

    public void setClosingDate(Date closingDate) {
        this.closingDate = closingDate;
    }

    public Date getEffectiveDateInputTime() {
        return effectiveDateInputTime;
    }

    public void setEffectiveDateInputTime(Date effectiveDateInputTime) {
        this.effectiveDateInputTime = effectiveDateInputTime;
    }

    public Date getClosingDateInputTime() {
        return closingDateInputTime;
    }

    public void setClosingDateInputTime(Date closingDateInputTime) {
        this.closingDateInputTime = closingDateInputTime;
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

    public String getLastApproveBy() {
        return lastApproveBy;
    }

    public void setLastApproveBy(String lastApproveBy) {
        this.lastApproveBy = lastApproveBy;
    }

    public Date getLastApproveDate() {
        return lastApproveDate;
    }

    public void setLastApproveDate(Date lastApproveDate) {
        this.lastApproveDate = lastApproveDate;
    }

    public String getSuspensionReason() {
        return suspensionReason;
    }

    public void setSuspensionReason(String suspensionReason) {
        this.suspensionReason = suspensionReason;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getSuspensionStatus() {
        return suspensionStatus;
    }

    public void setSuspensionStatus(String suspensionStatus) {
        this.suspensionStatus = suspensionStatus;
    }

    /**
     * Returns ifuaSuspensionId typed as Object; it is null until setIfuaSuspensionId has run.
     */
    public Object getId() {
        return ifuaSuspensionId;
    }

    @Override
    public String toString() {
        // Starts with classification and lists each field declared here except suspensionStatus.
        // It does not call super.toString, so FileUpload state is left out. String fields are
        // shown in single quotes, so a null prints as 'null' and an empty value as ''.
        return "UploadIfuaSuspensionSTG{" +
                "classification='" + classification + '\'' +
                ", ifuaSuspensionFileId=" + ifuaSuspensionFileId +
                ", ifuaSuspensionId=" + ifuaSuspensionId +
                ", sellingAgentId=" + sellingAgentId +
                ", sellingAgentCode='" + sellingAgentCode + '\'' +
                ", sid='" + sid + '\'' +
                ", ifuaNo='" + ifuaNo + '\'' +
                ", ifuaName='" + ifuaName + '\'' +
                ", suspensionType='" + suspensionType + '\'' +
                ", effectiveDate=" + effectiveDate +
                ", closingDate=" + closingDate +
                ", effectiveDateInputTime=" + effectiveDateInputTime +
                ", closingDateInputTime=" + closingDateInputTime +
                ", createdBy='" + createdBy + '\'' +
                ", createdDate=" + createdDate +
                ", lastUpdatedBy='" + lastUpdatedBy + '\'' +
                ", lastUpdatedDate=" + lastUpdatedDate +
                ", lastApproveBy='" + lastApproveBy + '\'' +
                ", lastApproveDate=" + lastApproveDate +
                ", suspensionReason='" + suspensionReason + '\'' +
                ", fileName='" + fileName + '\'' +
                '}';
    }
}
