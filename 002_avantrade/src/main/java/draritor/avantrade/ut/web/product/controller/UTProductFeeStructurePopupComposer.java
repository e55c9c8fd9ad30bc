/*
 * Drives a ZK popup where a user defines one fee structure: header fees and taxes, eight tiered
 * fee grids, and several date settings. doAfterCompose fills combos from enums and reference
 * lookups. It binds each grid to a ListModelList of FeeTier, and the grid's renderer gives each
 * row's boxes ids ending in a render counter, such as subsRateId0, which other handlers look up by
 * position. Each grid tracks its largest upper bound, shows it in a footer as "> n" and uses it
 * for an open-ended last tier. On OK, doValidate gates onClick$btnOk, which turns the grid rows
 * into chained FeeTier objects and then either opens a confirmation page (template mode) or fills
 * the caller's FeeStructure.
 */
package draritor.avantrade.ut.web.product.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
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
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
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
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Div;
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
 * State is kept per popup instance. The fields hold the wired components, one ListModelList and
 * one render counter per grid, and one running maximum upper bound per grid that the footers and
 * the last tiers are built from.
 */
@SuppressWarnings("serial")
public class UTProductFeeStructurePopupComposer extends CommonComposer {

    private static final long serialVersionUID = 6902398858041904022L;
    /**
     * Set only in template mode, from the popup's parent window. onClick$btnCancel uses it to
     * return to that parent's search window.
     */
    private AbstractMainWindowSearch parent;
    /**
     * In template mode this field must already be wired when doAfterCompose starts, because only
     * the non-template branch assigns it from comp.
     */
    private Window winUTProductFeeStructurePopup;
    /* Header 1 Component */
    private Textbox txtFeeStructureCode;
    private Textbox txtFeeStructureName;
    private DateboxRefined dtbEffectiveDate;
    private Listbox cmbCalculationType;
    private Decimalbox txtFrontEndLoadFee;
    private Listbox cmbSharingCalculation;
    private Listbox cmbTrailingFeeMethod;
    private Decimalbox txtManagementFee;
    private Listbox cmbRedemptionFeeChargeFrom;
    private Decimalbox txtSubscriptionFeeTax;
    private Decimalbox txtRedemptionFeeTax;
    private Decimalbox txtSwitchingFeeTax;
    private Label errSubscriptionFeeTaxNegativeValue;
    private Label errSubscriptionFeeTaxMaxAmount;
    private Label errRedemptionFeeTaxNegativeValue;
    private Label errRedemptionFeeTaxMaxAmount;
    private Label errSwitchingFeeTaxNegativeValue;
    private Label errSwitchingFeeTaxMaxAmount;
    // Error label
    private Label errFeeStructureCodeEmpty;
    private Label errFeeStructureNameEmpty;
    private Label errEffectiveDateEmpty;
    private Label errEffectiveDateInvalid;
    private Label errCalculationEmpty;
    private Label errFrontEndLoadFeeEmpty;
    private Label errSharingCalculationEmpty;
    private Label errTrailingFeeEmpty;
    private Label errManagementFeeEmpty;
    private Label errRedemptionFeeChargeFromEmpty;
    private Label errSubscriptionFeeTax;
    private Label errRedemptionFeeTax;
    private Label errSwitchingFeeTax;
    /* Header 2 Component */
    private Grid grdSubsFee;
    private Grid grdSubsSpecialFee;
    /**
     * Holds the subscription grid's FeeTier objects in display order. The render counter, the
     * validate methods and doValidate all index into it by position, so row i on screen is element
     * i here.
     */
    private ListModelList modelListSubsFee;
    private ListModelList modelListSubsSpecialFee;
    /**
     * Render counter for the subscription grid. Each rendered row takes the current value as its
     * id suffix and then increments it, so the counter must be 0 before the grid re-renders its
     * whole model.
     */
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
    /**
     * Footer text of the form "> n", where n is upperSubs formatted with nomFormat. onClick$btnOk
     * appends the last subscription tier only when this text is non-empty.
     */
    private Textbox txtAmountFooterLastTierSubs;
    private Textbox txtAmountFooterLastTierSubsSpecial;
    private Textbox txtAmountFooterLastTierSubsRsp;
    private Textbox txtPeriodFooterLastTierRed;
    private Textbox txtAmountFooterLastTierRedSpecial;
    private Textbox txtPeriodFooterLastTierSwitch;
    private Textbox txtAmountFooterLastTierSwitchSpecial;
    private Textbox txtPeriodFooterLastTierManag;
    /**
     * Rate of the open-ended last subscription tier. It is typed as a percentage, like the row
     * rate boxes, and divided by multiplicand when saved.
     */
    private Decimalbox txtFooterLastTierSubs;
    private Decimalbox txtFooterLastTierSubsSpecial;
    private Decimalbox txtFooterLastTierSubsRsp;
    private Decimalbox txtFooterLastTierRed;
    private Decimalbox txtFooterLastTierRedSpecial;
    private Decimalbox txtFooterLastTierSwitch;
    private Decimalbox txtFooterLastTierSwitchSpecial;
    private Decimalbox txtFooterLastTierManag;

    /**
     * Shared by all eight grids. doValidate shows it when any row lacks its bound and hides it
     * only when no row in any grid does.
     */
    private Label errFeeAmountEmpty;
    /**
     * Shared empty-rate label. It is set by both the row checks and the footer checks in
     * doValidate for grids in rate mode.
     */
    private Label errFeeRateEmpty;
    private Label errFeeRateAmountEmpty;
    /**
     * Shown once at the end of doValidate if any checked box in any grid or footer holds a
     * negative value.
     */
    private Label errNegativeValue;
    private Label errMaxAmount;

    /**
     * Largest subscription upper bound amount, or zero when there are no rows or none has a value.
     * onClick$btnOk uses it as both bounds of the last subscription tier.
     */
    private BigDecimal upperSubs = new BigDecimal(0);
    private BigDecimal upperSubsSpecial = new BigDecimal(0);
    private BigDecimal upperSubsRsp = new BigDecimal(0);
    /**
     * Redemption tiers are bounded by whole periods typed into an Intbox, so this maximum is a
     * Long rather than a BigDecimal amount.
     */
    private Long upperReds = 0L;
    private BigDecimal upperRedsSpecial = new BigDecimal(0);
    private Long upperSwi = 0L;
    private BigDecimal upperSwiSpecial = new BigDecimal(0);
    private BigDecimal upperManage = new BigDecimal(0);

    private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
    private static final String PERCENT_FORMAT_PROPERTIES = "format.decimal.percent";
    /**
     * Ceiling that doValidate applies to amount boxes: twenty integer digits and ten decimal
     * places.
     */
    private static final BigDecimal MAX_AMOUNT_UNIT = new BigDecimal("99999999999999999999.9999999999");
    /**
     * Ceiling for every input typed as a percentage, such as tax rates and tier rates.
     */
    private static final BigDecimal MAX_PERCENT_UNIT = new BigDecimal("100");
    /**
     * Text of each row's ordering error label. These messages are resolved from the label bundle
     * once per composer instance.
     */
    private String errorLabelProperties = CommonFns.getLabel("msg.ut.product.productinformation.notgreatervalue");
    private String emptyFeeError = CommonFns.getLabel("msg.ut.product.productinformation.emptyfeerate");
    private String invalidFeeError = CommonFns.getLabel("msg.ut.product.productinformation.invalidfeerate");
    private String negativeFeeError = CommonFns.getLabel("msg.ut.product.productinformation.negativefeerate");
    private String exceedMaxValue = CommonFns.getLabel("msg.ut.product.businessrule.maxvalue");
    /**
     * Built once per class from the pattern held in the UT resource. It formats amounts in the
     * footers and in the confirmation arguments.
     */
    private static final NumberFormat nomFormat = new DecimalFormat(
            ResourceHelper.getUtResource(NOMINAL_FORMAT_PROPERTIES));
    /**
     * Percentage pattern from the UT resource. getArgs uses it to format rates for display only.
     */
    private static final NumberFormat rateFormat = new DecimalFormat(
            ResourceHelper.getUtResource(PERCENT_FORMAT_PROPERTIES));
    private static final String RED_COLOR = "color:red";
    private static final Logger log = LogManager.getLogger(UTProductFeeStructurePopupComposer.class);
    /**
     * Converts between the percentage typed in the boxes and the fraction stored on FeeTier and
     * FeeStructure. For example, 2.5 typed becomes 0.025 stored, and 0.025 stored is shown as 2.5.
     * Dividing by 100 always gives an exact result, so BigDecimal.divide without a scale does not
     * throw here.
     */
    private BigDecimal multiplicand = BigDecimal.valueOf(100);
    private static final int AMOUNT_MAX_LENGTH = 30;
    private static final int RATE_MAX_LENGTH = 30;
    private static final int PERIOD_MAX_LENGTH = 18;
    /**
     * Taken from the desktop only in non-template mode, together with requestPath and size below.
     */
    private String desktop = "";
    /**
     * The "standingInstructionValue" argument converted to text. "-1" makes the RSP row visible,
     * and a missing argument becomes the string "null", which hides the row.
     */
    private String standingInstructionValue = "";
    private Row rspRow;
    String requestPath = "";
    int size = 0;
    /**
     * Chooses the flow: true means the effective date is hidden and OK opens the confirmation
     * page; false means OK fills the caller's FeeStructure and closes.
     */
    private boolean isTemplate;
    private Row rowEffectiveDate;
    /**
     * initCalculationType adds these radios in FeeCalculationType.values() order. The handlers
     * treat selected index 0 as rate mode and any other index as amount mode.
     */
    private Radiogroup rgrSubscriptionFeeType;
    private Radiogroup rgrSubscriptionSpecialFeeType;
    private Radiogroup rgrSubscriptionRspFeeType;
    private Radiogroup rgrRedemptionFeeType;
    private Radiogroup rgrRedemptionSpecialFeeType;
    private Radiogroup rgrSwitchingFeeType;
    private Radiogroup rgrSwitchingSpecialFeeType;
    private Radiogroup rgrManagFeeType;
    /**
     * Fixed amount for the last subscription tier. The radio handler enables it, in place of the
     * rate footer, when amount mode is chosen.
     */
    private Decimalbox txtFooterLastTierSubsAmount;
    private Decimalbox txtFooterLastTierSubsSpecialAmount;
    private Decimalbox txtFooterLastTierSubsRspAmount;
    private Decimalbox txtFooterLastTierRedAmount;
    private Decimalbox txtFooterLastTierRedSpecialAmount;
    private Decimalbox txtFooterLastTierSwitchAmount;
    private Decimalbox txtFooterLastTierSwitchSpecialAmount;
    private Decimalbox txtFooterLastTierManagAmount;
    private Listbox cmbYearBasis;
    private Listbox cmbNavDate;
    private Grid grdDateRange;
    /**
     * Holds one FeeStructureDateRange per month. The date-range listboxes write their selections
     * straight into these objects.
     */
    private ListModelList modelListDateRange;
    private Listbox cmbOutstandingUnitBalance;
    private Listbox cmbOutstandingHoliday;
    private Label errYearBasisEmpty;
    private Label errNavDateEmpty;
    private Label errDateRangeEmpty;
    private Label errDateRangeOverlap;
    private Label errOutstandingUnitBalanceEmpty;
    private Label errOutstandingHolidayEmpty;
    /**
     * Disabled by initCalculationType until a type is picked for the special grid, because the add
     * handler reads the selected radio.
     */
    private Button btnAddSubscriptionSpecialFee;
    private Button btnAddRedemptionSpecialFee;
    private Button btnAddSwitchingSpecialFee;

    /**
     * Runs once when the popup is composed. It reads the caller's arguments, picks template or
     * standalone mode, and then sets up radios, grids, combos and footer listeners. Every grid
     * needs its model and renderer before any add or radio handler runs, since those handlers
     * index into the models.
     */
    @Override
    public void doAfterCompose(Component comp) throws Exception {
        // rspRow, the arg map and the other wired fields are used right after this call, so it has
        // to run first.
        super.doAfterCompose(comp);

        standingInstructionValue = String.valueOf(arg.get("standingInstructionValue"));
        // Only the exact text "-1" shows the RSP row; any other value hides it.
        rspRow.setVisible(standingInstructionValue.equals("-1"));
        isTemplate = false;
        Object obj = arg.get("isTemplate");
        // Only a Boolean TRUE enables template mode. A missing value leaves the flag false, and a
        // value of any other type would fail the cast.
        if (obj != null && ((Boolean) obj).equals(Boolean.TRUE)) {
            isTemplate = true;
        }
        if (isTemplate) {
            // In template mode the popup registers itself as the edit window of its parent search
            // window and hides the effective date, which doValidate then skips.
            parent = (AbstractMainWindowSearch) winUTProductFeeStructurePopup.getParent();
            parent.setWinEdit(winUTProductFeeStructurePopup);
            rowEffectiveDate.setVisible(false);
        } else {
            // In standalone mode the window is taken from comp and titled. The desktop id, request
            // path and component count are recorded as well.
            winUTProductFeeStructurePopup = (Window) comp;
            winUTProductFeeStructurePopup.setTitle(CommonFns.getLabel("lbl.feeandtax.add.title"));
            desktop = comp.getDesktop().getId();
            requestPath = comp.getDesktop().getRequestPath();
            size = comp.getDesktop().getComponents().size();
        }

        // The primary grids start in percentage mode. The three special grids pass null, so no
        // radio is selected and their footers and add buttons start disabled.
        Short type = FeeCalculationType.PERCENTAGE.getCode();

        initCalculationType(rgrSubscriptionFeeType, txtFooterLastTierSubs, txtFooterLastTierSubsAmount, type);
        initCalculationType(rgrSubscriptionSpecialFeeType, txtFooterLastTierSubsSpecial,
                txtFooterLastTierSubsSpecialAmount, null);
        initCalculationType(rgrSubscriptionRspFeeType, txtFooterLastTierSubsRsp, txtFooterLastTierSubsRspAmount, type);
        initCalculationType(rgrRedemptionFeeType, txtFooterLastTierRed, txtFooterLastTierRedAmount, type);
        initCalculationType(rgrRedemptionSpecialFeeType, txtFooterLastTierRedSpecial, txtFooterLastTierRedSpecialAmount,
                null);
        initCalculationType(rgrSwitchingFeeType, txtFooterLastTierSwitch, txtFooterLastTierSwitchAmount, type);
        initCalculationType(rgrSwitchingSpecialFeeType, txtFooterLastTierSwitchSpecial,
                txtFooterLastTierSwitchSpecialAmount, null);
        initCalculationType(rgrManagFeeType, txtFooterLastTierManag, txtFooterLastTierManagAmount, type);

        // Each grid gets an empty model and then its renderer. Creating a renderer also resets
        // that grid's render counter, except for the switching and management factories, whose
        // counters start at the int default of 0.
        modelListSubsFee = new ListModelList();
        grdSubsFee.setModel(modelListSubsFee);
        grdSubsFee.setRowRenderer(createGridSubsFeeRowRenderer());

        modelListSubsSpecialFee = new ListModelList();
        grdSubsSpecialFee.setModel(modelListSubsSpecialFee);
        grdSubsSpecialFee.setRowRenderer(createGridSubsSpecialFeeRowRenderer());

        modelListSubsRspFee = new ListModelList();
        grdSubsRspFee.setModel(modelListSubsRspFee);
        grdSubsRspFee.setRowRenderer(createGridSubsRspFeeRowRenderer());

        modelListRedFee = new ListModelList();
        grdRedFee.setModel(modelListRedFee);
        grdRedFee.setRowRenderer(createGridRedFeeRowRenderer());

        modelListRedSpecialFee = new ListModelList();
        grdRedSpecialFee.setModel(modelListRedSpecialFee);
        grdRedSpecialFee.setRowRenderer(createGridRedSpecialFeeRowRenderer());

        modelListSwitchFee = new ListModelList();
        grdSwitchFee.setModel(modelListSwitchFee);
        grdSwitchFee.setRowRenderer(createGridSwitchFeeRowRenderer());

        modelListSwitchSpecialFee = new ListModelList();
        grdSwitchSpecialFee.setModel(modelListSwitchSpecialFee);
        grdSwitchSpecialFee.setRowRenderer(createGridSwitchSpecialFeeRowRenderer());

        modelListManagFee = new ListModelList();
        grdManagFee.setModel(modelListManagFee);
        grdManagFee.setRowRenderer(createGridManagementFeeRowRenderer());

        // These four combos are filled from fixed enum constants. The year basis, NAV date, date
        // range and outstanding combos below read reference lookups and can throw
        // DraritorException.
        getTrailingFeeMethod();
        getCalculationMethod();
        getCalculationType();
        getRedemptionFeeChargeForm();

        // The footer boxes get their starting values and formats first, and then the onChange
        // listeners that reset cleared or negative input to 0.
        initFormatField();
        initFooterFeeRateEvent();
        initFooterFeeAmountEvent();

        initYearBasis();
        initNAVDate();
        initDateRange();
        initOutstandingUnitBalance();
        initOutstandingHoliday();
    }

    /**
     * Fetches the ReferenceLookupEngine bean from the Spring context on every call and returns the
     * stored value for the given lookup code. Callers split or parse this text, so it must match
     * the shape each caller expects.
     */
    private String getLookupDetailValue(LookupDetails lookupDetails) throws DraritorException {
        ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
                .getBean("ReferenceLookupEngine");
        return refEngine.getLookupByCode(lookupDetails.getCode()).getLookupValue();
    }

    /**
     * Switches the subscription grid between rate and amount entry. Every tier's calculationType
     * follows the radio, but values typed in boxes that become disabled stay on screen;
     * onClick$btnOk later saves only the field for the chosen mode and writes 0 to the other.
     */
    public void onClick$rgrSubscriptionFeeType(Event e) {
        boolean disableRate;
        boolean disableAmount;
        // Index 0 is the first FeeCalculationType radio, which this class treats as rate entry:
        // the rate boxes are enabled and the amount boxes disabled.
        if (rgrSubscriptionFeeType.getSelectedIndex() == 0) {
            disableRate = false;
            disableAmount = true;
        } else {
            disableRate = true;
            disableAmount = false;
        }
        for (int i = 0; i < modelListSubsFee.size(); i++) {
            FeeTier feeTier = (FeeTier) modelListSubsFee.get(i);
            // The radio value is the FeeCalculationType code as text, set by initCalculationType,
            // so Short.valueOf gives back the code.
            feeTier.setCalculationType(Short.valueOf(rgrSubscriptionFeeType.getSelectedItem().getValue()));

            // Boxes are found by the id suffix i. That suffix matches the model position because
            // the render counter restarts at 0 on every full re-render.
            Decimalbox dbRate = (Decimalbox) winUTProductFeeStructurePopup.getFellowIfAny("subsRateId" + i);
            Decimalbox dbAmount = (Decimalbox) winUTProductFeeStructurePopup.getFellowIfAny("subsRateIdAmount" + i);

            dbRate.setDisabled(disableRate);
            dbAmount.setDisabled(disableAmount);
        }

        // The footer boxes follow the same mode as the rows, so the last tier is entered the same
        // way as the others.
        txtFooterLastTierSubs.setDisabled(disableRate);
        txtFooterLastTierSubsAmount.setDisabled(disableAmount);
    }

    /**
     * Unlike the primary grids, changing the special type resets every rate and amount to 0, in
     * the rows and in the footers. The first selection also enables the add button.
     */
    public void onClick$rgrSubscriptionSpecialFeeType(Event e) {
        // Does nothing while no radio in the group is selected.
        if (rgrSubscriptionSpecialFeeType.getSelectedItem() != null) {
            btnAddSubscriptionSpecialFee.setDisabled(false);
            boolean disableRate;
            boolean disableAmount;
            if (rgrSubscriptionSpecialFeeType.getSelectedIndex() == 0) {
                disableRate = false;
                disableAmount = true;
                // Resets the footer box that becomes disabled; the footer box that stays enabled
                // keeps its value.
                txtFooterLastTierSubsSpecialAmount.setValue(BigDecimal.ZERO);
            } else {
                disableRate = true;
                disableAmount = false;
                txtFooterLastTierSubsSpecial.setValue(BigDecimal.ZERO);
            }
            for (int i = 0; i < modelListSubsSpecialFee.size(); i++) {
                FeeTier feeTier = (FeeTier) modelListSubsSpecialFee.get(i);
                // The new calculation type is copied onto every special tier so that rows
                // re-rendered later enable the right box.
                feeTier.setCalculationType(Short.valueOf(rgrSubscriptionSpecialFeeType.getSelectedItem().getValue()));

                Decimalbox dbRate = (Decimalbox) winUTProductFeeStructurePopup.getFellowIfAny("subsSpecialRateId" + i);
                Decimalbox dbAmount = (Decimalbox) winUTProductFeeStructurePopup
                        .getFellowIfAny("subsSpecialRateIdAmount" + i);

                dbRate.setDisabled(disableRate);
                dbAmount.setDisabled(disableAmount);
                // Both boxes are reset on screen, while the tier's stored rate and amount stay as
                // they were. onClick$btnOk reads the boxes, so the zeros are what gets saved.
                dbRate.setValue(BigDecimal.ZERO);
                dbAmount.setValue(BigDecimal.ZERO);
            }

            txtFooterLastTierSubsSpecial.setDisabled(disableRate);
            txtFooterLastTierSubsSpecialAmount.setDisabled(disableAmount);
        }
    }

    /**
     * Same mode switch for the RSP grid. As with the primary subscription grid, the typed values
     * are kept rather than reset.
     */
    public void onClick$rgrSubscriptionRspFeeType(Event e) {
        boolean disableRate;
        boolean disableAmount;
        if (rgrSubscriptionRspFeeType.getSelectedIndex() == 0) {
            disableRate = false;
            disableAmount = true;
        } else {
            disableRate = true;
            disableAmount = false;
        }

        // Updates each RSP tier and toggles its boxes, found by the ids subsRspRateId and
        // subsRspRateIdAmount plus the row position.
        for (int i = 0; i < modelListSubsRspFee.size(); i++) {
            FeeTier feeTier = (FeeTier) modelListSubsRspFee.get(i);
            feeTier.setCalculationType(Short.valueOf(rgrSubscriptionRspFeeType.getSelectedItem().getValue()));

            Decimalbox dbRate = (Decimalbox) winUTProductFeeStructurePopup.getFellowIfAny("subsRspRateId" + i);
            Decimalbox dbAmount = (Decimalbox) winUTProductFeeStructurePopup.getFellowIfAny("subsRspRateIdAmount" + i);

            dbRate.setDisabled(disableRate);
            dbAmount.setDisabled(disableAmount);
        }

        txtFooterLastTierSubsRsp.setDisabled(disableRate);
        txtFooterLastTierSubsRspAmount.setDisabled(disableAmount);
    }

    /**
     * Mode switch for the redemption grid, whose rows are bounded by periods. Only the rate and
     * amount boxes are toggled; the period box stays enabled.
     */
    public void onClick$rgrRedemptionFeeType(Event e) {
        boolean disableRate;
        boolean disableAmount;
        if (rgrRedemptionFeeType.getSelectedIndex() == 0) {
            disableRate = false;
            disableAmount = true;
        } else {
            disableRate = true;
            disableAmount = false;
        }

        // Each redemption tier takes the newly selected code. The boxes are matched by the ids
        // redRateId and redRateIdAmount plus the position.
        for (int i = 0; i < modelListRedFee.size(); i++) {
            FeeTier feeTier = (FeeTier) modelListRedFee.get(i);
            feeTier.setCalculationType(Short.valueOf(rgrRedemptionFeeType.getSelectedItem().getValue()));

            Decimalbox dbRate = (Decimalbox) winUTProductFeeStructurePopup.getFellowIfAny("redRateId" + i);
            Decimalbox dbAmount = (Decimalbox) winUTProductFeeStructurePopup.getFellowIfAny("redRateIdAmount" + i);

            dbRate.setDisabled(disableRate);
            dbAmount.setDisabled(disableAmount);
        }

        txtFooterLastTierRed.setDisabled(disableRate);
        txtFooterLastTierRedAmount.setDisabled(disableAmount);
    }

    /**
     * Mode switch for the redemption special grid. It resets all rates and amounts to 0 and
     * enables the add button once a type is chosen.
     */
    public void onClick$rgrRedemptionSpecialFeeType(Event e) {
        if (rgrRedemptionSpecialFeeType.getSelectedItem() != null) {
            btnAddRedemptionSpecialFee.setDisabled(false);
            boolean disableRate;
            boolean disableAmount;
            if (rgrRedemptionSpecialFeeType.getSelectedIndex() == 0) {
                disableRate = false;
                disableAmount = true;
                txtFooterLastTierRedSpecialAmount.setValue(BigDecimal.ZERO);
            } else {
                disableRate = true;
                disableAmount = false;
                txtFooterLastTierRedSpecial.setValue(BigDecimal.ZERO);
            }

            for (int i = 0; i < modelListRedSpecialFee.size(); i++) {
                FeeTier feeTier = (FeeTier) modelListRedSpecialFee.get(i);
                feeTier.setCalculationType(Short.valueOf(rgrRedemptionSpecialFeeType.getSelectedItem().getValue()));

                // These ids use the "redsSpecial" prefix assigned by the redemption special
                // renderer.
                Decimalbox dbRate = (Decimalbox) winUTProductFeeStructurePopup.getFellowIfAny("redsSpecialRateId" + i);
                Decimalbox dbAmount = (Decimalbox) winUTProductFeeStructurePopup
                        .getFellowIfAny("redsSpecialRateIdAmount" + i);

                dbRate.setDisabled(disableRate);
                dbAmount.setDisabled(disableAmount);
                // Reset to 0 on screen so that values typed under the previous mode are not saved
                // under the new one.
                dbRate.setValue(BigDecimal.ZERO);
                dbAmount.setValue(BigDecimal.ZERO);
            }

            txtFooterLastTierRedSpecial.setDisabled(disableRate);
            txtFooterLastTierRedSpecialAmount.setDisabled(disableAmount);
        }
    }

    /**
     * Mode switch for the switching grid, whose rows are bounded by periods. The values typed
     * under the previous mode are kept.
     */
    public void onClick$rgrSwitchingFeeType(Event e) {
        boolean disableRate;
        boolean disableAmount;
        if (rgrSwitchingFeeType.getSelectedIndex() == 0) {
            disableRate = false;
            disableAmount = true;
        } else {
            disableRate = true;
            disableAmount = false;
        }

        // Each switching tier takes the new code, and its boxes are found by the ids switchRateId
        // and switchRateIdAmount plus the position.
        for (int i = 0; i < modelListSwitchFee.size(); i++) {
            FeeTier feeTier = (FeeTier) modelListSwitchFee.get(i);
            feeTier.setCalculationType(Short.valueOf(rgrSwitchingFeeType.getSelectedItem().getValue()));

            Decimalbox dbRate = (Decimalbox) winUTProductFeeStructurePopup.getFellowIfAny("switchRateId" + i);
            Decimalbox dbAmount = (Decimalbox) winUTProductFeeStructurePopup.getFellowIfAny("switchRateIdAmount" + i);

            dbRate.setDisabled(disableRate);
            dbAmount.setDisabled(disableAmount);
        }

        txtFooterLastTierSwitch.setDisabled(disableRate);
        txtFooterLastTierSwitchAmount.setDisabled(disableAmount);
    }
	
	/**
	 * Mode switch for the switching special grid, with the same reset-to-zero rule and add-button
	 * enabling as the other special grids.
	 */
	public void onClick$rgrSwitchingSpecialFeeType(Event e) {
		if (rgrSwitchingSpecialFeeType.getSelectedItem() != null) {
			btnAddSwitchingSpecialFee.setDisabled(false);
			
			boolean disableRate;
			boolean disableAmount;
			if (rgrSwitchingSpecialFeeType.getSelectedIndex() == 0) {
				disableRate = false;
				disableAmount = true;
				// The amount footer is reset when rate mode is chosen, and the rate footer when
				// amount mode is chosen.
				txtFooterLastTierSwitchSpecialAmount.setValue(BigDecimal.ZERO);
			} else {
				disableRate = true;
				disableAmount = false;
				txtFooterLastTierSwitchSpecial.setValue(BigDecimal.ZERO);
			}
			
			for (int i=0; i<modelListSwitchSpecialFee.size(); i++) {
				FeeTier feeTier = (FeeTier) modelListSwitchSpecialFee.get(i);
				feeTier.setCalculationType(Short.valueOf(rgrSwitchingSpecialFeeType.getSelectedItem().getValue()));
				
				Decimalbox dbRate = (Decimalbox) winUTProductFeeStructurePopup.getFellowIfAny("switchSpecialRateId" + i);
				Decimalbox dbAmount = (Decimalbox) winUTProductFeeStructurePopup.getFellowIfAny("switchSpecialRateIdAmount" + i);
				dbRate.setDisabled(disableRate);
				dbAmount.setDisabled(disableAmount);
				
				// Both row boxes are reset so the newly enabled box starts from 0.
				dbRate.setValue(BigDecimal.ZERO);
				dbAmount.setValue(BigDecimal.ZERO);
			}

			txtFooterLastTierSwitchSpecial.setDisabled(disableRate);
			txtFooterLastTierSwitchSpecialAmount.setDisabled(disableAmount);
		}
	}
	
	/**
	 * Mode switch for the management grid. Typed values are kept, and only the rate and amount
	 * boxes change state.
	 */
	public void onClick$rgrManagFeeType(Event e) {
		boolean disableRate;
		boolean disableAmount;
		if (rgrManagFeeType.getSelectedIndex() == 0) {
			disableRate = false;
			disableAmount = true;
		} else {
			disableRate = true;
			disableAmount = false;
		}
		
		// Each management tier takes the new code, and its boxes are found by the ids managRateId
		// and managRateIdAmount plus the position.
		for (int i=0; i<modelListManagFee.size(); i++) {
			FeeTier feeTier = (FeeTier) modelListManagFee.get(i);
			feeTier.setCalculationType(Short.valueOf(rgrManagFeeType.getSelectedItem().getValue()));
			
			Decimalbox dbRate = (Decimalbox) winUTProductFeeStructurePopup.getFellowIfAny("managRateId" + i);
			Decimalbox dbAmount = (Decimalbox) winUTProductFeeStructurePopup.getFellowIfAny("managRateIdAmount" + i);
			dbRate.setDisabled(disableRate);
			dbAmount.setDisabled(disableAmount);
		}

		txtFooterLastTierManag.setDisabled(disableRate);
		txtFooterLastTierManagAmount.setDisabled(disableAmount);
	}
	
	/**
	 * Adds one radio per FeeCalculationType constant, with the code as value and the localized
	 * label as text. Only whether feeType is null matters. Any non-null value selects the
	 * PERCENTAGE radio and enables the rate footer. Null selects nothing, disables both footers
	 * and disables all three special add buttons, whichever special grid is being set up.
	 */
	private void initCalculationType(Radiogroup rgr, Decimalbox feeRate, Decimalbox feeAmount, Short feeType) {
		for (FeeCalculationType type : FeeCalculationType.values()) {
			Radio rdo = new Radio();
			rdo.setValue(Short.toString(type.getCode()));
			rdo.setLabel(CommonFns.getLabel(type.getValue()));
			rdo.setParent(rgr);
			
			if (feeType != null) {
				// Marks the PERCENTAGE radio as selected, which makes index 0 rate mode as long as
				// PERCENTAGE is the first constant returned by values().
				if (FeeCalculationType.PERCENTAGE.getCode() == type.getCode()) {
					rdo.setSelected(true);
					feeRate.setDisabled(false);
					feeAmount.setDisabled(true);
				}
			} else {
				feeRate.setDisabled(true);
				feeAmount.setDisabled(true);
				
				// This runs for every radio of every special group, so all three add buttons end
				// up disabled whichever special group is being set up.
				btnAddSubscriptionSpecialFee.setDisabled(true);
				btnAddRedemptionSpecialFee.setDisabled(true);
				btnAddSwitchingSpecialFee.setDisabled(true);
			}
		}
	}
	
	/**
	 * The footer thresholds start at "> 0" because no tiers exist yet, and the rate and amount
	 * footers start at 0. Rate boxes then get the percent pattern and amount boxes the nominal
	 * pattern from the UT resource.
	 */
	private void initFormatField() {
		txtAmountFooterLastTierSubs.setValue("> "+"0");
		txtFooterLastTierSubs.setValue("0");
		
		txtAmountFooterLastTierSubsSpecial.setValue("> "+"0");
		txtFooterLastTierSubsSpecial.setValue("0");
		txtFooterLastTierSubsSpecialAmount.setValue("0");
		
		txtAmountFooterLastTierSubsRsp.setValue("> "+"0");
		txtFooterLastTierSubsRsp.setValue("0");
		
		txtPeriodFooterLastTierRed.setValue("> "+"0");
		txtFooterLastTierRed.setValue("0");
		txtFooterLastTierRedAmount.setValue("0");

		txtAmountFooterLastTierRedSpecial.setValue("> "+"0");
		txtFooterLastTierRedSpecial.setValue("0");
		txtFooterLastTierRedSpecialAmount.setValue("0");
		
		txtPeriodFooterLastTierSwitch.setValue("> "+"0");
		txtFooterLastTierSwitch.setValue("0");
		txtFooterLastTierSwitchAmount.setValue("0");

		txtAmountFooterLastTierSwitchSpecial.setValue("> "+"0");
		txtFooterLastTierSwitchSpecial.setValue("0");
		txtFooterLastTierSwitchSpecialAmount.setValue("0");
		
		txtPeriodFooterLastTierManag.setValue("> "+"0");
		txtFooterLastTierManag.setValue("0");
		txtFooterLastTierManagAmount.setValue("0");
		
		// The percent pattern matches the one rateFormat is built from, so typed and confirmed
		// rates look alike.
		txtFooterLastTierSubs.setFormat(ResourceHelper.getUtResource("format.decimal.percent"));
		txtFooterLastTierSubsSpecial.setFormat(ResourceHelper.getUtResource("format.decimal.percent"));
		txtFooterLastTierSubsRsp.setFormat(ResourceHelper.getUtResource("format.decimal.percent"));
		txtFooterLastTierRed.setFormat(ResourceHelper.getUtResource("format.decimal.percent"));
		txtFooterLastTierRedSpecial.setFormat(ResourceHelper.getUtResource("format.decimal.percent"));
		txtFooterLastTierSwitch.setFormat(ResourceHelper.getUtResource("format.decimal.percent"));
		txtFooterLastTierSwitchSpecial.setFormat(ResourceHelper.getUtResource("format.decimal.percent"));
		txtFooterLastTierManag.setFormat(ResourceHelper.getUtResource("format.decimal.percent"));
		
		txtFooterLastTierSubsAmount.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
		txtFooterLastTierSubsSpecialAmount.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
		txtFooterLastTierRedAmount.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
		txtFooterLastTierRedSpecialAmount.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
		txtFooterLastTierSwitchAmount.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
		txtFooterLastTierSwitchSpecialAmount.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
		txtFooterLastTierManagAmount.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
		
		txtFooterLastTierSubs.setStyle("text-align:right");
		txtFooterLastTierSubsSpecial.setStyle("text-align:right");
		txtFooterLastTierSubsRsp.setStyle("text-align:right");
		txtFooterLastTierRed.setStyle("text-align:right");
		txtFooterLastTierRedSpecial.setStyle("text-align:right");
		txtFooterLastTierSwitch.setStyle("text-align:right");
		txtFooterLastTierSwitchSpecial.setStyle("text-align:right");
		txtFooterLastTierManag.setStyle("text-align:right");
		
		txtFooterLastTierSubsAmount.setStyle("text-align:right");
		txtFooterLastTierSubsSpecialAmount.setStyle("text-align:right");
		txtFooterLastTierRedAmount.setStyle("text-align:right");
		txtFooterLastTierRedSpecialAmount.setStyle("text-align:right");
		txtFooterLastTierSwitchAmount.setStyle("text-align:right");
		txtFooterLastTierSwitchSpecialAmount.setStyle("text-align:right");
		txtFooterLastTierManagAmount.setStyle("text-align:right");
		
		// The three tax boxes take percentages, which doValidate keeps between 0 and 100.
		txtSubscriptionFeeTax.setFormat(ResourceHelper.getUtResource("format.decimal.percent"));
		txtRedemptionFeeTax.setFormat(ResourceHelper.getUtResource("format.decimal.percent"));
		txtSwitchingFeeTax.setFormat(ResourceHelper.getUtResource("format.decimal.percent"));
		
		txtSubscriptionFeeTax.setStyle("text-align:right");
		txtRedemptionFeeTax.setStyle("text-align:right");
		txtSwitchingFeeTax.setStyle("text-align:right");
	}
	
	/**
	 * Each footer rate box resets itself to 0 when it is cleared or made negative, so a user edit
	 * never leaves it null or below zero.
	 */
	private void initFooterFeeRateEvent() {
		txtFooterLastTierSubs.addEventListener("onChange", new SerializableEventListener() {
			private static final long serialVersionUID = -6356102538630908935L;
			@Override
			public void onEvent(Event event) throws Exception {
				// A null value here means the user cleared the box. Resetting it keeps
				// onClick$btnOk from dividing a null.
				if (txtFooterLastTierSubs.getValue() == null || txtFooterLastTierSubs.getValue().compareTo(BigDecimal.ZERO) < 0) {
					txtFooterLastTierSubs.setValue("0");
				}
			}
		});
		
		txtFooterLastTierSubsSpecial.addEventListener("onChange", new SerializableEventListener() {
			private static final long serialVersionUID = -6356102538630908935L;
			@Override
			public void onEvent(Event event) throws Exception {
				if (txtFooterLastTierSubsSpecial.getValue() == null || txtFooterLastTierSubsSpecial.getValue().compareTo(BigDecimal.ZERO) < 0) {
					txtFooterLastTierSubsSpecial.setValue("0");
				}
			}
		});
		
		txtFooterLastTierSubsRsp.addEventListener("onChange", new SerializableEventListener() {
			private static final long serialVersionUID = 2807600843142701166L;
			@Override
			public void onEvent(Event event) throws Exception {
				if (txtFooterLastTierSubsRsp.getValue() == null || txtFooterLastTierSubsRsp.getValue().compareTo(BigDecimal.ZERO) < 0) {
					txtFooterLastTierSubsRsp.setValue("0");
				}
			}
		});
		
		txtFooterLastTierRed.addEventListener("onChange", new SerializableEventListener() {
			private static final long serialVersionUID = 2807600843142701166L;
			@Override
			public void onEvent(Event event) throws Exception {
				if (txtFooterLastTierRed.getValue() == null || txtFooterLastTierRed.getValue().compareTo(BigDecimal.ZERO) < 0) {
					txtFooterLastTierRed.setValue("0");
				}
			}
		});
		
		txtFooterLastTierRedSpecial.addEventListener("onChange", new SerializableEventListener() {
			private static final long serialVersionUID = 2807600843142701166L;
			@Override
			public void onEvent(Event event) throws Exception {
				if (txtFooterLastTierRedSpecial.getValue() == null || txtFooterLastTierRedSpecial.getValue().compareTo(BigDecimal.ZERO) < 0) {
					txtFooterLastTierRedSpecial.setValue("0");
				}
			}
		});
		
		txtFooterLastTierSwitch.addEventListener("onChange", new SerializableEventListener() {
			private static final long serialVersionUID = 3357815500614975357L;
			@Override
			public void onEvent(Event event) throws Exception {
				if (txtFooterLastTierSwitch.getValue() == null || txtFooterLastTierSwitch.getValue().compareTo(BigDecimal.ZERO) < 0) {
					txtFooterLastTierSwitch.setValue("0");
				}
			}
		});
		
		txtFooterLastTierSwitchSpecial.addEventListener("onChange", new SerializableEventListener() {
			private static final long serialVersionUID = 3357815500614975357L;
			@Override
			public void onEvent(Event event) throws Exception {
				if (txtFooterLastTierSwitchSpecial.getValue() == null || txtFooterLastTierSwitchSpecial.getValue().compareTo(BigDecimal.ZERO) < 0) {
					txtFooterLastTierSwitchSpecial.setValue("0");
				}
			}
		});
		
		txtFooterLastTierManag.addEventListener("onChange", new SerializableEventListener() {
			private static final long serialVersionUID = 4237093516695776943L;
			@Override
			public void onEvent(Event event) throws Exception {
				if (txtFooterLastTierManag.getValue() == null || txtFooterLastTierManag.getValue().compareTo(BigDecimal.ZERO) < 0) {
					txtFooterLastTierManag.setValue("0");
				}
			}
		});
	}
	
	/**
	 * Same reset for the footer amount boxes: clearing one or typing a negative number puts 0
	 * back.
	 */
	private void initFooterFeeAmountEvent() {
		txtFooterLastTierSubsAmount.addEventListener("onChange", new SerializableEventListener() {
			private static final long serialVersionUID = -9145532616794136441L;
			@Override
			public void onEvent(Event event) throws Exception {
				// Negative fixed amounts are replaced by 0 instead of being reported, so
				// doValidate's negative check on footers only catches values set some other way.
				if (txtFooterLastTierSubsAmount.getValue() == null || txtFooterLastTierSubsAmount.getValue().compareTo(BigDecimal.ZERO) < 0) {
					txtFooterLastTierSubsAmount.setValue("0");
				}
			}
		});
		
		txtFooterLastTierSubsSpecialAmount.addEventListener("onChange", new SerializableEventListener() {
			private static final long serialVersionUID = -9145532616794136441L;
			@Override
			public void onEvent(Event event) throws Exception {
				if (txtFooterLastTierSubsSpecialAmount.getValue() == null || txtFooterLastTierSubsSpecialAmount.getValue().compareTo(BigDecimal.ZERO) < 0) {
					txtFooterLastTierSubsSpecialAmount.setValue("0");
				}
			}
		});

		txtFooterLastTierRedAmount.addEventListener("onChange", new SerializableEventListener() {
			private static final long serialVersionUID = -8078356059665237324L;
			@Override
			public void onEvent(Event event) throws Exception {
				if (txtFooterLastTierRedAmount.getValue() == null || txtFooterLastTierRedAmount.getValue().compareTo(BigDecimal.ZERO) < 0) {
					txtFooterLastTierRedAmount.setValue("0");
				}
			}
		});

		txtFooterLastTierRedSpecialAmount.addEventListener("onChange", new SerializableEventListener() {
			private static final long serialVersionUID = -8078356059665237324L;
			@Override
			public void onEvent(Event event) throws Exception {
				if (txtFooterLastTierRedSpecialAmount.getValue() == null || txtFooterLastTierRedSpecialAmount.getValue().compareTo(BigDecimal.ZERO) < 0) {
					txtFooterLastTierRedSpecialAmount.setValue("0");
				}
			}
		});
		
		txtFooterLastTierSwitchAmount.addEventListener("onChange", new SerializableEventListener() {
			private static final long serialVersionUID = -8543221024445469372L;
			@Override
			public void onEvent(Event event) throws Exception {
				if (txtFooterLastTierSwitchAmount.getValue() == null || txtFooterLastTierSwitchAmount.getValue().compareTo(BigDecimal.ZERO) < 0) {
					txtFooterLastTierSwitchAmount.setValue("0");
				}
			}
		});

		txtFooterLastTierSwitchSpecialAmount.addEventListener("onChange", new SerializableEventListener() {
			private static final long serialVersionUID = -8543221024445469372L;
			@Override
			public void onEvent(Event event) throws Exception {
				if (txtFooterLastTierSwitchSpecialAmount.getValue() == null || txtFooterLastTierSwitchSpecialAmount.getValue().compareTo(BigDecimal.ZERO) < 0) {
					txtFooterLastTierSwitchSpecialAmount.setValue("0");
				}
			}
		});
		
		txtFooterLastTierManagAmount.addEventListener("onChange", new SerializableEventListener() {
			private static final long serialVersionUID = 4442226873989390223L;
			@Override
			public void onEvent(Event event) throws Exception {
				if (txtFooterLastTierManagAmount.getValue() == null || txtFooterLastTierManagAmount.getValue().compareTo(BigDecimal.ZERO) < 0) {
					txtFooterLastTierManagAmount.setValue("0");
				}
			}
		});
	}
	
	/**
	 * Splits the lookup value on commas and adds one item per piece, with the same text as label
	 * and value. For example, "A,B" gives two items, A and B.
	 */
	private void initYearBasis() throws DraritorException {
		String[] yearBasis = getLookupDetailValue(LookupDetails.TIME_CATEGORY_YEAR_BASIS).split("\\,");
		for (String opt : yearBasis) {
			Listitem item = new Listitem(opt, opt);
			item.setParent(cmbYearBasis);
		}
	}
	
	/**
	 * Adds items T+0 through T+max inclusive, each carrying the integer offset as its value. For
	 * example, a lookup value of 3 gives T+0, T+1, T+2 and T+3. A non-numeric lookup value fails
	 * in Integer.parseInt.
	 */
	private void initNAVDate() throws DraritorException {
		int maxNAVDate = Integer.parseInt(getLookupDetailValue(LookupDetails.TIME_CATEGORY_MAX_NAV_DATE));
		for (int i=0; i<=maxNAVDate; i++) {
			Listitem item = new Listitem("T+"+i, i);
			item.setParent(cmbNavDate);
		}
	}

	/**
	 * Builds one row per month name from getListMonths and skips empty entries, such as the
	 * trailing thirteenth one. periodMonth is the zero-based month index, so January is 0 and each
	 * list position equals its periodMonth, which isValidDateRange relies on.
	 */
	private void initDateRange() {
		List<FeeStructureDateRange> listDateRange = new ArrayList<FeeStructureDateRange>();
		String[] months = this.getListMonths();

		for (int i = 0; i < months.length; i++) {
			if (months[i] != null && !months[i].isEmpty()) {
				listDateRange.add(new FeeStructureDateRange(i, months[i]));
			}
		}

		// The renderer is set after the model, so the rows render with the date and month
		// listboxes made by createGridDateRange.
		this.modelListDateRange = new ListModelList(listDateRange);
		this.grdDateRange.setModel(this.modelListDateRange);
		this.grdDateRange.setRowRenderer(this.createGridDateRange());
	}

	/**
	 * Same T+n list as the NAV date, from 0 up to the lookup maximum inclusive.
	 */
	private void initOutstandingUnitBalance() throws DraritorException {
		int maxOSUnitBalance = Integer.parseInt(this.getLookupDetailValue(LookupDetails.TIME_CATEGORY_MAX_OS_UNIT_BALANCE_DATE));

		for (int i = 0; i <= maxOSUnitBalance; i++) {
			Listitem item = new Listitem("T+" + i, i);
			item.setParent(this.cmbOutstandingUnitBalance);
		}
	}

	/**
	 * Lists offsets from the lookup minimum to the maximum inclusive. A negative offset already
	 * carries its minus sign, so it is prefixed with "T" alone. For example, min -2 and max 1 give
	 * T-2, T-1, T+0 and T+1.
	 */
	private void initOutstandingHoliday() throws DraritorException {
		int minOSHoliday = Integer.parseInt(this.getLookupDetailValue(LookupDetails.TIME_CATEGORY_MIN_OS_HOLIDAY_DATE));
		int maxOSHoliday = Integer.parseInt(this.getLookupDetailValue(LookupDetails.TIME_CATEGORY_MAX_OS_HOLIDAY_DATE));

		for (int i = minOSHoliday; i <= maxOSHoliday; i++) {
			Listitem item = new Listitem((i < 0 ? "T" : "T+") + i, i);
			item.setParent(this.cmbOutstandingHoliday);
		}
	}

	/**
	 * Offers only FIRST_NAV and TRANSACTION_NAV, in that order. Each item's value is the enum code
	 * and its label is the enum value text, not looked up in the label bundle.
	 */
	private void getCalculationType() {
		List<CalculationType> list = new ArrayList<CalculationType>();
		list.add(CalculationType.FIRST_NAV);
		list.add(CalculationType.TRANSACTION_NAV);

		for (CalculationType c : list) {
			Listitem listitem = new Listitem();
			listitem.setValue(c.getCode());
			listitem.setLabel(c.getValue());
			listitem.setParent(this.cmbCalculationType);
		}
	}

	/**
	 * Offers ACCUMULAATIVE and PROGRESSIVE as sharing calculation methods, with code as value and
	 * enum value text as label.
	 */
	private void getCalculationMethod() {
		List<CalculationMethod> list = new ArrayList<CalculationMethod>();
		list.add(CalculationMethod.ACCUMULAATIVE);
		list.add(CalculationMethod.PROGRESSIVE);

		for (CalculationMethod c : list) {
			Listitem listitem = new Listitem();
			listitem.setValue(c.getCode());
			listitem.setLabel(c.getValue());
			listitem.setParent(this.cmbSharingCalculation);
		}
	}

	/**
	 * BY_NAV is the only trailing fee method offered, so the combo holds one item.
	 */
	private void getTrailingFeeMethod() {
		List<TrailingFeeMethod> list = new ArrayList<TrailingFeeMethod>();
		list.add(TrailingFeeMethod.BY_NAV);

		for (TrailingFeeMethod c : list) {
			Listitem listitem = new Listitem();
			listitem.setValue(c.getCode());
			listitem.setLabel(c.getValue());
			listitem.setParent(this.cmbTrailingFeeMethod);
		}
	}

	/**
	 * Unlike the combos above, these labels are resolved through the label bundle from each
	 * constant's label key.
	 */
	private void getRedemptionFeeChargeForm() {
		List<RedemptionFeeChargeFrom> list = new ArrayList<RedemptionFeeChargeFrom>();
		list.add(RedemptionFeeChargeFrom.RedemptionAmount);
		list.add(RedemptionFeeChargeFrom.RealizedGain);

		for (RedemptionFeeChargeFrom c : list) {
			Listitem listitem = new Listitem();
			listitem.setValue(c.getCode());
			listitem.setLabel(CommonFns.getLabel(c.getLabel()));
			listitem.setParent(this.cmbRedemptionFeeChargeFrom);
		}
	}

	/**
	 * Returns the subscription renderer and resets idxSubsFee. Each row gets, in this fixed child
	 * order, an upper-bound box, a rate box, an amount box and an action div. setUpperSubs and
	 * onClick$btnOk read the boxes by positions 0, 1 and 2.
	 */
	private SerializableRowRenderer createGridSubsFeeRowRenderer() {
		this.idxSubsFee = 0;

		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -1443549090641701689L;

			public void render(Row row, Object data) throws Exception {
				this.renderDataRow(row, (FeeTier) data);
			}

			// ind is this row's place in the current render pass. The ids built from it, such as
			// subsAmountId0, subsRateId0, subsRateIdAmount0 and errSubs_0, must be unique in the
			// window's id space, where ZK rejects duplicates. That holds because every full
			// re-render starts again from 0.
			private void renderDataRow(final Row row, final FeeTier feeTier) throws DraritorException {
				Integer ind = UTProductFeeStructurePopupComposer.this.idxSubsFee;
				UTProductFeeStructurePopupComposer.this.idxSubsFee++;

				final Decimalbox db = new Decimalbox();
				db.setId("subsAmountId" + ind);
				db.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
				db.setStyle("text-align:right");
				db.setWidth("98%");
				db.setMaxlength(30);
				db.setParent(row);

				// When rows are re-rendered after an add or delete, a tier's stored bound is shown
				// again; new tiers start with the box empty.
				if (feeTier.getUpperBoundAmount() != null) {
					db.setValue(feeTier.getUpperBoundAmount());
				}
				db.addEventListener("onChange", new SerializableEventListener() {
					private static final long serialVersionUID = 8224885218872417164L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals("onChange")) {
							// Clearing the box does nothing here: the tier keeps its previous
							// bound and the footer is not refreshed.
							if (db.getValue() != null) {
								if (db.getValue().compareTo(BigDecimal.ZERO) < 0) {
									db.setValue(new BigDecimal(0));
								}
								// setUpperSubs reads the boxes, so it already sees the new value.
								// validateSubscriptionFee reads the model, so the bound is stored
								// on the tier first. For example, bounds 100 then 50 make
								// errSubs_0 visible and set the footer to "> " plus 100 in
								// nomFormat.
								UTProductFeeStructurePopupComposer.this.setUpperSubs();
								feeTier.setUpperBoundAmount(db.getValue());
								UTProductFeeStructurePopupComposer.this.validateSubscriptionFee();
								UTProductFeeStructurePopupComposer.this.txtAmountFooterLastTierSubs
										.setValue("> " + UTProductFeeStructurePopupComposer.nomFormat.format(UTProductFeeStructurePopupComposer.this.upperSubs));
							}
						}
					}
				});

				final Decimalbox dbRate = new Decimalbox();
				dbRate.setFormat(ResourceHelper.getUtResource("format.decimal.percent"));
				dbRate.setStyle("text-align:right");
				dbRate.setWidth("98%");
				dbRate.setMaxlength(30);
				dbRate.setId("subsRateId" + ind);
				dbRate.addEventListener("onChange", new SerializableEventListener() {

					private static final long serialVersionUID = -8764800384256903408L;

					@Override
					public void onEvent(Event event) throws Exception {
						// A cleared rate box leaves the tier's feeRate unchanged; only non-null
						// input is converted and stored.
						if (dbRate.getValue() != null) {
							if (dbRate.getValue().compareTo(BigDecimal.ZERO) < 0) {
								dbRate.setValue(new BigDecimal(0));
							}
							// rate is entered as a percentage and stored as a fraction
							feeTier.setFeeRate(dbRate.getValue().divide(UTProductFeeStructurePopupComposer.this.multiplicand));
						}
					}
				});
				dbRate.setParent(row);
				// A 0 is shown first so the box is never empty. In percentage mode it is replaced
				// by the stored fraction times 100, so 0.015 shows as 1.5.
				dbRate.setValue(BigDecimal.ZERO);

				// Only the box matching the tier's own calculation type is enabled, which keeps
				// re-rendered rows in line with the radio group.
				if (feeTier.getCalculationType().shortValue() == FeeCalculationType.PERCENTAGE.getCode()) {
					if (feeTier.getFeeRate() != null) {
						dbRate.setValue(feeTier.getFeeRate().multiply(UTProductFeeStructurePopupComposer.this.multiplicand));
					}
					dbRate.setDisabled(false);
				} else {
					dbRate.setDisabled(true);
				}

				/*
				 * Fixed amount for subs fee
				 */
				final Decimalbox dbAmount = new Decimalbox();
				dbAmount.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
				dbAmount.setStyle("text-align: right");
				dbAmount.setWidth("98%");
				dbAmount.setMaxlength(30);
				dbAmount.setId("subsRateIdAmount" + ind);
				dbAmount.addEventListener("onChange", new SerializableEventListener() {
					private static final long serialVersionUID = 1L;

					@Override
					public void onEvent(Event event) throws Exception {
						if (dbAmount.getValue() != null) {
							if (dbAmount.getValue().compareTo(BigDecimal.ZERO) < 0) {
								dbAmount.setValue(new BigDecimal(0));
							}
							// Fixed amounts are stored as typed, with no percentage conversion.
							feeTier.setFeeAmount(dbAmount.getValue());
						}
					}
				});
				dbAmount.setParent(row);
				dbAmount.setValue(BigDecimal.ZERO);

				// In amount mode the stored amount replaces the default 0. In rate mode the amount
				// box keeps 0 and is disabled.
				if (feeTier.getCalculationType().shortValue() == FeeCalculationType.AMOUNT.getCode()) {
					if (feeTier.getFeeAmount() != null) {
						dbAmount.setValue(feeTier.getFeeAmount());
					}
					dbAmount.setDisabled(false);
				} else {
					dbAmount.setDisabled(true);
				}

				Div div = new Div();

				// Keeps the row index as hidden text inside the row's action div.
				Label lbl = new Label();
				lbl.setValue(ind + "");
				lbl.setVisible(false);
				lbl.setParent(div);

				A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = 7272796443492111011L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals("onClick")) {
							UTProductFeeStructurePopupComposer.this.modelListSubsFee = (ListModelList) UTProductFeeStructurePopupComposer.this.grdSubsFee.getModel();
							// ListModelList.remove finds the tier by equals. The model is first
							// read back from the grid so that the field refers to the list
							// actually displayed.
							UTProductFeeStructurePopupComposer.this.modelListSubsFee.remove(feeTier);
							UTProductFeeStructurePopupComposer.this.grdSubsFee.removeChild(row);
							row.detach();
							// The counter is reset before the model is set again so the surviving
							// rows are numbered from 0. Without the reset the ids would keep
							// growing and lookups such as subsRateId + i would miss.
							UTProductFeeStructurePopupComposer.this.idxSubsFee = 0;

							// With rows left, the footer maximum is rescanned from the remaining
							// boxes, since this row is already detached. With none left, the
							// footer falls back to "> 0" and upperSubs to zero.
							if (UTProductFeeStructurePopupComposer.this.modelListSubsFee.size() > 0) {
								UTProductFeeStructurePopupComposer.this.setUpperSubs();
								UTProductFeeStructurePopupComposer.this.txtAmountFooterLastTierSubs
										.setValue("> " + UTProductFeeStructurePopupComposer.nomFormat.format(UTProductFeeStructurePopupComposer.this.upperSubs));
							} else {
								UTProductFeeStructurePopupComposer.this.upperSubs = BigDecimal.ZERO;
								UTProductFeeStructurePopupComposer.this.txtAmountFooterLastTierSubs.setValue("> 0");
							}
							// The model is set again so the remaining rows are rendered with ids
							// that follow their position in the list.
							UTProductFeeStructurePopupComposer.this.grdSubsFee.setModel(UTProductFeeStructurePopupComposer.this.modelListSubsFee);
						}
					}
				});
				delete.setParent(div);

				new Space().setParent(div);

				Label errLabel = new Label();
				errLabel.setId("errSubs_" + ind);
				errLabel.setValue(UTProductFeeStructurePopupComposer.this.errorLabelProperties);
				errLabel.setStyle("color:red");
				// The ordering label starts visible only if this tier's bound is strictly above
				// the next tier's. Later edits switch it through validateSubscriptionFee.
				errLabel.setVisible(UTProductFeeStructurePopupComposer.this.isVisibleSubscriptionFeeErrorLabel(ind));
				errLabel.setParent(div);

				div.setParent(row);
			}
		};
	}

	/**
	 * Renderer for the subscription special grid, with the same row layout as the subscription
	 * grid and ids prefixed "subsSpecial". Creating it resets idxSubsSpecialFee.
	 */
	private SerializableRowRenderer createGridSubsSpecialFeeRowRenderer() {
		this.idxSubsSpecialFee = 0;

		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -1443549090641701689L;

			public void render(Row row, Object data) throws Exception {
				this.renderDataRow(row, (FeeTier) data);
			}

			private void renderDataRow(final Row row, final FeeTier feeTier) throws DraritorException {
				// The index comes from the special grid's own counter, so its ids never collide
				// with the plain subscription ids in the same window.
				Integer ind = UTProductFeeStructurePopupComposer.this.idxSubsSpecialFee;
				UTProductFeeStructurePopupComposer.this.idxSubsSpecialFee++;

				final Decimalbox db = new Decimalbox();
				db.setId("subsSpecialAmountId" + ind);
				db.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
				db.setStyle("text-align:right");
				db.setWidth("98%");
				db.setMaxlength(30);
				db.setParent(row);

				// Re-rendered rows show the tier's stored bound; new tiers start empty.
				if (feeTier.getUpperBoundAmount() != null) {
					db.setValue(feeTier.getUpperBoundAmount());
				}
				db.addEventListener("onChange", new SerializableEventListener() {
					private static final long serialVersionUID = 8224885218872417164L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals("onChange")) {
							// A cleared bound is ignored, so the tier and the footer keep their
							// previous state.
							if (db.getValue() != null) {
								if (db.getValue().compareTo(BigDecimal.ZERO) < 0) {
									db.setValue(new BigDecimal(0));
								}
								// The maximum is rescanned from the boxes before the bound is
								// stored; validation reads the model and so comes after the store.
								UTProductFeeStructurePopupComposer.this.setUpperSubsSpecial();
								feeTier.setUpperBoundAmount(db.getValue());
								UTProductFeeStructurePopupComposer.this.validateSubscriptionSpecialFee();
								UTProductFeeStructurePopupComposer.this.txtAmountFooterLastTierSubsSpecial
										.setValue("> " + UTProductFeeStructurePopupComposer.nomFormat.format(UTProductFeeStructurePopupComposer.this.upperSubsSpecial));
							}
						}
					}
				});

				final Decimalbox dbRate = new Decimalbox();
				dbRate.setFormat(ResourceHelper.getUtResource("format.decimal.percent"));
				dbRate.setStyle("text-align:right");
				dbRate.setWidth("98%");
				dbRate.setMaxlength(30);
				dbRate.setId("subsSpecialRateId" + ind);
				dbRate.addEventListener("onChange", new SerializableEventListener() {

					private static final long serialVersionUID = -8764800384256903408L;

					@Override
					public void onEvent(Event event) throws Exception {
						// Negative rates become 0. The remaining value is stored as a fraction, so
						// 3 typed is stored as 0.03.
						if (dbRate.getValue() != null) {
							if (dbRate.getValue().compareTo(BigDecimal.ZERO) < 0) {
								dbRate.setValue(new BigDecimal(0));
							}
							// rate is entered as a percentage and stored as a fraction
							feeTier.setFeeRate(dbRate.getValue().divide(UTProductFeeStructurePopupComposer.this.multiplicand));
						}
					}
				});
				dbRate.setParent(row);
				// The default 0 stays visible and disabled when the tier is in amount mode.
				dbRate.setValue(BigDecimal.ZERO);

				if (feeTier.getCalculationType().shortValue() == FeeCalculationType.PERCENTAGE.getCode()) {
					if (feeTier.getFeeRate() != null) {
						dbRate.setValue(feeTier.getFeeRate().multiply(UTProductFeeStructurePopupComposer.this.multiplicand));
					}
					dbRate.setDisabled(false);
				} else {
					dbRate.setDisabled(true);
				}

				/*
				 * Fixed amount for subs fee
				 */
				final Decimalbox dbAmount = new Decimalbox();
				dbAmount.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
				dbAmount.setStyle("text-align: right");
				dbAmount.setWidth("98%");
				dbAmount.setMaxlength(30);
				dbAmount.setId("subsSpecialRateIdAmount" + ind);
				dbAmount.addEventListener("onChange", new SerializableEventListener() {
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
				dbAmount.setValue(BigDecimal.ZERO);

				// The tier's calculation type decides which box is enabled. After a type switch
				// that type matches the radio group, because the radio handler copies the new code
				// onto every tier.
				if (feeTier.getCalculationType().shortValue() == FeeCalculationType.AMOUNT.getCode()) {
					if (feeTier.getFeeAmount() != null) {
						dbAmount.setValue(feeTier.getFeeAmount());
					}
					dbAmount.setDisabled(false);
				} else {
					dbAmount.setDisabled(true);
				}

				Div div = new Div();

				Label lbl = new Label();
				lbl.setValue(ind + "");
				lbl.setVisible(false);
				lbl.setParent(div);

				A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = 7272796443492111011L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals("onClick")) {
							UTProductFeeStructurePopupComposer.this.modelListSubsSpecialFee = (ListModelList) UTProductFeeStructurePopupComposer.this.grdSubsSpecialFee.getModel();
							// The tier is removed from the model and its row from the grid before
							// the counter reset and re-render below.
							UTProductFeeStructurePopupComposer.this.modelListSubsSpecialFee.remove(feeTier);
							UTProductFeeStructurePopupComposer.this.grdSubsSpecialFee.removeChild(row);
							row.detach();
							// Restarts the numbering so that the re-render assigns
							// subsSpecialAmountId0 onward again.
							UTProductFeeStructurePopupComposer.this.idxSubsSpecialFee = 0;

							// The footer shows the largest remaining bound, or "> 0" when the grid
							// is empty.
							if (UTProductFeeStructurePopupComposer.this.modelListSubsSpecialFee.size() > 0) {
								UTProductFeeStructurePopupComposer.this.setUpperSubsSpecial();
								UTProductFeeStructurePopupComposer.this.txtAmountFooterLastTierSubsSpecial
										.setValue("> " + UTProductFeeStructurePopupComposer.nomFormat.format(UTProductFeeStructurePopupComposer.this.upperSubsSpecial));
							} else {
								UTProductFeeStructurePopupComposer.this.upperSubsSpecial = BigDecimal.ZERO;
								UTProductFeeStructurePopupComposer.this.txtAmountFooterLastTierSubsSpecial.setValue("> 0");
							}
							UTProductFeeStructurePopupComposer.this.grdSubsSpecialFee.setModel(UTProductFeeStructurePopupComposer.this.modelListSubsSpecialFee);
						}
					}
				});
				delete.setParent(div);

				new Space().setParent(div);

				Label errLabel = new Label();
				errLabel.setId("errSubsSpecial_" + ind);
				errLabel.setValue(UTProductFeeStructurePopupComposer.this.errorLabelProperties);
				errLabel.setStyle("color:red");
				// The label is visible at render time only when this bound is strictly above the
				// next tier's.
				errLabel.setVisible(UTProductFeeStructurePopupComposer.this.isVisibleSubscriptionSpecialFeeErrorLabel(ind));
				errLabel.setParent(div);

				div.setParent(row);
			}
		};
	}

	/**
	 * Creates the grid subs rsp fee row renderer.
	 * 
	 * @return the serializable row renderer
	 */
	private SerializableRowRenderer createGridSubsRspFeeRowRenderer()
	{
		// Resets the RSP counter so that the first rendered row gets suffix 0.
		idxSubsRspFee = 0;

		return new SerializableRowRenderer()
		{

			private static final long serialVersionUID = 8187907996746104459L;

			public void render(Row row, Object data) throws Exception
			{
				renderDataRow(row, (FeeTier) data);
			}

			private void renderDataRow(final Row row, final FeeTier feeTier) throws DraritorException
			{
				// Takes the current RSP index for this row's ids and advances the counter for the
				// next row.
				final Integer ind = (Integer) idxSubsRspFee;
				idxSubsRspFee++;

				final Decimalbox db = new Decimalbox();
				db.setId("subsRspAmountId" + ind);
				db.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
				db.setStyle("text-align:right");
				db.setWidth("98%");
				db.setMaxlength(30);
				db.setParent(row);

				// Shows the stored upper bound on re-render, if the tier has one.
				if (feeTier.getUpperBoundAmount() != null)
					db.setValue(feeTier.getUpperBoundAmount());

				db.addEventListener("onChange", new SerializableEventListener()
				{
					private static final long serialVersionUID = 539211390272194780L;

					public void onEvent(Event event) throws Exception
					{
						String eventName = event.getName();

						if (eventName.equals("onChange"))
						{
							// Negative bounds become 0. Clearing the box changes neither the tier
							// nor the footer.
							if (db.getValue() != null)
							{
								if (db.getValue().compareTo(BigDecimal.ZERO) < 0)
									db.setValue(new BigDecimal(0));

								// The maximum is taken from the boxes, then the tier is updated,
								// then adjacent tiers are compared in model order.
								setUpperSubsRsp();
								feeTier.setUpperBoundAmount(db.getValue());
								validateSubscriptionRspFee();
								txtAmountFooterLastTierSubsRsp
										.setValue("> " + nomFormat.format(upperSubsRsp));
							}
						}
					}
				});

				final Decimalbox dbRate = new Decimalbox();
				dbRate.setFormat(ResourceHelper.getUtResource("format.decimal.percent"));
				dbRate.setStyle("text-align:right");
				dbRate.setWidth("98%");
				dbRate.setMaxlength(30);
				dbRate.setId("subsRspRateId" + ind);
				dbRate.addEventListener("onChange", new SerializableEventListener()
				{
					private static final long serialVersionUID = -1777123754860290128L;

					public void onEvent(Event event) throws Exception
					{
						// A cleared rate is ignored. Any other value is clamped at 0 and stored as
						// a fraction of 100.
						if (dbRate.getValue() != null)
						{
							if (dbRate.getValue().compareTo(BigDecimal.ZERO) < 0)
								dbRate.setValue(new BigDecimal(0));

							feeTier.setFeeRate(dbRate.getValue().divide(multiplicand));
						}
					}

				});
				// No default 0 is written for the RSP grid, so the rate box stays empty unless the
				// tier is in percentage mode and has a rate.
				dbRate.setParent(row);

				if (feeTier.getCalculationType().shortValue() == FeeCalculationType.PERCENTAGE.getCode())
				{
					if (feeTier.getFeeRate() != null)
						dbRate.setValue(feeTier.getFeeRate().multiply(multiplicand));
					dbRate.setDisabled(false);
				}
				else
				{
					dbRate.setDisabled(true);
				}

				final Decimalbox dbAmount = new Decimalbox();
				dbAmount.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
				dbAmount.setStyle("text-align: right");
				dbAmount.setWidth("98%");
				dbAmount.setMaxlength(30);
				dbAmount.setId("subsRspRateIdAmount" + ind);
				dbAmount.addEventListener("onChange", new SerializableEventListener()
				{
					private static final long serialVersionUID = 1L;

					public void onEvent(Event event) throws Exception
					{
						if (dbAmount.getValue() != null)
						{
							if (dbAmount.getValue().compareTo(BigDecimal.ZERO) < 0)
								dbAmount.setValue(new BigDecimal(0));

							feeTier.setFeeAmount(dbAmount.getValue());
						}
					}
				});
				// Likewise, the amount box shows a value only for an amount-mode tier that already
				// has one.
				dbAmount.setParent(row);

				if (feeTier.getCalculationType().shortValue() == FeeCalculationType.AMOUNT.getCode())
				{
					if (feeTier.getFeeAmount() != null)
						dbAmount.setValue(feeTier.getFeeAmount());
					dbAmount.setDisabled(false);
				}
				else
				{
					dbAmount.setDisabled(true);
				}

				Div div = new Div();
				Label lbl = new Label();
				lbl.setValue(ind + "");
				lbl.setVisible(false);
				lbl.setParent(div);
				A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener("onClick", new SerializableEventListener()
				{

					private static final long serialVersionUID = -4036744067430177639L;

					public void onEvent(Event event) throws Exception
					{
						String eventName = event.getName();

						if (eventName.equals("onClick"))
						{
							// The model is read back from the grid before the tier is removed, so
							// the field tracks the displayed list.
							modelListSubsRspFee = (ListModelList) grdSubsRspFee.getModel();
							modelListSubsRspFee.remove(feeTier);
							grdSubsRspFee.removeChild(row);
							row.detach();
							// Resets numbering so the re-render below assigns ids from 0 again.
							idxSubsRspFee = 0;

							if (modelListSubsRspFee.size() > 0)
							{
								setUpperSubsRsp();
								txtAmountFooterLastTierSubsRsp
										.setValue("> " + nomFormat.format(upperSubsRsp));
							}
							else
							{
								// With no tiers left, the subscription footer falls back to "> 0",
								// as the other footers do.
								upperSubsRsp = BigDecimal.ZERO;
								txtAmountFooterLastTierSubsRsp.setValue("> 0");
							}
							grdSubsRspFee.setModel(modelListSubsRspFee);
						}
					}
				});
				delete.setParent(div);
				new Space().setParent(div);

				Label errLabel = new Label();
				errLabel.setId("errSubsRsp_" + ind);
				errLabel.setValue(errorLabelProperties);
				errLabel.setStyle("color:red");
				// The label is visible at render time only when this tier's bound is strictly
				// above the next one's.
				errLabel.setVisible(isVisibleSubscriptionRspFeeErrorLabel(ind));
				errLabel.setParent(div);

				div.setParent(row);
			}
		};
	}

	/**
	 * Creates the grid red fee row renderer.
	 * 
	 * @return the serializable row renderer
	 */
	private SerializableRowRenderer createGridRedFeeRowRenderer()
	{
		// Resets the redemption counter before the renderer is used.
		idxRedFee = 0;

		return new SerializableRowRenderer()
		{
			private static final long serialVersionUID = -1443549090641701689L;

			public void render(Row row, Object data) throws Exception
			{
				renderDataRow(row, (FeeTier) data);
			}

			private void renderDataRow(final Row row, final FeeTier feeTier) throws DraritorException
			{
				// The row index drives the redPeriodId, redRateId, redRateIdAmount and errReds_
				// ids.
				final Integer ind = (Integer) idxRedFee;
				idxRedFee++;

				// Redemption tiers are bounded by a whole-number period in an Intbox of up to 18
				// characters, not by an amount.
				final Intbox dbRedAmount = new Intbox();
				dbRedAmount.setId("redPeriodId" + ind);
				dbRedAmount.setStyle("text-align:right");
				dbRedAmount.setMaxlength(18);
				dbRedAmount.setWidth("98%");

				// Stored periods are Long and are narrowed to int for the Intbox.
				if (feeTier.getUpperBoundPeriod() != null)
					dbRedAmount.setValue(feeTier.getUpperBoundPeriod().intValue());
				dbRedAmount.addEventListener("onChange", new SerializableEventListener()
				{
					private static final long serialVersionUID = -9125633045681464647L;

					public void onEvent(Event event) throws Exception
					{
						String eventName = event.getName();

						if (eventName.equals("onChange"))
						{
							// Negative periods become 0. Unlike the amount grids, a cleared box
							// still refreshes the maximum and the footer.
							if (dbRedAmount.getValue() != null 
							&& dbRedAmount.getValue().intValue() < 0)
								dbRedAmount.setValue(0);

							// setUpperRed rescans the Intbox values in the grid, including the
							// value just typed.
							setUpperRed();

							// The tier's period is updated only for a non-null box, so clearing
							// the box leaves the old period on the tier.
							if (dbRedAmount.getValue() != null)
								feeTier.setUpperBoundPeriod(dbRedAmount.getValue().longValue());

							// Compares adjacent periods in model order; for example, periods 30
							// then 10 show errReds_0.
							validateRedemptionFee();
							// The period footer shows the raw Long, not a value passed through
							// nomFormat.
							txtPeriodFooterLastTierRed.setValue("> " + upperReds);
						}
					}
				});
				dbRedAmount.setParent(row);

				final Decimalbox dbRedRate = new Decimalbox();
				dbRedRate.setId("redRateId" + ind);
				dbRedRate.setFormat(ResourceHelper.getUtResource("format.decimal.percent"));
				dbRedRate.setStyle("text-align:right");
				dbRedRate.setWidth("98%");
				dbRedRate.setMaxlength(30);
				dbRedRate.addEventListener("onChange", new SerializableEventListener()
				{

					private static final long serialVersionUID = 3620984684050865L;

					public void onEvent(Event event) throws Exception
					{
						if (dbRedRate.getValue() != null)
						{
							if (dbRedRate.getValue().compareTo(BigDecimal.ZERO) < 0)
								dbRedRate.setValue(new BigDecimal(0));

							// The rate is stored as a fraction: 1 typed becomes 0.01.
							feeTier.setFeeRate(dbRedRate.getValue().divide(multiplicand));
						}
					}
				});
				dbRedRate.setParent(row);
				// Starts at 0 and is replaced by the stored rate times 100 only in percentage
				// mode.
				dbRedRate.setValue(BigDecimal.ZERO);

				if (feeTier.getCalculationType().shortValue() == FeeCalculationType.PERCENTAGE.getCode())
				{
					if (feeTier.getFeeRate() != null)
						dbRedRate.setValue(feeTier.getFeeRate().multiply(multiplicand));
					dbRedRate.setDisabled(false);
				}
				else
				{
					dbRedRate.setDisabled(true);
				}

				// The amount box takes the nominal format; negative input is replaced by
				// BigDecimal.ZERO.
				final Decimalbox decimalbox = new Decimalbox();
				decimalbox.setId("redRateIdAmount" + ind);
				decimalbox.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
				decimalbox.setStyle("text-align:right");
				decimalbox.setWidth("98%");
				decimalbox.addEventListener("onChange", new SerializableEventListener()
				{
					private static final long serialVersionUID = 1L;

					public void onEvent(Event event) throws Exception
					{
						if (decimalbox.getValue() != null)
						{
							if (decimalbox.getValue().compareTo(BigDecimal.ZERO) < 0)
								decimalbox.setValue(BigDecimal.ZERO);

							feeTier.setFeeAmount(decimalbox.getValue());
						}
					}
				});
				decimalbox.setParent(row);
				// Defaults to 0 and shows the stored amount only for an amount-mode tier.
				decimalbox.setValue(BigDecimal.ZERO);

				if (feeTier.getCalculationType().shortValue() == FeeCalculationType.AMOUNT.getCode())
				{
					if (feeTier.getFeeAmount() != null)
						decimalbox.setValue(feeTier.getFeeAmount());
					decimalbox.setDisabled(false);
				}
				else
				{
					decimalbox.setDisabled(true);
				}

				Div div = new Div();

				Label lbl = new Label();
				lbl.setValue(ind + "");
				lbl.setVisible(false);
				lbl.setParent(div);

				A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener("onClick", new SerializableEventListener()
				{
					private static final long serialVersionUID = 6563305613690168736L;

					public void onEvent(Event event) throws Exception
					{
						String eventName = event.getName();

						if (eventName.equals("onClick"))
						{
							modelListRedFee = (ListModelList) grdRedFee.getModel();
							modelListRedFee.remove(feeTier);
							grdRedFee.removeChild(row);
							row.detach();
							// Restarts numbering before the grid re-renders from its model.
							idxRedFee = 0;

							// With tiers left, the footer shows the largest remaining period;
							// otherwise upperReds goes back to 0 and the footer reads "> 0".
							if (modelListRedFee.size() > 0)
							{
								setUpperRed();
								txtPeriodFooterLastTierRed.setValue("> " + upperReds);
							}
							else
							{
								upperReds = 0L;
								txtPeriodFooterLastTierRed.setValue("> 0");

							}
							grdRedFee.setModel(modelListRedFee);
						}
					}
				});
				delete.setParent(div);
				new Space().setParent(div);

				Label errLabel = new Label();
				errLabel.setId("errReds_" + ind);
				errLabel.setValue(errorLabelProperties);
				errLabel.setStyle("color:red");
				// Set from period comparison: visible when this period is strictly greater than
				// the next row's.
				errLabel.setVisible(isVisibleRedemptionFeeErrorLabel(ind));
				errLabel.setParent(div);

				div.setParent(row);
			}
		};
	}
	
	

	private SerializableRowRenderer createGridRedSpecialFeeRowRenderer() {
		// Resets the redemption special counter. This grid is bounded by amounts, unlike the plain
		// redemption grid.
		idxRedSpecialFee = 0;
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -1443549090641701689L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (FeeTier) data);
			}

			private void renderDataRow(final Row row, final FeeTier feeTier) throws DraritorException {
				// Supplies the suffix for the redsSpecial ids that the radio handler and
				// doValidate look up.
				final Integer ind = idxRedSpecialFee;
				idxRedSpecialFee++;

				// Amount-based upper bound, in the nominal format and up to 30 characters long.
				final Decimalbox db = new Decimalbox();
				db.setId("redsSpecialAmountId" + ind);
				db.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
				db.setStyle("text-align:right");
				db.setWidth("98%");
				db.setMaxlength(30);
				db.setParent(row);
				if(feeTier.getUpperBoundAmount() != null) {
					db.setValue(feeTier.getUpperBoundAmount());
				}
				
				db.addEventListener(Events.ON_CHANGE, new SerializableEventListener() {
					private static final long serialVersionUID = 8224885218872417164L;
					
					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						// The event name check and the null check are combined, so a cleared box
						// skips the whole update.
						if (eventName.equals(Events.ON_CHANGE) && db.getValue() != null) {
							if (db.getValue().compareTo(BigDecimal.ZERO) < 0) {
								db.setValue(new BigDecimal(0));
							} 
							// The maximum is taken from the boxes before the tier is updated;
							// validation follows the update because it reads the model.
							setUpperRedSpecial();
							feeTier.setUpperBoundAmount(db.getValue());
							validateRedemptionSpecialFee();   

							// The footer shows the new maximum in nomFormat.
							txtAmountFooterLastTierRedSpecial.setValue("> " +  nomFormat.format(upperRedsSpecial));
						}
					}
				});
				
				Decimalbox dbRate = new Decimalbox();
				dbRate.setFormat(ResourceHelper.getUtResource("format.decimal.percent"));
				dbRate.setStyle("text-align:right");
				dbRate.setWidth("98%");
				dbRate.setMaxlength(30);
				dbRate.setId("redsSpecialRateId" + ind);
				
				dbRate.addEventListener(Events.ON_CHANGE, new SerializableEventListener() {
					private static final long serialVersionUID = -8764800384256903408L;

					@Override 
					public void onEvent(Event arg0) throws Exception {
						// A cleared rate leaves the tier unchanged; negatives become 0 before the
						// conversion to a fraction.
						if (dbRate.getValue() != null) {
							if (dbRate.getValue().compareTo(BigDecimal.ZERO)<0) {
								dbRate.setValue(new BigDecimal(0));
							}
							
							feeTier.setFeeRate(dbRate.getValue().divide(multiplicand));
						}
					}
				});
				
				dbRate.setParent(row);
				// Defaults to 0; in percentage mode it shows the stored fraction times 100.
				dbRate.setValue(BigDecimal.ZERO);
				if (feeTier.getCalculationType().shortValue() == FeeCalculationType.PERCENTAGE.getCode()) {
					if(feeTier.getFeeRate() != null) {
						dbRate.setValue(feeTier.getFeeRate().multiply(multiplicand));
					}
					dbRate.setDisabled(false);
				} else {
					dbRate.setDisabled(true);
				}
				
				final Decimalbox dbAmount = new Decimalbox();
				dbAmount.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
				dbAmount.setStyle("text-align: right");
				dbAmount.setWidth("98%");
				dbAmount.setMaxlength(30);
				dbAmount.setId("redsSpecialRateIdAmount" + ind);
				
				dbAmount.addEventListener(Events.ON_CHANGE, new SerializableEventListener() {
					private static final long serialVersionUID = 1L;
					
					@Override
					public void onEvent(Event event) throws Exception {
							if (dbAmount.getValue() != null) {
								if (dbAmount.getValue().compareTo(BigDecimal.ZERO)<0) {
									dbAmount.setValue(new BigDecimal(0));
								}
								
								feeTier.setFeeAmount(dbAmount.getValue());
							}
					}
				}); 
				
				dbAmount.setParent(row);

				// Defaults to 0; in amount mode it shows the stored fixed amount.
				dbAmount.setValue(BigDecimal.ZERO);
				if (feeTier.getCalculationType().shortValue() == FeeCalculationType.AMOUNT.getCode()) {
					if(feeTier.getFeeAmount() != null) {
						dbAmount.setValue(feeTier.getFeeAmount());
					}
					dbAmount.setDisabled(false);
				} else {
					dbAmount.setDisabled(true);
				}
		
				Div div = new Div();
				Label lbl = new Label();
				lbl.setValue(ind + "");
				lbl.setVisible(false);
				lbl.setParent(div);

				A delete = new A(CommonFns.getLabel("lbl.common.delete"));

				delete.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
					private static final long serialVersionUID = 7272796443492111011L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {
							modelListRedSpecialFee = (ListModelList) grdRedSpecialFee.getModel();
							// Removes this row's tier from the displayed model and detaches its
							// row.
							modelListRedSpecialFee.remove(feeTier);
							grdRedSpecialFee.removeChild(row);
							row.detach();
						    
							// Numbering restarts so the re-rendered rows keep ids 0 to size-1.
							idxRedSpecialFee = 0;
							
							if (modelListRedSpecialFee.size() > 0) {
								setUpperRedSpecial();
								txtAmountFooterLastTierRedSpecial.setValue("> " +  nomFormat.format(upperRedsSpecial));
							} else {
								upperRedsSpecial = BigDecimal.ZERO;
								txtAmountFooterLastTierRedSpecial.setValue("> 0");
							}
							grdRedSpecialFee.setModel(modelListRedSpecialFee);
						}
					}
				});
				delete.setParent(div);
			    new Space().setParent(div);
				
				final Label errLabel = new Label();
				errLabel.setId("errRedsSpecial_" + ind);
				errLabel.setValue(errorLabelProperties);
				errLabel.setStyle("color:red");
				// Visible at render time only if this bound is strictly above the next tier's
				// bound.
				errLabel.setVisible(isVisibleRedemptionSpecialFeeErrorLabel(ind));
				errLabel.setParent(div);
				div.setParent(row);
			}
		};
	}
	
	private SerializableRowRenderer createGridSwitchFeeRowRenderer() {
		// Unlike most renderer factories, this one does not reset idxSwitchFee. The counter starts
		// at the int default of 0, and the add and delete handlers reset it around each re-render.
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 8187907996746104459L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (FeeTier) data);
			}

			private void renderDataRow(final Row row, final FeeTier feeTier) throws DraritorException {
				// This row's index, used in the ids switchPeriodId, switchRateId,
				// switchRateIdAmount and errSwitch_.
				final Integer ind = idxSwitchFee;
				idxSwitchFee++;

				// Switching tiers are bounded by whole-number periods held in an Intbox.
				Intbox dbPeriod = new Intbox();
				dbPeriod.setId("switchPeriodId" + ind);
				if(feeTier.getUpperBoundPeriod() != null) {
					dbPeriod.setValue(feeTier.getUpperBoundPeriod().intValue());
				}
				dbPeriod.setStyle("text-align:right");
				dbPeriod.setWidth("98%");
				dbPeriod.setMaxlength(18);

				dbPeriod.addEventListener(Events.ON_CHANGE, new SerializableEventListener() {
					private static final long serialVersionUID = 3807947885034027572L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CHANGE)) {
							// Negative periods become 0; a cleared box still goes on to refresh
							// the maximum and the footer.
							if (dbPeriod.getValue() != null && dbPeriod.getValue() < 0) {
								dbPeriod.setValue(0);
							}

							// The maximum period is rescanned from the grid's Intbox values.
							setUpperSwi();

							// Only a non-null period is copied to the tier, so clearing the box
							// keeps the previous period.
							if(dbPeriod.getValue() != null) {
								feeTier.setUpperBoundPeriod(dbPeriod.getValue().longValue());
							}

							validateSwitchingFee();

							// The period footer shows the Long as plain text.
							txtPeriodFooterLastTierSwitch.setValue("> " +  upperSwi);
						}
					}
				});
				dbPeriod.setParent(row);
				

				Decimalbox dbSwitchRate = new Decimalbox();
				dbSwitchRate.setId("switchRateId" + ind);
				dbSwitchRate.setFormat(ResourceHelper.getUtResource("format.decimal.percent"));
				dbSwitchRate.setStyle("text-align:right");
				dbSwitchRate.setWidth("98%");
				dbSwitchRate.setMaxlength(30);
				
				dbSwitchRate.addEventListener(Events.ON_CHANGE, new SerializableEventListener() {
					private static final long serialVersionUID = -8930548467615409080L;

					@Override
					public void onEvent(Event arg0) throws Exception {
						if (dbSwitchRate.getValue() != null) {
							if (dbSwitchRate.getValue().compareTo(BigDecimal.ZERO)<0) {
								dbSwitchRate.setValue(new BigDecimal(0));
							}
							
							// Stores the rate as a fraction of 100.
							feeTier.setFeeRate(dbSwitchRate.getValue().divide(multiplicand)); 
						}
					}
				});
				dbSwitchRate.setParent(row);
				
				// Starts at 0. In percentage mode it shows the stored fraction times 100 and is
				// enabled.
				dbSwitchRate.setValue(BigDecimal.ZERO);
				if (feeTier.getCalculationType().shortValue() == FeeCalculationType.PERCENTAGE.getCode()) {
					if(feeTier.getFeeRate() != null) {
						dbSwitchRate.setValue(feeTier.getFeeRate().multiply(multiplicand));
					}
					dbSwitchRate.setDisabled(false);
				} else {
					dbSwitchRate.setDisabled(true);
				}

				final Decimalbox decimalbox = new Decimalbox();
				decimalbox.setId("switchRateIdAmount" + ind);
				decimalbox.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
				decimalbox.setStyle("text-align:right");
				decimalbox.setWidth("98%");
				
				decimalbox.addEventListener(Events.ON_CHANGE, new SerializableEventListener() {
					private static final long serialVersionUID = 1L;
					
					@Override
					public void onEvent(Event event) throws Exception {
							if (decimalbox.getValue() != null) {
								if (decimalbox.getValue().compareTo(BigDecimal.ZERO)<0) {
									decimalbox.setValue(BigDecimal.ZERO);
								}
								
								feeTier.setFeeAmount(decimalbox.getValue()); 
							}
							
						}
				});
				decimalbox.setParent(row);

				// Starts at 0. In amount mode it shows the stored amount and is enabled.
				decimalbox.setValue(BigDecimal.ZERO);
				if (feeTier.getCalculationType().shortValue() == FeeCalculationType.AMOUNT.getCode()) {
					if (feeTier.getFeeAmount() != null) {
						decimalbox.setValue(feeTier.getFeeAmount());
					}
					decimalbox.setDisabled(false);
				} else {
					decimalbox.setDisabled(true);
				}
				
				Div div = new Div();
				Label lbl = new Label();
				lbl.setValue(ind + "");
				lbl.setVisible(false);
				lbl.setParent(div);

				A delete = new A(CommonFns.getLabel("lbl.common.delete"));

				delete.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
					private static final long serialVersionUID = 8735900879050561453L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {
							modelListSwitchFee = (ListModelList) grdSwitchFee.getModel();
							modelListSwitchFee.remove(feeTier);
							grdSwitchFee.removeChild(row);
							row.detach();

							// Numbering restarts before the re-render triggered by setting the
							// model again.
							idxSwitchFee = 0;

							if (modelListSwitchFee.size() > 0) {
								setUpperSwi();
								txtPeriodFooterLastTierSwitch.setValue("> " +  upperSwi);
							} else {
								upperSwi = 0L;
								txtPeriodFooterLastTierSwitch.setValue("> 0");  
							}
							grdSwitchFee.setModel(modelListSwitchFee);
						}
					}
				});
				delete.setParent(div);
				new Space().setParent(div);
				
				final Label errLabel = new Label();
				errLabel.setId("errSwitch_" + ind);
				errLabel.setValue(errorLabelProperties);
				errLabel.setStyle("color:red");
				// Visible at render time when this tier's period is strictly greater than the next
				// tier's.
				errLabel.setVisible(isVisibleSwitchingFeeErrorLabel(ind));
				errLabel.setParent(div);

				div.setParent(row);

			}
		};
	}

	/**
	 * Create switching special fee grid row renderer requires upper amount,
	 * rate, amount, and delete button. Upon changing the upper amount or
	 * deleting an item, the footer value is updated.
	 * 
	 * @return SerializableRowRenderer
	 */
	private SerializableRowRenderer createGridSwitchSpecialFeeRowRenderer() {
		// initialize index
		idxSwitchSpecialFee = 0;

		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 8187907996746104459L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (FeeTier) data);
			}

			/**
			 * Render data row for switching special fee.
			 * 
			 * @param row
			 * @param feeTier
			 * @throws DraritorException
			 */
			private void renderDataRow(final Row row, final FeeTier feeTier) throws DraritorException {
				// get index
				final Integer ind = idxSwitchSpecialFee;
				// Advances the counter so that the next rendered row gets the following suffix.
				idxSwitchSpecialFee++;

				// upper bound amount
				final Decimalbox db = new Decimalbox();
				db.setId("swiSpecialAmountId" + ind);
				db.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
				db.setStyle("text-align:right");
				db.setWidth("98%");
				db.setMaxlength(30);
				db.setParent(row);
				// Re-rendered rows show the stored bound.
				if (feeTier.getUpperBoundAmount() != null) {
					db.setValue(feeTier.getUpperBoundAmount());
				}
				db.addEventListener(Events.ON_CHANGE, new SerializableEventListener() {
					private static final long serialVersionUID = 8224885218872417164L;

					@Override
					public void onEvent(Event event) throws Exception {
						final String eventName = event.getName();
						if (eventName.equals(Events.ON_CHANGE)) {
							// A cleared bound is ignored; negatives become 0 before the maximum
							// and the tier are updated.
							if (db.getValue() != null) {
								if (db.getValue().compareTo(BigDecimal.ZERO) < 0) {
									db.setValue(new BigDecimal(0));
								}

								// The box scan sees the new value before it is stored, and
								// validation reads the updated model afterwards.
								setUpperSwiSpecial();
								feeTier.setUpperBoundAmount(db.getValue());
								validateSwitchingSpecialFee();
								txtAmountFooterLastTierSwitchSpecial.setValue("> " + nomFormat.format(upperSwiSpecial));
							}
						}
					}
				});

				// rate
				final Decimalbox dbRate = new Decimalbox();

				dbRate.setFormat(ResourceHelper.getUtResource("format.decimal.percent"));
				dbRate.setStyle("text-align:right");
				dbRate.setWidth("98%");
				dbRate.setMaxlength(30);
				dbRate.setId("switchSpecialRateId" + ind);
				dbRate.addEventListener(Events.ON_CHANGE, new SerializableEventListener() {
					private static final long serialVersionUID = -8764800384256903408L;

					@Override
					public void onEvent(Event event) throws Exception {
						// A cleared rate is ignored; any other value is clamped at 0 and divided
						// by 100.
						if (dbRate.getValue() != null) {
							if (dbRate.getValue().compareTo(BigDecimal.ZERO) < 0) {
								dbRate.setValue(new BigDecimal(0));
							}
							feeTier.setFeeRate(dbRate.getValue().divide(multiplicand));
						}
					}
				});
				dbRate.setParent(row);
				// The default 0 is kept when the tier is in amount mode.
				dbRate.setValue(BigDecimal.ZERO);

				if (feeTier.getCalculationType().shortValue() == FeeCalculationType.PERCENTAGE.getCode()) {
					if (feeTier.getFeeRate() != null) {
						dbRate.setValue(feeTier.getFeeRate().multiply(multiplicand));
					}
					dbRate.setDisabled(false);
				} else {
					dbRate.setDisabled(true);
				}
				
				// amount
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
				// The default 0 is kept when the tier is in rate mode.
				dbAmount.setValue(BigDecimal.ZERO);
				
				if (feeTier.getCalculationType().shortValue() == FeeCalculationType.AMOUNT.getCode()) {
					if (feeTier.getFeeAmount() != null) {
					    dbAmount.setValue(feeTier.getFeeAmount());
					}
					dbAmount.setDisabled(false);
				} else {
					dbAmount.setDisabled(true);
				}

				// delete button
				final Div div = new Div();
				// label of idx
				final Label lbl = new Label();
				lbl.setValue(ind + "");
				lbl.setVisible(false);
				lbl.setParent(div);
				A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
					private static final long serialVersionUID = 7272796443492111011L;

					@Override
					public void onEvent(Event event) throws Exception {
						final String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {
							modelListSwitchSpecialFee = (ListModelList) grdSwitchSpecialFee.getModel();

							// Removes the tier from the displayed model before the row is detached
							// and the counter reset.
							modelListSwitchSpecialFee.remove(feeTier);
							grdSwitchSpecialFee.removeChild(row);
							row.detach();
							// Restarts the numbering used by the re-render below.
							idxSwitchSpecialFee = 0;

							// With rows left, the footer shows the largest remaining bound;
							// otherwise upperSwiSpecial goes back to zero and the footer reads ">
							// 0".
							if (modelListSwitchSpecialFee.size() > 0) {
								setUpperSwiSpecial();
								txtAmountFooterLastTierSwitchSpecial.setValue("> " + nomFormat.format(upperSwiSpecial));
							} else {
								upperSwiSpecial = BigDecimal.ZERO;
								txtAmountFooterLastTierSwitchSpecial.setValue("> 0");
							}
							grdSwitchSpecialFee.setModel(modelListSwitchSpecialFee);

						}
					}

				});
				delete.setParent(div);
				new Space().setParent(div);

				// error label
				final Label errLabel = new Label();
				errLabel.setId("errSwitchSpecial_" + ind);
				errLabel.setValue(errorLabelProperties);
				errLabel.setStyle("color:red");
				// Starts visible only when this bound is strictly greater than the next tier's.
				errLabel.setVisible(isVisibleSwitchingSpecialFeeErrorLabel(ind));
				errLabel.setParent(div);
				div.setParent(row);

			}

		};
	}

	/**
	 * Create management fee grid row renderer requires management fee period,
	 * rate, amount, and delete button. Upon changing the period or deleting an
	 * item, the footer value is updated.
	 * 
	 * @return SerializableRowRenderer
	 */
	private SerializableRowRenderer createGridManagementFeeRowRenderer() {
		// Like the switching factory, this does not reset idxManagFee here. The add and delete
		// handlers reset it around each re-render, and it starts at the int default of 0.
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 4438795271291295702L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (FeeTier) data);
			}

			/**
			 * Render data row.
			 * 
			 * @param row
			 * @param feeTier
			 * @throws DraritorException
			 */
            private void renderDataRow(final Row row, final FeeTier feeTier) throws DraritorException {
				// get idx
				final Integer ind = idxManagFee;
				// The row index feeds the managPeriodId, managRateId, managRateIdAmount and
				// errManage_ ids.
				idxManagFee++;

				// period
				final Decimalbox dbManagPeriod = new Decimalbox();

				// Despite the "period" id, this box holds a BigDecimal in the nominal format and
				// is stored as the tier's upperBoundAmount.
				dbManagPeriod.setId("managPeriodId" + ind);
				dbManagPeriod.setStyle("text-align:right");
				dbManagPeriod.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
				dbManagPeriod.setWidth("98%");
				dbManagPeriod.setMaxlength(30);
				// Re-rendered rows show the stored bound amount.
				if (feeTier.getUpperBoundAmount() != null) {
					dbManagPeriod.setValue(feeTier.getUpperBoundAmount());
				}
				dbManagPeriod.addEventListener(Events.ON_CHANGE, new SerializableEventListener() {
					private static final long serialVersionUID = 3385073808549065845L;

					@Override
					public void onEvent(Event event) throws Exception {
						final String eventName = event.getName();
						// A cleared box fails this combined check, so neither the tier nor the
						// footer changes.
						if (eventName.equals(Events.ON_CHANGE) && dbManagPeriod.getValue() != null) {
							if (dbManagPeriod.getValue().compareTo(BigDecimal.ZERO) < 0) {
								dbManagPeriod.setValue(new BigDecimal(0));
							}
							// The maximum is rescanned from the boxes, the tier is updated, and
							// then the adjacent bounds are compared.
							setUpperManage();
							feeTier.setUpperBoundAmount(dbManagPeriod.getValue());
							validateManagementFee();
							// The management footer shows the maximum in nomFormat.
							txtPeriodFooterLastTierManag.setValue("> " + nomFormat.format(upperManage));
						}
					}
				});
				dbManagPeriod.setParent(row);

				// rate
				final Decimalbox dbManagRate = new Decimalbox();

				dbManagRate.setId("managRateId" + ind);
				dbManagRate.setFormat(ResourceHelper.getUtResource("format.decimal.percent"));
				dbManagRate.setStyle("text-align:right");
				dbManagRate.setWidth("98%");
				dbManagRate.setMaxlength(30);
				dbManagRate.addEventListener(Events.ON_CHANGE, new SerializableEventListener() {
					private static final long serialVersionUID = -7324187042129069714L;
					@Override
					public void onEvent(Event event) throws Exception {
						if (dbManagRate.getValue() != null) {
							if (dbManagRate.getValue().compareTo(BigDecimal.ZERO) < 0) {
								dbManagRate.setValue(new BigDecimal(0));
							}
							// Stores the rate as a fraction: 0.5 typed becomes 0.005.
							feeTier.setFeeRate(dbManagRate.getValue().divide(multiplicand));
						}
					}
				});
				dbManagRate.setParent(row);
				// Defaults to 0; in percentage mode it shows the stored fraction times 100.
				dbManagRate.setValue(BigDecimal.ZERO);
				
				if (feeTier.getCalculationType().shortValue() == FeeCalculationType.PERCENTAGE.getCode()) {
					if (feeTier.getFeeRate() != null) {
					    dbManagRate.setValue(feeTier.getFeeRate().multiply(multiplicand));
					}
					dbManagRate.setDisabled(false);
				} else {
					dbManagRate.setDisabled(true);
				}

				// amount
				final Decimalbox decimalbox = new Decimalbox();
				decimalbox.setId("managRateIdAmount" + ind);
				decimalbox.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
				decimalbox.setStyle("text-align:right");
				decimalbox.setWidth("98%");
				decimalbox.addEventListener(Events.ON_CHANGE, new SerializableEventListener() {
					private static final long serialVersionUID = 1L;
					@Override
					public void onEvent(Event event) throws Exception {
						if (decimalbox.getValue() != null) {
							if (decimalbox.getValue().compareTo(BigDecimal.ZERO) < 0) {
							    decimalbox.setValue(BigDecimal.ZERO);
								}
							feeTier.setFeeAmount(decimalbox.getValue());
						}
					}
				});
				decimalbox.setParent(row);
				// Defaults to 0; in amount mode it shows the stored amount.
				decimalbox.setValue(BigDecimal.ZERO);
				if (feeTier.getCalculationType().shortValue() == FeeCalculationType.AMOUNT.getCode()) {
					if (feeTier.getFeeAmount() != null) {
					    decimalbox.setValue(feeTier.getFeeAmount());
					}
					decimalbox.setDisabled(false);
				} else {
					decimalbox.setDisabled(true);
				}
				
				

				// delete button
				final Div div = new Div();

				// label of idx
				final Label lbl = new Label();
				lbl.setValue(ind + "");
				lbl.setParent(div);
				lbl.setVisible(false);

				A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
					private static final long serialVersionUID = 8113146675162966387L;

					@Override
					public void onEvent(Event event) throws Exception {
						final String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {
							// get model
							modelListManagFee = (ListModelList) grdManagFee.getModel();

							// Removes this tier from the displayed model and detaches its row.
							modelListManagFee.remove(feeTier);
							grdManagFee.removeChild(row);
							row.detach();
							// Restarts numbering before the re-render below.
							idxManagFee = 0;

							// With rows left, the footer shows the largest remaining bound;
							// otherwise upperManage goes back to zero and the footer reads "> 0".
							if (modelListManagFee.size() > 0) {
								setUpperManage();
								txtPeriodFooterLastTierManag.setValue("> " + nomFormat.format(upperManage));
							} else {
								upperManage = BigDecimal.ZERO;
								txtPeriodFooterLastTierManag.setValue("> 0");
							}
							grdManagFee.setModel(modelListManagFee);

						}
					}

				});
				delete.setParent(div);
				new Space().setParent(div);

				// error label
				final Label errLabel = new Label();
				errLabel.setId("errManage_" + ind);
				errLabel.setValue(errorLabelProperties);
				errLabel.setStyle("color:red");
				// Visible at render time only when this bound is strictly above the next tier's.
				errLabel.setVisible(isVisibleManagementFeeErrorLabel(ind));
				errLabel.setParent(div);
				div.setParent(row);
			}
		};
	}

	/**
	 * Create values for date range grid.
	 * 
	 * @return SerializableRowRenderer
	 */
	private SerializableRowRenderer createGridDateRange() {
		// Renders one row per month: the month name, then a from day and month pair, then a to day
		// and month pair. The listeners write each choice straight into the model's
		// FeeStructureDateRange, so isValidDateRange and onClick$btnOk see the selections without
		// reading the listboxes.
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public void render(Row row, Object data) throws Exception {
				// The same object stays in modelListDateRange, so changes made through the
				// listeners are visible wherever the model is read.
				final FeeStructureDateRange dateRange = (FeeStructureDateRange) data;

				new Label(dateRange.getPeriodMonthName()).setParent(row);

				// from date range (date-month)
				Hbox hBoxFrom = new Hbox();
				// The ids carry the zero-based period month, such as dateFrom-0 and monthFrom-0
				// for the first row, which keeps them unique across the twelve rows.
				createListBoxDate("dateFrom-" + dateRange.getPeriodMonth(), new SerializableEventListener() {
					public void onEvent(Event event) throws Exception {
						// Choosing the default entry writes null back, and isValidDateRange then
						// reports the month as incomplete.
						dateRange.setFromDay((Integer) getListBoxEventValue(event));
					}
				}).setParent(hBoxFrom);
				createListBoxMonth("monthFrom-" + dateRange.getPeriodMonth(), new SerializableEventListener() {
					public void onEvent(Event event) throws Exception {
						dateRange.setFromMonth((Integer) getListBoxEventValue(event));
					}
				}).setParent(hBoxFrom);
				hBoxFrom.setParent(row);

				// to date range (date-month)
				Hbox hBoxTo = new Hbox();
				// The to pair mirrors the from pair, with ids dateTo- and monthTo- plus the period
				// month.
				createListBoxDate("dateTo-" + dateRange.getPeriodMonth(), new SerializableEventListener() {
					public void onEvent(Event event) throws Exception {
						dateRange.setToDay((Integer) getListBoxEventValue(event));
					}
				}).setParent(hBoxTo);
				createListBoxMonth("monthTo-" + dateRange.getPeriodMonth(), new SerializableEventListener() {
					public void onEvent(Event event) throws Exception {
						dateRange.setToMonth((Integer) getListBoxEventValue(event));
					}
				}).setParent(hBoxTo);
				hBoxTo.setParent(row);
			}
		};
	}

	/**
	 * Get event value from listbox.
	 * 
	 * @param event
	 *            Event
	 * @return Object
	 */
	private Object getListBoxEventValue(Event event) {
		final Listbox listbox = (Listbox) event.getTarget();
		// Returns the value of the selected item in the listbox that raised the event. The default
		// items carry null.
		return listbox.getItemAtIndex(listbox.getSelectedIndex()).getValue();
	}

	/**
	 * Get list of month based on locale language.<br/>
	 * Note: getMonths returns 13 index with blank value at the end of array.
	 * 
	 * @return String []
	 */
	private String[] getListMonths() {
		// The locale comes from the label bundle, so month names follow the UI language rather
		// than the JVM default locale.
		final Locale locale = new Locale(CommonFns.getLabel("lbl.common.locale"));
		return new DateFormatSymbols(locale).getMonths();
	}

	/**
	 * Initialize listbox for month, with a default first element followed by
	 * the management fee period months.
	 * 
	 * @param componentId
	 *            String
	 * @param eventListener
	 *            SerializableEventListener
	 * @return Listbox
	 * @throws DraritorException
	 */
	private Listbox createListBoxMonth(String componentId, SerializableEventListener eventListener)
			throws DraritorException {
		final Listbox listbox = new Listbox();
		listbox.setId(componentId);
		// The select mold renders the listbox as a drop-down.
		listbox.setMold("select");
		listbox.addEventListener(Events.ON_SELECT, eventListener);

		// first element (default)
		final Listitem defMonth = new Listitem();
		// The default item has no value, so selecting it clears the matching field on the date
		// range.
		defMonth.setLabel(Labels.getLabel("lbl.common.month"));
		defMonth.setValue(null);
		defMonth.setParent(listbox);

		// The month items after the default are added by InputDataUtils; null is passed as its
		// second argument.
		InputDataUtils.setManagementFeePeriodMonth(listbox, null);

		return listbox;
	}

	/**
	 * Initialize listbox for date. We get the range of date
	 * (LookupDetails.TIME_CATEGORY_MANAGEMENT_FEE_DATE_RANGE) from the lookup
	 * details and loop per date as integer.
	 * 
	 * @param componentId
	 *            String
	 * @param eventListener
	 *            SerializableEventListener
	 * @return Listbox
	 * @throws DraritorException
	 */
	private Listbox createListBoxDate(String componentId, SerializableEventListener eventListener)
			throws DraritorException {
		final Listbox listbox = new Listbox();
		listbox.setId(componentId);
		listbox.setMold("select");
		// The caller's listener is attached for selection events, which is how the date range
		// object receives the chosen day.
		listbox.addEventListener(Events.ON_SELECT, eventListener);

		// first element (default)
		final Listitem defDate = new Listitem();
		defDate.setLabel(Labels.getLabel("lbl.common.date"));
		defDate.setValue(null);
		defDate.setParent(listbox);

		// The lookup holds a "start-end" range. A value such as 1-31 gives items 1 through 31,
		// each with the integer as value and a label padded to two characters with '0' by
		// StringUtil.pad. A value without '-' fails when dateRange[1] is read.
		final String[] dateRange = getLookupDetailValue(LookupDetails.TIME_CATEGORY_MANAGEMENT_FEE_DATE_RANGE).split(
				"-");
		final int startDate = Integer.parseInt(dateRange[0]);
		final int endDate = Integer.parseInt(dateRange[1]);
		for (int i = startDate; i <= endDate; i++) {
			final Listitem optDate = new Listitem();
			optDate.setLabel(StringUtil.pad(String.valueOf(i), 2, '0', 0));
			optDate.setValue(i);
			optDate.setParent(listbox);
		}

		return listbox;
	}

	/**
	 * Adds an empty tier in the mode currently selected. holdSubscriptionFee refreshes the maximum
	 * and the footer from the existing tiers before the new, unbounded tier joins the list, and
	 * setModel then re-renders every row.
	 */
	public void onClick$btnAddSubscriptionFee(Event e){
		FeeTier newFeeTier = new FeeTier();
		newFeeTier.setCalculationType(Short.valueOf(rgrSubscriptionFeeType.getSelectedItem().getValue()));
		holdSubscriptionFee();
		modelListSubsFee.add(newFeeTier);
		grdSubsFee.setModel(modelListSubsFee);
		// Rows are numbered from idxSubsFee when the grid renders the model, so the counter goes
		// back to 0 for the full re-render.
		idxSubsFee = 0;
	}
	
	/**
	 * getSelectedItem is expected to be non-null here, because this button is enabled only by the
	 * special radio handler once a type is chosen.
	 */
	public void onClick$btnAddSubscriptionSpecialFee(Event e){
		FeeTier newFeeTier = new FeeTier();
		newFeeTier.setCalculationType(Short.valueOf(rgrSubscriptionSpecialFeeType.getSelectedItem().getValue()));
		holdSubscriptionSpecialFee();
		modelListSubsSpecialFee.add(newFeeTier);
		grdSubsSpecialFee.setModel(modelListSubsSpecialFee);
		// Resets numbering for the re-render of the special grid.
		idxSubsSpecialFee = 0;
	}
	
	/**
	 * Adds an RSP tier in the selected mode after recomputing the RSP maximum from the existing
	 * tiers.
	 */
	public void onClick$btnAddSubscriptionRspFee(Event e){
		FeeTier newFeeTier = new FeeTier();
		newFeeTier.setCalculationType(Short.valueOf(rgrSubscriptionRspFeeType.getSelectedItem().getValue()));
		holdSubscriptionRspFee();
		modelListSubsRspFee.add(newFeeTier);
		grdSubsRspFee.setModel(modelListSubsRspFee);
		idxSubsRspFee = 0;
	}
	
	//BEGIN Subscription Tab
	private void holdSubscriptionFee() {
		upperSubs = BigDecimal.ZERO;
		FeeTier feeTier;
		if (modelListSubsFee.size() > 0) {
			
			for (Object object : modelListSubsFee) {
				feeTier = (FeeTier) object;
				if ( feeTier.getUpperBoundAmount() != null ){
					// compareTo returns -1 only when upperSubs is smaller, so equal bounds leave
					// it unchanged.
					if ( upperSubs.compareTo(feeTier.getUpperBoundAmount()) == -1){
						upperSubs = feeTier.getUpperBoundAmount();
					}
				}
			}
		}
		txtAmountFooterLastTierSubs.setValue("> " + nomFormat.format(upperSubs));
	}
	
	/**
	 * Same maximum-from-model rule for the special subscription tiers; with no tiers the footer
	 * reads "> " plus 0 in nomFormat.
	 */
	private void holdSubscriptionSpecialFee() {
		upperSubsSpecial = BigDecimal.ZERO;
		FeeTier feeTier;
		if (modelListSubsSpecialFee.size() > 0) {
			
			for (Object object : modelListSubsSpecialFee) {
				feeTier = (FeeTier) object;
				if ( feeTier.getUpperBoundAmount() != null ){
					if ( upperSubsSpecial.compareTo(feeTier.getUpperBoundAmount()) == -1){
						upperSubsSpecial = feeTier.getUpperBoundAmount();
					}
				}
			}
		}
		txtAmountFooterLastTierSubsSpecial.setValue("> " + nomFormat.format(upperSubsSpecial));
	}
	
	/**
	 * Same maximum-from-model rule for the RSP tiers.
	 */
	private void holdSubscriptionRspFee() {
		upperSubsRsp = BigDecimal.ZERO;
		FeeTier feeTier;
		if (modelListSubsRspFee.size() > 0) {
			
			for (Object object : modelListSubsRspFee) {
				feeTier = (FeeTier) object;
				if ( feeTier.getUpperBoundAmount() != null ){
					if ( upperSubsRsp.compareTo(feeTier.getUpperBoundAmount()) == -1){
						upperSubsRsp = feeTier.getUpperBoundAmount();
					}
				}
			}
		}
		txtAmountFooterLastTierSubsRsp.setValue("> " + nomFormat.format(upperSubsRsp));
	}
	
	/**
	 * Walks adjacent pairs in model order and shows errSubs_i when tier i's bound is not below
	 * tier i+1's. For example, bounds 100, 100 and 300 show errSubs_0 and hide errSubs_1. A pair
	 * with a missing bound leaves its label as it was, and the last row's label is never touched
	 * here.
	 */
	private void validateSubscriptionFee() {
		int size = modelListSubsFee.size();
		FeeTier feeTier;
		FeeTier nextFeeTier;
		for (int i = 0; i < size; i++) {
			feeTier = (FeeTier) modelListSubsFee.get(i);
			if (i < size-1){
				nextFeeTier = (FeeTier) modelListSubsFee.get(i+1);
				if (feeTier.getUpperBoundAmount() != null && nextFeeTier.getUpperBoundAmount() != null ){
					// The label is found by id, which relies on the row at position i having been
					// rendered with suffix i.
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
	
	/**
	 * Same adjacent-pair check for the special grid, using the errSubsSpecial_ labels. Equal
	 * neighbours count as out of order.
	 */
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
	
	/**
	 * Same adjacent-pair check for the RSP grid, using the errSubsRsp_ labels.
	 */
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
	//END Subscription Tab	

	//BEGIN Redemption Tab
	public void onClick$btnAddRedemptionFee(Event e) {
		// Adds a redemption tier in the selected mode; the maximum period is refreshed from the
		// existing tiers first.
		FeeTier newFeeTier = new FeeTier();
		newFeeTier.setCalculationType(Short.valueOf(rgrRedemptionFeeType.getSelectedItem().getValue()));
		holdRedemptionFee();
		modelListRedFee.add(newFeeTier);
		grdRedFee.setModel(modelListRedFee);
		// Resets numbering so the re-render gives ids from redPeriodId0 onward.
		idxRedFee = 0;
	}
	
	/**
	 * Largest non-null period among the redemption tiers, compared as long values, or 0 when there
	 * is none. For example, periods 30 and 90 give "> 90".
	 */
	private void holdRedemptionFee() {
		upperReds = 0L;
		FeeTier feeTier;
		if (modelListRedFee.size() > 0) {
			for (Object object : modelListRedFee) {
				feeTier = (FeeTier) object;
				if ( feeTier.getUpperBoundPeriod() != null ){
					if ( upperReds < feeTier.getUpperBoundPeriod()){
						upperReds = feeTier.getUpperBoundPeriod();
					}
				}
			}
		}
		txtPeriodFooterLastTierRed.setValue("> " + upperReds);
	}
	
	/**
	 * Compares adjacent periods in model order. A period equal to or above the next one shows
	 * errReds_i, so periods 30 and 30 are flagged.
	 */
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
	
	/**
	 * This button is enabled only after a redemption special type is chosen, so the selected radio
	 * is expected to exist.
	 */
	public void onClick$btnAddRedemptionSpecialFee(Event e) {
		FeeTier newFeeTier = new FeeTier();
		newFeeTier.setCalculationType(Short.valueOf(rgrRedemptionSpecialFeeType.getSelectedItem().getValue()));
		holdRedemptionSpecialFee();
		modelListRedSpecialFee.add(newFeeTier);
		grdRedSpecialFee.setModel(modelListRedSpecialFee);
		idxRedSpecialFee = 0;
	}
	
	/**
	 * Largest non-null redemption special bound amount, or zero.
	 */
	private void holdRedemptionSpecialFee() {
		upperRedsSpecial = BigDecimal.ZERO;
		FeeTier feeTier;
		if (modelListRedSpecialFee.size() > 0) {
			for (Object object : modelListRedSpecialFee) {
				feeTier = (FeeTier) object;
				if ( feeTier.getUpperBoundAmount() != null ){
					if ( upperRedsSpecial.compareTo(feeTier.getUpperBoundAmount()) == -1){
						upperRedsSpecial = feeTier.getUpperBoundAmount();
					}
				}
			}
		}
		txtAmountFooterLastTierRedSpecial.setValue("> " + nomFormat.format(upperRedsSpecial));
	}
	
	/**
	 * Adjacent-pair ordering check on the redemption special amounts, using the errRedsSpecial_
	 * labels.
	 */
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
	//END Redemption Tab
	
	//BEGIN Switching Tab
	public void onClick$btnAddSwitchingFee(Event e) {
		// Adds a switching tier in the selected mode after refreshing the period maximum.
		FeeTier newFeeTier = new FeeTier();
		newFeeTier.setCalculationType(Short.valueOf(rgrSwitchingFeeType.getSelectedItem().getValue()));
		holdSwitchingFee();
		modelListSwitchFee.add(newFeeTier);
		grdSwitchFee.setModel(modelListSwitchFee);
		// Resetting here is what restarts switching ids at 0, since the switching renderer factory
		// does not reset its counter.
		idxSwitchFee = 0;
	}
	
	/**
	 * Largest non-null switching period, or 0.
	 */
	private void holdSwitchingFee() {
		upperSwi = 0L;
		FeeTier feeTier;
		if (modelListSwitchFee.size() > 0) {
			for (Object object : modelListSwitchFee) {
				feeTier = (FeeTier) object;
				if ( feeTier.getUpperBoundPeriod() != null ){
					if ( upperSwi < feeTier.getUpperBoundPeriod()){
						upperSwi = feeTier.getUpperBoundPeriod();
					}
				}
			}
		}
		txtPeriodFooterLastTierSwitch.setValue("> " + upperSwi);
	}
	
	/**
	 * Enabled only after a switching special type is chosen, so the selected radio is expected to
	 * exist.
	 */
	public void onClick$btnAddSwitchingSpecialFee(Event e) {
		FeeTier newFeeTier = new FeeTier();
		newFeeTier.setCalculationType(Short.valueOf(rgrSwitchingSpecialFeeType.getSelectedItem().getValue()));
		holdSwitchingSpecialFee();
		modelListSwitchSpecialFee.add(newFeeTier);
		grdSwitchSpecialFee.setModel(modelListSwitchSpecialFee);
		idxSwitchSpecialFee = 0;
	}
	
	/**
	 * Largest non-null switching special bound amount, or zero.
	 */
	private void holdSwitchingSpecialFee() {
		upperSwiSpecial = BigDecimal.ZERO;
		FeeTier feeTier;
		if (modelListSwitchSpecialFee.size() > 0) {
			for (Object object : modelListSwitchSpecialFee) {
				feeTier = (FeeTier) object;
				if ( feeTier.getUpperBoundAmount() != null ){
					if ( upperSwiSpecial.compareTo(feeTier.getUpperBoundAmount()) == -1){
						upperSwiSpecial = feeTier.getUpperBoundAmount();
					}
				}
			}
		}
		txtAmountFooterLastTierSwitchSpecial.setValue("> " + nomFormat.format(upperSwiSpecial));
	}
	
	/**
	 * Adjacent-pair check on switching periods; equal or decreasing periods show errSwitch_i.
	 */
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
	
	/**
	 * Adjacent-pair check on switching special amounts, using the errSwitchSpecial_ labels.
	 */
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
	//END Switching Tab
	
	//BEGIN Management Tab
	public void onClick$btnAddManagementFee(Event e) {
		// Adds a management tier in the selected mode after refreshing the maximum bound amount.
		FeeTier newFeeTier = new FeeTier();
		newFeeTier.setCalculationType(Short.valueOf(rgrManagFeeType.getSelectedItem().getValue()));
		holdManagementFee();
		modelListManagFee.add(newFeeTier);
		grdManagFee.setModel(modelListManagFee);
		// As with switching, this reset is what restarts the management ids at 0.
		idxManagFee = 0;
	}
	
	/**
	 * Largest non-null management bound amount from the model, or zero.
	 */
	private void holdManagementFee() {
		upperManage = BigDecimal.ZERO;
		FeeTier feeTier;
		if (modelListManagFee.size() > 0) {
			for (Object object : modelListManagFee) {
				feeTier = (FeeTier) object;
				if ( feeTier.getUpperBoundAmount() != null ){
					if ( upperManage.compareTo(feeTier.getUpperBoundAmount()) == -1){
						upperManage = feeTier.getUpperBoundAmount();
					}
				}
			}
		}
		txtPeriodFooterLastTierManag.setValue("> " + nomFormat.format(upperManage));
	}
	
	/**
	 * Rescans the grid's rendered rows rather than the model, reading each row's first child as
	 * the upper-bound box, so it sees a value the user has just typed. The scan starts at 0, so
	 * the result is never negative, and rows whose first child is not a Decimalbox are skipped.
	 */
	private void setUpperSubs(){
		BigDecimal tempMaxSubs = new BigDecimal(0);
		List<Row> subsFeeRows = grdSubsFee.getRows().getChildren();
		for (Row row : subsFeeRows) {
			if (row.getChildren().get(0) instanceof Decimalbox) {
				Decimalbox dbSubsAmount = (Decimalbox) row.getChildren().get(0);
				if (dbSubsAmount.getValue() != null
						&& dbSubsAmount.getValue().compareTo(tempMaxSubs) > 0) {
					tempMaxSubs = dbSubsAmount.getValue();
				}
			}
		}
		upperSubs = tempMaxSubs;
	}
	
	private void setUpperSubsSpecial(){
		BigDecimal tempMaxSubs = new BigDecimal(0);
		List<Row> subsFeeRows = grdSubsSpecialFee.getRows().getChildren();
		for (Row row : subsFeeRows) {
			if (row.getChildren().get(0) instanceof Decimalbox) {
				Decimalbox dbSubsAmount = (Decimalbox) row.getChildren().get(0);
				if (dbSubsAmount.getValue() != null
						&& dbSubsAmount.getValue().compareTo(tempMaxSubs) > 0) {
					tempMaxSubs = dbSubsAmount.getValue();
				}
			}
		}
		upperSubsSpecial = tempMaxSubs;
	}
	
	private void setUpperSubsRsp(){
		BigDecimal tempMaxSubsRsp = new BigDecimal(0);
		List<Row> subsRspFeeRows = grdSubsRspFee.getRows().getChildren();
		for (Row row : subsRspFeeRows) {
			if (row.getChildren().get(0) instanceof Decimalbox) {
				Decimalbox dbSubsRspAmount = (Decimalbox) row.getChildren().get(0);
				if (dbSubsRspAmount.getValue() != null
						&& dbSubsRspAmount.getValue().compareTo(tempMaxSubsRsp) > 0) {
					tempMaxSubsRsp = dbSubsRspAmount.getValue();
				}
			}
		}
		upperSubsRsp = tempMaxSubsRsp;
	}
	
	/**
	 * Same scan over the redemption Intbox periods. The integer maximum is converted to Long at
	 * the end.
	 */
	private void setUpperRed(){
		Integer tempMaxReds = 0;
		List<Row> redFeeRows = grdRedFee.getRows().getChildren();
		for (Row row : redFeeRows) {
			if (row.getChildren().get(0) instanceof Intbox) {
				Intbox dbRedPeriod = (Intbox) row.getChildren().get(0);
				if (dbRedPeriod.getValue() != null
						&& dbRedPeriod.getValue().compareTo(tempMaxReds) > 0) {
					tempMaxReds = dbRedPeriod.getValue();
				}
			}
		}
		upperReds = tempMaxReds.longValue();
	}
	
	/**
	 * Box scan for the redemption special amounts; null boxes are skipped.
	 */
	private void setUpperRedSpecial(){
		BigDecimal tempMaxReds = new BigDecimal(0);
		List<Row> redFeeRows = grdRedSpecialFee.getRows().getChildren();
		for (Row row : redFeeRows) {
			if (row.getChildren().get(0) instanceof Decimalbox) {
				Decimalbox dbRedAmount = (Decimalbox) row.getChildren().get(0);
				if (dbRedAmount.getValue() != null
						&& dbRedAmount.getValue().compareTo(tempMaxReds) > 0) {
					tempMaxReds = dbRedAmount.getValue();
				}
			}
		}
		upperRedsSpecial = tempMaxReds;
	}
	
	/**
	 * Box scan for the switching Intbox periods, with the result stored as Long.
	 */
	private void setUpperSwi(){
		Integer tempMaxSwi = 0;
		List<Row> redSwitchRows = grdSwitchFee.getRows().getChildren();
		for (Row row : redSwitchRows) {
			if (row.getChildren().get(0) instanceof Intbox) {
				Intbox dbSwiPeriod = (Intbox) row.getChildren().get(0);
				if (dbSwiPeriod.getValue() != null
						&& dbSwiPeriod.getValue().compareTo(tempMaxSwi) > 0) {
					tempMaxSwi = dbSwiPeriod.getValue();
				}
			}
		}
		upperSwi = tempMaxSwi.longValue();
	}
	
	/**
	 * Box scan for the switching special amounts.
	 */
	private void setUpperSwiSpecial(){
		BigDecimal tempMaxSwi = new BigDecimal(0);
		List<Row> redSwitchRows = grdSwitchSpecialFee.getRows().getChildren();
		for (Row row : redSwitchRows) {
			if (row.getChildren().get(0) instanceof Decimalbox) {
				Decimalbox dbSwiAmount = (Decimalbox) row.getChildren().get(0);
				if (dbSwiAmount.getValue() != null
						&& dbSwiAmount.getValue().compareTo(tempMaxSwi) > 0) {
					tempMaxSwi = dbSwiAmount.getValue();
				}
			}
		}
		upperSwiSpecial = tempMaxSwi;
	}
	
	/**
	 * Box scan for the management bound amounts in each row's first child.
	 */
	private void setUpperManage(){
		BigDecimal tempMaxManage = new BigDecimal(0);
		List<Row> manageFeeRows = grdManagFee.getRows().getChildren();
		Decimalbox dbManageFee;
		for (Row row : manageFeeRows) {
			if ( row.getChildren().get(0) instanceof Decimalbox) {
				dbManageFee = (Decimalbox) row.getChildren().get(0);
				if (dbManageFee.getValue() != null
						&& dbManageFee.getValue().compareTo(tempMaxManage) > 0) {
					tempMaxManage = dbManageFee.getValue();
				}
			}
		}
		upperManage = tempMaxManage;
	}
	
	/**
	 * Adjacent-pair check on the management bound amounts. Pairs where either bound is missing are
	 * left as they were.
	 */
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
		
	/**
	 * Runs only if doValidate passes. Builds a new FeeStructure from the header fields and one
	 * FeeTier list covering all eight grids, then either opens the confirmation page (template
	 * mode) or copies the result into the caller's FeeStructure and closes.
	 */
	public void onClick$btnOk(Event e){
		 if (doValidate()) {
			FeeStructure feeStructure = new FeeStructure();
			/*header*/
			feeStructure.setFeeStructureId(UUID.randomUUID());
			feeStructure.setFeeStructureName(txtFeeStructureName.getValue());
			feeStructure.setEffectiveDate(DateUtil.getDateOnly (dtbEffectiveDate.getValue()));
			// Front-end load and management fees are typed as percentages and stored as fractions.
			// doValidate has required both, so neither is null here.
			feeStructure.setFrontEndLoadFee(txtFrontEndLoadFee.getValue().divide(multiplicand));
			feeStructure.setManagementFee(txtManagementFee.getValue().divide(multiplicand));

			// An empty value would make new Short throw NumberFormatException, but doValidate
			// requires a selection in this combo.
			String value = "";
			if(cmbCalculationType.getSelectedIndex()!=-1){
				value = cmbCalculationType.getItemAtIndexApi(cmbCalculationType.getSelectedIndex()).getValue().toString();
			}
			
			feeStructure.setCalculationType(new Short(value));

			value = "";
			// doValidate also requires the trailing fee method and sharing calculation combos.
			if(cmbTrailingFeeMethod.getSelectedIndex()!=-1){
				value = cmbTrailingFeeMethod.getItemAtIndexApi(cmbTrailingFeeMethod.getSelectedIndex()).getValue().toString();
			}
			feeStructure.setTrailingFeeMthd(new Short(value));

			value = "";
			if(cmbSharingCalculation.getSelectedIndex()!=-1){
				value = cmbSharingCalculation.getItemAtIndexApi(cmbSharingCalculation.getSelectedIndex()).getValue().toString();
			}
			feeStructure.setFeeSharingCalcMthd(new Short(value));


			if(cmbRedemptionFeeChargeFrom.getSelectedIndex()!=-1){
				value = cmbRedemptionFeeChargeFrom.getItemAtIndexApi(cmbRedemptionFeeChargeFrom.getSelectedIndex()).getValue().toString();
			}
			feeStructure.setRedemptionFeeChargeFrom(new Short(value));
			
			// Year basis is kept as the item's text value; the NAV date and the outstanding
			// settings are parsed back to integers from their item values.
			if (ComponentValidation.isSelected(cmbYearBasis)) {
				feeStructure.setYearBasis(cmbYearBasis.getItemAtIndex(cmbYearBasis.getSelectedIndex()).getValue().toString());	
			}
			
			if (ComponentValidation.isSelected(cmbNavDate)) {			
				feeStructure.setNavDate(Integer.parseInt(cmbNavDate.getItemAtIndex(cmbNavDate.getSelectedIndex()).getValue().toString()));
			}
			
			// Each month's range is turned into text by getPeriodFormatValue, and the pieces are
			// joined with commas in month order.
			feeStructure.setDateRange(modelListDateRange
					.stream()
					.map(object -> ((FeeStructureDateRange) object).getPeriodFormatValue())
					.collect(Collectors.joining(","))
					.toString());
			
			if (ComponentValidation.isSelected(cmbOutstandingUnitBalance)) {
				feeStructure.setOsUnitBalanceDate(Integer.parseInt(cmbOutstandingUnitBalance.getItemAtIndex(cmbOutstandingUnitBalance.getSelectedIndex()).getValue().toString()));
			}
			
			if (ComponentValidation.isSelected(cmbOutstandingHoliday)) {
				feeStructure.setOsHolidayDate(Integer.parseInt(cmbOutstandingHoliday.getItemAtIndex(cmbOutstandingHoliday.getSelectedIndex()).getValue().toString()));

			}	

			
			
			
			/*grid subs fee*/
			List<Row> subsFeeRows = grdSubsFee.getRows().getChildren();
			// listFeeTiers collects the tiers from every grid, each grid's rows followed by its
			// last tier. The arg lists hold only the row tiers, for the confirmation page.
			List<FeeTier> listFeeTiers = new ArrayList<FeeTier>();
			List<FeeTier> argSubsFeeTiers = new ArrayList<FeeTier>();
			FeeTier feeTier = null;
			
			// Lower bounds chain: each tier's lower bound is the previous row's upper bound,
			// starting at 0. For example, rows 100 and 500 give tiers 0–100 and 100–500, then a
			// last tier of 500–500.
			BigDecimal temp = new BigDecimal(0);
			int i = 1;
			for (Row row : subsFeeRows) {
				feeTier = new FeeTier();
				// Children 0, 1 and 2 are the bound, rate and amount boxes, in the order the
				// renderer attached them.
				Decimalbox txtAmount = (Decimalbox) row.getChildren().get(0);
				Decimalbox txtPercentage = (Decimalbox) row.getChildren().get(1);
				Decimalbox txtFeeAmount = (Decimalbox) row.getChildren().get(2);				

				feeTier.setFeeTierId(UUID.randomUUID());
				// The calculation type comes from the radio group, not from the tier objects in
				// the model.
				feeTier.setCalculationType(Short.valueOf(rgrSubscriptionFeeType.getSelectedItem().getValue()));
				feeTier.setFeeTax(txtSubscriptionFeeTax.getValue());
				
				// Only the field for the chosen mode is read from the row, and the other is set to
				// 0. doValidate has required the chosen box to be filled.
				if (feeTier.getCalculationType().shortValue()==FeeCalculationType.PERCENTAGE.getCode()){
					feeTier.setFeeRate(txtPercentage.getValue().divide(multiplicand));							
					feeTier.setFeeAmount(BigDecimal.ZERO); 
				}
				else if (feeTier.getCalculationType().shortValue()==FeeCalculationType.AMOUNT.getCode()){
					feeTier.setFeeAmount(txtFeeAmount.getValue());							
					feeTier.setFeeRate(BigDecimal.ZERO); 
				}
				
				feeTier.setLastTierFlag(BooleanStatus.No.getCode());
				feeTier.setFeeType(FeeType.SUBS.getCode());
				// Subscription-side tiers use base type 0; redemption, switching and management
				// tiers below use -1.
				feeTier.setBaseType((short) 0);
				feeTier.setUpperBoundAmount(txtAmount.getValue());
				feeTier.setLowerBoundAmount(temp);
				temp = txtAmount.getValue();
				// Subscription tiers are bounded by amount, so both period bounds are 0.
				feeTier.setUpperBoundPeriod(0L);
				feeTier.setLowerBoundPeriod(0L);	
				// Sequence numbers start at 1 and follow row order.
				feeTier.setSeq(new Long(i++));			
				
				listFeeTiers.add(feeTier);
				
				argSubsFeeTiers.add(feeTier);
			}
			
			// Every text this class writes to the footer starts with "> ", so once the footer has
			// been set the last tier is added.
			if(!txtAmountFooterLastTierSubs.getValue().isEmpty()){
			
				FeeTier lastFeeTier = new FeeTier();
				lastFeeTier.setFeeTierId(UUID.randomUUID());
				lastFeeTier.setCalculationType(Short.valueOf(rgrSubscriptionFeeType.getSelectedItem().getValue()));
				lastFeeTier.setFeeTax(txtSubscriptionFeeTax.getValue());
				
				if (lastFeeTier.getCalculationType().shortValue()==FeeCalculationType.PERCENTAGE.getCode()){
					lastFeeTier.setFeeRate(txtFooterLastTierSubs.getValue().divide(multiplicand));							
					lastFeeTier.setFeeAmount(BigDecimal.ZERO);
				}
				else if (lastFeeTier.getCalculationType().shortValue()==FeeCalculationType.AMOUNT.getCode()){
					lastFeeTier.setFeeAmount(txtFooterLastTierSubsAmount.getValue());							
					lastFeeTier.setFeeRate(BigDecimal.ZERO); 
				}
				lastFeeTier.setLastTierFlag(BooleanStatus.Yes.getCode());
				lastFeeTier.setFeeType(FeeType.SUBS.getCode());
				lastFeeTier.setBaseType((short) 0);
				// The open-ended last tier has both bounds equal to the largest row bound, and its
				// flag is Yes.
				lastFeeTier.setUpperBoundAmount(upperSubs);
				lastFeeTier.setLowerBoundAmount(upperSubs);
				lastFeeTier.setUpperBoundPeriod(0L);
				lastFeeTier.setLowerBoundPeriod(0L);
				
				// The sequence continues after the last row; with no rows the last tier gets 1.
				if(feeTier != null){
					lastFeeTier.setSeq(feeTier.getSeq() + 1);
				} else {
					lastFeeTier.setSeq(new Long(1));
				}
				
				listFeeTiers.add(lastFeeTier);
			}
			
			/*grid subs special fee*/
			List<Row> subsSpecialFeeRows = grdSubsSpecialFee.getRows().getChildren();
			List<FeeTier> argSubsSpecialFeeTiers = new ArrayList<FeeTier>();
			FeeTier specFeeTier = null;
			
			BigDecimal specTemp = new BigDecimal(0);
			int seqSubsSpec = 1;
			for (Row row : subsSpecialFeeRows) {
				specFeeTier = new FeeTier();
				Decimalbox txtAmount = (Decimalbox) row.getChildren().get(0);
				Decimalbox txtPercentage = (Decimalbox) row.getChildren().get(1);
				Decimalbox txtFeeAmount = (Decimalbox) row.getChildren().get(2);

				specFeeTier.setFeeTierId(UUID.randomUUID());
				// With no special type chosen the add button stays disabled, so the grid is empty.
				// Any tier built then gets a null calculation type with a zero rate and amount.
				if (rgrSubscriptionSpecialFeeType.getSelectedItem() != null) {
					specFeeTier.setCalculationType(Short.valueOf(rgrSubscriptionSpecialFeeType.getSelectedItem().getValue()));
				}
				if (specFeeTier.getCalculationType() != null) {
					if (specFeeTier.getCalculationType().shortValue()==FeeCalculationType.PERCENTAGE.getCode()){
						specFeeTier.setFeeRate(txtPercentage.getValue().divide(multiplicand));							
						specFeeTier.setFeeAmount(BigDecimal.ZERO); 
					}
					else if (specFeeTier.getCalculationType().shortValue()==FeeCalculationType.AMOUNT.getCode()){
						specFeeTier.setFeeAmount(txtFeeAmount.getValue());							
						specFeeTier.setFeeRate(BigDecimal.ZERO); 
					}					
				} else {
					specFeeTier.setFeeAmount(BigDecimal.ZERO); 
					specFeeTier.setFeeRate(BigDecimal.ZERO); 
				}				
				
				specFeeTier.setLastTierFlag(BooleanStatus.No.getCode());
				specFeeTier.setFeeType(FeeType.SUBS_SPECIAL.getCode());
				specFeeTier.setBaseType((short) 0);
				// The special tiers chain their amount bounds the same way as the subscription
				// tiers, starting from 0.
				specFeeTier.setUpperBoundAmount(txtAmount.getValue());
				specFeeTier.setLowerBoundAmount(specTemp);
				specTemp = txtAmount.getValue();
				specFeeTier.setUpperBoundPeriod(0L);
				specFeeTier.setLowerBoundPeriod(0L);
				specFeeTier.setSeq(new Long(seqSubsSpec++));
				
				listFeeTiers.add(specFeeTier);
				argSubsSpecialFeeTiers.add(specFeeTier);
			}
			
			// The special last tier follows the same rule: both bounds are upperSubsSpecial, and
			// the sequence follows the last row or is 1.
			if(!txtAmountFooterLastTierSubsSpecial.getValue().isEmpty()){			
				FeeTier lastSpecFeeTier = new FeeTier();
				lastSpecFeeTier.setFeeTierId(UUID.randomUUID());
				if (rgrSubscriptionSpecialFeeType.getSelectedItem() != null) {
					lastSpecFeeTier.setCalculationType(Short.valueOf(rgrSubscriptionSpecialFeeType.getSelectedItem().getValue()));
				}
				if (lastSpecFeeTier.getCalculationType() != null) {
					if (lastSpecFeeTier.getCalculationType().shortValue()==FeeCalculationType.PERCENTAGE.getCode()){
						lastSpecFeeTier.setFeeRate(txtFooterLastTierSubsSpecial.getValue().divide(multiplicand));							
						lastSpecFeeTier.setFeeAmount(BigDecimal.ZERO); 
					}
					else if (lastSpecFeeTier.getCalculationType().shortValue()==FeeCalculationType.AMOUNT.getCode()){
						lastSpecFeeTier.setFeeAmount(txtFooterLastTierSubsSpecialAmount.getValue());							
						lastSpecFeeTier.setFeeRate(BigDecimal.ZERO); 
					}					
				} else {
					lastSpecFeeTier.setFeeAmount(BigDecimal.ZERO); 
					lastSpecFeeTier.setFeeRate(BigDecimal.ZERO); 
				}
				
				lastSpecFeeTier.setLastTierFlag(BooleanStatus.Yes.getCode());
				lastSpecFeeTier.setFeeType(FeeType.SUBS_SPECIAL.getCode());
				lastSpecFeeTier.setBaseType((short) 0);
				lastSpecFeeTier.setUpperBoundAmount(upperSubsSpecial);
				lastSpecFeeTier.setLowerBoundAmount(upperSubsSpecial);
				lastSpecFeeTier.setUpperBoundPeriod(0L);
				lastSpecFeeTier.setLowerBoundPeriod(0L);
				
				if(specFeeTier != null){
					lastSpecFeeTier.setSeq(specFeeTier.getSeq() + 1);
				} else {
					lastSpecFeeTier.setSeq(new Long(1));
				}
				
				listFeeTiers.add(lastSpecFeeTier);
			}
			
			/*grid subs rsp*/
			List<Row> subsRspFeeRows = grdSubsRspFee.getRows().getChildren();
			List<FeeTier> argSubsRspFeeTiers = new ArrayList<FeeTier>();
			FeeTier rspFeeTier = null;
			
			BigDecimal rspTemp = new BigDecimal(0);
			int seqSubsRsp = 1;
			for (Row row : subsRspFeeRows) {
				rspFeeTier = new FeeTier();
				Decimalbox txtAmount = (Decimalbox) row.getChildren().get(0);
				Decimalbox txtPercentage = (Decimalbox) row.getChildren().get(1);
				Decimalbox txtFeeAmount = (Decimalbox) row.getChildren().get(2);
				
				rspFeeTier.setFeeTierId(UUID.randomUUID());
				// RSP tiers carry no fee tax. Only the rate or the amount is set, and the other
				// field keeps whatever FeeTier starts with.
				rspFeeTier.setCalculationType(Short.valueOf(rgrSubscriptionRspFeeType.getSelectedItem().getValue()));
				
				if (rspFeeTier.getCalculationType().shortValue()==FeeCalculationType.PERCENTAGE.getCode()){
					rspFeeTier.setFeeRate(txtPercentage.getValue().divide(multiplicand));
				}
				else if (rspFeeTier.getCalculationType().shortValue()==FeeCalculationType.AMOUNT.getCode()){
					rspFeeTier.setFeeAmount(txtFeeAmount.getValue());							
				}				
				
				rspFeeTier.setLastTierFlag(BooleanStatus.No.getCode());
				rspFeeTier.setFeeType(FeeType.SUBSRSP.getCode());
				rspFeeTier.setBaseType((short) 0);
				rspFeeTier.setUpperBoundAmount(txtAmount.getValue());
				rspFeeTier.setLowerBoundAmount(rspTemp);
				rspTemp = txtAmount.getValue();
				rspFeeTier.setUpperBoundPeriod(0L);
				rspFeeTier.setLowerBoundPeriod(0L);
				rspFeeTier.setSeq(new Long(seqSubsRsp++));
				
				listFeeTiers.add(rspFeeTier);
				argSubsRspFeeTiers.add(rspFeeTier);
			}
		
			// The last RSP tier takes its rate or amount from the RSP footer boxes, and both of
			// its bounds are upperSubsRsp.
			if(!txtAmountFooterLastTierSubsRsp.getValue().isEmpty()){
				FeeTier lastFeeTier = new FeeTier();
				lastFeeTier.setFeeTierId(UUID.randomUUID());
				lastFeeTier.setCalculationType(Short.valueOf(rgrSubscriptionRspFeeType.getSelectedItem().getValue()));
				
				if (lastFeeTier.getCalculationType().shortValue()==FeeCalculationType.PERCENTAGE.getCode()){
					lastFeeTier.setFeeRate(txtFooterLastTierSubsRsp.getValue().divide(multiplicand));									
				}
				else if (lastFeeTier.getCalculationType().shortValue()==FeeCalculationType.AMOUNT.getCode()){
					lastFeeTier.setFeeAmount(txtFooterLastTierSubsRspAmount.getValue());							
				}				
				
				lastFeeTier.setLastTierFlag(BooleanStatus.Yes.getCode());
				lastFeeTier.setFeeType(FeeType.SUBSRSP.getCode());
				lastFeeTier.setBaseType((short) 0);
				lastFeeTier.setUpperBoundAmount(upperSubsRsp);
				lastFeeTier.setLowerBoundAmount(upperSubsRsp);
				lastFeeTier.setUpperBoundPeriod(0L);
				lastFeeTier.setLowerBoundPeriod(0L);
				
				if(rspFeeTier != null){
					lastFeeTier.setSeq(rspFeeTier.getSeq() + 1);
				} else {
					lastFeeTier.setSeq(new Long(1));
				}
				
				listFeeTiers.add(lastFeeTier);
			}	
			
			/*grid redemption fee*/
			Long periodRedTemp = new Long(0);
			List<Row> redFeeRows = grdRedFee.getRows().getChildren();
			List<FeeTier> argRedFeeTiers = new ArrayList<FeeTier>();
			FeeTier feeTierRed = null;
			int seqRed = 1;
			for (Row row : redFeeRows) {
				feeTierRed = new FeeTier();
				Intbox txtPeriode = (Intbox) row.getChildren().get(0);
				Decimalbox txtPercentage = (Decimalbox) row.getChildren().get(1);
				Decimalbox txtFeeAmount = (Decimalbox) row.getChildren().get(2);

				
				feeTierRed.setFeeTierId(UUID.randomUUID());
				feeTierRed.setCalculationType(Short.valueOf(rgrRedemptionFeeType.getSelectedItem().getValue()));
				feeTierRed.setFeeTax(txtRedemptionFeeTax.getValue());

				if (feeTierRed.getCalculationType().shortValue()==FeeCalculationType.PERCENTAGE.getCode()){
					feeTierRed.setFeeRate(txtPercentage.getValue().divide(multiplicand));							
					feeTierRed.setFeeAmount(BigDecimal.ZERO); 
				}
				else if (feeTierRed.getCalculationType().shortValue()==FeeCalculationType.AMOUNT.getCode()){
					feeTierRed.setFeeAmount(txtFeeAmount.getValue());							
					feeTierRed.setFeeRate(BigDecimal.ZERO); 
				}					
				
				feeTierRed.setLastTierFlag(BooleanStatus.No.getCode());
				feeTierRed.setFeeType(FeeType.REDM.getCode());
				feeTierRed.setBaseType((short) -1);
				// The Intbox value is unboxed into a Long. doValidate has required every period
				// box to be filled.
				feeTierRed.setUpperBoundPeriod(new Long(txtPeriode.getValue()));
				feeTierRed.setLowerBoundPeriod(periodRedTemp);
				periodRedTemp = new Long(txtPeriode.getValue());
				feeTierRed.setUpperBoundAmount(new BigDecimal(0));
				feeTierRed.setLowerBoundAmount(new BigDecimal(0));
				feeTierRed.setSeq(new Long(seqRed++));
				
				listFeeTiers.add(feeTierRed);
				argRedFeeTiers.add(feeTierRed);
			}
			// The last redemption tier is bounded by upperReds at both ends and carries the
			// redemption fee tax.
			if(!txtPeriodFooterLastTierRed.getValue().isEmpty()){
				FeeTier lastFeeTier = new FeeTier();
				lastFeeTier.setFeeTierId(UUID.randomUUID());
				lastFeeTier.setCalculationType(Short.valueOf(rgrRedemptionFeeType.getSelectedItem().getValue()));
				lastFeeTier.setFeeTax(txtRedemptionFeeTax.getValue());
				
				if (lastFeeTier.getCalculationType().shortValue()==FeeCalculationType.PERCENTAGE.getCode()){
					lastFeeTier.setFeeRate(txtFooterLastTierRed.getValue().divide(multiplicand));							
					lastFeeTier.setFeeAmount(BigDecimal.ZERO);
				}
				else if (lastFeeTier.getCalculationType().shortValue()==FeeCalculationType.AMOUNT.getCode()){
					lastFeeTier.setFeeAmount(txtFooterLastTierRedAmount.getValue());							
					lastFeeTier.setFeeRate(BigDecimal.ZERO); 
				}	
				
				lastFeeTier.setLastTierFlag(BooleanStatus.Yes.getCode());
				lastFeeTier.setFeeType(FeeType.REDM.getCode());
				lastFeeTier.setBaseType((short) -1);
				lastFeeTier.setUpperBoundPeriod(upperReds);
				lastFeeTier.setLowerBoundPeriod(upperReds);
				lastFeeTier.setUpperBoundAmount(new BigDecimal(0));
				lastFeeTier.setLowerBoundAmount(new BigDecimal(0));
				if(feeTierRed != null){
					lastFeeTier.setSeq(feeTierRed.getSeq() + 1);
				} else {
					lastFeeTier.setSeq(new Long(1));
				}
				
				listFeeTiers.add(lastFeeTier);
			}
			
			/*grid redemption special fee*/
			BigDecimal redSpecialTemp = new BigDecimal(0);
			List<Row> redSpecialFeeRows = grdRedSpecialFee.getRows().getChildren();
			List<FeeTier> argRedSpecialFeeTiers = new ArrayList<FeeTier>();
			FeeTier feeTierRedSpecial = null;
			int seqRedSpec = 1;
			for (Row row : redSpecialFeeRows) {
				feeTierRedSpecial = new FeeTier();
				Decimalbox txtAmount = (Decimalbox) row.getChildren().get(0);
				Decimalbox txtPercentage = (Decimalbox) row.getChildren().get(1);
				Decimalbox txtFeeAmount = (Decimalbox) row.getChildren().get(2);
				
				feeTierRedSpecial.setFeeTierId(UUID.randomUUID());
				// A missing special type leaves the calculation type null, and the else branch
				// then writes a zero rate and amount.
				if (rgrRedemptionSpecialFeeType.getSelectedItem() != null) {
					feeTierRedSpecial.setCalculationType(Short.valueOf(rgrRedemptionSpecialFeeType.getSelectedItem().getValue()));
				}
				
				if (feeTierRedSpecial.getCalculationType() != null) {
					if (feeTierRedSpecial.getCalculationType().shortValue()==FeeCalculationType.PERCENTAGE.getCode()){
						feeTierRedSpecial.setFeeRate(txtPercentage.getValue().divide(multiplicand));							
						feeTierRedSpecial.setFeeAmount(BigDecimal.ZERO); 
					}
					else if (feeTierRedSpecial.getCalculationType().shortValue()==FeeCalculationType.AMOUNT.getCode()){
						feeTierRedSpecial.setFeeAmount(txtFeeAmount.getValue());							
						feeTierRedSpecial.setFeeRate(BigDecimal.ZERO); 
					}					
				} else {
					feeTierRedSpecial.setFeeAmount(BigDecimal.ZERO); 
					feeTierRedSpecial.setFeeRate(BigDecimal.ZERO);
				}				
								
				feeTierRedSpecial.setLastTierFlag(BooleanStatus.No.getCode());
				feeTierRedSpecial.setFeeType(FeeType.REDM_SPECIAL.getCode());
				feeTierRedSpecial.setBaseType((short) -1);
				feeTierRedSpecial.setUpperBoundPeriod(0L);
				feeTierRedSpecial.setLowerBoundPeriod(0L);
				feeTierRedSpecial.setUpperBoundAmount(txtAmount.getValue());
				feeTierRedSpecial.setLowerBoundAmount(redSpecialTemp);
				redSpecialTemp = txtAmount.getValue(); 
				
				feeTierRedSpecial.setSeq(new Long(seqRedSpec++));
				
				listFeeTiers.add(feeTierRedSpecial);
				argRedSpecialFeeTiers.add(feeTierRedSpecial);
			}
			// Its last tier uses upperRedsSpecial for both bounds, and the sequence follows the
			// last row or starts at 1.
			if(!txtAmountFooterLastTierRedSpecial.getValue().isEmpty()){
				FeeTier lastFeeTier = new FeeTier();
				lastFeeTier.setFeeTierId(UUID.randomUUID());
				if (rgrRedemptionSpecialFeeType.getSelectedItem() != null) {
					lastFeeTier.setCalculationType(Short.valueOf(rgrRedemptionSpecialFeeType.getSelectedItem().getValue()));
				}
				if (lastFeeTier.getCalculationType() != null) {
					if (lastFeeTier.getCalculationType().shortValue()==FeeCalculationType.PERCENTAGE.getCode()){
						lastFeeTier.setFeeRate(txtFooterLastTierRedSpecial.getValue().divide(multiplicand));							
						lastFeeTier.setFeeAmount(BigDecimal.ZERO);
					}
					else if (lastFeeTier.getCalculationType().shortValue()==FeeCalculationType.AMOUNT.getCode()){
						lastFeeTier.setFeeAmount(txtFooterLastTierRedSpecialAmount.getValue());							
						lastFeeTier.setFeeRate(BigDecimal.ZERO); 
					}					
				} else {
					lastFeeTier.setFeeAmount(BigDecimal.ZERO); 
					lastFeeTier.setFeeRate(BigDecimal.ZERO);
				}				
								
				lastFeeTier.setLastTierFlag(BooleanStatus.Yes.getCode());
				lastFeeTier.setFeeType(FeeType.REDM_SPECIAL.getCode());
				lastFeeTier.setBaseType((short) -1);
				lastFeeTier.setUpperBoundPeriod(0L);
				lastFeeTier.setLowerBoundPeriod(0L);
				lastFeeTier.setUpperBoundAmount(upperRedsSpecial);
				lastFeeTier.setLowerBoundAmount(upperRedsSpecial);
				
				if(feeTierRedSpecial != null){
					lastFeeTier.setSeq(feeTierRedSpecial.getSeq() + 1);
				} else {
					lastFeeTier.setSeq(new Long(1));
				}
				
				listFeeTiers.add(lastFeeTier);
			}
			
			/*grid switching fee*/
			Long periodSwitchTemp = new Long(0);
			List<Row> redSwitchRows = grdSwitchFee.getRows().getChildren();
			List<FeeTier> argSwitchFeeTiers = new ArrayList<FeeTier>();
			FeeTier feeTierSwitch = null;
			int seqSwitch = 1;
			for (Row row : redSwitchRows) {
				feeTierSwitch = new FeeTier();
				Intbox txtPeriode = (Intbox) row.getChildren().get(0);
				Decimalbox txtPercentage = (Decimalbox) row.getChildren().get(1);
				Decimalbox txtFeeAmount = (Decimalbox) row.getChildren().get(2);

				feeTierSwitch.setFeeTierId(UUID.randomUUID());
				feeTierSwitch.setCalculationType(Short.valueOf(rgrSwitchingFeeType.getSelectedItem().getValue()));
				feeTierSwitch.setFeeTax(txtSwitchingFeeTax.getValue());

				if (feeTierSwitch.getCalculationType().shortValue()==FeeCalculationType.PERCENTAGE.getCode()){
					feeTierSwitch.setFeeRate(txtPercentage.getValue().divide(multiplicand));							
					feeTierSwitch.setFeeAmount(BigDecimal.ZERO); 
				}
				else if (feeTierSwitch.getCalculationType().shortValue()==FeeCalculationType.AMOUNT.getCode()){
					feeTierSwitch.setFeeAmount(txtFeeAmount.getValue());							
					feeTierSwitch.setFeeRate(BigDecimal.ZERO); 
				}					
				
				feeTierSwitch.setLastTierFlag(BooleanStatus.No.getCode());
				feeTierSwitch.setFeeType(FeeType.SWITCH.getCode());
				feeTierSwitch.setBaseType((short) -1);
				// The chain carries each period forward, so periods 30 and 60 give tiers 0–30 and
				// 30–60.
				feeTierSwitch.setUpperBoundPeriod(new Long(txtPeriode.getValue()));
				feeTierSwitch.setLowerBoundPeriod(periodSwitchTemp);
				feeTierSwitch.setUpperBoundAmount(new BigDecimal(0));
				feeTierSwitch.setLowerBoundAmount(new BigDecimal(0));
				periodSwitchTemp = new Long(txtPeriode.getValue());
				feeTierSwitch.setSeq(new Long(seqSwitch++));
				
				listFeeTiers.add(feeTierSwitch);
				argSwitchFeeTiers.add(feeTierSwitch);
			}
			
			// The last switching tier uses upperSwi for both period bounds.
			if(!txtPeriodFooterLastTierSwitch.getValue().isEmpty()){
				FeeTier lastFeeTier = new FeeTier();
				lastFeeTier.setFeeTierId(UUID.randomUUID());
				lastFeeTier.setCalculationType(Short.valueOf(rgrSwitchingFeeType.getSelectedItem().getValue()));
				lastFeeTier.setFeeTax(txtSwitchingFeeTax.getValue());
				
				if (lastFeeTier.getCalculationType().shortValue()==FeeCalculationType.PERCENTAGE.getCode()){
					lastFeeTier.setFeeRate(txtFooterLastTierSwitch.getValue().divide(multiplicand));							
					lastFeeTier.setFeeAmount(BigDecimal.ZERO);
				}
				else if (lastFeeTier.getCalculationType().shortValue()==FeeCalculationType.AMOUNT.getCode()){
					lastFeeTier.setFeeAmount(txtFooterLastTierSwitchAmount.getValue());							
					lastFeeTier.setFeeRate(BigDecimal.ZERO); 
				}	
				
				lastFeeTier.setLastTierFlag(BooleanStatus.Yes.getCode());
				lastFeeTier.setFeeType(FeeType.SWITCH.getCode());
				lastFeeTier.setBaseType((short) -1);
				lastFeeTier.setUpperBoundPeriod(upperSwi);
				lastFeeTier.setLowerBoundPeriod(upperSwi);
				lastFeeTier.setUpperBoundAmount(new BigDecimal(0));
				lastFeeTier.setLowerBoundAmount(new BigDecimal(0));
				if(feeTierSwitch != null){
					lastFeeTier.setSeq(feeTierSwitch.getSeq() + 1);
				} else {
					lastFeeTier.setSeq(new Long(1));
				}
				
				listFeeTiers.add(lastFeeTier);
			}
			
			
			/*grid switching special fee*/
			BigDecimal switchSpecialTemp = new BigDecimal(0);
			List<Row> redSwitchSpecialRows = grdSwitchSpecialFee.getRows().getChildren();
			List<FeeTier> argSwitchSpecialFeeTiers = new ArrayList<FeeTier>();
			FeeTier feeTierSwitchSpecial = null;
			int seqSwitchSpecial = 1;
			for (Row row : redSwitchSpecialRows) {
				feeTierSwitchSpecial = new FeeTier();
				Decimalbox txtAmount = (Decimalbox) row.getChildren().get(0);
				Decimalbox txtPercentage = (Decimalbox) row.getChildren().get(1);
				Decimalbox txtFeeAmount = (Decimalbox) row.getChildren().get(2);
				
				feeTierSwitchSpecial.setFeeTierId(UUID.randomUUID());
				if (rgrSwitchingSpecialFeeType.getSelectedItem() != null) {
					feeTierSwitchSpecial.setCalculationType(Short.valueOf(rgrSwitchingSpecialFeeType.getSelectedItem().getValue()));
				}
				
				if (feeTierSwitchSpecial.getCalculationType() != null) {
					if (feeTierSwitchSpecial.getCalculationType().shortValue()==FeeCalculationType.PERCENTAGE.getCode()){
						feeTierSwitchSpecial.setFeeRate(txtPercentage.getValue().divide(multiplicand));							
						feeTierSwitchSpecial.setFeeAmount(BigDecimal.ZERO); 
					}
					else if (feeTierSwitchSpecial.getCalculationType().shortValue()==FeeCalculationType.AMOUNT.getCode()){
						feeTierSwitchSpecial.setFeeAmount(txtFeeAmount.getValue());							
						feeTierSwitchSpecial.setFeeRate(BigDecimal.ZERO); 
					}				
				} else {
					feeTierSwitchSpecial.setFeeAmount(BigDecimal.ZERO); 
					feeTierSwitchSpecial.setFeeRate(BigDecimal.ZERO);
				}				
				
				feeTierSwitchSpecial.setLastTierFlag(BooleanStatus.No.getCode());
				feeTierSwitchSpecial.setFeeType(FeeType.SWITCH_SPECIAL.getCode());
				feeTierSwitchSpecial.setBaseType((short) -1);
				feeTierSwitchSpecial.setUpperBoundAmount(txtAmount.getValue());
				feeTierSwitchSpecial.setLowerBoundAmount(switchSpecialTemp);
				switchSpecialTemp = txtAmount.getValue();
				feeTierSwitchSpecial.setUpperBoundPeriod(0L);
				feeTierSwitchSpecial.setLowerBoundPeriod(0L);
				feeTierSwitchSpecial.setSeq(new Long(seqSwitchSpecial++));
				
				listFeeTiers.add(feeTierSwitchSpecial);
				argSwitchSpecialFeeTiers.add(feeTierSwitchSpecial);
			}
			
			// The last switching special tier uses upperSwiSpecial for both bounds.
			if(!txtAmountFooterLastTierSwitchSpecial.getValue().isEmpty()){
				FeeTier lastFeeTier = new FeeTier();
				lastFeeTier.setFeeTierId(UUID.randomUUID());
				if (rgrSwitchingSpecialFeeType.getSelectedItem() != null) {
					lastFeeTier.setCalculationType(Short.valueOf(rgrSwitchingSpecialFeeType.getSelectedItem().getValue()));
				}
				if (lastFeeTier.getCalculationType() != null) {
					if (lastFeeTier.getCalculationType().shortValue()==FeeCalculationType.PERCENTAGE.getCode()){
						lastFeeTier.setFeeRate(txtFooterLastTierSwitchSpecial.getValue().divide(multiplicand));							
						lastFeeTier.setFeeAmount(BigDecimal.ZERO);
					}
					else if (lastFeeTier.getCalculationType().shortValue()==FeeCalculationType.AMOUNT.getCode()){
						lastFeeTier.setFeeAmount(txtFooterLastTierSwitchSpecialAmount.getValue());							
						lastFeeTier.setFeeRate(BigDecimal.ZERO); 
					}	
				} else {
					lastFeeTier.setFeeAmount(BigDecimal.ZERO); 
					lastFeeTier.setFeeRate(BigDecimal.ZERO);
				}
				
				lastFeeTier.setLastTierFlag(BooleanStatus.Yes.getCode());
				lastFeeTier.setFeeType(FeeType.SWITCH_SPECIAL.getCode());
				lastFeeTier.setBaseType((short) -1);
				lastFeeTier.setUpperBoundAmount(upperSwiSpecial);
				lastFeeTier.setLowerBoundAmount(upperSwiSpecial);
				lastFeeTier.setUpperBoundPeriod(0L);
				lastFeeTier.setLowerBoundPeriod(0L);

				if(feeTierSwitchSpecial != null){
					lastFeeTier.setSeq(feeTierSwitchSpecial.getSeq() + 1);
				} else {
					lastFeeTier.setSeq(new Long(1));
				}
				
				listFeeTiers.add(lastFeeTier);
			}
			
			/*grid management fee*/
			List<Row> redManagRows = grdManagFee.getRows().getChildren();
			List<FeeTier> argManagFeeTiers = new ArrayList<FeeTier>();
			FeeTier feeTierManag = null;
			BigDecimal tempManage = new BigDecimal(0);			
			int seqManag = 1;
			for (Row row : redManagRows) {
				feeTierManag = new FeeTier();
				Decimalbox txtPeriode = (Decimalbox) row.getChildren().get(0);
				Decimalbox txtPercentage = (Decimalbox) row.getChildren().get(1);
				Decimalbox txtFeeAmount = (Decimalbox) row.getChildren().get(2);

				feeTierManag.setFeeTierId(UUID.randomUUID());
				feeTierManag.setCalculationType(Short.valueOf(rgrManagFeeType.getSelectedItem().getValue()));

				if (feeTierManag.getCalculationType().shortValue()==FeeCalculationType.PERCENTAGE.getCode()){
					feeTierManag.setFeeRate(txtPercentage.getValue().divide(multiplicand));							
					feeTierManag.setFeeAmount(BigDecimal.ZERO); 
				}
				else if (feeTierManag.getCalculationType().shortValue()==FeeCalculationType.AMOUNT.getCode()){
					feeTierManag.setFeeAmount(txtFeeAmount.getValue());							
					feeTierManag.setFeeRate(BigDecimal.ZERO); 
				}					
				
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
				argManagFeeTiers.add(feeTierManag);
			}
			
			// The last management tier uses upperManage for both amount bounds.
			if(!txtPeriodFooterLastTierManag.getValue().isEmpty()){
				FeeTier lastFeeTier = new FeeTier();
				lastFeeTier.setFeeTierId(UUID.randomUUID());
				lastFeeTier.setCalculationType(Short.valueOf(rgrManagFeeType.getSelectedItem().getValue()));
				
				if (lastFeeTier.getCalculationType().shortValue()==FeeCalculationType.PERCENTAGE.getCode()){
					lastFeeTier.setFeeRate(txtFooterLastTierManag.getValue().divide(multiplicand));							
					lastFeeTier.setFeeAmount(BigDecimal.ZERO);
				}
				else if (lastFeeTier.getCalculationType().shortValue()==FeeCalculationType.AMOUNT.getCode()){
					lastFeeTier.setFeeAmount(txtFooterLastTierManagAmount.getValue());							
					lastFeeTier.setFeeRate(BigDecimal.ZERO); 
				}	
				
				lastFeeTier.setLastTierFlag(BooleanStatus.Yes.getCode());
				lastFeeTier.setFeeType(FeeType.MGMT.getCode());
				lastFeeTier.setBaseType((short) -1);
				lastFeeTier.setUpperBoundAmount(upperManage);
				lastFeeTier.setLowerBoundAmount(upperManage);
				lastFeeTier.setUpperBoundPeriod(0L);
				lastFeeTier.setLowerBoundPeriod(0L);

				// With no management rows the last tier gets sequence 0 rather than 1.
				if(feeTierManag != null){
					lastFeeTier.setSeq(feeTierManag.getSeq() + 1);
				} else {
					lastFeeTier.setSeq(0L); 
					}
				
				listFeeTiers.add(lastFeeTier);
			}
			
			// A single list holds every grid's tiers; the fee type on each tier says which grid it
			// came from.
			feeStructure.setFeeTiers(listFeeTiers);
			 // fs is the structure supplied by the caller. It is used only outside template mode.
			 FeeStructure fs = (FeeStructure)arg.get("feeStructure");
			 
			// Template mode passes the display strings from getArgs, the new structure and the row
			// tiers of each grid to the confirmation page, and leaves this window to navigateTo.
			if (isTemplate) {
				Map<String, Object> args = getArgs();
				args.put("feeStructure", feeStructure);
				args.put("subsFeeTier", argSubsFeeTiers);
				args.put("subsSpecialFeeTier", argSubsSpecialFeeTiers);
				args.put("subsRspFeeTier", argSubsRspFeeTiers);
				args.put("redFeeTier", argRedFeeTiers);
				args.put("redSpecialFeeTier", argRedSpecialFeeTiers);
				args.put("switchFeeTier", argSwitchFeeTiers);
				args.put("switchSpecialFeeTier", argSwitchSpecialFeeTiers);
				args.put("managFeeTier", argManagFeeTiers);
				navigateTo(ResourceHelper.getFoundationResource("zul.foundationFeeAndTaxUTCreateConfirm"), args, winUTProductFeeStructurePopup);
			} else {
			
				 // Spring's BeanUtils.copyProperties(source, target) copies the new structure's
				 // properties onto fs, updating the caller's own object in place. The same copy
				 // runs for CREATE, EDIT and RESUBMIT; for any other process name fs is left
				 // unchanged but still handed to the caller.
				 if(arg.get("processName").equals(ProcessName.CREATE)){
					 
					 BeanUtils.copyProperties(feeStructure, fs);
						
				 }else if(arg.get("processName").equals(ProcessName.EDIT)){

					 BeanUtils.copyProperties(feeStructure, fs);
					 
				 }else if(!arg.get("processName").equals(ProcessName.EDIT_EDIT)
						 && arg.get("processName").equals(ProcessName.RESUBMIT)){					
					BeanUtils.copyProperties(feeStructure, fs);
			}
			 // The caller is optional; if it is present it receives fs after the copy.
			 UTProductFeeStructurePopupCallerInterface caller = (UTProductFeeStructurePopupCallerInterface) arg.get("caller");
			 
			 if(caller != null){
				 caller.doAfterAddFeeStructure(fs);
			 }
			 // Closes the popup after the caller has been notified.
			 winUTProductFeeStructurePopup.onClose();
			}

		 }

	}

    /**
     * Builds display strings for the confirmation page. For each grid, index 0 (rate mode) shows
     * the footer rate with rateFormat and "-" for the amount, and any other index does the
     * reverse. The combos read here are required by doValidate, so their selected items are
     * expected to exist.
     */
    private Map<String, Object> getArgs() {
        Map<String, Object> args = new HashMap<>();
        args.put("feeStructureCode", txtFeeStructureCode.getValue());
        args.put("feeStructureName", txtFeeStructureName.getValue());
        args.put("calculationType", cmbCalculationType.getSelectedItem().getLabel());
        args.put("redemptionFeeChargeFrom", cmbRedemptionFeeChargeFrom.getSelectedItem().getLabel());

        // Passed on as text, so the confirmation page can use the same "-1" rule for the RSP
        // section.
        args.put("rspStandingInstructionValue", standingInstructionValue);

        //Subscription
        args.put("subsFeeCalculationType", rgrSubscriptionFeeType.getSelectedItem().getLabel());
        args.put("subsSpecialFeeCalculationType", rgrSubscriptionSpecialFeeType.getSelectedItem().getLabel());
        args.put("subsRspFeeCalculationType", rgrSubscriptionRspFeeType.getSelectedItem().getLabel());

        // The "> n" footer text is passed as shown, already formatted.
        args.put("amountFooterLastTierSubs", txtAmountFooterLastTierSubs.getValue());
        if (rgrSubscriptionFeeType.getSelectedIndex() == 0) {
            args.put("footerLastTierSubs", rateFormat.format(txtFooterLastTierSubs.getValue()));
            args.put("footerLastTierSubsAmount", "-");
        } else {
            args.put("footerLastTierSubs", "-");
            args.put("footerLastTierSubsAmount", nomFormat.format(txtFooterLastTierSubsAmount.getValue()));
        }

        args.put("amountFooterLastTierSubsSpecial", txtAmountFooterLastTierSubsSpecial.getValue());
        if (rgrSubscriptionSpecialFeeType.getSelectedIndex() == 0) {
            args.put("footerLastTierSubsSpecial", rateFormat.format(txtFooterLastTierSubsSpecial.getValue()));
            args.put("footerLastTierSubsSpecialAmount", "-");
        } else {
            args.put("footerLastTierSubsSpecial", "-");
            args.put("footerLastTierSubsSpecialAmount", nomFormat.format(txtFooterLastTierSubsSpecialAmount.getValue()));
        }

        if (rgrSubscriptionRspFeeType.getSelectedIndex() == 0) {
            args.put("footerLastTierSubsRsp", rateFormat.format(txtFooterLastTierSubsRsp.getValue()));
            args.put("footerLastTierSubsRspAmount", "-");
        } else {
            args.put("footerLastTierSubsRsp", "-");
            args.put("footerLastTierSubsRspAmount", nomFormat.format(txtFooterLastTierSubsRspAmount.getValue()));
        }

        // Tax rates are shown as the typed percentages, not divided by 100.
        args.put("subscriptionFeeTax", rateFormat.format(txtSubscriptionFeeTax.getValue()));
        args.put("redemptionFeeTax", rateFormat.format(txtRedemptionFeeTax.getValue()));
        args.put("switchingFeeTax", rateFormat.format(txtSwitchingFeeTax.getValue()));

        //Redemption
        args.put("redFeeCalculationType", rgrRedemptionFeeType.getSelectedItem().getLabel());

        args.put("periodFooterLastTierRed", txtPeriodFooterLastTierRed.getValue());
        if (rgrRedemptionFeeType.getSelectedIndex() == 0) {
            args.put("footerLastTierRed", rateFormat.format(txtFooterLastTierRed.getValue()));
            args.put("footerLastTierRedAmount", "-");
        } else {
            args.put("footerLastTierRed", "-");
            args.put("footerLastTierRedAmount", nomFormat.format(txtFooterLastTierRedAmount.getValue()));
        }

        args.put("redSpecialFeeCalculationType", rgrRedemptionSpecialFeeType.getSelectedItem().getLabel());
        args.put("amountFooterLastTierRedSpecial", txtAmountFooterLastTierRedSpecial.getValue());
        if (rgrRedemptionSpecialFeeType.getSelectedIndex() == 0) {
            args.put("footerLastTierRedSpecial", rateFormat.format(txtFooterLastTierRedSpecial.getValue()));
            args.put("footerLastTierRedSpecialAmount", "-");
        } else {
            args.put("footerLastTierRedSpecial", "-");
            args.put("footerLastTierRedSpecialAmount", nomFormat.format(txtFooterLastTierRedSpecialAmount.getValue()));
        }

        //Switching
        args.put("switchFeeCalculationType", rgrSwitchingFeeType.getSelectedItem().getLabel());

        args.put("periodFooterLastTierSwitch", txtPeriodFooterLastTierSwitch.getValue());
        if (rgrSwitchingFeeType.getSelectedIndex() == 0) {
            args.put("footerLastTierSwitch", rateFormat.format(txtFooterLastTierSwitch.getValue()));
            args.put("footerLastTierSwitchAmount", "-");
        } else {
            args.put("footerLastTierSwitch", "-");
            args.put("footerLastTierSwitchAmount", nomFormat.format(txtFooterLastTierSwitchAmount.getValue()));
        }

        args.put("switchSpecialFeeCalculationType", rgrSwitchingSpecialFeeType.getSelectedItem().getLabel());
        args.put("amountFooterLastTierSwitchSpecial", txtAmountFooterLastTierSwitchSpecial.getValue());
        if (rgrSwitchingSpecialFeeType.getSelectedIndex() == 0) {
            args.put("footerLastTierSwitchSpecial", rateFormat.format(txtFooterLastTierSwitchSpecial.getValue()));
            args.put("footerLastTierSwitchSpecialAmount", "-");
        } else {
            args.put("footerLastTierSwitchSpecial", "-");
            args.put("footerLastTierSwitchSpecialAmount", nomFormat.format(txtFooterLastTierSwitchSpecialAmount.getValue()));
        }

        //Management

        args.put("frontEndLoadFee", rateFormat.format(txtFrontEndLoadFee.getValue()));
        args.put("sharingCalculation", cmbSharingCalculation.getSelectedItem().getLabel());
        args.put("trailingFeeMethod", cmbTrailingFeeMethod.getSelectedItem().getLabel());
        args.put("managementFee", rateFormat.format(txtManagementFee.getValue()));
        args.put("managFeeCalculationType", rgrManagFeeType.getSelectedItem().getLabel());

        args.put("periodFooterLastTierManag", txtPeriodFooterLastTierManag.getValue());
        if (rgrManagFeeType.getSelectedIndex() == 0) {
            args.put("footerLastTierManag", rateFormat.format(txtFooterLastTierManag.getValue()));
            args.put("footerLastTierManagAmount", "-");
        } else {
            args.put("footerLastTierManag", "-");
            args.put("footerLastTierManagAmount", nomFormat.format(txtFooterLastTierManagAmount.getValue()));
        }
        // Raw values rather than labels are passed for year basis and the three numeric date
        // settings.
        args.put("yearBasis", cmbYearBasis.getItemAtIndex(cmbYearBasis.getSelectedIndex()).getValue().toString());
        args.put("navDate", Integer.parseInt(cmbNavDate.getItemAtIndex(cmbNavDate.getSelectedIndex()).getValue().toString()));
        args.put("osUnitBalanceDate", Integer.parseInt(cmbOutstandingUnitBalance.getItemAtIndex(cmbOutstandingUnitBalance.getSelectedIndex()).getValue().toString()));
        args.put("osHolidayDate", Integer.parseInt(cmbOutstandingHoliday.getItemAtIndex(cmbOutstandingHoliday.getSelectedIndex()).getValue().toString()));

        // Same comma-joined date range text that onClick$btnOk stores on the structure.
        args.put("dateRange", modelListDateRange
                .stream()
                .map(object -> ((FeeStructureDateRange)object).getPeriodFormatValue())
                .collect(Collectors.joining(",")));
        return args;
    }


    /**
     * In template mode this returns to the parent's search window; otherwise the popup simply
     * closes.
     */
    public void onClick$btnCancel(Event event) {
        if (isTemplate) {
            this.backTo(parent.getWinSearch(), winUTProductFeeStructurePopup);
        } else {
            winUTProductFeeStructurePopup.onClose();
        }
    }
	
	/**
	 * Checks the whole form, shows the matching error labels and returns false if anything failed.
	 * It keeps checking after the first failure, so every problem is marked at once. The row
	 * checks find boxes by the ids the renderers assigned, so they need ids 0 through size-1 to
	 * exist.
	 */
	public boolean doValidate() {		
		// flag is the overall result. The next three record whether any row in any grid had an
		// empty bound, rate or amount, because those labels are shared by all grids.
		boolean flag = true;
		boolean flagAmount = true;
		boolean flagRate = true;
		boolean flagRateAmount = true;
		// isNegative and isInvalidMaxVal gather results from every grid and footer, so
		// errNegativeValue and errMaxAmount are set once at the end.
		boolean isNegative = false;
		boolean isInvalidMaxVal = false;		
		
		if(ComponentValidation.isEmptyTextbox(txtFeeStructureName, errFeeStructureNameEmpty)){
			flag =false;
		}
		
		if(ComponentValidation.isEmptyTextbox(txtFeeStructureCode, errFeeStructureCodeEmpty)){
			flag =false;
		}
		
		// Tax rates are percentages: an empty box fails, and otherwise the value must lie between
		// 0 and 100, with separate labels for too large and for negative.
		if(ComponentValidation.isEmptyDecimalbox(txtSubscriptionFeeTax, errSubscriptionFeeTax)){
			flag =false;
		} else {
			if(ComponentValidation.isInvalidMaxNumber(txtSubscriptionFeeTax, MAX_PERCENT_UNIT, errSubscriptionFeeTaxMaxAmount)){
				flag = false;
			}
			if(ComponentValidation.isInvalidMinNumber(txtSubscriptionFeeTax, BigDecimal.ZERO, errSubscriptionFeeTaxNegativeValue)){
				flag = false;
			}
		}
		
		if(ComponentValidation.isEmptyDecimalbox(txtRedemptionFeeTax, errRedemptionFeeTax)){
			flag =false;
		} else {
			if(ComponentValidation.isInvalidMaxNumber(txtRedemptionFeeTax, MAX_PERCENT_UNIT, errRedemptionFeeTaxMaxAmount)){
				flag = false;
			}
			if(ComponentValidation.isInvalidMinNumber(txtRedemptionFeeTax, BigDecimal.ZERO, errRedemptionFeeTaxNegativeValue)){
				flag = false;
			}
		}
		
		if(ComponentValidation.isEmptyDecimalbox(txtSwitchingFeeTax, errSwitchingFeeTax)){
			flag =false;
		} else {
			if(ComponentValidation.isInvalidMaxNumber(txtSwitchingFeeTax, MAX_PERCENT_UNIT, errSwitchingFeeTaxMaxAmount)){
				flag = false;
			}
			if(ComponentValidation.isInvalidMinNumber(txtSwitchingFeeTax, BigDecimal.ZERO, errSwitchingFeeTaxNegativeValue)){
				flag = false;
			}
		}
		
		// The effective-date rules apply only outside template mode, where the date row is visible
		// and the caller supplies the offering information.
		if(!isTemplate) {		
			
			// The cast unboxes an Integer argument; 1 and 0 choose which date the first fee must
			// match.
			int offeringPeriod = (int)  arg.get("offeringPeriod");
			Date issueDate = DateUtil.getDateOnly((Date) arg.get("issueDate"));
			Date startOfferingDate = DateUtil.getDateOnly((Date) arg.get("startOfferingDate"));			
			// Fee structures the caller already holds; an empty list means this is the first fee.
			List<FeeStructure> addedFees = (List<FeeStructure>) arg.get("modelListFeeStructure");
			Date inputtedDate = DateUtil.getDateOnly((dtbEffectiveDate.getValue()));
			
			// first fee must start on the issue / start offering date; later ones must not repeat an existing date
			if(ComponentValidation.isEmptyDatebox(dtbEffectiveDate, errEffectiveDateEmpty)){
				flag =false;
			} else if ((addedFees.size() == 0 & offeringPeriod == 1) && (issueDate != null)) {				
				errEffectiveDateInvalid.setVisible(false);
				
				// For the first fee with offering period 1, only an effective date equal to the
				// issue date passes.
				if(issueDate.compareTo(inputtedDate) != 0) {
					errEffectiveDateInvalid.setVisible(true);
					flag =false;
				}
			}  else if ((addedFees.size() == 0 & offeringPeriod == 0) && (startOfferingDate != null)) {
				errEffectiveDateInvalid.setVisible(false);
				
				// For the first fee with offering period 0, only the start offering date passes.
				if(startOfferingDate.compareTo(inputtedDate) != 0) {
					errEffectiveDateInvalid.setVisible(true);
					flag =false;
				}
			}  else {
				// Otherwise the date must differ from the effective date of every fee already
				// added; the loop stops at the first match with the label shown. This branch also
				// covers a first fee whose issue or start offering date is null, and then any date
				// passes.
				errEffectiveDateInvalid.setVisible(false);
				for (FeeStructure addedFee : addedFees) {
					if (addedFee.getEffectiveDate().compareTo(inputtedDate) == 0) {
						errEffectiveDateInvalid.setVisible(true);
						flag =false;
						break;
					} 	else 	errEffectiveDateInvalid.setVisible(false);
				}						
			}
		}
		
		if(ComponentValidation.isEmptyCombobox(cmbCalculationType, errCalculationEmpty)){
			flag =false;
		}
		
		if(ComponentValidation.isEmptyCombobox(cmbRedemptionFeeChargeFrom, errRedemptionFeeChargeFromEmpty)){
			flag =false;
		}
		
		// The front-end load fee uses one label for empty, negative and above-100 failures. Each
		// check rewrites the text, so the last failing check sets the message; for example, 150
		// ends with exceedMaxValue.
		if(ComponentValidation.isEmptyDecimalbox(txtFrontEndLoadFee, errFrontEndLoadFeeEmpty)){
			errFrontEndLoadFeeEmpty.setValue(this.emptyFeeError);
			flag =false;
		}
		if(txtFrontEndLoadFee.getValue() != null 
				&& ComponentValidation.isNegative(txtFrontEndLoadFee, errFrontEndLoadFeeEmpty)) {
			errFrontEndLoadFeeEmpty.setValue(this.negativeFeeError);
			flag =false;
		}	
		// The limit is multiplicand, so the fee may be at most 100 percent.
		if(txtFrontEndLoadFee.getValue() != null
			&& txtFrontEndLoadFee.getValue().compareTo(multiplicand) > 0) {
			errFrontEndLoadFeeEmpty.setValue(this.exceedMaxValue);
			flag =false;
		}		
		
		if(ComponentValidation.isEmptyCombobox(cmbSharingCalculation, errSharingCalculationEmpty)){
			errFrontEndLoadFeeEmpty.setValue(this.invalidFeeError);
			flag =false;
		}
		
		if(ComponentValidation.isEmptyCombobox(cmbTrailingFeeMethod, errTrailingFeeEmpty)){
			flag =false;
		}
		
		// For the management fee, empty and above-100 are exclusive branches; the negative check
		// after them may overwrite the message.
		if(ComponentValidation.isEmptyDecimalbox(txtManagementFee, errManagementFeeEmpty)){
			errManagementFeeEmpty.setValue(this.emptyFeeError);
			flag =false;
		} else if(txtManagementFee.getValue() != null
				&& txtManagementFee.getValue().compareTo(multiplicand) > 0) {
			errManagementFeeEmpty.setValue(this.exceedMaxValue);
			flag =false;
		}
		if(txtManagementFee.getValue() != null
				&& ComponentValidation.isNegative(txtManagementFee, errManagementFeeEmpty)) {
			errManagementFeeEmpty.setValue(this.negativeFeeError);
			flag =false;
		}
		
		if (ComponentValidation.isEmptyCombobox(cmbYearBasis, errYearBasisEmpty)) {
			flag = false;
		}
		
		if (ComponentValidation.isEmptyCombobox(cmbNavDate, errNavDateEmpty)) {
			flag = false;
		}
		
		// isValidDateRange shows its own labels for incomplete or overlapping months.
		if(!isValidDateRange()){
			flag = false;
		}
		
		if (ComponentValidation.isEmptyCombobox(cmbOutstandingUnitBalance, errOutstandingUnitBalanceEmpty)) {
			flag = false;
		}
		
		if (ComponentValidation.isEmptyCombobox(cmbOutstandingHoliday, errOutstandingHolidayEmpty)) {
			flag = false;
		}
		
		// Subscription rows: the bound box must be filled. In rate mode (index 0) the rate must be
		// filled and at most 100; otherwise the amount must be filled and at most MAX_AMOUNT_UNIT.
		// A visible ordering label also fails the form.
		for (int i = 0; i < modelListSubsFee.getSize(); i++) {
			Decimalbox dc1 = (Decimalbox) winUTProductFeeStructurePopup.
							getFellowIfAny("subsAmountId" + i);
			Decimalbox dc2 = (Decimalbox) winUTProductFeeStructurePopup.
							getFellowIfAny("subsRateId" + i);
			Decimalbox dc3 = (Decimalbox) winUTProductFeeStructurePopup.
			         		getFellowIfAny("subsRateIdAmount" + i);
			
		    if (dc1.getValue() == null) {
		    	errFeeAmountEmpty.setVisible(true);
		    	flag = false;
		    	flagAmount = false;
		    }
		    
		    if (rgrSubscriptionFeeType.getSelectedIndex() == 0) {
			    if (dc2.getValue() == null) {
			    	errFeeRateEmpty.setVisible(true);
			    	flag = false;
			    	flagRate = false;
			    }
			    
			    // Negative and over-limit results build up across rows instead of failing at once,
			    // so one shared label covers every grid.
			    isNegative = isNegative || ComponentValidation.isNegative(dc2);
			    isInvalidMaxVal = isInvalidMaxVal ||
			    		ComponentValidation.isInvalidMaxNumber(dc2, MAX_PERCENT_UNIT);
		    }  else {
		    	if (dc3.getValue() == null) {
			    	errFeeRateAmountEmpty.setVisible(true);
			    	flag = false;	
			    	flagRateAmount = false;
			    }
		    	
		    	isNegative = isNegative || ComponentValidation.isNegative(dc3);
			    isInvalidMaxVal = isInvalidMaxVal ||
			    		ComponentValidation.isInvalidMaxNumber(dc3, MAX_AMOUNT_UNIT);
		    }
		    
		    // An ordering label shown at render time or by validateSubscriptionFee blocks saving
		    // until the bounds are in order.
		    Label errLabel = (Label) winUTProductFeeStructurePopup.getFellowIfAny
		    			("errSubs_" + i);
		    if (errLabel.isVisible()) {
		    	flag = false;
		    }
		    
		    // The bound amount itself must be non-negative and within MAX_AMOUNT_UNIT.
		    isNegative = isNegative || ComponentValidation.isNegative(dc1);
		    isInvalidMaxVal = isInvalidMaxVal ||
		    		ComponentValidation.isInvalidMaxNumber(dc1, MAX_AMOUNT_UNIT);
		}

		// Special subscription rows follow the same rules. With no type chosen the selected index
		// is -1, which takes the amount branch.
		for (int i = 0; i < modelListSubsSpecialFee.getSize(); i++) {
			Decimalbox dc1 = (Decimalbox) winUTProductFeeStructurePopup
					.getFellowIfAny("subsSpecialAmountId" + i);
			Decimalbox dc2 = (Decimalbox) winUTProductFeeStructurePopup
					.getFellowIfAny("subsSpecialRateId" + i);
			Decimalbox dc3 = (Decimalbox) winUTProductFeeStructurePopup
			         		.getFellowIfAny("subsSpecialRateIdAmount" + i);
			if (dc1.getValue() == null) {
				errFeeAmountEmpty.setVisible(true);
				flag = false;
				flagAmount = false;
			}

			if (rgrSubscriptionSpecialFeeType.getSelectedIndex() == 0) {
				if (dc2.getValue() == null) {
					errFeeRateEmpty.setVisible(true);
					flag = false;
					flagRate = false;
				}
				
				isNegative = isNegative || ComponentValidation.isNegative(dc2);
			    isInvalidMaxVal = isInvalidMaxVal ||
			    		ComponentValidation.isInvalidMaxNumber(dc2, MAX_PERCENT_UNIT);
			} else {
				if (dc3.getValue() == null) {
					errFeeRateAmountEmpty.setVisible(true);
					flag = false;
					flagRateAmount = false;
				}
			    
				isNegative = isNegative || ComponentValidation.isNegative(dc3);
			    isInvalidMaxVal = isInvalidMaxVal ||
			    		ComponentValidation.isInvalidMaxNumber(dc3, MAX_AMOUNT_UNIT);
			}

			Label errLabel = (Label) winUTProductFeeStructurePopup
					.getFellowIfAny("errSubsSpecial_" + i);
			if (errLabel.isVisible()) {
				flag = false;
			}
			
			isNegative = isNegative || ComponentValidation.isNegative(dc1);
		    isInvalidMaxVal = isInvalidMaxVal ||
		    		ComponentValidation.isInvalidMaxNumber(dc1, MAX_AMOUNT_UNIT);
		}
		
		// RSP rows: same checks, with boxes found by the subsRsp ids.
		for (int i = 0; i < modelListSubsRspFee.getSize(); i++) {
			Decimalbox dc1 = (Decimalbox) winUTProductFeeStructurePopup
					.getFellowIfAny("subsRspAmountId" + i);
			Decimalbox dc2 = (Decimalbox) winUTProductFeeStructurePopup
					.getFellowIfAny("subsRspRateId" + i);
			Decimalbox dc3 = (Decimalbox) winUTProductFeeStructurePopup
			         		.getFellowIfAny("subsRspRateIdAmount" + i);
			if (dc1.getValue() == null) {
				errFeeAmountEmpty.setVisible(true);
				flag = false;
				flagAmount = false;
			}

			if (rgrSubscriptionRspFeeType.getSelectedIndex() == 0) {
				if (dc2.getValue() == null) {
					errFeeRateEmpty.setVisible(true);
					flag = false;
					flagRate = false;
				}
				
				isNegative = isNegative || ComponentValidation.isNegative(dc2);
			    isInvalidMaxVal = isInvalidMaxVal ||
			    		ComponentValidation.isInvalidMaxNumber(dc2, MAX_PERCENT_UNIT);
			} else {
				if (dc3.getValue() == null) {
					errFeeRateAmountEmpty.setVisible(true);
					flag = false;
					flagRateAmount  = false;
				}
						
				isNegative = isNegative || ComponentValidation.isNegative(dc3);
			    isInvalidMaxVal = isInvalidMaxVal ||
			    		ComponentValidation.isInvalidMaxNumber(dc3, MAX_AMOUNT_UNIT);
			}

			Label errLabel = (Label) winUTProductFeeStructurePopup
					.getFellowIfAny("errSubsRsp_" + i);
			if (errLabel.isVisible()) {
				flag = false;
			}

			isNegative = isNegative || ComponentValidation.isNegative(dc1);
		    isInvalidMaxVal = isInvalidMaxVal ||
		    		ComponentValidation.isInvalidMaxNumber(dc1, MAX_AMOUNT_UNIT);
		}
		
		// Redemption rows: the period box is an Intbox, so negatives are checked inline instead of
		// through ComponentValidation, and no maximum is applied to it.
		for (int i = 0; i < modelListRedFee.getSize(); i++) {
			Intbox dc1 = (Intbox) winUTProductFeeStructurePopup
					.getFellowIfAny("redPeriodId" + i);
			Decimalbox dc2 = (Decimalbox) winUTProductFeeStructurePopup
					.getFellowIfAny("redRateId" + i);
			Decimalbox dc3 = (Decimalbox) winUTProductFeeStructurePopup
			         		.getFellowIfAny("redRateIdAmount" + i);
			if (dc1.getValue() == null) {
				errFeeAmountEmpty.setVisible(true);
				flag = false;
				flagAmount = false;
			}

			if (rgrRedemptionFeeType.getSelectedIndex() == 0) {
				if (dc2.getValue() == null) {
					errFeeRateEmpty.setVisible(true);
					flag = false;
					flagRate = false;
				}
				
				isNegative = isNegative || ComponentValidation.isNegative(dc2);
			    isInvalidMaxVal = isInvalidMaxVal ||
			    		ComponentValidation.isInvalidMaxNumber(dc2, MAX_PERCENT_UNIT);
			} else {
				if (dc3.getValue() == null) {
					errFeeRateAmountEmpty.setVisible(true);
					flag = false;
					flagRateAmount  = false;
				}
				
				isNegative = isNegative || ComponentValidation.isNegative(dc3);
			    isInvalidMaxVal = isInvalidMaxVal ||
			    		ComponentValidation.isInvalidMaxNumber(dc3, MAX_AMOUNT_UNIT);
			}

			Label errLabel = (Label) winUTProductFeeStructurePopup
					.getFellowIfAny("errReds_" + i);
			if (errLabel.isVisible()) {
				flag = false;
			}			
						
			// Negative periods are flagged here; the onChange handler normally replaces them with
			// 0 already.
			if (dc1.getValue() != null
				&& (dc1.getValue().compareTo(Integer.valueOf("0")) < 0)) {
				isNegative = true;
			}
		}
		
		// Redemption special rows are bounded by amount, so the bound gets both the negative and
		// the maximum check.
		for (int i = 0; i < modelListRedSpecialFee.getSize(); i++) {
			Decimalbox dc1 = (Decimalbox) winUTProductFeeStructurePopup
					.getFellowIfAny("redsSpecialAmountId" + i);
			Decimalbox dc2 = (Decimalbox) winUTProductFeeStructurePopup
					.getFellowIfAny("redsSpecialRateId" + i);
			Decimalbox dc3 = (Decimalbox) winUTProductFeeStructurePopup
			         		.getFellowIfAny("redsSpecialRateIdAmount" + i);
			if (dc1.getValue() == null) {
				errFeeAmountEmpty.setVisible(true);
				flag = false;
				flagAmount = false;
			}

			if (rgrRedemptionSpecialFeeType.getSelectedIndex() == 0) {
				if (dc2.getValue() == null) {
					errFeeRateEmpty.setVisible(true);
					flag = false;
					flagRate = false;
				}
				
				isNegative = isNegative || ComponentValidation.isNegative(dc2);
			    isInvalidMaxVal = isInvalidMaxVal ||
			    		ComponentValidation.isInvalidMaxNumber(dc2, MAX_PERCENT_UNIT);	
			}  else {
				if (dc3.getValue() == null) {
					errFeeRateAmountEmpty.setVisible(true);
					flag = false;
					flagRateAmount  = false;
				}
				
				isNegative = isNegative || ComponentValidation.isNegative(dc3);
			    isInvalidMaxVal = isInvalidMaxVal ||
			    		ComponentValidation.isInvalidMaxNumber(dc3, MAX_AMOUNT_UNIT);
			}

			Label errLabel = (Label) winUTProductFeeStructurePopup
					.getFellowIfAny("errRedsSpecial_" + i);
			if (errLabel.isVisible()) {
				flag = false;
			}
			
			isNegative = isNegative || ComponentValidation.isNegative(dc1);
		    isInvalidMaxVal = isInvalidMaxVal ||
		    		ComponentValidation.isInvalidMaxNumber(dc1, MAX_AMOUNT_UNIT);
		}
		
		// Switching rows: period-bounded like redemption, with the negative check on the Intbox
		// done inline.
		for (int i = 0; i < modelListSwitchFee.getSize(); i++) {
			Intbox dc1 = (Intbox) winUTProductFeeStructurePopup
					.getFellowIfAny("switchPeriodId" + i);
			Decimalbox dc2 = (Decimalbox) winUTProductFeeStructurePopup
					.getFellowIfAny("switchRateId" + i);
			Decimalbox dc3 = (Decimalbox) winUTProductFeeStructurePopup
			         		.getFellowIfAny("switchRateIdAmount" + i);
			if (dc1.getValue() == null) {
				errFeeAmountEmpty.setVisible(true);
				flag = false;
				flagAmount = false;
			}

			if (rgrSwitchingFeeType.getSelectedIndex() == 0) {
				if (dc2.getValue() == null) {
					errFeeRateEmpty.setVisible(true);
					flag = false;
					flagRate = false;
				}
				
				isNegative = isNegative || ComponentValidation.isNegative(dc2);
			    isInvalidMaxVal = isInvalidMaxVal ||
			    		ComponentValidation.isInvalidMaxNumber(dc2, MAX_PERCENT_UNIT);
				
			} else {
				if (dc3.getValue() == null) {
					errFeeRateAmountEmpty.setVisible(true);
					flag = false;
					flagRateAmount  = false;
				}
				
				isNegative = isNegative || ComponentValidation.isNegative(dc3);
			    isInvalidMaxVal = isInvalidMaxVal ||
			    		ComponentValidation.isInvalidMaxNumber(dc3, MAX_AMOUNT_UNIT);
			}

			Label errLabel = (Label) winUTProductFeeStructurePopup.getFellowIfAny("errSwitch_" + i);
			if (errLabel.isVisible()) {
				flag = false;
			}	
			
			if (dc1.getValue() != null && (dc1.getValue().compareTo(Integer.valueOf("0")) < 0)) {
				isNegative = true;
			}
		}
		
		// Switching special rows: the amount bound is found by the swiSpecialAmountId prefix used
		// by its renderer.
		for (int i = 0; i < modelListSwitchSpecialFee.getSize(); i++) {
			Decimalbox dc1 = (Decimalbox) winUTProductFeeStructurePopup
					.getFellowIfAny("swiSpecialAmountId" + i);
			Decimalbox dc2 = (Decimalbox) winUTProductFeeStructurePopup
					.getFellowIfAny("switchSpecialRateId" + i);
			Decimalbox dc3 = (Decimalbox) winUTProductFeeStructurePopup
			         		.getFellowIfAny("switchSpecialRateIdAmount" + i);
			if (dc1.getValue() == null) {
				errFeeAmountEmpty.setVisible(true);
				flag = false;
				flagAmount = false;
			}

			if (rgrSwitchingSpecialFeeType.getSelectedIndex() == 0) {
				if (dc2.getValue() == null) {
					errFeeRateEmpty.setVisible(true);
					flag = false;
					flagRate = false;
				}
				
				isNegative = isNegative || ComponentValidation.isNegative(dc2);
			    isInvalidMaxVal = isInvalidMaxVal ||
			    		ComponentValidation.isInvalidMaxNumber(dc2, MAX_PERCENT_UNIT);
			}  else {
				if (dc3.getValue() == null) {
					errFeeRateAmountEmpty.setVisible(true);
					flag = false;
					flagRateAmount  = false;
				}
				
				isNegative = isNegative || ComponentValidation.isNegative(dc3);
			    isInvalidMaxVal = isInvalidMaxVal ||
			    		ComponentValidation.isInvalidMaxNumber(dc3, MAX_AMOUNT_UNIT);
			}

			Label errLabel = (Label) winUTProductFeeStructurePopup
					.getFellowIfAny("errSwitchSpecial_" + i);
			if (errLabel.isVisible()) {
				flag = false;
			}
						
			isNegative = isNegative || ComponentValidation.isNegative(dc1);
		    isInvalidMaxVal = isInvalidMaxVal ||
		    		ComponentValidation.isInvalidMaxNumber(dc1, MAX_AMOUNT_UNIT);
		}
		
		// Management rows: the bound box is a Decimalbox found by the managPeriodId prefix and
		// checked against MAX_AMOUNT_UNIT.
		for (int i = 0; i < modelListManagFee.getSize(); i++) {
			Decimalbox dc1 = (Decimalbox) winUTProductFeeStructurePopup
					.getFellowIfAny("managPeriodId" + i);
			Decimalbox dc2 = (Decimalbox) winUTProductFeeStructurePopup
					.getFellowIfAny("managRateId" + i);
			Decimalbox dc3 = (Decimalbox) winUTProductFeeStructurePopup
			         		.getFellowIfAny("managRateIdAmount" + i);
			if (dc1.getValue() == null) {
				errFeeAmountEmpty.setVisible(true);
				flag = false;
				flagAmount = false;
			}

			if (rgrManagFeeType.getSelectedIndex() == 0) {
				if (dc2.getValue() == null) {
					errFeeRateEmpty.setVisible(true);
					flag = false;
					flagRate = false;
				}
				
				isNegative = isNegative || ComponentValidation.isNegative(dc2);
			    isInvalidMaxVal = isInvalidMaxVal ||
			    		ComponentValidation.isInvalidMaxNumber(dc2, MAX_PERCENT_UNIT);
			} else {
				if (dc3.getValue() == null) {
					errFeeRateAmountEmpty.setVisible(true);
					flag = false;
					flagRateAmount  = false;
				}
				
				isNegative = isNegative || ComponentValidation.isNegative(dc3);
			    isInvalidMaxVal = isInvalidMaxVal ||
			    		ComponentValidation.isInvalidMaxNumber(dc3, MAX_AMOUNT_UNIT);
			}

			Label errLabel = (Label) winUTProductFeeStructurePopup
					.getFellowIfAny("errManage_" + i);
			if (errLabel.isVisible()) {
				flag = false;
			}
			
			isNegative = isNegative || ComponentValidation.isNegative(dc1);
		    isInvalidMaxVal = isInvalidMaxVal ||
		    		ComponentValidation.isInvalidMaxNumber(dc1, MAX_AMOUNT_UNIT);
		}
		
		// The shared empty labels are hidden only when no row failed. This runs before the footer
		// checks, so a footer failure below can still show them.
		if (flagAmount) errFeeAmountEmpty.setVisible(false);
		if (flagRate) errFeeRateEmpty.setVisible(false);
		if (flagRateAmount) errFeeRateAmountEmpty.setVisible(false);
		
		// Footer checks follow each grid's mode: in rate mode the rate footer must be filled and
		// at most 100; otherwise the amount footer must be filled and within MAX_AMOUNT_UNIT.
		if(rgrSubscriptionFeeType.getSelectedIndex()== 0) {
			if (txtFooterLastTierSubs.getValue() == null) {
				flag = false;
				errFeeRateEmpty.setVisible(true);
			}
			isNegative = isNegative || ComponentValidation.isNegative(txtFooterLastTierSubs);
		    isInvalidMaxVal = isInvalidMaxVal ||
		    		ComponentValidation.isInvalidMaxNumber(txtFooterLastTierSubs, MAX_PERCENT_UNIT);
		} else {
			if (txtFooterLastTierSubsAmount.getValue() == null) {
				flag = false;
				errFeeRateAmountEmpty.setVisible(true);
			}
			isNegative = isNegative || ComponentValidation.isNegative(txtFooterLastTierSubsAmount);
		    isInvalidMaxVal = isInvalidMaxVal ||
		    		ComponentValidation.isInvalidMaxNumber(txtFooterLastTierSubsAmount, MAX_AMOUNT_UNIT);
		}
		
		// The special footers use the same rule; with no type chosen the amount footer is checked,
		// and it starts at 0.
		if(rgrSubscriptionSpecialFeeType.getSelectedIndex()== 0) {
			if (txtFooterLastTierSubsSpecial.getValue() == null) {
				flag = false;
				errFeeRateEmpty.setVisible(true);
			}
			isNegative = isNegative || ComponentValidation.isNegative(txtFooterLastTierSubsSpecial);
		    isInvalidMaxVal = isInvalidMaxVal ||
		    		ComponentValidation.isInvalidMaxNumber(txtFooterLastTierSubsSpecial, MAX_PERCENT_UNIT);
		} else {
			if (txtFooterLastTierSubsSpecialAmount.getValue() == null) {
				flag = false;
				errFeeRateAmountEmpty.setVisible(true);
			}
			isNegative = isNegative || ComponentValidation.isNegative(txtFooterLastTierSubsSpecialAmount);
		    isInvalidMaxVal = isInvalidMaxVal ||
		    		ComponentValidation.isInvalidMaxNumber(txtFooterLastTierSubsSpecialAmount, MAX_AMOUNT_UNIT);
		}
		
		if(rgrSubscriptionRspFeeType.getSelectedIndex()== 0) {
			if (txtFooterLastTierSubsRsp.getValue() == null) {
				flag = false;				
				errFeeRateEmpty.setVisible(true);
			}
			isNegative = isNegative || ComponentValidation.isNegative(txtFooterLastTierSubsRsp);
		    isInvalidMaxVal = isInvalidMaxVal ||
		    		ComponentValidation.isInvalidMaxNumber(txtFooterLastTierSubsRsp, MAX_PERCENT_UNIT);
		} else {
			if (txtFooterLastTierSubsRspAmount.getValue() == null) {
				flag = false;
				errFeeRateAmountEmpty.setVisible(true);
			}
			isNegative = isNegative || ComponentValidation.isNegative(txtFooterLastTierSubsRspAmount);
		    isInvalidMaxVal = isInvalidMaxVal ||
		    		ComponentValidation.isInvalidMaxNumber(txtFooterLastTierSubsRspAmount, MAX_AMOUNT_UNIT);
		}
		
		if(rgrRedemptionFeeType.getSelectedIndex()== 0) {
			if (txtFooterLastTierRed.getValue() == null) {
				flag = false;
				errFeeRateEmpty.setVisible(true);
			}
			isNegative = isNegative || ComponentValidation.isNegative(txtFooterLastTierRed);
		    isInvalidMaxVal = isInvalidMaxVal ||
		    		ComponentValidation.isInvalidMaxNumber(txtFooterLastTierRed, MAX_PERCENT_UNIT);
		} else {
			if (txtFooterLastTierRedAmount.getValue() == null) {
				flag = false;
				errFeeRateAmountEmpty.setVisible(true);
			}
			isNegative = isNegative || ComponentValidation.isNegative(txtFooterLastTierRedAmount);
		    isInvalidMaxVal = isInvalidMaxVal ||
		    		ComponentValidation.isInvalidMaxNumber(txtFooterLastTierRedAmount, MAX_AMOUNT_UNIT);
		}
		
		if(rgrRedemptionSpecialFeeType.getSelectedIndex()== 0) {
			if (txtFooterLastTierRedSpecial.getValue() == null) {
				flag = false;
				errFeeRateEmpty.setVisible(true);
			}
			isNegative = isNegative || ComponentValidation.isNegative(txtFooterLastTierRedSpecial);
		    isInvalidMaxVal = isInvalidMaxVal ||
		    		ComponentValidation.isInvalidMaxNumber(txtFooterLastTierRedSpecial, MAX_PERCENT_UNIT);
		} else {
			if (txtFooterLastTierRedSpecialAmount.getValue() == null) {
				flag = false;
				errFeeRateAmountEmpty.setVisible(true);
			}
			isNegative = isNegative || ComponentValidation.isNegative(txtFooterLastTierRedSpecialAmount);
		    isInvalidMaxVal = isInvalidMaxVal ||
		    		ComponentValidation.isInvalidMaxNumber(txtFooterLastTierRedSpecialAmount, MAX_AMOUNT_UNIT);
		}
		
		if(rgrSwitchingFeeType.getSelectedIndex()== 0) {
			if (txtFooterLastTierSwitch.getValue() == null) {
				flag = false;
				errFeeRateEmpty.setVisible(true);
			}
			isNegative = isNegative || ComponentValidation.isNegative(txtFooterLastTierSwitch);
		    isInvalidMaxVal = isInvalidMaxVal ||
		    		ComponentValidation.isInvalidMaxNumber(txtFooterLastTierSwitch, MAX_PERCENT_UNIT);
		} else {
			if (txtFooterLastTierSwitchAmount.getValue() == null) {
				flag = false;
				errFeeRateAmountEmpty.setVisible(true);
			}
			isNegative = isNegative || ComponentValidation.isNegative(txtFooterLastTierSwitchAmount);
		    isInvalidMaxVal = isInvalidMaxVal ||
		    		ComponentValidation.isInvalidMaxNumber(txtFooterLastTierSwitchAmount, MAX_AMOUNT_UNIT);
		}
		
		if(rgrSwitchingSpecialFeeType.getSelectedIndex()== 0) {
			if (txtFooterLastTierSwitchSpecial.getValue() == null) {
				flag = false;
				errFeeRateEmpty.setVisible(true);
			}
			isNegative = isNegative || ComponentValidation.isNegative(txtFooterLastTierSwitchSpecial);
		    isInvalidMaxVal = isInvalidMaxVal ||
		    		ComponentValidation.isInvalidMaxNumber(txtFooterLastTierSwitchSpecial, MAX_PERCENT_UNIT);
		} else {
			if (txtFooterLastTierSwitchSpecialAmount.getValue() == null) {
				flag = false;
				errFeeRateAmountEmpty.setVisible(true);
			}
			isNegative = isNegative || ComponentValidation.isNegative(txtFooterLastTierSwitchSpecialAmount);
		    isInvalidMaxVal = isInvalidMaxVal ||
		    		ComponentValidation.isInvalidMaxNumber(txtFooterLastTierSwitchSpecialAmount, MAX_AMOUNT_UNIT);
		}
		
		if(rgrManagFeeType.getSelectedIndex()== 0) {
			if (txtFooterLastTierManag.getValue() == null) {
				flag = false;
				errFeeRateEmpty.setVisible(true);
			}
			isNegative = isNegative || ComponentValidation.isNegative(txtFooterLastTierManag);
		    isInvalidMaxVal = isInvalidMaxVal ||
		    		ComponentValidation.isInvalidMaxNumber(txtFooterLastTierManag, MAX_PERCENT_UNIT);
		} else {
			if (txtFooterLastTierManagAmount.getValue() == null) {
				flag = false;
				errFeeRateAmountEmpty.setVisible(true);
			}
			isNegative = isNegative || ComponentValidation.isNegative(txtFooterLastTierManagAmount);
		    isInvalidMaxVal = isInvalidMaxVal ||
		    		ComponentValidation.isInvalidMaxNumber(txtFooterLastTierManagAmount, MAX_AMOUNT_UNIT);
		}
		
		// The negative label shows once if any checked value in any grid or footer is below zero.
		errNegativeValue.setVisible(isNegative);
		if (isNegative) {
			flag = false;
		}
	
		// Likewise, one label covers every value over its percent or amount ceiling.
		errMaxAmount.setVisible(isInvalidMaxVal);
		if (isInvalidMaxVal) {
			flag = false;
		}
	    
	    return flag;
	}

	/**
	 * First pass: every month needs a from day, from month, to day and to month, and the first
	 * incomplete month shows errDateRangeEmpty and returns false. Second pass: each month is
	 * compared with every other month through isPeriodOverlap, and the first overlap names that
	 * month in errDateRangeOverlap. Both labels are hidden only when every check passes.
	 */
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
				// Excluding the entry whose periodMonth equals idx skips comparing a month with
				// itself. This works because initDateRange makes periodMonth equal to the list
				// position.
				return (otherDateRange != null  && otherDateRange.getPeriodMonth() != idx && dateRange.isPeriodOverlap(otherDateRange));
			});
			if (isPeriodOverlap) {
				// The message is filled with the month name of the first range found to overlap,
				// so only one month is named at a time.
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

	/**
	 * Used at render time to set a row's ordering label: visible only when this tier's bound is
	 * strictly greater than the next tier's. Equal bounds, a missing bound or the last row give
	 * false.
	 */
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

	/**
	 * Render-time ordering rule for the special subscription rows: strictly greater than the next
	 * bound.
	 */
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

	/**
	 * Render-time ordering rule for the RSP rows.
	 */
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

	/**
	 * Render-time ordering rule for the redemption rows, comparing Long periods; periods 60 then
	 * 30 give true.
	 */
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

	/**
	 * Render-time ordering rule for the redemption special amounts.
	 */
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

	/**
	 * Render-time ordering rule for the switching periods.
	 */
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

	/**
	 * Render-time ordering rule for the switching special amounts.
	 */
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

	/**
	 * Render-time ordering rule for the management bound amounts.
	 */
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
