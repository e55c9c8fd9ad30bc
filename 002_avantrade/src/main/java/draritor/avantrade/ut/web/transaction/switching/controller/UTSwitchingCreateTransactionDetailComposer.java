/*
 * Manages one switching detail in a switching-create screen: the user picks a fund to switch out
 * of from the investment account's product list, a fund to switch into from a search popup,
 * whether to switch all or part (by unit or by amount), how the fee is applied, and a settlement
 * date. Choosing the out fund runs refreshNAV, which stores its limits, fee tiers, available
 * units, trade date, NAV date and bid NAV in fields. Choosing the in fund, and most later input
 * changes, call countSwitchingInOrderUnit (or the same steps inline) to show the estimated
 * switch-in amount and minimum subscription and to keep feeAmountForValidate,
 * estimatedAmountForSave and minimumSwitchingAmountForSave. doValidate checks the inputs and shows
 * error labels, and getArg packs the detail into a map; both read the fields the selection
 * handlers set, so an out product has to be selected before they run. Pending-approval flags set
 * during product selection make doValidate return false outright.
 */
package draritor.avantrade.ut.web.transaction.switching.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.FeeCalculationType;
import draritor.avantrade.foundation.model.constant.FeeType;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.constant.Rounding;
import draritor.avantrade.foundation.model.constant.TransactionTypePromoCode;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.PromoCode;
import draritor.avantrade.foundation.model.engine.BusinessUtil;
import draritor.avantrade.foundation.model.engine.PromoCodeEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.ut.model.constant.AppliedFeeType;
import draritor.avantrade.ut.model.constant.CutOffType;
import draritor.avantrade.ut.model.constant.RedemptionType;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.domain.CutOff;
import draritor.avantrade.ut.model.domain.FeeStructure;
import draritor.avantrade.ut.model.domain.FeeTier;
import draritor.avantrade.ut.model.domain.FeeTierExt;
import draritor.avantrade.ut.model.domain.FundPrice;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.engine.FundPriceEngine;
import draritor.avantrade.ut.model.engine.ProductEngine;
import draritor.avantrade.ut.model.engine.TransactionEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.avantrade.ut.web.product.controller.UTTransactionSearchProductPopupCallerInterface;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.math.RoundingMode;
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
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * Controller for a single transaction detail in the switching create screen.
 */
public class UTSwitchingCreateTransactionDetailComposer extends CommonComposer
implements UTTransactionSearchProductPopupCallerInterface {

	private static final long serialVersionUID = -3847879996570473986L;

	// private init
	private Window winTransactionDetail;
	private static final Logger logger = LogManager.getLogger(UTSwitchingCreateTransactionDetailComposer.class);
	/**
	 * Date and time patterns come from FormatterUtil; sdfTime formats the daily cut-off times
	 * shown in lblCutOffTime and sent in the map.
	 */
	private SimpleDateFormat sdfDate = new SimpleDateFormat(FormatterUtil.getDateFormat());
	private SimpleDateFormat sdfTime = new SimpleDateFormat(FormatterUtil.getTimeFormat());;
	/**
	 * Keys into the UT resource bundle for the integer, nominal and percentage number patterns
	 * used by initControl and the fee tier grid.
	 */
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	private static final String PERCENT_FORMAT_PROPERTIES = "format.decimal.percent";
	private static final String INTEGER_FORMAT_PROPERTIES = "format.decimal.int";
	/**
	 * Formatters used by the fee tier row renderer: integer for period bounds, decimal for amount
	 * bounds, percentage for fee rates.
	 */
	private final NumberFormat numberFormatInteger = new DecimalFormat(ResourceHelper.getUtResource(INTEGER_FORMAT_PROPERTIES));
	private final NumberFormat numberFormatDecimal = new DecimalFormat(ResourceHelper.getUtResource(NOMINAL_FORMAT_PROPERTIES));
	private final NumberFormat numberFormatPercentage = new DecimalFormat(ResourceHelper.getUtResource(PERCENT_FORMAT_PROPERTIES));
	/**
	 * Multiplier between fractions and percentages, e.g. a rate of 0.015 is shown as 1.5.
	 */
	private static final BigDecimal ONE_HUNDREDS = new BigDecimal(100);

	// product switched out
	private Product selectedProduct;
	/**
	 * Id of the switched-out product; it is set together with selectedProduct by refreshNAV when a
	 * product is picked in cmbProductName, and getArg, doValidate and the estimate calculation
	 * read both.
	 */
	private UUID selectedProductId;

	/**
	 * Out-product list: the placeholder item holds the String "0", real items hold product UUIDs,
	 * and onSelect$cmbProductName ignores any non-UUID value.
	 */
	private Listbox cmbProductName;
	private Label errProductName1Empty;
	private Label lblCutOffTime;
	private Label lblCurrency1;
	private Label lblInvestmentManager1;
	private Label lblUTCategory1;
	private Label lblProductCategory1;
	private Label lblMinSwiUnit;
	private Label lblMaxSwiUnit;
	private Label lblMinSwiAmount;
	private Label lblMaxSwiAmount;
	/**
	 * Grid listing the out product's switch fee tiers; refreshNAV fills switchingFee, wraps it in
	 * modelList and binds that model here.
	 */
	private Grid gridSwitchingFee;
	/**
	 * Switch fee tiers of the out product at the transaction date; getArg takes the first tier's
	 * rate as originalFeeRate, or zero when the list is empty.
	 */
	List<FeeTier> switchingFee;
	private ListModelList modelList;
	private Label lblAvailableUnit;
	private Label lblNAVAsOf;
	private Label lblNAVAsOfValue;

	/**
	 * Index 0 switches the whole available holding, index 1 a part, whose size rgrSwitchingBy
	 * picks: index 0 by unit from txtSwitchingByUnit, index 1 by amount from txtSwitchingByAmount.
	 */
	private Radiogroup rgrSwitchingType;
	private Radiogroup rgrSwitchingBy;
	private Radio rdoSwitchingByUnit;
	private Decimalbox txtSwitchingByUnit;
	private Label errSwitchingByUnitEmpty;
	private Label errSwitchingByUnitValue;
	private Label errSwitchingByUnitMinValue;
	private Label errSwitchingByUnitMaxValue;
	private Radio rdoSwitchingByAmount;
	private Decimalbox txtSwitchingByAmount;
	private Label errSwitchingByAmountEmpty;
	private Label errSwitchingByAmountValue;

	private Label errSwitchingByAmountMinValue;
	private Label errSwitchingByAmountMaxValue;
	private Label errAssetTransfer;

	/**
	 * Fee mode: index 0 takes the rate from the fee tiers, index 1 a percentage typed in
	 * txtFeeTypePercentage, index 2 a fixed amount typed in txtFeeTypeAmount.
	 */
	private Radiogroup rgrFeeType;
	private Decimalbox txtFeeTypePercentage;
	private Label errFeeTypePercentageEmpty;
	private Label errFeeTypePercentageValue;
	private Label errInvalidFeeSwiRate;
	private Label errInvalidFeeSwiAmount;
	private Decimalbox txtFeeTypeAmount;
	private Label errFeeTypeAmountEmpty;
	private Label errFeeTypeAmountValue;

	/**
	 * Tax rate shown as a percentage; refreshNAV fills it from the product or with zero.
	 */
	private Decimalbox txtTaxRate;

	/**
	 * Settlement date; its last accepted value is kept in oldStlDate.
	 */
	private DateboxRefined dtbSettlementDate;
	private Label errSettlementDateEmpty;
	private Label errSettlementDateInvalid;

	// product switched in, chosen from the popup window
	private Product selectedProduct2;
	/**
	 * In-product id, set with selectedProduct2 by doAfterSelectProduct from the popup result.
	 */
	private UUID selectedProductId2;
	private Textbox txtProductName2;
	private Label errProductName2Empty;
	private Label errSameProduct;
	private Label lblCurrency2;
	private Label lblInvestmentManager2;
	private Label lblUTCategory2;
	private Label lblProductCategory2;
	private Label errProductMaxUnit;
	private Label errMaxTrxPerYear;

	/**
	 * Last settlement date accepted by onChange$dtbSettlementDate; the NO answer of its confirm
	 * dialogs puts this value back.
	 */
	private Date oldStlDate;
	/**
	 * Switching limits of the out product, copied by refreshNAV and compared in doValidate against
	 * the partial unit and amount inputs.
	 */
	private BigDecimal minSwiUnit;
	private BigDecimal maxSwiUnit;
	private BigDecimal minSwiAmount;
	private BigDecimal maxSwiAmount;
	/**
	 * Units the investment account can switch out of the out product, and the bid NAV that turns
	 * units into amounts; for example 1,000 units at a NAV of 1,200.50 allow up to 1,200,500.
	 */
	private BigDecimal availableUnit;
	private BigDecimal NAVAsOfValue;
	/**
	 * Trade date and NAV date worked out in refreshNAV from business days and cut-offs; getArg
	 * sends their date parts as trxDate and priceDate, and getPromoCode falls back to now while
	 * they are null.
	 */
	private Date trxDate;
	private Date NAVDate;

	private Label lblBranchId;
	private Label errBranchCodeEmpty;

	/**
	 * Transaction date from the window arguments; the business-day, cut-off, fee tier and
	 * available-unit lookups are measured from it.
	 */
	private Date transactionDate;
	private Label errAvailableUnit;
	private Label errCheckExistingTransaction;
	private Label errCheckExistingTransactionTo;
	/**
	 * Set when the out or in product already has a switching-in or switching-out transaction
	 * pending approval for the customer; either one makes doValidate return false.
	 */
	private boolean isTrxExistingProductFrom = false;
	private boolean isTrxExistingProductTo = false;

	private Listbox cmbRiskProfileReason;
	private Textbox txtReason;
	private Label reasonMandatory;
	private Label errReasonMandatory;
	private Label reasonOthersMandatory;
	private Label errReasonOthersMandatory;
	private Listbox cmbPromoCode;

	/**
	 * True when the chosen in product carries a risk level warning; doValidate then requires a
	 * reason.
	 */
	private boolean isRiskLevelWarning = false;
	List<LookupDetail> riskProfileReason = new ArrayList<LookupDetail>();

	private Label lblMinimumSubscriptionAmount;
	private Label lblMinimumTopupAmount;
	private Label lblEstimatedAmount;

	/**
	 * Ids of the out and in products; productIdTo stays null until a product comes back from the
	 * search popup.
	 */
	private UUID productIdFrom;
	private UUID productIdTo;
	/**
	 * Amount decimals of the out product, 2 until refreshNAV runs; specialFeeConverter rounds to
	 * this scale.
	 */
	private int productDecimal = 2;
	/**
	 * Application type from the window arguments; the selling-agent type reads available units and
	 * NAV at the product's last price date.
	 */
	private short appType;

	private Label errInvManager;
	private Label errNavNotProcessed;

	/**
	 * Stores this composer as the window's controller attribute, keeps the window and reads the
	 * transaction date before firstControl, which formats that date; then fills the risk reason
	 * list with one item per lookup detail of the higher-risk-profile category, the lookup id as
	 * value and its text as label.
	 */
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		comp.setAttribute("controller", this, false);
		winTransactionDetail = (Window) comp;
		transactionDate = (Date) arg.get("transactionDate");
		firstControl();

		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");

		riskProfileReason = referenceLookupEngine.getLookupByCategory(LookupCategory.HIGHER_RISK_PROFILE_REASONING);
		for (LookupDetail fundSource : riskProfileReason) {
			Listitem listitem = new Listitem();
			listitem.setValue(fundSource.getLookupDtlId());
			listitem.setLabel(fundSource.getLookupValue());
			listitem.setParent(cmbRiskProfileReason);
		}

	}

	/**
	 * Sets the initial state: appType, the NAV-as-of label from the transaction date, the
	 * out-product list (only a please-select item while the branch label is empty, else the
	 * account's products), the settlement date defaulting to the transaction day, hidden error
	 * labels and default input formats.
	 */
	public void firstControl() throws Exception {

		appType = (short) arg.get("appType");
		lblNAVAsOf.setValue(sdfDate.format(transactionDate));

		if (lblBranchId.getValue().equalsIgnoreCase("")) {
			Listitem pleaseSelect = new Listitem();
			pleaseSelect.setValue("0");
			pleaseSelect.setLabel(CommonFns.getLabel("lbl.common.pleaseselect"));
			pleaseSelect.setParent(cmbProductName);
			cmbProductName.setSelectedIndex(0);
		} else {
			// invAccountID must be a UUID in the window arguments.
			getProductTypes((UUID) arg.get("invAccountID"));
		}

		dtbSettlementDate.setFormat(FormatterUtil.getDateFormat());
		dtbSettlementDate.setValue(DateUtil.getDateOnly(transactionDate));
		refresh();
		initControl();
	}

	/**
	 * Default formats; refreshNAV replaces the unit, percentage and amount formats with the out
	 * product's decimals once a product is chosen.
	 */
	private void initControl() {
		txtSwitchingByUnit.setFormat(ResourceHelper.getUtResource(INTEGER_FORMAT_PROPERTIES));
		txtFeeTypePercentage.setFormat(ResourceHelper.getUtResource(PERCENT_FORMAT_PROPERTIES));
		txtFeeTypeAmount.setFormat(FormatterUtil.getDecimalFormat((short) 2));
		txtTaxRate.setFormat(ResourceHelper.getUtResource(PERCENT_FORMAT_PROPERTIES));
	}

	/**
	 * Collects the detail into a new map: product data and labels, switching type with order units
	 * and transaction amount, fee fields, dates, in-product data, reason and promo code, plus the
	 * values kept by the last estimate calculation. Requires an out product and an in product to
	 * be chosen, as it reads their ids, product type and cut-off time directly.
	 */
	public Map<String, Object> getArg() throws DraritorException {
		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext()
				.getBean("UTTransactionEngine");

		BusinessUtil businessUtil = (BusinessUtil) ContextHelper.getApplicationContext().getBean("BusinessUtil");

		// This local map hides the inherited arg field for the rest of the method, so arg below
		// means the returned map; the arguments the window was opened with are read via this.arg.
		Map<String, Object> arg = new HashMap<String, Object>();

		int id;

		id = cmbProductName.getSelectedIndex();
		if (id != -1) {
			String productName1 = cmbProductName.getItemAtIndex(id).getLabel();

			arg.put("productName1", productName1);
		}
		arg.put("product", selectedProduct);
		arg.put("productID", selectedProductId);

		arg.put("cutOffTime", lblCutOffTime.getValue());
		arg.put("currency1", lblCurrency1.getValue());
		arg.put("investmentManager1", lblInvestmentManager1.getValue());
		arg.put("UTCategory1", lblUTCategory1.getValue());
		arg.put("productCategory1", lblProductCategory1.getValue());
		arg.put("minSwiUnit", lblMinSwiUnit.getValue());
		arg.put("maxSwiUnit", lblMaxSwiUnit.getValue());
		arg.put("minSwiAmount", lblMinSwiAmount.getValue());
		arg.put("maxSwiAmount", lblMaxSwiAmount.getValue());
		arg.put("modelList", modelList);
		arg.put("availableUnit", availableUnit);
		arg.put("NAVAsOf", lblNAVAsOf.getValue());
		arg.put("NAVAsOfValue", NAVAsOfValue);
		BigDecimal trxAmount = BigDecimal.ZERO;

		arg.put("rgrSwitchingType", rgrSwitchingType.getSelectedIndex());
		arg.put("rgrSwitchingBy", rgrSwitchingBy.getSelectedIndex());
		// The selected item must be a real product: the placeholder's value is the String "0", not
		// a UUID.
		UUID productId = (UUID) cmbProductName.getSelectedItem().getValue();
		Product product = transactionEngine.getProductById(productId);

		// Amount and unit decimal places and rounding modes of the out product, used to scale the
		// switching inputs below.
		int productscale = product.getAmountDecimal().shortValue();
		int productscale1 = product.getUnitDecimal().shortValue();
		int roundingAmount = FormatterUtil.getIntRoundingMode(product.getAmountRounding());
		RoundingMode roundingModeUnit = FormatterUtil.getRoundingMode(product.getUnitRounding());
		RoundingMode roundingModeAmount = FormatterUtil.getRoundingMode(product.getAmountRounding());

		// All switching orders the whole available holding and leaves transactionAmount at zero;
		// only switching by amount sets transactionAmount.
		if (rgrSwitchingType.getSelectedIndex() == 0) {
			arg.put("switchingType", RedemptionType.Redemption_All.getCode());
			arg.put("switchingBy", rgrSwitchingBy.getSelectedItem().getLabel());
			arg.put("switchingByValue", availableUnit);
			arg.put("orderUnit", availableUnit);
		} else {
			if (rgrSwitchingBy.getSelectedIndex() == 0) {
				arg.put("switchingType", RedemptionType.Partial_By_Unit.getCode());
				arg.put("switchingBy", rgrSwitchingBy.getSelectedItem().getLabel());
				// Units are scaled to the product's unit decimals with its unit rounding, e.g.
				// 100.12345 at 4 decimals with HALF_UP becomes 100.1235.
				arg.put("switchingByValue",
						txtSwitchingByUnit.getValue().setScale(productscale1, roundingModeUnit));
				arg.put("orderUnit",
						txtSwitchingByUnit.getValue().setScale(productscale1, roundingModeUnit));
			} else {
				arg.put("switchingType", RedemptionType.Partial_By_Amount.getCode());
				arg.put("switchingBy", rgrSwitchingBy.getSelectedItem().getLabel());
				arg.put("switchingByValue",
						txtSwitchingByAmount.getValue().setScale(productscale, roundingModeAmount));
				trxAmount = trxAmount
						.add(txtSwitchingByAmount.getValue().setScale(productscale, roundingModeAmount));
				// The amount is first scaled up to the amount decimals, then divided by the NAV to
				// get units at the unit decimals with the amount rounding mode; e.g. 1,000,000 /
				// 1,234.5678 gives 810.0001 at 4 decimals with HALF_UP.
				arg.put("orderUnit",
						txtSwitchingByAmount.getValue().setScale(productscale, RoundingMode.UP)
						.divide(NAVAsOfValue, selectedProduct.getUnitDecimal().shortValue(),
								roundingAmount));
			}

		}
		arg.put("transactionAmount", trxAmount);

		// originalFeeRate is the first fee tier's rate of the out product, or zero without tiers.
		FeeTier feeTier = switchingFee.isEmpty() ? null : switchingFee.get(0);
		if (feeTier != null) {
			arg.put("originalFeeRate", feeTier.getFeeRate());
		} else {
			arg.put("originalFeeRate", BigDecimal.ZERO);
		}

		BigDecimal feeAmount = BigDecimal.ZERO;
		UUID feeStructureId = null;
		// Fee structure in force for the out product at the NAV date; a missing structure sends a
		// null id, while a DraritorException is logged and rethrown so no map is returned.
		try {
			FeeStructure feeStructure = transactionEngine.getFeeStructureIdByProduct(selectedProductId,
					NAVDate);
			if (feeStructure != null) {
				feeStructureId = feeStructure.getFeeStructureId();
			}
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
			throw e;
		}
		arg.put("feeStructureId", feeStructureId);

		arg.put("rgrFeeType", rgrFeeType.getSelectedIndex());
		// With the tier setup the fee is left to the tiers, so feeTypeValue, taxAmount and
		// feeAmount stay zero here.
		if (rgrFeeType.getSelectedIndex() == 0) {
			arg.put("appliedFeeType", AppliedFeeType.FEE_SETUP.getCode());
			arg.put("feeType", AppliedFeeType.FEE_SETUP.getValue());
			arg.put("feeTypeValue", BigDecimal.ZERO);
			arg.put("taxAmount", BigDecimal.ZERO);
		} else if (rgrFeeType.getSelectedIndex() == 1) {
			arg.put("appliedFeeType", AppliedFeeType.PERCENTAGE.getCode());
			arg.put("feeType", AppliedFeeType.PERCENTAGE.getValue());

			// Format value
			DecimalFormat df = new DecimalFormat("#.##");
			// The typed percentage is cut to at most two decimals with DecimalFormat's default
			// HALF_EVEN rounding, e.g. 1.235 becomes 1.24 and 1.225 becomes 1.22; tax stays zero
			// in this mode.
			BigDecimal feeRateAfterFormat = new BigDecimal(df.format(txtFeeTypePercentage.getValue()));
			arg.put("feeTypeValue", feeRateAfterFormat);
			arg.put("taxAmount", BigDecimal.ZERO);
		} else {
			// A fixed fee is also the fee amount, and its tax is fee × taxRate / 100, the rate
			// being divided at 10 decimals HALF_UP; e.g. 50,000 at a rate of 10 gives 5,000.
			arg.put("appliedFeeType", AppliedFeeType.AMOUNT.getCode());
			arg.put("feeType", AppliedFeeType.AMOUNT.getValue());
			arg.put("feeTypeValue", txtFeeTypeAmount.getValue());

			feeAmount = txtFeeTypeAmount.getValue();
			arg.put("taxAmount",
					feeAmount.multiply(txtTaxRate.getValue().divide(ONE_HUNDREDS, 10, RoundingMode.HALF_UP)));
		}

		arg.put("taxRate", txtTaxRate.getValue());

		// feeAmount is non-zero only in the fixed-amount mode, so netAmount is transactionAmount
		// less that fee, e.g. 1,000,000 − 50,000 = 950,000.
		arg.put("feeAmount", feeAmount);
		arg.put("netAmount", trxAmount.subtract(feeAmount));
		// Time parts are dropped from the trade and NAV dates.
		arg.put("trxDate", DateUtil.getDateOnly(trxDate));
		arg.put("priceDate", DateUtil.getDateOnly(NAVDate));

		try {
			// When the chosen settlement date is not a business day for the switched-in product
			// type, it moves forward to the next business day. On DraritorException the key is left
			// out of the map.
			if (businessUtil.isBusinessDay(dtbSettlementDate.getValue(), selectedProduct2.getProductType())) {
				arg.put("switchToSettlementDate", DateUtil.getDateOnly(dtbSettlementDate.getValue()));
			} else {
				arg.put("switchToSettlementDate", DateUtil.getDateOnly(businessUtil
						.getNextBusinessDay(dtbSettlementDate.getValue(), selectedProduct2.getProductType())));
			}
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}

		arg.put("product2", selectedProduct2);
		arg.put("productID2", selectedProductId2);
		arg.put("productName2", txtProductName2.getValue());
		arg.put("currency2", lblCurrency2.getValue());
		arg.put("investmentManager2", lblInvestmentManager2.getValue());
		arg.put("UTCategory2", lblUTCategory2.getValue());
		arg.put("productCategory2", lblProductCategory2.getValue());

		// Cut-off time of the in product, formatted with sdfTime.
		String cutOffTime2 = sdfTime.format(selectedProduct2.getDailyCutOffTime());
		arg.put("cutOfftime2", cutOffTime2);

		arg.put("customerId", this.arg.get("customerID"));
		// Index 0 of the reason list counts as no reason: the id goes in as null and the name as
		// an empty string.
		if (cmbRiskProfileReason.getSelectedIndex() != 0) {
			arg.put("reasonId", cmbRiskProfileReason.getSelectedItem().getValue());
			arg.put("reasonName", cmbRiskProfileReason.getSelectedItem().getLabel());
		} else {
			arg.put("reasonId", null);
			arg.put("reasonName", "");
		}

		// A null free-text reason is sent as an empty string.
		if (txtReason.getValue() != null) {
			arg.put("reasonOthers", txtReason.getValue());
		} else {
			arg.put("reasonOthers", "");
		}

		// Estimate and minimum values are the ones last shown or stored by the estimate
		// calculation; they are not recomputed here.
		arg.put("estimatedAmount", lblEstimatedAmount.getValue());
		arg.put("minimumSubscription", lblMinimumSubscriptionAmount.getValue());
		arg.put("feeAmountForValidate", feeAmountForValidate);
		arg.put("estimatedAmountForSave", estimatedAmountForSave);
		arg.put("minimumSwitchingAmountForSave", minimumSwitchingAmountForSave);
		
		// Promo Code
				String lblPromoCode = "";
				UUID lblPromoCodeId = null;
				// Without a promo code selection the label is empty and the id null.
				if (ComponentValidation.isSelected(cmbPromoCode)) {
					lblPromoCode = cmbPromoCode.getSelectedItem().getLabel();
					lblPromoCodeId = (UUID) cmbPromoCode.getSelectedItem().getValue();
				}
				arg.put("promoCodeId", lblPromoCodeId);
				arg.put("promoCode", lblPromoCode);
		
		return arg;
	}

	/**
	 * Enables only the input that matches the chosen switching basis; with no selection both stay
	 * disabled.
	 */
	public void onCheck$rgrSwitchingBy() {
		int index;
		index = rgrSwitchingBy.getSelectedIndex();
		switch (index) {
		case 0:
			txtSwitchingByUnit.setDisabled(false);
			txtSwitchingByAmount.setDisabled(true);
			break;
		case 1:
			txtSwitchingByUnit.setDisabled(true);
			txtSwitchingByAmount.setDisabled(false);
			break;
		default:
			txtSwitchingByUnit.setDisabled(true);
			txtSwitchingByAmount.setDisabled(true);
			break;
		}
	}

	/**
	 * Index 0 recalculates the estimate with the whole available holding, then disables and zeroes
	 * both partial inputs and reloads promo codes for the in product; zeroing after the estimate
	 * leaves it unchanged because all switching ignores those inputs.
	 */
	public void onCheck$rgrSwitchingType() throws DraritorException {
		int id = rgrSwitchingType.getSelectedIndex();

		if (id != -1) {
			switch (id) {
			case 0:
				// All Switching
				TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext()
						.getBean("UTTransactionEngine");
				Product productIn = null;
				Product productOut = null;

				logger.info("product id to :" + productIdTo);
				// countSwitchingInOrderUnit computes only when both products are present;
				// otherwise it just clears the estimate and minimum labels.
				productIn = transactionEngine.getProductById(productIdTo);

				if (selectedProduct != null) {
					productOut = selectedProduct;
				}
				logger.info("isi product out " + productOut);
				logger.info("isi product in " + productIn);
				countSwitchingInOrderUnit(productIn, productOut);
				rdoSwitchingByUnit.setDisabled(true);
				txtSwitchingByUnit.setDisabled(true);
				txtSwitchingByUnit.setValue(BigDecimal.ZERO);
				rdoSwitchingByAmount.setDisabled(true);
				txtSwitchingByAmount.setDisabled(true);
				txtSwitchingByAmount.setValue(BigDecimal.ZERO);
				getPromoCode(selectedProductId2);
				break;
			// Partial switching re-enables the basis radios and the input of the current basis;
			// with no basis chosen the inputs stay as they are.
			case 1:
				// Partial Switching
				rdoSwitchingByUnit.setDisabled(false);
				rdoSwitchingByAmount.setDisabled(false);
				int idRedby = rgrSwitchingBy.getSelectedIndex();
				if (idRedby != -1) {
					switch (idRedby) {
					case 0:
						txtSwitchingByUnit.setDisabled(false);
						txtSwitchingByAmount.setDisabled(true);
						break;

					case 1:
						txtSwitchingByUnit.setDisabled(true);
						txtSwitchingByAmount.setDisabled(false);
						break;
					}
				}

				break;
			}
		}
	}

	/**
	 * The tier setup recalculates the estimate at once with the tier rate and locks both fee
	 * inputs; the percentage and amount modes only unlock their own input, and the estimate
	 * follows when that input changes.
	 */
	public void onCheck$rgrFeeType() throws DraritorException {
		int index = rgrFeeType.getSelectedIndex();
		switch (index) {
		case 0:
			// Fee Term Setup
			TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext()
					.getBean("UTTransactionEngine");
			Product productIn = null;
			Product productOut = null;

			logger.info("product id to :" + productIdTo);
			productIn = transactionEngine.getProductById(productIdTo);

			if (selectedProduct != null) {
				productOut = selectedProduct;
			}
			logger.info("isi product out " + productOut);
			logger.info("isi product in " + productIn);
			countSwitchingInOrderUnit(productIn, productOut);
			txtFeeTypePercentage.setDisabled(true);
			txtFeeTypeAmount.setDisabled(true);
			break;
		case 1:
			txtFeeTypePercentage.setDisabled(false);
			txtFeeTypeAmount.setDisabled(true);
			break;
		case 2:
			txtFeeTypePercentage.setDisabled(true);
			txtFeeTypeAmount.setDisabled(false);
			break;
		default:
			txtFeeTypePercentage.setDisabled(true);
			txtFeeTypeAmount.setDisabled(true);
			break;
		}

	}

	/**
	 * When switching by unit and a value is present, promo codes for the in product are reloaded
	 * before the no-argument handler recalculates the estimate.
	 */
	public void onChange$txtSwitchingByUnit(Event e) throws DraritorException {
		if (rgrSwitchingBy.getSelectedIndex() == 0) {
			if (txtSwitchingByUnit.getValue() != null) {
				getPromoCode(selectedProductId2);
			}
		}
		onChange$txtSwitchingByUnit();
	}
	
	/**
	 * When switching by amount and a value is present, promo codes for the in product are reloaded
	 * before the no-argument handler recalculates the estimate.
	 */
	public void onChange$txtSwitchingByAmount(Event e) throws DraritorException {
		if (rgrSwitchingBy.getSelectedIndex() == 1) {
			if (txtSwitchingByAmount.getValue() != null) {
				getPromoCode(selectedProductId2);
			}
		}
		onChange$txtSwitchingByAmount();
	}

	/**
	 * Clears the field errors through refresh, then checks the detail. Mismatched investment
	 * managers or identical products return false at once; other checks only clear flag, so each
	 * failing field shows its error together. Out-product checks run only when a product is
	 * chosen, in-product checks only when the in-product name box is filled; pending approvals and
	 * the risk reason come last.
	 */
	public boolean doValidate() throws DraritorException {
		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext()
				.getBean("UTTransactionEngine");
		ProductEngine productEngine = (ProductEngine) ContextHelper.getApplicationContext()
				.getBean("utProductEngine");
		refresh();
		boolean flag = true;

		// ==== validate if the product from and product to have different
		// inv.manager, once both funds are chosen; until then the empty checks below show
		// their messages
		if (selectedProduct != null && selectedProduct2 != null) {
			UUID invManagerIdOut = selectedProduct.getInvManagerId();
			UUID invManagerIdIn = selectedProduct2.getInvManagerId();

			logger.info("===========invManagerIdOut : " + invManagerIdOut);
			logger.info("===========invManagerIdIn : " + invManagerIdIn);

			// UUIDs are compared through their string forms.
			if (!invManagerIdOut.toString().equals(invManagerIdIn.toString())) {

				errInvManager.setVisible(true);
				return false;
			} else {
				errInvManager.setVisible(false);
			}
		}
		// ===========================================

		if (selectedProductId != null && selectedProductId2 != null) {
			if (selectedProductId.equals(selectedProductId2)) {
				errSameProduct.setVisible(true);
				return false;
			} else {
				errSameProduct.setVisible(false);
			}
		}

		if (ComponentValidation.isEmptyCombobox(cmbProductName, errProductName1Empty)) {
			flag = false;
		} else {
			// The formatted available-unit label is compared with the text "0", as written by
			// refreshNAV.
			if (lblAvailableUnit.getValue().equals("0")) {
				errAvailableUnit.setVisible(true);
				flag = false;
			} else {
				errAvailableUnit.setVisible(false);
			}

			// errNavNotProcessed is shown when the out product's last price date is before the
			// business day preceding the transaction date.
			Product product = transactionEngine.getProductById(selectedProductId);
			if (!isNavProcessedForTransactionDate(product, transactionDate)) {
				flag = false;
				errNavNotProcessed.setVisible(true);
			}

			// The special switch fee tier of the out product decides how a typed fee is capped;
			// without a tier or calculation type no cap check runs.
			FeeTier feeTier = productEngine.selectFeeTierByProductId(selectedProductId,
					FeeType.SWITCH_SPECIAL.getCode());
			if (rgrSwitchingType.getSelectedIndex() == 1) {
				BigDecimal amountValue = BigDecimal.ZERO;
				if (rgrSwitchingBy.getSelectedIndex() == 0) {

					if (ComponentValidation.isEmptyDecimalbox(txtSwitchingByUnit, errSwitchingByUnitEmpty)) {
						flag = false;
					} else {
						BigDecimal unitValue = txtSwitchingByUnit.getValue();
						// The unit input is turned into an amount at the current NAV for the fee
						// checks, e.g. 500 units × 1,200.50 = 600,250.
						amountValue = txtSwitchingByUnit.getValue().multiply(NAVAsOfValue);
						// Units must lie between zero and the available units; the product's
						// minimum and maximum are tested only when that holds, and at most one of
						// them can fail.
						if (unitValue.compareTo(BigDecimal.ZERO) < 0
								|| unitValue.compareTo(availableUnit) > 0) {
							errSwitchingByUnitValue.setVisible(true);
							flag = false;
						} else {
							if (unitValue.compareTo(minSwiUnit) < 0) {
								errSwitchingByUnitMinValue.setVisible(true);
								flag = false;
							} else if (unitValue.compareTo(maxSwiUnit) > 0) {
								errSwitchingByUnitMaxValue.setVisible(true);
								flag = false;
							}
						}
					}
				} else if (rgrSwitchingBy.getSelectedIndex() == 1) {
					if (ComponentValidation.isEmptyDecimalbox(txtSwitchingByAmount,
							errSwitchingByAmountEmpty)) {
						flag = false;
					} else {
						amountValue = txtSwitchingByAmount.getValue();
						// The amount cap is the whole holding's value, available units × NAV.
						if (amountValue.compareTo(BigDecimal.ZERO) < 0
								|| amountValue.compareTo(availableUnit.multiply(NAVAsOfValue)) > 0) {
							errSwitchingByAmountValue.setVisible(true);
							flag = false;
						} else {
							if (amountValue.compareTo(minSwiAmount) < 0) {
								errSwitchingByAmountMinValue.setVisible(true);
								flag = false;
							} else if (amountValue.compareTo(maxSwiAmount) > 0) {
								errSwitchingByAmountMaxValue.setVisible(true);
								flag = false;
							}
						}
					}
				}
				// Each fee check is combined with && so an earlier failure stays false; an
				// exception from the fee lookups marks the detail invalid instead of escaping.
				if (feeTier != null && feeTier.getCalculationType() != null) {
					try {
						if (rgrFeeType.getSelectedIndex() == 1) {
							BigDecimal feeRate = transactionEngine.selectFeeRateForSwiPerByProductId(amountValue,
									selectedProductId);
							flag = checkByPercentage(feeRate, amountValue, feeTier.getCalculationType()) && flag;
						} else if (rgrFeeType.getSelectedIndex() == 2) {
							BigDecimal feeAmount = transactionEngine
									.selectFeeAmountForSwiSpecialByProductId(amountValue, selectedProductId);
							flag = checkByAmount(feeAmount, amountValue, feeTier.getCalculationType()) && flag;
						}
					} catch (Exception e) {
						logger.error("Error during fee calculation for partial switching", e);
						flag = false;
					}
				}
			} else {
				if (feeTier != null && feeTier.getCalculationType() != null) {
					try {
						// All switching values the fee on the whole holding, available units ×
						// NAV.
						BigDecimal amountValue = availableUnit.multiply(NAVAsOfValue);
						if (rgrFeeType.getSelectedIndex() == 1) {
							BigDecimal feeRate = transactionEngine.selectFeeRateForSwiPerByProductId(amountValue,
									selectedProductId);
							flag = checkByPercentage(feeRate, amountValue, feeTier.getCalculationType()) && flag;
						} else if (rgrFeeType.getSelectedIndex() == 2) {
							BigDecimal feeAmount = transactionEngine
									.selectFeeAmountForSwiSpecialByProductId(amountValue, selectedProductId);
							flag = checkByAmount(feeAmount, amountValue, feeTier.getCalculationType()) && flag;
						}
					} catch (Exception e) {
						logger.error("Error during fee calculation for all switching", e);
						flag = false;
					}
				}
			}
			// Apart from the tier caps, a typed percentage must lie in 0..100 and a typed amount
			// between zero and the holding's value.
			if (rgrFeeType.getSelectedIndex() == 1) {
				if (ComponentValidation.isEmptyDecimalbox(txtFeeTypePercentage, errFeeTypePercentageEmpty)) {
					flag = false;
				} else if (txtFeeTypePercentage.getValue().compareTo(BigDecimal.ZERO) == -1
						|| txtFeeTypePercentage.getValue().compareTo(ONE_HUNDREDS) == 1) {
					errFeeTypePercentageValue.setVisible(true);
					flag = false;
				}
			} else if (rgrFeeType.getSelectedIndex() == 2) {
				if (ComponentValidation.isEmptyDecimalbox(txtFeeTypeAmount, errFeeTypeAmountEmpty)) {
					flag = false;
				} else if (txtFeeTypeAmount.getValue().compareTo(BigDecimal.ZERO) == -1
						|| txtFeeTypeAmount.getValue().compareTo(availableUnit.multiply(NAVAsOfValue)) == 1) {
					errFeeTypeAmountValue.setVisible(true);
					flag = false;
				}
			}

			// In-product checks run only when its name box is filled.
			if (ComponentValidation.isEmptyTextbox(txtProductName2, errProductName2Empty)) {
				flag = false;
			} else {
				if (dtbSettlementDate.getValue() == null) {
					errSettlementDateEmpty.setVisible(true);
					flag = false;
				} else {
					// The settlement date must not be before the transaction date (compared by day).
					if(DateUtil.isAfter(dtbSettlementDate.getValue(), DateUtil.getDateOnly(transactionDate))){
						errSettlementDateInvalid.setVisible(true);
						flag = false;
					}
				}
				// checkMaxUnit is asked for the in product and the investment account;
				// checkMaxTransactionPerYear counts switching-out transactions of the out product
				// for the customer.
				if (!transactionEngine.checkMaxUnit(selectedProductId2,
						UUID.fromString(arg.get("invAccountID").toString()))) {
					errProductMaxUnit.setVisible(true);
					flag = false;
				} else {
					errProductMaxUnit.setVisible(false);
				}
				if (!transactionEngine.checkMaxTransactionPerYear(TrxType.SWITCHING_OUT.getCode(),
						selectedProductId, UUID.fromString(arg.get("customerID").toString()))) {
					errMaxTrxPerYear.setVisible(true);
					flag = false;
				} else {
					errMaxTrxPerYear.setVisible(false);
				}
			}
		}

		// Pending approvals on either product end validation with false even when every field
		// passes.
		if (isTrxExistingProductFrom) {
			flag = false;
			return false;
		}

		if (isTrxExistingProductTo) {
			flag = false;
			return false;
		}

		// A reason is required only for an in product with a risk warning; the label OTHERS, in
		// any case, also requires the free text.
		if (isRiskLevelWarning) {
			if (ComponentValidation.isEmptyCombobox(cmbRiskProfileReason, errReasonMandatory)) {
				flag = false;
			} else if (cmbRiskProfileReason.getSelectedItem().getLabel().equalsIgnoreCase("OTHERS")) {
				if (ComponentValidation.isEmptyTextbox(txtReason, errReasonOthersMandatory)) {
					flag = false;
				}
			}
		}

		return flag;
	}

	/**
	 * Checks the typed percentage against the special fee. Null input or a value outside 0..100
	 * fails. For a percentage tier the typed value may not exceed feeRate as given, e.g. 1.5
	 * against 1.25 fails with 1.25 in the message. For an amount tier the special fee for the same
	 * transaction amount becomes a percentage cap through specialFeeConverter, e.g. 5,000 on
	 * 400,000 gives 1.25. The shared error label keeps the text of the last failing check.
	 */
	private boolean checkByPercentage(BigDecimal feeRate, BigDecimal amount, Short calculationType)
			throws DraritorException {
		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext()
				.getBean("UTTransactionEngine");
		boolean flag = true;
		if (txtFeeTypePercentage.getValue() == null) {
			flag = false;
			errFeeTypePercentageValue.setValue(CommonFns.getLabel("lbl.ut.product.transaction.fee.percentage"));
			errFeeTypePercentageValue.setVisible(true);
		} else {
			if (txtFeeTypePercentage.getValue().compareTo(BigDecimal.ZERO) == -1
					|| txtFeeTypePercentage.getValue().compareTo(ONE_HUNDREDS) == 1) {
				errFeeTypePercentageValue.setValue(CommonFns.getLabel("msg.ut.redemption.percentagevalue"));
				errFeeTypePercentageValue.setVisible(true);
				flag = false;
			}
			if (feeRate != null && calculationType.equals(FeeCalculationType.PERCENTAGE.getCode())) {
				if (txtFeeTypePercentage.getValue().compareTo(feeRate) > 0) {
					String value = feeRate.toString();
					errFeeTypePercentageValue.setValue(CommonFns
							.getLabel("lbl.ut.product.transaction.fee.amount.mismatch", new Object[] { value }));
					errFeeTypePercentageValue.setVisible(true);
					flag = false;
				}
			} else {
				BigDecimal feeAmount = transactionEngine
						.selectFeeAmountForSwiSpecialByProductId(amount, selectedProductId);
				if (feeAmount != null && calculationType.equals(FeeCalculationType.AMOUNT.getCode())) {
					BigDecimal valueCheck = specialFeeConverter(feeAmount, amount, false);
					if (txtFeeTypePercentage.getValue().compareTo(valueCheck) > 0) {
						flag = false;
						String value = valueCheck.toString();
						errFeeTypePercentageValue.setValue(CommonFns.getLabel(
								"lbl.ut.product.transaction.fee.amount.mismatch", new Object[] { value }));
						errFeeTypePercentageValue.setVisible(true);
					}
				}
			}
		}
		return flag;
	}

	/**
	 * Checks a typed fixed fee: empty input, or a value below zero or above the transaction
	 * amount, fails. An amount tier caps the fee at feeAmount; a percentage tier caps it at rate /
	 * 100 × amount, e.g. 1.5 on 2,000,000 gives 30,000.00 at two decimals. The shared error label
	 * keeps the text of the last failing check.
	 */
	private boolean checkByAmount(BigDecimal feeAmount, BigDecimal amountValue, Short calculationType)
			throws DraritorException {
		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext()
				.getBean("UTTransactionEngine");
		boolean flag = true;
		// The empty-error label gets its text before ComponentValidation may show it.
		errFeeTypeAmountEmpty.setValue(CommonFns.getLabel("lbl.ut.product.transaction.fee.amount"));
		if (ComponentValidation.isEmptyDecimalbox(txtFeeTypeAmount, errFeeTypeAmountEmpty)) {
			flag = false;
		} else {
			if (txtFeeTypeAmount.getValue().compareTo(BigDecimal.ZERO) == -1
					|| txtFeeTypeAmount.getValue().compareTo(amountValue) == 1) {
				errFeeTypeAmountValue.setValue(CommonFns.getLabel("msg.ut.redemption.amountvalue"));
				errFeeTypeAmountValue.setVisible(true);
				flag = false;
			}
			if (feeAmount != null && calculationType.equals(FeeCalculationType.AMOUNT.getCode())) {
				if (txtFeeTypeAmount.getValue().compareTo(feeAmount) > 0) {
					String value = feeAmount.toString();
					errFeeTypeAmountValue.setValue(CommonFns
							.getLabel("lbl.ut.product.transaction.fee.amount.mismatch", new Object[] { value }));
					errFeeTypeAmountValue.setVisible(true);
					flag = false;
				}
			} else {
				BigDecimal feeRate = transactionEngine.selectFeeRateForSwiPerByProductId(amountValue,
						selectedProductId);
				if (feeRate != null && calculationType.equals(FeeCalculationType.PERCENTAGE.getCode())) {
					BigDecimal valueCheck = specialFeeConverter(feeRate, amountValue, true);
					if (txtFeeTypeAmount.getValue().compareTo(valueCheck) > 0) {
						flag = false;
						String value = valueCheck.toString();
						errFeeTypeAmountValue.setValue(CommonFns.getLabel(
								"lbl.ut.product.transaction.fee.amount.mismatch", new Object[] { value }));
						errFeeTypeAmountValue.setVisible(true);
					}
				}
			}
		}
		return flag;
	}

	/**
	 * convert fee from percentage to amount vice versa
	 * 
	 * @param feeRate
	 * @param amount
	 * @param calculationType if true convert from percentage to amount, otherwise from amount to percentage
	 * @return
	 */

	private BigDecimal specialFeeConverter(BigDecimal feeRate, BigDecimal amount, boolean calculationType) {
		// Loads the out product for its amount rounding. Any exception is logged and result is
		// returned as it stands: zero if the failure came before the conversion, or feeRate × 100
		// when a zero amount makes the later division fail.
		BigDecimal result = BigDecimal.ZERO;
		try {
			ProductEngine productEngine = (ProductEngine) ContextHelper.getApplicationContext()
					.getBean("utProductEngine");
			Product product = productEngine.loadProductDetail(selectedProductId);
			if (calculationType) {
				// Dividing by 100 always gives an exact decimal, so this divide without a scale
				// cannot throw.
				result = feeRate.divide(ONE_HUNDREDS);
				// Percentage to amount: rate / 100 × amount, rounded to productDecimal with the
				// product's amount rounding, e.g. 2 on 750,000 gives 15,000.00.
				result = result.multiply(amount).setScale(productDecimal,
						Rounding.roundingFrom(product.getAmountRounding()).getRoundingMode());
			} else {
				// This converts an amount to a percentage of the transaction amount. The fee is
				// multiplied by 100 before the division, so the percentage itself keeps
				// productDecimal places. Example: 12,300 on 1,000,000 gives 1.23.
				result = feeRate.multiply(ONE_HUNDREDS);
				result = result.divide(amount, productDecimal,
						Rounding.roundingFrom(product.getAmountRounding()).getRoundingMode());
			}

			return result;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return result;
		}
	}

	/**
	 * check fee special from fee tiering
	 * 
	 * @param amount
	 * @param calculationType
	 * @return
	 **/
	private BigDecimal specialFeeCheckFromFeeTiering(BigDecimal amount, boolean calculationType) {
		BigDecimal result = null;
		ProductEngine productEngine = (ProductEngine) ContextHelper.getApplicationContext()
				.getBean("utProductEngine");
		try {

			Product product = productEngine.loadProductDetail(selectedProductId);
			TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext()
					.getBean("UTTransactionEngine");
			FeeTierExt feeTierCheck = null;
			feeTierCheck = transactionEngine.getFeeRateByAmount(selectedProductId, amount,
					FeeType.SWITCH.getCode(), transactionDate);
			if (feeTierCheck != null) {
				if (calculationType) {
					result = feeTierCheck.getFeeAmount();
					if (result == null) {
						result = feeTierCheck.getFeeRate().multiply(amount);
						result = result.setScale(2,
								Rounding.roundingFrom(product.getAmountRounding()).getRoundingMode());
					}

				} else {
					result = feeTierCheck.getFeeRate();
					if (result == null) {
						result = feeTierCheck.getFeeAmount().divide(amount,
								Rounding.roundingFrom(product.getAmountRounding()).getRoundingMode());
						result = result.setScale(2,
								Rounding.roundingFrom(product.getAmountRounding()).getRoundingMode());
					}
				}
			} else {
				result = new BigDecimal("0");
			}
		} catch (Exception ex) {
			logger.info(ex.getMessage(), ex);
		}
		return result;
	}

	/**
	 * Value of the selected radio; a radio must be selected.
	 */
	public String getValueRadio(Radiogroup radio) {
		return radio.getSelectedItemApi().getValue();
	}

	/**
	 * A selected index of -1 means no radio is chosen.
	 */
	public boolean isValidRadio(Radiogroup radio) {
		return (radio.getSelectedIndex() != -1);
	}

	public boolean isValidCheck(Checkbox chk) {
		return chk.isChecked();
	}

	/**
	 * Looks up the parent composer through the controller attribute on the space owner of this
	 * window's parent, drops this window from its transaction details list and then detaches the
	 * window.
	 */
	public void onClick$hypRemove() {
		Component parent = (Component) winTransactionDetail.getParent().getSpaceOwner();
		UTSwitchingCreateComposer composer = (UTSwitchingCreateComposer) parent.getAttribute("controller");

		composer.getTransactionDetails().remove(winTransactionDetail);
		winTransactionDetail.setParent(null);
	}

	/**
	 * 
	 * method to load for promo code
	 * 
	 * @throws DraritorException
	 * 
	 */
	private void getPromoCode(UUID productId) throws DraritorException {
		// Loads promo codes valid for switching of the given product: trade and NAV dates fall
		// back to now when refreshNAV has not set them, holding days come from the customer's
		// holding at the price date, and the transaction value is passed as zero. The list is
		// rebuilt with a please-select item first, and the earlier choice is selected again when a
		// new item has the same label.
		PromoCodeEngine promoCodeEngine = (PromoCodeEngine) ContextHelper.getApplicationContext()
				.getBean("promoCodeEngine");
		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext()
				.getBean("UTTransactionEngine");

		Short switchTrxType = TransactionTypePromoCode.SWC.getCode();
		Date todayDate = (this.trxDate != null) ? this.trxDate : new Date();
		Date priceDate = (this.NAVDate != null) ? this.NAVDate : new Date();
		Integer holdingDays = transactionEngine.getHoldingDays(
				(UUID) arg.get("customerID"), productId, priceDate);
		BigDecimal trxValue = new BigDecimal(0);

		List<PromoCode> listPromoCode = promoCodeEngine.searchPromoCodeTrx(switchTrxType, todayDate,
				productId, (UUID) arg.get("customerID"),
				UUID.fromString(arg.get("invAccountID").toString()), trxValue, holdingDays);

		String selectedPromoCode = CommonFns.getLabel("lbl.common.pleaseselect");
		if (ComponentValidation.isSelected(cmbPromoCode)) {
			selectedPromoCode = cmbPromoCode.getSelectedItem().getLabel();
		}
		// The previous label is read before the items are cleared, since clearing loses the
		// selection.
		cmbPromoCode.getItems().clear();
		Listitem pleaseSelect = new Listitem();
		pleaseSelect.setValue("0");
		pleaseSelect.setLabel(CommonFns.getLabel("lbl.common.pleaseselect"));
		pleaseSelect.setParent(cmbPromoCode);

		for (PromoCode promoCode : listPromoCode) {
			Listitem listitem = new Listitem();
			listitem.setValue(promoCode.getPromoCodeId());
			listitem.setLabel(promoCode.getPromoCode());
			// keep the previously selected promo code selected after reload
			if (!CommonFns.getLabel("lbl.common.pleaseselect").equals(selectedPromoCode)) {
				if (promoCode.getPromoCode().equals(selectedPromoCode)) {
					listitem.setSelected(true);
				}
			}
			listitem.setParent(cmbPromoCode);
		}
	}

	/**
	 * Requires a branch and a settlement date, then opens the product search popup modally,
	 * passing this composer as caller along with the account, customer, out product's currency,
	 * investment manager and id, the settlement date and the branch. A failure while opening is
	 * only logged.
	 */
	public void onClick$btnProductSearch(Event e) {

		if (preSelectProductValidation()) {
			if (dtbSettlementDate.getValue() == null) {
				errSettlementDateEmpty.setVisible(true);
			} else {
				errSettlementDateEmpty.setVisible(false);
				try {
					// args
					Map<String, Object> args = new HashMap<String, Object>();

					// implements args
					Product product = new Product();
					String switchingFlag = "yes";

					// put args
					args.put("object", product);

					args.put("investmentAccountNo", arg.get("lblInvestmentAccountNo"));
					args.put("customerID", arg.get("customerID"));
					args.put("switching", switchingFlag);
					args.put("currency", lblCurrency1.getValue());
					args.put("stlDate", dtbSettlementDate.getValue());
					args.put("branchId", lblBranchId.getValue());
					args.put("caller", this);

					args.put("investmentManager1", lblInvestmentManager1.getValue());

					// product id from
					UUID productId = (UUID) cmbProductName.getSelectedItem().getValue();
					args.put("productIdFrom", productId);

					// create component and execute
					Component c = (Window) Executions.createComponents(
							ResourceHelper.getUtResource("zul.UTProductSearchProductPopup"), winTransactionDetail.getParent(),
							args);
					((Window) c).doModal();
				} catch (Exception ex) {
					logger.error(ex.getMessage(), ex);
				}
			}
		}
	}

	/**
	 * Takes the product returned by the search popup as the in product. Without a last price date
	 * only a warning box appears. Otherwise it records the product, flags pending switching
	 * approvals, fills the in-product labels, sets the risk-reason requirement, reloads promo
	 * codes for productIdFrom and recomputes the estimate with the same steps as
	 * countSwitchingInOrderUnit, this product being the in product and productIdFrom's product the
	 * out product. An exception is logged and leaves the fields set so far in place.
	 */
	@Override
	public void doAfterSelectProduct(Product product) {
		if (product.getProductId() != null) {
			if (product.getLastPriceDate() != null) {
				try {
					UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper
							.getApplicationContext().getBean("UTReferenceLookupEngine");

					ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
							.getApplicationContext().getBean("ReferenceLookupEngine");
					TransactionEngine transactionEngine = (TransactionEngine) ContextHelper
							.getApplicationContext().getBean("UTTransactionEngine");

					List<Long> listTrxType = new ArrayList<Long>();
					listTrxType.add((long) TrxType.SWITCHING_IN.getCode());
					listTrxType.add((long) TrxType.SWITCHING_OUT.getCode());

					selectedProduct2 = product;
					productIdTo = product.getProductId();
					logger.debug("============ product name to di switching "
							+ selectedProduct2.getProductName());
					logger.debug("============ product id to di switching "
							+ selectedProduct2.getProductId());
					logger.debug("============ customer id di switching "
							+ (UUID) arg.get("customerID"));
					// Counts the customer's switching-in and switching-out transactions awaiting
					// approval on this product; any count above zero blocks doValidate.
					long countTrxAprovalExisting = transactionEngine.checkTransactionPendingApproval(
							listTrxType, (UUID) arg.get("customerID"), selectedProduct2.getProductId());
					if (countTrxAprovalExisting > 0) {
						errCheckExistingTransactionTo.setVisible(true);
						isTrxExistingProductTo = true;
					} else {
						errCheckExistingTransactionTo.setVisible(false);
						isTrxExistingProductTo = false;
					}

					selectedProductId2 = product.getProductId();
					txtProductName2.setValue(product.getProductName());
					lblCurrency2.setValue(product.getCurrency());

					UUID invManagerId = product.getInvManagerId();
					lblInvestmentManager2.setValue(utReferenceLookupEngine
							.getInvestmentManagerById(invManagerId).getFullName());

					UUID UTCategory = product.getCategory();
					lblUTCategory2.setValue(referenceLookupEngine.getLookupById(UTCategory).getLookupValue());

					UUID productCategory = product.getProductCategory();
					lblProductCategory2.setValue(referenceLookupEngine.getLookupById(productCategory)
							.getLookupValue());
					logger.debug("====================== cut off switching to : "
							+ selectedProduct2.getDailyCutOffTime());
					// binding risk level maintenance product-------------------
					if (product.isRiskLevelWarning()) {
						// A risk-warned product unlocks the reason list and shows its mandatory
						// marker; any other product locks the list.
						isRiskLevelWarning = true;
						cmbRiskProfileReason.setDisabled(false);
						reasonMandatory.setVisible(true);

					} else {
						isRiskLevelWarning = false;
						cmbRiskProfileReason.setDisabled(true);
						reasonMandatory.setVisible(false);
					}

					getPromoCode(productIdFrom);
					
					UUID invAccountIdCust = UUID.fromString(arg.get("invAccountID").toString());
					UUID productId = product.getProductId();
					BigDecimal orderUnit = new BigDecimal(0);
					RoundingMode roundingModeUnit = FormatterUtil.getRoundingMode(product.getUnitRounding());
					int roundingAmount = FormatterUtil.getIntRoundingMode(product.getAmountRounding());
					int productscale1 = product.getUnitDecimal().shortValue();
					int productscale = product.getAmountDecimal().shortValue();

					TransactionEngine trxEngine = (TransactionEngine) ContextHelper.getApplicationContext()
							.getBean("UTTransactionEngine");

					FundPriceEngine fundPriceEngine = (FundPriceEngine) ContextHelper.getApplicationContext()
							.getBean("FundPriceEngine");

					BigDecimal switchingUnit = txtSwitchingByUnit.getValue();

					String formatUnit = FormatterUtil.getDecimalFormat(product.getUnitDecimal());
					DecimalFormat decimalFormatUnit = new DecimalFormat(formatUnit.toString());
					// Order units follow the switching choice: the whole available holding, the
					// typed units scaled to this product's unit decimals, or the typed amount
					// divided by the out product's NAV.
					if (rgrSwitchingType.getSelectedIndex() == 0) {
						// Order For All Switching
						orderUnit = availableUnit;
					} else {
						if (rgrSwitchingBy.getSelectedIndex() == 0) {
							// Order For Partial Switching By Unit
							if (switchingUnit != null) {
								orderUnit = txtSwitchingByUnit.getValue().setScale(productscale1,
										roundingModeUnit);
							} else {
								orderUnit = switchingUnit;
							}
						} else {
							// Partial Switching By Amount
							orderUnit = txtSwitchingByAmount.getValue().setScale(productscale,
									RoundingMode.UP)
									.divide(NAVAsOfValue, selectedProduct.getUnitDecimal().shortValue(),
											roundingAmount);

						}
					}

					Product productIn = trxEngine.getProductById(productId);
					Product productOut = trxEngine.getProductById(productIdFrom);

					// get current unit
					BigDecimal currentUnit = trxEngine.getCurrentUnit(invAccountIdCust, productId);

					// get fund price product from
					DecimalFormat formatAmount = new DecimalFormat("0.0000");
					FundPrice fundPriceProductOut = fundPriceEngine.getFundPriceByProductAndDate(
							productOut.getProductId(), productOut.getLastPriceDate());

					// get fee rate
					boolean isSwitchInFeeChargeFund = utReferenceLookupEngine.isSwitchInFeeChargeFund(productOut
							.getProductCode());
					BigDecimal feeRate = new BigDecimal(0);
					BigDecimal feeAmount = new BigDecimal(0);
					BigDecimal estimatedAmount = new BigDecimal(0);
					List<FeeTier> switchingFee = new ArrayList<FeeTier>();
					// When the lookup marks the out product's code as a switch-in fee charge fund,
					// the in product's switch fee tiers apply, otherwise the out product's; only
					// the first tier is used.
					if (isSwitchInFeeChargeFund) {
						switchingFee = transactionEngine.getFeeRateByProduct(productIn.getProductId(),
								FeeType.SWITCH.getCode(), transactionDate);
					} else {
						switchingFee = transactionEngine.getFeeRateByProduct(productOut.getProductId(),
								FeeType.SWITCH.getCode(), transactionDate);
					}

					FeeTier feeTier = null;
					if (switchingFee.size() > 0) {
						feeTier = switchingFee.get(0);
					}

					// The estimate is order units × the out product's bid NAV at its last price
					// date, formatted to four decimals, e.g. 1,000 × 1,250.5 = 1,250,500.0000;
					// with no positive order units it stays zero.
					if (orderUnit != null && orderUnit.compareTo(new BigDecimal(0)) > 0) {
						estimatedAmount = new BigDecimal(formatAmount.format(orderUnit.doubleValue()
								* fundPriceProductOut.getBidNav().doubleValue()));
					}

					// Fee by mode: tier rate × estimate (0.01 × 1,250,500 = 12,505.0000), the
					// typed percentage cut to two decimals and divided by 100 (1.5 becomes 0.015)
					// times the estimate, or the typed amount.
					if (rgrFeeType.getSelectedIndex() == 0) {
						if (feeTier != null) {
							feeRate = feeTier.getFeeRate();
							feeAmount = new BigDecimal(formatAmount.format(estimatedAmount.doubleValue()
									* feeRate.doubleValue()));
						}
					} else if (rgrFeeType.getSelectedIndex() == 1) {
						// Format value
						DecimalFormat df = new DecimalFormat("#.##");
						feeRate = new BigDecimal(df.format(txtFeeTypePercentage.getValue())).divide(new BigDecimal(
								"100"));
						feeAmount = new BigDecimal(formatAmount.format(estimatedAmount.doubleValue()
								* feeRate.doubleValue()));
					} else {
						feeAmount = new BigDecimal(formatAmount.format(txtFeeTypeAmount.getValue()));
					}

					final String minSubscriptionAmountAfterFormat = String.format("%,.2f", new Double(
							formatAmount.format(productIn.getMinSubscriptionAmount().doubleValue())));
					final String minTopupAmountAfterFormat = String.format("%,.2f", new Double(
							formatAmount.format(productIn.getMinSubscriptionTopup().doubleValue())));

					// If the in product allows a minimum on switching in, the minimum shown is the
					// top-up minimum when the account already holds units of it, otherwise the
					// first-subscription minimum; if not allowed, the labels are cleared and the
					// saved values zeroed.
					if (productIn.getAllowMinimumSwitchingIn().shortValue() == BooleanStatus.Yes.getCode()) {
						if (currentUnit != null) {
							if (currentUnit.compareTo(new BigDecimal(0)) > 0) {
								lblMinimumSubscriptionAmount.setValue(minTopupAmountAfterFormat);
								minimumSwitchingAmountForSave = productIn.getMinSubscriptionTopup();
							} else {
								lblMinimumSubscriptionAmount.setValue(minSubscriptionAmountAfterFormat);
								minimumSwitchingAmountForSave = productIn.getMinSubscriptionAmount();
							}
						} else {
							lblMinimumSubscriptionAmount.setValue(minSubscriptionAmountAfterFormat);
							minimumSwitchingAmountForSave = productIn.getMinSubscriptionAmount();
						}

						// The estimate shown is estimate − fee with grouping and two decimals,
						// e.g. 1,250,500 − 12,505 gives 1,237,995.00; when order units are not
						// positive the previous label and saved value remain.
						if (orderUnit != null && orderUnit.compareTo(new BigDecimal(0)) > 0) {
							final String estimatedAmountAfterFormat = String.format("%,.2f", new Double(
									formatAmount.format(estimatedAmount.doubleValue()
											- feeAmount.doubleValue())));

							lblEstimatedAmount.setValue(estimatedAmountAfterFormat);

							estimatedAmountForSave = estimatedAmount.subtract(feeAmount);
						}
					} else {
						lblMinimumSubscriptionAmount.setValue("");
						lblEstimatedAmount.setValue("");
						minimumSwitchingAmountForSave = new BigDecimal(0);
						estimatedAmountForSave = new BigDecimal(0);
					}

					// Stored for getArg, which sends it as feeAmountForValidate.
					feeAmountForValidate = feeAmount;

				} catch (Exception ex) {
					logger.error(ex.getMessage(), ex);
				}
			} else {
				try {
					Messagebox.show(CommonFns.getLabel("msg.ut.switching.create.warning.no.previous.nav"),
							CommonFns.getLabel("common.warning"), Messagebox.OK, "z-msgbox z-msgbox-exclamation");
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * Values kept by the estimate calculation and passed on by getArg; they start at zero.
	 */
	private BigDecimal feeAmountForValidate = new BigDecimal(0);
	private BigDecimal estimatedAmountForSave = new BigDecimal(0);
	private BigDecimal minimumSwitchingAmountForSave = new BigDecimal(0);

	/**
	 * Handles a new out product: ignores the placeholder, records productIdFrom, flags switching
	 * transactions pending approval on it, then runs refreshNAV before countFromSelectProductFrom,
	 * which reads the product, available units and NAV that refreshNAV stores.
	 */
	public void onSelect$cmbProductName(Event e) throws DraritorException {
		if (!(cmbProductName.getSelectedItem().getValue() instanceof UUID)) {
			return;
		}
		UUID productId = (UUID) cmbProductName.getSelectedItem().getValue();
		productIdFrom = productId;

		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext()
				.getBean("UTTransactionEngine");

		List<Long> listTrxType = new ArrayList<Long>();
		listTrxType.add((long) TrxType.SWITCHING_IN.getCode());
		listTrxType.add((long) TrxType.SWITCHING_OUT.getCode());

		long countTrxAprovalExisting = transactionEngine.checkTransactionPendingApproval(listTrxType,
				(UUID) arg.get("customerID"), productId);
		if (countTrxAprovalExisting > 0) {
			errCheckExistingTransaction.setVisible(true);
			isTrxExistingProductFrom = true;
		} else {
			errCheckExistingTransaction.setVisible(false);
			isTrxExistingProductFrom = false;
		}

		refreshNAV();
		countFromSelectProductFrom();
	}

	/**
	 * Loads the switched-out product and refreshes its formats, labels, fee tiers, available
	 * units, trade and NAV dates, NAV and tax rate. A DraritorException is logged and leaves the
	 * remaining fields as they were.
	 */
	public void refreshNAV() {
		if (cmbProductName.getSelectedItem().getValue() != "0") {
			TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext()
					.getBean("UTTransactionEngine");
			UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper
					.getApplicationContext().getBean("UTReferenceLookupEngine");
			FundPriceEngine fundPriceEngine = (FundPriceEngine) ContextHelper.getApplicationContext()
					.getBean("FundPriceEngine");
			ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
					.getApplicationContext().getBean("ReferenceLookupEngine");

			BusinessUtil businessUtil = (BusinessUtil) ContextHelper.getApplicationContext().getBean(
					"BusinessUtil");

			try {
				UUID productId = (UUID) cmbProductName.getSelectedItem().getValue();
				Product product = transactionEngine.getProductById(productId);

				String formatUnit = FormatterUtil.getDecimalFormat(product.getUnitDecimal());

				String formatAmount = FormatterUtil.getDecimalFormat(product.getAmountDecimal());

				String format = FormatterUtil.getDecimalFormat(product.getPricingDecimal());
				// productDecimal and the fee input formats follow the product's amount decimals;
				// the percentage box takes the amount format as well.
				productDecimal = product.getAmountDecimal().shortValue();
				txtFeeTypeAmount.setFormat(formatAmount);
				txtFeeTypePercentage.setFormat(formatAmount);
				NumberFormat numberFormatPricing = new DecimalFormat(format.toString());
				NumberFormat numberFormatUnit = new DecimalFormat(formatUnit.toString());
				NumberFormat numberFormatAmount = new DecimalFormat(formatAmount.toString());

				// Unit and amount inputs take the product's decimal formats and rounding modes, so
				// typed values are shown at product precision.
				int roundingUnit = FormatterUtil.getIntRoundingMode(product.getUnitRounding());
				int roundingAmount = FormatterUtil.getIntRoundingMode(product.getAmountRounding());
				txtSwitchingByUnit.setFormat(formatUnit.toString());
				txtSwitchingByUnit.setRoundingMode(roundingUnit);
				txtSwitchingByAmount.setFormat(formatAmount.toString());
				txtSwitchingByAmount.setRoundingMode(roundingAmount);

				selectedProduct = product;
				selectedProductId = productId;

				lblCutOffTime.setValue(sdfTime.format(product.getDailyCutOffTime()));
				lblCurrency1.setValue(product.getCurrency());
				UUID invManagerId = product.getInvManagerId();
				lblInvestmentManager1.setValue(utReferenceLookupEngine.getInvestmentManagerById(invManagerId)
						.getFullName());

				UUID UTCategory = product.getCategory();
				lblUTCategory1.setValue(referenceLookupEngine.getLookupById(UTCategory).getLookupValue());
				UUID productCategory = product.getProductCategory();
				lblProductCategory1.setValue(referenceLookupEngine.getLookupById(productCategory)
						.getLookupValue());

				// min / max switching unit
				numberFormatUnit.setMaximumFractionDigits(product.getUnitDecimal().shortValue());
				minSwiUnit = product.getMinSwitchingUnit();
				lblMinSwiUnit.setValue(numberFormatUnit.format(minSwiUnit));
				maxSwiUnit = product.getMaxSwitchingUnit();
				lblMaxSwiUnit.setValue(numberFormatUnit.format(maxSwiUnit));

				// min / max switching amount
				minSwiAmount = product.getMinSwitchingAmount();
				lblMinSwiAmount.setValue(numberFormatAmount.format(minSwiAmount));
				maxSwiAmount = product.getMaxSwitchingAmount();
				lblMaxSwiAmount.setValue(numberFormatAmount.format(maxSwiAmount));

				// Switch fee tiers in force at the transaction date; the grid shows them through
				// createGridRowRenderer.
				switchingFee = transactionEngine.getFeeRateByProduct(productId, FeeType.SWITCH.getCode(),
						transactionDate);
				modelList = new ListModelList(switchingFee);
				gridSwitchingFee.setModel(modelList);
				gridSwitchingFee.setRowRenderer(createGridRowRenderer());
				// Available units: the selling-agent type, and any product priced on or after the
				// transaction date, use the last price date; otherwise the date steps back one day
				// at a time from the transaction date until it is a business day for the product
				// type, e.g. from a Sunday to the Friday when weekends are not business days.
				if (ApplicationType.SELLINGAGENT.getCode() == appType) {
					availableUnit = transactionEngine.getAvailableUnit(
							UUID.fromString(arg.get("invAccountID").toString()), productId,
							product.getLastPriceDate());
				} else {
					if (DateUtil.isAfter(product.getLastPriceDate(), transactionDate)
							|| DateUtil.isEqual(product.getLastPriceDate(), transactionDate)) {
						availableUnit = transactionEngine.getAvailableUnit(
								UUID.fromString(arg.get("invAccountID").toString()), productId,
								product.getLastPriceDate());
					} else {
						Date yesterday = (Date) transactionDate.clone();
						while (!businessUtil.isBusinessDay(yesterday, product.getProductType())) {
							yesterday = DateUtil.getDateMinusDay(yesterday, 1);
						}
						availableUnit = transactionEngine.getAvailableUnit(UUID.fromString(arg.get("invAccountID")
								.toString()), productId, yesterday);
					}
				}

				RoundingMode roundingModeUnit = FormatterUtil.getRoundingMode(product.getUnitRounding());
				numberFormatUnit.setRoundingMode(roundingModeUnit);
				lblAvailableUnit.setValue(numberFormatUnit.format(availableUnit));
				// NAVDate is cleared first so each run sets it afresh.
				this.NAVDate = null;
				Date today = transactionDate;
				// On a business day the trade date is the transaction date, and the NAV date is
				// the value date of a redemption cut-off record for that day if one exists, else
				// the next business day when DateUtil.isAfterTime(dailyCutoff, today) holds, else
				// the transaction day.
				if (businessUtil.isBusinessDay(today, selectedProduct.getProductType())) {
					this.trxDate = today;
					CutOff cutOff = transactionEngine.getCutOff(product.getProductId(),
							CutOffType.CutOffRedemption.getCode(), today);
					if (cutOff != null) {
						this.NAVDate = cutOff.getValueDate();
					} else {
						// select daily cutofftime from current date
						Date dailyCutoff = product.getDailyCutOffTime();
						if (DateUtil.isAfterTime(dailyCutoff, today)) {
							this.NAVDate = DateUtil.getDateOnly(businessUtil.getNextBusinessDay(today,
									product.getProductType()));
						} else {
							this.NAVDate = DateUtil.getDateOnly(today);
						}
					}
				} else {
					// transaction date next business day
					this.trxDate = DateUtil.getDateOnly(businessUtil.getNextBusinessDay(today,
							product.getProductType()));

					// On a non-business day the trade date and, without a cut-off record, the NAV
					// date both move to the next business day.
					CutOff cutOff = transactionEngine.getCutOff(product.getProductId(),
							CutOffType.CutOffRedemption.getCode(), today);
					if (cutOff != null) {
						this.NAVDate = cutOff.getValueDate();
					} else {
						// cutoff day business day next day
						this.NAVDate = DateUtil.getDateOnly(businessUtil.getNextBusinessDay(today,
								product.getProductType()));
					}
				}

				RoundingMode roundingModePricing = FormatterUtil.getRoundingMode(product.getPricingRounding());
				numberFormatPricing.setRoundingMode(roundingModePricing);
				// NAV as of uses the same date choice as available units; the value is the bid NAV
				// of that date's fund price, or the product's initial NAV when no price exists,
				// shown with the pricing decimals and rounding.
				if (ApplicationType.SELLINGAGENT.getCode() == appType) {
					lblNAVAsOf.setValue(sdfDate.format(product.getLastPriceDate()));
					FundPrice fp = fundPriceEngine.getFundPriceByProductAndDate(productId,
							product.getLastPriceDate());
					if (fp != null) {
						NAVAsOfValue = fp.getBidNav();
					} else {
						NAVAsOfValue = product.getInitialNav();
					}
				} else {
					if (DateUtil.isAfter(product.getLastPriceDate(), today)
							|| DateUtil.isEqual(product.getLastPriceDate(), today)) {
						lblNAVAsOf.setValue(sdfDate.format(product.getLastPriceDate()));
						FundPrice fp = fundPriceEngine.getFundPriceByProductAndDate(productId,
								product.getLastPriceDate());
						if (fp != null) {
							NAVAsOfValue = fp.getBidNav();
						} else {
							NAVAsOfValue = product.getInitialNav();
						}
					} else {
						Date yesterday = (Date) today.clone();
						while (!businessUtil.isBusinessDay(yesterday, product.getProductType())) {
							yesterday = DateUtil.getDateMinusDay(yesterday, 1);
						}
						lblNAVAsOf.setValue(sdfDate.format(yesterday));
						FundPrice fp = fundPriceEngine.getFundPriceByProductAndDate(productId, yesterday);
						if (fp != null) {
							NAVAsOfValue = fp.getBidNav();
						} else {
							NAVAsOfValue = product.getInitialNav();
						}
					}
				}

				lblNAVAsOfValue.setValue(numberFormatPricing.format(NAVAsOfValue));
				// A tax-applied value of -1 takes the product's tax rate as a percentage, or zero
				// when it has none; any other value sets zero.
				if (selectedProduct.getTaxApplied().shortValue() == -1) {
					BigDecimal taxRateSwitch = getSwitchFeeTax();

					if (taxRateSwitch != null) {
						txtTaxRate.setValue(taxRateSwitch);
					} else {
						txtTaxRate.setValue(BigDecimal.ZERO);
					}
				} else {
					txtTaxRate.setValue(BigDecimal.ZERO);
				}
			} catch (DraritorException ex) {
				logger.error(ex.getMessage());
			}

		}

	}

	/**
	 * get tax rate from product
	 * 
	 * @return
	 */
	private BigDecimal getSwitchFeeTax() {
		BigDecimal result = null;
		try {
			ProductEngine productEngine = (ProductEngine) ContextHelper.getApplicationContext()
					.getBean("utProductEngine");
			Product product = productEngine.loadProductDetail(selectedProductId);
			result = product.getTaxRate();
		} catch (DraritorException e) {
			e.getMessage();
		}
		// The product holds the tax rate as a fraction, and it is shown as a percentage, so 0.1
		// becomes 10.0. getArg divides it back by 100 for the fixed-amount fee type. On
		// DraritorException the result stays null and the caller shows zero.
		return result != null ? result.multiply(ONE_HUNDREDS) : null;
	}

	// method for fee tier

	/**
	 * render data grid fee tier
	 * 
	 * @return
	 */
	protected SerializableRowRenderer createGridRowRenderer() {
		// Each fee tier row shows its upper bound and rate: amount bounds for base type 0, period
		// bounds as integers otherwise, with "> " before the last tier's bound; the rate is a
		// fraction shown as a percentage, e.g. 0.015 as 1.5.
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -7047938277058607602L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (FeeTier) data);
			}

			private void renderDataRow(Row row, FeeTier feeTier) throws DraritorException {
				short baseType;
				baseType = feeTier.getBaseType();
				if (baseType == 0) {
					if (feeTier.getLastTierFlag().shortValue() == BooleanStatus.Yes.getCode()) {
						new Label("> " + numberFormatDecimal.format(feeTier.getUpperBoundAmount()))
						.setParent(row);
					} else {
						new Label(numberFormatDecimal.format(feeTier.getUpperBoundAmount())).setParent(row);
					}
				} else {
					if (feeTier.getLastTierFlag().shortValue() == BooleanStatus.Yes.getCode()) {
						new Label("> " + numberFormatInteger.format(feeTier.getUpperBoundPeriod()))
						.setParent(row);
					} else {
						new Label(numberFormatInteger.format(feeTier.getUpperBoundPeriod()))
						.setParent(row);
					}
				}
				new Label(numberFormatPercentage.format(feeTier.getFeeRate().multiply(ONE_HUNDREDS)))
				.setParent(row);
			}
		};
	}

	/**
	 * Rebuilds the out-product list with a selected please-select item first, then, when a branch
	 * is set, adds the account's switchable products for that branch. A lookup failure opens the
	 * common notification window and leaves only the placeholder; products whose assets were
	 * transferred stay listed but disabled, and errAssetTransfer is shown.
	 */
	public void getProductTypes(UUID invAccountID) {
		if (cmbProductName.getItems() != null) {
			cmbProductName.getItems().clear();
		}

		List<Product> products = new ArrayList<Product>();
		Listitem pleaseSelect = new Listitem();
		pleaseSelect.setValue("0");
		pleaseSelect.setLabel(CommonFns.getLabel("lbl.common.pleaseselect"));
		pleaseSelect.setParent(cmbProductName);
		cmbProductName.setSelectedIndex(0);

		if (preSelectProductValidation()) {

			TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext()
					.getBean("UTTransactionEngine");
			try {
				// The branch label must hold a UUID string.
				products = transactionEngine.getProductbyInvAccNoSwitching(invAccountID,
						UUID.fromString(lblBranchId.getValue()));
			} catch (DraritorException e) {
				final Map<String, Object> argError = new HashMap<String, Object>();
				argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
				argError.put("Notification", MessageHelper.getMessage(e.getCode()));
				navigateTo(ResourceHelper.getUtResource("zul.commonNotify"), argError, winTransactionDetail);

			}

			try {
				for (Product product : products) {
					Listitem listitem = new Listitem();
					listitem.setValue(product.getProductId());
					listitem.setLabel(product.getProductName());
					if (transactionEngine.isAssetTransfered(invAccountID, product.getProductId())) {
						listitem.setDisabled(true);
						errAssetTransfer.setVisible(true);
					}
					listitem.setParent(cmbProductName);
				}
			} catch (DraritorException e) {
				logger.error(e.getMessage(), e);
			}
		}
	}

	// validation

	public boolean preSelectProductValidation() {
		// An empty branch label shows its error and scrolls it into view.
		if (ComponentValidation.isEmptyLabel(lblBranchId, errBranchCodeEmpty)) {
			Clients.scrollIntoView(errBranchCodeEmpty);
			return false;
		}
		return true;
	}

	/**
	 * Hides the field errors before a new validation; errAvailableUnit, errInvManager and the
	 * pending-approval errors are not touched here and are switched where they are checked.
	 */
	public void refresh() {
		// private error
		errProductName1Empty.setVisible(false);

		errSwitchingByUnitEmpty.setVisible(false);
		errSwitchingByUnitValue.setVisible(false);
		errSwitchingByUnitMinValue.setVisible(false);
		errSwitchingByUnitMaxValue.setVisible(false);

		errSwitchingByAmountEmpty.setVisible(false);
		errSwitchingByAmountValue.setVisible(false);
		errSwitchingByAmountMinValue.setVisible(false);
		errSwitchingByAmountMaxValue.setVisible(false);

		errFeeTypePercentageEmpty.setVisible(false);
		errFeeTypePercentageValue.setVisible(false);
		errFeeTypeAmountEmpty.setVisible(false);
		errFeeTypeAmountValue.setVisible(false);
		errInvalidFeeSwiRate.setVisible(false);
		errInvalidFeeSwiAmount.setVisible(false);

		errSettlementDateEmpty.setVisible(false);
		errSettlementDateInvalid.setVisible(false);
		errProductName2Empty.setVisible(false);
		errSameProduct.setVisible(false);

		errMaxTrxPerYear.setVisible(false);
		errProductMaxUnit.setVisible(false);
		errNavNotProcessed.setVisible(false);

		// risk profile maintenance
		errReasonMandatory.setVisible(false);
		errReasonOthersMandatory.setVisible(false);
	}

	/**
	 * Re-checks the in product against a new settlement date. A date before its issue date, or,
	 * with an offer-period flag of -1, after its maturity date, opens a yes/no dialog: YES keeps
	 * the date and clears selectedProduct2 and the in-product name, NO restores oldStlDate. Any
	 * other case accepts the date into oldStlDate. The answers arrive later through the listener,
	 * so this method returns before either branch runs.
	 */
	public void onChange$dtbSettlementDate() {
		if (selectedProduct2 != null) {
			short offeringFlag = selectedProduct2.getOfferPeriodFlag();
			Date issueDate = selectedProduct2.getIssueDate();
			if (issueDate.compareTo(dtbSettlementDate.getValue()) > 0) {
				try {
					Messagebox.show(
							CommonFns.getLabel("msg.ut.switching.create.stldate.popup.issuedate",
									new Object[] { selectedProduct2.getProductName() }),
									CommonFns.getLabel("common.confirm"), Messagebox.YES | Messagebox.NO,
									Messagebox.QUESTION, new SerializableEventListener() {
								private static final long serialVersionUID = 2168211009790080421L;

								@Override
								public void onEvent(Event event) throws Exception {
									int data = (Integer) event.getData();
									switch (data) {
									case Messagebox.YES:
										oldStlDate = dtbSettlementDate.getValue();
										selectedProduct2 = null;
										txtProductName2.setValue("");
										break;
									case Messagebox.NO:
										dtbSettlementDate.setValue(oldStlDate);
										break;
									}
								}
							});
				} catch (InterruptedException e1) {
					logger.error(e1.getMessage(), e1);
				}
			} else {
				if (offeringFlag == -1) {
					Date maturityDate = selectedProduct2.getMaturityDate();
					if (maturityDate.compareTo(dtbSettlementDate.getValue()) < 0) {
						try {
							Messagebox.show(CommonFns.getLabel("msg.ut.switching.create.stldate.popup.maturitydate",
									new Object[] { selectedProduct2.getProductName() }), CommonFns
									.getLabel("common.confirm"), Messagebox.YES | Messagebox.NO,
									Messagebox.QUESTION, new SerializableEventListener() {
								private static final long serialVersionUID = 1788071030653093423L;

								@Override
								public void onEvent(Event event) throws Exception {
									int data = (Integer) event.getData();
									switch (data) {
									case Messagebox.YES:
										oldStlDate = dtbSettlementDate.getValue();
										selectedProduct2 = null;
										txtProductName2.setValue("");
										break;
									case Messagebox.NO:
										dtbSettlementDate.setValue(oldStlDate);
										break;
									}
								}
							});
						} catch (InterruptedException e1) {
							logger.error(e1.getMessage(), e1);
						}
					}
				} else {
					oldStlDate = dtbSettlementDate.getValue();
				}
			}
		} else {
			oldStlDate = dtbSettlementDate.getValue();
		}
	}

	/**
	 * Only stores the date; labels and derived dates change on the next refreshNAV.
	 */
	public void setTransactionDate(Date date) {
		this.transactionDate = date;
	}

	/**
	 * True unless the product's last price date is before the business day preceding the
	 * transaction date, both without time; e.g. for a Tuesday transaction a Monday price passes
	 * and a Friday price fails, when Monday is a business day.
	 */
	private Boolean isNavProcessedForTransactionDate(Product product, Date transactionDate)
			throws DraritorException {
		BusinessUtil businessUtil = new BusinessUtil();

		Date previousBusinessDay = DateUtil.getDateOnly(businessUtil.getPrevBusinessDay(DateUtil
				.getDateOnly(transactionDate)));

		if (DateUtil.getDateOnly(product.getLastPriceDate()).before(previousBusinessDay)) {
			return false;
		} else {
			return true;
		}

	}

	/**
	 * The label OTHERS, in any case, unlocks the free-text reason and shows its mandatory marker;
	 * any other reason locks it and clears its text.
	 */
	public void onSelect$cmbRiskProfileReason() {
		if (cmbRiskProfileReason.getSelectedIndex() != -1) {
			if (cmbRiskProfileReason.getSelectedItem().getLabel().equalsIgnoreCase("OTHERS")) {
				txtReason.setDisabled(false);
				reasonOthersMandatory.setVisible(true);
			} else {
				txtReason.setDisabled(true);
				txtReason.setValue(null);
			}
		}
	}

	/**
	 * onChange switching by amount
	 * @throws DraritorException 
	 */
	public void onChange$txtSwitchingByAmount() throws DraritorException {
		// Recalculates the estimate for the current out product and the in product at productIdTo;
		// a cleared amount empties the estimate and minimum labels.
		if (txtSwitchingByAmount.getValue() != null) {
			TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext()
					.getBean("UTTransactionEngine");
			Product productIn = null;
			Product productOut = null;

			logger.info("product id to :" + productIdTo);
			productIn = transactionEngine.getProductById(productIdTo);

			if (selectedProduct != null) {
				productOut = selectedProduct;
			}
			
			logger.info("isi product out "+productOut);
			logger.info("isi product in "+productIn);

			countSwitchingInOrderUnit(productIn, productOut);
		} else {
			lblEstimatedAmount.setValue("");
			lblMinimumSubscriptionAmount.setValue("");
		}

	}

	/**
	 * onChange switching unit
	 * @throws DraritorException 
	 */
	public void onChange$txtSwitchingByUnit() throws DraritorException {
		// Recalculates the estimate when the unit input changes; a cleared unit empties the
		// estimate and minimum labels.
		if (txtSwitchingByUnit.getValue() != null) {
			TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext()
					.getBean("UTTransactionEngine");
			Product productIn = null;
			Product productOut = null;

			logger.info("product id to :" + productIdTo);
			productIn = transactionEngine.getProductById(productIdTo);
			
			if (selectedProduct != null) {
				productOut = selectedProduct;
			}
			logger.info("isi product out "+productOut);
			logger.info("isi product in "+productIn);
			countSwitchingInOrderUnit(productIn, productOut);
		} else {
			lblEstimatedAmount.setValue("");
			lblMinimumSubscriptionAmount.setValue("");
		}

	}

	/**
	 * onChange fee type percentage 
	 * @throws DraritorException 
	 */
	public void onChange$txtFeeTypePercentage() throws DraritorException {
		// Recalculates the estimate with the new percentage; a cleared percentage empties the
		// estimate and minimum labels.
		if (txtFeeTypePercentage.getValue() != null) {
			TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext()
					.getBean("UTTransactionEngine");
			Product productIn = null;
			Product productOut = null;

			logger.info("product id to :" + productIdTo);
			productIn = transactionEngine.getProductById(productIdTo);
			
			if (selectedProduct != null) {
				productOut = selectedProduct;
			}
			logger.info("isi product out "+productOut);
			logger.info("isi product in "+productIn);
			countSwitchingInOrderUnit(productIn, productOut);
		} else {
			lblEstimatedAmount.setValue("");
			lblMinimumSubscriptionAmount.setValue("");
		}
	}

	/**
	 * onChange fee type amount
	 * @throws DraritorException 
	 */
	public void onChange$txtFeeTypeAmount() throws DraritorException {
		// Recalculates the estimate with the new fixed fee; a cleared amount empties the estimate
		// and minimum labels.
		if (txtFeeTypeAmount.getValue() != null) {
			TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext()
					.getBean("UTTransactionEngine");
			Product productIn = null;
			Product productOut = null;

			logger.info("product id to :" + productIdTo);
			productIn = transactionEngine.getProductById(productIdTo);
			
			if (selectedProduct != null) {
				productOut = selectedProduct;
			}
			logger.info("isi product out "+productOut);
			logger.info("isi product in "+productIn);
			countSwitchingInOrderUnit(productIn, productOut);
		} else {
			lblEstimatedAmount.setValue("");
			lblMinimumSubscriptionAmount.setValue("");
		}
	}

	/**
	 * Recalculates after a new out product; with neither product loaded the labels are cleared,
	 * otherwise countSwitchingInOrderUnit runs, which itself clears them unless both are present.
	 */
	public void countFromSelectProductFrom() throws DraritorException{
		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext()
				.getBean("UTTransactionEngine");
		Product productIn = null;
		Product productOut = null;

		logger.info("product id to :" + productIdTo);
		productIn = transactionEngine.getProductById(productIdTo);

		if (selectedProduct != null) {
			productOut = selectedProduct;
		}
		logger.info("isi product out "+productOut);
		logger.info("isi product in "+productIn);
		
		if (productIn == null && productOut ==null) {
			lblEstimatedAmount.setValue("");
			lblMinimumSubscriptionAmount.setValue("");
		} else {
			countSwitchingInOrderUnit(productIn, productOut);
		}
	}

	/**
	 * Computes the switch-in estimate when both products are present. Order units come from the
	 * switching choice, scaled with the in product's unit or amount settings, and by-amount units
	 * are divided by NAVAsOfValue at the out product's unit decimals. The estimate is order units
	 * × the out product's bid NAV at its last price date, less the fee from the tier, typed
	 * percentage or typed amount. Results go to the labels and the three fields getArg passes on.
	 */
	public void countSwitchingInOrderUnit(final Product productIn, final Product productOut) throws DraritorException {
		if (productIn != null && productOut != null) {
			TransactionEngine trxEngine = (TransactionEngine) ContextHelper.getApplicationContext()
					.getBean("UTTransactionEngine");

			FundPriceEngine fundPriceEngine = (FundPriceEngine) ContextHelper.getApplicationContext()
					.getBean("FundPriceEngine");

			UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper
					.getApplicationContext().getBean("UTReferenceLookupEngine");

			BigDecimal orderUnit = new BigDecimal(0);
			// invAccountID from the window arguments must parse as a UUID.
			UUID invAccountIdCust = UUID.fromString(arg.get("invAccountID").toString());
			RoundingMode roundingModeUnit = FormatterUtil.getRoundingMode(productIn.getUnitRounding());
			int roundingAmount = FormatterUtil.getIntRoundingMode(productIn.getAmountRounding());
			int productscale1 = productIn.getUnitDecimal().shortValue();
			int productscale = productIn.getAmountDecimal().shortValue();
			BigDecimal switchingUnit = txtSwitchingByUnit.getValue();

			String formatUnit = FormatterUtil.getDecimalFormat(productIn.getUnitDecimal());
			DecimalFormat decimalFormatUnit = new DecimalFormat(formatUnit.toString());

			if (rgrSwitchingType.getSelectedIndex() == 0) {
				// Order For All Switching
				orderUnit = availableUnit;
			} else {
				if (rgrSwitchingBy.getSelectedIndex() == 0) {
					// Order For Partial Switching By Unit
					if (switchingUnit != null) {
						orderUnit = txtSwitchingByUnit.getValue().setScale(productscale1, roundingModeUnit);
					} else {
						orderUnit = switchingUnit;
					}
				} else {
					// Partial Switching By Amount
					orderUnit = txtSwitchingByAmount.getValue().setScale(productscale, RoundingMode.UP)
							.divide(NAVAsOfValue, selectedProduct.getUnitDecimal().shortValue(), roundingAmount);

				}
			}

			// Current units of the in product decide between the top-up and first-subscription
			// minimums.
			BigDecimal currentUnit = trxEngine.getCurrentUnit(invAccountIdCust, productIn.getProductId());

			// get fund price product from
			DecimalFormat formatAmount = new DecimalFormat("0.0000");
			// The out product needs a fund price at its last price date, since its bid NAV is read
			// whenever order units are positive.
			FundPrice fundPriceProductOut = fundPriceEngine.getFundPriceByProductAndDate(
					productOut.getProductId(), productOut.getLastPriceDate());

			// get fee rate
			boolean isSwitchInFeeChargeFund = utReferenceLookupEngine.isSwitchInFeeChargeFund(productOut
					.getProductCode());
			BigDecimal feeRate = new BigDecimal(0);
			BigDecimal feeAmount = new BigDecimal(0);
			BigDecimal estimatedAmount = new BigDecimal(0);
			List<FeeTier> switchingFee = new ArrayList<FeeTier>();
			// Fee tiers belong to the in product when the out product's code is a switch-in fee
			// charge fund, otherwise to the out product; only the first tier's rate is used.
			if (isSwitchInFeeChargeFund) {
				switchingFee = trxEngine.getFeeRateByProduct(productIn.getProductId(),
						FeeType.SWITCH.getCode(), transactionDate);
			} else {
				switchingFee = trxEngine.getFeeRateByProduct(productOut.getProductId(),
						FeeType.SWITCH.getCode(), transactionDate);
			}
			
			FeeTier feeTier = null;
			if (switchingFee.size() > 0) {
				feeTier = switchingFee.get(0);
			}

			if (orderUnit != null && orderUnit.compareTo(new BigDecimal(0)) > 0) {
				logger.info("masuk itung estimasi:"+estimatedAmount);
				estimatedAmount = new BigDecimal(formatAmount.format(orderUnit.doubleValue()
						* fundPriceProductOut.getBidNav().doubleValue()));
				
				logger.info("setelah itung estimasi:"+estimatedAmount);
			}

			if (rgrFeeType.getSelectedIndex() == 0) {
				if (feeTier != null) {
					feeRate = feeTier.getFeeRate();
					feeAmount = new BigDecimal(formatAmount.format(estimatedAmount.doubleValue()
							* feeRate.doubleValue()));
				}
			} else if (rgrFeeType.getSelectedIndex() == 1) {
				// Format value of percentage
				DecimalFormat df = new DecimalFormat("#.##");
				feeRate = new BigDecimal(df.format(txtFeeTypePercentage.getValue())).divide(new BigDecimal(
						"100"));
				feeAmount = new BigDecimal(formatAmount.format(estimatedAmount.doubleValue()
						* feeRate.doubleValue()));
			} else {
				// A fixed fee is the typed value formatted to four decimals, e.g. 50,000 becomes
				// 50000.0000, independent of the estimate.
				feeAmount = new BigDecimal(formatAmount.format(txtFeeTypeAmount.getValue()));
			}

			final String minSubscriptionAmountAfterFormat = String.format("%,.2f", new Double(
					formatAmount.format(productIn.getMinSubscriptionAmount().doubleValue())));
			final String minTopupAmountAfterFormat = String.format("%,.2f", new Double(
					formatAmount.format(productIn.getMinSubscriptionTopup().doubleValue())));
			// Minimum labels use grouping and two decimals, e.g. a minimum of 1000000 appears as
			// 1,000,000.00 in a locale that groups with commas.
			if (productIn.getAllowMinimumSwitchingIn().shortValue() == BooleanStatus.Yes.getCode()) {
				if (currentUnit != null) {
					if (currentUnit.compareTo(new BigDecimal(0)) > 0) {
						lblMinimumSubscriptionAmount.setValue(minTopupAmountAfterFormat);
						minimumSwitchingAmountForSave = productIn.getMinSubscriptionTopup();
					} else {
						lblMinimumSubscriptionAmount.setValue(minSubscriptionAmountAfterFormat);
						minimumSwitchingAmountForSave = productIn.getMinSubscriptionAmount();
					}
				} else {
					lblMinimumSubscriptionAmount.setValue(minSubscriptionAmountAfterFormat);
					minimumSwitchingAmountForSave = productIn.getMinSubscriptionAmount();
				}

				// The estimate label and saved value change only when order units are positive.
				if (orderUnit != null && orderUnit.compareTo(new BigDecimal(0)) > 0) {
					final String estimatedAmountAfterFormat = String.format("%,.2f", new Double(
							formatAmount.format(estimatedAmount.doubleValue() - feeAmount.doubleValue())));

					lblEstimatedAmount.setValue(estimatedAmountAfterFormat);

					estimatedAmountForSave = estimatedAmount.subtract(feeAmount);
				}

			} else {
				lblMinimumSubscriptionAmount.setValue("");
				lblEstimatedAmount.setValue("");
				minimumSwitchingAmountForSave = new BigDecimal(0);
				estimatedAmountForSave = new BigDecimal(0);
			}

			// feeAmountForValidate is updated on every run with both products, even when the
			// minimum rule clears the other values.
			feeAmountForValidate = feeAmount;
		} else {
			lblEstimatedAmount.setValue("");
			lblMinimumSubscriptionAmount.setValue("");
		}
	}
}
