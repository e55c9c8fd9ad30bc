package draritor.avantrade.ut.web.product.controller;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.domain.CompanyProfile;
import draritor.avantrade.foundation.model.engine.CompanyProfileEngine;
import draritor.avantrade.ut.model.constant.PricingType;
import draritor.avantrade.ut.model.domain.CashAccount;

import java.math.BigDecimal;
import java.util.List;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Hbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Textbox;

/**
 * Composer for editing the product tab. It implements the caller interfaces of the popups used
 * from this tab: branch search, schedule, cut-off, disbursement, fee structure, quota and cash
 * account. doValidate checks the whole form before it is saved.
 */
public class UTProductTabEditComposer extends CommonComposer implements
        UTProductSearchBranchComposerCallerInterface,
        UTSearchScheduleSetupPopupCallerInterface,
        UTCutOffPopupEditCallerInterface,
        UTDisbursementEditCallerInterface,
        UTProductFeeStructurePopupCallerInterface,
        UTProductEditFeeStructurePopupCallerInterface,
        UTSearchQuotaManagementPopupCallerInterface,
        UTRegionQuotaEditCallerInterface,
        UTAreaQuotaEditCallerInterface,
        UTBranchQuotaEditCallerInterface,
        UTProductAddCashAccountInterface,
        UTProductEditCashAccountInterface{
    /**
     * When non-zero, doValidate makes the product category combobox mandatory.
     */
    private int prodCatStat=0;

    // view attributes
    private Textbox txtProductCode;
    private Textbox txtProductName;
    private Listbox cmbInvestmentManager;
    private Radiogroup rgrClassification;
    private Listbox cmbCurrency;
    private Listbox cmbCustodyBank;
    private Listbox cmbUnitTrustCategory;
    private Textbox txtIssuerProductCode;
    private Radiogroup rgrInvestmentCategory;
    private Listbox cmbSettlementPeriod;
    private Listbox cmbDividendReinvest;
    private DateboxRefined dteLaunchDate;
    private Listbox cmbRiskProfile;
    private Radiogroup rgrStandingInstruction;
    private Radiogroup rgrActive;
    private Radiogroup rgrCbestInterface;
    private Listbox cmbProductCategory;
    private Listbox cmbProductType;
    private Hbox hbCustomerSegment;
    private Label errProdCodeEmpty;
    private Label errProdNameEmpty;
    private Label errInvestmentMngrEmpty;
    private Label errClassificationEmpty;
    private Label errCurrencyEmpty;
    private Label errCustodyBankEmpty;
    private Label errUTCategoryEmpty;
    private Label errInvestmentCategoryEmpty;
    private Label errSettlementPeriodEmpty;
    private Label errDevidendReinvestedEmpty;
    private Label errLaunchDateEmpty;
    private Label errRiskProfileEmpty;
    private Label errStandingInstrucstionEmpty;
    private Label errProductInformationEmpty;
    private Label errProductCategoryEmpty;
    private Label errProductTypeEmpty;
    private Label errCustomerSegmentEmpty;
    private Label errCbestInterface;
    private Label errIssuerProdCodeEmpty;
    private Label errIssuerProdCodeCharOnly;

    // subcriptions
    private Decimalbox dcbEmployeeMinimumSubscriptionAmount;
    private Decimalbox dcbMinimumSubscriptionAmount;
    private Decimalbox dcbMinimumRspSubscriptionAmount;
    private Decimalbox dcbMaximumSubscriptionAmount;
    private Decimalbox dcbMaximumRspSubscriptionAmount;
    private Decimalbox dcbMinimumSubscriptionTopup;
    private Decimalbox dcbMaximumSubscriptionTopup;

    // redemptions
    private Decimalbox dcbMinimumRedemptionUnit;
    private Decimalbox dcbMinimumRedemptionAmount;
    private Decimalbox dcbMaximumRedemptionUnit;
    private Decimalbox dcbMaximumRedemptionAmount;

    // switching
    private Decimalbox dcbMinimumSwitchingUnit;
    private Decimalbox dcbMinimumSwitchingAmount;
    private Decimalbox dcbMaximumSwitchingUnit;
    private Decimalbox dcbMaximumSwitchingAmount;

    // nav
    private Decimalbox dcbInitialNAV;
    private Listbox cmbPricingType;
    private Decimalbox dcbCoolingOffPeriod;
    private Decimalbox dcbMaximumUnitPercentage;
    private Decimalbox dcbQuotaAmount;
    private Decimalbox dcbRedemptionMaxLimitPercentage;
    private Decimalbox dcbFixedNavValue;
    private Decimalbox dcbMaximumUnit;
    private Decimalbox dcbMinimumInvestor;
    private Decimalbox dcbMaximumInvestor;
    private Decimalbox dcbQuotaUnit;
    private Decimalbox dcbMaxNumberOfSubscriptionWithinAYear;
    private Decimalbox dcbMaxNumberOfRedemptionWithinAYear;
    private Decimalbox dcbMaxNumberOfSwitchingWithinAYear;
    private Checkbox chkDailyAumComponentSubscription;
    private Checkbox chkDailyAumComponentRedemption;
    private Checkbox chkDailyAumComponentSwitching;
    private Checkbox chkDailyAumComponentBroughtForward;
    private Checkbox chkDailyAumComponentDeviden;
    private Checkbox chkDailyAumComponentAccrued;
    private Decimalbox dcbMinimumBalanceAfterRedemptionUnit;
    private Decimalbox dcbMinimumBalanceAfterSwitchingUnit;

    // errors
    private Label errMinSubsAmtEmpty;
    private Label errMinRspSubsAmtEmpty;
    private Label errMaxSubsAmtEmpty;
    private Label errMaxRspSubsAmtEmpty;
    private Label errMinInvestorEmpty;
    private Label errMaxInvestorEmpty;
    private Label errInitialNAVEmpty;
    private Label errPricingTypeEmpty;

    private Label errMinSubsAmtMax;
    private Label errMinRspSubsAmtMax;
    private Label errMaxSubsAmtMax;
    private Label errMaxRspSubsAmtMax;
    private Label errMinInvestorMax;
    private Label errMaxInvestorMax;
    private Label errInitialNAVMax;

    private Label errEmployeeMinimumSubscriptionAmountEmpty;

    private Label errMinSubsTopupEmpty;
    private Label errMaxSubsTopupEmpty;

    private Label errMinRedUnitEmpty;
    private Label errMinRedAmountEmpty;

    /**
    * Validates the whole form and shows or hides the error labels.
    *
    * @return true when every field passes validation, false otherwise.
    */
    public boolean doValidate() throws Exception {
          // No check returns early. All error labels are refreshed in a single pass, and valid can
          // only go from true to false. Order matters for the final step, which sets the common
          // error from the combined result.
          boolean valid = true;

          /* Tax last saved state verification */
          if(!validateTax()){
              valid=false;
          }

          /* Offering last saved state verification */
          if(!validateOffering()){
              valid=false;
          }

          /* Main Form tab General Info validation*/
          if (ComponentValidation.isEmptyTextbox(txtProductCode, errProdCodeEmpty)) {
              valid = false;
          }
          if (ComponentValidation.isEmptyTextbox(txtIssuerProductCode, errIssuerProdCodeEmpty)) {
              valid = false;
          }
          // The character-only rule runs even when the issuer code is empty, independently of the
          // empty check above.
          if (!ComponentValidation.isCharacterOnly(txtIssuerProductCode, errIssuerProdCodeCharOnly)) {
              valid = false;
          }
          if (ComponentValidation.isEmptyTextbox(txtProductName, errProdNameEmpty)) {
              valid = false;
          }
          if (ComponentValidation.isEmptyCombobox(cmbInvestmentManager, errInvestmentMngrEmpty)) {
              valid = false;
          }
          if (ComponentValidation.isEmptyRadio(rgrClassification, errClassificationEmpty)) {
              valid = false;
          }
          if (ComponentValidation.isEmptyCombobox(cmbCurrency, errCurrencyEmpty)) {
              valid = false;
          }
          if (ComponentValidation.isEmptyCombobox(cmbCustodyBank, errCustodyBankEmpty)) {
              valid = false;
          }
          // The product category is required only while prodCatStat is non-zero. At zero, neither
          // the combobox nor its label is touched.
          if (prodCatStat != 0) { 
              if (ComponentValidation.isEmptyCombobox(cmbProductCategory, errProductCategoryEmpty)) {
                  valid = false;
              }
          }
          if (ComponentValidation.isEmptyCombobox(cmbProductType, errProductTypeEmpty)) {
              valid = false;
          }
          if (ComponentValidation.isEmptyCombobox(cmbUnitTrustCategory, errUTCategoryEmpty)) {
              valid = false;
          }
          // At least one customer segment must be ticked. Every child of hbCustomerSegment must be
          // a Checkbox: the typed list is not checked when assigned, and a ClassCastException
          // comes when a child is read in the loop. Each unticked box before the first ticked one
          // shows the label. The first ticked box hides it and ends the loop.
          boolean isChecked=false;
          List<Checkbox> listCheckbox = hbCustomerSegment.getChildren();
          for (Checkbox chk : listCheckbox) {
              if (chk.isChecked()) {
                  errCustomerSegmentEmpty.setVisible(false);
                  isChecked=true;
                  break;
              } else {
                  errCustomerSegmentEmpty.setVisible(true);
              }
          }
          if(!isChecked){
              valid=false;
          }
          if (ComponentValidation.isEmptyRadio(rgrInvestmentCategory, errInvestmentCategoryEmpty)) {
              valid = false;
          }
          if (ComponentValidation.isEmptyCombobox(cmbSettlementPeriod, errSettlementPeriodEmpty)) {
              valid = false;
          }
          if (ComponentValidation.isEmptyCombobox(cmbDividendReinvest, errDevidendReinvestedEmpty)) {
              valid = false;
          }
          if (ComponentValidation.isEmptyDatebox(dteLaunchDate, errLaunchDateEmpty)) {
              valid = false;
          }
          if (ComponentValidation.isEmptyCombobox(cmbRiskProfile, errRiskProfileEmpty)) {
              valid = false;
          }
          if (ComponentValidation.isEmptyRadio(rgrStandingInstruction, errStandingInstrucstionEmpty)) {
              valid = false;
          }
          if (ComponentValidation.isEmptyRadio(rgrActive, errProductInformationEmpty)) {
              valid = false;
          }
          if (ComponentValidation.isEmptyRadio(rgrCbestInterface, errCbestInterface)) {
              valid = false;
          }

          /* Main Form tab Subscription Info validation*/
          if(ComponentValidation.isEmptyDecimalbox(dcbEmployeeMinimumSubscriptionAmount,errEmployeeMinimumSubscriptionAmountEmpty)){
              valid=false;
              errEmployeeMinimumSubscriptionAmountMax.setVisible(false);
              errEmployeeMinimumSubscriptionAmountNoNegative.setVisible(false);
          }else if(ComponentValidation.isInvalidMaxNumber(dcbEmployeeMinimumSubscriptionAmount,MAX_AMOUNT_UNIT,errEmployeeMinimumSubscriptionAmountMax)){
              valid=false;
              errEmployeeMinimumSubscriptionAmountEmpty.setVisible(false);
              errEmployeeMinimumSubscriptionAmountNoNegative.setVisible(false);
          }else if(ComponentValidation.isNegative(dcbEmployeeMinimumSubscriptionAmount, errEmployeeMinimumSubscriptionAmountNoNegative)){
              valid=false;
              errEmployeeMinimumSubscriptionAmountMax.setVisible(false);
              errEmployeeMinimumSubscriptionAmountEmpty.setVisible(false);
          }
          if(ComponentValidation.isEmptyDecimalbox(dcbMinimumSubscriptionAmount,errMinSubsAmtEmpty)){
              valid=false;
              errMinSubsAmtMax.setVisible(false);
              errMinSubsAmtNoNegative.setVisible(false);
          }else if(ComponentValidation.isInvalidMaxNumber(dcbMinimumSubscriptionAmount,MAX_AMOUNT_UNIT,errMinSubsAmtMax)){
              valid=false;
              errMinSubsAmtEmpty.setVisible(false);
              errMinSubsAmtNoNegative.setVisible(false);
          }else if(ComponentValidation.isNegative(dcbMinimumSubscriptionAmount, errMinSubsAmtNoNegative)){
              valid=false;
              errMinSubsAmtMax.setVisible(false);
              errMinSubsAmtEmpty.setVisible(false);
          }
          // The minimum RSP amount is required only while its flag component is visible. When the
          // flag is hidden, all three labels are cleared so a message from an earlier pass does
          // not stay on screen for a field that no longer counts.
          if(flagMinimumRspSubscriptionAmount.isVisible()){
              if(ComponentValidation.isEmptyDecimalbox(dcbMinimumRspSubscriptionAmount,errMinRspSubsAmtEmpty)){
                  valid=false;
                  errMinRspSubsAmtMax.setVisible(false);
                  errMinRspSubsAmtNoNegative.setVisible(false);
              }else if(ComponentValidation.isInvalidMaxNumber(dcbMinimumRspSubscriptionAmount,MAX_AMOUNT_UNIT,errMinRspSubsAmtMax)){
                  valid=false;
                  errMinRspSubsAmtEmpty.setVisible(false);
                  errMinRspSubsAmtNoNegative.setVisible(false);
              }else if(ComponentValidation.isNegative(dcbMinimumRspSubscriptionAmount, errMinRspSubsAmtNoNegative)){
                  valid=false;
                  errMinRspSubsAmtMax.setVisible(false);
                  errMinRspSubsAmtEmpty.setVisible(false);
              }
          }else{
              errMinRspSubsAmtEmpty.setVisible(false);
              errMinRspSubsAmtMax.setVisible(false);
              errMinRspSubsAmtNoNegative.setVisible(false);
          }
          if(ComponentValidation.isEmptyDecimalbox(dcbMaximumSubscriptionAmount,errMaxSubsAmtEmpty)){
              valid=false;
              errMaxSubsAmtMax.setVisible(false);
              errMaxSubsAmtNoNegative.setVisible(false);
              errMaxSubsAmtInvalid.setVisible(false);
          }else if(ComponentValidation.isInvalidMaxNumber(dcbMaximumSubscriptionAmount,MAX_AMOUNT_UNIT,errMaxSubsAmtMax)){
              valid=false;
              errMaxSubsAmtEmpty.setVisible(false);
              errMaxSubsAmtNoNegative.setVisible(false);
              errMaxSubsAmtInvalid.setVisible(false);
          }else if(ComponentValidation.isNegative(dcbMaximumSubscriptionAmount, errMaxSubsAmtNoNegative)){
              valid=false;
              errMaxSubsAmtMax.setVisible(false);
              errMaxSubsAmtEmpty.setVisible(false);
              errMaxSubsAmtInvalid.setVisible(false);
          }else if(ComponentValidation.isInvalidMinMax(dcbMinimumSubscriptionAmount,dcbMaximumSubscriptionAmount, errMaxSubsAmtInvalid)){
              valid=false;
              errMaxSubsAmtMax.setVisible(false);
              errMaxSubsAmtEmpty.setVisible(false);
              errMaxSubsAmtNoNegative.setVisible(false);
          }
          // Same visibility rule as the minimum RSP amount: checked only while its flag is
          // visible, and all four labels are cleared otherwise.
          if(flagMaximumRspSubscriptionAmount.isVisible()){
              if(ComponentValidation.isEmptyDecimalbox(dcbMaximumRspSubscriptionAmount,errMaxRspSubsAmtEmpty)){
                  valid=false;
                  errMaxRspSubsAmtMax.setVisible(false);
                  errMaxRspSubsAmtNoNegative.setVisible(false);
                  errMaxRspSubsAmtInvalid.setVisible(false);
              }else if(ComponentValidation.isInvalidMaxNumber(dcbMaximumRspSubscriptionAmount,MAX_AMOUNT_UNIT,errMaxRspSubsAmtMax)){
                  valid=false;
                  errMaxRspSubsAmtEmpty.setVisible(false);
                  errMaxRspSubsAmtNoNegative.setVisible(false);
                  errMaxRspSubsAmtInvalid.setVisible(false);
              }else if(ComponentValidation.isNegative(dcbMaximumRspSubscriptionAmount, errMaxRspSubsAmtNoNegative)){
                  valid=false;
                  errMaxRspSubsAmtMax.setVisible(false);
                  errMaxRspSubsAmtEmpty.setVisible(false);
                  errMaxRspSubsAmtInvalid.setVisible(false);
              }else if(ComponentValidation.isInvalidMinMax(dcbMinimumSubscriptionAmount,dcbMaximumSubscriptionAmount, errMaxRspSubsAmtInvalid)){
                  valid=false;
                  errMaxRspSubsAmtMax.setVisible(false);
                  errMaxRspSubsAmtEmpty.setVisible(false);
                  errMaxRspSubsAmtNoNegative.setVisible(false);
              }
          }else{
              errMaxRspSubsAmtEmpty.setVisible(false);
              errMaxRspSubsAmtMax.setVisible(false);
              errMaxRspSubsAmtNoNegative.setVisible(false);
              errMaxRspSubsAmtInvalid.setVisible(false);
          }
          if(ComponentValidation.isEmptyDecimalbox(dcbMinimumSubscriptionTopup,errMinSubsTopupEmpty)){
              valid=false;
              errMinSubsTopupMax.setVisible(false);
              errMinSubsTopupNoNegative.setVisible(false);
          }else if(ComponentValidation.isInvalidMaxNumber(dcbMinimumSubscriptionTopup,MAX_AMOUNT_UNIT,errMinSubsTopupMax)){
              valid=false;
              errMinSubsTopupEmpty.setVisible(false);
              errMinSubsTopupNoNegative.setVisible(false);
          }else if(ComponentValidation.isNegative(dcbMinimumSubscriptionTopup, errMinSubsTopupNoNegative)){
              valid=false;
              errMinSubsTopupMax.setVisible(false);
              errMinSubsTopupEmpty.setVisible(false);
          }
          if(ComponentValidation.isEmptyDecimalbox(dcbMaximumSubscriptionTopup,errMaxSubsTopupEmpty)){
              valid=false;
              errMaxSubsTopupMax.setVisible(false);
              errMaxSubsTopupNoNegative.setVisible(false);
              errMaxSubsTopupInvalid.setVisible(false);
          }else if(ComponentValidation.isInvalidMaxNumber(dcbMaximumSubscriptionTopup,MAX_AMOUNT_UNIT,errMaxSubsTopupMax)){
              valid=false;
              errMaxSubsTopupEmpty.setVisible(false);
              errMaxSubsTopupNoNegative.setVisible(false);
              errMaxSubsTopupInvalid.setVisible(false);
          }else if(ComponentValidation.isNegative(dcbMaximumSubscriptionTopup, errMaxSubsTopupNoNegative)){
              valid=false;
              errMaxSubsTopupMax.setVisible(false);
              errMaxSubsTopupEmpty.setVisible(false);
              errMaxSubsTopupInvalid.setVisible(false);
          }else if(ComponentValidation.isInvalidMinMax(dcbMinimumSubscriptionTopup,dcbMaximumSubscriptionTopup, errMaxSubsTopupInvalid)){
              valid=false;
              errMaxSubsTopupMax.setVisible(false);
              errMaxSubsTopupEmpty.setVisible(false);
              errMaxSubsTopupNoNegative.setVisible(false);
          }

          /* Main Form tab Redemption Info validation*/
          if(ComponentValidation.isEmptyDecimalbox(dcbMinimumRedemptionUnit,errMinRedUnitEmpty)){
              valid=false;
              errMinRedUnitMax.setVisible(false);
              errMinRedUnitNoNegative.setVisible(false);
          }else if(ComponentValidation.isInvalidMaxNumber(dcbMinimumRedemptionUnit,MAX_AMOUNT_UNIT,errMinRedUnitMax)){
              valid=false;
              errMinRedUnitEmpty.setVisible(false);
              errMinRedUnitNoNegative.setVisible(false);
          }else if(ComponentValidation.isNegative(dcbMinimumRedemptionUnit, errMinRedUnitNoNegative)){
              valid=false;
              errMinRedUnitMax.setVisible(false);
              errMinRedUnitEmpty.setVisible(false);
          }
          if(ComponentValidation.isEmptyDecimalbox(dcbMinimumRedemptionAmount,errMinRedAmountEmpty)){
              valid=false;
              errMinRedAmountMax.setVisible(false);
              errMinRedAmountNoNegative.setVisible(false);
          }else if(ComponentValidation.isInvalidMaxNumber(dcbMinimumRedemptionAmount,MAX_AMOUNT_UNIT,errMinRedAmountMax)){
              valid=false;
              errMinRedAmountEmpty.setVisible(false);
              errMinRedAmountNoNegative.setVisible(false);
          }else if(ComponentValidation.isNegative(dcbMinimumRedemptionAmount, errMinRedAmountNoNegative)){
              valid=false;
              errMinRedAmountMax.setVisible(false);
              errMinRedAmountEmpty.setVisible(false);
          }
          if(ComponentValidation.isEmptyDecimalbox(dcbMaximumRedemptionAmount,errMaxRedAmountEmpty)){
              valid=false;
              errMaxRedAmountMax.setVisible(false);
              errMaxRedAmountNoNegative.setVisible(false);
              errMaxRedAmountInvalid.setVisible(false);
          }else if(ComponentValidation.isInvalidMaxNumber(dcbMaximumRedemptionAmount,MAX_AMOUNT_UNIT,errMaxRedAmountMax)){
              valid=false;
              errMaxRedAmountEmpty.setVisible(false);
              errMaxRedAmountNoNegative.setVisible(false);
              errMaxRedAmountInvalid.setVisible(false);
          }else if(ComponentValidation.isNegative(dcbMaximumRedemptionAmount, errMaxRedAmountNoNegative)){
              valid=false;
              errMaxRedAmountMax.setVisible(false);
              errMaxRedAmountEmpty.setVisible(false);
              errMaxRedAmountInvalid.setVisible(false);
          }else if(ComponentValidation.isInvalidMinMax(dcbMinimumRedemptionAmount,dcbMaximumRedemptionAmount, errMaxRedAmountInvalid)){
              valid=false;
              errMaxRedAmountMax.setVisible(false);
              errMaxRedAmountEmpty.setVisible(false);
              errMaxRedAmountNoNegative.setVisible(false);
          }
          if(ComponentValidation.isEmptyDecimalbox(dcbMaximumRedemptionUnit,errMaxRedUnitEmpty)){
              valid=false;
              errMaxRedUnitMax.setVisible(false);
              errMaxRedUnitInvalid.setVisible(false);
              errMaxRedUnitNoNegative.setVisible(false);
          }else if(ComponentValidation.isInvalidMaxNumber(dcbMaximumRedemptionUnit,MAX_AMOUNT_UNIT,errMaxRedUnitMax)){
              valid=false;
              errMaxRedUnitEmpty.setVisible(false);
              errMaxRedUnitInvalid.setVisible(false);
              errMaxRedUnitNoNegative.setVisible(false);
          }else if(ComponentValidation.isNegative(dcbMaximumRedemptionUnit, errMaxRedUnitNoNegative)){
              valid=false;
              errMaxRedUnitMax.setVisible(false);
              errMaxRedUnitEmpty.setVisible(false);
              errMaxRedUnitInvalid.setVisible(false);
          }else if(ComponentValidation.isInvalidMinMax(dcbMinimumRedemptionUnit,dcbMaximumRedemptionUnit, errMaxRedUnitInvalid)){
              valid=false;
              errMaxRedUnitMax.setVisible(false);
              errMaxRedUnitEmpty.setVisible(false);
              errMaxRedUnitNoNegative.setVisible(false);
          }

          /* Main Form tab Switching Info validation*/
          if(ComponentValidation.isEmptyDecimalbox(dcbMaximumSwitchingAmount,errMaxSwitchingAmountEmpty)){
              valid=false;
              errMaxSwitchingAmountMax.setVisible(false);
              errMaxSwitchingAmountNoNegative.setVisible(false);
              errMaxSwitchingAmountInvalid.setVisible(false);
          }else if(ComponentValidation.isInvalidMaxNumber(dcbMaximumSwitchingAmount,MAX_AMOUNT_UNIT,errMaxSwitchingAmountMax)){
              valid=false;
              errMaxSwitchingAmountEmpty.setVisible(false);
              errMaxSwitchingAmountNoNegative.setVisible(false);
              errMaxSwitchingAmountInvalid.setVisible(false);
          }else if(ComponentValidation.isNegative(dcbMaximumSwitchingAmount, errMaxSwitchingAmountNoNegative)){
              valid=false;
              errMaxSwitchingAmountMax.setVisible(false);
              errMaxSwitchingAmountEmpty.setVisible(false);
              errMaxSwitchingAmountInvalid.setVisible(false);
          }else if(ComponentValidation.isInvalidMinMax(dcbMinimumSwitchingAmount,dcbMaximumSwitchingAmount, errMaxSwitchingAmountInvalid)){
              valid=false;
              errMaxSwitchingAmountMax.setVisible(false);
              errMaxSwitchingAmountEmpty.setVisible(false);
              errMaxSwitchingAmountNoNegative.setVisible(false);
          }
          if(ComponentValidation.isEmptyDecimalbox(dcbMaximumSwitchingUnit,errMaxSwitchingUnitEmpty)){
              valid=false;
              errMaxSwitchingUnitMax.setVisible(false);
              errMaxSwitchingUnitNoNegative.setVisible(false);
              errMaxSwitchingUnitInvalid.setVisible(false);
          }else if(ComponentValidation.isInvalidMaxNumber(dcbMaximumSwitchingUnit,MAX_AMOUNT_UNIT,errMaxSwitchingUnitMax)){
              valid=false;
              errMaxSwitchingUnitEmpty.setVisible(false);
              errMaxSwitchingUnitNoNegative.setVisible(false);
              errMaxSwitchingUnitInvalid.setVisible(false);
          }else if(ComponentValidation.isNegative(dcbMaximumSwitchingUnit, errMaxSwitchingUnitNoNegative)){
              valid=false;
              errMaxSwitchingUnitMax.setVisible(false);
              errMaxSwitchingUnitEmpty.setVisible(false);
              errMaxSwitchingUnitInvalid.setVisible(false);
          }else if(ComponentValidation.isInvalidMinMax(dcbMinimumSwitchingUnit,dcbMaximumSwitchingUnit, errMaxSwitchingUnitInvalid)){
              valid=false;
              errMaxSwitchingUnitMax.setVisible(false);
              errMaxSwitchingUnitEmpty.setVisible(false);
              errMaxSwitchingUnitNoNegative.setVisible(false);
          }
          if(ComponentValidation.isEmptyDecimalbox(dcbMinimumSwitchingAmount,errMinSwitchingAmountEmpty)){
              valid=false;
              errMinSwitchingAmountMax.setVisible(false);
              errMinSwitchingAmountNoNegative.setVisible(false);
          }else if(ComponentValidation.isInvalidMaxNumber(dcbMinimumSwitchingAmount,MAX_AMOUNT_UNIT,errMinSwitchingAmountMax)){
              valid=false;
              errMinSwitchingAmountEmpty.setVisible(false);
              errMinSwitchingAmountNoNegative.setVisible(false);
          }else if(ComponentValidation.isNegative(dcbMinimumSwitchingAmount, errMinSwitchingAmountNoNegative)){
              valid=false;
              errMinSwitchingAmountMax.setVisible(false);
              errMinSwitchingAmountEmpty.setVisible(false);
          }
          if(ComponentValidation.isEmptyDecimalbox(dcbMinimumSwitchingUnit,errMinSwitchingUnitEmpty)){
              valid=false;
              errMinSwitchingUnitMax.setVisible(false);
              errMinSwitchingUnitNoNegative.setVisible(false);
          }else if(ComponentValidation.isInvalidMaxNumber(dcbMinimumSwitchingUnit,MAX_AMOUNT_UNIT,errMinSwitchingUnitMax)){
              valid=false;
              errMinSwitchingUnitEmpty.setVisible(false);
              errMinSwitchingUnitNoNegative.setVisible(false);
          }else if(ComponentValidation.isNegative(dcbMinimumSwitchingUnit, errMinSwitchingUnitNoNegative)){
              valid=false;
              errMinSwitchingUnitMax.setVisible(false);
              errMinSwitchingUnitEmpty.setVisible(false);
          }

          /* Main Form tab Fund Info validation*/
          if(ComponentValidation.isEmptyDecimalbox(dcbMinimumBalanceAfterRedemptionUnit,errMinBalAftRedUnitEmpty)){
              valid=false;
              errMinBalAftRedUnitMax.setVisible(false);
              errMinBalAftRedUnitNoNegative.setVisible(false);
          }else if(ComponentValidation.isInvalidMaxNumber(dcbMinimumBalanceAfterRedemptionUnit,MAX_AMOUNT_UNIT,errMinBalAftRedUnitMax)){
              valid=false;
              errMinBalAftRedUnitEmpty.setVisible(false);
              errMinBalAftRedUnitNoNegative.setVisible(false);
          }else if(ComponentValidation.isNegative(dcbMinimumBalanceAfterRedemptionUnit, errMinBalAftRedUnitNoNegative)){
              valid=false;
              errMinBalAftRedUnitMax.setVisible(false);
              errMinBalAftRedUnitEmpty.setVisible(false);
          }
          if(ComponentValidation.isEmptyDecimalbox(dcbMinimumBalanceAfterSwitchingUnit,errMinBalanceAfterSwitchingUnitEmpty)){
              valid=false;
              errMinBalanceAfterSwitchingUnitMax.setVisible(false);
              errMinBalanceAfterSwitchingUnitNoNegative.setVisible(false);
          }else if(ComponentValidation.isInvalidMaxNumber(dcbMinimumBalanceAfterSwitchingUnit,MAX_AMOUNT_UNIT,errMinBalanceAfterSwitchingUnitMax)){
              valid=false;
              errMinBalanceAfterSwitchingUnitEmpty.setVisible(false);
              errMinBalanceAfterSwitchingUnitNoNegative.setVisible(false);
          }else if(ComponentValidation.isNegative(dcbMinimumBalanceAfterSwitchingUnit, errMinBalanceAfterSwitchingUnitNoNegative)){
              valid=false;
              errMinBalanceAfterSwitchingUnitMax.setVisible(false);
              errMinBalanceAfterSwitchingUnitEmpty.setVisible(false);
          }
          // Investor counts are bounded by MAX_INVESTOR instead of MAX_AMOUNT_UNIT.
          if(ComponentValidation.isEmptyDecimalbox(dcbMinimumInvestor,errMinInvestorEmpty)){
              valid=false;
              errMinInvestorMax.setVisible(false);
              errMinInvestorNoNegative.setVisible(false);
          }else if(ComponentValidation.isInvalidMaxNumber(dcbMinimumInvestor,MAX_INVESTOR,errMinInvestorMax)){
              valid=false;
              errMinInvestorEmpty.setVisible(false);
              errMinInvestorNoNegative.setVisible(false);
          }else if(ComponentValidation.isNegative(dcbMinimumInvestor, errMinInvestorNoNegative)){
              valid=false;
              errMinInvestorMax.setVisible(false);
              errMinInvestorEmpty.setVisible(false);
          }
          if(ComponentValidation.isEmptyDecimalbox(dcbMaximumInvestor,errMaxInvestorEmpty)){
              valid=false;
              errMaxInvestorMax.setVisible(false);
              errMaxInvestorNoNegative.setVisible(false);
          }else if(ComponentValidation.isInvalidMaxNumber(dcbMaximumInvestor,MAX_INVESTOR,errMaxInvestorMax)){
              valid=false;
              errMaxInvestorEmpty.setVisible(false);
              errMaxInvestorNoNegative.setVisible(false);
          }else if(ComponentValidation.isNegative(dcbMaximumInvestor, errMaxInvestorNoNegative)){
              valid=false;
              errMaxInvestorMax.setVisible(false);
              errMaxInvestorEmpty.setVisible(false);
          }
          // The initial NAV uses MAX_NAV as its bound, the same bound as the fixed NAV value.
          if(ComponentValidation.isEmptyDecimalbox(dcbInitialNAV,errInitialNAVEmpty)){
              valid=false;
              errInitialNAVMax.setVisible(false);
              errInitialNAVNoNegative.setVisible(false);
          }else if(ComponentValidation.isInvalidMaxNumber(dcbInitialNAV,MAX_NAV,errInitialNAVMax)){
              valid=false;
              errInitialNAVEmpty.setVisible(false);
              errInitialNAVNoNegative.setVisible(false);
          }else if(ComponentValidation.isNegative(dcbInitialNAV, errInitialNAVNoNegative)){
              valid=false;
              errInitialNAVMax.setVisible(false);
              errInitialNAVEmpty.setVisible(false);
          }
          // Custodian applications must have at least one cash account. Both labels are hidden
          // first so that only the one that applies to this pass is shown. appType must be
          // non-null here.
          if(appType.shortValue()==ApplicationType.CUSTODIAN.getCode()){
              errCashAccountEmpty.setVisible(false);
              errOneCashAccountMustSameCustody.setVisible(false);
              // An empty list fails at once, without looking up the company profile.
              if(cashAccountModelList.size() != 0){
                  /*Validation for cash account settlement bank account id and custody bank account must same one*/
                  CompanyProfileEngine companyProfileEngine = CompanyProfileEngine.class.cast(ContextHelper.getApplicationContext().getBean("companyProfileEngine"));
                  CompanyProfile companyProfile=companyProfileEngine.getCompanyProfile();
                  boolean atLeastOneCashAccountSameCustody=false;
                  // Every element of cashAccountModelList must be a CashAccount, or the cast
                  // throws.
                  for(Object o:cashAccountModelList){
                      CashAccount cashAccount=(CashAccount)o;
                      // An account counts only if its bank id equals the custody bank's and its
                      // status is the Yes code. An inactive account at the custody bank does not
                      // satisfy the rule. getBankId() and getAccountStatus() must be non-null for
                      // each account checked, or this line throws.
                      if(cashAccount.getBankId().equals(companyProfile.getBankId()) && cashAccount.getAccountStatus().shortValue()== BooleanStatus.Yes.getCode()){
                          atLeastOneCashAccountSameCustody=true;
                          break;
                      }
                  }
                  if(!atLeastOneCashAccountSameCustody){
                      errOneCashAccountMustSameCustody.setVisible(true);
                      // The message takes the custody bank code as its only argument.
                      errOneCashAccountMustSameCustody.setValue(CommonFns.getLabel("msg.ut.product.onecashaccountmustsamecustody",new Object[] { companyProfile.getBankCode() } ));
                      valid=false;
                  }
              }else{
                  errCashAccountEmpty.setVisible(true);
                  valid=false;
              }
          }

          /* NAV Info validation*/
          if(ComponentValidation.isEmptyCombobox(cmbPricingType,errPricingTypeEmpty)){
              valid=false;
          }
          // Per-year transaction counts are bounded by MAX_INVESTOR, like the investor counts.
          if(ComponentValidation.isEmptyDecimalbox(dcbMaxNumberOfSwitchingWithinAYear,errMaxSwitchYearEmpty)){
              valid=false;
              errMaxSwitchYearMax.setVisible(false);
              errMaxSwitchYearNoNegative.setVisible(false);
          }else if(ComponentValidation.isInvalidMaxNumber(dcbMaxNumberOfSwitchingWithinAYear,MAX_INVESTOR,errMaxSwitchYearMax)){
              valid=false;
              errMaxSwitchYearEmpty.setVisible(false);
              errMaxSwitchYearNoNegative.setVisible(false);
          }else if(ComponentValidation.isNegative(dcbMaxNumberOfSwitchingWithinAYear, errMaxSwitchYearNoNegative)){
              valid=false;
              errMaxSwitchYearMax.setVisible(false);
              errMaxSwitchYearEmpty.setVisible(false);
          }
          // Starts empty so that a combobox with no selection is never taken for fixed NAV. Index
          // 0 is skipped as well as -1, so the first entry of the list never counts as a pricing
          // type here. The comparison with the fixed NAV value ignores case.
          String pricingTypeSelectedItemText="";
          if(cmbPricingType.getSelectedIndex()>0){
              pricingTypeSelectedItemText=cmbPricingType.getSelectedItemApi().getLabel();
          }
          if(pricingTypeSelectedItemText.equalsIgnoreCase(PricingType.FIX_NAV.getValue())){
              if(ComponentValidation.isEmptyDecimalbox(dcbFixedNavValue, errFixNAvValueEmpty)){
                  valid=false;
                  errFixNAvValueMax.setVisible(false);
                  errFixNAvValueNoNegative.setVisible(false);
              }else if(ComponentValidation.isInvalidMaxNumber(dcbFixedNavValue, MAX_NAV, errFixNAvValueMax)){
                  valid=false;
                  errFixNAvValueEmpty.setVisible(false);
                  errFixNAvValueNoNegative.setVisible(false);
              }else if(ComponentValidation.isNegative(dcbFixedNavValue, errFixNAvValueNoNegative)){
                  valid=false;
                  errFixNAvValueMax.setVisible(false);
                  errFixNAvValueEmpty.setVisible(false);
              }
          }else{
              //if not equal FIX
              dcbFixedNavValue.setValue(BigDecimal.ZERO);
              errFixNAvValueEmpty.setVisible(false);
              errFixNAvValueMax.setVisible(false);
              errFixNAvValueNoNegative.setVisible(false);
          }
          if(ComponentValidation.isEmptyDecimalbox(dcbMaximumUnit,errMaximumUnitEmpty)){
              valid=false;
              errMaximumUnitMax.setVisible(false);
              errMaximumUnitNoNegative.setVisible(false);
          }else if(ComponentValidation.isInvalidMaxNumber(dcbMaximumUnit, MAX_AMOUNT_UNIT,errMaximumUnitMax)){
              valid=false;
              errMaximumUnitEmpty.setVisible(false);
              errMaximumUnitNoNegative.setVisible(false);
          }else if(ComponentValidation.isNegative(dcbMaximumUnit, errMaximumUnitNoNegative)){
              valid=false;
              errMaximumUnitMax.setVisible(false);
              errMaximumUnitEmpty.setVisible(false);
          }
          if(ComponentValidation.isEmptyDecimalbox(dcbMaximumUnitPercentage,errMaximumUnitPercentageEmpty)){
              valid=false;
              errMaximumUnitPercentageMax.setVisible(false);
              errMaximumUnitPercentageNoNegative.setVisible(false);
          }else if (dcbMaximumUnitPercentage.getValue().compareTo(new BigDecimal(100)) > 0){
              valid=false;
              errMaximumUnitPercentageMax.setVisible(true);
              errMaximumUnitPercentageEmpty.setVisible(false);
              errMaximumUnitPercentageNoNegative.setVisible(false);
          }else if(ComponentValidation.isNegative(dcbMaximumUnitPercentage, errMaximumUnitPercentageNoNegative)){
              valid=false;
              errMaximumUnitPercentageMax.setVisible(false);
              errMaximumUnitPercentageEmpty.setVisible(false);
          }else{
              errMaximumUnitPercentageMax.setVisible(false);
              errMaximumUnitPercentageEmpty.setVisible(false);
              errMaximumUnitPercentageNoNegative.setVisible(false);
          }
          if(ComponentValidation.isEmptyDecimalbox(dcbQuotaUnit,errQuotaUnitEmpty)){
              valid=false;
              errQuotaUnitMax.setVisible(false);
              errQuotaUnitNoNegative.setVisible(false);
              errQuotaUnitExceeded.setVisible(false);
          }else if(ComponentValidation.isInvalidMaxNumber(dcbQuotaUnit, MAX_AMOUNT_UNIT,errQuotaUnitMax)){
              valid=false;
              errQuotaUnitEmpty.setVisible(false);
              errQuotaUnitNoNegative.setVisible(false);
              errQuotaUnitExceeded.setVisible(false);
          }else if(ComponentValidation.isNegative(dcbQuotaUnit, errQuotaUnitNoNegative)){
              valid=false;
              errQuotaUnitMax.setVisible(false);
              errQuotaUnitEmpty.setVisible(false);
              errQuotaUnitExceeded.setVisible(false);
          }else if(dcbQuotaUnit.getValue().compareTo(nationQuota.getCurrRedmUnit())<0){
              valid=false;
              errQuotaUnitExceeded.setVisible(true);
              errQuotaUnitMax.setVisible(false);
              errQuotaUnitEmpty.setVisible(false);
              errQuotaUnitNoNegative.setVisible(false);
          }
          if(ComponentValidation.isEmptyDecimalbox(dcbQuotaAmount,errQuotaAmountEmpty)){
              valid=false;
              errQuotaAmountMax.setVisible(false);
              errQuotaAmountNoNegative.setVisible(false);
              errQuotaAmountExceeded.setVisible(false);
          }else if(ComponentValidation.isInvalidMaxNumber(dcbQuotaAmount, MAX_AMOUNT_UNIT,errQuotaAmountMax)){
              valid=false;
              errQuotaAmountEmpty.setVisible(false);
              errQuotaAmountNoNegative.setVisible(false);
              errQuotaAmountExceeded.setVisible(false);
          }else if(ComponentValidation.isNegative(dcbQuotaAmount, errQuotaAmountNoNegative)){
              valid=false;
              errQuotaAmountMax.setVisible(false);
              errQuotaAmountEmpty.setVisible(false);
              errQuotaAmountExceeded.setVisible(false);
          }else if(dcbQuotaAmount.getValue().compareTo(nationQuota.getCurrSubsAmount())<0){
              valid=false;
              errQuotaAmountExceeded.setVisible(true);
              errQuotaAmountMax.setVisible(false);
              errQuotaAmountEmpty.setVisible(false);
              errQuotaAmountNoNegative.setVisible(false);
          }

          if(ComponentValidation.isEmptyDecimalbox(dcbRedemptionMaxLimitPercentage,errRedMaxLimitPercentageEmpty)){
              valid=false;
              errRedMaxLimitPercentageMax.setVisible(false);
              errRedMaxLimitPercentageNoNegative.setVisible(false);
          }else if (dcbRedemptionMaxLimitPercentage.getValue().compareTo(new BigDecimal(100)) > 0){
              valid=false;
              errRedMaxLimitPercentageMax.setVisible(true);
              errRedMaxLimitPercentageEmpty.setVisible(false);
              errRedMaxLimitPercentageNoNegative.setVisible(false);
          }else if(ComponentValidation.isNegative(dcbRedemptionMaxLimitPercentage, errRedMaxLimitPercentageNoNegative)){
              valid=false;
              errRedMaxLimitPercentageMax.setVisible(false);
              errRedMaxLimitPercentageEmpty.setVisible(false);
          }else{
              errRedMaxLimitPercentageMax.setVisible(false);
              errRedMaxLimitPercentageEmpty.setVisible(false);
              errRedMaxLimitPercentageNoNegative.setVisible(false);
          }
          if(ComponentValidation.isEmptyDecimalbox(dcbMaxNumberOfSubscriptionWithinAYear,errMaxSubsYearEmpty)){
              valid=false;
              errMaxSubsYearMax.setVisible(false);
              errMaxSubsYearNoNegative.setVisible(false);
          }else if(ComponentValidation.isInvalidMaxNumber(dcbMaxNumberOfSubscriptionWithinAYear,MAX_INVESTOR,errMaxSubsYearMax)){
              valid=false;
              errMaxSubsYearEmpty.setVisible(false);
              errMaxSubsYearNoNegative.setVisible(false);
          }else if(ComponentValidation.isNegative(dcbMaxNumberOfSubscriptionWithinAYear, errMaxSubsYearNoNegative)){
              valid=false;
              errMaxSubsYearMax.setVisible(false);
              errMaxSubsYearEmpty.setVisible(false);
          }
          if(ComponentValidation.isEmptyDecimalbox(dcbMaxNumberOfRedemptionWithinAYear,errMaxRedYearEmpty)){
              valid=false;
              errMaxRedYearMax.setVisible(false);
              errMaxRedYearNoNegative.setVisible(false);
          }else if(ComponentValidation.isInvalidMaxNumber(dcbMaxNumberOfRedemptionWithinAYear,MAX_INVESTOR,errMaxRedYearMax)){
              valid=false;
              errMaxRedYearEmpty.setVisible(false);
              errMaxRedYearNoNegative.setVisible(false);
          }else if(ComponentValidation.isNegative(dcbMaxNumberOfRedemptionWithinAYear, errMaxRedYearNoNegative)){
              valid=false;
              errMaxRedYearMax.setVisible(false);
              errMaxRedYearEmpty.setVisible(false);
          }
          // At least one of the six daily AUM components must be ticked. The label is shown or
          // hidden here directly, not through ComponentValidation.
          if(!chkDailyAumComponentSubscription.isChecked() &&
                  !chkDailyAumComponentRedemption.isChecked() &&
                  !chkDailyAumComponentSwitching.isChecked() &&
                  !chkDailyAumComponentBroughtForward.isChecked() &&
                  !chkDailyAumComponentDeviden.isChecked() &&
                  !chkDailyAumComponentAccrued.isChecked()){
              errDailyAumSubsEmpty.setVisible(true);
              valid=false;
          }else{
              errDailyAumSubsEmpty.setVisible(false);
          }
          if(ComponentValidation.isEmptyDecimalbox(dcbCoolingOffPeriod,errCoolingOffPeriodEmpty)){
              valid=false;
          }

          /* Account info, required for selling agents only */
          if(appType.shortValue()==ApplicationType.SELLINGAGENT.getCode()){
              if(ComponentValidation.isEmptyTextbox(txtTempSavingAccountName,errTempSavingAccountNameEmpty)){
                  valid=false;
              }
              if(ComponentValidation.isEmptyTextbox(txtTempSavingAccountNumber,errTempSavingAccountNumberEmpty)){
                  valid=false;
              }
              if(ComponentValidation.isEmptyTextbox(txtFundCashAccountName,errFundCashAccountNameEmpty)){
                  valid=false;
              }
              if(ComponentValidation.isEmptyTextbox(txtFundCashAccountNumber,errFundCashAccountNumberEmpty)){
                  valid=false;
              }
              if(ComponentValidation.isEmptyTextbox(txtSubscriptionAccountName,errSubsAccountNameEmpty)){
                  valid=false;
              }
              if(ComponentValidation.isEmptyTextbox(txtSubscriptionAccoutNumber,errSubsAccountNumberEmpty)){
                  valid=false;
              }
              if(ComponentValidation.isEmptyTextbox(txtRedemptionAccountName,errRedAccountNameEmpty)){
                  valid=false;
              }
              if(ComponentValidation.isEmptyTextbox(txtRedemptionAccountNumber,errRedAccountNumberEmpty)){
                  valid=false;
              }
              if(ComponentValidation.isEmptyTextbox(txtFeeAccountName,errFeeAccountNameEmpty)){
                  valid=false;
              }
              if(ComponentValidation.isEmptyTextbox(txtFeeAccountNumber,errFeeAccountNumberEmpty)){
                  valid=false;
              }
          }

          /* Others */
          if(ComponentValidation.isEmptyCombobox(cmbPricingRounding,errPricingRoundingEmpty)){
              valid=false;
          }
          if(ComponentValidation.isEmptyCombobox(cmbPricingDecimal,errPricingDecimalEmpty)){
              valid=false;
          }
          if(ComponentValidation.isEmptyCombobox(cmbUnitsRounding,errUnitsRoundingEmpty)){
              valid=false;
          }
          if(ComponentValidation.isEmptyCombobox(cmbUnitsDecimal,errUnitsDecimalEmpty)){
              valid=false;
          }
          if(ComponentValidation.isEmptyCombobox(cmbAmountRounding,errAmountRoundingEmpty)){
              valid=false;
          }
          if(ComponentValidation.isEmptyCombobox(cmbAmountDecimal,errAmountDecimalEmpty)){
              valid=false;
          }
          // The empty and maximum checks on the tolerance are separate ifs, not a chain, so both
          // run for every value. The bound is MAX_NAV_TOLERANCE_CHECK, not the general amount
          // bound.
          if (ComponentValidation.isEmptyDecimalbox(dcbNavToleranceCheck, errNavToleranceEmpty)){
              valid=false;
          }
          if(ComponentValidation.isInvalidMaxNumber(dcbNavToleranceCheck,MAX_NAV_TOLERANCE_CHECK,errNavToleranceExceedsMaxValue)){
              valid=false;
          }
          if (ComponentValidation.isEmptyCombobox(cmbDelimiter, errDelimiterEmpty)) {
          valid=false;
          }
          if (ComponentValidation.isEmptyCombobox(cmbInstitutionFlag, errInstitutionFlagEmpty)) {
          valid=false;
          }
          if (ComponentValidation.isEmptyCombobox(cmbHasHeader, errHasHeaderEmpty)) {
          valid=false;
          }
          if(ComponentValidation.isEmptyTextbox(txtExtension,errExtensionEmpty)){
              valid=false;
          }

          // The grid needs at least one row. Row count and row completeness have separate labels,
          // and both are checked on every call.
          if(gridFeeStructure.getModel().getSize() <= 0){
              errEmptyFeeStructure.setVisible(true);
              valid = false;
          }else {
              errEmptyFeeStructure.setVisible(false);
          }

          // Completeness is judged on modelListFeeStructure, not on the grid model read above.
          if(!feeStructureValidation(modelListFeeStructure)){
              errIncompleteFeeStructure.setVisible(true);
              valid = false;
          }else {
              errIncompleteFeeStructure.setVisible(false);
          }
          if(ComponentValidation.isEmptyTimebox(dbDailyCutOffTime,errDailyCutOffTime)){
              valid=false;
          }

          /*Validate last saved state Retry Setup*/
          if(!validateRetry()){
              valid=false;
          }
          // Must stay last: the common error label reflects every check above. It is shown when
          // any check failed and hidden otherwise.
          errCommonError.setVisible(!valid);
          return valid;
    }

}
