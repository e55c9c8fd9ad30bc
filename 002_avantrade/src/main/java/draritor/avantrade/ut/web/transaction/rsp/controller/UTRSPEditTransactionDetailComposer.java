/*
 * Drives a ZK form for editing an existing RSP record. doAfterCompose calls initControl, which
 * loads the product named in arg and refills every input from the stored RSP. It then builds the
 * installment-day, settlement-account and risk-reason lists and shows the registration date,
 * progress and due date. Later input events recompute the fee, subscription and paid amounts
 * through countAmounts, or the due date through recalculateDueDate. All of these share the
 * selected product, the tier fee rate and the NCBS account map held in fields. validate checks the
 * form against the product limits, and getArg packs the state and the next and end schedule dates
 * into a map for the caller.
 */
package draritor.avantrade.ut.web.transaction.rsp.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.FeeType;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.constant.SysParamId;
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
import draritor.avantrade.ut.model.domain.FeeTier;
import draritor.avantrade.ut.model.domain.FeeTierExt;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.RSP;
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
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zk.ui.util.GenericForwardComposer;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;

/**
 * Composer for editing the detail of an RSP transaction.
 */
public class UTRSPEditTransactionDetailComposer extends GenericForwardComposer
        implements UTTransactionSearchProductPopupCallerInterface {

    /**
     * serial version uid.
     */
    private static final long serialVersionUID = 7430251552035659148L;
    /**
     * Resource keys whose values are DecimalFormat patterns; the three formats below are built
     * from them once, when the class loads, and being static they are shared by every instance of
     * this composer.
     */
    private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
    private static final String PERCENT_FORMAT_PROPERTIES = "format.decimal.percent";
    private static final String INTEGER_FORMAT_PROPERTIES = "format.decimal.int";
    /**
     * Formats the minimum and maximum RSP subscription labels and the amount-based upper bounds in
     * the fee tier grid.
     */
    private static final NumberFormat numberFormatDecimal = new DecimalFormat(
            ResourceHelper.getUtResource(NOMINAL_FORMAT_PROPERTIES));

    /**
     * Formats tier fee rates in the grid after the renderer has scaled them by 100.
     */
    private static final NumberFormat numberFormatPercentage = new DecimalFormat(
            ResourceHelper.getUtResource(PERCENT_FORMAT_PROPERTIES));
    /**
     * Formats period-based tier bounds; populateProduct sets its maximum fraction digits to the
     * product's unit decimals, and because the instance is static the setting carries over to
     * every later use in any instance.
     */
    private static final NumberFormat numberFormatInteger = new DecimalFormat(
            ResourceHelper.getUtResource(INTEGER_FORMAT_PROPERTIES));
    /**
     * Factor between stored fee rates, which are fractions, and the percentages shown and typed in
     * the form: a stored 0.015 is shown as 1.5.
     */
    private static final BigDecimal ONE_HUNDREDS = new BigDecimal(100);

    // Transaction
    private Label lblBranchId;
    private Label errBranchCode;
    private Label txtProductName;
    private Label lblCurrency;
    private Label lblInvestmentManager;
    private Label lblUTCategory;
    private Label lblProductCategory;
    private Grid gridSubscriptionFee;
    /**
     * Model behind gridSubscriptionFee, replaced each time populateProduct runs; getArg passes
     * both the model and the grid on to the caller.
     */
    private ListModelList modelList;
    private Decimalbox txtTransactionAmount;

    // Fee calculation
    private UUID feeStructureId;
    /**
     * Tier fee rate as a fraction of the amount, since countAmounts multiplies the amount by it
     * directly; it is reset to zero when no tier matches.
     */
    private BigDecimal feeRateByAmount;
    private Radiogroup rgrCalculationType;
    private Radiogroup rgrFeeType;
    private Decimalbox txtPercentage;
    private Decimalbox txtAmount;
    private Decimalbox txtFeeAmount;
    /**
     * Part of the transaction amount actually invested, set only by countAmounts: the whole amount
     * under net calculation, or the amount less fee and admin fee under gross. It stays null until
     * countAmounts has run with a product and an amount, and validate compares it against the
     * product limits.
     */
    private BigDecimal subscriptionAmount;
    private Decimalbox txtPaidAmount;
    private Decimalbox txtAdminFee;

    // RSP
    private Decimalbox txtInstallmentPeriod;
    private Listbox cmbInstallmentDate;
    private Listbox cmbSettlementAccount;
    private Label lblRegDate;
    private Label lblProgress;
    private Label lblDueDate;
    private Label lblMinimumSubscriptionRspAmount;
    private Label lblMaximumSubscriptionRspAmount;
    /**
     * RSP limits from the product detail, loaded in populateProduct; a null limit leaves its label
     * empty, and validate then skips that bound.
     */
    private BigDecimal minSubRspAmount;
    private BigDecimal maxSubRspAmount;

    // Information Error
    private Label errTransactionAmount;
    private Label errTransactionAmountValue;
    private Label errCalculationType;
    private Label errPaymentType;
    private Label errPercentage;
    private Label errPercentageValue;
    private Label errAmount;
    private Label errAmountValue;
    private Label errAdminFee;
    private Label errAdminFeeValue;
    private Label errInstallmentPeriod;
    private Label errInstallmentPeriodValue;
    private Label errInstallmentDate;

    /**
     * Set together with selectedProduct in populateProduct; until a product is loaded, the amount
     * handlers return without doing anything.
     */
    private UUID selectedProductId;

    private Product selectedProduct;

    private Listbox cmbRiskProfileReason;
    private Textbox txtReason;
    private Label reasonMandatory;
    private Label errReasonMandatory;
    private Label reasonOthersMandatory;
    private Label errReasonOthersMandatory;
    private boolean isRiskLevelWarning = false;
    /**
     * Higher-risk-profile reason lookups loaded in initControl; the combo box is filled from this
     * list only when the stored RSP already has a reason.
     */
    List<LookupDetail> riskProfileReason = new ArrayList<LookupDetail>();

    private Label txtPromoCode;

    private Label settlementaccountactivebalance;
    /**
     * NCBS account details for the customer's CIF, keyed by account number. initControl fills it;
     * the settlement-account filters and the balance display read it. It starts empty, so any
     * filtering that runs before initControl fills it lets no account through.
     */
    Map<String, NcbsAccountInfo> settlementAccountFromNcbs = new HashMap<>();

    private static final Logger logger = LogManager.getLogger(UTRSPCreateTransactionDetailComposer.class);
    private Label errFeeAmountEmpty;

    /*
     * (non-Javadoc)
     *
     * @see
     * org.zkoss.zk.ui.util.GenericForwardComposer#doAfterCompose(org.zkoss.zk
     * .ui.Component)
     */
    public void doAfterCompose(Component comp) throws Exception {

        // Must run first, so that the ZK components and the arg map are bound to this composer's
        // fields before anything below uses them.
        super.doAfterCompose(comp);

        // Stores this composer on the component under the name controller, so that code holding
        // the component can reach methods such as getArg and validate.
        comp.setAttribute("controller", this, false);
        // The admin fee starts at zero and disabled; initControl then replaces the value with the
        // stored one, but the box stays disabled.
        initAdminFee();
        initControl();
    }

    /**
     * Init admin fee.
     */
    private void initAdminFee() {
        txtAdminFee.setValue(new BigDecimal(0));
        txtAdminFee.setDisabled(true);
    }

    /**
     * Inits the control.
     */
    @SuppressWarnings("unchecked")
    private void initControl() {

        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
                .getBean("ReferenceLookupEngine");
        BusinessUtil businessUtil = (BusinessUtil) ContextHelper.getApplicationContext().getBean("BusinessUtil");
        NcbsCifIntegration ncbsCifIntegration = (NcbsCifIntegration) ContextHelper.getApplicationContext()
                .getBean("NcbsCifIntegration");
        PromoCodeEngine promoCodeEngine = (PromoCodeEngine) ContextHelper.getApplicationContext()
                .getBean("promoCodeEngine");

        // Date pattern used for the registration date and due date labels.
        SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());

        try {

            // Loading the product first sets selectedProduct, the amount formats and the tier
            // rate, which the settlement-account lookup and countAmounts below depend on.
            if (arg.get("productID") != null) {
                // has select product
                populateProduct((UUID) arg.get("productID"));
            }

            // The RSP being edited; its stored values seed every input filled below.
            RSP rsp = (RSP) arg.get("rsp");

            txtTransactionAmount.setValue(rsp.getTrxAmount());

            // Radio index 0 is net and 1 is gross, the same mapping that getArg and countAmounts
            // read back.
            if (rsp.getCalculationType().shortValue() == AppliedCalculationType.NET.getCode()) {
                rgrCalculationType.setSelectedIndex(0);
            } else {
                rgrCalculationType.setSelectedIndex(1);
            }

            // Set Fee Type
            short feeType = rsp.getAppliedFeeType();
            // Radio index 0 is fee setup, 1 is percentage and 2 is amount; a stored code matching
            // none of these leaves index 0.
            short selectedIndex = 0;

            if (feeType == AppliedFeeType.FEE_SETUP.getCode()) {
                selectedIndex = 0;
                // Setup control
            } else if (feeType == AppliedFeeType.PERCENTAGE.getCode()) {
                // The stored rate is a fraction, so it is shown as a percentage: 0.025 becomes
                // 2.5.
                selectedIndex = 1;
                // Control percentage
                txtPercentage.setValue(rsp.getNewFeeRate().multiply(ONE_HUNDREDS));
            } else if (feeType == AppliedFeeType.AMOUNT.getCode()) {
                selectedIndex = 2;
                // Control amount
                txtAmount.setValue(rsp.getFeeAmount());
            }

            rgrFeeType.setSelectedIndex(selectedIndex);
            // Fee and paid amount are first shown as stored, but the onCheck$rgrFeeType call below
            // runs countAmounts, which replaces them with values recomputed from the current
            // inputs.
            txtFeeAmount.setValue(rsp.getFeeAmount());

            txtPaidAmount.setValue(rsp.getSettlementAmount());

            txtAdminFee.setValue(rsp.getAdminFee());
            // The period is stored as an integer count of months, and the decimal box needs a
            // BigDecimal.
            txtInstallmentPeriod.setValue(new BigDecimal(rsp.getInstallmentPeriod().intValue()));

            // populate list of installment date
            SysParam maxInstallmentDate = referenceLookupEngine
                    .getSysParamById(SysParamId.RSP_MAX_INSTALLMENT_DATE);
            // The system parameter holds the last day of the month that may be chosen; a value
            // that does not parse as an integer throws NumberFormatException, which the
            // DraritorException catch below does not handle.
            int maxInstallmentDateInt = Integer.parseInt(maxInstallmentDate.getParamValue());

            // Items hold Integer values from 1 up to the maximum, with no placeholder, so list
            // index 0 is day 1; a maximum of 28 gives 28 items. getArg and recalculateDueDate cast
            // the selected value back to Integer.
            for (int i = 1; i <= maxInstallmentDateInt; i++) {
                Listitem listitem = new Listitem();
                listitem.setValue(i);
                listitem.setLabel(i + "");
                listitem.setParent(cmbInstallmentDate);

                // Preselects the stored day; a stored day above the maximum leaves no item
                // selected.
                if (i == rsp.getInstallmentDate().shortValue()) {
                    listitem.setSelected(true);
                }
            }

            // populate list of settlement account by currency
            List<SettlementAccount> stlAccounts = referenceLookupEngine.listStlAccountByCurrency(
                    UUID.fromString(rsp.getCustomerId().toString()), selectedProduct.getCurrency());

            // disable control
            onCheck$rgrFeeType();

            // The customer's bank CIF is the key for the NCBS lookup, which supplies each
            // account's status, joint flag and balance.
            Customer customer = referenceLookupEngine.getCustomerById(rsp.getCustomerId());
            String customerCif = customer.getCifBank();

            this.settlementAccountFromNcbs = ncbsCifIntegration.getNcbsAccSumAndInfoByCif(customerCif,
                    SysParamId.TYPE_ID_MCA_DANAMON);

            // populate list of settlement account by currency
            Listitem pleaseSelect = new Listitem();
            // Clearing first keeps the list to one placeholder plus the accounts that pass the
            // filter, even though populateProduct has already filled it.
            cmbSettlementAccount.getItems().clear();
            // The placeholder carries the string 0; onSelect$cmbSettlementAccount recognises it by
            // its label.
            pleaseSelect.setValue("0");
            pleaseSelect.setLabel(CommonFns.getLabel("lbl.common.pleaseselect"));
            pleaseSelect.setParent(cmbSettlementAccount);

            // get list lookup detail - for category account status
            LookupDetail lookupDetail = referenceLookupEngine.getLookupByCode("STL_SUBS_ACCT_STATUS_ACTIVE");
            logger.info("STL_SUBS_ACCT_STATUS_ACTIVE: {}", lookupDetail);
            List<String> accountStatusActives = new ArrayList<>();
            Arrays.asList(lookupDetail.getLookupValue().split(",")).stream()
                    .forEach(acctStatus -> accountStatusActives.add(acctStatus.trim()));

            // An account is listed only if NCBS returns its number, its status is in the active
            // list and it is not a joint account; accounts that NCBS does not return are left out
            // without notice.
            for (SettlementAccount stlAccount : stlAccounts) {

                NcbsAccountInfo ncbsAccountInfo = this.settlementAccountFromNcbs.get(stlAccount.getStlAccountNo());

                if (ncbsAccountInfo != null) {

                    boolean isValidAccount = accountStatusActives.contains(ncbsAccountInfo.getAccountStatus());

                    if (isValidAccount && Boolean.TRUE.equals(!ncbsAccountInfo.isAccountJoin())) {
                        Listitem listitem = new Listitem();
                        listitem.setValue(stlAccount.getStlAccountId());
                        listitem.setLabel(stlAccount.getStlAccountNo());
                        listitem.setParent(cmbSettlementAccount);

                        // Reselects the account stored on the RSP if it passed the filter;
                        // otherwise no item is selected.
                        if (rsp.getStlAccountId().equals(stlAccount.getStlAccountId())) {
                            listitem.setSelected(true);
                        }
                    }
                }
            }

            lblRegDate.setValue(sdf.format(rsp.getRspDate()));
            // show progress rsp
            String progress = rsp.getCounter() + " of " + rsp.getInstallmentPeriod();
            // Shows installments done against the planned total, built from counter and
            // installmentPeriod, e.g. 3 of 12.
            lblProgress.setValue(progress);

            // show due date
            SysParam dueDaysLookup = referenceLookupEngine.getSysParamById(SysParamId.RSP_DUE_DAYS);
            // The due date is the stored end schedule date plus the configured number of due days;
            // an end date on the 10th with 3 due days gives the 13th. recalculateDueDate repeats
            // this step from a recomputed end date.
            int dueDays = Integer.parseInt(dueDaysLookup.getParamValue());
            Date dueDate = DateUtil.addDays(rsp.getEndScheduleDate(), dueDays);

            // The holiday check here uses the overload without a product type, while getArg checks
            // the schedule dates by the product's type.
            if (businessUtil.isHoliday(dueDate)) {
                dueDate = businessUtil.getNextBusinessDay(dueDate);
            }

            lblDueDate.setValue(sdf.format(dueDate));

            // to add select empty in combo risk profile reason
            Listitem pleaseSelectRisk = new Listitem();
            // The placeholder's value is an empty string, so getArg's index check and validate's
            // empty check treat index 0 as no reason chosen.
            cmbRiskProfileReason.getItems().clear();
            pleaseSelectRisk.setValue("");
            pleaseSelectRisk.setLabel(CommonFns.getLabel("lbl.common.pleaseselect"));
            pleaseSelectRisk.setParent(cmbRiskProfileReason);

            riskProfileReason = referenceLookupEngine
                    .getLookupByCategory(LookupCategory.HIGHER_RISK_PROFILE_REASONING);

            // Reasons are offered only when the RSP was saved with one; otherwise the combo box
            // keeps just its placeholder and stays disabled.
            if (rsp.getReasonId() != null) {
                cmbRiskProfileReason.setDisabled(false);

                for (LookupDetail riskProfileReason : this.riskProfileReason) {
                    Listitem listitem = new Listitem();

                    listitem.setValue(riskProfileReason.getLookupDtlId());
                    listitem.setLabel(riskProfileReason.getLookupValue());
                    listitem.setParent(cmbRiskProfileReason);

                    if (rsp.getReasonId().equals(riskProfileReason.getLookupDtlId())) {
                        listitem.setSelected(true);
                    }
                }

                reasonMandatory.setVisible(true);

                // The free-text reason stays editable, and is marked mandatory, only when the RSP
                // already stores an others reason.
                if (rsp.getReasonOthers() != null) {
                    txtReason.setValue(rsp.getReasonOthers());
                    txtReason.setDisabled(false);
                    reasonOthersMandatory.setVisible(true);
                } else {
                    txtReason.setDisabled(true);
                    reasonOthersMandatory.setVisible(false);
                }
            } else {
                cmbRiskProfileReason.setDisabled(true);
            }

            // to show promo code
            txtPromoCode.setValue("");
            // The label is cleared first, so an RSP whose promo code lookup gives null shows no
            // code.
            PromoCode prmCd = promoCodeEngine.loadPromoCodeDetailById(rsp.getPromoCodeId());

            if (prmCd != null) {
                txtPromoCode.setValue(prmCd.getPromoCode());
            }

        } catch (DraritorException e) {
            // Lookup failures are only logged, which leaves the form partly filled; other
            // exception types are not caught here and propagate out of doAfterCompose.
            logger.error(e.getMessage(), e);
        }

        // Runs after the try block, so the percentage box gets its pattern even when loading
        // failed.
        txtPercentage.setFormat(ResourceHelper.getUtResource(PERCENT_FORMAT_PROPERTIES));
    }

    /**
     * Gets the arg.
     *
     * @return the arg
     */
    public Map<String, Object> getArg() {
        // Collects the form state into a new map for the caller. Entries for the amount,
        // percentage, fixed fee, fee amount, subscription amount, paid amount, admin fee, period
        // and fee structure are left out when their source is null. The schedule dates are worked
        // out from today and the chosen installment day.
        BusinessUtil businessUtil = (BusinessUtil) ContextHelper.getApplicationContext()
                .getBean("BusinessUtil");
        Map<String, Object> args = new HashMap<String, Object>();

        args.put("productID", selectedProductId);
        args.put("product", selectedProduct);
        args.put("txtProductName", txtProductName.getValue());

        String text = "";

        if (txtTransactionAmount.getValue() != null) {
            args.put("txtTransactionAmount", txtTransactionAmount.getValue());
        }

        text = "";

        if (lblCurrency.getValue() != null) {
            text = lblCurrency.getValue();
        }

        args.put("currency", text);
        args.put("investmentManager", lblInvestmentManager.getValue());
        args.put("UTCategory", lblUTCategory.getValue());
        args.put("productCategory", lblProductCategory.getValue());
        args.put("modelList", modelList);
        args.put("gridSubscriptionFee", gridSubscriptionFee);

        args.put("minSubRspAmount", lblMinimumSubscriptionRspAmount.getValue());
        args.put("maxSubRspAmount", lblMaximumSubscriptionRspAmount.getValue());

        // A calculation radio must be selected, because getSelectedItem() is dereferenced here.
        args.put("rgrCalculationType", rgrCalculationType.getSelectedItem().getLabel());

        if (rgrCalculationType.getSelectedIndex() == 0) {
            args.put("calculationType", AppliedCalculationType.NET.getCode());
        } else {
            args.put("calculationType", AppliedCalculationType.GROSS.getCode());
        }

        // Each fee type puts zero for the inputs it does not use, and originalFeeRate is the tier
        // rate in every branch, so the caller can read the applied fee type without checking which
        // input was active.
        int index = this.rgrFeeType.getSelectedIndex();

        args.put("rgrFeeType", index);

        if (index == 0) {
            args.put("appliedFeeType", AppliedFeeType.FEE_SETUP.getCode());
            args.put("originalFeeRate", feeRateByAmount);
            args.put("txtPercentage", BigDecimal.ZERO);
            args.put("txtAmount", BigDecimal.ZERO);
        } else if (index == 1) {
            args.put("appliedFeeType", AppliedFeeType.PERCENTAGE.getCode());

            if (txtPercentage.getValue() != null) {
                args.put("txtPercentage", txtPercentage.getValue());
            }

            args.put("originalFeeRate", feeRateByAmount);
            args.put("txtAmount", BigDecimal.ZERO);
        } else if (index == 2) {
            args.put("appliedFeeType", AppliedFeeType.AMOUNT.getCode());

            if (txtAmount.getValue() != null) {
                args.put("txtAmount", txtAmount.getValue());
            }

            args.put("originalFeeRate", feeRateByAmount);
            args.put("txtPercentage", BigDecimal.ZERO);
        }

        if (feeStructureId != null) {
            args.put("feeStructureId", feeStructureId);
        }

        text = "0";

        if (txtFeeAmount.getValue() != null) {
            args.put("txtFeeAmount", txtFeeAmount.getValue());
        }

        text = "0";

        if (subscriptionAmount != null) {
            args.put("subscriptionAmount", subscriptionAmount);
        }

        text = "0";

        if (txtPaidAmount.getValue() != null) {
            args.put("txtPaidAmount", txtPaidAmount.getValue());
        }

        // An installment day must be selected; its value is the Integer stored when initControl
        // built the list.
        Integer installmentDate = (Integer) cmbInstallmentDate.getSelectedItem().getValue();

        if (txtAdminFee.getValue() != null) {
            args.put("adminFee", txtAdminFee.getValue());
        }

        if (txtInstallmentPeriod.getValue() != null) {
            args.put("installmentPeriod", txtInstallmentPeriod.getValue());
        }

        args.put("installmentDate", installmentDate);

        // When the placeholder is selected, stlAccountId is the string 0 and the label is the
        // please-select text.
        args.put("stlAccountId", cmbSettlementAccount.getSelectedItem().getValue());
        args.put("cmbSettlementAccount", cmbSettlementAccount.getSelectedItem().getLabel());

        Date today = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
        args.put("today", sdf.format(today));
        RSP rsp = (RSP) arg.get("rsp");

        args.put("rspDate", DateUtil.getDateOnly(rsp.getRspDate()));

        try {

            // Works out the next schedule date from today and the installment day, using the same
            // steps as recalculateDueDate.
            Date nextMonth = new Date();

            Integer parsedDate = Integer.parseInt(DateUtil.getDay(today));

            // A positive diff means the installment day is still ahead in this month: on the 10th
            // with day 15, diff is 5 and the next schedule is the 15th.
            int diff = installmentDate - parsedDate;

            if (diff > 0) {

                // Caps the day at the month's length: on the 10th of a 30-day month with day 31,
                // diff becomes 20, which lands on the 30th.
                if (installmentDate > DateUtil.getNumberOfDaysInAMonth(today)) {
                    diff = DateUtil.getNumberOfDaysInAMonth(today) - parsedDate;
                }

                nextMonth = DateUtil.getDateOnly(DateUtil.addDays(nextMonth, diff));
            } else {
                // A diff of zero or less, with the day reached or passed, moves the schedule into
                // next month: on the 20th with day 5, diff is -15, and one month after the 20th
                // minus 15 days gives the 5th of next month.
                Integer addMonthResult = Integer
                        .parseInt(DateUtil.getDay(DateUtil.getDateOnly(DateUtil.addMonth(nextMonth, 1))));

                // When adding a month lands on an earlier day than today, as when moving from the
                // 31st into a shorter month, diff is worked out again from the landed day; with
                // day 28 and a landed day of 28, diff becomes 0.
                if (addMonthResult < Integer.parseInt(DateUtil.getDay(nextMonth))) {
                    diff = Math.min(installmentDate, addMonthResult) - addMonthResult;
                }

                nextMonth = DateUtil.getDateOnly(DateUtil.addMonth(nextMonth, 1));
                nextMonth = DateUtil.addDays(nextMonth, diff);
            }

            // If the last actual schedule has the same DateUtil.getMonth value as the computed
            // date, that month has already been served, so the schedule moves one more month.
            if (rsp.getLastActualSchedule() != null) {

                if (DateUtil.getMonth(rsp.getLastActualSchedule()).equals(DateUtil.getMonth(nextMonth))) {
                    nextMonth = DateUtil.getDateOnly(DateUtil.addMonth(nextMonth, 1));
                }
            }

            // nextSchedule is the nominal date; nextActualSchedule is the same date moved to the
            // next business day for the product type when it falls on a holiday.
            args.put("nextSchedule", nextMonth);

            Date actual = nextMonth;

            if (businessUtil.isHoliday(nextMonth, selectedProduct.getProductType())) {
                actual = businessUtil.getNextBusinessDay(nextMonth, selectedProduct.getProductType());
            }

            args.put("nextActualSchedule", actual);
            Date endScheduleDate;

            // A counter of zero means no installment has run, so the plan starts at the new next
            // schedule, which is also passed on as firstScheduleDate. Otherwise the end is counted
            // from the stored first schedule: a period of 12 from 15 March ends on 15 February of
            // the next year.
            if (rsp.getCounter().intValue() == 0) {
                args.put("firstScheduleDate", nextMonth);
                endScheduleDate = DateUtil.addMonth(nextMonth, (txtInstallmentPeriod.getValue().intValue() - 1));
            } else {
                endScheduleDate = DateUtil.addMonth(rsp.getFirstScheduleDate(),
                        (txtInstallmentPeriod.getValue().intValue() - 1));
            }

            // If the month arithmetic left the end date before the installment day, it is pushed
            // forward by the gap: day 30 with an end date of 28 February moves 2 days, to 2 March
            // in a common year.
            int diff2 = installmentDate - Integer.parseInt(DateUtil.getDay(endScheduleDate));

            if (diff2 > 0) {
                endScheduleDate = DateUtil.addDays(endScheduleDate, diff2);
            }

            if (businessUtil.isHoliday(endScheduleDate, selectedProduct.getProductType())) {
                endScheduleDate = businessUtil.getNextBusinessDay(endScheduleDate, selectedProduct.getProductType());
            }

            args.put("endScheduleDate", endScheduleDate);
            args.put("regDate", lblRegDate.getValue());
            args.put("progress", lblProgress.getValue());
            args.put("dueDate", lblDueDate.getValue());
            args.put("maxRetry", selectedProduct.getMaxRetry());

            // Index 0 is the placeholder, so only a real reason is passed on; otherwise reasonId
            // is null and reasonName is empty.
            if (cmbRiskProfileReason.getSelectedIndex() > 0) {
                args.put("reasonId", cmbRiskProfileReason.getSelectedItem().getValue());
                args.put("reasonName", cmbRiskProfileReason.getSelectedItem().getLabel());
            } else {
                args.put("reasonId", null);
                args.put("reasonName", "");
            }

            if (txtReason.getValue() != null) {
                args.put("reasonOthers", txtReason.getValue());
            } else {
                args.put("reasonOthers", "");
            }

            args.put("promoCodeId", rsp.getPromoCodeId());
            // promoCode holds the Label component itself, not its text.
            args.put("promoCode", txtPromoCode);

        } catch (Exception e) {
            // A failure during the schedule steps is logged, and the map is returned with whatever
            // entries were added before the failure.
            logger.error(e.getMessage(), e);
        }

        return args;
    }

    /**
     * Select installment date.
     */
    public void onSelect$cmbInstallmentDate() {
        // The due date depends on the installment day, so it is worked out again on each
        // selection.
        recalculateDueDate();
    }

    /**
     * Change txt installment period.
     */
    public void onChange$txtInstallmentPeriod() {
        // The period moves the end schedule date, and with it the due date.
        recalculateDueDate();
    }

    /**
     * Recalculates the due date from the installment date and period.
     */
    private void recalculateDueDate() {

        // Repeats getArg's next-schedule and end-date steps for the current day and period, then
        // adds the due days as initControl does; only lblDueDate changes. Any failure, such as no
        // selected day or an empty period, is logged and leaves the label unchanged.
        try {

            ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
                    .getApplicationContext()
                    .getBean("ReferenceLookupEngine");

            BusinessUtil businessUtil = (BusinessUtil) ContextHelper
                    .getApplicationContext().getBean("BusinessUtil");

            Integer installmentDate = (Integer) cmbInstallmentDate.getSelectedItem().getValue();

            SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil
                    .getDateFormat());

            RSP rsp = (RSP) arg.get("rsp");

            Date today = new Date();

            Date nextMonth = new Date();

            Integer parsedDate = Integer.parseInt(DateUtil.getDay(today));

            int diff = installmentDate - parsedDate;

            // Day still ahead this month: step forward to it, capped at the last day of the month.
            if (diff > 0) {

                if (installmentDate > DateUtil
                        .getNumberOfDaysInAMonth(today)) {
                    diff = DateUtil.getNumberOfDaysInAMonth(today)
                            - parsedDate;
                }

                nextMonth = DateUtil.getDateOnly(DateUtil.addDays(nextMonth,
                        diff));
            } else {
                // Day reached or passed: move into next month, correcting diff when adding a month
                // lands on an earlier day.
                Integer addMonthResult = Integer.parseInt(DateUtil
                        .getDay(DateUtil.getDateOnly(DateUtil
                                .addMonth(nextMonth, 1))));

                if (addMonthResult < Integer.parseInt(DateUtil
                        .getDay(nextMonth))) {
                    diff = Math.min(installmentDate, addMonthResult) - addMonthResult;
                }

                nextMonth = DateUtil.getDateOnly(DateUtil
                        .addMonth(nextMonth, 1));
                nextMonth = DateUtil.addDays(nextMonth, diff);
            }

            // Pushes the date one more month when the last actual schedule has the same month
            // value.
            if (rsp.getLastActualSchedule() != null) {
                if (DateUtil.getMonth(rsp.getLastActualSchedule()).equals(
                        DateUtil.getMonth(nextMonth))) {
                    nextMonth = DateUtil.getDateOnly(DateUtil.addMonth(
                            nextMonth, 1));
                }
            }

            Date endScheduleDate;

            // The end date is counted from the new next schedule when no installment has run, and
            // otherwise from the stored first schedule date.
            if (rsp.getCounter().intValue() == 0) {
                endScheduleDate = DateUtil.addMonth(nextMonth, (txtInstallmentPeriod
                        .getValue().intValue() - 1));
            } else {
                endScheduleDate = DateUtil.addMonth(rsp.getFirstScheduleDate(), (txtInstallmentPeriod
                        .getValue().intValue() - 1));
            }

            int diff2 = installmentDate
                    - Integer.parseInt(DateUtil.getDay(endScheduleDate));

            if (diff2 > 0) {
                endScheduleDate = DateUtil.addDays(endScheduleDate, diff2);
            }

            if (businessUtil.isHoliday(endScheduleDate, selectedProduct
                    .getProductType())) {
                endScheduleDate = businessUtil.getNextBusinessDay(
                        endScheduleDate, selectedProduct.getProductType());
            }

            SysParam dueDaysLookup = referenceLookupEngine
                    .getSysParamById(SysParamId.RSP_DUE_DAYS);

            int dueDays = Integer.parseInt(dueDaysLookup.getParamValue());

            // Due days count from the end schedule date and are then moved off a holiday, as in
            // initControl.
            Date dueDate = DateUtil.addDays(endScheduleDate, dueDays);

            if (businessUtil.isHoliday(dueDate)) {
                dueDate = businessUtil.getNextBusinessDay(dueDate);
            }

            lblDueDate.setValue(sdf.format(dueDate));

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * prevalidate
     */
    public boolean preProductSearchValidate() {
        // A product search is allowed only once a branch is shown; otherwise the branch error is
        // displayed and scrolled into view, and the search is refused.
        if (ComponentValidation.isEmptyLabel(lblBranchId, errBranchCode)) {
            Clients.scrollIntoView(errBranchCode);
            return false;
        } else {
            // do nothing
        }
        return true;
    }

    @Override
    public void doAfterSelectProduct(Product product) {
        // A product without an id is ignored; otherwise the product section, fee tiers, settlement
        // accounts and amounts are all reloaded.
        if (product.getProductId() != null) {
            populateProduct(product.getProductId());
        } else {
            // do nothing
        }
    }

    /**
     * Populate product.
     */
    public void populateProduct(UUID productId) {
        // Only DraritorException is caught, so if a lookup fails, the fields already updated
        // before it keep their new values.
        try {

            TransactionEngine transactionEngine = (TransactionEngine) ContextHelper
                    .getApplicationContext().getBean("UTTransactionEngine");

            ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
                    .getApplicationContext().getBean("ReferenceLookupEngine");

            UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper
                    .getApplicationContext().getBean("UTReferenceLookupEngine");
            Product product = transactionEngine.getProductById(productId);

            // populate product detail
            selectedProductId = product.getProductId();
            // Assigned before the other lookups, so countAmounts, validate and getArg see the new
            // product even if a later lookup fails.
            selectedProduct = product;

            // Builds the amount pattern from the product's amount decimals: 2 gives #,##0.00 and 0
            // gives #,##0. with no fraction digits; the same pattern goes on every amount box.
            StringBuilder format = new StringBuilder("#,##0.");

            for (int i = 0; i < product.getAmountDecimal().shortValue(); i++) {
                format.append("0");
            }

            this.txtTransactionAmount.setFormat(format.toString());
            this.txtAmount.setFormat(format.toString());
            this.txtFeeAmount.setFormat(format.toString());
            this.txtPaidAmount.setFormat(format.toString());
            this.txtAdminFee.setFormat(format.toString());

            this.txtProductName.setValue(product.getProductName());
            this.lblCurrency.setValue(product.getCurrency());
            UUID invManagerId = product.getInvManagerId();
            this.lblInvestmentManager.setValue(utReferenceLookupEngine
                    .getInvestmentManagerById(invManagerId).getFullName());

            UUID UTCategory = product.getCategory();
            this.lblUTCategory.setValue(referenceLookupEngine
                    .getLookupById(UTCategory).getLookupValue());

            UUID productCategory = product.getProductCategory();
            this.lblProductCategory.setValue(referenceLookupEngine
                    .getLookupById(productCategory).getLookupValue());

            ProductEngine productEngine = (ProductEngine) ContextHelper
                    .getApplicationContext().getBean("utProductEngine");

            // The RSP subscription limits come from this detail load, not from the product fetched
            // above.
            Product productDetail = productEngine
                    .loadProductDetail(selectedProductId);

            this.minSubRspAmount = productDetail.getMinRspSubscriptionAmount();
            this.maxSubRspAmount = productDetail.getMaxRspSubscriptionAmount();

            this.lblMinimumSubscriptionRspAmount
                    .setValue(this.minSubRspAmount != null ? numberFormatDecimal.format(this.minSubRspAmount) : "");
            this.lblMaximumSubscriptionRspAmount
                    .setValue(this.maxSubRspAmount != null ? numberFormatDecimal.format(this.maxSubRspAmount) : "");

            Date today = new Date();
            numberFormatInteger.setMaximumFractionDigits(product
                    .getUnitDecimal().shortValue());

            // All subscription fee tiers valid today; the grid shows them through the renderer
            // below.
            List<FeeTier> listFeeTier = transactionEngine.getFeeRateByProduct(
                    selectedProductId, FeeType.SUBS.getCode(), today);
            modelList = new ListModelList(listFeeTier);
            gridSubscriptionFee.setModel(modelList);
            gridSubscriptionFee.setRowRenderer(createGridRowRenderer());

            // The tier that matches the current transaction amount supplies the rate for fee-setup
            // calculation; a null result resets the rate to zero and the structure to null.
            FeeTierExt feeTier = transactionEngine.getFeeRateByAmount(
                    selectedProductId, txtTransactionAmount.getValue(),
                    FeeType.SUBS.getCode(), today);

            if (feeTier != null) {
                this.feeRateByAmount = feeTier.getFeeRate();
                this.feeStructureId = feeTier.getFeeStructureId();
            } else {
                this.feeRateByAmount = BigDecimal.ZERO;
                this.feeStructureId = null;
            }

            // populate list of settlement account by currency
            List<SettlementAccount> stlAccounts = referenceLookupEngine.listStlAccountByCurrency(
                    UUID.fromString(arg.get("customerID").toString()), product.getCurrency());

            // Rebuilt from scratch, with no account preselected. When initControl calls this
            // method, the NCBS map is still empty, so only the placeholder stays until initControl
            // rebuilds the list; after a product change from the search popup, the map is filled
            // and the filter applies.
            cmbSettlementAccount.getItems().clear();
            Listitem pleaseSelect = new Listitem();
            pleaseSelect.setValue("0");
            pleaseSelect.setLabel(CommonFns.getLabel("lbl.common.pleaseselect"));
            pleaseSelect.setParent(cmbSettlementAccount);

            LookupDetail lookupDetail = referenceLookupEngine.getLookupByCode("STL_SUBS_ACCT_STATUS_ACTIVE");
            logger.info("STL_SUBS_ACCT_STATUS_ACTIVE: {}", lookupDetail);
            List<String> accountStatusActives = new ArrayList<>();
            Arrays.asList(lookupDetail.getLookupValue().split(",")).stream()
                    .forEach(acctStatus -> accountStatusActives.add(acctStatus.trim()));

            // The same filter as in initControl: known to NCBS, status in the active list, and not
            // a joint account.
            for (SettlementAccount stlAccount : stlAccounts) {

                NcbsAccountInfo ncbsAccountInfo = this.settlementAccountFromNcbs.get(stlAccount.getStlAccountNo());

                if (ncbsAccountInfo != null) {

                    logger.info("rsp edit: ncbsAccountInfo: " + ncbsAccountInfo.getAccountNo());

                    boolean isValidAccount = accountStatusActives.contains(ncbsAccountInfo.getAccountStatus());

                    if (isValidAccount && Boolean.TRUE.equals(!ncbsAccountInfo.isAccountJoin())) {

                        logger.info("rsp edit: account valid: " + ncbsAccountInfo.getAccountStatus());

                        Listitem listitem = new Listitem();
                        listitem.setValue(stlAccount.getStlAccountId());
                        listitem.setLabel(stlAccount.getStlAccountNo());
                        listitem.setParent(cmbSettlementAccount);
                    }
                }
            }

            // Recomputes the fee, subscription and paid amounts with the new product's scale and
            // rate.
            countAmounts();
        } catch (DraritorException e) {
            logger.error(e.getMessage(), e);
        }

    }

    /**
     * Creates the grid row renderer.
     *
     * @return the serializable row renderer
     */
    protected SerializableRowRenderer createGridRowRenderer() {

        // Each FeeTier row gets two cells: its upper bound, and its rate shown as a percentage.
        return new SerializableRowRenderer() {

            private static final long serialVersionUID = -5248763973055383877L;

            public void render(Row row, Object data) throws Exception {
                renderDataRow(row, (FeeTier) data);
            }

            private void renderDataRow(Row row, FeeTier feeTier)
                    throws DraritorException {

                short baseType = feeTier.getBaseType();

                // Base type 0 means the tier is bounded by amount; any other value bounds it by
                // period, formatted with the product's unit decimals.
                if (baseType == 0) {

                    // The last tier has no upper limit, so its bound is shown with a leading >.
                    if (feeTier.getLastTierFlag() == BooleanStatus.Yes.getCode()) {
                        new Label("> "
                                + numberFormatDecimal.format(feeTier
                                .getUpperBoundAmount())).setParent(row);
                    } else {
                        new Label(
                                numberFormatDecimal.format(feeTier
                                        .getUpperBoundAmount()))
                                .setParent(row);
                    }
                } else {

                    if (feeTier.getLastTierFlag() == BooleanStatus.Yes.getCode()) {
                        new Label(">"
                                + numberFormatInteger.format(feeTier
                                .getUpperBoundPeriod()))
                                .setParent(row);
                    } else {
                        new Label(numberFormatInteger.format(feeTier
                                .getUpperBoundPeriod())).setParent(row);
                    }
                }

                // Rates are stored as fractions: 0.015 is shown as 1.5 in the percent format.
                new Label(numberFormatPercentage.format(feeTier.getFeeRate()
                        .multiply(ONE_HUNDREDS))).setParent(row);
            }
        };
    }

    /**
     * Change transaction amount.
     */
    public void onChange$txtTransactionAmount() {
        // Nothing happens until a product is loaded and an amount entered. The tier is fetched
        // again because the rate depends on the amount, then the amounts are recomputed; on error
        // the previous rate and structure stay in place.
        if (selectedProductId != null) {
            if (txtTransactionAmount.getValue() != null) {
                TransactionEngine transactionEngine = (TransactionEngine) ContextHelper
                        .getApplicationContext().getBean(
                                "UTTransactionEngine");

                try {
                    FeeTierExt feeTier = transactionEngine.getFeeRateByAmount(
                            selectedProductId,
                            txtTransactionAmount.getValue(),
                            FeeType.SUBS.getCode(), new Date());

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
            } else {
                // do nothing
            }
        } else {
            // do nothing
        }
    }

    /**
     * Check calculation type.
     */
    public void onCheck$rgrCalculationType() {

        // Switching between net and gross changes how the fee is applied, so all amounts are
        // recomputed.
        countAmounts();
    }

    /**
     * Check fee type.
     */
    public void onCheck$rgrFeeType() {

        // Index 1 enables only the percentage box and index 2 only the amount box. Any other
        // index, which is fee setup, disables both and fetches the tier rate for the current
        // amount before recomputing.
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

            // txtTransactionAmount here is the component, so an empty amount still reaches the
            // engine.
            if (selectedProductId != null && txtTransactionAmount != null) {
                TransactionEngine transactionEngine = (TransactionEngine) ContextHelper
                        .getApplicationContext().getBean(
                                "UTTransactionEngine");

                try {
                    FeeTierExt feeTier = transactionEngine.getFeeRateByAmount(
                            selectedProductId,
                            txtTransactionAmount.getValue(),
                            FeeType.SUBS.getCode(), new Date());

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
     * Change percentage.
     */
    public void onChange$txtPercentage() {
        // Whenever the box holds a value, the condition below is met and the amounts are
        // recomputed; validate reports out-of-range values.
        if (txtPercentage.getValue() != null) {
            if (txtPercentage.getValue().compareTo(new BigDecimal("0")) != -1
                    || txtPercentage.getValue().compareTo(ONE_HUNDREDS) != 1) {
                countAmounts();
            }
        }
    }

    /**
     * Change amount.
     */
    public void onChange$txtAmount() {
        // Range errors for the fixed fee are reported by validate, not by this handler.
        if (txtAmount.getValue() != null) {
            if (txtAmount.getValue().compareTo(new BigDecimal("0")) != -1
                    || txtAmount.getValue().compareTo(txtTransactionAmount.getValue()) != 1) {
                countAmounts();
            }
        }
    }

    /**
     * Change admin fee.
     */
    public void onChange$txtAdminFee() {
        if (txtAdminFee.getValue() != null) {
            if (txtAdminFee.getValue().compareTo(new BigDecimal("0")) != -1
                    || txtAdminFee.getValue().compareTo(txtTransactionAmount.getValue()) != 1) {
                countAmounts();
            }
        }
    }

    /**
     * Count amounts.
     */
    public void countAmounts() {

        // Without a product there is no scale, so nothing is computed; with no amount entered, the
        // fee, subscription and paid amounts keep their previous values.
        if (this.selectedProduct != null) {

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

            BigDecimal transactionAmount = txtTransactionAmount.getValue();

            BigDecimal feeAmount = new BigDecimal("0");
            // Every result is rounded half-up to the product's amount decimals.
            int productScale = this.selectedProduct.getAmountDecimal().shortValue();
            RoundingMode amountRoundingMode = RoundingMode.HALF_UP;

            if (transactionAmount != null) {

                // Net adds the fee on top of the amount entered; gross treats the amount entered
                // as already including the fee.
                if (indexCalcType == AppliedCalculationType.NET.getCode()) {
                    // Calc Type : Net

                    if (indexFeetype == AppliedFeeType.FEE_SETUP.getCode()) {
                        // Fee Type : Fee Setup

                        if (this.feeRateByAmount != null) {
                            // Fee setup charges the tier rate on top: 1,000,000 at 0.02 gives a
                            // fee of 20,000.
                            feeAmount = transactionAmount.multiply(
                                    this.feeRateByAmount).setScale(productScale,
                                    amountRoundingMode);
                        }

                    } else if (indexFeetype == AppliedFeeType.PERCENTAGE
                            .getCode()) {
                        // Fee Type : Percentage

                        if (txtPercentage.getValue() != null) {
                            BigDecimal percentage = txtPercentage.getValue();
                            // The typed figure is a percent: 1,000,000 at 1.5 gives 15,000.
                            feeAmount = transactionAmount.multiply(percentage)
                                    .divide(ONE_HUNDREDS, productScale, amountRoundingMode);
                        }

                    } else if (indexFeetype == AppliedFeeType.AMOUNT.getCode()) {
                        // Fee Type : Amount
                        if (txtAmount.getValue() != null) {
                            // A fixed fee is only rounded to the product scale.
                            feeAmount = txtAmount.getValue().setScale(productScale,
                                    amountRoundingMode);
                        }
                    }

                    // Under net, the whole amount is invested and the customer pays amount plus
                    // fee plus admin fee: 1,000,000 + 20,000 + 0 = 1,020,000.
                    this.txtFeeAmount.setValue(feeAmount);
                    this.subscriptionAmount = txtTransactionAmount.getValue().setScale(productScale,
                            amountRoundingMode);
                    this.txtPaidAmount.setValue(transactionAmount.add(
                            feeAmount).setScale(productScale, amountRoundingMode));

                    if (txtAdminFee.getValue() != null) {
                        this.txtPaidAmount.setValue(transactionAmount.add(
                                feeAmount.add(txtAdminFee.getValue()))
                                .setScale(productScale, amountRoundingMode));
                    }

                } else if (indexCalcType == AppliedCalculationType.GROSS
                        .getCode()) {
                    // Calc Type : Gross

                    if (indexFeetype == AppliedFeeType.FEE_SETUP.getCode()) {
                        // Fee Type : Fee Setup

                        if (this.feeRateByAmount != null) {
                            // The fee is taken out of the gross amount: 1,020,000 × 0.02 / 1.02 =
                            // 20,000.
                            feeAmount = transactionAmount
                                    .multiply(this.feeRateByAmount)
                                    .divide(this.feeRateByAmount.add(BigDecimal.ONE), productScale, amountRoundingMode);
                        }

                    } else if (indexFeetype == AppliedFeeType.PERCENTAGE
                            .getCode()) {
                        // Fee Type : Percentage

                        if (txtPercentage.getValue() != null) {
                            BigDecimal percentage = txtPercentage.getValue();
                            // The same extraction for a typed percent: 1,020,000 × 2 / 102 =
                            // 20,000.
                            feeAmount = transactionAmount
                                    .multiply(percentage)
                                    .divide(percentage.add(ONE_HUNDREDS), productScale, amountRoundingMode);
                        }

                    } else if (indexFeetype == AppliedFeeType.AMOUNT.getCode()) {
                        // Fee Type : Amount

                        if (txtAmount.getValue() != null) {
                            feeAmount = txtAmount.getValue().setScale(productScale,
                                    amountRoundingMode);
                        }
                    }

                    this.txtFeeAmount.setValue(feeAmount);
                    // Under gross, the customer pays the amount entered, and fee and admin fee
                    // come out of the invested part: 1,020,000 − 20,000 − 0 = 1,000,000.
                    this.subscriptionAmount = transactionAmount.subtract(feeAmount).setScale(productScale,
                            amountRoundingMode);

                    if (txtAdminFee.getValue() != null) {
                        this.subscriptionAmount = transactionAmount.subtract(feeAmount).subtract(txtAdminFee.getValue()).setScale(productScale,
                                amountRoundingMode);
                    }

                    this.txtPaidAmount.setValue(txtTransactionAmount.getValue().setScale(productScale,
                            amountRoundingMode));
                }
            }
        }
    }

    /**
     * Validate.
     *
     * @return true, if validate
     */
    public boolean validate() {

        // Every check runs, with no early return, so all errors show at once after refresh has
        // hidden the previous ones; any failing check makes the result false.
        boolean check = true;

        refresh();

        // Transaction Amount
        if (ComponentValidation.isEmptyDecimalbox(txtTransactionAmount,
                errTransactionAmount)) {
            check = false;
        } else {

            TransactionEngine transactionEngine = (TransactionEngine) ContextHelper
                    .getApplicationContext().getBean(
                            "UTTransactionEngine");
            UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper
                    .getApplicationContext()
                    .getBean("UTReferenceLookupEngine");
            try {
                // The limits depend on the customer's employment status and current holding; a
                // lookup failure is logged and skips this limit check without failing validation.
                Customer customer = utReferenceLookupEngine
                        .getCustomerById(UUID.fromString(arg.get("customerID").toString()));

                // Units the investment account holds in this product as of the product's last
                // price date.
                BigDecimal currentUnit = transactionEngine
                        .getAvailableUnit(UUID.fromString(arg.get("invAccountID").toString()),
                                selectedProductId,
                                selectedProduct.getLastPriceDate());

                BigDecimal minSubsAmount = null;
                BigDecimal maxSubsAmount = null;

                // Status -1 selects the employee minimum; otherwise a non-zero holding means a
                // top-up with its own minimum, and no holding uses the RSP minimum.
                if (customer.getEmployementStatus() != null
                        && customer.getEmployementStatus() == -1) {
                    minSubsAmount = selectedProduct
                            .getMinEmployeeSubsAmount();
                } else {
                    if (currentUnit != null
                            && currentUnit.compareTo(BigDecimal.ZERO) != 0) {
                        minSubsAmount = selectedProduct
                                .getMinSubscriptionTopup();
                    } else {
                        minSubsAmount = selectedProduct
                                .getMinRspSubscriptionAmount();
                    }
                }

                // The maximum ignores employment status: top-up maximum with a holding, RSP
                // maximum without.
                if (currentUnit != null
                        && currentUnit.compareTo(BigDecimal.ZERO) != 0) {
                    maxSubsAmount = selectedProduct.getMaxSubscriptionTopup();
                } else {
                    maxSubsAmount = selectedProduct
                            .getMaxRspSubscriptionAmount();
                }

                // The limits apply to subscriptionAmount, the invested part: under gross, with
                // 1,020,000 entered and a 20,000 fee, 1,000,000 is checked. The value comes from
                // countAmounts, so it must already have run.
                if (this.subscriptionAmount.compareTo(minSubsAmount) < 0) {
                    errTransactionAmountValue
                            .setValue(CommonFns
                                    .getLabel(
                                            "msg.ut.subscription.create.trxamountminexceeded",
                                            new Object[]{minSubsAmount}));
                    errTransactionAmountValue.setVisible(true);
                    check = false;
                } else if (this.subscriptionAmount.compareTo(maxSubsAmount) > 0) {
                    errTransactionAmountValue
                            .setValue(CommonFns
                                    .getLabel(
                                            "msg.ut.subscription.create.trxamountmaxexceeded",
                                            new Object[]{maxSubsAmount}));
                    errTransactionAmountValue.setVisible(true);
                    check = false;
                } else {
                    // do nothing
                }

            } catch (DraritorException e) {
                logger.error(e.getMessage(), e);
            }

            // A second check holds the amount entered to the RSP limits loaded in populateProduct;
            // its message replaces earlier text in the same label, so the last failing check's
            // message is the one shown.
            BigDecimal transactionAmount = txtTransactionAmount.getValue();

            if (this.minSubRspAmount != null && this.minSubRspAmount.compareTo(transactionAmount) == 1) {
                errTransactionAmountValue.setValue(CommonFns.getLabel(
                        "msg.ut.subscription.create.errminamount",
                        new Object[]{this.minSubRspAmount}));
                errTransactionAmountValue.setVisible(true);
                check = false;

            } else {
                // do nothing
            }

            if (this.maxSubRspAmount != null && this.maxSubRspAmount.compareTo(transactionAmount) == -1) {
                errTransactionAmountValue.setValue(CommonFns.getLabel(
                        "msg.ut.subscription.create.errmaxamount",
                        new Object[]{this.maxSubRspAmount}));
                errTransactionAmountValue.setVisible(true);
                check = false;

            } else {
                // do nothing
            }
        }

        // Calculation Type
        if (ComponentValidation.isEmptyRadio(rgrCalculationType,
                errCalculationType)) {
            check = false;
        } else {
            // do nothing
        }

        // A percentage must lie between 0 and 100 inclusive, and a fixed fee between 0 and the
        // transaction amount; fee setup needs no input.
        if (rgrFeeType.getSelectedIndex() == 1) { // Percentage
            if (ComponentValidation.isEmptyDecimalbox(txtPercentage,
                    errPercentage)) {
                check = false;
            } else {
                // value must be greater than or equal 0 or less to 100
                if (txtPercentage.getValue().compareTo(BigDecimal.ZERO) == -1
                        || txtPercentage.getValue().compareTo(new BigDecimal(100)) == 1) {
                    errPercentageValue.setVisible(true);
                    check = false;
                } else {
                    // do nothing
                }
            }

        } else if (rgrFeeType.getSelectedIndex() == 2) { // Amount
            if (ComponentValidation.isEmptyDecimalbox(txtAmount, errAmount)) {
                check = false;
            } else if (txtTransactionAmount.getValue() != null) {
                // value must be greater than or equal 0
                if (txtAmount.getValue().compareTo(BigDecimal.ZERO) == -1
                        || txtAmount.getValue().compareTo(txtTransactionAmount.getValue()) == 1) {
                    errAmountValue.setVisible(true);
                    check = false;
                } else {
                    // do nothing
                }
            } else {
                // do nothing
            }
        } else {
            // do nothing
        }

        // Payment Type
        if (ComponentValidation.isEmptyCombobox(cmbSettlementAccount,
                errPaymentType)) {
            check = false;
        } else {
            // do nothing
        }

        // Admin Fee
        if (ComponentValidation.isEmptyDecimalbox(txtAdminFee, errAdminFee)) {
            check = false;
        } else if (txtTransactionAmount.getValue() != null) {
            // value must be greater than or equal 0
            if (txtAdminFee.getValue().compareTo(BigDecimal.ZERO) == -1
                    || txtAdminFee.getValue().compareTo(txtTransactionAmount.getValue()) == 1) {
                errAdminFeeValue.setVisible(true);
                check = false;
            }
        } else {
            // do nothing
        }

        // The new period must be greater than the number of installments already run: with a
        // counter of 3, the period must be at least 4.
        if (ComponentValidation.isEmptyDecimalbox(txtInstallmentPeriod, errInstallmentPeriod)) {
            check = false;
        } else {
            RSP rsp = (RSP) arg.get("rsp");
            if (txtInstallmentPeriod.getValue().intValue() <= rsp.getCounter().intValue()) {
                check = false;
                errInstallmentPeriodValue.setVisible(true);
            } else {
                errInstallmentPeriodValue.setVisible(false);
            }
        }

        // The list has no placeholder item: index 0 is day 1, so only no selection is empty.
        errInstallmentDate.setVisible(cmbInstallmentDate.getSelectedIndex() < 0);
        if (errInstallmentDate.isVisible()) {
            check = false;
        } else {
            // do nothing
        }

        // The reason and zero-fee checks apply only to products flagged with a risk-level warning.
        if (this.selectedProduct.isRiskLevelWarning()) {

            // The reason is checked only when a selected item has a non-null value; the
            // placeholder's value is an empty string, not null, so it still reaches the emptiness
            // check.
            if (cmbRiskProfileReason != null
                    && cmbRiskProfileReason.getSelectedItem() != null
                    && cmbRiskProfileReason.getSelectedItem().getValue() != null) {
                if (ComponentValidation.isEmptyCombobox(cmbRiskProfileReason,
                        errReasonMandatory)) {
                    check = false;
                } else if (cmbRiskProfileReason.getSelectedItem().getLabel()
                        .equalsIgnoreCase("OTHERS")) {
                    // Choosing OTHERS, matched ignoring case, makes the free-text reason
                    // mandatory.
                    if (ComponentValidation.isEmptyTextbox(txtReason,
                            errReasonOthersMandatory)) {
                        check = false;
                    }
                }
            }

            short indexFeetype;

            if (this.rgrFeeType.getSelectedIndex() == 0) {
                indexFeetype = AppliedFeeType.FEE_SETUP.getCode();
            } else if (this.rgrFeeType.getSelectedIndex() == 1) {
                indexFeetype = AppliedFeeType.PERCENTAGE.getCode();
            } else {
                indexFeetype = AppliedFeeType.AMOUNT.getCode();
            }

            // A positive percentage whose fee rounds to zero at the product scale is rejected:
            // 0.001 percent of 100 at scale 2 gives 0.00.
            if (indexFeetype == AppliedFeeType.PERCENTAGE.getCode()
                    && txtPercentage != null
                    && txtPercentage.getValue() != null
                    && txtPercentage.getValue().compareTo(new BigDecimal(0)) > 0
                    && txtFeeAmount.getValue() != null
                    && txtFeeAmount.getValue().compareTo(new BigDecimal(0)) == 0) {
                errFeeAmountEmpty.setVisible(true);
                check = false;
            } else {
                // do nothing
            }

        } else {
            // do nothing
        }

        return check;
    }

    // Refresh error label
    public void refresh() {

        // Transaction Amount
        errTransactionAmount.setVisible(false);
        // This one label carries all four transaction-amount limit messages, so hiding it clears
        // whichever message was set last.
        errTransactionAmountValue.setVisible(false);

        // Calculation typpe
        errCalculationType.setVisible(false);

        // Payment Type
        errPaymentType.setVisible(false);

        // Percentage
        errPercentage.setVisible(false);
        errPercentageValue.setVisible(false);

        // Amount
        errAmount.setVisible(false);
        errAmountValue.setVisible(false);

        // Admin Fee
        errAdminFee.setVisible(false);
        errAdminFeeValue.setVisible(false);

        // errInstallmentPeriodValue is not listed here; validate sets its visibility directly in
        // both branches.
        errInstallmentPeriod.setVisible(false);
        errInstallmentDate.setVisible(false);

        // risk level
        errReasonMandatory.setVisible(false);
        errReasonOthersMandatory.setVisible(false);
    }

    public void onSelect$cmbRiskProfileReason() {
        // -1 means no item is selected, in which case nothing changes.
        if (cmbRiskProfileReason.getSelectedIndex() != -1) {
            // Only OTHERS enables the free-text box and shows its mandatory marker; any other
            // choice disables the box and clears it.
            if (cmbRiskProfileReason.getSelectedItem().getLabel().equalsIgnoreCase("OTHERS")) {
                txtReason.setDisabled(false);
                reasonOthersMandatory.setVisible(true);
            } else {
                txtReason.setDisabled(true);
                txtReason.setValue(null);
            }
        }
    }

    public void onSelect$cmbSettlementAccount() {

        // The placeholder is recognised by its label, not its value; each real item's label is an
        // account number, the key into the NCBS map filled in initControl.
        String selectedStlAccountNo = cmbSettlementAccount.getSelectedItem().getLabel();

        if (!CommonFns.getLabel("lbl.common.pleaseselect").equals(selectedStlAccountNo)) {

            // Every real item passed the NCBS filter, so it has an entry here; the balance is
            // formatted with the product currency.
            NcbsAccountInfo ncbsAccountInfo = settlementAccountFromNcbs.get(selectedStlAccountNo);
            BigDecimal activeBalance = ncbsAccountInfo.getBalance();

            String balanceFormated = StringUtil
                    .formatAmountWithCurrency(activeBalance, lblCurrency.getValue());

            this.errPaymentType.setVisible(false);
            this.settlementaccountactivebalance.setVisible(true);
            // Shows the chosen settlement account's active balance, and the payment-type error is
            // hidden since an account is now chosen.
            this.settlementaccountactivebalance
                    .setValue(CommonFns.getLabel("msg.ut.subscription.create.activebalanceinfo",
                            new Object[]{"settlement", balanceFormated}));
        } else {
            this.settlementaccountactivebalance.setVisible(false);
        }

    }
}
