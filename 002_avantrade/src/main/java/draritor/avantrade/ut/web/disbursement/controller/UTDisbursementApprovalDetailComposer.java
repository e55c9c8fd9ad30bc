/*
 * Drives the detail page where an approver approves or rejects one pending disbursement request.
 * Approve and Reject each open a confirm dialog that carries an Action marker. On confirmation,
 * confirmDialogDoYes reads that marker and calls the disbursement engine with the pending item
 * from the page arguments. It then moves to the common notification page with a success, failure
 * or error message. Reject requires a non-empty rejection note before its dialog is shown.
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

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class UTDisbursementApprovalDetailComposer extends CommonComposer {
	private static final Logger log = LogManager.getLogger(UTDisbursementApprovalDetailComposer.class);

	private static final long serialVersionUID = 4572903835993042509L;

	private Window winDisbursementApprovalDetail;
	private AbstractMainWindowApproval parent;
	/* Reject component field */
	private Textbox txtRejectionNote;
	private Label errRejectionNoteEmpty;

	/**
	 * Key under which the summary screen's argument maps pass the pending AVMApplicationData.
	 */
	private static final String AVM_DATA = "AVMData";
	private static final String MODULE_NAME = "Disbursement";
	/**
	 * Key and values of the Action marker that travels through the confirm dialog to choose
	 * between approve and reject.
	 */
	private static final String Action = "Action";
	private static final String Approve = "Approve";
	private static final String Reject = "Reject";

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// The hosting window must be the disbursement approval main window, or the cast fails;
		// this page registers itself there as the detail window.
		this.parent = (MainWinUTDisbursementApproval) this.winDisbursementApprovalDetail.getParent();
		this.parent.setWinDetail(this.winDisbursementApprovalDetail);

	}

	public void onClick$btnBack(Event e) {
		this.backTo(parent.getWinSummary(), this.winDisbursementApprovalDetail);
	}

	public void onClick$btnApprove(Event e) throws DraritorException {
		HashMap<String, Object> arg = new HashMap<String, Object>();
		arg.put(Action, Approve);
		showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"), arg);
	}

	@Override
	protected void confirmDialogDoYes(Map<String, Object> map) {
		DisbursementEngine disbursementEngine = (DisbursementEngine) ContextHelper.getApplicationContext().getBean("DisbursementEngine");
		String action = map.get(Action).toString();
		if (action.equals(Approve)) {
			AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("zul", this.parent.getCreateZul());
			args.put("title", CommonFns.getLabel("lbl.ut.disbursement.approvenotify"));
			if (avmData != null) {
				ReturnCode returnCode;
				try {
					returnCode = disbursementEngine.authorizeDisbursement(avmData);
					if (!returnCode.isError()) {
						args.put("Notification", CommonFns.getLabel("msg.common.approvesuccess", new Object[] { TransactionType.getCommandDescription(avmData.getTrxType()), MODULE_NAME, arg.get("productName") }));
					} else {
						args.put("Notification", CommonFns.getLabel("msg.common.approvefail", new Object[] { MODULE_NAME, arg.get("productName") }));
					}
				} catch (DraritorException e1) {
					// An engine exception is shown as the message for its code instead of the fail
					// label.
					args.put("Notification", MessageHelper.getMessage(e1.getCode(), new Object[0]));
				}
				this.navigateTo(ResourceHelper.getUtResource("zul.commonNotify"), args, this.winDisbursementApprovalDetail);
			}
		} else if (action.equals(Reject)) {
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("zul", this.parent.getCreateZul());
			args.put("title", CommonFns.getLabel("lbl.ut.disbursement.rejectnotify"));
			AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
			if (avmData != null) {
				try {
					// The payload is deserialized again and passed along with the note text typed
					// on this page.
					Disbursement disbursement = (Disbursement) Serialization.deserializedObject(avmData.getSerializedData());
					ReturnCode returnCode = disbursementEngine.rejectDisbursement(avmData, this.txtRejectionNote.getValue(), disbursement);
					if (!returnCode.isError()) {
						args.put("Notification", CommonFns.getLabel("msg.common.rejectsuccess", new Object[] { TransactionType.getCommandDescription(avmData.getTrxType()), MODULE_NAME, arg.get("productName") }));
					} else {
						args.put("Notification", CommonFns.getLabel("msg.common.rejectfail", new Object[] { MODULE_NAME, arg.get("productName") }));
					}
				} catch (DraritorException e1) {
					args.put("Notification", MessageHelper.getMessage(e1.getCode(), new Object[0]));
				}

				this.navigateTo(ResourceHelper.getUtResource("zul.commonNotify"), args, this.winDisbursementApprovalDetail);
			}

		}
	}

	/*
	 * For Validation
	 */
	public boolean doValidate() {
		boolean flag = true;
		if (ComponentValidation.isEmptyTextbox(this.txtRejectionNote, this.errRejectionNoteEmpty)) {
			flag = false;
		}
		return flag;
	}

	/**
	 * Validation runs before the dialog, so an empty note never reaches rejectDisbursement. The
	 * local arg map carries only the Action marker and hides the inherited arg within this method.
	 */
	public void onClick$btnReject(Event e) throws DraritorException {
		log.info("reject click");
		if (this.doValidate()) {
			Map<String, Object> arg = new HashMap<String, Object>();
			arg.put(Action, Reject);
			showConfirmDialog(CommonFns.getLabel("msg.common.rejectconfirmation"), arg);
		}
	}

}
