/*
 * Runs a ZK popup that edits one fee structure of a unit trust product. It covers the general
 * fields, tiered subscription, RSP, redemption, switching and management fees with their special
 * variants, and a per-month date range grid. doAfterCompose reads the structure from the window's
 * arg map, builds a ListModelList and row renderer for each tier grid, fills the dropdowns, and
 * then fills the last-tier footers, which also seed the running upper-bound fields. Row listeners
 * write edits into the shared FeeTier objects, recompute the largest bound and recheck tier order.
 * On OK, doValidate runs, a new FeeStructure is rebuilt from grid rows and footers, copied into
 * the caller's structure, and reported back before the window closes.
 */
package draritor.avantrade.ut.web.product.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.common.util.StringUtil;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.FeeCalculationType;
import draritor.avantrade.foundation.model.constant.FeeType;
import draritor.avantrade.foundation.model.constant.LookupDetails;
import draritor.avantrade.foundation.model.constant.ProcessName;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.ut.model.constant.CalculationMethod;
import draritor.avantrade.ut.model.constant.CalculationType;
import draritor.avantrade.ut.model.constant.RedemptionFeeChargeFrom;
import draritor.avantrade.ut.model.constant.TrailingFeeMethod;
import draritor.avantrade.ut.model.domain.FeeStructure;
import draritor.avantrade.ut.model.domain.FeeStructureDateRange;
import draritor.avantrade.ut.model.domain.FeeTier;
import draritor.avantrade.ut.web.util.InputDataUtils;
import draritor.infinity.util.SerializableComparator;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.BeanUtils;
import org.zkoss.util.resource.Labels;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Button;
import org.zkoss.zul.Column;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Div;
import org.zkoss.zul.Footer;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Hbox;
import org.zkoss.zul.Intbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Space;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * Raw ListModelList types are used throughout, so every model element is cast back to FeeTier or
 * FeeStructureDateRange wherever it is read.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class UTProductEditFeeStructurePopupComposer extends CommonComposer {
    private static final long serialVersionUID = 6902398858041904022L;

    private static final Logger log = LogManager.getLogger(UTProductEditFeeStructurePopupComposer.class);

    // The popup window is the id space that getFellowIfAny searches for the boxes each renderer
    // creates. Generated ids such as subsRateId0 must therefore stay unique inside it.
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
    // Holds the current subscription special calculation type as a code string. The radio handler
    // and the add button write it. Save and validation parse it back with Short.valueOf, and an
    // empty value is treated as no type.
    private Label subscriptionSpecialFeeType;
    // Redemption counterpart of subscriptionSpecialFeeType. It holds the chosen calculation type
    // code as text and is parsed again when tiers are saved and validated.
    private Label redemptionSpecialFeeType;
    // Switching counterpart of subscriptionSpecialFeeType. It keeps the calculation type code that
    // the switching special tiers are saved with.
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
    // Holds the subscription special type radios. initCalculationType makes it visible. On save,
    // its visibility decides whether the last special tier takes its type from the label or from
    // the footer rate.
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
    // Holds only the non-last subscription tiers. These are the same FeeTier objects as in the
    // passed structure, so row edits change those objects in place.
    private ListModelList modelListSubsFee;
    private ListModelList modelListSubsSpecialFee;
    // Running row counter for the subscription renderer. Each rendered row takes the current value
    // as its index for ids such as subsAmountId0, so it must be zero before a full render pass.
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
    // Shared error labels for all tier grids. doValidate shows them and hides each one at the end
    // only if no grid reported that kind of problem.
    private Label errFeeAmountEmpty;
    private Label errFeeAmountSpecialInvalid;
    private Label errFeeRateSpecialInvalid;
    private Label errFeeRateEmpty;
    private Label errFeeRateAmountEmpty;

    // Text footers show the lower bound of the last tier as "> amount". On save, a non-empty
    // footer text is what makes the last tier be emitted.
    private Textbox txtAmountFooterLastTierSubs;
    private Textbox txtAmountFooterLastTierSubsSpecial;
    private Textbox txtAmountFooterLastTierSubsRsp;
    private Textbox txtPeriodFooterLastTierRed;
    private Textbox txtAmountFooterLastTierRedSpecial;
    private Textbox txtPeriodFooterLastTierSwitch;
    private Textbox txtAmountFooterLastTierSwitchSpecial;
    private Textbox txtPeriodFooterLastTierManag;
    // Footer boxes that hold the last-tier rate as a percentage. They are divided by 100 on save,
    // so 0.25 in the box is stored as 0.0025.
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

    // Largest upper bound entered in the subscription grid. It is recomputed on each row change
    // and delete. On save it becomes both bounds of the last subscription tier, so rows 1000 and
    // 5000 give a last tier from 5000 to 5000.
    private BigDecimal upperSubs = BigDecimal.ZERO;
    private BigDecimal upperSubsSpecial = BigDecimal.ZERO;
    private BigDecimal upperSubsRsp = BigDecimal.ZERO;
    // Period bounds for redemption and switching are whole numbers read from Intbox cells, so
    // these two maxima are ints, not BigDecimal.
    private int upperReds = 0;
    private BigDecimal upperRedsSpecial = BigDecimal.ZERO;
    private int upperSwi = 0;
    private BigDecimal upperSwiSpecial = BigDecimal.ZERO;
    private BigDecimal upperManage = BigDecimal.ZERO;

    private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
    private static final String PERCENT_FORMAT_PROPERTIES = "format.decimal.percent";
    private static final BigDecimal MAX_AMOUNT_UNIT = new BigDecimal("99999999999999999999.9999999999"); //30 digits
    // Message text shown by each row's ordering error label. It is resolved once when the composer
    // is created.
    private String errorLabelProperties = CommonFns.getLabel("msg.ut.product.productinformation.notgreatervalue");
    // Message texts written into the shared error labels by doValidate. The last check that writes
    // a label decides which text the user sees.
    private String emptyFeeError = CommonFns.getLabel("msg.ut.product.productinformation.emptyfeerate");
    private String invalidFeeError = CommonFns.getLabel("msg.ut.product.productinformation.invalidfeerate");
    private String negativeFeeError = CommonFns.getLabel("msg.ut.product.productinformation.negativefeerate");
    private String exceedMaxValue = CommonFns.getLabel("msg.ut.product.businessrule.maxvalue");

    // Static, shared by every popup instance. It formats the "> amount" footers with the nominal
    // pattern from the UT resource file.
    private static final NumberFormat nomFormat = new DecimalFormat(ResourceHelper.getUtResource(NOMINAL_FORMAT_PROPERTIES));

    private static final String RED_COLOR = "color:red";
    // Converts between the percentage typed by the user and the fraction stored on FeeTier: 2.5 in
    // a box becomes 0.025, and back. doValidate also uses it as the upper limit of 100 for rates
    // and fees.
    private BigDecimal multiplicand = BigDecimal.valueOf(100);

    private static final int AMOUNT_MAX_LENGTH = 30;
    private static final int RATE_MAX_LENGTH = 30;
    private static final int PERIOD_MAX_LENGTH = 18;
    // Upper limit of 100 for the three tax percentage boxes in doValidate.
    private static final BigDecimal MAX_PERCENT_UNIT = new BigDecimal("100");
    // Largest accepted tier upper bound or special fee amount, checked through
    // ComponentValidation.isInvalidMaxNumber in doValidate.
    private BigDecimal maxAmountValue = new BigDecimal("99999999999999999999.99");
    /* END VALIDATION HEADER */

    FeeStructure structure;
    // Date range grid with one row per FeeStructureDateRange. Each row holds a label and from and
    // to day-month dropdowns.
    private Grid grdDateRange;
    private Listbox cmbYearBasis;
    private Listbox cmbNavDate;
    // Rows of the date range grid. The dropdown listeners write into these objects, and the save
    // handler joins their getPeriodFormatValue strings with commas.
    private ListModelList modelListDateRange;
    private Listbox cmbOutstandingUnitBalance;
    private Listbox cmbOutstandingHoliday;
    private Label errYearBasisEmpty;
    private Label errNavDateEmpty;
    private Label errDateRangeEmpty;
    private Label errDateRangeOverlap;
    private Label errOutstandingUnitBalanceEmpty;
    private Label errOutstandingHolidayEmpty;


    // Shown only when the caller passes standingInstructionValue "-1".
    private Row rspRow;
    // Kept as text because it is compared with "-1". A missing arg becomes the string "null",
    // which keeps the RSP row hidden.
    private String standingInstructionValue = "";
    // Add buttons for special tiers. initCalculationType disables each one when no calculation
    // type is saved, and the matching radio handler enables it.
    private Button btnAddSubscriptionSpecialFee;
    private Button btnAddRedemptionSpecialFee;
    private Button btnAddSwitchingSpecialFee;

    // Sets up the popup from the arg map. It needs feeStructureTemporary and, later in doValidate,
    // offeringPeriod, issueDate, startOfferingDate and modelListFeeStructure. Grids are built
    // first, then dropdowns, then footers from the last tiers, then listeners and the
    // time-category dropdowns.
    @Override
    public void doAfterCompose(Component comp) throws Exception {
        // Must run first, so that the component fields and arg are filled in before anything below
        // reads them.
        super.doAfterCompose(comp);
        standingInstructionValue = String.valueOf(arg.get("standingInstructionValue"));
        rspRow.setVisible(standingInstructionValue.equals("-1"));

        // The structure being edited. The tier list methods read the same object again from arg,
        // so row edits change its FeeTier objects directly.
        structure = (FeeStructure) arg.get("feeStructureTemporary");

        // Rate footers show percentages with the configured percent pattern. The three special
        // amount footers use the nominal pattern instead.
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

        // The tax boxes use the percent pattern. The tax values are shown and saved unscaled,
        // unlike the tier rates, which are multiplied by 100.
        txtSubscriptionFeeTax.setFormat(ResourceHelper.getUtResource(PERCENT_FORMAT_PROPERTIES));
        txtRedemptionFeeTax.setFormat(ResourceHelper.getUtResource(PERCENT_FORMAT_PROPERTIES));
        txtSwitchingFeeTax.setFormat(ResourceHelper.getUtResource(PERCENT_FORMAT_PROPERTIES));

        // Sets defaults for the special footers before the last-tier methods run, so that a
        // structure with no special last tier still shows "> 0" and zero rates.
        initFormatField();

        // Builds each tier grid from the structure's non-last tiers, sorted by bound, and attaches
        // its renderer.
        subsFeeList();
        subsSpecialFeeList();
        subsRspFeeList();
        redFeeList();
        redSpecialFeeList();
        managFeeList();
        switchFeeList();
        switchSpecialFeeList();

        // Fills the four code dropdowns from their enums and selects the stored code. The
        // structure must carry each code, because it is unboxed for the comparison.
        getTrailingFeeMethod();
        getCalculationMethod();
        getCalculationType();
        getRedemptionFeeChargeForm();

        txtFeeStructureName.setValue(structure.getFeeStructureName());
        dtbEffectiveDate.setValue(structure.getEffectiveDate());

        // The effective date is locked once the current time is past the original effective date.
        // The comparison includes the time of day, so an original date of today at midnight is
        // already past by the afternoon.
        Date currentDate = new Date();
        if (arg.get("originalEffectiveDate") != null) {
            Date originalEffDate = (Date) arg.get("originalEffectiveDate");
            if (currentDate.compareTo(originalEffDate) > 0) {
                dtbEffectiveDate.setDisabled(true);
            }
        }

        // Stored fees are fractions and are shown as percentages: a stored 0.015 shows as 1.5.
        // Both fees must be set on the structure.
        txtFrontEndLoadFee.setValue(structure.getFrontEndLoadFee().multiply(new BigDecimal(100)));
        txtManagementFee.setValue(structure.getManagementFee().multiply(new BigDecimal(100)));

        // Fills the last-tier footers and seeds the upper-bound fields from the last tiers. The
        // subscription, redemption and switching versions also fill the tax boxes, so each of
        // those needs a last tier in the structure.
        subsLastFeeList();
        subsSpecialLastFeeList();
        subsRspLastFeeList();
        redLastFeeList();
        redSpecialLastFeeList();
        switchLastFeeList();
        switchSpecialLastFeeList();
        managLastFeeList();

        // Footer listeners reset a cleared or negative value to zero.
        initFooterFeeRateEvent();
        initFooterFeeAmountEvent();

        // Each dropdown below is filled from a reference lookup and preselects the structure's
        // stored value.
        initYearBasis();

        initNAVDate();

        initDateRange();

        initOutstandingUnitBalance();

        initOutstandingHoliday();
    }

    // Fetches the ReferenceLookupEngine bean from the Spring context on every call and returns the
    // lookup value stored under the given code.
    private String getLookupDetailValue(LookupDetails lookupDetails) throws DraritorException {
        ReferenceLookupEngine refEngine = (ReferenceLookupEngine)
                ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
        return refEngine.getLookupByCode(lookupDetails.getCode()).getLookupValue();
    }

    // Special footers start with "> 0" as the lower bound and zero in both the rate and amount
    // boxes. The special last-tier methods overwrite these when a last tier of that kind exists.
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

    // Adds one radio per FeeCalculationType to the group, with the code as its value. When a saved
    // type is given, every radio is disabled, the matching one is selected, the column header is
    // relabelled and feeLabel receives the code. Otherwise the add button is disabled until the
    // user picks a type. The radio box is made visible in both cases.
    private void initCalculationType(Hbox hbox, Radiogroup rgr, Column gridColumn, Label feeLabel, Short feeType, Button btnAdd) {
        for (FeeCalculationType type : FeeCalculationType.values()) {
            final Radio rdo = new Radio();
            rdo.setValue(Short.toString(type.getCode()));
            rdo.setLabel(CommonFns.getLabel(type.getValue()));
            rdo.setParent(rgr);
            // A saved type fixes the calculation type, so the radios only display it.
            if (feeType != null) {
                rdo.setDisabled(true);
                if (type.getCode() == feeType.shortValue()) {
                    rdo.setSelected(true);
                    if (type == FeeCalculationType.PERCENTAGE) {
                        gridColumn.setLabel(CommonFns.getLabel("lbl.foundation.feeandtax.percentage"));
                    } else if (type == FeeCalculationType.AMOUNT) {
                        gridColumn.setLabel(CommonFns.getLabel("lbl.foundation.feeandtax.amount"));
                    }
                    // Copies the selected code into the type label that save and validation read.
                    feeLabel.setValue(rdo.getValue());
                }
            } else {
                // No saved type, so new special rows cannot be added until a radio click enables
                // the button.
                btnAdd.setDisabled(true);
            }
        }
        hbox.setVisible(true);
    }

    // The lookup value is a comma-separated list. Each entry becomes an item whose label and value
    // are the same text, and the entry equal to the stored year basis is selected.
    private void initYearBasis() throws DraritorException {

        String[] yearBasis = getLookupDetailValue(LookupDetails.TIME_CATEGORY_YEAR_BASIS).split(",");
        for (String opt: yearBasis) {
            Listitem item = new Listitem(opt, opt);
            item.setParent(cmbYearBasis);

            if (structure.getYearBasis() != null && structure.getYearBasis().equals(opt)) {
                item.setSelected(true);
            }
        }
    }

    // Offers T+0 through T+max, where max comes from the lookup. Item values are the plain day
    // counts, and the stored NAV date picks the selection.
    private void initNAVDate() throws DraritorException {
        int maxNAVDate = Integer.parseInt(getLookupDetailValue(LookupDetails.TIME_CATEGORY_MAX_NAV_DATE));

        for (int i=0; i<=maxNAVDate; i++) {
            Listitem item = new Listitem("T+"+i, i);
            item.setParent(cmbNavDate);

            if (structure.getNavDate() != null && structure.getNavDate() == i) {
                item.setSelected(true);
            }
        }

    }

    // Builds the date range rows. A stored comma-separated range string is parsed entry by entry.
    // Without one, a default row is made for every non-empty month name. The month names are then
    // attached for display.
    private void initDateRange() {
        String[] months = getListMonths();
        List<FeeStructureDateRange> listDateRange = new ArrayList<>();
        if (structure.getDateRange() != null) {
            listDateRange = Arrays.stream(structure.getDateRange().split(","))
                    .map(dateRange -> {
                        FeeStructureDateRange fsDateRange = new FeeStructureDateRange(dateRange);
                        // periodMonth is used as a zero-based index, while fromMonth and toMonth
                        // are one-based: a fromMonth of 1 maps to months[0].
                        fsDateRange.setPeriodMonthName(months[fsDateRange.getPeriodMonth()]);
                        fsDateRange.setFromMonthName(months[fsDateRange.getFromMonth() - 1]);
                        fsDateRange.setToMonthName(months[fsDateRange.getToMonth() - 1]);
                        return fsDateRange;
                    }).collect(Collectors.toList());
        } else {
            // DateFormatSymbols.getMonths returns thirteen entries, the last one empty for the
            // Gregorian calendar. The empty check leaves twelve default rows with periodMonth 0 to
            // 11.
            for(int i = 0; i < months.length; i++) {
                if (months[i] != null && !months[i].isEmpty()) {
                    listDateRange.add(new FeeStructureDateRange(i, months[i]));
                }
            }
        }

        // The same list object backs the grid and is read back by isValidDateRange and the save
        // handler.
        modelListDateRange = new ListModelList(listDateRange);
        grdDateRange.setModel(modelListDateRange);
        grdDateRange.setRowRenderer(createGridDateRange());
    }

    // Same pattern as the NAV dropdown, with items T+0 up to the configured maximum outstanding
    // unit balance day.
    private void initOutstandingUnitBalance() throws DraritorException {
        int maxOSUnitBalance = Integer.parseInt(getLookupDetailValue(LookupDetails.TIME_CATEGORY_MAX_OS_UNIT_BALANCE_DATE));

        for (int i=0; i<=maxOSUnitBalance; i++) {
            Listitem item = new Listitem("T+"+i, i);
            item.setParent(cmbOutstandingUnitBalance);

            if (structure.getOsUnitBalanceDate() != null && structure.getOsUnitBalanceDate() == i) {
                item.setSelected(true);
            }
        }
    }

    // The range can start below zero. Each item's value is the signed day count, and the stored
    // holiday date is preselected.
    private void initOutstandingHoliday() throws DraritorException {
        int minOSHoliday = Integer.parseInt(getLookupDetailValue(LookupDetails.TIME_CATEGORY_MIN_OS_HOLIDAY_DATE));
        int maxOSHoliday = Integer.parseInt(getLookupDetailValue(LookupDetails.TIME_CATEGORY_MAX_OS_HOLIDAY_DATE));

        for (int i=minOSHoliday; i<=maxOSHoliday; i++) {
            // Negative values already carry their minus sign, so -2 shows as "T-2", 0 as "T+0" and
            // 3 as "T+3".
            Listitem item = new Listitem((i < 0? "T" : "T+") + i, i);
            item.setParent(cmbOutstandingHoliday);

            if (structure.getOsHolidayDate() != null && structure.getOsHolidayDate() == i) {
                item.setSelected(true);
            }
        }
    }

    // Switches the subscription special grid between percentage and amount mode. It records the
    // chosen code, sets every tier's calculation type, shows one box per row and zeroes both row
    // boxes and the unused footer.
    public void onClick$rgrSubscriptionSpecialFeeType(Event e) {
        if (rgrSubscriptionSpecialFeeType.getSelectedItem() != null) {
            btnAddSubscriptionSpecialFee.setDisabled(false);
            boolean visibleRate, visibleAmount, disableRate, disableAmount;
            // Radios were added in FeeCalculationType.values() order, and index 0 is taken here as
            // percentage.
            if (rgrSubscriptionSpecialFeeType.getSelectedIndex() == 0) {
                log.info("calcType: percentage");
                visibleRate = true;
                visibleAmount = false;
                disableRate = false;
                disableAmount = true;
                subscriptionSpecialFeeType.setValue(String.valueOf(FeeCalculationType.PERCENTAGE.getCode()));
                subsSpecialFeePercentage.setLabel(CommonFns.getLabel("lbl.foundation.feeandtax.percentage"));
                // Clears the amount footer so that a value left from the other mode is not saved
                // with the last tier.
                txtFooterLastTierSubsSpecialAmount.setValue(BigDecimal.ZERO);
            } else {
                log.info("calcType: amount");
                visibleRate = false;
                visibleAmount = true;
                disableRate = true;
                disableAmount = false;
                subscriptionSpecialFeeType.setValue(String.valueOf(FeeCalculationType.AMOUNT.getCode()));
                subsSpecialFeeAmount.setLabel(CommonFns.getLabel("lbl.foundation.feeandtax.amount"));
                txtFooterLastTierSubsSpecial.setValue(BigDecimal.ZERO);
            }

            // Rows are found by the ids ind 0 to n-1 given at render time, so this needs the
            // grid's row ids to match model positions.
            for (int i = 0; i < modelListSubsSpecialFee.size(); i++) {
                FeeTier feeTier = (FeeTier) modelListSubsSpecialFee.get(i);
                feeTier.setCalculationType(Short.valueOf(subscriptionSpecialFeeType.getValue()));
                Decimalbox dbRate = (Decimalbox) winUTProductEditFeeStructurePopup.getFellowIfAny("subsSpecialRateId" + i);
                Decimalbox dbAmount = (Decimalbox) winUTProductEditFeeStructurePopup.getFellowIfAny("subsSpecialRateIdAmount" + i);
                dbRate.setVisible(visibleRate);
                dbAmount.setVisible(visibleAmount);
                // Only the boxes are zeroed. The tier keeps its previous rate and amount until the
                // user edits the visible box and its onChange listener runs.
                dbRate.setValue(BigDecimal.ZERO);
                dbAmount.setValue(BigDecimal.ZERO);
            }

            // Header, footer and footer box visibility follow the mode, and only the box for the
            // active mode stays editable.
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
	
	// Redemption counterpart of the subscription type handler. It updates the type label, every
	// tier's type, per-row box visibility and values, and the footer boxes.
	public void onClick$rgrRedemptionSpecialFeeType(Event e) {
		if (rgrRedemptionSpecialFeeType.getSelectedItem() != null) {
			btnAddRedemptionSpecialFee.setDisabled(false);
			boolean visibleRate;
			boolean visibleAmount;
			boolean disableRate;
			boolean disableAmount;
			// Index 0 again stands for percentage, and the amount footer is cleared.
			if (rgrRedemptionSpecialFeeType.getSelectedIndex() == 0) {
				visibleRate = true;
				visibleAmount = false;
				disableRate = false;
				disableAmount = true;
				redemptionSpecialFeeType.setValue(String.valueOf(FeeCalculationType.PERCENTAGE.getCode()));
				redSpecialFeePercentage.setLabel(CommonFns.getLabel("lbl.foundation.feeandtax.percentage"));
	    		txtFooterLastTierRedSpecialAmount.setValue(BigDecimal.ZERO);
			} else {
				visibleRate = false;
				visibleAmount = true;
				disableRate = true;
				disableAmount = false;
				redemptionSpecialFeeType.setValue(String.valueOf(FeeCalculationType.AMOUNT.getCode()));
				redSpecialFeeAmount.setLabel(CommonFns.getLabel("lbl.foundation.feeandtax.amount"));
	    		txtFooterLastTierRedSpecial.setValue(BigDecimal.ZERO);
			}
			
			// Row boxes are looked up by the redsSpecialRateId and redsSpecialRateIdAmount ids
			// that the redemption special renderer assigns.
			for (int i = 0; i < modelListRedSpecialFee.size(); i++) {
				FeeTier feeTier = (FeeTier) modelListRedSpecialFee.get(i);
				feeTier.setCalculationType(Short.valueOf(redemptionSpecialFeeType.getValue()));
				
				Decimalbox dbRate = (Decimalbox) winUTProductEditFeeStructurePopup.getFellowIfAny(
						"redsSpecialRateId" + i);
				Decimalbox dbAmount = (Decimalbox) winUTProductEditFeeStructurePopup.getFellowIfAny(
						"redsSpecialRateIdAmount" + i);
				
				dbRate.setVisible(visibleRate);
				dbAmount.setVisible(visibleAmount);
				dbRate.setValue(BigDecimal.ZERO);
				dbAmount.setValue(BigDecimal.ZERO);
			}
			
			redSpecialFeePercentage.setVisible(visibleRate);
			footerLastTierRedSpecialFeePercentage.setVisible(visibleRate);
			txtFooterLastTierRedSpecial.setVisible(visibleRate);
			txtFooterLastTierRedSpecial.setDisabled(disableRate);
			redSpecialFeeAmount.setVisible(visibleAmount);
			footerLastTierRedSpecialFeeAmount.setVisible(visibleAmount);
			txtFooterLastTierRedSpecialAmount.setVisible(visibleAmount);
			txtFooterLastTierRedSpecialAmount.setDisabled(disableAmount);
		}
	}
	
	// Switching counterpart of the subscription type handler, using the switchSpecialRateId and
	// switchSpecialRateIdAmount row ids.
	public void onClick$rgrSwitchSpecialFeeType(Event e) {
		if (rgrSwitchSpecialFeeType.getSelectedItem() != null) {
			btnAddSwitchingSpecialFee.setDisabled(false);
			boolean visibleRate;
			boolean visibleAmount;
			boolean disableRate;
			boolean disableAmount;
			if (rgrSwitchSpecialFeeType.getSelectedIndex() == 0) {
				visibleRate = true;
				visibleAmount = false;
				disableRate = false;
				disableAmount = true;
				switchSpecialFeeType.setValue(String.valueOf(FeeCalculationType.PERCENTAGE.getCode()));
				switchSpecialFeePercentage.setLabel(CommonFns.getLabel("lbl.foundation.feeandtax.percentage"));
	    		txtFooterLastTierSwitchSpecialAmount.setValue(BigDecimal.ZERO);
			} else {
				visibleRate = false;
				visibleAmount = true;
				disableRate = true;
				disableAmount = false;
				switchSpecialFeeType.setValue(String.valueOf(FeeCalculationType.AMOUNT.getCode()));
				switchSpecialFeeAmount.setLabel(CommonFns.getLabel("lbl.foundation.feeandtax.amount"));
	    		txtFooterLastTierSwitchSpecial.setValue(BigDecimal.ZERO);
			}
			
			for (int i = 0; i < modelListSwitchSpecialFee.size(); i++) {
				FeeTier feeTier = (FeeTier) modelListSwitchSpecialFee.get(i);
				feeTier.setCalculationType(Short.valueOf(switchSpecialFeeType.getValue()));
				
				Decimalbox dbRate = (Decimalbox) winUTProductEditFeeStructurePopup.getFellowIfAny(
						"switchSpecialRateId" + i);
				Decimalbox dbAmount = (Decimalbox) winUTProductEditFeeStructurePopup.getFellowIfAny(
						"switchSpecialRateIdAmount" + i);
				
				dbRate.setVisible(visibleRate);
				dbAmount.setVisible(visibleAmount);
				dbRate.setValue(BigDecimal.ZERO);
				dbAmount.setValue(BigDecimal.ZERO);
			}
			
			switchSpecialFeePercentage.setVisible(visibleRate);
			footerLastTierSwitchSpecialFeePercentage.setVisible(visibleRate);
			txtFooterLastTierSwitchSpecial.setVisible(visibleRate);
			txtFooterLastTierSwitchSpecial.setDisabled(disableRate);
			switchSpecialFeeAmount.setVisible(visibleAmount);
			footerLastTierSwitchSpecialFeeAmount.setVisible(visibleAmount);
			txtFooterLastTierSwitchSpecialAmount.setVisible(visibleAmount);
			txtFooterLastTierSwitchSpecialAmount.setDisabled(disableAmount);
		}
	}
	
	// Each footer rate box gets an onChange listener that replaces an empty or negative entry with
	// 0. A footer therefore always holds a value that can be divided by 100 on save.
	private void initFooterFeeRateEvent() {
		txtFooterLastTierSubs.addEventListener(Events.ON_CHANGE, new SerializableEventListener() {
			private static final long serialVersionUID = -6937010076587493376L;
			@Override
			public void onEvent(Event event) throws Exception {
				if ((txtFooterLastTierSubs.getValue() == null) || 
					(txtFooterLastTierSubs.getValue().compareTo(BigDecimal.ZERO) < 0)) {
					txtFooterLastTierSubs.setValue("0");
				}
			}
		});
		txtFooterLastTierSubsSpecial.addEventListener(Events.ON_CHANGE, new SerializableEventListener() {
			private static final long serialVersionUID = -6937010076587493376L;
			@Override
			public void onEvent(Event event) throws Exception {
				if ((txtFooterLastTierSubsSpecial.getValue() == null) || 
					(txtFooterLastTierSubsSpecial.getValue().compareTo(BigDecimal.ZERO) < 0)) {
					txtFooterLastTierSubsSpecial.setValue("0");
				}
			}
		});
		txtFooterLastTierSubsRsp.addEventListener(Events.ON_CHANGE, new SerializableEventListener() {
			private static final long serialVersionUID = -6356117630158398488L;
			@Override
			public void onEvent(Event event) throws Exception {
				if ((txtFooterLastTierSubsRsp.getValue() == null) || 
					(txtFooterLastTierSubsRsp.getValue().compareTo(BigDecimal.ZERO) < 0)) {
					txtFooterLastTierSubsRsp.setValue("0");
				}
			}
		});
		txtFooterLastTierRed.addEventListener(Events.ON_CHANGE, new SerializableEventListener() {
			private static final long serialVersionUID = -6356117630158398488L;
			@Override
			public void onEvent(Event event) throws Exception {
				if ((txtFooterLastTierRed.getValue() == null) || 
					(txtFooterLastTierRed.getValue().compareTo(BigDecimal.ZERO) < 0)) {
					txtFooterLastTierRed.setValue("0");
				}
			}
		});
		txtFooterLastTierRedSpecial.addEventListener(Events.ON_CHANGE, new SerializableEventListener() {
			private static final long serialVersionUID = -6356117630158398488L;
			@Override
			public void onEvent(Event event) throws Exception {
				if ((txtFooterLastTierRedSpecial.getValue() == null) || 
					(txtFooterLastTierRedSpecial.getValue().compareTo(BigDecimal.ZERO) < 0)) {
					txtFooterLastTierRedSpecial.setValue("0");
				}
			}
		});
		txtFooterLastTierSwitch.addEventListener(Events.ON_CHANGE, new SerializableEventListener() {
			private static final long serialVersionUID = -700513751829411850L;
			@Override
			public void onEvent(Event event) throws Exception {
				if ((txtFooterLastTierSwitch.getValue() == null) ||
					(txtFooterLastTierSwitch.getValue().compareTo(BigDecimal.ZERO) < 0)) {
					txtFooterLastTierSwitch.setValue("0");
				}
			}
		});
		txtFooterLastTierSwitchSpecial.addEventListener(Events.ON_CHANGE, new SerializableEventListener() {
			private static final long serialVersionUID = -700513751829411850L;
			@Override
			public void onEvent(Event event) throws Exception {
				if ((txtFooterLastTierSwitchSpecial.getValue() == null) ||
					(txtFooterLastTierSwitchSpecial.getValue().compareTo(BigDecimal.ZERO) < 0)) {
					txtFooterLastTierSwitchSpecial.setValue("0");
				}
			}
		});
		txtFooterLastTierManag.addEventListener(Events.ON_CHANGE, new SerializableEventListener() {
			private static final long serialVersionUID = -5741318507071989685L;
			@Override
			public void onEvent(Event event) throws Exception {
				if ((txtFooterLastTierManag.getValue() == null) ||
					(txtFooterLastTierManag.getValue().compareTo(BigDecimal.ZERO) < 0)) {
					txtFooterLastTierManag.setValue("0");
				}
			}
		});
	}
	
	// Same clamping for the three special amount footers: an empty or negative amount becomes 0.
	private void initFooterFeeAmountEvent() {
		txtFooterLastTierSubsSpecialAmount.addEventListener(Events.ON_CHANGE, new SerializableEventListener() {
			private static final long serialVersionUID = -9145532616794136441L;
			@Override
			public void onEvent(Event event) throws Exception {
				if ((txtFooterLastTierSubsSpecialAmount.getValue() == null) || 
					(txtFooterLastTierSubsSpecialAmount.getValue().compareTo(BigDecimal.ZERO) < 0)) {
					txtFooterLastTierSubsSpecialAmount.setValue("0");
				}
			}
		});
		txtFooterLastTierRedSpecialAmount.addEventListener(Events.ON_CHANGE, new SerializableEventListener() {
			private static final long serialVersionUID = -8078356059665237324L;
			@Override
			public void onEvent(Event event) throws Exception {
				if ((txtFooterLastTierRedSpecialAmount.getValue() == null) || 
					(txtFooterLastTierRedSpecialAmount.getValue().compareTo(BigDecimal.ZERO) < 0)) {
					txtFooterLastTierRedSpecialAmount.setValue("0");
				}
			}
		});
		txtFooterLastTierSwitchSpecialAmount.addEventListener(Events.ON_CHANGE, new SerializableEventListener() {
			private static final long serialVersionUID = -8543221024445469372L;
			@Override
			public void onEvent(Event event) throws Exception {
				if ((txtFooterLastTierSwitchSpecialAmount.getValue() == null) || 
					(txtFooterLastTierSwitchSpecialAmount.getValue().compareTo(BigDecimal.ZERO) < 0)) {
					txtFooterLastTierSwitchSpecialAmount.setValue("0");
				}
			}
		});
	}
	
	// Lists every CalculationType with its code as the item value, and selects the one equal to
	// the structure's code.
	private void getCalculationType() {
		for(CalculationType c : CalculationType.values()) {
			Listitem listitem = new Listitem();
			listitem.setValue(c.getCode());
			listitem.setLabel(c.getValue());
			listitem.setParent(cmbCalculationType);
			if (c.getCode() == structure.getCalculationType().shortValue()) {
				listitem.setSelected(true);
			}
		}
	}
	
	// Fills the sharing calculation dropdown from CalculationMethod and selects the structure's
	// fee sharing method.
	private void getCalculationMethod() {
		for(CalculationMethod c : CalculationMethod.values()) {
			Listitem listitem = new Listitem();
			listitem.setValue(c.getCode());
			listitem.setLabel(c.getValue());
			listitem.setParent(cmbSharingCalculation);
			if (c.getCode() == structure.getFeeSharingCalcMthd().shortValue()) {
				listitem.setSelected(true);
			}
		}
	}
	
	// Fills the trailing fee dropdown from TrailingFeeMethod and selects the structure's trailing
	// fee method.
	private void getTrailingFeeMethod() {
		for(TrailingFeeMethod c : TrailingFeeMethod.values()) {
			Listitem listitem = new Listitem();
			listitem.setValue(c.getCode());
			listitem.setLabel(c.getValue());
			listitem.setParent(cmbTrailingFeeMethod);
			if (c.getCode() == structure.getTrailingFeeMthd().shortValue()) {
				listitem.setSelected(true);
			}
		}
	}
	
	// Unlike the other three dropdowns, the item labels are resolved through CommonFns.getLabel
	// from the enum's label key.
	private void getRedemptionFeeChargeForm() {
		for(RedemptionFeeChargeFrom c : RedemptionFeeChargeFrom.values()) {
			Listitem listitem = new Listitem();
			listitem.setValue(c.getCode());
			listitem.setLabel(CommonFns.getLabel(c.getLabel()));
			listitem.setParent(cmbRedemptionFeeChargeFrom);
			if (c.getCode() == structure.getRedemptionFeeChargeFrom().shortValue()) {
				listitem.setSelected(true);
			}
		}
	}

	// Builds the renderer for subscription tier rows. Each row gets three children in a fixed
	// order: the upper-bound box, the rate box, and a div with a hidden index, a delete link and
	// an ordering error label. setUpperSubs, the add handler and the save handler all read the
	// children by that position.
	private SerializableRowRenderer createGridSubsFeeRowRenderer() {
		// The counter restarts whenever a new renderer is made, so a freshly attached grid numbers
		// its rows from 0.
		idxSubsFee = 0;//current row

		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -1782281424584085303L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (FeeTier) data);
			}

			private void renderDataRow(final Row row, final FeeTier feeTier) throws DraritorException {
				// ind is captured per row. It forms the box ids and is also used as the model
				// index when the initial error state is worked out.
				Integer ind = idxSubsFee;
				idxSubsFee++;

				Decimalbox db = new Decimalbox();
				db.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
				db.setStyle("text-align:right");
				db.setWidth("98%");
				db.setMaxlength(30);
				db.setId("subsAmountId" + ind);
				db.setParent(row);
				if (feeTier.getUpperBoundAmount() != null) {
					db.setValue(feeTier.getUpperBoundAmount());
				}

				db.addEventListener(Events.ON_CHANGE,
					new SerializableEventListener() {

					private static final long serialVersionUID = -8127641655553322129L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CHANGE)) {

							// A cleared box is ignored, so the tier keeps its previous upper
							// bound.
							if (db.getValue() != null) {
								if (db.getValue().compareTo(BigDecimal.ZERO) < 0) {
									db.setValue(BigDecimal.ZERO);
								}

								// The maximum is taken from the boxes on screen, so the value just
								// typed already counts. For boxes holding 1000, 5000 and 3000,
								// upperSubs becomes 5000.
								setUpperSubs();

								feeTier.setUpperBoundAmount(db.getValue());
								// Runs after the tier is updated, so the order check sees the new
								// bound.
								validateSubscriptionFee();

								// The footer shows the new last-tier lower bound, for example ">
								// 5,000" with a grouping nominal pattern.
								txtAmountFooterLastTierSubs.setValue("> " +  nomFormat.format(upperSubs));
							}
						}
					}
				});

				Decimalbox dbRate = new Decimalbox();
				dbRate.setFormat(ResourceHelper.getUtResource("format.decimal.percent"));
				dbRate.setStyle("text-align:right");
				dbRate.setWidth("98%");
				dbRate.setMaxlength(30);
				dbRate.setId("subsRateId" + ind);
				dbRate.addEventListener(Events.ON_CHANGE, new SerializableEventListener() {

					private static final long serialVersionUID = -7474212812117941200L;

					@Override
					public void onEvent(Event event) throws Exception {
						if (dbRate.getValue() != null) {
							if (dbRate.getValue().compareTo(BigDecimal.ZERO) < 0) {
								dbRate.setValue(BigDecimal.ZERO);
							}
							// Stores the percentage as a fraction: 2.5 becomes 0.025. Dividing by
							// 100 always terminates, so the unbounded divide cannot fail here.
							feeTier.setFeeRate(dbRate.getValue().divide(multiplicand));
						}
					}
				});
				dbRate.setParent(row);
				// Existing rates are shown scaled up: a stored 0.0125 shows as 1.25.
				if (feeTier.getFeeRate() != null) {
					dbRate.setValue(feeTier.getFeeRate().multiply(multiplicand));
				}

				Div div = new Div();
				Label lbl = new Label();
				lbl.setValue(ind + "");
				lbl.setVisible(false);
				lbl.setParent(div);

				A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

					private static final long serialVersionUID = -3499894640663622327L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {
							// Reads the model from the grid again, so the field points at the list
							// the grid actually uses.
							modelListSubsFee = (ListModelList) grdSubsFee.getModel();

							modelListSubsFee.remove(feeTier);

							grdSubsFee.removeChild(row);
							row.detach();

							// Resets numbering for the next full render. Rows still on screen keep
							// the ids they were given.
							idxSubsFee = 0;

							// Both branches recompute the maximum from the remaining rows. With no
							// rows left it is 0, and the footer shows "> 0".
							if (modelListSubsFee.size() > 0) {
								setUpperSubs();
								txtAmountFooterLastTierSubs.setValue("> " +  nomFormat.format(upperSubs));
							}
							else {
								setUpperSubs();
								txtAmountFooterLastTierSubs.setValue("> 0");
							}
						}
					}
				});
				delete.setParent(div);

				new Space().setParent(div);
				Label errLabel = new Label();
				// Named errSubs_ plus the row index, which validateSubscriptionFee and doValidate
				// use to find it.
				errLabel.setId("errSubs_"+ind);
				errLabel.setValue(errorLabelProperties);
				errLabel.setStyle("color:red");
				// The label starts visible only when this tier's bound is strictly greater than
				// the next tier's, as decided by isVisibleSubscriptionFeeErrorLabel.
				errLabel.setVisible(isVisibleSubscriptionFeeErrorLabel(ind));
				errLabel.setParent(div);

				div.setParent(row);
			}
		};
	}

	// Renders subscription special tier rows with four children: the upper-bound box, the rate
	// box, the fee amount box and the action div. The save handler reads children 0 to 2 by
	// position, and the type handler finds the two fee boxes by id.
	private SerializableRowRenderer createGridSubsSpecialFeeRowRenderer() {
		idxSubsSpecialFee = 0;//current row

		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -1782281424584085303L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (FeeTier) data);
			}

			private void renderDataRow(final Row row, final FeeTier feeTier) throws DraritorException {
				Integer ind = idxSubsSpecialFee;
				idxSubsSpecialFee++;

				Decimalbox db = new Decimalbox();
				db.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
				db.setStyle("text-align:right");
				db.setWidth("98%");
				db.setMaxlength(30);
				db.setId("subsSpecialAmountId" + ind);
				db.setParent(row);
				if (feeTier.getUpperBoundAmount() != null) {
					db.setValue(feeTier.getUpperBoundAmount());
				}

				// Same upper-bound handling as the plain subscription rows, but against the
				// special maximum and the errSubsSpecial_ labels.
				db.addEventListener(Events.ON_CHANGE,
					new SerializableEventListener() {

					private static final long serialVersionUID = -8127641655553322129L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CHANGE)) {
							if (db.getValue() != null) {
								if (db.getValue().compareTo(BigDecimal.ZERO) < 0) {
									db.setValue(BigDecimal.ZERO);
								}

								setUpperSubsSpecial();

								feeTier.setUpperBoundAmount(db.getValue());
								validateSubscriptionSpecialFee();

								txtAmountFooterLastTierSubsSpecial.setValue("> " +  nomFormat.format(upperSubsSpecial));
							}
						}
					}
				});

				// Rate / Percentage
				Decimalbox dbRate = new Decimalbox();
				dbRate.setFormat(ResourceHelper.getUtResource("format.decimal.percent"));
				dbRate.setStyle("text-align:right");
				dbRate.setWidth("98%");
				dbRate.setMaxlength(30);
				dbRate.setId("subsSpecialRateId" + ind);
				dbRate.addEventListener(Events.ON_CHANGE, new SerializableEventListener() {

					private static final long serialVersionUID = -7474212812117941200L;

					@Override
					public void onEvent(Event event) throws Exception {
						if (dbRate.getValue() != null) {
							if (dbRate.getValue().compareTo(BigDecimal.ZERO) < 0) {
								dbRate.setValue(BigDecimal.ZERO);
							}
							// The percentage typed is stored as a fraction, so 1.5 becomes 0.015.
							feeTier.setFeeRate(dbRate.getValue().divide(multiplicand));
						}
					}
				});
				dbRate.setParent(row);
				if (feeTier.getFeeRate() != null) {
					log.info("feeRate: "+feeTier.getFeeRate());
					dbRate.setValue(feeTier.getFeeRate().multiply(multiplicand));
				}

				//	Amount
				Decimalbox dbAmount = new Decimalbox();
				dbAmount.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
				dbAmount.setStyle("text-align: right");
				dbAmount.setWidth("98%");
				dbAmount.setMaxlength(30);
				dbAmount.setId("subsSpecialRateIdAmount" + ind);
				// Fee amounts are stored as typed, and a negative entry becomes 0.
				dbAmount.addEventListener(Events.ON_CHANGE, new SerializableEventListener() {

					private static final long serialVersionUID = 1L;

					@Override
					public void onEvent(Event event) throws Exception {
						if (dbAmount.getValue() != null) {
							if (dbAmount.getValue().compareTo(BigDecimal.ZERO) < 0) {
								dbAmount.setValue(new BigDecimal(0));
							}
							feeTier.setFeeAmount(dbAmount.getValue());
						}
					}
				});

				dbAmount.setParent(row);
				if (feeTier.getFeeAmount() != null) {
					log.info("feeAmount: "+feeTier.getFeeAmount());
					dbAmount.setValue(feeTier.getFeeAmount());
				}

				//	checking type
				if (feeTier.getCalculationType() != null) {
					// A percentage tier shows only the rate box and the percentage column. Every
					// row also writes the type label, so after rendering the label holds the type
					// of the last rendered typed row.
					if (feeTier.getCalculationType().shortValue() == FeeCalculationType.PERCENTAGE.getCode()) {
						subscriptionSpecialFeeType.setValue(String.valueOf(FeeCalculationType.PERCENTAGE.getCode()));

						dbAmount.setVisible(false);
						subsSpecialFeeAmount.setVisible(false);

						dbRate.setVisible(true);
						subsSpecialFeePercentage.setVisible(true);

						dbRate.setDisabled(false);
					} else if (feeTier.getCalculationType().shortValue() == FeeCalculationType.AMOUNT.getCode()) {
						subscriptionSpecialFeeType.setValue(String.valueOf(FeeCalculationType.AMOUNT.getCode()));

						dbRate.setVisible(false);
						subsSpecialFeePercentage.setVisible(false);

						dbAmount.setVisible(true);
						subsSpecialFeeAmount.setVisible(true);

						dbAmount.setDisabled(false);
					}
				} else {
					// A tier without a calculation type keeps both boxes disabled.
					dbAmount.setDisabled(true);
					dbRate.setDisabled(true);
				}

				Div div = new Div();
				Label lbl = new Label();
				lbl.setValue(ind + "");
				lbl.setVisible(false);
				lbl.setParent(div);

				A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

					private static final long serialVersionUID = -3499894640663622327L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {
							modelListSubsSpecialFee = (ListModelList) grdSubsSpecialFee.getModel();

							modelListSubsSpecialFee.remove(feeTier);

							grdSubsSpecialFee.removeChild(row);
							row.detach();

							idxSubsSpecialFee = 0;

							if (modelListSubsSpecialFee.size() > 0) {
								setUpperSubsSpecial();
								txtAmountFooterLastTierSubsSpecial.setValue("> " +  nomFormat.format(upperSubsSpecial));
							}
							else {
								setUpperSubsSpecial();
								txtAmountFooterLastTierSubsSpecial.setValue("> 0");
							}
						}
					}
				});
				delete.setParent(div);

				new Space().setParent(div);
				Label errLabel = new Label();
				errLabel.setId("errSubsSpecial_"+ind);
				errLabel.setValue(errorLabelProperties);
				errLabel.setStyle("color:red");
				errLabel.setVisible(isVisibleSubscriptionSpecialFeeErrorLabel(ind));
				errLabel.setParent(div);

				div.setParent(row);
			}
		};
	}

	// Variant renderer for subscription special rows that uses one fee box, dbTarget. A non-zero
	// stored rate makes it a percentage box. Otherwise it is a nominal box that edits the fee
	// amount.
	private SerializableRowRenderer createGridSubsSpecialFeeRowRendererV2() {
		idxSubsSpecialFee = 0;//current row

		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -1782281424584085303L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (FeeTier) data);
			}

			private void renderDataRow(final Row row, final FeeTier feeTier) throws DraritorException {
				Integer ind = idxSubsSpecialFee;
				idxSubsSpecialFee++;

				Decimalbox db = new Decimalbox();
				db.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
				db.setStyle("text-align:right");
				db.setWidth("98%");
				db.setMaxlength(30);
				db.setId("subsSpecialAmountId" + ind);
				db.setParent(row);
				if (feeTier.getUpperBoundAmount() != null) {
					db.setValue(feeTier.getUpperBoundAmount());
				}

				db.addEventListener(Events.ON_CHANGE,
					new SerializableEventListener() {

						private static final long serialVersionUID = -8127641655553322129L;

						@Override
						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
							if (eventName.equals(Events.ON_CHANGE)) {
								if (db.getValue() != null) {
									if (db.getValue().compareTo(BigDecimal.ZERO) < 0) {
										db.setValue(BigDecimal.ZERO);
									}

									setUpperSubsSpecial();

									feeTier.setUpperBoundAmount(db.getValue());
									validateSubscriptionSpecialFee();

									txtAmountFooterLastTierSubsSpecial.setValue("> " +  nomFormat.format(upperSubsSpecial));
								}
							}
						}
					});

				// Rate / Percentage, or Amount when no rate is set
				final Decimalbox dbTarget = new Decimalbox();
				dbTarget.setStyle("text-align:right");
				dbTarget.setWidth("98%");
				dbTarget.setId("subsSpecialRateId" + ind);

				// Only the display pattern depends on the stored rate. The maximum length is 30
				// either way.
				if(feeTier.getFeeRate() != null && feeTier.getFeeRate().compareTo(BigDecimal.ZERO) != 0) {
					dbTarget.setMaxlength(30);
					dbTarget.setFormat(ResourceHelper.getUtResource("format.decimal.percent"));
				}
				else {
					dbTarget.setMaxlength(30);
					dbTarget.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
				}

				dbTarget.addEventListener(Events.ON_CHANGE, new SerializableEventListener() {

					private static final long serialVersionUID = -7474212812117941200L;

					@Override
					public void onEvent(Event event) throws Exception {
						if (dbTarget.getValue() != null) {
							if (dbTarget.getValue().compareTo(BigDecimal.ZERO) < 0) {
								dbTarget.setValue(BigDecimal.ZERO);
							}

							// The target field is chosen at event time from the tier's current
							// rate. Entering 0 in percentage mode sets the rate to 0, so later
							// edits of the same box go to the amount instead.
							if(feeTier.getFeeRate() != null && feeTier.getFeeRate().compareTo(BigDecimal.ZERO) != 0) {
								feeTier.setFeeRate(dbTarget.getValue().divide(multiplicand));
							}
							else {
								feeTier.setFeeAmount(dbTarget.getValue());
							}
						}
					}
				});

				// Shows the rate scaled to percent. For a typed tier this is then replaced below.
				if (feeTier.getFeeRate() != null) {
					dbTarget.setValue(feeTier.getFeeRate().multiply(multiplicand));
				}

				//	checking type
				if (feeTier.getCalculationType() != null) {
					if (feeTier.getCalculationType().shortValue() == FeeCalculationType.PERCENTAGE.getCode()) {
						// A typed row also writes its value into the matching footer box, so the
						// last rendered typed row decides the footer.
						txtFooterLastTierSubsSpecial.setValue(feeTier.getFeeRate().multiply(multiplicand));
						dbTarget.setValue(feeTier.getFeeRate().multiply(multiplicand));
					} else if (feeTier.getCalculationType().shortValue() == FeeCalculationType.AMOUNT.getCode()) {
						txtFooterLastTierSubsSpecialAmount.setValue(feeTier.getFeeAmount());
						// The amount is set through its text form, String.valueOf of the stored
						// BigDecimal.
						dbTarget.setValue(String.valueOf(feeTier.getFeeAmount()));
					}
				}
				dbTarget.setParent(row);

				Div div = new Div();
				Label lbl = new Label();
				lbl.setValue(ind + "");
				lbl.setVisible(false);
				lbl.setParent(div);

				A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

					private static final long serialVersionUID = -3499894640663622327L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {
							modelListSubsSpecialFee = (ListModelList) grdSubsSpecialFee.getModel();

							modelListSubsSpecialFee.remove(feeTier);

							grdSubsSpecialFee.removeChild(row);
							row.detach();

							idxSubsSpecialFee = 0;

							if (modelListSubsSpecialFee.size() > 0) {
								setUpperSubsSpecial();
								txtAmountFooterLastTierSubsSpecial.setValue("> " +  nomFormat.format(upperSubsSpecial));
							}
							else {
								setUpperSubsSpecial();
								txtAmountFooterLastTierSubsSpecial.setValue("> 0");
							}
						}
					}
				});
				delete.setParent(div);

				new Space().setParent(div);
				Label errLabel = new Label();
				errLabel.setId("errSubsSpecial_" + ind);
				errLabel.setValue(errorLabelProperties);
				errLabel.setStyle("color:red");
				errLabel.setVisible(isVisibleSubscriptionSpecialFeeErrorLabel(ind));
				errLabel.setParent(div);

				div.setParent(row);
			}
		};
	}

	// Renders subscription RSP tier rows with the same child layout as plain subscription rows:
	// upper-bound box, rate box, action div. Ids use the subsRsp prefixes.
	private SerializableRowRenderer createGridSubsRspFeeRowRenderer() {

		idxSubsRspFee = 0;

		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 3928040297300155147L;

			public void render(final Row _row, final Object obj) throws Exception {
				renderDataRow(_row, (FeeTier) obj);
			}

			private void renderDataRow(final Row _row, final FeeTier _feeTier) throws DraritorException {
				final Row row = _row;

				final Integer ind = idxSubsRspFee;
				idxSubsRspFee++;

				final Decimalbox db = new Decimalbox();
				db.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
				db.setStyle("text-align:right");
				db.setWidth("98%");
				db.setMaxlength(30);
				db.setId("subsRspAmountId" + ind);
				db.setParent(row);
				final FeeTier feeTier = _feeTier;

				if (feeTier.getUpperBoundAmount() != null) {
					db.setValue(feeTier.getUpperBoundAmount());
				}

				// "onChange" is the same event name as Events.ON_CHANGE. The listener updates the
				// bound only when the box has a value.
				db.addEventListener("onChange", new SerializableEventListener() {

					private static final long serialVersionUID = 307881381465880177L;

					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals("onChange") && db.getValue() != null) {

							if (db.getValue().compareTo(BigDecimal.ZERO) < 0) {
								db.setValue(BigDecimal.ZERO);
							}

							// Takes the maximum over the RSP boxes on screen, then stores the
							// bound, rechecks order and refreshes the RSP footer.
							setUpperSubsRsp();
							feeTier.setUpperBoundAmount(db.getValue());
							validateSubscriptionRspFee();
							txtAmountFooterLastTierSubsRsp.setValue("> " + nomFormat.format(upperSubsRsp));
						}
					}
				});

				final Decimalbox dbRate = new Decimalbox();
				dbRate.setFormat(ResourceHelper.getUtResource("format.decimal.percent"));
				dbRate.setStyle("text-align:right");
				dbRate.setWidth("98%");
				dbRate.setMaxlength(30);
				dbRate.setId("subsRspRateId" + ind);
				dbRate.addEventListener("onChange", new SerializableEventListener() {

					private static final long serialVersionUID = 1L;

					public void onEvent(Event arg0) throws Exception {
						if (dbRate.getValue() != null) {
							if (dbRate.getValue().compareTo(BigDecimal.ZERO) < 0) {
								dbRate.setValue(BigDecimal.ZERO);
							}
							// Percentage to fraction: 3 becomes 0.03.
							feeTier.setFeeRate(dbRate.getValue().divide(multiplicand));
						}
					}
				});
				dbRate.setParent(row);
				if (feeTier.getFeeRate() != null) {
					dbRate.setValue(feeTier.getFeeRate().multiply(multiplicand));
				}

				final Div div = new Div();

				final Label lbl = new Label();
				lbl.setValue(ind + "");
				lbl.setVisible(false);
				lbl.setParent(div);

				final A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = -4680919224359649105L;

					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals("onClick")) {

							// Removes the tier from the grid's model and removes the row, then
							// recomputes the RSP maximum for the footer.
							modelListSubsRspFee = (ListModelList) grdSubsRspFee.getModel();
							modelListSubsRspFee.remove(feeTier);
							grdSubsRspFee.removeChild(_row);
							_row.detach();

							idxSubsRspFee = 0;

							if (modelListSubsRspFee.size() > 0) {
								setUpperSubsRsp();
								txtAmountFooterLastTierSubsRsp.setValue("> " + nomFormat.format(upperSubsRsp));
							} else {
								setUpperSubsRsp();
								txtAmountFooterLastTierSubsRsp.setValue("> 0");
							}
						}
					}
				});
				delete.setParent(div);

				new Space().setParent(div);

				Label errLabel = new Label();
				errLabel.setId("errSubsRsp_" + ind);
				errLabel.setValue(errorLabelProperties);
				errLabel.setStyle("color:red");
				errLabel.setVisible(isVisibleSubscriptionRspFeeErrorLabel(ind));
				errLabel.setParent(div);

				div.setParent(_row);
			}
		};
	}

	// Adds an empty subscription tier. The footer is refreshed first from the existing tiers, then
	// the model is set on the grid again so the new row is rendered.
	public void onClick$btnAddSubscriptionFee(Event e) {
		FeeTier newFeeTier = new FeeTier();

		holdSubscriptionFee();

		modelListSubsFee.add(newFeeTier);
		grdSubsFee.setModel(modelListSubsFee);

		// Resets the row counter so the next render numbers rows from 0.
		idxSubsFee = 0;
	}

	// Recomputes upperSubs from the tier objects in the model, not from the boxes. Tiers without a
	// bound are skipped: bounds 1000, null and 4000 give "> 4,000".
	private void holdSubscriptionFee() {
		upperSubs = BigDecimal.ZERO;
		if (modelListSubsFee.size() > 0) {
			for (Object object : modelListSubsFee) {
				FeeTier feeTier = (FeeTier) object;
				// BigDecimal.compareTo returns only -1, 0 or 1, so == -1 means the tier's bound is
				// larger than the current maximum.
				if (feeTier.getUpperBoundAmount() != null && upperSubs.compareTo(feeTier.getUpperBoundAmount()) == -1) {
					upperSubs = feeTier.getUpperBoundAmount();
				}
			}
		}
		txtAmountFooterLastTierSubs.setValue("> " + nomFormat.format(upperSubs));
	}

	// Adds a subscription special tier. Its calculation type is first guessed from which footer
	// box is visible, then taken from the selected radio when the type box is shown.
	public void onClick$btnAddSubscriptionSpecialFee(Event e) {
		FeeTier newFeeTier = new FeeTier();

		if (txtFooterLastTierSubsSpecial.isVisible()) {
			newFeeTier.setCalculationType(FeeCalculationType.PERCENTAGE.getCode());
			subscriptionSpecialFeeType.setValue(String.valueOf(FeeCalculationType.PERCENTAGE.getCode()));
		} else if (txtFooterLastTierSubsSpecialAmount.isVisible()) {
			newFeeTier.setCalculationType(FeeCalculationType.AMOUNT.getCode());
			subscriptionSpecialFeeType.setValue(String.valueOf(FeeCalculationType.AMOUNT.getCode()));
		}

		// The add button stays disabled until a radio is selected, unless initCalculationType
		// preselected the saved type. A selection therefore exists whenever this runs.
		if (subscriptionSpecialFeeTypeBox.isVisible()) {
			newFeeTier.setCalculationType(Short.valueOf(rgrSubscriptionSpecialFeeType.getSelectedItem().getValue()));
			subscriptionSpecialFeeType.setValue(String.valueOf(rgrSubscriptionSpecialFeeType.getSelectedItem().getValue()));
		}

		// Refreshes the special maximum and footer from the existing tiers before the new one is
		// added.
		holdSubscriptionSpecialFee();

		modelListSubsSpecialFee.add(newFeeTier);
		grdSubsSpecialFee.setModel(modelListSubsSpecialFee);
		// A new renderer is attached, which also resets the special row counter to 0.
		grdSubsSpecialFee.setRowRenderer(createGridSubsSpecialFeeRowRenderer());

		idxSubsSpecialFee = 0;
	}

	// Largest non-null upper bound among the model's subscription special tiers, shown in the
	// footer.
	private void holdSubscriptionSpecialFee() {
		upperSubsSpecial = BigDecimal.ZERO;
		if (modelListSubsSpecialFee.size() > 0) {
			for (Object object : modelListSubsSpecialFee) {
				FeeTier feeTier = (FeeTier) object;
				if (feeTier.getUpperBoundAmount() != null && upperSubsSpecial.compareTo(feeTier.getUpperBoundAmount()) < 0) {
					upperSubsSpecial = feeTier.getUpperBoundAmount();
				}
			}
		}

		txtAmountFooterLastTierSubsSpecial.setValue("> " + nomFormat.format(upperSubsSpecial));
	}

	// Switching special version of the add handler: the type comes from the visible footer box,
	// the radio overrides it, and then the maximum, the model and a fresh renderer are set.
	public void onClick$btnAddSwitchingSpecialFee(Event e) {
		FeeTier newFeeTier = new FeeTier();

		if (txtFooterLastTierSwitchSpecial.isVisible()) {
			newFeeTier.setCalculationType(FeeCalculationType.PERCENTAGE.getCode());
			switchSpecialFeeType.setValue(String.valueOf(FeeCalculationType.PERCENTAGE.getCode()));
		} else if (txtFooterLastTierSwitchSpecialAmount.isVisible()) {
			newFeeTier.setCalculationType(FeeCalculationType.AMOUNT.getCode());
			switchSpecialFeeType.setValue(String.valueOf(FeeCalculationType.AMOUNT.getCode()));
		}

		if (switchSpecialFeeTypeBox.isVisible()) {
			newFeeTier.setCalculationType(Short.valueOf(rgrSwitchSpecialFeeType.getSelectedItem().getValue()));
			switchSpecialFeeType.setValue(String.valueOf(rgrSwitchSpecialFeeType.getSelectedItem().getValue()));
		}

		holdSwitchingSpecialFee();

		modelListSwitchSpecialFee.add(newFeeTier);
		grdSwitchSpecialFee.setModel(modelListSwitchSpecialFee);
		grdSwitchSpecialFee.setRowRenderer(createGridSwitchSpecialFeeRowRenderer());

		idxSwitchSpecialFee = 0;
	}

	// Largest non-null upper bound among the switching special tiers, shown as the footer's lower
	// bound.
	private void holdSwitchingSpecialFee() {
		upperSwiSpecial = BigDecimal.ZERO;
		if (modelListSwitchSpecialFee.size() > 0) {
			for (Object object : modelListSwitchSpecialFee) {
				FeeTier feeTier = (FeeTier) object;
				if (feeTier.getUpperBoundAmount() != null && upperSwiSpecial.compareTo(feeTier.getUpperBoundAmount()) < 0) {
					upperSwiSpecial = feeTier.getUpperBoundAmount();
				}
			}
		}

		txtAmountFooterLastTierSwitchSpecial.setValue("> " + nomFormat.format(upperSwiSpecial));
	}

	// Redemption special version of the add handler, with the same type choice and refresh steps.
	public void onClick$btnAddRedemptionSpecialFee(Event e) {
		FeeTier newFeeTier = new FeeTier();

		if (txtFooterLastTierRedSpecial.isVisible()) {
			newFeeTier.setCalculationType(FeeCalculationType.PERCENTAGE.getCode());
			redemptionSpecialFeeType.setValue(String.valueOf(FeeCalculationType.PERCENTAGE.getCode()));
		} else if (txtFooterLastTierRedSpecialAmount.isVisible()) {
			newFeeTier.setCalculationType(FeeCalculationType.AMOUNT.getCode());
			redemptionSpecialFeeType.setValue(String.valueOf(FeeCalculationType.AMOUNT.getCode()));
		}

		if (redemptionSpecialFeeTypeBox.isVisible()) {
			newFeeTier.setCalculationType(Short.valueOf(rgrRedemptionSpecialFeeType.getSelectedItem().getValue()));
			redemptionSpecialFeeType.setValue(String.valueOf(rgrRedemptionSpecialFeeType.getSelectedItem().getValue()));
		}

		holdRedemptionSpecialFee();

		modelListRedSpecialFee.add(newFeeTier);
		grdRedSpecialFee.setModel(modelListRedSpecialFee);
		grdRedSpecialFee.setRowRenderer(createGridRedSpecialFeeRowRenderer());

		idxRedSpecialFee = 0;
	}

	// Largest non-null upper bound among the redemption special tiers, shown in the footer.
	private void holdRedemptionSpecialFee() {
		upperRedsSpecial = BigDecimal.ZERO;
		if (modelListRedSpecialFee.size() > 0) {
			for (Object object : modelListRedSpecialFee) {
				FeeTier feeTier = (FeeTier) object;
				if (feeTier.getUpperBoundAmount() != null && upperRedsSpecial.compareTo(feeTier.getUpperBoundAmount()) < 0) {
					upperRedsSpecial = feeTier.getUpperBoundAmount();
				}
			}
		}

		txtAmountFooterLastTierRedSpecial.setValue("> " + nomFormat.format(upperRedsSpecial));
	}

	// Adds an empty RSP tier after refreshing the RSP footer, then sets the model on the grid
	// again.
	public void onClick$btnAddSubscriptionRspFee(Event e) {
		FeeTier newFeeTier = new FeeTier();

		holdSubscriptionRspFee();

		modelListSubsRspFee.add(newFeeTier);
		grdSubsRspFee.setModel(modelListSubsRspFee);

		idxSubsRspFee = 0;
	}

	// Largest non-null upper bound among the RSP tiers in the model, written to upperSubsRsp and
	// the footer.
	private void holdSubscriptionRspFee() {
		upperSubsRsp = BigDecimal.ZERO;
		if (modelListSubsRspFee.size() > 0) {
			for (Object object : modelListSubsRspFee) {
				FeeTier feeTier = (FeeTier) object;
				if (feeTier.getUpperBoundAmount() != null && upperSubsRsp.compareTo(feeTier.getUpperBoundAmount()) == -1) {
					upperSubsRsp = feeTier.getUpperBoundAmount();
				}
			}
		}

		txtAmountFooterLastTierSubsRsp.setValue("> " + nomFormat.format(upperSubsRsp));
	}

	// Picks the non-last SUBS tiers from the structure and sorts them by upper bound, smallest
	// first. Each of them must have a bound, because the comparator calls compareTo on it.
	private void subsFeeList() {
		FeeStructure fs = (FeeStructure) arg.get("feeStructureTemporary");
		List<FeeTier> list = fs.getFeeTiers();
		List<FeeTier> listFeeTiers = new ArrayList<>();
		FeeTier feeTier = null;

		for (int i = 0; i < list.size(); i++) {
			feeTier = list.get(i);
			// getFeeType returns a Short, so equals is compared with the autoboxed short code.
			if (feeTier.getFeeType().equals(FeeType.SUBS.getCode()) && feeTier.getLastTierFlag() == BooleanStatus.No.getCode()) {
				listFeeTiers.add(feeTier);
			}
		}

		Collections.sort(listFeeTiers, new SerializableComparator<FeeTier>() {

			private static final long serialVersionUID = -8577707060847925011L;

			@Override
			public int compare(FeeTier o1, FeeTier o2) {
				return o1.getUpperBoundAmount().compareTo(o2.getUpperBoundAmount());
			}
		});

		// The model gets its own list, but its elements are the structure's FeeTier objects.
		modelListSubsFee = new ListModelList(listFeeTiers);
		grdSubsFee.setModel(modelListSubsFee);
		grdSubsFee.setRowRenderer(createGridSubsFeeRowRenderer());
	}

	// Fills the subscription footer from the structure's last SUBS tier. If more than one is
	// flagged, the last one in list order wins. A null bound leaves the footer at "> 0".
	private void subsLastFeeList() {
		FeeStructure fs = (FeeStructure) arg.get("feeStructureTemporary");
		List<FeeTier> list = fs.getFeeTiers();
		String lastAmount = "0";
		FeeTier feeTier = null;
		FeeTier feeTierTamp = null;

		for (int i = 0; i < list.size(); i++) {
			feeTier = list.get(i);
			if (feeTier.getFeeType().equals(FeeType.SUBS.getCode()) && feeTier.getLastTierFlag() == BooleanStatus.Yes.getCode()) {
				if (feeTier.getUpperBoundAmount() != null) {
					upperSubs = feeTier.getUpperBoundAmount();
					lastAmount = nomFormat.format(feeTier.getUpperBoundAmount());
				} else {
					upperSubs = new BigDecimal(0);
				}

				txtAmountFooterLastTierSubs.setValue("> " + lastAmount);
				// The last tier must have a rate. It is shown as a percentage, so 0.005 shows as
				// 0.5.
				txtFooterLastTierSubs.setValue(feeTier.getFeeRate().multiply(new BigDecimal(100)));

				feeTierTamp = feeTier;
			}
		}

		// The tax comes from the last tier found, so a structure with no last SUBS tier cannot be
		// opened here.
		txtSubscriptionFeeTax.setValue(feeTierTamp.getFeeTax());
	}

	// Same filtering and sorting as subsFeeList, for SUBS_SPECIAL tiers with the last tier flag
	// off.
	private void subsSpecialFeeList() {
		FeeStructure fs = (FeeStructure) arg.get("feeStructureTemporary");
		List<FeeTier> list = fs.getFeeTiers();
		List<FeeTier> listFeeTiers = new ArrayList<>();
		FeeTier feeTier = null;

		for (int i = 0; i < list.size(); i++) {
			feeTier = list.get(i);
			if (feeTier.getFeeType().equals(FeeType.SUBS_SPECIAL.getCode()) && feeTier.getLastTierFlag() == BooleanStatus.No.getCode()) {
				listFeeTiers.add(feeTier);
			}
		}

		Collections.sort(listFeeTiers, new SerializableComparator<FeeTier>() {

			private static final long serialVersionUID = -8577707060847925011L;

			@Override
			public int compare(FeeTier o1, FeeTier o2) {
				return o1.getUpperBoundAmount().compareTo(o2.getUpperBoundAmount());
			}
		});

		modelListSubsSpecialFee = new ListModelList(listFeeTiers);
		grdSubsSpecialFee.setModel(modelListSubsSpecialFee);
		grdSubsSpecialFee.setRowRenderer(createGridSubsSpecialFeeRowRenderer());
	}

	// Fills both special footer boxes from the last SUBS_SPECIAL tier, hides the column of the
	// mode not used, and then builds the type radios. With no such tier the type stays null, so
	// the radios stay open and the add button stays disabled.
	private void subsSpecialLastFeeList() {
		Short type = null;
		FeeStructure fs = (FeeStructure) arg.get("feeStructureTemporary");
		List<FeeTier> list = fs.getFeeTiers();
		String lastAmount = "0";
		FeeTier feeTier = null;

		for (int i = 0; i < list.size(); i++) {
			feeTier = list.get(i);
			if (feeTier.getFeeType().equals(FeeType.SUBS_SPECIAL.getCode()) && feeTier.getLastTierFlag() == BooleanStatus.Yes.getCode()) {
				if (feeTier.getUpperBoundAmount() != null) {
					upperSubsSpecial = feeTier.getUpperBoundAmount();
					lastAmount = nomFormat.format(feeTier.getUpperBoundAmount());
				} else {
					upperSubsSpecial = new BigDecimal(0);
				}

				txtAmountFooterLastTierSubsSpecial.setValue("> " + lastAmount);
				// Both the rate and amount footers are filled, whatever the type. The rate must be
				// non-null for the multiply.
				txtFooterLastTierSubsSpecial.setValue(feeTier.getFeeRate().multiply(new BigDecimal(100)));
				txtFooterLastTierSubsSpecialAmount.setValue(feeTier.getFeeAmount());

				if (feeTier.getCalculationType() != null) {

					if (FeeCalculationType.PERCENTAGE.getCode() == feeTier.getCalculationType().shortValue()) {

						subsSpecialFeeAmount.setVisible(false);
						txtFooterLastTierSubsSpecialAmount.setVisible(false);
						footerLastTierSubsSpecialFeeAmount.setVisible(false);

					} else if (FeeCalculationType.AMOUNT.getCode() == feeTier.getCalculationType().shortValue()) {

						subsSpecialFeePercentage.setVisible(false);
						txtFooterLastTierSubsSpecial.setVisible(false);
						footerLastTierSubsSpecialFeePercentage.setVisible(false);

					}
				} else {
					txtFooterLastTierSubsSpecialAmount.setDisabled(true);
					txtFooterLastTierSubsSpecial.setDisabled(true);
				}
				type = feeTier.getCalculationType();
			}
		}
		// The subscription special amount column is passed as the header to relabel, together with
		// the saved type and the add button.
		initCalculationType(subscriptionSpecialFeeTypeBox, rgrSubscriptionSpecialFeeType, subsSpecialFeeAmount, subscriptionSpecialFeeType, type, btnAddSubscriptionSpecialFee);
	}

	// Non-last SUBSRSP tiers, sorted by upper bound amount.
	private void subsRspFeeList() {
		FeeStructure fs = (FeeStructure)arg.get("feeStructureTemporary");
		List<FeeTier> list = fs.getFeeTiers();
		List<FeeTier> listFeeTiers = new ArrayList<FeeTier>();		
		FeeTier feeTier = null;
		
		for (int i = 0; i < list.size(); i++){
			feeTier = list.get(i);
			if(feeTier.getFeeType().equals(FeeType.SUBSRSP.getCode())){
				if(feeTier.getLastTierFlag() == BooleanStatus.No.getCode()){
					listFeeTiers.add(feeTier);
				}
			}
		}
		Collections.sort(listFeeTiers, new SerializableComparator<FeeTier>() {

			private static final long serialVersionUID = 1L;

			@Override
			public int compare(FeeTier o1, FeeTier o2) {
				return o1.getUpperBoundAmount().compareTo(o2.getUpperBoundAmount());
			}
			
		});
		
		modelListSubsRspFee = new ListModelList(listFeeTiers);
		grdSubsRspFee.setModel(modelListSubsRspFee);
		
		grdSubsRspFee.setRowRenderer(createGridSubsRspFeeRowRenderer());
	}
	
	// Fills the RSP footer and seeds upperSubsRsp from the last SUBSRSP tier. Unlike subscription,
	// it reads no tax and works when no last tier exists.
	private void subsRspLastFeeList() {
		FeeStructure fs = (FeeStructure)arg.get("feeStructureTemporary");
		
		List<FeeTier> list = fs.getFeeTiers();
		
		String lastAmount = "0";
		FeeTier feeTier = null;	
		
		for (int i = 0; i < list.size(); i++){
			feeTier = list.get(i);
			
			if(feeTier.getFeeType().equals(FeeType.SUBSRSP.getCode())){
				if(feeTier.getLastTierFlag() == BooleanStatus.Yes.getCode()){
									
					if(feeTier.getUpperBoundAmount() != null){
						upperSubsRsp = feeTier.getUpperBoundAmount();
						lastAmount = nomFormat.format(feeTier.getUpperBoundAmount());
					}
					else{
						upperSubsRsp = new BigDecimal(0);
					}
					txtAmountFooterLastTierSubsRsp.setValue("> "+lastAmount);
					txtFooterLastTierSubsRsp.setValue(feeTier.getFeeRate().multiply(new BigDecimal(100)));
				}
			}
		}
	}
	
	// Redemption tiers are bounded by period, so they are sorted by upper bound period, and each
	// must have one.
	private void redFeeList() {
		FeeStructure fs = (FeeStructure)arg.get("feeStructureTemporary");

		List<FeeTier> list = fs.getFeeTiers();
		List<FeeTier> listFeeTiers = new ArrayList<FeeTier>();		
		FeeTier feeTier = null;
		
		for (int i = 0; i < list.size(); i++){
			feeTier = list.get(i);
			
			if(feeTier.getFeeType().equals(FeeType.REDM.getCode())){
				
				if(feeTier.getLastTierFlag() == BooleanStatus.No.getCode()){
					listFeeTiers.add(feeTier);
				}
			}
		}
		Collections.sort(listFeeTiers, new SerializableComparator<FeeTier>() {

			private static final long serialVersionUID = 1L;

			@Override
			public int compare(FeeTier o1, FeeTier o2) {
				return o1.getUpperBoundPeriod().compareTo(o2.getUpperBoundPeriod());
			}
			
		});
		
		modelListRedFee = new ListModelList(listFeeTiers);
		grdRedFee.setModel(modelListRedFee);

		grdRedFee.setRowRenderer(createGridRedFeeRowRenderer());
	}
	
	// Fills the redemption period footer, seeds upperReds and sets the redemption tax. The period
	// is shown unformatted, as in "> 90".
	private void redLastFeeList() {
		FeeStructure fs = (FeeStructure)arg.get("feeStructureTemporary");
		List<FeeTier> list = fs.getFeeTiers();
		
		String lastAmount = "0";
		FeeTier feeTier = null;	
		FeeTier feeTierTamp = null;
		
		for (int i = 0; i < list.size(); i++){
			feeTier = list.get(i);
			
			if(feeTier.getFeeType().shortValue() == FeeType.REDM.getCode()){
				if(feeTier.getLastTierFlag() == BooleanStatus.Yes.getCode()){
								
					if(feeTier.getUpperBoundPeriod() != null){
						upperReds = feeTier.getUpperBoundPeriod().intValue();
						lastAmount = String.valueOf(feeTier.getUpperBoundPeriod());
					}
					else{
						upperReds = 0;
					}			
					
					txtPeriodFooterLastTierRed.setValue("> "+lastAmount);
					// The rate is passed as text after scaling, so a stored 0.01 is set as "1.00".
					txtFooterLastTierRed.setValue(""+feeTier.getFeeRate().multiply(new BigDecimal(100)));
					feeTierTamp = feeTier;
				}
			}
		}
		// A last REDM tier must exist, because its tax fills the tax box.
		txtRedemptionFeeTax.setValue(feeTierTamp.getFeeTax());
	}
	
	// Non-last REDM_SPECIAL tiers, sorted by upper bound amount.
	private void redSpecialFeeList() {
		FeeStructure fs = (FeeStructure)arg.get("feeStructureTemporary");

		List<FeeTier> list = fs.getFeeTiers();
		List<FeeTier> listFeeTiers = new ArrayList<FeeTier>();		
		FeeTier feeTier = null;
		
		for (int i = 0; i < list.size(); i++){
			feeTier = list.get(i);
			
			if(feeTier.getFeeType().equals(FeeType.REDM_SPECIAL.getCode())){
				
				if(feeTier.getLastTierFlag() == BooleanStatus.No.getCode()){
					listFeeTiers.add(feeTier);
				}
			}
		}
		Collections.sort(listFeeTiers, new SerializableComparator<FeeTier>() {

			private static final long serialVersionUID = 1L;

			@Override
			public int compare(FeeTier o1, FeeTier o2) {
				return o1.getUpperBoundAmount().compareTo(o2.getUpperBoundAmount());
			}
			
		});
		
		modelListRedSpecialFee = new ListModelList(listFeeTiers);
		grdRedSpecialFee.setModel(modelListRedSpecialFee);

		grdRedSpecialFee.setRowRenderer(createGridRedSpecialFeeRowRenderer());
	}
	
	// Fills the redemption special footers from its last tier, hides the unused column and builds
	// the type radios. A null type leaves the radios open.
	private void redSpecialLastFeeList() {
		FeeStructure fs = (FeeStructure)arg.get("feeStructureTemporary");		
		List<FeeTier> list = fs.getFeeTiers();
		
		String lastAmount = "0";
		FeeTier feeTier = null;
		Short feeType = null;
		
		for (int i = 0; i < list.size(); i++){
			feeTier = list.get(i);
						
			if(feeTier.getFeeType().shortValue() == FeeType.REDM_SPECIAL.getCode()){
				if(feeTier.getLastTierFlag() == BooleanStatus.Yes.getCode()){
									
					if(feeTier.getUpperBoundAmount() != null){
						upperRedsSpecial = feeTier.getUpperBoundAmount();
						lastAmount = nomFormat.format(feeTier.getUpperBoundAmount());
					}
					else{
						upperRedsSpecial = new BigDecimal(0);
					}
					
					txtAmountFooterLastTierRedSpecial.setValue("> "+lastAmount);
					txtFooterLastTierRedSpecial.setValue(feeTier.getFeeRate().multiply(new BigDecimal(100)));
					txtFooterLastTierRedSpecialAmount.setValue(feeTier.getFeeAmount());
					
					if (feeTier.getCalculationType() != null) {
						if (FeeCalculationType.PERCENTAGE.getCode() == feeTier.getCalculationType().shortValue()) {
							txtFooterLastTierRedSpecialAmount.setVisible(false);
							redSpecialFeeAmount.setVisible(false);
							footerLastTierRedSpecialFeeAmount.setVisible(false);
						} else if (FeeCalculationType.AMOUNT.getCode() == feeTier.getCalculationType().shortValue()) {
							txtFooterLastTierRedSpecial.setVisible(false);
							redSpecialFeePercentage.setVisible(false);
							footerLastTierRedSpecialFeePercentage.setVisible(false);
						}						
					} else {
						txtFooterLastTierRedSpecialAmount.setDisabled(true);
						txtFooterLastTierRedSpecial.setDisabled(true);
					}
					
					feeType = feeTier.getCalculationType();
				}
			}
		}
		
		initCalculationType(redemptionSpecialFeeTypeBox, rgrRedemptionSpecialFeeType, redSpecialFeeAmount, redemptionSpecialFeeType, feeType, btnAddRedemptionSpecialFee);
	}

	// Non-last SWITCH tiers, sorted by upper bound period.
	private void switchFeeList() {
		FeeStructure fs = (FeeStructure)arg.get("feeStructureTemporary");

		List<FeeTier> list = fs.getFeeTiers();
		List<FeeTier> listFeeTiers = new ArrayList<FeeTier>();		
		FeeTier feeTier = null;
		
		for (int i = 0; i < list.size(); i++){
			feeTier = list.get(i);
			
			if(feeTier.getFeeType().equals(FeeType.SWITCH.getCode())){
				
				if(feeTier.getLastTierFlag() == BooleanStatus.No.getCode()){
					listFeeTiers.add(feeTier);
				}
			}
			if(feeTier.getFeeType().equals(FeeType.SWITCH.getCode())){
				
				if(feeTier.getLastTierFlag() == BooleanStatus.No.getCode()){}
			}
		}
		Collections.sort(listFeeTiers, new SerializableComparator<FeeTier>() {

			private static final long serialVersionUID = 960504021314572798L;

			@Override
			public int compare(FeeTier o1, FeeTier o2) {
				return o1.getUpperBoundPeriod().compareTo(o2.getUpperBoundPeriod());
			}
			
		});
		
		modelListSwitchFee = new ListModelList(listFeeTiers);
		grdSwitchFee.setModel(modelListSwitchFee);

		grdSwitchFee.setRowRenderer(createGridSwitchFeeRowRenderer());
	}
	
	// Fills the switching period footer, seeds upperSwi and sets the switching tax. A last SWITCH
	// tier must exist for the tax.
	private void switchLastFeeList() {
		FeeStructure fs = (FeeStructure)arg.get("feeStructureTemporary");
		List<FeeTier> list = fs
				.getFeeTiers();
		
		String lastAmount = "0";
		FeeTier feeTier = null;	
		FeeTier feeTierTamp = null;
		
		for (int i = 0; i < list.size(); i++){
			feeTier = list.get(i);
			
			if(feeTier.getFeeType().shortValue() == FeeType.SWITCH.getCode()){
				if(feeTier.getLastTierFlag() == BooleanStatus.Yes.getCode()){
					if(feeTier.getUpperBoundPeriod() != null){
						upperSwi = feeTier.getUpperBoundPeriod().intValue();
						lastAmount = String.valueOf(feeTier.getUpperBoundPeriod());
					}
					else{
						upperSwi = 0;
					}
					
					txtPeriodFooterLastTierSwitch.setValue("> "+lastAmount);
					txtFooterLastTierSwitch.setValue(""+feeTier.getFeeRate().multiply(new BigDecimal(100)));
					feeTierTamp = feeTier;
				}
			}	
		}
		txtSwitchingFeeTax.setValue(feeTierTamp.getFeeTax());
	}
		
	// Non-last SWITCH_SPECIAL tiers, sorted by upper bound amount.
	private void switchSpecialFeeList() {
		FeeStructure fs = (FeeStructure)arg.get("feeStructureTemporary");
		
		List<FeeTier> list = fs.getFeeTiers();
		List<FeeTier> listFeeTiers = new ArrayList<FeeTier>();		
		FeeTier feeTier = null;
		
		for (int i = 0; i < list.size(); i++){
			feeTier = list.get(i);
			
			if(feeTier.getFeeType().equals(FeeType.SWITCH_SPECIAL.getCode())){
				
				if(feeTier.getLastTierFlag() == BooleanStatus.No.getCode()){
					listFeeTiers.add(feeTier);
				}
			}
		}
		Collections.sort(listFeeTiers, new SerializableComparator<FeeTier>() {

			private static final long serialVersionUID = 960504021314572798L;

			@Override
			public int compare(FeeTier o1, FeeTier o2) {
				return o1.getUpperBoundAmount().compareTo(o2.getUpperBoundAmount());
			}
			
		});

		modelListSwitchSpecialFee = new ListModelList(listFeeTiers);
		grdSwitchSpecialFee.setModel(modelListSwitchSpecialFee);

		grdSwitchSpecialFee.setRowRenderer(createGridSwitchSpecialFeeRowRenderer());
	}
	
	// Fills the switching special footers from its last tier, toggles column visibility and builds
	// the type radios.
	private void switchSpecialLastFeeList() {
		FeeStructure fs = (FeeStructure)arg.get("feeStructureTemporary");		
		List<FeeTier> list = fs.getFeeTiers();
		
		String lastAmount = "0";
		FeeTier feeTier = null;
		Short feeType = null;
		
		for (int i = 0; i < list.size(); i++){
			feeTier = list.get(i);
					
			if(feeTier.getFeeType().shortValue() == FeeType.SWITCH_SPECIAL.getCode()){
				if(feeTier.getLastTierFlag() == BooleanStatus.Yes.getCode()){
									
					if(feeTier.getUpperBoundAmount() != null){
						upperSwiSpecial = feeTier.getUpperBoundAmount() ;
						lastAmount = nomFormat.format(feeTier.getUpperBoundAmount());
					}
					else{
						upperSwiSpecial = new BigDecimal(0);
					}
					
					txtAmountFooterLastTierSwitchSpecial.setValue("> "+lastAmount);
					txtFooterLastTierSwitchSpecial.setValue(feeTier.getFeeRate().multiply(new BigDecimal(100)));
					txtFooterLastTierSwitchSpecialAmount.setValue(feeTier.getFeeAmount());
					
					if (feeTier.getCalculationType() != null) {
						if (FeeCalculationType.PERCENTAGE.getCode() == feeTier.getCalculationType().shortValue()) {
							txtFooterLastTierSwitchSpecialAmount.setVisible(false);
							switchSpecialFeeAmount.setVisible(false);
							footerLastTierSwitchSpecialFeeAmount.setVisible(false);
						} else if (FeeCalculationType.AMOUNT.getCode() == feeTier.getCalculationType().shortValue()) {
							txtFooterLastTierSwitchSpecial.setVisible(false);
							switchSpecialFeePercentage.setVisible(false);
							footerLastTierSwitchSpecialFeePercentage.setVisible(false);
						}						
					} else {
						txtFooterLastTierSwitchSpecialAmount.setDisabled(true);
						txtFooterLastTierSwitchSpecial.setDisabled(true);
					}
					
					feeType =  feeTier.getCalculationType();
				}
			}
		}
		
		initCalculationType(switchSpecialFeeTypeBox, rgrSwitchSpecialFeeType, switchSpecialFeeAmount, switchSpecialFeeType, feeType, btnAddSwitchingSpecialFee);
	}
	
	// Management tiers are bounded by amount and sorted by upper bound amount.
	private void managFeeList() {
		FeeStructure fs = (FeeStructure)arg.get("feeStructureTemporary");

		List<FeeTier> list = fs.getFeeTiers();
		List<FeeTier> listFeeTiers = new ArrayList<FeeTier>();		
		FeeTier feeTier = null;
		
		for (int i = 0; i < list.size(); i++){
			feeTier = list.get(i);
			
			if(feeTier.getFeeType().equals(FeeType.MGMT.getCode())){
				
				if(feeTier.getLastTierFlag() == BooleanStatus.No.getCode()){
					listFeeTiers.add(feeTier);
				}
			}
		}
		Collections.sort(listFeeTiers, new SerializableComparator<FeeTier>() {

			private static final long serialVersionUID = -1419370288585907064L;

			@Override
			public int compare(FeeTier o1, FeeTier o2) {
				return o1.getUpperBoundAmount().compareTo(o2.getUpperBoundAmount());
			}
			
		});
		
		modelListManagFee = new ListModelList(listFeeTiers);
		grdManagFee.setModel(modelListManagFee);

		grdManagFee.setRowRenderer(createGridManagementFeeRowRenderer());
	}
	
	// Fills the management footer and seeds upperManage from the last MGMT tier. No tax is
	// involved, and a missing last tier leaves the footer empty.
	private void managLastFeeList() {
		FeeStructure fs = (FeeStructure)arg.get("feeStructureTemporary");
		String lastAmount = "0";
		
		List<FeeTier> list = fs.getFeeTiers();
		FeeTier feeTier = null;
		for (int i = 0; i < list.size(); i++){
			feeTier = list.get(i);
			
			if(feeTier.getFeeType().shortValue() ==  FeeType.MGMT.getCode()){
				if(feeTier.getLastTierFlag() == BooleanStatus.Yes.getCode()){				
					if(feeTier.getUpperBoundAmount() != null){
						upperManage = feeTier.getUpperBoundAmount();
						lastAmount = nomFormat.format(feeTier.getUpperBoundAmount());
					}
					else{
						upperManage = new BigDecimal(0);
					}
					
					txtPeriodFooterLastTierManag.setValue("> "+lastAmount);
					txtFooterLastTierManag.setValue(""+feeTier.getFeeRate().multiply(new BigDecimal(100)));
				}
			}	
		}
	}
	
	// Recomputes upperSubs as the largest value in each row's first box. It starts at 0, so empty
	// or negative entries never raise it: boxes 0, 250.5 and empty give 250.5.
	private void setUpperSubs(){
		List<Row> subsFeeRows = grdSubsFee.getRows().getChildren();
		BigDecimal tempMaxSubs = new BigDecimal(0);
		
		for(Row row : subsFeeRows){
			// Only rows whose first child is an amount box are counted. This depends on the
			// renderer placing the bound box first.
			if(row.getChildren().get(0) instanceof Decimalbox){
				Decimalbox dbSubsAmount = (Decimalbox)row.getChildren().get(0);
				if(dbSubsAmount.getValue() != null){
					if(dbSubsAmount.getValue().compareTo(tempMaxSubs)>0){
						tempMaxSubs = dbSubsAmount.getValue();
					}
				}				
			}
		}		
		upperSubs = tempMaxSubs;
	}
	
	// Same scan over the subscription special grid, feeding upperSubsSpecial.
	private void setUpperSubsSpecial(){
		List<Row> subsFeeRows = grdSubsSpecialFee.getRows().getChildren();
		BigDecimal tempMaxSubs = new BigDecimal(0);
		for(Row row : subsFeeRows){
			if(row.getChildren().get(0) instanceof Decimalbox){
				Decimalbox dbSubsAmount = (Decimalbox)row.getChildren().get(0);
				if(dbSubsAmount.getValue() != null){
					if(dbSubsAmount.getValue().compareTo(tempMaxSubs)>0){
						tempMaxSubs = dbSubsAmount.getValue();
					}
				}				
			}
		}		
		upperSubsSpecial = tempMaxSubs;
	}
	
	// Same scan over the RSP grid, feeding upperSubsRsp.
	private void setUpperSubsRsp(){
		List<Row> subsRspFeeRows = grdSubsRspFee.getRows().getChildren();
		BigDecimal tempMaxSubsRsp = new BigDecimal(0);
		
		for(Row row : subsRspFeeRows){
			if(row.getChildren().get(0) instanceof Decimalbox){
				Decimalbox dbSubsRspAmount = (Decimalbox)row.getChildren().get(0);
				if(dbSubsRspAmount.getValue() != null){
					if(dbSubsRspAmount.getValue().compareTo(tempMaxSubsRsp)>0){
						tempMaxSubsRsp = dbSubsRspAmount.getValue();
					}
				}				
			}
		}		
		upperSubsRsp = tempMaxSubsRsp;
	}

	// Renders redemption tier rows: an Intbox period first, then the rate box, then the action
	// div. The save and add handlers cast the children by this order.
	private SerializableRowRenderer createGridRedFeeRowRenderer() {
		idxRedFee = 0; 
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -1070889477847720378L;

			@Override
			public void render(Row row, Object data) throws Exception {
				final FeeTier feeTier = (FeeTier) data;
				renderDataRow(row, feeTier);
			}

			private void renderDataRow(Row row, final FeeTier feeTier) throws DraritorException {				
				final Integer ind = idxRedFee; 
				idxRedFee++;				
				// Periods are whole numbers, limited to 18 characters.
				final Intbox dbRedAmount = new Intbox();
				dbRedAmount.setId("redPeriodId" + ind);
				dbRedAmount.setStyle("text-align:right");
				dbRedAmount.setMaxlength(18);
				dbRedAmount.setWidth("98%");
				if (feeTier.getUpperBoundPeriod() != null) {
					dbRedAmount.setValue(feeTier.getUpperBoundPeriod().intValue());
				}
				dbRedAmount.addEventListener("onChange", new SerializableEventListener() {
					private static final long serialVersionUID = -2116332830091586563L;
					
					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals("onChange")) {
							if(dbRedAmount.getValue() != null) {
								if(dbRedAmount.getValue() < 0) {									
									dbRedAmount.setValue(0);
								}
							}
							// The maximum is recomputed even when the box was cleared. A cleared
							// period keeps the tier's old value but drops out of the footer
							// maximum.
							setUpperRed();
							if (dbRedAmount.getValue() != null) {
								// The int period is widened to the tier's long period.
								feeTier.setUpperBoundPeriod((long)dbRedAmount.getValue());
							}
							validateRedemptionFee();
							// Shown without number formatting, for example "> 180".
							txtPeriodFooterLastTierRed.setValue("> " + upperReds);
						}
					}
				});
				dbRedAmount.setParent(row);

				Decimalbox dbRedRate = new Decimalbox();
				dbRedRate.setId("redRateId" + ind);
				// The raw fraction is set first and then replaced by the percentage when a rate
				// exists.
				dbRedRate.setValue(feeTier.getFeeRate());
				dbRedRate.setFormat(ResourceHelper.getUtResource("format.decimal.percent"));
				dbRedRate.setStyle("text-align:right");
				dbRedRate.setWidth("98%");
				dbRedRate.setMaxlength(30);
				dbRedRate.addEventListener("onChange",new SerializableEventListener() {
					
					private static final long serialVersionUID = -9069634793281935287L;

					@Override
					public void onEvent(Event arg0) throws Exception {
						if(dbRedRate.getValue() != null) {
							if(dbRedRate.getValue().compareTo(BigDecimal.ZERO) < 0) {
								dbRedRate.setValue(BigDecimal.ZERO);								
							}
							feeTier.setFeeRate(dbRedRate.getValue().divide(multiplicand));							
						}						
					}
				});
				dbRedRate.setParent(row);
				if (feeTier.getFeeRate() != null) {
					dbRedRate.setValue(feeTier.getFeeRate().multiply(multiplicand));
				}

				Div div = new Div();
				Label lbl = new Label();
				lbl.setValue(ind + "");
				lbl.setVisible(false);
				lbl.setParent(div);

				A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = 8270240917359824687L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals("onClick")) {
							
							modelListRedFee = (ListModelList) grdRedFee.getModel();
							modelListRedFee.remove(feeTier);
							grdRedFee.removeChild(row);
							row.detach();
							idxRedFee = 0;
							if(modelListRedFee.size() > 0) {
								setUpperRed();
								txtPeriodFooterLastTierRed.setValue("> " + upperReds);
							}else {
								setUpperRed();
								txtPeriodFooterLastTierRed.setValue("> 0");
							}
						}
					}
				});
				delete.setParent(div);
				new Space().setParent(div);
						
				Label errLabel = new Label();
				errLabel.setId("errReds_"+ind);
				errLabel.setValue(errorLabelProperties);
				errLabel.setStyle("color:red");
				errLabel.setVisible(isVisibleRedemptionFeeErrorLabel(ind));
				errLabel.setParent(div);
				
				div.setParent(row);
			}
		};
	}
	
	// Keeps the largest period entered in the redemption fee grid.
	private void setUpperRed() {
		// Periods are ints compared numerically. An all-empty grid leaves upperReds at 0.
		List<Row> redFeeRows = grdRedFee.getRows().getChildren();
		int tempMaxReds = 0;
		for(Row row : redFeeRows) {
			if(row.getChildren().get(0) instanceof Intbox) {
				Intbox dbRedPeriod = (Intbox) row.getChildren().get(0);
				if(dbRedPeriod.getValue() != null) {
					if(dbRedPeriod.getValue() > tempMaxReds) {						
						// Parsing the value's own text gives the same int, so this is just the
						// row's period.
						tempMaxReds = Integer.parseInt(dbRedPeriod.getValue().toString());
					}
				}					
			}
		}
		upperReds = tempMaxReds;			
	}
	// Renders redemption special rows with the same four-child layout as subscription special
	// rows. Ids use the redsSpecial prefixes that the redemption type handler and doValidate look
	// up.
	private SerializableRowRenderer createGridRedSpecialFeeRowRenderer() {
		this.idxRedSpecialFee = 0; 
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -1070889477847720378L;

			@Override
			public void render(Row row, Object data) throws Exception {
				final FeeTier feeTier = (FeeTier) data;
				renderDataRow(row, feeTier);
			}

			private void renderDataRow(Row row, final FeeTier feeTier) throws DraritorException {				
				final Integer ind = idxRedSpecialFee; 
				idxRedSpecialFee++;
				Decimalbox db = new Decimalbox();
				db.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
				db.setStyle("text-align:right");
				db.setWidth("98%");
				db.setMaxlength(30);
				db.setId("redsSpecialAmountId" + ind);
				db.setParent(row);
				if( feeTier.getUpperBoundAmount() != null)
					db.setValue(feeTier.getUpperBoundAmount());
				db.addEventListener("onChange", new SerializableEventListener() {
					private static final long serialVersionUID = -8127641655553322129L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if(eventName.equals("onChange")) {
							if(db.getValue() != null) {
								if(db.getValue().compareTo(BigDecimal.ZERO) < 0) {
									db.setValue(BigDecimal.ZERO);	
								}
								// Same maximum, store, order check and footer refresh as the other
								// amount-bounded grids, using the errRedsSpecial_ labels.
								setUpperRedSpecial();
								feeTier.setUpperBoundAmount(db.getValue());
								validateRedemptionSpecialFee();
								txtAmountFooterLastTierRedSpecial.setValue("> " +  nomFormat.format(upperRedsSpecial));
							}
						}					
					}
				});
				
				Decimalbox dbRate = new Decimalbox();
				dbRate.setFormat(ResourceHelper.getUtResource("format.decimal.percent"));
				dbRate.setStyle("text-align:right");				
				dbRate.setWidth("98%");
				dbRate.setMaxlength(30);
				dbRate.setId("redsSpecialRateId" + ind);
				dbRate.addEventListener("onChange",new SerializableEventListener() {
					private static final long serialVersionUID = -7474212812117941200L;

					@Override
					public void onEvent(Event arg0) throws Exception {
						if(dbRate.getValue() != null) {
							if(dbRate.getValue().compareTo(BigDecimal.ZERO) < 0) {
								dbRate.setValue(BigDecimal.ZERO);								
							}
							feeTier.setFeeRate(dbRate.getValue().divide(multiplicand));		
						}						
					}
				});
				dbRate.setParent(row);
				if (feeTier.getFeeRate() != null) {
					dbRate.setValue(feeTier.getFeeRate().multiply(multiplicand));
				}

				Decimalbox dbAmount = new Decimalbox();
				dbAmount.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
				dbAmount.setStyle("text-align: right");
				dbAmount.setWidth("98%");
				dbAmount.setMaxlength(30);
				dbAmount.setId("redsSpecialRateIdAmount" + ind);
				
				dbAmount.addEventListener("onChange",new SerializableEventListener() {
					private static final long serialVersionUID = 1L;

					@Override
					public void onEvent(Event event) throws Exception {
						if(dbAmount.getValue() != null) {
							if(dbAmount.getValue().compareTo(BigDecimal.ZERO) < 0) {
								dbAmount.setValue(new BigDecimal(0));								
							}
							feeTier.setFeeAmount(dbAmount.getValue());
						}
						
					}
				});
				dbAmount.setParent(row);
				if (feeTier.getFeeAmount() != null) {					
					dbAmount.setValue(feeTier.getFeeAmount());
				}
				
				// The stored type decides which fee box and which column header are visible, and
				// the type label receives the code.
				if (feeTier.getCalculationType() != null) {							
					if (feeTier.getCalculationType().shortValue() == FeeCalculationType.PERCENTAGE.getCode()) {
						redemptionSpecialFeeType.setValue(String.valueOf(FeeCalculationType.PERCENTAGE.getCode()));
						dbAmount.setVisible(false);
						redSpecialFeeAmount.setVisible(false);
						dbRate.setVisible(true);
						redSpecialFeePercentage.setVisible(true);						
						dbRate.setDisabled(false);
					} else if (feeTier.getCalculationType().shortValue() == FeeCalculationType.AMOUNT.getCode()) {
						redemptionSpecialFeeType.setValue(String.valueOf(FeeCalculationType.AMOUNT.getCode()));
						dbRate.setVisible(false);
						redSpecialFeePercentage.setVisible(false);
						dbAmount.setVisible(true);
						redSpecialFeeAmount.setVisible(true);						
						dbAmount.setDisabled(false);
					}
				}else {
					dbAmount.setDisabled(true);
					dbRate.setDisabled(true);
				}

				Div div = new Div();
				Label lbl = new Label();
				lbl.setValue(ind + "");
				lbl.setVisible(false);
				lbl.setParent(div);

				A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = -3499894640663622327L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals("onClick")) {							
							modelListRedSpecialFee = (ListModelList) grdRedSpecialFee.getModel();
							modelListRedSpecialFee.remove(feeTier);
							grdRedSpecialFee.removeChild(row);
							row.detach();
							idxRedSpecialFee = 0;
							if(modelListRedSpecialFee.size() > 0) {
								setUpperRedSpecial();
								txtAmountFooterLastTierRedSpecial.setValue("> " + nomFormat.format(upperRedsSpecial));
							}else {
								setUpperRedSpecial();
								txtAmountFooterLastTierRedSpecial.setValue("> 0");
							}
						}
					}
				});
				delete.setParent(div);
				
				new Space().setParent(div);
				
				Label errLabel = new Label();
				errLabel.setId("errRedsSpecial_"+ind);
				errLabel.setValue(errorLabelProperties);
				errLabel.setStyle("color:red");
				errLabel.setVisible(isVisibleRedemptionSpecialFeeErrorLabel(ind));
				errLabel.setParent(div);

				div.setParent(row);
			}
		};
	}
	
	// Single-box redemption special renderer. A non-zero stored rate makes the box edit the rate
	// in percent. Otherwise it edits the fee amount. A typed row also writes its value into the
	// matching footer.
	private SerializableRowRenderer createGridRedSpecialFeeRowRendererV2() {
		this.idxRedSpecialFee = 0; 
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -1070889477847720378L;

			@Override
			public void render(Row row, Object data) throws Exception {
				final FeeTier feeTier = (FeeTier) data;
				renderDataRow(row, feeTier);
			}

			private void renderDataRow(Row row, final FeeTier feeTier) throws DraritorException {				
				final Integer ind = idxRedSpecialFee; 
				idxRedSpecialFee++;
				
				Decimalbox db = new Decimalbox();
				db.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));				
				db.setStyle("text-align:right");
				db.setWidth("98%");
				db.setMaxlength(30);
				db.setId("subsSpecialAmountId" + ind);
				db.setParent(row);
				if( feeTier.getUpperBoundAmount() != null)
					db.setValue(feeTier.getUpperBoundAmount());
				db.addEventListener("onChange", new SerializableEventListener() {
					private static final long serialVersionUID = -8127641655553322129L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if(eventName.equals("onChange")) {
							if(db.getValue() != null) {
								if(db.getValue().compareTo(BigDecimal.ZERO) < 0) {
									db.setValue(BigDecimal.ZERO);	
								}
								setUpperRedSpecial();
								feeTier.setUpperBoundAmount(db.getValue());
								validateRedemptionSpecialFee();
								txtAmountFooterLastTierRedSpecial.setValue("> " +  nomFormat.format(upperRedsSpecial));
							}
						}					
					}
				});
				

				// One box holds either the rate or the amount, depending on whether the tier has a non-zero rate.
				Decimalbox dbTarget = new Decimalbox();
				dbTarget.setStyle("text-align:right");
				dbTarget.setWidth("98%");				
				dbTarget.setId("redsSpecialRateId" + ind);
				
				if(feeTier.getFeeRate() != null  && feeTier.getFeeRate().compareTo(BigDecimal.ZERO) != 0) {					
					dbTarget.setMaxlength(30);
					dbTarget.setFormat(ResourceHelper.getUtResource("format.decimal.percent"));					
				}
				else {
					dbTarget.setMaxlength(30);
					dbTarget.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));					
				}				
				dbTarget.addEventListener("onChange",new SerializableEventListener() {
					private static final long serialVersionUID = -7474212812117941200L;

					@Override
					public void onEvent(Event arg0) throws Exception {
						if(dbTarget.getValue() != null) {
							if(dbTarget.getValue().compareTo(BigDecimal.ZERO) < 0) {
								dbTarget.setValue(BigDecimal.ZERO);								
							}
							// The target is chosen at event time from the tier's current rate.
							// Once that rate is zero, edits go to the amount.
							if(feeTier.getFeeRate() != null && feeTier.getFeeRate().compareTo(BigDecimal.ZERO) != 0) {
								feeTier.setFeeRate(dbTarget.getValue().divide(multiplicand));		
							}
							else {
								feeTier.setFeeAmount(dbTarget.getValue());
							}
						}						
					}
				});
				if (feeTier.getFeeRate() != null) {
					dbTarget.setValue(feeTier.getFeeRate().multiply(multiplicand));					
				}
						
				if (feeTier.getCalculationType() != null) {							
					if (feeTier.getCalculationType().shortValue() == FeeCalculationType.PERCENTAGE.getCode()) {
						txtFooterLastTierRedSpecial.setValue(feeTier.getFeeRate().multiply(multiplicand));
						dbTarget.setValue(feeTier.getFeeRate().multiply(multiplicand));						
					} else if (feeTier.getCalculationType().shortValue() == FeeCalculationType.AMOUNT.getCode()) {
						txtFooterLastTierRedSpecialAmount.setValue(feeTier.getFeeAmount());
						dbTarget.setValue(String.valueOf(feeTier.getFeeAmount()));
					}
				}
				dbTarget.setParent(row);
				Div div = new Div();
				Label lbl = new Label();
				lbl.setValue(ind + "");
				lbl.setVisible(false);
				lbl.setParent(div);

				A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = -3499894640663622327L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals("onClick")) {							
							modelListRedSpecialFee = (ListModelList) grdRedSpecialFee.getModel();
							modelListRedSpecialFee.remove(feeTier);
							grdRedSpecialFee.removeChild(row);
							row.detach();
							idxRedSpecialFee = 0;
							if(modelListRedSpecialFee.size() > 0) {
								setUpperRedSpecial();
								txtAmountFooterLastTierRedSpecial.setValue("> " + nomFormat.format(upperRedsSpecial));
							}else {
								setUpperRedSpecial();
								txtAmountFooterLastTierRedSpecial.setValue("> 0");
							}
						}
					}
				});
				delete.setParent(div);
				
				new Space().setParent(div);
				
				Label errLabel = new Label();
				errLabel.setId("errRedsSpecial_"+ind);
				errLabel.setValue(errorLabelProperties);
				errLabel.setStyle("color:red");
				errLabel.setVisible(isVisibleRedemptionSpecialFeeErrorLabel(ind));
				errLabel.setParent(div);

				div.setParent(row);
			}
		};
	}	

	// Largest upper bound in the redemption special grid's first boxes, starting from 0.
	private void setUpperRedSpecial() {
		List<Row> redFeeRows = this.grdRedSpecialFee.getRows().getChildren();
		BigDecimal tempMaxReds = new BigDecimal(0);

		for (Row row : redFeeRows) {
			if (row.getChildren().get(0) instanceof Decimalbox) {
				Decimalbox dbRedAmount = (Decimalbox) row.getChildren().get(0);
				if (dbRedAmount.getValue() != null) {
					if (dbRedAmount.getValue().compareTo(tempMaxReds) > 0) {
						tempMaxReds = dbRedAmount.getValue();
					}
				}
			}
		}

		this.upperRedsSpecial = tempMaxReds;
	}

	// Copies each row's period and rate back into its tier by list position, then appends a new
	// tier. The grid rows must therefore be in model order. Sequence numbers are 0-based here:
	// with two rows, they get 0 and 1 and the new tier gets 2.
	public void onClick$btnAddRedemptionFee(Event e) {
		idxRedFee = 0;
		FeeTier feeTier = new FeeTier();
		int ind = 0;
		for (Iterator<?> iterator = modelListRedFee.iterator(); iterator.hasNext();) {
			FeeTier feeTierx = (FeeTier) iterator.next();
			Row redRow = (Row) grdRedFee.getRows().getChildren().get(ind);
			Intbox amount = (Intbox) redRow.getChildren().get(0);
			Decimalbox rate = (Decimalbox) redRow.getChildren().get(1);
			// An empty period box is stored as 0, and an empty rate box as a zero rate.
			feeTierx.setUpperBoundPeriod(new Long("0"));
			if (amount.getValue() != null) {
				feeTierx.setUpperBoundPeriod(new Long(amount.getValue()));
			}

			feeTierx.setFeeRate(BigDecimal.ZERO);
			if (rate.getValue() != null) {
				// Percent to fraction: a rate of 2 is stored as 0.02.
				feeTierx.setFeeRate(rate.getValue().divide(BigDecimal.valueOf(100)));
			}

			feeTierx.setSeq((ind++) * 1L);

		}

		feeTier.setSeq(ind * 1L);
		modelListRedFee.add(feeTier);
		grdRedFee.setModel(modelListRedFee);

	}

	// Renders switching rows: Intbox period, rate box, action div. Unlike most factories it does
	// not reset idxSwitchFee. The field starts at 0, and the add handler and the delete link set
	// it back.
	private SerializableRowRenderer createGridSwitchFeeRowRenderer() {

		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 7080035065770570716L;

			@Override
			public void render(final Row row, final Object data) throws Exception {
				this.renderDataRow(row, (FeeTier) data);
			}

			private void renderDataRow(final Row row, final FeeTier feeTier) throws DraritorException {
				Integer ind = idxSwitchFee;
				idxSwitchFee++;

				final Intbox dbPeriod = new Intbox();
				dbPeriod.setId("switchPeriodId" + ind);
				if (feeTier.getUpperBoundPeriod() != null) {
					dbPeriod.setValue(feeTier.getUpperBoundPeriod().intValue());
				}
				dbPeriod.setStyle("text-align:right");
				dbPeriod.setWidth("98%");
				dbPeriod.setMaxlength(18);
				dbPeriod.addEventListener("onChange", new SerializableEventListener() {

					private static final long serialVersionUID = 4186950353644750256L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();

						if (eventName.equals(Events.ON_CHANGE)) {
							if (dbPeriod.getValue() != null) {
								if (dbPeriod.getValue() < 0) {
									dbPeriod.setValue(0);
								}
							}
							setUpperSwi();
							if (dbPeriod.getValue() != null) {
								// Multiplying by 1L widens the int period to the tier's long
								// bound.
								feeTier.setUpperBoundPeriod(dbPeriod.getValue() * 1L);
							}

							validateSwitchingFee();

							// Shown unformatted, as "> n".
							txtPeriodFooterLastTierSwitch.setValue("> " + upperSwi);
						}
					}
				});
				dbPeriod.setParent(row);

				final Decimalbox dbSwitchRate = new Decimalbox();
				dbSwitchRate.setId("switchRateId" + ind);
				// The raw fraction is set first and replaced by the percentage just below when a
				// rate exists.
				dbSwitchRate.setValue(feeTier.getFeeRate());
				dbSwitchRate.setFormat(ResourceHelper.getUtResource("format.decimal.percent"));
				dbSwitchRate.setStyle("text-align:right");
				dbSwitchRate.setWidth("98%");
				dbSwitchRate.setMaxlength(30);
				dbSwitchRate.addEventListener(Events.ON_CHANGE, new SerializableEventListener() {

					private static final long serialVersionUID = 6271944749512523268L;

					@Override
					public void onEvent(Event arg0) throws Exception {
						if (dbSwitchRate.getValue() != null) {
							if (dbSwitchRate.getValue().compareTo(BigDecimal.ZERO) < 0) {
								dbSwitchRate.setValue(BigDecimal.ZERO);
							}
							feeTier.setFeeRate(dbSwitchRate.getValue().divide(multiplicand));
						}
					}

				});
				dbSwitchRate.setParent(row);

				if (feeTier.getFeeRate() != null) {
					dbSwitchRate.setValue(feeTier.getFeeRate().multiply(multiplicand));
				}

				Div div = new Div();
				Label lbl = new Label();
				lbl.setValue(ind + "");
				lbl.setVisible(false);
				lbl.setParent(div);

				A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = 8869314122333695687L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();

						if (eventName.equals(Events.ON_CLICK)) {
							modelListSwitchFee = (ListModelList) grdSwitchFee.getModel();
							modelListSwitchFee.remove(feeTier);
							grdSwitchFee.removeChild(row);
							row.detach();

							idxSwitchFee = 0;

							if (modelListSwitchFee.size() > 0) {
								setUpperSwi();
								txtPeriodFooterLastTierSwitch.setValue("> " + upperSwi);
							} else {
								setUpperSwi();
								txtPeriodFooterLastTierSwitch.setValue("> 0");
							}
						}
					}
				});
				delete.setParent(div);

				new Space().setParent(div);
				Label errLabel = new Label();
				errLabel.setId("errSwitch_" + ind);
				errLabel.setValue(errorLabelProperties);
				errLabel.setStyle("color:red");
				errLabel.setVisible(isVisibleSwitchingFeeErrorLabel(ind));
				errLabel.setParent(div);

				div.setParent(row);

			}
		};
	}

	// Renders switching special rows with the same four-child layout as the other special grids,
	// using the swiSpecialAmountId, switchSpecialRateId and switchSpecialRateIdAmount ids.
	private SerializableRowRenderer createGridSwitchSpecialFeeRowRenderer() {
		idxSwitchSpecialFee = 0;

		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 7080035065770570716L;

			@Override
			public void render(final Row row, final Object data) throws Exception {
				this.renderDataRow(row, (FeeTier) data);
			}

			private void renderDataRow(final Row row, final FeeTier feeTier) throws DraritorException {
				final Integer ind = idxSwitchSpecialFee;
				idxSwitchSpecialFee++;

				final Decimalbox db = new Decimalbox();
				db.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
				db.setStyle("text-align:right");
				db.setWidth("98%");
				db.setMaxlength(30);
				db.setId("swiSpecialAmountId" + ind);
				db.setParent(row);
				if (feeTier.getUpperBoundAmount() != null) {
					db.setValue(feeTier.getUpperBoundAmount());
				}
				db.addEventListener("onChange", new SerializableEventListener() {
					private static final long serialVersionUID = -8127641655553322129L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();

						if (eventName.equals("onChange")) {
							if (db.getValue() != null) {
								if (db.getValue().compareTo(BigDecimal.ZERO) < 0) {
									db.setValue(BigDecimal.ZERO);
								}
								setUpperSwiSpecial();
								feeTier.setUpperBoundAmount(db.getValue());

								validateSwitchingSpecialFee();

								txtAmountFooterLastTierSwitchSpecial.setValue("> " + nomFormat.format(upperSwiSpecial));
							}
						}
					}
				});

				final Decimalbox dbRate = new Decimalbox();
				dbRate.setFormat(ResourceHelper.getUtResource("format.decimal.percent"));
				dbRate.setStyle("text-align:right");
				dbRate.setWidth("98%");
				dbRate.setMaxlength(30);
				dbRate.setId("switchSpecialRateId" + ind);
				dbRate.addEventListener(Events.ON_CHANGE, new SerializableEventListener() {

					private static final long serialVersionUID = -7474212812117941200L;

					@Override
					public void onEvent(Event arg0) throws Exception {
						if (dbRate.getValue() != null) {
							if (dbRate.getValue().compareTo(BigDecimal.ZERO) < 0) {
								dbRate.setValue(BigDecimal.ZERO);
							}
							feeTier.setFeeRate(dbRate.getValue().divide(multiplicand));
						}
					}
				});
				dbRate.setParent(row);

				if (feeTier.getFeeRate() != null) {
					dbRate.setValue(feeTier.getFeeRate().multiply(multiplicand));
				}

				final Decimalbox dbAmount = new Decimalbox();
				dbAmount.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
				dbAmount.setStyle("text-align: right");
				dbAmount.setWidth("98%");
				dbAmount.setMaxlength(30);
				dbAmount.setId("switchSpecialRateIdAmount" + ind);
				dbAmount.addEventListener(Events.ON_CHANGE, new SerializableEventListener() {

					private static final long serialVersionUID = 1L;

					@Override
					public void onEvent(Event event) throws Exception {
						if (dbAmount.getValue() != null) {
							if (dbAmount.getValue().compareTo(BigDecimal.ZERO) < 0) {
								dbAmount.setValue(new BigDecimal(0));
							}
							feeTier.setFeeAmount(dbAmount.getValue());
						}

					}
				});
				dbAmount.setParent(row);

				if (feeTier.getFeeAmount() != null) {
					dbAmount.setValue(feeTier.getFeeAmount());
				}

				// Chooses the visible fee box and column from the stored type and records the type
				// code. A tier without a type keeps both boxes disabled.
				if (feeTier.getCalculationType() != null) {
					if (feeTier.getCalculationType().shortValue() == FeeCalculationType.PERCENTAGE.getCode()) {
						switchSpecialFeeType.setValue(String.valueOf(FeeCalculationType.PERCENTAGE.getCode()));
						dbAmount.setVisible(false);
						switchSpecialFeeAmount.setVisible(false);
						dbRate.setVisible(true);
						switchSpecialFeePercentage.setVisible(true);
						dbRate.setDisabled(false);
					} else if (feeTier.getCalculationType().shortValue() == FeeCalculationType.AMOUNT.getCode()) {
						switchSpecialFeeType.setValue(String.valueOf(FeeCalculationType.AMOUNT.getCode()));
						dbRate.setVisible(false);
						switchSpecialFeePercentage.setVisible(false);
						dbAmount.setVisible(true);
						switchSpecialFeeAmount.setVisible(true);
						dbAmount.setDisabled(false);
					}
				} else {
					dbAmount.setDisabled(true);
					dbRate.setDisabled(true);
				}

				Div div = new Div();
				Label lbl = new Label();
				lbl.setValue(ind + "");
				lbl.setVisible(false);
				lbl.setParent(div);

				A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = -3499894640663622327L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();

						if (eventName.equals(Events.ON_CLICK)) {
							modelListSwitchSpecialFee = (ListModelList) grdSwitchSpecialFee.getModel();
							modelListSwitchSpecialFee.remove(feeTier);
							grdSwitchSpecialFee.removeChild(row);
							row.detach();

							idxSwitchSpecialFee = 0;

							if (modelListSwitchSpecialFee.size() > 0) {
								setUpperSwiSpecial();
								txtAmountFooterLastTierSwitchSpecial.setValue("> " + nomFormat.format(upperSwiSpecial));
							} else {
								setUpperSwiSpecial();
								txtAmountFooterLastTierSwitchSpecial.setValue("> 0");
							}
						}
					}
				});
				delete.setParent(div);

				new Space().setParent(div);
				Label errLabel = new Label();
				errLabel.setId("errSwitchSpecial_" + ind);
				errLabel.setValue(errorLabelProperties);
				errLabel.setStyle("color:red");
				errLabel.setVisible(isVisibleSwitchingSpecialFeeErrorLabel(ind));
				errLabel.setParent(div);

				div.setParent(row);
			}
		};
	}

	// Single-box switching special renderer. A tier with a non-zero rate edits the rate in percent
	// and any other tier edits the amount. A typed row copies its value into the matching footer.
	private SerializableRowRenderer createGridSwitchSpecialFeeRowRendererV2() {
		idxSwitchSpecialFee = 0;
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 7080035065770570716L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (FeeTier) data);
			}

			private void renderDataRow(Row row, final FeeTier feeTier) throws DraritorException {
				final Integer ind = idxSwitchSpecialFee;
				idxSwitchSpecialFee++;

				final Decimalbox db = new Decimalbox();
				db.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
				db.setStyle("text-align:right");
				db.setWidth("98%");
				db.setMaxlength(30);
				db.setId("swiSpecialAmountId" + ind);
				db.setParent(row);
				if (feeTier.getUpperBoundAmount() != null) {
					db.setValue(feeTier.getUpperBoundAmount());
				}
				db.addEventListener(Events.ON_CHANGE, new SerializableEventListener() {
					private static final long serialVersionUID = -8127641655553322129L;

					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CHANGE) && db.getValue() != null) {
							if (db.getValue().compareTo(BigDecimal.ZERO) < 0) {
								db.setValue(BigDecimal.ZERO);
							}
							setUpperSwiSpecial();
							feeTier.setUpperBoundAmount(db.getValue());
							validateSwitchingSpecialFee();
							txtAmountFooterLastTierSwitchSpecial.setValue("> " + nomFormat.format(upperSwiSpecial));
						}
					}
				});

				final Decimalbox dbTarget = new Decimalbox();
				dbTarget.setStyle("text-align:right");
				dbTarget.setWidth("98%");
				dbTarget.setId("subsSpecialRateId" + ind);
				if (feeTier.getFeeRate() != null && feeTier.getFeeRate().compareTo(BigDecimal.ZERO) != 0) {
					dbTarget.setMaxlength(30);
					dbTarget.setFormat(ResourceHelper.getUtResource("format.decimal.percent"));
				} else {
					dbTarget.setMaxlength(30);
					dbTarget.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
				}

				dbTarget.addEventListener(Events.ON_CHANGE, new SerializableEventListener() {
					private static final long serialVersionUID = -7474212812117941200L;

					public void onEvent(Event arg0) throws Exception {
						if (dbTarget.getValue() != null) {
							if (dbTarget.getValue().compareTo(BigDecimal.ZERO) < 0) {
								dbTarget.setValue(BigDecimal.ZERO);
							}
							// Decided at event time from the tier's current rate, as in the other
							// single-box renderers.
							if (feeTier.getFeeRate() != null && feeTier.getFeeRate().compareTo(BigDecimal.ZERO) != 0) {
								feeTier.setFeeRate(dbTarget.getValue().divide(multiplicand));
							} else {
								feeTier.setFeeAmount(dbTarget.getValue());
							}
						}
					}
				});

				if (feeTier.getFeeRate() != null) {
					dbTarget.setValue(feeTier.getFeeRate().multiply(multiplicand));
				}

				if (feeTier.getCalculationType() != null) {
					if (feeTier.getCalculationType().shortValue() == FeeCalculationType.PERCENTAGE.getCode()) {
						txtFooterLastTierSwitchSpecial.setValue(feeTier.getFeeRate().multiply(multiplicand));
						dbTarget.setValue(feeTier.getFeeRate().multiply(multiplicand));
					} else if (feeTier.getCalculationType().shortValue() == FeeCalculationType.AMOUNT.getCode()) {
						txtFooterLastTierSwitchSpecialAmount.setValue(feeTier.getFeeAmount());
						dbTarget.setValue(String.valueOf(feeTier.getFeeAmount()));
					}
				}
				dbTarget.setParent(row);

				Div div = new Div();
				Label lbl = new Label();
				lbl.setValue(ind + "");
				lbl.setVisible(false);
				lbl.setParent(div);

				A delete = new A(CommonFns.getLabel("lbl.common.delete"));

				delete.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
					private static final long serialVersionUID = -3499894640663622327L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {
							modelListSwitchSpecialFee = (ListModelList) grdSwitchSpecialFee.getModel();
							modelListSwitchSpecialFee.remove(feeTier);
							grdSwitchSpecialFee.removeChild(row);
							row.detach();
							idxSwitchSpecialFee = 0;
							if (modelListSwitchSpecialFee.size() > 0) {
								setUpperSwiSpecial();
								txtAmountFooterLastTierSwitchSpecial.setValue("> " + nomFormat.format(upperSwiSpecial));
							} else {
								setUpperSwiSpecial();
								txtAmountFooterLastTierSwitchSpecial.setValue("> 0");
							}
						}
					}
				});
				delete.setParent(div);
				new Space().setParent(div);

				Label errLabel = new Label();
				errLabel.setId("errSwitchSpecial_" + ind);
				errLabel.setValue(errorLabelProperties);
				errLabel.setStyle("color:red");
				errLabel.setVisible(isVisibleSwitchingSpecialFeeErrorLabel(ind));
				errLabel.setParent(div);

				div.setParent(row);
			}
		};
	}

	// Renders each date range as a month-name label, a from day and month pair, and a to day and
	// month pair. Each dropdown writes its selected value straight into the FeeStructureDateRange.
	private SerializableRowRenderer createGridDateRange() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 1L;

			public void render(Row row, Object data) throws Exception {
				final FeeStructureDateRange dateRange = (FeeStructureDateRange) data;

				new Label(dateRange.getPeriodMonthName()).setParent(row);

				Hbox hBoxFrom = new Hbox();
				// Ids carry the period month index, as in dateFrom-0, so each row's dropdowns stay
				// distinct in the window.
				createListBoxDate("dateFrom-" + dateRange.getPeriodMonth(), dateRange.getFromDay(),
						new SerializableEventListener() {
							public void onEvent(Event event) throws Exception {
								// Choosing the placeholder item stores null, which
								// isValidDateRange then reports as an empty range.
								dateRange.setFromDay((Integer) getListBoxEventValue(event));
							}
						}).setParent(hBoxFrom);
				createListBoxMonth("monthFrom-" + dateRange.getPeriodMonth(), dateRange.getFromMonth(),
						new SerializableEventListener() {
							public void onEvent(Event event) throws Exception {
								dateRange.setFromMonth((Integer) getListBoxEventValue(event));
							}
						}).setParent(hBoxFrom);
				hBoxFrom.setParent(row);

				Hbox hBoxTo = new Hbox();
				createListBoxDate("dateTo-" + dateRange.getPeriodMonth(), dateRange.getToDay(),
						new SerializableEventListener() {
							public void onEvent(Event event) throws Exception {
								dateRange.setToDay((Integer) getListBoxEventValue(event));
							}
						}).setParent(hBoxTo);
				createListBoxMonth("monthTo-" + dateRange.getPeriodMonth(), dateRange.getToMonth(),
						new SerializableEventListener() {
							public void onEvent(Event event) throws Exception {
								dateRange.setToMonth((Integer) getListBoxEventValue(event));
							}
						}).setParent(hBoxTo);
				hBoxTo.setParent(row);

			}

		};
	}

	// Returns the value of the selected item, so the placeholder gives null and a day gives its
	// Integer.
	private Object getListBoxEventValue(Event event) {
		Listbox listbox = (Listbox) event.getTarget();
		return listbox.getItemAtIndex(listbox.getSelectedIndex()).getValue();
	}

	// Month names come from the locale named by the lbl.common.locale label, so labels and default
	// rows follow the UI language.
	private String[] getListMonths() {
		Locale locale = new Locale(CommonFns.getLabel("lbl.common.locale"));
		return new DateFormatSymbols(locale).getMonths();
	}

	// Select-mold month dropdown with a placeholder item whose value is null.
	// InputDataUtils.setManagementFeePeriodMonth receives the listbox and the starting month.
	private Listbox createListBoxMonth(String componentId, Integer initValue, SerializableEventListener eventListener)
			throws DraritorException {
		Listbox listbox = new Listbox();
		listbox.setId(componentId);
		listbox.setMold("select");
		listbox.addEventListener(Events.ON_SELECT, eventListener);

		Listitem defMonth = new Listitem();
		defMonth.setLabel(Labels.getLabel("lbl.common.month"));
		defMonth.setValue(null);
		defMonth.setParent(listbox);

		InputDataUtils.setManagementFeePeriodMonth(listbox, initValue);

		return listbox;
	}

	// Select-mold day dropdown. A null-valued placeholder comes first, then one item per day from
	// the lookup range, and the item equal to initValue is selected.
	private Listbox createListBoxDate(String componentId, Integer initValue, SerializableEventListener eventListener)
			throws DraritorException {
		Listbox listbox = new Listbox();
		listbox.setId(componentId);
		listbox.setMold("select");
		listbox.addEventListener(Events.ON_SELECT, eventListener);

		Listitem defDate = new Listitem();
		defDate.setLabel(Labels.getLabel("lbl.common.date"));
		defDate.setValue(null);
		defDate.setParent(listbox);

		// the lookup value holds the selectable day range as "start-end"
		String[] dateRange = getLookupDetailValue(LookupDetails.TIME_CATEGORY_MANAGEMENT_FEE_DATE_RANGE).split("-");
		int startDate = Integer.parseInt(dateRange[0]);
		int endDate = Integer.parseInt(dateRange[1]);
		Listitem optDate = null;
		for (int i = startDate; i <= endDate; i++) {
			optDate = new Listitem();
			// Labels go through StringUtil.pad with width 2 and '0', while item values stay the
			// plain ints.
			optDate.setLabel(StringUtil.pad(String.valueOf(i), 2, '0', 0));
			optDate.setValue(i);
			// A null initValue selects no day, so the placeholder stays shown.
			optDate.setSelected(initValue != null && i == initValue);
			optDate.setParent(listbox);
		}

		return listbox;
	}

	// Largest whole-number period in the switching grid's first Intbox cells, starting at 0.
	private void setUpperSwi() {
		int tempMaxSwi = 0;
		List<Row> redSwitchRows = grdSwitchFee.getRows().getChildren();
		for (Row row : redSwitchRows) {
			if (row.getChildren().get(0) instanceof Intbox) {
				Intbox dbSwiPeriod = (Intbox) row.getChildren().get(0);
				if (dbSwiPeriod.getValue() != null
						&& dbSwiPeriod.getValue() > tempMaxSwi) {
					tempMaxSwi = Integer.parseInt(dbSwiPeriod.getValue().toString());
				}
			}
		}
		this.upperSwi = tempMaxSwi;
	}

	// Largest amount in the switching special grid's first boxes, feeding upperSwiSpecial.
	private void setUpperSwiSpecial() {
		BigDecimal tempMaxSwi = new BigDecimal(0);
		List<Row> switchFeeRows = grdSwitchSpecialFee.getRows().getChildren();
		for (Row row : switchFeeRows) {
			if (row.getChildren().get(0) instanceof Decimalbox) {
				Decimalbox dbSwiAmount = (Decimalbox) row.getChildren().get(0);
				if (dbSwiAmount.getValue() != null
						&& dbSwiAmount.getValue().compareTo(tempMaxSwi) > 0) {
					tempMaxSwi = dbSwiAmount.getValue();
				}
			}
		}
		this.upperSwiSpecial = tempMaxSwi;
	}

	// Largest value in the management grid's first boxes, feeding upperManage and the management
	// footer.
	private void setUpperManage() {
		BigDecimal tempMaxManage = new BigDecimal(0);
		List<Row> manageFeeRows = grdManagFee.getRows().getChildren();
		for (Row row : manageFeeRows) {
			if (row.getChildren().get(0) instanceof Decimalbox) {
				Decimalbox dbManageFee = (Decimalbox) row.getChildren().get(0);
				if (dbManageFee.getValue() != null
						&& dbManageFee.getValue().compareTo(tempMaxManage) > 0) {
					tempMaxManage = dbManageFee.getValue();
				}
			}
		}
		this.upperManage = tempMaxManage;
	}

	/**
	 * Unsaved box values are copied back into the model before the grid is re-rendered. The boxes
	 * are read from the grid rows by list position, so the rows must stay in model order.
	 */
	public void onClick$btnAddSwitchingFee(Event e) {
		idxSwitchFee = 0;
		FeeTier feeTier = new FeeTier();
		int ind = 0;
		for (Object object : modelListSwitchFee) {
			FeeTier feeTierx = (FeeTier) object;

			// Row and tier are paired by position, so the grid rows must be in model order.
			Row switchRow = (Row) grdSwitchFee.getRows().getChildren().get(ind);
			Intbox amount = (Intbox) switchRow.getChildren().get(0);
			Decimalbox rate = (Decimalbox) switchRow.getChildren().get(1);
			if (amount.getValue() != null) {
				feeTierx.setUpperBoundPeriod(amount.getValue().longValue());
			}
			if (rate.getValue() != null) {
				feeTierx.setFeeRate(rate.getValue().divide(BigDecimal.valueOf(100)));
			}
			// Sequence numbers start at 0 here. The save handler numbers tiers again from 1.
			feeTierx.setSeq((long) (ind++));
		}

		feeTier.setSeq((long) (ind++));
		modelListSwitchFee.add(feeTier);
		grdSwitchFee.setModel(modelListSwitchFee);
	}

	// Copies each management row's boxes back into its tier by position and appends an empty tier.
	// The first box's value goes through longValue into the period bound, which drops the
	// fraction: 1500.75 becomes 1500.
	public void onClick$btnAddManagementFee(Event e) {
		idxManagFee = 0;
		FeeTier feeTier = new FeeTier();

		int ind = 0;
		for (Object object : modelListManagFee) {
			FeeTier feeTierx = (FeeTier) object;

			Row managRow = (Row) grdManagFee.getRows().getChildren().get(ind);
			Decimalbox amount = (Decimalbox) managRow.getChildren().get(0);
			Decimalbox rate = (Decimalbox) managRow.getChildren().get(1);
			if (amount.getValue() != null) {
				feeTierx.setUpperBoundPeriod(amount.getValue().longValue());
			}
			if (rate.getValue() != null) {
				// Percent to fraction, so 0.75 is stored as 0.0075.
				feeTierx.setFeeRate(rate.getValue().divide(new BigDecimal(100)));
			}
			ind++;
		}

		modelListManagFee.add(feeTier);
		grdManagFee.setModel(modelListManagFee);
	}

	// Renders management rows: amount upper-bound box, rate box, action div. The ids keep the
	// managPeriodId and managRateId names that doValidate looks up. The row counter is reset only
	// by the add handler and the delete link.
	private SerializableRowRenderer createGridManagementFeeRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 7719625198540623919L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (FeeTier) data);
			}

			private void renderDataRow(Row row, final FeeTier feeTier) throws DraritorException {
				final Integer ind = idxManagFee;
				idxManagFee++;

				final Decimalbox dbManagPeriod = new Decimalbox();
				dbManagPeriod.setId("managPeriodId" + ind);
				dbManagPeriod.setStyle("text-align:right");
				dbManagPeriod.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
				dbManagPeriod.setWidth("98%");
				dbManagPeriod.setMaxlength(30);
				if (feeTier.getUpperBoundAmount() != null) {
					dbManagPeriod.setValue(feeTier.getUpperBoundAmount());
				}
				dbManagPeriod.addEventListener(Events.ON_CHANGE, new SerializableEventListener() {

					private static final long serialVersionUID = 7890666156873888026L;

					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						// Ignores cleared boxes, clamps negatives, and then refreshes the maximum,
						// the tier bound, the order check and the footer in that order.
						if (eventName.equals(Events.ON_CHANGE) && dbManagPeriod.getValue() != null) {
							if (dbManagPeriod.getValue().compareTo(BigDecimal.ZERO) < 0) {
								dbManagPeriod.setValue(BigDecimal.ZERO);
							}
							setUpperManage();
							feeTier.setUpperBoundAmount(dbManagPeriod.getValue());
							validateManagementFee();
							txtPeriodFooterLastTierManag.setValue("> " + nomFormat.format(upperManage));
						}
					}
				});
				dbManagPeriod.setParent(row);

				Decimalbox dbManagRate = new Decimalbox();
				dbManagRate.setId("managRateId" + ind);
				// The raw fraction is set first and overwritten with the percentage when a rate
				// exists.
				dbManagRate.setValue(feeTier.getFeeRate());
				dbManagRate.setFormat(ResourceHelper.getUtResource("format.decimal.percent"));
				dbManagRate.setStyle("text-align:right");
				dbManagRate.setWidth("98%");
				dbManagRate.setMaxlength(30);
				if (feeTier.getFeeRate() != null) {
					dbManagRate.setValue(feeTier.getFeeRate().multiply(multiplicand));
				}

				dbManagRate.addEventListener(Events.ON_CHANGE, new SerializableEventListener() {
					private static final long serialVersionUID = -6688375690375468605L;

					@Override
					public void onEvent(Event arg0) throws Exception {
						if (dbManagRate.getValue() != null) {
							if (dbManagRate.getValue().compareTo(BigDecimal.ZERO) < 0) {
								dbManagRate.setValue(BigDecimal.ZERO);
							}
							feeTier.setFeeRate(dbManagRate.getValue().divide(multiplicand));
						}
					}

				});
				dbManagRate.setParent(row);

				Div div = new Div();
				Label lbl = new Label();
				lbl.setValue(ind + "");
				lbl.setParent(div);
				lbl.setVisible(false);

				A delete = new A(CommonFns.getLabel("lbl.common.delete"));

				delete.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
					private static final long serialVersionUID = 342923784140506976L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {
							modelListManagFee = (ListModelList) grdManagFee.getModel();
							modelListManagFee.remove(feeTier);
							grdManagFee.removeChild(row);
							row.detach();
							idxManagFee = 0;
							if (modelListManagFee.size() > 0) {
								setUpperManage();
								txtPeriodFooterLastTierManag.setValue("> " + nomFormat.format(upperManage));
							} else {
								setUpperManage();
								txtPeriodFooterLastTierManag.setValue("> 0");
							}
						}
					}
				});
				delete.setParent(div);
				new Space().setParent(div);

				Label errLabel = new Label();
				errLabel.setId("errManage_" + ind);
				errLabel.setValue(errorLabelProperties);
				errLabel.setStyle("color:red");
				errLabel.setVisible(isVisibleManagementFeeErrorLabel(ind));
				errLabel.setParent(div);

				div.setParent(row);
			}
		};
	}



	// Saves only after doValidate passes. It rebuilds a new FeeStructure with tiers taken from the
	// grid rows and footers, not from the models. It then copies that into the caller's structure
	// for the three known process names, notifies the caller and closes.
	public void onClick$btnOkFeeStructure(final Event e) {
		if(doValidate()) {
		final FeeStructure feeStructure = new FeeStructure();
		// Keeps the original id so the caller can match the edited structure.
		feeStructure.setFeeStructureId(this.structure.getFeeStructureId());
		feeStructure.setFeeStructureName(txtFeeStructureName.getValue());
		// Stores the date without its time part.
		feeStructure.setEffectiveDate(DateUtil.getDateOnly(dtbEffectiveDate.getValue()));
		// Percent back to fraction: a front-end fee of 2.5 is saved as 0.025.
		feeStructure.setFrontEndLoadFee(txtFrontEndLoadFee.getValue().divide(new BigDecimal(100)));
		feeStructure.setManagementFee(txtManagementFee.getValue().divide(new BigDecimal(100)));

		String value = "";
		if (cmbCalculationType.getSelectedIndex() != -1) {
			value = cmbCalculationType.getItemAtIndexApi(cmbCalculationType.getSelectedIndex()).getValue().toString();
		}
		// doValidate rejects an empty calculation dropdown, so a selection exists and value is a
		// short code.
		feeStructure.setCalculationType(new Short(value));

		value = "";
		if (cmbTrailingFeeMethod.getSelectedIndex() != -1) {
			value = cmbTrailingFeeMethod.getItemAtIndexApi(cmbTrailingFeeMethod.getSelectedIndex()).getValue().toString();
		}
		feeStructure.setTrailingFeeMthd(new Short(value));

		value = "";
		if (cmbSharingCalculation.getSelectedIndex() != -1) {
			value = cmbSharingCalculation.getItemAtIndexApi(cmbSharingCalculation.getSelectedIndex()).getValue().toString();
		}
		feeStructure.setFeeSharingCalcMthd(new Short(value));

		// value is not cleared before this dropdown. It is used further down for the redemption
		// charge source, after validation has required a selection here.
		if (cmbRedemptionFeeChargeFrom.getSelectedIndex() != -1) {
			value = cmbRedemptionFeeChargeFrom.getItemAtIndexApi(cmbRedemptionFeeChargeFrom.getSelectedIndex()).getValue().toString();
		}

		
			// Optional time-category values are copied only when a real item is selected.
			if (ComponentValidation.isSelected(this.cmbYearBasis)) {
				feeStructure.setYearBasis(cmbYearBasis.getItemAtIndex(cmbYearBasis.getSelectedIndex()).getValue().toString());
			}

			if (ComponentValidation.isSelected(this.cmbNavDate)) {
				feeStructure.setNavDate(Integer.parseInt(cmbNavDate.getItemAtIndex(cmbNavDate.getSelectedIndex()).getValue().toString()));
			}

			// Every date range is encoded by getPeriodFormatValue and joined with commas.
			// initDateRange parses this string back.
			feeStructure.setDateRange(this.modelListDateRange.
					stream().
					map(object -> ((FeeStructureDateRange) object).getPeriodFormatValue()).
					collect(Collectors.joining(",")).
					toString());

			if (ComponentValidation.isSelected(this.cmbOutstandingUnitBalance)) {
				feeStructure.setOsUnitBalanceDate(Integer.parseInt(cmbOutstandingUnitBalance.getItemAtIndex(cmbOutstandingUnitBalance.getSelectedIndex()).getValue().toString()));
			}

			if (ComponentValidation.isSelected(this.cmbOutstandingHoliday)) {
				feeStructure.setOsHolidayDate(Integer.parseInt(cmbOutstandingHoliday.getItemAtIndex(cmbOutstandingHoliday.getSelectedIndex()).getValue().toString()));
			}
		
		

		// populate fee structure

		final List<FeeTier> listFeeTiers = new ArrayList<FeeTier>();


		// The redemption charge source is set from the code read from its dropdown above.
		feeStructure.setRedemptionFeeChargeFrom(new Short(value));

		// subs
		final List<Row> subsFeeRows = this.grdSubsFee.getRows().getChildren();
		// Tiers are rebuilt in row order. Each gets a new random id, and its lower bound is the
		// previous row's upper bound. Rows 1000 at 1% and 5000 at 0.5% give 0 to 1000 with seq 1
		// and 1000 to 5000 with seq 2.
		FeeTier feeTier = null;
		BigDecimal temp = new BigDecimal(0);
		int i = 1;

		for (final Row row : subsFeeRows) {
			feeTier = new FeeTier();

			final Decimalbox txtAmount = (Decimalbox) row.getChildren().get(0);
			final Decimalbox txtPercentage = (Decimalbox) row.getChildren().get(1);

			feeTier.setFeeTierId(UUID.randomUUID());
			feeTier.setFeeTax(this.txtSubscriptionFeeTax.getValue());
			// The subscription rate box must hold a value. doValidate reports empty subscription
			// rates.
			feeTier.setFeeRate(txtPercentage.getValue().divide(new BigDecimal(100)));
			feeTier.setLastTierFlag(BooleanStatus.No.getCode());
			feeTier.setFeeType(FeeType.SUBS.getCode());
			feeTier.setBaseType((short) 0);
			feeTier.setUpperBoundAmount(BigDecimal.ZERO);
			
			// An empty amount box saves an upper bound of 0 and does not move the lower bound of
			// the next tier.
			if(txtAmount.getValue()!=null) {
				feeTier.setUpperBoundAmount(txtAmount.getValue());
			}

			feeTier.setLowerBoundAmount(temp);
			feeTier.setUpperBoundPeriod(0L);
			feeTier.setLowerBoundPeriod(0L);
			
			if(txtAmount.getValue()!=null) {
				temp = txtAmount.getValue();
			}

			feeTier.setSeq(new Long(i++));
			listFeeTiers.add(feeTier);
		}

		// The last subscription tier starts and ends at upperSubs. Following the example, it runs
		// from 5000 to 5000 with seq 3, or seq 1 when there are no rows.
		if (!this.txtAmountFooterLastTierSubs.getValue().isEmpty()) {
			final FeeTier lastFeeTier = new FeeTier();

			lastFeeTier.setFeeTierId(UUID.randomUUID());
			// The footer listener keeps this box non-null, so it is safe to divide.
			lastFeeTier.setFeeRate(this.txtFooterLastTierSubs.getValue().divide(new BigDecimal(100)));
			lastFeeTier.setLastTierFlag(BooleanStatus.Yes.getCode());
			lastFeeTier.setFeeType(FeeType.SUBS.getCode());
			lastFeeTier.setBaseType((short) 0);
			lastFeeTier.setFeeTax(this.txtSubscriptionFeeTax.getValue());
			lastFeeTier.setUpperBoundAmount(this.upperSubs);
			lastFeeTier.setLowerBoundAmount(this.upperSubs);
			lastFeeTier.setUpperBoundPeriod(0L);
			lastFeeTier.setLowerBoundPeriod(0L);
			if(feeTier!=null) {
				lastFeeTier.setSeq(feeTier.getSeq() + 1);
			}else {
				lastFeeTier.setSeq(new Long(1));
			}
			

			listFeeTiers.add(lastFeeTier);
		}

		// populate feetier subs special fee
		final List<Row> subsSpecialFeeRows = this.grdSubsSpecialFee.getRows().getChildren();
		FeeTier specialFeeTier = null;
		BigDecimal tempSpec = new BigDecimal(0);
		int j = 1;

		for (final Row row : subsSpecialFeeRows) {
			specialFeeTier = new FeeTier();

			final Decimalbox txtAmount = (Decimalbox) row.getChildren().get(0);
			final Decimalbox txtPercentage = (Decimalbox) row.getChildren().get(1);
			final Decimalbox txtFeeAmount = (Decimalbox) row.getChildren().get(2);

			specialFeeTier.setFeeTierId(UUID.randomUUID());
			specialFeeTier.setFeeTax(this.txtSubscriptionFeeTax.getValue());
			specialFeeTier.setLastTierFlag(BooleanStatus.No.getCode());
			specialFeeTier.setFeeType(FeeType.SUBS_SPECIAL.getCode());
			specialFeeTier.setBaseType((short) 0);
			// The type label is shared by every row, so all special tiers of one kind are saved
			// with the same calculation type.
			specialFeeTier.setCalculationType(this.subscriptionSpecialFeeType.getValue() != null && !this.subscriptionSpecialFeeType.getValue().isEmpty() ?
					Short.valueOf(this.subscriptionSpecialFeeType.getValue()) : null);
			specialFeeTier.setFeeRate(BigDecimal.ZERO);
			if(txtPercentage.getValue()!=null) {
				specialFeeTier.setFeeRate(txtPercentage.getValue().divide(this.multiplicand));
			}
			specialFeeTier.setFeeAmount(BigDecimal.ZERO);
			if(txtFeeAmount.getValue()!=null) {
				specialFeeTier.setFeeAmount(txtFeeAmount.getValue());
			}
			specialFeeTier.setUpperBoundAmount(BigDecimal.ZERO);
			if(txtAmount.getValue()!=null) {
				specialFeeTier.setUpperBoundAmount(txtAmount.getValue());
			}
			specialFeeTier.setLowerBoundAmount(tempSpec);
			specialFeeTier.setUpperBoundPeriod(0L);
			specialFeeTier.setLowerBoundPeriod(0L);
			if(txtAmount.getValue()!=null) {
				tempSpec = txtAmount.getValue();
			}

			specialFeeTier.setSeq(new Long(j++));
			listFeeTiers.add(specialFeeTier);
		}

		// add last tier item feetier subs special
		if (!this.txtAmountFooterLastTierSubsSpecial.getValue().isEmpty()) {
			final FeeTier lastSpecialFeeTier = new FeeTier();

			lastSpecialFeeTier.setFeeTierId(UUID.randomUUID());
			lastSpecialFeeTier.setLastTierFlag(BooleanStatus.Yes.getCode());
			lastSpecialFeeTier.setFeeType(FeeType.SUBS_SPECIAL.getCode());
			lastSpecialFeeTier.setBaseType((short) 0);
			lastSpecialFeeTier.setFeeTax(this.txtSubscriptionFeeTax.getValue());

			// With the type box visible, the last special tier takes the label's type. Otherwise a
			// positive footer rate means percentage, and zero means amount.
			if(this.subscriptionSpecialFeeTypeBox.isVisible()) {
				lastSpecialFeeTier.setCalculationType(this.subscriptionSpecialFeeType.getValue() != null && !this.subscriptionSpecialFeeType.getValue().isEmpty() ?
						Short.valueOf(this.subscriptionSpecialFeeType.getValue()) : null);
			}else {
				if(this.txtFooterLastTierSubsSpecial.getValue().compareTo(BigDecimal.ZERO)>0) {
					lastSpecialFeeTier.setCalculationType(FeeCalculationType.PERCENTAGE.getCode());
				}else {
					lastSpecialFeeTier.setCalculationType(FeeCalculationType.AMOUNT.getCode());
				}
			}
			lastSpecialFeeTier.setFeeRate(BigDecimal.ZERO);
			if(this.txtFooterLastTierSubsSpecial.getValue()!=null) {
				lastSpecialFeeTier.setFeeRate(this.txtFooterLastTierSubsSpecial.getValue().divide(new BigDecimal(100)));
			}
			lastSpecialFeeTier.setFeeAmount(BigDecimal.ZERO);
			if(this.txtFooterLastTierSubsSpecialAmount.getValue()!=null) {
				lastSpecialFeeTier.setFeeAmount(this.txtFooterLastTierSubsSpecialAmount.getValue());
			}
			lastSpecialFeeTier.setUpperBoundAmount(this.upperSubsSpecial);
			lastSpecialFeeTier.setLowerBoundAmount(this.upperSubsSpecial);
			lastSpecialFeeTier.setUpperBoundPeriod(0L);
			lastSpecialFeeTier.setLowerBoundPeriod(0L);
			if(specialFeeTier!=null) {
				lastSpecialFeeTier.setSeq(specialFeeTier.getSeq() + 1);
			}else {
				lastSpecialFeeTier.setSeq(new Long(1));
			}

			listFeeTiers.add(lastSpecialFeeTier);
		}

		// feetier subs RSP
		final List<Row> subsRspFeeRows = this.grdSubsRspFee.getRows().getChildren();
		FeeTier rspFeeTier = null;
		BigDecimal rspTemp = new BigDecimal(0);
		int seqSubsRsp = 1;

		for (final Row row : subsRspFeeRows) {
			rspFeeTier = new FeeTier();

			final Decimalbox txtAmount = (Decimalbox) row.getChildren().get(0);
			final Decimalbox txtPercentage = (Decimalbox) row.getChildren().get(1);

			rspFeeTier.setFeeTierId(UUID.randomUUID());
			// The RSP rate box must hold a value here.
			rspFeeTier.setFeeRate(txtPercentage.getValue().divide(new BigDecimal(100)));
			rspFeeTier.setLastTierFlag(BooleanStatus.No.getCode());
			rspFeeTier.setFeeType(FeeType.SUBSRSP.getCode());
			rspFeeTier.setBaseType((short) 0);

			rspFeeTier.setUpperBoundAmount(BigDecimal.ZERO);
			if(txtAmount.getValue()!=null) {
				rspFeeTier.setUpperBoundAmount(txtAmount.getValue());
			}

			rspFeeTier.setLowerBoundAmount(rspTemp);
			rspFeeTier.setUpperBoundPeriod(0L);
			rspFeeTier.setLowerBoundPeriod(0L);
			if(txtAmount.getValue()!=null) {
				rspTemp = txtAmount.getValue();
			}

			rspFeeTier.setSeq(new Long(seqSubsRsp++));


			listFeeTiers.add(rspFeeTier);
		}

		// add last tier subs rsp
		if (!this.txtAmountFooterLastTierSubsRsp.getValue().isEmpty()) {
			final FeeTier rspLastFeeTier = new FeeTier();

			rspLastFeeTier.setFeeTierId(UUID.randomUUID());
			rspLastFeeTier.setFeeRate(this.txtFooterLastTierSubsRsp.getValue().divide(new BigDecimal(100)));
			rspLastFeeTier.setLastTierFlag(BooleanStatus.Yes.getCode());
			rspLastFeeTier.setFeeType(FeeType.SUBSRSP.getCode());
			rspLastFeeTier.setBaseType((short) 0);
			rspLastFeeTier.setUpperBoundAmount(this.upperSubsRsp);
			rspLastFeeTier.setLowerBoundAmount(this.upperSubsRsp);
			rspLastFeeTier.setUpperBoundPeriod(0L);
			rspLastFeeTier.setLowerBoundPeriod(0L);
			if(rspFeeTier!=null) {
				rspLastFeeTier.setSeq(rspFeeTier.getSeq() + 1);
			}else {
				rspLastFeeTier.setSeq(new Long(1));
			}

			listFeeTiers.add(rspLastFeeTier);
		}

		// rds
		Long periodRedTemp = 0L;
		final List<Row> redFeeRows = this.grdRedFee.getRows().getChildren();
		FeeTier feeTierRed = null;
		int seqRed = 1;

		for (final Row row : redFeeRows) {
			feeTierRed = new FeeTier();

			final Intbox txtPeriode = (Intbox) row.getChildren().get(0);
			final Decimalbox txtPercentage = (Decimalbox) row.getChildren().get(1);
			feeTierRed.setFeeTierId(UUID.randomUUID());
			// The redemption rate box must hold a value here.
			feeTierRed.setFeeRate(txtPercentage.getValue().divide(new BigDecimal(100)));
			feeTierRed.setLastTierFlag(BooleanStatus.No.getCode());
			feeTierRed.setFeeTax(this.txtRedemptionFeeTax.getValue());
			feeTierRed.setFeeType(FeeType.REDM.getCode());
			feeTierRed.setBaseType((short) -1);
			feeTierRed.setUpperBoundPeriod(0L);
			if(txtPeriode.getValue()!=null) {
				feeTierRed.setUpperBoundPeriod(Long.valueOf(txtPeriode.getValue().longValue()));
			}			
			feeTierRed.setLowerBoundPeriod(periodRedTemp);
			if(txtPeriode.getValue()!=null) {
				periodRedTemp = Long.valueOf(txtPeriode.getValue().longValue());
			}
			feeTierRed.setUpperBoundAmount(BigDecimal.ZERO);
			feeTierRed.setLowerBoundAmount(BigDecimal.ZERO);
			feeTierRed.setSeq(new Long(seqRed++));

			listFeeTiers.add(feeTierRed);
		}

		// add last tier for rds
		if (!this.txtPeriodFooterLastTierRed.getValue().isEmpty()) {
			final FeeTier lastFeeTier = new FeeTier();

			lastFeeTier.setFeeTierId(UUID.randomUUID());
			lastFeeTier.setFeeRate(this.txtFooterLastTierRed.getValue().divide(new BigDecimal(100)));
			lastFeeTier.setLastTierFlag(BooleanStatus.Yes.getCode());
			lastFeeTier.setFeeType(FeeType.REDM.getCode());
			lastFeeTier.setBaseType((short) -1);
			lastFeeTier.setFeeTax(this.txtRedemptionFeeTax.getValue());
			lastFeeTier.setUpperBoundPeriod(new Long(this.upperReds));
			lastFeeTier.setLowerBoundPeriod(new Long(this.upperReds));
			lastFeeTier.setUpperBoundAmount(BigDecimal.ZERO);
			lastFeeTier.setLowerBoundAmount(BigDecimal.ZERO);
			if(feeTierRed!=null) {
				lastFeeTier.setSeq(feeTierRed.getSeq() + 1);
			}else {
				lastFeeTier.setSeq(1L);
			}
			listFeeTiers.add(lastFeeTier);
		}

		// rds special
		BigDecimal redSpecialTemp = new BigDecimal(0);
		final List<Row> redSpecialFeeRows = this.grdRedSpecialFee.getRows().getChildren();
		FeeTier feeTierRedSpecial = null;
		int seqRedSpecial = 1;

		for (final Row row : redSpecialFeeRows) {
			feeTierRedSpecial = new FeeTier();

			final Decimalbox txtAmount = (Decimalbox) row.getChildren().get(0);
			final Decimalbox txtPercentage = (Decimalbox) row.getChildren().get(1);
			final Decimalbox txtFeeAmount = (Decimalbox) row.getChildren().get(2);

			feeTierRedSpecial.setFeeTierId(UUID.randomUUID());
			feeTierRedSpecial.setLastTierFlag(BooleanStatus.No.getCode());
			feeTierRedSpecial.setFeeTax(this.txtRedemptionFeeTax.getValue());
			feeTierRedSpecial.setFeeType(FeeType.REDM_SPECIAL.getCode());
			feeTierRedSpecial.setBaseType((short) -1);
			feeTierRedSpecial.setCalculationType(this.redemptionSpecialFeeType.getValue() != null && !this.redemptionSpecialFeeType.getValue().isEmpty() ?
					Short.valueOf(this.redemptionSpecialFeeType.getValue()) : null);

			feeTierRedSpecial.setFeeRate(BigDecimal.ZERO);
			if(txtPercentage.getValue()!=null) {
				feeTierRedSpecial.setFeeRate(txtPercentage.getValue().divide(this.multiplicand));
			}

			feeTierRedSpecial.setFeeAmount(BigDecimal.ZERO);
			if(txtFeeAmount.getValue()!=null) {
				feeTierRedSpecial.setFeeAmount(txtFeeAmount.getValue());
			}

			feeTierRedSpecial.setUpperBoundAmount(BigDecimal.ZERO);
			if(txtAmount.getValue()!=null) {
				feeTierRedSpecial.setUpperBoundAmount(txtAmount.getValue());
			}

			feeTierRedSpecial.setLowerBoundAmount(redSpecialTemp);
			feeTierRedSpecial.setUpperBoundPeriod(0L);
			feeTierRedSpecial.setLowerBoundPeriod(0L);
			// A blank amount does not move the chain, as in the other chains.
			if(txtAmount.getValue()!=null) {
				redSpecialTemp = txtAmount.getValue();
			}

			feeTierRedSpecial.setSeq(new Long(seqRedSpecial++));

			listFeeTiers.add(feeTierRedSpecial);
		}

		// add last tier item feetier rds special
		if (!this.txtAmountFooterLastTierRedSpecial.getValue().isEmpty()) {
			final FeeTier lastFeeTier = new FeeTier();

			lastFeeTier.setFeeTierId(UUID.randomUUID());
			lastFeeTier.setLastTierFlag(BooleanStatus.Yes.getCode());
			lastFeeTier.setFeeType(FeeType.REDM_SPECIAL.getCode());
			lastFeeTier.setBaseType((short) -1);
			lastFeeTier.setFeeTax(this.txtRedemptionFeeTax.getValue());
			// Same choice as for the subscription special last tier: the label's type when the
			// radio box is visible, otherwise percentage if the footer rate is positive.
			if(this.redemptionSpecialFeeTypeBox.isVisible()) {
				lastFeeTier.setCalculationType(this.redemptionSpecialFeeType != null && !this.redemptionSpecialFeeType.getValue().isEmpty() ?
						Short.valueOf(this.redemptionSpecialFeeType.getValue()) : null);
			}else {
				if(this.txtFooterLastTierRedSpecial.getValue().compareTo(BigDecimal.ZERO)>0) {
					lastFeeTier.setCalculationType(FeeCalculationType.PERCENTAGE.getCode());
				}else {
					lastFeeTier.setCalculationType(FeeCalculationType.AMOUNT.getCode());
				}
			}
			lastFeeTier.setFeeRate(BigDecimal.ZERO);
			if(this.txtFooterLastTierRedSpecial.getValue()!=null) {
				lastFeeTier.setFeeRate(this.txtFooterLastTierRedSpecial.getValue().divide(new BigDecimal(100)));
			}
			lastFeeTier.setFeeAmount(BigDecimal.ZERO);
			if(this.txtFooterLastTierRedSpecialAmount.getValue()!=null) {
				lastFeeTier.setFeeAmount(this.txtFooterLastTierRedSpecialAmount.getValue());
			}
			lastFeeTier.setUpperBoundPeriod(0L);
			lastFeeTier.setLowerBoundPeriod(0L);
			lastFeeTier.setUpperBoundAmount(this.upperRedsSpecial);
			lastFeeTier.setLowerBoundAmount(this.upperRedsSpecial);
			if(feeTierRedSpecial!=null) {
				lastFeeTier.setSeq(feeTierRedSpecial.getSeq() + 1);
			}else {
				lastFeeTier.setSeq(new Long(1));
			}
			

			listFeeTiers.add(lastFeeTier);
		}

		// redswitch
		Long periodSwitchTemp = new Long(0);
		final List<Row> redSwitchRows = this.grdSwitchFee.getRows().getChildren();
		FeeTier feeTierSwitch = null;
		int seqSwitch = 1;

		for (final Row row : redSwitchRows) {
			feeTierSwitch = new FeeTier();

			final Intbox txtPeriode = (Intbox) row.getChildren().get(0);
			final Decimalbox txtPercentage = (Decimalbox) row.getChildren().get(1);

			feeTierSwitch.setFeeTax(this.txtSwitchingFeeTax.getValue());
			feeTierSwitch.setFeeTierId(UUID.randomUUID());
			feeTierSwitch.setFeeRate(txtPercentage.getValue().divide(new BigDecimal(100)));
			feeTierSwitch.setLastTierFlag(BooleanStatus.No.getCode());
			feeTierSwitch.setFeeType(FeeType.SWITCH.getCode());
			feeTierSwitch.setBaseType((short) -1);
			feeTierSwitch.setUpperBoundPeriod(new Long(txtPeriode.getValue().longValue()));
			feeTierSwitch.setLowerBoundPeriod(periodSwitchTemp);
			feeTierSwitch.setUpperBoundAmount(BigDecimal.ZERO);
			feeTierSwitch.setLowerBoundAmount(BigDecimal.ZERO);
			periodSwitchTemp = new Long(txtPeriode.getValue().longValue());

			feeTierSwitch.setSeq(new Long(seqSwitch++));

			listFeeTiers.add(feeTierSwitch);
		}

		// add last tier for redswitch
		if (!this.txtPeriodFooterLastTierSwitch.getValue().isEmpty()) {
			final FeeTier lastFeeTier = new FeeTier();

			lastFeeTier.setFeeTierId(UUID.randomUUID());
			lastFeeTier.setFeeRate(this.txtFooterLastTierSwitch.getValue().divide(new BigDecimal(100)));
			lastFeeTier.setLastTierFlag(BooleanStatus.Yes.getCode());
			lastFeeTier.setFeeType(FeeType.SWITCH.getCode());
			lastFeeTier.setBaseType((short) -1);
			lastFeeTier.setFeeTax(this.txtSwitchingFeeTax.getValue());
			lastFeeTier.setUpperBoundPeriod(new Long(this.upperSwi));
			lastFeeTier.setLowerBoundPeriod(new Long(this.upperSwi));
			lastFeeTier.setUpperBoundAmount(BigDecimal.ZERO);
			lastFeeTier.setLowerBoundAmount(BigDecimal.ZERO);
			if(feeTierSwitch!=null) {
				lastFeeTier.setSeq(feeTierSwitch.getSeq() + 1);
			}else {
				lastFeeTier.setSeq(new Long(1));
			}
			

			listFeeTiers.add(lastFeeTier);
		}

		// redswitch special
		BigDecimal switchSpecialTemp = new BigDecimal(0);
		final List<Row> redSwitchSpecialRows = this.grdSwitchSpecialFee.getRows().getChildren();
		FeeTier feeTierSwitchSpecial = null;
		int seqSwitchSpecial = 1;

		for (final Row row : redSwitchSpecialRows) {
			feeTierSwitchSpecial = new FeeTier();

			final Decimalbox txtAmount = (Decimalbox) row.getChildren().get(0);
			final Decimalbox txtPercentage = (Decimalbox) row.getChildren().get(1);
			final Decimalbox txtFeeAmount = (Decimalbox) row.getChildren().get(2);

			feeTierSwitchSpecial.setFeeTax(this.txtSwitchingFeeTax.getValue());
			feeTierSwitchSpecial.setFeeTierId(UUID.randomUUID());
			feeTierSwitchSpecial.setLastTierFlag(BooleanStatus.No.getCode());
			feeTierSwitchSpecial.setFeeType(FeeType.SWITCH_SPECIAL.getCode());
			feeTierSwitchSpecial.setBaseType((short) -1);
			feeTierSwitchSpecial.setCalculationType(this.switchSpecialFeeType.getValue() != null && !this.switchSpecialFeeType.getValue().isEmpty() ?
					Short.valueOf(this.switchSpecialFeeType.getValue()) : null);

			feeTierSwitchSpecial.setFeeRate(BigDecimal.ZERO);
			if(txtPercentage.getValue()!=null) {
				feeTierSwitchSpecial.setFeeRate(txtPercentage.getValue().divide(this.multiplicand));
			}

			feeTierSwitchSpecial.setFeeAmount(BigDecimal.ZERO);
			if(txtFeeAmount.getValue()!=null) {
				feeTierSwitchSpecial.setFeeAmount(txtFeeAmount.getValue());
			}
			feeTierSwitchSpecial.setUpperBoundAmount(BigDecimal.ZERO);
			if(txtAmount.getValue()!=null) {
				feeTierSwitchSpecial.setUpperBoundAmount(txtAmount.getValue());
			}
			feeTierSwitchSpecial.setLowerBoundAmount(switchSpecialTemp);
			feeTierSwitchSpecial.setUpperBoundPeriod(0L);
			feeTierSwitchSpecial.setLowerBoundPeriod(0L);
			if(txtAmount.getValue()!=null) {
				switchSpecialTemp = txtAmount.getValue();
			}

			feeTierSwitchSpecial.setSeq(new Long(seqSwitchSpecial++));

			listFeeTiers.add(feeTierSwitchSpecial);
		}

		// add last tier item feetier redswitch special
		if (!this.txtAmountFooterLastTierSwitchSpecial.getValue().isEmpty()) {
			final FeeTier lastFeeTier = new FeeTier();

			lastFeeTier.setFeeTierId(UUID.randomUUID());
			lastFeeTier.setLastTierFlag(BooleanStatus.Yes.getCode());
			lastFeeTier.setFeeType(FeeType.SWITCH_SPECIAL.getCode());
			lastFeeTier.setBaseType((short) -1);
			lastFeeTier.setFeeTax(this.txtSwitchingFeeTax.getValue());
			if(this.switchSpecialFeeTypeBox.isVisible()) {
				lastFeeTier.setCalculationType(this.switchSpecialFeeType.getValue() != null && !this.switchSpecialFeeType.getValue().isEmpty() ?
						Short.valueOf(this.switchSpecialFeeType.getValue()) : null);
			}else {
				if(this.txtFooterLastTierSwitchSpecial.getValue().compareTo(BigDecimal.ZERO)>0) {
					lastFeeTier.setCalculationType(FeeCalculationType.PERCENTAGE.getCode());
				}else {
					lastFeeTier.setCalculationType(FeeCalculationType.AMOUNT.getCode());
				}
			}
			lastFeeTier.setFeeRate(BigDecimal.ZERO);
			if(this.txtFooterLastTierSwitchSpecial.getValue()!=null) {
				lastFeeTier.setFeeRate(this.txtFooterLastTierSwitchSpecial.getValue().divide(new BigDecimal(100)));
			}
			lastFeeTier.setFeeAmount(BigDecimal.ZERO);
			if(this.txtFooterLastTierSwitchSpecialAmount.getValue()!=null) {
				lastFeeTier.setFeeAmount(this.txtFooterLastTierSwitchSpecialAmount.getValue());
			}
			lastFeeTier.setUpperBoundAmount(this.upperSwiSpecial);
			lastFeeTier.setLowerBoundAmount(this.upperSwiSpecial);
			lastFeeTier.setUpperBoundPeriod(0L);
			lastFeeTier.setLowerBoundPeriod(0L);
			if(feeTierSwitchSpecial!=null) {
				lastFeeTier.setSeq(feeTierSwitchSpecial.getSeq() + 1);
			}else {
				lastFeeTier.setSeq(new Long(1));
			}

			listFeeTiers.add(lastFeeTier);
		}

		// management fee
		final List<Row> redManagRows = this.grdManagFee.getRows().getChildren();
		FeeTier feeTierManag = null;
		BigDecimal tempManage = new BigDecimal(0);
		int seqManag = 1;

		for (final Row row : redManagRows) {
			feeTierManag = new FeeTier();

			final Decimalbox txtPeriode = (Decimalbox) row.getChildren().get(0);
			final Decimalbox txtPercentage = (Decimalbox) row.getChildren().get(1);
			feeTierManag.setFeeTierId(UUID.randomUUID());
			feeTierManag.setFeeRate(txtPercentage.getValue().divide(new BigDecimal(100)));
			feeTierManag.setLastTierFlag(BooleanStatus.No.getCode());
			feeTierManag.setFeeType(FeeType.MGMT.getCode());
			feeTierManag.setBaseType((short) -1);
			feeTierManag.setUpperBoundAmount(txtPeriode.getValue());
			feeTierManag.setLowerBoundAmount(tempManage);
			feeTierManag.setUpperBoundPeriod(0L);
			feeTierManag.setLowerBoundPeriod(0L);
			tempManage = txtPeriode.getValue();

			feeTierManag.setSeq(new Long(seqManag++));

			listFeeTiers.add(feeTierManag);
		}

		// add last tier for management
		if (!this.txtPeriodFooterLastTierManag.getValue().isEmpty()) {
			final FeeTier lastFeeTier = new FeeTier();

			lastFeeTier.setFeeTierId(UUID.randomUUID());
			lastFeeTier.setFeeRate(this.txtFooterLastTierManag.getValue().divide(new BigDecimal(100)));
			lastFeeTier.setLastTierFlag(BooleanStatus.Yes.getCode());
			lastFeeTier.setFeeType(FeeType.MGMT.getCode());
			lastFeeTier.setBaseType((short) -1);
			lastFeeTier.setUpperBoundAmount(this.upperManage);
			lastFeeTier.setLowerBoundAmount(this.upperManage);
			lastFeeTier.setUpperBoundPeriod(0L);
			lastFeeTier.setLowerBoundPeriod(0L);
			if(feeTierManag!=null) {
				lastFeeTier.setSeq(feeTierManag.getSeq() + 1);
			}else {
				lastFeeTier.setSeq(1L);
			}

			listFeeTiers.add(lastFeeTier);
		}

		//end of feetier 

		feeStructure.setFeeTiers(listFeeTiers);

		// The caller's structure object is filled with the new values through Spring
		// BeanUtils.copyProperties, which copies source to target. The parent window also receives
		// the new structure as an attribute.
		FeeStructure fs = (FeeStructure) this.arg.get("feeStructure");

		if (this.arg.get("processName").equals(ProcessName.CREATE_EDIT)) {
			winUTProductEditFeeStructurePopup.getParent().setAttribute("feeStructureAttribute", feeStructure);
			BeanUtils.copyProperties(feeStructure, fs);
		} else if (this.arg.get("processName").equals(ProcessName.EDIT_EDIT)) {
			winUTProductEditFeeStructurePopup.getParent().setAttribute("feeStructureAttribute", feeStructure);
			BeanUtils.copyProperties(feeStructure, fs);
		} else if (this.arg.get("processName").equals(ProcessName.RESUBMIT)) {
			winUTProductEditFeeStructurePopup.getParent().setAttribute("feeStructureAttribute", feeStructure);
			BeanUtils.copyProperties(feeStructure, fs);
		}

		// The caller receives the row index, the summary label and the updated structure. The
		// callback is skipped when no caller is passed.
		final UTProductEditFeeStructurePopupCallerInterface caller = (UTProductEditFeeStructurePopupCallerInterface) this.arg.get("caller");
		if (caller != null) {
			caller.doAfterEditFeeStructure((Integer) this.arg.get("index"), (Label) this.arg.get("lblFeeTiers"), fs);
		}

		this.winUTProductEditFeeStructurePopup.onClose();
	}
	}



	// Closes without copying anything. Edits already made in row boxes remain on the shared
	// FeeTier objects.
	public void onClick$btnCancelFeeStructure(final Event event) {
		this.winUTProductEditFeeStructurePopup.onClose();
	}
	
	//=================DO VALIDATE=================
	public boolean doValidate(){
		// Checks every field and every grid without stopping at the first failure, so all errors
		// are shown at once. flagAmount, flagRate and flagRateAmount record whether any grid
		// showed a shared error label, so that the label is hidden at the end only when none did.
		boolean flag = true;
		boolean flagAmount = true;
		boolean flagRate = true;
		boolean flagRateAmount = true;
		boolean isNegative = false;
		boolean isInvalidMaxVal = false;
		
		// offeringPeriod is unboxed, so the caller must pass it.
		int offeringPeriod = (Integer) arg.get("offeringPeriod");		
		Date issueDate = DateUtil.getDateOnly((Date) arg.get("issueDate")); 
		Date startOfferingDate = DateUtil.getDateOnly((Date) arg.get("startOfferingDate"));
		UUID immutableFeeID = null;
		
		if(ComponentValidation.isEmptyTextbox(txtFeeStructureName,errFeeStructureNameEmpty))
			flag = false;
		// Each tax box must be filled and lie between 0 and 100. The max and min checks run only
		// on a filled box.
		if(ComponentValidation.isEmptyDecimalbox(txtSubscriptionFeeTax,errSubscriptionFeeTax)){
			flag = false;
		}
		else{
			if(ComponentValidation.isInvalidMaxNumber(txtSubscriptionFeeTax, MAX_PERCENT_UNIT, errSubscriptionFeeTaxMaxAmount)){
				flag = false;
			}			
			if(ComponentValidation.isInvalidMinNumber(txtSubscriptionFeeTax, BigDecimal.ZERO, errSubscriptionFeeTaxNegativeValue)){
				flag = false;
			}
		}

		if(ComponentValidation.isEmptyDecimalbox(txtRedemptionFeeTax,errRedemptionFeeTax)){
			flag = false;
		}
		else{
			if(ComponentValidation.isInvalidMaxNumber(txtRedemptionFeeTax, MAX_PERCENT_UNIT, errRedemptionFeeTaxMaxAmount)){
				flag = false;
			}			
			if(ComponentValidation.isInvalidMinNumber(txtRedemptionFeeTax, BigDecimal.ZERO, errRedemptionFeeTaxNegativeValue)){
				flag = false;
			}
		}

		if(ComponentValidation.isEmptyDecimalbox(txtSwitchingFeeTax,errSwitchingFeeTax)){
			flag = false;
		}
		else{
			if(ComponentValidation.isInvalidMaxNumber(txtSwitchingFeeTax, MAX_PERCENT_UNIT, errSwitchingFeeTaxMaxAmount)){
				flag = false;
			}			
			if(ComponentValidation.isInvalidMinNumber(txtSwitchingFeeTax, BigDecimal.ZERO, errSwitchingFeeTaxNegativeValue)){
				flag = false;
			}
		}
		
		// A locked effective date is not checked again. A date before today is invalid, and a date
		// of today or later must not clash with the other structures.
		if(!dtbEffectiveDate.isDisabled()){			
			Date currentDate = DateUtil.getDateOnly(new Date());
			Date inputtedDate = DateUtil.getDateOnly(dtbEffectiveDate.getValue());
			if(ComponentValidation.isEmptyDatebox(dtbEffectiveDate,errEffectiveDateEmpty)){
				flag=false;
			}
			else if(inputtedDate.compareTo(currentDate) >= 0){
				errEffectiveDateInvalid.setVisible(false);
				List<FeeStructure> addedFees = (List<FeeStructure>) arg.get("modelListFeeStructure");
				
				
				// Finds the structure whose effective date equals the issue date, when
				// offeringPeriod is 1, or the start offering date, when it is 0. That structure's
				// date may not be moved.
				for(FeeStructure addedFee : addedFees){
					if(offeringPeriod == 1 && issueDate != null){
						if(addedFee.getEffectiveDate().compareTo(issueDate) == 0){
							immutableFeeID = addedFee.getFeeStructureId();
						}
					}else if (offeringPeriod == 0 && startOfferingDate != null){
						if(addedFee.getEffectiveDate().compareTo(startOfferingDate) == 0){
							immutableFeeID = addedFee.getFeeStructureId();
						}
					}
				}
				
				//Checking if exists effective date same as other
				for (FeeStructure addedFee : addedFees){
					// Any other structure with the same effective date makes the date invalid.
					if(structure.getFeeStructureId().compareTo(addedFee.getFeeStructureId()) != 0){	
						//Jika ketemu effective date yang sama
						if(addedFee.getEffectiveDate().compareTo(inputtedDate) == 0){
							errEffectiveDateInvalid.setVisible(true);
							flag = false;
							break;
						}
						else{
							errEffectiveDateInvalid.setVisible(false);
						}
					}else{
						// For this structure's own entry: when it is the fixed structure, a date
						// different from its listed date is rejected.
						if(immutableFeeID != null && immutableFeeID.compareTo(structure.getFeeStructureId()) == 0 && addedFee.getEffectiveDate().compareTo(inputtedDate) != 0){
							errEffectiveDateInvalid.setVisible(true);
							flag = false;
							break;
						}
					}
				}
				
			}
			else{
				errEffectiveDateInvalid.setVisible(true);
				flag = false;
			}
		}
	
		if(ComponentValidation.isEmptyCombobox(cmbCalculationType, errCalculationEmpty))
			flag=false;
		
		
		// The front-end fee must be filled and at most 100 percent. A negative value then replaces
		// the label text with the negative message.
		if(ComponentValidation.isEmptyDecimalbox(txtFrontEndLoadFee, errFrontEndLoadFeeEmpty)){
			errFrontEndLoadFeeEmpty.setValue(emptyFeeError);
			flag=false;
		}else{
			if(txtFrontEndLoadFee.getValue() != null && txtFrontEndLoadFee.getValue().compareTo(multiplicand) > 0 ){
				errFrontEndLoadFeeEmpty.setValue(exceedMaxValue);
				flag = false;
			}
		}
		if(txtFrontEndLoadFee.getValue() != null && ComponentValidation.isNegative(txtFrontEndLoadFee, errFrontEndLoadFeeEmpty)){
			errFrontEndLoadFeeEmpty.setValue(negativeFeeError);
			flag=false;
		}
		
		if(ComponentValidation.isEmptyCombobox(cmbSharingCalculation, errSharingCalculationEmpty))
			flag=false;
		if(ComponentValidation.isEmptyCombobox(cmbTrailingFeeMethod, errTrailingFeeEmpty))
			flag=false;
		if(ComponentValidation.isEmptyCombobox(cmbRedemptionFeeChargeFrom, errRedemptionFeeChargeFromEmpty))
			flag=false;
		
		// Same empty, above-100 and negative checks for the management fee, sharing one error
		// label.
		if(ComponentValidation.isEmptyDecimalbox(txtManagementFee, errManagementFeeEmpty)){
			errManagementFeeEmpty.setValue(emptyFeeError);
			flag=false;
		}else{
			if(txtManagementFee.getValue() != null && txtManagementFee.getValue().compareTo(multiplicand) > 0 ){
				errManagementFeeEmpty.setValue(exceedMaxValue);
				flag = false;
			}
		}
		if(txtManagementFee.getValue() != null && ComponentValidation.isNegative(txtManagementFee, errManagementFeeEmpty)){
			errManagementFeeEmpty.setValue(negativeFeeError);
			flag=false;
		}
		
		if(ComponentValidation.isEmptyCombobox(cmbYearBasis, errYearBasisEmpty))
			flag=false;
		if(ComponentValidation.isEmptyCombobox(cmbNavDate, errNavDateEmpty))
			flag=false;
		if(!isValidDateRange())
			flag=false;
		if(ComponentValidation.isEmptyCombobox(cmbOutstandingUnitBalance, errOutstandingUnitBalanceEmpty))
			flag=false;
		if(ComponentValidation.isEmptyCombobox(cmbOutstandingHoliday, errOutstandingHolidayEmpty))
			flag=false;
		
		//validasi subs
		for(int i=0;i<modelListSubsFee.getSize();i++){
			Decimalbox dc1 = (Decimalbox) winUTProductEditFeeStructurePopup.getFellowIfAny("subsAmountId"+i);
			Decimalbox dc2 = (Decimalbox) winUTProductEditFeeStructurePopup.getFellowIfAny("subsRateId"+i);
			
			if(dc1 != null && dc2 != null){
				if(dc1.getValue() ==null ){
					errFeeRateEmpty.setValue(emptyFeeError);
					errFeeAmountEmpty.setVisible(true);
					flag=false;
					flagAmount = false;
				}
				else if(dc1.getValue() != null && ComponentValidation.isInvalidMaxNumber(dc1, maxAmountValue, errFeeAmountEmpty)){
					errFeeAmountEmpty.setValue(exceedMaxValue);
					flag=false;
				}
				
				// A rate is invalid when empty or above 100. The shared rate label gets the
				// matching message.
				if(dc2.getValue()==null || dc2.getValue().compareTo(multiplicand) > 0){
					if(dc2.getValue()==null)
						errFeeRateEmpty.setValue(emptyFeeError);
					else if(dc2.getValue().compareTo(multiplicand) > 0){
						errFeeRateEmpty.setValue(invalidFeeError);
					}
					errFeeRateEmpty.setVisible(true);
					flag=false;
					flagRate = false;
				}
				
				Label errLabel = (Label) winUTProductEditFeeStructurePopup.getFellowIfAny("errSubs_"+i);
				if(errLabel.isVisible()){
						flag = false;
				}
			}
		}
		//validasi subs special
		for(int i=0;i<modelListSubsSpecialFee.getSize();i++){
			Decimalbox dc1 = (Decimalbox) winUTProductEditFeeStructurePopup.getFellowIfAny("subsSpecialAmountId"+i);
			Decimalbox dc2 = (Decimalbox) winUTProductEditFeeStructurePopup.getFellowIfAny("subsSpecialRateId"+i);
			Decimalbox dc3 = (Decimalbox) winUTProductEditFeeStructurePopup.getFellowIfAny("subsSpecialRateIdAmount"+i);
			// Parses the shared type label. An empty label gives null and skips the mode checks.
			Short specialFeeType = subscriptionSpecialFeeType.getValue() != null && !subscriptionSpecialFeeType.getValue().isEmpty() ? Short.valueOf(subscriptionSpecialFeeType.getValue()) : null;

			if((dc1 != null && dc2 != null) || (dc1 != null && dc3 != null)){
				if(dc1.getValue()!=null && ComponentValidation.isInvalidMaxNumber(dc1, maxAmountValue, errFeeAmountSpecialInvalid)){
					errFeeAmountSpecialInvalid.setValue(exceedMaxValue);
					flag=false;
				}
				if(specialFeeType != null)
				{
					if(specialFeeType.shortValue() == FeeCalculationType.PERCENTAGE.getCode())
					{
						if(dc2.getValue()!=null && dc2.getValue().compareTo(multiplicand) > 0){
							errFeeRateSpecialInvalid.setValue(invalidFeeError);
							flag=false;
						}
					}
					else if(specialFeeType.shortValue() == FeeCalculationType.AMOUNT.getCode()){
						if(dc3.getValue()!=null && ComponentValidation.isInvalidMaxNumber(dc3, maxAmountValue, errFeeAmountSpecialInvalid)){
							errFeeAmountSpecialInvalid.setValue(exceedMaxValue);
							flag=false;
						}
					}
				}
				
				if(subscriptionSpecialFeeTypeBox.isVisible())
				{
					if(rgrSubscriptionSpecialFeeType.getSelectedIndex() == 0){//Percentage
						if(dc2.getValue()==null){
							errFeeRateEmpty.setVisible(true);
							flag=false;
							flagRate = false;
						}	
						isNegative=isNegative || ComponentValidation.isNegative(dc2);
						isInvalidMaxVal = isInvalidMaxVal || ComponentValidation.isInvalidMaxNumber(dc2, MAX_PERCENT_UNIT);
					}
					else{//Amount
						if(dc3.getValue()==null){
							errFeeRateAmountEmpty.setVisible(true);
							flag=false;
							flagRateAmount = false;
						}
						isNegative=isNegative || ComponentValidation.isNegative(dc3);
						isInvalidMaxVal = isInvalidMaxVal || ComponentValidation.isInvalidMaxNumber(dc3, MAX_AMOUNT_UNIT);
					}
				}
			}
		}
		
		//validasi subs rsp
		for(int i=0;i<modelListSubsRspFee.getSize();i++){
			// RSP rows get the same checks as subscription rows: a bound must exist and be within
			// the maximum, and the rate must be filled and at most 100.
			Decimalbox dc1 = (Decimalbox) winUTProductEditFeeStructurePopup.getFellowIfAny("subsRspAmountId"+i);
			Decimalbox dc2 = (Decimalbox) winUTProductEditFeeStructurePopup.getFellowIfAny("subsRspRateId"+i);
			
			if(dc1 != null && dc2 != null){
				if(dc1.getValue() ==null ){
					errFeeRateEmpty.setValue(emptyFeeError);
					errFeeAmountEmpty.setVisible(true);
					flag=false;
					flagAmount = false;
				}
				else if(dc1.getValue() != null && ComponentValidation.isInvalidMaxNumber(dc1, maxAmountValue, errFeeAmountEmpty)){
					errFeeAmountEmpty.setValue(exceedMaxValue);
					flag=false;
				}
				
				if(dc2.getValue()==null || dc2.getValue().compareTo(multiplicand) > 0){
					if(dc2.getValue()==null)
						errFeeRateEmpty.setValue(emptyFeeError);
					else if(dc2.getValue().compareTo(multiplicand) > 0){
						errFeeRateEmpty.setValue(invalidFeeError);
					}
					errFeeRateEmpty.setVisible(true);
					flag=false;
					flagRate = false;
				}
				
				Label errLabel = (Label) winUTProductEditFeeStructurePopup.getFellowIfAny("errSubsRsp_"+i);
				if(errLabel.isVisible()){
						flag = false;
				}
			}
		}
		// The footer listeners keep these boxes non-empty, so these checks matter mainly if a
		// listener has not run.
		if(ComponentValidation.isEmptyDecimalbox(txtFooterLastTierSubs, errFeeRateEmpty)){
			errFeeRateEmpty.setValue(emptyFeeError);
			flag=false;
		}
		if(ComponentValidation.isEmptyDecimalbox(txtFooterLastTierSubsRsp, errFeeRateEmpty)){
			errFeeRateEmpty.setValue(emptyFeeError);
			flag=false;
		}
			
		//validasi red
		for(int i=0;i<modelListRedFee.getSize();i++){
			// Redemption periods are only checked for presence, with no maximum. Rates must be
			// filled and at most 100.
			Intbox dc1 = (Intbox) winUTProductEditFeeStructurePopup.getFellowIfAny("redPeriodId"+i);
			Decimalbox dc2 = (Decimalbox) winUTProductEditFeeStructurePopup.getFellowIfAny("redRateId"+i);
			
			if(dc1 != null && dc2 != null){
				if(dc1.getValue() == null ){
					errFeeAmountEmpty.setVisible(true);
					flag=false;
					flagAmount = false;
				}
				
				if(dc2.getValue()==null || dc2.getValue().compareTo(multiplicand) > 0){
					if(dc2.getValue()==null)
						errFeeRateEmpty.setValue(emptyFeeError);
					else if(dc2.getValue().compareTo(multiplicand) > 0){
						errFeeRateEmpty.setValue(invalidFeeError);
					}
					errFeeRateEmpty.setVisible(true);
					flag=false;
					flagRate = false;
				}
				
				Label errLabel = (Label) winUTProductEditFeeStructurePopup.getFellowIfAny("errReds_"+i);
				if(errLabel.isVisible()){
						flag = false;
				}
			}
		}
		if(ComponentValidation.isEmptyDecimalbox(txtFooterLastTierRed, errFeeRateEmpty)){
			errFeeRateEmpty.setValue(emptyFeeError);
			flag=false;
		}
		
		//validasi red special
		for(int i=0;i<modelListRedSpecialFee.getSize();i++){
			Decimalbox dc1 = (Decimalbox) winUTProductEditFeeStructurePopup.getFellowIfAny("redsSpecialAmountId"+i);
			Decimalbox dc2 = (Decimalbox) winUTProductEditFeeStructurePopup.getFellowIfAny("redsSpecialRateId"+i);
			Decimalbox dc3 = (Decimalbox) winUTProductEditFeeStructurePopup.getFellowIfAny("redsSpecialRateIdAmount"+i);
			Short specialFeeType = redemptionSpecialFeeType.getValue() != null && !redemptionSpecialFeeType.getValue().isEmpty() ? Short.valueOf(redemptionSpecialFeeType.getValue()) : null;

			if((dc1 != null && dc2 != null) || (dc1 != null && dc3 != null)){
				if(dc1.getValue()!=null && ComponentValidation.isInvalidMaxNumber(dc1, maxAmountValue, errFeeAmountSpecialInvalid)){
					errFeeAmountSpecialInvalid.setValue(exceedMaxValue);
					flag=false;
				}
				if(specialFeeType != null)
				{
					if(specialFeeType.shortValue() == FeeCalculationType.PERCENTAGE.getCode())
					{
						if(dc2.getValue()!=null && dc2.getValue().compareTo(multiplicand) > 0){
							errFeeRateSpecialInvalid.setValue(invalidFeeError);
							flag=false;
						}
					}
					else if(specialFeeType.shortValue() == FeeCalculationType.AMOUNT.getCode()){
						if(dc3.getValue()!=null && ComponentValidation.isInvalidMaxNumber(dc3, maxAmountValue, errFeeAmountSpecialInvalid)){
							errFeeAmountSpecialInvalid.setValue(exceedMaxValue);
							flag=false;
						}
					}
				}
				
				if(redemptionSpecialFeeTypeBox.isVisible())
				{
					if(rgrRedemptionSpecialFeeType.getSelectedIndex() == 0){//Percentage
						if(dc2.getValue()==null){
							errFeeRateEmpty.setVisible(true);
							flag=false;
							flagRate = false;
						}	
						isNegative=isNegative || ComponentValidation.isNegative(dc2);
						isInvalidMaxVal = isInvalidMaxVal || ComponentValidation.isInvalidMaxNumber(dc2, MAX_PERCENT_UNIT);
					}
					else{//Amount
						if(dc3.getValue()==null){
							errFeeRateAmountEmpty.setVisible(true);
							flag=false;
							flagRateAmount = false;
						}
						isNegative=isNegative || ComponentValidation.isNegative(dc3);
						isInvalidMaxVal = isInvalidMaxVal || ComponentValidation.isInvalidMaxNumber(dc3, MAX_AMOUNT_UNIT);
					}
				}
			}
		}
		
		//validasi Switching
		for(int i=0;i<modelListSwitchFee.getSize();i++){
			// Switching rows are checked like redemption rows.
			Intbox dc1 = (Intbox) winUTProductEditFeeStructurePopup.getFellowIfAny("switchPeriodId"+i);
			Decimalbox dc2 = (Decimalbox) winUTProductEditFeeStructurePopup.getFellowIfAny("switchRateId"+i);
			
			if(dc1 != null && dc2 != null){
				if(dc1.getValue()==null ){
					errFeeAmountEmpty.setVisible(true);
					flag=false;
					flagAmount = false;
				}
				
				if(dc2.getValue()==null || dc2.getValue().compareTo(multiplicand) > 0){
					if(dc2.getValue()==null)
						errFeeRateEmpty.setValue(emptyFeeError);
					else if(dc2.getValue().compareTo(multiplicand) > 0){
						errFeeRateEmpty.setValue(invalidFeeError);
					}
					errFeeRateEmpty.setVisible(true);
					flag=false;
					flagRate = false;
				}
				
				Label errLabel = (Label) winUTProductEditFeeStructurePopup.getFellowIfAny("errSwitch_"+i);
				if(errLabel.isVisible()){
						flag = false;
				}
			}
		}
		if(ComponentValidation.isEmptyDecimalbox(txtFooterLastTierSwitch, errFeeRateEmpty)){
			errFeeRateEmpty.setValue(emptyFeeError);
			flag=false;
		}
		
		//validasi Switching special
		for(int i=0;i<modelListSwitchSpecialFee.getSize();i++){			
			Decimalbox dc1 = (Decimalbox) winUTProductEditFeeStructurePopup.getFellowIfAny("swiSpecialAmountId"+i);
			Decimalbox dc2 = (Decimalbox) winUTProductEditFeeStructurePopup.getFellowIfAny("switchSpecialRateId"+i);
			Decimalbox dc3 = (Decimalbox) winUTProductEditFeeStructurePopup.getFellowIfAny("switchSpecialRateIdAmount"+i);
			Short specialFeeType = switchSpecialFeeType.getValue() != null && !switchSpecialFeeType.getValue().isEmpty() ? Short.valueOf(switchSpecialFeeType.getValue()) : null;

			if((dc1 != null && dc2 != null) || (dc1 != null && dc3 != null)){
				if(dc1.getValue()!=null && ComponentValidation.isInvalidMaxNumber(dc1, maxAmountValue, errFeeAmountSpecialInvalid)){
					errFeeAmountSpecialInvalid.setValue(exceedMaxValue);
					flag=false;
				}
				if(specialFeeType != null)
				{
					if(specialFeeType.shortValue() == FeeCalculationType.PERCENTAGE.getCode())
					{
						if(dc2.getValue()!=null && dc2.getValue().compareTo(multiplicand) > 0){
							errFeeRateSpecialInvalid.setValue(invalidFeeError);
							flag=false;
						}
					}
					else if(specialFeeType.shortValue() == FeeCalculationType.AMOUNT.getCode()){
						if(dc3.getValue()!=null && ComponentValidation.isInvalidMaxNumber(dc3, maxAmountValue, errFeeAmountSpecialInvalid)){
							errFeeAmountSpecialInvalid.setValue(exceedMaxValue);
							flag=false;
						}
					}
				}
				
				if(switchSpecialFeeTypeBox.isVisible())
				{
					if(rgrSwitchSpecialFeeType.getSelectedIndex() == 0){//Percentage
						if(dc2.getValue()==null){
							errFeeRateEmpty.setVisible(true);
							flag=false;
							flagRate = false;
						}	
						isNegative=isNegative || ComponentValidation.isNegative(dc2);
						isInvalidMaxVal = isInvalidMaxVal || ComponentValidation.isInvalidMaxNumber(dc2, MAX_PERCENT_UNIT);
					}
					else{//Amount
						if(dc3.getValue()==null){
							errFeeRateAmountEmpty.setVisible(true);
							flag=false;
							flagRateAmount = false;
						}
						isNegative=isNegative || ComponentValidation.isNegative(dc3);
						isInvalidMaxVal = isInvalidMaxVal || ComponentValidation.isInvalidMaxNumber(dc3, MAX_AMOUNT_UNIT);
					}
				}
			}
		}
		
		//validasi Management Fee
		for(int i=0;i<modelListManagFee.getSize();i++){
			// Management rows need a bound within maxAmountValue and a rate between empty-free and
			// 100.
			Decimalbox dc1 = (Decimalbox) winUTProductEditFeeStructurePopup.getFellowIfAny("managPeriodId"+i);
			Decimalbox dc2 = (Decimalbox) winUTProductEditFeeStructurePopup.getFellowIfAny("managRateId"+i);
			
			if(dc1 != null && dc2 != null){
				if(dc1.getValue()==null ){
					errFeeAmountEmpty.setValue(emptyFeeError);
					errFeeAmountEmpty.setVisible(true);
					flag=false;
					flagAmount = false;
				}
				else if(dc1.getValue() != null && ComponentValidation.isInvalidMaxNumber(dc1, maxAmountValue, errFeeAmountEmpty)){
					errFeeAmountEmpty.setValue(exceedMaxValue);
					flag=false;
				}
				
				if(dc2.getValue()==null || dc2.getValue().compareTo(multiplicand) > 0){
					if(dc2.getValue()==null)
						errFeeRateEmpty.setValue(emptyFeeError);
					else if(dc2.getValue().compareTo(multiplicand) > 0){
						errFeeRateEmpty.setValue(invalidFeeError);
					}
					errFeeRateEmpty.setVisible(true);
					flag=false;
					flagRate = false;
				}
				
				Label errLabel = (Label) winUTProductEditFeeStructurePopup.getFellowIfAny("errManage_"+i);
				if(errLabel.isVisible()){
						flag = false;
				}
			}
		}
		if(ComponentValidation.isEmptyDecimalbox(txtFooterLastTierManag, errFeeRateEmpty)){
			errFeeRateEmpty.setValue(emptyFeeError);
			flag=false;
		}
		
		// A shared label is hidden only when no grid marked it in this run.
		if(flagAmount)
			errFeeAmountEmpty.setVisible(false);
		if(flagRate)
			errFeeRateEmpty.setVisible(false);
		if(flagRateAmount)
			errFeeRateAmountEmpty.setVisible(false);
		
		return flag;
	}

	// Tier and date range checks, the same as in UTProductFeeStructurePopupComposer.
	private void validateSubscriptionFee() {
		// For each pair of neighbouring tiers, shows the first tier's errSubs_ label when its
		// bound is at least the next one's, and hides it otherwise. Bounds 5000 then 5000 show the
		// label, and 1000 then 5000 hide it. A pair with a null bound leaves the label as it was.
		int size = modelListSubsFee.size();
		FeeTier feeTier;
		FeeTier nextFeeTier;
		for (int i = 0; i < size; i++) {
			feeTier = (FeeTier) modelListSubsFee.get(i);
			if (i < size-1){
				nextFeeTier = (FeeTier) modelListSubsFee.get(i+1);
				if (feeTier.getUpperBoundAmount() != null && nextFeeTier.getUpperBoundAmount() != null ){
					Label errLabel = (Label) grdSubsFee.getFellowIfAny("errSubs_"+i);
					if (feeTier.getUpperBoundAmount().compareTo(nextFeeTier.getUpperBoundAmount()) >= 0){
						errLabel.setVisible(true);
					}else{
						errLabel.setVisible(false);
					}
				}
			}
		}
	}

	// Same neighbour check over the subscription special tiers, using the errSubsSpecial_ labels.
	private void validateSubscriptionSpecialFee() {
		int size = modelListSubsSpecialFee.size();
		FeeTier feeTier;
		FeeTier nextFeeTier;
		for (int i = 0; i < size; i++) {
			feeTier = (FeeTier) modelListSubsSpecialFee.get(i);
			if (i < size-1){
				nextFeeTier = (FeeTier) modelListSubsSpecialFee.get(i+1);
				if (feeTier.getUpperBoundAmount() != null && nextFeeTier.getUpperBoundAmount() != null ){
					Label errLabel = (Label) grdSubsSpecialFee.getFellowIfAny("errSubsSpecial_"+i);
					if (feeTier.getUpperBoundAmount().compareTo(nextFeeTier.getUpperBoundAmount()) >= 0){
						errLabel.setVisible(true);
					}else{
						errLabel.setVisible(false);
					}
				}
			}
		}
	}

	// Same neighbour check over the RSP tiers, using the errSubsRsp_ labels.
	private void validateSubscriptionRspFee() {
		int size = modelListSubsRspFee.size();
		FeeTier feeTier;
		FeeTier nextFeeTier;
		for (int i = 0; i < size; i++) {
			feeTier = (FeeTier) modelListSubsRspFee.get(i);
			if (i < size-1){
				nextFeeTier = (FeeTier) modelListSubsRspFee.get(i+1);
				if (feeTier.getUpperBoundAmount() != null && nextFeeTier.getUpperBoundAmount() != null ){
					Label errLabel = (Label) grdSubsRspFee.getFellowIfAny("errSubsRsp_"+i);
					if (feeTier.getUpperBoundAmount().compareTo(nextFeeTier.getUpperBoundAmount()) >= 0){
						errLabel.setVisible(true);
					}else{
						errLabel.setVisible(false);
					}
				}
			}
		}
	}

	// Neighbour check on periods: a redemption tier whose period is not below the next one's shows
	// its errReds_ label.
	private void validateRedemptionFee() {
		int size = modelListRedFee.size();
		FeeTier feeTier;
		FeeTier nextFeeTier;
		for (int i = 0; i < size; i++) {
			feeTier = (FeeTier) modelListRedFee.get(i);
			if (i < size-1){
				nextFeeTier = (FeeTier) modelListRedFee.get(i+1);
				if (feeTier.getUpperBoundPeriod() != null && nextFeeTier.getUpperBoundPeriod() != null ){
					Label errLabel = (Label) grdRedFee.getFellowIfAny("errReds_"+i);
					if (feeTier.getUpperBoundPeriod().compareTo(nextFeeTier.getUpperBoundPeriod()) >= 0){
						errLabel.setVisible(true);
					}else{
						errLabel.setVisible(false);
					}
				}
			}
		}
	}

	// Amount neighbour check for redemption special tiers, using the errRedsSpecial_ labels.
	private void validateRedemptionSpecialFee() {
		int size = modelListRedSpecialFee.size();
		FeeTier feeTier;
		FeeTier nextFeeTier;
		for (int i = 0; i < size; i++) {
			feeTier = (FeeTier) modelListRedSpecialFee.get(i);
			if (i < size-1){
				nextFeeTier = (FeeTier) modelListRedSpecialFee.get(i+1);
				if (feeTier.getUpperBoundAmount() != null && nextFeeTier.getUpperBoundAmount() != null ){
					Label errLabel = (Label) grdRedSpecialFee.getFellowIfAny("errRedsSpecial_"+i);
					if (feeTier.getUpperBoundAmount().compareTo(nextFeeTier.getUpperBoundAmount()) >= 0){
						errLabel.setVisible(true);
					}else{
						errLabel.setVisible(false);
					}
				}
			}
		}
	}

	// Period neighbour check for switching tiers, using the errSwitch_ labels.
	private void validateSwitchingFee() {
		int size = modelListSwitchFee.size();
		FeeTier feeTier;
		FeeTier nextFeeTier;
		for (int i = 0; i < size; i++) {
			feeTier = (FeeTier) modelListSwitchFee.get(i);
			if (i < size-1){
				nextFeeTier = (FeeTier) modelListSwitchFee.get(i+1);
				if (feeTier.getUpperBoundPeriod() != null && nextFeeTier.getUpperBoundPeriod() != null ){
					Label errLabel = (Label) grdSwitchFee.getFellowIfAny("errSwitch_"+i);
					if (feeTier.getUpperBoundPeriod().compareTo(nextFeeTier.getUpperBoundPeriod()) >= 0){
						errLabel.setVisible(true);
					}else{
						errLabel.setVisible(false);
					}
				}
			}
		}
	}

	// Amount neighbour check for switching special tiers, using the errSwitchSpecial_ labels.
	private void validateSwitchingSpecialFee() {
		int size = modelListSwitchSpecialFee.size();
		FeeTier feeTier;
		FeeTier nextFeeTier;
		for (int i = 0; i < size; i++) {
			feeTier = (FeeTier) modelListSwitchSpecialFee.get(i);
			if (i < size-1){
				nextFeeTier = (FeeTier) modelListSwitchSpecialFee.get(i+1);
				if (feeTier.getUpperBoundAmount() != null && nextFeeTier.getUpperBoundAmount() != null ){
					Label errLabel = (Label) grdSwitchSpecialFee.getFellowIfAny("errSwitchSpecial_"+i);
					if (feeTier.getUpperBoundAmount().compareTo(nextFeeTier.getUpperBoundAmount()) >= 0){
						errLabel.setVisible(true);
					}else{
						errLabel.setVisible(false);
					}
				}
			}
		}
	}

	// Amount neighbour check for management tiers, using the errManage_ labels.
	private void validateManagementFee() {
		int size = modelListManagFee.size();
		FeeTier feeTier;
		FeeTier nextFeeTier;
		for (int i = 0; i < size; i++) {
			feeTier = (FeeTier) modelListManagFee.get(i);
			if (i < size-1){
				nextFeeTier = (FeeTier) modelListManagFee.get(i+1);
				if (feeTier.getUpperBoundAmount() != null && nextFeeTier.getUpperBoundAmount() != null ){
					Label errLabel = (Label) grdManagFee.getFellowIfAny("errManage_"+i);
					if (feeTier.getUpperBoundAmount().compareTo(nextFeeTier.getUpperBoundAmount()) >= 0){
						errLabel.setVisible(true);
					}else{
						errLabel.setVisible(false);
					}
				}
			}
		}
	}

	// Fails first on any range with a missing day or month, then on the first range that overlaps
	// another, as decided by FeeStructureDateRange.isPeriodOverlap. Both error labels are hidden
	// only when every range passes.
	private boolean isValidDateRange() {
		for (int i = 0; i < modelListDateRange.size(); i++) {
			FeeStructureDateRange dateRange = (FeeStructureDateRange) modelListDateRange.get(i);
			if (dateRange.getFromDay() == null || dateRange.getFromMonth() == null || dateRange.getToDay() == null || dateRange.getToMonth() == null) {
				errDateRangeEmpty.setVisible(true);
				return false;
			}
		}
		for (int i = 0; i < modelListDateRange.size(); i++) {
			FeeStructureDateRange dateRange = (FeeStructureDateRange) modelListDateRange.get(i);
			final int idx = i;
			boolean isPeriodOverlap = modelListDateRange.stream().anyMatch((others) -> {
				FeeStructureDateRange otherDateRange = (FeeStructureDateRange) others;
				// A range is skipped against itself by comparing its periodMonth with the list
				// index. This matches when periodMonth equals the position, as in the default rows
				// built by initDateRange.
				return (otherDateRange != null  && otherDateRange.getPeriodMonth() != idx && dateRange.isPeriodOverlap(otherDateRange));
			});
			if (isPeriodOverlap) {
				// The overlap message names the month of the first range found to overlap.
				errDateRangeOverlap.setValue(CommonFns.getLabel("msg.ut.product.feestructure.overlapdaterange",
						new Object[]{ dateRange.getPeriodMonthName() }));
				errDateRangeOverlap.setVisible(true);
				return false;
			}
		}
		errDateRangeEmpty.setVisible(false);
		errDateRangeOverlap.setVisible(false);
		return true;
	}

	// Used while rendering. The label starts visible only when this tier's bound is strictly above
	// the next tier's, so equal bounds start hidden until validateSubscriptionFee runs. The last
	// tier never starts visible.
	private boolean isVisibleSubscriptionFeeErrorLabel(int index) {
		boolean isVisible = false;
		int size = modelListSubsFee.size();
		FeeTier feeTier = (FeeTier) modelListSubsFee.get(index);
		if (index < (size - 1)) {
			FeeTier nextFeeTier = (FeeTier) modelListSubsFee.get(index + 1);
			if (feeTier.getUpperBoundAmount() != null && nextFeeTier.getUpperBoundAmount() != null && feeTier.getUpperBoundAmount()
					.compareTo(nextFeeTier.getUpperBoundAmount()) > 0) {
				isVisible = true;
			}
		}
		return isVisible;
	}

	// Initial ordering error state for a subscription special row: visible only when its bound is
	// strictly above the next row's.
	private boolean isVisibleSubscriptionSpecialFeeErrorLabel(int index) {
		boolean isVisible = false;
		int size = modelListSubsSpecialFee.size();
		FeeTier feeTier = (FeeTier) modelListSubsSpecialFee.get(index);
		if (index < (size - 1)) {
			FeeTier nextFeeTier = (FeeTier) modelListSubsSpecialFee.get(index + 1);
			if (feeTier.getUpperBoundAmount() != null && nextFeeTier.getUpperBoundAmount() != null && feeTier.getUpperBoundAmount()
					.compareTo(nextFeeTier.getUpperBoundAmount()) > 0) {
				isVisible = true;
			}
		}
		return isVisible;
	}

	// Initial ordering error state for an RSP row, using the same strictly-greater rule.
	private boolean isVisibleSubscriptionRspFeeErrorLabel(int index) {
		boolean isVisible = false;
		int size = modelListSubsRspFee.size();
		FeeTier feeTier = (FeeTier) modelListSubsRspFee.get(index);
		if (index < (size - 1)) {
			FeeTier nextFeeTier = (FeeTier) modelListSubsRspFee.get(index + 1);
			if (feeTier.getUpperBoundAmount() != null && nextFeeTier.getUpperBoundAmount() != null && feeTier.getUpperBoundAmount()
					.compareTo(nextFeeTier.getUpperBoundAmount()) > 0) {
				isVisible = true;
			}
		}
		return isVisible;
	}

	// Initial state for a redemption row, comparing periods: 90 followed by 30 starts visible.
	private boolean isVisibleRedemptionFeeErrorLabel(int index) {
		boolean isVisible = false;
		int size = modelListRedFee.size();
		FeeTier feeTier = (FeeTier) modelListRedFee.get(index);
		if (index < (size - 1)) {
			FeeTier nextFeeTier = (FeeTier) modelListRedFee.get(index + 1);
			if (feeTier.getUpperBoundPeriod() != null && nextFeeTier.getUpperBoundPeriod() != null && feeTier.getUpperBoundPeriod()
					.compareTo(nextFeeTier.getUpperBoundPeriod()) > 0) {
				isVisible = true;
			}
		}
		return isVisible;
	}

	// Initial state for a redemption special row, comparing upper bound amounts.
	private boolean isVisibleRedemptionSpecialFeeErrorLabel(int index) {
		boolean isVisible = false;
		int size = modelListRedSpecialFee.size();
		FeeTier feeTier = (FeeTier) modelListRedSpecialFee.get(index);
		if (index < (size - 1)) {
			FeeTier nextFeeTier = (FeeTier) modelListRedSpecialFee.get(index + 1);
			if (feeTier.getUpperBoundAmount() != null && nextFeeTier.getUpperBoundAmount() != null && feeTier.getUpperBoundAmount()
					.compareTo(nextFeeTier.getUpperBoundAmount()) > 0) {
				isVisible = true;
			}
		}
		return isVisible;
	}

	// Initial state for a switching row, comparing upper bound periods.
	private boolean isVisibleSwitchingFeeErrorLabel(int index) {
		boolean isVisible = false;
		int size = modelListSwitchFee.size();
		FeeTier feeTier = (FeeTier) modelListSwitchFee.get(index);
		if (index < (size - 1)) {
			FeeTier nextFeeTier = (FeeTier) modelListSwitchFee.get(index + 1);
			if (feeTier.getUpperBoundPeriod() != null && nextFeeTier.getUpperBoundPeriod() != null && feeTier.getUpperBoundPeriod()
					.compareTo(nextFeeTier.getUpperBoundPeriod()) > 0) {
				isVisible = true;
			}
		}
		return isVisible;
	}

	// Initial state for a switching special row, comparing upper bound amounts.
	private boolean isVisibleSwitchingSpecialFeeErrorLabel(int index) {
		boolean isVisible = false;
		int size = modelListSwitchSpecialFee.size();
		FeeTier feeTier = (FeeTier) modelListSwitchSpecialFee.get(index);
		if (index < (size - 1)) {
			FeeTier nextFeeTier = (FeeTier) modelListSwitchSpecialFee.get(index + 1);
			if (feeTier.getUpperBoundAmount() != null && nextFeeTier.getUpperBoundAmount() != null && feeTier.getUpperBoundAmount()
					.compareTo(nextFeeTier.getUpperBoundAmount()) > 0) {
				isVisible = true;
			}
		}
		return isVisible;
	}

	// Initial state for a management row, comparing upper bound amounts.
	private boolean isVisibleManagementFeeErrorLabel(int index) {
		boolean isVisible = false;
		int size = modelListManagFee.size();
		FeeTier feeTier = (FeeTier) modelListManagFee.get(index);
		if (index < (size - 1)) {
			FeeTier nextFeeTier = (FeeTier) modelListManagFee.get(index + 1);
			if (feeTier.getUpperBoundAmount() != null && nextFeeTier.getUpperBoundAmount() != null && feeTier.getUpperBoundAmount()
					.compareTo(nextFeeTier.getUpperBoundAmount()) > 0) {
				isVisible = true;
			}
		}
		return isVisible;
	}
}
