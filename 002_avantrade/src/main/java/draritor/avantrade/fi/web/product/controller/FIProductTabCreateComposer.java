/*
 * Drives the create form for a fixed-income product: doAfterCompose fills the dropdowns, radio
 * groups and checkboxes from reference engines and enum constants, click and select handlers
 * enable or clear dependent fields, and doSubmit runs doValidate and then getArg to pass a map of
 * field values and model lists to the confirmation page. Coupon, branch quota, fee and booking
 * window rows live in ListModelList fields that back their grids. Popups edit those lists and call
 * back into this composer. Each grid renderer numbers its rows from a counter field, which must be
 * zeroed before the grid renders again, because row ids, edit indexes and coupon numbers come from
 * it.
 */
package draritor.avantrade.fi.web.product.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.common.util.Search;
import draritor.avantrade.fi.model.constant.AccruedCalculationType;
import draritor.avantrade.fi.model.constant.BasisType;
import draritor.avantrade.fi.model.constant.BookingMethod;
import draritor.avantrade.fi.model.constant.CouponFrequency;
import draritor.avantrade.fi.model.constant.CouponType;
import draritor.avantrade.fi.model.constant.InstrumentType;
import draritor.avantrade.fi.model.constant.ProductSecurityType;
import draritor.avantrade.fi.model.constant.SellType;
import draritor.avantrade.fi.model.domain.BondIssuer;
import draritor.avantrade.fi.model.domain.BookingWindow;
import draritor.avantrade.fi.model.domain.BranchQuota;
import draritor.avantrade.fi.model.domain.Coupon;
import draritor.avantrade.fi.model.domain.FeeStructure;
import draritor.avantrade.fi.model.domain.InterestBenchmark;
import draritor.avantrade.fi.model.engine.FIReferenceLookupEngine;
import draritor.avantrade.fi.model.engine.ProductEngine;
import draritor.avantrade.fi.model.util.CouponScheduleUtil;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.Citizenship;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.constant.ProcessName;
import draritor.avantrade.foundation.model.constant.SecurityType;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.Currency;
import draritor.avantrade.foundation.model.domain.Custodian;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.ProductType;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.infinity.util.SerializableComparator;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.infinity.web.util.LayoutUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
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
import org.zkoss.zk.ui.SuspendNotAllowedException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Button;
import org.zkoss.zul.Caption;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Space;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Vbox;
import org.zkoss.zul.Window;

/**
 * Popups opened from this form get the composer as their caller argument and report back through
 * the doAfter callbacks below; that is how branch quotas, fee structures and booking windows reach
 * the form's lists.
 */
public class FIProductTabCreateComposer extends CommonComposer implements
		FIProductBranchQuotaPopupInterface,
		FIProductFeeStructurePopupInterface, FIProductAddBookingWindowPopupInterface {
	private static final long serialVersionUID = 8314398007982191450L;
	private static final Logger log = LogManager.getLogger(FIProductTabCreateComposer.class);

	// Autowiring Component Attribute
	private Window winFIProductTabCreate;
	/**
	 * Enclosing window, found by casting the parent of winFIProductTabCreate, so the page must
	 * place this window directly inside a MainWinFIProductCreate.
	 */
	private MainWinFIProductCreate parent;
	private Textbox txtSecurityCode;
	private Textbox txtSecurityName;
	private Listbox cmbProductType;
	private Listbox cmbIssuerName;
	private Listbox cmbCurrency;
	private Listbox cmbCustodyBank;
	private Listbox cmbInstrumentType;
	private Textbox txtISINCode;
	private DateboxRefined dtbIssuedDate;
	private DateboxRefined dtbFirstCouponDate;
	private DateboxRefined dtbMaturityDate;
	private Listbox cmbProductCategory;
	private Textbox txtExternalCode;
	private Radiogroup rgrSecurityType;
	private Radiogroup rgrBookingMethod;
	private Radiogroup rgrActive;
	private Div chkCustomerSegment;
	private Div chkCustomerCitizenship;
	private Label lblAsteriskFirstCouponDate;
	private Listbox cmbBasisType;
	private Label lblAsteriskBasisType;
	private Textbox txtRating;
	private Radiogroup rgrSellType;
	private Decimalbox txtAmountPerUnit;
	private Decimalbox txtIncrementAmount;
	private Decimalbox txtMaximumBuying;
	private Decimalbox txtMinimumBuying;
	private Radiogroup rgrPrimaryMarket;
	private Radiogroup rgrCallOption;
	private Radiogroup rgrPutOption;
	private DateboxRefined dtbOfferingStartDate;
	private DateboxRefined dtbOfferingEndDate;
	private DateboxRefined dtbAllotmentDate;
	private DateboxRefined dtbDistributionDate;
	private DateboxRefined dtbCallOptionDate;
	private Label errDistributionDateEmpty;
	private Label errDistributionDateInvalid;
	private Decimalbox txtCallOptionPrice;
	private DateboxRefined dtbPutOptionDate;
	private Decimalbox txtPutOptionPrice;
	private Textbox txtSettlementAccountName;
	private Textbox txtSettlementAccount;
	private Textbox txtTempSavingAccountName;
	private Textbox txtTempSavingAccountNumber;
	private Textbox txtFeeAccountName;
	private Textbox txtFeeAccountNumber;
	private Listbox cmbCalculationType;
	private Listbox cmbSettlementDate;
	private Label lblAsteriskOfferingStartDate;
	private Label lblAsteriskOfferingEndDate;
	private Label lblAsteriskAllotmentDate;
	private Label lblAsteriskDistributionDate;
	private Listbox cmbCouponType;
	private Listbox cmbCouponFrequency;
	private Listbox cmbBenchmarkReference;
	private Label lblAsteriskBenchRef;
	private Decimalbox txtCouponRate;
	private Label lblAsteriskCouponRate;
	private Decimalbox txtManualCouponRate;
	private DateboxRefined dtbManualFromCouponDate;
	private DateboxRefined dtbManualToCouponDate;
	private Button btnGenerateCoupon;
	private Button btnAddCoupon;
	private Decimalbox txtDefaultQuota;
	private Decimalbox txtCustomerQuota;
	private Label errCouponRateEmpty;
	private Decimalbox txtCurrentInventory;
	private Decimalbox txtMovement;
	private Decimalbox txtAfterMovement;
	private Button btnAddWindowInformation;
	private Grid grdInvestor;
	private Label lblAsteriksInventoryMovement;
	private Caption capBookingWindowTitle;

	// Autowiring Error Component Attribute
	private Label errSecurityCodeEmpty;
	private Label errSecurityNameEmpty;
	private Label errIssuerNameEmpty;
	private Label errCurrencyEmpty;
	private Label errCustodyBankEmpty;
	private Label errInstrumentTypeEmpty;
	private Label errIssuedDateEmpty;
	private Label errIssuedDateInvalid;
	private Label errFirstCouponDateEmpty;
	private Label errMaturityDateEmpty;
	private Label errSecurityType;
	private Label errCustomerSegmentEmpty;
	private Label errCustomerCitizenshipEmpty;
	private Label errActiveEmpty;
	private Label errBasisTypeEmpty;
	private Label errRatingEmpty;
	private Label errSellTypeEmpty;
	private Label errCouponTypeEmpty;
	private Label errCouponFromDateLessThanCurrentDate;
	private Label errCouponFromDateGreaterThanToDate;
	private Label errCouponFromDateOverlap;
	private Label errCouponToDateOverlap;
	private Label errProductTypeEmpty;
	private Label errIncrementAmountEmpty;
	private Label errIncrementAmountNoNegative;
	private Label errAmountPerUnitEmpty;
	private Label errAmountPerUnitNoNegative;
	private Label errMinimumBuyingEmpty;
	private Label errMinimumBuyingNoNegative;
	private Label errMaximumBuyingEmpty;
	private Label errMaximumBuyingNoNegative;
	private Label errCouponFrequencyEmpty;
	private Label errInvalidMaximumBuying;
	private Label errCouponListEmpty;
	private Label errDataCouponIncompleted;
	private Label errOfferingEndDateInvalid;
	private Label errAllotmentDateEmpty;
	private Label errAllotmentDateInvalid;
	private Label errFirstCouponDateInvalid;
	private Label errMaturityDateInvalid;
	private Label errPrimaryMarketEmpty;
	private Label errCallOptionEmpty;
	private Label errCallOptionDateEmpty;
	private Label errCallOptionPriceEmpty;
	private Label errCallOptionPriceNoNegative;
	private Label errPutOptionEmpty;
	private Label errPutOptionDateEmpty;
	private Label errPutOptionPriceEmpty;
	private Label errPutOptionPriceNoNegative;
	private Label errOfferingStartDateEmpty;
	private Label errOfferingEndDateEmpty;
	private Label errSettlementAccountNameEmpty;
	private Label errSettlementAccountEmpty;
	private Label errTempSavingAccountNameEmpty;
	private Label errTempSavingAccountNumberEmpty;
	private Label errFeeAccountNameEmpty;
	private Label errFeeAccountNumberEmpty;
	private Label errSettlementDateEmpty;
	private Label errCalculationTypeEmpty;
	private Label errEmptyDefaultQuota;
	private Label errEmptyCustomerQuota;
	private Label errProductCategoryEmpty;
	private Label errAmountPerUnitMax;
	private Label errAmountPerUnitGreaterThanInventory;
	private Label errIncrementAmountMax;
	private Label errIncrementAmountGreaterThanInventory;
	private Label errMinimumBuyingMax;
	private Label errMinimumBuyingGreaterThanInventory;
	private Label errInvalidCouponRate;
	private Label errInvalidManualCouponRate;
	private Label errDefaultQuotaMax;
	private Label errCustomerQuotaMax;
	private Label errMovementMax;
	private Label errMaximumBuying;
	private Label errCouponRateNoNegative;
	private Label errManualCouponRateNoNegative;
	private Label errDefaultQuotaNoNegative;
	private Label errDefaultQuotaGreaterThanInventory;
	private Label errCustomerQuotaNoNegative;
	private Label errCustomerQuotaGreaterThanInventory;
	private Label errMovementEmpty;
	private Label errMovementNoNegative;
	private Label errBenchmarkReferenceEmpty;
	private Label errInvestorListEmpty;
	private Label errEmptyFeeStructure;
	private Label errCompareDefaultBranchQuota;
	private Label errNullCustomerQuota;
	private Label errNullDefaultQuota;
	private Label lblAsteriskDefaultQuota;
	private Label lblAsteriskCustomerQuota;
	private Label errCommonError;

	// Autowiring Row Attribute
	private Row rowProductCategory;

	/**
	 * Parsed from the PRODUCT_CATEGORY_STATUS system parameter; 0 hides the product category row
	 * and skips its required check in doValidate, while any other number keeps the row and
	 * requires a choice.
	 */
	private int prodCatStat = 0;
	/**
	 * Upper bound passed to each isInvalidMaxNumber ceiling check on amounts, quotas and movement,
	 * and the value onClick$btnSetMaximum writes into the maximum buying box.
	 */
	private static final BigDecimal MAX_AMOUNT_UNIT = new BigDecimal(
			"99999999999999999999.99");
	/**
	 * A null typed as BigDecimal, used to empty the option price boxes so the call binds to the
	 * BigDecimal setter.
	 */
	private static final BigDecimal NULL_DECIMAL = null;
	/**
	 * Message placed, hidden, under each branch row's quota box by the branch renderer.
	 */
	private static final String errorBrachQuota = CommonFns
			.getLabel("msg.fi.product.productinformation.banchquotaempty");
	private static final String style = "color: red";
	/**
	 * The same string is both the SimpleDateFormat pattern behind format, which prints grid dates,
	 * and the resource key handed to getFiResource for every date box in doAfterCompose.
	 */
	private static final String DATE_FORMAT_PROPERTIES = FormatterUtil.getDateFormat();
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	private static final String COUPON_FORMAT_PROPERTIES = "format.decimal.coupon";
	/**
	 * Prints coupon rates in the coupon grid using the pattern from the coupon format resource; as
	 * a static field it is shared by every instance of this composer.
	 */
	private static final NumberFormat couponFormat = new DecimalFormat(ResourceHelper.getFiResource(COUPON_FORMAT_PROPERTIES));
	/**
	 * Prints coupon period dates and fee effective dates in their grids.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT_PROPERTIES);
	/**
	 * Row counters for the branch and booking window renderers: each rendered row captures the
	 * current value as its index and then increments it, so the counter must be back at 0 before a
	 * full render for the captured indexes and the branchQuota ids to match model positions.
	 */
	private int indexBranch;
	private int indexBooking;
	private Grid grdBranch;
	/**
	 * BranchQuota rows behind grdBranch. The branch popup receives this same list. A quota typed
	 * into a row stays in that row's decimal box until doValidate, doSubmit or
	 * doAfterAddBranchQuota copies it back into the model.
	 */
	private ListModelList branchModelList;
	/**
	 * Segment lookups loaded at compose time, kept so getArg can find each segment checkbox again
	 * through its lookup code id.
	 */
	private List<LookupDetail> customerSegments;

	// Autowiring Coupon Attribute
	private Grid grdCoupon;
	/**
	 * Coupon periods shown in grdCoupon; onClick$btnGenerateCoupon and onClick$btnAddCoupon
	 * replace it with a new list, while onSelect$cmbInstrumentType empties it in place.
	 */
	private ListModelList couponModelList;
	/**
	 * Coupon renderer counter that numbers the rows; it is reset to 0 before each new model is
	 * bound.
	 */
	private int indexCoupon;
	/**
	 * Basis type code saved when a schedule is generated, read by the coupon renderer to count the
	 * days in each period.
	 */
	private short bssType;
	/**
	 * Rate used for the last generated schedule: zero at start and for non-fixed coupon types, the
	 * rate box value for fixed ones. getArg sends this value, not the current rate box.
	 */
	private BigDecimal initialRate;

	// Autowiring Fee Structure Attribute
	private int indexFee;
	private Grid grdFee;
	private ListModelList feeModelList;
	/**
	 * Booking windows behind grdInvestor; getArg sorts and numbers them, or empties the list when
	 * the first booking method is chosen.
	 */
	private ListModelList bookingWindowModelList;

	// Default Currency Code
	private static final String DEFAULT_CURRENCY_CODE = ResourceHelper.getFiResource("zul.defaultCurrencyCode");

	/**
	 * Fills the form once its components are wired: reference data goes into the dropdowns, enum
	 * constants become radios and checkboxes, default choices and disabled states are set to match
	 * what the click handlers expect, the four list models are created and the grid renderers
	 * attached. Number formats are applied last.
	 */
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		ProductEngine productEngine = 
				(ProductEngine) ContextHelper.getApplicationContext().getBean("FIProductEngine");
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("FIReferenceLookupEngine");

		// Initiate pointer to parent
		parent = (MainWinFIProductCreate) winFIProductTabCreate.getParent();
		parent.setWinCreate(winFIProductTabCreate);

		refEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		SysParam productCategoryStatus = refEngine.getSysParamById(SysParamId.PRODUCT_CATEGORY_STATUS);
		// Integer.parseInt throws NumberFormatException when the parameter value is not a whole
		// number, which aborts the compose.
		prodCatStat = Integer.parseInt(productCategoryStatus.getParamValue());
		if(prodCatStat == 0){
			rowProductCategory.setVisible(false);
		}
		
		// Apply date format in component date box
		(dtbIssuedDate).setFormat(ResourceHelper.getFiResource(DATE_FORMAT_PROPERTIES));
		dtbFirstCouponDate.setFormat(ResourceHelper.getFiResource(DATE_FORMAT_PROPERTIES));
		dtbMaturityDate.setFormat(ResourceHelper.getFiResource(DATE_FORMAT_PROPERTIES));
		dtbCallOptionDate.setFormat(ResourceHelper.getFiResource(DATE_FORMAT_PROPERTIES));
		dtbPutOptionDate.setFormat(ResourceHelper.getFiResource(DATE_FORMAT_PROPERTIES));
		dtbOfferingStartDate.setFormat(ResourceHelper.getFiResource(DATE_FORMAT_PROPERTIES));
		dtbOfferingEndDate.setFormat(ResourceHelper.getFiResource(DATE_FORMAT_PROPERTIES));
		dtbManualFromCouponDate.setFormat(ResourceHelper.getFiResource(DATE_FORMAT_PROPERTIES));
		dtbManualToCouponDate.setFormat(ResourceHelper.getFiResource(DATE_FORMAT_PROPERTIES));
		dtbAllotmentDate.setFormat(ResourceHelper.getFiResource(DATE_FORMAT_PROPERTIES));
		dtbDistributionDate.setFormat(ResourceHelper.getFiResource(DATE_FORMAT_PROPERTIES));

		// Load data from database and set down in combo box
		List<ProductType> productTypes = refEngine.getProductTypesBySecurityType(SecurityType.FIXED_INCOME);
		// Each Listitem takes the display name as label and the id as value; getArg later sends
		// both, the label under the field name and the value under the name with Value appended.
		for (ProductType productType : productTypes) {
			Listitem listitem = new Listitem(
					productType.getProductTypeName(), 
					productType.getProductTypeId());
			listitem.setParent(cmbProductType);
		}

		List<BondIssuer> bondIssuers = fiReferenceLookupEngine.listBondIssuer();
		for (BondIssuer bondIssuer : bondIssuers) {
			Listitem listitem = new Listitem(
					bondIssuer.getBondIssuerName(),
					bondIssuer.getBondIssuerId());
			listitem.setParent(cmbIssuerName);
		}

		List<Currency> currencies = refEngine.getCurrencies();
		for (Currency currency : currencies) {
			Listitem listitem = new Listitem(
					currency.getCurrencyName(), 
					currency.getCurrencyCode());
			listitem.setParent(cmbCurrency);
			
			// A currency is selected as it is added when its code equals the default code; with no
			// match nothing is preselected and the currency stays for doValidate to flag.
			if(listitem.getValue().equals(DEFAULT_CURRENCY_CODE)){
				listitem.setSelected(true);
			}
		}

		List<Custodian> custodians = refEngine.getCustodians();
		for (Custodian custodian : custodians) {
			Listitem listitem = new Listitem(
					custodian.getFullName(), 
					custodian.getCustodyId());
			listitem.setParent(cmbCustodyBank);
		}

		List<LookupDetail> lookupDetails = refEngine.getLookupByCategory(LookupCategory.PRODUCT_CATEGORY);
		for (LookupDetail lookupDetail : lookupDetails) {
			// Category items carry the lookup detail id as value, the same kind of value getArg
			// takes from the lookup with code NONE when no category is chosen.
			Listitem listitem = new Listitem();
			listitem.setValue(lookupDetail.getLookupDtlId());
			listitem.setLabel(lookupDetail.getLookupValue());
			listitem.setParent(cmbProductCategory);
		}
		for (InstrumentType instrumentType : InstrumentType.values()) {
			Listitem listitem = new Listitem(
					instrumentType.getValue(),
					instrumentType.getCode());
			listitem.setParent(cmbInstrumentType);
		}
		// Starts on the first item, which getArg's above-0 test leaves out of the map; the coupon
		// fields stay disabled until a selection runs onSelect$cmbInstrumentType.
		cmbInstrumentType.setSelectedIndex(0);

		for (BasisType basisType : BasisType.values()) {
			Listitem listitem = new Listitem(
					basisType.getValue(),
					basisType.getCode());
			listitem.setParent(cmbBasisType);
		}

		for (SellType sellType : SellType.values()) {
			Radio radio = new Radio(sellType.getValue());
			radio.setValue(Integer.toString(sellType.getCode()));
			radio.setParent(rgrSellType);
		}
		rgrSellType.setSelectedIndex(0);

		for (BookingMethod bookingMethod : BookingMethod.values()) {
			Radio radio = new Radio(CommonFns.getLabel(bookingMethod.getValue()));
			radio.setValue(Integer.toString(bookingMethod.getCode()));
			radio.setParent(rgrBookingMethod);
		}
		// The first booking method is the default, so adding booking windows starts disabled;
		// setRgrBookingMethod enables the button for any other method.
		rgrBookingMethod.setSelectedIndex(0);
		btnAddWindowInformation.setDisabled(true);

		
		for (BooleanStatus booleanStatus : BooleanStatus.values()) {
			Radio radio = new Radio(booleanStatus
					.toString());
			radio.setValue(Integer.toString(booleanStatus.getCode()));
			radio.setParent(rgrCallOption);
		}
		// Index 0 is the choice onClick$rgrCallOption treats as no option, so the date and price
		// start disabled to match; the put option and primary market groups below follow the same
		// pattern with their own fields.
		rgrCallOption.setSelectedIndex(0);
		dtbCallOptionDate.setDisabled(true);
		txtCallOptionPrice.setDisabled(true);

		for (BooleanStatus booleanStatus : BooleanStatus.values()) {
			Radio radio = new Radio(booleanStatus
					.toString());
			radio.setValue(Integer.toString(booleanStatus.getCode()));
			radio.setParent(rgrPutOption);
		}
		rgrPutOption.setSelectedIndex(0);
		dtbPutOptionDate.setDisabled(true);
		txtPutOptionPrice.setDisabled(true);

		for (BooleanStatus booleanStatus : BooleanStatus.values()) {
			Radio radio = new Radio(booleanStatus
					.toString());
			radio.setValue(Integer.toString(booleanStatus.getCode()));
			radio.setParent(rgrPrimaryMarket);
		}
		rgrPrimaryMarket.setSelectedIndex(0);
		dtbOfferingStartDate.setDisabled(true);
		dtbOfferingEndDate.setDisabled(true);
		dtbAllotmentDate.setDisabled(true);

		// Disable Distribution Date
		dtbDistributionDate.setDisabled(true);

		// Builds T+0 through T+N inclusive from the MAX_SETTLEMENT_PERIOD value N: a value of 2
		// gives T+0, T+1 and T+2, each item holding its day count as an Integer value. A missing
		// parameter adds no generated items.
		SysParam sysParam = null;
		sysParam = refEngine.getSysParamById(SysParamId.MAX_SETTLEMENT_PERIOD);
		if (sysParam != null) {
			for (int i = 0; i <= Integer.parseInt(sysParam.getParamValue()); i++) {
				Listitem listitem = new Listitem();
				listitem.setValue(i);
				listitem.setLabel("T+" + i);
				listitem.setParent(cmbSettlementDate);
			}
		}

		for (AccruedCalculationType accruedCalculationType : AccruedCalculationType
				.values()) {
			Listitem listitem = new Listitem(
					accruedCalculationType
					.getValue(),
					accruedCalculationType.getCode());
			listitem.setParent(cmbCalculationType);
		}

		for (CouponType couponType : CouponType.values()) {
			Listitem listitem = new Listitem(
					couponType.getValue(),
					couponType.getCode());
			listitem.setParent(cmbCouponType);
		}

		for (CouponFrequency couponFrequency : CouponFrequency.values()) {
			Listitem listitem = new Listitem(
					couponFrequency.getValue(),
					couponFrequency
					.getCode());
			listitem.setParent(cmbCouponFrequency);
		}

		for (BooleanStatus booleanStatus : BooleanStatus.values()) {
			Radio radio = new Radio(booleanStatus
					.toString());
			radio.setValue(Integer.toString(booleanStatus.getCode()));
			radio.setParent(rgrActive);
		}
		// Active starts on the second BooleanStatus radio, unlike the option and market groups,
		// which start on the first.
		rgrActive.setSelectedIndex(1);

		for (ProductSecurityType fiProductSecurityType : ProductSecurityType.values()) {
			Radio radio = new Radio(fiProductSecurityType.getValue());
			radio.setValue(Integer.toString(fiProductSecurityType.getCode()));
			radio.setParent(rgrSecurityType);
		}
		rgrSecurityType.setSelectedIndex(0);

		// Each segment checkbox uses its lookup code as both value and component id, which is how
		// getArg finds it again; the codes therefore have to be unique within the window's id
		// space.
		customerSegments = refEngine.getLookupByCategory(LookupCategory.CUSTOMER_SEGMENT);
		for (LookupDetail lookupDetail : customerSegments) {
			Checkbox checkbox = new Checkbox();
			checkbox.setLabel(lookupDetail.getLookupValue());
			checkbox.setValue(lookupDetail.getLookupCode());
			checkbox.setId(lookupDetail.getLookupCode());
			checkbox.setParent(chkCustomerSegment);
		}

		for (Citizenship citizen : Citizenship.values()) {
			Checkbox checkbox = new Checkbox();
			checkbox.setLabel(citizen.getValue());
			checkbox.setValue(Short.toString(citizen.getCode()));
			// The id joins a fixed prefix with the enum's display value, and getArg rebuilds
			// exactly this id to read the box back.
			checkbox.setId("chkCustomerCitizenship" + citizen.getValue());
			checkbox.setParent(chkCustomerCitizenship);
		}

		// Fill Benchmark Reference Interest
		List<InterestBenchmark> interestBenchmarks = productEngine.loadInterestBenchmarkForListBox("");
		for (InterestBenchmark interestBenchmark : interestBenchmarks) {
			Listitem listitem = new Listitem(interestBenchmark
					.getBenchmarkName(), interestBenchmark.getBenchmarkId());
			listitem.setParent(cmbBenchmarkReference);
		}

		// All four models start empty. Only grdFee is bound here, because doValidate reads the
		// size of its model; the branch, coupon and booking grids are bound when their first entry
		// is added or generated.
		branchModelList = new ListModelList();

		couponModelList = new ListModelList();

		feeModelList = new ListModelList();

		bookingWindowModelList = new ListModelList();
		// A zero inventory gives onChange$txtMovement and setRgrBookingMethod a value to add to
		// and copy from.
		txtCurrentInventory.setValue(BigDecimal.ZERO);

		// Disabled req
		setCouponAccess(true);
		// Zero until a schedule is generated, so getArg has a rate to send before any generation.
		initialRate = BigDecimal.ZERO;
		
		// Renderers are attached before any model, so every later setModel call renders through
		// them.
		grdInvestor.setRowRenderer(createGridBookingWindowRowRenderer());
		grdFee.setModel(feeModelList);
		grdFee.setRowRenderer(createGridFeeRowRenderer());
		grdBranch.setRowRenderer(createGridBranchQuotaRowRenderer());
		grdCoupon.setRowRenderer(createGridCouponRowRenderer());
		
		txtCallOptionPrice.setFormat(ResourceHelper.getFiResource(NOMINAL_FORMAT_PROPERTIES));
		txtPutOptionPrice.setFormat(ResourceHelper.getFiResource(NOMINAL_FORMAT_PROPERTIES));
		txtAmountPerUnit.setFormat(ResourceHelper.getFiResource(NOMINAL_FORMAT_PROPERTIES));
		txtIncrementAmount.setFormat(ResourceHelper.getFiResource(NOMINAL_FORMAT_PROPERTIES));
		txtMinimumBuying.setFormat(ResourceHelper.getFiResource(NOMINAL_FORMAT_PROPERTIES));
		txtMaximumBuying.setFormat(ResourceHelper.getFiResource(NOMINAL_FORMAT_PROPERTIES));
		txtDefaultQuota.setFormat(ResourceHelper.getFiResource(NOMINAL_FORMAT_PROPERTIES));
		txtCustomerQuota.setFormat(ResourceHelper.getFiResource(NOMINAL_FORMAT_PROPERTIES));
		txtCurrentInventory.setFormat(ResourceHelper.getFiResource(NOMINAL_FORMAT_PROPERTIES));
		txtMovement.setFormat(ResourceHelper.getFiResource(NOMINAL_FORMAT_PROPERTIES));
		txtAfterMovement.setFormat(ResourceHelper.getFiResource(NOMINAL_FORMAT_PROPERTIES));
		txtCouponRate.setFormat(ResourceHelper.getFiResource(COUPON_FORMAT_PROPERTIES));
		txtManualCouponRate.setFormat(ResourceHelper.getFiResource(COUPON_FORMAT_PROPERTIES));
	}

	/**
	 * Collects the form into the map for the confirm page. Text and date boxes go in under their
	 * component ids; a dropdown adds its label under its id and its value under the id plus Value;
	 * a radio group also adds its index. Checked segments and citizenships appear as keys,
	 * unchecked ones are absent. The three model lists go in as the same objects this composer
	 * holds, and the booking windows are reordered and renumbered here, so each call changes them.
	 */
	public Map<String, Object> getArg() {
		Map<String, Object> args = new HashMap<String, Object>();

		// return all the data to the confirmation page
		args.put("txtSecurityCode", txtSecurityCode.getValue());
		args.put("txtSecurityName", txtSecurityName.getValue());

		// Index 0 counts as no choice here, the same as -1, so the first item of a dropdown never
		// reaches the map.
		if (cmbIssuerName.getSelectedIndex() > 0) {
			args.put("cmbIssuerName", cmbIssuerName.getSelectedItem()
					.getLabel());
			args.put("cmbIssuerNameValue", cmbIssuerName
					.getSelectedItem().getValue());
		}

		if (cmbProductType.getSelectedIndex() > 0) {
			args.put("cmbProductType", cmbProductType.getSelectedItem()
					.getLabel());
			args.put("cmbProductTypeValue", cmbProductType
					.getSelectedItem().getValue());
		}

		if (cmbCurrency.getSelectedIndex() > 0) {
			args.put("cmbCurrency", cmbCurrency.getSelectedItem()
					.getLabel());
			args.put("cmbCurrencyValue", cmbCurrency.getSelectedItem()
					.getValue());
		}

		if (cmbCustodyBank.getSelectedIndex() > 0) {
			args.put("cmbCustodyBank", cmbCustodyBank.getSelectedItem()
					.getLabel());
			args.put("cmbCustodyBankValue", cmbCustodyBank
					.getSelectedItem().getValue());
		}

		if (cmbInstrumentType.getSelectedIndex() > 0) {
			args.put("cmbInstrumentType", cmbInstrumentType
					.getSelectedItem().getLabel());
			args.put("cmbInstrumentTypeValue", cmbInstrumentType
					.getSelectedItem().getValue());
		}

		args.put("txtISINCode", txtISINCode.getValue());

		args.put("dtbIssuedDate", dtbIssuedDate.getValue());
		// Only the first coupon date is cut to its date part; the issued and maturity dates go in
		// as the boxes return them.
		args.put("dtbFirstCouponDate", DateUtil.getDateOnly(dtbFirstCouponDate
				.getValue()));
		args.put("dtbMaturityDate", dtbMaturityDate.getValue());

		if (cmbProductCategory.getSelectedIndex() > 0) {
			args.put("cmbProductCategory", cmbProductCategory
					.getSelectedItem().getLabel());
			args.put("cmbProductCategoryValue", cmbProductCategory
					.getSelectedItem().getValue());
		}
		else{
			ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
					.getApplicationContext()
					.getBean("ReferenceLookupEngine");
			// With no category chosen the map falls back to the PRODUCT_CATEGORY lookup whose code
			// is NONE; if that lookup throws, the exception is swallowed and both category keys
			// stay absent.
			String code = "NONE";
			
			try {
				LookupDetail lookupDtl = refEngine.getLookupByCategoryAndCode(LookupCategory.PRODUCT_CATEGORY, code);
				args.put("cmbProductCategory", lookupDtl.getLookupValue());
				args.put("cmbProductCategoryValue", lookupDtl.getLookupDtlId());
			} catch (Exception e) {
				
			}
		}

		args.put("txtExternalCode", txtExternalCode.getValue());

		if (ComponentValidation.isSelected(rgrSecurityType)) {
			args.put("rgrSecurityType", rgrSecurityType.getSelectedItem()
					.getLabel());
			args.put("rgrSecurityTypeValue", rgrSecurityType
					.getSelectedItem().getValue());
			args.put("rgrSecurityTypeIndex", rgrSecurityType
					.getSelectedIndex());
		}
		if (ComponentValidation.isSelected(rgrActive)) {
			args.put("rgrActive", rgrActive.getSelectedItem().getLabel());
			args.put("rgrActiveValue", rgrActive.getSelectedItem().getValue());
			args.put("rgrActiveIndex", rgrActive.getSelectedIndex());
		}

		// A checked segment is stored with its code as both key and value, so its presence is read
		// from the key alone.
		for (LookupDetail lookupDetail : customerSegments) {
			Checkbox checkbox = (Checkbox) winFIProductTabCreate.getFellowIfAny(lookupDetail.getLookupCode());
			if (checkbox.isChecked()) {
				args.put(lookupDetail.getLookupCode(), lookupDetail.getLookupCode());
			}
		}
		// A checked citizenship is stored under its checkbox id with the Yes code as value.
		for (Citizenship citizen : Citizenship.values()) {
			Checkbox checkbox = (Checkbox) winFIProductTabCreate.getFellowIfAny("chkCustomerCitizenship" + citizen.getValue());
			if (checkbox.isChecked()) {
				args.put("chkCustomerCitizenship"
						+ citizen.getValue(),
						BooleanStatus.Yes.getCode());
			}
		}

		if (cmbBasisType.getSelectedIndex() > 0) {
			args.put("cmbBasisType", cmbBasisType.getSelectedItem()
					.getLabel());
			args.put("cmbBasisTypeValue", cmbBasisType.getSelectedItem()
					.getValue());
		}

		args.put("txtRating", txtRating.getValue());

		args.put("txtCallOptionPrice", txtCallOptionPrice.getValue());
		args.put("txtPutOptionPrice", txtPutOptionPrice.getValue());

		args.put("txtAmountPerUnit", txtAmountPerUnit.getValue());
		args.put("txtIncrementAmount", txtIncrementAmount.getValue());
		
		// Radio groups report -1 when nothing is chosen; only then are their three keys left out.
		if(rgrSellType.getSelectedIndex()!=-1){
			args.put("rgrSellType", rgrSellType.getSelectedItem().getLabel());
			args.put("rgrSellTypeValue", rgrSellType.getSelectedItem().getValue());
			args.put("rgrSellTypeIndex", rgrSellType.getSelectedIndex());
		}

		args.put("txtMaximumBuying", txtMaximumBuying.getValue());
		args.put("txtMinimumBuying", txtMinimumBuying.getValue());
		
		if(rgrCallOption.getSelectedIndex()!=-1){
			args.put("rgrCallOption", rgrCallOption.getSelectedItem().getLabel());
			args.put("rgrCallOptionValue", rgrCallOption.getSelectedItem().getValue());
			args.put("rgrCallOptionIndex", rgrCallOption.getSelectedIndex());
		}
		if(rgrPutOption.getSelectedIndex()!=-1){
			args.put("rgrPutOption", rgrPutOption.getSelectedItem().getLabel());
			args.put("rgrPutOptionValue", rgrPutOption.getSelectedItem().getValue());
			args.put("rgrPutOptionIndex", rgrPutOption.getSelectedIndex());
		}
		if(rgrPrimaryMarket.getSelectedIndex()!=-1){
			args.put("rgrPrimaryMarket", rgrPrimaryMarket.getSelectedItem().getLabel());
			args.put("rgrPrimaryMarketValue", rgrPrimaryMarket.getSelectedItem().getValue());
			args.put("rgrPrimaryMarketIndex", rgrPrimaryMarket.getSelectedIndex());
		}

		args.put("dtbCallOptionDate", dtbCallOptionDate.getValue());
		args.put("dtbPutOptionDate", dtbPutOptionDate.getValue());
		args.put("dtbOfferingStartDate", dtbOfferingStartDate.getValue());
		args.put("dtbOfferingEndDate", dtbOfferingEndDate.getValue());

		args.put("dtbAllotmentDate", dtbAllotmentDate.getValue());
		args.put("dtbDistributionDate", dtbDistributionDate.getValue());

		args.put("txtSettlementAccountName", txtSettlementAccountName
				.getValue());
		args.put("txtSettlementAccount", txtSettlementAccount.getValue());
		args.put("txtTempSavingAccountName", txtTempSavingAccountName
				.getValue());
		args.put("txtTempSavingAccountNumber", txtTempSavingAccountNumber
				.getValue());
		args.put("txtFeeAccountName", txtFeeAccountName.getValue());
		args.put("txtFeeAccountNumber", txtFeeAccountNumber.getValue());

		if (cmbSettlementDate.getSelectedIndex() > 0) {
			args.put("cmbSettlementDate", cmbSettlementDate
					.getSelectedItem().getLabel());
			args.put("cmbSettlementDateValue", cmbSettlementDate
					.getSelectedItem().getValue());
		}
		if (cmbCalculationType.getSelectedIndex() > 0) {
			args.put("cmbCalculationType", cmbCalculationType
					.getSelectedItem().getLabel());
			args.put("cmbCalculationTypeValue", cmbCalculationType
					.getSelectedItem().getValue());
		}
		if (cmbCouponType.getSelectedIndex() > 0) {
			args.put("cmbCouponType", cmbCouponType.getSelectedItem()
					.getLabel());
			args.put("cmbCouponTypeValue", cmbCouponType.getSelectedItem()
					.getValue());
		}
		if (cmbCouponFrequency.getSelectedIndex() > 0) {
			args.put("cmbCouponFrequency", cmbCouponFrequency
					.getSelectedItem().getLabel());
			args.put("cmbCouponFrequencyValue", cmbCouponFrequency
					.getSelectedItem().getValue());
		}
		if (cmbBenchmarkReference.getSelectedIndex() > 0) {
			args.put("cmbBenchmarkReference", cmbBenchmarkReference
					.getSelectedItem().getLabel());
			args.put("cmbBenchmarkReferenceValue", cmbBenchmarkReference
					.getSelectedItem().getValue());
		}

		// Coupon Rate used for the generated schedule
		args.put("txtCouponRate", initialRate);
		args.put("txtDefaultQuota", txtDefaultQuota.getValue());
		args.put("txtCustomerQuota", txtCustomerQuota.getValue());
		args.put("txtCurrentInventory", txtCurrentInventory.getValue());
		args.put("txtMovement", txtMovement.getValue());
		args.put("txtAfterMovement", txtAfterMovement.getValue());

		// These lists go in by reference, so quota values that doSubmit copies into
		// branchModelList after getArg returns still reach the confirm page.
		args.put("branchModelList", branchModelList);
		args.put("couponModelList", couponModelList);
		args.put("feeModelList", feeModelList);
		
		//Booking Window
		if(rgrBookingMethod.getSelectedIndex()!=0){
			Comparator<BookingWindow> comp = new Comparator<BookingWindow>() {
			    @Override
			    public int compare(BookingWindow o1, BookingWindow o2) {
			    	return (DateUtil.isAfterTime(o1.getWindowTime(), o2.getWindowTime()) ? -1 : 1);
			    }

			};
			bookingWindowModelList.sort(comp, true);
			int ind = 1;
			for(Object object : bookingWindowModelList){
				BookingWindow booking = (BookingWindow)object;
				booking.setWindowId(UUID.randomUUID());
				booking.setSeq((long)ind);
				ind++;
			}
		}
		else{
			// Under the first booking method the window list is emptied here, so windows added
			// earlier are dropped from the form as well as from the map.
			bookingWindowModelList.clear();
		}
		
		args.put("bookingWindowModelList", bookingWindowModelList);
		
		// Reads the chosen booking radio directly; doAfterCompose and onClick$rgrPrimaryMarket
		// both set index 0, so a radio is selected from the start.
		args.put("rgrBookingMethodValue", rgrBookingMethod.getSelectedItem().getValue());
		
		return args;
	}

	/**
	 * Index 0 disables and empties the offering, allotment and distribution dates and hides their
	 * asterisks and the two quota asterisks; any other choice enables the dates and shows the
	 * asterisks. Either way the booking method returns to the first radio, and the second radio is
	 * enabled only under index 0, so this needs at least two BookingMethod constants.
	 * setRgrBookingMethod then resets the movement fields for the first method.
	 */
	public void onClick$rgrPrimaryMarket(Event event) {
		if (rgrPrimaryMarket.getSelectedIndex() == 0) {
			dtbOfferingStartDate.setDisabled(true);
			dtbOfferingEndDate.setDisabled(true);
			dtbAllotmentDate.setDisabled(true);

			dtbOfferingStartDate.setValue(null);
			dtbOfferingEndDate.setValue(null);

			// Distribution Date
			dtbDistributionDate.setDisabled(true);
			dtbDistributionDate.setValue(null);

			dtbAllotmentDate.setValue(null);
			
			lblAsteriskAllotmentDate.setVisible(false);
			lblAsteriskOfferingStartDate.setVisible(false);
			lblAsteriskOfferingEndDate.setVisible(false);
			lblAsteriskDistributionDate.setVisible(false);
			
			lblAsteriskDefaultQuota.setVisible(false);
			lblAsteriskCustomerQuota.setVisible(false);
			
			rgrBookingMethod.setSelectedIndex(0);
			rgrBookingMethod.getItemAtIndex(1).setDisabled(false);

		} else {
			dtbOfferingStartDate.setDisabled(false);
			dtbOfferingEndDate.setDisabled(false);
			dtbAllotmentDate.setDisabled(false);
			// Distribution Date
			dtbDistributionDate.setDisabled(false);
			
			lblAsteriskAllotmentDate.setVisible(true);
			lblAsteriskOfferingStartDate.setVisible(true);
			lblAsteriskOfferingEndDate.setVisible(true);
			lblAsteriskDistributionDate.setVisible(true);

			lblAsteriskDefaultQuota.setVisible(true);
			lblAsteriskCustomerQuota.setVisible(true);
			
			rgrBookingMethod.setSelectedIndex(0);
			rgrBookingMethod.getItemAtIndex(1).setDisabled(true);
		}
		setRgrBookingMethod();
	}

	/**
	 * Index 0 disables and empties the call option date and price, so getArg sends nulls for them;
	 * the other choice only enables them and keeps any typed values.
	 */
	public void onClick$rgrCallOption(Event event) {
		if (rgrCallOption.getSelectedIndex() == 0) {
			dtbCallOptionDate.setDisabled(true);
			txtCallOptionPrice.setDisabled(true);

			dtbCallOptionDate.setValue(null);
			txtCallOptionPrice.setValue(NULL_DECIMAL);

		} else {
			dtbCallOptionDate.setDisabled(false);
			txtCallOptionPrice.setDisabled(false);
		}
	}

	/**
	 * Same handling as the call option, applied to the put option date and price.
	 */
	public void onClick$rgrPutOption(Event event) {
		if (rgrPutOption.getSelectedIndex() == 0) {
			dtbPutOptionDate.setDisabled(true);
			txtPutOptionPrice.setDisabled(true);
			dtbPutOptionDate.setValue(null);
			txtPutOptionPrice.setValue(NULL_DECIMAL);

		} else {
			dtbPutOptionDate.setDisabled(false);
			txtPutOptionPrice.setDisabled(false);
		}
	}

	/**
	 * Runs every check without stopping, so each failing field shows its error label in one pass,
	 * and returns false if any check failed; errCommonError follows that result at the end. As a
	 * side effect each branch row's typed quota and position are written back into
	 * branchModelList. Checks tied to a choice, such as coupon details, option dates and primary
	 * market quotas, only apply when that choice is made, and their labels are hidden otherwise.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public boolean doValidate() {
		boolean flag = true;
		// When a default quota is entered, each branch row's box is found by the id branchQuota
		// plus its position, copied into its BranchQuota and summed, skipping empty boxes. The
		// default must be at least the sum: 1000 against rows of 400 and 500 (900) passes, against
		// 400 and 700 (1100) it fails. The lookup relies on the branch grid having rendered with
		// indexBranch starting at 0.
		if (txtDefaultQuota.getValue() != null) {
			long ind = 0;
			BigDecimal sum = BigDecimal.ZERO;
			BigDecimal defaultQuota = txtDefaultQuota.getValue();
			for(Object object : branchModelList){
				BranchQuota branchQuotaxx = (BranchQuota)object;
				Decimalbox decimalbox = (Decimalbox) winFIProductTabCreate.getFellowIfAny("branchQuota" + ind);
				branchQuotaxx.setQuota(decimalbox.getValue());
				if (decimalbox.getValue() != null) {
					sum = decimalbox.getValue().add(sum);
				}
				branchQuotaxx.setSeq(ind);
				ind++;
			}
			if (defaultQuota.compareTo(sum) >= 0) {
				errCompareDefaultBranchQuota.setVisible(false);
			} else {
				errCompareDefaultBranchQuota.setVisible(true);
				flag = false;
			}
		}

		// These two null checks run whatever the primary market choice; the fuller quota checks
		// further down run only for the second primary market radio.
		if (txtDefaultQuota.getValue() == null) {
			errNullDefaultQuota.setVisible(true);
			flag = false;
		} else {
			errNullDefaultQuota.setVisible(false);
		}

		if (txtCustomerQuota.getValue() == null) {
			errNullCustomerQuota.setVisible(true);
			flag = false;
		} else {
			errNullCustomerQuota.setVisible(false);
		}

		if (ComponentValidation.isEmptyTextbox(txtSecurityCode, errSecurityCodeEmpty)) {
			flag = false;
		}
		log.debug("flag : " + flag);
		if (ComponentValidation.isEmptyTextbox(txtSecurityName, errSecurityNameEmpty)) {
			flag = false;
		}
		log.debug("flag : " + flag);
		if (ComponentValidation.isEmptyCombobox(cmbProductType, errProductTypeEmpty)) {
			flag = false;
		}
		log.debug("flag : " + flag);
		if (ComponentValidation.isEmptyCombobox(cmbIssuerName, errIssuerNameEmpty)) {
			flag = false;
		}
		log.debug("flag : " + flag);
		if (ComponentValidation.isEmptyCombobox(cmbCurrency, errCurrencyEmpty)) {
			flag = false;
		}
		log.debug("flag : " + flag);
		if (ComponentValidation.isEmptyCombobox(cmbCustodyBank, errCustodyBankEmpty)) {
			flag = false;
		}
		log.debug("flag : " + flag);
		// When the chosen instrument's value is the COUPON code, coupon type, frequency, at least
		// one coupon row and a calculation type are all required; with no instrument or another
		// type, the coupon type and frequency labels are hidden instead.
		if (ComponentValidation.isEmptyCombobox(cmbInstrumentType, errInstrumentTypeEmpty)) {
			flag = false;
			log.debug("flag : " + flag);
			errCouponTypeEmpty.setVisible(false);
			errCouponFrequencyEmpty.setVisible(false);
		} 
		else if (cmbInstrumentType.getSelectedItem().getValue()
				.equals(InstrumentType.COUPON.getCode())) {
			if (ComponentValidation.isEmptyCombobox(cmbCouponType,
					errCouponTypeEmpty)) {
				flag = false;
			}
			log.debug("flag : " + flag);
			if (ComponentValidation.isEmptyCombobox(cmbCouponFrequency,
					errCouponFrequencyEmpty)) {
				flag = false;
			}
			log.debug("flag : " + flag);
			if (ComponentValidation.isEmptyGrid(grdCoupon,
					errCouponListEmpty)) {
				flag = false;
			}
			log.debug("flag : " + flag);
			if (ComponentValidation.isEmptyCombobox(cmbCalculationType,
					errCalculationTypeEmpty)) {
				flag = false;
			}
		} else {
			errCouponTypeEmpty.setVisible(false);
			errCouponFrequencyEmpty.setVisible(false);
		}

		if (ComponentValidation.isEmptyDatebox(dtbIssuedDate, errIssuedDateEmpty)) {
			flag = false;
		}
		log.debug("flag : " + flag);
		if (dtbAllotmentDate.getValue() != null) {
			if (dtbOfferingEndDate.getValue() != null) {
				if (ComponentValidation.isInvalidEndDate(dtbOfferingStartDate, dtbIssuedDate,
						errIssuedDateInvalid)) {
					flag = false;
				}
				log.debug("flag : " + flag);
			}
		}

		// first coupon date mandatory
		if (!ComponentValidation.isEmptyCombobox(cmbInstrumentType,
				errInstrumentTypeEmpty)) {
			if (cmbInstrumentType.getSelectedItem().getValue()
					.equals(InstrumentType.COUPON.getCode())) {
				if (ComponentValidation.isEmptyDatebox(dtbFirstCouponDate,
						errFirstCouponDateEmpty)) {
					flag = false;
				}
				log.debug("flag : " + flag);
			} else {
				errFirstCouponDateEmpty.setVisible(false);
			}
		}

		if (ComponentValidation.isEmptyDatebox(dtbMaturityDate, errMaturityDateEmpty)) {
			flag = false;
		}
		log.debug("flag : " + flag);

		if (ComponentValidation.isEmptyRadio(rgrSecurityType, errSecurityType)) {
			flag = false;
		}

		//Call Option
		if (ComponentValidation.isEmptyRadio(rgrCallOption, errCallOptionEmpty)) {
			flag = false;
		} else {
			// The radio values were built as strings from the codes in doAfterCompose, so Yes is
			// detected by comparing with Short.toString of the Yes code; date and price are then
			// required and the price must not be negative.
			if (rgrCallOption.getSelectedItem().getValue()
					.equals(Short.toString(BooleanStatus.Yes.getCode()))) {
				if (ComponentValidation.isEmptyDatebox(dtbCallOptionDate, errCallOptionDateEmpty)) {
					flag = false;
				}
				if (ComponentValidation.isEmptyDecimalbox(txtCallOptionPrice, errCallOptionPriceEmpty)) {
					flag = false;
				} else {
					if (ComponentValidation.isNegative(
							txtCallOptionPrice, errCallOptionPriceNoNegative)) {
						flag = false;
					} else {
						errCallOptionPriceEmpty.setVisible(false);
						errCallOptionPriceNoNegative.setVisible(false);
					}
				}
			} else {
				errCallOptionDateEmpty.setVisible(false);
				errCallOptionPriceEmpty.setVisible(false);
				errCallOptionPriceNoNegative.setVisible(false);
			}
		}

		//Put Option
		if (ComponentValidation.isEmptyRadio(rgrPutOption, errPutOptionEmpty)) {
			flag = false;
		} else {
			if (rgrPutOption.getSelectedItem().getValue()
					.equals(Short.toString(BooleanStatus.Yes.getCode()))) {
				if (ComponentValidation.isEmptyDatebox(dtbPutOptionDate, errPutOptionDateEmpty)) {
					flag = false;
				}
				if (ComponentValidation.isEmptyDecimalbox(txtPutOptionPrice, errPutOptionPriceEmpty)) {
					flag = false;
				} else {
					if (ComponentValidation.isNegative(txtPutOptionPrice, 
							errPutOptionPriceNoNegative)) {
						flag = false;
					} else {
						errPutOptionPriceEmpty.setVisible(false);
						errPutOptionPriceNoNegative.setVisible(false);
					}
				}
			} else {
				errPutOptionDateEmpty.setVisible(false);
				errPutOptionPriceEmpty.setVisible(false);
				errPutOptionPriceNoNegative.setVisible(false);
			}
		}

		//Primary Market
		if (ComponentValidation.isEmptyRadio(rgrPrimaryMarket, errPrimaryMarketEmpty)) {
			flag = false;
		} else {
			// Only the Yes choice requires all four primary market dates; otherwise their empty
			// labels are hidden.
			if (rgrPrimaryMarket.getSelectedItem().getValue()
					.equals(Short.toString(BooleanStatus.Yes.getCode()))) {
				//Offering Start Date
				if (ComponentValidation.isEmptyDatebox(dtbOfferingStartDate,
						errOfferingStartDateEmpty)) {
					flag = false;
				}

				//Offering End Date
				if (ComponentValidation.isEmptyDatebox(dtbOfferingEndDate,
						errOfferingEndDateEmpty)) {
					flag = false;
				}

				//Allotment Date
				if (ComponentValidation.isEmptyDatebox(dtbAllotmentDate,
						errAllotmentDateEmpty)) {
					flag = false;
				}

				// Distribution Date
				if (ComponentValidation.isEmptyDatebox(dtbDistributionDate,
						errDistributionDateEmpty)) {
					flag = false;
				}
			} else {
				errOfferingStartDateEmpty.setVisible(false);
				errOfferingEndDateEmpty.setVisible(false);
				errAllotmentDateEmpty.setVisible(false);
				errDistributionDateEmpty.setVisible(false);
			}
		}

		if (ComponentValidation.isEmptyRadio(rgrActive, errActiveEmpty)) {
			flag = false;
		}

		// Customer Segment
		boolean isNotChecked = true;

		List<Checkbox> checkboxs = chkCustomerSegment.getChildren();
		for (Checkbox checkbox : checkboxs) {
			if (checkbox.isChecked()) {
				isNotChecked = false;
				break;
			}
		}
		if (isNotChecked) {
			errCustomerSegmentEmpty.setVisible(true);
			flag = false;
		} else {
			errCustomerSegmentEmpty.setVisible(false);
		}
		log.debug("flag : " + flag);

		// Customer Citizenship
		isNotChecked = true;

		checkboxs = chkCustomerCitizenship.getChildren();
		for (Checkbox checkbox : checkboxs) {
			if (checkbox.isChecked()) {
				isNotChecked = false;
				break;
			}
		}
		if (isNotChecked) {
			errCustomerCitizenshipEmpty.setVisible(true);
			flag = false;
		} else {
			errCustomerCitizenshipEmpty.setVisible(false);
		}

		if (!ComponentValidation.isEmptyCombobox(cmbInstrumentType,
				errInstrumentTypeEmpty)) {
			if (cmbInstrumentType.getSelectedItem().getValue()
					.equals(InstrumentType.COUPON.getCode())) {
				if (ComponentValidation.isEmptyCombobox(cmbBasisType,
						errBasisTypeEmpty)) {
					flag = false;
				}
			}
		}

		if (ComponentValidation.isEmptyTextbox(txtRating, errRatingEmpty)) {
			flag = false;
		}
		log.debug("flag : " + flag);

		if (ComponentValidation
				.isEmptyRadio(rgrSellType, errSellTypeEmpty)) {
			flag = false;
		}
		log.debug("flag : " + flag);

		// Amount per unit, increment, minimum and maximum buying each pass empty, then negative,
		// then range checks in that order, and each branch hides its sibling labels so only the
		// first failing check's message shows. The range is MAX_AMOUNT_UNIT for the first three.
		if (ComponentValidation.isEmptyDecimalbox(txtAmountPerUnit, errAmountPerUnitEmpty)) {
			flag = false;
			errAmountPerUnitMax.setVisible(false);
			errAmountPerUnitNoNegative.setVisible(false);
			errAmountPerUnitGreaterThanInventory.setVisible(false);
			log.debug("flag : " + flag);
		} else {
			if (ComponentValidation.isNegative(txtAmountPerUnit, errAmountPerUnitNoNegative)) {
				flag = false;
				errAmountPerUnitEmpty.setVisible(false);
				errAmountPerUnitGreaterThanInventory.setVisible(false);
				errAmountPerUnitMax.setVisible(false);
				log.debug("flag : " + flag);
			} else {
				if (ComponentValidation.isInvalidMaxNumber(txtAmountPerUnit,
						MAX_AMOUNT_UNIT, errAmountPerUnitMax)) {
					flag = false;
					errAmountPerUnitEmpty.setVisible(false);
					errAmountPerUnitNoNegative.setVisible(false);
					errAmountPerUnitGreaterThanInventory.setVisible(false);
				}
			}
		}

		if (ComponentValidation.isEmptyDecimalbox(txtIncrementAmount,
				errIncrementAmountEmpty)) {
			flag = false;
			errIncrementAmountMax.setVisible(false);
			errIncrementAmountNoNegative.setVisible(false);
			errIncrementAmountGreaterThanInventory.setVisible(false);
			log.debug("flag : " + flag);
		} else {
			if (ComponentValidation.isNegative(txtIncrementAmount, errIncrementAmountNoNegative)) {
				flag = false;
				errIncrementAmountMax.setVisible(false);
				errIncrementAmountEmpty.setVisible(false);
				errIncrementAmountGreaterThanInventory.setVisible(false);
				log.debug("flag : " + flag);
			} else {
				if (ComponentValidation.isInvalidMaxNumber(txtIncrementAmount,
						MAX_AMOUNT_UNIT, errIncrementAmountMax)) {
					flag = false;
					errIncrementAmountEmpty.setVisible(false);
					errIncrementAmountNoNegative.setVisible(false);
					errIncrementAmountGreaterThanInventory.setVisible(false);
				}
			}
		}

		if (ComponentValidation.isEmptyDecimalbox(txtMinimumBuying,
				errMinimumBuyingEmpty)) {
			flag = false;
			errMinimumBuyingNoNegative.setVisible(false);
			errMinimumBuyingMax.setVisible(false);
			errMinimumBuyingGreaterThanInventory.setVisible(false);
			log.debug("flag : " + flag);
		} else {
			if (ComponentValidation.isNegative(txtMinimumBuying, errMinimumBuyingNoNegative)) {
				flag = false;
				errMinimumBuyingEmpty.setVisible(false);
				errMinimumBuyingMax.setVisible(false);
				errMinimumBuyingGreaterThanInventory.setVisible(false);
				log.debug("flag : " + flag);
			} else {
				if (ComponentValidation.isInvalidMaxNumber(txtMinimumBuying,
						MAX_AMOUNT_UNIT, errMinimumBuyingMax)) {
					flag = false;
					errMinimumBuyingEmpty.setVisible(false);
					errMinimumBuyingNoNegative.setVisible(false);
					errMinimumBuyingGreaterThanInventory.setVisible(false);
				}
			}
		}

		if (ComponentValidation.isEmptyDecimalbox(txtMaximumBuying,
				errMaximumBuyingEmpty)) {
			flag = false;
			errMaximumBuyingNoNegative.setVisible(false);
			errInvalidMaximumBuying.setVisible(false);
			errMaximumBuying.setVisible(false);
			log.debug("flag : " + flag);
		} else {
			if (ComponentValidation.isNegative(txtMaximumBuying,
					errMaximumBuyingNoNegative)) {
				flag = false;
				errMaximumBuyingEmpty.setVisible(false);
				errInvalidMaximumBuying.setVisible(false);
				errMaximumBuying.setVisible(false);
				log.debug("flag : " + flag);
			} else {
				// Minimum and maximum buying are compared through isInvalidMaxNumber before the
				// ceiling; when that comparison fails the ceiling check is not run.
				if (ComponentValidation.isInvalidMaxNumber(txtMinimumBuying,
						txtMaximumBuying, errInvalidMaximumBuying)) {
					flag = false;
					errMaximumBuyingEmpty.setVisible(false);
					errMaximumBuyingNoNegative.setVisible(false);
					errMaximumBuying.setVisible(false);
					log.debug("flag : " + flag);
				} else {
					if (ComponentValidation.isInvalidMaxNumber(txtMaximumBuying,
						MAX_AMOUNT_UNIT, errMaximumBuying)) {
						flag = false;
					}
					errMaximumBuyingEmpty.setVisible(false);
					errMaximumBuyingNoNegative.setVisible(false);
					errInvalidMaximumBuying.setVisible(false);
				}
			}

		}

		// Dates form a chain: offering start, offering end, allotment, distribution, issued, first
		// coupon, maturity. Each adjacent pair is compared only when both dates are set, so an
		// empty date skips its links rather than failing them; missing dates are reported by the
		// required checks above.
		if (dtbOfferingStartDate.getValue() != null) {
			if (dtbOfferingEndDate.getValue() != null) {
				if (ComponentValidation
						.isInvalidEndDate(dtbOfferingStartDate, dtbOfferingEndDate,
								errOfferingEndDateInvalid)) {
					flag = false;
				}
				;
				log.debug("test flag : " + flag);

			}
		}

		if (dtbOfferingEndDate.getValue() != null) {
			if (dtbAllotmentDate.getValue() != null) {
				if (ComponentValidation.isInvalidEndDate(dtbOfferingEndDate,
						dtbAllotmentDate, errAllotmentDateInvalid)) {
					flag = false;
				}
				;
				log.debug(flag);
			}
		}

		// The allotment to distribution link uses isInvalidDistributiontDate instead of
		// isInvalidEndDate.
		if (dtbAllotmentDate.getValue() != null) {
			if (dtbDistributionDate.getValue() != null) {
				if (ComponentValidation.isInvalidDistributiontDate(dtbAllotmentDate,
						dtbDistributionDate, errDistributionDateInvalid)) {
					flag = false;
				}
				;
				log.debug(flag);
			}
		}

		if (dtbDistributionDate.getValue() != null) {
			if (dtbIssuedDate.getValue() != null) {
				if (ComponentValidation.isInvalidEndDate(dtbDistributionDate,
						dtbIssuedDate, errIssuedDateInvalid)) {
					flag = false;
				}
				;
				log.debug(flag);
			}
		}

		if (dtbIssuedDate.getValue() != null) {
			if (dtbFirstCouponDate.getValue() != null) {
				if (ComponentValidation.isInvalidEndDate(dtbIssuedDate,
						dtbFirstCouponDate, errFirstCouponDateInvalid)) {
					flag = false;
				}
				;
				log.debug(flag);
			}
		}

		if (dtbFirstCouponDate.getValue() != null) {
			if (dtbMaturityDate.getValue() != null) {
				if (ComponentValidation.isInvalidEndDate(dtbFirstCouponDate,
						dtbMaturityDate, errMaturityDateInvalid)) {
					flag = false;
				}
				;
				log.debug(flag);
			}
		}
		
		// Settlement period and all six account fields are required for every product, whatever
		// the market or instrument choice.
		if (ComponentValidation
				.isEmptyCombobox(cmbSettlementDate, errSettlementDateEmpty)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyTextbox(txtSettlementAccountName,
				errSettlementAccountNameEmpty)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyTextbox(txtSettlementAccount,
				errSettlementAccountEmpty)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyTextbox(txtTempSavingAccountName,
				errTempSavingAccountNameEmpty)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyTextbox(txtTempSavingAccountNumber,
				errTempSavingAccountNumberEmpty)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyTextbox(txtFeeAccountName,
				errFeeAccountNameEmpty)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyTextbox(txtFeeAccountNumber,
				errFeeAccountNumberEmpty)) {
			flag = false;
		}

		// Only the second primary market radio applies these quota checks. Each quota is tested
		// for empty, then the ceiling, then negative, then against txtAfterMovement, the inventory
		// after the movement; this order puts the ceiling before the sign, unlike the amount
		// checks above.
		if (rgrPrimaryMarket.getSelectedIndex() == 1) {
			if (ComponentValidation.isEmptyDecimalbox(txtDefaultQuota,
					errEmptyDefaultQuota)) {
				flag = false;
				errDefaultQuotaMax.setVisible(false);
				errDefaultQuotaNoNegative.setVisible(false);
				errDefaultQuotaGreaterThanInventory.setVisible(false);
			} 
			else {
				if (ComponentValidation.isInvalidMaxNumber(txtDefaultQuota,
						MAX_AMOUNT_UNIT, errDefaultQuotaMax)) {
					flag = false;
					errEmptyDefaultQuota.setVisible(false);
					errDefaultQuotaNoNegative.setVisible(false);
					errDefaultQuotaGreaterThanInventory.setVisible(false);
				} 
				else {
					if (ComponentValidation.isNegative(txtDefaultQuota, 
							errDefaultQuotaNoNegative)) {
						flag = false;
						errEmptyDefaultQuota.setVisible(false);
						errDefaultQuotaMax.setVisible(false);
						errDefaultQuotaGreaterThanInventory.setVisible(false);
					} 
					else {
						if (ComponentValidation.isInvalidMaxNumber(txtDefaultQuota, 
								txtAfterMovement, errDefaultQuotaGreaterThanInventory)) {
							flag = false;
							errEmptyDefaultQuota.setVisible(false);
							errDefaultQuotaNoNegative.setVisible(false);
							errDefaultQuotaMax.setVisible(false);
						}
					} 
				}
			}

			if (ComponentValidation.isEmptyDecimalbox(txtCustomerQuota,
					errEmptyCustomerQuota)) {
				flag = false;
				errCustomerQuotaMax.setVisible(false);
				errCustomerQuotaNoNegative.setVisible(false);
				errCustomerQuotaGreaterThanInventory.setVisible(false);
			} 
			else {
				if (ComponentValidation.isInvalidMaxNumber(txtCustomerQuota, 
						MAX_AMOUNT_UNIT, errCustomerQuotaMax)) {
					flag = false;
					errEmptyCustomerQuota.setVisible(false);
					errCustomerQuotaNoNegative.setVisible(false);
					errCustomerQuotaGreaterThanInventory.setVisible(false);
				} 
				else {
					if (ComponentValidation.isNegative(txtCustomerQuota, 
							errCustomerQuotaNoNegative)) {
						flag = false;
						errEmptyCustomerQuota.setVisible(false);
						errCustomerQuotaMax.setVisible(false);
						errCustomerQuotaGreaterThanInventory.setVisible(false);
					} 
					else {
						if (ComponentValidation.isInvalidMaxNumber(txtCustomerQuota, 
								txtAfterMovement, errCustomerQuotaGreaterThanInventory)) {
							flag = false;
							errEmptyCustomerQuota.setVisible(false);
							errCustomerQuotaNoNegative.setVisible(false);
							errCustomerQuotaMax.setVisible(false);
						} 
					}
				}
			}
		}

		if (prodCatStat != 0) {
			// Product Category
			if (ComponentValidation.isEmptyCombobox(cmbProductCategory,
					errProductCategoryEmpty)) {
				flag = false;
			}
		}

		// Both labels are hidden first so the branch not taken below leaves no stale message.
		errInvestorListEmpty.setVisible(false);

		errMovementEmpty.setVisible(false);
		// With booking windows the investor grid needs at least one row. With the first method the
		// movement is required and limited by the ceiling, and the after-movement total goes
		// through isNegative: inventory 0 plus movement -50 gives -50 for that check.
		if (rgrBookingMethod.getSelectedIndex() != 0) {
			if (ComponentValidation.isEmptyGrid(grdInvestor,
					errInvestorListEmpty)) {
				flag = false;
			}
			log.debug("flag : " + flag);
		} else {
			if (ComponentValidation.isEmptyDecimalbox(txtMovement,
					errMovementEmpty)) {
				flag = false;
			}

			if (txtMovement.getValue() != null) {
				if (ComponentValidation.isInvalidMaxNumber(
						txtMovement, MAX_AMOUNT_UNIT, errMovementMax)) {
					flag = false;
				}
			} else if (txtMovement.getValue() == null) {
				errMovementMax.setVisible(false);
				errMovementNoNegative.setVisible(false);
			}

			if (ComponentValidation.isNegative(txtAfterMovement,
					errMovementNoNegative)) {
				flag = false;
			}
		}

		// grdFee was bound to feeModelList in doAfterCompose, so its size is the number of fee
		// structures; at least one is required.
		if (grdFee.getModel().getSize() == 0) {
			errEmptyFeeStructure.setVisible(true);
			flag = false;
		} else {
			errEmptyFeeStructure.setVisible(false);
		}

		errCommonError.setVisible(!flag);

		return flag;
	}

	/**
	 * Same path as pressing Enter in the window.
	 */
	public void onClick$btnSubmit(Event event) {
		doSubmit();
	}

	/**
	 * Nothing happens unless doValidate passes. getArg runs first, so booking windows are already
	 * sorted and numbered; the branch quotas are then copied from their boxes once more with seq
	 * numbers from 0, and the confirm page opens with the confirm composer's class name carried in
	 * the map.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void doSubmit(){
		if (doValidate()) {
			Map<String, Object> args = getArg();
			long ind = 0;
			for(Object object : branchModelList){
				BranchQuota branchQuota = (BranchQuota)object;
				Decimalbox decimalbox = (Decimalbox) winFIProductTabCreate.getFellowIfAny("branchQuota" + ind);
				branchQuota.setQuota(decimalbox.getValue());
				branchQuota.setSeq(ind);
				ind++;
			}
			
			args.put("composer", ResourceHelper.getFiResource("class.FIProductTabCreateConfirmComposer"));
			navigateTo(ResourceHelper.getFiResource("zul.fiProductTabConfirm"), args, winFIProductTabCreate);
		}
	}

	/**
	 * The counter is zeroed before the popup opens because the callback rebinds the grid, and the
	 * new render must number the boxes from branchQuota0. The popup receives the current list and
	 * this composer as caller; modal errors are only logged.
	 */
	public void onClick$btnAddBranchAndQuota(Event event) {
		indexBranch = 0;
	    Map<String, Object> argData = new HashMap<String, Object>();
	    argData.put("title", CommonFns.getLabel("lbl.fi.product.securityprice.branchadd.title"));
	    argData.put("composer", ResourceHelper.getFiResource("class.FIProductAddBranchQuotaComposer"));
	    argData.put("branchModelList", branchModelList);
	    Branch branch = new Branch();
	    argData.put("object", branch);
	    argData.put("caller", this);
	    Component c = Executions.createComponents(ResourceHelper.getFiResource("zul.fiProductBranchPopup"),
	        winFIProductTabCreate, argData);
	    try {
	      LayoutUtils.onModalToTop((Window) c);
	    } catch (SuspendNotAllowedException e) {
				log.error(e.getMessage(), e);
			} catch (InterruptedException e) {
				log.error(e.getMessage(), e);
			}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void doAfterAddBranchQuota(Branch branch) {
		if (branch.getBranchCode() != null && branch.getBranchName() != null) {
			int ind = 0;
			for(Object object : branchModelList){
				BranchQuota branchQuotax = (BranchQuota)object;
				Decimalbox decimalbox = (Decimalbox) winFIProductTabCreate.getFellowIfAny("branchQuota" + ind);
				branchQuotax.setQuota(decimalbox.getValue());
				ind++;
			}
			
			BranchQuota branchQuota = new BranchQuota();
			branchQuota.setBranchId(branch.getBranchId());
			branchQuota.setBranchCode(branch.getBranchCode());
			branchQuota.setBranchName(branch.getBranchName());
			
			branchModelList.add(branchQuota);

			// the following statement is to make sure the grid will refresh
			// after edit or delete on it.
			// by default generic row render will not refresh the grid as there
			// is no change in model reference
			grdBranch.setModel(branchModelList);
		}

	}

	/**
	 * Each row shows code, name, a quota box with id branchQuota plus the row index, a hidden
	 * error label with id err_ plus the index, and a delete link. The index is read from
	 * indexBranch at render time, so ids match model positions only when rendering started from 0.
	 */
	protected SerializableRowRenderer createGridBranchQuotaRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -5088034437867812987L;
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (BranchQuota) data);
			}

			private void renderDataRow(Row row, BranchQuota branchQuota) throws DraritorException {
				final Integer ind = indexBranch;
				indexBranch++;

				// branchCode
				new Label(branchQuota.getBranchCode()).setParent(row);
				// branchName
				new Label(branchQuota.getBranchName()).setParent(row);
				Vbox vbox = new Vbox();
				vbox.setWidth("100%");
				Decimalbox decimalbox = new Decimalbox();
				decimalbox.setId("branchQuota" + ind);
				decimalbox.setWidth("180px");
				decimalbox.setStyle("text-align:right");
				decimalbox.setFormat(ResourceHelper.getFiResource(NOMINAL_FORMAT_PROPERTIES));
				if (branchQuota.getQuota() != null){
					decimalbox.setValue(branchQuota.getQuota());
				}
				decimalbox.setParent(vbox);

				Label errQuota = new Label();
				errQuota.setId("err_" + ind);
				errQuota.setValue(errorBrachQuota);
				errQuota.setStyle(style);
				errQuota.setVisible(false);
				errQuota.setParent(vbox);

				vbox.setParent(row);

				Div div = new Div();
				A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = -3033155348594415645L;

					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {
							// Removes by the captured position, not by object, so that position
							// must still match the model; the counter is zeroed after the rebind.
							branchModelList.remove(ind.intValue());
							// the following statement is to make sure the grid will refresh after edit or delete on it.
							// by default generic row render will not refresh the grid as there is no change in model reference
							FIProductTabCreateComposer.this.grdBranch.setModel(branchModelList);
							indexBranch = 0;
						}
					}
				});
				delete.setParent(div);

				div.setParent(row);

			}
		};
	}

	/**
	 * Recomputes the after-movement total as current inventory plus movement: 1000 and 250 give
	 * 1250, 1000 and -300 give 700. Clearing the movement leaves the previous total in place.
	 */
	public void onChange$txtMovement(Event event) {
		if (txtMovement.getValue() != null) {
			txtAfterMovement.setValue(txtCurrentInventory.getValue().add(txtMovement.getValue()));
		}
	}

	/**
	 * COUPON enables the coupon fields and lets setCouponRate choose between rate and benchmark;
	 * another type disables them and empties the coupon list, and an item with a null value
	 * disables them without touching the list.
	 */
	public void onSelect$cmbInstrumentType(Event event) {
		if (cmbInstrumentType.getSelectedItem().getValue() != null) {
			if (cmbInstrumentType.getSelectedItem().getValue()
					.equals(InstrumentType.COUPON.getCode())) {
				lblAsteriskFirstCouponDate.setVisible(true);
				lblAsteriskBasisType.setVisible(true);
				setCouponAccess(false);
				setCouponRate();
			} else {
				lblAsteriskFirstCouponDate.setVisible(false);
				lblAsteriskBasisType.setVisible(false);
				couponModelList.clear();
				setCouponAccess(true);
				errCouponTypeEmpty.setVisible(false);
				errCouponFrequencyEmpty.setVisible(false);
			}
		} else {
			lblAsteriskFirstCouponDate.setVisible(false);
			lblAsteriskBasisType.setVisible(false);
			setCouponAccess(true);
			errCouponTypeEmpty.setVisible(false);
			errCouponFrequencyEmpty.setVisible(false);
		}
	}

	/**
	 * True disables and false enables. It covers the schedule fields and, through
	 * setManualCouponAccess, manual entry too, so enabling here opens manual entry until
	 * onSelect$cmbCouponType narrows it.
	 */
	private void setCouponAccess(boolean flag) {
		cmbBasisType.setDisabled(flag);
		cmbCalculationType.setDisabled(flag);
		cmbCouponFrequency.setDisabled(flag);
		cmbCouponType.setDisabled(flag);
		cmbCouponFrequency.setDisabled(flag);
		cmbBenchmarkReference.setDisabled(flag);
		dtbFirstCouponDate.setDisabled(flag);
		txtCouponRate.setDisabled(flag);
		btnGenerateCoupon.setDisabled(flag);

		setManualCouponAccess(flag);
	}

	private void setManualCouponAccess(boolean flag) {
		txtManualCouponRate.setDisabled(flag);
		dtbManualFromCouponDate.setDisabled(flag);
		dtbManualToCouponDate.setDisabled(flag);
		btnAddCoupon.setDisabled(flag);
	}

	/**
	 * FIXED enables the rate box and marks it required while disabling the benchmark; any other
	 * coupon type does the reverse; with no type both are disabled and neither asterisk shows.
	 */
	private void setCouponRate() {
		if (cmbCouponType.getSelectedItem() != null
				&& cmbCouponType.getSelectedItem().getValue() != null) {
			if (cmbCouponType.getSelectedItem().getValue()
					.equals(CouponType.FIXED.getCode())) {
				lblAsteriskBenchRef.setVisible(false);
				lblAsteriskCouponRate.setVisible(true);
				cmbBenchmarkReference.setDisabled(true);
				txtCouponRate.setDisabled(false);
			} else {
				lblAsteriskBenchRef.setVisible(true);
				lblAsteriskCouponRate.setVisible(false);
				cmbBenchmarkReference.setDisabled(false);
				txtCouponRate.setDisabled(true);
			}
		} else {
			lblAsteriskBenchRef.setVisible(false);
			lblAsteriskCouponRate.setVisible(false);
			cmbBenchmarkReference.setDisabled(true);
			txtCouponRate.setDisabled(true);
		}
	}

	/**
	 * Manual coupon entry stays open only for FIXED; other types and no type close it.
	 */
	public void onSelect$cmbCouponType(Event event) {
		setCouponRate();

		if (cmbCouponType.getSelectedItem() != null
				&& cmbCouponType.getSelectedItem().getValue() != null) {
			if (cmbCouponType.getSelectedItem().getValue()
					.equals(CouponType.FIXED.getCode())) {
				setManualCouponAccess(false);
			} else {
				setManualCouponAccess(true);
			}
		} else {
			setManualCouponAccess(true);
		}
	}
	
	/**
	 * Hides overlap labels left from a manual add, then builds a schedule only when
	 * validateDataCoupon passes. The basis code is kept in bssType for the renderer, the rate is
	 * the box value for FIXED and zero otherwise, and the frequency code becomes the period. The
	 * generated list replaces any coupons added by hand.
	 */
	public void onClick$btnGenerateCoupon(Event event) {
		errCouponFromDateOverlap.setVisible(false);
		errCouponToDateOverlap.setVisible(false);
		errCouponFromDateGreaterThanToDate.setVisible(false);
		if (validateDataCoupon()) {
			errCouponListEmpty.setVisible(false);
			indexCoupon = 0;
			boolean maturityScheduleMode = false;
			bssType = (Short) cmbBasisType.getSelectedItem().getValue();
			
			if (cmbCouponType.getSelectedItem() != null
					&& cmbCouponType.getSelectedItem().getValue() != null
					&& cmbCouponType.getSelectedItem().getValue().equals(CouponType.FIXED.getCode())) {
				initialRate = txtCouponRate.getValue();
			} else {
				initialRate = BigDecimal.ZERO;
			}
			
			// The casts here and on the basis type require the dropdown item values to be Short.
			int periode = ((Short) cmbCouponFrequency.getSelectedItem().getValue()).shortValue();
			List<Coupon> coupons = CouponScheduleUtil.getCouponSchedule(
					dtbIssuedDate.getValue(),
					dtbFirstCouponDate.getValue(),
					dtbMaturityDate.getValue(), 
					periode,
					initialRate,
					maturityScheduleMode);
			couponModelList = new ListModelList(coupons);
			grdCoupon.setModel(couponModelList);
		}
	}
	/**
	 * Checks a manual coupon before onClick$btnAddCoupon adds it and returns at the first failure.
	 * The rate must be present, at most 100 and not negative; an empty rate or an empty date fails
	 * without a message.
	 */
	private boolean validateAddCoupon() {
		errCouponFromDateOverlap.setVisible(false);
		errCouponToDateOverlap.setVisible(false);
		errCouponFromDateGreaterThanToDate.setVisible(false);
		
		if(txtManualCouponRate.getValue() == null)
		{
			errInvalidManualCouponRate.setVisible(false);
			errManualCouponRateNoNegative.setVisible(false);
			return false;
		}
		else if(txtManualCouponRate.getValue().compareTo(new BigDecimal(100)) > 0)
		{
			errInvalidManualCouponRate.setVisible(true);
			errManualCouponRateNoNegative.setVisible(false);
			return false;
		}
		else if(ComponentValidation.isNegative(txtManualCouponRate, errManualCouponRateNoNegative))
		{
			errInvalidManualCouponRate.setVisible(false);
			return false;
		}
		
		if (dtbManualFromCouponDate.getValue() == null) {
			return false;
		}
		
		if (dtbManualToCouponDate.getValue() == null) {
			return false;
		}
		
		// Dates are compared without time; a start equal to today fails, so the earliest allowed
		// start is tomorrow, and the start must not be after the end.
		Date fromDate = DateUtil.getDateOnly(dtbManualFromCouponDate.getValue());
		if (fromDate.compareTo(DateUtil.getDateOnly(new Date())) <= 0) {
			errCouponFromDateLessThanCurrentDate.setVisible(true);
			return false;
		} else {
			errCouponFromDateLessThanCurrentDate.setVisible(false);
		}
		
		Date toDate = DateUtil.getDateOnly(dtbManualToCouponDate.getValue());
		if (fromDate.compareTo(toDate) > 0) {
			errCouponFromDateGreaterThanToDate.setVisible(true);
			return false;
		} else {
			errCouponFromDateGreaterThanToDate.setVisible(false);
		}
		
		// A new period is rejected when its start lies strictly inside an existing one, its end
		// lies strictly inside one, or it covers one fully. Touching ends pass: against an
		// existing period from day 10 to day 40, a new one from 40 to 70 passes, 30 to 70 fails on
		// its start, and 5 to 50 fails because it covers the whole period.
		List<Coupon> coupons = couponModelList.getInnerList();
		if (coupons != null) {
			errCouponFromDateOverlap.setVisible(false);
			errCouponToDateOverlap.setVisible(false);
			for (Coupon coupon : coupons) {
				if (fromDate.compareTo(coupon.getDateFrom()) > 0
						&& fromDate.compareTo(coupon.getDateTo()) < 0) {
					errCouponFromDateOverlap.setVisible(true);
					return false;
				}
				
				if (toDate.compareTo(coupon.getDateFrom()) > 0
						&& toDate.compareTo(coupon.getDateTo()) < 0) {
					errCouponToDateOverlap.setVisible(true);
					return false;
				}
				
				if (fromDate.compareTo(coupon.getDateFrom()) <= 0
						&& toDate.compareTo(coupon.getDateTo()) >= 0) {
					errCouponFromDateOverlap.setVisible(true);
					return false;
				}
			}
		}
		
		return true;
	}
	
	public void onClick$btnAddCoupon(Event event) {
		if (validateAddCoupon()) {
			Coupon coupon = new Coupon();
			coupon.setCouponId(UUID.randomUUID());
			coupon.setCouponRate(txtManualCouponRate.getValue());
			coupon.setDateFrom(DateUtil.getDateOnly(dtbManualFromCouponDate.getValue()));
			coupon.setDateTo(DateUtil.getDateOnly(dtbManualToCouponDate.getValue()));

			log.info("add coupon");
			List<Coupon> coupons = couponModelList.getInnerList();
			if (coupons != null) {
				coupons.add(coupon);

				// The list is sorted by start date so the gap pass below compares neighbours in
				// calendar order.
				Collections.sort(coupons, new SerializableComparator<Coupon>() {
					
					private static final long serialVersionUID = 2894880864508764058L;

					public int compare(Coupon coupon1, Coupon coupon2) {
						return coupon1.getDateFrom().compareTo(coupon2.getDateFrom());
					};
				});

				int size = coupons.size();
				log.info("size : "+size);
				// Align the first gap found so the next coupon starts where the previous one ends
				for (int i = 1; i < size; i++) {
					Coupon before = coupons.get(i - 1);
					Coupon after = coupons.get(i);

					log.info("before : "+before.getDateTo());
					log.info("after : "+after.getDateTo());
					// Only the first mismatch is changed: with periods 10 to 40 and 50 to 80, the
					// second becomes 40 to 80, and any later gaps stay as they are.
					if (before.getDateTo().compareTo(after.getDateFrom()) != 0) {
						after.setDateFrom(before.getDateTo());
						break;
					}
				}
			} else {
				coupons = new ArrayList<Coupon>();
				coupons.add(coupon);
			}
			log.info("add coupon : "+coupons.size());
			// A new model is bound with the counter zeroed because the inner list was changed
			// directly and the grid was not told about those changes.
			couponModelList = new ListModelList(coupons);
			indexCoupon = 0;
			grdCoupon.setModel(couponModelList);
		}
	}

	/**
	 * Checks what schedule generation needs: a basis type above index 0, issued, first coupon and
	 * maturity dates, a coupon type, a frequency, and a rate for FIXED or a benchmark for
	 * FLOATING. The missing dates, basis type and frequency raise only the summary label, and
	 * errCommonError follows the result.
	 */
	private boolean validateDataCoupon() {
		boolean flag = true;

		if (cmbBasisType.getSelectedIndex() <= 0) {
			flag = false;
		}
		if(dtbIssuedDate.getValue()==null){
			flag = false;
		}
		if(dtbFirstCouponDate.getValue()==null){
			flag = false;
		}
		if(dtbMaturityDate.getValue()==null){
			flag = false;
		}
		if (cmbCouponType.getSelectedItem() != null
				&& cmbCouponType.getSelectedItem().getValue() != null) {
			if (cmbCouponType.getSelectedItem().getValue()
					.equals(CouponType.FIXED.getCode())) {
				if (txtCouponRate.getValue() == null) {
					flag = false;
					errCouponRateEmpty.setVisible(true);
					errBenchmarkReferenceEmpty.setVisible(false);
					errCouponTypeEmpty.setVisible(false);
				}
			} else if (cmbCouponType.getSelectedItem().getValue()
					.equals(CouponType.FLOATING.getCode())) {
				if (cmbBenchmarkReference.getSelectedItem() == null) {
					flag = false;
					errBenchmarkReferenceEmpty.setVisible(true);
					errCouponRateEmpty.setVisible(false);
					errCouponTypeEmpty.setVisible(false);
				}
			}
		} else {
			flag = false;
			errCouponTypeEmpty.setVisible(true);
			errCouponRateEmpty.setVisible(false);
			errBenchmarkReferenceEmpty.setVisible(false);
		}

		if (cmbCouponFrequency.getSelectedItem() == null
				|| cmbCouponFrequency.getSelectedItem().getValue() == null) {
			flag = false;
		}

		// The rate range applies to whatever value the box holds, including when a non-fixed type
		// has disabled it.
		if (txtCouponRate.getValue() == null) {
			errInvalidCouponRate.setVisible(false);
			errDataCouponIncompleted.setVisible(false);
			errCouponRateNoNegative.setVisible(false);
		} else if(txtCouponRate.getValue().compareTo(new BigDecimal(100)) > 0){
			flag = false;
			errInvalidCouponRate.setVisible(true);
			errDataCouponIncompleted.setVisible(false);
			errCouponRateNoNegative.setVisible(false);
			errCouponRateEmpty.setVisible(true);
		}
		else if (ComponentValidation.isNegative(txtCouponRate, errCouponRateNoNegative)) {
			flag = false;
			errInvalidCouponRate.setVisible(false);
			errDataCouponIncompleted.setVisible(false);
			errCouponRateEmpty.setVisible(true);
		}

		if (!flag) {
			errDataCouponIncompleted.setVisible(true);
		} else {
			errDataCouponIncompleted.setVisible(false);
		}
		errCommonError.setVisible(!flag);
		return flag;
	}

	/**
	 * Cells are number, start date, end date, day count under the saved basis type, rate and a
	 * delete link; empty labels keep the columns aligned when a value is missing, and a day count
	 * of -1 is shown blank.
	 */
	protected SerializableRowRenderer createGridCouponRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -8052711893023255323L;

			public void render(Row row, Object data) throws Exception {
				// The row value is set before renderDataRow pre-increments the counter. It
				// therefore holds the zero-based model position, while the first label shows the
				// one-based number: the first row gets the value 0 and the label "1".
				row.setValue(indexCoupon);
				renderDataRow(row, (Coupon) data);
			}

			private void renderDataRow(Row row, Coupon coupon) throws DraritorException {
				log.info("render");
				new Label("" + ++indexCoupon).setParent(row);

				if (coupon.getDateFrom() != null) {
					new Label(format.format(coupon.getDateFrom())).setParent(row);
				} else {
					new Label().setParent(row);
				}

				if (coupon.getDateTo() != null) {
					new Label(format.format(coupon.getDateTo())).setParent(row);
				} else {
					new Label().setParent(row);
				}

				long dayBetween = coupon.getDayBetween(BasisType.fromInt(bssType));
				
				if (dayBetween != -1) {
					new Label(String.valueOf(dayBetween)).setParent(row);
				} else {
					new Label().setParent(row);
				}

				if (coupon.getCouponRate() != null) {
					Label couponRate = new Label(couponFormat.format(coupon.getCouponRate()));
					couponRate.setParent(row);
				} else {
					new Label().setParent(row);
				}

				A btnDeleteCoupon = new A(CommonFns.getLabel("lbl.common.delete"));// 'Delete'
				btnDeleteCoupon.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = 2926203477092819289L;

					public void onEvent(Event event) throws Exception {
						// Removes the model entry and renders the grid again. The counter is reset
						// so the full render numbers the rows from 0 again.
						couponModelList.remove(coupon);
						indexCoupon = 0;
						grdCoupon.setModel(couponModelList);
					}
				});
				btnDeleteCoupon.setParent(row);
			}
		};
	}

	/**
	 * indexFee is zeroed because doAfterAddFeePopup rebinds the grid and every row renders again.
	 * The popup gets a new FeeStructure in CREATE mode and this composer as caller.
	 */
	public void onClick$btnAddFeeStructure(Event event) {
		indexFee = 0;
		FeeStructure feeStructure = new FeeStructure();
		
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("caller", this);
		args.put("object", feeStructure);
		args.put("processName", ProcessName.CREATE);

		Component c = Executions.createComponents(ResourceHelper
				.getFiResource("zul.fiProductFeeStructurePopup"),
				winFIProductTabCreate, args);

		try {
			((Window) c).doModal();
		} catch (SuspendNotAllowedException e) {
			log.error(e.getMessage(), e);
		} catch (InterruptedException e) {
			log.error(e.getMessage(), e);
		}
	}

	@SuppressWarnings("unchecked")
	public void doAfterAddFeePopup(FeeStructure feeStructure) {
		if (feeStructure.getFeeStructureId() != null) {
			feeModelList.add(feeStructure);

			// the following statement is to make sure the grid will refresh
			// after
			// edit or delete on it.
			// by default generic row render will not refresh the grid as there
			// is
			// no change in model reference
			grdFee.setModel(feeModelList);
		}
	}

	/**
	 * Each row has the name as a link that opens Search.viewFIFeeStructure, the effective date,
	 * and edit and delete links. Edit hands the popup the list, the structure, its captured index
	 * and EDIT mode, and doAfterEditFeePopup is the redraw entry for edits. Delete removes by
	 * object and zeroes the counter before rebinding.
	 */
	protected SerializableRowRenderer createGridFeeRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -1814056659315673164L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (FeeStructure) data);
			}

			private void renderDataRow(Row row, final FeeStructure feeStructure) throws DraritorException {
				final Integer ind = indexFee;
				indexFee++;
				A view = new A(feeStructure.getFeeStructureName());
				view.addEventListener("onClick",
						new SerializableEventListener() {
							private static final long serialVersionUID = -2242789183290696136L;

							public void onEvent(Event event) throws Exception {
								String eventName = event.getName();
								if (eventName.equals(Events.ON_CLICK)) {
									Map<String, Object> args = new HashMap<String, Object>();
									args.put("feeStructure", feeStructure);
									Search.viewFIFeeStructure(winFIProductTabCreate, args, feeStructure);
								}
							}
						});
				view.setParent(row);

				new Label(format.format(feeStructure.getEffectiveDate())).setParent(row);

				Div div = new Div();
				A edit = new A(CommonFns.getLabel("lbl.common.edit"));
				edit.addEventListener("onClick",
						new SerializableEventListener() {
							private static final long serialVersionUID = -546771764390519224L;

							public void onEvent(Event event) throws Exception {
								String eventName = event.getName();
								if (eventName.equals(Events.ON_CLICK)) {
									Map<String, Object> args = new HashMap<String, Object>();
									args.put("feeModelList", feeModelList);
									args.put("feeStructure", feeStructure);
									args.put("ind", ind);
									args.put("processName", ProcessName.EDIT);
									args.put("caller", FIProductTabCreateComposer.this);
									args.put("object", feeStructure);

									Component c = Executions.createComponents(ResourceHelper.getFiResource("zul.fiProductFeeStructurePopup"), winFIProductTabCreate, args);

									try {
										((Window) c).doModal();
									} catch (SuspendNotAllowedException e) {
										log.error(e.getMessage(), e);
									} catch (InterruptedException e) {
										log.error(e.getMessage(), e);
									}
								}
							}
						});
				edit.setParent(div);

				new Space().setParent(div);

				A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener("onClick",
						new SerializableEventListener() {
							private static final long serialVersionUID = -682173897676689539L;

							public void onEvent(Event event) throws Exception {
								if (event.getName().equals(Events.ON_CLICK)) {
									indexFee = 0;
									feeModelList.remove(feeStructure);
									// the following statement is to make sure
									// the grid will refresh after edit or
									// delete on it.
									// by default generic row render will not
									// refresh the grid as there is no change in
									// model reference
									grdFee.setModel(feeModelList);

								}
							}
						});
				delete.setParent(div);

				div.setParent(row);
			}
		};
	}

	/**
	 * Rows show the window time in 24-hour HH:mm plus edit and delete links. Edit passes the list,
	 * the window, its captured index and EDIT mode to the booking popup; delete removes by object,
	 * rebinds, then zeroes the counter.
	 */
	protected SerializableRowRenderer createGridBookingWindowRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -5088034437867812987L;
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (BookingWindow) data);
			}

			private void renderDataRow(Row row, final BookingWindow bookingWindow) throws DraritorException {
				final Integer ind = indexBooking;
				indexBooking++;
				
				final String DATE_FORMAT = "HH:mm";
				SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
				// Time
				new Label(sdf.format(bookingWindow.getWindowTime())).setParent(row);
				
				Div div = new Div();
				A edit = new A(CommonFns.getLabel("lbl.common.edit"));
				edit.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = -546771764390519224L;

					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {
							Map<String, Object> args = new HashMap<String, Object>();
							args.put("bookingWindowModelList", bookingWindowModelList);
							args.put("bookingWindow", bookingWindow);
							args.put("ind", ind);
							args.put("processName", ProcessName.EDIT);
							args.put("caller", FIProductTabCreateComposer.this);
							args.put("object", bookingWindow);

							Component c = Executions.createComponents(ResourceHelper.getFiResource("zul.fiBookingWindowPopup"), winFIProductTabCreate, args);

							try {
								((Window) c).doModal();
							} catch (SuspendNotAllowedException e) {
								log.error(e.getMessage(), e);
							} catch (InterruptedException e) {
								log.error(e.getMessage(), e);
							}
						}
					}
				});
				edit.setParent(div);
				
				new Space().setParent(div);

				A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener("onClick",
						new SerializableEventListener() {
							private static final long serialVersionUID = -3033155348594415645L;

							public void onEvent(Event event) throws Exception {
								String eventName = event.getName();
								if (eventName.equals(Events.ON_CLICK)) {
									bookingWindowModelList.remove(bookingWindow);
									grdInvestor.setModel(bookingWindowModelList);
									indexBooking = 0;
								}
							}
						});
				delete.setParent(div);

				div.setParent(row);
			}
		};
	}

	/**
	 * Resets the counter and rebinds so changes made to feeModelList entries in place are drawn
	 * again.
	 */
	public void doAfterEditFeePopup() {
		indexFee = 0;
		grdFee.setModel(feeModelList);
	}

	/**
	 * Fills maximum buying with MAX_AMOUNT_UNIT, the same ceiling doValidate checks it against.
	 */
	public void onClick$btnSetMaximum(Event e){
		txtMaximumBuying.setValue(MAX_AMOUNT_UNIT);
	}

	/**
	 * Submits the form when Enter is pressed in the window.
	 *
	 * @param e
	 */
	public void onOK$winFIProductTabCreate(Event e) {
		// Goes through doSubmit, so nothing leaves the form unless doValidate passes.
		doSubmit();
	}
	
	/**
	 * Only usable under a method other than the first, since setRgrBookingMethod disables the
	 * button otherwise. The counter is zeroed for the rebind in doAfterAddBookingPopup.
	 */
	public void onClick$btnAddWindowInformation(Event event) {
		indexBooking = 0;
	    BookingWindow bookingWindow = new BookingWindow();

	    Map<String, Object> args = new HashMap<String, Object>();
	    args.put("processName", ProcessName.CREATE);
	    args.put("bookingWindowModelList", bookingWindowModelList);
	    args.put("caller", this);
	    args.put("object", bookingWindow);

	    Component c = Executions.createComponents(ResourceHelper.getFiResource("zul.fiBookingWindowPopup"),
				winFIProductTabCreate, args);

		try {
			((Window) c).doModal();
		} catch (SuspendNotAllowedException e) {
				log.error(e.getMessage(), e);
			} catch (InterruptedException e) {
				log.error(e.getMessage(), e);
			}
	}
	
	@SuppressWarnings("unchecked")
	public void doAfterAddBookingPopup(BookingWindow bookingWindow){
		if(bookingWindow.getWindowTime()!=null){
			errInvestorListEmpty.setVisible(false);
			bookingWindowModelList.add(bookingWindow);
			grdInvestor.setModel(bookingWindowModelList);
		}
	}
	
	/**
	 * The first method makes the movement editable, disables adding windows and strips every
	 * asterisk from the booking window caption text; other methods lock the movement, enable
	 * adding windows and append an asterisk to the caption. Windows already in the list stay until
	 * getArg.
	 */
	private void setRgrBookingMethod(){
		if(rgrBookingMethod.getSelectedIndex() == 0){
			txtMovement.setDisabled(false);
			txtMovement.setValue(BigDecimal.ZERO);
			txtAfterMovement.setValue(txtCurrentInventory.getValue());
			btnAddWindowInformation.setDisabled(true);
			lblAsteriksInventoryMovement.setVisible(true);
			capBookingWindowTitle.setLabel(capBookingWindowTitle.getLabel().replace("*", ""));
		}
		else{
		    // Switching to booking windows zeroes both the movement and the after-movement total.
		    // The first method sets the movement to 0 and the total back to the current inventory.
		    txtAfterMovement.setValue(BigDecimal.ZERO);
			txtMovement.setDisabled(true);
			txtMovement.setValue(BigDecimal.ZERO);
			btnAddWindowInformation.setDisabled(false);
			lblAsteriksInventoryMovement.setVisible(false);
			capBookingWindowTitle.setLabel(capBookingWindowTitle.getLabel()+" *");
		}
	}
	
	
	/**
	 * Runs on each click of the group, so the movement fields reset even when the same method is
	 * clicked again.
	 */
	public void onClick$rgrBookingMethod(Event event) {
		setRgrBookingMethod();
	}
	/**
	 * Booking window counterpart of doAfterEditFeePopup: zeroes the counter and rebinds so edited
	 * windows are drawn again.
	 */
	public void doAfterEditBookingPopup() {
		indexBooking = 0;
		grdInvestor.setModel(bookingWindowModelList);
	}
}
