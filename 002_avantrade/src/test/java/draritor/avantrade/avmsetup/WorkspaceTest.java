/*
 * Checks the workspace's Approval Model task counts for the checker's incoming list and the
 * admin's outgoing and rejected lists. Each count is read first as a baseline, so the assertions
 * hold whatever tasks other tests left behind. The admin's model change must add one incoming and
 * one outgoing task. After the checker rejects it, incoming and outgoing drop back to the baseline
 * and the rejected count rises by one.
 */
package draritor.avantrade.avmsetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.adapter.AVMEntityHelper;
import draritor.avantrade.foundation.model.constant.ModuleGroup;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.ApprovalModel;
import draritor.avantrade.foundation.model.domain.WorkspaceTask;
import draritor.avantrade.foundation.model.engine.ApprovalModelEngine;
import draritor.avantrade.support.ApprovalTestSupport;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

/**
 * The workspace's task lists (AVMEntityHelper as WorkspaceComposer calls it): an approval model
 * change is an incoming task of the checker and an outgoing task of its maker, and a rejected one
 * a rejected task of the maker, each under the module Approval Model with the window that lists
 * those tasks.
 */
public class WorkspaceTest extends ApprovalTestSupport {

	private static final int APPROVAL_MODEL_MODULE = 75;

	/**
	 * Fetched by bean name on every call rather than kept in a field.
	 */
	private static AVMEntityHelper helper() {
		return (AVMEntityHelper) ContextHelper.getApplicationContext().getBean("AVMEntityHelper");
	}

	/** The task count of the module, 0 when the list has none; its window must resolve to a page. */
	private static int count(List<WorkspaceTask> tasks, String window) {
		// Only the first task with the module id is checked and counted, and a list without one
		// counts as 0, so an empty baseline still works.
		for (WorkspaceTask task : tasks) {
			if (task.getModuleId() == APPROVAL_MODEL_MODULE) {
				assertEquals(window, task.getFileLocation());
				assertEquals("Approval Model", task.getModuleName());
				// Resolving the window key through the foundation resources must give a .zul page,
				// so a key with no page fails here.
				assertTrue(ResourceHelper.getFoundationResource(window).endsWith(".zul"));
				return task.getTaskCount();
			}
		}
		return 0;
	}

	@Test
	public void incomingOutgoingAndRejectedTasks() throws Exception {
		String approval = "zul.mainWinFoundationApprovalModelApproval";
		String outgoing = "zul.mainWinFoundationApprovalModelOutgoing";
		String rejected = "zul.mainWinFoundationApprovalModelRejected";
		// The three baselines are read before anything is submitted, so each later assertion
		// measures only this test's change.
		int incomingBefore = count(helper().getSummarizedPendingApproval(CHECKER, ModuleGroup.MAINTENANCE), approval);
		int outgoingBefore = count(helper().getSummarizedPendingTransactions(ADMIN, ModuleGroup.MAINTENANCE), outgoing);
		int rejectedBefore = count(helper().getSummarizedRejectedTransactions(ADMIN, ModuleGroup.MAINTENANCE), rejected);

		login(ADMIN, "admin");
		ApprovalModel model = ApprovalModelTest.model("Workspace model", 1);
		ApprovalModelEngine engine = (ApprovalModelEngine) ContextHelper.getApplicationContext().getBean("approvalModelEngine");
		// The first submission passes true and the second passes false; the test expects the
		// incoming and outgoing counts to rise by one only after the second.
		engine.submitApprovalModel(TransactionType.CREATE_APPROVAL_MODEL, model, model, null, true);
		model.setTrxTypeList(new ArrayList<Integer>(Arrays.asList(292)));
		engine.submitApprovalModel(TransactionType.CREATE_APPROVAL_MODEL, model, model, null, false);
		assertEquals(incomingBefore + 1, count(helper().getSummarizedPendingApproval(CHECKER, ModuleGroup.MAINTENANCE), approval));
		assertEquals(outgoingBefore + 1, count(helper().getSummarizedPendingTransactions(ADMIN, ModuleGroup.MAINTENANCE), outgoing));

		login(CHECKER, "checker");
		AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
		// Rejects every pending model change whose model id matches this test's model, and leaves
		// other pending changes alone.
		for (AVMApplicationData data : avmEngine.getPendingApprovalByApproverIdAndTrxType(CHECKER,
				TransactionType.CREATE_APPROVAL_MODEL.getCode())) {
			// The serialized payload is turned back into the model, both to match its id and to
			// hand it to the reject call.
			ApprovalModel submitted = (ApprovalModel) Serialization.deserializedObject(data.getSerializedData());
			if (submitted.getAvm().getAvmId().equals(model.getAvm().getAvmId())) {
				engine.rejectApprovalModel(data, "Not now", submitted);
			}
		}
		assertEquals(incomingBefore, count(helper().getSummarizedPendingApproval(CHECKER, ModuleGroup.MAINTENANCE), approval));
		assertEquals(outgoingBefore, count(helper().getSummarizedPendingTransactions(ADMIN, ModuleGroup.MAINTENANCE), outgoing));
		assertEquals(rejectedBefore + 1, count(helper().getSummarizedRejectedTransactions(ADMIN, ModuleGroup.MAINTENANCE), rejected));
	}
}
