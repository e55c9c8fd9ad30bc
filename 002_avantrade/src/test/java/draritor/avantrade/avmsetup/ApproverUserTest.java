/*
 * Checks that a level can be given individual users as approvers and that a change under that
 * model then waits for each of them. The first half checks what the setup screens would offer: the
 * head office's branch users, the checker's group, and the domains below the head office's. The
 * second half builds a one-level model whose approvers are the admin and the checker, submits it,
 * and hands a country change to the approval engine under that model. Both users must then find
 * the change in their pending list, and the change is cancelled afterwards.
 */
package draritor.avantrade.avmsetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Test;

import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.ApprovalModel;
import draritor.avantrade.foundation.model.domain.Country;
import draritor.avantrade.foundation.model.engine.ApprovalModelEngine;
import draritor.avantrade.foundation.model.engine.UserEngine;
import draritor.avantrade.support.ApprovalTestSupport;
import draritor.avm.domain.AVMApplicationData;
import draritor.avm.domain.AVMApprover;
import draritor.entity.api.manager.DomainManager;
import draritor.entity.api.manager.NodeManager;
import draritor.entity.model.domain.Domain;
import draritor.entity.model.domain.Node;

/**
 * A level whose approvers are chosen by user, as the approval model setup screens do it: the users
 * of a branch (NodeManager.getBranchUsers), each user's group (the check against the level's
 * groups) and the domains below the signed-in branch's; then a change under the model waits for
 * those users.
 */
public class ApproverUserTest extends ApprovalTestSupport {

	private static final UUID ADMINISTRATOR = UUID.fromString("20000000-0000-0000-0000-000000000001");

	@Test
	public void branchUsersChosenForALevelAreAskedToApprove() throws Exception {
		// Logs in as admin before any engine call, so the model submission below runs as the
		// maker.
		login(ADMIN, "admin");
		NodeManager nodes = ContextHelper.getBean(NodeManager.class);
		List<UUID> users = new ArrayList<UUID>();
		for (Node node : nodes.getBranchUsers(HEAD_OFFICE)) {
			users.add(node.getNodeId());
		}
		// The message prints the whole list, so a failure shows which users were actually
		// returned.
		assertTrue(users.toString(), users.contains(ADMIN) && users.contains(CHECKER));
		assertEquals("the user's group, checked against the level's groups", ADMINISTRATOR,
				((UserEngine) bean("userEngine")).getUserGroupIdByUserId(CHECKER));
		List<String> domains = new ArrayList<String>();
		for (Domain domain : (ContextHelper.getBean(DomainManager.class))
				.getDomainChildren(nodes.getNode(HEAD_OFFICE).getDomainId())) {
			domains.add(domain.getDomainName());
		}
		assertEquals("the domains below the head office's, nearest first", "KW", domains.get(0));
		assertTrue(domains.toString(), domains.contains("KC") && !domains.contains("KP"));

		// Clearing the approver list drops whatever approvers the helper built, so only the two
		// users added below are asked.
		ApprovalModel model = ApprovalModelTest.model("Two approver users", 1);
		UUID avmId = model.getAvm().getAvmId();
		model.getAvmApproverList().clear();
		for (UUID user : new UUID[] { ADMIN, CHECKER }) {
			AVMApprover approver = new AVMApprover();
			approver.setAvmId(avmId);
			// Both users sit on level sequence 0, so both are asked on the same level.
			approver.setLevelSequence(0);
			approver.setApproverId(user);
			model.getAvmApproverList().add(approver);
		}
		ApprovalModelEngine engine = bean("approvalModelEngine");
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_INSERT,
				engine.submitApprovalModel(TransactionType.CREATE_APPROVAL_MODEL, model, model, null, true));

		// a change of the head office under this model, as AVMAdapter.setUpAVMTransaction hands it on
		UUID trxId = UUID.randomUUID();
		Country change = new Country();
		change.setCountryCode("ZZ");
		// Ties the transaction id to the head office before the transaction is set up, as the
		// hand-off it copies does.
		execute("INSERT INTO AVM_TRX_BRANCH (AVM_TRX_ID, BRANCH_ID) VALUES (?, ?)", trxId, HEAD_OFFICE);
		int type = TransactionType.CREATE_COUNTRY.getCode();
		avm().setUpNewAVMTransaction(trxId, avmId, ADMIN, change, type);
		try {
			for (UUID user : new UUID[] { ADMIN, CHECKER }) {
				AVMApplicationData waiting = null;
				// Walks the whole list and keeps the entry with this transaction id, so other
				// pending changes of the same type are ignored.
				for (AVMApplicationData data : avm().getPendingApprovalByApproverIdAndTrxType(user, type)) {
					waiting = trxId.equals(data.getAvmTrxId()) ? data : waiting;
				}
				assertNotNull("the change waits for " + user, waiting);
			}
		} finally {
			// Runs in finally, so the pending change is cancelled even when an assertion fails and
			// does not stay behind for later tests.
			avm().cancelTransaction(trxId, ADMIN, "");
		}
	}
}
