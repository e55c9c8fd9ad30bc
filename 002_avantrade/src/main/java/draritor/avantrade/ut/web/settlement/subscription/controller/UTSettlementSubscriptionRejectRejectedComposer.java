/*
 * Lists the current inputter's rejected subscription-settlement reject transactions in a grid with
 * a checkbox on each row, and cancels the checked ones after confirmation. refreshGrid loads the
 * rejected entries from the approval engine into a fresh model, and the row renderer deserializes
 * each entry's payload to fill the cells. A row's first child is its checkbox, and the select-all,
 * validation and cancellation code all rely on this. Delete opens a confirm dialog; on
 * confirmation each checked row is cancelled through the transaction engine and its result
 * reported, then select-all is cleared and the grid is reloaded.
 */
package draritor.avantrade.ut.web.settlement.subscription.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.engine.TransactionEngine;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class UTSettlementSubscriptionRejectRejectedComposer extends CommonComposer {

	private static final long serialVersionUID = 7630904846088543993L;
	private static final Logger log = LogManager.getLogger(UTSettlementSubscriptionRejectRejectedComposer.class);

	/**
	 * Enclosing window; the cast requires this window's parent to be an
	 * AbstractMainWindowRejected.
	 */
	private AbstractMainWindowRejected parent;
	private Window winUTSettlementSubscriptionRejectRejected;
	private Label errCommonError;
	private Label msgNoChecked;
	private Checkbox chkSelectAllCreate;
	private static final String MODULE_NAME = "Transaction";
	/**
	 * Date-time pattern used for the action time column.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());
	private Grid gridUTSettlementSubscriptionResubmit;
	@SuppressWarnings("unchecked")
	private ListModelList modelList;
	/**
	 * Key and value put into the confirm-dialog arguments so that confirmDialogDoYes can tell
	 * which action was confirmed.
	 */
	private static final String Action = "Action";
	private static final String Create = "Create";

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		log.debug("doAfterCompose");
		parent = (AbstractMainWindowRejected) winUTSettlementSubscriptionRejectRejected.getParent();
		parent.setWinRejectedList(winUTSettlementSubscriptionRejectRejected);

		gridUTSettlementSubscriptionResubmit.setRowRenderer(getRowRenderer());

		// The renderer is attached before the model is bound, so the first rendering already uses
		// it.
		refreshGrid();
	}

	private void refreshGrid() {
		try {

			AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
			UUID inputterId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
			@SuppressWarnings("unchecked")
			List<AVMApplicationData> resultList = avmEngine.getRejectedTransactions(inputterId,
					TransactionType.CREATE_SUBSCRIBE_REJECT_UT_SETTLEMENT.getCode());

			// A new model is built on every call, so reloading discards the previous rows together
			// with their checkbox states.
			modelList = new ListModelList();
			// A null or empty result leaves the model empty.
			if (resultList != null && resultList.size() > 0) {
				modelList.addAll(resultList);
			}

			gridUTSettlementSubscriptionResubmit.setModel(modelList);
		} catch (DraritorException ex) {
			log.error(ex.getMessage(), ex);
		}
	}

	private SerializableRowRenderer getRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -9160044902113407527L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderRow(row, (AVMApplicationData) data);
			}

			private void renderRow(Row row, AVMApplicationData data) throws Exception {
				// Only payloads that deserialize to a Transaction get cells; the row value keeps
				// the AVM entry so the cancel handler can recover it.
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				if (serializedData instanceof Transaction) {
					row.setValue(data);
					final Transaction transaction = (Transaction) serializedData;

					// The last approver recorded on the transaction is shown as the rejector.
					String rejectorName = transaction.getLastApprovedBy();

					// Added as the first child so that getFirstChild returns it in every checkbox
					// scan below.
					final Checkbox chk = new Checkbox();
					chk.setParent(row);
					chk.addEventListener(Events.ON_CHECK, new SerializableEventListener() {

						private static final long serialVersionUID = 8057993592329842631L;

						@Override
						public void onEvent(Event event) throws Exception {
							if (event.getName().equals(Events.ON_CHECK)) {
								@SuppressWarnings("rawtypes")
								List<Row> rows = gridUTSettlementSubscriptionResubmit.getRows().getChildren();
								// After each single check, the select-all box is set to whether
								// every row is now checked.
								if (doCheckAll(rows)) {
									chkSelectAllCreate.setChecked(true);
								} else {
									chkSelectAllCreate.setChecked(false);
								}
							}
						}
					});
					new Label(transaction.getTrxNo()).setParent(row);
					new Label(data.getRemarks()).setParent(row);
					new Label(rejectorName).setParent(row);
					new Label(sdf.format(data.getActionTime())).setParent(row);

				}
			}
		};
	}

	/**
	 * Returns true only when no row's checkbox is unchecked; an empty list gives true.
	 */
	private boolean doCheckAll(List<Row> rows) {
		boolean checked = true;
		for (Row row : rows) {
			Checkbox checkbox = (Checkbox) row.getFirstChild();
			if (!checkbox.isChecked()) {
				checked = false;
			}
		}
		return checked;
	}

	public void onClick$chkSelectAllCreate(Event e) {
		setCheckBox(chkSelectAllCreate, gridUTSettlementSubscriptionResubmit);
	}
	
	/**
	 * Copies the select-all state to the first-child checkbox of every row.
	 */
	private void setCheckBox(Checkbox checkbox, Grid grid) {
        List<Row> listRows = grid.getRows().getChildren();
        int rows = listRows.size();
        boolean state = checkbox.isChecked();

        for (int i = 0; i < rows; i++) {
            Row row = listRows.get(i);
            Checkbox chk = (Checkbox) row.getFirstChild();
            chk.setChecked(state);
        }
    }

	public void onClick$btnDeleteCreate(Event e) {

		// Clears any error left from an earlier attempt before validating.
		errCommonError.setVisible(false);
		@SuppressWarnings("unchecked")
		List<Row> listRows = gridUTSettlementSubscriptionResubmit.getRows().getChildren();

		// At least one row must be checked; otherwise the no-selection message is shown and no
		// dialog opens.
		if (doValidate(listRows)) {
			HashMap<String, Object> arg = new HashMap<>();
			arg.put(Action, Create);
			showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), arg);
		} else {
			msgNoChecked.setVisible(true);
		}
	}

	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {
		// The action value is set by onClick$btnDeleteCreate before the dialog opens.
		String action = args.get(Action).toString();
		List<Row> listRows = gridUTSettlementSubscriptionResubmit.getRows().getChildren();

		if (action.equals(Create)) {
			// Rows are handled one at a time, so a failure on one row does not stop the rest; each
			// outcome gets its own dialog naming the command description, module name and
			// transaction number.
			for (int i = 0; i < listRows.size(); i++) {

				Row row = listRows.get(i);
				Checkbox chk = (Checkbox) row.getFirstChild();
				if (chk.isChecked()) {

					TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext()
							.getBean("UTTransactionEngine");

					AVMApplicationData avmData = (AVMApplicationData) row.getValue();
					Transaction transaction = (Transaction) Serialization
							.deserializedObject(avmData.getSerializedData());

					// An error return code shows an error dialog, while a thrown DraritorException
					// writes its message into the inline error label and scrolls to it; after
					// several failures the label holds the last message.
					try {
						ReturnCode returnCode = transactionEngine.cancelTransaction(avmData);

						if (!returnCode.isError()) {
							showInformationDialog(
									CommonFns.getLabel("msg.common.cancelsuccess",
											new Object[] { TransactionType.getCommandDescription(avmData.getTrxType()),
													MODULE_NAME, transaction.getTrxNo() }));
						} else {
							showErrorDialog(MessageHelper.getMessage(returnCode.getCode(),
									new Object[] { MODULE_NAME, transaction.getTrxNo() }));
						}
					} catch (DraritorException e1) {
						errCommonError.setVisible(true);
						Clients.scrollIntoView(errCommonError);
						errCommonError.setValue(MessageHelper.getMessage(e1.getCode()));
					}
				}
			}
			// Runs after the loop; reloading rebuilds the rows from the engine's current rejected
			// list with new, unchecked checkboxes.
			chkSelectAllCreate.setChecked(false);
			refreshGrid();
		}
	}

	/**
	 * Returns true when any row is checked; an empty list gives false.
	 */
	public boolean doValidate(List<Row> rows) {
		boolean checked = false;
		for (Row row : rows) {
			Checkbox checkbox = (Checkbox) row.getFirstChild();
			if (checkbox.isChecked()) {
				checked = true;
			}
		}
		return checked;
	}
}
