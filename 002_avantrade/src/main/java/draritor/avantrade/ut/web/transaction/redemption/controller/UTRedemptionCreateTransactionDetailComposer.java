/*
 * Builds and checks one unit-trust redemption detail panel: the user picks a held product, redeems
 * all units or part of them by unit or by amount, picks how the fee is set, and picks a settlement
 * account. Selecting a product runs onSelect$cmbProductName. It loads promo codes and checks for
 * pending redemptions, then calculateNAV fills limits, available units, NAV, cut-off flags and
 * dates into fields, and getFeeTier loads the fee rate grid. validate reads those fields with the
 * inputs and shows error labels, and getArg packs the same state into a map of order values. The
 * account-info map loaded in doAfterCompose feeds both the automatic settlement account choice and
 * the account search popup.
 */
package draritor.avantrade.ut.web.transaction.redemption.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.FeeCalculationType;
import draritor.avantrade.foundation.model.constant.FeeType;
import draritor.avantrade.foundation.model.constant.Rounding;
import draritor.avantrade.foundation.model.constant.SettlementTo;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.constant.TransactionTypePromoCode;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.NcbsAccountInfo;
import draritor.avantrade.foundation.model.domain.PromoCode;
import draritor.avantrade.foundation.model.domain.SellingAgent;
import draritor.avantrade.foundation.model.domain.SettlementAccountExt;
import draritor.avantrade.foundation.model.engine.BusinessUtil;
import draritor.avantrade.foundation.model.engine.PromoCodeEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.integration.NcbsCifIntegration;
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
import draritor.avantrade.ut.model.domain.ProductQuota;
import draritor.avantrade.ut.model.engine.FundPriceEngine;
import draritor.avantrade.ut.model.engine.ProductEngine;
import draritor.avantrade.ut.model.engine.TransactionEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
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
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Button;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * Implements UTRedemptionSettlementAccSearchCallerInterface so the window opened by
 * onClick$btnSettlementAccount can hand the chosen account back through
 * doAfterSelectSettlementAccount. Many component fields are never assigned in this class and are
 * expected to be wired from the page by id. Handlers such as onCheck$rgrRedemptionType follow the
 * ZK forward-composer naming of event$componentId.
 */
public class UTRedemptionCreateTransactionDetailComposer extends CommonComposer implements UTRedemptionSettlementAccSearchCallerInterface {

	private static final long serialVersionUID = 2L;

	private static final Logger logger = LogManager.getLogger(UTRedemptionCreateTransactionDetailComposer.class);

	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	private static final String PERCENT_FORMAT_PROPERTIES = "format.decimal.percent";
	private static final String INTEGER_FORMAT_PROPERTIES = "format.decimal.int";

	/**
	 * These three formatters take their patterns from unit-trust resource keys and are used only
	 * by the fee grid renderer: integer for holding-period bounds, decimal for amount bounds,
	 * percentage for the rate column.
	 */
	private final NumberFormat numberFormatInteger = new DecimalFormat(ResourceHelper.getUtResource(INTEGER_FORMAT_PROPERTIES));
	private final NumberFormat numberFormatDecimal = new DecimalFormat(ResourceHelper.getUtResource(NOMINAL_FORMAT_PROPERTIES));
	private final NumberFormat numberFormatPercentage = new DecimalFormat(ResourceHelper.getUtResource(PERCENT_FORMAT_PROPERTIES));
	/**
	 * Converts between stored fractions and displayed percents. A stored rate of 0.015 times this
	 * shows 1.5, and an entered tax of 10 divided by it gives 0.1.
	 */
	private static final BigDecimal ONE_HUNDREDS = new BigDecimal(100);
	/**
	 * Used only for the provisional NAV-as-of label in firstControl; calculateNAV formats its
	 * dates with its own local instances.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());

	/**
	 * Parsed from a system parameter in firstControl and compared with ApplicationType codes in
	 * calculateNAV to choose the available-unit date, the NAV date and where the settlement
	 * account comes from. It must be set before any product is selected.
	 */
	private short appType;

	/**
	 * Comes from the "transactionDate" argument at compose time or from setTransactionDate. It is
	 * the base for prevBusinessDate, the product list query and every date that calculateNAV
	 * derives.
	 */
	private Date transactionDate;
	/**
	 * Set by calculateNAV. It is true when the product has any redemption cut-off rows, and
	 * hasNextCutOffSchedule is true when one of them covers the transaction date. validate rejects
	 * a product that has a schedule with none covering the date, and getArg passes the covering
	 * window's times on.
	 */
	private boolean hasCutOffSchedule;
	private boolean hasNextCutOffSchedule;
	private Date nextCutOffScheduleTime;
	private Date endCutOffScheduleTime;
	private Label errInvalidFeeRedRate;
	private Label errInvalidFeeRedAmount;
	private Label errCheckExistingTransaction;
	/**
	 * Set on each product selection when a redemption for that customer and product awaits
	 * approval. While true, validate always returns false.
	 */
	private boolean isTrxExisting = false;
	private Listbox cmbPromoCode;

	/**
	 * Amount scale used by specialFeeConverter. It stays 2 until calculateNAV replaces it with the
	 * selected product's amount decimals.
	 */
	private int productDecimal = 2;
	/**
	 * Account info keyed by settlement account number. It is filled once in doAfterCompose, read
	 * when the default settlement account is chosen, and handed to the account search popup. It
	 * stays empty if the lookup fails.
	 */
	Map<String, NcbsAccountInfo> settlementAccountFromNcbs = new HashMap<>();
	/**
	 * getFeeTier always sets exactly one of these two rates and nulls the other, based on the
	 * product's dsc flag. getArg puts only the non-null one into its map.
	 */
	private BigDecimal dscAppliedFeeRate;
	private BigDecimal appliedRedFeeRate;
	private Label errProductName;
	private Label errRedemptionByUnit;
	private Label errRedemptionByUnitValue;
	private Label errRedemptionByAmount;
	private Label errAvailableUnit;
	private Label errAssetTransfer;
	private Label errOutOfUnit;
	private Label errOutOfAmount;
	private Label errRedemptionByMaxAmountValue;
	private Label errRedemptionByMinAmountValue;
	private Label errRedemptionByAmountAvailable;
	private Label errRedemptionByMaxUnitValue;
	private Label errRedemptionByMinUnitValue;
	private Label errBasedOnFeeStructureTiering;
	private Label errPercentage;
	private Label errPercentageValue;
	private Label errAmount;
	private Label errAmountValue;
	private Label errSettlementAccount;
	private Label errNavNotProcessed;
	/**
	 * Set by retrieveProductLastPriceDate on product selection. validate compares it with
	 * prevBusinessDate to tell whether NAV has been processed.
	 */
	private Date lastPriceDate;
	private Radiogroup rgrFeeType;
	private Radiogroup rgrRedemptionBy;
	private Decimalbox txtRedemptionByUnit;
	private Decimalbox txtRedemptionByAmount;
	private Decimalbox txtPercentage;
	private Decimalbox txtAmount;
	private Decimalbox txtTaxRate;
	private Radiogroup rgrRedemptionType;
	private Listbox cmbProductName;
	private Label lblAvailableUnit;
	private Label lblNAVAsOf;
	private Label lblNAVAsOfValue;
	private Label lblCurrency;
	private Label lblCutOffTime;
	private Label lblInvestmentManager;
	private Label lblUTCategory;
	private Label lblProductCategory;
	private Label lblMinRedUnit;
	private Label lblMaxRedUnit;
	private Label lblMinRedAmount;
	private Label lblMaxRedAmount;
	private Grid gridRedemptionFee;

	@Override
	public void doAfterCompose(Component c) throws Exception {
		super.doAfterCompose(c);
		// A random reference per panel that appears both in the error log line and in the message
		// shown to the user, so the two can be matched.
		String traceRef = UUID.randomUUID().toString();
		// Stores this composer on its window under "controller". onClick$lnkTransactionDetail
		// reads the parent screen's composer through the same attribute name.
		c.setAttribute("controller", this, false);
		winTransactionDetail = (Window) c;

		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		NcbsCifIntegration ncbsCifIntegration = ((NcbsCifIntegration) ContextHelper.getApplicationContext()
				.getBean("NcbsCifIntegration"));
		// The "customerID" argument must be a UUID. The customer's bank CIF is the key for the
		// account-info lookup that follows.
		Customer customer = referenceLookupEngine
				.getCustomerById(((UUID) arg.get("customerID")));
		String customerCif = customer.getCifBank();
		// If the lookup throws, the assignment never happens and the field keeps its initial empty
		// map. Every later settlement account filter then finds no valid account, and the user
		// sees a message carrying the trace reference.
		try {
			settlementAccountFromNcbs = ncbsCifIntegration.getNcbsAccSumAndInfoByCif(customerCif, SysParamId.TYPE_ID_MCA_DANAMON,traceRef);
		} catch (Exception e) {
			logger.error("[{}] fail to get response from api: {}", traceRef, e.getMessage());
			String message = new StringBuilder("Error getting CIF and settlement account info from API: ")
					.append(e.getMessage())
					.append(" [traceRef: ")
					.append(traceRef)
					.append("]")
					.toString();
			showInformationDialogAndCancel(message);

		}

		// Must be read before prevBusinessDate and firstControl, because both depend on it.
		transactionDate = (Date) arg.get("transactionDate");

		BusinessUtil businessUtil = new BusinessUtil();
		// prevBusinessDate is the business day before the transaction date. For a Wednesday
		// transaction it is Tuesday, and validate then rejects a product whose last price date is
		// Monday.
		this.prevBusinessDate = businessUtil.getPrevBusinessDay(DateUtil.getDateOnly(transactionDate));

		firstControl();
	}
	
	/**
	 * Rebuilds the product list, reads the application type and resets the error labels. It is
	 * called at the end of doAfterCompose, so every wired component must exist by then.
	 */
	public void firstControl() throws Exception {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		// Clearing first keeps a repeated call from appending a second set of items.
		cmbProductName.getItems().clear();
		// A provisional value. calculateNAV overwrites it with the price date actually used once a
		// product is selected.
		lblNAVAsOf.setValue(sdf.format(transactionDate));
		
		// Without a branch id only the placeholder is offered. The placeholder holds the String
		// "0", while real items hold product UUIDs.
		if (lblBranchId.getValue().equals("")) {
			Listitem pleaseSelect = new Listitem();
			pleaseSelect.setValue("0");
			pleaseSelect.setLabel(CommonFns.getLabel("lbl.common.pleaseselect"));
			pleaseSelect.setParent(cmbProductName);
			cmbProductName.setSelectedIndex(0);
		} else {
			getProductTypes((UUID) arg.get("invAccountID"));
		}
		
		// Short.valueOf throws NumberFormatException if the parameter value is not a whole number
		// in short range.
		appType = Short.valueOf(referenceLookupEngine
				.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());
		// initControl sets the percent format on txtPercentage, but calculateNAV later replaces it
		// with the product's amount format.
		refresh();
		initControl();
	}

	private BigDecimal getRedmFeeTax() {
		// Reloads the selected product and returns its tax rate as a percent: a stored 0.1 comes
		// back as 10. It returns null when the product has no rate or loading fails, and
		// calculateNAV then shows 0.
		BigDecimal result = null;
		try {
			ProductEngine productEngine = (ProductEngine) ContextHelper.getApplicationContext().getBean("utProductEngine");
			Product product = productEngine.loadProductDetail(selectedProductId);
			result = product.getTaxRate();
		} catch (DraritorException e) {
			e.getMessage();
		}
		return result != null ? result.multiply(ONE_HUNDREDS) : null;
	}

	private void initControl(){
		txtPercentage.setFormat(ResourceHelper.getUtResource(PERCENT_FORMAT_PROPERTIES));
		txtTaxRate.setFormat(ResourceHelper.getUtResource(PERCENT_FORMAT_PROPERTIES));
	}

	/**
	 * Packs the panel state into the map of order values. It expects calculateNAV to have run for
	 * the selected product, since it reads selectedProduct, availableUnit, NAVAsOfValue and the
	 * trade, price and settlement dates set there.
	 */
	public Map<String, Object> getArg() throws DraritorException {
		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper
				.getApplicationContext().getBean("UTTransactionEngine");
		Map<String, Object> args = new HashMap<String, Object>();

		int id = this.cmbProductName.getSelectedIndex();
		if (id != -1) {
			String label = (this.cmbProductName.getItemAtIndex(id))
					.getLabel();
			args.put("productName", label);
		}
		args.put("product", selectedProduct);
		args.put("productId", selectedProductId);
		args.put("cutOffTime", lblCutOffTime.getValue());
		args.put("currency", lblCurrency.getValue());
		args.put("investmentManager", lblInvestmentManager.getValue());
		args.put("UTCategory", lblUTCategory.getValue());
		args.put("productCategory", lblProductCategory.getValue());
		args.put("minRedUnit", this.lblMinRedUnit.getValue());
		args.put("maxRedUnit", this.lblMaxRedUnit.getValue());
		args.put("minRedAmount", this.lblMinRedAmount.getValue());
		args.put("maxRedAmount", this.lblMaxRedAmount.getValue());
		args.put("modelList", this.modelList);
		args.put("availableUnit", this.availableUnit);
		args.put("NAVAsOf", this.lblNAVAsOf.getValue());
		args.put("NAVAsOfValue", this.NAVAsOfValue);
		args.put("rgrRedemptionType", this.rgrRedemptionType
				.getSelectedIndex());
		args.put("rgrRedemptionBy", this.rgrRedemptionBy.getSelectedIndex());

		// A real product must be selected. The placeholder's String "0" cannot be cast to UUID,
		// and validate rejects the placeholder first.
		UUID productId = ((UUID) this.cmbProductName.getSelectedItem()
				.getValue());
		Product product = transactionEngine.getProductById(productId);
		// productscale is the amount scale and productscale1 the unit scale. Both values are
		// rounded with the product's own rounding modes, so the map matches the product's
		// precision.
		int productscale = product.getAmountDecimal().shortValue();
		int productscale1 = product.getUnitDecimal().shortValue();
		RoundingMode roundingModeUnit = FormatterUtil.getRoundingMode(product.getUnitRounding());
		RoundingMode roundingModeAmount = FormatterUtil.getRoundingMode(product.getAmountRounding());
		
		BigDecimal trxAmount = BigDecimal.ZERO;
		// Index 0 redeems every available unit. Both the order unit and the redemption value are
		// availableUnit, and the transaction amount stays zero because only the by-amount case
		// sets it.
		if (rgrRedemptionType.getSelectedIndex() == 0) {
			args.put("redemptionType",RedemptionType.Redemption_All.getCode());
			args.put("redemptionBy", rgrRedemptionBy.getSelectedItem().getLabel());
			args.put("redemptionByValue", availableUnit);
			args.put("orderUnit", availableUnit);
			args.put("remainingUnit", BigDecimal.ZERO);
		} else {
			// By unit, the entered units are scaled to the unit scale. With 4 unit decimals and a
			// half-up mode, 100.12345 becomes 100.1235.
			if (rgrRedemptionBy.getSelectedIndex() == 0) {
				args.put("redemptionType",RedemptionType.Partial_By_Unit.getCode());
				args.put("redemptionBy", rgrRedemptionBy.getSelectedItem().getLabel());
				args.put("redemptionByValue", txtRedemptionByUnit.getValue().setScale(productscale1, roundingModeUnit));
				args.put("orderUnit", txtRedemptionByUnit.getValue().setScale(productscale1, roundingModeUnit));
				args.put("remainingUnit", BigDecimal.ZERO);
			} else {
				// By amount, the scaled amount becomes both transactionAmount and netAmount. The
				// order unit is zero, and getRedTrxUnit derives units separately.
				args.put("redemptionType",RedemptionType.Partial_By_Amount.getCode());
				args.put("redemptionBy", rgrRedemptionBy.getSelectedItem().getLabel());
				args.put("redemptionByValue", txtRedemptionByAmount.getValue().setScale(productscale, roundingModeAmount));
				trxAmount = trxAmount.add(txtRedemptionByAmount.getValue().setScale(productscale, roundingModeAmount));
				args.put("orderUnit", BigDecimal.ZERO);
				args.put("remainingUnit", BigDecimal.ZERO);
			}
		}
		args.put("transactionAmount", trxAmount);
		args.put("originalFeeRate", BigDecimal.ZERO);

		// The fee structure is looked up as of NAVDate. The id stays null when none exists, and a
		// lookup failure is logged and rethrown to the caller.
		UUID feeStructureId = null;

		FeeStructure feeStructure = new FeeStructure();
		try {
			feeStructure = transactionEngine.getFeeStructureIdByProduct(selectedProductId, this.NAVDate);
			if (feeStructure != null) {
				feeStructureId = feeStructure.getFeeStructureId();
			}
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
			throw e;
		}

		args.put("feeStructureId", feeStructureId);
		args.put("rgrFeeType", this.rgrFeeType.getSelectedIndex());

		// Index 0 uses the fee setup, so no manual fee values are sent.
		if (rgrFeeType.getSelectedIndex() == 0) {
			args.put("appliedFeeType", AppliedFeeType.FEE_SETUP.getCode());
			args.put("feeType", AppliedFeeType.FEE_SETUP.getValue());
			args.put("feeTypeValue", BigDecimal.ZERO);
			args.put("feeAmount", BigDecimal.ZERO);
			args.put("taxAmount", BigDecimal.ZERO);
		} else if (rgrFeeType.getSelectedIndex() == 1) {
			args.put("appliedFeeType", AppliedFeeType.PERCENTAGE.getCode());
			args.put("feeType", AppliedFeeType.PERCENTAGE.getValue());
			// "#.##" keeps at most two decimals with DecimalFormat's default half-even rounding:
			// 2.456 becomes 2.46. Going through a string also drops trailing zeros, so 2.50
			// becomes 2.5.
			DecimalFormat df = new DecimalFormat("#.##");
			BigDecimal feeRateAfterFormat = new BigDecimal(df.format(txtPercentage.getValue()));
			args.put("feeTypeValue", feeRateAfterFormat);
			args.put("feeAmount", BigDecimal.ZERO);
			args.put("taxAmount", BigDecimal.ZERO);
		} else {
			args.put("appliedFeeType", AppliedFeeType.AMOUNT.getCode());
			args.put("feeType", AppliedFeeType.AMOUNT.getValue());
			args.put("feeTypeValue", txtAmount.getValue());
			args.put("feeAmount", txtAmount.getValue());
			// Tax is the fee amount times rate/100, with the quotient held at 10 decimals. A fee
			// of 50,000 with a 10 percent rate gives 50,000 × 0.1000000000 = 5000.0000000000.
			args.put("taxAmount", txtAmount.getValue().multiply(this.txtTaxRate.getValue().divide(ONE_HUNDREDS, 10, RoundingMode.HALF_UP)));
		}
		args.put("taxRate", txtTaxRate.getValue());
		// netAmount equals the redemption amount as entered; no fee or tax is taken off in this
		// map.
		args.put("netAmount", trxAmount);

		if(dscAppliedFeeRate != null){
			args.put("dscAppliedFeeRate", dscAppliedFeeRate);
		}

		if(appliedRedFeeRate != null){
			args.put("appliedFeeRate", appliedRedFeeRate);
		}

		// creditToValue is the account number shown to the user. stlAccountNo is the account id
		// kept in the hidden label.
		args.put("creditToValue", this.txtSettlementAccount.getValue());
		args.put("stlAccountNo", this.lblSettlementAccountId.getValue());
		// All three dates come from calculateNAV and are stripped of their time part.
		args.put("trxDate", DateUtil.getDateOnly(this.trxDate));
		args.put("priceDate", DateUtil.getDateOnly(this.NAVDate));
		args.put("stlDate", DateUtil.getDateOnly(this.stlDate));
		args.put("hasNextSchedule", this.hasNextCutOffSchedule);
		args.put("nextScheduleTime", this.nextCutOffScheduleTime);
		args.put("endScheduleTime", this.endCutOffScheduleTime);
		args.put("customerId", (UUID) this.arg.get("customerID"));
		// With no promo code selected, the map carries an empty code and a null id.
		String lblPromoCode = "";
		UUID lblPromoCodeId = null;
		if(ComponentValidation.isSelected(cmbPromoCode)) {
			lblPromoCode = cmbPromoCode.getSelectedItem().getLabel();
			lblPromoCodeId = (UUID) cmbPromoCode.getSelectedItem().getValue();
		}
		args.put("promoCodeId", lblPromoCodeId);
		args.put("promoCode", lblPromoCode);
		return args;
	}

	/**
	 * Index 0 (redeem all) disables every partial-redemption control. Index 1 enables both
	 * by-radios and enables only the input that matches the current unit or amount choice. With
	 * nothing selected, nothing changes.
	 */
	public void onCheck$rgrRedemptionType() {
		int id = this.rgrRedemptionType.getSelectedIndex();
		if (id != -1)
			switch (id) {
			case 0:
				this.rdoUnit.setDisabled(true);
				this.txtRedemptionByUnit.setDisabled(true);
				this.rdoAmountRedemptionBy.setDisabled(true);
				this.txtRedemptionByAmount.setDisabled(true);
				break;
			case 1:
				this.rdoUnit.setDisabled(false);
				this.rdoAmountRedemptionBy.setDisabled(false);

				int idRedby = this.rgrRedemptionBy.getSelectedIndex();
				if (idRedby != -1)
					switch (idRedby) {
					case 0:
						this.txtRedemptionByUnit.setDisabled(false);
						this.txtRedemptionByAmount.setDisabled(true);
						break;
					case 1:
						this.txtRedemptionByUnit.setDisabled(true);
						this.txtRedemptionByAmount.setDisabled(false);
					}
			}
	}

	public void onCheck$rgrRedemptionBy() {
		// Index 0 enables the unit input and index 1 enables the amount input. The other input is
		// disabled so only one value is ever entered.
		int id = this.rgrRedemptionBy.getSelectedIndex();
		if (id != -1)
			switch (id) {
			case 0:
				this.txtRedemptionByUnit.setDisabled(false);
				this.txtRedemptionByAmount.setDisabled(true);
				break;
			case 1:
				this.txtRedemptionByUnit.setDisabled(true);
				this.txtRedemptionByAmount.setDisabled(false);
			}
	}

	public void onCheck$rgrFeeType() {
		// Index 0 (fee setup) disables both manual fee inputs, index 1 enables only the percentage
		// and index 2 enables only the amount.
		int id = this.rgrFeeType.getSelectedIndex();
		if (id != -1)
			switch (id) {
			case 0:
				this.txtPercentage.setDisabled(true);
				this.txtAmount.setDisabled(true);
				break;
			case 1:
				this.txtPercentage.setDisabled(false);
				this.txtAmount.setDisabled(true);
				break;
			case 2:
				this.txtPercentage.setDisabled(true);
				this.txtAmount.setDisabled(false);
			}
	}

	public void onClick$lnkTransactionDetail() {
		// The space owner of this window's parent holds the create screen's composer under
		// "controller". The panel is removed from that composer's list of detail panels and then
		// detached from the page.
		Component parent = (Component) this.winTransactionDetail.getParent()
				.getSpaceOwner();
		UTRedemptionCreateComposer composer = ((UTRedemptionCreateComposer) parent
				.getAttribute("controller"));
		composer.getTransactionDetails().remove(this.winTransactionDetail);
		this.winTransactionDetail.setParent(null);
	}

	public void getProductTypes(UUID invAccountID) {
		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper
				.getApplicationContext().getBean("UTTransactionEngine");
		// Rebuilds the product list with the placeholder at index 0 selected. Products are queried
		// only when a branch id is present. A load failure is logged and leaves just the
		// placeholder.
		if (this.cmbProductName.getItems() != null)
			this.cmbProductName.getItems().clear();
		List<Product> products = new ArrayList<Product>();

		Listitem pleaseSelect = new Listitem();
		pleaseSelect.setValue("0");
		pleaseSelect.setLabel(CommonFns.getLabel("lbl.common.pleaseselect"));
		pleaseSelect.setParent(this.cmbProductName);
		this.cmbProductName.setSelectedIndex(0);

		if (preSelectProductValidation()) {
			try {
				products = transactionEngine.getProductbyInvAccNoRedemption(
						invAccountID, UUID.fromString(this.lblBranchId
								.getValue()),transactionDate);
			} catch (DraritorException e) {
				logger.error(e.getMessage(), e);
			}

			try {
				for (Product product : products) {
					Listitem listitem = new Listitem();
					listitem.setValue(product.getProductId());
					listitem.setLabel(product.getProductName());
					// A product whose assets were transferred stays visible but cannot be chosen.
					// A single such product is enough to show the shared asset-transfer message.
					if (transactionEngine.isAssetTransfered(invAccountID,
							product.getProductId())) {
						listitem.setDisabled(true);
						this.errAssetTransfer.setVisible(true);
					}
					listitem.setParent(this.cmbProductName);
				}
			} catch (DraritorException e) {
				logger.error(e.getMessage(), e);
			}
		}
	}

	public void refresh() {
		// Hides the error labels before a new validation run. errAvailableUnit and errNoSchedule
		// are set explicitly in validate, while errCheckExistingTransaction and errAssetTransfer
		// are left as product selection and list loading set them.
		this.errProductName.setVisible(false);
		this.errRedemptionByUnit.setVisible(false);
		this.errRedemptionByUnitValue.setVisible(false);
		this.errRedemptionByAmount.setVisible(false);
		this.errRedemptionByAmountAvailable.setVisible(false);
		this.errRedemptionByMinAmountValue.setVisible(false);
		this.errRedemptionByMaxAmountValue.setVisible(false);
		this.errRedemptionByMinUnitValue.setVisible(false);
		this.errRedemptionByMaxUnitValue.setVisible(false);
		this.errBasedOnFeeStructureTiering.setVisible(false);
		this.errPercentage.setVisible(false);
		this.errPercentageValue.setVisible(false);
		this.errInvalidFeeRedRate.setVisible(false);
		this.errInvalidFeeRedAmount.setVisible(false);
		this.errAmount.setVisible(false);
		this.errAmountValue.setVisible(false);
		this.errSettlementAccount.setVisible(false);
		this.errOutOfUnit.setVisible(false);
		this.errOutOfAmount.setVisible(false);
		this.errMaxTrxPerYear.setVisible(false);
		this.errUnitRedMaxLimitPctg.setVisible(false);
		this.errAmountRedMaxLimitPctg.setVisible(false);
		// The settlement account button is enabled whenever the text box component exists.
		if (this.txtSettlementAccount != null) {
			this.btnSettlementAccount.setDisabled(false);
		} else {
			this.btnSettlementAccount.setDisabled(true);
		}
		this.errNavNotProcessed.setVisible(false);
		this.errNoScheduleRedemptionCPF.setVisible(false);
	}

	// percentage check
	private boolean isPercentage(BigDecimal value) {
		// Accepts the range above 0 up to and including 100: 0 gives false, 100 gives true, 100.01
		// gives false.
		return ((value.compareTo(BigDecimal.ZERO) > 0) && (value
				.compareTo(BigDecimal.valueOf(100L)) <= 0));
	}

	public boolean checkProductQuota() {

		ProductEngine productEngine = (ProductEngine) ContextHelper
				.getApplicationContext().getBean("utProductEngine");
		ProductQuota quota = null;

		BigDecimal quotaUnit = new BigDecimal(0);
		BigDecimal quotaAmount = new BigDecimal(0);
		// Redeeming all requests the whole availableUnit against the unit quota.
		if (rgrRedemptionType.getSelectedIndex() == 0) {
			try {
				quota = productEngine
						.searchCorrespondentRedmUnitQuotaByProductIdAndBranchId(
								selectedProductId,
								UUID.fromString(lblBranchId.getValue()));
				quotaUnit = quota.getRedmQuotaUnit();
				BigDecimal usedQuotaUnit = quota.getCurrRedmUnit();
				logger.debug("used quota: " + usedQuotaUnit);
				logger.debug("redm unit: " + this.availableUnit);
				logger.debug(quotaUnit.compareTo(this.availableUnit
						.add(usedQuotaUnit)) < 0);
				if (quotaUnit.compareTo(this.availableUnit.add(usedQuotaUnit)) >= 0) {
					return true;
				} else {
					this.errOutOfUnit.setVisible(true);
					return false;
				}
			} catch (Exception e) {
				logger.debug(e);
				return true;
			}
		} else {
			// Partial by unit checks the entered units against the unit quota, and partial by
			// amount checks the entered amount against the amount quota. Any other radio state
			// passes.
			if (rgrRedemptionBy.getSelectedIndex() == 0) {
				try {
					quota = productEngine
							.searchCorrespondentRedmUnitQuotaByProductIdAndBranchId(
									selectedProductId,
									UUID.fromString(lblBranchId.getValue()));
					quotaUnit = quota.getRedmQuotaUnit();
					BigDecimal usedQuotaUnit = quota.getCurrRedmUnit();
					logger.debug("used quota: " + usedQuotaUnit);
					logger.debug("quota & redm unit+used" + quotaUnit + " "
							+ txtRedemptionByUnit.getValue().add(usedQuotaUnit));
					logger.debug(quotaUnit.compareTo(txtRedemptionByUnit
							.getValue().add(usedQuotaUnit)));
					if (quotaUnit.compareTo(txtRedemptionByUnit.getValue().add(
							usedQuotaUnit)) >= 0) {
						return true;
					} else {
						errOutOfUnit.setVisible(true);
						return false;
					}
				} catch (Exception e) {
					logger.debug(e);
					return true;
				}
			} else if (rgrRedemptionBy.getSelectedIndex() == 1) {
				try {
					quota = productEngine
							.searchCorrespondentRedmAmountQuotaByProductIdAndBranchId(
									selectedProductId,
									UUID.fromString(lblBranchId.getValue()));
					quotaAmount = quota.getRedmQuotaAmount();
					BigDecimal usedQuotaAmount = quota.getCurrRedmAmount();
					logger.debug("used quota: " + usedQuotaAmount);
					logger.debug("redm amount: "
							+ txtRedemptionByAmount.getValue());
					logger.debug(quotaAmount.compareTo(txtRedemptionByAmount
							.getValue().add(usedQuotaAmount)));
					if (quotaAmount.compareTo(txtRedemptionByAmount.getValue()
							.add(usedQuotaAmount)) >= 0) {
						return true;
					} else {
						errOutOfAmount.setVisible(true);
						return false;
					}
				} catch (Exception e) {
					logger.debug(e);
					return true;
				}
			} else {
				return true;
			}

		}
	}

	public boolean validate() throws DraritorException {
		// Runs every check and returns false if any fails, showing each failure's label. Most
		// checks only clear a local flag so that several errors show at once. Two checks return
		// immediately instead: a closed-end product without a cut-off schedule, and NAV not yet
		// processed.
		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper
				.getApplicationContext().getBean("UTTransactionEngine");
		ProductEngine productEngine = (ProductEngine) ContextHelper.getApplicationContext().getBean(
				"utProductEngine");
		// Hiding earlier errors first means only the failures from this run stay visible.
		refresh();
		boolean flag = true;
		// With no product chosen, every product-dependent check is skipped and only the
		// pending-transaction flag is still applied.
		if (ComponentValidation.isEmptyCombobox(this.cmbProductName,
				this.errProductName)) {
			flag = false;
		} else {
			if(this.lblAvailableUnit.getValue().equals("0")){
				this.errAvailableUnit.setVisible(true);
				flag = false;
			} else {
				this.errAvailableUnit.setVisible(false);
			}

			Boolean isCloseEndProduct = Boolean.FALSE;
			// A product whose offer period flag is Yes gets the quota check and must have a
			// redemption cut-off schedule.
			if (this.selectedProduct.getOfferPeriodFlag().shortValue() == BooleanStatus.Yes.getCode()) {
				isCloseEndProduct = Boolean.TRUE;
			}

			logger.debug("is cpf product: {}", isCloseEndProduct);
			if (isCloseEndProduct.booleanValue()) {
				logger.debug("validating quota");
				if (!checkProductQuota()) {
					flag = false;
				}

				if (!this.hasCutOffSchedule) {
					this.errNoScheduleRedemptionCPF.setVisible(true);
					return false;
				}
			}

			// check cut off
			if ((this.hasCutOffSchedule) && (!this.hasNextCutOffSchedule)) {
				this.errNoSchedule.setVisible(true);
				this.errMaxTrxPerYear.setVisible(false);
				flag = false;
			}
			else if (!transactionEngine.checkMaxTransactionPerYear(TrxType.REDEMPTION.getCode(),
					this.selectedProductId, UUID.fromString(arg.get("customerID").toString()))){
				this.errMaxTrxPerYear.setVisible(true);
				this.errNoSchedule.setVisible(false);
				flag = false;
			}
			else {
				this.errNoSchedule.setVisible(false);
				this.errMaxTrxPerYear.setVisible(false);
			}

			// check nav processed
			if (DateUtil.getDateOnly(lastPriceDate)
					.before(DateUtil.getDateOnly(prevBusinessDate))) {
				this.errNavNotProcessed.setVisible(true);
				return false;
			}

			// When the product has a special redemption fee tier with a calculation type, any
			// manual percentage or amount is checked against that tier below.
			FeeTier feeTier = productEngine.selectFeeTierByProductId(selectedProductId,FeeType.REDM_SPECIAL.getCode());

			if (rgrRedemptionType.getSelectedIndex() == 1) {
				BigDecimal amountValue = BigDecimal.ZERO;
				if (rgrRedemptionBy.getSelectedIndex() == 0) { // redemption by unit
					if (ComponentValidation.isEmptyDecimalbox(this.txtRedemptionByUnit, this.errRedemptionByUnit)) {
						flag = false;
					} else {
						BigDecimal unitValue = this.txtRedemptionByUnit.getValue();
						// By unit, the value used for fee checks is units × NAV: 100 units at a
						// NAV of 1,250.5 gives 125,050.
						amountValue = unitValue.multiply(this.NAVAsOfValue);
						// Only the first failing bound is reported, in this order: outside 0 to
						// available, below the minimum, above the maximum, then the per-account
						// percentage limit.
						if ((unitValue.compareTo(BigDecimal.ZERO) < 0)
								|| (unitValue.compareTo(this.availableUnit) > 0)) {
							this.errRedemptionByUnitValue.setVisible(true);
							flag = false;
						} else if (unitValue.compareTo(this.minRedUnit) < 0) {
							this.errRedemptionByMinUnitValue.setVisible(true);
							flag = false;
						} else if (unitValue.compareTo(this.maxRedUnit) > 0) {
							this.errRedemptionByMaxUnitValue.setVisible(true);
							flag = false;
						} else if (!transactionEngine.checkUnitRedemptionMaxLimitPctg(this.selectedProductId,
								UUID.fromString(arg.get("invAccountID").toString()), unitValue)) {
							this.errUnitRedMaxLimitPctg.setVisible(true);
							flag = false;
						}
					}
				} else if (rgrRedemptionBy.getSelectedIndex() == 1) { // redemption by amount
					if (ComponentValidation.isEmptyDecimalbox(this.txtRedemptionByAmount, this.errRedemptionByAmount)) {
						flag = false;
					} else {
						amountValue = this.txtRedemptionByAmount.getValue();
						// An amount may not exceed the holding value, availableUnit ×
						// NAVAsOfValue, before the product's minimum and maximum are checked.
						if (amountValue.compareTo(this.availableUnit.multiply(this.NAVAsOfValue)) > 0) {
							this.errRedemptionByAmountAvailable.setVisible(true);
							flag = false;
						} else if (amountValue.compareTo(this.minRedAmount) < 0) {
							this.errRedemptionByMinAmountValue.setVisible(true);
							flag = false;
						} else if (amountValue.compareTo(this.maxRedAmount) > 0) {
							this.errRedemptionByMaxAmountValue.setVisible(true);
							flag = false;
						} else if (!transactionEngine.checkAmountRedemptionMaxLimitPctg(this.selectedProductId,
								UUID.fromString(arg.get("invAccountID").toString()), amountValue, this.NAVAsOfValue)) {
							this.errAmountRedMaxLimitPctg.setVisible(true);
							flag = false;
						}
					}
				}

				if(feeTier != null && feeTier.getCalculationType() != null){
					try{
						if(this.rgrFeeType.getSelectedIndex() == 1){
							BigDecimal feeRate = productEngine.selectFeeRateForRedSpecialByProductId(
									amountValue, selectedProductId);
							// The check is written before "&& flag" so it always runs and shows
							// its labels, even when an earlier check already failed.
							flag = checkByPercentage(feeRate, amountValue, feeTier.getCalculationType()) && flag;
						}else if(rgrFeeType.getSelectedIndex() == 2){
							BigDecimal feeAmount = productEngine.selectFeeAmountForRedSpecialByProductId(
									amountValue, selectedProductId);
							flag = checkByAmount(feeAmount, amountValue, feeTier.getCalculationType()) && flag;
						}

					} catch (Exception e) {
						logger.error("Error during fee calculation for partial redemption", e);
						// A failure during the fee calculation fails validation without showing a
						// label of its own.
						flag = false;
					}
				}
			}else {
				// Redeeming all checks the manual fee against the full holding value.
				BigDecimal amountValue = this.availableUnit.multiply(this.NAVAsOfValue);
				if(feeTier != null && feeTier.getCalculationType() != null){
					try{
						if(this.rgrFeeType.getSelectedIndex() == 1){

							BigDecimal feeRate = productEngine.selectFeeRateForRedSpecialByProductId(
									amountValue, selectedProductId);
							flag = checkByPercentage(feeRate, amountValue, feeTier.getCalculationType()) && flag;
						}else if(rgrFeeType.getSelectedIndex() == 2){
							BigDecimal feeAmount = productEngine.selectFeeAmountForRedSpecialByProductId(
									amountValue, selectedProductId);
							flag = checkByAmount(feeAmount, amountValue, feeTier.getCalculationType()) && flag;
						}

					} catch (Exception e) {
						logger.error("Error during fee calculation for all redemption", e);
						flag = false;
					}
				}
			}

			// These range checks run whether or not a fee tier exists: a percentage from 0 to 100,
			// and an amount from 0 up to the holding value.
			if (rgrFeeType.getSelectedIndex() == 1) {
				if (ComponentValidation.isEmptyDecimalbox(this.txtPercentage, this.errPercentage)) {
					flag = false;
				} else if ((this.txtPercentage.getValue().compareTo(BigDecimal.ZERO) == -1)
						|| (this.txtPercentage.getValue().compareTo(ONE_HUNDREDS) == 1)) {
					this.errPercentageValue.setVisible(true);
					flag = false;
				}
			} else if (rgrFeeType.getSelectedIndex() == 2) {
				if (ComponentValidation.isEmptyDecimalbox(this.txtAmount, this.errAmount)) {
					flag = false;
				} else {
					if ((this.txtAmount.getValue().compareTo(BigDecimal.ZERO) == -1)
							|| (this.txtAmount.getValue().compareTo(this.availableUnit
									.multiply(this.NAVAsOfValue)) == 1)){
						this.errAmountValue.setVisible(true);
						flag = false;
					}

				}
			}

			if (ComponentValidation.isEmptyTextbox(this.txtSettlementAccount,
					this.errSettlementAccount)) {
				flag = false;
			}
		}

		// A pending approval found at product selection blocks the order even when every other
		// check passes.
		if (this.isTrxExisting) {
			flag = false;
		}

		return flag;
	}

	/**
	 * Checks a manual percentage against the special fee tier. When the tier gives a fixed amount,
	 * that amount is turned into a rate for the transaction amount; a fee of 150 on 10,000 gives
	 * 1.50. Entering 2 then fails with a message carrying 1.50. When the tier gives a rate, the
	 * entered percentage is compared with it directly.
	 */
	private boolean checkByPercentage(BigDecimal feeRate, BigDecimal amount, Short calculationType) throws DraritorException {
		ProductEngine productEngine = (ProductEngine) ContextHelper.getApplicationContext().getBean(
				"utProductEngine");
		boolean flag = true;
		// An empty box is handled here because validate calls this before its own empty-box check.
		if(this.txtPercentage.getValue() == null){
			flag = false;
			this.errPercentageValue.setValue(CommonFns.getLabel("lbl.ut.product.transaction.fee.percentage"));
			this.errPercentageValue.setVisible(true);
		}else {
			if ((this.txtPercentage.getValue().compareTo(BigDecimal.ZERO) == -1)
					|| (this.txtPercentage.getValue().compareTo(ONE_HUNDREDS) == 1)) {
				this.errPercentageValue.setValue(CommonFns.getLabel("msg.ut.redemption.percentagevalue"));
				this.errPercentageValue.setVisible(true);
				flag = false;
			}

			// A missing rate or a non-percentage calculation type falls back to the tier's fixed
			// amount, which is compared only when the type is AMOUNT.
			if((feeRate) == null || !calculationType.equals(FeeCalculationType.PERCENTAGE.getCode())) {
				BigDecimal feeAmount = productEngine.selectFeeAmountForRedSpecialByProductId(amount, selectedProductId);
				if(feeAmount != null && calculationType.equals(FeeCalculationType.AMOUNT.getCode())){
					BigDecimal valueCheck = specialFeeConverter(feeAmount, amount, false);
					//rate Fee Tiering check
					if (this.txtPercentage.getValue().compareTo(valueCheck) > 0) {
						flag = false;
						String value = valueCheck.toString();
						this.errPercentageValue.setValue(CommonFns.getLabel("lbl.ut.product.transaction.fee.amount.mismatch", new Object[]{value}));
						this.errPercentageValue.setVisible(true);
					}
				}
			} else if(this.txtPercentage.getValue().compareTo(feeRate) > 0){
				String rate = feeRate.toString();
				this.errPercentageValue.setValue(CommonFns.getLabel("lbl.ut.product.transaction.fee.amount.mismatch", new Object[]{rate}));
				this.errPercentageValue.setVisible(true);
				flag = false;
			}
		}

		return flag;
	}

	/**
	 * Mirrors checkByPercentage for a manual fee amount. The amount must lie between 0 and the
	 * transaction amount. A tier rate is turned into an amount, so 1.5 percent of 10,000 caps the
	 * entry at 150.00, and a tier amount is compared directly.
	 */
	private boolean checkByAmount(BigDecimal feeAmount, BigDecimal amountValue, Short calculationType) throws DraritorException {
		ProductEngine productEngine = (ProductEngine) ContextHelper.getApplicationContext().getBean(
				"utProductEngine");
		boolean flag = true;
		// ComponentValidation.isEmptyDecimalbox is also passed errAmount, and the label's text is
		// then replaced with the fee-amount message.
		if (ComponentValidation.isEmptyDecimalbox(this.txtAmount, this.errAmount)) {
			flag = false;
			this.errAmount.setValue(CommonFns.getLabel("lbl.ut.product.transaction.fee.amount"));
		} else{
			if ((this.txtAmount.getValue().compareTo(BigDecimal.ZERO) == -1)
					|| (this.txtAmount.getValue().compareTo(amountValue) == 1)){
				this.errAmountValue.setValue(CommonFns.getLabel("msg.ut.redemption.amountvalue"));
				this.errAmountValue.setVisible(true);
				flag = false;
			}

			if((feeAmount) == null || !calculationType.equals(FeeCalculationType.AMOUNT.getCode())){
				BigDecimal feeRate = productEngine.selectFeeRateForRedSpecialByProductId(amountValue, selectedProductId);
				if(feeRate != null && calculationType.equals(FeeCalculationType.PERCENTAGE.getCode())){
					BigDecimal valueCheck = specialFeeConverter(feeRate, amountValue, true);
					//rate Fee Tiering check
					if (this.txtAmount.getValue().compareTo(valueCheck) > 0) {
						flag = false;
						String value = valueCheck.toString();
						this.errAmountValue.setValue(CommonFns.getLabel("lbl.ut.product.transaction.fee.amount.mismatch", new Object[]{value}));
						this.errAmountValue.setVisible(true);
					}
				}
			} else if(this.txtAmount.getValue().compareTo(feeAmount) > 0){
				String value = feeAmount.toString();
				this.errAmountValue.setValue(CommonFns.getLabel("lbl.ut.product.transaction.fee.amount.mismatch", new Object[]{value}));
				this.errAmountValue.setVisible(true);
				flag = false;
			}
		}

		return flag;
	}

	private BigDecimal specialFeeConverter(BigDecimal feeRate, BigDecimal amount, boolean calculationType){
		// With calculationType true, turns a percent into an amount: 1.5 / 100 × 10,000 = 150.00,
		// at productDecimal scale. With false, turns an amount into a percent: 150 × 100 / 10,000
		// = 1.50. Both use the product's amount rounding. If loading the product fails, it returns
		// zero.
		BigDecimal result = BigDecimal.ZERO;
		try {
			ProductEngine productEngine = (ProductEngine) ContextHelper.getApplicationContext().getBean("utProductEngine");
			Product product = productEngine.loadProductDetail(selectedProductId);

			if(calculationType){
				result = feeRate.divide(ONE_HUNDREDS);
				result = result.multiply(amount).setScale(productDecimal,
						Rounding.roundingFrom(product.getAmountRounding().shortValue()).getRoundingMode());
			}else{
				result = feeRate.multiply(ONE_HUNDREDS);
				result = result.divide(amount, this.productDecimal,
						Rounding.roundingFrom(product.getAmountRounding().shortValue()).getRoundingMode());
			}
			return result;
		} catch (Exception e){
			logger.error(e.getMessage(), e);
		}

		return result;
	}

	private BigDecimal specialFeeCheckFromFeeTiering(BigDecimal amount, boolean calculationType){
		// Looks up the regular redemption tier for an amount as of transactionDate. With
		// calculationType true it returns the tier's fee amount, or rate × amount at 2 decimals: a
		// rate of 0.01 on 50,000 gives 500.00. With false it returns the tier's rate, or fee
		// amount ÷ amount at 2 decimals. It returns zero when no tier matches and null when the
		// lookup throws.
		BigDecimal result = null;
		ProductEngine productEngine = (ProductEngine) ContextHelper.getApplicationContext().getBean("utProductEngine");
		try {
			Product product = productEngine.loadProductDetail(selectedProductId);
			TransactionEngine transactionEngine = (TransactionEngine) ContextHelper
					.getApplicationContext().getBean("UTTransactionEngine");
			FeeTierExt feeTierCheck = null;
			feeTierCheck = transactionEngine.getFeeRateByAmount(selectedProductId, amount,
					FeeType.REDM.getCode(), transactionDate);

			if(feeTierCheck != null) {
				if (calculationType) {
					result = feeTierCheck.getFeeAmount();
					if(result == null){
						result = feeTierCheck.getFeeRate().multiply(amount);
						result = result.setScale(2, Rounding.roundingFrom(product.getAmountRounding().shortValue()).getRoundingMode());
					}
				}else {
					result = feeTierCheck.getFeeRate();
					if(result == null){
						result = feeTierCheck.getFeeAmount().divide(amount,
								Rounding.roundingFrom(product.getAmountRounding().shortValue()).getRoundingMode());
						result = result.setScale(2, Rounding.roundingFrom(product.getAmountRounding().shortValue()).getRoundingMode());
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

	public String getValueRadio(Radiogroup radio) {
		return radio.getSelectedItemApi().getValue();
	}

	public boolean isValidRadio(Radiogroup radio) {
		// A selected index of -1 means no radio in the group is chosen.
		if (radio.getSelectedIndex() == -1) {
			return false;
		}
		return true;
	}

	public boolean isValidCheck(Checkbox chk) {
		return chk.isChecked();
	}

	public boolean preSelectProductValidation() {
		// An empty branch label shows errBranchCode and scrolls it into view, so no products are
		// loaded for an unknown branch.
		if (ComponentValidation.isEmptyLabel(this.lblBranchId,
				this.errBranchCode)) {
			Clients.scrollIntoView(this.errBranchCode);
			return false;
		}
		return true;
	}

	private void getPromoCode(UUID productId) throws DraritorException
	{
		PromoCodeEngine promoCodeEngine = (PromoCodeEngine) ContextHelper
				.getApplicationContext().getBean("promoCodeEngine");
		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper
				.getApplicationContext().getBean("UTTransactionEngine");

		Short redTrxType = TransactionTypePromoCode.RED.getCode();
		// Before calculateNAV has set the trade and NAV dates, the current date and time is used
		// for both.
		Date todayDate = trxDate != null ?  trxDate : new Date();
		Date priceDate = NAVDate != null ? NAVDate : new Date();
		Integer holdingDays = transactionEngine.getHoldingDays((UUID) arg.get("customerID"), productId, priceDate);
		BigDecimal trxAmountValue = new BigDecimal(0);
		// The amount basis follows the redemption choice. Redeem all uses the holding value, by
		// unit uses units × NAV, and by amount uses the entered amount. With no value it stays 0.
		if (rgrRedemptionType.getSelectedIndex() == 0 && availableUnit != null) { //redemption all
			trxAmountValue = availableUnit.multiply(NAVAsOfValue);
		}
		else if (rgrRedemptionBy.getSelectedIndex() == 0 && txtRedemptionByUnit.getValue() != null)	{ //partial by unit
			trxAmountValue = txtRedemptionByUnit.getValue().multiply(NAVAsOfValue);
		}
		else if (txtRedemptionByAmount.getValue() != null)	{ //partial by amount
			trxAmountValue = txtRedemptionByAmount.getValue();
		}
		if(trxAmountValue != null) {
			List<PromoCode> listPromoCode = promoCodeEngine.searchPromoCodeTrx(redTrxType, todayDate, productId,
					(UUID) arg.get("customerID") , (UUID) arg.get("invAccountID"), trxAmountValue, holdingDays);

			// The previous choice is remembered by its label before the items are cleared, because
			// clearing drops the selection.
			String selectedPromoCode = CommonFns.getLabel("lbl.common.pleaseselect");
			if(ComponentValidation.isSelected(cmbPromoCode)) {
				selectedPromoCode = cmbPromoCode.getSelectedItem().getLabel();
			}
			cmbPromoCode.getItems().clear();
			Listitem pleaseSelect = new Listitem();
			pleaseSelect.setValue("0");
			pleaseSelect.setLabel(CommonFns.getLabel("lbl.common.pleaseselect"));
			pleaseSelect.setParent(cmbPromoCode);
			for (PromoCode promoCode : listPromoCode) {
				Listitem listitem = new Listitem();
				listitem.setValue(promoCode.getPromoCodeId());
				listitem.setLabel(promoCode.getPromoCode());
				// The placeholder label never counts as a previous choice, so only a real code is
				// reselected.
				if(!(CommonFns.getLabel("lbl.common.pleaseselect")).equals(selectedPromoCode) &&
						promoCode.getPromoCode().equals(selectedPromoCode)) {
					listitem.setSelected(true);
				}
				listitem.setParent(cmbPromoCode);
			}
		}
	}
	
	public void onSelect$cmbProductName(Event e) throws DraritorException {
		// Handles product selection in a fixed order. Promo codes are loaded and the
		// pending-redemption check runs, then redemption-all is forced, then the last price date,
		// NAV values and fee tier are loaded. getFeeTier has to follow calculateNAV, because
		// getRedTrxUnit and the fee lookup read availableUnit and trxDate set there.
		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper
				.getApplicationContext().getBean("UTTransactionEngine");
		UUID productId = ((UUID) this.cmbProductName.getSelectedItem().getValue());
		// get promo code for product selected
		getPromoCode(productId);

		List<Long> listTrxType = new ArrayList<>();
		listTrxType.add(Long.valueOf(TrxType.REDEMPTION.getCode()));
		// Counts redemptions awaiting approval for this customer and product. Any count above zero
		// shows the message and blocks validate.
		long countTrxAprovalExisting = transactionEngine.checkTransactionPendingApproval(listTrxType,
				(UUID) arg.get("customerID"), productId);
		if(countTrxAprovalExisting > 0) {
			this.errCheckExistingTransaction.setVisible(true);
			this.isTrxExisting = true;
		}else {
			this.errCheckExistingTransaction.setVisible(false);
			this.isTrxExisting = false;
		}

		// Resetting to redeem-all makes the fee tier below be computed from the whole holding.
		this.rgrRedemptionType.setSelectedIndex(0);
		retrieveProductLastPriceDate();
		calculateNAV();
		getFeeTier(productId);
		// Redraws the settlement text box after calculateNAV may have changed its value.
		this.txtSettlementAccount.invalidate();
	}
	
	private void calculateUnitAndLastNAV() throws DraritorException {
		ProductEngine productEngine = (ProductEngine) ContextHelper
				.getApplicationContext().getBean("utProductEngine");
		BigDecimal amountValue = availableUnit.multiply(NAVAsOfValue);
		productEngine.selectFeeRateForSubSpecialByProductId(
				amountValue,
				selectedProductId);
	}
	
	private void retrieveProductLastPriceDate() {
		// Stores the selected product's last price date for validate. The field keeps its earlier
		// value when the product is not found or loading fails.
		if (this.cmbProductName.getSelectedItem().getValue() != "0") {
			TransactionEngine transactionEngine = (TransactionEngine) ContextHelper
					.getApplicationContext().getBean("UTTransactionEngine");
			try {
				UUID productId = ((UUID) this.cmbProductName.getSelectedItem()
						.getValue());
				Product product = transactionEngine.getProductById(productId);
				if(product!=null){
					this.lastPriceDate = product.getLastPriceDate();
				}
			}catch (DraritorException ex) {
				logger.error(ex.getMessage());
			}
		}
	}

	public void calculateNAV() {
		// Loads the selected product and fills the panel from it: formats, limits, category labels
		// and available units. It also sets the cut-off flags, trade, NAV and settlement dates,
		// the NAV value, the default settlement account and the tax rate. Most other methods read
		// the fields set here. A DraritorException is logged and leaves the panel partly filled.
		if (this.cmbProductName.getSelectedItem().getValue() != "0") {
			TransactionEngine transactionEngine = (TransactionEngine) ContextHelper
					.getApplicationContext().getBean("UTTransactionEngine");
			FundPriceEngine fundPriceEngine = (FundPriceEngine) ContextHelper
					.getApplicationContext().getBean("FundPriceEngine");
			UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper
					.getApplicationContext().getBean("UTReferenceLookupEngine");
			ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
					.getApplicationContext().getBean("ReferenceLookupEngine");
			BusinessUtil businessUtil = (BusinessUtil) ContextHelper
					.getApplicationContext().getBean("BusinessUtil");
			ProductEngine productEngine = (ProductEngine) ContextHelper
					.getApplicationContext().getBean("utProductEngine");
			try {
				UUID productId = ((UUID) this.cmbProductName.getSelectedItem()
						.getValue());
				Product product = transactionEngine.getProductById(productId);

				//decimal format
				String formatUnit = FormatterUtil.getDecimalFormat(product.getUnitDecimal());
				String formatAmount = FormatterUtil.getDecimalFormat(product.getAmountDecimal());
				String format = FormatterUtil.getDecimalFormat(product.getPricingDecimal());
				this.productDecimal = product.getAmountDecimal().shortValue();

				//Set format from product for monetary and percentage in transaction info
				this.txtPercentage.setFormat(formatAmount);
				this.txtAmount.setFormat(formatAmount);

				NumberFormat numberFormatPricing = new DecimalFormat(format);
				NumberFormat numberFormatUnit = new DecimalFormat(formatUnit);
				NumberFormat numberFormatAmount = new DecimalFormat(formatAmount);

				//rounding set up
				int roundingUnit = FormatterUtil.getIntRoundingMode(product.getUnitRounding());
				int roundingAmount = FormatterUtil.getIntRoundingMode(product.getAmountRounding());
				this.txtRedemptionByUnit.setFormat(formatUnit);
				this.txtRedemptionByUnit.setRoundingMode(roundingUnit);
				this.txtRedemptionByAmount.setFormat(formatAmount);
				this.txtRedemptionByAmount.setRoundingMode(roundingAmount);
				
				// selectedProduct and selectedProductId are set only here, and validate, getArg,
				// the fee checks and the quota check depend on them.
				this.selectedProduct = product;
				this.selectedProductId = productId;
				SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil
						.getTimeFormat());
				this.lblCutOffTime.setValue(sdf.format(product
						.getDailyCutOffTime()));
				this.lblCurrency.setValue(product.getCurrency());
				UUID invManagerId = product.getInvManagerId();
				this.lblInvestmentManager
						.setValue(utReferenceLookupEngine
								.getInvestmentManagerById(invManagerId)
								.getFullName());

				UUID UTCategory = product.getCategory();
				lblUTCategory.setValue(referenceLookupEngine
						.getLookupById(UTCategory).getLookupValue());
				UUID productCategory = product.getProductCategory();
				lblProductCategory
						.setValue(referenceLookupEngine
								.getLookupById(productCategory).getLookupValue());

				numberFormatUnit.setMaximumFractionDigits(product
						.getUnitDecimal().shortValue());
				this.minRedUnit = product.getMinRedemptionUnit();
				this.lblMinRedUnit.setValue(numberFormatUnit
						.format(this.minRedUnit));

				this.maxRedUnit = product.getMaxRedemptionUnit();
				this.lblMaxRedUnit.setValue(numberFormatUnit
						.format(this.maxRedUnit));

				this.minRedAmount = product.getMinRedemptionAmount();
				this.lblMinRedAmount.setValue(numberFormatAmount
						.format(this.minRedAmount));

				this.maxRedAmount = product.getMaxRedemptionAmount();
				this.lblMaxRedAmount.setValue(numberFormatAmount
						.format(this.maxRedAmount));

				// Selling-agent mode and products priced on or after the transaction date use the
				// last price date for the available-unit balance. Otherwise the balance is read on
				// the nearest business day at or before the transaction date.
				if(ApplicationType.SELLINGAGENT.getCode() == appType){
					availableUnit = transactionEngine.getAvailableUnit(
							UUID.fromString(arg.get("invAccountID").toString()),
							productId, product.getLastPriceDate());
				}
				else if(DateUtil.isAfter(product.getLastPriceDate(),transactionDate)
						|| DateUtil.isEqual(product.getLastPriceDate(),transactionDate)){
					availableUnit = transactionEngine.getAvailableUnit(
							UUID.fromString(arg.get("invAccountID").toString()),
							productId, product.getLastPriceDate());
				}
				else{
					// The walk starts at the transaction date itself. A Sunday goes to Saturday
					// and then Friday when Friday is a business day.
					Date yesterday = (Date) transactionDate.clone();
					while(businessUtil.isBusinessDay(yesterday, product.getProductType()) == false){
						yesterday = DateUtil.getDateMinusDay(yesterday, 1);
					}
					availableUnit = transactionEngine.getAvailableUnit(
							UUID.fromString(arg.get("invAccountID").toString()),
							productId, yesterday);
				}

				RoundingMode roundingModeUnit = FormatterUtil.getRoundingMode(product.getUnitRounding());
				numberFormatUnit.setRoundingMode(roundingModeUnit);
				// A missing balance is treated as zero units, so the label shows a zero holding.
				if(availableUnit == null) {
					logger.error("available unit is not found");
					availableUnit = BigDecimal.ZERO;
				}
				lblAvailableUnit.setValue(numberFormatUnit
						.format(availableUnit));

				// NAVDate is reset before recomputing. Every path below sets it again before
				// stlDate uses it.
				NAVDate = null;
				Date today = transactionDate;
				List<CutOff> listCutOff = new ArrayList<CutOff>();
				listCutOff = productEngine.searchCutOffByProductIdAndType(
						product.getProductId(),
						Short.valueOf(CutOffType.CutOffRedemption.getCode()));
				if (listCutOff.size() > 0) {
					this.hasCutOffSchedule = true;
				} else {
					this.hasCutOffSchedule = false;
				}
				
				// On a business day the trade date is today. A covering cut-off window supplies
				// the NAV value date. A product whose offer period flag is No instead uses the
				// next business day when DateUtil.isAfterTime(dailyCutoff, today) holds, and today
				// otherwise. The same daily cut-off rule applies when no window covers today.
				if (businessUtil.isBusinessDay(today,
						this.selectedProduct.getProductType())) {
					trxDate = today;
					CutOff cutOff = transactionEngine.getCutOffFromTo(product
							.getProductId(),
							CutOffType.CutOffRedemption.getCode(), today);
					if (cutOff != null) {
						hasNextCutOffSchedule = true;
						nextCutOffScheduleTime = cutOff.getCutOffTime();
						endCutOffScheduleTime = cutOff.getCutOffTimeTo();
						NAVDate = cutOff.getValueDate();
						if (product.getOfferPeriodFlag().shortValue() == BooleanStatus.No.getCode()) {
							Date dailyCutoff = product.getDailyCutOffTime();
							if (DateUtil.isAfterTime(dailyCutoff, today)) {
								NAVDate = DateUtil.getDateOnly(businessUtil
										.getNextBusinessDay(today,
												product.getProductType()));
							} else {
								NAVDate = DateUtil.getDateOnly(today);
							}
						}
					} else {
						hasNextCutOffSchedule = false;
						Date dailyCutoff = product.getDailyCutOffTime();
						if (DateUtil.isAfterTime(dailyCutoff, today)) {
							NAVDate = DateUtil.getDateOnly(businessUtil
									.getNextBusinessDay(today,
											product.getProductType()));
						} else {
							NAVDate = DateUtil.getDateOnly(today);
						}
					}
				} else {
					// On a non-business day both the trade date and the NAV date move to the next
					// business day; a Saturday order becomes Monday when Monday is a business day.
					// Only an offer-period product with a covering cut-off window keeps the
					// window's value date.
					trxDate = DateUtil.getDateOnly(businessUtil.getNextBusinessDay(today,
							product.getProductType()));
					CutOff cutOff = transactionEngine.getCutOffFromTo(product
							.getProductId(),
							CutOffType.CutOffRedemption.getCode(), today);
					if (cutOff != null) {
						hasNextCutOffSchedule = true;
						nextCutOffScheduleTime = cutOff.getCutOffTime();
						endCutOffScheduleTime = cutOff.getCutOffTimeTo();
						NAVDate = cutOff.getValueDate();
						if (product.getOfferPeriodFlag().shortValue() == BooleanStatus.No.getCode()) {
							NAVDate = DateUtil.getDateOnly(businessUtil.getNextBusinessDay(today,
									product.getProductType()));
						}
					} else {
						hasNextCutOffSchedule = false;
						NAVDate = DateUtil.getDateOnly(businessUtil
								.getNextBusinessDay(today,
										product.getProductType()));
					}
				}

				// The settlement date is the NAV date advanced by the product's settlement period
				// through BusinessUtil.getNextBusinessDay.
				stlDate = businessUtil.getNextBusinessDay(NAVDate,
						product.getProductType(), product.getSettlementPeriod()
								.intValue());

				SimpleDateFormat sdfDate = new SimpleDateFormat(FormatterUtil
						.getDateFormat());
				
				RoundingMode roundingModePricing = FormatterUtil.getRoundingMode(product.getPricingRounding());
				numberFormatPricing.setRoundingMode(roundingModePricing);
				// The NAV shown is the bid NAV on the date chosen by the same rule as the
				// available units. When no price row exists for that date, the product's initial
				// NAV is used.
				if(ApplicationType.SELLINGAGENT.getCode() == appType){
					lblNAVAsOf.setValue(sdfDate.format(product
							.getLastPriceDate()));

					FundPrice fp = fundPriceEngine
							.getFundPriceByProductAndDate(productId,
									product.getLastPriceDate());
					if (fp != null) {
						NAVAsOfValue = fp.getBidNav();
					} else {
						NAVAsOfValue = product.getInitialNav();
					}	
				}
				else if(DateUtil.isAfter(product.getLastPriceDate(),today)
						|| DateUtil.isEqual(product.getLastPriceDate(),today)){
					lblNAVAsOf.setValue(sdfDate.format(product
							.getLastPriceDate()));

					FundPrice fp = fundPriceEngine
							.getFundPriceByProductAndDate(productId,
									product.getLastPriceDate());
					if (fp != null) {
						NAVAsOfValue = fp.getBidNav();
					} else {
						NAVAsOfValue = product.getInitialNav();
					}
				}
				else{
					Date yesterday = (Date) today.clone();
					while(!businessUtil.isBusinessDay(yesterday, product.getProductType())){
						yesterday = DateUtil.getDateMinusDay(yesterday, 1);
					}
					lblNAVAsOf.setValue(sdfDate.format(yesterday));
					FundPrice fp = fundPriceEngine.getFundPriceByProductAndDate(
							productId, yesterday);
					if (fp != null) {
						NAVAsOfValue = fp.getBidNav();
					} else {
						NAVAsOfValue = product.getInitialNav();
					}
				}
				this.lblNAVAsOfValue.setValue(numberFormatPricing.format(this.NAVAsOfValue));

				Product productSettlement;
				// Selling-agent mode always uses the customer's accounts. Custodian mode uses the
				// customer's accounts or the selling agent's settlement accounts, depending on the
				// selling agent passed in the arguments.
				if (appType == ApplicationType.SELLINGAGENT.getCode()) {
					logger.info("redemption create: apptype selling agent");
					populateCustomerSettlementAccount(product);
				}
				else if (appType == ApplicationType.CUSTODIAN.getCode()) {
					SellingAgent sa = (SellingAgent) this.arg.get("sellingAgent");
					if (SettlementTo.CUSTOMER.getCode() == sa.getSettlementTo()) {
						logger.info("redemption create: apptype custodian - settlement to customer");
						populateCustomerSettlementAccount(product);
					} else if (SettlementTo.SELLING_AGENT.getCode() == sa.getSettlementTo()) {
						logger.info("redemption confirm: apptype custodian - settlement to selling agent");
						productSettlement = product;
						// The same filtering as populateCustomerSettlementAccount is repeated here
						// for the selling-agent settlement case.
						List<SettlementAccountExt> settlementAccountExt = transactionEngine.getSettlementAccountExt(
								UUID.fromString(this.arg.get("customerID")
										.toString()), UUID
										.fromString(this.arg.get("invAccountID")
												.toString()), productSettlement
										.getProductId());
						
						if(settlementAccountExt != null && !settlementAccountExt.isEmpty()){
							logger.debug("[settlementAccount] "+settlementAccountExt.toString());
							List<SettlementAccountExt> settlementAccountExtValid = new ArrayList<>();
							LookupDetail lookupDetail = referenceLookupEngine.getLookupByCode("STL_REDM_ACCT_STATUS_ACTIVE");
							logger.info("STL_REDM_ACCT_STATUS_ACTIVE: {}", lookupDetail);
							List<String> accountStatusActives = new ArrayList<>();
							Arrays.asList(lookupDetail.getLookupValue().split(","))
									.stream().forEach(acctStatus -> accountStatusActives.add(acctStatus.trim()));

							for(SettlementAccountExt stlAcc : settlementAccountExt){
								if (settlementAccountFromNcbs != null && !settlementAccountFromNcbs.isEmpty()) {
									NcbsAccountInfo ncbsAccountInfo = settlementAccountFromNcbs.get(stlAcc.getStlAccountNo());
									if (ncbsAccountInfo != null) {
										logger.info("redemption create: ncbsAccountInfo: " + ncbsAccountInfo.getAccountNo());

										boolean isValidAccount = accountStatusActives.contains(ncbsAccountInfo.getAccountStatus());
										if (isValidAccount && Boolean.TRUE.equals(!ncbsAccountInfo.isAccountJoin())) {
											logger.info("redemption create: account valid: "+ncbsAccountInfo.getAccountStatus());
											settlementAccountExtValid.add(stlAcc);

										}
									}
								}
							}

							logger.debug("[valid settlementAccount] "+settlementAccountExtValid.toString());
							if(!settlementAccountExtValid.isEmpty()){
								String accountId = settlementAccountExtValid.get(0).getStlAccountId().toString();
								if(!accountId.isEmpty()) {
									logger.info("MCA Account No: " + settlementAccountExtValid.get(0).getMcaAcctNo());
									if (settlementAccountExtValid.get(0).getMcaAcctNo() != null) {
										this.txtSettlementAccount.setValue(settlementAccountExtValid.get(0).getMcaAcctNo());
									} else {
										this.txtSettlementAccount.setValue(settlementAccountExtValid.get(0).getStlAccountNo());
									}
									this.lblSettlementAccountId.setValue(accountId);
									this.lblSettlementAccountId.setVisible(false);
									this.btnSettlementAccount.setDisabled(false);
								}

							}else {
								this.txtSettlementAccount.setValue(null);
							}
						}
					}
				}
				// Only when the product's tax-applied value is -1 does the tax box show the
				// product's tax rate as a percent. In every other case it shows 0.
				if(this.selectedProduct.getTaxApplied().shortValue() == -1){
					BigDecimal taxRateRedm = getRedmFeeTax();
					if(taxRateRedm != null){
						this.txtTaxRate.setValue(taxRateRedm);
					}else{
						this.txtTaxRate.setValue(BigDecimal.ZERO);
					}
				}else{
					this.txtTaxRate.setValue(BigDecimal.ZERO);
				}

			} catch (DraritorException ex) {
				logger.error(ex.getMessage());
			} catch (InterruptedException e) {
				// An InterruptedException from populateCustomerSettlementAccount is rethrown
				// unchecked, while a DraritorException only gets logged.
				throw new RuntimeException(e);
			}
		}
	}
	
	/**
	 * Gets the redemption fee rate for this customer, product, unit count and trade date from the
	 * engine's "FEE_RATE" entry, rounded half-even to two decimals: 1.245 becomes 1.24. A dsc
	 * product shows that single rate in the fee grid. Any other product shows the regular tier
	 * table as of transactionDate.
	 */
	public void getFeeTier(UUID productId) throws DraritorException{
		BigDecimal trxUnit = getRedTrxUnit(productId);
		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper
				.getApplicationContext().getBean("UTTransactionEngine");
		Product product = transactionEngine.getProductById(productId);
		Map<String, Object> redFeeRate = transactionEngine.getRedemptionFeeRate(
				productId,(UUID) this.arg.get("customerID"), trxUnit, this.trxDate);
		if(product.getDsc() != null && product.getDsc().equals(BooleanStatus.Yes.getCode())){
			this.dscAppliedFeeRate = ((BigDecimal)redFeeRate.get("FEE_RATE")).setScale(2, RoundingMode.HALF_EVEN);
			this.appliedRedFeeRate = null;
			logger.info("dsc applied fee rate: " + this.dscAppliedFeeRate);
			List<BigDecimal> listFeeRate = new ArrayList<BigDecimal>();
			listFeeRate.add(dscAppliedFeeRate);
			// modelList is replaced on each call. The change handlers clear the current list
			// before calling this method again.
			modelList = new ListModelList(listFeeRate);
			gridRedemptionFee.setModel(modelList);
			gridRedemptionFee.setRowRenderer(createDSCRedemptionFeeRateRowRenderer());
		}else{
			this.appliedRedFeeRate = ((BigDecimal)redFeeRate.get("FEE_RATE")).setScale(2, RoundingMode.HALF_EVEN);
			this.dscAppliedFeeRate = null;
			logger.info("applied fee rate: " + this.appliedRedFeeRate);
			List<FeeTier> listFeeTier = transactionEngine.getFeeRateByProduct(productId,
					FeeType.REDM.getCode(), transactionDate);
			modelList = new ListModelList(listFeeTier);
			gridRedemptionFee.setModel(modelList);
			gridRedemptionFee.setRowRenderer(createGridRowRenderer());
		}
	}
	
	/**
	 * Chooses the customer's default settlement account. An account is valid only when its number
	 * is a key of the account-info map, its status is in the comma-separated
	 * "STL_REDM_ACCT_STATUS_ACTIVE" lookup value, and it is not joint. The first valid account is
	 * shown by its MCA number when present, else its settlement number, with its id kept in the
	 * hidden label.
	 */
	private void populateCustomerSettlementAccount(Product product) throws DraritorException, InterruptedException {
		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper
				.getApplicationContext().getBean("UTTransactionEngine");
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		List<SettlementAccountExt> settlementAccountExt = transactionEngine.getSettlementAccountExt(
				UUID.fromString(this.arg.get("customerID")
						.toString()), UUID
						.fromString(this.arg.get("invAccountID")
								.toString()), product.getProductId());
		
		if(settlementAccountExt != null && !settlementAccountExt.isEmpty()){
			logger.debug("[settlementAccount] "+settlementAccountExt.toString());
			List<SettlementAccountExt> settlementAccountExtValid = new ArrayList<>();
			LookupDetail lookupDetail = referenceLookupEngine.getLookupByCode("STL_REDM_ACCT_STATUS_ACTIVE");
			logger.info("STL_REDM_ACCT_STATUS_ACTIVE: {}", lookupDetail);
			List<String> accountStatusActives = new ArrayList<>();
			// Each status is trimmed, so a lookup value "A, B" yields "A" and "B".
			Arrays.asList(lookupDetail.getLookupValue().split(","))
					.stream().forEach(acctStatus -> accountStatusActives.add(acctStatus.trim()));

			for(SettlementAccountExt stlAcc : settlementAccountExt){
				// With an empty account-info map, for example after a failed lookup at compose
				// time, no account is valid.
				if (settlementAccountFromNcbs != null && !settlementAccountFromNcbs.isEmpty()) {
					NcbsAccountInfo ncbsAccountInfo = settlementAccountFromNcbs.get(stlAcc.getStlAccountNo());
					if (ncbsAccountInfo != null) {
						logger.info("redemption create: ncbsAccountInfo: " + ncbsAccountInfo.getAccountNo());

						boolean isValidAccount = accountStatusActives.contains(ncbsAccountInfo.getAccountStatus());
						if (isValidAccount && Boolean.TRUE.equals(!ncbsAccountInfo.isAccountJoin())) {
							logger.info("redemption create: account valid: "+ncbsAccountInfo.getAccountStatus());
							settlementAccountExtValid.add(stlAcc);

						}
					}
				}
			}

			logger.debug("[valid settlementAccount] "+settlementAccountExtValid.toString());
			if(!settlementAccountExtValid.isEmpty()){
				String accountId = settlementAccountExtValid.get(0).getStlAccountId().toString();
				if(!accountId.isEmpty()) {
					logger.info("MCA Account No: "+settlementAccountExtValid.get(0).getMcaAcctNo());
					if (settlementAccountExtValid.get(0).getMcaAcctNo() != null) {
						this.txtSettlementAccount.setValue(settlementAccountExtValid.get(0).getMcaAcctNo());
					} else {
						this.txtSettlementAccount.setValue(settlementAccountExtValid.get(0).getStlAccountNo());
					}
					this.lblSettlementAccountId.setValue(accountId);
					this.lblSettlementAccountId.setVisible(false);
					this.btnSettlementAccount.setDisabled(false);
				}

			}else {
				// When accounts exist but none is valid, the text box is cleared and the hidden id
				// label keeps whatever it held before. When no accounts are found at all, neither
				// changes.
				this.txtSettlementAccount.setValue(null);
			}
		}
	}
	
	/**
	 * Renders one fee tier per row: an upper bound, then the rate.
	 */
	protected SerializableRowRenderer createGridRowRenderer(){
			return new SerializableRowRenderer() {

				private static final long serialVersionUID = 4026391172257978343L;

				@Override
				public void render(Row row, Object data) throws Exception {
					renderDataRow(row, (FeeTier) data);
				}

				private void renderDataRow(Row row, FeeTier feeTier) throws DraritorException {
					// A base type of 0 shows the upper bound amount in decimal format; any other
					// value shows the upper bound period in integer format. The last tier is
					// prefixed with "> ".
					short baseType = feeTier.getBaseType();
					if (baseType == 0) {
						if (feeTier.getLastTierFlag().shortValue() == BooleanStatus.Yes.getCode()) {
							new Label("> "+numberFormatDecimal.format(feeTier.getUpperBoundAmount())).setParent(row);
						} else {
							new Label(numberFormatDecimal.format(feeTier.getUpperBoundAmount()))
									.setParent(row);
						}
					} else {
						if (feeTier.getLastTierFlag().shortValue() == BooleanStatus.Yes.getCode()) {
							new Label("> "+numberFormatInteger.format(feeTier.getUpperBoundPeriod())).setParent(row);
						} else {
							new Label(numberFormatInteger.format(feeTier.getUpperBoundPeriod())).setParent(row);
						}
					}

					// Tier rates are stored as fractions, so 0.015 is shown as 1.5 in the percent
					// format.
					new Label(numberFormatPercentage.format(feeTier.getFeeRate().multiply(ONE_HUNDREDS)))
							.setParent(row);
				}
			};
	}

	/**
	 * Renders the single dsc rate row: a "-" in the bound column, then the rate as plain text,
	 * already rounded by getFeeTier.
	 */
	protected SerializableRowRenderer createDSCRedemptionFeeRateRowRenderer(){
		return new SerializableRowRenderer() {

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (BigDecimal) data);
			}

			private void renderDataRow(Row row, BigDecimal feeRate) {
				new Label("-").setParent(row);
				logger.info("fee rate: " + feeRate);
				new Label(feeRate.toString()).setParent(row);
			}
		};
	}

	/**
	 * Only updates the field; nothing is recomputed until the next product selection.
	 */
	public void setTransactionDate(Date date) {
		this.transactionDate = date;
	}
	
	/**
	 * Opens the settlement account search as a modal window and passes this composer as "caller",
	 * along with the customer, account, branch, date, currency and the account-info map loaded at
	 * compose time. The window is created under this panel's parent.
	 */
	public void onClick$btnSettlementAccount() throws DraritorException {
		Map<String, Object> args = new HashMap<String, Object>();
		SettlementAccountExt accountExt = new SettlementAccountExt();
		args.put("object", accountExt);
		args.put("customerID", this.arg.get("customerID"));
		args.put("invAccountID", this.arg.get("invAccountID"));
		args.put("branchId", this.lblBranchId.getValue());
		args.put("caller", this);
		args.put("currentDate", this.transactionDate);
		args.put("currencyCode", this.lblCurrency.getValue());
		args.put("ncbsAccountInfoMap", settlementAccountFromNcbs);
		Component c = (Window) Executions.createComponents(ResourceHelper.getUtResource("zul.UTRedemptionChangeAccountSettlement"), this.winTransactionDetail.getParent(), args);
		try {
			((Window) c).doModal();
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
		}
	}

	@Override
	public void doAfterSelectSettlementAccount(SettlementAccountExt accountExt) {
		if(accountExt.getInvAccountId() != null) {
			if (accountExt.getMcaAcctNo() != null) {
				this.txtSettlementAccount.setValue(accountExt.getMcaAcctNo());
			} else {
				this.txtSettlementAccount.setValue(accountExt.getStlAccountNo());
			}
			this.lblSettlementAccountId.setValue(accountExt.getStlAccountId().toString());
			this.lblSettlementAccountId.setVisible(false);
		}
	}
	
	List<FeeTier> redemptionFee = new ArrayList<FeeTier>();
	/**
	 * Backs the fee grid. It is null until getFeeTier first runs.
	 */
	private ListModelList modelList;
	private UUID selectedProductId;
	private UUID customerId;
	private UUID trxId;
	private Product selectedProduct;
	private Radio rdoUnit;
	private Radio rdoAmountRedemptionBy;
	private Window winTransactionDetail;
	private BigDecimal minRedUnit;
	private BigDecimal maxRedUnit;
	private BigDecimal minRedAmount;
	private BigDecimal maxRedAmount;
	private BigDecimal availableUnit;
	/**
	 * Bid NAV used for every unit-to-amount conversion on this panel, set by calculateNAV.
	 */
	private BigDecimal NAVAsOfValue;
	/**
	 * trxDate, NAVDate and stlDate are the trade, pricing and settlement dates chosen by
	 * calculateNAV and sent through getArg.
	 */
	private Date trxDate;
	private Date NAVDate;
	private Date stlDate;
	private Date prevBusinessDate;
	private Label lblBranchId;
	private Label errBranchCode;
	private Label errNoSchedule;
	private Label errMaxTrxPerYear;
	private Label errUnitRedMaxLimitPctg;
	private Label errAmountRedMaxLimitPctg;
	private Button btnSettlementAccount;
	private Textbox txtSettlementAccount;
	/**
	 * Holds the settlement account id behind the visible account number and is kept hidden.
	 */
	private Label lblSettlementAccountId;
	private Label errNoScheduleRedemptionCPF;

	/**
	 * Returns the units this redemption would sell, at the product's unit scale. Redeem all uses
	 * the whole holding, by unit uses the entry, and by amount divides the amount by NAV. The
	 * quotient keeps the amount's scale, so 1,000,000.00 at a NAV of 1,250.5 gives 799.68, which
	 * becomes 799.6800 at 4 unit decimals. An empty entry gives zero.
	 */
	private BigDecimal getRedTrxUnit(UUID productId)
			throws DraritorException {
		logger.info("==================== Start getRedTrxUnit ====================");
		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper
				.getApplicationContext().getBean("UTTransactionEngine");
		Product product = transactionEngine.getProductById(productId);
		RoundingMode roundingModeUnit = FormatterUtil.getRoundingMode(product.getUnitRounding());
		RoundingMode roundingModeAmount = FormatterUtil.getRoundingMode(product.getAmountRounding());

		BigDecimal trxUnit = null;
		if (this.rgrRedemptionType.getSelectedIndex() == 0) {
			trxUnit = this.availableUnit.setScale(product.getUnitDecimal().shortValue(), roundingModeUnit);
		} else if (this.rgrRedemptionBy.getSelectedIndex() == 0) {
			if(this.txtRedemptionByUnit.getValue() != null){
				trxUnit = this.txtRedemptionByUnit.getValue().setScale(product.getUnitDecimal().shortValue(), roundingModeUnit);
			}else{
				trxUnit = BigDecimal.ZERO;
			}
		} else if (this.txtRedemptionByAmount.getValue() != null) {
			BigDecimal trxAmount = this.txtRedemptionByAmount.getValue().setScale(product.getAmountDecimal().shortValue(), roundingModeAmount);
			trxUnit = trxAmount.divide(this.NAVAsOfValue, RoundingMode.HALF_UP).setScale(
					product.getUnitDecimal().shortValue(), roundingModeUnit);
		} else {
			trxUnit = BigDecimal.ZERO;
		}

		logger.info("transaction unit: " + trxUnit);
		logger.info("==================== End getRedTrxUnit ====================");

		return trxUnit;
	}

	/**
	 * A new unit entry changes both the fee rate lookup and the promo code amount, so both are
	 * reloaded while redemption by unit is selected.
	 */
	public void onChange$txtRedemptionByUnit(Event e) throws DraritorException {
		if (this.rgrRedemptionBy.getSelectedIndex() == 0 && this.txtRedemptionByUnit.getValue() != null) {
				this.modelList.clear();
				getFeeTier(this.selectedProductId);
				getPromoCode(this.selectedProductId);
		}
	}

	/**
	 * A new amount entry reloads the fee tier and promo codes while redemption by amount is
	 * selected.
	 */
	public void onChange$txtRedemptionByAmount(Event e) throws DraritorException {
		if (this.rgrRedemptionBy.getSelectedIndex() == 1 && this.txtRedemptionByAmount.getValue() != null) {
				this.modelList.clear();
				getFeeTier(this.selectedProductId);
				getPromoCode(this.selectedProductId);
		}
	}

	public void onClick$rgrRedemptionBy(Event e) throws DraritorException {
		// When the chosen radio's value is "1", the fee tier is reloaded if the unit box holds a
		// value. For any other value it is reloaded if the amount box holds one.
		if (this.rgrRedemptionBy.getSelectedItem().getValue().equals("1")) {
			if (this.txtRedemptionByUnit.getValue() != null) {
					this.modelList.clear();
					getFeeTier(this.selectedProductId);
			}
		} else if (this.txtRedemptionByAmount.getValue() != null) {
				this.modelList.clear();
				getFeeTier(this.selectedProductId);
		}
	}

	public void onClick$rgrRedemptionType(Event e) throws DraritorException {
		// A radio value of "1" always reloads the fee tier and promo codes. Otherwise the fee tier
		// is reloaded only when the input for the current unit or amount choice holds a value.
		if (this.rgrRedemptionType.getSelectedItem().getValue().equals("1")) {
				this.modelList.clear();
				getFeeTier(this.selectedProductId);
				getPromoCode(this.selectedProductId);
		} else if (((this.rgrRedemptionBy.getSelectedIndex() == 0) && (this.txtRedemptionByUnit
				.getValue() != null))
				|| ((this.rgrRedemptionBy.getSelectedIndex() == 1) && (this.txtRedemptionByAmount
						.getValue() != null))) {
			
				this.modelList.clear();
				getFeeTier(this.selectedProductId);
		}
	}
	
}
