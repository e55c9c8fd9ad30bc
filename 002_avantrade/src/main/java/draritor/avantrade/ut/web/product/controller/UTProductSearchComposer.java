/*
 * Drives the unit trust product search window. It fills the product type and investment manager
 * filter lists, pages through matching products, and renders each result row with links gated by
 * privilege. doAfterCompose must run first: it links this window to its MainWinUTProductSearch
 * parent, reads the page size into limit and installs the row renderer. The search button resets
 * the row counter and offset and calls search(); paging events recompute offset and call
 * refreshModel. Both query a page plus a total count with the same filters. The view, edit and
 * delete links call getArgs to build a map of raw values and display labels for the page they
 * open.
 */
package draritor.avantrade.ut.web.product.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonSearchComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.Rounding;
import draritor.avantrade.foundation.model.constant.SecurityType;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.Currency;
import draritor.avantrade.foundation.model.domain.Custodian;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.ProductType;
import draritor.avantrade.foundation.model.domain.Score;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.LookupEngine;
import draritor.avantrade.foundation.model.engine.ProductTypeEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.constant.CoolingOfPriceType;
import draritor.avantrade.ut.model.constant.DividendOption;
import draritor.avantrade.ut.model.constant.PricingType;
import draritor.avantrade.ut.model.domain.InvestmentManager;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.engine.InvestmentManagerEngine;
import draritor.avantrade.ut.model.engine.ProductEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Div;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Space;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

/**
 * Works with modelList, gridSearchResult and divSearchResult, which are inherited from
 * CommonSearchComposer. It keeps its paging state (indexSearch, offset, limit) in instance fields
 * shared by search, refreshModel, the paging listener and the row renderer.
 */
public class UTProductSearchComposer extends CommonSearchComposer {
	private static final Logger logger = LogManager.getLogger(UTProductSearchComposer.class);

	private static final long serialVersionUID = 5041674915556726996L;
	/**
	 * Its parent must be a MainWinUTProductSearch. It is also the window passed to every
	 * navigateTo call, so pages and notifications open relative to it.
	 */
	private Window winUTProductSearchProduct;

	/**
	 * Set in doAfterCompose. The delete link reads its confirm-delete composer when clicked.
	 */
	private MainWinUTProductSearch parent;

	private Textbox txtProductCode;
	private Textbox txtProductName;
	private Listbox cmbProductType;
	private Radiogroup rgrProductStatus;
	private Listbox cmbInvestmentManager;

	/**
	 * The 1-based number shown in the first column of each row. The renderer shows the current
	 * value and then increments it, so it must be reset before a model is set: to 1 by the search
	 * button, and to offset + 1 by refreshModel.
	 */
	private int indexSearch;
	private Paging paging;
	/**
	 * Index of the first record of the current page, equal to limit times the page number. For
	 * example, limit 10 on the third page (page number 2) gives offset 20.
	 */
	private int offset;
	/**
	 * Page size taken from getRecordSize. It is used both as the query limit and as the pager's
	 * page size.
	 */
	private int limit;

	/**
	 * Filter values rebuilt from the listboxes on every search and refresh. Null means no filter
	 * for that field.
	 */
	private UUID productTypeUUID;
	private UUID invManagerUUID;
	/**
	 * Privilege names checked through SecurityContextHelper.checkPrivilege when each row is
	 * rendered. They decide whether the code cell is a view link and whether the edit and delete
	 * links appear.
	 */
	private static final String PROD_VIEW = "UT_PRODUCT_VIEW";
	private static final String PROD_UPDATE = "UT_PRODUCT_UPDATE";
	private static final String PROD_DELETE = "UT_PRODUCT_DELETE";

	/**
	 * These shared formats are never used directly for output. DecimalFormat is not synchronized,
	 * so getArgs clones each one before formatting.
	 */
	private static final java.text.NumberFormat nominal = new DecimalFormat(ResourceHelper.getUtResource("format.decimal.nom"));
	private static final java.text.NumberFormat nominalSeparator = new DecimalFormat(ResourceHelper.getUtResource("format.decimal.int"));
	private static final java.text.NumberFormat percentage = new DecimalFormat(ResourceHelper.getUtResource("format.decimal.percent"));

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		// The order below matters. The parent link and the filter lists are set up, then limit is
		// read, then the renderer is installed, all before any search can set a model. If
		// getInvestmentManager or getRecordSize throws, the exception leaves this method and the
		// renderer is not installed.
		super.doAfterCompose(comp);

		// The cast throws ClassCastException if the window is placed under any other parent type.
		parent = (MainWinUTProductSearch) winUTProductSearchProduct.getParent();
		parent.setWinSearch(winUTProductSearchProduct);

		getProductTypes();
		getInvestmentManager();

		limit = getRecordSize();
		modelList = new ListModelList();

		gridSearchResult.setRowRenderer(createGridRowRenderer());
	}

	/**
	 * Appends one Listitem per unit trust product type, with the type id as value and the type
	 * name as label. On a DraritorException it opens the common notification page with the error
	 * message, and the list stays empty, so no items are appended.
	 */
	private void getProductTypes() {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		List<ProductType> productTypes = new ArrayList<ProductType>();
		try {
			productTypes = refEngine.getProductTypesBySecurityType(SecurityType.UNIT_TRUST);
		}
		catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode()));
			navigateTo(ResourceHelper.getUtResource("zul.commonNotify"), argError, winUTProductSearchProduct);
		}
		// Items are appended after whatever entries the listbox already has. search and
		// refreshModel ignore selected index 0, so the first entry acts as no product-type filter.
		for (ProductType productType : productTypes) {
			Listitem listitem = new Listitem();
			listitem.setValue(productType.getProductTypeId());
			listitem.setLabel(productType.getProductTypeName());
			listitem.setParent(cmbProductType);
		}

	}

	/**
	 * Unlike getProductTypes, a DraritorException is not caught here and propagates out of
	 * doAfterCompose.
	 */
	private void getInvestmentManager() throws DraritorException {
		ProductEngine productEngine = (ProductEngine) ContextHelper.getApplicationContext().getBean("utProductEngine");
		List<InvestmentManager> investmentManagers = productEngine.searchInvestmentManager();
		for (InvestmentManager investmentManager : investmentManagers) {
			Listitem listitem = new Listitem();
			// The value is later turned back into a UUID via toString and UUID.fromString, so it
			// must print as a valid UUID.
			listitem.setValue(investmentManager.getInvManagerId());
			listitem.setLabel(investmentManager.getFullName());
			listitem.setParent(cmbInvestmentManager);
		}
	}

	/**
	 * Loads the product and builds the argument map for the view, edit and delete-confirm pages.
	 * Most fields appear twice: a raw value under a plain key and a formatted string under a key
	 * ending in Label. Optional fields are left out of the map when null, unless noted otherwise.
	 * The product is loaded when a link is clicked, so the map reflects current data rather than
	 * the row as rendered.
	 */
	public Map<String, Object> getArgs(UUID productId) throws DraritorException {
		ProductEngine productEngine = (ProductEngine) ContextHelper.getApplicationContext().getBean("utProductEngine");
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		InvestmentManagerEngine investmentManagerEngine = (InvestmentManagerEngine) ContextHelper.getApplicationContext().getBean("invEngine");
		Product product = productEngine.loadProductDetail(productId);
		SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
		SimpleDateFormat tdf = new SimpleDateFormat(FormatterUtil.getTimeFormat());
		// Local clones shadow the static formats, so concurrent calls never share one
		// DecimalFormat instance.
		NumberFormat nominal = (NumberFormat) UTProductSearchComposer.nominal.clone();
		NumberFormat nominalSeparator = (NumberFormat) UTProductSearchComposer.nominalSeparator.clone();
		NumberFormat percentage = (NumberFormat) UTProductSearchComposer.percentage.clone();
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("productId", product.getProductId());
		args.put("productCode", product.getProductCode());
		args.put("productName", product.getProductName());

		InvestmentManager investmentManager = investmentManagerEngine.loadInvestmentManagerdetail(product.getInvManagerId());
		// A missing investment manager yields an empty label. A missing currency or custodian, by
		// contrast, leaves its key out of the map.
		args.put("investmentManagerLabel", investmentManager != null ? investmentManager.getFullName() : "");
		ProductType productType = refEngine.getProductTypeById(product.getProductType());
		// No null check here. The product type must exist, or this line throws
		// NullPointerException.
		args.put("productTypeLabel", productType.getProductTypeName());
		Currency currency = refEngine.getCurrencyByCode(product.getCurrency());
		if (currency != null) {
			args.put("currencyLabel", currency.getCurrencyName());
		}
		Custodian custodian = refEngine.getCustodian(product.getCustodyId());
		if (custodian != null) {
			args.put("custodyBankLabel", custodian.getFullName());
		}

		List<LookupDetail> custSegment = product.getCustomerSegments();
		StringBuilder customerSegmentLabel = new StringBuilder();
		// Each segment's lookup value is followed by ", ", including the last one. Two segments A
		// and B give "A, B, ", and no segments give an empty string.
		for (LookupDetail lookupDetail : custSegment) {
			customerSegmentLabel.append(getLookupValue(lookupDetail.getLookupDtlId()) + ", ");
		}

		args.put("customerSegmentLabel", customerSegmentLabel.toString());
		args.put("isinCode", product.getIsinCode());
		args.put("bloombergCode", product.getBloombergCode());
		args.put("issuerProductCode", product.getIssuerProductCode());
		args.put("securitiesCommisionCode", product.getSeccomCode());
		args.put("externalCode", product.getExternalCode());
		args.put("unitTrustCategoryLabel", getLookupValue(product.getCategory()));
		args.put("launchDateLabel", sdf.format(product.getLaunchDate()));
		args.put("launchDateValue", product.getLaunchDate());
		// This Yes/No pattern repeats for many flags. The short code is compared to
		// BooleanStatus.Yes, and any other value, not only the No code, maps to BooleanStatus.No.
		// The map stores the enum itself, not text.
		if (product.getTaxApplied().shortValue() == BooleanStatus.Yes.getCode()) {
			args.put("taxAppliedLabel", BooleanStatus.Yes);
		}
		else {
			args.put("taxAppliedLabel", BooleanStatus.No);
		}
		// The stored rate is a fraction scaled to percent before formatting. A rate of 0.15
		// becomes 15 and is formatted with the percent pattern.
		args.put("taxRate", percentage.format(product.getTaxRate().multiply(new BigDecimal(100))));
		args.put("productCategoryLabel", getLookupValue(product.getProductCategory()));
		// A flag of 0 means Onshore. Every other value means Offshore.
		if (product.getOnshoreFlag().shortValue() == 0) {
			args.put("invesmentCategoryLabel", "Onshore");
		}
		else {
			args.put("invesmentCategoryLabel", "Offshore");
		}

		// The settlement period is shown as days after trade date; a period of 2 gives "T+2".
		args.put("settlementPeriodLabel", "T+" + product.getSettlementPeriod());

		// When a dividend option is set, REINVEST and CASH map to themselves and any other code
		// maps to OPTIONAL. When it is null, the reinvest flag is used instead: Yes gives REINVEST
		// and anything else gives OPTIONAL, so CASH cannot come from that path.
		if (product.getDividendOption() != null) {

			if (product.getDividendOption().shortValue() == DividendOption.REINVEST.getCode()) {
				args.put("devidendReinvestedLabel", DividendOption.REINVEST);
			}
			else if (product.getDividendOption().shortValue() == DividendOption.CASH.getCode()) {
				args.put("devidendReinvestedLabel", DividendOption.CASH);
			}
			else {
				args.put("devidendReinvestedLabel", DividendOption.OPTIONAL);
			}
		}

		else {
			if (product.getReinvestDividend().shortValue() == BooleanStatus.Yes.getCode()) {
				args.put("devidendReinvestedLabel", DividendOption.REINVEST);
			}
			else {
				args.put("devidendReinvestedLabel", DividendOption.OPTIONAL);
			}
		}

		// A flag of 0 means Syariah, and any other value means Conventional. This is the same
		// 0-first convention as the onshore flag.
		if (product.getSyariahFlag().shortValue() == 0) {
			args.put("classificationLabel", "Syariah");
		}
		else {
			args.put("classificationLabel", "Conventional");
		}

		if (product.getStandingInstruction().shortValue() == BooleanStatus.Yes.getCode()) {
			args.put("standingInstructionLabel", BooleanStatus.Yes);
		}
		else {
			args.put("standingInstructionLabel", BooleanStatus.No);
		}

		if (product.getActiveStatus().shortValue() == BooleanStatus.Yes.getCode()) {
			args.put("activeLabel", BooleanStatus.Yes);
		}
		else {
			args.put("activeLabel", BooleanStatus.No);
		}

		if (product.getCbestInterfaceFlag().shortValue() == BooleanStatus.Yes.getCode()) {
			args.put("cbestLabel", BooleanStatus.Yes);
		}
		else {
			args.put("cbestLabel", BooleanStatus.No);
		}

		if (product.getTradingNAVFlag().shortValue() == BooleanStatus.Yes.getCode()) {
			args.put("tradingNAVLabel", BooleanStatus.Yes);
		}
		else {
			args.put("tradingNAVLabel", BooleanStatus.No);
		}

		// A null DSC flag leaves dscProductLabel out of the map, rather than defaulting to No.
		if (product.getDsc() != null) {
			if (product.getDsc().shortValue() == BooleanStatus.Yes.getCode()) {
				args.put("dscProductLabel", BooleanStatus.Yes);
			}
			else {
				args.put("dscProductLabel", BooleanStatus.No);
			}
		}

		if (product.getOfferPeriodFlag().shortValue() == BooleanStatus.Yes.getCode()) {
			args.put("offeringPeriodLabel", BooleanStatus.Yes);
		}
		else {
			args.put("offeringPeriodLabel", BooleanStatus.No);
		}

		// Each optional date adds both keys or neither. The label uses the date pattern from
		// FormatterUtil.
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
		if (product.getLastPriceDate() != null) {
			args.put("lastPriceDateLabel", sdf.format(product.getLastPriceDate()));
			args.put("lastPriceDateValue", product.getLastPriceDate());
		}

		if (product.getMaturityDate() != null) {
			args.put("maturyDateLabel", sdf.format(product.getMaturityDate()));
			args.put("maturyDateValue", product.getMaturityDate());
		}
		
		// Only the label key is guarded here. The raw value is put near the end of this method,
		// with 0 in its place when null.
		if (product.getMinEmployeeSubsAmount() != null) {
			args.put("minimumEmployeeSubscriptionAmountLabel", nominal.format(product.getMinEmployeeSubsAmount()));
		}
		args.put("minimumSubscriptionAmountLabel", nominal.format(product.getMinSubscriptionAmount()));
		// The RSP limits are optional. When absent, their label keys are stored with a null value
		// rather than left out.
		args.put("minimumRspSubscriptionAmountLabel", (product.getMinRspSubscriptionAmount() != null ? nominal.format(product.getMinRspSubscriptionAmount()) : null));
		args.put("maximumSubscriptionAmountLabel", nominal.format(product.getMaxSubscriptionAmount()));
		args.put("maximumRspSubscriptionAmountLabel", (product.getMaxRspSubscriptionAmount() != null ? nominal.format(product.getMaxRspSubscriptionAmount()) : null));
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
		// minimumInvestorLabel, maximumInvestorLabel and initialNAVLabel are put again with the
		// same values further down, so the later put wins with identical content.
		args.put("minimumInvestorLabel", nominalSeparator.format(product.getMinInvestor()));
		args.put("maximumInvestorLabel", nominalSeparator.format(product.getMaxInvestor()));
		args.put("initialNAVLabel", nominal.format(product.getInitialNav()));

		args.put("minimumSubscriptionAmount", product.getMinSubscriptionAmount());
		args.put("minimumRspSubscriptionAmount", product.getMinRspSubscriptionAmount());
		args.put("maximumSubscriptionAmount", product.getMaxSubscriptionAmount());
		args.put("maximumRspSubscriptionAmount", product.getMaxRspSubscriptionAmount());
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
		args.put("minimumInvestorLabel", nominalSeparator.format(product.getMinInvestor()));
		args.put("maximumInvestorLabel", nominalSeparator.format(product.getMaxInvestor()));
		args.put("initialNAVLabel", nominal.format(product.getInitialNav()));

		// If the pricing type code matches none of the three constants, pricingTypeLabel is left
		// out of the map. The three rounding fields below follow the same pattern.
		if (product.getPricingType().shortValue() == PricingType.SINGLE_NAV.getCode()) {
			args.put("pricingTypeLabel", PricingType.SINGLE_NAV.getValue());
		}
		else if (product.getPricingType().shortValue() == PricingType.DUAL_NAV.getCode()) {
			args.put("pricingTypeLabel", PricingType.DUAL_NAV.getValue());
		}
		else if (product.getPricingType().shortValue() == PricingType.FIX_NAV.getCode()) {
			args.put("pricingTypeLabel", PricingType.FIX_NAV.getValue());
		}

		args.put("fixedNavValue", product.getFixedNav());
		args.put("maximumUnit", product.getMaxUnit());
		// Unlike other raw values, this percentage is stored already multiplied by 100. A stored
		// 0.25 is passed as 25, and its label formats that same 25.
		args.put("maximumUnitPercentage", product.getMaxUnitPctg().multiply(new BigDecimal(100)));
		args.put("quotaUnit", product.getQuotaUnit());
		args.put("quotaAmount", product.getQuotaAmount());
		args.put("redemptionMaxLimitPercentage", product.getMaxRedemptionLimitPctg().multiply(new BigDecimal(100)));
		args.put("maxNumberOfSubscriptionWithinAYear", product.getMaxSubscriptionYearly());
		args.put("maxNumberOfRedemptionWithinAYear", product.getMaxRedemptionYearly());
		args.put("maxNumberOfSwitchingWithinAYear", product.getMaxSwitchingYearly());

		args.put("fixedNavValueLabel", nominal.format(product.getFixedNav()));
		args.put("maximumUnitLabel", nominal.format(product.getMaxUnit()));
		args.put("maximumUnitPercentageLabel", percentage.format(product.getMaxUnitPctg().multiply(new BigDecimal(100))));
		args.put("quotaUnitLabel", nominal.format(product.getQuotaUnit()));
		args.put("quotaAmountLabel", nominal.format(product.getQuotaAmount()));
		args.put("redemptionMaxLimitPercentageLabel", percentage.format(product.getMaxRedemptionLimitPctg().multiply(new BigDecimal(100))));
		// Yearly counts use the integer pattern, not the nominal pattern used for amounts and
		// units.
		args.put("maxNumberOfSubscriptionWithinAYearLabel", nominalSeparator.format(product.getMaxSubscriptionYearly()));
		args.put("maxNumberOfRedemptionWithinAYearLabel", nominalSeparator.format(product.getMaxRedemptionYearly()));
		args.put("maxNumberOfSwitchingWithinAYearLabel", nominalSeparator.format(product.getMaxSwitchingYearly()));

		// The AUM and allow-transaction flags are passed as Java booleans, not BooleanStatus
		// values. Yes gives true, and any other code gives false.
		if (product.getAumSubscription().shortValue() == BooleanStatus.Yes.getCode()) {
			args.put("checkAumSubs", true);
		}
		else {
			args.put("checkAumSubs", false);
		}
		if (product.getAumRedemption().shortValue() == BooleanStatus.Yes.getCode()) {
			args.put("checkAumRed", true);
		}
		else {
			args.put("checkAumRed", false);
		}
		if (product.getAumSwitching().shortValue() == BooleanStatus.Yes.getCode()) {
			args.put("checkAumSwitch", true);
		}
		else {
			args.put("checkAumSwitch", false);
		}
		if (product.getAumBroughtForward().shortValue() == BooleanStatus.Yes.getCode()) {
			args.put("checkAumBrought", true);
		}
		else {
			args.put("checkAumBrought", false);
		}
		if (product.getAumDividend().shortValue() == BooleanStatus.Yes.getCode()) {
			args.put("checkAumDividen", true);
		}
		else {
			args.put("checkAumDividen", false);
		}
		if (product.getAumAccrued().shortValue() == BooleanStatus.Yes.getCode()) {
			args.put("checkAumAccrued", true);
		}
		else {
			args.put("checkAumAccrued", false);
		}
		if (product.getAllowSubscription().shortValue() == BooleanStatus.Yes.getCode()) {
			args.put("checkAllowSubs", true);
		}
		else {
			args.put("checkAllowSubs", false);
		}
		if (product.getAllowRedemption().shortValue() == BooleanStatus.Yes.getCode()) {
			args.put("checkAllowRed", true);
		}
		else {
			args.put("checkAllowRed", false);
		}
		if (product.getAllowSwitching().shortValue() == BooleanStatus.Yes.getCode()) {
			args.put("checkAllowSwitch", true);
		}
		else {
			args.put("checkAllowSwitch", false);
		}
		// This label stores the description text of the BooleanStatus, whereas other Yes/No labels
		// store the enum itself.
		if (product.getRetryFlag().shortValue() == BooleanStatus.Yes.getCode()) {
			args.put("retryFlagLabel", BooleanStatus.Yes.getDescription());
		}
		else {
			args.put("retryFlagLabel", BooleanStatus.No.getDescription());
		}
		if (product.getMaxRetry() != null) {
			args.put("maxRetry", product.getMaxRetry());
		}
		args.put("coolingOffPeriod", product.getCoolingPeriod());
		// The InitialPrice code gives its label resolved through CommonFns.getLabel. Any other
		// code is shown as MarketPrice.
		if (product.getCoolingOffPrice().shortValue() == CoolingOfPriceType.InitialPrice.getCode()) {
			args.put("coolingOffPriceLabel", CommonFns.getLabel(CoolingOfPriceType.InitialPrice.getLabel()));
		}
		else {
			args.put("coolingOffPriceLabel", CommonFns.getLabel(CoolingOfPriceType.MarketPrice.getLabel()));
		}
		if (product.getRefundSubscriptFee().shortValue() == BooleanStatus.Yes.getCode()) {
			args.put("refundSubsFeeLabel", BooleanStatus.Yes);
		}
		else {
			args.put("refundSubsFeeLabel", BooleanStatus.No);
		}
		if (product.getRefundTaxFee().shortValue() == BooleanStatus.Yes.getCode()) {
			args.put("refundTaxFeeLabel", BooleanStatus.Yes);
		}
		else {
			args.put("refundTaxFeeLabel", BooleanStatus.No);
		}

		if (product.getAllowMinimumSwitchingIn().shortValue() == BooleanStatus.Yes.getCode()) {
			args.put("allowMinimumSwitchingIn", BooleanStatus.Yes);
		}
		else {
			args.put("allowMinimumSwitchingIn", BooleanStatus.No);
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

		if (product.getPricingRounding().shortValue() == Rounding.ROUNDING_UP.getCode()) {
			args.put("pricingRounding", Rounding.ROUNDING_UP.getValue());
		}
		else if (product.getPricingRounding().shortValue() == Rounding.ROUNDING_DOWN.getCode()) {
			args.put("pricingRounding", Rounding.ROUNDING_DOWN.getValue());
		}
		else if (product.getPricingRounding().shortValue() == Rounding.ROUNDING_HALF.getCode()) {
			args.put("pricingRounding", Rounding.ROUNDING_HALF.getValue());
		}

		// Decimal places are passed as strings via toString, so a null value would throw here.
		args.put("pricingDecimal", product.getPricingDecimal().toString());
		args.put("unitsDecimal", product.getUnitDecimal().toString());

		args.put("amountDecimal", product.getAmountDecimal().toString());
		args.put("navToleranceCheck", product.getNavTolerance());

		if (product.getUnitRounding().shortValue() == Rounding.ROUNDING_UP.getCode()) {
			args.put("unitsRounding", Rounding.ROUNDING_UP.getValue());
		}
		else if (product.getUnitRounding().shortValue() == Rounding.ROUNDING_DOWN.getCode()) {
			args.put("unitsRounding", Rounding.ROUNDING_DOWN.getValue());
		}
		else if (product.getUnitRounding().shortValue() == Rounding.ROUNDING_HALF.getCode()) {
			args.put("unitsRounding", Rounding.ROUNDING_HALF.getValue());
		}

		if (product.getAmountRounding().shortValue() == Rounding.ROUNDING_UP.getCode()) {
			args.put("amountRounding", Rounding.ROUNDING_UP.getValue());
		}
		else if (product.getAmountRounding().shortValue() == Rounding.ROUNDING_DOWN.getCode()) {
			args.put("amountRounding", Rounding.ROUNDING_DOWN.getValue());
		}
		else if (product.getAmountRounding().shortValue() == Rounding.ROUNDING_HALF.getCode()) {
			args.put("amountRounding", Rounding.ROUNDING_HALF.getValue());
		}
		args.put("delimiterLabel", getLookupValue(product.getFsDelimiter()));
		args.put("institutionFlagLabel", getLookupValue(product.getFsInstitution()));
		if (product.getFsHeaderFlag().shortValue() == BooleanStatus.Yes.getCode()) {
			args.put("hasHeaderLabel", BooleanStatus.Yes);
		}
		else {
			args.put("hasHeaderLabel", BooleanStatus.No);
		}

		args.put("extension", product.getFsExtention());
		
		// The cut-off time is formatted with the time pattern, not the date pattern.
		if (product.getDailyCutOffTime() != null)
		{
			args.put("dailyCutOffTimeLabel", tdf.format(product.getDailyCutOffTime()));
			args.put("dailyCutOffTimeValue", product.getDailyCutOffTime());
		}
		
		// getRiskProfile is called once for each key, so both keys hold the same score name. It is
		// an empty string when no score is found.
		if (product.getRiskProfileId() != null)
		{
			args.put("riskProfile", getRiskProfile(product.getRiskProfileId()));
			args.put("riskProfileLabel", getRiskProfile(product.getRiskProfileId()));
		}
		
		if (product.getMinEmployeeSubsAmount() != null)
		{
			args.put("minimumEmployeeSubscriptionAmount", product.getMinEmployeeSubsAmount());
		} else 
		{
			// When no employee minimum is set, the raw key gets the Integer 0 instead of a
			// BigDecimal.
			args.put("minimumEmployeeSubscriptionAmount", 0);
		}
		
		// Both collections are passed as returned by the product.
		args.put("distributionBranchList", product.getDistributionBranches());
		args.put("cashAccountList", product.getCashAccounts());

		return args;
	}

	/**
	 * Renders one result row per Product in this column order: running number, code, name, product
	 * type, status, investment manager and actions. The code cell and both action links depend on
	 * the current user's privileges.
	 */
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 37880083934165729L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Product) data);
			}

			private void renderDataRow(Row row, Product product) throws DraritorException {
				// The engines are fetched from the application context each time a row is
				// rendered.
				ProductTypeEngine productTypeEngine = (ProductTypeEngine) ContextHelper.getApplicationContext().getBean("productTypeEngine");
				InvestmentManagerEngine investmentManagerEngine = (InvestmentManagerEngine) ContextHelper.getApplicationContext().getBean("invEngine");
				// Captured as final so the click listeners below can call getArgs with it when
				// clicked, not when rendered.
				final UUID productId = product.getProductId();
				String productCode = product.getProductCode();
				// Shows the counter and then increments it. The displayed number depends on the
				// reset done before the model was set.
				new Label(indexSearch++ + "").setParent(row);
				String activeStatus = "";
				// Only the Yes code shows Active; every other value shows Inactive.
				if (product.getActiveStatus().shortValue() == BooleanStatus.Yes.getCode()) {
					activeStatus = "Active";
				}
				else {
					activeStatus = "Inactive";
				}
				// Code
				if (SecurityContextHelper.checkPrivilege(PROD_VIEW)) {
					A code = new A(productCode);
					code.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
						private static final long serialVersionUID = 8393684161849821068L;

						@Override
						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
							// Each listener is registered only for onClick, but it still checks
							// the event name before opening a page.
							if (eventName.equals(Events.ON_CLICK)) {
								navigateTo(ResourceHelper.getUtResource("zul.utProductTabView"), getArgs(productId), winUTProductSearchProduct);
							}
						}
					});
					code.setParent(row);

				}
				else {
					new Label(productCode).setParent(row);
				}
				new Label(product.getProductName()).setParent(row);
				// The product type is loaded once per row. It must exist, or getProductTypeName
				// throws NullPointerException.
				new Label(productTypeEngine.loadProductTypeDetail(product.getProductType()).getProductTypeName()).setParent(row);
				new Label(activeStatus).setParent(row);
				// The manager is loaded once for the null check and again for the name. A missing
				// manager leaves a blank cell, so the columns stay aligned.
				if (investmentManagerEngine.loadInvestmentManagerdetail(product.getInvManagerId()) == null) {
					new Label("").setParent(row);
				}
				else {
					new Label(investmentManagerEngine.loadInvestmentManagerdetail(product.getInvManagerId()).getFullName()).setParent(row);
				}
				// Action
				Div div = new Div();
				if (SecurityContextHelper.checkPrivilege(PROD_UPDATE)) {
					A edit = new A(CommonFns.getLabel("lbl.common.edit"));
					edit.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
						private static final long serialVersionUID = -6717647700310536003L;

						@Override
						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
							if (eventName.equals(Events.ON_CLICK)) {
								navigateTo(ResourceHelper.getUtResource("zul.utProductTabEdit"), getArgs(productId), winUTProductSearchProduct);
							}
						}
					});
					edit.setParent(div);
					// A Space separates the edit link from a following delete link. It is added
					// with edit even when delete is not allowed.
					div.appendChild(new Space());
				}

				if (SecurityContextHelper.checkPrivilege(PROD_DELETE)) {
					A delete = new A(CommonFns.getLabel("lbl.common.delete"));
					delete.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
						private static final long serialVersionUID = 1788667561941421292L;

						@Override
						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
							if (eventName.equals(Events.ON_CLICK)) {
								// The delete confirmation gets the full product map. It adds the
								// parent's confirm-delete composer and a title label, so the
								// confirm page can act on the product.
								Map<String, Object> args = getArgs(productId);
								args.put("composer", parent.getConfirmDeleteComposer());
								args.put("title", CommonFns.getLabel("lbl.ut.investmentmanager.deleteconfirmtitle"));
								navigateTo(ResourceHelper.getUtResource("zul.utProductTabConfirm"), args, winUTProductSearchProduct);
							}
						}
					});
					delete.setParent(div);
				}
				div.setParent(row);
			}
		};
	}

	/**
	 * Runs a fresh query from the current filter widgets at the offset set by the caller. It then
	 * sets up the pager and shows the results.
	 */
	protected void search() {
		ProductEngine productEngine = (ProductEngine) ContextHelper.getApplicationContext().getBean("utProductEngine");
		int totalSize = 0;
		productTypeUUID = null;
		// Index 0 is treated as "all", so only a later selection becomes a UUID filter.
		if (cmbProductType.getSelectedIndex() > 0) {
			productTypeUUID = UUID.fromString(cmbProductType.getSelectedItem().getValue().toString());
		}
		invManagerUUID = null;
		if (cmbInvestmentManager.getSelectedIndex() > 0) {
			invManagerUUID = UUID.fromString(cmbInvestmentManager.getSelectedItem().getValue().toString());
		}
		String activeStatus = null;
		// With no radio selected the index is -1, and null is passed, so status is not filtered.
		if (rgrProductStatus.getSelectedIndex() != -1) {
			activeStatus = rgrProductStatus.getItemAtIndexApi(rgrProductStatus.getSelectedIndex()).getValue();
		}
		List<Product> list = null;
		try {
			// The page query and the count query use the same five filters, so the total matches
			// the pages. If either call throws, the stack trace is printed, list stays null and
			// totalSize stays 0.
			list = productEngine.searchUTProduct(txtProductCode.getValue(), txtProductName.getValue(), productTypeUUID, invManagerUUID, activeStatus, offset, limit);
			totalSize = (int) productEngine.selectCountProductForPage(txtProductCode.getValue(), txtProductName.getValue(), productTypeUUID, invManagerUUID, activeStatus);
		}
		catch (WrongValueException e) {
			e.printStackTrace();
		}
		catch (DraritorException e) {
			e.printStackTrace();
		}

		// Each search sets the pager's page size, total and detailed mode, and returns it to the
		// first page, matching the offset of 0 set by the search button.
		paging.setPageSize(limit);
		paging.setTotalSize(totalSize);
		paging.setParent(divSearchResult);
		// Every call to search adds another OnPagingEventListener to the same pager.
		paging.addEventListener("onPaging", new OnPagingEventListener());
		paging.setActivePage(0);
		paging.setDetailed(true);

		// A new model replaces the grid's model, and the grid renders its rows through the
		// renderer from doAfterCompose.
		modelList = new ListModelList(list);
		gridSearchResult.setModel(modelList);
		divSearchResult.setVisible(true);
	}

	/**
	 * Turns a page change into a record offset and reloads that page. For example, with limit 20,
	 * active page 1 gives offset 20.
	 */
	public final class OnPagingEventListener implements SerializableEventListener {
		private static final long serialVersionUID = -2597729732223418373L;

		@Override
		public void onEvent(Event event) throws Exception {
			PagingEvent pe = (PagingEvent) event;
			int pageNo = pe.getActivePage(); // 0, 1, 2,
			offset = limit * pageNo;
			refreshModel(offset);
		}
	}

	/**
	 * Reloads one page at the given offset. Rows are numbered from offset + 1, so numbering
	 * continues across pages: offset 20 starts at 21. The filters are read again from the widgets,
	 * so any change made since the last search applies here too.
	 */
	void refreshModel(int offset) {
		ProductEngine productEngine = (ProductEngine) ContextHelper.getApplicationContext().getBean("utProductEngine");
		indexSearch = offset + 1;
		// Empties the current model before a new ListModelList replaces it below.
		modelList.clear();
		productTypeUUID = null;
		if (cmbProductType.getSelectedIndex() > 0) {
			productTypeUUID = UUID.fromString(cmbProductType.getSelectedItem().getValue().toString());
		}
		invManagerUUID = null;
		if (cmbInvestmentManager.getSelectedIndex() > 0) {
			invManagerUUID = UUID.fromString(cmbInvestmentManager.getSelectedItem().getValue().toString());
		}
		String activeStatus = null;
		if (rgrProductStatus.getSelectedIndex() != -1) {
			activeStatus = rgrProductStatus.getItemAtIndexApi(rgrProductStatus.getSelectedIndex()).getValue();
		}
		List<Product> list = null;
		int totalSize = 0;
		try {
			list = productEngine.searchUTProduct(txtProductCode.getValue(), txtProductName.getValue(), productTypeUUID, invManagerUUID, activeStatus, offset, limit);
			totalSize = (int) productEngine.selectCountProductForPage(txtProductCode.getValue(), txtProductName.getValue(), productTypeUUID, invManagerUUID, activeStatus);
		}
		catch (WrongValueException e) {
			e.printStackTrace();
		}
		catch (DraritorException e) {
			e.printStackTrace();
		}
		// Only the total is updated here. The page size and active page stay as the pager set
		// them.
		paging.setTotalSize(totalSize);
		modelList = new ListModelList(list);
		gridSearchResult.setModel(modelList);
	}

	/**
	 * The name follows ZK's event-forwarding convention for the onClick event of a component with
	 * id btnSearch. Resetting offset to 0 and indexSearch to 1 makes every new search start on the
	 * first page, numbered from 1.
	 */
	public void onClick$btnSearch(Event e) throws DraritorException {
		indexSearch = 1;
		offset = 0;
		search();
	}

	/**
	 * Returns the lookup value for a lookup detail id. A missing detail or a DraritorException
	 * gives an empty string, and the exception is printed rather than thrown even though the
	 * method declares it.
	 */
	public String getLookupValue(UUID lookupDetailId) throws DraritorException {
		LookupEngine lookupEngine = (LookupEngine) ContextHelper.getApplicationContext().getBean("lookupEngine");
		String lookupValue = "";
		try {
			LookupDetail lookupDetail = lookupEngine.loadLookupdetail(lookupDetailId);
			if (lookupDetail != null) {
				lookupValue = lookupDetail.getLookupValue();
			}
		}
		catch (DraritorException e) {
			e.printStackTrace();
		}
		return lookupValue;
	}
	
	/**
	 * Returns the score name for a risk profile id, or an empty string if there is none. On a
	 * DraritorException it opens the notify page with the error message, then still returns the
	 * empty string.
	 */
	public String getRiskProfile(UUID riskProfileId) {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		String riskProfile = "";
		try
		{
			Score score = refEngine.getScoreById(riskProfileId);
			if (score != null)
			{
				riskProfile = score.getScoreName();
			}
		}
		catch (DraritorException e)
		{
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode()));
			navigateTo(ResourceHelper.getUtResource("zul.notify"), args, winUTProductSearchProduct);
		}
		
		return riskProfile;
	}
	
	
	/**
	 * Reads rows per page from the system parameters. Only a DraritorException falls back to 10, and
	 * it is logged. A non-numeric value makes Integer.valueOf throw NumberFormatException out of
	 * doAfterCompose.
	 */
	private int getRecordSize()
	{
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		int size = 10;
		try
		{
			SysParam sysParam = refEngine.getSysParamById(SysParamId.RECORD_PER_PAGE);
			size = Integer.valueOf(sysParam.getParamValue());
		}
		catch (DraritorException e)
		{
			logger.error(e.getMessage(), e);
		}
		
		return size;
	}
}
