/*
 * Extends the investment account with currency, holder type, settlement and MCA account numbers, a
 * numeric CIF, a bank CIF and a customer id. It inherits getId, so identity is still invAccountId.
 * None of its setters trim their input.
 */
package draritor.avantrade.foundation.model.domain;

import java.math.BigDecimal;
import java.util.UUID;

public class InvestmentAccountExt extends InvestmentAccount {

	/**
	 * This class has its own serial version, separate from the parent's, and changing it breaks
	 * deserialization of stored instances.
	 */
	private static final long	serialVersionUID	= 2781333353385012345L;

	private String			currencyCode;
	private Short			invHolderType;
	private String			stlAccountNo;
	/**
	 * cif is a BigDecimal while cifBank is a String, so the two are not compared or converted
	 * here.
	 */
	private BigDecimal		cif;
	private String			cifBank;
	private UUID			customerId;
	private String			mcaAccountNo;

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public void setInvHolderType(Short invHolderType) {
		this.invHolderType = invHolderType;
	}

	public Short getInvHolderType() {
		return invHolderType;
	}

	public void setStlAccountNo(String stlAccountNo) {
		this.stlAccountNo = stlAccountNo;
	}

	public String getStlAccountNo() {
		return stlAccountNo;
	}

	public void setCif(BigDecimal cif) {
		this.cif = cif;
	}

	public BigDecimal getCif() {
		return cif;
	}

	public void setCustomerId(UUID customerId) {
		this.customerId = customerId;
	}

	public UUID getCustomerId() {
		return customerId;
	}

	public void setCifBank(String cifBank) {
		this.cifBank = cifBank;
	}

	public String getCifBank() {
		return cifBank;
	}

	public String getMcaAccountNo() {
		return mcaAccountNo;
	}

	public void setMcaAccountNo(String mcaAccountNo) {
		this.mcaAccountNo = mcaAccountNo;
	}

	@Override
	public String toString() {
		// The parent's full output is nested inside this one. mcaAccountNo does not appear in this
		// string.
		return "InvestmentAccountExt [investmentAccount="+ super.toString() +", currencyCode=" + currencyCode + ", invHolderType=" + invHolderType + ", stlAccountNo=" + stlAccountNo + ", cif=" + cif
				+ ", cifBank=" + cifBank + ", customerId=" + customerId + "]";
	}

}
