package draritor.avantrade.ut.web.product.controller;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.ut.model.domain.FeeStructureDateRange;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * Composer of the product fee structure popup.
 */
public class UTProductFeeStructurePopupComposer extends CommonComposer {

    private AbstractMainWindowSearch parent;
    private Window winUTProductFeeStructurePopup;
    private Textbox txtFeeStructureCode;
    private Textbox txtFeeStructureName;
    private Listbox cmbCalculationType;
    private Decimalbox txtFrontEndLoadFee;
    private Listbox cmbSharingCalculation;
    private Listbox cmbTrailingFeeMethod;
    private Decimalbox txtManagementFee;
    private Listbox cmbRedemptionFeeChargeFrom;
    private Decimalbox txtSubscriptionFeeTax;
    private Decimalbox txtRedemptionFeeTax;
    private Decimalbox txtSwitchingFeeTax;
    private Textbox txtAmountFooterLastTierSubs;
    private Textbox txtAmountFooterLastTierSubsSpecial;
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

    private static final NumberFormat nomFormat = new DecimalFormat(ResourceHelper.getUtResource("format.decimal.nom"));
    private static final NumberFormat rateFormat = new DecimalFormat(ResourceHelper.getUtResource("format.decimal.percent"));

    /**
     * Starts as "" so the RSP standing-instruction entry is never null, even if no value is ever
     * assigned.
     */
    private String standingInstructionValue = "";

    private boolean isTemplate;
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
    private ListModelList modelListDateRange;
    private Listbox cmbOutstandingUnitBalance;
    private Listbox cmbOutstandingHoliday;

    /**
     * Collects the form into a map of display values for the caller, so the key names are its
     * contract. Every listbox and radiogroup read here needs a selected item, or the label lookups
     * throw.
     */
    private Map<String, Object> getArgs() {
        Map<String, Object> args = new HashMap<>();
        args.put("feeStructureCode", txtFeeStructureCode.getValue());
        args.put("feeStructureName", txtFeeStructureName.getValue());
        args.put("calculationType", cmbCalculationType.getSelectedItem().getLabel());
        args.put("redemptionFeeChargeFrom", cmbRedemptionFeeChargeFrom.getSelectedItem().getLabel());

        args.put("rspStandingInstructionValue", standingInstructionValue);

        //Subscription
        args.put("subsFeeCalculationType", rgrSubscriptionFeeType.getSelectedItem().getLabel());
        args.put("subsSpecialFeeCalculationType", rgrSubscriptionSpecialFeeType.getSelectedItem().getLabel());
        args.put("subsRspFeeCalculationType", rgrSubscriptionRspFeeType.getSelectedItem().getLabel());

        // Passed through as typed, whatever the fee type.
        args.put("amountFooterLastTierSubs", txtAmountFooterLastTierSubs.getValue());
        // Selected index 0 means a rate, so the rate key gets the percent-formatted value and the
        // amount key gets "-". Any other index does the reverse. Each pair always holds exactly
        // one "-". The box matching the chosen type must hold a value, because DecimalFormat
        // cannot format null.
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

        // RSP has no amount-footer textbox, so only the rate and amount pair is set here.
        if (rgrSubscriptionRspFeeType.getSelectedIndex() == 0) {
            args.put("footerLastTierSubsRsp", rateFormat.format(txtFooterLastTierSubsRsp.getValue()));
            args.put("footerLastTierSubsRspAmount", "-");
        } else {
            args.put("footerLastTierSubsRsp", "-");
            args.put("footerLastTierSubsRspAmount", nomFormat.format(txtFooterLastTierSubsRspAmount.getValue()));
        }

        // The three tax boxes are always formatted as rates, so each needs a value.
        args.put("subscriptionFeeTax", rateFormat.format(txtSubscriptionFeeTax.getValue()));
        args.put("redemptionFeeTax", rateFormat.format(txtRedemptionFeeTax.getValue()));
        args.put("switchingFeeTax", rateFormat.format(txtSwitchingFeeTax.getValue()));

        //Redemption
        args.put("redFeeCalculationType", rgrRedemptionFeeType.getSelectedItem().getLabel());

        // Redemption and switching pass a period footer for the normal tier and an amount footer
        // for the special tier.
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
        // Uses the item's value, not its label. The year basis stays a string, while the three
        // date settings below are parsed to Integer. Their item values must be integer text, or
        // parseInt throws NumberFormatException.
        args.put("yearBasis", cmbYearBasis.getItemAtIndex(cmbYearBasis.getSelectedIndex()).getValue().toString());
        args.put("navDate", Integer.parseInt(cmbNavDate.getItemAtIndex(cmbNavDate.getSelectedIndex()).getValue().toString()));
        args.put("osUnitBalanceDate", Integer.parseInt(cmbOutstandingUnitBalance.getItemAtIndex(cmbOutstandingUnitBalance.getSelectedIndex()).getValue().toString()));
        args.put("osHolidayDate", Integer.parseInt(cmbOutstandingHoliday.getItemAtIndex(cmbOutstandingHoliday.getSelectedIndex()).getValue().toString()));

        // Every element of the model must be a FeeStructureDateRange, or the cast fails. The
        // period values are joined with commas, so a period value that contains a comma cannot be
        // split back apart. An empty model gives an empty string.
        args.put("dateRange", modelListDateRange
                .stream()
                .map(object -> ((FeeStructureDateRange)object).getPeriodFormatValue())
                .collect(Collectors.joining(",")));
        return args;
    }


    /**
     * A template popup goes back to the parent's search window, which needs parent to be set.
     * Otherwise the popup just closes.
     */
    public void onClick$btnCancel(Event event) {
        if (isTemplate) {
            this.backTo(parent.getWinSearch(), winUTProductFeeStructurePopup);
        } else {
            winUTProductFeeStructurePopup.onClose();
        }
    }
}
