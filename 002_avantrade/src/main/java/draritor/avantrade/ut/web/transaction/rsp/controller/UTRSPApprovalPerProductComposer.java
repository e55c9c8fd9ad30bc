/*
 * Drives the approval screen that lists incoming RSP transactions for one branch, with one row per
 * product and cut-off time. On compose it records its window with the parent approval composer and
 * maps the "trxType" argument to a transaction-type code. It then loads the matching summaries for
 * the signed-in user and the "branchId" argument and binds them to the grid through a row
 * renderer. Each row's product-name link calls getArgs to query the individual RSPs and product
 * details, then opens the edit or the plain detail page. The back button returns to the per-branch
 * window held by the parent.
 */
package draritor.avantrade.ut.web.transaction.rsp.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowAuthorizeAndSettle;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.PromoCode;
import draritor.avantrade.foundation.model.engine.PromoCodeEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.RSP;
import draritor.avantrade.ut.model.domain.TransactionSummaryByProduct;
import draritor.avantrade.ut.model.engine.RSPEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.avm.AVMEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.UUID;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class UTRSPApprovalPerProductComposer extends CommonGridComposer{
	private static final long serialVersionUID = 3911098898443973685L;
	/**
	 * Window of this screen; it is handed to the parent composer and passed as the window being
	 * left whenever the screen navigates away.
	 */
	private Window winUTRSPApprovalPerProduct;

	private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
	/**
	 * Time pattern, used for cut-off times and for the transaction time sent to the detail page;
	 * sdf2 below supplies the date part.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getTimeFormat()); 
	private SimpleDateFormat sdf2 = new SimpleDateFormat(FormatterUtil.getDateFormat()); 
	private AbstractMainWindowAuthorizeAndSettle parent;
	
	private static final String INTEGER_FORMAT_PROPERTIES = "format.decimal.int";
	/**
	 * Integer pattern read from the UT resource bundle, used for the transaction-count column.
	 */
	private final NumberFormat numberFormatInteger = new DecimalFormat (ResourceHelper.getUtResource(INTEGER_FORMAT_PROPERTIES));
	private final String UT = "ut";
	
	@SuppressWarnings("deprecation")
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -4368528904347060472L;
			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (TransactionSummaryByProduct)data);				
			}	
		// Builds one grid row in a fixed column order: product link, cut-off time, settlement
		// amount, currency, transaction count.
		private void renderDataRow (Row row, final TransactionSummaryByProduct transaction) throws DraritorException {
			UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
			Product product = utReferenceLookupEngine.getProductById(transaction.getProductId());
			String productName = product.getProductName();
			A code = new A(productName);
			code.addEventListener("onClick", new SerializableEventListener(){
				private static final long serialVersionUID = -8995029784482086069L;

				public void onEvent(Event event) throws Exception {
					String eventName = event.getName();
					// A "trxType" of "edit" (case-insensitive) opens the edit detail page; any
					// other value opens the read-only detail page. getArgs runs at click time, so
					// the detail data is queried fresh on each click.
					if (eventName.equals("onClick")){
						if (arg.get("trxType").toString().equalsIgnoreCase("edit")){
							navigateTo(ResourceBundle.getBundle("ut").getString("zul.utRSPEditApprovalPerDetail"), getArgs(transaction), winUTRSPApprovalPerProduct);
						}
						else {
							navigateTo(ResourceBundle.getBundle("ut").getString("zul.utRSPApprovalPerDetail"), getArgs(transaction), winUTRSPApprovalPerProduct);
						}
					}					
				}					
			});
			// The pattern is built per row because each product carries its own amountDecimal.
			String format = FormatterUtil.getDecimalFormat(product.getAmountDecimal());		    
			final NumberFormat numberFormatDecimal = new DecimalFormat (format);
			// Components are attached in append order, so this order must match the grid's column
			// headers.
			code.setParent(row);
			new Label(sdf.format(transaction.getDailyCutOffTime())).setParent(row);
			new Label(numberFormatDecimal.format(transaction.getTotalSettlementAmount())).setParent(row);
			new Label(product.getCurrency()).setParent(row);
			new Label(numberFormatInteger.format(transaction.getTotalTransaction())).setParent(row);
			
		}
	};
	}
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		RSPEngine rspEngine = (RSPEngine) ContextHelper.getApplicationContext().getBean("RSPEngine");

		// The parent component must be a UTRSPMainApprovalComposer or the cast throws
		// ClassCastException; registering this window lets the parent navigate back to it.
		parent = (UTRSPMainApprovalComposer) winUTRSPApprovalPerProduct.getParent();
		parent.setWinPerProduct(winUTRSPApprovalPerProduct);
		
		UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();		
		// "create" maps to CREATE_RSP and "edit" to UPDATE_RSP; any other value falls through to
		// DELETE_RSP. A missing "trxType" argument throws NullPointerException here.
		int trxType ;
		if (arg.get("trxType").toString().equalsIgnoreCase("create")){
			trxType = TransactionType.CREATE_RSP.getCode();
		}
		else if (arg.get("trxType").toString().equalsIgnoreCase("edit")){
			trxType = TransactionType.UPDATE_RSP.getCode();
		}
		else {
			trxType = TransactionType.DELETE_RSP.getCode();
		}
		
		List<TransactionSummaryByProduct> transactions = new ArrayList<TransactionSummaryByProduct>();
		// The engine's result replaces the empty list; summaries are filtered by the current user,
		// the transaction type and the "branchId" argument.
		transactions = rspEngine.listTransactionByBranchIncoming(userId, trxType, (UUID) arg.get("branchId"));
		
		modelList = new ListModelList(transactions);
		gridResult.setModel(modelList);	
		gridResult.setRowRenderer(createGridRowRenderer());
	}
	
	public void onClick$btnBack(Event e) {
		// The per-branch window comes from the parent, which must have set it before this screen
		// opened.
		backTo(parent.getWinPerBranch(), winUTRSPApprovalPerProduct);
	}
	
	/**
	 * Collects the arguments for the detail page. It reloads the RSPs behind one summary row,
	 * keyed by branch, product and cut-off time, and adds product, investment-manager, reason and
	 * promo-code values.
	 */
	public Map<String, Object> getArgs (TransactionSummaryByProduct transaction) throws DraritorException {
		RSPEngine rspEngine = (RSPEngine) ContextHelper.getApplicationContext().getBean("RSPEngine");
		UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		
		PromoCodeEngine promoCodeEngine = (PromoCodeEngine) ContextHelper.getApplicationContext().getBean("promoCodeEngine");
		
		Map<String, Object> args = new HashMap<String, Object>();
		UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		// Same trxType mapping as doAfterCompose; the two must be kept in step so the detail list
		// matches the summary row.
		int trxType ;
		if (arg.get("trxType").toString().equalsIgnoreCase("create")){
			trxType = TransactionType.CREATE_RSP.getCode();
		}
		else if (arg.get("trxType").toString().equalsIgnoreCase("edit")){
			trxType = TransactionType.UPDATE_RSP.getCode();
		}
		else {
			trxType = TransactionType.DELETE_RSP.getCode();
		}
		
		List<RSP> trxs = new ArrayList<RSP>();
		trxs = rspEngine.listTransactionByProductIncoming(userId, trxType, (UUID) arg.get("branchId"), transaction.getProductId(), transaction.getDailyCutOffTime());
		// The first RSP alone supplies the reason and promo code below; an empty list throws
		// IndexOutOfBoundsException.
		RSP rsp = trxs.get(0);	
				
		args.put("listTrx", trxs);		
		args.put("trxType", arg.get("trxType"));
		Product product = utReferenceLookupEngine.getProductById(transaction.getProductId());
		String productCode = product.getProductCode();
		String issinCode = product.getIsinCode();
		String productName = product.getProductName();
		UUID invManagerId = product.getInvManagerId();
		String invManager = utReferenceLookupEngine.getInvestmentManagerById(invManagerId).getFullName();
		String currency = product.getCurrency();
		
		// Transaction date and time are taken from the current clock, not from the transactions.
		args.put("transactionDate", sdf2.format(new Date()));
		args.put("transactionTime", sdf.format(new Date()));
		args.put("productCode", productCode);
		args.put("isinCode", issinCode);		
		args.put("productName", productName);
		args.put("cutOffTime", sdf.format(transaction.getDailyCutOffTime()));
		args.put("invManager", invManager);
		args.put("currency", currency);
		// Throws NullPointerException if the summary has no total.
		args.put("numberOfTransaction", transaction.getTotalTransaction().toString());
		args.put("branchId", transaction.getTrxBranchId());
		args.put("productId", transaction.getProductId());
		args.put("branchName", arg.get("branchName").toString());
		args.put("dailyCutOff", arg.get("dailyCutOff"));		
		args.put("amountDecimal", product.getAmountDecimal());
		
		// Reason keys are added only when the first RSP has a reason id, so the detail page must
		// cope with both being absent; inside, each defaults to "" when its lookup or text is
		// null.
		if (rsp.getReasonId() != null){
			LookupDetail lookupDetail = referenceLookupEngine.getLookupById(rsp.getReasonId());
			
			if (lookupDetail != null){  
				args.put("reasonName", lookupDetail.getLookupValue());
			}else{
				args.put("reasonName", "");
			}
			
			if (rsp.getReasonOthers() != null){  
				args.put("reasonOthers", rsp.getReasonOthers());
			}else {
				args.put("reasonOthers", "");
			}
		}	
		
		 // promoCode is always present, defaulting to "" and overwritten only when the promo
		 // lookup returns a result.
		 args.put("promoCode", "");
		 if (rsp.getPromoCodeId() != null){				
				PromoCode promoCode = promoCodeEngine.loadPromoCodeDetailById(rsp.getPromoCodeId());	
				
				if (promoCode != null){
					args.put("promoCode", promoCode.getPromoCode());				
				}
			}
		
		return args;
	}
}
