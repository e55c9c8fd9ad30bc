/*
 * Drives the approval screen for an edited disbursement. It shows each new value beside its
 * previous one and lets the approver go back, approve or reject. Approve and reject first open a
 * confirmation dialog carrying an Action entry. When the user confirms, confirmDialogDoYes reads
 * that entry, calls the disbursement engine with the pending application data from the inherited
 * arg map, and moves to the shared notification page with a message built from the result. The
 * parent approval window, captured in doAfterCompose, supplies the summary window for going back
 * and the zul path passed to the notification page.
 */
package draritor.avantrade.ut.web.disbursement.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.ut.model.domain.Disbursement;
import draritor.avantrade.ut.model.engine.DisbursementEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class UTDisbursementApprovalEditDetailComposer extends CommonComposer {

	private static final long serialVersionUID = -7336874726106081079L;

	// ------------UI Component Declaration------------//
	private Window winDisbursementApprovalEditDetail;

	// ------------Parent Component Declaration------------//
	private AbstractMainWindowApproval parent;

	// ------------Components Declaration------------//
	private Label lblIssuerConfirm;
	private Label lblIssuerConfirmOld;
	private Label lblProductNameConfirm;
	private Label lblProductNameConfirmOld;
	private Label lblDisbursementDateConfirm;
	private Label lblDisbursementDateConfirmOld;
	private Label lblSettlementDateConfirm;
	private Label lblSettlementDateConfirmOld;
	private Label lblNAVUsedConfirm;
	private Label lblNAVUsedConfirmOld;
	private Label lblDisbursementTypeConfirm;
	private Label lblDisbursementTypeConfirmOld;
	private Label lblDisbursementValueConfirm;
	private Label lblDisbursementValueConfirmOld;

	private Textbox txtRejectionNote;
	private Label errRejectionNoteEmpty;

	/**
	 * Key under which the pending application data is read from the inherited arg map.
	 */
	private final static String AVM_DATA = "AVMData";
	private final static String MODULE_NAME = "Disbursement";
	/**
	 * Key and the two values put in the confirmation-dialog map, so confirmDialogDoYes can tell
	 * which button opened the dialog.
	 */
	private final static String Action = "Action";
	private final static String Approve = "Approve";
	private final static String Reject = "Reject";

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// Get parent from winDisbursementApprovalEditDetail
		parent = (MainWinUTDisbursementApproval) winDisbursementApprovalEditDetail
				.getParent();

		// The parent is assigned here, so every handler below relies on doAfterCompose having run
		// first.
		parent.setWinEditDetail(winDisbursementApprovalEditDetail);

		// Each old-value label is made visible only when its text differs from the new label's
		// text, so unchanged fields show a single value. For example, an unchanged product name
		// stays alone, while a changed settlement date shows both dates. The comparison is on the
		// label strings, not on parsed dates or numbers.
		if (!lblIssuerConfirm.getValue().equals(
				lblIssuerConfirmOld.getValue())) {
			lblIssuerConfirmOld.setVisible(true);
		}
		if (!lblProductNameConfirm.getValue().equals(
				lblProductNameConfirmOld.getValue())) {
			lblProductNameConfirmOld.setVisible(true);
		}
		if (!lblDisbursementDateConfirm.getValue().equals(
				lblDisbursementDateConfirmOld.getValue())) {
			lblDisbursementDateConfirmOld.setVisible(true);
		}
		if (!lblSettlementDateConfirm.getValue().equals(
				lblSettlementDateConfirmOld.getValue())) {
			lblSettlementDateConfirmOld.setVisible(true);
		}
		if (!lblNAVUsedConfirm.getValue().equals(
				lblNAVUsedConfirmOld.getValue())) {
			lblNAVUsedConfirmOld.setVisible(true);
		}
		if (!lblDisbursementTypeConfirm.getValue().equals(
				lblDisbursementTypeConfirmOld.getValue())) {
			lblDisbursementTypeConfirmOld.setVisible(true);
		}
		if (!lblDisbursementValueConfirm.getValue().equals(
				lblDisbursementValueConfirmOld.getValue())) {
			lblDisbursementValueConfirmOld.setVisible(true);
		}
	}

	public void onClick$btnBack(Event e) {
		// Returns to the summary window held by the parent, leaving this detail window.
		backTo(parent.getWinSummary(), winDisbursementApprovalEditDetail);
	}

	@SuppressWarnings("unchecked")
	public void onClick$btnApprove(Event e) throws DraritorException {
		HashMap<String, Object> arg = new HashMap<String, Object>();
		// Approval needs no rejection note, so the dialog opens without any validation.
		arg.put(Action, Approve);
		showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"),
				arg);
	}

	/**
	 * Returns false when the rejection note is empty; the error label is passed to isEmptyTextbox
	 * for that case. Only the reject handler calls this.
	 */
	public boolean doValidate() {
		boolean flag = true;
		if (ComponentValidation.isEmptyTextbox(txtRejectionNote,
				errRejectionNoteEmpty))
			flag = false;

		return flag;
	}

	public void onClick$btnReject(Event e) throws DraritorException {
		// The confirmation dialog opens only when a rejection note has been entered.
		if (doValidate()) {
			@SuppressWarnings("unchecked")
			Map<String, Object> arg = new HashMap();
			arg.put(Action, Reject);
			showConfirmDialog(CommonFns.getLabel("msg.common.rejectconfirmation"), arg);
		}
	}

	@Override
	@SuppressWarnings({ "unchecked" })
	protected void confirmDialogDoYes(Map<String, Object> map) {

		DisbursementEngine disbursementEngine = (DisbursementEngine) ContextHelper
				.getApplicationContext().getBean("DisbursementEngine");

		// The action comes from the dialog map built by the button handler, while the application
		// data comes from the composer's inherited arg field; these are two different maps.
		String action = map.get(Action).toString();
		if (action.equals(Approve)) {
			AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);

			Map<String, Object> args = new HashMap<String, Object>();
			args.put("zul", parent.getCreateZul());
			args.put("title",
					CommonFns.getLabel("lbl.ut.disbursement.approvenotify"));

			// With no application data, the engine is not called and no navigation happens, so
			// this window stays open.
			if (avmData != null) {
				try {
					ReturnCode returnCode = disbursementEngine
							.authorizeDisbursement(avmData);
					// Success and failure both reach the notification page and differ only in the
					// message. The success message also includes the command description of the
					// transaction type.
					if (!returnCode.isError()) {
						args.put("Notification",
								CommonFns.getLabel(
										"msg.common.approvesuccess",
										new Object[] {
												TransactionType
														.getCommandDescription(avmData
																.getTrxType()),
												MODULE_NAME,
												lblProductNameConfirm
														.getValue() }));
					} else {
						args.put("Notification",
								CommonFns.getLabel("msg.common.approvefail",
										new Object[] { MODULE_NAME,
												lblProductNameConfirm
														.getValue() }));
					}
				} catch (DraritorException e) {
					// An engine exception is shown as the message looked up for its code instead
					// of a label.
					args.put("Notification",
							MessageHelper.getMessage(e.getCode()));
				}
				navigateTo(ResourceHelper.getUtResource("zul.commonNotify"),
						args, winDisbursementApprovalEditDetail);
			}
		} else if (action.equals(Reject)) {
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("zul", parent.getCreateZul());
			args.put("title",
					CommonFns.getLabel("lbl.ut.disbursement.rejectnotify"));
			AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);

			if (avmData != null) {
				try {
					// Unlike approval, rejection also passes the disbursement rebuilt from the
					// application data's serialized form, together with the note the user typed.
					Disbursement disbursement = (Disbursement) Serialization
							.deserializedObject(avmData.getSerializedData());

					ReturnCode returnCode = disbursementEngine
							.rejectDisbursement(avmData,
									txtRejectionNote.getValue(), disbursement);
					if (!returnCode.isError()) {
						args.put("Notification",
								CommonFns.getLabel("msg.common.rejectsuccess",
										new Object[] {
												TransactionType
														.getCommandDescription(avmData
																.getTrxType()),
												MODULE_NAME,
												lblProductNameConfirm
														.getValue() }));

					} else {
						args.put("Notification",
								CommonFns.getLabel("msg.common.rejectfail",
										new Object[] { MODULE_NAME,
												lblProductNameConfirm
														.getValue() }));
					}

				} catch (DraritorException e) {
					args.put("Notification",
							MessageHelper.getMessage(e.getCode()));
				}
				// Same notification page as for approval, but with the reject title set above.
				navigateTo(ResourceHelper.getUtResource("zul.commonNotify"),
						args, winDisbursementApprovalEditDetail);
			}
		}

	}
}
