package draritor.avantrade.launcher;

import java.io.InputStream;
import java.net.InetAddress;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldif.LDIFReader;

/**
 * The directory of the LDAP login for tests and tries: an UnboundID in-memory directory server on
 * localhost at the port of DraritorLdapContextSource (10389), holding the users of ldap/users.ldif.
 */
public final class LdapDirectory {

	private static final Logger log = LogManager.getLogger(LdapDirectory.class);

	/** The port of ldap://localhost:10389, the address DraritorLdapContextSource sets. */
	public static final int PORT = 10389;
	private static final String BASE = "dc=avantrade,dc=local";
	private static final String USERS = "/ldap/users.ldif";

	private LdapDirectory() {
	}

	/** Starts the directory with the users of the LDIF; stop it with {@code server.shutDown(true)}. */
	public static InMemoryDirectoryServer start() throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE);
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), PORT, null));
		InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
		try (InputStream users = LdapDirectory.class.getResourceAsStream(USERS)) {
			server.importFromLDIF(true, new LDIFReader(users));
		}
		server.startListening();
		log.info("LDAP directory at ldap://localhost:" + PORT + "/" + BASE);
		return server;
	}
}
