/*
 * Seeds credentials whose password dates lie a given number of days before now, runs
 * userHouseKeeping once, and reads USER_STATUS back to see which logins were made inactive. The
 * rows go straight into the NODE and CREDENTIAL tables through the support's execute. Their dates
 * are computed by the database relative to its own current time.
 */
package draritor.avantrade.administration;

import static org.junit.Assert.assertEquals;

import java.util.UUID;

import org.junit.Test;

import draritor.avantrade.foundation.model.engine.UserEngine;
import draritor.avantrade.support.ApprovalTestSupport;

/**
 * The scheduler task "User house keeping" (UserEngine.userHouseKeeping) on the shipped context,
 * schema and seed (H2 in memory): GRACE_PERIOD 7 days after the password expired,
 * MAX_DORMANT_PERIOD 90 days without a login.
 */
public class UserHouseKeepingTest extends ApprovalTestSupport {

	/** the seeded user who has not logged in for 200 days */
	private static final UUID DORMANT = UUID.fromString("75400000-0000-0000-0000-000000000001");

	/**
	 * Both ages are subtracted from CURRENT_TIMESTAMP, so a negative age lies in the future:
	 * credential(id, name, 200, -30) gives a password changed 200 days ago that expires in 30
	 * days.
	 */
	private static void credential(UUID nodeId, String name, int daysSincePasswordChange, int daysSinceExpiry) throws Exception {
		execute("INSERT INTO NODE (NODE_ID, NODE_NAME, NODE_STATUS, PARENT_NODE) VALUES (?, ?, 1, ?)", nodeId, name, HEAD_OFFICE);
		execute("INSERT INTO CREDENTIAL (NODE_ID, CONTEXT_ID, CREDENTIAL_DOMAIN, CREDENTIAL_NAME, USER_STATUS, LAST_PASSWORD_CHANGE, PASSWORD_EXPIRY)"
				+ " VALUES (?, ?, 'LOCAL', ?, 1, DATEADD(DAY, ?, CURRENT_TIMESTAMP), DATEADD(DAY, ?, CURRENT_TIMESTAMP))",
				nodeId, HEAD_OFFICE, name, -daysSincePasswordChange, -daysSinceExpiry);
	}

	/**
	 * number is the support's single-value query; every credential inserted here starts at status
	 * 1.
	 */
	private static long status(UUID nodeId) throws Exception {
		return number("SELECT USER_STATUS FROM CREDENTIAL WHERE NODE_ID = ?", nodeId);
	}

	@Test
	public void dormantAndLongExpiredUsersAreMadeInactive() throws Exception {
		// an old password change, but a login yesterday: not dormant
		UUID active = UUID.randomUUID();
		credential(active, "hk-active", 200, -30);
		execute("INSERT INTO USER_SESSION (SESSION_ID, USER_ID, USERNAME, LOGIN_TIME) VALUES (?, ?, 'hk-active', DATEADD(DAY, -1, CURRENT_TIMESTAMP))",
				UUID.randomUUID(), active);
		// the password expired 10 days ago, more than the grace period
		UUID expired = UUID.randomUUID();
		credential(expired, "hk-expired", 1, 10);
		// the password expired 3 days ago, within the grace period
		UUID grace = UUID.randomUUID();
		credential(grace, "hk-grace", 1, 3);

		((UserEngine) bean("userEngine")).userHouseKeeping();

		assertEquals(0, status(DORMANT));
		assertEquals("its node as well", 0, number("SELECT NODE_STATUS FROM NODE WHERE NODE_ID = ?", DORMANT));
		assertEquals(0, status(expired));
		assertEquals(1, status(active));
		// hk-grace has no USER_SESSION row yet stays at 1, so a missing login alone does not make
		// a recent credential dormant.
		assertEquals(1, status(grace));
		assertEquals("the seeded checker", 1, status(CHECKER));
	}
}
