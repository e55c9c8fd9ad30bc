/*
 * Shows the transactions chosen on the approval detail page and, when the action is a
 * cancellation, submits them and moves to a notification page. doAfterCompose reads the product's
 * decimal settings into number patterns, binds the passed transaction list to the grid and records
 * the action from the "button" argument; the renderer then numbers rows from the no counter. On
 * confirm, doSubmitCancel gives each transaction its own random batch id, wraps all of them in one
 * Order and hands it to the order management engine with the transaction type from the arguments.
 * Back returns to the parent's detail window.
 */
package draritor.avantrade.ut.web.ordermanagement.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowListDetail;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.ut.model.domain.Order;
import draritor.avantrade.ut.model.domain.OrderManagementTransaction;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.engine.OrderManagementEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

/**
 * This class is used to handle confirm order management cancellation
 */

public class UTOrderManagementConfirmComposer extends CommonGridComposer {

	private static final long serialVersionUID = 6088831526676316727L;
	private Window winOrderManagementConfirm;
	private AbstractMainWindowListDetail parent;
	private Label errCommonError;

	private static final Logger log = LogManager
			.getLogger(UTOrderManagementConfirmComposer.class);

	/**
	 * Action name from the "button" argument; only "cancel" makes confirm submit anything.
	 */
	private String ACTION = "";
	/**
	 * Running row number for the renderer, set to 1 in doAfterCompose and incremented for each
	 * rendered row.
	 */
	private int no;

	private ListModelList transactionModelList;

	private String formatUnit;
	private String formatAmount;
	

	/**
	 * doAfterCompose method
	 * 
	 * @param comp
	 * @throws Exception
	 */
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// get parent composer object
		parent = (AbstractMainWindowListDetail) this.winOrderManagementConfirm
				.getParent();
		// The cast above requires the enclosing component to be an AbstractMainWindowListDetail;
		// this window is then registered as its confirm window.
		parent.setWinConfirm(winOrderManagementConfirm);
		
		UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("UTReferenceLookupEngine");

		Product product = utReferenceLookupEngine
				.getProductById((UUID) this.arg.get("productId"));
		
		// Patterns come from the product's unit and amount decimal counts and are applied to the
		// unit, net amount and fee columns.
		formatUnit=FormatterUtil.getDecimalFormat(product.getUnitDecimal());
		formatAmount=FormatterUtil.getDecimalFormat(product.getAmountDecimal());

		// get trx from parent list trx
		List<Transaction> listTrx = (List<Transaction>) arg.get("listTransaction");

		// Fill list with model
		transactionModelList = new ListModelList(listTrx);
		// The grid shows the passed list as it is, without paging.
		gridResult.setModel(transactionModelList);
		gridResult.setRowRenderer(createGridRowRenderer());
		// A missing "button" argument throws a NullPointerException here.
		ACTION = arg.get("button").toString();
		this.no = 1;
	}

	/**
	 * createGridRowRenderer method
	 * 
	 * @return
	 */
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 3178806702574929853L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (OrderManagementTransaction) data);

			}

			// Columns follow the detail page's order without the checkbox; the post-increment of
			// no gives the first rendered row number 1.
			private void renderDataRow(Row row,
					OrderManagementTransaction orderManagementTransaction)
					throws DraritorException {

				// type no
				new Label(no++ + "").setParent(row);

				// transactionNo
				new Label(orderManagementTransaction.getTrxNo()).setParent(row);

				SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
				Calendar cal = Calendar.getInstance();
				Date trxDate = orderManagementTransaction.getTrxDate();
				cal.setTime(trxDate);

				// Trx Date
				new Label(sdf.format(cal.getTime())).setParent(row);

				// CifBank
				new Label(orderManagementTransaction.getCifBank())
						.setParent(row);

				// accNo
				new Label(orderManagementTransaction.getAccNo()).setParent(row);

				// CustName
				new Label(orderManagementTransaction.getCustName())
						.setParent(row);

				// CustBranching
				new Label(orderManagementTransaction.getBranchName())
						.setParent(row);

				NumberFormat numberFormatUnit = new DecimalFormat(
						formatUnit.toString());
				NumberFormat numberFormatAmount = new DecimalFormat(
						formatAmount.toString());

				// type Unit
				new Label(numberFormatUnit.format(
						orderManagementTransaction.getOrderUnit()) + "")
						.setParent(row);

				// Type Amount
				new Label(numberFormatAmount.format(orderManagementTransaction
						.getNetAmount()) + "").setParent(row);

				// Type Fee
				new Label(numberFormatAmount.format(orderManagementTransaction
						.getFeeAmount()) + "").setParent(row);

			}
		};
	}

	/**
	 * onClick$btnConfirm method
	 * 
	 * @param e
	 * @throws DraritorException
	 */
	public void onClick$btnConfirm(Event e) throws DraritorException {

		ReturnCode returnCode = null;
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("zul", parent.getCreateZul());
		args.put("transactionTypeSubmit", this.arg.get("transactionTypeSubmit"));


		// Any other action value, such as approve or reject, leaves the click without effect.
		if (ACTION.equals("cancel")) {

			// An exception keeps the user on this page with its message shown, as the approval
			// confirmation does.
			try {
				returnCode = doSubmitCancel();
				// Both outcomes put the engine's message into the notification arguments and
				// navigate; the error flag only changes the log line.
				if (!returnCode.isError()) {
					args.put("Notification", MessageHelper.getMessage(returnCode));
					log.debug("data successfully insert");
				} else {
					args.put("Notification", MessageHelper.getMessage(returnCode));
					log.debug("data failed insert");
				}
				navigateTo(ResourceHelper.getUtResource("zul.Notify"), args, winOrderManagementConfirm);
			} catch (Exception ex) {
				// Catches failures from submission, message lookup and navigation alike; the
				// message is shown in errCommonError, which is scrolled into view.
				log.error(ex.getMessage(), ex);
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(ex.getMessage());
			}

		}
	}

	/**
	 * doSubmitCancel method return to @ReturnCode object
	 */
	@SuppressWarnings("unchecked")
	private ReturnCode doSubmitCancel() throws DraritorException {
		ReturnCode result;
		OrderManagementEngine orderManagementEngine = (OrderManagementEngine) ContextHelper
				.getApplicationContext().getBean("OrderManagementEngine");
		// one order, each transaction with its own batch id
		List<Transaction> transactions = new ArrayList<Transaction>();
		// Each transaction from the arguments gets a new random batch id before being added, so no
		// two in the order share a batch id.
		List<Transaction> temp = (List<Transaction>) this.arg.get("listTransaction");
		for (Transaction trx : temp) {
			trx.setBatchId(UUID.randomUUID());
			transactions.add(trx);
		}
		// All selected transactions travel to the engine in a single Order.
		Order order = new Order();
		order.setTransactions(transactions);

		// submit cancellation with the transaction type from the arguments
		result = orderManagementEngine.submitCancellation(
				(TransactionType) this.arg.get("transactionTypeSubmit"), order);
		return result;
	}

	/**
	 * onClick$btnBack method
	 * 
	 * @param e
	 */
	public void onClick$btnBack(Event e) {
		// Returns to the detail window registered with the parent, leaving this confirm window.
		backTo(parent.getWinDetail(), winOrderManagementConfirm);
	}
}
