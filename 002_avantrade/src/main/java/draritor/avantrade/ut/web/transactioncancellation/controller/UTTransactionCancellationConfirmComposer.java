/*
 * Confirms a single transaction cancellation request, with its note, before it is submitted.
 * doAfterCompose reads the transaction, the application type, the note and, for switching-out
 * trades, the target product from the window arguments and sets which rows show. On confirm,
 * doCancel sends the transaction and the note shown in lblNote to the cancellation engine. A
 * non-error code leads to the notify page with a message saying whether the cancellation was saved
 * directly or sent for approval, while an error code or a DraritorException is shown in the inline
 * error label.
 */
package draritor.avantrade.ut.web.transactioncancellation.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowTransaction;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.engine.TransactionCancellationEngine;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

@SuppressWarnings("serial")
public class UTTransactionCancellationConfirmComposer extends CommonComposer {

	/**
	 * used for serialization
	 */
	private static final long serialVersionUID = 1L;

	private static final Logger logger = LogManager.getLogger(UTTransactionCancellationConfirmComposer.class);

	private static final String TRANSACTION_CANCELLATION_ENGINE = "UTTransactionCancellationEngine";

	/**
	 * Passed with the transaction number as message parameters when an error code is shown.
	 */
	private static final String MODULE_NAME = "Transaction Cancellation";

	private AbstractMainWindowTransaction parent;

	private Window winUTTransactionCancellationConfirm;

	private short appType;

	private Transaction transaction;

	private Row rowSellingAgent;
	private Row rowBranchName;

	private Row rowSwitchToProductCode;
	private Row rowSwitchToProductName;

	private Label lblSwitchToProductCode;
	private Label lblSwitchToProductName;
	private Label lblNote;
	private Label errCommonError;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// Registers this window as the parent's confirm window; the parent's transaction window
		// and create page are later used by the back and confirm buttons.
		parent = (AbstractMainWindowTransaction) winUTTransactionCancellationConfirm.getParent();
		parent.setWinConfirm(winUTTransactionCancellationConfirm);

		// appType is read through toString, so any argument whose text parses as a short works; a
		// missing argument throws NullPointerException.
		appType = Short.valueOf(arg.get("appType").toString());
		transaction = (Transaction) arg.get("transaction");

		if (appType == ApplicationType.CUSTODIAN.getCode()) {
			rowSellingAgent.setVisible(true);
			rowBranchName.setVisible(false);
		} else if (appType == ApplicationType.SELLINGAGENT.getCode()) {
			rowSellingAgent.setVisible(false);
			rowBranchName.setVisible(true);
		}

		// Only a switching-out trade shows the switch-to rows, and for it both label arguments
		// must be present.
		if (transaction.getTrxType() == TrxType.SWITCHING_OUT.getCode()) {
			rowSwitchToProductCode.setVisible(true);
			rowSwitchToProductName.setVisible(true);

			lblSwitchToProductCode.setValue(arg.get("lblSwitchToProductCode").toString());
			lblSwitchToProductName.setValue(arg.get("lblSwitchToProductName").toString());
		} else {
			rowSwitchToProductCode.setVisible(false);
			rowSwitchToProductName.setVisible(false);
		}

		lblNote.setVisible(true);
		// The note argument is required, and this label's value is what doCancel later submits.
		lblNote.setValue(arg.get("txtNote").toString());
	}

	/**
	 * action for back button
	 * 
	 * @param e
	 */
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinTransaction(), winUTTransactionCancellationConfirm);
	}

	/**
	 * action for cancel button
	 * 
	 * @param e
	 */
	public void onClick$btnCancel(Event e) {
		onClick$btnClose(e);
	}

	/**
	 * action for confirm button
	 * 
	 * @param e
	 */
	public void onClick$btnConfirm(Event e) {
		// Clears any earlier error before a new attempt.
		errCommonError.setVisible(false);

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("zul", parent.getCreateZul());
		map.put("title", CommonFns.getLabel("lbl.ut.transactioncancellation.titlenotify"));

		try {
			ReturnCode result = doCancel();

			if (!result.isError()) {
				logger.debug("return code: " + result.name());
				// Two success codes pick the direct-save or sent-to-approval label and the CASA
				// codes show their message text; any other non-error code navigates with no
				// Notification entry.
				if (result.getCode() == ReturnCode.CANCELLATION_SUCCESSFULLY_INSERT.getCode()) {
					map.put("Notification", CommonFns.getLabel("lbl.ut.transactioncancellation.createnotifynoapproval"));
				} else if (result.getCode() == ReturnCode.CANCELLATION_SUCCESSFULLY_SEND_TO_APPROVAL.getCode()) {
					map.put("Notification", CommonFns.getLabel("lbl.ut.transactioncancellation.createnotifyapproval"));
				} else if (ReturnCode.CANCELLATION_FAIL_APPROVED_CASA_GL.equals(result)) {
					map.put("Notification", MessageHelper.getMessage(result));

				} else if (ReturnCode.CANCELLATION_FAIL_APPROVED_CASA_ESCROW.equals(result)) {
					map.put("Notification", MessageHelper.getMessage(result));
				} else if (ReturnCode.CANCELLATION_FAIL_APPROVED_CASA_NASABAH.equals(result)) {
					map.put("Notification", MessageHelper.getMessage(result));
				}

				navigateTo(ResourceHelper.getFoundationResource("zul.notify"), map, winUTTransactionCancellationConfirm);
			} else {
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				// The message for the code is filled with the module name and the transaction
				// number.
				errCommonError.setValue(MessageHelper.getMessage(result.getCode(), new Object[] { MODULE_NAME, transaction.getTrxNo() }));
			}

		} catch (DraritorException ex) {
			logger.error(ex.getMessage(), ex);
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			// An engine exception shows the message for its own code with no parameters, and the
			// user stays on this window.
			errCommonError.setValue(MessageHelper.getMessage(ex.getCode(), new Object[] {}));
		}
	}

	/**
	 * calling engine to cancel a transaction
	 * 
	 * @return
	 * @throws DraritorException
	 */
	private ReturnCode doCancel() throws DraritorException {
		TransactionCancellationEngine engine = (TransactionCancellationEngine) ContextHelper.getApplicationContext().getBean(TRANSACTION_CANCELLATION_ENGINE);

		ReturnCode result = engine.submitTransactionCancellation(transaction, lblNote.getValue());

		logger.debug("note: " + lblNote.getValue());

		return result;
	}
}
