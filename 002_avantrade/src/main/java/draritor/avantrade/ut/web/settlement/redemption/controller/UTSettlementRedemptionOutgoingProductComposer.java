/*
 * Shows per-product totals of pending-settlement redemption, disbursement and maturity
 * transactions, for a branch or for a selling agent depending on the appType argument.
 * doAfterCompose registers this window on the parent authorization window, sets the visible header
 * rows and loads the summaries from the settlement engine only when the AVM engine reports pending
 * transactions for the user. Each rendered row turns the product name into a link; a click opens
 * the detail window with the map from getArgs, which carries appType, category, date and product
 * on to the detail composer. The back button returns to the parent's per-branch window.
 */
package draritor.avantrade.ut.web.settlement.redemption.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSettlementAuthorization;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.ProcessStatus;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.SellingAgent;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.domain.SettlementSummaryByProduct;
import draritor.avantrade.ut.model.engine.SettlementEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class UTSettlementRedemptionOutgoingProductComposer extends CommonGridComposer {

	private static final long serialVersionUID = 3624720821567651908L;
	private Window winUTSettlementRedemptionOutgoingPerProduct;
	private AbstractMainWindowSettlementAuthorization parent;

	/**
	 * Resolved once when the class is initialized and shared by all instances, so the application
	 * context must already be available when the class loads.
	 */
	private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	private static final String INTEGER_FORMAT_PROPERTIES = "format.decimal.int";
	private final NumberFormat numberFormatDecimal = new DecimalFormat(ResourceHelper.getUtResource(NOMINAL_FORMAT_PROPERTIES));
	private final NumberFormat integerFormatDecimal = new DecimalFormat(ResourceHelper.getUtResource(INTEGER_FORMAT_PROPERTIES));
	private Label lblTransactionDate;
	private Row rowBranchName;
	private Row rowSellingAgentName;
	private Row rowTrxDate;
	private short appType;

	@Override
	public void doAfterCompose(Component comp) throws Exception{
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowSettlementAuthorization)winUTSettlementRedemptionOutgoingPerProduct.getParent();
		// The detail window's back button reads this registration to return here.
		parent.setWinSubPerProduct(winUTSettlementRedemptionOutgoingPerProduct);

		UUID categoryId = new UUID(0,0);
		appType = (Short)arg.get("appType");

		// The selling-agent view filters by branch and shows the formatted transaction date, while
		// the custodian view filters by selling agent and hides the date row; any other code
		// leaves categoryId at its initial value.
		if (appType == ApplicationType.SELLINGAGENT.getCode()) {
			rowBranchName.setVisible(true);
			rowSellingAgentName.setVisible(false);
			rowTrxDate.setVisible(true);
			lblTransactionDate.setValue(sdf.format((Date)arg.get("transactionDate")));
			categoryId = (UUID)arg.get("branchId");
		} else if (appType == ApplicationType.CUSTODIAN.getCode()) {
			rowBranchName.setVisible(false);
			rowSellingAgentName.setVisible(true);
			rowTrxDate.setVisible(false);
			categoryId = ((SellingAgent)arg.get("sellingAgent")).getSellingAgentId();
		}

		UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		int trxType = TransactionType.CREATE_REDEEM_UT_SETTLEMENT.getCode();

		// Only the size of this list is used: when it is empty, no summaries are queried.
		List<AVMApplicationData> resultListCreate = avmEngine.getPendingTransactions(userId, trxType);

		List<Short> trxTypes = new ArrayList<Short>();

		trxTypes.add(TrxType.REDEMPTION.getCode());
		trxTypes.add(TrxType.DISBURSEMENT.getCode());
		trxTypes.add(TrxType.MATURITY.getCode());

		List<SettlementSummaryByProduct> transactions = new ArrayList<SettlementSummaryByProduct>();

		// With no pending AVM entries the grid gets an empty model.
		if (resultListCreate.size() > 0 ){
			SettlementEngine settlementEngine = (SettlementEngine) ContextHelper.getApplicationContext().getBean("UTSettlementEngine");
			transactions =  settlementEngine.listSettlementbyCategoryApprovalOutgoing(categoryId,(Date)arg.get("transactionDate"),
					ProcessStatus.PENDING_SETTLEMENT.getCode(),userId,trxType,trxTypes);
			
		}

		modelList = new ListModelList(transactions);
		gridResult.setModel(modelList);
		gridResult.setRowRenderer(createGridRowRenderer());

	}

	/**
	 * Builds the argument map that the detail composer reads: appType, then branchId or
	 * sellingAgent as the category, then transactionDate and productId, plus display names. The
	 * keys chosen per appType mirror the branches in doAfterCompose, so an unknown appType passes
	 * no category.
	 */
	private Map<String, Object> getArgs(SettlementSummaryByProduct transaction,String productName){
		Map<String,Object> args = new HashMap<String,Object>();
		args.put("composer", parent.getRedDetailComposer());
		args.put("appType", appType);

		if (appType == ApplicationType.SELLINGAGENT.getCode()) {
			args.put("branchName", arg.get("branchName"));
			args.put("branchId", arg.get("branchId"));
		} else if (appType == ApplicationType.CUSTODIAN.getCode()) {
			args.put("sellingAgent", arg.get("sellingAgent"));
		}

		args.put("transactionDate", arg.get("transactionDate"));
		//grid detail arg
		args.put("productName", productName);
		args.put("productId", transaction.getProductId());



		return args;
	}


	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 582810539133649977L;

			public void render(Row row, Object data) throws Exception { 
				renderDataRow(row, (SettlementSummaryByProduct) data);
			}

			// Fills cells in column order: product link, total settlement amount, total fee
			// amount, transaction count. The product is looked up once per row, and its name
			// serves as both the link text and a navigation argument.
			private void renderDataRow(Row row, final SettlementSummaryByProduct transaction) throws DraritorException {
				UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
				String productName = utReferenceLookupEngine.getProductById(transaction.getProductId()).getProductName();
				A code = new A(productName);
				code.setParent(row);
				new Label(numberFormatDecimal.format(transaction.getTotalSettlementAmount())).setParent(row);
				new Label(numberFormatDecimal.format(transaction.getTotalFeeAmount())).setParent(row);
				new Label(integerFormatDecimal.format(transaction.getTotalTransaction())).setParent(row);
				// The listener captures this row's summary and product name, so each link opens
				// the detail for its own product.
				code.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = -4469320719360896581L;
					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals("onClick")) {													
							navigateTo(ResourceHelper.getUtResource("zul.utSettlementRedemptionOutgoingDetail"),
									getArgs(transaction,productName),winUTSettlementRedemptionOutgoingPerProduct);

							
						}    
					}
				});

				
			}

		};

	}
	/**
	 * Goes back to the per-branch window registered on the parent.
	 */
	public void onClick$btnBack(Event e){
		backTo(parent.getWinPerBranch(), winUTSettlementRedemptionOutgoingPerProduct);
	}

}
