/*
 * Shows one balance reconciliation batch and lets the approver approve it, reject it with a note,
 * or preview it. The approve and reject buttons open a confirm dialog carrying an "Action" marker,
 * and confirmDialogDoYes dispatches on that marker. It passes the "AVMData" list, received from
 * the approval list page, to BalanceReconciliationEngine's authorize or reject call. Success
 * navigates to the notify page; an error return code or a DraritorException is shown in
 * errCommonError.
 */
package draritor.avantrade.ut.web.balancereconciliation.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.ut.model.engine.BalanceReconciliationEngine;
import draritor.avm.domain.AVMApplicationData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.A;
import org.zkoss.zul.Label;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class UTBalanceReconciliationApprovalDetailComposer extends CommonComposer {

	private static final long serialVersionUID = 1L;
	private Window winBalanceReconciliationApprovalDetail;
	private AbstractMainWindowApproval parent;
	private Textbox txtRejectionNote;
	private Label errRejectionNoteEmpty;
	private Label errCommonError;
	private A linkPreview;
	private static final String ENGINE_ID = "UTBalanceReconciliationEngine";
	private static final String AVM_DATA = "AVMData";
	private static final String MODULE_NAME = "Balance Reconciliation";
	private static final String Action = "Action";
	private static final String Approve = "Approve";
	private static final String Reject = "Reject";
	private static final String ZUL_APPROVE_APPROVAL_DETAIL_PREVIEW_PAGE_NAME = "zul.utBalanceReconciliationApprovalDetailPreview";
	

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		//set parent before
		parent = (UTBalanceReconciliationApprovalMainComposer) winBalanceReconciliationApprovalDetail.getParent();
		parent.setWinDetail(winBalanceReconciliationApprovalDetail);
	}
	
	public void onClick$btnBack(Event e){
		backTo(parent.getWinSummary(),winBalanceReconciliationApprovalDetail);
	}
	
	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {
		// The map here is the one given to showConfirmDialog by the button handlers. A missing
		// Action value would throw a NullPointerException.
		String action = (String) args.get(Action);
		if (action.equals(Approve)) {
			Map<String, Object> args2 = new HashMap<String, Object>();
			args2.put("zul", parent.getCreateZul());
			args2.put("title",
					CommonFns.getLabel("lbl.menu.backoffice.balancereconciliation.titleapprovalnotify"));
			// A null list leaves both branches with nothing to do, so the confirmation ends
			// silently.
			List<AVMApplicationData> avmData = (List<AVMApplicationData>) arg.get(AVM_DATA);

			if (avmData != null) {
				try {
					BalanceReconciliationEngine engine = (BalanceReconciliationEngine) ContextHelper
							.getApplicationContext()
							.getBean(ENGINE_ID);

					// The whole batch is authorized in one engine call, not record by record.
					ReturnCode returnCode = engine.authorizeBalanceReconciliation(
							Module.UT_BALANCE_RECONCILIATION, avmData);
					if (!returnCode.isError()) {
						// Message parameters are the command description of the first record's
						// transaction type, the module name, and a blank.
						args2.put("Notification", CommonFns.getLabel(
								"msg.common.approvesuccess",
								new Object[] {
										TransactionType
												.getCommandDescription(avmData
														.get(0).getTrxType()),
										MODULE_NAME,
										" " }));
						navigateTo(ResourceHelper.getUtResource("zul.Notify"),
								args2, winBalanceReconciliationApprovalDetail);
					} else {
						errCommonError.setVisible(true);
						// The label is made visible and scrolled into view before its text is set,
						// so the user sees where the failure is reported.
						Clients.scrollIntoView(errCommonError);
						errCommonError.setValue(MessageHelper.getMessage(
								returnCode.getCode(), new Object[] {MODULE_NAME }));
					}

				} catch (DraritorException ex) {
					// Engine exceptions are shown by their code with no message parameters, unlike
					// error return codes, which get the module name.
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					errCommonError.setValue(MessageHelper.getMessage(
							ex.getCode(), new Object[] {}));
				}
			}
		} else if (action.equals(Reject)) {
			Map<String, Object> args3 = new HashMap<String, Object>();
			args3.put("zul", parent.getCreateZul());
			args3.put("title",
					CommonFns.getLabel("lbl.menu.backoffice.balancereconciliation.titlerejectnotify"));
			List<AVMApplicationData> avmData = (List<AVMApplicationData>) arg.get(AVM_DATA);

			if (avmData != null) {
				try {
					BalanceReconciliationEngine engine = (BalanceReconciliationEngine) ContextHelper
							.getApplicationContext()
							.getBean(ENGINE_ID);

					// The rejection note was checked as non-empty by doValidate before the dialog
					// was allowed to open.
					ReturnCode returnCode = engine
							.rejectBalanceReconciliation(avmData,
									 Module.UT_BALANCE_RECONCILIATION,txtRejectionNote.getValue());
					if (!returnCode.isError()) {
						args3.put("Notification", CommonFns.getLabel(
								"msg.common.rejectsuccess",
								new Object[] {
										TransactionType
												.getCommandDescription(avmData
														.get(0).getTrxType()),
										MODULE_NAME,
										" " }));
						navigateTo(ResourceHelper.getUtResource("zul.Notify"),
								args3, winBalanceReconciliationApprovalDetail);
					} else {
						errCommonError.setVisible(true);
						Clients.scrollIntoView(errCommonError);
						errCommonError.setValue(MessageHelper.getMessage(
								returnCode.getCode(), new Object[] { MODULE_NAME }));
					}

				} catch (DraritorException ex) {
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					errCommonError.setValue(MessageHelper.getMessage(
							ex.getCode(), new Object[] {}));
				}
			}
		}
		
	}
	
	public void onClick$btnApprove(Event e) throws DraritorException {
		// Hides any earlier failure message before a new attempt.
		errCommonError.setVisible(false);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(Action, Approve);
		showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation", new Object[] { "" }), map);
	}
	
	/**
	 * txtRejectionNote and its error label are handed to ComponentValidation.isEmptyTextbox. A
	 * true result makes this return false, which blocks the reject dialog.
	 */
	public boolean doValidate() {
		boolean flag = true;

		if (ComponentValidation.isEmptyTextbox(txtRejectionNote, errRejectionNoteEmpty)) {
			flag = false;
		}
		return flag;
	}
	
	/**
	 * Only rejection requires a note; approval opens its dialog without validation.
	 */
	public void onClick$btnReject(Event e) throws DraritorException {
		errCommonError.setVisible(false);
		if (doValidate()) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(Action, Reject);
			showConfirmDialog(CommonFns.getLabel("msg.common.rejectconfirmation"), map);
		}
	}
	
	/**
	 * The preview page gets only the AVMData list.
	 */
	public void onClick$linkPreview() {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put(AVM_DATA, arg.get(AVM_DATA));
		navigateTo(ResourceHelper.getUtResource(ZUL_APPROVE_APPROVAL_DETAIL_PREVIEW_PAGE_NAME),
				args, winBalanceReconciliationApprovalDetail);
	}
}
