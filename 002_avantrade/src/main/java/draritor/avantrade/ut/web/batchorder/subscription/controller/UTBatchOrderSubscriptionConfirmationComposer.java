/*
 * Shows the subscription transactions handed in by the caller in a confirmation grid, then on
 * confirm either submits or rejects them all as one batch order and opens a notification page. The
 * caller must supply the arg entries appType, listTransaction and action. appType picks whether a
 * branch or a selling agent column is shown and sets the footer span, and action picks which
 * engine call the confirm button makes. Rows are numbered by the counter no, and the back button
 * returns to the detail window held by the parent batch window.
 */
package draritor.avantrade.ut.web.batchorder.subscription.controller;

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
import draritor.avantrade.ut.model.engine.BatchOrderEngine;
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

public class UTBatchOrderSubscriptionConfirmationComposer extends CommonGridComposer {

	private static final long serialVersionUID = 9148397757237097661L;
	
	private Window winUTBatchOrderSubscriptionConfirm;
	private static final Logger log = LogManager.getLogger(UTBatchOrderSubscriptionConfirmationComposer.class);
	private AbstractMainWindowBatch parent;
	/**
	 * Stays empty until doAfterCompose reads the "action" arg; any value other than "batch" or
	 * "reject" makes the confirm button do nothing.
	 */
	private String ACTION = "";
	private final String REJECT = "reject";
	private final String BATCH = "batch";
	/**
	 * Reset to 1 on compose and incremented on every render call, so numbering follows render
	 * order.
	 */
	private int no;
	private short appType;
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
	
	private Column colSellingAgent;
	private Column colBranchName;
	private Column colTransactionDate;
	private Footer span;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		// The arg value is cast to Short and unboxed, so a missing "appType" entry throws
		// NullPointerException here.
		appType = (Short) arg.get("appType");
		
		// Selling agent mode shows the branch column and hides the selling agent and date columns;
		// custodian mode does the reverse and shows the date, one more visible column, hence span
		// 6 instead of 5. Any other appType leaves visibility and span unchanged.
		if(appType == ApplicationType.SELLINGAGENT.getCode()) {
			colSellingAgent.setVisible(false);
			colBranchName.setVisible(true);
			span.setSpan(5);
			colTransactionDate.setVisible(false);
		}else if(appType == ApplicationType.CUSTODIAN.getCode()) {
			colSellingAgent.setVisible(true);
			colBranchName.setVisible(false);
			colTransactionDate.setVisible(true);
			span.setSpan(6);
		}
		
		parent = (AbstractMainWindowBatch) winUTBatchOrderSubscriptionConfirm.getParent();
		parent.setWinConfirm(winUTBatchOrderSubscriptionConfirm);
		no = 1;
		// doSubmitBatch and doRejectBatch read this same arg entry, so the order sent to the
		// engine holds exactly the transactions shown in the grid.
		List<Transaction> transactions = (List<Transaction>) arg.get("listTransaction");
		modelList = new ListModelList(transactions);
		gridResult.setModel(modelList);
		gridResult.setRowRenderer(createGridRowRenderer());
		
		// A missing "action" entry makes toString throw NullPointerException, after the grid is
		// already set up.
		ACTION = arg.get("action").toString();
	}
	
	protected SerializableRowRenderer createGridRowRenderer(){
		return new SerializableRowRenderer() {
			
			private static final long serialVersionUID = 473335551987821138L;
			
			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Transaction) data);
			}
			
			// Four engine beans are fetched from the application context for every rendered row.
			private void renderDataRow(final Row row, final Transaction transaction) throws DraritorException {
				TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
				AccountEngine accountEngine = (AccountEngine) ContextHelper.getApplicationContext().getBean("accountEngine");
				UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
				ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
				
				// Cells go in order: row number, transaction number, date, CIF, account number,
				// account name, branch, selling agent, net amount, fee, note. The date cell is
				// always added; hiding its column is what removes it in selling agent mode.
				new Label(no++ + "").setParent(row);
				new Label(transaction.getTrxNo()).setParent(row);
				new Label(sdf.format(transaction.getTrxDate())).setParent(row);
				
				String cif = utReferenceLookupEngine.getCustomerById(transaction.getCustomerId()).getCifBank();
				new Label(cif).setParent(row);
				
				InvestmentAccount invAcc = accountEngine.loadInvestmentAccount(transaction.getInvAccountId());
				
				new Label(invAcc.getInvAccountNo()).setParent(row);
				new Label(invAcc.getInvAccountName()).setParent(row);
				
				// Each mode appends two cells, a value and a blank, so later cells keep their
				// columns: branch then blank for selling agents, blank then agent display name for
				// custodians. For any other appType neither cell is added and later cells shift
				// two columns left.
				if(appType == ApplicationType.SELLINGAGENT.getCode()) {
					String branchName = referenceLookupEngine.getBranchById(transaction.getTrxBranchId()).getBranchName();
					new Label(branchName).setParent(row);
					new Label("").setParent(row);
				}else if(appType == ApplicationType.CUSTODIAN.getCode()) {
					SellingAgentEngine sellingAgentEngine = (SellingAgentEngine) ContextHelper.getApplicationContext().getBean("sellingAgentEngine");
					SellingAgent sa = sellingAgentEngine.getSellingAgentById(transaction.getSellingAgentId());
					new Label("").setParent(row);
					new Label(sa.getDisplayName()).setParent(row);
				}
				
				
				// Net amount and fee both use the product's amount decimal setting.
				Product product = transactionEngine.getProductById(transaction.getProductId());
				String formatAmount = FormatterUtil.getDecimalFormat(product.getAmountDecimal());
				
				NumberFormat numberFormatDecimal = new DecimalFormat(formatAmount.toString());
				
				new Label(numberFormatDecimal.format(transaction.getNetAmount())).setParent(row);
				new Label(numberFormatDecimal.format(transaction.getFeeAmount())).setParent(row);
				
				log.debug("transactionNote : " + transaction.getNote());
				new Label(transaction.getNote()).setParent(row);
			}
		};
	}
	
	/**
	 * Both notify outcomes carry the parent's create page under "zul" plus a title. The two action
	 * checks are separate ifs, but ACTION holds one value, so at most one branch runs.
	 */
	public void onClick$btnConfirm(Event e){
		ReturnCode returnCode = null;
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("zul", parent.getCreateZul());
		
		args.put("title",
				CommonFns.getLabel("lbl.ut.batchorder.subscriptiontitlenotify"));
		if (ACTION.equals(BATCH)) {
			try {
				log.debug("click button confirm batch");

				returnCode = doSubmitBatch();

				// A non-error code shows the checked message and an error code the not-complete
				// message; either way the user lands on the Notify page.
				if (!returnCode.isError()) {
					args.put(
							"Notification",
							CommonFns
									.getLabel("msg.ut.batchorder.detailchecked"));
				} else {
					args.put(
							"Notification",
							CommonFns
									.getLabel("msg.ut.batchorder.detailchecked.notcomplete"));
					log.debug("data failed insert");
				}
				navigateTo(ResourceHelper.getUtResource("zul.Notify"), args,
						winUTBatchOrderSubscriptionConfirm);
			}

			catch (Exception ex) {
				// Any failure, including one from the engine, is logged and the user is sent to
				// the notification page with the not-complete message.
				log.error(ex.getMessage(), ex);
				args.put("Notification", CommonFns.getLabel("msg.ut.batchorder.detailchecked.notcomplete"));
				navigateTo(ResourceHelper.getUtResource("zul.Notify"), args, winUTBatchOrderSubscriptionConfirm);
			}
		}

		// Mirrors the batch branch with the rejected labels; on an error code it shows the
		// rejected not-complete message without the extra debug log.
		if (ACTION.equals(REJECT)) {
			try {
				log.debug("click button reject batch");
				returnCode = doRejectBatch();

				if (!returnCode.isError()) {
					args.put(
							"Notification",
							CommonFns
									.getLabel("msg.ut.batchorder.detailrejected"));

				} else {
					args.put(
							"Notification",
							CommonFns
									.getLabel("msg.ut.batchorder.detailrejected.notcomplete"));
				}
				navigateTo(ResourceHelper.getUtResource("zul.Notify"), args,
						winUTBatchOrderSubscriptionConfirm);

			}

			catch (Exception ex) {
				log.error(ex.getMessage(), ex);
				args.put("Notification", CommonFns.getLabel("msg.ut.batchorder.detailrejected.notcomplete"));
				navigateTo(ResourceHelper.getUtResource("zul.Notify"), args, winUTBatchOrderSubscriptionConfirm);
			}

		}
	
    }
	
	public void onClick$btnBack(Event e){
		// Returns to the detail window the parent recorded, leaving this confirmation window.
		backTo(parent.getWinDetail(), winUTBatchOrderSubscriptionConfirm);
	}
	
	/**
	 * Wraps the whole transaction list in one new Order and submits it under
	 * CREATE_SUBSCRIBE_UT_BATCH_ORDER; engine exceptions propagate to onClick$btnConfirm, which
	 * catches them.
	 */
	private ReturnCode doSubmitBatch() throws DraritorException {
		BatchOrderEngine batchOrderEngine = (BatchOrderEngine) ContextHelper
				.getApplicationContext().getBean("UTBatchOrderEngine");
		List<Transaction> transactions = (List<Transaction>) arg
				.get("listTransaction");

		Order order = new Order();
		order.setTransactions(transactions);

		ReturnCode result = batchOrderEngine.submitBatch(
				TransactionType.CREATE_SUBSCRIBE_UT_BATCH_ORDER, order);
		return result;
	}

	/**
	 * Same as doSubmitBatch but calls rejectBatch under CREATE_SUBSCRIBE_REJECT_UT_BATCH_ORDER, so
	 * the whole list is rejected together.
	 */
	private ReturnCode doRejectBatch() throws DraritorException {
		BatchOrderEngine batchOrderEngine = (BatchOrderEngine) ContextHelper
				.getApplicationContext().getBean("UTBatchOrderEngine");
		List<Transaction> transactions = (List<Transaction>) arg
				.get("listTransaction");

		Order order = new Order();
		order.setTransactions(transactions);

		ReturnCode result = batchOrderEngine.rejectBatch(
				TransactionType.CREATE_SUBSCRIBE_REJECT_UT_BATCH_ORDER, order);
		return result;
	}

}
