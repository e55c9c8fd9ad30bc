/*
 * A serializable holder for a product's UUID, code, name and custody name, plus three more text
 * fields: invDisplayName, invManagerCode and currency. It has no logic: each field starts null and
 * changes only through its setter. equals and hashCode are not overridden, so two instances with
 * equal fields are still distinct objects.
 */
package draritor.avantrade.foundation.model.domain;

import java.io.Serializable;
import java.util.UUID;

public class ProductLookup implements Serializable {

	/**
	 * Kept fixed so that a stream written before a field is added still deserializes, with the new
	 * field left null.
	 */
	private static final long serialVersionUID = 1L;
	private UUID productId;
	private String productCode;
	private String productName;
	private String custodyName;

	private String invDisplayName;
	private String invManagerCode;
	private String currency;

	public UUID getProductId() {
		return productId;

	}

	public void setProductId(UUID productId) {
		this.productId = productId;

	}

	public String getProductCode() {
		return productCode;

	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;

	}

	public String getProductName() {
		return productName;

	}

	public void setProductName(String productName) {
		this.productName = productName;

	}

	public String getCustodyName() {
		return custodyName;
	}

	public void setCustodyName(String custodyName) {
		this.custodyName = custodyName;
	}

	@Override
	public String toString() {
		// Lists all seven fields, including the three whose accessors come after this method;
		// unset fields print as null.
		return "ProductLookup [productId=" + productId + ", productCode="
				+ productCode + ", productName=" + productName
				+ ", custodyName=" + custodyName + ", invDisplayName="
				+ invDisplayName + ", invManagerCode=" + invManagerCode
				+ ", currency=" + currency + "]";
	}

	public void setInvDisplayName(String invDisplayName) {
		this.invDisplayName = invDisplayName;
	}

	public String getInvDisplayName() {
		return invDisplayName;
	}

	public void setInvManagerCode(String invManagerCode) {
		this.invManagerCode = invManagerCode;
	}

	public String getInvManagerCode() {
		return invManagerCode;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getCurrency() {
		return currency;
	}
}
