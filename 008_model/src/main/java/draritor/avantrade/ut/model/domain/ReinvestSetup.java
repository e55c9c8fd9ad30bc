/*
 * Holds one dividend reinvestment setting for an investment account and a product, with who last
 * changed it and when. The bean does not check that either fraction lies between 0 and 1 or what
 * the two add up to; nothing here enforces a range or a sum.
 */
package draritor.avantrade.ut.model.domain;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.UUID;

/**
 * Dividend reinvestment split of one investment account and product: the reinvested and the
 * cash part as fractions (0.605 for 60.5%).
 */
public class ReinvestSetup implements Serializable {
	private static final long serialVersionUID = 1L;

	private UUID reinvestId;
	private UUID invAccountId;
	private UUID productId;
	/**
	 * A split of 25% reinvested is stored as 0.25, not 25; compare values with compareTo, since
	 * equals says 0.25 and 0.250 differ.
	 */
	private BigDecimal reinvested;
	private BigDecimal cashDividend;
	private String lastUpdatedBy;
	/**
	 * Returned by reference, so changing the returned Date changes this setup.
	 */
	private Date lastVersionDate;

	public UUID getReinvestId() {
		return reinvestId;
	}

	public void setReinvestId(UUID reinvestId) {
		this.reinvestId = reinvestId;
	}

	public UUID getInvAccountId() {
		return invAccountId;
	}

	public void setInvAccountId(UUID invAccountId) {
		this.invAccountId = invAccountId;
	}

	public UUID getProductId() {
		return productId;
	}

	public void setProductId(UUID productId) {
		this.productId = productId;
	}

	public BigDecimal getReinvested() {
		return reinvested;
	}

	public void setReinvested(BigDecimal reinvested) {
		this.reinvested = reinvested;
	}

	public BigDecimal getCashDividend() {
		return cashDividend;
	}

	public void setCashDividend(BigDecimal cashDividend) {
		this.cashDividend = cashDividend;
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
}
