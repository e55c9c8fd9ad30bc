/*
 * A serializable record of SA code, fund code, IFUA number and a Short dividend-type code, with
 * plain accessors.
 */
package draritor.avantrade.sinvest.model.domain;

import draritor.audit.Traversable;

import java.io.Serializable;

public class ReinvestedGenerate implements Serializable, Traversable {

	private static final long serialVersionUID = 1L;
	private String saCode;
	private String fundCode;
	private String ifuaNo;
	private Short dividendType;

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
	
	public Short getDividendType() {
		return dividendType;
	}
	
	public void setDividendType(Short dividendType) {
		this.dividendType = dividendType;
	}

	/**
	 * Always returns null, so instances report no identity through Traversable; the three code
	 * fields are not used as a key here.
	 */
	@Override
	public Object getId() {
		return null;
	}

}
