/*
 * Pairs a product name with its available unit count, with no product id. toString prints both
 * values.
 */
package draritor.avantrade.ut.model.domain;

import java.io.Serializable;
import java.math.BigDecimal;

public class ProductAvailableUnit implements Serializable {

	private static final long serialVersionUID = -5487974067715885144L;

	private String productName;

	/**
	 * BigDecimal keeps fractional units exact. It may be null until set.
	 */
	private BigDecimal availableUnit;

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public BigDecimal getAvailableUnit() {
		return availableUnit;
	}

	public void setAvailableUnit(BigDecimal availableUnit) {
		this.availableUnit = availableUnit;
	}

	@Override
	public String toString() {
		return "ProductAvailableUnit [productName=" + productName
				+ ", availableUnit=" + availableUnit + "]";
	}
	
}
