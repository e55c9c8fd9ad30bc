/*
 * Maps a JSON account facility entry onto Java fields. Jackson uses the JsonProperty names on each
 * field, such as acct_no to acctNo, so the snake_case keys bind even though the accessor names
 * differ. Every value stays a String, including the balance, so any number parsing or status
 * interpretation is left to callers.
 */
package draritor.avantrade.foundation.model.domain;

import com.fasterxml.jackson.annotation.JsonProperty;

public class NcbsAccountFacilityList {
	
	/**
	 * The annotation, not the accessor name, decides the JSON key. Renaming the field is safe, but
	 * changing the annotation value breaks binding.
	 */
	@JsonProperty("acct_no")
	private String acctNo;
	/**
	 * The balance is kept as raw text, so "1000.50" arrives as a String and callers must parse it,
	 * for example with new BigDecimal.
	 */
	@JsonProperty("acct_casa_balance")
	private String acctCasaBalance;
	@JsonProperty("acct_status")
	private String acctStatus;
	@JsonProperty("acct_real_status")
	private String acctRealStatus;
	@JsonProperty("acct_product_name")
	private String acctProductName;
	/**
	 * The join flag is stored as text rather than as a boolean, so any value in the JSON is kept
	 * as is.
	 */
	@JsonProperty("acct_join_flag")
	private String acctJoinFlag;
	
	public String getAcctNo() {
		return acctNo;
	}
	public void setAcctNo(String acctNo) {
		this.acctNo = acctNo;
	}
	public String getAcctCasaBalance() {
		return acctCasaBalance;
	}
	public void setAcctCasaBalance(String acctCasaBalance) {
		this.acctCasaBalance = acctCasaBalance;
	}
	public String getAcctStatus() {
		return acctStatus;
	}
	public void setAcctStatus(String acctStatus) {
		this.acctStatus = acctStatus;
	}
	public String getAcctRealStatus() {
		return acctRealStatus;
	}
	public void setAcctRealStatus(String acctRealStatus) {
		this.acctRealStatus = acctRealStatus;
	}
	public String getAcctProductName() {
		return acctProductName;
	}
	public void setAcctProductName(String acctProductName) {
		this.acctProductName = acctProductName;
	}
	public String getAcctJoinFlag() {
		return acctJoinFlag;
	}
	public void setAcctJoinFlag(String acctJoinFlag) {
		this.acctJoinFlag = acctJoinFlag;
	}
	

}
