/*
 * Carries one row of a bond issuer search: the issuer id, its name and a firstName value, all
 * stored untrimmed. It is serializable but, unlike BondIssuer, not Traversable.
 */
package draritor.avantrade.fi.model.domain;

import java.io.Serializable;
import java.util.UUID;

public class BondIssuerSearchResult implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private UUID bondIssuerId;
	private String bondIssuerName;
	private String firstName;
	
	public UUID getBondIssuerId() {
		return bondIssuerId;
	}
	public void setBondIssuerId(UUID bondIssuerId) {
		this.bondIssuerId = bondIssuerId;
	}
	public String getBondIssuerName() {
		return bondIssuerName;
	}
	public void setBondIssuerName(String bondIssuerName) {
		// No trimming here, so values keep whatever padding the source had.
		this.bondIssuerName = bondIssuerName;
	}
	public String getFirstName() {
		return firstName;
	}
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	
	@Override
	public String toString() {
		return "BondIssuerSearchResult [bondIssuerId=" + bondIssuerId + ", bondIssuerName=" + bondIssuerName
				+ ", firstName=" + firstName + "]";
	}
	
}
