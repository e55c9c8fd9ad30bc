/*
 * Confirmation step of subscription batch cancellation: it receives an application type and a
 * transaction list through arg, shows them in a grid, and submits all of them as one cancellation.
 * The application type decides which columns are visible, the footer span, and whether each row
 * shows a branch name or a selling agent. Confirm wraps the listed transactions in a new Order,
 * submits it through the batch cancellation engine and always goes on to the notify page, choosing
 * a success or not-complete message from the result. Back returns to the parent's detail window.
 */
package draritor.avantrade.ut.web.batchcancellation.subscription.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowBatch;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.InvestmentAccount;
import draritor.avantrade.foundation.model.domain.SellingAgent;
import draritor.avantrade.foundation.model.engine.AccountEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.SellingAgentEngine;
import draritor.avantrade.ut.model.domain.Order;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.engine.BatchOrderCancellationEngine;
import draritor.avantrade.ut.model.engine.TransactionEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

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
import org.zkoss.zul.Footer;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class UTBatchCancellationSubscriptionConfirmationComposer extends CommonGridComposer {

	private static final long serialVersionUID = -3183040043262936164L;
	private Window winUTBatchCancellationSubscriptionConfirm;
	private AbstractMainWindowBatch parent;
	private static final Logger log = LogManager.getLogger(UTBatchCancellationSubscriptionConfirmationComposer.class);
	/**
	 * Running row number; it is reset to 1 only in doAfterCompose and increases by one for each
	 * rendered row.
	 */
	private int no;
	/**
	 * If arg carries a code other than selling agent or custodian, no column visibility is changed
	 * and rows get neither a branch nor an agent cell.
	 */
	private short appType;
	private Column colSellingAgent;
	private Column colBranchName;
	private Column colTransactionDate;
	private Footer span;
	
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// arg must hold appType as a Short; a missing value fails when it is unboxed.
		appType = (Short) arg.get("appType");
		// Selling agent view: shows branch, hides selling agent and transaction date, and the
		// footer spans 5 columns; custodian view is the reverse and spans 6.
		if (appType == ApplicationType.SELLINGAGENT.getCode()) {
			colSellingAgent.setVisible(false);
			colBranchName.setVisible(true);
			colTransactionDate.setVisible(false);
			span.setSpan(5);
		} else if (appType == ApplicationType.CUSTODIAN.getCode()) {
			colSellingAgent.setVisible(true);
			colBranchName.setVisible(false);
			colTransactionDate.setVisible(true);
			span.setSpan(6);
		}

		parent = (AbstractMainWindowBatch) winUTBatchCancellationSubscriptionConfirm.getParent();
		// Records this window as the parent's confirm window.
		parent.setWinConfirm(winUTBatchCancellationSubscriptionConfirm);
		no = 1;
		// The same list from arg is read again in doSubmitCancellation, so what is shown is what
		// gets submitted.
		List<Transaction> transactions = (List<Transaction>) arg.get("listTransaction");
		modelList = new ListModelList(transactions);
		gridResult.setModel(modelList);
		gridResult.setRowRenderer(createGridRowRenderer());
	}
	/**
	 * Date pattern used for each transaction's trade date cell.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 2482217336689316416L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Transaction) data);
			}

			private void renderDataRow(Row row, Transaction transaction) throws DraritorException {
				// All four engines are looked up from the application context on every row render.
				TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext()
						.getBean("UTTransactionEngine");
				AccountEngine accountEngine = (AccountEngine) ContextHelper.getApplicationContext()
						.getBean("accountEngine");
				UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper
						.getApplicationContext().getBean("UTReferenceLookupEngine");
				ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
						.getApplicationContext().getBean("ReferenceLookupEngine");

				// Shows the current number, then increments it for the next row.
				new Label(no++ + "").setParent(row);

				new Label(transaction.getTrxNo()).setParent(row);
				new Label(sdf.format(transaction.getTrxDate())).setParent(row);
				// The CIF cell comes from the customer record found by the transaction's customer
				// id.
				String cif = utReferenceLookupEngine.getCustomerById(transaction.getCustomerId()).getCifBank();
				new Label(cif).setParent(row);

				InvestmentAccount invAcc = accountEngine.loadInvestmentAccount(transaction.getInvAccountId());
				new Label(invAcc.getInvAccountNo()).setParent(row);
				new Label(invAcc.getInvAccountName()).setParent(row);

				// Both branches add exactly two cells in this slot, branch then agent, leaving one
				// blank, so the cells stay aligned with the branch and selling agent columns
				// whichever is hidden.
				if (appType == ApplicationType.SELLINGAGENT.getCode()) {
					String branchName = referenceLookupEngine.getBranchById(transaction.getTrxBranchId())
							.getBranchName();
					new Label(branchName).setParent(row);
					new Label("").setParent(row);
				} else if (appType == ApplicationType.CUSTODIAN.getCode()) {

					SellingAgentEngine sellingAgentEngine = (SellingAgentEngine) ContextHelper.getApplicationContext()
							.getBean("sellingAgentEngine");

					SellingAgent sa = sellingAgentEngine.getSellingAgentById(transaction.getSellingAgentId());
					new Label("").setParent(row);
					new Label(sa.getDisplayName()).setParent(row);
				}

				// Net and fee amounts share one pattern built from the product's amount decimals;
				// for example two amount decimals give both values the same two-place format.
				Product product = transactionEngine.getProductById(transaction.getProductId());
				String formatAmount = FormatterUtil.getDecimalFormat(product.getAmountDecimal());
				NumberFormat numberFormatDecimal = new DecimalFormat(formatAmount.toString());
				new Label(numberFormatDecimal.format(transaction.getNetAmount())).setParent(row);
				new Label(numberFormatDecimal.format(transaction.getFeeAmount())).setParent(row);
				new Label(transaction.getNote()).setParent(row);

			}
		};
	}

	/**
	 * Submits the cancellation and then opens the notification page, passing the list page as its
	 * zul target. A failed call counts as an error and shows the not-complete message.
	 */
	public void onClick$btnConfirm(Event e) {
		// Stays null if the submit throws, which sends the flow to the not-complete message.
		ReturnCode returnCode = null;
		Map<String, Object> args = new HashMap<String, Object>();
		// The parent's list page is passed so the notify page knows where to return.
		args.put("zul",parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.ut.batchcancellation.subscriptiontitlenotify"));
		try {
			log.debug("click button confirm cancellation");
			try {
				returnCode = doSubmitCancellation();
			} catch (Exception ex) {
				log.error(ex.getMessage(), ex);
			}

			if (returnCode != null && !returnCode.isError()) {
				args.put("Notification", CommonFns.getLabel("msg.ut.batchcancel"));
			} else {
				args.put("Notification",CommonFns.getLabel("msg.ut.batchcancel.notcomplete"));
				log.debug("data failed insert");
			}
	
			// Navigation happens on both success and failure; the outer catch only logs errors
			// from building the arguments or navigating.
			navigateTo(ResourceHelper.getUtResource("zul.Notify"),args,winUTBatchCancellationSubscriptionConfirm);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
		}
	}

	public void onClick$btnBack(Event e) {
		// Returns to the detail window that the parent recorded for this flow.
		backTo(parent.getWinDetail(), winUTBatchCancellationSubscriptionConfirm);
	}

	/**
	 * Puts the listed transactions into a new Order and submits it under the subscription batch
	 * cancellation transaction type, returning the engine's result unchanged.
	 */
	private ReturnCode doSubmitCancellation() throws DraritorException {

		BatchOrderCancellationEngine batchOrderCancellationEngine = (BatchOrderCancellationEngine) ContextHelper
				.getApplicationContext().getBean("UTBatchOrderCancellationEngine");
		ReturnCode result;
		List<Transaction> transactions = (List<Transaction>) arg.get("listTransaction");
		Order order = new Order();
		order.setTransactions(transactions);
		result = batchOrderCancellationEngine.submitCancellation(TransactionType.CREATE_SUBSCRIBE_UT_BATCH_CANCELLATION,
				order);
		return result;
	}
}
