/*
 * Contact subtype that adds a Short contact type code. Its toString nests the parent's output.
 */
package draritor.avantrade.foundation.model.domain;

public class InvmgrContact extends Contact {

	private static final long	serialVersionUID	= 1L;

	private Short				contactType;

	public Short getContactType() {
		return contactType;
	}

	public void setContactType(Short contactType) {
		this.contactType = contactType;
	}

	@Override
	public String toString() {
		return "InvmgrContact [contact="+super.toString()+", contactType=" + contactType + "]";
	}
}
