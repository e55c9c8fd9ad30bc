/*
 * Runs the approval detail screen for a pending benchmark reference change, where the user
 * approves or rejects it. When the window is composed, it registers itself with the parent
 * approval window and shows the old name and description only where they differ from the new
 * values. Approve goes straight to a confirm dialog, while Reject first requires a rejection note.
 * Once the dialog is accepted, confirmDialogDoYes reads the pending AVMApplicationData from the
 * window arguments and calls the interest benchmark engine. On success it opens the common
 * notification page; otherwise it shows the engine's message in errCommonError.
 */
package draritor.avantrade.fi.web.interest.benchmark.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.domain.InterestBenchmark;
import draritor.avantrade.fi.model.engine.InterestBenchmarkEngine;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Label;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class FIInterestBenchmarkReferenceApprovalEditDetailComposer extends CommonComposer {

	private static final long serialVersionUID = 1L;

	private Window winInterestBenchmarkReferenceApprovalEditDetail;

	/**
	 * Declared as the abstract approval window but assigned a
	 * MainWinFIInterestBenchmarkReferenceApproval in doAfterCompose; it supplies the summary
	 * window for Back and the ZUL passed on to the notification page.
	 */
	private AbstractMainWindowApproval parent;
	private Label lblNameConfirm;
	private Label lblNameConfirmOld;
	private Label lblDescriptionConfirm;
	private Label lblDescriptionConfirmOld;
	private Textbox txtRejectionNote;
	private Label errRejectionNoteEmpty;
	private Label errCommonError;

	private static final String ENGINE_ID = "intBenchRefEngine";
	private static final String AVM_DATA = "AVMData";
	private static final String MODULE_NAME = "Benchmark Reference";

	/**
	 * Key and values of the map given to showConfirmDialog; confirmDialogDoYes compares against
	 * the same constants, so the two must stay in step.
	 */
	private static final String Action = "Action";
	private static final String Approve = "Approve";
	private static final String Reject = "Reject";

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// This cast means the window must sit directly under that main window type, or composition
		// fails with a ClassCastException.
		parent = (MainWinFIInterestBenchmarkReferenceApproval) winInterestBenchmarkReferenceApprovalEditDetail
				.getParent();
		parent.setWinEditDetail(winInterestBenchmarkReferenceApprovalEditDetail);

		// Example: a new name "Prime" against an old "Base" makes the old label visible so both
		// show; identical values leave the old label as the page declared it.
		if (!lblNameConfirm.getValue().equals(lblNameConfirmOld.getValue())) {
			lblNameConfirmOld.setVisible(true);
		}

		if (!lblDescriptionConfirm.getValue().equals(lblDescriptionConfirmOld.getValue())) {
			lblDescriptionConfirmOld.setVisible(true);
		}
	}

	@SuppressWarnings("unused")
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinSummary(), winInterestBenchmarkReferenceApprovalEditDetail);
	}

	public void onClick$btnApprove(Event e) {
		errCommonError.setVisible(false);
		Map<String, Object> arg = new HashMap<String, Object>();
		arg.put(Action, Approve);
		showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"), arg);
	}

	/**
	 * Only the rejection note is checked, so approval never needs one; returns false when that
	 * textbox is empty.
	 */
	public boolean doValidate() {
		boolean flag = true;

		if (ComponentValidation.isEmptyTextbox(txtRejectionNote, errRejectionNoteEmpty)) {
			flag = false;
		}

		return flag;
	}

	public void onClick$btnReject(Event e) throws DraritorException {
		errCommonError.setVisible(false);
		// Invalid input stops here with no dialog, leaving the error label to show the missing
		// note.
		if (doValidate()) {
			Map<String, Object> arg = new HashMap<String, Object>();
			arg.put(Action, Reject);
			showConfirmDialog(CommonFns.getLabel("msg.common.rejectconfirmation"), arg);
		}
	}

	@Override
	protected void confirmDialogDoYes(Map<String, Object> map) {
		// The Action entry set by the button handlers picks the branch; any other value matches
		// neither branch and does nothing.
		String action = map.get(Action).toString();
		if (action.equals(Approve)) {
			// Read from the inherited arg map holding the window's arguments, not from the local
			// args being built for the notification page.
			AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("zul", parent.getCreateZul());
			args.put("title", CommonFns.getLabel("lbl.fi.ib.approvenotify"));
			// Without AVMData nothing happens: no engine call, no message and no navigation.
			if (avmData != null) {
				try {
					InterestBenchmarkEngine engine = (InterestBenchmarkEngine) ContextHelper.getApplicationContext()
							.getBean(ENGINE_ID);
					// The deserialized benchmark is used only for its name in the success message;
					// the authorize call works from avmData alone.
					InterestBenchmark interestBenchmark = (InterestBenchmark) Serialization
							.deserializedObject(avmData.getSerializedData());
					ReturnCode returnCode;
					returnCode = engine.authorizeInterestBenchmark(avmData);
					if (!returnCode.isError()) {
						args.put("Notification",
								CommonFns.getLabel("msg.common.approvesuccess", new Object[] {
										TransactionType.getCommandDescription(avmData.getTrxType()),
										MODULE_NAME, interestBenchmark.getBenchmarkName() }));
						navigateTo(ResourceHelper.getFiResource("zul.commonNotify"), args,
								winInterestBenchmarkReferenceApprovalEditDetail);
					} else {
						// An error code keeps the user on this screen, with the engine's message
						// shown and scrolled into view.
						errCommonError.setVisible(true);
						Clients.scrollIntoView(errCommonError);
						errCommonError.setValue(MessageHelper.getMessage(returnCode));
					}
				} catch (DraritorException e) {
					// A thrown DraritorException is shown the same way, formatted from its code
					// with no message parameters.
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					errCommonError.setValue(MessageHelper.getMessage(e.getCode(), new Object[0]));
				}
			}
		} else if (action.equals(Reject)) {
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("zul", parent.getCreateZul());
			args.put("title", CommonFns.getLabel("lbl.fi.ib.rejectnotify"));
			AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
			if (avmData != null) {
				try {
					InterestBenchmarkEngine engine = (InterestBenchmarkEngine) ContextHelper.getApplicationContext()
							.getBean(ENGINE_ID);

					InterestBenchmark interestBenchmark = (InterestBenchmark) Serialization
							.deserializedObject(avmData.getSerializedData());
					ReturnCode returnCode;
					// Unlike approval, rejection also passes the note text and the deserialized
					// benchmark to the engine.
					returnCode = engine.rejectInterestBenchmark(avmData, txtRejectionNote.getValue(),
							interestBenchmark);

					if (!returnCode.isError()) {
						args.put("Notification",
								CommonFns.getLabel("msg.common.rejectsuccess", new Object[] {
										TransactionType.getCommandDescription(avmData.getTrxType()),
										MODULE_NAME, interestBenchmark.getBenchmarkName() }));
						navigateTo(ResourceHelper.getFiResource("zul.commonNotify"), args,
								winInterestBenchmarkReferenceApprovalEditDetail);
					} else {
						errCommonError.setVisible(true);
						Clients.scrollIntoView(errCommonError);
						errCommonError.setValue(MessageHelper.getMessage(returnCode));
					}
				} catch (DraritorException e) {
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					errCommonError.setValue(MessageHelper.getMessage(e.getCode(), new Object[0]));
				}
			}
		}
	}
}
