/*
 * Changes a function's status with and without approval. The maker, ADMIN, submits the function as
 * inactive through submitInactive; the checker, CHECKER, finds the item in the approval lists and
 * approves or rejects it. The test then checks the stored status, whether the login's privilege
 * check still holds the function, and whether a pending item still blocks new changes. The helpers
 * reread the privilege by name at each step, so every assertion sees the stored state.
 */
package draritor.avantrade.administration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.UUID;

import org.junit.Test;

import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.engine.FunctionEngine;
import draritor.avantrade.support.ApprovalTestSupport;
import draritor.avm.domain.AVMApplicationData;
import draritor.entity.api.manager.CredentialManager;
import draritor.entity.api.manager.PrivilegeManager;
import draritor.entity.model.domain.Privilege;
import draritor.util.Serialization;

/**
 * Function management: a function's status change through FunctionEngine and the approval engine,
 * as the screens call them, on the shipped Spring context, schema and seed (H2 in memory); the
 * seeded approval model of the administration areas names the group ADMINISTRATOR as approver.
 */
public class FunctionManagementApprovalTest extends ApprovalTestSupport {

	/**
	 * Held as an int because the approval list queries take the transaction type's code.
	 */
	private static final int UPDATE_FUNCTION = TransactionType.UPDATE_FUNCTION.getCode();

	private static FunctionEngine engine() {
		return (FunctionEngine) ContextHelper.getApplicationContext().getBean("FunctionEngine");
	}

	private static PrivilegeManager privileges() {
		return (PrivilegeManager) ContextHelper.getBean("PrivilegeManager");
	}

	private static Privilege privilege(String name) throws Exception {
		// The exact name must match exactly one privilege; any other count fails here.
		List<Privilege> found = privileges().getPrivilegeByName(name, 0, 10);
		assertEquals(1, found.size());
		return found.get(0);
	}

	/** Whether the user's privileges at the head office (the login's check) hold the name. */
	private static boolean held(UUID userId, String name) throws Exception {
		// The privilege check at the head office returns only active functions, so disabling one
		// removes it from this set.
		return ((CredentialManager) ContextHelper.getBean("CredentialManager"))
				.getCredentialPrivileges(userId, HEAD_OFFICE).contains(name);
	}

	/** The maker submits the function inactive, as FoundationFunctionManagementConfirmComposer does. */
	private static ReturnCode submitInactive(String name) throws Exception {
		// Two separate reads give previous and changed as different objects; with one shared
		// object, the previous version would also read inactive.
		Privilege previous = privilege(name);
		Privilege changed = privilege(name);
		changed.setPermissionStatus(Status.Inactive.getCode());
		return engine().submitFunctionManagement(TransactionType.UPDATE_FUNCTION, changed, changed, previous);
	}

	private static AVMApplicationData find(List<AVMApplicationData> list, String name) {
		// Matches by permission name in the deserialized payload, using the support class's
		// predicate form of find.
		return find(list, payload -> name.equals(((Privilege) payload).getPermissionName()));
	}

	@Test
	public void disableWithApproval() throws Exception {
		// The lowercase pattern with wildcards matches three uppercase function names.
		assertEquals("the search ignores case", 3, privileges().countPrivilegeByName("%function_management%"));
		assertTrue(held(ADMIN, "FUNCTION_MANAGEMENT_APPROVAL"));
		login(ADMIN, "admin");
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE, submitInactive("FUNCTION_MANAGEMENT_APPROVAL"));
		// The first submit locks the function, so a second submit is refused while it is pending.
		assertEquals(ReturnCode.DATA_ALREADY_EXISTS_IN_PENDING_APPROVAL, submitInactive("FUNCTION_MANAGEMENT_APPROVAL"));
		// The stored status stays Active until the checker approves.
		assertEquals(Status.Active.getCode(), privilege("FUNCTION_MANAGEMENT_APPROVAL").getPermissionStatus());
		assertNotNull(find(avm().getPendingTransactions(ADMIN, UPDATE_FUNCTION), "FUNCTION_MANAGEMENT_APPROVAL"));

		login(CHECKER, "checker");
		AVMApplicationData pending = find(avm().getPendingApprovalByApproverIdAndTrxType(CHECKER, UPDATE_FUNCTION),
				"FUNCTION_MANAGEMENT_APPROVAL");
		assertNotNull(pending);
		// Approval writes the inactive status, and the function drops out of ADMIN's held
		// privileges.
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_UNLOCK, engine().authorizePrivilege(pending));
		assertEquals(Status.Inactive.getCode(), privilege("FUNCTION_MANAGEMENT_APPROVAL").getPermissionStatus());
		assertFalse("an inactive function is no longer held", held(ADMIN, "FUNCTION_MANAGEMENT_APPROVAL"));

		// enabled again without approval waiting: straight back through the engine's own update
		Privilege back = privilege("FUNCTION_MANAGEMENT_APPROVAL");
		back.setPermissionStatus(Status.Active.getCode());
		// updateFunction writes directly and returns DATA_SUCCESSFULLY_UPDATE without creating an
		// approval item.
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_UPDATE, engine().updateFunction(back));
		assertTrue(held(ADMIN, "FUNCTION_MANAGEMENT_APPROVAL"));
	}

	@Test
	public void rejectedComesBackAndIsCancelled() throws Exception {
		login(ADMIN, "admin");
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE, submitInactive("FUNCTION_MANAGEMENT_VIEW"));

		login(CHECKER, "checker");
		AVMApplicationData pending = find(avm().getPendingApprovalByApproverIdAndTrxType(CHECKER, UPDATE_FUNCTION),
				"FUNCTION_MANAGEMENT_VIEW");
		Privilege submitted = (Privilege) Serialization.deserializedObject(pending.getSerializedData());
		// The checker rejects with a remark, passing the payload deserialized from the pending
		// item.
		assertEquals(ReturnCode.AVM_TRANSACTION_REJECTED, engine().rejectPrivilege(pending, "Keep it", submitted));

		login(ADMIN, "admin");
		AVMApplicationData rejected = find(avm().getRejectedTransactions(ADMIN, UPDATE_FUNCTION), "FUNCTION_MANAGEMENT_VIEW");
		assertNotNull("the rejected change comes back to its maker", rejected);
		assertEquals("Keep it", rejected.getRemarks());
		// A rejected change still locks the function, so a new submit is refused until the
		// rejected item is cancelled.
		assertEquals(ReturnCode.DATA_ALREADY_EXISTS_IN_PENDING_APPROVAL, submitInactive("FUNCTION_MANAGEMENT_VIEW"));
		// Cancelling removes the item from the maker's rejected list and releases the lock.
		assertFalse(engine().cancelPrivilege(rejected).isError());
		assertNull(find(avm().getRejectedTransactions(ADMIN, UPDATE_FUNCTION), "FUNCTION_MANAGEMENT_VIEW"));
		assertEquals("the cancel releases the function", ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL,
				engine().checkPendingRecord(privilege("FUNCTION_MANAGEMENT_VIEW")));
		// The status was never written, because the change was rejected and then cancelled.
		assertEquals(Status.Active.getCode(), privilege("FUNCTION_MANAGEMENT_VIEW").getPermissionStatus());
	}
}
