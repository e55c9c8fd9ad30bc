/*
 * Shows a confirmation grid for a batch of order-management transactions awaiting approval and
 * then approves or rejects them. doAfterCompose reads the product id, the transaction list and the
 * chosen action from the window arguments, builds decimal patterns from the product, and binds the
 * list to the grid. The row renderer uses those patterns and a running row counter. The confirm
 * handler branches on the stored action and calls OrderManagementEngine. After a successful
 * approval it may also submit a release of blockings through the posting-file engine before
 * navigating to the notification page.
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
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.ut.model.domain.Order;
import draritor.avantrade.ut.model.domain.OrderManagementTransaction;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.engine.OrderManagementEngine;
import draritor.avantrade.ut.model.engine.PostingFileEngine;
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
import org.zkoss.util.resource.Labels;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

/**
 * Must be composed inside a window whose parent is an AbstractMainWindowApproval, because
 * doAfterCompose casts the parent without checking.
 */
public class UTOrderManagementApprovalConfirmComposer extends
		CommonGridComposer {

	private static final long serialVersionUID = -687930996621085760L;
	private Window winOrderManagementConfirm;
	private AbstractMainWindowApproval parent;
	private static final Logger log = LogManager
			.getLogger(UTOrderManagementApprovalConfirmComposer.class);
	/**
	 * Holds the "button" argument, and onClick$btnConfirm compares it exactly with "approve" or
	 * "reject". Any other value makes confirm do nothing.
	 */
	private String ACTION = "";
	private ListModelList transactionModelList;
	/**
	 * One-based row counter shared by every render call of the anonymous renderer and set only in
	 * doAfterCompose.
	 */
	private int no;
	/**
	 * Decimal pattern strings derived once from the product, so every row is formatted with the
	 * same precision.
	 */
	private String formatUnit;
	private String formatAmount;
	private Label errCommonError;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// Registers this window with the parent so the parent's navigation can come back to it. It
		// also keeps the parent for the Back button and for the create zul used in notifications.
		parent = (AbstractMainWindowApproval) winOrderManagementConfirm.getParent();
		parent.setWinConfirm(winOrderManagementConfirm);
		UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("UTReferenceLookupEngine");
		Product product = utReferenceLookupEngine.getProductById((UUID) arg
				.get("productId"));
		// The unit pattern comes from the product's unit-decimal setting and the amount pattern
		// from its amount-decimal setting. Net and fee amounts share the amount pattern.
		formatUnit = FormatterUtil.getDecimalFormat(product.getUnitDecimal());
		formatAmount = FormatterUtil.getDecimalFormat(product
				.getAmountDecimal());
		@SuppressWarnings("unchecked")
		List<Transaction> listTrx = (List<Transaction>)arg.get("listTransaction");
		// The same list object stays in arg and is read again by the approve, reject and
		// release-blocking methods.
		transactionModelList = new ListModelList(listTrx);
		gridResult.setModel(transactionModelList);
		gridResult.setRowRenderer(createGridRowRenderer());
		ACTION = arg.get("button").toString();
		// Reset before any row renders, so the first row is labelled 1, the second 2, and so on.
		no = 1;

	}

	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 4287027864585186449L;

			@Override
			public void render(Row row, Object data) throws Exception {
				// Every model element must be an OrderManagementTransaction, otherwise the cast
				// throws a ClassCastException during rendering.
				renderDataRow(row, (OrderManagementTransaction)data);
			}

			private void renderDataRow(Row row, OrderManagementTransaction orderManagementTransaction) throws DraritorException {
				// Column order here must match the grid's column headers: number, transaction no,
				// date, CIF, account, customer, branch, units, net amount, fee.
				new Label(no++ + "").setParent(row);
				new Label(orderManagementTransaction.getTrxNo())
						.setParent(row);
				SimpleDateFormat sdf = new SimpleDateFormat(
						FormatterUtil.getDateFormat());
				// The date passes through a Calendar unchanged, so the label shows the same
				// instant in the configured date format.
				Calendar cal = Calendar.getInstance();
				Date trxDate = orderManagementTransaction.getTrxDate();
				cal.setTime(trxDate);
				new Label(sdf.format(cal.getTime())).setParent(row);
				new Label(orderManagementTransaction.getCifBank())
						.setParent(row);
				new Label(orderManagementTransaction.getAccNo())
						.setParent(row);
				new Label(orderManagementTransaction.getCustName())
						.setParent(row);
				new Label(orderManagementTransaction.getBranchName())
						.setParent(row);
				NumberFormat numberFormatUnit = new DecimalFormat(formatUnit
						.toString());
				NumberFormat numberFormatAmount = new DecimalFormat(
						formatAmount.toString());
				new Label(numberFormatUnit.format(orderManagementTransaction
						.getOrderUnit())).setParent(row);
				new Label(numberFormatAmount.format(orderManagementTransaction
						.getNetAmount())).setParent(row);
				new Label(numberFormatAmount.format(orderManagementTransaction
						.getFeeAmount())).setParent(row);

			}

		};
	}

	public void onClick$btnBack(Event e) {
		// Returns to the detail window the parent holds and leaves the transactions untouched.
		backTo(parent.getWinDetail(), winOrderManagementConfirm);
	}

	public void onClick$btnConfirm(Event e) {
		ReturnCode returnCode = null;
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("zul", parent.getCreateZul());
		if (ACTION.equals("approve")) {
			try {
				returnCode = doApproveTransaction();
				// Release of blockings is tried only after the approval reports no error. A failed
				// approval shows its message in the error label and stays on this window.
				if (!returnCode.isError()) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("zul", parent.getCreateZul());
					map.put("title", Labels
							.getLabel("lbl.ut.ordermanagement.approval.title"));
					PostingFileEngine postingFileEngine = (PostingFileEngine) ContextHelper
							.getApplicationContext().getBean(
									"UTPostingFileEngine");
					// The whole list is checked once for any blocking, and only then is the
					// per-transaction filter in doGenerateReleaseBlocking run.
					if (postingFileEngine.isThereBlocking((List<Transaction>)arg.get("listTransaction"))) {
						returnCode = doGenerateReleaseBlocking();
						if (!returnCode.isError()) {
							// When blocking exists, the notification carries the release-blocking
							// result instead of the approval result, whether that release
							// succeeded or failed.
							map.put("Notification",MessageHelper.getMessage(returnCode));
						} else {
							map.put("Notification",MessageHelper.getMessage(returnCode));
							log.debug("error when generate release blocking");
						}
					} else {
						map.put("Notification",MessageHelper.getMessage(returnCode));
					}
					navigateTo(
							ResourceHelper.getUtResource("zul.Notify"),
							map,
							winOrderManagementConfirm);
				} else {
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					errCommonError.setValue(MessageHelper.getMessage(returnCode));
				}
			} catch (Exception ex) {
				log.error(ex.getMessage(), ex);
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(ex.getMessage());
			}
		}
		if (ACTION.equals("reject")) {
			try {
				returnCode = doRejectTransaction();
				if (!returnCode.isError()) {
					// Both success and failure of the reject navigate to the notification page,
					// differing only in the label text.
					args.put("Notification", CommonFns
							.getLabel("msg.ut.ordermanagement.rejectsuccess"));
				} else {
					args.put("Notification", CommonFns
							.getLabel("msg.common.rejectfail"));
				}
				navigateTo(
						ResourceHelper.getUtResource("zul.Notify"),
						args,
						winOrderManagementConfirm);
			} catch (Exception ex) {
				// An exception during reject is only logged, so the user stays on this window with
				// no message shown.
				log.error(ex.getMessage(), ex);
			}
		}
	}

	private ReturnCode doApproveTransaction() throws DraritorException {
		OrderManagementEngine orderManagementEngine = (OrderManagementEngine) ContextHelper
				.getApplicationContext().getBean("OrderManagementEngine");
		log.info("approve clicked");
		List<Transaction> transactions = (List<Transaction>)arg.get("listTransaction");
		Order order = new Order();
		order.setTransactions(transactions);
		// The transaction list must hold at least one element. With an empty list, get(0) throws
		// IndexOutOfBoundsException before the engine is called.
		log.debug("trxIdAppConfirm="+order.getTransactions().get(0).getTrxId());
		log.debug("trx type app conf="+order.getTransactions().get(0).getTrxType());
		// The engine receives the whole list wrapped in a new Order, together with a fixed
		// transaction type.
		return orderManagementEngine.approveTransaction(TransactionType.CREATE_UT_ORDER_MANAGEMENT_CANCELLATION_SUBSCRIPTION, order);
	}

	private ReturnCode doRejectTransaction() throws DraritorException {
		OrderManagementEngine orderManagementEngine = (OrderManagementEngine) ContextHelper
				.getApplicationContext().getBean("OrderManagementEngine");
		log.info("reject clicked");
		List<Transaction> transactions = (List<Transaction>)arg.get("listTransaction");
		Order order = new Order();
		order.setTransactions(transactions);
		return orderManagementEngine.rejectTransaction(TransactionType.CREATE_UT_ORDER_MANAGEMENT_CANCELLATION_SUBSCRIPTION, order);
	}
	
	// Submits a cancellation only for the transactions that still have a blocking
	private ReturnCode doGenerateReleaseBlocking() throws DraritorException {
		PostingFileEngine postingFileEngine = (PostingFileEngine) ContextHelper
				.getApplicationContext().getBean("UTPostingFileEngine");
		List<Transaction> transactions = new ArrayList<Transaction>();
		List<Transaction> temp = (List<Transaction>)arg.get("listTransaction");
		for(Transaction transaction : temp) {
			// Each transaction is queried by its own id, so a list of n transactions makes n
			// engine calls. Only those reporting a blocking are submitted.
			if(postingFileEngine.isThereBlocking(transaction.getTrxId())) {
				transactions.add(transaction);
			}
		}
		return postingFileEngine.submitOrderManagementCancellation(TransactionType.CREATE_UT_ORDER_MANAGEMENT_CANCELLATION_SUBSCRIPTION,transactions);
	}

}
