package draritor.avantrade.ut.web.product.controller;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.foundation.model.constant.FeeCalculationType;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.ut.model.domain.FeeStructure;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Hbox;
import org.zkoss.zul.Intbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * Composer for the popup that edits one fee structure. doValidate checks every field and tier row
 * and returns true only when all rules pass.
 */
public class UTProductEditFeeStructurePopupComposer extends CommonComposer{
	
	private Window winUTProductEditFeeStructurePopup;
	private Textbox txtFeeStructureName;
	private DateboxRefined dtbEffectiveDate;
	private Listbox cmbCalculationType;
	private Decimalbox txtFrontEndLoadFee;
	private Listbox cmbSharingCalculation;
	private Listbox cmbTrailingFeeMethod;
	private Decimalbox txtManagementFee;
	private Listbox cmbRedemptionFeeChargeFrom;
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
	
	private ListModelList modelListSubsFee;
	private ListModelList modelListSubsSpecialFee;
	private ListModelList modelListSubsRspFee;
	private ListModelList modelListRedFee;
	private ListModelList modelListRedSpecialFee;
	private ListModelList modelListSwitchFee;
	private ListModelList modelListSwitchSpecialFee;
	private ListModelList modelListManagFee;
	
	private Label errFeeAmountEmpty;
	private Label errFeeAmountSpecialInvalid;
	private Label errFeeRateSpecialInvalid;
	private Label errFeeRateEmpty;
	private Label errFeeRateAmountEmpty;
	private Decimalbox txtFooterLastTierSubs;
	private Decimalbox txtFooterLastTierSubsRsp;
	private Decimalbox txtFooterLastTierRed;
	private Decimalbox txtFooterLastTierSwitch;
	private Decimalbox txtFooterLastTierManag;
	private Decimalbox txtSubscriptionFeeTax;
	private Decimalbox txtRedemptionFeeTax;
	private Decimalbox txtSwitchingFeeTax;
	private Listbox cmbYearBasis;
	private Listbox cmbNavDate;
	private Listbox cmbOutstandingUnitBalance;
	private Listbox cmbOutstandingHoliday;
	private Label errYearBasisEmpty;
	private Label errNavDateEmpty;
	private Label errOutstandingUnitBalanceEmpty;
	private Label errOutstandingHolidayEmpty;
	/**
	 * Upper bound for special fee amounts: 20 integer digits and 10 decimal places.
	 */
	private static final BigDecimal MAX_AMOUNT_UNIT = new BigDecimal("99999999999999999999.9999999999");

	/**
	 * Messages are resolved once, when the composer is created, and are reused across all fee
	 * labels.
	 */
	private String emptyFeeError=CommonFns.getLabel("msg.ut.product.productinformation.emptyfeerate");
	private String invalidFeeError=CommonFns.getLabel("msg.ut.product.productinformation.invalidfeerate");
	private String negativeFeeError=CommonFns.getLabel("msg.ut.product.productinformation.negativefeerate");
	private String exceedMaxValue=CommonFns.getLabel("msg.ut.product.businessrule.maxvalue");
	
	/**
	 * Used as the 100-percent ceiling for fee rates, front-end load fee and management fee.
	 */
	private BigDecimal multiplicand = (BigDecimal) BigDecimal.valueOf(100);
	/**
	 * Ceiling for the three fee-tax fields and for special rates in percentage mode.
	 */
	private static final BigDecimal MAX_PERCENT_UNIT = new BigDecimal("100");
	/**
	 * Upper bound for tier and special amounts: the same 20 integer digits but only 2 decimal
	 * places, so 99999999999999999999.995 is over this cap yet under MAX_AMOUNT_UNIT.
	 */
	private BigDecimal maxAmountValue = new BigDecimal("99999999999999999999.99");
	
	FeeStructure structure;
	
	//=================DO VALIDATE=================
	public boolean doValidate(){
		// Every rule runs even after a failure, so all error labels are updated in one pass; any
		// failure clears this flag.
		boolean flag = true;
		boolean flagAmount = true;
		boolean flagRate = true;
		boolean flagRateAmount = true;
		boolean isNegative = false;
		boolean isInvalidMaxVal = false;
		
		// The value is unboxed to int, so a missing "offeringPeriod" argument throws
		// NullPointerException before any field is checked.
		int offeringPeriod = (Integer) arg.get("offeringPeriod");		
		Date issueDate = DateUtil.getDateOnly((Date) arg.get("issueDate")); 
		Date startOfferingDate = DateUtil.getDateOnly((Date) arg.get("startOfferingDate"));
		UUID immutableFeeID = null;
		
		if(ComponentValidation.isEmptyTextbox(txtFeeStructureName,errFeeStructureNameEmpty))
			flag = false;
		// Each fee tax must be present and between 0 and 100. The range checks run only when a
		// value is present.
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
		
		// A disabled effective-date box skips every date rule, including the duplicate and
		// anchored-date checks.
		if(!dtbEffectiveDate.isDisabled()){			
			Date currentDate = DateUtil.getDateOnly(new Date());
			Date inputtedDate = DateUtil.getDateOnly(dtbEffectiveDate.getValue());
			if(ComponentValidation.isEmptyDatebox(dtbEffectiveDate,errEffectiveDateEmpty)){
				flag=false;
			}
			else if(inputtedDate.compareTo(currentDate) >= 0){
				errEffectiveDateInvalid.setVisible(false);
				List<FeeStructure> addedFees = (List<FeeStructure>) arg.get("modelListFeeStructure");
				
				
				// Finds the structure whose effective date equals the issue date (offeringPeriod
				// 1) or the start-offering date (offeringPeriod 0). If several match, the last one
				// in the list wins.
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
					// Only other structures are checked for a clashing date; the edited one is
					// compared with itself in the else branch.
					if(structure.getFeeStructureId().compareTo(addedFee.getFeeStructureId()) != 0){	
						//Jika ketemu effective date yang sama
						if(addedFee.getEffectiveDate().compareTo(inputtedDate) == 0){
							errEffectiveDateInvalid.setVisible(true);
							flag = false;
							// Break keeps the error label visible. Without it, a later
							// non-matching entry would hide it again in the else branch.
							break;
						}
						else{
							errEffectiveDateInvalid.setVisible(false);
						}
					}else{
						// The edited structure is the one anchored to the issue or start-offering
						// date, so its effective date may not move; any change from the stored
						// date is rejected.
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
		
		
		// Empty, over-100 and negative front-end load fees all report through one label, so the
		// message is set explicitly in each branch.
		if(ComponentValidation.isEmptyDecimalbox(txtFrontEndLoadFee, errFrontEndLoadFeeEmpty)){
			errFrontEndLoadFeeEmpty.setValue(emptyFeeError);
			flag=false;
		}else{
			if(txtFrontEndLoadFee.getValue() != null && txtFrontEndLoadFee.getValue().compareTo(multiplicand) > 0 ){
				errFrontEndLoadFeeEmpty.setValue(exceedMaxValue);
				flag = false;
			}
		}
		// This check runs after the empty and maximum checks and overwrites the shared label text.
		// For a negative value the negative message is the one that stays.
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
				
				// A rate is a percentage. A rate over 100 gets the invalid message and an empty
				// rate gets the empty message; both show the same shared label.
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
				
				// A visible per-row label, shown elsewhere on the row, also fails the whole form.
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
			// The special fee type code is read from a label's text. A non-numeric text makes
			// Short.valueOf throw NumberFormatException; an empty or null text gives null and
			// skips the type-specific caps.
			Short specialFeeType = subscriptionSpecialFeeType.getValue() != null && !subscriptionSpecialFeeType.getValue().isEmpty() ? Short.valueOf(subscriptionSpecialFeeType.getValue()) : null;

			if((dc1 != null && dc2 != null) || (dc1 != null && dc3 != null)){
				if(dc1.getValue()!=null && ComponentValidation.isInvalidMaxNumber(dc1, maxAmountValue, errFeeAmountSpecialInvalid)){
					errFeeAmountSpecialInvalid.setValue(exceedMaxValue);
					flag=false;
				}
				if(specialFeeType != null)
				{
					// In percentage mode the special rate is capped at 100; in amount mode the
					// special amount is capped at maxAmountValue.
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
				
				// The empty checks apply only while the special-type radio box is shown. Radio
				// index 0 is percentage and is checked against dc2; any other index is amount and
				// is checked against dc3.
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
						// Here the special amount is capped at MAX_AMOUNT_UNIT, which allows 10
						// decimal places, while the type-specific check above uses maxAmountValue
						// with 2 decimal places.
						isInvalidMaxVal = isInvalidMaxVal || ComponentValidation.isInvalidMaxNumber(dc3, MAX_AMOUNT_UNIT);
					}
				}
			}
		}
		
		//validasi subs rsp
		for(int i=0;i<modelListSubsRspFee.getSize();i++){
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
		// Each table's last-tier footer rate is required and reports through the shared rate
		// label.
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
			// Redemption and switching tiers key on an integer period, not an amount, so only
			// emptiness is checked and there is no maximum.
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
			// Management tiers use a Decimalbox period, which gets the same maximum check as
			// subscription amounts.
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
		
		// The amount, rate and special-amount labels are shared by every tier table. The loops
		// only ever show them, so they are hidden here, after all loops, and only when no row
		// cleared the matching flag. Moving this earlier would hide errors raised by later tables.
		if(flagAmount)
			errFeeAmountEmpty.setVisible(false);
		if(flagRate)
			errFeeRateEmpty.setVisible(false);
		if(flagRateAmount)
			errFeeRateAmountEmpty.setVisible(false);
		
		return flag;
	}
	
}
