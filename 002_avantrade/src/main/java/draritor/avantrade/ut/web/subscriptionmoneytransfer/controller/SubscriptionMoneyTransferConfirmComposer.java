package draritor.avantrade.ut.web.subscriptionmoneytransfer.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowTransaction;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.ut.model.domain.SubscriptionMoneyTransfer;
import draritor.avantrade.ut.model.engine.SubscriptionMoneyTransferEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModel;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

/**
 * Composer for Subscription Money transfer Confirm
 */
public class SubscriptionMoneyTransferConfirmComposer extends CommonComposer {
	/**
	 * Logger
	 */
	private static final Logger logger = LogManager
			.getLogger(SubscriptionMoneyTransferConfirmComposer.class);

	/**
	 * Automatic generated serial version id
	 */
	private static final long serialVersionUID = 1L;

	public static final String ARGS_LST_TRANSFER = "lstTransfer";

	private AbstractMainWindowTransaction parent;
	private Window winSubscriptionMoneyTransferConfirm;
	private Grid grid;
	private Label errCommonError;

	/**
	 * Running row number, increased once per rendered row in render order.
	 */
	private int ctr = 0;

	ArrayList<SubscriptionMoneyTransfer> lstTransfer;

	/**
	 * Module name for module that use this page.
	 */
	private static final String MODULE_NAME = "Subscription Money Transfer";

	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";

	private final NumberFormat numberFormatDecimal = new DecimalFormat(
			ResourceHelper.getUtResource(NOMINAL_FORMAT_PROPERTIES));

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
		// The enclosing window must be an AbstractMainWindowTransaction, otherwise the cast fails.
		// Registering this window lets the parent return to it.
		parent = (AbstractMainWindowTransaction) winSubscriptionMoneyTransferConfirm
				.getParent();
		parent.setWinConfirm(winSubscriptionMoneyTransferConfirm);

		grid.setRowRenderer(createGridRowRenderer());

		// The list passed under ARGS_LST_TRANSFER is both shown here and submitted unchanged on
		// confirm.
		lstTransfer = (ArrayList<SubscriptionMoneyTransfer>) arg
				.get(ARGS_LST_TRANSFER);
		ListModel lstModel = new ListModelList(lstTransfer);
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

				// Add Label No
				new Label(ctr + 1 + "").setParent(row);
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

			}
		};
	}

	/**
	 * Event On Click button Back
	 */
	public void onClick$btnBack() {
		// Returns to the parent's search window without submitting anything.
		backTo(parent.getWinSearch(), winSubscriptionMoneyTransferConfirm);
	}

	/**
	 * Event On Click button Confirm
	 */
	public void onClick$btnConfirm(Event e) throws DraritorException {
		// Submit the transfers and show the notification page
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("zul", parent.getCreateZul());
		args.put("title",
				CommonFns
						.getLabel("lbl.ut.subscriptionmoneytransfer.notificationtitle"));
		try {
			SubscriptionMoneyTransferEngine transferEngine = (SubscriptionMoneyTransferEngine) ContextHelper
					.getApplicationContext().getBean(
							"subscriptionMoneyTransferEngine");

			// Only DraritorException is caught below. Any other exception from the engine propagates
			// to the caller.
			ReturnCode result = transferEngine.submitSubscriptionMoneyTransfer(
					TransactionType.CREATE_SUBSCRIPTION_MONEY_TRANSFER,
					lstTransfer);

			if (!result.isError()) {
				args.put(
						"Notification",
						CommonFns
								.getLabel("lbl.ut.subscriptionmoneytransfer.notificationmessage"));
				navigateTo(ResourceHelper.getUtResource("zul.Notify"), args,
						winSubscriptionMoneyTransferConfirm);
			} else {
				// On an error code the user stays on this page. The code is turned into a message
				// with no arguments, and the label is scrolled into view.
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(MessageHelper.getMessage(
						result.getCode(), new Object[0]));
			}

		} catch (DraritorException je) {
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			// A thrown DraritorException reuses the generic update-failure label. The module name is
			// filled into the message for the exception's code.
			errCommonError
					.setValue(CommonFns.getLabel("msg.ut.product.failupdate",
							new Object[] { MessageHelper.getMessage(je.getCode(),
									new Object[] { MODULE_NAME }) }));
		}
	}
}
