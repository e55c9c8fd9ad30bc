/*
 * Shows outgoing subscription transactions as summary rows, each with a product, cut-off time,
 * total settlement amount and transaction count, and opens a detail page for a chosen row.
 * doAfterCompose registers the window with its parent and reads appType from the incoming arg.
 * appType picks the category id (a branch id for selling agents, a selling agent id for
 * custodians) and which of the two divs shows. It then loads the summaries into gridResult with
 * the row renderer. A row's product link calls getArgs at click time, which repeats the category
 * choice using the stored appType and packs the matching transactions and product labels into the
 * detail page's args. The back button returns to the parent's per-branch window.
 */
package draritor.avantrade.ut.web.transaction.subscription.controller;

import draritor.DraritorException;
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

public class UTTransactionSubscriptionOutgoingProductComposer extends CommonGridComposer {

	private static final long serialVersionUID = 8359332462576025556L;
	/**
	 * Its parent is cast to MainWinUTTransactionOutgoing in doAfterCompose, so it must be set once
	 * super.doAfterCompose returns.
	 */
	private Window winUTSubscriptionOutgoingTransactionPerProduct;

	private static final AVMEngine avmEngine = ContextHelper
			.getBean(AVMEngine.class);
	/**
	 * Time pattern, used for the cut-off time column and the cut-off and current-time labels
	 * passed to the detail page.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getTimeFormat());
	/**
	 * Date pattern, used only for the current-date label in getArgs.
	 */
	private SimpleDateFormat sdf2 = new SimpleDateFormat(FormatterUtil.getDateFormat());
	private MainWinUTTransactionOutgoing parent;

	private static final String INTEGER_FORMAT_PROPERTIES = "format.decimal.int";
	/**
	 * Built per instance from the pattern under "format.decimal.int". It formats only the
	 * transaction count column.
	 */
	private final NumberFormat numberFormatInteger = new DecimalFormat(
			ResourceHelper.getUtResource(INTEGER_FORMAT_PROPERTIES));
	private static final String UT = "ut";
	private Div divBranch, divSellingAgent;
	/**
	 * Set once in doAfterCompose and read again by getArgs on each click, so a click handler
	 * depends on doAfterCompose having run first.
	 */
	private short appType;

	/**
	 * Cells are added in this order: product link, cut-off time, settlement amount, currency,
	 * transaction count.
	 */
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 4403415847463935264L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (TransactionSummaryByProduct) data);
			}

			private void renderDataRow(Row row, TransactionSummaryByProduct transaction)
					throws DraritorException {
				
				// The lookup engine and product are fetched again for every row rendered.
				UTReferenceLookupEngine utReferenceLookupEngine =
						(UTReferenceLookupEngine) ContextHelper.
						getApplicationContext().
						getBean("UTReferenceLookupEngine");
				
				Product product = utReferenceLookupEngine.
						getProductById(transaction.getProductId());
				
				String productName = product.getProductName();
				A code = new A(productName);
				
				code.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
					private static final long serialVersionUID = -7220173603770405612L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();

						if (eventName.equals(Events.ON_CLICK)) {
							// getArgs runs only when the link is clicked, so the detail list is
							// queried at that moment rather than at render time.
							navigateTo(ResourceBundle.getBundle(UT)
									.getString("zul.utSubscriptionOutgoingTransactionPerDetail"),
									getArgs(transaction),
									winUTSubscriptionOutgoingTransactionPerProduct);
						}
					}
				});

				// The amount pattern comes from the product's own decimal count, so rows for
				// different products can show different numbers of decimals.
				String format = FormatterUtil.getDecimalFormat
						(product.getAmountDecimal());
				NumberFormat numberFormatDecimal = new DecimalFormat(format.toString());
				
				// The link is attached first so it becomes the row's first cell, ahead of the
				// labels added below.
				code.setParent(row);
				new Label(sdf.format(transaction.getDailyCutOffTime()))
						.setParent(row);
				new Label(numberFormatDecimal
						.format(transaction.getTotalSettlementAmount()))
						.setParent(row);
				new Label(product.getCurrency())
						.setParent(row);
				new Label(numberFormatInteger
						.format(transaction.getTotalTransaction()))
						.setParent(row);
			}
		};
	}

	public void doAfterCompose(Component comp) throws Exception {

		super.doAfterCompose(comp);
		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper
				.getApplicationContext()
				.getBean("UTTransactionEngine");

		parent = (MainWinUTTransactionOutgoing) winUTSubscriptionOutgoingTransactionPerProduct
				.getParent();

		parent.setWinPerProduct(winUTSubscriptionOutgoingTransactionPerProduct);

		UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();

		int trxType = TransactionType.CREATE_SUBSCRIBE_UT_TRANSACTION
				.getCode();

		avmEngine.getPendingTransactions( 
				userId, 
				trxType);
		
		// If appType matches neither code below, categoryId keeps this initial value and neither
		// div's visibility is changed.
		UUID categoryId = new UUID(0, 0);
		
		// The cast result is unboxed into a primitive short, so a missing "appType" entry throws
		// NullPointerException here.
		appType = (Short) arg.get("appType");
		
		// Selling agents are filtered by the branch passed in arg; custodians are filtered by the
		// id of the passed SellingAgent object, and each case shows only its own div.
		if(appType == ApplicationType.SELLINGAGENT.getCode()){
			categoryId = (UUID) arg.get("branchId");
			this.divBranch.setVisible(true);
			this.divSellingAgent.setVisible(false);
		}else if(appType == ApplicationType.CUSTODIAN.getCode()) {
			categoryId = ((SellingAgent) arg.get("sellingAgent")).getSellingAgentId();
			this.divBranch.setVisible(false);
			this.divSellingAgent.setVisible(true);
		}
		
		List<TransactionSummaryByProduct> transactions = transactionEngine
				.listTransactionByAppTypeOutgoing( 
						userId, 
						trxType, 
						categoryId);
		
		// The model is set before the renderer, and both gridResult and modelList are inherited
		// fields.
		modelList = new ListModelList(transactions);
		gridResult.setModel(modelList);
		gridResult.setRowRenderer(createGridRowRenderer());

	}

	/**
	 * Relies on the parent's per-branch window having been registered earlier, since backTo
	 * receives whatever getWinPerBranch returns.
	 */
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinPerBranch(),
				winUTSubscriptionOutgoingTransactionPerProduct);
	}
	
	/**
	 * Builds the detail page's args for one summary row. It narrows the list to that row's product
	 * and cut-off time, adds product and investment manager labels, and carries appType-specific
	 * context plus dailyCutOff and appType so the detail page can return along the same path.
	 */
	public Map<String, Object> getArgs(TransactionSummaryByProduct transaction) throws DraritorException {
		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper
				.getApplicationContext().getBean("UTTransactionEngine");
		UTReferenceLookupEngine utReferenceLookupEngine =
				(UTReferenceLookupEngine) ContextHelper.
				getApplicationContext().
				getBean("UTReferenceLookupEngine");
		
		Map<String, Object> args = new HashMap<String, Object>();
		UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		
		int trxType = TransactionType.CREATE_SUBSCRIBE_UT_TRANSACTION
				.getCode();
		
		avmEngine.getPendingTransactions(
				userId,
				trxType);
		
		List<Transaction> trxs = new ArrayList<Transaction>();
		
		UUID categoryId = new UUID(0, 0);
		
		// Same category choice as in doAfterCompose, derived again from arg and the stored
		// appType.
		if(appType == ApplicationType.SELLINGAGENT.getCode()){
			categoryId = (UUID) arg.get("branchId");
		}else if(appType == ApplicationType.CUSTODIAN.getCode()){
			categoryId = ((SellingAgent)arg.get("sellingAgent")).getSellingAgentId();
		}
		
		// Filtering by both product id and the summary's cut-off time means only the transactions
		// counted in the clicked row are passed on.
		trxs = transactionEngine
				.listTransactionByProductOutgoing(userId, trxType, categoryId, 
						transaction.getProductId(), transaction.getDailyCutOffTime());
		
		args.put("listTrx", trxs);
		
		Product product = utReferenceLookupEngine.getProductById(transaction.getProductId());
		
		String productCode = product.getProductCode();
		String issinCode = product.getIsinCode();
		String productName = product.getProductName();
		UUID invManagerId = product.getInvManagerId();
		// Resolves the manager's full name through a second lookup keyed by the product's
		// investment manager id.
		String invManager = utReferenceLookupEngine.getInvestmentManagerById(invManagerId).getFullName();
		String currency = product.getCurrency();

		args.put("lblTransactionDate", sdf2.format(new Date()));
		args.put("lblTransactionTime", sdf.format(new Date()));
		args.put("lblProductCode", productCode);
		args.put("lblIsinCode", issinCode);
		args.put("lblProductName", productName);
		args.put("lblCutOffTime",
				sdf.format(transaction.getDailyCutOffTime()));
		args.put("lblInvManager", invManager);
		args.put("lblCurrency", currency);
		// Passed as plain text via toString, not through numberFormatInteger as in the grid
		// column.
		args.put("lblNumberOfTransaction",
						transaction.getTotalTransaction().toString());
		
		args.put("productId", transaction.getProductId());
		
		if(appType == ApplicationType.SELLINGAGENT.getCode()){
			// branchName must be present in arg because toString is called on it; branchId comes
			// from the summary row, not from arg.
			args.put("branchName", this.arg.get("branchName").toString());
			args.put("branchId", transaction.getTrxBranchId());
		} else if(appType == ApplicationType.CUSTODIAN.getCode()) {
			args.put("sellingAgent", this.arg.get("sellingAgent"));
		}
		
		// Passed through unchanged from the incoming arg for use further along the navigation
		// chain.
		args.put("dailyCutOff", arg.get("dailyCutOff"));
		args.put("amountDecimal", product.getAmountDecimal());
		args.put("unitDecimal", product.getUnitDecimal());
		args.put("appType", this.appType);
		
		return args;
	}	
}
