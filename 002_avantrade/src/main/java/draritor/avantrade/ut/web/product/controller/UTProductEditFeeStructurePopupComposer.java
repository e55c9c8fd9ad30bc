package draritor.avantrade.ut.web.product.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.FeeCalculationType;
import draritor.avantrade.foundation.model.constant.LookupDetails;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.ut.model.domain.FeeStructure;
import draritor.avantrade.ut.model.domain.FeeStructureDateRange;
import draritor.avantrade.ut.model.domain.FeeTier;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Button;
import org.zkoss.zul.Column;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Footer;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Hbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class UTProductEditFeeStructurePopupComposer extends CommonComposer {
    private static final long serialVersionUID = 6902398858041904022L;

    private static final Logger log = LogManager.getLogger(UTProductEditFeeStructurePopupComposer.class);

    private Window winUTProductEditFeeStructurePopup;
    private Textbox txtFeeStructureName;
    private DateboxRefined dtbEffectiveDate;
    private Listbox cmbCalculationType;
    private Decimalbox txtFrontEndLoadFee;
    private Listbox cmbSharingCalculation;
    private Listbox cmbTrailingFeeMethod;
    private Decimalbox txtManagementFee;
    private Listbox cmbRedemptionFeeChargeFrom;

    private Radiogroup rgrDSC;

    private Label errFeeStructureNameEmpty;
    private Label errEffectiveDateEmpty;
    private Label errEffectiveDateInvalid;
    private Label errCalculationEmpty;
    private Label errFrontEndLoadFeeEmpty;
    private Label errSharingCalculationEmpty;
    private Label errTrailingFeeEmpty;
    private Label errManagementFeeEmpty;
    private Label errRedemptionFeeChargeFromEmpty;
    private Label subscriptionSpecialFeeType;
    private Label redemptionSpecialFeeType;
    private Label switchSpecialFeeType;
    private Column subsSpecialFeePercentage;
    private Column subsSpecialFeeAmount;
    private Column redSpecialFeePercentage;
    private Column redSpecialFeeAmount;
    private Column switchSpecialFeePercentage;
    private Column switchSpecialFeeAmount;
    private Footer footerLastTierSubsSpecialFeePercentage;
    private Footer footerLastTierSubsSpecialFeeAmount;
    private Footer footerLastTierRedSpecialFeePercentage;
    private Footer footerLastTierRedSpecialFeeAmount;
    private Footer footerLastTierSwitchSpecialFeePercentage;
    private Footer footerLastTierSwitchSpecialFeeAmount;
    private Hbox subscriptionSpecialFeeTypeBox;
    private Radiogroup rgrSubscriptionSpecialFeeType;
    private Hbox redemptionSpecialFeeTypeBox;
    private Radiogroup rgrRedemptionSpecialFeeType;
    private Hbox switchSpecialFeeTypeBox;
    private Radiogroup rgrSwitchSpecialFeeType;
    private Label errSubscriptionFeeTax;
    private Label errRedemptionFeeTax;
    private Label errSwitchingFeeTax;
    private Label errSubscriptionFeeTaxNegativeValue;
    private Label errSubscriptionFeeTaxMaxAmount;
    private Label errRedemptionFeeTaxNegativeValue;
    private Label errRedemptionFeeTaxMaxAmount;
    private Label errSwitchingFeeTaxNegativeValue;
    private Label errSwitchingFeeTaxMaxAmount;

    private Grid grdSubsFee;
    private Grid grdSubsSpecialFee;
    private ListModelList modelListSubsFee;
    private ListModelList modelListSubsSpecialFee;
    private int idxSubsFee;
    private int idxSubsSpecialFee;
    private Grid grdSubsRspFee;
    private ListModelList modelListSubsRspFee;
    private int idxSubsRspFee;
    private Grid grdRedFee;
    private Grid grdRedSpecialFee;
    private ListModelList modelListRedFee;
    private ListModelList modelListRedSpecialFee;
    private int idxRedFee;
    private int idxRedSpecialFee;
    private Grid grdSwitchFee;
    private Grid grdSwitchSpecialFee;
    private ListModelList modelListSwitchFee;
    private ListModelList modelListSwitchSpecialFee;
    private int idxSwitchFee;
    private int idxSwitchSpecialFee;
    private Grid grdManagFee;
    private ListModelList modelListManagFee;
    private int idxManagFee;
    private Label errFeeAmountEmpty;
    private Label errFeeAmountSpecialInvalid;
    private Label errFeeRateSpecialInvalid;
    private Label errFeeRateEmpty;
    private Label errFeeRateAmountEmpty;

    private Textbox txtAmountFooterLastTierSubs;
    private Textbox txtAmountFooterLastTierSubsSpecial;
    private Textbox txtAmountFooterLastTierSubsRsp;
    private Textbox txtPeriodFooterLastTierRed;
    private Textbox txtAmountFooterLastTierRedSpecial;
    private Textbox txtPeriodFooterLastTierSwitch;
    private Textbox txtAmountFooterLastTierSwitchSpecial;
    private Textbox txtPeriodFooterLastTierManag;
    private Decimalbox txtFooterLastTierSubs;
    private Decimalbox txtFooterLastTierSubsSpecial;
    private Decimalbox txtFooterLastTierSubsSpecialAmount;
    private Decimalbox txtFooterLastTierRedSpecialAmount;
    private Decimalbox txtFooterLastTierSwitchSpecialAmount;
    private Decimalbox txtFooterLastTierSubsRsp;
    private Decimalbox txtFooterLastTierRed;
    private Decimalbox txtFooterLastTierRedSpecial;
    private Decimalbox txtFooterLastTierSwitch;
    private Decimalbox txtFooterLastTierSwitchSpecial;
    private Decimalbox txtFooterLastTierManag;
    private Decimalbox txtSubscriptionFeeTax;
    private Decimalbox txtRedemptionFeeTax;
    private Decimalbox txtSwitchingFeeTax;

    private BigDecimal upperSubs = BigDecimal.ZERO;
    private BigDecimal upperSubsSpecial = BigDecimal.ZERO;
    private BigDecimal upperSubsRsp = BigDecimal.ZERO;
    /**
     * Redemption and switching tiers use whole-number periods, so their bounds are ints, unlike
     * the decimal amount bounds.
     */
    private int upperReds = 0;
    private BigDecimal upperRedsSpecial = BigDecimal.ZERO;
    private int upperSwi = 0;
    private BigDecimal upperSwiSpecial = BigDecimal.ZERO;
    private BigDecimal upperManage = BigDecimal.ZERO;

    private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
    private static final String PERCENT_FORMAT_PROPERTIES = "format.decimal.percent";
    /**
     * 20 integer digits plus 10 fraction digits, 30 digits in all, matching AMOUNT_MAX_LENGTH.
     */
    private static final BigDecimal MAX_AMOUNT_UNIT = new BigDecimal("99999999999999999999.9999999999"); //30 digits
    /**
     * Message texts are resolved once, when the composer is created.
     */
    private String errorLabelProperties = CommonFns.getLabel("msg.ut.product.productinformation.notgreatervalue");
    private String emptyFeeError = CommonFns.getLabel("msg.ut.product.productinformation.emptyfeerate");
    private String invalidFeeError = CommonFns.getLabel("msg.ut.product.productinformation.invalidfeerate");
    private String negativeFeeError = CommonFns.getLabel("msg.ut.product.productinformation.negativefeerate");
    private String exceedMaxValue = CommonFns.getLabel("msg.ut.product.businessrule.maxvalue");

    /**
     * Built once when the class loads, from the nominal pattern in the UT resources.
     */
    private static final NumberFormat nomFormat = new DecimalFormat(ResourceHelper.getUtResource(NOMINAL_FORMAT_PROPERTIES));

    private static final String RED_COLOR = "color:red";
    /**
     * Factor between stored fee values and the percentages shown on screen.
     */
    private BigDecimal multiplicand = BigDecimal.valueOf(100);

    private static final int AMOUNT_MAX_LENGTH = 30;
    private static final int RATE_MAX_LENGTH = 30;
    private static final int PERIOD_MAX_LENGTH = 18;
    private static final BigDecimal MAX_PERCENT_UNIT = new BigDecimal("100");
    /**
     * 20 integer digits with 2 fraction digits.
     */
    private BigDecimal maxAmountValue = new BigDecimal("99999999999999999999.99");
    /* END VALIDATION HEADER */

    FeeStructure structure;
    private Grid grdDateRange;
    private Listbox cmbYearBasis;
    private Listbox cmbNavDate;
    private ListModelList modelListDateRange;
    private Listbox cmbOutstandingUnitBalance;
    private Listbox cmbOutstandingHoliday;
    private Label errYearBasisEmpty;
    private Label errNavDateEmpty;
    private Label errDateRangeEmpty;
    private Label errDateRangeOverlap;
    private Label errOutstandingUnitBalanceEmpty;
    private Label errOutstandingHolidayEmpty;


    private Row rspRow;
    private String standingInstructionValue = "";
    private Button btnAddSubscriptionSpecialFee;
    private Button btnAddRedemptionSpecialFee;
    private Button btnAddSwitchingSpecialFee;

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);
        // String.valueOf turns a missing argument into "null", so the standing-instruction row
        // shows only for the exact value "-1".
        standingInstructionValue = String.valueOf(arg.get("standingInstructionValue"));
        rspRow.setVisible(standingInstructionValue.equals("-1"));

        structure = (FeeStructure) arg.get("feeStructureTemporary");

        txtFooterLastTierSubs.setFormat(ResourceHelper.getUtResource(PERCENT_FORMAT_PROPERTIES));
        txtFooterLastTierSubsSpecial.setFormat(ResourceHelper.getUtResource(PERCENT_FORMAT_PROPERTIES));
        txtFooterLastTierSubsRsp.setFormat(ResourceHelper.getUtResource(PERCENT_FORMAT_PROPERTIES));
        txtFooterLastTierRed.setFormat(ResourceHelper.getUtResource(PERCENT_FORMAT_PROPERTIES));
        txtFooterLastTierRedSpecial.setFormat(ResourceHelper.getUtResource(PERCENT_FORMAT_PROPERTIES));
        txtFooterLastTierSwitch.setFormat(ResourceHelper.getUtResource(PERCENT_FORMAT_PROPERTIES));
        txtFooterLastTierSwitchSpecial.setFormat(ResourceHelper.getUtResource(PERCENT_FORMAT_PROPERTIES));
        txtFooterLastTierManag.setFormat(ResourceHelper.getUtResource(PERCENT_FORMAT_PROPERTIES));
        txtFooterLastTierSubsSpecialAmount.setFormat(ResourceHelper.getUtResource(NOMINAL_FORMAT_PROPERTIES));
        txtFooterLastTierRedSpecialAmount.setFormat(ResourceHelper.getUtResource(NOMINAL_FORMAT_PROPERTIES));
        txtFooterLastTierSwitchSpecialAmount.setFormat(ResourceHelper.getUtResource(NOMINAL_FORMAT_PROPERTIES));

        txtFooterLastTierSubs.setStyle("text-align:right");
        txtFooterLastTierSubsSpecial.setStyle("text-align:right");
        txtFooterLastTierSubsSpecialAmount.setStyle("text-align:right");
        txtFooterLastTierSubsRsp.setStyle("text-align:right");
        txtFooterLastTierRed.setStyle("text-align:right");
        txtFooterLastTierRedSpecial.setStyle("text-align:right");
        txtFooterLastTierRedSpecialAmount.setStyle("text-align:right");
        txtFooterLastTierSwitch.setStyle("text-align:right");
        txtFooterLastTierSwitchSpecial.setStyle("text-align:right");
        txtFooterLastTierSwitchSpecialAmount.setStyle("text-align:right");
        txtFooterLastTierManag.setStyle("text-align:right");

        txtSubscriptionFeeTax.setFormat(ResourceHelper.getUtResource(PERCENT_FORMAT_PROPERTIES));
        txtRedemptionFeeTax.setFormat(ResourceHelper.getUtResource(PERCENT_FORMAT_PROPERTIES));
        txtSwitchingFeeTax.setFormat(ResourceHelper.getUtResource(PERCENT_FORMAT_PROPERTIES));

        // Runs before the fee lists are built, so footer defaults are in place first.
        initFormatField();

        subsFeeList();
        subsSpecialFeeList();
        subsRspFeeList();
        redFeeList();
        redSpecialFeeList();
        managFeeList();
        switchFeeList();
        switchSpecialFeeList();

        getTrailingFeeMethod();
        getCalculationMethod();
        getCalculationType();
        getRedemptionFeeChargeForm();

        txtFeeStructureName.setValue(structure.getFeeStructureName());
        dtbEffectiveDate.setValue(structure.getEffectiveDate());

        Date currentDate = new Date();
        // The effective date is locked only once the original date is strictly in the past. An
        // equal timestamp or a missing original date leaves it editable.
        if (arg.get("originalEffectiveDate") != null) {
            Date originalEffDate = (Date) arg.get("originalEffectiveDate");
            if (currentDate.compareTo(originalEffDate) > 0) {
                dtbEffectiveDate.setDisabled(true);
            }
        }

        // The stored fee is multiplied by 100 for display, so 0.025 shows as 2.5.
        txtFrontEndLoadFee.setValue(structure.getFrontEndLoadFee().multiply(new BigDecimal(100)));
        txtManagementFee.setValue(structure.getManagementFee().multiply(new BigDecimal(100)));

        // The last-tier footers are filled only after the tier lists and the scalar fields above
        // are set.
        subsLastFeeList();
        subsSpecialLastFeeList();
        subsRspLastFeeList();
        redLastFeeList();
        redSpecialLastFeeList();
        switchLastFeeList();
        switchSpecialLastFeeList();
        managLastFeeList();

        // Footer listeners are attached after the footers hold their initial values.
        initFooterFeeRateEvent();
        initFooterFeeAmountEvent();

        initYearBasis();

        initNAVDate();

        initDateRange();

        initOutstandingUnitBalance();

        initOutstandingHoliday();
    }

    /**
     * Resolves the engine bean by name on every call and returns only the lookup's value string.
     */
    private String getLookupDetailValue(LookupDetails lookupDetails) throws DraritorException {
        ReferenceLookupEngine refEngine = (ReferenceLookupEngine)
                ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
        return refEngine.getLookupByCode(lookupDetails.getCode()).getLookupValue();
    }

    /**
     * Special-fee footers start as an open-ended last tier ("> 0") with zero rate and zero amount,
     * before any list or stored value is loaded.
     */
    private void initFormatField(){
        txtAmountFooterLastTierSubsSpecial.setValue("> 0");
        txtFooterLastTierSubsSpecial.setValue("0");
        txtFooterLastTierSubsSpecialAmount.setValue("0");
        txtAmountFooterLastTierRedSpecial.setValue("> 0");
        txtFooterLastTierRedSpecial.setValue("0");
        txtFooterLastTierRedSpecialAmount.setValue("0");
        txtAmountFooterLastTierSwitchSpecial.setValue("> 0");
        txtFooterLastTierSwitchSpecial.setValue("0");
        txtFooterLastTierSwitchSpecialAmount.setValue("0");
    }

    /**
     * Adds one radio per FeeCalculationType in enum order. With a known feeType, all radios are
     * locked and only the matching one is selected, labelled and copied into feeLabel as its code.
     * With no feeType, the add button stays disabled until a type is picked; the click handler
     * enables it. The box is shown in both cases.
     */
    private void initCalculationType(Hbox hbox, Radiogroup rgr, Column gridColumn, Label feeLabel, Short feeType, Button btnAdd) {
        for (FeeCalculationType type : FeeCalculationType.values()) {
            final Radio rdo = new Radio();
            rdo.setValue(Short.toString(type.getCode()));
            rdo.setLabel(CommonFns.getLabel(type.getValue()));
            rdo.setParent(rgr);
            if (feeType != null) {
                rdo.setDisabled(true);
                if (type.getCode() == feeType.shortValue()) {
                    rdo.setSelected(true);
                    if (type == FeeCalculationType.PERCENTAGE) {
                        gridColumn.setLabel(CommonFns.getLabel("lbl.foundation.feeandtax.percentage"));
                    } else if (type == FeeCalculationType.AMOUNT) {
                        gridColumn.setLabel(CommonFns.getLabel("lbl.foundation.feeandtax.amount"));
                    }
                    feeLabel.setValue(rdo.getValue());
                }
            } else {
                btnAdd.setDisabled(true);
            }
        }
        hbox.setVisible(true);
    }

    private void initYearBasis() throws DraritorException {

        // The lookup value is split on commas without trimming, so the stored year basis is
        // preselected only if it matches the text between commas exactly.
        String[] yearBasis = getLookupDetailValue(LookupDetails.TIME_CATEGORY_YEAR_BASIS).split(",");
        for (String opt: yearBasis) {
            Listitem item = new Listitem(opt, opt);
            item.setParent(cmbYearBasis);

            if (structure.getYearBasis() != null && structure.getYearBasis().equals(opt)) {
                item.setSelected(true);
            }
        }
    }

    private void initNAVDate() throws DraritorException {
        int maxNAVDate = Integer.parseInt(getLookupDetailValue(LookupDetails.TIME_CATEGORY_MAX_NAV_DATE));

        // Options run from T+0 to T+max inclusive, and each item's value is the integer offset. A
        // non-numeric lookup value makes parseInt throw NumberFormatException.
        for (int i=0; i<=maxNAVDate; i++) {
            Listitem item = new Listitem("T+"+i, i);
            item.setParent(cmbNavDate);

            if (structure.getNavDate() != null && structure.getNavDate() == i) {
                item.setSelected(true);
            }
        }

    }

    private void initDateRange() {
        String[] months = getListMonths();
        List<FeeStructureDateRange> listDateRange = new ArrayList<>();
        if (structure.getDateRange() != null) {
            // The stored range is a comma-separated list, and FeeStructureDateRange parses each
            // entry.
            listDateRange = Arrays.stream(structure.getDateRange().split(","))
                    .map(dateRange -> {
                        FeeStructureDateRange fsDateRange = new FeeStructureDateRange(dateRange);
                        fsDateRange.setPeriodMonthName(months[fsDateRange.getPeriodMonth()]);
                        // The period month indexes months directly, whereas the from and to months
                        // are 1-based. A fromMonth of 1 reads months[0], and a month outside the
                        // array throws ArrayIndexOutOfBoundsException.
                        fsDateRange.setFromMonthName(months[fsDateRange.getFromMonth() - 1]);
                        fsDateRange.setToMonthName(months[fsDateRange.getToMonth() - 1]);
                        return fsDateRange;
                    }).collect(Collectors.toList());
        } else {
            // With nothing stored, one default row is built per non-empty month name, keyed by its
            // array index.
            for(int i = 0; i < months.length; i++) {
                if (months[i] != null && !months[i].isEmpty()) {
                    listDateRange.add(new FeeStructureDateRange(i, months[i]));
                }
            }
        }

        modelListDateRange = new ListModelList(listDateRange);
        grdDateRange.setModel(modelListDateRange);
        grdDateRange.setRowRenderer(createGridDateRange());
    }

    private void initOutstandingUnitBalance() throws DraritorException {
        int maxOSUnitBalance = Integer.parseInt(getLookupDetailValue(LookupDetails.TIME_CATEGORY_MAX_OS_UNIT_BALANCE_DATE));

        // Same inclusive T+0 to T+max range as the NAV date, driven by its own lookup.
        for (int i=0; i<=maxOSUnitBalance; i++) {
            Listitem item = new Listitem("T+"+i, i);
            item.setParent(cmbOutstandingUnitBalance);

            if (structure.getOsUnitBalanceDate() != null && structure.getOsUnitBalanceDate() == i) {
                item.setSelected(true);
            }
        }
    }

    private void initOutstandingHoliday() throws DraritorException {
        int minOSHoliday = Integer.parseInt(getLookupDetailValue(LookupDetails.TIME_CATEGORY_MIN_OS_HOLIDAY_DATE));
        int maxOSHoliday = Integer.parseInt(getLookupDetailValue(LookupDetails.TIME_CATEGORY_MAX_OS_HOLIDAY_DATE));

        // The range is inclusive at both ends and may start below zero. If min is greater than
        // max, the list stays empty.
        for (int i=minOSHoliday; i<=maxOSHoliday; i++) {
            // Negative offsets already carry their minus sign, so -2 shows as "T-2", while 0 and 3
            // show as "T+0" and "T+3".
            Listitem item = new Listitem((i < 0? "T" : "T+") + i, i);
            item.setParent(cmbOutstandingHoliday);

            if (structure.getOsHolidayDate() != null && structure.getOsHolidayDate() == i) {
                item.setSelected(true);
            }
        }
    }

    /**
     * Index 0 is treated as percentage and any other index as amount, so this relies on the
     * percentage radio being the first child of the group. Changing the type clears every tier,
     * because a rate and an amount cannot be carried across.
     */
    public void onClick$rgrSubscriptionSpecialFeeType(Event e) {
        if (rgrSubscriptionSpecialFeeType.getSelectedItem() != null) {
            btnAddSubscriptionSpecialFee.setDisabled(false);
            boolean visibleRate, visibleAmount, disableRate, disableAmount;
            if (rgrSubscriptionSpecialFeeType.getSelectedIndex() == 0) {
                log.info("calcType: percentage");
                visibleRate = true;
                visibleAmount = false;
                disableRate = false;
                disableAmount = true;
                subscriptionSpecialFeeType.setValue(String.valueOf(FeeCalculationType.PERCENTAGE.getCode()));
                subsSpecialFeePercentage.setLabel(CommonFns.getLabel("lbl.foundation.feeandtax.percentage"));
                // The amount footer is hidden in percentage mode, so it is reset to zero rather
                // than left holding a stale amount.
                txtFooterLastTierSubsSpecialAmount.setValue(BigDecimal.ZERO);
            } else {
                log.info("calcType: amount");
                visibleRate = false;
                visibleAmount = true;
                disableRate = true;
                disableAmount = false;
                subscriptionSpecialFeeType.setValue(String.valueOf(FeeCalculationType.AMOUNT.getCode()));
                subsSpecialFeeAmount.setLabel(CommonFns.getLabel("lbl.foundation.feeandtax.amount"));
                // The rate footer is hidden in amount mode, so it is reset to zero for the same
                // reason.
                txtFooterLastTierSubsSpecial.setValue(BigDecimal.ZERO);
            }

            // Each row's boxes are found by id suffix, so the renderer must give row i the ids
            // "subsSpecialRateId" + i and "subsSpecialRateIdAmount" + i. Both boxes are zeroed, so
            // the hidden one never keeps a value.
            for (int i = 0; i < modelListSubsSpecialFee.size(); i++) {
                FeeTier feeTier = (FeeTier) modelListSubsSpecialFee.get(i);
                // Reads back the code just written to the label, so every tier carries the same
                // calculation type as the radio choice.
                feeTier.setCalculationType(Short.valueOf(subscriptionSpecialFeeType.getValue()));
                Decimalbox dbRate = (Decimalbox) winUTProductEditFeeStructurePopup.getFellowIfAny("subsSpecialRateId" + i);
                Decimalbox dbAmount = (Decimalbox) winUTProductEditFeeStructurePopup.getFellowIfAny("subsSpecialRateIdAmount" + i);
                dbRate.setVisible(visibleRate);
                dbAmount.setVisible(visibleAmount);
                dbRate.setValue(BigDecimal.ZERO);
                dbAmount.setValue(BigDecimal.ZERO);
            }

            subsSpecialFeePercentage.setVisible(visibleRate);
            footerLastTierSubsSpecialFeePercentage.setVisible(visibleRate);
            txtFooterLastTierSubsSpecial.setVisible(visibleRate);
            txtFooterLastTierSubsSpecial.setDisabled(disableRate);
            subsSpecialFeeAmount.setVisible(visibleAmount);
            footerLastTierSubsSpecialFeeAmount.setVisible(visibleAmount);
            txtFooterLastTierSubsSpecialAmount.setVisible(visibleAmount);
            txtFooterLastTierSubsSpecialAmount.setDisabled(disableAmount);
        }
    }

}
