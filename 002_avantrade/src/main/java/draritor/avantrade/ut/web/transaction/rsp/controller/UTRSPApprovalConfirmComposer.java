/*
 * Confirmation step of RSP approval. It shows the RSP records passed in the listTransaction
 * argument, one grid row per record with account, fee, schedule and reason details, and then
 * authorizes or rejects them all together as one OrderRSP. doAfterCompose reads the arguments,
 * registers the window with the parent main approval composer, and sets up the grid.
 * onClick$btnConfirm takes authorize or reject from the action argument and picks the engine call
 * from trxType. It then navigates to the notify page with a success or incomplete message.
 * onClick$btnBack returns to the parent's detail window.
 */
package draritor.avantrade.ut.web.transaction.rsp.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowAuthorizeAndSettle;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.InvestmentAccount;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.SettlementAccount;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.AccountEngine;
import draritor.avantrade.foundation.model.engine.BusinessUtil;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.ut.model.constant.AppliedCalculationType;
import draritor.avantrade.ut.model.constant.AppliedFeeType;
import draritor.avantrade.ut.model.domain.OrderRSP;
import draritor.avantrade.ut.model.domain.RSP;
import draritor.avantrade.ut.model.engine.RSPEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.avantrade.ut.web.transactionauthorization.subscription.controller.UTTransactionSubscriptionConfirmationComposer;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class UTRSPApprovalConfirmComposer extends CommonGridComposer{

	private static final long serialVersionUID = -8802158058893865834L;
	private Window winUTRSPApprovalConfirm;
	private AbstractMainWindowAuthorizeAndSettle parent;
	/**
	 * Default decimal pattern from the UT resources. doAfterCompose replaces it with the format
	 * passed in the arguments, and rows use whichever value the field holds when they render.
	 */
	private NumberFormat numberFormatDecimal = new DecimalFormat(ResourceHelper.getUtResource("format.decimal.nom"));
	/**
	 * Date pattern for the RSP date and due date columns.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
	private static final Logger log = LogManager.getLogger(UTTransactionSubscriptionConfirmationComposer.class);
	
	private static final String UT = "ut";
	/**
	 * Running row number for the first column. doAfterCompose resets it to 1, and each rendered
	 * row post-increments it.
	 */
	private int no;	
	/**
	 * Holds the action argument. onClick$btnConfirm compares it to AUTHORIZE and REJECT; any other
	 * value makes the confirm click do nothing.
	 */
	private String ACTION = "";
	private static final String REJECT = "reject";
	private static final String AUTHORIZE = "authorize";
	
	protected SerializableRowRenderer createGridRowRenderer() {
        return new SerializableRowRenderer() {
        	
        private static final long serialVersionUID = 8530922761952539735L;

		@Override
		public void render(Row row, Object data) throws Exception {
			renderDataRow(row, (RSP) data);
		}
		
		
		// Fills one row in a fixed column order, which must match the grid's columns: number, RSP
		// no and date, sales code, CIF, customer name, investment and settlement account numbers,
		// account name, calculation type, net amount, actual fee, fee type, fee amount, new fee
		// rate, admin fee, settlement amount, installment date and period, due date, reason, other
		// reason and note.
		@SuppressWarnings("deprecation")
		private void renderDataRow(Row row, RSP transaction) throws DraritorException {
			// Four beans are fetched for every row. A DraritorException from any lookup below
			// propagates out of render.
			AccountEngine accountEngine = (AccountEngine) ContextHelper.getApplicationContext().getBean("accountEngine");
			UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
			ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
			BusinessUtil businessUtil = (BusinessUtil) ContextHelper.getApplicationContext().getBean("BusinessUtil");
			
			// Post-increment, so the first rendered row shows 1, the next 2.
			new Label((no++)+"").setParent(row);
			new Label(transaction.getRspNo()).setParent(row);
			new Label(sdf.format(transaction.getRspDate())).setParent(row);
			String salesCode = referenceLookupEngine.getSalesById(transaction.getSalesId()).getSalesCode();
			new Label(salesCode).setParent(row);
			
			Customer cust = utReferenceLookupEngine.getCustomerById(transaction.getCustomerId());
			new Label(cust.getCifBank()).setParent(row);
			new Label(cust.getCustomerName()).setParent(row);
			
			String invAccNo = referenceLookupEngine.getInvestmentAccountById(transaction.getInvAccountId()).getInvAccountNo();
			new Label(invAccNo).setParent(row);
			
			SettlementAccount settlementAccount = referenceLookupEngine.getSettlementAccountById(transaction.getStlAccountId());
			new Label(settlementAccount.getStlAccountNo()).setParent(row);
			
			InvestmentAccount invAcc = accountEngine.loadInvestmentAccount(transaction.getInvAccountId());
			new Label(invAcc.getInvAccountName()).setParent(row);
			
			// The calculation type code is turned into its display value. The same code also picks
			// the fee formula below.
			new Label(AppliedCalculationType.fromShort(transaction.getCalculationType()).getValue()).setParent(row);
			new Label(numberFormatDecimal.format(transaction.getNetAmount())).setParent(row);
			
			// Amount decimal places of the RSP's product, used only as the division scale in the
			// non-NET formula.
			int scale = utReferenceLookupEngine.getProductById(transaction.getProductId()).getAmountDecimal();
			BigDecimal actualFee = null;
			// NET: the fee is rate times net amount, with no rounding. For example, rate 0.01 and
			// net 10000 give 100.00 before formatting.
			if(transaction.getCalculationType() == AppliedCalculationType.NET.getCode()){
				actualFee = transaction.getOrigFeeRate().multiply(transaction.getNetAmount());
			} else{
				// Otherwise the fee is backed out of a fee-inclusive settlement amount: settlement
				// × rate / (1 + rate), rounded half-up to the product scale. For example, 10100 ×
				// 0.01 / 1.01 = 100.00 with scale 2.
				actualFee = transaction.getSettlementAmount().multiply(transaction.getOrigFeeRate()).divide(transaction.getOrigFeeRate().add(BigDecimal.ONE), scale, RoundingMode.HALF_UP);
			}
			new Label(numberFormatDecimal.format(actualFee)).setParent(row);
			new Label(AppliedFeeType.fromShort(transaction.getAppliedFeeType()).getValue()).setParent(row);
			new Label(numberFormatDecimal.format(transaction.getFeeAmount())).setParent(row);
			// A null new fee rate shows a dash. Otherwise the rate is multiplied by 100 and shown
			// unformatted, so 0.015 shows as 1.500.
			if(transaction.getNewFeeRate() == null){
				new Label("-").setParent(row);
			} else {
				new Label(transaction.getNewFeeRate().multiply(new BigDecimal(100)).toString()).setParent(row);
			}
			new Label(numberFormatDecimal.format(transaction.getAdminFee())).setParent(row);
			new Label(numberFormatDecimal.format(transaction.getSettlementAmount())).setParent(row);
			
			new Label(transaction.getInstallmentDate().toString()).setParent(row);
			// Installment period followed by the localized months label.
			new Label(transaction.getInstallmentPeriod().toString()+" "+CommonFns.getLabel("lbl.ut.rsp.create.months")).setParent(row);
			
			// The due date is the end schedule date plus the RSP_DUE_DAYS system parameter, moved
			// to the next business day if it falls on a holiday. The parameter is parsed as an
			// int, so a non-numeric value throws NumberFormatException.
			SysParam dueDaysLookup = referenceLookupEngine.getSysParamById(SysParamId.RSP_DUE_DAYS);
			int dueDays = Integer.parseInt(dueDaysLookup.getParamValue());
			Date dueDate = DateUtil.addDays(transaction.getEndScheduleDate(), dueDays);
			
			if(businessUtil.isHoliday(dueDate)){
				dueDate = businessUtil.getNextBusinessDay(dueDate);
			}
			
			new Label(sdf.format(dueDate)).setParent(row);
			
			// The reason is looked up only when a reason id is set; otherwise the column shows a
			// dash.
			if(transaction.getReasonId() != null){
				LookupDetail lookupDetail  = referenceLookupEngine.getLookupById(transaction.getReasonId()); 
				new Label(lookupDetail.getLookupValue()).setParent(row);
			} else {
				new Label("-").setParent(row);
			}
			
			// Both branches add a disabled three-row textbox, so the column is present on every
			// row; only the value differs.
			if(transaction.getReasonOthers() != null){
				Textbox tbReason = new Textbox();
				tbReason.setRows(3);
				tbReason.setMaxlength(1000);
				tbReason.setParent(row);
				tbReason.setValue(transaction.getReasonOthers());
				tbReason.setDisabled(true);
			} else {
				Textbox tbReason = new Textbox();
				tbReason.setRows(3);
				tbReason.setMaxlength(1000);
				tbReason.setParent(row);
				tbReason.setDisabled(true);
			}
			
			new Label(transaction.getNote()).setParent(row);
		};
        };
    }
 
    @Override
    public void doAfterCompose(Component comp) throws Exception {

        super.doAfterCompose(comp);

        // Registers this window with the main container as its confirm window.
        parent = (UTRSPMainApprovalComposer)winUTRSPApprovalConfirm.getParent();
        parent.setWinPerConfirm(winUTRSPApprovalConfirm);
        // Reset before the renderer is set, so numbering starts at 1 for this list.
        no = 1;
        // The records to confirm come from the navigation arguments. Each authorize and reject
        // method reads the same listTransaction entry again.
        List<RSP> transactions = (List<RSP>) arg.get("listTransaction");
        modelList = new ListModelList(transactions);
        gridResult.setModel(modelList);
        gridResult.setRowRenderer(createGridRowRenderer());
        
        // Throws NullPointerException if no action argument was passed.
        ACTION = arg.get("action").toString();
        // Replaces the default format with the one the previous screen passed.
        numberFormatDecimal = (NumberFormat) arg.get("numberFormatDecimal");
    }
    
    /**
     * Bound by name to btnBack's onClick. Returns to the parent's detail window.
     */
    public void onClick$btnBack(Event e){
    	backTo(parent.getWinDetail(), winUTRSPApprovalConfirm);
    }
    
    /**
     * Bound to btnConfirm. The notify-page arguments are built first, holding the parent's create
     * page as zul and a title; the notification text is added once the outcome is known.
     */
    public void onClick$btnConfirm(Event e){
    	// Starts as a failure code and keeps it when trxType matches none of create, edit or
    	// delete.
    	ReturnCode returnCode = ReturnCode.AVM_APPROVAL_PROCESS_FAILED;
    	Map<String, Object> args = new HashMap<String, Object>();
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.ut.rsp.title.notify"));
    	if(ACTION.equals(AUTHORIZE)){
    		try {
				log.debug("click button confirm authorize");
				// trxType is compared ignoring case. A missing trxType throws inside the try and
				// is handled by the catch.
				if(arg.get("trxType").toString().equalsIgnoreCase("create"))
				{
				returnCode = doAuthorize();
				}else if (arg.get("trxType").toString().equalsIgnoreCase("edit")){
				returnCode = doAuthorizeUpdate();
				}else if (arg.get("trxType").toString().equalsIgnoreCase("delete")){
				returnCode = doAuthorizeDelete();
				}
				// The engine's return code picks the success or incomplete message. In both cases
				// the user is sent to the notify page.
				if(!returnCode.isError()){
					args.put("Notification", CommonFns.getLabel("msg.rsp.authorize.detailchecked"));
				} else {
					args.put("Notification", CommonFns.getLabel("msg.rsp.authorize.detailchecked.notcomplete"));
				}
				navigateTo(ResourceBundle.getBundle(UT).getString("zul.Notify"), args, winUTRSPApprovalConfirm);
			} catch (Exception ex) {
				log.error(ex.getMessage(),ex);
				try {
					Messagebox.show(CommonFns.getLabel("msg.rsp.authorize.detailchecked.notcomplete"));
				} catch (Exception mex) {
					log.error(mex.getMessage(),mex);
				}
			}
    	}
    	// Same flow for reject, using the reject methods and messages.
    	if(ACTION.equals(REJECT)){
    		try {
				log.debug("click button confirm reject");
				if(arg.get("trxType").toString().equalsIgnoreCase("create"))
				{
				returnCode = doReject();
				}else if (arg.get("trxType").toString().equalsIgnoreCase("edit")){
				returnCode = doRejectUpdate();
				}else if (arg.get("trxType").toString().equalsIgnoreCase("delete")){
				returnCode = doRejectDelete();
				}
				if(!returnCode.isError()){
					args.put("Notification", CommonFns.getLabel("msg.rsp.reject.detailchecked"));
				} else {
					args.put("Notification", CommonFns.getLabel("msg.rsp.reject.detailchecked.notcomplete"));
				}
				navigateTo(ResourceBundle.getBundle(UT).getString("zul.Notify"), args, winUTRSPApprovalConfirm);
			} catch (Exception ex) {
				log.error(ex.getMessage(),ex);
				try {
					Messagebox.show(CommonFns.getLabel("msg.rsp.reject.detailchecked.notcomplete"));
				} catch (Exception mex) {
					log.error(mex.getMessage(),mex);
				}
			}
    	}
    }
    
	/**
	 * Wraps every listed record into one OrderRSP and authorizes them together as CREATE_RSP. The
	 * other authorize and reject methods differ only in the transaction type and the engine call.
	 */
	private ReturnCode doAuthorize() throws DraritorException {
		RSPEngine rspEngine = (RSPEngine) ContextHelper.getApplicationContext().getBean("RSPEngine");
		List<RSP> transactions = (List<RSP>) arg.get("listTransaction");
		OrderRSP order = new OrderRSP();
		order.setRsps(transactions);
		
		return rspEngine.rspAuthorize(TransactionType.CREATE_RSP, order);
	}
	
	/**
	 * Authorize for UPDATE_RSP, built the same way as doAuthorize.
	 */
	private ReturnCode doAuthorizeUpdate() throws DraritorException {
		RSPEngine rspEngine = (RSPEngine) ContextHelper.getApplicationContext().getBean("RSPEngine");
		List<RSP> transactions = (List<RSP>) arg.get("listTransaction");
		OrderRSP order = new OrderRSP();
		order.setRsps(transactions);
		
		return rspEngine.rspAuthorize(TransactionType.UPDATE_RSP, order);
	}
	
	/**
	 * Authorize for DELETE_RSP, built the same way as doAuthorize.
	 */
	private ReturnCode doAuthorizeDelete() throws DraritorException {
		RSPEngine rspEngine = (RSPEngine) ContextHelper.getApplicationContext().getBean("RSPEngine");
		List<RSP> transactions = (List<RSP>) arg.get("listTransaction");
		OrderRSP order = new OrderRSP();
		order.setRsps(transactions);
		
		return rspEngine.rspAuthorize(TransactionType.DELETE_RSP, order);
	}
	
	
    /**
     * Rejects the listed records as one CREATE_RSP order and returns the engine's code whether or
     * not it is an error.
     */
    private ReturnCode doReject() throws DraritorException {
		RSPEngine rspEngine = (RSPEngine) ContextHelper.getApplicationContext().getBean("RSPEngine");
		List<RSP> transactions = (List<RSP>) arg.get("listTransaction");
		OrderRSP order = new OrderRSP();
		order.setRsps(transactions);
		
		ReturnCode result = rspEngine.rspReject(TransactionType.CREATE_RSP, order);
		
		if(result.isError())
		{
		return result;
		}
		else
		{
		return result;
		}
	}
    
    /**
     * Reject for UPDATE_RSP, built the same way as doReject.
     */
    private ReturnCode doRejectUpdate() throws DraritorException {
		RSPEngine rspEngine = (RSPEngine) ContextHelper.getApplicationContext().getBean("RSPEngine");
		List<RSP> transactions = (List<RSP>) arg.get("listTransaction");
		OrderRSP order = new OrderRSP();
		order.setRsps(transactions);
		
		ReturnCode result = rspEngine.rspReject(TransactionType.UPDATE_RSP, order);
		
		if(result.isError())
		{
		return result;
		}
		else
		{
		return result;
		}
	}
    
    /**
     * Reject for DELETE_RSP, built the same way as doReject.
     */
    private ReturnCode doRejectDelete() throws DraritorException {
		RSPEngine rspEngine = (RSPEngine) ContextHelper.getApplicationContext().getBean("RSPEngine");
		List<RSP> transactions = (List<RSP>) arg.get("listTransaction");
		OrderRSP order = new OrderRSP();
		order.setRsps(transactions);
		
		ReturnCode result = rspEngine.rspReject(TransactionType.DELETE_RSP, order);
		
		if(result.isError())
		{
		return result;
		}
		else
		{
		return result;
		}
	}
}
