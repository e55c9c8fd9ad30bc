/*
 * Carries one customer's account details as plain strings: bank CIF, customer name, investment and
 * settlement account numbers, settlement account currency, and the product's name and currency. It
 * is a mutable bean with no logic. Each setter stores its argument as given, with no trimming or
 * null check, and each getter returns it. It does not implement Serializable, so Java
 * serialization of an object graph that holds one fails with NotSerializableException.
 */
package draritor.avantrade.ut.model.domain;

public class ProtectedAccountInformation {
	private String cifBank;
	private String customerName;
	private String invAccountNo;
	private String stlAccountNo;
	private String stlAccountCurrency;
	private String productName;
	private String productCurrency;
	
	
	public String getCifBank() {
		return cifBank;
	}
	public void setCifBank(String cifBank) {
		this.cifBank = cifBank;
	}
	public String getCustomerName() {
		return customerName;
	}
	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}
	public String getInvAccountNo() {
		return invAccountNo;
	}
	public void setInvAccountNo(String invAccountNo) {
		this.invAccountNo = invAccountNo;
	}
	public String getStlAccountNo() {
		return stlAccountNo;
	}
	public void setStlAccountNo(String stlAccountNo) {
		this.stlAccountNo = stlAccountNo;
	}
	public String getStlAccountCurrency() {
		return stlAccountCurrency;
	}
	public void setStlAccountCurrency(String stlAccountCurrency) {
		this.stlAccountCurrency = stlAccountCurrency;
	}
	public String getProductName() {
		return productName;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	public String getProductCurrency() {
		return productCurrency;
	}
	public void setProductCurrency(String productCurrency) {
		this.productCurrency = productCurrency;
	}
}
