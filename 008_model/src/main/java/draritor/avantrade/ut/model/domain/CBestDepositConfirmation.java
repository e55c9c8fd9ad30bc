/*
 * Serializable bean for one deposit confirmation record: participant, counterpart and security
 * codes as Strings, a BigDecimal quantity, a settlement date and a description. Each setter stores
 * its argument as given and each getter returns it, with no parsing, trimming or validation.
 */
package draritor.avantrade.ut.model.domain;

import java.io.Serializable;
import java.math.BigDecimal;

public class CBestDepositConfirmation implements Serializable {
	/**
	 * Explicit serial version 1L; changing it breaks deserialization of instances written with the
	 * old value.
	 */
	private static final long serialVersionUID = 1L;
	private String externalReference;
	private String participantCode;
	private String participantAccount;
	private String counterpartCode;
	private String securityCode;
	/**
	 * Held as BigDecimal, so fractional quantities are kept exactly; the setter does not check
	 * sign or scale.
	 */
	private BigDecimal numberOfSecurities;
	/**
	 * Kept as a raw String; its date format is never parsed or checked here, so a malformed value
	 * passes through unchanged.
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
		// Lists all eight fields in declaration order; null values print as "null".
		return "CBestDepositConfirmation [externalReference=" + externalReference + ", participantCode="
				+ participantCode + ", participantAccount=" + participantAccount + ", counterpartCode="
				+ counterpartCode + ", securityCode=" + securityCode + ", numberOfSecurities=" + numberOfSecurities
				+ ", settlementDate=" + settlementDate + ", description=" + description + "]";
	}
	
}
