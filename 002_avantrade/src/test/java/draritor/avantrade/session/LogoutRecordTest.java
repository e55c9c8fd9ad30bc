/*
 * Checks that logging out through the desktop's Logout button ends the session recorded as "User
 * Logout". The test logs in over HTTP, reads the desktop id and the button's uuid from the page
 * script, and posts a ZK click event to /zkau. It then follows the logout URL and polls
 * USER_SESSION until the reason is written.
 */
package draritor.avantrade.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import draritor.avantrade.login.LoginTest;
import draritor.avantrade.support.ApprovalTestSupport;

/**
 * The logout as a user does it: the web application in Jetty (AvantradeLauncher on the shipped
 * schema and seed in H2 in memory), the desktop's Logout button clicked through ZK's update
 * request, then the logout URL it sends the browser to; the session record tells a logout from a
 * timeout.
 */
public class LogoutRecordTest {

	@BeforeClass
	public static void startServer() throws Exception {
		// Reuses LoginTest's server start and stop, so both classes run against the same launcher
		// setup.
		LoginTest.startServer();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		LoginTest.stopServer();
	}

	@Test
	public void logoutButtonIsRecordedAsUserLogout() throws Exception {
		String session = LoginTest.login("admin", "Avantrade1");
		String desktop = LoginTest.readBody(LoginTest.get("/index.zul", session));
		// The desktop id appears in the page script as dt:'...'; the click must carry it so ZK can
		// find the desktop.
		String dtid = find(desktop, "dt:'([^']+)'");
		// The first capture is the client uuid that ZK gives the Toolbarbutton whose id is
		// btnLogout.
		String logout = find(desktop, "zul\\.wgt\\.Toolbarbutton','([^']+)',\\{id:'btnLogout'");

		HttpURLConnection click = LoginTest.open("/zkau", session);
		click.setRequestMethod("POST");
		click.setDoOutput(true);
		click.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = click.getOutputStream()) {
			// A single ZK update command: an onClick on that uuid, with mouse data URL-encoded as
			// ZK's client would send it.
			out.write(("dtid=" + dtid + "&cmd_0=onClick&uuid_0=" + logout + "&data_0="
					+ URLEncoder.encode("{\"pageX\":1,\"pageY\":1,\"which\":1,\"x\":1,\"y\":1}", "UTF-8")).getBytes(StandardCharsets.UTF_8));
		}
		assertTrue("the button sends the browser to the logout", LoginTest.readBody(click).contains("/logout"));
		HttpURLConnection out = LoginTest.open("/logout", session);
		// 302 is the redirect sent once the logout has been handled.
		assertEquals(302, out.getResponseCode());

		// the session ends after the redirect has gone out: its record is written a moment later
		String reason = null;
		// Polls up to 50 times at 100 ms, about five seconds, until the newest admin session row
		// has a reason.
		for (int i = 0; reason == null && i < 50; i++) {
			Thread.sleep(100);
			reason = ApprovalTestSupport.text("SELECT LOGOUT_REASON FROM USER_SESSION WHERE USERNAME = ? ORDER BY LOGIN_TIME DESC FETCH FIRST 1 ROWS ONLY", "admin");
		}
		assertEquals("User Logout", reason);
	}

	/**
	 * Returns the first capture group of the first match, and fails the test if nothing matches.
	 */
	private static String find(String text, String regex) {
		Matcher matcher = Pattern.compile(regex).matcher(text);
		assertTrue(regex, matcher.find());
		return matcher.group(1);
	}
}
