/*
 * Holds one customer record as a plain serializable bean: an id, opening and maintenance dates,
 * names, staff and employee fields, personal details, phone and email references, two address
 * blocks, and tax, income and status fields. Each data field other than serialVersionUID has a
 * getter and setter that read or assign it directly, with no validation, defaulting or conversion,
 * so any of them may be null. The customer id also serves as the Traversable identity through
 * getId, and toString renders every data field in declaration order.
 */
package draritor.avantrade.foundation.model.domain;

import draritor.audit.Traversable;

import java.io.Serializable;
import java.sql.Date;

public class BdCiCustmast implements Serializable, Traversable {

	/**
	 * Java serialization compares this id when reading a stream, so changing it makes instances
	 * written under the old id fail to deserialize with InvalidClassException, while adding or
	 * removing fields under the same id is tolerated.
	 */
	private static final long serialVersionUID = 1565444374248204771L;
	/**
	 * A boxed Long, so it is null until set; getId returns this same field, so setting it also
	 * changes the Traversable identity.
	 */
	private Long COD_CUST_ID;
	/**
	 * The date fields use java.sql.Date, whose toString prints only yyyy-mm-dd with no time of
	 * day.
	 */
	private Date DAT_CUST_OPEN;
	/**
	 * Nothing in this class refreshes this date; it changes only when setDAT_LAST_MNT is called
	 * explicitly.
	 */
	private Date DAT_LAST_MNT;
	private String NAM_CUST_FIRST;
	private String NAM_CUST_MID;
	private String NAM_CUST_LAST;
	/**
	 * Stored on its own and never composed from the first, middle and last name fields, so the
	 * caller sets it separately.
	 */
	private String NAM_CUST_FULL;
	/**
	 * Kept as raw text; no accepted values are enforced, so whatever the setter receives is stored
	 * and printed as is.
	 */
	private String FLG_STAFF;
	private String COD_EMPLOYEE_ID;
	private String TXT_CUST_SEX;
	private Date DAT_BIRTH_CUST;
	/**
	 * Numeric Long code, unlike the neighbouring text fields, and null when unset.
	 */
	private Long COD_CUST_MARSTAT;
	/**
	 * Nothing here ties this value to COD_CUST_MARSTAT; either can be set without the other.
	 */
	private String NAM_CUST_SPOUSE;
	private String TXT_CUST_EDUCN;
	private String TXT_ETHNIC_ORIGIN;
	private String TXT_CUST_NATNLTY;
	private Long COD_CC_HOMEBRN;
	private String REF_CUST_IT_NUM;
	/**
	 * Kept as a String, so leading zeros and letters survive; it is never compared with
	 * REF_CUST_IT_NUM or TIN.
	 */
	private String COD_CUST_NATL_ID;
	private String REF_CUST_PHONE;
	private String REF_PHONE_MOBILE;
	private String REF_CUST_PHONE_OFF;
	private String REF_CUST_FAX;
	private String REF_CUST_EMAIL;
	/**
	 * Typed Long rather than String, so setTXT_PROFESS_CAT takes a number and toString prints its
	 * decimal form.
	 */
	private Long TXT_PROFESS_CAT;
	/**
	 * First of two parallel five-field address blocks (three lines, country name, zip); the
	 * CUSTADR and PERMADR blocks are independent, and setting one never fills the other.
	 */
	private String TXT_CUSTADR_ADD1;
	private String TXT_CUSTADR_ADD2;
	private String TXT_CUSTADR_ADD3;
	private String NAM_CUSTADR_CNTRY;
	private String TXT_CUSTADR_ZIP;
	private String TXT_PERMADR_ADD1;
	private String TXT_PERMADR_ADD2;
	private String TXT_PERMADR_ADD3;
	private String NAM_PERMADR_CNTRY;
	private String TXT_PERMADR_ZIP;
	/**
	 * TIN, SOURCE_INCOME and TOTAL_INCOME are all plain strings, so TOTAL_INCOME is never parsed
	 * or checked as a number here; for example "1,500,000" and "abc" are stored alike.
	 */
	private String TIN;
	private String SOURCE_INCOME;
	private String TOTAL_INCOME;
	private String COD_CUST_STAT;

	/**
	 * Returns the boxed customer id as an Object, reading the field live: it is null until
	 * setCOD_CUST_ID receives a value, and any later setter call changes the id reported.
	 */
	@Override
	public Object getId() {
		return COD_CUST_ID;
	}

	public Long getCOD_CUST_ID() {
		return COD_CUST_ID;
	}

	/**
	 * Like every setter here, this assigns the argument as given with no null or range check, so
	 * passing null clears the id.
	 */
	public void setCOD_CUST_ID(Long cOD_CUST_ID) {
		COD_CUST_ID = cOD_CUST_ID;
	}

	public Date getDAT_CUST_OPEN() {
		return DAT_CUST_OPEN;
	}

	/**
	 * Date setters keep the caller's object rather than a copy and the getters return that same
	 * object, so mutating a returned java.sql.Date changes this record too.
	 */
	public void setDAT_CUST_OPEN(Date dAT_CUST_OPEN) {
		DAT_CUST_OPEN = dAT_CUST_OPEN;
	}

	public Date getDAT_LAST_MNT() {
		return DAT_LAST_MNT;
	}

	public void setDAT_LAST_MNT(Date dAT_LAST_MNT) {
		DAT_LAST_MNT = dAT_LAST_MNT;
	}

	public String getNAM_CUST_FIRST() {
		return NAM_CUST_FIRST;
	}

	public void setNAM_CUST_FIRST(String nAM_CUST_FIRST) {
		NAM_CUST_FIRST = nAM_CUST_FIRST;
	}

	public String getNAM_CUST_MID() {
		return NAM_CUST_MID;
	}

	public void setNAM_CUST_MID(String nAM_CUST_MID) {
		NAM_CUST_MID = nAM_CUST_MID;
	}

	public String getNAM_CUST_LAST() {
		return NAM_CUST_LAST;
	}

	public void setNAM_CUST_LAST(String nAM_CUST_LAST) {
		NAM_CUST_LAST = nAM_CUST_LAST;
	}

	public String getNAM_CUST_FULL() {
		return NAM_CUST_FULL;
	}

	public void setNAM_CUST_FULL(String nAM_CUST_FULL) {
		NAM_CUST_FULL = nAM_CUST_FULL;
	}

	public String getFLG_STAFF() {
		return FLG_STAFF;
	}

	public void setFLG_STAFF(String fLG_STAFF) {
		FLG_STAFF = fLG_STAFF;
	}

	public String getCOD_EMPLOYEE_ID() {
		return COD_EMPLOYEE_ID;
	}

	public void setCOD_EMPLOYEE_ID(String cOD_EMPLOYEE_ID) {
		COD_EMPLOYEE_ID = cOD_EMPLOYEE_ID;
	}

	public String getTXT_CUST_SEX() {
		return TXT_CUST_SEX;
	}

	public void setTXT_CUST_SEX(String tXT_CUST_SEX) {
		TXT_CUST_SEX = tXT_CUST_SEX;
	}

	public Date getDAT_BIRTH_CUST() {
		return DAT_BIRTH_CUST;
	}

	public void setDAT_BIRTH_CUST(Date dAT_BIRTH_CUST) {
		DAT_BIRTH_CUST = dAT_BIRTH_CUST;
	}

	public Long getCOD_CUST_MARSTAT() {
		return COD_CUST_MARSTAT;
	}

	public void setCOD_CUST_MARSTAT(Long cOD_CUST_MARSTAT) {
		COD_CUST_MARSTAT = cOD_CUST_MARSTAT;
	}

	public void setNAM_CUST_SPOUSE(String nAM_CUST_SPOUSE) {
		NAM_CUST_SPOUSE = nAM_CUST_SPOUSE;
	}

	public String getNAM_CUST_SPOUSE() {
		return NAM_CUST_SPOUSE;
	}

	public String getTXT_CUST_EDUCN() {
		return TXT_CUST_EDUCN;
	}

	public void setTXT_CUST_EDUCN(String tXT_CUST_EDUCN) {
		TXT_CUST_EDUCN = tXT_CUST_EDUCN;
	}

	public String getTXT_ETHNIC_ORIGIN() {
		return TXT_ETHNIC_ORIGIN;
	}

	public void setTXT_ETHNIC_ORIGIN(String tXT_ETHNIC_ORIGIN) {
		TXT_ETHNIC_ORIGIN = tXT_ETHNIC_ORIGIN;
	}

	public String getTXT_CUST_NATNLTY() {
		return TXT_CUST_NATNLTY;
	}

	public void setTXT_CUST_NATNLTY(String tXT_CUST_NATNLTY) {
		TXT_CUST_NATNLTY = tXT_CUST_NATNLTY;
	}

	public Long getCOD_CC_HOMEBRN() {
		return COD_CC_HOMEBRN;
	}

	public void setCOD_CC_HOMEBRN(Long cOD_CC_HOMEBRN) {
		COD_CC_HOMEBRN = cOD_CC_HOMEBRN;
	}

	public String getREF_CUST_IT_NUM() {
		return REF_CUST_IT_NUM;
	}

	public void setREF_CUST_IT_NUM(String rEF_CUST_IT_NUM) {
		REF_CUST_IT_NUM = rEF_CUST_IT_NUM;
	}

	public String getCOD_CUST_NATL_ID() {
		return COD_CUST_NATL_ID;
	}

	public void setCOD_CUST_NATL_ID(String cOD_CUST_NATL_ID) {
		COD_CUST_NATL_ID = cOD_CUST_NATL_ID;
	}

	public String getREF_CUST_PHONE() {
		return REF_CUST_PHONE;
	}

	public void setREF_CUST_PHONE(String rEF_CUST_PHONE) {
		REF_CUST_PHONE = rEF_CUST_PHONE;
	}

	public String getREF_PHONE_MOBILE() {
		return REF_PHONE_MOBILE;
	}

	public void setREF_PHONE_MOBILE(String rEF_PHONE_MOBILE) {
		REF_PHONE_MOBILE = rEF_PHONE_MOBILE;
	}

	public String getREF_CUST_PHONE_OFF() {
		return REF_CUST_PHONE_OFF;
	}

	public void setREF_CUST_PHONE_OFF(String rEF_CUST_PHONE_OFF) {
		REF_CUST_PHONE_OFF = rEF_CUST_PHONE_OFF;
	}

	public String getREF_CUST_FAX() {
		return REF_CUST_FAX;
	}

	public void setREF_CUST_FAX(String rEF_CUST_FAX) {
		REF_CUST_FAX = rEF_CUST_FAX;
	}

	public String getREF_CUST_EMAIL() {
		return REF_CUST_EMAIL;
	}

	public void setREF_CUST_EMAIL(String rEF_CUST_EMAIL) {
		REF_CUST_EMAIL = rEF_CUST_EMAIL;
	}

	public Long getTXT_PROFESS_CAT() {
		return TXT_PROFESS_CAT;
	}

	public void setTXT_PROFESS_CAT(Long tXT_PROFESS_CAT) {
		TXT_PROFESS_CAT = tXT_PROFESS_CAT;
	}
	
	// ADDRESS CORRESPONDENSI

	public String getTXT_CUSTADR_ADD1() {
		return TXT_CUSTADR_ADD1;
	}

	public void setTXT_CUSTADR_ADD1(String tXT_CUSTADR_ADD1) {
		TXT_CUSTADR_ADD1 = tXT_CUSTADR_ADD1;
	}

	public String getTXT_CUSTADR_ADD2() {
		return TXT_CUSTADR_ADD2;
	}

	public void setTXT_CUSTADR_ADD2(String tXT_CUSTADR_ADD2) {
		TXT_CUSTADR_ADD2 = tXT_CUSTADR_ADD2;
	}

	public String getTXT_CUSTADR_ADD3() {
		return TXT_CUSTADR_ADD3;
	}

	public void setTXT_CUSTADR_ADD3(String tXT_CUSTADR_ADD3) {
		TXT_CUSTADR_ADD3 = tXT_CUSTADR_ADD3;
	}

	public String getNAM_CUSTADR_CNTRY() {
		return NAM_CUSTADR_CNTRY;
	}

	public void setNAM_CUSTADR_CNTRY(String nAM_CUSTADR_CNTRY) {
		NAM_CUSTADR_CNTRY = nAM_CUSTADR_CNTRY;
	}

	public String getTXT_CUSTADR_ZIP() {
		return TXT_CUSTADR_ZIP;
	}

	public void setTXT_CUSTADR_ZIP(String tXT_CUSTADR_ZIP) {
		TXT_CUSTADR_ZIP = tXT_CUSTADR_ZIP;
	}
 
	// ADDRESS PERMANEN
	
	public String getTXT_PERMADR_ADD1() {
		return TXT_PERMADR_ADD1;
	}

	public void setTXT_PERMADR_ADD1(String tXT_PERMADR_ADD1) {
		TXT_PERMADR_ADD1 = tXT_PERMADR_ADD1;
	}

	public String getTXT_PERMADR_ADD2() {
		return TXT_PERMADR_ADD2;
	}

	public void setTXT_PERMADR_ADD2(String tXT_PERMADR_ADD2) {
		TXT_PERMADR_ADD2 = tXT_PERMADR_ADD2;
	}

	public String getTXT_PERMADR_ADD3() {
		return TXT_PERMADR_ADD3;
	}

	public void setTXT_PERMADR_ADD3(String tXT_PERMADR_ADD3) {
		TXT_PERMADR_ADD3 = tXT_PERMADR_ADD3;
	}

	public String getNAM_PERMADR_CNTRY() {
		return NAM_PERMADR_CNTRY;
	}

	public void setNAM_PERMADR_CNTRY(String nAM_PERMADR_CNTRY) {
		NAM_PERMADR_CNTRY = nAM_PERMADR_CNTRY;
	}

	public String getTXT_PERMADR_ZIP() {
		return TXT_PERMADR_ZIP;
	}

	public void setTXT_PERMADR_ZIP(String tXT_PERMADR_ZIP) {
		TXT_PERMADR_ZIP = tXT_PERMADR_ZIP;
	}
	
	public String getTIN() {
		return TIN;
	}

	public void setTIN(String tIN) {
		TIN = tIN;
	}

	public String getSOURCE_INCOME() {
		return SOURCE_INCOME;
	}

	public void setSOURCE_INCOME(String sOURCE_INCOME) {
		SOURCE_INCOME = sOURCE_INCOME;
	}

	public String getTOTAL_INCOME() {
		return TOTAL_INCOME;
	}

	public void setTOTAL_INCOME(String tOTAL_INCOME) {
		TOTAL_INCOME = tOTAL_INCOME;
	}

	public void setCOD_CUST_STAT(String cOD_CUST_STAT) {
		COD_CUST_STAT = cOD_CUST_STAT;
	}

	public String getCOD_CUST_STAT() {
		return COD_CUST_STAT;
	}

	/**
	 * Built by string concatenation, one name=value pair per field; null fields print as null, so
	 * id 42 with nothing else set gives BdCiCustmast[COD_CUST_ID=42, DAT_CUST_OPEN=null, ... ,
	 * COD_CUST_STAT=null]. A field added to the class appears here only if it is also added to
	 * this expression by hand.
	 */
	@Override
	public String toString() {
    	return "BdCiCustmast[" +
        "COD_CUST_ID=" + COD_CUST_ID +
        ", DAT_CUST_OPEN=" + DAT_CUST_OPEN +
        ", DAT_LAST_MNT=" + DAT_LAST_MNT +
        ", NAM_CUST_FIRST=" + NAM_CUST_FIRST +
        ", NAM_CUST_MID=" + NAM_CUST_MID +
        ", NAM_CUST_LAST=" + NAM_CUST_LAST +
        ", NAM_CUST_FULL=" + NAM_CUST_FULL +
        ", FLG_STAFF=" + FLG_STAFF +
        ", COD_EMPLOYEE_ID=" + COD_EMPLOYEE_ID +
        ", TXT_CUST_SEX=" + TXT_CUST_SEX +
        ", DAT_BIRTH_CUST=" + DAT_BIRTH_CUST +
        ", COD_CUST_MARSTAT=" + COD_CUST_MARSTAT +
        ", NAM_CUST_SPOUSE=" + NAM_CUST_SPOUSE +
        ", TXT_CUST_EDUCN=" + TXT_CUST_EDUCN +
        ", TXT_ETHNIC_ORIGIN=" + TXT_ETHNIC_ORIGIN +
        ", TXT_CUST_NATNLTY=" + TXT_CUST_NATNLTY +
        ", COD_CC_HOMEBRN=" + COD_CC_HOMEBRN +
        ", REF_CUST_IT_NUM=" + REF_CUST_IT_NUM +
        ", COD_CUST_NATL_ID=" + COD_CUST_NATL_ID +
        ", REF_CUST_PHONE=" + REF_CUST_PHONE +
        ", REF_PHONE_MOBILE=" + REF_PHONE_MOBILE +
        ", REF_CUST_PHONE_OFF=" + REF_CUST_PHONE_OFF +
        ", REF_CUST_FAX=" + REF_CUST_FAX +
        ", REF_CUST_EMAIL=" + REF_CUST_EMAIL +
        ", TXT_PROFESS_CAT=" + TXT_PROFESS_CAT +
        ", TXT_CUSTADR_ADD1=" + TXT_CUSTADR_ADD1 +
        ", TXT_CUSTADR_ADD2=" + TXT_CUSTADR_ADD2 +
        ", TXT_CUSTADR_ADD3=" + TXT_CUSTADR_ADD3 +
        ", NAM_CUSTADR_CNTRY=" + NAM_CUSTADR_CNTRY +
        ", TXT_CUSTADR_ZIP=" + TXT_CUSTADR_ZIP +
        ", TXT_PERMADR_ADD1=" + TXT_PERMADR_ADD1 +
        ", TXT_PERMADR_ADD2=" + TXT_PERMADR_ADD2 +
        ", TXT_PERMADR_ADD3=" + TXT_PERMADR_ADD3 +
        ", NAM_PERMADR_CNTRY=" + NAM_PERMADR_CNTRY +
        ", TXT_PERMADR_ZIP=" + TXT_PERMADR_ZIP +
        ", TIN=" + TIN +
        ", SOURCE_INCOME=" + SOURCE_INCOME +
        ", TOTAL_INCOME=" + TOTAL_INCOME +
        ", COD_CUST_STAT=" + COD_CUST_STAT +
    "]";
	}
	
}
