/*
 * Reads users through the userEngine count and search, then locks and unlocks the seeded checker
 * through CredentialManager. After each step it checks what the Spring Security user details
 * service reports. Locking sets the lockout count to the service's maximum, which makes the login
 * be refused. Resetting the count lets the login through again and leaves the checker as the other
 * tests expect to find it.
 */
package draritor.avantrade.administration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.UUID;

import org.junit.Test;

import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.domain.User;
import draritor.avantrade.foundation.model.engine.UserEngine;
import draritor.avantrade.support.ApprovalTestSupport;
import draritor.entity.api.manager.CredentialManager;
import draritor.security.userdetails.DraritorUserDetailsService;

/**
 * The user search and the lock and unlock of a login, through the engine and the managers that the
 * user screens call, on the shipped context, schema and seed (H2 in memory).
 */
public class UserLockTest extends ApprovalTestSupport {

	private static final UUID ADMINISTRATOR = UUID.fromString("20000000-0000-0000-0000-000000000001");

	private static UserEngine engine() {
		return (UserEngine) ContextHelper.getApplicationContext().getBean("userEngine");
	}

	@Test
	public void searchFiltersByNameAndGroup() throws Exception {
		assertEquals(2, engine().countUser("", "", ADMINISTRATOR));
		// The fragment "CHECK" finds exactly one user among the first ten, the checker.
		List<User> found = engine().searchUser("CHECK", "", null, 0, 10);
		assertEquals(1, found.size());
		assertEquals(CHECKER, found.get(0).getNodeId());
		assertEquals(0, engine().countUser("", "", UUID.fromString("71500000-0000-0000-0002-000000000001")));
		assertEquals("the seeded users are active", Short.valueOf((short) 1), engine().loadUser(CHECKER).getUserStatus());
	}

	/** As UserEntityManager.lockUser and FoundationUserSearchLockComposer's unlock do. */
	@Test
	public void lockedLoginIsRefusedUntilUnlocked() throws Exception {
		CredentialManager credentials = (CredentialManager) ContextHelper.getBean("CredentialManager");
		DraritorUserDetailsService login = (DraritorUserDetailsService) ContextHelper.getBean("draritorUserDetailsService");
		assertEquals(1, credentials.lockCredential(CHECKER, login.getMaxLockoutCount()));
		// After the lock the stored lockout count equals the maximum, which loadUserByUsername
		// then reports as a locked account.
		assertEquals(login.getMaxLockoutCount(), engine().loadUser(CHECKER).getLockoutCount());
		assertFalse(login.loadUserByUsername("checker").isAccountNonLocked());
		assertEquals(1, credentials.resetLockoutCount(CHECKER));
		assertTrue(login.loadUserByUsername("checker").isAccountNonLocked());
	}
}
