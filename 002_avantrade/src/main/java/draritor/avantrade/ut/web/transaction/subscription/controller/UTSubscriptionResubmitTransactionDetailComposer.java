/*
 * Drives the detail form for resubmitting a subscription transaction in a ZK window.
 * doAfterCompose reads the passed transaction and customer, resolves the product, NAV, fee tiers,
 * fund sources, settlement accounts, risk reason and promo code, and restores the saved entries.
 * doAfterSelectProduct rebuilds the same state when another product is picked from the search
 * popup. Event handlers keep derived values current through countNAV, the fee-tier lookup in
 * onCheck$rgrFeeType and countAmounts, which share lastNAV, feeRateByAmount and the product's
 * scales. validate checks the form against limits, quota and account balances, and getArg packs
 * the on-screen values into a map.
 */
package draritor.avantrade.ut.web.transaction.subscription.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.FeeCalculationType;
import draritor.avantrade.foundation.model.constant.FeeType;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.constant.Rounding;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.constant.TransactionTypePromoCode;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.NcbsAccountInfo;
import draritor.avantrade.foundation.model.domain.PromoCode;
import draritor.avantrade.foundation.model.domain.Settlement;
import draritor.avantrade.foundation.model.domain.SettlementAccount;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.BusinessUtil;
import draritor.avantrade.foundation.model.engine.PromoCodeEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.integration.NcbsCifIntegration;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.StringUtil;
import draritor.avantrade.ut.model.constant.AppliedCalculationType;
import draritor.avantrade.ut.model.constant.AppliedFeeType;
import draritor.avantrade.ut.model.constant.DifferentRiskProfileStatus;
import draritor.avantrade.ut.model.constant.SubscriptionType;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.domain.FeeTier;
import draritor.avantrade.ut.model.domain.FeeTierExt;
import draritor.avantrade.ut.model.domain.FundPrice;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.ProductQuota;
import draritor.avantrade.ut.model.domain.Transaction;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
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
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zk.ui.util.GenericForwardComposer;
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
 * GenericForwardComposer wires fields named like component ids (txtTransactionAmount,
 * cmbFundSource and so on) to the window's components, and sends a component's events to methods
 * named event$id. Renaming either side breaks that link without a compile error.
 */
public class UTSubscriptionResubmitTransactionDetailComposer extends GenericForwardComposer implements UTTransactionSearchProductPopupCallerInterface {

	private static final long serialVersionUID = 7430251552035659148L;

	private Window winTransactionDetail;

	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	private static final String PERCENT_FORMAT_PROPERTIES = "format.decimal.percent";
	private static final String INTEGER_FORMAT_PROPERTIES = "format.decimal.int";
	private static final String TIME_DEPOSIT_DUE_DATE_FORMAT = "yyyyMMdd";
	/**
	 * Built once per composer from resource patterns. numberFormatDecimal shows the subscription
	 * limits and the fee-tier amount bounds, numberFormatPercentage the tier rates, and
	 * numberFormatInteger the tier period bounds.
	 */
	private final NumberFormat numberFormatDecimal = new DecimalFormat(ResourceHelper.getUtResource(NOMINAL_FORMAT_PROPERTIES));
	private final NumberFormat numberFormatPercentage = new DecimalFormat(ResourceHelper.getUtResource(PERCENT_FORMAT_PROPERTIES));
	private final NumberFormat numberFormatInteger = new DecimalFormat(ResourceHelper.getUtResource(INTEGER_FORMAT_PROPERTIES));

	/**
	 * Converts between fractions and percentages. A stored rate of 0.015 is shown as 1.5, and a
	 * percentage entered as 1.5 is divided back by this value.
	 */
	private static final BigDecimal ONE_HUNDREDS = new BigDecimal(100);
	/**
	 * Scale used only by specialFeeConverter. It stays 2 unless doAfterSelectProduct copies the
	 * picked product's amount decimals into it.
	 */
	private int productDecimal = 2;

	/**
	 * sdf formats the transaction date sent under "today" by getArg. sdfTime formats the product's
	 * daily cut-off time for lblCutOffTime.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
	private SimpleDateFormat sdfTime = new SimpleDateFormat(FormatterUtil.getTimeFormat());
	private Label lblBranchId;
	private Label errBranchCode;

	private Label errInvalidFeeSpecialRate;
	private Label errInvalidFeeSpecialAmount;
	private Listbox cmbPromoCode;

	@SuppressWarnings("unused")
	private Textbox txtProductName;
	private Label lblCutOffTime;
	private Label lblCurrency;
	private Label lblInvestmentManager;
	private Label lblUTCategory;
	private Label lblProductCategory;
	private Label lblMinSubAmount;
	private Label lblMaxSubAmount;
	private Label lblMinSubTopUp;
	private Label lblMaxSubTopUp;
	@SuppressWarnings("unused")
	private Label lblNAVasof;
	private Label lblNAVasofValue;
	@SuppressWarnings("unused")
	private Label lblAdditional;
	private Label lblAdditionalNote;
	private Label lblDifferentRiskProfile;
	private Label lblProductRiskProfile;
	/**
	 * Limits copied from the product for display only. validate reads the limits from
	 * selectedProduct again rather than from these fields.
	 */
	private BigDecimal minSubAmount;
	private BigDecimal maxSubAmount;
	private BigDecimal minSubTopUp;
	private BigDecimal maxSubTopUp;
	private Grid gridSubscriptionFee;
	private ListModelList modelList;

	/**
	 * Result of the fee-tier lookup for the current amount. feeRateByAmount is a fraction (0.01
	 * means 1%) used for the set-up fee type. Both are reset to zero and null when no tier
	 * matches, and getArg forwards them as originalFeeRate and feeStructureId.
	 */
	private UUID feeStructureId;
	private BigDecimal feeRateByAmount;

	private Radiogroup rgrCalculationType;
	private Radio rdoNett;
	private Radio rdoGross;
	private Radiogroup rgrSubscriptionType;
	private Decimalbox txtTransactionAmount;

	/**
	 * Offer NAV chosen by countNAV. countAmounts, onCheck$rgrFeeType and getArg divide or multiply
	 * by it to convert between amount and units, so it must be set before they run.
	 */
	private BigDecimal lastNAV;

	private Radiogroup rgrFeeType;
	private Decimalbox txtPercentage;
	private Decimalbox txtAmount;

	private Decimalbox txtFeeAmount;
	private Decimalbox txtTaxRate;
	private Decimalbox txtTaxAmount;
	private Decimalbox txtSubscriptionAmount;

	private Decimalbox txtPaidAmount;

	/**
	 * Source-of-funds lookup loaded in the default flow of doAfterCompose. doAfterSelectProduct
	 * reuses it to rebuild the fund-source combo without another lookup.
	 */
	List<LookupDetail> fundSourceLookUp = new ArrayList<>();
	private Listbox cmbFundSource;
	private Label banktransfernamemandatory;
	private Textbox txtBankTransferName;

	private Listbox cmbSettlementAccount;

	@SuppressWarnings("unused")
	private Label errProductName;
	private Label errInvalidProductName;
	private Label errMaxInvestor;
	private Label errProductMaxUnit;
	private Label errMaxTrxPerYear;

	private Label errTransactionAmount;
	private Label errTransactionAmountValue;
	private Label errOutOfQuota;

	private Label errCalculationType;
	private Label errSubscriptionType;

	private Label errFundSource;
	private Label errBankTransferName;
	private Label errPaymentType;

	private Label errPercentage;
	private Label errPercentageValue;
	private Label errAmount;
	private Label errAmountValue;

	private UUID selectedProductId;
	private Product selectedProduct;
	private Listitem pleaseSelect;
	private Date transactionDate;
	/**
	 * Application type read from a system parameter. countNAV picks its NAV rule from it, and
	 * doAfterCompose hides the subscription-type row for the selling-agent type.
	 */
	private Short appType;
	private Row rowSubsType;
	private Row rowAdditionalNote;
	private static final Logger logger = LogManager.getLogger(UTSubscriptionResubmitTransactionDetailComposer.class);

	private Listbox cmbRiskProfileReason;
	private Textbox txtReason;
	private Label reasonMandatory;
	private Label errReasonMandatory;
	private Label reasonOthersMandatory;
	private Label errReasonOthersMandatory;
	/**
	 * Quota cached by validate for offer-period products. doAfterSelectProduct clears it so that a
	 * newly picked product's quota is fetched.
	 */
	private ProductQuota productQuota;
	/**
	 * Set only by doAfterSelectProduct, from the product. While true, validate requires a
	 * risk-profile reason.
	 */
	private boolean isRiskLevelWarning = false;
	List<LookupDetail> riskProfileReason = new ArrayList<LookupDetail>();

	private Label errBalanceInsufficient;
	private Label settlementaccountactivebalance;

	/**
	 * Account data from ncbsCifIntegration, keyed by account number. The settlement map is filled
	 * once in doAfterCompose and reused afterwards. The time-deposit map is keyed by the same
	 * number that serves as a deposit item's label in cmbFundSource, which is how a picked
	 * deposit's balance is found.
	 */
	Map<String, NcbsAccountInfo> settlementAccountFromNcbs = new HashMap<>();
	Map<String, NcbsAccountInfo> timeDepositAccountFromNcbs = new HashMap<>();
	private Label fundSourceTimeDepositActiveBalance;
	/**
	 * Lookup id of the "Time Deposit" fund source. Every deposit item in cmbFundSource carries
	 * this same id as its value, so only the label (the account number) tells those items apart.
	 */
	private UUID timeDepositCategoryId;
	/**
	 * Resolved once when the composer is built. Label comparisons use it to recognise the "please
	 * select" item.
	 */
	private String lblPleaseSelect = CommonFns.getLabel("lbl.common.pleaseselect");
	/**
	 * Holds the product name only for offer-period products and null otherwise; getArg sends it
	 * on.
	 */
	private String closeEndProductName;

	/**
	 * Sets lastNAV and the NAV date and value labels for selectedProduct. selectedProduct,
	 * selectedProductId, transactionDate and appType must already be set. The selling-agent type
	 * always prices at the product's last price date. The custodian type uses that date when it is
	 * on or after the transaction date; otherwise it steps back from the transaction date itself
	 * to the nearest business day, so a transaction on a business day prices on that same day. In
	 * every branch a missing price row falls back to the product's initial NAV. For any other
	 * application type, lastNAV keeps its previous value.
	 */
	@SuppressWarnings("deprecation")
	private void countNAV() throws DraritorException {
		FundPriceEngine fpEngine = (FundPriceEngine) ContextHelper.getApplicationContext().getBean("FundPriceEngine");
		BusinessUtil businessUtil = (BusinessUtil) ContextHelper.getApplicationContext().getBean("BusinessUtil");

		NumberFormat format = new DecimalFormat(FormatterUtil.getDecimalFormat(selectedProduct.getPricingDecimal()));
		SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
		logger.debug("transaction date: " + sdf.format(transactionDate));
		FundPrice fp;

		if (appType.shortValue() == ApplicationType.SELLINGAGENT.getCode()) {
			lblNAVasof.setValue(sdf.format(selectedProduct.getLastPriceDate()));

			fp = fpEngine.getFundPriceByProductAndDate(selectedProductId, selectedProduct.getLastPriceDate());

			if (fp != null) {
				lastNAV = fp.getOfferNav();
			} else {
				lastNAV = selectedProduct.getInitialNav();
			}
		} else if (appType.shortValue() == ApplicationType.CUSTODIAN.getCode()) {

			if (DateUtil.isEqualOrAfter(selectedProduct.getLastPriceDate(), transactionDate)) {
				lblNAVasof.setValue(sdf.format(selectedProduct.getLastPriceDate()));
				fp = fpEngine.getFundPriceByProductAndDate(selectedProductId, selectedProduct.getLastPriceDate());
				if (fp != null) {
					lastNAV = fp.getOfferNav();
				} else {
					lastNAV = selectedProduct.getInitialNav();
				}
			} else {
				// The clone is stepped back one day at a time, leaving transactionDate itself
				// unchanged.
				Date yesterday = (Date) transactionDate.clone();
				while (!businessUtil.isBusinessDay(yesterday, selectedProduct.getProductType())) {
					yesterday = DateUtil.getDateMinusDay(yesterday, 1);
				}
				lblNAVasof.setValue(sdf.format(yesterday));
				fp = fpEngine.getFundPriceByProductAndDate(selectedProductId, yesterday);
				if (fp != null) {
					lastNAV = fp.getOfferNav();
				} else {
					lastNAV = selectedProduct.getInitialNav();
				}
			}
		}
		lblNAVasofValue.setValue(format.format(lastNAV));
	}

	/**
	 * Fills the form for the "default" flag from the passed transaction. It needs "flag",
	 * "transaction" and "customerID" in arg, and it stops after the radios are built when the
	 * transaction has no product id. The steps run in dependency order: product and transaction
	 * date come first because countNAV needs them, number formats are set before values so the
	 * values display with the product's decimals, and the fee-type handler runs before the saved
	 * fee amount is written back. A DraritorException from any step is logged and leaves the rest
	 * of the form unfilled.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
		NcbsCifIntegration ncbsCifIntegration = (NcbsCifIntegration) ContextHelper.getApplicationContext().getBean("NcbsCifIntegration");

		// Exposes this composer to the page as the window's "controller" attribute; the false
		// argument keeps the lookup from recursing to parent components.
		comp.setAttribute("controller", this, false);
		winTransactionDetail = (Window) comp;

		// Must run before values are set so that the tax-rate and percentage boxes use the percent
		// format.
		initControl();

		// Builds one radio per SubscriptionType, with the AMOUNT radio preselected. Later code
		// treats index 0 as amount and any other index as unit, which matches only while AMOUNT is
		// the first constant.
		for (SubscriptionType sType : SubscriptionType.values()) {
			Radio rdo = new Radio();
			rdo.setLabel(CommonFns.getLabel(sType.getLabel()));
			if (sType.getCode() == SubscriptionType.AMOUNT.getCode()) {
				rdo.setSelected(true);
			}
			rdo.setParent(rgrSubscriptionType);
		}

		SysParam sysParam = referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE);
		appType = Short.valueOf(sysParam.getParamValue());

		if (appType.shortValue() == ApplicationType.SELLINGAGENT.getCode()) {
			rowSubsType.setVisible(false);
		} else if (appType.shortValue() == ApplicationType.CUSTODIAN.getCode()) {
			rowSubsType.setVisible(true);
		}

		// The flag read here decides whether the saved transaction is loaded; any other flag
		// leaves the form with only the radios and row visibility set.
		String flag = (String) arg.get("flag");

		if (flag.equals("default")) {

			Transaction transaction = (Transaction) arg.get("transaction");

			if (transaction.getProductId() != null) {
				try {
					selectedProductId = transaction.getProductId();
					this.transactionDate = transaction.getTrxDate();
					selectedProduct = transactionEngine.getProductById(transaction.getProductId());

					Customer customer = referenceLookupEngine.getCustomerById((UUID) arg.get("customerID"));
					// The risk rules of the product and the customer are compared below to decide
					// whether the additional note is shown.
					Short productRiskRule = referenceLookupEngine.getScoreById(selectedProduct.getRiskProfileId()).getRiskRule();
					Short customerRiskRule = referenceLookupEngine.getScoreById(customer.getRiskProfileId()).getRiskRule();

					countNAV();

					txtProductName.setValue(selectedProduct.getProductName());
					String format = "";

					// The saved subscription type decides what fills txtTransactionAmount. Amount
					// mode loads the transaction amount with the product's amount decimals, and
					// unit mode loads the ordered units with its unit decimals.
					if (transaction.getSubscriptionType().shortValue() == SubscriptionType.AMOUNT.getCode()) {
						rgrSubscriptionType.setSelectedIndex(0);
						format = FormatterUtil.getDecimalFormat(selectedProduct.getAmountDecimal());
						this.txtTransactionAmount.setFormat(format.toString());
						this.txtTransactionAmount.setValue(transaction.getTrxAmount());
					} else {
						rgrSubscriptionType.setSelectedIndex(1);
						format = FormatterUtil.getDecimalFormat(selectedProduct.getUnitDecimal());
						this.txtTransactionAmount.setFormat(format.toString());
						this.txtTransactionAmount.setValue(transaction.getOrderUnit());
					}
					format = FormatterUtil.getDecimalFormat(selectedProduct.getAmountDecimal());
					this.txtAmount.setFormat(format.toString());
					this.txtFeeAmount.setFormat(format.toString());
					this.txtTaxAmount.setFormat(format.toString());
					this.txtSubscriptionAmount.setFormat(format.toString());
					this.txtPaidAmount.setFormat(format.toString());
					
					// The string inequality excludes equal rules, so the test holds only when the
					// product rule is strictly greater. A product rule of 4 against a customer
					// rule of 3 marks DIFFERENT and shows the note, while 3 against 3 marks SAME.
					// The hidden label carries the code so that getArg can pass it on.
					if ((productRiskRule.intValue() >= customerRiskRule.intValue()) && !(productRiskRule.toString()).equals(customerRiskRule.toString())) {
						rowAdditionalNote.setVisible(true);
						lblAdditionalNote.setVisible(true);
						lblDifferentRiskProfile.setVisible(false);
						lblDifferentRiskProfile.setValue(String.valueOf(DifferentRiskProfileStatus.DIFFERENT.getCode()));
					} else {
						rowAdditionalNote.setVisible(false);
						lblAdditionalNote.setVisible(false);
						lblDifferentRiskProfile.setVisible(false);
						lblDifferentRiskProfile.setValue(String.valueOf(DifferentRiskProfileStatus.SAME.getCode()));
					}
					lblProductRiskProfile.setValue(referenceLookupEngine.getScoreById(selectedProduct.getRiskProfileId()).getScoreName());
					lblCutOffTime.setValue(sdfTime.format(selectedProduct.getDailyCutOffTime()));
					lblCurrency.setValue(selectedProduct.getCurrency());

					UUID invManagerId = selectedProduct.getInvManagerId();
					lblInvestmentManager.setValue(utReferenceLookupEngine.getInvestmentManagerById(invManagerId).getFullName());

					UUID UTCategory = selectedProduct.getCategory();
					lblUTCategory.setValue(referenceLookupEngine.getLookupById(UTCategory).getLookupValue());

					UUID productCategory = selectedProduct.getProductCategory();
					lblProductCategory.setValue(referenceLookupEngine.getLookupById(productCategory).getLookupValue());

					minSubAmount = selectedProduct.getMinSubscriptionAmount();
					lblMinSubAmount.setValue(numberFormatDecimal.format(minSubAmount));
					maxSubAmount = selectedProduct.getMaxSubscriptionAmount();
					lblMaxSubAmount.setValue(numberFormatDecimal.format(maxSubAmount));
					minSubTopUp = selectedProduct.getMinSubscriptionTopup();
					lblMinSubTopUp.setValue(numberFormatDecimal.format(minSubTopUp));
					maxSubTopUp = selectedProduct.getMaxSubscriptionTopup();
					lblMaxSubTopUp.setValue(numberFormatDecimal.format(maxSubTopUp));

					// Restores the saved net and settlement amounts. countAmounts, reached through
					// onCheck$rgrFeeType below, recomputes them from the restored amount and fee
					// settings.
					txtSubscriptionAmount.setValue(transaction.getNetAmount());
					txtPaidAmount.setValue(transaction.getSettlementAmount());
					if (transaction.getCalculationType().shortValue() == AppliedCalculationType.NET.getCode()) {
						rgrCalculationType.setSelectedIndex(0);
					} else {
						rgrCalculationType.setSelectedIndex(1);
					}

					// The tier is looked up with the value in the amount box at the transaction
					// date. feeRateByAmount and feeStructureId fall back to zero and null when no
					// tier matches.
					FeeTierExt feeTier = transactionEngine.getFeeRateByAmount(
							selectedProductId,
							this.txtTransactionAmount.getValue(),
							FeeType.SUBS.getCode(),
							transactionDate
							);

					if (feeTier != null) {
						this.feeRateByAmount = feeTier.getFeeRate();
						this.feeStructureId = feeTier.getFeeStructureId();
					} else {
						this.feeRateByAmount = BigDecimal.ZERO;
						this.feeStructureId = null;
					}

					List<FeeTier> listFeeTier = transactionEngine.getFeeRateByProduct(
							this.selectedProductId,
							FeeType.SUBS.getCode(),
							transactionDate
							);

					// The fee grid shows every subscription fee tier of the product, and the
					// renderer turns each FeeTier into a row.
					modelList = new ListModelList(listFeeTier);
					gridSubscriptionFee.setModel(modelList);
					gridSubscriptionFee.setRowRenderer(createGridRowRenderer());

					String customerCif = customer.getCifBank();

					// A failed account call is only logged. settlementAccountFromNcbs then keeps
					// its earlier value, which is empty on first load, so no settlement account
					// gets listed below.
					try {
						settlementAccountFromNcbs = ncbsCifIntegration.getNcbsAccSumAndInfoByCif(customerCif,  SysParamId.TYPE_ID_MCA_DANAMON);
					} catch (Exception e) {
						logger.error("fail to get response from api: {}", e.getMessage());
					}

					String prdCurrency = selectedProduct.getCurrency();
					// Settlement accounts of the customer in the product currency. The customer id
					// is turned into a UUID through its string form.
					List<SettlementAccount> stlAccounts = referenceLookupEngine.listStlAccountByCurrency((UUID.fromString(transaction.getCustomerId().toString())), prdCurrency);

					// Maps the saved applied fee type to a radio index: 0 for the set-up fee, 1
					// for a percentage and 2 for a fixed amount. The stored percentage rate is a
					// fraction, so 0.015 is shown as 1.5.
					short feeType = transaction.getAppliedFeeType();
					short selectedIndex = 0;

					if (feeType == AppliedFeeType.FEE_SETUP.getCode()) {
						selectedIndex = 0;
					} else if (feeType == AppliedFeeType.PERCENTAGE.getCode()) {
						selectedIndex = 1;
						txtPercentage.setValue(transaction.getNewFeeRate().multiply(ONE_HUNDREDS));
					} else if (feeType == AppliedFeeType.AMOUNT.getCode()) {
						selectedIndex = 2;
						txtAmount.setValue(transaction.getFeeAmount());
					}

					// The tax rate is stored as a fraction and shown as a percent. When it is
					// absent, both tax boxes keep their current values.
					if (transaction.getTaxRate() != null) {
						txtTaxRate.setValue(transaction.getTaxRate().multiply(ONE_HUNDREDS));
						txtTaxAmount.setValue(transaction.getTaxAmount());
					}

					// set selected accordingly
					rgrFeeType.setSelectedIndex(selectedIndex);
					// Enables the matching fee input and recomputes totals; for the set-up fee it
					// also repeats the tier lookup. txtFeeAmount is written after this call so
					// that the saved fee amount replaces the recomputed one.
					onCheck$rgrFeeType();
					txtFeeAmount.setValue(transaction.getFeeAmount());
					pleaseSelect = new Listitem();

					Settlement stl = transaction.getTransactionSettlement();
					fundSourceLookUp = referenceLookupEngine.getLookupByCategory(LookupCategory.TRX_SOURCE_OF_FUNDS);
					// Ordinary sources are listed by lookup id, and the saved one is selected. The
					// "Time Deposit" entry is not listed itself. Its id is kept in
					// timeDepositCategoryId, and if the settlement saved a deposit account number,
					// that number is added as an item valued with the category id.
					for (LookupDetail fundSource : fundSourceLookUp) {
						if (!"Time Deposit".equalsIgnoreCase(fundSource.getLookupValue())) {
							Listitem listitem = new Listitem();
							listitem.setValue(fundSource.getLookupDtlId());
							listitem.setLabel(fundSource.getLookupValue());
							listitem.setParent(cmbFundSource);
							if (stl.getFundSource().equals(fundSource.getLookupDtlId())) {
								listitem.setSelected(true);
							}
						} else {
							timeDepositCategoryId = fundSource.getLookupDtlId();
							if (!StringUtil.isNullStr(stl.getFundSourceRefNo())) {
								Listitem listitem = new Listitem();
								listitem.setValue(timeDepositCategoryId);
								listitem.setLabel(stl.getFundSourceRefNo());
								listitem.setParent(cmbFundSource);
								if (stl.getFundSource().equals(fundSource.getLookupDtlId())) {
									listitem.setSelected(true);
								}
							}
						}
					}

					// list fundsource time deposit
					closeEndProductName = null;

					// Offer-period products also list the customer's time-deposit accounts from
					// ncbsCifIntegration and record the product name in closeEndProductName.
					if (selectedProduct.getOfferPeriodFlag().shortValue() == BooleanStatus.Yes.getCode()) {

						try {
							timeDepositAccountFromNcbs = ncbsCifIntegration.getNcbsAccSumAndInfoByCif(customerCif,  SysParamId.TYPE_ID_TD_DANAMON);
						} catch (Exception e) {
							logger.error(" fail to get response from api on resubmit subs: {}", e.getMessage());
						}

						closeEndProductName = selectedProduct.getProductName();

						//parsing to get comparing value of due date

						Date prdIssuedDate = selectedProduct.getIssueDate();
						// The product issue date is taken as a calendar day in GMT+7, the same
						// zone used for the deposit maturity dates below.
						LocalDate currIssuedDate = prdIssuedDate.toInstant().atZone(ZoneId.of("GMT+7")).toLocalDate();

						//get sys param for ncbs business diff date
						long ncbsBusinessDateDiffInDays = 0;
						// The day offset comes from a system parameter. A missing or non-numeric
						// value is logged, and the offset stays 0.
						try {
							ncbsBusinessDateDiffInDays = Long.parseLong(referenceLookupEngine.getSysParamById(SysParamId.NCBS_BUSINESS_DATE_DIFF).getParamValue());
						} catch (Exception e) {
							logger.warn("Failed to get NCBS Business Date Diff : {}", e.getMessage());
						}
						currIssuedDate = currIssuedDate.plusDays(ncbsBusinessDateDiffInDays);

						if (timeDepositAccountFromNcbs != null && !timeDepositAccountFromNcbs.isEmpty()){

							for (String ncbsAccountInfo : timeDepositAccountFromNcbs.keySet()) {

								NcbsAccountInfo detailTD = timeDepositAccountFromNcbs.get(ncbsAccountInfo);
								String ccyCode = detailTD.getCurrencyCode();
								// A product without a currency is compared as "IDR".
								String ccyCodePrd = prdCurrency != null ? prdCurrency : "IDR";

								//get current due date
								Date dueDate;
								// Due dates arrive as yyyyMMdd text. A value that fails to parse
								// counts as today's date, so that deposit qualifies only if today
								// is before the cut-off day.
								try {
									dueDate = new SimpleDateFormat(TIME_DEPOSIT_DUE_DATE_FORMAT).parse(detailTD.getDueDate());
								} catch (ParseException pe) {
									logger.error("failed to parsing due date, maturity date set to current date, {}", pe.getMessage(), pe);
									dueDate = new Date();
								}

								// set maturity date to localDate
								LocalDate maturityDate = dueDate.toInstant().atZone(ZoneId.of("GMT+7")).toLocalDate();

								// Skips the saved account, which is already listed, then keeps
								// deposits that mature strictly before the issue day plus the
								// offset and that are in the product currency. With an offset of
								// 1, a deposit maturing on the issue day qualifies and one
								// maturing the next day does not. Each added item has
								// timeDepositCategoryId as its value and the account number as its
								// label.
								if (!ncbsAccountInfo.equals(stl.getFundSourceRefNo())){
									//skip if existing account number is same from list accountNo, then compare due date pd.created date, then compare currency
									if (maturityDate.isBefore(currIssuedDate) && ccyCode.equalsIgnoreCase(ccyCodePrd)){
										Listitem listitem = new Listitem();
										listitem.setValue(timeDepositCategoryId);
										listitem.setLabel(ncbsAccountInfo);
										listitem.setParent(cmbFundSource);
									}
								}
							}
						}
					}

					// Restores the transfer bank name saved on the settlement.
					txtBankTransferName.setValue(stl.getTransferBankName());
					
					// The settlement combo is rebuilt with a "please select" item valued "0" at
					// the top. onSelect$cmbSettlementAccount reads any non-UUID value as no
					// choice.
					cmbSettlementAccount.getItems().clear();
					pleaseSelect.setValue("0");
					pleaseSelect.setLabel(lblPleaseSelect);
					pleaseSelect.setParent(cmbSettlementAccount);		
					// get settlement account status active
					LookupDetail lookupDetail = referenceLookupEngine.getLookupByCode("STL_SUBS_ACCT_STATUS_ACTIVE");
					logger.info("STL_SUBS_ACCT_STATUS_ACTIVE: {}", lookupDetail);
					// The lookup value is a comma-separated list of active account statuses. Each
					// part is trimmed, so "X, Y" yields "X" and "Y".
					List<String> accountStatusActives = new ArrayList<String>();
					Arrays.asList(lookupDetail.getLookupValue().split(",")).stream().forEach(acctStatus -> accountStatusActives.add(acctStatus.trim()));
					
					for (SettlementAccount stlAccount : stlAccounts) {

						// Only accounts that ncbsCifIntegration also returned are considered. One
						// is listed when its status is in the active list and it is not a joint
						// account. Its label is the MCA account number when present, otherwise the
						// settlement account number, and its value is the settlement account id.
						NcbsAccountInfo ncbsAccountInfo = settlementAccountFromNcbs.get(stlAccount.getStlAccountNo());
						if (ncbsAccountInfo != null) {

							boolean isValidAccount = accountStatusActives.contains(ncbsAccountInfo.getAccountStatus());

							Listitem listitem = new Listitem();
							if(isValidAccount && Boolean.TRUE.equals(!ncbsAccountInfo.isAccountJoin())) {
								String accountNo = stlAccount.getStlAccountNo();
								if(stlAccount.getMcaAcctNo() != null) {
									accountNo = stlAccount.getMcaAcctNo();
								}
								listitem.setValue(stlAccount.getStlAccountId());
								listitem.setLabel(accountNo);
								listitem.setParent(cmbSettlementAccount);
							}

								// When the saved settlement account matches, its item is selected
								// and its balance is shown with the product currency. A missing
								// balance is shown as zero.
								if (stl.getStlAccountId().equals(stlAccount.getStlAccountId())){
									listitem.setSelected(true);
									settlementaccountactivebalance.setVisible(true);
									BigDecimal activeBalance = ncbsAccountInfo.getBalance() == null ? 
											BigDecimal.ZERO : ncbsAccountInfo.getBalance();
									String balanceFormated = StringUtil.formatAmountWithCurrency(activeBalance, lblCurrency.getValue());
									settlementaccountactivebalance.setValue(CommonFns.getLabel("msg.ut.subscription.create.activebalanceinfo",new Object[]{"settlement", balanceFormated}));
								}

						}
					}

					// The reason combo starts with a "please select" item valued with an empty
					// string.
					Listitem pleaseSelectRisk = new Listitem();
					cmbRiskProfileReason.getItems().clear();
					pleaseSelectRisk.setValue("");
					pleaseSelectRisk.setLabel(lblPleaseSelect);
					pleaseSelectRisk.setParent(cmbRiskProfileReason);

					this.riskProfileReason = referenceLookupEngine.getLookupByCategory(LookupCategory.HIGHER_RISK_PROFILE_REASONING);

					// The reason list is filled and enabled only when the saved transaction had a
					// reason, and the saved reason is selected. The free-text box is enabled, with
					// its marker shown, only when other-reason text was saved.
					if (transaction.getReasonId() != null) {
						cmbRiskProfileReason.setDisabled(false);
						for (LookupDetail riskProfileReason : this.riskProfileReason) {
							Listitem listitem = new Listitem();
							listitem.setValue(riskProfileReason.getLookupDtlId());
							listitem.setLabel(riskProfileReason.getLookupValue());
							listitem.setParent(cmbRiskProfileReason);
	
							if (transaction.getReasonId().equals(riskProfileReason.getLookupDtlId())) {
								listitem.setSelected(true);
							}
						}
						reasonMandatory.setVisible(true);
						if (transaction.getReasonOthers() != null) {
							txtReason.setValue(transaction.getReasonOthers());
							txtReason.setDisabled(false);
							reasonOthersMandatory.setVisible(true);
						} else {
							txtReason.setDisabled(true);
							reasonOthersMandatory.setVisible(false);
						}
					} else {
						cmbRiskProfileReason.setDisabled(true);
					}
					// Loads the promo codes offered for the product and preselects the saved one.
					// This step does nothing unless txtTransactionAmount holds a value.
					getPromoCode(selectedProduct.getProductId(), transaction.getPromoCodeId());

				} catch (DraritorException e) {
					logger.error(e.getMessage(), e);
				}
			}
		}
	}

	/**
	 * Gives the tax-rate and percentage boxes the percent pattern from the resource file.
	 */
	private void initControl() {
		this.txtTaxRate.setFormat(ResourceHelper.getUtResource(PERCENT_FORMAT_PROPERTIES));
		this.txtPercentage.setFormat(ResourceHelper.getUtResource(PERCENT_FORMAT_PROPERTIES));
	}

	/**
	 * Collects the form into a new map. Sales, branch, transaction type and reason data come from
	 * the original transaction in arg. It reads the selected items of rgrCalculationType,
	 * rgrSubscriptionType and cmbSettlementAccount directly, so each of those needs a selection
	 * when this is called. Derived values follow countAmounts: the other of amount and unit is
	 * computed from lastNAV, and trxDate and priceDate come from the business calendar.
	 */
	public Map<String, Object> getArg() {
		BusinessUtil businessUtil = (BusinessUtil) ContextHelper.getApplicationContext().getBean("BusinessUtil");
		Map<String, Object> arg = new HashMap<>();
		Transaction transaction = (Transaction) this.arg.get("transaction");

		arg.put("lblNAVasof", this.lblNAVasof.getValue());
		arg.put("lblNAVasofValue", this.lblNAVasofValue.getValue());
		arg.put("salesId", transaction.getSalesId());
		arg.put("salesBranchId", transaction.getSalesBranchId());
		arg.put("productID", this.selectedProductId);
		arg.put("transactionDate", this.transactionDate);
		arg.put("product", this.selectedProduct);
		arg.put("txtProductName", this.txtProductName.getValue());
		// The key is spelled as it stands here, and whoever reads the map must use that exact
		// spelling.
		arg.put("cloeseEndProductName", closeEndProductName);

		arg.put("trxType", transaction.getTrxType());

		String text = "";

		text = "";

		if (this.lblCurrency.getValue() != null)
			text = this.lblCurrency.getValue();

		arg.put("currency", text);
		arg.put("investmentManager", this.lblInvestmentManager.getValue());
		arg.put("UTCategory", this.lblUTCategory.getValue());
		arg.put("productCategory", this.lblProductCategory.getValue());
		arg.put("minSubAmount", this.lblMinSubAmount.getValue());
		arg.put("maxSubAmount", this.lblMaxSubAmount.getValue());
		arg.put("minSubTopUp", this.lblMinSubTopUp.getValue());
		arg.put("maxSubTopUp", this.lblMaxSubTopUp.getValue());
		arg.put("modelList", this.modelList);
		arg.put("gridSubscriptionFee", this.gridSubscriptionFee);

		// Both the label of the chosen calculation radio and its code are sent; index 0 maps to
		// NET and any other index to GROSS.
		arg.put("rgrCalculationType", this.rgrCalculationType.getSelectedItem().getLabel());
		if (this.rgrCalculationType.getSelectedIndex() == 0) {
			arg.put("calculationType", AppliedCalculationType.NET.getCode());
		} else {
			arg.put("calculationType", AppliedCalculationType.GROSS.getCode());
		}

		// In amount mode the unit count is the amount divided by lastNAV at the product's unit
		// scale. For example, 1,000,000 at a NAV of 1,250.5 with four unit decimals and half-up
		// rounding gives 799.6801. In unit mode the amount is units times lastNAV at the amount
		// scale.
		arg.put("rgrSubscriptionType", this.rgrSubscriptionType.getSelectedItem().getLabel());
		if (this.rgrSubscriptionType.getSelectedIndex() == 0) {
			arg.put("subscriptionType", SubscriptionType.AMOUNT.getCode());
			if (this.txtTransactionAmount.getValue() != null) {
				arg.put("txtTransactionAmount", this.txtTransactionAmount.getValue());

				BigDecimal unit;

				int decimalUnit = selectedProduct.getUnitDecimal().shortValue();
				RoundingMode roundUnit = FormatterUtil.getRoundingMode(selectedProduct.getUnitRounding());
				unit = this.txtTransactionAmount.getValue().divide(lastNAV,
						decimalUnit,
						roundUnit);
				arg.put("txtTransactionUnit", unit);
			}
		} else {
			arg.put("subscriptionType", SubscriptionType.UNIT.getCode());
			if (this.txtTransactionAmount.getValue() != null) {
				arg.put("txtTransactionUnit", this.txtTransactionAmount.getValue());

				BigDecimal amount;

				int decimalAmount = selectedProduct.getAmountDecimal().shortValue();
				RoundingMode roundAmount = FormatterUtil.getRoundingMode(selectedProduct.getAmountRounding());
				amount = this.txtTransactionAmount.getValue().multiply(lastNAV).setScale(decimalAmount, roundAmount);
				arg.put("txtTransactionAmount", amount);
			}
		}

		// Fee type index 0, 1 and 2 maps to set-up, percentage and amount. The unused inputs are
		// sent as zero so that each key is present, and originalFeeRate always carries the tier
		// rate.
		int index = this.rgrFeeType.getSelectedIndex();
		arg.put("rgrFeeType", Integer.valueOf(index));
		if (index == 0) {
			arg.put("appliedFeeType", AppliedFeeType.FEE_SETUP.getCode());
			arg.put("originalFeeRate", this.feeRateByAmount);
			arg.put("txtPercentage", BigDecimal.ZERO);
			arg.put("txtAmount", BigDecimal.ZERO);
		} else if (index == 1) {
			arg.put("appliedFeeType", AppliedFeeType.PERCENTAGE.getCode());

			if (this.txtPercentage.getValue() != null) {
				// The percentage is cut to at most two decimals by DecimalFormat "#.##", which
				// rounds half-even, so 1.2345 becomes 1.23.
				DecimalFormat df = new DecimalFormat("#.##");
				BigDecimal feeRateAfterFormat = new BigDecimal(df.format(this.txtPercentage.getValue()));
				arg.put("txtPercentage", feeRateAfterFormat);
			}
			arg.put("originalFeeRate", this.feeRateByAmount);
			arg.put("txtAmount", BigDecimal.ZERO);
		} else if (index == 2) {
			arg.put("appliedFeeType", AppliedFeeType.AMOUNT.getCode());

			if (this.txtAmount.getValue() != null) {
				arg.put("txtAmount", this.txtAmount.getValue());
			}

			arg.put("originalFeeRate", this.feeRateByAmount);
			arg.put("txtPercentage", BigDecimal.ZERO);
		}

		// feeStructureId is sent only when a tier matched.
		if (this.feeStructureId != null) {
			arg.put("feeStructureId", this.feeStructureId);
		}

		text = "0";

		if (this.txtFeeAmount.getValue() != null) {
			arg.put("txtFeeAmount", this.txtFeeAmount.getValue());
		}
		if (this.txtTaxRate.getValue() != null) {
			arg.put("taxRate", this.txtTaxRate.getValue());
		}
		if (this.txtTaxAmount.getValue() != null) {
			arg.put("taxAmount", this.txtTaxAmount.getValue());
		}

		text = "0";

		if (this.txtSubscriptionAmount.getValue() != null) {
			arg.put("txtSubscriptionAmount", this.txtSubscriptionAmount.getValue());
		}

		text = "0";

		if (this.txtPaidAmount.getValue() != null) {
			arg.put("txtPaidAmount", this.txtPaidAmount.getValue());
		}

		// A fund-source index of 0 is treated as no choice. When the picked item carries the
		// time-deposit category id, that id is also sent as fundSourceIdTimeDeposit, and
		// fundSourceLabel then holds the deposit account number.
		if (this.cmbFundSource.getSelectedIndex() != 0) {
			arg.put("fundSourceId", this.cmbFundSource.getSelectedItem().getValue());
			arg.put("fundSourceLabel", this.cmbFundSource.getSelectedItem().getLabel());
			if (timeDepositCategoryId.equals(UUID.fromString(cmbFundSource.getSelectedItem().getValue().toString()))) {
				arg.put("fundSourceIdTimeDeposit", timeDepositCategoryId);
			}
		}

		if (this.txtBankTransferName.getValue() != null) {
			arg.put("bankTransferName", this.txtBankTransferName.getValue());
		}

		// The value is the settlement account id and the label is the account number shown in the
		// combo.
		arg.put("stlAccountNo", this.cmbSettlementAccount.getSelectedItem().getValue());
		arg.put("cmbSettlementAccount", this.cmbSettlementAccount.getSelectedItem().getLabel());

		arg.put("lblDifferentRiskProfile", this.lblDifferentRiskProfile.getValue());
		arg.put("lblProductRiskProfile", this.lblProductRiskProfile.getValue());

		// "today" is the transaction date, not the clock date.
		Date today = this.transactionDate;

		arg.put("today", this.sdf.format(today));

		// On a business day, trxDate is the transaction date. The price date is that same day, or
		// the next business day when DateUtil.isAfterTime(cut-off, today) holds. On a non-business
		// day, both dates move to the next business day. For an offer-period product on or after
		// its end-of-offer date, the price date is the issue date in either case. Any failure here
		// is logged and leaves the date keys out of the map.
		try {
			if (businessUtil.isBusinessDay(today, this.selectedProduct.getProductType())) {
				arg.put("trxDate", DateUtil.getDateOnly(today));
				if (this.selectedProduct.getOfferPeriodFlag().shortValue() == BooleanStatus.Yes.getCode()
						&& DateUtil.isEqualOrAfter(today, this.selectedProduct.getEndOfferDate())) {
					arg.put("priceDate", DateUtil.getDateOnly(this.selectedProduct.getIssueDate()));
				} else {
					if (DateUtil.isAfterTime(this.selectedProduct.getDailyCutOffTime(), today)) {
						arg.put("priceDate", DateUtil.getDateOnly(businessUtil.getNextBusinessDay(today, this.selectedProduct.getProductType())));
					} else {
						arg.put("priceDate", DateUtil.getDateOnly(today));
					}
				}
			} else {
				arg.put("trxDate", DateUtil.getDateOnly(businessUtil.getNextBusinessDay(today, this.selectedProduct.getProductType())));
				if (this.selectedProduct.getOfferPeriodFlag().shortValue() == BooleanStatus.Yes.getCode()
						&& DateUtil.isEqualOrAfter(today, this.selectedProduct.getEndOfferDate())) {
					arg.put("priceDate", DateUtil.getDateOnly(this.selectedProduct.getIssueDate()));
				} else {
					arg.put("priceDate", DateUtil.getDateOnly(businessUtil.getNextBusinessDay(today, this.selectedProduct.getProductType())));
				}
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}

		// Reason values are read from the form only when the original transaction had a reason.
		// Otherwise a null id and empty strings are sent.
		if (transaction.getReasonId() != null) {
			if (this.cmbRiskProfileReason.getSelectedIndex() != 0) {
				arg.put("reasonId", this.cmbRiskProfileReason.getSelectedItem().getValue());
				arg.put("reasonName", this.cmbRiskProfileReason.getSelectedItem().getLabel());
			} else {
				arg.put("reasonId", null);
				arg.put("reasonName", "");
			}
			if (this.txtReason.getValue() != null) {
				arg.put("reasonOthers", this.txtReason.getValue());
			} else {
				arg.put("reasonOthers", "");
			}
		} else {
			arg.put("reasonId", null);
			arg.put("reasonName", "");
			arg.put("reasonOthers", "");
		}
		
		// Without a selected promo, the label is empty and the id is null. The same label is sent
		// under both "promoCode" and "cmbPromoCode".
		String lblPromoCode = "";
		UUID lblPromoCodeId = null;
		if (ComponentValidation.isSelected(cmbPromoCode)) {
			lblPromoCode = this.cmbPromoCode.getSelectedItem().getLabel();
			lblPromoCodeId = (UUID) this.cmbPromoCode.getSelectedItem().getValue();
		}
		arg.put("promoCodeId", lblPromoCodeId);
		arg.put("promoCode", lblPromoCode);
		arg.put("cmbPromoCode", lblPromoCode);

		return arg;
	}

	/**
	 * The product search needs a branch in lblBranchId. When the branch is empty, its error label
	 * is shown and scrolled into view.
	 */
	public boolean preProductSearchValidate() {
		if (ComponentValidation.isEmptyLabel(lblBranchId, errBranchCode)) {
			Clients.scrollIntoView(errBranchCode);
			return false;
		}
		return true;
	}

	/**
	 * Switches the amount box between amount and unit decimals. Unit mode forces the nett
	 * calculation and locks both calculation radios, while amount mode unlocks them. The fee
	 * handler then recomputes the tier and totals for the new mode.
	 */
	public void onCheck$rgrSubscriptionType() {
		if (selectedProduct != null) {
			if (this.rgrSubscriptionType.getSelectedIndex() == 0) {
				this.txtTransactionAmount.setFormat(FormatterUtil.getDecimalFormat(selectedProduct.getAmountDecimal()));
			} else {
				this.txtTransactionAmount.setFormat(FormatterUtil.getDecimalFormat(selectedProduct.getUnitDecimal()));
			}
		}
		
		if (this.rgrSubscriptionType.getSelectedIndex() == 0) {
			this.rdoNett.setDisabled(false);
			this.rdoGross.setDisabled(false);
		} else {
			this.rdoNett.setSelected(true);
			this.rdoNett.setDisabled(true);
			this.rdoGross.setDisabled(true);
		}
		onCheck$rgrFeeType();
	}

	/**
	 * Opens the product search popup as a modal child of this window. It passes the customer,
	 * investment account, branch, transaction date and switching flag "no", and it passes this
	 * composer under "caller"; doAfterSelectProduct is this class's implementation of the caller
	 * interface.
	 */
	public void onClick$btnProductSearch() {
		if (preProductSearchValidate()) {
			Map<String, Object> args = new HashMap<String, Object>();

			Product product = new Product();
			String switchingFlag = "no";

			args.put("object", product);
			args.put("customerID", this.arg.get("customerID"));
			args.put("switching", switchingFlag);
			args.put("invAccountID", this.arg.get("invAccountID"));
			args.put("branchId", lblBranchId.getValue());
			args.put("caller", this);
			args.put("currentDate", this.transactionDate);

			Component c = (Window) Executions.createComponents(ResourceHelper.getUtResource("zul.UTProductSearchProductPopup"), winTransactionDetail, args);

			try {
				((Window) c).doModal();
			} catch (Exception ex) {
				logger.error(ex.getMessage(), ex);
			}
		}
	}

	/**
	 * Replaces the selected product and rebuilds everything tied to it: formats, risk note,
	 * limits, fee grid and tier, fund sources, settlement accounts, NAV, totals, reason
	 * requirement and promo codes. A product without an id is ignored. selectedProduct is assigned
	 * before countNAV and countAmounts, and countNAV runs before countAmounts because the totals
	 * use the new lastNAV. It reuses fundSourceLookUp, timeDepositCategoryId and
	 * settlementAccountFromNcbs from doAfterCompose, and a DraritorException stops the rebuild at
	 * that step.
	 */
	@Override
	public void doAfterSelectProduct(Product product) {
		if (product.getProductId() != null) {
			TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
			ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
			UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
			try {
				Customer customer = referenceLookupEngine.getCustomerById((UUID) arg.get("customerID"));
				Short productRiskRule = referenceLookupEngine.getScoreById(product.getRiskProfileId()).getRiskRule();
				Short customerRiskRule = referenceLookupEngine.getScoreById(customer.getRiskProfileId()).getRiskRule();

				String format = FormatterUtil.getDecimalFormat(product.getAmountDecimal());
				String formatAmount = FormatterUtil.getDecimalFormat(product.getAmountDecimal());

				// Keeps the amount decimals for specialFeeConverter.
				this.productDecimal = (product.getAmountDecimal()).shortValue();

				if (rgrSubscriptionType.getSelectedIndex() == 0) {
					this.txtTransactionAmount.setFormat(format);
				} else {
					this.txtTransactionAmount.setFormat(FormatterUtil.getDecimalFormat(product.getUnitDecimal()));
				}

				// Same strict product-over-customer risk test as in doAfterCompose.
				if ((productRiskRule.intValue() >= customerRiskRule.intValue()) && !(productRiskRule.toString()).equals(customerRiskRule.toString())) {
					rowAdditionalNote.setVisible(true);
					lblAdditionalNote.setVisible(true);
					lblDifferentRiskProfile.setVisible(false);
					lblDifferentRiskProfile.setValue(String.valueOf(DifferentRiskProfileStatus.DIFFERENT.getCode()));
				} else {
					rowAdditionalNote.setVisible(false);
					lblAdditionalNote.setVisible(false);
					lblDifferentRiskProfile.setVisible(false);
					lblDifferentRiskProfile.setValue(String.valueOf(DifferentRiskProfileStatus.SAME.getCode()));
				}

				this.txtAmount.setFormat(formatAmount);
				this.txtPercentage.setFormat(formatAmount);

				this.txtFeeAmount.setFormat(format);
				this.txtTaxRate.setFormat(format);
				this.txtTaxAmount.setFormat(format);
				this.txtSubscriptionAmount.setFormat(format);
				this.txtPaidAmount.setFormat(format);

				selectedProductId = product.getProductId();
				selectedProduct = product;
				// Clearing the cached quota makes validate fetch the quota for the new product.
				productQuota = null;
				txtProductName.setValue(product.getProductName());

				SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getTimeFormat());
				lblCutOffTime.setValue(sdf.format(product.getDailyCutOffTime()));
				lblCurrency.setValue(product.getCurrency());

				UUID invManagerId = product.getInvManagerId();
				lblInvestmentManager.setValue(utReferenceLookupEngine.getInvestmentManagerById(invManagerId).getFullName());

				UUID UTCategory = product.getCategory();
				lblUTCategory.setValue(referenceLookupEngine.getLookupById(UTCategory).getLookupValue());

				UUID productCategory = product.getProductCategory();
				lblProductCategory.setValue(referenceLookupEngine.getLookupById(productCategory).getLookupValue());

				minSubAmount = product.getMinSubscriptionAmount();
				lblMinSubAmount.setValue(numberFormatDecimal.format(minSubAmount));
				maxSubAmount = product.getMaxSubscriptionAmount();
				lblMaxSubAmount.setValue(numberFormatDecimal.format(maxSubAmount));
				minSubTopUp = product.getMinSubscriptionTopup();
				lblMinSubTopUp.setValue(numberFormatDecimal.format(minSubTopUp));
				maxSubTopUp = product.getMaxSubscriptionTopup();
				lblMaxSubTopUp.setValue(numberFormatDecimal.format(maxSubTopUp));

				List<FeeTier> listFeeTier = transactionEngine.getFeeRateByProduct(
						this.selectedProductId,
						FeeType.SUBS.getCode(),
						transactionDate
						);
				modelList = new ListModelList(listFeeTier);
				gridSubscriptionFee.setModel(modelList);
				gridSubscriptionFee.setRowRenderer(createGridRowRenderer());

				// Looks up the tier for whatever is in the amount box now, so the set-up rate
				// matches the new product before the totals are recomputed.
				FeeTierExt feeTier = transactionEngine.getFeeRateByAmount(
						this.selectedProductId,
						this.txtTransactionAmount.getValue(),
						FeeType.SUBS.getCode(),
						transactionDate
						);
				if (feeTier != null) {
					this.feeRateByAmount = feeTier.getFeeRate();
					this.feeStructureId = feeTier.getFeeStructureId();
				} else {
					this.feeRateByAmount = BigDecimal.ZERO;
					this.feeStructureId = null;
				}

				// The fund-source combo is rebuilt with a "please select" item valued "0" first,
				// followed by the non-deposit sources from the cached lookup.
				this.cmbFundSource.getItems().clear();
				Listitem pleaseSelectSourceFund = new Listitem();
				pleaseSelectSourceFund.setValue("0");
				pleaseSelectSourceFund.setLabel(lblPleaseSelect);
				pleaseSelectSourceFund.setParent(cmbFundSource);
				for (LookupDetail fundSource : fundSourceLookUp) {
					if (!"Time Deposit".equalsIgnoreCase(fundSource.getLookupValue())) {
						Listitem listitem = new Listitem();
						listitem.setValue(fundSource.getLookupDtlId());
						listitem.setLabel(fundSource.getLookupValue());
						listitem.setParent(cmbFundSource);
					}
				}

				// list fundsource time deposit
				closeEndProductName = null;

				// For an offer-period product, every time-deposit account the call returns is
				// added. Each is valued with timeDepositCategoryId and labelled with its account
				// number. A failed call is logged, and the map keeps its earlier content.
				if (selectedProduct.getOfferPeriodFlag().shortValue() == BooleanStatus.Yes.getCode()) {

					try {
						NcbsCifIntegration ncbsCifIntegration = (NcbsCifIntegration) ContextHelper.getApplicationContext().getBean("NcbsCifIntegration");
						timeDepositAccountFromNcbs = ncbsCifIntegration.getNcbsAccSumAndInfoByCif(customer.getCifBank(),  SysParamId.TYPE_ID_TD_DANAMON);
					} catch (Exception e) {
						logger.error(" fail to get response from api on resubmit subs: {}", e.getMessage());
					}

					closeEndProductName = selectedProduct.getProductName();

					if (timeDepositAccountFromNcbs != null && !timeDepositAccountFromNcbs.isEmpty()){
						for (String ncbsAccountInfo : timeDepositAccountFromNcbs.keySet()) {
							Listitem listitem = new Listitem();
							listitem.setValue(timeDepositCategoryId);
							listitem.setLabel(ncbsAccountInfo);
							listitem.setParent(cmbFundSource);
						}
					}

				}
				
				// Settlement accounts are filtered by the same active-status and non-joint rules
				// as in doAfterCompose. No saved selection exists here, so the balance label is
				// hidden at the end.
				List<SettlementAccount> stlAccounts = referenceLookupEngine.listStlAccountByCurrency((UUID.fromString(arg.get("customerID").toString())), product.getCurrency());
				cmbSettlementAccount.getItems().clear();
				Listitem pleaseSelect = new Listitem();
				pleaseSelect.setValue("0");
				pleaseSelect.setLabel(lblPleaseSelect);
				pleaseSelect.setParent(cmbSettlementAccount);
				// get settlement account status active
				LookupDetail lookupDetail = referenceLookupEngine.getLookupByCode("STL_SUBS_ACCT_STATUS_ACTIVE");
				logger.info("STL_SUBS_ACCT_STATUS_ACTIVE: {}", lookupDetail);
				List<String> accountStatusActives = new ArrayList<String>();
				Arrays.asList(lookupDetail.getLookupValue().split(",")).stream().forEach(acctStatus -> accountStatusActives.add(acctStatus.trim()));

				for (SettlementAccount stlAccount : stlAccounts) {
					NcbsAccountInfo ncbsAccountInfo;
					ncbsAccountInfo = settlementAccountFromNcbs.get(stlAccount.getStlAccountNo());

					if (ncbsAccountInfo != null) {
						logger.info("subscription resubmit: ncbsAccountInfo: " + ncbsAccountInfo.getAccountNo());

						boolean isValidAccount = accountStatusActives.contains(ncbsAccountInfo.getAccountStatus());

						if(isValidAccount && Boolean.TRUE.equals(!ncbsAccountInfo.isAccountJoin())) {
							logger.info("subscription resubmit: account valid: " + ncbsAccountInfo.getAccountStatus());
							String accountNo = stlAccount.getStlAccountNo();
							if(stlAccount.getMcaAcctNo() != null) {
								accountNo = stlAccount.getMcaAcctNo();
							}

							Listitem listitem = new Listitem();
							listitem.setValue(stlAccount.getStlAccountId());
							listitem.setLabel(accountNo);
							listitem.setParent(cmbSettlementAccount);
						}

					}
				}

				// NAV first, then totals, because countAmounts converts with the lastNAV that
				// countNAV sets.
				countNAV();
				countAmounts();

				// A product flagged for risk-level warning enables the reason combo and makes a
				// reason mandatory in validate.
				if (product.isRiskLevelWarning()) {
					isRiskLevelWarning = true;
					cmbRiskProfileReason.setDisabled(false);
					reasonMandatory.setVisible(true);
				} else {
					isRiskLevelWarning = false;
					cmbRiskProfileReason.setDisabled(true);
					reasonMandatory.setVisible(false);
				}
				// The promo list is rebuilt with no saved id. A code still selected by label stays
				// selected if the new product offers it.
				getPromoCode(product.getProductId(), null);
				settlementaccountactivebalance.setVisible(false);
			} catch (DraritorException e) {
				logger.error(e.getMessage(), e);
			}
		}
	}

	/**
	 * Returns a serializable renderer that casts each model entry to FeeTier and passes it to
	 * renderDataRow, so the grid model must hold FeeTier objects.
	 */
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -8861409512359629485L;

			public void render(Row row, Object data) throws Exception {
				UTSubscriptionResubmitTransactionDetailComposer.this.renderDataRow(row, (FeeTier) data);
			}
		};
	}

	/**
	 * Adds two cells per tier: the upper bound and the rate. A base type of 0 shows the amount
	 * bound with the decimal format; any other base type shows the period bound with the integer
	 * format. The last tier gets a ">" prefix. The rate is a fraction multiplied by 100, so 0.015
	 * is formatted as 1.5.
	 */
	private void renderDataRow(Row row, FeeTier feeTier) throws DraritorException {
		short baseType = feeTier.getBaseType();
		if (baseType == 0) {
			if (feeTier.getLastTierFlag().shortValue() == BooleanStatus.Yes.getCode())
				new Label("> " + numberFormatDecimal.format(feeTier.getUpperBoundAmount()))
				.setParent(row);
			else
				new Label(numberFormatDecimal.format(feeTier.getUpperBoundAmount()))
				.setParent(row);
		} else {
			if (feeTier.getLastTierFlag().shortValue() == BooleanStatus.Yes.getCode())
				new Label(">" + numberFormatInteger.format(feeTier.getUpperBoundPeriod()))
				.setParent(row);
			else
				new Label(numberFormatInteger.format(feeTier.getUpperBoundPeriod()))
				.setParent(row);
		}
		new Label(numberFormatPercentage.format(feeTier.getFeeRate().multiply(ONE_HUNDREDS)))
		.setParent(row);
	}

	/**
	 * The fee tier and the promo codes both depend on the amount, so an amount edit reruns the
	 * fee-type handler and rebuilds the promo list. Edits are ignored until both a product and an
	 * amount exist.
	 */
	public void onChange$txtTransactionAmount() throws DraritorException {
		if (selectedProductId != null && this.txtTransactionAmount.getValue() != null) {
			onCheck$rgrFeeType();
			getPromoCode(selectedProductId, null);
		}
	}

	/**
	 * A calculation-type change only moves the fee between on top of and inside the amount, so
	 * only the totals are recomputed.
	 */
	public void onCheck$rgrCalculationType() {
		countAmounts();
	}

	/**
	 * Enables only the input that matches the fee type, then recomputes totals. For the set-up fee
	 * (index 0) it first looks up the tier for the current amount. In unit mode the units are
	 * converted with lastNAV first, so 100 units at a NAV of 1,250 are looked up as 125,000. With
	 * no matching tier, the rate becomes zero and the structure id null. A lookup failure is
	 * logged and the totals are then not recomputed.
	 */
	public void onCheck$rgrFeeType() {
		int index = this.rgrFeeType.getSelectedIndex();

		if (index == 1) {
			this.txtPercentage.setDisabled(false);
			this.txtAmount.setDisabled(true);
			countAmounts();
		} else if (index == 2) {
			this.txtAmount.setDisabled(false);
			this.txtPercentage.setDisabled(true);
			countAmounts();
		} else {
			this.txtAmount.setDisabled(true);
			this.txtPercentage.setDisabled(true);
			if ((selectedProductId != null) && (this.txtTransactionAmount.getValue() != null)) {
				TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
				try {
					FeeTierExt feeTier = null;
					int subsType = this.rgrSubscriptionType.getSelectedIndex();
					if (subsType == 0) {
						feeTier = transactionEngine.getFeeRateByAmount(
								this.selectedProductId,
								this.txtTransactionAmount.getValue(),
								FeeType.SUBS.getCode(),
								transactionDate
								);
					} else {
						// Without a NAV there is nothing to convert, so feeTier stays null and the
						// rate falls back to zero.
						if (lastNAV != null) {
							feeTier = transactionEngine.getFeeRateByAmount(
									this.selectedProductId,
									this.txtTransactionAmount.getValue().multiply(
											lastNAV
											),
									FeeType.SUBS.getCode(),
									transactionDate
									);
						}
					}
					if (feeTier != null) {
						this.feeRateByAmount = feeTier.getFeeRate();
						this.feeStructureId = feeTier.getFeeStructureId();
					} else {
						this.feeRateByAmount = BigDecimal.ZERO;
						this.feeStructureId = null;
					}
					countAmounts();
				} catch (Exception ex) {
					logger.error(ex.getMessage(), ex);
				}
			}
		}
	}

	/**
	 * Recomputes totals after a percentage edit. The range rules on the value are enforced in
	 * validate.
	 */
	public void onChange$txtPercentage() {
		if ((this.txtPercentage.getValue() != null) && (
				(this.txtPercentage.getValue().compareTo(new BigDecimal("0")) != -1) || (this.txtPercentage.getValue().compareTo(ONE_HUNDREDS) != 1)))
			countAmounts();
	}

	/**
	 * Recomputes totals after a fixed-fee edit. The range rules on the value are enforced in
	 * validate.
	 */
	public void onChange$txtAmount() {
		if ((this.txtAmount.getValue() != null) && (
				(this.txtAmount.getValue().compareTo(new BigDecimal("0")) != -1) || (this.txtAmount.getValue().compareTo(this.txtTransactionAmount.getValue()) != 1)))
			countAmounts();
	}

	/**
	 * Recomputes fee, tax, subscription and paid amounts from the radios, the amount box and
	 * lastNAV, using the product's amount and unit scales and rounding modes. The amount side is
	 * the base for every fee type; in unit mode it is units times lastNAV. Nothing is written when
	 * no product is selected, or when the amount cannot be derived, such as in unit mode without a
	 * NAV.
	 */
	public void countAmounts() {
		if (selectedProduct != null) {
			ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");

			short indexCalcType;
			if (this.rgrCalculationType.getSelectedIndex() == 0) {
				indexCalcType = AppliedCalculationType.NET.getCode();
			} else {
				indexCalcType = AppliedCalculationType.GROSS.getCode();
			}

			short indexFeetype;
			if (this.rgrFeeType.getSelectedIndex() == 0) {
				indexFeetype = AppliedFeeType.FEE_SETUP.getCode();
			} else if (this.rgrFeeType.getSelectedIndex() == 1) {
				indexFeetype = AppliedFeeType.PERCENTAGE.getCode();
			} else {
				indexFeetype = AppliedFeeType.AMOUNT.getCode();
			}

			short indexSubsType;
			if (this.rgrSubscriptionType.getSelectedIndex() == 0) {
				indexSubsType = SubscriptionType.AMOUNT.getCode();
			} else {
				indexSubsType = SubscriptionType.UNIT.getCode();
			}

			BigDecimal transactionAmount = null;
			BigDecimal transactionUnit = null;
			BigDecimal feeAmount = new BigDecimal("0");

			int productAmountScale = selectedProduct.getAmountDecimal().shortValue();
			RoundingMode roundingModeAmount = FormatterUtil.getRoundingMode(selectedProduct.getAmountRounding());

			int productUnitScale = selectedProduct.getUnitDecimal().shortValue();
			RoundingMode roundingModeUnit = FormatterUtil.getRoundingMode(selectedProduct.getUnitRounding());

			if (SubscriptionType.AMOUNT.getCode() == indexSubsType) {
				transactionAmount = this.txtTransactionAmount.getValue();

				if ((transactionAmount != null) && (lastNAV != null))
					transactionUnit = transactionAmount.divide(lastNAV, productUnitScale, roundingModeUnit);
			} else if (SubscriptionType.UNIT.getCode() == indexSubsType) {
				transactionUnit = this.txtTransactionAmount.getValue();

				if ((transactionUnit != null) && (lastNAV != null))
					transactionAmount = transactionUnit.multiply(lastNAV).setScale(productAmountScale, roundingModeAmount);
			}

			if (transactionAmount != null) {
				if (indexCalcType == AppliedCalculationType.NET.getCode()) {
					// Nett puts the fee on top. For example, 1,000,000 at a set-up rate of 0.01
					// gives a fee of 10,000.00, a subscription amount of 1,000,000.00 and a paid
					// amount of 1,010,000.00. A percentage of 1.5 gives a fee of 15,000.00, and a
					// fixed amount is only rescaled. When the chosen input is empty, the fee stays
					// 0.
					if ((indexFeetype == AppliedFeeType.FEE_SETUP.getCode()) && (feeRateByAmount != null)) {
						feeAmount = transactionAmount.multiply(feeRateByAmount).setScale(productAmountScale, roundingModeAmount);
					} else if ((indexFeetype == AppliedFeeType.PERCENTAGE.getCode()) && (this.txtPercentage.getValue() != null)) {
						BigDecimal percentage = this.txtPercentage.getValue();
						feeAmount = transactionAmount.multiply(percentage).divide(ONE_HUNDREDS, productAmountScale, roundingModeAmount);
					} else if ((indexFeetype == AppliedFeeType.AMOUNT.getCode()) && (this.txtAmount.getValue() != null)) {
						feeAmount = this.txtAmount.getValue().setScale(productAmountScale, roundingModeAmount);
					}
					this.txtFeeAmount.setValue(feeAmount);
					// Tax is a percent of the fee, so a fee of 10,000 with a tax rate of 10 gives
					// 1,000.00. The tax-rate box must hold a value at this point.
					this.txtTaxAmount.setValue(feeAmount.multiply(this.txtTaxRate.getValue()).divide(ONE_HUNDREDS, productAmountScale, roundingModeAmount));

					this.txtSubscriptionAmount.setValue(transactionAmount.setScale(productAmountScale, roundingModeAmount));
					this.txtPaidAmount.setValue(transactionAmount.add(feeAmount).setScale(productAmountScale, roundingModeAmount));
				} else if (indexCalcType == AppliedCalculationType.GROSS.getCode()){
					// Gross takes the fee out of the entered amount: with rate r the fee is amount
					// × r / (1 + r). At two decimals and half-up rounding, 1,000,000 at 0.01 gives
					// a fee of 9,900.99, a subscription amount of 990,099.01 and a paid amount of
					// 1,000,000.00. A percentage p uses amount × p / (p + 100), which gives the
					// same result for p = 1.
					if ((indexFeetype == AppliedFeeType.FEE_SETUP.getCode()) && (feeRateByAmount != null)) {
						feeAmount = transactionAmount.multiply(feeRateByAmount).divide(feeRateByAmount.add(BigDecimal.ONE), productAmountScale,
								roundingModeAmount);
					}
					else if ((indexFeetype == AppliedFeeType.PERCENTAGE.getCode()) && (this.txtPercentage.getValue() != null)) {
						BigDecimal percentage = this.txtPercentage.getValue();
						feeAmount = transactionAmount.multiply(percentage).divide(percentage.add(ONE_HUNDREDS), productAmountScale,
								roundingModeAmount);
					} else if ((indexFeetype == AppliedFeeType.AMOUNT.getCode()) && (this.txtAmount.getValue() != null)) {
						feeAmount = this.txtAmount.getValue().setScale(productAmountScale, roundingModeAmount);
					}
					this.txtFeeAmount.setValue(feeAmount);
					this.txtTaxAmount.setValue(feeAmount.multiply(this.txtTaxRate.getValue()).divide(ONE_HUNDREDS, productAmountScale,
							roundingModeAmount));

					this.txtSubscriptionAmount.setValue(transactionAmount.subtract(feeAmount).setScale(productAmountScale, roundingModeAmount));
					this.txtPaidAmount.setValue(transactionAmount.setScale(productAmountScale, roundingModeAmount));
				}
			}
		}
	}

	/**
	 * Checks the form and returns false if any rule fails, showing the matching error labels.
	 * refresh runs first and hides every error, so only the current failures remain visible.
	 * Product and amount are checked first, and the remaining checks run only once a product id is
	 * known. Lookup failures in the limit, max-unit, per-year and investor checks are logged and
	 * do not fail validation by themselves.
	 */
	public boolean validate() throws DraritorException {
		boolean check = true;
		ProductEngine productEngine = (ProductEngine) ContextHelper.getApplicationContext().getBean("utProductEngine");

		refresh();

		if (ComponentValidation.isEmptyTextbox(txtProductName, errProductName))
			check = false;
		else if (selectedProductId == null) {
			errInvalidProductName.setVisible(true);
			check = false;
		} else {
			if (ComponentValidation.isEmptyDecimalbox(txtTransactionAmount, errTransactionAmount)) {
				check = false;
			} else {
				TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
				UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
				try {
					Customer customer = utReferenceLookupEngine.getCustomerById(UUID.fromString(arg.get("customerID").toString()));
					// Units already held in the investment account decide whether this counts as a
					// first subscription or a top-up.
					BigDecimal currentUnit = transactionEngine.getAvailableUnit(UUID.fromString(arg.get("invAccountID").toString()), selectedProductId, selectedProduct.getLastPriceDate());
					BigDecimal minSubsAmount = null;
					BigDecimal maxSubsAmount = null;

					// A customer holding a non-zero unit count is topping up and gets the top-up
					// minimum and maximum. Otherwise the first-subscription limits apply, with the
					// employee minimum used for an employment status of -1.
					if (customer.getEmployementStatus() != null && customer.getEmployementStatus().shortValue() == -1) {
						if (currentUnit != null && currentUnit.compareTo(BigDecimal.ZERO) != 0)
							minSubsAmount = selectedProduct.getMinSubscriptionTopup();
						else
							minSubsAmount = selectedProduct.getMinEmployeeSubsAmount();
					}
					else {
						if (currentUnit != null && currentUnit.compareTo(BigDecimal.ZERO) != 0)
							minSubsAmount = selectedProduct.getMinSubscriptionTopup();
						else
							minSubsAmount = selectedProduct.getMinSubscriptionAmount();
					}

					if (currentUnit != null && currentUnit.compareTo(BigDecimal.ZERO) != 0)
						maxSubsAmount = selectedProduct.getMaxSubscriptionTopup();
					else
						maxSubsAmount = selectedProduct.getMaxSubscriptionAmount();

					// The limits are checked against txtSubscriptionAmount. In gross mode this is
					// the amount after the fee, not the amount entered.
					if (this.txtSubscriptionAmount.getValue().compareTo(minSubsAmount) < 0) {
						errTransactionAmountValue.setValue(CommonFns.getLabel("msg.ut.subscription.create.trxamountminexceeded", new Object[] { minSubsAmount }));
						errTransactionAmountValue.setVisible(true);
						check = false;
					} else if (this.txtSubscriptionAmount.getValue().compareTo(maxSubsAmount) > 0) {
						errTransactionAmountValue.setValue(CommonFns.getLabel("msg.ut.subscription.create.trxamountmaxexceeded", new Object[] { maxSubsAmount }));
						errTransactionAmountValue.setVisible(true);
						check = false;
					}

					// Check Product Max Unit
					if (!transactionEngine.checkMaxUnit(selectedProductId, UUID.fromString(arg.get("invAccountID").toString()))) {
						errProductMaxUnit.setVisible(true);
						check = false;
					} else {
						errProductMaxUnit.setVisible(false);
					}

					// Check Product Max Transaction per Year
					if (!transactionEngine.checkMaxTransactionPerYear(TrxType.SUBSCRIPTION.getCode(), selectedProductId, UUID.fromString(arg.get("customerID").toString()))) {
						errMaxTrxPerYear.setVisible(true);
						check = false;
					} else {
						errMaxTrxPerYear.setVisible(false);
					}
				} catch (DraritorException e) {
					logger.error(e.getMessage(), e);
				}

				logger.debug("=====================quota validation start===================");
				logger.debug("is cpf product: " + (selectedProduct.getOfferPeriodFlag().shortValue() == BooleanStatus.Yes.getCode()));
				// For offer-period products, the entered amount plus the quota already used must
				// not exceed the quota. With a quota of 10,000,000 and 9,500,000 used, an entry of
				// 600,000 fails and 500,000 passes. The quota error hides the balance error.
				if (selectedProduct.getOfferPeriodFlag().shortValue() == BooleanStatus.Yes.getCode()) {
					logger.debug("validating quota");
					logger.debug("productQuota prop: " + productQuota);
					// The quota is fetched once and cached in productQuota. Later validations
					// reuse it unless its quota amount is null or another product was picked.
					if (productQuota == null || (productQuota != null && productQuota.getSubsQuotaAmount() == null)) {
						try {
							productQuota = productEngine.searchCorrespondentSubsAmountQuotaByProductIdAndBranchId(selectedProductId,
									UUID.fromString(lblBranchId.getValue()));
						} catch (Exception e) {
							logger.error(e.getMessage(), e);
						}
					}
					if (productQuota != null) {
						logger.debug("used quota: " + productQuota.getCurrSubsAmount());
						logger.debug("subs amount: " + txtTransactionAmount.getValue());
						logger.debug("comparison: " + productQuota.getSubsQuotaAmount().compareTo(txtTransactionAmount.getValue().add(productQuota.getCurrSubsAmount())));
						if (productQuota.getSubsQuotaAmount().compareTo(txtTransactionAmount.getValue().add(productQuota.getCurrSubsAmount())) < 0) {
							logger.debug("errOutOfQuota.setVisible(true)");
							errOutOfQuota.setVisible(true);
							errBalanceInsufficient.setVisible(false);
							check = false;
						}
					}
				}
				logger.debug("=====================quota validation end===================");

				// A settlement account is required before the balance check runs. valFundSource
				// defaults to timeDepositCategoryId when no fund source is selected. For
				// offer-period products, the balance check is skipped when the fund-source label
				// is "Others" or the please-select text, compared case-insensitively; other
				// products always get the check.
				if (ComponentValidation.isEmptyCombobox(this.cmbSettlementAccount, this.errPaymentType)) {
					check = false;
				} else {

					String lblFundSource = lblPleaseSelect;
					Object valFundSource = timeDepositCategoryId;
					
					if (ComponentValidation.isSelected(cmbFundSource)) {
						lblFundSource = this.cmbFundSource.getSelectedItem().getLabel();
						valFundSource = this.cmbFundSource.getSelectedItem().getValue();
					}

					List<String> excludedLabelList = new ArrayList<String>();
					excludedLabelList.add("Others".toLowerCase());
					excludedLabelList.add(lblPleaseSelect.toLowerCase());

					if (selectedProduct.getOfferPeriodFlag().shortValue() == BooleanStatus.Yes.getCode()) {
						if (!excludedLabelList.contains(lblFundSource.toLowerCase())) {
							check = isActiveBalanceSufficient(valFundSource, check);	
						} 						
					} else {
						check = isActiveBalanceSufficient(valFundSource, check);
					}
				}
			}

			// Both calculation type and subscription type need a selected radio.
			if (ComponentValidation.isEmptyRadio(this.rgrCalculationType, this.errCalculationType)) {
				check = false;
			}
			if (ComponentValidation.isEmptyRadio(this.rgrSubscriptionType, this.errSubscriptionType)) {
				check = false;
			}

			// Special fee limits apply only when the product has a special subscription fee tier
			// with a calculation type. A percentage entry must lie within 0 to 100 and must not
			// exceed the special rate. When the special fee is an amount instead, the cap is first
			// converted to a percent of the transaction amount.
			FeeTier feeTier = productEngine.selectFeeTierByProductId(selectedProductId, FeeType.SUBS_SPECIAL.getCode());
			if (feeTier != null && feeTier.getCalculationType() != null) {
				if (rgrFeeType.getSelectedIndex() == 1) {
					BigDecimal feeRate = productEngine.selectFeeRateForSubSpecialByProductId(txtTransactionAmount.getValue(), selectedProductId);

					errPercentage.setValue(CommonFns.getLabel("lbl.ut.product.transaction.fee.percentage"));
					if (ComponentValidation.isEmptyDecimalbox(this.txtPercentage, this.errPercentage)) {
						check = false;
					} else {
						if ((txtPercentage.getValue().compareTo(BigDecimal.ZERO)) == -1 || (txtPercentage.getValue().compareTo(ONE_HUNDREDS)) == 1) {
							errPercentageValue.setVisible(true);
							check = false;
						}
						if (feeRate != null && feeTier.getCalculationType().equals(FeeCalculationType.PERCENTAGE.getCode())) {
							if (txtPercentage.getValue().compareTo(feeRate) > 0) {
								String value = feeRate.toString();
								errInvalidFeeSpecialRate.setValue(CommonFns.getLabel("lbl.ut.product.transaction.fee.amount.mismatch", new Object[] { value }));
								errInvalidFeeSpecialRate.setVisible(true);
								check = false;
							}
						} else {
							BigDecimal feeAmount = productEngine.selectFeeAmountForSubSpecialByProductId(txtTransactionAmount.getValue(), selectedProductId);
							if (feeAmount != null && feeTier.getCalculationType().equals(FeeCalculationType.AMOUNT.getCode())) {
								// An amount-based special fee is converted to a percentage of the
								// transaction amount before comparing. For example 15,000 on
								// 1,000,000 gives 1.50.
								BigDecimal valueCheck = specialFeeConverter(feeAmount, txtTransactionAmount.getValue(), false);
								if (txtPercentage.getValue().compareTo(valueCheck) > 0 ) {
									check = false;
									String value = valueCheck.toString();
									errPercentageValue.setValue(CommonFns.getLabel("lbl.ut.product.transaction.fee.amount.mismatch", new Object[] { value }));
									errPercentageValue.setVisible(true);
								}
							}
						}
					}
				} else if (rgrFeeType.getSelectedIndex() == 2) {
					// A fixed fee entry must be non-negative, no higher than the subscription
					// amount, and no higher than the special fee amount. When the special fee is a
					// rate instead, the rate is converted to an amount first.
					BigDecimal feeAmount = productEngine.selectFeeAmountForSubSpecialByProductId(txtTransactionAmount.getValue(), selectedProductId);

					errAmount.setValue(CommonFns.getLabel("lbl.ut.product.transaction.fee.amount"));
					if (ComponentValidation.isEmptyDecimalbox(this.txtAmount, this.errAmount)) {
						check = false;
					} else {
						if (txtAmount.getValue().compareTo(BigDecimal.ZERO) == -1 || txtAmount.getValue().compareTo(txtSubscriptionAmount.getValue()) == 1) {
							errAmountValue.setValue(CommonFns.getLabel("lbl.ut.product.transaction.fee.amount"));
							errAmountValue.setVisible(true);
							check = false;
						}
						if (feeAmount != null && feeTier.getCalculationType().equals(FeeCalculationType.AMOUNT.getCode())) {
							if (txtAmount.getValue().compareTo(feeAmount) > 0) {
								String value = feeAmount.toString();
								errInvalidFeeSpecialAmount.setValue(CommonFns.getLabel("lbl.ut.product.transaction.fee.amount.mismatch", new Object[] { value }));
								errInvalidFeeSpecialAmount.setVisible(true);
								check = false;
							}
						} else {
							BigDecimal feeRate = productEngine.selectFeeRateForSubSpecialByProductId(txtTransactionAmount.getValue(), selectedProductId);
							if (feeRate != null && feeTier.getCalculationType().equals(FeeCalculationType.PERCENTAGE.getCode())) {

								// Turns the special rate into an amount on the transaction amount,
								// so a rate of 1.5 on 1,000,000 caps the fee at 15,000.00.
								BigDecimal valueCheck = specialFeeConverter(feeRate, txtTransactionAmount.getValue(), true);
								if (txtAmount.getValue().compareTo(valueCheck) > 0) {
										check = false;
										String value = valueCheck.toString();
										errAmountValue.setValue(CommonFns.getLabel("lbl.ut.product.transaction.fee.amount.mismatch", new Object[] { value }));
										errAmountValue.setVisible(true);
								}
							}
						}
					}
				}
			}


			// A fund source is required, and a source labelled "Transfer" also requires the bank
			// transfer name.
			if (ComponentValidation.isEmptyCombobox(this.cmbFundSource, this.errFundSource)) {
				check = false;
			} else if (this.cmbFundSource.getSelectedItem().getLabel().equalsIgnoreCase("Transfer")) {
				if (ComponentValidation.isEmptyTextbox(this.txtBankTransferName, this.errBankTransferName))
					check = false;
			}

			// Offer-period products cap their number of distinct investors. Once the investor
			// count reaches the maximum, only customers who have invested in the product before
			// may subscribe.
			if (selectedProduct.getOfferPeriodFlag().shortValue() == BooleanStatus.Yes.getCode()) {
				TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
				try {
					Long maxInvestor = selectedProduct.getMaxInvestor();

					Long currentInvestor = transactionEngine.getTotalInvestor(selectedProduct.getProductId());
					if (currentInvestor.compareTo(maxInvestor) >= 0) {
						if (!transactionEngine.hasInvestBefore(selectedProduct.getProductId(), (UUID) arg.get("customerID"))) {
							check = false;
							errMaxInvestor.setVisible(true);
						} else {
							errMaxInvestor.setVisible(false);
						}
					} else {
						errMaxInvestor.setVisible(false);
					}
				} catch (DraritorException e) {
					logger.error(e.getMessage(), e);
				}
			}

			// When the product warns on risk level, a reason is required, and the "OTHERS" reason
			// also needs free text.
			if (isRiskLevelWarning) {
				if (ComponentValidation.isEmptyCombobox(this.cmbRiskProfileReason, this.errReasonMandatory)) {
					check = false;
				} else if (this.cmbRiskProfileReason.getSelectedItem().getLabel().equalsIgnoreCase("OTHERS")) {
					if (ComponentValidation.isEmptyTextbox(this.txtReason, this.errReasonOthersMandatory))
						check = false;
				}
			}
		}
		return check;
	}

	/**
	 * Compares the paid amount with an available balance. It returns false and shows the balance
	 * error when the paid amount is higher; otherwise it returns check unchanged. The balance is
	 * that of the selected settlement account, found through its account number, unless the
	 * selected fund source carries timeDepositCategoryId. In that case the deposit account named
	 * by the fund-source label is used instead. An account missing from its map counts as a zero
	 * balance.
	 */
	private boolean isActiveBalanceSufficient(Object valFundSource, boolean check) throws DraritorException {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		SettlementAccount settlementAccount = referenceLookupEngine.getSettlementAccountById((UUID) cmbSettlementAccount.getSelectedItem().getValue());
		String selectedStlAccountNo = settlementAccount.getStlAccountNo();
		NcbsAccountInfo ncbsAccountInfo;
		ncbsAccountInfo = settlementAccountFromNcbs.get(selectedStlAccountNo);

		if(ComponentValidation.isSelected(cmbFundSource) && valFundSource.equals(timeDepositCategoryId)) {
			selectedStlAccountNo = cmbFundSource.getSelectedItem().getLabel();
			ncbsAccountInfo = timeDepositAccountFromNcbs.get(selectedStlAccountNo);
		}

		BigDecimal activeBalance = ncbsAccountInfo == null ? BigDecimal.ZERO : ncbsAccountInfo.getBalance();
		if (txtPaidAmount.getValue().compareTo(activeBalance) > 0) {
			errBalanceInsufficient.setValue(CommonFns.getLabel("msg.ut.subscription.create.balanceinsufficient"));
			errBalanceInsufficient.setVisible(true);
			errOutOfQuota.setVisible(false);
			check = false;
		}
		return check;
	}

	/**
	 * Shows the bank-transfer marker for a "Transfer" source. For a deposit item other than please
	 * select, it shows that deposit's balance, zero when unknown, and hides the settlement balance
	 * and fund-source error. In every other case, both balance labels end up hidden.
	 */
	public void onSelect$cmbFundSource() {
		banktransfernamemandatory.setVisible(false);
		if (cmbFundSource.getSelectedIndex() != -1 ) {
			if (cmbFundSource.getSelectedItem().getLabel().equalsIgnoreCase("Transfer")) {
				banktransfernamemandatory.setVisible(true);
			}

			Object valFundSource = timeDepositCategoryId;
			if (ComponentValidation.isSelected(cmbFundSource)) {
				valFundSource = cmbFundSource.getSelectedItem().getValue();
			}

			if (valFundSource.equals(timeDepositCategoryId)  && !lblPleaseSelect.equalsIgnoreCase(cmbFundSource.getSelectedItem().getLabel())) {
				String selectedAccount = cmbFundSource.getSelectedItem().getLabel();
				NcbsAccountInfo ncbsAccountInfo = timeDepositAccountFromNcbs.get(selectedAccount);
				BigDecimal activeBalance = ncbsAccountInfo == null ? BigDecimal.ZERO : ncbsAccountInfo.getBalance();
				String balanceFormated = StringUtil.formatAmountWithCurrency(activeBalance, lblCurrency.getValue());
				settlementaccountactivebalance.setVisible(false);
				fundSourceTimeDepositActiveBalance.setVisible(true);
				errFundSource.setVisible(false);
				fundSourceTimeDepositActiveBalance.setValue(CommonFns.getLabel("msg.ut.subscription.create.activebalanceinfo",new Object[]{"time deposit", balanceFormated}));
			} else {
				fundSourceTimeDepositActiveBalance.setVisible(false);
				if (ComponentValidation.isSelected(cmbSettlementAccount)) {
					settlementaccountactivebalance.setVisible(true);
				}
				settlementaccountactivebalance.setVisible(false);
			}

		}
	}

	/**
	 * Hides every error label that validate can show, so a new validation run starts with no
	 * errors visible.
	 */
	public void refresh() {
		errProductName.setVisible(false);
		errInvalidProductName.setVisible(false);
		errTransactionAmount.setVisible(false);
		errTransactionAmountValue.setVisible(false);
		errCalculationType.setVisible(false);
		errFundSource.setVisible(false);
		errBankTransferName.setVisible(false);
		errPaymentType.setVisible(false);
		errPercentage.setVisible(false);
		errPercentageValue.setVisible(false);
		errAmount.setVisible(false);
		errAmountValue.setVisible(false);
		errMaxInvestor.setVisible(false);
		errMaxTrxPerYear.setVisible(false);
		errProductMaxUnit.setVisible(false);
		errSubscriptionType.setVisible(false);
		errReasonMandatory.setVisible(false);
		errReasonOthersMandatory.setVisible(false);
		errOutOfQuota.setVisible(false);
		errBalanceInsufficient.setVisible(false);
		errInvalidFeeSpecialRate.setVisible(false);
		errInvalidFeeSpecialAmount.setVisible(false);
	}

	/**
	 * A new date reprices the form: countNAV picks the NAV for that date, and countAmounts
	 * rebuilds the totals. A NAV failure is logged, and the totals are still computed with the
	 * previous lastNAV.
	 */
	void setTransactionDate(Date transactionDate) {
		this.transactionDate = transactionDate;
		if (selectedProduct != null) {
			try {
				countNAV();
			} catch (DraritorException e) {
				logger.error(e.getMessage(), e);
			}
			countAmounts();
		}
	}

	/**
	 * Reloads the subscription fee tiers for the current product and transaction date into the
	 * grid model. The row renderer already set stays in use, and failures are logged.
	 */
	public void populateFeeTier() {
		try {
			TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("UTTransactionEngine");

			List<FeeTier> listFeeTier = transactionEngine.getFeeRateByProduct(
					this.selectedProductId,
					FeeType.SUBS.getCode(),
					transactionDate
					);
			modelList = new ListModelList(listFeeTier);
			gridSubscriptionFee.setModel(modelList);
		} catch (DraritorException ex) {
			logger.error(ex.getMessage(), ex);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * The "OTHERS" reason unlocks the free-text box and shows its marker. Any other reason clears
	 * the box and locks it.
	 */
	public void onSelect$cmbRiskProfileReason() {
		if (this.cmbRiskProfileReason.getSelectedIndex() != -1) {
			if (this.cmbRiskProfileReason.getSelectedItem().getLabel().equalsIgnoreCase("OTHERS")) {
				this.txtReason.setDisabled(false);
				reasonOthersMandatory.setVisible(true);
			} else {
				this.txtReason.setDisabled(true);
				this.txtReason.setValue(null);
			}
		}
	}

	/**
	 * The "please select" item holds the string "0", so a non-UUID value hides the balance and
	 * returns. The settlement balance is shown only when the selected fund source is not a time
	 * deposit. With no fund source selected, the category defaults to timeDepositCategoryId and
	 * the balance stays hidden. A shown account must exist in settlementAccountFromNcbs.
	 */
	public void onSelect$cmbSettlementAccount() throws DraritorException{

		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		Object selectedValue = cmbSettlementAccount.getSelectedItem().getValue();
		if (!(selectedValue instanceof UUID)) {
			settlementaccountactivebalance.setVisible(false);
			return;
		}
		SettlementAccount settlementAccount = referenceLookupEngine.getSettlementAccountById((UUID) selectedValue);
		String selectedStlAccountNo = settlementAccount.getStlAccountNo();
		Object categoryId = timeDepositCategoryId;

		if (ComponentValidation.isSelected(cmbFundSource)) {
			categoryId = this.cmbFundSource.getSelectedItem().getValue();
		}

		if (lblPleaseSelect.equals(selectedStlAccountNo) || categoryId.equals(timeDepositCategoryId)) {
			settlementaccountactivebalance.setVisible(false);
		} else {
			NcbsAccountInfo ncbsAccountInfo = settlementAccountFromNcbs.get(selectedStlAccountNo);
			BigDecimal activeBalance = ncbsAccountInfo.getBalance();
			String balanceFormated = StringUtil.formatAmountWithCurrency(activeBalance, lblCurrency.getValue());
			fundSourceTimeDepositActiveBalance.setVisible(false);
			errPaymentType.setVisible(false);
			settlementaccountactivebalance.setVisible(true);
			settlementaccountactivebalance.setValue(CommonFns.getLabel("msg.ut.subscription.create.activebalanceinfo",new Object[]{"settlement", balanceFormated}));
		}

	}

	/**
	 * Rebuilds the promo combo from codes valid for a subscription of this product, customer,
	 * account and amount, on the transaction date or the current date when none is set. An item is
	 * selected when its id matches selectedPromoCodeId or its code matches the label selected
	 * before the rebuild, so an existing pick survives amount edits while it is still offered.
	 * Nothing changes while the amount box is empty.
	 */
	private void getPromoCode(UUID productId, UUID selectedPromoCodeId) throws DraritorException{
		if(this.txtTransactionAmount.getValue() != null) {
			PromoCodeEngine promoCodeEngine = (PromoCodeEngine) ContextHelper.getApplicationContext().getBean("promoCodeEngine");
			Short subsTrxType = TransactionTypePromoCode.SUB.getCode();
			Date todayDate = transactionDate ==  null ? new Date() : transactionDate;

			List<PromoCode> listPromoCode = promoCodeEngine.searchPromoCodeTrx(subsTrxType, todayDate, productId, (UUID) arg.get("customerID"),
					(UUID) arg.get("invAccountID"), txtTransactionAmount.getValue(), 0);
			String selectedPromoCode = CommonFns.getLabel("lbl.common.pleaseselect");
			if (ComponentValidation.isSelected(cmbPromoCode)) {
				selectedPromoCode = this.cmbPromoCode.getSelectedItem().getLabel();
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

				if( selectedPromoCodeId != null && selectedPromoCodeId.equals(promoCode.getPromoCodeId())) {
					listitem.setSelected(true);
				}

				if (!CommonFns.getLabel("lbl.common.pleaseselect").equals(selectedPromoCode) && promoCode.getPromoCode().equals(selectedPromoCode)) {
					listitem.setSelected(true);
				}

				listitem.setParent(cmbPromoCode);
			}
		}
	}

    /**
     * Converts a special fee between a percent and an amount of the transaction amount, at
     * productDecimal places with the product's amount rounding. With calculationType true, a
     * percent becomes an amount; with false, an amount becomes a percent. Failures are logged, and
     * result is returned as it stood when the failure occurred.
     */
    private BigDecimal specialFeeConverter(BigDecimal feeRate, BigDecimal amount, boolean calculationType) {
    	BigDecimal result = BigDecimal.ZERO;
    	try {
    		ProductEngine productEngine = (ProductEngine) ContextHelper.getApplicationContext().getBean("utProductEngine");
			Product product = productEngine.loadProductDetail(selectedProductId);
    		if (calculationType) {
    			result = feeRate.divide(ONE_HUNDREDS);
    			result = result.multiply(amount).setScale(productDecimal, Rounding.roundingFrom(product.getAmountRounding().shortValue()).getRoundingMode());
    		} else {
    			result = feeRate.multiply(ONE_HUNDREDS);
    			result = result.divide(amount, productDecimal, Rounding.roundingFrom(product.getAmountRounding().shortValue()).getRoundingMode());
    		}

			return result;
    	} catch (Exception e) {
    		logger.error(e.getMessage(), e);
    		return result;
    	}
    }
}
