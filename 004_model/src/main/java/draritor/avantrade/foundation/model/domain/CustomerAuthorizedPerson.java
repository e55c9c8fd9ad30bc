/*
 * Authorized person of a customer: it extends Contact with a Short contactType, and its toString
 * embeds Contact's text followed by that code.
 */
package draritor.avantrade.foundation.model.domain;

public class CustomerAuthorizedPerson extends Contact {
	private static final long serialVersionUID = 1L;
	
	private Short contactType;

	public Short getContactType() {
		return contactType;
	}

	public void setContactType(Short contactType) {
		this.contactType = contactType;
	}

	@Override
	public String toString() {
		return "CustomerAuthorizedPerson [contact="+super.toString()+", contactType="+contactType+"]";
	}

	
}
