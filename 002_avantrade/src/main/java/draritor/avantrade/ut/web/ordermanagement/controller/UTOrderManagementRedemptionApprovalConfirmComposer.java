/*
 * Shows the orders chosen on the detail step as a read-only numbered grid and, on confirm, sends
 * them to the order management engine to be approved or rejected as redemption cancellations, then
 * opens a notification page. doAfterCompose must run first: it registers this window with the
 * parent approval window, derives the number patterns from the product, binds the grid to the
 * passed list and records which button led here. onClick$btnConfirm then branches on that recorded
 * action to one of two private engine calls, and both build an Order from the same passed list.
 */
package draritor.avantrade.ut.web.ordermanagement.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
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
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

/**
 * Confirmation step for approving or rejecting redemption cancellation orders.
 * 
 */

public class UTOrderManagementRedemptionApprovalConfirmComposer extends CommonGridComposer {

	private static final long serialVersionUID = 8356350821136987385L;

	/**
	 * Never assigned in this class; doAfterCompose reads its parent, so it must already be wired
	 * before that call.
	 */
	private Window winOrderManagementConfirm;

	/**
	 * Cast from the confirm window's parent; it supplies the detail window for back navigation and
	 * the create page placed in the notification arguments.
	 */
	private AbstractMainWindowApproval parent;

	private static final Logger log = LogManager.getLogger(UTOrderManagementApprovalConfirmComposer.class);

	/**
	 * Holds the "button" argument; btnConfirm only reacts to the literals "approve" and "reject",
	 * so any other value makes confirm do nothing.
	 */
	private String ACTION = "";

	private ListModelList transactionModelList;

	/**
	 * Running row number for the first grid column; each rendered row shows the current value and
	 * then increments it.
	 */
	private int no;

	private static final String MODULE_NAME = "Order Management Cancellation";

	/**
	 * DecimalFormat patterns built once in doAfterCompose from the product's decimals and reused
	 * for every row.
	 */
	private String formatAmount;

	private String formatUnit;

	public UTOrderManagementRedemptionApprovalConfirmComposer() {
		super();
	}

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		parent = (AbstractMainWindowApproval) winOrderManagementConfirm.getParent();
		parent.setWinConfirm(winOrderManagementConfirm);

		UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("UTReferenceLookupEngine");

		// The "productId" argument must be a UUID; the product's unit and amount decimal settings
		// decide how many fraction digits the rows show.
		Product product = utReferenceLookupEngine.getProductById((UUID) arg.get("productId"));
		formatUnit = FormatterUtil.getDecimalFormat(product.getUnitDecimal());
		formatAmount = FormatterUtil.getDecimalFormat(product.getAmountDecimal());

		@SuppressWarnings("unchecked")
		List<Transaction> listTrx = (List<Transaction>) arg.get("listTransaction");

		transactionModelList = new ListModelList(listTrx);
		gridResult.setModel(transactionModelList);
		gridResult.setRowRenderer(createGridRowRenderer());

		// Calling toString on a missing "button" argument throws NullPointerException, so the
		// caller must always pass it.
		ACTION = arg.get("button").toString();

		no = 1;
	}

	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 1568236891446738983L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (OrderManagementTransaction) data);
			}

			private void renderDataRow(Row row, OrderManagementTransaction orderManagementTransaction)
					throws DraritorException {
				// Cells are appended in column order: number, trx no, date, CIF, account, name,
				// branch, units, net amount, fee; the grid's column headers must follow the same
				// order.
				new Label(no++ + "").setParent(row);
				new Label(orderManagementTransaction.getTrxNo()).setParent(row);
				SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
				Calendar cal = Calendar.getInstance();
				Date trxDate = orderManagementTransaction.getTrxDate();
				// The transaction date must be non-null, because Calendar.setTime dereferences it.
				cal.setTime(trxDate);
				new Label(sdf.format(cal.getTime())).setParent(row);
				new Label(orderManagementTransaction.getCifBank()).setParent(row);
				new Label(orderManagementTransaction.getAccNo()).setParent(row);
				new Label(orderManagementTransaction.getCustName()).setParent(row);
				new Label(orderManagementTransaction.getBranchName()).setParent(row);
				
				NumberFormat numberFormatUnit = new DecimalFormat(formatUnit.toString());
				NumberFormat numberFormatAmount= new DecimalFormat(formatAmount.toString());
				new Label(numberFormatUnit.format(orderManagementTransaction.getOrderUnit()))
						.setParent(row);
				// Net and fee amounts both use the amount pattern; only the order units use the
				// unit pattern.
				new Label(numberFormatAmount.format(orderManagementTransaction.getNetAmount()))
						.setParent(row);
				new Label(numberFormatAmount.format(orderManagementTransaction.getFeeAmount()))
						.setParent(row);
			}
		};
	}

	public void onClick$btnBack(Event e) {
		this.backTo(parent.getWinDetail(), winOrderManagementConfirm);
	}

	public void onClick$btnConfirm(Event e) {
		ReturnCode returnCode = null;
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("zul", parent.getCreateZul());
		
		if (this.ACTION.equals("approve")) {
			try {
				returnCode = this.doApproveTransaction();
				if (!returnCode.isError()) {
					// The success message is filled with the module name and two empty placeholder
					// values.
					args.put("Notification", CommonFns.getLabel("msg.common.approvesuccess",
							new Object[] { MODULE_NAME, "", "" }));
				} else {
					args.put("Notification", CommonFns.getLabel("msg.common.approvefail"));
				}
				this.navigateTo(ResourceHelper.getUtResource("zul.Notify"), args, this.winOrderManagementConfirm);
			} catch (Exception ex) {
				log.error(ex.getMessage(), ex);
			}
		}
		if (this.ACTION.equals("reject")) {
			try {
				returnCode = this.doRejectTransaction();
				if (!returnCode.isError()) {
					args.put("Notification", CommonFns.getLabel("msg.common.rejectsuccess"));
				} else {
					args.put("Notification", CommonFns.getLabel("msg.common.rejectfail"));
				}
				this.navigateTo(ResourceHelper.getUtResource("zul.Notify"), args, this.winOrderManagementConfirm);
			} catch (Exception ex) {
				log.error(ex.getMessage(), ex);
			}
		}

	}

	/**
	 * Reads the same "listTransaction" argument the grid was bound to, wraps it in a new Order and
	 * approves it under the redemption cancellation type.
	 */
	private ReturnCode doApproveTransaction() throws DraritorException {
		OrderManagementEngine orderManagementEngine = (OrderManagementEngine) ContextHelper.getApplicationContext()
				.getBean("OrderManagementEngine");
		ReturnCode result;

		log.info("approve clicked");

		@SuppressWarnings("unchecked")
		List<Transaction> transactions = (List<Transaction>) arg.get("listTransaction");

		Order order = new Order();
		order.setTransactions(transactions);

		// Element 0 is read here, so an empty list throws IndexOutOfBoundsException before the
		// engine is called; the detail step only navigates here after at least one row was
		// checked.
		log.debug("trxIdAppConfirm=" + order.getTransactions().get(0).getTrxId());
		log.debug("trx type app conf=" + order.getTransactions().get(0).getTrxType());

		result = orderManagementEngine.approveTransaction(
				TransactionType.CREATE_UT_ORDER_MANAGEMENT_CANCELLATION_REDEMPTION, order);

		return result;

	}

	/**
	 * Follows doApproveTransaction but calls rejectTransaction and skips the element-0 debug
	 * reads, so an empty list reaches the engine.
	 */
	private ReturnCode doRejectTransaction() throws DraritorException {
		OrderManagementEngine orderManagementEngine = (OrderManagementEngine) ContextHelper.getApplicationContext()
				.getBean("OrderManagementEngine");
		ReturnCode result;

		log.info("reject clicked");

		@SuppressWarnings("unchecked")
		List<Transaction> transactions = (List<Transaction>) arg.get("listTransaction");

		Order order = new Order();
		order.setTransactions(transactions);

		result = orderManagementEngine.rejectTransaction(
				TransactionType.CREATE_UT_ORDER_MANAGEMENT_CANCELLATION_REDEMPTION, order);

		return result;

	}

}
