/*
 * One fund holding's dividend choice, keyed by SA code, fund code and IFUA number. The three Short
 * fields carry codes whose values the shown code does not define. The fields are exposed through
 * plain accessors with no validation.
 */
package draritor.avantrade.sinvest.model.domain;

import draritor.audit.Traversable;

import java.io.Serializable;

public class OptionalReinvestDividend implements Serializable, Traversable {

	private static final long serialVersionUID = 1L;
	private String saCode;
	private String fundCode;
	private String ifuaNo;
	/**
	 * The reinvested, cash-dividend and dividend-option codes are separate nullable Shorts, and
	 * nothing here enforces any combination of them.
	 */
	private Short reinvested;
	private Short cashDividend;
	private Short dividendOption;

	public String getSaCode() {
		return saCode;
	}

	public void setSaCode(String saCode) {
		this.saCode = saCode;
	}

	public String getFundCode() {
		return fundCode;
	}

	public void setFundCode(String fundCode) {
		this.fundCode = fundCode;
	}
	
	public String getIfuaNo() {
		return ifuaNo;
	}

	public void setIfuaNo(String ifuaNo) {
		this.ifuaNo = ifuaNo;
	}
	
	public Short getReinvested() {
		return reinvested;
	}

	public void setReinvested(Short reinvested) {
		this.reinvested = reinvested;
	}
	
	public Short getCashDividend() {
		return cashDividend;
	}

	public void setCashDividend(Short cashDividend) {
		this.cashDividend = cashDividend;
	}

	/**
	 * Always returns null, because this record reports no identity of its own through Traversable.
	 */
	@Override
	public Object getId() {
		return null;
	}

	public Short getDividendOption() {
		return dividendOption;
	}

	public void setDividendOption(Short dividendOption) {
		this.dividendOption = dividendOption;
	}
	
}
