package draritor.avantrade.ut.web.product.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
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
 * Composer for the product edit tab. It implements the caller interfaces of several popups (branch
 * search, schedule setup, cut-off, disbursement, fee structure, quota and cash account). Its
 * getArg turns the current form state into the argument map handed on for confirmation.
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
		UTProductEditCashAccountInterface {

	private AbstractMainWindowSearch parent;
	private Textbox txtProductId;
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
	private Radiogroup rgrTradingNAV;
	private Listbox cmbProductCategory;
	private Listbox cmbProductType;
	private Hbox hbCustomerSegment;
	private Radiogroup rgrDSC;
	private Radiogroup rgrOfferingPeriod;
	private DateboxRefined dtbStartOfferingPeriod;
	private DateboxRefined dtbEndOfferingPeriod;
	private DateboxRefined dtbIssueDate;
	private DateboxRefined dtbOldIssueDate;
	private DateboxRefined dtbLastPriceDate;
	private DateboxRefined dtbMaturyDate;
	private Decimalbox dcbEmployeeMinimumSubscriptionAmount;
	private Decimalbox dcbMinimumSubscriptionAmount;
	private Decimalbox dcbMinimumRspSubscriptionAmount;
	private Decimalbox dcbMaximumSubscriptionAmount;
	private Decimalbox dcbMaximumRspSubscriptionAmount;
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
	private Decimalbox dcbInitialNAV;
	private Listbox cmbPricingType;
	private Radiogroup rgrRetryFlag;
	private Decimalbox dcbMaxRetry;
	private Decimalbox dcbCoolingOffPeriod;
	private Radiogroup rgrCoolingOffPrice;
	private Radiogroup rgrRefundSubsFee;
	private Radiogroup rgrRefundTaxFee;
	private Radiogroup rgrAllowMinimumSwitchingin;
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
	private Checkbox chkTransactionAllowedSubscription;
	private Checkbox chkTransactionAllowedRedemption;
	private Checkbox chkTransactionAllowedSwitching;
	private Decimalbox dcbMinimumBalanceAfterRedemptionUnit;
	private Decimalbox dcbMinimumBalanceAfterSwitchingUnit;
	private ListModelList cashAccountModelList = new ListModelList();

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

	/**
	 * The unchecked and raw casts are the List<Checkbox> view of the customer segment box and the
	 * raw List taken from the fee tier attribute.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Map<String, Object> getArg() throws DraritorException {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("productId", txtProductId.getValue());
		args.put("productCode", txtProductCode.getValue());
		args.put("productName", txtProductName.getValue());

		String productTypeLabel = "";
		String productTypeValue = "";
		// Uses > 0 rather than != -1, so the first item of the product type list counts as no
		// selection and gives "" for both entries.
		if (cmbProductType.getSelectedIndex() > 0) {
			productTypeLabel = cmbProductType
					.getItemAtIndex(cmbProductType.getSelectedIndex())
					.getLabel();
			productTypeValue = cmbProductType
					.getItemAtIndexApi(cmbProductType.getSelectedIndex())
					.getValue().toString();
		}
		args.put("productTypeLabel", productTypeLabel);
		args.put("productTypeValue", productTypeValue);

		String tempInvestmentManager = "";
		String investmentManagerValue = "";
		// A selected item whose value is null, such as a placeholder entry, is treated like no
		// selection. Both entries stay "".
		if (cmbInvestmentManager.getSelectedIndex() != -1
				&& cmbInvestmentManager
						.getItemAtIndexApi(cmbInvestmentManager
								.getSelectedIndex()).getValue() != null) {
			tempInvestmentManager = cmbInvestmentManager.getItemAtIndex(
					cmbInvestmentManager.getSelectedIndex()).getLabel();
			investmentManagerValue = cmbInvestmentManager
					.getItemAtIndexApi(cmbInvestmentManager.getSelectedIndex())
					.getValue().toString();
		}
		args.put("investmentManagerLabel", tempInvestmentManager);
		args.put("investmentManagerValue", investmentManagerValue);

		String classLabel = "";
		String classValue = "";
		if (rgrClassification.getSelectedIndex() != -1) {
			classLabel = rgrClassification.getItemAtIndexApi(
					rgrClassification.getSelectedIndex()).getLabel();
			classValue = rgrClassification.getItemAtIndexApi(
					rgrClassification.getSelectedIndex()).getValue();
		}
		args.put("classificationLabel", classLabel);
		args.put("classificationValue", classValue);

		String currencyLabel = "";
		String currencyValue = "";
		if (cmbCurrency.getSelectedIndex() != -1) {
			currencyLabel = cmbCurrency.getItemAtIndex(
					cmbCurrency.getSelectedIndex()).getLabel();
			currencyValue = cmbCurrency.getItemAtIndexApi(
					cmbCurrency.getSelectedIndex()).getValue().toString();
		}
		args.put("currencyLabel", currencyLabel);
		args.put("currencyValue", currencyValue);

		String custodyBankLabel = "";
		String custodyBankValue = "";
		if (cmbCustodyBank.getSelectedIndex() != -1) {
			custodyBankLabel = cmbCustodyBank.getItemAtIndex(
					cmbCustodyBank.getSelectedIndex()).getLabel();
			custodyBankValue = cmbCustodyBank.getItemAtIndexApi(
					cmbCustodyBank.getSelectedIndex()).getValue().toString();
		}
		args.put("custodyBankLabel", custodyBankLabel);
		args.put("custodyBankValue", custodyBankValue);

		args.put("isinCode", txtIsinCode.getValue());
		args.put("bloombergCode", txtBloombergCode.getValue());

		String unitTrustCtgLabel = "";
		String unitTrustCtgValue = "";
		if (cmbUnitTrustCategory.getSelectedIndex() != -1) {
			unitTrustCtgLabel = cmbUnitTrustCategory.getItemAtIndex(
					cmbUnitTrustCategory.getSelectedIndex()).getLabel();
			unitTrustCtgValue = cmbUnitTrustCategory.getItemAtIndexApi(
					cmbUnitTrustCategory.getSelectedIndex()).getValue()
					.toString();
		}
		args.put("unitTrustCategoryLabel", unitTrustCtgLabel);
		args.put("unitTrustCtgValue", unitTrustCtgValue);

		// Every child of the segment box must be a Checkbox, and each checkbox value must be a
		// UUID string. Otherwise the cast or UUID.fromString throws.
		List<Checkbox> checkboxs = hbCustomerSegment.getChildren();
		List<LookupDetail> lookupDetails = new ArrayList<LookupDetail>();
		LookupDetail lookupDetail = null;
		StringBuilder customerSegmentLabel = new StringBuilder();

		// Only checked boxes become LookupDetail entries, carrying just their id. The label gets a
		// trailing separator, so checking "A" and "B" gives "A, B, ".
		for (Checkbox chk : checkboxs) {
			if (chk.isChecked()) {
				lookupDetail = new LookupDetail();
				lookupDetail.setLookupDtlId(UUID.fromString(chk.getValue()));
				lookupDetails.add(lookupDetail);
				customerSegmentLabel.append(chk.getLabel() + ", ");
			}

			// This runs once per child, inside the loop. The label key is therefore absent when
			// the box has no children, and "" when none of them is checked.
			args.put("customerSegmentLabel", customerSegmentLabel.toString());
		}
		args.put("listCustomerSegment", lookupDetails);

		args.put("issuerProductCode", txtIssuerProductCode.getValue());
		args.put("securitiesCommisionCode", txtSecuritiesCommisionCode
				.getValue());
		args.put("externalCode", txtExternalCode.getValue());

		String label = "";
		String value = "";
		if (rgrInvestmentCategory.getSelectedIndex() != -1) {
			label = rgrInvestmentCategory.getItemAtIndex(
					rgrInvestmentCategory.getSelectedIndex()).getLabel();
			value = rgrInvestmentCategory.getItemAtIndexApi(
					rgrInvestmentCategory.getSelectedIndex()).getValue();
		}
		args.put("invesmentCategoryLabel", label);
		args.put("invesmentCategoryValue", value);

		String tempSettlementPeriod = "";
		String settlementPeriodeValue = "";
		if (cmbSettlementPeriod.getSelectedIndex() != -1) {
			tempSettlementPeriod = cmbSettlementPeriod.getItemAtIndex(
					cmbSettlementPeriod.getSelectedIndex()).getLabel();
			settlementPeriodeValue = cmbSettlementPeriod.getItemAtIndexApi(
					cmbSettlementPeriod.getSelectedIndex()).getValue()
					.toString();
		}
		args.put("settlementPeriodLabel", tempSettlementPeriod);
		args.put("settlementPeriodeValue", settlementPeriodeValue);

		String devidendReinvestedLabel = "";
		String devidenReinvestedValue = "";
		if (cmbDividendReinvest.getSelectedIndex() != -1) {
			devidendReinvestedLabel = cmbDividendReinvest
					.getItemAtIndexApi(cmbDividendReinvest.getSelectedIndex())
					.getLabel();
			devidenReinvestedValue = cmbDividendReinvest.getItemAtIndexApi(
					cmbDividendReinvest.getSelectedIndex()).getValue()
					.toString();
		}
		args.put("devidendReinvestedLabel", devidendReinvestedLabel);
		args.put("devidenReinvestedValue", devidenReinvestedValue);

		// Date fields add both entries only when a date is set. With an empty box neither key
		// exists, and readers get null rather than "".
		if (dteLaunchDate.getValue() != null) {
			args.put("launchDateLabel", sdf.format(dteLaunchDate.getValue()));
			args.put("launchDateValue", DateUtil.getDateOnly(dteLaunchDate
					.getValue()));
		}

		String riskProfileLabel = "";
		String riskProfileValue = "";
		if (cmbRiskProfile.getSelectedIndex() != -1
				&& cmbRiskProfile
						.getItemAtIndexApi(cmbRiskProfile.getSelectedIndex())
						.getValue() != null) {
			riskProfileLabel = cmbRiskProfile.getItemAtIndex(
					cmbRiskProfile.getSelectedIndex()).getLabel();
			riskProfileValue = cmbRiskProfile.getItemAtIndexApi(
					cmbRiskProfile.getSelectedIndex()).getValue().toString();
		}
		args.put("riskProfileLabel", riskProfileLabel);
		args.put("riskProfileValue", riskProfileValue);

		label = "";
		value = "";
		if (cmbProductCategory.getSelectedIndex() != -1) {
			label = cmbProductCategory.getItemAtIndex(
					cmbProductCategory.getSelectedIndex()).getLabel();
			value = cmbProductCategory.getItemAtIndexApi(
					cmbProductCategory.getSelectedIndex()).getValue()
					.toString();
		} else {
			// no category selected: fall back to the "NONE" product category lookup
			ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
					.getApplicationContext().getBean("ReferenceLookupEngine");
			String code = "NONE";
			// Any failure of the "NONE" lookup is swallowed. Both category entries then stay "".
			try {
				LookupDetail lookupDtl = refEngine.getLookupByCategoryAndCode(
						LookupCategory.PRODUCT_CATEGORY, code);
				label = lookupDtl.getLookupValue().toString();
				value = lookupDtl.getLookupDtlId().toString();
			} catch (Exception e) {
			}
		}
		args.put("productCategoryLabel", label);
		args.put("productCategoryValue", value);

		String taxAppliedLabel = "";
		String taxAppliedValue = "";
		if (rgrTaxApplied.getSelectedIndex() != -1) {
			taxAppliedLabel = rgrTaxApplied.getItemAtIndexApi(
					rgrTaxApplied.getSelectedIndex()).getLabel();
			taxAppliedValue = rgrTaxApplied.getItemAtIndexApi(
					rgrTaxApplied.getSelectedIndex()).getValue();
		}
		args.put("taxAppliedLabel", taxAppliedLabel);
		args.put("taxAppliedValue", taxAppliedValue);

		args.put("taxRate", txtTaxRate.getValue());

		String standingInstructionLabel = "";
		String standingInstructionValue = "";
		if (rgrStandingInstruction.getSelectedIndex() != -1) {
			standingInstructionLabel = rgrStandingInstruction
					.getItemAtIndexApi(rgrStandingInstruction.getSelectedIndex())
					.getLabel();
			standingInstructionValue = rgrStandingInstruction
					.getItemAtIndexApi(rgrStandingInstruction.getSelectedIndex())
					.getValue();
		}
		args.put("standingInstructionLabel", standingInstructionLabel);
		args.put("standingInstructionValue", standingInstructionValue);

		String activeLabel = "";
		String activeValue = "";
		if (rgrActive.getSelectedIndex() != -1) {
			activeLabel = rgrActive.getItemAtIndexApi(
					rgrActive.getSelectedIndex()).getLabel();
			activeValue = rgrActive.getItemAtIndexApi(
					rgrActive.getSelectedIndex()).getValue();
		}
		args.put("activeLabel", activeLabel);
		args.put("activeValue", activeValue);

		// CBEST interface, trading NAV and DSC are read without a -1 check. Each of these groups
		// must have a selection whenever this runs.
		args.put("cbestLabel", rgrCbestInterface.getItemAtIndexApi(
				rgrCbestInterface.getSelectedIndex()).getLabel());
		args.put("cbestValue", rgrCbestInterface.getItemAtIndexApi(
				rgrCbestInterface.getSelectedIndex()).getValue());

		args.put("tradingNAVLabel", rgrTradingNAV.getItemAtIndexApi(
				rgrTradingNAV.getSelectedIndex()).getLabel());
		args.put("tradingNAVValue", rgrTradingNAV.getItemAtIndexApi(
				rgrTradingNAV.getSelectedIndex()).getValue());

		args.put("dscProductLabel", rgrDSC.getItemAtIndexApi(
				rgrDSC.getSelectedIndex()).getLabel());
		args.put("dscProductValue", rgrDSC.getItemAtIndexApi(
				rgrDSC.getSelectedIndex()).getValue());

		String offeringPeriodLabel = "";
		String offeringPeriodValue = "";
		if (rgrOfferingPeriod.getSelectedIndex() != -1) {
			offeringPeriodLabel = rgrOfferingPeriod.getItemAtIndexApi(
					rgrOfferingPeriod.getSelectedIndex()).getLabel();
			offeringPeriodValue = rgrOfferingPeriod.getItemAtIndexApi(
					rgrOfferingPeriod.getSelectedIndex()).getValue();
		}
		args.put("offeringPeriodLabel", offeringPeriodLabel);
		args.put("offeringPeriodValue", offeringPeriodValue);

		if (dtbStartOfferingPeriod.getValue() != null) {
			args.put("startOfferingPeriodLabel",
					sdf.format(dtbStartOfferingPeriod.getValue()));
			args.put("startOfferingPeriodValue", DateUtil
					.getDateOnly(dtbStartOfferingPeriod.getValue()));
		}

		if (dtbEndOfferingPeriod.getValue() != null) {
			args.put("endOfferingPeriodLabel",
					sdf.format(dtbEndOfferingPeriod.getValue()));
			args.put("endOfferingPeriodValue", DateUtil
					.getDateOnly(dtbEndOfferingPeriod.getValue()));
		}

		if (dtbIssueDate.getValue() != null) {
			args.put("issueDateLabel", sdf.format(dtbIssueDate.getValue()));
			args.put("issueDateValue", DateUtil.getDateOnly(dtbIssueDate
					.getValue()));
		}

		if (dtbOldIssueDate.getValue() != null) {
			args.put("oldIssueDateLabel",
					sdf.format(dtbOldIssueDate.getValue()));
			args.put("oldIssueDateValue", DateUtil
					.getDateOnly(dtbOldIssueDate.getValue()));
		}

		if (dtbLastPriceDate.getValue() != null) {
			args.put("lastPriceDateLabel",
					sdf.format(dtbLastPriceDate.getValue()));
			args.put("lastPriceDateValue", DateUtil
					.getDateOnly(dtbLastPriceDate.getValue()));
		}

		if (dtbMaturyDate.getValue() != null) {
			args.put("maturyDateLabel", sdf.format(dtbMaturyDate.getValue()));
			args.put("maturyDateValue", DateUtil
					.getDateOnly(dtbMaturyDate.getValue()));
		}

		// Adds the raw employee minimum only when the component exists. Its formatted label
		// further down is added only when the value is non-null.
		if (dcbEmployeeMinimumSubscriptionAmount != null) {
			args.put("minimumEmployeeSubscriptionAmount",
					dcbEmployeeMinimumSubscriptionAmount.getValue());
		}

		args.put("minimumSubscriptionTopup", dcbMinimumSubscriptionTopup
				.getValue());
		args.put("maximumSubscriptionTopup", dcbMaximumSubscriptionTopup
				.getValue());
		args
				.put("minimumRedemptionUnit", dcbMinimumRedemptionUnit
						.getValue());
		args.put("minimumRedemptionAmount", dcbMinimumRedemptionAmount
				.getValue());
		args
				.put("maximumRedemptionUnit", dcbMaximumRedemptionUnit
						.getValue());
		args.put("maximumRedemptionAmount", dcbMaximumRedemptionAmount
				.getValue());
		args
				.put("minimumSwitchingUnit", dcbMinimumSwitchingUnit
						.getValue());
		args.put("minimumSwitchingAmount", dcbMinimumSwitchingAmount
				.getValue());
		args
				.put("maximumSwitchingUnit", dcbMaximumSwitchingUnit
						.getValue());
		args.put("maximumSwitchingAmount", dcbMaximumSwitchingAmount
				.getValue());
		args.put("minimumSubscriptionAmount", dcbMinimumSubscriptionAmount
				.getValue());
		args.put("minimumRspSubscriptionAmount",
				dcbMinimumRspSubscriptionAmount.getValue());

		args.put("maximumSubscriptionAmount", dcbMaximumSubscriptionAmount
				.getValue());
		args.put("maximumRspSubscriptionAmount",
				dcbMaximumRspSubscriptionAmount.getValue());
		args.put("minimumInvestor", dcbMinimumInvestor.getValue());
		args.put("maximumInvestor", dcbMaximumInvestor.getValue());
		args.put("initialNAV", dcbInitialNAV.getValue());

		args.put("minimumBalanceAfterRedemptionUnit",
				dcbMinimumBalanceAfterRedemptionUnit.getValue());
		args.put("minimumBalanceAfterSwitchingUnit",
				dcbMinimumBalanceAfterSwitchingUnit.getValue());

		if (dcbEmployeeMinimumSubscriptionAmount.getValue() != null) {
			args.put("minimumEmployeeSubscriptionAmountLabel",
					nominal.format(dcbEmployeeMinimumSubscriptionAmount
							.getValue()));
		}

		args.put("minimumSubscriptionTopupLabel", nominal
				.format(dcbMinimumSubscriptionTopup.getValue()));
		args.put("maximumSubscriptionTopupLabel", nominal
				.format(dcbMaximumSubscriptionTopup.getValue()));
		args.put("minimumRedemptionUnitLabel", nominal
				.format(dcbMinimumRedemptionUnit.getValue()));
		args.put("minimumRedemptionAmountLabel", nominal
				.format(dcbMinimumRedemptionAmount.getValue()));
		args.put("maximumRedemptionUnitLabel", nominal
				.format(dcbMaximumRedemptionUnit.getValue()));
		args.put("maximumRedemptionAmountLabel", nominal
				.format(dcbMaximumRedemptionAmount.getValue()));
		args.put("minimumSwitchingUnitLabel", nominal
				.format(dcbMinimumSwitchingUnit.getValue()));
		args.put("minimumSwitchingAmountLabel", nominal
				.format(dcbMinimumSwitchingAmount.getValue()));
		args.put("maximumSwitchingUnitLabel", nominal
				.format(dcbMaximumSwitchingUnit.getValue()));
		args.put("maximumSwitchingAmountLabel", nominal
				.format(dcbMaximumSwitchingAmount.getValue()));
		args.put("minimumSubscriptionAmountLabel", nominal
				.format(dcbMinimumSubscriptionAmount.getValue()));

		// The RSP minimum and maximum labels are null, not formatted, when the box is empty.
		args.put("minimumRspSubscriptionAmountLabel",
				dcbMinimumRspSubscriptionAmount.getValue() != null ? nominal
						.format(dcbMinimumRspSubscriptionAmount.getValue())
						: null);
		args.put("maximumSubscriptionAmountLabel", nominal
				.format(dcbMaximumSubscriptionAmount.getValue()));

		args.put("maximumRspSubscriptionAmountLabel",
				dcbMaximumRspSubscriptionAmount.getValue() != null ? nominal
						.format(dcbMaximumRspSubscriptionAmount.getValue())
						: null);
		args.put("minimumBalanceAfterRedemptionUnitLabel", nominal
				.format(dcbMinimumBalanceAfterRedemptionUnit.getValue()));
		args.put("minimumBalanceAfterSwitchingUnitLabel", nominal
				.format(dcbMinimumBalanceAfterSwitchingUnit.getValue()));

		args.put("minimumInvestorLabel", nominalSeparator
				.format(dcbMinimumInvestor.getValue()));
		args.put("maximumInvestorLabel", nominalSeparator
				.format(dcbMaximumInvestor.getValue()));
		args.put("initialNAVLabel", nominal.format(dcbInitialNAV.getValue()));

		String pricingTypeLabel = "";
		String pricingTypeValue = "";
		if (cmbPricingType.getSelectedIndex() != -1) {
			pricingTypeLabel = cmbPricingType.getItemAtIndex(
					cmbPricingType.getSelectedIndex()).getLabel();
			pricingTypeValue = cmbPricingType.getItemAtIndexApi(
					cmbPricingType.getSelectedIndex()).getValue().toString();
		}
		args.put("pricingTypeLabel", pricingTypeLabel);
		args.put("pricingTypeValue", pricingTypeValue);
		args.put("fixedNavValue", dcbFixedNavValue.getValue());
		args.put("maximumUnit", dcbMaximumUnit.getValue());
		args.put("maximumUnitPercentage", dcbMaximumUnitPercentage.getValue());
		args.put("quotaUnit", dcbQuotaUnit.getValue());
		args.put("quotaAmount", dcbQuotaAmount.getValue());
		args.put("redemptionMaxLimitPercentage",
				dcbRedemptionMaxLimitPercentage.getValue());
		args.put("maxNumberOfSubscriptionWithinAYear",
				dcbMaxNumberOfSubscriptionWithinAYear.getValue());
		args.put("maxNumberOfRedemptionWithinAYear",
				dcbMaxNumberOfRedemptionWithinAYear.getValue());
		args.put("maxNumberOfSwitchingWithinAYear",
				dcbMaxNumberOfSwitchingWithinAYear.getValue());

		args.put("fixedNavValueLabel", nominal.format(dcbFixedNavValue
				.getValue()));
		args.put("maximumUnitLabel", nominal.format(dcbMaximumUnit.getValue()));
		args.put("maximumUnitPercentageLabel", nominal
				.format(dcbMaximumUnitPercentage.getValue()));
		args.put("quotaUnitLabel", nominal.format(dcbQuotaUnit.getValue()));
		args.put("quotaAmountLabel", nominal.format(dcbQuotaAmount.getValue()));
		args.put("redemptionMaxLimitPercentageLabel", nominal
				.format(dcbRedemptionMaxLimitPercentage.getValue()));
		args.put("maxNumberOfSubscriptionWithinAYearLabel",
				nominalSeparator.format(dcbMaxNumberOfSubscriptionWithinAYear
						.getValue()));
		args.put("maxNumberOfRedemptionWithinAYearLabel", nominalSeparator
				.format(dcbMaxNumberOfRedemptionWithinAYear.getValue()));
		args.put("maxNumberOfSwitchingWithinAYearLabel", nominalSeparator
				.format(dcbMaxNumberOfSwitchingWithinAYear.getValue()));

		// Each checkbox gives three entries. The label appears only when checked, the value is the
		// Yes or No code, and the boolean flag is always present.
		if (chkDailyAumComponentSubscription.isChecked()) {
			args.put("chkDailyAumComponentSubscription",
					chkDailyAumComponentSubscription.getLabel());
			args.put("chkDailyAumComponentSubscriptionValue",
					BooleanStatus.Yes.getCode());
			args.put("checkAumSubs", true);
		} else {
			args.put("chkDailyAumComponentSubscriptionValue",
					BooleanStatus.No.getCode());
			args.put("checkAumSubs", false);
		}

		if (chkDailyAumComponentRedemption.isChecked()) {
			args.put("chkDailyAumComponentRedemption",
					chkDailyAumComponentRedemption.getLabel());
			args.put("chkDailyAumComponentRedemptionValue",
					BooleanStatus.Yes.getCode());
			args.put("checkAumRed", true);
		} else {
			args.put("chkDailyAumComponentRedemptionValue",
					BooleanStatus.No.getCode());
			args.put("checkAumRed", false);
		}

		if (chkDailyAumComponentSwitching.isChecked()) {
			args.put("chkDailyAumComponentSwitching",
					chkDailyAumComponentSwitching.getLabel());
			args.put("chkDailyAumComponentSwitchingValue",
					BooleanStatus.Yes.getCode());
			args.put("checkAumSwitch", true);
		} else {
			args.put("chkDailyAumComponentSwitchingValue",
					BooleanStatus.No.getCode());
			args.put("checkAumSwitch", false);
		}

		if (chkDailyAumComponentBroughtForward.isChecked()) {
			args.put("chkDailyAumComponentBroughtForward",
					chkDailyAumComponentBroughtForward.getLabel());
			args.put("chkDailyAumComponentBroughtForwardValue",
					BooleanStatus.Yes.getCode());
			args.put("checkAumBrought", true);
		} else {
			args.put("chkDailyAumComponentBroughtForwardValue",
					BooleanStatus.No.getCode());
			args.put("checkAumBrought", false);
		}

		if (chkDailyAumComponentDeviden.isChecked()) {
			args.put("chkDailyAumComponentDeviden", chkDailyAumComponentDeviden
					.getLabel());
			args.put("chkDailyAumComponentDevidenValue",
					BooleanStatus.Yes.getCode());
			args.put("checkAumDividen", true);
		} else {
			args.put("chkDailyAumComponentDevidenValue",
					BooleanStatus.No.getCode());
			args.put("checkAumDividen", false);
		}

		if (chkDailyAumComponentAccrued.isChecked()) {
			args.put("chkDailyAumComponentAccrued", chkDailyAumComponentAccrued
					.getLabel());
			args.put("chkDailyAumComponentAccruedValue",
					BooleanStatus.Yes.getCode());
			args.put("checkAumAccrued", true);
		} else {
			args.put("chkDailyAumComponentAccruedValue",
					BooleanStatus.No.getCode());
			args.put("checkAumAccrued", false);
		}

		if (chkTransactionAllowedSubscription.isChecked()) {
			args.put("chkTransactionAllowedSubscription",
					chkTransactionAllowedSubscription.getLabel());
			args.put("chkTransactionAllowedSubscriptionValue",
					BooleanStatus.Yes.getCode());
			args.put("checkAllowSubs", true);
		} else {
			args.put("chkTransactionAllowedSubscriptionValue",
					BooleanStatus.No.getCode());
			args.put("checkAllowSubs", false);
		}

		if (chkTransactionAllowedRedemption.isChecked()) {
			args.put("chkTransactionAllowedRedemption",
					chkTransactionAllowedRedemption.getLabel());
			args.put("chkTransactionAllowedRedemptionValue",
					BooleanStatus.Yes.getCode());
			args.put("checkAllowRed", true);
		} else {
			args.put("chkTransactionAllowedRedemptionValue",
					BooleanStatus.No.getCode());
			args.put("checkAllowRed", false);
		}

		if (chkTransactionAllowedSwitching.isChecked()) {
			args.put("chkTransactionAllowedSwitching",
					chkTransactionAllowedSwitching.getLabel());
			args.put("chkTransactionAllowedSwitchingValue",
					BooleanStatus.Yes.getCode());
			args.put("checkAllowSwitch", true);
		} else {
			args.put("chkTransactionAllowedSwitchingValue",
					BooleanStatus.No.getCode());
			args.put("checkAllowSwitch", false);
		}

		String retryFlagLabel = "";
		String retryFlagValue = "";
		if (rgrRetryFlag.getSelectedIndex() != -1) {
			retryFlagLabel = rgrRetryFlag.getItemAtIndexApi(
					rgrRetryFlag.getSelectedIndex()).getLabel();
			retryFlagValue = rgrRetryFlag.getItemAtIndexApi(
					rgrRetryFlag.getSelectedIndex()).getValue();
		}

		// max retry only applies when the retry flag value is "-1"
		BigDecimal maxRetryValue;
		// An empty max retry box also gives zero, even when the flag value is "-1".
		if (retryFlagValue.equals("-1") && dcbMaxRetry.getValue() != null) {
			maxRetryValue = dcbMaxRetry.getValue();
		} else {
			maxRetryValue = BigDecimal.ZERO;
		}

		args.put("retryFlagLabel", retryFlagLabel);
		args.put("retryFlagValue", retryFlagValue);
		args.put("maxRetry", maxRetryValue);
		args.put("coolingOffPeriod", dcbCoolingOffPeriod.getValue());

		// Index 0 maps to the initial price type. Any other index, including -1 for no selection,
		// maps to the market price type.
		if (rgrCoolingOffPrice.getSelectedIndex() == 0) {
			args.put("coolingOffPrice", CoolingOfPriceType.InitialPrice
					.getCode());
			args.put("coolingOffPriceLabel", CommonFns
					.getLabel(CoolingOfPriceType.InitialPrice.getLabel()));
		} else {
			args.put("coolingOffPrice", CoolingOfPriceType.MarketPrice
					.getCode());
			args.put("coolingOffPriceLabel", CommonFns
					.getLabel(CoolingOfPriceType.MarketPrice.getLabel()));
		}

		String refundSubsFee = "";
		String refundSubsFeeLabel = "";
		if (rgrRefundSubsFee.getSelectedIndex() != -1) {
			refundSubsFeeLabel = rgrRefundSubsFee.getItemAtIndexApi(
					rgrRefundSubsFee.getSelectedIndex()).getLabel();
			refundSubsFee = rgrRefundSubsFee.getItemAtIndexApi(
					rgrRefundSubsFee.getSelectedIndex()).getValue();
		}
		args.put("refundSubsFeeLabel", refundSubsFeeLabel);
		args.put("refundSubsFee", refundSubsFee);

		String refundTaxFeeLabel = "";
		String refundTaxFee = "";
		if (rgrRefundTaxFee.getSelectedIndex() != -1) {
			refundTaxFeeLabel = rgrRefundTaxFee.getItemAtIndexApi(
					rgrRefundTaxFee.getSelectedIndex()).getLabel();
			refundTaxFee = rgrRefundTaxFee.getItemAtIndexApi(
					rgrRefundTaxFee.getSelectedIndex()).getValue();
		}
		args.put("refundTaxFeeLabel", refundTaxFeeLabel);
		args.put("refundTaxFee", refundTaxFee);

		String allowMinimumSwitchinginLabel = "";
		String allowMinimumSwitchingin = "";
		if (rgrAllowMinimumSwitchingin.getSelectedIndex() != -1) {
			allowMinimumSwitchinginLabel = rgrAllowMinimumSwitchingin
					.getItemAtIndexApi(
							rgrAllowMinimumSwitchingin.getSelectedIndex())
					.getLabel();
			allowMinimumSwitchingin = rgrAllowMinimumSwitchingin
					.getItemAtIndexApi(
							rgrAllowMinimumSwitchingin.getSelectedIndex())
					.getValue();
		}
		args.put("allowMinimumSwitchingInLabel", allowMinimumSwitchinginLabel);
		args.put("allowMinimumSwitchingIn", allowMinimumSwitchingin);

		args.put("subscriptionAccountName", txtSubscriptionAccountName
				.getValue());
		args.put("subscriptionAccoutNumber", txtSubscriptionAccoutNumber
				.getValue());

		args
				.put("redemptionAccountName", txtRedemptionAccountName
						.getValue());
		args.put("redemptionAccountNumber", txtRedemptionAccountNumber
				.getValue());

		args.put("feeAccountName", txtFeeAccountName.getValue());
		args.put("feeAccountNumber", txtFeeAccountNumber.getValue());

		args
				.put("tempSavingAccountName", txtTempSavingAccountName
						.getValue());
		args.put("tempSavingAccountNumber", txtTempSavingAccountNumber
				.getValue());

		args.put("fundCashAccountName", txtFundCashAccountName.getValue());
		args.put("fundCashAccountNumber", txtFundCashAccountNumber.getValue());

		String tempPricingRounding = "";
		String pricingRoundingValue = "";
		if (cmbPricingRounding.getSelectedIndex() != -1) {
			tempPricingRounding = cmbPricingRounding.getItemAtIndex(
					cmbPricingRounding.getSelectedIndex()).getLabel();
			pricingRoundingValue = cmbPricingRounding.getItemAtIndexApi(
					cmbPricingRounding.getSelectedIndex()).getValue()
					.toString();
		}
		args.put("pricingRounding", tempPricingRounding);
		args.put("pricingRoundingValue", pricingRoundingValue);

		String tempPricingDecimal = "";
		String pricingDecimalValue = "";
		if (cmbPricingDecimal.getSelectedIndex() != -1) {
			tempPricingDecimal = cmbPricingDecimal.getItemAtIndex(
					cmbPricingDecimal.getSelectedIndex()).getLabel();
			pricingDecimalValue = cmbPricingDecimal.getItemAtIndexApi(
					cmbPricingDecimal.getSelectedIndex()).getValue()
					.toString();
		}
		args.put("pricingDecimal", tempPricingDecimal);
		args.put("pricingDecimalValue", pricingDecimalValue);
		args.put("navToleranceCheck", dcbNavToleranceCheck.getValue());

		String tempUnitsRounding = "";
		String unitRoundingValue = "";
		if (cmbUnitsRounding.getSelectedIndex() != -1) {
			tempUnitsRounding = cmbUnitsRounding.getItemAtIndex(
					cmbUnitsRounding.getSelectedIndex()).getLabel();
			unitRoundingValue = cmbUnitsRounding.getItemAtIndexApi(
					cmbUnitsRounding.getSelectedIndex()).getValue().toString();
		}
		args.put("unitsRounding", tempUnitsRounding);
		args.put("unitRoundingValue", unitRoundingValue);

		String tempUnitsDecimal = "";
		String unitDecimalvalue = "";
		if (cmbUnitsDecimal.getSelectedIndex() != -1) {
			tempUnitsDecimal = cmbUnitsDecimal.getItemAtIndex(
					cmbUnitsDecimal.getSelectedIndex()).getLabel();
			unitDecimalvalue = cmbUnitsDecimal.getItemAtIndexApi(
					cmbUnitsDecimal.getSelectedIndex()).getValue().toString();
		}
		args.put("unitsDecimal", tempUnitsDecimal);
		args.put("unitDecimalValue", unitDecimalvalue);

		String tempAmountRounding = "";
		String amountRoundingValue = "";
		if (cmbAmountRounding.getSelectedIndex() != -1) {
			tempAmountRounding = cmbAmountRounding.getItemAtIndex(
					cmbAmountRounding.getSelectedIndex()).getLabel();
			amountRoundingValue = cmbAmountRounding.getItemAtIndexApi(
					cmbAmountRounding.getSelectedIndex()).getValue().toString();
		}
		args.put("amountRounding", tempAmountRounding);
		args.put("amountRoundingValue", amountRoundingValue);

		String tempAmountDecimal = "";
		String amountDecimalValue = "";
		if (cmbAmountDecimal.getSelectedIndex() != -1) {
			tempAmountDecimal = cmbAmountDecimal.getItemAtIndex(
					cmbAmountDecimal.getSelectedIndex()).getLabel();
			amountDecimalValue = cmbAmountDecimal.getItemAtIndexApi(
					cmbAmountDecimal.getSelectedIndex()).getValue().toString();
		}
		args.put("amountDecimal", tempAmountDecimal);
		args.put("amountDecimalValue", amountDecimalValue);

		// The cut-off time entries exist only when a time is set.
		if (dbDailyCutOffTime.getValue() != null) {
			args.put("dailyCutOffTimeValue", dbDailyCutOffTime.getValue());
			args.put("dailyCutOffTimeLabel", time.format(dbDailyCutOffTime
					.getValue()));
		}

		String tempDelimiter = "";
		String delimiterValue = "";
		if (cmbDelimiter.getSelectedIndex() != -1) {
			tempDelimiter = cmbDelimiter.getItemAtIndex(
					cmbDelimiter.getSelectedIndex()).getLabel();
			delimiterValue = cmbDelimiter.getItemAtIndexApi(
					cmbDelimiter.getSelectedIndex()).getValue().toString();
		}
		args.put("delimiterLabel", tempDelimiter);
		args.put("delimiterValue", delimiterValue);

		String institutionFlagLabel = "";
		String institutionFlagValue = "";
		if (cmbInstitutionFlag.getSelectedIndex() != -1) {
			institutionFlagLabel = cmbInstitutionFlag.getItemAtIndex(
					cmbInstitutionFlag.getSelectedIndex()).getLabel();
			institutionFlagValue = cmbInstitutionFlag.getItemAtIndexApi(
					cmbInstitutionFlag.getSelectedIndex()).getValue()
					.toString();
		}
		args.put("institutionFlagLabel", institutionFlagLabel);
		args.put("institutionFlagValue", institutionFlagValue);

		String hasHeaderLabel = "";
		String hasHeaderValue = "";
		if (cmbHasHeader.getSelectedIndex() != -1) {
			hasHeaderLabel = cmbHasHeader.getItemAtIndex(
					cmbHasHeader.getSelectedIndex()).getLabel();
			hasHeaderValue = cmbHasHeader.getItemAtIndexApi(
					cmbHasHeader.getSelectedIndex()).getValue().toString();
		}
		args.put("hasHeaderLabel", hasHeaderLabel);
		args.put("hasHeaderValue", hasHeaderValue);

		args.put("extension", txtExtension.getValue());
		args.put("errDelimiterEmpty", errDelimiterEmpty.getValue());
		args.put("errInstitutionFlagEmpty", errInstitutionFlagEmpty.getValue());
		args.put("errHasHeaderEmpty", errHasHeaderEmpty.getValue());
		args.put("errExtensionEmpty", errExtensionEmpty.getValue());

		// The branch list entry is added only when the grid has a rows component. An empty rows
		// component gives an empty list.
		if (gridBranch.getRows() != null) {
			List<DistributionBranch> list = new ArrayList<DistributionBranch>();
			if (gridBranch.getRows().getChildren().size() > 0) {
				List<Row> rows = gridBranch.getRows().getChildren();
				DistributionBranch distributionBranch = null;
				// The sequence numbers only branches that have a code, counting from 1. For rows
				// with codes, without, and with again, the result is 1, none, 2, while all three
				// rows are kept in the list.
				int i = 1;
				for (Row row : rows) {
					distributionBranch = new DistributionBranch();
					// Row layout: cell 0 is an Hbox holding the id, class and code labels in that
					// order, and cell 1 is the name label. Changing the grid's row builder breaks
					// these index reads.
					Hbox hbox = (Hbox) row.getChildren().get(0);
					Label lblBranchId = (Label) hbox.getChildren().get(0);
					Label lblBranchClass = (Label) hbox.getChildren().get(1);
					Label lblBranchCode = (Label) hbox.getChildren().get(2);
					Label lblBranchName = (Label) row.getChildren().get(1);

					// Empty label text leaves the field unset. Non-empty id and class text must be
					// a UUID string.
					if (!lblBranchId.getValue().equals(""))
						distributionBranch.setBranchId(UUID
								.fromString(lblBranchId.getValue()));

					if (!lblBranchClass.getValue().equals(""))
						distributionBranch.setBranchClass(UUID
								.fromString(lblBranchClass.getValue()));

					if (!lblBranchCode.getValue().equals(""))
						distributionBranch.setBranchCode(lblBranchCode
								.getValue());

					if (!lblBranchName.getValue().equals(""))
						distributionBranch.setBranchName(lblBranchName
								.getValue());
					if (distributionBranch.getBranchCode() != null)
						distributionBranch.setSeq(new Long(i++));
					list.add(distributionBranch);
				}
			}
			args.put("distributionBranchList", list);
		}

		// This parses a label's date text joined by one space to its time text. The date and time
		// formats must match the ones used to write those labels.
		SimpleDateFormat fullTime = new SimpleDateFormat(
				FormatterUtil.getDateFormat() + " "
						+ FormatterUtil.getTimeFormat());
		// Unlike the branch and quota grids, the cut-off and disbursement grids are read without a
		// null check on getRows().
		List<Row> cutOffRows = gridCutOffRedemption.getRows().getChildren();
		List<CutOff> listCutOffs = new ArrayList<CutOff>();
		CutOff cutOff = null;
		for (Row row : cutOffRows) {
			cutOff = new CutOff();
			// Cut-off row layout: cell 1 is an Hbox with the id, type and date labels. Cells 2 to
			// 5 hold the date-to, hour, hour-to and value date labels.
			Hbox hbox = (Hbox) row.getChildren().get(1);
			Label lblCutOffId = (Label) hbox.getChildren().get(0);
			Label lblCutOffType = (Label) hbox.getChildren().get(1);
			Label lblDate = (Label) hbox.getChildren().get(2);
			Label lblDateTo = (Label) row.getChildren().get(2);
			Label lblHour = (Label) row.getChildren().get(3);
			Label lblHourTo = (Label) row.getChildren().get(4);
			Label lblValueDate = (Label) row.getChildren().get(5);

			// The id must be a UUID string and the type short integer text. Neither failure is
			// caught here.
			cutOff.setCutOffId(UUID.fromString(lblCutOffId.getValue()));
			cutOff.setCutOffType(new Short(lblCutOffType.getValue()));
			// A parse failure is only printed, and the cut-off is still added. Fields after the
			// failing parse stay unset. For example, an unreadable value date leaves the date-to
			// and time-to empty while the date and time are kept.
			try {
				cutOff.setCutOffDate(sdf.parse(lblDate.getValue()));
				cutOff.setCutOffTime(fullTime.parse(lblDate.getValue() + " "
						+ lblHour.getValue()));
				cutOff.setValueDate(sdf.parse(lblValueDate.getValue()));
				cutOff.setCutOffDateTo(sdf.parse(lblDateTo.getValue()));
				cutOff.setCutOffTimeTo(fullTime.parse(lblDateTo.getValue()
						+ " " + lblHourTo.getValue()));
			} catch (ParseException e) {
				e.printStackTrace();
			}

			listCutOffs.add(cutOff);
		}

		args.put("listCutOffs", listCutOffs);

		List<Row> disRows = gridDisbursement.getRows().getChildren();
		List<CutOff> listDis = new ArrayList<CutOff>();
		CutOff cutOffDis = null;
		for (Row row : disRows) {
			cutOffDis = new CutOff();
			// Disbursement rows share cells 0 and 1 with cut-off rows. Cells 2 and 3 hold the hour
			// and value date, and there are no "to" fields.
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
				cutOffDis.setCutOffTime(fullTime.parse(lblDate.getValue() + " "
						+ lblHour.getValue()));
				cutOffDis.setValueDate(sdf.parse(lblValueDate.getValue()));
			} catch (ParseException e) {
				e.printStackTrace();
			}

			listDis.add(cutOffDis);
		}

		args.put("listDisbursement", listDis);

		// Each quota list stays empty when its grid has no rows component.
		List<ProductQuota> listBranchQuota = new ArrayList<ProductQuota>();
		if (gridBranchQuota.getRows() != null) {
			listBranchQuota = getQuotaArgs(gridBranchQuota);
		}
		args.put("listBranchQuota", listBranchQuota);

		List<ProductQuota> listAreaQuota = new ArrayList<ProductQuota>();
		if (gridAreaQuota.getRows() != null) {
			listAreaQuota = getQuotaArgs(gridAreaQuota);
		}
		args.put("listAreaQuota", listAreaQuota);

		List<ProductQuota> listRegionQuota = new ArrayList<ProductQuota>();
		if (gridRegionQuota.getRows() != null) {
			listRegionQuota = getQuotaArgs(gridRegionQuota);
		}
		args.put("listRegionQuota", listRegionQuota);

		args.put("nationQuota", nationQuota);

		// The map holds this field's list object itself, so later changes to the list are visible
		// to the map's readers.
		args.put("cashAccountList", cashAccountModelList);

		List<Row> feeRows = gridFeeStructure.getRows().getChildren();
		List<FeeStructure> listFeeStructure = new ArrayList<FeeStructure>();
		FeeStructure feeStructure = null;
		for (Row row : feeRows) {
			feeStructure = new FeeStructure();
			// Fee row layout: cell 0 is an Hbox of fourteen labels in the order read below, and
			// cell 1 is the effective date label. The builder of those rows must keep this order.
			Hbox hbox = (Hbox) row.getChildren().get(0);
			Label lblFeeStructureId = (Label) hbox.getChildren().get(0);
			Label lblFeeStructureName = (Label) hbox.getChildren().get(1);
			Label lblFrontEndLoadFee = (Label) hbox.getChildren().get(2);
			Label lblmanagementFee = (Label) hbox.getChildren().get(3);
			Label lblcalculationType = (Label) hbox.getChildren().get(4);
			Label lbltrailingFeeMthd = (Label) hbox.getChildren().get(5);
			Label lblfeeSharingCalcMthd = (Label) hbox.getChildren().get(6);
			Label lblFeeTiers = (Label) hbox.getChildren().get(7);
			Label lblRedemptionFeeChargeFrom = (Label) hbox.getChildren().get(
					8);
			Label lblYearBasis = (Label) hbox.getChildren().get(9);
			Label lblNavDate = (Label) hbox.getChildren().get(10);
			Label lblDateRange = (Label) hbox.getChildren().get(11);
			Label lblOsUnitBalanceDate = (Label) hbox.getChildren().get(12);
			Label lblOsHolidayDate = (Label) hbox.getChildren().get(13);

			Label lblEfectiveDate = (Label) row.getChildren().get(1);

			// The id must be a UUID string. The front-end load and management fee labels must hold
			// decimal text, and the calculation type, trailing method, sharing method and
			// redemption charge labels must hold short integer text. None of these parses is
			// caught.
			feeStructure.setFeeStructureId(UUID.fromString(lblFeeStructureId
					.getValue()));
			feeStructure
					.setFeeStructureName(lblFeeStructureName.getValue());
			feeStructure.setFrontEndLoadFee(new BigDecimal(lblFrontEndLoadFee
					.getValue()));
			feeStructure.setManagementFee(new BigDecimal(lblmanagementFee
					.getValue()));
			feeStructure.setCalculationType(new Short(lblcalculationType
					.getValue()));
			feeStructure.setTrailingFeeMthd(new Short(lbltrailingFeeMthd
					.getValue()));
			feeStructure.setFeeSharingCalcMthd(new Short(lblfeeSharingCalcMthd
					.getValue()));
			feeStructure.setRedemptionFeeChargeFrom(new Short(lblRedemptionFeeChargeFrom.getValue()));
			feeStructure.setYearBasis(lblYearBasis
					.getValue());
			// NAV date, outstanding unit balance date and holiday date are optional. Null or empty
			// text gives null, and any other text must be an integer.
			feeStructure.setNavDate((lblNavDate.getValue() != null && !lblNavDate.getValue().isEmpty() ? Integer
					.parseInt(lblNavDate.getValue())
					: null));
			feeStructure.setDateRange(lblDateRange.getValue());
			feeStructure
					.setOsUnitBalanceDate((lblOsUnitBalanceDate.getValue() != null && !lblOsUnitBalanceDate
							.getValue().isEmpty() ? Integer
							.parseInt(lblOsUnitBalanceDate.getValue()) : null));
			feeStructure
					.setOsHolidayDate((lblOsHolidayDate.getValue() != null && !lblOsHolidayDate
							.getValue().isEmpty() ? Integer
							.parseInt(lblOsHolidayDate.getValue()) : null));
			// An unreadable effective date is only printed. The fee structure is still added
			// without that date.
			try {
				feeStructure.setEffectiveDate(sdf.parse(lblEfectiveDate
						.getValue()));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// Fee tiers come from an attribute stored on the label, not from its text. A label
			// without the attribute gives null.
			feeStructure.setFeeTiers((List) lblFeeTiers
					.getAttribute("feeTiers"));
			listFeeStructure.add(feeStructure);
		}
		args.put("listFeeStructure", listFeeStructure);

		// The map also carries the parent's confirm composer, so the confirmation side can reach
		// it.
		args.put("composer", parent.getConfirmEditComposer());
		return args;
	}

}
