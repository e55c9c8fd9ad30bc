/*
 * Pairs a product UUID with a nullable Short reinvest flag, and exposes that UUID as the
 * Traversable identity.
 */
package draritor.avantrade.foundation.model.domain;

import draritor.audit.Traversable;

import java.io.Serializable;
import java.util.UUID;

public class ProductReinvested implements Serializable, Traversable {

	private static final long serialVersionUID = 1L;

	private UUID productId;

	private Short reinvestFlag;

	public UUID getProductId() {
		return productId;
	}

	public void setProductId(UUID productId) {
		this.productId = productId;
	}

	public Short getReinvestFlag() {
		return reinvestFlag;
	}

	public void setReinvestFlag(Short reinvestFlag) {
		this.reinvestFlag = reinvestFlag;
	}

	@Override
	public Object getId() {
		return productId;
	}

	@Override
	public String toString() {
		return "ProductReinvested [productId=" + productId
				+ ", reinvestFlag=" + reinvestFlag + "]";
	}

}
