/*
 * Shows one row per product for outgoing redemption transactions and opens a per-product detail
 * page when a row's product name is clicked. On compose it reads appType from the window
 * arguments, picks a category id (branch id or selling agent id), shows the matching header div,
 * loads the summaries for the signed-in user and binds them to the inherited grid. The renderer
 * builds each row's cells and attaches a click listener that passes getArgs to the detail page.
 * The appType field is set in doAfterCompose and read again in getArgs, so getArgs relies on
 * compose having run first.
 */
package draritor.avantrade.ut.web.transaction.redemption.controller;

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
import draritor.avantrade.ut.model.domain.TransactionSummaryByProduct;
import draritor.avantrade.ut.model.engine.TransactionEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.avm.AVMEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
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

public class UTTransactionRedemptionOutgoingProductComposer extends CommonGridComposer {
	private static final long serialVersionUID = 1L;
	/**
	 * Bound by its component id; its parent must be a MainWinUTTransactionRedemptionOutgoing for
	 * the cast in doAfterCompose to succeed.
	 */
	private Window winUTRedemptionOutgoingTransactionPerProduct;
	private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
	/**
	 * Time pattern, used for the cut-off column and the time passed to the detail page; sdf2 holds
	 * the date pattern.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getTimeFormat());
	private SimpleDateFormat sdf2 = new SimpleDateFormat(FormatterUtil.getDateFormat());
	private MainWinUTTransactionRedemptionOutgoing parent;
	private static final String INTEGER_FORMAT_PROPERTIES = "format.decimal.int";
	/**
	 * Pattern read from the UT resources and used only for the transaction count column.
	 */
	private final NumberFormat numberFormatInteger = new DecimalFormat(ResourceHelper
			.getUtResource(INTEGER_FORMAT_PROPERTIES));
	/**
	 * Bundle base name used to find the detail page's zul path.
	 */
	private static final String UT = "ut";
	
	/**
	 * Only one of the two divs is made visible, chosen by appType in doAfterCompose.
	 */
	private Div divBranch;
	private Div divSellingAgent;
	
	/**
	 * Kept after compose so getArgs can choose between the branch and selling agent arguments.
	 */
	private short appType;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		TransactionEngine transactionEngine = (TransactionEngine) 
				ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
		
		//navigation
		parent = (MainWinUTTransactionRedemptionOutgoing) winUTRedemptionOutgoingTransactionPerProduct.getParent();
		// Registers this window with the parent so the detail page can find it.
		parent.setWinPerProduct(winUTRedemptionOutgoingTransactionPerProduct);
		
		UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		int trxType = TransactionType.CREATE_REDEEM_UT_TRANSACTION.getCode();
		// Default used when appType is neither selling agent nor custodian; in that case neither
		// div's visibility is changed.
		UUID categoryId = new UUID(0, 0);
		
		// Unboxed from Short, so a missing appType argument throws NullPointerException here.
		appType = (Short)arg.get("appType");
		if(appType == ApplicationType.SELLINGAGENT.getCode()){
			categoryId = (UUID) arg.get("branchId");
			divBranch.setVisible(true);
			divSellingAgent.setVisible(false);
		}else if(appType == ApplicationType.CUSTODIAN.getCode()){
			categoryId = ((SellingAgent)arg.get("sellingAgent")).getSellingAgentId();
			divBranch.setVisible(false);
			divSellingAgent.setVisible(true);
		}
		// Filtered by user, the create-redeem transaction type and the category id chosen above.
		List<TransactionSummaryByProduct> transactions = transactionEngine.listTransactionByAppTypeOutgoing(userId,trxType,categoryId);		
		// modelList and gridResult are inherited from CommonGridComposer.
		modelList = new ListModelList(transactions);
		gridResult.setModel(modelList);
		gridResult.setRowRenderer(createGridRowRenderer());
	}
	
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 537892360229034466L;
			
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (TransactionSummaryByProduct) data);
			}
			
			// Looks up the product once per rendered row; getArgs looks it up again on click.
			private void renderDataRow(Row row, final TransactionSummaryByProduct transaction) throws DraritorException {
				UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) 
						ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
				Product product = utReferenceLookupEngine.getProductById(transaction.getProductId());
				String productName = product.getProductName();
				A code = new A(productName);
				code.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
					private static final long serialVersionUID = -131303814912349766L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {
							// Arguments are built when the click happens, so the date and time
							// passed reflect the click, not the render.
							navigateTo(ResourceBundle.getBundle(UT).getString("zul.utRedemptionOutgoingTransactionPerDetail"), 
									getArgs(transaction), winUTRedemptionOutgoingTransactionPerProduct);
						}
					}
				}); 
				//decimal formatting
				String formatUnit = FormatterUtil.getDecimalFormat(product.getUnitDecimal());
				// Unit and amount columns each use the product's own decimal places, so rows for
				// different products may show different precision.
				String format = FormatterUtil.getDecimalFormat(product.getAmountDecimal());
				NumberFormat numberFormatUnit = new DecimalFormat(formatUnit.toString());
				NumberFormat numberFormatDecimal = new DecimalFormat(format.toString());
				
				// Cells are added in column order: link, cut-off time, units, amount, currency,
				// count; reordering them would misalign the grid columns.
				code.setParent(row);
				new Label(sdf.format(transaction.getDailyCutOffTime())).setParent(row);
				new Label(numberFormatUnit.format(transaction.getTotalUnit())).setParent(row);
				new Label(numberFormatDecimal.format(transaction.getTotalTrxAmount())).setParent(row);
				new Label(product.getCurrency()).setParent(row);
				new Label(numberFormatInteger.format(transaction.getTotalTransaction())).setParent(row);
			}
		};
	}
	
	public void onClick$btnBack(Event e) {
		// Returns to the per-branch window that the parent main window holds.
		backTo(parent.getWinPerBranch(), winUTRedemptionOutgoingTransactionPerProduct);
	}
	
	/**
	 * Builds the argument map for the detail page from the product, its investment manager and the
	 * summary row, adding branch or selling agent entries by appType.
	 */
	public Map<String, Object> getArgs(TransactionSummaryByProduct transaction) throws DraritorException {
		UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) 
				ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
		Map<String, Object> args = new HashMap<String, Object>();
		Product product = utReferenceLookupEngine.getProductById(transaction.getProductId());
		args.put("transactionDate",sdf2.format(new Date()));
		args.put("transactionTime",sdf.format(new Date()));
		args.put("productCode",product.getProductCode());
		args.put("isinCode",product.getIsinCode());
		args.put("productName",product.getProductName());
		args.put("cutOffTime",sdf.format(transaction.getDailyCutOffTime()));
		UUID invManagerId = product.getInvManagerId();
		String invManager = utReferenceLookupEngine.getInvestmentManagerById(invManagerId).getFullName();
		args.put("invManager", invManager);
		args.put("currency",product.getCurrency());
		// Throws NullPointerException if the summary has no transaction count.
		args.put("numberOfTransaction",transaction.getTotalTransaction().toString());
		args.put("branchId",arg.get("branchId"));
		args.put("productId",transaction.getProductId());
		args.put("unitDecimal", product.getUnitDecimal());
		args.put("amountDecimal", product.getAmountDecimal());
		
		// For selling agents the category id comes from the summary's branch, and branchName must
		// be present in the window arguments.
		if(appType == ApplicationType.SELLINGAGENT.getCode()){
			args.put("branchName",arg.get("branchName").toString());
			args.put("categoryId",transaction.getTrxBranchId());
		}else if(appType == ApplicationType.CUSTODIAN.getCode()) {
			// For custodians the same selling agent passed in is forwarded as both the object and
			// its id.
			SellingAgent sa = (SellingAgent) (arg.get("sellingAgent"));
			args.put("sellingAgent",sa);
			args.put("categoryId",sa.getSellingAgentId());
		}
		
		args.put("dailyCutOff",transaction.getDailyCutOffTime());
		args.put("amountDecimal", product.getAmountDecimal());
		// Forwarded so the detail page can apply the same selling agent or custodian branching.
		args.put("appType", appType);
		return args;
	}
}
