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
 * Composer for the product create form; doValidate checks every field on it and sets the matching
 * error labels.
 */
@SuppressWarnings("unchecked")
public class UTProductTabCreateComposer extends CommonComposer
		implements UTProductSearchBranchComposerCallerInterface, UTSearchScheduleSetupPopupCallerInterface,
		UTCutOffPopupEditCallerInterface, UTDisbursementEditCallerInterface, UTProductFeeStructurePopupCallerInterface,
		UTProductEditFeeStructurePopupCallerInterface, UTSearchQuotaManagementPopupCallerInterface,
		UTRegionQuotaEditCallerInterface, UTAreaQuotaEditCallerInterface, UTBranchQuotaEditCallerInterface,
		UTProductAddCashAccountInterface, UTProductEditCashAccountInterface {

	private Textbox		txtProductCode;
	private Textbox		txtProductName;
	private Listbox		cmbInvestmentManager;
	private Radiogroup	rgrClassification;
	private Listbox		cmbCurrency;
	private Listbox		cmbCustodyBank;

	private Listbox		cmbUnitTrustCategory;
	private Textbox		txtIssuerProductCode;
	private Radiogroup	rgrInvestmentCategory;
	private Listbox		cmbSettlementPeriod;
	private Listbox		cmbDividendReinvest;
	private DateboxRefined	dteLaunchDate;
	private Listbox		cmbRiskProfile;
	private Radiogroup	rgrStandingInstruction;
	private Radiogroup	rgrActive;
	private Radiogroup	rgrCbestInterface;

	private Listbox		cmbProductCategory;
	private Listbox		cmbProductType;
	private Hbox		hbCustomerSegment;
	/**
	 * Each err* label belongs to one input. doValidate shows or hides them so that, for each
	 * field, only the message for its failing rule is visible.
	 */
	private Label		errProdCodeEmpty;
	private Label		errProdNameEmpty;
	private Label		errInvestmentMngrEmpty;
	private Label		errClassificationEmpty;
	private Label		errCurrencyEmpty;
	private Label		errCustodyBankEmpty;
	private Label		errUTCategoryEmpty;
	private Label		errInvestmentCategoryEmpty;
	private Label		errSettlementPeriodEmpty;
	private Label		errDevidendReinvestedEmpty;
	private Label		errLaunchDateEmpty;
	private Label		errRiskProfileEmpty;
	private Label		errStandingInstrucstionEmpty;
	private Label		errProductInformationEmpty;
	private Label		errProductCategoryEmpty;
	private Label		errProductTypeEmpty;
	private Label		errCustomerSegmentEmpty;
	private Label		errCbestInterface;	
	private Label		errIssuerProdCodeEmpty;
	private Label		errIssuerProdCodeCharOnly;
	private Radiogroup	rgrOfferingPeriod;
	private Decimalbox	dcbEmployeeMinimumSubscriptionAmount;
	private Decimalbox	dcbMinimumSubscriptionAmount;
	private Decimalbox	dcbMaximumSubscriptionAmount;
	private Decimalbox	dcbMinimumSubscriptionTopup;
	private Decimalbox	dcbMaximumSubscriptionTopup;
	
	private Decimalbox	dcbMinimumRedemptionUnit;
	private Decimalbox	dcbMinimumRedemptionAmount;
	private Decimalbox	dcbMaximumRedemptionUnit;
	private Decimalbox	dcbMaximumRedemptionAmount;
	
	private Decimalbox	dcbMinimumSwitchingUnit;
	private Decimalbox	dcbMinimumSwitchingAmount;
	private Decimalbox	dcbMaximumSwitchingUnit;
	private Decimalbox  dcbMaximumSwitchingAmount;
	private Decimalbox	dcbMinimumInvestor;
	private Decimalbox	dcbMaximumInvestor;
	
	/**
	 * doValidate forces this to zero whenever the selected pricing type is not fixed NAV.
	 */
	private Decimalbox	dcbInitialNAV;
	private Listbox		cmbPricingType;
	private Decimalbox	dcbFixedNavValue;
	private Decimalbox	dcbMaximumUnit;
	/**
	 * doValidate caps this percentage at 100 with a direct comparison, not with MAX_AMOUNT_UNIT.
	 */
	private Decimalbox	dcbMaximumUnitPercentage;
	/**
	 * This must not fall below the national quota's current redemption unit. dcbQuotaAmount is
	 * held the same way against the current subscription amount.
	 */
	private Decimalbox	dcbQuotaUnit;
	private Decimalbox	dcbQuotaAmount;
	private Decimalbox	dcbRedemptionMaxLimitPercentage;
	private Decimalbox	dcbMaxNumberOfSubscriptionWithinAYear;
	private Decimalbox	dcbMaxNumberOfRedemptionWithinAYear;
	private Decimalbox	dcbMaxNumberOfSwitchingWithinAYear;
	/**
	 * At least one of these six boxes must be checked for the form to pass.
	 */
	private Checkbox   	chkDailyAumComponentSubscription;
	private Checkbox   	chkDailyAumComponentRedemption;
	private Checkbox   	chkDailyAumComponentSwitching;
	private Checkbox   	chkDailyAumComponentBroughtForward;
	private Checkbox   	chkDailyAumComponentDeviden;
	private Checkbox   	chkDailyAumComponentAccrued;
	
	private Decimalbox	dcbCoolingOffPeriod;
	private Decimalbox  dcbMinimumBalanceAfterRedemptionUnit;
	private Decimalbox 	dcbMinimumBalanceAfterSwitchingUnit;
	
	private Decimalbox dcbMinimumRspSubscriptionAmount;
	private Decimalbox dcbMaximumRspSubscriptionAmount;
	
	private Label errOfferingPeriodEmpty;
	private Label errMinSubsAmtEmpty;
	private Label errMaxSubsAmtEmpty;
	private Label errMinInvestorEmpty;
	private Label errMaxInvestorEmpty;
	private Label errInitialNAVEmpty;	
	private Label errPricingTypeEmpty;
	private Label errDailyAumSubsEmpty;
	private Label errMinSubsAmtMax;
	private Label errMaxSubsAmtMax;
	private Label errMinInvestorMax;
	private Label errMaxInvestorMax;
	private Label errInitialNAVMax;
	private Label errEmployeeMinimumSubscriptionAmountEmpty;
	private Label errMinSubsTopupEmpty;
	private Label errMaxSubsTopupEmpty;	
	private Label errMinRedUnitEmpty;
	private Label errMinRedAmountEmpty;
	private Label errMaxRedUnitEmpty;
	private Label errMaxRedAmountEmpty;
	

	/**
	 * Validates the whole form. Every check runs even after one has failed, so all error labels
	 * reflect the same pass. Returns true only when no check failed. Fields that apply only in
	 * some cases are checked only when their condition holds: RSP amounts, fixed NAV value,
	 * custodian cash accounts and selling agent accounts.
	 */
	public boolean doValidate() throws Exception{
		// This is only ever set to false, so a later passing check never restores it.
		boolean flag = true;
		// The tax and offering sections are validated by their own methods first. Fee and retry
		// are validated last.
		if(!validateTax()) flag = false;
		if(!validateOffering()) flag = false;

		if(ComponentValidation.isEmptyTextbox(txtProductCode, errProdCodeEmpty)) flag = false;
		// Emptiness and letters-only are separate calls, so both can fail together and both can
		// clear the flag.
		if(ComponentValidation.isEmptyTextbox(txtIssuerProductCode, errIssuerProdCodeEmpty)) flag = false;
		if(!ComponentValidation.isCharacterOnly(txtIssuerProductCode, errIssuerProdCodeCharOnly)) flag = false;
		if(ComponentValidation.isEmptyTextbox(txtProductName, errProdNameEmpty)) flag = false;
		if(ComponentValidation.isEmptyCombobox(cmbInvestmentManager, errInvestmentMngrEmpty)) flag = false;
		if(ComponentValidation.isEmptyRadio(rgrClassification, errClassificationEmpty)) flag = false;
		if(ComponentValidation.isEmptyCombobox(cmbCurrency, errCurrencyEmpty)) flag = false;
		if(ComponentValidation.isEmptyCombobox(cmbCustodyBank, errCustodyBankEmpty)) flag = false;
		// Every child of hbCustomerSegment is cast to Checkbox, so the box must hold only
		// checkboxes.
		List<Checkbox> checkboxs = hbCustomerSegment.getChildren();
		boolean isValueExist = false;
		// The label is shown for each unchecked box and hidden at the first checked one. When the
		// box has children, it therefore ends hidden exactly when some box is checked.
		for (Checkbox chk : checkboxs) {
			if(chk.isChecked()){
				errCustomerSegmentEmpty.setVisible(false);
				isValueExist = true;
				break;
			}else{
				errCustomerSegmentEmpty.setVisible(true);
			}
		}
		// At least one customer segment must be checked.
		if(!isValueExist) flag = false;
		if(ComponentValidation.isEmptyCombobox(cmbUnitTrustCategory, errUTCategoryEmpty)) flag = false;
		if(ComponentValidation.isEmptyRadio(rgrInvestmentCategory, errInvestmentCategoryEmpty)) flag = false;
		if(ComponentValidation.isEmptyCombobox(cmbSettlementPeriod, errSettlementPeriodEmpty)) flag = false;
		if(ComponentValidation.isEmptyCombobox(cmbDividendReinvest, errDevidendReinvestedEmpty)) flag = false;
		if(ComponentValidation.isEmptyDatebox(dteLaunchDate, errLaunchDateEmpty)) flag = false;
		if(ComponentValidation.isEmptyCombobox(cmbRiskProfile, errRiskProfileEmpty)) flag = false;
		if(ComponentValidation.isEmptyRadio(rgrStandingInstruction, errStandingInstrucstionEmpty)) flag = false;
		if(ComponentValidation.isEmptyRadio(rgrActive, errProductInformationEmpty)) flag = false;
		if(ComponentValidation.isEmptyRadio(rgrCbestInterface, errCbestInterface)) flag = false;
		// Product category is required only while prodCatStat is non-zero.
		if(prodCatStat != 0){
			if(ComponentValidation.isEmptyCombobox(cmbProductCategory, errProductCategoryEmpty)) flag = false;
		}
		if(ComponentValidation.isEmptyCombobox(cmbProductType, errProductTypeEmpty)) flag = false;

		if(ComponentValidation.isEmptyRadio(rgrOfferingPeriod, errOfferingPeriodEmpty)) flag = false;		
		// Every numeric field below follows this order: empty, over its maximum, negative and, for
		// a maximum field, invalid against its paired minimum. The first failing rule decides, and
		// its branch hides the field's other labels so only one message shows.
		if(ComponentValidation.isEmptyDecimalbox(dcbEmployeeMinimumSubscriptionAmount, errEmployeeMinimumSubscriptionAmountEmpty)) {flag = false;errEmployeeMinimumSubscriptionAmountMax.setVisible(false);errEmployeeMinimumSubscriptionAmountNoNegative.setVisible(false);}
		else if(ComponentValidation.isInvalidMaxNumber(dcbEmployeeMinimumSubscriptionAmount, MAX_AMOUNT_UNIT, errEmployeeMinimumSubscriptionAmountMax)) {flag = false;errEmployeeMinimumSubscriptionAmountEmpty.setVisible(false);errEmployeeMinimumSubscriptionAmountNoNegative.setVisible(false);}
		else if (ComponentValidation.isNegative(dcbEmployeeMinimumSubscriptionAmount, errEmployeeMinimumSubscriptionAmountNoNegative)) {flag = false;errEmployeeMinimumSubscriptionAmountMax.setVisible(false);errEmployeeMinimumSubscriptionAmountEmpty.setVisible(false); }
		
		if(ComponentValidation.isEmptyDecimalbox(dcbMinimumSubscriptionAmount, errMinSubsAmtEmpty)) {flag = false;errMinSubsAmtMax.setVisible(false);errMinSubsAmtNoNegative.setVisible(false);}
		else if(ComponentValidation.isInvalidMaxNumber(dcbMinimumSubscriptionAmount, MAX_AMOUNT_UNIT, errMinSubsAmtMax)) {flag = false;errMinSubsAmtEmpty.setVisible(false);errMinSubsAmtNoNegative.setVisible(false);}
		else if (ComponentValidation.isNegative(dcbMinimumSubscriptionAmount, errMinSubsAmtNoNegative)) {flag = false;errMinSubsAmtMax.setVisible(false);errMinSubsAmtEmpty.setVisible(false); }
		
		// The comparison with the minimum is reached only when the maximum itself is present,
		// within MAX_AMOUNT_UNIT and not negative.
		if(ComponentValidation.isEmptyDecimalbox(dcbMaximumSubscriptionAmount, errMaxSubsAmtEmpty)){flag = false;errMaxSubsAmtMax.setVisible(false);errMaxSubsAmtNoNegative.setVisible(false);errMaxSubsAmtInvalid.setVisible(false);}
		else if(ComponentValidation.isInvalidMaxNumber(dcbMaximumSubscriptionAmount, MAX_AMOUNT_UNIT, errMaxSubsAmtMax)) {flag = false;errMaxSubsAmtEmpty.setVisible(false);errMaxSubsAmtNoNegative.setVisible(false);errMaxSubsAmtInvalid.setVisible(false);}
		else  if (ComponentValidation.isNegative(dcbMaximumSubscriptionAmount ,errMaxSubsAmtNoNegative)){flag = false;errMaxSubsAmtMax.setVisible(false);errMaxSubsAmtEmpty.setVisible(false);errMaxSubsAmtInvalid.setVisible(false);}
		else if(ComponentValidation.isInvalidMinMax(dcbMinimumSubscriptionAmount , dcbMaximumSubscriptionAmount, errMaxSubsAmtInvalid)){flag = false;errMaxSubsAmtMax.setVisible(false);errMaxSubsAmtEmpty.setVisible(false);errMaxSubsAmtNoNegative.setVisible(false);}
		
		// RSP amounts are checked only when flagrsp is set. Otherwise every RSP label is hidden,
		// so messages from an earlier pass do not remain on screen.
		if (flagrsp){
			if(ComponentValidation.isEmptyDecimalbox(dcbMinimumRspSubscriptionAmount, errMinRspSubsAmtEmpty)) {flag = false;errMinRspSubsAmtMax.setVisible(false);errMinRspSubsAmtNoNegative.setVisible(false);}
			else if(ComponentValidation.isInvalidMaxNumber(dcbMinimumRspSubscriptionAmount, MAX_AMOUNT_UNIT, errMinRspSubsAmtMax)) {flag = false;errMinRspSubsAmtEmpty.setVisible(false);errMinRspSubsAmtNoNegative.setVisible(false);}
			else if (ComponentValidation.isNegative(dcbMinimumRspSubscriptionAmount, errMinRspSubsAmtNoNegative)) {flag = false;errMinRspSubsAmtMax.setVisible(false);errMinRspSubsAmtEmpty.setVisible(false); }
			
			if(ComponentValidation.isEmptyDecimalbox(dcbMaximumRspSubscriptionAmount, errMaxRspSubsAmtEmpty)){flag = false;errMaxRspSubsAmtMax.setVisible(false);errMaxRspSubsAmtNoNegative.setVisible(false);errMaxRspSubsAmtInvalid.setVisible(false);}
			else if(ComponentValidation.isInvalidMaxNumber(dcbMaximumRspSubscriptionAmount, MAX_AMOUNT_UNIT, errMaxRspSubsAmtMax)) {flag = false;errMaxRspSubsAmtEmpty.setVisible(false);errMaxRspSubsAmtNoNegative.setVisible(false);errMaxRspSubsAmtInvalid.setVisible(false);}
			else  if (ComponentValidation.isNegative(dcbMaximumRspSubscriptionAmount ,errMaxRspSubsAmtNoNegative)){flag = false;errMaxRspSubsAmtMax.setVisible(false);errMaxRspSubsAmtEmpty.setVisible(false);errMaxRspSubsAmtInvalid.setVisible(false);}
			else if(ComponentValidation.isInvalidMinMax(dcbMinimumRspSubscriptionAmount , dcbMaximumRspSubscriptionAmount, errMaxRspSubsAmtInvalid)){flag = false;errMaxRspSubsAmtMax.setVisible(false);errMaxRspSubsAmtEmpty.setVisible(false);errMaxRspSubsAmtNoNegative.setVisible(false);}
		}
		else{
			errMinRspSubsAmtMax.setVisible(false);
			errMinRspSubsAmtNoNegative.setVisible(false);
			errMinRspSubsAmtEmpty.setVisible(false);
			
			errMaxRspSubsAmtMax.setVisible(false);
			errMaxRspSubsAmtNoNegative.setVisible(false);
			errMaxRspSubsAmtInvalid.setVisible(false);
			errMaxRspSubsAmtEmpty.setVisible(false);			
		}
		
		// The top-up pair follows the same order, and isInvalidMinMax compares the maximum top-up
		// with the minimum.
		if(ComponentValidation.isEmptyDecimalbox(dcbMinimumSubscriptionTopup, errMinSubsTopupEmpty)){ flag = false;errMinSubsTopupMax.setVisible(false);errMinSubsTopupNoNegative.setVisible(false);}
		else if(ComponentValidation.isInvalidMaxNumber(dcbMinimumSubscriptionTopup, MAX_AMOUNT_UNIT, errMinSubsTopupMax)) {flag = false;errMinSubsTopupEmpty.setVisible(false);errMinSubsTopupNoNegative.setVisible(false);}
		else if (ComponentValidation.isNegative(dcbMinimumSubscriptionTopup, errMinSubsTopupNoNegative)){ flag = false;errMinSubsTopupMax.setVisible(false);errMinSubsTopupEmpty.setVisible(false); }
		
		if(ComponentValidation.isEmptyDecimalbox(dcbMaximumSubscriptionTopup, errMaxSubsTopupEmpty)) {flag = false;errMaxSubsTopupMax.setVisible(false);errMaxSubsTopupNoNegative.setVisible(false);errMaxSubsTopupInvalid.setVisible(false);}
		else if(ComponentValidation.isInvalidMaxNumber(dcbMaximumSubscriptionTopup, MAX_AMOUNT_UNIT, errMaxSubsTopupMax)) {flag = false;errMaxSubsTopupEmpty.setVisible(false);errMaxSubsTopupNoNegative.setVisible(false);errMaxSubsTopupInvalid.setVisible(false);}
		else  if (ComponentValidation.isNegative(dcbMaximumSubscriptionTopup , errMaxSubsTopupNoNegative)){flag = false;errMaxSubsTopupMax.setVisible(false);errMaxSubsTopupEmpty.setVisible(false);errMaxSubsTopupInvalid.setVisible(false);}
		else if(ComponentValidation.isInvalidMinMax(dcbMinimumSubscriptionTopup , dcbMaximumSubscriptionTopup , errMaxSubsTopupInvalid)){flag = false;errMaxSubsTopupMax.setVisible(false);errMaxSubsTopupEmpty.setVisible(false);errMaxSubsTopupNoNegative.setVisible(false);}
		
		if(ComponentValidation.isEmptyDecimalbox(dcbMinimumRedemptionUnit, errMinRedUnitEmpty)) {flag = false;errMinRedUnitMax.setVisible(false);errMinRedUnitNoNegative.setVisible(false);}
		else if(ComponentValidation.isInvalidMaxNumber(dcbMinimumRedemptionUnit, MAX_AMOUNT_UNIT, errMinRedUnitMax)) {flag = false;errMinRedUnitEmpty.setVisible(false);errMinRedUnitNoNegative.setVisible(false);}
		else if (ComponentValidation.isNegative(dcbMinimumRedemptionUnit, errMinRedUnitNoNegative)) {flag = false;errMinRedUnitMax.setVisible(false);errMinRedUnitEmpty.setVisible(false); }
		
		if(ComponentValidation.isEmptyDecimalbox(dcbMinimumRedemptionAmount, errMinRedAmountEmpty)){ flag = false;errMinRedAmountMax.setVisible(false);errMinRedAmountNoNegative.setVisible(false);}
		else if(ComponentValidation.isInvalidMaxNumber(dcbMinimumRedemptionAmount, MAX_AMOUNT_UNIT, errMinRedAmountMax)) {flag = false;errMinRedAmountEmpty.setVisible(false);errMinRedAmountNoNegative.setVisible(false);}
		else if (ComponentValidation.isNegative(dcbMinimumRedemptionAmount, errMinRedAmountNoNegative)){ flag = false;errMinRedAmountMax.setVisible(false);errMinRedAmountEmpty.setVisible(false); }
		
		// The maximum redemption amount is paired with the minimum amount. Below, the maximum
		// redemption unit is paired with the minimum unit.
		if(ComponentValidation.isEmptyDecimalbox(dcbMaximumRedemptionAmount, errMaxRedAmountEmpty)){flag = false;errMaxRedAmountMax.setVisible(false);errMaxRedAmountNoNegative.setVisible(false);errMaxRedAmountInvalid.setVisible(false);}
		else if(ComponentValidation.isInvalidMaxNumber(dcbMaximumRedemptionAmount, MAX_AMOUNT_UNIT, errMaxRedAmountMax)) {flag = false;errMaxRedAmountEmpty.setVisible(false);errMaxRedAmountNoNegative.setVisible(false);errMaxRedAmountInvalid.setVisible(false);}
		else  if (ComponentValidation.isNegative(dcbMaximumRedemptionAmount, errMaxRedAmountNoNegative)){ flag = false;errMaxRedAmountMax.setVisible(false);errMaxRedAmountEmpty.setVisible(false);errMaxRedAmountInvalid.setVisible(false);}
		else if(ComponentValidation.isInvalidMinMax(dcbMinimumRedemptionAmount , dcbMaximumRedemptionAmount, errMaxRedAmountInvalid)){flag = false;errMaxRedAmountMax.setVisible(false);errMaxRedAmountEmpty.setVisible(false);errMaxRedAmountNoNegative.setVisible(false);}
		
		if(ComponentValidation.isEmptyDecimalbox(dcbMaximumRedemptionUnit, errMaxRedUnitEmpty)) {flag = false;errMaxRedUnitMax.setVisible(false);errMaxRedUnitInvalid.setVisible(false);errMaxRedUnitNoNegative.setVisible(false);}
		else if(ComponentValidation.isInvalidMaxNumber(dcbMaximumRedemptionUnit, MAX_AMOUNT_UNIT, errMaxRedUnitMax)) {flag = false;errMaxRedUnitEmpty.setVisible(false);errMaxRedUnitInvalid.setVisible(false);errMaxRedUnitNoNegative.setVisible(false);}
		else if (ComponentValidation.isNegative(dcbMaximumRedemptionUnit, errMaxRedUnitNoNegative)) {flag = false;errMaxRedUnitMax.setVisible(false);errMaxRedUnitEmpty.setVisible(false);errMaxRedUnitInvalid.setVisible(false);}
		else if(ComponentValidation.isInvalidMinMax(dcbMinimumRedemptionUnit , dcbMaximumRedemptionUnit, errMaxRedUnitInvalid)){flag = false;errMaxRedUnitMax.setVisible(false);errMaxRedUnitEmpty.setVisible(false);errMaxRedUnitNoNegative.setVisible(false);}
		
		// The switching maxima are compared with their minima before the minima's own checks
		// further down run. The comparison therefore sees the minimum as entered.
		if(ComponentValidation.isEmptyDecimalbox(dcbMaximumSwitchingAmount, errMaxSwitchingAmountEmpty)){flag = false;errMaxSwitchingAmountMax.setVisible(false);errMaxSwitchingAmountNoNegative.setVisible(false);errMaxSwitchingAmountInvalid.setVisible(false);}
		else if(ComponentValidation.isInvalidMaxNumber(dcbMaximumSwitchingAmount, MAX_AMOUNT_UNIT, errMaxSwitchingAmountMax)) {flag = false;errMaxSwitchingAmountEmpty.setVisible(false);errMaxSwitchingAmountNoNegative.setVisible(false);errMaxSwitchingAmountInvalid.setVisible(false);}
		else  if (ComponentValidation.isNegative(dcbMaximumSwitchingAmount, errMaxSwitchingAmountNoNegative)){flag = false;errMaxSwitchingAmountMax.setVisible(false);errMaxSwitchingAmountEmpty.setVisible(false);errMaxSwitchingAmountInvalid.setVisible(false);}
		else if(ComponentValidation.isInvalidMinMax(dcbMinimumSwitchingAmount , dcbMaximumSwitchingAmount, errMaxSwitchingAmountInvalid)){flag = false;errMaxSwitchingAmountMax.setVisible(false);errMaxSwitchingAmountEmpty.setVisible(false);errMaxSwitchingAmountNoNegative.setVisible(false);}
		
		if(ComponentValidation.isEmptyDecimalbox(dcbMaximumSwitchingUnit, errMaxSwitchingUnitEmpty)){flag = false;errMaxSwitchingUnitMax.setVisible(false);errMaxSwitchingUnitNoNegative.setVisible(false);errMaxSwitchingUnitInvalid.setVisible(false);}
		else if(ComponentValidation.isInvalidMaxNumber(dcbMaximumSwitchingUnit, MAX_AMOUNT_UNIT, errMaxSwitchingUnitMax)) {flag = false;errMaxSwitchingUnitEmpty.setVisible(false);errMaxSwitchingUnitNoNegative.setVisible(false);errMaxSwitchingUnitInvalid.setVisible(false);}
		else  if (ComponentValidation.isNegative(dcbMaximumSwitchingUnit, errMaxSwitchingUnitNoNegative)){flag = false;errMaxSwitchingUnitMax.setVisible(false);errMaxSwitchingUnitEmpty.setVisible(false);errMaxSwitchingUnitInvalid.setVisible(false);}
		else if(ComponentValidation.isInvalidMinMax(dcbMinimumSwitchingUnit , dcbMaximumSwitchingUnit, errMaxSwitchingUnitInvalid)){flag = false;errMaxSwitchingUnitMax.setVisible(false);errMaxSwitchingUnitEmpty.setVisible(false);errMaxSwitchingUnitNoNegative.setVisible(false);}
		
		if(ComponentValidation.isEmptyDecimalbox(dcbMinimumSwitchingAmount, errMinSwitchingAmountEmpty)){flag = false;errMinSwitchingAmountMax.setVisible(false);errMinSwitchingAmountNoNegative.setVisible(false);}
		else if(ComponentValidation.isInvalidMaxNumber(dcbMinimumSwitchingAmount, MAX_AMOUNT_UNIT, errMinSwitchingAmountMax)) {flag = false;errMinSwitchingAmountEmpty.setVisible(false);errMinSwitchingAmountNoNegative.setVisible(false);}
		else if (ComponentValidation.isNegative(dcbMinimumSwitchingAmount, errMinSwitchingAmountNoNegative)){ flag = false;errMinSwitchingAmountMax.setVisible(false);errMinSwitchingAmountEmpty.setVisible(false); }
		
		if(ComponentValidation.isEmptyDecimalbox(dcbMinimumSwitchingUnit, errMinSwitchingUnitEmpty)){flag = false;errMinSwitchingUnitMax.setVisible(false);errMinSwitchingUnitNoNegative.setVisible(false);}
		else if(ComponentValidation.isInvalidMaxNumber(dcbMinimumSwitchingUnit, MAX_AMOUNT_UNIT, errMinSwitchingUnitMax)) {flag = false;errMinSwitchingUnitEmpty.setVisible(false);errMinSwitchingUnitNoNegative.setVisible(false);}
		else if (ComponentValidation.isNegative(dcbMinimumSwitchingUnit, errMinSwitchingUnitNoNegative)){ flag = false;errMinSwitchingUnitMax.setVisible(false);errMinSwitchingUnitEmpty.setVisible(false); }
		
		// Investor counts are capped by MAX_INVESTOR rather than MAX_AMOUNT_UNIT. The minimum and
		// maximum investor counts are not compared with each other here.
		if(ComponentValidation.isEmptyDecimalbox(dcbMinimumInvestor, errMinInvestorEmpty)){flag = false;errMinInvestorMax.setVisible(false);errMinInvestorNoNegative.setVisible(false);}
		else if(ComponentValidation.isInvalidMaxNumber(dcbMinimumInvestor, MAX_INVESTOR, errMinInvestorMax)) {flag = false;errMinInvestorEmpty.setVisible(false);errMinInvestorNoNegative.setVisible(false);}
		else if (ComponentValidation.isNegative(dcbMinimumInvestor, errMinInvestorNoNegative)) {flag = false;errMinInvestorMax.setVisible(false);errMinInvestorEmpty.setVisible(false); }
		 
		// Both balance-after fields, after redemption and after switching, use the amount cap
		// MAX_AMOUNT_UNIT.
		if(ComponentValidation.isEmptyDecimalbox(dcbMinimumBalanceAfterRedemptionUnit, errMinBalAftRedUnitEmpty)){flag = false;errMinBalAftRedUnitMax.setVisible(false);errMinBalAftRedUnitNoNegative.setVisible(false);}
		else if(ComponentValidation.isInvalidMaxNumber(dcbMinimumBalanceAfterRedemptionUnit, MAX_AMOUNT_UNIT, errMinBalAftRedUnitMax)) {flag = false;errMinBalAftRedUnitEmpty.setVisible(false);errMinBalAftRedUnitNoNegative.setVisible(false);}
		else if (ComponentValidation.isNegative(dcbMinimumBalanceAfterRedemptionUnit, errMinBalAftRedUnitNoNegative)) {flag = false;errMinBalAftRedUnitMax.setVisible(false);errMinBalAftRedUnitEmpty.setVisible(false); }
		
		if(ComponentValidation.isEmptyDecimalbox(dcbMinimumBalanceAfterSwitchingUnit, errMinBalanceAfterSwitchingUnitEmpty)){flag = false;errMinBalanceAfterSwitchingUnitMax.setVisible(false);errMinBalanceAfterSwitchingUnitNoNegative.setVisible(false);}
		else if(ComponentValidation.isInvalidMaxNumber(dcbMinimumBalanceAfterSwitchingUnit, MAX_AMOUNT_UNIT, errMinBalanceAfterSwitchingUnitMax)) {flag = false;errMinBalanceAfterSwitchingUnitEmpty.setVisible(false);errMinBalanceAfterSwitchingUnitNoNegative.setVisible(false);}
		else if (ComponentValidation.isNegative(dcbMinimumBalanceAfterSwitchingUnit, errMinBalanceAfterSwitchingUnitNoNegative)) {flag = false;errMinBalanceAfterSwitchingUnitMax.setVisible(false);errMinBalanceAfterSwitchingUnitEmpty.setVisible(false); }
		
		if(ComponentValidation.isEmptyDecimalbox(dcbMaximumInvestor, errMaxInvestorEmpty)){flag = false;errMaxInvestorMax.setVisible(false);errMaxInvestorNoNegative.setVisible(false);}
		else if(ComponentValidation.isInvalidMaxNumber(dcbMaximumInvestor, MAX_INVESTOR, errMaxInvestorMax)) {flag = false;errMaxInvestorEmpty.setVisible(false);errMaxInvestorNoNegative.setVisible(false);}
		else if (ComponentValidation.isNegative(dcbMaximumInvestor, errMaxInvestorNoNegative)) {flag = false;errMaxInvestorMax.setVisible(false);errMaxInvestorEmpty.setVisible(false); }

		// Initial NAV is capped by MAX_NAV, the same cap the fixed NAV value uses below.
		if(ComponentValidation.isEmptyDecimalbox(dcbInitialNAV, errInitialNAVEmpty)) {flag = false;errInitialNAVMax.setVisible(false);errInitialNAVNoNegative.setVisible(false);}
		else if(ComponentValidation.isInvalidMaxNumber(dcbInitialNAV, MAX_NAV, errInitialNAVMax)) {flag = false;errInitialNAVEmpty.setVisible(false);errInitialNAVNoNegative.setVisible(false);}
		else if (ComponentValidation.isNegative(dcbInitialNAV, errInitialNAVNoNegative)) {flag = false;errInitialNAVMax.setVisible(false);errInitialNAVEmpty.setVisible(false); }

		// For a custodian, at least one active cash account must be held at the company's own bank
		if(appType.shortValue() == ApplicationType.CUSTODIAN.getCode()){
			// Both cash account labels are hidden first so each pass starts clean. One of them is
			// shown again below if its rule fails.
			this.errCashAccountEmpty.setVisible(false);
			this.errOneCashAccountMustSameCustody.setVisible(false);
			// An empty cash account list fails with errCashAccountEmpty and skips the company
			// profile lookup.
			if (this.cashAccountModelList.size() != 0){	
				// The company profile is read from the application context only when there are
				// accounts to compare.
				CompanyProfileEngine companyProfileEngine= (CompanyProfileEngine)ContextHelper.getApplicationContext().getBean("companyProfileEngine");
				CompanyProfile companyProfile = companyProfileEngine.getCompanyProfile();
				boolean bankMustSame = false;
	        	 // Each list entry is cast to CashAccount. One account at the company's bank with
	        	 // status equal to BooleanStatus.Yes is enough, and the loop stops there.
	        	 for (Object item : this.cashAccountModelList){            
	        		 CashAccount cashAccount 		= (CashAccount) item;	 
	        		 if (cashAccount.getBankId().equals(companyProfile.getBankId()) 
	        			&& (cashAccount.getAccountStatus().shortValue() == (BooleanStatus.Yes.getCode())) ){
	        			 bankMustSame = true;
	        			 break;
	        		 }        		     		 
	        	 }
	        	 if (!bankMustSame) {
                	this.errOneCashAccountMustSameCustody.setVisible(true);
            		// The message is filled with the company's bank code so the user sees which
            		// bank an active account must be held at.
            		this.errOneCashAccountMustSameCustody.setValue(CommonFns.getLabel("msg.ut.product.onecashaccountmustsamecustody", new Object[]{ companyProfile.getBankCode()}));
                	flag = false;
	        	 }
				
			}else{
				this.errCashAccountEmpty.setVisible(true);
	            flag = false;
			}			
		}

		if(ComponentValidation.isEmptyCombobox(cmbPricingType, errPricingTypeEmpty)) flag = false;
		
		// Yearly transaction counts are capped by MAX_INVESTOR. This applies to switching here and
		// to subscription and redemption below.
		if(ComponentValidation.isEmptyDecimalbox(dcbMaxNumberOfSwitchingWithinAYear, errMaxSwitchYearEmpty)) {flag = false;errMaxSwitchYearMax.setVisible(false);errMaxSwitchYearNoNegative.setVisible(false);}
		else if(ComponentValidation.isInvalidMaxNumber(dcbMaxNumberOfSwitchingWithinAYear, MAX_INVESTOR, errMaxSwitchYearMax)) {flag = false;errMaxSwitchYearEmpty.setVisible(false);errMaxSwitchYearNoNegative.setVisible(false);}
		else if (ComponentValidation.isNegative(dcbMaxNumberOfSwitchingWithinAYear, errMaxSwitchYearNoNegative)) {flag = false;errMaxSwitchYearMax.setVisible(false);errMaxSwitchYearEmpty.setVisible(false); }
				
		String pricingType = "";
		// Index 0 is treated as no selection. A chosen type is matched by its display label,
		// ignoring case.
		if(cmbPricingType.getSelectedIndex() > 0){
			pricingType = cmbPricingType.getSelectedItemApi().getLabel();
		}		
		// Only the fixed NAV pricing type requires a fixed NAV value.
		if(pricingType.equalsIgnoreCase(PricingType.FIX_NAV.getValue())){
			if(ComponentValidation.isEmptyDecimalbox(dcbFixedNavValue, errFixNAvValueEmpty)) {flag = false;errFixNAvValueMax.setVisible(false);errFixNAvValueNoNegative.setVisible(false);}
			else if(ComponentValidation.isInvalidMaxNumber(dcbFixedNavValue, MAX_NAV, errFixNAvValueMax)) {flag = false;errFixNAvValueEmpty.setVisible(false);errFixNAvValueNoNegative.setVisible(false);}
			else if (ComponentValidation.isNegative(dcbFixedNavValue, errFixNAvValueNoNegative)) {flag = false;errFixNAvValueMax.setVisible(false);errFixNAvValueEmpty.setVisible(false); }
		}else{
			// For any other type the value is overwritten with zero and its labels are hidden, so
			// validation also changes what the form holds.
			dcbFixedNavValue.setValue(BigDecimal.ZERO);
			errFixNAvValueEmpty.setVisible(false);
			errFixNAvValueMax.setVisible(false);
			errFixNAvValueNoNegative.setVisible(false);
		}
		
		if(ComponentValidation.isEmptyDecimalbox(dcbMaximumUnit, errMaximumUnitEmpty)) {flag = false;errMaximumUnitMax.setVisible(false);errMaximumUnitNoNegative.setVisible(false);}
		else if(ComponentValidation.isInvalidMaxNumber(dcbMaximumUnit, MAX_AMOUNT_UNIT, errMaximumUnitMax)) {flag = false;errMaximumUnitEmpty.setVisible(false);errMaximumUnitNoNegative.setVisible(false);}
		else if (ComponentValidation.isNegative(dcbMaximumUnit, errMaximumUnitNoNegative)) {flag = false;errMaximumUnitMax.setVisible(false);errMaximumUnitEmpty.setVisible(false); }
		
		// The percentage must lie in 0..100 inclusive: 100 passes and 100.01 fails. The upper
		// bound is tested before the sign, and a valid value reaches the final else, which hides
		// all three labels.
		if(ComponentValidation.isEmptyDecimalbox(dcbMaximumUnitPercentage, errMaximumUnitPercentageEmpty)) {flag = false;errMaximumUnitPercentageMax.setVisible(false);errMaximumUnitPercentageNoNegative.setVisible(false);}
		else if (dcbMaximumUnitPercentage.getValue().compareTo(new BigDecimal("100")) > 0) {flag = false;errMaximumUnitPercentageMax.setVisible(true);errMaximumUnitPercentageEmpty.setVisible(false);errMaximumUnitPercentageNoNegative.setVisible(false);}
		else if (ComponentValidation.isNegative(dcbMaximumUnitPercentage, errMaximumUnitPercentageNoNegative)) {flag = false;errMaximumUnitPercentageMax.setVisible(false);errMaximumUnitPercentageEmpty.setVisible(false); }
		else {
			errMaximumUnitPercentageMax.setVisible(false);
			errMaximumUnitPercentageEmpty.setVisible(false);
			errMaximumUnitPercentageNoNegative.setVisible(false);
		}
		
		// The quota unit must not be below nationQuota's current redemption unit. With a current
		// value of 500, entering 400 fails and 500 passes. nationQuota must be set before this
		// runs.
		if(ComponentValidation.isEmptyDecimalbox(dcbQuotaUnit, errQuotaUnitEmpty)) {flag = false;errQuotaUnitMax.setVisible(false);errQuotaUnitNoNegative.setVisible(false);errQuotaUnitExceeded.setVisible(false);}
		else if(ComponentValidation.isInvalidMaxNumber(dcbQuotaUnit, MAX_AMOUNT_UNIT, errQuotaUnitMax)) {flag = false;errQuotaUnitEmpty.setVisible(false);errQuotaUnitNoNegative.setVisible(false);errQuotaUnitExceeded.setVisible(false);}
		else if (ComponentValidation.isNegative(dcbQuotaUnit, errQuotaUnitNoNegative)) {flag = false;errQuotaUnitMax.setVisible(false);errQuotaUnitEmpty.setVisible(false);errQuotaUnitExceeded.setVisible(false); }
		else if (dcbQuotaUnit.getValue().compareTo(this.nationQuota.getCurrRedmUnit())<0){flag = false;errQuotaUnitExceeded.setVisible(true);errQuotaUnitMax.setVisible(false);errQuotaUnitEmpty.setVisible(false);errQuotaUnitNoNegative.setVisible(false);}
		
		// Same rule for the quota amount, measured against nationQuota's current subscription
		// amount.
		if(ComponentValidation.isEmptyDecimalbox(dcbQuotaAmount, errQuotaAmountEmpty)) {flag = false;errQuotaAmountMax.setVisible(false);errQuotaAmountNoNegative.setVisible(false);errQuotaAmountExceeded.setVisible(false);}
		else if(ComponentValidation.isInvalidMaxNumber(dcbQuotaAmount, MAX_AMOUNT_UNIT, errQuotaAmountMax)) {flag = false;errQuotaAmountEmpty.setVisible(false);errQuotaAmountNoNegative.setVisible(false);errQuotaAmountExceeded.setVisible(false);}
		else if (ComponentValidation.isNegative(dcbQuotaAmount, errQuotaAmountNoNegative)) {flag = false;errQuotaAmountMax.setVisible(false);errQuotaAmountEmpty.setVisible(false);errQuotaAmountExceeded.setVisible(false); }
		else if (dcbQuotaAmount.getValue().compareTo(this.nationQuota.getCurrSubsAmount())<0){flag = false;errQuotaAmountExceeded.setVisible(true);errQuotaAmountMax.setVisible(false);errQuotaAmountEmpty.setVisible(false);errQuotaAmountNoNegative.setVisible(false);}
		
		// Same 0..100 inclusive rule as the maximum unit percentage, with the same final else
		// hiding all labels.
		if(ComponentValidation.isEmptyDecimalbox(dcbRedemptionMaxLimitPercentage, errRedMaxLimitPercentageEmpty)) {flag = false;errRedMaxLimitPercentageMax.setVisible(false);errRedMaxLimitPercentageNoNegative.setVisible(false);}
		else if (dcbRedemptionMaxLimitPercentage.getValue().compareTo(new BigDecimal("100")) > 0) {flag = false;errRedMaxLimitPercentageMax.setVisible(true);errRedMaxLimitPercentageEmpty.setVisible(false);errRedMaxLimitPercentageNoNegative.setVisible(false); }
		else if (ComponentValidation.isNegative(dcbRedemptionMaxLimitPercentage, errRedMaxLimitPercentageNoNegative)) {flag = false;errRedMaxLimitPercentageMax.setVisible(false);errRedMaxLimitPercentageEmpty.setVisible(false); }
		else {
			errRedMaxLimitPercentageMax.setVisible(false);
			errRedMaxLimitPercentageEmpty.setVisible(false);
			errRedMaxLimitPercentageNoNegative.setVisible(false);
		}
		
		if(ComponentValidation.isEmptyDecimalbox(dcbMaxNumberOfSubscriptionWithinAYear, errMaxSubsYearEmpty)) {flag = false;errMaxSubsYearMax.setVisible(false);errMaxSubsYearNoNegative.setVisible(false);}
		else if(ComponentValidation.isInvalidMaxNumber(dcbMaxNumberOfSubscriptionWithinAYear, MAX_INVESTOR, errMaxSubsYearMax)) {flag = false;errMaxSubsYearEmpty.setVisible(false);errMaxSubsYearNoNegative.setVisible(false);}
		else if (ComponentValidation.isNegative(dcbMaxNumberOfSubscriptionWithinAYear, errMaxSubsYearNoNegative)) {flag = false;errMaxSubsYearMax.setVisible(false);errMaxSubsYearEmpty.setVisible(false);}
		
		if(ComponentValidation.isEmptyDecimalbox(dcbMaxNumberOfRedemptionWithinAYear, errMaxRedYearEmpty)) {flag = false;errMaxRedYearMax.setVisible(false);errMaxRedYearNoNegative.setVisible(false);}
		else if(ComponentValidation.isInvalidMaxNumber(dcbMaxNumberOfRedemptionWithinAYear, MAX_INVESTOR, errMaxRedYearMax)) {flag = false;errMaxRedYearEmpty.setVisible(false);errMaxRedYearNoNegative.setVisible(false);}
		else if (ComponentValidation.isNegative(dcbMaxNumberOfRedemptionWithinAYear, errMaxRedYearNoNegative)) {flag = false;errMaxRedYearMax.setVisible(false);errMaxRedYearEmpty.setVisible(false);}
		
		// This fails only when all six daily AUM component boxes are unchecked.
		if(!(chkDailyAumComponentSubscription.isChecked() || chkDailyAumComponentRedemption.isChecked() || chkDailyAumComponentSwitching.isChecked()
		   || chkDailyAumComponentBroughtForward.isChecked() || chkDailyAumComponentDeviden.isChecked() || chkDailyAumComponentAccrued.isChecked())){
			errDailyAumSubsEmpty.setVisible(true);flag = false;		
		}else {
			errDailyAumSubsEmpty.setVisible(false);
		}
		
		// Cooling-off period has only an emptiness check, with no range or sign rule.
		if(ComponentValidation.isEmptyDecimalbox(dcbCoolingOffPeriod, errCoolingOffPeriodEmpty)) flag = false;
		
		// The ten account name and number fields are required only for the selling agent
		// application type. They cover temporary saving, fund cash, subscription, redemption and
		// fee accounts.
		if(appType.shortValue() == ApplicationType.SELLINGAGENT.getCode()){
			if(ComponentValidation.isEmptyTextbox(txtTempSavingAccountName, errTempSavingAccountNameEmpty)) flag = false;
			if(ComponentValidation.isEmptyTextbox(txtTempSavingAccountNumber, errTempSavingAccountNumberEmpty)) flag = false;
			if(ComponentValidation.isEmptyTextbox(txtFundCashAccountName, errFundCashAccountNameEmpty)) flag = false;
			if(ComponentValidation.isEmptyTextbox(txtFundCashAccountNumber, errFundCashAccountNumberEmpty)) flag = false;
			if(ComponentValidation.isEmptyTextbox(txtSubscriptionAccountName, errSubsAccountNameEmpty)) flag = false;
			if(ComponentValidation.isEmptyTextbox(txtSubscriptionAccoutNumber, errSubsAccountNumberEmpty)) flag = false;
			if(ComponentValidation.isEmptyTextbox(txtRedemptionAccountName, errRedAccountNameEmpty)) flag = false;
			if(ComponentValidation.isEmptyTextbox(txtRedemptionAccountNumber, errRedAccountNumberEmpty)) flag = false;
			if(ComponentValidation.isEmptyTextbox(txtFeeAccountName, errFeeAccountNameEmpty)) flag = false;
			if(ComponentValidation.isEmptyTextbox(txtFeeAccountNumber, errFeeAccountNumberEmpty)) flag = false;
		}	
		
		if(ComponentValidation.isEmptyCombobox(cmbPricingRounding, errPricingRoundingEmpty)) flag = false;
		if(ComponentValidation.isEmptyCombobox(cmbPricingDecimal, errPricingDecimalEmpty)) flag = false;
		if(ComponentValidation.isEmptyCombobox(cmbUnitsRounding, errUnitsRoundingEmpty)) flag = false;
		if(ComponentValidation.isEmptyCombobox(cmbUnitsDecimal, errUnitsDecimalEmpty)) flag = false;
		if(ComponentValidation.isEmptyCombobox(cmbAmountRounding, errAmountRoundingEmpty)) flag = false;
		if(ComponentValidation.isEmptyCombobox(cmbAmountDecimal, errAmountDecimalEmpty)) flag = false;
		// These two calls are not chained with else, so the emptiness and maximum checks on the
		// NAV tolerance run independently of each other.
		if(ComponentValidation.isEmptyDecimalbox(dcbNavToleranceCheck, errNavToleranceEmpty)) flag = false;
		if(ComponentValidation.isInvalidMaxNumber(dcbNavToleranceCheck, MAX_NAV_TOLERANCE_CHECK, errNavToleranceExceedsMaxValue)) flag = false;
		if(ComponentValidation.isEmptyCombobox(cmbDelimiter, errDelimiterEmpty)) flag = false;
		if(ComponentValidation.isEmptyCombobox(cmbInstitutionFlag, errInstitutionFlagEmpty)) flag = false;
		if(ComponentValidation.isEmptyCombobox(cmbHasHeader, errHasHeaderEmpty)) flag = false;
		if(ComponentValidation.isEmptyTextbox(txtExtension, errExtensionEmpty)) flag = false;
		if(ComponentValidation.isEmptyTimebox(dbDailyCutOffTime, errDailyCutOffTime)) flag = false;
		// Fee and retry checks still run before the summary label is set below, so their failures
		// count toward it.
		if(!validateFee()) flag = false;
		if(!validateRetry()) flag = false;
		// The summary label is shown whenever any check above failed and hidden otherwise.
		errCommonError.setVisible(!flag);
		return flag;
	}

}
