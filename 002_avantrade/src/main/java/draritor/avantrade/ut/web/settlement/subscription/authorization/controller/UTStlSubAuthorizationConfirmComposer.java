/*
 * Shows the subscription settlement transactions chosen earlier in a grid, and on confirmation
 * either approves or cancels them through the settlement engine, then opens the notify page.
 * doAfterCompose reads the window arguments, registers this window with its parent authorization
 * window and binds the grid. The anonymous renderer fills each row using state set there: the
 * running number, the application type and the formatters. The same argument map feeds both the
 * grid and the engine calls, so the user confirms exactly the list that is submitted.
 */
package draritor.avantrade.ut.web.settlement.subscription.authorization.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSettlementAuthorization;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SettlementStatus;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.engine.AccountEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.ut.model.domain.Order;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.engine.SettlementEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Column;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class UTStlSubAuthorizationConfirmComposer extends CommonGridComposer {

	private static final long serialVersionUID = -1263463837545623101L;
	private Window winUTSettlementConfirm;

	private AbstractMainWindowSettlementAuthorization parent;

	private static final Logger log = LogManager.getLogger(UTStlSubAuthorizationConfirmComposer.class);

	/**
	 * Holds the "button" argument; onClick$btnConfirm only acts when it equals "authorize" or
	 * "reject", so any other value makes Confirm do nothing.
	 */
	private String ACTION = "";

	private ListModelList transactionModelList;

	/**
	 * Row counter shared with the renderer; doAfterCompose sets it to 1 and each rendered row
	 * takes the current value and then increments it, giving 1, 2, 3 down the grid.
	 */
	private int no;

	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";

	/**
	 * The decimal pattern comes from the UT resource key above and is used for the net, fee, tax
	 * and settlement amount cells.
	 */
	private final NumberFormat numberFormatDecimal = new DecimalFormat(
			ResourceHelper.getUtResource(NOMINAL_FORMAT_PROPERTIES));
	private final DateFormat dateFormat = new SimpleDateFormat(FormatterUtil.getDateFormat());
	private Row rowBranchName;
	private Row rowSellingAgentName;
	private Column colTrxDate;

	/**
	 * The application type passed in by the caller; it chooses which header rows and which date
	 * column are shown, and what goes in the fourth cell of each row.
	 */
	private short appType;

	@Override
	public void doAfterCompose(Component comp) throws Exception {

		super.doAfterCompose(comp);
		// The window's parent must be an AbstractMainWindowSettlementAuthorization or this cast
		// throws; registering this window lets the parent refer back to it.
		parent = (AbstractMainWindowSettlementAuthorization) winUTSettlementConfirm.getParent();
		parent.setWinSubPerConfirm(winUTSettlementConfirm);

		// The same "listTransaction" entry is read again by doApproveSettlement and
		// doRejectSettlement, so the rows shown are the transactions sent to the engine.
		List<Transaction> listTrx = (List<Transaction>) arg.get("listTransaction");

		transactionModelList = new ListModelList(listTrx);
		gridResult.setModel(transactionModelList);
		gridResult.setRowRenderer(createGridRowRenderer());

		// A missing "button" argument throws a NullPointerException here, because toString is
		// called on the result.
		ACTION = arg.get("button").toString();

		no = 1;

		// Unboxing throws if "appType" is absent; for a type that is neither selling agent nor
		// custodian, the visibility of these rows and the column is left as declared in the page.
		appType = (Short) arg.get("appType");

		// show or hide fields depending on the application type
		if (appType == ApplicationType.SELLINGAGENT.getCode()) {
			rowBranchName.setVisible(true);
			rowSellingAgentName.setVisible(false);
			colTrxDate.setVisible(false);
		} else if (appType == ApplicationType.CUSTODIAN.getCode()) {
			rowBranchName.setVisible(false);
			rowSellingAgentName.setVisible(true);
			colTrxDate.setVisible(true);
		}

	}

	protected SerializableRowRenderer createGridRowRenderer() {

		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 7812915530749740174L;

			public void render(Row row, Object data) throws Exception {

				renderDataRow(row, (Transaction) data);

			}

			// Adds cells in the grid's column order: number, transaction number, CIF, date slot,
			// investment account, account, customer name, four amounts, status and note.
			private void renderDataRow(Row row, Transaction transaction) throws DraritorException {

				UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper
						.getApplicationContext().getBean("UTReferenceLookupEngine");

				ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
						.getApplicationContext().getBean("ReferenceLookupEngine");

				AccountEngine accountEngine = (AccountEngine) ContextHelper.getApplicationContext()
						.getBean("accountEngine");
				
				new Label(no++ + "").setParent(row);
				new Label(transaction.getTrxNo()).setParent(row);
				new Label(transaction.getCifBank()).setParent(row);
				
				// For selling agents the date column is hidden, but an empty label still fills its
				// slot so the later cells stay under their own columns.
				if(appType == ApplicationType.SELLINGAGENT.getCode()){
					new Label().setParent(row);
				}else if(appType == ApplicationType.CUSTODIAN.getCode()){
					new Label(dateFormat.format(transaction.getTrxDate())).setParent(row);
				}
				
				new Label(transaction.getInvAccountNo()).setParent(row);
				new Label(transaction.getAccountNo()).setParent(row);
				new Label(transaction.getCustomerFullName()).setParent(row);
				
				new Label(numberFormatDecimal.format(transaction.getNetAmount())).setParent(row);
				new Label(numberFormatDecimal.format(transaction.getFeeAmount())).setParent(row);
				new Label(numberFormatDecimal.format(transaction.getTaxAmount())).setParent(row);
				new Label(numberFormatDecimal.format(transaction.getSettlementAmount())).setParent(row);

				// A known status becomes a label key such as "enum.ut.settlement." followed by the
				// enum's value, and that key is looked up for display; a null status gives an
				// empty cell.
				if (transaction.getSettlementStatus() != null) {
					new Label(CommonFns.getLabel("enum.ut.settlement."
							+ SettlementStatus.fromShort(transaction.getSettlementStatus().shortValue()).getValue())).setParent(row);
				} else
					new Label("").setParent(row);

				new Label(transaction.getNote()).setParent(row);

			}

		};

	}

	/**
	 * Returns to the parent's detail window and leaves this confirmation window.
	 */
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinSubDetail(), winUTSettlementConfirm);
	}

	/**
	 * Builds the arguments for the notify page; the zul entry is the parent's create page, and the
	 * title is the subscription notify label.
	 */
	public void onClick$btnConfirm(Event e) {
		ReturnCode returnCode = null;
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.ut.settlement.subscriptiontitlenotify"));

		// The composer is passed to the notify page only on success. If an exception is thrown, the
		// notify page shows the not-complete label.
		if (ACTION.equals("authorize")) {
			try {
				log.debug("click button confirm subs settlement");
				returnCode = doApproveSettlement();
				// The engine's message is shown whether or not the call succeeded; a null return
				// code would throw and end in the catch block below.
				if (!returnCode.isError()) {
					args.put("Notification", MessageHelper.getMessage(returnCode));
					args.put("composer", parent.getSubPerProductComposer());
					log.debug("do approve Settlement Success");
				} else {
					args.put("Notification", MessageHelper.getMessage(returnCode));
					log.debug("do approve Settlement failed");
				}
				navigateTo(ResourceHelper.getUtResource("zul.utSettlementNotify"), args, winUTSettlementConfirm);

			} catch (Exception ex) {
				log.error(ex.getMessage(), ex);
				args.put("Notification", CommonFns.getLabel("msg.ut.settlement.detailchecked.notcomplete"));
				navigateTo(ResourceHelper.getUtResource("zul.utSettlementNotify"), args, winUTSettlementConfirm);
			}
		}

		// This is a separate check rather than else-if, but ACTION holds one value, so at most one
		// of the two branches runs per click.
		if (ACTION.equals("reject")) {
			try {
				log.debug("click button reject subs settlement");
				returnCode = doRejectSettlement();
				if (!returnCode.isError()) {
					args.put("Notification", MessageHelper.getMessage(returnCode));
					args.put("composer", parent.getSubPerProductComposer());
					log.debug("do reject Settlement Success");
				} else {
					args.put("Notification", MessageHelper.getMessage(returnCode));
					log.debug("do reject Settlement failed");
				}
				navigateTo(ResourceHelper.getUtResource("zul.utSettlementNotify"), args, winUTSettlementConfirm);

			} catch (Exception ex) {
				log.error(ex.getMessage(), ex);
				args.put("Notification", CommonFns.getLabel("msg.ut.settlement.detailrejected.notcomplete"));
				navigateTo(ResourceHelper.getUtResource("zul.utSettlementNotify"), args, winUTSettlementConfirm);
			}
		}

	}

	/**
	 * Wraps the listed transactions in a new Order and asks the UT settlement engine to approve
	 * them as a subscription settlement.
	 */
	private ReturnCode doApproveSettlement() throws DraritorException {
		SettlementEngine settlementEngine = (SettlementEngine) ContextHelper.getApplicationContext()
				.getBean("UTSettlementEngine");
		List<Transaction> transactions = (List<Transaction>) arg.get("listTransaction");

		Order order = new Order();
		order.setTransactions(transactions);

		return settlementEngine.approveSettlement(TransactionType.CREATE_SUBSCRIBE_UT_SETTLEMENT, order);
	}

	/**
	 * Mirrors doApproveSettlement but calls cancelSettlement, so a rejection uses the same order
	 * and transaction type.
	 */
	private ReturnCode doRejectSettlement() throws DraritorException {
		SettlementEngine settlementEngine = (SettlementEngine) ContextHelper.getApplicationContext()
				.getBean("UTSettlementEngine");
		List<Transaction> transactions = (List<Transaction>) arg.get("listTransaction");
		Order order = new Order();
		order.setTransactions(transactions);

		return settlementEngine.cancelSettlement(TransactionType.CREATE_SUBSCRIBE_UT_SETTLEMENT, order);
	}

}
