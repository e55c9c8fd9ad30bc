/*
 * Lists the unit trust product requests waiting on the signed-in approver and builds the detail
 * pages those requests open. On compose it asks the approval engine for pending create, update and
 * delete product transactions, keeps only entries whose payload deserializes to a Product, and
 * loads each kind into its own grid. Each grid's row renderer puts a link on the product code. The
 * link carries an argument map built at render time. getArgs flattens one product into display
 * labels and raw values for the create and delete page. getEditArgs does the same for the
 * submitted product and for the stored version loaded by id, for the update page. Lookup,
 * risk-profile and other engine calls open a notify page on failure.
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
import draritor.avantrade.ut.model.engine.ProductEngine;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.SimpleListModel;
import org.zkoss.zul.Window;

public class UTProductApprovalComposer extends CommonComposer {

    private static final long serialVersionUID = 1L;

    
	/**
	 * Window that hosts this screen. doAfterCompose takes it from the approval window's parent and
	 * hands it the approval window through setWinSummary; nothing else in this class reads it
	 * afterwards.
	 */
	private AbstractMainWindowApproval parent;
    /**
     * Root window of this screen. It must already be set when super.doAfterCompose returns,
     * because the next step reads its parent. It is also the owner passed to every navigateTo call
     * here, both the detail links and the notify page opened on engine failures.
     */
    private Window winUTProductApproval;
    /**
     * One grid per request kind: create, update and delete. Each grid gets its row renderer first
     * and then a model built from the matching filtered pending list.
     */
    private Grid grdProductCreate;
    private Grid grdProductEdit;
	private Grid grdProductDelete;
    /**
     * Models kept as fields after doAfterCompose wraps the three filtered lists. They hold
     * AVMApplicationData entries, not products, so each renderer deserializes the payload again
     * for every row it draws.
     */
    private SimpleListModel createModel;
    private SimpleListModel editModel;
	private SimpleListModel deleteModel;
	
    /**
     * Spring bean names resolved through ContextHelper's application context. Engines are fetched
     * by these names inside each method call rather than held in fields, so every row render looks
     * them up again.
     */
    private static final String PRODUCT_ENGINE_ID = "utProductEngine";
    private static final String INVESTMENT_MANAGER_ENGINE_ID = "invEngine";
    private static final String LOOKUP_ENGINE_ID = "lookupEngine";
    private static final String PRODUCT_TYPE_ENGINE_ID = "productTypeEngine";
    private static final String CURRENCY_ENGINE_ID = "currencyEngine";
    private static final String CUSTODIAN_ENGINE_ID = "custodianEngine";
    /**
     * Used only by getRiskProfile and passed exactly as written, with a capital first letter,
     * unlike the other bean names above.
     */
    private static final String REFERENCE_LOOKUP_ENGINE_ID = "ReferenceLookupEngine";
    /**
     * Date pattern read once when the class loads. getArgs and getEditArgs use it for trxDate, so
     * the detail page shows the action date without a time, while grid rows format the same action
     * time with the date-time pattern.
     */
    private static final String DATE_FORMAT_PROPERTIES = FormatterUtil.getDateFormat();
   
    /**
     * Resource keys resolved through ResourceHelper.getUtResource only when a link is clicked.
     * Create and delete requests resolve the same key and so open the same detail page; updates
     * use a separate key for the page that takes the old and new values.
     */
    private static final String ZUL_APPROVE_SUBMIT_PAGE_NAME = "zul.utProductApprovalDetail";
    private static final String ZUL_APPROVE_UPDATE_PAGE_NAME = "zul.utProductApprovalEditDetail";
    private static final String ZUL_APPROVE_DELETE_PAGE_NAME = "zul.utProductApprovalDetail";
    
    /**
     * Date and time formatters for product fields: launch, offer, issue and maturity dates use
     * sdf, and the daily cut-off uses time. Both belong to the composer instance and serve getArgs
     * and getEditArgs.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
	private SimpleDateFormat time = new SimpleDateFormat(FormatterUtil.getTimeFormat());
	/**
	 * Approval engine fetched once when the class loads and shared by every instance.
	 * doAfterCompose uses it to list the approver's pending requests.
	 */
	private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
	/**
	 * Pattern for money amounts, unit counts and NAV values, read from the unit trust resources
	 * when the class loads and applied to most limit labels.
	 */
	private static final NumberFormat nominal = new DecimalFormat(ResourceHelper.getUtResource("format.decimal.nom"));
	/**
	 * Pattern for whole counts: minimum and maximum investors and the yearly caps on
	 * subscriptions, redemptions and switches.
	 */
	private static final NumberFormat nominalSeparator = new DecimalFormat(ResourceHelper.getUtResource("format.decimal.int"));
	/**
	 * Pattern for percentages. Stored fractions are multiplied by 100 before this format is
	 * applied, so a stored tax rate of 0.05 becomes 5.00 and is then formatted.
	 */
	private static final NumberFormat percentage = new DecimalFormat(ResourceHelper.getUtResource("format.decimal.percent"));
	
	/**
	 * Only the quota step of getArgs writes to this logger; the engine failures caught elsewhere
	 * open the notify page instead of logging.
	 */
	private static final Logger log = LogManager.getLogger(UTProductApprovalComposer.class);
	
    /**
     * Sets up the screen once ZK has composed it. It links to the parent window, installs the
     * three row renderers, gathers the signed-in approver's pending product requests and loads
     * each grid with its share.
     */
    @Override
    public void doAfterCompose(Component comp) throws Exception {
        // Runs first because the component fields, winUTProductApproval and the three grids among
        // them, are read right after this and must already be set.
        super.doAfterCompose(comp);
        // The approval window's parent must be an AbstractMainWindowApproval; any other parent
        // makes this cast throw, and the screen does not load.
        parent = (AbstractMainWindowApproval)winUTProductApproval.getParent();
        parent.setWinSummary(winUTProductApproval);

        // Renderers are installed before the models so that the rows drawn when each model is set
        // already go through them.
        grdProductCreate.setRowRenderer(getSubmitRowRenderer());
        grdProductEdit.setRowRenderer(getEditRowRenderer());
        grdProductDelete.setRowRenderer(getDeleteRowRenderer());
        
		// The authenticated user's id is the approver id for all three queries below.
		UUID approverId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();

		// One query per transaction type. The second and third results are appended to the list
		// returned by the first call, so that list must accept addAll.
		int trxType = TransactionType.CREATE_UT_PRODUCT.getCode();
		List<AVMApplicationData> resultList = avmEngine.getPendingApprovalByApproverIdAndTrxType(approverId, trxType);
		trxType = TransactionType.UPDATE_UT_PRODUCT.getCode();
		resultList.addAll(avmEngine.getPendingApprovalByApproverIdAndTrxType(approverId, trxType));
		trxType = TransactionType.DELETE_UT_PRODUCT.getCode();
		resultList.addAll(avmEngine.getPendingApprovalByApproverIdAndTrxType(approverId, trxType));

        // Buckets for the three grids, filled by transaction type in the loop below.
        List<AVMApplicationData> createList = new ArrayList<AVMApplicationData>();
        List<AVMApplicationData> editList = new ArrayList<AVMApplicationData>();
        List<AVMApplicationData> deleteList = new ArrayList<AVMApplicationData>();
        

		// Sorts each pending request into its bucket by transaction type. A type outside the three
		// product codes matches no branch and is dropped.
		for (AVMApplicationData data : resultList) {
			int tType = data.getTrxType();

			if (tType == TransactionType.CREATE_UT_PRODUCT.getCode()) {
				// A request is kept only if its serialized payload deserializes to a Product.
				// Anything else, including a null result, is left out of every grid. The same
				// payload is deserialized again when the row renders and when its arguments are
				// built.
				if(Serialization.deserializedObject(data.getSerializedData()) instanceof Product ){
					createList.add(data);
				}
			} else if (tType == TransactionType.UPDATE_UT_PRODUCT.getCode()) {
				if(Serialization.deserializedObject(data.getSerializedData()) instanceof Product ){
					editList.add(data);
				}
				
			} else if (tType == TransactionType.DELETE_UT_PRODUCT.getCode()) {
				if(Serialization.deserializedObject(data.getSerializedData()) instanceof Product ){
					deleteList.add(data);
				}
				
			}
		}
		
		// Each list is wrapped in its own model and kept in a field. Setting the models on the
		// grids below makes ZK draw one row per entry through the renderer already installed.
		createModel = new SimpleListModel(createList);
		editModel = new SimpleListModel(editList);
		deleteModel = new SimpleListModel(deleteList);

        grdProductCreate.setModel(createModel);
        grdProductEdit.setModel(editModel);
        grdProductDelete.setModel(deleteModel);
    }

	/**
	 * Builds the argument map for the create and delete detail page. Most fields go in as a
	 * display label, and many also go in as a raw value. Engines turn ids into names. If the
	 * payload deserializes to null, an empty map is returned. Both callers check for Product
	 * before calling, so a payload of another type never reaches the cast.
	 */
	private Map<String, Object> getArgs(AVMApplicationData data) {
		Object serializedData = Serialization.deserializedObject(data.getSerializedData());
		Product product = (Product) serializedData;
		Map<String, Object> args = new HashMap<String, Object>();
		if (product != null) {
			
			// Engines are fetched by bean name on every call; nothing is cached between rows.
			ProductTypeEngine productTypeEngine = (ProductTypeEngine) ContextHelper.getApplicationContext().getBean(PRODUCT_TYPE_ENGINE_ID);
			InvestmentManagerEngine investmentManagerEngine = (InvestmentManagerEngine) ContextHelper.getApplicationContext().getBean(INVESTMENT_MANAGER_ENGINE_ID);
			CurrencyEngine currencyEngine = (CurrencyEngine) ContextHelper.getApplicationContext().getBean(CURRENCY_ENGINE_ID);
			CustodianEngine custodianEngine = (CustodianEngine) ContextHelper.getApplicationContext().getBean(CUSTODIAN_ENGINE_ID);
			
			args.put("productId", product.getProductId());
			args.put("productCode", product.getProductCode());
			args.put("productName", product.getProductName());
			// The investment manager is loaded by its id. If the engine throws, the notify page
			// opens with the system error title and the message for the exception's code. Product
			// type, currency and custodian below follow the same load-then-notify pattern.
			InvestmentManager investmentManager = null;
			try {
				investmentManager = investmentManagerEngine.loadInvestmentManagerdetail(product.getInvManagerId());
			} catch (DraritorException e) {
				args = new HashMap<String, Object>();
				args.put("title", CommonFns.getLabel("msg.common.systemerror"));
				args.put("Notification",MessageHelper.getMessage(e.getCode()));
				
				navigateTo(ResourceHelper.getUtResource("zul.notify"), args, winUTProductApproval);
			}
			// The label falls back to the text Missing whenever no manager was loaded, whether the
			// engine returned null or threw.
			String investmentManagerFullName = "Missing";
			if(investmentManager != null) {
				investmentManagerFullName = investmentManager.getFullName(); 
			}
			args.put("investmentManagerLabel", investmentManagerFullName);
			
			ProductType productType = null;
			try {
				productType = productTypeEngine.loadProductTypeDetail(product.getProductType());
			} catch (DraritorException e) {
				args = new HashMap<String, Object>();
				args.put("title", CommonFns.getLabel("msg.common.systemerror"));
				args.put("Notification",MessageHelper.getMessage(e.getCode()));
				
				navigateTo(ResourceHelper.getUtResource("zul.notify"), args, winUTProductApproval);
			}
			args.put("productTypeLabel", productType.getProductTypeName());
			
			Currency currency = null;
			try {
				currency = currencyEngine.loadCurrencyDetail(product.getCurrency());
			} catch (DraritorException e) {
				args = new HashMap<String, Object>();
				args.put("title", CommonFns.getLabel("msg.common.systemerror"));
				args.put("Notification",MessageHelper.getMessage(e.getCode()));
				
				navigateTo(ResourceHelper.getUtResource("zul.notify"), args, winUTProductApproval);
			}
			args.put("currencyLabel", currency.getCurrencyName());
			
			Custodian custodian = null;
			try {
				custodian = custodianEngine.getCustodianById(product.getCustodyId());
			} catch (DraritorException e) {
				
				args = new HashMap<String, Object>();
				args.put("title", CommonFns.getLabel("msg.common.systemerror"));
				args.put("Notification",MessageHelper.getMessage(e.getCode()));
				
				navigateTo(ResourceHelper.getUtResource("zul.notify"), args, winUTProductApproval);}
				args.put("custodyBankLabel", custodian.getFullName());
			// Issuer and external codes are copied without formatting; a null code stays null in
			// the map.
			args.put("isinCode", product.getIsinCode());
			args.put("bloombergCode", product.getBloombergCode());
			args.put("issuerProductCode", product.getIssuerProductCode());
			args.put("securitiesCommisionCode", product.getSeccomCode());
			args.put("externalCode", product.getExternalCode());
			// The category id is turned into its lookup text through getLookupValue. An id with no
			// lookup detail yields an empty string; a failed lookup also yields an empty string
			// and opens the notify page.
			args.put("unitTrustCategoryLabel", getLookupValue(product.getCategory()));
			// The launch date goes in both as text in the date pattern and as the raw value. It is
			// formatted without a null check, so a product reaching here needs a launch date,
			// unlike the optional offer, issue and maturity dates further down.
			args.put("launchDateLabel", sdf.format(product.getLaunchDate()));
			args.put("launchDateValue", product.getLaunchDate());
			
			// Yes/No flags are stored as short codes and compared with BooleanStatus.Yes. Any
			// other code, not only the No code, maps to BooleanStatus.No. The enum constant itself
			// goes into the map, not a string, and the same pattern repeats for the flags below.
			if (product.getTaxApplied().shortValue() == BooleanStatus.Yes.getCode()){ 
				args.put("taxAppliedLabel", BooleanStatus.Yes);
			}else{
				args.put("taxAppliedLabel", BooleanStatus.No);
			}
			// The stored fraction is scaled to a percentage before formatting: 0.05 times 100
			// gives 5.00.
			args.put("taxRate", percentage.format(product.getTaxRate().multiply(new BigDecimal(100))));
			args.put("productCategoryLabel", getLookupValue(product.getProductCategory()));
			// Onshore is coded as 0, and every other value is labelled Offshore. Both labels are
			// fixed English text, not resource labels.
			if (product.getOnshoreFlag().shortValue() == 0){ 
				args.put("invesmentCategoryLabel", "Onshore");
			}else{
				args.put("invesmentCategoryLabel", "Offshore");
			}
			// The settlement period is shown as a day offset after the trade date: a stored 3
			// becomes T+3.
			args.put("settlementPeriodLabel", "T+" +  product.getSettlementPeriod());
			// dividendOption takes priority. REINVEST and CASH are matched by code, and any other
			// code is treated as OPTIONAL. The Yes/No reinvestDividend flag decides only when
			// dividendOption is null. When both are null, no devidendReinvestedLabel key is set.
			if (product.getDividendOption() != null) {
				if (product.getDividendOption().shortValue() == DividendOption.REINVEST.getCode()){ 
					args.put("devidendReinvestedLabel", DividendOption.REINVEST);
				}else if (product.getDividendOption().shortValue() == DividendOption.CASH.getCode()) {
					args.put("devidendReinvestedLabel", DividendOption.CASH);
				}else {
					args.put("devidendReinvestedLabel", DividendOption.OPTIONAL);
				}
			}else if (product.getReinvestDividend() != null) {
				if (product.getReinvestDividend().shortValue() == BooleanStatus.Yes.getCode()){ 
					args.put("devidendReinvestedLabel", BooleanStatus.Yes);
				}else{
					args.put("devidendReinvestedLabel", BooleanStatus.No);
				}
			}
			// Syariah is coded as 0 here, so any non-zero flag reads Conventional; the labels are
			// fixed English text.
			if (product.getSyariahFlag().shortValue() == 0){ 
				args.put("classificationLabel", "Syariah");
			}else{
				args.put("classificationLabel", "Conventional");
			}
			if (product.getStandingInstruction().shortValue() == BooleanStatus.Yes.getCode()){ 
				args.put("standingInstructionLabel", BooleanStatus.Yes);
			}else{
				args.put("standingInstructionLabel", BooleanStatus.No);
			}
			if (product.getActiveStatus().shortValue() == BooleanStatus.Yes.getCode()){ 
				args.put("activeLabel", BooleanStatus.Yes);
			}else{
				args.put("activeLabel", BooleanStatus.No);
			}
			if (product.getCbestInterfaceFlag().shortValue() == BooleanStatus.Yes.getCode()){ 
				args.put("cbestLabel", BooleanStatus.Yes);
			}else{
				args.put("cbestLabel", BooleanStatus.No);
			}
			if (product.getTradingNAVFlag().shortValue() == BooleanStatus.Yes.getCode()){ 
				args.put("tradingNAVLabel", BooleanStatus.Yes);
			}else{
				args.put("tradingNAVLabel", BooleanStatus.No);
			}
			
			// dscProduct is set only when the flag is present. The edit map uses the key
			// dscProductLabel for the same value, so the two detail pages read different keys.
			if (product.getDsc() != null) {
				if (product.getDsc().shortValue() == BooleanStatus.Yes.getCode()){ 
					args.put("dscProduct", BooleanStatus.Yes);
				}else{
					args.put("dscProduct", BooleanStatus.No);
				}
			}

			if (product.getOfferPeriodFlag().shortValue() == BooleanStatus.Yes.getCode()){ 
				args.put("offeringPeriodLabel", BooleanStatus.Yes);
			}else{
				args.put("offeringPeriodLabel", BooleanStatus.No);
			}
			// Offer, issue and maturity dates are optional. Each pair of label and value keys is
			// added only when its date is set, so a missing date leaves both keys out rather than
			// holding null.
			if (product.getStartOfferDate() != null) {
				args.put("startOfferingPeriodLabel", sdf.format(product.getStartOfferDate()));
				args.put("startOfferingPeriodValue", product.getStartOfferDate());
			}
			if (product.getEndOfferDate() != null) {
				args.put("endOfferingPeriodLabel", sdf.format(product.getEndOfferDate()));
				args.put("endOfferingPeriodValue", product.getEndOfferDate());
			}
			if (product.getIssueDate() != null) {
				args.put("issueDateLabel", sdf.format(product.getIssueDate()));
				args.put("issueDateValue", product.getIssueDate());
			}
			if (product.getMaturityDate() != null) {
				args.put("maturyDateLabel", sdf.format(product.getMaturityDate()));
				args.put("maturyDateValue", product.getMaturityDate());
			}
			// The employee minimum is optional here, and its label is omitted when the amount is
			// null. Only the label is set, never a raw value, whereas the edit map shows 0 in that
			// case and adds the raw value when present.
			if (product.getMinEmployeeSubsAmount() != null) {
				args.put("minimumEmployeeSubscriptionAmountLabel", nominal.format(product.getMinEmployeeSubsAmount()));
			}
			args.put("minimumSubscriptionAmountLabel", nominal.format(product.getMinSubscriptionAmount()));
			args.put("maximumSubscriptionAmountLabel", nominal.format(product.getMaxSubscriptionAmount()));
			
			// RSP limits are optional too, but unlike the employee minimum their label keys are
			// always present and hold null when the amount is missing.
			args.put("minimumRspSubscriptionAmountLabel", product.getMinRspSubscriptionAmount() != null ? nominal.format(product.getMinRspSubscriptionAmount()): null);
			args.put("maximumRspSubscriptionAmountLabel", product.getMaxRspSubscriptionAmount() != null ? nominal.format(product.getMaxRspSubscriptionAmount()): null);
			
			args.put("minimumSubscriptionTopupLabel", nominal.format(product.getMinSubscriptionTopup()));
			args.put("maximumSubscriptionTopupLabel", nominal.format(product.getMaxSubscriptionTopup()));
			args.put("minimumRedemptionUnitLabel", nominal.format(product.getMinRedemptionUnit()));
			args.put("minimumRedemptionAmountLabel", nominal.format(product.getMinRedemptionAmount()));
			args.put("maximumRedemptionUnitLabel", nominal.format(product.getMaxRedemptionUnit()));
			args.put("maximumRedemptionAmountLabel", nominal.format(product.getMaxRedemptionAmount()));
			args.put("minimumSwitchingUnitLabel", nominal.format(product.getMinSwitchingUnit()));
			args.put("minimumSwitchingAmountLabel", nominal.format(product.getMinSwitchingAmount()));
			args.put("maximumSwitchingUnitLabel", nominal.format(product.getMaxSwitchingUnit()));
			args.put("maximumSwitchingAmountLabel", nominal.format(product.getMaxSwitchingAmount()));
			args.put("minimumBalanceAfterRedemptionUnitLabel", nominal.format(product.getMinBalAfterRedemption()));
			args.put("minimumBalanceAfterSwitchingUnitLabel", nominal.format(product.getMinBalAfterSwitching()));
			
			// The same limits again, unformatted, under keys without the Label suffix, as the
			// BigDecimal values the product holds.
			args.put("minimumSubscriptionAmount", product.getMinSubscriptionAmount());
			args.put("maximumSubscriptionAmount", product.getMaxSubscriptionAmount());
			args.put("minimumSubscriptionTopup", product.getMinSubscriptionTopup());
			args.put("maximumSubscriptionTopup", product.getMaxSubscriptionTopup());
			args.put("minimumRedemptionUnit", product.getMinRedemptionUnit());
			args.put("minimumRedemptionAmount", product.getMinRedemptionAmount());
			args.put("maximumRedemptionUnit", product.getMaxRedemptionUnit());
			args.put("maximumRedemptionAmount", product.getMaxRedemptionAmount());
			args.put("minimumSwitchingUnit", product.getMinSwitchingUnit());
			args.put("minimumSwitchingAmount", product.getMinSwitchingAmount());
			args.put("maximumSwitchingUnit", product.getMaxSwitchingUnit());
			args.put("maximumSwitchingAmount", product.getMaxSwitchingAmount());
			args.put("minimumBalanceAfterRedemptionUnit", product.getMinBalAfterRedemption());
			args.put("minimumBalanceAfterSwitchingUnit", product.getMinBalAfterSwitching());
			
			// Investor counts go in raw and with the integer pattern. The initial NAV goes in raw
			// and with the nominal pattern, so 1 and 1.0 would share one label format.
			args.put("minimumInvestor", product.getMinInvestor());
			args.put("maximumInvestor", product.getMaxInvestor());
			args.put("initialNAV", product.getInitialNav());
			args.put("minimumInvestorLabel",nominalSeparator.format(product.getMinInvestor()));
			
			args.put("maximumInvestorLabel",nominalSeparator.format(product.getMaxInvestor()));
			
			args.put("initialNAVLabel",nominal.format(product.getInitialNav()));
			
			// The pricing type is matched against the three PricingType codes, and the enum's
			// value text is stored. A code outside those three leaves pricingTypeLabel unset.
			if (product.getPricingType().shortValue() == PricingType.SINGLE_NAV.getCode()){ 
				args.put("pricingTypeLabel", PricingType.SINGLE_NAV.getValue());
			}else if(product.getPricingType().shortValue() == PricingType.DUAL_NAV.getCode()) { 
				args.put("pricingTypeLabel", PricingType.DUAL_NAV.getValue());
			}else if(product.getPricingType().shortValue() == PricingType.FIX_NAV.getCode()) { 
				args.put("pricingTypeLabel", PricingType.FIX_NAV.getValue());
			}
			args.put("fixedNavValueLabel", nominal.format(product.getFixedNav()));
			args.put("maximumUnitLabel", nominal.format(product.getMaxUnit()));
			// The maximum unit percentage and the redemption limit are fractions scaled by 100 in
			// both label and raw forms. A stored 0.25 appears as 25.00 in each.
			args.put("maximumUnitPercentageLabel", percentage.format(product.getMaxUnitPctg().multiply(new BigDecimal(100))));
			args.put("quotaUnitLabel", nominal.format(product.getQuotaUnit()));
			args.put("quotaAmountLabel", nominal.format(product.getQuotaAmount()));
			
			args.put("redemptionMaxLimitPercentageLabel", percentage.format(product.getMaxRedemptionLimitPctg().multiply(new BigDecimal(100))));
			
			// Yearly transaction caps are counts, so they use the integer pattern rather than the
			// nominal one.
			args.put("maxNumberOfSubscriptionWithinAYearLabel", nominalSeparator.format(product.getMaxSubscriptionYearly()));
						
			args.put("maxNumberOfRedemptionWithinAYearLabel", nominalSeparator.format(product.getMaxRedemptionYearly()));
			
			
			args.put("maxNumberOfSwitchingWithinAYearLabel", nominalSeparator.format(product.getMaxSwitchingYearly()));
			
			
			args.put("fixedNavValue", product.getFixedNav());
			args.put("maximumUnit", product.getMaxUnit());
			
			args.put("maximumUnitPercentage", product.getMaxUnitPctg().multiply(new BigDecimal(100)));
			args.put("quotaUnit", product.getQuotaUnit());
			args.put("quotaAmount", product.getQuotaAmount());
			args.put("redemptionMaxLimitPercentage", product.getMaxRedemptionLimitPctg().multiply(new BigDecimal(100)));

			args.put("maxNumberOfSubscriptionWithinAYear", product.getMaxSubscriptionYearly());
			
			args.put("maxNumberOfRedemptionWithinAYear", product.getMaxRedemptionYearly());
			args.put("maxNumberOfSwitchingWithinAYear", product.getMaxSwitchingYearly());

			// AUM and allow options go in as Boolean true or false under check keys, not as
			// BooleanStatus. Any code other than Yes gives false.
			if (product.getAumSubscription().shortValue() == BooleanStatus.Yes.getCode()){ 
				args.put("checkAumSubs", true);
			}else{
				args.put("checkAumSubs", false);
			}
			if (product.getAumRedemption().shortValue() == BooleanStatus.Yes.getCode()){ 
				args.put("checkAumRed", true);
			}else{
				args.put("checkAumRed", false);
			}
			if (product.getAumSwitching().shortValue() == BooleanStatus.Yes.getCode()){ 
				args.put("checkAumSwitch", true);
			}else{
				args.put("checkAumSwitch", false);
			}
			if (product.getAumBroughtForward().shortValue() == BooleanStatus.Yes.getCode()){ 
				args.put("checkAumBrought", true);
			}else{
				args.put("checkAumBrought", false);
			}
			if (product.getAumDividend().shortValue() == BooleanStatus.Yes.getCode()){ 
				args.put("checkAumDividen", true);
			}else{
				args.put("checkAumDividen", false);
			}
			if (product.getAumAccrued().shortValue() == BooleanStatus.Yes.getCode()){ 
				args.put("checkAumAccrued", true);
			}else{
				args.put("checkAumAccrued", false);
			}

			if (product.getAllowSubscription().shortValue() == BooleanStatus.Yes.getCode()){ 
				args.put("checkAllowSubs", true);
			}else{
				args.put("checkAllowSubs", false);
			}
			if (product.getAllowRedemption().shortValue() == BooleanStatus.Yes.getCode()){ 
				args.put("checkAllowRed", true);
			}else{
				args.put("checkAllowRed", false);
			}
			if (product.getAllowSwitching().shortValue() == BooleanStatus.Yes.getCode()){ 
				args.put("checkAllowSwitch", true);
			}else{
				args.put("checkAllowSwitch", false);
			}
						
			// The retry flag maps to BooleanStatus. maxRetry is added only when it is set, so a
			// missing value leaves the key out.
			if (product.getRetryFlag().shortValue() == BooleanStatus.Yes.getCode()){ 
				args.put("retryFlag", BooleanStatus.Yes);
			}else{
				args.put("retryFlag", BooleanStatus.No);
			}
			
			if (product.getMaxRetry() != null) {
				args.put("maxRetry", product.getMaxRetry());
			}
			
			// The cooling-off price is compared with the initial-price code. Any other code shows
			// the market-price label, and both texts come from the label resources through
			// CommonFns.getLabel.
			args.put("coolingOffPeriod", product.getCoolingPeriod());
			if (product.getCoolingOffPrice().shortValue() == CoolingOfPriceType.InitialPrice.getCode()){ 
				args.put("coolingOffPriceLabel", CommonFns.getLabel(CoolingOfPriceType.InitialPrice.getLabel()));
			}else{
				args.put("coolingOffPriceLabel", CommonFns.getLabel(CoolingOfPriceType.MarketPrice.getLabel()));
			}
			
			// Minimum switching-in is optional. With a null flag the label key is left out here,
			// while the edit map first defaults the flag to No.
			if(product.getAllowMinimumSwitchingIn() != null){
                if (product.getAllowMinimumSwitchingIn().shortValue() == BooleanStatus.Yes.getCode()) {
                    args.put("allowMinimumSwitchingInLabel", BooleanStatus.Yes);
                }else {
                    args.put("allowMinimumSwitchingInLabel", BooleanStatus.No);
                }
            }
			
			if (product.getRefundSubscriptFee().shortValue() == BooleanStatus.Yes.getCode()){ 
				args.put("refundSubsFeeLabel", BooleanStatus.Yes);
			}else{
				args.put("refundSubsFeeLabel", BooleanStatus.No);
			}
			if (product.getRefundTaxFee().shortValue() == BooleanStatus.Yes.getCode()){ 
				args.put("refundTaxFeeLabel", BooleanStatus.Yes);
			}else{
				args.put("refundTaxFeeLabel", BooleanStatus.No);
			}

			// Account names and numbers pass through unchanged, nulls included;
			// subscriptionAccoutNumber is the key as written.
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

			// Each rounding setting maps a short code to the Rounding value text. Pricing, unit
			// and amount rounding each test the same three codes, and an unmatched code leaves
			// that key unset.
			if (product.getPricingRounding().shortValue() == Rounding.ROUNDING_UP.getCode()){ 
				args.put("pricingRounding", Rounding.ROUNDING_UP.getValue());
			}else if (product.getPricingRounding().shortValue() == Rounding.ROUNDING_DOWN.getCode()){ 
				args.put("pricingRounding", Rounding.ROUNDING_DOWN.getValue());
			}else if (product.getPricingRounding().shortValue() == Rounding.ROUNDING_HALF.getCode()) { 
				args.put("pricingRounding", Rounding.ROUNDING_HALF.getValue());
			}
			// Decimal-place settings are stored as strings through toString, so the page receives
			// text such as 4 rather than a number.
			args.put("pricingDecimal", product.getPricingDecimal().toString());
			
			args.put("navToleranceCheck", product.getNavTolerance());
			
			if (product.getUnitRounding().shortValue() == Rounding.ROUNDING_UP.getCode()){ 
				args.put("unitsRounding", Rounding.ROUNDING_UP.getValue());
			}else if (product.getUnitRounding().shortValue() == Rounding.ROUNDING_DOWN.getCode()) { 
				args.put("unitsRounding", Rounding.ROUNDING_DOWN.getValue());
			}else if (product.getUnitRounding().shortValue() == Rounding.ROUNDING_HALF.getCode()) { 
				args.put("unitsRounding", Rounding.ROUNDING_HALF.getValue());
			}
			args.put("unitsDecimal", product.getUnitDecimal().toString());

			if (product.getAmountRounding().shortValue() == Rounding.ROUNDING_UP.getCode()){ 
				args.put("amountRounding", Rounding.ROUNDING_UP.getValue());
			}else if (product.getAmountRounding().shortValue() == Rounding.ROUNDING_DOWN.getCode()) { 
				args.put("amountRounding", Rounding.ROUNDING_DOWN.getValue());			
			}else if (product.getAmountRounding().shortValue() == Rounding.ROUNDING_HALF.getCode()) { 
				args.put("amountRounding", Rounding.ROUNDING_HALF.getValue());
			}
			args.put("amountDecimal", product.getAmountDecimal().toString());
			
			// File settings: the delimiter and institution are lookup ids turned into text, the
			// header flag becomes Yes or No, and the extension is copied as stored.
			args.put("delimiterLabel", getLookupValue(product.getFsDelimiter()));
			
			args.put("institutionFlagLabel", getLookupValue(product.getFsInstitution()));
			
			if (product.getFsHeaderFlag().shortValue() == BooleanStatus.Yes.getCode()){ 
				args.put("hasHeaderLabel", BooleanStatus.Yes);
			}else{
				args.put("hasHeaderLabel", BooleanStatus.No);
			}
			
			args.put("extension", product.getFsExtention());
			
			// The daily cut-off time uses the time pattern and is optional: both keys are skipped
			// when it is null.
			if (product.getDailyCutOffTime() != null) {
				args.put("dailyCutOffTimeLabel", time.format(product.getDailyCutOffTime()));
				args.put("dailyCutOffTimeValue", product.getDailyCutOffTime());
			}
			// The same branch, fee structure and cash account collections the product holds are
			// put in the map, without copying.
			args.put("distributionBranchList", product.getDistributionBranches());
			args.put("listFeeStructure", product.getFeeStructures());
			args.put("cashAccountList", product.getCashAccounts());
			// For both create and delete details, the submitter shown on the page is the product's
			// creator.
			args.put("submitterName", product.getCreatedBy());
			// The approval record itself goes in beside the product fields.
			args.put("AVMData", data);
			args.put("title", CommonFns.getLabel("lbl.product.title.approval"));
			// trxDate is the record's action time in the date-only pattern; a new formatter is
			// built on each call.
			SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT_PROPERTIES);
			args.put("trxDate", format.format(data.getActionTime()));
			
			// Customer segment ids become lookup texts, which are then sorted and joined into one
			// string. With no segments the result is an empty string, not null.
			String customerSegment = "";
			List customerSegmentList = new ArrayList();
			
			if(product.getCustomerSegments() != null){
					List<LookupDetail> cs = product.getCustomerSegments();
					for(LookupDetail lookupDetail : cs){
						customerSegmentList.add(getLookupValue(lookupDetail.getLookupDtlId()));
					}
			}
			
			// Natural String order is used, so segments B and A come out as A, B after the join
			// with comma and space.
			Collections.sort(customerSegmentList);
			String[] scs = (String[]) customerSegmentList.toArray(new String[0]);
			customerSegment = StringUtils.join(scs,", ");
			args.put("customerSegment", customerSegment);
			
			// The risk profile name is added only when an id is set. An id with no score, or a
			// failed lookup, still adds an empty string.
			if(product.getRiskProfileId() != null){
				args.put("riskProfile",getRiskProfile(product.getRiskProfileId()));
			}

			// Cut-offs are split in two. Redemption entries copy the from and to dates and times
			// plus the value date. Every other type is treated as disbursement and keeps only the
			// date, time and value date. New CutOff objects are built, so the map holds copies
			// rather than the product's entries.
			List<CutOff> cutOffRedemptionList = new ArrayList<CutOff>();
			List<CutOff> cutOffDisbursementList = new ArrayList<CutOff>();
			
			// getCutOffs is read without a null check, so the product must carry a list, even an
			// empty one. With an empty list, both keys below still hold empty lists.
			if (product.getCutOffs().size() > 0) {
				List<CutOff> cutOffList = product.getCutOffs();
			
				for(CutOff cutOff : cutOffList){
					if(cutOff.getCutOffType().equals(CutOffType.CutOffRedemption.getCode())){
						CutOff cutOffRedemption = new CutOff();
						cutOffRedemption.setCutOffDate(cutOff.getCutOffDate());
						cutOffRedemption.setCutOffDateTo(cutOff.getCutOffDateTo());
						cutOffRedemption.setCutOffTime(cutOff.getCutOffTime());
						cutOffRedemption.setCutOffTimeTo(cutOff.getCutOffTimeTo());
						cutOffRedemption.setValueDate(cutOff.getValueDate());
						
						cutOffRedemptionList.add(cutOffRedemption);
					}else{
						CutOff cutOffDisbursement = new CutOff();
						cutOffDisbursement.setCutOffDate(cutOff.getCutOffDate());
						cutOffDisbursement.setCutOffTime(cutOff.getCutOffTime());
						cutOffDisbursement.setValueDate(cutOff.getValueDate());
						cutOffDisbursementList.add(cutOffDisbursement);
					}
						
				}
			}
			args.put("listCutOffs", cutOffRedemptionList);
			args.put("listDisbursement",cutOffDisbursementList);
			
			// Quota grouping runs inside a try block that catches any exception and only logs it.
			// If anything in this block throws, no quota keys are added to the map.
			try {
					
				List<ProductQuota> regionQuotaList = new ArrayList<ProductQuota>();
				List<ProductQuota> areaQuotaList = new ArrayList<ProductQuota>();
				List<ProductQuota> branchQuotaList = new ArrayList<ProductQuota>();
					if (product.getProductQuotas() != null) {
						if(!product.getProductQuotas().isEmpty()){
					List<ProductQuota> productQuotaList = product.getProductQuotas();
						// quota level 1 = region, 2 = area, 3 = branch
						for(ProductQuota productQuota : productQuotaList){
						
							// Level 1 goes to the region list, 2 to area and 3 to branch. Any
							// other level is left out of all three, so a quota at level 4 never
							// reaches the page.
							if(productQuota.getQuotaLevel().equals((short) 1)){
								regionQuotaList.add(productQuota);
							}else if(productQuota.getQuotaLevel().equals((short) 2)){
								areaQuotaList.add(productQuota);
							}else if(productQuota.getQuotaLevel().equals((short) 3)){
								branchQuotaList.add(productQuota);
							}

						}
					}
				}
			
				args.put("listRegionQuota",regionQuotaList);
				args.put("listAreaQuota", areaQuotaList);
				args.put("listBranchQuota", branchQuotaList);
		
					
			} catch (Exception ex) {
				log.error(ex);
			}
		
		}
		// This is the map that the row's link passes to the detail page when clicked.
		return args;
	}
    
  
	/**
	 * Builds the comparison map for an update request. Submitted values go under plain keys. The
	 * stored product, loaded by id, goes under keys prefixed "old"; a few use an "Old" suffix
	 * instead, such as retryFlagOld, maxRetryOld, coolingOffPeriodOld and
	 * allowMinimumSwitchingInLabelOld. Throws DraritorException from the stored redemption cut-off
	 * search.
	 */
	private Map<String, Object> getEditArgs(AVMApplicationData data) throws DraritorException {
		// Engines are fetched by bean name on each call, as in getArgs, plus the product engine
		// used for the stored version and its redemption cut-offs.
		ProductEngine productEngine = (ProductEngine) ContextHelper.getApplicationContext().getBean(PRODUCT_ENGINE_ID);
		ProductTypeEngine productTypeEngine = (ProductTypeEngine) ContextHelper.getApplicationContext().getBean(PRODUCT_TYPE_ENGINE_ID);
		InvestmentManagerEngine investmentManagerEngine = (InvestmentManagerEngine) ContextHelper.getApplicationContext().getBean(INVESTMENT_MANAGER_ENGINE_ID);
		CurrencyEngine currencyEngine = (CurrencyEngine) ContextHelper.getApplicationContext().getBean(CURRENCY_ENGINE_ID);
		CustodianEngine custodianEngine = (CustodianEngine) ContextHelper.getApplicationContext().getBean(CUSTODIAN_ENGINE_ID);
		// The submitted product comes from the approval payload; the stored product is loaded
		// below by the same product id.
		Object serializedData = Serialization.deserializedObject(data.getSerializedData());
		Product product = (Product) serializedData;
		Product oldProduct = null;
		
		// Segment names for each side are collected as unsorted lists, not joined strings as in
		// getArgs, and the lists themselves go into the map.
		List customerSegment = new ArrayList();
		List oldCustomerSegment = new ArrayList();
		
		Map<String, Object> args = new HashMap<String, Object>();
		// If loading the stored product fails, the notify page opens and oldProduct stays null,
		// which skips the whole old-value block further down.
		try {
			oldProduct = productEngine.loadProductDetail(product.getProductId());
		} catch (DraritorException e) {
			args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification",MessageHelper.getMessage(e.getCode()));
			navigateTo(ResourceHelper.getUtResource("zul.notify"), args, winUTProductApproval);
		}

		// New-value block. It sets mostly the same keys as getArgs, with the differences noted
		// below.
		if (product != null) {
			
			args.put("productId", product.getProductId());
			args.put("productCode", product.getProductCode());
			args.put("productName", product.getProductName());
			
			InvestmentManager investmentManager = null;
			try {
				investmentManager = investmentManagerEngine.loadInvestmentManagerdetail(product.getInvManagerId());
			} catch (DraritorException e) {
				args = new HashMap<String, Object>();
				args.put("title", CommonFns.getLabel("msg.common.systemerror"));
				args.put("Notification",MessageHelper.getMessage(e.getCode()));
				
				navigateTo(ResourceHelper.getUtResource("zul.notify"), args, winUTProductApproval);
			}
			// A missing manager gives an empty label here instead of the text Missing used by
			// getArgs.
			args.put("investmentManagerLabel", investmentManager != null ? investmentManager.getFullName() : "");
			
			ProductType productType = null;
			try {
				productType = productTypeEngine.loadProductTypeDetail(product.getProductType());
			} catch (DraritorException e) {
				args = new HashMap<String, Object>();
				args.put("title", CommonFns.getLabel("msg.common.systemerror"));
				args.put("Notification",MessageHelper.getMessage(e.getCode()));
				
				navigateTo(ResourceHelper.getUtResource("zul.notify"), args, winUTProductApproval);
			}
			args.put("productTypeLabel", productType.getProductTypeName());
			
			Currency currency = null;
			try {
				currency = currencyEngine.loadCurrencyDetail(product.getCurrency());
			} catch (DraritorException e) {
				args = new HashMap<String, Object>();
				args.put("title", CommonFns.getLabel("msg.common.systemerror"));
				args.put("Notification",MessageHelper.getMessage(e.getCode()));
				
				navigateTo(ResourceHelper.getUtResource("zul.notify"), args, winUTProductApproval);
			}
			args.put("currencyLabel", currency.getCurrencyName());
			
			Custodian custodian = null;
			try {
				custodian = custodianEngine.getCustodianById(product.getCustodyId());
			} catch (DraritorException e) {
				args = new HashMap<String, Object>();
				args.put("title", CommonFns.getLabel("msg.common.systemerror"));
				args.put("Notification",MessageHelper.getMessage(e.getCode()));
				
				navigateTo(ResourceHelper.getUtResource("zul.notify"), args, winUTProductApproval);
			}
			args.put("custodyBankLabel", custodian.getFullName());

			args.put("isinCode", product.getIsinCode());
			args.put("bloombergCode", product.getBloombergCode());
			args.put("issuerProductCode", product.getIssuerProductCode());
			args.put("securitiesCommisionCode", product.getSeccomCode());
			args.put("externalCode", product.getExternalCode());
			args.put("unitTrustCategoryLabel", getLookupValue(product.getCategory()));
			args.put("launchDateLabel", sdf.format(product.getLaunchDate()));
			args.put("launchDateValue", product.getLaunchDate());
			
			if (product.getTaxApplied().shortValue() == BooleanStatus.Yes.getCode()){ 
				args.put("taxAppliedLabel", BooleanStatus.Yes);
			}else{
				args.put("taxAppliedLabel", BooleanStatus.No);
			}
			args.put("taxRate", percentage.format(product.getTaxRate().multiply(new BigDecimal(100))));
			args.put("productCategoryLabel", getLookupValue(product.getProductCategory()));
			if (product.getOnshoreFlag().shortValue() == 0){ 
				args.put("invesmentCategoryLabel", "Onshore");
			}else{
				args.put("invesmentCategoryLabel", "Offshore");
			}
			args.put("settlementPeriodLabel", "T+" +  product.getSettlementPeriod());
			if (product.getDividendOption() != null) {
				if (product.getDividendOption().shortValue() == DividendOption.REINVEST.getCode()){ 
					args.put("devidendReinvestedLabel", DividendOption.REINVEST);
				}else if (product.getDividendOption().shortValue() == DividendOption.CASH.getCode()) {
					args.put("devidendReinvestedLabel", DividendOption.CASH);
				}else {
					args.put("devidendReinvestedLabel", DividendOption.OPTIONAL);
				}
			}else if (product.getReinvestDividend() != null) {
				if (product.getReinvestDividend().shortValue() == BooleanStatus.Yes.getCode()){ 
					args.put("devidendReinvestedLabel", BooleanStatus.Yes);
				}else{
					args.put("devidendReinvestedLabel", BooleanStatus.No);
				}
			}
			if (product.getSyariahFlag().shortValue() == 0){ 
				args.put("classificationLabel", "Syariah");
			}else{
				args.put("classificationLabel", "Conventional");
			}
			if (product.getStandingInstruction().shortValue() == BooleanStatus.Yes.getCode()){ 
				args.put("standingInstructionLabel", BooleanStatus.Yes);
			}else{
				args.put("standingInstructionLabel", BooleanStatus.No);
			}
			
			if (product.getActiveStatus().shortValue() == BooleanStatus.Yes.getCode()){ 
				args.put("activeLabel", BooleanStatus.Yes);
			}else{
				args.put("activeLabel", BooleanStatus.No);
			}
			
			if (product.getCbestInterfaceFlag().shortValue() == BooleanStatus.Yes.getCode()){ 
				args.put("cbestLabel", BooleanStatus.Yes);
			}else{
				args.put("cbestLabel", BooleanStatus.No);
			}
			
			if (product.getTradingNAVFlag().shortValue() == BooleanStatus.Yes.getCode()){ 
				args.put("tradingNAVLabel", BooleanStatus.Yes);
			}else{
				args.put("tradingNAVLabel", BooleanStatus.No);
			}
			
			// The key here is dscProductLabel, while getArgs uses dscProduct for the same flag.
			if (product.getDsc() != null) {
				if (product.getDsc().shortValue() == BooleanStatus.Yes.getCode()){ 
					args.put("dscProductLabel", BooleanStatus.Yes);
				}else{
					args.put("dscProductLabel", BooleanStatus.No);
				}
			}
			
			if (product.getOfferPeriodFlag().shortValue() == BooleanStatus.Yes.getCode()){ 
				args.put("offeringPeriodLabel", BooleanStatus.Yes);
			}else{
				args.put("offeringPeriodLabel", BooleanStatus.No);
			}
			if (product.getStartOfferDate() != null) {
				args.put("startOfferingPeriodLabel", sdf.format(product.getStartOfferDate()));
				args.put("startOfferingPeriodValue", product.getStartOfferDate());
			}
			if (product.getEndOfferDate() != null) {
				args.put("endOfferingPeriodLabel", sdf.format(product.getEndOfferDate()));
				args.put("endOfferingPeriodValue", product.getEndOfferDate());
			}
			if (product.getIssueDate() != null) {
				args.put("issueDateLabel", sdf.format(product.getIssueDate()));
				args.put("issueDateValue", product.getIssueDate());
			}
			if (product.getMaturityDate() != null) {
				args.put("maturyDateLabel", sdf.format(product.getMaturityDate()));
				args.put("maturyDateValue", product.getMaturityDate());
			}
			
			// A missing employee minimum still gets a label here: 0 formatted with the nominal
			// pattern. The raw value key further down is set only when the amount exists.
			if (product.getMinEmployeeSubsAmount() != null) {
				args.put("minimumEmployeeSubscriptionAmountLabel", nominal.format(product.getMinEmployeeSubsAmount()));
			}else {
				args.put("minimumEmployeeSubscriptionAmountLabel", nominal.format(0));
			}
			
			args.put("minimumSubscriptionAmountLabel", nominal.format(product.getMinSubscriptionAmount()));
			args.put("maximumSubscriptionAmountLabel", nominal.format(product.getMaxSubscriptionAmount()));
			
			args.put("minimumRspSubscriptionAmountLabel", product.getMinRspSubscriptionAmount() != null ? nominal.format(product.getMinRspSubscriptionAmount()): null);
			args.put("maximumRspSubscriptionAmountLabel", product.getMaxRspSubscriptionAmount() != null ? nominal.format(product.getMaxRspSubscriptionAmount()): null);
						
			args.put("minimumSubscriptionTopupLabel", nominal.format(product.getMinSubscriptionTopup()));
			args.put("maximumSubscriptionTopupLabel", nominal.format(product.getMaxSubscriptionTopup()));
			args.put("minimumRedemptionUnitLabel", nominal.format(product.getMinRedemptionUnit()));
			args.put("minimumRedemptionAmountLabel", nominal.format(product.getMinRedemptionAmount()));
			args.put("maximumRedemptionUnitLabel", nominal.format(product.getMaxRedemptionUnit()));
			args.put("maximumRedemptionAmountLabel", nominal.format(product.getMaxRedemptionAmount()));
			args.put("minimumSwitchingUnitLabel", nominal.format(product.getMinSwitchingUnit()));
			args.put("minimumSwitchingAmountLabel", nominal.format(product.getMinSwitchingAmount()));
			args.put("maximumSwitchingUnitLabel", nominal.format(product.getMaxSwitchingUnit()));
			args.put("maximumSwitchingAmountLabel", nominal.format(product.getMaxSwitchingAmount()));
			args.put("minimumBalanceAfterRedemptionUnitLabel", nominal.format(product.getMinBalAfterRedemption()));
			args.put("minimumBalanceAfterSwitchingUnitLabel", nominal.format(product.getMinBalAfterSwitching()));
			
			if (product.getMinEmployeeSubsAmount() != null) {
				args.put("minimumEmployeeSubscriptionAmount", product.getMinEmployeeSubsAmount());
			}
			args.put("minimumSubscriptionAmount", product.getMinSubscriptionAmount());
			args.put("maximumSubscriptionAmount", product.getMaxSubscriptionAmount());
			args.put("minimumSubscriptionTopup", product.getMinSubscriptionTopup());
			args.put("maximumSubscriptionTopup", product.getMaxSubscriptionTopup());
			args.put("minimumRedemptionUnit", product.getMinRedemptionUnit());
			args.put("minimumRedemptionAmount", product.getMinRedemptionAmount());
			args.put("maximumRedemptionUnit", product.getMaxRedemptionUnit());
			args.put("maximumRedemptionAmount", product.getMaxRedemptionAmount());
			args.put("minimumSwitchingUnit", product.getMinSwitchingUnit());
			args.put("minimumSwitchingAmount", product.getMinSwitchingAmount());
			args.put("maximumSwitchingUnit", product.getMaxSwitchingUnit());
			args.put("maximumSwitchingAmount", product.getMaxSwitchingAmount());
			args.put("minimumBalanceAfterRedemptionUnit", product.getMinBalAfterRedemption());
			args.put("minimumBalanceAfterSwitchingUnit", product.getMinBalAfterSwitching());
			
			args.put("minimumInvestor", product.getMinInvestor());
			args.put("maximumInvestor", product.getMaxInvestor());
			args.put("initialNAV", product.getInitialNav());
			args.put("minimumInvestorLabel",nominalSeparator.format(product.getMinInvestor()));
			
			args.put("maximumInvestorLabel",nominalSeparator.format(product.getMaxInvestor()));
			
			args.put("initialNAVLabel",nominal.format(product.getInitialNav()));
			
			if (product.getPricingType().shortValue() == PricingType.SINGLE_NAV.getCode()){ 
				args.put("pricingTypeLabel", PricingType.SINGLE_NAV.getValue());
			}else if(product.getPricingType().shortValue() == PricingType.DUAL_NAV.getCode()) { 
				args.put("pricingTypeLabel", PricingType.DUAL_NAV.getValue());
			}else if(product.getPricingType().shortValue() == PricingType.FIX_NAV.getCode()) { 
				args.put("pricingTypeLabel", PricingType.FIX_NAV.getValue());
			}
			
			args.put("fixedNavValue", product.getFixedNav());
			args.put("maximumUnit", product.getMaxUnit());
			
			args.put("maximumUnitPercentage", product.getMaxUnitPctg().multiply(new BigDecimal(100)));
			args.put("quotaUnit", product.getQuotaUnit());
			args.put("quotaAmount", product.getQuotaAmount());
			args.put("redemptionMaxLimitPercentage", product.getMaxRedemptionLimitPctg().multiply(new BigDecimal(100)));

			args.put("maxNumberOfSubscriptionWithinAYear", product.getMaxSubscriptionYearly());
			
			args.put("maxNumberOfRedemptionWithinAYear", product.getMaxRedemptionYearly());
			args.put("maxNumberOfSwitchingWithinAYear", product.getMaxSwitchingYearly());

			//fixed NAV
			args.put("fixedNavValueLabel", nominal.format(product.getFixedNav()));
			//maxUnitLabel
			args.put("maximumUnitLabel", nominal.format(product.getMaxUnit()));
			//maxUnitPctgLabel
			args.put("maximumUnitPercentageLabel", percentage.format(product.getMaxUnitPctg().multiply(new BigDecimal(100))));
			//quota unit label
			args.put("quotaUnitLabel", nominal.format(product.getQuotaUnit()));
			//quota amount label
			args.put("quotaAmountLabel", nominal.format(product.getQuotaAmount()));
			
			args.put("redemptionMaxLimitPercentageLabel", percentage.format(product.getMaxRedemptionLimitPctg().multiply(new BigDecimal(100))));
			
			args.put("maxNumberOfSubscriptionWithinAYearLabel", nominalSeparator.format(product.getMaxSubscriptionYearly()));
						
			args.put("maxNumberOfRedemptionWithinAYearLabel", nominalSeparator.format(product.getMaxRedemptionYearly()));
			
			
			args.put("maxNumberOfSwitchingWithinAYearLabel", nominalSeparator.format(product.getMaxSwitchingYearly()));
						
			if (product.getAumSubscription().shortValue() == BooleanStatus.Yes.getCode()){ 
				args.put("checkAumSubs", true);
			}else{
				args.put("checkAumSubs", false);
			}
			if (product.getAumRedemption().shortValue() == BooleanStatus.Yes.getCode()){ 
				args.put("checkAumRed", true);
			}else{
				args.put("checkAumRed", false);
			}
			if (product.getAumSwitching().shortValue() == BooleanStatus.Yes.getCode()){ 
				args.put("checkAumSwitch", true);
			}else{
				args.put("checkAumSwitch", false);
			}
			if (product.getAumBroughtForward().shortValue() == BooleanStatus.Yes.getCode()){ 
				args.put("checkAumBrought", true);
			}else{
				args.put("checkAumBrought", false);
			}
			if (product.getAumDividend().shortValue() == BooleanStatus.Yes.getCode()){ 
				args.put("checkAumDividen", true);
			}else{
				args.put("checkAumDividen", false);
			}
			if (product.getAumAccrued().shortValue() == BooleanStatus.Yes.getCode()){ 
				args.put("checkAumAccrued", true);
			}else{
				args.put("checkAumAccrued", false);
			}

			if (product.getAllowSubscription().shortValue() == BooleanStatus.Yes.getCode()){ 
				args.put("checkAllowSubs", true);
			}else{
				args.put("checkAllowSubs", false);
			}
			
			// A null minimum switching-in flag is set to No on the deserialized product before it
			// is read, so this map always contains allowMinimumSwitchingInLabel.
			if (product.getAllowMinimumSwitchingIn() == null) {
				product.setAllowMinimumSwitchingIn(BooleanStatus.No.getCode());
			}
				
			if (product.getAllowMinimumSwitchingIn().shortValue() == BooleanStatus.Yes.getCode()){ 
				args.put("allowMinimumSwitchingInLabel", BooleanStatus.Yes);
				
			}else{
				args.put("allowMinimumSwitchingInLabel", BooleanStatus.No);
			}

			if (product.getAllowRedemption().shortValue() == BooleanStatus.Yes.getCode()){ 
				args.put("checkAllowRed", true);
			}else{
				args.put("checkAllowRed", false);
			}
			if (product.getAllowSwitching().shortValue() == BooleanStatus.Yes.getCode()){ 
				args.put("checkAllowSwitch", true);
			}else{
				args.put("checkAllowSwitch", false);
			}
			if (product.getRetryFlag().shortValue() == BooleanStatus.Yes.getCode()){ 
				args.put("retryFlag", BooleanStatus.Yes);
			}else{
				args.put("retryFlag", BooleanStatus.No);
			}
			
			if (product.getMaxRetry() != null) {
				args.put("maxRetry", product.getMaxRetry());
			}
			
			args.put("coolingOffPeriod", product.getCoolingPeriod());
			if (product.getCoolingOffPrice().shortValue() == CoolingOfPriceType.InitialPrice.getCode()){ 
				args.put("coolingOffPriceLabel", CommonFns.getLabel(CoolingOfPriceType.InitialPrice.getLabel()));
			}else{
				args.put("coolingOffPriceLabel", CommonFns.getLabel(CoolingOfPriceType.MarketPrice.getLabel()));
			}
			if (product.getRefundSubscriptFee().shortValue() == BooleanStatus.Yes.getCode()){ 
				args.put("refundSubsFeeLabel", BooleanStatus.Yes);
			}else{
				args.put("refundSubsFeeLabel", BooleanStatus.No);
			}
			if (product.getRefundTaxFee().shortValue() == BooleanStatus.Yes.getCode()){ 
				args.put("refundTaxFeeLabel", BooleanStatus.Yes);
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

			if (product.getPricingRounding().shortValue() == Rounding.ROUNDING_UP.getCode()){ 
				args.put("pricingRounding", Rounding.ROUNDING_UP.getValue());
			}else if (product.getPricingRounding().shortValue() == Rounding.ROUNDING_DOWN.getCode()){ 
				args.put("pricingRounding", Rounding.ROUNDING_DOWN.getValue());
			}else if (product.getPricingRounding().shortValue() == Rounding.ROUNDING_HALF.getCode()) { 
				args.put("pricingRounding", Rounding.ROUNDING_HALF.getValue());
			}
			args.put("pricingDecimal", product.getPricingDecimal().toString());
			args.put("unitsDecimal", product.getUnitDecimal().toString());
			args.put("amountDecimal", product.getAmountDecimal().toString());
			
			args.put("navToleranceCheck", product.getNavTolerance());

			if (product.getUnitRounding().shortValue() == Rounding.ROUNDING_UP.getCode()){ 
				args.put("unitsRounding", Rounding.ROUNDING_UP.getValue());
			}else if (product.getUnitRounding().shortValue() == Rounding.ROUNDING_DOWN.getCode()) { 
				args.put("unitsRounding", Rounding.ROUNDING_DOWN.getValue());
			}else if (product.getUnitRounding().shortValue() == Rounding.ROUNDING_HALF.getCode()) { 
				args.put("unitsRounding", Rounding.ROUNDING_HALF.getValue());
			}

			if (product.getAmountRounding().shortValue() == Rounding.ROUNDING_UP.getCode()){ 
				args.put("amountRounding", Rounding.ROUNDING_UP.getValue());
			}else if (product.getAmountRounding().shortValue() == Rounding.ROUNDING_DOWN.getCode()) { 
				args.put("amountRounding", Rounding.ROUNDING_DOWN.getValue());			
			}else if (product.getAmountRounding().shortValue() == Rounding.ROUNDING_HALF.getCode()) { 
				args.put("amountRounding", Rounding.ROUNDING_HALF.getValue());
			}
						
			args.put("delimiterLabel", getLookupValue(product.getFsDelimiter()));
			
			args.put("institutionFlagLabel", getLookupValue(product.getFsInstitution()));
			
			if (product.getFsHeaderFlag().shortValue() == BooleanStatus.Yes.getCode()){ 
				args.put("hasHeaderLabel", BooleanStatus.Yes);
			}else{
				args.put("hasHeaderLabel", BooleanStatus.No);
			}
			
			args.put("extension", product.getFsExtention());
			
			if (product.getDailyCutOffTime() != null) {
				args.put("dailyCutOffTimeLabel", time.format(product.getDailyCutOffTime()));
				args.put("dailyCutOffTimeValue", product.getDailyCutOffTime());
			}
			args.put("distributionBranchList", product.getDistributionBranches());
			args.put("listFeeStructure", product.getFeeStructures());
			args.put("cashAccountList", product.getCashAccounts());
			
			if(product.getCustomerSegments() != null){
				List<LookupDetail> cs = product.getCustomerSegments();					
				for(LookupDetail lookupDetail : cs){
					customerSegment.add(getLookupValue(lookupDetail.getLookupDtlId()));
				}
			}
			
			// The unsorted list goes in under customerSegment, the same key under which getArgs
			// puts a joined string.
			args.put("customerSegment",customerSegment);

			if(product.getRiskProfileId() != null){
				args.put("riskProfile", getRiskProfile(product.getRiskProfileId()));
			}
			
			List<CutOff> cutOffRedemptionList = new ArrayList<CutOff>();
			List<CutOff> cutOffDisbursementList = new ArrayList<CutOff>();
			
			// Cut-offs are split the same way as in getArgs. Both list keys are set even when the
			// lists stay empty.
			if (product.getCutOffs().size() > 0) {
				List<CutOff> cutOffList = product.getCutOffs();
				for(CutOff cutOff : cutOffList){
					if(cutOff.getCutOffType().equals(CutOffType.CutOffRedemption.getCode())){
						CutOff cutOffRedemption = new CutOff();
						cutOffRedemption.setCutOffDate(cutOff.getCutOffDate());
						cutOffRedemption.setCutOffDateTo(cutOff.getCutOffDateTo());
						cutOffRedemption.setCutOffTime(cutOff.getCutOffTime());
						cutOffRedemption.setCutOffTimeTo(cutOff.getCutOffTimeTo());
						cutOffRedemption.setValueDate(cutOff.getValueDate());
						
						cutOffRedemptionList.add(cutOffRedemption);
					}else{
						CutOff cutOffDisbursement = new CutOff();
						cutOffDisbursement.setCutOffDate(cutOff.getCutOffDate());
						cutOffDisbursement.setCutOffTime(cutOff.getCutOffTime());
						cutOffDisbursement.setValueDate(cutOff.getValueDate());
						cutOffDisbursementList.add(cutOffDisbursement);
					}
						
				}
			}
			
			args.put("listCutOffs", cutOffRedemptionList);
			args.put("listDisbursement", cutOffDisbursementList
					);
			
			List<ProductQuota> regionQuotaList = new ArrayList<ProductQuota>();
			List<ProductQuota> areaQuotaList = new ArrayList<ProductQuota>();
			List<ProductQuota> branchQuotaList = new ArrayList<ProductQuota>();

				// A null quota list on the submitted product is replaced with an empty one, so the
				// three quota keys below are always present, possibly with empty lists.
				if (product.getProductQuotas() == null) { 
					product.setProductQuotas(new ArrayList<ProductQuota>());
				}
				
				if (product.getProductQuotas() != null) {
					if(!product.getProductQuotas().isEmpty()){
						List<ProductQuota> productQuotaList = product.getProductQuotas();
						// quota level 1 = region, 2 = area, 3 = branch
						for(ProductQuota productQuota : productQuotaList){
							if(productQuota.getQuotaLevel().equals((short) 1)){
								regionQuotaList.add(productQuota);
							}else if(productQuota.getQuotaLevel().equals((short) 2)){
								areaQuotaList.add(productQuota);
							}else if(productQuota.getQuotaLevel().equals((short) 3)){
								branchQuotaList.add(productQuota);
							}

						}
					}
				}
		
				args.put("listRegionQuota",regionQuotaList);
				args.put("listAreaQuota", areaQuotaList);
				args.put("listBranchQuota", branchQuotaList);
		
		}
		
		
		// Runs only when the stored product loaded. When it did not, the page gets the new values
		// plus the common entries set at the end.
		if (oldProduct != null){
			args.put("oldProductId", oldProduct.getProductId());
			args.put("oldProductCode", oldProduct.getProductCode());
			args.put("oldProductName", oldProduct.getProductName());
			InvestmentManager investmentManager = null;
			
			try {
				// Manager, type, currency and custodian for the stored product go through the same
				// load-then-notify steps as the new block.
				investmentManager = investmentManagerEngine.loadInvestmentManagerdetail(oldProduct.getInvManagerId());
			} catch (DraritorException e) {
				args = new HashMap<String, Object>();
				args.put("title", CommonFns.getLabel("msg.common.systemerror"));
				args.put("Notification",MessageHelper.getMessage(e.getCode()));
				
				navigateTo(ResourceHelper.getUtResource("zul.notify"), args, winUTProductApproval);
			}
			
			args.put("oldInvestmentManagerLabel", investmentManager.getFullName());
			
			ProductType oldProductType = null;
			try {
				oldProductType = productTypeEngine.loadProductTypeDetail(oldProduct.getProductType());
			} catch (DraritorException e) {
				args = new HashMap<String, Object>();
				args.put("title", CommonFns.getLabel("msg.common.systemerror"));
				args.put("Notification",MessageHelper.getMessage(e.getCode()));
				
				navigateTo(ResourceHelper.getUtResource("zul.notify"), args, winUTProductApproval);
			}
			
			args.put("oldProductTypeLabel", oldProductType.getProductTypeName());
			
			Currency currency = null;
			try {
				currency = currencyEngine.loadCurrencyDetail(oldProduct.getCurrency());
			} catch (DraritorException e) {
				args = new HashMap<String, Object>();
				args.put("title", CommonFns.getLabel("msg.common.systemerror"));
				args.put("Notification",MessageHelper.getMessage(e.getCode()));
				
				navigateTo(ResourceHelper.getUtResource("zul.notify"), args, winUTProductApproval);
			}
			
			args.put("oldCurrencyLabel", currency.getCurrencyName());
			
			Custodian custodian = null;
			try {
				custodian = custodianEngine.getCustodianById(oldProduct.getCustodyId());
			} catch (DraritorException e) {
				args = new HashMap<String, Object>();
				args.put("title", CommonFns.getLabel("msg.common.systemerror"));
				args.put("Notification",MessageHelper.getMessage(e.getCode()));
				
				navigateTo(ResourceHelper.getUtResource("zul.notify"), args, winUTProductApproval);
			}
			
			args.put("oldCustodyBankLabel", custodian.getFullName());

			args.put("oldIsinCode", oldProduct.getIsinCode());
			args.put("oldBloombergCode", oldProduct.getBloombergCode());
			args.put("oldIssuerProductCode", oldProduct.getIssuerProductCode());
			args.put("oldSecuritiesCommisionCode", oldProduct.getSeccomCode());
			args.put("oldExternalCode", oldProduct.getExternalCode());
			args.put("oldUnitTrustCategoryLabel", getLookupValue(oldProduct.getCategory()));
			args.put("oldLaunchDateLabel", sdf.format(oldProduct.getLaunchDate()));
			args.put("oldLaunchDateValue", oldProduct.getLaunchDate());
			
			if (oldProduct.getTaxApplied().shortValue() == BooleanStatus.Yes.getCode()){ 
				args.put("oldTaxAppliedLabel", BooleanStatus.Yes);
			}else{
				args.put("oldTaxAppliedLabel", BooleanStatus.No);
			}
			args.put("oldTaxRate", percentage.format(oldProduct.getTaxRate().multiply(new BigDecimal(100))));
			args.put("oldProductCategoryLabel", getLookupValue(oldProduct.getProductCategory()));
			if (oldProduct.getOnshoreFlag().shortValue() == 0){ 
				args.put("oldInvesmentCategoryLabel", "Onshore");
			}else{
				args.put("oldInvesmentCategoryLabel", "Offshore");
			}
			// The key is spelled oldsettlementPeriodLabel, with a lower-case s, and the page has
			// to read that exact key.
			args.put("oldsettlementPeriodLabel", "T+" +  oldProduct.getSettlementPeriod());
			// On the stored side, an unmatched dividendOption code leaves the key unset instead of
			// falling back to OPTIONAL. The legacy reinvestDividend flag maps to DividendOption
			// REINVEST or CASH, where the new block uses BooleanStatus Yes or No.
			if (oldProduct.getDividendOption() != null) {
				if (oldProduct.getDividendOption().shortValue() == DividendOption.REINVEST.getCode()){ 
					args.put("oldDevidendReinvestedLabel", DividendOption.REINVEST);
				}else if (oldProduct.getDividendOption().shortValue() == DividendOption.CASH.getCode()) {
					args.put("oldDevidendReinvestedLabel", DividendOption.CASH);
				}else if (oldProduct.getDividendOption().shortValue() == DividendOption.OPTIONAL.getCode()) {
					args.put("oldDevidendReinvestedLabel", DividendOption.OPTIONAL);
				}
			}else if (oldProduct.getReinvestDividend() != null) {
				if (oldProduct.getReinvestDividend().shortValue() == BooleanStatus.Yes.getCode()){ 
					args.put("oldDevidendReinvestedLabel", DividendOption.REINVEST);
				}else{
					args.put("oldDevidendReinvestedLabel", DividendOption.CASH);
				}
			}
			if (oldProduct.getSyariahFlag().shortValue() == 0){ 
				args.put("oldClassificationLabel", "Syariah");
			}else{
				args.put("oldClassificationLabel", "Conventional");
			}
			if (oldProduct.getStandingInstruction().shortValue() == BooleanStatus.Yes.getCode()){ 
				args.put("oldStandingInstructionLabel", BooleanStatus.Yes);
			}else{
				args.put("oldStandingInstructionLabel", BooleanStatus.No);
			}
			
			if (oldProduct.getActiveStatus().shortValue() == BooleanStatus.Yes.getCode()){ 
				args.put("oldActiveLabel", BooleanStatus.Yes);
			}else{
				args.put("oldActiveLabel", BooleanStatus.No);
			}
			
			if (oldProduct.getCbestInterfaceFlag().shortValue() == BooleanStatus.Yes.getCode()){ 
				args.put("oldCbestLabel", BooleanStatus.Yes);
			}else{
				args.put("oldCbestLabel", BooleanStatus.No);
			}
			
			if (oldProduct.getTradingNAVFlag().shortValue() == BooleanStatus.Yes.getCode()){ 
				args.put("oldTradingNAVLabel", BooleanStatus.Yes);
				
			}else{
				args.put("oldTradingNAVLabel", BooleanStatus.No);
			}
			
			if (oldProduct.getDsc() != null) {
				if (oldProduct.getDsc().shortValue() == BooleanStatus.Yes.getCode()){ 
					args.put("oldDscProductLabel", BooleanStatus.Yes);
				}else{
					args.put("oldDscProductLabel", BooleanStatus.No);
				}
			}
			
			if (oldProduct.getOfferPeriodFlag().shortValue() == BooleanStatus.Yes.getCode()){ 
				args.put("oldOfferingPeriodLabel", BooleanStatus.Yes);
			}else{
				args.put("oldOfferingPeriodLabel", BooleanStatus.No);
			}
			if (oldProduct.getStartOfferDate() != null) {
				args.put("oldStartOfferingPeriodLabel", sdf.format(oldProduct.getStartOfferDate()));
				args.put("oldStartOfferingPeriodValue", oldProduct.getStartOfferDate());
			}
			if (oldProduct.getEndOfferDate() != null) {
				args.put("oldEndOfferingPeriodLabel", sdf.format(oldProduct.getEndOfferDate()));
				args.put("oldEndOfferingPeriodValue", oldProduct.getEndOfferDate());
			}
			if (oldProduct.getIssueDate() != null) {
				args.put("oldIssueDateLabel", sdf.format(oldProduct.getIssueDate()));
				args.put("oldIssueDateValue", oldProduct.getIssueDate());
			}
			if (oldProduct.getMaturityDate() != null) {
				args.put("oldMaturyDateLabel", sdf.format(oldProduct.getMaturityDate()));
				args.put("oldMaturyDateValue", oldProduct.getMaturityDate());
			}
			
			// The stored employee minimum also shows a formatted 0 when unset, matching the new
			// block.
			if (oldProduct.getMinEmployeeSubsAmount() != null) {
				args.put("oldMinimumEmployeeSubscriptionAmountLabel", nominal.format(oldProduct.getMinEmployeeSubsAmount()));
			}else {
				args.put("oldMinimumEmployeeSubscriptionAmountLabel", nominal.format(0));
			}
			args.put("oldMinimumSubscriptionAmountLabel", nominal.format(oldProduct.getMinSubscriptionAmount()));
			args.put("oldMaximumSubscriptionAmountLabel", nominal.format(oldProduct.getMaxSubscriptionAmount()));
			
			args.put("oldMinimumRspSubscriptionAmountLabel", oldProduct.getMinRspSubscriptionAmount() != null ? nominal.format(oldProduct.getMinRspSubscriptionAmount()): null);
			args.put("oldMaximumRspSubscriptionAmountLabel", oldProduct.getMaxRspSubscriptionAmount() != null ? nominal.format(oldProduct.getMaxRspSubscriptionAmount()): null);
			
			args.put("oldMinimumSubscriptionTopupLabel", nominal.format(oldProduct.getMinSubscriptionTopup()));
			args.put("oldMaximumSubscriptionTopupLabel", nominal.format(oldProduct.getMaxSubscriptionTopup()));
			args.put("oldMinimumRedemptionUnitLabel", nominal.format(oldProduct.getMinRedemptionUnit()));
			args.put("oldMinimumRedemptionAmountLabel", nominal.format(oldProduct.getMinRedemptionAmount()));
			args.put("oldMaximumRedemptionUnitLabel", nominal.format(oldProduct.getMaxRedemptionUnit()));
			args.put("oldMaximumRedemptionAmountLabel", nominal.format(oldProduct.getMaxRedemptionAmount()));
			args.put("oldMinimumSwitchingUnitLabel", nominal.format(oldProduct.getMinSwitchingUnit()));
			args.put("oldMinimumSwitchingAmountLabel", nominal.format(oldProduct.getMinSwitchingAmount()));
			args.put("oldMaximumSwitchingUnitLabel", nominal.format(oldProduct.getMaxSwitchingUnit()));
			args.put("oldMaximumSwitchingAmountLabel", nominal.format(oldProduct.getMaxSwitchingAmount()));
			args.put("oldMinimumBalanceAfterRedemptionUnitLabel", nominal.format(oldProduct.getMinBalAfterRedemption()));
			args.put("oldMinimumBalanceAfterSwitchingUnitLabel", nominal.format(oldProduct.getMinBalAfterSwitching()));
			
			
			if (oldProduct.getMinEmployeeSubsAmount() != null) {
				args.put("oldMinimumEmployeeSubscriptionAmount", oldProduct.getMinEmployeeSubsAmount());
			}
			args.put("oldMinimumSubscriptionAmount", oldProduct.getMinSubscriptionAmount());
			args.put("oldMaximumSubscriptionAmount", oldProduct.getMaxSubscriptionAmount());
			args.put("oldMinimumRspSubscriptionAmount", oldProduct.getMinSubscriptionAmount());
			args.put("oldMaximumRspSubscriptionAmount", oldProduct.getMaxSubscriptionAmount());
			args.put("oldMinimumSubscriptionTopup", oldProduct.getMinSubscriptionTopup());
			args.put("oldMaximumSubscriptionTopup", oldProduct.getMaxSubscriptionTopup());
			args.put("oldMinimumRedemptionUnit", oldProduct.getMinRedemptionUnit());
			args.put("oldMinimumRedemptionAmount", oldProduct.getMinRedemptionAmount());
			args.put("oldMaximumRedemptionUnit", oldProduct.getMaxRedemptionUnit());
			args.put("oldMaximumRedemptionAmount", oldProduct.getMaxRedemptionAmount());
			args.put("oldMinimumSwitchingUnit", oldProduct.getMinSwitchingUnit());
			args.put("oldMinimumSwitchingAmount", oldProduct.getMinSwitchingAmount());
			args.put("oldMaximumSwitchingUnit", oldProduct.getMaxSwitchingUnit());
			args.put("oldMaximumSwitchingAmount", oldProduct.getMaxSwitchingAmount());
			args.put("oldMinimumBalanceAfterRedemptionUnit", oldProduct.getMinBalAfterRedemption());
			args.put("oldMinimumBalanceAfterSwitchingUnit", oldProduct.getMinBalAfterSwitching());
			args.put("oldMinimumInvestor", oldProduct.getMinInvestor());
			args.put("oldMaximumInvestor", oldProduct.getMaxInvestor());
			args.put("oldInitialNAV", oldProduct.getInitialNav());
			args.put("oldMinimumInvestor", nominalSeparator.format(oldProduct.getMinInvestor()));
			
			args.put("oldMaximumInvestor",nominalSeparator.format(oldProduct.getMaxInvestor()));
			
			args.put("oldInitialNAV",nominal.format(oldProduct.getInitialNav()));
			
			// The stored pricing type uses the same three-code match; an unmatched code leaves
			// oldPricingTypeLabel out.
			if (oldProduct.getPricingType().shortValue() == PricingType.SINGLE_NAV.getCode()){ 
				args.put("oldPricingTypeLabel", PricingType.SINGLE_NAV.getValue());
			}else if(oldProduct.getPricingType().shortValue() == PricingType.DUAL_NAV.getCode()) { 
				args.put("oldPricingTypeLabel", PricingType.DUAL_NAV.getValue());
			}else if(oldProduct.getPricingType().shortValue() == PricingType.FIX_NAV.getCode()) { 
				args.put("oldPricingTypeLabel", PricingType.FIX_NAV.getValue());
			}
			
			// Labels for the stored NAV, unit and quota limits use the same patterns and the same
			// 100 scaling for fractions as the new block.
			args.put("oldFixedNavValueLabel", nominal.format(oldProduct.getFixedNav()));
			args.put("oldMaximumUnitLabel", nominal.format(oldProduct.getMaxUnit()));
			args.put("oldMaximumUnitPercentageLabel", percentage.format(oldProduct.getMaxUnitPctg().multiply(new BigDecimal(100))));
			args.put("oldQuotaUnitLabel", nominal.format(oldProduct.getQuotaUnit()));
			args.put("oldQuotaAmountLabel", nominal.format(oldProduct.getQuotaAmount()));
			args.put("oldRedemptionMaxLimitPercentageLabel", percentage.format(oldProduct.getMaxRedemptionLimitPctg().multiply(new BigDecimal(100))));
						
			args.put("oldMaxNumberOfSubscriptionWithinAYearLabel", nominalSeparator.format(oldProduct.getMaxSubscriptionYearly()));
									
			args.put("oldMaxNumberOfRedemptionWithinAYearLabel", nominalSeparator.format(oldProduct.getMaxRedemptionYearly()));
							
			args.put("oldMaxNumberOfSwitchingWithinAYearLabel", nominalSeparator.format(oldProduct.getMaxSwitchingYearly()));
			
			args.put("oldFixedNavValue", oldProduct.getFixedNav());
			args.put("oldMaximumUnit", oldProduct.getMaxUnit());
			
			args.put("oldMaximumUnitPercentage", oldProduct.getMaxUnitPctg().multiply(new BigDecimal(100)));
			args.put("oldQuotaUnit", oldProduct.getQuotaUnit());
			args.put("oldQuotaAmount", oldProduct.getQuotaAmount());
			args.put("oldRedemptionMaxLimitPercentage", oldProduct.getMaxRedemptionLimitPctg().multiply(new BigDecimal(100)));

			args.put("oldMaxNumberOfSubscriptionWithinAYear", oldProduct.getMaxSubscriptionYearly());
			
			args.put("oldMaxNumberOfRedemptionWithinAYear", oldProduct.getMaxRedemptionYearly());
			args.put("oldMaxNumberOfSwitchingWithinAYear", oldProduct.getMaxSwitchingYearly());

			// The stored product's AUM and allow options become Boolean check values, the same
			// true or false form as the new block.
			if (oldProduct.getAumSubscription().shortValue() == BooleanStatus.Yes.getCode()){ 
				args.put("oldCheckAumSubs", true);
			}else{
				args.put("oldCheckAumSubs", false);
			}
			
			if (oldProduct.getAllowMinimumSwitchingIn().shortValue() == BooleanStatus.Yes.getCode()){ 
				args.put("allowMinimumSwitchingInLabelOld", BooleanStatus.Yes);
			}else{
				args.put("allowMinimumSwitchingInLabelOld", BooleanStatus.No);
			}
			
			if (oldProduct.getAumRedemption().shortValue() == BooleanStatus.Yes.getCode()){ 
				args.put("oldCheckAumRed", true);
			}else{
				args.put("oldCheckAumRed", false);
			}
			if (oldProduct.getAumSwitching().shortValue() == BooleanStatus.Yes.getCode()){ 
				args.put("oldCheckAumSwitch", true);
			}else{
				args.put("oldCheckAumSwitch", false);
			}
			if (oldProduct.getAumBroughtForward().shortValue() == BooleanStatus.Yes.getCode()){ 
				args.put("oldCheckAumBrought", true);
			}else{
				args.put("oldCheckAumBrought", false);
			}
			if (oldProduct.getAumDividend().shortValue() == BooleanStatus.Yes.getCode()){ 
				args.put("oldCheckAumDividen", true);
			}else{
				args.put("oldCheckAumDividen", false);
			}
			if (oldProduct.getAumAccrued().shortValue() == BooleanStatus.Yes.getCode()){ 
				args.put("oldCheckAumAccrued", true);
			}else{
				args.put("oldCheckAumAccrued", false);
			}

			if (oldProduct.getAllowSubscription().shortValue() == BooleanStatus.Yes.getCode()){ 
				args.put("oldCheckAllowSubs", true);
			}else{
				args.put("oldCheckAllowSubs", false);
			}
			if (oldProduct.getAllowRedemption().shortValue() == BooleanStatus.Yes.getCode()){ 
				args.put("oldCheckAllowRed", true);
			}else{
				args.put("oldCheckAllowRed", false);
			}
			if (oldProduct.getAllowSwitching().shortValue() == BooleanStatus.Yes.getCode()){ 
				args.put("oldCheckAllowSwitch", true);
			}else{
				args.put("oldCheckAllowSwitch", false);
			}
			if (oldProduct.getRetryFlag().shortValue() == BooleanStatus.Yes.getCode()){ 
				args.put("retryFlagOld", BooleanStatus.Yes);
			}else{
				args.put("retryFlagOld", BooleanStatus.No);
			}
			
			if (oldProduct.getMaxRetry() != null) {
				args.put("maxRetryOld", oldProduct.getMaxRetry());
			}
			
			args.put("coolingOffPeriodOld", oldProduct.getCoolingPeriod());
			if (oldProduct.getCoolingOffPrice().shortValue() == CoolingOfPriceType.InitialPrice.getCode()){ 
				args.put("coolingOffPriceLabelOld", CommonFns.getLabel(CoolingOfPriceType.InitialPrice.getLabel()));
			}else{
				args.put("coolingOffPriceLabelOld", CommonFns.getLabel(CoolingOfPriceType.MarketPrice.getLabel()));
			}
			if (oldProduct.getRefundSubscriptFee().shortValue() == BooleanStatus.Yes.getCode()){ 
				args.put("refundSubsFeeLabelOld", BooleanStatus.Yes);
			}else{
				args.put("refundSubsFeeLabelOld", BooleanStatus.No);
			}
			if (oldProduct.getRefundTaxFee().shortValue() == BooleanStatus.Yes.getCode()){ 
				args.put("refundTaxFeeLabelOld", BooleanStatus.Yes);
			}else{
				args.put("refundTaxFeeLabelOld", BooleanStatus.No);
			}

			args.put("oldSubscriptionAccountName", oldProduct.getSubsAccountName());
			args.put("oldSubscriptionAccoutNumber", oldProduct.getSubsAccountNo());
			args.put("oldRedemptionAccountName", oldProduct.getRedmAccountName());
			args.put("oldRedemptionAccountNumber", oldProduct.getRedmAccountNo());
			args.put("oldFeeAccountName", oldProduct.getFeeAccountName());
			args.put("oldFeeAccountNumber", oldProduct.getFeeAccountNo());
			args.put("oldTempSavingAccountName", oldProduct.getTempSavingAccountName());
			args.put("oldTempSavingAccountNumber", oldProduct.getTempSavingAccountNo());
			args.put("oldFundCashAccountName", oldProduct.getFundCashAccountName());
			args.put("oldFundCashAccountNumber", oldProduct.getFundCashAccountNo());
			if (oldProduct.getPricingRounding().shortValue() == Rounding.ROUNDING_UP.getCode()){ 
				args.put("oldPricingRounding", Rounding.ROUNDING_UP.getValue());
			}else if (oldProduct.getPricingRounding().shortValue() == Rounding.ROUNDING_DOWN.getCode()){ 
				args.put("oldPricingRounding", Rounding.ROUNDING_DOWN.getValue());
			}else if (oldProduct.getPricingRounding().shortValue() == Rounding.ROUNDING_HALF.getCode()) { 
				args.put("oldPricingRounding", Rounding.ROUNDING_HALF.getValue());
			}
			args.put("oldPricingDecimal", oldProduct.getPricingDecimal().toString());
			args.put("oldUnitsDecimal", oldProduct.getUnitDecimal().toString());
			args.put("oldAmountDecimal", oldProduct.getAmountDecimal().toString());
			
			args.put("oldNavToleranceCheck", oldProduct.getNavTolerance());
			
			if (oldProduct.getUnitRounding().shortValue() == Rounding.ROUNDING_UP.getCode()){ 
				args.put("oldUnitsRounding", Rounding.ROUNDING_UP.getValue());
			}else if (oldProduct.getUnitRounding().shortValue() == Rounding.ROUNDING_DOWN.getCode()) { 
				args.put("oldUnitsRounding", Rounding.ROUNDING_DOWN.getValue());
			}else if (oldProduct.getUnitRounding().shortValue() == Rounding.ROUNDING_HALF.getCode()) { 
				args.put("oldUnitsRounding", Rounding.ROUNDING_HALF.getValue());
			}
			if (oldProduct.getAmountRounding().shortValue() == Rounding.ROUNDING_UP.getCode()){ 
				args.put("oldAmountRounding", Rounding.ROUNDING_UP.getValue());
			}else if (oldProduct.getAmountRounding().shortValue() == Rounding.ROUNDING_DOWN.getCode()) { 
				args.put("oldAmountRounding", Rounding.ROUNDING_DOWN.getValue());			
			}else if (oldProduct.getAmountRounding().shortValue() == Rounding.ROUNDING_HALF.getCode()) { 
				args.put("oldAmountRounding", Rounding.ROUNDING_HALF.getValue());
			}
			args.put("oldDelimiterLabel", getLookupValue(oldProduct.getFsDelimiter()));
			args.put("oldInstitutionFlagLabel", getLookupValue(oldProduct.getFsInstitution()));
			if (oldProduct.getFsHeaderFlag().shortValue() == BooleanStatus.Yes.getCode()){ 
				args.put("oldHasHeaderLabel", BooleanStatus.Yes);
			}else{
				args.put("oldHasHeaderLabel", BooleanStatus.No);
			}
			args.put("oldExtension", oldProduct.getFsExtention());
			if (oldProduct.getDailyCutOffTime() != null) {
				args.put("oldDailyCutOffTimeLabel", time.format(oldProduct.getDailyCutOffTime()));
				args.put("oldDailyCutOffTimeValue", oldProduct.getDailyCutOffTime());
			}
			args.put("oldDistributionBranchList", oldProduct.getDistributionBranches());
			args.put("oldListFeeStructure", oldProduct.getFeeStructures());
			args.put("oldCashAccountList", oldProduct.getCashAccounts());
			
			if(oldProduct.getCustomerSegments() != null){
				List<LookupDetail> cs = oldProduct.getCustomerSegments();					
				for(LookupDetail lookupDetail : cs){
					oldCustomerSegment.add(getLookupValue(lookupDetail.getLookupDtlId()));
				}
			}
			
			args.put("oldCustomerSegment",oldCustomerSegment);
			
			if(oldProduct.getRiskProfileId() != null){
				args.put("oldRiskProfile", getRiskProfile(oldProduct.getRiskProfileId()));
			}
			
			// For the stored product, only disbursement-type cut-offs are copied from the product.
			// Redemption cut-offs are fetched separately from the engine by product id.
			List<CutOff> cutOffDisbursementList = new ArrayList<CutOff>();
			
			// Both old cut-off keys are set only when the stored product has at least one cut-off,
			// and getCutOffs must not return null.
			if(!oldProduct.getCutOffs().isEmpty()){
				List<CutOff> cutOffList = oldProduct.getCutOffs();
				for(CutOff cutOff : cutOffList){
					
					// The test names the Disbursement code explicitly. A type that is neither
					// redemption nor disbursement is dropped here, while the new block treats it
					// as disbursement.
					if(cutOff.getCutOffType().equals(CutOffType.Disbursement.getCode())){
						CutOff cutOffDisbursement = new CutOff();
						cutOffDisbursement.setCutOffDate(cutOff.getCutOffDate());
						cutOffDisbursement.setCutOffTime(cutOff.getCutOffTime());
						cutOffDisbursement.setValueDate(cutOff.getValueDate());
						cutOffDisbursementList.add(cutOffDisbursement);
					}
					
				}
				
				args.put("oldListDisbursement", cutOffDisbursementList);
				
				// A DraritorException from this search propagates out of getEditArgs to the row
				// renderer rather than showing the notify page.
				List<CutOff> listCutOffRed = productEngine.searchCutOffByProductIdAndType(product.getProductId(), CutOffType.CutOffRedemption.getCode());
				args.put("oldListCutOffs", listCutOffRed);
			}
			
			// The stored product's quotas are grouped by level, 1 region, 2 area, 3 branch, into
			// lists separate from the new ones.
			List<ProductQuota> regionQuotaListOld = new ArrayList<ProductQuota>();
			List<ProductQuota> areaQuotaListOld = new ArrayList<ProductQuota>();
			List<ProductQuota> branchQuotaListOld = new ArrayList<ProductQuota>();
			
			if (oldProduct.getProductQuotas() == null) {
				product.setProductQuotas(new ArrayList<ProductQuota>());
			}
			
			if (oldProduct.getProductQuotas() != null) {
				if (!oldProduct.getProductQuotas().isEmpty()) {
					List<ProductQuota> productQuotaList = oldProduct.getProductQuotas();
					// quota level 1 = region, 2 = area, 3 = branch
					for(ProductQuota productQuota : productQuotaList){
						if(productQuota.getQuotaLevel().equals((short) 1)){
							regionQuotaListOld.add(productQuota);
						}else if(productQuota.getQuotaLevel().equals((short) 2)){
							areaQuotaListOld.add(productQuota);
						}else if(productQuota.getQuotaLevel().equals((short) 3)){
							branchQuotaListOld.add(productQuota);
						}
						
						// These puts sit inside the loop, so the old quota keys exist only when
						// the stored product has at least one quota. They hold the same list
						// objects, which are complete once the loop ends.
						args.put("oldListRegionQuota",regionQuotaListOld);
						args.put("oldListAreaQuota", areaQuotaListOld);
						args.put("oldListBranchQuota", branchQuotaListOld);
							
					}
				}
			}
			
		}
		
		// Common entries set after both blocks, whether or not the stored product loaded. The
		// submitter is the submitted product's last updater, not the creator that getArgs uses.
		args.put("submitterName", product.getLastUpdatedBy());
		args.put("AVMData", data);
		args.put("title", CommonFns.getLabel("lbl.product.title.approval"));
		// trxDate is formatted the same way as in getArgs, date only.
		SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT_PROPERTIES);
		args.put("trxDate", format.format(data.getActionTime()));
		
		return args;
	}

    /**
     * Builds the link shown in a row's first column, labelled with the product code. The argument
     * map is computed before the link exists, at render time. A click opens the detail page with
     * the data as it stood when the row was drawn; nothing is reloaded on click.
     */
    private A createDataLink(final Product product, final String zulName, final Map<String, Object> args) {
    	final A link = new A(product.getProductCode());
    	link.addEventListener("onClick", new SerializableEventListener() {
            private static final long serialVersionUID = 1L;

            @Override
            public void onEvent(Event event) throws Exception {
                String eventName = event.getName();
                // The page key is turned into a page name through ResourceHelper only at click
                // time, and the captured map is passed unchanged.
                if (eventName.equals("onClick")) {
                    navigateTo(ResourceHelper.getUtResource(zulName), args, winUTProductApproval);
                }

            }
        } );
    	return link;
    }

    /**
     * Renders update requests: a product code link to the old-versus-new page, the last updater,
     * and the action time in the date-time pattern.
     */
    private SerializableRowRenderer getEditRowRenderer() {
        return new SerializableRowRenderer() {
            private static final long serialVersionUID = -802079549020177292L;

            @Override
            public void render(Row row, Object data) throws Exception {
                renderRow(row, (AVMApplicationData) data);
            }

            private void renderRow(Row row, AVMApplicationData data) throws DraritorException {
            	Object serializedData = Serialization.deserializedObject(data.getSerializedData());
            	if (serializedData instanceof Product){
            		Product product = (Product) serializedData;
            		String submitterName = product.getLastUpdatedBy();
            		SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());

            		// Building the link runs getEditArgs first. Each update row therefore loads
            		// the stored product and its lookups when it renders, and a DraritorException
            		// from the cut-off search is thrown out of render.
            		createDataLink(product, ZUL_APPROVE_UPDATE_PAGE_NAME, getEditArgs(data)).setParent(row);
            		new Label(submitterName).setParent(row);
                    new Label(format.format(data.getActionTime())).setParent(row);

            	}else{
            		// A payload that is not a Product removes the row from the grid instead of
            		// leaving it blank.
            		row.setParent(null);
            		row = null;
            	}
            }
        };
    }

    /**
     * Renders create requests: a product code link to the shared detail page with getArgs, the
     * creator, and the action time in the date-time pattern.
     */
    private SerializableRowRenderer getSubmitRowRenderer() {
        return new SerializableRowRenderer() {
            private static final long serialVersionUID = 1502757752559691243L;

            @Override
            public void render(Row row, Object data) throws Exception {
                renderRow(row, (AVMApplicationData) data);
            }

            private void renderRow(Row row, AVMApplicationData data) {
            	Object serializedData = Serialization.deserializedObject(data.getSerializedData());
            	if(serializedData instanceof Product){
            		Product product = (Product) serializedData;
            		String submitterName = product.getCreatedBy();
            		SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());

            		// getArgs runs here at render time, so the engine lookups for each create row
            		// happen when the grid draws it, not when the link is clicked.
            		createDataLink(product, ZUL_APPROVE_SUBMIT_PAGE_NAME, getArgs(data)).setParent(row);
            		new Label(submitterName).setParent(row);
                    new Label(format.format(data.getActionTime())).setParent(row);
            	}else{
            		row.setParent(null);
            		row = null;
            	}
                
            }
        };
    }

    
    /**
     * Renders delete requests the same way as creates and opens the same detail page, but the row
     * shows the product's last updater.
     */
    private SerializableRowRenderer getDeleteRowRenderer() {
    	return new SerializableRowRenderer() {
    		private static final long serialVersionUID = 9008815043248448910L;
    		
    		@Override
    		public void render(Row row, Object data) throws Exception {
    			renderRow(row, (AVMApplicationData) data);
    		}
    		
    		private void renderRow(Row row, AVMApplicationData data) {
    			Object serializedData = Serialization.deserializedObject(data.getSerializedData());
    			if(serializedData instanceof Product){
    				Product product = (Product) serializedData;
    				// The row shows the last updater, while the detail map built by getArgs
    				// carries the creator as submitterName.
    				String submitterName = product.getLastUpdatedBy();
    				SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());
    				
    				createDataLink(product, ZUL_APPROVE_DELETE_PAGE_NAME, getArgs(data)).setParent(row);
    				new Label(submitterName).setParent(row);
    				new Label(format.format(data.getActionTime())).setParent(row);
    			}else{
    				row.setParent(null);
    				row = null;
    			}
    			
    		}
    	};
    }
	
	 /**
	  * Turns a lookup detail id into its display value. It returns an empty string when no detail
	  * exists or the engine throws. In the failure case it also opens the notify page, and the
	  * caller carries on with the empty text.
	  */
	 public String getLookupValue(UUID lookupDetailId){
			
			LookupEngine lookupEngine = (LookupEngine) ContextHelper.getApplicationContext().getBean(LOOKUP_ENGINE_ID);
			// Starts as an empty string, so every path that does not find a lookup detail returns
			// the empty string rather than null.
			String lookupValue = "";
			
			try {
				LookupDetail lookupDetail = lookupEngine.loadLookupdetail(lookupDetailId);
				if (lookupDetail != null) {
					lookupValue = lookupDetail.getLookupValue();
				}
			} catch (DraritorException e) {
				Map<String, Object> args = new HashMap<String, Object>();
				args.put("title", CommonFns.getLabel("msg.common.systemerror"));
				args.put("Notification",MessageHelper.getMessage(e.getCode()));
				navigateTo(ResourceHelper.getUtResource("zul.notify"), args, winUTProductApproval);
			}

			return lookupValue;
	 }
	
	    /**
	     * Resolves a risk profile id to the score name through the reference lookup engine. It
	     * returns an empty string when there is no score or the engine throws, and a failure also
	     * opens the notify page.
	     */
	    public String getRiskProfile(UUID riskProfileId) {
	    	
	    	// Starts as an empty string, so the getArgs and getEditArgs keys that use this result
	    	// hold text rather than null.
	    	String riskProfile = "";
	        try {
	            ReferenceLookupEngine referenceEngine = (ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean(REFERENCE_LOOKUP_ENGINE_ID);
	            Score score = referenceEngine.getScoreById(riskProfileId);
	            if (score!= null) {
	            	riskProfile = score.getScoreName();
	            }
	        
	        } catch (DraritorException e) {
				Map<String, Object> args = new HashMap<String, Object>();
				args.put("title", CommonFns.getLabel("msg.common.systemerror"));
				args.put("Notification",MessageHelper.getMessage(e.getCode()));
				navigateTo(ResourceHelper.getUtResource("zul.notify"), args, winUTProductApproval);
	        }
	        return riskProfile;
	    }


}
