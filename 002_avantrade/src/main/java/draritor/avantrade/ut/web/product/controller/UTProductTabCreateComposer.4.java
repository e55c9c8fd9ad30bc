package draritor.avantrade.ut.web.product.controller;

import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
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
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.apache.commons.lang.StringUtils;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Hbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;

/**
 * Form composer for creating a product. It implements the listed caller interfaces so it can be
 * passed wherever any of them is expected.
 */
public class UTProductTabCreateComposer extends CommonComposer implements UTProductSearchBranchComposerCallerInterface, UTSearchScheduleSetupPopupCallerInterface, UTCutOffPopupEditCallerInterface, UTDisbursementEditCallerInterface,
	UTProductFeeStructurePopupCallerInterface,UTProductEditFeeStructurePopupCallerInterface, UTSearchQuotaManagementPopupCallerInterface, UTRegionQuotaEditCallerInterface, UTAreaQuotaEditCallerInterface, UTBranchQuotaEditCallerInterface,
	UTProductAddCashAccountInterface, UTProductEditCashAccountInterface{
		
		/**
		 * In this code, parent is used only to fetch the confirm composer at the end of getArg.
		 */
		private AbstractMainWindowCreate parent;
		
		// detail tab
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
		private Radiogroup rgrInvestmentCategory ;
		private Listbox cmbSettlementPeriod;
		private Listbox cmbDividendReinvest;
		private DateboxRefined dteLaunchDate;
		private Listbox cmbRiskProfile;
		private Radiogroup rgrTaxApplied;
		private Decimalbox txtTaxRate;
		private Radiogroup rgrStandingInstruction;
		private Radiogroup rgrActive;
		private Radiogroup rgrCbestInterface;
		private Radiogroup rgrTradingNAV;
		private Listbox cmbProductCategory;
		
		// offering tab
		private Listbox cmbProductType;
		private Hbox hbCustomerSegment;
		private Radiogroup rgrDSC;
		private Radiogroup rgrOfferingPeriod;
		private DateboxRefined dtbStartOfferingPeriod;
		private DateboxRefined dtbEndOfferingPeriod;
		private DateboxRefined dtbIssueDate;
		private DateboxRefined dtbMaturyDate;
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
		private Decimalbox dcbMinimumBalanceAfterRedemptionUnit;
		private Decimalbox dcbMinimumBalanceAfterSwitchingUnit;
		private Decimalbox dcbMinimumRspSubscriptionAmount;
		private Decimalbox dcbMaximumRspSubscriptionAmount;
		private Radiogroup rgrAllowMinimumSwitchingin;
		
		//cash account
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
		
		// rounding and decimals
		private Listbox cmbPricingRounding;
		private Listbox cmbPricingDecimal;
		private Listbox cmbUnitsRounding;
		private Listbox cmbUnitsDecimal;
		
		/**
		 * Collects every tab of the create form into one map for the confirm step. It covers
		 * detail, offering, cash account, rounding, branch, cut-off, disbursement, quota and fee
		 * data, and ends with the parent's confirm composer. Keys for unset dates, times or branch
		 * grids are omitted rather than set to null.
		 */
		public Map<String, Object> getArg() {
			Map<String, Object> args = new HashMap<String, Object>();
			
			// tab detail
			args.put("productCode", txtProductCode.getValue());
			args.put("productName", txtProductName.getValue());
			
			// Every list or radio choice is passed as a display label and a stored value. Both
			// stay empty strings when nothing is selected.
			String productTypeLabel = "";
			String productTypeValue = "";
			if (cmbProductType.getSelectedIndex() != -1) {
				productTypeLabel = cmbProductType.getItemAtIndex(cmbProductType.getSelectedIndex()).getLabel();
				productTypeValue = cmbProductType.getItemAtIndexApi(cmbProductType.getSelectedIndex()).getValue().toString();
			}
			args.put("productTypeLabel", productTypeLabel);
			args.put("productTypeValue", productTypeValue);
			
			String tempInvestmentManager = "";
			String investmentManagerValue = "";
			if ( cmbInvestmentManager.getSelectedIndex() != -1 ){
				tempInvestmentManager = cmbInvestmentManager.getItemAtIndex(cmbInvestmentManager.getSelectedIndex()).getLabel(); 
				investmentManagerValue = cmbInvestmentManager.getItemAtIndexApi(cmbInvestmentManager.getSelectedIndex()).getValue().toString();
			}
			args.put("investmentManagerLabel", tempInvestmentManager);
			args.put("investmentManagerValue", investmentManagerValue);
			
			String classLabel = "";
			String classValue = "";
			if (rgrClassification.getSelectedIndex() != -1) {
				classLabel = rgrClassification.getItemAtIndexApi(rgrClassification.getSelectedIndex()).getLabel();
				classValue = rgrClassification.getItemAtIndexApi(rgrClassification.getSelectedIndex()).getValue();
			}
			args.put("classificationLabel", classLabel);
			args.put("classificationValue", classValue);
			
			String tempCurrency = "";
			String currencyValue = "";
			if ( cmbCurrency.getSelectedIndex() != -1 ){
				tempCurrency = cmbCurrency.getItemAtIndex(cmbCurrency.getSelectedIndex()).getLabel(); 
				currencyValue = cmbCurrency.getItemAtIndexApi(cmbCurrency.getSelectedIndex()).getValue().toString();
			}
			args.put("currencyLabel", tempCurrency);
			args.put("currencyValue", currencyValue);
			
			
			String custodyBankLabel = "";
			String custodyBankValue = "";
			if ( cmbCustodyBank.getSelectedIndex() != -1 ) {
				custodyBankLabel = cmbCustodyBank.getItemAtIndex(cmbCustodyBank.getSelectedIndex()).getLabel();
				custodyBankValue = cmbCustodyBank.getItemAtIndexApi(cmbCustodyBank.getSelectedIndex()).getValue().toString();
			}
			args.put("custodyBankLabel", custodyBankLabel);
			args.put("custodyBankValue", custodyBankValue);
			
			args.put("isinCode", txtIsinCode.getValue());
			args.put("bloombergCode", txtBloombergCode.getValue());
			
			String unitTrustCtgLabel = "";
			String unitTrustCtgValue = "";
			if (cmbUnitTrustCategory.getSelectedIndex() != -1) {
				unitTrustCtgLabel = cmbUnitTrustCategory.getItemAtIndex(cmbUnitTrustCategory.getSelectedIndex()).getLabel();
				unitTrustCtgValue = cmbUnitTrustCategory.getItemAtIndexApi(cmbUnitTrustCategory.getSelectedIndex()).getValue().toString();
			}
			args.put("unitTrustCategoryLabel", unitTrustCtgLabel);
			args.put("unitTrustCtgValue", unitTrustCtgValue);
			
			// Every child of this box is cast to Checkbox, and each checked box's value must be a
			// UUID string. Only checked boxes contribute an id and a label.
			List<Checkbox> checkboxs = hbCustomerSegment.getChildren();
			List<LookupDetail> lookupDetails = new ArrayList<LookupDetail>();
			LookupDetail lookupDetail = null;
			String customerSegmentLabel = "";
			List customerSegmentList = new ArrayList();
			for(Checkbox chk: checkboxs) {
				if (chk.isChecked()) {
					lookupDetail = new LookupDetail();
					lookupDetail.setLookupDtlId(UUID.fromString(chk.getValue()));
					lookupDetails.add(lookupDetail);
					customerSegmentList.add(chk.getLabel());
				}
				Collections.sort(customerSegmentList);
				String[] scs = (String[]) customerSegmentList.toArray(new String[0]);
				customerSegmentLabel = StringUtils.join(scs, ", ");
				args.put("customerSegmentLabel", customerSegmentLabel);
			}
			// Each LookupDetail carries only its id; no other field is set here.
			args.put("listCustomerSegment", lookupDetails);
			
			args.put("issuerProductCode", txtIssuerProductCode.getValue());
			args.put("securitiesCommisionCode", txtSecuritiesCommisionCode.getValue());
			args.put("externalCode", txtExternalCode.getValue());
			
			String label = "", value = "";
			if (rgrInvestmentCategory.getSelectedIndex() != -1) {
				label = rgrInvestmentCategory.getItemAtIndex(rgrInvestmentCategory.getSelectedIndex()).getLabel();
				value = rgrInvestmentCategory.getItemAtIndexApi(rgrInvestmentCategory.getSelectedIndex()).getValue();
			}
			// Keys are spelled exactly as the confirm side reads them, including "invesment",
			// "Periode", "deviden" and "Ctg". Renaming any of them breaks the reader.
			args.put("invesmentCategoryLabel", label);
			args.put("invesmentCategoryValue", value);
			
			String tempSettlementPeriod = "";
			String settlementPeriodeValue = "";
			if ( cmbSettlementPeriod.getSelectedIndex() != -1 ){
				tempSettlementPeriod = cmbSettlementPeriod.getItemAtIndex(cmbSettlementPeriod.getSelectedIndex()).getLabel();
				settlementPeriodeValue = cmbSettlementPeriod.getItemAtIndexApi(cmbSettlementPeriod.getSelectedIndex()).getValue().toString();
			}
			args.put("settlementPeriodLabel", tempSettlementPeriod);
			args.put("settlementPeriodeValue", settlementPeriodeValue);
			
			
			String devidendReinvestedLabel = "";
			String devidenReinvestedValue = "";
			if( cmbDividendReinvest.getSelectedIndex() != -1 ){
				devidendReinvestedLabel = cmbDividendReinvest.getItemAtIndexApi(cmbDividendReinvest.getSelectedIndex()).getLabel();
				devidenReinvestedValue = cmbDividendReinvest.getItemAtIndexApi(cmbDividendReinvest.getSelectedIndex()).getValue().toString();
			}
			args.put("devidendReinvestedLabel", devidendReinvestedLabel);
			args.put("devidenReinvestedValue", devidenReinvestedValue);
			
			// Date keys are put only when a date is chosen, so readers must expect them to be
			// absent. The label is formatted with sdf; the value goes through
			// DateUtil.getDateOnly.
			if (dteLaunchDate.getValue() != null) {
				args.put("launchDateLabel", sdf.format(dteLaunchDate.getValue()));
				args.put("launchDateValue", DateUtil.getDateOnly(dteLaunchDate.getValue()));
			}
			
		    String riskProfileLabel = "";
		    String riskProfileValue = "";
			if (cmbRiskProfile.getSelectedIndex() != -1) {
				riskProfileLabel = cmbRiskProfile.getItemAtIndex(cmbRiskProfile.getSelectedIndex()).getLabel();
				riskProfileValue = cmbRiskProfile.getItemAtIndexApi(cmbRiskProfile.getSelectedIndex()).getValue().toString();
			}
			args.put("riskProfileLabel", riskProfileLabel);
			args.put("riskProfileValue", riskProfileValue);
			
			// Reset because label and value still hold the investment category chosen above.
			value = label = "";
			// Here index 0, not -1, triggers the fallback. The label and value are taken from the
			// PRODUCT_CATEGORY lookup whose code is NONE. If that lookup throws, both stay empty.
			if (cmbProductCategory.getSelectedIndex() != 0) {
				label = cmbProductCategory.getItemAtIndex(cmbProductCategory.getSelectedIndex()).getLabel(); 
				value = cmbProductCategory.getItemAtIndexApi(cmbProductCategory.getSelectedIndex()).getValue().toString();
			} else {
				ReferenceLookupEngine refEngine = (ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
				String code = "NONE";
				try {
					LookupDetail lookupDtl = refEngine.getLookupByCategoryAndCode(LookupCategory.PRODUCT_CATEGORY, code);
					label = lookupDtl.getLookupValue().toString();
				    value = lookupDtl.getLookupDtlId().toString();
				} catch (Exception e) {}
			}
			args.put("productCategoryLabel", label);
			args.put("productCategoryValue", value);
			
			String taxAppliedLabel =  "";
			String taxAppliedValue = "";
			if (rgrTaxApplied.getSelectedIndex() != -1) {
				taxAppliedLabel = rgrTaxApplied.getItemAtIndexApi(rgrTaxApplied.getSelectedIndex()).getLabel();
				taxAppliedValue = rgrTaxApplied.getItemAtIndexApi(rgrTaxApplied.getSelectedIndex()).getValue();
			}
			args.put("taxAppliedLabel", taxAppliedLabel);
			args.put("taxAppliedValue", taxAppliedValue);
			args.put("taxRate", txtTaxRate.getValue());
			
			String standingInstructionLabel = "";
			String standingInstructionValue = "";
			if (rgrStandingInstruction.getSelectedIndex() != -1) {
				standingInstructionLabel = rgrStandingInstruction.getItemAtIndexApi(rgrStandingInstruction.getSelectedIndex()).getLabel();
				standingInstructionValue = rgrStandingInstruction.getItemAtIndexApi(rgrStandingInstruction.getSelectedIndex()).getValue();
			}
			args.put("standingInstructionLabel", standingInstructionLabel);
			args.put("standingInstructionValue", standingInstructionValue);
			
			String activeLabel = "";
			String activeValue = "";
			if (rgrActive.getSelectedIndex() != -1) {
				activeLabel = rgrActive.getItemAtIndexApi(rgrActive.getSelectedIndex()).getLabel();
				activeValue = rgrActive.getItemAtIndexApi(rgrActive.getSelectedIndex()).getValue();
			}
			args.put("activeLabel", activeLabel);
			args.put("activeValue", activeValue);
			
			// CBEST interface
			args.put("cbestLabel", rgrCbestInterface.getItemAtIndexApi(rgrCbestInterface.getSelectedIndex()).getLabel());
			args.put("cbestValue", rgrCbestInterface.getItemAtIndexApi(rgrCbestInterface.getSelectedIndex()).getValue());
			
			args.put("dscProductLabel", rgrDSC.getItemAtIndexApi(rgrDSC.getSelectedIndex()).getLabel());
			args.put("dscProductValue", rgrDSC.getItemAtIndex(rgrDSC.getSelectedIndex()).getValue());
			args	
				.put("tradingNAVLabel", rgrTradingNAV.getItemAtIndexApi(rgrTradingNAV.getSelectedIndex()).getLabel());
			args
				.put("tradingNAVValue", rgrTradingNAV.getItemAtIndexApi(rgrTradingNAV.getSelectedIndex()).getValue());
			
			// offering tab
			String offeringPeriodLabel = "";
			String offeringPeriodValue = "";
			if (rgrOfferingPeriod.getSelectedIndex() != -1) {
				offeringPeriodLabel = rgrOfferingPeriod.getItemAtIndexApi(rgrOfferingPeriod.getSelectedIndex()).getLabel();
				offeringPeriodValue = rgrOfferingPeriod.getItemAtIndexApi(rgrOfferingPeriod.getSelectedIndex()).getValue();
			} else {
				offeringPeriodLabel = rgrOfferingPeriod.getItemAtIndexApi(rgrOfferingPeriod.getSelectedIndex()).getLabel();
				offeringPeriodValue = rgrOfferingPeriod.getItemAtIndexApi(rgrOfferingPeriod.getSelectedIndex()).getValue();
			}
			args.put("offeringPeriodLabel", offeringPeriodLabel);
			args.put("offeringPeriodValue", offeringPeriodValue);
			
			// Same rule for the offering, issue and maturity dates: no date selected means no
			// keys.
			if (dtbStartOfferingPeriod.getValue() != null) {
				args.put("startOfferingPeriodLabel", sdf.format(dtbStartOfferingPeriod.getValue()));
				args.put("startOfferingPeriodValue", DateUtil.getDateOnly(dtbStartOfferingPeriod.getValue()));
			}
			
			if (dtbEndOfferingPeriod.getValue() != null) {
				args.put("endOfferingPeriodLabel", sdf.format(dtbEndOfferingPeriod.getValue()));
				args.put("endOfferingPeriodValue", DateUtil.getDateOnly(dtbEndOfferingPeriod.getValue()));
			}
			
			if (dtbIssueDate.getValue() != null) {
				args.put("issueDateLabel", sdf.format(dtbIssueDate.getValue()));
				args.put("issueDateValue", DateUtil.getDateOnly(dtbIssueDate.getValue()));
			}
			
			if (dtbMaturyDate.getValue() != null) {
				args.put("maturyDateLabel", sdf.format(dtbMaturyDate.getValue()));
				args.put("maturyDateValue", DateUtil.getDateOnly(dtbMaturyDate.getValue()));
			}
			
			// The check is on the component, not its value. If the box is absent, neither key is
			// put; if present, its value is passed even when null.
			if (dcbEmployeeMinimumSubscriptionAmount != null) {
				args.put("minimumEmployeeSubscriptionAmount", dcbEmployeeMinimumSubscriptionAmount.getValue());
				args.put("minimumEmployeeSubscriptionAmountLabel", nominal
					.format(dcbEmployeeMinimumSubscriptionAmount.getValue()));
			}
			
			// Each amount is put twice: the raw BigDecimal for saving, and a string formatted by
			// nominal under the matching Label key for display.
			args.put("minimumSubscriptionTopup", dcbMinimumSubscriptionTopup.getValue());
			args
				.put("minimumSubscriptionTopupLabel", nominal.format(dcbMinimumSubscriptionTopup.getValue()));
			
			args.put("maximumSubscriptionTopup", dcbMaximumSubscriptionTopup.getValue());
			args
				.put("maximumSubscriptionTopupLabel", nominal.format(dcbMaximumSubscriptionTopup.getValue()));
			
			args.put("minimumRedemptionUnit", dcbMinimumRedemptionUnit.getValue());
			args
				.put("minimumRedemptionUnitLabel", nominal.format(dcbMinimumRedemptionUnit.getValue()));
			
			args.put("minimumRedemptionAmount", dcbMinimumRedemptionAmount.getValue());
			args.put("minimumRedemptionAmountLabel", nominal
				.format(dcbMinimumRedemptionAmount.getValue()));
			
			args.put("maximumRedemptionUnit", dcbMaximumRedemptionUnit.getValue());
			args
				.put("maximumRedemptionUnitLabel", nominal.format(dcbMaximumRedemptionUnit.getValue()));
			
			args.put("maximumRedemptionAmount", dcbMaximumRedemptionAmount.getValue());
			args.put("maximumRedemptionAmountLabel", nominal
				.format(dcbMaximumRedemptionAmount.getValue()));
			
			args.put("minimumSwitchingUnit", dcbMinimumSwitchingUnit.getValue());
			args
				.put("minimumSwitchingUnitLabel", nominal.format(dcbMinimumSwitchingUnit.getValue()));
			
			args.put("minimumSwitchingAmount", dcbMinimumSwitchingAmount.getValue());
			args.put("minimumSwitchingAmountLabel", nominal
				.format(dcbMinimumSwitchingAmount.getValue()));
			
			args.put("maximumSwitchingUnit", dcbMaximumSwitchingUnit.getValue());
			args
				.put("maximumSwitchingUnitLabel", nominal.format(dcbMaximumSwitchingUnit.getValue()));
			
			args.put("maximumSwitchingAmount", dcbMaximumSwitchingAmount.getValue());
			args.put("maximumSwitchingAmountLabel", nominal
				.format(dcbMaximumSwitchingAmount.getValue()));
			
			args.put("minimumSubscriptionAmount", dcbMinimumSubscriptionAmount.getValue());
			args.put("minimumSubscriptionAmountLabel", nominal
				.format(dcbMinimumSubscriptionAmount.getValue()));
			
			args.put("maximumSubscriptionAmount", dcbMaximumSubscriptionAmount.getValue());
			args.put("maximumSubscriptionAmountLabel", nominal
				.format(dcbMaximumSubscriptionAmount.getValue()));
			
			//RSP
			BigDecimal rspTemp;
			// A blank minimum RSP amount is sent as zero, so the value and its label are never
			// null. The maximum below follows the same rule.
			if (dcbMinimumRspSubscriptionAmount.getValue() != null) {
				rspTemp = dcbMinimumRspSubscriptionAmount.getValue();
			}
			else {
				rspTemp = BigDecimal.ZERO;
			}
			
			args.put("minimumRspSubscriptionAmount", rspTemp);
			args.put("minimumRspSubscriptionAmountLabel", (rspTemp != null)?nominal.format(rspTemp):null);
			
			if (dcbMaximumRspSubscriptionAmount.getValue() != null) {
				rspTemp = dcbMaximumRspSubscriptionAmount.getValue();
			}
			else {
				rspTemp = BigDecimal.ZERO;
			}
			args.put("maximumRspSubscriptionAmount", rspTemp);
			args.put("maximumRspSubscriptionAmountLabel", nominal.format(rspTemp));
			
			
			args.put("minimumInvestor", dcbMinimumInvestor.getValue());
			args.put("maximumInvestor", dcbMaximumInvestor.getValue());
			args.put("initialNAV", dcbInitialNAV.getValue());
			args.put("minimumBalanceAfterRedemptionUnit", dcbMinimumBalanceAfterRedemptionUnit
				.getValue());
			args.put("minimumBalanceAfterRedemptionUnitLabel", nominal
				.format(dcbMinimumBalanceAfterRedemptionUnit.getValue()));
			args.put("minimumBalanceAfterSwitchingUnit", dcbMinimumBalanceAfterSwitchingUnit
				.getValue());
			args.put("minimumBalanceAfterSwitchingUnitLabel", nominal
				.format(dcbMinimumBalanceAfterSwitchingUnit.getValue()));
			// Investor counts, the redemption limit percentage and the yearly transaction counts
			// are formatted with nominalSeparator instead of nominal.
			args.put("minimumInvestorLabel", nominalSeparator.format(dcbMinimumInvestor.getValue()));
			args.put("maximumInvestorLabel", nominalSeparator.format(dcbMaximumInvestor.getValue()));
			args.put("initialNAVLabel", nominal.format(dcbInitialNAV.getValue()));
			
			String pricingTypeLabel = "";
			String pricingTypeValue = "";
			if ( cmbPricingType.getSelectedIndex() != -1 ){
				pricingTypeLabel = cmbPricingType.getItemAtIndex(cmbPricingType.getSelectedIndex()).getLabel();
				pricingTypeValue = cmbPricingType.getItemAtIndexApi(cmbPricingType.getSelectedIndex()).getValue().toString();
			}
			args
				.put("pricingTypeLabel", pricingTypeLabel);
			args
				.put("pricingTypeValue", pricingTypeValue);
			args.put("fixedNavValue", dcbFixedNavValue.getValue());
			args.put("fixedNavValueLabel", nominal.format(dcbFixedNavValue.getValue()));
			args.put("maximumUnit", dcbMaximumUnit.getValue());
			args.put("maximumUnitLabel", nominal.format(dcbMaximumUnit.getValue()));
			args
				.put("maximumUnitPercentage", dcbMaximumUnitPercentage.getValue());
			args.put("maximumUnitPercentageLabel", nominal
				.format(dcbMaximumUnitPercentage.getValue()));
			args.put("quotaUnit", dcbQuotaUnit.getValue());
			args.put("quotaUnitLabel", nominal.format(dcbQuotaUnit.getValue()));
			args.put("quotaAmount", dcbQuotaAmount.getValue());
			args.put("quotaAmountLabel", nominal.format(dcbQuotaAmount.getValue()));
			args.put("redemptionMaxLimitPercentage", dcbRedemptionMaxLimitPercentage.getValue());
			args.put("redemptionMaxLimitPercentageLabel", nominalSeparator
				.format(dcbRedemptionMaxLimitPercentage.getValue()));
			args.put("maxNumberOfSubscriptionWithinAYear", dcbMaxNumberOfSubscriptionWithinAYear
				.getValue());
			args.put("maxNumberOfSubscriptionWithinAYearLabel", nominalSeparator
				.format(dcbMaxNumberOfSubscriptionWithinAYear.getValue()));
			args.put("maxNumberOfRedemptionWithinAYear", dcbMaxNumberOfRedemptionWithinAYear
				.getValue());
			args.put("maxNumberOfRedemptionWithinAYearLabel", nominalSeparator
				.format(dcbMaxNumberOfRedemptionWithinAYear.getValue()));
			args.put("maxNumberOfSwitchingWithinAYear", dcbMaxNumberOfSwitchingWithinAYear
				.getValue());
			args.put("maxNumberOfSwitchingWithinAYearLabel", nominalSeparator
				.format(dcbMaxNumberOfSwitchingWithinAYear.getValue()));
			
			// yes/no flags for daily aum components and allowed transactions
			if (chkDailyAumComponentSubscription.isChecked()) {
				args.put("chkDailyAumComponentSubscription", chkDailyAumComponentSubscription.getLabel());
				args.put("chkDailyAumComponentSubscriptionValue", BooleanStatus.Yes.getCode());				
				args.put("checkAumSubs", true);
			}
			else {
				args.put("chkDailyAumComponentSubscriptionValue", BooleanStatus.No.getCode());
				args.put("checkAumSubs", false);
			}
			
			
			if (chkDailyAumComponentRedemption.isChecked()) {
				args.put("chkDailyAumComponentRedemption", chkDailyAumComponentRedemption.getLabel());
				args.put("chkDailyAumComponentRedemptionValue", BooleanStatus.Yes.getCode());
				args.put("checkAumRed", true);
			}
			else {
				args.put("chkDailyAumComponentRedemptionValue", BooleanStatus.No.getCode());
				args.put("checkAumRed", false);
			}
			
			if (chkDailyAumComponentSwitching.isChecked()) {
				args.put("chkDailyAumComponentSwitching", chkDailyAumComponentSwitching.getLabel());
				args.put("chkDailyAumComponentSwitchingValue", BooleanStatus.Yes.getCode());
				args.put("checkAumSwitch", true);
			}
			else {
				args.put("chkDailyAumComponentSwitchingValue", BooleanStatus.No.getCode());
				args.put("checkAumSwitch", false);
			}
			
			if (chkDailyAumComponentBroughtForward.isChecked()) {
				args
					.put("chkDailyAumComponentBroughtForward", chkDailyAumComponentBroughtForward.getLabel());
				args.put("chkDailyAumComponentBroughtForwardValue", BooleanStatus.Yes.getCode());
				args.put("checkAumBrought", true);
			}
			else {
				args.put("chkDailyAumComponentBroughtForwardValue", BooleanStatus.No.getCode());
				args.put("checkAumBrought", false);
			}
			
			if (chkDailyAumComponentDeviden.isChecked()) {
				args.put("chkDailyAumComponentDeviden", chkDailyAumComponentDeviden.getLabel());
				args.put("chkDailyAumComponentDevidenValue", BooleanStatus.Yes.getCode());
				args.put("checkAumDividen", true);
			}
			else {
				args.put("chkDailyAumComponentDevidenValue", BooleanStatus.No.getCode());
				args.put("checkAumDividen", false);
			}
			
			if (chkDailyAumComponentAccrued.isChecked()) {
				args.put("chkDailyAumComponentAccrued", chkDailyAumComponentAccrued.getLabel());
				args.put("chkDailyAumComponentAccruedValue", BooleanStatus.Yes.getCode());
				args.put("checkAumAccrued", true);
			}
			else {
				args.put("chkDailyAumComponentAccruedValue", BooleanStatus.No.getCode());
				args.put("checkAumAccrued", false);
			}
			
			if (chkTransactionAllowedSubscription.isChecked()) {
				args.put("chkTransactionAllowedSubscription", chkTransactionAllowedSubscription.getLabel());
				args.put("chkTransactionAllowedSubscriptionValue", BooleanStatus.Yes.getCode());
				args.put("checkAllowSubs", true);
			}
			else {
				args.put("chkTransactionAllowedSubscriptionValue", BooleanStatus.No.getCode());
				args.put("checkAllowSubs", false);
			}
			
			if (chkTransactionAllowedRedemption.isChecked()) {
				args.put("chkTransactionAllowedRedemption", chkTransactionAllowedRedemption.getLabel());
				args.put("chkTransactionAllowedRedemptionValue", BooleanStatus.Yes.getCode());
				args.put("checkAllowRed", true);
			}
			else {
				args.put("chkTransactionAllowedRedemptionValue", BooleanStatus.No.getCode());
				args.put("checkAllowRed", false);
			}
			
			if (chkTransactionAllowedSwitching.isChecked()) {
				args.put("chkTransactionAllowedSwitching", chkTransactionAllowedSwitching.getLabel());
				args.put("chkTransactionAllowedSwitchingValue", BooleanStatus.Yes.getCode());
				args.put("checkAllowSwitch", true);
			}
			else {
				args.put("chkTransactionAllowedSwitchingValue", BooleanStatus.No.getCode());
				args.put("checkAllowSwitch", false);
			}
			String retryFlagLabel = "";
			String retryFlagValue = "";
			if (rgrRetryFlag.getSelectedIndex() != -1) {
				retryFlagLabel = rgrRetryFlag.getItemAtIndexApi(rgrRetryFlag.getSelectedIndex()).getLabel();
				retryFlagValue = rgrRetryFlag.getItemAtIndexApi(rgrRetryFlag.getSelectedIndex()).getValue();
			}
			
			// max retry only counts when the retry flag value is "-1"
			BigDecimal maxRetryValue;
			// With no retry flag selected the value stays empty, so it also falls to zero. A
			// missing max retry under "-1" is sent as zero, never null.
			if (retryFlagValue.equals("-1")) {
				if (dcbMaxRetry.getValue() != null) {
					maxRetryValue = dcbMaxRetry.getValue();
				} else { 
					maxRetryValue = BigDecimal.ZERO;
				}
			} else {
				maxRetryValue =  BigDecimal.ZERO;
			}
			args.put("retryFlagLabel", retryFlagLabel);
			args.put("retryFlagValue", retryFlagValue);
			args.put("maxRetry", maxRetryValue);
			args.put("coolingOffPeriod", dcbCoolingOffPeriod.getValue());
			// Only index 0 maps to the initial price. Any other index, including -1 when nothing
			// is selected, maps to the market price.
			if (rgrCoolingOffPrice.getSelectedIndex() == 0) {
				args.put("coolingOffPrice", CoolingOfPriceType.InitialPrice.getCode());
				args.put("coolingOffPriceLabel", CommonFns.getLabel(CoolingOfPriceType.InitialPrice.getLabel()));
			} else {
				args.put("coolingOffPrice", CoolingOfPriceType.MarketPrice.getCode());
				args.put("coolingOffPriceLabel", CommonFns.getLabel(CoolingOfPriceType.MarketPrice.getLabel()));
			}
			
			String refundSubsFee = "";
			String refundSubsFeeLabel = "";
			if (rgrRefundSubsFee.getSelectedIndex() != -1) {
				refundSubsFeeLabel = rgrRefundSubsFee.getItemAtIndexApi(rgrRefundSubsFee.getSelectedIndex()).getLabel();
				refundSubsFee = rgrRefundSubsFee.getItemAtIndexApi(rgrRefundSubsFee.getSelectedIndex()).getValue();
			}
			args.put("refundSubsFeeLabel", refundSubsFeeLabel);
			args.put("refundSubsFee", refundSubsFee);
			
			String refundTaxFeeLabel = "";
			String refundTaxFee = "";
			if (rgrRefundTaxFee.getSelectedIndex() != -1) {
				refundTaxFeeLabel = rgrRefundTaxFee.getItemAtIndexApi(rgrRefundTaxFee.getSelectedIndex()).getLabel();
				refundTaxFee = rgrRefundTaxFee.getItemAtIndexApi(rgrRefundTaxFee.getSelectedIndex()).getValue();
			}
			args.put("refundTaxFeeLabel", refundTaxFeeLabel);
			args.put("refundTaxFee", refundTaxFee);
			
			String allowMinimumSwitchinginLabel = "";
			String allowMinimumSwitchingin = "";
			
			if (rgrAllowMinimumSwitchingin.getSelectedIndex() != -1) {
				allowMinimumSwitchinginLabel = rgrAllowMinimumSwitchingin.getItemAtIndexApi(rgrAllowMinimumSwitchingin.getSelectedIndex()).getLabel();
				allowMinimumSwitchingin = rgrAllowMinimumSwitchingin.getItemAtIndexApi(rgrAllowMinimumSwitchingin.getSelectedIndex()).getValue();				
			}
			args.put("allowMinimumSwitchingInLabel", allowMinimumSwitchinginLabel);
			args.put("allowMinimumSwitchingIn", allowMinimumSwitchingin);			
						
			// cash account tab
			args.put("subscriptionAccountName", txtSubscriptionAccountName.getValue());
			args.put("subscriptionAccoutNumber", txtSubscriptionAccoutNumber.getValue());
			args.put("redemptionAccountName", txtRedemptionAccountName.getValue());
			args.put("redemptionAccountNumber", txtRedemptionAccountNumber.getValue());
			args.put("feeAccountName", txtFeeAccountName.getValue());
			args.put("feeAccountNumber", txtFeeAccountNumber.getValue());
			args.put("tempSavingAccountName", txtTempSavingAccountName.getValue());
			args.put("tempSavingAccountNumber", txtTempSavingAccountNumber.getValue());
			args.put("fundCashAccountName", txtFundCashAccountName.getValue());
			args.put("fundCashAccountNumber", txtFundCashAccountNumber.getValue());
			
			// rounding and decimals
			String tempPricingRounding = "";
			String pricingRoundingValue = "";
			if (cmbPricingRounding.getSelectedIndex() != -1) {
				tempPricingRounding = cmbPricingRounding.getItemAtIndex(cmbPricingRounding.getSelectedIndex()).getLabel();
				pricingRoundingValue = cmbPricingRounding.getItemAtIndexApi(cmbPricingRounding.getSelectedIndex()).getValue().toString();
			}
			args.put("pricingRounding", tempPricingRounding);
			args.put("pricingRoundingValue", pricingRoundingValue);
			
			String tempPricingDecimal = "";
			String pricingDecimalValue = "";
			if (cmbPricingDecimal.getSelectedIndex() != -1) {
				tempPricingDecimal = cmbPricingDecimal.getItemAtIndex(cmbPricingDecimal.getSelectedIndex()).getLabel();
				pricingDecimalValue = cmbPricingDecimal.getItemAtIndexApi(cmbPricingDecimal.getSelectedIndex()).getValue().toString();
			}
			args.put("pricingDecimal", tempPricingDecimal);
			args.put("pricingDecimalValue", pricingDecimalValue);
			
			args.put("navToleranceCheck", dcbNavToleranceCheck.getValue());
			
			String tempUnitsRounding = "";
			String unitRoundingValue = "";
			if (cmbUnitsRounding.getSelectedIndex() != -1) {
				tempUnitsRounding = cmbUnitsRounding.getItemAtIndex(cmbUnitsRounding.getSelectedIndex()).getLabel();
				unitRoundingValue = cmbUnitsRounding.getItemAtIndexApi(cmbUnitsRounding.getSelectedIndex()).getValue().toString();
			}
			args.put("unitsRounding", tempUnitsRounding);
			args.put("unitRoundingValue", unitRoundingValue);
			
			String tempUnitsDecimal = "";
			String unitDecimalvalue = "";
			if (cmbUnitsDecimal.getSelectedIndex() != -1) {
				tempUnitsDecimal = cmbUnitsDecimal.getItemAtIndex(cmbUnitsDecimal.getSelectedIndex()).getLabel();
				unitDecimalvalue = cmbUnitsDecimal.getItemAtIndexApi(cmbUnitsDecimal.getSelectedIndex()).getValue().toString();
			}
			args.put("unitsDecimal", tempUnitsDecimal);
			args.put("unitDecimalValue", unitDecimalvalue);
			
			String tempAmountRounding = "";
			String amountRoundingValue = "";
			if (cmbAmountRounding.getSelectedIndex() != -1) {
				tempAmountRounding = cmbAmountRounding.getItemAtIndex(cmbAmountRounding.getSelectedIndex()).getLabel();
				amountRoundingValue = cmbAmountRounding.getItemAtIndexApi(cmbAmountRounding.getSelectedIndex()).getValue().toString();
			}
			args.put("amountRounding", tempAmountRounding);
			args.put("amountRoundingValue", amountRoundingValue);
			
			String tempAmountDecimal = "";
			String amountDecimalValue = "";
			if (cmbAmountDecimal.getSelectedIndex() != -1) {
				tempAmountDecimal = cmbAmountDecimal.getItemAtIndex(cmbAmountDecimal.getSelectedIndex()).getLabel();
				amountDecimalValue = cmbAmountDecimal.getItemAtIndexApi(cmbAmountDecimal.getSelectedIndex()).getValue().toString();
			}
			args.put("amountDecimal", tempAmountDecimal);
			args.put("amountDecimalValue", amountDecimalValue);
			
			// The cut-off time is put only when set, with its label formatted by tdf rather than
			// sdf.
			if (dbDailyCutOffTime.getValue() != null) {
				args.put("dailyCutOffTimeValue", dbDailyCutOffTime.getValue());
				args.put("dailyCutOffTimeLabel", tdf.format(dbDailyCutOffTime.getValue()));
			}
			
			String tempDelimiter = "";
			String delimiterValue = "";
			if (cmbDelimiter.getSelectedIndex() != -1) {
				tempDelimiter = cmbDelimiter.getItemAtIndex(cmbDelimiter.getSelectedIndex()).getLabel();
				delimiterValue = cmbDelimiter.getItemAtIndexApi(cmbDelimiter.getSelectedIndex()).getValue().toString();
			}
			args.put("delimiterLabel", tempDelimiter);
			args.put("delimiterValue", delimiterValue);
			
			String institutionFlagLabel = "";
			String institutionFlagValue = "";
			if (cmbInstitutionFlag.getSelectedIndex() != -1) {
				institutionFlagLabel = cmbInstitutionFlag.getItemAtIndex(cmbInstitutionFlag.getSelectedIndex()).getLabel();
				institutionFlagValue = cmbInstitutionFlag.getItemAtIndexApi(cmbInstitutionFlag.getSelectedIndex()).getValue().toString();
			}
			args.put("institutionFlagLabel", institutionFlagLabel);
			args.put("institutionFlagValue", institutionFlagValue);
			
			String hasHeaderLabel = "";
			String hasHeaderValue = "";
			if (cmbHasHeader.getSelectedIndex() != -1) {
				hasHeaderLabel = cmbHasHeader.getItemAtIndex(cmbHasHeader.getSelectedIndex()).getLabel();
				hasHeaderValue = cmbHasHeader.getItemAtIndexApi(cmbHasHeader.getSelectedIndex()).getValue().toString();
			}
			args.put("hasHeaderLabel", hasHeaderLabel);
			args.put("hasHeaderValue", hasHeaderValue);
			
			// The extension text and the current text of the four error labels are passed as they
			// stand, with no check here.
			args.put("extension", txtExtension.getValue());
			args.put("errDelimiterEmpty", errDelimiterEmpty.getValue());
			args.put("errInstitutionFlagEmpty", errInstitutionFlagEmpty.getValue());
			args.put("errHasHeaderEmpty", errHasHeaderEmpty.getValue());
			args.put("errExtensionEmpty", errExtensionEmpty.getValue());
			
			// branch
			if (gridBranch.getRows() != null) {
				List<DistributionBranch> list = new ArrayList<DistributionBranch>();	
				if (gridBranch.getRows().getChildren().size() > 0) {
					List<Row> rows = gridBranch.getRows().getChildren();	
					
					DistributionBranch distributionBranch = null;
					int i = 1;
					// Row layout: child 0 is an Hbox of branch id, branch class and branch code
					// labels, and child 1 is the branch name. Id and class must be UUID strings or
					// UUID.fromString throws.
					for (Row row : rows) {
						distributionBranch = new DistributionBranch();
						Hbox hbox = (Hbox) row.getChildren().get(0);
						
						Label lblBranchId = (Label) hbox.getChildren().get(0);
						Label lblBranchClass = (Label) hbox.getChildren().get(1);
						Label lblBranchCode = (Label) hbox.getChildren().get(2);
						Label lblBranchName = (Label) row.getChildren().get(1);
		
						distributionBranch.setBranchId(UUID.fromString(lblBranchId.getValue()));
						distributionBranch.setBranchClass(UUID.fromString(lblBranchClass.getValue()));
						distributionBranch.setBranchCode(lblBranchCode.getValue());
						distributionBranch.setBranchName(lblBranchName.getValue());
						// The sequence starts at 1 and only advances for rows whose code is
						// non-null. For example, with three rows where the second has a null code,
						// the seqs are 1, unset and 2.
						if (distributionBranch.getBranchCode() != null) {
							distributionBranch.setSeq((long) i++);
						}
						list.add(distributionBranch);			
					}
				}
				
				args.put("distributionBranchList", list);
			}
			
			// cut off tab
			SimpleDateFormat fullTime = new SimpleDateFormat(FormatterUtil.getDateFormat() + " " 
					+ FormatterUtil.getTimeFormat());
			
			// getRows() is not null-checked here, unlike the branch and quota grids, so this grid
			// must always have a rows element.
			List<Row> cutOffRows = gridCutOffRedemption.getRows().getChildren();
			List<CutOff> listCutOffs = new ArrayList<CutOff>();
			CutOff cutOff = null;
			
			// Row layout: child 1 is an Hbox holding the id, type and date labels; child 2 is date
			// to; 3 is hour; 4 is hour to; 5 is value date. Child 0 is not read. The id must be a
			// UUID string and the type a short number, or the row throws before parsing starts.
			for(Row row: cutOffRows) {
				cutOff = new CutOff();
				Hbox hbox = (Hbox) row.getChildren().get(1);
				
				Label lblCutOffId = (Label) hbox.getChildren().get(0);
				Label lblCutOffType = (Label) hbox.getChildren().get(1);
				Label lblDate = (Label) hbox.getChildren().get(2);
				Label lblDateTo = (Label) row.getChildren().get(2);
				Label lblHour = (Label) row.getChildren().get(3);
				Label lblHourTo = (Label) row.getChildren().get(4);
				Label lblValueDate = (Label) row.getChildren().get(5);
				
				cutOff.setCutOffId(UUID.fromString(lblCutOffId.getValue()));
				cutOff.setCutOffType(new Short(lblCutOffType.getValue()));
				// Fields are parsed in this order: date, time, value date, date to, time to. A
				// ParseException stops at the failing field and is only logged. The fields after
				// it stay unset, and the partly filled CutOff is still added to the list.
				try {
					cutOff.setCutOffDate(sdf.parse(lblDate.getValue()));	
					cutOff.setCutOffTime(fullTime.parse(lblDate.getValue() + " " + lblHour.getValue()));
					cutOff.setValueDate(sdf.parse(lblValueDate.getValue()));
					cutOff.setCutOffDateTo(sdf.parse(lblDateTo.getValue()));	
					cutOff.setCutOffTimeTo(fullTime.parse(lblDateTo.getValue() + " " + lblHourTo.getValue()));
				} catch (ParseException e) {
					log.error(e.getMessage(), e);
				}
				
				listCutOffs.add(cutOff);
			}
			args.put("listCutOffs", listCutOffs);
			
			// disbursement tab
			List<Row> disRows = gridDisbursement.getRows().getChildren();
			List<CutOff> listDis = new ArrayList<CutOff>();
			CutOff cutOffDis = null;
			// The disbursement row layout is shorter than the cut-off row: child 2 is the hour and
			// child 3 the value date, with no date-to or time-to fields. A parse failure is logged
			// and the remaining dates stay unset.
			for(Row row: disRows) {
				cutOffDis = new CutOff();
				Hbox hbox = (Hbox) row.getChildren().get(1);
				
				Label lblCutOffId = (Label) hbox.getChildren().get(0);
				Label lblCutOffType = (Label) hbox.getChildren().get(1);
				Label lblDate = (Label) hbox.getChildren().get(2);
				Label lblHour = (Label) row.getChildren().get(2);
				Label lblValueDate = (Label) row.getChildren().get(3);
				
				cutOffDis.setCutOffId(UUID.fromString(lblCutOffId.getValue()));
				cutOffDis.setCutOffType(new Short(lblCutOffType.getValue()));
				try {
					cutOffDis.setCutOffDate(sdf.parse(lblDate.getValue()));	
					cutOffDis.setCutOffTime(fullTime.parse(lblDate.getValue() + " " + lblHour.getValue()));
					cutOffDis.setValueDate(sdf.parse(lblValueDate.getValue()));
				} catch (ParseException e) {
					log.error(e.getMessage(), e);
				}
				
				listDis.add(cutOffDis);
			}
			args.put("listDisbursement", listDis);
						
			// When a quota grid has no rows element, its key still gets an empty list rather than
			// being skipped.
			List<ProductQuota> listBranchQuota = new ArrayList<ProductQuota>();
			if (gridBranchQuota.getRows() != null) {
				listBranchQuota = getQuotaArgs(gridBranchQuota);
			}
			args.put("listBranchQuota", listBranchQuota);
			
			List<ProductQuota> listAreaQuota= new ArrayList<ProductQuota>();
			if (gridAreaQuota.getRows() != null) {
				listAreaQuota = getQuotaArgs(gridAreaQuota);
			}
			args.put("listAreaQuota", listAreaQuota);
					
			List<ProductQuota> listRegionQuota = new ArrayList<ProductQuota>();
			if (gridRegionQuota.getRows() != null) {
				listRegionQuota = getQuotaArgs(gridRegionQuota);
			}
			args.put("listRegionQuota", listRegionQuota);
			
			// The nation quota field is passed as it stands, with no reading from a grid.
			args.put("nationQuota", nationQuota);
			

			// fee tab
			List<Row> feeRows = gridFeeStructure.getRows().getChildren();
			List<FeeStructure> listFeeStructure = new ArrayList<FeeStructure>();
			FeeStructure feeStructure = null;
			// Row layout: child 0 is an Hbox of 14 labels in the order read below, and child 1 is
			// the effective date. Front-end load and management fees must hold BigDecimal text.
			// The four method and type labels must hold short numbers, or the row throws.
			for(Row row: feeRows) {
				feeStructure = new FeeStructure();
				Hbox hbox = (Hbox) row.getChildren().get(0);
				
				Label lblFeeStructureId = (Label) hbox.getChildren().get(0);
				Label lblFeeStructureName = (Label) hbox.getChildren().get(1);
				Label lblFrontEndLoadFee = (Label) hbox.getChildren().get(2);
				Label lblmanagementFee = (Label) hbox.getChildren().get(3);
				Label lblcalculationType = (Label) hbox.getChildren().get(4);
				Label lbltrailingFeeMthd = (Label) hbox.getChildren().get(5);
				Label lblfeeSharingCalcMthd = (Label) hbox.getChildren().get(6);
				Label lblFeeTiers = (Label) hbox.getChildren().get(7);
				Label lblRedemptionFeeChargeFrom = (Label) hbox.getChildren().get(8);
				Label lblYearBasis = (Label) hbox.getChildren().get(9);
				Label lblNavDate = (Label) hbox.getChildren().get(10);
				Label lblDateRange = (Label) hbox.getChildren().get(11);
				Label lblOsUnitBalanceDate = (Label) hbox.getChildren().get(12);
				Label lblOsHolidayDate = (Label) hbox.getChildren().get(13);
				Label lblEfectiveDate = (Label) row.getChildren().get(1);
								
				feeStructure.setFeeStructureId(UUID.fromString(lblFeeStructureId.getValue()));
				feeStructure.setFeeStructureName(lblFeeStructureName.getValue());
				feeStructure.setFrontEndLoadFee(new BigDecimal(lblFrontEndLoadFee.getValue()));
				feeStructure.setManagementFee(new BigDecimal(lblmanagementFee.getValue()));
				feeStructure.setCalculationType(new Short(lblcalculationType.getValue()));
				feeStructure.setTrailingFeeMthd(new Short(lbltrailingFeeMthd.getValue()));
				feeStructure.setFeeSharingCalcMthd(new Short(lblfeeSharingCalcMthd.getValue()));
				feeStructure.setRedemptionFeeChargeFrom(new Short(lblRedemptionFeeChargeFrom.getValue()));
				feeStructure.setYearBasis(lblYearBasis.getValue());
				// NAV date, outstanding unit balance date and outstanding holiday date become null
				// when their label is empty. Otherwise they are parsed as int, and non-numeric
				// text throws NumberFormatException.
				feeStructure.setNavDate(lblNavDate.getValue() != null && !lblNavDate.getValue().isEmpty() ? Integer.valueOf(Integer.parseInt(lblNavDate.getValue())) : null);
				feeStructure.setDateRange(lblDateRange.getValue());
				feeStructure.setOsUnitBalanceDate(lblOsUnitBalanceDate.getValue() != null && !lblOsUnitBalanceDate.getValue().isEmpty() ? Integer.valueOf(Integer.parseInt(lblOsUnitBalanceDate.getValue())) : null);
				feeStructure.setOsHolidayDate(lblOsHolidayDate.getValue() != null && !lblOsHolidayDate.getValue().isEmpty() ? Integer.valueOf(Integer.parseInt(lblOsHolidayDate.getValue())) : null);
				// A bad effective date is only logged. The structure is still added with no
				// effective date set.
				try {
					feeStructure.setEffectiveDate(sdf.parse(lblEfectiveDate.getValue()));	
				} catch (ParseException e) {
					log.error(e.getMessage(), e);
				}			
				
				// The tiers are not shown as text; they travel as the "feeTiers" attribute on
				// their label. The cast is unchecked, so whatever list was stored there is passed
				// on.
				feeStructure.setFeeTiers((List) lblFeeTiers.getAttribute("feeTiers")); 
				listFeeStructure.add(feeStructure);
			}
			args.put("listFeeStructure", listFeeStructure);
			
			// cash account list
			args.put("cashAccountList", cashAccountModelList);
						
			// parent is dereferenced here, so it must be assigned before getArg is called.
			args.put("composer", parent.getConfirmComposer());
			
			return args;
		}
}
