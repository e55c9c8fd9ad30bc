/*
 * Mutable holder that pairs a customer mapping id with a numeric type code and a mapped id. Its
 * setters store values as given, with no trimming or checks, and its getters return them
 * unchanged.
 */
package draritor.avantrade.foundation.model.domain;

import java.util.UUID;

public class CustomerMapping {

	private UUID customerMappingId;
	private Short type;
	private UUID mappingId;

	public UUID getCustomerMappingId() {
		return customerMappingId;
	}

	public void setCustomerMappingId(UUID customerMappingId) {
		this.customerMappingId = customerMappingId;
	}

	public Short getType() {
		return type;
	}

	public void setType(Short type) {
		this.type = type;
	}

	public UUID getMappingId() {
		return mappingId;
	}

	public void setMappingId(UUID mappingId) {
		this.mappingId = mappingId;
	}

}
