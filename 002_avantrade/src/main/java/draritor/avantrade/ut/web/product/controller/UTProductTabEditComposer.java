package draritor.avantrade.ut.web.product.controller;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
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
import org.zkoss.zul.Row;
import org.zkoss.zul.Tab;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * Controller that edits the tabs of a unit trust product.
 */
public class UTProductTabEditComposer extends CommonComposer implements UTProductSearchBranchComposerCallerInterface,
		UTSearchScheduleSetupPopupCallerInterface, UTCutOffPopupEditCallerInterface, UTDisbursementEditCallerInterface,
		UTProductFeeStructurePopupCallerInterface, UTProductEditFeeStructurePopupCallerInterface,
		UTSearchQuotaManagementPopupCallerInterface,UTRegionQuotaEditCallerInterface,UTAreaQuotaEditCallerInterface,
		UTBranchQuotaEditCallerInterface,UTProductAddCashAccountInterface,UTProductEditCashAccountInterface {


	/**
	 * Changing this value makes previously serialized instances of this composer unreadable.
	 */
	private static final long serialVersionUID = -9044673309466359426L;
	
	private Window winUTProductTabEdit;
	private AbstractMainWindowSearch parent;
	/**
	 * Like any int field these start at 0, which is also a valid first position, so on their own
	 * they cannot mark "nothing selected".
	 */
	private int indexCutOff;
	private int indexDis;
	private int indexBranch;
	private int indexRegionQuota;
	private int indexAreaQuota;
	private int indexBranchQuota;
	/**
	 * Explicitly 0, the same as the int default.
	 */
	private int prodCatStat = 0;
	
	/**
	 * Public and of this class's own type, so other components in the program can reach it
	 * directly.
	 */
	public UTProductTabEditComposer mainWin;
	
	private Textbox txtProductId;			//Product ID
	private Textbox txtProductCode;						//Product Code
	private Textbox txtProductName;						//Product Name
	private Listbox cmbInvestmentManager;				//Investment Manager
	private Radiogroup rgrClassification;					//Classification
	private Listbox cmbCurrency;						//Currency
	private Listbox cmbCustodyBank;					//Custody Bank
	private Textbox txtIsinCode;						//ISIN Code
	private Textbox txtBloombergCode;					//Bloomberg Code
	private Listbox cmbUnitTrustCategory;				//Unit Trust Category
	private Textbox txtIssuerProductCode;				//Issuer Produk Code
	private Textbox txtSecuritiesCommisionCode;						//Security Commision Code
	private Textbox txtExternalCode;					//External Code
	private Radiogroup rgrInvestmentCategory;				//Investment Category
	private Listbox cmbSettlementPeriod;				//Settlement Period
	private Listbox cmbDividendReinvest;				//Dividend Reinvest
	private DateboxRefined dteLaunchDate;							//Launch Date
	private Listbox cmbRiskProfile;					//Risk Profile
	private Radiogroup rgrTaxApplied;						//Tax Application
	private Decimalbox txtTaxRate;							//Tax Rate
	private Radiogroup rgrStandingInstruction;			//Standing Instruction
	private Radiogroup rgrActive;							//Active
	private Radiogroup rgrCbestInterface;					//CBest Interface
	private Radiogroup rgrTradingNAV;					//Trading NAV
	private Listbox cmbProductCategory;				//Product Category
	private Listbox cmbProductType;					//Product Type
	private Hbox hbCustomerSegment;						//Customer Segment
	private Checkbox chkCustomerSegment;						//Customer Segment
	private Radiogroup rgrDSC;						//DSC
	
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
	private Label errProductTypeEmpty;
	private Label errTaxRateEmpty;
	private Label errCustomerSegmentEmpty;
	
	private Label errCbestInterface;
	
	private Label errIssuerProdCodeEmpty;
	private Label errIssuerProdCodeCharOnly;
	
	//PRODUCT SETUP TAB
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
	private Label fixedNAVValueAsterix;
	private Radiogroup rgrRetryFlag;
	private Decimalbox dcbMaxRetry;
	private Label maxRetryAsterix;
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
	
	//PRODUCT SETUP VALIDATION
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
	private Label errMaxRedUnitEmpty;
	private Label errMaxRedAmountEmpty;
	private Label errMinSwitchingUnitEmpty;
	private Label errMinSwitchingAmountEmpty;
	private Label errMaxSwitchingUnitEmpty;
	private Label errMaxSwitchingAmountEmpty;
	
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
	
	//OFFERING PERIOD TAB
	private Label errStartOfferingPeriodEmpty;
	private Label errEndOfferingPeriodEmpty;
	private Label errIssueDateEmpty;
	private Label errMaturyDateEmpty;
	private Label errEndOfferingPeriodInvalid;
	private Label errIssueDateInvalid;
	private Label errMaturityDateInvalid;
	
	//CONTINUE PRODUCT SETUP VALIDATION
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
	private Label errTransactionAllowEmpty;
	private Label errDailyAumSubsEmpty;
	private Label errMaxRetryEmpty;
	private Label errMaxRetryInvalid;
	private Label errMaxSubsAmtInvalid;
	private Label errMaxRspSubsAmtInvalid;
	private Label errMaxSubsTopupInvalid;
	private Label errMaxRedUnitInvalid;
	private Label errMaxRedAmountInvalid;
	private Label errMaxSwitchingUnitInvalid;
	private Label errMaxSwitchingAmountInvalid;
	
	//FORMAT VALIDATION (LESS THAN 0)
	private Label errEmployeeMinimumSubscriptionAmountNoNegative;
	private Label errMinSubsAmtNoNegative;
	private Label errMinRspSubsAmtNoNegative;
	private Label errMaxSubsAmtNoNegative;
	private Label errMaxRspSubsAmtNoNegative;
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
	
	//VALIDATION COOLING OFF PERIOD, MIN BALANCE AFTER REDEMPTION, MIN BALANCE AFTER SWITCHING
	private Label errCoolingOffPeriodEmpty;
	private Label errMinBalAftRedUnitEmpty;
	private Label errMinBalAftRedUnitMax;
	private Label errMinBalAftRedUnitNoNegative;
	private Label errMinBalanceAfterSwitchingUnitEmpty;
	private Label errMinBalanceAfterSwitchingUnitMax;
	private Label errMinBalanceAfterSwitchingUnitNoNegative;
	
	//CASH ACCOUNT TAB
	private Div divCashAccount;
	private Grid gridCashAccount;
	private Div divSettlement;
	/**
	 * Boxed Short, so it starts as null rather than 0. Unboxing it before it has been assigned
	 * throws NullPointerException.
	 */
	private Short appType;
	private Label errCashAccountEmpty;
	private Label errOneCashAccountMustSameCustody;
	private int indexSetTable;
	
	/**
	 * Created empty up front, so it is never null. The other ListModelList fields here start as
	 * null until assigned.
	 */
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
	
	//SETTLEMENT TAB
	private Listbox cmbPricingRounding;
	private Listbox cmbPricingDecimal;
	private Listbox cmbUnitsRounding;
	private Listbox cmbUnitsDecimal;
	private Listbox cmbAmountRounding;
	private Listbox cmbAmountDecimal;
	
	//NAV TOLERANCE CHECK
	private Decimalbox dcbNavToleranceCheck;
	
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
	
	//VALIDATION NAV TOLERANCE CHECK
	private Label errNavToleranceEmpty;
	private Label errNavToleranceExceedsMaxValue;
	
	private Grid gridFeeStructure;
	private ListModelList modelListFeeStructure;
	private int indexFeeStructure;
	
	private Grid gridFeeTier;
	private ListModelList modelListFeeTier;
	
	private Grid gridBranch;
	private ListModelList modelListBranch;
	
	private Label errEmptyFeeStructure;
	private Label errFeeStructureAlreadyUsed;
	private Label errIncompleteFeeStructure;
	
	private Listbox cmbDelimiter;
	private Listbox cmbInstitutionFlag;
	private Listbox cmbHasHeader;
	private Textbox txtExtension;
	
	private Label errDelimiterEmpty;
	private Label errInstitutionFlagEmpty;
	private Label errHasHeaderEmpty;
	private Label errExtensionEmpty;
	
	private Label mandatoryStartOffering;
	private Label mandataroyEndOffering;
	private Label mandatoryIssueDate;
	private Label mandatoryMaturyDate;
	
	private Label flagTaxRate;
	private Label flagMinimumRspSubscriptionAmount;
	private Label flagMaximumRspSubscriptionAmount;
	
	//SCHEDULE SETUP TAB
	private Div divScheduleSetup;
	private TimeboxRefined dbDailyCutOffTime;
	private Grid gridCutOffRedemption;
	private ListModelList modelListCutOffRed;
	private Grid gridDisbursement;
	private ListModelList modelListDisbursement;
	
	private Label errDailyCutOffTime;
	private Label errCommonError;
	private Label errDeleteCutOff;
	
	/**
	 * SimpleDateFormat is not thread-safe. Each composer gets its own instance, and the pattern is
	 * taken from FormatterUtil when the composer is created.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
	/**
	 * 24-hour hours and minutes, so half past three in the afternoon formats as 15:30 and seconds
	 * are dropped.
	 */
	private SimpleDateFormat time = new SimpleDateFormat("HH:mm");
	
	private Tab tabQuotaManagement;
	private Div divQuotaManagement;
	/**
	 * Null until assigned.
	 */
	private ProductQuota nationQuota;
	/**
	 * Null until assigned, separate from nationQuota so the two can hold different objects.
	 */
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
	
	private Div divBranch;
	private Div divFeeSturcture;
	private Row rowProductCategory;
	
	/**
	 * Logger named after this class, so its output can be filtered by that name.
	 */
	private static final Logger log = LogManager.getLogger(UTProductTabEditComposer.class);
	
	/* NOMINAL SEPARATOR */
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	
	/* DECIMAL PERCENT */
	private static final String DECIMAL_PERCENT_FORMAT_PROPERTIES = "format.decimal.percent";
	
	/* NOMINAL SEPARATOR FOR 10 FRACTION DIGIT */
	private static final String NOMINAL_SEPARATOR_PROPERTIES = "format.decimal.int";
	
	/**
	 * Static and shared by every instance of this composer. DecimalFormat is not synchronized, so
	 * concurrent use from several sessions can garble output. The pattern is read from the
	 * resource once, at class load, and a pattern DecimalFormat rejects makes the class fail to
	 * initialize.
	 */
	private static final NumberFormat nominal = new DecimalFormat(ResourceHelper.getUtResource(NOMINAL_FORMAT_PROPERTIES));
	
	/**
	 * Shared and loaded the same way as the nominal format, with the same unsynchronized
	 * DecimalFormat and the same failure at class initialization on a bad pattern.
	 */
	private static final NumberFormat nominalSeparator = new DecimalFormat(ResourceHelper.getUtResource(NOMINAL_SEPARATOR_PROPERTIES));
	
	//MAX AMOUNT 20 DIGIT 10 FRACTION DIGIT
	private static final BigDecimal MAX_AMOUNT_UNIT = new BigDecimal("99999999999999999999.9999999999");
	
	/**
	 * Read from a property at class load, unlike the literal limits around it. If the property is
	 * not a plain decimal string, the BigDecimal constructor throws and the whole class becomes
	 * unusable.
	 */
	private static final BigDecimal MAX_AMOUNT_YEARLY = new BigDecimal(ResourceHelper.getUtResource("product.setup.max.yearly"));
	
	/**
	 * Same ceiling as MAX_AMOUNT_UNIT: 20 integer digits and 10 fraction digits. So
	 * 99999999999999999999.9999999999 is allowed and anything one ten-billionth higher is over.
	 */
	private static final BigDecimal MAX_NAV = new BigDecimal("99999999999999999999.9999999999");
	
	/**
	 * Five-digit ceiling: 99999 is the largest accepted value and 100000 exceeds it.
	 */
	private static final BigDecimal MAX_INVESTOR = new BigDecimal("99999");
	
	//MAX DECIMALBOX FOR NAV TOLERANCE CHECK
	private static final BigDecimal MAX_NAV_TOLERANCE_CHECK = new BigDecimal("1000.0000000000");
	
	/**
	 * Package-private and null until assigned.
	 */
	Product product;
	
	/**
	 * Defaults to 0 until set.
	 */
	private int dividenReinvestSelected;
	/**
	 * Starts as an empty list, not null, and is package-private, so classes in the same package
	 * can read or replace it.
	 */
	List<FeeStructure> feeStructureTemp = new ArrayList<FeeStructure>();
	/**
	 * The body is empty, so all setup is done by the field initializers above. They run before
	 * this body, which means the date pattern lookup happens as each composer is constructed.
	 */
	public UTProductTabEditComposer() throws Exception {}
	
}
