/*
 * Lists incoming unit trust switching transactions grouped by source product, target product and
 * daily cut-off time, for one branch or one selling agent, and lets the user drill into one group.
 * doAfterCompose first registers this window with its parent window. It then picks the branch or
 * selling agent id from the creation arguments according to the application type, loads the
 * summaries into the grid and installs the row renderer. Each row's source-product link calls
 * getArgs, which reloads that group's individual transactions and packs them with display values
 * for the detail window. getArgs relies on the appType stored during composition, so it must run
 * after doAfterCompose.
 */
package draritor.avantrade.ut.web.transactionauthorization.switching.controller;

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
import draritor.avantrade.ut.model.constant.RedemptionType;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.TransactionSummaryByProduct;
import draritor.avantrade.ut.model.domain.TransactionWithSwitchInFee;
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

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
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

public class UTTransactionSwitchingProductComposer extends CommonGridComposer{

	private static final long serialVersionUID = 8359332462576025556L;
	/**
	 * Bound window of this composer; it is handed to the parent window and passed as the current
	 * window to navigateTo and backTo.
	 */
	private Window winUTSwitchingTransactionPerProduct;
	/**
	 * Set in doAfterCompose from the bound window's parent; it holds the per-branch window that
	 * the back button returns to.
	 */
	private AbstractMainWindowAuthorizeAndSettle parent;
	private final static AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
	/**
	 * Patterns come from FormatterUtil; the time format renders cut-off times in the grid and in
	 * getArgs, while the date format renders only the current date in getArgs.
	 */
	private SimpleDateFormat sdfTimeFormat = new SimpleDateFormat(FormatterUtil.getTimeFormat());
	private SimpleDateFormat sdfDateFormat = new SimpleDateFormat(FormatterUtil.getDateFormat());
	private static final String INTEGER_FORMAT_PROPERTIES = "format.decimal.int";
	/**
	 * Pattern read from the ut resources and used for the transaction count column.
	 */
	private final NumberFormat numberFormatInteger = new DecimalFormat(ResourceHelper.getUtResource(INTEGER_FORMAT_PROPERTIES));
	private static final String UT = "ut";

	private Panel pnlTransactions;
	private Div divBranch;	
	private Div divSellingAgent;	
	/**
	 * Read from the creation arguments in doAfterCompose and reused in getArgs, so both choose the
	 * same branch or selling agent id.
	 */
	private short appType;

	private static final Logger logger = LogManager
			.getLogger(UTTransactionSwitchingProductComposer.class);

	@Override
	protected SerializableRowRenderer createGridRowRenderer() {
		// Cells are added in grid column order: source product link, target product, cut-off time,
		// units, amount, currency, transaction count.
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 6401014799060826118L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (TransactionSummaryByProduct) data);
			}

			private void renderDataRow(Row row,
					final TransactionSummaryByProduct transaction) throws DraritorException {
				
				//get product name
				UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
				// The source product also supplies the unit and amount decimal places and the
				// currency shown on the row; it is looked up once for each rendered row.
				Product product = utReferenceLookupEngine.getProductById(transaction.getSwitchFrom());
				String switchFrom = product.getProductName();
				A code = new A(switchFrom);
				
				// The listener captures this row's summary, so getArgs and its transaction query
				// run at click time, not when the row is rendered.
				code.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

					private static final long serialVersionUID = 390315538619729494L;


					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {
							navigateTo(
									ResourceBundle.getBundle(UT).getString("zul.utSwitchingTransactionPerDetail"),
									getArgs(transaction),	
									winUTSwitchingTransactionPerProduct);
						}
					}
				});
				// Decimal places differ by product, so these formatters are built for each row
				// rather than shared like the integer format.
				String formatUnit = FormatterUtil.getDecimalFormat(product.getUnitDecimal());
				String format = FormatterUtil.getDecimalFormat(product.getAmountDecimal());
				NumberFormat numberFormatUnit = new DecimalFormat(formatUnit.toString());				
				NumberFormat numberFormatDecimal = new DecimalFormat(format.toString());		
				
				code.setParent(row);
				String switchTo = utReferenceLookupEngine.getProductById(transaction.getSwitchTo()).getProductName();
				new Label(switchTo).setParent(row);
				new Label(sdfTimeFormat.format(transaction.getDailyCutOffTime())).setParent(row);
				// Units and amount are alternatives. All-units and partial-by-unit redemptions
				// show the total units and a formatted zero amount, and partial-by-amount shows a
				// formatted zero unit count and the total amount. Any other redemption code adds
				// neither of these two cells.
				if(transaction.getRedemptionType().shortValue() == RedemptionType.Redemption_All.getCode() ||
						transaction.getRedemptionType().shortValue() == RedemptionType.Partial_By_Unit.getCode() ){ //ALL UNIT || UNIT
					new Label(numberFormatUnit.format(transaction.getTotalUnit())).setParent(row);
					new Label(numberFormatDecimal.format(BigDecimal.ZERO)).setParent(row);
				}
				else if(transaction.getRedemptionType().shortValue() == RedemptionType.Partial_By_Amount.getCode()){ //AMOUNT
					new Label(numberFormatUnit.format(BigDecimal.ZERO)).setParent(row);
					new Label(numberFormatDecimal.format(transaction.getTotalTrxAmount())).setParent(row);
				}
				// Currency is taken from the source product, not the target product.
				new Label((product.getCurrency())).setParent(row);	
				new Label(numberFormatInteger.format(transaction.getTotalTransaction())).setParent(row);
			}
		};
	}

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		// The superclass composition runs before any wired component is touched below.
		super.doAfterCompose(comp);
		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
		 // The parent must be a MainWinUTTransactionSwitching or the cast throws
		 // ClassCastException; this window is then registered on it as the per-product window.
		 parent = (MainWinUTTransactionSwitching) winUTSwitchingTransactionPerProduct.getParent();
		 parent.setWinPerProduct(winUTSwitchingTransactionPerProduct);	
		
		UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		int trxType = TransactionType.CREATE_SWITCHING_UT_TRANSACTION.getCode();
		List<TransactionSummaryByProduct> transactions = new ArrayList<>();
		 
		UUID categoryId = new UUID(0L, 0L);	
		// Unboxing the Short throws NullPointerException if the creation arguments carry no
		// appType.
		appType =(Short) arg.get("appType");
		// Selling agent users see one branch's transactions and custodian users one selling
		// agent's; the chosen id becomes the category filter and decides which of the two header
		// divs is visible.
		if (appType == ApplicationType.SELLINGAGENT.getCode()) {
			categoryId = (UUID) arg.get("branchId");
			pnlTransactions.setTitle(Labels.getLabel("lbl.ut.transactionauthorization.switchingtitleperbranch"));
			divBranch.setVisible(true);
			divSellingAgent.setVisible(false);
		} else if (appType == ApplicationType.CUSTODIAN.getCode()) {
			categoryId = ((SellingAgent) arg.get("sellingAgent")).getSellingAgentId();
			pnlTransactions.setTitle(Labels.getLabel("lbl.ut.transactionauthorization.switchingtitlepersellingagent"));
			divBranch.setVisible(false);
			divSellingAgent.setVisible(true);
		}
		// Filters by the signed-in user, the create-switching transaction type and the category
		// id; each returned element is already a summary for one product pair and cut-off.
		transactions = transactionEngine.listSwitchingTransactionByAppTypeIncoming(userId, trxType, categoryId);
		modelList = new ListModelList(transactions);
		
		gridResult.setModel(modelList);
		gridResult.setRowRenderer(createGridRowRenderer());
	}
	
	/**
	 * Returns to the per-branch window kept by the parent window obtained in doAfterCompose.
	 */
	public void onClick$btnBack(Event e){
		backTo(parent.getWinPerBranch(),winUTSwitchingTransactionPerProduct);
	}	

	/**
	 * Builds the argument map for one summary row's detail window. It reloads the individual
	 * transactions behind that summary with the same user, transaction type and category as
	 * doAfterCompose, narrowed by the row's source product, target product and cut-off time.
	 */
	public Map<String, Object> getArgs(TransactionSummaryByProduct transaction) throws DraritorException{
		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		
		Map<String, Object> args = new HashMap<String, Object>();	
		UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		int trxType = TransactionType.CREATE_SWITCHING_UT_TRANSACTION.getCode();
		List<TransactionWithSwitchInFee> trxs = new ArrayList<>();		
		UUID categoryId = new UUID(0L, 0L);
		
		// Same branch or selling agent choice as in doAfterCompose, driven by the stored appType.
		if (appType == ApplicationType.SELLINGAGENT.getCode()) {
			categoryId = (UUID) arg.get("branchId");
		} else if (appType == ApplicationType.CUSTODIAN.getCode()) {
			categoryId = ((SellingAgent) arg.get("sellingAgent")).getSellingAgentId();
		}
		
		trxs = transactionEngine.listSwitchingTransactionByProductIncoming(userId, trxType, categoryId,
				 transaction.getSwitchFrom(), transaction.getSwitchTo(), transaction.getDailyCutOffTime());
		args.put("listTrx", trxs);

		args.put("fromProductId", transaction.getSwitchFrom());
		args.put("toProductId", transaction.getSwitchTo());
		// Date and time are taken from the moment the row is clicked, not from the transaction.
		args.put("transactionDate", sdfDateFormat.format(new Date())); 	
		args.put("transactionTime", sdfTimeFormat.format(new Date()));
		// The count is passed as text, while dailyCutOff carries the raw cut-off value and
		// cutOffTime its formatted form.
		args.put("numberOfTransaction", transaction.getTotalTransaction().toString());		
		args.put("dailyCutOff", transaction.getDailyCutOffTime()); 
		args.put("cutOffTime", sdfTimeFormat.format(transaction.getDailyCutOffTime())); 
		
		// Only the keys for the current application type are added, so the detail window gets
		// either branchName and branchId or sellingAgent.
		if (appType == ApplicationType.SELLINGAGENT.getCode()) {
			args.put("branchName", arg.get("branchName").toString()); 
			args.put("branchId", arg.get("branchId")); 
		} else if (appType == ApplicationType.CUSTODIAN.getCode()) {
			args.put("sellingAgent", arg.get("sellingAgent")); 
		}
		
		args.put("appType", appType);
		
		// Reason keys are added only when the summary has a reason id; then both reasonName and
		// reasonOthers are present, falling back to empty strings when the lookup finds nothing or
		// no free text is set.
		if(transaction.getReasonId() != null) {
			LookupDetail lookupDetail = referenceLookupEngine.getLookupById(transaction.getReasonId());
			if (lookupDetail != null) {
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
		
		// promoCodeId is put only when set, so the key is absent rather than mapped to null.
		if(transaction.getPromoCodeId() != null) {
			args.put("promoCodeId", transaction.getPromoCodeId());
		}
		
		return args;
	}
}
