/*
 * Extends Contact with a Short contact type code, stored as given; toString puts the parent
 * Contact's text before the type.
 */
package draritor.avantrade.foundation.model.domain;

public class SellingAgentContact extends Contact {
	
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
		return "SellingAgentContact [contact=" + super.toString() + ", contactType=" + contactType + "]";
	}

}
