/*
 * Stands in for the maker's framework class draritor.security.userdetails.DraritorCommonUser: the
 * Spring Security principal of a logged-in user. It holds the user's credential and authorities;
 * the user id is the credential's node id, the context id its branch, and every login gets a new
 * session id. A user whose credential's status is 0 (inactive) is disabled.
 */
package draritor.security.userdetails;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.UUID;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;

public class DraritorCommonUser implements UserDetails {

	private static final long serialVersionUID = 1L;

	private final Credential credential;
	private final Collection<GrantedAuthority> authorities;
	private final UUID sessionId = UUID.randomUUID();
	private boolean accountNonLocked = true;

	public DraritorCommonUser(Credential credential, Collection<? extends GrantedAuthority> authorities) {
		if (credential == null) {
			throw new IllegalArgumentException("A user needs a credential");
		}
		this.credential = credential;
		this.authorities = authorities == null ? Collections.<GrantedAuthority>emptyList()
				: Collections.unmodifiableCollection(new ArrayList<GrantedAuthority>(authorities));
	}

	public Credential getCredential() {
		return credential;
	}

	public UUID getUserId() {
		return credential.getNodeId();
	}

	public UUID getContextId() {
		return credential.getContextId();
	}

	public UUID getSessionId() {
		return sessionId;
	}

	@Override
	public Collection<? extends GrantedAuthority> getAuthorities() {
		return authorities;
	}

	@Override
	public String getPassword() {
		return credential.getCredentialPassword();
	}

	@Override
	public String getUsername() {
		return credential.getCredentialName();
	}

	@Override
	public boolean isAccountNonExpired() {
		return true;
	}

	@Override
	public boolean isAccountNonLocked() {
		return accountNonLocked;
	}

	public void setAccountNonLocked(boolean accountNonLocked) {
		this.accountNonLocked = accountNonLocked;
	}

	@Override
	public boolean isCredentialsNonExpired() {
		return true;
	}

	@Override
	public boolean isEnabled() {
		Short status = getCredential().getUserStatus();
		return status == null || status != 0;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + credential.getCredentialDomain() + "\\" + getUsername()
				+ ", userId=" + getUserId() + ", sessionId=" + sessionId + "]";
	}
}
