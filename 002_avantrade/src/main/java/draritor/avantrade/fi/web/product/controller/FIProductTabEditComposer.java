/*
 * Drives the edit screen for an existing fixed-income product. doAfterCompose takes the Product
 * passed in the creation arguments, fills every tab's widgets from it, and wires grids for
 * coupons, fees, branch quotas and booking windows. Radio and list events switch which widgets are
 * enabled or marked required. Popups add or edit rows and report back through the three
 * implemented callback interfaces. Submit runs doValidate, has getArgs copy the widget values back
 * onto that same Product, and opens a confirmation page. Row counters shared between renderers and
 * event handlers are reset before the grids re-render, because row ids and positions depend on
 * them.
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
 * Fields named after component ids and handler methods named onEvent$componentId follow ZK's
 * forward-composer naming, so the page and this class are matched by name. Renaming either side
 * silently breaks the binding.
 */
public class FIProductTabEditComposer extends CommonComposer implements
		FIProductBranchQuotaPopupInterface, FIProductFeeStructurePopupInterface,
		FIProductAddBookingWindowPopupInterface {

	private static final long serialVersionUID = 8314398007982191450L;

	/**
	 * The root window is also the ID space that getFellowIfAny searches for the generated ids
	 * branchQuota<n> and chkCustomerCitizenship<value>. It is the parent of every popup this
	 * composer opens.
	 */
	private Window winFIProductTabEdit;

	/**
	 * This is the search container that holds this window. doAfterCompose registers the edit
	 * window with it, and onClick$btnBack returns to its search window.
	 */
	private MainWinFIProductSearch parent;

	private static final Logger log = LogManager.getLogger(FIProductTabEditComposer.class);

	/**
	 * This date format is shared by the coupon and fee row renderers to print period dates and
	 * effective dates.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateFormat());

	/**
	 * This message text is given to the hidden error label that sits under each branch quota box
	 * in the branch grid.
	 */
	private static final String errorBrachQuota = CommonFns.getLabel("msg.fi.product.productinformation.banchquotaempty");

	private static final String style = "color: red";

	/**
	 * The value is passed as the resource key to ResourceHelper.getFiResource when each date box's
	 * display format is set.
	 */
	private final static String DATE_FORMAT_PROPERTIES = FormatterUtil.getDateFormat();

	/**
	 * This resource key sets the display format of the amount, quota, inventory and option price
	 * boxes, including the per-row branch quota boxes.
	 */
	private final static String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";

	/**
	 * This resource key sets the format of both coupon rate boxes and of the static couponFormat
	 * used in the coupon grid.
	 */
	private final static String COUPON_FORMAT_PROPERTIES = "format.decimal.coupon";

	/**
	 * This is the upper bound used by the isInvalidMaxNumber checks on amount per unit, increment,
	 * minimum and maximum buying, both quotas and the movement. onClick$btnSetMaximum also writes
	 * it into maximum buying.
	 */
	private final static BigDecimal MAX_AMOUNT_UNIT = new BigDecimal("99999999999999999999.99");

	/**
	 * This single static formatter prints every coupon rate cell in the coupon grid, in the
	 * percent form held by couponModelList.
	 */
	private final static NumberFormat couponFormat = new DecimalFormat(
			ResourceHelper.getFiResource(COUPON_FORMAT_PROPERTIES));

	/**
	 * This is a null of static type BigDecimal, so Decimalbox.setValue is called through its
	 * BigDecimal overload when a price box is cleared.
	 */
	private final static BigDecimal NULL_DECIMAL = null;

	/** Product Information */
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
	/**
	 * Each radio's value is a ProductSecurityType code as a string, which getArgs parses back with
	 * Short.valueOf.
	 */
	private Radiogroup rgrSecurityType;

	/**
	 * Each radio's value is a BooleanStatus code as a string. The three option radiogroups below
	 * are built the same way.
	 */
	private Radiogroup rgrActive;

	/**
	 * Every child is a Checkbox whose value is a lookup detail UUID string. doValidate and getArgs
	 * cast the children list to Checkbox, so nothing else may be placed in this box.
	 */
	private Hbox boxCustomerSegment;
	/**
	 * Each checkbox gets the id chkCustomerCitizenship plus the Citizenship value, so getArgs and
	 * the confirmation arguments can find it by id.
	 */
	private Hbox boxCustomerCitizenship;

	/**
	 * onSelect$cmbInstrumentType shows this asterisk only for the coupon instrument type.
	 */
	private Label lblAsteriskFirstCouponDate;

	/** Business Rule */
	private Listbox cmbBasisType;
	private Label lblAsteriskBasisType;
	private Textbox txtRating;
	private Radiogroup rgrSellType;
	/**
	 * The amount, increment and buying limits are stored and shown unscaled, unlike the option
	 * prices and the coupon rate.
	 */
	private Decimalbox txtAmountPerUnit;
	private Decimalbox txtIncrementAmount;
	private Decimalbox txtMaximumBuying;
	private Decimalbox txtMinimumBuying;

	/**
	 * setOfferingDateComponent and doValidate branch on this group's selected index, so its radio
	 * order comes from BooleanStatus.values() and matters.
	 */
	private Radiogroup rgrPrimaryMarket;

	private Radiogroup rgrCallOption;
	private Radiogroup rgrPutOption;
	private DateboxRefined dtbOfferingStartDate;
	private DateboxRefined dtbOfferingEndDate;
	private DateboxRefined dtbAllotmentDate;
	private DateboxRefined dtbDistributionDate;
	private DateboxRefined dtbCallOptionDate;
	/**
	 * The option prices are shown multiplied by BondsConstant.ONE_HUNDREDS, and getArgs divides by
	 * the same constant when it saves them.
	 */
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
	/**
	 * The items run T+0 through T+N, and each item's value is the Integer day count that getArgs
	 * casts back.
	 */
	private Listbox cmbSettlementDate;

	private Label lblAsteriskOfferingStartDate;
	private Label lblAsteriskOfferingEndDate;

	private Label lblAsteriskAllotmentDate;
	private Label lblAsteriskDistributionDate;

	/** Coupon Schedule */
	private Listbox cmbCouponType;

	/**
	 * Item values are the CouponFrequency codes held as strings. onClick$btnGenerateCoupon parses
	 * them with Integer.parseInt and getArgs with Short.parseShort.
	 */
	private Listbox cmbCouponFrequency;
	private Listbox cmbBenchmarkReference;
	private Label lblAsteriskBenchRef;
	/**
	 * The box shows the rate in percent form, which is the stored fraction times multiplier. For
	 * example, 0.065 is shown as 6.5.
	 */
	private Decimalbox txtCouponRate;
	private Label lblAsteriskCouponRate;
	/**
	 * The manual coupon inputs are enabled only when the coupon type is fixed. The rate is typed
	 * in percent form and used as-is.
	 */
	private Decimalbox txtManualCouponRate;
	private DateboxRefined dtbManualFromCouponDate;
	private DateboxRefined dtbManualToCouponDate;
	private Button btnGenerateCoupon;

	private Button btnAddCoupon;
	/**
	 * This is the coupon grid's model. It is null for products that are not coupon instruments,
	 * and it is replaced whenever a schedule is generated or a manual coupon is added. Its rates
	 * are held in percent form.
	 */
	private ListModelList couponModelList;

	private Grid grdCoupon;

	/**
	 * This running counter numbers the coupon rows as they render. It must be 0 before a full
	 * re-render so numbering starts at 1.
	 */
	private int indexCoupon;

	/**
	 * The basis type code is captured when a schedule is generated and used by the coupon renderer
	 * to compute each row's day count.
	 */
	private short bssType;

	/**
	 * This counter gives each branch quota box the id branchQuota<n> in render order.
	 * doAfterAddBranchQuota, doValidate and getArgs find the boxes again by walking the model in
	 * the same order with their own counter.
	 */
	private int indexBranch;
	private ListModelList branchModelList;

	private Grid grdBranch;
	/**
	 * Both quota values are validated against the inventory only when the primary market index is
	 * 1. getArgs saves them only for a primary-market product.
	 */
	private Decimalbox txtDefaultQuota;
	private Decimalbox txtCustomerQuota;
	private Label lblAsteriskDefaultQuota;
	private Label lblAsteriskCustomerQuota;

	/**
	 * This counter records each booking row's render position, which the edit popup receives as
	 * "ind".
	 */
	private int indexBooking;

	/**
	 * Sales and Inventory
	 */
	private Decimalbox txtCurrentInventory;
	/**
	 * txtAfterMovement holds current inventory plus movement, as recomputed by
	 * onChange$txtMovement.
	 */
	private Decimalbox txtMovement;
	private Decimalbox txtAfterMovement;
	/**
	 * The radios come from BookingMethod. Index 0 enables inventory movement entry, and any other
	 * index enables booking windows instead.
	 */
	private Radiogroup rgrBookingMethod;
	private Grid grdInvestor;
	/**
	 * This is the booking window grid's model. getArgs sorts it, numbers it and hands it to the
	 * product, or clears it when index 0 is selected.
	 */
	private ListModelList bookingWindowModelList;
	private Button btnAddWindowInformation;
	private Label lblAsteriksInventoryMovement;
	/**
	 * setrgrBookingMethod appends " *" to this caption or strips asterisks from it, to mark
	 * whether booking windows are required.
	 */
	private Caption capBookingWindowTitle;

	/**
	 * Each error label is shown or hidden either directly or by a ComponentValidation helper that
	 * receives it. Within one field's checks, the sibling labels are hidden so that at most one
	 * message per field stays visible.
	 */
	private Label errSecurityCodeEmpty;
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

	/**
	 * These two labels report manual coupon dates that start on or before today, or that start
	 * after their end date.
	 */
	private Label errCouponFromDateLessThanCurrentDate;
	private Label errCouponFromDateGreaterThanToDate;

	/**
	 * These two labels report a manual coupon period whose start or end falls inside an existing
	 * period, or which spans one.
	 */
	private Label errCouponFromDateOverlap;
	private Label errCouponToDateOverlap;

	private Label errProductTypeEmpty;
	private Label errAmountPerUnitEmpty;
	private Label errAmountPerUnitNoNegative;
	private Label errAmountPerUnitGreaterThanInventory;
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
	private Label errAllotmentDateEmpty;
	private Label errDistributionDateEmpty;
	private Label errDistributionDateInvalid;
	private Label errAllotmentDateInvalid;
	private Label errFirstCouponDateInvalid;
	private Label errMaturityDateInvalid;
	private Label errPrimaryMarketEmpty;
	private Label errOfferingStartDateEmpty;
	private Label errOfferingEndDateEmpty;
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

	/**
	 * Additional validation
	 */

	private Label errAmountPerUnitMax;
	private Label errIncrementAmountMax;
	private Label errIncrementAmountGreaterThanInventory;
	private Label errMinimumBuyingMax;
	private Label errMinimumBuyingGreaterThanInventory;
	private Label errInvalidCouponRate;
	private Label errInvalidManualCouponRate;
	private Label errDefaultQuotaMax;
	private Label errDefaultQuotaGreaterThanInventory;
	private Label errCustomerQuotaMax;
	private Label errCustomerQuotaGreaterThanInventory;
	private Label errMovementMax;
	private Label errMaximumBuying;
	private Label errCouponRateNoNegative;
	private Label errManualCouponRateNoNegative;
	private Label errDefaultQuotaNoNegative;
	private Label errCustomerQuotaNoNegative;
	private Label errMovementNoNegative;

	private Label errCallOptionEmpty;
	private Label errCallOptionDateEmpty;
	private Label errCallOptionPriceEmpty;
	private Label errCallOptionPriceNoNegative;
	private Label errPutOptionEmpty;
	private Label errPutOptionDateEmpty;
	private Label errPutOptionPriceEmpty;
	private Label errPutOptionPriceNoNegative;

	private Label errBenchmarkReferenceEmpty;

	private Label errCouponRateEmpty;
	private Label errInvestorListEmpty;
	private Label errEmptyFeeStructure;

	private Label errMovementEmpty;
	private Label errCommonError;

	/**
	 * This label is shown when the branch quotas entered in the grid add up to more than the
	 * default quota.
	 */
	private Label errCompareDefaultBranchQuota;
	private Label errNullDefaultQuota;
	private Label errNullCustomerQuota;

	/**
	 * This rate is written to Product.couponRate in getArgs. It is held as a fraction, not in the
	 * percent form shown on screen.
	 */
	private BigDecimal initialRate;
	/**
	 * This factor converts between the stored fraction and the percent shown on screen. For
	 * example, 0.065 times 100 is 6.5, and 6.5 divided by 100 is 0.065 exactly.
	 */
	private final BigDecimal multiplicand = new BigDecimal(100);

	/**
	 * This is the inventory already used, as reported by the engine for products booked by
	 * inventory. It is added to the displayed current inventory and to the bound on the default
	 * quota.
	 */
	private BigDecimal usedInventory;

	private int indexFee;
	/**
	 * The value is parsed from the PRODUCT_CATEGORY_STATUS system parameter. A value of 0 hides
	 * the product category row and skips its required check.
	 */
	private int prodCatStat;

	private Grid grdFee;
	/**
	 * This is the fee grid's model. doValidate requires at least one row, and getArgs hands the
	 * list itself to the product.
	 */
	private ListModelList feeModelList;

	private boolean btnGenerateCouponClicked = false;

	private Row rowProductCategory;

	/**
	 * The init steps run in a fixed order. initProductInfo fills the instrument type list that
	 * initCoupon's synthetic selection reads. initBusinessRule builds the booking radios before
	 * initInventory selects among them. initValidate runs last so that its locks override the
	 * enabling done by coupon setup.
	 */
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The cast assumes this window sits directly inside a MainWinFIProductSearch. Registering
		// the edit window lets that container switch between search and edit.
		parent = (MainWinFIProductSearch) winFIProductTabEdit.getParent();
		parent.setWinEdit(winFIProductTabEdit);

		// `arg` is the creation-argument map. getArgs later fetches and mutates this same Product
		// instance.
		Product product = (Product) arg.get("product");

		dtbIssuedDate.setFormat(ResourceHelper.getFiResource(DATE_FORMAT_PROPERTIES));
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

		// With no product, none of the widgets are filled and the model lists stay null.
		if (product != null) {
			initProductInfo(product);
			initBusinessRule(product);
			// Only coupon instruments populate the coupon tab. For other instruments
			// couponModelList stays null, and onClick$btnSubmit checks for that before
			// auto-generating.
			if (product.getInstrumentType() == InstrumentType.COUPON.getCode()) {
				initCoupon(product);
			}
			initFee(product);
			initBranchAndQuota(product);
			initInventory(product);
			initValidate();

			// initialRate keeps the product's stored rate unscaled, unlike the ×100 value shown in
			// txtCouponRate. onClick$btnGenerateCoupon later replaces it with the text box value
			// divided by 100.
			// getArgs writes whichever value is current back to the product.
			initialRate = product.getCouponRate();
			if (initialRate == null) {
				initialRate = BigDecimal.ZERO;
			}

		}

		// The system parameter must exist and hold an integer, otherwise Integer.parseInt throws
		// and the screen fails to compose.
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");

		SysParam productCategoryStatus = refEngine.getSysParamById(SysParamId.PRODUCT_CATEGORY_STATUS);
		prodCatStat = Integer.parseInt(productCategoryStatus.getParamValue());

		if (prodCatStat == 0) {
			rowProductCategory.setVisible(false);
		}

	}

	/**
	 * Fills the product-information widgets. Each list, radio and checkbox set is built from
	 * reference data and preselects the entry matching the value stored on the product.
	 */
	private void initProductInfo(Product product) throws DraritorException {

		log.debug("initProductInfo : " + product.getCustodyId());

		txtSecurityCode.setValue(product.getProductCode());
		txtSecurityName.setValue(product.getProductName());
		txtISINCode.setValue(product.getIsinCode());
		dtbIssuedDate.setValue(product.getIssuedDate());
		// The first coupon date is optional. The other dates are set directly, so a null stored
		// value leaves the box empty.
		if (product.getFirstCouponDate() != null) {
			dtbFirstCouponDate.setValue(product.getFirstCouponDate());
		}
		dtbMaturityDate.setValue(product.getMaturityDate());

		txtExternalCode.setValue(product.getExternalCode());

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

	}

	/**
	 * Loads the business-rule widgets. The render calls at the end do more than fill choices,
	 * because three of them immediately enable, disable or clear dependent widgets.
	 */
	private void initBusinessRule(Product product) throws DraritorException {

		txtRating.setValue(product.getRating());

		txtAmountPerUnit.setValue(product.getAmountPerUnit());
		txtIncrementAmount.setValue(product.getIncrementAmount());
		txtMinimumBuying.setValue(product.getMinBuying());
		txtMaximumBuying.setValue(product.getMaxBuying());

		// The option price is shown scaled by BondsConstant.ONE_HUNDREDS. A product with no price
		// leaves the box empty.
		if (product.getCallOptionPrice() != null) {
			txtCallOptionPrice.setValue(product.getCallOptionPrice().multiply(BondsConstant.ONE_HUNDREDS));
		}
		if (product.getPutOptionPrice() != null) {
			txtPutOptionPrice.setValue(product.getPutOptionPrice().multiply(BondsConstant.ONE_HUNDREDS));
		}

		txtSettlementAccountName.setValue(product.getSettlementAccountName());
		txtSettlementAccount.setValue(product.getSettlementAccount());
		txtTempSavingAccountName.setValue(product.getTempSavingAccountName());
		txtTempSavingAccountNumber.setValue(product.getTempSavingAccountNo());
		txtFeeAccountName.setValue(product.getFeeAccountName());
		txtFeeAccountNumber.setValue(product.getFeeAccountNo());

		// These dates are loaded before renderPrimaryMarket runs. If the primary market radio ends
		// at index 0, setOfferingDateComponent clears them again.
		if (product.getOfferingStartDate() != null) {
			dtbOfferingStartDate.setValue(product.getOfferingStartDate());
		}
		if (product.getOfferingEndDate() != null) {
			dtbOfferingEndDate.setValue(product.getOfferingEndDate());
		}
		if (product.getAllotmentDate() != null) {
			dtbAllotmentDate.setValue(product.getAllotmentDate());
		}
		if (product.getDistributionDate() != null) {
			dtbDistributionDate.setValue(product.getDistributionDate());
		}
		// setCallOptionComponent and setPutOptionComponent run after these loads and clear the
		// date and price again when their radio sits at index 0.
		if (product.getCallOptionDate() != null) {
			dtbCallOptionDate.setValue(product.getCallOptionDate());
		}
		if (product.getPutOptionDate() != null) {
			dtbPutOptionDate.setValue(product.getPutOptionDate());
		}

		// The booking method radios must exist before renderPrimaryMarket, because
		// setOfferingDateComponent selects and disables rgrBookingMethod items by index.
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
	 * Adds one item per AccruedCalculationType, labelled by its value and carrying its code. It
	 * selects the item whose code equals the stored type, and a null stored type leaves nothing
	 * selected.
	 */
	private void renderCalculationType(Listbox listbox, Short calculationType) {

		for (AccruedCalculationType accruedCalculationType : AccruedCalculationType.values()) {
			Listitem listitem = new Listitem(accruedCalculationType.getValue(), accruedCalculationType.getCode());
			listitem.setParent(cmbCalculationType);

			if (calculationType != null && accruedCalculationType.getCode() == calculationType) {
				listbox.setSelectedItem(listitem);
			}
		}

	}

	/**
	 * Requires product.getCouponRate() to be non-null, because it is multiplied directly. For
	 * example, a stored 0.065 is shown as 6.5.
	 */
	private void initCoupon(Product product) throws DraritorException {

		txtCouponRate.setValue(product.getCouponRate().multiply(multiplicand));
		renderCouponType(cmbCouponType, product.getCouponType());
		renderCouponFrequency(cmbCouponFrequency, product.getCouponFrequency());
		renderBenchmarkReference(cmbBenchmarkReference, product.getBenchmarkId());

		List<Coupon> listCoupon = new ArrayList<Coupon>();
		if (!product.getCoupons().isEmpty()) {
			for (Coupon coupon : product.getCoupons()) {
				// Each loaded coupon's rate is scaled in place to the same percent form that
				// generated and manual rows use, so the grid and getArgs treat all rows alike.
				coupon.setCouponRate(coupon.getCouponRate().multiply(multiplicand));
				listCoupon.add(coupon);
			}
		}

		// The rows are ordered by start date ascending, and every loaded coupon needs a non-null
		// dateFrom for the comparison.
		Collections.sort(listCoupon, new SerializableComparator<Coupon>() {

			private static final long serialVersionUID = -3257014570049636606L;

			@Override
			public int compare(Coupon o1, Coupon o2) {
				return o1.getDateFrom().compareTo(o2.getDateFrom());
			}
		});

		couponModelList = new ListModelList(listCoupon);
		grdCoupon.setModel(couponModelList);
		grdCoupon.setRowRenderer(createGridCouponRowRenderer());

		// The two handlers are called directly with synthetic events so the enable and asterisk
		// rules apply to the loaded selections. Neither handler reads the event.
		onSelect$cmbInstrumentType(new Event("onClick"));
		onSelect$cmbCouponType(new Event("onClick"));

	}

	/**
	 * A null or empty fee list gives an empty model. doValidate then reports it, because at least
	 * one fee structure is required.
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
	 * product.getBranchQuotas() must be non-null. The quota rows keep their stored values, which
	 * the renderer copies into each row's box.
	 */
	private void initBranchAndQuota(Product product) {

		branchModelList = new ListModelList();
		if (!product.getBranchQuotas().isEmpty()) {
			branchModelList.addAll(product.getBranchQuotas());
		}
		grdBranch.setModel(branchModelList);
		grdBranch.setRowRenderer(createGridBranchQuotaRowRenderer());

		txtDefaultQuota.setValue(product.getDefaultQuota());
		txtCustomerQuota.setValue(product.getCustomerQuota());
	}

	/**
	 * One radio is added per BookingMethod. Each radio's label is resolved with CommonFns.getLabel
	 * and its value is the code as a string. initInventory overrides the selection by index
	 * afterwards.
	 */
	private void renderBookingMethod(Short bookingMethodValue) {
		for (BookingMethod bookingMethod : BookingMethod.values()) {
			Radio radio = new Radio(CommonFns.getLabel(bookingMethod.getValue()));
			radio.setValue(Integer.toString(bookingMethod.getCode()));
			radio.setParent(rgrBookingMethod);
			if (bookingMethod.getCode() == bookingMethodValue) {
				rgrBookingMethod.setSelectedItem(radio);
			}
		}

	}

	/**
	 * For products booked by inventory, the shown current inventory is the stored inventory plus
	 * the used inventory from the engine. For example, 1,000 plus 250 gives 1,250. For other
	 * methods both parts are zero. If the engine call fails, the error is logged and the used part
	 * stays 0.
	 */
	private void initInventory(Product product) {
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("FIReferenceLookupEngine");
		BigDecimal currentInventory = product.getCurrentInventory();

		if (currentInventory != null) {
			usedInventory = BigDecimal.ZERO;

			if (product.getBookingMethod() == BookingMethod.INVENTORY.getCode()) {
				try {
					usedInventory = fiReferenceLookupEngine.getUsedInventory(product.getProductId());
				} catch (DraritorException e) {
					log.error(e.getMessage(), e);
				}
			} else {
				currentInventory = BigDecimal.ZERO;

			}

			// Index 0 is selected first regardless of the stored method. Products that have
			// booking windows are switched to index 1 below.
			rgrBookingMethod.setSelectedIndex(0);
			txtCurrentInventory.setValue(currentInventory.add(usedInventory));
		}

		// usedInventory is assigned only in the branch above, so it may still be null here.
		log.debug("used inventory: " + usedInventory);

		// The movement starts at zero, and the handler is called directly so that txtAfterMovement
		// starts equal to the current inventory.
		txtMovement.setValue(BigDecimal.ZERO);
		onChange$txtMovement();

		bookingWindowModelList = new ListModelList();
		// Booking windows are loaded only for products not booked by inventory. Otherwise the grid
		// stays without a model or renderer until a popup adds a window.
		if (!product.getBookingWindows().isEmpty()) {
			if (product.getBookingMethod() != BookingMethod.INVENTORY.getCode()) {
				bookingWindowModelList.addAll(product.getBookingWindows());
				grdInvestor.setModel(bookingWindowModelList);
				grdInvestor.setRowRenderer(createGridBookingWindowRowRenderer());
				rgrBookingMethod.setSelectedIndex(1);
			}
		}
		// This applies the enable and asterisk state for whichever booking index is now selected,
		// and it zeroes the movement again.
		setrgrBookingMethod();

	}

	/**
	 * Locks fields whose dates have been reached. When today is on or after the issued date, the
	 * issued and maturity dates and all coupon-setup widgets are disabled. The first coupon date
	 * is locked once it is reached. dtbIssuedDate must hold a value, because Date.before(null)
	 * throws a NullPointerException.
	 */
	private void initValidate() {

		// Disable instrument type
		cmbInstrumentType.setDisabled(true);

		if (!new Date().before(dtbIssuedDate.getValue())) {
			dtbIssuedDate.setDisabled(true);
			dtbMaturityDate.setDisabled(true);
			setCouponAccess(true);
		}

		if (dtbFirstCouponDate.getValue() != null) {
			if (!new Date().before(dtbFirstCouponDate.getValue())) {
				dtbFirstCouponDate.setDisabled(true);
			}
		}
	}

	/**
	 * Lists the product types for SecurityType.FIXED_INCOME, labelled by name and carrying their
	 * UUID, and preselects the product's type.
	 */
	private void renderProductType(Listbox listbox, UUID productTypeID) {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");

		List<ProductType> productTypes = null;
		try {
			productTypes = refEngine.getProductTypesBySecurityType(SecurityType.FIXED_INCOME);
		} catch (DraritorException e) {
			log.error(e.getMessage(), e);
		}

		for (ProductType productType : productTypes) {
			Listitem listitem = new Listitem();
			listitem.setLabel(productType.getProductTypeName());
			listitem.setValue(productType.getProductTypeId());
			listitem.setParent(listbox);
			if (productType.getProductTypeId().equals(productTypeID)) {
				listbox.setSelectedItem(listitem);
			}
		}
	}

	/**
	 * Lists every bond issuer by name with its UUID as the value. A null stored issuer id selects
	 * nothing.
	 */
	private void renderIssuerName(Listbox listbox, UUID bondIssuerId) throws DraritorException {

		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("FIReferenceLookupEngine");
		List<BondIssuer> bondIssuers = fiReferenceLookupEngine.listBondIssuer();
		for (BondIssuer bondIssuer : bondIssuers) {
			Listitem listitem = new Listitem();
			listitem.setLabel(bondIssuer.getBondIssuerName());
			listitem.setValue(bondIssuer.getBondIssuerId());
			listitem.setParent(listbox);
			if (bondIssuer.getBondIssuerId().equals(bondIssuerId)) {
				listbox.setSelectedItem(listitem);
			}
		}

	}

	/**
	 * Item values are currency code strings. getArgs stores the selected value's toString back on
	 * the product.
	 */
	private void renderCurrencies(Listbox listbox, String currencyCode) throws DraritorException {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		List<Currency> currencies = refEngine.getCurrencies();
		for (Currency currency : currencies) {
			Listitem listitem = new Listitem();
			listitem.setLabel(currency.getCurrencyName());
			listitem.setValue(currency.getCurrencyCode());
			listitem.setParent(listbox);
			if (currency.getCurrencyCode().equals(currencyCode)) {
				listbox.setSelectedItem(listitem);
			}
		}
	}

	/**
	 * Lists the custodians by full name, with custodyId as each item's value.
	 */
	private void renderCustodyBank(Listbox listbox, UUID custodyId) throws DraritorException {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		List<Custodian> custodians = refEngine.getCustodians();
		for (Custodian custodian : custodians) {
			Listitem listitem = new Listitem();
			listitem.setLabel(custodian.getFullName());
			listitem.setValue(custodian.getCustodyId());
			listitem.setParent(listbox);
			if (custodian.getCustodyId().equals(custodyId)) {
				listbox.setSelectedItem(listitem);
			}
		}
	}

	/**
	 * Lists every InstrumentType. The list is later disabled by initValidate, so the instrument
	 * type cannot change while editing.
	 */
	private void renderInstrumentType(Listbox listbox, Short instrumentCode) {

		for (InstrumentType instrumentType : InstrumentType.values()) {
			Listitem listitem = new Listitem();
			listitem.setLabel(instrumentType.getValue());
			listitem.setValue(instrumentType.getCode());
			listitem.setParent(listbox);
			if (instrumentType.getCode() == instrumentCode) {
				listbox.setSelectedItem(listitem);
			}
		}
	}

	/**
	 * Item values are the lookup detail UUIDs from the PRODUCT_CATEGORY lookup.
	 */
	private void renderProductCategory(Listbox listbox, UUID productCategory) throws DraritorException {

		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		List<LookupDetail> lookupDetails = refEngine.getLookupByCategory(LookupCategory.PRODUCT_CATEGORY);

		for (LookupDetail lookupDetail : lookupDetails) {
			Listitem listitem = new Listitem();
			listitem.setValue(lookupDetail.getLookupDtlId());
			listitem.setLabel(lookupDetail.getLookupValue());
			listitem.setParent(listbox);
			if (lookupDetail.getLookupDtlId().equals(productCategory)) {
				listbox.setSelectedItem(listitem);
			}
		}

	}

	private void renderSecurityType(Radiogroup radiogroup, Short securityType) {

		for (ProductSecurityType fiProductSecurityType : ProductSecurityType.values()) {
			Radio radio = new Radio();
			radio.setLabel(fiProductSecurityType.getValue());
			radio.setValue(String.valueOf(fiProductSecurityType.getCode()));
			radio.setParent(radiogroup);
			if (fiProductSecurityType.getCode() == securityType) {
				radiogroup.setSelectedItem(radio);
			}
		}
	}

	private void renderStatusActive(Radiogroup radiogroup, Short statusActive) {
		for (BooleanStatus booleanStatus : BooleanStatus.values()) {
			Radio radio = new Radio();
			radio.setLabel(booleanStatus.toString());
			radio.setValue(String.valueOf(booleanStatus.getCode()));
			radio.setParent(radiogroup);
			if (booleanStatus.getCode() == statusActive) {
				radiogroup.setSelectedItem(radio);
			}
		}
	}

	/**
	 * Adds one checkbox per CUSTOMER_SEGMENT lookup. A box is checked when the product's segments
	 * contain the same lookup id, so the product's list must be non-null. The checkbox value is
	 * the UUID string that getArgs parses with UUID.fromString.
	 */
	private void renderCustomerSegment(Hbox box, List<LookupDetail> customerSegments) throws DraritorException {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		List<LookupDetail> lookupDetails = refEngine.getLookupByCategory(LookupCategory.CUSTOMER_SEGMENT);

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
	 * Only the WNA and WNI constants map to the product's foreign and domestic flags. Any other
	 * Citizenship constant gets a checkbox that starts unchecked.
	 */
	private void renderCustomerCitizenship(Hbox box, Product product) {
		for (Citizenship citizen : Citizenship.values()) {
			Checkbox checkbox = new Checkbox();
			checkbox.setLabel(citizen.getValue());
			checkbox.setValue(Short.toString(citizen.getCode()));
			checkbox.setId("chkCustomerCitizenship" + citizen.getValue());
			checkbox.setParent(box);

			if (citizen.getCode() == Citizenship.WNA.getCode()) {
				if (product.getAllowForeignFlag() == BooleanStatus.Yes.getCode()) {
					checkbox.setChecked(true);
				} else {
					checkbox.setChecked(false);
				}
			} else if (citizen.getCode() == Citizenship.WNI.getCode()) {
				if (product.getAllowDomesticFlag() == BooleanStatus.Yes.getCode()) {
					checkbox.setChecked(true);
				} else {
					checkbox.setChecked(false);
				}
			}
		}
	}

	/**
	 * Lists every BasisType, and a null stored code selects nothing.
	 */
	private void renderBasisType(Listbox listbox, Short basisTypeCode) {
		for (BasisType basisType : BasisType.values()) {
			Listitem listitem = new Listitem();
			listitem.setLabel(basisType.getValue());
			listitem.setValue(basisType.getCode());
			listitem.setParent(listbox);
			if (basisTypeCode != null) {
				if (basisType.getCode() == basisTypeCode) {
					listbox.setSelectedItem(listitem);
				}
			}
		}

	}

	private void renderSellType(Radiogroup radiogroup, Short sellTypeCode) {
		for (SellType sellType : SellType.values()) {
			Radio radio = new Radio();
			radio.setLabel(sellType.getValue());
			radio.setValue(String.valueOf(sellType.getCode()));
			radio.setParent(radiogroup);
			if (sellType.getCode() == sellTypeCode) {
				radiogroup.setSelectedItem(radio);
			}
		}
	}

	/**
	 * After the radios are built, setOfferingDateComponent applies the offering-date rules to the
	 * loaded selection.
	 */
	private void renderPrimaryMarket(Radiogroup radiogroup, Short primaryMarketCode) {
		for (BooleanStatus booleanStatus : BooleanStatus.values()) {
			Radio radio = new Radio();
			radio.setLabel(booleanStatus.toString());
			radio.setValue(String.valueOf(booleanStatus.getCode()));
			radio.setParent(radiogroup);
			if (booleanStatus.getCode() == primaryMarketCode) {
				radiogroup.setSelectedItem(radio);
			}
		}

		setOfferingDateComponent();
	}

	private void renderCallOption(Radiogroup radiogroup, Short callOption) {

		for (BooleanStatus booleanStatus : BooleanStatus.values()) {
			Radio radio = new Radio();
			radio.setLabel(booleanStatus.toString());
			radio.setValue(String.valueOf(booleanStatus.getCode()));
			radio.setParent(radiogroup);
			if (booleanStatus.getCode() == callOption) {
				radiogroup.setSelectedItem(radio);
			}
		}

		setCallOptionComponent();
	}

	private void renderPutOption(Radiogroup radiogroup, Short putOption) {
		for (BooleanStatus booleanStatus : BooleanStatus.values()) {
			Radio radio = new Radio();
			radio.setLabel(booleanStatus.toString());
			radio.setValue(String.valueOf(booleanStatus.getCode()));
			radio.setParent(radiogroup);
			if (booleanStatus.getCode() == putOption) {
				radiogroup.setSelectedItem(radio);
			}
		}

		setPutOptionComponent();
	}

	/**
	 * When index 0 is selected, the four offering-related dates are disabled and cleared and their
	 * asterisks and the quota asterisks are hidden. When another index is selected, or none (-1),
	 * they are enabled and marked. In both cases the booking method is forced back to index 0. The
	 * second booking radio is enabled only in the index-0 case, and rgrBookingMethod must already
	 * hold at least two radios.
	 */
	private void setOfferingDateComponent() {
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

			lblAsteriskDefaultQuota.setVisible(false);
			lblAsteriskCustomerQuota.setVisible(false);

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

			lblAsteriskDefaultQuota.setVisible(true);
			lblAsteriskCustomerQuota.setVisible(true);

			rgrBookingMethod.setSelectedIndex(0);
			rgrBookingMethod.getItemAtIndex(1).setDisabled(true);
		}

		// The movement and booking-window widgets must follow the booking method that was just
		// forced to index 0.
		setrgrBookingMethod();

	}

	/**
	 * At index 0 the call option date and price are disabled and cleared, so toggling back to
	 * another index loses any previously entered values.
	 */
	private void setCallOptionComponent() {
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
	 * The three radiogroup handlers reapply the same enable and clear rules that the render
	 * methods apply on load.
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
	 * Builds items T+0 through T+N inclusive, where N is MAX_SETTLEMENT_PERIOD. For example, N = 3
	 * gives the four items T+0, T+1, T+2 and T+3. If the parameter is missing, the list stays
	 * empty and doValidate reports it.
	 */
	private void renderSettlementDate(Listbox listbox, Integer settlementCode) throws DraritorException {

		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");

		SysParam sysParam = null;
		sysParam = refEngine.getSysParamById(SysParamId.MAX_SETTLEMENT_PERIOD);

		if (sysParam != null) {
			for (int i = 0; i <= Integer.parseInt(sysParam.getParamValue()); i++) {
				Listitem listitem = new Listitem();
				listitem.setValue(i);
				listitem.setLabel("T+" + i);
				listitem.setParent(cmbSettlementDate);
				if (i == settlementCode) {
					listbox.setSelectedItem(listitem);
				}
			}
		}

	}

	private void renderCouponType(Listbox listbox, Short couponTypeCode) {
		for (CouponType couponType : CouponType.values()) {
			Listitem listitem = new Listitem();
			listitem.setLabel(couponType.getValue());
			listitem.setValue(couponType.getCode());
			listitem.setParent(listbox);
			if (couponTypeCode != null) {
				if (couponType.getCode() == couponTypeCode) {
					listbox.setSelectedItem(listitem);
				}
			}
		}

	}

	/**
	 * The match compares string forms, because the item values are strings while the stored
	 * frequency is a Short.
	 */
	private void renderCouponFrequency(Listbox listbox, Short couponFreqCode) {
		log.debug("couponFreqCode : " + couponFreqCode);
		for (CouponFrequency couponFrequency : CouponFrequency.values()) {
			Listitem listitem = new Listitem();
			listitem.setLabel(couponFrequency.getValue());
			listitem.setValue(String.valueOf(couponFrequency.getCode()));
			listitem.setParent(listbox);
			if (couponFreqCode != null) {
				if (String.valueOf(couponFrequency.getCode()).equals(String.valueOf(couponFreqCode))) {
					listbox.setSelectedItem(listitem);
				}

			}

		}

	}

	/**
	 * Each item is labelled with the benchmark name and carries the benchmark UUID, which getArgs
	 * casts back.
	 */
	private void renderBenchmarkReference(Listbox listbox, UUID benchmarkId) throws DraritorException {

		ProductEngine productEngine = (ProductEngine) ContextHelper.getApplicationContext()
				.getBean("FIProductEngine");
		List<InterestBenchmark> interestBenchmarks = productEngine.loadInterestBenchmarkForListBox("");

		for (InterestBenchmark interestBenchmark : interestBenchmarks) {
			Listitem listitem = new Listitem(interestBenchmark.getBenchmarkName(), interestBenchmark.getBenchmarkId());
			listitem.setParent(cmbBenchmarkReference);

			if (interestBenchmark.getBenchmarkId().equals(benchmarkId)) {
				listbox.setSelectedItem(listitem);
			}
		}

	}

	/**
	 * The branch renderer calls this once per rendered row, so the code and name shown come from
	 * this lookup rather than from the BranchQuota fields.
	 */
	private Branch getBranchById(UUID branchId) throws DraritorException {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		return refEngine.getBranchById(branchId);
	}

	/**
	 * Passing true disables the coupon-setup widgets and passing false enables them. Callers that
	 * enable call setCouponRate afterwards, because the benchmark and rate enabling depend on the
	 * coupon type.
	 */
	private void setCouponAccess(boolean flag) {
		cmbBasisType.setDisabled(flag);
		cmbCouponFrequency.setDisabled(flag);
		cmbCouponType.setDisabled(flag);
		cmbCouponFrequency.setDisabled(flag);
		cmbBenchmarkReference.setDisabled(flag);
		cmbCalculationType.setDisabled(flag);
		dtbFirstCouponDate.setDisabled(flag);
		txtCouponRate.setDisabled(flag);
		btnGenerateCoupon.setDisabled(flag);
	}

	/**
	 * A fixed coupon type requires and enables the rate and disables the benchmark. Any other
	 * selected type requires the benchmark and disables the rate. With no type selected, both are
	 * disabled and neither is marked.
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
	 * couponModelList must be non-null here, which holds when the coupon tab was initialised.
	 */
	private void clearCouponScheduleList() {
		couponModelList.clear();
	}

	/**
	 * A coupon instrument shows the asterisks, enables the coupon widgets and then applies the
	 * coupon-type rules. Any other selection disables those widgets and empties the schedule.
	 */
	public void onSelect$cmbInstrumentType(Event event) {

		if (ComponentValidation.isSelected(cmbInstrumentType) && cmbInstrumentType.getSelectedItem().getValue()
				.equals(InstrumentType.COUPON.getCode())) {

			lblAsteriskFirstCouponDate.setVisible(true);
			lblAsteriskBasisType.setVisible(true);

			setCouponAccess(false);
			setCouponRate();
		} else {

			lblAsteriskFirstCouponDate.setVisible(false);
			lblAsteriskBasisType.setVisible(false);

			setCouponAccess(true);
			clearCouponScheduleList();

			btnGenerateCouponClicked = false;
		}
	}

	/**
	 * The overlap and ordering labels belong to manual entry, so they are hidden before a whole
	 * new schedule is generated.
	 */
	public void onClick$btnGenerateCoupon(Event event) {

		errCouponFromDateOverlap.setVisible(false);
		errCouponToDateOverlap.setVisible(false);
		errCouponFromDateGreaterThanToDate.setVisible(false);
		if (validateDataCoupon()) {
			indexCoupon = 0;
			boolean maturityScheduleMode = false;
			// The cast is safe here because validateDataCoupon has confirmed that a basis type
			// item is selected.
			bssType = (Short) cmbBasisType.getSelectedItem().getValue();

			if (cmbCouponType.getSelectedItem() != null && cmbCouponType.getSelectedItem().getValue() != null
					&& cmbCouponType.getSelectedItem().getValue().equals(CouponType.FIXED.getCode())) {
				// For a fixed coupon the box value is converted to a fraction. For example, 6.5
				// divided by 100 is 0.065, and division by 100 always terminates. Other coupon
				// types use a rate of zero.
				initialRate = txtCouponRate.getValue().divide(multiplicand);
			} else {
				initialRate = BigDecimal.ZERO;
			}

			if (ComponentValidation.isSelected(cmbCouponFrequency)) {
				int periode = Integer.parseInt(cmbCouponFrequency.getSelectedItem().getValue().toString());
				// The schedule is built from the issued, first coupon and maturity dates with the
				// rate passed back in percent form, so the generated rows match the percent form
				// of the grid.
				List<Coupon> coupons = CouponScheduleUtil.getCouponSchedule(dtbIssuedDate.getValue(),
						dtbFirstCouponDate.getValue(), dtbMaturityDate.getValue(), periode, initialRate.multiply(multiplicand),
						maturityScheduleMode);

				// Replacing the model together with a fresh renderer resets indexCoupon, so row
				// numbers restart at 1.
				couponModelList = new ListModelList(coupons);
				grdCoupon.setModel(couponModelList);
				grdCoupon.setRowRenderer(createGridCouponRowRenderer());

				btnGenerateCouponClicked = true;

			}
		}

	}

	/**
	 * Checks manual coupon entry. The rate must be present, at most 100 and not negative. Both
	 * dates must be present, the start must be after today and no later than the end, and the
	 * period must not overlap an existing row. Periods that only touch pass. For example, with an
	 * existing row from day 10 to day 40, a row from day 40 to day 70 passes and one from day 20
	 * to day 50 fails.
	 */
	private boolean validateAddCoupon() {
		errCouponFromDateOverlap.setVisible(false);
		errCouponToDateOverlap.setVisible(false);
		errCouponFromDateGreaterThanToDate.setVisible(false);

		// A missing rate returns false with every rate message hidden.
		if (txtManualCouponRate.getValue() == null) {
			errInvalidManualCouponRate.setVisible(false);
			errManualCouponRateNoNegative.setVisible(false);
			return false;
		} else if (txtManualCouponRate.getValue().compareTo(new BigDecimal(100)) > 0) {
			errInvalidManualCouponRate.setVisible(true);
			errManualCouponRateNoNegative.setVisible(false);
			return false;
		} else {
			if (ComponentValidation.isNegative(txtManualCouponRate, errManualCouponRateNoNegative)) {
				errInvalidManualCouponRate.setVisible(false);
				return false;
			}

		}

		// Missing dates also return false without showing a message.
		if (dtbManualFromCouponDate.getValue() == null) {
			return false;
		}

		if (dtbManualToCouponDate.getValue() == null) {
			return false;
		}

		Date fromDate = DateUtil.getDateOnly(dtbManualFromCouponDate.getValue());

		// A start date equal to today is rejected too, because the comparison uses <= 0.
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

		// getInnerList returns the live list behind the model, so the checks see every current
		// row.
		List<Coupon> coupons = couponModelList.getInnerList();
		if (coupons != null) {
			errCouponFromDateOverlap.setVisible(false);
			errCouponToDateOverlap.setVisible(false);

			for (Coupon coupon : coupons) {
				// Containing an existing row is caught by the third test. For example, against an
				// existing row from day 10 to day 40, the periods day 5 to day 50 and day 20 to
				// day 30 both fail here.
				if (fromDate.compareTo(coupon.getDateFrom()) > 0 && fromDate.compareTo(coupon.getDateTo()) < 0) {
					errCouponFromDateOverlap.setVisible(true);
					return false;
				}

				if (toDate.compareTo(coupon.getDateFrom()) > 0 && toDate.compareTo(coupon.getDateTo()) < 0) {
					errCouponToDateOverlap.setVisible(true);
					return false;
				}

				if (fromDate.compareTo(coupon.getDateTo()) < 0 && toDate.compareTo(coupon.getDateFrom()) > 0) {
					errCouponFromDateOverlap.setVisible(true);
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * The new coupon gets a random id, the typed percent rate and date-only bounds. It is appended
	 * to the live list and sorted by start date.
	 */
	public void onClick$btnAddCoupon(Event event) {
		if (validateAddCoupon()) {
			Coupon coupon = new Coupon();
			coupon.setCouponId(UUID.randomUUID());
			coupon.setCouponRate(txtManualCouponRate.getValue());
			coupon.setDateFrom(DateUtil.getDateOnly((dtbManualFromCouponDate.getValue())));
			coupon.setDateTo(DateUtil.getDateOnly(dtbManualToCouponDate.getValue()));

			log.info("add coupon");
			List<Coupon> coupons = couponModelList.getInnerList();
			if (coupons != null) {
				coupons.add(coupon);

				Collections.sort(coupons, new Comparator<Coupon>() {

					@Override
					public int compare(Coupon coupon1, Coupon coupon2) {
						return coupon1.getDateFrom().compareTo(coupon2.getDateFrom());
					}
				});

				int size = coupons.size();
				log.info("size : " + size);
				// Only the first adjacent pair whose dates do not meet is adjusted: the later
				// row's start is moved to the earlier row's end, and the loop stops. For example,
				// rows from day 1 to day 30 and from day 35 to day 60 become day 1 to day 30 and
				// day 30 to day 60.
				for (int i = 1; i < size; i++) {
					Coupon before = coupons.get(i - 1);
					Coupon after = coupons.get(i);

					log.info("before : " + before.getDateTo());
					log.info("after : " + after.getDateTo());

					if (before.getDateTo().compareTo(after.getDateFrom()) != 0) {
						after.setDateFrom(before.getDateTo());
						break;
					}
				}

			} else {
				coupons = new ArrayList<Coupon>();
				coupons.add(coupon);
			}

			log.info("add coupon : " + coupons.size());

			// The existing renderer is kept, and indexCoupon is reset so the rows are numbered
			// from 1 again.
			couponModelList = new ListModelList(coupons);
			indexCoupon = 0;
			grdCoupon.setModel(couponModelList);

		}
	}

	/**
	 * Every check runs without returning early, so all the labels are refreshed in a single pass.
	 * getSelectedIndex() <= 0 fails both when nothing is selected (-1) and when the first basis
	 * type item is selected.
	 */
	private boolean validateDataCoupon() {

		boolean flag = true;

		if (cmbBasisType.getSelectedIndex() <= 0) {
			flag = false;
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

		// The frequency must have a selected item carrying a value, because
		// onClick$btnGenerateCoupon parses that value.
		if (cmbCouponFrequency.getSelectedItem() == null || cmbCouponFrequency.getSelectedItem().getValue() == null) {
			flag = false;
		}

		// The range check runs for any coupon type. A rate above 100 or below zero blocks
		// generation even when the type is floating.
		if (txtCouponRate.getValue() == null) {
			errInvalidCouponRate.setVisible(false);
			errDataCouponIncompleted.setVisible(false);
			errCouponRateNoNegative.setVisible(false);

		} else if (txtCouponRate.getValue().compareTo(new BigDecimal(100)) > 0) {
			flag = false;
			errInvalidCouponRate.setVisible(true);
			errDataCouponIncompleted.setVisible(false);
			errCouponRateNoNegative.setVisible(false);
			errCouponRateEmpty.setVisible(true);

		} else {
			if (ComponentValidation.isNegative(txtCouponRate, errCouponRateNoNegative)) {
				flag = false;
				errInvalidCouponRate.setVisible(false);
				errDataCouponIncompleted.setVisible(false);
				errCouponRateEmpty.setVisible(true);
			}
		}

		// errDataCouponIncompleted and errCommonError both follow the final flag.
		if (!flag) {
			errDataCouponIncompleted.setVisible(true);
		} else {
			errDataCouponIncompleted.setVisible(false);
		}
		errCommonError.setVisible(!flag);
		return flag;
	}

	/**
	 * The popup receives the current branch model and this composer as "caller", so it can call
	 * doAfterAddBranchQuota. The popup's composer class is resolved from FI resources.
	 */
	public void onClick$btnAddBranchAndQuota(Event event) {

		Map<String, Object> argData = new HashMap<String, Object>();
		argData.put("title", CommonFns.getLabel("lbl.fi.product.securityprice.branchadd.title"));
		argData.put("composer", ResourceHelper.getFiResource("class.FIProductAddBranchQuotaComposer"));
		argData.put("branchModelList", branchModelList);
		Branch branch = new Branch();
		argData.put("object", branch);
		argData.put("caller", this);

		Component c = Executions.createComponents(ResourceHelper.getFiResource("zul.fiProductBranchPopup"),
				winFIProductTabEdit, argData);

		try {
			LayoutUtils.onModalToTop((Window) c);
		} catch (SuspendNotAllowedException e) {
			log.error(e.getMessage(), e);
		} catch (InterruptedException e) {
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * A branch without a code or name is ignored. Before appending, each row's typed quota is
	 * copied into its model object, because re-rendering rebuilds the boxes from the model. A
	 * fresh renderer resets indexBranch so the box ids restart at branchQuota0.
	 */
	@Override
	public void doAfterAddBranchQuota(Branch branch) {
		if (branch.getBranchCode() != null && branch.getBranchName() != null) {
			int ind = 0;
			for (Object object : branchModelList) {
				BranchQuota branchQuota = (BranchQuota) object;

				Decimalbox decimalbox = (Decimalbox) winFIProductTabEdit.getFellowIfAny("branchQuota" + ind);
				branchQuota.setQuota(decimalbox.getValue());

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
	 * The after-movement value is current inventory plus movement. For example, 1,250 plus -200
	 * gives 1,050, and an empty movement leaves it equal to current. A negative movement is
	 * accepted here; doValidate rejects only a negative result.
	 */
	public void onChange$txtMovement() {
		log.debug("txtCurrentInventory : " + txtCurrentInventory.getValue());
		log.debug("txtMovement : " + txtMovement.getValue());
		BigDecimal result = txtCurrentInventory.getValue();

		if (txtMovement.getValue() != null) {
			result = txtCurrentInventory.getValue().add(txtMovement.getValue());
		}

		txtAfterMovement.setValue(result);
	}

	/**
	 * Manual coupon entry is enabled only for a fixed coupon type.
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

	private void setManualCouponAccess(boolean flag) {
		txtManualCouponRate.setDisabled(flag);
		dtbManualFromCouponDate.setDisabled(flag);
		dtbManualToCouponDate.setDisabled(flag);
		btnAddCoupon.setDisabled(flag);
	}

	/**
	 * backTo comes from CommonComposer and returns to the search window registered on the parent
	 * container.
	 */
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinSearch(), winFIProductTabEdit);
	}

	/**
	 * When a schedule model exists but is empty, generation is tried first, so a coupon product
	 * with complete coupon fields gets its schedule. If generation fails its checks, the grid
	 * stays empty and doValidate reports it.
	 */
	public void onClick$btnSubmit(Event e) throws DraritorException {
		if (couponModelList != null && couponModelList.size() == 0) {
			onClick$btnGenerateCoupon(e);
		}

		doSubmit();
	}

	/**
	 * getArgs mutates the product, so it runs only after doValidate passes. The Enter key reaches
	 * this same path through onOK$winFIProductTabEdit.
	 */
	private void doSubmit() {
		if (doValidate()) {
			Map<String, Object> args = getArgs();
			navigateTo(ResourceHelper.getFiResource("zul.fiProductTabConfirm"), args, winFIProductTabEdit);
		}
	}

	/**
	 * Each row shows the branch code and name, a quota box with id branchQuota<n> above a hidden
	 * error label err_<n>, and a delete link. Box ids must be unique within the window, which is
	 * why indexBranch is reset whenever a new renderer is created.
	 */
	protected SerializableRowRenderer createGridBranchQuotaRowRenderer() {
		indexBranch = 0;

		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 854646327412181396L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (BranchQuota) data);

			}

			private void renderDataRow(Row row, BranchQuota branchQuota) throws DraritorException {
				// The position is captured as text at render time, and the delete link later
				// removes by this position.
				final String ind = Integer.toString(indexBranch);
				Branch branch = getBranchById(branchQuota.getBranchId());

				new Label(branch.getBranchCode()).setParent(row);
				new Label(branch.getBranchName()).setParent(row);

				Vbox hbox = new Vbox();
				hbox.setWidth("100%");
				Decimalbox decimalbox = new Decimalbox();
				decimalbox.setId("branchQuota" + ind);
				if (branchQuota.getQuota() != null) {
					decimalbox.setValue(branchQuota.getQuota());
				}
				decimalbox.setWidth("180px");
				decimalbox.setStyle("text-align:right");
				decimalbox.setFormat((ResourceHelper.getFiResource("format.decimal.nom")));
				decimalbox.setParent(hbox);

				Label errQuota = new Label();
				errQuota.setId("err_" + ind);
				errQuota.setValue(errorBrachQuota);
				errQuota.setStyle(style);
				errQuota.setVisible(false);
				errQuota.setParent(hbox);
				hbox.setParent(row);

				Div div = new Div();

				A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener("onClick", new SerializableEventListener() {
					/** Serial UID */
					private static final long serialVersionUID = 6480816461513764932L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();

						if (eventName.equals("onClick")) {
							branchModelList = (ListModelList) grdBranch.getModel();
							// Removal is by the captured render position, and indexBranch is reset
							// so the re-render reassigns box ids from branchQuota0.
							branchModelList.remove(Integer.parseInt(ind));
							grdBranch.setModel(branchModelList);
							indexBranch = 0;
						}
					}
				});
				delete.setParent(div);

				div.setParent(row);

				indexBranch++;
			}
		};
	}

	/**
	 * Each row shows the window time as HH:mm with edit and delete links. The edit link opens the
	 * booking popup in EDIT mode with the row's position and object. The popup then calls
	 * doAfterEditBookingPopup.
	 */
	protected SerializableRowRenderer createGridBookingWindowRowRenderer() {
		indexBooking = 0;

		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 854646327412181396L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (BookingWindow) data);

			}

			private void renderDataRow(Row row, final BookingWindow bookingWindow) throws DraritorException {

				// The position is captured before the counter advances, so the first rendered row
				// gets 0.
				final Integer ind = indexBooking;
				indexBooking++;

				final String DATE_FORMAT = "HH:mm";
				SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);

				new Label(sdf.format(bookingWindow.getWindowTime())).setParent(row);

				Div div = new Div();
				A edit = new A(CommonFns.getLabel("lbl.common.edit"));
				edit.addEventListener("onClick", new SerializableEventListener() {

					private static final long serialVersionUID = -546771764390519224L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();

						if (eventName.equals("onClick")) {

							Map<String, Object> args = new HashMap<String, Object>();
							args.put("bookingWindowModelList", bookingWindowModelList);
							args.put("bookingWindow", bookingWindowModelList);
							args.put("ind", ind);
							args.put("processName", ProcessName.EDIT);
							args.put("caller", FIProductTabEditComposer.this);
							args.put("object", bookingWindow);

							Component c = Executions.createComponents(
									ResourceHelper.getFiResource("zul.fiBookingWindowPopup"), winFIProductTabEdit,
									args);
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
				delete.addEventListener("onClick", new SerializableEventListener() {
					/** Serial UID */
					private static final long serialVersionUID = -3033155348594415645L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();

						if (eventName.equals("onClick")) {
							// Deletion removes by object, not by position, and then re-renders the
							// grid.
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

	protected SerializableRowRenderer createGridCouponRowRenderer() {
		// Row numbers come from this counter, so it restarts at 0 whenever a
		// renderer is created.
		indexCoupon = 0;

		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -6822799483161453159L;

			public void render(Row row, Object data) throws Exception {
				// The row keeps its render-time position.
				row.setValue(indexCoupon);
				renderDataRow(row, (Coupon) data);
			}

			// Cells in order are the row number, start date, end date, day count, rate and either
			// a delete link or a blank. Blank labels keep the columns aligned when a value is
			// missing.
			private void renderDataRow(final Row row, Coupon coupon) throws DraritorException {

				new Label(String.valueOf(indexCoupon + 1)).setParent(row);

				if (coupon.getDateFrom() != null) {
					new Label(format.format(coupon.getDateFrom())).setParent(row);
				} else {
					new Label("").setParent(row);
				}
				if (coupon.getDateTo() != null) {
					new Label(format.format(coupon.getDateTo())).setParent(row);
				} else {
					new Label("").setParent(row);
				}
				// The day count uses the basis captured at generation, and -1 from getDayBetween
				// becomes a blank cell.
				long dayBetween = coupon.getDayBetween(BasisType.fromInt(bssType));
				if (dayBetween != -1) {
					new Label(String.valueOf(dayBetween)).setParent(row);
				} else {
					new Label("").setParent(row);
				}

				if (coupon.getCouponRate() != null) {
					Label couponRate = new Label(couponFormat.format(coupon.getCouponRate()));
					couponRate.setParent(row);
				} else {
					new Label("").setParent(row);
				}

				// Only periods starting after today can be deleted, and this comparison requires a
				// non-null dateFrom.
				if (coupon.getDateFrom().compareTo(DateUtil.getDateOnly(new Date())) > 0) {
					A btnDeleteCoupon = new A(CommonFns.getLabel("lbl.common.delete"));
					btnDeleteCoupon.addEventListener("onClick", new SerializableEventListener() {

						private static final long serialVersionUID = 1375180276098352604L;

						@Override
						public void onEvent(Event event) throws Exception {

							// The row is removed by object, and the counter is reset so the
							// remaining rows are numbered from 1.
							couponModelList.remove(coupon);

							indexCoupon = 0;
							grdCoupon.setModel(couponModelList);

						}
					});
					btnDeleteCoupon.setParent(row);
				} else {
					new Label("").setParent(row);
				}

				indexCoupon++;
			}
		};
	}

	private LookupDetail getLookupDetailById(UUID lookupId) throws DraritorException {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");

		return refEngine.getLookupById(lookupId);
	}

	/**
	 * Every rule runs without returning early, so each label is refreshed in a single pass. The
	 * method also writes the typed branch quotas and a 0-based sequence into the branch model,
	 * which getArgs overwrites with a 1-based one.
	 */
	public boolean doValidate() {
		boolean flag = true;

		// The branch boxes are found by id in model order, and empty boxes are skipped in the sum.
		// For example, a default quota of 1,000 with branches of 400 and 500 passes, while 400 and
		// 700 (1,100) fails.
		if (txtDefaultQuota.getValue() != null) {

			long ind = 0L;
			BigDecimal sum = BigDecimal.ZERO;
			BigDecimal defaultQuota = txtDefaultQuota.getValue();

			for (Object object : branchModelList) {
				BranchQuota branchQuota = (BranchQuota) object;
				Decimalbox decimalbox = (Decimalbox) winFIProductTabEdit.getFellowIfAny("branchQuota" + ind);
				branchQuota.setQuota(decimalbox.getValue());
				if (decimalbox.getValue() != null) {
					sum = decimalbox.getValue().add(sum);
				}

				branchQuota.setSeq(ind);
				ind++;
			}

			if (defaultQuota.compareTo(sum) >= 0) {
				errCompareDefaultBranchQuota.setVisible(false);
			} else {
				errCompareDefaultBranchQuota.setVisible(true);
				flag = false;
			}

		}

		// Both quotas are required here whatever the primary market choice, even though their
		// asterisks are hidden at index 0.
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

		if (ComponentValidation.isEmptyTextbox(txtSecurityName, errSecurityNameEmpty)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyCombobox(cmbProductType, errProductTypeEmpty)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyCombobox(cmbIssuerName, errIssuerNameEmpty)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyCombobox(cmbCurrency, errCurrencyEmpty)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyCombobox(cmbCustodyBank, errCustodyBankEmpty)) {
			flag = false;
		}

		// For a coupon instrument the coupon type, frequency, calculation type and a non-empty
		// schedule grid are also required. For other instruments the coupon messages are hidden.
		if (ComponentValidation.isEmptyCombobox(cmbInstrumentType, errInstrumentTypeEmpty)) {
			flag = false;
			errCouponTypeEmpty.setVisible(false);
			errCouponFrequencyEmpty.setVisible(false);
		} else {
			if (cmbInstrumentType.getSelectedItem().getValue().equals(InstrumentType.COUPON.getCode())) {
				if (ComponentValidation.isEmptyCombobox(cmbCouponType, errCouponTypeEmpty)) {
					flag = false;
				}
				if (ComponentValidation.isEmptyCombobox(cmbCouponFrequency, errCouponFrequencyEmpty)) {
					flag = false;
				}

				if (ComponentValidation.isEmptyGrid(grdCoupon, errCouponListEmpty)) {
					flag = false;
				}

				if (ComponentValidation.isEmptyCombobox(cmbCalculationType, errCalculationTypeEmpty)) {
					flag = false;
				}

			} else {
				errCouponTypeEmpty.setVisible(false);
				errCouponFrequencyEmpty.setVisible(false);

			}
		}

		if (ComponentValidation.isEmptyDatebox(dtbIssuedDate, errIssuedDateEmpty)) {
			flag = false;
		}

		if (!ComponentValidation.isEmptyCombobox(cmbInstrumentType, errInstrumentTypeEmpty)) {
			if (cmbInstrumentType.getSelectedItem().getValue().equals(InstrumentType.COUPON.getCode())) {

				if (ComponentValidation.isEmptyDatebox(dtbFirstCouponDate, errFirstCouponDateEmpty)) {
					flag = false;
				}

				log.debug("flag : " + flag);
			}
		}

		if (ComponentValidation.isEmptyDatebox(dtbMaturityDate, errMaturityDateEmpty)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyRadio(rgrSecurityType, errSecurityType)) {
			flag = false;
		}

		// When the primary market is Yes, all four offering dates are required. Otherwise their
		// messages are hidden.
		if (ComponentValidation.isEmptyRadio(rgrPrimaryMarket, errPrimaryMarketEmpty)) {
			flag = false;
		} else {
			if (rgrPrimaryMarket.getSelectedItem().getValue()
					.equals(Short.toString(BooleanStatus.Yes.getCode()))) {
				if (ComponentValidation.isEmptyDatebox(dtbOfferingStartDate, errOfferingStartDateEmpty)) {
					flag = false;
				}

				if (ComponentValidation.isEmptyDatebox(dtbOfferingEndDate, errOfferingEndDateEmpty)) {
					flag = false;
				}

				if (ComponentValidation.isEmptyDatebox(dtbAllotmentDate, errAllotmentDateEmpty)) {
					flag = false;
				}

				if (ComponentValidation.isEmptyDatebox(dtbDistributionDate, errDistributionDateEmpty)) {
					flag = false;
				}
			} else {
				errAllotmentDateEmpty.setVisible(false);
				errOfferingStartDateEmpty.setVisible(false);
				errOfferingEndDateEmpty.setVisible(false);
				errDistributionDateEmpty.setVisible(false);
			}

		}

		if (ComponentValidation.isEmptyRadio(rgrActive, errActiveEmpty)) {
			flag = false;
		}

		// At least one segment and one citizenship must be checked. The children lists are cast to
		// Checkbox, so both boxes may hold only checkboxes.
		boolean isChecked = false;

		// In case of no checkbox selected
		List<Checkbox> checkboxs = boxCustomerSegment.getChildren();
		for (Checkbox checkbox : checkboxs) {
			log.debug("checkbox : " + checkbox.isChecked());
			if (checkbox.isChecked()) {
				isChecked = true;
				break;
			}
		}

		if (!isCheckedCheckbox(isChecked, errCustomerSegmentEmpty)) {
			flag = false;
		}

		isChecked = false;

		// In case of no checkbox selected
		List<Checkbox> chks = boxCustomerCitizenship.getChildren();
		for (Checkbox checkbox : chks) {
			if (checkbox.isChecked()) {
				isChecked = true;
				break;
			}
		}

		if (!isCheckedCheckbox(isChecked, errCustomerCitizenshipEmpty)) {
			flag = false;
		}

		if (!ComponentValidation.isEmptyCombobox(cmbInstrumentType, errInstrumentTypeEmpty)) {
			if (cmbInstrumentType.getSelectedItem().getValue().equals(InstrumentType.COUPON.getCode())) {
				if (ComponentValidation.isEmptyCombobox(cmbBasisType, errBasisTypeEmpty)) {
					flag = false;
				}
			}
		}

		if (ComponentValidation.isEmptyTextbox(txtRating, errRatingEmpty)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyRadio(rgrSellType, errSellTypeEmpty)) {
			flag = false;
		}

		// Amount per unit is checked in the order empty, negative and above MAX_AMOUNT_UNIT. The
		// increment and minimum buying follow the same pattern.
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
			} else if (ComponentValidation.isInvalidMaxNumber(txtAmountPerUnit, MAX_AMOUNT_UNIT, errAmountPerUnitMax)) {
				flag = false;
				errAmountPerUnitEmpty.setVisible(false);
				errAmountPerUnitNoNegative.setVisible(false);
				errAmountPerUnitGreaterThanInventory.setVisible(false);
			}
		}

		if (ComponentValidation.isEmptyDecimalbox(txtIncrementAmount, errIncrementAmountEmpty)) {
			flag = false;
			errIncrementAmountMax.setVisible(false);
			errIncrementAmountNoNegative.setVisible(false);
			errIncrementAmountGreaterThanInventory.setVisible(false);
		} else {
			if (ComponentValidation.isNegative(txtIncrementAmount, errIncrementAmountNoNegative)) {
				flag = false;
				errIncrementAmountMax.setVisible(false);
				errIncrementAmountEmpty.setVisible(false);
				errIncrementAmountGreaterThanInventory.setVisible(false);

			} else if (ComponentValidation.isInvalidMaxNumber(txtIncrementAmount, MAX_AMOUNT_UNIT,
					errIncrementAmountMax)) {
				flag = false;
				errIncrementAmountEmpty.setVisible(false);
				errIncrementAmountNoNegative.setVisible(false);
				errIncrementAmountGreaterThanInventory.setVisible(false);
			}
		}

		if (ComponentValidation.isEmptyDecimalbox(txtMinimumBuying, errMinimumBuyingEmpty)) {
			flag = false;
			errMinimumBuyingNoNegative.setVisible(false);
			errMinimumBuyingMax.setVisible(false);
			errMinimumBuyingGreaterThanInventory.setVisible(false);
		} else {
			if (ComponentValidation.isNegative(txtMinimumBuying, errMinimumBuyingNoNegative)) {
				flag = false;
				errMinimumBuyingEmpty.setVisible(false);
				errMinimumBuyingMax.setVisible(false);
				errMinimumBuyingGreaterThanInventory.setVisible(false);

			} else if (ComponentValidation.isInvalidMaxNumber(txtMinimumBuying, MAX_AMOUNT_UNIT, errMinimumBuyingMax)) {
				flag = false;
				errMinimumBuyingEmpty.setVisible(false);
				errMinimumBuyingNoNegative.setVisible(false);
				errMinimumBuyingGreaterThanInventory.setVisible(false);
			}
		}

		// Maximum buying is additionally compared with minimum buying before its own upper bound
		// is checked. The upper-bound check runs only when that comparison passes.
		if (ComponentValidation.isEmptyDecimalbox(txtMaximumBuying, errMaximumBuyingEmpty)) {
			flag = false;
			errMaximumBuyingNoNegative.setVisible(false);
			errInvalidMaximumBuying.setVisible(false);
			errMaximumBuying.setVisible(false);

		} else {
			if (ComponentValidation.isNegative(txtMaximumBuying, errMaximumBuyingNoNegative)) {
				flag = false;
				errMaximumBuyingEmpty.setVisible(false);
				errInvalidMaximumBuying.setVisible(false);
				errMaximumBuying.setVisible(false);

			} else if (ComponentValidation.isInvalidMaxNumber(txtMinimumBuying, txtMaximumBuying,
					errInvalidMaximumBuying)) {
				flag = false;
				errMaximumBuyingEmpty.setVisible(false);
				errMaximumBuyingNoNegative.setVisible(false);
				errMaximumBuying.setVisible(false);
			} else {
				if (ComponentValidation.isInvalidMaxNumber(txtMaximumBuying, MAX_AMOUNT_UNIT, errMaximumBuying)) {
					flag = false;
				}
				errMaximumBuyingEmpty.setVisible(false);
				errMaximumBuyingNoNegative.setVisible(false);
				errInvalidMaximumBuying.setVisible(false);
			}
		}

		// When the call option is Yes, its date and a non-negative price are required. The put
		// option below follows the same rule.
		if (ComponentValidation.isEmptyRadio(rgrCallOption, errCallOptionEmpty)) {
			flag = false;
		} else {
			if (rgrCallOption.getSelectedItem().getValue().equals(Short.toString(BooleanStatus.Yes.getCode()))) {
				if (ComponentValidation.isEmptyDatebox(dtbCallOptionDate, errCallOptionDateEmpty)) {
					flag = false;
				}

				if (ComponentValidation.isEmptyDecimalbox(txtCallOptionPrice, errCallOptionPriceEmpty)) {
					flag = false;
				} else {
					if (ComponentValidation.isNegative(txtCallOptionPrice, errCallOptionPriceNoNegative)) {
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

		if (ComponentValidation.isEmptyRadio(rgrPutOption, errPutOptionEmpty)) {
			flag = false;
		} else {
			if (rgrPutOption.getSelectedItem().getValue().equals(Short.toString(BooleanStatus.Yes.getCode()))) {
				if (ComponentValidation.isEmptyDatebox(dtbPutOptionDate, errPutOptionDateEmpty)) {
					flag = false;
				}

				if (ComponentValidation.isEmptyDecimalbox(txtPutOptionPrice, errPutOptionPriceEmpty)) {
					flag = false;
				} else {
					if (ComponentValidation.isNegative(txtPutOptionPrice, errPutOptionPriceNoNegative)) {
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

		// Each ordering check runs only when both dates are present, with the first argument as
		// the start and the second as the end. The allotment and distribution dates are checked
		// against the offering end date; the first coupon and maturity dates are checked against
		// the issued date.
		if (dtbOfferingStartDate.getValue() != null && dtbOfferingEndDate.getValue() != null) {
			if (ComponentValidation.isInvalidEndDate(dtbOfferingStartDate, dtbOfferingEndDate,
					errOfferingEndDateInvalid)) {
				flag = false;
			}
		}

		if (dtbAllotmentDate.getValue() != null && dtbOfferingEndDate.getValue() != null) {
			if (ComponentValidation.isInvalidEndDate(dtbOfferingEndDate, dtbAllotmentDate, errAllotmentDateInvalid)) {
				flag = false;
			}
		}

		if (dtbDistributionDate.getValue() != null && dtbOfferingEndDate.getValue() != null) {
			if (ComponentValidation.isInvalidEndDate(dtbOfferingEndDate, dtbDistributionDate,
					errDistributionDateInvalid)) {
				flag = false;
			}
		}

		if (dtbIssuedDate.getValue() != null && dtbFirstCouponDate.getValue() != null) {
			if (ComponentValidation.isInvalidEndDate(dtbIssuedDate, dtbFirstCouponDate, errFirstCouponDateInvalid)) {
				flag = false;
			}
		}

		if (dtbIssuedDate.getValue() != null && dtbMaturityDate.getValue() != null) {
			if (ComponentValidation.isInvalidEndDate(dtbIssuedDate, dtbMaturityDate, errMaturityDateInvalid)) {
				flag = false;
			}
		}

		if (ComponentValidation.isEmptyCombobox(cmbSettlementDate, errSettlementDateEmpty)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyTextbox(txtSettlementAccountName, errSettlementAccountNameEmpty)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyTextbox(txtSettlementAccount, errSettlementAccountEmpty)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyTextbox(txtTempSavingAccountName, errTempSavingAccountNameEmpty)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyTextbox(txtTempSavingAccountNumber, errTempSavingAccountNumberEmpty)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyTextbox(txtFeeAccountName, errFeeAccountNameEmpty)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyTextbox(txtFeeAccountNumber, errFeeAccountNumberEmpty)) {
			flag = false;
		}

		// Index 1 of the primary market radios turns on the quota checks. The default quota is
		// bounded by the after-movement value plus the used inventory; for example, 1,050 plus 250
		// gives a bound of 1,300. The customer quota is bounded by the after-movement value alone.
		// usedInventory must be non-null on this path.
		if (rgrPrimaryMarket.getSelectedIndex() == 1) {
			if (ComponentValidation.isEmptyDecimalbox(txtDefaultQuota, errEmptyDefaultQuota)) {
				flag = false;
				errDefaultQuotaMax.setVisible(false);
				errDefaultQuotaNoNegative.setVisible(false);
				errDefaultQuotaGreaterThanInventory.setVisible(false);
			} else {

				if (ComponentValidation.isInvalidMaxNumber(txtDefaultQuota, MAX_AMOUNT_UNIT, errDefaultQuotaMax)) {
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
					} else if (ComponentValidation.isInvalidMaxNumber(txtDefaultQuota, totalInventory,
							errDefaultQuotaGreaterThanInventory)) {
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

				if (ComponentValidation.isInvalidMaxNumber(txtCustomerQuota, MAX_AMOUNT_UNIT, errCustomerQuotaMax)) {
					flag = false;
					errEmptyCustomerQuota.setVisible(false);
					errCustomerQuotaNoNegative.setVisible(false);
					errCustomerQuotaGreaterThanInventory.setVisible(false);
				} else if (ComponentValidation.isNegative(txtCustomerQuota, errCustomerQuotaNoNegative)) {
					flag = false;
					errEmptyCustomerQuota.setVisible(false);
					errCustomerQuotaMax.setVisible(false);
					errCustomerQuotaGreaterThanInventory.setVisible(false);
				} else if (ComponentValidation.isInvalidMaxNumber(txtCustomerQuota, txtAfterMovement,
						errCustomerQuotaGreaterThanInventory)) {
					flag = false;
					errEmptyCustomerQuota.setVisible(false);
					errCustomerQuotaNoNegative.setVisible(false);
					errCustomerQuotaMax.setVisible(false);

				}

			}
		}
		if (prodCatStat != 0) {
			if (ComponentValidation.isEmptyCombobox(cmbProductCategory, errProductCategoryEmpty)) {
				flag = false;
			}
		}

		// With booking windows selected, at least one window row is required. With inventory
		// movement selected, the movement must be present and within MAX_AMOUNT_UNIT, and the
		// resulting inventory must not be negative. For example, 1,000 with a movement of -1,200
		// fails.
		errInvestorListEmpty.setVisible(false);
		if (rgrBookingMethod.getSelectedIndex() != 0) {
			if (ComponentValidation.isEmptyGrid(grdInvestor, errInvestorListEmpty)) {
				flag = false;
			}

			log.debug("flag : " + flag);

		} else {
			if (ComponentValidation.isEmptyDecimalbox(txtMovement, errMovementEmpty)) {
				flag = false;
			}

			if (txtMovement.getValue() != null) {
				if (ComponentValidation.isInvalidMaxNumber(txtMovement, MAX_AMOUNT_UNIT, errMovementMax)) {
					flag = false;
				}
			} else if (txtMovement.getValue() == null) {
				errMovementMax.setVisible(false);
				errMovementNoNegative.setVisible(false);
			}

			if (ComponentValidation.isNegative(txtAfterMovement, errMovementNoNegative)) {
				flag = false;
			}
		}

		// At least one fee structure is required.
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
	 * Copies the widget values back onto the Product held in `arg`, mutating that instance. It
	 * then returns it with the confirmation composer's class name and the display arguments. It
	 * relies on doValidate having passed first.
	 */
	private Map<String, Object> getArgs() {

		Map<String, Object> args = new HashMap<String, Object>();

		Product product = (Product) arg.get("product");

		product.setProductCode(txtSecurityCode.getValue());
		product.setProductName(txtSecurityName.getValue());

		if (ComponentValidation.isSelected(cmbProductType)) {
			product.setProductType((UUID) cmbProductType.getSelectedItem().getValue());
		}

		if (ComponentValidation.isSelected(cmbIssuerName)) {
			product.setBondIssuerId((UUID) cmbIssuerName.getSelectedItem().getValue());
		}

		if (ComponentValidation.isSelected(cmbCurrency)) {
			product.setCurrency(cmbCurrency.getSelectedItem().getValue().toString());
		}

		if (ComponentValidation.isSelected(cmbCustodyBank)) {
			product.setCustodyId((UUID) cmbCustodyBank.getSelectedItem().getValue());
		}

		if (ComponentValidation.isSelected(cmbInstrumentType)) {
			product.setInstrumentType((Short) cmbInstrumentType.getSelectedItem().getValue());
		}

		// The calculation type needs a selected item here, which doValidate has already ensured
		// for coupon instruments.
		if (product.getInstrumentType() == InstrumentType.COUPON.getCode()) {
			product.setAccruedCalculationType((Short) cmbCalculationType.getSelectedItem().getValue());
		}

		product.setIsinCode(txtISINCode.getValue());
		product.setIssuedDate(DateUtil.getDateOnly(dtbIssuedDate.getValue()));
		product.setFirstCouponDate(DateUtil.getDateOnly(dtbFirstCouponDate.getValue()));
		product.setMaturityDate(DateUtil.getDateOnly(dtbMaturityDate.getValue()));

		if (ComponentValidation.isSelected(cmbProductCategory)) {
			product.setProductCategory((UUID) cmbProductCategory.getSelectedItem().getValue());
		}
		product.setExternalCode(txtExternalCode.getValue());

		if (ComponentValidation.isSelected(rgrSecurityType)) {
			product.setOnshoreFlag(Short.valueOf(rgrSecurityType.getSelectedItem().getValue()));
		}

		// The product's segments are replaced with lookup details fetched by each checked box's
		// id. A lookup that fails is logged and skipped.
		product.setCustomerSegments(new ArrayList<LookupDetail>());

		List<Checkbox> chkSegmentList = boxCustomerSegment.getChildren();
		for (Checkbox checkbox : chkSegmentList) {
			log.debug("checkbox : " + checkbox.getValue() + ", " + checkbox.getLabel());
			if (checkbox.isChecked()) {
				UUID lookupId = UUID.fromString(checkbox.getValue());
				LookupDetail lookupDetail = null;
				try {
					lookupDetail = getLookupDetailById(lookupId);
				} catch (DraritorException e) {
					log.error(e.getMessage(), e);
				}

				if (lookupDetail != null) {
					product.getCustomerSegments().add(lookupDetail);
				}

			}
		}

		// Each citizenship checkbox maps to a Yes or No flag, so an unchecked box actively sets
		// No.
		for (Citizenship citizen : Citizenship.values()) {
			Checkbox chk = (Checkbox) winFIProductTabEdit.getFellowIfAny("chkCustomerCitizenship" + citizen.getValue());

			if (chk.isChecked()) {
				if (citizen.getCode() == Citizenship.WNA.getCode()) {
					product.setAllowForeignFlag(BooleanStatus.Yes.getCode());
				} else if (citizen.getCode() == Citizenship.WNI.getCode()) {
					product.setAllowDomesticFlag(BooleanStatus.Yes.getCode());
				}
			} else {
				if (citizen.getCode() == Citizenship.WNA.getCode()) {
					product.setAllowForeignFlag(BooleanStatus.No.getCode());
				} else if (citizen.getCode() == Citizenship.WNI.getCode()) {
					product.setAllowDomesticFlag(BooleanStatus.No.getCode());
				}
			}

		}

		if (ComponentValidation.isSelected(rgrActive)) {
			product.setActiveStatus(Short.valueOf(rgrActive.getSelectedItem().getValue()));
		}

		if (ComponentValidation.isSelected(cmbBasisType)) {
			product.setBasisType((Short) cmbBasisType.getSelectedItem().getValue());
		}

		product.setRating(txtRating.getValue());

		if (ComponentValidation.isSelected(rgrSellType)) {
			product.setSellType(Short.parseShort(rgrSellType.getSelectedItem().getValue()));
		}

		product.setAmountPerUnit(txtAmountPerUnit.getValue());
		product.setIncrementAmount(txtIncrementAmount.getValue());
		product.setMinBuying(txtMinimumBuying.getValue());
		product.setMaxBuying(txtMaximumBuying.getValue());

		if (ComponentValidation.isSelected(rgrCallOption)) {
			product.setCallOptionFlag(Short.valueOf(rgrCallOption.getSelectedItem().getValue()));
			if (rgrCallOption.getSelectedItem().getValue().equals(Short.toString(BooleanStatus.Yes.getCode()))) {
				product.setCallOptionDate(DateUtil.getDateOnly(dtbCallOptionDate.getValue()));
				// The shown price is divided back by BondsConstant.ONE_HUNDREDS. A Yes option has
				// a price here because doValidate required one.
				product.setCallOptionPrice(txtCallOptionPrice.getValue().divide(BondsConstant.ONE_HUNDREDS));
			} else {
				product.setCallOptionDate(null);
				product.setCallOptionPrice(null);
			}
		}
		if (ComponentValidation.isSelected(rgrPutOption)) {
			product.setPutOptionFlag(Short.valueOf(rgrPutOption.getSelectedItem().getValue()));
			if (rgrPutOption.getSelectedItem().getValue().equals(Short.toString(BooleanStatus.Yes.getCode()))) {
				product.setPutOptionDate(DateUtil.getDateOnly(dtbPutOptionDate.getValue()));
				product.setPutOptionPrice(txtPutOptionPrice.getValue().divide(BondsConstant.ONE_HUNDREDS));
			} else {
				product.setPutOptionDate(null);
				product.setPutOptionPrice(null);
			}
		}

		if (ComponentValidation.isSelected(rgrPrimaryMarket)) {
			product.setPrimaryMarketFlag(Short.parseShort(rgrPrimaryMarket.getSelectedItem().getValue()));
		}

		product.setOfferingStartDate(DateUtil.getDateOnly(dtbOfferingStartDate.getValue()));
		product.setOfferingEndDate(DateUtil.getDateOnly(dtbOfferingEndDate.getValue()));
		product.setAllotmentDate(DateUtil.getDateOnly(dtbAllotmentDate.getValue()));
		product.setDistributionDate(DateUtil.getDateOnly(dtbDistributionDate.getValue()));

		if (ComponentValidation.isSelected(cmbSettlementDate)) {
			product.setSettlementPeriod((Integer) cmbSettlementDate.getSelectedItem().getValue());
		}

		product.setSettlementAccountName(txtSettlementAccountName.getValue());
		product.setSettlementAccount(txtSettlementAccount.getValue());
		product.setTempSavingAccountName(txtTempSavingAccountName.getValue());
		product.setTempSavingAccountNo(txtTempSavingAccountNumber.getValue());
		product.setFeeAccountName(txtFeeAccountName.getValue());
		product.setFeeAccountNo(txtFeeAccountNumber.getValue());

		if (ComponentValidation.isSelected(cmbCouponType)) {
			product.setCouponType((Short) cmbCouponType.getSelectedItem().getValue());
		}

		if (ComponentValidation.isSelected(cmbCouponFrequency)) {
			product.setCouponFrequency(Short.parseShort((cmbCouponFrequency.getSelectedItem().getValue().toString())));
		}

		if (ComponentValidation.isSelected(cmbBenchmarkReference)) {
			product.setBenchmarkId((UUID) cmbBenchmarkReference.getSelectedItem().getValue());
		}

		// This is the txtCouponRate value as a fraction if a schedule was generated in this session,
		// otherwise the rate the product was loaded with.
		product.setCouponRate(initialRate);

		// The coupon list is rebuilt from the grid model, with rates in the percent form used by
		// the grid. Non-coupon products get an empty list.
		product.setCoupons(new ArrayList<Coupon>());
		if (cmbInstrumentType.getSelectedItem().getValue().equals(InstrumentType.COUPON.getCode())) {
			List<Coupon> couponList = (List<Coupon>) couponModelList;
			product.getCoupons().addAll(couponList);
		}

		product.setBranchQuotas(new ArrayList<BranchQuota>());
		// The quotas are re-read from the boxes in model order, and the sequence starts at 1.
		int seq = 0;
		for (Object object : branchModelList) {
			BranchQuota branchQuota = (BranchQuota) object;
			Decimalbox decimalbox = (Decimalbox) winFIProductTabEdit.getFellowIfAny("branchQuota" + seq);
			branchQuota.setQuota(decimalbox.getValue());
			branchQuota.setSeq((long) (seq + 1));
			product.getBranchQuotas().add(branchQuota);
			seq++;
		}

		// Only a primary-market product keeps the entered quotas. Any other product has both
		// quotas set to zero.
		if (product.getPrimaryMarketFlag() == BooleanStatus.Yes.getCode()) {
			product.setDefaultQuota(txtDefaultQuota.getValue());
			product.setCustomerQuota(txtCustomerQuota.getValue());
		} else {
			product.setDefaultQuota(BigDecimal.ZERO);
			product.setCustomerQuota(BigDecimal.ZERO);
		}

		// Current and total inventory are both set to the after-movement value.
		product.setCurrentInventory((txtAfterMovement.getValue()));
		product.setTotalInventory(txtAfterMovement.getValue());

		// A movement record is created only when the after-movement value differs from the shown
		// current inventory. For example, 1,050 minus 1,250 records -200, with a beginning amount
		// of 1,250.
		if (txtAfterMovement.getValue().subtract(txtCurrentInventory.getValue()).compareTo(BigDecimal.ZERO) != 0) {
			InventoryMovement movement = new InventoryMovement();
			movement.setMovementDate(DateUtil.getDateOnly(new Date()));
			movement.setProductId(product.getProductId());
			movement.setBeginningAmount(txtCurrentInventory.getValue());
			movement.setMovementAmount(txtAfterMovement.getValue().subtract(txtCurrentInventory.getValue()));
			movement.setMovementId(UUID.randomUUID());

			product.setInventoryMovement(movement);
		}

		// The windows are ordered through DateUtil.isAfterTime. Each gets a new random id and a
		// 1-based sequence in that order, on every submit.
		if (rgrBookingMethod.getSelectedIndex() != 0) {

			// Booking period sort by time
			Comparator<BookingWindow> comp = new Comparator<BookingWindow>() {

				@Override
				public int compare(BookingWindow o1, BookingWindow o2) {
					return DateUtil.isAfterTime(o1.getWindowTime(), o2.getWindowTime()) ? -1 : 1;
				}
			};
			bookingWindowModelList.sort(comp, true);

			// Set sequence calculation
			seq = 1;
			for (Object object : bookingWindowModelList) {
				BookingWindow booking = (BookingWindow) object;
				booking.setProductId(product.getProductId());
				booking.setWindowId(UUID.randomUUID());
				booking.setSeq((long) seq);
				seq++;

			}

			// Set Last Window Flag
			int ind = 0;
			// The final window in the sorted order gets a last-window flag of -1, and every other
			// window gets 0.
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
			// Clearing the list also empties the grid model, because the product receives the same
			// list object.
			bookingWindowModelList.clear();
			product.setBookingWindows(bookingWindowModelList);
		}

		product.setFeeStructures(feeModelList);

		args.put("product", product);
		// The confirmation page's composer is named here by class name.
		args.put("composer", "draritor.avantrade.fi.web.product.controller.FIProductTabEditConfirmComposer");

		setArgumentForConfirmationPage(args);

		return args;
	}

	/**
	 * Shows or hides the error label according to the result, and returns that result.
	 */
	private boolean isCheckedCheckbox(boolean isChecked, Label errMsg) {
		if (isChecked) {
			errMsg.setVisible(false);
			return true;
		} else {
			errMsg.setVisible(true);
			return false;
		}
	}

	/**
	 * Adds display labels, raw values and, for radios, selected indexes under keys named after the
	 * widgets, so the confirmation page can redisplay the form without the widgets.
	 */
	private void setArgumentForConfirmationPage(Map<String, Object> args) {

		// Product Information
		args.put("txtSecurityCode", txtSecurityCode.getValue());
		args.put("txtSecurityName", txtSecurityName.getValue());

		if (ComponentValidation.isSelected(cmbIssuerName)) {
			args.put("cmbIssuerName", cmbIssuerName.getSelectedItem().getLabel());
			args.put("cmbIssuerNameValue", cmbIssuerName.getSelectedItem().getValue());
		}

		if (ComponentValidation.isSelected(cmbProductType)) {
			args.put("cmbProductType", cmbProductType.getSelectedItem().getLabel());
			args.put("cmbProductTypeValue", cmbProductType.getSelectedItem().getValue());
		}

		if (ComponentValidation.isSelected(cmbCurrency)) {
			args.put("cmbCurrency", cmbCurrency.getSelectedItem().getLabel());
			args.put("cmbCurrencyValue", cmbCurrency.getSelectedItem().getValue());
		}

		if (ComponentValidation.isSelected(cmbCustodyBank)) {
			args.put("cmbCustodyBank", cmbCustodyBank.getSelectedItem().getLabel());
			args.put("cmbCustodyBankValue", cmbCustodyBank.getSelectedItem().getValue());
		}
		if (ComponentValidation.isSelected(cmbInstrumentType)) {
			args.put("cmbInstrumentType", cmbInstrumentType.getSelectedItem().getLabel());
			args.put("cmbInstrumentTypeValue", cmbInstrumentType.getSelectedItem().getValue());
		}

		args.put("txtISINCode", txtISINCode.getValue());
		args.put("dtbIssuedDate", dtbIssuedDate.getValue());
		args.put("dtbFirstCouponDate", DateUtil.getDateOnly(dtbFirstCouponDate.getValue()));
		args.put("dtbMaturityDate", dtbMaturityDate.getValue());

		if (ComponentValidation.isSelected(cmbProductCategory)) {
			args.put("cmbProductCategory", cmbProductCategory.getSelectedItem().getLabel());
			args.put("cmbProductCategoryValue", cmbProductCategory.getSelectedItem().getValue());
		} else {
			// When no category is selected, for example because its row is hidden, the
			// PRODUCT_CATEGORY lookup with code "NONE" is used instead. Any failure leaves both
			// keys absent.
			ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
					.getBean("ReferenceLookupEngine");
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
			args.put("rgrSecurityType", rgrSecurityType.getSelectedItem().getLabel());
			args.put("rgrSecurityTypeValue", rgrSecurityType.getSelectedItem().getValue());
			args.put("rgrSecurityTypeIndex", rgrSecurityType.getSelectedIndex());
		}

		if (ComponentValidation.isSelected(rgrActive)) {
			args.put("rgrActive", rgrActive.getSelectedItem().getLabel());
			args.put("rgrActiveValue", rgrActive.getSelectedItem().getValue());
			args.put("rgrActiveIndex", rgrActive.getSelectedIndex());
		}

		List<Checkbox> chkSegmentList = boxCustomerSegment.getChildren();
		for (Checkbox checkbox : chkSegmentList) {
			log.debug("checkbox : " + checkbox.getValue() + ", " + checkbox.getLabel());
			if (checkbox.isChecked()) {
				UUID lookupId = UUID.fromString(checkbox.getValue());
				LookupDetail lookupDetail = null;
				try {
					lookupDetail = getLookupDetailById(lookupId);
				} catch (DraritorException e) {
					log.error(e.getMessage(), e);
				}

				if (lookupDetail != null) {
					// Each checked segment is added under its lookup code, with the code as value,
					// so the confirmation page detects segments by key presence.
					args.put(lookupDetail.getLookupCode(), lookupDetail.getLookupCode());

				}

			}
		}

		for (Citizenship citizen : Citizenship.values()) {
			Checkbox chk = (Checkbox) winFIProductTabEdit.getFellowIfAny("chkCustomerCitizenship" + citizen.getValue());

			if (chk.isChecked()) {
				// A citizenship key is present only for checked boxes, and its value is the Yes
				// code.
				args.put("chkCustomerCitizenship" + citizen.getValue(), BooleanStatus.Yes.getCode());
			}

		}

		// Business Rule
		if (ComponentValidation.isSelected(cmbBasisType)) {
			args.put("cmbBasisType", cmbBasisType.getSelectedItem().getLabel());
			args.put("cmbBasisTypeValue", cmbBasisType.getSelectedItem().getValue());
		}

		args.put("txtRating", txtRating.getValue());

		args.put("txtCallOptionPrice", txtCallOptionPrice.getValue());
		args.put("txtPutOptionPrice", txtPutOptionPrice.getValue());
		args.put("txtAmountPerUnit", txtAmountPerUnit.getValue());
		args.put("txtIncrementAmount", txtIncrementAmount.getValue());

		// The calculation type is included only when an item past the first is selected, unlike
		// the other lists, which use isSelected.
		if (cmbCalculationType.getSelectedIndex() > 0) {
			args.put("cmbCalculationType", cmbCalculationType.getSelectedItem().getLabel());
			args.put("cmbCalculationTypeValue", cmbCalculationType.getSelectedItem().getValue());
		}

		if (ComponentValidation.isSelected(rgrSellType)) {
			args.put("rgrSellType", rgrSellType.getSelectedItem().getLabel());
			args.put("rgrSellTypeValue", rgrSellType.getSelectedItem().getValue());
			args.put("rgrSellTypeIndex", rgrSellType.getSelectedIndex());
		}

		args.put("txtMaximumBuying", txtMaximumBuying.getValue());
		args.put("txtMinimumBuying", txtMinimumBuying.getValue());

		if (rgrCallOption.getSelectedIndex() != -1) {
			args.put("rgrCallOption", rgrCallOption.getSelectedItem().getLabel());
			args.put("rgrCallOptionValue", rgrCallOption.getSelectedItem().getValue());
			args.put("rgrCallOptionIndex", rgrCallOption.getSelectedIndex());
		}

		if (rgrPutOption.getSelectedIndex() != -1) {
			args.put("rgrPutOption", rgrPutOption.getSelectedItem().getLabel());
			args.put("rgrPutOptionValue", rgrPutOption.getSelectedItem().getValue());
			args.put("rgrPutOptionIndex", rgrPutOption.getSelectedIndex());
		}

		if (ComponentValidation.isSelected(rgrPrimaryMarket)) {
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

		if (ComponentValidation.isSelected(cmbSettlementDate)) {
			args.put("cmbSettlementDate", cmbSettlementDate.getSelectedItem().getLabel());
			args.put("cmbSettlementDateValue", cmbSettlementDate.getSelectedItem().getValue());
		}

		// Coupon Schedule
		if (ComponentValidation.isSelected(cmbCouponType)) {
			args.put("cmbCouponType", cmbCouponType.getSelectedItem().getLabel());
			args.put("cmbCouponTypeValue", cmbCouponType.getSelectedItem().getValue());
		}

		if (ComponentValidation.isSelected(cmbCouponFrequency)) {
			args.put("cmbCouponFrequency", cmbCouponFrequency.getSelectedItem().getLabel());
			args.put("cmbCouponFrequencyValue", cmbCouponFrequency.getSelectedItem().getValue());
		}

		if (ComponentValidation.isSelected(cmbBenchmarkReference)) {
			args.put("cmbBenchmarkReference", cmbBenchmarkReference.getSelectedItem().getLabel());
			args.put("cmbBenchmarkReferenceValue", cmbBenchmarkReference.getSelectedItem().getValue());
		}

		args.put("txtCouponRate", txtCouponRate.getValue());

		args.put("txtDefaultQuota", txtDefaultQuota.getValue());
		args.put("txtCustomerQuota", txtCustomerQuota.getValue());

		// Inventory
		args.put("txtCurrentInventory", txtCurrentInventory.getValue());
		args.put("txtMovement", txtMovement.getValue());
		args.put("txtAfterMovement", txtAfterMovement.getValue());

		args.put("branchModelList", branchModelList);
		args.put("couponModelList", couponModelList);
		args.put("feeModelList", feeModelList);
		args.put("bookingWindowModelList", bookingWindowModelList);
		// A booking method radio must be selected here, and the earlier init and toggle code
		// always selects one.
		args.put("rgrBookingMethodValue", rgrBookingMethod.getSelectedItem().getValue());

	}

	/**
	 * The counter is reset before the popup opens, so the re-render after the popup numbers the
	 * fee rows from 0. The popup reports a new fee through doAfterAddFeePopup.
	 */
	public void onClick$btnAddFeeStructure(Event event) {
		indexFee = 0;
		FeeStructure feeStructure = new FeeStructure();

		Map<String, Object> args = new HashMap<String, Object>();
		args.put("caller", this);
		args.put("object", feeStructure);
		args.put("processName", ProcessName.CREATE);

		Component c = Executions.createComponents(ResourceHelper.getFiResource("zul.fiProductFeeStructurePopup"),
				winFIProductTabEdit, args);

		try {
			((Window) c).doModal();
		} catch (SuspendNotAllowedException e) {
			log.error(e.getMessage(), e);
		} catch (InterruptedException e) {
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * A fee structure without an id is ignored. Re-setting the model re-renders the grid,
	 * including the new row.
	 */
	@Override
	public void doAfterAddFeePopup(FeeStructure feeStructure) {
		if (feeStructure.getFeeStructureId() != null) {
			feeModelList.add(feeStructure);
			grdFee.setModel(feeModelList);
		}
	}

	/**
	 * Each row shows the fee name as a link to a read-only view, the effective date, and an edit
	 * link. The edit link opens the fee popup in EDIT mode with the row's position and the shared
	 * list. The effective date must be non-null for formatting.
	 */
	protected SerializableRowRenderer createGridFeeRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 8768659978334525976L;

			public void render(final Row row, Object data) throws Exception {
				renderDataRow(row, (FeeStructure) data);
			}

			private void renderDataRow(Row row, final FeeStructure feeStructure) throws DraritorException {
				final Integer ind = indexFee;
				indexFee++;

				A view = new A(feeStructure.getFeeStructureName());
				view.addEventListener("onClick", new SerializableEventListener() {

					private static final long serialVersionUID = -5736364919715090063L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals("onClick")) {
							Map<String, Object> args = new HashMap<String, Object>();
							args.put("feeStructure", feeStructure);

							Search.viewFIFeeStructure(winFIProductTabEdit, args, feeStructure);
						}

					}
				});
				view.setParent(row);

				new Label(format.format(feeStructure.getEffectiveDate())).setParent(row);

				Div div = new Div();
				A edit = new A(CommonFns.getLabel("lbl.common.edit"));
				edit.addEventListener("onClick", new SerializableEventListener() {

					private static final long serialVersionUID = 3937318149856872284L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals("onClick")) {

							Map<String, Object> args = new HashMap<String, Object>();
							args.put("feeModelList", feeModelList);
							args.put("feeStructure", feeStructure);
							args.put("ind", ind);
							args.put("processName", ProcessName.EDIT);
							args.put("caller", FIProductTabEditComposer.this);
							args.put("object", feeStructure);

							Component c = Executions.createComponents(
									ResourceHelper.getFiResource("zul.fiProductFeeStructurePopup"), winFIProductTabEdit,
									args);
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

				div.setParent(row);
			}
		};
	}

	/**
	 * Resetting the counter and re-setting the model re-renders every fee row with the edited
	 * values and fresh positions.
	 */
	@Override
	public void doAfterEditFeePopup() {
		indexFee = 0;
		grdFee.setModel(feeModelList);
	}

	/**
	 * Fills maximum buying with the same bound that the maximum checks use.
	 */
	public void onClick$btnSetMaximum(Event e) {
		txtMaximumBuying.setValue(MAX_AMOUNT_UNIT);
	}

	/**
	 * Pressing Enter in the window submits directly, without the automatic schedule generation
	 * that onClick$btnSubmit tries first.
	 */
	public void onOK$winFIProductTabEdit(Event e) {
		doSubmit();
	}

	public void onClick$rgrBookingMethod(Event event) {

		setrgrBookingMethod();
	}

	/**
	 * Index 0 makes the movement editable and zero, disables adding windows, shows the inventory
	 * asterisk and strips asterisks from the caption. Other indexes reset after-movement to the
	 * current inventory, lock the movement at zero, enable adding windows and append " *" to the
	 * caption.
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

	/**
	 * A window without a time is ignored. A fresh renderer resets indexBooking before the grid
	 * re-renders with the new row.
	 */
	@Override
	public void doAfterAddBookingPopup(BookingWindow bookingWindow) {
		if (bookingWindow.getWindowTime() != null) {
			errInvestorListEmpty.setVisible(false);
			bookingWindowModelList.add(bookingWindow);
			grdInvestor.setRowRenderer(createGridBookingWindowRowRenderer());
			grdInvestor.setModel(bookingWindowModelList);
		}
	}

	/**
	 * The popup receives the current window list and this composer as "caller", and reports a new
	 * window through doAfterAddBookingPopup.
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
				winFIProductTabEdit, args);

		try {
			((Window) c).doModal();
		} catch (SuspendNotAllowedException e) {
			log.error(e.getMessage(), e);
		} catch (InterruptedException e) {
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * Resetting the counter before re-setting the model gives the rows fresh positions for later
	 * edits.
	 */
	@Override
	public void doAfterEditBookingPopup() {
		indexBooking = 0;
		grdInvestor.setModel(bookingWindowModelList);
	}
}
