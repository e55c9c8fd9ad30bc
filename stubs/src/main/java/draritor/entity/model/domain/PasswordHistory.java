/*
 * Stands in for the maker's framework class draritor.entity.model.domain.PasswordHistory: one earlier
 * password hash of a credential.
 */
package draritor.entity.model.domain;

public class PasswordHistory implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private String password;

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

}
