/*
 * Drives a ZK window that shows a dividend change awaiting approval, pairing each confirmed value
 * with its previous value. After composing, it stores itself in the parent approval window and
 * shows an old-value label only where it differs from the new one. The Approve and Reject buttons
 * open a confirmation dialog and put the chosen action in its argument map; Reject first requires
 * a rejection note. On confirmation, confirmDialogDoYes uses the dividend engine to authorize or
 * reject the AVM data taken from the composer's arg map. It then navigates to the common
 * notification page with a message describing the outcome.
 */
package draritor.avantrade.ut.web.dividend.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.ut.model.domain.Dividend;
import draritor.avantrade.ut.model.engine.DividendEngine;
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

public class UTDividendApprovalEditDetailComposer extends CommonComposer {

	private static final long serialVersionUID = -3298421063697196878L;
	private Window winDividendApprovalEditDetail;
	private AbstractMainWindowApproval parent;
	/**
	 * Each Confirm label holds the new value and its Old twin holds the previous value; the Old
	 * one is made visible only when the two texts differ.
	 */
	private Label lblIssuerConfirm;
	private Label lblIssuerConfirmOld;
	private Label lblProductNameConfirm;
	private Label lblProductNameConfirmOld;
	private Label lblNAVDateConfirm;
	private Label lblNAVDateConfirmOld;
	private Label lblRecordDateConfirm;
	private Label lblRecordDateConfirmOld;
	private Label lblReinvestedDateConfirm;
	private Label lblReinvestedDateConfirmOld;
	private Label lblNAVUsedConfirm;
	private Label lblNAVUsedConfirmOld;
	private Label lblDividendTypeConfirm;
	private Label lblDividendTypeConfirmOld;
	private Label lblDividendValueConfirm;
	private Label lblDividendValueConfirmOld;
	/**
	 * The rejection note is checked only on Reject, and errRejectionNoteEmpty is the label handed
	 * to validation for an empty note.
	 */
	private Textbox txtRejectionNote;
	private Label errRejectionNoteEmpty;
	
	/**
	 * Key under which the AVM application data is read from the inherited arg map on either
	 * action.
	 */
	private static final String AVM_DATA = "AVMData";
	private static final String MODULE_NAME = "Devidend";
	
	/**
	 * The Action key and its two values are put into the map given to showConfirmDialog and read
	 * back in confirmDialogDoYes.
	 */
	private static final String Action = "Action";
	private static final String Approve = "Approve";
	private static final String Reject = "Reject";

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The parent must be a MainWinDividendApproval or this cast throws; the window is then
		// stored in it as its edit-detail window.
		parent = (MainWinDividendApproval) winDividendApprovalEditDetail
				.getParent();
		parent.setWinEditDetail(winDividendApprovalEditDetail);
		// equals is called on the new value, so that label must hold a non-null value; for
		// example, an unchanged issuer keeps its old label hidden.
		if (!lblIssuerConfirm.getValue().equals(lblIssuerConfirmOld.getValue())) {
			lblIssuerConfirmOld.setVisible(true);
		}
		if (!lblProductNameConfirm.getValue().equals(lblProductNameConfirmOld.getValue())) {
			lblProductNameConfirmOld.setVisible(true);
		}
		if (!lblNAVDateConfirm.getValue().equals(lblNAVDateConfirmOld.getValue())) {
			lblNAVDateConfirmOld.setVisible(true);
		}
		if (!lblRecordDateConfirm.getValue().equals(lblRecordDateConfirmOld.getValue())) {
			lblRecordDateConfirmOld.setVisible(true);
		}
		if (!lblReinvestedDateConfirm.getValue().equals(lblReinvestedDateConfirmOld.getValue())) {
			lblReinvestedDateConfirmOld.setVisible(true);
		}
		if (!lblNAVUsedConfirm.getValue().equals(lblNAVUsedConfirmOld.getValue())) {
			lblNAVUsedConfirmOld.setVisible(true);
		}
		if (!lblDividendTypeConfirm.getValue().equals(lblDividendTypeConfirmOld.getValue())) {
			lblDividendTypeConfirmOld.setVisible(true);
		}
		if (!lblDividendValueConfirm.getValue().equals(lblDividendValueConfirmOld.getValue())) {
			lblDividendValueConfirmOld.setVisible(true);
		}
	}

	/**
	 * Returns to the parent's summary window.
	 */
	public void onClick$btnBack(Event e) {
		this.backTo(parent.getWinSummary(), winDividendApprovalEditDetail);
	}

	public void onClick$btnApprove(Event e) throws DraritorException {
		// Approve needs no validation; only the action marker goes into the dialog's map.
		Map<String, Object> arg = new HashMap<String, Object>();
		arg.put(Action, Approve);
		this.showConfirmDialog(
				CommonFns.getLabel("msg.common.approveconfirmation"),
						arg);
	}
	
	/**
	 * Returns false when the note box is empty, passing the error label so the helper can flag it.
	 */
	public boolean doValidate() {
		boolean flag = true;
		if (ComponentValidation.isEmptyTextbox(txtRejectionNote, errRejectionNoteEmpty)) {
			flag = false;
		}
		return flag;
	}
	
	/**
	 * The confirmation dialog opens only when the rejection note is filled.
	 */
	public void onClick$btnReject(Event e) throws DraritorException {
		if (doValidate()) {
			Map<String,Object> arg = new HashMap<String, Object>();
			arg.put(Action, Reject);
			this.showConfirmDialog(CommonFns.getLabel("msg.common.rejectconfirmation"), arg);
		}
	}
	
	@Override
	protected void confirmDialogDoYes(Map<String, Object> arg) {

		// The engine is fetched by bean name from the application context on each confirmation.
		DividendEngine dividendEngine = (DividendEngine) ContextHelper
				.getApplicationContext().getBean("dividendEngine");
		// Any action other than Approve or Reject falls through both branches and does nothing.
		String action = arg.get(Action).toString();
		if (action.equals(Approve)){
			AVMApplicationData avmData = (AVMApplicationData) super.arg
					.get(AVM_DATA);
			// The notification page receives the zul to return to, a title, and a Notification
			// message.
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("zul", parent.getCreateZul());
			args.put("title", CommonFns.getLabel("lbl.ut.dividend.approvenotify"));
			
			// When no AVM data was passed, the engine is not called and no navigation happens.
			if (avmData != null) {
				try {
					ReturnCode returnCode = dividendEngine
							.authorizeDividend(avmData);
					// An error return code yields the generic failure message, while a thrown
					// DraritorException yields the message for its code instead.
					if (!returnCode.isError())
						args.put("Notification", CommonFns.getLabel(
								"msg.common.approvesuccess", new Object[] {
										TransactionType
												.getCommandDescription(avmData
														.getTrxType()),
										MODULE_NAME,
										lblProductNameConfirm.getValue()}));
					else
						args.put("Notification", CommonFns.getLabel(
								"msg.common.approvefail", new Object[] {
										MODULE_NAME, lblProductNameConfirm.getValue()}));
					
				} catch (DraritorException e1) {
					// A thrown exception's code is turned into its message through MessageHelper.
					args.put("Notification",
							MessageHelper.getMessage(e1.getCode()));
				}
				this.navigateTo(ResourceHelper.getUtResource("zul.commonNotify"), args,
						winDividendApprovalEditDetail);
			}
		} else if (action.equals(Reject)) {
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("zul", parent.getCreateZul());
			args.put("title", CommonFns.getLabel("lbl.ut.dividend.rejectnotify"));
			AVMApplicationData avmData = (AVMApplicationData) super.arg.get(AVM_DATA);
			if(avmData != null) {
				try {
					// Rejection needs the stored Dividend, which is rebuilt from the AVM data's
					// serialized form and passed with the note.
					Dividend dividend = (Dividend)Serialization.deserializedObject(avmData.getSerializedData());
					ReturnCode returnCode = dividendEngine.rejectDividend(avmData, txtRejectionNote.getValue(), dividend);
					// The success text names the command description of the transaction type, the
					// module and the product; the failure text leaves out the command description.
					if(!returnCode.isError())
						args.put("Notification", CommonFns.getLabel("msg.common.rejectsuccess", new Object[] {
								TransactionType.getCommandDescription(avmData.getTrxType()), 
								MODULE_NAME, lblProductNameConfirm.getValue()}));
					else
						args.put("Notification", CommonFns.getLabel("msg.common.rejectfail", new Object[] {
							MODULE_NAME, lblProductNameConfirm.getValue()}));
				} catch (DraritorException e1) {
					args.put("Notification", MessageHelper.getMessage(e1.getCode()));
				}
				navigateTo(ResourceHelper.getUtResource("zul.commonNotify"), args, winDividendApprovalEditDetail);
			}
		}
	}
	
}
