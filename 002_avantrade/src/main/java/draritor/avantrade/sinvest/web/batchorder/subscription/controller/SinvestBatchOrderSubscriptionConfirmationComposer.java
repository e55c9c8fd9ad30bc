/*
 * Shows a read-only grid of the Transaction list passed in arg "listTransaction", and on confirm
 * either submits or rejects that list as one batch, depending on arg "action". doAfterCompose must
 * run first: it reads appType to choose between branch-name and selling-agent columns, registers
 * this window with the parent AbstractMainWindowBatch and resets the row counter. The renderer
 * resolves each row's CIF, account, branch or selling agent and product decimals through engines
 * taken from the application context. Either confirm outcome leads to the notify page with a
 * message chosen from the ReturnCode, while back returns to the parent's detail window.
 */
package draritor.avantrade.sinvest.web.batchorder.subscription.controller;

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

public class SinvestBatchOrderSubscriptionConfirmationComposer extends CommonGridComposer{

	
    private static final long serialVersionUID = 9148397757237097661L;
    private Window winUTBatchOrderSubscriptionConfirm;
    private static final Logger log = LogManager.getLogger(SinvestBatchOrderSubscriptionConfirmationComposer.class);
    private AbstractMainWindowBatch parent;
    /**
     * Filled from arg "action" in doAfterCompose; onClick$btnConfirm acts only on "batch" or
     * "reject", and any other value makes the confirm button do nothing.
     */
    private String ACTION = "";
    private final String REJECT = "reject";
    private final String BATCH = "batch";
    /**
     * Row number shown in the first cell; reset to 1 in doAfterCompose and incremented once per
     * rendered row.
     */
    private int no;
    /**
     * For values other than SELLINGAGENT or CUSTODIAN, column visibility stays as declared in the
     * page and the renderer adds neither the branch cell nor the agent cell.
     */
    private short appType;
    /**
     * Each composer keeps its own formatter, since SimpleDateFormat is not thread-safe.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
    
    private Column colSellingAgent;
    private Column colBranchName;
    private Column colTransactionDate;
    private Footer span;
    
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		// arg "appType" must hold a Short; a missing value fails on unboxing with a
		// NullPointerException.
		appType = ((Short)arg.get("appType")).shortValue();
		if(appType==ApplicationType.SELLINGAGENT.getCode()){
			
			colSellingAgent.setVisible(false);
			colBranchName.setVisible(true);
			// The selling-agent view hides the selling agent and transaction date columns and
			// shows branch name; the footer span is 5 here and 6 in the custodian view.
			span.setSpan(5);
			colTransactionDate.setVisible(false);
			
		}else if(appType==ApplicationType.CUSTODIAN.getCode()){
			
			colSellingAgent.setVisible(true);
			colBranchName.setVisible(false);
			colTransactionDate.setVisible(true);
			span.setSpan(6);
		}
		
		// The window's parent must be an AbstractMainWindowBatch, or the cast throws; registering
		// the window lets the parent keep track of this confirm step.
		parent = (AbstractMainWindowBatch)winUTBatchOrderSubscriptionConfirm.getParent();
    	parent.setWinConfirm(winUTBatchOrderSubscriptionConfirm);
		no = 1;
        List<Transaction> transactions = (List<Transaction>) arg.get("listTransaction");
         
        // The model is built from the same list that doSubmitBatch and doRejectBatch read again
        // from arg.
        modelList = new ListModelList(transactions);
    	gridResult.setModel(modelList);
        gridResult.setRowRenderer(createGridRowRenderer());
        
        // arg "action" must be present, since calling toString on null throws.
        ACTION = arg.get("action").toString();
	}
	
	protected SerializableRowRenderer createGridRowRenderer() {
        return new SerializableRowRenderer(){
            private static final long serialVersionUID = 473335551987821138L;
            public void render(Row row, Object data) throws Exception {
            	renderDataRow(row, (Transaction) data);
            }
			
			
            // Cells are added in column order: number, transaction no, date, CIF, account no,
            // account name, branch, selling agent, net amount, fee, note. The date cell is added
            // even when its column is hidden. The unused one of branch or agent gets an empty
            // label, so the cell count stays aligned.
            private void renderDataRow(Row row, Transaction transaction) throws DraritorException {
            	// The engines are looked up from the application context again for every row.
            	TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
            	AccountEngine accountEngine = (AccountEngine) ContextHelper.getApplicationContext().getBean("accountEngine");
            	UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
            	ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
            	
            	
            	
            	new Label((no++)+"").setParent(row);
            	new Label(transaction.getTrxNo()).setParent(row);
            	new Label(sdf.format(transaction.getTrxDate())).setParent(row);
            	
            	String cif = utReferenceLookupEngine.getCustomerById(transaction.getCustomerId()).getCifBank();
            	new Label(cif).setParent(row);
            	
            	InvestmentAccount invAcc = accountEngine.loadInvestmentAccount(transaction.getInvAccountId());
            	new Label(invAcc.getInvAccountNo()).setParent(row);
            	new Label(invAcc.getInvAccountName()).setParent(row);
            	
            	if(appType==ApplicationType.SELLINGAGENT.getCode()){
            		
            		String branchName = referenceLookupEngine.getBranchById(transaction.getTrxBranchId()).getBranchName();
                	new Label(branchName).setParent(row);
                	new Label("").setParent(row);
                	
            	}else if(appType==ApplicationType.CUSTODIAN.getCode()){
                	
            		// Fetched only in the custodian case, the one case that needs a selling agent
            		// name.
            		SellingAgentEngine sellingAgentEngine = (SellingAgentEngine) ContextHelper.getApplicationContext().getBean("sellingAgentEngine");
                	SellingAgent sa = sellingAgentEngine.getSellingAgentById(transaction.getSellingAgentId());
                	new Label("").setParent(row);
                	new Label(sa.getDisplayName()).setParent(row);
                	
            	}

    			//get amount decimal from product amount decimal
    			Product product = transactionEngine.getProductById(transaction.getProductId());
    			// Decimal places come from the transaction's product, so rows of different
    			// products can show different precision; the same pattern formats both net and fee
    			// amounts.
    			String formatAmount = FormatterUtil.getDecimalFormat(product.getAmountDecimal());
    			NumberFormat numberFormatDecimal = new DecimalFormat(formatAmount.toString());

            	new Label(numberFormatDecimal.format(transaction.getNetAmount())).setParent(row);
            	new Label(numberFormatDecimal.format(transaction.getFeeAmount())).setParent(row);
            	
            	log.debug("transactionNote : " + transaction.getNote());
            	new Label(transaction.getNote()).setParent(row);
            }
        };
    }
    
	@SuppressWarnings("unchecked")
	public void onClick$btnConfirm(Event e){
		
		// Stays null if ACTION matches neither branch.
		ReturnCode returnCode = null;
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.ut.batchorder.subscriptiontitlenotify"));
		
		// Both branches navigate to the notify page whether the ReturnCode is an error or not; an
		// exception is only logged, and the user stays on this window.
		if(ACTION.equals(BATCH)){
			try {
				log.debug("click button confirm batch");
				returnCode = doSubmitBatch();
				if (!returnCode.isError()){
					args.put("Notification",  CommonFns.getLabel("msg.ut.batchorder.detailchecked"));
				}else{
					args.put("Notification",  CommonFns.getLabel("msg.ut.batchorder.detailchecked.notcomplete"));
					log.debug("data failed insert");
				}
					
				navigateTo(ResourceHelper.getUtResource("zul.Notify"), args, winUTBatchOrderSubscriptionConfirm);
                
			} catch (Exception ex) {
				log.error(ex.getMessage(),ex);
			}
		}
		
		// A separate if rather than else, but ACTION cannot equal both constants, so at most one
		// branch runs.
		if(ACTION.equals(REJECT)){
			try {
				log.debug("click button reject batch");
				returnCode = doRejectBatch();
				if (!returnCode.isError()){
					args.put("Notification", CommonFns.getLabel("msg.ut.batchorder.detailrejected"));
				}else{
					args.put("Notification", CommonFns.getLabel("msg.ut.batchorder.detailrejected.notcomplete"));
				}
					
				navigateTo(ResourceHelper.getUtResource("zul.Notify"), args, winUTBatchOrderSubscriptionConfirm);
                
			} catch (Exception ex) {
				log.error(ex.getMessage(),ex);
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	public void onClick$btnBack(Event e){
		// Returns to the detail window that the parent holds.
		backTo(parent.getWinDetail(), winUTBatchOrderSubscriptionConfirm);
	}
    
    /**
     * Wraps the transactions from arg in a new Order that has only its transaction list set, and
     * submits them under the batch subscribe transaction type.
     */
    private ReturnCode doSubmitBatch() throws DraritorException{
    	BatchOrderEngine batchOrderEngine = (BatchOrderEngine)ContextHelper.getApplicationContext().getBean("UTBatchOrderEngine");
    	List<Transaction> transactions = (List<Transaction>) arg.get("listTransaction");
    	Order order = new Order();
    	order.setTransactions(transactions);
		return batchOrderEngine.submitBatch(TransactionType.CREATE_SUBSCRIBE_UT_BATCH_ORDER, order);
    }
    
    /**
     * Builds the same Order as doSubmitBatch, but rejects it under the reject transaction type.
     */
    private ReturnCode doRejectBatch() throws DraritorException{
    	BatchOrderEngine batchOrderEngine = (BatchOrderEngine)ContextHelper.getApplicationContext().getBean("UTBatchOrderEngine");
    	List<Transaction> transactions = (List<Transaction>) arg.get("listTransaction");
    	Order order = new Order();
    	order.setTransactions(transactions);
		return batchOrderEngine.rejectBatch(TransactionType.CREATE_SUBSCRIBE_REJECT_UT_BATCH_ORDER, order);
    }
}
