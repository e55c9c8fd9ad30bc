/*
 * Holds one transaction row as a flat, mutable bean of 40 fields that mix identifiers, customer
 * contact and address data, amounts and dates. Each field has a getter that returns the stored
 * reference and a setter that replaces it. Nothing is validated or derived: every field starts
 * null and stays null until its setter runs, and no setter touches any field but its own. The
 * class is Serializable and Traversable, getId yields no identifier, and toString joins most
 * fields into one comma-separated line for logging.
 */
package draritor.avantrade.ut.model.domain;

import draritor.audit.Traversable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class TransactionSTG implements Serializable, Traversable {

	/**
	 * Fixed at 1L, so Java serialization keeps accepting streams written with this value even
	 * after fields are added or removed; changing it makes previously serialized instances
	 * unreadable.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Textual key of the row, yet toString leaves it out, so a logged line from this class cannot
	 * be matched back to its row by trx_id.
	 */
	private String trx_id;
	private String mf_id;
	private String cif;
	private Date date_open;
	/**
	 * trx_type and trx_status are held as BigDecimal, while TransactionSTGAVM keeps its status as
	 * a String, so moving a status between the two classes needs an explicit conversion.
	 */
	private BigDecimal trx_type;
	private BigDecimal trx_status;
	/**
	 * The amount and unit fields are BigDecimal, so compare them with compareTo: equals also
	 * compares scale, which makes 1.0 and 1.00 unequal.
	 */
	private BigDecimal amount;
	private BigDecimal redeem_all;
	private BigDecimal units;
	private BigDecimal fee_amount;
	private String account_number;
	/**
	 * Stored as a String here, whereas TransactionSTGAVM stores its switching identifier as a
	 * UUID.
	 */
	private String Switching_ID;
	private String first_name;
	private String address1;
	private String address4;
	private String address5;
	private String zip_code;
	/**
	 * A BigDecimal, unlike the String identity fields around it.
	 */
	private BigDecimal nationality;
	private String branchcode;
	private String identity_number;
	/**
	 * Every Date field is a mutable java.util.Date: getters hand back the stored instance and
	 * setters keep the caller's, so calling setTime on either one later also changes this bean.
	 */
	private Date created_date;
	private String address2;
	private Date Birth_Date;
	private String MobilePhoneNo;
	private String Birth_Place;
	private String address3;
	private String fh_id;
	private String custody_id;
	private String currency;
	private String institution;
	private String account_type;
	private Date inactive_date;
	private Date nav_date;
	private String account_name;
	private String product_name;
	private String branch_name;
	/**
	 * Not included in toString output.
	 */
	private String src;
	private Date settlement_date;
	private String inv_account_no;
	private BigDecimal settlement_amount;
	
	
	
	
	
	public String getTrx_id() {
		return trx_id;
	}
	public void setTrx_id(String trx_id) {
		this.trx_id = trx_id;
	}
	public String getMf_id() {
		return mf_id;
	}
	public void setMf_id(String mf_id) {
		this.mf_id = mf_id;
	}
	public String getCif() {
		return cif;
	}
	public void setCif(String cif) {
		this.cif = cif;
	}
	public Date getDate_open() {
		return date_open;
	}
	public void setDate_open(Date date_open) {
		this.date_open = date_open;
	}
	public BigDecimal getTrx_type() {
		return trx_type;
	}
	public void setTrx_type(BigDecimal trx_type) {
		this.trx_type = trx_type;
	}
	public BigDecimal getTrx_status() {
		return trx_status;
	}
	public void setTrx_status(BigDecimal trx_status) {
		this.trx_status = trx_status;
	}
	public BigDecimal getAmount() {
		return amount;
	}
	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}
	public BigDecimal getRedeem_all() {
		return redeem_all;
	}
	public void setRedeem_all(BigDecimal redeem_all) {
		this.redeem_all = redeem_all;
	}
	public BigDecimal getUnits() {
		return units;
	}
	public void setUnits(BigDecimal units) {
		this.units = units;
	}
	public BigDecimal getFee_amount() {
		return fee_amount;
	}
	public void setFee_amount(BigDecimal fee_amount) {
		this.fee_amount = fee_amount;
	}
	public String getAccount_number() {
		return account_number;
	}
	public void setAccount_number(String account_number) {
		this.account_number = account_number;
	}
	public String getSwitching_ID() {
		return Switching_ID;
	}
	public void setSwitching_ID(String switching_ID) {
		// Assigns without this. only because the parameter switching_ID and the field Switching_ID
		// differ in case; if both were spelled the same, this line would assign the parameter to
		// itself and the field would stay null.
		Switching_ID = switching_ID;
	}
	public String getFirst_name() {
		return first_name;
	}
	public void setFirst_name(String first_name) {
		this.first_name = first_name;
	}
	public String getAddress1() {
		return address1;
	}
	public void setAddress1(String address1) {
		this.address1 = address1;
	}
	public String getAddress4() {
		return address4;
	}
	public void setAddress4(String address4) {
		this.address4 = address4;
	}
	public String getAddress5() {
		return address5;
	}
	public void setAddress5(String address5) {
		this.address5 = address5;
	}
	public String getZip_code() {
		return zip_code;
	}
	public void setZip_code(String zip_code) {
		this.zip_code = zip_code;
	}
	public BigDecimal getNationality() {
		return nationality;
	}
	public void setNationality(BigDecimal nationality) {
		this.nationality = nationality;
	}
	public String getBranchcode() {
		return branchcode;
	}
	public void setBranchcode(String branchcode) {
		this.branchcode = branchcode;
	}
	public String getIdentity_number() {
		return identity_number;
	}
	public void setIdentity_number(String identity_number) {
		this.identity_number = identity_number;
	}
	public Date getCreated_date() {
		return created_date;
	}
	public void setCreated_date(Date created_date) {
		this.created_date = created_date;
	}
	public String getAddress2() {
		return address2;
	}
	public void setAddress2(String address2) {
		this.address2 = address2;
	}
	public Date getBirth_Date() {
		return Birth_Date;
	}
	public void setBirth_Date(Date birth_Date) {
		// Relies on the same case difference between birth_Date and Birth_Date as setSwitching_ID.
		Birth_Date = birth_Date;
	}
	public String getMobilePhoneNo() {
		return MobilePhoneNo;
	}
	public void setMobilePhoneNo(String mobilePhoneNo) {
		// Relies on the same case difference between mobilePhoneNo and MobilePhoneNo.
		MobilePhoneNo = mobilePhoneNo;
	}
	public String getBirth_Place() {
		return Birth_Place;
	}
	public void setBirth_Place(String birth_Place) {
		// Relies on the same case difference between birth_Place and Birth_Place.
		Birth_Place = birth_Place;
	}
	public String getAddress3() {
		return address3;
	}
	public void setAddress3(String address3) {
		this.address3 = address3;
	}
	public String getFh_id() {
		return fh_id;
	}
	public void setFh_id(String fh_id) {
		this.fh_id = fh_id;
	}
	public String getCustody_id() {
		return custody_id;
	}
	public void setCustody_id(String custody_id) {
		this.custody_id = custody_id;
	}
	public String getCurrency() {
		return currency;
	}
	public void setCurrency(String currency) {
		this.currency = currency;
	}
	public String getInstitution() {
		return institution;
	}
	public void setInstitution(String institution) {
		this.institution = institution;
	}
	public String getAccount_type() {
		return account_type;
	}
	public void setAccount_type(String account_type) {
		this.account_type = account_type;
	}
	public Date getInactive_date() {
		return inactive_date;
	}
	public void setInactive_date(Date inactive_date) {
		this.inactive_date = inactive_date;
	}
	public Date getNav_date() {
		return nav_date;
	}
	public void setNav_date(Date nav_date) {
		this.nav_date = nav_date;
	}
	public String getAccount_name() {
		return account_name;
	}
	public void setAccount_name(String account_name) {
		this.account_name = account_name;
	}
	public String getProduct_name() {
		return product_name;
	}
	public void setProduct_name(String product_name) {
		this.product_name = product_name;
	}
	public String getBranch_name() {
		return branch_name;
	}
	public void setBranch_name(String branch_name) {
		this.branch_name = branch_name;
	}
	public String getSrc() {
		return src;
	}
	public void setSrc(String src) {
		this.src = src;
	}
	public Date getSettlement_date() {
		return settlement_date;
	}
	public void setSettlement_date(Date settlement_date) {
		this.settlement_date = settlement_date;
	}
	public String getInv_account_no() {
		return inv_account_no;
	}
	public void setInv_account_no(String inv_account_no) {
		this.inv_account_no = inv_account_no;
	}
	public BigDecimal getSettlement_amount() {
		return settlement_amount;
	}
	public void setSettlement_amount(BigDecimal settlement_amount) {
		this.settlement_amount = settlement_amount;
	}
	/**
	 * Returns null whatever trx_id holds, so a caller asking this bean for an identifier gets
	 * none.
	 */
	public Object getId() {
		return null;
	}
	@Override
	public String toString() {
		// Concatenates fields in declaration order from mf_id to settlement_amount, leaving out
		// trx_id and src. A null field prints as the text null, and a Date prints through
		// Date.toString in the JVM's default time zone.
		return "mf_id= "+mf_id+
				" ,cif = "+cif+
				" ,date_open = "+date_open+
				" ,trx_type = "+trx_type+
				" ,trx_status = "+trx_status+
				" ,amount = "+amount+
				" ,redeem_all = "+redeem_all+
				" ,units = "+units+
				" ,fee_amount = "+fee_amount+
				" ,account_number = "+account_number+
				" ,Switching_ID = "+Switching_ID+
				" ,first_name "+first_name+
				" ,address1 = "+address1+
				" ,address4 = "+address4+
				" ,address5 = "+address5+
				" ,zip_code = "+zip_code+
				" ,nationality = "+nationality+
				" ,branchcode = "+branchcode+
				" ,identity_number = "+identity_number+
				" ,created_date = "+created_date+
				" ,address2 = "+address2+
				" ,Birth_Date = "+Birth_Date+
				" ,MobilePhoneNo = "+MobilePhoneNo+
				" ,Birth_Place = "+Birth_Place+
				" ,address3 = "+address3+
				" ,fh_id = "+fh_id+
				" ,custody_id = "+custody_id+
				" ,currency = "+currency+
				" ,institution = "+institution+
				" ,account_type = "+account_type+
				" ,inactive_date = "+inactive_date+
				" ,nav_date = "+nav_date+
				" ,account_name = "+account_name+
				" ,product_name = "+product_name+
				" ,branch_name = "+branch_name+
				" ,settlement_date = "+settlement_date+
				" ,inv_account_no = "+inv_account_no+
				" ,settlement_amount = "+settlement_amount;
	}
}
