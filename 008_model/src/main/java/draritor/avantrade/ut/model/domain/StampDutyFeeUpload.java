/*
 * Holds one uploaded stamp duty fee row. It covers the transaction date and type, the investor SID
 * and IFUA, code and name pairs for the fund and three other parties, and the transaction amount
 * and fee. It also carries audit fields, the upload batch, currency, settlement account details
 * and two separate status codes. getId returns sdfId, and every field is plain state with no
 * validation or derivation.
 */
package draritor.avantrade.ut.model.domain;

import draritor.audit.Traversable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.UUID;

public class StampDutyFeeUpload implements Serializable,Traversable{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Returned by getId. It is null until set, so a freshly built row reports no id.
	 */
	private UUID sdfId;
	/**
	 * Typed as BigDecimal rather than an integer type. It is separate from sdfId and plays no part
	 * in getId.
	 */
	private BigDecimal no;	
	private Date sdfTrxDate;
	/**
	 * A primitive short like status and settlementStatus, so each reads 0 when never assigned, and
	 * 0 cannot be told apart from unset.
	 */
	private short sdfTrxType;	
	private String sdfSid;//No SID
	private String sdfIfuaNo;
	private String sdfIfuaName;
	private String sdfFundCode;
	private String sdfFundName;
	
	/**
	 * Each party's code and name are separate strings, and nothing here checks that a name belongs
	 * to its code.
	 */
	private String sdfImCode;
	private String sdfImName;
	private String sdfSaCode;
	private String sdfSaName;
	private String sdfCbCode;
	private String sdfCbName;
	
	/**
	 * The amount and the fee are separate BigDecimals. The fee is stored as given and is never
	 * derived from the amount in this class.
	 */
	private BigDecimal sdfTrxAmount;
	private BigDecimal stampDutyFee;	
	private String createdBy;
	private Date createdDate;
	/**
	 * One of two independent status codes, and nothing here links it to settlementStatus below.
	 */
	private short status;
	/**
	 * Has the same name and type as StampDutyFeeSettlement.sdfBatchId, so uploaded rows and
	 * settlements can carry the same batch UUID.
	 */
	private UUID sdfBatchId;
	
	private String currencyCode;
	/**
	 * The account number and the account UUID are stored side by side as given, and the two are
	 * never compared.
	 */
	private String stlAccountNo;
	private UUID stlAccountId;
	/**
	 * Set only through its own setter; changing status does not change this value, and changing
	 * this value does not change status.
	 */
	private short settlementStatus;
	
	
	public UUID getSdfId() {
		return sdfId;
	}
	public void setSdfId(UUID sdfId) {
		this.sdfId = sdfId;
	}
	public BigDecimal getNo() {
		return no;
	}
	public void setNo(BigDecimal no) {
		this.no = no;
	}
	public Date getSdfTrxDate() {
		return sdfTrxDate;
	}
	public void setSdfTrxDate(Date sdfTrxDate) {
		this.sdfTrxDate = sdfTrxDate;
	}
	public short getSdfTrxType() {
		return sdfTrxType;
	}
	public void setSdfTrxType(short sdfTrxType) {
		this.sdfTrxType = sdfTrxType;
	}
	public String getSdfSid() {
		return sdfSid;
	}
	public void setSdfSid(String sdfSid) {
		this.sdfSid = sdfSid;
	}
	public String getSdfIfuaNo() {
		return sdfIfuaNo;
	}
	public void setSdfIfuaNo(String sdfIfuaNo) {
		this.sdfIfuaNo = sdfIfuaNo;
	}
	public String getSdfIfuaName() {
		return sdfIfuaName;
	}
	public void setSdfIfuaName(String sdfIfuaName) {
		this.sdfIfuaName = sdfIfuaName;
	}
	public String getSdfFundCode() {
		return sdfFundCode;
	}
	public void setSdfFundCode(String sdfFundCode) {
		this.sdfFundCode = sdfFundCode;
	}
	public String getSdfFundName() {
		return sdfFundName;
	}
	public void setSdfFundName(String sdfFundName) {
		this.sdfFundName = sdfFundName;
	}
	public String getSdfImCode() {
		return sdfImCode;
	}
	public void setSdfImCode(String sdfImCode) {
		this.sdfImCode = sdfImCode;
	}
	public String getSdfImName() {
		return sdfImName;
	}
	public void setSdfImName(String sdfImName) {
		this.sdfImName = sdfImName;
	}
	public String getSdfSaCode() {
		return sdfSaCode;
	}
	public void setSdfSaCode(String sdfSaCode) {
		this.sdfSaCode = sdfSaCode;
	}
	public String getSdfSaName() {
		return sdfSaName;
	}
	public void setSdfSaName(String sdfSaName) {
		this.sdfSaName = sdfSaName;
	}
	public String getSdfCbCode() {
		return sdfCbCode;
	}
	public void setSdfCbCode(String sdfCbCode) {
		this.sdfCbCode = sdfCbCode;
	}
	public String getSdfCbName() {
		return sdfCbName;
	}
	public void setSdfCbName(String sdfCbName) {
		this.sdfCbName = sdfCbName;
	}
	public BigDecimal getSdfTrxAmount() {
		return sdfTrxAmount;
	}
	public void setSdfTrxAmount(BigDecimal sdfTrxAmount) {
		this.sdfTrxAmount = sdfTrxAmount;
	}
	public BigDecimal getStampDutyFee() {
		return stampDutyFee;
	}
	public void setStampDutyFee(BigDecimal stampDutyFee) {
		this.stampDutyFee = stampDutyFee;
	}
	public String getCreatedBy() {
		return createdBy;
	}
	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}
	public Date getCreatedDate() {
		return createdDate;
	}
	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}
	public short getStatus() {
		return status;
	}
	public void setStatus(short status) {
		this.status = status;
	}	
	public String getCurrencyCode() {
		return currencyCode;
	}
	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}
	public String getStlAccountNo() {
		return stlAccountNo;
	}
	public void setStlAccountNo(String stlAccountNo) {
		this.stlAccountNo = stlAccountNo;
	}
	public UUID getStlAccountId() {
		return stlAccountId;
	}
	public void setStlAccountId(UUID stlAccountId) {
		this.stlAccountId = stlAccountId;
	}
	public UUID getSdfBatchId() {
		return sdfBatchId;
	}
	public void setSdfBatchId(UUID sdfBatchId) {
		this.sdfBatchId = sdfBatchId;
	}
	public short getSettlementStatus() {
		return settlementStatus;
	}
	public void setSettlementStatus(short settlementStatus) {
		this.settlementStatus = settlementStatus;
	}
	/**
	 * Returns the fee row UUID, the same value a matching StampDutyFeeSettlement holds in its
	 * sdfId field, but not its own id.
	 */
	@Override
	public Object getId() {
		return sdfId;
	}
	
}
