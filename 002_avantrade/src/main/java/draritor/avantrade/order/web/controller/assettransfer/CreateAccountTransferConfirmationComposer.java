/*
 * Builds and submits an asset transfer order that moves balances from one investment account to
 * another, from a confirmation window. doAfterCompose only displays the values the previous window
 * passed in through arg. Pressing confirm runs doInsert, which reads the same arg entries again
 * into fields, looks up the destination customer and branch, builds the document lists and an
 * order number, and then calls populateOrderAssetTransfer. That method turns each balance into one
 * AssetTransfer carrying a paired in and out transaction for UT or FI, and the whole order goes to
 * the engine. The populate and calculation methods read the fields doInsert sets, so they only
 * give meaningful results after doInsert has filled them.
 */
package draritor.avantrade.order.web.controller.assettransfer;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.fi.model.constant.BasisType;
import draritor.avantrade.fi.model.constant.FeeType;
import draritor.avantrade.fi.model.constant.PriceType;
import draritor.avantrade.fi.model.domain.Coupon;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.util.CalculationUtil;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.CustomerType;
import draritor.avantrade.foundation.model.constant.ModuleGroup;
import draritor.avantrade.foundation.model.constant.ProcessStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.Rounding;
import draritor.avantrade.foundation.model.constant.SettlementMethod;
import draritor.avantrade.foundation.model.constant.SettlementStatus;
import draritor.avantrade.foundation.model.constant.TransactionFlowStatus;
import draritor.avantrade.foundation.model.constant.TransactionId;
import draritor.avantrade.foundation.model.constant.TransactionStatus;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.InvestmentAccountExt;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.Settlement;
import draritor.avantrade.foundation.model.domain.SettlementAccount;
import draritor.avantrade.foundation.model.engine.BranchEngine;
import draritor.avantrade.foundation.model.engine.CustomerEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.ReferenceNoGenerator;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.foundation.model.util.StringUtil;
import draritor.avantrade.order.model.constant.AssetTransferCalculation;
import draritor.avantrade.order.model.domain.AssetTransfer;
import draritor.avantrade.order.model.domain.AssetTransferBalance;
import draritor.avantrade.order.model.domain.OrderAssetTransfer;
import draritor.avantrade.order.model.domain.TransactionDocument;
import draritor.avantrade.order.model.engine.AssetTransferEngine;
import draritor.avantrade.order.model.util.NumberUtil;
import draritor.avantrade.ut.model.constant.AppliedCalculationType;
import draritor.avantrade.ut.model.constant.AppliedFeeType;
import draritor.avantrade.ut.model.constant.RedemptionType;
import draritor.avantrade.ut.model.constant.TransactionTypeGroup;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.engine.ProductEngine;
import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.DefaultDesktop;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class CreateAccountTransferConfirmationComposer extends CommonComposer{

	private static final long serialVersionUID = -2222289357590247880L;
	
	private static final Logger logger = LogManager.getLogger(CreateAccountTransferConfirmationComposer.class);
	
	/**
	 * Registered with the parent in doAfterCompose and passed as the current window to navigateTo
	 * and backTo.
	 */
	private Window winCreateAccountTransferConfirmation;
	/**
	 * Window that opened this one; it supplies the create page and the edit window used when going
	 * back.
	 */
	private AbstractMainWindowSearch parent;
	/**
	 * Resource bundle base name from which the notification page path "zul.notify" is read after a
	 * successful submit.
	 */
	private static final String ORDER = "order";
	
	private DateboxRefined dtbTransferDate;
	
	private Radiogroup rgrAssetTransferCalculation;
	private Radio rdoLastNav;
	private Radio rdoAverageCost;
	
	/**
	 * Made visible and filled with a message on each failure path of onClick$btnConfirm.
	 */
	private Label errCommonError;
	
	//Model & Renderer
	private ListModelList modelList;
	/**
	 * Displays the balances being transferred, one row per AssetTransferBalance, through
	 * getRowRenderer.
	 */
	private Grid gridSearchResult;
	/**
	 * Displays the chosen transaction documents through createTrxDocGridRowRenderer.
	 */
	private Grid gridTransactionDocuments;	
	/**
	 * Counter shared by every row the document renderer draws; it only moves forward and nothing
	 * in this class resets it.
	 */
	private int id = 0;
	
	/**
	 * Sequence given to both UT transactions of one balance; populateOrderAssetTransfer increments
	 * it once per balance, and doInsert does not reset it, so a second call continues from the
	 * last value.
	 */
	private Long trxSeq = 1L;
		
	/**
	 * Generated once per doInsert call, set on every transaction of the order, and shown on the
	 * notification page after success.
	 */
	private String orderNo;
	
	/**
	 * Application type code copied from arg; it decides whether UT transactions get a selling
	 * agent or sales ids.
	 */
	private short appType;
	/**
	 * Fields through customerNameFrom are filled by doInsert and then read by the populate
	 * methods, so those methods depend on doInsert having run first.
	 */
	private List<AssetTransferBalance> assetTransferBalances;
	private InvestmentAccountExt investmentAccountFrom;
	private InvestmentAccountExt investmentAccountTo;
	private Customer customerFrom;
	private Customer customerTo;
	private Branch branchFrom;
	private Branch branchTo;
	private String customerNameTo;
	private Date transferDate;
	/**
	 * Holds an AssetTransferCalculation value; if the passed code matches neither known code it
	 * keeps its previous value, which starts at 0.
	 */
	private short navPriceType;
	private String customerNameFrom;
	/**
	 * Three lists hold the same documents in the order, UT and FI domain types, so each
	 * transaction kind can carry its own copy.
	 */
	private List<TransactionDocument> listDocuments;
	private List<draritor.avantrade.ut.model.domain.TransactionDocument> listUTDocuments; 
	private List<draritor.avantrade.fi.model.domain.TransactionDocument> listFIDocuments;
		
	//Engine
	private CustomerEngine custEngine;
	private BranchEngine branchEngine;
	/**
	 * Submits the order and supplies FI prices, coupons, counterparties and settlement accounts.
	 */
	private AssetTransferEngine assetTransferEngine;
		
	//Reference Number Generator
	private ReferenceNoGenerator refNoGen, utRefNoGen, fiRefNoGen;
	
	/**
	 * UT product lookups give the amount decimals and rounding used by countUTTransactionAmount.
	 */
	private ProductEngine utProductEngine;
	/**
	 * FI product lookups give the maturity date, basis type and custody id.
	 */
	private draritor.avantrade.fi.model.engine.ProductEngine fiProductEngine;
	
	
	/**
	 * Looks up the engines and generators, registers this window with its parent, and shows the
	 * arg values passed by the previous window. No order data is built here; that happens later in
	 * doInsert.
	 */
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		// Beans are looked up by name, so each named bean must exist in the application context or
		// composing the window fails.
		custEngine = (CustomerEngine) ContextHelper.getApplicationContext().getBean("customerEngine");
		branchEngine = (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");
		assetTransferEngine = (AssetTransferEngine) ContextHelper.getApplicationContext().getBean("AssetTransferEngine");
		refNoGen = (ReferenceNoGenerator) ContextHelper.getApplicationContext().getBean("AssetTransferTransactionNoGenerator");
		utRefNoGen = (ReferenceNoGenerator) ContextHelper.getApplicationContext().getBean("UTTransactionNoGenerator");
		fiRefNoGen = (ReferenceNoGenerator) ContextHelper.getApplicationContext().getBean("FITransactionNoGenerator");
		utProductEngine = (ProductEngine) ContextHelper.getApplicationContext().getBean("utProductEngine");
		fiProductEngine = (draritor.avantrade.fi.model.engine.ProductEngine) ContextHelper.getApplicationContext().getBean("FIProductEngine");
		
		// The window's parent must be an AbstractMainWindowSearch, otherwise the cast throws
		// ClassCastException.
		parent = (AbstractMainWindowSearch) winCreateAccountTransferConfirmation.getParent();
		parent.setWinConfirm(winCreateAccountTransferConfirmation);
		
		dtbTransferDate.setValue((Date) arg.get("transferDate"));
		String assetTransferCalculation = (String) arg.get("assetTransferCalculation");
		// A null calculation code throws NullPointerException here, and a code that matches
		// neither leaves no radio selected. The comparison is case-sensitive, while doInsert uses
		// equalsIgnoreCase, so a code that differs only in case selects no radio here but still
		// sets navPriceType there.
		if(assetTransferCalculation.equals(AssetTransferCalculation.LAST_NAV_PRICE.getCode())){
			rgrAssetTransferCalculation.setSelectedItem(rdoLastNav);
		}else if(assetTransferCalculation.equals(AssetTransferCalculation.AVG_COST.getCode())){
			rgrAssetTransferCalculation.setSelectedItem(rdoAverageCost);
		}
		
		// This local variable hides the field; the field itself is only filled later by doInsert.
		List<AssetTransferBalance> assetTransferBalances = (List<AssetTransferBalance>) arg.get("assetTransferBalances");
		modelList = new ListModelList(assetTransferBalances);
		gridSearchResult.setModel(modelList);
		gridSearchResult.setRowRenderer(getRowRenderer());
		
		//SET LIST TRANSACTION DOCUMENT
		ListModelList trxDocuments = (ListModelList) arg.get("modelListTrxDocs");
		// The documents model is used exactly as the previous window built it.
		gridTransactionDocuments.setModel(trxDocuments);
		gridTransactionDocuments.setRowRenderer(createTrxDocGridRowRenderer());
		
	}

	/**
	 * Each balance row shows product type, product name, currency, contract number, available
	 * unit, face value, outstanding accrued and remarks, in that order.
	 */
	private SerializableRowRenderer getRowRenderer() {
		return new SerializableRowRenderer() {
			
			 private static final long serialVersionUID = -1199895730325284674L;
			 
			 public void render(final Row row, final Object data) throws Exception { 
				 renderRow(row, (AssetTransferBalance) data);
			 }
			 
			 //Render Grid
			 private void renderRow(Row row, AssetTransferBalance assetTransferBalance)
						throws DraritorException {
				 
				new Label(assetTransferBalance.getProductType()).setParent(row);
				new Label(assetTransferBalance.getProductName()).setParent(row);
				new Label(assetTransferBalance.getCurrency()).setParent(row);		
				// Null or empty contract numbers, as StringUtil.isNullStr judges them, appear as
				// "-", so UT balances without a contract still fill the column.
				if(!StringUtil.isNullStr(assetTransferBalance.getContractNo())){
					new Label(assetTransferBalance.getContractNo()).setParent(row);
				}else{
					new Label("-").setParent(row);
				}
				// The three numeric columns share the ###,###.#### pattern and show "-" when the
				// value is null, which keeps every row at the same column count.
				if(assetTransferBalance.getAvailableUnit() != null){
					new Label(NumberUtil.decimalFormat("###,###.####", assetTransferBalance.getAvailableUnit())).setParent(row);
				}else{
					new Label("-").setParent(row);
				}
				if(assetTransferBalance.getFaceValue() != null){
					new Label(NumberUtil.decimalFormat("###,###.####", assetTransferBalance.getFaceValue())).setParent(row);
				}else{
					new Label("-").setParent(row);
				}
				if(assetTransferBalance.getOutsAccrued() != null){
					new Label(NumberUtil.decimalFormat("###,###.####", assetTransferBalance.getOutsAccrued())).setParent(row);
				}else{
					new Label("-").setParent(row);
				}
				new Label(assetTransferBalance.getRemarks()).setParent(row);
			}
		};
	}
	
	/**
	 * Each document row shows the lookup value and then the document number stored in arg under
	 * "txtbox" plus the shared id field.
	 */
	protected SerializableRowRenderer createTrxDocGridRowRenderer() {
		return new SerializableRowRenderer() {
			
			 private static final long serialVersionUID = 7668369878579227525L;
			 
			 @Override
			public void render(final Row row, final Object data) throws Exception {
				 renderDataRow(row, (LookupDetail) data);
			}
			 
			private void renderDataRow(final Row row, final LookupDetail transactionDocs) throws DraritorException{
				new Label(transactionDocs.getLookupValue()).setParent(row);
				// The key is checked with the current id and, if present, read with the same id
				// before it is incremented. A row without an entry shows an empty label and leaves
				// id unchanged, so the next row checks the same key again.
				if(arg.get("txtbox"+id) != null )
					new Label(arg.get("txtbox"+(id++)).toString()).setParent(row);
				else 
					new Label("").setParent(row);			
			}			
		};
	}
	
	/**
	 * This reads every input from the window arguments, builds the order, and submits it as a
	 * create-asset-transfer transaction. It returns null when a DraritorException occurs.
	 */
	public ReturnCode doInsert() throws DraritorException {
		// Stays null when a DraritorException is caught, which onClick$btnConfirm reports with its
		// own message.
		ReturnCode result = null;
		try{
			//=========================================== BEGIN OF REQUEST ===============================================
			appType = (Short) arg.get("appType");
			transferDate = (Date) arg.get("transferDate");
			String assetTransferCalculation = (String) arg.get("assetTransferCalculation");
			// Matched case-insensitively; with a code that matches neither, navPriceType keeps its
			// old value and countUTTransactionAmount then returns null.
			if(assetTransferCalculation.equalsIgnoreCase(AssetTransferCalculation.LAST_NAV_PRICE.getCode())){
				navPriceType = AssetTransferCalculation.LAST_NAV_PRICE.getValue();
			}else if(assetTransferCalculation.equalsIgnoreCase(AssetTransferCalculation.AVG_COST.getCode())){
				navPriceType = AssetTransferCalculation.AVG_COST.getValue();
			}
			// Balances are read again from arg rather than from the grid model, so the submitted
			// list is the one the previous window passed.
			assetTransferBalances = (List<AssetTransferBalance>) arg.get("assetTransferBalances");
			investmentAccountFrom = (InvestmentAccountExt) arg.get("invAcc");
			investmentAccountTo = (InvestmentAccountExt) arg.get("investmentAccountTo");
			
			// The source customer comes from arg, but the destination customer is loaded through
			// the destination account's customer id.
			customerFrom = (Customer) arg.get("customer");
			customerTo = custEngine.getCustomerById(investmentAccountTo.getCustomerId());
			
			customerNameFrom = (String) arg.get("customerName");
			// Personal customers get first, middle and last names joined by single spaces, with
			// null parts replaced by empty strings, so first "A", middle null and last "B" gives
			// "A  B" with two spaces. Other customer types use the company name.
			customerNameTo = customerTo.getCustomerType().equals(Short.valueOf(CustomerType.PERSONAL.getCode())) ? ((customerTo.getFirstName() == null) ? "" : customerTo.getFirstName()) + " "
														+ ((customerTo.getMiddleName() == null) ? "" : customerTo.getMiddleName()) + " "
														+ ((customerTo.getLastName() == null) ? "" : customerTo.getLastName()) : customerTo.getCompanyName();
														
			branchFrom = (Branch) arg.get("branch");
			// The destination branch is the destination customer's branch, loaded by its id.
			branchTo = branchEngine.loadBranchDetail(customerTo.getBranchId());
					
			List<LookupDetail> transactionDocuments = (List<LookupDetail>) arg.get("transactionDocuments");
			// All three lists are rebuilt on each call, so documents do not pile up across
			// repeated confirms.
			listDocuments = new ArrayList<TransactionDocument>();
			listUTDocuments = new ArrayList<draritor.avantrade.ut.model.domain.TransactionDocument>();
			listFIDocuments = new ArrayList<draritor.avantrade.fi.model.domain.TransactionDocument>();
			
			// This local counter hides the renderer's id field and always starts at 0 for the
			// document keys.
			int id = 0;
			for (LookupDetail lookupDetail : transactionDocuments) { 
				TransactionDocument doc = new TransactionDocument();
				draritor.avantrade.ut.model.domain.TransactionDocument utDoc = new draritor.avantrade.ut.model.domain.TransactionDocument();
				draritor.avantrade.fi.model.domain.TransactionDocument fiDoc = new draritor.avantrade.fi.model.domain.TransactionDocument();
				
				doc.setLookupDtlId(lookupDetail.getLookupDtlId());
				doc.setLookupValue(arg.get("lookupvalue"+id).toString());
				// id is read for both keys before it is incremented, so document n uses
				// "lookupvalue"+n and "txtbox"+n. Each document needs both entries, because a
				// missing one throws NullPointerException here, and only DraritorException is caught
				// below.
				doc.setDocumentNo(arg.get("txtbox"+id++).toString());
				listDocuments.add(doc);
				
				utDoc.setLookupDtlId(doc.getLookupDtlId());
				utDoc.setLookupValue(doc.getLookupValue());
				utDoc.setDocumentNo(doc.getDocumentNo());
				listUTDocuments.add(utDoc);
				
				fiDoc.setLookupDtlId(doc.getLookupDtlId());
				fiDoc.setLookupValue(doc.getLookupValue());
				fiDoc.setDocumentNo(doc.getDocumentNo());
				listFIDocuments.add(fiDoc);
			}
			
			// A single order number, made with the UT transfer-out type code, is shared by every
			// UT and FI transaction in the order.
			orderNo = refNoGen.generateOrderNo(TrxType.ASSET_TRANSFER_UT_OUT.getCode());
			// Must come after the fields above are set, because populateOrderAssetTransfer and the
			// methods it calls read them.
			OrderAssetTransfer order = populateOrderAssetTransfer();

			//=========================================== BEGIN OF CALL ===============================================
			result = assetTransferEngine.submitOrderAssetTransfer(TransactionType.CREATE_ASSET_TRANSFER, order);
		}catch (DraritorException e) {
			// The exception is only logged, so the caller sees a null result instead of the
			// exception.
			logger.error(e.getMessage(),e);
		}
		//=========================================== END OF CALL ===============================================
		return result;
	}
	
	/**
	 * Populate Transaction Asset Transfer In (Add Subscription) for UT
	 * 
	 * @throws DraritorException
	 */
	public Transaction populateUTAssetTransferIn(AssetTransferBalance assetTransferBalance) throws DraritorException {
		// Builds the destination-side subscription for one UT balance: it books the whole
		// available unit into the destination account with zero fees and taxes.
		Transaction trx = new Transaction();
		trx.setTrxId(UUID.randomUUID());
		trx.setCustomerId(customerTo.getCustomerId());
		trx.setInvAccountId(investmentAccountTo.getInvAccountId());
		trx.setTrxBranchId(branchTo.getBranchId());
		// if Application Type is Custodian or SellingAgent
		if (appType == ApplicationType.CUSTODIAN.getCode()) {
			trx.setSellingAgentId(investmentAccountTo.getSellingAgentId());
		} 
		else if (appType == ApplicationType.SELLINGAGENT.getCode()) {
			trx.setSalesId(customerTo.getSalesId());
			trx.setSalesBranchId(customerTo.getBranchId());
		}
		
		// The inputter branch is taken from the logged-in principal's context id, not from either
		// customer.
		trx.setInputterBranchId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());

		// For Mutual Fund
		trx.setProductId(assetTransferBalance.getProductId());
		trx.setTrxCurrency(assetTransferBalance.getCurrency());
		trx.setTrxTypeGroup(TransactionTypeGroup.SUBSCRIPTION.getCode());
		trx.setTrxType(TrxType.ASSET_TRANSFER_UT_IN.getCode());
		trx.setTrxDate(transferDate);
		trx.setPriceDate(transferDate);
		// Each call asks the generator for a new transaction number, so the in and out sides get
		// different numbers.
		trx.setTrxNo(utRefNoGen.generateTrxNo(TrxType.ASSET_TRANSFER_UT_IN.getCode()));
		
		// The amount depends on navPriceType: average cost times units, or zero for last NAV
		// price.
		trx.setTrxAmount(countUTTransactionAmount(assetTransferBalance));
		trx.setRedemptionType(RedemptionType.Redemption_All.getCode());
		trx.setCalculationType(AppliedCalculationType.NET.getCode());
		trx.setAppliedFeeType(AppliedFeeType.FEE_SETUP.getCode());
		trx.setOrigFeeRate(BigDecimal.ZERO);
		trx.setNewFeeRate(BigDecimal.ZERO);
		trx.setFeeAmount(BigDecimal.ZERO);
		// Net equals the transaction amount because fee, tax and admin fee are all set to zero.
		trx.setNetAmount(trx.getTrxAmount());
		trx.setSettlementAmount(BigDecimal.ZERO);
		trx.setTaxRate(BigDecimal.ZERO);
		trx.setTaxAmount(BigDecimal.ZERO);
		trx.setAdminFee(BigDecimal.ZERO);
		// The whole available unit is ordered and nothing is left over, which matches the
		// redeem-all type above.
		trx.setOrderUnit(assetTransferBalance.getAvailableUnit());
		trx.setRemainingUnit(BigDecimal.ZERO);

		trx.setTrxStatus(TransactionStatus.SUBMITTED.getCode());
		trx.setTrxFlowStatus(TransactionFlowStatus.PENDING.getCode());
		trx.setProcessStatus(ProcessStatus.PENDING_ASSET_TRANSFER.getCode());
		trx.setReferralInfo("");
		trx.setNote("");
		trx.setCoolingOffFlag(BooleanStatus.No.getCode());

		return trx;
	}
	
	/**
	 * Populate Transaction Asset Transfer Out (Redeem All) for UT
	 * 
	 * @throws DraritorException
	 */
	public Transaction populateUTAssetTransferOut(AssetTransferBalance assetTransferBalance) throws DraritorException{
		// Builds the source-side redemption for one UT balance, using the source customer, account
		// and branch.
		Transaction trx = new Transaction();
		trx.setTrxId(UUID.randomUUID());
		trx.setCustomerId(customerFrom.getCustomerId());
		trx.setInvAccountId(investmentAccountFrom.getInvAccountId());
		trx.setTrxBranchId(branchFrom.getBranchId());
		// Same agent and sales rules as the transfer-in side, applied to the source account and
		// customer.
		if (appType == ApplicationType.CUSTODIAN.getCode()) {
			trx.setSellingAgentId(investmentAccountFrom.getSellingAgentId());
		} 
		else if (appType == ApplicationType.SELLINGAGENT.getCode()) {
			trx.setSalesId(customerFrom.getSalesId());
			trx.setSalesBranchId(customerFrom.getBranchId());
		}
		
		trx.setInputterBranchId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());

		// For Mutual Fund
		trx.setProductId(assetTransferBalance.getProductId());
		trx.setTrxCurrency(assetTransferBalance.getCurrency());
		trx.setTrxTypeGroup(TransactionTypeGroup.REDEMPTION.getCode());
		trx.setTrxType(TrxType.ASSET_TRANSFER_UT_OUT.getCode());
		trx.setTrxDate(transferDate);
		trx.setPriceDate(transferDate);
		// Uses the UT transfer-out type code, so this number comes from a separate sequence key
		// from the transfer-in side.
		trx.setTrxNo(utRefNoGen.generateTrxNo(TrxType.ASSET_TRANSFER_UT_OUT.getCode()));
		
		// No transaction or net amount is set here; populateOrderAssetTransfer copies them from
		// the matching transfer-in transaction.
		trx.setRedemptionType(RedemptionType.Redemption_All.getCode());
		trx.setCalculationType(AppliedCalculationType.NET.getCode());
		trx.setAppliedFeeType(AppliedFeeType.FEE_SETUP.getCode());
		trx.setOrigFeeRate(BigDecimal.ZERO);
		trx.setNewFeeRate(BigDecimal.ZERO);
		trx.setFeeAmount(BigDecimal.ZERO);
		trx.setSettlementAmount(BigDecimal.ZERO);
		trx.setTaxRate(BigDecimal.ZERO);
		trx.setTaxAmount(BigDecimal.ZERO);
		trx.setAdminFee(BigDecimal.ZERO);
		trx.setOrderUnit(assetTransferBalance.getAvailableUnit());
		trx.setRemainingUnit(BigDecimal.ZERO);

		trx.setTrxStatus(TransactionStatus.SUBMITTED.getCode());
		trx.setTrxFlowStatus(TransactionFlowStatus.PENDING.getCode());
		trx.setProcessStatus(ProcessStatus.PENDING_ASSET_TRANSFER.getCode());
		trx.setReferralInfo("");
		trx.setNote("");
		trx.setCoolingOffFlag(BooleanStatus.No.getCode());

		return trx;
	}
	
	/**
	 * Populate FI Transaction AssetTransfer In for Asset Transfer
	 * 
	 * @throws DraritorException
	 */
	public draritor.avantrade.fi.model.domain.Transaction populateFIAssetTransferIn(AssetTransferBalance assetTransferBalance) throws DraritorException{
		// Builds the destination-side FI transaction for one balance, priced at the product's sell
		// price on the transfer date and carrying a settlement record.
		draritor.avantrade.fi.model.domain.Transaction trx = new draritor.avantrade.fi.model.domain.Transaction();
		// The product and the coupon covering the transfer date are both needed below; if no
		// coupon is found, reading its dates throws NullPointerException.
		Product product = fiProductEngine.loadProductDetail(assetTransferBalance.getProductId());
		Coupon coupon = assetTransferEngine.getCouponByProductIdAndPriceDate(assetTransferBalance.getProductId(), transferDate);
		
		trx.setTrxId(UUID.randomUUID());
		trx.setProductId(assetTransferBalance.getProductId());
		trx.setCustomerId(customerTo.getCustomerId());
		trx.setInvAccountId(investmentAccountTo.getInvAccountId());
		trx.setTrxBranchId(branchTo.getBranchId());
		trx.setSalesId(customerTo.getSalesId());
		trx.setSalesBranchId(customerTo.getBranchId());
		trx.setInputterBranchId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());		
		trx.setTrxType(draritor.avantrade.fi.model.constant.TrxType.ASSET_TRANSFER_FI_IN.getCode());
		trx.setTrxNo(fiRefNoGen.generateTrxNo(draritor.avantrade.fi.model.constant.TrxType.ASSET_TRANSFER_FI_IN.getCode()));
		trx.setTrxDate(transferDate);
		trx.setLastCouponDate(coupon.getDateFrom());
		trx.setNextCouponDate(coupon.getDateTo());
		trx.setMaturityDate(product.getMaturityDate());
		trx.setCouponRate(coupon.getCouponRate());
		trx.setTrxCurrency(assetTransferBalance.getCurrency());
		trx.setFaceValue(assetTransferBalance.getFaceValue());
		trx.setPriceType(PriceType.DEFAULT.getCode());
		// Both FI sides use the same sell price for the product and date, so their clean prices
		// match for equal face values.
		trx.setNormalPrice(assetTransferEngine.getFISellPriceByProductIdAndPriceDate(assetTransferBalance.getProductId(), transferDate));
		trx.setFinalPrice(trx.getNormalPrice());
		// The clean price is face value times price with no rescaling, so a face value of 1000000
		// at a price of 1.02 gives 1020000.00.
		trx.setCleanPrice(trx.getFaceValue().multiply(trx.getNormalPrice()));
		// Accrued days are counted from the balance's own last coupon date to the transfer date
		// under the product's day-count basis.
		trx.setAccruedDay(CalculationUtil.diffTime(assetTransferBalance.getLastCouponDate(), transferDate, BasisType.fromInt(product.getBasisType().shortValue())));
		// The destination receives the daily accrued plus the outstanding accrued, so daily 50 and
		// outstanding 1500 give 1550.
		trx.setAccruedInterest(assetTransferBalance.getDailyAccrued().add(assetTransferBalance.getOutsAccrued()));
		trx.setFeeType(FeeType.BUYING_FEE.getCode());
		trx.setOrigFeeRate(BigDecimal.ZERO);
		trx.setNewFeeRate(BigDecimal.ZERO);
		
		trx.setAdministrationFee(BigDecimal.ZERO);
		trx.setCustodianFeeRate(BigDecimal.ZERO);
		
		trx.setFeeAmount(BigDecimal.ZERO);
		// Net and settlement amounts are both the clean price, so accrued interest is not part of
		// the settled amount.
		trx.setNetAmount(trx.getCleanPrice());
		trx.setCouponTax(BigDecimal.ZERO);
		trx.setCapitalGain(BigDecimal.ZERO);
		trx.setCapitalGainTax(BigDecimal.ZERO);
		trx.setTaxAmount(BigDecimal.ZERO);
		trx.setSettlementAmount(trx.getCleanPrice());
		trx.setCustodyId(product.getCustodyId());
		// The counterparty is resolved from the balance's contract number.
		trx.setCounterPartyId(assetTransferEngine.getCounterPartyIdByContractNo(assetTransferBalance.getContractNo()));
		trx.setNote("");
		
		// Must come last, because the settlement copies the transaction id, type, settlement
		// amount and date that are set above.
		trx.setTransactionSettlement(getFISettlementObject(trx));
	
		return trx;
	}
	
	/**
	 * Populate FI Transaction AssetTransfer Out for Asset Transfer
	 * 
	 * @throws DraritorException
	 */
	public draritor.avantrade.fi.model.domain.Transaction populateFIAssetTransferOut(AssetTransferBalance assetTransferBalance) throws DraritorException{
		// Builds the source-side FI transaction for one balance; it differs from the transfer-in
		// side only in the contract number, day count and accrued interest.
		draritor.avantrade.fi.model.domain.Transaction trx = new draritor.avantrade.fi.model.domain.Transaction();
		Product product = fiProductEngine.loadProductDetail(assetTransferBalance.getProductId());
		Coupon coupon = assetTransferEngine.getCouponByProductIdAndPriceDate(assetTransferBalance.getProductId(), transferDate);
		
		trx.setTrxId(UUID.randomUUID());
		trx.setProductId(assetTransferBalance.getProductId());
		trx.setCustomerId(customerFrom.getCustomerId());
		trx.setInvAccountId(investmentAccountFrom.getInvAccountId());
		trx.setTrxBranchId(branchFrom.getBranchId());
		trx.setSalesId(customerFrom.getSalesId());
		trx.setSalesBranchId(customerFrom.getBranchId());
		trx.setInputterBranchId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());		
		trx.setTrxType(draritor.avantrade.fi.model.constant.TrxType.ASSET_TRANSFER_FI_OUT.getCode());
		trx.setTrxNo(fiRefNoGen.generateTrxNo(draritor.avantrade.fi.model.constant.TrxType.ASSET_TRANSFER_FI_OUT.getCode()));
		// Only the outgoing side carries the source contract number.
		trx.setContractNo(assetTransferBalance.getContractNo());
		trx.setTrxDate(transferDate);
		trx.setLastCouponDate(coupon.getDateFrom());
		trx.setNextCouponDate(coupon.getDateTo());
		trx.setMaturityDate(product.getMaturityDate());
		trx.setCouponRate(coupon.getCouponRate());
		trx.setTrxCurrency(assetTransferBalance.getCurrency());
		trx.setFaceValue(assetTransferBalance.getFaceValue());
		trx.setPriceType(PriceType.DEFAULT.getCode());
		trx.setNormalPrice(assetTransferEngine.getFISellPriceByProductIdAndPriceDate(assetTransferBalance.getProductId(), transferDate));
		trx.setFinalPrice(trx.getNormalPrice());
		trx.setCleanPrice(trx.getFaceValue().multiply(trx.getNormalPrice()));
		// One day fewer than the transfer-in side, so a 30-day span from the last coupon date
		// gives 29 here and 30 there.
		trx.setAccruedDay(CalculationUtil.diffTime(assetTransferBalance.getLastCouponDate(), transferDate, BasisType.fromInt(product.getBasisType().shortValue())) - 1);
		// Only the outstanding accrued is used here, without the daily accrued that the
		// transfer-in side adds.
		trx.setAccruedInterest(assetTransferBalance.getOutsAccrued());
		trx.setFeeType(FeeType.BUYING_FEE.getCode());
		trx.setOrigFeeRate(BigDecimal.ZERO);
		trx.setNewFeeRate(BigDecimal.ZERO);
		
		trx.setAdministrationFee(BigDecimal.ZERO);
		trx.setCustodianFeeRate(BigDecimal.ZERO);
		
		trx.setFeeAmount(BigDecimal.ZERO);
		trx.setNetAmount(trx.getCleanPrice());
		trx.setCouponTax(BigDecimal.ZERO);
		trx.setCapitalGain(BigDecimal.ZERO);
		trx.setCapitalGainTax(BigDecimal.ZERO);
		trx.setTaxAmount(BigDecimal.ZERO);
		trx.setSettlementAmount(trx.getCleanPrice());
		trx.setCustodyId(product.getCustodyId());
		trx.setCounterPartyId(assetTransferEngine.getCounterPartyIdByContractNo(assetTransferBalance.getContractNo()));
		trx.setNote("");
		
		trx.setTransactionSettlement(getFISettlementObject(trx));
	
		return trx;
	}
	
	
	/**
	 * Populate OrderAssetTransfer
	 * 
	 * @throws DraritorException
	 */
	public OrderAssetTransfer populateOrderAssetTransfer() throws DraritorException {
		// Makes one AssetTransfer per balance and attaches the paired in and out transactions for
		// its module type. Any DraritorException is logged and rethrown, so doInsert logs it again
		// and returns null.
		OrderAssetTransfer order = new OrderAssetTransfer();
		try{
			List<AssetTransfer> assetTransfers = new ArrayList<AssetTransfer>();
			for (AssetTransferBalance assetTransferBalance : assetTransferBalances) {
				AssetTransfer assetTransfer = new AssetTransfer();
			    // This id is set on both transactions of the pair, which ties them to this
			    // AssetTransfer.
			    assetTransfer.setAssetTransferId(UUID.randomUUID());
			    assetTransfer.setInvestmentAccountFrom(investmentAccountFrom);
			    assetTransfer.setInvestmentAccountTo(investmentAccountTo);
			    // The balance type is stored as the module id and also picks the UT or FI branch
			    // below.
			    assetTransfer.setModuleId(assetTransferBalance.getType());
			    assetTransfer.setBalanceId(assetTransferBalance.getBalanceId());
			    assetTransfer.setAssetTransferDate(transferDate);
			    assetTransfer.setRemarks(assetTransferBalance.getRemarks());
			    assetTransfer.setNavPriceType(navPriceType);
			    assetTransfer.setUserName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
			    assetTransfer.setCifFrom(investmentAccountFrom.getCifBank());
			    assetTransfer.setCifTo(investmentAccountTo.getCifBank());
			    assetTransfer.setCustomerNameFrom(customerNameFrom);
			    assetTransfer.setCustomerNameTo(customerNameTo);
			    assetTransfer.setBranchCodeFrom(branchFrom.getBranchCode());
			    assetTransfer.setBranchCodeTo(branchTo.getBranchCode());
			    assetTransfer.setProductId(assetTransferBalance.getProductId());
			    assetTransfer.setProductType(assetTransferBalance.getProductType());
			    assetTransfer.setProductName(assetTransferBalance.getProductName());
			    assetTransfer.setCurrency(assetTransferBalance.getCurrency());
			    assetTransfer.setContractNo(assetTransferBalance.getContractNo());
			    assetTransfer.setAvailableUnit(assetTransferBalance.getAvailableUnit());
			    assetTransfer.setFaceValue(assetTransferBalance.getFaceValue());
			    assetTransfer.setOutsAccrued(assetTransferBalance.getOutsAccrued());
			    // Every AssetTransfer in the order shares the same document list instance.
			    assetTransfer.setTransactionDocuments(listDocuments);
			    
			    // Types are matched case-insensitively; a balance whose type matches neither
			    // module still gets an AssetTransfer but no transactions.
			    if(assetTransferBalance.getType().equalsIgnoreCase(ModuleGroup.UT_TRANSACTION.getValue())){
			    	Transaction utTrxIn = populateUTAssetTransferIn(assetTransferBalance);
			    	utTrxIn.setAssetTransferId(assetTransfer.getAssetTransferId());
			    	utTrxIn.setTransactionDocuments(listUTDocuments);
			    	utTrxIn.setOrderNo(orderNo);
			    	// Both UT transactions of a balance get the same sequence, so with two
			    	// balances the first pair gets 1 and the second pair gets 2.
			    	utTrxIn.setTrxSeq(trxSeq);
				 	assetTransfer.setUTAssetTransferIn(utTrxIn);
					
					Transaction utTrxOut = populateUTAssetTransferOut(assetTransferBalance);
					utTrxOut.setAssetTransferId(assetTransfer.getAssetTransferId());
					utTrxOut.setTransactionDocuments(listUTDocuments);
					utTrxOut.setOrderNo(orderNo);
					utTrxOut.setTrxSeq(trxSeq);
					
					// The out side takes the in side's amounts, so both legs carry the amount
					// computed by countUTTransactionAmount.
					utTrxOut.setTrxAmount(utTrxIn.getTrxAmount());
					utTrxOut.setNetAmount(utTrxIn.getNetAmount());
					assetTransfer.setUTAssetTransferOut(utTrxOut);
					
				}else if(assetTransferBalance.getType().equalsIgnoreCase(ModuleGroup.FI_TRANSACTION.getValue())){
					draritor.avantrade.fi.model.domain.Transaction fiTrxIn = populateFIAssetTransferIn(assetTransferBalance);
					fiTrxIn.setAssetTransferId(assetTransfer.getAssetTransferId());
					fiTrxIn.setTransactionDocuments(listFIDocuments);
					fiTrxIn.setOrderNo(orderNo);
					// FI transactions get the order number but no trxSeq, though the counter still
					// advances for FI balances.
					assetTransfer.setFIAssetTransferIn(fiTrxIn);
					
					draritor.avantrade.fi.model.domain.Transaction fiTrxOut = populateFIAssetTransferOut(assetTransferBalance);
					fiTrxOut.setAssetTransferId(assetTransfer.getAssetTransferId());
					fiTrxOut.setTransactionDocuments(listFIDocuments);
					fiTrxOut.setOrderNo(orderNo);
					assetTransfer.setFIAssetTransferOut(fiTrxOut);
				}
			    
			    // Incremented for every balance whatever its type, so the sequence matches the
			    // balance's position in the list.
			    trxSeq++;
			    assetTransfers.add(assetTransfer);
			}
			order.setAssetTransfers(assetTransfers);
		}catch (DraritorException e) {
			// Logged here before rethrowing, so the same error is logged again by doInsert.
			logger.error(e.getMessage(),e);
			throw e;
		}
		
		return order;
	}

	/**
	 * Submits the order and then shows one of three outcomes: the notification page, an error
	 * built from the returned code, or a general failure message when doInsert returned null.
	 */
	public void onClick$btnConfirm(Event e) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("zul", parent.getCreateZul());
		args.put("new", CommonFns.getLabel("btn.common.createnew"));
		args.put("title", CommonFns.getLabel("lbl.order.assettransfer.notifytitle"));
		try {
			ReturnCode result = this.doInsert();
			// Success requires a non-null result that is not an error; only then is the order
			// number passed on to the notification page.
			if (result != null && !result.isError()){
				args.put("Notification", MessageHelper.getMessage(result));
				args.put("orderNo", orderNo);
				this.navigateTo(ResourceBundle.getBundle(ORDER).getString("zul.notify"), args, winCreateAccountTransferConfirmation);
			}
			else if (result != null){
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(CommonFns
					.getLabel(
						"lbl.order.assettransfer.transaction.failnotify", new Object[] { MessageHelper.getMessage(result) }));
			}
			else {
				// A null result comes from an exception that doInsert already caught and logged,
				// so no detail is available here.
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(CommonFns
					.getLabel(
						"lbl.order.assettransfer.transaction.failnotify2"));
			}
		} catch (DraritorException e1) {	
			// The message is looked up from the exception's code with no arguments.
			logger.error(e1.getMessage(),e1);
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			errCommonError.setValue(CommonFns
				.getLabel(
					"lbl.order.assettransfer.transaction.failnotify", new Object[] { MessageHelper.getMessage(e1.getCode(), new Object[0]) }));
		}
	}
	
	/**
	 * Closes whatever window is active on the application desktop, with nothing submitted.
	 */
	public void onClick$btnCancel(Event event) throws DraritorException{
		((DefaultDesktop) SessionManager.getAppDesktop()).closeActiveWindow();
	}
	
	/**
	 * Returns to the parent's edit window, leaving this confirmation window.
	 */
	public void onClick$btnBack(Event event) throws DraritorException {
		this.backTo(parent.getWinEdit(), winCreateAccountTransferConfirmation);
	}
	
	/**
	 * Count Transaction Amount from Average Cost
	 * 
	 * @throws DraritorException
	 */
	private BigDecimal countUTTransactionAmount(AssetTransferBalance assetTransferBalance) throws DraritorException {
		// Gives the UT transfer amount: average cost times available units rounded by the
		// product's rules for AVG_COST, zero for LAST_NAV_PRICE, and null for any other
		// navPriceType.
		BigDecimal amount = null;
		try {
			// The product is loaded only in this case, because only average cost needs the
			// product's amount decimals and rounding.
			if(navPriceType == AssetTransferCalculation.AVG_COST.getValue()){
				draritor.avantrade.ut.model.domain.Product product = utProductEngine.loadProductDetail(assetTransferBalance.getProductId());
				int decimal = product.getAmountDecimal().shortValue();
				RoundingMode roundingMode = RoundingMode.HALF_UP;
				// HALF_UP is the default and stays when the product's rounding code matches none
				// of the three.
				if (product.getAmountRounding().shortValue() == Rounding.ROUNDING_UP.getCode())
					roundingMode = RoundingMode.UP;
				else if (product.getAmountRounding().shortValue() == Rounding.ROUNDING_DOWN.getCode())
					roundingMode = RoundingMode.DOWN;
				else if (product.getAmountRounding().shortValue() == Rounding.ROUNDING_HALF.getCode())
					roundingMode = RoundingMode.HALF_UP;
				// An average cost of 1.23456 times 100.5 units gives 124.07328, which becomes
				// 124.07 with 2 decimals under HALF_UP or DOWN and 124.08 under UP.
				amount = assetTransferBalance.getAverageCost().multiply(assetTransferBalance.getAvailableUnit()).setScale(decimal, roundingMode);
			}else if(navPriceType == AssetTransferCalculation.LAST_NAV_PRICE.getValue()){
				// With last NAV price the amount is zero.
				amount = BigDecimal.ZERO;
			}
			
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
			throw e;
		}
		return amount;
	}
	
	/**
	 * Load object Settlement
	 * @param trx - Transaction Object (Trx..)
	 * @throws DraritorException
	 */
	private Settlement getFISettlementObject(draritor.avantrade.fi.model.domain.Transaction trx) throws DraritorException {

		// Builds the settlement for one FI transaction, using the settlement account of the
		// destination for transfer-in and of the source for transfer-out. The transaction's
		// amounts and date must already be set when this is called.
		Settlement settlement = null;
		try {
			settlement = new Settlement();
			settlement.setTrxSettlementId(UUID.randomUUID());
			// The module id is the FI transaction id constant, so the settlement is recorded under
			// the FI module.
			settlement.setModuleId(TransactionId.FI.toString());
			settlement.setTrxId(trx.getTrxId());

			settlement.setTrxType(trx.getTrxType());

			settlement.setSettlementAmount(trx.getSettlementAmount());

			settlement.setSettlementMethod(SettlementMethod.SettlementAccount.getCode());

			// Settlement happens on the transaction date, which is the transfer date.
			settlement.setSettlementDate(trx.getTrxDate());
			settlement.setSettlementStatus(SettlementStatus.Submitted.getCode());

			// A transaction type that matches neither branch leaves the settlement account id
			// unset.
			if (trx.getTrxType().equals(draritor.avantrade.fi.model.constant.TrxType.ASSET_TRANSFER_FI_IN.getCode())) {
				SettlementAccount acc = assetTransferEngine.getSettlementAccountBySettlementAccountNo(investmentAccountTo.getStlAccountNo());
				settlement.setStlAccountId(acc.getStlAccountId());
			}
			else if (trx.getTrxType().equals(draritor.avantrade.fi.model.constant.TrxType.ASSET_TRANSFER_FI_OUT.getCode())) {
				SettlementAccount acc = assetTransferEngine.getSettlementAccountBySettlementAccountNo(investmentAccountFrom.getStlAccountNo());
				settlement.setStlAccountId(acc.getStlAccountId());
			}

		} catch (DraritorException e) {
			logger.error(e.getMessage(),e);
			throw e;
		}
		return settlement;
	}

}
