/*
 * Stands in for the maker's framework class draritor.security.userdetails.DraritorUserDetails: the
 * user details that DraritorUserDetailsService loads for a login (a DraritorCommonUser).
 */
package draritor.security.userdetails;

import java.util.Collection;

import org.springframework.security.core.GrantedAuthority;

public class DraritorUserDetails extends DraritorCommonUser {

	private static final long serialVersionUID = 1L;

	public DraritorUserDetails(Credential credential, Collection<? extends GrantedAuthority> authorities) {
		super(credential, authorities);
	}
}
