/*
 * Holds one account record as a serializable bean with eleven data fields, each read and assigned
 * directly by its getter and setter with no checks. The account number string is the Traversable
 * identity through getId. COD_CUST is a Long, the same type as the customer id in BdCiCustmast,
 * but nothing here links the two. With no toString override, printing an instance gives Object's
 * default class-name-and-hash form.
 */
package draritor.avantrade.foundation.model.domain;

import draritor.audit.Traversable;

import java.io.Serializable;
import java.sql.Date;

public class BdMisChAcctMast implements Serializable, Traversable {
	
	/**
	 * Changing this id stops previously serialized instances from being read back.
	 */
	private static final long serialVersionUID = -8972740167008839562L;
	
	/**
	 * A String key, so account numbers keep leading zeros; getId returns it and gives null until
	 * it is set.
	 */
	private String COD_ACCT_NO;
	private Date DAT_ACCT_OPEN;
	private Date DAT_LAST_MNT;
	private String NAM_CUST_SHRT;
	private Long COD_CCY;
	private Long COD_CC_BRN;
	/**
	 * Both flags are free text; no accepted values are enforced.
	 */
	private String FLG_JOINT_ACCT;
	private String FLG_ACCT_CLOSE;
	private Long COD_CUST;
	private String COD_TYP_PROD;
	private String SOURCE_INCOME;
	
	@Override
	public Object getId() {
		return COD_ACCT_NO;
	}

	public String getCOD_ACCT_NO() {
		return COD_ACCT_NO;
	}

	public void setCOD_ACCT_NO(String cOD_ACCT_NO) {
		COD_ACCT_NO = cOD_ACCT_NO;
	}

	/**
	 * The caller's java.sql.Date is stored and later returned as the same object, not a copy.
	 */
	public void setDAT_ACCT_OPEN(Date dAT_ACCT_OPEN) {
		DAT_ACCT_OPEN = dAT_ACCT_OPEN;
	}

	public Date getDAT_ACCT_OPEN() {
		return DAT_ACCT_OPEN;
	}

	public void setDAT_LAST_MNT(Date dAT_LAST_MNT) {
		DAT_LAST_MNT = dAT_LAST_MNT;
	}

	public Date getDAT_LAST_MNT() {
		return DAT_LAST_MNT;
	}

	public String getNAM_CUST_SHRT() {
		return NAM_CUST_SHRT;
	}

	public void setNAM_CUST_SHRT(String nAM_CUST_SHRT) {
		NAM_CUST_SHRT = nAM_CUST_SHRT;
	}

	public Long getCOD_CCY() {
		return COD_CCY;
	}

	public void setCOD_CCY(Long cOD_CCY) {
		COD_CCY = cOD_CCY;
	}

	public Long getCOD_CC_BRN() {
		return COD_CC_BRN;
	}

	public void setCOD_CC_BRN(Long cOD_CC_BRN) {
		COD_CC_BRN = cOD_CC_BRN;
	}

	public String getFLG_JOINT_ACCT() {
		return FLG_JOINT_ACCT;
	}

	public void setFLG_JOINT_ACCT(String fLG_JOINT_ACCT) {
		FLG_JOINT_ACCT = fLG_JOINT_ACCT;
	}

	public String getFLG_ACCT_CLOSE() {
		return FLG_ACCT_CLOSE;
	}

	public void setFLG_ACCT_CLOSE(String fLG_ACCT_CLOSE) {
		FLG_ACCT_CLOSE = fLG_ACCT_CLOSE;
	}

	public Long getCOD_CUST() {
		return COD_CUST;
	}

	public void setCOD_CUST(Long cOD_CUST) {
		COD_CUST = cOD_CUST;
	}

	public void setCOD_TYP_PROD(String cOD_TYP_PROD) {
		COD_TYP_PROD = cOD_TYP_PROD;
	}

	public String getCOD_TYP_PROD() {
		return COD_TYP_PROD;
	}

	public void setSOURCE_INCOME(String sOURCE_INCOME) {
		SOURCE_INCOME = sOURCE_INCOME;
	}

	public String getSOURCE_INCOME() {
		return SOURCE_INCOME;
	}
	
}
