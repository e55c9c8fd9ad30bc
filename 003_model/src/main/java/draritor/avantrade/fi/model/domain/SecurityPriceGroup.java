/*
 * Bundles a list of Price entries with a price date and a group id, and exposes the id through
 * Traversable.getId. The list and the date are kept by reference, and toString caps the printed
 * list at ten entries.
 */
package draritor.avantrade.fi.model.domain;

import draritor.audit.Traversable;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

public class SecurityPriceGroup implements Serializable, Traversable{

	private static final long serialVersionUID = 1L;
	private List<Price> securityPrices;
	private UUID securityPriceGroupId;
	private java.util.Date priceDate;
	public List<Price> getSecurityPrices() {
		return securityPrices;
	}
	public void setSecurityPrices(List<Price> securityPrices) {
		this.securityPrices = securityPrices;
	}
	public UUID getSecurityPriceGroupId() {
		return securityPriceGroupId;
	}
	public void setSecurityPriceGroupId(UUID securityPriceGroupId) {
		this.securityPriceGroupId = securityPriceGroupId;
	}
	public java.util.Date getPriceDate() {
		return priceDate;
	}
	public void setPriceDate(java.util.Date priceDate) {
		this.priceDate = priceDate;
	}
	
	@Override
	public Object getId() {
		return securityPriceGroupId;
	}
	
	@Override
	public String toString() {
		// Prints at most maxLen entries: 25 prices show the first 10, 3 prices show all 3, and an
		// empty list shows []. A null list prints null instead of calling subList.
		int maxLen = 10;
		return "SecurityPriceGroup [securityPrices="
				+ (securityPrices != null ? securityPrices.subList(0,
						Math.min(securityPrices.size(), maxLen)) : null)
				+ ", securityPriceGroupId=" + securityPriceGroupId
				+ ", priceDate=" + priceDate + "]";
	}
	
	
}
