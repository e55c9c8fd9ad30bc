/*
 * Serializable holder for one cash account. It holds a UUID key, account number, holder name,
 * currency and bank codes, a product given both by code and by UUID, a selling agent UUID and two
 * Short flags. Fields are plain storage, and nothing here checks that productCode and productId
 * name the same product.
 */
package draritor.avantrade.foundation.model.domain;

import java.io.Serializable;
import java.util.UUID;

public class CashAccount implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A nullable Short flag; no code here ties it to productCode or productId, so both can be set
	 * whatever value this holds.
	 */
	private Short allowForAllProducts;
	private String bankCode;
	private UUID cashAccountId;
	private String cashAccountNo;
	/**
	 * The currency is a bare code string with no reference to a Currency object, so it is not
	 * checked against any list.
	 */
	private String currencyCode;
	private String holderName;
	private String productCode;
	private UUID productId;
	private Short deleteStatus;
	private UUID sellingAgentId;

	public Short getAllowForAllProducts() {
		return allowForAllProducts;
	}

	public void setAllowForAllProducts(Short allowForAllProducts) {
		this.allowForAllProducts = allowForAllProducts;
	}

	public String getBankCode() {
		return bankCode;
	}

	public void setBankCode(String bankCode) {
		this.bankCode = bankCode;
	}

	public UUID getCashAccountId() {
		return cashAccountId;
	}

	public void setCashAccountId(UUID cashAccountId) {
		this.cashAccountId = cashAccountId;
	}

	public String getCashAccountNo() {
		return cashAccountNo;
	}

	public void setCashAccountNo(String cashAccountNo) {
		this.cashAccountNo = cashAccountNo;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	public String getHolderName() {
		return holderName;
	}

	public void setHolderName(String holderName) {
		this.holderName = holderName;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public UUID getProductId() {
		return productId;
	}

	public void setProductId(UUID productId) {
		this.productId = productId;
	}

	public Short getDeleteStatus() {
		return deleteStatus;
	}

	public void setDeleteStatus(Short deleteStatus) {
		this.deleteStatus = deleteStatus;
	}

	public UUID getSellingAgentId() {
		return sellingAgentId;
	}

	public void setSellingAgentId(UUID sellingAgentId) {
		this.sellingAgentId = sellingAgentId;
	}
}
