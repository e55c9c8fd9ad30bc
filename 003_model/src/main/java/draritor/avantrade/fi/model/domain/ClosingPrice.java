/*
 * A plain record of one product's closing price on one date, with its creator. Its closing price
 * id is the identity returned through Traversable.
 */
package draritor.avantrade.fi.model.domain;

import draritor.audit.Traversable;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.UUID;

/**
 * The closing price of one product on one price date, uploaded in a ClosingPriceGroup.
 */
public class ClosingPrice implements Serializable, Traversable {

	private static final long serialVersionUID = 1L;

	private UUID closingPriceId;
	/**
	 * The product is carried both by id and by code, so the two must be kept pointing at the same
	 * product.
	 */
	private UUID productId;
	private String productCode;
	private Date priceDate;
	/**
	 * A BigDecimal, so prices keep their exact decimal scale.
	 */
	private BigDecimal price;
	private String createdBy;
	private Date createdDate;

	public UUID getClosingPriceId() {
		return closingPriceId;
	}

	public void setClosingPriceId(UUID closingPriceId) {
		this.closingPriceId = closingPriceId;
	}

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

	public Date getPriceDate() {
		return priceDate;
	}

	public void setPriceDate(Date priceDate) {
		this.priceDate = priceDate;
	}

	public BigDecimal getPrice() {
		return price;
	}

	public void setPrice(BigDecimal price) {
		this.price = price;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	/**
	 * The audit identity is the closing price id.
	 */
	@Override
	public Object getId() {
		return getClosingPriceId();
	}

}
