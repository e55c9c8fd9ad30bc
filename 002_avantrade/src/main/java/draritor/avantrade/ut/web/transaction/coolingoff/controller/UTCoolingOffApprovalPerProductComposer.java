/*
 * A ZK screen that lists cooling-off transaction summaries grouped by product, then opens a detail
 * page for the product the user clicks. doAfterCompose reads appType and either a branch id or a
 * selling agent from the caller's arg map, passes the matching category id to the cooling-off
 * engine, and binds the returned summaries to the grid. Each row's product-name link calls getArgs
 * when clicked; getArgs gathers the product's transactions with their refund fee and tax amounts,
 * plus product details and labels, and hands them to the detail page. The appType, parent and arg
 * state set during compose is read again by getArgs and the back button, so both rely on compose
 * having run first.
 */
package draritor.avantrade.ut.web.transaction.coolingoff.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.SellingAgent;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.constant.CoolingOfPriceType;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.domain.TransactionSummaryByProduct;
import draritor.avantrade.ut.model.engine.CoolingOffEngine;
import draritor.avantrade.ut.model.engine.TransactionEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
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

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Div;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

/**
 * UT COOLING OFF
 * APPROVAL PER PRODUCT COMPOSER 
 *
 */
public class UTCoolingOffApprovalPerProductComposer extends CommonGridComposer {
	
	private static final long serialVersionUID = 1L;
	
	private Window winUTCoolingOffApprovalPerProduct;
	private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
	/**
	 * sdf formats times, such as the daily cut-off and the current time. sdf2 formats dates, such
	 * as the transaction date in each row and the current date.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getTimeFormat());
	private SimpleDateFormat sdf2 = new SimpleDateFormat(FormatterUtil.getDateFormat());
	/**
	 * Set in doAfterCompose from the window's parent. The back button uses it to reach the
	 * per-branch window.
	 */
	private MainWinUTCoolingOffApproval parent;

	private static final String INTEGER_FORMAT_PROPERTIES = "format.decimal.int";
	
	/** 
	 * Holds the integer number format read from the UT resources
	 */
	private final NumberFormat numberFormatInteger = new DecimalFormat(ResourceHelper.getUtResource(INTEGER_FORMAT_PROPERTIES));

	private static final String UT = "ut";
	
	private Div divBranch;
	private Div divSellingAgent;
	
	/**
	 * Filled from arg in doAfterCompose and read again in getArgs to choose the category id and
	 * which branch or selling agent entries to pass on.
	 */
	private short appType;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		CoolingOffEngine coolingOffEngine = (CoolingOffEngine) ContextHelper.getApplicationContext().getBean("UTCoolingOffEngine");

		parent = (MainWinUTCoolingOffApproval)winUTCoolingOffApprovalPerProduct.getParent();
		parent.setWinPerProduct(winUTCoolingOffApprovalPerProduct);
		
		UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		int trxType = TransactionType.CREATE_COOLING_OFF_UT_TRANSACTIONS.getCode();
		// Stays at this default only when appType is neither the selling-agent nor the custodian
		// code.
		UUID categoryId = new UUID(0, 0);
		
		// The value is cast to Short and then unboxed, so a missing "appType" entry throws a
		// NullPointerException here.
		appType = (Short) arg.get("appType");
		
		// A selling-agent user works at branch level, so the branch id is the category and the
		// branch block is shown. A custodian user works at selling-agent level, so the selling
		// agent's id is the category and that block is shown instead.
		if(appType == ApplicationType.SELLINGAGENT.getCode()){
			categoryId = (UUID) arg.get("branchId");
			divBranch.setVisible(true);
			divSellingAgent.setVisible(false);
		}
		else if(appType == ApplicationType.CUSTODIAN.getCode()){
			categoryId = ((SellingAgent) arg.get("sellingAgent")).getSellingAgentId();
			divBranch.setVisible(false);
			divSellingAgent.setVisible(true);
		}
		
		//call engine untuk listing record approval where incoming
		List<TransactionSummaryByProduct> transactions = coolingOffEngine.listTransactionByAppTypeIncoming(userId, trxType, categoryId);
		
		// modelList and gridResult come from CommonGridComposer. The renderer below draws one row
		// per summary in this model.
		modelList = new ListModelList(transactions);
		gridResult.setModel(modelList);
		gridResult.setRowRenderer(createGridRowRenderer());
	}
	
	
	/**
	 * Fungsi create row renderer untuk menampilkan ringkasan transaksi cooling off per produk
	 */
	protected SerializableRowRenderer createGridRowRenderer() {
        return new SerializableRowRenderer() {
			private static final long serialVersionUID = 537892360229034466L;

			public void render(Row row, Object data) throws Exception {
                renderDataRow(row, (TransactionSummaryByProduct) data);
            }
            
            
            
            private void renderDataRow(Row row, final TransactionSummaryByProduct transaction) throws DraritorException {
            	
            	// The lookup engine and the product are fetched again for every rendered row. Each
            	// product decides its own decimal places and currency.
            	UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
            	
            	Product product = utReferenceLookupEngine.getProductById(transaction.getProductId());
            	
            	String productName = product.getProductName();
				A code = new A(productName);
				// getArgs runs only when the link is clicked, so the transaction list and the
				// current date and time reflect the moment of the click, not the moment of
				// rendering.
				code.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
					private static final long serialVersionUID = -131303814912349766L;
					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {
							UTCoolingOffApprovalPerProductComposer.this.navigateTo(ResourceBundle.getBundle(UT).getString("zul.utCoolingOffApprovalPerDetail"), getArgs(transaction), winUTCoolingOffApprovalPerProduct);
						}
					}
				});

            	// The amount pattern is built for each row because amountDecimal differs by
            	// product. Two products with different decimal settings therefore show their
            	// totals with different precision.
            	String format = FormatterUtil.getDecimalFormat(product.getAmountDecimal());
    			NumberFormat numberFormatDecimal = new DecimalFormat(format.toString());
    			
            	// Cells are added in this order: product link, transaction date, total amount,
            	// currency, transaction count. The grid's column headers must follow the same
            	// order.
            	code.setParent(row);
            	new Label(sdf2.format(transaction.getTrxDate())).setParent(row);
				new Label(numberFormatDecimal.format(transaction.getTotalTrxAmount())).setParent(row);
				new Label(product.getCurrency()).setParent(row);
				new Label(numberFormatInteger.format(transaction.getTotalTransaction())).setParent(row);
            }
        };
    }

	/**
	 * ZK wires this handler to the btnBack component by its name. It returns from this window to
	 * the per-branch window held by parent.
	 */
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinPerBranch(), winUTCoolingOffApprovalPerProduct);
	}
	
	/**
	 * Builds the argument map for the detail page of one product summary. Transactions are loaded
	 * only when the AVM engine reports at least one pending cooling-off approval for the current
	 * user; otherwise "listTrx" is an empty list. Product and investment manager details are
	 * looked up by id, so a missing product or manager throws a NullPointerException.
	 */
	public Map<String, Object> getArgs(TransactionSummaryByProduct transaction) throws DraritorException{
		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
		UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
		Map<String, Object> args = new HashMap<String, Object>();
		
		UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		int trxType = TransactionType.CREATE_COOLING_OFF_UT_TRANSACTIONS.getCode();
		
		//transaksi hanya diambil jika masih ada pending approval cooling off untuk user ini
		List<AVMApplicationData> resultListCoolingOff = avmEngine.getPendingApprovalByApproverIdAndTrxType(userId, trxType);
		
		List<Transaction> trxs = new ArrayList<Transaction>();
		
		if(resultListCoolingOff.size()>0){
			UUID categoryId = new UUID(0, 0);
			if(appType == ApplicationType.SELLINGAGENT.getCode()){
				categoryId = (UUID) arg.get("branchId");
			}
			else if(appType == ApplicationType.CUSTODIAN.getCode()){
				categoryId = ((SellingAgent) arg.get("sellingAgent")).getSellingAgentId();
			}
			
			// Lists the individual transactions behind the clicked summary, matched by user,
			// transaction type, category, product and daily cut-off time.
			trxs = transactionEngine.listTransactionByProductIncoming(userId, trxType, categoryId, transaction.getProductId(), transaction.getDailyCutOffTime());
			
			CoolingOffEngine coolingOffEngine = (CoolingOffEngine) ContextHelper.getApplicationContext().getBean("UTCoolingOffEngine");
			
			Product product = null;
			// For each transaction, the first of the customer's subscriptions to the product
			// supplies the refund amounts. If the product's flag is Yes, the refund equals that
			// subscription's fee or tax; otherwise it is zero. Example: fee flag Yes, tax flag No,
			// first subscription fee 50 gives refund fee 50 and refund tax 0. When no first
			// subscription exists, both refund amounts are left unchanged.
			for(Transaction trx:trxs){
				product = utReferenceLookupEngine.getProductById(trx.getProductId());
				if(product!=null){
	            	List<Transaction> getTrxByFirstSubs = coolingOffEngine.getTrxByFirstSubs(trx.getCustomerId(), trx.getProductId());
	            	if(getTrxByFirstSubs.size()>0){
	            		Transaction firstSubTrx = getTrxByFirstSubs.get(0);
	            		if(product.getRefundSubscriptFee()==BooleanStatus.Yes.getCode()){
	            			trx.setRefundFeeAmount(firstSubTrx.getFeeAmount());
	            		}
	            		else{
	            			trx.setRefundFeeAmount(BigDecimal.ZERO);
	            		}
	            		
	            		if(product.getRefundTaxFee()==BooleanStatus.Yes.getCode()){
	            			trx.setRefundTaxAmount(firstSubTrx.getTaxAmount());
	            		}
	            		else{
	            			trx.setRefundTaxAmount(BigDecimal.ZERO);
	            		}
	            	}
				}
			}
		}
		
		args.put("listTrx", trxs);

		// The summary's product is looked up again here because the loop above does not run when
		// the transaction list is empty.
		Product product = utReferenceLookupEngine.getProductById(transaction.getProductId());
		
		// transactionDate and transactionTime are the current date and time, not the transactions'
		// own dates.
		args.put("transactionDate", sdf2.format(new Date()));
		args.put("transactionTime", sdf.format(new Date()));
		args.put("productCode", product.getProductCode());
		args.put("isinCode", product.getIsinCode());
		args.put("productName", product.getProductName());
		args.put("cutOffTime", sdf.format(transaction.getDailyCutOffTime()));
		UUID invManagerId = product.getInvManagerId();
		String invManager = utReferenceLookupEngine.getInvestmentManagerById(invManagerId).getFullName();
		args.put("invManager", invManager);
		args.put("currency", product.getCurrency());
		args.put("numberOfTransaction", transaction.getTotalTransaction().toString());
		// branchId is passed for both application types. It is null when the caller supplied none.
		args.put("branchId", arg.get("branchId"));
		args.put("productId", transaction.getProductId());
		args.put("unitDecimal", product.getUnitDecimal());
		args.put("amountDecimal", product.getAmountDecimal());
		
		// For a selling-agent user the category is the summary's transaction branch id. For a
		// custodian user it is the selling agent's id, and the agent object itself is also passed.
		if(appType == ApplicationType.SELLINGAGENT.getCode()){
			args.put("branchName", arg.get("branchName").toString());
			args.put("categoryId", transaction.getTrxBranchId());
		}
		else if(appType == ApplicationType.CUSTODIAN.getCode()){
			SellingAgent sa = (SellingAgent) arg.get("sellingAgent");
			args.put("sellingAgent", sa);
			args.put("categoryId", sa.getSellingAgentId());
		}
		
		args.put("dailyCutOff", transaction.getDailyCutOffTime());
		args.put("appType", appType);
		args.put("coolingOffPeriod", product.getCoolingPeriod());
		args.put("coolingOffPrice", product.getCoolingOffPrice());
		// A cooling-off price code of 0 is labelled as the initial price. Any other code is
		// labelled as the market price.
		if(product.getCoolingOffPrice() == 0){
			args.put("coolingOffPriceLabel", CommonFns.getLabel(CoolingOfPriceType.InitialPrice.getLabel()));
		}else{
			args.put("coolingOffPriceLabel", CommonFns.getLabel(CoolingOfPriceType.MarketPrice.getLabel()));
		}
		args.put("refundSubsFee", product.getRefundSubscriptFee());
		// Both refund flags are passed twice: as the raw code and as a Yes or No label taken from
		// the enum's toString.
		if(product.getRefundSubscriptFee() == BooleanStatus.Yes.getCode()){
			args.put("refundSubsFeeLabel", BooleanStatus.Yes.toString());
		}else{
			args.put("refundSubsFeeLabel", BooleanStatus.No.toString());
		}
		args.put("refundTaxFee", product.getRefundTaxFee());
		if(product.getRefundTaxFee() == BooleanStatus.Yes.getCode()){
			args.put("refundTaxFeeLabel", BooleanStatus.Yes.toString());
		}else{
			args.put("refundTaxFeeLabel", BooleanStatus.No.toString());
		}
		
		return args;
	}

}
