/*
 * Shows the incoming redemption transactions for one branch or one selling agent, summarised per
 * product, and opens the per-transaction detail page when a product name is clicked.
 * doAfterCompose reads the caller's arguments and registers this window with its parent main
 * window. It then loads the summaries into the inherited grid. Each rendered row carries a click
 * listener that calls getArgs to collect that product's transactions and header values, then
 * navigates to the detail page. The appType field set during composition decides which key, branch
 * or selling agent, is used both for the query and for the arguments passed on.
 */
package draritor.avantrade.ut.web.transactionauthorization.redemption.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowAuthorizeAndSettle;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.SellingAgent;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.domain.TransactionSummaryByProduct;
import draritor.avantrade.ut.model.engine.TransactionEngine;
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

import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Div;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Panel;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class UTTransactionRedemptionProductComposer extends CommonGridComposer {
	private static final long serialVersionUID = 8359332462576025556L;
	
	private Window winUTRedemptionTransactionPerProduct;
	private AbstractMainWindowAuthorizeAndSettle parent; 
	
	/**
	 * Fetched once per class from the application context, not per window instance.
	 */
	private static final AVMEngine avmEngine = AVMEngine.class.cast(ContextHelper.getBean(AVMEngine.class));
	private SimpleDateFormat sdfTimeFormat = new SimpleDateFormat(FormatterUtil.getTimeFormat());
	private SimpleDateFormat sdfDateFormat = new SimpleDateFormat(FormatterUtil.getDateFormat());
	
	private static final String INTEGER_FORMAT_PROPERTIES = "format.decimal.int";
	/**
	 * Shared by every row for the transaction-count column, while unit and amount formats are
	 * built per row from each product's own decimal settings.
	 */
	private final NumberFormat numberFormatInteger = new DecimalFormat(ResourceHelper.getUtResource(INTEGER_FORMAT_PROPERTIES));
	
	private static final String UT = "ut";
	
	//arg
	private short appType;
	
	private Panel pnlTransactions;
	private Div divBranch;
	private Div divSellingAgent;
	
	@Override
	protected SerializableRowRenderer createGridRowRenderer() {
		
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 2602975743121816866L;
			
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (TransactionSummaryByProduct) data);
			}

			// Builds six cells in a fixed order: product-name link, daily cut-off time, total
			// units, total amount, currency and transaction count. The order must match the grid's
			// column headers. The product is looked up again for every row, because the name,
			// currency and the two decimal precisions all come from it rather than from the
			// summary.
			private void renderDataRow(Row row, final TransactionSummaryByProduct transaction) throws DraritorException {
				UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
				
				Product product = utReferenceLookupEngine.getProductById(transaction.getProductId());
				
				String productName = product.getProductName();
				A code = new A(productName);
				
				code.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = 1L;

					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						
						if (eventName.equals(Events.ON_CLICK)) {
							// getArgs runs at click time, not at render time, so the detail
							// transaction list and the date and time values reflect the moment of
							// the click.
							navigateTo(ResourceBundle.getBundle(UT).getString("zul.utRedemptionTransactionPerDetail"), getArgs(transaction), winUTRedemptionTransactionPerProduct);
						}
					}
				});
				
				String formatUnit    = FormatterUtil.getDecimalFormat(product.getUnitDecimal());   
				String format = FormatterUtil. getDecimalFormat(product.getAmountDecimal());     
				
				NumberFormat numberFormatUnit = new DecimalFormat(formatUnit.toString());
				NumberFormat numberFormatDecimal = new DecimalFormat(format.toString());
					
				code.setParent(row);
				new Label(sdfTimeFormat.format(transaction.getDailyCutOffTime())).setParent(row);
				new Label(numberFormatUnit.format(transaction.getTotalUnit())).setParent(row);
				new Label(numberFormatDecimal.format(transaction.getTotalTrxAmount())).setParent(row);
				new Label(product.getCurrency()).setParent(row);
				new Label(numberFormatInteger.format(transaction.getTotalTransaction())).setParent(row);
			}
		};
	}
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		// Unboxing the cast value throws NullPointerException if the caller passed no "appType".
		appType = (Short) arg.get("appType");
		
		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
		
		// The parent window must be a MainWinUTTransactionRedemption, or the cast throws
		// ClassCastException. Registering this window lets the parent and the back button return
		// here.
		parent = (MainWinUTTransactionRedemption) winUTRedemptionTransactionPerProduct.getParent();
		parent.setWinPerProduct(winUTRedemptionTransactionPerProduct);
		
		UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		int trxType = TransactionType.CREATE_REDEEM_UT_TRANSACTION.getCode();
		
		List<TransactionSummaryByProduct> transactions = new ArrayList<TransactionSummaryByProduct>();
		// Stays the all-zero UUID when appType is neither SELLINGAGENT nor CUSTODIAN, and in that
		// case the panel title and the div visibility are left unchanged.
		UUID categoryId = new UUID(0,0);
		
		// In selling-agent mode the filter is the branch id from the arguments and the branch
		// header is shown. In custodian mode it is the selling agent's id and the selling-agent
		// header is shown instead.
		if (appType == ApplicationType.SELLINGAGENT.getCode()) {
			categoryId = (UUID) arg.get("branchId");
			pnlTransactions.setTitle(Labels.getLabel("lbl.ut.transactionauthorization.redemptiontitleperbranch"));
			divBranch.setVisible(true);
			divSellingAgent.setVisible(false);
		} else if (appType == ApplicationType.CUSTODIAN.getCode()) {
			categoryId = ((SellingAgent)arg.get("sellingAgent")).getSellingAgentId();
			pnlTransactions.setTitle(Labels.getLabel("lbl.ut.transactionauthorization.redemptiontitlepersellingagent"));
			divBranch.setVisible(false);
			divSellingAgent.setVisible(true);
		}
		
		transactions = transactionEngine.listTransactionByAppTypeIncoming(userId, trxType, categoryId);
		modelList = new ListModelList(transactions);
		
		gridResult.setModel(modelList);
		gridResult.setRowRenderer(createGridRowRenderer());
	}
	
	/**
	 * Returns to the per-branch window that the parent recorded earlier, not to whichever window
	 * opened this one.
	 */
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinPerBranch(), winUTRedemptionTransactionPerProduct);
	}
	
	/**
	 * Repeats the category choice from doAfterCompose, then narrows the query to the clicked
	 * summary's product id and cut-off time. Only that group's transactions go to the detail page,
	 * under "listTrx".
	 */
	public Map<String, Object> getArgs(final TransactionSummaryByProduct transaction) throws DraritorException {
		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
		UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
		
		Map<String, Object> args = new HashMap<String, Object>();
		
		UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		int trxType = TransactionType.CREATE_REDEEM_UT_TRANSACTION.getCode();
		
		List<Transaction> trxs = new ArrayList<Transaction>();
		UUID categoryId = new UUID(0,0);
		
		if (appType == ApplicationType.SELLINGAGENT.getCode())
			categoryId = (UUID) arg.get("branchId");
		else if (appType == ApplicationType.CUSTODIAN.getCode())
			categoryId = ((SellingAgent)arg.get("sellingAgent")).getSellingAgentId();
		
		trxs = transactionEngine.listTransactionByProductIncoming(userId, trxType, categoryId, transaction.getProductId(), transaction.getDailyCutOffTime());
		
		args.put("listTrx", trxs);
		
		Product product = utReferenceLookupEngine.getProductById(transaction.getProductId());
		
		String productCode = product.getProductCode();
		String isinCode = product.getIsinCode();
		String productName = product.getProductName();
		UUID invManagerId = product.getInvManagerId();
		// Adds a second lookup per click. It fails if the product has no matching investment
		// manager.
		String invManager = utReferenceLookupEngine.getInvestmentManagerById(invManagerId).getFullName();
		String currency = product.getCurrency();
		
		// Both values use the current clock, so they record when the detail page was opened rather
		// than when the transactions were made.
		args.put("transactionDate", sdfDateFormat.format(new Date()));
		args.put("transactionTime", sdfTimeFormat.format(new Date()));
		args.put("productCode", productCode);
		args.put("isinCode", isinCode);
		args.put("productName", productName);
		args.put("cutOffTime", sdfTimeFormat.format(transaction.getDailyCutOffTime()));
		args.put("invManager", invManager);
		args.put("currency", currency);
		args.put("numberOfTransaction", transaction.getTotalTransaction().toString());
		
		if (appType == ApplicationType.SELLINGAGENT.getCode()) {
			// Calls toString on the "branchName" argument, so the caller must supply it in
			// selling-agent mode or a NullPointerException follows.
			args.put("branchName", arg.get("branchName").toString());
			args.put("branchId", transaction.getTrxBranchId());
		} else if (appType == ApplicationType.CUSTODIAN.getCode()) {
			args.put("sellingAgent", arg.get("sellingAgent"));
		}
		
		args.put("productId", transaction.getProductId());
		// Forwards the cut-off value this page itself received, while "cutOffTime" above is the
		// formatted cut-off of the clicked summary row.
		args.put("dailyCutOff", arg.get("dailyCutOff"));
		args.put("amountDecimal", product.getAmountDecimal());
		args.put("unitDecimal", product.getUnitDecimal());
		args.put("appType", appType);
		
		return args;
	}
}
