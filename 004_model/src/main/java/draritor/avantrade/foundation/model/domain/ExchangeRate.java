/*
 * Holds one exchange rate record as a mutable bean: a currency code, the date the rate applies to,
 * the rate value and audit fields for creation, update, approval and versioning. Every accessor
 * reads or writes its field directly with no checks. Any field may be null, and nothing ties the
 * rate to its date or its unit.
 */
package draritor.avantrade.foundation.model.domain;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.UUID;

public class ExchangeRate implements Serializable {

	/**
	 * Fixed stream version for Java serialization; changing it makes bytes written by earlier
	 * builds fail to deserialize with an InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private String createdBy;
	private String currency;
	private Date exchangeRateDate;
	private UUID exchangeRateId;
	private String lastUpdatedBy;
	private Date lastVersionDate;
	/**
	 * Kept as BigDecimal so the rate keeps its exact decimal digits. Compare rates with compareTo,
	 * because equals also compares scale: 1.50 and 1.5 are not equal by equals.
	 */
	private BigDecimal value;
	private Date createdDate;
	/**
	 * Wrapper types such as Short stay null until set, unlike a primitive, so callers must check
	 * for null before unboxing.
	 */
	private Short currencyUnit;
	private Short deleteStatus;
	private String lastApprovedBy;
	private Date lastApprovedDate;
	private Date lastUpdatedDate;

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public Date getExchangeRateDate() {
		return exchangeRateDate;
	}

	public void setExchangeRateDate(Date exchangeRateDate) {
		this.exchangeRateDate = exchangeRateDate;
	}

	public UUID getExchangeRateId() {
		return exchangeRateId;
	}

	public void setExchangeRateId(UUID exchangeRateId) {
		this.exchangeRateId = exchangeRateId;
	}

	public String getLastUpdatedBy() {
		return lastUpdatedBy;
	}

	public void setLastUpdatedBy(String lastUpdatedBy) {
		this.lastUpdatedBy = lastUpdatedBy;
	}

	public Date getLastVersionDate() {
		return lastVersionDate;
	}

	public void setLastVersionDate(Date lastVersionDate) {
		this.lastVersionDate = lastVersionDate;
	}

	public BigDecimal getValue() {
		return value;
	}

	public void setValue(BigDecimal value) {
		this.value = value;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	public Short getCurrencyUnit() {
		return currencyUnit;
	}

	public void setCurrencyUnit(Short currencyUnit) {
		this.currencyUnit = currencyUnit;
	}

	public Short getDeleteStatus() {
		return deleteStatus;
	}

	public void setDeleteStatus(Short deleteStatus) {
		this.deleteStatus = deleteStatus;
	}

	public String getLastApprovedBy() {
		return lastApprovedBy;
	}

	public void setLastApprovedBy(String lastApprovedBy) {
		this.lastApprovedBy = lastApprovedBy;
	}

	public Date getLastApprovedDate() {
		return lastApprovedDate;
	}

	public void setLastApprovedDate(Date lastApprovedDate) {
		this.lastApprovedDate = lastApprovedDate;
	}

	public Date getLastUpdatedDate() {
		return lastUpdatedDate;
	}

	public void setLastUpdatedDate(Date lastUpdatedDate) {
		this.lastUpdatedDate = lastUpdatedDate;
	}
}
