/*
 * Extends Transaction with display data for a notification: a customer identifier, product names,
 * account and reference numbers, and an email address, all plain untrimmed Strings. It also
 * overrides the currency accessors so that the currency value is held in this class's own field.
 */
package draritor.avantrade.ut.model.domain;

public class TransactionForNotification extends Transaction
{

	private static final long serialVersionUID = 3804238857907994677L;

	private String customerSid;
	
	private String prdName;
	
	private String invAccNo;
	
	private String stlAccNo;
	
	private String fundSourceRefNo;
	
	private String customerEmail;
	
	/**
	 * prdNameOrigin and prdNameDestination are independent of prdName; nothing here fills one from
	 * another.
	 */
	private String prdNameOrigin;

	private String prdNameDestination;
	
	/**
	 * Backs the overriding currency accessors below, so any call to getTrxCurrency or
	 * setTrxCurrency on this object, including one made from Transaction's own code, reaches this
	 * field.
	 */
	private String trxCurrency;

	public String getCustomerSid() {
		return customerSid;
	}

	public void setCustomerSid(String customerSid) {
		this.customerSid = customerSid;
	}

	public String getPrdName() {
		return prdName;
	}

	public void setPrdName(String prdName) {
		this.prdName = prdName;
	}

	public String getInvAccNo() {
		return invAccNo;
	}

	public void setInvAccNo(String invAccNo) {
		this.invAccNo = invAccNo;
	}

	public String getStlAccNo() {
		return stlAccNo;
	}

	public void setStlAccNo(String stlAccNo) {
		this.stlAccNo = stlAccNo;
	}

	public String getFundSourceRefNo() {
		return fundSourceRefNo;
	}

	public void setFundSourceRefNo(String fundSourceRefNo) {
		this.fundSourceRefNo = fundSourceRefNo;
	}

	public String getCustomerEmail() {
		return customerEmail;
	}

	public void setCustomerEmail(String customerEmail) {
		this.customerEmail = customerEmail;
	}

	public String getPrdNameOrigin() {
		return prdNameOrigin;
	}

	public void setPrdNameOrigin(String prdNameOrigin) {
		this.prdNameOrigin = prdNameOrigin;
	}

	public String getPrdNameDestination() {
		return prdNameDestination;
	}

	public void setPrdNameDestination(String prdNameDestination) {
		this.prdNameDestination = prdNameDestination;
	}

	@Override
	public String getTrxCurrency() {
		return trxCurrency;
	}

	/**
	 * Stores the value as given, with no trimming.
	 */
	@Override
	public void setTrxCurrency(String trxCurrency) {
		this.trxCurrency = trxCurrency;
	}
	
	
	
}
