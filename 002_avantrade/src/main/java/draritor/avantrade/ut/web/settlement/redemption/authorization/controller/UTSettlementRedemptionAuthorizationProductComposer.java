/*
 * Lists, per product, the redemption settlements pending for the logged-in approver, filtered
 * either to one branch and transaction date or to one selling agent, depending on the appType
 * argument passed in. doAfterCompose registers this window with the enclosing main window, runs
 * the query and binds the result to the grid. The row renderer draws each summary as a product
 * link followed by amount and count labels. Clicking a link navigates to the redemption detail
 * page with arguments from getArgs, and the back button returns to the per-branch window kept by
 * the parent.
 */
package draritor.avantrade.ut.web.settlement.redemption.authorization.controller;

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

public class UTSettlementRedemptionAuthorizationProductComposer extends CommonGridComposer 
{
	private static final long serialVersionUID = 6030429193360615357L;

	private Window winUTSettlementPerProduct;
	/**
	 * Enclosing main window, which holds the sibling windows and composers used to move between
	 * the search, per-product and detail pages.
	 */
	private AbstractMainWindowSettlementAuthorization parent;
	/**
	 * Static, so one engine reference is shared by every instance of this composer.
	 */
	private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
	
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
	private Label lblTransactionDate;
	
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	private static final String INTEGER_FORMAT_PROPERTIES = "format.decimal.int";
	
	/**
	 * The decimal patterns come from UT resource keys: the integer one formats transaction counts
	 * and the nominal one formats money amounts.
	 */
	private final NumberFormat integerFormatDecimal = new DecimalFormat (ResourceHelper.getUtResource(INTEGER_FORMAT_PROPERTIES));
	private final NumberFormat numberFormatDecimal = new DecimalFormat (ResourceHelper.getUtResource(NOMINAL_FORMAT_PROPERTIES));
		
	private Row rowBranchName;
	private Row rowSellingAgentName;
	private Row rowTrxDate;
	
	/**
	 * Set once in doAfterCompose from the caller's arguments; getArgs and the row renderer branch
	 * on it later.
	 */
	private short appType;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception 
	{
		super.doAfterCompose(comp);
		// Assumes the window is a direct child of an AbstractMainWindowSettlementAuthorization,
		// otherwise the cast throws.
		parent = (AbstractMainWindowSettlementAuthorization)winUTSettlementPerProduct.getParent();
		// Registering this window lets other pages navigate back to it through the parent.
		parent.setWinRedPerProduct(winUTSettlementPerProduct);
		
		// Filter key for the settlement query: the branch id in selling-agent mode, or the selling
		// agent's id in custodian mode.
		UUID categoryId = new UUID(0, 0);
		
		// The caller must put an appType Short in arg, because unboxing a missing value would fail
		// here.
		appType = (Short)arg.get("appType");
		if (appType == ApplicationType.SELLINGAGENT.getCode())
		{
			rowBranchName.setVisible(true);
			rowSellingAgentName.setVisible(false);
			rowTrxDate.setVisible(true);
			// In selling-agent mode the caller also supplies transactionDate as a Date and
			// branchId as a UUID.
			lblTransactionDate.setValue(sdf.format((Date)arg.get("transactionDate")));
			categoryId = (UUID)arg.get("branchId");
		}
		else if (appType == ApplicationType.CUSTODIAN.getCode())
		{
			rowBranchName.setVisible(false);
			rowSellingAgentName.setVisible(true);
			rowTrxDate.setVisible(false);
			categoryId = ((SellingAgent)arg.get("sellingAgent")).getSellingAgentId();
		}
		
		UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		int trxType = TransactionType.CREATE_REDEEM_UT_SETTLEMENT.getCode();
    	// Pending approvals for this user and the create-redeem settlement transaction type; the
    	// list only serves as a gate for the query below.
    	List<AVMApplicationData> resultListCreate = avmEngine.getPendingApprovalByApproverIdAndTrxType(userId, trxType);
    	
    	List<SettlementSummaryByProduct> transactions = new ArrayList<SettlementSummaryByProduct>();
    	
    	// Redemption, disbursement and maturity settlements are all shown on this page.
    	List<Short> trxTypes = new ArrayList<Short>();
    	trxTypes.add(TrxType.REDEMPTION.getCode());
    	trxTypes.add(TrxType.DISBURSEMENT.getCode());
    	trxTypes.add(TrxType.MATURITY.getCode());
    	
		// With no pending approvals the query is skipped and the grid is bound to the empty list.
		if(resultListCreate.size() > 0) 
		{
			SettlementEngine settlementEngine = (SettlementEngine) ContextHelper.getApplicationContext().getBean ("UTSettlementEngine");
			// transactionDate is read from arg in both modes, so in custodian mode it is whatever
			// the search page passed.
			transactions = settlementEngine.listSettlementbyCategoryApprovalIncoming(categoryId, (Date)arg.get("transactionDate"), ProcessStatus.PENDING_SETTLEMENT.getCode(), userId, trxType, trxTypes);
		}
		
		modelList = new ListModelList (transactions);
    	gridResult.setModel (modelList);
    	gridResult.setRowRenderer (createGridRowRenderer ());
	}
	
	/**
	 * Builds the argument map for the detail page. It carries the same filter keys this composer
	 * received for the current mode, plus the chosen product and the detail composer taken from
	 * the parent.
	 */
	private Map<String, Object> getArgs (SettlementSummaryByProduct t, String productName)
	{
		Map<String, Object> args = new HashMap<String, Object> ();
		args.put ("composer", parent.getRedDetailComposer());
		if (appType == ApplicationType.SELLINGAGENT.getCode())
		{
			args.put ("branchName", arg.get("branchName"));
			args.put ("branchId", arg.get("branchId"));
		}
		else if (appType == ApplicationType.CUSTODIAN.getCode())
			args.put ("sellingAgent", arg.get("sellingAgent"));
		
		args.put ("transactionDate", arg.get("transactionDate"));
		args.put ("productId", t.getProductId());
		args.put ("productName", productName);
		
		args.put("appType", appType);
		
		return args;
	}
	
	@Override
	protected SerializableRowRenderer createGridRowRenderer() 
	{
		return new SerializableRowRenderer() 
		{
			private static final long serialVersionUID = 4758424516351740193L;

			@Override
            public void render (Row row, Object data) throws Exception
            {
            	SettlementSummaryByProduct task = (SettlementSummaryByProduct)data;
            	renderDataRow (row, task);
            }
            
            private void renderDataRow (Row row, SettlementSummaryByProduct transaction) throws DraritorException
            {
            	UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean ("UTReferenceLookupEngine");
            	// Looks up the product name once per rendered row, and the result is reused for
            	// the link text and the click arguments.
            	String productName = utReferenceLookupEngine.getProductById(transaction.getProductId()).getProductName();
            	
    			// Column order is product link, total settlement amount, total fee amount, then
    			// transaction count.
    			A code = new A (productName);
    			code.setParent(row);
    			
            	new Label (numberFormatDecimal.format(transaction.getTotalSettlementAmount())).setParent (row);
            	new Label (numberFormatDecimal.format(transaction.getTotalFeeAmount())).setParent (row);
    			new Label (integerFormatDecimal.format(transaction.getTotalTransaction())).setParent (row); 
            	
            	// The listener captures this row's transaction and productName, so each link opens
            	// the detail page for its own product.
            	code.addEventListener("onClick", new SerializableEventListener() {
  					private static final long serialVersionUID = -7775123719851454867L;

  					@Override
  					public void onEvent(Event event) throws Exception {
  						final String eventName = event.getName();
  						if (eventName.equals("onClick")) {
  							navigateTo (ResourceHelper.getUtResource("zul.utRedSettlementDetail"), getArgs(transaction, productName), winUTSettlementPerProduct);
  						}
  					}
  				});
            }
        };
    }
	
	public void onClick$btnBack(Event e) 
	{
		// Returns to the per-branch window that the search composer registered with the parent.
		backTo(parent.getWinPerBranch(), winUTSettlementPerProduct);
	}

}
