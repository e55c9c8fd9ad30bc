/*
 * Spring LDAP context source that swaps any configured server URLs for one fixed local URL before
 * standard initialization.
 */
package draritor.avantrade.foundation.model.security;

import org.springframework.ldap.core.support.LdapContextSource;

public class DraritorLdapContextSource extends LdapContextSource {
    @Override
    public void afterPropertiesSet() throws Exception {
        // Must precede super.afterPropertiesSet, which builds the environment from the URLs set at
        // that point.
        super.setUrls(new String[]{"ldap://localhost:10389"});
        super.afterPropertiesSet();
    }
}
