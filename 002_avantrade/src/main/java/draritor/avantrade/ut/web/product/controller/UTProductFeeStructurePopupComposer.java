package draritor.avantrade.ut.web.product.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.FeeCalculationType;
import draritor.avantrade.foundation.model.constant.LookupDetails;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.ut.model.domain.FeeTier;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Button;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * Composer for the fee structure popup. It runs either embedded in a parent search window
 * (template mode) or as its own window. It wires eight tiered fee grids, each with a rate/amount
 * radio group and a last-tier footer.
 */
public class UTProductFeeStructurePopupComposer extends CommonComposer {

    private static final long serialVersionUID = 6902398858041904022L;
    private AbstractMainWindowSearch parent;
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
    private Decimalbox txtFooterLastTierSubsRsp;
    private Decimalbox txtFooterLastTierRed;
    private Decimalbox txtFooterLastTierRedSpecial;
    private Decimalbox txtFooterLastTierSwitch;
    private Decimalbox txtFooterLastTierSwitchSpecial;
    private Decimalbox txtFooterLastTierManag;

    private Label errFeeAmountEmpty;
    private Label errFeeRateEmpty;
    private Label errFeeRateAmountEmpty;
    private Label errNegativeValue;
    private Label errMaxAmount;

    private BigDecimal upperSubs = new BigDecimal(0);
    private BigDecimal upperSubsSpecial = new BigDecimal(0);
    private BigDecimal upperSubsRsp = new BigDecimal(0);
    private Long upperReds = 0L;
    private BigDecimal upperRedsSpecial = new BigDecimal(0);
    private Long upperSwi = 0L;
    private BigDecimal upperSwiSpecial = new BigDecimal(0);
    private BigDecimal upperManage = new BigDecimal(0);

    private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
    private static final String PERCENT_FORMAT_PROPERTIES = "format.decimal.percent";
    /**
     * Upper bound for amount inputs, with 20 integer digits and 10 fractional digits.
     */
    private static final BigDecimal MAX_AMOUNT_UNIT = new BigDecimal("99999999999999999999.9999999999");
    /**
     * Upper bound for percentage inputs.
     */
    private static final BigDecimal MAX_PERCENT_UNIT = new BigDecimal("100");
    /**
     * These messages are resolved once, when the composer is created.
     */
    private String errorLabelProperties = CommonFns.getLabel("msg.ut.product.productinformation.notgreatervalue");
    private String emptyFeeError = CommonFns.getLabel("msg.ut.product.productinformation.emptyfeerate");
    private String invalidFeeError = CommonFns.getLabel("msg.ut.product.productinformation.invalidfeerate");
    private String negativeFeeError = CommonFns.getLabel("msg.ut.product.productinformation.negativefeerate");
    private String exceedMaxValue = CommonFns.getLabel("msg.ut.product.businessrule.maxvalue");
    private static final NumberFormat nomFormat = new DecimalFormat(
            ResourceHelper.getUtResource(NOMINAL_FORMAT_PROPERTIES));
    private static final NumberFormat rateFormat = new DecimalFormat(
            ResourceHelper.getUtResource(PERCENT_FORMAT_PROPERTIES));
    private static final String RED_COLOR = "color:red";
    private static final Logger log = LogManager.getLogger(UTProductFeeStructurePopupComposer.class);
    private BigDecimal multiplicand = BigDecimal.valueOf(100);
    private static final int AMOUNT_MAX_LENGTH = 30;
    private static final int RATE_MAX_LENGTH = 30;
    private static final int PERIOD_MAX_LENGTH = 18;
    private String desktop = "";
    private String standingInstructionValue = "";
    private Row rspRow;
    String requestPath = "";
    int size = 0;
    private boolean isTemplate;
    private Row rowEffectiveDate;
    private Radiogroup rgrSubscriptionFeeType;
    private Radiogroup rgrSubscriptionSpecialFeeType;
    private Radiogroup rgrSubscriptionRspFeeType;
    private Radiogroup rgrRedemptionFeeType;
    private Radiogroup rgrRedemptionSpecialFeeType;
    private Radiogroup rgrSwitchingFeeType;
    private Radiogroup rgrSwitchingSpecialFeeType;
    private Radiogroup rgrManagFeeType;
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
    private ListModelList modelListDateRange;
    private Listbox cmbOutstandingUnitBalance;
    private Listbox cmbOutstandingHoliday;
    private Label errYearBasisEmpty;
    private Label errNavDateEmpty;
    private Label errDateRangeEmpty;
    private Label errDateRangeOverlap;
    private Label errOutstandingUnitBalanceEmpty;
    private Label errOutstandingHolidayEmpty;
    private Button btnAddSubscriptionSpecialFee;
    private Button btnAddRedemptionSpecialFee;
    private Button btnAddSwitchingSpecialFee;

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);

        // A missing argument becomes the string "null" through String.valueOf, so the RSP row
        // stays hidden unless the caller passes exactly "-1".
        standingInstructionValue = String.valueOf(arg.get("standingInstructionValue"));
        rspRow.setVisible(standingInstructionValue.equals("-1"));
        isTemplate = false;
        Object obj = arg.get("isTemplate");
        // Template mode turns on only for a Boolean TRUE argument. A non-Boolean value fails the
        // cast here.
        if (obj != null && ((Boolean) obj).equals(Boolean.TRUE)) {
            isTemplate = true;
        }
        // In template mode the auto-wired window is kept and its parent must be an
        // AbstractMainWindowSearch. The effective date row is hidden there.
        if (isTemplate) {
            parent = (AbstractMainWindowSearch) winUTProductFeeStructurePopup.getParent();
            parent.setWinEdit(winUTProductFeeStructurePopup);
            rowEffectiveDate.setVisible(false);
        } else {
            // Outside template mode the composed component is the window itself, and desktop
            // details are captured only in this branch.
            winUTProductFeeStructurePopup = (Window) comp;
            winUTProductFeeStructurePopup.setTitle(CommonFns.getLabel("lbl.feeandtax.add.title"));
            desktop = comp.getDesktop().getId();
            requestPath = comp.getDesktop().getRequestPath();
            size = comp.getDesktop().getComponents().size();
        }

        // Regular fee grids start in percentage mode.
        Short type = FeeCalculationType.PERCENTAGE.getCode();

        initCalculationType(rgrSubscriptionFeeType, txtFooterLastTierSubs, txtFooterLastTierSubsAmount, type);
        // Special fee grids get null instead of a default type, so their radio groups start with
        // no selection and their add buttons stay disabled until a type is chosen.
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

        // Each grid gets a fresh model before its renderer is set. The radio handlers walk these
        // models by index.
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

        getTrailingFeeMethod();
        getCalculationMethod();
        getCalculationType();
        getRedemptionFeeChargeForm();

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
     * Fetches the ReferenceLookupEngine bean by name on every call and returns the value stored
     * under the given lookup code.
     */
    private String getLookupDetailValue(LookupDetails lookupDetails) throws DraritorException {
        ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
                .getBean("ReferenceLookupEngine");
        return refEngine.getLookupByCode(lookupDetails.getCode()).getLookupValue();
    }

    /**
     * Index 0 is the rate mode: rates are editable and amounts are locked. Any other index is the
     * amount mode. Values already typed are left in place.
     */
    public void onClick$rgrSubscriptionFeeType(Event e) {
        boolean disableRate;
        boolean disableAmount;
        if (rgrSubscriptionFeeType.getSelectedIndex() == 0) {
            disableRate = false;
            disableAmount = true;
        } else {
            disableRate = true;
            disableAmount = false;
        }
        for (int i = 0; i < modelListSubsFee.size(); i++) {
            FeeTier feeTier = (FeeTier) modelListSubsFee.get(i);
            // Each radio item's value must be a numeric string, or Short.valueOf throws. Every
            // tier in the model takes the same type.
            feeTier.setCalculationType(Short.valueOf(rgrSubscriptionFeeType.getSelectedItem().getValue()));

            // Finds row inputs by the id prefix plus model index. The row renderer must use the
            // same ids, because getFellowIfAny returns null for an unknown id and the setDisabled
            // calls below would then fail.
            Decimalbox dbRate = (Decimalbox) winUTProductFeeStructurePopup.getFellowIfAny("subsRateId" + i);
            Decimalbox dbAmount = (Decimalbox) winUTProductFeeStructurePopup.getFellowIfAny("subsRateIdAmount" + i);

            dbRate.setDisabled(disableRate);
            dbAmount.setDisabled(disableAmount);
        }

        // The footer follows the same rate/amount switch as the tier rows.
        txtFooterLastTierSubs.setDisabled(disableRate);
        txtFooterLastTierSubsAmount.setDisabled(disableAmount);
    }

    /**
     * Unlike the regular grids, switching the type here clears entered values. Nothing happens
     * while no type is selected.
     */
    public void onClick$rgrSubscriptionSpecialFeeType(Event e) {
        if (rgrSubscriptionSpecialFeeType.getSelectedItem() != null) {
            // Picking any type is what enables adding special subscription tiers.
            btnAddSubscriptionSpecialFee.setDisabled(false);
            boolean disableRate;
            boolean disableAmount;
            if (rgrSubscriptionSpecialFeeType.getSelectedIndex() == 0) {
                disableRate = false;
                disableAmount = true;
                // The footer field that becomes locked is zeroed so a value from the other mode is
                // not kept.
                txtFooterLastTierSubsSpecialAmount.setValue(BigDecimal.ZERO);
            } else {
                disableRate = true;
                disableAmount = false;
                txtFooterLastTierSubsSpecial.setValue(BigDecimal.ZERO);
            }
            for (int i = 0; i < modelListSubsSpecialFee.size(); i++) {
                FeeTier feeTier = (FeeTier) modelListSubsSpecialFee.get(i);
                // Each radio item's value must be a numeric string, or Short.valueOf throws. Every
                // tier in the model takes the same type.
                feeTier.setCalculationType(Short.valueOf(rgrSubscriptionSpecialFeeType.getSelectedItem().getValue()));

                // Finds row inputs by the id prefix plus model index. The row renderer must use
                // the same ids, because getFellowIfAny returns null for an unknown id and the
                // setDisabled calls below would then fail.
                Decimalbox dbRate = (Decimalbox) winUTProductFeeStructurePopup.getFellowIfAny("subsSpecialRateId" + i);
                Decimalbox dbAmount = (Decimalbox) winUTProductFeeStructurePopup
                        .getFellowIfAny("subsSpecialRateIdAmount" + i);

                dbRate.setDisabled(disableRate);
                dbAmount.setDisabled(disableAmount);
                // Both inputs of every tier are reset to zero on each click, including a repeat
                // click on the already selected type.
                dbRate.setValue(BigDecimal.ZERO);
                dbAmount.setValue(BigDecimal.ZERO);
            }

            txtFooterLastTierSubsSpecial.setDisabled(disableRate);
            txtFooterLastTierSubsSpecialAmount.setDisabled(disableAmount);
        }
    }

    /**
     * Same rate/amount switch as the regular subscription grid, applied to the RSP tiers. Values
     * already typed are left in place.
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

        for (int i = 0; i < modelListSubsRspFee.size(); i++) {
            FeeTier feeTier = (FeeTier) modelListSubsRspFee.get(i);
            // Each radio item's value must be a numeric string, or Short.valueOf throws. Every
            // tier in the model takes the same type.
            feeTier.setCalculationType(Short.valueOf(rgrSubscriptionRspFeeType.getSelectedItem().getValue()));

            // Finds row inputs by the id prefix plus model index. The row renderer must use the
            // same ids, because getFellowIfAny returns null for an unknown id and the setDisabled
            // calls below would then fail.
            Decimalbox dbRate = (Decimalbox) winUTProductFeeStructurePopup.getFellowIfAny("subsRspRateId" + i);
            Decimalbox dbAmount = (Decimalbox) winUTProductFeeStructurePopup.getFellowIfAny("subsRspRateIdAmount" + i);

            dbRate.setDisabled(disableRate);
            dbAmount.setDisabled(disableAmount);
        }

        txtFooterLastTierSubsRsp.setDisabled(disableRate);
        txtFooterLastTierSubsRspAmount.setDisabled(disableAmount);
    }

    /**
     * Same rate/amount switch, applied to the redemption tiers. Values already typed are left in
     * place.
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

        for (int i = 0; i < modelListRedFee.size(); i++) {
            FeeTier feeTier = (FeeTier) modelListRedFee.get(i);
            // Each radio item's value must be a numeric string, or Short.valueOf throws. Every
            // tier in the model takes the same type.
            feeTier.setCalculationType(Short.valueOf(rgrRedemptionFeeType.getSelectedItem().getValue()));

            // Finds row inputs by the id prefix plus model index. The row renderer must use the
            // same ids, because getFellowIfAny returns null for an unknown id and the setDisabled
            // calls below would then fail.
            Decimalbox dbRate = (Decimalbox) winUTProductFeeStructurePopup.getFellowIfAny("redRateId" + i);
            Decimalbox dbAmount = (Decimalbox) winUTProductFeeStructurePopup.getFellowIfAny("redRateIdAmount" + i);

            dbRate.setDisabled(disableRate);
            dbAmount.setDisabled(disableAmount);
        }

        txtFooterLastTierRed.setDisabled(disableRate);
        txtFooterLastTierRedAmount.setDisabled(disableAmount);
    }

    /**
     * Same clearing behaviour as the special subscription handler. Nothing happens while no type
     * is selected.
     */
    public void onClick$rgrRedemptionSpecialFeeType(Event e) {
        if (rgrRedemptionSpecialFeeType.getSelectedItem() != null) {
            // Picking any type is what enables adding special redemption tiers.
            btnAddRedemptionSpecialFee.setDisabled(false);
            boolean disableRate;
            boolean disableAmount;
            if (rgrRedemptionSpecialFeeType.getSelectedIndex() == 0) {
                disableRate = false;
                disableAmount = true;
                // The footer field that becomes locked is zeroed so a value from the other mode is
                // not kept.
                txtFooterLastTierRedSpecialAmount.setValue(BigDecimal.ZERO);
            } else {
                disableRate = true;
                disableAmount = false;
                txtFooterLastTierRedSpecial.setValue(BigDecimal.ZERO);
            }

            for (int i = 0; i < modelListRedSpecialFee.size(); i++) {
                FeeTier feeTier = (FeeTier) modelListRedSpecialFee.get(i);
                // Each radio item's value must be a numeric string, or Short.valueOf throws. Every
                // tier in the model takes the same type.
                feeTier.setCalculationType(Short.valueOf(rgrRedemptionSpecialFeeType.getSelectedItem().getValue()));

                // Finds row inputs by the id prefix plus model index. The row renderer must use
                // the same ids, because getFellowIfAny returns null for an unknown id and the
                // setDisabled calls below would then fail.
                Decimalbox dbRate = (Decimalbox) winUTProductFeeStructurePopup.getFellowIfAny("redsSpecialRateId" + i);
                Decimalbox dbAmount = (Decimalbox) winUTProductFeeStructurePopup
                        .getFellowIfAny("redsSpecialRateIdAmount" + i);

                dbRate.setDisabled(disableRate);
                dbAmount.setDisabled(disableAmount);
                // Both inputs of every tier are reset to zero on each click, including a repeat
                // click on the already selected type.
                dbRate.setValue(BigDecimal.ZERO);
                dbAmount.setValue(BigDecimal.ZERO);
            }

            txtFooterLastTierRedSpecial.setDisabled(disableRate);
            txtFooterLastTierRedSpecialAmount.setDisabled(disableAmount);
        }
    }

    /**
     * Same rate/amount switch, applied to the switching tiers. Values already typed are left in
     * place.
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

        for (int i = 0; i < modelListSwitchFee.size(); i++) {
            FeeTier feeTier = (FeeTier) modelListSwitchFee.get(i);
            // Each radio item's value must be a numeric string, or Short.valueOf throws. Every
            // tier in the model takes the same type.
            feeTier.setCalculationType(Short.valueOf(rgrSwitchingFeeType.getSelectedItem().getValue()));

            // Finds row inputs by the id prefix plus model index. The row renderer must use the
            // same ids, because getFellowIfAny returns null for an unknown id and the setDisabled
            // calls below would then fail.
            Decimalbox dbRate = (Decimalbox) winUTProductFeeStructurePopup.getFellowIfAny("switchRateId" + i);
            Decimalbox dbAmount = (Decimalbox) winUTProductFeeStructurePopup.getFellowIfAny("switchRateIdAmount" + i);

            dbRate.setDisabled(disableRate);
            dbAmount.setDisabled(disableAmount);
        }

        txtFooterLastTierSwitch.setDisabled(disableRate);
        txtFooterLastTierSwitchAmount.setDisabled(disableAmount);
    }

}
