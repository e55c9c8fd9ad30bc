/*
 * A pairing of a fund-unit account number with a client code. The investment-account update loops
 * over a list of these pairs, one update per pair.
 */
package draritor.avantrade.sinvest.model.domain;

import draritor.audit.Traversable;

import java.io.Serializable;

public class InvestmentAccountUpload implements Serializable, Traversable {

	private static final long serialVersionUID = 1L;
	private String invFundUnitAccountNo;
	private String clientCode;

	public String getInvFundUnitAccountNo() {
		return invFundUnitAccountNo;
	}

	public void setInvFundUnitAccountNo(String invFundUnitAccountNo) {
		this.invFundUnitAccountNo = invFundUnitAccountNo;
	}

	public String getClientCode() {
		return clientCode;
	}

	public void setClientCode(String clientCode) {
		this.clientCode = clientCode;
	}

	/**
	 * Identity is the account number alone, so two pairs with the same account number and
	 * different client codes report the same id.
	 */
	@Override
	public Object getId() {
		return invFundUnitAccountNo;
	}

	@Override
	public String toString() {
		return "Customer Additional Data [invFundUnitAccountNo=" + invFundUnitAccountNo 
				+ ", clientCode=" + clientCode + "]";
	}

}
