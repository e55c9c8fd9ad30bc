/*
 * Carries one customer's registration results as a flat holder with two groups of fields: one
 * prefixed failed, holding a report id, dates, status, reason and updater, and one prefixed sid,
 * holding status, reason, file name and date. Every setter stores its argument unchanged, with no
 * trimming or validation, and null is kept. Unlike the other domain classes here, it does not
 * implement Serializable.
 */
package draritor.avantrade.sinvest.model.domain;

import java.util.Date;
import java.util.UUID;

public class SinvestRegistrationData {

    /**
     * customerId and cif both point at the customer but are separate fields; nothing checks that
     * they agree.
     */
    private UUID customerId;
    /**
     * Boxed, so it can be null; unboxing a null into a long throws NullPointerException.
     */
    private Long cif;
    private UUID failedReportId;
    private Date failedRegisDate;
    private Date failedReportDate;
    private String failedRegisterStatus;
    private String failedFailReason;
    private String failedLastUpdatedBy;


    /**
     * The sid group mirrors the failed group's status, reason and date and adds a file name; no
     * code here links the two groups.
     */
    private String sidRegisterStatus;
    private String sidFailedReason;
    private String sidFileName;
    private Date sidRegisDate;

    public UUID getCustomerId() {
        return customerId;
    }

    public void setCustomerId(UUID customerId) {
        this.customerId = customerId;
    }

    public Long getCif() {
        return cif;
    }

    public void setCif(Long cif) {
        this.cif = cif;
    }

    public UUID getFailedReportId() {
        return failedReportId;
    }

    public void setFailedReportId(UUID failedReportId) {
        this.failedReportId = failedReportId;
    }

    public Date getFailedRegisDate() {
        return failedRegisDate;
    }

    public void setFailedRegisDate(Date failedRegisDate) {
        this.failedRegisDate = failedRegisDate;
    }

    public Date getFailedReportDate() {
        return failedReportDate;
    }

    public void setFailedReportDate(Date failedReportDate) {
        this.failedReportDate = failedReportDate;
    }

    public String getFailedRegisterStatus() {
        return failedRegisterStatus;
    }

    public void setFailedRegisterStatus(String failedRegisterStatus) {
        this.failedRegisterStatus = failedRegisterStatus;
    }

    public String getFailedFailReason() {
        return failedFailReason;
    }

    public String getFailedLastUpdatedBy() {
        return failedLastUpdatedBy;
    }

    public void setFailedLastUpdatedBy(String failedLastUpdatedBy) {
        this.failedLastUpdatedBy = failedLastUpdatedBy;
    }

    public void setFailedFailReason(String failedFailReason) {
        this.failedFailReason = failedFailReason;
    }

    public String getSidRegisterStatus() {
        return sidRegisterStatus;
    }

    public void setSidRegisterStatus(String sidRegisterStatus) {
        this.sidRegisterStatus = sidRegisterStatus;
    }

    public String getSidFailedReason() {
        return sidFailedReason;
    }

    public void setSidFailedReason(String sidFailedReason) {
        this.sidFailedReason = sidFailedReason;
    }

    public String getSidFileName() {
        return sidFileName;
    }

    public void setSidFileName(String sidFileName) {
        this.sidFileName = sidFileName;
    }

    public Date getSidRegisDate() {
        return sidRegisDate;
    }

    public void setSidRegisDate(Date sidRegisDate) {
        this.sidRegisDate = sidRegisDate;
    }

}
