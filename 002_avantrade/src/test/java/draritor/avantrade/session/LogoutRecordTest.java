package draritor.avantrade.session;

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
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.beans.factory.access.BeanFactoryReference;
import org.springframework.context.access.ContextSingletonBeanFactoryLocator;

import draritor.avantrade.launcher.AvantradeLauncher;
import draritor.avantrade.support.ApprovalTestSupport;

/**
 * The logout as a user does it: the web application in Jetty (AvantradeLauncher on the shipped
 * schema and seed in H2 in memory), the desktop's Logout button clicked through ZK's update
 * request, then the logout URL it sends the browser to; the session record tells a logout from a
 * timeout.
 */
public class LogoutRecordTest {

	private static final String BEAN_REF_CONTEXT = "classpath:draritor/avantrade/configuration/beanRefContext.xml";

	private static Server server;
	private static String base;
	/** Held so that the program's context outlives the web application for the other tests of this JVM. */
	private static BeanFactoryReference programContext;

	@BeforeClass
	public static void startServer() throws Exception {
		System.setProperty("avantrade.db.url", ApprovalTestSupport.DB_URL);
		programContext = ContextSingletonBeanFactoryLocator.getInstance(BEAN_REF_CONTEXT).useBeanFactory("avantradeContext");
		server = AvantradeLauncher.start(0);
		base = "http://" + AvantradeLauncher.HOST + ":" + AvantradeLauncher.getPort(server);
	}

	@AfterClass
	public static void stopServer() {
		if (server != null) {
			try {
				server.stop();
			} catch (Exception e) {
				// as in LoginTest: the scheduler's stop at shutdown has no flow to serve it
			}
		}
	}

	@Test
	public void logoutButtonIsRecordedAsUserLogout() throws Exception {
		HttpURLConnection page = open("/login.zul", null);
		read(page);
		String session = cookie(page);
		HttpURLConnection post = open("/j_spring_security_check", session);
		post.setRequestMethod("POST");
		post.setDoOutput(true);
		try (OutputStream out = post.getOutputStream()) {
			out.write("j_username=admin&j_password=Avantrade1&cmbLanguage=en_US".getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(302, post.getResponseCode());
		session = cookie(post);
		String desktop = read(open("/index.zul", session));
		String dtid = find(desktop, "dt:'([^']+)'");
		String logout = find(desktop, "zul\\.wgt\\.Toolbarbutton','([^']+)',\\{id:'btnLogout'");

		HttpURLConnection click = open("/zkau", session);
		click.setRequestMethod("POST");
		click.setDoOutput(true);
		click.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = click.getOutputStream()) {
			out.write(("dtid=" + dtid + "&cmd_0=onClick&uuid_0=" + logout + "&data_0="
					+ URLEncoder.encode("{\"pageX\":1,\"pageY\":1,\"which\":1,\"x\":1,\"y\":1}", "UTF-8")).getBytes(StandardCharsets.UTF_8));
		}
		assertTrue("the button sends the browser to the logout", read(click).contains("/logout"));
		HttpURLConnection out = open("/logout", session);
		assertEquals(302, out.getResponseCode());

		// the session ends after the redirect has gone out: its record is written a moment later
		String reason = null;
		for (int i = 0; reason == null && i < 50; i++) {
			Thread.sleep(100);
			reason = ApprovalTestSupport.text("SELECT LOGOUT_REASON FROM USER_SESSION WHERE USERNAME = ? ORDER BY LOGIN_TIME DESC FETCH FIRST 1 ROWS ONLY", "admin");
		}
		assertEquals("User Logout", reason);
	}

	private static String find(String text, String regex) {
		Matcher matcher = Pattern.compile(regex).matcher(text);
		assertTrue(regex, matcher.find());
		return matcher.group(1);
	}

	private static HttpURLConnection open(String path, String session) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
		connection.setInstanceFollowRedirects(false);
		if (session != null) {
			connection.setRequestProperty("Cookie", session);
		}
		return connection;
	}

	private static String cookie(HttpURLConnection connection) {
		List<String> cookies = connection.getHeaderFields().get("Set-Cookie");
		if (cookies != null) {
			for (String cookie : cookies) {
				if (cookie.startsWith("JSESSIONID=")) {
					return cookie.split(";", 2)[0];
				}
			}
		}
		throw new AssertionError("no session cookie");
	}

	private static String read(HttpURLConnection connection) throws IOException {
		assertNotNull(connection.getResponseMessage());
		try (InputStream in = connection.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		}
	}
}
