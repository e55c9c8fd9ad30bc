/*
 * Customer contact entry that adds a Short contactType to Contact; toString nests Contact's own
 * text before the code, in the same shape as CustomerAuthorizedPerson.
 */
package draritor.avantrade.foundation.model.domain;

public class CustomerContact extends Contact {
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
		return "CustomerContact [contact="+super.toString()+", contactType="+contactType+"]";
	}

	
}
