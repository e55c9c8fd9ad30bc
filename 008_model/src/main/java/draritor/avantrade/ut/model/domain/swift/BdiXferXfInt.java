/*
 * Carries the transfer part of a swift transfer: rates, a reference, amounts and codes as strings,
 * plus nested charges, beneficiary and memo objects. It shares many field names with the rtgs
 * BdiXferXFOff, but its amount names end in Lce instead of LCE and its fee values live in
 * BdiXCharges, so values cannot be copied between the two by matching names.
 */
package draritor.avantrade.ut.model.domain.swift;

import java.io.Serializable;

public class BdiXferXfInt implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The rates are text, so nothing here relates bdiStdRateAmt or bdiXRateAmt to the amounts
	 * below.
	 */
	private String bdiStdRateAmt;
	private BdiXCharges bdiXCharges;
	private BdiXFerBeneficiery bdiXFerBeneficiery;
	private String bdiXRateAmt;
	private String bdiXReffNumber;
	/**
	 * The four amount strings are independent; setting bdiXferAmtFrm leaves bdiXferAmtFrmLce,
	 * bdiXferAmtTo and bdiXferAmtToLce as they were.
	 */
	private String bdiXferAmtFrm;
	private String bdiXferAmtFrmLce;
	private String bdiXferAmtTo;
	private String bdiXferAmtToLce;
	private String bdiXferCostCtr;
	private String bdiXferCurCode;
	/**
	 * Like bdiXCharges and bdiXFerBeneficiery, this nested object stays null until a caller
	 * creates and sets it.
	 */
	private BdiXferMemo bdiXferMemo;
	/**
	 * Free text, passed through as set.
	 */
	private String lldInfo;

	public String getBdiStdRateAmt() {
		return bdiStdRateAmt;
	}

	public void setBdiStdRateAmt(String bdiStdRateAmt) {
		this.bdiStdRateAmt = bdiStdRateAmt;
	}

	public BdiXCharges getBdiXCharges() {
		return bdiXCharges;
	}

	public void setBdiXCharges(BdiXCharges bdiXCharges) {
		this.bdiXCharges = bdiXCharges;
	}

	public BdiXFerBeneficiery getBdiXFerBeneficiery() {
		return bdiXFerBeneficiery;
	}

	public void setBdiXFerBeneficiery(BdiXFerBeneficiery bdiXFerBeneficiery) {
		this.bdiXFerBeneficiery = bdiXFerBeneficiery;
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

	public String getBdiXferAmtFrmLce() {
		return bdiXferAmtFrmLce;
	}

	public void setBdiXferAmtFrmLce(String bdiXferAmtFrmLce) {
		this.bdiXferAmtFrmLce = bdiXferAmtFrmLce;
	}

	public String getBdiXferAmtTo() {
		return bdiXferAmtTo;
	}

	public void setBdiXferAmtTo(String bdiXferAmtTo) {
		this.bdiXferAmtTo = bdiXferAmtTo;
	}

	public String getBdiXferAmtToLce() {
		return bdiXferAmtToLce;
	}

	public void setBdiXferAmtToLce(String bdiXferAmtToLce) {
		this.bdiXferAmtToLce = bdiXferAmtToLce;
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

	public String getLldInfo() {
		return lldInfo;
	}

	public void setLldInfo(String lldInfo) {
		this.lldInfo = lldInfo;
	}
}
