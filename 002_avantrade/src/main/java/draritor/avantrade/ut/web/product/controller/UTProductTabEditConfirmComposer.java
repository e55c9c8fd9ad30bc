/*
 * Shows a read-only confirmation page for an edited unit trust product and saves the edit when the
 * user confirms. Every value shown comes from the composer's `arg` map, filled by the edit step.
 * doAfterCompose registers this window with the parent search window and reads the application
 * type and product-category system parameters. It then fills each grid from its list in `arg`:
 * distribution branches, redemption cut-offs, disbursements, region, area and branch quotas, fee
 * structures, and cash accounts in custodian mode only. On confirm, getProductObject rebuilds a
 * Product from the same `arg` entries plus a few stored values, and doEdit submits it as an update
 * against the product as loaded from the database. The result either opens a notification page or
 * fills the error label; Back returns to the edit window that the parent holds.
 */
package draritor.avantrade.ut.web.product.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.BranchEngine;
import draritor.avantrade.foundation.model.engine.LookupEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.ut.model.constant.DividendOption;
import draritor.avantrade.ut.model.domain.CashAccount;
import draritor.avantrade.ut.model.domain.CutOff;
import draritor.avantrade.ut.model.domain.DistributionBranch;
import draritor.avantrade.ut.model.domain.FeeStructure;
import draritor.avantrade.ut.model.domain.FundPrice;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.ProductQuota;
import draritor.avantrade.ut.model.engine.FundPriceEngine;
import draritor.avantrade.ut.model.engine.ProductEngine;
import draritor.entity.api.manager.DomainManager;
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
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.A;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

/**
 * The component fields below are never assigned in this class yet are used from doAfterCompose on,
 * so the composer base must set them before the body of doAfterCompose runs. Handlers named
 * onClick$btnConfirm and onClick$btnBack follow the forward-composer naming for click events on
 * the components with ids btnConfirm and btnBack.
 */
public class UTProductTabEditConfirmComposer extends CommonComposer
{
	private static final long	serialVersionUID	= 8426684783657270836L;
	private Window				winUTProductTabConfirm;
	/**
	 * Set once in doAfterCompose from this window's parent. It supplies the create page used by
	 * the notification and the edit window that Back returns to.
	 */
	private AbstractMainWindowSearch				parent;
	private Grid								gridBranch;
	/**
	 * Each grid and model pair below is filled once during doAfterCompose and only read after
	 * that. The grids show data; nothing on this page edits the lists.
	 */
	private ListModelList							modelListBranch;
	private Grid								gridCutOffRedemption;
	private ListModelList							modelListCutOffRed;
	private Grid								gridDisbursement;
	private ListModelList							modelListDisbursement;
	/**
	 * Filled by productQuotaList when `arg` holds a nation quota; it has no grid of its own.
	 * getProductObject reads the `arg` entry again rather than this field.
	 */
	private ProductQuota						nationQuota;
	private Grid								gridRegionQuota;
	private ListModelList							modelListRegionQuota;
	private Grid								gridAreaQuota;
	private ListModelList							modelListAreaQuota;
	private Grid								gridBranchQuota;
	private ListModelList							modelListBranchQuota;
	
	private Grid								gridFeeStructure;
	private ListModelList							modelListFeeStructure;
	
	/**
	 * Increased by one each time the cash account renderer draws a row.
	 */
	private int 								indexSetTable; 
	
	/**
	 * Code of the running application type, read from a system parameter. It stays null when that
	 * parameter fails to load or parse, because initAppType only logs the error.
	 */
	private Short								appType;
	private Div									divCashAccount;
	private Grid								gridCashAccount;
	private Div									divSettlement;
	private Row									rowProductCategory;
	private static final Logger logger = LogManager.getLogger(UTProductTabEditConfirmComposer.class);
	
	/**
	 * Hidden at the start of every confirm and shown, scrolled into view and filled with a message
	 * when the update fails.
	 */
	private Label								errCommonError;
	
	/**
	 * First message parameter for the success and failure texts; the product name from `arg` is
	 * the second.
	 */
	private static final String MODULE_NAME = "Product";
	
	@Override
	public void doAfterCompose(Component comp) throws Exception
	{
		// The base call runs first so the wired components and `arg` exist before anything below
		// uses them.
		super.doAfterCompose(comp);
		// The cast requires the window's parent to be a MainWinUTProductSearch; any other parent
		// throws ClassCastException here.
		parent = (MainWinUTProductSearch) winUTProductTabConfirm
				.getParent();
		parent.setWinConfirm(winUTProductTabConfirm);

		//==init application type==
		this.initAppType();
		
		// The product category row is hidden only when this parameter parses to 0; any other
		// integer leaves it visible. A non-numeric value throws NumberFormatException out of
		// doAfterCompose.
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		SysParam productCategoryStatus = refEngine.getSysParamById(SysParamId.PRODUCT_CATEGORY_STATUS);
		int	prodCatStat = Integer.parseInt(productCategoryStatus.getParamValue()); 
		if(prodCatStat ==0){
			rowProductCategory.setVisible(false);
		}
		
		// initAppType must already have run, because both setSettlementPricing and the custodian
		// check below read appType.
		this.setSettlementPricing();
		this.distributionList();
		this.cutOffList();
		this.disbursementList();
		this.productQuotaList();
		this.feeStructureList();
		// The cash account grid is bound only in custodian mode, the same case in which
		// setSettlementPricing shows divCashAccount.
		if(appType.shortValue() == ApplicationType.CUSTODIAN.getCode()){
			this.cashAccountList();
		}
	}

	/**
	 * Parses the APPLICATION_TYPE system parameter into a Short. A parse failure or a
	 * DraritorException is logged and leaves appType unchanged, so it is null after a failure on
	 * the first call.
	 */
	private void initAppType(){
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		try{
			appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());
		}catch(NumberFormatException e){
			logger.error(e.getMessage(),e);
		}catch(DraritorException e){
			logger.error(e.getMessage(),e);
		}
	}
	
	/**
	 * Custodian shows the cash account div and hides the settlement div, and selling agent does
	 * the reverse. Any other code hides both. A null appType leaves both as the page defined them.
	 */
	private void setSettlementPricing(){
		
		if(appType != null){
			divCashAccount.setVisible(appType.shortValue() == ApplicationType.CUSTODIAN.getCode());
			divSettlement.setVisible(appType.shortValue() == ApplicationType.SELLINGAGENT.getCode());

		}
	}

	/**
	 * Uses the `arg` entry itself as the grid model, so it must hold a ListModelList or the cast
	 * throws. getProductObject later reads the same entry as a plain List of CashAccount.
	 */
	private void cashAccountList(){
		ListModelList cashAccountModelList = (ListModelList) arg.get("cashAccountList");
		gridCashAccount.setModel(cashAccountModelList);
		gridCashAccount.setRowRenderer(createGridCashAccountRowRenderer());		
	}

	/**
	 * Builds a fresh Product instead of changing the stored one. Only lastVersionDate,
	 * reinvestDividend in the optional-dividend case, and lastPriceDate come from stored data;
	 * every other field comes from `arg`. Every entry read through toString must be present or a
	 * NullPointerException is thrown. A malformed UUID or number throws IllegalArgumentException
	 * or NumberFormatException. The lists, taxRate, the RSP amounts and maxRetry are the only
	 * entries checked for null first.
	 */
	private Product getProductObject() throws DraritorException{
		ProductEngine productEngine = (ProductEngine) ContextHelper.getApplicationContext().getBean("utProductEngine");
		Product productDB = productEngine.loadProductDetail(UUID.fromString(arg.get("productId").toString()));
		Product product = new Product();
		// Comes from the product record loaded just above, not from `arg`.
		product.setLastVersionDate(productDB.getLastVersionDate());
		product.setProductId(UUID.fromString(arg.get("productId").toString()));
		product.setProductCode(arg.get("productCode").toString());
		product.setProductName(arg.get("productName").toString());
		product.setProductType(UUID.fromString(arg.get("productTypeValue").toString()));
		product.setCategory(UUID.fromString(arg.get("unitTrustCtgValue").toString()));
		product.setFsDelimiter(UUID.fromString(arg.get("delimiterValue").toString()));
		product.setFsInstitution(UUID.fromString(arg.get("institutionFlagValue").toString()));
		product.setCustodyId(UUID.fromString(arg.get("custodyBankValue").toString()));
		product.setInvManagerId(UUID.fromString(arg.get("investmentManagerValue").toString()));
		product.setRiskProfileId(UUID.fromString(arg.get("riskProfileValue").toString()));
		product.setProductCategory(UUID.fromString(arg.get("productCategoryValue").toString()));
		product.setSyariahFlag(new Short(arg.get("classificationValue").toString()));
		product.setCurrency((String) arg.get("currencyValue"));
		product.setIsinCode((String) arg.get("isinCode"));
		product.setBloombergCode((String) arg.get("bloombergCode"));
		product.setIssuerProductCode((String) arg.get("issuerProductCode"));
		product.setSeccomCode((String) arg.get("securitiesCommisionCode"));
		product.setExternalCode((String) arg.get("externalCode"));
		product.setOnshoreFlag(new Short(arg.get("invesmentCategoryValue").toString()));
		product.setSettlementPeriod(new Integer(arg.get("settlementPeriodeValue").toString()));
		product.setDividendOption(new Short(arg.get("devidenReinvestedValue").toString()));
		// The check compares against the option code written as text, so it holds only when the
		// `arg` entry is a String equal to that code. In that case the stored reinvest choice is
		// kept. Otherwise reinvestDividend gets the same value as dividendOption.
		if(arg.get("devidenReinvestedValue").equals(String.valueOf(DividendOption.OPTIONAL.getCode()))){
			product.setReinvestDividend(productDB.getReinvestDividend());
		}else{
			product.setReinvestDividend(new Short(arg.get("devidenReinvestedValue").toString()));
		}
		product.setLaunchDate((Date) arg.get("launchDateValue"));
		product.setStandingInstruction(new Short(arg.get("standingInstructionValue").toString()));
		product.setActiveStatus(new Short(arg.get("activeValue").toString()));
		product.setCbestInterfaceFlag(new Short(arg.get("cbestValue").toString()));
		product.setTradingNAVFlag(new Short(arg.get("tradingNAVValue").toString()));
		product.setTaxApplied(new Short(arg.get("taxAppliedValue").toString()));
		// The rate is entered as a percentage and stored as a fraction, so "15" becomes 0.15. A
		// missing rate is stored as 0. Dividing by 100 always gives an exact decimal, so the
		// unscaled divide cannot throw.
		if(arg.get("taxRate") != null)
			product.setTaxRate(new BigDecimal(arg.get("taxRate").toString()).divide(new BigDecimal(100)));
		else
			product.setTaxRate(new BigDecimal(0));
		// Sponsored is always 1 and relatedParty always 0, whatever the edit page held.
		product.setSponsored((short) 1);
		product.setRelatedParty((short) 0);
		product.setDsc(new Short(arg.get("dscProductValue").toString()));
		product.setOfferPeriodFlag(new Short(arg.get("offeringPeriodValue").toString()));
		product.setStartOfferDate((Date) arg.get("startOfferingPeriodValue"));
		product.setEndOfferDate((Date) arg.get("endOfferingPeriodValue"));
		product.setIssueDate((Date) arg.get("issueDateValue"));
		product.setMaturityDate((Date) arg.get("maturyDateValue"));
		product.setMinEmployeeSubsAmount(new BigDecimal(arg.get("minimumEmployeeSubscriptionAmount").toString()));
		product.setMinSubscriptionAmount(new BigDecimal(arg.get("minimumSubscriptionAmount").toString()));
		product.setMaxSubscriptionAmount(new BigDecimal(arg.get("maximumSubscriptionAmount").toString()));
		// Both RSP limits are optional: a missing entry stores null rather than zero.
		product.setMinRspSubscriptionAmount(arg.get("minimumRspSubscriptionAmount") != null ? new BigDecimal(arg.get("minimumRspSubscriptionAmount")
				.toString()) : null);
		product.setMaxRspSubscriptionAmount(arg.get("maximumRspSubscriptionAmount") != null ? new BigDecimal(arg.get("maximumRspSubscriptionAmount")
				.toString()) : null);
		product.setMinSubscriptionTopup(new BigDecimal(arg.get("minimumSubscriptionTopup").toString()));
		product.setMaxSubscriptionTopup(new BigDecimal(arg.get("maximumSubscriptionTopup").toString()));
		product.setMinRedemptionAmount(new BigDecimal(arg.get("minimumRedemptionAmount").toString()));
		product.setMaxRedemptionAmount(new BigDecimal(arg.get("maximumRedemptionAmount").toString()));
		product.setMinRedemptionUnit(new BigDecimal(arg.get("minimumRedemptionUnit").toString()));
		product.setMaxRedemptionUnit(new BigDecimal(arg.get("maximumRedemptionUnit").toString()));
		product.setMinSwitchingAmount(new BigDecimal(arg.get("minimumSwitchingAmount").toString()));
		product.setMaxSwitchingAmount(new BigDecimal(arg.get("maximumSwitchingAmount").toString()));
		product.setMinSwitchingUnit(new BigDecimal(arg.get("minimumSwitchingUnit").toString()));
		product.setMaxSwitchingUnit(new BigDecimal(arg.get("maximumSwitchingUnit").toString()));
		product.setMinBalAfterRedemption(new BigDecimal(arg.get("minimumBalanceAfterRedemptionUnit").toString()));
		product.setMinBalAfterSwitching(new BigDecimal(arg.get("minimumBalanceAfterSwitchingUnit").toString()));
		product.setMinInvestor(new Long(arg.get("minimumInvestor").toString()));
		product.setMaxInvestor(new Long(arg.get("maximumInvestor").toString()));
		product.setInitialNav(new BigDecimal(arg.get("initialNAV").toString()));
		product.setPricingType(new Short(arg.get("pricingTypeValue").toString()));
		product.setFixedNav(new BigDecimal(arg.get("fixedNavValue").toString()));
		product.setMaxUnit(new BigDecimal(arg.get("maximumUnit").toString()));
		// Percentage to fraction, as with the tax rate: "25" becomes 0.25. The same applies to the
		// redemption limit percentage two lines below.
		product.setMaxUnitPctg(new BigDecimal(arg.get("maximumUnitPercentage").toString()).divide(new BigDecimal(100)));
		product.setQuotaAmount(new BigDecimal(arg.get("quotaAmount").toString()));
		product.setQuotaUnit(new BigDecimal(arg.get("quotaUnit").toString()));
		product.setMaxRedemptionLimitPctg(new BigDecimal(arg.get("redemptionMaxLimitPercentage").toString()).divide(new BigDecimal(100)));
		// The minimum balance is always 10; no `arg` entry is read for it.
		product.setMinBalance(new BigDecimal(10));
		product.setMaxSubscriptionYearly(new Long(arg.get("maxNumberOfSubscriptionWithinAYear").toString()));
		product.setMaxRedemptionYearly(new Long(arg.get("maxNumberOfRedemptionWithinAYear").toString()));
		product.setMaxSwitchingYearly(new Long(arg.get("maxNumberOfSwitchingWithinAYear").toString()));
		product.setAumSubscription(new Short(arg.get("chkDailyAumComponentSubscriptionValue").toString()));
		product.setAumRedemption(new Short(arg.get("chkDailyAumComponentRedemptionValue").toString()));
		product.setAumSwitching(new Short(arg.get("chkDailyAumComponentSwitchingValue").toString()));
		product.setAumBroughtForward(new Short(arg.get("chkDailyAumComponentBroughtForwardValue").toString()));
		product.setAumDividend(new Short(arg.get("chkDailyAumComponentDevidenValue").toString()));
		product.setAumAccrued(new Short(arg.get("chkDailyAumComponentAccruedValue").toString()));
		product.setAllowRedemption(new Short(arg.get("chkTransactionAllowedRedemptionValue").toString()));
		product.setAllowSubscription(new Short(arg.get("chkTransactionAllowedSubscriptionValue").toString()));
		product.setAllowSwitching(new Short(arg.get("chkTransactionAllowedSwitchingValue").toString()));
		product.setRetryFlag(new Short(arg.get("retryFlagValue").toString()));
		// maxRetry is kept only when the retry flag is Yes and a value was entered; otherwise it
		// is zero. With the flag No and maxRetry "3", 0 is stored.
		if(product.getRetryFlag().shortValue() == BooleanStatus.Yes.getCode() && arg.get("maxRetry") != null)
			product.setMaxRetry(new BigDecimal(arg.get("maxRetry").toString()));
		else
			product.setMaxRetry(BigDecimal.ZERO);
		product.setSubsAccountName(arg.get("subscriptionAccountName").toString());
		product.setSubsAccountNo(arg.get("subscriptionAccoutNumber").toString());
		product.setRedmAccountName(arg.get("redemptionAccountName").toString());
		product.setRedmAccountNo(arg.get("redemptionAccountNumber").toString());
		product.setFeeAccountName(arg.get("feeAccountName").toString());
		product.setFeeAccountNo(arg.get("feeAccountNumber").toString());
		product.setTempSavingAccountName(arg.get("tempSavingAccountName").toString());
		product.setTempSavingAccountNo(arg.get("tempSavingAccountNumber").toString());
		product.setFundCashAccountName(arg.get("fundCashAccountName").toString());
		product.setFundCashAccountNo(arg.get("fundCashAccountNumber").toString());
		product.setAmountRounding(new Short(arg.get("amountRoundingValue").toString()));
		product.setAmountDecimal(new Short(arg.get("amountDecimalValue").toString()));
		product.setNavTolerance(new BigDecimal(arg.get("navToleranceCheck").toString()));
		product.setDailyCutOffTime((Date) arg.get("dailyCutOffTimeValue"));
		product.setFsHeaderFlag(new Short(arg.get("hasHeaderValue").toString()));
		product.setFsExtention((String) arg.get("extension"));
		product.setPricingRounding(new Short(arg.get("pricingRoundingValue").toString()));
		product.setPricingDecimal(new Short(arg.get("pricingDecimalValue").toString()));
		product.setUnitDecimal(new Short(arg.get("unitDecimalValue").toString()));
		product.setUnitRounding(new Short(arg.get("unitRoundingValue").toString()));
		
		// The branches are copied into a new list. When the entry is absent, distributionBranches
		// is left unset on the new Product.
		if(arg.get("distributionBranchList") != null){
			@SuppressWarnings("unchecked")
			List<DistributionBranch> mapList= (List<DistributionBranch>) arg.get("distributionBranchList");
			List<DistributionBranch> distributionBranches = new ArrayList<DistributionBranch>();
			for(DistributionBranch distributionBranch : mapList){
				distributionBranches.add(distributionBranch);
			}
			product.setDistributionBranches(distributionBranches);
		}
		
		
		// Redemption cut-offs and disbursements are both CutOff objects and go into one list,
		// cut-offs first and disbursements after. Two cut-offs and one disbursement give three
		// entries. The list is never null; it is empty when both entries are absent.
		List<CutOff> cutOffs = new ArrayList<CutOff>();
		if(arg.get("listCutOffs") != null){
			@SuppressWarnings("unchecked")
			List<CutOff> cutOffList = (List<CutOff>) arg.get("listCutOffs");
			for(CutOff cutOff : cutOffList){
				cutOffs.add(cutOff);
			}	
		}
		
		if(arg.get("listDisbursement") != null){
			@SuppressWarnings("unchecked")
			List<CutOff> disbursementList = (List<CutOff>) arg.get("listDisbursement");
			for(CutOff disbursement : disbursementList){
				cutOffs.add(disbursement);
			}
		}
		product.setCutOffs(cutOffs);
		
		// Quotas from all levels are merged in the order region, area, branch, with the single
		// nation quota last. Absent lists contribute nothing, so the result can be empty but not
		// null.
		List<ProductQuota> quotas = new ArrayList<ProductQuota>();
		if(arg.get("listRegionQuota") != null){
			@SuppressWarnings("unchecked")
			List<ProductQuota> regionQuota = (List<ProductQuota>) arg.get("listRegionQuota");
			for(ProductQuota quota : regionQuota){
				quotas.add(quota);
			}
		}
		if(arg.get("listAreaQuota") != null){
			@SuppressWarnings("unchecked")
			List<ProductQuota> areaQuota =  (List<ProductQuota>) arg.get("listAreaQuota");
			for(ProductQuota quota : areaQuota){
				quotas.add(quota);
			}	
		}
		
		if(arg.get("listBranchQuota") != null){
			@SuppressWarnings("unchecked")
			List<ProductQuota> branchQuota = (List<ProductQuota>) arg.get("listBranchQuota");
			for(ProductQuota quota : branchQuota){
				quotas.add(quota);
			}
		}
		
		if(arg.get("nationQuota") != null){
			ProductQuota nationQuota = (ProductQuota) arg.get("nationQuota");
			quotas.add(nationQuota);
		}
			
		product.setProductQuotas(quotas);
		
		// Fee structures and customer segments are passed through as stored in `arg` and may be
		// null.
		@SuppressWarnings("unchecked")
		List<FeeStructure> feeStructureList = (List<FeeStructure>) arg.get("listFeeStructure");
		product.setFeeStructures(feeStructureList);
		
		@SuppressWarnings("unchecked")
		List<LookupDetail> custSegmentList = (List<LookupDetail>) arg.get("listCustomerSegment");
		product.setCustomerSegments(custSegmentList);
		product.setDeleteStatus(BooleanStatus.No.getCode());
		product.setCashAccounts((List<CashAccount>) arg.get("cashAccountList"));
		product.setCoolingPeriod(new Short(arg.get("coolingOffPeriod").toString()));
		product.setCoolingOffPrice(new Short(arg.get("coolingOffPrice").toString()));
		product.setRefundSubscriptFee(new Short(arg.get("refundSubsFee").toString()));
		product.setRefundTaxFee(new Short(arg.get("refundTaxFee").toString()));
		product.setAllowMinimumSwitchingIn(new Short(arg.get("allowMinimumSwitchingIn").toString()));
		// The last price date is the date of the product's latest fund price. When there is none,
		// it is the previous working day before the issue date, with the time part dropped.
		FundPriceEngine fundPriceEngine = (FundPriceEngine) ContextHelper
				.getApplicationContext().getBean("FundPriceEngine");
		FundPrice lastFundPrice = fundPriceEngine.getLatestFundPriceByProduct(product.getProductId());
		if(lastFundPrice != null){
			product.setLastPriceDate(lastFundPrice.getPriceDate());
		}else{
			product.setLastPriceDate(DateUtil.getDateOnly(DateUtil.getPreviousWorkingDay(product.getIssueDate())));
		}
		return product;
	}

	
	/**
	 * Rebuilds the product from `arg` and loads the stored version again to serve as the previous
	 * state. It submits both under the UPDATE_UT_PRODUCT transaction type, with the rebuilt
	 * product in both of the first two product positions. Errors come back either as an error
	 * ReturnCode or as a thrown DraritorException, and onClick$btnConfirm handles both.
	 */
	public ReturnCode doEdit() throws DraritorException
	{
		ProductEngine productEngine = (ProductEngine) ContextHelper
				.getApplicationContext().getBean("utProductEngine");
		Product product = getProductObject();
		Product oldProduct = productEngine.loadProductDetail(product.getProductId());
		return productEngine.submitProduct(TransactionType.UPDATE_UT_PRODUCT, product, product, oldProduct);
	}
	
	/**
	 * The error label is hidden first so a message from an earlier attempt does not stay on screen
	 * after a retry. Only a DraritorException is turned into an on-page message; other exceptions
	 * from building the product propagate.
	 */
	public void onClick$btnConfirm(Event e) throws DraritorException{
		errCommonError.setVisible(false);
		Map<String, Object> args = new HashMap<String, Object>();
		// These args go to the notification page on success: the parent's create page and the edit
		// title.
		args.put("zul", parent.getCreateZul());
		args.put(
				"title",
				CommonFns.getLabel("lbl.ut.product.editnotifytitle"));
		
		try{
			ReturnCode result = doEdit();
			// On success, the message for the result code gets the module name and product name
			// filled in, and that text is then inserted into the success label.
			if(!result.isError())
			{
				args.put("Notification",
					CommonFns.getLabel("msg.ut.product.successupdate", new Object[]
					{
							MessageHelper.getMessage(result.getCode(),
									new Object[] { MODULE_NAME, arg.get("productName") }) }));
				
				navigateTo(ResourceHelper.getUtResource("zul.Notify"), args,
						winUTProductTabConfirm);
			}
			else
			{
				// A failed ReturnCode is shown on this page instead of navigating away. Its
				// message comes from the result itself, without the module and product parameters.
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(CommonFns.getLabel(
						"msg.ut.product.failupdate", new Object[]
								{ MessageHelper.getMessage(result) }));
			}
		}catch(DraritorException je){
			// A thrown DraritorException is shown the same way, but its message is looked up by
			// the exception's code with the module and product name as parameters.
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			errCommonError.setValue(CommonFns.getLabel(
					"msg.ut.product.failupdate", new Object[]
							{ MessageHelper.getMessage(je.getCode(),
									new Object[] { MODULE_NAME, arg.get("productName") }) }));
		}
	}
	
	public void onClick$btnBack()
	{
		// Returns to the edit window that the parent holds; nothing built on this page is passed
		// back.
		backTo(parent.getWinEdit(), winUTProductTabConfirm);
	}
	
	/**
	 * Renders one distribution branch per row. A null code or name adds no cell for it. A non-null
	 * branch class is resolved in steps: the domain for that class, then the domain's name used as
	 * a lookup code, then that lookup's description. A blank cell is added when the domain or the
	 * lookup is not found.
	 */
	private SerializableRowRenderer createGridRowRenderer()
	{
		return new SerializableRowRenderer()
		{
			private static final long	serialVersionUID	= 1024823898673618762L;

			public void render(Row row, Object data) throws Exception
			{
				renderDataRow(row, (DistributionBranch) data);
			}

			private void renderDataRow(Row row, DistributionBranch distributionBranch)
					throws Exception
			{
				if (distributionBranch.getBranchCode() != null)
				{
					new Label(distributionBranch.getBranchCode()).setParent(row);
				}
				if (distributionBranch.getBranchName() != null)
				{
					new Label(distributionBranch.getBranchName()).setParent(row);
				}

				if (distributionBranch.getBranchClass() != null)
				{
					DomainManager manager = ContextHelper.getBean(DomainManager.class);
					if (manager.getDomain(distributionBranch.getBranchClass()) == null)
					{
						new Label("").setParent(row);
					}
					else
					{
						ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
								.getApplicationContext().getBean("ReferenceLookupEngine");
						String code = manager.getDomain(
								distributionBranch.getBranchClass())
								.getDomainName();
						LookupDetail lookupDetail = refEngine.getLookupByCode(code);
						if (lookupDetail == null)
						{
							new Label("").setParent(row);
						}
						else
						{
							String lookUpDescription = lookupDetail.getDescription();
							new Label(lookUpDescription).setParent(row);
						}

					}
					
				}
				
			}
		};
	}

	/**
	 * Copies the branch list into a new list for the grid; an absent entry gives an empty grid.
	 */
	private void distributionList()
	{
		@SuppressWarnings("unchecked")
		List<DistributionBranch> mapList= (List<DistributionBranch>) arg.get("distributionBranchList");
		List<DistributionBranch> list = new ArrayList<DistributionBranch>();
		if (mapList != null)
		{
			for (DistributionBranch distributionBranch : mapList) {
				list.add(distributionBranch);
			}
		}
		modelListBranch = new ListModelList(list);
		gridBranch.setModel(modelListBranch);
		gridBranch.setRowRenderer(createGridRowRenderer());

	}
	
	/**
	 * Draws five cells per cut-off: from date, to date, from time, to time and value date. Dates
	 * use dd/MM/yyyy and times use HH:mm. The optional to date and to time become blank cells when
	 * null. cutOffDate, cutOffTime and valueDate must be non-null or formatting throws.
	 */
	private SerializableRowRenderer createGridCutOffRedRowRenderer()
	{
		return new SerializableRowRenderer()
		{
			private static final long	serialVersionUID	= 4641613856281677012L;

			public void render(Row row, Object data) throws Exception
			{
				renderDataRow(row, (CutOff) data);
			}

			private void renderDataRow(Row row, CutOff cutOff)
					throws DraritorException
			{

				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
				SimpleDateFormat time = new SimpleDateFormat("HH:mm");
				new Label(sdf.format(cutOff.getCutOffDate())).setParent(row);
				if(cutOff.getCutOffDateTo() != null){
					new Label(sdf.format(cutOff.getCutOffDateTo())).setParent(row);
				}else{
					new Label("").setParent(row);
				}
				new Label(time.format(cutOff.getCutOffTime())).setParent(row);
				if(cutOff.getCutOffTimeTo() != null){
					new Label(time.format(cutOff.getCutOffTimeTo())).setParent(row);
				}else{
					new Label("").setParent(row);
				}
				new Label(sdf.format(cutOff.getValueDate())).setParent(row);
			}
		};
	}
	
	/**
	 * Same pattern as distributionList: a copy of the cut-off list, or an empty grid when the
	 * entry is absent.
	 */
	private void cutOffList()
	{
		@SuppressWarnings("unchecked")
		List<CutOff> listCutOffs = (List<CutOff>) arg.get("listCutOffs");
				List<CutOff> list = new ArrayList<CutOff>();

		CutOff cutOff = null;
		if (listCutOffs != null)
		{
			for(int i = 0; i < listCutOffs.size(); i++){
				cutOff = listCutOffs.get(i);
				list.add(cutOff);
			}
		}
		modelListCutOffRed = new ListModelList(list);
		gridCutOffRedemption.setModel(modelListCutOffRed);
		gridCutOffRedemption.setRowRenderer(createGridCutOffRedRowRenderer());
	}
	
	/**
	 * Returns the lookup value of the given detail, or an empty string when no detail is found or
	 * loading fails. On a DraritorException it also opens the common notification page, with the
	 * system-error title and the message for the exception's code.
	 */
	public String getLookupValue(UUID lookupDetailId) throws DraritorException
	{
		LookupEngine lookupEngine = (LookupEngine) ContextHelper
				.getApplicationContext().getBean("lookupEngine");
		String lookupValue = "";
		try
		{
			LookupDetail lookupDetail = lookupEngine.loadLookupdetail(lookupDetailId);

			if (lookupDetail != null)
			{
				lookupValue = lookupDetail.getLookupValue();
			}
		}
		catch (DraritorException e)
		{
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[]
			        {}));
			navigateTo(ResourceHelper.getUtResource("zul.commonNotify"),
			        argError, winUTProductTabConfirm);
		}
		return lookupValue;
	}
	
	/**
	 * Draws three cells per disbursement: date, time and value date, in the same formats as the
	 * cut-off grid. All three values must be non-null.
	 */
	private SerializableRowRenderer createGridDisbursementRowRenderer()
	{
		return new SerializableRowRenderer()
		{
			private static final long	serialVersionUID	= -4274168487880433243L;

			public void render(Row row, Object data) throws Exception
			{
				renderDataRow(row, (CutOff) data);
			}

			private void renderDataRow(Row row, CutOff cutOff)
					throws DraritorException
			{
				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
				SimpleDateFormat time = new SimpleDateFormat("HH:mm");
				new Label(sdf.format(cutOff.getCutOffDate())).setParent(row);
				new Label(time.format(cutOff.getCutOffTime())).setParent(row);
				new Label(sdf.format(cutOff.getValueDate())).setParent(row);
			}
		};
	}
	
	/**
	 * Each quota row shows the branch name loaded by branch id, then subscription amount,
	 * redemption unit and redemption amount. The amounts use the nominal decimal pattern and the
	 * unit uses the integer pattern, both taken from the UT resources. A null value gives a blank
	 * cell so the columns stay aligned.
	 */
	private SerializableRowRenderer createGridRegionQuotaRowRenderer()
	{
		return new SerializableRowRenderer()
		{
			private static final long	serialVersionUID	= -3625822323592347589L;

			public void render(Row row, Object data) throws Exception
			{
				renderDataRow(row, (ProductQuota) data);
			}

			private void renderDataRow(Row row, ProductQuota regionQuota)
					throws DraritorException
			{
				try{
				NumberFormat nominal = new DecimalFormat(ResourceHelper.getUtResource("format.decimal.nom"));
				NumberFormat nominalSeparator = new DecimalFormat(ResourceHelper.getUtResource("format.decimal.int"));
				BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext().getBean(
						"branchEngine");
				new Label(branchEngine.loadBranchDetail(regionQuota.getBranchId()).getBranchName()).setParent(row);
				if(regionQuota.getSubsQuotaAmount() != null){
					new Label(nominal.format(regionQuota.getSubsQuotaAmount())).setParent(row);
				}else{
					new Label("").setParent(row);
				}
				if(regionQuota.getRedmQuotaUnit() != null){
					new Label(nominalSeparator.format(regionQuota.getRedmQuotaUnit())).setParent(row);
				}else{
					new Label("").setParent(row);
				}
				if(regionQuota.getRedmQuotaAmount() != null){
					new Label(nominal.format(regionQuota.getRedmQuotaAmount())).setParent(row);
				}else{
					new Label("").setParent(row);
				}
				}catch (Exception e) {
			}
			}
		};
	}
	/**
	 * Same cells and formats as the region quota renderer. An exception from the branch lookup or
	 * a pattern leaves render through its throws clause.
	 */
	private SerializableRowRenderer createGridAreaQuotaRowRenderer()
	{
		return new SerializableRowRenderer()
		{
			private static final long	serialVersionUID	= -3625822323592347589L;

			public void render(Row row, Object data) throws Exception
			{
				renderDataRow(row, (ProductQuota) data);
			}

			private void renderDataRow(Row row, ProductQuota areaQuota)
					throws DraritorException
			{
				NumberFormat nominal = new DecimalFormat(ResourceHelper.getUtResource("format.decimal.nom"));
				NumberFormat nominalSeparator = new DecimalFormat(ResourceHelper.getUtResource("format.decimal.int"));
				BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext().getBean(
						"branchEngine");
				new Label(branchEngine.loadBranchDetail(areaQuota.getBranchId()).getBranchName()).setParent(row);
				if(areaQuota.getSubsQuotaAmount() != null){
					new Label(nominal.format(areaQuota.getSubsQuotaAmount())).setParent(row);
				}else{
					new Label("").setParent(row);
				}
				if(areaQuota.getRedmQuotaUnit() != null){
					new Label(nominalSeparator.format(areaQuota.getRedmQuotaUnit())).setParent(row);
				}else{
					new Label("").setParent(row);
				}
				if(areaQuota.getRedmQuotaAmount() != null){
					new Label(nominal.format(areaQuota.getRedmQuotaAmount())).setParent(row);
				}else{
					new Label("").setParent(row);
				}
			}
		};
	}
	/**
	 * Same cells and formats as the area quota renderer, applied to branch-level quotas.
	 */
	private SerializableRowRenderer createGridBranchQuotaRowRenderer()
	{
		return new SerializableRowRenderer()
		{
			private static final long	serialVersionUID	= -3625822323592347589L;

			public void render(Row row, Object data) throws Exception
			{
				renderDataRow(row, (ProductQuota) data);
			}

			private void renderDataRow(Row row, ProductQuota branchQuota)
					throws DraritorException
			{

				NumberFormat nominal = new DecimalFormat(ResourceHelper.getUtResource("format.decimal.nom"));
				NumberFormat nominalSeparator = new DecimalFormat(ResourceHelper.getUtResource("format.decimal.int"));
				BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext().getBean(
						"branchEngine");
				new Label(branchEngine.loadBranchDetail(branchQuota.getBranchId()).getBranchName()).setParent(row);
				if(branchQuota.getSubsQuotaAmount() != null){
					new Label(nominal.format(branchQuota.getSubsQuotaAmount())).setParent(row);
				}else{
					new Label("").setParent(row);
				}
				if(branchQuota.getRedmQuotaUnit() != null){
					new Label(nominalSeparator.format(branchQuota.getRedmQuotaUnit())).setParent(row);
				}else{
					new Label("").setParent(row);
				}
				if(branchQuota.getRedmQuotaAmount() != null){
					new Label(nominal.format(branchQuota.getRedmQuotaAmount())).setParent(row);
				}else{
					new Label("").setParent(row);
				}
			}
		};
	}
	/**
	 * Same pattern as cutOffList, for the disbursement grid.
	 */
	private void disbursementList()
	{
		@SuppressWarnings("unchecked")
		List<CutOff> listDisbursement = (List<CutOff>) arg.get("listDisbursement");
		List<CutOff> list = new ArrayList<CutOff>();
		
		CutOff cutOff = null;
		if (listDisbursement != null)
		{
			for(int i = 0; i < listDisbursement.size(); i++){
				cutOff = listDisbursement.get(i);
				list.add(cutOff);
			}
		}
		modelListDisbursement = new ListModelList(list);
		gridDisbursement.setModel(modelListDisbursement);
		gridDisbursement.setRowRenderer(createGridDisbursementRowRenderer());
	}
	
	/**
	 * Each quota grid gets a model and renderer only when its list is present in `arg`; otherwise
	 * the grid is left as the page defined it. These models wrap the `arg` lists directly, unlike
	 * the other grids, which get copies.
	 */
	private void productQuotaList()
	{
		if(arg.get("listRegionQuota") != null){
			modelListRegionQuota = new ListModelList( (List<ProductQuota>) arg.get("listRegionQuota"));
			gridRegionQuota.setModel(modelListRegionQuota);
			gridRegionQuota.setRowRenderer(createGridRegionQuotaRowRenderer());
		}
		if(arg.get("listAreaQuota") != null){
			modelListAreaQuota = new ListModelList( (List<ProductQuota>) arg.get("listAreaQuota"));
			gridAreaQuota.setModel(modelListAreaQuota);
			gridAreaQuota.setRowRenderer(createGridAreaQuotaRowRenderer());
		}
		if(arg.get("listBranchQuota") != null){
			modelListBranchQuota = new ListModelList( (List<ProductQuota>) arg.get("listBranchQuota"));
			gridBranchQuota.setModel(modelListBranchQuota);
			gridBranchQuota.setRowRenderer(createGridBranchQuotaRowRenderer());
		}
		if(arg.get("nationQuota") != null){
			nationQuota = (ProductQuota) arg.get("nationQuota");
		}
	}
	
	/**
	 * Draws the fee structure name and its effective date in the application date format. It then
	 * adds a div holding a view link. The listener keeps the final feeStructure of its own row, so
	 * each link opens the popup for that row only.
	 */
	private SerializableRowRenderer createGridFeeStructureRowRenderer()
	{
		return new SerializableRowRenderer()
		{
			private static final long	serialVersionUID	= -3244250205294445449L;

			public void render(Row row, Object data) throws Exception
			{
				renderDataRow(row, (FeeStructure) data);
			}

			private void renderDataRow(Row row, final FeeStructure feeStructure)
					throws DraritorException
			{
				SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
				new Label(feeStructure.getFeeStructureName()).setParent(row);
				new Label(sdf.format(feeStructure.getEffectiveDate())).setParent(row);
				Div div = new Div();

				A view = new A(CommonFns.getLabel("lbl.common.view"));
				view.addEventListener(Events.ON_CLICK, new SerializableEventListener()
				{
					private static final long	serialVersionUID	= -3807154775818870021L;

					public void onEvent(Event event) throws Exception
					{
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK))
						{
							viewFeeStructure(feeStructure);
						}
					}
				});

				view.setParent(div);
				div.setParent(row);
			}
		};
	}
	
	/**
	 * Opens the fee structure popup as a modal window at half width, with the chosen structure
	 * passed in as its argument. A failure in doModal is only printed, so the user sees no
	 * message.
	 */
	private void viewFeeStructure(final FeeStructure feeStructure)
	{
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("feeStructure", feeStructure);
		Window win = (Window) Executions.createComponents(ResourceHelper.getUtResource("zul.utProductFeeStructurePopupViewNew"), null,args);
		win.setClosable(true);
		win.setMaximized(false);
		win.setWidth("50%");
		try
		{
			win.doModal();
		}
		catch (Exception e2)
		{
			e2.printStackTrace();
		}

	}
	
	/**
	 * Same pattern as cutOffList, for the fee structure grid.
	 */
	private void feeStructureList()
	{
		@SuppressWarnings("unchecked")
		List<FeeStructure> listFeeStructure = (List<FeeStructure>) arg.get("listFeeStructure");
		List<FeeStructure> list = new ArrayList<FeeStructure>();
		
		FeeStructure feeStructure = null;
		if (listFeeStructure != null)
		{
			for(int i = 0; i < listFeeStructure.size(); i++){
				feeStructure = listFeeStructure.get(i);
				list.add(feeStructure);
			}
		}
		modelListFeeStructure = new ListModelList(list);
		gridFeeStructure.setModel(modelListFeeStructure);
		gridFeeStructure.setRowRenderer(createGridFeeStructureRowRenderer());
	}
	
	/**
	 * Draws bank, branch, account name, account number and a status label per cash account. The
	 * status shows the active label only when the status equals the Yes code; any other value
	 * shows the inactive label.
	 */
	protected SerializableRowRenderer createGridCashAccountRowRenderer()
	{
		return new SerializableRowRenderer()
		{
			private static final long	serialVersionUID	= 1L;

			public void render(Row row, Object data) throws Exception
			{
				renderDataRow(row, (CashAccount) data);
			}

			private void renderDataRow(Row row, CashAccount cashAccount)
			{
				new Label(cashAccount.getBankName()).setParent(row);
				new Label(cashAccount.getBranchName()).setParent(row);
				new Label(cashAccount.getAccountName()).setParent(row);
				new Label(cashAccount.getAccountNo()).setParent(row);
				new Label(cashAccount.getAccountStatus() == BooleanStatus.Yes.getCode() ? CommonFns.getLabel("lbl.common.active") : CommonFns.getLabel("lbl.common.inactive")).setParent(row);
				indexSetTable++;
			}
		};
	}
}
