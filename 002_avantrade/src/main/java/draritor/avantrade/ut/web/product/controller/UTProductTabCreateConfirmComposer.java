/*
 * Shows a read-only confirmation page for a unit trust product being created, fills it from the
 * inherited arg map passed by the create window, and submits the product when the user confirms.
 * doAfterCompose reads two system parameters (application type and product category status), hides
 * or shows sections from them, and binds one grid each for distribution branches, cut-offs,
 * disbursements, region, area and branch quotas and fee structures, plus cash accounts for the
 * custodian application type. On confirm, getProductObject turns the same arg entries (strings,
 * dates, numbers and lists) into a Product, doInsert submits it to the product engine, and the
 * returned code either leads to a notification page or fills the error label. The parent field,
 * set during composition, links this page back to the create window for both the confirm and back
 * actions.
 */
package draritor.avantrade.ut.web.product.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.dao.DataAccessException;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.BranchEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.ut.model.constant.DividendOption;
import draritor.avantrade.ut.model.domain.CashAccount;
import draritor.avantrade.ut.model.domain.CutOff;
import draritor.avantrade.ut.model.domain.DistributionBranch;
import draritor.avantrade.ut.model.domain.FeeStructure;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.ProductQuota;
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
 * Composer for the confirmation window; every value it shows or submits is read from the arg map,
 * so the entry keys used here must match the ones the create window puts in.
 */
public class UTProductTabCreateConfirmComposer extends CommonComposer {

    private static final long serialVersionUID = 8426684783657270836L;
    /**
     * Confirmation window; its parent component must be the create main window, because
     * doAfterCompose casts it to that type.
     */
    private Window winUTProductTabConfirm;
    /**
     * Create main window that owns this page; set in doAfterCompose and used later for the
     * notification zul path and for the back navigation.
     */
    private AbstractMainWindowCreate parent;

    private Grid gridBranch;
    /**
     * Model lists are kept in fields so that each grid keeps its model after doAfterCompose
     * returns.
     */
    private ListModelList modelListBranch;

    private Grid gridCutOffRedemption;
    private ListModelList modelListCutOffRed;

    private Grid gridDisbursement;
    private ListModelList modelListDisbursement;

    private Grid gridRegionQuota;
    private ListModelList modelListRegionQuota;

    private Grid gridAreaQuota;
    private ListModelList modelListAreaQuota;

    private Grid gridBranchQuota;
    private ListModelList modelListBranchQuota;

    private Grid gridFeeStructure;
    private ListModelList modelListFeeStructure;

    private Row rowProductCategory;

    /**
     * Product category status parsed from the system parameter; 0 hides the product category row
     * and any other number leaves it visible.
     */
    private int prodCatStat = 0;

    private Label errCommonError;
    /**
     * Incremented once for each cash account row the cash account renderer draws.
     */
    private int indexSetTable;
    /**
     * Application type code from the system parameter; stays null when that parameter cannot be
     * read or parsed, and then no section is toggled and no cash account grid is bound.
     */
    private Short appType;
    private Div divCashAccount;
    private Grid gridCashAccount;
    private Div divSettlement;
    /**
     * Its displayed text is forwarded to the fee structure popup as the standing instruction
     * value.
     */
    private Label lblStandingInstruction;
    
    /**
     * Passed as the first argument to every success and failure message built in
     * onClick$btnConfirm.
     */
    private static final String MODULE_NAME = "Product";
    
    private static final Logger logger = LogManager.getLogger(UTProductTabCreateConfirmComposer.class);
	
    /**
     * reads the arguments passed from the create window
     * and shows them in the confirmation grids
     *
     * @param comp
     * @throws Exception
     */
    @Override
    public void doAfterCompose(Component comp) throws Exception {
        // Runs the parent composer first, because the window, grid, label and arg fields used
        // below are only read after this call.
        super.doAfterCompose(comp);

        // Registers this window with the create main window; if this window's parent is not a
        // MainWinUTProductTabCreate, the cast throws and composition fails.
        parent = (MainWinUTProductTabCreate) winUTProductTabConfirm.getParent();
        parent.setWinConfirm(winUTProductTabConfirm);
        // Must run before setSettlementPricing and the custodian check below, since both read
        // appType.
        initAppType();
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean(
						"ReferenceLookupEngine");
        SysParam productCategoryStatus  = refEngine.getSysParamById(SysParamId.PRODUCT_CATEGORY_STATUS);
        // A non-numeric parameter value makes parseInt throw here, and nothing catches it, so the
        // whole page fails to compose.
        prodCatStat = Integer.parseInt(productCategoryStatus.getParamValue());
        // Section visibility is set before any grid is bound, so it depends only on appType and
        // not on the arg lists.
        setSettlementPricing();
        distributionList();
        cutOffList();
        disbursementList();
        
        // quotaList turns a missing list into an empty one, so each quota grid is always bound,
        // with zero rows when the create window sent no list; the nation quota has no grid and is
        // only submitted.
        List<ProductQuota> regionQuotaList = quotaList((List<ProductQuota>)arg.get("listRegionQuota"));
        modelListRegionQuota = new ListModelList(regionQuotaList);
        gridRegionQuota.setModel(modelListRegionQuota);
        gridRegionQuota.setRowRenderer(createGridRegionQuotaRowRenderer());
        
        List<ProductQuota> areaQuotaList = quotaList((List<ProductQuota>)arg.get("listAreaQuota"));
        modelListAreaQuota = new ListModelList(areaQuotaList);
        gridAreaQuota.setModel(modelListAreaQuota);
        gridAreaQuota.setRowRenderer(createGridAreaQuotaRowRenderer());
        
        List<ProductQuota> branchQuotaList = quotaList((List<ProductQuota>)arg.get("listBranchQuota"));
        modelListBranchQuota = new ListModelList(branchQuotaList);
        gridBranchQuota.setModel(modelListBranchQuota);
        gridBranchQuota.setRowRenderer(createGridBranchQuotaRowRenderer());
        
        feeStructureList();
		// Only the custodian application type binds the cash account grid; for any other type, or
		// a null appType, the grid is left without a model.
		if(appType != null && appType.shortValue() == ApplicationType.CUSTODIAN.getCode()) {
		    cashAccountList();
		}
	    // Hiding happens after all grids are bound; any non-zero status, not only 1, keeps the row
	    // visible.
	    if(prodCatStat==0){
        	rowProductCategory.setVisible(false);
        }
    }
    
    /**
     * Reads the application type parameter into appType; a non-numeric or null value raises
     * NumberFormatException from Short.valueOf and an engine failure raises DraritorException, and
     * both are logged, leaving appType unchanged.
     */
    private void initAppType() {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean(
						"ReferenceLookupEngine");
		try {
			appType = Short.valueOf((referenceLookupEngine
					.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue()));
		} catch (NumberFormatException e) {
			logger.error(e.getMessage(), e);
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}

	}
    
    /**
     * Custodian shows the cash account section and hides settlement, selling agent does the
     * reverse, and any other code hides both; with a null appType both keep the visibility set in
     * the page.
     */
    private void setSettlementPricing() {
		if(appType != null) {
	        divCashAccount.setVisible(appType.shortValue() == ApplicationType.CUSTODIAN.getCode());
	        divSettlement.setVisible(appType.shortValue() == ApplicationType.SELLINGAGENT.getCode());
		}
	}
    
    /**
     * The arg entry must already be a ListModelList, and the grid uses that object as its model
     * directly; getProductObject later reads the same entry as the product's cash account list.
     */
    private void cashAccountList() {
		ListModelList cashAccountModelList = (ListModelList) arg.get("cashAccountList");
		gridCashAccount.setModel(cashAccountModelList);
		gridCashAccount.setRowRenderer(createGridCashAccountRowRenderer());
	}

    /**
     * to read all product information field
     * in getter setter of Product Domain and return to {@code getProductObject}
     *
     * @return Product
     * @see Product
     */
    private Product getProductObject() {
    	// Every toString() call below needs its arg entry to be non-null, and each numeric
    	// constructor needs numeric text; a missing entry or bad number throws a runtime
    	// exception, which is not caught by the DraritorException handler in onClick$btnConfirm.
    	Product product = new Product();
    	// A new random id is generated on every call, so each confirm attempt builds a product
    	// with a different id.
    	product.setProductId(UUID.randomUUID());
    	product.setProductCode(arg.get("productCode").toString());
    	product.setProductName(arg.get("productName").toString());
    	// Lookup-backed fields are sent as UUID text; UUID.fromString throws
    	// IllegalArgumentException on text that is not in UUID form.
    	product.setProductType((UUID.fromString(arg.get("productTypeValue").toString())));
    	product.setCategory(UUID.fromString(arg.get("unitTrustCtgValue").toString()));
    	product.setFsDelimiter(UUID.fromString(arg.get("delimiterValue").toString()));
    	product.setFsInstitution((UUID.fromString(arg.get("institutionFlagValue").toString())));
    	product.setCustodyId(UUID.fromString(arg.get("custodyBankValue").toString()));
    	product.setInvManagerId(UUID.fromString(arg.get("investmentManagerValue").toString()));
    	product.setRiskProfileId(UUID.fromString(arg.get("riskProfileValue").toString()));
    	product.setProductCategory(UUID.fromString(arg.get("productCategoryValue").toString()));
    	product.setSyariahFlag(new Short (arg.get("classificationValue").toString()));
    	product.setCurrency((String) arg.get("currencyValue"));
    	product.setIsinCode((String) arg.get("isinCode"));
    	product.setBloombergCode((String) arg.get("bloombergCode"));
    	product.setIssuerProductCode((String) arg.get("issuerProductCode"));
    	product.setSeccomCode((String) arg.get("securitiesCommisionCode"));
    	product.setExternalCode((String) arg.get("externalCode"));
    	product.setOnshoreFlag(new Short((arg.get("invesmentCategoryValue").toString())));
    	product.setSettlementPeriod(new Integer((arg.get("settlementPeriodeValue").toString())));
    	product.setDividendOption(new Short (arg.get("devidenReinvestedValue").toString()));
    	// optional dividend option is stored as -1
	   	if(arg.get("devidenReinvestedValue").equals(String.valueOf(DividendOption.OPTIONAL.getCode()))){
            product.setReinvestDividend((short)-1);
	   	}else{
	        product.setReinvestDividend(new Short (arg.get("devidenReinvestedValue").toString()));
	   	} 
    	product.setLaunchDate((Date)arg.get("launchDateValue"));
    	product.setStandingInstruction((new Short(arg.get("standingInstructionValue").toString())));    	
    	product.setActiveStatus(new Short (arg.get("activeValue").toString()));
    	product.setCbestInterfaceFlag(new Short (arg.get("cbestValue").toString()));    	    	
    	product.setTradingNAVFlag(new Short (arg.get("tradingNAVValue").toString()));
    	product.setTaxApplied(new Short (arg.get("taxAppliedValue").toString()));
    	// The form sends tax as a percentage and the product stores a fraction: 2.5 becomes 0.025.
    	// Dividing by 100 always gives an exact decimal, so this divide never throws; a missing
    	// rate becomes 0.
    	if (arg.get("taxRate")!=null){
    		product.setTaxRate((new BigDecimal(arg.get("taxRate").toString())).divide(new BigDecimal(100)));
    	}else{
    		product.setTaxRate(new BigDecimal(0));
    	}    	    	
    	// Sponsored is fixed at 1 and related party at 0 for every product created here, whatever
    	// the form holds.
    	product.setSponsored((short)1);
    	product.setRelatedParty((short)0);
    	product.setDsc((new Short(arg.get("dscProductValue").toString())));
    	product.setOfferPeriodFlag(new Short (arg.get("offeringPeriodValue").toString()));
    	product.setStartOfferDate((Date) arg.get("startOfferingPeriodValue"));
    	product.setEndOfferDate((Date) arg.get("endOfferingPeriodValue"));
    	product.setIssueDate(((Date) arg.get("issueDateValue")));
    	product.setMaturityDate((Date) arg.get("maturyDateValue"));
    	product.setMinEmployeeSubsAmount(new BigDecimal(arg.get("minimumEmployeeSubscriptionAmount").toString()));
    	product.setMinSubscriptionAmount(new BigDecimal(arg.get("minimumSubscriptionAmount").toString()));
    	product.setMaxSubscriptionAmount(new BigDecimal(arg.get("maximumSubscriptionAmount").toString()));
    	product.setMinRspSubscriptionAmount(new BigDecimal(arg.get("minimumRspSubscriptionAmount").toString()));
    	product.setMaxRspSubscriptionAmount(new BigDecimal(arg.get("maximumRspSubscriptionAmount").toString()));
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
    	// Unlike the amounts above, the investor limits must arrive as BigDecimal objects, or the
    	// cast throws; longValue drops any fraction, so 12.7 becomes 12.
    	BigDecimal minInvestor = (BigDecimal)arg.get("minimumInvestor");
    	product.setMinInvestor(minInvestor.longValue());
    	BigDecimal maxInvestor = (BigDecimal)arg.get("maximumInvestor");
    	product.setMaxInvestor(maxInvestor.longValue());
    	product.setInitialNav(new BigDecimal(arg.get("initialNAV").toString()));
    	product.setPricingType(new Short(arg.get("pricingTypeValue").toString()));
    	product.setFixedNav(new BigDecimal(arg.get("fixedNavValue").toString()));
    	product.setMaxUnit(new BigDecimal(arg.get("maximumUnit").toString()));
    	// Percentage to fraction, as for tax rate: a maximum unit percentage of 75 is stored as
    	// 0.75.
    	product.setMaxUnitPctg(new BigDecimal(arg.get("maximumUnitPercentage").toString()).divide(new BigDecimal(100)));
    	product.setQuotaAmount(new BigDecimal(arg.get("quotaAmount").toString()));
    	product.setQuotaUnit(new BigDecimal(arg.get("quotaUnit").toString()));
    	// The redemption limit is converted the same way: 40 becomes 0.40.
    	product.setMaxRedemptionLimitPctg(new BigDecimal(arg.get("redemptionMaxLimitPercentage").toString()).divide(new BigDecimal(100)));
    	// minimum balance 10
    	product.setMinBalance(new BigDecimal(10));
    	// The yearly transaction counts are parsed as Long, so text with a decimal point throws
    	// NumberFormatException.
    	product.setMaxSubscriptionYearly(new Long (arg.get("maxNumberOfSubscriptionWithinAYear").toString()));
    	product.setMaxRedemptionYearly(new Long(arg.get("maxNumberOfRedemptionWithinAYear").toString()));
    	product.setMaxSwitchingYearly(new Long(arg.get("maxNumberOfSwitchingWithinAYear").toString()));
    	// The checkbox values arrive as numeric text and are stored as Short flags, one per AUM
    	// component and allowed transaction type.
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
    	// maxRetry is kept only when the retry flag equals Yes and a value was entered; in every
    	// other case it is stored as zero, never null.
    	if (product.getRetryFlag().shortValue() == BooleanStatus.Yes.getCode() && arg.get("maxRetry") != null) {
    		product.setMaxRetry(new BigDecimal(arg.get("maxRetry").toString()));
    	}else {
    		product.setMaxRetry(BigDecimal.ZERO);
    	}
    	product.setCoolingPeriod(new Short(arg.get("coolingOffPeriod").toString()));
    	product.setCoolingOffPrice(new Short(arg.get("coolingOffPrice").toString()));
    	product.setRefundSubscriptFee(new Short(arg.get("refundSubsFee").toString()));
    	product.setRefundTaxFee(new Short(arg.get("refundTaxFee").toString()));
    	product.setAllowMinimumSwitchingIn(new Short(arg.get("allowMinimumSwitchingIn").toString()));
		// Account names and numbers use toString() like the rest, so an empty field must still be
		// sent as a non-null entry.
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
        // The cut-off time, launch date and offering dates are cast to Date, so those entries must
        // be Date objects or null.
        product.setDailyCutOffTime((Date)arg.get("dailyCutOffTimeValue"));
        product.setFsHeaderFlag(new Short(arg.get("hasHeaderValue").toString()));
    	product.setFsExtention((String)arg.get("extension"));
    	product.setPricingRounding(new Short(arg.get("pricingRoundingValue").toString()));        
    	product.setPricingDecimal(new Short(arg.get("pricingDecimalValue").toString()));
    	product.setUnitDecimal(new Short(arg.get("unitDecimalValue").toString()));
    	product.setUnitRounding(new Short(arg.get("unitRoundingValue").toString()));
        
    	//distribution branch
        if (arg.get("distributionBranchList")!=null){
        	List<DistributionBranch> mapList = (List<DistributionBranch>) arg.get("distributionBranchList");
	        List<DistributionBranch> distributionBranches = new ArrayList<DistributionBranch>();
	        for (DistributionBranch distributionBranch : mapList) {              
	        	distributionBranches.add(distributionBranch);
	        }
	        product.setDistributionBranches(distributionBranches); 
        }
        
        //cut offs
        List <CutOff> cutOffs = new ArrayList<CutOff>();
	    if (arg.get("listCutOffs")!=null){
	    	List<CutOff> cutOffList = (List<CutOff>) arg.get("listCutOffs");
	    	for (CutOff cutOff : cutOffList) {              
	    		cutOffs.add(cutOff);
	    	}
	    }
	    if (arg.get("listDisbursement")!=null){
	    	List<CutOff> disbursementList = (List<CutOff>) arg.get("listDisbursement");
	    	for (CutOff disbursement : disbursementList) {              
	    		cutOffs.add(disbursement);
	    	}
	    }
	    product.setCutOffs(cutOffs);
	    
	    //product quota
	    List<ProductQuota> productQuotaList = new ArrayList<ProductQuota>();
	    if(arg.get("nationQuota") != null) {
	    	ProductQuota nationQuota = (ProductQuota)arg.get("nationQuota");
	    	productQuotaList.add(nationQuota);
	    }
	    if(arg.get("listRegionQuota") != null) {
	    	List<ProductQuota> regionQuotaList = (List<ProductQuota>)arg.get("listRegionQuota");
	    	for(ProductQuota regionQuota : regionQuotaList) {
	    		productQuotaList.add(regionQuota);
	    	}
	    }
	    if(arg.get("listAreaQuota") != null) {
	    	List<ProductQuota> areaQuotaList = (List<ProductQuota>)arg.get("listAreaQuota");
	    	for(ProductQuota areaQuota : areaQuotaList) {
	    		productQuotaList.add(areaQuota);
	    	}
	    }
	    if(arg.get("listBranchQuota") != null) {
	    	List<ProductQuota> branchQuotaList = (List<ProductQuota>)arg.get("listBranchQuota");
	    	for(ProductQuota branchQuota : branchQuotaList) {
	    		productQuotaList.add(branchQuota);
	    	}
	    }
	    product.setProductQuotas(productQuotaList);
	    
	    //fee structure
	    List<FeeStructure> feeStructureList = (List<FeeStructure>) arg.get("listFeeStructure");
	    product.setFeeStructures(feeStructureList);
	    
	    // The same entry that cashAccountList binds to the grid; for a non-custodian application
	    // it may be absent, which leaves the product's cash accounts null.
	    product.setCashAccounts((List<CashAccount>)arg.get("cashAccountList"));
	    
	    //customer segment
	    List<LookupDetail> custSegmentList = (List<LookupDetail>)arg.get("listCustomerSegment");
	    product.setCustomerSegments(custSegmentList);
	    
	    // set delete status to No For New Product
	    product.setDeleteStatus(BooleanStatus.No.getCode());
	    
	    try {
	    	// The last price date is the previous working day before the issue date, with the time
	    	// part removed; if the lookup throws DataAccessException the product is still
	    	// returned, with a null last price date.
	    	product.setLastPriceDate(DateUtil.getDateOnly((DateUtil.getPreviousWorkingDay(product.getIssueDate()))));
		} catch (DataAccessException e) {
			e.printStackTrace();
			product.setLastPriceDate(null);
		}
	    
        return product;
    }

	/**
	 * Looks up the engine bean named utProductEngine, builds the product and submits it under the
	 * create transaction type, passing the product object for both product arguments; the engine's
	 * ReturnCode is handed back unchanged.
	 */
	public ReturnCode doInsert() throws DraritorException {
		ProductEngine productEngine = (ProductEngine) ContextHelper.getApplicationContext().getBean("utProductEngine");    
		Product product = getProductObject();
        
		return productEngine.submitProduct(TransactionType.CREATE_UT_PRODUCT, product, product, null);
	}

	/**
	 * Bound to the btnConfirm click by the composer's naming convention; the error label is hidden
	 * first so that a message from an earlier attempt does not stay on screen after a retry.
	 */
	public void onClick$btnConfirm(Event e) throws DraritorException {
		errCommonError.setVisible(false);
		String errorStr;
		Map<String, Object> args = new HashMap<String, Object>();
		// The notification page gets the create zul path and the title, so it can lead back to a
		// new create page.
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.ut.product.createnotifytitle"));
	
		try{ 
			// Only DraritorException becomes an on-screen message. Runtime errors from building the
			// product pass on to the caller.
			ReturnCode result = doInsert();
			
            //evaluate return code
	        if (!result.isError()){
	        	// show notification success
	            args.put("Notification", CommonFns.getLabel("msg.ut.product.successcreate", new Object[]{ MessageHelper.getMessage(result.getCode(), new Object[]{MODULE_NAME,arg.get("productName")})}));
	        	
	        	// back to notification
				navigateTo(ResourceHelper.getUtResource("zul.Notify"), args, winUTProductTabConfirm);
	        }else{
	        	// An error code from the engine shows the failure label with the product code as
	        	// message argument, while the exception path below uses the product name.
	        	errCommonError.setVisible(true);
	            // Scrolls the page so the error label is visible even when the user confirmed from
	            // the bottom of a long form.
	            Clients.scrollIntoView(errCommonError);  
	            errorStr = MessageHelper.getMessage(result.getCode(), new Object[]{MODULE_NAME,arg.get("productCode")});
	            errCommonError.setValue(CommonFns.getLabel("msg.ut.product.failcreate", new Object[]{errorStr}));
	        } 
        }catch (DraritorException je) {
        	errCommonError.setVisible(true);
            Clients.scrollIntoView(errCommonError);
            // The exception's own code selects the message text, formatted with the module name
            // and product name.
            errorStr = MessageHelper.getMessage(je.getCode(), new Object[]{MODULE_NAME,arg.get("productName")});
            errCommonError.setValue(CommonFns.getLabel("msg.ut.product.failcreate", new Object[]{errorStr}));
        }
	}

	/**
	 * Passes the stored create window and this window to backTo, so the user returns to the form
	 * they filled in.
	 */
	public void onClick$btnBack() {
		backTo(parent.getWinCreate(), winUTProductTabConfirm);
	}
    
    /**
     * creating dynamic grid
     * @return the draw up data for the grid
     * @see SerializableRowRenderer
     */
	private SerializableRowRenderer createGridRowRenderer() {
		// Each distribution branch row always gets three cells: code, name and branch class
		// description, with a blank third cell when the description cannot be found.
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -3031935949519934383L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (DistributionBranch) data);

			}

			private void renderDataRow(Row row, DistributionBranch distributionBranch)
					throws Exception {
				
				new Label(distributionBranch.getBranchCode()).setParent(row);
				new Label(distributionBranch.getBranchName()).setParent(row);
				//Get Branch Class
				DomainManager manager = (ContextHelper.getBean(DomainManager.class));
				
				if(manager.getDomain(distributionBranch.getBranchClass())== null){
					new Label("").setParent(row);
					return;
				}
				ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
				// The domain's name serves as the lookup code whose description is displayed; a
				// missing lookup also gives an empty cell, so every row keeps the same column
				// count.
				String code = manager.getDomain(distributionBranch.getBranchClass()).getDomainName();
				LookupDetail lookupDetail = refEngine.getLookupByCode(code);
				if(lookupDetail == null){
					new Label("").setParent(row);
					return;
				}
				String lookUpDescription = lookupDetail.getDescription();
				new Label(lookUpDescription).setParent(row);
			}

		};
	}

    /**
     * creating dynamic grid from distribution branch list 
     *
     */
	@SuppressWarnings("unchecked")
	private void distributionList() {
		// The grid model is built on a new list; a missing arg entry gives an empty grid instead
		// of failing.
		List<DistributionBranch> mapList = (List<DistributionBranch>) arg.get("distributionBranchList"); 
	     
        List<DistributionBranch> list = new ArrayList<DistributionBranch>();
        DistributionBranch distributionBranch = null;
        
        if (mapList != null){
	        for (int i=0 ; i < mapList.size() ; i++){ 
	        	distributionBranch =  mapList.get(i);	        	
				list.add(distributionBranch);
	        } 
        }
        
        //adding list to modelList
        modelListBranch = new ListModelList(list);
        
        //showing the model to grid
        gridBranch.setModel(modelListBranch);
        // The renderer is set together with the model, so rows are drawn by createGridRowRenderer
        // and not as plain strings.
        gridBranch.setRowRenderer(createGridRowRenderer());
	}
	
	private SerializableRowRenderer createGridCutOffRedRowRenderer() {
		// Draws five cells per cut-off: date from, date to, time from, time to and value date.
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 3683216101511619437L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CutOff) data);

			}

			private void renderDataRow(Row row ,
					CutOff cutOff) throws DraritorException {
				// The formatters are created for each row; dates show as day/month/year and times
				// as 24-hour hours and minutes.
				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
				SimpleDateFormat time = new SimpleDateFormat("HH:mm");
				
				// Cut-off date, cut-off time and value date are formatted without a null check, so
				// each must be set; only the two "to" fields may be null and then show blank.
				new Label(sdf.format(cutOff.getCutOffDate())).setParent(row);
				if (cutOff.getCutOffDateTo() != null) {
					new Label(sdf.format(cutOff.getCutOffDateTo())).setParent(row);
				} else {
					new Label("").setParent(row);
				}
				new Label(time.format(cutOff.getCutOffTime())).setParent(row);
				if (cutOff.getCutOffTimeTo() != null) {
					new Label(time.format(cutOff.getCutOffTimeTo())).setParent(row);
				} else {
					new Label("").setParent(row);
				}
				new Label(sdf.format(cutOff.getValueDate())).setParent(row);
			}

		};
	}
	
    /**
     * creating dynamic grid from Cutoff Redeem list 
     *
     */
	@SuppressWarnings("unchecked")
	private void cutOffList() {
		// Same pattern as distributionList: copies the cut-offs into a new list, with zero rows
		// when the entry is missing.
		List<CutOff> listCutOffs = (List<CutOff>) arg.get("listCutOffs"); 
	     
        List<CutOff> list = new ArrayList<CutOff>();
        CutOff cutOff = null;
        
        if (listCutOffs != null){
	        for (int i=0 ; i < listCutOffs.size() ; i++){ 
	        	cutOff =  listCutOffs.get(i);	        	
				list.add(cutOff);
	        } 
        }
        
        //adding list to modelList
        modelListCutOffRed = new ListModelList(list);
        
        //showing the model to grid
        gridCutOffRedemption.setModel(modelListCutOffRed);
        gridCutOffRedemption.setRowRenderer(createGridCutOffRedRowRenderer());
	}
	
	private SerializableRowRenderer createGridDisbursementRowRenderer() {
		// Disbursements have no "to" date or time, so only three cells are drawn: cut-off date,
		// cut-off time and value date, all required to be non-null.
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -6166994749500379069L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CutOff) data);

			}

			private void renderDataRow(Row row, CutOff cutOff)
					throws DraritorException {
				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
				SimpleDateFormat time = new SimpleDateFormat("HH:mm");
				
				new Label (sdf.format(cutOff.getCutOffDate())).setParent(row);
				new Label (time.format(cutOff.getCutOffTime())).setParent(row);
				new Label (sdf.format(cutOff.getValueDate())).setParent(row);
			}

		};
	}
	
    /**
     * creating dynamic grid from Disbursement list 
     *
     */
	@SuppressWarnings("unchecked")
	private void disbursementList() {
		// Same copy and bind pattern as the cut-off grid, for the separate disbursement list that
		// getProductObject later appends after the cut-offs.
		List<CutOff> listDisbursement = (List<CutOff>) arg.get("listDisbursement"); 
	     
        List<CutOff> list = new ArrayList<CutOff>();
        CutOff cutOff = null;
        
        if (listDisbursement != null){
	        for (int i=0 ; i < listDisbursement.size() ; i++){ 
	        	cutOff =  listDisbursement.get(i);	        	
				list.add(cutOff);
	        } 
        }
        
        //adding list to modelList
        modelListDisbursement = new ListModelList(list);
        
        //showing the model to grid
        gridDisbursement.setModel(modelListDisbursement);
        gridDisbursement.setRowRenderer(createGridDisbursementRowRenderer());
	}
	

    /**
     * copies the given quota list into a new list, empty if none is given
     *
     */
    @SuppressWarnings("unchecked")
	private List<ProductQuota> quotaList(List<ProductQuota> argQuota) {
	   // Each element is cast to ProductQuota as it is copied, so an element of another type
	   // throws ClassCastException.
	   List<ProductQuota> listQuota = argQuota; 
	   List<ProductQuota> list = new ArrayList<ProductQuota>();
       ProductQuota quota = null;
       
       if (listQuota != null){
	        for (Object addedQuota : listQuota) { 
	        	quota =  (ProductQuota) addedQuota;	        	
				list.add(quota);
	        } 
      }
       
      return list;
      
    }
    
    /**
     * creating dynamic grid
     * @return the draw up data for the grid
     * @see SerializableRowRenderer
     */
	private SerializableRowRenderer createGridFeeStructureRowRenderer() {
		// Draws a fee structure's name, its effective date and a view link that opens that row's
		// fee structure in a popup.
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 8775019631001856890L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (FeeStructure) data);

			}

			private void renderDataRow(Row row, final FeeStructure feeStructure)
					throws DraritorException {
				// The date pattern comes from FormatterUtil instead of the fixed pattern the
				// cut-off grid uses; a null effective date makes format throw.
				SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
				
				new Label(feeStructure.getFeeStructureName()).setParent(row);
				new Label(sdf.format(feeStructure.getEffectiveDate())).setParent(row);
				
				Div div = new Div();
				A view = new A(CommonFns.getLabel("lbl.common.view"));
				
				// The listener holds the fee structure of the row it was created for, so each link
				// opens its own row.
				view.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = 2475195772300150308L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals("onClick"))
							viewFeeStructure(feeStructure);
					}
				});
				
				view.setParent(div);
				div.setParent(row);
			}

		};
	}
	
    /**
     * creating dynamic grid from Fee Structure list 
     *
     */
	@SuppressWarnings("unchecked")
	private void feeStructureList() {
		// Copies the fee structures into a new list, with an empty grid when the entry is missing.
		List<FeeStructure> listFeeStructure = (List<FeeStructure>) arg.get("listFeeStructure"); 
	     
        List<FeeStructure> list = new ArrayList<FeeStructure>();
        FeeStructure feeStructure = null;
        
        if (listFeeStructure != null){
	        for (int i=0 ; i < listFeeStructure.size() ; i++){ 
	        	feeStructure =  listFeeStructure.get(i);	        	
				list.add(feeStructure);
	        } 
        }
        
        //adding list to modelList
        modelListFeeStructure = new ListModelList(list);
        
        //showing the model to grid
        gridFeeStructure.setModel(modelListFeeStructure);
        gridFeeStructure.setRowRenderer(createGridFeeStructureRowRenderer());
	}
	
    /**
     * opens the fee structure in a modal popup
     *
     * @param feeStructure
     */
	private void viewFeeStructure(FeeStructure feeStructure) {
		// Sends the chosen fee structure and the standing instruction label text to the popup
		// page.
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("feeStructure", feeStructure);	
		args.put("standingInstructionValue", lblStandingInstruction.getValue());
		// A null parent component is passed to createComponents; the window is then shown modal,
		// closable and at half the page width.
		Window win = (Window) Executions.createComponents(ResourceHelper.getUtResource("zul.utProductFeeStructurePopupView"),null, args);
		win.setClosable(true);
        win.setMaximized(false);
        win.setWidth("50%");
		try {
			// A failure to open the modal is only printed, and the confirmation page stays usable.
			win.doModal();
		} catch (Exception e2) {
			e2.printStackTrace();
		}
	}
    
    // grid rowRenderer
    private SerializableRowRenderer createGridRegionQuotaRowRenderer() {
        // The region, area and branch quota renderers draw the same four cells: branch name,
        // subscription quota amount, redemption quota unit and redemption quota amount.
        return new SerializableRowRenderer() {
            private static final long serialVersionUID = -3625822323592347589L;
            @Override
            public void render(Row row, Object data) throws Exception {
                renderDataRow(row, (ProductQuota) data);
            }

            private void renderDataRow(Row row, ProductQuota regionQuota) throws DraritorException {
            	// Amounts use the nominal decimal pattern and units use the integer pattern, both
            	// read from the resources for each row.
            	NumberFormat nominal = new DecimalFormat(ResourceHelper.getUtResource("format.decimal.nom"));
        		NumberFormat nominalSeparator = new DecimalFormat(ResourceHelper.getUtResource("format.decimal.int"));
            	BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");
            	// The branch name is loaded through the branch engine for each row, so the quota's
            	// branch id must resolve to a branch.
            	new Label(branchEngine.loadBranchDetail(regionQuota.getBranchId()).getBranchName()).setParent(row);
            	// A null quota value shows a blank cell, so every row keeps four cells.
            	if (regionQuota.getSubsQuotaAmount() !=null){
            		new Label(nominal.format(regionQuota.getSubsQuotaAmount())).setParent(row);
            	}else{
            		new Label("").setParent(row);
            	}
            	if (regionQuota.getRedmQuotaUnit() !=null){
            		new Label(nominalSeparator.format(regionQuota.getRedmQuotaUnit())).setParent(row);
            	}else{
            		new Label("").setParent(row);
            	}
            	if (regionQuota.getRedmQuotaAmount() !=null){
            		new Label(nominal.format(regionQuota.getRedmQuotaAmount())).setParent(row);
            	}else{
            		new Label("").setParent(row);
            	}
            	
            }
        };
    }
    
    private SerializableRowRenderer createGridAreaQuotaRowRenderer() {
        // Same layout and formats as the region quota renderer, applied to the area quota grid.
        return new SerializableRowRenderer() {
            private static final long serialVersionUID = -3625822323592347589L;
            @Override
            public void render(Row row, Object data) throws Exception {
                renderDataRow(row, (ProductQuota) data);
            }

            private void renderDataRow(Row row, ProductQuota areaQuota) throws DraritorException {
            	NumberFormat nominal = new DecimalFormat(ResourceHelper.getUtResource("format.decimal.nom"));
        		NumberFormat nominalSeparator = new DecimalFormat(ResourceHelper.getUtResource("format.decimal.int"));
            	BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");
            	// The area's display name is also loaded through the branch engine by the quota's
            	// branch id.
            	new Label(branchEngine.loadBranchDetail(areaQuota.getBranchId()).getBranchName()).setParent(row);
            	if (areaQuota.getSubsQuotaAmount() !=null){
            		new Label(nominal.format(areaQuota.getSubsQuotaAmount())).setParent(row);
            	}else{
            		new Label("").setParent(row);
            	}
            	if (areaQuota.getRedmQuotaUnit() !=null){
            		new Label(nominalSeparator.format(areaQuota.getRedmQuotaUnit())).setParent(row);
            	}else{
            		new Label("").setParent(row);
            	}
            	if (areaQuota.getRedmQuotaAmount() !=null){
            		new Label(nominal.format(areaQuota.getRedmQuotaAmount())).setParent(row);
            	}else{
            		new Label("").setParent(row);
            	}
            }
        };
    }
    
    private SerializableRowRenderer createGridBranchQuotaRowRenderer() {
        // Same layout and formats as the region quota renderer, applied to the branch quota grid.
        return new SerializableRowRenderer() {
            private static final long serialVersionUID = -3625822323592347589L;
            @Override
            public void render(Row row, Object data) throws Exception {
                renderDataRow(row, (ProductQuota) data);
            }

            private void renderDataRow(Row row, ProductQuota branchQuota) throws DraritorException {
            	NumberFormat nominal = new DecimalFormat(ResourceHelper.getUtResource("format.decimal.nom"));
        		NumberFormat nominalSeparator = new DecimalFormat(ResourceHelper.getUtResource("format.decimal.int"));
            	BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");
            	// The branch name comes from the branch engine by the quota's branch id, once per
            	// row.
            	new Label(branchEngine.loadBranchDetail(branchQuota.getBranchId()).getBranchName()).setParent(row);
            	if (branchQuota.getSubsQuotaAmount() !=null){
            		new Label(nominal.format(branchQuota.getSubsQuotaAmount())).setParent(row);
            	}else{
            		new Label("").setParent(row);
            	}
            	if (branchQuota.getRedmQuotaUnit() !=null){
            		new Label(nominalSeparator.format(branchQuota.getRedmQuotaUnit())).setParent(row);
            	}else{
            		new Label("").setParent(row);
            	}
            	if (branchQuota.getRedmQuotaAmount() !=null){
            		new Label(nominal.format(branchQuota.getRedmQuotaAmount())).setParent(row);
            	}else{
            		new Label("").setParent(row);
            	}
            	
            }
        };
    }
    
    protected SerializableRowRenderer createGridCashAccountRowRenderer() {
		// Draws bank name, branch name, account name, account number and a status cell for each
		// cash account.
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 1L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CashAccount) data);
			}
			
			private void renderDataRow(Row row, CashAccount cashAccount) {
				
				new Label(cashAccount.getBankName()).setParent(row);
				new Label(cashAccount.getBranchName()).setParent(row);
				new Label(cashAccount.getAccountName()).setParent(row);
				new Label(cashAccount.getAccountNo()).setParent(row);
				// A status equal to Yes shows the active label and any other value shows the
				// inactive label; the status must be non-null, since shortValue is called on it.
				new Label(cashAccount.getAccountStatus().shortValue() == BooleanStatus.Yes.getCode() ? CommonFns.getLabel("lbl.common.active") : CommonFns.getLabel("lbl.common.inactive")).setParent(row);
				// The counter increases each time a row is drawn, so it also counts rows drawn
				// again when the grid refreshes.
				indexSetTable++;
			}
		};
	}
}
