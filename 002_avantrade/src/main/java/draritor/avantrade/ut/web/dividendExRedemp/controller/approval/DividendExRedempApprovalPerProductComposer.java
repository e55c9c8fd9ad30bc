/*
 * Shows a grid of pending redeemed-dividend settlements, one summary row per product, for the
 * signed-in user to approve. doAfterCompose registers the window with the enclosing
 * settlement-authorization window, reads the user's pending AVM approvals and, if there are any,
 * loads per-product summaries from the settlement engine. Each rendered row links by product name
 * to the settlement detail page, passing the arguments built by getArgs. The back button returns
 * to the parent's per-branch window.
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

public class DividendExRedempApprovalPerProductComposer extends CommonGridComposer {
	private static final long serialVersionUID = 65812748172L;
	private Window divExRedempPerProduct;
	/**
	 * Enclosing authorization window, found by casting this window's parent; this page must
	 * therefore be placed inside that window type.
	 */
	private AbstractMainWindowSettlementAuthorization parent;
	private static final AVMEngine avmEngine = ContextHelper
			.getBean(AVMEngine.class);
	private SimpleDateFormat sdf = new SimpleDateFormat(
			FormatterUtil.getDateFormat());
	private Label lblTransactionDate;
	
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	private static final String INTEGER_FORMAT_PROPERTIES = "format.decimal.int";
	private final NumberFormat integerFormatDecimal = new DecimalFormat(
			ResourceHelper.getUtResource(INTEGER_FORMAT_PROPERTIES));
	private final NumberFormat numberFormatDecimal = new DecimalFormat(
			ResourceHelper.getUtResource(NOMINAL_FORMAT_PROPERTIES));
	
	private Row rowBranchName;
	private Row rowSellingAgentName;
	private Row rowTrxDate;
	
	/**
	 * Set once in doAfterCompose and read later by getArgs, so the arguments sent to the detail
	 * page follow the same branch as the rows shown here.
	 */
	private short appType;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		// The detail composer's back button goes to parent.getWinRedPerProduct(), so this
		// registration is what the detail page returns to.
		parent = (AbstractMainWindowSettlementAuthorization)divExRedempPerProduct.getParent();
		parent.setWinRedPerProduct(divExRedempPerProduct);
		UUID categoryId = new UUID(0, 0);
		
		appType = ApplicationType.SELLINGAGENT.getCode(); //Use selling agent as default value
		// With appType set to the selling agent code just above, the branch name and transaction
		// date rows are shown and the selling agent row is hidden.
		if(appType == ApplicationType.SELLINGAGENT.getCode()){
			rowBranchName.setVisible(true);
			rowSellingAgentName.setVisible(false);
			rowTrxDate.setVisible(true);
		}else if(appType == ApplicationType.CUSTODIAN.getCode()){
			rowBranchName.setVisible(false);
			rowSellingAgentName.setVisible(true);
			rowTrxDate.setVisible(false);
			categoryId = ((SellingAgent)arg.get("sellingAgent"))
					.getSellingAgentId();
		}
		UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		int trxType = TransactionType.CREATE_SETTLEMENT_REDEEM_DIVIDEND.getCode();
		// Pending approvals assigned to this user for the create-settlement-redeem-dividend
		// transaction type; they are used only to decide whether the settlement query runs.
		List<AVMApplicationData> resultListCreate = avmEngine
				.getPendingApprovalByApproverIdAndTrxType(userId, trxType);
		List<SettlementSummaryByProduct> transactions = new ArrayList<SettlementSummaryByProduct>();
		
		List<Short> trxTypes = new ArrayList<Short>();
		// The list holds only the redeemed-dividend type, so summaries of other settlement types
		// are left out of the query.
		trxTypes.add(TrxType.REDEEMED_DIVIDEND.getCode()); //Separate Dividend and subscription
		
		// The settlement query runs only when the user has at least one pending approval;
		// otherwise transactions stays empty and the grid shows no rows.
		if (resultListCreate.size() > 0) {
			
			SettlementEngine settlementEngine = (SettlementEngine) ContextHelper.getApplicationContext().getBean(
					"UTSettlementEngine");
			transactions = settlementEngine
					.listSettlementAllProductApprovalIncoming(ProcessStatus.PENDING_SETTLEMENT.getCode(), userId, trxType, 
							trxTypes);
		}
		
		// The renderer is set right after the model, so each SettlementSummaryByProduct in the
		// list becomes one row rendered by createGridRowRenderer.
		modelList = new ListModelList(transactions);
		gridResult.setModel(modelList);
		gridResult.setRowRenderer(createGridRowRenderer());
	}
	
	/**
	 * Builds the argument map for the detail page: the shared detail composer from the parent, the
	 * branch or selling agent values copied from this page's own args, and the clicked product's
	 * id and name.
	 */
	private Map<String, Object> getArgs(SettlementSummaryByProduct transaction, String productName) {
		Map<String, Object> args = new HashMap<>();
		args.put("composer", parent.getRedDetailComposer());
		if(appType == ApplicationType.SELLINGAGENT.getCode()){
			args.put("branchName", this.arg.get("branchName"));
			args.put("branchId", this.arg.get("branchId"));
		}else if(appType == ApplicationType.CUSTODIAN.getCode()){
			args.put("sellingAgent", this.arg.get("sellingAgent"));
		}
		
		args.put("transactionDate", this.arg.get("transactionDate"));
		args.put("productId", transaction.getProductId());
		args.put("productName", productName);
		// The short field is boxed to Short here, which is the type the detail composer casts
		// "appType" back to.
		args.put("appType", appType);
		
		return args;
	}
	
	protected SerializableRowRenderer createGridRowRenderer() {
		return  new SerializableRowRenderer() {
			private static final long serialVersionUID = 651273671L;
			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (SettlementSummaryByProduct) data);
			}

			private void renderDataRow(Row row,
					final SettlementSummaryByProduct transaction) throws DraritorException{
				UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper
						.getApplicationContext().getBean("UTReferenceLookupEngine");
				// The product name is looked up through the engine once for each rendered row; it
				// is used both as the link text and as the productName argument.
				String productName = utReferenceLookupEngine.getProductById(transaction.getProductId()).getProductName();
				A code = new A(productName);
				code.setParent(row);
				
				// Columns in order: product link, total settlement amount and total fee amount in
				// the nominal decimal format, then the transaction count in the integer format.
				Label fee = new Label(numberFormatDecimal.format(transaction.getTotalSettlementAmount())); //Settlement amount
				fee.setParent(row);
				Label totalAmoutConfirm = new Label(numberFormatDecimal.format(transaction.getTotalFeeAmount()));
				totalAmoutConfirm.setParent(row);
				Label totalTrx =  new Label(integerFormatDecimal.format(transaction.getTotalTransaction())); //Jumlah trx
				totalTrx.setParent(row);
				
				// The listener holds the row's transaction and product name, so a click opens the
				// detail page for that product alone.
				code.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = 1874192L;
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals("onClick")) {
							navigateTo(ResourceHelper.getUtResource("zul.utRedSettlementDetail"), 
									getArgs(transaction, productName),
									divExRedempPerProduct);
						}
					}
				});
			}
		};
	}
	
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinPerBranch(), divExRedempPerProduct);
	}
}
