/*
 * Drives the approval detail screen for one pending parameter mapping transaction, held as
 * AVMApplicationData under the "AVMData" argument. After composition it registers its window with
 * the enclosing approval window, so that Back can return to that window's summary. The Approve and
 * Reject buttons each open a confirmation dialog whose argument map carries an "Action" value. On
 * confirmation, confirmDialogDoYes reads that value and asks the FoundationParameterMappingEngine
 * bean to authorize or reject the transaction. It then either navigates to the shared notify page
 * or shows the error in errCommonError. The Reject dialog only opens after doValidate finds a
 * non-empty rejection note.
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
public class FoundationParameterMappingApprovalDetailComposer extends CommonComposer {

	private static final long serialVersionUID = -4425290146786083418L;

	/**
	 * Root window of this detail view; doAfterCompose casts its parent to
	 * MainWinParameterMappingApproval, and the navigation calls pass it as the window being left.
	 */
	private Window winParameterMappingApprovalDetail;

	/**
	 * Enclosing approval window, set in doAfterCompose; it supplies the summary window for Back
	 * and the create page passed as "zul" to the notify page.
	 */
	private AbstractMainWindowApproval parent;

	/**
	 * Rejection note text handed to rejectLookup; doValidate requires it to be non-empty before
	 * the Reject confirmation can appear.
	 */
	private Textbox txtRejectionNote;

	private Label errRejectionNoteEmpty;
	
	/**
	 * Shared error label, hidden again whenever Approve or Reject is clicked and shown with a
	 * message when the engine returns an error code or throws.
	 */
	private Label errCommonError;

	/**
	 * Key for the pending transaction in this.arg; when nothing is stored under it, confirming has
	 * no effect at all.
	 */
	private static final String AVM_DATA = "AVMData";

	private static final String MODULE_NAME = "Parameter Mapping";

	/**
	 * Key in the confirmation argument map that carries Approve or Reject back into
	 * confirmDialogDoYes.
	 */
	private static final String Action = "Action";

	private static final String Approve = "Approve";

	private static final String Reject = "Reject";

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// Registering this window as the parent's detail window lets the parent switch between
		// summary and detail.
		parent = ((MainWinParameterMappingApproval) winParameterMappingApprovalDetail
				.getParent());
		parent.setWinDetail(winParameterMappingApprovalDetail);
	}

	/**
	 * 
	 * This method is used to go back to the summary window.
	 * 
	 * @param e
	 */
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinSummary(), winParameterMappingApprovalDetail);
	}

	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {
		// The value comes from the map built in onClick$btnApprove or onClick$btnReject; any other
		// value matches neither branch and nothing happens.
		String action = (String) args.get(Action);
		if (action.equals(Approve)) {
			Map<String, Object> approveArgs = new HashMap<String, Object>();
			// The notify page receives the parent's create page under "zul", a title, and on
			// success a "Notification" message.
			approveArgs.put("zul", parent.getCreateZul());
			approveArgs.put(
					"title",
					CommonFns
							.getLabel("lbl.foundation.parametermapping.approvenotify"));
			AVMApplicationData avmData = (AVMApplicationData) this.arg
					.get(AVM_DATA);
			// Without transaction data the confirmation is dropped silently: no engine call, no
			// navigation and no error shown.
			if (avmData != null) {
				ParameterMappingEngine parameterMappingEngine = (ParameterMappingEngine) ContextHelper
						.getApplicationContext().getBean(
								"FoundationParameterMappingEngine");
				// Deserialized only to put the mapping code into the success message, since
				// authorizeLookup itself takes the whole AVMApplicationData.
				ParameterMapping parameterMapping = (ParameterMapping) Serialization
						.deserializedObject(avmData.getSerializedData());
				try {
					ReturnCode returnCode = parameterMappingEngine
							.authorizeLookup(avmData);
					// The success message is filled with three values: the command description of
					// the transaction type, the fixed module name, and the mapping code. For
					// example, a create transaction fills msg.common.approvesuccess with the
					// create description, "Parameter Mapping" and that mapping's code.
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
																parameterMapping
																		.getMappingCode() }));
						navigateTo(
								ResourceHelper.getFoundationResource("zul.notify"),
								approveArgs, winParameterMappingApprovalDetail);
					} else {
						// An error code keeps the user on this screen, with the label made
						// visible, scrolled into view and set to the message for that code.
						errCommonError.setVisible(true);
						Clients.scrollIntoView(errCommonError);
						errCommonError.setValue(MessageHelper
								.getMessage(returnCode));
					}
				} catch (DraritorException ex) {
					// A thrown DraritorException is reported through the same label, using the
					// exception's code.
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					errCommonError.setValue(MessageHelper.getMessage(ex
							.getCode()));
				}
			}
		} else if (action.equals(Reject)) {
			// Same flow as approval, but with the reject title and success message.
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
				ParameterMapping parameterMapping = (ParameterMapping) Serialization
						.deserializedObject(avmData.getSerializedData());
				try {
					// Unlike approval, rejection also passes the note text and the deserialized
					// mapping to the engine.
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
																parameterMapping
																		.getMappingCode() }));
						navigateTo(
								ResourceHelper.getFoundationResource("zul.notify"),
								rejectArgs, winParameterMappingApprovalDetail);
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
		// Hiding the error first keeps a message from an earlier failed attempt from lingering
		// while the new dialog is open.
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
		// isEmptyTextbox also receives the error label, so showing any empty-note message is left
		// to it; this method only turns its result into a pass flag.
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
		// With an empty note no dialog opens, so this button never brings Reject into
		// confirmDialogDoYes with a blank note.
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
