/*
 * Extends Product with a benchmark's effective date, base rate and added rate, and keeps its own
 * copies of the audit stamps. Its audit accessors override Product's, so callers using either type
 * read and write the fields declared here, and the *By strings are trimmed the same way. toString
 * reports only these fields plus the inherited productId.
 */
package draritor.avantrade.fi.model.domain;

import java.math.BigDecimal;

/**
 * Inherits every Product field and accessor, including getId, which returns the inherited
 * productId.
 */
public class ProductBenchmark extends Product {
    private static final long serialVersionUID = 1L;
    
	private java.util.Date effectiveDate;
    private BigDecimal benchmarkRate;    
    private BigDecimal additionalRate;      
    /**
     * These fields hide Product's private fields of the same names. Because the accessors below
     * override Product's, a ProductBenchmark's audit values live only here, and Product's copies
     * are left untouched by these calls.
     */
    private String createdBy;
    private java.util.Date createdDate;
    private String lastUpdatedBy; 
    private java.util.Date lastUpdatedDate;
    private String lastApprovedBy;
    private java.util.Date lastApprovedDate;
    private java.util.Date lastVersionDate;
    
    public java.util.Date getEffectiveDate() {
        return effectiveDate;
    }
    public void setEffectiveDate(java.util.Date effectiveDate) {
        this.effectiveDate = effectiveDate;
    }
    
    /**
     * Both rates are stored as given, with no scale or sign check and no combination performed in
     * this class.
     */
    public BigDecimal getBenchmarkRate() {
        return benchmarkRate;
    }

    public void setBenchmarkRate(BigDecimal benchmarkRate) {
        this.benchmarkRate = benchmarkRate;
    }

    public BigDecimal getAdditionalRate() {
        return additionalRate;
    }

    public void setAdditionalRate(BigDecimal additionalRate) {
        this.additionalRate = additionalRate;
    }
    
    public String getCreatedBy() {
		return createdBy;
	}
	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy == null ? null : createdBy.trim();
	}
	public java.util.Date getCreatedDate() {
		return createdDate;
	}
	public void setCreatedDate(java.util.Date createdDate) {
		this.createdDate = createdDate;
	}
	public String getLastUpdatedBy() {
		return lastUpdatedBy;
	}
	public void setLastUpdatedBy(String lastUpdatedBy) {
		this.lastUpdatedBy = lastUpdatedBy == null ? null : lastUpdatedBy.trim();
	}
	public java.util.Date getLastUpdatedDate() {
		return lastUpdatedDate;
	}
	public void setLastUpdatedDate(java.util.Date lastUpdatedDate) {
		this.lastUpdatedDate = lastUpdatedDate;
	}
	public String getLastApprovedBy() {
		return lastApprovedBy;
	}
	public void setLastApprovedBy(String lastApprovedBy) {
		this.lastApprovedBy = lastApprovedBy == null ? null : lastApprovedBy.trim();
	}
	public java.util.Date getLastApprovedDate() {
		return lastApprovedDate;
	}
	public void setLastApprovedDate(java.util.Date lastApprovedDate) {
		this.lastApprovedDate = lastApprovedDate;
	}
	public java.util.Date getLastVersionDate() {
		return lastVersionDate;
	}
	public void setLastVersionDate(java.util.Date lastVersionDate) {
		this.lastVersionDate = lastVersionDate;
	}
    
	
	/**
	 * Omits every inherited field except productId, which it reads through getProductId because
	 * Product's field is private.
	 */
	@Override
	public String toString() {
		return "ProductBenchmark [effectiveDate=" + effectiveDate
				+ ", benchmarkRate=" + benchmarkRate + ", additionalRate="
				+ additionalRate + ", createdBy=" + createdBy
				+ ", createdDate=" + createdDate + ", lastUpdatedBy="
				+ lastUpdatedBy + ", lastUpdatedDate=" + lastUpdatedDate
				+ ", lastApprovedBy=" + lastApprovedBy + ", lastApprovedDate"
				+ "=" + lastApprovedDate + ", lastVersionDate=" + lastVersionDate
				+ ", productId=" + getProductId() + "]";
	}
    
    
}
