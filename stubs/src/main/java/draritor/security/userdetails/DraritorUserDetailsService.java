/*
 * Stands in for the maker's framework class draritor.security.userdetails.DraritorUserDetailsService
 * (the Spring bean "draritorUserDetailsService"): loads a login's user details through the
 * CredentialManager. A login name is "domain\name" or a bare name in the default domain. The user
 * gets the credential's privileges in its context as authorities, is locked when the
 * credential's lockout count has reached maxLockoutCount (a count of -1 never locks), and is
 * disabled when the credential's status is inactive (0).
 */
package draritor.security.userdetails;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.security.authentication.AuthenticationServiceException;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.util.Assert;

import draritor.entity.api.manager.CredentialManager;

public class DraritorUserDetailsService implements UserDetailsService, InitializingBean {

	private static final Logger log = LogManager.getLogger(DraritorUserDetailsService.class);

	private CredentialManager credentialManager;
	private String defaultDomain;
	private int maxLockoutCount = 3;

	@Override
	public UserDetails loadUserByUsername(String username) throws UsernameNotFoundException {
		return loadUserByUsername(username, true);
	}

	/**
	 * Loads the user; with loadAuthorities false the user gets no authorities. Failures of the
	 * credential lookup are thrown as AuthenticationServiceException, an unknown user as
	 * UsernameNotFoundException.
	 */
	public UserDetails loadUserByUsername(String username, boolean loadAuthorities) throws UsernameNotFoundException {
		int slash = username.lastIndexOf('\\');
		String domain = slash <= 0 ? defaultDomain : username.substring(0, slash);
		String name = slash <= 0 ? username : username.substring(slash + 1);
		draritor.entity.model.domain.Credential stored;
		Collection<GrantedAuthority> authorities = new HashSet<GrantedAuthority>();
		try {
			stored = credentialManager.getCredential(domain, name);
			if (stored != null && loadAuthorities) {
				Set<String> privileges = credentialManager.getCredentialPrivileges(stored.getNodeId(),
						stored.getContextId());
				if (privileges != null) {
					for (String privilege : privileges) {
						authorities.add(new SimpleGrantedAuthority(privilege));
					}
				}
			}
		} catch (Exception e) {
			log.error("Unable to load the credential of " + username, e);
			throw new AuthenticationServiceException("Unable to load the credential of " + username, e);
		}
		if (stored == null) {
			throw new UsernameNotFoundException("Username not found: " + name);
		}
		Credential credential = new Credential();
		BeanUtils.copyProperties(stored, credential);
		credential.setOriginal(stored);
		DraritorUserDetails user = new DraritorUserDetails(credential, authorities);
		int lockoutCount = stored.getLockoutCount();
		user.setAccountNonLocked(!(lockoutCount > -1 && maxLockoutCount > 0 && lockoutCount >= maxLockoutCount));
		return user;
	}

	public int getLockoutCount(UUID nodeId) throws Exception {
		return credentialManager.getLockoutCount(nodeId);
	}

	public void incrementLockoutCount(UUID nodeId) throws Exception {
		credentialManager.incrementLockoutCount(nodeId);
	}

	public int resetLockoutCount(UUID nodeId) throws Exception {
		return credentialManager.resetLockoutCount(nodeId);
	}

	public void updateLastAuthenticationFailure(UUID nodeId) throws Exception {
		credentialManager.updateLastAuthenticationFailure(nodeId);
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		Assert.notNull(defaultDomain, "defaultDomain must not be null.");
		Assert.notNull(credentialManager, "credentialManager must not be null.");
	}

	public CredentialManager getCredentialManager() {
		return credentialManager;
	}

	public void setCredentialManager(CredentialManager credentialManager) {
		this.credentialManager = credentialManager;
	}

	public String getDefaultDomain() {
		return defaultDomain;
	}

	public void setDefaultDomain(String defaultDomain) {
		this.defaultDomain = defaultDomain;
	}

	public int getMaxLockoutCount() {
		return maxLockoutCount;
	}

	public void setMaxLockoutCount(int maxLockoutCount) {
		this.maxLockoutCount = maxLockoutCount;
	}
}
