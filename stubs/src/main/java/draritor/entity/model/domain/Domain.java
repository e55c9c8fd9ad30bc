/*
 * Stands in for the maker's framework class draritor.entity.model.domain.Domain: a domain (the realm of nodes
 * and credentials).
 */
package draritor.entity.model.domain;

import java.util.UUID;

public class Domain implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private UUID domainId;
	private String domainName;
	private String description;

	public UUID getDomainId() {
		return domainId;
	}

	public void setDomainId(UUID domainId) {
		this.domainId = domainId;
	}

	public String getDomainName() {
		return domainName;
	}

	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
