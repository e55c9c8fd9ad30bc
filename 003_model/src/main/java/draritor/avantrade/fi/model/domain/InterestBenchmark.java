/*
 * Describes one interest benchmark, with its code, name, description and linked product
 * benchmarks, plus audit stamps for creation, update, approval and versioning and a delete status.
 * It is a plain serializable bean with no validation. Setters trim the code, name, description and
 * user fields, and leave dates, the list and the status as given. getId reports benchmarkId as the
 * identity.
 */
package draritor.avantrade.fi.model.domain;

import draritor.audit.Traversable;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class InterestBenchmark implements Serializable, Traversable {

    /**
     * Fixed explicitly so serialized instances stay readable while this value is unchanged.
     */
    private static final long serialVersionUID = 1L;

    private UUID benchmarkId;
    private String benchmarkCode;
    private String benchmarkName;
    private String benchmarkDescription;
    /**
     * Held by reference and returned as is, so callers share one list; null until set.
     */
    private List<ProductBenchmark> productBenchmarks;
    private String createdBy;
    private Date createdDate;
    private String lastUpdatedBy;
    private Date lastUpdatedDate;
    private String lastApprovedBy;
    private Date lastApprovedDate;
    private Date lastVersionDate;
    /**
     * Boxed Short, so null until set; its values are not interpreted in this class.
     */
    private Short deleteStatus;

    public UUID getBenchmarkId() {
        return benchmarkId;
    }

    public void setBenchmarkId(UUID benchmarkId) {
        this.benchmarkId = benchmarkId;
    }

    public String getBenchmarkCode() {
        return benchmarkCode;
    }

    public void setBenchmarkCode(String benchmarkCode) {
        // Null stays null; "  B1 " is stored as "B1", and a blank code becomes "".
        this.benchmarkCode = benchmarkCode == null ? null : benchmarkCode.trim();
    }

    public String getBenchmarkName() {
        return benchmarkName;
    }

    public void setBenchmarkName(String benchmarkName) {
        this.benchmarkName = benchmarkName == null ? null : benchmarkName.trim();
    }

    public String getBenchmarkDescription() {
        return benchmarkDescription;
    }

    public void setBenchmarkDescription(String benchmarkDescription) {
        // Trimming also strips leading indentation from the first line and trailing spaces from
        // the last line of a multi-line description.
        this.benchmarkDescription = benchmarkDescription == null ? null : benchmarkDescription.trim();
    }

    public List<ProductBenchmark> getProductBenchmarks() {
        return productBenchmarks;
    }

    public void setProductBenchmarks(List<ProductBenchmark> productBenchmarks) {
        this.productBenchmarks = productBenchmarks;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        // Trimmed; null stays null, as in the other user-name setters.
        this.createdBy = createdBy == null ? null : createdBy.trim();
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
        this.lastUpdatedBy = lastUpdatedBy == null ? null : lastUpdatedBy.trim();
    }

    public Date getLastUpdatedDate() {
        return lastUpdatedDate;
    }

    public void setLastUpdatedDate(Date lastUpdatedDate) {
        this.lastUpdatedDate = lastUpdatedDate;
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

    public Date getLastVersionDate() {
        return lastVersionDate;
    }

    public void setLastVersionDate(Date lastVersionDate) {
        this.lastVersionDate = lastVersionDate;
    }

    public Short getDeleteStatus() {
        return deleteStatus;
    }

    public void setDeleteStatus(Short deleteStatus) {
        this.deleteStatus = deleteStatus;
    }

    public Object getId() {
        // Unlike IPOOrder, the identity is the UUID benchmarkId rather than a code string; it is
        // null until setBenchmarkId is called.
        return benchmarkId;
    }

    @Override
    public String toString() {
        // Concatenates the fields, so null prints as "null" and each ProductBenchmark is rendered
        // through its own toString.
        return "InterestBenchmark [benchmarkId=" + benchmarkId + ", benchmarkCode=" + benchmarkCode + ", benchmarkName="
            + benchmarkName + ", benchmarkDescription=" + benchmarkDescription + ", productBenchmarks="
            + productBenchmarks + ", createdBy=" + createdBy + ", createdDate=" + createdDate + ", lastUpdatedBy="
            + lastUpdatedBy + ", lastUpdatedDate=" + lastUpdatedDate + ", lastApprovedBy=" + lastApprovedBy
            + ", lastApprovedDate=" + lastApprovedDate + ", lastVersionDate=" + lastVersionDate + ", deleteStatus="
            + deleteStatus + "]";
    }

}
