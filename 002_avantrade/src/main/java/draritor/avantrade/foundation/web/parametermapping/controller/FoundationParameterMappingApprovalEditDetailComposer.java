/*
 * Drives the approval detail screen for a pending parameter mapping edit, showing the new values
 * next to the old ones. doAfterCompose registers the window as the parent's edit detail window. It
 * also makes each old-value label visible only when its "old…" argument differs from the current
 * value. Approve and Reject follow the same flow as the approval detail composer: the button opens
 * a confirmation dialog tagged with an "Action", and confirmDialogDoYes calls the
 * FoundationParameterMappingEngine bean, then navigates to the notify page or shows the error.
 * Success messages take the mapping code from the "mappingCode" argument rather than from the
 * serialized data.
 */
package draritor.avantrade.foundation.web.parametermapping.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.ParameterMapping;
import draritor.avantrade.foundation.model.engine.ParameterMappingEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.DefaultDesktop;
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

/**
 * This class is composer for parameter mapping application user interface.
 */
public class FoundationParameterMappingApprovalEditDetailComposer extends
		CommonComposer {

	private static final long serialVersionUID = -1161665304222361996L;

	/**
	 * Root window of the edit detail view; doAfterCompose casts its parent to
	 * MainWinParameterMappingApproval and records this window there through setWinEditDetail.
	 */
	private Window winParameterMappingApprovalEditDetail;

	/**
	 * Enclosing approval window; it supplies the summary window for Back and the create page
	 * passed as "zul" to the notify page.
	 */
	private AbstractMainWindowApproval parent;

	/**
	 * Key for the pending transaction in this.arg; when nothing is stored under it, confirming
	 * does nothing.
	 */
	private static final String AVM_DATA = "AVMData";

	private static final String MODULE_NAME = "Parameter Mapping";

	/**
	 * The old-value labels are only ever switched visible by this class, never hidden, so their
	 * starting visibility comes from the page.
	 */
	private Label lblOldMappingCode;

	private Label lblOldMappingValue;

	private Label lblOldMappingDescription;

	private Label lblOldAvantradeValue;

	private Label lblOldAvantradeDescription;

	private Label lblOldStatus;

	/**
	 * Rejection note sent to rejectLookup; it must be non-empty before the Reject confirmation
	 * opens.
	 */
	private Textbox txtRejectionNote;

	private Label errRejectionNoteEmpty;
	
	/**
	 * Shared error label, cleared by the button handlers and filled when the engine reports an
	 * error code or throws.
	 */
	private Label errCommonError;

	private static final String Action = "Action";

	private static final String Approve = "Approve";

	private static final String Reject = "Reject";

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = ((MainWinParameterMappingApproval) winParameterMappingApprovalEditDetail
				.getParent());
		parent.setWinEditDetail(winParameterMappingApprovalEditDetail);

		// equals is called on the new value, so each new-value key such as "mappingCode" must be
		// present in the arguments. For example, mappingCode "A1" against oldMappingCode "A2"
		// reveals lblOldMappingCode, while equal values leave it as the page set it.
		if (!this.arg.get("mappingCode").equals(this.arg.get("oldMappingCode"))) {
			lblOldMappingCode.setVisible(true);
		}
		if (!this.arg.get("mappingValue").equals(
				this.arg.get("oldMappingValue"))) {
			lblOldMappingValue.setVisible(true);
		}
		if (!this.arg.get("mappingDescription").equals(
				this.arg.get("oldMappingDescription"))) {
			lblOldMappingDescription.setVisible(true);
		}
		if (!this.arg.get("avantradeValue").equals(
				this.arg.get("oldAvantradeValue"))) {
			lblOldAvantradeValue.setVisible(true);
		}
		if (!this.arg.get("avantradeDescription").equals(
				this.arg.get("oldAvantradeDescription"))) {
			lblOldAvantradeDescription.setVisible(true);
		}
		// The status pair is compared the same way, on whatever values the caller put in the
		// arguments.
		if (!this.arg.get("status").equals(this.arg.get("oldStatus"))) {
			lblOldStatus.setVisible(true);
		}
	}

	/**
	 * 
	 * This method is used to go back to the summary window.
	 * 
	 * @param e
	 */
	public void onClick$btnBack(Event e) {
		// Returns to the summary window that the parent recorded.
		backTo(parent.getWinSummary(), winParameterMappingApprovalEditDetail);
	}

	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {
		// The value comes from the map built by a button handler; values other than Approve and
		// Reject do nothing.
		String action = (String) args.get(Action);
		if (action.equals(Approve)) {
			Map<String, Object> approveArgs = new HashMap<String, Object>();
			// The notify page receives the parent's create page, a title, and on success a
			// "Notification" message.
			approveArgs.put("zul", parent.getCreateZul());
			approveArgs.put(
					"title",
					CommonFns
							.getLabel("lbl.foundation.parametermapping.approvenotify"));
			AVMApplicationData avmData = (AVMApplicationData) this.arg
					.get(AVM_DATA);
			// Missing transaction data means the confirmation has no visible effect.
			if (avmData != null) {
				ParameterMappingEngine parameterMappingEngine = (ParameterMappingEngine) ContextHelper
						.getApplicationContext().getBean(
								"FoundationParameterMappingEngine");
				try {
					// Approval needs only the AVMApplicationData, so nothing is deserialized in
					// this branch.
					ReturnCode returnCode = parameterMappingEngine
							.authorizeLookup(avmData);
					// The message parameters are the command description of the transaction type,
					// "Parameter Mapping", and the "mappingCode" argument.
					if (!returnCode.isError()) {
						approveArgs
								.put("Notification",
										CommonFns
												.getLabel(
														"msg.common.approvesuccess",
														new Object[] {
																TransactionType
																		.getCommandDescription(avmData
																				.getTrxType()),
																MODULE_NAME,
																this.arg
																		.get("mappingCode") }));
						navigateTo(
								ResourceHelper.getFoundationResource("zul.notify"),
								approveArgs,
								winParameterMappingApprovalEditDetail);
					} else {
						// An error code keeps the user here, with the label shown, scrolled into
						// view and set to the message for that code.
						errCommonError.setVisible(true);
						Clients.scrollIntoView(errCommonError);
						errCommonError.setValue(MessageHelper
								.getMessage(returnCode));
					}
				} catch (DraritorException ex) {
					// A thrown DraritorException is reported the same way, using the exception's
					// code.
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					errCommonError.setValue(MessageHelper.getMessage(ex
							.getCode()));
				}
			}
		} else if (action.equals(Reject)) {
			// Mirrors the approval branch with the reject title and success message.
			Map<String, Object> rejectArgs = new HashMap<String, Object>();
			rejectArgs.put("zul", parent.getCreateZul());
			rejectArgs.put(
					"title",
					CommonFns
							.getLabel("lbl.foundation.parametermapping.rejectnotify"));
			AVMApplicationData avmData = (AVMApplicationData) this.arg
					.get(AVM_DATA);
			if (avmData != null) {
				ParameterMappingEngine parameterMappingEngine = (ParameterMappingEngine) ContextHelper
						.getApplicationContext().getBean(
								"FoundationParameterMappingEngine");
				try {
					// The deserialized mapping goes to rejectLookup along with the note, while the
					// success message still uses the "mappingCode" argument.
					ParameterMapping parameterMapping = (ParameterMapping) Serialization
							.deserializedObject(avmData.getSerializedData());
					ReturnCode returnCode = parameterMappingEngine
							.rejectLookup(avmData, txtRejectionNote.getValue(),
									parameterMapping);
					if (!returnCode.isError()) {
						rejectArgs
								.put("Notification",
										CommonFns
												.getLabel(
														"msg.common.rejectsuccess",
														new Object[] {
																TransactionType
																		.getCommandDescription(avmData
																				.getTrxType()),
																MODULE_NAME,
																this.arg
																		.get("mappingCode") }));
						navigateTo(
								ResourceHelper.getFoundationResource("zul.notify"),
								rejectArgs,
								winParameterMappingApprovalEditDetail);
					} else {
						errCommonError.setVisible(true);
						Clients.scrollIntoView(errCommonError);
						errCommonError.setValue(MessageHelper
								.getMessage(returnCode));
					}
				} catch (DraritorException ex) {
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					errCommonError.setValue(MessageHelper.getMessage(ex
							.getCode()));
				}
			}
		}
	}

	/**
	 * This method shows the approve confirmation dialog.
	 * 
	 * @param e
	 *            , onClick$btnApprove for event handler
	 * @throws DraritorException
	 */
	public void onClick$btnApprove(Event e) throws DraritorException {
		// Hiding the error first keeps an earlier failure message from staying on screen during
		// the new attempt.
		errCommonError.setVisible(false);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(Action, Approve);
		showConfirmDialog(
				CommonFns.getLabel("msg.common.approveconfirmation"), map);
	}

	/**
	 * This method is to validate the Reject Note textbox field is not empty.
	 * 
	 * @return true if the rejection note is filled.
	 */
	public boolean doValidate() {
		// isEmptyTextbox is given the error label as well, so any empty-note message is handled
		// there; this method only returns the pass flag.
		boolean flag = true;
		if (ComponentValidation
				.isEmptyTextbox(txtRejectionNote, errRejectionNoteEmpty)) {
			flag = false;
		}
		return flag;
	}

	/**
	 * This method validates the rejection note and shows the reject
	 * confirmation dialog.
	 * 
	 * @param e
	 *            , onClick$btnReject for event handler
	 * @throws DraritorException
	 */
	public void onClick$btnReject(Event e) throws DraritorException {
		errCommonError.setVisible(false);
		// With an empty note no dialog opens, so confirmDialogDoYes never receives Reject from
		// this button with a blank note.
		if (doValidate()) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(Action, Reject);
			showConfirmDialog(
					CommonFns.getLabel("msg.common.rejectconfirmation"), map);
		}
	}

	/**
	 * This method is used to close the active window.
	 * 
	 * @param e
	 */
	@Override
	public void onClick$btnClose(Event e) {
		((DefaultDesktop) SessionManager.getAppDesktop()).closeActiveWindow();
	}

}
