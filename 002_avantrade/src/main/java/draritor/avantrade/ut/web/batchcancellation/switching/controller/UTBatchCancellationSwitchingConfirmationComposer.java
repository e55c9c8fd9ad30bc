/*
 * Shows the switching transactions chosen for batch cancellation in a confirmation grid and
 * submits them when the user confirms. doAfterCompose reads appType and listTransaction from the
 * page arguments, shows either the branch column or the selling-agent column to match appType,
 * registers the window as the batch main window's confirm window, and binds the renderer. On
 * confirm, the same list is wrapped in an Order, sent to the batch-cancellation engine, and the
 * result is shown on the notification page. Back returns to the main window's detail window.
 */
package draritor.avantrade.ut.web.batchcancellation.switching.controller;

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
import draritor.avantrade.ut.web.batchorder.subscription.controller.UTBatchOrderSubscriptionConfirmationComposer;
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

public class UTBatchCancellationSwitchingConfirmationComposer extends CommonGridComposer {
	private static final long serialVersionUID = -6845575282789495147L;
	private Window winUTBatchCancellationSwitchingConfirm;
	private AbstractMainWindowBatch parent;
	private static final Logger log = LogManager.getLogger(UTBatchOrderSubscriptionConfirmationComposer.class);
	/**
	 * Running row number for the first column; reset to 1 in doAfterCompose and advanced once per
	 * render call, so it counts rendered rows, not list positions.
	 */
	private int no;
	/**
	 * Application type code from the page arguments; it selects the visible columns here and the
	 * filled cells in each row.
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
		// The Object is cast to Short and unboxed, so the argument must be a Short, or the cast
		// throws.
		appType = (short) arg.get("appType");
		// Config Grid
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
		parent = (AbstractMainWindowBatch) winUTBatchCancellationSwitchingConfirm.getParent();
		parent.setWinConfirm(winUTBatchCancellationSwitchingConfirm);
		// Reset before the model is bound, so numbering starts at 1 when this window is composed.
		no = 1;
		@SuppressWarnings("unchecked")
		List<Transaction> transactions = (List<Transaction>) arg.get("listTransaction");
		modelList = new ListModelList(transactions);
		gridResult.setModel(modelList);
		gridResult.setRowRenderer(createGridRowRenderer());
	}

	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			
			private static final long serialVersionUID = 6517047002995018565L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Transaction) data);
			}

			// Each row makes its own lookups for customer, account, branch or selling agent, and
			// product, so each rendered transaction costs several engine calls.
			private void renderDataRow(final Row row, final Transaction transaction) throws DraritorException {
				TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
				AccountEngine accountEngine = (AccountEngine) ContextHelper.getApplicationContext().getBean("accountEngine");				
				UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper.getApplicationContext() .getBean("UTReferenceLookupEngine");
				ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
					 
				// Post-increment: the first row shows 1 and leaves no at 2.
				new Label(no++ + "").setParent(row);
				new Label(transaction.getTrxNo()).setParent(row);
				// The date cell is added for every app type; for selling agents it falls under the
				// hidden transaction date column.
				new Label(sdf.format(transaction.getTrxDate())).setParent(row);
				// CIF
				String cif = utReferenceLookupEngine.getCustomerById(transaction.getCustomerId()).getCifBank();
				new Label(cif).setParent(row);
				InvestmentAccount invAcc = accountEngine.loadInvestmentAccount(transaction.getInvAccountId());
				new Label(invAcc.getInvAccountNo()).setParent(row);
				// Account Name
				new Label(invAcc.getInvAccountName()).setParent(row);
				// Both branches add two cells, the unused one empty, so the unit, amount, fee and
				// note cells stay under their own columns.
				if(appType == ApplicationType.SELLINGAGENT.getCode()){
					// Branch Name
					String branchName = referenceLookupEngine.getBranchById(transaction.getTrxBranchId()).getBranchName();
					new Label(branchName).setParent(row);
					new Label("").setParent(row);
				} else if(appType == ApplicationType.CUSTODIAN.getCode()){
					// Selling Agent
					SellingAgentEngine sellingAgentEngine = (SellingAgentEngine) ContextHelper.getApplicationContext().getBean("sellingAgentEngine");
					SellingAgent sa = sellingAgentEngine.getSellingAgentById(transaction.getSellingAgentId());
					new Label("").setParent(row);
					new Label(sa.getDisplayName()).setParent(row);
				}
				
				// Product
				Product product = transactionEngine.getProductById(transaction.getProductId());
				// Units are formatted with the product's unit decimal count, and net and fee
				// amounts with its amount decimal count.
				String formatAmount = FormatterUtil.getDecimalFormat(product.getAmountDecimal());
				String formatUnit = FormatterUtil.getDecimalFormat(product.getUnitDecimal());
				NumberFormat numberFormatDecimal = new DecimalFormat(formatAmount.toString());
				NumberFormat numberFormatInteger = new DecimalFormat(formatUnit.toString());
				// Order Statistic
				new Label(numberFormatInteger.format(transaction.getOrderUnit())).setParent(row);
				new Label(numberFormatDecimal.format(transaction.getNetAmount())).setParent(row);
				new Label(numberFormatDecimal.format(transaction.getFeeAmount())).setParent(row);
				new Label(transaction.getNote()).setParent(row);
			}
		};
	}
	
	/**
	 * An error return code or a failed call still navigates, showing the not-complete message. When
	 * the navigation fails, that message shows in a message box instead.
	 */
	public void onClick$btnConfirm(Event e) {
		// Stays null when doSubmitCancellation throws, and the check below treats null as failure.
		ReturnCode returnCode = null;
		// Declared outside the try so the outer catch can still read the Notification message
		// chosen before a failed navigation.
		Map<String, Object> args = new HashMap<>();
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.ut.batchcancellation.switchingtitlenotify"));
		try {
			log.debug("click button confirm cancellation");
			// The inner catch lets a failed submission still reach the notification page; only a
			// navigation failure reaches the outer catch.
			try {
				returnCode = doSubmitCancellation();
			} catch (Exception ex) {
				log.error(ex.getMessage(), ex);
			}
			// Success requires a non-null return code that is not an error.
			if (returnCode != null && !returnCode.isError()) {
				args.put("Notification", CommonFns.getLabel("msg.ut.batchcancel"));
			} else{
				args.put("Notification", CommonFns.getLabel("msg.ut.batchcancel.notcomplete"));
				log.debug("data failed insert");
			}
			
			navigateTo(ResourceHelper.getUtResource("zul.Notify"), args, winUTBatchCancellationSwitchingConfirm);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			showInformationDialog((String) args.get("Notification"));
		}

	}
	
	public void onClick$btnBack(Event e) {
		// Returns to the detail window that the main window holds, leaving this confirmation
		// window.
		backTo(parent.getWinDetail(), winUTBatchCancellationSwitchingConfirm);
	}
	
	/**
	 * Submits the same list the grid shows, read again from the page arguments and wrapped in a
	 * new Order, under the switching batch-cancellation transaction type.
	 */
	private ReturnCode doSubmitCancellation() throws DraritorException {
		BatchOrderCancellationEngine batchOrderCancellationEngine = (BatchOrderCancellationEngine) ContextHelper.getApplicationContext().getBean("UTBatchOrderCancellationEngine");
		List<Transaction> transactions = (List<Transaction>) arg.get("listTransaction");
		Order order = new Order();
		order.setTransactions(transactions);
		return batchOrderCancellationEngine.submitCancellation(TransactionType.CREATE_SWITCHING_UT_BATCH_CANCELLATION, order);
	}
}
