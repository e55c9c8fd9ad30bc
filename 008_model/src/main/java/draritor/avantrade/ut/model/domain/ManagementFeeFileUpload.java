/*
 * Carries one row of an uploaded fee file: a trail date, product and fund account identifiers,
 * unit, offer NAV, AUM and fee figures, a transaction type, manager, cb and sa codes and names,
 * gross and net amounts, two reference numbers, an input date, realized gain or loss and remarks.
 * Values are stored exactly as set through the setters, and nothing is computed or checked. The
 * class is Serializable with a fixed serialVersionUID, and toString renders the whole row as JSON
 * through Jackson.
 */
package draritor.avantrade.ut.model.domain;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.Serializable;
import java.util.Date;

public class ManagementFeeFileUpload implements Serializable {
    /**
     * Java compares this fixed version id on deserialization and rejects a stream that carries a
     * different id with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    private Date trailDate;
    private String sinvestCode;
    private String productName;
    /**
     * The numeric fields are primitive doubles, so an unset amount reads as 0.0, never null, and a
     * decimal such as 0.1 is held only as its nearest binary value.
     */
    private double unit;
    private double offerNav;
    private double aum;
    private double feeAmount;
    private String trxType;
    private String fundAccUnitNo;
    private String fundAccUnitName;
    private String sid;
    private String fundCCY;
    private String invManagerCode;
    private String invManagerName;
    private String cbCode;
    private String cbName;
    private String saCode;
    private String saName;
    private double grossTrxAmount;
    private double netTrxAmount;
    private String referenceNo;
    private String saReferenceNo;
    private Date inputDate;
    private double realizedGainLoss;
    private String remarks;
	
    public Date getTrailDate() {
		return trailDate;
	}
	public void setTrailDate(Date trailDate) {
		this.trailDate = trailDate;
	}
	public String getSinvestCode() {
		return sinvestCode;
	}
	public void setSinvestCode(String sinvestCode) {
		this.sinvestCode = sinvestCode;
	}
	public String getProductName() {
		return productName;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	public double getUnit() {
		return unit;
	}
	public void setUnit(double unit) {
		this.unit = unit;
	}
	public double getOfferNav() {
		return offerNav;
	}
	public void setOfferNav(double offerNav) {
		this.offerNav = offerNav;
	}
	public double getAum() {
		return aum;
	}
	public void setAum(double aum) {
		this.aum = aum;
	}
	public double getFeeAmount() {
		return feeAmount;
	}
	public void setFeeAmount(double feeAmount) {
		this.feeAmount = feeAmount;
	}
	public String getTrxType() {
		return trxType;
	}
	public void setTrxType(String trxType) {
		this.trxType = trxType;
	}
	public String getFundAccUnitNo() {
		return fundAccUnitNo;
	}
	public void setFundAccUnitNo(String fundAccUnitNo) {
		this.fundAccUnitNo = fundAccUnitNo;
	}
	public String getFundAccUnitName() {
		return fundAccUnitName;
	}
	public void setFundAccUnitName(String fundAccUnitName) {
		this.fundAccUnitName = fundAccUnitName;
	}
	public String getSid() {
		return sid;
	}
	public void setSid(String sid) {
		this.sid = sid;
	}
	public String getFundCCY() {
		return fundCCY;
	}
	public void setFundCCY(String fundCCY) {
		this.fundCCY = fundCCY;
	}
	public String getInvManagerCode() {
		return invManagerCode;
	}
	public void setInvManagerCode(String invManagerCode) {
		this.invManagerCode = invManagerCode;
	}
	public String getInvManagerName() {
		return invManagerName;
	}
	public void setInvManagerName(String invManagerName) {
		this.invManagerName = invManagerName;
	}
	public String getCbCode() {
		return cbCode;
	}
	public void setCbCode(String cbCode) {
		this.cbCode = cbCode;
	}
	public String getCbName() {
		return cbName;
	}
	public void setCbName(String cbName) {
		this.cbName = cbName;
	}
	public String getSaCode() {
		return saCode;
	}
	public void setSaCode(String saCode) {
		this.saCode = saCode;
	}
	public String getSaName() {
		return saName;
	}
	public void setSaName(String saName) {
		this.saName = saName;
	}
	public double getGrossTrxAmount() {
		return grossTrxAmount;
	}
	public void setGrossTrxAmount(double grossTrxAmount) {
		this.grossTrxAmount = grossTrxAmount;
	}
	public double getNetTrxAmount() {
		return netTrxAmount;
	}
	public void setNetTrxAmount(double netTrxAmount) {
		this.netTrxAmount = netTrxAmount;
	}
	public String getReferenceNo() {
		return referenceNo;
	}
	public void setReferenceNo(String referenceNo) {
		this.referenceNo = referenceNo;
	}
	public String getSaReferenceNo() {
		return saReferenceNo;
	}
	public void setSaReferenceNo(String saReferenceNo) {
		this.saReferenceNo = saReferenceNo;
	}
	public Date getInputDate() {
		return inputDate;
	}
	public void setInputDate(Date inputDate) {
		this.inputDate = inputDate;
	}
	public double getRealizedGainLoss() {
		return realizedGainLoss;
	}
	public void setRealizedGainLoss(double realizedGainLoss) {
		this.realizedGainLoss = realizedGainLoss;
	}
	
	public String getRemarks() {
		return remarks;
	}
	
	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}
	
	@Override
    public String toString(){
        try {
            // A new ObjectMapper is built on each call and serializes the bean through its public
            // getters, so each getter becomes a JSON property. With Jackson's default settings the
            // Date fields are written as epoch-millisecond numbers and null strings as null.
            return new ObjectMapper().writeValueAsString(this);
        } catch (JsonProcessingException e) {
            // If serialization fails, this falls back to Object.toString, which gives the class
            // name and hash code instead of field values, so toString itself never throws the
            // checked exception.
            return super.toString();
        }
    }
    
}
