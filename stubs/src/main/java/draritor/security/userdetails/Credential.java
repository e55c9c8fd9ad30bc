/*
 * Stands in for the maker's framework class draritor.security.userdetails.Credential: the
 * credential held by a logged-in user (DraritorCommonUser.getCredential()). It carries the
 * properties of the entity framework's Credential, and getOriginal() gives the object it was made
 * from.
 */
package draritor.security.userdetails;

public class Credential extends draritor.entity.model.domain.Credential {

	private static final long serialVersionUID = 1L;

	private Object original;

	/**
	 * The credential object this one was made from (the entity framework's Credential when the user
	 * was loaded from the database); this credential itself when it was made from nothing else.
	 */
	public Object getOriginal() {
		return original == null ? this : original;
	}

	public void setOriginal(Object original) {
		this.original = original;
	}
}
