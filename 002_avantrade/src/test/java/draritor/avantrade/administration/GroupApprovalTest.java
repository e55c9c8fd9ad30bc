/*
 * Drives group maintenance end to end through the GroupEngine bean and the approval engine. An
 * administrator submits a create, update or delete, and the change waits as a pending approval
 * entry. The checker then authorizes or rejects it, and a rejected change goes back to its maker,
 * who resubmits it; only an authorized change reaches the stored groups and their grants. Each
 * test switches users with the support's login, and the steps only work in that order, because the
 * pending list is read as the checker and the rejected list as the maker. The tests share the
 * seeded database, so a group one test creates it also deletes again.
 */
package draritor.avantrade.administration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Test;

import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Group;
import draritor.avantrade.foundation.model.engine.GroupEngine;
import draritor.avantrade.support.ApprovalTestSupport;
import draritor.avm.domain.AVMApplicationData;
import draritor.entity.api.manager.PrincipalManager;
import draritor.entity.model.domain.NodeGroup;
import draritor.entity.model.domain.PrincipalPrivilege;
import draritor.util.Serialization;

/**
 * User groups with their privileges, through GroupEngine and the approval engine as the group
 * screens call them, on the shipped context, schema and seed (H2 in memory).
 */
public class GroupApprovalTest extends ApprovalTestSupport {

	/**
	 * Seeded group that the checker belongs to, so a delete of it is refused while it still has
	 * users.
	 */
	private static final UUID ADMINISTRATOR = UUID.fromString("20000000-0000-0000-0000-000000000001");
	/**
	 * Permission id granted by every group that newGroup builds.
	 */
	private static final UUID COUNTRY_VIEW = UUID.fromString("50000000-0000-0000-0000-000000000001");

	/**
	 * The bean is fetched from the shared application context on every call; nothing is kept in a
	 * field.
	 */
	private static GroupEngine engine() {
		return (GroupEngine) ContextHelper.getApplicationContext().getBean("GroupEngine");
	}

	/**
	 * Picks the entry whose payload is a group with exactly this code; equals is case-sensitive,
	 * so "TLR" does not find a payload coded "tlr".
	 */
	private static AVMApplicationData find(List<AVMApplicationData> list, String groupCode) {
		return find(list, payload -> groupCode.equals(((Group) payload).getGroupCode()));
	}

	/** A new group allowed to view the countries, as FoundationGroupCreateConfirmComposer builds it. */
	private static Group newGroup(String code) {
		PrincipalPrivilege privilege = new PrincipalPrivilege();
		privilege.setPermissionId(COUNTRY_VIEW);
		privilege.setAccessType(1);
		privilege.setCredentialType(1);
		List<PrincipalPrivilege> privileges = new ArrayList<PrincipalPrivilege>();
		privileges.add(privilege);
		Group group = new Group();
		group.setGroupId(UUID.randomUUID());
		group.setGroupCode(code);
		group.setGroupName("Group " + code);
		group.setGroupDescription("Tellers");
		group.setGroupStatus(-1);
		group.setContextId(HEAD_OFFICE);
		group.setPrincipalPrivileges(privileges);
		group.setDeleteStatus((short) 0);
		return group;
	}

	@Test
	public void createWithApprovalThenDelete() throws Exception {
		login(ADMIN, "admin");
		Group group = newGroup("TLR");
		// Across this file a create passes null as the fourth argument, a delete passes null as
		// the third, and an update fills both.
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_INSERT, engine().submitGroup(TransactionType.CREATE_GROUP, group, group, null));
		assertEquals("the code is reserved while it waits", ReturnCode.CODE_ALREADY_USED_IN_PENDING,
				engine().submitGroup(TransactionType.CREATE_GROUP, newGroup("TLR"), null, null));
		// Nothing is stored before the checker authorizes, so the pending group cannot be read by
		// its id.
		assertNull(engine().getGroup(group.getGroupId()));

		login(CHECKER, "checker");
		// The checker's list is read for the create type only and then narrowed to the code "TLR".
		AVMApplicationData pending = find(avm().getPendingApprovalByApproverIdAndTrxType(CHECKER, TransactionType.CREATE_GROUP.getCode()), "TLR");
		assertNotNull(pending);
		// DATA_SUCCESSFULLY_UNLOCK is what a successful authorization returns here; the group and
		// its grant are readable from the next line on.
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_UNLOCK, engine().authorizeGroup(pending));

		Group stored = engine().getGroup(group.getGroupId());
		assertEquals("Group TLR", stored.getGroupName());
		// The lower-case "group tlr" still counts the stored "Group TLR", so the name count
		// ignores case.
		assertEquals(1, engine().countGroupByGroupName("group tlr", HEAD_OFFICE));
		// searchGroup returns entity groups (NodeGroup) from a first page of ten. getMappedGroup
		// turns the entity group's id back into the domain group, whose id must be the one
		// submitted.
		NodeGroup entity = engine().searchGroup("TLR", HEAD_OFFICE, 0, 10).get(0);
		assertEquals("the search opens the group through its entity group", group.getGroupId(), engine().getMappedGroup(entity.getGroupId()).getGroupId());
		// The grants are read by the entity group's id. The privilege built by newGroup carries no
		// context id, so the HEAD_OFFICE checked below is filled in on the way to storage.
		List<PrincipalPrivilege> granted = ((PrincipalManager) ContextHelper.getBean("PrincipalManager")).getPrincipalsPrivileges(entity.getGroupId());
		assertEquals(1, granted.size());
		assertEquals(HEAD_OFFICE, granted.get(0).getContextId());
		// A new group coded "tlr" is reported as a duplicate of the stored "TLR", so the code
		// check also ignores case.
		assertEquals(ReturnCode.DATA_ALREADY_EXISTS, engine().checkDuplicateRecord(newGroup("tlr")));

		login(ADMIN, "admin");
		// A delete is submitted as a locked change and needs the checker's authorization, just as
		// the create did.
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_DELETE, engine().submitGroup(TransactionType.DELETE_GROUP, stored, null, stored));
		login(CHECKER, "checker");
		pending = find(avm().getPendingApprovalByApproverIdAndTrxType(CHECKER, TransactionType.DELETE_GROUP.getCode()), "TLR");
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_UNLOCK, engine().authorizeGroup(pending));
		assertNull(engine().getGroup(group.getGroupId()));
		assertEquals(0, engine().countGroupByGroupName("TLR", HEAD_OFFICE));
	}

	@Test
	public void groupWithUsersIsNotDeleted() throws Exception {
		login(ADMIN, "admin");
		Group administrator = engine().getGroup(ADMINISTRATOR);
		// The delete is refused at submission with DATA_STILL_REFERENCED instead of LOCK_DELETE,
		// because seeded users still belong to this group; the next line shows that the checker is
		// one of them.
		assertEquals(ReturnCode.DATA_STILL_REFERENCED, engine().submitGroup(TransactionType.DELETE_GROUP, administrator, null, administrator));
		assertEquals("ADMINISTRATOR", engine().getGroupNameByLoginId("checker"));
	}

	@Test
	public void editedPrivilegesReplaceTheOldOnes() throws Exception {
		login(ADMIN, "admin");
		// Seeded group coded OPR, as the find below shows. Its privilege list is emptied, so the
		// approved update must remove all of its grants.
		Group operator = engine().getGroup(UUID.fromString("71500000-0000-0000-0002-000000000001"));
		operator.setGroupDescription("Operators of the desk");
		operator.setPrincipalPrivileges(new ArrayList<PrincipalPrivilege>());
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE, engine().submitGroup(TransactionType.UPDATE_GROUP, operator, operator, operator));

		login(CHECKER, "checker");
		AVMApplicationData pending = find(avm().getPendingApprovalByApproverIdAndTrxType(CHECKER, TransactionType.UPDATE_GROUP.getCode()), "OPR");
		// The rejection and the resubmission work on the group as it was serialized into the
		// pending entry, not on the local operator object.
		Group submitted = (Group) Serialization.deserializedObject(pending.getSerializedData());
		// The remark travels with the rejected entry back to the maker's rejected list.
		assertEquals(ReturnCode.AVM_TRANSACTION_REJECTED, engine().rejectGroup(pending, "Keep country view", submitted));
		login(ADMIN, "admin");
		AVMApplicationData rejected = find(avm().getRejectedTransactions(ADMIN, TransactionType.UPDATE_GROUP.getCode()), "OPR");
		assertNotNull("the rejected change comes back to its maker", rejected);
		// The resubmission puts the same change back in the checker's update list, where it is
		// found again below.
		assertEquals(ReturnCode.AVM_TRANSACTION_RESUBMITTED, engine().resubmitGroup(rejected, submitted));

		login(CHECKER, "checker");
		pending = find(avm().getPendingApprovalByApproverIdAndTrxType(CHECKER, TransactionType.UPDATE_GROUP.getCode()), "OPR");
		// Only the absence of an error is checked here; the stored description and the empty grant
		// list then show that the update was applied.
		assertFalse(engine().authorizeGroup(pending).isError());
		assertEquals("Operators of the desk", engine().getGroup(operator.getGroupId()).getGroupDescription());
		assertTrue("the group's grants are replaced", ((PrincipalManager) ContextHelper.getBean("PrincipalManager"))
				.getPrincipalsPrivileges(operator.getGroupId()).isEmpty());
	}
}
