/*
 * Shows the signed-in user's pending unit trust product requests in three grids, one each for
 * create, update and delete, and opens a detail page when a row's product code is clicked.
 * doAfterCompose loads the pending approval records for each transaction type and binds them to
 * the grids through one shared row renderer. For each record the renderer deserializes the stored
 * Product, builds the detail page's argument map with getArgs, and adds a link, the submitter and
 * the submit time to the row. getArgs turns the product's codes, flags and amounts into display
 * labels and formatted strings, using lookup, reference and other engines fetched from the
 * application context. When a lookup fails, a notification page is opened and the label falls back
 * to an empty string.
 */
package draritor.avantrade.ut.web.product.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.Rounding;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Currency;
import draritor.avantrade.foundation.model.domain.Custodian;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.ProductType;
import draritor.avantrade.foundation.model.domain.Score;
import draritor.avantrade.foundation.model.engine.CurrencyEngine;
import draritor.avantrade.foundation.model.engine.CustodianEngine;
import draritor.avantrade.foundation.model.engine.LookupEngine;
import draritor.avantrade.foundation.model.engine.ProductTypeEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.constant.CoolingOfPriceType;
import draritor.avantrade.ut.model.constant.CutOffType;
import draritor.avantrade.ut.model.constant.DividendOption;
import draritor.avantrade.ut.model.constant.PricingType;
import draritor.avantrade.ut.model.domain.CutOff;
import draritor.avantrade.ut.model.domain.InvestmentManager;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.ProductQuota;
import draritor.avantrade.ut.model.engine.InvestmentManagerEngine;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.SimpleListModel;
import org.zkoss.zul.Window;

/**
 * This class for unit trust product outgoing tab
 *
 */
public class UTProductOutgoingComposer extends CommonComposer{

	private static final long serialVersionUID = 1L;		
	
	/**
	 * The approval main window that holds this tab; it is set in doAfterCompose and told which
	 * window is its summary.
	 */
	private AbstractMainWindowApproval parent;
	
	private Window winUTProductOutgoing;
	
	private Grid grdProductCreate;
	private Grid grdProductEdit;
	private Grid grdProductDelete;
	
    /**
     * Each model wraps the list of pending records for one transaction type, fetched once when the
     * page is composed.
     */
    private SimpleListModel createModel;
    private SimpleListModel editModel;
    private SimpleListModel deleteModel;
	
	/**
	 * The date pattern used for the trxDate argument; it is read once when the class loads.
	 */
	private static final String DATE_FORMAT_PROPERTIES = FormatterUtil.getDateFormat();
	
	/**
	 * The resource key of the detail page; ResourceHelper.getUtResource resolves it to the page
	 * path when a link is clicked.
	 */
	private static final String ZUL_OUTGOING_DETAIL_PAGE_NAME = "zul.utProductOutgoingDetail";
	
    private static final String INVESTMENT_MANAGER_ENGINE_ID="invEngine";
    private static final String LOOKUP_ENGINE_ID = "lookupEngine";
	private static final String PRODUCT_TYPE_ENGINE_ID = "productTypeEngine";
	private static final String CURRENCY_ENGINE_ID = "currencyEngine";
	private static final String CUSTODIAN_ENGINE_ID = "custodianEngine";
	
	/**
	 * A single static engine instance shared by all instances of this composer; it is looked up
	 * when the class is first loaded.
	 */
	private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
	
	/**
	 * Per-instance formatters: sdf formats product dates, and time formats the daily cut-off time.
	 */
	private SimpleDateFormat sdf= new SimpleDateFormat(FormatterUtil.getDateFormat());
	private SimpleDateFormat time = new SimpleDateFormat(FormatterUtil.getTimeFormat());
	/**
	 * The number patterns come from the unit trust resource bundle; nominal is used for amounts
	 * and units, nominalSeparator for counts such as investor limits, and percentage for the tax
	 * rate.
	 */
	private final NumberFormat nominal = new DecimalFormat(ResourceHelper.getUtResource("format.decimal.nom"));
	private final NumberFormat nominalSeparator = new DecimalFormat(ResourceHelper.getUtResource("format.decimal.int"));
	private final NumberFormat percentage = new DecimalFormat(ResourceHelper.getUtResource("format.decimal.percent"));
	
	/**
	 * This method use to initial condition
	 * @param comp the composed component
	 * @throws Exception
	 * */
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		// The superclass call must come first, because the window and grid fields are read right
		// after it.
		super.doAfterCompose(comp);
		// The tab window's parent must be an AbstractMainWindowApproval, or this cast throws a
		// ClassCastException and the page fails to compose.
		parent = (AbstractMainWindowApproval)winUTProductOutgoing.getParent();
		parent.setWinSummary(winUTProductOutgoing);
		
		// Each grid gets its own renderer instance, but all three render rows the same way; only
		// the model differs.
		grdProductCreate.setRowRenderer(getRowRenderer());
		grdProductEdit.setRowRenderer(getRowRenderer());
		grdProductDelete.setRowRenderer(getRowRenderer());
	
		// The same user id is used for all three queries, so each grid lists only the pending
		// transactions of the signed-in user.
		UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		int trxType = TransactionType.CREATE_UT_PRODUCT.getCode();
				
		// Add SimpleListModel
		List<AVMApplicationData> resultListCreate = avmEngine.getPendingTransactions(userId, trxType);
		createModel = new SimpleListModel(resultListCreate);	
		
		// trxType is reused. After the create query it switches to the update code, and then to
		// the delete code.
		trxType = TransactionType.UPDATE_UT_PRODUCT.getCode();
		List<AVMApplicationData> resultListEdit = avmEngine.getPendingTransactions(userId, trxType);
		editModel = new SimpleListModel(resultListEdit);
		
		trxType = TransactionType.DELETE_UT_PRODUCT.getCode();
		List<AVMApplicationData> resultListDelete = avmEngine.getPendingTransactions(userId, trxType);
		deleteModel = new SimpleListModel(resultListDelete);
		
		// The models are attached only after all three lists are loaded; attaching a model is what
		// makes the grid call the renderer for each record.
		grdProductCreate.setModel(createModel);
		grdProductEdit.setModel(editModel);
		grdProductDelete.setModel(deleteModel);
	}
	
	/**
	 * Builds the argument map for the detail page from one pending record. The product is rebuilt
	 * from the record's serialized data, and each field is turned into a label, a formatted string
	 * or a list. Keys ending in Label hold display text, while keys ending in Value keep the raw
	 * date for the page. title and trxDate are added even when the deserialized product is null,
	 * so the map is never empty.
	 */
	private Map<String, Object> getArgs(AVMApplicationData data) {
    	// The stored payload is cast straight to Product here, without the instanceof check the
    	// renderer does before calling this method.
    	Object serializedData = Serialization.deserializedObject(data.getSerializedData());
    	Product product = (Product)serializedData;
    	Map<String, Object> args = new HashMap<String, Object>();
    	
    	// A null product skips every product key, leaving only title and trxDate in the map.
    	if(product != null){
    		ProductTypeEngine productTypeEngine = (ProductTypeEngine)ContextHelper.getApplicationContext().getBean(
					PRODUCT_TYPE_ENGINE_ID);
    		
    		InvestmentManagerEngine investmentManagerEngine = (InvestmentManagerEngine)ContextHelper.getApplicationContext().getBean(
    				INVESTMENT_MANAGER_ENGINE_ID);
    		
			CurrencyEngine currencyEngine = (CurrencyEngine)ContextHelper.getApplicationContext().getBean(CURRENCY_ENGINE_ID);
			CustodianEngine custodianEngine = (CustodianEngine)ContextHelper.getApplicationContext().getBean(CUSTODIAN_ENGINE_ID);
			
    		args.put("productId", product.getProductId());
 	    	args.put("productCode", product.getProductCode());
 	    	args.put("productName", product.getProductName());
 	    	
 	    	// Each of the four lookups below follows the same pattern. A DraritorException opens
 	    	// the notification page with the message for its error code, and the object stays
 	    	// null. Its label then becomes an empty string, so building the map goes on after a
 	    	// failed lookup.
 	    	InvestmentManager investmentManager=null;
 	    	try {
 	 	    	investmentManager = investmentManagerEngine.loadInvestmentManagerdetail(
						product.getInvManagerId());
 	    	} catch (DraritorException e) {
 		    	Map<String, Object> errorArgs = new HashMap<String, Object>();
 		        errorArgs.put("title",CommonFns.getLabel("msg.common.systemerror"));
 		        errorArgs.put("Notification",MessageHelper.getMessage(e.getCode(), new Object[]{}));
 		        navigateTo(ResourceHelper.getUtResource("zul.notify"),errorArgs,winUTProductOutgoing);
	        }		
 	    	
 	    	args.put("investmentManagerLabel", investmentManager != null ? investmentManager.getFullName() : "");
 	    	ProductType productType = null;
 	    	try {
 	    		productType = productTypeEngine.loadProductTypeDetail(product.getProductType());
 	    	} catch (DraritorException e) {
	    	    Map<String, Object> errorArgs = new HashMap<String, Object>();
	            errorArgs.put("title",CommonFns.getLabel("msg.common.systemerror"));
	            errorArgs.put("Notification",MessageHelper.getMessage(e.getCode(), new Object[]{}));
	            navigateTo(ResourceHelper.getUtResource("zul.notify"),errorArgs,winUTProductOutgoing);
	        }
 	    	args.put("productTypeLabel", productType != null ? productType.getProductTypeName() : "");
 	    	
 	    	Currency currency =null;
 	    	try {
 	    		currency = currencyEngine.loadCurrencyDetail(product.getCurrency());
 	    	} catch (DraritorException e) {
 	    		Map<String, Object> errorArgs = new HashMap<String, Object>();
 	            errorArgs.put("title",CommonFns.getLabel("msg.common.systemerror"));
 	            errorArgs.put("Notification",MessageHelper.getMessage(e.getCode(), new Object[]{}));
 	            navigateTo(ResourceHelper.getUtResource("zul.notify"),errorArgs,winUTProductOutgoing);
 	    	}
 	    	args.put("currencyLabel", currency != null ? currency.getCurrencyName() : "");
			
 	    	Custodian custodian=null;
 	    	try {
 	    		custodian = custodianEngine.getCustodianById(product.getCustodyId());
 	    	} catch (DraritorException e) {
 	    		Map<String, Object> errorArgs = new HashMap<String, Object>();
 	            errorArgs.put("title",CommonFns.getLabel("msg.common.systemerror"));
 	            errorArgs.put("Notification",MessageHelper.getMessage(e.getCode(), new Object[]{}));
 	            navigateTo(ResourceHelper.getUtResource("zul.notify"),errorArgs,winUTProductOutgoing);
 	    	}
 	    	args.put("custodyBankLabel", custodian != null ? custodian.getFullName() : "");
 	    	
 	    	// Each segment's lookup value is followed by ", ". Two segments X and Y give the label
 	    	// "X, Y, ", and an empty segment list gives an empty string.
 	    	List <LookupDetail>custSegment = product.getCustomerSegments();
 			StringBuilder customerSegmentLabel = new StringBuilder();
 			for (LookupDetail lookupDetail : custSegment) {
 				customerSegmentLabel.append(getLookupValue(lookupDetail.getLookupDtlId()) + ", ");
 	        }
 			args.put("customerSegmentLabel", customerSegmentLabel.toString());
 			//Set Risk Profile
			if(null != product.getRiskProfileId()){
			    // The riskProfile key is set only when the product has a risk profile id; the
			    // detail page gets no entry at all otherwise.
			    args.put("riskProfile",getRiskProfile(product.getRiskProfileId())); 
			}
	    	args.put("isinCode", product.getIsinCode());
	    	args.put("bloombergCode", product.getBloombergCode());
	    	args.put("issuerProductCode", product.getIssuerProductCode());
	    	args.put("securitiesCommisionCode", product.getSeccomCode());
	    	args.put("externalCode", product.getExternalCode());
	    	args.put("unitTrustCategoryLabel", getLookupValue(product.getCategory()));
	    	// The launch date is formatted without a null check, unlike the offer, issue and
	    	// maturity dates below, which are added only when present.
	    	args.put("launchDateLabel", sdf.format(product.getLaunchDate()));
	    	args.put("launchDateValue", product.getLaunchDate());
	    	
	    	// Yes is chosen only when the stored code equals BooleanStatus.Yes; any other code,
	    	// not just the No code, gives No. The later yes/no flags follow the same rule.
	    	if (product.getTaxApplied().shortValue() == BooleanStatus.Yes.getCode()) {
	    		args.put("taxAppliedLabel", BooleanStatus.Yes);
	        }else {
	        	args.put("taxAppliedLabel", BooleanStatus.No);
	        }
	    	// The tax rate is stored as a fraction and shown as a percent. For example, 0.05 times
	    	// 100 gives 5.00, which is then formatted with the percentage pattern.
	    	args.put("taxRate", percentage.format(product.getTaxRate().multiply(new BigDecimal(100))));
	    	args.put("productCategoryLabel", getLookupValue(product.getProductCategory()));
	    	
	    	// Only the value 0 maps to Onshore; any other value is shown as Offshore.
	    	if (product.getOnshoreFlag().shortValue() == 0) {
	    		args.put("invesmentCategoryLabel","Onshore");
	        }
	    	else{
	    		args.put("invesmentCategoryLabel","Offshore");
	        }
	    	
	    	// The settlement period is shown as a day offset, so a period of 3 reads "T+3".
	    	args.put("settlementPeriodLabel", "T+" + product.getSettlementPeriod());
	    	
	    	// When a dividend option is set, it takes precedence. Codes other than REINVEST and
	    	// CASH all show as OPTIONAL. The older reinvest yes/no flag is used only when no
	    	// option is set.
	    	if(product.getDividendOption() != null) {
	    		if (product.getDividendOption().shortValue() == DividendOption.REINVEST.getCode()) {
		    		args.put("devidendReinvestedLabel", DividendOption.REINVEST);
		        }else if (product.getDividendOption().shortValue() == DividendOption.CASH.getCode()) {
		    		args.put("devidendReinvestedLabel", DividendOption.CASH);
		        }else{
		        	args.put("devidendReinvestedLabel", DividendOption.OPTIONAL);
		        }	
	    	}else{
	    		if (product.getReinvestDividend().shortValue() == BooleanStatus.Yes.getCode()) {
		    		args.put("devidendReinvestedLabel", BooleanStatus.Yes);
		        }else {
		        	args.put("devidendReinvestedLabel", BooleanStatus.No);
		        }	
	    	}
	    			   
	    	// Here 0 means Syariah, and every other value means Conventional.
	    	if (product.getSyariahFlag().shortValue() == 0) {
	    		args.put("classificationLabel", "Syariah");
	        }else{
	        	args.put("classificationLabel", "Conventional");
	        }
	    	
	    	//Set Standing Instruction
			if (product.getStandingInstruction().shortValue() == BooleanStatus.Yes.getCode()) {
				args.put("standingInstructionLabel", BooleanStatus.Yes);
	       }else {
	    	   args.put("standingInstructionLabel", BooleanStatus.No);
	       }
	    	
			//Set Active Status
	    	if (product.getActiveStatus().shortValue() == BooleanStatus.Yes.getCode()) {
	    		args.put("activeLabel", BooleanStatus.Yes);
	        }else {
	        	args.put("activeLabel", BooleanStatus.No);
	        }
	    	
	    	//Set CBEST Interface Flag
	    	if (product.getCbestInterfaceFlag().shortValue() == BooleanStatus.Yes.getCode()) {
	    		args.put("cbestLabel", BooleanStatus.Yes);
	        }else{
	        	args.put("cbestLabel", BooleanStatus.No);
	        }
	    	
	    	// Set Trading NAV Flag
	    	if (product.getTradingNAVFlag().shortValue() == BooleanStatus.Yes.getCode()) {
	    		args.put("tradingNAVLabel", BooleanStatus.Yes);
	        }else{
	        	args.put("tradingNAVLabel", BooleanStatus.No);
	        }
	    		
	    	
	    	if (product.getOfferPeriodFlag().shortValue() == BooleanStatus.Yes.getCode()) {
	    		args.put("offeringPeriodLabel", BooleanStatus.Yes);
	        }else{
	        	args.put("offeringPeriodLabel", BooleanStatus.No);
	        }	
	    	
	    	if(product.getStartOfferDate() != null){
	    		args.put("startOfferingPeriodLabel", sdf.format(product.getStartOfferDate()));
		    	args.put("startOfferingPeriodValue", product.getStartOfferDate());
	    	}

			if(product.getEndOfferDate() != null){
				args.put("endOfferingPeriodLabel", sdf.format(product.getEndOfferDate()));
		    	args.put("endOfferingPeriodValue", product.getEndOfferDate());
			}
	    	
	    	if(product.getIssueDate() != null ){
	    		args.put("issueDateLabel", sdf.format(product.getIssueDate()));
	    		args.put("issueDateValue", product.getIssueDate());
	    	}

	    	if (product.getMaturityDate() != null ){
	    		args.put("maturyDateLabel", sdf.format(product.getMaturityDate()));
	    		args.put("maturyDateValue", product.getMaturityDate());
	    	}
	    	
	    	// A missing employee minimum is shown as a formatted zero rather than left out. The
	    	// amounts after it are formatted without such a fallback.
	    	if (product.getMinEmployeeSubsAmount() != null ){
	    		args.put("minimumEmployeeSubscriptionAmount", nominal.format(product.getMinEmployeeSubsAmount()));
	    	}else{
	    		args.put("minimumEmployeeSubscriptionAmount", nominal.format(0L));
	    	}

	    	args.put("minimumSubscriptionAmount", nominal.format(product.getMinSubscriptionAmount()));
	    	args.put("maximumSubscriptionAmount", nominal.format(product.getMaxSubscriptionAmount()));
	    	args.put("minimumSubscriptionTopup", nominal.format(product.getMinSubscriptionTopup()));
	    	args.put("maximumSubscriptionTopup", nominal.format(product.getMaxSubscriptionTopup()));
	    	args.put("minimumRedemptionUnit", nominal.format(product.getMinRedemptionUnit()));
	    	args.put("minimumRedemptionAmount", nominal.format(product.getMinRedemptionAmount()));
	    	args.put("maximumRedemptionUnit", nominal.format(product.getMaxRedemptionUnit()));
	    	args.put("maximumRedemptionAmount", nominal.format(product.getMaxRedemptionAmount()));
	    	args.put("minimumSwitchingUnit", nominal.format(product.getMinSwitchingUnit()));
	    	args.put("minimumSwitchingAmount", nominal.format(product.getMinSwitchingAmount()));
	    	args.put("maximumSwitchingUnit", nominal.format(product.getMaxSwitchingUnit()));
	    	args.put("maximumSwitchingAmount", nominal.format(product.getMaxSwitchingAmount()));
	    	args.put("minimumSubscriptionAmount", nominal.format(product.getMinSubscriptionAmount()));
	    	args.put("minimumBalanceAfterRedemptionUnit", nominal.format(product.getMinBalAfterRedemption()));
	    	args.put("minimumBalanceAfterSwitchingUnit", nominal.format(product.getMinBalAfterSwitching()));
	    	args.put("minimumInvestor", nominalSeparator.format(product.getMinInvestor()));
	    	args.put("maximumInvestor", nominalSeparator.format(product.getMaxInvestor()));
	    	args.put("initialNAV", nominal.format(product.getInitialNav()));
	    	
	    	// If the pricing type matches none of the three known codes, no pricingTypeLabel key
	    	// is added.
	    	if (product.getPricingType().shortValue() == PricingType.SINGLE_NAV.getCode()) {
	    		args.put("pricingTypeLabel", PricingType.SINGLE_NAV.getValue());
	        }else if(product.getPricingType().shortValue() == PricingType.DUAL_NAV.getCode()){	
	        	args.put("pricingTypeLabel",  PricingType.DUAL_NAV.getValue());
	        }else if(product.getPricingType().shortValue() == PricingType.FIX_NAV.getCode()){
	        	args.put("pricingTypeLabel", PricingType.FIX_NAV.getValue());
	        }
	    	
	    	// The fixed NAV is formatted whatever the pricing type is, not only for FIX_NAV.
	    	args.put("fixedNavValue", nominal.format(product.getFixedNav()));

	    	args.put("maximumUnit", nominal.format(product.getMaxUnit()));
	    	// Stored fractions become percentages here. For example, a max unit share of 0.25
	    	// gives 25 before formatting with the nominal pattern. The redemption limit below
	    	// works the same way.
	    	args.put("maximumUnitPercentage", nominal.format(product.getMaxUnitPctg().multiply(new BigDecimal(100))));
	    	args.put("quotaUnit", nominal.format(product.getQuotaUnit()));
	    	args.put("quotaAmount", nominal.format(product.getQuotaAmount()));
	    	args.put("redemptionMaxLimitPercentage", nominal.format(product.getMaxRedemptionLimitPctg().multiply(new BigDecimal(100))));
	    	args.put("maxNumberOfSubscriptionWithinAYear", nominalSeparator.format(product.getMaxSubscriptionYearly()));
	    	args.put("maxNumberOfRedemptionWithinAYear", nominalSeparator.format(product.getMaxRedemptionYearly()));
	    	args.put("maxNumberOfSwitchingWithinAYear", nominalSeparator.format(product.getMaxSwitchingYearly()));

	    	// The AUM and allow flags are passed as plain booleans, presumably for checkboxes on
	    	// the detail page, while the other flags are passed as BooleanStatus values.
	    	if (product.getAumSubscription().shortValue() == BooleanStatus.Yes.getCode()) {
	    		args.put("checkAumSubs", true);
	    	}else{
	    		args.put("checkAumSubs", false);
	    	}
	    	
	    	if (product.getAumRedemption().shortValue() == BooleanStatus.Yes.getCode()) {
	    		args.put("checkAumRed", true);
	    	}else{
	    		args.put("checkAumRed", false);
	    	}
	    	
	    	if (product.getAumSwitching().shortValue() == BooleanStatus.Yes.getCode()) {
	    		args.put("checkAumSwitch", true);
	    	}else{
	    		args.put("checkAumSwitch", false);
	    	}
	    	
	    	if (product.getAumBroughtForward().shortValue() == BooleanStatus.Yes.getCode()) {
	    		args.put("checkAumBrought", true);
	    	}else{
	    		args.put("checkAumBrought", false);
	    	}
	    	
	    	if (product.getAumDividend().shortValue() == BooleanStatus.Yes.getCode()) {
	    		args.put("checkAumDividen", true);
	    	}else{
	    		args.put("checkAumDividen", false);
	    	}
	    	
	    	if (product.getAumAccrued().shortValue() == BooleanStatus.Yes.getCode()) {
	    		args.put("checkAumAccrued", true);
	    	}else{
	    		args.put("checkAumAccrued", false);
	    	}
	    	
	    	if (product.getAllowSubscription().shortValue() == BooleanStatus.Yes.getCode()) {
	    		args.put("checkAllowSubs", true);
	    	}else{
	    		args.put("checkAllowSubs", false);
	    	}
	    	
	    	if (product.getAllowRedemption().shortValue() == BooleanStatus.Yes.getCode()) {
	    		args.put("checkAllowRed", true);
	    	}else{
	    		args.put("checkAllowRed", false);
	    	}
	    	
	    	if (product.getAllowSwitching().shortValue() == BooleanStatus.Yes.getCode()) {
	    		args.put("checkAllowSwitch", true);
	    	}else{
	    		args.put("checkAllowSwitch", false);
	    	}
	    	
	    	//Set Retry Flag
	    	if (product.getRetryFlag().shortValue() == BooleanStatus.Yes.getCode()) {
	    		args.put("retryFlag", BooleanStatus.Yes);
	        }else {
	        	args.put("retryFlag", BooleanStatus.No);
	        }
	    	
			// maxRetry is added only when it is set, so the page has no entry when the product has
			// no retry limit.
			if(product.getMaxRetry() != null) {
				args.put("maxRetry", product.getMaxRetry());	
			}

	    	args.put("coolingOffPeriod", product.getCoolingPeriod());
	    	
	    	// Only the InitialPrice code gives the initial price label; any other code is shown as
	    	// the market price label.
	    	if (product.getCoolingOffPrice().shortValue() == CoolingOfPriceType.InitialPrice.getCode()) {
	    		args.put("coolingOffPriceLabel", CommonFns.getLabel(CoolingOfPriceType.InitialPrice.getLabel()));
	        }else {
	        	args.put("coolingOffPriceLabel", CommonFns.getLabel(CoolingOfPriceType.MarketPrice.getLabel()));
	        }
	    	
	    	if (product.getRefundSubscriptFee().shortValue() == BooleanStatus.Yes.getCode()) {
	    		args.put("refundSubsFeeLabel", BooleanStatus.Yes);
			}else{
				args.put("refundSubsFeeLabel", BooleanStatus.No);
			}
	    	
	    	if (product.getRefundTaxFee().shortValue() == BooleanStatus.Yes.getCode()) {
	    		args.put("refundTaxFeeLabel",  BooleanStatus.Yes);
			}else{
				args.put("refundTaxFeeLabel", BooleanStatus.No);
			}
	     
	    	args.put("subscriptionAccountName", product.getSubsAccountName());
	    	args.put("subscriptionAccoutNumber", product.getSubsAccountNo());
	    	args.put("redemptionAccountName", product.getRedmAccountName());
	    	args.put("redemptionAccountNumber", product.getRedmAccountNo());
	    	args.put("feeAccountName", product.getFeeAccountName());
	    	args.put("feeAccountNumber", product.getFeeAccountNo());
	    	args.put("tempSavingAccountName", product.getTempSavingAccountName());
	    	args.put("tempSavingAccountNumber", product.getTempSavingAccountNo());
	    	args.put("fundCashAccountName", product.getFundCashAccountName());
	    	args.put("fundCashAccountNumber", product.getFundCashAccountNo());

	    	// As with pricing type, a rounding code outside UP, DOWN and HALF adds no key. The
	    	// same holds for the units and amount rounding below.
	    	if (product.getPricingRounding().shortValue() == Rounding.ROUNDING_UP.getCode()) {
	    		args.put("pricingRounding",  Rounding.ROUNDING_UP.getValue());
			}else if (product.getPricingRounding().shortValue() == Rounding.ROUNDING_DOWN.getCode()) {
				args.put("pricingRounding",  Rounding.ROUNDING_DOWN.getValue());
			}else if (product.getPricingRounding().shortValue() == Rounding.ROUNDING_HALF.getCode()) {
				args.put("pricingRounding",  Rounding.ROUNDING_HALF.getValue());
			}		

	    	args.put("navToleranceCheck", product.getNavTolerance());
	    	
	    	if (product.getUnitRounding().shortValue() == Rounding.ROUNDING_UP.getCode()) {
	    		args.put("unitsRounding",  Rounding.ROUNDING_UP.getValue());
			}else if (product.getUnitRounding().shortValue() == Rounding.ROUNDING_DOWN.getCode()) {
				args.put("unitsRounding",  Rounding.ROUNDING_DOWN.getValue());
			}else if (product.getUnitRounding().shortValue() == Rounding.ROUNDING_HALF.getCode()) {
				args.put("unitsRounding",  Rounding.ROUNDING_HALF.getValue());
			}	
	    	
	    	if (product.getAmountRounding().shortValue() == Rounding.ROUNDING_UP.getCode()) {
	    		args.put("amountRounding",  Rounding.ROUNDING_UP.getValue());
			}else if (product.getAmountRounding().shortValue() == Rounding.ROUNDING_DOWN.getCode()) {
				args.put("amountRounding", Rounding.ROUNDING_DOWN.getValue());
			}else if (product.getAmountRounding().shortValue() == Rounding.ROUNDING_HALF.getCode()) {
				args.put("amountRounding", Rounding.ROUNDING_HALF.getValue());
			}

	    	// The decimal places are turned into strings with toString, not with a number format,
	    	// so 4 is passed as "4".
	    	args.put("pricingDecimal", product.getPricingDecimal().toString());
	    	args.put("unitsDecimal", product.getUnitDecimal().toString());
	    	args.put("amountDecimal", product.getAmountDecimal().toString());
	    	args.put("delimiterLabel",getLookupValue(product.getFsDelimiter()));
	    	
	    	args.put("institutionFlagLabel",getLookupValue(product.getFsInstitution()));
			
			if (product.getFsHeaderFlag().shortValue() == BooleanStatus.Yes.getCode()) {
				args.put("hasHeaderLabel", BooleanStatus.Yes);
		    }else {
		    	args.put("hasHeaderLabel", BooleanStatus.No);
		    }
			
			args.put("extension", product.getFsExtention());
			
			// Both the formatted time and the raw time are added only when a daily cut-off time is
			// set.
			if (product.getDailyCutOffTime() != null){
				args.put("dailyCutOffTimeLabel",time.format(product.getDailyCutOffTime()));
				args.put("dailyCutOffTimeValue",product.getDailyCutOffTime());
			}

			// Each cut-off is copied into a new CutOff that holds only the fields the detail page
			// shows. The product's own objects are not put in the map.
			List<CutOff> cutOffRedemptionList = new ArrayList<CutOff>();
			List<CutOff> cutOffDisbursementList = new ArrayList<CutOff>();

			if(product.getCutOffs().size() > 0){
				List<CutOff> cutOffList = product.getCutOffs();
				for (CutOff cutOff : cutOffList) {
					// Only the CutOffRedemption code counts as redemption. Every other type goes
					// to the disbursement list, which also drops the date-to and time-to fields.
					if(cutOff.getCutOffType().equals(CutOffType.CutOffRedemption.getCode())){
						CutOff cutOffRedemption = new CutOff();
						cutOffRedemption.setCutOffDate(cutOff.getCutOffDate());
						cutOffRedemption.setCutOffDateTo(cutOff.getCutOffDateTo());
						cutOffRedemption.setCutOffTime(cutOff.getCutOffTime());
						cutOffRedemption.setCutOffTimeTo(cutOff.getCutOffTimeTo());
						cutOffRedemption.setValueDate(cutOff.getValueDate());
						cutOffRedemptionList.add(cutOffRedemption);
					}
					else{
						CutOff cutOffDisbursement = new CutOff();
						cutOffDisbursement.setCutOffDate(cutOff.getCutOffDate());
						cutOffDisbursement.setCutOffTime(cutOff.getCutOffTime());
						cutOffDisbursement.setValueDate(cutOff.getValueDate());
						cutOffDisbursementList.add(cutOffDisbursement);
					}
				}
			}

			args.put("listCutOffs", cutOffRedemptionList);
			args.put("listDisbursement", cutOffDisbursementList);

			// Quota Setup
			List<ProductQuota> regionQuotaList = new ArrayList<ProductQuota>();
			List<ProductQuota> areaQuotaList = new ArrayList<ProductQuota>();
			List<ProductQuota> branchQuotaList = new ArrayList<ProductQuota>();
			// Quotas are split by level. Level 1 goes to region, 2 to area and 3 to branch, and
			// quotas at any other level are left out of all three lists.
			if (product.getProductQuotas() != null && !product.getProductQuotas().isEmpty()){
				List<ProductQuota> productQuotaList = product.getProductQuotas();
				for (ProductQuota productQuota : productQuotaList) {
					// The level is compared with a boxed short, so the match depends on
					// getQuotaLevel returning a Short with the same value.
					if (productQuota.getQuotaLevel().equals((short) 1)){
						regionQuotaList.add(productQuota);
					} else if (productQuota.getQuotaLevel().equals((short) 2)){
						areaQuotaList.add(productQuota);
					} else if (productQuota.getQuotaLevel().equals((short) 3)){
						branchQuotaList.add(productQuota);
					}
				}
			}

			args.put("listRegionQuota", regionQuotaList);
			args.put("listAreaQuota", areaQuotaList);
			args.put("listBranchQuota", branchQuotaList);

			args.put("listFeeStructure", product.getFeeStructures());

			args.put("listBranch",product.getDistributionBranches());
			args.put("cashAccountList",product.getCashAccounts());
			args.put("AVMData", data);

			// For a create request the submitter is the creator. For update and delete requests it
			// is the last updater; the row renderer uses the same rule.
			String submitterName = "";
			if (data.getTrxType() == TransactionType.CREATE_UT_PRODUCT.getCode()) {
				submitterName = product.getCreatedBy();
			} else {
				submitterName = product.getLastUpdatedBy();
			}
			args.put("submitterName", submitterName);
 	    }

		args.put("title",CommonFns.getLabel("lbl.ut.product.title.outgoing"));

		// The transaction date uses only the date pattern, while the grid row shows the same
		// submit time with the date-time pattern.
		SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT_PROPERTIES);
 		args.put("trxDate", format.format(data.getSubmitTime()));

    	return args;
    }
	
	/**
	 * Returns a link labelled with the product code that opens the given page with args. The map
	 * is built when the row is rendered, so a click shows the product as it stood at that moment,
	 * without another lookup.
	 */
	private A createDataLink(final Product product, final String zulName, final Map<String, Object> args) {
    	A link = new A (product.getProductCode());
    	// The listener is serializable, like the renderer, which lets the ZK component tree that
    	// holds it be serialized too.
    	link.addEventListener(Events.ON_CLICK,new SerializableEventListener() {
			
			/**
			 * Added for add serial version UID
			 */
			private static final long serialVersionUID = 2212995037404852764L;

			@Override
			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();
    			// The listener is registered only for ON_CLICK, so this check always passes for
    			// events that reach it.
    			if(eventName.equals(Events.ON_CLICK)){
    				navigateTo(ResourceHelper.getUtResource(zulName),args,winUTProductOutgoing);
    			}
			}
    	});
     	return link;
    }
	
	/**
	 * Builds the renderer shared by the three grids. Each row gets three cells in order: product
	 * link, submitter name and submit time. The column layout in the page must follow that order.
	 */
	private SerializableRowRenderer getRowRenderer() {
		SerializableRowRenderer rowRenderer = new SerializableRowRenderer() {
		
			/**
			 * Added for add serial version UID
			 */
			private static final long serialVersionUID = -8486498961001610999L;

			@Override
			public void render(Row row, Object data) throws Exception {
				// The model holds only AVMApplicationData records, so this cast holds for every
				// row these grids render.
				renderRow(row, (AVMApplicationData) data);
			}
			
			private void renderRow(Row row, AVMApplicationData data) {
				// The payload is deserialized once here and again inside getArgs, so each row is
				// decoded twice.
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				// Records whose payload is not a Product get no cells and are handled by the else
				// branch below.
				if(serializedData instanceof Product){
					Product product = (Product)serializedData;
					String submitterName = "";
					if (data.getTrxType() == TransactionType.CREATE_UT_PRODUCT.getCode()) {
						submitterName = product.getCreatedBy();
					} else {
						submitterName = product.getLastUpdatedBy();
					}
					// A new formatter is made for each row, so no SimpleDateFormat instance is
					// shared between rows.
					SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());
		 			  
	    	    	// getArgs runs while the row is rendered, so every lookup for a record is done
	    	    	// when the grid draws it, not when the link is clicked.
	    	    	createDataLink(product, ZUL_OUTGOING_DETAIL_PAGE_NAME, getArgs(data)).setParent(row);
	    	    	new Label(submitterName).setParent(row);
	    	    	new Label(format.format(data.getSubmitTime())).setParent(row);
				}else {
					// Detaching the row removes it from the grid, so a record that is not a
					// product shows no row at all.
					row.setParent(null);
					row = null;
				}
			}
		};
		return rowRenderer;
	}
	
	/**
	 * This method for get Lookup Parameter Information Detail
	 * @param lookupDetailId
	 * @return the lookupParameter information
	 * @see draritor.avantrade.foundation.model.engine.LookupEngine #loadLookupdetail(java.util.UUID)
	 * */
	public String getLookupValue(UUID lookupDetailId)
	{
		// The engine is fetched from the application context by bean id on each call; getArgs can
		// call this method several times for one product.
		LookupEngine lookupEngine = (LookupEngine)ContextHelper.getApplicationContext().getBean(LOOKUP_ENGINE_ID);
		LookupDetail lookupDetail;
		// Returns an empty string both when the lookup finds nothing and when it throws, so
		// callers can always put the result in the map.
		String lookupValue = "";
		Map<String, Object> args = null;
		
		try {
			lookupDetail = lookupEngine.loadLookupdetail(lookupDetailId);
			// A null detail is treated like a missing lookup and leaves the value empty, without
			// showing a notification.
			if(lookupDetail != null){
				lookupValue = lookupDetail.getLookupValue();
			}
		} catch (DraritorException e) {
			// On a lookup error the notification page is opened with the message for the error's
			// code, and the method still returns the empty string.
			args= new HashMap<String, Object>();
		    args.put("title",CommonFns.getLabel("msg.common.systemerror"));
		    args.put("Notification",MessageHelper.getMessage(e.getCode(), new Object[]{}));
		    navigateTo(ResourceHelper.getUtResource("zul.notify"),args,winUTProductOutgoing);
		}
		
		// For example, if the category lookup throws, unitTrustCategoryLabel is set to an empty
		// string after the notification is shown.
		return lookupValue;
	}

    /**
	 * Get risk profile name from Risk Profile ID
	 * @param riskProfileId			Risk profile ID
	 * @return riskProfile			Risk profile name
	 * @see draritor.avantrade.foundation.model.engine.ReferenceLookupEngine#getScoreById(java.util.UUID)
	 */
	public String getRiskProfile(UUID riskProfileId){
		// This bean is fetched by its literal name, not through one of the id constants above.
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		Score score;
		String riskProfile = "";
		try {
			// The risk profile id refers to a Score, and the score's name is used as the profile
			// label.
			score = refEngine.getScoreById(riskProfileId);
			if(score != null){
				riskProfile = score.getScoreName();
			}
		} catch (DraritorException e) {
			// Errors are handled as in getLookupValue: a notification is opened, and the empty
			// name is returned so that getArgs can go on.
			Map<String, Object> args = new HashMap<String, Object>();
			 args.put("title",CommonFns.getLabel("msg.common.systemerror"));
			 args.put("Notification",MessageHelper.getMessage(e.getCode(), new Object[]{}));
			 navigateTo(ResourceHelper.getUtResource("zul.notify"), args, winUTProductOutgoing);
		}
		// An unknown id returns an empty string, so the riskProfile key still gets a value, but an
		// empty one.
		return riskProfile;
	}
}
