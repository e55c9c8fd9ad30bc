package draritor.avantrade.ut.web.product.controller;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.common.util.TimeboxRefined;
import draritor.avantrade.ut.model.domain.FeeStructure;
import draritor.avantrade.ut.model.domain.Product;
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
import org.zkoss.zul.Tab;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * Implements the caller interfaces of the branch search, schedule setup, cut-off, disbursement,
 * fee structure, quota and cash account popups, so each of those popups can report back to this
 * one composer instance.
 */
public class UTProductResubmitComposer extends CommonComposer implements UTProductSearchBranchComposerCallerInterface,
		UTSearchScheduleSetupPopupCallerInterface, UTCutOffPopupEditCallerInterface,
		UTDisbursementEditCallerInterface, UTProductFeeStructurePopupCallerInterface,
		UTProductEditFeeStructurePopupCallerInterface, UTSearchQuotaManagementPopupCallerInterface,
		UTRegionQuotaEditCallerInterface, UTAreaQuotaEditCallerInterface, UTBranchQuotaEditCallerInterface,
		UTProductEditCashAccountInterface, UTProductAddCashAccountInterface {

	/**
	 * Keep this value fixed. Changing it makes previously serialized instances of this composer
	 * fail to deserialize.
	 */
	private static final long serialVersionUID = -2829882208618839971L;

	private static final Logger logger = LogManager.getLogger(UTProductResubmitComposer.class);

	private Window winUTProductResubmit;

	private AbstractMainWindowRejected parent;

	/**
	 * The index fields below default to 0. Until one is assigned, it refers to the first row of
	 * its list.
	 */
	private int indexCutOff;

	private int indexDis;

	private int indexRegionQuota;

	private int indexAreaQuota;

	private int indexBranchQuota;

	private int indexBranch;

	public UTProductResubmitComposer mainWin;

	// Product Component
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
	private Listbox cmbProductCategory;
	private Listbox cmbProductType;
	private Hbox hbCustomerSegment;
	/**
	 * This is the only component field created here. The other component fields stay null until
	 * they are assigned.
	 */
	private Checkbox chkCustomerSegment = new Checkbox();

	private Div divCashAccount;
	private Grid gridCashAccount;
	private Div divSettlement;

	/**
	 * Boxed Short, so it is null until set; unboxing it before then throws a NullPointerException.
	 */
	private Short appType;

	private Label errCashAccountEmpty;
	private Label errOneCashAccountMustSameCustody;

	private int indexSetTable;

	/**
	 * Created eagerly, unlike modelListFeeStructure, modelListBranch and the cut-off, disbursement
	 * and quota model lists, which stay null until assigned.
	 */
	private ListModelList cashAccountModelList = new ListModelList();

	// Error Component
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
	private Label errWarnDividendReinvested;
	private Label errLaunchDateEmpty;
	private Label errRiskProfileEmpty;
	private Label errStandingInstrucstionEmpty;
	private Label errProductInformationEmpty;
	private Label errProductCategoryEmpty;
	private Label errDailyAumSubsEmpty;
	private Label errCbestInterface;
	private Label errIssuerProdCodeEmpty;
	private Label errIssuerProdCodeCharOnly;

	// Sales Component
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
	private Radiogroup rgrAllowMinimumSwitchingin;
	private Decimalbox dcbMinimumBalanceAfterRedemptionUnit;
	private Decimalbox dcbMinimumBalanceAfterSwitchingUnit;

	/**
	 * Error labels are grouped by the check that raises them: Empty for a missing value, Max for a
	 * value over its limit, Invalid and NoNegative for the remaining checks. A field can have one
	 * label in several groups.
	 */
	private Label errOfferingPeriodEmpty;
	private Label errMinSubsAmtEmpty;
	private Label errMaxSubsAmtEmpty;
	private Label errMinInvestorEmpty;
	private Label errMaxInvestorEmpty;
	private Label errInitialNAVEmpty;
	private Label errPricingTypeEmpty;
	private Label errTaxRateEmpty;

	/**
	 * These are the "over the limit" labels for the sales amounts, units and investor counts.
	 */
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
	private Label errMaxSwitchingUnitMax;
	private Label errMaxSwitchingAmountMax;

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

	private Label errEmployeeMinimumSubscriptionAmountEmpty;

	private Label errStartOfferingPeriodEmpty;
	private Label errEndOfferingPeriodEmpty;
	private Label errIssueDateEmpty;
	private Label errMaturyDateEmpty;

	private Label errEndOfferingPeriodInvalid;
	private Label errIssueDateInvalid;
	private Label errMaturityDateInvalid;

	private Label errMaxSwitchYearMax;
	private Label errMaxRedYearMax;
	private Label errMaxSubsYearMax;
	private Label errRedMaxLimitPercentageMax;
	private Label errQuotaAmountMax;
	private Label errQuotaUnitMax;
	private Label errMaximumUnitPercentageMax;
	private Label errMaximumUnitMax;
	private Label errFixNAvValueMax;
	private Label errTaxRateMax;

	private Label errMaxSwitchYearEmpty;
	private Label errMaxRedYearEmpty;
	private Label errMaxSubsYearEmpty;
	private Label errRedMaxLimitPercentageEmpty;
	private Label errQuotaAmountEmpty;
	private Label errQuotaUnitEmpty;
	private Label errQuotaAmountExceeded;
	private Label errQuotaUnitExceeded;
	private Label errMaximumUnitPercentageEmpty;
	private Label errMaximumUnitEmpty;
	private Label errFixNAvValueEmpty;

	private Label errCustomerSegmentEmpty;
	private Label errMaxRetryEmpty;

	/**
	 * These are the labels for the Invalid check, kept apart from the Empty and Max labels of the
	 * same fields.
	 */
	private Label errMaxRetryInvalid;
	private Label errMaxSubsAmtInvalid;
	private Label errMaxSubsTopupInvalid;
	private Label errMaxRedUnitInvalid;
	private Label errMaxRedAmountInvalid;
	private Label errMaxSwitchingUnitInvalid;
	private Label errMaxSwitchingAmountInvalid;

	/******************** VALIDATOR FOR NO NEGATIVE ********************/

	/* tab sales */
	private Label errEmployeeMinimumSubscriptionAmountNoNegative;
	private Label errMinSubsAmtNoNegative;
	private Label errMaxSubsAmtNoNegative;
	private Label errMinInvestorNoNegative;
	private Label errMaxInvestorNoNegative;
	private Label errInitialNAVNoNegative;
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
	private Label errFixNAvValueNoNegative;
	private Label errMaximumUnitPercentageNoNegative;
	private Label errMaximumUnitNoNegative;
	private Label errQuotaAmountNoNegative;
	private Label errQuotaUnitNoNegative;
	private Label errMaxSwitchYearNoNegative;
	private Label errMaxRedYearNoNegative;
	private Label errMaxSubsYearNoNegative;
	private Label errRedMaxLimitPercentageNoNegative;
	private Label errMaxRetryNoNegative;

	/* tab operation */
	private Label errCoolingOffPeriodEmpty;
	private Label errMinBalAftRedUnitEmpty;
	private Label errMinBalAftRedUnitMax;
	private Label errMinBalAftRedUnitNoNegative;
	private Label errMinBalanceAfterSwitchingUnitEmpty;
	private Label errMinBalanceAfterSwitchingUnitMax;
	private Label errMinBalanceAfterSwitchingUnitNoNegative;
	/******************** END ********************/

	/* End Error Component */

	// Operational Component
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

	private Label errTempSavingAccountNameEmpty;
	private Label errTempSavingAccountNumberEmpty;
	private Label errFundCashAccountNameEmpty;
	private Label errFundCashAccountNumberEmpty;
	private Label errPricingRoundingEmpty;
	private Label errPricingDecimalEmpty;
	private Label errUnitsRoundingEmpty;
	private Label errUnitsDecimalEmpty;
	private Label errAmountRoundingEmpty;
	private Label errAmountDecimalEmpty;
	private Label errNavToleranceEmpty;
	private Label errTransactionAllowEmpty;

	// Browse Component
	private Grid gridFeeStructure;
	private ListModelList modelListFeeStructure;

	/**
	 * Like the other index fields, this defaults to 0 and refers to the first fee structure row
	 * until assigned.
	 */
	private int indexFeeStructure;

	private Grid gridBranch;
	private ListModelList modelListBranch;

	private Label errEmptyFeeStructure;
	private Label errFeeStructureAlreadyUsed;

	/**
	 * Separate labels for a fee structure effective date that differs from the issue date and from
	 * the start of the offering period.
	 */
	private Label errEffectiveDateNotSameIssuedDate;
	private Label errEffectiveDateNotSameStartOfferingPeriod;

	// PAY SCHEDULE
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

	private Label errDailyCutOffTime;
	private Label errCommonError;
	private Label errDeleteCutOff;

	// Quota Management
	private Tab tabQuotaManagement;

	private Div divQuotaManagement;

	/**
	 * Two quota objects are held side by side, nationQuota and oldQuota.
	 */
	private ProductQuota nationQuota;
	private ProductQuota oldQuota;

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
	 * Each composer instance gets its own formatters, with patterns taken from FormatterUtil when
	 * the instance is created.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
	private SimpleDateFormat time = new SimpleDateFormat(FormatterUtil.getTimeFormat());

	private static final String AVM_DATA = "AVMData";

	// Untuk Edit Fee Structure
	List<FeeStructure> feeStructureTemp = new ArrayList<>();

	private Div divBranch;
	private Div divFeeSturcture;

	/**
	 * Resource keys for the decimal patterns; the values live in the UT resource, not here.
	 */
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";

	private static final String DECIMAL_PERCENT_FORMAT_PROPERTIES = "format.decimal.percent";
	private static final String NOMINAL_SEPARATOR_PROPERTIES = "format.decimal.int";

	/**
	 * Both patterns are read from the UT resource once per class load and shared by every
	 * instance. A changed resource value only takes effect after the class is reloaded.
	 */
	private static final NumberFormat nominal = new DecimalFormat(ResourceHelper.getUtResource(NOMINAL_FORMAT_PROPERTIES));
	private static final NumberFormat nominalSeparator = new DecimalFormat(
			ResourceHelper.getUtResource(NOMINAL_SEPARATOR_PROPERTIES));

	/**
	 * Both limits allow 20 integer digits and 10 decimal places (precision 30, scale 10). They are
	 * built from a string so the value and scale stay exact, with no rounding through double.
	 */
	private static final BigDecimal MAX_AMOUNT_UNIT = new BigDecimal("99999999999999999999.9999999999");
	/**
	 * Read from the UT resource once, when the class loads. A value that is not a valid decimal
	 * string makes the BigDecimal constructor throw, and the class then fails to initialize.
	 */
	private static final BigDecimal MAX_AMOUNT_YEARLY = new BigDecimal(ResourceHelper.getUtResource("product.setup.max.yearly"));
	private static final BigDecimal MAX_NAV = new BigDecimal("99999999999999999999.9999999999");
	/**
	 * Five digits, so the largest accepted value is 99999.
	 */
	private static final BigDecimal MAX_INVESTOR = new BigDecimal("99999");

	// load id product
	private Product product = null;

	/**
	 * An int, so it starts at 0 until a selection is stored.
	 */
	private int dividendReinvestSelected;

}
