/*
 * Holds one product's benchmark rate and additional rate as of an effective date, storing and
 * returning them as given with no checks and no combined total.
 */
package draritor.avantrade.fi.model.domain;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * A product tied to a benchmark, with the benchmark and additional rate effective from a date.
 */
public class ProductBenchmarkRate implements Serializable {

	private static final long serialVersionUID = 1L;

	private String productCode;
	private String productName;
	/**
	 * Date is mutable, and the getter and setter pass the same instance through, so a caller that
	 * changes the returned Date also changes this object.
	 */
	private Date effectiveDate;
	/**
	 * Both rates are kept exactly as set; nothing here sums them, scales them or rejects null.
	 */
	private BigDecimal benchmarkRate;
	private BigDecimal additionalRate;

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

	public Date getEffectiveDate() {
		return effectiveDate;
	}

	public void setEffectiveDate(Date effectiveDate) {
		this.effectiveDate = effectiveDate;
	}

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

}
