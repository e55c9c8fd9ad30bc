/*
 * Bundles a list of ManagementFeePostingFile rows with the context of one submission: who
 * submitted it, when, for which investment manager and optionally which product, plus remarks. The
 * three constructors take progressively smaller sets of this context, and the setters can fill in
 * the rest later.
 */
package draritor.avantrade.ut.model.domain;

import java.util.Date;
import java.util.List;
import java.util.UUID;

public class ManagementFeePostingFileGroup {
    private UUID submitterId;
    private Date actionTime;
    private UUID invManagerId;
    private UUID productId;
    private String remarks;
    private List<ManagementFeePostingFile> data;

    /**
     * This stores the given list reference itself, not a copy, so later changes to the caller's
     * list show up through getData, and changes made through getData show up in the caller's list.
     */
    public ManagementFeePostingFileGroup(UUID submitterId, Date actionTime, UUID invManagerId, UUID productId, String remarks, List<ManagementFeePostingFile> data) {
        this.submitterId = submitterId;
        this.actionTime = actionTime;
        this.invManagerId = invManagerId;
        this.productId = productId;
        this.remarks = remarks;
        this.data = data;
    }

    /**
     * Leaves productId and remarks null.
     */
    public ManagementFeePostingFileGroup(UUID submitterId, Date actionTime, UUID invManagerId, List<ManagementFeePostingFile> data) {
        this.submitterId = submitterId;
        this.actionTime = actionTime;
        this.invManagerId = invManagerId;
        this.data = data;
    }

    /**
     * Leaves submitterId, productId and remarks null. All three constructors take actionTime,
     * invManagerId and data, though none of them checks these for null.
     */
    public ManagementFeePostingFileGroup(Date actionTime, UUID invManagerId, List<ManagementFeePostingFile> data) {
        this.actionTime = actionTime;
        this.invManagerId = invManagerId;
        this.data = data;
    }

    public UUID getSubmitterId() {
        return submitterId;
    }

    public void setSubmitterId(UUID submitterId) {
        this.submitterId = submitterId;
    }

    public Date getActionTime() {
        return actionTime;
    }

    public void setActionTime(Date actionTime) {
        this.actionTime = actionTime;
    }

    public UUID getInvManagerId() {
        return invManagerId;
    }

    public void setInvManagerId(UUID invManagerId) {
        this.invManagerId = invManagerId;
    }

    public List<ManagementFeePostingFile> getData() {
        return data;
    }

    public void setData(List<ManagementFeePostingFile> data) {
        this.data = data;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public UUID getProductId() {
        return productId;
    }

    public void setProductId(UUID productId) {
        this.productId = productId;
    }
}
