package draritor.avantrade.ut.web.product.controller;

import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.common.util.TimeboxRefined;
import draritor.avantrade.ut.model.domain.FeeStructure;
import draritor.avantrade.ut.model.domain.ProductQuota;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Hbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Tab;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * Composer of the product tab used to create a unit trust product. It holds
 * the UI controls and shared state of the product setup screens.
 */
public class UTProductTabCreateComposer extends CommonComposer implements UTProductSearchBranchComposerCallerInterface, UTSearchScheduleSetupPopupCallerInterface, UTCutOffPopupEditCallerInterface, UTDisbursementEditCallerInterface, UTProductFeeStructurePopupCallerInterface, UTProductEditFeeStructurePopupCallerInterface, 
													UTSearchQuotaManagementPopupCallerInterface, UTRegionQuotaEditCallerInterface, UTAreaQuotaEditCallerInterface, UTBranchQuotaEditCallerInterface , UTProductAddCashAccountInterface, UTProductEditCashAccountInterface
{
	/**
	 * This value fixes the serialized form of the composer. Changing it stops earlier serialized
	 * instances from being read back.
	 */
	private static final long serialVersionUID = -2415182489996175425L;
	private Window winUTProductTabCreate;
	private AbstractMainWindowCreate parent;
	private int indexCutOff;
	private int indexDis;
	private int indexBranch;
	private int indexRegionQuota;
	private int indexAreaQuota;
	private int indexBranchQuota;
	
	/**
	 * This is a public reference of the composer's own type, and it is null until assigned.
	 */
	public UTProductTabCreateComposer mainWin;
	
	//main page component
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
	private Checkbox chkCustomerSegment;
	private Radiogroup rgrDSC;
	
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
	private Label errTaxRateEmpty;
	private Label errProductTypeEmpty;
	private Label errCustomerSegmentEmpty;
	private Label errCbestInterface;
	private Label errIssuerProdCodeEmpty;
	private Label errIssuerProdCodeCharOnly;
	
	
	//1st Popup Tab Component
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
	private Label fixedNAVValueAsterix;
	private Radiogroup rgrRetryFlag;
	private Decimalbox dcbMaxRetry;
	private Label maxRetryAsterix;
	private Decimalbox dcbCoolingOffPeriod;
	private Radiogroup rgrCoolingOffPrice;
	private Radiogroup rgrRefundSubsFee;
	private Radiogroup rgrRefundTaxFee;
	private Decimalbox dcbMinimumBalanceAfterRedemptionUnit;
	private Decimalbox dcbMinimumBalanceAfterSwitchingUnit;
	private Decimalbox dcbMinimumRspSubscriptionAmount;
	private Decimalbox dcbMaximumRspSubscriptionAmount;
	private Radiogroup rgrAllowMinimumSwitchingin;
	
	//Warning Popup Tab Component
	private Label errOfferingPeriodEmpty;
	private Label errMinSubsAmtEmpty;
	private Label errMaxSubsAmtEmpty;
	private Label errMinInvestorEmpty;
	private Label errMaxInvestorEmpty;
	private Label errInitialNAVEmpty;
	private Label errPricingTypeEmpty;
	private Label errDailyAumSubsEmpty;
	private Label errTransactionAllowEmpty;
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
	private Label errMinSwitchingUnitEmpty;
	private Label errMinSwitchingAmountEmpty;
	private Label errMaxSwitchingUnitEmpty;
	private Label errMaxSwitchingAmountEmpty;
	private Label errCoolingOffPeriodEmpty;
	private Label errEmployeeMinimumSubscriptionAmountMax;
	private Label errMinSubsTopupMax;
	private Label errMaxSubsTopupMax;
	private Label errMinRedUnitMax;
	private Label errMinRedAmountMax;
	private Label errMaxRedUnitMax;
	private Label errMaxRedAmountMax;
	private Label errMinSwitchingUnitMax;
	private Label errMinSwitchingAmountMax;
	private Label errMaxSwitchingUnitMax;
	private Label errMaxSwitchingAmountMax;
	private Label errStartOfferingPeriodEmpty;
	private Label errEndOfferingPeriodEmpty;
	private Label errIssueDateEmpty;
	private Label errMaturyDateEmpty;
	private Label errEndOfferingPeriodInvalid;
	private Label errIssueDateInvalid;
	private Label errMaturityDateInvalid;
	private Label errMaxSwitchYearEmpty;
	private Label errMaxRedYearEmpty;
	private Label errMaxSubsYearEmpty;
	private Label errRedMaxLimitPercentageEmpty;
	private Label errQuotaAmountEmpty;
	private Label errQuotaUnitEmpty;
	private Label errMaximumUnitPercentageEmpty;
	private Label errMaximumUnitEmpty;
	private Label errFixNAvValueEmpty;
	private Label errMaxSwitchYearMax;
	private Label errMaxRedYearMax;
	private Label errMaxSubsYearMax;
	private Label errRedMaxLimitPercentageMax;
	private Label errQuotaAmountMax;
	private Label errQuotaUnitMax;
	/**
	 * The Exceeded labels are separate from the Max labels for the same quota fields, so one field
	 * can report two different limit failures.
	 */
	private Label errQuotaAmountExceeded;
	private Label errQuotaUnitExceeded;
	private Label errMaximumUnitPercentageMax;
	private Label errMaximumUnitMax;
	private Label errFixNAvValueMax;
	private Label errTaxRateMax;
	
	/**
	 * Each validated field can have several error labels, one per check. The suffix names the
	 * check: Empty, Max, NoNegative or Invalid.
	 */
	private Label errMaxRetryEmpty;
	private Label errMaxRetryInvalid;
	private Label errMaxSubsAmtInvalid;
	private Label errMaxSubsTopupInvalid;
	private Label errMaxRedUnitInvalid;
	private Label errMaxRedAmountInvalid;
	private Label errMaxSwitchingUnitInvalid;
	private Label errMaxSwitchingAmountInvalid;
	
	private Label errEmployeeMinimumSubscriptionAmountNoNegative;
	private Label errMinSubsAmtNoNegative;
	private Label errMaxSubsAmtNoNegative;
	private Label errMinSubsTopupNoNegative;
	private Label errMaxSubsTopupNoNegative;
	private Label errMinRedUnitNoNegative;
	private Label errMinRedAmountNoNegative;
	private Label errMaxRedUnitNoNegative;
	private Label errMaxRedAmountNoNegative;
	private Label errMinSwitchingUnitNoNegative;
	private Label errMinSwitchingAmountNoNegative;
	private Label errMaxSwitchingUnitNoNegative;
	private Label errMaxSwitchingAmountNoNegative;
	private Label errMinInvestorNoNegative;
	private Label errMaxInvestorNoNegative;
	private Label errInitialNAVNoNegative;
	private Label errFixNAvValueNoNegative;
	private Label errMaximumUnitNoNegative;
	private Label errMaximumUnitPercentageNoNegative;
	private Label errQuotaUnitNoNegative;
	private Label errQuotaAmountNoNegative;
	private Label errRedMaxLimitPercentageNoNegative;
	private Label errMaxSwitchYearNoNegative;
	private Label errMaxRedYearNoNegative;
	private Label errMaxSubsYearNoNegative;
	private Label errMaxRetryNoNegative;
	private Label errMinBalAftRedUnitEmpty;
	private Label errMinBalAftRedUnitMax;
	private Label errMinBalAftRedUnitNoNegative;
	private Label errMinBalanceAfterSwitchingUnitEmpty;
	private Label errMinBalanceAfterSwitchingUnitMax;
	private Label errMinBalanceAfterSwitchingUnitNoNegative;
	private Label errMinRspSubsAmtEmpty;
	private Label errMaxRspSubsAmtEmpty;
	private Label errMinRspSubsAmtMax;
	private Label errMinRspSubsAmtNoNegative;
	private Label errMaxRspSubsAmtMax;
	private Label errMaxRspSubsAmtInvalid;
	private Label errMaxRspSubsAmtNoNegative;
	
	//2nd Popup Tab Component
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
	private Listbox cmbUnitsRounding;
	private Listbox cmbUnitsDecimal;
	private Listbox cmbAmountRounding;
	private Listbox cmbAmountDecimal;
	
	private Decimalbox dcbNavToleranceCheck;
	private Div divCashAccount;
	private Grid gridCashAccount;
	private Div divSettlement;
	/**
	 * This is a boxed Short and is null until set, so unboxing it before assignment throws
	 * NullPointerException.
	 */
	private Short appType;
	
	//Warning Popup Tab Component
	private Label errCashAccountEmpty;
	private Label errOneCashAccountMustSameCustody;
	private int indexSetTable;
	/**
	 * This is the only grid model created with the composer. The other ListModelList fields, such
	 * as modelListFeeStructure, start as null.
	 */
	private ListModelList cashAccountModelList = new ListModelList();
	
	private Label errTempSavingAccountNameEmpty;
	private Label errFundCashAccountNameEmpty;
	private Label errSubsAccountNameEmpty;
	private Label errRedAccountNameEmpty;
	private Label errFeeAccountNameEmpty;
	
	private Label errTempSavingAccountNumberEmpty;
	private Label errFundCashAccountNumberEmpty;
	private Label errSubsAccountNumberEmpty;
	private Label errRedAccountNumberEmpty;
	private Label errFeeAccountNumberEmpty;
	
	private Label errPricingRoundingEmpty;
	private Label errPricingDecimalEmpty;
	private Label errUnitsRoundingEmpty;
	private Label errUnitsDecimalEmpty;
	private Label errAmountRoundingEmpty;
	private Label errAmountDecimalEmpty;
	private Label errNavToleranceEmpty;
	private Label errNavToleranceExceedsMaxValue;
	
	//fee structure
	private Grid gridFeeStructure;
	private ListModelList modelListFeeStructure;
	private int indexFeeStructure;
	
	//Branch Quota
	private Grid gridBranch;
	private ListModelList modelListBranch;
	
	//Warning Popup Tab Component
	private Label errEmptyFeeStructure;
	private Label errEffectiveDateNotSameIssuedDate;
	private Label errEffectiveDateNotSameStartOfferingPeriod;
	
	private Listbox cmbDelimiter;
	private Listbox cmbInstitutionFlag;
	private Listbox cmbHasHeader;
	private Textbox txtExtension;
	
	private Label errDelimiterEmpty;
	private Label errInstitutionFlagEmpty;
	private Label errHasHeaderEmpty;
	private Label errExtensionEmpty;
	private Div divScheduleSetup;
	private TimeboxRefined dbDailyCutOffTime;
	private Grid gridCutOffRedemption;
	private ListModelList modelListCutOffRed;
	
	private Grid gridDisbursement;
	private ListModelList modelListDisbursement;
	
	private Label mandatoryStartOffering;
	private Label mandataroyEndOffering;
	private Label mandatoryMaturyDate;
	
	private Label flagTaxRate;
	private Label flagMinimumRspSubscriptionAmount;
	private Label flagMaximumRspSubscriptionAmount;
	
	private Label errCommonError;
	private Label errDailyCutOffTime;
	
	private Row rowProductCategory;
	
	private Tab tabQuotaManagement;
	private Div divQuotaManagement;
	/**
	 * oldQuota and nationQuota are both null until assigned.
	 */
	private ProductQuota oldQuota;
	private ProductQuota nationQuota;
	
	private Grid gridRegionQuota;
	private ListModelList modelListRegionQuota;
	
	private Grid gridAreaQuota;
	private ListModelList modelListAreaQuota;
	
	private Grid gridBranchQuota;
	private ListModelList modelListBranchQuota;
	
	private Label errNationQuotaEmpty;
	private Label errRegionQuotaEmpty;
	private Label errAreaQuotaEmpty;
	private Label errDeletingRegion;
	private Label errDeletingArea;
	
	/**
	 * SimpleDateFormat keeps parsing state and is not thread-safe. These instances are
	 * per-composer and should not be made static or shared. The patterns are taken from
	 * FormatterUtil when the composer is created.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
	private SimpleDateFormat tdf = new SimpleDateFormat(FormatterUtil.getTimeFormat());
	
	private Div divBranch;
	private Div divFeeSturcture;
	/**
	 * This starts at 0 for every new composer.
	 */
	private int prodCatStat = 0;
	/**
	 * These lists are package-private and start empty. Each composer instance gets its own lists.
	 */
	List<ProductQuota> productQuotaTemp = new ArrayList<>();
	List<FeeStructure> feeStructureTemp = new ArrayList<>();

	private static final Logger log = LogManager.getLogger(UTProductTabCreateComposer.class);
	
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	private static final String DECIMAL_PERCENT_FORMAT_PROPERTIES = "format.decimal.percent";
	private static final String NOMINAL_SEPARATOR_PROPERTIES = "format.decimal.int";
	/**
	 * These patterns are read once when the class loads, and the formatter objects are shared by
	 * every instance. DecimalFormat rejects a malformed pattern with IllegalArgumentException,
	 * which also fails class initialization.
	 */
	private static final NumberFormat nominal = new DecimalFormat(ResourceHelper.getUtResource(NOMINAL_FORMAT_PROPERTIES));
	private static final NumberFormat nominalSeparator = new DecimalFormat(ResourceHelper.getUtResource(NOMINAL_SEPARATOR_PROPERTIES));
	/**
	 * This allows 20 integer digits and 10 decimal places, 30 digits in all. A value of 1E20 is
	 * over the limit, and 99999999999999999999.9999999999 itself is still within it.
	 */
	private static final BigDecimal MAX_AMOUNT_UNIT = new BigDecimal("99999999999999999999.9999999999");
	/**
	 * new BigDecimal throws NumberFormatException on a non-numeric string. If this property cannot
	 * be parsed, class initialization fails and the class cannot be used. The value is read once
	 * per class load, so editing the property has no effect on a class that is already loaded.
	 */
	private static final BigDecimal MAX_AMOUNT_YEARLY = new BigDecimal(ResourceHelper.getUtResource("product.setup.max.yearly"));
	/**
	 * This is the same 20-integer-digit, 10-decimal-place bound as MAX_AMOUNT_UNIT, applied to NAV
	 * values.
	 */
	private static final BigDecimal MAX_NAV = new BigDecimal("99999999999999999999.9999999999");
	/**
	 * This is a five-digit ceiling, so 99999 is allowed and 100000 is not.
	 */
	private static final BigDecimal MAX_INVESTOR = new BigDecimal("99999");
	/**
	 * The scale is 10, so BigDecimal.equals would treat this as different from new
	 * BigDecimal("1000"). Compare against it with compareTo.
	 */
	private static final BigDecimal MAX_NAV_TOLERANCE_CHECK = new BigDecimal("1000.0000000000");
	
	/**
	 * This starts false for every new composer.
	 */
	private boolean flagrsp = false;

	/**
	 * This does no setup of its own. Every control field stays null until something assigns it, so
	 * no field here should be read before that.
	 */
	public UTProductTabCreateComposer() throws Exception {}
}
