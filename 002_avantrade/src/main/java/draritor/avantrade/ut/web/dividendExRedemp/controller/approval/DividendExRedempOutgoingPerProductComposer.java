/*
 * Shows pending dividend-redemption settlements grouped by product, for the approver's outgoing
 * step. On composition it registers its window with the parent settlement-authorization window,
 * then asks the AVM engine for the user's pending create-settlement-redeem-dividend transactions.
 * Only when that list is non-empty does it load per-product summaries in pending-settlement status
 * from the settlement engine. Each grid row shows the product name as a link followed by formatted
 * totals. Clicking the link navigates to a detail page with arguments from getArgs, and the back
 * button returns to the parent's per-branch window.
 */
package draritor.avantrade.ut.web.dividendExRedemp.controller.approval;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSettlementAuthorization;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.ProcessStatus;
import draritor.avantrade.foundation.model.constant.TransactionType;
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

public class DividendExRedempOutgoingPerProductComposer extends CommonGridComposer{
	private static final long serialVersionUID = 83912831L;
	private Window divExRedempPerProduct;
	private AbstractMainWindowSettlementAuthorization parent;
	private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);	
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	private static final String INTEGER_FORMAT_PROPERTIES = "format.decimal.int";
	private final NumberFormat numberFormatDecimal = new DecimalFormat(ResourceHelper.getUtResource(NOMINAL_FORMAT_PROPERTIES));
	private final NumberFormat integerFormatDecimal = new DecimalFormat(ResourceHelper.getUtResource(INTEGER_FORMAT_PROPERTIES));
	private Label lblTransactionDate;
	private Row rowBranchName, rowSellingAgentName, rowTrxDate ;
	private short appType;	
		
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The enclosing component must be an AbstractMainWindowSettlementAuthorization or the cast
		// throws; the parent keeps this window so it can come back to it.
		parent = (AbstractMainWindowSettlementAuthorization) divExRedempPerProduct.getParent();
		 parent.setWinRedPerProduct(divExRedempPerProduct);
		 // appType gets the selling-agent code just before the check, so branch name and
		 // transaction date show and the selling-agent row is hidden.
		 appType = ApplicationType.SELLINGAGENT.getCode();
		 
		//show the rows that fit the application type
		if (appType == ApplicationType.SELLINGAGENT.getCode()) {
			rowBranchName.setVisible(true);
			rowSellingAgentName.setVisible(false);
			rowTrxDate.setVisible(true);
		} else if (appType == ApplicationType.CUSTODIAN.getCode()) {
			rowBranchName.setVisible(false);
			rowSellingAgentName.setVisible(true);
			rowTrxDate.setVisible(false);
		}
	
		UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		int trxType = TransactionType.CREATE_SETTLEMENT_REDEEM_DIVIDEND.getCode();
		// The pending list only gates the summary query; its contents are not otherwise used here.
		List<AVMApplicationData> resultListCreate = avmEngine.getPendingTransactions(userId, trxType);
		
		List<Short> trxTypes = new ArrayList<Short>();
		// The summary query is filtered to this single transaction type code.
		trxTypes.add(TrxType.REDEEMED_DIVIDEND.getCode());
		List<SettlementSummaryByProduct> transactions = new ArrayList<SettlementSummaryByProduct>();
		// With no pending AVM transactions, transactions stays an empty list and the grid renders
		// no rows.
		if(resultListCreate.size()>0){
		SettlementEngine settlementEngine = (SettlementEngine) ContextHelper.getApplicationContext().getBean(
				"UTSettlementEngine");
		transactions = settlementEngine.listSettlementAllProductApprovalIncoming(ProcessStatus.PENDING_SETTLEMENT.getCode(), userId, trxType, trxTypes );
		}
		// modelList and gridResult are inherited from CommonGridComposer.
		modelList = new ListModelList(transactions);
		gridResult.setModel(modelList);
		gridResult.setRowRenderer(createGridRowRenderer());
		
	}
	
	/**
	 * Builds the detail-page arguments: the parent's redemption detail composer, appType, the
	 * branch or selling-agent entries copied from the inherited arg map depending on appType, and
	 * the transaction date. It also adds the clicked row's product name and id.
	 */
	private Map<String, Object> getArgs(SettlementSummaryByProduct transaction, String productName) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("composer", parent.getRedDetailComposer());
		args.put("appType", appType);
		//send selling agent/branch reference and transaction date to search
	   	if (appType == ApplicationType.SELLINGAGENT.getCode()) {
		   	args.put("branchName", arg.get("branchName"));
		   	args.put("branchId", arg.get("branchId"));
	   	} else if (appType == ApplicationType.CUSTODIAN.getCode()) {
	   		args.put("sellingAgent", arg.get("sellingAgent"));
	   	}
		args.put("transactionDate", arg.get("transactionDate"));
		args.put("productName", productName);	
		args.put("productId", transaction.getProductId());
		return args;
	}
	
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 582810539133649977L;
			public void render(final Row row, Object data) throws Exception {
				renderDataRow(row, (SettlementSummaryByProduct)data);
			}
			
			private void renderDataRow(final Row row, final SettlementSummaryByProduct transaction) throws DraritorException {				
				// The product name is fetched from the reference lookup engine once per rendered
				// row, using the summary's product id.
				UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
				final String productName = utReferenceLookupEngine.getProductById(transaction.getProductId()).getProductName();
				final A code = new A(productName);
				code.setParent(row);
				// Amounts use the nominal decimal format and the count uses the integer format,
				// both read once from UT resources when the composer is created.
				new Label(numberFormatDecimal.format(transaction.getTotalSettlementAmount())).setParent(row);
				new Label(numberFormatDecimal.format(transaction.getTotalFeeAmount())).setParent(row);
				new Label(integerFormatDecimal.format(transaction.getTotalTransaction())).setParent(row);
				
				code.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = -4469320719360896581L;
					
					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals("onClick")) {
							// The current window is passed so navigateTo can leave it for the
							// detail page, which receives the product-specific arguments built
							// from this row.
							navigateTo(ResourceHelper.getUtResource("zul.utSettlementRedemptionOutgoingDetail"), getArgs(transaction, productName), divExRedempPerProduct);
						} 
					}			
				});
			}			
		};
	}

	
	/**
	 * The per-branch window comes from the parent, and this per-product window is the one left
	 * behind.
	 */
	public void onClick$btnBack(Event e) {
    	backTo(parent.getWinPerBranch(), divExRedempPerProduct);
    }

}
