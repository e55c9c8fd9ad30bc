/*
 * Reuses every field of CustomerId unchanged and adds only a toString that lists the inherited
 * getters' values together with the class, hash code and the parent's toString text.
 */
package draritor.avantrade.foundation.model.domain;

import draritor.audit.Traversable;

import java.io.Serializable;

public class SalesId extends CustomerId implements Serializable, Traversable{

	@Override
	public String toString() {
		return "SalesId [getSeq()=" + getSeq() + ", getIdentificationId()=" + getIdentificationId()
				+ ", getIdNumber()=" + getIdNumber() + ", getIdOwnerName()=" + getIdOwnerName() + ", getIssuedDate()="
				+ getIssuedDate() + ", getExpiredDate()=" + getExpiredDate() + ", getIdType()=" + getIdType()
				+ ", getId()=" + getId() + ", toString()=" + super.toString() + ", getClass()=" + getClass()
				+ ", hashCode()=" + hashCode() + "]";
	}

	private static final long serialVersionUID = 1L;

}
