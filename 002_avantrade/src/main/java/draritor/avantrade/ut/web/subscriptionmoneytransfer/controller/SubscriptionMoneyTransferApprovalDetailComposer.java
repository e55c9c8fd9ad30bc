/*
 * Shows the subscription money transfers passed in under "lstTransfer" in a grid where each row
 * has a checkbox and its own rejection note box, and lets the user authorize or reject the checked
 * rows. Approve and Reject do not call the engine. They open the approval confirmation page with
 * the chosen transfers and an ACTION value. confirmDialogDoYes reads ACTION to run doAuthorize or
 * doReject, which get the engine bean, submit, and open a notification page. Row selection comes
 * from lstCheckbox, which is filled as rows render, while the reject path instead walks grid rows
 * by index against lstModel.
 */
package draritor.avantrade.ut.web.subscriptionmoneytransfer.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.ut.model.domain.SubscriptionMoneyTransfer;
import draritor.avantrade.ut.model.engine.SubscriptionMoneyTransferEngine;
import draritor.avantrade.ut.web.util.CheckBoxValueWrapper;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class SubscriptionMoneyTransferApprovalDetailComposer extends	CommonComposer {

	private static final Logger logger = LogManager
			.getLogger(SubscriptionMoneyTransferApprovalDetailComposer.class);
	private static final long serialVersionUID = 1L;

	public static final String ARGS_LST_TRANSFER = "lstTransfer";

	/**
	 * Set in doAfterCompose; its summary window is where Back returns and its create zul goes to
	 * the notification page.
	 */
	private AbstractMainWindowApproval parent;
	private Window winSubscriptionMoneyTransferApprovalDetail;
	private Grid grid;
	private Checkbox chkAll;
	private Textbox txtRejectionNote;
	private Label errRejectionNoteEmpty;
	private Label lblTransferErrorMessage;
	private Label errCheckEmpty;
	/**
	 * Wraps lstTransfer; the reject code reads element i for grid row i, so row order must match
	 * model order.
	 */
	private ListModelList lstModel;

	/**
	 * Incremented once per rendered row, so the first rendered row is numbered 1, the second 2.
	 */
	private int ctr = 0;
	/**
	 * Key under which the confirmation arguments, and later the confirmDialogDoYes map, carry
	 * AUTHORIZE or REJECT.
	 */
	private static final String ACTION = "ACTION";
	private static final String AUTHORIZE = "AUTHORIZE";
	private static final String REJECT = "REJECT";

	// List to contains all checkbox that in grid
	private List<CheckBoxValueWrapper<SubscriptionMoneyTransfer>> lstCheckbox = new ArrayList<CheckBoxValueWrapper<SubscriptionMoneyTransfer>>();

	/**
	 * The list handed in through arg; lstAuthorizeTransfer and lstRejectTransfer hold what was
	 * last sent to the confirmation page.
	 */
	ArrayList<SubscriptionMoneyTransfer> lstTransfer;
	ArrayList<SubscriptionMoneyTransfer> lstAuthorizeTransfer;
	ArrayList<SubscriptionMoneyTransfer> lstRejectTransfer;

	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";

	/**
	 * Pattern comes from UT resources under NOMINAL_FORMAT_PROPERTIES; both Nominal columns use
	 * it.
	 */
	private final NumberFormat numberFormatDecimal = new DecimalFormat(
			ResourceHelper.getUtResource(NOMINAL_FORMAT_PROPERTIES));

	private static final String ZUL_APPROVAL_CONFIRMATION_PAGE = "zul.subscriptionMoneyTransferApprovalConfirmation";

	/**
	 * Mehtod that called after the container's doAfterCompose phase.
	 * 
	 * This method run first before other method in this class
	 * 
	 * @param comp
	 *            Component
	 */
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The window's parent must be an AbstractMainWindowApproval, or this cast throws
		// ClassCastException.
		parent = (AbstractMainWindowApproval) winSubscriptionMoneyTransferApprovalDetail
				.getParent();
		parent.setWinDetail(winSubscriptionMoneyTransferApprovalDetail);

		// The renderer is installed before the model so it is in place when the model's rows are
		// rendered.
		grid.setRowRenderer(createGridRowRenderer());

		// Unchecked cast: arg must hold an ArrayList of transfers under ARGS_LST_TRANSFER.
		lstTransfer = (ArrayList<SubscriptionMoneyTransfer>) arg
				.get(ARGS_LST_TRANSFER);
		lstModel = new ListModelList(lstTransfer);
		grid.setModel(lstModel);

	}

	/**
	 * Implement interface RowRenderer
	 */
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 3543102066774887215L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (SubscriptionMoneyTransfer) data);
			}

			private void renderDataRow(Row row, SubscriptionMoneyTransfer data)
					throws DraritorException {
				/* Build Column "Select All Row" */
				// Add checkBox that contains transfer data
				Checkbox chk = new Checkbox();
				// The checkbox is the row's first child; the reject code only handles rows whose
				// first child is a Checkbox.
				chk.setParent(row);
				// Pairs each checkbox with its transfer so getCheckedValue and onCheck$chkAll can
				// work without walking the grid.
				lstCheckbox.add(new CheckBoxValueWrapper<SubscriptionMoneyTransfer>(
						chk, data));
				chk.addEventListener("onCheck",
						new SerializableEventListener() {
							@Override
							public void onEvent(Event event) throws Exception {
								Checkbox chk = (Checkbox) event.getTarget();
								// Unchecking any row clears chkAll; checking rows never sets
								// chkAll back, even when every row ends up checked.
								if (!chk.isChecked()) {
									chkAll.setChecked(false);
								}
							}
						});

				// Add Label No
				new Label(ctr + 1 + "").setParent(row);
				// The label above adds ctr + 1 as an int before joining the empty string, so ctr 0
				// shows "1".
				ctr++;

				// Add Label Subscription Account No
				new Label(data.getSubsAccountNo()).setParent(row);

				// Add Label Subscription Account Name
				new Label(data.getSubsAccountName()).setParent(row);

				// Add Label Nominal
				new Label(numberFormatDecimal.format(data.getNominal()))
						.setParent(row);

				// Add Label Cash Account No
				new Label(data.getFundCashAccountNo()).setParent(row);

				// Add Label Cash Account Name
				new Label(data.getFundCashAccountName()).setParent(row);

				// Add Label Nominal
				new Label(numberFormatDecimal.format(data.getNominal()))
						.setParent(row);

				// Add Label Fund Settlement Bank
				new Label("KSEIIDJ1").setParent(row);

				// Add Label Control No
				new Label("DMN69").setParent(row);

				// Add Label Fund Settlement Status
				new Label(data.getSettlementStatus()).setParent(row);

				// Add Textbox Rejection Notes
				Textbox tb = new Textbox();
				// Caps each per-row rejection note at 200 characters.
				tb.setMaxlength(200);
				// Added last so it is the row's last child, which the reject code casts to
				// Textbox.
				tb.setParent(row);
			}
		};
	}

	/**
	 * Event On Click button Back
	 */
	public void onClick$btnBack() {
		// Returns to the summary window held by the parent approval window.
		backTo(parent.getWinSummary(), winSubscriptionMoneyTransferApprovalDetail);
	}

	/**
	 * Event On Click button Authorize
	 */
	public void onClick$btnApprove(Event e) throws DraritorException {
		// With nothing checked, only the error label is shown and no navigation happens.
		if (getCheckedValue().isEmpty()) {
			errCheckEmpty.setVisible(true);
		} else {
			// navigate to confirmation page with doAuthorize action
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("Notifications",
					"Subscription Money Transfer has been Authorized");
			args.put("invManager", arg.get("invManager"));
			// Taken at click time; doAuthorize later reads the checkboxes again when the action is
			// confirmed.
			lstAuthorizeTransfer = getCheckedValue();
			args.put("listSubsMoneyTrf", lstAuthorizeTransfer);
			args.put(ACTION, AUTHORIZE);
			navigateTo(
					ResourceHelper.getUtResource(ZUL_APPROVAL_CONFIRMATION_PAGE),
					args, winSubscriptionMoneyTransferApprovalDetail);
		}
	}

	/**
	 * Event On Click button Reject
	 */

	public void onClick$btnReject(Event e) throws DraritorException {

		// Reject needs at least one checked row and then a non-empty shared note from doValidate;
		// a failed validation does nothing here.
		if (getCheckedValue().isEmpty()) {
			errCheckEmpty.setVisible(true);
		} else if (doValidate()) {
			// navigate to confirmation page with doReject action
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("Notifications",
					"Subscription Money Transfer has been Authorized");
			args.put("invManager", arg.get("invManager"));
			lstRejectTransfer = new ArrayList<>();

			// Rows are read by position so index i also selects lstModel element i.
			List<Row> trfRows = grid.getRows().getChildren();
			Textbox txtNote = new Textbox();
			Checkbox chk = new Checkbox();

			for (int i = 0; i < trfRows.size(); i++) {
				Row row = trfRows.get(i);

				// Rows whose first child is not a Checkbox are skipped.
				chk = null;
				Component child = row.getFirstChild();
				if (child instanceof Checkbox) {
					chk =  (Checkbox) child;
					txtNote =  (Textbox) row.getLastChild();

					if (chk.isChecked()) {
						SubscriptionMoneyTransfer trf = (SubscriptionMoneyTransfer) lstModel
								.get(i);
						// Writes the row's own note onto the transfer object held in lstModel, so
						// the change stays on that object.
						trf.setRejectionNotes(txtNote.getValue());
						lstRejectTransfer.add(trf);
					}
				}
			}
			args.put("listSubsMoneyTrf", lstRejectTransfer);
			// The shared note from txtRejectionNote travels separately from the per-row notes.
			args.put("rejectionNotes", txtRejectionNote.getValue());
			args.put(ACTION, REJECT);
			navigateTo(
					ResourceHelper.getUtResource(ZUL_APPROVAL_CONFIRMATION_PAGE),
					args, winSubscriptionMoneyTransferApprovalDetail);
		}
	}

	/**
	 * Mehtod for form validation
	 * 
	 * @return boolean
	 */
	public boolean doValidate() {
		// Returns false when ComponentValidation reports txtRejectionNote empty;
		// errRejectionNoteEmpty is passed in alongside it.
		boolean flag = true;

		// Validation on component
		if (ComponentValidation.isEmptyTextbox(txtRejectionNote,
				errRejectionNoteEmpty))
			flag = false;

		return flag;
	}

	/**
	 * Method that will be called if the user click OK button on the dialog.
	 */
	@Override
	protected void confirmDialogDoYes(Map<String, Object> map) {
		// The map must carry ACTION; a missing value throws NullPointerException on toString.
		// Values other than AUTHORIZE or REJECT do nothing.
		String action = map.get(ACTION).toString();
		ReturnCode returnCode = null;

		if (AUTHORIZE.equals(action)) {
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("zul", parent.getCreateZul());
			args.put("title", CommonFns
					.getLabel("lbl.ut.subscriptionmoneytransfer.approval.notification.approve"));

			try {
				// The error flag of the returned code only picks the success or fail label; both
				// cases open the notification page.
				returnCode = doAuthorize();
				if (!returnCode.isError())
					args.put("Notification", CommonFns
							.getLabel("msg.ut.subscriptionmoneytransfer.approval.approve.success"));
				else
					args.put("Notification", CommonFns
							.getLabel("msg.ut.subscriptionmoneytransfer.approval.approve.fail"));

				navigateTo(ResourceHelper.getUtResource("zul.Notify"), args,
						winSubscriptionMoneyTransferApprovalDetail);
			} catch (Exception ex) {
				// An exception is only logged; no notification page opens, so the detail window
				// stays shown.
				logger.error(ex.getMessage(), ex);
			}
		} else if (REJECT.equals(action)) {
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("zul", parent.getCreateZul());
			args.put("title", CommonFns
					.getLabel("lbl.ut.subscriptionmoneytransfer.approval.notification.reject"));

			try {
				// Same flow as the authorize branch, with reject labels and doReject.
				returnCode = doReject();
				if (!returnCode.isError())
					args.put("Notification", CommonFns
							.getLabel("msg.ut.subscriptionmoneytransfer.approval.reject.success"));
				else
					args.put("Notification", CommonFns
							.getLabel("msg.ut.subscriptionmoneytransfer.approval.reject.fail"));

				navigateTo(ResourceHelper.getUtResource("zul.Notify"), args,
						winSubscriptionMoneyTransferApprovalDetail);
			} catch (Exception ex) {
				logger.error(ex.getMessage(), ex);
			}
		}
	}

	/**
	 * Authorizes the checked transfers through the engine
	 */
	private ReturnCode doAuthorize() throws DraritorException {
		// Get the bean from engine
		SubscriptionMoneyTransferEngine subscriptionMoneyTransferEngine = (SubscriptionMoneyTransferEngine) ContextHelper
				.getApplicationContext().getBean("subscriptionMoneyTransferEngine");

		// Read again from the checkboxes, so it reflects their state when the action is confirmed.
		List<SubscriptionMoneyTransfer> moneyTransfers =  getCheckedValue();

		return subscriptionMoneyTransferEngine.authorize(moneyTransfers);
	}

	/**
	 * Rejects the checked transfers, each with its own rejection note
	 */
	private ReturnCode doReject() throws DraritorException {
		// Get the bean from engine
		SubscriptionMoneyTransferEngine subscriptionMoneyTransferEngine = (SubscriptionMoneyTransferEngine) ContextHelper
				.getApplicationContext().getBean("subscriptionMoneyTransferEngine");

		// Built the same way as in onClick$btnReject, so each checked transfer carries its row's
		// note again.
		List<SubscriptionMoneyTransfer> moneyTransfers = new ArrayList<>();

		List<Row> trfRows = grid.getRows().getChildren();
		Textbox txtNote = new Textbox();
		Checkbox chk = new Checkbox();

		for (int i = 0; i < trfRows.size(); i++) {
			Row row = trfRows.get(i);

			chk = null;
			Component child = row.getFirstChild();
			if (child instanceof Checkbox) {
				chk = (Checkbox) child;
				txtNote = (Textbox) row.getLastChild();

				if (chk.isChecked()) {
					SubscriptionMoneyTransfer trf = (SubscriptionMoneyTransfer) lstModel
							.get(i);
					trf.setRejectionNotes(txtNote.getValue());
					moneyTransfers.add(trf);
				}
			}
		}
		// The engine gets both the transfers with per-row notes and the shared note text.
		ReturnCode result = subscriptionMoneyTransferEngine.reject(
				moneyTransfers, txtRejectionNote.getValue());
		return result;
	}

	public void onCheck$chkAll(Event e) {
		// Check all data from checkbox list
		for (CheckBoxValueWrapper<SubscriptionMoneyTransfer> chkWrapper : lstCheckbox) {
			// Applies chkAll's new state to every rendered row checkbox, checking or clearing all
			// of them.
			chkWrapper.getCheckbox().setChecked(chkAll.isChecked());
		}
	}

	private ArrayList<SubscriptionMoneyTransfer> getCheckedValue() {
		// A local list that hides the field of the same name; it is built fresh on each call in
		// render order and is empty when nothing is checked.
		ArrayList<SubscriptionMoneyTransfer> lstTransfer = new ArrayList<>();

		// iterate all row in grid
		for (CheckBoxValueWrapper<SubscriptionMoneyTransfer> chkWrapper : lstCheckbox) {

			// if row checked will add to the list
			if (chkWrapper.getCheckbox().isChecked()) {
				lstTransfer.add(chkWrapper.getValue());
			}
		}

		return lstTransfer;
	}
}
