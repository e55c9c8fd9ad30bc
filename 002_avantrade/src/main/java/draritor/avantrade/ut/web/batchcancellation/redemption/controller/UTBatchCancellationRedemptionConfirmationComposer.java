/*
 * Shows a read-only grid of the transactions picked for batch redemption cancellation and, on
 * confirm, submits them as one order to the batch cancellation engine. doAfterCompose reads
 * appType and listTransaction from the creation arguments. It sets the visible columns for
 * selling-agent or custodian users, registers this window with its parent batch main window and
 * binds the list to the grid. The row renderer looks up customer, account, branch or selling
 * agent, and product data for each row through Spring beans. Confirm always ends on the notify
 * page with a success or not-complete message, while Back returns to the parent's detail window.
 */
package draritor.avantrade.ut.web.batchcancellation.redemption.controller;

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
import draritor.avantrade.ut.web.batchcancellation.subscription.controller.UTBatchCancellationSubscriptionConfirmationComposer;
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

public class UTBatchCancellationRedemptionConfirmationComposer extends
		CommonGridComposer {

	private static final long serialVersionUID = -6470495084713244053L;
	private Window winUTBatchCancellationRedemptionConfirm;
	private AbstractMainWindowBatch parent;
	private static final Logger log = LogManager.getLogger(UTBatchCancellationSubscriptionConfirmationComposer.class);
	/**
	 * Running row number for the grid. It is reset to 1 in doAfterCompose and advanced once per
	 * rendered row, so the numbers follow render order.
	 */
	private int no;
	/**
	 * Application type code taken from the creation arguments. It decides which of the branch and
	 * selling-agent columns is shown and filled.
	 */
	private short appType;
	private Column colSellingAgent;
	private Column colBranchName;
	private Column colTransactionDate;
	private Footer span;
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
	

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		// The unboxing cast needs appType in the arguments as a Short; a missing value fails here
		// with a NullPointerException.
		appType = (Short)arg.get("appType");

		// Hide column transaction date for non custodian user
		if(appType == ApplicationType.SELLINGAGENT.getCode()){
			colSellingAgent.setVisible(false);
			colBranchName.setVisible(true);
			colTransactionDate.setVisible(false); 
			// Selling-agent users see one column fewer than custodians: date and selling agent are
			// hidden and branch is shown, so the footer spans 5 here and 6 below. Any other code
			// leaves the columns as declared.
			span.setSpan(5);
		}else if (appType == ApplicationType.CUSTODIAN.getCode()){
			colSellingAgent.setVisible(true);
			colBranchName.setVisible(false);
			colTransactionDate.setVisible(true);
			span.setSpan(6);
		}
		
		// The cast requires this window to be a child of a batch main window. That parent later
		// supplies the create page for Notify and the detail window for Back.
		parent = (AbstractMainWindowBatch) winUTBatchCancellationRedemptionConfirm
				.getParent();
		
		parent.setWinConfirm(winUTBatchCancellationRedemptionConfirm);
		
		no = 1;
		
		List <Transaction> transactions = (List<Transaction>) arg.get("listTransaction");
		// This is the same list object that doSubmitCancellation wraps into the order, so the rows
		// shown are the ones submitted.
		modelList = new ListModelList(transactions);
		gridResult.setModel(modelList);
		
		gridResult.setRowRenderer(createGridRowRenderer());
	
	}
	
	@Override
	protected SerializableRowRenderer createGridRowRenderer() {
		
		return new SerializableRowRenderer() {
			
			private static final long serialVersionUID = 8183079668701143303L;

			@Override
			public void render(Row row, Object data) throws Exception {

				renderDataRow(row, (Transaction) data);

			}
			
			// Cells are appended in column order, so the number and order of labels must match the
			// grid's columns, hidden ones included. The date cell is added even when its column is
			// hidden.
			private void renderDataRow(Row myrow, Transaction transaction) throws DraritorException {

				TransactionEngine transactionEngine = (TransactionEngine)ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
				AccountEngine accountEngine = (AccountEngine) ContextHelper.getApplicationContext().getBean("accountEngine");
				UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
				ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");

				// no++ uses the shared counter and then advances it, so the first row shows 1.
				new Label(no++ + "").setParent(myrow);
				new Label(transaction.getTrxNo()).setParent(myrow);
				
				new Label(sdf.format(transaction.getTrxDate())).setParent(myrow);
				String cif = utReferenceLookupEngine.getCustomerById(transaction.getCustomerId()).getCifBank();
				new Label(cif).setParent(myrow);
				InvestmentAccount invAcc = accountEngine.loadInvestmentAccount(transaction.getInvAccountId());
				new Label(invAcc.getInvAccountNo()).setParent(myrow);
				new Label(invAcc.getInvAccountName()).setParent(myrow);
			
				// Both the branch and selling-agent cells are added, with one left empty, so that
				// later cells stay under the right columns. For any other app type neither cell is
				// added.
				if (appType == ApplicationType.SELLINGAGENT.getCode()){
					String branchName = referenceLookupEngine.getBranchById(transaction.getTrxBranchId()).getBranchName();
					new Label(branchName).setParent(myrow);
					new Label("").setParent(myrow);
				}else if (appType == ApplicationType.CUSTODIAN.getCode()) {
					SellingAgentEngine sellingAgentEngine = (SellingAgentEngine) ContextHelper.getApplicationContext().getBean("sellingAgentEngine");
					SellingAgent sa = sellingAgentEngine.getSellingAgentById(transaction.getSellingAgentId());
					
					new Label("").setParent(myrow);
					new Label(sa.getDisplayName()).setParent(myrow);
				}
				
				// Format decimal and integer
				Product product = transactionEngine.getProductById(transaction.getProductId());
				// Patterns come from the product's own precision: amount decimals for the net and
				// fee amounts, unit decimals for the order unit.
				String formatAmount = FormatterUtil.getDecimalFormat(product.getAmountDecimal());
				String formatUnit = FormatterUtil.getDecimalFormat(product.getUnitDecimal());
				NumberFormat numberFormatDecimal = new DecimalFormat(formatAmount.toString());
				NumberFormat numberFormatInteger = new DecimalFormat(formatUnit.toString());
				
				new Label(numberFormatInteger.format(transaction.getOrderUnit())).setParent(myrow);
				new Label(numberFormatDecimal.format(transaction.getNetAmount())).setParent(myrow);
				new Label(numberFormatDecimal.format(transaction.getFeeAmount())).setParent(myrow);
				new Label(transaction.getNote()).setParent(myrow);
			}
		};
	}

	/**
	 * Bound by ZK naming to btnConfirm's onClick. A submit failure is caught and logged inside, so
	 * the notify page still shows. The outer catch only covers the label lookup and navigation.
	 */
	public void onClick$btnConfirm(Event event) {
		ReturnCode returnCode = null;
		Map<String, Object> args = new HashMap<String, Object>();

		// Notify receives the parent's create page and a title here, and the Notification message
		// is added below.
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.ut.batchcancellation.redemptiontitlenotify"));

		try {
			log.debug("click button confirm cancellation");

			try {
				returnCode = doSubmitCancellation();
			} catch (Exception e) {
				log.error(e.getMessage(), e);
			}

			// The message depends on isError(); a failed call or a missing return code counts as
			// an error. Either way the user moves on to the notify page.
			if (returnCode != null && !returnCode.isError()) {
				args.put("Notification", CommonFns.getLabel("msg.ut.batchcancel"));
			} else {
				args.put("Notification", CommonFns.getLabel("msg.ut.batchcancel.notcomplete"));
				log.debug("data failed insert");
			}

			navigateTo(ResourceHelper.getUtResource("zul.Notify"),
					args, winUTBatchCancellationRedemptionConfirm);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	public void onClick$btnBack(Event event) {
		// Goes back to the detail window that the parent batch main window recorded.
		backTo(parent.getWinDetail(), winUTBatchCancellationRedemptionConfirm);
	}
	
	/**
	 * Wraps the listed transactions in a new Order and submits it with the batch
	 * redeem-cancellation transaction type. Engine exceptions propagate to onClick$btnConfirm,
	 * where they are logged and treated as not complete.
	 */
	private ReturnCode doSubmitCancellation() throws DraritorException {
		BatchOrderCancellationEngine batchOrderCancellationEngine =	
				(BatchOrderCancellationEngine)ContextHelper.getApplicationContext().getBean("UTBatchOrderCancellationEngine");
		
		List<Transaction> transactions = (List<Transaction>) arg.get("listTransaction");
		Order order = new Order();
		order.setTransactions(transactions);
		
		return batchOrderCancellationEngine.submitCancellation(TransactionType.CREATE_REDEEM_UT_BATCH_CANCELLATION, order);
	}
}
