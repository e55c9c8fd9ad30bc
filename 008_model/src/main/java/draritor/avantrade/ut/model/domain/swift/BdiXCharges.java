/*
 * One charge of a swift transfer as an amount, an Lce amount and a code, all strings; BdiXferXfInt
 * holds a single instance, not a list, so only one charge can be carried.
 */
package draritor.avantrade.ut.model.domain.swift;

import java.io.Serializable;

public class BdiXCharges implements Serializable {
	private static final long serialVersionUID = 1L;

	private String bdiXFeeAmt;
	private String bdiXFeeAmtLce;
	private String bdiXFeeCode;

	public String getBdiXFeeAmt() {
		return bdiXFeeAmt;
	}

	public void setBdiXFeeAmt(String bdiXFeeAmt) {
		this.bdiXFeeAmt = bdiXFeeAmt;
	}

	public String getBdiXFeeAmtLce() {
		return bdiXFeeAmtLce;
	}

	public void setBdiXFeeAmtLce(String bdiXFeeAmtLce) {
		this.bdiXFeeAmtLce = bdiXFeeAmtLce;
	}

	public String getBdiXFeeCode() {
		return bdiXFeeCode;
	}

	public void setBdiXFeeCode(String bdiXFeeCode) {
		this.bdiXFeeCode = bdiXFeeCode;
	}
}
