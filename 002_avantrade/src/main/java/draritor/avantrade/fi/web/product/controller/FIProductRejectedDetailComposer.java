/*
 * Reopens a rejected fixed-income product application in a ZK window so it can be corrected and
 * sent again. doAfterCompose deserializes the Product held in the AVM application data, sets
 * display formats, then fills the product info, business rule, coupon, fee, branch quota and
 * inventory sections from it. Event handlers and popup callbacks edit the shared model lists
 * (coupons, fees, branch quotas, booking windows) behind the grids, and keep field access in step
 * with the instrument, coupon type, option, primary market and booking method choices. On submit,
 * doValidate runs its checks and toggles error labels. Only if they pass does getArgs deserialize
 * a second copy of the product, write the form into it and navigate to the confirmation page with
 * it and display attributes.
 */
package draritor.avantrade.fi.web.product.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.common.util.Search;
import draritor.avantrade.fi.model.constant.AccruedCalculationType;
import draritor.avantrade.fi.model.constant.BasisType;
import draritor.avantrade.fi.model.constant.BondsConstant;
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
import draritor.avantrade.fi.model.domain.InventoryMovement;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.engine.FIReferenceLookupEngine;
import draritor.avantrade.fi.model.engine.ProductEngine;
import draritor.avantrade.fi.model.util.CouponScheduleUtil;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.Citizenship;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.constant.ProcessName;
import draritor.avantrade.foundation.model.constant.SecurityType;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.Currency;
import draritor.avantrade.foundation.model.domain.Custodian;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.ProductType;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.util.SerializableComparator;
import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.DefaultDesktop;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.infinity.web.util.LayoutUtils;
import draritor.util.Serialization;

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
import org.zkoss.zul.Hbox;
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
 * Implements the three popup callback interfaces so the branch, fee and booking window popups can
 * hand results back through doAfterAddBranchQuota, doAfterAddFeePopup, doAfterEditFeePopup,
 * doAfterAddBookingPopup and doAfterEditBookingPopup; each popup receives this instance under the
 * "caller" argument.
 */
public class FIProductRejectedDetailComposer extends CommonComposer
							implements
							FIProductBranchQuotaPopupInterface,
							FIProductFeeStructurePopupInterface,
							FIProductAddBookingWindowPopupInterface {

	
	private static final long serialVersionUID = -5156494165895285744L;

	/**
	 * Root window of the page. Its parent must be an AbstractMainWindowRejected, it is the fellow
	 * space in which generated ids such as branchQuota0 and the citizenship checkbox ids are
	 * looked up, and it owns the popups this composer opens.
	 */
	private Window winFIProductTabRejected;
	
	/**
	 * Set in doAfterCompose; it is given this window as the resubmit window and supplies the
	 * rejected-list window that the back button returns to.
	 */
	private AbstractMainWindowRejected parent;
	
	private static final Logger log = LogManager.getLogger(FIProductRejectedDetailComposer.class);
	
	/**
	 * Key of the AVMApplicationData in the composer arguments. doAfterCompose and getArgs each
	 * deserialize the product from it, and initCoupon and getArgs branch on its transaction type.
	 */
	private static final String AVM_DATA = "AVMData"; 
	/**
	 * Ceiling passed to the max-number checks for unit, increment, buying, quota and movement
	 * amounts, and the value the set-maximum button writes into the maximum buying box.
	 */
	private static final BigDecimal MAX_AMOUNT_UNIT = new BigDecimal("99999999999999999999.99");
	/**
	 * Gives the null a BigDecimal type so the Decimalbox setValue call used to clear option prices
	 * is not ambiguous between its overloads.
	 */
	private static final BigDecimal NULL_DECIMAL = null;
	
	/**
	 * Text and inline style given to the hidden error label that the branch grid renderer places
	 * under each quota box.
	 */
	private String errorBrachQuota = CommonFns.getLabel("msg.fi.product.productinformation.banchquotaempty");
	private String style = "color: red";
	
	/* Product Info Section */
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
	private Radiogroup rgrActive;
	private Hbox boxCustomerSegment;
	private Hbox boxCustomerCitizenship;
	private Label lblAsteriskFirstCouponDate;
	/**
	 * The selected basis becomes basisType when a schedule is generated; it is disabled for
	 * zero-coupon instruments.
	 */
	private Listbox cmbBasisType;
	private Label lblAsteriskBasisType;
	
	/* Business Rule Section */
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
	private DateboxRefined dtbCallOptionDate;
	private Decimalbox txtCallOptionPrice;
	private DateboxRefined dtbPutOptionDate;
	private Decimalbox txtPutOptionPrice;
	private DateboxRefined dtbAllotmentDate;
	private DateboxRefined dtbDistributionDate;
	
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
	
	/* Coupon Section */
	private Listbox cmbCouponType;
	private Listbox cmbCouponFrequency;
	private Listbox cmbBenchmarkReference;
	private Label lblAsteriskBenchRef;
	private Decimalbox txtCouponRate;
	private Label lblAsteriskCouponRate;
	/**
	 * Inputs for adding one coupon row by hand; onSelect$cmbCouponType enables them only for fixed
	 * coupons.
	 */
	private Decimalbox txtManualCouponRate;
	private DateboxRefined dtbManualFromCouponDate;
	private DateboxRefined dtbManualToCouponDate;
	private Button btnGenerateCoupon;
	private Button btnAddCoupon;
	
	/**
	 * Model behind the coupon grid. Load, generate and add each replace it with a new
	 * ListModelList, so a reference taken earlier no longer reflects the grid; getArgs copies its
	 * rows into the product for coupon instruments.
	 */
	private ListModelList couponModelList;
	private Grid grdCoupon;
	/**
	 * Row counter of the coupon renderer, used for row numbers and row values; it counts up across
	 * one render pass and must be reset to zero before the grid renders again.
	 */
	private int indexCoupon;
	
	private Label errCouponRateEmpty;
	private Label errBenchmarkReferenceEmpty;
	
	/**
	 * Scale between stored and displayed values: stored coupon rates, coupon rows and option
	 * prices are multiplied by it on load, and option prices are divided by it again in getArgs.
	 */
	private BigDecimal multiple = BondsConstant.ONE_HUNDREDS;
	/**
	 * Rate submitted as the product's coupon rate and shown on the confirmation page;
	 * onClick$btnGenerateCoupon sets it to the fixed rate, or zero for other coupon types.
	 */
	private BigDecimal initialRate = BigDecimal.ZERO;
	/**
	 * Inventory already used by this product, fetched in initInventory. doValidate adds it to the
	 * after-movement amount to get the figure the default quota is checked against.
	 */
	private BigDecimal usedInventory;
	
	/* --- Branch and Quota Section ---*/
	private int indexBranch;
	private ListModelList branchModelList;
	private Grid grdBranch;
	private Decimalbox txtDefaultQuota;
	private Decimalbox txtCustomerQuota;
	
	protected ListModelList modelListBranch;
	
	/* Inventory Section */
	private Decimalbox txtCurrentInventory;
	/**
	 * txtAfterMovement is derived as current inventory plus movement by onChange$txtMovement, and
	 * getArgs submits it as both current and total inventory.
	 */
	private Decimalbox txtMovement;
	private Decimalbox txtAfterMovement;
	private Label lblAsteriksInventoryMovement;
	
	/* Booking List Section */
	private Caption capBookingWindowTitle;
	/**
	 * Row counter of the booking window renderer; each row captures its value as the position
	 * handed to the edit popup, so it is reset before the grid renders again.
	 */
	private int indexBooking;
	private Radiogroup rgrBookingMethod;
	private Grid grdInvestor;
	/**
	 * Booking windows shared with the booking popups, which receive this list itself; created in
	 * initInventory and cleared by getArgs when inventory booking is chosen.
	 */
	private ListModelList bookingWindowModelList;
	private Button btnAddWindowInformation;
	
	/* --- Error Labels ---*/
	private Label errSecurityCodeEmpty;
	/**
	 * Error labels wired from the page by id. The validation methods show or hide them; several
	 * groups hide their sibling labels so each box shows one message at a time.
	 */
	private Label errSecurityNameEmpty;
	private Label errIssuerNameEmpty;
	private Label errCurrencyEmpty;
	private Label errCustodyBankEmpty;
	private Label errInstrumentTypeEmpty;
	private Label errIssuedDateEmpty;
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
	private Label errAmountPerUnitEmpty;
	private Label errAmountPerUnitNoNegative;
	private Label errIncrementAmountEmpty;
	private Label errIncrementAmountNoNegative;
	private Label errMinimumBuyingEmpty;
	private Label errMinimumBuyingNoNegative;
	private Label errMaximumBuyingEmpty;
	private Label errMaximumBuyingNoNegative;
	
	private Label errCouponFrequencyEmpty;
	
	private Label errInvalidMaximumBuying;
	private Label errCouponListEmpty;
	private Label errDataCouponIncompleted;
	private Label errOfferingEndDateInvalid;
	private Label errFirstCouponDateInvalid;
	private Label errMaturityDateInvalid;
	private Label errPrimaryMarketEmpty;
	private Label errOfferingStartDateEmpty;
	private Label errOfferingEndDateEmpty;
	private Label errAllotmentDateEmpty;
	private Label errAllotmentDateInvalid;
	
	private Label errDistributionDateEmpty;
	private Label errDistributionDateInvalid;
	
	private Label errSettlementAccountNameEmpty;
	private Label errSettlementAccountEmpty;
	private Label errTempSavingAccountNameEmpty;
	private Label errTempSavingAccountNumberEmpty;
	private Label errFeeAccountNameEmpty;
	private Label errFeeAccountNumberEmpty;
	
	private Label errCalculationTypeEmpty;
	private Label errSettlementDateEmpty;
	
	private Label errEmptyDefaultQuota;
	private Label errEmptyCustomerQuota;
	
	private Label errProductCategoryEmpty;
	private Label errCommonError;
	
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
	
	private Label errCallOptionEmpty;
	private Label errCallOptionDateEmpty;
	private Label errCallOptionPriceEmpty;
	private Label errCallOptionPriceNoNegative;
	
	private Label errPutOptionEmpty;
	private Label errPutOptionDateEmpty;
	private Label errPutOptionPriceEmpty;
	private Label errPutOptionPriceNoNegative;
	
	private Label errInvestorListEmpty;
	private Label errEmptyFeeStructure;
	private Label errTotalDefaultQuotaGreaterThandefaultQuota;
	private Label errCompareDefaultBranchQuota;
	private Label errNullCustomerQuota;
	private Label errNullDefaultQuota;
	
	private Label lblAsteriskDefaultQuota;
	private Label lblAsteriskCustomerQuota;
	
	/* FeeStructure Section */
	private int indexFee;
	private Grid grdFee;
	private ListModelList feeModelList;
	
	
	/* Date Format */
	private static final String DATE_FORMAT_KEY = FormatterUtil.getDateFormat();
	
	/* Nominal Format */
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	private static final String COUPON_FORMAT_PROPERTIES = "format.decimal.coupon";
	/**
	 * Formats coupon rates in the coupon grid; built once when the class loads, from the coupon
	 * format resource.
	 */
	private static final NumberFormat numberFormat = new DecimalFormat(ResourceHelper.getFiResource(COUPON_FORMAT_PROPERTIES));
	
	/**
	 * Formats coupon and fee dates in grid rows. It uses DATE_FORMAT_KEY directly as its pattern,
	 * while the date boxes look their format up through ResourceHelper with that same key.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_KEY);
	/**
	 * Day-count basis handed to Coupon.getDayBetween when rows render; while it is null the day
	 * column stays blank. Set from the stored product on load and from the basis combo when a
	 * schedule is generated.
	 */
	private BasisType basisType = null;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		// The cast throws ClassCastException if the page places this window under any other kind
		// of container.
		parent = (AbstractMainWindowRejected) winFIProductTabRejected.getParent();
		parent.setWinResubmit(winFIProductTabRejected);
		
		final AVMApplicationData AVMData = (AVMApplicationData) arg.get(AVM_DATA);
		
		// getArgs deserializes again and writes the form into that second copy, so edits never
		// touch the product loaded here.
		Object serializedObject = Serialization.deserializedObject(AVMData.getSerializedData());
		
		Product product = (Product) serializedObject;
		
		
		/* --- initial Format Date and Nominal --- */
		
		dtbIssuedDate.setFormat(ResourceHelper.getFiResource(DATE_FORMAT_KEY));
		dtbFirstCouponDate.setFormat(ResourceHelper.getFiResource(DATE_FORMAT_KEY));
		dtbMaturityDate.setFormat(ResourceHelper.getFiResource(DATE_FORMAT_KEY));
		dtbOfferingStartDate.setFormat(ResourceHelper.getFiResource(DATE_FORMAT_KEY));
		dtbOfferingEndDate.setFormat(ResourceHelper.getFiResource(DATE_FORMAT_KEY));
		dtbManualFromCouponDate.setFormat(ResourceHelper.getFiResource(DATE_FORMAT_KEY));
		dtbManualToCouponDate.setFormat(ResourceHelper.getFiResource(DATE_FORMAT_KEY));
		dtbAllotmentDate.setFormat(ResourceHelper.getFiResource(DATE_FORMAT_KEY));
		dtbDistributionDate.setFormat(ResourceHelper.getFiResource(DATE_FORMAT_KEY));
		dtbCallOptionDate.setFormat(ResourceHelper.getFiResource(DATE_FORMAT_KEY));
		dtbPutOptionDate.setFormat(ResourceHelper.getFiResource(DATE_FORMAT_KEY));
		
		// Amount boxes use the nominal pattern and the two rate boxes the coupon pattern, the same
		// patterns the branch quota boxes and coupon grid use when rendered.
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
		
		if (product != null) {
			initProductInfo(product);
			initBusinessRule(product);
			
			// Only coupon instruments load the coupon section; the product must then carry a
			// coupon rate, which initCoupon multiplies without a null check.
			if (product.getInstrumentType().shortValue() == InstrumentType.COUPON.getCode()) {
				initCoupon(product);
			}
			// initialRate starts as the stored rate on the display scale, the same scale a
			// generated schedule uses. It is what getArgs submits as the coupon rate
			// unless the user generates a schedule.
			initialRate = product.getCouponRate() != null ? product.getCouponRate().multiply(multiple) : null;
			// Zero-coupon products never reach initCoupon, so an empty list is created for
			// onSelect$cmbInstrumentType and validateAddCoupon, which use it directly.
			if (couponModelList == null) {
				couponModelList = new ListModelList();
			}
			
			initFee(product);
			initBranchAndQuota(product);
			initInventory(product);
		}
		
		
	}
	
	/**
	 * Copies plain fields into the text and date boxes, then fills each combo, radio group and
	 * checkbox box from reference data with the product's value selected. The "codedisabled"
	 * argument is unboxed, so the caller must pass a Boolean under that key.
	 */
	private void initProductInfo(Product product) {
		log.debug("initProductInfo : "+product.getCustodyId());
		String secCode = product.getProductCode();
		String secName = product.getProductName();
		
		txtSecurityCode.setValue(secCode);
		txtSecurityName.setValue(secName);
		txtISINCode.setValue(product.getIsinCode());
		dtbIssuedDate.setValue(product.getIssuedDate());
		dtbFirstCouponDate.setValue(product.getFirstCouponDate());
		dtbMaturityDate.setValue(product.getMaturityDate());
		txtExternalCode.setValue(product.getExternalCode());
		
		txtSecurityCode.setDisabled((Boolean) arg.get("codedisabled"));
		
		renderProductType(cmbProductType, product.getProductType());
		renderIssuerName(cmbIssuerName, product.getBondIssuerId());

		renderCurrencies(cmbCurrency, product.getCurrency());
		renderCustodyBank(cmbCustodyBank, product.getCustodyId());
		renderInstrumentType(cmbInstrumentType, product.getInstrumentType());
		renderProductCategory(cmbProductCategory, product.getProductCategory());
		renderSecurityType(rgrSecurityType, product.getOnshoreFlag());
		renderStatusActive(rgrActive, product.getActiveStatus());
		renderCustomerSegment(boxCustomerSegment, product.getCustomerSegments());
		renderCustomerCitizenship(boxCustomerCitizenship, product);
		
		// Zero-coupon products lock first coupon date, basis and frequency, the inputs that feed a
		// coupon schedule.
		if (product.getInstrumentType().shortValue() == InstrumentType.ZERO_COUPON.getCode()) {
			dtbFirstCouponDate.setDisabled(true);
			cmbBasisType.setDisabled(true);
			cmbCouponFrequency.setDisabled(true);
		}
	}
	
	/**
	 * Seeds basisType so coupon rows rendered by initCoupon show day counts, copies amounts,
	 * accounts and dates, then builds the radio groups. renderBookingMethod must run before
	 * renderPrimaryMarket, because setOfferingDateComponent selects and disables items of the
	 * booking method group. Option prices are shown multiplied by multiple, the inverse of the
	 * division in getArgs.
	 */
	private void initBusinessRule(Product product) throws DraritorException {
		if (product.getBasisType() != null) {
			basisType = BasisType.fromInt(product.getBasisType().shortValue());
		}
		txtRating.setValue(product.getRating());
		txtAmountPerUnit.setValue(product.getAmountPerUnit());
		txtIncrementAmount.setValue(product.getIncrementAmount());
		txtMinimumBuying.setValue(product.getMinBuying());
		txtMaximumBuying.setValue(product.getMaxBuying());
		
		if (product.getCallOptionPrice() != null) {
			txtCallOptionPrice.setValue(product.getCallOptionPrice().multiply(multiple));
		}
		
		if (product.getPutOptionPrice() != null) {
			txtPutOptionPrice.setValue(product.getPutOptionPrice().multiply(multiple));
		}
		
		
		txtSettlementAccountName.setValue(product.getSettlementAccountName());
		txtSettlementAccount.setValue(product.getSettlementAccount());
		txtTempSavingAccountName.setValue(product.getTempSavingAccountName());
		txtTempSavingAccountNumber.setValue(product.getTempSavingAccountNo());
		txtFeeAccountName.setValue(product.getFeeAccountName());
		txtFeeAccountNumber.setValue(product.getFeeAccountNo());
		
		dtbOfferingStartDate.setValue(product.getOfferingStartDate());
		dtbOfferingEndDate.setValue(product.getOfferingEndDate());
		dtbAllotmentDate.setValue(product.getAllotmentDate());
		dtbDistributionDate.setValue(product.getDistributionDate());
		dtbCallOptionDate.setValue(product.getCallOptionDate());
		dtbPutOptionDate.setValue(product.getPutOptionDate());
		
		renderBookingMethod(product.getBookingMethod());
		renderBasisType(cmbBasisType, product.getBasisType());
		
		renderSellType(rgrSellType, product.getSellType());
		renderPrimaryMarket(rgrPrimaryMarket, product.getPrimaryMarketFlag());
		renderCallOption(rgrCallOption, product.getCallOptionFlag());
		renderPutOption(rgrPutOption, product.getPutOptionFlag());
		
		renderSettlementDate(cmbSettlementDate, product.getSettlementPeriod());
		renderCalculationType(cmbCalculationType, product.getAccruedCalculationType());
	}
	
	/**
	 * Adds one item per accrued calculation type with its code as value and selects the stored
	 * code; a null code leaves nothing selected.
	 */
	private void renderCalculationType(Listbox listbox, Short calculationType) {
		for (AccruedCalculationType accruedCalculationType : AccruedCalculationType.values()) {
			Listitem listitem = new Listitem(accruedCalculationType.getValue(), accruedCalculationType.getCode());
			listitem.setParent(cmbCalculationType);
			
			if (calculationType != null && accruedCalculationType.getCode() == calculationType.shortValue()) {
				listbox.setSelectedItem(listitem);
			}
		}
	}
	
	/**
	 * Shows the stored rate and rows on the display scale. Each stored Coupon's rate is multiplied
	 * in place, so the grid and getArgs work with display-scale row rates. For create-product
	 * applications the instrument and coupon type handlers are replayed to set field access and
	 * asterisks as if the user had chosen them.
	 */
	private void initCoupon(Product product) throws DraritorException {
		txtCouponRate.setValue(product.getCouponRate().multiply(multiple));
		
		renderCouponType(cmbCouponType, product.getCouponType());
		renderCouponFrequency(cmbCouponFrequency, product.getCouponFrequency());
		renderBenchmarkReference(cmbBenchmarkReference, product.getBenchmarkId());
		
		List<Coupon> listCoupon = new ArrayList<Coupon>();
		// getCoupons must not be null; an empty list gives an empty grid that doValidate rejects
		// for coupon instruments.
		if (!product.getCoupons().isEmpty()) {
			for (Coupon coupon : product.getCoupons()) {
				coupon.setCouponRate(coupon.getCouponRate().multiply(multiple));
				listCoupon.add(coupon);
			}
		}
		couponModelList = new ListModelList(listCoupon);
		grdCoupon.setModel(couponModelList);
		grdCoupon.setRowRenderer(createGridCouponRowRenderer());
		
		// from AVM
		AVMApplicationData AVMData = (AVMApplicationData) arg.get(AVM_DATA);
		
		// Other transaction types skip the replay and leave coupon field access as the page
		// defines it.
		if (AVMData.getTrxType() == TransactionType.CREATE_FI_PRODUCT.getCode()) {
			onSelect$cmbInstrumentType(new Event("onClick"));
			onSelect$cmbCouponType(new Event("onClick"));
		}
	}
	
	/**
	 * Wraps the stored fee structures in a new model; a null or empty list gives an empty grid,
	 * which doValidate rejects on submit.
	 */
	private void initFee(Product product) {
		List<FeeStructure> feeStructures = product.getFeeStructures();
		
		feeModelList = new ListModelList();
		if (feeStructures != null && feeStructures.size() > 0) {
			feeModelList.addAll(feeStructures);
		}
		grdFee.setRowRenderer(createGridFeeRowRenderer());
		grdFee.setModel(feeModelList);
	}
	
	/**
	 * Null quotas leave their boxes empty. The stored branch quotas seed the grid, and the
	 * renderer gives each row a quota box with a positional id; getBranchQuotas must not be null.
	 */
	private void initBranchAndQuota(Product product) {
		
		if (product.getDefaultQuota() != null)txtDefaultQuota.setValue(product.getDefaultQuota());
		if (product.getCustomerQuota() != null)txtCustomerQuota.setValue(product.getCustomerQuota());

		branchModelList = new ListModelList();
		if (!product.getBranchQuotas().isEmpty()) branchModelList.addAll(product.getBranchQuotas());

		grdBranch.setModel(branchModelList);
		grdBranch.setRowRenderer(createGridBranchQuotaRowRenderer());
	}
	
	/**
	 * One radio per booking method, valued with its code as a string. bookingMethodValue must not
	 * be null. Position matters elsewhere: index 0 enables the movement box and index 1 the
	 * booking window list in setrgrBookingMethod, initInventory and doValidate.
	 */
	private void renderBookingMethod(Short bookingMethodValue) {
		for (BookingMethod bookingMethod : BookingMethod.values()) {
			Radio radio = new Radio(CommonFns.getLabel(bookingMethod.getValue()));
			radio.setValue(Integer.toString(bookingMethod.getCode()));
			radio.setParent(rgrBookingMethod);
			
			if (bookingMethod.getCode() == bookingMethodValue.shortValue()) rgrBookingMethod.setSelectedItem(radio);
		}
	}
	
	/**
	 * A failed used-inventory lookup is logged and leaves usedInventory at zero. With a pending
	 * movement, current inventory shows its beginning amount and the movement box its amount;
	 * otherwise the product's current inventory with zero movement. onChange$txtMovement then
	 * derives the after-movement figure, e.g. beginning 1000 and movement 250 show 1250.
	 */
	private void initInventory(Product product) {
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("FIReferenceLookupEngine");
		
		usedInventory = BigDecimal.ZERO;
		try {
			usedInventory = fiReferenceLookupEngine.getUsedInventory(product.getProductId());
		} catch (DraritorException ex) {
			log.error(ex.getMessage(), ex);
		}
		log.debug("used inventory: "+usedInventory.toString());
		log.debug("inventory movement: "+product.getInventoryMovement());
		log.debug("current inventory: "+product.getCurrentInventory());
		
		if (product.getInventoryMovement()!=null) {
			txtCurrentInventory.setValue(product.getInventoryMovement().getBeginningAmount());
			txtMovement.setValue(product.getInventoryMovement().getMovementAmount());
			rgrBookingMethod.setSelectedIndex(0);
		} else {
			txtCurrentInventory.setValue(product.getCurrentInventory());
			txtMovement.setValue(BigDecimal.ZERO);
			txtAfterMovement.setValue(product.getCurrentInventory());
		}
		onChange$txtMovement();
		
		bookingWindowModelList = new ListModelList();
		// Stored windows are shown only when the product does not book by inventory, which also
		// switches the radio group to window booking; otherwise the investor grid gets no model
		// here and doAfterAddBookingPopup binds it later.
		if (!product.getBookingWindows().isEmpty() && product.getBookingMethod().shortValue() != BookingMethod.INVENTORY.getCode() ) {
			bookingWindowModelList.addAll(product.getBookingWindows());
			grdInvestor.setModel(bookingWindowModelList);
			grdInvestor.setRowRenderer(createGridBookingWindowRowRenderer());
			rgrBookingMethod.setSelectedIndex(1);
		}
		
		// Applies the chosen method like setrgrBookingMethod, except that the inventory branch
		// keeps the restored movement instead of zeroing it. Window booking resets after-movement
		// to current inventory and locks movement at zero.
		if (rgrBookingMethod.getSelectedIndex() == 0) {
			txtMovement.setDisabled(false);
			btnAddWindowInformation.setDisabled(true);
			lblAsteriksInventoryMovement.setVisible(true);
			capBookingWindowTitle.setLabel(capBookingWindowTitle.getLabel().replace("*", ""));
			
		} else {
			txtAfterMovement.setValue(txtCurrentInventory.getValue());
			txtMovement.setDisabled(true);
			txtMovement.setValue(BigDecimal.ZERO);
			btnAddWindowInformation.setDisabled(false);
			lblAsteriksInventoryMovement.setVisible(false);
			capBookingWindowTitle.setLabel(capBookingWindowTitle.getLabel() + " *");
		}
	}
	
	/**
	 * Lists fixed-income product types by name with their id as value; a lookup failure is logged
	 * and leaves the list empty.
	 */
	private void renderProductType(Listbox listbox, UUID productTypeID) {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		
		List<ProductType> productTypes = null;
		
		try {
			productTypes = refEngine.getProductTypesBySecurityType(SecurityType.FIXED_INCOME);
		} catch (DraritorException e) {
			log.error(e.getMessage(), e);
		}
		
		if (productTypes != null) {
			for (ProductType productType : productTypes) {
				Listitem listitem = new Listitem();
				listitem.setLabel(productType.getProductTypeName());
				listitem.setValue(productType.getProductTypeId());
				listitem.setParent(listbox);
				
				if (productType.getProductTypeId().equals(productTypeID)) listbox.setSelectedItem(listitem);
			}
		}
	}
	
	/**
	 * Lists bond issuers by name with their id as value; a lookup failure is logged and leaves the
	 * list empty.
	 */
	private void renderIssuerName(Listbox listbox, UUID bondIssuerId) {
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("FIReferenceLookupEngine");
		
		List<BondIssuer> bondIssuers = null;
		
		try {
			bondIssuers = fiReferenceLookupEngine.listBondIssuer();
		} catch (DraritorException e) {
			log.error(e.getMessage(), e);
		}
		
		if (bondIssuers != null) {
			for (BondIssuer bondIssuer : bondIssuers) {
				Listitem listitem = new Listitem();
				listitem.setLabel(bondIssuer.getBondIssuerName());
				listitem.setValue(bondIssuer.getBondIssuerId());
				listitem.setParent(listbox);
				
				if (bondIssuer.getBondIssuerId().equals(bondIssuerId)) listbox.setSelectedItem(listitem);
			}
		}
	}
	
	/**
	 * Item values are currency codes, matched to the product's code with equals.
	 */
	private void renderCurrencies(Listbox listbox, String currencyCode) {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		
		List<Currency> currencies = null;
		
		try {
			currencies = refEngine.getCurrencies();
		} catch (DraritorException e) {
			log.error(e.getMessage(), e);
		}
		
		if (currencies != null) {
			for (Currency currency : currencies) {
				Listitem listitem = new Listitem();
				listitem.setLabel(currency.getCurrencyName());
				listitem.setValue(currency.getCurrencyCode());
				listitem.setParent(listbox);
				
				if (currency.getCurrencyCode().equals(currencyCode)) listbox.setSelectedItem(listitem);
			}
		}
	}
	
	/**
	 * Lists custodians by full name with their custody id as value and selects the stored one.
	 */
	private void renderCustodyBank(Listbox listbox, UUID custodyId) {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		
		List<Custodian> custodians = null;
		
		try {
			custodians = refEngine.getCustodians();
		} catch (DraritorException e) {
			log.error(e.getMessage(), e);
		}
		
		for (Custodian custodian : custodians) {
			Listitem listitem = new Listitem();
			listitem.setLabel(custodian.getFullName());
			listitem.setValue(custodian.getCustodyId());
			listitem.setParent(listbox);
			
			if (custodian.getCustodyId().equals(custodyId)) listbox.setSelectedItem(listitem);
		}
	}
	
	/**
	 * Item values hold the instrument code, which the instrument handler, validateDataCoupon,
	 * doValidate and getArgs compare against InstrumentType.COUPON. instrumentCode must not be
	 * null.
	 */
	private void renderInstrumentType(Listbox listbox, Short instrumentCode) {
		for (InstrumentType instrumentType : InstrumentType.values()) {
			Listitem listitem = new Listitem();
			listitem.setLabel(instrumentType.getValue());
			listitem.setValue(instrumentType.getCode());
			listitem.setParent(listbox);
			
			if (instrumentType.getCode() == instrumentCode.shortValue()) listbox.setSelectedItem(listitem);
		}
	}
	
	/**
	 * Lists product categories from the lookup table with their lookup id as value.
	 */
	private void renderProductCategory(Listbox listbox, UUID productCategory) {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		
		List<LookupDetail> lookupDetails = null;
		
		try {
			lookupDetails = refEngine.getLookupByCategory(LookupCategory.PRODUCT_CATEGORY);
		} catch (DraritorException e) {
			log.error(e.getMessage(), e);
		}
		
		for (LookupDetail lookupDetail : lookupDetails) {
			Listitem listitem = new Listitem();
			listitem.setValue(lookupDetail.getLookupDtlId());
			listitem.setLabel(lookupDetail.getLookupValue());
			listitem.setParent(listbox);
			
			if (lookupDetail.getLookupDtlId().equals(productCategory))listbox.setSelectedItem(listitem);
		}
	}
	
	/**
	 * Radio values are codes as strings; getArgs turns them back into numbers with Short.valueOf.
	 * securityType must not be null.
	 */
	private void renderSecurityType(Radiogroup radiogroup, Short securityType) {
		for (ProductSecurityType fiProductSecurityType : ProductSecurityType.values()) {
			Radio radio = new Radio();
			radio.setLabel(fiProductSecurityType.getValue());
			radio.setValue(String.valueOf(fiProductSecurityType.getCode()));
			radio.setParent(radiogroup);
			
			if (fiProductSecurityType.getCode() == securityType.shortValue()) radiogroup.setSelectedItem(radio);
		}
	}
	
	/**
	 * Yes/no radios valued with BooleanStatus codes as strings; statusActive must not be null.
	 */
	private void renderStatusActive(Radiogroup radiogroup, Short statusActive) {
		for (BooleanStatus booleanStatus : BooleanStatus.values()) {
			Radio radio = new Radio();
			radio.setLabel(booleanStatus.toString());
			radio.setValue(String.valueOf(booleanStatus.getCode()));
			radio.setParent(radiogroup);
			
			if (booleanStatus.getCode() == statusActive.shortValue()) radiogroup.setSelectedItem(radio);
		}
	}
	
	/**
	 * Checkbox values are lookup ids as strings; getArgs and setArgumentForConfirmationPage parse
	 * them back with UUID.fromString to reload the LookupDetail. A box is ticked when the
	 * product's segment list holds an entry with the same id.
	 */
	private void renderCustomerSegment(Hbox box, List<LookupDetail> customerSegments) {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		List<LookupDetail> lookupDetails = null;
		try {
			lookupDetails = refEngine.getLookupByCategory(LookupCategory.CUSTOMER_SEGMENT);
		} catch (DraritorException e) {
			log.error(e.getMessage(), e);
		}
		for (LookupDetail lookupDetail : lookupDetails) {
			Checkbox checkbox = new Checkbox();
			checkbox.setValue(lookupDetail.getLookupDtlId().toString());
			checkbox.setLabel(lookupDetail.getLookupValue());
			checkbox.setParent(box);
			
			for (LookupDetail lookup : customerSegments) {
				if (lookupDetail.getLookupDtlId().equals(lookup.getLookupDtlId())) {
					checkbox.setChecked(true);
				}
			}
		}
	}
	
	/**
	 * Each checkbox gets the id chkCustomerCitizenship plus its citizenship value, which is how
	 * this method, getArgs and setArgumentForConfirmationPage find it again through
	 * getFellowIfAny. The product's domestic and foreign flags tick the WNI and WNA boxes; both
	 * flags must be non-null.
	 */
	private void renderCustomerCitizenship(Hbox box, Product product) {
		for(Citizenship citizen : Citizenship.values()) {
			Checkbox checkbox = new Checkbox();
			checkbox.setValue(Short.toString(citizen.getCode()));
			checkbox.setLabel(citizen.getValue());
			checkbox.setId("chkCustomerCitizenship"+citizen.getValue());
			checkbox.setParent(box);
		}
		if(product.getAllowDomesticFlag().shortValue() == BooleanStatus.Yes.getCode()) {
			Checkbox chk = (Checkbox) winFIProductTabRejected.getFellowIfAny("chkCustomerCitizenship"+Citizenship.WNI.getValue());
			chk.setChecked(true);
		}
		if(product.getAllowForeignFlag().shortValue() == BooleanStatus.Yes.getCode()) {
			Checkbox chk = (Checkbox) winFIProductTabRejected.getFellowIfAny("chkCustomerCitizenship"+Citizenship.WNA.getValue());
			chk.setChecked(true);
		}
	}

	/**
	 * Lists basis types with their code as value; a null code leaves nothing selected.
	 */
	private void renderBasisType(Listbox listbox, Short basisTypeCode) {
		
		for (BasisType basisType : BasisType.values()) {
			Listitem listitem = new Listitem();
			listitem.setLabel(basisType.getValue());
			listitem.setValue(basisType.getCode());
			listitem.setParent(listbox);
			
			if (basisTypeCode!=null && basisType.getCode() == basisTypeCode.shortValue())
				listbox.setSelectedItem(listitem);
		}
	}
	
	/**
	 * Sell type radios valued with codes as strings; getArgs parses the selection with
	 * Short.parseShort.
	 */
	private void renderSellType(Radiogroup radiogroup, Short sellTypeCode) {
		
		for (SellType sellType : SellType.values()) {
			Radio radio = new Radio();
			radio.setLabel(sellType.getValue());
			radio.setValue(String.valueOf(sellType.getCode()));
			radio.setParent(radiogroup);
			
			if (sellType.getCode() == sellTypeCode.shortValue()) radiogroup.setSelectedItem(radio);
		}
	}
	
	/**
	 * Builds yes/no radios, then applies setOfferingDateComponent so the offering dates and
	 * booking methods match the stored flag.
	 */
	private void renderPrimaryMarket(Radiogroup radiogroup, Short primaryMarketCode) {
		for (BooleanStatus booleanStatus : BooleanStatus.values()) {
			Radio radio = new Radio();
			radio.setLabel(booleanStatus.toString());
			radio.setValue(String.valueOf(booleanStatus.getCode()));
			radio.setParent(radiogroup);
			
			if (booleanStatus.getCode() == primaryMarketCode.shortValue()) radiogroup.setSelectedItem(radio);
		}
		
		setOfferingDateComponent();
	}
	
	/**
	 * Builds yes/no radios, then enables or clears the call date and price to match the stored
	 * flag.
	 */
	private void renderCallOption(Radiogroup radiogroup, Short callOption) {
		for (BooleanStatus booleanStatus : BooleanStatus.values()) {
			Radio radio = new Radio();
			radio.setLabel(booleanStatus.toString());
			radio.setValue(String.valueOf(booleanStatus.getCode()));
			radio.setParent(radiogroup);
			
			if (booleanStatus.getCode() == callOption.shortValue()) radiogroup.setSelectedItem(radio);
		}
		
		setCallOptionComponent();
	}
	
	/**
	 * Builds yes/no radios, then enables or clears the put date and price to match the stored
	 * flag.
	 */
	private void renderPutOption(Radiogroup radiogroup, Short putOption) {
		for (BooleanStatus booleanStatus : BooleanStatus.values()) {
			Radio radio = new Radio();
			radio.setLabel(booleanStatus.toString());
			radio.setValue(String.valueOf(booleanStatus.getCode()));
			radio.setParent(radiogroup);
			
			if (booleanStatus.getCode() == putOption.shortValue()) radiogroup.setSelectedItem(radio);
		}
		
		setPutOptionComponent();
	}
	
	/**
	 * Index 0 disables and clears the four offering dates and allows window booking; any other
	 * selection requires the dates and disables window booking. Both branches select inventory
	 * booking and apply setrgrBookingMethod, so changing the flag zeroes the movement. The quota
	 * asterisks are shown in either case.
	 */
	private void setOfferingDateComponent() {
		
		lblAsteriskCustomerQuota.setVisible(true);
        lblAsteriskDefaultQuota.setVisible(true);
        
		if (rgrPrimaryMarket.getSelectedIndex() == 0) {
			dtbOfferingStartDate.setDisabled(true);
			dtbOfferingEndDate.setDisabled(true);
			dtbAllotmentDate.setDisabled(true);
			dtbDistributionDate.setDisabled(true);
			
			dtbOfferingStartDate.setValue(null);
			dtbOfferingEndDate.setValue(null);
			dtbAllotmentDate.setValue(null);
			dtbDistributionDate.setValue(null);
			
			lblAsteriskAllotmentDate.setVisible(false);
			lblAsteriskOfferingStartDate.setVisible(false);
			lblAsteriskOfferingEndDate.setVisible(false);
			lblAsteriskDistributionDate.setVisible(false);
			
			rgrBookingMethod.setSelectedIndex(0);
			rgrBookingMethod.getItemAtIndex(1).setDisabled(false);
			
		} else {
			dtbOfferingStartDate.setDisabled(false);
			dtbOfferingEndDate.setDisabled(false);
			dtbAllotmentDate.setDisabled(false);
			dtbDistributionDate.setDisabled(false);
			
			lblAsteriskAllotmentDate.setVisible(true);
			lblAsteriskOfferingStartDate.setVisible(true);
			lblAsteriskOfferingEndDate.setVisible(true);
			lblAsteriskDistributionDate.setVisible(true);
			
			rgrBookingMethod.setSelectedIndex(0);
			rgrBookingMethod.getItemAtIndex(1).setDisabled(true);
		}
		
		setrgrBookingMethod();
	}
	
	/**
	 * Index 0 disables and clears call date and price so they are not submitted; any other
	 * selection enables both.
	 */
	private void setCallOptionComponent() {
		if(rgrCallOption.getSelectedIndex() == 0) {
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
	 * Same rule as the call option, applied to the put date and price.
	 */
	private void setPutOptionComponent() {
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
	 * Radio clicks re-run the matching setup for the new selection.
	 */
	public void onClick$rgrPrimaryMarket(Event event) {
		setOfferingDateComponent();
	}
	
	public void onClick$rgrCallOption(Event event) {
		setCallOptionComponent();
	}
	
	public void onClick$rgrPutOption(Event event) {
		setPutOptionComponent();
	}
	
	
	/**
	 * Builds items T+0 up to T+max, where max is the MAX_SETTLEMENT_PERIOD system parameter, each
	 * valued with its day count; a parameter of 3 gives T+0, T+1, T+2 and T+3. settlementCode is
	 * unboxed in the comparison, so it must not be null. A missing parameter leaves the list empty
	 * and a non-numeric one throws NumberFormatException.
	 */
	private void renderSettlementDate(Listbox listbox, Integer settlementCode) throws DraritorException {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		
		SysParam sysParam = null;
		
		sysParam = refEngine.getSysParamById(SysParamId.MAX_SETTLEMENT_PERIOD);
		if (sysParam != null) {
			for (int i = 0 ; i<= Integer.parseInt(sysParam.getParamValue()); i++) {
				Listitem listitem = new Listitem();
				listitem.setValue(i);
				listitem.setLabel("T+"+i);
				listitem.setParent(cmbSettlementDate);
				
				if (i == settlementCode) listbox.setSelectedItem(listitem);
			}
		}
	}
	
	/**
	 * Lists coupon types with their code as value; a null code leaves nothing selected.
	 */
	private void renderCouponType(Listbox listbox, Short couponTypeCode) {
		for (CouponType couponType : CouponType.values()) {
			Listitem listitem = new Listitem();
			listitem.setLabel(couponType.getValue());
			listitem.setValue(couponType.getCode());
			listitem.setParent(listbox);
			
			if (couponTypeCode != null && couponType.getCode() == couponTypeCode.shortValue()) listbox.setSelectedItem(listitem);
		}
	}
	
	/**
	 * Values are frequency codes as strings; the stored code is matched by string form, and
	 * onClick$btnGenerateCoupon and getArgs parse the value back to a number.
	 */
	private void renderCouponFrequency(Listbox listbox, Short couponFreqCode) {
		log.debug("couponFreqCode : "+couponFreqCode);
		for (CouponFrequency couponFrequency : CouponFrequency.values()) {
			Listitem listitem = new Listitem();
			listitem.setLabel(couponFrequency.getValue());
			listitem.setValue(String.valueOf(couponFrequency.getCode()));
			listitem.setParent(listbox);
			
			if (couponFreqCode != null && String.valueOf(couponFrequency.getCode()).equals(String.valueOf(couponFreqCode))) listbox.setSelectedItem(listitem);
		}
	}
	
	/**
	 * Loads the benchmark list from the FI product engine; items carry benchmark ids and the
	 * stored one is selected. Lookup errors propagate to initCoupon.
	 */
	private void renderBenchmarkReference(Listbox listbox, UUID benchmarkId) throws DraritorException {
		ProductEngine productEngine = (ProductEngine) ContextHelper.getApplicationContext().getBean("FIProductEngine");
				
		List<InterestBenchmark> interestBenchmarks = productEngine.loadInterestBenchmarkForListBox("");
		
		for (InterestBenchmark interestBenchmark : interestBenchmarks) {
			Listitem listitem = new Listitem(interestBenchmark.getBenchmarkName(), interestBenchmark.getBenchmarkId());
			listitem.setParent(cmbBenchmarkReference);
			
			if (interestBenchmark.getBenchmarkId().equals(benchmarkId)) listbox.setSelectedItem(listitem);
		}
	}
	
	/**
	 * Used by the branch renderer to show code and name per row; lookup errors propagate out of
	 * rendering.
	 */
	private Branch getBranchById(UUID branchId) throws DraritorException {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		
		return refEngine.getBranchById(branchId);
	}

	/**
	 * true disables and false enables the schedule inputs and the generate button together.
	 */
	private void setCouponAccess(boolean flag) {
		cmbBasisType.setDisabled(flag);
		dtbFirstCouponDate.setDisabled(flag);
		cmbCouponFrequency.setDisabled(flag);
		cmbCouponType.setDisabled(flag);
		cmbCouponFrequency.setDisabled(flag);
		cmbBenchmarkReference.setDisabled(flag);
		txtCouponRate.setDisabled(flag);
		btnGenerateCoupon.setDisabled(flag);
	}
	
	/**
	 * Fixed coupons require a rate and lock the benchmark; any other selected type requires a
	 * benchmark and locks the rate; with no type both are locked and no asterisk shows.
	 */
	private void setCouponRate() {
		if (cmbCouponType.getSelectedItem() != null && cmbCouponType.getSelectedItem().getValue() != null) {
			if (cmbCouponType.getSelectedItem().getValue().equals(CouponType.FIXED.getCode())) {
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
	 * true disables and false enables the manual rate, the two manual dates and the add button
	 * together.
	 */
	private void setManualCouponAccess(boolean flag) {
		txtManualCouponRate.setDisabled(flag);
		dtbManualFromCouponDate.setDisabled(flag);
		dtbManualToCouponDate.setDisabled(flag);
		btnAddCoupon.setDisabled(flag);
	}
	
	/**
	 * Coupon instruments open the coupon fields and reapply the coupon type rules; any other
	 * instrument empties the coupon list, locks the fields and hides the coupon errors. An
	 * instrument must be selected, as getSelectedItem is used without a null check. initCoupon
	 * also calls this with a made-up event.
	 */
	public void onSelect$cmbInstrumentType(Event event) {
		if (cmbInstrumentType.getSelectedItem().getValue() != null) {
			if (cmbInstrumentType.getSelectedItem().getValue().equals(InstrumentType.COUPON.getCode())) {
				lblAsteriskFirstCouponDate.setVisible(true);
				lblAsteriskBasisType.setVisible(true);
				
				setCouponAccess(false);
				setCouponRate();
			} else {
				lblAsteriskFirstCouponDate.setVisible(false);
				lblAsteriskBasisType.setVisible(false);
				
				// Clearing the shared list empties the grid bound to it, so switching away from
				// coupon discards the schedule.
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
	 * After validateDataCoupon passes, builds a schedule from the issue, first coupon and maturity
	 * dates at the chosen frequency. basisType is taken from the combo so the new rows show day
	 * counts, and initialRate is set before the call so the builder and getArgs see the same rate.
	 * The grid gets a new model and a new renderer, which also resets indexCoupon.
	 */
	public void onClick$btnGenerateCoupon (Event event) {
		errCouponFromDateOverlap.setVisible(false);
		errCouponToDateOverlap.setVisible(false);
		errCouponFromDateGreaterThanToDate.setVisible(false);
		
		// Passed unchanged to the schedule builder; nothing in this window sets it to true.
		boolean maturityScheduleMode = false;
		List<Coupon> coupons;
		
		if (validateDataCoupon()) {
			// The cast assumes a basis item is selected and holds a Short value.
			basisType = BasisType.fromInt(((Short) cmbBasisType.getSelectedItem().getValue()).shortValue());
			
			if (cmbCouponType.getSelectedItem() != null && cmbCouponType.getSelectedItem().getValue() != null &&
					cmbCouponType.getSelectedItem().getValue().equals(CouponType.FIXED.getCode())) {
				initialRate = txtCouponRate.getValue();
			}
			else {
				initialRate = BigDecimal.ZERO;
			}
			
			if (ComponentValidation.isSelected(cmbCouponFrequency)) {
				// The frequency value is stored as a string by renderCouponFrequency and parsed
				// back to an int for the schedule builder.
				int periode = Integer.parseInt(cmbCouponFrequency.getSelectedItem().getValue().toString());
				coupons = CouponScheduleUtil.getCouponSchedule(dtbIssuedDate.getValue(),
						dtbFirstCouponDate.getValue(),
						dtbMaturityDate.getValue(),
						periode, initialRate, maturityScheduleMode);
				
				couponModelList = new ListModelList(coupons);
				grdCoupon.setModel(couponModelList);
				grdCoupon.setRowRenderer(createGridCouponRowRenderer());
			}
		}
	}
	
	/**
	 * Checks a manual row in order: rate present, at most 100 and not negative; both dates
	 * present; start after today; start not after end; no overlap with existing rows. It returns
	 * at the first failure, and a missing rate or date fails without showing a message.
	 */
	private boolean validateAddCoupon() {
		errCouponFromDateOverlap.setVisible(false);
		errCouponToDateOverlap.setVisible(false);
		errCouponFromDateGreaterThanToDate.setVisible(false);
		
		if (txtManualCouponRate.getValue() == null) {
			errInvalidManualCouponRate.setVisible(false);
			errManualCouponRateNoNegative.setVisible(false);
			return false;
		}
		else {
			if (txtManualCouponRate.getValue().compareTo(new BigDecimal(100)) > 0) {
				errInvalidManualCouponRate.setVisible(true);
				errManualCouponRateNoNegative.setVisible(false);
				return false;
			} else if (ComponentValidation.isNegative(txtManualCouponRate, errManualCouponRateNoNegative)){
				errInvalidManualCouponRate.setVisible(false);
				return false;
			} 
		}
		
		if (dtbManualFromCouponDate.getValue() == null) {
			return false;
		}
		if (dtbManualToCouponDate.getValue() == null) {
			return false;
		}
			
		Date fromDate = DateUtil.getDateOnly(dtbManualFromCouponDate.getValue());
		// A start equal to today is rejected too, since the test is less than or equal to zero.
		if (fromDate.compareTo(DateUtil.getDateOnly(new Date())) <= 0) {
			errCouponFromDateLessThanCurrentDate.setVisible(true);
			return false;
		} else {
			errCouponFromDateLessThanCurrentDate.setVisible(false);
		}
			
		Date toDate = DateUtil.getDateOnly(dtbManualToCouponDate.getValue()); 
		// Equal start and end dates pass this check.
		if (fromDate.compareTo(toDate) > 0) {
			errCouponFromDateGreaterThanToDate.setVisible(true);
			return  false;
		} else {
			errCouponFromDateGreaterThanToDate.setVisible(false);
		}
		
		
		List<Coupon> coupons = couponModelList.getInnerList();
		if (coupons != null) {
			errCouponFromDateOverlap.setVisible(false);
			errCouponToDateOverlap.setVisible(false);
			
			// Three cases per existing row: the new start lies strictly inside it, the new end
			// lies strictly inside it, or the new period covers it. Shared endpoints pass. With an
			// existing row on days 10 to 40, days 40 to 60 pass, 30 to 60 fail as a start overlap,
			// and 5 to 50 fail as covering it.
			for (Coupon coupon : coupons) {
				if (fromDate.compareTo(coupon.getDateFrom()) > 0 &&
						fromDate.compareTo(coupon.getDateTo()) < 0) {
					
					errCouponFromDateOverlap.setVisible(true);
					return false;
				} else if (toDate.compareTo(coupon.getDateFrom()) > 0 &&
						toDate.compareTo(coupon.getDateTo()) < 0) {
					
					errCouponToDateOverlap.setVisible(true);
					return false;
				} else if (fromDate.compareTo(coupon.getDateFrom()) <= 0 &&
						toDate.compareTo(coupon.getDateTo()) >= 0) {
					
					errCouponFromDateOverlap.setVisible(true);
					return false;
				}
			}
			
		}
				
		return true;
	}
	
	/**
	 * Adds a manual row with a fresh id, the entered rate and date-only bounds, sorts all rows by
	 * start, then closes one gap between neighbours. Rows on days 10 to 40 and 60 to 90 plus a new
	 * 40 to 50 sort as 10–40, 40–50, 60–90; the second pair differs, so the last row becomes 50 to
	 * 90.
	 */
	public void onClick$btnAddCoupon (Event event) {
		if(validateAddCoupon()) {
			Coupon coupon = new Coupon();
			coupon.setCouponId(UUID.randomUUID());
			coupon.setCouponRate(txtManualCouponRate.getValue());
			coupon.setDateFrom(DateUtil.getDateOnly(dtbManualFromCouponDate.getValue()));
			coupon.setDateTo(DateUtil.getDateOnly(dtbManualToCouponDate.getValue()));
			log.info("add coupon");
			List<Coupon> coupons = couponModelList.getInnerList();
			
			if (coupons != null) {
				// Sorting works on the list behind the grid; the grid is then given a new model
				// built from the sorted list.
				coupons.add(coupon);
				Collections.sort(coupons, new SerializableComparator<Coupon>() {
					
					private static final long serialVersionUID = 6098506090445070078L;

					@Override
					public int compare(Coupon o1, Coupon o2) {
						return o1.getDateFrom().compareTo(o2.getDateFrom());
					}
				});
				
				int size = coupons.size();
				log.info("size : "+size);
				// close the first gap between consecutive coupon periods
				for (int i = 1; i < size; i++) {
					Coupon before = coupons.get(i-1);
					Coupon after = coupons.get(i);
					log.info("before : "+before.getDateTo());
					log.info("after : "+after.getDateTo());
					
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
			couponModelList = new ListModelList(coupons);
			// The existing renderer is kept, so its row counter is reset by hand before the grid
			// renders again.
			indexCoupon = 0;
			grdCoupon.setModel(couponModelList);
		}
	}
	
	/**
	 * Checks what schedule generation needs: a basis for coupon instruments, all three dates, a
	 * coupon type with its rate (fixed) or benchmark (floating), a frequency, and a rate between 0
	 * and 100 when one is entered. Every check runs; any failure shows the incomplete-data and
	 * common errors. An instrument must be selected.
	 */
	private boolean validateDataCoupon() {
		boolean flag = true;
		
		if(cmbInstrumentType.getSelectedItem().getValue().equals(InstrumentType.COUPON.getCode())) {
			// Both no selection (-1) and the first item (0) fail this check.
			if(cmbBasisType.getSelectedIndex() <= 0) {
				flag = false;
			}
		}
		if (dtbIssuedDate.getValue() == null) {
			flag = false;
		}
		if (dtbFirstCouponDate.getValue() == null) {
			flag = false;
		}
		if (dtbMaturityDate.getValue() == null) {
			flag = false;
		}
		if (cmbCouponType.getSelectedItem() != null && cmbCouponType.getSelectedItem().getValue() != null) {
			if (cmbCouponType.getSelectedItem().getValue().equals(CouponType.FIXED.getCode())) {
				if (txtCouponRate.getValue() == null) {
					flag = false;
					errCouponRateEmpty.setVisible(true);
					errBenchmarkReferenceEmpty.setVisible(false);
					errCouponTypeEmpty.setVisible(false);
				}
			} else if (cmbCouponType.getSelectedItem().getValue().equals(CouponType.FLOATING.getCode())) {
				if (cmbBenchmarkReference.getSelectedItem() == null ) {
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
		
		if (cmbCouponFrequency.getSelectedItem() == null || cmbCouponFrequency.getSelectedItem().getValue() == null) {
			flag = false;
		}
		
		// The range check applies whenever the rate box holds a value, whatever the coupon type.
		if (txtCouponRate.getValue() == null) {
			errInvalidCouponRate.setVisible(false);
			errDataCouponIncompleted.setVisible(false);
			errCouponRateNoNegative.setVisible(false);
		}
		else {
			if (txtCouponRate.getValue().compareTo(new BigDecimal(100)) > 0) {
				flag = false;
				errInvalidCouponRate.setVisible(true);
				errDataCouponIncompleted.setVisible(false);
				errCouponRateNoNegative.setVisible(false);
				errCouponRateEmpty.setVisible(true);
			} else if (ComponentValidation.isNegative(txtCouponRate, errCouponRateNoNegative)) {
				flag = false;
				errInvalidCouponRate.setVisible(false);
				errDataCouponIncompleted.setVisible(false);
				errCouponRateEmpty.setVisible(true);
			}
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
	 * Opens the branch popup modally with the current branch model, an empty Branch and this
	 * composer as caller; the popup reports back through doAfterAddBranchQuota. The popup's
	 * composer class name is read from the FI resource bundle.
	 */
	public void onClick$btnAddBranchAndQuota(Event event) {
		Map<String, Object> argData = new HashMap<String, Object>();
		argData.put("title", CommonFns.getLabel("lbl.fi.product.securityprice.branchadd.title"));
		argData.put("composer", ResourceHelper.getFiResource("class.FIProductAddBranchQuotaComposer"));
		
		argData.put("branchModelList", branchModelList);
		Branch branch =new Branch();
		argData.put("object", branch);
		argData.put("caller", this);
		Component c = Executions.createComponents(ResourceHelper.getFiResource("zul.fiProductBranchPopup"), winFIProductTabRejected, argData);
		
		try {
			LayoutUtils.onModalToTop((Window) c);
		} catch (SuspendNotAllowedException e) {
			log.error(e.getMessage(), e);
		} catch (InterruptedException e) {
			log.error(e.getMessage(), e);
		}
	}
	
	@Override
	public void doAfterAddBranchQuota(Branch branch) {
		if (branch.getBranchCode() != null && branch.getBranchName() != null) {
			int ind = 0;
			
			for (Object object: branchModelList) {
				BranchQuota branchQuotax = ((BranchQuota) object);
				
				// Relies on row i of the model having been rendered with the id branchQuota plus
				// i.
				Decimalbox decimalbox = (Decimalbox) winFIProductTabRejected.getFellowIfAny("branchQuota"+ind);
				branchQuotax.setQuota(decimalbox.getValue());
				ind++;
			}
			
			BranchQuota branchQuota = new BranchQuota();
			branchQuota.setBranchId(branch.getBranchId());
			branchQuota.setBranchCode(branch.getBranchCode());
			branchQuota.setBranchName(branch.getBranchName());
			
			branchModelList.add(branchQuota);
			
			grdBranch.setRowRenderer(createGridBranchQuotaRowRenderer());
			grdBranch.setModel(branchModelList);
		}
	}
	
	/**
	 * After-movement is current inventory plus movement, e.g. 1000 and -300 give 700. If either
	 * box is empty the result is zero, not the other value. initInventory calls this too.
	 */
	public void onChange$txtMovement() {
		BigDecimal result = BigDecimal.ZERO;
		if (txtCurrentInventory.getValue() != null && txtMovement.getValue() != null) {
			result = txtCurrentInventory.getValue().add(txtMovement.getValue());
		}
		txtAfterMovement.setValue(result);
	}
	
	/**
	 * Only fixed coupons allow manual rows; another type, or none, locks the manual inputs.
	 */
	public void onSelect$cmbCouponType(Event e) {
		setCouponRate();
		
		if (cmbCouponType.getSelectedItem() != null && cmbCouponType.getSelectedItem().getValue() != null) {
			if (cmbCouponType.getSelectedItem().getValue().equals(CouponType.FIXED.getCode())) {
				setManualCouponAccess(false);
			} else {
				setManualCouponAccess(true);
			}
		} else {
			setManualCouponAccess(true);
		}
	}
	
	/**
	 * Returns to the rejected-list window supplied by the parent container.
	 */
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinRejectedList(), winFIProductTabRejected);
	}
	
	public void onClick$btnSubmit(Event e) {
		doSubmit();
	}
	
	/**
	 * Shared by the submit button and the window's OK event. getArgs runs only after validation,
	 * as it relies on values validation requires, such as option prices when an option is Yes.
	 */
	private void doSubmit() {
		if (doValidate()) {
			Map<String, Object> args = getArgs();
			navigateTo(ResourceHelper.getFiResource("zul.fiProductTabConfirm"), args, winFIProductTabRejected);
		}
	}
	
	/**
	 * Closes the active window of the application desktop without saving.
	 */
	public void onClick$btnCancel(Event e) {
		((DefaultDesktop)SessionManager.getAppDesktop()).closeActiveWindow();
	}
	
	/* RENDERER */
	/* Branch and Quota Section */
	protected SerializableRowRenderer createGridBranchQuotaRowRenderer() {
		// A new renderer restarts the row counter, so quota box ids start again at branchQuota0.
		indexBranch = 0;
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -226009222550194845L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row,(BranchQuota) data);
			}
			// Each row shows code and name fetched by branch id, a quota box with id branchQuota
			// plus the index, a hidden error label err_ plus the index, and a delete link. The
			// index is captured as a string so the delete handler removes the model entry at the
			// row's rendered position.
			private void renderDataRow(final Row row, final BranchQuota branchQuota) throws DraritorException {
				final String ind = Integer.toString(indexBranch);
				
				Branch branch = getBranchById(branchQuota.getBranchId());
				
				new Label(branch.getBranchCode()).setParent(row);
				new Label(branch.getBranchName()).setParent(row);
				
				Vbox hbox = new Vbox();
				hbox.setWidth("100%");
				
				Decimalbox decimalbox = new Decimalbox();
				decimalbox.setId("branchQuota"+ind);
				decimalbox.setWidth("180px");
				decimalbox.setStyle("text-align:right");
				decimalbox.setFormat(ResourceHelper.getFiResource(NOMINAL_FORMAT_PROPERTIES));
				
				if(branchQuota.getQuota() != null) {
					decimalbox.setValue(branchQuota.getQuota());
				}
				
				decimalbox.setParent(hbox);
				
				
				Label errQuota = new Label();
				errQuota.setId("err_"+ind);
				errQuota.setValue(errorBrachQuota);
				errQuota.setStyle(style);
				errQuota.setVisible(false);
				errQuota.setParent(hbox);
				
				hbox.setParent(row);
				
				Div div = new Div();
				A btnDelete = new A(CommonFns.getLabel("lbl.common.delete"));
				
				btnDelete.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

					private static final long serialVersionUID = 4670229454936536289L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {
							branchModelList = (ListModelList) grdBranch.getModel();
							// Removal is by position, so the model order must still match the
							// rendered order; resetting indexBranch then renumbers the remaining
							// boxes from branchQuota0.
							branchModelList.remove(Integer.parseInt(ind));
							
							grdBranch.setModel(branchModelList);
							indexBranch = 0;
						}
						
					}
				});
				
				btnDelete.setParent(div);
				
				div.setParent(row);
				
				indexBranch++;
			}
		};
	}
	/* Booking List Section */
	protected SerializableRowRenderer createGridBookingWindowRowRenderer() {
		// A new renderer restarts the row counter for the booking grid.
		indexBooking = 0;

		return new SerializableRowRenderer() {
			
			private static final long serialVersionUID = 854646327412181396L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (BookingWindow) data);
			}
			
			// Each row shows the window time as hours and minutes, an edit link and a delete link;
			// ind is the row's position in this render pass.
			private void renderDataRow(final Row row, final BookingWindow bookingWindow) throws DraritorException {
				final Integer ind = indexBooking;
				indexBooking++;
				/* --------- Cut Off Time --------- */
				String DATE_FORMAT = "HH:mm";
				SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
				
				new Label(sdf.format(bookingWindow.getWindowTime())).setParent(row);
				
				/*---------- Action -----------*/
				Div div = new Div();
				
				A btnEdit = new A(CommonFns.getLabel("lbl.common.edit"));
				
				btnEdit.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

					private static final long serialVersionUID = -546771764390519224L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {
							// The edit popup receives the shared model, the row position, EDIT as
							// process name, the row object and this composer, and calls
							// doAfterEditBookingPopup when done.
							Map<String, Object> args = new HashMap<String, Object>();
							args.put("bookingWindowModelList", bookingWindowModelList);
							args.put("bookingWindow", bookingWindowModelList);
							args.put("ind", ind);
							args.put("processName", ProcessName.EDIT);
							args.put("caller", FIProductRejectedDetailComposer.this);
							args.put("object", bookingWindow);
							Component c = Executions.createComponents(ResourceHelper.getFiResource("zul.fiBookingWindowPopup"), winFIProductTabRejected, args);
							
							try {
								((Window)c).doModal();
							} catch (SuspendNotAllowedException e) {
								log.error(e.getMessage(), e);
							} catch (InterruptedException e) {
								log.error(e.getMessage(), e);
							}
						}
					}
				});
				
				btnEdit.setParent(div);
				
				new Space().setParent(div);
				
				A btnDelete = new A(CommonFns.getLabel("lbl.common.delete"));
				btnDelete.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

					private static final long serialVersionUID = -3033155348594415645L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						
						if (eventName.equals(Events.ON_CLICK)) {
							// Removal is by object rather than position, then the counter is reset
							// for the next render pass.
							bookingWindowModelList.remove(bookingWindow);
							grdInvestor.setModel(bookingWindowModelList);
							indexBooking = 0;
						}
					}
				});
				
				btnDelete.setParent(div);
				
				div.setParent(row);
			}
		};
	}
	/* Coupon Section */
	protected SerializableRowRenderer createGridCouponRowRenderer() {
		// A new renderer restarts row numbering at one.
		indexCoupon = 0;
		
		return new SerializableRowRenderer() {
			
			private static final long serialVersionUID = -3935230412436275478L;

			// The row's value is its zero-based position in this render pass.
			public void render(final Row row, Object data) throws Exception {
				row.setValue(indexCoupon);
				renderDataRow(row, (Coupon) data);
			}
			
			// Columns are row number, start, end, day count under basisType, rate, and a delete
			// link or blank cell. Null dates or rate give blank cells, and the day cell is blank
			// when basisType is null or the count is -1.
			private void renderDataRow(final Row row, Coupon coupon) throws DraritorException {
				new Label(String.valueOf(indexCoupon+1)).setParent(row);
				
				if (coupon.getDateFrom() != null) {
					new Label(sdf.format(coupon.getDateFrom())).setParent(row);					
				} else {
					new Label().setParent(row);
				}
				
				if (coupon.getDateTo() != null) {
					new Label(sdf.format(coupon.getDateTo())).setParent(row);					
				} else {
					new Label().setParent(row);
				}
				
				long dayBetween = -1; 
				
				if (basisType != null) {
					dayBetween = coupon.getDayBetween(basisType);
				}
				
				if (dayBetween != -1) {
					new Label(String.valueOf(dayBetween)).setParent(row);
				} else {
					new Label().setParent(row);
				}
				
				if (coupon.getCouponRate() != null) {
					// The rate is shown on the display scale through the coupon pattern.
					Label couponRate = new Label(numberFormat.format(coupon.getCouponRate()));
					couponRate.setParent(row);
				} else {
					new Label().setParent(row);
				}
				
				
				// only coupons starting after today can be deleted
				if (coupon.getDateFrom().compareTo(DateUtil.getDateOnly(new Date())) > 0) {
					A btnDeleteCoupon = new A(CommonFns.getLabel("lbl.common.delete"));
					btnDeleteCoupon.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

						private static final long serialVersionUID = 1152008240609468847L;

						@Override
						public void onEvent(Event event) throws Exception {
							// The model entry is removed and the grid rendered again, the counter
							// reset for that render pass.
							couponModelList.remove(coupon);
							
							indexCoupon = 0;
							grdCoupon.setModel(couponModelList);
						}
					});
					
					btnDeleteCoupon.setParent(row);
				} else {
					// An empty label stands in for the link so every row keeps the same number of
					// cells.
					new Label().setParent(row);
				}
				
				indexCoupon ++;
			}
		};
	}
	
	/**
	 * Used to rebuild segment LookupDetails from checkbox ids; a failed lookup is logged and
	 * yields null.
	 */
	private LookupDetail getLookupDetailById(UUID lookupId) {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		
		LookupDetail lookupDetail = null;
		try {
			lookupDetail = refEngine.getLookupById(lookupId);
		} catch (DraritorException e) {
			log.error(e.getMessage(), e);
		}
		
		return lookupDetail;
	}
	
	/* --- Validation --- */
	/* Do Validate */
	public boolean doValidate() {
		
		// No check returns early, so all error labels reflect the current form; the result is
		// false if any check fails.
		boolean flag = true;
		
		// Copies each rendered quota box into its BranchQuota with seq from zero, then requires
		// the default quota to be at least the branch total. Default 500 with boxes 200, 250 and
		// empty totals 450 and passes; boxes 200 and 350 total 550 and fail. Empty boxes count as
		// zero.
		if(txtDefaultQuota.getValue() != null) {
			long ind = 0;
			BigDecimal sum = BigDecimal.ZERO;
			BigDecimal defaultQuota = txtDefaultQuota.getValue();
			for(Object object: branchModelList) {
				BranchQuota branchQuotaxx = ((BranchQuota) object);
				
				Decimalbox decimalbox = (Decimalbox) winFIProductTabRejected.getFellowIfAny("branchQuota"+ind);
				branchQuotaxx.setQuota(decimalbox.getValue());
				if(decimalbox.getValue() != null) {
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
		
		// Both quota boxes are required here for every product, independent of the primary market
		// check further down.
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
		
		
		//Product Section
		if (ComponentValidation.isEmptyTextbox(txtSecurityCode, errSecurityCodeEmpty)) flag = false;
		if (ComponentValidation.isEmptyTextbox(txtSecurityName, errSecurityNameEmpty)) flag = false;
		if (ComponentValidation.isEmptyCombobox(cmbProductType, errProductTypeEmpty)) flag = false;
		if (ComponentValidation.isEmptyCombobox(cmbIssuerName, errIssuerNameEmpty)) flag = false;
		if (ComponentValidation.isEmptyCombobox(cmbCurrency, errCurrencyEmpty)) flag = false;
		if (ComponentValidation.isEmptyCombobox(cmbCustodyBank, errCustodyBankEmpty)) flag = false;
		
		// For coupon instruments, type, frequency, at least one coupon row and a calculation type
		// are required; other instruments hide the coupon type and frequency errors.
		if(ComponentValidation.isEmptyCombobox(cmbInstrumentType, errInstrumentTypeEmpty)) {
			flag = false;
			
			errCouponTypeEmpty.setVisible(false);
			errCouponFrequencyEmpty.setVisible(false);
		} else {
			if (cmbInstrumentType.getSelectedItem().getValue().equals(InstrumentType.COUPON.getCode())) {
			
				if (ComponentValidation.isEmptyCombobox(cmbCouponType, errCouponTypeEmpty)) flag = false;
				
				if (ComponentValidation.isEmptyCombobox(cmbCouponFrequency, errCouponFrequencyEmpty)) flag = false;
				
				if (ComponentValidation.isEmptyGrid(grdCoupon, errCouponListEmpty)) flag = false;
				
				if (ComponentValidation.isEmptyCombobox(cmbCalculationType, errCalculationTypeEmpty)) flag = false;
			} else {
				errCouponTypeEmpty.setVisible(false);
				errCouponFrequencyEmpty.setVisible(false);
			}
		}
		
		if (ComponentValidation.isEmptyDatebox(dtbIssuedDate, errIssuedDateEmpty)) flag = false;
		
		// The instrument check is repeated before each coupon-only check; each repeat passes the
		// same error label.
		if(!ComponentValidation.isEmptyCombobox(cmbInstrumentType, errInstrumentTypeEmpty)) {
			if (cmbInstrumentType.getSelectedItem().getValue().equals(InstrumentType.COUPON.getCode())) {
				if (ComponentValidation.isEmptyDatebox(dtbFirstCouponDate, errFirstCouponDateEmpty)) flag = false;
				log.debug("flag : "+flag);
			} else {
				errFirstCouponDateEmpty.setVisible(false);
			}
		}
		
		if (ComponentValidation.isEmptyDatebox(dtbMaturityDate, errMaturityDateEmpty)) flag = false;
		
		if (ComponentValidation.isEmptyRadio(rgrSecurityType, errSecurityType)) flag = false;
		if (ComponentValidation.isEmptyRadio(rgrPrimaryMarket, errPrimaryMarketEmpty)) flag = false;
		else {
			// The radio values were stored with String.valueOf, so comparing against
			// Short.toString of the Yes code matches the same text.
			if(rgrPrimaryMarket.getSelectedItem().getValue().equals(Short.toString(BooleanStatus.Yes.getCode()))) {
				if (ComponentValidation.isEmptyDatebox(dtbOfferingStartDate, errOfferingStartDateEmpty)) flag = false;
				if (ComponentValidation.isEmptyDatebox(dtbOfferingEndDate, errOfferingEndDateEmpty)) flag = false;
				if (ComponentValidation.isEmptyDatebox(dtbAllotmentDate, errAllotmentDateEmpty)) flag = false;
				if (ComponentValidation.isEmptyDatebox(dtbDistributionDate, errDistributionDateEmpty)) flag = false;
			} else {
				errAllotmentDateEmpty.setVisible(false);
				errDistributionDateEmpty.setVisible(false);
				errOfferingStartDateEmpty.setVisible(false);
				errOfferingEndDateEmpty.setVisible(false);
			}
		}
		if (ComponentValidation.isEmptyRadio(rgrActive, errActiveEmpty)) flag = false;
		
		boolean isChecked = false;
		// Every child of the segment box is cast to Checkbox, as renderCustomerSegment builds
		// them; at least one segment and one citizenship must be ticked.
		List<Checkbox> checkboxs = boxCustomerSegment.getChildren();
		for(Checkbox checkbox : checkboxs) {
			log.debug("checkbox : "+checkbox.isChecked());
			if (checkbox.isChecked()) {
				isChecked=true;
				break;
			}
		}
		if (!isCheckedCheckbox(isChecked, errCustomerSegmentEmpty)) flag = false;
		
		isChecked = false;
		
		List<Checkbox> chks = boxCustomerCitizenship.getChildren();
		for(Checkbox checkbox : chks) {
			if(checkbox.isChecked()) {
				isChecked=true;
				break;
			}
		}
		if(!isCheckedCheckbox(isChecked, errCustomerCitizenshipEmpty)) flag = false;
		
		if(!ComponentValidation.isEmptyCombobox(cmbInstrumentType, errInstrumentTypeEmpty)) {
			if(cmbInstrumentType.getSelectedItem().getValue().equals(InstrumentType.COUPON.getCode())) {
				if(ComponentValidation.isEmptyCombobox(cmbBasisType, errBasisTypeEmpty)) flag = false;
			}
		}
		
		//Business Rule Section
		if (ComponentValidation.isEmptyTextbox(txtRating, errRatingEmpty)) flag = false;
		if (ComponentValidation.isEmptyRadio(rgrSellType, errSellTypeEmpty)) flag = false;
		
		// Each amount goes through empty, negative and ceiling checks in that order; when one
		// fails, the other labels of that box are hidden so one message shows at a time.
		if (ComponentValidation.isEmptyDecimalbox(txtAmountPerUnit, errAmountPerUnitEmpty)) {
			flag = false;
			
			errAmountPerUnitMax.setVisible(false);
			errAmountPerUnitNoNegative.setVisible(false);
			errAmountPerUnitGreaterThanInventory.setVisible(false);
		} else {
			if (ComponentValidation.isNegative(txtAmountPerUnit, errAmountPerUnitNoNegative)) {
				flag = false;
				
				errAmountPerUnitEmpty.setVisible(false);
				errAmountPerUnitMax.setVisible(false);
				errAmountPerUnitGreaterThanInventory.setVisible(false);
			}
			else {
				if(ComponentValidation.isInvalidMaxNumber(txtAmountPerUnit, MAX_AMOUNT_UNIT, errAmountPerUnitMax)) {
					flag = false;
					
					errAmountPerUnitEmpty.setVisible(false);
					errAmountPerUnitNoNegative.setVisible(false);
					errAmountPerUnitGreaterThanInventory.setVisible(false);
				}
				
			}
		}
		
		if (ComponentValidation.isEmptyDecimalbox(txtIncrementAmount, errIncrementAmountEmpty)) {
			flag = false;
			
			errIncrementAmountMax.setVisible(false);
			errIncrementAmountNoNegative.setVisible(false);
			errIncrementAmountGreaterThanInventory.setVisible(false);
		} else {
			if(ComponentValidation.isNegative(txtIncrementAmount, errIncrementAmountNoNegative)) {
				flag = false;
				
				errIncrementAmountMax.setVisible(false);
				errIncrementAmountEmpty.setVisible(false);
				errIncrementAmountGreaterThanInventory.setVisible(false);
			}
			else {
				if(ComponentValidation.isInvalidMaxNumber(txtIncrementAmount, MAX_AMOUNT_UNIT, errIncrementAmountMax)){
					flag = false;
					
					errIncrementAmountEmpty.setVisible(false);
					errIncrementAmountNoNegative.setVisible(false);
					errIncrementAmountGreaterThanInventory.setVisible(false);
				}
				
			}
		}
		
		if (ComponentValidation.isEmptyDecimalbox(txtMinimumBuying, errMinimumBuyingEmpty)){
			flag = false;
			
			errMinimumBuyingNoNegative.setVisible(false);
			errMinimumBuyingMax.setVisible(false);
			errMinimumBuyingGreaterThanInventory.setVisible(false);
		} else {
			if(ComponentValidation.isNegative(txtMinimumBuying, errMinimumBuyingNoNegative)) {
				flag = false;
				
				errMinimumBuyingEmpty.setVisible(false);
				errMinimumBuyingMax.setVisible(false);
				errMinimumBuyingGreaterThanInventory.setVisible(false);
			}
			else {
				if(ComponentValidation.isInvalidMaxNumber(txtMinimumBuying, MAX_AMOUNT_UNIT, errMinimumBuyingMax)){
					flag = false;
					
					errMinimumBuyingEmpty.setVisible(false);
					errMinimumBuyingNoNegative.setVisible(false);
					errMinimumBuyingGreaterThanInventory.setVisible(false);
				}
				
			}
		}
		
		if (ComponentValidation.isEmptyDecimalbox(txtMaximumBuying, errMaximumBuyingEmpty)) {
			flag = false;
			
			errMaximumBuyingNoNegative.setVisible(false);
			errInvalidMaximumBuying.setVisible(false);
			errMaximumBuying.setVisible(false);
		} else {
			if(ComponentValidation.isNegative(txtMaximumBuying, errMaximumBuyingNoNegative)) {
				flag = false;
				
				errMaximumBuyingEmpty.setVisible(false);
				errInvalidMaximumBuying.setVisible(false);
				errMaximumBuying.setVisible(false);
			}
			else {
				// This overload takes minimum and maximum buying together and reports through the
				// invalid-maximum label before the ceiling check on the maximum runs.
				if (ComponentValidation.isInvalidMaxNumber(txtMinimumBuying, txtMaximumBuying, errInvalidMaximumBuying)) {
					flag = false;
					
					errMaximumBuyingEmpty.setVisible(false);
					errMaximumBuyingNoNegative.setVisible(false);
					errMaximumBuying.setVisible(false);
				} else {
					if(ComponentValidation.isInvalidMaxNumber(txtMaximumBuying, MAX_AMOUNT_UNIT, errMaximumBuying)){
						flag = false;
					}
					
					errMaximumBuyingEmpty.setVisible(false);
					errMaximumBuyingNoNegative.setVisible(false);
					errInvalidMaximumBuying.setVisible(false);
				}
			}
		}
		
		// When the option is Yes, date and price are required and the price must not be negative;
		// when No, its errors are hidden.
		if (ComponentValidation.isEmptyRadio(rgrCallOption, errCallOptionEmpty)) flag = false;
		else {
			if(rgrCallOption.getSelectedItem().getValue().equals(Short.toString(BooleanStatus.Yes.getCode()))) {
				
				if (ComponentValidation.isEmptyDatebox(dtbCallOptionDate, errCallOptionDateEmpty))  flag = false;
				if (ComponentValidation.isEmptyDecimalbox(txtCallOptionPrice, errCallOptionPriceEmpty)) flag = false;
				else if(ComponentValidation.isNegative(txtCallOptionPrice, errCallOptionPriceNoNegative)) {
					flag = false;
				} else {
					errCallOptionPriceEmpty.setVisible(false);
					errCallOptionPriceNoNegative.setVisible(false);
				}
			} else {
				errCallOptionDateEmpty.setVisible(false);
				errCallOptionPriceEmpty.setVisible(false);
				errCallOptionPriceNoNegative.setVisible(false);
			}
		}
		
		if (ComponentValidation.isEmptyRadio(rgrPutOption, errPutOptionEmpty)) flag = false;
		else {
			if(rgrPutOption.getSelectedItem().getValue().equals(Short.toString(BooleanStatus.Yes.getCode()))) {
				if (ComponentValidation.isEmptyDatebox(dtbPutOptionDate, errPutOptionDateEmpty)) flag = false;
				if (ComponentValidation.isEmptyDecimalbox(txtPutOptionPrice, errPutOptionPriceEmpty)) flag = false;
				else if(ComponentValidation.isNegative(txtPutOptionPrice, errPutOptionPriceNoNegative)) {
					flag = false;
				} else {
					errPutOptionPriceEmpty.setVisible(false);
					errPutOptionPriceNoNegative.setVisible(false);
				}
			} else {
				errPutOptionDateEmpty.setVisible(false);
				errPutOptionPriceEmpty.setVisible(false);
				errPutOptionPriceNoNegative.setVisible(false);
			}
		}
		
		// Date order checks run only when both dates are present: offering end against start,
		// allotment and distribution against offering end, then first coupon and maturity against
		// issue date. Empty dates are left to the required checks above.
		if (dtbOfferingStartDate.getValue() != null && dtbOfferingEndDate.getValue() != null) {
			if (ComponentValidation.isInvalidEndDate(dtbOfferingStartDate, dtbOfferingEndDate, errOfferingEndDateInvalid)) flag = false;
		}
		
		if(dtbAllotmentDate.getValue() != null && dtbOfferingEndDate.getValue() != null) {
			if (ComponentValidation.isInvalidEndDate(dtbOfferingEndDate, dtbAllotmentDate, errAllotmentDateInvalid)) flag = false;
		}
		
		if(dtbDistributionDate.getValue() != null && dtbOfferingEndDate.getValue() != null) {
			if (ComponentValidation.isInvalidEndDate(dtbOfferingEndDate, dtbDistributionDate,errDistributionDateInvalid)) flag = false;
		}
		
		// end date
		if(dtbIssuedDate.getValue() != null && dtbFirstCouponDate.getValue() != null) {
			if (ComponentValidation.isInvalidEndDate(dtbIssuedDate, dtbFirstCouponDate, errFirstCouponDateInvalid)) flag = false;
		}
		
		if (dtbIssuedDate.getValue() != null && dtbMaturityDate.getValue() != null) {
			if (ComponentValidation.isInvalidEndDate(dtbIssuedDate, dtbMaturityDate, errMaturityDateInvalid)) flag = false;
		}
		
		if (ComponentValidation.isEmptyCombobox(cmbSettlementDate, errSettlementDateEmpty)) flag = false;
		if (ComponentValidation.isEmptyTextbox(txtSettlementAccountName, errSettlementAccountNameEmpty)) flag = false;
		if (ComponentValidation.isEmptyTextbox(txtSettlementAccount, errSettlementAccountEmpty)) flag = false;
		if (ComponentValidation.isEmptyTextbox(txtTempSavingAccountName, errTempSavingAccountNameEmpty)) flag = false;
		if (ComponentValidation.isEmptyTextbox(txtTempSavingAccountNumber, errTempSavingAccountNumberEmpty)) flag = false;
		if (ComponentValidation.isEmptyTextbox(txtFeeAccountName, errFeeAccountNameEmpty)) flag = false;
		if (ComponentValidation.isEmptyTextbox(txtFeeAccountNumber, errFeeAccountNumberEmpty)) flag = false;
		
		// Quota limits apply only when primary market index 1 is selected. The default quota is
		// checked against after-movement plus usedInventory, e.g. 800 and 200 give 1000; the
		// customer quota is checked against the after-movement box alone.
		if (rgrPrimaryMarket.getSelectedIndex() == 1) {
			
			if (ComponentValidation.isEmptyDecimalbox(txtDefaultQuota, errEmptyDefaultQuota)){
				flag = false;
				
				errDefaultQuotaMax.setVisible(false);
				errDefaultQuotaNoNegative.setVisible(false);
				errDefaultQuotaGreaterThanInventory.setVisible(false);
			} else {
				
				if(ComponentValidation.isInvalidMaxNumber(txtDefaultQuota, MAX_AMOUNT_UNIT, errDefaultQuotaMax)) {
					flag = false;
					
					errEmptyDefaultQuota.setVisible(false);
					errDefaultQuotaNoNegative.setVisible(false);
					errDefaultQuotaGreaterThanInventory.setVisible(false);
				} else {
					BigDecimal totalInventory = txtAfterMovement.getValue().add(usedInventory);
					if (ComponentValidation.isNegative(txtDefaultQuota, errDefaultQuotaNoNegative)) {
						flag = false;
						
						errEmptyDefaultQuota.setVisible(false);
						errDefaultQuotaMax.setVisible(false);
						errDefaultQuotaGreaterThanInventory.setVisible(false);
					}
					else if(ComponentValidation.isInvalidMaxNumber(txtDefaultQuota, totalInventory, errDefaultQuotaGreaterThanInventory)) {
						flag = false;
						
						errEmptyDefaultQuota.setVisible(false);
						errDefaultQuotaNoNegative.setVisible(false);
						errDefaultQuotaMax.setVisible(false);
					}
				}
			}
			
			if (ComponentValidation.isEmptyDecimalbox(txtCustomerQuota, errEmptyCustomerQuota)) {
				flag = false;
				
				errCustomerQuotaMax.setVisible(false);
				errCustomerQuotaNoNegative.setVisible(false);
				errCustomerQuotaGreaterThanInventory.setVisible(false);
			} else {
				
				if(ComponentValidation.isInvalidMaxNumber(txtCustomerQuota, MAX_AMOUNT_UNIT, errCustomerQuotaMax)) {
					flag = false;
					
					errEmptyCustomerQuota.setVisible(false);
					errCustomerQuotaNoNegative.setVisible(false);
					errCustomerQuotaGreaterThanInventory.setVisible(false);
				}
				else if(ComponentValidation.isNegative(txtCustomerQuota, errCustomerQuotaNoNegative)) {
					flag = false;
					
					errEmptyCustomerQuota.setVisible(false);
					errCustomerQuotaMax.setVisible(false);
					errCustomerQuotaGreaterThanInventory.setVisible(false);
				} else {
					
					
					if (ComponentValidation.isInvalidMaxNumber(txtCustomerQuota, txtAfterMovement,errCustomerQuotaGreaterThanInventory)) {
						flag = false;
						
						errEmptyCustomerQuota.setVisible(false);
						errCustomerQuotaNoNegative.setVisible(false);
						errCustomerQuotaMax.setVisible(false);
					}
				}
				
			}
		}
		
		if (ComponentValidation.isEmptyCombobox(cmbProductCategory, errProductCategoryEmpty)) flag = false;
		
		// Window booking needs at least one window in the investor grid. Inventory booking needs a
		// movement within the ceiling and a non-negative after-movement, so current 500 with
		// movement -600 gives -100 and fails.
		errInvestorListEmpty.setVisible(false);
		errMovementEmpty.setVisible(false);
		if (rgrBookingMethod.getSelectedIndex() != 0) {
			if (ComponentValidation.isEmptyGrid(grdInvestor, errInvestorListEmpty)) flag = false;
			
			log.debug("flag : "+flag);
		} else {
			if (ComponentValidation.isEmptyDecimalbox(txtMovement, errMovementEmpty)) flag = false;
			
			if (txtMovement.getValue() != null) {
				if (ComponentValidation.isInvalidMaxNumber(txtMovement, MAX_AMOUNT_UNIT, errMovementMax)) {
					flag = false;
				}
			} else if (txtMovement.getValue() == null) {
				errMovementMax.setVisible(false);
				errMovementNoNegative.setVisible(false);
			}
			
			if (ComponentValidation.isNegative(txtAfterMovement, errMovementNoNegative)) flag = false;
		}
		
		// At least one fee structure is required; grdFee must already have the model set by
		// initFee.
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
	 * Shows or hides errMsg to match the outcome and returns isChecked unchanged.
	 */
	private boolean isCheckedCheckbox(boolean isChecked, Label errMsg){
		if (isChecked){
			errMsg.setVisible(false);
			return true;
		}else{
			errMsg.setVisible(true);
			return false;
		}
	}
	
	/**
	 * Writes the form into a second deserialized Product and packs it with the confirmation
	 * composer name, rejectBy and the AVM data. Combos and radios overwrite product fields only
	 * when selected, so an unselected one keeps the stored value; text and amount boxes are copied
	 * as they stand.
	 */
	private Map<String, Object> getArgs() {
		Map<String, Object> args = new HashMap<String, Object>();
		
		final AVMApplicationData AVMData = (AVMApplicationData) arg.get(AVM_DATA);
		
		Object serializedObject = Serialization.deserializedObject(AVMData.getSerializedData());
		
		Product product = (Product) serializedObject;
		
		product.setProductCode(txtSecurityCode.getValue());
		product.setProductName(txtSecurityName.getValue());
		
		if(ComponentValidation.isSelected(cmbProductType)) product.setProductType((UUID) cmbProductType.getSelectedItem().getValue());
		
		if(ComponentValidation.isSelected(cmbIssuerName)) product.setBondIssuerId((UUID) cmbIssuerName.getSelectedItem().getValue());
		
		if(ComponentValidation.isSelected(cmbCurrency)) product.setCurrency(cmbCurrency.getSelectedItem().getValue().toString());
		
		if(ComponentValidation.isSelected(cmbCustodyBank)) product.setCustodyId((UUID) cmbCustodyBank.getSelectedItem().getValue());
		
		if(ComponentValidation.isSelected(cmbInstrumentType)) product.setInstrumentType((Short) cmbInstrumentType.getSelectedItem().getValue());
		
		// For coupon instruments the cast assumes a calculation type is selected, which doValidate
		// requires.
		if (product.getInstrumentType().shortValue() == InstrumentType.COUPON.getCode()) {
			product.setAccruedCalculationType((Short) cmbCalculationType.getSelectedItem().getValue());
		}
		
		product.setIsinCode(txtISINCode.getValue());
		product.setIssuedDate(DateUtil.getDateOnly(dtbIssuedDate.getValue()));
		product.setFirstCouponDate(DateUtil.getDateOnly(dtbFirstCouponDate.getValue()));
		product.setMaturityDate(DateUtil.getDateOnly(dtbMaturityDate.getValue()));
		if (ComponentValidation.isSelected(cmbProductCategory)) product.setProductCategory((UUID) cmbProductCategory.getSelectedItem().getValue());
		product.setExternalCode(txtExternalCode.getValue());
		if (ComponentValidation.isSelected(rgrSecurityType)) product.setOnshoreFlag(Short.valueOf(rgrSecurityType.getSelectedItem().getValue()));
		// Segments are rebuilt from the ticked boxes, each reloaded by its id.
		product.setCustomerSegments(new ArrayList<LookupDetail>());
		
		List<Checkbox> chkSegmentList = boxCustomerSegment.getChildren();
		for (Checkbox checkbox : chkSegmentList) {
			log.debug("checkbox : "+checkbox.getValue()+", "+checkbox.getLabel());
			if (checkbox.isChecked()) {
				UUID lookupId = UUID.fromString(checkbox.getValue());
				LookupDetail lookupDetail = getLookupDetailById(lookupId);
				product.getCustomerSegments().add(lookupDetail);
			}
		}
		// Each citizenship box sets its flag to Yes or No, so both flags are written on every
		// submit.
		for(Citizenship citizen : Citizenship.values()) {
			Checkbox chk = (Checkbox) winFIProductTabRejected.getFellowIfAny("chkCustomerCitizenship"+citizen.getValue());
			if(chk.isChecked()) {
				if(citizen.getCode() == Citizenship.WNI.getCode()) {
					product.setAllowDomesticFlag(BooleanStatus.Yes.getCode());
				}else if(citizen.getCode() == Citizenship.WNA.getCode()) {
					product.setAllowForeignFlag(BooleanStatus.Yes.getCode());
				}
			} else {
				if(citizen.getCode() == Citizenship.WNI.getCode()) {
					product.setAllowDomesticFlag(BooleanStatus.No.getCode());
				}else if(citizen.getCode() == Citizenship.WNA.getCode()) {
					product.setAllowForeignFlag(BooleanStatus.No.getCode());
				}
			}
		}
		if (ComponentValidation.isSelected(rgrActive)) product.setActiveStatus(Short.valueOf(rgrActive.getSelectedItem().getValue()));
		if (ComponentValidation.isSelected(cmbBasisType)) product.setBasisType((Short) cmbBasisType.getSelectedItem().getValue());
		product.setRating(txtRating.getValue());
		if (ComponentValidation.isSelected(rgrSellType)) product.setSellType(Short.parseShort(rgrSellType.getSelectedItem().getValue()));
		product.setAmountPerUnit(txtAmountPerUnit.getValue());
		product.setIncrementAmount(txtIncrementAmount.getValue());
		product.setMinBuying(txtMinimumBuying.getValue());
		product.setMaxBuying(txtMaximumBuying.getValue());
		
		if (ComponentValidation.isSelected(rgrCallOption)) {
			product.setCallOptionFlag(Short.valueOf(rgrCallOption.getSelectedItem().getValue()));
			
			if(rgrCallOption.getSelectedItem().getValue().equals(Short.toString(BooleanStatus.Yes.getCode()))) {
				product.setCallOptionDate(DateUtil.getDateOnly(dtbCallOptionDate.getValue()));
				
				// The price was shown multiplied by multiple and is divided back to the stored
				// scale.
				product.setCallOptionPrice(txtCallOptionPrice.getValue().divide(multiple));
			} else {
				product.setCallOptionDate(null);
				product.setCallOptionPrice(null);
			}
		}
		
		if (ComponentValidation.isSelected(rgrPutOption)) {
			product.setPutOptionFlag(Short.valueOf(rgrPutOption.getSelectedItem().getValue()));
			
			if(rgrPutOption.getSelectedItem().getValue().equals(Short.toString(BooleanStatus.Yes.getCode()))) {
				product.setPutOptionDate(DateUtil.getDateOnly(dtbPutOptionDate.getValue()));
				product.setPutOptionPrice(txtPutOptionPrice.getValue().divide(multiple));
			} else {
				product.setPutOptionDate(null);
				product.setPutOptionPrice(null);
			}
		}
		
		if (ComponentValidation.isSelected(rgrPrimaryMarket)) product.setPrimaryMarketFlag(Short.parseShort(rgrPrimaryMarket.getSelectedItem().getValue()));
		
		if (dtbOfferingStartDate.getValue() != null) product.setOfferingStartDate(DateUtil.getDateOnly(dtbOfferingStartDate.getValue()));
		
		if(dtbOfferingEndDate.getValue() != null) product.setOfferingEndDate(DateUtil.getDateOnly(dtbOfferingEndDate.getValue()));
		
		if(dtbAllotmentDate.getValue() != null) product.setAllotmentDate(DateUtil.getDateOnly(dtbAllotmentDate.getValue()));
		
		if(dtbDistributionDate.getValue() != null) product.setDistributionDate(DateUtil.getDateOnly(dtbDistributionDate.getValue()));
		
		if (ComponentValidation.isSelected(cmbSettlementDate)) product.setSettlementPeriod((Integer) cmbSettlementDate.getSelectedItem().getValue());
		
		product.setSettlementAccountName(txtSettlementAccountName.getValue());
		product.setSettlementAccount(txtSettlementAccount.getValue());
		
		product.setTempSavingAccountName(txtTempSavingAccountName.getValue());
		product.setTempSavingAccountNo(txtTempSavingAccountNumber.getValue());
		
		product.setFeeAccountName(txtFeeAccountName.getValue());
		product.setFeeAccountNo(txtFeeAccountNumber.getValue());
		
		if(ComponentValidation.isSelected(cmbCouponType)) product.setCouponType((Short)cmbCouponType.getSelectedItem().getValue());
		
		if(ComponentValidation.isSelected(cmbCouponFrequency)) product.setCouponFrequency(Short.parseShort(cmbCouponFrequency.getSelectedItem().getValue().toString()));
		if (ComponentValidation.isSelected(cmbBenchmarkReference)) product.setBenchmarkId((UUID) cmbBenchmarkReference.getSelectedItem().getValue());
		product.setCouponRate(initialRate);
		
		product.setCoupons(new ArrayList<Coupon>());
		// Non-coupon products submit an empty coupon list.
		if(cmbInstrumentType.getSelectedItem().getValue().equals(InstrumentType.COUPON.getCode())) {
			List<Coupon> couponList = couponModelList;
			product.getCoupons().addAll(couponList);
		}
		
		// Without primary market both quotas are stored as zero whatever the boxes hold; the
		// primary market flag must be set by now.
		if(product.getPrimaryMarketFlag().shortValue() == BooleanStatus.Yes.getCode()) {
			product.setDefaultQuota(txtDefaultQuota.getValue());
			product.setCustomerQuota(txtCustomerQuota.getValue());
		} else {
			product.setDefaultQuota(BigDecimal.ZERO);
			product.setCustomerQuota(BigDecimal.ZERO);
		}
	
		product.setBranchQuotas(new ArrayList<BranchQuota>());
		
		// Quotas are read from the rendered boxes by position, and seq runs 1, 2, 3 in grid order.
		int seq = 0;
		for (Object object : branchModelList) {
			BranchQuota branchQuota = (BranchQuota) object;
			Decimalbox decimalbox = (Decimalbox) winFIProductTabRejected.getFellowIfAny("branchQuota"+seq);
			branchQuota.setQuota(decimalbox.getValue());
			branchQuota.setSeq((long) (seq+1));
			
			product.getBranchQuotas().add(branchQuota);
			seq++;
		}
		
		// Current and total inventory both take the after-movement figure.
		product.setCurrentInventory(txtAfterMovement.getValue());
		product.setTotalInventory(txtAfterMovement.getValue());
		
		// A movement record is attached only when after-movement differs from current inventory.
		// Current 1000 and after 1250 give a movement of 250; a create-product application records
		// a beginning amount of zero, other types record the current 1000.
		if (AVMData.getTrxType() == TransactionType.CREATE_FI_PRODUCT.getCode()) {
			if (txtAfterMovement.getValue().subtract(txtCurrentInventory.getValue()).compareTo(BigDecimal.ZERO) != 0) {
				InventoryMovement movement = new InventoryMovement();
				movement.setBeginningAmount(BigDecimal.ZERO);
				movement.setMovementDate(DateUtil.getDateOnly(new Date()));
				movement.setProductId(product.getProductId());
				movement.setMovementId(UUID.randomUUID());
				movement.setMovementAmount(txtAfterMovement.getValue().subtract(txtCurrentInventory.getValue()));
				product.setInventoryMovement(movement);
			}
		} else {
			if (txtAfterMovement.getValue().subtract(txtCurrentInventory.getValue()).compareTo(BigDecimal.ZERO) != 0) {
				InventoryMovement movement = new InventoryMovement();
				movement.setBeginningAmount(txtCurrentInventory.getValue());
				movement.setMovementDate(DateUtil.getDateOnly(new Date()));
				movement.setProductId(product.getProductId());
				movement.setMovementAmount(txtAfterMovement.getValue().subtract(txtCurrentInventory.getValue()));
				movement.setMovementId(UUID.randomUUID());
				product.setInventoryMovement(movement);
			}
		}
		
		// For window booking the windows are sorted with a comparator built on
		// DateUtil.isAfterTime, then given new ids, seq 1, 2, 3 in sorted order and the product
		// id. Only the last window gets flag -1, the others 0.
		if (rgrBookingMethod.getSelectedIndex() != 0) {
			Comparator<BookingWindow> comp = new Comparator<BookingWindow>() {

				@Override
				public int compare(BookingWindow o1, BookingWindow o2) {
					return DateUtil.isAfterTime(o1.getWindowTime(), o2.getWindowTime()) ? -1 : 1;
				}
			};
			
			bookingWindowModelList.sort(comp, true);
			
			
			int seq1 = 1;
			for (Object object1 : bookingWindowModelList) {
				BookingWindow booking = (BookingWindow) object1;
				booking.setProductId(product.getProductId());
				booking.setWindowId(UUID.randomUUID());
				booking.setSeq((long) seq1);
				seq1++;
			}
			
			int ind = 0;
			for (Object obj : bookingWindowModelList) {
				BookingWindow bookingWindow = (BookingWindow) obj;
				bookingWindow.setProductId(product.getProductId());
				
				if (bookingWindowModelList.size() - 1 == ind) {
					bookingWindow.setLastWindowFlag((short) -1);
				} else {
					bookingWindow.setLastWindowFlag((short) 0);
				}
				
				ind++;
			}
			
			product.setBookingWindows(bookingWindowModelList);
		} else {
			// Inventory booking submits an empty window list; clearing the shared model also
			// empties the investor grid.
			bookingWindowModelList.clear();
			product.setBookingWindows(bookingWindowModelList);
		}
		
		args.put("product", product);
		args.put("composer", "draritor.avantrade.fi.web.product.controller.FIProductRejectedConfirmComposer");
		args.put("rejectBy", arg.get("rejectBy"));
		args.put("AVMData", AVMData);
		
		// attributes for the confirmation page
		setArgumentForConfirmationPage(args);
		
		return args;
	}
	
	/**
	 * Display attributes for the confirmation page: label and raw value of each selected combo and
	 * radio, radio indexes, raw box values and the shared model lists. Option prices here are the
	 * displayed figures, not the divided values set on the product, and txtCouponRate carries
	 * initialRate.
	 */
	private void setArgumentForConfirmationPage(Map<String, Object> args) {
		args.put("txtSecurityCode", txtSecurityCode.getValue());
		args.put("txtSecurityName", txtSecurityName.getValue());
		
		if (ComponentValidation.isSelected(cmbIssuerName)) {
			args.put("cmbIssuerName", cmbIssuerName.getSelectedItem().getLabel());
			args.put("cmbIssuerNameValue", cmbIssuerName.getSelectedItem().getValue());
		}
		
		if(ComponentValidation.isSelected(cmbProductType)) {
			args.put("cmbProductType", cmbProductType.getSelectedItem().getLabel());
			args.put("cmbProductTypeValue", cmbProductType.getSelectedItem().getValue());
		}
		
		if(ComponentValidation.isSelected(cmbCurrency)) {
			args.put("cmbCurrency", cmbCurrency.getSelectedItem().getLabel());
			args.put("cmbCurrencyValue", cmbCurrency.getSelectedItem().getValue());
		}
		
		if(ComponentValidation.isSelected(cmbCustodyBank)) {
			args.put("cmbCustodyBank", cmbCustodyBank.getSelectedItem().getLabel());
			args.put("cmbCustodyBankValue", cmbCustodyBank.getSelectedItem().getValue());
		}
		
		if(ComponentValidation.isSelected(cmbInstrumentType)) {
			args.put("cmbInstrumentType", cmbInstrumentType.getSelectedItem().getLabel());
			args.put("cmbInstrumentTypeValue", cmbInstrumentType.getSelectedItem().getValue());
		}
		
		// The calculation type is added only when an item after the first is selected.
		if (cmbCalculationType.getSelectedIndex() > 0) {
			args.put("cmbCalculationType", cmbCalculationType.getSelectedItem().getLabel());
			args.put("cmbCalculationTypeValue", cmbCalculationType.getSelectedItem().getValue());
		}
		
		args.put("txtISINCode", txtISINCode.getValue());
		args.put("dtbIssuedDate", dtbIssuedDate.getValue());
		args.put("dtbFirstCouponDate", dtbFirstCouponDate.getValue());
		args.put("dtbMaturityDate", dtbMaturityDate.getValue());
		
		if(ComponentValidation.isSelected(cmbProductCategory)) {
			args.put("cmbProductCategory", cmbProductCategory.getSelectedItem().getLabel());
			args.put("cmbProductCategoryValue", cmbProductCategory.getSelectedItem().getValue());
		}
		
		args.put("txtExternalCode", txtExternalCode.getValue());
		
		if(ComponentValidation.isSelected(rgrSecurityType)) {
			args.put("rgrSecurityType", rgrSecurityType.getSelectedItem().getLabel());
			args.put("rgrSecurityTypeValue", rgrSecurityType.getSelectedItem().getValue());
			args.put("rgrSecurityTypeIndex", rgrSecurityType.getSelectedIndex());
		}
		
		if(ComponentValidation.isSelected(rgrActive)) {
			args.put("rgrActive", rgrActive.getSelectedItem().getLabel());
			args.put("rgrActiveValue", rgrActive.getSelectedItem().getValue());
			args.put("rgrActiveIndex", rgrActive.getSelectedIndex());
		}
		
		List<Checkbox> chkSegmentList = boxCustomerSegment.getChildren();
		for(Checkbox checkbox : chkSegmentList) {
			log.debug("checkbox : "+checkbox.getValue()+", "+checkbox.getLabel());
			if(checkbox.isChecked()) {
				UUID lookupId = UUID.fromString(checkbox.getValue());
				LookupDetail lookupDetail = getLookupDetailById(lookupId);
				// Each ticked segment adds an entry keyed and valued by its lookup code.
				args.put(lookupDetail.getLookupCode(), lookupDetail.getLookupCode());
			}
		}
		for (Citizenship citizen : Citizenship.values()) {
			Checkbox chks = (Checkbox) winFIProductTabRejected.getFellowIfAny("chkCustomerCitizenship"+citizen.getValue());
			if(chks.isChecked()) {
				args.put("chkCustomerCitizenship"+citizen.getValue(), BooleanStatus.Yes.getCode());
			}
			
		}
		
		if(ComponentValidation.isSelected(cmbBasisType)) {
			args.put("cmbBasisType", cmbBasisType.getSelectedItem().getLabel());
			args.put("cmbBasisTypeValue", cmbBasisType.getSelectedItem().getValue());
		}
		
		args.put("txtRating", txtRating.getValue());
		
		args.put("txtCallOptionPrice", txtCallOptionPrice.getValue());
		args.put("txtPutOptionPrice", txtPutOptionPrice.getValue());
		
		args.put("txtAmountPerUnit", txtAmountPerUnit.getValue());
		args.put("txtIncrementAmount", txtIncrementAmount.getValue());
		
		if(ComponentValidation.isSelected(rgrSellType)) {
			args.put("rgrSellType", rgrSellType.getSelectedItem().getLabel());
			args.put("rgrSellTypeValue", rgrSellType.getSelectedItem().getValue());
			args.put("rgrSellTypeIndex", rgrSellType.getSelectedIndex());
		}
		
		
		args.put("txtMaximumBuying", txtMaximumBuying.getValue());
		args.put("txtMinimumBuying", txtMinimumBuying.getValue());
		
		if(rgrCallOption.getSelectedIndex() != -1) {
			args.put("rgrCallOption", rgrCallOption.getSelectedItem().getLabel());
			args.put("rgrCallOptionValue", rgrCallOption.getSelectedItem().getValue());
			args.put("rgrCallOptionIndex", rgrCallOption.getSelectedIndex());
		}
		if(rgrPutOption.getSelectedIndex() != -1) {
			args.put("rgrPutOption", rgrPutOption.getSelectedItem().getLabel());
			args.put("rgrPutOptionValue", rgrPutOption.getSelectedItem().getValue());
			args.put("rgrPutOptionIndex", rgrPutOption.getSelectedIndex());
		}
		
		if(ComponentValidation.isSelected(rgrPrimaryMarket)) {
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
		
		args.put("txtSettlementAccountName", txtSettlementAccountName.getValue());
		args.put("txtSettlementAccount", txtSettlementAccount.getValue());
		args.put("txtTempSavingAccountName", txtTempSavingAccountName.getValue());
		args.put("txtTempSavingAccountNumber", txtTempSavingAccountNumber.getValue());
		args.put("txtFeeAccountName", txtFeeAccountName.getValue());
		args.put("txtFeeAccountNumber", txtFeeAccountNumber.getValue());
		
		if(ComponentValidation.isSelected(cmbSettlementDate)) {
			args.put("cmbSettlementDate", cmbSettlementDate.getSelectedItem().getLabel());
			args.put("cmbSettlementDateValue", cmbSettlementDate.getSelectedItem().getValue());
		}
				
		if(ComponentValidation.isSelected(cmbCouponType)) {
			args.put("cmbCouponType", cmbCouponType.getSelectedItem().getLabel());
			args.put("cmbCouponTypeValue", cmbCouponType.getSelectedItem().getValue());
		}
		
		if(ComponentValidation.isSelected(cmbCouponFrequency)) {
			args.put("cmbCouponFrequency", cmbCouponFrequency.getSelectedItem().getLabel());
			args.put("cmbCouponFrequencyValue", cmbCouponFrequency.getSelectedItem().getValue());
		}
		
		if(ComponentValidation.isSelected(cmbBenchmarkReference)) {
			args.put("cmbBenchmarkReference", cmbBenchmarkReference.getSelectedItem().getLabel());
			args.put("cmbBenchmarkReferenceValue", cmbBenchmarkReference.getSelectedItem().getValue());
		}
		
		args.put("txtCouponRate", initialRate);

		args.put("txtDefaultQuota", txtDefaultQuota.getValue());
		args.put("txtCustomerQuota", txtCustomerQuota.getValue());
		args.put("txtCurrentInventory", txtCurrentInventory.getValue());
		args.put("txtMovement", txtMovement.getValue());
		args.put("txtAfterMovement", txtAfterMovement.getValue());
		
		args.put("branchModelList", branchModelList);
		args.put("feeModelList", feeModelList);
		
		args.put("couponModelList", couponModelList);
		args.put("feeModelList", feeModelList);
		
		args.put("bookingWindowModelList", bookingWindowModelList);
		
		args.put("rgrBookingMethodValue", rgrBookingMethod.getSelectedItem().getValue());
		
	}
	
	/* FeeStructure */
	public void onClick$btnAddFeeStructure(Event event) {
		// Opens the fee popup in CREATE mode with an empty FeeStructure; the counter is reset
		// first because doAfterAddFeePopup re-renders the grid without creating a renderer.
		indexFee = 0;
		FeeStructure feeStructure = new FeeStructure();
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("caller", this);
		args.put("object", feeStructure);
		args.put("processName", ProcessName.CREATE);
		
		Component c = Executions.createComponents(ResourceHelper.getFiResource("zul.fiProductFeeStructurePopup"), winFIProductTabRejected, args);
		
		try {
			((Window)c).doModal();
		} catch (SuspendNotAllowedException e) {
			log.error(e.getMessage(), e);
		} catch (InterruptedException e) {
			log.error(e.getMessage(), e);
		}
	}
	
	@Override
	public void doAfterAddFeePopup(FeeStructure feeStructure) {
		if (feeStructure.getFeeStructureId() != null) {
			feeModelList.add(feeStructure);
			grdFee.setModel(feeModelList);
		}
	}
	
	/**
	 * Creating this renderer leaves indexFee as it is; the add button and doAfterEditFeePopup
	 * reset it before the grid renders again.
	 */
	protected SerializableRowRenderer createGridFeeRowRenderer() {
		return new SerializableRowRenderer() {
			
			private static final long serialVersionUID = 443442767233639646L;
			
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (FeeStructure) data);
			}
			
			// Each row shows the fee name as a link opening the structure through
			// Search.viewFIFeeStructure, its effective date or a blank cell, and an edit link; ind
			// is the row's position.
			private void renderDataRow(final Row row, final FeeStructure feeStructure) throws DraritorException {
				final Integer ind = indexFee;
				indexFee++;
				/* --------- Fee Structure --------- */
				A btnFee = new A(feeStructure.getFeeStructureName());
				btnFee.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

					private static final long serialVersionUID = -3469201089868355063L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						
						if (eventName.equals(Events.ON_CLICK)) {
							Map<String, Object> args = new HashMap<String, Object>();
							args.put("feeStructure", feeStructure);
							Search.viewFIFeeStructure(winFIProductTabRejected, args, feeStructure);
						}
					}
				});
				
				btnFee.setParent(row);
				
				/* --------- Effective Date --------- */
				
				log.debug("eff date : "+feeStructure.getEffectiveDate());
				if (feeStructure.getEffectiveDate() != null) {
					new Label(sdf.format(feeStructure.getEffectiveDate())).setParent(row);					
				} else {
					new Label().setParent(row);
				}
				
				/* ---------- Action ----------*/
				Div div = new Div();
				
				A btnEdit = new A(CommonFns.getLabel("lbl.common.edit"));
				btnEdit.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

					private static final long serialVersionUID = -6706094866786639598L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {
							// The edit popup receives the shared fee model, the row position, EDIT
							// as process name, the row object and this composer, and calls
							// doAfterEditFeePopup when done.
							Map<String, Object> args = new HashMap<String, Object>();
							args.put("feeModelList", feeModelList);
							args.put("feeStructure", feeStructure);
							args.put("ind", ind);
							args.put("processName", ProcessName.EDIT);
							args.put("caller", FIProductRejectedDetailComposer.this);
							args.put("object", feeStructure);
							Component c = Executions.createComponents(ResourceHelper.getFiResource("zul.fiProductFeeStructurePopup"), winFIProductTabRejected, args);
							
							try {
								((Window)c).doModal();
							} catch (SuspendNotAllowedException e) {
								log.error(e.getMessage(), e);
							} catch (InterruptedException e) {
								log.error(e.getMessage(), e);
							}
						}
					}
				});
				
				btnEdit.setParent(div);
				
				div.setParent(row);
			}
		};
	}
	
	@Override
	public void doAfterEditFeePopup()
	{
		indexFee = 0;
		grdFee.setModel(feeModelList);
	}
	
	public void onClick$btnSetMaximum(Event e)
	{
		// Fills maximum buying with the same ceiling the maximum checks use, so it passes the
		// ceiling check.
		txtMaximumBuying.setValue(MAX_AMOUNT_UNIT);
	}
	
	/**
	 * The window's OK event submits exactly as the submit button does.
	 */
	public void onOK$winFIProductTabRejected(Event e) {
		doSubmit();
	}
	
	/**
	 * Opens the booking popup in CREATE mode with the shared window list and an empty
	 * BookingWindow; results arrive through doAfterAddBookingPopup.
	 */
	public void onClick$btnAddWindowInformation(Event event) {
		indexBooking = 0;
		BookingWindow bookingWindow = new BookingWindow();
		
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("processName", ProcessName.CREATE);
		args.put("bookingWindowModelList", bookingWindowModelList);
		
		args.put("caller", this);
		args.put("object", bookingWindow);
		Component c = Executions.createComponents(ResourceHelper.getFiResource("zul.fiBookingWindowPopup"), winFIProductTabRejected, args);
		
		try {
			((Window)c).doModal();
		} catch (SuspendNotAllowedException e) {
			log.error(e.getMessage(), e);
		} catch (InterruptedException e) {
			log.error(e.getMessage(), e);
		}
	}
	
	public void onClick$rgrBookingMethod(Event event) {
		setrgrBookingMethod();
	}
	
	/**
	 * Index 0 enables movement entry and zeroes it; window booking copies current inventory into
	 * after-movement, locks movement at zero and enables adding windows. Current 1000 with
	 * movement 200 (after 1200) switched to windows shows after 1000. Switching back zeroes
	 * movement but leaves after-movement until the next change event.
	 */
	private void setrgrBookingMethod() {
		if (rgrBookingMethod.getSelectedIndex() == 0) {
			txtMovement.setDisabled(false);
			txtMovement.setValue(BigDecimal.ZERO);
			btnAddWindowInformation.setDisabled(true);
			lblAsteriksInventoryMovement.setVisible(true);
			capBookingWindowTitle.setLabel(capBookingWindowTitle.getLabel().replace("*", ""));
		} else {
			txtAfterMovement.setValue(txtCurrentInventory.getValue());
			txtMovement.setDisabled(true);
			txtMovement.setValue(BigDecimal.ZERO);
			btnAddWindowInformation.setDisabled(false);
			lblAsteriksInventoryMovement.setVisible(false);
			capBookingWindowTitle.setLabel(capBookingWindowTitle.getLabel() + " *");
		}
	}
	
	@Override
	public void doAfterAddBookingPopup(BookingWindow bookingWindow) {
		if (bookingWindow.getWindowTime() != null) {
			errInvestorListEmpty.setVisible(false);
			bookingWindowModelList.add(bookingWindow);
			grdInvestor.setRowRenderer(createGridBookingWindowRowRenderer());
			grdInvestor.setModel(bookingWindowModelList);
		}
	}
	
	@Override
	public void doAfterEditBookingPopup() {
		indexBooking = 0;
		grdInvestor.setModel(bookingWindowModelList);
	}
}
