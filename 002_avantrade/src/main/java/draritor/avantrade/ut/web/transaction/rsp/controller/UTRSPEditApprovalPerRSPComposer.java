/*
 * Drives the screen where an approver checks an edited RSP record against its previous values and
 * then approves or rejects the edit. On compose, the window registers with its parent approval
 * composer. It then shows each old-value label only where that value differs from the new one. The
 * Approve and Reject buttons open a confirmation dialog whose map carries an action key.
 * confirmDialogDoYes reads that key, has RSPEngine authorize or reject a one-item OrderRSP, and
 * navigates to a notification page. The window's arg map is shared state and must hold "rsp",
 * "installmentPeriod" and "oldInstallmentPeriod".
 */
package draritor.avantrade.ut.web.transaction.rsp.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.ut.model.domain.OrderRSP;
import draritor.avantrade.ut.model.domain.RSP;
import draritor.avantrade.ut.model.engine.RSPEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class UTRSPEditApprovalPerRSPComposer extends CommonComposer
{

	private static final long serialVersionUID = -5412650904800431441L;
	private Window winRSPEditApprovalPerRSP;
	private UTRSPMainApprovalComposer parent;
	private static final Logger logger = LogManager.getLogger(UTRSPEditApprovalPerRSPComposer.class);

	private Textbox txtRejectionNote;
	private Label errRejectionNoteEmpty;
	private Label lblSalesNameNew, lblSalesNameOld, lblRspAmount, lblRspAmountOld, lblFeeAmount, lblFeeAmountOld,
			lblAdminFee, lblAdminFeeOld, lblInstallmentPeriod, lblInstallmentPeriodOld, lblInstallmentDate,
			lblInstallmentDateOld, lblDueDate, lblDueDateOld, lblSettlementAccount, lblSettlementAccountOld,
			lblPromoCode;

	/**
	 * The key and its two values go into the confirmation map and are compared again in
	 * confirmDialogDoYes, so both sides stay in step through these constants.
	 */
	private static final String Action = "Action";
	private static final String Approve = "Approve";
	private static final String Reject = "Reject";

	@Override

	public void doAfterCompose(Component comp) throws Exception
	{
		super.doAfterCompose(comp);
		// The window must be a child of one whose composer is UTRSPMainApprovalComposer, or this
		// cast throws ClassCastException; the parent is also used later for the back target and
		// the notification's zul.
		parent = (UTRSPMainApprovalComposer) winRSPEditApprovalPerRSP.getParent();
		parent.setWinPerConfirm(winRSPEditApprovalPerRSP);

		// Each old-value label is made visible only when its text differs from the new one, so an
		// unchanged field shows a single value.
		if (!lblSalesNameNew.getValue().equals(lblSalesNameOld.getValue())) {
			lblSalesNameOld.setVisible(true);
		}
		if (!lblRspAmount.getValue().equals(lblRspAmountOld.getValue())) {
			lblRspAmountOld.setVisible(true);
		}
		if (!lblFeeAmount.getValue().equals(lblFeeAmountOld.getValue())) {
			lblFeeAmountOld.setVisible(true);
		}
		if (!lblAdminFee.getValue().equals(lblAdminFeeOld.getValue())) {
			lblAdminFeeOld.setVisible(true);
		}
		// The period comes from arg rather than from a bound label, so both keys must be present
		// or toString throws NullPointerException. The new value always gets the months suffix,
		// e.g. 12 becomes "12 " plus the label; the old one is formatted only when it differs.
		String oldInstallmentPeriod = arg.get("oldInstallmentPeriod").toString();
		String newInstallmentPeriod = arg.get("installmentPeriod").toString();
		lblInstallmentPeriod.setValue(newInstallmentPeriod + " " + CommonFns.getLabel("lbl.ut.rsp.create.months"));
		if (!oldInstallmentPeriod.equals(newInstallmentPeriod)) {
			lblInstallmentPeriodOld.setValue(oldInstallmentPeriod + " " + CommonFns.getLabel("lbl.ut.rsp.create.months"));
			lblInstallmentPeriodOld.setVisible(true);
		}
		if (!lblInstallmentDate.getValue().equals(lblInstallmentDateOld.getValue())) {
			lblInstallmentDateOld.setVisible(true);
		}

		if (!lblDueDate.getValue().equals(lblDueDateOld.getValue())) {
			lblDueDateOld.setVisible(true);
		}

		if (!lblSettlementAccount.getValue().equals(lblSettlementAccountOld.getValue())) {
			lblSettlementAccountOld.setVisible(true);
		}
	}

	public void onClick$btnBack(Event e)
	{
		// Returns to the parent's detail window and passes this window to backTo.
		backTo(parent.getWinDetail(), winRSPEditApprovalPerRSP);
	}

	public boolean doValidate()
	{
		boolean flag = true;

		// Only the rejection note is checked, and its paired error label is handed to
		// ComponentValidation; an empty note makes the result false.
		if (ComponentValidation.isEmptyTextbox(txtRejectionNote, errRejectionNoteEmpty)) {
			flag = false;
		}

		return flag;
	}

	public void onClick$btnApprove(Event e) throws DraritorException
	{
		// Approving needs no note, so no validation runs before the confirmation.
		HashMap<String, Object> arg = new HashMap<String, Object>();
		arg.put(Action, Approve);
		showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"), arg);

	}

	public void onClick$btnReject(Event e) throws DraritorException
	{
		// Rejection is confirmed only once a note is entered, because doRejectUpdate stores the
		// note on the record.
		if (doValidate()) {
			Map<String, Object> arg = new HashMap<String, Object>();
			arg.put(Action, Reject);
			showConfirmDialog(CommonFns.getLabel("msg.common.rejectconfirmation"), arg);
		}

	}

	@Override
	protected void confirmDialogDoYes(Map<String, Object> map)
	{
		String action = map.get(Action).toString();
		// This default stands until the engine call returns a code.
		ReturnCode returnCode = ReturnCode.AVM_APPROVAL_PROCESS_FAILED;
		Map<String, Object> args = new HashMap<String, Object>();

		if (action.equals(Approve)) {
			try {
				args.put("zul", parent.getCreateZul());
				args.put("title", CommonFns.getLabel("lbl.ut.rsp.title.notify"));
				returnCode = doAuthorizeUpdate();

				// An error code still leads to the notification page, only with the not-complete
				// message; an exception instead logs, shows a message box and stays on this
				// window.
				if (!returnCode.isError()) {
					args.put("Notification", CommonFns.getLabel("msg.rsp.authorize.detailchecked"));
				} else {
					args.put("Notification", CommonFns.getLabel("msg.rsp.authorize.detailchecked.notcomplete"));
				}

				navigateTo(ResourceBundle.getBundle("ut").getString("zul.Notify"), args, winRSPEditApprovalPerRSP);

			} catch (Exception ex) {
				logger.error(ex.getMessage(), ex);
				try {
					Messagebox.show(CommonFns.getLabel("msg.rsp.authorize.detailchecked.notcomplete"));
				} catch (Exception mex) {
					logger.error(mex.getMessage(), mex);
				}
			}

		} else if (action.equals(Reject)) {
			try {
				args.put("zul", parent.getCreateZul());
				args.put("title", CommonFns.getLabel("lbl.ut.rsp.title.notify"));
				logger.debug("click button confirm reject");
				returnCode = doRejectUpdate();
				if (!returnCode.isError()) {
					args.put("Notification", CommonFns.getLabel("msg.rsp.reject.detailchecked"));
				} else {
					args.put("Notification", CommonFns.getLabel("msg.rsp.reject.detailchecked.notcomplete"));
				}

				navigateTo(ResourceBundle.getBundle("ut").getString("zul.Notify"), args, winRSPEditApprovalPerRSP);
			} catch (Exception ex) {
				logger.error(ex.getMessage(), ex);
				try {
					Messagebox.show(CommonFns.getLabel("msg.rsp.reject.detailchecked.notcomplete"));
				} catch (Exception mex) {
					logger.error(mex.getMessage(), mex);
				}
			}

		}
	}

	private ReturnCode doAuthorizeUpdate() throws DraritorException
	{
		RSPEngine rspEngine = (RSPEngine) ContextHelper.getApplicationContext().getBean("RSPEngine");

		// The single RSP from arg is wrapped in a one-item OrderRSP because the engine takes an
		// order, and UPDATE_RSP marks this as an edit approval.
		RSP rsp = (RSP) arg.get("rsp");
		List<RSP> transactions = new ArrayList<RSP>();
		transactions.add(rsp);

		OrderRSP order = new OrderRSP();
		order.setRsps(transactions);

		return rspEngine.rspAuthorize(TransactionType.UPDATE_RSP, order);
	}

	private ReturnCode doRejectUpdate() throws DraritorException
	{
		RSPEngine rspEngine = (RSPEngine) ContextHelper.getApplicationContext().getBean("RSPEngine");

		RSP rsp = (RSP) arg.get("rsp");
		// The note is set on the same RSP object from arg before the reject call, so it travels
		// with the order.
		rsp.setNote(txtRejectionNote.getValue());
		List<RSP> transactions = new ArrayList<RSP>();
		transactions.add(rsp);

		OrderRSP order = new OrderRSP();
		order.setRsps(transactions);

		ReturnCode result = rspEngine.rspReject(TransactionType.UPDATE_RSP, order);
		if (result.isError()) {

			return result;
		}

		return result;
	}
}
