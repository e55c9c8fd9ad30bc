/*
 * Adds a nullable Short contact type to the inherited Contact fields; toString prints only that
 * type, such as CompanyContact [contactType=1], without the inherited Contact fields.
 */
package draritor.avantrade.foundation.model.domain;

public class CompanyContact extends Contact {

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
		return "CompanyContact [contactType=" + contactType + "]";
	}
	
	
}
