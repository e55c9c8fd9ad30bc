/*
 * Drives a window where the user picks an investment manager and one of its products, gets
 * disbursement and settlement dates filled from the product's next disbursement cut-off, chooses a
 * NAV option and a disbursement type, and enters a value. doAfterCompose fills the manager list.
 * Choosing a manager reloads the product list. Choosing a product loads the product, the dates,
 * hasScheduleFlag and the number patterns that later steps read. The submit handler runs
 * doValidate and, only when it passes, hands the map built by getArg to the confirm page through
 * navigateTo, so getArg relies on a product having been selected first.
 */
package draritor.avantrade.ut.web.disbursement.controller;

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
import draritor.avantrade.ut.model.constant.CutOffType;
import draritor.avantrade.ut.model.constant.DisbursementType;
import draritor.avantrade.ut.model.domain.CutOff;
import draritor.avantrade.ut.model.domain.InvestmentManager;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.engine.DisbursementEngine;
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
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Window;

/**
 * Add Unit Transaction Disbursement
 */
public class UTDisbursementCreateComposer extends CommonComposer {
  private static final long serialVersionUID = -3130975328839422104L;

  /**
   * The window itself: its parent is cast to AbstractMainWindowCreate in doAfterCompose, and it is
   * the owner passed to every navigateTo call.
   */
  private Window winUTDisbursementCreate;
  private AbstractMainWindowCreate parent;
  private Listbox ltbInvesmentManager;
  private Listbox ltbProductName;
  private DateboxRefined dtbDisbursementDate;
  private DateboxRefined dtbSettlementDate;
  private Radiogroup rgrNAVUsed;
  private Radiogroup rgrDisbursementType;
  private Radio rgoRateByInitAmt;
  private Decimalbox dcbDisbursementValue;
  private Decimalbox dcbDisbursementMax;
  private Label errLtbIssuerEmpty;
  private Label errProductNameEmpty;
  private Label errDisbursementDateEmpty;
  private Label errSettlementDateEmpty;
  private Label errSettlementDateInvalid;
  private Label errDisbursementValueEmpty;
  private Label errDisbursementValuePositif;
  private Label errDisbursementValueMax;
  /**
   * Starts false and becomes true only when the selected product has a disbursement cut-off;
   * doValidate rejects the form while it is false.
   */
  private boolean hasScheduleFlag;
  private Label errProductNoSchedule;
  private Label errDisbursementAmountValueMax;

  private Label errDateHoliday;
  private Label errStlDateHoliday;
  /**
   * Loaded again on product selection, on a disbursement type change and in doValidate; getArg
   * reads its amount decimals and rounding to scale the value.
   */
  private Product selectedProduct;
  /**
   * Upper bound for Amount-type values, parsed once in doAfterCompose from the "maximum.amount"
   * resource.
   */
  private BigDecimal MAX_AMOUNT;
  private static final Logger logger = LogManager.getLogger(UTDisbursementCreateComposer.class);

  // format
  private NumberFormat numberFormatAmount;
  /**
   * Both formatters stay null until a product is selected, because only the product and type
   * handlers build them.
   */
  private NumberFormat numberFormatUnit;

  /**
   * Pattern strings applied to dcbDisbursementValue; the matching NumberFormat fields are built
   * from them.
   */
  private String formatAmount;
  private String formatUnit;

  /**
   * Validate the user input
   */
  public boolean doValidate() throws WrongValueException, DraritorException {

    // initialization engine utama
    final UTReferenceLookupEngine engineRef =
        (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");

    // Supplies the holiday checks, which depend on the selected product's type.
    BusinessUtil businessUtil = (BusinessUtil) ContextHelper.getApplicationContext().getBean("BusinessUtil");
    boolean flag = true;
    // Clears the error labels left by an earlier attempt, so only this run's failures are shown.
    hideLabels();

    // A missing manager or product returns at once, because every later check needs a product. A
    // product without a schedule skips the date and value checks but still returns false.
    if (ComponentValidation.isEmptyCombobox(ltbInvesmentManager, errLtbIssuerEmpty)) {
      flag = false;
      return flag;
    } else if (ComponentValidation.isEmptyCombobox(ltbProductName, errProductNameEmpty)) {
      flag = false;
      return flag;
    } else if (!(hasScheduleFlag)) {
      flag = false;
      errProductNoSchedule.setVisible(true);
    } else {

      errProductNoSchedule.setVisible(false);
      // The product is looked up again from the listbox value, so the holiday checks use the
      // product that is selected now; a null value keeps the previous selectedProduct.
      if (ltbProductName.getSelectedItem().getValue() != null) {

        selectedProduct = engineRef.getProductById((UUID) ltbProductName.getSelectedItem().getValue());
      }

      // The disbursement date must be filled and must not be a holiday for the product's type.
      if (ComponentValidation.isEmptyDatebox(dtbDisbursementDate, errDisbursementDateEmpty)) {
        flag = false;
      } else if (businessUtil.isHoliday(dtbDisbursementDate.getValue(), selectedProduct.getProductType())) {
        flag = false;
        errDateHoliday.setVisible(true);
      } else {
        errDateHoliday.setVisible(false);
      }

      // The settlement date must be filled and on or after the disbursement date; its holiday
      // check runs only once that order holds.
      if (ComponentValidation.isEmptyDatebox(dtbSettlementDate, errSettlementDateEmpty)) {
        flag = false;
      } else if (!DateUtil.isEqualOrAfter(dtbSettlementDate.getValue(), dtbDisbursementDate.getValue())) {
        flag = false;
        errSettlementDateInvalid.setVisible(true);
      } else {
        errSettlementDateInvalid.setVisible(false);

        if (businessUtil.isHoliday(dtbSettlementDate.getValue(), selectedProduct.getProductType())) {
          flag = false;
          errStlDateHoliday.setVisible(true);
        } else {
          errStlDateHoliday.setVisible(false);
        }
      }

      // The choice is made by label, so the radio labels must equal the DisbursementType labels.
      // Amount values must not be negative and must stay within MAX_AMOUNT. Other types are
      // checked against zero and against the value of dcbDisbursementMax.
      if (rgrDisbursementType.getSelectedItem().getLabel()
          .equalsIgnoreCase(DisbursementType.Amount.getLabel())) {
        if (ComponentValidation.isEmptyDecimalbox(dcbDisbursementValue, errDisbursementValueEmpty)) {
          flag = false;
        } else if (ComponentValidation.isNegative(dcbDisbursementValue, errDisbursementValuePositif)) {
          flag = false;
        } else if (ComponentValidation.isInvalidMaxNumber(dcbDisbursementValue, MAX_AMOUNT,
            errDisbursementAmountValueMax)) {
          flag = false;
        }
      } else {
        if (ComponentValidation.isEmptyDecimalbox(dcbDisbursementValue, errDisbursementValueEmpty)) {
          flag = false;
        } else if (ComponentValidation.isInvalidMinNumber(dcbDisbursementValue, BigDecimal.ZERO,
            errDisbursementValuePositif)) {
          flag = false;
        } else if (ComponentValidation.isInvalidMaxNumber(dcbDisbursementValue, dcbDisbursementMax,
            errDisbursementValueMax)) {
          flag = false;
        }
      }
    }
    // flag gathers every failure instead of stopping at the first, so all date and value errors
    // appear in one pass.
    return flag;

  }

  @Override
  public void doAfterCompose(Component comp) throws Exception {
    super.doAfterCompose(comp);
    // Registers this window with the parent create window; getArg later asks the same parent for
    // the confirm composer.
    parent = (AbstractMainWindowCreate) winUTDisbursementCreate.getParent();
    this.parent.setWinCreate(winUTDisbursementCreate);
    // The defaults are the first NAV option and the second disbursement type radio.
    rgrNAVUsed.setSelectedIndex(0);
    rgrDisbursementType.setSelectedIndex(1);
    // This radio's label is set from DisbursementType.RateByInit so that the label comparisons in
    // the handlers match the enum labels.
    rgoRateByInitAmt.setLabel(DisbursementType.RateByInit.getLabel());
    // new BigDecimal throws NumberFormatException if the resource text is not a number.
    MAX_AMOUNT = new BigDecimal(ResourceHelper.getUtResource("maximum.amount"));
    investmentManagerName();
  }

  /*
   * Method to List combobox Investment Manager Name
   */
  private void investmentManagerName() {
    // initialization engine utama
    final UTReferenceLookupEngine engineRef =
        (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");

    // If the lookup fails, a notification opens and the list stays empty, so the loop adds no
    // items.
    List<InvestmentManager> invnames = new ArrayList<InvestmentManager>();

    try {
      invnames = engineRef.getInvestmentManagers();
    } catch (DraritorException e) {
      Map<String, Object> argError = new HashMap<String, Object>();
      argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
      argError.put("Notification", MessageHelper.getMessage(e.getCode()));
      navigateTo(ResourceHelper.getUtResource("zul.Notify"), argError, winUTDisbursementCreate);
    }

    // Items are appended after whatever the listbox already holds; the manager handler ignores
    // index 0.
    for (InvestmentManager investmentManager : invnames) {
      final Listitem listitem = new Listitem();
      listitem.setValue(investmentManager.getInvManagerId());
      listitem.setLabel(investmentManager.getFullName());
      listitem.setParent(ltbInvesmentManager);
    }
  }

  /*
   * Fill combobox Product Name for the selected Investment Manager
   */
  public void onSelect$ltbInvesmentManager(Event e) throws DraritorException {
    // initialization engine utama
    final UTReferenceLookupEngine engineRef =
        (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
    // Index 0 and -1 (no selection) are ignored, so the product list is left as it was.
    if (ltbInvesmentManager.getSelectedIndex() > 0) {
      final UUID invId = (UUID) ltbInvesmentManager.getSelectedItem().getValue();
      List<Product> productNames = null;
      try {

        productNames = engineRef.getProductByInvestmentManager(invId);

        // The list is cleared so products of the previously chosen manager do not remain. The
        // placeholder goes back in at index 0 without a value, selected, so the browser's list
        // forgets the old choice and reports the next one.
        ltbProductName.getChildren().clear();
        final Listitem li = new Listitem();
        li.setLabel(CommonFns.getLabel("lbl.common.pleaseselect"));
        li.setParent(ltbProductName);
        li.setSelected(true);

        if (productNames.size() > 0) {
          for (Product product : productNames) {
            final Listitem listitem = new Listitem();
            listitem.setValue(product.getProductId());
            listitem.setLabel(product.getProductName());
            listitem.setParent(ltbProductName);
          }
        }
      } catch (DraritorException e1) {
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("title", CommonFns.getLabel("msg.common.systemerror"));
        args.put("Notification", MessageHelper.getMessage(e1.getCode()));
        navigateTo(ResourceHelper.getUtResource("zul.Notify"), args, winUTDisbursementCreate);
      }
    }
  }

  /**
   * Prepare parameter to pass into the confirm form
   * 
   * @return Map<String, Object>
   */
  public Map<String, Object> getArg() {

    // Each selection is passed both as its display label and as its value string, and both are
    // empty strings when nothing is selected.
    Map<String, Object> arg = new HashMap<String, Object>();

    // Dates are passed twice: formatted with the application date format for display, and as raw
    // Date objects under the keys ending in "Value".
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

    // The date keys are left out of the map entirely when a date box is empty.
    if (dtbDisbursementDate.getValue() != null) {
      arg.put("dtbDisbursementDate", sdf.format(dtbDisbursementDate.getValue()));
      arg.put("dtbDisbursementDateValue", dtbDisbursementDate.getValue());
    }

    if (dtbSettlementDate.getValue() != null) {
      arg.put("dtbSettlementDate", sdf.format(dtbSettlementDate.getValue()));
      arg.put("dtbSettlementDateValue", dtbSettlementDate.getValue());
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
    if (rgrDisbursementType.getSelectedIndex() != -1) {
      label = rgrDisbursementType.getItemAtIndexApi(rgrDisbursementType.getSelectedIndex()).getLabel();
      value = rgrDisbursementType.getItemAtIndexApi(rgrDisbursementType.getSelectedIndex()).getValue();
    }
    arg.put("rgrDisbursementType", label);
    arg.put("rgrDisbursementTypeValue", value);

    // Amount values are scaled to the product's decimals with its rounding. For example, with 2
    // decimals, 1234.567 becomes 1234.57 under HALF_UP and 1234.56 under DOWN, and the label shows
    // that scaled number.
    int productscale = selectedProduct.getAmountDecimal().shortValue();
    RoundingMode roundingMode = FormatterUtil.getRoundingMode(selectedProduct.getAmountRounding());
    if (rgrDisbursementType.getSelectedItem().getLabel().equals(DisbursementType.Amount.getLabel())) {
      arg.put("disbursementValueLabel",
          numberFormatAmount.format(dcbDisbursementValue.getValue().setScale(productscale, roundingMode)));
      arg.put("disbursementValue", dcbDisbursementValue.getValue().setScale(productscale, roundingMode));

    } else {
      // Values of other types are passed unscaled; only the label is shaped by the unit pattern,
      // whose number of decimals comes from the rate lookup.
      arg.put("disbursementValue", dcbDisbursementValue.getValue());
      arg.put("disbursementValueLabel", numberFormatUnit.format(dcbDisbursementValue.getValue()));
    }

    // The texts of the error labels are forwarded in the map along with the field values.
    arg.put("errLtbIssuerEmpty", errLtbIssuerEmpty.getValue());
    arg.put("errProductNameEmpty", errProductNameEmpty.getValue());
    arg.put("errDisbursementDateEmpty", errDisbursementDateEmpty.getValue());
    arg.put("errSettlementDateEmpty", errSettlementDateEmpty.getValue());
    arg.put("errDisbursementValueEmpty", errDisbursementValueEmpty.getValue());
    arg.put("errDisbursementValuePositif", errDisbursementValuePositif.getValue());
    arg.put("errDisbursementValueMax", errDisbursementValueMax.getValue());

    arg.put("title", CommonFns.getLabel("lbl.ut.disbursement.confirmtitle"));

    // The confirm page receives the composer held by the parent window.
    arg.put("composer", parent.getConfirmComposer());

    return arg;
  }

  /**
   * method onclick Submit Button
   * 
   * @param e
   */
  public void onClick$btnSubmit(Event e) {
    // Failures are only logged, so the user stays on this window with no message.
    try {
      if (doValidate()) {
        navigateTo(ResourceHelper.getUtResource("zul.utDisbursementConfirm"), getArg(),
            winUTDisbursementCreate);
      }
    } catch (WrongValueException wve) {
      logger.error(wve.getMessage(), wve);
    } catch (DraritorException je) {
      logger.error(je.getMessage(), je);
    }
  }

  /**
   * Method onSelect Select Product Name
   * 
   * @param e
   */
  public void onSelect$ltbProductName(Event e) {
    // initialization engine utama
    final DisbursementEngine disbursementEngine =
        (DisbursementEngine) ContextHelper.getApplicationContext().getBean("DisbursementEngine");
    // Selecting a product loads it, fills both dates from the next disbursement cut-off, records
    // whether such a cut-off exists, and rebuilds both number patterns.
    final UTReferenceLookupEngine engineRef =
        (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");

    BusinessUtil businessUtil = (BusinessUtil) ContextHelper.getApplicationContext().getBean("BusinessUtil");

    // The placeholder at index 0 skips the lookup, but the format is still applied below, using
    // whatever patterns an earlier selection left, which may be null.
    if (ltbProductName.getSelectedIndex() > 0) {
      final UUID productId = (UUID) ltbProductName.getSelectedItem().getValue();
      try {

        selectedProduct = engineRef.getProductById(productId);

        CutOff nextDisbursement =
            disbursementEngine.getCutOff(productId, CutOffType.Disbursement.getCode());
        if (nextDisbursement != null) {
          dtbDisbursementDate.setValue(nextDisbursement.getCutOffDate());
          Date stlDate = dtbDisbursementDate.getValue();
          // The settlement date steps forward one calendar day settlementPeriod times, and a step
          // that lands on a holiday jumps to the next business day. For example, with a Friday
          // disbursement and a period of 2, if isHoliday treats weekends as holidays, the first
          // step reaches Saturday and jumps to Monday, and the second step gives Tuesday. A period
          // of 0 keeps the disbursement date.
          for (int i = 0; i < selectedProduct.getSettlementPeriod(); i++) {
            stlDate = DateUtil.addDays(stlDate, 1);
            if (businessUtil.isHoliday(stlDate, selectedProduct.getProductType())) {
              stlDate = businessUtil.getNextBusinessDay(stlDate, selectedProduct.getProductType());
            }
          }

          dtbSettlementDate.setValue(stlDate);
          hasScheduleFlag = true;
        } else {
          // With no cut-off, both dates are cleared and the flag is set to false, so doValidate
          // shows errProductNoSchedule.
          dtbDisbursementDate.setValue(null);
          dtbSettlementDate.setValue(null);
          hasScheduleFlag = false;
        }

        formatAmount = FormatterUtil.getDecimalFormat(selectedProduct.getAmountDecimal());
        numberFormatAmount = new DecimalFormat(formatAmount);

        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
            .getApplicationContext().getBean("ReferenceLookupEngine");

        List<LookupDetail> lookupDetail =
            referenceLookupEngine.getLookupByCategory(LookupCategory.RATE_DECIMAL);

        // Only the first RATE_DECIMAL lookup row counts. A value from 1 to 15 gives that many
        // zeros, so 4 yields "#,##0.0000"; zero, a negative value, more than 15, or an empty
        // lookup falls back to 15 decimals.
        if (!lookupDetail.isEmpty() && lookupDetail.get(0) != null) {
          Integer rateDecimal = Integer.valueOf(lookupDetail.get(0).getLookupValue());
          formatUnit = "#,##0";
          if (rateDecimal > 0 && rateDecimal <= 15) {
            formatUnit += ".";
            for (int i = 0; i < rateDecimal; i++) {
              formatUnit += "0";
            }
          } else {
            formatUnit = "#,##0.000000000000000";
          }
        } else {
          formatUnit = "#,##0.000000000000000";
        }

        numberFormatUnit = new DecimalFormat(formatUnit);

        // The rounding mode is set only for Amount; the other types keep whatever rounding mode
        // the decimalbox already had.
        int roundingMode = FormatterUtil.getIntRoundingMode(selectedProduct.getAmountRounding());

        if (rgrDisbursementType.getSelectedItem().getLabel().equals(DisbursementType.Amount.getLabel())) {
          dcbDisbursementValue.setFormat(formatAmount);
          dcbDisbursementValue.setRoundingMode(roundingMode);
        } else {
          dcbDisbursementValue.setFormat(formatUnit);
        }
      } catch (DraritorException ex) {
        logger.error(ex.getMessage(), ex);
      }
    }

    // This runs whether or not a product was selected, so the format always follows the checked
    // disbursement type.
    if (rgrDisbursementType.getSelectedItem().getLabel().equals(DisbursementType.Amount.getLabel())) {
      dcbDisbursementValue.setFormat(formatAmount);
    } else {
      dcbDisbursementValue.setFormat(formatUnit);
    }
  }

  /**
   * Method onCheck rdo Disbursement type
   * 
   * @param e
   */
  public void onCheck$rgrDisbursementType(Event e) {
    // initialization engine utama
    final UTReferenceLookupEngine engineRef =
        (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");

    // Switching the type rebuilds the patterns for the current product and swaps the value box to
    // the amount or unit format. With no product selected, nothing changes; the dates and
    // hasScheduleFlag are never touched here.
    if (ltbProductName.getSelectedIndex() > 0) {
      final UUID productId = (UUID) ltbProductName.getSelectedItem().getValue();
      try {
        selectedProduct = engineRef.getProductById(productId);
        formatAmount = FormatterUtil.getDecimalFormat(selectedProduct.getAmountDecimal());
        numberFormatAmount = new DecimalFormat(formatAmount);

        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
            .getApplicationContext().getBean("ReferenceLookupEngine");

        List<LookupDetail> lookupDetail =
            referenceLookupEngine.getLookupByCategory(LookupCategory.RATE_DECIMAL);

        if (!lookupDetail.isEmpty() && lookupDetail.get(0) != null) {
          Integer rateDecimal = Integer.valueOf(lookupDetail.get(0).getLookupValue());
          formatUnit = "#,##0";
          if (rateDecimal > 0 && rateDecimal <= 15) {
            formatUnit += ".";
            for (int i = 0; i < rateDecimal; i++) {
              formatUnit += "0";
            }
          } else {
            formatUnit = "#,##0.000000000000000";
          }
        } else {
          formatUnit = "#,##0.000000000000000";
        }

        numberFormatUnit = new DecimalFormat(formatUnit);

        int roundingMode = FormatterUtil.getIntRoundingMode(selectedProduct.getAmountRounding());
        if (rgrDisbursementType.getSelectedItem().getLabel().equals(DisbursementType.Amount.getLabel())) {
          dcbDisbursementValue.setFormat(formatAmount);
          dcbDisbursementValue.setRoundingMode(roundingMode);

        } else {
          dcbDisbursementValue.setFormat(formatUnit);
        }
      } catch (DraritorException ex) {
        logger.error(ex.getMessage(), ex);
      }
    }
  }

  /**
   * Hide the validation error labels before validating
   */
  public void hideLabels() {

    // Resets the date, value, schedule and holiday error labels; doValidate calls this before any
    // check runs.
    errDisbursementDateEmpty.setVisible(false);
    errSettlementDateEmpty.setVisible(false);
    errSettlementDateInvalid.setVisible(false);
    errDisbursementValueEmpty.setVisible(false);
    errDisbursementValuePositif.setVisible(false);
    errDisbursementValueMax.setVisible(false);
    errProductNoSchedule.setVisible(false);

    errDisbursementAmountValueMax.setVisible(false);

    errDateHoliday.setVisible(false);
    errStlDateHoliday.setVisible(false);

  }
}
