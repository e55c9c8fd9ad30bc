/*
 * Shows the chosen cooling-off transactions for a final check and, on confirm, either authorizes
 * or rejects all of them in one engine call. doAfterCompose reads "appType", "listTransaction" and
 * "action" from arg, adjusts the visible rows, the sales-code column and the header span, and
 * binds the list to the inherited grid. The renderer puts each transaction's original subscription
 * amounts beside its refund amounts. The action string fixed at composition decides whether
 * btnConfirm calls doAuthorize or doReject, and both wrap the same list that was displayed into a
 * new Order.
 */
package draritor.avantrade.ut.web.transaction.coolingoff.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowAuthorizeAndSettle;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SettlementTo;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.CashAccount;
import draritor.avantrade.foundation.model.domain.InvestmentAccount;
import draritor.avantrade.foundation.model.domain.SellingAgent;
import draritor.avantrade.foundation.model.domain.SettlementAccount;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.ut.model.domain.Order;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.engine.CoolingOffEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Auxheader;
import org.zkoss.zul.Column;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class UTCoolingOffApprovalConfirmComposer extends CommonGridComposer  {

	private static final long serialVersionUID = 8359332462576025556L;
	private Window winUTCoolingOffApprovalConfirm;
	private AbstractMainWindowAuthorizeAndSettle parent;
	private static final Logger logger = LogManager.getLogger(UTCoolingOffApprovalConfirmComposer.class);
	/**
	 * Row counter: doAfterCompose sets it to 1 and each rendered row increments it, so rows
	 * rendered again without a reset continue the numbering.
	 */
	int no;
	private final String UT = "ut";
	/**
	 * Empty until doAfterCompose copies "action"; a value equal to neither REJECT nor AUTHORIZE
	 * makes btnConfirm do nothing.
	 */
	private String ACTION = "";
	private final String REJECT ="reject";
	private final String AUTHORIZE ="authorize";
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
	private short appType;
	private Auxheader aux;
	private Row rowBranch, rowSellingAgent;
	private Column colSalesCode;
	
	/**
	 * Reading "appType" first matters, because the visibility settings below and every rendered
	 * row depend on it.
	 */
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		// Unboxing the Short throws NullPointerException if "appType" is absent and
		// ClassCastException if it holds another type.
		appType = (Short) arg.get("appType");
		
		if(appType== ApplicationType.SELLINGAGENT.getCode())
		{
			rowBranch.setVisible(true);
			rowSellingAgent.setVisible(false);
			colSalesCode.setVisible(true);
			// The header spans 9 columns when the sales-code column is shown and 8 when it is
			// hidden.
			aux.setColspan(9);
		}
		else if(appType == ApplicationType.CUSTODIAN.getCode())
		{
			rowBranch.setVisible(false);
			rowSellingAgent.setVisible(true);
			colSalesCode.setVisible(false);
			aux.setColspan(8);
		}
		
		parent = (MainWinUTCoolingOffApproval) winUTCoolingOffApprovalConfirm.getParent();
		// Registers this window with the main window so that it can later be reached as the
		// confirm step.
		parent.setWinPerConfirm(winUTCoolingOffApprovalConfirm);
		no=1;
		List<Transaction> transactions = (List<Transaction>) arg.get("listTransaction");
		
		// modelList and gridResult are inherited from CommonGridComposer; the same list is later
		// passed to the engine on confirm.
		modelList = new ListModelList(transactions);
		gridResult.setModel(modelList);
		gridResult.setRowRenderer(createGridRowRenderer());
		
		// toString throws NullPointerException if "action" is missing.
		ACTION = arg.get("action").toString();
	}
	@Override
	protected SerializableRowRenderer createGridRowRenderer() {
		
		
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 803983556490576708L;
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Transaction) data);
			}

			// The cell order is number, transaction no., date, sales code, CIF, investment account
			// no. and name, account no. and holder, original net, fee, tax and total, then refund
			// net, fee, tax, transaction amount and note. Three engine beans are fetched for every
			// row.
			private void renderDataRow(Row row, Transaction transaction) throws DraritorException {
				UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
				ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine"); 
				CoolingOffEngine coolingOffEngine = (CoolingOffEngine) ContextHelper.getApplicationContext().getBean("UTCoolingOffEngine");
				new Label(no++ +"").setParent(row);
				new Label(transaction.getTrxNo()).setParent(row);
				new Label(sdf.format(transaction.getTrxDate())).setParent(row);
				
				// The sales cell is the sales code when a sales id exists, "-" when it is null,
				// and an empty label in custodian mode, so the custodian row keeps the same cell
				// count even though that column is hidden.
				if(appType == ApplicationType.SELLINGAGENT.getCode() && transaction.getSalesId() != null)
				{
					String salesCode = referenceLookupEngine.getSalesById(transaction.getSalesId()).getSalesCode();
					new Label(salesCode).setParent(row);
				}
				else if(appType == ApplicationType.SELLINGAGENT.getCode() && transaction.getSalesId() == null)
				{
					new Label("-").setParent(row);
				}
				else if(appType == ApplicationType.CUSTODIAN.getCode())
				{
					new Label("").setParent(row);
				}
				
				String cif = utReferenceLookupEngine.getCustomerById(transaction.getCustomerId()).getCifBank();
				new Label(cif).setParent(row);
				InvestmentAccount invAcc = referenceLookupEngine.getInvestmentAccountById(transaction.getInvAccountId());
				String invAccNo = invAcc.getInvAccountNo();
				new Label(invAccNo).setParent(row);
				new Label(invAcc.getInvAccountName()).setParent(row);
				// The SellingAgent object from arg is used only in custodian mode, so it must be
				// present there.
				SellingAgent sa = (SellingAgent) arg.get("sellingAgent");
				SettlementAccount setAcc = utReferenceLookupEngine.getSettlementAccountLookupbyTrxId(transaction.getTrxId());
				CashAccount cashAcc = utReferenceLookupEngine.getCashAccountLookupbyTrxId(transaction.getTrxId());
				if(appType == ApplicationType.CUSTODIAN.getCode())
				{
					// When the agent settles to the customer, the settlement account is shown;
					// otherwise the cash account is shown.
					if(sa.getSettlementTo() == SettlementTo.CUSTOMER.getCode())
					{
						new Label(setAcc.getStlAccountNo()).setParent(row);
						new Label(setAcc.getHolderName()).setParent(row);
					}
					//otherwise show the cash account
					else
					{
						new Label(cashAcc.getCashAccountNo()).setParent(row);
						new Label(cashAcc.getHolderName()).setParent(row);
					}
				}
				else if(appType == ApplicationType.SELLINGAGENT.getCode())
				{
					new Label(setAcc.getStlAccountNo()).setParent(row);
					new Label(setAcc.getHolderName()).setParent(row);					
				}
				NumberFormat numberFormatAmount = (NumberFormat) arg.get("numberFormatAmount");
				// Four cells are added for each returned transaction whose product matches. No
				// match leaves these cells out, and two matches add eight, which shifts the
				// following columns.
				List<Transaction> trans = coolingOffEngine.getTrxByFirstSubs(transaction.getCustomerId(), transaction.getProductId());
				for (Transaction translist : trans) {
					if(translist.getProductId().equals(transaction.getProductId())){
			
						new Label(numberFormatAmount.format(translist.getNetAmount())).setParent(row);
						new Label(numberFormatAmount.format(translist.getFeeAmount())).setParent(row);
						new Label(numberFormatAmount.format(translist.getTaxAmount())).setParent(row);
						// Total is net plus fee plus tax: for example, net 1000, fee 20 and tax 2
						// give 1022.
						BigDecimal Total = translist.getNetAmount().add(translist.getFeeAmount().add(translist.getTaxAmount()));
						new Label(numberFormatAmount.format(Total)).setParent(row);
					}	
				}
				
				// The refund side uses the cooling-off transaction's own net, refund fee, refund
				// tax and transaction amount.
				new Label(numberFormatAmount.format(transaction.getNetAmount())).setParent(row);
				new Label(numberFormatAmount.format(transaction.getRefundFeeAmount())).setParent(row);
				new Label(numberFormatAmount.format(transaction.getRefundTaxAmount())).setParent(row);
				new Label(numberFormatAmount.format(transaction.getTrxAmount())).setParent(row);
				new Label(transaction.getNote()).setParent(row);
			}
		};
	}
	
	/**
	 * Returns to the detail window that the main window holds.
	 */
	public void onClick$btnBack(Event e){
		backTo(parent.getWinDetail(), winUTCoolingOffApprovalConfirm);
	}
	
	/**
	 * Both branches send the notify page the main window's create page and a title. The message
	 * chosen depends on whether the ReturnCode reports an error. An exception is logged and leaves
	 * the user on this window without navigating.
	 */
	public void onClick$btnConfirm(Event e){
		ReturnCode returnCode = null;
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.ut.transactionauthorization.redemptionnotifytitle"));
		if(ACTION.equals(AUTHORIZE)){
			try{
				logger.debug("click button confirm authorize");
				returnCode = doAuthorize();
				logger.debug("returnCode : "+returnCode+", "+returnCode.name());
				if(!returnCode.isError())
				{
					args.put("Notification",CommonFns.getLabel("msg.ut.transactionauthorization.coolingoff.detailchecked"));
				}
				else{
					args.put("Notification",CommonFns.getLabel("msg.ut.transactionauthorization.coolingoff.detailchecked.notcomplete"));
				}
				navigateTo(ResourceBundle.getBundle("ut").getString("zul.Notify"), args, winUTCoolingOffApprovalConfirm);
			}
			catch(Exception ex){
				logger.error (ex.getMessage(), ex);
			}
		}
		// This is a separate if rather than an else; ACTION can equal only one of the two
		// constants, so at most one branch runs.
		if(ACTION.equals(REJECT)){
			try{
				logger.debug("click button confirm reject");
				returnCode = doReject();
				if(!returnCode.isError())
				{
					args.put("Notification",CommonFns.getLabel("msg.ut.transactionreject.coolingoff.detailchecked"));
				}
				else{
					args.put("Notification",CommonFns.getLabel("msg.ut.transactionreject.coolingoff.detailchecked.notcomplete"));
				}
				navigateTo(ResourceBundle.getBundle("ut").getString("zul.Notify"), args, winUTCoolingOffApprovalConfirm);
			}catch(Exception ex){
				logger.error (ex.getMessage(), ex);
			}
		}
	}
	
	/**
	 * Authorizes every transaction from "listTransaction" together as one Order.
	 */
	@SuppressWarnings("unchecked")
	private ReturnCode doAuthorize() throws DraritorException {
		CoolingOffEngine coolingOffEngine = (CoolingOffEngine) ContextHelper.getApplicationContext().getBean("UTCoolingOffEngine");;
		List<Transaction> transactions = (List<Transaction>) arg.get("listTransaction");;
		Order order = new Order();
		order.setTransactions(transactions);
       	return coolingOffEngine.authorizeCoolingOffTransaction(order);
	}
	/**
	 * Cancels the same list as one Order under the CREATE_COOLING_OFF_UT_TRANSACTIONS type.
	 */
	@SuppressWarnings("unchecked")
	private ReturnCode doReject() throws DraritorException {
		CoolingOffEngine coolingOffEngine = (CoolingOffEngine) ContextHelper.getApplicationContext().getBean("UTCoolingOffEngine");;
		List<Transaction> transactions = (List<Transaction>) arg.get("listTransaction");;
		Order order = new Order();
		order.setTransactions(transactions);
       	return coolingOffEngine.cancelTransaction(TransactionType.CREATE_COOLING_OFF_UT_TRANSACTIONS,order);
	}
}
