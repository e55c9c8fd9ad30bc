/*
 * Runs the ZK edit window for one unit trust product and carries the product's data from its
 * reference lists to the confirmation page. doAfterCompose loads the product through the product
 * engine and fills every dropdown, radio group and grid from lookups, enums, system parameters and
 * the caller's argument map. The branch, cut-off, disbursement, region/area/branch quota, fee
 * structure and cash account grids are backed by ListModelList fields. Popup windows change those
 * lists through the caller-interface callbacks, most of which reset a row counter before
 * re-setting the model so the renderers number rows from one again. Quota callbacks also keep the
 * used totals of the parent level (nation, region, area) in step. On submit, doValidate checks
 * every field and toggles error labels, and only when all pass does getArg read the components and
 * hidden row labels back into a map for the confirmation page.
 */
package draritor.avantrade.ut.web.product.controller;
import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.common.util.Search;
import draritor.avantrade.common.util.TimeboxRefined;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.constant.ProcessName;
import draritor.avantrade.foundation.model.constant.QuestionnaireCategory;
import draritor.avantrade.foundation.model.constant.Rounding;
import draritor.avantrade.foundation.model.constant.SecurityType;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.CompanyProfile;
import draritor.avantrade.foundation.model.domain.Currency;
import draritor.avantrade.foundation.model.domain.Custodian;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.ProductType;
import draritor.avantrade.foundation.model.domain.Score;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.BranchEngine;
import draritor.avantrade.foundation.model.engine.CompanyProfileEngine;
import draritor.avantrade.foundation.model.engine.LookupEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.ut.model.constant.CoolingOfPriceType;
import draritor.avantrade.ut.model.constant.CutOffType;
import draritor.avantrade.ut.model.constant.DividendOption;
import draritor.avantrade.ut.model.constant.PricingType;
import draritor.avantrade.ut.model.domain.CashAccount;
import draritor.avantrade.ut.model.domain.CutOff;
import draritor.avantrade.ut.model.domain.DistributionBranch;
import draritor.avantrade.ut.model.domain.FeeStructure;
import draritor.avantrade.ut.model.domain.FeeTier;
import draritor.avantrade.ut.model.domain.InvestmentManager;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.ProductQuota;
import draritor.avantrade.ut.model.engine.ProductEngine;
import draritor.avantrade.ut.model.engine.TransactionEngine;
import draritor.entity.api.manager.DomainManager;
import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.DefaultDesktop;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.apache.commons.lang.SerializationUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Hbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Space;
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


	private static final long serialVersionUID = -9044673309466359426L;
	
	/**
	 * The window this composer is attached to; doAfterCompose casts its parent to
	 * AbstractMainWindowSearch, and it is the owner window passed to navigateTo and the popup
	 * helpers.
	 */
	private Window winUTProductTabEdit;
	/**
	 * Search window that owns this edit window; it receives the edit window in doAfterCompose, is
	 * the target of the back button and supplies the confirm composer that getArg puts in its map.
	 */
	private AbstractMainWindowSearch parent;
	/**
	 * Running row number for the cut-off redemption grid: the renderer increments it once per row.
	 * Every change to modelListCutOffRed sets it back to 0 before the model is re-set, so the
	 * re-render numbers rows 1..n again and the edit links find the right list index.
	 */
	private int indexCutOff;
	/**
	 * Running row number for the disbursement grid, used the same way as indexCutOff: reset to 0
	 * before each model change, incremented once per rendered row.
	 */
	private int indexDis;
	/**
	 * Counter for the distribution branch grid; the renderer increments it only for rows whose
	 * branch has an id, and it is reset whenever the branch model is rebuilt or a row is deleted.
	 */
	private int indexBranch;
	/**
	 * Row counter for the region quota grid; the hidden 1-based number it produces is turned into
	 * the list index passed to the edit popup, so it must be reset to 0 before every re-render.
	 */
	private int indexRegionQuota;
	/**
	 * Row counter for the area quota grid, reset before area or region changes re-render the grid,
	 * so the hidden row numbers stay 1-based and in list order.
	 */
	private int indexAreaQuota;
	/**
	 * Row counter for the branch quota grid; same reset-before-render rule as the other quota
	 * counters.
	 */
	private int indexBranchQuota;
	/**
	 * Value of the PRODUCT_CATEGORY_STATUS system parameter; 0 hides the product category row in
	 * doAfterCompose and skips the required check for that dropdown in doValidate, any other
	 * number keeps both.
	 */
	private int prodCatStat = 0;
	
	/**
	 * Set to this composer in doAfterCompose.
	 */
	public UTProductTabEditComposer mainWin;
	
	/**
	 * The component fields below are filled in by the parent composer from the zul ids of the same
	 * names; the trailing notes give the screen caption of each.
	 */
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
	
	/**
	 * Error labels are shown or hidden by the ComponentValidation helpers and by doValidate, each
	 * next to the input named in it.
	 */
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
	/**
	 * Asterisk shown next to the fixed NAV value box only while the selected pricing type is Fixed
	 * NAV; getPricingType and onSelect$cmbPricingType toggle it together with the box's disabled
	 * state.
	 */
	private Label fixedNAVValueAsterix;
	private Radiogroup rgrRetryFlag;
	private Decimalbox dcbMaxRetry;
	/**
	 * Asterisk beside the max retry box, shown only while the retry flag radio is on Yes.
	 */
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
	 * Application type read from the APPLICATION_TYPE system parameter in initAppType; CUSTODIAN
	 * shows and requires the cash account grid, SELLINGAGENT shows and requires the settlement
	 * account text boxes. It stays null when the parameter cannot be read or parsed.
	 */
	private Short appType;
	private Label errCashAccountEmpty;
	private Label errOneCashAccountMustSameCustody;
	/**
	 * Position counter for the cash account renderer; each rendered row captures its current value
	 * as the list index its edit and delete links use, then increments it. Every change to
	 * cashAccountModelList resets it to 0 first.
	 */
	private int indexSetTable;
	
	/**
	 * Cash accounts shown in gridCashAccount; replaced from the caller's cashAccountList argument
	 * for custodian installations, otherwise it stays this empty list. getArg passes this very
	 * list object on, and doValidate counts and inspects it.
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
	/**
	 * Fee structures shown in gridFeeStructure, loaded from the product in feeStructureList and
	 * changed by the fee structure popups; doValidate requires it to be non-empty and complete.
	 */
	private ListModelList modelListFeeStructure;
	private int indexFeeStructure;
	
	private Grid gridFeeTier;
	/**
	 * Fee tier model; feeStructureList replaces it for each fee structure in turn, so it ends up
	 * holding the tiers of the last structure loaded.
	 */
	private ListModelList modelListFeeTier;
	
	private Grid gridBranch;
	/**
	 * Distribution branches shown in gridBranch; the branch search popup receives it as "MLB" and
	 * additions go through doAfterSelectBranch or getBranches.
	 */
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
	
	/**
	 * Visibility of the two RSP flag labels below is toggled by onClick$rgrStandingInstruction,
	 * and doValidate only checks the RSP subscription amounts while the matching flag is visible.
	 */
	private Label flagTaxRate;
	private Label flagMinimumRspSubscriptionAmount;
	private Label flagMaximumRspSubscriptionAmount;
	
	//SCHEDULE SETUP TAB
	private Div divScheduleSetup;
	private TimeboxRefined dbDailyCutOffTime;
	private Grid gridCutOffRedemption;
	/**
	 * Cut-off redemption rows; edit and delete links in its renderer work directly on this list.
	 */
	private ListModelList modelListCutOffRed;
	private Grid gridDisbursement;
	/**
	 * Disbursement rows, loaded with CutOffType.Disbursement and changed by the disbursement
	 * popups.
	 */
	private ListModelList modelListDisbursement;
	
	private Label errDailyCutOffTime;
	private Label errCommonError;
	private Label errDeleteCutOff;
	
	/**
	 * Date pattern from FormatterUtil; it formats dates into grid labels and getArg parses the
	 * same labels back with it, so both directions must use this one pattern.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
	/**
	 * The time format of the system parameters, the one getArg reads the grids' times back with.
	 */
	private SimpleDateFormat time = new SimpleDateFormat(FormatterUtil.getTimeFormat());
	
	private Tab tabQuotaManagement;
	private Div divQuotaManagement;
	/**
	 * Quota record at level 0 for the whole product. Its curr fields hold what has already been
	 * handed to region quotas; its subscription and redemption quota fields follow the quota
	 * amount and quota unit boxes. Validation refuses a box value below the matching used total.
	 */
	private ProductQuota nationQuota;
	/**
	 * Snapshot of a quota row, cloned through serialization when its edit link is clicked and
	 * before the popup opens. doAfterEditRegionQuota, doAfterEditAreaQuota and
	 * doAfterEditBranchQuota subtract its values and add the edited ones, so an edit callback must
	 * follow an edit click.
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
	
	private static final Logger log = LogManager.getLogger(UTProductTabEditComposer.class);
	
	/* NOMINAL SEPARATOR */
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	
	/* DECIMAL PERCENT */
	private static final String DECIMAL_PERCENT_FORMAT_PROPERTIES = "format.decimal.percent";
	
	/* NOMINAL SEPARATOR FOR 10 FRACTION DIGIT */
	private static final String NOMINAL_SEPARATOR_PROPERTIES = "format.decimal.int";
	
	/**
	 * Formatter built from the format.decimal.nom resource pattern; used for the display labels of
	 * amounts and units in getArg and in the quota grids.
	 */
	private static final NumberFormat nominal = new DecimalFormat(ResourceHelper.getUtResource(NOMINAL_FORMAT_PROPERTIES));
	
	/**
	 * Formatter built from the format.decimal.int resource pattern; used for whole counts such as
	 * investors, yearly transaction counts and redemption quota units.
	 */
	private static final NumberFormat nominalSeparator = new DecimalFormat(ResourceHelper.getUtResource(NOMINAL_SEPARATOR_PROPERTIES));
	
	//MAX AMOUNT 20 DIGIT 10 FRACTION DIGIT
	private static final BigDecimal MAX_AMOUNT_UNIT = new BigDecimal("99999999999999999999.9999999999");
	
	/**
	 * Value from the product.setup.max.yearly resource; the three set-maximum buttons put it into
	 * the yearly count boxes.
	 */
	private static final BigDecimal MAX_AMOUNT_YEARLY = new BigDecimal(ResourceHelper.getUtResource("product.setup.max.yearly"));
	
	/**
	 * Upper bound applied to the initial NAV and the fixed NAV value in doValidate.
	 */
	private static final BigDecimal MAX_NAV = new BigDecimal("99999999999999999999.9999999999");
	
	/**
	 * Upper bound of 99999 used for the minimum and maximum investor counts and also for the three
	 * yearly transaction counts.
	 */
	private static final BigDecimal MAX_INVESTOR = new BigDecimal("99999");
	
	//MAX DECIMALBOX FOR NAV TOLERANCE CHECK
	private static final BigDecimal MAX_NAV_TOLERANCE_CHECK = new BigDecimal("1000.0000000000");
	
	/**
	 * Product loaded in doAfterCompose; the list-filling methods compare their items against its
	 * fields to preselect the saved values.
	 */
	Product product;
	
	/**
	 * Starts at 0 and is not updated by this class; onClick$rgrDevidendReinvested shows the
	 * dividend warning whenever the dropdown's selected index differs from it.
	 */
	private int dividenReinvestSelected;
	/**
	 * Fee structures collected from the add and edit callbacks; entries are appended on each call
	 * and the list is not cleared here.
	 */
	List<FeeStructure> feeStructureTemp = new ArrayList<FeeStructure>();
	public UTProductTabEditComposer() throws Exception {}

    /**
     * Builds the whole form once the zul is composed: resolves the parent search window, reads the
     * application type and product category setting, loads the product named by the productId
     * argument, fills every list and grid, then maps the product's flags onto radio groups and
     * enabled states. Any DraritorException that a step does not handle itself stops the remaining
     * steps and opens the notification window instead.
     */
    @Override
    public void doAfterCompose(Component comp) throws Exception {
	// The parent setup runs before any component field below is touched.
	super.doAfterCompose(comp);

	ProductEngine productEngine = (ProductEngine) ContextHelper.getApplicationContext().getBean("utProductEngine");

	// The edit window must sit directly under an AbstractMainWindowSearch; any other parent makes
	// this cast fail and the window does not open.
	parent = (AbstractMainWindowSearch) winUTProductTabEdit.getParent();

	parent.setWinEdit(winUTProductTabEdit);
	mainWin = this;
	// Must run before setSettlementPricing, initCashAccount and doValidate, which all branch on
	// appType.
	initAppType();

	ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
	SysParam productCategoryStatus = refEngine.getSysParamById(SysParamId.PRODUCT_CATEGORY_STATUS);
	// A parameter value that is not a whole number throws NumberFormatException here, which the
	// DraritorException catch below does not handle.
	prodCatStat = Integer.parseInt(productCategoryStatus.getParamValue());
	if (prodCatStat == 0) {
	    rowProductCategory.setVisible(false);
	}

	try {

	    // The caller must pass productId as something whose toString is a UUID; a malformed value
	    // throws IllegalArgumentException from UUID.fromString.
	    product = productEngine.loadProductDetail(UUID.fromString(arg.get("productId").toString()));

	    // The fillers below compare their items with the product just loaded, so they must stay
	    // after loadProductDetail; the ones that catch their own DraritorException leave their
	    // dropdown partly or wholly empty and carry on.
	    getCurrencies();

	    getCustodian();

	    getProductCategory();
	    getUtCategory();

	    getSettlementPeriode();
	    getDividendReinvest();
	    getSettlementInformation();
	    getPricingRounding();
	    getAmountDecimal();
	    getUnitDecimal();
	    getPricingDecimal();
	    getAmountRounding();
	    getUnitRounding();
	    getPricingType();

	    getInvestmentManager();

	    // getHasHeader, getProductTypes, getInstitutionFlag, getDelimiters and the grid loaders
	    // let engine errors propagate, so a failure in any of them skips every later line of this
	    // try block.
	    getHasHeader();
	    getProductTypes();
	    getInstitutionFlag();
	    getDelimiters();
	    // The grid loaders each reload the product by id and rebuild their ListModelList,
	    // resetting their own row counters.
	    distributionBranchList();
	    disbursementList();
	    cutOffList();
	    // regionQuotaList copies the current quota amount and unit box values into nationQuota, so
	    // it must run after those boxes hold their values.
	    regionQuotaList();
	    areaQuotaList();
	    branchQuotaList();
	    feeStructureList();
	    getCustomerSegment();
	    getRiskProfile();

	    // Picks the dividend item by fixed position: REINVEST selects index 2, CASH 1, OPTIONAL 3.
	    // When the newer dividendOption is null, the older reinvestDividend flag picks 2 for Yes
	    // and 1 for No. These positions rely on the order of the items in the dropdown.
	    if (product.getDividendOption() != null) {
		if (product.getDividendOption().shortValue() == DividendOption.REINVEST.getCode()) {
		    cmbDividendReinvest.setSelectedIndex(2);
		} else if (product.getDividendOption().shortValue() == DividendOption.CASH.getCode()) {
		    cmbDividendReinvest.setSelectedIndex(1);
		} else if (product.getDividendOption().shortValue() == DividendOption.OPTIONAL.getCode()) {
		    cmbDividendReinvest.setSelectedIndex(3);
		}
	    } else if (product.getReinvestDividend().shortValue() == BooleanStatus.Yes.getCode()) {
		cmbDividendReinvest.setSelectedIndex(2);
	    } else if (product.getReinvestDividend().shortValue() == BooleanStatus.No.getCode()) {
		cmbDividendReinvest.setSelectedIndex(1);
	    }

	    // Index 0 of each yes/no radio group is the Yes choice; a No tax flag also disables the
	    // tax rate box so validateTax skips it.
	    if (product.getTaxApplied().shortValue() == BooleanStatus.Yes.getCode()) {
		rgrTaxApplied.setSelectedIndex(0);
	    } else {
		rgrTaxApplied.setSelectedIndex(1);
		txtTaxRate.setDisabled(true);
	    }

	    if (product.getStandingInstruction().shortValue() == BooleanStatus.Yes.getCode()) {
		rgrStandingInstruction.setSelectedIndex(0);

		// The RSP amounts come from the caller's argument map rather than the product, and only
		// when standing instruction is Yes; otherwise both boxes are disabled.
		if (arg.get("minimumRspSubscriptionAmount") != null) {
		    dcbMinimumRspSubscriptionAmount.setValue(new BigDecimal(arg.get("minimumRspSubscriptionAmount").toString()));
		}
		if (arg.get("maximumRspSubscriptionAmount") != null) {
		    dcbMaximumRspSubscriptionAmount.setValue(new BigDecimal(arg.get("maximumRspSubscriptionAmount").toString()));
		}
	    } else {
		rgrStandingInstruction.setSelectedIndex(1);
		dcbMinimumRspSubscriptionAmount.setDisabled(true);
		dcbMaximumRspSubscriptionAmount.setDisabled(true);
	    }
	    //rgrActive
	    if (product.getActiveStatus().shortValue() == BooleanStatus.Yes.getCode()) {
		rgrActive.setSelectedIndex(0);
	    } else {
		rgrActive.setSelectedIndex(1);
	    }
	    //rgrCbestInterface 
	    if (product.getCbestInterfaceFlag().shortValue() == BooleanStatus.Yes.getCode()) {
		rgrCbestInterface.setSelectedIndex(0);
	    } else {
		rgrCbestInterface.setSelectedIndex(1);
	    }
	    //rgrTradingNAV
	    if (product.getTradingNAVFlag().shortValue() == BooleanStatus.Yes.getCode()) {
		rgrTradingNAV.setSelectedIndex(0);
	    } else {
		rgrTradingNAV.setSelectedIndex(1);
	    }

	    if (product.getDsc() != null) {
		if (product.getDsc().shortValue() == BooleanStatus.Yes.getCode()) {
		    rgrDSC.setSelectedIndex(0);
		} else {
		    rgrDSC.setSelectedIndex(1);
		}
	    }

	    // Without an offering period the quota management tab is disabled until the user switches
	    // the radio to Yes.
	    if (product.getOfferPeriodFlag().shortValue() == BooleanStatus.Yes.getCode()) {
		rgrOfferingPeriod.setSelectedIndex(0);
	    } else {
		rgrOfferingPeriod.setSelectedIndex(1);
		tabQuotaManagement.setDisabled(true);
	    }

	    if (product.getRetryFlag().shortValue() == BooleanStatus.Yes.getCode()) {
		rgrRetryFlag.setSelectedIndex(0);
		dcbMaxRetry.setDisabled(false);
	    } else {
		rgrRetryFlag.setSelectedIndex(1);
		dcbMaxRetry.setDisabled(true);
	    }

	    // The stored max retry is shown even when the box is disabled; getArg sends it only for
	    // the Yes retry value.
	    if (product.getMaxRetry() != null) {
		dcbMaxRetry.setValue(product.getMaxRetry());
	    }

	    // Fills the cooling-off box and builds the two cooling-off price radios, then disables the
	    // offering date boxes when the offering period radio is No.
	    setCoolingOff();
	    setOfferingDateComponent();

	    // A syariah flag of 0 selects the first classification radio and any other value the
	    // second; the onshore flag maps to the investment category radios the same way.
	    if (product.getSyariahFlag().shortValue() == 0) {
		rgrClassification.setSelectedIndex(0);
	    } else {
		rgrClassification.setSelectedIndex(1);
	    }

	    if (product.getOnshoreFlag().shortValue() == 0) {
		rgrInvestmentCategory.setSelectedIndex(0);
	    } else {
		rgrInvestmentCategory.setSelectedIndex(1);
	    }

	    // Display patterns come from the UT resource file: format.decimal.nom for amounts and
	    // units, format.decimal.percent for percentages, format.decimal.int for counts.
	    dcbEmployeeMinimumSubscriptionAmount.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
	    dcbRedemptionMaxLimitPercentage.setFormat(ResourceHelper.getUtResource("format.decimal.percent"));
	    dcbQuotaAmount.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
	    dcbFixedNavValue.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
	    dcbQuotaUnit.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
	    txtTaxRate.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
	    dcbInitialNAV.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));

	    // Counts of 1000 or more switch to the format.decimal.int pattern and allow 6 characters;
	    // smaller values keep their pattern with 5. onChange$dcbMaximumInvestor applies the same
	    // rule when the user edits the box.
	    if (dcbMaximumInvestor.getValue().compareTo(new BigDecimal(1000)) >= 0) {
		dcbMaximumInvestor.setFormat(ResourceHelper.getUtResource("format.decimal.int"));
		dcbMaximumInvestor.setMaxlength(6);
	    } else {
		dcbMaximumInvestor.setMaxlength(5);
	    }
	    dcbMinimumInvestor.setFormat(ResourceHelper.getUtResource("format.decimal.int"));

	    dcbMaximumRedemptionUnit.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
	    dcbMaximumSwitchingUnit.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
	    dcbMaximumUnit.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
	    dcbMaximumSubscriptionTopup.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
	    dcbMaximumRedemptionAmount.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
	    dcbMaximumSubscriptionAmount.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
	    dcbMaximumRspSubscriptionAmount.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
	    dcbMaximumSwitchingAmount.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));

	    // Same 1000 threshold for the yearly subscription count; the switching and redemption
	    // counts below repeat it and match their onChange handlers.
	    if (dcbMaxNumberOfSubscriptionWithinAYear.getValue().compareTo(new BigDecimal(1000)) >= 0) {
		dcbMaxNumberOfSubscriptionWithinAYear.setFormat(ResourceHelper.getUtResource("format.decimal.int"));
		dcbMaxNumberOfSubscriptionWithinAYear.setMaxlength(6);
	    } else {
		dcbMaxNumberOfSubscriptionWithinAYear.setMaxlength(5);
	    }

	    if (dcbMaxNumberOfSwitchingWithinAYear.getValue().compareTo(new BigDecimal(1000)) >= 0) {
		dcbMaxNumberOfSwitchingWithinAYear.setFormat(ResourceHelper.getUtResource("format.decimal.int"));
		dcbMaxNumberOfSwitchingWithinAYear.setMaxlength(6);
	    } else {
		dcbMaxNumberOfSwitchingWithinAYear.setMaxlength(5);
	    }

	    if (dcbMaxNumberOfRedemptionWithinAYear.getValue().compareTo(new BigDecimal(1000)) >= 0) {
		dcbMaxNumberOfRedemptionWithinAYear.setFormat(ResourceHelper.getUtResource("format.decimal.int"));
		dcbMaxNumberOfRedemptionWithinAYear.setMaxlength(6);
	    } else {
		dcbMaxNumberOfRedemptionWithinAYear.setMaxlength(5);
	    }

	    dcbMaximumUnitPercentage.setFormat(ResourceHelper.getUtResource("format.decimal.percent"));
	    dcbMinimumRedemptionUnit.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
	    dcbMinimumSubscriptionTopup.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
	    dcbMinimumSwitchingUnit.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
	    dcbMinimumRedemptionAmount.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
	    dcbMinimumSubscriptionAmount.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
	    dcbMinimumRspSubscriptionAmount.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
	    dcbMinimumSwitchingAmount.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
	    dcbMinimumBalanceAfterRedemptionUnit.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
	    dcbMinimumBalanceAfterSwitchingUnit.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));

	    // Shows either the cash account block or the settlement block depending on appType.
	    setSettlementPricing();

	    // Cash accounts are only loaded for custodian installations; for any other type the list
	    // stays empty.
	    if (appType != null && appType.shortValue() == ApplicationType.CUSTODIAN.getCode()) {
		initCashAccount();
	    }
	} catch (DraritorException je) {

	    // A DraritorException skips all remaining setup and opens a system error notification on top
	    // of this window.
	    Map<String, Object> args = new HashMap<String, Object>();
	    args.put("title", CommonFns.getLabel("msg.common.systemerror"));
	    args.put("Notification", MessageHelper.getMessage(je.getCode()));
	    navigateTo(ResourceHelper.getUtResource("zul.Notify"), args, winUTProductTabEdit);
	}
    }

    /**
     * Wraps the caller's cashAccountList argument in a new model and installs the cash account
     * renderer; the argument must be a List.
     */
    private void initCashAccount() {
	// A missing cashAccountList argument reaches the ListModelList constructor as null.
	cashAccountModelList = new ListModelList((List) arg.get("cashAccountList"));
	gridCashAccount.setModel(cashAccountModelList);
	gridCashAccount.setRowRenderer(createGridCashAccountRowRenderer());
    }

    /**
     * Reads the application type system parameter; lookup or parse failures are only logged and
     * leave appType null.
     */
    private void initAppType() {
	ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
	try {
	    appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());
	} catch (NumberFormatException e) {
	    log.error(e.getMessage(), e);
	} catch (DraritorException e) {
	    log.error(e.getMessage(), e);
	}
    }

    /**
     * For CUSTODIAN only the cash account block is visible, for SELLINGAGENT only the settlement
     * block; other types hide both, and a null appType leaves the zul defaults.
     */
    private void setSettlementPricing() {
	if (appType != null) {
	    divCashAccount.setVisible(appType.shortValue() == ApplicationType.CUSTODIAN.getCode());
	    divSettlement.setVisible(appType.shortValue() == ApplicationType.SELLINGAGENT.getCode());
	}
    }

    /**
     * Adds one item per currency with the code as value and the name as label, selecting the
     * product's currency. A lookup failure opens the notification window and leaves the list
     * empty, so the dropdown simply has no entries; the other reference fillers follow this
     * pattern.
     */
    private void getCurrencies() {
	List<Currency> currencies = new ArrayList<Currency>();
	ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
	try {
	    currencies = refEngine.getCurrencies();
	} catch (DraritorException e) {
	    Map<String, Object> argError = new HashMap<String, Object>();
	    argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
	    argError.put("Notification", MessageHelper.getMessage(e.getCode()));
	    navigateTo(ResourceHelper.getUtResource("zul.Notify"), argError, winUTProductTabEdit);
	}

	for (Currency currency : currencies) {
	    Listitem listitem = new Listitem();
	    listitem.setValue(currency.getCurrencyCode());
	    listitem.setLabel(currency.getCurrencyName());
	    listitem.setParent(cmbCurrency);
	    // Codes are compared with equals, so a product currency in a different case or with
	    // padding stays unselected.
	    if (currency.getCurrencyCode().equals(product.getCurrency())) {
		listitem.setSelected(true);
	    }

	}
    }

    /**
     * Only product types of the unit trust security type are offered, keyed by product type id.
     */
    private void getProductTypes() {
	List<ProductType> productTypes = new ArrayList<ProductType>();
	ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
	try {
	    productTypes = refEngine.getProductTypesBySecurityType(SecurityType.UNIT_TRUST);
	} catch (DraritorException e) {
	    Map<String, Object> argError = new HashMap<String, Object>();
	    argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
	    argError.put("Notification", MessageHelper.getMessage(e.getCode()));
	    navigateTo(ResourceHelper.getUtResource("zul.Notify"), argError, winUTProductTabEdit);
	}

	for (ProductType productType : productTypes) {
	    Listitem listitem = new Listitem();
	    listitem.setValue(productType.getProductTypeId());
	    listitem.setLabel(productType.getProductTypeName());
	    listitem.setParent(cmbProductType);
	    if (productType.getProductTypeId().equals(product.getProductType())) {
		listitem.setSelected(true);
	    }
	}
    }

    /**
     * Custodians are keyed by custody id and shown by full name; the product's custodian is
     * preselected.
     */
    private void getCustodian() {
	ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
	List<Custodian> custodians = new ArrayList<Custodian>();
	try {
	    custodians = refEngine.getCustodians();
	} catch (DraritorException e) {
	    Map<String, Object> argError = new HashMap<String, Object>();
	    argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
	    argError.put("Notification", MessageHelper.getMessage(e.getCode()));
	    navigateTo(ResourceHelper.getUtResource("zul.Notify"), argError, winUTProductTabEdit);
	}

	for (Custodian custodian : custodians) {
	    Listitem listitem = new Listitem();
	    listitem.setValue(custodian.getCustodyId());
	    listitem.setLabel(custodian.getFullName());
	    listitem.setParent(cmbCustodyBank);
	    if (custodian.getCustodyId().equals(product.getCustodyId())) {
		listitem.setSelected(true);
	    }
	}
    }

	/**
	 * Get the Investment Manager List to Combobox
	 */
	private void getInvestmentManager() {
		// Investment managers come from the product engine, not the reference lookup engine;
		// errors are reported and leave the list empty.
		ProductEngine productEngine = (ProductEngine) ContextHelper
				.getApplicationContext().getBean("utProductEngine");
		List<InvestmentManager> listInvestmentManager = new ArrayList<InvestmentManager>();
		try {
			listInvestmentManager = productEngine.searchInvestmentManager();
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title",
					CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification",
					MessageHelper.getMessage(e.getCode(), new Object[] {}));
			navigateTo(ResourceHelper.getUtResource("zul.Notify"), argError,
					winUTProductTabEdit);
		}
		for (InvestmentManager investmentManager : listInvestmentManager) {
			Listitem listitem = new Listitem();
			listitem.setValue(investmentManager.getInvManagerId());
			listitem.setLabel(investmentManager.getFullName());
			listitem.setParent(cmbInvestmentManager);
			if (investmentManager.getInvManagerId().equals(
					product.getInvManagerId())) {
				listitem.setSelected(true);
			}
		}
	}

	/**
	 * Get the product category lookup list to Combobox
	 */
	private void getProductCategory() {
		// Product category items come from the PRODUCT_CATEGORY lookup; getArg falls back to the
		// NONE entry of the same category when nothing is selected.
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		List<LookupDetail> listLookupDetail = new ArrayList<LookupDetail>();
		try {
			listLookupDetail = refEngine
					.getLookupByCategory(LookupCategory.PRODUCT_CATEGORY);
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title",
					CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification",
					MessageHelper.getMessage(e.getCode(), new Object[] {}));
			navigateTo(ResourceHelper.getUtResource("zul.Notify"), argError,
					winUTProductTabEdit);
		}
		for (LookupDetail lookupDetail : listLookupDetail) {
			Listitem listitem = new Listitem();
			listitem.setValue(lookupDetail.getLookupDtlId());
			listitem.setLabel(lookupDetail.getLookupValue());
			listitem.setParent(cmbProductCategory);
			if (lookupDetail.getLookupDtlId().equals(
					product.getProductCategory())) {
				listitem.setSelected(true);
			}
		}
	}

	/**
	 * Unit trust categories are matched against product.getCategory().
	 */
	private void getUtCategory() {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		List<LookupDetail> listLookupDetail = new ArrayList<LookupDetail>();
		try {
			listLookupDetail = refEngine
					.getLookupByCategory(LookupCategory.UNIT_TRUST_CATEGORY);
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title",
					CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification",
					MessageHelper.getMessage(e.getCode(), new Object[] {}));
			navigateTo(ResourceHelper.getUtResource("zul.Notify"), argError,
					winUTProductTabEdit);
		}
		for (LookupDetail lookupDetail : listLookupDetail) {
			Listitem listitem = new Listitem();
			listitem.setValue(lookupDetail.getLookupDtlId());
			listitem.setLabel(lookupDetail.getLookupValue());
			listitem.setParent(cmbUnitTrustCategory);
			if (lookupDetail.getLookupDtlId().equals(product.getCategory())) {
				listitem.setSelected(true);
			}
		}
	}

	/**
	 * Risk profiles are scores of the RISK_PROFILE questionnaire category, fetched by risk
	 * category and effective date and keyed by score id.
	 */
	private void getRiskProfile() {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		List<Score> listLookupDetail = new ArrayList<Score>();
		try {
			listLookupDetail = refEngine
					.getScoreByRiskCategoryAndEffectiveDate(QuestionnaireCategory.RISK_PROFILE
							.getCode());
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title",
					CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification",
					MessageHelper.getMessage(e.getCode(), new Object[] {}));
			navigateTo(ResourceHelper.getUtResource("zul.Notify"), argError,
					winUTProductTabEdit);
		}
		for (Score score : listLookupDetail) {
			Listitem listitem = new Listitem();
			listitem.setValue(score.getScoreId());
			listitem.setLabel(score.getScoreName());
			listitem.setParent(cmbRiskProfile);
			if (score.getScoreId().equals(product.getRiskProfileId())) {
				listitem.setSelected(true);
			}
		}
	}

	/**
	 * Fills the settlement period dropdown with T+0 up to the maximum
	 * settlement period system parameter.
	 */
	private void getSettlementPeriode() throws DraritorException {
		// Reads the MAX_SETTLEMENT_PERIOD system parameter and builds items T+0 up to T+n
		// inclusive, with the day count as a string value; a parameter of 3 gives four items T+0,
		// T+1, T+2, T+3. The item equal to the product's settlement period is selected.
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		SysParam sysParam = null;
		try {
			sysParam = refEngine
					.getSysParamById(SysParamId.MAX_SETTLEMENT_PERIOD);
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title",
					CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification",
					MessageHelper.getMessage(e.getCode(), new Object[] {}));
			navigateTo(ResourceHelper.getUtResource("zul.Notify"), argError,
					winUTProductTabEdit);
		}
		
		for (int i = 0; i <= Integer.parseInt(sysParam.getParamValue()); i++) {
			Listitem listitem = new Listitem();
			listitem.setValue(i + "");
			listitem.setLabel("T+" + i);
			listitem.setParent(cmbSettlementPeriod);
			if (i == product.getSettlementPeriod()) {
				listitem.setSelected(true);
			}
		}
	}


	/**
	 * Adds one item per DividendOption in enum order, labelled with its value and carrying its
	 * code as an int; doAfterCompose then selects by position.
	 */
	private void getDividendReinvest() {
		for (DividendOption option : DividendOption.values()) {
			Listitem dividendOpt = new Listitem(option.getValue(),
					(int) option.getCode());
			dividendOpt.setParent(cmbDividendReinvest);
		}
	}
	

	/**
	 * Settlement information: copies the product's account names and numbers
	 * into the text boxes.
	 */
	private void getSettlementInformation() throws DraritorException {
		// Copies the five settlement account name and number pairs from the product into their
		// text boxes; getArg reads them back unchanged and doValidate requires them for selling
		// agents.
		txtSubscriptionAccountName.setValue((product.getSubsAccountName()));

		txtSubscriptionAccoutNumber.setValue((product.getSubsAccountNo()));

		txtRedemptionAccountName.setValue((product.getRedmAccountName()));

		txtRedemptionAccountNumber.setValue((product.getRedmAccountNo()));

		txtFeeAccountName.setValue((product.getFeeAccountName()));

		txtFeeAccountNumber.setValue((product.getFeeAccountNo()));

		txtTempSavingAccountName.setValue((product.getTempSavingAccountName()));

		txtTempSavingAccountNumber.setValue((product.getTempSavingAccountNo()));

		txtFundCashAccountName.setValue((product.getFundCashAccountName()));

		txtFundCashAccountNumber.setValue((product.getFundCashAccountNo()));
	}

	/**
	 * Rounding & Decimal Position
	 * 
	 * @throws DraritorException
	 */
	private void getPricingRounding() throws DraritorException {

		// Dropdown, get from Enum class (Rounding)
		for (Rounding r : Rounding.values()) {
			// Items follow the Rounding enum order with the code as value; the product's pricing
			// rounding code selects one. The unit and amount rounding fillers below repeat this
			// for their own dropdowns and product fields.
			Listitem listitem = new Listitem();
			listitem.setValue(r.getCode());
			listitem.setLabel(r.getValue());
			listitem.setParent(cmbPricingRounding);
			if (r.getCode() == product.getPricingRounding()) {
				listitem.setSelected(true);
			}
		}
	}

	private void getUnitRounding() throws DraritorException {

		// Dropdown, get from Enum class (Rounding)
		for (Rounding r : Rounding.values()) {
			Listitem listitem = new Listitem();
			listitem.setValue(r.getCode());
			listitem.setLabel(r.getValue());
			listitem.setParent(cmbUnitsRounding);
			if (r.getCode() == product.getUnitRounding()) {
				listitem.setSelected(true);
			}
		}
	}

	private void getAmountRounding() throws DraritorException {
		// Dropdown, get from Enum Class (Rounding)
		for (Rounding r : Rounding.values()) {
			Listitem listitem = new Listitem();
			listitem.setValue(r.getCode());
			listitem.setLabel(r.getValue());
			listitem.setParent(cmbAmountRounding);
			if (r.getCode() == product.getAmountRounding()) {
				listitem.setSelected(true);
			}
		}
	}

	/**
	 * Offers 0 up to the MAX_DECIMAL_DIGIT system parameter inclusive, so a parameter of 4 gives
	 * the five items 0..4 with Short values; the product's pricing decimal selects the matching
	 * one. Errors are printed and leave the list as built so far.
	 */
	private void getPricingDecimal() throws DraritorException {
		// Dropdown, 0 up to the maximum decimal digit system parameter
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		SysParam sysParam = null;
		try {
			sysParam = refEngine.getSysParamById(SysParamId.MAX_DECIMAL_DIGIT);
			for (Short i = 0 ; i <= (new Short(sysParam.getParamValue()).shortValue()); i++) {
				Listitem listitem = new Listitem();
				listitem.setValue(i);
				listitem.setLabel(i.toString());
				listitem.setParent(cmbPricingDecimal);
				if (product.getPricingDecimal().equals(i)) {
					listitem.setSelected(true);
				}
			}
		} catch (DraritorException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same 0..MAX_DECIMAL_DIGIT list for unit decimals, matched against product.getUnitDecimal().
	 */
	private void getUnitDecimal() throws DraritorException {
		// Dropdown, 0 up to the maximum decimal digit system parameter
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		SysParam sysParam = null;
		try {
			sysParam = refEngine.getSysParamById(SysParamId.MAX_DECIMAL_DIGIT);
			for (Short i = 0; i <= (new Short(sysParam.getParamValue()).shortValue()); i++) {
				Listitem listitem = new Listitem();
				listitem.setValue(i);
				listitem.setLabel(i.toString());
				listitem.setParent(cmbUnitsDecimal);
				if (product.getUnitDecimal().equals(i)) {
					listitem.setSelected(true);
				}
			}
		} catch (DraritorException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same 0..MAX_DECIMAL_DIGIT list for amount decimals, matched against
	 * product.getAmountDecimal().
	 */
	private void getAmountDecimal() throws DraritorException {
		// Dropdown, 0 up to the maximum decimal digit system parameter
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		SysParam sysParam = null;
		try {
			sysParam = refEngine.getSysParamById(SysParamId.MAX_DECIMAL_DIGIT);
			for (Short i = 0; i <= (new Short(sysParam.getParamValue()).shortValue()); i++) {
				Listitem listitem = new Listitem();
				listitem.setValue(i);
				listitem.setLabel(i.toString());
				listitem.setParent(cmbAmountDecimal);
				if (product.getAmountDecimal().equals(i)) {
					listitem.setSelected(true);
				}
			}
		} catch (DraritorException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Items follow the PricingType enum with the code as value; the product's pricing type code
	 * selects one.
	 */
	private void getPricingType() throws DraritorException {
		// Dropdown, get from enum (PricingType)
		// Fixed NAV pricing type enables the Fixed NAV Value box,
		// otherwise the box is disabled and reset to zero
		for (PricingType p : PricingType.values()) {
			Listitem listitem = new Listitem();
			listitem.setValue(p.getCode());
			listitem.setLabel(p.getValue());
			listitem.setParent(cmbPricingType);
			if (p.getCode() == product.getPricingType()) {
				listitem.setSelected(true);
			}
		}
		
		String pricingType = "";
		
		// Only a selection past the first item toggles the fixed NAV box; the match is on the item
		// label against PricingType.FIX_NAV's value, ignoring case. onSelect$cmbPricingType
		// repeats this logic when the user changes the selection.
		if(cmbPricingType.getSelectedIndex()>0){
			pricingType = cmbPricingType.getSelectedItemApi().getLabel();
			
			if(pricingType.equalsIgnoreCase(PricingType.FIX_NAV.getValue())){
				fixedNAVValueAsterix.setVisible(true);
				dcbFixedNavValue.setDisabled(false);
			}else{
				fixedNAVValueAsterix.setVisible(false);
				dcbFixedNavValue.setDisabled(true);
				dcbFixedNavValue.setValue(BigDecimal.ZERO);
			}
		}
	}
	
	/**
	 * Offers every BooleanStatus, labelled by its enum name, and selects the one whose code equals
	 * the product's header flag.
	 */
	private void getHasHeader() throws DraritorException {
		for (BooleanStatus b : BooleanStatus.values()) 
		{
			Listitem listitem = new Listitem();
			listitem.setValue(b.getCode());
			listitem.setLabel(b.toString());
			listitem.setParent(cmbHasHeader);
			
			if (b.getCode() == product.getFsHeaderFlag()) { 
				listitem.setSelected(true);
			}
		}
	}

	/**
	 * Delimiters come from the TEMPLATE_DELIMITER lookup; a lookup error is not caught here and
	 * ends doAfterCompose's setup early.
	 */
	private void getDelimiters() throws DraritorException {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		List<LookupDetail> listLookupDetail = refEngine
				.getLookupByCategory(LookupCategory.TEMPLATE_DELIMITER);
		for (LookupDetail lookupDetail : listLookupDetail) {
			Listitem listitem = new Listitem();				
			listitem.setValue(lookupDetail.getLookupDtlId());
			listitem.setLabel(lookupDetail.getLookupValue());
			listitem.setParent(cmbDelimiter);
				
			if (lookupDetail.getLookupDtlId().equals(product.getFsDelimiter())) {
				listitem.setSelected(true);
			}
		}
	}	
	
	/**
	 * Institution flags come from the UT_TEMPLATE_INSTITUTION lookup; errors propagate like
	 * getDelimiters.
	 */
	private void getInstitutionFlag() throws DraritorException {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		List<LookupDetail> listLookupDetail = refEngine
				.getLookupByCategory(LookupCategory.UT_TEMPLATE_INSTITUTION);
		for (LookupDetail lookupDetail : listLookupDetail) {
			Listitem listitem = new Listitem();				
			listitem.setValue(lookupDetail.getLookupDtlId());
			listitem.setLabel(lookupDetail.getLookupValue());
			listitem.setParent(cmbInstitutionFlag);
				
			if (lookupDetail.getLookupDtlId().equals(product.getFsInstitution())) {
				listitem.setSelected(true);
			}
		}
	}	
	
	/**
	 * Get Customer Segment for each Product
	 */
	private void getCustomerSegment() {
		// Creates one checkbox per CUSTOMER_SEGMENT lookup entry inside hbCustomerSegment, with
		// the lookup id as value, ticking those whose id is among the product's saved segments.
		// doValidate and getArg cast every child of that hbox to Checkbox, so nothing else may be
		// added to it.
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		Map<String, Object> argError = null;
		List<LookupDetail> listLookupDetail = null;
		try {
			listLookupDetail = refEngine.getLookupByCategory(LookupCategory.CUSTOMER_SEGMENT);
			List<LookupDetail> custSegmentDb = product.getCustomerSegments();
			for (LookupDetail lookupDetail : listLookupDetail) {
				// The chkCustomerSegment field is reassigned on each pass and ends up pointing at
				// the last checkbox created.
				chkCustomerSegment = new Checkbox();
				chkCustomerSegment.setValue(lookupDetail.getLookupDtlId().toString());
				chkCustomerSegment.setLabel(lookupDetail.getLookupValue());
				chkCustomerSegment.setParent(hbCustomerSegment);
				for(LookupDetail lookupDb : custSegmentDb){
					if(lookupDb.getLookupDtlId().equals(lookupDetail.getLookupDtlId())){
						chkCustomerSegment.setChecked(true);
					}
				}
			}
		} catch (DraritorException e) {
			argError = new HashMap<String, Object>();
			argError.put("title",
					CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification",
					MessageHelper.getMessage(e.getCode(), new Object[] {}));
			navigateTo(ResourceHelper.getUtResource("zul.Notify"), argError,
					winUTProductTabEdit);
		}
	}

	/**
	 * Builds the map the confirmation page reads. Each dropdown and radio group gives a
	 * Label/Value pair, empty strings when nothing is selected; each date adds its pair only when
	 * set, so those keys can be absent. Grid rows are rebuilt from the hidden labels the row
	 * renderers write, so any change to a renderer's child order must be mirrored here. Decimal
	 * fields are sent both raw and as formatted labels.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Map<String, Object> getArg() throws DraritorException {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("productId", txtProductId.getValue());
		args.put("productCode", txtProductCode.getValue());
		args.put("productName", txtProductName.getValue());

		String productTypeLabel = "";
		String productTypeValue = "";
		// Unlike the other dropdowns, product type needs an index above 0, so the first item
		// counts as no selection.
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
		// The investment manager and risk profile pairs also require the selected item to carry a
		// value.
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

		// Every checked segment becomes a LookupDetail holding only its id, and its label is
		// appended with ", "; ticking A and B gives "A, B, ". The label key is written on each
		// pass, so it is absent only when the hbox has no checkboxes.
		List<Checkbox> checkboxs = hbCustomerSegment.getChildren();
		List<LookupDetail> lookupDetails = new ArrayList<LookupDetail>();
		LookupDetail lookupDetail = null;
		StringBuilder customerSegmentLabel = new StringBuilder();

		for (Checkbox chk : checkboxs) {
			if (chk.isChecked()) {
				lookupDetail = new LookupDetail();
				// The checkbox value is the lookup detail id string set in getCustomerSegment, so
				// it parses as a UUID.
				lookupDetail.setLookupDtlId(UUID.fromString(chk.getValue()));
				lookupDetails.add(lookupDetail);
				customerSegmentLabel.append(chk.getLabel() + ", ");
			}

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

		// The label form uses the display pattern; the value form is passed through
		// DateUtil.getDateOnly.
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
			// Any failure in this lookup, including a missing NONE entry, is swallowed and both
			// strings stay empty.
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

		// The CBest, trading NAV and DSC pairs are read without a -1 guard, so these radio groups
		// are expected to have a selection when getArg runs; doAfterCompose selects one CBest and
		// one trading NAV item from the product.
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

		// The employee minimum is guarded for a missing component; its formatted label is only
		// added when a value is present.
		if (dcbEmployeeMinimumSubscriptionAmount != null) {
			args.put("minimumEmployeeSubscriptionAmount",
					dcbEmployeeMinimumSubscriptionAmount.getValue());
		}

		// The raw values of the limits go in first; formatted labels follow further down.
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

		// These labels format without a null check; onClick$btnSubmit only calls getArg after
		// doValidate has required these boxes.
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

		// The RSP boxes are disabled when standing instruction is No and may be empty, so their
		// labels fall back to null.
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

		// Investor counts use the integer-style formatter; the NAV and amounts above use the
		// nominal one.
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

		// Fixed NAV, maximum unit, percentages and quotas all use the nominal pattern for their
		// labels, while the yearly counts use nominalSeparator.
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

		// Each checkbox produces three keys: its label only when ticked, a Yes or No BooleanStatus
		// code, and a boolean. The AUM and transaction-allowed checkboxes below repeat this.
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
		if (retryFlagValue.equals("-1") && dcbMaxRetry.getValue() != null) {
			maxRetryValue = dcbMaxRetry.getValue();
		} else {
			// Any other flag value, or an empty box, sends zero even when the box still holds a
			// number.
			maxRetryValue = BigDecimal.ZERO;
		}

		args.put("retryFlagLabel", retryFlagLabel);
		args.put("retryFlagValue", retryFlagValue);
		args.put("maxRetry", maxRetryValue);
		args.put("coolingOffPeriod", dcbCoolingOffPeriod.getValue());

		// Index 0 means initial price; any other index, including no selection, is sent as market
		// price.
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

		// Both the raw time and its label formatted with the time pattern are sent, only when a
		// daily cut-off time is set.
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
		// The current texts of the file-template error labels are passed through as well.
		args.put("errDelimiterEmpty", errDelimiterEmpty.getValue());
		args.put("errInstitutionFlagEmpty", errInstitutionFlagEmpty.getValue());
		args.put("errHasHeaderEmpty", errHasHeaderEmpty.getValue());
		args.put("errExtensionEmpty", errExtensionEmpty.getValue());

		// Rebuilds distribution branches from the grid: cell 0 is an hbox of id, class and code
		// labels, cell 1 the name. Empty labels leave their field unset, and only rows with a
		// branch code get a sequence number; rows with code, no code, code get 1, none, 2.
		if (gridBranch.getRows() != null) {
			List<DistributionBranch> list = new ArrayList<DistributionBranch>();
			if (gridBranch.getRows().getChildren().size() > 0) {
				List<Row> rows = gridBranch.getRows().getChildren();
				DistributionBranch distributionBranch = null;
				int i = 1;
				for (Row row : rows) {
					distributionBranch = new DistributionBranch();
					Hbox hbox = (Hbox) row.getChildren().get(0);
					Label lblBranchId = (Label) hbox.getChildren().get(0);
					Label lblBranchClass = (Label) hbox.getChildren().get(1);
					Label lblBranchCode = (Label) hbox.getChildren().get(2);
					Label lblBranchName = (Label) row.getChildren().get(1);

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

		// Combines the date and time patterns so a row's date label and hour label can be parsed
		// together into one timestamp.
		SimpleDateFormat fullTime = new SimpleDateFormat(
				FormatterUtil.getDateFormat() + " "
						+ FormatterUtil.getTimeFormat());
		// Cut-off rows are laid out by createGridCutOffRedRowRenderer: cell 1 is an hbox of id,
		// type and date labels, cells 2 to 5 hold date to, time, time to and value date. A parse
		// error is printed and the remaining dates of that row stay unset, since the parses run in
		// order.
		List<Row> cutOffRows = gridCutOffRedemption.getRows().getChildren();
		List<CutOff> listCutOffs = new ArrayList<CutOff>();
		CutOff cutOff = null;
		for (Row row : cutOffRows) {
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

		// Disbursement rows from createGridDisbursementRowRenderer have the same hbox in cell 1,
		// then time in cell 2 and value date in cell 3; there is no date-to part.
		List<Row> disRows = gridDisbursement.getRows().getChildren();
		List<CutOff> listDis = new ArrayList<CutOff>();
		CutOff cutOffDis = null;
		for (Row row : disRows) {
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
				cutOffDis.setCutOffTime(fullTime.parse(lblDate.getValue() + " "
						+ lblHour.getValue()));
				cutOffDis.setValueDate(sdf.parse(lblValueDate.getValue()));
			} catch (ParseException e) {
				e.printStackTrace();
			}

			listDis.add(cutOffDis);
		}

		args.put("listDisbursement", listDis);

		// Each quota level is read from its grid only when the grid has a rows element; otherwise
		// an empty list is sent.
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

		// The nation quota is sent as the live object, including the used totals the quota
		// callbacks maintained.
		args.put("nationQuota", nationQuota);

		args.put("cashAccountList", cashAccountModelList);

		// Fee structure rows carry fourteen hidden labels in cell 0 in the order written by
		// createGridFeeStructureRowRenderer, and the effective date in cell 1. Empty nav,
		// unit-balance and holiday labels become null; the tiers come from the feeTiers attribute
		// of label 7, not its text.
		List<Row> feeRows = gridFeeStructure.getRows().getChildren();
		List<FeeStructure> listFeeStructure = new ArrayList<FeeStructure>();
		FeeStructure feeStructure = null;
		for (Row row : feeRows) {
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
			Label lblRedemptionFeeChargeFrom = (Label) hbox.getChildren().get(
					8);
			Label lblYearBasis = (Label) hbox.getChildren().get(9);
			Label lblNavDate = (Label) hbox.getChildren().get(10);
			Label lblDateRange = (Label) hbox.getChildren().get(11);
			Label lblOsUnitBalanceDate = (Label) hbox.getChildren().get(12);
			Label lblOsHolidayDate = (Label) hbox.getChildren().get(13);

			Label lblEfectiveDate = (Label) row.getChildren().get(1);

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
			try {
				feeStructure.setEffectiveDate(sdf.parse(lblEfectiveDate
						.getValue()));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			feeStructure.setFeeTiers((List) lblFeeTiers
					.getAttribute("feeTiers"));
			listFeeStructure.add(feeStructure);
		}
		args.put("listFeeStructure", listFeeStructure);

		// The confirmation page receives the composer that the parent search window supplies for
		// confirming edits.
		args.put("composer", parent.getConfirmEditComposer());
		return args;
	}

    /*
     * Builds product quota records from the grid rows; the second cell of each row
     * holds an hbox of labels carrying the quota values.
     */
    private List<ProductQuota> getQuotaArgs(Grid grid) {
        List<ProductQuota> listQuota = new ArrayList<ProductQuota>();
        if (grid.getRows() != null) {
            List<Row> quotaRows = grid.getRows().getChildren();
            ProductQuota productQuota = null;
            for (Row row : quotaRows) {
                productQuota = new ProductQuota();
                // Positions follow the quota renderers: 0 id, 1 level, 2 branch id, 3 visible
                // branch name (not read here), 4 to 6 quota values, 7 to 9 used totals.
                Hbox hbox = (Hbox) row.getChildren().get(1);
                Label lblProductQuotaId = (Label) hbox.getChildren().get(0);
                Label lblProductQuotaLevel = (Label) hbox.getChildren().get(1);
                Label lblProductQuotaBranchId = (Label) hbox.getChildren().get(2);
                Label lblSubscriptionQuotaAmount = (Label) hbox.getChildren().get(4);
                Label lblRedemptionQuotaUnit = (Label) hbox.getChildren().get(5);
                Label lblRedemptionQuotaAmount = (Label) hbox.getChildren().get(6);
                Label lblUsedSubscriptionQuotaAmount = (Label) hbox.getChildren().get(7);
                Label lblUsedRedemptionQuotaUnit = (Label) hbox.getChildren().get(8);
                Label lblUsedRedemptionQuotaAmount = (Label) hbox.getChildren().get(9);

                productQuota.setProductQuotaId(UUID.fromString(lblProductQuotaId.getValue()));
                productQuota.setQuotaLevel(new Short(lblProductQuotaLevel.getValue()));
                productQuota.setBranchId(UUID.fromString(lblProductQuotaBranchId.getValue()));
                // The used totals are always written by the renderers, so they are parsed
                // directly; the three quota values may be empty labels and then become null.
                productQuota.setCurrSubsAmount(new BigDecimal(lblUsedSubscriptionQuotaAmount.getValue()));
                productQuota.setCurrRedmUnit(new BigDecimal(lblUsedRedemptionQuotaUnit.getValue()));
                productQuota.setCurrRedmAmount(new BigDecimal(lblUsedRedemptionQuotaAmount.getValue()));
                if (null != lblSubscriptionQuotaAmount.getValue() && !lblSubscriptionQuotaAmount.getValue().isEmpty()) {
                    productQuota.setSubsQuotaAmount(new BigDecimal(lblSubscriptionQuotaAmount.getValue()));
                } else {
                    productQuota.setSubsQuotaAmount(null);
                }
                if (null != lblRedemptionQuotaUnit.getValue() && !lblRedemptionQuotaUnit.getValue().isEmpty()) {
                    productQuota.setRedmQuotaUnit(new BigDecimal(lblRedemptionQuotaUnit.getValue()));
                } else {
                    productQuota.setRedmQuotaUnit(null);
                }
                if (null != lblRedemptionQuotaAmount.getValue() && !lblRedemptionQuotaAmount.getValue().isEmpty()) {
                    productQuota.setRedmQuotaAmount(new BigDecimal(lblRedemptionQuotaAmount.getValue()));
                } else {
                    productQuota.setRedmQuotaAmount(null);
                }
                listQuota.add(productQuota);
            }
        }

        return listQuota;
    }

    /**
    * Validates the whole form and shows or hides the error labels.
    *
    * @return true when every field passes validation, false otherwise.
    */
    public boolean doValidate() throws Exception {
          // Every check runs even after a failure, so all error labels are refreshed in one pass
          // and the user sees every problem at once.
          boolean valid = true;

          /* Tax last saved state verification */
          if(!validateTax()){
              valid=false;
          }

          /* Offering last saved state verification */
          if(!validateOffering()){
              valid=false;
          }

          /* Main Form tab General Info validation*/
          if (ComponentValidation.isEmptyTextbox(txtProductCode, errProdCodeEmpty)) {
              valid = false;
          }
          if (ComponentValidation.isEmptyTextbox(txtIssuerProductCode, errIssuerProdCodeEmpty)) {
              valid = false;
          }
          // The issuer product code must be non-empty and pass the character-only check; both
          // labels can show together.
          if (!ComponentValidation.isCharacterOnly(txtIssuerProductCode, errIssuerProdCodeCharOnly)) {
              valid = false;
          }
          if (ComponentValidation.isEmptyTextbox(txtProductName, errProdNameEmpty)) {
              valid = false;
          }
          if (ComponentValidation.isEmptyCombobox(cmbInvestmentManager, errInvestmentMngrEmpty)) {
              valid = false;
          }
          if (ComponentValidation.isEmptyRadio(rgrClassification, errClassificationEmpty)) {
              valid = false;
          }
          if (ComponentValidation.isEmptyCombobox(cmbCurrency, errCurrencyEmpty)) {
              valid = false;
          }
          if (ComponentValidation.isEmptyCombobox(cmbCustodyBank, errCustodyBankEmpty)) {
              valid = false;
          }
          // Product category is only required when the category row is shown, i.e. prodCatStat is
          // not 0.
          if (prodCatStat != 0) { 
              if (ComponentValidation.isEmptyCombobox(cmbProductCategory, errProductCategoryEmpty)) {
                  valid = false;
              }
          }
          if (ComponentValidation.isEmptyCombobox(cmbProductType, errProductTypeEmpty)) {
              valid = false;
          }
          if (ComponentValidation.isEmptyCombobox(cmbUnitTrustCategory, errUTCategoryEmpty)) {
              valid = false;
          }
          // The error label is shown while unticked boxes are passed and hidden at the first
          // ticked one; with no checkboxes at all the label keeps its state but the form still
          // fails.
          boolean isChecked=false;
          List<Checkbox> listCheckbox = hbCustomerSegment.getChildren();
          for (Checkbox chk : listCheckbox) {
              if (chk.isChecked()) {
                  errCustomerSegmentEmpty.setVisible(false);
                  isChecked=true;
                  break;
              } else {
                  errCustomerSegmentEmpty.setVisible(true);
              }
          }
          if(!isChecked){
              valid=false;
          }
          if (ComponentValidation.isEmptyRadio(rgrInvestmentCategory, errInvestmentCategoryEmpty)) {
              valid = false;
          }
          if (ComponentValidation.isEmptyCombobox(cmbSettlementPeriod, errSettlementPeriodEmpty)) {
              valid = false;
          }
          if (ComponentValidation.isEmptyCombobox(cmbDividendReinvest, errDevidendReinvestedEmpty)) {
              valid = false;
          }
          if (ComponentValidation.isEmptyDatebox(dteLaunchDate, errLaunchDateEmpty)) {
              valid = false;
          }
          if (ComponentValidation.isEmptyCombobox(cmbRiskProfile, errRiskProfileEmpty)) {
              valid = false;
          }
          if (ComponentValidation.isEmptyRadio(rgrStandingInstruction, errStandingInstrucstionEmpty)) {
              valid = false;
          }
          if (ComponentValidation.isEmptyRadio(rgrActive, errProductInformationEmpty)) {
              valid = false;
          }
          if (ComponentValidation.isEmptyRadio(rgrCbestInterface, errCbestInterface)) {
              valid = false;
          }

          /* Main Form tab Subscription Info validation*/
          if(ComponentValidation.isEmptyDecimalbox(dcbEmployeeMinimumSubscriptionAmount,errEmployeeMinimumSubscriptionAmountEmpty)){
              valid=false;
              errEmployeeMinimumSubscriptionAmountMax.setVisible(false);
              errEmployeeMinimumSubscriptionAmountNoNegative.setVisible(false);
          }else if(ComponentValidation.isInvalidMaxNumber(dcbEmployeeMinimumSubscriptionAmount,MAX_AMOUNT_UNIT,errEmployeeMinimumSubscriptionAmountMax)){
              valid=false;
              errEmployeeMinimumSubscriptionAmountEmpty.setVisible(false);
              errEmployeeMinimumSubscriptionAmountNoNegative.setVisible(false);
          }else if(ComponentValidation.isNegative(dcbEmployeeMinimumSubscriptionAmount, errEmployeeMinimumSubscriptionAmountNoNegative)){
              valid=false;
              errEmployeeMinimumSubscriptionAmountMax.setVisible(false);
              errEmployeeMinimumSubscriptionAmountEmpty.setVisible(false);
          }
          if(ComponentValidation.isEmptyDecimalbox(dcbMinimumSubscriptionAmount,errMinSubsAmtEmpty)){
              valid=false;
              errMinSubsAmtMax.setVisible(false);
              errMinSubsAmtNoNegative.setVisible(false);
          }else if(ComponentValidation.isInvalidMaxNumber(dcbMinimumSubscriptionAmount,MAX_AMOUNT_UNIT,errMinSubsAmtMax)){
              valid=false;
              errMinSubsAmtEmpty.setVisible(false);
              errMinSubsAmtNoNegative.setVisible(false);
          }else if(ComponentValidation.isNegative(dcbMinimumSubscriptionAmount, errMinSubsAmtNoNegative)){
              valid=false;
              errMinSubsAmtMax.setVisible(false);
              errMinSubsAmtEmpty.setVisible(false);
          }
          // RSP amounts are checked only while their flag label is visible (standing instruction
          // Yes); otherwise all their error labels are hidden.
          if(flagMinimumRspSubscriptionAmount.isVisible()){
              if(ComponentValidation.isEmptyDecimalbox(dcbMinimumRspSubscriptionAmount,errMinRspSubsAmtEmpty)){
                  valid=false;
                  errMinRspSubsAmtMax.setVisible(false);
                  errMinRspSubsAmtNoNegative.setVisible(false);
              }else if(ComponentValidation.isInvalidMaxNumber(dcbMinimumRspSubscriptionAmount,MAX_AMOUNT_UNIT,errMinRspSubsAmtMax)){
                  valid=false;
                  errMinRspSubsAmtEmpty.setVisible(false);
                  errMinRspSubsAmtNoNegative.setVisible(false);
              }else if(ComponentValidation.isNegative(dcbMinimumRspSubscriptionAmount, errMinRspSubsAmtNoNegative)){
                  valid=false;
                  errMinRspSubsAmtMax.setVisible(false);
                  errMinRspSubsAmtEmpty.setVisible(false);
              }
          }else{
              errMinRspSubsAmtEmpty.setVisible(false);
              errMinRspSubsAmtMax.setVisible(false);
              errMinRspSubsAmtNoNegative.setVisible(false);
          }
          if(ComponentValidation.isEmptyDecimalbox(dcbMaximumSubscriptionAmount,errMaxSubsAmtEmpty)){
              valid=false;
              errMaxSubsAmtMax.setVisible(false);
              errMaxSubsAmtNoNegative.setVisible(false);
              errMaxSubsAmtInvalid.setVisible(false);
          }else if(ComponentValidation.isInvalidMaxNumber(dcbMaximumSubscriptionAmount,MAX_AMOUNT_UNIT,errMaxSubsAmtMax)){
              valid=false;
              errMaxSubsAmtEmpty.setVisible(false);
              errMaxSubsAmtNoNegative.setVisible(false);
              errMaxSubsAmtInvalid.setVisible(false);
          }else if(ComponentValidation.isNegative(dcbMaximumSubscriptionAmount, errMaxSubsAmtNoNegative)){
              valid=false;
              errMaxSubsAmtMax.setVisible(false);
              errMaxSubsAmtEmpty.setVisible(false);
              errMaxSubsAmtInvalid.setVisible(false);
          }else if(ComponentValidation.isInvalidMinMax(dcbMinimumSubscriptionAmount,dcbMaximumSubscriptionAmount, errMaxSubsAmtInvalid)){
              valid=false;
              errMaxSubsAmtMax.setVisible(false);
              errMaxSubsAmtEmpty.setVisible(false);
              errMaxSubsAmtNoNegative.setVisible(false);
          }
          if(flagMaximumRspSubscriptionAmount.isVisible()){
              if(ComponentValidation.isEmptyDecimalbox(dcbMaximumRspSubscriptionAmount,errMaxRspSubsAmtEmpty)){
                  valid=false;
                  errMaxRspSubsAmtMax.setVisible(false);
                  errMaxRspSubsAmtNoNegative.setVisible(false);
                  errMaxRspSubsAmtInvalid.setVisible(false);
              }else if(ComponentValidation.isInvalidMaxNumber(dcbMaximumRspSubscriptionAmount,MAX_AMOUNT_UNIT,errMaxRspSubsAmtMax)){
                  valid=false;
                  errMaxRspSubsAmtEmpty.setVisible(false);
                  errMaxRspSubsAmtNoNegative.setVisible(false);
                  errMaxRspSubsAmtInvalid.setVisible(false);
              }else if(ComponentValidation.isNegative(dcbMaximumRspSubscriptionAmount, errMaxRspSubsAmtNoNegative)){
                  valid=false;
                  errMaxRspSubsAmtMax.setVisible(false);
                  errMaxRspSubsAmtEmpty.setVisible(false);
                  errMaxRspSubsAmtInvalid.setVisible(false);
              }else if(ComponentValidation.isInvalidMinMax(dcbMinimumRspSubscriptionAmount,dcbMaximumRspSubscriptionAmount, errMaxRspSubsAmtInvalid)){
                  valid=false;
                  errMaxRspSubsAmtMax.setVisible(false);
                  errMaxRspSubsAmtEmpty.setVisible(false);
                  errMaxRspSubsAmtNoNegative.setVisible(false);
              }
          }else{
              errMaxRspSubsAmtEmpty.setVisible(false);
              errMaxRspSubsAmtMax.setVisible(false);
              errMaxRspSubsAmtNoNegative.setVisible(false);
              errMaxRspSubsAmtInvalid.setVisible(false);
          }
          if(ComponentValidation.isEmptyDecimalbox(dcbMinimumSubscriptionTopup,errMinSubsTopupEmpty)){
              valid=false;
              errMinSubsTopupMax.setVisible(false);
              errMinSubsTopupNoNegative.setVisible(false);
          }else if(ComponentValidation.isInvalidMaxNumber(dcbMinimumSubscriptionTopup,MAX_AMOUNT_UNIT,errMinSubsTopupMax)){
              valid=false;
              errMinSubsTopupEmpty.setVisible(false);
              errMinSubsTopupNoNegative.setVisible(false);
          }else if(ComponentValidation.isNegative(dcbMinimumSubscriptionTopup, errMinSubsTopupNoNegative)){
              valid=false;
              errMinSubsTopupMax.setVisible(false);
              errMinSubsTopupEmpty.setVisible(false);
          }
          if(ComponentValidation.isEmptyDecimalbox(dcbMaximumSubscriptionTopup,errMaxSubsTopupEmpty)){
              valid=false;
              errMaxSubsTopupMax.setVisible(false);
              errMaxSubsTopupNoNegative.setVisible(false);
              errMaxSubsTopupInvalid.setVisible(false);
          }else if(ComponentValidation.isInvalidMaxNumber(dcbMaximumSubscriptionTopup,MAX_AMOUNT_UNIT,errMaxSubsTopupMax)){
              valid=false;
              errMaxSubsTopupEmpty.setVisible(false);
              errMaxSubsTopupNoNegative.setVisible(false);
              errMaxSubsTopupInvalid.setVisible(false);
          }else if(ComponentValidation.isNegative(dcbMaximumSubscriptionTopup, errMaxSubsTopupNoNegative)){
              valid=false;
              errMaxSubsTopupMax.setVisible(false);
              errMaxSubsTopupEmpty.setVisible(false);
              errMaxSubsTopupInvalid.setVisible(false);
          }else if(ComponentValidation.isInvalidMinMax(dcbMinimumSubscriptionTopup,dcbMaximumSubscriptionTopup, errMaxSubsTopupInvalid)){
              valid=false;
              errMaxSubsTopupMax.setVisible(false);
              errMaxSubsTopupEmpty.setVisible(false);
              errMaxSubsTopupNoNegative.setVisible(false);
          }

          /* Main Form tab Redemption Info validation*/
          if(ComponentValidation.isEmptyDecimalbox(dcbMinimumRedemptionUnit,errMinRedUnitEmpty)){
              valid=false;
              errMinRedUnitMax.setVisible(false);
              errMinRedUnitNoNegative.setVisible(false);
          }else if(ComponentValidation.isInvalidMaxNumber(dcbMinimumRedemptionUnit,MAX_AMOUNT_UNIT,errMinRedUnitMax)){
              valid=false;
              errMinRedUnitEmpty.setVisible(false);
              errMinRedUnitNoNegative.setVisible(false);
          }else if(ComponentValidation.isNegative(dcbMinimumRedemptionUnit, errMinRedUnitNoNegative)){
              valid=false;
              errMinRedUnitMax.setVisible(false);
              errMinRedUnitEmpty.setVisible(false);
          }
          if(ComponentValidation.isEmptyDecimalbox(dcbMinimumRedemptionAmount,errMinRedAmountEmpty)){
              valid=false;
              errMinRedAmountMax.setVisible(false);
              errMinRedAmountNoNegative.setVisible(false);
          }else if(ComponentValidation.isInvalidMaxNumber(dcbMinimumRedemptionAmount,MAX_AMOUNT_UNIT,errMinRedAmountMax)){
              valid=false;
              errMinRedAmountEmpty.setVisible(false);
              errMinRedAmountNoNegative.setVisible(false);
          }else if(ComponentValidation.isNegative(dcbMinimumRedemptionAmount, errMinRedAmountNoNegative)){
              valid=false;
              errMinRedAmountMax.setVisible(false);
              errMinRedAmountEmpty.setVisible(false);
          }
          if(ComponentValidation.isEmptyDecimalbox(dcbMaximumRedemptionAmount,errMaxRedAmountEmpty)){
              valid=false;
              errMaxRedAmountMax.setVisible(false);
              errMaxRedAmountNoNegative.setVisible(false);
              errMaxRedAmountInvalid.setVisible(false);
          }else if(ComponentValidation.isInvalidMaxNumber(dcbMaximumRedemptionAmount,MAX_AMOUNT_UNIT,errMaxRedAmountMax)){
              valid=false;
              errMaxRedAmountEmpty.setVisible(false);
              errMaxRedAmountNoNegative.setVisible(false);
              errMaxRedAmountInvalid.setVisible(false);
          }else if(ComponentValidation.isNegative(dcbMaximumRedemptionAmount, errMaxRedAmountNoNegative)){
              valid=false;
              errMaxRedAmountMax.setVisible(false);
              errMaxRedAmountEmpty.setVisible(false);
              errMaxRedAmountInvalid.setVisible(false);
          }else if(ComponentValidation.isInvalidMinMax(dcbMinimumRedemptionAmount,dcbMaximumRedemptionAmount, errMaxRedAmountInvalid)){
              valid=false;
              errMaxRedAmountMax.setVisible(false);
              errMaxRedAmountEmpty.setVisible(false);
              errMaxRedAmountNoNegative.setVisible(false);
          }
          // Maximum redemption unit is checked against minimum redemption unit; the minimum itself
          // was validated above.
          if(ComponentValidation.isEmptyDecimalbox(dcbMaximumRedemptionUnit,errMaxRedUnitEmpty)){
              valid=false;
              errMaxRedUnitMax.setVisible(false);
              errMaxRedUnitInvalid.setVisible(false);
              errMaxRedUnitNoNegative.setVisible(false);
          }else if(ComponentValidation.isInvalidMaxNumber(dcbMaximumRedemptionUnit,MAX_AMOUNT_UNIT,errMaxRedUnitMax)){
              valid=false;
              errMaxRedUnitEmpty.setVisible(false);
              errMaxRedUnitInvalid.setVisible(false);
              errMaxRedUnitNoNegative.setVisible(false);
          }else if(ComponentValidation.isNegative(dcbMaximumRedemptionUnit, errMaxRedUnitNoNegative)){
              valid=false;
              errMaxRedUnitMax.setVisible(false);
              errMaxRedUnitEmpty.setVisible(false);
              errMaxRedUnitInvalid.setVisible(false);
          }else if(ComponentValidation.isInvalidMinMax(dcbMinimumRedemptionUnit,dcbMaximumRedemptionUnit, errMaxRedUnitInvalid)){
              valid=false;
              errMaxRedUnitMax.setVisible(false);
              errMaxRedUnitEmpty.setVisible(false);
              errMaxRedUnitNoNegative.setVisible(false);
          }

          /* Main Form tab Switching Info validation*/
          if(ComponentValidation.isEmptyDecimalbox(dcbMaximumSwitchingAmount,errMaxSwitchingAmountEmpty)){
              valid=false;
              errMaxSwitchingAmountMax.setVisible(false);
              errMaxSwitchingAmountNoNegative.setVisible(false);
              errMaxSwitchingAmountInvalid.setVisible(false);
          }else if(ComponentValidation.isInvalidMaxNumber(dcbMaximumSwitchingAmount,MAX_AMOUNT_UNIT,errMaxSwitchingAmountMax)){
              valid=false;
              errMaxSwitchingAmountEmpty.setVisible(false);
              errMaxSwitchingAmountNoNegative.setVisible(false);
              errMaxSwitchingAmountInvalid.setVisible(false);
          }else if(ComponentValidation.isNegative(dcbMaximumSwitchingAmount, errMaxSwitchingAmountNoNegative)){
              valid=false;
              errMaxSwitchingAmountMax.setVisible(false);
              errMaxSwitchingAmountEmpty.setVisible(false);
              errMaxSwitchingAmountInvalid.setVisible(false);
          }else if(ComponentValidation.isInvalidMinMax(dcbMinimumSwitchingAmount,dcbMaximumSwitchingAmount, errMaxSwitchingAmountInvalid)){
              valid=false;
              errMaxSwitchingAmountMax.setVisible(false);
              errMaxSwitchingAmountEmpty.setVisible(false);
              errMaxSwitchingAmountNoNegative.setVisible(false);
          }
          if(ComponentValidation.isEmptyDecimalbox(dcbMaximumSwitchingUnit,errMaxSwitchingUnitEmpty)){
              valid=false;
              errMaxSwitchingUnitMax.setVisible(false);
              errMaxSwitchingUnitNoNegative.setVisible(false);
              errMaxSwitchingUnitInvalid.setVisible(false);
          }else if(ComponentValidation.isInvalidMaxNumber(dcbMaximumSwitchingUnit,MAX_AMOUNT_UNIT,errMaxSwitchingUnitMax)){
              valid=false;
              errMaxSwitchingUnitEmpty.setVisible(false);
              errMaxSwitchingUnitNoNegative.setVisible(false);
              errMaxSwitchingUnitInvalid.setVisible(false);
          }else if(ComponentValidation.isNegative(dcbMaximumSwitchingUnit, errMaxSwitchingUnitNoNegative)){
              valid=false;
              errMaxSwitchingUnitMax.setVisible(false);
              errMaxSwitchingUnitEmpty.setVisible(false);
              errMaxSwitchingUnitInvalid.setVisible(false);
          }else if(ComponentValidation.isInvalidMinMax(dcbMinimumSwitchingUnit,dcbMaximumSwitchingUnit, errMaxSwitchingUnitInvalid)){
              valid=false;
              errMaxSwitchingUnitMax.setVisible(false);
              errMaxSwitchingUnitEmpty.setVisible(false);
              errMaxSwitchingUnitNoNegative.setVisible(false);
          }
          if(ComponentValidation.isEmptyDecimalbox(dcbMinimumSwitchingAmount,errMinSwitchingAmountEmpty)){
              valid=false;
              errMinSwitchingAmountMax.setVisible(false);
              errMinSwitchingAmountNoNegative.setVisible(false);
          }else if(ComponentValidation.isInvalidMaxNumber(dcbMinimumSwitchingAmount,MAX_AMOUNT_UNIT,errMinSwitchingAmountMax)){
              valid=false;
              errMinSwitchingAmountEmpty.setVisible(false);
              errMinSwitchingAmountNoNegative.setVisible(false);
          }else if(ComponentValidation.isNegative(dcbMinimumSwitchingAmount, errMinSwitchingAmountNoNegative)){
              valid=false;
              errMinSwitchingAmountMax.setVisible(false);
              errMinSwitchingAmountEmpty.setVisible(false);
          }
          if(ComponentValidation.isEmptyDecimalbox(dcbMinimumSwitchingUnit,errMinSwitchingUnitEmpty)){
              valid=false;
              errMinSwitchingUnitMax.setVisible(false);
              errMinSwitchingUnitNoNegative.setVisible(false);
          }else if(ComponentValidation.isInvalidMaxNumber(dcbMinimumSwitchingUnit,MAX_AMOUNT_UNIT,errMinSwitchingUnitMax)){
              valid=false;
              errMinSwitchingUnitEmpty.setVisible(false);
              errMinSwitchingUnitNoNegative.setVisible(false);
          }else if(ComponentValidation.isNegative(dcbMinimumSwitchingUnit, errMinSwitchingUnitNoNegative)){
              valid=false;
              errMinSwitchingUnitMax.setVisible(false);
              errMinSwitchingUnitEmpty.setVisible(false);
          }

          /* Main Form tab Fund Info validation*/
          if(ComponentValidation.isEmptyDecimalbox(dcbMinimumBalanceAfterRedemptionUnit,errMinBalAftRedUnitEmpty)){
              valid=false;
              errMinBalAftRedUnitMax.setVisible(false);
              errMinBalAftRedUnitNoNegative.setVisible(false);
          }else if(ComponentValidation.isInvalidMaxNumber(dcbMinimumBalanceAfterRedemptionUnit,MAX_AMOUNT_UNIT,errMinBalAftRedUnitMax)){
              valid=false;
              errMinBalAftRedUnitEmpty.setVisible(false);
              errMinBalAftRedUnitNoNegative.setVisible(false);
          }else if(ComponentValidation.isNegative(dcbMinimumBalanceAfterRedemptionUnit, errMinBalAftRedUnitNoNegative)){
              valid=false;
              errMinBalAftRedUnitMax.setVisible(false);
              errMinBalAftRedUnitEmpty.setVisible(false);
          }
          if(ComponentValidation.isEmptyDecimalbox(dcbMinimumBalanceAfterSwitchingUnit,errMinBalanceAfterSwitchingUnitEmpty)){
              valid=false;
              errMinBalanceAfterSwitchingUnitMax.setVisible(false);
              errMinBalanceAfterSwitchingUnitNoNegative.setVisible(false);
          }else if(ComponentValidation.isInvalidMaxNumber(dcbMinimumBalanceAfterSwitchingUnit,MAX_AMOUNT_UNIT,errMinBalanceAfterSwitchingUnitMax)){
              valid=false;
              errMinBalanceAfterSwitchingUnitEmpty.setVisible(false);
              errMinBalanceAfterSwitchingUnitNoNegative.setVisible(false);
          }else if(ComponentValidation.isNegative(dcbMinimumBalanceAfterSwitchingUnit, errMinBalanceAfterSwitchingUnitNoNegative)){
              valid=false;
              errMinBalanceAfterSwitchingUnitMax.setVisible(false);
              errMinBalanceAfterSwitchingUnitEmpty.setVisible(false);
          }
          // Investor counts use the 99999 bound instead of the amount bound.
          if(ComponentValidation.isEmptyDecimalbox(dcbMinimumInvestor,errMinInvestorEmpty)){
              valid=false;
              errMinInvestorMax.setVisible(false);
              errMinInvestorNoNegative.setVisible(false);
          }else if(ComponentValidation.isInvalidMaxNumber(dcbMinimumInvestor,MAX_INVESTOR,errMinInvestorMax)){
              valid=false;
              errMinInvestorEmpty.setVisible(false);
              errMinInvestorNoNegative.setVisible(false);
          }else if(ComponentValidation.isNegative(dcbMinimumInvestor, errMinInvestorNoNegative)){
              valid=false;
              errMinInvestorMax.setVisible(false);
              errMinInvestorEmpty.setVisible(false);
          }
          if(ComponentValidation.isEmptyDecimalbox(dcbMaximumInvestor,errMaxInvestorEmpty)){
              valid=false;
              errMaxInvestorMax.setVisible(false);
              errMaxInvestorNoNegative.setVisible(false);
          }else if(ComponentValidation.isInvalidMaxNumber(dcbMaximumInvestor,MAX_INVESTOR,errMaxInvestorMax)){
              valid=false;
              errMaxInvestorEmpty.setVisible(false);
              errMaxInvestorNoNegative.setVisible(false);
          }else if(ComponentValidation.isNegative(dcbMaximumInvestor, errMaxInvestorNoNegative)){
              valid=false;
              errMaxInvestorMax.setVisible(false);
              errMaxInvestorEmpty.setVisible(false);
          }
          // The initial NAV uses MAX_NAV as its upper bound.
          if(ComponentValidation.isEmptyDecimalbox(dcbInitialNAV,errInitialNAVEmpty)){
              valid=false;
              errInitialNAVMax.setVisible(false);
              errInitialNAVNoNegative.setVisible(false);
          }else if(ComponentValidation.isInvalidMaxNumber(dcbInitialNAV,MAX_NAV,errInitialNAVMax)){
              valid=false;
              errInitialNAVEmpty.setVisible(false);
              errInitialNAVNoNegative.setVisible(false);
          }else if(ComponentValidation.isNegative(dcbInitialNAV, errInitialNAVNoNegative)){
              valid=false;
              errInitialNAVMax.setVisible(false);
              errInitialNAVEmpty.setVisible(false);
          }
          // Custodian installations need at least one cash account. Among them, one must be active
          // and held at the company profile's bank; two accounts, one at another bank and one
          // inactive at the company bank, still fail and show the company bank code in the
          // message.
          if(appType.shortValue()==ApplicationType.CUSTODIAN.getCode()){
              errCashAccountEmpty.setVisible(false);
              errOneCashAccountMustSameCustody.setVisible(false);
              if(cashAccountModelList.size() != 0){
                  /*Validation for cash account settlement bank account id and custody bank account must same one*/
                  CompanyProfileEngine companyProfileEngine = CompanyProfileEngine.class.cast(ContextHelper.getApplicationContext().getBean("companyProfileEngine"));
                  CompanyProfile companyProfile=companyProfileEngine.getCompanyProfile();
                  boolean atLeastOneCashAccountSameCustody=false;
                  for(Object o:cashAccountModelList){
                      CashAccount cashAccount=(CashAccount)o;
                      if(cashAccount.getBankId().equals(companyProfile.getBankId()) && cashAccount.getAccountStatus().shortValue()== BooleanStatus.Yes.getCode()){
                          atLeastOneCashAccountSameCustody=true;
                          break;
                      }
                  }
                  if(!atLeastOneCashAccountSameCustody){
                      errOneCashAccountMustSameCustody.setVisible(true);
                      errOneCashAccountMustSameCustody.setValue(CommonFns.getLabel("msg.ut.product.onecashaccountmustsamecustody",new Object[] { companyProfile.getBankCode() } ));
                      valid=false;
                  }
              }else{
                  errCashAccountEmpty.setVisible(true);
                  valid=false;
              }
          }

          /* NAV Info validation*/
          if(ComponentValidation.isEmptyCombobox(cmbPricingType,errPricingTypeEmpty)){
              valid=false;
          }
          // Yearly transaction counts are bounded by MAX_INVESTOR as well.
          if(ComponentValidation.isEmptyDecimalbox(dcbMaxNumberOfSwitchingWithinAYear,errMaxSwitchYearEmpty)){
              valid=false;
              errMaxSwitchYearMax.setVisible(false);
              errMaxSwitchYearNoNegative.setVisible(false);
          }else if(ComponentValidation.isInvalidMaxNumber(dcbMaxNumberOfSwitchingWithinAYear,MAX_INVESTOR,errMaxSwitchYearMax)){
              valid=false;
              errMaxSwitchYearEmpty.setVisible(false);
              errMaxSwitchYearNoNegative.setVisible(false);
          }else if(ComponentValidation.isNegative(dcbMaxNumberOfSwitchingWithinAYear, errMaxSwitchYearNoNegative)){
              valid=false;
              errMaxSwitchYearMax.setVisible(false);
              errMaxSwitchYearEmpty.setVisible(false);
          }
          // Only a selection past the first item can match Fixed NAV, which makes the fixed NAV
          // value required; any other type writes zero into the box here, so getArg then sends
          // zero.
          String pricingTypeSelectedItemText="";
          if(cmbPricingType.getSelectedIndex()>0){
              pricingTypeSelectedItemText=cmbPricingType.getSelectedItemApi().getLabel();
          }
          if(pricingTypeSelectedItemText.equalsIgnoreCase(PricingType.FIX_NAV.getValue())){
              if(ComponentValidation.isEmptyDecimalbox(dcbFixedNavValue, errFixNAvValueEmpty)){
                  valid=false;
                  errFixNAvValueMax.setVisible(false);
                  errFixNAvValueNoNegative.setVisible(false);
              }else if(ComponentValidation.isInvalidMaxNumber(dcbFixedNavValue, MAX_NAV, errFixNAvValueMax)){
                  valid=false;
                  errFixNAvValueEmpty.setVisible(false);
                  errFixNAvValueNoNegative.setVisible(false);
              }else if(ComponentValidation.isNegative(dcbFixedNavValue, errFixNAvValueNoNegative)){
                  valid=false;
                  errFixNAvValueMax.setVisible(false);
                  errFixNAvValueEmpty.setVisible(false);
              }
          }else{
              //if not equal FIX
              dcbFixedNavValue.setValue(BigDecimal.ZERO);
              errFixNAvValueEmpty.setVisible(false);
              errFixNAvValueMax.setVisible(false);
              errFixNAvValueNoNegative.setVisible(false);
          }
          if(ComponentValidation.isEmptyDecimalbox(dcbMaximumUnit,errMaximumUnitEmpty)){
              valid=false;
              errMaximumUnitMax.setVisible(false);
              errMaximumUnitNoNegative.setVisible(false);
          }else if(ComponentValidation.isInvalidMaxNumber(dcbMaximumUnit, MAX_AMOUNT_UNIT,errMaximumUnitMax)){
              valid=false;
              errMaximumUnitEmpty.setVisible(false);
              errMaximumUnitNoNegative.setVisible(false);
          }else if(ComponentValidation.isNegative(dcbMaximumUnit, errMaximumUnitNoNegative)){
              valid=false;
              errMaximumUnitMax.setVisible(false);
              errMaximumUnitEmpty.setVisible(false);
          }
          if(ComponentValidation.isEmptyDecimalbox(dcbMaximumUnitPercentage,errMaximumUnitPercentageEmpty)){
              valid=false;
              errMaximumUnitPercentageMax.setVisible(false);
              errMaximumUnitPercentageNoNegative.setVisible(false);
          }else if (dcbMaximumUnitPercentage.getValue().compareTo(new BigDecimal(100)) > 0){
              valid=false;
              errMaximumUnitPercentageMax.setVisible(true);
              errMaximumUnitPercentageEmpty.setVisible(false);
              errMaximumUnitPercentageNoNegative.setVisible(false);
          }else if(ComponentValidation.isNegative(dcbMaximumUnitPercentage, errMaximumUnitPercentageNoNegative)){
              valid=false;
              errMaximumUnitPercentageMax.setVisible(false);
              errMaximumUnitPercentageEmpty.setVisible(false);
          }else{
              errMaximumUnitPercentageMax.setVisible(false);
              errMaximumUnitPercentageEmpty.setVisible(false);
              errMaximumUnitPercentageNoNegative.setVisible(false);
          }
          if(ComponentValidation.isEmptyDecimalbox(dcbQuotaUnit,errQuotaUnitEmpty)){
              valid=false;
              errQuotaUnitMax.setVisible(false);
              errQuotaUnitNoNegative.setVisible(false);
              errQuotaUnitExceeded.setVisible(false);
          }else if(ComponentValidation.isInvalidMaxNumber(dcbQuotaUnit, MAX_AMOUNT_UNIT,errQuotaUnitMax)){
              valid=false;
              errQuotaUnitEmpty.setVisible(false);
              errQuotaUnitNoNegative.setVisible(false);
              errQuotaUnitExceeded.setVisible(false);
          }else if(ComponentValidation.isNegative(dcbQuotaUnit, errQuotaUnitNoNegative)){
              valid=false;
              errQuotaUnitMax.setVisible(false);
              errQuotaUnitEmpty.setVisible(false);
              errQuotaUnitExceeded.setVisible(false);
          }else if(dcbQuotaUnit.getValue().compareTo(nationQuota.getCurrRedmUnit())<0){
              valid=false;
              errQuotaUnitExceeded.setVisible(true);
              errQuotaUnitMax.setVisible(false);
              errQuotaUnitEmpty.setVisible(false);
              errQuotaUnitNoNegative.setVisible(false);
          }
          if(ComponentValidation.isEmptyDecimalbox(dcbQuotaAmount,errQuotaAmountEmpty)){
              valid=false;
              errQuotaAmountMax.setVisible(false);
              errQuotaAmountNoNegative.setVisible(false);
              errQuotaAmountExceeded.setVisible(false);
          }else if(ComponentValidation.isInvalidMaxNumber(dcbQuotaAmount, MAX_AMOUNT_UNIT,errQuotaAmountMax)){
              valid=false;
              errQuotaAmountEmpty.setVisible(false);
              errQuotaAmountNoNegative.setVisible(false);
              errQuotaAmountExceeded.setVisible(false);
          }else if(ComponentValidation.isNegative(dcbQuotaAmount, errQuotaAmountNoNegative)){
              valid=false;
              errQuotaAmountMax.setVisible(false);
              errQuotaAmountEmpty.setVisible(false);
              errQuotaAmountExceeded.setVisible(false);
          }else if(dcbQuotaAmount.getValue().compareTo(nationQuota.getCurrSubsAmount())<0){
              valid=false;
              errQuotaAmountExceeded.setVisible(true);
              errQuotaAmountMax.setVisible(false);
              errQuotaAmountEmpty.setVisible(false);
              errQuotaAmountNoNegative.setVisible(false);
          }

          if(ComponentValidation.isEmptyDecimalbox(dcbRedemptionMaxLimitPercentage,errRedMaxLimitPercentageEmpty)){
              valid=false;
              errRedMaxLimitPercentageMax.setVisible(false);
              errRedMaxLimitPercentageNoNegative.setVisible(false);
          }else if (dcbRedemptionMaxLimitPercentage.getValue().compareTo(new BigDecimal(100)) > 0){
              valid=false;
              errRedMaxLimitPercentageMax.setVisible(true);
              errRedMaxLimitPercentageEmpty.setVisible(false);
              errRedMaxLimitPercentageNoNegative.setVisible(false);
          }else if(ComponentValidation.isNegative(dcbRedemptionMaxLimitPercentage, errRedMaxLimitPercentageNoNegative)){
              valid=false;
              errRedMaxLimitPercentageMax.setVisible(false);
              errRedMaxLimitPercentageEmpty.setVisible(false);
          }else{
              errRedMaxLimitPercentageMax.setVisible(false);
              errRedMaxLimitPercentageEmpty.setVisible(false);
              errRedMaxLimitPercentageNoNegative.setVisible(false);
          }
          if(ComponentValidation.isEmptyDecimalbox(dcbMaxNumberOfSubscriptionWithinAYear,errMaxSubsYearEmpty)){
              valid=false;
              errMaxSubsYearMax.setVisible(false);
              errMaxSubsYearNoNegative.setVisible(false);
          }else if(ComponentValidation.isInvalidMaxNumber(dcbMaxNumberOfSubscriptionWithinAYear,MAX_INVESTOR,errMaxSubsYearMax)){
              valid=false;
              errMaxSubsYearEmpty.setVisible(false);
              errMaxSubsYearNoNegative.setVisible(false);
          }else if(ComponentValidation.isNegative(dcbMaxNumberOfSubscriptionWithinAYear, errMaxSubsYearNoNegative)){
              valid=false;
              errMaxSubsYearMax.setVisible(false);
              errMaxSubsYearEmpty.setVisible(false);
          }
          if(ComponentValidation.isEmptyDecimalbox(dcbMaxNumberOfRedemptionWithinAYear,errMaxRedYearEmpty)){
              valid=false;
              errMaxRedYearMax.setVisible(false);
              errMaxRedYearNoNegative.setVisible(false);
          }else if(ComponentValidation.isInvalidMaxNumber(dcbMaxNumberOfRedemptionWithinAYear,MAX_INVESTOR,errMaxRedYearMax)){
              valid=false;
              errMaxRedYearEmpty.setVisible(false);
              errMaxRedYearNoNegative.setVisible(false);
          }else if(ComponentValidation.isNegative(dcbMaxNumberOfRedemptionWithinAYear, errMaxRedYearNoNegative)){
              valid=false;
              errMaxRedYearMax.setVisible(false);
              errMaxRedYearEmpty.setVisible(false);
          }
          // At least one of the six daily AUM components must be ticked.
          if(!chkDailyAumComponentSubscription.isChecked() &&
                  !chkDailyAumComponentRedemption.isChecked() &&
                  !chkDailyAumComponentSwitching.isChecked() &&
                  !chkDailyAumComponentBroughtForward.isChecked() &&
                  !chkDailyAumComponentDeviden.isChecked() &&
                  !chkDailyAumComponentAccrued.isChecked()){
              errDailyAumSubsEmpty.setVisible(true);
              valid=false;
          }else{
              errDailyAumSubsEmpty.setVisible(false);
          }
          if(ComponentValidation.isEmptyDecimalbox(dcbCoolingOffPeriod,errCoolingOffPeriodEmpty)){
              valid=false;
          }

          /* Account info, required for selling agents only */
          if(appType.shortValue()==ApplicationType.SELLINGAGENT.getCode()){
              if(ComponentValidation.isEmptyTextbox(txtTempSavingAccountName,errTempSavingAccountNameEmpty)){
                  valid=false;
              }
              if(ComponentValidation.isEmptyTextbox(txtTempSavingAccountNumber,errTempSavingAccountNumberEmpty)){
                  valid=false;
              }
              if(ComponentValidation.isEmptyTextbox(txtFundCashAccountName,errFundCashAccountNameEmpty)){
                  valid=false;
              }
              if(ComponentValidation.isEmptyTextbox(txtFundCashAccountNumber,errFundCashAccountNumberEmpty)){
                  valid=false;
              }
              if(ComponentValidation.isEmptyTextbox(txtSubscriptionAccountName,errSubsAccountNameEmpty)){
                  valid=false;
              }
              if(ComponentValidation.isEmptyTextbox(txtSubscriptionAccoutNumber,errSubsAccountNumberEmpty)){
                  valid=false;
              }
              if(ComponentValidation.isEmptyTextbox(txtRedemptionAccountName,errRedAccountNameEmpty)){
                  valid=false;
              }
              if(ComponentValidation.isEmptyTextbox(txtRedemptionAccountNumber,errRedAccountNumberEmpty)){
                  valid=false;
              }
              if(ComponentValidation.isEmptyTextbox(txtFeeAccountName,errFeeAccountNameEmpty)){
                  valid=false;
              }
              if(ComponentValidation.isEmptyTextbox(txtFeeAccountNumber,errFeeAccountNumberEmpty)){
                  valid=false;
              }
          }

          /* Others */
          if(ComponentValidation.isEmptyCombobox(cmbPricingRounding,errPricingRoundingEmpty)){
              valid=false;
          }
          if(ComponentValidation.isEmptyCombobox(cmbPricingDecimal,errPricingDecimalEmpty)){
              valid=false;
          }
          if(ComponentValidation.isEmptyCombobox(cmbUnitsRounding,errUnitsRoundingEmpty)){
              valid=false;
          }
          if(ComponentValidation.isEmptyCombobox(cmbUnitsDecimal,errUnitsDecimalEmpty)){
              valid=false;
          }
          if(ComponentValidation.isEmptyCombobox(cmbAmountRounding,errAmountRoundingEmpty)){
              valid=false;
          }
          if(ComponentValidation.isEmptyCombobox(cmbAmountDecimal,errAmountDecimalEmpty)){
              valid=false;
          }
          // The empty and maximum checks for NAV tolerance are independent, so both run.
          if (ComponentValidation.isEmptyDecimalbox(dcbNavToleranceCheck, errNavToleranceEmpty)){
              valid=false;
          }
          if(ComponentValidation.isInvalidMaxNumber(dcbNavToleranceCheck,MAX_NAV_TOLERANCE_CHECK,errNavToleranceExceedsMaxValue)){
              valid=false;
          }
          if (ComponentValidation.isEmptyCombobox(cmbDelimiter, errDelimiterEmpty)) {
          valid=false;
          }
          if (ComponentValidation.isEmptyCombobox(cmbInstitutionFlag, errInstitutionFlagEmpty)) {
          valid=false;
          }
          if (ComponentValidation.isEmptyCombobox(cmbHasHeader, errHasHeaderEmpty)) {
          valid=false;
          }
          if(ComponentValidation.isEmptyTextbox(txtExtension,errExtensionEmpty)){
              valid=false;
          }

          // The fee structure grid must hold at least one row, and feeStructureValidation then
          // requires every mandatory field of every structure.
          if(gridFeeStructure.getModel().getSize() <= 0){
              errEmptyFeeStructure.setVisible(true);
              valid = false;
          }else {
              errEmptyFeeStructure.setVisible(false);
          }

          if(!feeStructureValidation(modelListFeeStructure)){
              errIncompleteFeeStructure.setVisible(true);
              valid = false;
          }else {
              errIncompleteFeeStructure.setVisible(false);
          }
          if(ComponentValidation.isEmptyTimebox(dbDailyCutOffTime,errDailyCutOffTime)){
              valid=false;
          }

          /*Validate last saved state Retry Setup*/
          if(!validateRetry()){
              valid=false;
          }
          // The common error label mirrors the overall result so the user sees that some tab holds
          // an error.
          errCommonError.setVisible(!valid);
          return valid;
    }
		
	/**
	 * Shows the dividend warning whenever the dropdown's selected index differs from
	 * dividenReinvestSelected.
	 */
	public void onClick$rgrDevidendReinvested(Event e){
		int selected = cmbDividendReinvest.getSelectedIndex();
		if(selected!= dividenReinvestSelected){
			errWarnDividendReinvested.setVisible(true);
		}else{
			errWarnDividendReinvested.setVisible(false);
		}
	}
	
	/**
	 * getArg runs only after a successful validation; its map becomes the argument of the
	 * confirmation page, opened over this window.
	 */
	public void onClick$btnSubmit(Event e) throws Exception {
		if (doValidate()) {
			navigateTo(ResourceHelper.getUtResource("zul.utProductTabConfirm"), getArg(), winUTProductTabEdit);
		}
	}

	/**
	 * Returns to the parent's search window and leaves this edit window.
	 */
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinSearch(), winUTProductTabEdit);
	}
	
	/**
	 * Opens the branch search popup modally inside divBranch. It receives an empty branch list,
	 * the EDIT process name, the current branch model as "MLB" and this composer as caller for the
	 * selection callback.
	 */
	public void onClick$btnAddBranch(Event e) {
		Map<String, Object> args = new HashMap<String, Object>();
		List<Branch> branches = new ArrayList<Branch>();
		args.put("branches", branches);
		args.put("processName", ProcessName.EDIT);
		args.put("MLB", this.modelListBranch);
		args.put("caller", this);
		Window win = (Window) Executions.createComponents(ResourceHelper.getUtResource("zul.utProductSearchBranch"),
				divBranch, args);
		win.setClosable(true);
		win.setMaximized(false);
		win.setWidth("50%");	
		try {
			win.doModal();
		} catch (Exception e2) {
			e2.printStackTrace();
		}
	}
	
	@Override
	public void doAfterSelectBranch(List<Branch> branches) {
		this.modelListBranch.addAll(branches);
		gridBranch.setModel(this.modelListBranch);
		gridBranch.setRowRenderer(createGridBranchRowRenderer());
	}

	
	/**
	 * For every branch already in the model, removes an equal one from the incoming list, then
	 * appends what is left, so a branch already shown is not added twice. The caller's list is
	 * modified in place.
	 */
	public void getBranches(List<Branch> branchs) {
		indexBranch = 0;
	    if (modelListBranch != null) {
	       for (int i = 0; i < modelListBranch.size(); i++) {
	          Branch branch = ((Branch) modelListBranch.get(i));
	          if (modelListBranch.contains(branch)) {
	              branchs.remove(branch);
	          }
	       }
	    }
	    modelListBranch.addAll(branchs);
	    gridBranch.setModel(modelListBranch);
	    gridBranch.setRowRenderer(createGridBranchRowRenderer());
	}
	

	/**
	 * Loads the distributionBranchList argument. When its first entry has no branch id the whole
	 * list is ignored and the grid starts empty, as it also does for a null or empty list.
	 * renderAll renders every row at once.
	 */
	private void distributionBranchList() throws DraritorException {
		List<DistributionBranch> list = (List<DistributionBranch>) arg.get("distributionBranchList");
		indexBranch = 0;
		if (list != null && !list.isEmpty()) {
			if (list.get(0).getBranchId() != null) {
				modelListBranch = new ListModelList(list);
			} else {
				modelListBranch = new ListModelList();
			}
		} else {
			modelListBranch = new ListModelList();
		}
		gridBranch.setModel(modelListBranch);
		gridBranch.setRowRenderer(createGridBranchRowRenderer());
		gridBranch.renderAll();
	}
	
	
	/**
	 * Row layout for gridBranch: cell 0 is an hbox of hidden id, hidden class and visible code
	 * labels, cell 1 the name, cell 2 a class description, and a delete link only for branches
	 * with an id. getArg reads cells 0 and 1 by these positions.
	 */
	private SerializableRowRenderer createGridBranchRowRenderer() {
		return new SerializableRowRenderer() {
			
			private static final long serialVersionUID = 1414725734630327813L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Branch) data);
			}

			private void renderDataRow(Row row, Branch branch) throws Exception {
				Hbox hbox = new Hbox();
				Label lblId = new Label();
				lblId.setVisible(false);
				if(branch.getBranchId() != null) {
					lblId.setValue(branch.getBranchId().toString());
				}
				lblId.setParent(hbox);
				
				Label lblBranchClass = new Label();
				lblBranchClass.setVisible(false);
				if(branch.getBranchClass() != null) {
					lblBranchClass.setValue(branch.getBranchClass().toString());
				}
				lblBranchClass.setParent(hbox);
				
				Label lblCode = new Label();
				if(branch.getBranchCode() != null) {
					lblCode.setValue(branch.getBranchCode());
				}
				lblCode.setParent(hbox);
				hbox.setParent(row);
				new Label(branch.getBranchName()).setParent(row);
				// The class description is found by branch class, then domain name, then lookup
				// code; when the domain or the lookup entry is missing an empty label keeps the
				// cell count fixed.
				DomainManager manager = ContextHelper.getBean(DomainManager.class);
				if (manager.getDomain(branch.getBranchClass()) == null) {
					new Label("").setParent(row);
				}else {
					ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
							.getBean("ReferenceLookupEngine");
					String code = manager.getDomain(branch.getBranchClass()).getDomainName();
					LookupDetail lookupDetail = refEngine.getLookupByCode(code);
					if(lookupDetail == null) {
						new Label("").setParent(row);
					}else {
						String lookUpDescription = lookupDetail.getDescription();
						new Label(lookUpDescription).setParent(row);
					}
				}
				
				
				if(branch.getBranchId() != null) {
					Div div = new Div();
					Label lbl = new Label();
					lbl.setValue(++indexBranch+"");
					lbl.setVisible(false);
					lbl.setParent(div);
					
					A delete = new A(CommonFns.getLabel("lbl.common.delete"));
					delete.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
						private static final long serialVersionUID = -3429323753582702184L;

						@Override
						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
							if (eventName.equals(Events.ON_CLICK)) {
								// Removes the branch by equality, re-sets the model so the grid
								// re-renders, and resets the counter for the new numbering.
								modelListBranch.remove(branch);
								gridBranch.setModel(modelListBranch);
								indexBranch=0;
							}
						}
					});
					delete.setParent(div);
					div.setParent(row);
				}
			}
		};
	}
	
	/**
	 * Returns the lookup value for a lookup detail id, or an empty string when it is not found or
	 * the lookup throws.
	 */
	public String getLookupValue(UUID lookupDetailId)throws DraritorException{
		LookupEngine lookupEngine = (LookupEngine) ContextHelper.getApplicationContext().getBean("lookupEngine");
		String lookupValue = "";
		try {
			LookupDetail lookupDetail = lookupEngine.loadLookupdetail(lookupDetailId);
			if (lookupDetail != null) {
				lookupValue = lookupDetail.getLookupValue();
			}
		} catch (DraritorException e) {
			e.printStackTrace();
		}
		return lookupValue;
	}
	
	
	//bagian schedule_setup
	public void onClick$btnAddCutOffRed(Event e) {
		Map<String, Object> args = new HashMap<String, Object>();
		CutOff cutOff = new CutOff();
		args.put("addedList", this.modelListCutOffRed);
		args.put("object", cutOff);
		args.put("processName", ProcessName.EDIT);
		args.put("caller", this);
		Window win = (Window) Executions.createComponents(ResourceHelper.getUtResource("zul.cutOffRedemptionPopup"),
				divScheduleSetup, args);
		win.setClosable(true);
		win.setMaximized(false);
		win.setWidth("50%");	
		try {
			win.doModal();
		} catch (Exception e2) {
			e2.printStackTrace();
		}
	}
	
	@Override
	public void doAfterEditCutOffRedemption(CutOff cutOff) {
		if(cutOff.getCutOffId()!= null){
			indexCutOff = 0;
			modelListCutOffRed.add(cutOff);
			gridCutOffRedemption.setModel(modelListCutOffRed);
		}
	}
	
	/**
	 * Appends without the id check that doAfterEditCutOffRedemption applies.
	 */
	public void getCutOffRedemption(CutOff cutOff) {
		indexCutOff = 0;
	    modelListCutOffRed.add(cutOff);
	    gridCutOffRedemption.setModel(modelListCutOffRed);
	}

	/**
	 * Replaces the entry at the given list position and re-renders with numbering from 1.
	 */
	public void getEditCutOffRedemption(CutOff cutOff, int index) {
		indexCutOff = 0;
		modelListCutOffRed.set(index, cutOff);
	    gridCutOffRedemption.setModel(modelListCutOffRed);		
	}
	
	/**
	 * Opens the disbursement popup the same way as the cut-off popup, using the disbursement list.
	 */
	public void onClick$btnAddDisburement(Event e) {
		Map<String, Object> args = new HashMap<String, Object>();
		CutOff cutOff = new CutOff();
		args.put("addedList", this.modelListDisbursement);
		args.put("object", cutOff);
		args.put("processName", ProcessName.EDIT);
		args.put("caller", this);
		Window win = (Window) Executions.createComponents(ResourceHelper.getUtResource("zul.disbursementPopup"),
				divScheduleSetup, args);
		win.setClosable(true);
		win.setMaximized(false);
		win.setWidth("50%");	
		try {
			win.doModal();
		} catch (Exception e2) {
			e2.printStackTrace();
		}
	}
	
	@Override
	public void doAfterEditCutOffDisbursement(CutOff cutOff) {
		if(cutOff.getCutOffId()!= null){
			indexDis = 0;
			modelListDisbursement.add(cutOff);
			gridDisbursement.setModel(modelListDisbursement);
		}
		
	}

	/**
	 * Each rendered row asks the transaction engine how many redemptions are ongoing within that
	 * cut-off's date range, for the productId argument. The count is fixed when the row renders;
	 * edit passes it to the popup and delete refuses when it is above zero.
	 */
	private SerializableRowRenderer createGridCutOffRedRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -8003786180310605896L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CutOff) data);
			}

			private void renderDataRow(Row row, CutOff cutOff) throws DraritorException {
				TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
				final long countOngoingTrxRedemption = transactionEngine.countOngoingRedemptionWithinCutOff(UUID.fromString(arg.get("productId").toString()), cutOff.getCutOffDate(), cutOff.getCutOffDateTo());
				// idx is taken before the increment, so it is the 0-based list position; the
				// hidden label gets the 1-based number after it. Both come from the same counter,
				// which is why every model change resets it first.
				final String idx = indexCutOff +"";
				new Label(++indexCutOff+"").setParent(row);
				Hbox hbox = new Hbox();
				Label lblCutOffId = new Label();
				Label lblCutOffType = new Label();
				Label lblCutOffDate= new Label();
				lblCutOffId.setValue(cutOff.getCutOffId().toString());
				lblCutOffId.setParent(hbox);
				lblCutOffId.setVisible(false);
				lblCutOffType.setValue(cutOff.getCutOffType().toString());
				lblCutOffType.setParent(hbox);
				lblCutOffType.setVisible(false);
				if (cutOff.getCutOffDate() != null) {
					lblCutOffDate.setValue(sdf.format(cutOff.getCutOffDate()));
				} else {
					lblCutOffDate.setValue("");
				}
				lblCutOffDate.setParent(hbox);
				hbox.setParent(row);
				if (cutOff.getCutOffDateTo() != null) {
					new Label(sdf.format(cutOff.getCutOffDateTo())).setParent(row);
				} else {
					new Label("").setParent(row);
				}
				if (cutOff.getCutOffTime()!= null) {
					new Label(time.format(cutOff.getCutOffTime())).setParent(row);
				} else {
					new Label().setParent(row);
				}
				if (cutOff.getCutOffTimeTo() != null) {
					new Label(time.format(cutOff.getCutOffTimeTo())).setParent(row);
				} else {
					new Label().setParent(row);
				}
				if (cutOff.getValueDate() != null) {
					new Label(sdf.format(cutOff.getValueDate())).setParent(row);
				} else {
					new Label().setParent(row);
				}
				
				
				Div div = new Div();
				Label lbl = new Label();
				lbl.setValue(indexCutOff+"");
				lbl.setVisible(false);
				lbl.setParent(div);
				
				A edit = new A(CommonFns.getLabel("lbl.common.edit"));
				edit.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
					private static final long serialVersionUID = 7464885680669389222L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {
							// The edited cut-off is fetched by list position, and its dates before
							// the edit are passed so the popup can compare them.
							CutOff co = (CutOff) modelListCutOffRed.get(Integer.parseInt(idx));
							Map<String, Object> args = new HashMap<String, Object>();
							args.put("addedList", modelListCutOffRed);
							args.put("modelCutOff", co);
							args.put("cutOffDateFromBefore", co.getCutOffDate());
							args.put("cutOffDateToBefore", co.getCutOffDateTo());
							args.put("countTrxRed", countOngoingTrxRedemption);
							args.put("processName", ProcessName.EDIT_EDIT);
							args.put("index", Integer.parseInt(lbl.getValue())-1);
							args.put("caller", UTProductTabEditComposer.this);
							Window win = (Window) Executions.createComponents(
									ResourceHelper.getUtResource("zul.cutOffRedemptionPopupEdit"), divScheduleSetup,
									args);
							win.setClosable(false);
							win.setMaximized(false);
							win.setWidth("50%");
							try {
								win.doModal();
							} catch (Exception e2) {
								e2.printStackTrace();
							}
						}
					}
				});
				edit.setParent(div);
				div.setParent(row);
				
				div.appendChild(new Space());
				A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
					private static final long serialVersionUID = 1140035203809460086L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {
							// With ongoing redemptions in the range, the row stays and the delete
							// error label is shown.
							if(countOngoingTrxRedemption > 0){
								errDeleteCutOff.setVisible(true);
							}else{
							modelListCutOffRed.remove(cutOff);
							gridCutOffRedemption.setModel(modelListCutOffRed);
							indexCutOff = 0;
							}
						}
					}
				});
				delete.setParent(div);
				div.setParent(row);
							
			}

		};
	}

	
	@Override
	public void doAfterEditCutOffRedemption(int index, CutOff cutOff) {
		indexCutOff = 0;
		modelListCutOffRed.set(index, cutOff);
	    gridCutOffRedemption.setModel(modelListCutOffRed);
		
	}

	/**
	 * Reloads the product by the productId argument and fills the cut-off grid with its
	 * CutOffRedemption entries.
	 */
	private void cutOffList() throws DraritorException {
		ProductEngine productEngine = (ProductEngine) ContextHelper.getApplicationContext().getBean("utProductEngine");
		Product product = productEngine.loadProductDetail(UUID.fromString(arg.get("productId").toString()));
		indexCutOff =0;
		List<CutOff> listCutOffRed = productEngine.searchCutOffByProductIdAndType(product.getProductId(),
				CutOffType.CutOffRedemption.getCode());
		modelListCutOffRed = new ListModelList(listCutOffRed);
		gridCutOffRedemption.setModel(modelListCutOffRed);
		gridCutOffRedemption.setRowRenderer(createGridCutOffRedRowRenderer());; 

	}

	/**
	 * Row layout for gridDisbursement: number, an hbox of hidden id and type plus the date, then
	 * time, value date and the edit/delete links; getArg reads cells 1 to 3 by position.
	 */
	private SerializableRowRenderer createGridDisbursementRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -1274120444393573730L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CutOff) data);
			}

			private void renderDataRow(Row row, CutOff cutOff) throws DraritorException {
				new Label(++indexDis+"").setParent(row);
				Hbox hbox = new Hbox();
				Label lblCutOffId = new Label();
				Label lblCutOffType = new Label();
				Label lblCutOffDate= new Label();
				lblCutOffId.setValue(cutOff.getCutOffId().toString());
				lblCutOffId.setParent(hbox);
				lblCutOffId.setVisible(false);
				lblCutOffType.setValue(cutOff.getCutOffType().toString());
				lblCutOffType.setParent(hbox);
				lblCutOffType.setVisible(false);
				if (cutOff.getCutOffDate() != null) {
					lblCutOffDate.setValue(sdf.format(cutOff.getCutOffDate()));
				} else {
					lblCutOffDate.setValue("");
				}
				lblCutOffDate.setParent(hbox);
				hbox.setParent(row);
				if (cutOff.getCutOffTime()!= null) {
					new Label(time.format(cutOff.getCutOffTime())).setParent(row);
				} else {
					new Label().setParent(row);
				}
				if (cutOff.getValueDate() != null) {
					new Label(sdf.format(cutOff.getValueDate())).setParent(row);
				} else {
					new Label().setParent(row);
				}
				Div div = new Div();
				Label lbl = new Label();
				lbl.setValue(indexDis+"");
				lbl.setVisible(false);
				lbl.setParent(div);
				
				
				
				
				A edit = new A(CommonFns.getLabel("lbl.common.edit"));
				edit.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
					private static final long serialVersionUID = 8924975667518546245L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {
							// The edit popup receives the row's own CutOff object rather than a
							// list lookup; the index is still taken from the hidden row number.
							CutOff co = cutOff;
							Map<String, Object> args = new HashMap<String, Object>();
							args.put("addedList", modelListDisbursement);
							args.put("modelDisbursement", co);
							args.put("processName", ProcessName.EDIT_EDIT);
							args.put("index", Integer.parseInt(lbl.getValue())-1);
							args.put("caller", UTProductTabEditComposer.this);
							Window win = (Window) Executions.createComponents(
									ResourceHelper.getUtResource("zul.disbursementPopupEdit"), divScheduleSetup,
									args);
							win.setClosable(false);
							win.setMaximized(false);
							win.setWidth("50%");
							try {
								win.doModal();
							} catch (Exception e2) {
								e2.printStackTrace();
							}
						}
					}
				});
				edit.setParent(div);
				div.setParent(row);
				
				div.appendChild(new Space());
				A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
					private static final long serialVersionUID = -2595835312771732070L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {
							// Disbursements are deleted without any transaction check, unlike
							// redemption cut-offs.
							modelListDisbursement.remove(cutOff);
							gridDisbursement.setModel(modelListDisbursement);
							indexDis=0;
						}
					}
				});
				delete.setParent(div);
				div.setParent(row);
				
			}
		};
	}
	
	/********************************DISBURSEMENT********************************/
	@Override
	public void doAfterEditCutOffDisbursement(int index, CutOff cutOff) {
		// Replaces the disbursement at its list index and re-renders from row 1.
		indexDis = 0;
		modelListDisbursement.set(index, cutOff);
		gridDisbursement.setModel(modelListDisbursement);
	}

	/**
	 * Reloads the product and fills the disbursement grid with its Disbursement cut-offs.
	 */
	private void disbursementList() throws DraritorException {
		ProductEngine productEngine = (ProductEngine) ContextHelper.getApplicationContext().getBean("utProductEngine");
		Product product = productEngine.loadProductDetail(UUID.fromString(arg.get("productId").toString()));
		List<CutOff> listDisbursement = productEngine.searchCutOffByProductIdAndType(product.getProductId(), CutOffType.Disbursement.getCode());

		indexDis = 0;
		modelListDisbursement = new ListModelList(listDisbursement);
		gridDisbursement.setModel(modelListDisbursement);
		gridDisbursement.setRowRenderer(createGridDisbursementRowRenderer());
	}

	/**
	 * Appends a disbursement without an id check and re-renders.
	 */
	public void getDisbursement(CutOff cutOff) {
		indexDis = 0;
		modelListDisbursement.add(cutOff);
		gridDisbursement.setModel(modelListDisbursement);

	}

	public void getEditDisbursement(CutOff cutOff, int index) {
		indexDis = 0;
		modelListDisbursement.set(index, cutOff);
		gridDisbursement.setModel(modelListDisbursement);
	}
	
	/**
	 * Hides every quota amount error first. A value below the amount already used by regions shows
	 * the exceeded label and leaves nationQuota as it was; otherwise the value becomes both its
	 * subscription and redemption quota amount. With 500 used, 400 is refused and 600 sets both to
	 * 600.
	 */
	public void onChange$dcbQuotaAmount(Event e) {
		errNationQuotaEmpty.setVisible(false);
		errQuotaAmountMax.setVisible(false);
		errQuotaAmountEmpty.setVisible(false);
		errQuotaAmountNoNegative.setVisible(false);
		errQuotaAmountExceeded.setVisible(false);

		if (dcbQuotaAmount.getValue() != null) {
			if ((dcbQuotaAmount.getValue()).compareTo(nationQuota.getCurrSubsAmount()) < 0) {
				errQuotaAmountExceeded.setVisible(true);
			} else {
				nationQuota.setSubsQuotaAmount(dcbQuotaAmount.getValue());
				nationQuota.setRedmQuotaAmount(dcbQuotaAmount.getValue());
			}
		}
	}

	/**
	 * Same rule for units: a value below the used redemption unit total is refused, otherwise it
	 * becomes nationQuota's redemption quota unit.
	 */
	public void onChange$dcbQuotaUnit(Event e) {
		errNationQuotaEmpty.setVisible(false);
		errQuotaUnitExceeded.setVisible(false);
		errQuotaUnitMax.setVisible(false);
		errQuotaUnitEmpty.setVisible(false);
		errQuotaUnitNoNegative.setVisible(false);

		if (dcbQuotaUnit.getValue() != null) {
			if ((dcbQuotaUnit.getValue()).compareTo(nationQuota.getCurrRedmUnit()) < 0) {
				errQuotaUnitExceeded.setVisible(true);
			} else {
				nationQuota.setRedmQuotaUnit(dcbQuotaUnit.getValue());
			}
		}
	}
	
	/**
	 * A region can be added only after the nation quota amount has been taken and the quota unit
	 * box is filled; otherwise the nation quota error label is shown and no popup opens.
	 */
	public void onClick$btnAddRegionQuota(Event e) {
		errNationQuotaEmpty.setVisible(false);
		if (nationQuota.getSubsQuotaAmount() != null && dcbQuotaUnit.getValue() != null) {
		Map<String, Object> args = new HashMap<String, Object>();
		ProductQuota productQuota = new ProductQuota();
		for (int i = 0; i < modelListRegionQuota.size(); i++) {
			ProductQuota productQuotas = (ProductQuota) modelListRegionQuota.get(i);
		}
		args.put("addedList", modelListRegionQuota);
		args.put("object", productQuota);
		args.put("processName", ProcessName.EDIT);
		args.put("caller", this);
		args.put("nationQuota", nationQuota);
		Window win = (Window) Executions.createComponents(ResourceHelper.getUtResource("zul.regionQuotaPopup"),
					divQuotaManagement, args);
			win.setClosable(true);
			win.setMaximized(false);
			win.setWidth("50%");
			try {
			win.doModal();
			} catch (Exception e2) {
			e2.printStackTrace();
			}
		} else {
			errNationQuotaEmpty.setVisible(true);
		}
	}

	@Override
	public void doAfterEditRegionQuota(ProductQuota regionQuota, ProductQuota newNationQuota) {
		if(regionQuota.getProductQuotaId() != null) {		
			indexRegionQuota = 0;		
			modelListRegionQuota.add(regionQuota);
			gridRegionQuota.setModel(modelListRegionQuota);
		}
		nationQuota = newNationQuota;
		for (int i = 0; i < modelListRegionQuota.size(); i++) {
			ProductQuota productQuotas = (ProductQuota) modelListRegionQuota.get(i);
		}
	}

	/**
	 * Row layout for the region grid: number, an hbox of hidden id, level and branch id, the
	 * visible branch name, the hidden quota values and used totals, then the formatted quota
	 * columns and the edit/delete links. getQuotaArgs reads the hbox by these positions.
	 */
	private SerializableRowRenderer createGridRegionQuotaRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -1274120444393573730L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (ProductQuota) data);
			}

			private void renderDataRow(Row row, final ProductQuota productQuota) throws DraritorException {
				new Label(++indexRegionQuota + "").setParent(row);
				// hidden labels keep the quota values alongside the visible branch name
				Hbox hbox = new Hbox();
				Label lblProductQuotaId = new Label();
				Label lblProductQuotaLevel = new Label();
				Label lblBranchName = new Label();
				Label lblBranchId = new Label();
				Label lblSubsQuotaAmount = new Label();
				Label lblRdmQuotaUnit = new Label();
				Label lblRdmQuotaAmount = new Label();
				Label lblUsedSubsQuotaAmount = new Label();
				Label lblUsedRdmQuotaUnit = new Label();
				Label lblUsedRdmQuotaAmount = new Label();

				lblProductQuotaId.setValue(productQuota.getProductQuotaId().toString());
				lblProductQuotaId.setParent(hbox);
				lblProductQuotaId.setVisible(false);
				
				lblProductQuotaLevel.setValue(productQuota.getQuotaLevel().toString());
				lblProductQuotaLevel.setParent(hbox);
				lblProductQuotaLevel.setVisible(false);

				lblBranchId.setValue(String.valueOf(productQuota.getBranchId()));
				lblBranchId.setParent(hbox);				
				lblBranchId.setVisible(false);

				// Each row render loads the branch by id to show its name.
				BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");
				lblBranchName.setValue(branchEngine.loadBranchDetail(productQuota.getBranchId()).getBranchName());
				lblBranchName.setParent(hbox);
				lblBranchName.setVisible(true);
				
				if (productQuota.getSubsQuotaAmount() != null) {
					lblSubsQuotaAmount.setValue(productQuota.getSubsQuotaAmount().toString());
				} else {
					lblSubsQuotaAmount.setValue("");
				}
				lblSubsQuotaAmount.setParent(hbox);
				lblSubsQuotaAmount.setVisible(false);

				if (productQuota.getRedmQuotaUnit() != null) {
					lblRdmQuotaUnit.setValue(productQuota.getRedmQuotaUnit().toString());
				} else {
					lblRdmQuotaUnit.setValue("");
				}
				lblRdmQuotaUnit.setParent(hbox);
				lblRdmQuotaUnit.setVisible(false);

				if (productQuota.getRedmQuotaAmount() != null) {
					lblRdmQuotaAmount.setValue(productQuota.getRedmQuotaAmount().toString());
				} else {
					lblRdmQuotaAmount.setValue("");
				}
				lblRdmQuotaAmount.setParent(hbox);
				lblRdmQuotaAmount.setVisible(false);

				lblUsedSubsQuotaAmount.setValue(productQuota.getCurrSubsAmount().toString());
				lblUsedSubsQuotaAmount.setParent(hbox);
				lblUsedSubsQuotaAmount.setVisible(false);

				lblUsedRdmQuotaUnit.setValue(productQuota.getCurrRedmUnit().toString());
				lblUsedRdmQuotaUnit.setParent(hbox);
				lblUsedRdmQuotaUnit.setVisible(false);

				lblUsedRdmQuotaAmount.setValue(productQuota.getCurrRedmAmount().toString());
				lblUsedRdmQuotaAmount.setParent(hbox);
				lblUsedRdmQuotaAmount.setVisible(false);

				hbox.setParent(row);

				if (productQuota.getSubsQuotaAmount() != null) {
					new Label(nominal.format(productQuota.getSubsQuotaAmount())).setParent(row);
				} else {
					new Label().setParent(row);
				}

				if (productQuota.getRedmQuotaUnit() != null) {
					new Label(nominalSeparator.format(productQuota.getRedmQuotaUnit())).setParent(row);
				} else {
					new Label().setParent(row);
				}

				if (productQuota.getRedmQuotaAmount() != null) {
					new Label(nominal.format(productQuota.getRedmQuotaAmount())).setParent(row);
				} else {
					new Label().setParent(row);
				}
				final Div div = new Div();
				final Label lbl = new Label();
				lbl.setValue(indexRegionQuota + "");
				lbl.setVisible(false);
				lbl.setParent(div);
				
				A edit = new A(CommonFns.getLabel("lbl.common.edit"));
				edit.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = 8924975667518546245L;
				
					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
							// Editing a region needs both nation quota boxes filled; otherwise the
							// click does nothing.
							if (dcbQuotaAmount.getValue() != null && dcbQuotaUnit.getValue() != null) {
							if (eventName.equals("onClick")) {
								// The clone is stored before the popup opens so
								// doAfterEditRegionQuota can take the old values off the nation
								// totals.
								oldQuota = (ProductQuota) SerializationUtils.clone(productQuota);
								for (int i = 0; i < modelListRegionQuota.size(); i++) {
									ProductQuota productQuotas = (ProductQuota) modelListRegionQuota.get(i);
								}
								Map<String, Object> args = new HashMap<String, Object>();
								args.put("addedAreaList", modelListAreaQuota);
								args.put("addedList", modelListRegionQuota);
								args.put("modelRegionQuota", productQuota);
								args.put("nationQuota", nationQuota);
								args.put("processName", ProcessName.EDIT_EDIT);
								args.put("index", Integer.parseInt(lbl.getValue()) - 1);
								args.put("caller", UTProductTabEditComposer.this);
								Window win = (Window) Executions.createComponents(ResourceHelper.getUtResource("zul.regionQuotaPopupEdit"),
										divQuotaManagement, args);
								win.setClosable(false);
								win.setMaximized(false);
								win.setWidth("50%");
								try {
									win.doModal();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
				});
				edit.setParent(div);
				div.setParent(row);
				div.appendChild(new Space());
				
				A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener("onClick", new SerializableEventListener() {
				private static final long serialVersionUID = -2595835312771732070L;

				@Override
				public void onEvent(Event event) throws Exception {
					errDeletingRegion.setVisible(false);
					String eventName = event.getName();
					boolean flag = false;
					BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext()
							.getBean("branchEngine");
					if (eventName.equals("onClick")) {
						// a region that still has area quotas under it cannot be deleted
						if (modelListAreaQuota.getSize() != 0) {
							// Each area quota's branch is loaded to see whether it belongs to this
							// region; the first match blocks the delete.
							for (Object area : modelListAreaQuota) {
								ProductQuota addedArea = (ProductQuota) area;
								Branch areaDetail = branchEngine.loadBranchDetail(addedArea.getBranchId());
								if (areaDetail.getAffiliateBranchId().equals(productQuota.getBranchId())) {
									log.error("Can't be deleted, area quota exist");
									flag = true;
									errDeletingRegion.setVisible(flag);
									break;
								}
							}
						}
						if (!flag) {
							for (int i = 0; i < modelListRegionQuota.size(); i++) {
								ProductQuota productQuotas = (ProductQuota) modelListRegionQuota.get(i);
							}
							// SUBS_AMOUNT - (BRANCH_SUBS+RDM_AMOUNT)
							nationQuota.setCurrSubsAmount(nationQuota.getCurrSubsAmount().subtract(
									(productQuota.getSubsQuotaAmount() == null ? new BigDecimal(0)
											: productQuota.getSubsQuotaAmount()).add(
									productQuota.getRedmQuotaAmount() == null ? new BigDecimal(0) : productQuota
											.getRedmQuotaAmount())));
							// The used redemption amount is set equal to the new used subscription
							// amount. With 1000 used and a region holding 200 subscription and 200
							// redemption, both become 600. Units are reduced by the region's
							// redemption units.
							nationQuota.setCurrRedmAmount(nationQuota.getCurrSubsAmount());
							nationQuota
									.setCurrRedmUnit(nationQuota
											.getCurrRedmUnit().subtract(
													productQuota.getRedmQuotaUnit() == null ? new BigDecimal(0)
															: productQuota.getRedmQuotaUnit()));

							modelListRegionQuota.remove(productQuota);
							gridRegionQuota.setModel(modelListRegionQuota);
							indexRegionQuota = 0;

							for (int i = 0; i < modelListRegionQuota.size(); i++) {
								ProductQuota productQuotas = (ProductQuota) modelListRegionQuota.get(i);
							}
							errDeletingRegion.setVisible(false);
							errDeletingArea.setVisible(false);
						}
					}
				}
				});
				delete.setParent(div);
				div.setParent(row);
			}
		};
	}

	@Override
	public void doAfterEditRegionQuota(int index, ProductQuota productQuota) {
		indexRegionQuota = 0;
		
		nationQuota.setCurrSubsAmount(nationQuota.getCurrSubsAmount()
				.subtract((oldQuota.getSubsQuotaAmount() == null  ? new BigDecimal(0) : oldQuota.getSubsQuotaAmount()).add(oldQuota.getRedmQuotaAmount() == null ? new BigDecimal(0) : oldQuota.getRedmQuotaAmount()))
				.add((productQuota.getSubsQuotaAmount() == null ? new BigDecimal(0) : productQuota.getSubsQuotaAmount()).add(productQuota.getRedmQuotaAmount() == null ? new BigDecimal(0) : productQuota.getRedmQuotaAmount())));
		nationQuota.setCurrRedmAmount(nationQuota.getCurrSubsAmount());
		nationQuota.setCurrRedmUnit(nationQuota.getCurrRedmUnit().
				subtract(oldQuota.getRedmQuotaUnit() == null ? new BigDecimal(0) : oldQuota.getRedmQuotaUnit()).
				add(productQuota.getRedmQuotaUnit() == null ? new BigDecimal(0) : productQuota.getRedmQuotaUnit()));
		
		modelListRegionQuota.set(index, productQuota);
		
		gridRegionQuota.setModel(modelListRegionQuota);
		for (int i = 0; i < modelListRegionQuota.size(); i++) {
			ProductQuota productQuotas = (ProductQuota) modelListRegionQuota.get(i);
		}
	}

	/**
	 * Level 0 is the nation quota: the saved one is used when present, otherwise a new one with a
	 * random id and zero used totals. Either way its quota values take the current boxes. Level 1
	 * rows fill the region grid.
	 */
	private void regionQuotaList() throws DraritorException {
		ProductEngine productEngine = (ProductEngine) ContextHelper.getApplicationContext().getBean("utProductEngine");
		Product product = productEngine.loadProductDetail(UUID.fromString(arg.get("productId").toString()));
		List<ProductQuota> listNationQuota = productEngine.searchProductQuotaByProductIdAndQuotaLevel(product.getProductId(), (short) 0);
		if (!listNationQuota.isEmpty()) {
			nationQuota = listNationQuota.get(0);
			nationQuota.setSubsQuotaAmount(dcbQuotaAmount.getValue());
			nationQuota.setRedmQuotaAmount(dcbQuotaAmount.getValue());
			nationQuota.setRedmQuotaUnit(dcbQuotaUnit.getValue());
		} else {
			nationQuota = new ProductQuota();
			nationQuota.setProductQuotaId(UUID.randomUUID());
			nationQuota.setQuotaLevel((short) 0);
			nationQuota.setSubsQuotaAmount(dcbQuotaAmount.getValue());
			nationQuota.setRedmQuotaAmount(dcbQuotaAmount.getValue());
			nationQuota.setRedmQuotaUnit(dcbQuotaUnit.getValue());
			nationQuota.setCurrSubsAmount(new BigDecimal(0));
			nationQuota.setCurrRedmAmount(new BigDecimal(0));
			nationQuota.setCurrRedmUnit(new BigDecimal(0));
		}
		
		List<ProductQuota> listRegionQuota = productEngine.searchProductQuotaByProductIdAndQuotaLevel(product.getProductId(), (short) 1);

		indexRegionQuota = 0;

		modelListRegionQuota = new ListModelList(listRegionQuota);
		gridRegionQuota.setModel(modelListRegionQuota);
		gridRegionQuota.setRowRenderer(createGridRegionQuotaRowRenderer());

	}

	/**
	 * Appends a region quota and re-renders from row 1, without touching the nation totals.
	 */
	public void getRegionQuota(ProductQuota productQuota) {
		indexRegionQuota = 0;
		modelListRegionQuota.add(productQuota);
		gridRegionQuota.setModel(modelListRegionQuota);
	}

	/**
	 * Replaces a region quota by index without touching the nation totals.
	 */
	public void getEditRegionQuota(ProductQuota productQuota, int index) {
		indexRegionQuota = 0;
		modelListRegionQuota.set(index, productQuota);

		gridRegionQuota.setModel(modelListRegionQuota);
	}

	/**
	 * An area can be added only when at least one region exists; the popup receives the region ids
	 * so it can offer areas belonging to them.
	 */
	public void onClick$btnAddAreaQuota(Event e) {
		errRegionQuotaEmpty.setVisible(false);

		if ((modelListRegionQuota != null) && (modelListRegionQuota.getSize() > 0)) {
			List<ProductQuota> addedRegionQuotas = modelListRegionQuota;
			List<UUID> regionIdList = new ArrayList<UUID>();

			for (ProductQuota addedRegion : addedRegionQuotas) {
				regionIdList.add(addedRegion.getBranchId());
			}

			for (int i = 0; i < modelListRegionQuota.size(); i++) {
				ProductQuota quota = (ProductQuota) modelListRegionQuota.get(i);
			}

			for (int i = 0; i < modelListAreaQuota.size(); i++) {
				ProductQuota quota = (ProductQuota) modelListAreaQuota.get(i);
			}

			Map<String, Object> args = new HashMap<String, Object>();
			ProductQuota productQuota = new ProductQuota();
			args.put("addedList", modelListAreaQuota);
			args.put("object", productQuota);
			args.put("processName", ProcessName.EDIT);
			args.put("caller", this);

			args.put("regionIdList", regionIdList);
			args.put("addedRegionList", modelListRegionQuota);

			final Window win = (Window) Executions.createComponents(ResourceHelper.getUtResource("zul.areaQuotaPopup"),
					divQuotaManagement, args);
			win.setClosable(true);
			win.setMaximized(false);
			win.setWidth("50%");
			try {
				win.doModal();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		} else {
			errRegionQuotaEmpty.setVisible(true);
		}
	}

	@Override
	public void doAfterEditAreaQuota(ProductQuota productQuota, ProductQuota newRegionQuota) {
		if (productQuota.getProductQuotaId() != null) {
			indexAreaQuota = 0;
			indexRegionQuota = 0;

			modelListAreaQuota.add(productQuota);
			gridAreaQuota.setModel(modelListAreaQuota);

			for (ProductQuota regionQuota : (List<ProductQuota>) modelListRegionQuota) {
				if (regionQuota.getBranchId().equals(newRegionQuota.getBranchId())) {
					regionQuota.setCurrSubsAmount(regionQuota.getCurrSubsAmount().add((productQuota.getSubsQuotaAmount()==null)?new BigDecimal(0):productQuota.getSubsQuotaAmount()));
					regionQuota.setCurrRedmAmount(regionQuota.getCurrRedmAmount().add((productQuota.getRedmQuotaAmount()==null)?new BigDecimal(0):productQuota.getRedmQuotaAmount()));
					regionQuota.setCurrRedmUnit(regionQuota.getCurrRedmUnit().add((productQuota.getRedmQuotaUnit()==null)?new BigDecimal(0):productQuota.getRedmQuotaUnit()));
				}
			}
			gridRegionQuota.setModel(modelListRegionQuota);

			for (int i = 0; i < modelListRegionQuota.size(); i++) {
				ProductQuota quota = (ProductQuota) modelListRegionQuota.get(i);
			}

			for (int i = 0; i < modelListAreaQuota.size(); i++) {
				ProductQuota quota = (ProductQuota) modelListAreaQuota.get(i);
			}
		}
	}

	/**
	 * Same row layout as the region grid, so getQuotaArgs can read the area rows by the same
	 * positions.
	 */
	private SerializableRowRenderer createGridAreaQuotaRowRenderer() {
		return new SerializableRowRenderer() {

			/** serial version */
			private static final long serialVersionUID = -1274120444393573730L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (ProductQuota) data);
			}

			private void renderDataRow(final Row row, final ProductQuota productQuota) throws DraritorException {

				new Label(String.valueOf(++indexAreaQuota) + "").setParent(row);
				final Hbox hbox = new Hbox();
				final Label lblProductQuotaId = new Label();
				final Label lblProductQuotaLevel = new Label();
				final Label lblBranchName = new Label();
				final Label lblBranchId = new Label();
				final Label lblSubsQuotaAmount = new Label();
				final Label lblRdmQuotaUnit = new Label();
				final Label lblRdmQuotaAmount = new Label();
				final Label lblUsedSubsQuotaAmount = new Label();
				final Label lblUsedRdmQuotaUnit = new Label();
				final Label lblUsedRdmQuotaAmount = new Label();

				lblProductQuotaId.setValue(productQuota.getProductQuotaId().toString());
				lblProductQuotaId.setParent(hbox);
				lblProductQuotaId.setVisible(false);

				lblProductQuotaLevel.setValue(productQuota.getQuotaLevel().toString());
				lblProductQuotaLevel.setParent(hbox);
				lblProductQuotaLevel.setVisible(false);

				lblBranchId.setValue(String.valueOf(productQuota.getBranchId()));
				lblBranchId.setParent(hbox);
				lblBranchId.setVisible(false);

				BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext().getBean(
						"branchEngine");
				lblBranchName.setValue(branchEngine.loadBranchDetail(productQuota.getBranchId()).getBranchName());
				lblBranchName.setParent(hbox);
				lblBranchName.setVisible(true);

				if (productQuota.getSubsQuotaAmount() != null) {
					lblSubsQuotaAmount.setValue(productQuota.getSubsQuotaAmount().toString());
				} else {
					lblSubsQuotaAmount.setValue("");
				}
				lblSubsQuotaAmount.setParent(hbox);
				lblSubsQuotaAmount.setVisible(false);

				if (productQuota.getRedmQuotaUnit() != null) {
					lblRdmQuotaUnit.setValue(productQuota.getRedmQuotaUnit().toString());
				} else {
					lblRdmQuotaUnit.setValue("");
				}
				lblRdmQuotaUnit.setParent(hbox);
				lblRdmQuotaUnit.setVisible(false);

				if (productQuota.getRedmQuotaAmount() != null) {
					lblRdmQuotaAmount.setValue(productQuota.getRedmQuotaAmount().toString());
				} else {
					lblRdmQuotaAmount.setValue("");
				}
				lblRdmQuotaAmount.setParent(hbox);
				lblRdmQuotaAmount.setVisible(false);

				lblUsedSubsQuotaAmount.setValue(productQuota.getCurrSubsAmount().toString());
				lblUsedSubsQuotaAmount.setParent(hbox);
				lblUsedSubsQuotaAmount.setVisible(false);

				lblUsedRdmQuotaUnit.setValue(productQuota.getCurrRedmUnit().toString());
				lblUsedRdmQuotaUnit.setParent(hbox);
				lblUsedRdmQuotaUnit.setVisible(false);

				lblUsedRdmQuotaAmount.setValue(productQuota.getCurrRedmAmount().toString());
				lblUsedRdmQuotaAmount.setParent(hbox);
				lblUsedRdmQuotaAmount.setVisible(false);

				hbox.setParent(row);

				if (productQuota.getSubsQuotaAmount() != null) {
					new Label(nominal.format(productQuota.getSubsQuotaAmount())).setParent(row);
				} else {
					new Label().setParent(row);
				}
				if (productQuota.getRedmQuotaUnit() != null) {
					new Label(nominalSeparator.format(productQuota.getRedmQuotaUnit())).setParent(row);
				} else {
					new Label().setParent(row);
				}
				if (productQuota.getRedmQuotaAmount() != null) {
					new Label(nominal.format(productQuota.getRedmQuotaAmount())).setParent(row);
				} else {
					new Label().setParent(row);
				}

				// Create Div
				Div div = new Div();

				// hidden 1-based row number, used as the list index when editing
				final Label lbl = new Label();
				lbl.setValue(String.valueOf(indexAreaQuota));
				lbl.setVisible(false);
				lbl.setParent(div);

				A edit = new A(CommonFns.getLabel("lbl.common.edit"));
				edit.addEventListener("onClick", new SerializableEventListener() {

					/** serial version uid */
					private static final long serialVersionUID = 8924975667518546245L;

					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals("onClick")) {
							// Snapshot taken before the popup so doAfterEditAreaQuota can swap old
							// values for new in the parent region.
							oldQuota = (ProductQuota) SerializationUtils.clone(productQuota);

							for (int i = 0; i < modelListRegionQuota.size(); i++) {
								ProductQuota quota = (ProductQuota) modelListRegionQuota.get(i);
							}

							for (int i = 0; i < modelListAreaQuota.size(); i++) {
								ProductQuota quota = (ProductQuota) modelListAreaQuota.get(i);
							}

							List<ProductQuota> addedRegionQuotas = modelListRegionQuota;
							List<UUID> regionIdList = new ArrayList<UUID>();

							for (ProductQuota addedRegion : addedRegionQuotas) {
								regionIdList.add(addedRegion.getBranchId());
							}

							Map<String, Object> args = new HashMap<String, Object>();
							args.put("addedList", modelListAreaQuota);
							args.put("addedBranchList", modelListBranchQuota);
							args.put("modelAreaQuota", productQuota);
							args.put("processName", ProcessName.EDIT_EDIT);
							args.put("index", Integer.parseInt(lbl.getValue()) - 1);

							args.put("regionIdList", regionIdList);
							args.put("addedRegionList", modelListRegionQuota);

							args.put("caller", UTProductTabEditComposer.this);

							final Window win = (Window) Executions.createComponents(
									ResourceHelper.getUtResource("zul.areaQuotaPopupEdit"), divQuotaManagement, args);
							win.setClosable(false);
							win.setMaximized(false);
							win.setWidth("50%");
							try {
								win.doModal();
							} catch (Exception e2) {
								e2.printStackTrace();
							}
						}
					}
				});
				edit.setParent(div);
				div.setParent(row);
				div.appendChild(new Space());

				A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener("onClick", new SerializableEventListener() {

					/** serial version uid */
					private static final long serialVersionUID = -2595835312771732070L;

					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						errDeletingArea.setVisible(false);

						boolean flag = false;
						BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext().getBean(
								"branchEngine");

						if (eventName.equals("onClick")) {
							// an area still holding branch quotas cannot be deleted
							if (modelListBranchQuota.getSize() != 0) {
								for (ProductQuota addedBranch : (List<ProductQuota>) modelListBranchQuota) {
									Branch branch = branchEngine.loadBranchDetail(addedBranch.getBranchId());

									if (branch.getAffiliateBranchId().equals(productQuota.getBranchId())) {
										flag = true;
										errDeletingArea.setVisible(flag);
										break;
									}
								}
							}

							if (!flag) {
								for (int i = 0; i < modelListRegionQuota.size(); i++) {
									ProductQuota quota = (ProductQuota) modelListRegionQuota.get(i);
								}

								for (int i = 0; i < modelListAreaQuota.size(); i++) {
									ProductQuota quota = (ProductQuota) modelListAreaQuota.get(i);
								}

								// The region grid is re-rendered below, so its counter is reset as
								// well.
								indexRegionQuota = 0;

								// Gives the area's values back to the region its branch belongs
								// to; the area's branch is reloaded for each region compared.
								for (ProductQuota regionQuota : (List<ProductQuota>) modelListRegionQuota) {

									Branch areaDetail = branchEngine.loadBranchDetail(productQuota.getBranchId());

									if (areaDetail.getAffiliateBranchId().equals(
											regionQuota.getBranchId())) {
										regionQuota.setCurrSubsAmount(regionQuota.getCurrSubsAmount().subtract((productQuota.getSubsQuotaAmount()==null)?new BigDecimal(0):productQuota.getSubsQuotaAmount()));
										regionQuota.setCurrRedmAmount(regionQuota.getCurrRedmAmount().subtract((productQuota.getRedmQuotaAmount()==null)?new BigDecimal(0):productQuota.getRedmQuotaAmount()));
										regionQuota.setCurrRedmUnit(regionQuota.getCurrRedmUnit().subtract((productQuota.getRedmQuotaUnit()==null)?new BigDecimal(0):productQuota.getRedmQuotaUnit()));
									}
								}

								modelListAreaQuota.remove(productQuota);
								gridAreaQuota.setModel(modelListAreaQuota);
								gridRegionQuota.setModel(modelListRegionQuota);

								indexAreaQuota = 0;

								for (int i = 0; i < modelListRegionQuota.size(); i++) {
									ProductQuota quota1 = (ProductQuota) modelListRegionQuota.get(i);
								}

								for (int i = 0; i < modelListAreaQuota.size(); i++) {
									ProductQuota quota1 = (ProductQuota) modelListAreaQuota.get(i);
								}

								errDeletingRegion.setVisible(false);
								errDeletingArea.setVisible(false);
							}
						}
					}
				});
				delete.setParent(div);

				div.setParent(row);
			}
		};
	}

	@Override
	public void doAfterEditAreaQuota(int index, ProductQuota productQuota) throws DraritorException {
		indexAreaQuota = 0;
		indexRegionQuota = 0;

		BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");
		Branch areaDetail = branchEngine.loadBranchDetail(productQuota.getBranchId());

		for (ProductQuota regionQuota : (List<ProductQuota>) modelListRegionQuota) {
			if (regionQuota.getBranchId().equals(areaDetail.getAffiliateBranchId())) {
				regionQuota.setCurrSubsAmount(regionQuota.getCurrSubsAmount().subtract((oldQuota.getSubsQuotaAmount()==null)?new BigDecimal(0):oldQuota.getSubsQuotaAmount()).add((productQuota.getSubsQuotaAmount()==null)?new BigDecimal(0):productQuota.getSubsQuotaAmount()));
				regionQuota.setCurrRedmAmount(regionQuota.getCurrRedmAmount().subtract((oldQuota.getRedmQuotaAmount()==null)?new BigDecimal(0):oldQuota.getRedmQuotaAmount()).add((productQuota.getRedmQuotaAmount()==null)?new BigDecimal(0):productQuota.getRedmQuotaAmount()));
				regionQuota.setCurrRedmUnit(regionQuota.getCurrRedmUnit().subtract((oldQuota.getRedmQuotaUnit()==null)?new BigDecimal(0):oldQuota.getRedmQuotaUnit()).add((productQuota.getRedmQuotaUnit()==null)?new BigDecimal(0):productQuota.getRedmQuotaUnit()));
			}
		}

		modelListAreaQuota.set(index, productQuota);
		gridAreaQuota.setModel(modelListAreaQuota);
		gridRegionQuota.setModel(modelListRegionQuota);

		for (int i = 0; i < modelListRegionQuota.size(); i++) {
			ProductQuota quota = (ProductQuota) modelListRegionQuota.get(i);
		}

		for (int i = 0; i < modelListAreaQuota.size(); i++) {
			ProductQuota quota = (ProductQuota) modelListAreaQuota.get(i);
		}
	}

	/**
	 * Fills the area grid from the product's level 2 quotas.
	 */
	private void areaQuotaList() throws DraritorException {
		ProductEngine productEngine = ((ProductEngine) ContextHelper.getApplicationContext().getBean(
				"utProductEngine"));
		Product product = productEngine.loadProductDetail(UUID.fromString(arg.get("productId").toString()));
		List<ProductQuota> listAreaQuota = productEngine.searchProductQuotaByProductIdAndQuotaLevel(
				product.getProductId(), (short) 2);

		indexAreaQuota = 0;
		modelListAreaQuota = new ListModelList(listAreaQuota);
		gridAreaQuota.setModel(modelListAreaQuota);
		gridAreaQuota.setRowRenderer(createGridAreaQuotaRowRenderer());
	}

	/**
	 * Appends an area without changing region totals.
	 */
	public void getAreaQuota(ProductQuota productQuota) {
		indexAreaQuota = 0;
		modelListAreaQuota.add(productQuota);
		gridAreaQuota.setModel(modelListAreaQuota);
	}

	/**
	 * Replaces an area by index without changing region totals.
	 */
	public void getEditAreaQuota(ProductQuota productQuota, int index) {
		indexAreaQuota = 0;
		modelListAreaQuota.set(index, productQuota);
		gridAreaQuota.setModel(modelListAreaQuota);
	}


	/**
	 * A branch quota can be added only when at least one area exists; the popup gets the area ids.
	 */
	public void onClick$btnAddBranchQuota(Event e) {
		errAreaQuotaEmpty.setVisible(false);
		if(modelListAreaQuota != null && modelListAreaQuota.getSize()>0){
            for (int i=0; i<modelListAreaQuota.size();i++) {  
                ProductQuota quota = (ProductQuota)modelListAreaQuota.get(i);  
            }  
            
            for (int i=0; i<modelListBranchQuota.size();i++) {  
                ProductQuota quota = (ProductQuota)modelListBranchQuota.get(i);  
            }    
            
            List<ProductQuota> addedAreaQuotas = modelListAreaQuota;
            List<UUID> areaIdList =  new ArrayList<>();
            for(ProductQuota addedArea : addedAreaQuotas){
            	areaIdList.add(addedArea.getBranchId());
            }
            
            
			Map<String, Object> args = new HashMap<String, Object>();
			ProductQuota productQuota = new ProductQuota();
			
			args.put("addedList", modelListBranchQuota);
			args.put("object", productQuota);
			args.put("processName", ProcessName.EDIT);
			args.put("caller", this);
			args.put("areaIdList", areaIdList);
			args.put("addedAreaList", modelListAreaQuota);
			Window win = (Window) Executions.createComponents(ResourceHelper
					.getUtResource("zul.branchQuotaPopup"), divQuotaManagement, args);
			win.setClosable(true);
			win.setMaximized(false);
			win.setWidth("50%");
			try {
				win.doModal();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}else{
			errAreaQuotaEmpty.setVisible(true);
		}
	}

	
	@Override
	public void doAfterEditBranchQuota(ProductQuota productQuota,
			ProductQuota newAreaQuota) {
		if(productQuota.getProductQuotaId() != null){
			indexBranchQuota = 0;
			indexAreaQuota = 0;
			// add
			modelListBranchQuota.add(productQuota);
			gridBranchQuota.setModel(modelListBranchQuota);
			
			 for(ProductQuota areaQuota : (List<ProductQuota>) modelListAreaQuota){
				 if(areaQuota.getBranchId().equals(newAreaQuota.getBranchId())){
					 areaQuota.setCurrSubsAmount(areaQuota.getCurrSubsAmount()
							 .add((productQuota.getSubsQuotaAmount()==null?new BigDecimal(0):productQuota.getSubsQuotaAmount())));
					 areaQuota.setCurrRedmAmount(areaQuota.getCurrRedmAmount()
							 .add((productQuota.getRedmQuotaAmount()==null?new BigDecimal(0):productQuota.getRedmQuotaAmount())));
					 areaQuota.setCurrRedmUnit(areaQuota.getCurrRedmUnit()
							 .add((productQuota.getRedmQuotaUnit()==null?new BigDecimal(0):productQuota.getRedmQuotaUnit())));
				 }
			 }
			 
			 gridAreaQuota.setModel(modelListAreaQuota);
			
			 for (int i=0; i<modelListAreaQuota.size();i++) {  
				 ProductQuota quota = (ProductQuota)modelListAreaQuota.get(i);  
	         }  
	         
	         for (int i=0; i<modelListBranchQuota.size();i++) {  
	             ProductQuota quota = (ProductQuota)modelListBranchQuota.get(i);  
	         }  
		}
		
	}
	
	/**
	 * Same row layout as the region and area grids; getQuotaArgs relies on the shared positions.
	 */
	private SerializableRowRenderer createGridBranchQuotaRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -1274120444393573730L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (ProductQuota) data);
			}

			private void renderDataRow(Row row, final ProductQuota productQuota)
					throws DraritorException {

				// RENDER NO
				new Label(++indexBranchQuota + "").setParent(row);

				Hbox hbox = new Hbox();
				Label lblProductQuotaId = new Label();
				Label lblProductQuotaLevel = new Label();
				Label lblBranchName = new Label();
				Label lblBranchId = new Label();
				Label lblSubsQuotaAmount = new Label();
				Label lblRdmQuotaUnit = new Label();
				Label lblRdmQuotaAmount = new Label();
				Label lblUsedSubsQuotaAmount = new Label();
				Label lblUsedRdmQuotaUnit = new Label();
				Label lblUsedRdmQuotaAmount = new Label();

				lblProductQuotaId.setValue(productQuota.getProductQuotaId()
						.toString());
				lblProductQuotaId.setParent(hbox);
				lblProductQuotaId.setVisible(false);

				lblProductQuotaLevel.setValue(productQuota.getQuotaLevel().toString());
				lblProductQuotaLevel.setParent(hbox);
				lblProductQuotaLevel.setVisible(false);

				lblBranchId.setValue(String.valueOf(productQuota.getBranchId()));
				lblBranchId.setParent(hbox);
				lblBranchId.setVisible(false);

				BranchEngine branchEngine = (BranchEngine) ContextHelper
						.getApplicationContext().getBean("branchEngine");
				lblBranchName.setValue(branchEngine.loadBranchDetail(
						productQuota.getBranchId()).getBranchName());
				lblBranchName.setParent(hbox);
				lblBranchName.setVisible(true);

				if (productQuota.getSubsQuotaAmount() != null) {
					lblSubsQuotaAmount.setValue(productQuota
							.getSubsQuotaAmount().toString());
				} else {
					lblSubsQuotaAmount.setValue("");
				}
				lblSubsQuotaAmount.setParent(hbox);
				lblSubsQuotaAmount.setVisible(false);

				if (productQuota.getRedmQuotaUnit() != null) {
					lblRdmQuotaUnit.setValue(productQuota.getRedmQuotaUnit()
							.toString());
				} else {
					lblRdmQuotaUnit.setValue("");
				}
				lblRdmQuotaUnit.setParent(hbox);
				lblRdmQuotaUnit.setVisible(false);

				if (productQuota.getRedmQuotaAmount() != null) {
					lblRdmQuotaAmount.setValue(productQuota
							.getRedmQuotaAmount().toString());
				} else {
					lblRdmQuotaAmount.setValue("");
				}
				lblRdmQuotaAmount.setParent(hbox);
				lblRdmQuotaAmount.setVisible(false);

				lblUsedSubsQuotaAmount.setValue(productQuota
						.getCurrSubsAmount().toString());
				lblUsedSubsQuotaAmount.setParent(hbox);
				lblUsedSubsQuotaAmount.setVisible(false);

				lblUsedRdmQuotaUnit.setValue(productQuota.getCurrRedmUnit()
						.toString());
				lblUsedRdmQuotaUnit.setParent(hbox);
				lblUsedRdmQuotaUnit.setVisible(false);

				lblUsedRdmQuotaAmount.setValue(productQuota.getCurrRedmAmount()
						.toString());
				lblUsedRdmQuotaAmount.setParent(hbox);
				lblUsedRdmQuotaAmount.setVisible(false);

				hbox.setParent(row);

				

				if (productQuota.getSubsQuotaAmount() != null) {
					new Label(nominal.format(productQuota.getSubsQuotaAmount()))
							.setParent(row);
				} else {
					new Label().setParent(row);
				}

				if (productQuota.getRedmQuotaUnit() != null) {
					new Label(nominalSeparator.format(productQuota.getRedmQuotaUnit()))
							.setParent(row);
				} else {
					new Label().setParent(row);
				}

				if (productQuota.getRedmQuotaAmount() != null) {
					new Label(
							nominal.format(productQuota.getRedmQuotaAmount()))
							.setParent(row);
				} else {
					new Label().setParent(row);
				}

				Div div = new Div();

				// hidden row number, used to find the row index on edit
				Label lbl = new Label();
				lbl.setValue(indexBranchQuota + "");
				lbl.setVisible(false);
				lbl.setParent(div);

				// ACTION EDIT
				A edit = new A(CommonFns.getLabel("lbl.common.edit"));
				edit.addEventListener("onClick",
						new SerializableEventListener() {

							private static final long serialVersionUID = 8924975667518546245L;

							@Override
							public void onEvent(Event event) throws Exception {
								String eventName = event.getName();
								if (eventName.equals("onClick")) {
									// Snapshot taken before the popup so doAfterEditBranchQuota
									// can replace the old values in the parent area.
									oldQuota = (ProductQuota) SerializationUtils.clone(productQuota);
									 for (int i=0; i<modelListAreaQuota.size();i++) {  
										 ProductQuota quota = (ProductQuota)modelListAreaQuota.get(i);  
							         }  
							         
							         for (int i=0; i<modelListBranchQuota.size();i++) {  
							             ProductQuota quota = (ProductQuota)modelListBranchQuota.get(i);  
							         } 

							        
							         List<ProductQuota> addedAreaQuotas = modelListAreaQuota;
							         List<UUID> areaIdList =  new ArrayList<>();
							         for(ProductQuota addedArea : addedAreaQuotas){
							        	 areaIdList.add(addedArea.getBranchId());
							         }
									
									Map<String, Object> args = new HashMap<String, Object>();
									args.put("addedList", modelListBranchQuota);
									args.put("modelBranchQuota", productQuota);
									args.put("processName", ProcessName.EDIT);
									args.put("index", Integer.parseInt(lbl.getValue()) - 1);
									args.put("areaIdList",areaIdList);
									args.put("addedAreaList",modelListAreaQuota);
									args.put("caller", UTProductTabEditComposer.this);
									Window win = (Window) Executions
											.createComponents(
													ResourceHelper
															.getUtResource("zul.branchQuotaPopupEdit"),
													divQuotaManagement, args);
									win.setClosable(false);
									win.setMaximized(false);
									win.setWidth("50%");
									try {
										win.doModal();
									} catch (Exception e2) {
										log.error(e2.getMessage(), e2);
									}
								}
							}
						});
				edit.setParent(div);

				div.setParent(row);

				// ACTION DELETE
				div.appendChild(new Space());
				A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener("onClick",
						new SerializableEventListener() {
							private static final long serialVersionUID = -2595835312771732070L;

							@Override
							public void onEvent(Event event) throws Exception {
								String eventName = event.getName();
								if (eventName.equals("onClick")) {
									
									 for (int i=0; i<modelListAreaQuota.size();i++) {  
										 ProductQuota quota = (ProductQuota)modelListAreaQuota.get(i);  
							         }  
							         
							         for (int i=0; i<modelListBranchQuota.size();i++) {  
							             ProductQuota quota = (ProductQuota)modelListBranchQuota.get(i);  
							         } 
							         
							         // The area grid is re-rendered after the totals change, so
							         // its counter is reset.
							         indexAreaQuota = 0;
							         
							         BranchEngine branchEngine = (BranchEngine) ContextHelper
											.getApplicationContext().getBean("branchEngine");
									
									// Branch quotas have no children, so deleting one only gives
									// its values back to the area its branch belongs to.
									Branch branchDetail = branchEngine.loadBranchDetail(productQuota.getBranchId());
									// give the removed branch quota back to its area quota
							         for(ProductQuota areaQuota : (List<ProductQuota>) modelListAreaQuota){
							        	 if(branchDetail.getAffiliateBranchId().equals(areaQuota.getBranchId())){
							        		 areaQuota.setCurrSubsAmount(areaQuota.getCurrSubsAmount()
							        				 .subtract((productQuota.getSubsQuotaAmount()==null?new BigDecimal(0):productQuota.getSubsQuotaAmount())));
							        		 areaQuota.setCurrRedmAmount(areaQuota.getCurrRedmAmount()
							        				 .subtract((productQuota.getRedmQuotaAmount()==null?new BigDecimal(0):productQuota.getRedmQuotaAmount())));
							        		 areaQuota.setCurrRedmUnit(areaQuota.getCurrRedmUnit()
							        				 .subtract((productQuota.getRedmQuotaUnit()==null?new BigDecimal(0):productQuota.getRedmQuotaUnit())));
							    		 }
							    	 }
									
									modelListBranchQuota.remove(productQuota);
									gridBranchQuota.setModel(modelListBranchQuota);
									gridAreaQuota.setModel(modelListAreaQuota);
									indexBranchQuota = 0;
									
								    for (int i=0; i<modelListAreaQuota.size();i++) {  
										 ProductQuota quota = (ProductQuota)modelListAreaQuota.get(i);  
							         }  
							         
							         for (int i=0; i<modelListBranchQuota.size();i++) {  
							             ProductQuota quota = (ProductQuota)modelListBranchQuota.get(i);  
							         } 
							         
							         errDeletingRegion.setVisible(false);
							         errDeletingArea.setVisible(false);
								}
							}
						});
				delete.setParent(div);

				div.setParent(row);

			}

			
		};
	}

	@Override
	public void doAfterEditBranchQuota(int index, ProductQuota branchQuota) throws DraritorException {
		indexBranchQuota = 0;
		indexAreaQuota = 0;
		
		BranchEngine branchEngine = (BranchEngine) ContextHelper
				.getApplicationContext().getBean("branchEngine");
		
		Branch branchDetail = branchEngine.loadBranchDetail(branchQuota.getBranchId());
		// replace the old branch quota with the edited one in its area quota
		 for(ProductQuota areaQuota : (List<ProductQuota>) modelListAreaQuota){
			 if(areaQuota.getBranchId().equals(branchDetail.getAffiliateBranchId())){
				 areaQuota.setCurrSubsAmount(areaQuota.getCurrSubsAmount()
						 .subtract((oldQuota.getSubsQuotaAmount()==null?new BigDecimal(0):oldQuota.getSubsQuotaAmount()))
						 .add((branchQuota.getSubsQuotaAmount()==null?new BigDecimal(0):branchQuota.getSubsQuotaAmount())));
				 areaQuota.setCurrRedmAmount(areaQuota.getCurrRedmAmount()
						 .subtract((oldQuota.getRedmQuotaAmount()==null?new BigDecimal(0):oldQuota.getRedmQuotaAmount()))
						 .add((branchQuota.getRedmQuotaAmount()==null?new BigDecimal(0):branchQuota.getRedmQuotaAmount())));
				 areaQuota.setCurrRedmUnit(areaQuota.getCurrRedmUnit()
						 .subtract((oldQuota.getRedmQuotaUnit()==null?new BigDecimal(0):oldQuota.getRedmQuotaUnit()))
						 .add((branchQuota.getRedmQuotaUnit()==null?new BigDecimal(0):branchQuota.getRedmQuotaUnit())));
			 }
		}
		 
		modelListBranchQuota.set(index, branchQuota);
		gridBranchQuota.setModel(modelListBranchQuota);
		gridAreaQuota.setModel(modelListAreaQuota);
		    
        for (int i=0; i<modelListAreaQuota.size();i++) {  
			 ProductQuota quota = (ProductQuota)modelListAreaQuota.get(i);  
         }  
         
         for (int i=0; i<modelListBranchQuota.size();i++) {  
             ProductQuota quota = (ProductQuota)modelListBranchQuota.get(i);  
         }    
         
		
	}
	
	/**
	 * Fills the branch quota grid from the product's level 3 quotas.
	 */
	private void branchQuotaList() throws DraritorException {
		// load the branch level quotas of the product

		ProductEngine productEngine = (ProductEngine) ContextHelper
				.getApplicationContext().getBean("utProductEngine");

		Product product = productEngine
				.loadProductDetail(UUID.fromString(arg.get("productId")
						.toString()));
		List<ProductQuota> listBranchQuota = productEngine
				.searchProductQuotaByProductIdAndQuotaLevel(
						product.getProductId(), (short) 3);

		indexBranchQuota = 0;

		modelListBranchQuota = new ListModelList(listBranchQuota);

		gridBranchQuota.setModel(modelListBranchQuota);
		gridBranchQuota.setRowRenderer(createGridBranchQuotaRowRenderer());
	}
	
	/**
	 * Appends a branch quota without changing area totals.
	 */
	public void getBranchQuota(ProductQuota productQuota) {
		indexBranchQuota = 0;
		modelListBranchQuota.add(productQuota);
		gridBranchQuota.setModel(modelListBranchQuota);
	}

	/**
	 * Replaces a branch quota by index without changing area totals.
	 */
	public void getEditBranchQuota(ProductQuota productQuota, int index) {
		indexBranchQuota = 0;
		modelListBranchQuota.set(index, productQuota);
		gridBranchQuota.setModel(modelListBranchQuota);
	}


	/**
	 * Opens the fee structure creation popup modally inside divFeeSturcture. It receives the
	 * offering period index, issue date, start of offering and standing instruction value, which
	 * the popup can use for its own checks.
	 */
	public void onClick$btnAddFeeStructure(Event e) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("modelListFeeStructure", modelListFeeStructure);
		args.put("processName", ProcessName.EDIT);
		FeeStructure feeStructure = new FeeStructure();
		args.put("feeStructure", feeStructure);
		args.put("caller", this);
		
		args.put("offeringPeriod", rgrOfferingPeriod.getSelectedIndex());
		args.put("issueDate", dtbIssueDate.getValue());
		args.put("startOfferingDate", dtbStartOfferingPeriod.getValue());
		
		String standingInstructionValue = "";
		
		if(rgrStandingInstruction.getSelectedIndex() != -1) {
			standingInstructionValue = rgrStandingInstruction.getItemAtIndexApi(rgrStandingInstruction.getSelectedIndex()).getValue();
		}
		
		args.put("standingInstructionValue", standingInstructionValue);

		Window win = (Window) Executions.createComponents(ResourceHelper
				.getUtResource("zul.utProductFeeStructureInformationCreatePopup"), divFeeSturcture, args);
		win.setClosable(true);
		win.setMaximized(false);
		win.setWidth("50%");
		try {
			win.doModal();
		} catch (Exception e2) {
			e2.printStackTrace();
		}

	}

    /**
     * Structures without an id are ignored; others are appended, rendered from row 1 and recorded
     * in feeStructureTemp.
     */
    public void doAfterAddFeeStructure(FeeStructure feeStructure)
    {
        if (feeStructure.getFeeStructureId() != null)
        {
            indexFeeStructure = 0;
            modelListFeeStructure.add(feeStructure);
            gridFeeStructure.setModel(modelListFeeStructure);

            FeeStructure feStructure = feeStructure;
            if (feStructure != null)
            {
                feeStructureTemp.add(feStructure);
            }

        }

    }

    /**
     * Appends without an id check and records the structure in feeStructureTemp when it is not
     * null.
     */
    public void getFeeStructure(FeeStructure feeStructure)
    {
        indexFeeStructure = 0;
        modelListFeeStructure.add(feeStructure);
        gridFeeStructure.setModel(modelListFeeStructure);

        FeeStructure feStructure = feeStructure;
        if (feStructure != null)
        {
            feeStructureTemp.add(feStructure);
        }
    }

    /**
     * Replaces the entry by index. The structure recorded in feeStructureTemp is read from the
     * feeStructureAttribute attribute of divFeeSturcture rather than from the argument.
     */
    public void getFeeStructureEdit(FeeStructure feeStructure, int index)
    {
        indexFeeStructure = 0;
        modelListFeeStructure.set(index, feeStructure);

        gridFeeStructure.setModel(modelListFeeStructure);

        FeeStructure feStructure = (FeeStructure) divFeeSturcture.getAttribute("feeStructureAttribute");
        if (feStructure != null)
        {
            feeStructureTemp.add(feStructure);
        }
    }

    /**
     * Row layout for the fee structure grid: an hbox of fourteen labels (only the name visible),
     * the formatted effective date, then the edit and delete links. getArg reads the hbox by these
     * positions; the tier list is stored as the feeTiers attribute of label 7.
     */
    private SerializableRowRenderer createGridFeeStructureRowRenderer()
    {
        return new SerializableRowRenderer()
        {

            private static final long serialVersionUID = 2075608331354732622L;

            @Override
            public void render(Row row, Object data) throws Exception
            {
                renderDataRow(row, (FeeStructure) data);
            }

            private void renderDataRow(Row row, final FeeStructure feeStructure) throws DraritorException{

                Hbox hbox = new Hbox();

                Label lblFeeStructureId = new Label();
                Label lblFeeStructureName = new Label();
                Label lblFrontEndLoadFee = new Label();
                Label lblmanagementFee = new Label();
                Label lblcalculationType = new Label();
                Label lbltrailingFeeMthd = new Label();
                Label lblfeeSharingCalcMthd = new Label();
                Label lblFeeTiers = new Label();
                Label lblRedemptionFeeChargeFrom = new Label();
                Label lblYearBasis = new Label();

                lblFeeStructureId.setValue(feeStructure.getFeeStructureId().toString());
                lblFeeStructureId.setParent(hbox);
                lblFeeStructureId.setVisible(false);

                lblFeeStructureName.setValue(feeStructure.getFeeStructureName());
                lblFeeStructureName.setParent(hbox);
                lblFeeStructureName.setVisible(true);

                lblFrontEndLoadFee.setValue(feeStructure.getFrontEndLoadFee().toString());
                lblFrontEndLoadFee.setParent(hbox);
                lblFrontEndLoadFee.setVisible(false);

                lblmanagementFee.setValue(feeStructure.getManagementFee().toString());
                lblmanagementFee.setParent(hbox);
                lblmanagementFee.setVisible(false);

                lblcalculationType.setValue(feeStructure.getCalculationType().toString());
                lblcalculationType.setParent(hbox);
                lblcalculationType.setVisible(false);

                lbltrailingFeeMthd.setValue(feeStructure.getTrailingFeeMthd().toString());
                lbltrailingFeeMthd.setParent(hbox);
                lbltrailingFeeMthd.setVisible(false);

                lblfeeSharingCalcMthd.setValue(feeStructure.getFeeSharingCalcMthd().toString());
                lblfeeSharingCalcMthd.setParent(hbox);
                lblfeeSharingCalcMthd.setVisible(false);

                lblFeeTiers.setAttribute("feeTiers", feeStructure.getFeeTiers());
                lblFeeTiers.setParent(hbox);
                lblFeeTiers.setVisible(false);

                lblRedemptionFeeChargeFrom.setValue(feeStructure.getRedemptionFeeChargeFrom().toString());
                lblRedemptionFeeChargeFrom.setParent(hbox);
                lblRedemptionFeeChargeFrom.setVisible(false);

                lblYearBasis.setValue(feeStructure.getYearBasis());
                lblYearBasis.setParent(hbox);
                lblYearBasis.setVisible(false);

                Label lblNavDate = new Label();
                lblNavDate.setValue(feeStructure.getNavDate() != null ? String.valueOf(feeStructure.getNavDate()) : null);
                lblNavDate.setParent(hbox);
                lblNavDate.setVisible(false);

                Label lblDateRange = new Label();
                lblDateRange.setValue(feeStructure.getDateRange());
                lblDateRange.setParent(hbox);
                lblDateRange.setVisible(false);

                Label lblOsUnitBalanceDate = new Label();
                lblOsUnitBalanceDate.setValue(feeStructure.getOsUnitBalanceDate() != null
                        ? String.valueOf(feeStructure.getOsUnitBalanceDate()) : null);
                lblOsUnitBalanceDate.setParent(hbox);
                lblOsUnitBalanceDate.setVisible(false);

                Label lblOsHolidayDate = new Label();
                lblOsHolidayDate.setValue(feeStructure.getOsHolidayDate() != null
                        ? String.valueOf(feeStructure.getOsHolidayDate()) : null);
                lblOsHolidayDate.setParent(hbox);
                lblOsHolidayDate.setVisible(false);

                hbox.setParent(row);

                // The effective date is formatted without a null check, so structures in the list
                // are expected to carry one.
                new Label(sdf.format(feeStructure.getEffectiveDate())).setParent(row);

                Div div = new Div();
                final Label lbl = new Label();
                // Hidden 1-based row number, turned into the list index for the edit popup.
                lbl.setValue(++indexFeeStructure + "");
                lbl.setVisible(false);
                lbl.setParent(div);

                A edit = new A(CommonFns.getLabel("lbl.common.edit"));
                edit.addEventListener("onClick", new SerializableEventListener()
                {
                    private static final long serialVersionUID = 4094391070380220235L;

                    @SuppressWarnings({"unchecked"})
                    public void onEvent(Event event) throws Exception
                    {
                        String eventName = event.getName();
                        if (eventName.equals("onClick"))
                        {
                            Map<String, Object> args = new HashMap<String, Object>();
                            args.put("feeStructure", feeStructure);
                            args.put("modelListFeeStructure", modelListFeeStructure);
                            args.put("processName", ProcessName.EDIT_EDIT);
                            args.put("index", Integer.parseInt(lbl.getValue()) - 1);
                            args.put("feeStructureTemporary", feeStructure);
                            args.put("originalEffectiveDate", feeStructure.getEffectiveDate());
                            args.put("caller", UTProductTabEditComposer.this);
                            // The tier label is passed so doAfterEditFeeStructure can refresh its
                            // feeTiers attribute.
                            args.put("lblFeeTiers", lblFeeTiers);

                            String standingInstructionValue = "";
                            if (rgrStandingInstruction.getSelectedIndex() != -1)
                            {
                                standingInstructionValue = rgrStandingInstruction.getItemAtIndexApi(rgrStandingInstruction.getSelectedIndex()).getValue();

                            }

                            args.put("standingInstructionValue", standingInstructionValue);
                            args.put("offeringPeriod", rgrOfferingPeriod.getSelectedIndex());
                            args.put("issueDate", dtbIssueDate.getValue());
                            args.put("startOfferingDate", dtbStartOfferingPeriod.getValue());

                            final Window win = (Window) Executions.createComponents(
                                    ResourceHelper.getUtResource("zul.utProductEditFeeStructurePopup"), divFeeSturcture, args);

                            win.setClosable(false);
                            win.setMaximized(false);
                            win.setWidth("50%");

                            try
                            {
                                win.doModal();
                            } catch (Exception e) {

                                e.printStackTrace();
                            }
                        }

                    }
                });
                edit.setParent(div);

                div.appendChild(new Space());

                A delete = new A(CommonFns.getLabel("lbl.common.delete"));
                delete.addEventListener("onClick", new SerializableEventListener()
                {

                    private static final long serialVersionUID = -7651737804186425576L;

                    @SuppressWarnings("unchecked")
                    public void onEvent(Event event) throws Exception
                    {
                        String eventName = event.getName();
                        if (eventName.equals("onClick"))
                        {

                            ProductEngine productEngine = (ProductEngine) ContextHelper.getApplicationContext()
                                    .getBean("utProductEngine");

                            errFeeStructureAlreadyUsed.setVisible(false);
                            // A structure the product engine reports as already used stays in the
                            // list and the error label is shown.
                            if (productEngine.isFeeAlreadyUsed(feeStructure))
                            {
                                errFeeStructureAlreadyUsed.setVisible(true);
                            }
                            else
                            {
                                modelListFeeStructure.remove(feeStructure);

                                gridFeeStructure.setModel(modelListFeeStructure);
                                indexFeeStructure = 0;

                            }

                        }
                    }
                });
                delete.setParent(div);
                div.setParent(row);
            }
        };
    }

    /**
     * Replaces the structure at its index when it has an id and refreshes the tier attribute on
     * the row's label; the feeStructureAttribute of divFeeSturcture is recorded in
     * feeStructureTemp when present.
     */
    public void doAfterEditFeeStructure(int index, Label lblFeeTiers, FeeStructure feeStructure)
    {
        if (feeStructure.getFeeStructureId() != null)
        {
            modelListFeeStructure.set(index, feeStructure);
            indexFeeStructure = 0;
            gridFeeStructure.setModel(modelListFeeStructure);

            lblFeeTiers.setAttribute("feeTiers", feeStructure.getFeeTiers());

            FeeStructure feStructure = (FeeStructure) divFeeSturcture.getAttribute("feeStructureAttribute");
            if (feStructure != null)
            {
                feeStructureTemp.add(feStructure);
            }

        }
    }

    /**
     * Renders one visible row per fee tier, cell by cell; empty bounds become empty labels, while
     * id, types, rate and flag are written without null checks.
     */
    private SerializableRowRenderer createGridFeeTierRowRenderer()
    {
        return new SerializableRowRenderer()
        {

            private static final long serialVersionUID = -7177325708923381690L;

            @Override
            public void render(Row row, Object data) throws Exception
            {
                renderDataRow(row, (FeeTier) data);
            }

            private void renderDataRow(Row row, FeeTier feeTier) throws DraritorException{

                Label lblFeeTierId = new Label();
                Label lblBaseType = new Label();
                Label lblFeeType = new Label();
                Label lblFeeRate = new Label();
                Label lblFeeAmount = new Label();
                Label lblLowerBoundAmount = new Label();
                Label lblUpperBoundAmount = new Label();
                Label lblLowerBoundPeriode = new Label();
                Label lblUpperBoundPeriode = new Label();
                Label lblLastTierFlag = new Label();

                lblFeeTierId.setValue(feeTier.getFeeTierId().toString());
                lblFeeTierId.setParent(row);
                lblFeeTierId.setVisible(true);

                lblBaseType.setValue(feeTier.getBaseType().toString());
                lblBaseType.setParent(row);
                lblBaseType.setVisible(true);

                lblFeeType.setValue(feeTier.getFeeType().toString());
                lblFeeType.setParent(row);
                lblFeeType.setVisible(true);

                lblFeeRate.setValue(feeTier.getFeeRate().toString());
                lblFeeRate.setParent(row);
                lblFeeRate.setVisible(true);

                lblFeeAmount.setValue(String.valueOf(feeTier.getFeeAmount()));
                lblFeeAmount.setParent(row);
                lblFeeAmount.setVisible(true);

                if (feeTier.getLowerBoundAmount() != null)
                {
                    lblLowerBoundAmount.setValue(feeTier.getLowerBoundAmount().toString());
                } else {
                    lblLowerBoundAmount.setValue("");
                }

                lblLowerBoundAmount.setParent(row);
                lblLowerBoundAmount.setVisible(true);

                if (feeTier.getUpperBoundAmount() != null)
                {
                    lblUpperBoundAmount.setValue(feeTier.getUpperBoundAmount().toString());
                } else {
                    lblUpperBoundAmount.setValue("");
                }

                lblUpperBoundAmount.setParent(row);
                lblUpperBoundAmount.setVisible(true);

                if (feeTier.getLowerBoundPeriod() != null)
                {
                    lblLowerBoundPeriode.setValue(feeTier.getLowerBoundPeriod().toString());
                } else {
                    lblLowerBoundPeriode.setValue("");
                }

                lblLowerBoundPeriode.setParent(row);
                lblLowerBoundPeriode.setVisible(true);

                if (feeTier.getUpperBoundPeriod() != null)
                {
                    lblUpperBoundPeriode.setValue(feeTier.getUpperBoundPeriod().toString());
                } else {
                    lblUpperBoundPeriode.setValue("");
                }

                lblUpperBoundPeriode.setParent(row);
                lblUpperBoundPeriode.setVisible(true);

                lblLastTierFlag.setValue(feeTier.getLastTierFlag().toString());
                lblLastTierFlag.setParent(row);
                lblLastTierFlag.setVisible(true);

            }
        };
    }

    /**
     * Reloads the product and fills the fee structure grid. The tier grid model is replaced for
     * each structure, so it ends up showing the last structure's tiers; with no structures it is
     * left untouched.
     */
    @SuppressWarnings("unchecked")
    private void feeStructureList() throws DraritorException{
        ProductEngine productEngine = (ProductEngine) ContextHelper.getApplicationContext().getBean("utProductEngine");

        Product product = productEngine.loadProductDetail(UUID.fromString(arg.get("productId").toString()));

        List<FeeStructure> list = product.getFeeStructures();
        modelListFeeStructure = new ListModelList(list);
        gridFeeStructure.setModel(modelListFeeStructure);
        gridFeeStructure.setRowRenderer(createGridFeeStructureRowRenderer());

        for (FeeStructure feeStructure : list)
        {
            List<FeeTier> liFeeTiers = feeStructure.getFeeTiers();
            modelListFeeTier = new ListModelList(liFeeTiers);
            gridFeeTier.setModel(modelListFeeTier);
            gridFeeTier.setRowRenderer(createGridFeeTierRowRenderer());
        }
    }

    /**
     * Shows the saved cooling-off period, or zero when none. The two price radios are built here
     * with their label keys as values, so they exist only after this runs.
     */
    private void setCoolingOff()
    {
        if (product.getCoolingPeriod() != null)
        {
            dcbCoolingOffPeriod.setValue(product.getCoolingPeriod().toString());
        } else {
            dcbCoolingOffPeriod.setValue(BigDecimal.ZERO);
        }

        Radio CoolingOffPriceInitial = new Radio(CoolingOfPriceType.InitialPrice.getLabel());
        CoolingOffPriceInitial.setLabel(CommonFns.getLabel(CoolingOfPriceType.InitialPrice.getLabel()));
        CoolingOffPriceInitial.setParent(rgrCoolingOffPrice);

        Radio CoolingOffPriceMarket = new Radio(CoolingOfPriceType.MarketPrice.getLabel());
        CoolingOffPriceMarket.setLabel(CommonFns.getLabel(CoolingOfPriceType.MarketPrice.getLabel()));
        CoolingOffPriceMarket.setParent(rgrCoolingOffPrice);

        if (product.getCoolingOffPrice() != null)
        {
            // A saved initial-price code selects the first radio and any other code the second; a
            // null price leaves neither selected, which getArg then sends as market price.
            if (product.getCoolingOffPrice().shortValue() == CoolingOfPriceType.InitialPrice.getCode())
            {
                rgrCoolingOffPrice.setSelectedItem(CoolingOffPriceInitial);
            } else {
                rgrCoolingOffPrice.setSelectedItem(CoolingOffPriceMarket);
            }
        }

        // The refund and switching-in flags select Yes (index 0) or No (index 1) only when saved;
        // a null leaves the group unselected.
        if (product.getRefundSubscriptFee() != null)
        {
            if (product.getRefundSubscriptFee().shortValue() == BooleanStatus.Yes.getCode())
            {
                rgrRefundSubsFee.setSelectedIndex(0);
            } else {
                rgrRefundSubsFee.setSelectedIndex(1);
            }
        }

        if (product.getRefundTaxFee() != null)
        {
            if (product.getRefundTaxFee().shortValue() == BooleanStatus.Yes.getCode())
            {
                rgrRefundTaxFee.setSelectedIndex(0);
            } else {
                rgrRefundTaxFee.setSelectedIndex(1);
            }
        }

        if (product.getAllowMinimumSwitchingIn() != null)
        {
            if (product.getAllowMinimumSwitchingIn().shortValue() == BooleanStatus.Yes.getCode())
            {
                rgrAllowMinimumSwitchingin.setSelectedIndex(0);
            } else {
                rgrAllowMinimumSwitchingin.setSelectedIndex(1);
            }
        }

    }

    /**
     * Disables the offering dates when the offering radio is on No (index 1); the issue date
     * asterisk is always shown because validateOffering requires it in both cases.
     */
    private void setOfferingDateComponent(){
        if (rgrOfferingPeriod.getSelectedIndex() == 1)
        {
            dtbStartOfferingPeriod.setDisabled(true);
            dtbEndOfferingPeriod.setDisabled(true);
            dtbMaturyDate.setDisabled(true);
        }

        mandatoryIssueDate.setVisible(true);
    }

    /**
     * Compares the selected label with BooleanStatus.Yes.toString(), so the radio labels must
     * equal the enum names. Yes enables the offering dates and the quota tab and shows their
     * asterisks; anything else disables them.
     */
    public void onClick$rgrOfferingPeriod(Event event)
    {
        if (rgrOfferingPeriod.getSelectedItemApi().getLabel().equals(BooleanStatus.Yes.toString()))
        {
            dtbStartOfferingPeriod.setDisabled(false);
            dtbEndOfferingPeriod.setDisabled(false);
            dtbMaturyDate.setDisabled(false);
            mandatoryMaturyDate.setVisible(true);
            mandatoryStartOffering.setVisible(true);
            mandataroyEndOffering.setVisible(true);

            tabQuotaManagement.setDisabled(false);

        } else {
            mandatoryMaturyDate.setVisible(false);
            mandatoryStartOffering.setVisible(false);
            mandataroyEndOffering.setVisible(false);
            dtbStartOfferingPeriod.setDisabled(true);
            dtbEndOfferingPeriod.setDisabled(true);
            dtbMaturyDate.setDisabled(true);

            tabQuotaManagement.setDisabled(true);
        }
    }

    /**
     * A No label disables the tax rate box and hides its asterisk; validateTax then skips the
     * rate.
     */
    public void onClick$rgrTaxApplied(Event event)
    {
        if (rgrTaxApplied.getSelectedItemApi().getLabel().equals(BooleanStatus.No.toString()))
        {
            txtTaxRate.setDisabled(true);
            flagTaxRate.setVisible(false);
        } else {
            txtTaxRate.setDisabled(false);
            flagTaxRate.setVisible(true);
        }
    }

	// -----------------------------------------------------------------------------------------//
	// ---component----//
	// -----------------------------------------------------------------------------------------//

	public void onClick$rgrStandingInstruction(Event event) {
		if (rgrStandingInstruction.getSelectedItemApi().getLabel().equals(BooleanStatus.No.toString())) {
			this.dcbMinimumRspSubscriptionAmount.setDisabled(true);
			this.flagMinimumRspSubscriptionAmount.setVisible(false);
			this.dcbMaximumRspSubscriptionAmount.setDisabled(true);
			this.flagMaximumRspSubscriptionAmount.setVisible(false);

		} else {
			this.dcbMinimumRspSubscriptionAmount.setDisabled(false);
			this.flagMinimumRspSubscriptionAmount.setVisible(true);
			this.dcbMaximumRspSubscriptionAmount.setDisabled(false);
			this.flagMaximumRspSubscriptionAmount.setVisible(true);
		}
	}

	/**
	 * With tax applied, the rate must be present and at most 100; 100 passes and 100.01 shows the
	 * max label. There is no negative check here. With no tax both labels are hidden.
	 */
	private boolean validateTax() {
		boolean result = true;
		if (rgrTaxApplied.getSelectedItemApi().getLabel().equals(BooleanStatus.Yes.toString())) {
			if (txtTaxRate.getValue() == null) {
				errTaxRateEmpty.setVisible(true);
				errTaxRateMax.setVisible(false);
				result = false;
			} else if (txtTaxRate.getValue().compareTo(new BigDecimal(100)) > 0) {
				result = false;
				errTaxRateMax.setVisible(true);
				errTaxRateEmpty.setVisible(false);
			}
		} else {
			errTaxRateEmpty.setVisible(false);
			errTaxRateMax.setVisible(false);
			result = true;
		}
		return result;
	}

	/**
	 * With an offering period, start, end and maturity dates are required, and when end and issue
	 * dates are present they are compared using DateUtil. The argument order of each DateUtil call
	 * decides which pair triggers which error label, so check DateUtil's meaning before changing
	 * them. The issue date is required whether or not there is an offering period.
	 */
	private boolean validateOffering() {
		boolean result = true;
		if (rgrOfferingPeriod.getSelectedItemApi().getLabel().equals(BooleanStatus.Yes.toString())) {
			if (ComponentValidation.isEmptyDatebox(dtbStartOfferingPeriod, errStartOfferingPeriodEmpty)) {
				result = false;
			}
			if (ComponentValidation.isEmptyDatebox(dtbEndOfferingPeriod, errEndOfferingPeriodEmpty)) {
				result = false;
			} else {
				if (!ComponentValidation.isEmptyDatebox(dtbIssueDate, errIssueDateEmpty)) {
					if (DateUtil.isAfter(dtbEndOfferingPeriod.getValue(), dtbStartOfferingPeriod.getValue())) {
						errEndOfferingPeriodInvalid.setVisible(true);
						result = false;
					} else {
						errEndOfferingPeriodInvalid.setVisible(false);
					}

					if (!DateUtil.isAfter(dtbEndOfferingPeriod.getValue(), dtbIssueDate.getValue())) {
						errIssueDateInvalid.setVisible(true);
						result = false;
					} else {
						errIssueDateInvalid.setVisible(false);
					}
				}
			}

			if (ComponentValidation.isEmptyDatebox(dtbMaturyDate, errMaturyDateEmpty)) {
				result = false;
			} else {
				if (!ComponentValidation.isEmptyDatebox(dtbMaturyDate, errMaturyDateEmpty)) {
					if (DateUtil.isEqualOrAfter(dtbIssueDate.getValue(), dtbMaturyDate.getValue())) {
						errMaturityDateInvalid.setVisible(true);
						result = false;
					} else {
						errMaturityDateInvalid.setVisible(false);
					}
				}
			}
		} else {
			errIssueDateEmpty.setVisible(false);
			errMaturyDateEmpty.setVisible(false);
			errStartOfferingPeriodEmpty.setVisible(false);
			errEndOfferingPeriodEmpty.setVisible(false);
			errIssueDateInvalid.setVisible(false);
		}
		if (ComponentValidation.isEmptyDatebox(dtbIssueDate, errIssueDateEmpty)) {
			errIssueDateInvalid.setVisible(false);
			result = false;
		}
		return result;
	}

	/**
	 * Asks for confirmation and closes the active desktop window only on Yes; No just dismisses
	 * the box.
	 */
	public void onClick$btnCloseProductEdit(Event e) {
		try {
			Messagebox.show(CommonFns.getLabel("messagebox.closewindowconfirmation"), CommonFns.getLabel("common.warning"),
					Messagebox.YES | Messagebox.NO, Messagebox.QUESTION, new SerializableEventListener() {

						private static final long serialVersionUID = 3947643457374962886L;

						@Override
						public void onEvent(Event event) throws Exception {
							int data = (Integer) event.getData();
							switch (data) {
							case Messagebox.YES:
								((DefaultDesktop) SessionManager.getAppDesktop()).closeActiveWindow();
								break;
							}
						}
					});
		} catch (InterruptedException e1) {
			log.error(e1.getMessage(), e1);
		}
	}

	/**
	 * Same toggle as in getPricingType: Fixed NAV enables the value box and shows its asterisk,
	 * any other type disables it and resets it to zero.
	 */
	public void onSelect$cmbPricingType(Event e) {
		String pricingType = "";

		if (this.cmbPricingType.getSelectedIndex() > 0) {
			pricingType = cmbPricingType.getSelectedItemApi().getLabel();
			if (pricingType.equalsIgnoreCase(PricingType.FIX_NAV.getValue())) {
				this.fixedNAVValueAsterix.setVisible(true);
				this.dcbFixedNavValue.setDisabled(false);
			} else {
				this.fixedNAVValueAsterix.setVisible(false);
				this.dcbFixedNavValue.setDisabled(true);
				this.dcbFixedNavValue.setValue(BigDecimal.ZERO);
			}
		}
	}

	/**
	 * The format is cleared first so the value is read and then re-formatted: 1000 and above gets
	 * the format.decimal.int pattern and 6 characters, smaller or empty values allow 5. The three
	 * yearly count handlers below follow the same rule.
	 */
	public void onChange$dcbMaximumInvestor(Event e) throws Exception {
		dcbMaximumInvestor.setFormat(null);
		if (dcbMaximumInvestor.getValue() != null) {
			if (dcbMaximumInvestor.getValue().compareTo(new BigDecimal("1000")) >= 0) {
				dcbMaximumInvestor.setFormat(ResourceHelper.getUtResource("format.decimal.int"));
				dcbMaximumInvestor.setMaxlength(6);
			} else {
				dcbMaximumInvestor.setMaxlength(5);
			}
		} else {
			dcbMaximumInvestor.setMaxlength(5);
		}
	}

	public void onChange$dcbMaxNumberOfSubscriptionWithinAYear(Event e) throws Exception {
		dcbMaxNumberOfSubscriptionWithinAYear.setFormat(null);
		if (dcbMaxNumberOfSubscriptionWithinAYear.getValue() != null) {
			if (dcbMaxNumberOfSubscriptionWithinAYear.getValue().compareTo(new BigDecimal("1000")) >= 0) {
				dcbMaxNumberOfSubscriptionWithinAYear.setFormat(ResourceHelper.getUtResource("format.decimal.int"));
				dcbMaxNumberOfSubscriptionWithinAYear.setMaxlength(6);
			} else {
				dcbMaxNumberOfSubscriptionWithinAYear.setMaxlength(5);
			}
		} else {
			dcbMaxNumberOfSubscriptionWithinAYear.setMaxlength(5);
		}
	}

	public void onChange$dcbMaxNumberOfSwitchingWithinAYear(Event e) throws Exception {
		dcbMaxNumberOfSwitchingWithinAYear.setFormat(null);
		if (dcbMaxNumberOfSwitchingWithinAYear.getValue() != null) {
			if (dcbMaxNumberOfSwitchingWithinAYear.getValue().compareTo(new BigDecimal("1000")) >= 0) {
				dcbMaxNumberOfSwitchingWithinAYear.setFormat(ResourceHelper.getUtResource("format.decimal.int"));
				dcbMaxNumberOfSwitchingWithinAYear.setMaxlength(6);
			} else {
				dcbMaxNumberOfSwitchingWithinAYear.setMaxlength(5);
			}
		} else {
			dcbMaxNumberOfSwitchingWithinAYear.setMaxlength(5);
		}
	}

	public void onChange$dcbMaxNumberOfRedemptionWithinAYear(Event e) throws Exception {
		dcbMaxNumberOfRedemptionWithinAYear.setFormat(null);
		if (dcbMaxNumberOfRedemptionWithinAYear.getValue() != null) {
			if (dcbMaxNumberOfRedemptionWithinAYear.getValue().compareTo(new BigDecimal("1000")) >= 0) {
				dcbMaxNumberOfRedemptionWithinAYear.setFormat(ResourceHelper.getUtResource("format.decimal.int"));
				dcbMaxNumberOfRedemptionWithinAYear.setMaxlength(6);
			} else {
				dcbMaxNumberOfRedemptionWithinAYear.setMaxlength(5);
			}
		} else {
			dcbMaxNumberOfRedemptionWithinAYear.setMaxlength(5);
		}
	}

	/**
	 * Fills the yearly subscription count with the configured maximum and applies the wide integer
	 * format, since that value is at least the 1000 threshold used by the change handlers.
	 */
	public void onClick$btnSetMaximumSubsAYear(Event e) {
		dcbMaxNumberOfSubscriptionWithinAYear.setValue(MAX_AMOUNT_YEARLY);
		dcbMaxNumberOfSubscriptionWithinAYear.setFormat(ResourceHelper.getUtResource("format.decimal.int"));
		dcbMaxNumberOfSubscriptionWithinAYear.setMaxlength(6);
	}

	public void onClick$btnSetMaximumRedAYear(Event e) {
		dcbMaxNumberOfRedemptionWithinAYear.setValue(MAX_AMOUNT_YEARLY);
		dcbMaxNumberOfRedemptionWithinAYear.setFormat(ResourceHelper.getUtResource("format.decimal.int"));
		dcbMaxNumberOfRedemptionWithinAYear.setMaxlength(6);
	}

	public void onClick$btnSetMaximumSwiAYear(Event e) {
		dcbMaxNumberOfSwitchingWithinAYear.setValue(MAX_AMOUNT_YEARLY);
		dcbMaxNumberOfSwitchingWithinAYear.setFormat(ResourceHelper.getUtResource("format.decimal.int"));
		dcbMaxNumberOfSwitchingWithinAYear.setMaxlength(6);
	}

	/**
	 * Enables the max retry box and shows its asterisk only while the retry label is Yes.
	 */
	public void onClick$rgrRetryFlag(Event event) {
		if (rgrRetryFlag.getSelectedItemApi().getLabel().equals(BooleanStatus.Yes.toString())) {
			this.dcbMaxRetry.setDisabled(false);
			this.maxRetryAsterix.setVisible(true);
		} else {
			this.dcbMaxRetry.setDisabled(true);
			this.maxRetryAsterix.setVisible(false);
		}
	}

	/**
	 * With retry on Yes, max retry must be present and not negative; otherwise every retry error
	 * label is hidden.
	 */
	private boolean validateRetry() {
		boolean result = true;
		if (rgrRetryFlag.getSelectedItemApi().getLabel().equals(BooleanStatus.Yes.toString())) {
			if (ComponentValidation.isEmptyDecimalbox(dcbMaxRetry, errMaxRetryEmpty)) {
				result = false;
				errMaxRetryNoNegative.setVisible(false);
			} else if (ComponentValidation.isNegative(dcbMaxRetry, errMaxRetryNoNegative)) {
				result = false;
				errMaxRetryEmpty.setVisible(false);
			}
		} else {
			this.errMaxRetryInvalid.setVisible(false);
			this.errMaxRetryEmpty.setVisible(false);
			this.errMaxRetryNoNegative.setVisible(false);
		}
		return result;
	}

	// -----------------------------------------------------------------------------------------//
	// ---Create grid row
	// -----------------------------------------------------------------------------------------//
	protected SerializableRowRenderer createGridCashAccountRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CashAccount) data);
			}

			private void renderDataRow(Row row, final CashAccount cashAccount) {

				new Label(cashAccount.getBankName()).setParent(row);
				new Label(cashAccount.getBranchName()).setParent(row);
				new Label(cashAccount.getAccountName()).setParent(row);
				new Label(cashAccount.getAccountNo()).setParent(row);
				new Label((cashAccount.getAccountStatus().shortValue() == BooleanStatus.Yes.getCode())
						? CommonFns.getLabel("lbl.common.active") : CommonFns.getLabel("lbl.common.inactive")).setParent(row);

				Div div = new Div();
				final Integer ind = indexSetTable;

				A edit = new A(CommonFns.getLabel("lbl.common.edit"));
				edit.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = 673019365512199997L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals("onClick")) {
							Map<String, Object> args = new HashMap<String, Object>();
							args.put("currentCashAccount", cashAccount);
							args.put("caller", UTProductTabEditComposer.this);
							args.put("ind", ind);
							args.put("cashAccountModelList", cashAccountModelList);
							Search.editUTCashAccount(winUTProductTabEdit, args, cashAccount);
						}
					}
				});
				edit.setParent(div);
				div.appendChild(new Space());
				A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = 673019365512199997L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals("onClick")) {
							cashAccountModelList.remove(ind.intValue());
							gridCashAccount.setModel(cashAccountModelList);
							indexSetTable = 0;
						}
					}
				});
				delete.setParent(div);
				div.setParent(row);
				indexSetTable++;
			}
		};
	}

	// -----------------------------------------------------------------------------------------//
	// ---Cash Account
	// -----------------------------------------------------------------------------------------//
	@Override
	public void doAfterEditCashAccount(Integer ind, CashAccount cashAccount) {
		// Replaces the account at the index captured by its row and re-renders with positions from
		// 0.
		cashAccountModelList.set(ind, cashAccount);
		indexSetTable = 0;
		gridCashAccount.setModel(cashAccountModelList);
	}

	@Override
	public void doAfterAddCashAccount(CashAccount cashAccount) {
		// Appends an account, re-renders from position 0 and makes the grid visible.
		indexSetTable = 0;
		cashAccountModelList.add(cashAccount);
		gridCashAccount.setModel(cashAccountModelList);
		gridCashAccount.setVisible(true);
	}

	/**
	 * The local map named arg hides the composer's arg field; the helper receives this composer as
	 * caller and the live cash account list.
	 */
	public void onClick$btnAddCashAccount(Event e) {
		Map<String, Object> arg = new HashMap<>();
		CashAccount cashAccount = new CashAccount();
		arg.put("caller", this);
		arg.put("cashAccountModelList", cashAccountModelList);
		Search.addUTCashAccount(winUTProductTabEdit, arg, cashAccount);
	}

	/**
	 * Returns false as soon as any structure lacks one of its thirteen mandatory fields; an empty
	 * list returns true, which is why doValidate checks the grid size separately.
	 */
	private boolean feeStructureValidation(ListModelList modelListFeeStructure) {
		boolean flag = true;
		for (Object feeStructure : modelListFeeStructure) {
			FeeStructure fee = (FeeStructure) feeStructure;
			if (fee.getFeeStructureName() == null || fee.getEffectiveDate() == null || fee.getCalculationType() == null
					|| fee.getRedemptionFeeChargeFrom() == null || fee.getFrontEndLoadFee() == null || fee.getFeeSharingCalcMthd() == null
					|| fee.getTrailingFeeMthd() == null || fee.getYearBasis() == null || fee.getNavDate() == null || fee.getDateRange() == null
					|| fee.getOsUnitBalanceDate() == null || fee.getOsHolidayDate() == null || fee.getManagementFee() == null) {
				flag = false;
			}
		}
		return flag;
	}
}
