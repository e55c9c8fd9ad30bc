/*
 * Loads Spring Security user details from a credential store. A login name, optionally prefixed
 * with a domain and a backslash, is split into domain and user. The credential is then fetched
 * through the CredentialManager, and its privileges for the credential's node and context become
 * granted authorities. The credential is copied into a CredentialExample and wrapped with those
 * authorities in a DraritorLDAPUserDetails. The lockout and authentication-failure methods pass
 * straight through to the same manager, and afterPropertiesSet requires the default domain and
 * manager to be set before use.
 */
package draritor.avantrade.foundation.model.security;

import draritor.entity.api.manager.CredentialManager;
import draritor.entity.model.domain.Credential;
import draritor.security.util.example.CredentialExample;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.dao.DataAccessException;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.GrantedAuthorityImpl;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.util.Assert;

public class DraritorLDAPUserDetailsService implements UserDetailsService, InitializingBean {
    private static final Logger logger = LogManager.getLogger( DraritorLDAPUserDetailsService.class );
    private int maxLockoutCount = 3;

    private String defaultDomain;

    private CredentialManager credentialManager;

    /**
     * Never returns null: "CORP\alice" is looked up as domain CORP and user alice, and a missing
     * credential ends in UsernameNotFoundException naming only the user part.
     */
    public UserDetails loadUserByUsername(String username) throws UsernameNotFoundException, DataAccessException {
        String[] domainUsername = demergeDomainFromUsername(username);

        DraritorLDAPUserDetails user = null;
        try {
            user = getUserDetails(domainUsername[0], domainUsername[1]);
        } catch (Exception e ) {
            logger.error("Error while acquiring user details.", e);
        }
        if(user == null) {
            throw new UsernameNotFoundException("Username not found: " + domainUsername[1]);
        }

        return user;
    }

    public void incrementLockoutCount(UUID nodeId) throws Exception {
        credentialManager.incrementLockoutCount(nodeId);
    }

    public int getLockoutCount(UUID nodeId) throws Exception {
        return credentialManager.getLockoutCount(nodeId);
    }

    public void resetLockoutCount(UUID nodeId) throws Exception {
        credentialManager.resetLockoutCount(nodeId);
    }

    /**
     * Splits at the last backslash, so "A\B\carol" gives domain "A\B" and user "carol". A
     * backslash at index 0 counts as no domain, so "\bob" keeps the backslash in the user name and
     * gets the default domain. A trailing backslash, as in "CORP\", leaves an empty user name.
     */
    private String[] demergeDomainFromUsername(String usernameWithDomain) {
        int lastIndexOfBackSlash = usernameWithDomain.lastIndexOf("\\");
        String[] domainUsername = new String[2];
        if(lastIndexOfBackSlash <= 0) {
            // If no slash exists then return default domain name
            domainUsername[0] = this.defaultDomain;
            domainUsername[1] = usernameWithDomain;
        } else {
            domainUsername[0] = usernameWithDomain.substring(0,lastIndexOfBackSlash);
            domainUsername[1] = usernameWithDomain.substring(lastIndexOfBackSlash+1);
        }
        return domainUsername;
    }

    /**
     * Returns null rather than throwing when no credential matches, so loadUserByUsername can turn
     * that into UsernameNotFoundException.
     */
    protected DraritorLDAPUserDetails getUserDetails(String domain, String username) throws Exception {
        logger.info("domain : " + domain + " username : " + username );
        Credential credential = credentialManager.getCredential(domain, username);
        if (credential == null) {
            return null;
        }
        DraritorLDAPUserDetails userDetails = getUserDetails(credential);

        return userDetails;
    }

    private DraritorLDAPUserDetails getUserDetails(Credential credential) throws Exception {
        logger.info("credential.getNode : " + credential.getNodeId() + " context : " + credential.getContextId() );
        // Authorities are resolved by the credential's node and context ids, not by the domain or
        // user name that found it.
        Set<GrantedAuthority> authorities = getAuthorities(credential.getNodeId(), credential.getContextId());
        CredentialExample cred = new CredentialExample();
        // Copies the properties whose names and types match from the domain credential into the
        // CredentialExample held by the returned details.
        BeanUtils.copyProperties(credential, cred);

        DraritorLDAPUserDetails userDetails = new DraritorLDAPUserDetails(cred, authorities);

        return userDetails;
    }


    /**
     * Always returns a set, never null; a null or empty privilege set from the manager yields an
     * empty set, so the user loads with no authorities.
     */
    protected Set<GrantedAuthority> getAuthorities(UUID principalId, UUID contextId) throws Exception {
        logger.info("get authorities : " + principalId + " : " + contextId );
        Set<String> functions = credentialManager.getCredentialPrivileges(principalId, contextId);
        Set<GrantedAuthority> authorities = new HashSet<>();
        if(functions != null && !functions.isEmpty()) {
            for(String function : functions) {
                authorities.add( new GrantedAuthorityImpl(function));
            }
        } else {
            return authorities;
        }

        return authorities;
    }

    /**
     * Fails at container startup if either required dependency was not injected, instead of
     * failing on the first login.
     */
    public void afterPropertiesSet() throws Exception {
        Assert.notNull(defaultDomain, "defaultDomain must not be null.");
        Assert.notNull(credentialManager, "credentialManager must not be null");
    }

    public void setDefaultDomain(String defaultDomain) {
        this.defaultDomain = defaultDomain;
    }

    public String getDefaultDomain() {
        return this.defaultDomain;
    }

    public void setMaxLockoutCount(int maxLockoutCount) {
        this.maxLockoutCount = maxLockoutCount;
    }

    public int getMaxLockoutCount() {
        return maxLockoutCount;
    }

    public void setCredentialManager(CredentialManager credentialManager) {
        this.credentialManager = credentialManager;
    }

    public CredentialManager getCredentialManager() {
        return credentialManager;
    }

    public void updateLastAuthenticationFailure(UUID userId) throws Exception {
        credentialManager.updateLastAuthenticationFailure(userId);
    }

}
