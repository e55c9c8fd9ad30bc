/*
 * Groups a list of ClosingPrice entries under one UUID and one price date, as a serializable bean
 * whose getId returns that UUID.
 */
package draritor.avantrade.fi.model.domain;

import draritor.audit.Traversable;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class ClosingPriceGroup implements Serializable, Traversable {

	private static final long serialVersionUID = 1L;

	/**
	 * Stored and returned by reference with no copy, so callers that add prices to the returned
	 * list change this group directly.
	 */
	private List<ClosingPrice> closingPrices;

	private UUID closingPriceGroupId;

	private Date priceDate;

	public List<ClosingPrice> getClosingPrices() {
		return closingPrices;
	}

	public void setClosingPrices(List<ClosingPrice> closingPrices) {
		this.closingPrices = closingPrices;
	}

	public UUID getClosingPriceGroupId() {
		return closingPriceGroupId;
	}

	public void setClosingPriceGroupId(UUID closingPriceGroupId) {
		this.closingPriceGroupId = closingPriceGroupId;
	}

	public Date getPriceDate() {
		return priceDate;
	}

	public void setPriceDate(Date priceDate) {
		this.priceDate = priceDate;
	}

	@Override
	public Object getId() {
		return getClosingPriceGroupId();
	}

	@Override
	public String toString() {
		// Prints the whole closingPrices list, so the output grows with the number of prices held.
		return "ClosingPriceGroup [closingPrices=" + closingPrices
				+ ", closingPriceGroupId=" + closingPriceGroupId
				+ ", priceDate=" + priceDate + "]";
	}
}
