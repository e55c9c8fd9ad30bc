/*
 * Holds one transaction row as a mutable bean of 37 fields. It covers much the same ground as
 * TransactionSTG under other names and types: the status is a String, the switching identifier is
 * a UUID, address text sits in line1 to line4, and amounts are trx_amount and order_unit. Getters
 * return stored references and setters replace them, with no validation and no field derived from
 * another. getId yields no identifier, and toString prints only the first part of the fields.
 */
package draritor.avantrade.ut.model.domain;

import draritor.audit.Traversable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.UUID;

public class TransactionSTGAVM implements Serializable, Traversable {

	/**
	 * Fixed at 1L, so serialized instances stay readable across field changes until this value is
	 * edited.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * toString prints this field under the label TRX_ID.
	 */
	private String trx_no;
    private BigDecimal trx_type;
    /**
     * A String, whereas TransactionSTG.trx_status is a BigDecimal.
     */
    private String trx_status;
    /**
     * The BigDecimal amounts need compareTo for comparison, because equals treats 5.0 and 5.00 as
     * different.
     */
    private BigDecimal trx_amount;
    /**
     * Typed UUID, unlike TransactionSTG's String Switching_ID; filling it from text with
     * UUID.fromString throws IllegalArgumentException for input that is not in UUID form.
     */
    private UUID switching_id;
    private String first_name;
    /**
     * The Date fields are mutable, and both the getters and the setters share the instance rather
     * than a copy.
     */
    private Date created_date;
    private String cif;
    private Date birth_date;
    private String birth_place;
    private String line1;
    private String line2;
    private String line3;
    private String line4;
    private String country;
    private String phone_no;
    private String postal_code;
    private BigDecimal order_unit;
    private BigDecimal fee_amount;
    private String stl_account_no;
    /**
     * Held as BigDecimal, matching TransactionSTG.nationality in type.
     */
    private BigDecimal citizenship;
    private String branch_code;
    private String id_number;
    private String inv_manager_code;
    private String custody_code;
    private String trx_currency;
    private String customer_type;
    private Date price_date;
    private String holder_name;
    private Date trx_date;
    private String external_code;
    private BigDecimal redemption_type;
    private String product_name;
    private String branch_name;
    private Date settlement_date;
    private String inv_account_no;
    private BigDecimal settlement_amount;

    
    public String getTrx_no() {
		return trx_no;
	}


	public void setTrx_no(String trx_no) {
		this.trx_no = trx_no;
	}


	public BigDecimal getTrx_type() {
		return trx_type;
	}


	public void setTrx_type(BigDecimal trx_type) {
		this.trx_type = trx_type;
	}


	public String getTrx_status() {
		return trx_status;
	}


	public void setTrx_status(String trx_status) {
		this.trx_status = trx_status;
	}


	public BigDecimal getTrx_amount() {
		return trx_amount;
	}


	public void setTrx_amount(BigDecimal trx_amount) {
		this.trx_amount = trx_amount;
	}


	public UUID getSwitching_id() {
		return switching_id;
	}


	public void setSwitching_id(UUID switching_id) {
		this.switching_id = switching_id;
	}


	public String getFirst_name() {
		return first_name;
	}


	public void setFirst_name(String first_name) {
		this.first_name = first_name;
	}


	public Date getCreated_date() {
		return created_date;
	}


	public void setCreated_date(Date created_date) {
		this.created_date = created_date;
	}


	public String getCif() {
		return cif;
	}


	public void setCif(String cif) {
		this.cif = cif;
	}


	public Date getBirth_date() {
		return birth_date;
	}


	public void setBirth_date(Date birth_date) {
		this.birth_date = birth_date;
	}


	public String getBirth_place() {
		return birth_place;
	}


	public void setBirth_place(String birth_place) {
		this.birth_place = birth_place;
	}


	/**
	 * Static and reads no instance state; it returns the serialization constant 1L.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}


	public String getLine1() {
		return line1;
	}


	public void setLine1(String line1) {
		this.line1 = line1;
	}


	public String getLine2() {
		return line2;
	}


	public void setLine2(String line2) {
		this.line2 = line2;
	}


	public String getLine3() {
		return line3;
	}


	public void setLine3(String line3) {
		this.line3 = line3;
	}


	public String getLine4() {
		return line4;
	}


	public void setLine4(String line4) {
		this.line4 = line4;
	}


	public String getCountry() {
		return country;
	}


	public void setCountry(String country) {
		this.country = country;
	}


	public String getPhone_no() {
		return phone_no;
	}


	public void setPhone_no(String phone_no) {
		this.phone_no = phone_no;
	}


	public String getPostal_code() {
		return postal_code;
	}


	public void setPostal_code(String postal_code) {
		this.postal_code = postal_code;
	}


	public BigDecimal getOrder_unit() {
		return order_unit;
	}


	public void setOrder_unit(BigDecimal order_unit) {
		this.order_unit = order_unit;
	}


	public BigDecimal getFee_amount() {
		return fee_amount;
	}


	public void setFee_amount(BigDecimal fee_amount) {
		this.fee_amount = fee_amount;
	}


	public String getStl_account_no() {
		return stl_account_no;
	}


	public void setStl_account_no(String stl_account_no) {
		this.stl_account_no = stl_account_no;
	}


	public BigDecimal getCitizenship() {
		return citizenship;
	}


	public void setCitizenship(BigDecimal citizenship) {
		this.citizenship = citizenship;
	}


	public String getBranch_code() {
		return branch_code;
	}


	public void setBranch_code(String branch_code) {
		this.branch_code = branch_code;
	}


	public String getId_number() {
		return id_number;
	}


	public void setId_number(String id_number) {
		this.id_number = id_number;
	}


	public String getInv_manager_code() {
		return inv_manager_code;
	}


	public void setInv_manager_code(String inv_manager_code) {
		this.inv_manager_code = inv_manager_code;
	}


	public String getCustody_code() {
		return custody_code;
	}


	public void setCustody_code(String custody_code) {
		this.custody_code = custody_code;
	}


	public String getTrx_currency() {
		return trx_currency;
	}


	public void setTrx_currency(String trx_currency) {
		this.trx_currency = trx_currency;
	}


	public String getCustomer_type() {
		return customer_type;
	}


	public void setCustomer_type(String customer_type) {
		this.customer_type = customer_type;
	}


	public Date getPrice_date() {
		return price_date;
	}


	public void setPrice_date(Date price_date) {
		this.price_date = price_date;
	}


	public String getHolder_name() {
		return holder_name;
	}


	public void setHolder_name(String holder_name) {
		this.holder_name = holder_name;
	}


	public Date getTrx_date() {
		return trx_date;
	}


	public void setTrx_date(Date trx_date) {
		this.trx_date = trx_date;
	}


	public String getExternal_code() {
		return external_code;
	}


	public void setExternal_code(String external_code) {
		this.external_code = external_code;
	}


	public BigDecimal getRedemption_type() {
		return redemption_type;
	}


	public void setRedemption_type(BigDecimal redemption_type) {
		this.redemption_type = redemption_type;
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
	 * Returns null without reading trx_no or any other field.
	 */
	public Object getId() {
		return null;
	}


	@Override
	public String toString() {
		// Prints only trx_no through phone_no. order_unit and every later field, including
		// fee_amount and the settlement values, are absent. Labels from LINE1 on carry no leading
		// space, and PHONE_NO has no space after it. A birth place X followed by line1 Y therefore
		// prints as "BIRTH_PLACE XLINE1 Y", and anything reading these lines must expect values
		// and labels joined.
		return "TRX_ID "+trx_no+
				" TRX_TYPE "+trx_type+
				" TRX_STATUS "+trx_status+
				" TRX_AMOUNT "+trx_amount+
				" SWITCHING_ID "+switching_id+
				" FIRST_NAME "+first_name+
				" CREATED_DATE "+created_date+
				" CIF "+cif+
				" BIRTH_DATE "+birth_date+
				" BIRTH_PLACE "+birth_place+
				"LINE1 "+line1+
				"LINE2 "+line2+
				"LINE3 "+line3+
				"LINE4 "+line4+
				"COUNTRY "+country+
				"PHONE_NO"+phone_no;
	}
	
	
}
