/*
 * Holds one ratio value of a product on one date, with the product's code and name beside its id,
 * plus audit fields. productCode and productName are not looked up from productId, so they show
 * whatever the caller set.
 */
package draritor.avantrade.ut.model.domain;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.UUID;

/**
 * Ratio value of a UT product on a portfolio date, for the BI report.
 */
public class ProductRatio implements Serializable {
	private static final long serialVersionUID = 1L;

	private UUID productId;
	private String productCode;
	private String productName;
	/**
	 * A java.util.Date carries a time as well as a day, so two ratios on the same day with
	 * different times are different Date values.
	 */
	private Date ratioDate;
	/**
	 * BigDecimal keeps the exact value, and equals also compares scale, so compare ratios with
	 * compareTo.
	 */
	private BigDecimal ratioValue;
	private String createdBy;
	private Date createdDate;
	private String lastUpdatedBy;
	private Date lastUpdatedDate;

	public UUID getProductId() {
		return productId;
	}

	public void setProductId(UUID productId) {
		this.productId = productId;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public Date getRatioDate() {
		return ratioDate;
	}

	public void setRatioDate(Date ratioDate) {
		this.ratioDate = ratioDate;
	}

	public BigDecimal getRatioValue() {
		return ratioValue;
	}

	public void setRatioValue(BigDecimal ratioValue) {
		this.ratioValue = ratioValue;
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
}
