/*
 * Shows one branch's or one selling agent's incoming subscription transactions, summed per product
 * and cut-off time, as a grid whose product links open the detail page. doAfterCompose registers
 * this window with the parent main window and reads appType plus either a branch id or a selling
 * agent from arg. It then loads the product summaries and attaches a renderer. The appType field
 * it sets is read again by getArgs when a link is clicked, so clicks only work after composition.
 * getArgs re-queries the individual transactions behind the clicked row and packs them with
 * product and reason data into the map handed to the detail page.
 */
package draritor.avantrade.ut.web.transactionauthorization.subscription.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowAuthorizeAndSettle;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.SellingAgent;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.domain.TransactionSummaryByProduct;
import draritor.avantrade.ut.model.engine.TransactionEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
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
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Div;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Panel;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class UTTransactionSubscriptionProductComposer extends CommonGridComposer {

	private static final long serialVersionUID = 8359332462576025556L;

	/**
	 * Not assigned in this class; it is the source window for navigateTo and backTo and is
	 * registered with the parent as the per-product window.
	 */
	private Window winUTSubscriptionTransactionPerProduct;
	/**
	 * Time-only pattern, used for cut-off times and the current time; sdf2 below holds the
	 * date-only pattern.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getTimeFormat());
    private SimpleDateFormat sdf2 = new SimpleDateFormat(FormatterUtil.getDateFormat());
    /**
     * Assigned in doAfterCompose; onClick$btnBack needs it to find the per-branch window, so the
     * back button only works after composition.
     */
    private AbstractMainWindowAuthorizeAndSettle parent;
    
    private static final String INTEGER_FORMAT_PROPERTIES = "format.decimal.int";
    /**
     * Formats transaction counts with the integer pattern from the ut resource file; amounts use a
     * per-product pattern built inside the renderer.
     */
    private final NumberFormat numberFormatInteger = new DecimalFormat(ResourceHelper.getUtResource(INTEGER_FORMAT_PROPERTIES));
    
    private static final String UT = "ut";
    
    private Panel pnlTransactions;
    private Div divBranch;
    private Div divSellingAgent;
    
    /**
     * Copied from arg in doAfterCompose and reused by getArgs, so both build the same category id
     * for the same window.
     */
    private short appType;
    
    @Override
    protected SerializableRowRenderer createGridRowRenderer() {
        return new SerializableRowRenderer() {
            private static final long serialVersionUID = 8270327313143083763L;

            @Override
            public void render(Row row, Object data) throws Exception {
                renderDataRow(row, (TransactionSummaryByProduct) data);
            }
            
            // Appends cells in this order: product link, cut-off time, settlement amount,
            // currency, count. The zul grid's columns must follow the same order.
            private void renderDataRow(Row row, final TransactionSummaryByProduct transaction) throws DraritorException {

                // The bean and the product are looked up again for every rendered row, so a grid
                // of n products makes n product lookups.
                UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
                Product product = utReferenceLookupEngine.getProductById(transaction.getProductId());

                String productName = product.getProductName();
                A code = new A(productName);
                // The listener captures the row's summary, so getArgs and its transaction query
                // only run when the link is actually clicked.
                code.addEventListener("onClick", new SerializableEventListener() {
                	private static final long serialVersionUID = -5793382837311415627L;
                	
					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if(eventName.equals("onClick"))
							navigateTo(ResourceBundle.getBundle(UT).getString("zul.utSubscriptionTransactionPerDetail"), getArgs(transaction), winUTSubscriptionTransactionPerProduct);
					}
				});

                // format
                String format = FormatterUtil.getDecimalFormat(product.getAmountDecimal());
                // The pattern depends on the product's amountDecimal, so each row shows its amount
                // with that product's own number of decimals.
                NumberFormat numberFormatDecimal = new DecimalFormat(format.toString());
                
                // The link is attached before the labels so that it becomes the first cell of the
                // row.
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
		// Runs before the window, panels, grid and arg are read below.
		super.doAfterCompose(comp);
		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
		
		// Back-to-back initialization
        parent = (MainWinUTTransactionSubscription) winUTSubscriptionTransactionPerProduct.getParent();
        // We need to pass the parameter to back
        parent.setWinPerProduct(winUTSubscriptionTransactionPerProduct);
		
		// The current user, the subscription type and the category together restrict the query to
		// the summaries this window shows.
		UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		int trxType = TransactionType.CREATE_SUBSCRIBE_UT_TRANSACTION.getCode();
		List<TransactionSummaryByProduct> transactions = new ArrayList<TransactionSummaryByProduct>();

		// Kept only when appType is neither the selling-agent code nor the custodian code.
		UUID categoryId = new UUID(0, 0);
        // The value is unboxed from a Short, so a missing "appType" entry throws a
        // NullPointerException here.
        appType = (Short) arg.get("appType");
        // A selling-agent installation filters by branch and shows the branch div. A custodian
        // filters by the selling agent's id and shows the selling-agent div instead.
        if(appType == ApplicationType.SELLINGAGENT.getCode()) {
     	   categoryId = (UUID) arg.get("branchId");
     	   pnlTransactions.setTitle(Labels.getLabel("lbl.ut.transactionauthorization.subscriptiontitleperbranch"));
     	   divBranch.setVisible(true);
     	   divSellingAgent.setVisible(false);
     	} else if(appType == ApplicationType.CUSTODIAN.getCode()) {
     	   categoryId = ((SellingAgent) arg.get("sellingAgent")).getSellingAgentId();
     	   pnlTransactions.setTitle(Labels.getLabel("lbl.ut.transactionauthorization.subscriptiontitlepersellingagent"));
     	   divBranch.setVisible(false);
     	   divSellingAgent.setVisible(true);
     	}
        
        transactions = transactionEngine.listTransactionByAppTypeIncoming(userId, trxType, categoryId);
		// The model is set before the renderer, and both reuse the fields inherited from
		// CommonGridComposer.
		modelList = new ListModelList(transactions);
        gridResult.setModel(modelList);
        gridResult.setRowRenderer(createGridRowRenderer());
	}
	
    /**
     * Returns to whichever window the parent recorded as the per-branch window.
     */
    public void onClick$btnBack(Event e) {
        backTo(parent.getWinPerBranch(), winUTSubscriptionTransactionPerProduct);
    }
    
    /**
     * Builds the argument map for the detail page from the clicked summary row and this window's
     * own arg.
     */
    public Map<String, Object> getArgs(TransactionSummaryByProduct transaction) throws DraritorException {
        TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
        UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
        
        Map<String, Object> args = new HashMap<String, Object>();
        
        // First, we get all the incoming transactions with particular cut off time and product
        UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
        int trxType = TransactionType.CREATE_SUBSCRIBE_UT_TRANSACTION.getCode();
        List<Transaction> trxs = new ArrayList<Transaction>();

        UUID categoryId = new UUID(0, 0);
        // Mirrors the category choice in doAfterCompose. It must stay in step with it, or the
        // detail list would not match the summary row that was clicked.
        if(appType == ApplicationType.SELLINGAGENT.getCode()) {
     	   categoryId = (UUID) arg.get("branchId");
     	} else if(appType == ApplicationType.CUSTODIAN.getCode()) {
     	   categoryId = ((SellingAgent) arg.get("sellingAgent")).getSellingAgentId();
     	}
        
        // Narrows the query to the clicked product and its exact cut-off time, so the list holds
        // the transactions summed in that row.
        trxs = transactionEngine.listTransactionByProductIncoming(userId, trxType, categoryId, transaction.getProductId(), transaction.getDailyCutOffTime());
        
        args.put("listTrx", trxs);

        // get transaction date, product name, product code, isin, cut off time, Inv. Manager, currency, # of Trx
        Product product = utReferenceLookupEngine.getProductById(transaction.getProductId());
        String productCode = product.getProductCode();
        String issinCode = product.getIsinCode();
        String productName = product.getProductName();
        UUID invManagerId = product.getInvManagerId();
        String invManager = utReferenceLookupEngine.getInvestmentManagerById(invManagerId).getFullName();
        String currency = product.getCurrency();

        // Date and time are taken from the moment of the click, not from the transactions
        // themselves.
        args.put("transactionDate", sdf2.format(new Date()));
        args.put("transactionTime", sdf.format(new Date()));
        args.put("productCode", productCode);
        args.put("isinCode", issinCode);
        args.put("productName", productName);
        // Passed as a formatted time string, while "dailyCutOff" below forwards the raw value
        // received from the previous window.
        args.put("cutOffTime", sdf.format((transaction.getDailyCutOffTime())));
        args.put("invManager", invManager);
        args.put("currency", currency);
        args.put("numberOfTransaction", transaction.getTotalTransaction().toString());
        args.put("productId", transaction.getProductId());
        
        // In the selling-agent case, the branch name comes from this window's arg, while the
        // branch id comes from the summary row. In the custodian case, the whole SellingAgent
        // object is passed on.
        if(appType == ApplicationType.SELLINGAGENT.getCode()) {
           args.put("branchName", arg.get("branchName").toString());
           args.put("branchId", transaction.getTrxBranchId());
        } else if(appType == ApplicationType.CUSTODIAN.getCode()) {
           args.put("sellingAgent", arg.get("sellingAgent"));
        }
        
        args.put("dailyCutOff", arg.get("dailyCutOff"));
        
        args.put("amountDecimal", product.getAmountDecimal());
        args.put("unitDecimal", product.getUnitDecimal());
        args.put("appType", appType);
        // The reason keys exist only when the summary has a reason id. A missing lookup or a null
        // other-reason text becomes an empty string rather than an absent key.
        if(transaction.getReasonId() != null) {
           LookupDetail lookupDetail = referenceLookupEngine.getLookupById(transaction.getReasonId());
           
           if(lookupDetail != null) {
              args.put("reasonName", lookupDetail.getLookupValue());
           } else {
              args.put("reasonName", "");
           }
           
           if(transaction.getReasonOthers() != null) {
              args.put("reasonOthers", transaction.getReasonOthers());
           } else {
              args.put("reasonOthers", "");
           }
        }
        
        return args;
    }
}
