/*
 * Stands in for the maker's framework class draritor.security.util.example.CredentialExample: a
 * credential filled property by property (for example from a directory entry), used as the
 * credential of a user that was not loaded from the entity tables. Its original is itself.
 */
package draritor.security.util.example;

import draritor.security.userdetails.Credential;

public class CredentialExample extends Credential {

	private static final long serialVersionUID = 1L;
}
