/*
 * Extends the foundation Contact with a boxed Short contactType, and its toString wraps the
 * parent's text before appending that type.
 */
package draritor.avantrade.fi.model.domain;

import draritor.avantrade.foundation.model.domain.Contact;

public class CounterPartyContact extends Contact {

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
		return "CounterPartyContact [contact=" + super.toString()
				+ ", contactType=" + contactType + "]";
	}

}
