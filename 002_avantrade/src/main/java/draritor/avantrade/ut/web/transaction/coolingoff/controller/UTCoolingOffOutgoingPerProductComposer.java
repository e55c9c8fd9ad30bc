/*
 * Shows outgoing cooling-off transactions grouped per product, as one window inside a
 * MainWinUTCoolingOffOutgoing parent. doAfterCompose reads the application type and its category
 * (a branch for selling-agent apps, a selling agent for custodian apps) from the window arguments
 * and loads product summaries into the grid. Each rendered row's product-name link, when clicked,
 * calls getArgs to list that product's individual transactions, set their refundable fee and tax,
 * and gather product settings before navigating to the detail page. appType is stored by
 * doAfterCompose and read again by getArgs, so composition must finish before any link is clicked.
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

public class UTCoolingOffOutgoingPerProductComposer extends CommonGridComposer {

	private static final long serialVersionUID = 1L;
	private Window winUTCoolingOffOutgoingPerProduct;
	private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
	/**
	 * Time-of-day formatter, used for the cut-off time and the current time passed to the detail
	 * page.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getTimeFormat());
	/**
	 * Date formatter, used for each row's transaction date and the current date passed to the
	 * detail page.
	 */
	private SimpleDateFormat sdf2 = new SimpleDateFormat(FormatterUtil.getDateFormat());
	private MainWinUTCoolingOffOutgoing parent; 
	 
	private static final String INTEGER_FORMAT_PROPERTIES = "format.decimal.int";
	
	/**
	 * Formats transaction counts using the pattern stored under the UT resource key above.
	 */
	private final NumberFormat numberFormatInteger = new DecimalFormat(ResourceHelper.getUtResource(INTEGER_FORMAT_PROPERTIES));
	
	private static final String UT = "ut";
	
	private Div divBranch;
	private Div divSellingAgent;
	
	/**
	 * Holds the ApplicationType code taken from the window arguments; both doAfterCompose and
	 * getArgs branch on it to pick the category id.
	 */
	private short  appType;
	
	@Override
	public void doAfterCompose(final Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		final CoolingOffEngine coolingOffEngine = (CoolingOffEngine) ContextHelper.getApplicationContext().getBean("UTCoolingOffEngine");
		 
		// Registers this window with the parent so the parent can bring it back later; the parent
		// must be a MainWinUTCoolingOffOutgoing or the cast throws.
		parent = (MainWinUTCoolingOffOutgoing) winUTCoolingOffOutgoingPerProduct.getParent();
		parent.setWinPerProduct(winUTCoolingOffOutgoingPerProduct);
		
		final UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		final int trxType = TransactionType.CREATE_COOLING_OFF_UT_TRANSACTIONS.getCode();
		// The all-zero UUID stays the category when appType matches neither selling agent nor
		// custodian, and is passed to the engine as is.
		UUID categoryId =  new UUID(0,0);
		
		// The argument is an Object, so this cast unboxes it as a Short; a missing argument or one
		// of another boxed type throws.
		appType = (short)arg.get("appType");		
		
		// For selling-agent apps the summaries are filtered by branch, and only the branch section
		// is shown.
		if(appType == ApplicationType.SELLINGAGENT.getCode()) 
		{
			categoryId = (UUID)arg.get("branchId");
			
			divBranch.setVisible(true);
			divSellingAgent.setVisible(false);
							
		} 
		else if (appType == ApplicationType.CUSTODIAN.getCode()) 
		{
				
			// For custodian apps the category is the selling agent's id, so the sellingAgent
			// argument must be present.
			categoryId = ((SellingAgent)arg.get("sellingAgent")).getSellingAgentId();
			
			divBranch.setVisible(false);
			divSellingAgent.setVisible(true);
		}
		
		final List<TransactionSummaryByProduct> transactions = coolingOffEngine.listTransactionByAppTypeOutgoing(userId, trxType, categoryId);
		 
		modelList = new ListModelList(transactions);
		// The row renderer is attached after the model; each summary in the list becomes one grid
		// row.
		gridResult.setModel(modelList);
		gridResult.setRowRenderer(createGridRowRenderer());
	}

	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer()
		{
			private static final long serialVersionUID = 537892360229034466L;

			public void render(Row row,Object data) throws Exception {
				renderDataRow(row, (TransactionSummaryByProduct)data);
			}
			
			// Builds five cells in order: product-name link, transaction date, total amount,
			// currency and transaction count. The product is looked up again for every row so the
			// amount uses that product's own decimal count.
			private void renderDataRow(Row row, final TransactionSummaryByProduct transaction) throws DraritorException{
				
				UTReferenceLookupEngine  utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
				Product product = utReferenceLookupEngine.getProductById(transaction.getProductId());
				String productName = product.getProductName();
				
				A code = new A(productName);
				code.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
					
					private static final long serialVersionUID = -131303814912349766L;

					@Override
					public void onEvent(Event event) throws Exception {
						
						String eventName = event.getName();
						
						if (eventName.equals(Events.ON_CLICK)) {
							
							// The detail page path comes from the ut resource bundle; its
							// arguments are built at click time, so the date and time passed along
							// are those of the click.
							navigateTo((ResourceBundle.getBundle(UT).getString("zul.utCoolingOffOutgoingPerDetail")), getArgs(transaction), winUTCoolingOffOutgoingPerProduct);
						
						}
						
					}
				});

				
				
				String format = FormatterUtil.getDecimalFormat(product.getAmountDecimal());
				NumberFormat numberFormatDecimal = new DecimalFormat(format.toString());
				
				code.setParent(row);
				
				new Label(sdf2.format(transaction.getTrxDate())).setParent(row);				
				new Label(numberFormatDecimal.format(transaction.getTotalTrxAmount())).setParent(row);
				new Label(product.getCurrency()).setParent(row);
				new Label(numberFormatInteger.format(transaction.getTotalTransaction())).setParent(row);
			}
		};
	}
	
	/**
	 * Returns to the per-branch window that the parent holds and leaves this window.
	 */
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinPerBranch(), winUTCoolingOffOutgoingPerProduct);
	}
	
	/**
	 * Builds the argument map for the detail page of one product summary, adding the summary's
	 * individual transactions with their refund amounts set.
	 */
	public Map<String, Object> getArgs(TransactionSummaryByProduct transaction) throws DraritorException{
		final TransactionEngine transactionEngine = (TransactionEngine)ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
		final UTReferenceLookupEngine  utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
		Map<String,Object> args = new HashMap<>();
		final UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		final int trxType = TransactionType.CREATE_COOLING_OFF_UT_TRANSACTIONS.getCode();
		
		List<Transaction> trxs = new ArrayList<>();
		
		UUID categoryId =  new UUID(0,0);		
		
				
		
		// Repeats the category choice made in doAfterCompose so the detail listing uses the same
		// filter as the summary.
		if(appType== ApplicationType.SELLINGAGENT.getCode()) 
		{
			categoryId = (UUID)arg.get("branchId");
										
		} 
		else if (appType == ApplicationType.CUSTODIAN.getCode())
		{
				
			categoryId = ((SellingAgent)arg.get("sellingAgent")).getSellingAgentId();			
		
		}
		
		
		// Fetches the individual transactions behind the summary row, matched by product and daily
		// cut-off time as well as user, type and category.
		trxs  = transactionEngine.listTransactionByProductOutgoing
			(userId, trxType, categoryId,transaction.getProductId(),transaction.getDailyCutOffTime());
		
		final CoolingOffEngine coolingOffEngine = (CoolingOffEngine) ContextHelper.getApplicationContext().getBean("UTCoolingOffEngine");
		Product product = null;

		// Refunded fee and tax come from the customer's first subscription, if the product allows refunding them
		for (Transaction trx : trxs) 
		{

			product = utReferenceLookupEngine.getProductById(trx.getProductId());

			if (product != null) 
			{
				// Only the first element of this list is used; when it is empty the transaction's
				// refund amounts are left unchanged.
				List<Transaction> getTrxByFirstSubs = coolingOffEngine.getTrxByFirstSubs(trx.getCustomerId(),
						trx.getProductId());

				if (getTrxByFirstSubs.size() > 0) 
				{

					Transaction firstSubTrx = getTrxByFirstSubs.get(0);

					// Example: if the product's refund-subscription-fee flag is Yes and the first
					// subscription's fee is 10.00, the refund fee becomes 10.00; otherwise it is
					// zero.
					if (product.getRefundSubscriptFee().shortValue() == BooleanStatus.Yes.getCode()) {
						trx.setRefundFeeAmount(firstSubTrx.getFeeAmount());
					} else {
						trx.setRefundFeeAmount(BigDecimal.ZERO);
					}

					if (product.getRefundTaxFee().shortValue() == BooleanStatus.Yes.getCode()) {
						trx.setRefundTaxAmount(firstSubTrx.getTaxAmount());
					} else {
						trx.setRefundTaxAmount(BigDecimal.ZERO);
					}
				}

			}

		}

		args.put("listTrx", trxs);
		
		Product product1 = utReferenceLookupEngine.getProductById(transaction.getProductId());
		// These record when the detail page was opened, not when any transaction happened.
		args.put("transactionDate", sdf2.format(new Date()));
		args.put("transactionTime", sdf.format(new Date()));
		args.put("productCode", product1.getProductCode());
		args.put("isinCode", product1.getIsinCode());
		args.put("productName", product1.getProductName());
		args.put("cutOffTime", sdf.format(transaction.getDailyCutOffTime()));
		
		UUID invManagerId = product1.getInvManagerId();
		String invManager = utReferenceLookupEngine.getInvestmentManagerById(invManagerId).getFullName();
		args.put("invManager", invManager);
		
		args.put("currency", product1.getCurrency());
		args.put("numberOfTransaction", transaction.getTotalTransaction().toString());		
		// Passed through as received, whatever the application type.
		args.put("branchId", arg.get("branchId"));
		args.put("productId", transaction.getProductId());
		args.put("unitDecimal", product1.getUnitDecimal());
		args.put("amountDecimal", product1.getAmountDecimal());

		// The category id for the detail page is the summary row's branch for selling-agent apps,
		// or the selling agent's id for custodian apps.
		if(appType == ApplicationType.SELLINGAGENT.getCode()) 
		{
			args.put("branchName", arg.get("branchName").toString());
			args.put("categoryId", transaction.getTrxBranchId());
		}
		else if(appType == ApplicationType.CUSTODIAN.getCode()) 
		{
			SellingAgent sa = ((SellingAgent)arg.get("sellingAgent"));
			args.put("sellingAgent", sa);
			args.put("categoryId", sa.getSellingAgentId());
		}
		
		args.put("dailyCutOff", transaction.getDailyCutOffTime());
		args.put("amountDecimal", product1.getAmountDecimal());

		args.put("appType", appType);
		
		args.put("coolingOffPeriod", product1.getCoolingPeriod());
		args.put("coolingOffPrice", product1.getCoolingOffPrice());
		
		// A cooling-off price code of 0 shows the initial-price label; any other value shows the
		// market-price label.
		if (product1.getCoolingOffPrice().shortValue() == 0) 
		{
			args.put("coolingOffPriceLabel", CommonFns.getLabel(CoolingOfPriceType.InitialPrice.getLabel()));
		} 
		else 
		{
			args.put("coolingOffPriceLabel", CommonFns.getLabel(CoolingOfPriceType.MarketPrice.getLabel()));
		}
		
		args.put("refundSubsFee", product1.getRefundSubscriptFee());
		
		// The label comes from the enum constant's string form, so Yes only when the flag equals
		// the Yes code and No for every other value.
		if (product1.getRefundSubscriptFee().shortValue() == BooleanStatus.Yes.getCode()) {
			args.put("refundSubsFeeLabel", BooleanStatus.Yes.toString());
		} else {
			args.put("refundSubsFeeLabel", BooleanStatus.No.toString());
		}
		
		
		args.put("refundTaxFee", product1.getRefundTaxFee());
		
		if (product1.getRefundTaxFee().shortValue() == BooleanStatus.Yes.getCode()) {
			args.put("refundTaxFeeLabel", BooleanStatus.Yes.toString());
		} else {
			args.put("refundTaxFeeLabel", BooleanStatus.No.toString());
		}
		
		return args;

	}
	
	

}
