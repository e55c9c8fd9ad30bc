/*
 * Drives a form for creating a unit-trust dividend. On compose it fills the investment manager
 * list, and picking a manager refills the product list. Picking a product, or changing the
 * dividend type, reloads the product and rebuilds the amount and unit number formats in shared
 * fields. Submit runs every check in doValidate and, if all pass, sends getArg's map of display
 * labels and raw values to the confirmation page. getArg and the date checks read the product and
 * formats that the selection handlers stored, so they rely on a product having been picked first.
 */
package draritor.avantrade.ut.web.dividend.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.engine.BusinessUtil;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.ut.model.constant.DisbursementType;
import draritor.avantrade.ut.model.domain.InvestmentManager;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.engine.FundPriceEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;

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
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Window;

/**
 * Handlers named event$component follow ZK's forwarding convention: each runs when that event
 * fires on the component with that id.
 */
public class UTDividendCreateComposer extends CommonComposer {

    private static final long serialVersionUID = -6424730371781810782L;
    private Window winUTDividendCreate;
    /**
     * The enclosing window, cast in doAfterCompose; it receives this window and supplies the
     * confirm composer that getArg passes on.
     */
    private AbstractMainWindowCreate parent;

    private Listbox ltbInvesmentManager;
    private Listbox ltbProductName;
    private DateboxRefined dtbNAVDate;
    private DateboxRefined dtbNAVRecordDate;
    private DateboxRefined dtbReInvestedDate;
    private Radiogroup rgrNAVUsed;
    private Radiogroup rgrDividendType;
    private Decimalbox dcbDividendValue;
    private Label errLtbIssuerEmpty;
    private Label errProductNameEmpty;
    private Label errNavDateEmpty;
    private Label errNavRecordDateEmpty;
    private Label errReInvestedDateEmpty;
    private Label errNAVUsedEmpty;
    private Label errDividendTypeEmpty;
    private Label errDividendValueEmpty;
    private Label errNavDateInvalid;
    private Label errNavDateHoliday;
    private Label errRecordDateInvalid;
    private Label errRecordDateos;
    private Label errRecordDateHoliday;
    private Label errReinvestedDateInvalid;
    private Label errReinvestedDateHoliday;
    /**
     * Upper bound for an Amount dividend, read from the UT resources in doAfterCompose.
     */
    private BigDecimal MAX_AMOUNT;
    /**
     * Upper bound for a rate dividend: five integer digits and fifteen fraction digits, matching
     * the fifteen-place fallback unit format.
     */
    private BigDecimal MAX_RATE;
    private Label errDividendValuePositif;
    private Label errDividendAmountValueMax;

    private static final Logger logger = LogManager.getLogger(UTDividendCreateComposer.class);
    
    /**
     * Rebuilt whenever a product is picked or the dividend type changes; getArg uses it to format
     * an Amount dividend for display.
     */
    private NumberFormat numberFormatAmount;
    /**
     * Pattern comes from the RATE_DECIMAL lookup; getArg uses it to show non-Amount dividend
     * values.
     */
    private NumberFormat numberFormatUnit;
    private String formatAmount;
    private String formatUnit;
    /**
     * Reloaded by id on each product or type change; it supplies the last price date, issue date,
     * holiday calendar type, amount scale, rounding and reinvest flag.
     */
    private Product selectedProduct;
    

    public UTDividendCreateComposer() {
    }

    /**
     * Every check runs instead of stopping at the first failure, so all error labels on the form
     * are updated in one pass. The ComponentValidation helpers get each error label with its
     * component. The method returns true only when no check cleared the flag.
     */
    public boolean doValidate() throws WrongValueException, DraritorException {
        BusinessUtil businessUtil = (BusinessUtil) ContextHelper.getApplicationContext().getBean("BusinessUtil");
        FundPriceEngine fundPriceEngine = (FundPriceEngine) ContextHelper.getApplicationContext().getBean("FundPriceEngine");
        // Null when no product is selected; it is only used for the fund price lookup on the
        // record date.
        UUID productId = ltbProductName.getSelectedItem() != null ? (UUID) ltbProductName.getSelectedItem().getValue() : null;
        Date recordDate = dtbNAVRecordDate.getValue();
        boolean flag = true;

        if (ComponentValidation.isEmptyCombobox(ltbInvesmentManager, errLtbIssuerEmpty)) {
            flag = false;
        }

        if (ComponentValidation.isEmptyCombobox(ltbProductName, errProductNameEmpty)) {
            flag = false;
        }

        if (ComponentValidation.isEmptyDatebox(dtbNAVDate, errNavDateEmpty)) {
            flag = false;

        } else {
            
            // A NAV date on or after the product's last price date is rejected; for example, a
            // last price on day 10 rejects a NAV date of day 10 or later. The reinvest error
            // labels move with the NAV ones because onChange$dtbNAVDate copies the NAV date into
            // the reinvest date.
            if(selectedProduct.getLastPriceDate()!= null && DateUtil.isEqualOrAfter(dtbNAVDate.getValue(),selectedProduct.getLastPriceDate())){
                flag = false;
                errNavDateInvalid.setVisible(true);
                errReinvestedDateInvalid.setVisible(true);
            } else if(DateUtil.isAfter(dtbNAVDate.getValue(),selectedProduct.getIssueDate())){
                flag = false;
                errNavDateInvalid.setVisible(true);
                errReinvestedDateInvalid.setVisible(true);
            } else {
                errNavDateInvalid.setVisible(false);
                errReinvestedDateInvalid.setVisible(false);
                // The holiday check runs only after the date-range checks pass, against the
                // calendar of the product's type.
                if (businessUtil.isHoliday(dtbNAVDate.getValue(), selectedProduct.getProductType())) {
                     flag = false;
                    errNavDateHoliday.setVisible(true);
                    errReinvestedDateHoliday.setVisible(true);
                } else {
                    errNavDateHoliday.setVisible(false);
                    errReinvestedDateHoliday.setVisible(false);
                }
            }
        }

        if (ComponentValidation.isEmptyDatebox(dtbNAVRecordDate, errNavRecordDateEmpty)) {
            flag = false;

        } else if (DateUtil.isEqualOrAfter(dtbNAVDate.getValue(), dtbNAVRecordDate.getValue())) {
            flag = false;
            errRecordDateInvalid.setVisible(true);
            errRecordDateos.setVisible(false);
        } else if (fundPriceEngine.getFundPriceByProductAndDate(productId, recordDate) == null) {
            flag = false;
            errRecordDateos.setVisible(true);
            errRecordDateInvalid.setVisible(false);
        } else {
            errRecordDateInvalid.setVisible(false);
            errRecordDateos.setVisible(false);
            // Holiday is checked last, only for a record date that passed the ordering and price
            // checks.
            if (businessUtil.isHoliday(dtbNAVRecordDate.getValue(), selectedProduct.getProductType())) {
                flag = false;
                errRecordDateHoliday.setVisible(true);
            } else {
                errRecordDateHoliday.setVisible(false);
            }
        }

        if (ComponentValidation.isEmptyRadio(rgrNAVUsed, errNAVUsedEmpty)) {
            flag = false;
        }

        if (ComponentValidation.isEmptyRadio(rgrDividendType, errDividendTypeEmpty)) {
            flag = false;
        }

        // The selected type's label is matched against Amount ignoring case. Amount values are
        // capped by MAX_AMOUNT and every other type by MAX_RATE, after the same empty and negative
        // checks. doAfterCompose preselects an item, so getSelectedItem has a value here.
        if (rgrDividendType.getSelectedItem().getLabel().equalsIgnoreCase(DisbursementType.Amount.getLabel())) {
            if (ComponentValidation.isEmptyDecimalbox(dcbDividendValue, errDividendValueEmpty)) {
                flag = false;
            } else if (ComponentValidation.isNegative(dcbDividendValue, errDividendValuePositif)) {
                flag = false;
            } else if (ComponentValidation.isInvalidMaxNumber(dcbDividendValue, MAX_AMOUNT, errDividendAmountValueMax)) {
                flag = false;
            }
            
        } else {
            if (ComponentValidation.isEmptyDecimalbox(dcbDividendValue, errDividendValueEmpty)) {
                flag = false;
            } else if (ComponentValidation.isNegative(dcbDividendValue, errDividendValuePositif)) {
                flag = false;
            } else if(ComponentValidation.isInvalidMaxNumber(dcbDividendValue, MAX_RATE, errDividendAmountValueMax)){
                flag = false;
            }
        }
       
        return flag;
    }
    

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        // The superclass is composed first so the component fields are available to the steps
        // below.
        super.doAfterCompose(comp);

        // Registers this window with the parent create window.
        parent = (AbstractMainWindowCreate) winUTDividendCreate.getParent();
        parent.setWinCreate(winUTDividendCreate);
        // Both radio groups start at their second item.
        rgrNAVUsed.setSelectedIndex(1);
        rgrDividendType.setSelectedIndex(1);
        investmentManagerName();
        // BigDecimal's constructor throws NumberFormatException if the resource value is not a
        // number.
        MAX_AMOUNT = new BigDecimal(ResourceHelper.getUtResource("maximum.amount"));
        MAX_RATE = new BigDecimal("99999.999999999999999");
    }

    /**
     * Fetches all investment managers and appends one item per manager, with the manager id as
     * value and the full name as label. If the lookup fails, the list stays empty and a
     * notification page opens instead.
     */
    private void investmentManagerName() {

        UTReferenceLookupEngine  engineRef = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");      
        List<InvestmentManager> invnames = new ArrayList<InvestmentManager>();

        try {
            invnames = engineRef.getInvestmentManagers();
        } catch (DraritorException e) {
            Map<String, Object> argError = new HashMap<String, Object>();
            argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
            argError.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[0]));
            // Shows the system-error notification, with the message looked up from the exception's
            // code.
            navigateTo(ResourceHelper.getUtResource("zul.Notify"), argError, winUTDividendCreate);
        }

        for (InvestmentManager investmentManager : invnames) {
            Listitem listitem = new Listitem();
            listitem.setValue(investmentManager.getInvManagerId());
            listitem.setLabel(investmentManager.getFullName());
            listitem.setParent(ltbInvesmentManager);
        }
    }
    
    
    public void onSelect$ltbInvesmentManager(Event e) throws DraritorException {
        
        UTReferenceLookupEngine  engineRef = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");  
        
        // Index 0 counts as no choice, so selecting it leaves the product list as it was.
        if (ltbInvesmentManager.getSelectedIndex() > 0){
            UUID invId = (UUID) ltbInvesmentManager.getSelectedItem().getValue();
        
        try {
            List<Product> productNames = engineRef.getProductByInvestmentManager(invId);
            // The product list is cleared before it is refilled, so products of a previously
            // chosen manager do not remain. The placeholder then goes back in at index 0, selected,
            // so the browser's list forgets the old choice and reports the next one.
            ltbProductName.getChildren().clear();
            Listitem li = new Listitem();
            li.setLabel(CommonFns.getLabel("lbl.common.pleaseselect"));
            li.setParent(ltbProductName);
            li.setSelected(true);

            // With no products for the manager, only the placeholder remains.
            if(productNames.size() > 0){
                for (Product product : productNames) {
                    Listitem listitem = new Listitem();
                    listitem.setValue(product.getProductId());
                    listitem.setLabel(product.getProductName());
                    listitem.setParent(ltbProductName);
                }
            }
            
        } catch (DraritorException e1) {
            Map<String, Object> args = new HashMap<String, Object>();
            args.put("title", CommonFns.getLabel("msg.common.systemerror"));
            args.put("Notification", MessageHelper.getMessage(e1.getCode(), new Object[0]));
            navigateTo(ResourceHelper.getUtResource("zul.Notify"), args, winUTDividendCreate);
        }
        }
    }
    
    /**
     * Builds the confirmation page's arguments, mostly as pairs of a display string and a raw
     * value. label and value are reset to empty strings before each control, so an unselected
     * control gives empty strings rather than the previous control's values. A date key is added
     * only when its box holds a value.
     */
    public Map<String, Object> getArg() {
        Map<String, Object> arg = new HashMap<String, Object>();
        SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
        String label = "";
        String value = "";

        if (ltbInvesmentManager.getSelectedIndex() != -1) {
            label = ltbInvesmentManager.getItemAtIndex(ltbInvesmentManager.getSelectedIndex()).getLabel();
            value = ltbInvesmentManager.getItemAtIndex(ltbInvesmentManager.getSelectedIndex()).getValue().toString();
        }

        arg.put("ltbInvesmentManager", label);
        arg.put("ltbInvesmentManagerValue", value);

        label = "";
        value = "";
        if (ltbProductName.getSelectedIndex() != -1) {
            label = ltbProductName.getItemAtIndex(ltbProductName.getSelectedIndex()).getLabel();
            value = ltbProductName.getItemAtIndex(ltbProductName.getSelectedIndex()).getValue().toString();
        }
        arg.put("ltbProductName", label);
        arg.put("ltbProductNameValue", value);

        if (dtbNAVDate.getValue() != null) {
            arg.put("dtbNAVDate", sdf.format(dtbNAVDate.getValue()));
            arg.put("dtbNAVDateValue", dtbNAVDate.getValue());
        }
        if (dtbNAVRecordDate.getValue() != null) {
            arg.put("dtbNAVRecordDate", sdf.format(dtbNAVRecordDate.getValue()));
            arg.put("dtbNAVRecordDateValue", dtbNAVRecordDate.getValue());
        }

        if (dtbReInvestedDate.getValue() != null) {
            arg.put("dtbReInvestedDate", sdf.format(dtbReInvestedDate.getValue()));
            arg.put("dtbReInvestedDateValue", dtbReInvestedDate.getValue());
            // Re-renders the disabled reinvest date box.
            dtbReInvestedDate.invalidate();
        }

        label = "";
        value = "";
        if (rgrNAVUsed.getSelectedIndex() != -1) {
            label = rgrNAVUsed.getItemAtIndexApi(rgrNAVUsed.getSelectedIndex()).getLabel();
            value = rgrNAVUsed.getItemAtIndexApi(rgrNAVUsed.getSelectedIndex()).getValue();
        }
        arg.put("rgrNAVUsed", label);
        arg.put("rgrNAVUsedValue", value);

        label = "";
        value = "";
        if (rgrDividendType.getSelectedIndex() != -1) {
            label = rgrDividendType.getItemAtIndexApi(rgrDividendType.getSelectedIndex()).getLabel();
            value = rgrDividendType.getItemAtIndexApi(rgrDividendType.getSelectedIndex()).getValue();
        }
       
        arg.put("rgrDividendType", label);
        arg.put("rgrDividendTypeValue", value);
        
        // Scale and rounding for an Amount dividend come from the product. With 2 amount decimals
        // and a half-up rounding setting, an entered 1.235 becomes 1.24 both in the value and in
        // its label.
        int productamounts = selectedProduct.getAmountDecimal().shortValue();
        RoundingMode roundingMode = FormatterUtil.getRoundingMode(selectedProduct.getAmountRounding());
        // Non-Amount values are passed unscaled and only formatted with the unit pattern.
        if (rgrDividendType.getSelectedItem().getLabel().equals(DisbursementType.Amount.getLabel())) {

            arg.put("dividendValue", dcbDividendValue.getValue().setScale(productamounts, roundingMode));
            arg.put("dividendValueLabel", numberFormatAmount.format(dcbDividendValue.getValue().setScale(productamounts, roundingMode)));
        } else {

            arg.put("dividendValue", dcbDividendValue.getValue());
            arg.put("dividendValueLabel", numberFormatUnit.format(dcbDividendValue.getValue()));
        }


        // The error label texts are passed along as entries of the map.
        arg.put("errLtbIssuerEmpty", errLtbIssuerEmpty.getValue());
        arg.put("errProductNameEmpty", errProductNameEmpty.getValue());
        arg.put("errNavDateEmpty", errNavDateEmpty.getValue());
        arg.put("errNavRecordDateEmpty", errNavRecordDateEmpty.getValue());
        arg.put("errReInvestedDateEmpty", errReInvestedDateEmpty.getValue());
        arg.put("errNAVUsedEmpty", errNAVUsedEmpty.getValue());
        arg.put("errDividendTypeEmpty", errDividendTypeEmpty.getValue());
        arg.put("errDividendValueEmpty", errDividendValueEmpty.getValue());
        arg.put("title", CommonFns.getLabel("lbl.dividend.createconfirm"));
        // The confirm page gets the composer held by the parent window.
        arg.put("composer", parent.getConfirmComposer());
        // Tells the confirm page whether the product reinvests dividends.
        arg.put("reinvestDividendCreate", selectedProduct.getReinvestDividend());
        return arg;
    }

    /**
     * The reinvest date follows the NAV date and is disabled so the two stay equal. Clearing the
     * NAV date leaves the reinvest date as it was.
     */
    public void onChange$dtbNAVDate(Event e) {
        if (dtbNAVDate.getValue() != null) {
            dtbReInvestedDate.setDisabled(true);
            dtbReInvestedDate.setValue(dtbNAVDate.getValue());
            dtbReInvestedDate.invalidate();
        }
    }

    /**
     * The form moves to the confirmation page only when validation passes. A thrown exception is
     * logged and the user stays on the form.
     */
    public void onClick$btnSubmit(Event e) {
        try {
            if (doValidate()) {
                navigateTo(ResourceHelper.getUtResource("zul.utDividendConfirm"), getArg(), winUTDividendCreate);
            }
        } catch (WrongValueException wve) {
            logger.error(wve.getMessage(), wve);
        } catch (DraritorException je) {
            logger.error(je.getMessage(), je);
        }
    }
    
    /**
     * Placeholder index 0 is ignored. Otherwise the handler reloads the product and builds the
     * amount pattern from its amount decimals and the unit pattern from the RATE_DECIMAL lookup.
     * It then applies the pattern that matches the current dividend type to the value box.
     */
    public void onSelect$ltbProductName(Event e) {
        
        UTReferenceLookupEngine engineRef = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
        if (ltbProductName.getSelectedIndex() > 0){
            UUID productId = (UUID) ltbProductName.getSelectedItem().getValue();
        try {
            selectedProduct = engineRef.getProductById(productId);
            formatAmount = FormatterUtil.getDecimalFormat(selectedProduct.getAmountDecimal());
            numberFormatAmount = new DecimalFormat(formatAmount);
            
            ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
            // Only the first lookup entry of the category is used.
            List<LookupDetail> lookupDetail = referenceLookupEngine.getLookupByCategory(LookupCategory.RATE_DECIMAL);
            
            if(!lookupDetail.isEmpty() && lookupDetail.get(0)!= null){
            // Only DraritorException is caught, so a lookup value that Integer.valueOf cannot
            // parse throws NumberFormatException out of the handler.
            Integer rateDecimal = Integer.valueOf(lookupDetail.get(0).getLookupValue());
            formatUnit = "#,##0";
            // A value from 1 to 15 gives that many fixed places; for example, 4 builds
            // "#,##0.0000". Zero, negatives, values above 15 and an empty lookup all fall back to
            // fifteen places.
            if (rateDecimal >0 && rateDecimal <=15) {
                formatUnit += ".";
                for (int i = 0; i < rateDecimal; i++) {
                    formatUnit += "0";
                    
                }
            } else{
                formatUnit = "#,##0.000000000000000";
            }
            }else{
                formatUnit = "#,##0.000000000000000";
            }
            
            numberFormatUnit = new DecimalFormat(formatUnit);
            // The product's rounding setting is converted to the int form the decimal box takes;
            // it is applied only for Amount.
            int roundingMode = FormatterUtil.getIntRoundingMode(selectedProduct.getAmountRounding());
            if (rgrDividendType.getSelectedItem().getLabel().equals(DisbursementType.Amount.getLabel())){
                
               dcbDividendValue.setFormat(formatAmount);
               dcbDividendValue.setRoundingMode(roundingMode);
            }else{
                // For non-Amount types only the pattern changes, and the box keeps whatever
                // rounding mode it last had.
                dcbDividendValue.setFormat(formatUnit);
            }
            
        } catch (DraritorException ex) {
            logger.error(ex.getMessage(), ex);
        }
        }
    }
    /**
     * Repeats the product-selection steps so the value box's pattern and rounding follow the newly
     * checked type. Nothing happens until a real product is chosen.
     */
    public void onCheck$rgrDividendType(Event e){
        
        UTReferenceLookupEngine engineRef = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
        if (ltbProductName.getSelectedIndex() > 0){
            UUID productId = (UUID) ltbProductName.getSelectedItem().getValue();
        try {
            
            // The product is fetched again by id even when it has not changed since the last
            // selection.
            selectedProduct = engineRef.getProductById(productId);
            formatAmount = FormatterUtil.getDecimalFormat(selectedProduct.getAmountDecimal());
            numberFormatAmount = new DecimalFormat(formatAmount);
            
            ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
            List<LookupDetail> lookupDetail = referenceLookupEngine.getLookupByCategory(LookupCategory.RATE_DECIMAL);
            
            if(!lookupDetail.isEmpty() && lookupDetail.get(0)!= null){
            Integer rateDecimal = Integer.valueOf(lookupDetail.get(0).getLookupValue());
            formatUnit = "#,##0";
            if (rateDecimal >0 && rateDecimal <=15) {
                formatUnit += ".";
                for (int i = 0; i < rateDecimal; i++) {
                    formatUnit += "0";
                }
            } else{
                formatUnit = "#,##0.000000000000000";
            }
            }else{
                formatUnit = "#,##0.000000000000000";
            }
            numberFormatUnit = new DecimalFormat(formatUnit);
            int roundingMode = FormatterUtil.getIntRoundingMode(selectedProduct.getAmountRounding());
            // Amount selects the product's amount pattern and rounding; every other type selects
            // the lookup-based unit pattern.
            if (rgrDividendType.getSelectedItem().getLabel().equals(DisbursementType.Amount.getLabel())){
               dcbDividendValue.setFormat(formatAmount);
               dcbDividendValue.setRoundingMode(roundingMode);
            }else{
                dcbDividendValue.setFormat(formatUnit);
            }
            
        } catch (DraritorException ex) {
            logger.error(ex.getMessage(), ex);
        }
        }
    }

}
