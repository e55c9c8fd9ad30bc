/*
 * Serializable bean for one withdrawal confirmation record, with the same eight fields as the
 * deposit confirmation: codes and a settlement date as Strings, a BigDecimal count and a
 * description. The two classes share no supertype except Serializable. Setters store their values
 * unchanged, with no parsing or validation.
 */
package draritor.avantrade.ut.model.domain;

import java.io.Serializable;
import java.math.BigDecimal;

public class CBestWithdrawalConfirmation implements Serializable {
	/**
	 * Explicit serial version 1L; altering it makes earlier serialized instances unreadable.
	 */
	private static final long serialVersionUID = 1L;
	private String externalReference;
	private String participantCode;
	private String participantAccount;
	private String counterpartCode;
	private String securityCode;
	/**
	 * BigDecimal keeps fractional counts exactly; the setter does not check sign or scale.
	 */
	private BigDecimal numberOfSecurities;
	/**
	 * Stored as an unparsed String; its format is the caller's concern.
	 */
	private String settlementDate; 
	private String description;

	public String getExternalReference() {
		return externalReference;
	}
	public void setExternalReference(String externalReference) {
		this.externalReference = externalReference;
	}
	public String getParticipantCode() {
		return participantCode;
	}
	public void setParticipantCode(String participantCode) {
		this.participantCode = participantCode;
	}
	public String getParticipantAccount() {
		return participantAccount;
	}
	public void setParticipantAccount(String participantAccount) {
		this.participantAccount = participantAccount;
	}
	public String getCounterpartCode() {
		return counterpartCode;
	}
	public void setCounterpartCode(String counterpartCode) {
		this.counterpartCode = counterpartCode;
	}
	public String getSecurityCode() {
		return securityCode;
	}
	public void setSecurityCode(String securityCode) {
		this.securityCode = securityCode;
	}
	public BigDecimal getNumberOfSecurities() {
		return numberOfSecurities;
	}
	public void setNumberOfSecurities(BigDecimal numberOfSecurities) {
		this.numberOfSecurities = numberOfSecurities;
	}
	public String getSettlementDate() {
		return settlementDate;
	}
	public void setSettlementDate(String settlementDate) {
		this.settlementDate = settlementDate;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	@Override
	public String toString() {
		// Builds its text from all eight fields in declaration order; null fields render as
		// "null".
		return "CBestDepositConfirmation [externalReference=" + externalReference + ", participantCode="
				+ participantCode + ", participantAccount=" + participantAccount + ", counterpartCode="
				+ counterpartCode + ", securityCode=" + securityCode + ", numberOfSecurities=" + numberOfSecurities
				+ ", settlementDate=" + settlementDate + ", description=" + description + "]";
	}
	

}
