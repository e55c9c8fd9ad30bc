package draritor.avantrade.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.beans.factory.access.BeanFactoryReference;
import org.springframework.context.access.ContextSingletonBeanFactoryLocator;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.avantrade.foundation.model.engine.UserEngine;
import draritor.avantrade.launcher.AvantradeLauncher;
import draritor.avantrade.launcher.LdapDirectory;

/**
 * The login as the program joins itself: the web application in Jetty (AvantradeLauncher, a free
 * loopback port, on the shipped schema and seed in H2 in memory), driven over HTTP with the
 * session cookie kept by hand. The seeded administrator: admin / Avantrade1. The logout record
 * test starts the server and logs in through these methods too.
 */
public class LoginTest {

	private static final String DB_URL = "jdbc:h2:mem:avantrade-test;MODE=Oracle;DEFAULT_NULL_ORDERING=HIGH;DB_CLOSE_DELAY=-1";
	private static final String BEAN_REF_CONTEXT = "classpath:draritor/avantrade/configuration/beanRefContext.xml";
	private static final String ADMIN = "admin";
	private static final String ADMIN_PASSWORD = "Avantrade1";

	private static final Logger log = LogManager.getLogger(LoginTest.class);

	private static Server server;
	private static String base;
	/** Held so that the program's context outlives the web application for the other tests of this JVM. */
	private static BeanFactoryReference programContext;

	@BeforeClass
	public static void startServer() throws Exception {
		System.setProperty("avantrade.db.url", DB_URL);
		programContext = ContextSingletonBeanFactoryLocator.getInstance(BEAN_REF_CONTEXT).useBeanFactory("avantradeContext");
		server = AvantradeLauncher.start(0);
		base = "http://" + AvantradeLauncher.HOST + ":" + AvantradeLauncher.getPort(server);
	}

	@AfterClass
	public static void stopServer() throws Exception {
		if (server != null) {
			try {
				server.stop();
			} catch (Exception e) {
				// AppShutdownListener stops the scheduler through schedulerGateway, which no flow
				// serves yet (integration.xml); the server is stopped all the same.
				log.warn("Jetty stopped with: " + e);
			}
		}
	}

	@Test
	public void rightPasswordOpensDesktop() throws Exception {
		String session = login(ADMIN, ADMIN_PASSWORD);
		HttpURLConnection index = get("/index.zul", session);
		assertEquals(200, index.getResponseCode());
		readBody(index);
	}

	@Test
	public void wrongPasswordIsRefusedAndCounted() throws Exception {
		int before = lockoutCount(ADMIN);
		HttpURLConnection post = postLogin(ADMIN, "wrong-" + ADMIN_PASSWORD, startSession());
		assertEquals(302, post.getResponseCode());
		assertTrue(post.getHeaderField("Location"), path(post.getHeaderField("Location")).startsWith("/login.zul?login_error"));
		assertEquals(before + 1, lockoutCount(ADMIN));
		// a right login resets the count, so the other tests are not locked out
		login(ADMIN, ADMIN_PASSWORD);
		assertEquals(0, lockoutCount(ADMIN));
	}

	/** The seeded dormant user after the scheduler's "User house keeping" (UserEngine.userHouseKeeping). */
	@Test
	public void inactiveUserIsRefusedWithMessage() throws Exception {
		((UserEngine) ContextHelper.getApplicationContext().getBean("userEngine")).userHouseKeeping();
		String session = startSession();
		HttpURLConnection post = postLogin("dormant", ADMIN_PASSWORD, session);
		assertEquals(302, post.getResponseCode());
		assertTrue(post.getHeaderField("Location"), path(post.getHeaderField("Location")).startsWith("/login.zul?login_error"));
		HttpURLConnection page = get("/login.zul?login_error=1", session);
		assertEquals(200, page.getResponseCode());
		assertTrue("the refusal on the login page", readBody(page).contains("User is disabled"));
	}

	/**
	 * A user that the directory knows too (ldap/users.ldif): the database provider's refusal ends the
	 * login, so the LDAP provider listed after it does not let the user in.
	 */
	@Test
	public void inactiveUserIsNotLetInThroughTheDirectory() throws Exception {
		UUID checker = UUID.fromString("30000000-0000-0000-0000-000000000002");
		UserEngine users = (UserEngine) ContextHelper.getApplicationContext().getBean("userEngine");
		InMemoryDirectoryServer directory = LdapDirectory.start();
		try {
			users.updateOneUserStatus(checker, Status.Inactive.getCode());
			HttpURLConnection post = postLogin("checker", ADMIN_PASSWORD, startSession());
			assertEquals(302, post.getResponseCode());
			assertTrue(post.getHeaderField("Location"), path(post.getHeaderField("Location")).startsWith("/login.zul?login_error"));
		} finally {
			users.updateOneUserStatus(checker, Status.Active.getCode());
			directory.shutDown(true);
		}
	}

	@Test
	public void logoutEndsSession() throws Exception {
		String session = login(ADMIN, ADMIN_PASSWORD);
		HttpURLConnection logout = get("/logout", session);
		assertEquals(302, logout.getResponseCode());
		assertTrue(logout.getHeaderField("Location"), path(logout.getHeaderField("Location")).startsWith("/login.zul"));
		HttpURLConnection index = get("/index.zul", session);
		assertEquals(302, index.getResponseCode());
		assertTrue(index.getHeaderField("Location"), path(index.getHeaderField("Location")).startsWith("/login.zul"));
	}

	/** A response that its servlet commits (the login page's script) is not stored either. */
	@Test
	public void committedResponseIsNotStored() throws Exception {
		Matcher script = Pattern.compile("src=\"(/zkau/[^\";]*zul\\.lang\\.wpd)").matcher(readBody(get("/login.zul", null)));
		assertTrue("the login page's script", script.find());
		assertEquals("no-store", get(script.group(1), null).getHeaderField("Cache-Control"));
	}

	/** Logs in through the login page and returns the session cookie of the logged-in user. */
	public static String login(String user, String password) throws IOException {
		HttpURLConnection post = postLogin(user, password, startSession());
		assertEquals(302, post.getResponseCode());
		assertEquals("/index.zul", path(post.getHeaderField("Location")));
		String session = sessionCookie(post);
		assertNotNull("a new session at login", session);
		return session;
	}

	/** Opens the login page and returns its session cookie. */
	private static String startSession() throws IOException {
		HttpURLConnection page = get("/login.zul", null);
		assertEquals(200, page.getResponseCode());
		readBody(page);
		String session = sessionCookie(page);
		assertNotNull("a session cookie from the login page", session);
		return session;
	}

	private static HttpURLConnection postLogin(String user, String password, String session) throws IOException {
		HttpURLConnection connection = open("/j_spring_security_check", session);
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		String form = "j_username=" + URLEncoder.encode(user, "UTF-8") + "&j_password="
				+ URLEncoder.encode(password, "UTF-8") + "&cmbLanguage=en_US";
		try (OutputStream out = connection.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		connection.getResponseCode();
		return connection;
	}

	public static HttpURLConnection get(String path, String session) throws IOException {
		HttpURLConnection connection = open(path, session);
		connection.getResponseCode();
		return connection;
	}

	public static HttpURLConnection open(String path, String session) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
		connection.setInstanceFollowRedirects(false);
		if (session != null) {
			connection.setRequestProperty("Cookie", session);
		}
		return connection;
	}

	/** The JSESSIONID=... pair the response sets, or null. */
	private static String sessionCookie(HttpURLConnection connection) {
		List<String> cookies = connection.getHeaderFields().get("Set-Cookie");
		if (cookies != null) {
			for (String cookie : cookies) {
				if (cookie.startsWith("JSESSIONID=")) {
					return cookie.split(";", 2)[0];
				}
			}
		}
		return null;
	}

	/** The path and query of a redirect location (absolute or not). */
	private static String path(String location) {
		assertNotNull("a redirect location", location);
		return location.startsWith(base) ? location.substring(base.length()) : location;
	}

	public static String readBody(HttpURLConnection connection) throws IOException {
		try (InputStream in = connection.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		}
	}

	private static int lockoutCount(String user) throws Exception {
		try (Connection connection = DriverManager.getConnection(DB_URL, "sa", "");
				PreparedStatement ps = connection.prepareStatement(
						"SELECT LOCKOUT_COUNT FROM CREDENTIAL WHERE CREDENTIAL_DOMAIN = 'LOCAL' AND CREDENTIAL_NAME = ?")) {
			ps.setString(1, user);
			try (ResultSet rs = ps.executeQuery()) {
				assertTrue("the credential of " + user, rs.next());
				return rs.getInt(1);
			}
		}
	}
}
