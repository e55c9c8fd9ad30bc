/*
 * Pairs each compared value as two string fields, one with the avantrade prefix and one with the
 * sinvest prefix, so a reader can show both sides of one transaction next to each other. The bean
 * does no comparison itself: reconResult holds whatever outcome the caller sets, and every field
 * starts null.
 */
package draritor.avantrade.ut.model.domain;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

/**
 * One line of a transaction reconciliation: a transaction as held here (avantrade values) next to
 * the same transaction in the S-INVEST file (sinvest values), with the result (MATCH, UNMATCH,
 * ...). Amounts and units are kept as text, as read and shown.
 */
public class TransactionReconciliation implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Groups lines under one report; as a UUID rather than text, it is compared by value with
	 * equals.
	 */
	private UUID reportId;
	/**
	 * Held as a String, not as a Date like lastApprovedDate, so no parsing happens here and any
	 * ordering on it is by text.
	 */
	private String transDate;
	private String transNo;
	private String transType;
	/**
	 * A Long rather than a long, so a line with no customer number keeps null instead of a false
	 * zero.
	 */
	private Long cif;
	private String invAccNo;
	private String sid;
	private String ifua;
	private String fullName;
	private String branchCode;
	private String branchName;
	private String productName;
	private String currency;
	/**
	 * Kept apart from productName, so the two can differ on one line.
	 */
	private String sinvestProductCode;
	/**
	 * A second product name on the same line, apart from productName; it stays null where the
	 * caller sets none.
	 */
	private String switchInProductName;
	/**
	 * First of three avantrade/sinvest pairs (units, amount, fee); both sides are text, so "10.00"
	 * and "10" differ as strings though equal as numbers, and any numeric comparison must parse
	 * them first.
	 */
	private String avantradeOrderUnit;
	private String sinvestOrderUnit;
	private String avantradeTransAmount;
	private String sinvestTransAmount;
	private String avantradeTransFee;
	private String sinvestTransFee;
	/**
	 * Free text, not an enum, so any value the caller sets is kept; nothing here checks it against
	 * MATCH or UNMATCH.
	 */
	private String reconResult;
	/**
	 * With lastApprovedDate, records the last approval; both stay null until set.
	 */
	private String lastApprovedBy;
	/**
	 * The setter keeps the caller's Date object and the getter hands back the same one, so
	 * changing it outside changes this line too.
	 */
	private Date lastApprovedDate;

	public UUID getReportId() {
		return reportId;
	}

	public void setReportId(UUID reportId) {
		this.reportId = reportId;
	}

	public String getTransDate() {
		return transDate;
	}

	public void setTransDate(String transDate) {
		this.transDate = transDate;
	}

	public String getTransNo() {
		return transNo;
	}

	public void setTransNo(String transNo) {
		this.transNo = transNo;
	}

	public String getTransType() {
		return transType;
	}

	public void setTransType(String transType) {
		this.transType = transType;
	}

	public Long getCif() {
		return cif;
	}

	public void setCif(Long cif) {
		this.cif = cif;
	}

	public String getInvAccNo() {
		return invAccNo;
	}

	public void setInvAccNo(String invAccNo) {
		this.invAccNo = invAccNo;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getIfua() {
		return ifua;
	}

	public void setIfua(String ifua) {
		this.ifua = ifua;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getBranchCode() {
		return branchCode;
	}

	public void setBranchCode(String branchCode) {
		this.branchCode = branchCode;
	}

	public String getBranchName() {
		return branchName;
	}

	public void setBranchName(String branchName) {
		this.branchName = branchName;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getSinvestProductCode() {
		return sinvestProductCode;
	}

	public void setSinvestProductCode(String sinvestProductCode) {
		this.sinvestProductCode = sinvestProductCode;
	}

	public String getSwitchInProductName() {
		return switchInProductName;
	}

	public void setSwitchInProductName(String switchInProductName) {
		this.switchInProductName = switchInProductName;
	}

	public String getAvantradeOrderUnit() {
		return avantradeOrderUnit;
	}

	public void setAvantradeOrderUnit(String avantradeOrderUnit) {
		this.avantradeOrderUnit = avantradeOrderUnit;
	}

	public String getSinvestOrderUnit() {
		return sinvestOrderUnit;
	}

	public void setSinvestOrderUnit(String sinvestOrderUnit) {
		this.sinvestOrderUnit = sinvestOrderUnit;
	}

	public String getAvantradeTransAmount() {
		return avantradeTransAmount;
	}

	public void setAvantradeTransAmount(String avantradeTransAmount) {
		this.avantradeTransAmount = avantradeTransAmount;
	}

	public String getSinvestTransAmount() {
		return sinvestTransAmount;
	}

	public void setSinvestTransAmount(String sinvestTransAmount) {
		this.sinvestTransAmount = sinvestTransAmount;
	}

	public String getAvantradeTransFee() {
		return avantradeTransFee;
	}

	public void setAvantradeTransFee(String avantradeTransFee) {
		this.avantradeTransFee = avantradeTransFee;
	}

	public String getSinvestTransFee() {
		return sinvestTransFee;
	}

	public void setSinvestTransFee(String sinvestTransFee) {
		this.sinvestTransFee = sinvestTransFee;
	}

	public String getReconResult() {
		return reconResult;
	}

	public void setReconResult(String reconResult) {
		this.reconResult = reconResult;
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
}
