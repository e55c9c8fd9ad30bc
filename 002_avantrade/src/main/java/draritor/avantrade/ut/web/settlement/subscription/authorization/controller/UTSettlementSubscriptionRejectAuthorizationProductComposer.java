/*
 * Shows, grouped by product, the subscription settlements pending cancellation for one branch and
 * date (selling-agent mode) or for one selling agent (custodian mode). doAfterCompose reads the
 * arguments the search screen passed in: appType, transactionDate, and either branchId and
 * branchName or sellingAgent. It registers this window with the enclosing main window, fetches
 * per-product summaries from the settlement engine and binds them to gridResult. Each row's
 * product link opens the detail page with the map built by getArgs. The back button returns to the
 * per-branch window that the search composer registered on the same parent.
 */
package draritor.avantrade.ut.web.settlement.subscription.authorization.controller;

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

public class UTSettlementSubscriptionRejectAuthorizationProductComposer extends CommonGridComposer{
	
	private static final long serialVersionUID = 1714459501046471860L;
	/**
	 * Its parent must be an AbstractMainWindowSettlementAuthorization, or the cast in
	 * doAfterCompose fails.
	 */
	private Window winUTSettlementPerProduct;
	private AbstractMainWindowSettlementAuthorization parent;
	private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
	/**
	 * Used only to fill the transaction-date label in selling-agent mode.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
	private Label lblTransactionDate;
	
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	private static final String INTEGER_FORMAT_PROPERTIES = "format.decimal.int";
	/**
	 * Counts use the integer pattern and money amounts use the nominal pattern, both read from the
	 * UT resources under the keys above.
	 */
	private final NumberFormat integerFormatDecimal = new DecimalFormat(ResourceHelper.getUtResource(INTEGER_FORMAT_PROPERTIES));
	private final NumberFormat numberFormatDecimal = new DecimalFormat(ResourceHelper.getUtResource(NOMINAL_FORMAT_PROPERTIES));
	private Row rowBranchName;
	private Row rowSellingAgentName;
	private Row rowTrxDate;
	/**
	 * Copied from the "appType" argument in doAfterCompose and read later by getArgs when a
	 * product link is clicked.
	 */
	private short appType;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// Registering this window lets the parent navigate back to it from the detail page.
		parent = (AbstractMainWindowSettlementAuthorization)winUTSettlementPerProduct.getParent();
		parent.setWinSubPerProduct(winUTSettlementPerProduct);
	
		UUID categoryId = new UUID(0, 0);
		
		// The argument is cast to Short and unboxed, so a missing "appType" entry throws a
		// NullPointerException.
		appType = (Short) arg.get("appType");
		if (appType == ApplicationType.SELLINGAGENT.getCode()) {
			rowBranchName.setVisible(true);
			rowSellingAgentName.setVisible(false);
			rowTrxDate.setVisible(true);
			lblTransactionDate.setValue(sdf.format((Date) arg.get("transactionDate")));
			// In selling-agent mode the query is scoped by branch; in custodian mode it is scoped
			// by the selling agent's id.
			categoryId = (UUID) arg.get("branchId");
		} else if (appType == ApplicationType.CUSTODIAN.getCode()) {
			rowBranchName.setVisible(false);
			rowSellingAgentName.setVisible(true);
			rowTrxDate.setVisible(false);
			categoryId = ((SellingAgent) arg.get("sellingAgent")).getSellingAgentId();
		}
		
		UUID userId = SecurityContextHelper.
				getAuthenticatedPrincipal().getUserId();
		// The same transaction type code is used by the search screen, so both levels query the
		// same approval set.
		int trxType = TransactionType.CREATE_SUBSCRIBE_REJECT_UT_SETTLEMENT.getCode();
		List<SettlementSummaryByProduct> transactions = new ArrayList<SettlementSummaryByProduct>();
		List<Short> trxTypes = new ArrayList<Short>();
		trxTypes.add(TrxType.SUBSCRIPTION.getCode());
		
		SettlementEngine settlementEngine = (SettlementEngine) ContextHelper.getApplicationContext().getBean("UTSettlementEngine");
		// Returns per-product totals for the chosen branch or agent and date, limited to
		// pending-cancellation items of the subscription type where the current user is the
		// approver; the empty list created above is replaced.
		transactions = settlementEngine.listSettlementCancelApprovalIncoming(
					categoryId,
					(Date) arg.get("transactionDate"),
					ProcessStatus.PENDING_CANCELLATION.getCode(),
					userId,
					trxType,
					trxTypes);
			
		modelList = new ListModelList(transactions);	
		gridResult.setModel(modelList);
		gridResult.setRowRenderer(createGridRowRenderer());
	}
	 
	/**
	 * Builds the argument map for the detail page, forwarding the branch or selling agent this
	 * window received according to appType, plus the clicked product's id and name.
	 */
	private Map<String, Object> getArgs(SettlementSummaryByProduct transaction, String productName) {
		Map<String, Object> args = new HashMap<String, Object>();
		// The detail page is handed the parent's sub-detail composer under "composer".
		args.put("composer", parent.getSubDetailComposer());
		
		if (appType == ApplicationType.SELLINGAGENT.getCode()) {
			args.put("branchName", arg.get("branchName"));
			args.put("branchId", arg.get("branchId"));
		} else if (appType == ApplicationType.CUSTODIAN.getCode()) {
			args.put("sellingAgent", arg.get("sellingAgent"));
		}
		
		args.put("transactionDate", arg.get("transactionDate"));
		args.put("productName", productName);
		args.put("productId", transaction.getProductId());
		args.put("appType", appType);
		return args;
	}
	
	protected SerializableRowRenderer createGridRowRenderer(){
		return new SerializableRowRenderer() {
			
			private static final long serialVersionUID = 5680962336316338056L;
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (SettlementSummaryByProduct) data);
				}
				private void renderDataRow(Row row, final SettlementSummaryByProduct transaction)
						throws DraritorException{
					
					// The product name is looked up once per rendered row and captured for the
					// click handler.
					UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
					final String productName = utReferenceLookupEngine.getProductById(transaction.getProductId()).getProductName();
					// Cells are added in grid column order: product link, settlement amount, fee
					// amount, then transaction count.
					A code = new A(productName);
					code.setParent(row);
					new Label(numberFormatDecimal.format(transaction.getTotalSettlementAmount())).setParent(row);
					new Label(numberFormatDecimal.format(transaction.getTotalFeeAmount())).setParent(row);
					new Label(integerFormatDecimal.format(transaction.getTotalTransaction())).setParent(row);
					code.addEventListener("onClick", new SerializableEventListener() {
						
						private static final long serialVersionUID = -3031752565293478789L;

						@Override
						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
							if(eventName.equals("onClick")){
								// Opens the detail page named by the resource key, passing this
								// window as the one being left.
								navigateTo(
										ResourceHelper.getUtResource("zul.utSubsSettlementDetail"), getArgs(transaction, productName), winUTSettlementPerProduct
										);
							}
							
							
						}
					});
					
				}
		};
		
	}
	/**
	 * ZK wires this method to btnBack's onClick by its name; it shows the per-branch window again
	 * in place of this one.
	 */
	public void onClick$btnBack(Event e){
		backTo(parent.getWinPerBranch(), winUTSettlementPerProduct);
	}
}
