/*
 * Exercises the login session records and the per-user IP check through the UserSessionEngine and
 * UserIpEngine beans. The first test stores two logins for a fresh user and expects the later one
 * back as the last login before logging it out. The second turns IP checking on, registers one
 * user at one address, and checks both kinds of conflict and the removal of a stale entry. It
 * turns checking off again in finally.
 */
package draritor.avantrade.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Date;
import java.util.UUID;

import org.junit.Test;

import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.UserIpConstant;
import draritor.avantrade.foundation.model.domain.UserSession;
import draritor.avantrade.foundation.model.engine.UserIpEngine;
import draritor.avantrade.foundation.model.engine.UserSessionEngine;
import draritor.avantrade.support.ApprovalTestSupport;

/**
 * The session and IP audit of the login (UserSessionDAO and UserIpDAO as MyBatis implements them
 * from their mapper XML), through the engines the login handler and the filter call.
 */
public class SessionAuditTest extends ApprovalTestSupport {

	/**
	 * Only the user id and login time vary; a new session id each time makes every login its own
	 * row.
	 */
	private static UserSession session(UUID userId, Date loginTime) {
		UserSession session = new UserSession();
		session.setSessionId(UUID.randomUUID());
		session.setUserId(userId);
		session.setUsername("audited");
		session.setLoginTime(loginTime);
		session.setRemoteAddress("127.0.0.1");
		session.setRemoteHost("localhost");
		return session;
	}

	@Test
	public void loginsAndLogoutsAreKept() throws Exception {
		UserSessionEngine engine = (UserSessionEngine) ContextHelper.getApplicationContext().getBean("UserSessionEngine");
		UUID userId = UUID.randomUUID();
		assertNull("no login yet", engine.getLastLogin(userId));
		// Login times of 1,000,000 ms and 2,000,000 ms after the epoch; the last login must be the
		// later one, 2,000,000.
		engine.login(session(userId, new Date(1000000L)));
		UserSession latest = session(userId, new Date(2000000L));
		engine.login(latest);
		assertEquals(2000000L, engine.getLastLogin(userId).getTime());

		latest.setLogoutTime(new Date());
		latest.setLogoutReason("NORMAL");
		// The logout updates the existing row for this session id instead of inserting a new one.
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_UPDATE, engine.logout(latest));
	}

	@Test
	public void secondLoginOfTheUserConflictsUntilStale() throws Exception {
		UserIpEngine engine = (UserIpEngine) ContextHelper.getApplicationContext().getBean("UserIpEngine");
		// Checking is turned on for this test only and turned off again in finally.
		engine.setDisableChecking(false);
		try {
			UUID userId = UUID.randomUUID();
			engine.addUserIp(userId, "127.0.0.2", "s1");
			assertEquals(1, engine.countUserIp(userId));
			// The same user from another address is a username conflict; another user from the
			// same address is an IP conflict.
			assertEquals(UserIpConstant.USERNAME_CONFLICT.getCode(), engine.checkUserIp(userId, "127.0.0.3", 60000));
			assertEquals(UserIpConstant.IP_CONFLICT.getCode(), engine.checkUserIp(UUID.randomUUID(), "127.0.0.2", 60000));
			// After 5 ms the entry is older than the 1 ms timeout used next, so it counts as stale
			// and is removed rather than reported as a conflict.
			Thread.sleep(5);
			assertEquals("a stale entry is dropped", UserIpConstant.AVAILABLE.getCode(), engine.checkUserIp(userId, "127.0.0.3", 1));
			assertEquals(0, engine.countUserIp(userId));
		} finally {
			engine.setDisableChecking(true);
		}
	}
}
