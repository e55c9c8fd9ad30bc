/*
 * Extends the shared Contact with a numeric contactType, so each entry in a bond issuer's contact
 * list can be tagged.
 */
package draritor.avantrade.fi.model.domain;

import draritor.audit.Traversable;
import draritor.avantrade.foundation.model.domain.Contact;

public class BndisrContact extends Contact implements Traversable {
	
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
		// Wraps the parent's toString inside this class's own label.
		return "BndisrContact [contact=" + super.toString() + ", contactType=" + contactType + "]";
	}

}
