package draritor.avantrade.ut.web.product.controller;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.ut.model.constant.CoolingOfPriceType;
import draritor.avantrade.ut.model.domain.CutOff;
import draritor.avantrade.ut.model.domain.DistributionBranch;
import draritor.avantrade.ut.model.domain.FeeStructure;
import draritor.avantrade.ut.model.domain.ProductQuota;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Hbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;

/**
 * This is the composer for the product resubmit form. getArg gathers every field, checkbox and
 * grid row into one map of values and display labels.
 */
public class UTProductResubmitComposer extends CommonComposer implements UTProductSearchBranchComposerCallerInterface,
        UTSearchScheduleSetupPopupCallerInterface, UTCutOffPopupEditCallerInterface, UTDisbursementEditCallerInterface,
        UTProductFeeStructurePopupCallerInterface, UTProductEditFeeStructurePopupCallerInterface,
        UTSearchQuotaManagementPopupCallerInterface, UTRegionQuotaEditCallerInterface, UTAreaQuotaEditCallerInterface,
        UTBranchQuotaEditCallerInterface, UTProductEditCashAccountInterface, UTProductAddCashAccountInterface {
	private Textbox txtProductCode;
    private Textbox txtProductName;
    private Listbox cmbInvestmentManager;
    private Radiogroup rgrClassification;
    private Listbox cmbCurrency;
    private Listbox cmbCustodyBank;
    private Textbox txtIsinCode;
    private Textbox txtBloombergCode;
    private Listbox cmbUnitTrustCategory;
    
    private Textbox txtIssuerProductCode;
	private Textbox txtSecuritiesCommisionCode;
	private Textbox txtExternalCode;
    private Radiogroup rgrInvestmentCategory;
    private Listbox cmbSettlementPeriod;
	private Listbox cmbDividendReinvest;
	private DateboxRefined dteLaunchDate;
	private Listbox cmbRiskProfile;
	private Radiogroup rgrTaxApplied;
	private Decimalbox txtTaxRate;
	private Radiogroup rgrStandingInstruction;
	private Radiogroup rgrActive;
	private Radiogroup rgrCbestInterface;
	private Radiogroup rgrDSC;
	private Radiogroup rgrTradingNAV;
    
    //Product Structure
    private Listbox cmbProductCategory;
    private Listbox cmbProductType;
    private Hbox hbCustomerSegment;
    /**
     * The cash account list is created with the composer, so it is never null when getArg puts it
     * in the map.
     */
    private ListModelList cashAccountModelList = new ListModelList();
    
    //Offering Period
    private Radiogroup rgrOfferingPeriod;
    private DateboxRefined dtbStartOfferingPeriod;
    private DateboxRefined dtbEndOfferingPeriod;
    private DateboxRefined dtbIssueDate;
    private DateboxRefined dtbMaturyDate;
    
    //Condition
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
    private Checkbox chkTransactionAllowedSubscription;
    private Checkbox chkTransactionAllowedRedemption;
    private Checkbox chkTransactionAllowedSwitching;
    
    
    private Radiogroup rgrRetryFlag;
    private Decimalbox dcbMaxRetry;
    private Decimalbox dcbCoolingOffPeriod;
    private Radiogroup rgrCoolingOffPrice;
    private Radiogroup rgrRefundSubsFee;	
    private Radiogroup rgrRefundTaxFee;	
    private Radiogroup rgrAllowMinimumSwitchingin;
    
    private Decimalbox dcbMinimumBalanceAfterRedemptionUnit;
    private Decimalbox dcbMinimumBalanceAfterSwitchingUnit;
    
    private Textbox txtSubscriptionAccountName;
    private Textbox txtSubscriptionAccoutNumber;
    
    private Textbox txtRedemptionAccountName;
    private Textbox txtRedemptionAccountNumber;
    
    private Textbox txtFeeAccountName;
    private Textbox txtFeeAccountNumber;
    
    private Textbox txtTempSavingAccountName;
    private Textbox txtTempSavingAccountNumber;
    
    private Textbox txtFundCashAccountName;
    private Textbox txtFundCashAccountNumber;
    
    private Listbox cmbPricingRounding;
    private Listbox cmbPricingDecimal;
    private Decimalbox txtNavToleranceCheck;
    private Listbox cmbUnitsRounding;
    private Listbox cmbUnitsDecimal;
    private Listbox cmbAmountRounding;
    private Listbox cmbAmountDecimal;
    
    // Collects the form's values and display labels, including the grid rows, into one argument map.
    @SuppressWarnings("unused")
    public Map<String, Object> getArg() {
    	Map<String, Object> args = new HashMap<String, Object>();
    	args.put("productCode", txtProductCode.getValue());
    	args.put("productName", txtProductName.getValue());
    	// Values default to "" so that an empty selection still puts the key.
    	String productTypeLabel = "";
        String productTypeValue = "";
        // Index -1 means nothing is selected. Both label and value then stay "", so these keys are
        // always present, never null. The value is read through getItemAtIndexApi and converted
        // with toString, so every item needs a non-null value.
        if(this.cmbProductType.getSelectedIndex() != -1) {
        	productTypeLabel = this.cmbProductType.getItemAtIndex(this.cmbProductType.getSelectedIndex())
        			.getLabel();
        	productTypeValue = this.cmbProductType.getItemAtIndexApi(this.cmbProductType.getSelectedIndex())
        			.getValue().toString();
        }
        args.put("productTypeLabel", productTypeLabel);
        args.put("productTypeValue", productTypeValue);
        String tempInvestmentManager = "";
        String investmentManagerValue = "";
        if(this.cmbInvestmentManager.getSelectedIndex() != -1) {
        	tempInvestmentManager = this.cmbInvestmentManager.getItemAtIndex(this.cmbInvestmentManager.getSelectedIndex())
        			.getLabel();
        	investmentManagerValue = this.cmbInvestmentManager.getItemAtIndexApi(this.cmbInvestmentManager.getSelectedIndex())
        			.getValue().toString();
        }
        args.put("investmentManagerLabel", tempInvestmentManager);
        args.put("investmentManagerValue", investmentManagerValue);
        String classLabel = "";
        String classValue = "";
        // Radio group values are already strings, so no toString call is needed.
        if(this.rgrClassification.getSelectedIndex() != -1) {
        	classLabel = this.rgrClassification.getItemAtIndexApi(this.rgrClassification.getSelectedIndex())
        			.getLabel();
        	classValue = this.rgrClassification.getItemAtIndexApi(this.rgrClassification.getSelectedIndex())
        			.getValue();
        }
        args.put("classificationLabel", classLabel);
        args.put("classificationValue", classValue);
        String tempCurrency = "";
        String currencyValue = "";
        if(this.cmbCurrency.getSelectedIndex() != -1) {
        	tempCurrency = this.cmbCurrency.getItemAtIndex(this.cmbCurrency.getSelectedIndex())
        			.getLabel();
        	currencyValue = this.cmbCurrency.getItemAtIndexApi(this.cmbCurrency.getSelectedIndex())
        			.getValue().toString();
        }
        args.put("currencyLabel", tempCurrency);
        args.put("currencyValue", currencyValue);
        String custodyBankLabel = "";
        String custodyBankValue = "";
        if(this.cmbCustodyBank.getSelectedIndex() != -1) {
        	custodyBankLabel = this.cmbCustodyBank.getItemAtIndex(this.cmbCustodyBank.getSelectedIndex())
        			.getLabel();
        	custodyBankValue = this.cmbCustodyBank.getItemAtIndexApi(this.cmbCustodyBank.getSelectedIndex())
        			.getValue().toString();
        }
        args.put("custodyBankLabel", custodyBankLabel);
        args.put("custodyBankValue", custodyBankValue);
        args.put("isinCode", txtIsinCode.getValue());
        args.put("bloombergCode", txtBloombergCode.getValue());
        String unitTrustCtgLabel = "";
        String unitTrustCtgValue = "";
        if(this.cmbUnitTrustCategory.getSelectedIndex() != -1) {
        	unitTrustCtgLabel = this.cmbUnitTrustCategory.getItemAtIndex(this.cmbUnitTrustCategory.getSelectedIndex())
        			.getLabel();
        	unitTrustCtgValue = this.cmbUnitTrustCategory.getItemAtIndexApi(this.cmbUnitTrustCategory.getSelectedIndex())
        			.getValue().toString();
        }
        args.put("unitTrustCategoryLabel", unitTrustCtgLabel);
        args.put("unitTrustCtgValue", unitTrustCtgValue);
        
        StringBuilder customerSegmentLabel = new StringBuilder();
		List<Checkbox> checkboxs = hbCustomerSegment.getChildren();
		List<LookupDetail> lookupDetails = new ArrayList<LookupDetail>();
		LookupDetail lookupDetail = null;
		// Every child of the segment box is cast to Checkbox, so a child of any other type throws
		// ClassCastException. Each checked box's value must be a UUID string, or UUID.fromString
		// throws IllegalArgumentException.
		for(Checkbox chk : checkboxs){
			if(chk.isChecked() == true) {
				// Only the lookup id is set on each detail. Unchecked boxes add nothing, so no
				// ticks yield an empty list rather than null.
				lookupDetail = new LookupDetail();
				lookupDetail.setLookupDtlId(UUID.fromString(chk.getValue()));
				lookupDetails.add(lookupDetail);
				
				customerSegmentLabel.append(chk.getLabel()+", ");
			}	
			// The label key is rewritten on every pass and ends holding the whole joined text,
			// trailing separator included. For example, checked "A" and "B" give "A, B, ". With no
			// children in the box, the key is never put.
			args.put("customerSegmentLabel",customerSegmentLabel.toString());
		}
		args.put("listCustomerSegment",lookupDetails);
       
        args.put("issuerProductCode", txtIssuerProductCode.getValue());
        args.put("securitiesCommisionCode", txtSecuritiesCommisionCode.getValue());
        args.put("externalCode", txtExternalCode.getValue());
        
        String label = "";
        String value = "";
        if(this.rgrInvestmentCategory.getSelectedIndex() != -1) {
        	label = this.rgrInvestmentCategory.getItemAtIndex(this.rgrInvestmentCategory.getSelectedIndex()).getLabel();
			value = this.rgrInvestmentCategory.getItemAtIndexApi(this.rgrInvestmentCategory.getSelectedIndex()).getValue();
		}
		args.put("invesmentCategoryLabel", label);
		args.put("invesmentCategoryValue", value);
		
		String tempSettlementPeriod = "";
		String settlementPeriodeValue = "";
        if(this.cmbSettlementPeriod.getSelectedIndex() != -1) {
        	tempSettlementPeriod = this.cmbSettlementPeriod.getItemAtIndex(this.cmbSettlementPeriod.getSelectedIndex())
        			.getLabel();
        	settlementPeriodeValue = this.cmbSettlementPeriod.getItemAtIndexApi(this.cmbSettlementPeriod.getSelectedIndex())
        			.getValue().toString();
        }
        args.put("settlementPeriodLabel", tempSettlementPeriod);
        args.put("settlementPeriodeValue", settlementPeriodeValue);

        String devidendReinvestedLabel = "";
        String devidenReinvestedValue = "";
        if(this.cmbDividendReinvest.getSelectedIndex() != -1) {
        	devidendReinvestedLabel = this.cmbDividendReinvest.getItemAtIndexApi(this.cmbDividendReinvest.getSelectedIndex())
        			.getLabel();
        	devidenReinvestedValue = this.cmbDividendReinvest.getItemAtIndexApi(this.cmbDividendReinvest.getSelectedIndex())
        			.getValue().toString();
        }
        args.put("devidendReinvestedLabel", devidendReinvestedLabel);
        args.put("devidenReinvestedValue", devidenReinvestedValue);
       
        // The date keys are only put when a date is chosen, so unlike the list selections they are
        // absent rather than "". The label is sdf text, and the value goes through
        // DateUtil.getDateOnly.
        if(dteLaunchDate.getValue() != null) {
        	args.put("launchDateLabel", sdf.format(dteLaunchDate.getValue()));
        	args.put("launchDateValue", DateUtil.getDateOnly(dteLaunchDate.getValue()));
        }
        
        String riskProfileValue = "";
        String tempRiskProfile = "";
        if(this.cmbRiskProfile.getSelectedIndex() != -1) {
        	tempRiskProfile = this.cmbRiskProfile.getItemAtIndex(this.cmbRiskProfile.getSelectedIndex())
        			.getLabel();
        	riskProfileValue = this.cmbRiskProfile.getItemAtIndexApi(this.cmbRiskProfile.getSelectedIndex())
        			.getValue().toString();
        }
        args.put("riskProfile", tempRiskProfile);
        args.put("riskProfileValue", riskProfileValue);
        
        label = "";
        value = "";
        if (this.cmbProductCategory.getSelectedIndex() != -1) {
            label = this.cmbProductCategory.getItemAtIndex(this.cmbProductCategory.getSelectedIndex()).getLabel();
            value = this.cmbProductCategory.getItemAtIndexApi(this.cmbProductCategory.getSelectedIndex()).getValue().toString();
        }
        args.put("productCategoryLabel", label);
        args.put("productCategoryValue", value);
       
        String taxAppliedLabel = "";
		String taxAppliedValue = "";
		if(this.rgrTaxApplied.getSelectedIndex() != -1) {
			taxAppliedLabel = this.rgrTaxApplied.getItemAtIndexApi(this.rgrTaxApplied.getSelectedIndex()).getLabel();
			taxAppliedValue = this.rgrTaxApplied.getItemAtIndexApi(this.rgrTaxApplied.getSelectedIndex()).getValue();
		}
		args.put("taxAppliedLabel", taxAppliedLabel);
		args.put("taxAppliedValue", taxAppliedValue);
       
        args.put("taxRate", txtTaxRate.getValue());
       
        String standingInstructionLabel = "";
		String standingInstructionValue = ""; 
		if(this.rgrStandingInstruction.getSelectedIndex() != -1) {
			standingInstructionLabel = this.rgrStandingInstruction.getItemAtIndexApi(this.rgrStandingInstruction.getSelectedIndex()).getLabel();
			standingInstructionValue = this.rgrStandingInstruction.getItemAtIndexApi(this.rgrStandingInstruction.getSelectedIndex()).getValue();
		}
		args.put("standingInstructionLabel", standingInstructionLabel);
		args.put("standingInstructionValue",standingInstructionValue);
        
        String activeLabel = "";
		String activeValue = "";
		if(this.rgrActive.getSelectedIndex() != -1) {
			activeLabel = this.rgrActive.getItemAtIndexApi(this.rgrActive.getSelectedIndex()).getLabel();
			activeValue = this.rgrActive.getItemAtIndexApi(this.rgrActive.getSelectedIndex()).getValue();
		}
		args.put("activeLabel", activeLabel);
		args.put("activeValue",activeValue);
		// The CBEST, DSC and trading NAV groups are read without checking for index -1, unlike the
		// groups above. A selection in each of these three is expected before this runs.
		args.put("cbestLabel", this.rgrCbestInterface.getItemAtIndexApi(this.rgrCbestInterface.getSelectedIndex()).getLabel());
		args.put("cbestValue",this.rgrCbestInterface.getItemAtIndexApi(this.rgrCbestInterface.getSelectedIndex()).getValue());
		
		args.put("dscProductLabel", this.rgrDSC.getItemAtIndexApi(this.rgrDSC.getSelectedIndex()).getLabel());
		args.put("dscProductValue",this.rgrDSC.getItemAtIndexApi(this.rgrDSC.getSelectedIndex()).getValue());
		args.put("tradingNAVLabel", this.rgrTradingNAV.getItemAtIndexApi(this.rgrTradingNAV.getSelectedIndex()).getLabel());
		args.put("tradingNAVValue",this.rgrTradingNAV.getItemAtIndexApi(this.rgrTradingNAV.getSelectedIndex()).getValue());
		
		// The rejection note, rejecter and AVMData are copied unchanged from the arguments this
		// composer received, so they reach the next screen.
		args.put("rejectionNote",this.arg.get("rejectionNote"));
		args.put("rejectBy",this.arg.get("rejectBy"));
		args.put("AVMData",this.arg.get("AVMData"));
		
        
        //Offering Period
        String offeringPeriodLabel = "";
    	String offeringPeriodValue = "";
        if(this.rgrOfferingPeriod.getSelectedIndex() != -1) {
			offeringPeriodLabel = this.rgrOfferingPeriod.getItemAtIndexApi(this.rgrOfferingPeriod.getSelectedIndex()).getLabel();
			offeringPeriodValue = this.rgrOfferingPeriod.getItemAtIndexApi(this.rgrOfferingPeriod.getSelectedIndex()).getValue();
		}
        args.put("offeringPeriodLabel", offeringPeriodLabel);
    	args.put("offeringPeriodValue", offeringPeriodValue);
    	
    	// Each offering period date is optional and follows the same rule: both keys are put only
    	// when that date is set.
    	if(dtbStartOfferingPeriod.getValue()!=null){
    		args.put("startOfferingPeriodLabel", sdf.format(dtbStartOfferingPeriod.getValue()));
    		args.put("startOfferingPeriodValue", DateUtil.getDateOnly(dtbStartOfferingPeriod.getValue()));
    	}
    	if(dtbEndOfferingPeriod.getValue()!=null){
    		args.put("endOfferingPeriodLabel", sdf.format(dtbEndOfferingPeriod.getValue()));
    		args.put("endOfferingPeriodValue", DateUtil.getDateOnly(dtbEndOfferingPeriod.getValue()));
    	}
    	if(dtbIssueDate.getValue()!=null){
    		args.put("issueDateLabel", sdf.format(dtbIssueDate.getValue()));
    		args.put("issueDateValue", DateUtil.getDateOnly(dtbIssueDate.getValue()));
    	}
    	if(dtbMaturyDate.getValue()!=null){
    		args.put("maturyDateLabel", sdf.format(dtbMaturyDate.getValue()));
    		args.put("maturyDateValue", DateUtil.getDateOnly(dtbMaturyDate.getValue()));
    	}
    	
    	// The employee minimum label is only put when the box has a value, so the key may be
    	// absent.
    	if(dcbEmployeeMinimumSubscriptionAmount.getValue() != null) {
	    	args.put("minimumEmployeeSubscriptionAmountLabel", nominal.format(dcbEmployeeMinimumSubscriptionAmount.getValue()));
    	}
    	// These amount boxes are formatted without a null check, unlike the employee minimum
    	// above, so each of them is expected to hold a value.
    	args.put("minimumSubscriptionTopupLabel", nominal.format(dcbMinimumSubscriptionTopup.getValue()));
    	args.put("maximumSubscriptionTopupLabel", nominal.format(dcbMaximumSubscriptionTopup.getValue()));
    	args.put("minimumRedemptionUnitLabel", nominal.format(dcbMinimumRedemptionUnit.getValue()));
    	args.put("minimumRedemptionAmountLabel", nominal.format(dcbMinimumRedemptionAmount.getValue()));
    	args.put("maximumRedemptionUnitLabel", nominal.format(dcbMaximumRedemptionUnit.getValue()));
    	args.put("maximumRedemptionAmountLabel", nominal.format(dcbMaximumRedemptionAmount.getValue()));
    	args.put("minimumSwitchingUnitLabel", nominal.format(dcbMinimumSwitchingUnit.getValue()));
    	args.put("minimumSwitchingAmountLabel", nominal.format(dcbMinimumSwitchingAmount.getValue()));
    	args.put("maximumSwitchingUnitLabel", nominal.format(dcbMaximumSwitchingUnit.getValue()));
    	args.put("maximumSwitchingAmountLabel", nominal.format(dcbMaximumSwitchingAmount.getValue()));
    	args.put("minimumSubscriptionAmountLabel", nominal.format(dcbMinimumSubscriptionAmount.getValue()));
    	args.put("maximumSubscriptionAmountLabel", nominal.format(dcbMaximumSubscriptionAmount.getValue()));
    	args.put("minimumBalanceAfterRedemptionUnitLabel", nominal.format(dcbMinimumBalanceAfterRedemptionUnit.getValue()));
    	args.put("minimumBalanceAfterSwitchingUnitLabel", nominal.format(dcbMinimumBalanceAfterSwitchingUnit.getValue()));
    	// This tests the component rather than its value, so the raw key is always put and may
    	// hold null.
    	if(dcbEmployeeMinimumSubscriptionAmount != null) {
			args.put("minimumEmployeeSubscriptionAmount", dcbEmployeeMinimumSubscriptionAmount.getValue());
    	}
    	args.put("minimumSubscriptionTopup", dcbMinimumSubscriptionTopup.getValue());
    	args.put("maximumSubscriptionTopup", dcbMaximumSubscriptionTopup.getValue());
    	args.put("minimumRedemptionUnit", dcbMinimumRedemptionUnit.getValue());
    	args.put("minimumRedemptionAmount", dcbMinimumRedemptionAmount.getValue());
    	args.put("maximumRedemptionUnit", dcbMaximumRedemptionUnit.getValue());
    	args.put("maximumRedemptionAmount", dcbMaximumRedemptionAmount.getValue());
    	args.put("minimumSwitchingUnit", dcbMinimumSwitchingUnit.getValue());
    	args.put("minimumSwitchingAmount", dcbMinimumSwitchingAmount.getValue());
    	args.put("maximumSwitchingUnit", dcbMaximumSwitchingUnit.getValue());
    	args.put("maximumSwitchingAmount", dcbMaximumSwitchingAmount.getValue());
    	args.put("minimumSubscriptionAmount", dcbMinimumSubscriptionAmount.getValue());
    	args.put("maximumSubscriptionAmount", dcbMaximumSubscriptionAmount.getValue());
    	
    	args.put("minimumInvestor",dcbMinimumInvestor.getValue());
		args.put("maximumInvestor", dcbMaximumInvestor.getValue());
		
		args.put("initialNAV",dcbInitialNAV.getValue());
		
		args.put("minimumBalanceAfterRedemptionUnit",dcbMinimumBalanceAfterRedemptionUnit.getValue());
		args.put("minimumBalanceAfterSwitchingUnit",dcbMinimumBalanceAfterSwitchingUnit.getValue());
		
		
		// Investor counts and the yearly counts below go through nominalSeparator, while amounts,
		// units and percentages go through nominal.
		args.put("minimumInvestorLabel", nominalSeparator.format(dcbMinimumInvestor.getValue()));
		args.put("maximumInvestorLabel", nominalSeparator.format(dcbMaximumInvestor.getValue()));
		
		args.put("initialNAVLabel", nominal.format(dcbInitialNAV.getValue()));
    	
    	String pricingTypeLabel = "";
    	String pricingTypeValue = "";
    	if(this.cmbPricingType.getSelectedIndex() != -1) {
			pricingTypeLabel = this.cmbPricingType.getItemAtIndex(this.cmbPricingType.getSelectedIndex()).getLabel();
			pricingTypeValue = this.cmbPricingType.getItemAtIndexApi(this.cmbPricingType.getSelectedIndex()).getValue().toString();
		}
    	args.put("pricingTypeLabel", pricingTypeLabel);
    	args.put("pricingTypeValue", pricingTypeValue);
    	args.put("fixedNavValue", dcbFixedNavValue.getValue());
    	args.put("maximumUnit", dcbMaximumUnit.getValue());
    	args.put("maximumUnitPercentage", dcbMaximumUnitPercentage.getValue());
    	args.put("quotaUnit", dcbQuotaUnit.getValue());
    	args.put("quotaAmount", dcbQuotaAmount.getValue());
    	args.put("redemptionMaxLimitPercentage", dcbRedemptionMaxLimitPercentage.getValue());
    	
    	args.put("maxNumberOfSubscriptionWithinAYear", dcbMaxNumberOfSubscriptionWithinAYear.getValue());
    	args.put("maxNumberOfRedemptionWithinAYear", dcbMaxNumberOfRedemptionWithinAYear.getValue());
    	args.put("maxNumberOfSwitchingWithinAYear", dcbMaxNumberOfSwitchingWithinAYear.getValue());
    	
    	
    	args.put("fixedNavValueLabel", nominal.format(dcbFixedNavValue.getValue()));
    	args.put("maximumUnitLabel", nominal.format(dcbMaximumUnit.getValue()));
    	args.put("maximumUnitPercentageLabel", nominal.format(dcbMaximumUnitPercentage.getValue()));
    	args.put("quotaUnitLabel", nominal.format(dcbQuotaUnit.getValue()));
    	args.put("quotaAmountLabel", nominal.format(dcbQuotaAmount.getValue()));
    	args.put("redemptionMaxLimitPercentageLabel", nominal.format(dcbRedemptionMaxLimitPercentage.getValue()));
    	
    	args.put("maxNumberOfSubscriptionWithinAYearLabel", nominalSeparator.format(dcbMaxNumberOfSubscriptionWithinAYear.getValue()));
    	args.put("maxNumberOfRedemptionWithinAYearLabel", nominalSeparator.format(dcbMaxNumberOfRedemptionWithinAYear.getValue()));
    	args.put("maxNumberOfSwitchingWithinAYearLabel", nominalSeparator.format(dcbMaxNumberOfSwitchingWithinAYear.getValue()));
    	
    	// Each checkbox yields up to three keys. The label key is put only when checked, the value
    	// key is the Yes or No code, and the boolean flag key is always put.
    	if(chkDailyAumComponentSubscription.isChecked() == true){
    		args.put("chkDailyAumComponentSubscription",chkDailyAumComponentSubscription.getLabel());
    		args.put("chkDailyAumComponentSubscriptionValue",BooleanStatus.Yes.getCode());
    		args.put("checkAumSubs",true);
    	}else{
    		args.put("chkDailyAumComponentSubscriptionValue",BooleanStatus.No.getCode());
    		args.put("checkAumSubs",false);
    	}
    	if(chkDailyAumComponentRedemption.isChecked() == true){
    		args.put("chkDailyAumComponentRedemption",chkDailyAumComponentRedemption.getLabel());
    		args.put("chkDailyAumComponentRedemptionValue",BooleanStatus.Yes.getCode());
    		args.put("checkAumRed",true);
    	}else{
    		args.put("chkDailyAumComponentRedemptionValue",BooleanStatus.No.getCode());
    		args.put("checkAumRed",false);
    	}
    	if(chkDailyAumComponentSwitching.isChecked() == true){
    		args.put("chkDailyAumComponentSwitching",chkDailyAumComponentSwitching.getLabel());
    		args.put("chkDailyAumComponentSwitchingValue",BooleanStatus.Yes.getCode());
    		args.put("checkAumSwitch",true);
    	}else{
    		args.put("chkDailyAumComponentSwitchingValue",BooleanStatus.No.getCode());
    		args.put("checkAumSwitch",false);
    	}
    	if(chkDailyAumComponentBroughtForward.isChecked() == true){
    		args.put("chkDailyAumComponentBroughtForward",chkDailyAumComponentBroughtForward.getLabel());
    		args.put("chkDailyAumComponentBroughtForwardValue",BooleanStatus.Yes.getCode());
    		args.put("checkAumBrought",true);
    	}else{
    		args.put("chkDailyAumComponentBroughtForwardValue",BooleanStatus.No.getCode());
    		args.put("checkAumBrought",false);
    	}
    	if(chkDailyAumComponentDeviden.isChecked() == true){
    		args.put("chkDailyAumComponentDeviden",chkDailyAumComponentDeviden.getLabel());
    		args.put("chkDailyAumComponentDevidenValue",BooleanStatus.Yes.getCode());
    		args.put("checkAumDividen",true);
    	}else{
    		args.put("chkDailyAumComponentDevidenValue",BooleanStatus.No.getCode());
    		args.put("checkAumDividen",false);
    	}
    	if(chkDailyAumComponentAccrued.isChecked() == true){
    		args.put("chkDailyAumComponentAccrued",chkDailyAumComponentAccrued.getLabel());
    		args.put("chkDailyAumComponentAccruedValue",BooleanStatus.Yes.getCode());
    		args.put("checkAumAccrued",true);
    	}else{
    		args.put("chkDailyAumComponentAccruedValue",BooleanStatus.No.getCode());
    		args.put("checkAumAccrued",false);
    	}
    	
    	if(chkTransactionAllowedSubscription.isChecked() == true){
    		args.put("chkTransactionAllowedSubscription",chkTransactionAllowedSubscription.getLabel());
    		args.put("chkTransactionAllowedSubscriptionValue",BooleanStatus.Yes.getCode());
    		args.put("checkAllowSubs",true);
    	}else{
    		args.put("chkTransactionAllowedSubscriptionValue",BooleanStatus.No.getCode());
    		args.put("checkAllowSubs",false);
    	}
    	if(chkTransactionAllowedRedemption.isChecked() == true){
    		args.put("chkTransactionAllowedRedemption",chkTransactionAllowedRedemption.getLabel());
    		args.put("chkTransactionAllowedRedemptionValue",BooleanStatus.Yes.getCode());
    		args.put("checkAllowRed",true);
    	}else{
    		args.put("chkTransactionAllowedRedemptionValue",BooleanStatus.No.getCode());
    		args.put("checkAllowRed",false);
    	}
    	if(chkTransactionAllowedSwitching.isChecked() == true){
    		args.put("chkTransactionAllowedSwitching",chkTransactionAllowedSwitching.getLabel());
    		args.put("chkTransactionAllowedSwitchingValue",BooleanStatus.Yes.getCode());
    		args.put("checkAllowSwitch",true);
    	}else{
    		args.put("chkTransactionAllowedSwitchingValue",BooleanStatus.No.getCode());
    		args.put("checkAllowSwitch",false);
    	}
    	
    	// Both stay "" when no retry option is selected, which falls through to a max retry of 0
    	// below.
    	String retryFlagLabel = "";
    	String retryFlagValue = "";
    	
    	if(rgrRetryFlag.getSelectedIndex() != -1) {
    		retryFlagLabel = this.rgrRetryFlag.getItemAtIndexApi(this.rgrRetryFlag.getSelectedIndex()).getLabel();
    		retryFlagValue = this.rgrRetryFlag.getItemAtIndexApi(this.rgrRetryFlag.getSelectedIndex()).getValue();
		}
    	
    	BigDecimal maxRetryValue;
    	
    	// Max retry is only taken from the box when the flag value is "-1" and the box holds a
    	// number, so the key is never null. For example, flag "-1" with box 3 gives 3. Flag "-1"
    	// with an empty box gives 0. Any other flag gives 0 whatever the box holds.
    	if(retryFlagValue.equals("-1")){//Checked
    		if(dcbMaxRetry.getValue()!=null){
    			maxRetryValue = dcbMaxRetry.getValue();
    		}else{
    			maxRetryValue = BigDecimal.ZERO;
    		}
    	}else{
    		maxRetryValue = BigDecimal.ZERO;
    	}
						
		args.put("retryFlagLabel",retryFlagLabel);
		args.put("retryFlagValue",retryFlagValue);
		args.put("maxRetry",maxRetryValue);
		args.put("coolingOffPeriod",dcbCoolingOffPeriod.getValue());
		
		// Only index 0 maps to initial price. Any other index, including -1 when nothing is
		// selected, maps to market price, so the radio order must keep initial price first.
		if(rgrCoolingOffPrice.getSelectedIndex() == 0){
			args.put("coolingOffPrice",CoolingOfPriceType.InitialPrice.getCode());
			args.put("coolingOffPriceLabel",CommonFns.getLabel(CoolingOfPriceType.InitialPrice.getLabel()));
		} else{
			args.put("coolingOffPrice",CoolingOfPriceType.MarketPrice.getCode());
			args.put("coolingOffPriceLabel",CommonFns.getLabel(CoolingOfPriceType.MarketPrice.getLabel()));
		}
		
		String refundSubsFee = "";
    	String refundSubsFeeLabel = "";
    	
    	if(rgrRefundSubsFee.getSelectedIndex() != -1) {
    		refundSubsFeeLabel = this.rgrRefundSubsFee.getItemAtIndexApi(this.rgrRefundSubsFee.getSelectedIndex()).getLabel();
			refundSubsFee = this.rgrRefundSubsFee.getItemAtIndexApi(this.rgrRefundSubsFee.getSelectedIndex()).getValue();
		}
						
		args.put("refundSubsFeeLabel",refundSubsFeeLabel);
		args.put("refundSubsFee",refundSubsFee);
		
		String refundTaxFeeLabel = "";
    	String refundTaxFee = "";
    	
    	if(rgrRefundTaxFee.getSelectedIndex() != -1) {
    		refundTaxFeeLabel = this.rgrRefundTaxFee.getItemAtIndexApi(this.rgrRefundTaxFee.getSelectedIndex()).getLabel();
    		refundTaxFee = this.rgrRefundTaxFee.getItemAtIndexApi(this.rgrRefundTaxFee.getSelectedIndex()).getValue();
		}
						
		args.put("refundTaxFeeLabel",refundTaxFeeLabel);
		args.put("refundTaxFee",refundTaxFee);
		
		String allowMinimumSwitchinginLabel = "";
    	String allowMinimumSwitchingin = "";
    	
    	if(rgrAllowMinimumSwitchingin.getSelectedIndex() != -1) {
    		allowMinimumSwitchinginLabel = this.rgrAllowMinimumSwitchingin.getItemAtIndexApi(this.rgrAllowMinimumSwitchingin.getSelectedIndex()).getLabel();
    		allowMinimumSwitchingin = this.rgrAllowMinimumSwitchingin.getItemAtIndexApi(this.rgrAllowMinimumSwitchingin.getSelectedIndex()).getValue();
		}
						
		args.put("allowMinimumSwitchingInLabel",allowMinimumSwitchinginLabel);
		args.put("allowMinimumSwitchingIn",allowMinimumSwitchingin);
		
		
		args.put("subscriptionAccountName", txtSubscriptionAccountName.getValue());
		args.put("subscriptionAccoutNumber", txtSubscriptionAccoutNumber.getValue());
		
		args.put("redemptionAccountName", txtRedemptionAccountName.getValue());
		args.put("redemptionAccountNumber", txtRedemptionAccountNumber.getValue());
		
		args.put("feeAccountName",txtFeeAccountName.getValue());
		args.put("feeAccountNumber",txtFeeAccountNumber.getValue());
		
		args.put("tempSavingAccountName",txtTempSavingAccountName.getValue());
		args.put("tempSavingAccountNumber", txtTempSavingAccountNumber.getValue());
		
		args.put("fundCashAccountName", txtFundCashAccountName.getValue());
		args.put("fundCashAccountNumber", txtFundCashAccountNumber.getValue());
		
		// The rounding and decimal lists use the same rule, with "" when nothing is selected. The
		// NAV tolerance box is passed raw and may be null.
		String tempPricingRounding = "";
	    String pricingRoundingValue = "";
	    if(this.cmbPricingRounding.getSelectedIndex() != -1) {
	    	tempPricingRounding = this.cmbPricingRounding.getItemAtIndex(this.cmbPricingRounding.getSelectedIndex())
	        			.getLabel();
	    	pricingRoundingValue = this.cmbPricingRounding.getItemAtIndexApi(this.cmbPricingRounding.getSelectedIndex())
	        			.getValue().toString();
	    }
	    args.put("pricingRounding", tempPricingRounding);
	    args.put("pricingRoundingValue", pricingRoundingValue);
	    
	    String tempPricingDecimal = "";
	    String pricingDecimalValue = "";
	    if(this.cmbPricingDecimal.getSelectedIndex() != -1) {
	    	tempPricingDecimal = this.cmbPricingDecimal.getItemAtIndex(this.cmbPricingDecimal.getSelectedIndex())
	        			.getLabel();
	    	pricingDecimalValue = this.cmbPricingDecimal.getItemAtIndexApi(this.cmbPricingDecimal.getSelectedIndex())
	        			.getValue().toString();
	    }
	    args.put("pricingDecimal", tempPricingDecimal);
	    args.put("pricingDecimalValue", pricingDecimalValue);
	    args.put("navToleranceCheck", txtNavToleranceCheck.getValue());
	    
	    String tempUnitsRounding = "";
	    String unitRoundingValue = "";
	    if(this.cmbUnitsRounding.getSelectedIndex() != -1) {
	    	tempUnitsRounding = this.cmbUnitsRounding.getItemAtIndex(this.cmbUnitsRounding.getSelectedIndex())
	        			.getLabel();
	    	unitRoundingValue = this.cmbUnitsRounding.getItemAtIndexApi(this.cmbUnitsRounding.getSelectedIndex())
	        			.getValue().toString();
	    }
	    args.put("unitsRounding", tempUnitsRounding);
	    args.put("unitRoundingValue", unitRoundingValue);
	    
	    String tempUnitsDecimal = "";
	    String unitDecimalvalue = "";
	    if(this.cmbUnitsDecimal.getSelectedIndex() != -1) {
	    	tempUnitsDecimal = this.cmbUnitsDecimal.getItemAtIndex(this.cmbUnitsDecimal.getSelectedIndex())
	        			.getLabel();
	    	unitDecimalvalue = this.cmbUnitsDecimal.getItemAtIndexApi(this.cmbUnitsDecimal.getSelectedIndex())
	        			.getValue().toString();
	    }
	    args.put("unitsDecimal", tempUnitsDecimal);
	    args.put("unitDecimalValue", unitDecimalvalue);
	    
	    String tempAmountRounding = "";
	    String amountRoundingValue = "";
	    if(this.cmbAmountRounding.getSelectedIndex() != -1) {
	    	tempAmountRounding = this.cmbAmountRounding.getItemAtIndex(this.cmbAmountRounding.getSelectedIndex())
	        			.getLabel();
	    	amountRoundingValue = this.cmbAmountRounding.getItemAtIndexApi(this.cmbAmountRounding.getSelectedIndex())
	        			.getValue().toString();
	    }
	    args.put("amountRounding", tempAmountRounding);
	    args.put("amountRoundingValue", amountRoundingValue);
	    
	    String tempAmountDecimal = "";
	    String amountDecimalValue = "";
	    if(this.cmbAmountDecimal.getSelectedIndex() != -1) {
	    	tempAmountDecimal = this.cmbAmountDecimal.getItemAtIndex(this.cmbAmountDecimal.getSelectedIndex())
	        			.getLabel();
	    	amountDecimalValue = this.cmbAmountDecimal.getItemAtIndexApi(this.cmbAmountDecimal.getSelectedIndex())
	        			.getValue().toString();
	    }
	    args.put("amountDecimal", tempAmountDecimal);
	    args.put("amountDecimalValue", amountDecimalValue);
	    
	    // The cut-off time keys are only put when a time is set. The label is formatted with time,
	    // and the value is the raw Date.
	    if(dbDailyCutOffTime.getValue() != null) {
	    	args.put("dailyCutOffTimeValue", dbDailyCutOffTime.getValue());
		    args.put("dailyCutOffTimeLabel", time.format(dbDailyCutOffTime.getValue()));
	    }
	    
	    String tempDelimiter = "";
	    String delimiterValue = "";
	    if(this.cmbDelimiter.getSelectedIndex() != -1) {
	    	tempDelimiter = this.cmbDelimiter.getItemAtIndex(cmbDelimiter.getSelectedIndex())
	        			.getLabel();
	    	delimiterValue = this.cmbDelimiter.getItemAtIndexApi(cmbDelimiter.getSelectedIndex())
	        			.getValue().toString();
	    }
	    args.put("delimiterLabel", tempDelimiter);
	    args.put("delimiterValue", delimiterValue);
	    
	    String institutionFlagLabel = "";
	    String institutionFlagValue = "";
	    if(this.cmbInstitutionFlag.getSelectedIndex() != -1) {
	    	institutionFlagLabel = this.cmbInstitutionFlag.getItemAtIndex(this.cmbInstitutionFlag.getSelectedIndex())
	        			.getLabel();
	    	institutionFlagValue = this.cmbInstitutionFlag.getItemAtIndexApi(this.cmbInstitutionFlag.getSelectedIndex())
	        			.getValue().toString();
	    }
	    args.put("institutionFlagLabel", institutionFlagLabel);
	    args.put("institutionFlagValue", institutionFlagValue);
	    
	    String hasHeaderLabel = "";
	    String hasHeaderValue = "";
	    if(this.cmbHasHeader.getSelectedIndex() != -1) {
	    	hasHeaderLabel = this.cmbHasHeader.getItemAtIndex(this.cmbHasHeader.getSelectedIndex())
	        			.getLabel();
	    	hasHeaderValue = this.cmbHasHeader.getItemAtIndexApi(this.cmbHasHeader.getSelectedIndex())
	        			.getValue().toString();
	    }
	    args.put("hasHeaderLabel", hasHeaderLabel);
	    args.put("hasHeaderValue", hasHeaderValue);
	    
	    args.put("extension", txtExtension.getValue());
	    
	    // The current texts of the error labels are passed on with the other values.
	    args.put("errDelimiterEmpty",errDelimiterEmpty.getValue());
	    args.put("errInstitutionFlagEmpty",errInstitutionFlagEmpty.getValue());
	    args.put("errHasHeaderEmpty",errHasHeaderEmpty.getValue());
	    args.put("errExtensionEmpty",errExtensionEmpty.getValue());
		
		 // The branch grid's row layout is fixed. Column 0 is an Hbox holding the branch id, class
		 // and code labels in that order, and column 1 is the name label. Reordering the columns
		 // or labels breaks the casts and index lookups.
		 if(this.gridBranch.getRows()!= null){
		    	List<Row> rows = gridBranch.getRows().getChildren();
		    	List<DistributionBranch> list = new ArrayList<DistributionBranch>();
		    	DistributionBranch distributionBranch = null;
		    	// The counter only counts rows that receive a sequence, not every row.
		    	int i = 1;
				for(Row row : rows){
					distributionBranch = new DistributionBranch();
					
					Hbox hbox = (Hbox)row.getChildren().get(0);
					
					Label lblBranchId = (Label)hbox.getChildren().get(0);
					Label lblBranchClass = (Label)hbox.getChildren().get(1);
					Label lblBranchCode = (Label)hbox.getChildren().get(2);
					Label lblBranchName = (Label)row.getChildren().get(1);
					
					// The id and class label texts must be UUID strings, or UUID.fromString
					// throws.
					distributionBranch.setBranchId(UUID.fromString(lblBranchId.getValue()));
					distributionBranch.setBranchClass(UUID.fromString(lblBranchClass.getValue()));
					distributionBranch.setBranchCode(lblBranchCode.getValue());
					distributionBranch.setBranchName(lblBranchName.getValue());
					// The sequence starts at 1 and only advances for rows whose code is non-null.
					// Three such rows get 1, 2 and 3; a row with a null code gets no sequence and
					// does not use up a number.
					if(distributionBranch.getBranchCode() != null){
						distributionBranch.setSeq(Long.valueOf(i++));
					}
					list.add(distributionBranch);
				}
				args.put("distributionBranchList",list);
		    }
		 
		 	// The pattern is the configured date format and time format joined by one space. It is
		 	// built once and shared by the redemption cut-off and disbursement loops.
		 	final SimpleDateFormat fullTime = new SimpleDateFormat(FormatterUtil.getDateFormat()+" "+FormatterUtil.getTimeFormat());
			// Unlike the branch grid, getRows() is not null-checked here, so this grid needs a
			// rows component.
			List<Row> cutOffRows = this.gridCutOffRedemption.getRows().getChildren();
			List<CutOff> listCutOffs = new ArrayList<CutOff>();
			CutOff cutOff = null;
			for(Row row : cutOffRows){
				cutOff = new CutOff();
				// Cut-off rows use a fixed layout. Column 1 is an Hbox with the id, type and date
				// labels, column 2 is the hour and column 3 is the value date. Column 0 is not
				// read.
				Hbox hbox = (Hbox)row.getChildren().get(1);
				Label lblCutOffId = (Label)hbox.getChildren().get(0);
				Label lblCutOffType = (Label)hbox.getChildren().get(1);
				Label lblDate = (Label)hbox.getChildren().get(2);
				Label lblHour = (Label)row.getChildren().get(2);
				Label lblValueDate = (Label)row.getChildren().get(3);
				
				cutOff.setCutOffId(UUID.fromString(lblCutOffId.getValue()));
				// The type label must hold a whole number in short range, or the Short constructor
				// throws NumberFormatException and stops the whole method.
				cutOff.setCutOffType(new Short(lblCutOffType.getValue()));
				// The three parses run in order (date, then date plus hour, then value date), and
				// a ParseException is only printed. A failure leaves that field and any later ones
				// null, and the cut-off is still added to the list.
				try {
					cutOff.setCutOffDate(sdf.parse(lblDate.getValue()));
					// The date label text, a space and the hour label text must match the combined
					// pattern built above. That pattern is the date format followed by the time
					// format, joined by one space.
					cutOff.setCutOffTime(fullTime.parse(lblDate.getValue()+" "+lblHour.getValue()));
					cutOff.setValueDate(sdf.parse(lblValueDate.getValue()));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				listCutOffs.add(cutOff);
			}
			args.put("listCutOffs",listCutOffs);
			
			// The disbursement grid follows the same row layout as the redemption cut-off grid and
			// also yields CutOff objects. Its getRows() is not null-checked either.
			List<Row> disRows = this.gridDisbursement.getRows().getChildren();
			List<CutOff> listDis = new ArrayList<CutOff>();
			CutOff cutOffDis = null;
			for(Row row : disRows){
				cutOffDis = new CutOff();
				Hbox hbox = (Hbox)row.getChildren().get(1);
				Label lblCutOffId = (Label)hbox.getChildren().get(0);
				Label lblCutOffType = (Label)hbox.getChildren().get(1);
				Label lblDate = (Label)hbox.getChildren().get(2);
				Label lblHour = (Label)row.getChildren().get(2);
				Label lblValueDate = (Label)row.getChildren().get(3);
				
				cutOffDis.setCutOffId(UUID.fromString(lblCutOffId.getValue()));
				cutOffDis.setCutOffType(new Short(lblCutOffType.getValue()));
				try {
					cutOffDis.setCutOffDate(sdf.parse(lblDate.getValue()));
					cutOffDis.setCutOffTime(fullTime.parse(lblDate.getValue()+" "+lblHour.getValue()));
					cutOffDis.setValueDate(sdf.parse(lblValueDate.getValue()));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				listDis.add(cutOffDis);
			}
			args.put("listDisbursement",listDis);
			
			// Each quota list defaults to an empty list when its grid has no rows component, so
			// the quota keys are never null.
			List<ProductQuota> listBranchQuota = new ArrayList<ProductQuota>();
			if(gridBranchQuota.getRows() != null){
				listBranchQuota = getQuotaArgs(gridBranchQuota);
			}
			args.put("listBranchQuota",listBranchQuota);
			
			List<ProductQuota> listAreaQuota = new ArrayList<ProductQuota>();
			if(gridAreaQuota.getRows() != null){
				listAreaQuota = getQuotaArgs(gridAreaQuota);
			}
			args.put("listAreaQuota",listAreaQuota);
			
			List<ProductQuota> listRegionQuota = new ArrayList<ProductQuota>();
			if(gridRegionQuota.getRows() != null){
				listRegionQuota = getQuotaArgs(gridRegionQuota);
			}
			args.put("listRegionQuota", listRegionQuota);
			
			// The nation quota field is passed as it stands.
			args.put("nationQuota", nationQuota);
			
			// Fee rows carry nine labels in column 0 in a fixed order (id, name, front-end load,
			// management fee, calculation type, trailing method, sharing method, tiers,
			// charge-from), with the effective date in column 1. The index used for each label
			// must follow that order.
			List<Row> feeRows = this.gridFeeStructure.getRows().getChildren();
			List<FeeStructure> listFeeStructure = new ArrayList<FeeStructure>();
			FeeStructure feeStructure = null;
			for(Row row : feeRows){
				feeStructure = new FeeStructure();
				Hbox hbox = (Hbox)row.getChildren().get(0);
				Label lblFeeStructureId = (Label)hbox.getChildren().get(0);
				Label lblFeeStructureName = (Label)hbox.getChildren().get(1);
				Label lblFrontEndLoadFee = (Label)hbox.getChildren().get(2);
				Label lblmanagementFee = (Label)hbox.getChildren().get(3);
				Label lblcalculationType = (Label)hbox.getChildren().get(4);
				Label lbltrailingFeeMthd = (Label)hbox.getChildren().get(5);
				Label lblfeeSharingCalcMthd = (Label)hbox.getChildren().get(6);
				Label lblFeeTiers = (Label)hbox.getChildren().get(7);
				Label lblRedemptionFeeChargeFrom = (Label)hbox.getChildren().get(8);
				Label lblEfectiveDate = (Label)row.getChildren().get(1);
				
				feeStructure.setFeeStructureId(UUID.fromString(lblFeeStructureId.getValue()));
				feeStructure.setFeeStructureName(lblFeeStructureName.getValue());
				// The two fee labels must hold numeric text, because new BigDecimal throws
				// NumberFormatException on empty or non-numeric input. The four short fields below
				// likewise need whole numbers.
				feeStructure.setFrontEndLoadFee(new BigDecimal(lblFrontEndLoadFee.getValue()));
				feeStructure.setManagementFee(new BigDecimal(lblmanagementFee.getValue()));
				feeStructure.setCalculationType(new Short(lblcalculationType.getValue()));
				feeStructure.setTrailingFeeMthd(new Short(lbltrailingFeeMthd.getValue()));
				feeStructure.setFeeSharingCalcMthd(new Short(lblfeeSharingCalcMthd.getValue()));
				feeStructure.setRedemptionFeeChargeFrom(new Short(lblRedemptionFeeChargeFrom.getValue()));
				// A bad effective date is only printed. The fee structure is still added, with a
				// null effective date.
				try {
					feeStructure.setEffectiveDate(sdf.parse(lblEfectiveDate.getValue()));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// Tiers come from the label's "feeTiers" attribute, not from its text, so whatever
				// fills the row must set that attribute.
				feeStructure.setFeeTiers((List) lblFeeTiers.getAttribute("feeTiers"));
				
				listFeeStructure.add(feeStructure);
			}
			args.put("listFeeStructure", listFeeStructure);
			
			
			// This passes the composer's own model list instance, not a copy, so later changes to
			// that list are seen through the map.
			args.put("cashAccountList", cashAccountModelList);
			
        return args;
    }
}
