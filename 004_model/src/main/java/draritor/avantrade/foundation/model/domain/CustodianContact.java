/*
 * Extends Contact with a nullable contactType code and folds the parent's string form into its own
 * toString.
 */
package draritor.avantrade.foundation.model.domain;

public class CustodianContact extends Contact {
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
		// The parent's text is nested under "contact=".
		return "CustodianContact [contact=" + super.toString() + ", contactType=" + contactType + "]";
	}
}
