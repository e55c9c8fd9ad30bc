package draritor.avantrade.ut.web.product.controller;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.CompanyProfile;
import draritor.avantrade.foundation.model.engine.CompanyProfileEngine;
import draritor.avantrade.ut.model.constant.PricingType;
import draritor.avantrade.ut.model.domain.CashAccount;
import draritor.avm.domain.AVMApplicationData;

import java.math.BigDecimal;
import java.util.List;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Hbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Textbox;

/**
 * Form controller for a UT product. It holds the form's input components and their error labels,
 * and it implements the caller interfaces of the branch, schedule, cut-off, disbursement, fee,
 * quota and cash-account popups. doValidate checks the whole form in a single pass.
 */
public class UTProductResubmitComposer extends CommonComposer implements UTProductSearchBranchComposerCallerInterface, UTSearchScheduleSetupPopupCallerInterface, UTCutOffPopupEditCallerInterface, UTDisbursementEditCallerInterface, UTProductFeeStructurePopupCallerInterface, UTProductEditFeeStructurePopupCallerInterface, UTSearchQuotaManagementPopupCallerInterface, UTRegionQuotaEditCallerInterface, UTAreaQuotaEditCallerInterface, UTBranchQuotaEditCallerInterface, UTProductEditCashAccountInterface, UTProductAddCashAccountInterface {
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
	private Hbox hbCustomerSegment;
	/**
	 * Must be set before doValidate runs. It is unboxed with shortValue() in the custodian and
	 * selling-agent checks, so a null value throws NullPointerException.
	 */
	private Short appType;
	private Label errCashAccountEmpty;
	private Label errOneCashAccountMustSameCustody;
	/**
	 * Every element is cast to CashAccount in doValidate. For a custodian application, an empty
	 * list fails validation.
	 */
	private ListModelList cashAccountModelList = new ListModelList();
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
	private Label errDailyAumSubsEmpty;
	private Label errCbestInterface;
	private Label errIssuerProdCodeEmpty;
	private Label errIssuerProdCodeCharOnly;
	private Radiogroup rgrOfferingPeriod;
	private Decimalbox dcbEmployeeMinimumSubscriptionAmount;
	private Decimalbox dcbMinimumSubscriptionAmount;
	private Decimalbox dcbMaximumSubscriptionAmount;
	private Decimalbox dcbMinimumSubscriptionTopup;
	private Decimalbox dcbMaximumSubscriptionTopup;
	private Decimalbox dcbMinimumRedemptionUnit;
	private Decimalbox dcbMinimumRedemptionAmount;
	private Decimalbox dcbMaximumRedemptionUnit;
	private Decimalbox dcbMaximumRedemptionAmount;
	private Decimalbox dcbMinimumSwitchingUnit;
	private Decimalbox dcbMinimumSwitchingAmount;
	private Decimalbox dcbMaximumSwitchingUnit;
	private Decimalbox dcbMaximumSwitchingAmount;
	private Decimalbox dcbMinimumInvestor;
	private Decimalbox dcbMaximumInvestor;
	private Decimalbox dcbInitialNAV;
	private Listbox cmbPricingType;
	private Decimalbox dcbFixedNavValue;
	private Decimalbox dcbMaximumUnit;
	private Decimalbox dcbMaximumUnitPercentage;
	private Decimalbox dcbQuotaUnit;
	private Decimalbox dcbQuotaAmount;
	private Decimalbox dcbRedemptionMaxLimitPercentage;
	private Decimalbox dcbMaxNumberOfSubscriptionWithinAYear;
	private Decimalbox dcbMaxNumberOfRedemptionWithinAYear;
	private Decimalbox dcbMaxNumberOfSwitchingWithinAYear;
	private Checkbox chkDailyAumComponentSubscription;
	private Checkbox chkDailyAumComponentRedemption;
	private Checkbox chkDailyAumComponentSwitching;
	private Checkbox chkDailyAumComponentBroughtForward;
	private Checkbox chkDailyAumComponentDeviden;
	private Checkbox chkDailyAumComponentAccrued;
	private Decimalbox dcbCoolingOffPeriod;
	private Decimalbox dcbMinimumBalanceAfterRedemptionUnit;
	private Decimalbox dcbMinimumBalanceAfterSwitchingUnit;
	private Label errOfferingPeriodEmpty;
	private Label errMinSubsAmtEmpty;
	private Label errMaxSubsAmtEmpty;
	private Label errMinInvestorEmpty;
	private Label errMaxInvestorEmpty;
	private Label errInitialNAVEmpty;
	private Label errPricingTypeEmpty;
	private Label errMinSubsAmtMax;
	private Label errMaxSubsAmtMax;
	private Label errMinInvestorMax;
	private Label errMaxInvestorMax;
	private Label errInitialNAVMax;
	private Label errEmployeeMinimumSubscriptionAmountMax;
	private Label errMinSubsTopupMax;
	private Label errMaxSubsTopupMax;
	private Label errMinRedUnitMax;
	private Label errMinRedAmountMax;
	private Label errMaxRedUnitMax;
	private Label errMaxRedAmountMax;
	private Label errMinSwitchingUnitMax;
	private Label errMinSwitchingAmountMax;
	private Textbox txtExtension;
	
	/**
	 * Returns true only when every check passes. The checks never short-circuit: each one runs
	 * even after an earlier one fails, so every error label is refreshed in the same call. The
	 * method can also change the form, because for any pricing type other than fixed NAV it resets
	 * the fixed NAV value to zero.
	 */
	public boolean doValidate() throws Exception {
		// Only ever set to false. No check can turn it back to true.
		boolean flag = true;
		
		// Tax and offering checks run first, and their results are folded into the same flag.
		if (!validateTax())
			flag = false;
		
		if (!validateOffering())
			flag = false;
			
		// Fee structure is validated only when the transaction type of the "AVMData" argument is
		// CREATE_UT_PRODUCT. All other transaction types skip validateFee.
		final AVMApplicationData data = (AVMApplicationData) arg.get("AVMData");
		if (TransactionType.fromInt(data.getTrxType()) ==  TransactionType.CREATE_UT_PRODUCT)
			if (!validateFee())
				flag = false;
		
		if (ComponentValidation.isEmptyTextbox(txtProductCode, errProdCodeEmpty) )
			flag = false;
		
		if (ComponentValidation.isEmptyTextbox(txtIssuerProductCode, errIssuerProdCodeEmpty))
			flag = false;
		
		// This runs separately from the empty check above, so both helpers are called on every
		// validation.
		if (!ComponentValidation.isCharacterOnly(txtIssuerProductCode, errIssuerProdCodeCharOnly))
			flag = false;
				
		if (ComponentValidation.isEmptyTextbox(txtProductName, errProdNameEmpty) )
			flag = false;
		
		if (ComponentValidation.isEmptyCombobox(cmbInvestmentManager, errInvestmentMngrEmpty) )
			flag = false;

		if (ComponentValidation.isEmptyRadio(rgrClassification, errClassificationEmpty) )
			flag = false;
		
		if (ComponentValidation.isEmptyCombobox(cmbCurrency, errCurrencyEmpty) )
			flag = false;
		
		if (ComponentValidation.isEmptyCombobox(cmbCustodyBank, errCustodyBankEmpty) )
			flag = false;
		
		if (ComponentValidation.isEmptyCombobox(cmbUnitTrustCategory, errUTCategoryEmpty) )
			flag = false;
		
		if (ComponentValidation.isEmptyRadio(rgrInvestmentCategory, errInvestmentCategoryEmpty) )
			flag = false;
		
		if (ComponentValidation.isEmptyCombobox(cmbSettlementPeriod, errSettlementPeriodEmpty) )
			flag = false;
		
		if (ComponentValidation.isEmptyCombobox(cmbDividendReinvest, errDevidendReinvestedEmpty) )
			flag = false;
		
		if (ComponentValidation.isEmptyDatebox(dteLaunchDate, errLaunchDateEmpty) )
			flag = false;
		
		// at least one customer segment has to be checked
		List<Checkbox> checkboxs = hbCustomerSegment.getChildren();
		// The for-each casts each child to Checkbox, so every child of hbCustomerSegment must be a
		// Checkbox or a ClassCastException is thrown. The loop stops at the first checked box and
		// hides the label. Each unchecked box before it shows the label.
		boolean segmentChecked = false;
		for(Checkbox chk : checkboxs) {
			if (chk.isChecked()) {
				errCustomerSegmentEmpty.setVisible(false);
				segmentChecked = true;
				break;
			}
			else errCustomerSegmentEmpty.setVisible(true);
		}
		// At least one segment must be checked. If nothing is checked, including when there are no
		// children at all, the form fails.
		if (!segmentChecked) flag = false;
		
		if (ComponentValidation.isEmptyCombobox(cmbRiskProfile, errRiskProfileEmpty) )
			flag = false;
		
		if (ComponentValidation.isEmptyCombobox(cmbProductCategory, errProductCategoryEmpty) )
			flag = false;
		
		if (ComponentValidation.isEmptyRadio(rgrStandingInstruction, errStandingInstrucstionEmpty) )
			flag = false;
		
		if (ComponentValidation.isEmptyRadio(rgrActive, errProductInformationEmpty) )
			flag = false;
		
		if (ComponentValidation.isEmptyRadio(rgrCbestInterface, errCbestInterface) )
			flag = false;
		
		if (ComponentValidation.isEmptyRadio(rgrOfferingPeriod, errOfferingPeriodEmpty) )
			flag = false;
		
		// Every numeric field below follows the same pattern: empty, then over the maximum, then
		// negative. Each failing branch hides the field's other error labels, so at most one of
		// them is left showing from this pass. A value over the maximum is reported as Max and is
		// never tested for a negative sign.
		if (ComponentValidation.isEmptyDecimalbox(dcbEmployeeMinimumSubscriptionAmount, errEmployeeMinimumSubscriptionAmountEmpty) ) {
			flag = false;
			errEmployeeMinimumSubscriptionAmountMax.setVisible(false);
			errEmployeeMinimumSubscriptionAmountNoNegative.setVisible(false);
		} else {
			// MAX_AMOUNT_UNIT is the upper limit for the amount and unit fields. Investor counts
			// and per-year counts use MAX_INVESTOR, and NAV fields use MAX_NAV.
			if (ComponentValidation.isInvalidMaxNumber(dcbEmployeeMinimumSubscriptionAmount, MAX_AMOUNT_UNIT, errEmployeeMinimumSubscriptionAmountMax)) {
				flag = false;
				errEmployeeMinimumSubscriptionAmountEmpty.setVisible(false);
				errEmployeeMinimumSubscriptionAmountNoNegative.setVisible(false);
			} else if (ComponentValidation.isNegative(dcbEmployeeMinimumSubscriptionAmount, errEmployeeMinimumSubscriptionAmountNoNegative)) {
				flag = false;
				errEmployeeMinimumSubscriptionAmountMax.setVisible(false);
				errEmployeeMinimumSubscriptionAmountEmpty.setVisible(false);
			}
		}
		
		if (ComponentValidation.isEmptyDecimalbox(dcbMinimumSubscriptionAmount, errMinSubsAmtEmpty) ) {
			flag = false;
			errMinSubsAmtMax.setVisible(false);
			errMinSubsAmtNoNegative.setVisible(false);
		} else {
			if (ComponentValidation.isInvalidMaxNumber(dcbMinimumSubscriptionAmount, MAX_AMOUNT_UNIT, errMinSubsAmtMax)) {
				flag = false;
				errMinSubsAmtEmpty.setVisible(false);
				errMinSubsAmtNoNegative.setVisible(false);
			} else if (ComponentValidation.isNegative(dcbMinimumSubscriptionAmount, errMinSubsAmtNoNegative)) {
				flag = false;
				errMinSubsAmtMax.setVisible(false);
				errMinSubsAmtEmpty.setVisible(false);
			}
		}
		
		// A maximum field also has an Invalid label. Once the maximum is non-empty, within its
		// limit and not negative, it is compared against its minimum field.
		if (ComponentValidation.isEmptyDecimalbox(dcbMaximumSubscriptionAmount, errMaxSubsAmtEmpty) ) {
			flag = false;
			errMaxSubsAmtMax.setVisible(false);
			errMaxSubsAmtNoNegative.setVisible(false);
			errMaxSubsAmtInvalid.setVisible(false);
		} else {
			if (ComponentValidation.isInvalidMaxNumber(dcbMaximumSubscriptionAmount, MAX_AMOUNT_UNIT, errMaxSubsAmtMax)) {
				flag = false;
				errMaxSubsAmtEmpty.setVisible(false);
				errMaxSubsAmtNoNegative.setVisible(false);
				errMaxSubsAmtInvalid.setVisible(false);
			} else if (ComponentValidation.isNegative(dcbMaximumSubscriptionAmount, errMaxSubsAmtNoNegative)) {
				flag = false;
				errMaxSubsAmtMax.setVisible(false);
				errMaxSubsAmtEmpty.setVisible(false);
				errMaxSubsAmtInvalid.setVisible(false);
			} else if (ComponentValidation.isInvalidMinMax(dcbMinimumSubscriptionAmount, dcbMaximumSubscriptionAmount, errMaxSubsAmtInvalid)) {
				flag = false;
				errMaxSubsAmtMax.setVisible(false);
				errMaxSubsAmtEmpty.setVisible(false);
				errMaxSubsAmtNoNegative.setVisible(false);
			}
		}
		
		if (ComponentValidation.isEmptyDecimalbox(dcbMinimumSubscriptionTopup, errMinSubsTopupEmpty) ) {
			flag = false;
			errMinSubsTopupMax.setVisible(false);
			errMinSubsTopupNoNegative.setVisible(false);
		} else {
			if (ComponentValidation.isInvalidMaxNumber(dcbMinimumSubscriptionTopup, MAX_AMOUNT_UNIT, errMinSubsTopupMax)) {
				flag = false;
				errMinSubsTopupEmpty.setVisible(false);
				errMinSubsTopupNoNegative.setVisible(false);
			} else if (ComponentValidation.isNegative(dcbMinimumSubscriptionTopup, errMinSubsTopupNoNegative)) {
				flag = false;
				errMinSubsTopupMax.setVisible(false);
				errMinSubsTopupEmpty.setVisible(false);
			}
		}
		
		if (ComponentValidation.isEmptyDecimalbox(dcbMaximumSubscriptionTopup, errMaxSubsTopupEmpty) ) {
			flag = false;
			errMaxSubsTopupMax.setVisible(false);
			errMaxSubsTopupNoNegative.setVisible(false);
			errMaxSubsTopupInvalid.setVisible(false);
		} else {
			if (ComponentValidation.isInvalidMaxNumber(dcbMaximumSubscriptionTopup, MAX_AMOUNT_UNIT, errMaxSubsTopupMax)) {
				flag = false;
				errMaxSubsTopupEmpty.setVisible(false);
				errMaxSubsTopupNoNegative.setVisible(false);
				errMaxSubsTopupInvalid.setVisible(false);
			} else if (ComponentValidation.isNegative(dcbMaximumSubscriptionTopup, errMaxSubsTopupNoNegative)) {
				flag = false;
				errMaxSubsTopupMax.setVisible(false);
				errMaxSubsTopupEmpty.setVisible(false);
				errMaxSubsTopupInvalid.setVisible(false);
			} else if (ComponentValidation.isInvalidMinMax(dcbMinimumSubscriptionTopup, dcbMaximumSubscriptionTopup, errMaxSubsTopupInvalid)) {
				flag = false;
				errMaxSubsTopupMax.setVisible(false);
				errMaxSubsTopupEmpty.setVisible(false);
				errMaxSubsTopupNoNegative.setVisible(false);
			}
		}
		
		if (ComponentValidation.isEmptyDecimalbox(dcbMinimumRedemptionUnit, errMinRedUnitEmpty) ) {
			flag = false;
			errMinRedUnitMax.setVisible(false);
			errMinRedUnitNoNegative.setVisible(false);
		} else {
			if (ComponentValidation.isInvalidMaxNumber(dcbMinimumRedemptionUnit, MAX_AMOUNT_UNIT, errMinRedUnitMax)) {
				flag = false;
				errMinRedUnitEmpty.setVisible(false);
				errMinRedUnitNoNegative.setVisible(false);
			} else if (ComponentValidation.isNegative(dcbMinimumRedemptionUnit, errMinRedUnitNoNegative)) {
				flag = false;
				errMinRedUnitMax.setVisible(false);
				errMinRedUnitEmpty.setVisible(false);
			}
		}
		
		if (ComponentValidation.isEmptyDecimalbox(dcbMinimumRedemptionAmount, errMinRedAmountEmpty) ) {
			flag = false;
			errMinRedAmountMax.setVisible(false);
			errMinRedAmountNoNegative.setVisible(false);
		} else {
			if (ComponentValidation.isInvalidMaxNumber(dcbMinimumRedemptionAmount, MAX_AMOUNT_UNIT, errMinRedAmountMax)) {
				flag = false;
				errMinRedAmountEmpty.setVisible(false);
				errMinRedAmountNoNegative.setVisible(false);
			} else if (ComponentValidation.isNegative(dcbMinimumRedemptionAmount, errMinRedAmountNoNegative)) {
				flag = false;
				errMinRedAmountMax.setVisible(false);
				errMinRedAmountEmpty.setVisible(false);
			}
		}
		
		// Redemption amount pairs with dcbMinimumRedemptionAmount, which is checked above.
		if (ComponentValidation.isEmptyDecimalbox(dcbMaximumRedemptionAmount, errMaxRedAmountEmpty) ) {
			flag = false;
			errMaxRedAmountMax.setVisible(false);
			errMaxRedAmountNoNegative.setVisible(false);
			errMaxRedAmountInvalid.setVisible(false);
		} else {
			if (ComponentValidation.isInvalidMaxNumber(dcbMaximumRedemptionAmount, MAX_AMOUNT_UNIT, errMaxRedAmountMax)) {
				flag = false;
				errMaxRedAmountEmpty.setVisible(false);
				errMaxRedAmountNoNegative.setVisible(false);
				errMaxRedAmountInvalid.setVisible(false);
			} else if (ComponentValidation.isNegative(dcbMaximumRedemptionAmount, errMaxRedAmountNoNegative)) {
				flag = false;
				errMaxRedAmountMax.setVisible(false);
				errMaxRedAmountEmpty.setVisible(false);
				errMaxRedAmountInvalid.setVisible(false);
			} else if (ComponentValidation.isInvalidMinMax(dcbMinimumRedemptionAmount, dcbMaximumRedemptionAmount, errMaxRedAmountInvalid)) {
				flag = false;
				errMaxRedAmountMax.setVisible(false);
				errMaxRedAmountEmpty.setVisible(false);
				errMaxRedAmountNoNegative.setVisible(false);
			}
		}
		
		// Redemption unit pairs with dcbMinimumRedemptionUnit, which is checked further up.
		if (ComponentValidation.isEmptyDecimalbox(dcbMaximumRedemptionUnit, errMaxRedUnitEmpty) ) {
			flag = false;
			errMaxRedUnitMax.setVisible(false);
			errMaxRedUnitInvalid.setVisible(false);
			errMaxRedUnitNoNegative.setVisible(false);
		} else {
			if (ComponentValidation.isInvalidMaxNumber(dcbMaximumRedemptionUnit, MAX_AMOUNT_UNIT, errMaxRedUnitMax)) {
				flag = false;
				errMaxRedUnitEmpty.setVisible(false);
				errMaxRedUnitInvalid.setVisible(false);
				errMaxRedUnitNoNegative.setVisible(false);
			} else if (ComponentValidation.isNegative(dcbMaximumRedemptionUnit, errMaxRedUnitNoNegative)) {
				flag = false;
				errMaxRedUnitMax.setVisible(false);
				errMaxRedUnitEmpty.setVisible(false);
				errMaxRedUnitInvalid.setVisible(false);
			} else if (ComponentValidation.isInvalidMinMax(dcbMinimumRedemptionUnit, dcbMaximumRedemptionUnit, errMaxRedUnitInvalid)) {
				flag = false;
				errMaxRedUnitMax.setVisible(false);
				errMaxRedUnitEmpty.setVisible(false);
				errMaxRedUnitNoNegative.setVisible(false);
			}
		}
		
		// The maximum switching fields are checked before their minimums further down. The min/max
		// comparison reads dcbMinimumSwitchingAmount before that field's own checks run, so its
		// result does not depend on them.
		if (ComponentValidation.isEmptyDecimalbox(dcbMaximumSwitchingAmount, errMaxSwitchingAmountEmpty) ) {
			flag = false;
			errMaxSwitchingAmountMax.setVisible(false);
			errMaxSwitchingAmountNoNegative.setVisible(false);
			errMaxSwitchingAmountInvalid.setVisible(false);
		} else {
			if (ComponentValidation.isInvalidMaxNumber(dcbMaximumSwitchingAmount, MAX_AMOUNT_UNIT, errMaxSwitchingAmountMax)) {
				flag = false;
				errMaxSwitchingAmountEmpty.setVisible(false);
				errMaxSwitchingAmountNoNegative.setVisible(false);
				errMaxSwitchingAmountInvalid.setVisible(false);
			} else if (ComponentValidation.isNegative(dcbMaximumSwitchingAmount, errMaxSwitchingAmountNoNegative)) {
				flag = false;
				errMaxSwitchingAmountMax.setVisible(false);
				errMaxSwitchingAmountEmpty.setVisible(false);
				errMaxSwitchingAmountInvalid.setVisible(false);
			} else if (ComponentValidation.isInvalidMinMax(dcbMinimumSwitchingAmount, dcbMaximumSwitchingAmount, errMaxSwitchingAmountInvalid)) {
				flag = false;
				errMaxSwitchingAmountMax.setVisible(false);
				errMaxSwitchingAmountEmpty.setVisible(false);
				errMaxSwitchingAmountNoNegative.setVisible(false);
			}
		}
		
		if (ComponentValidation.isEmptyDecimalbox(dcbMaximumSwitchingUnit, errMaxSwitchingUnitEmpty) ) {
			flag = false;
			errMaxSwitchingUnitMax.setVisible(false);
			errMaxSwitchingUnitNoNegative.setVisible(false);
			errMaxSwitchingUnitInvalid.setVisible(false);
		} else {
			if (ComponentValidation.isInvalidMaxNumber(dcbMaximumSwitchingUnit, MAX_AMOUNT_UNIT, errMaxSwitchingUnitMax)) {
				flag = false;
				errMaxSwitchingUnitEmpty.setVisible(false);
				errMaxSwitchingUnitNoNegative.setVisible(false);
				errMaxSwitchingUnitInvalid.setVisible(false);
			} else if (ComponentValidation.isNegative(dcbMaximumSwitchingUnit, errMaxSwitchingUnitNoNegative)) {
				flag = false;
				errMaxSwitchingUnitMax.setVisible(false);
				errMaxSwitchingUnitEmpty.setVisible(false);
				errMaxSwitchingUnitInvalid.setVisible(false);
			} else if (ComponentValidation.isInvalidMinMax(dcbMinimumSwitchingUnit, dcbMaximumSwitchingUnit, errMaxSwitchingUnitInvalid)) {
				flag = false;
				errMaxSwitchingUnitMax.setVisible(false);
				errMaxSwitchingUnitEmpty.setVisible(false);
				errMaxSwitchingUnitNoNegative.setVisible(false);
			}
		}
		
		if (ComponentValidation.isEmptyDecimalbox(dcbMinimumSwitchingAmount, errMinSwitchingAmountEmpty) ) {
			flag = false;
			errMinSwitchingAmountMax.setVisible(false);
			errMinSwitchingAmountNoNegative.setVisible(false);
		} else {
			if (ComponentValidation.isInvalidMaxNumber(dcbMinimumSwitchingAmount, MAX_AMOUNT_UNIT, errMinSwitchingAmountMax)) {
				flag = false;
				errMinSwitchingAmountEmpty.setVisible(false);
				errMinSwitchingAmountNoNegative.setVisible(false);
			} else if (ComponentValidation.isNegative(dcbMinimumSwitchingAmount, errMinSwitchingAmountNoNegative)) {
				flag = false;
				errMinSwitchingAmountMax.setVisible(false);
				errMinSwitchingAmountEmpty.setVisible(false);
			}
		}
		
		if (ComponentValidation.isEmptyDecimalbox(dcbMinimumSwitchingUnit, errMinSwitchingUnitEmpty) ) {
			flag = false;
			errMinSwitchingUnitMax.setVisible(false);
			errMinSwitchingUnitNoNegative.setVisible(false);
		} else {
			if (ComponentValidation.isInvalidMaxNumber(dcbMinimumSwitchingUnit, MAX_AMOUNT_UNIT, errMinSwitchingUnitMax)) {
				flag = false;
				errMinSwitchingUnitEmpty.setVisible(false);
				errMinSwitchingUnitNoNegative.setVisible(false);
			} else if (ComponentValidation.isNegative(dcbMinimumSwitchingUnit, errMinSwitchingUnitNoNegative)) {
				flag = false;
				errMinSwitchingUnitMax.setVisible(false);
				errMinSwitchingUnitEmpty.setVisible(false);
			}
		}
		
		if (ComponentValidation.isEmptyDecimalbox(dcbMinimumInvestor, errMinInvestorEmpty) ) {
			flag = false;
			errMinInvestorMax.setVisible(false);
			errMinInvestorNoNegative.setVisible(false);
		} else {
			// Investor counts are limited by MAX_INVESTOR instead of MAX_AMOUNT_UNIT.
			if (ComponentValidation.isInvalidMaxNumber(dcbMinimumInvestor, MAX_INVESTOR, errMinInvestorMax)) {
				flag = false;
				errMinInvestorEmpty.setVisible(false);
				errMinInvestorNoNegative.setVisible(false);
			} else if (ComponentValidation.isNegative(dcbMinimumInvestor, errMinInvestorNoNegative)) {
				flag = false;
				errMinInvestorMax.setVisible(false);
				errMinInvestorEmpty.setVisible(false);
			}
		}
		
		if (ComponentValidation.isEmptyDecimalbox(dcbMinimumBalanceAfterRedemptionUnit, errMinBalAftRedUnitEmpty) ) {
			flag = false;
			errMinBalAftRedUnitMax.setVisible(false);
			errMinBalAftRedUnitNoNegative.setVisible(false);
		} else {
			if (ComponentValidation.isInvalidMaxNumber(dcbMinimumBalanceAfterRedemptionUnit, MAX_AMOUNT_UNIT, errMinBalAftRedUnitMax)) {
				flag = false;
				errMinBalAftRedUnitEmpty.setVisible(false);
				errMinBalAftRedUnitNoNegative.setVisible(false);
			} else if (ComponentValidation.isNegative(dcbMinimumBalanceAfterRedemptionUnit, errMinBalAftRedUnitNoNegative)) {
				flag = false;
				errMinBalAftRedUnitMax.setVisible(false);
				errMinBalAftRedUnitEmpty.setVisible(false);
			}
		}
		
		if (ComponentValidation.isEmptyDecimalbox(dcbMinimumBalanceAfterSwitchingUnit, errMinBalanceAfterSwitchingUnitEmpty) ) {
			flag = false;
			errMinBalanceAfterSwitchingUnitMax.setVisible(false);
			errMinBalanceAfterSwitchingUnitNoNegative.setVisible(false);
		} else {
			if (ComponentValidation.isInvalidMaxNumber(dcbMinimumBalanceAfterSwitchingUnit, MAX_AMOUNT_UNIT, errMinBalanceAfterSwitchingUnitMax)) {
				flag = false;
				errMinBalanceAfterSwitchingUnitEmpty.setVisible(false);
				errMinBalanceAfterSwitchingUnitNoNegative.setVisible(false);
			} else if (ComponentValidation.isNegative(dcbMinimumBalanceAfterSwitchingUnit, errMinBalanceAfterSwitchingUnitNoNegative)) {
				flag = false;
				errMinBalanceAfterSwitchingUnitMax.setVisible(false);
				errMinBalanceAfterSwitchingUnitEmpty.setVisible(false);
			}
		}
		
		if (ComponentValidation.isEmptyDecimalbox(dcbMaximumInvestor, errMaxInvestorEmpty) ) {
			flag = false;
			errMaxInvestorMax.setVisible(false);
			errMaxInvestorNoNegative.setVisible(false);
		} else {
			if (ComponentValidation.isInvalidMaxNumber(dcbMaximumInvestor, MAX_INVESTOR, errMaxInvestorMax)) {
				flag = false;
				errMaxInvestorEmpty.setVisible(false);
				errMaxInvestorNoNegative.setVisible(false);
			} else if (ComponentValidation.isNegative(dcbMaximumInvestor, errMaxInvestorNoNegative)) {
				flag = false;
				errMaxInvestorMax.setVisible(false);
				errMaxInvestorEmpty.setVisible(false);
			}
		}
		
		if (ComponentValidation.isEmptyDecimalbox(dcbInitialNAV, errInitialNAVEmpty) ) {
			flag = false;
			errInitialNAVMax.setVisible(false);
			errInitialNAVNoNegative.setVisible(false);
		} else {
			// The initial NAV is limited by MAX_NAV. The same limit applies to the fixed NAV value
			// further down.
			if (ComponentValidation.isInvalidMaxNumber(dcbInitialNAV, MAX_NAV, errInitialNAVMax)) {
				flag = false;
				errInitialNAVEmpty.setVisible(false);
				errInitialNAVNoNegative.setVisible(false);
			} else if (ComponentValidation.isNegative(dcbInitialNAV, errInitialNAVNoNegative)) {
				flag = false;
				errInitialNAVMax.setVisible(false);
				errInitialNAVEmpty.setVisible(false);
			}
		}
		
		// Only custodian applications need cash accounts. Both labels are hidden first so that an
		// error from an earlier call does not stay on screen when this pass succeeds.
		if (appType.shortValue() == ApplicationType.CUSTODIAN.getCode()) {
			errCashAccountEmpty.setVisible(false);
			errOneCashAccountMustSameCustody.setVisible(false);
			// The company profile is looked up only when there is at least one account to compare
			// against it.
			if (cashAccountModelList.size() != 0) {
				CompanyProfile companyProfile = ((CompanyProfileEngine)ContextHelper.getApplicationContext().getBean("companyProfileEngine")).getCompanyProfile();
				boolean found = false;
				for (final Object iterator : cashAccountModelList) {
					CashAccount cashAccount = (CashAccount) iterator;
					// At least one account must be held at the company profile's own bank and be
					// active (status Yes). A matching bank with any other status does not count.
					if (cashAccount.getBankId().equals(companyProfile.getBankId()) && cashAccount.getAccountStatus().shortValue() == BooleanStatus.Yes.getCode()) {
						found = true;
						break;
					}
				}
				if (!found) {
					errOneCashAccountMustSameCustody.setVisible(true);
					// The message is filled in with the company profile's bank code, so the user
					// sees which bank is expected.
					errOneCashAccountMustSameCustody.setValue(CommonFns.getLabel("msg.ut.product.onecashaccountmustsamecustody", new Object[]{companyProfile.getBankCode()}));
					flag = false;
				}
			} else {
				errCashAccountEmpty.setVisible(true);
				flag = false;
			}
		}
		
		// This only checks that a pricing type was chosen. Which type it is decides the fixed NAV
		// check below.
		if (ComponentValidation.isEmptyCombobox(cmbPricingType, errPricingTypeEmpty) )
			flag = false;
		
		if (ComponentValidation.isEmptyDecimalbox(dcbMaxNumberOfSwitchingWithinAYear, errMaxSwitchYearEmpty) ) {
			flag = false;
			errMaxSwitchYearMax.setVisible(false);
			errMaxSwitchYearNoNegative.setVisible(false);
		} else {
			// The number of switches allowed per year is a count, so it uses the MAX_INVESTOR
			// limit.
			if (ComponentValidation.isInvalidMaxNumber(dcbMaxNumberOfSwitchingWithinAYear, MAX_INVESTOR, errMaxSwitchYearMax)) {
				flag = false;
				errMaxSwitchYearEmpty.setVisible(false);
				errMaxSwitchYearNoNegative.setVisible(false);
			} else if (ComponentValidation.isNegative(dcbMaxNumberOfSwitchingWithinAYear, errMaxSwitchYearNoNegative)) {
				flag = false;
				errMaxSwitchYearMax.setVisible(false);
				errMaxSwitchYearEmpty.setVisible(false);
			}
		}
		
		// Index 0 is treated as no selection, and pricingType stays empty. The match below
		// compares the item's label text, ignoring case, against PricingType.FIX_NAV.getValue(),
		// so it depends on the list labels matching that value.
		String pricingType = "";
		if (cmbPricingType.getSelectedIndex() > 0)
			pricingType = cmbPricingType.getSelectedItemApi().getLabel();
		
		// The fixed NAV value is required only for fixed NAV pricing. It must then be present,
		// within MAX_NAV and not negative.
		if (pricingType.equalsIgnoreCase(PricingType.FIX_NAV.getValue())) {			
			if (ComponentValidation.isEmptyDecimalbox(dcbFixedNavValue, errFixNAvValueEmpty) ) {
				flag = false;
				errFixNAvValueMax.setVisible(false);
				errFixNAvValueNoNegative.setVisible(false);
			} else {
				if (ComponentValidation.isInvalidMaxNumber(dcbFixedNavValue, MAX_NAV, errFixNAvValueMax)) {
					flag = false;
					errFixNAvValueEmpty.setVisible(false);
					errFixNAvValueNoNegative.setVisible(false);
				} else if (ComponentValidation.isNegative(dcbFixedNavValue, errFixNAvValueNoNegative)) {
					flag = false;
					errFixNAvValueMax.setVisible(false);
					errFixNAvValueEmpty.setVisible(false);
				}
			}
		} else {
			// For any other pricing type the fixed NAV value is overwritten with zero and its
			// errors are hidden. A value the user typed there is lost on validation.
			dcbFixedNavValue.setValue(BigDecimal.ZERO);
			errFixNAvValueEmpty.setVisible(false);
			errFixNAvValueMax.setVisible(false);
			errFixNAvValueNoNegative.setVisible(false);
		}
		
		if (ComponentValidation.isEmptyDecimalbox(dcbMaximumUnit, errMaximumUnitEmpty) ) {
			flag = false;
			errMaximumUnitMax.setVisible(false);
			errMaximumUnitNoNegative.setVisible(false);
		} else {
			if (ComponentValidation.isInvalidMaxNumber(dcbMaximumUnit, MAX_AMOUNT_UNIT, errMaximumUnitMax)) {
				flag = false;
				errMaximumUnitEmpty.setVisible(false);
				errMaximumUnitNoNegative.setVisible(false);
			} else if (ComponentValidation.isNegative(dcbMaximumUnit, errMaximumUnitNoNegative)) {
				flag = false;
				errMaximumUnitMax.setVisible(false);
				errMaximumUnitEmpty.setVisible(false);
			}
		}

		// Percentages have their own range: empty fails, more than 100 fails, and a negative value
		// fails. The order matters, because a value over 100 never reaches the negative check.
		// compareTo ignores scale, so 100 and 100.00 both pass, while 100.01 fails.
		if (ComponentValidation.isEmptyDecimalbox(dcbMaximumUnitPercentage, errMaximumUnitPercentageEmpty)) {
			flag = false;
			errMaximumUnitPercentageMax.setVisible(false);
			errMaximumUnitPercentageNoNegative.setVisible(false);
		} else if (dcbMaximumUnitPercentage.getValue().compareTo(new BigDecimal(100))>0) {
			flag = false;
			errMaximumUnitPercentageMax.setVisible(true);
			errMaximumUnitPercentageEmpty.setVisible(false);
			errMaximumUnitPercentageNoNegative.setVisible(false);
		} else if (ComponentValidation.isNegative(dcbMaximumUnitPercentage, errMaximumUnitPercentageNoNegative)) {
			flag = false;
			errMaximumUnitPercentageMax.setVisible(false);
			errMaximumUnitPercentageEmpty.setVisible(false);
		} else {
			errMaximumUnitPercentageMax.setVisible(false);
			errMaximumUnitPercentageEmpty.setVisible(false);
			errMaximumUnitPercentageNoNegative.setVisible(false);
		}
		
		if (ComponentValidation.isEmptyDecimalbox(dcbQuotaUnit, errQuotaUnitEmpty)) {
			flag = false;
			errQuotaUnitMax.setVisible(false);
			errQuotaUnitNoNegative.setVisible(false);
			errQuotaUnitExceeded.setVisible(false);
		} else {
			if (ComponentValidation.isInvalidMaxNumber(dcbQuotaUnit, MAX_AMOUNT_UNIT, errQuotaUnitMax)) {
				flag = false;
				errQuotaUnitEmpty.setVisible(false);
				errQuotaUnitNoNegative.setVisible(false);
				errQuotaUnitExceeded.setVisible(false);
			} else if (ComponentValidation.isNegative(dcbQuotaUnit, errQuotaUnitNoNegative)) {
				flag = false;
				errQuotaUnitMax.setVisible(false);
				errQuotaUnitEmpty.setVisible(false);
				errQuotaUnitExceeded.setVisible(false);
			} else if (dcbQuotaUnit.getValue().compareTo(nationQuota.getCurrRedmUnit()) < 0 ) {
				flag = false;
				errQuotaUnitExceeded.setVisible(true);
				errQuotaUnitMax.setVisible(false);
				errQuotaUnitEmpty.setVisible(false);
				errQuotaUnitNoNegative.setVisible(false);
			}
		}
		
		if (ComponentValidation.isEmptyDecimalbox(dcbQuotaAmount, errQuotaAmountEmpty)) {
			flag = false;
			errQuotaAmountMax.setVisible(false);
			errQuotaAmountNoNegative.setVisible(false);
			errQuotaAmountExceeded.setVisible(false);
		} else {
			if (ComponentValidation.isInvalidMaxNumber(dcbQuotaAmount, MAX_AMOUNT_UNIT, errQuotaAmountMax)) {
				flag = false;
				errQuotaAmountEmpty.setVisible(false);
				errQuotaAmountNoNegative.setVisible(false);
				errQuotaAmountExceeded.setVisible(false);
			} else if (ComponentValidation.isNegative(dcbQuotaAmount, errQuotaAmountNoNegative)) {
				flag = false;
				errQuotaAmountMax.setVisible(false);
				errQuotaAmountEmpty.setVisible(false);
				errQuotaAmountExceeded.setVisible(false);
			} else if (dcbQuotaAmount.getValue().compareTo(nationQuota.getCurrSubsAmount()) < 0) {
				flag = false;
				errQuotaAmountExceeded.setVisible(true);
				errQuotaAmountMax.setVisible(false);
				errQuotaAmountEmpty.setVisible(false);
				errQuotaAmountNoNegative.setVisible(false);
			}
		}
		
		// This follows the same 0 to 100 rule as the maximum unit percentage above, with 100
		// itself allowed.
		if (ComponentValidation.isEmptyDecimalbox(dcbRedemptionMaxLimitPercentage, errRedMaxLimitPercentageEmpty) ) {
			flag = false;
			errRedMaxLimitPercentageMax.setVisible(false);
			errRedMaxLimitPercentageNoNegative.setVisible(false);
		} else if (dcbRedemptionMaxLimitPercentage.getValue().compareTo(new BigDecimal(100))>0) {
			flag = false;
			errRedMaxLimitPercentageMax.setVisible(true);
			errRedMaxLimitPercentageEmpty.setVisible(false);
			errRedMaxLimitPercentageNoNegative.setVisible(false);
		} else if (ComponentValidation.isNegative(dcbRedemptionMaxLimitPercentage, errRedMaxLimitPercentageNoNegative)) {
			flag = false;
			errRedMaxLimitPercentageMax.setVisible(false);
			errRedMaxLimitPercentageEmpty.setVisible(false);
		} else {
			errRedMaxLimitPercentageMax.setVisible(false);
			errRedMaxLimitPercentageEmpty.setVisible(false);
			errRedMaxLimitPercentageNoNegative.setVisible(false);
		}
		
		// The per-year subscription and redemption counts use MAX_INVESTOR, the same as the
		// switching count above.
		if (ComponentValidation.isEmptyDecimalbox(dcbMaxNumberOfSubscriptionWithinAYear, errMaxSubsYearEmpty)) {
			flag = false;
			errMaxSubsYearMax.setVisible(false);
			errMaxSubsYearNoNegative.setVisible(false);
		} else {
			if (ComponentValidation.isInvalidMaxNumber(dcbMaxNumberOfSubscriptionWithinAYear, MAX_INVESTOR, errMaxSubsYearMax)) {
				flag = false;
				errMaxSubsYearEmpty.setVisible(false);
				errMaxSubsYearNoNegative.setVisible(false);
			} else if (ComponentValidation.isNegative(dcbMaxNumberOfSubscriptionWithinAYear, errMaxSubsYearNoNegative)) {
				flag = false;
				errMaxSubsYearMax.setVisible(false);
				errMaxSubsYearEmpty.setVisible(false);
			}
		}
		
		if (ComponentValidation.isEmptyDecimalbox(dcbMaxNumberOfRedemptionWithinAYear, errMaxRedYearEmpty)) {
			flag = false;
			errMaxRedYearMax.setVisible(false);
			errMaxRedYearNoNegative.setVisible(false);
		} else {
			if (ComponentValidation.isInvalidMaxNumber(dcbMaxNumberOfRedemptionWithinAYear, MAX_INVESTOR, errMaxRedYearMax)) {
				flag = false;
				errMaxRedYearEmpty.setVisible(false);
				errMaxRedYearNoNegative.setVisible(false);
			} else if (ComponentValidation.isNegative(dcbMaxNumberOfRedemptionWithinAYear, errMaxRedYearNoNegative)) {
				flag = false;
				errMaxRedYearMax.setVisible(false);
				errMaxRedYearEmpty.setVisible(false);
			}
		}
		
		// At least one daily AUM component must be ticked. The label is shown or hidden here
		// directly, with no helper involved.
		if ( 
					!chkDailyAumComponentSubscription.isChecked()
					&& !chkDailyAumComponentRedemption.isChecked() 
					&& !chkDailyAumComponentSwitching.isChecked() 
					&& !chkDailyAumComponentBroughtForward.isChecked() 
					&& !chkDailyAumComponentDeviden.isChecked()
					&& !chkDailyAumComponentAccrued.isChecked()
		) {
			errDailyAumSubsEmpty.setVisible(true);
			flag = false;
		} else
			errDailyAumSubsEmpty.setVisible(false);
		
		// The cooling-off period is only checked for being empty. No maximum or sign check applies
		// to it.
		if (ComponentValidation.isEmptyDecimalbox(dcbCoolingOffPeriod, errCoolingOffPeriodEmpty) )
			flag = false;
		
		// Validate saving cash account
		if (appType.shortValue() == ApplicationType.SELLINGAGENT.getCode()) {
			if (ComponentValidation.isEmptyTextbox(txtTempSavingAccountName, errTempSavingAccountNameEmpty))
				flag = false;
			if (ComponentValidation.isEmptyTextbox(txtTempSavingAccountNumber, errTempSavingAccountNumberEmpty))
				flag = false;
			if (ComponentValidation.isEmptyTextbox(txtFundCashAccountName, errFundCashAccountNameEmpty))
				flag = false;
			if (ComponentValidation.isEmptyTextbox(txtFundCashAccountNumber, errFundCashAccountNumberEmpty))
				flag = false;
		}
		
		// Rounding and decimal settings for pricing, units and amounts must each be selected.
		if (ComponentValidation.isEmptyCombobox(cmbPricingRounding, errPricingRoundingEmpty))
			flag = false;
		if (ComponentValidation.isEmptyCombobox(cmbPricingDecimal, errPricingDecimalEmpty))
			flag = false;
		if (ComponentValidation.isEmptyCombobox(cmbUnitsRounding, errUnitsRoundingEmpty))
			flag = false;
		if (ComponentValidation.isEmptyCombobox(cmbUnitsDecimal, errUnitsDecimalEmpty))
			flag = false;
		if (ComponentValidation.isEmptyCombobox(cmbAmountRounding, errAmountRoundingEmpty))
			flag = false;
		if (ComponentValidation.isEmptyCombobox(cmbAmountDecimal, errAmountDecimalEmpty))
			flag = false;
		
		// This field is checked with the decimal-box helper.
		if (ComponentValidation.isEmptyDecimalbox(txtNavToleranceCheck, errNavToleranceEmpty))
			flag = false;
		if (ComponentValidation.isEmptyCombobox(cmbDelimiter, errDelimiterEmpty))
			flag = false;
		if (ComponentValidation.isEmptyCombobox(cmbInstitutionFlag, errInstitutionFlagEmpty))
			flag = false;
		if (ComponentValidation.isEmptyCombobox(cmbHasHeader, errHasHeaderEmpty))
			flag = false;
		if (ComponentValidation.isEmptyTextbox(txtExtension, errExtensionEmpty))
			flag = false;
		if (ComponentValidation.isEmptyTimebox(dbDailyCutOffTime, errDailyCutOffTime))
			flag = false;
		
		// Retry settings are checked last. Their result is folded into the flag like the others.
		if (!validateRetry())
			flag = false;
		
		// The common error label is shown exactly when at least one check above failed, and hidden
		// otherwise.
		errCommonError.setVisible(!flag);
		
		return flag;
	}
	
}
