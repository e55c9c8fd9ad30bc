/*
 * Holds one security's entry for reconciliation: its code, the count of securities as text, and
 * opening and closing amounts as BigDecimal. It has plain getters and setters and a toString that
 * prints all four fields.
 */
package draritor.avantrade.ut.model.domain;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * This class represents a Security Statement for a reconcile process.
 * 
 */
public class ReconcileSecurityStatement implements Serializable {

	private static final long serialVersionUID = 1L;
	private String securityCode;
	/**
	 * A String, not a number, so callers must parse it before doing arithmetic; nothing here
	 * checks that it holds digits.
	 */
	private String numberOfSecurities;
	private BigDecimal openAmount;
	private BigDecimal closeAmount;

	
	public String getSecurityCode() {
		return securityCode;
	}
	public void setSecurityCode(String securityCode) {
		this.securityCode = securityCode;
	}
	public String getNumberOfSecurities() {
		return numberOfSecurities;
	}
	public void setNumberOfSecurities(String numberOfSecurities) {
		this.numberOfSecurities = numberOfSecurities;
	}
	public BigDecimal getOpenAmount() {
		return openAmount;
	}
	public void setOpenAmount(BigDecimal openAmount) {
		this.openAmount = openAmount;
	}
	public BigDecimal getCloseAmount() {
		return closeAmount;
	}
	public void setCloseAmount(BigDecimal closeAmount) {
		this.closeAmount = closeAmount;
	}
	
	@Override
	public String toString() {
		return "ReconcileSecurityStatement [securityCode=" + securityCode + ", numberOfSecurities=" + numberOfSecurities
				+ ", openAmount=" + openAmount + ", closeAmount=" + closeAmount + "]";
	}
}
