/*
 * Carries the transfer part of an RTGS request: amounts, rates, fee values, a reference and codes
 * as strings, plus three nested objects for the beneficiary, the memo and the transaction info.
 * RTGSRequest holds one of these, and Jackson writes each getter here as a key of that nested
 * block, so renaming a getter changes the JSON the service gets. No field is computed or checked;
 * each value is sent as the caller set it.
 */
package draritor.avantrade.ut.model.domain.rtgs;

import java.io.Serializable;

public class BdiXferXFOff implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The fee values are strings, so the number format is whatever the caller writes, and nothing
	 * here checks that bdiFeeAmt and bdiFeeAmtLCE agree.
	 */
	private String bdiFeeAmt;
	private String bdiFeeAmtLCE;
	private String bdiFeeExchangeRate;
	private String bdiFeeProcIr;
	private String bdiStdRateAmt;
	/**
	 * bdiStdRateAmt and bdiXRateAmt are separate text values; neither is used to derive the
	 * amounts below.
	 */
	private String bdiXRateAmt;
	private String bdiXReffNumber;
	/**
	 * The From and To amounts, each with an LCE twin, are four independent strings; setting one
	 * never updates another, so a caller must fill every one it needs.
	 */
	private String bdiXferAmtFrm;
	private String bdiXferAmtFrmLCE;
	private String bdiXferAmtTo;
	private String bdiXferAmtToLCE;
	/**
	 * Each nested object is null until a caller creates and sets one, and until then the request
	 * carries no data for it.
	 */
	private BdiXferBeneficiery bdiXferBeneficiery;
	private String bdiXferCodTxnBrn;
	private String bdiXferCostCtr;
	private String bdiXferCurCode;
	private BdiXferMemo bdiXferMemo;
	private String bdiXferType;
	private String lldInfo;
	/**
	 * Holds the trn and the fee bearer type in their own object, so they appear one level deeper
	 * in the JSON than the fields above.
	 */
	private TransInfo transInfo;

	public String getBdiFeeAmt() {
		return bdiFeeAmt;
	}

	public void setBdiFeeAmt(String bdiFeeAmt) {
		this.bdiFeeAmt = bdiFeeAmt;
	}

	public String getBdiFeeAmtLCE() {
		return bdiFeeAmtLCE;
	}

	public void setBdiFeeAmtLCE(String bdiFeeAmtLCE) {
		this.bdiFeeAmtLCE = bdiFeeAmtLCE;
	}

	public String getBdiFeeExchangeRate() {
		return bdiFeeExchangeRate;
	}

	public void setBdiFeeExchangeRate(String bdiFeeExchangeRate) {
		this.bdiFeeExchangeRate = bdiFeeExchangeRate;
	}

	public String getBdiFeeProcIr() {
		return bdiFeeProcIr;
	}

	public void setBdiFeeProcIr(String bdiFeeProcIr) {
		this.bdiFeeProcIr = bdiFeeProcIr;
	}

	public String getBdiStdRateAmt() {
		return bdiStdRateAmt;
	}

	public void setBdiStdRateAmt(String bdiStdRateAmt) {
		this.bdiStdRateAmt = bdiStdRateAmt;
	}

	public String getBdiXRateAmt() {
		return bdiXRateAmt;
	}

	public void setBdiXRateAmt(String bdiXRateAmt) {
		this.bdiXRateAmt = bdiXRateAmt;
	}

	public String getBdiXReffNumber() {
		return bdiXReffNumber;
	}

	public void setBdiXReffNumber(String bdiXReffNumber) {
		this.bdiXReffNumber = bdiXReffNumber;
	}

	public String getBdiXferAmtFrm() {
		return bdiXferAmtFrm;
	}

	public void setBdiXferAmtFrm(String bdiXferAmtFrm) {
		this.bdiXferAmtFrm = bdiXferAmtFrm;
	}

	public String getBdiXferAmtFrmLCE() {
		return bdiXferAmtFrmLCE;
	}

	public void setBdiXferAmtFrmLCE(String bdiXferAmtFrmLCE) {
		this.bdiXferAmtFrmLCE = bdiXferAmtFrmLCE;
	}

	public String getBdiXferAmtTo() {
		return bdiXferAmtTo;
	}

	public void setBdiXferAmtTo(String bdiXferAmtTo) {
		this.bdiXferAmtTo = bdiXferAmtTo;
	}

	public String getBdiXferAmtToLCE() {
		return bdiXferAmtToLCE;
	}

	public void setBdiXferAmtToLCE(String bdiXferAmtToLCE) {
		this.bdiXferAmtToLCE = bdiXferAmtToLCE;
	}

	public BdiXferBeneficiery getBdiXferBeneficiery() {
		return bdiXferBeneficiery;
	}

	public void setBdiXferBeneficiery(BdiXferBeneficiery bdiXferBeneficiery) {
		this.bdiXferBeneficiery = bdiXferBeneficiery;
	}

	public String getBdiXferCodTxnBrn() {
		return bdiXferCodTxnBrn;
	}

	public void setBdiXferCodTxnBrn(String bdiXferCodTxnBrn) {
		this.bdiXferCodTxnBrn = bdiXferCodTxnBrn;
	}

	public String getBdiXferCostCtr() {
		return bdiXferCostCtr;
	}

	public void setBdiXferCostCtr(String bdiXferCostCtr) {
		this.bdiXferCostCtr = bdiXferCostCtr;
	}

	public String getBdiXferCurCode() {
		return bdiXferCurCode;
	}

	public void setBdiXferCurCode(String bdiXferCurCode) {
		this.bdiXferCurCode = bdiXferCurCode;
	}

	public BdiXferMemo getBdiXferMemo() {
		return bdiXferMemo;
	}

	public void setBdiXferMemo(BdiXferMemo bdiXferMemo) {
		this.bdiXferMemo = bdiXferMemo;
	}

	public String getBdiXferType() {
		return bdiXferType;
	}

	public void setBdiXferType(String bdiXferType) {
		this.bdiXferType = bdiXferType;
	}

	public String getLldInfo() {
		return lldInfo;
	}

	public void setLldInfo(String lldInfo) {
		this.lldInfo = lldInfo;
	}

	public TransInfo getTransInfo() {
		return transInfo;
	}

	public void setTransInfo(TransInfo transInfo) {
		this.transInfo = transInfo;
	}
}
