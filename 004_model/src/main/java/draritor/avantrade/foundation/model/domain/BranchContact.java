/*
 * Adds a nullable Short contact type to the inherited Contact fields; toString nests the parent's
 * string, giving BranchContact [contact=<parent text>, contactType=2].
 */
package draritor.avantrade.foundation.model.domain;

public class BranchContact extends Contact {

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
		return "BranchContact [contact="+super.toString()+", contactType=" + contactType + "]";
	}
	
	
}
