package draritor.avantrade.ut.web.product.controller;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.ut.model.domain.FeeStructure;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Intbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * This composer backs the fee structure popup and validates its header fields, effective date and
 * the eight tiered fee tables before a fee structure is accepted.
 */
public class UTProductFeeStructurePopupComposer extends CommonComposer {
	
	private Window winUTProductFeeStructurePopup;	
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
	
	private ListModelList modelListSubsFee;
	private ListModelList modelListSubsSpecialFee;
	private ListModelList modelListSubsRspFee;
	private ListModelList modelListRedFee;
	private ListModelList modelListRedSpecialFee;
	private ListModelList modelListSwitchFee;
	private ListModelList modelListSwitchSpecialFee;	
	private ListModelList modelListManagFee;	
	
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
	/**
	 * This is the ceiling for fixed amounts and tier bounds: 20 integer digits and 10 fractional
	 * digits.
	 */
	private static final BigDecimal MAX_AMOUNT_UNIT = new BigDecimal("99999999999999999999.9999999999");
	private static final BigDecimal MAX_PERCENT_UNIT = new BigDecimal("100");
	/**
	 * Messages are resolved once, when the composer is created, and reused for every validation
	 * run.
	 */
	private String emptyFeeError = CommonFns.getLabel("msg.ut.product.productinformation.emptyfeerate");
	private String invalidFeeError = CommonFns.getLabel("msg.ut.product.productinformation.invalidfeerate");
	private String negativeFeeError = CommonFns.getLabel("msg.ut.product.productinformation.negativefeerate");	
	private String exceedMaxValue = CommonFns.getLabel("msg.ut.product.businessrule.maxvalue");
	/**
	 * Despite its name, this is used only as the 100 percent ceiling for the front-end load fee
	 * and the management fee.
	 */
	private BigDecimal multiplicand = BigDecimal.valueOf(100);
	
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
	private Listbox cmbOutstandingUnitBalance;
	private Listbox cmbOutstandingHoliday;
	
	private Label errYearBasisEmpty;
	private Label errNavDateEmpty;
	private Label errOutstandingUnitBalanceEmpty;
	private Label errOutstandingHolidayEmpty;
	
	/**
	 * Returns true only when every check passes. It never stops at the first failure, so one call
	 * refreshes every error label on the popup. Showing and hiding those labels is part of its
	 * job, not only the return value.
	 */
	public boolean doValidate() {		
		boolean flag = true;
		// These track whether any row in any table lacked an amount, a rate or a fixed amount.
		// They decide whether the shared empty labels may be hidden after the loops.
		boolean flagAmount = true;
		boolean flagRate = true;
		boolean flagRateAmount = true;
		// The negative and max flags gather results across all tables and footers, because each is
		// reported through a single shared label at the end.
		boolean isNegative = false;
		boolean isInvalidMaxVal = false;		
		
		if(ComponentValidation.isEmptyTextbox(txtFeeStructureName, errFeeStructureNameEmpty)){
			flag =false;
		}
		
		if(ComponentValidation.isEmptyTextbox(txtFeeStructureCode, errFeeStructureCodeEmpty)){
			flag =false;
		}
		
		// Each tax is checked against both bounds, 0 and 100, and each bound has its own label. An
		// empty tax skips both range checks so that only the empty message shows.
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
		
		// Templates skip every effective-date check, including the empty check, because they are
		// not tied to a product's issue or offering dates.
		if(!isTemplate) {		
			
			// When this is not a template, the popup args must carry offeringPeriod as an Integer.
			// Unboxing a missing value to int throws instead of failing validation. The same args
			// must carry the modelListFeeStructure list, whose size is read below.
			int offeringPeriod = (int)  arg.get("offeringPeriod");
			Date issueDate = DateUtil.getDateOnly((Date) arg.get("issueDate"));
			Date startOfferingDate = DateUtil.getDateOnly((Date) arg.get("startOfferingDate"));			
			List<FeeStructure> addedFees = (List<FeeStructure>) arg.get("modelListFeeStructure");
			Date inputtedDate = DateUtil.getDateOnly((dtbEffectiveDate.getValue()));
			
			// first fee must start on the issue / start offering date; later ones must not repeat an existing date
			if(ComponentValidation.isEmptyDatebox(dtbEffectiveDate, errEffectiveDateEmpty)){
				flag =false;
			} else if ((addedFees.size() == 0 & offeringPeriod == 1) && (issueDate != null)) {				
				errEffectiveDateInvalid.setVisible(false);
				
				if(issueDate.compareTo(inputtedDate) != 0) {
					errEffectiveDateInvalid.setVisible(true);
					flag =false;
				}
			}  else if ((addedFees.size() == 0 & offeringPeriod == 0) && (startOfferingDate != null)) {
				errEffectiveDateInvalid.setVisible(false);
				
				if(startOfferingDate.compareTo(inputtedDate) != 0) {
					errEffectiveDateInvalid.setVisible(true);
					flag =false;
				}
			}  else {
				errEffectiveDateInvalid.setVisible(false);
				for (FeeStructure addedFee : addedFees) {
					// Stored effective dates are compared exactly as they are, against a value cut
					// down by getDateOnly. A stored date that still carries a time of day never
					// counts as a duplicate.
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
		
		if(ComponentValidation.isEmptyDecimalbox(txtFrontEndLoadFee, errFrontEndLoadFeeEmpty)){
			// This label is shared by the empty, negative and over-100 checks and also by the
			// sharing-calculation check below. Each failure overwrites the text, so the last
			// failing check in this order decides which message shows.
			errFrontEndLoadFeeEmpty.setValue(this.emptyFeeError);
			flag =false;
		}
		if(txtFrontEndLoadFee.getValue() != null 
				&& ComponentValidation.isNegative(txtFrontEndLoadFee, errFrontEndLoadFeeEmpty)) {
			errFrontEndLoadFeeEmpty.setValue(this.negativeFeeError);
			flag =false;
		}	
		if(txtFrontEndLoadFee.getValue() != null
			&& txtFrontEndLoadFee.getValue().compareTo(multiplicand) > 0) {
			errFrontEndLoadFeeEmpty.setValue(this.exceedMaxValue);
			flag =false;
		}		
		
		if(ComponentValidation.isEmptyCombobox(cmbSharingCalculation, errSharingCalculationEmpty)){
			// The sharing-calculation result is written into the front-end load fee label, so it
			// shares that label's last-write-wins text.
			errFrontEndLoadFeeEmpty.setValue(this.invalidFeeError);
			flag =false;
		}
		
		if(ComponentValidation.isEmptyCombobox(cmbTrailingFeeMethod, errTrailingFeeEmpty)){
			flag =false;
		}
		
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
		
		// A false range result blocks the save but does not stop the remaining checks.
		if(!isValidDateRange()){
			flag = false;
		}
		
		if (ComponentValidation.isEmptyCombobox(cmbOutstandingUnitBalance, errOutstandingUnitBalanceEmpty)) {
			flag = false;
		}
		
		if (ComponentValidation.isEmptyCombobox(cmbOutstandingHoliday, errOutstandingHolidayEmpty)) {
			flag = false;
		}
		
		// Each row i is looked up by id with the index appended, so row components must exist
		// under exactly these ids. A missing id returns null and the next getValue throws. The
		// same pattern holds for every table below.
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
		    
		    // Selected index 0 means the tier is a percentage rate, capped at MAX_PERCENT_UNIT.
		    // Any other index means a fixed amount, capped at MAX_AMOUNT_UNIT. Only the box for
		    // the chosen type is checked, and the other may stay empty.
		    if (rgrSubscriptionFeeType.getSelectedIndex() == 0) {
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
			    	flagRateAmount = false;
			    }
		    	
		    	isNegative = isNegative || ComponentValidation.isNegative(dc3);
			    isInvalidMaxVal = isInvalidMaxVal ||
			    		ComponentValidation.isInvalidMaxNumber(dc3, MAX_AMOUNT_UNIT);
		    }
		    
		    Label errLabel = (Label) winUTProductFeeStructurePopup.getFellowIfAny
		    			("errSubs_" + i);
		    // A per-row error label that is currently visible fails the whole form. The label's
		    // visibility is the row's error state, whatever set it.
		    if (errLabel.isVisible()) {
		    	flag = false;
		    }
		    
		    isNegative = isNegative || ComponentValidation.isNegative(dc1);
		    isInvalidMaxVal = isInvalidMaxVal ||
		    		ComponentValidation.isInvalidMaxNumber(dc1, MAX_AMOUNT_UNIT);
		}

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
		
		// Redemption rows key on an Intbox period rather than an amount. A period is tested for
		// being empty and below zero but has no upper cap.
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
						
			if (dc1.getValue() != null
				&& (dc1.getValue().compareTo(Integer.valueOf("0")) < 0)) {
				isNegative = true;
			}
		}
		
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
		
		// Switching rows follow the redemption pattern. The integer period is required and must
		// not be negative, with no upper cap.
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
		
		// Management rows read their period from a Decimalbox, so here the period is capped at
		// MAX_AMOUNT_UNIT like an amount.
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
		
		// These shared labels are hidden only when no row in any of the eight tables failed,
		// because the loops above only ever switch them on. This must run after every loop and
		// before the footer checks below. If it ran later, a footer that is empty while every row
		// is filled would have its message hidden again.
		if (flagAmount) errFeeAmountEmpty.setVisible(false);
		if (flagRate) errFeeRateEmpty.setVisible(false);
		if (flagRateAmount) errFeeRateAmountEmpty.setVisible(false);
		
		// The footer holds the value for the last, open-ended tier. It is required in the same
		// unit as that table's rows: a rate at index 0, otherwise an amount. It counts toward the
		// same shared negative and max flags.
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
		
		// One label reports a negative value anywhere in the tiers or footers. Setting visibility
		// from the flag also hides a message left over from an earlier attempt.
		errNegativeValue.setVisible(isNegative);
		if (isNegative) {
			flag = false;
		}
	
		// One label likewise reports any value over its cap, whether the 100 percent cap for rates
		// or MAX_AMOUNT_UNIT for amounts.
		errMaxAmount.setVisible(isInvalidMaxVal);
		if (isInvalidMaxVal) {
			flag = false;
		}
	    
	    return flag;
	}

}
