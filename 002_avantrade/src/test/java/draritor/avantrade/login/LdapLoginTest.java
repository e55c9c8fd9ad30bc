/*
 * Logs in through the program's LDAP authentication provider directly, with no web server. The
 * database URL property is set and the configuration loaded before the in-memory directory starts.
 * Each login then fetches the provider bean from the loaded context and authenticates a username
 * and password token. A right password must yield the program's own user details, tied to the
 * local user, group, privileges and credential row; a wrong one must be refused.
 */
package draritor.avantrade.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.adapter.BasicHelper;
import draritor.avantrade.foundation.model.security.DraritorLDAPUserDetails;
import draritor.avantrade.launcher.LdapDirectory;
import draritor.entity.api.manager.CredentialManager;
import draritor.entity.model.domain.Credential;

/**
 * The login through the directory: the program's ldapAuthenticationProvider (DraritorLdapContextSource,
 * DraritorLDAPUserDetailsContextMapper) on the shipped Spring context, schema and seed (H2 in memory),
 * against the in-memory directory on ldap://localhost:10389.
 */
public class LdapLoginTest {

	/**
	 * An H2 in-memory database in Oracle mode with nulls sorted high. DB_CLOSE_DELAY=-1 keeps it
	 * alive until the JVM ends, and LoginTest uses the same URL, so both classes share one
	 * database within a JVM.
	 */
	private static final String DB_URL = "jdbc:h2:mem:avantrade-test;MODE=Oracle;DEFAULT_NULL_ORDERING=HIGH;DB_CLOSE_DELAY=-1";

	private static InMemoryDirectoryServer directory;

	@BeforeClass
	public static void start() throws Exception {
		// Set before loadConfiguration, so the value is in place when the configuration is read.
		System.setProperty("avantrade.db.url", DB_URL);
		BasicHelper.loadConfiguration();
		directory = LdapDirectory.start();
	}

	@AfterClass
	public static void stop() {
		// Null when start failed before the directory came up.
		if (directory != null) {
			directory.shutDown(true);
		}
	}

	private static Authentication login(String user, String password) {
		// The provider is called on its own, so only the directory check and the program's mapping
		// to local data decide the outcome, not the chain of providers the web login goes through.
		AuthenticationProvider provider = (AuthenticationProvider) ContextHelper.getApplicationContext().getBean("ldapAuthenticationProvider");
		return provider.authenticate(new UsernamePasswordAuthenticationToken(user, password));
	}

	@Test
	public void directoryPasswordLogsInTheLocalUser() throws Exception {
		DraritorLDAPUserDetails user = (DraritorLDAPUserDetails) login("checker", "Avantrade1").getPrincipal();
		// The DN comes from the directory, while the user id, context id and group code come from
		// the local user record the login was matched to.
		assertEquals("uid=checker,ou=users,dc=avantrade,dc=local", user.getDn());
		assertEquals("30000000-0000-0000-0000-000000000002", user.getUserId().toString());
		assertEquals("10000000-0000-0000-0000-000000000001", user.getContextId().toString());
		assertEquals("ADMINISTRATOR", user.getGroupCode());
		assertTrue("the privileges of the local group", user.getAuthorities().size() > 0);
		Credential stored = ((CredentialManager) ContextHelper.getApplicationContext().getBean("CredentialManager")).getCredential(user.getUserId());
		assertNotNull("the refreshed local record keeps what the database login reads", stored.getLastPasswordChange());
	}

	/**
	 * A wrong password makes authenticate throw BadCredentialsException instead of returning an
	 * Authentication.
	 */
	@Test(expected = BadCredentialsException.class)
	public void wrongPasswordIsRefused() {
		login("checker", "wrong-Avantrade1");
	}
}
