/*
 * One security's buy and sell price on a date, tied to its price group by id and carrying its
 * creator. The price id is the identity returned through Traversable.
 */
package draritor.avantrade.fi.model.domain;

import draritor.audit.Traversable;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.UUID;

/**
 * The buy and sell price of one security on one price date, kept in a SecurityPriceGroup.
 */
public class Price implements Serializable, Traversable {

	private static final long serialVersionUID = 1L;

	private UUID priceId;
	/**
	 * The link to the owning group is held as an id, not as an object.
	 */
	private UUID securityPriceGroupId;
	private UUID productId;
	private Date priceDate;
	/**
	 * The buy and sell prices are separate BigDecimals, and the record itself does not relate
	 * them.
	 */
	private BigDecimal buyPrice;
	private BigDecimal sellPrice;
	private String createdBy;
	private Date createdDate;

	public UUID getPriceId() {
		return priceId;
	}

	public void setPriceId(UUID priceId) {
		this.priceId = priceId;
	}

	public UUID getSecurityPriceGroupId() {
		return securityPriceGroupId;
	}

	public void setSecurityPriceGroupId(UUID securityPriceGroupId) {
		this.securityPriceGroupId = securityPriceGroupId;
	}

	public UUID getProductId() {
		return productId;
	}

	public void setProductId(UUID productId) {
		this.productId = productId;
	}

	public Date getPriceDate() {
		return priceDate;
	}

	public void setPriceDate(Date priceDate) {
		this.priceDate = priceDate;
	}

	public BigDecimal getBuyPrice() {
		return buyPrice;
	}

	public void setBuyPrice(BigDecimal buyPrice) {
		this.buyPrice = buyPrice;
	}

	public BigDecimal getSellPrice() {
		return sellPrice;
	}

	public void setSellPrice(BigDecimal sellPrice) {
		this.sellPrice = sellPrice;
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
	 * The audit identity is the price id.
	 */
	@Override
	public Object getId() {
		return getPriceId();
	}

}
