/*
 * A ZK composer for one subscription line inside a larger subscription-create screen. The user
 * picks a unit trust product through a popup, enters an amount or a unit count, chooses a fee
 * mode, fund source and settlement account, and the composer derives NAV, fee, tax, subscription
 * and paid amounts and checks the line. Product choice arrives through doAfterSelectProduct, which
 * fills the labels, fee tiers, fund sources and settlement accounts, then runs countNAV and
 * countAmounts; later input events redo the tier lookup and countAmounts. NCBS account data is
 * held in maps keyed by account number and shared by the balance display handlers and
 * isActiveBalanceSufficient. validate sets error labels and returns a flag, and getArg packs the
 * line into a map; getArg expects a product, a transaction date and a settlement account to be
 * chosen.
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
import draritor.avantrade.foundation.model.constant.ScoreRiskRule;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.constant.TransactionTypePromoCode;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.NcbsAccountInfo;
import draritor.avantrade.foundation.model.domain.PromoCode;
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
import draritor.avantrade.ut.model.engine.FundPriceEngine;
import draritor.avantrade.ut.model.engine.ProductEngine;
import draritor.avantrade.ut.model.engine.TransactionEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.avantrade.ut.web.product.controller.UTTransactionSearchProductPopupCallerInterface;
import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.infinity.web.ui.TabbedDesktop;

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
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zk.ui.util.GenericForwardComposer;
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
 * ZK wires the private component fields by id and routes events to the onEvent$component methods
 * by name. The product popup calls back into this class through doAfterSelectProduct. The
 * inherited arg map supplies customerID, invAccountID and transactionDate from the code that
 * created the window.
 */
public class UTSubscriptionCreateTransactionDetailComposer extends GenericForwardComposer
        implements UTTransactionSearchProductPopupCallerInterface {

    private static final long serialVersionUID = 7430251552035659148L;

    /**
     * The window this composer controls. Its parent hosts the product popup, and onClick$hypRemove
     * detaches it from the page.
     */
    private Window winTransactionDetail;

    /**
     * Resource keys for the decimal patterns used by the per-instance formatters and by the tax
     * and percentage boxes.
     */
    private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
    private static final String PERCENT_FORMAT_PROPERTIES = "format.decimal.percent";
    private static final String INTEGER_FORMAT_PROPERTIES = "format.decimal.int";

    /**
     * Pattern for the due-date text that NCBS returns for a time deposit. A missing or unparsable
     * value makes the maturity fall back to the current moment.
     */
    private static final String TIME_DEPOSIT_DUE_DATE_FORMAT = "yyyyMMdd";

    /**
     * These formats are built per instance.
     */
    private final NumberFormat numberFormatDecimal = new DecimalFormat(
            ResourceHelper.getUtResource(NOMINAL_FORMAT_PROPERTIES));

    private final NumberFormat numberFormatPercentage = new DecimalFormat(
            ResourceHelper.getUtResource(PERCENT_FORMAT_PROPERTIES));

    private final NumberFormat numberFormatInteger = new DecimalFormat(
            ResourceHelper.getUtResource(INTEGER_FORMAT_PROPERTIES));

    /**
     * Converts between fractions and percents. Product tax rates and tier fee rates are fractions
     * such as 0.015, while the percentage and tax boxes hold percents such as 1.5.
     */
    private static final BigDecimal ONE_HUNDREDS = new BigDecimal(100);

    /**
     * Amount scale of the selected product, used by specialFeeConverter. It stays 2 until
     * doAfterSelectProduct copies the product's amount decimals.
     */
    private int productDecimal = 2;

    // Label
    private Label lblBranchId;
    private Label errBranchCode;

    private Label errInvalidFeeSpecialRate;
    private Label errInvalidFeeSpecialAmount;

    // Product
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
    private Label lblNAVasof;
    private Label lblNAVasofValue;

    /**
     * Product subscription limits copied for display. validate reads the limits from
     * selectedProduct directly, not from these fields.
     */
    private BigDecimal minSubAmount;
    private BigDecimal maxSubAmount;
    private BigDecimal minSubTopUp;
    private BigDecimal maxSubTopUp;

    // Fee Structures
    private Grid gridSubscriptionFee;
    private ListModelList modelList;
    private Label errSpecialFee;

    // Transaction Detail
    private Radiogroup rgrSubscriptionType;
    /**
     * Holds either a money amount or a unit count, depending on rgrSubscriptionType. Its format
     * switches between the product's amount decimals and unit decimals to match.
     */
    private Decimalbox txtTransactionAmount;
    private Label errTransactionAmount;
    private Label errTransactionAmountValue;
    private Label errOutOfQuota;
    /**
     * Offer NAV used to convert between amount and units. countNAV sets it and falls back to the
     * product's initial NAV when no fund price exists for the chosen date. It is null until a
     * product is chosen, and countAmounts and onCheck$rgrFeeType test for that.
     */
    private BigDecimal lastNAV;

    /**
     * Fee structure of the tier matched for the current amount. It is null when no tier matches,
     * and getArg then leaves feeStructureId out of the map.
     */
    private UUID feeStructureId;
    /**
     * Fractional fee rate of the matched tier, where 0.02 means 2 percent, used by the FEE_SETUP
     * fee mode. It is zero when no tier matches.
     */
    private BigDecimal feeRateByAmount;
    private Radiogroup rgrCalculationType;
    private Radio rdoNett;
    private Radio rdoGross;

    // Start Fields - Fee Calculation
    private Radiogroup rgrFeeType;

    private Decimalbox txtPercentage;

    private Decimalbox txtAmount;

    private Decimalbox txtFeeAmount;

    private Decimalbox txtTaxRate;

    private Decimalbox txtTaxAmount;

    private Decimalbox txtSubscriptionAmount;

    private Decimalbox txtPaidAmount;

    // End - Fee Calculation

    // Transfer From Product Relations
    List<LookupDetail> fundSourceLookUp = new ArrayList<>();

    /**
     * Item values are lookup ids. Every time deposit item uses timeDepositCategoryId as its value,
     * and its label is the deposit account number.
     */
    private Listbox cmbFundSource;

    private Label banktransfernamemandatory;
    private Textbox txtBankTransferName;

    /**
     * Each item value is the settlement account id. The label is the MCA number when the account
     * has one, otherwise the settlement account number.
     */
    private Listbox cmbSettlementAccount;

    // Errors
    private Label errProductName;
    private Label errInvalidProductName;
    private Label errMaxInvestor;
    private Label errProductMaxUnit;
    private Label errMaxTrxPerYear;
    private Label errCalculationType;

    private Label errSubscriptionType;

    private Label errFundSource;
    private Label errBankTransferName;
    private Label errPaymentType;

    private Label errPercentage;
    private Label errPercentageValue;
    private Label errAmount;
    private Label errAmountValue;

    /**
     * Becomes non-null once a product with an id is chosen. Most handlers do nothing while it is
     * null.
     */
    private UUID selectedProductId;

    private Product selectedProduct;

    private Label lblAdditionalNote;

    private Label lblProductRiskProfile;

    private Label lblDifferentRiskProfile;

    /**
     * Business date of the transaction, first read from the window's arg and replaceable through
     * setTransactionDate. It drives the fee tier lookups, the NAV date and the price date.
     */
    private Date transactionDate;

    /**
     * Value of the APPLICATION_TYPE system parameter. It chooses the NAV date rule in countNAV and
     * whether the subscription-type row is shown.
     */
    private short appType;

    private Row rowSubsType;
    private Row rowAdditionalNote;

    /**
     * Shown when the customer already has a subscription awaiting approval for the chosen product.
     */
    private Label errCheckExistingTransaction;

    /**
     * Set by doAfterSelectProduct when a pending subscription exists for this customer and
     * product. validate fails as long as it is true.
     */
    private boolean isTrxExisting = false;

    private Listbox cmbRiskProfileReason;

    private Textbox txtReason;

    private Label reasonMandatory;

    private Label errReasonMandatory;

    private Label reasonOthersMandatory;

    private Label errReasonOthersMandatory;

    private Label errBalanceInsufficient;

    /**
     * Balance text for the chosen settlement account. It is hidden whenever a time deposit balance
     * is shown instead.
     */
    private Label settlementaccountactivebalance;

    private Label errCommonError;

    private Listbox cmbPromoCode;

    /**
     * Subscription quota for the product and branch. validate fetches it when it or its quota
     * amount is missing and reuses it on later validations.
     */
    private ProductQuota productQuota;

    // risk profile change under development (risk rule 1)
    private boolean isRiskLevelWarning = false;

    /**
     * Reasons offered when the product raises a risk level warning. doAfterCompose fills it once
     * and copies it into cmbRiskProfileReason.
     */
    List<LookupDetail> riskProfileReason = new ArrayList<>();

    // NCBS integration
    Map<String, NcbsAccountInfo> settlementAccountFromNcbs = new HashMap<>();
    /**
     * Time deposits of the customer's CIF, keyed by account number, which is the same string used
     * as the fund source item label. It is filled only when an offer period product is chosen, and
     * the balance handlers read it.
     */
    Map<String, NcbsAccountInfo> timeDepositAccountFromNcbs = new HashMap<>();
    /**
     * Balance text for a chosen time deposit fund source. It is shown only while such an item is
     * selected.
     */
    private Label fundSourceTimeDepositActiveBalance;
    /**
     * Lookup id of the Time Deposit fund source. It never appears as a plain item; it is the value
     * shared by the per-deposit items. It is also the default category when no fund source is
     * selected.
     */
    private UUID timeDepositCategoryId;
    /**
     * Localized placeholder label. It is the label of each list's first item and also the marker
     * compared against to tell an empty choice from a real one.
     */
    private String lblPleaseSelect = CommonFns.getLabel("lbl.common.pleaseselect");
    /**
     * Account type per settlement account number, rebuilt for each chosen product and read by
     * getArg as accType. It holds only the accounts that passed the active-status and non-joint
     * filter.
     */
    private Map<String, String> ncbsAccType;

    // close end product fund source
    private String closeEndProductName;

    /**
     * Random id sent with every NCBS call from this window and written into logs and the error
     * dialog, so a failure can be matched to its request.
     */
    private final String traceRef = UUID.randomUUID().toString();

    /**
     * log.
     */
    private static final Logger logger = LogManager.getLogger(UTSubscriptionCreateTransactionDetailComposer.class);

    /**
     * Runs once when the window is built. It fills the fund source list, creates one radio per
     * subscription type with AMOUNT checked, applies the application type, loads the risk reasons
     * and fetches the customer's settlement accounts from NCBS. If that fetch fails, a dialog is
     * shown whose OK button closes the active window.
     */
    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);

        ReferenceLookupEngine referenceLookupEngine =
                (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");

        NcbsCifIntegration ncbsCifIntegration =
                (NcbsCifIntegration) ContextHelper.getApplicationContext().getBean("NcbsCifIntegration");
        // Stores this composer on the window under the controller attribute, the same lookup
        // onClick$hypRemove uses on its parent to reach the owning composer.
        comp.setAttribute("controller", this, false);
        winTransactionDetail = (Window) comp;

        transactionDate = (Date) arg.get("transactionDate");

        fundSourceLookUp = referenceLookupEngine.getLookupByCategory(LookupCategory.TRX_SOURCE_OF_FUNDS);

        // Time Deposit is matched by its display value, ignoring case. Its id is kept aside and no
        // plain item is made for it; doAfterSelectProduct later adds one item per eligible
        // deposit.
        for (LookupDetail fundSource : fundSourceLookUp) {
            if ("Time Deposit".equalsIgnoreCase(fundSource.getLookupValue())) {
                timeDepositCategoryId = fundSource.getLookupDtlId();
            } else {
                Listitem listitem = new Listitem();
                listitem.setValue(fundSource.getLookupDtlId());
                listitem.setLabel(fundSource.getLookupValue());
                listitem.setParent(cmbFundSource);
            }

        }

        // Applies the percent pattern to the tax rate and percentage boxes before any product is
        // known.
        initControl();

        for (SubscriptionType sType : SubscriptionType.values()) {
            Radio rdo = new Radio();
            rdo.setLabel(CommonFns.getLabel(sType.getLabel()));

            // select by default
            if (sType.getCode() == SubscriptionType.AMOUNT.getCode()) {
                rdo.setChecked(true);
            }
            rdo.setParent(rgrSubscriptionType);
        }

        // get application type
        SysParam sysParam = referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE);
        // The parameter text is parsed as a short. A value matching neither known type leaves the
        // row's visibility as the page defines it.
        appType = Short.valueOf(sysParam.getParamValue());
        if (appType == ApplicationType.SELLINGAGENT.getCode()) {
            rowSubsType.setVisible(false);
        } else if (appType == ApplicationType.CUSTODIAN.getCode()) {
            rowSubsType.setVisible(true);
        }

        txtBankTransferName.setValue(CommonFns.getLabel("lbl.ut.subscription.create.banktransfernamebdi"));
        riskProfileReason = referenceLookupEngine.getLookupByCategory(LookupCategory.HIGHER_RISK_PROFILE_REASONING);

        for (LookupDetail fundSource : riskProfileReason) {
            Listitem listitem = new Listitem();
            listitem.setValue(fundSource.getLookupDtlId());
            listitem.setLabel(fundSource.getLookupValue());
            listitem.setParent(cmbRiskProfileReason);
        }

        // The customer's bank CIF keys the NCBS lookup. The resulting map is keyed by account
        // number and is later matched to settlement accounts by their settlement account number.
        Customer customer = referenceLookupEngine.getCustomerById((UUID) arg.get("customerID"));
        String customerCif = customer.getCifBank();

        // NCBS integration: get all settlement account information
        try {
            settlementAccountFromNcbs = ncbsCifIntegration.getNcbsAccSumAndInfoByCif(customerCif,
                    SysParamId.TYPE_ID_MCA_DANAMON, traceRef);
        } catch (Exception e) {
            //show information dialog to user informing about the error
            logger.error("[{}] fail to get response from api: {}", traceRef, e.getMessage());
            String message = new StringBuilder("Error getting CIF and settlement account info from API: ")
                    .append(e.getMessage()).append(" [traceRef: ").append(traceRef).append("]").toString();
            showInformationDialogAndCancel(message);
        }

    }

    /**
     * Refreshes the promo codes offered for this product, amount, customer and investment account,
     * and keeps the earlier choice when a code with the same text is still offered. It does
     * nothing while the amount box is empty, and uses the current moment as the date when no
     * transaction date is set.
     */
    private void getPromoCode(UUID productId) throws DraritorException {
        if (txtTransactionAmount.getValue() != null) {
            PromoCodeEngine promoCodeEngine =
                    (PromoCodeEngine) ContextHelper.getApplicationContext().getBean("promoCodeEngine");
            Short subsTrxType = TransactionTypePromoCode.SUB.getCode();
            Date todayDate = transactionDate == null ? new Date() : transactionDate;
            List<PromoCode> listPromoCode = promoCodeEngine.searchPromoCodeTrx(subsTrxType, todayDate, productId,
                    (UUID) arg.get("customerID"), (UUID) arg.get("invAccountID"), txtTransactionAmount.getValue(), 0);

            // The earlier choice is remembered by its label before the list is cleared. The
            // placeholder label means there is nothing to restore.
            String selectedPromoCode = CommonFns.getLabel("lbl.common.pleaseselect");
            if (ComponentValidation.isSelected(cmbPromoCode)) {
                selectedPromoCode = cmbPromoCode.getSelectedItem().getLabel();
            }
            cmbPromoCode.getItems().clear();
            Listitem pleaseSelect = new Listitem();
            // The placeholder carries a string value, while real items carry promo code ids, which
            // getArg casts to UUID.
            pleaseSelect.setValue("0");
            pleaseSelect.setLabel(CommonFns.getLabel("lbl.common.pleaseselect"));
            pleaseSelect.setParent(cmbPromoCode);
            for (PromoCode promoCode : listPromoCode) {
                Listitem listitem = new Listitem();
                listitem.setValue(promoCode.getPromoCodeId());
                listitem.setLabel(promoCode.getPromoCode());
                if (!CommonFns.getLabel("lbl.common.pleaseselect").equals(selectedPromoCode)
                        && promoCode.getPromoCode().equals(selectedPromoCode)) {
                    listitem.setSelected(true);
                }
                listitem.setParent(cmbPromoCode);

            }
        }
    }

    /**
     * doAfterSelectProduct later gives the percentage box the product's amount pattern, replacing
     * this one.
     */
    private void initControl() {
        txtTaxRate.setFormat(ResourceHelper.getUtResource(PERCENT_FORMAT_PROPERTIES));
        txtPercentage.setFormat(ResourceHelper.getUtResource(PERCENT_FORMAT_PROPERTIES));
    }

    /**
     * Builds a new map of named values for this line: product data and labels, amount and units,
     * fee mode and fee results, fund source, settlement account, risk data, promo code, and the
     * trade and price dates. It needs a chosen product, a transaction date, a NAV and a selected
     * settlement account. Keys whose boxes are empty are left out.
     */
    public Map<String, Object> getArg() {
        BusinessUtil businessUtil = (BusinessUtil) ContextHelper.getApplicationContext().getBean("BusinessUtil");

        Map<String, Object> arg = new HashMap<>();

        // The label may be the MCA number, so it is mapped back to the settlement account number
        // that keys ncbsAccType. accType is null when the account is not in that map.
        String selectedStlAccountNo = cmbSettlementAccount.getSelectedItem().getLabel();
        selectedStlAccountNo = getSettlementAccountRealNumber(selectedStlAccountNo);
        arg.put("accType", ncbsAccType.get(selectedStlAccountNo));

        arg.put("lblNAVasof", lblNAVasof.getValue());
        arg.put("lblNAVasofValue", lblNAVasofValue.getValue());
        arg.put("productID", selectedProductId);
        arg.put("product", selectedProduct);
        arg.put("txtProductName", txtProductName.getValue());


        // close end product
        arg.put("closeEndProductName", closeEndProductName);

        // Start - Product lookup
        String currency = "";
        currency = "";
        if (lblCurrency.getValue() != null) {
            currency = lblCurrency.getValue();
        }
        arg.put("currency", currency);
        arg.put("investmentManager", lblInvestmentManager.getValue());
        arg.put("UTCategory", lblUTCategory.getValue());
        arg.put("productCategory", lblProductCategory.getValue());
        arg.put("minSubAmount", lblMinSubAmount.getValue());
        arg.put("maxSubAmount", lblMaxSubAmount.getValue());
        arg.put("minSubTopUp", lblMinSubTopUp.getValue());
        arg.put("maxSubTopUp", lblMaxSubTopUp.getValue());

        // End - Product lookup

        arg.put("modelList", modelList);
        arg.put("gridSubscriptionFee", gridSubscriptionFee);

        // Start - Transaction Detail
        arg.put("rgrCalculationType", rgrCalculationType.getSelectedItem().getLabel());
        if (rgrCalculationType.getSelectedIndex() == 0) {
            arg.put("calculationType", AppliedCalculationType.NET.getCode());
        } else {
            arg.put("calculationType", AppliedCalculationType.GROSS.getCode());
        }

        arg.put("rgrSubscriptionType", rgrSubscriptionType.getSelectedItem().getLabel());
        if (rgrSubscriptionType.getSelectedIndex() == 0) {
            arg.put("subscriptionType", SubscriptionType.AMOUNT.getCode());

            if (txtTransactionAmount.getValue() != null) {
                arg.put("txtTransactionAmount", txtTransactionAmount.getValue());
                int decimalUnit = selectedProduct.getUnitDecimal().shortValue();
                RoundingMode roundUnit = FormatterUtil.getRoundingMode(selectedProduct.getUnitRounding());
                // Converts the amount to units at the product's unit scale and rounding. For
                // example, 1,000,000 at a NAV of 1,250.5 with 4 unit decimals gives 799.6801.
                BigDecimal unit = txtTransactionAmount.getValue().divide(lastNAV, decimalUnit, roundUnit);

                arg.put("txtTransactionUnit", unit);
            }
        } else {
            arg.put("subscriptionType", SubscriptionType.UNIT.getCode());

            if (txtTransactionAmount.getValue() != null) {
                arg.put("txtTransactionUnit", txtTransactionAmount.getValue());
                int decimalAmount = selectedProduct.getAmountDecimal().shortValue();
                RoundingMode roundAmount = FormatterUtil.getRoundingMode(selectedProduct.getAmountRounding());
                // Converts units to an amount at the product's amount scale. For example, 100
                // units at a NAV of 1,250.5 with 2 decimals give 125050.00.
                BigDecimal amount = txtTransactionAmount.getValue().multiply(lastNAV).setScale(decimalAmount,
                        roundAmount);

                arg.put("txtTransactionAmount", amount);
            }
        }

        int index = rgrFeeType.getSelectedIndex();
        arg.put("rgrFeeType", index);

        // Index 0 uses the tier rate, 1 a typed percentage and 2 a typed amount. The unused typed
        // value is sent as zero, and each of the three modes sends the tier rate as
        // originalFeeRate.
        if (index == 0) {
            arg.put("appliedFeeType", AppliedFeeType.FEE_SETUP.getCode());
            arg.put("originalFeeRate", feeRateByAmount);
            arg.put("txtPercentage", BigDecimal.ZERO);
            arg.put("txtAmount", BigDecimal.ZERO);
        } else if (index == 1) {
            arg.put("appliedFeeType", AppliedFeeType.PERCENTAGE.getCode());
            if (txtPercentage.getValue() != null) {
                // The typed percentage is cut to at most two decimals using DecimalFormat's
                // half-even rounding, so 1.236 becomes 1.24.
                DecimalFormat df = new DecimalFormat("#.##");
                BigDecimal feeRateAfterFormat = new BigDecimal(df.format(txtPercentage.getValue()));
                arg.put("txtPercentage", feeRateAfterFormat);
            }
            arg.put("originalFeeRate", feeRateByAmount);
            arg.put("txtAmount", BigDecimal.ZERO);

        } else if (index == 2) {
            arg.put("appliedFeeType", AppliedFeeType.AMOUNT.getCode());
            if (txtAmount.getValue() != null) {
                arg.put("txtAmount", txtAmount.getValue());
            }
            arg.put("originalFeeRate", feeRateByAmount);
            arg.put("txtPercentage", BigDecimal.ZERO);
        }

        if (feeStructureId != null) {
            arg.put("feeStructureId", feeStructureId);
        }

        currency = "0";
        if (txtFeeAmount.getValue() != null) {
            arg.put("txtFeeAmount", txtFeeAmount.getValue());
        }

        if (txtTaxRate.getValue() != null) {
            arg.put("taxRate", txtTaxRate.getValue());
        }

        if (txtTaxAmount.getValue() != null) {
            arg.put("taxAmount", txtTaxAmount.getValue());
        }

        currency = "0";
        if (txtSubscriptionAmount.getValue() != null) {
            arg.put("txtSubscriptionAmount", txtSubscriptionAmount.getValue());
        }

        currency = "0";
        if (txtPaidAmount.getValue() != null) {
            arg.put("txtPaidAmount", txtPaidAmount.getValue());
        }

        // Start - Transfer From
        if (cmbFundSource.getSelectedIndex() != 0) {
            arg.put("fundSourceId", cmbFundSource.getSelectedItem().getValue());
            arg.put("fundSourceLabel", cmbFundSource.getSelectedItem().getLabel());
            if (timeDepositCategoryId.equals(UUID.fromString(cmbFundSource.getSelectedItem().getValue().toString()))) {
                arg.put("fundSourceIdTimeDeposit", timeDepositCategoryId);
            }
        }
        if (txtBankTransferName.getValue() != null) {
            arg.put("bankTransferName", txtBankTransferName.getValue());
        }
        arg.put("stlAccountNo", cmbSettlementAccount.getSelectedItem().getValue());
        arg.put("cmbSettlementAccount", cmbSettlementAccount.getSelectedItem().getLabel());
        // End - Transfer From

        arg.put("lblDifferentRiskProfile", lblDifferentRiskProfile.getValue());

        arg.put("lblProductRiskProfile", lblProductRiskProfile.getValue());

        // Start - Common Parameters
        Date today = transactionDate;
        SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
        arg.put("today", sdf.format(today));
        // On a business day the trade date is today. The price date is then the issue date for an
        // offer period product on or after its end offer date, otherwise today before the cut-off
        // time and the next business day after it. On a non-business day, the trade date and price
        // date both move to the next business day, except in the ended-offer case. A failure is
        // only logged and leaves these keys out.
        try {
            if (businessUtil.isBusinessDay(today, selectedProduct.getProductType())) {
                arg.put("trxDate", DateUtil.getDateOnly(today));
                if (selectedProduct.getOfferPeriodFlag().shortValue() == BooleanStatus.Yes.getCode()
                        && DateUtil.isEqualOrAfter(today, selectedProduct.getEndOfferDate())) {
                    arg.put("priceDate", DateUtil.getDateOnly(selectedProduct.getIssueDate()));
                } else {
                    // after cut off time the price date moves to the next business day
                    if (DateUtil.isAfterTime(selectedProduct.getDailyCutOffTime(), today)) {
                        arg.put("priceDate",
                                DateUtil.getDateOnly(businessUtil.getNextBusinessDay(today, selectedProduct.getProductType())));
                    } else {
                        arg.put("priceDate", DateUtil.getDateOnly(today));
                    }
                }
            } else {
                arg.put("trxDate",
                        DateUtil.getDateOnly(businessUtil.getNextBusinessDay(today, selectedProduct.getProductType())));
                if (selectedProduct.getOfferPeriodFlag().shortValue() == BooleanStatus.Yes.getCode()
                        && DateUtil.isEqualOrAfter(today, selectedProduct.getEndOfferDate())) {
                    arg.put("priceDate", DateUtil.getDateOnly(selectedProduct.getIssueDate()));
                } else {
                    arg.put("priceDate", DateUtil.getDateOnly(
                            businessUtil.getNextBusinessDay(today, selectedProduct.getProductType())));
                }
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }

        arg.put("cutOffTime", lblCutOffTime.getValue());
        arg.put("customerId", this.arg.get("customerID"));
        // End - Common Parameters

        //Promo Code Start
        String lblPromoCode = "";
        UUID lblPromoCodeId = null;
        // Without a real promo selection, the map gets an empty code and a null id.
        if (ComponentValidation.isSelected(cmbPromoCode)) {
            lblPromoCode = cmbPromoCode.getSelectedItem().getLabel();
            lblPromoCodeId = (UUID) cmbPromoCode.getSelectedItem().getValue();
        }
        arg.put("promoCodeId", lblPromoCodeId);
        arg.put("promoCode", lblPromoCode);
        arg.put("customerId", (UUID) this.arg.get("customerID"));
        //Promo Code End

        if (cmbRiskProfileReason.getSelectedIndex() != 0) {
            arg.put("reasonId", cmbRiskProfileReason.getSelectedItem().getValue());
            arg.put("reasonName", cmbRiskProfileReason.getSelectedItem().getLabel());
        } else
        {
            // Index 0 counts as no reason chosen, which gives a null id and an empty name.
            arg.put("reasonId", null);
            arg.put("reasonName", "");
        }
        
        if (txtReason.getValue() != null)
        {
            arg.put("reasonOthers", txtReason.getValue());
        } else
        {
            arg.put("reasonOthers", "");
        }

        return arg;
    }

    /**
     * Decides whether the product search may open. It fails when the branch label is empty,
     * showing that error, or when the customer's risk score carries RULE_1, after a warning box.
     * An interrupt from the blocking message box is only printed.
     */
    public boolean preProductSearchValidate() throws DraritorException {
        ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
                .getBean("ReferenceLookupEngine");
        Customer customer = refEngine.getCustomerById((UUID) arg.get("customerID"));
        Short riskRule = refEngine.getScoreById(customer.getRiskProfileId()).getRiskRule();

        if (ComponentValidation.isEmptyLabel(lblBranchId, errBranchCode)) {
            Clients.scrollIntoView(errBranchCode);
            return false;
        } else {
            // risk profile change under development (risk rule 1)
            if (riskRule.equals(ScoreRiskRule.RULE_1.getCode())) {
                try {
                    Messagebox.show(CommonFns.getLabel("lbl.ut.subscription.create.riskprofilewarning"),
                            CommonFns.getLabel("common.warning"), Messagebox.OK, "z-msgbox z-msgbox-exclamation");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return false;
            }
        }

        return true;
    }

    /**
     * Switches the amount box between amount and unit decimals. In unit mode it locks the
     * calculation to Nett by selecting that radio and disabling both. It then reruns the fee mode
     * handler, so the tier and the amounts follow the new meaning of the box.
     */
    public void onCheck$rgrSubscriptionType() {

        if (selectedProduct != null) {
            if (rgrSubscriptionType.getSelectedIndex() == 0) {
                txtTransactionAmount.setFormat(FormatterUtil.getDecimalFormat(selectedProduct.getAmountDecimal()));
            } else {
                txtTransactionAmount.setFormat(FormatterUtil.getDecimalFormat(selectedProduct.getUnitDecimal()));
            }
        }

        // if user changes to input unit, calculation type is fixed to Nett
        if (rgrSubscriptionType.getSelectedIndex() == 0) {
            rdoNett.setDisabled(false);
            rdoGross.setDisabled(false);
        } else {
            rdoNett.setSelected(true);
            rdoGross.setDisabled(true);
            rdoNett.setDisabled(true);
        }

        // recalculate
        onCheck$rgrFeeType();
    }

    /**
     * Opens the product search popup as a modal under this window's parent. It passes this
     * composer as the caller, so the popup can return the product through doAfterSelectProduct,
     * along with customer, investment account, branch and transaction date. switching is fixed to
     * no.
     */
    public void onClick$btnProductSearch() throws DraritorException {
        if (preProductSearchValidate()) {
            Map<String, Object> args = new HashMap<>();
            Product product = new Product();
            String switching = "no";

            args.put("object", product);
            args.put("customerID", arg.get("customerID"));
            args.put("switching", switching);
            args.put("invAccountID", arg.get("invAccountID"));
            args.put("branchId", lblBranchId.getValue());
            args.put("caller", this);
            args.put("currentDate", transactionDate);

            Component c = (Window) Executions.createComponents(
                    ResourceHelper.getUtResource("zul.UTProductSearchProductPopup"),
                    winTransactionDetail.getParent(), args);
            try {
                ((Window) c).doModal();
            } catch (Exception ex) {
                logger.error(ex.getMessage(), ex);
            }
        }
    }

    /**
     * Sets lastNAV and the as-of labels. For a selling agent it uses the product's last price
     * date. For a custodian it uses the last price date when that is on or after the transaction
     * date, and otherwise the nearest business day at or before the transaction date. Whichever
     * date is chosen, a missing fund price falls back to the product's initial NAV.
     */
    private void countNAV() throws DraritorException {
        FundPriceEngine fpEngine = (FundPriceEngine) ContextHelper.getApplicationContext().getBean("FundPriceEngine");
        BusinessUtil businessUtil = (BusinessUtil) ContextHelper.getApplicationContext().getBean("BusinessUtil");
        NumberFormat format = new DecimalFormat(FormatterUtil.getDecimalFormat(selectedProduct.getPricingDecimal()));
        SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());

        if (appType == ApplicationType.SELLINGAGENT.getCode()) {
            lblNAVasof.setValue(sdf.format(selectedProduct.getLastPriceDate()));
            FundPrice fp = fpEngine.getFundPriceByProductAndDate(selectedProductId, selectedProduct.getLastPriceDate());
            if (fp != null) {
                lastNAV = fp.getOfferNav();
            } else {
                lastNAV = selectedProduct.getInitialNav();
            }
        } else if (appType == ApplicationType.CUSTODIAN.getCode()) {
            if (DateUtil.isEqualOrAfter(selectedProduct.getLastPriceDate(), transactionDate)) {
                lblNAVasof.setValue(sdf.format(selectedProduct.getLastPriceDate()));
                FundPrice fp = fpEngine.getFundPriceByProductAndDate(selectedProductId,
                        selectedProduct.getLastPriceDate());
                if (fp != null) {
                    lastNAV = fp.getOfferNav();
                } else {
                    lastNAV = selectedProduct.getInitialNav();
                }
            } else {
                // The walk starts at the transaction date itself, so a transaction on a business
                // day prices on that day. A date on a non-business day steps back one day at a
                // time until a business day is reached.
                Date yesterday = (Date) transactionDate.clone();
                while (!businessUtil.isBusinessDay(yesterday, selectedProduct.getProductType())) {
                    yesterday = DateUtil.getDateMinusDay(yesterday, 1);
                }
                lblNAVasof.setValue(sdf.format(yesterday));
                FundPrice fp = fpEngine.getFundPriceByProductAndDate(selectedProductId, yesterday);
                if (fp != null) {
                    lastNAV = fp.getOfferNav();
                } else {
                    lastNAV = selectedProduct.getInitialNav();
                }
            }
        }
        // The NAV label uses the product's pricing decimals, which are separate from the amount
        // and unit decimals used elsewhere.
        lblNAVasofValue.setValue(format.format(lastNAV));
    }

    /**
     * Loads everything that depends on the chosen product: pending-transaction check, risk note,
     * limits, fee tiers, fund sources, settlement accounts, NAV, amounts and promo codes. A
     * DraritorException stops the remaining steps and is only logged.
     */
    @Override
    public void doAfterSelectProduct(Product product) {
        // A product without an id is ignored, and the previous selection stays in place.
        if (product.getProductId() != null) {
            TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext()
                    .getBean("UTTransactionEngine");
            ReferenceLookupEngine referenceLookupEngine =
                    (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
            UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper
                    .getApplicationContext().getBean("UTReferenceLookupEngine");

            List<Long> listTrxType = new ArrayList<>();
            listTrxType.add((long) TrxType.SUBSCRIPTION.getCode());
            try {

                // Counts pending subscriptions for this customer and product. A positive count
                // shows the warning and later makes validate fail through isTrxExisting.
                long countTrxAprovalExisting = transactionEngine.checkTransactionPendingApproval(listTrxType,
                        (UUID) arg.get("customerID"), product.getProductId());
                if (countTrxAprovalExisting > 0) {
                    errCheckExistingTransaction.setVisible(true);
                    isTrxExisting = true;
                } else {
                    errCheckExistingTransaction.setVisible(false);
                    isTrxExisting = false;
                }

                Customer customer = referenceLookupEngine.getCustomerById((UUID) arg.get("customerID"));

                Short productRiskRule = referenceLookupEngine.getScoreById(product.getRiskProfileId()).getRiskRule();
                Short customerRiskRule = referenceLookupEngine.getScoreById(customer.getRiskProfileId()).getRiskRule();

                String format = FormatterUtil.getDecimalFormat(product.getAmountDecimal());
                String formatAmount = FormatterUtil.getDecimalFormat(product.getAmountDecimal());
                // The amount decimals are kept in productDecimal for specialFeeConverter.
                productDecimal = product.getAmountDecimal();

                // Same rule as onCheck$rgrSubscriptionType: amount decimals in amount mode, unit
                // decimals otherwise.
                if (rgrSubscriptionType.getSelectedIndex() == 0) {
                    txtTransactionAmount.setFormat(format);
                } else {
                    txtTransactionAmount
                        .setFormat(FormatterUtil.getDecimalFormat(product.getUnitDecimal()));
                }
                txtAmount.setFormat(formatAmount);
                txtPercentage.setFormat(formatAmount);
                txtFeeAmount.setFormat(format);
                txtTaxAmount.setFormat(format);
                txtSubscriptionAmount.setFormat(format);
                txtPaidAmount.setFormat(format);

                /**
                 * Product
                 */
                selectedProductId = product.getProductId();
                selectedProduct = product;
                txtProductName.setValue(product.getProductName());

                SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getTimeFormat());

                // The Short values unbox for the >= test, and the string comparison rules out
                // equality, so the note shows only when the product's risk rule is strictly above
                // the customer's. The hidden label carries DIFFERENT or SAME into getArg.
                if (productRiskRule >= customerRiskRule && !productRiskRule.toString().equals(customerRiskRule.toString())) {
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

                lblProductRiskProfile
                        .setValue(referenceLookupEngine.getScoreById(product.getRiskProfileId()).getScoreName());

                lblCutOffTime.setValue(sdf.format(product.getDailyCutOffTime()));
                lblCurrency.setValue(product.getCurrency());
                UUID invManagerId = product.getInvManagerId();
                lblInvestmentManager
                        .setValue(utReferenceLookupEngine.getInvestmentManagerById(invManagerId).getFullName());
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

                // The unit decimals set here apply to this window's formatter only.
                numberFormatInteger.setMaximumFractionDigits(product.getUnitDecimal());

                // fee tier
                List<FeeTier> listFeeTier = transactionEngine.getFeeRateByProduct(selectedProductId,
                        FeeType.SUBS.getCode(), transactionDate);
                // The fee tiers in force on the transaction date fill the fee grid, and each row
                // is drawn by the renderer from createGridRowRenderer.
                modelList = new ListModelList(listFeeTier);
                gridSubscriptionFee.setModel(modelList);
                gridSubscriptionFee.setRowRenderer(createGridRowRenderer());

                // Initial tier for the amount currently in the box, which may still be empty here.
                // No match gives a zero rate and no fee structure.
                FeeTierExt feeTier = transactionEngine.getFeeRateByAmount(selectedProductId,
                        txtTransactionAmount.getValue(), FeeType.SUBS.getCode(), transactionDate);
                if (feeTier != null) {
                    feeRateByAmount = feeTier.getFeeRate();
                    feeStructureId = feeTier.getFeeStructureId();
                } else {
                    feeRateByAmount = BigDecimal.ZERO;
                    feeStructureId = null;
                }

                // The fund source list is rebuilt for each product: the placeholder with value
                // "0", then every source except Time Deposit, then, for offer period products, one
                // item per eligible time deposit.
                cmbFundSource.getItems().clear();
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

                // close end product fund source
                closeEndProductName = null;
                // Only offer period products get time deposits as fund sources.
                // closeEndProductName is reset first, so it stays null for other products.
                if (selectedProduct.getOfferPeriodFlag().shortValue() == BooleanStatus.Yes.getCode()) {
                    try {
                        NcbsCifIntegration ncbsCifIntegration =
                                (NcbsCifIntegration) ContextHelper.getApplicationContext().getBean("NcbsCifIntegration");
                        // A failed NCBS call is only logged, and the map keeps whatever it held
                        // before, which is empty at first.
                        timeDepositAccountFromNcbs =
                                ncbsCifIntegration.getNcbsAccSumAndInfoByCif(customer.getCifBank(),
                                        SysParamId.TYPE_ID_TD_DANAMON, traceRef);
                    } catch (Exception e) {
                        logger.error("[{}] fail to get response from api: {}", traceRef, e.getMessage());
                    }
                    closeEndProductName = selectedProduct.getProductName();

                    Date prdIssuedDate = selectedProduct.getIssueDate();
                    // The issue date becomes a calendar date in the same GMT+7 zone as the
                    // maturity dates below, so both sides of the comparison use one calendar.
                    LocalDate currIssuedDate = prdIssuedDate.toInstant().atZone(ZoneId.of("GMT+7")).toLocalDate();

                    long ncbsBusinessDateDiffInDays = 0;
                    try {
                        ncbsBusinessDateDiffInDays = Long.parseLong(referenceLookupEngine
                                .getSysParamById(SysParamId.NCBS_BUSINESS_DATE_DIFF).getParamValue());
                    } catch (Exception e) {
                        logger.warn("Failed to get NCBS Business Date Diff : {}", e.getMessage());
                    }
                    // Example: issue day D with a diff of 2 gives a limit of D+2. A deposit
                    // maturing on D+1 is listed and one maturing on D+2 is not, because isBefore
                    // is strict. A missing or non-numeric parameter leaves a shift of zero.
                    currIssuedDate = currIssuedDate.plusDays(ncbsBusinessDateDiffInDays);

                    if (timeDepositAccountFromNcbs != null && !timeDepositAccountFromNcbs.isEmpty()) {
                        for (String ncbsAccountInfo : timeDepositAccountFromNcbs.keySet()) {
                            NcbsAccountInfo detailTD = timeDepositAccountFromNcbs.get(ncbsAccountInfo);
                            // Defaults to the current moment when the deposit has no due date or
                            // its text fails to parse with TIME_DEPOSIT_DUE_DATE_FORMAT.
                            Date dueDate = new Date();
                            try {
                                if (detailTD.getDueDate() != null && !detailTD.getDueDate().isEmpty()) {
                                    dueDate = new SimpleDateFormat(TIME_DEPOSIT_DUE_DATE_FORMAT)
                                            .parse(detailTD.getDueDate());
                                }
                            } catch (ParseException pe) {
                                logger.error("failed to parsing due date, maturity date set to current date, {}",
                                        pe.getMessage(), pe);
                            }
                            // maturity date taken as a WIB (GMT+7) calendar date
                            LocalDate maturityDate = dueDate.toInstant().atZone(ZoneId.of("GMT+7")).toLocalDate();

                            // only time deposits maturing before the issue date can be a fund source
                            if (maturityDate.isBefore(currIssuedDate)) {
                                Listitem listitem = new Listitem();
                                // Every deposit item shares the Time Deposit category id as its
                                // value. The label, the account number, is what finds the deposit
                                // in timeDepositAccountFromNcbs.
                                listitem.setValue(timeDepositCategoryId);
                                listitem.setLabel(ncbsAccountInfo);
                                listitem.setParent(cmbFundSource);
                            } else {
                                // The loop stops at the first deposit that fails the test, so
                                // entries after it in the map's iteration order are not examined.
                                break;
                            }
                        }
                    }
                }

                /**
                 * Transfer From
                 */
               
                List<SettlementAccount> stlAccounts = referenceLookupEngine.listStlAccountByCurrency(UUID.fromString(arg.get("customerID").toString()), product.getCurrency());

                // The settlement list and ncbsAccType are rebuilt for each product. The balance
                // label stays hidden until an account is picked again.
                cmbSettlementAccount.getItems().clear();
                settlementaccountactivebalance.setVisible(false);
                Listitem pleaseSelect = new Listitem();
                pleaseSelect.setValue("0");
                pleaseSelect.setLabel(lblPleaseSelect);
                pleaseSelect.setParent(cmbSettlementAccount);
                ncbsAccType = new HashMap<>();

                // only active, non-joint settlement accounts are listed
                LookupDetail lookupDetail = referenceLookupEngine.getLookupByCode("STL_SUBS_ACCT_STATUS_ACTIVE");
                logger.info("STL_SUBS_ACCT_STATUS_ACTIVE: {}", lookupDetail);
                List<String> accountStatusActives = new ArrayList<>();
                // The lookup value is a comma-separated list of active status codes, each trimmed.
                // An account is listed only when its NCBS status is in this list and it is not a
                // joint account.
                Arrays.asList(lookupDetail.getLookupValue().split(",")) //
                        .stream().forEach(acctStatus -> accountStatusActives.add(acctStatus.trim()));
                
                for (SettlementAccount stlAccount : stlAccounts) {
                    // Settlement accounts that NCBS did not return are skipped, so each listed
                    // account has an entry in settlementAccountFromNcbs for the balance checks.
                    NcbsAccountInfo ncbsAccountInfo = settlementAccountFromNcbs.get(stlAccount.getStlAccountNo());

                    if (ncbsAccountInfo != null) {

                        logger.info("subscription create: ncbsAccountInfo: " + ncbsAccountInfo.getAccountNo());
                        boolean isValidAccount = accountStatusActives.contains(ncbsAccountInfo.getAccountStatus());

                        if (isValidAccount && !ncbsAccountInfo.isAccountJoin()) {
                            logger.info("subscription create: account valid: " + ncbsAccountInfo.getAccountStatus());
                            Listitem listitem = new Listitem();
                            listitem.setValue(stlAccount.getStlAccountId());
                            // The label prefers the MCA number. getSettlementAccountRealNumber
                            // maps it back to the settlement account number for the map lookups.
                            if (stlAccount.getMcaAcctNo() != null) {
                                listitem.setLabel(stlAccount.getMcaAcctNo());
                            } else {
                                listitem.setLabel(stlAccount.getStlAccountNo());
                            }
                            listitem.setParent(cmbSettlementAccount);
                            ncbsAccType.put(stlAccount.getStlAccountNo(), ncbsAccountInfo.getAccountType());
                        }
                    }
                }
              
                // The NAV has to be set before countAmounts, which needs it to convert between
                // amount and units.
                countNAV();
                countAmounts();

                // risk profile change under development (risk rule 1)
                if (product.isRiskLevelWarning()) {
                    isRiskLevelWarning = true;
                    cmbRiskProfileReason.setDisabled(false);
                    reasonMandatory.setVisible(true);
                } else {
                    isRiskLevelWarning = false;
                    cmbRiskProfileReason.setDisabled(true);
                    reasonMandatory.setVisible(false);
                }
                // Promo codes are refreshed last, using whatever amount is already in the box.
                getPromoCode(product.getProductId());

            } catch (DraritorException e) {
                logger.error(e.getMessage(), e);
            }
        }
    }

    /**
     * Draws each fee tier row as two labels: the tier's upper bound and its rate as a percent.
     * Base type 0 bounds by amount using the decimal format; any other base type bounds by period
     * using the integer format. The last tier gets a greater-than prefix.
     */
    protected SerializableRowRenderer createGridRowRenderer() {
        return new SerializableRowRenderer() {

            private static final long serialVersionUID = -8386131508973750946L;

            @Override
            public void render(Row row, Object data) throws Exception {
                renderDataRow(row, (FeeTier) data);
            }

            private void renderDataRow(Row row, FeeTier feeTier) throws DraritorException {
                short baseType = feeTier.getBaseType();

                if (baseType == 0) {
                    if (feeTier.getLastTierFlag().shortValue() == BooleanStatus.Yes.getCode()) {
                        new Label("> " + numberFormatDecimal.format(feeTier.getUpperBoundAmount())).setParent(row);
                    } else {
                        new Label(numberFormatDecimal.format(feeTier.getUpperBoundAmount())).setParent(row);
                    }
                } else {
                    if (feeTier.getLastTierFlag().shortValue() == BooleanStatus.Yes.getCode()) {
                        new Label(">" + numberFormatInteger.format(feeTier.getUpperBoundPeriod())).setParent(row);
                    } else {
                        new Label(numberFormatInteger.format(feeTier.getUpperBoundPeriod())).setParent(row);
                    }
                }

                // Tier rates are fractions shown as percents, so 0.015 is drawn as 1.5 in the
                // percent format.
                new Label(numberFormatPercentage.format(feeTier.getFeeRate().multiply(ONE_HUNDREDS))).setParent(row);
            }
        };
    }

    /**
     * Removes this line from the enclosing create screen. It drops the window from the owning
     * composer's list of details and then detaches it from the page.
     */
    public void onClick$hypRemove() {
        // The owning composer is reached through the space owner of this window's parent, which
        // must carry a controller attribute of type UTSubscriptionCreateComposer.
        Component parent = (Component) winTransactionDetail.getParent().getSpaceOwner();
        UTSubscriptionCreateComposer composer = (UTSubscriptionCreateComposer) parent
                .getAttribute("controller");
        composer.getTransactionDetails().remove(winTransactionDetail);
        winTransactionDetail.setParent(null);

    }

    /**
     * Reruns the fee mode handler, which picks a new tier for the amount in tier mode and
     * recomputes the amounts, then refreshes the promo codes, whose eligibility depends on the
     * amount. It does nothing until both a product and an amount exist.
     */
    @SuppressWarnings("PMD.UnusedPrivateMethod")
    public void onChange$txtTransactionAmount() throws DraritorException {
        if (selectedProductId != null && txtTransactionAmount.getValue() != null) {
            // get new fee tier default
            onCheck$rgrFeeType();
            getPromoCode(selectedProductId);
        }
    }

    /**
     * Switching between Nett and Gross changes only how the same fee is applied, so recomputing
     * the amounts is enough.
     */
    @SuppressWarnings("PMD.UnusedPrivateMethod")
    public void onCheck$rgrCalculationType() {
        countAmounts();
    }

    /**
     * Enables the input for the chosen fee mode and recomputes. Modes 1 and 2 use the typed values
     * directly. Any other index, including the tier mode at 0, disables both inputs and looks up
     * the tier for the current amount; in unit mode the unit count is first turned into an amount
     * with lastNAV, and without a NAV no tier is found.
     */
    public void onCheck$rgrFeeType() {
        int index = rgrFeeType.getSelectedIndex();
        if (index == 1) {
            txtPercentage.setDisabled(false);
            txtAmount.setDisabled(true);
            countAmounts();
        } else if (index == 2) {
            txtAmount.setDisabled(false);
            txtPercentage.setDisabled(true);
            countAmounts();
        } else {
            txtAmount.setDisabled(true);
            txtPercentage.setDisabled(true);

            // The tier lookup needs a product and an amount. Without them, the previous tier rate
            // and amounts stay as they are.
            if (selectedProductId != null && txtTransactionAmount.getValue() != null) {
                TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext()
                        .getBean("UTTransactionEngine");

                try {
                    FeeTierExt feeTier = null;
                    int subsType = rgrSubscriptionType.getSelectedIndex();
                    if (subsType == 0) {
                        feeTier = transactionEngine.getFeeRateByAmount(selectedProductId,
                                txtTransactionAmount.getValue(), FeeType.SUBS.getCode(), transactionDate);
                    } else {
                        // convert unit to amount with the last NAV
                        if (lastNAV != null) {
                            // For example, 100 units at a NAV of 1,250.5 look up the tier for an
                            // amount of 125,050.
                            feeTier = transactionEngine.getFeeRateByAmount(selectedProductId,
                                    txtTransactionAmount.getValue().multiply(lastNAV), FeeType.SUBS.getCode(),
                                    transactionDate);
                        }
                    }
                    if (feeTier != null) {
                        feeRateByAmount = feeTier.getFeeRate();
                        feeStructureId = feeTier.getFeeStructureId();
                    } else {
                        feeRateByAmount = BigDecimal.ZERO;
                        feeStructureId = null;
                    }
                    countAmounts();

                } catch (Exception ex) {
                    logger.error(ex.getMessage(), ex);
                }
            }
        }
    }

    public void onChange$txtPercentage() {
        if (txtPercentage.getValue() != null
                && (txtPercentage.getValue().compareTo(new BigDecimal("0")) != -1
                        || txtPercentage.getValue().compareTo(ONE_HUNDREDS) != 1)) {
            countAmounts();
        }
    }

    public void onChange$txtAmount() {
        if (txtAmount.getValue() != null
                && (txtAmount.getValue().compareTo(new BigDecimal("0")) != -1
                        || txtAmount.getValue().compareTo(txtTransactionAmount.getValue()) != 1)) {
            countAmounts();
        }
    }

    /**
     * Derives the fee, tax, subscription and paid amounts from the amount box, the three radio
     * groups, the tier rate or typed fee, and the product's tax setting. Once a product is chosen,
     * the tax rate box is refreshed first. The other boxes change only when a transaction amount
     * can be derived, which in unit mode also needs lastNAV. Exceptions are only logged.
     */
    public void countAmounts() {
        try {
            if (selectedProduct != null) {
                short indexCalcType;
                if (rgrCalculationType.getSelectedIndex() == 0) {
                    indexCalcType = AppliedCalculationType.NET.getCode();
                } else {
                    indexCalcType = AppliedCalculationType.GROSS.getCode();
                }

                short indexFeetype;
                if (rgrFeeType.getSelectedIndex() == 0) {
                    indexFeetype = AppliedFeeType.FEE_SETUP.getCode();
                } else if (rgrFeeType.getSelectedIndex() == 1) {
                    indexFeetype = AppliedFeeType.PERCENTAGE.getCode();
                } else {
                    indexFeetype = AppliedFeeType.AMOUNT.getCode();
                }

                short indexSubsType;
                if (rgrSubscriptionType.getSelectedIndex() == 0) {
                    indexSubsType = SubscriptionType.AMOUNT.getCode();
                } else {
                    indexSubsType = SubscriptionType.UNIT.getCode();
                }

                // A product tax flag of -1 applies the product's tax rate, returned as a percent
                // by getSubsFeeTax. Any other flag, or a missing rate, gives zero.
                if (selectedProduct.getTaxApplied().shortValue() == -1) {
                    BigDecimal taxRate = getSubsFeeTax();
                    if (taxRate != null) {
                        txtTaxRate.setValue(taxRate);
                    } else {
                        txtTaxRate.setValue(BigDecimal.ZERO);
                    }
                } else {
                    txtTaxRate.setValue(BigDecimal.ZERO);
                }

                BigDecimal transactionAmount = null;
                BigDecimal transactionUnit = null;

                BigDecimal feeAmount = BigDecimal.ZERO;

                int productAmountScale = selectedProduct.getAmountDecimal().shortValue();
                RoundingMode roundingModeAmount = FormatterUtil.getRoundingMode(selectedProduct.getAmountRounding());

                int productUnitScale = selectedProduct.getUnitDecimal().shortValue();
                RoundingMode roundingModeUnit = FormatterUtil.getRoundingMode(selectedProduct.getUnitRounding());

                if (SubscriptionType.AMOUNT.getCode() == indexSubsType) {
                    transactionAmount = txtTransactionAmount.getValue();

                    if (transactionAmount != null && lastNAV != null) {
                        transactionUnit = transactionAmount.divide(lastNAV, productUnitScale, roundingModeUnit);
                    }

                } else if (SubscriptionType.UNIT.getCode() == indexSubsType) {
                    transactionUnit = txtTransactionAmount.getValue();

                    if (transactionUnit != null && lastNAV != null) {
                        // In unit mode the amount is units times NAV at the amount scale, so the
                        // fees below are still based on money. For example, 100 units at a NAV of
                        // 1,250.5 give 125050.00.
                        transactionAmount = transactionUnit.multiply(lastNAV).setScale(productAmountScale,
                                roundingModeAmount);
                    }
                }

                if (transactionAmount != null) {
                    // Nett adds the fee on top. With 1,000,000 and a tier rate of 0.02, the fee is
                    // 20,000.00, the subscription stays 1,000,000.00 and the paid amount is
                    // 1,020,000.00.
                    if (indexCalcType == AppliedCalculationType.NET.getCode()) {
                        if (indexFeetype == AppliedFeeType.FEE_SETUP.getCode() && feeRateByAmount != null) {
                            feeAmount = transactionAmount.multiply(feeRateByAmount).setScale(productAmountScale,
                                    roundingModeAmount);

                        } else if (indexFeetype == AppliedFeeType.PERCENTAGE.getCode()
                                && txtPercentage.getValue() != null) {
                            // The typed value is a percent, hence the division by 100. For
                            // example, 1.5 on 1,000,000 gives 15,000.00.
                            BigDecimal percentage = txtPercentage.getValue();
                            feeAmount = transactionAmount.multiply(percentage).divide(ONE_HUNDREDS, productAmountScale,
                                    roundingModeAmount);
                            

                        } else if (indexFeetype == AppliedFeeType.AMOUNT.getCode()
                                && txtAmount.getValue() != null) {
                            // A typed fee amount is used as entered, only rescaled to the
                            // product's amount decimals and rounding.
                            feeAmount = txtAmount.getValue().setScale(productAmountScale, roundingModeAmount);
                        }

                        txtFeeAmount.setValue(feeAmount);
                        // Tax is a percent of the fee, so a fee of 20,000 at a tax rate of 10
                        // gives 2,000.00. It is shown but not added to the paid amount.
                        txtTaxAmount.setValue(feeAmount.multiply(txtTaxRate.getValue()).divide(ONE_HUNDREDS,
                                productAmountScale, roundingModeAmount));
                        txtSubscriptionAmount.setValue(
                                transactionAmount.setScale(productAmountScale, roundingModeAmount));
                        txtPaidAmount
                                .setValue(transactionAmount.add(feeAmount).setScale(productAmountScale, roundingModeAmount));

                    } else if (indexCalcType == AppliedCalculationType.GROSS.getCode()) {
                        // Gross treats the entered amount as already including the fee, so the fee
                        // is amount × rate / (1 + rate). With 1,000,000 at 0.02 and half-up
                        // rounding, the fee is 19,607.84, the subscription 980,392.16 and the paid
                        // amount 1,000,000.00.
                        if (indexFeetype == AppliedFeeType.FEE_SETUP.getCode() && feeRateByAmount != null) {
                            feeAmount = transactionAmount.multiply(feeRateByAmount).divide(
                                    feeRateByAmount.add(BigDecimal.ONE), productAmountScale, roundingModeAmount);

                        } else if (indexFeetype == AppliedFeeType.PERCENTAGE.getCode()
                                && txtPercentage.getValue() != null) {
                            BigDecimal percentage = txtPercentage.getValue();
                            // The same split for a percent: 1,000,000 at 1.5 gives 1,000,000 × 1.5
                            // / 101.5 = 14,778.33 with half-up rounding.
                            feeAmount = transactionAmount.multiply(percentage).divide(percentage.add(ONE_HUNDREDS),
                                    productAmountScale, roundingModeAmount);

                        } else if (indexFeetype == AppliedFeeType.AMOUNT.getCode()
                                && txtAmount.getValue() != null) {
                            feeAmount = txtAmount.getValue().setScale(productAmountScale, roundingModeAmount);
                        }

                        txtFeeAmount.setValue(feeAmount);
                        txtTaxAmount.setValue(feeAmount.multiply(txtTaxRate.getValue()).divide(ONE_HUNDREDS,
                                productAmountScale, roundingModeAmount));
                        txtSubscriptionAmount.setValue(transactionAmount.subtract(feeAmount).setScale(productAmountScale, roundingModeAmount));
                        txtPaidAmount.setValue(transactionAmount.setScale(productAmountScale, roundingModeAmount));
                    }
                }
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * Reloads the product to read its tax rate as a fraction and returns it as a percent, so 0.1
     * becomes 10. It returns null when the rate is absent or the load fails.
     */
    private BigDecimal getSubsFeeTax() {
        BigDecimal result = null;

        try {

            ProductEngine productEngine = (ProductEngine) ContextHelper.getApplicationContext()
                    .getBean("utProductEngine");

            Product product = productEngine.loadProductDetail(selectedProductId);
            result = product.getTaxRate();
        } catch (DraritorException e) {
            e.getMessage();
        }
        return result == null ? null : result.multiply(ONE_HUNDREDS);

    }

    /**
     * Checks the line and shows a label for each problem, returning false if any check fails. Most
     * checks keep running after a failure, so several errors can show at once. It covers product
     * choice, first-time or top-up limits, quota, maximum units, yearly transaction count,
     * settlement balance, radio choices, typed fee inputs and special fee caps, fund source,
     * maximum investors, pending transactions and the risk reason.
     */
    public boolean validate() throws DraritorException {
        boolean check = true;
        ProductEngine productEngine = (ProductEngine) ContextHelper.getApplicationContext().getBean("utProductEngine");

        // Every error label is hidden first, so only the problems found in this pass stay visible.
        refresh();

        // Start - Product lookup
        if (ComponentValidation.isEmptyTextbox(txtProductName, errProductName)) {
            check = false;
        } else {
            if (selectedProductId == null) {
                errInvalidProductName.setVisible(true);
                check = false;

            } else {
                // Start - Transaction Detail
                if (ComponentValidation.isEmptyDecimalbox(txtTransactionAmount, errTransactionAmount)) {
                    check = false;
                } else {
                    TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext()
                            .getBean("UTTransactionEngine");
                    UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper
                            .getApplicationContext().getBean("UTReferenceLookupEngine");

                    Customer customer = utReferenceLookupEngine
                            .getCustomerById(UUID.fromString(arg.get("customerID").toString()));

                    // Units the investment account already holds at the product's last price date.
                    // A non-zero holding makes this a top-up, which switches to the top-up limits
                    // below.
                    BigDecimal currentUnit = transactionEngine.getAvailableUnit(
                            UUID.fromString(arg.get("invAccountID").toString()), selectedProductId,
                            selectedProduct.getLastPriceDate());

                    BigDecimal minSubsAmount = null;
                    BigDecimal maxSubsAmount = null;

                    // quota validation
                    logger.debug("=====================quota validation start===================");
                    logger.debug("productQuota prop: " + productQuota);
                    logger.debug("cpf product: "
                            + (selectedProduct.getOfferPeriodFlag().shortValue() == BooleanStatus.Yes.getCode()));
                    // Quota applies to offer period products only. Example: a quota of 5,000,000
                    // with 4,500,000 used rejects a request of 600,000, since 5,100,000 exceeds
                    // the quota. The balance error is hidden, so only the quota error shows.
                    if (selectedProduct.getOfferPeriodFlag().shortValue() == BooleanStatus.Yes
                            .getCode()) {
                        logger.debug("validating quota");
                        // check quota
                        if (productQuota == null || productQuota.getSubsQuotaAmount() == null) {
                            try {
                                // The quota is looked up by product and by the branch id held in
                                // the branch label. A failed lookup is logged, and the quota check
                                // is then skipped.
                                productQuota = productEngine
                                        .searchCorrespondentSubsAmountQuotaByProductIdAndBranchId(
                                                selectedProductId, UUID.fromString(lblBranchId.getValue()));
                            } catch (Exception e) {
                                logger.error(e.getMessage(), e);
                            }
                        }
                        if (productQuota != null) {
                            logger.debug("used quota: " + productQuota.getCurrSubsAmount());
                            logger.debug("subs amount: " + txtTransactionAmount.getValue());
                            logger.debug("comparison: "
                                    + productQuota.getSubsQuotaAmount().compareTo(
                                            txtTransactionAmount.getValue().add(productQuota.getCurrSubsAmount())));
                            if (productQuota.getSubsQuotaAmount().compareTo(
                                    txtTransactionAmount.getValue().add(productQuota.getCurrSubsAmount())) < 0) {
                                errOutOfQuota.setVisible(true);
                                errBalanceInsufficient.setVisible(false);
                                check = false;
                            }
                        }
                    }
                    logger.debug("=====================quota validation end===================");

                    // An employee flag of -1 uses the employee minimum for a first subscription.
                    // Top-ups use the same top-up minimum for every customer.
                    if (customer.getIsEmployee() != null && customer.getIsEmployee().shortValue() == -1) {
                        if (currentUnit != null && currentUnit.compareTo(BigDecimal.ZERO) != 0) {
                            minSubsAmount = selectedProduct.getMinSubscriptionTopup();
                        } else {
                            minSubsAmount = selectedProduct.getMinEmployeeSubsAmount();
                        }
                    } else {
                        if (currentUnit != null && currentUnit.compareTo(BigDecimal.ZERO) != 0) {
                            minSubsAmount = selectedProduct.getMinSubscriptionTopup();
                        } else {
                            minSubsAmount = selectedProduct.getMinSubscriptionAmount();
                        }
                    }

                    if (currentUnit != null && currentUnit.compareTo(BigDecimal.ZERO) != 0) {
                        maxSubsAmount = selectedProduct.getMaxSubscriptionTopup();
                    } else {
                        maxSubsAmount = selectedProduct.getMaxSubscriptionAmount();
                    }

                    // Limits are checked against txtSubscriptionAmount as set by countAmounts, not
                    // against the typed amount. Under Gross this is the amount after the fee is
                    // taken out.
                    if (txtSubscriptionAmount.getValue().compareTo(minSubsAmount) < 0) {
                        errTransactionAmountValue.setValue(
                                CommonFns.getLabel("msg.ut.subscription.create.trxamountminexceeded",
                                        new Object[] { minSubsAmount }));
                        errTransactionAmountValue.setVisible(true);
                        check = false;

                    } else if (txtSubscriptionAmount.getValue().compareTo(maxSubsAmount) > 0) {
                        errTransactionAmountValue.setValue(
                                CommonFns.getLabel("msg.ut.subscription.create.trxamountmaxexceeded",
                                        new Object[] { maxSubsAmount }));
                        errTransactionAmountValue.setVisible(true);
                        check = false;
                    }

                    // The engine checks the product's unit ceiling for this investment account and
                    // the yearly subscription count for this customer. Each check shows or hides
                    // its own label.
                    if (!transactionEngine.checkMaxUnit(selectedProductId,
                            UUID.fromString(arg.get("invAccountID").toString()))) {
                        errProductMaxUnit.setVisible(true);
                        check = false;
                    } else {
                        errProductMaxUnit.setVisible(false);
                    }

                    if (!transactionEngine.checkMaxTransactionPerYear(TrxType.SUBSCRIPTION.getCode(),
                            selectedProductId, UUID.fromString(arg.get("customerID").toString()))) {
                        errMaxTrxPerYear.setVisible(true);
                        check = false;
                    } else {
                        errMaxTrxPerYear.setVisible(false);
                    }


                    // Without a settlement account no balance can be checked, so the balance check
                    // runs only in the else branch.
                    if (ComponentValidation.isEmptyCombobox(cmbSettlementAccount, errPaymentType)) {
                        check = false;
                    } else {

                        // for offer period products the balance is not checked when the fund source
                        // is not selected or is Others
                        String lblFundSource = lblPleaseSelect;
                        // When no fund source is selected, the category defaults to the time
                        // deposit id. isActiveBalanceSufficient still uses the settlement account
                        // then, because it also requires a real selection.
                        Object valFundSource = timeDepositCategoryId;

                        if (ComponentValidation.isSelected(cmbFundSource)) {
                            lblFundSource = cmbFundSource.getSelectedItem().getLabel();
                            valFundSource = cmbFundSource.getSelectedItem().getValue();
                        }

                        List<String> excludedLabelList = new ArrayList<>();
                        excludedLabelList.add("Others".toLowerCase());
                        excludedLabelList.add(lblPleaseSelect.toLowerCase());

                        // Offer period products skip the balance check when the fund source is the
                        // placeholder or Others, compared ignoring case. Other products are
                        // checked whatever the fund source.
                        if (selectedProduct.getOfferPeriodFlag().shortValue() == BooleanStatus.Yes.getCode()) {
                            if (!excludedLabelList.contains(lblFundSource.toLowerCase())) {
                                check = isActiveBalanceSufficient(valFundSource, check);
                            }
                        } else {
                            check = isActiveBalanceSufficient(valFundSource, check);
                        }
                    }
                }

                if (ComponentValidation.isEmptyRadio(rgrCalculationType, errCalculationType)) {
                    check = false;
                }

                if (ComponentValidation.isEmptyRadio(rgrSubscriptionType, errSubscriptionType)) {
                    check = false;
                }

                if (rgrFeeType.getSelectedIndex() == 1) {
                    if (ComponentValidation.isEmptyDecimalbox(txtPercentage, errPercentage)) {
                        check = false;
                    }
                } else if (rgrFeeType.getSelectedIndex() == 2) {
                    if (ComponentValidation.isEmptyDecimalbox(txtAmount, errAmount)) {
                        check = false;
                    }
                }
                // Validate with fee special
                if (!ComponentValidation.isEmptyDecimalbox(txtTransactionAmount, errTransactionAmount)) {
                    TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext()
                            .getBean("UTTransactionEngine");
                    FeeTier feeTier = productEngine.selectFeeTierByProductId(selectedProductId,
                            FeeType.SUBS_SPECIAL.getCode());

                    // Validate if fee tiering exist from fee special
                    if (feeTier != null && feeTier.getCalculationType() != null) {

                        // Validate with other fee tier validation
                        if (rgrFeeType.getSelectedIndex() == 1) {

                            // Check fee rate special
                            BigDecimal feeRate = productEngine.selectFeeRateForSubSpecialByProductId(
                                    txtTransactionAmount.getValue(), selectedProductId);

                            // convert label
                            errPercentage.setValue(CommonFns.getLabel("lbl.ut.product.transaction.fee.percentage"));

                            if (ComponentValidation.isEmptyDecimalbox(txtPercentage, errPercentage)) {
                                check = false;
                            } else {
                                // range validation

                                if (txtPercentage.getValue().compareTo(BigDecimal.ZERO) == -1
                                        || txtPercentage.getValue().compareTo(ONE_HUNDREDS) == 1) {
                                    errPercentageValue.setVisible(true);
                                    check = false;
                                }

                                if (feeRate != null
                                        && feeTier.getCalculationType().equals(FeeCalculationType.PERCENTAGE.getCode())) {
                                    if (txtPercentage.getValue().compareTo(feeRate) > 0) {
                                        String value = feeRate.toString();
                                        errInvalidFeeSpecialRate.setValue(
                                                CommonFns.getLabel("lbl.ut.product.transaction.fee.amount.mismatch",
                                                        new Object[] { value }));
                                        errInvalidFeeSpecialRate.setVisible(true);
                                        check = false;
                                    }
                                } else {
                                    // Fee special amount exist

                                    BigDecimal feeAmount = productEngine.selectFeeAmountForSubSpecialByProductId(
                                            txtTransactionAmount.getValue(), selectedProductId);

                                    if (feeAmount != null && feeTier.getCalculationType()
                                            .equals(FeeCalculationType.AMOUNT.getCode())) {

                                        // convert fee special from amount to rate
                                        BigDecimal valueCheck = specialFeeConverter(feeAmount,
                                                txtTransactionAmount.getValue(), false);

                                        if (txtPercentage.getValue().compareTo(valueCheck) > 0) {
                                            check = false;
                                            String value = valueCheck.toString();
                                            errPercentageValue.setValue(
                                                    CommonFns.getLabel("lbl.ut.product.transaction.fee.amount.mismatch",
                                                            new Object[] { value }));
                                            errPercentageValue.setVisible(true);
                                        }
                                    }
                                }
                            }
                        } else if (rgrFeeType.getSelectedIndex() == 2) {

                            // Validate with fee special amount

                            BigDecimal feeAmount = productEngine.selectFeeAmountForSubSpecialByProductId(
                                    txtTransactionAmount.getValue(), selectedProductId);

                            // convert label
                            errAmount.setValue(CommonFns.getLabel("lbl.ut.product.transaction.fee.amount"));

                            if (ComponentValidation.isEmptyDecimalbox(txtAmount, errAmount)) {
                                check = false;
                            } else {

                                // range validation
                                if (txtAmount.getValue().compareTo(BigDecimal.ZERO) == -1
                                        || txtAmount.getValue().compareTo(txtSubscriptionAmount.getValue()) == 1) {
                                    errAmountValue.setValue(CommonFns.getLabel("lbl.ut.product.transaction.fee.amount"));
                                    errAmountValue.setVisible(true);
                                    check = false;
                                }

                                if (feeAmount != null
                                        && feeTier.getCalculationType().equals(FeeCalculationType.AMOUNT.getCode())) {
                                    if (txtAmount.getValue().compareTo(feeAmount) > 0) {
                                        String value = feeAmount.toString();
                                        errInvalidFeeSpecialAmount.setValue(
                                                CommonFns.getLabel("lbl.ut.product.transaction.fee.amount.mismatch",
                                                        new Object[] { value }));
                                        errInvalidFeeSpecialAmount.setVisible(true);
                                        check = false;
                                    }
                                } else {
                                    BigDecimal feeRate = productEngine.selectFeeRateForSubSpecialByProductId(
                                            txtAmount.getValue(), selectedProductId);
                                    if (feeRate != null
                                            && feeTier.getCalculationType().equals(FeeCalculationType.PERCENTAGE.getCode())) {
                                        // Converts a percent cap to an amount. For example, 1.5 on
                                        // 1,000,000 becomes 15,000.00.
                                        BigDecimal valueCheck = specialFeeConverter(feeRate,
                                                txtTransactionAmount.getValue(), true);
                                        if (txtAmount.getValue().compareTo(valueCheck) > 0) {
                                            check = false;
                                            String value = valueCheck.toString();
                                            errAmountValue.setValue(
                                                    CommonFns.getLabel("lbl.ut.product.transaction.fee.amount.mismatch",
                                                            new Object[] { value }));
                                            errAmountValue.setVisible(true);

                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // End - Transaction Detail

                // Start - Transfer From
                if (ComponentValidation.isEmptyCombobox(cmbFundSource, errFundSource)) {
                    // An empty fund source fails here. A Transfer source, matched ignoring case,
                    // also needs the bank transfer name, which is checked next.
                    check = false;
                } else if (cmbFundSource.getSelectedItem().getLabel().equalsIgnoreCase("Transfer")
                        && ComponentValidation.isEmptyTextbox(txtBankTransferName, errBankTransferName)) {
                    check = false;
                }
                // End - Transfer From

                // max investor validation
                if (selectedProduct.getOfferPeriodFlag().shortValue() == BooleanStatus.Yes.getCode()) {
                    // For offer period products, once the investor count reaches the product
                    // maximum, only customers who have invested before may subscribe. A lookup
                    // error is logged and leaves this check passed.
                    TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext()
                            .getBean("UTTransactionEngine");
                    try {
                        Long maxInvestor = selectedProduct.getMaxInvestor();
                        Long currentInvestor = transactionEngine.getTotalInvestor(selectedProduct.getProductId());

                        if (currentInvestor.compareTo(maxInvestor) >= 0) {
                            // check if customer invest is already their invest before or not
                            if (!transactionEngine.hasInvestBefore(selectedProduct.getProductId(),
                                    (UUID) arg.get("customerID"))) {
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

                // A pending subscription for the same product, found at product selection, blocks
                // the line.
                if (isTrxExisting) {
                    check = false;
                }

                // risk profile change under development (risk rule 1)
                if (isRiskLevelWarning) {
                    // When the product raised a risk level warning, a reason is required, and the
                    // OTHERS reason also needs free text.
                    if (ComponentValidation.isEmptyCombobox(cmbRiskProfileReason, errReasonMandatory)) {
                        check = false;
                    } else if (cmbRiskProfileReason.getSelectedItem().getLabel().equalsIgnoreCase("OTHERS")
                            && ComponentValidation.isEmptyTextbox(txtReason, errReasonOthersMandatory)) {
                        check = false;
                    }
                }

            }
        }
        // End - Product lookup

        return check;
    }

    /**
     * Compares the paid amount with the NCBS balance of the chosen time deposit when the fund
     * source is one, and otherwise with the balance of the selected settlement account. It returns
     * false and shows the balance error when the paid amount is larger; otherwise it returns the
     * incoming flag unchanged.
     */
    private boolean isActiveBalanceSufficient(Object valFundSource, boolean check) {
        String selectedAccountNo = cmbSettlementAccount.getSelectedItem().getLabel();
        selectedAccountNo = getSettlementAccountRealNumber(selectedAccountNo);
        // Balance lookups are keyed by settlement account number, so the displayed label is mapped
        // back first.
        NcbsAccountInfo ncbsAccountInfo = settlementAccountFromNcbs.get(selectedAccountNo);
        // if fund source is time deposit, then balance based on selected source
        if (ComponentValidation.isSelected(cmbFundSource)
                && valFundSource.equals(timeDepositCategoryId)) {
            selectedAccountNo = cmbFundSource.getSelectedItem().getLabel();
            ncbsAccountInfo = timeDepositAccountFromNcbs.get(selectedAccountNo);
        }
        // current balance of the account
        BigDecimal activeBalance = ncbsAccountInfo.getBalance();
        // Example: paying 1,020,000 against a balance of 1,000,000 fails, while a paid amount
        // equal to the balance passes.
        if (txtPaidAmount.getValue().compareTo(activeBalance) > 0) {
            errBalanceInsufficient.setValue(CommonFns.getLabel("msg.ut.subscription.create.balanceinsufficient"));
            errBalanceInsufficient.setVisible(true);
            errOutOfQuota.setVisible(false);
            check = false;
        }
        return check;
    }

    /**
     * Converts a special fee between percent and amount relative to the given amount, at
     * productDecimal places with the product's amount rounding. true turns a percent into an
     * amount, and false turns an amount into a percent. Errors are only logged.
     */
    private BigDecimal specialFeeConverter(BigDecimal feeRate, BigDecimal amount, boolean calculationType) {

        BigDecimal result = BigDecimal.ZERO;

        try {
            ProductEngine productEngine = (ProductEngine) ContextHelper.getApplicationContext()
                    .getBean("utProductEngine");

            Product product = productEngine.loadProductDetail(selectedProductId);
            if (calculationType) {
                // convert rate to amount (amount = subs amount * rate)
                result = feeRate.divide(ONE_HUNDREDS);
                result = result.multiply(amount).setScale(productDecimal,
                        Rounding.roundingFrom(product.getAmountRounding()).getRoundingMode());
            } else {
                // convert fee to rate (percent = (feeRate * 100) / SubsAmount)
                result = feeRate.multiply(ONE_HUNDREDS);
                result = result.divide(amount, productDecimal,
                        Rounding.roundingFrom(product.getAmountRounding()).getRoundingMode());
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }

        return result;
    }

    /**
     * Looks up the normal subscription tier for the typed amount and returns its fee as an amount
     * when type is true, or as a rate when false. The missing form is derived from the other, and
     * a derived amount is the rate times the amount rounded to 2 places. It returns null when no
     * tier matches or a lookup fails.
     */
    public BigDecimal specialFeeCheckFromFeeTiering(boolean type) {
        BigDecimal result = null;
        ProductEngine productEngine = (ProductEngine) ContextHelper.getApplicationContext().getBean("utProductEngine");
        try {
            Product product = productEngine.loadProductDetail(selectedProductId);
            TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext()
                    .getBean("UTTransactionEngine");
            FeeTierExt feeTierCheck = null;

            feeTierCheck = transactionEngine.getFeeRateByAmount(selectedProductId, txtTransactionAmount.getValue(),
                    FeeType.SUBS.getCode(), transactionDate);

            if (feeTierCheck != null) {
                if (type) {
                    result = feeTierCheck.getFeeAmount();
                    if (result == null) {
                        result = feeTierCheck.getFeeRate().multiply(txtTransactionAmount.getValue());
                        result = result.setScale(2,
                                Rounding.roundingFrom(product.getAmountRounding()).getRoundingMode());
                    }
                } else {
                    result = feeTierCheck.getFeeRate();
                    if (result == null) {
                        result = feeTierCheck.getFeeAmount().divide(txtTransactionAmount.getValue(),
                                Rounding.roundingFrom(product.getAmountRounding()).getRoundingMode());
                        result = result.setScale(2,
                                Rounding.roundingFrom(product.getAmountRounding()).getRoundingMode());
                    }
                }
            }

        } catch (Exception ex) {
            logger.info(ex.getMessage(), ex);

        }
        return result;
    }

    // For inquiry NCBS detail
    public void onSelect$cmbFundSource() {
        // Shows the mandatory marker for a Transfer source. For a time deposit item it shows that
        // deposit's NCBS balance and hides the settlement balance; any other source hides the
        // deposit balance.
        banktransfernamemandatory.setVisible(false);
        if (cmbFundSource.getSelectedIndex() != -1) {

            if (cmbFundSource.getSelectedItem().getLabel().equalsIgnoreCase("Transfer")) {
                banktransfernamemandatory.setVisible(true);
            }
            if (ComponentValidation.isSelected(cmbFundSource)) {
                // only time deposit
                Object valFundSource = cmbFundSource.getSelectedItem().getValue();
                if (valFundSource.equals(timeDepositCategoryId)
                        && !lblPleaseSelect.equalsIgnoreCase(cmbFundSource.getSelectedItem().getLabel())) {
                    String selectedAccount = cmbFundSource.getSelectedItem().getLabel();
                    NcbsAccountInfo ncbsAccountInfo = timeDepositAccountFromNcbs.get(selectedAccount);
                    // current balance of the time deposit
                    BigDecimal activeBalance = ncbsAccountInfo.getBalance();
                    String balanceFormated = StringUtil.formatAmountWithCurrency(activeBalance,
                            lblCurrency.getValue());
                    settlementaccountactivebalance.setVisible(false);
                    fundSourceTimeDepositActiveBalance.setVisible(true);
                    errFundSource.setVisible(false);
                    fundSourceTimeDepositActiveBalance.setValue(CommonFns
                            .getLabel("msg.ut.subscription.create.activebalanceinfo", new Object[] { "time deposit", balanceFormated }));

                } else {
                    fundSourceTimeDepositActiveBalance.setVisible(false);
                    if (ComponentValidation.isSelected(cmbSettlementAccount)) {
                        settlementaccountactivebalance.setVisible(true);
                    }
                    settlementaccountactivebalance.setVisible(false);
                }
            }
        }

    }

    /**
     * Hides every error label that validate may show. validate calls it first.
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
        errProductMaxUnit.setVisible(false);
        errMaxTrxPerYear.setVisible(false);
        errSubscriptionType.setVisible(false);
        errReasonMandatory.setVisible(false);
        errReasonOthersMandatory.setVisible(false);
        errInvalidFeeSpecialRate.setVisible(false);
        errInvalidFeeSpecialAmount.setVisible(false);
        errBalanceInsufficient.setVisible(false);
        errOutOfQuota.setVisible(false);
        errCommonError.setVisible(false);
    }

    /**
     * A new date can change the NAV date and therefore the amounts, so both are recomputed when a
     * product is already chosen. Fee tiers are not reloaded here; populateFeeTier does that.
     */
    public void setTransactionDate(Date transactionDate) {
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
     * Reloads the fee grid for the current product and transaction date, keeping the renderer set
     * at product selection. Errors are only logged.
     */
    public void populateFeeTier() {
        try {
            // fee tier
            TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext()
                    .getBean("UTTransactionEngine");

            List<FeeTier> listFeeTier = transactionEngine.getFeeRateByProduct(selectedProductId,
                    FeeType.SUBS.getCode(), transactionDate);
            modelList = new ListModelList(listFeeTier);
            gridSubscriptionFee.setModel(modelList);

        } catch (DraritorException ex) {
            logger.error(ex.getMessage(), ex);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }

    }

    /**
     * Enables the reason text when the risk profile reason is OTHERS.
     */
    public void onSelect$cmbRiskProfileReason() {
        // With OTHERS the text box opens and its mandatory marker shows. Any other reason closes
        // the box and clears its text.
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
     * Shows the NCBS balance of the chosen settlement account, unless the placeholder is chosen or
     * the fund source is a time deposit, whose balance onSelect$cmbFundSource shows instead. With
     * no fund source selected, the category defaults to the time deposit id, so no settlement
     * balance shows until a fund source is picked.
     */
    public void onSelect$cmbSettlementAccount() {
        String selectedStlAccountNo = cmbSettlementAccount.getSelectedItem().getLabel();

        selectedStlAccountNo = getSettlementAccountRealNumber(selectedStlAccountNo);

        Object categoryId = timeDepositCategoryId;
        if (ComponentValidation.isSelected(cmbFundSource)) {
            categoryId = cmbFundSource.getSelectedItem().getValue();
        }

        if (!lblPleaseSelect.equals(selectedStlAccountNo) && !categoryId.equals(timeDepositCategoryId)) {
            NcbsAccountInfo ncbsAccountInfo = settlementAccountFromNcbs.get(selectedStlAccountNo);
            // current balance of the settlement account
            BigDecimal activeBalance = ncbsAccountInfo.getBalance();
            String balanceFormated = StringUtil.formatAmountWithCurrency(activeBalance, lblCurrency.getValue());
            fundSourceTimeDepositActiveBalance.setVisible(false);
            errPaymentType.setVisible(false);
            settlementaccountactivebalance.setVisible(true);
            settlementaccountactivebalance.setValue(CommonFns
                    .getLabel("msg.ut.subscription.create.activebalanceinfo", new Object[] { "settlement", balanceFormated }));
        } else {
            settlementaccountactivebalance.setVisible(false);
        }


    }

    /**
     * Turns a displayed settlement label into the settlement account number used as the map key.
     * If the account of the list's current selection has an MCA number equal to the label, its
     * settlement account number is returned; otherwise the label is returned unchanged. A lookup
     * failure is only printed.
     */
    private String getSettlementAccountRealNumber(String stlAcctNo) {
        ReferenceLookupEngine referenceLookupEngine =
                (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");

        SettlementAccount settlementAccount = null;
        try {
            // the "please select" item holds no settlement account id
            Object stlAccId = cmbSettlementAccount.getSelectedItem().getValue();
            if (stlAccId instanceof UUID) {
                settlementAccount = referenceLookupEngine.getSettlementAccountById((UUID) stlAccId);
            }
        } catch (DraritorException e) {
            e.printStackTrace();
        }

        String selectedStlAccountNo = stlAcctNo;
        if (settlementAccount != null && settlementAccount.getMcaAcctNo() != null
                && selectedStlAccountNo.equalsIgnoreCase(settlementAccount.getMcaAcctNo())) {
            selectedStlAccountNo = settlementAccount.getStlAccountNo();
        }

        return selectedStlAccountNo;
    }

    /**
     * Shows a message box using the custom template. Pressing OK closes the active window of the
     * tabbed desktop; any other result does nothing.
     */
    private void showInformationDialogAndCancel(String message) {
        Messagebox.setTemplate("/WEB-INF/zul/html/messagebox.zul");
        try {
            Messagebox.show(message, CommonFns.getLabel("msg.common.information"), Messagebox.OK,
                    "z-msgbox z-msgbox-information", new SerializableEventListener() {

                        private static final long serialVersionUID = 1L;

                        @Override
                        public void onEvent(Event event) throws Exception {
                            int data = (Integer) event.getData();
                            switch (data) {
                                case Messagebox.OK:
                                    ((TabbedDesktop) SessionManager.getAppDesktop()).closeActiveWindow();
                                    break;
                                default:
                                    break;
                            }

                        }
                    });
        } catch (InterruptedException e) {
            logger.error(e.getMessage(), e);
        }
    }

}
