/*
 * Confirmation step of batch redemption: it receives the chosen transactions, the application type
 * and an action through the page arguments. doAfterCompose registers this window with the parent
 * batch main window as its confirm window, picks which columns show for the application type and
 * fills the grid with one row per transaction. btnConfirm then either submits or rejects the whole
 * list as a single Order, depending on the action, and opens the notify page with the outcome.
 * btnBack returns to the detail window held by the parent. The row counter, application type and
 * action are fields set during compose and read by the renderer and the click handlers.
 */
package draritor.avantrade.ut.web.batchorder.redemption.controller;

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

public class UTBatchOrderRedemptionConfirmationComposer extends CommonGridComposer{

	private static final long serialVersionUID = 906426833489335L;

	private Window winUTBatchOrderRedemptionConfirm;

	private AbstractMainWindowBatch parent;
	/**
	 * Set from the "action" argument in doAfterCompose; onClick$btnConfirm acts only when it
	 * equals BATCH or REJECT, and any other value makes the button do nothing.
	 */
	private String ACTION = "";
	private final String REJECT = "reject";
	private final String BATCH = "batch";
	private static final Logger log = LogManager.getLogger(UTBatchOrderRedemptionConfirmationComposer.class);
	/**
	 * Running row number shown in the first cell; it is reset to 1 in doAfterCompose and increases
	 * once per render call, so it follows render order.
	 */
	private int no;
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
	/**
	 * Drives both column visibility in doAfterCompose and which cells the renderer fills.
	 */
	private short appType;

	private Column colSellingAgent;
	private Column colBranchName;
	private Column colTransactionDate;
	private Footer span;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The argument must be a Short for this cast to unbox; a null or another type throws.
		appType = (short) arg.get("appType");
		// Selling agent users see the branch column, custodian users see the selling agent and
		// transaction date columns; the footer span differs by one because custodian shows one
		// more of these three columns. Any other code leaves the columns as declared in the page.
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
		
		parent = (AbstractMainWindowBatch) winUTBatchOrderRedemptionConfirm.getParent();
		parent.setWinConfirm(winUTBatchOrderRedemptionConfirm);
		
		// Reset before the model is set so the first rendered row is numbered 1.
		no = 1;
		// The same list is read again by doSubmitBatch and doRejectBatch, so the rows shown are
		// exactly the transactions submitted or rejected.
		List<Transaction> transactions = (List<Transaction>) arg.get("listTransaction");
		modelList = new ListModelList(transactions);
		gridResult.setModel(modelList);
		gridResult.setRowRenderer(createGridRowRenderer());
		// The "action" argument is required: a missing value makes toString throw
		// NullPointerException.
		ACTION = arg.get("action").toString();
	}
	
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -2955426914529545487L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Transaction) data);
			}

			// Adds cells in the grid's column order: index, transaction number, date, CIF, account
			// number, account name, branch, selling agent, units, net amount, fee and note. Four
			// engines are looked up from the application context for every row.
			private void renderDataRow(Row row, Transaction transaction) throws DraritorException {
				TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
				AccountEngine accountEngine = (AccountEngine) ContextHelper.getApplicationContext().getBean("accountEngine");
				UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
				ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
				
				Label lblIndex = new Label(no++ + "");
				lblIndex.setParent(row);

				Label lblTrxNo = new Label(transaction.getTrxNo());
				lblTrxNo.setParent(row);
				
				// The date cell is always added, even for selling agent users, where its column is
				// hidden rather than omitted.
				Label lblShortTrDate = new Label(sdf.format(transaction.getTrxDate()));
				lblShortTrDate.setParent(row);
				
				String cif = utReferenceLookupEngine.getCustomerById(transaction.getCustomerId()).getCifBank();
				Label lblCif = new Label(cif);
				lblCif.setParent(row);
				
				InvestmentAccount invAcc = accountEngine.loadInvestmentAccount(transaction.getInvAccountId());
				Label lblAccNo = new Label(invAcc.getInvAccountNo());
				lblAccNo.setParent(row);

				Label lblInvAccBalance = new Label(invAcc.getInvAccountName());
				lblInvAccBalance.setParent(row);
				
				// Each known application type adds two cells, one of them blank, so later cells
				// stay under the right columns whichever of branch or selling agent is hidden.
				if (appType == ApplicationType.SELLINGAGENT.getCode()) {
					String branchName = referenceLookupEngine.getBranchById(transaction.getTrxBranchId()).getBranchName();
					Label lblReceiptNumber = new Label(branchName);
					lblReceiptNumber.setParent(row);
					Label lblSell = new Label("");
					lblSell.setParent(row);
				} else if (appType == ApplicationType.CUSTODIAN.getCode()){
					SellingAgentEngine sellingAgentEngine = (SellingAgentEngine) ContextHelper.getApplicationContext().getBean("sellingAgentEngine");
					SellingAgent sa = sellingAgentEngine.getSellingAgentById(transaction.getSellingAgentId());
					Label lblReceiptNumber = new Label("");
					lblReceiptNumber.setParent(row);
					Label lblSell = new Label(sa.getDisplayName());
					lblSell.setParent(row);
				}
				
				// amountDecimal formats the net and fee amounts, while unitDecimal formats the
				// order unit.
				Product product = transactionEngine.getProductById(transaction.getProductId());
				String formatAmount = FormatterUtil.getDecimalFormat(product.getAmountDecimal());
				String formatUnit = FormatterUtil.getDecimalFormat(product.getUnitDecimal());
				NumberFormat numberFormatDecimal = new DecimalFormat(formatAmount.toString());
				NumberFormat numberFormatInteger = new DecimalFormat(formatUnit.toString());
				
				Label lblNAV = new Label(numberFormatInteger.format(transaction.getOrderUnit()));
				lblNAV.setParent(row);
				
				Label lblNetMountAmount = new Label(numberFormatDecimal.format(transaction.getNetAmount()));
				lblNetMountAmount.setParent(row);
				
				Label lblFeeAMount = new Label(numberFormatDecimal.format(transaction.getFeeAmount()));
				lblFeeAMount.setParent(row);
				
				Label lblNoted = new Label(transaction.getNote());
				lblNoted.setParent(row);

			}
    	};
    }
	
    /**
     * Wired by name to btnConfirm. The notify page gets the parent's list page as its return
     * target. An error return code or an exception still navigates, with a "not complete" message.
     */
    public void onClick$btnConfirm(Event e) {
    	ReturnCode returnCode = null;
    	Map<String, Object> args = new HashMap<String, Object>();
    	args.put("zul", parent.getCreateZul());
    	args.put("title", CommonFns.getLabel("lbl.ut.batchorder.redemptiontitlenotify"));
    	// Submits the listed transactions; if the engine returns null, isError throws, and the
    	// catch block below shows the "not complete" message.
    	if (ACTION.equals(BATCH)) {
    		try {
    			log.debug("click button confirm batch");
    			returnCode = doSubmitBatch();
    			if(!returnCode.isError()) {
    				args.put("Notification", CommonFns.getLabel("msg.ut.batchorder.redemption.detailchecked"));
    			}else {
        			args.put("Notification", CommonFns.getLabel("msg.ut.batchorder.redemption.detailchecked.notcomplete"));
    				log.debug("data failed insert");
    			}
    			navigateTo(ResourceHelper.getUtResource("zul.Notify"), args,winUTBatchOrderRedemptionConfirm);
    		}catch (Exception ex) {
    			log.error(ex.getMessage(), ex);
    			args.put("Notification", CommonFns.getLabel("msg.ut.batchorder.redemption.detailchecked.notcomplete"));
    			navigateTo(ResourceHelper.getUtResource("zul.Notify"), args,winUTBatchOrderRedemptionConfirm);
			}
    	}
    	
    	// Independent of the BATCH check, but ACTION can equal only one of the two constants, so
    	// at most one branch runs per click.
    	if (ACTION.equals(REJECT)) {
    		try {
    			log.debug("click button reject batch");
    			returnCode = doRejectBatch();
    			if(!returnCode.isError()) {
    				args.put("Notification", CommonFns.getLabel("msg.ut.batchorder.redemption.detailrejected"));
    			}else {
    				args.put("Notification", CommonFns.getLabel("msg.ut.batchorder.redemption.detailrejected.notcomplete"));
    			}
    			navigateTo(ResourceHelper.getUtResource("zul.Notify"), args,winUTBatchOrderRedemptionConfirm);
    		}catch (Exception ex) {
    			log.error(ex.getMessage(),ex);
    			args.put("Notification", CommonFns.getLabel("msg.ut.batchorder.redemption.detailrejected.notcomplete"));
    			navigateTo(ResourceHelper.getUtResource("zul.Notify"), args,winUTBatchOrderRedemptionConfirm);
			}
    	}
	}
    
    /**
     * Wraps the argument list in a new Order and submits it under CREATE_REDEEM_UT_BATCH_ORDER,
     * returning the engine's code unchanged for the caller to check.
     */
    private ReturnCode doSubmitBatch() throws DraritorException {
    	ReturnCode result = null;
    	BatchOrderEngine batchOrderEngine = (BatchOrderEngine) ContextHelper.getApplicationContext().getBean("UTBatchOrderEngine");
    	List<Transaction> transactions = (List<Transaction>) arg.get("listTransaction");
    	Order order = new Order();
		order.setTransactions(transactions);
		result = batchOrderEngine.submitBatch(TransactionType.CREATE_REDEEM_UT_BATCH_ORDER, order);
		return result;
    }
    /**
     * Same as doSubmitBatch, but calls rejectBatch under CREATE_REDEEM_REJECT_UT_BATCH_ORDER.
     */
    private ReturnCode doRejectBatch() throws DraritorException {
    	ReturnCode result = null;
    	BatchOrderEngine batchOrderEngine = (BatchOrderEngine) ContextHelper.getApplicationContext().getBean("UTBatchOrderEngine");
    	List<Transaction> transactions = (List<Transaction>) arg.get("listTransaction");
    	Order order = new Order();
		order.setTransactions(transactions);
		result = batchOrderEngine.rejectBatch(TransactionType.CREATE_REDEEM_REJECT_UT_BATCH_ORDER, order);
		return result;
    }
    
	/**
	 * Goes back to the detail window held by the parent, passing this confirm window to backTo.
	 */
	public void onClick$btnBack(Event e){
		backTo(parent.getWinDetail(), winUTBatchOrderRedemptionConfirm);
	}
}
