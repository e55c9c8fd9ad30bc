/*
 * Backs the resubmit screen for a rejected unit trust product. doAfterCompose deserializes the
 * Product from the AVMData argument, fills every dropdown, radio group and checkbox from reference
 * engines, and preselects the values stored on the product. It also builds the grids for branches,
 * cut-offs, disbursements, region, area and branch quotas, fee structures and cash accounts. Add
 * and edit links open popups that get this composer as "caller" and write their results back
 * through the doAfter and get methods, which change the ListModelList behind each grid and
 * re-render it. The index counters are shared with the row renderers, and nationQuota and oldQuota
 * carry the quota totals between those calls. On submit, doValidate runs every check and getArg
 * rebuilds the form, including the grid rows, into the map passed to the confirmation page.
 */
package draritor.avantrade.ut.web.product.controller;
import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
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
import draritor.avantrade.foundation.model.constant.TransactionType;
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
import draritor.avantrade.ut.model.domain.InvestmentManager;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.ProductQuota;
import draritor.avantrade.ut.model.engine.ProductEngine;
import draritor.avantrade.ut.model.engine.TransactionEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.entity.api.manager.DomainManager;
import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.DefaultDesktop;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Space;
import org.zkoss.zul.Tab;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * The many caller interfaces exist because each popup is opened with "caller" set to this composer
 * and reports back through their methods. Implementations come in pairs: one signature for a newly
 * added row and one with an index for an edited row. Each pair changes the matching ListModelList
 * and calls setModel again so the grid re-renders. doAfterCompose must have run first, since these
 * methods rely on the lists and grids it creates.
 */
@SuppressWarnings({ "rawtypes", "unused", "serial" })
public class UTProductResubmitComposer extends CommonComposer implements UTProductSearchBranchComposerCallerInterface,
		UTSearchScheduleSetupPopupCallerInterface, UTCutOffPopupEditCallerInterface,
		UTDisbursementEditCallerInterface, UTProductFeeStructurePopupCallerInterface,
		UTProductEditFeeStructurePopupCallerInterface, UTSearchQuotaManagementPopupCallerInterface,
		UTRegionQuotaEditCallerInterface, UTAreaQuotaEditCallerInterface, UTBranchQuotaEditCallerInterface,
		UTProductEditCashAccountInterface, UTProductAddCashAccountInterface {

	private static final long serialVersionUID = -2829882208618839971L;

	private static final Logger logger = LogManager.getLogger(UTProductResubmitComposer.class);

	// Root window of this page. Its parent is cast to AbstractMainWindowRejected in
	// doAfterCompose, so the page only works when opened inside such a window. It is also the
	// target of every navigateTo and of the cash account search helpers.
	private Window winUTProductResubmit;

	// Enclosing rejected-list window. doAfterCompose registers winUTProductResubmit with it, and
	// onClick$btnBack returns to its rejected list window.
	private AbstractMainWindowRejected parent;

	// The index fields are running row counters. Each row renderer pre-increments its own counter,
	// shows the result as the row number and stores it in a hidden label. An edit link later turns
	// that label into a 0-based list position. Every method that calls setModel resets the counter
	// to 0 first, so a full re-render numbers rows from 1 again. For example, with three cut-offs
	// the rows show 1, 2 and 3, and editing the third one passes index 2 to the popup.
	private int indexCutOff;

	private int indexDis;

	private int indexRegionQuota;

	private int indexAreaQuota;

	private int indexBranchQuota;

	// Counter for the branch grid. The renderer appends it to the Hbox as a fourth, hidden label
	// after the code label, and getArg reads only the first three Hbox labels.
	private int indexBranch;

	// Public reference to this composer, assigned in doAfterCompose.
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
	// getCustomerSegment replaces this with a new Checkbox for every segment, so afterwards it
	// points only at the last box built. All reads of the segment choices walk the children of
	// hbCustomerSegment instead.
	private Checkbox chkCustomerSegment = new Checkbox();

	private Div divCashAccount;
	private Grid gridCashAccount;
	private Div divSettlement;

	// Application type read from a system parameter by initAppType. It stays null if that lookup
	// or the parse fails. setSettlementPricing checks it for null; doValidate calls shortValue()
	// on it to decide between the custodian cash-account rule and the selling-agent
	// settlement-account rule.
	private Short appType;

	private Label errCashAccountEmpty;
	private Label errOneCashAccountMustSameCustody;

	// Position counter for cash account rows. Each rendered row captures the current value as its
	// own index and then increments it. doAfterEditCashAccount sets it to the edited position just
	// before that single row is re-rendered.
	private int indexSetTable;

	// Replaced in initCashAccount by a model over the caller's "cashAccountList" argument. Add,
	// edit and delete work on this instance, and getArg hands it back under the same key.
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

	private Label errOfferingPeriodEmpty;
	private Label errMinSubsAmtEmpty;
	private Label errMaxSubsAmtEmpty;
	private Label errMinInvestorEmpty;
	private Label errMaxInvestorEmpty;
	private Label errInitialNAVEmpty;
	private Label errPricingTypeEmpty;
	private Label errTaxRateEmpty;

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
	// Backing list for the fee structure grid. It is created in doAfterCompose only when the
	// product has a non-null fee structure list. The add popup, the edit popup and the delete link
	// all receive or change this same instance.
	private ListModelList modelListFeeStructure;

	// Row counter for the fee structure grid. Unlike the other renderers, it is incremented only
	// when the hidden index label is created, not shown as a visible row number.
	private int indexFeeStructure;

	private Grid gridBranch;
	private ListModelList modelListBranch;

	private Label errEmptyFeeStructure;
	private Label errFeeStructureAlreadyUsed;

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

	// Level-0 (nation) quota. Its subscription amount, redemption amount and redemption unit
	// mirror dcbQuotaAmount and dcbQuotaUnit. Its curr fields hold the totals already handed to
	// region quotas. The region popups receive it, and doValidate rejects nation limits below
	// those totals.
	private ProductQuota nationQuota;
	// Deep copy of a region, area or branch quota, taken when its edit link is clicked. The
	// matching doAfterEdit method subtracts these pre-edit values from the parent totals before
	// adding the edited ones. An edit callback therefore has to follow an edit-link click.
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

	// The same patterns format the hidden grid labels and are later used to parse them back in
	// getArg. The rendering and parsing formats must therefore stay identical, or the parse fails.
	// SimpleDateFormat instances are shared mutable state; here they are used only on this
	// composer's event thread.
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
	private SimpleDateFormat time = new SimpleDateFormat(FormatterUtil.getTimeFormat());

	// Key under which the AVM application data arrives in the composer arguments. doAfterCompose,
	// doValidate and getArg use the same literal text.
	private static final String AVM_DATA = "AVMData";

	// Untuk Edit Fee Structure
	List<FeeStructure> feeStructureTemp = new ArrayList<>();

	private Div divBranch;
	private Div divFeeSturcture;

	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";

	private static final String DECIMAL_PERCENT_FORMAT_PROPERTIES = "format.decimal.percent";
	private static final String NOMINAL_SEPARATOR_PROPERTIES = "format.decimal.int";

	// Amount format taken from the "format.decimal.nom" resource. It produces the display labels
	// for money and unit values in getArg and in the quota grids. DecimalFormat.format rejects
	// null, so every value passed to it must be set.
	private static final NumberFormat nominal = new DecimalFormat(ResourceHelper.getUtResource(NOMINAL_FORMAT_PROPERTIES));
	// Integer format with separators, used for investor counts, yearly transaction counts and
	// quota redemption units.
	private static final NumberFormat nominalSeparator = new DecimalFormat(
			ResourceHelper.getUtResource(NOMINAL_SEPARATOR_PROPERTIES));

	// Upper bound handed to isInvalidMaxNumber for amount and unit fields: twenty integer digits
	// and ten fraction digits.
	private static final BigDecimal MAX_AMOUNT_UNIT = new BigDecimal("99999999999999999999.9999999999");
	// Value that the three "set maximum" buttons put into the yearly transaction count boxes, read
	// from the UT resource bundle when the class loads.
	private static final BigDecimal MAX_AMOUNT_YEARLY = new BigDecimal(ResourceHelper.getUtResource("product.setup.max.yearly"));
	private static final BigDecimal MAX_NAV = new BigDecimal("99999999999999999999.9999999999");
	// Five-digit ceiling used for investor counts and for the three yearly transaction counts. It
	// matches the maxlength of 5 those boxes get while their value is below 1000.
	private static final BigDecimal MAX_INVESTOR = new BigDecimal("99999");

	// load id product
	private Product product = null;

	// Compared with the current cmbDividendReinvest index in onClick$rgrDevidendReinvested. As an
	// int field it starts at 0.
	private int dividendReinvestSelected;
	
	// Runs after ZK has wired the components. It links this window to its parent, reads the
	// application type, then, only when AVMData is present, deserializes the product and fills the
	// form from it. Every loader reads product, so deserialization must come before them.
	// setSettlementPricing needs appType and therefore runs near the end. A DraritorException from
	// getInvestmentManager or productQuotaList leaves the rest of the setup undone.
	@Override
  public void doAfterCompose(Component comp) throws Exception {
	  super.doAfterCompose(comp);
	  // The cast throws ClassCastException if the page is opened under a window of another type.
	  parent = (AbstractMainWindowRejected) winUTProductResubmit.getParent();
	  parent.setWinResubmit(winUTProductResubmit);
	  mainWin = this;
	  
	  // Done before anything else because setSettlementPricing and doValidate both depend on
	  // appType. Without AVMData nothing else below runs and the form stays empty.
	  initAppType();
	  
	  // When this argument is missing, the method ends with empty lists, no grid models and no
	  // product.
	  AVMApplicationData data = (AVMApplicationData) arg.get("AVMData");
	  
	  if (data != null) {
		  // product becomes the only source of stored values for all the loaders and selections
		  // that follow.
		  product = (Product) Serialization.deserializedObject(data.getSerializedData());
		  
		  // Most loaders append Listitems to their listbox and select the one whose value equals
		  // the matching product field. On a DraritorException they open a notification page and
		  // continue with an empty list. getDividendReinvest selects nothing; the dividend choice
		  // is set by position after all loaders have run.
		  getCurrencies();
		  getCustodian();
		  getProductCategory();
		  getUtCategory();
		  getSettlementPeriode(); 
		  getDividendReinvest();
		  getPricingRounding();
		  getAmountDecimal();
		  getUnitDecimal();
		  getPricingDecimal();
		  getAmountRounding();
		  getUnitRounding();
		  getPricingType();
		  // Unlike the loaders around it, an engine failure here propagates out of doAfterCompose,
		  // because the method declares DraritorException and does not catch it.
		  getInvestmentManager();
		  getHasHeader();
		  getProductTypes();
		  getInstitutionFlag();
		  getDelimiters();
		  getCustomerSegment();
		  getRiskProfile();
		  // listScheduleSetup splits the product's cut-offs into the two schedule grids.
		  // productQuotaList sorts quotas by level and copies the current nation quota box values
		  // into nationQuota.
		  listScheduleSetup();
		  productQuotaList();
	  
	  		// The fixed positions 1, 2 and 3 are relative to the whole item list, to which
	  		// getDividendReinvest appends its options. Reinvest maps to 2, cash to 1 and optional
	  		// to 3. An unknown code leaves the listbox without a selection.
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
	  		
	  		// In every yes/no radio group on this page, position 0 means yes and position 1 means
	  		// no. A "no" tax choice also disables the rate box, matching what
	  		// onClick$rgrTaxApplied does.
	  		if (product.getTaxApplied().shortValue() == BooleanStatus.Yes.getCode()) {
	  			rgrTaxApplied.setSelectedIndex(0);
	  		} else {
	  			rgrTaxApplied.setSelectedIndex(1);
	  			txtTaxRate.setDisabled(true);
	  		}
	  		
	  		if (product.getStandingInstruction().shortValue() == BooleanStatus.Yes.getCode()) {
	  			rgrStandingInstruction.setSelectedIndex(0);
	  		} else {
	  			rgrStandingInstruction.setSelectedIndex(1);
	  		}
	  		
	  		if (product.getActiveStatus().shortValue() == BooleanStatus.Yes.getCode()) {
	  			rgrActive.setSelectedIndex(0);
	  		} else {
	  			rgrActive.setSelectedIndex(1);
	  		}
	  		
	  		if (product.getCbestInterfaceFlag().shortValue() == BooleanStatus.Yes.getCode()) {
	  			rgrCbestInterface.setSelectedIndex(0);
	  		} else {
	  			rgrCbestInterface.setSelectedIndex(1);
	  		}
	  		
	  		// DSC is the only flag here that may be null. In that case the group stays unselected,
	  		// which getArg handles by putting empty strings.
	  		if (product.getDsc() != null) {
		  		if (product.getDsc().shortValue() == BooleanStatus.Yes.getCode()) {
		  			rgrDSC.setSelectedIndex(0);
		  		} else {
		  			rgrDSC.setSelectedIndex(1);
		  		}
	  		}
	  		
	  		if (product.getTradingNAVFlag().shortValue() == BooleanStatus.Yes.getCode()) {
	  			rgrTradingNAV.setSelectedIndex(0);
	  		} else {
	  			rgrTradingNAV.setSelectedIndex(1);
	  		}
	  		
	  		// Without an offering period the quota management tab is disabled, the same as when
	  		// the user picks "no" in onClick$rgrOfferingPeriod.
	  		if (product.getOfferPeriodFlag().shortValue() == BooleanStatus.Yes.getCode()) {
	  			rgrOfferingPeriod.setSelectedIndex(0);
	  		} else {
	  			rgrOfferingPeriod.setSelectedIndex(1);
	  			tabQuotaManagement.setDisabled(true);
	  		}
	  		
	  		// The max retry box is enabled only when retrying is on. Its stored value is restored
	  		// whenever present, even if the box is disabled.
	  		if (product.getRetryFlag().shortValue() == BooleanStatus.Yes.getCode()) {
	  			rgrRetryFlag.setSelectedIndex(0);
	  			dcbMaxRetry.setDisabled(false);
	  		} else {
	  			rgrRetryFlag.setSelectedIndex(1);
	  			dcbMaxRetry.setDisabled(true);
	  		}
	  		
	  		if (product.getMaxRetry() != null) {
	  			dcbMaxRetry.setValue(product.getMaxRetry());
	  		}
	  		
	  		// Builds the cooling-off price radios and sets the cooling period and refund flags.
	  		setCoolingOff();
	  		
	  		// Must follow the offering period selection above, because it reads
	  		// rgrOfferingPeriod's selected index.
	  		setOfferingDateComponent();
	  		
	  		// Stored flag 0 selects the first classification radio and any other value selects the
	  		// second. The onshore flag below follows the same rule.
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
		  	
		  	// The branch list counts as empty either when it has no elements or when its first
		  	// element has no branch id. In both cases the grid starts with a fresh, empty model.
		  	if (product.getDistributionBranches().size() != 0) {
		  		if (product.getDistributionBranches().get(0).getBranchId() != null) {
		  			modelListBranch = new ListModelList(product.getDistributionBranches());
		  		} else {
		  			modelListBranch = new ListModelList();
		  		}
		  	} else {
		  		modelListBranch = new ListModelList();
		  	}
			
			// The model is set before the renderer, and the renderer then draws every row through
			// createGridBranchRowRenderer.
			gridBranch.setModel(modelListBranch);
			gridBranch.setRowRenderer(createGridBranchRowRenderer());
			
			// When the product has no fee structure list, modelListFeeStructure stays null and the
			// grid keeps whatever model the page gave it.
			if (product.getFeeStructures() != null) {
				modelListFeeStructure = new ListModelList(product.getFeeStructures());
				gridFeeStructure.setModel(modelListFeeStructure);
				gridFeeStructure.setRowRenderer(createGridFeeStructureRowRenderer());
			
				gridFeeStructure.setModel(modelListFeeStructure);
				gridFeeStructure.setRowRenderer(createGridFeeStructureRowRenderer());
			}
			
			// Display formats come from the UT resource bundle: "nom" for amounts, "percent" for
			// percentages and "int" for whole counts.
			dcbEmployeeMinimumSubscriptionAmount.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
			dcbRedemptionMaxLimitPercentage.setFormat(ResourceHelper.getUtResource("format.decimal.percent"));
			dcbQuotaAmount.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
			dcbFixedNavValue.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
			dcbQuotaUnit.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
			txtTaxRate.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
			dcbInitialNAV.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
			
			// Counts of 1000 or more get the integer format with grouping and a maxlength of 6,
			// leaving room for one separator. For example, 12345 shown as "12,345" is six
			// characters. Smaller counts keep maxlength 5. getValue() must already be non-null
			// here. onChange$dcbMaximumInvestor repeats this rule on later edits.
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
			dcbMaximumSwitchingAmount.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
			
			// The three yearly count boxes follow the same 1000 threshold as the maximum investor
			// box. Their change handlers reapply it when the user edits them.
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
			dcbMinimumSwitchingAmount.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
			dcbMinimumBalanceAfterRedemptionUnit.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
			dcbMinimumBalanceAfterSwitchingUnit.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
			
			// Shows the cash-account section for custodians and the settlement section for selling
			// agents.
			setSettlementPricing();
			
			// Runs last, after the sections are visible, so the cash account grid has its model
			// and renderer.
			initCashAccount();
		}
  }
	
	// Wraps the caller's "cashAccountList" argument in a new model for the cash account grid.
	// getArg puts this same model back under the same key, so the accounts survive the trip to the
	// confirmation page and back.
	private void initCashAccount() {
    	cashAccountModelList = new ListModelList((List)arg.get("cashAccountList"));
    	gridCashAccount.setModel(cashAccountModelList);
    	gridCashAccount.setRowRenderer(createGridCashAccountRowRenderer());
    }
	
	// Fills the currency listbox with code as value and name as label. The item whose code equals
	// the product's currency is selected. An engine failure shows the common notify page and
	// leaves the list empty.
	private void getCurrencies() {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");

		List<Currency> currencies = new ArrayList<Currency>();

		try {
			currencies = refEngine.getCurrencies();
		} catch (DraritorException e) {
			// Loaders share the same error pattern: a title from "msg.common.systemerror" and a
			// message looked up from the exception code. The notify page is opened from this
			// window.
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode()));
			navigateTo(ResourceHelper.getUtResource("zul.commonNotify"),
					argError, winUTProductResubmit);
		}

		for (Currency currency : currencies) {
			Listitem listitem = new Listitem();
			listitem.setValue(currency.getCurrencyCode());
			listitem.setLabel(currency.getCurrencyName());
			listitem.setParent(cmbCurrency);
			
			// Compares currency codes with equals, so only an exact, case-sensitive match is
			// selected.
			if (currency.getCurrencyCode().equals(product.getCurrency())) {
				listitem.setSelected(true);
			}
		}
	}
	
	// Lists only product types of the unit trust security type. The product's type is matched by
	// id. On failure it opens the "zul.Notify" page rather than "zul.commonNotify".
	private void getProductTypes() {		
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");		
		List<ProductType> productTypes = new ArrayList<ProductType>();

		try {
			productTypes = refEngine.getProductTypesBySecurityType(SecurityType.UNIT_TRUST);
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode()));
			navigateTo(ResourceHelper.getUtResource("zul.Notify"),
					argError, winUTProductResubmit);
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

	// Fills the custody bank listbox from the custodian list, with custody id as value and full
	// name as label. The product's custodyId is preselected.
	private void getCustodian() {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");

		List<Custodian> custodians = new ArrayList<Custodian>();

		try {
			custodians = refEngine.getCustodians();
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode()));
			navigateTo(ResourceHelper.getUtResource("zul.commonNotify"),
					argError, winUTProductResubmit);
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
	 * Unlike the other loaders, a DraritorException here is not turned into a notification. It
	 * propagates out of doAfterCompose and stops the remaining setup.
	 */
	private void getInvestmentManager() throws DraritorException {
		// The investment managers come from the UT product engine bean. Each item's value is the
		// manager id and its label the full name, and the one equal to the product's invManagerId
		// is selected.
		ProductEngine productEngine = (ProductEngine) ContextHelper.getApplicationContext().getBean("utProductEngine");
		List<InvestmentManager> investmentManagers = productEngine.searchInvestmentManager();
		
		for (InvestmentManager investmentManager : investmentManagers) {
			Listitem listitem = new Listitem();
			listitem.setValue(investmentManager.getInvManagerId());
			listitem.setLabel(investmentManager.getFullName());
			listitem.setParent(cmbInvestmentManager);
			
			if (investmentManager.getInvManagerId().equals(product.getInvManagerId())) {
				listitem.setSelected(true);
			}
		}
	}
	
	// Product categories are lookup details of PRODUCT_CATEGORY. The value is the detail id and
	// the label is its lookup value.
	private void getProductCategory() {
		List<LookupDetail> lookupDetails = new ArrayList<LookupDetail>();
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		try {
			lookupDetails = refEngine.getLookupByCategory(LookupCategory.PRODUCT_CATEGORY);
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode()));
			navigateTo(ResourceHelper.getUtResource("zul.commonNotify"),
					argError, winUTProductResubmit);
		}
		
		for (LookupDetail lookupDetail : lookupDetails) {
			Listitem listitem = new Listitem();
			listitem.setValue(lookupDetail.getLookupDtlId());
			listitem.setLabel(lookupDetail.getLookupValue());
			listitem.setParent(cmbProductCategory);
			if (lookupDetail.getLookupDtlId().equals(product.getProductCategory())) {
				listitem.setSelected(true);
			}
		}
	}

	/*
	 * to fill dropdown utcategory
	 */
	private void getUtCategory() {

		// Call function from reference data
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(
				"ReferenceLookupEngine");
		// Unit trust categories work like product categories, but the id is matched against the
		// product's category field.
		List<LookupDetail> lookupDetails = new ArrayList<LookupDetail>();
		try {
			lookupDetails = refEngine.getLookupByCategory(LookupCategory.UNIT_TRUST_CATEGORY);
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));
			navigateTo(ResourceHelper.getUtResource("zul.commonNotify"), argError, winUTProductResubmit);
		}
		for (LookupDetail lookupDetail : lookupDetails) {
			Listitem listitem = new Listitem();
			listitem.setValue(lookupDetail.getLookupDtlId());
			listitem.setLabel(lookupDetail.getLookupValue());
			listitem.setParent(cmbUnitTrustCategory);
			if (lookupDetail.getLookupDtlId().equals(product.getCategory())) {
				listitem.setSelected(true);
			}
		}
	}

	/*
	 * to fill dropdown riskProfile
	 */
	private void getRiskProfile() {

		// Risk profiles are scores of the RISK_PROFILE questionnaire category, as returned by the
		// engine. The product's riskProfileId selects the matching score.
		List<Score> scores = new ArrayList<Score>();
		// Call function from reference data
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(
				"ReferenceLookupEngine");
		try {
			scores = refEngine.getScoreByRiskCategoryAndEffectiveDate(QuestionnaireCategory.RISK_PROFILE.getCode());
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));
			navigateTo(ResourceHelper.getUtResource("zul.Notify"), argError, winUTProductResubmit);
		}
		for (Score score : scores) {
			Listitem listitem = new Listitem();
			listitem.setValue(score.getScoreId());
			listitem.setLabel(score.getScoreName());
			listitem.setParent(cmbRiskProfile);
			if (score.getScoreId().equals(product.getRiskProfileId())) {
				listitem.setSelected(true);
			}
		}
	}

	// Builds settlement choices from T+0 up to the MAX_SETTLEMENT_PERIOD parameter, inclusive. For
	// example, a parameter of 3 gives four items, T+0 to T+3, with values "0" to "3". If the
	// parameter cannot be loaded, the list stays empty.
	private void getSettlementPeriode() {
		SysParam sysParam = null;
		// Call function from reference data
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(
				"ReferenceLookupEngine");

		try {
			sysParam = refEngine.getSysParamById(SysParamId.MAX_SETTLEMENT_PERIOD);
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));
			navigateTo(ResourceHelper.getUtResource("zul.commonNotify"), argError, winUTProductResubmit);
		}

		if (sysParam != null) {
			// parseInt throws NumberFormatException if the parameter value is not a whole number.
			// That exception is not caught here.
			for (int i = 0; i <= Integer.parseInt(sysParam.getParamValue()); i++) {
				Listitem listitem = new Listitem();
				listitem.setValue(i + "");
				listitem.setLabel("T+" + i);
				listitem.setParent(cmbSettlementPeriod);
				// The product's settlement period is unboxed on every pass, so it must be set.
				if (i == product.getSettlementPeriod().intValue()) {
					listitem.setSelected(true);
				}
			}
		}
	}

	// Adds one item per DividendOption constant, in enum order, with the option's text as label
	// and its code as value. No item is selected here; doAfterCompose does that by position.
	private void getDividendReinvest() {
		for (DividendOption option : DividendOption.values()) {
			Listitem dividendOpt = new Listitem(option.getValue(), option.getCode());
			dividendOpt.setParent(cmbDividendReinvest);
		}
	}

	// Offers the three rounding modes in a fixed order: up, down, half. The item whose code equals
	// the product's pricing rounding is selected. The unit and amount rounding loaders below do
	// the same against their own product fields.
	private void getPricingRounding() throws DraritorException {
		List<Rounding> list = new ArrayList<Rounding>();
		list.add(Rounding.ROUNDING_UP);
		list.add(Rounding.ROUNDING_DOWN);
		list.add(Rounding.ROUNDING_HALF);

		for (Rounding r : list) {
			Listitem listitem = new Listitem();
			listitem.setValue(r.getCode());
			listitem.setLabel(r.getValue());
			listitem.setParent(cmbPricingRounding);

			if (r.getCode() == product.getPricingRounding().shortValue()) {
				listitem.setSelected(true);
			}
		}
	}

	// Same fixed list as pricing rounding, matched against the product's unit rounding.
	private void getUnitRounding() throws DraritorException {
		List<Rounding> list = new ArrayList<Rounding>();
		list.add(Rounding.ROUNDING_UP);
		list.add(Rounding.ROUNDING_DOWN);
		list.add(Rounding.ROUNDING_HALF);

		for (Rounding r : list) {
			Listitem listitem = new Listitem();
			listitem.setValue(r.getCode());
			listitem.setLabel(r.getValue());
			listitem.setParent(cmbUnitsRounding);

			if (r.getCode() == product.getUnitRounding().shortValue()) {
				listitem.setSelected(true);
			}
		}
	}

	// Same fixed list again, matched against the product's amount rounding.
	private void getAmountRounding() throws DraritorException {
		List<Rounding> list = new ArrayList<Rounding>();
		list.add(Rounding.ROUNDING_UP);
		list.add(Rounding.ROUNDING_DOWN);
		list.add(Rounding.ROUNDING_HALF);

		for (Rounding r : list) {
			Listitem listitem = new Listitem();
			listitem.setValue(r.getCode());
			listitem.setLabel(r.getValue());
			listitem.setParent(cmbAmountRounding);

			if (r.getCode() == product.getAmountRounding().shortValue()) {
				listitem.setSelected(true);
			}
		}
	}

	// Offers 0 to MAX_DECIMAL_DIGIT decimal places, inclusive. For example, a parameter of 4 gives
	// five items, 0 to 4. The loop variable is a Short, so each item's value is a Short, and the
	// product field is compared with equals on that Short. A lookup failure is only printed, and
	// the listbox is left with whatever was added before it.
	private void getAmountDecimal() throws DraritorException {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(
				"ReferenceLookupEngine");
		SysParam sysParam = null;
		try {
			sysParam = refEngine.getSysParamById(SysParamId.MAX_DECIMAL_DIGIT);

			// The parameter is parsed once per loop test, because new Integer(...) sits inside the
			// condition.
			for (Short i = 0; i <= new Integer(sysParam.getParamValue()); i++) {
				Listitem listitem = new Listitem();
				listitem.setValue(i);
				listitem.setLabel(i.toString());
				listitem.setParent(cmbAmountDecimal);
				if (product.getAmountDecimal().equals(i)) {
					listitem.setSelected(true);
				}
			}

		} catch (DraritorException e) {
			// Unlike the lookup loaders, no notification is shown here; the stack trace is printed
			// and the form continues.
			e.printStackTrace();
		}
	}

	// Same range and matching as the amount decimals, filling the unit decimals listbox from the
	// product's unit decimal.
	private void getUnitDecimal() throws DraritorException {
		SysParam sysParam = null;
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(
				"ReferenceLookupEngine");
		try {
			sysParam = refEngine.getSysParamById(SysParamId.MAX_DECIMAL_DIGIT);

			for (Short i = 0; i <= new Integer(sysParam.getParamValue()); i++) {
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

	// Same range and matching again, for the pricing decimals and the product's pricing decimal.
	private void getPricingDecimal() throws DraritorException {
		SysParam sysParam = null;
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(
				"ReferenceLookupEngine");
		try {
			sysParam = refEngine.getSysParamById(SysParamId.MAX_DECIMAL_DIGIT);

			for (Short i = 0; i <= new Integer(sysParam.getParamValue()); i++) {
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

	// Offers single, dual and fixed NAV in that order and selects the product's pricing type by
	// code. It then shows or hides the fixed NAV input the same way onSelect$cmbPricingType does.
	private void getPricingType() {
		List<PricingType> list = new ArrayList<PricingType>();
		list.add(PricingType.SINGLE_NAV);
		list.add(PricingType.DUAL_NAV);
		list.add(PricingType.FIX_NAV);

		for (PricingType p : list) {
			Listitem listitem = new Listitem();
			listitem.setValue(p.getCode());
			listitem.setLabel(p.getValue());
			listitem.setParent(cmbPricingType);

			if (p.getCode() == product.getPricingType().shortValue()) {
				listitem.setSelected(true);
			}
		}
		String pricingType = "";
		// The > 0 test skips position 0. When the item at position 0 is selected, the fixed NAV
		// box and its asterisk keep their page state.
		if (cmbPricingType.getSelectedIndex() > 0) {
			pricingType = cmbPricingType.getSelectedItemApi().getLabel();
			if (pricingType.equalsIgnoreCase(PricingType.FIX_NAV.getValue())) {
				fixedNAVValueAsterix.setVisible(true);
				dcbFixedNavValue.setDisabled(false);
			} else {
				fixedNAVValueAsterix.setVisible(false);
				dcbFixedNavValue.setDisabled(true);
				dcbFixedNavValue.setValue(BigDecimal.ZERO);
			}
		}
	}

	// Header choices are yes then no, labelled with the enum's toString and valued by code. The
	// product's fsHeaderFlag picks the selected one.
	private void getHasHeader() {
		List<BooleanStatus> list = new ArrayList<BooleanStatus>();
		list.add(BooleanStatus.Yes);
		list.add(BooleanStatus.No);

		for (BooleanStatus b : list) {
			Listitem listitem = new Listitem();
			listitem.setValue(b.getCode());
			listitem.setLabel(b.toString());
			listitem.setParent(cmbHasHeader);

			if (b.getCode() == product.getFsHeaderFlag().shortValue()) {
				listitem.setSelected(true);
			}
		}
	}

	/*
	 * to fill dropdown delimiter
	 */
	private void getDelimiters() {

		// Call function from reference data
		List<LookupDetail> lookupDetails = new ArrayList<LookupDetail>();
		// Delimiter choices are TEMPLATE_DELIMITER lookup details. The item whose id equals the
		// product's fsDelimiter is selected.
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(
				"ReferenceLookupEngine");
		try {
			lookupDetails = refEngine.getLookupByCategory(LookupCategory.TEMPLATE_DELIMITER);
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));
			navigateTo(ResourceHelper.getUtResource("zul.commonNotify"), argError, winUTProductResubmit);
		}
		for (LookupDetail lookupDetail : lookupDetails) {
			Listitem listitem = new Listitem();
			listitem.setValue(lookupDetail.getLookupDtlId());
			listitem.setLabel(lookupDetail.getLookupValue());
			listitem.setParent(cmbDelimiter);
			if (lookupDetail.getLookupDtlId().equals(product.getFsDelimiter())) {
				listitem.setSelected(true);
			}
		}
	}

	/*
	 * to fill dropdown institution flag
	 */
	private void getInstitutionFlag() {

		// Call function from reference data
		List<LookupDetail> lookupDetails = new ArrayList<LookupDetail>();
		// Institution choices are UT_TEMPLATE_INSTITUTION lookup details, matched against the
		// product's fsInstitution.
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(
				"ReferenceLookupEngine");
		try {
			lookupDetails = refEngine.getLookupByCategory(LookupCategory.UT_TEMPLATE_INSTITUTION);
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));
			navigateTo(ResourceHelper.getUtResource("zul.commonNotify"), argError, winUTProductResubmit);
		}
		for (LookupDetail lookupDetail : lookupDetails) {
			Listitem listitem = new Listitem();
			listitem.setValue(lookupDetail.getLookupDtlId());
			listitem.setLabel(lookupDetail.getLookupValue());
			listitem.setParent(cmbInstitutionFlag);
			if (lookupDetail.getLookupDtlId().equals(product.getFsInstitution())) {
				listitem.setSelected(true);
			}
		}
	}

	/*
	 * to fill customer segment check boxes, checking those stored on the product
	 */
	private void getCustomerSegment() {

		// Unlike the other lookups, lookupDetails starts as null and the loop sits inside the try,
		// so a failure skips building any checkbox.
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(
				"ReferenceLookupEngine");
		List<LookupDetail> lookupDetails = null;
		try {
			lookupDetails = refEngine.getLookupByCategory(LookupCategory.CUSTOMER_SEGMENT);
			List<LookupDetail> custSegmentDb = product.getCustomerSegments();

			for (LookupDetail lookupDetail : lookupDetails) {
				chkCustomerSegment = new Checkbox();
				// The detail id is stored as text so getArg can turn it back into a UUID with
				// UUID.fromString.
				chkCustomerSegment.setValue(lookupDetail.getLookupDtlId().toString());
				chkCustomerSegment.setLabel(lookupDetail.getLookupValue());
				chkCustomerSegment.setParent(hbCustomerSegment);
				// Each segment is compared against every stored segment, so the cost is segments
				// times stored segments. A box is checked when any stored id matches.
				for (LookupDetail lookupDb : custSegmentDb) {
					if (lookupDb.getLookupDtlId().equals(lookupDetail.getLookupDtlId())) {
						chkCustomerSegment.setChecked(true);
					}
				}
			}
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));
			navigateTo(ResourceHelper.getUtResource("zul.Notify"), argError, winUTProductResubmit);
		}

	}
    
    // Collects the form's values and display labels, including the grid rows, into one argument map.
    @SuppressWarnings("unused")
    public Map<String, Object> getArg() {
    	// The map carries both raw values and display labels under separate keys, and the
    	// confirmation page is opened with it. Keys for optional dates are simply absent when the
    	// box is empty.
    	Map<String, Object> args = new HashMap<String, Object>();
    	args.put("productCode", txtProductCode.getValue());
    	args.put("productName", txtProductName.getValue());
    	String productTypeLabel = "";
        String productTypeValue = "";
        // Each listbox and radio group is read only when something is selected (index not -1);
        // otherwise its label and value stay as empty strings. Listbox values are turned into text
        // with toString.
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
        // Radio groups are read through getItemAtIndexApi and give their value as stored on the
        // Radio.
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
        
        // Rebuilds the customer segments from the checked boxes, turning each box value back into
        // a UUID. The label joins the checked labels, each followed by ", ". For example, two
        // checked boxes "A" and "B" give "A, B, ".
        StringBuilder customerSegmentLabel = new StringBuilder();
		// Every child of hbCustomerSegment is treated as a Checkbox, so nothing else may be placed
		// in that container.
		List<Checkbox> checkboxs = hbCustomerSegment.getChildren();
		List<LookupDetail> lookupDetails = new ArrayList<LookupDetail>();
		LookupDetail lookupDetail = null;
		for(Checkbox chk : checkboxs){
			if(chk.isChecked() == true) {
				lookupDetail = new LookupDetail();
				lookupDetail.setLookupDtlId(UUID.fromString(chk.getValue()));
				lookupDetails.add(lookupDetail);
				
				customerSegmentLabel.append(chk.getLabel()+", ");
			}	
			// The label is written inside the loop. If hbCustomerSegment has no children, the
			// "customerSegmentLabel" key is never put.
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
       
        // Dates go in twice: as text formatted with sdf for display, and as a date-only value from
        // DateUtil for saving.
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
		// The CBEST and trading NAV groups are read without checking for index -1, unlike the
		// groups above and DSC. A selection in each of these two is expected before this runs.
		args.put("cbestLabel", this.rgrCbestInterface.getItemAtIndexApi(this.rgrCbestInterface.getSelectedIndex()).getLabel());
		args.put("cbestValue",this.rgrCbestInterface.getItemAtIndexApi(this.rgrCbestInterface.getSelectedIndex()).getValue());
		
		String dscProductLabel = "";
		String dscProductValue = "";
		if(this.rgrDSC.getSelectedIndex() != -1) {
			dscProductLabel = this.rgrDSC.getItemAtIndexApi(this.rgrDSC.getSelectedIndex()).getLabel();
			dscProductValue = this.rgrDSC.getItemAtIndexApi(this.rgrDSC.getSelectedIndex()).getValue();
		}
		args.put("dscProductLabel", dscProductLabel);
		args.put("dscProductValue", dscProductValue);
		args.put("tradingNAVLabel", this.rgrTradingNAV.getItemAtIndexApi(this.rgrTradingNAV.getSelectedIndex()).getLabel());
		args.put("tradingNAVValue",this.rgrTradingNAV.getItemAtIndexApi(this.rgrTradingNAV.getSelectedIndex()).getValue());
		
		// Passes the rejection details and the original AVMData through unchanged, so the
		// confirmation page has the same context this page received.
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
    	
    	// The offering period dates follow the same label and value pattern as the launch date,
    	// with each key absent when its box is empty.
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
    	
    	if(dcbEmployeeMinimumSubscriptionAmount.getValue() != null) {
	    	args.put("minimumEmployeeSubscriptionAmountLabel", nominal.format(dcbEmployeeMinimumSubscriptionAmount.getValue()));
    	}
    	// DecimalFormat.format rejects null. These labels therefore rely on onClick$btnSubmit
    	// calling getArg only after doValidate has required all of these boxes to be filled.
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
    	
    	// Raw values go in alongside the formatted labels, so the confirmation page can show one
    	// and save the other.
    	args.put("minimumInvestor",dcbMinimumInvestor.getValue());
		args.put("maximumInvestor", dcbMaximumInvestor.getValue());
		
		args.put("initialNAV",dcbInitialNAV.getValue());
		
		args.put("minimumBalanceAfterRedemptionUnit",dcbMinimumBalanceAfterRedemptionUnit.getValue());
		args.put("minimumBalanceAfterSwitchingUnit",dcbMinimumBalanceAfterSwitchingUnit.getValue());
		
		
		// Investor counts use the integer format with separators rather than the amount format.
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
    	
    	// Each daily AUM checkbox adds three things when checked: its label, the yes code and a
    	// true flag under a short key. When unchecked it adds only the no code and a false flag.
    	// For example, checked subscription puts its label, Yes and checkAumSubs=true.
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
    	
    	// The allowed transaction checkboxes use the same three-key pattern as the daily AUM
    	// components.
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
    	
    	String retryFlagLabel = "";
    	String retryFlagValue = "";
    	
    	if(rgrRetryFlag.getSelectedIndex() != -1) {
    		retryFlagLabel = this.rgrRetryFlag.getItemAtIndexApi(this.rgrRetryFlag.getSelectedIndex()).getLabel();
    		retryFlagValue = this.rgrRetryFlag.getItemAtIndexApi(this.rgrRetryFlag.getSelectedIndex()).getValue();
		}
    	
    	BigDecimal maxRetryValue;
    	
    	// The "-1" radio value marks the yes choice. maxRetry is the box value only when retrying
    	// is on and the box is filled; otherwise it is zero. For example, retrying off with 5 in
    	// the box still gives 0.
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
		
		// Position 0 is read as initial price. Any other position, including no selection, is read
		// as market price, in which case the label comes from the market price key.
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
		
		// The rounding and decimal listboxes all follow the same pattern: the shown label goes
		// under one key and the value, as text, under a second key.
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
	    
	    // The cut-off time goes in as the raw Date and as text formatted with the time pattern.
	    // Both keys are absent when the box is empty.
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
	    
	    // The texts of the four schedule-setup error labels are passed on as they are.
	    args.put("errDelimiterEmpty",errDelimiterEmpty.getValue());
	    args.put("errInstitutionFlagEmpty",errInstitutionFlagEmpty.getValue());
	    args.put("errHasHeaderEmpty",errHasHeaderEmpty.getValue());
	    args.put("errExtensionEmpty",errExtensionEmpty.getValue());
		
		 // Branch rows are rebuilt from the grid rather than from modelListBranch. The Hbox in
		 // cell 0 supplies id, class and code, and cell 1 supplies the name. Every row must carry
		 // an id and a class: UUID.fromString throws on an empty label.
		 if(this.gridBranch.getRows()!= null){
		    	List<Row> rows = gridBranch.getRows().getChildren();
		    	List<DistributionBranch> list = new ArrayList<DistributionBranch>();
		    	DistributionBranch distributionBranch = null;
		    	int i = 1;
				for(Row row : rows){
					distributionBranch = new DistributionBranch();
					
					// The positions read here follow the layout built by
					// createGridBranchRowRenderer.
					Hbox hbox = (Hbox)row.getChildren().get(0);
					
					Label lblBranchId = (Label)hbox.getChildren().get(0);
					Label lblBranchClass = (Label)hbox.getChildren().get(1);
					Label lblBranchCode = (Label)hbox.getChildren().get(2);
					Label lblBranchName = (Label)row.getChildren().get(1);
					
					distributionBranch.setBranchId(UUID.fromString(lblBranchId.getValue()));
					distributionBranch.setBranchClass(UUID.fromString(lblBranchClass.getValue()));
					distributionBranch.setBranchCode(lblBranchCode.getValue());
					distributionBranch.setBranchName(lblBranchName.getValue());
					// Sequence numbers go only to rows with a code and count up from 1 in grid
					// order. For example, three coded rows get 1, 2 and 3.
					if(distributionBranch.getBranchCode() != null){
						distributionBranch.setSeq(Long.valueOf(i++));
					}
					list.add(distributionBranch);
				}
				args.put("distributionBranchList",list);
		    }
		 
		 	// Combines the date and time patterns with one space, so a cut-off date label and an
		 	// hour label joined by a space can be parsed into a single timestamp.
		 	final SimpleDateFormat fullTime = new SimpleDateFormat(FormatterUtil.getDateFormat()+" "+FormatterUtil.getTimeFormat());
			// Rows are walked in grid order. The Hbox in cell 1 gives id, type and date, and cells
			// 2 and 3 are read as the hour and the value date. The hidden id and type labels must
			// hold a UUID and a number, or UUID.fromString and new Short throw.
			List<Row> cutOffRows = this.gridCutOffRedemption.getRows().getChildren();
			List<CutOff> listCutOffs = new ArrayList<CutOff>();
			CutOff cutOff = null;
			for(Row row : cutOffRows){
				cutOff = new CutOff();
				Hbox hbox = (Hbox)row.getChildren().get(1);
				Label lblCutOffId = (Label)hbox.getChildren().get(0);
				Label lblCutOffType = (Label)hbox.getChildren().get(1);
				Label lblDate = (Label)hbox.getChildren().get(2);
				Label lblHour = (Label)row.getChildren().get(2);
				Label lblValueDate = (Label)row.getChildren().get(3);
				
				cutOff.setCutOffId(UUID.fromString(lblCutOffId.getValue()));
				cutOff.setCutOffType(new Short(lblCutOffType.getValue()));
				// The three parses run in order (date, then date plus hour, then value date), and
				// a ParseException stops the method, so no cut-off with a missing date is added to
				// the list.
				try {
					cutOff.setCutOffDate(sdf.parse(lblDate.getValue()));
					cutOff.setCutOffTime(fullTime.parse(lblDate.getValue()+" "+lblHour.getValue()));
					cutOff.setValueDate(sdf.parse(lblValueDate.getValue()));
				} catch (ParseException e) {
					throw new IllegalStateException(e);
				}
				listCutOffs.add(cutOff);
			}
			args.put("listCutOffs",listCutOffs);
			
			// Disbursement rows are read from the same positions. There,
			// createGridDisbursementRowRenderer puts the time in cell 2 and the value date in cell
			// 3.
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
					// A parse failure is only printed here, unlike the cut-off loop above. The
					// CutOff is still added with the fields set before the failure.
					e.printStackTrace();
				}
				listDis.add(cutOffDis);
			}
			args.put("listDisbursement",listDis);
			
			// Each quota level is read from its grid through getQuotaArgs. A grid without rows
			// contributes an empty list.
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
			
			// The nation quota goes in as the object itself, with the totals kept up to date by
			// the quota callbacks.
			args.put("nationQuota", nationQuota);
			
			// Fee rows are read back from the hidden labels that createGridFeeStructureRowRenderer
			// writes. The Hbox holds the fields in positions 0 to 8, and cell 1 holds the
			// effective date. The fee amounts and codes are parsed from their toString text.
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
				feeStructure.setFrontEndLoadFee(new BigDecimal(lblFrontEndLoadFee.getValue()));
				feeStructure.setManagementFee(new BigDecimal(lblmanagementFee.getValue()));
				feeStructure.setCalculationType(new Short(lblcalculationType.getValue()));
				feeStructure.setTrailingFeeMthd(new Short(lbltrailingFeeMthd.getValue()));
				feeStructure.setFeeSharingCalcMthd(new Short(lblfeeSharingCalcMthd.getValue()));
				feeStructure.setRedemptionFeeChargeFrom(new Short(lblRedemptionFeeChargeFrom.getValue()));
				try {
					feeStructure.setEffectiveDate(sdf.parse(lblEfectiveDate.getValue()));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// Fee tiers cannot travel as label text, so they are read from the "feeTiers"
				// attribute set on the hidden label.
				feeStructure.setFeeTiers((List) lblFeeTiers.getAttribute("feeTiers"));
				
				listFeeStructure.add(feeStructure);
			}
			args.put("listFeeStructure", listFeeStructure);
			
			
			// Returns the same cash account model used by the grid, so a later edit through this
			// model changes the list in the map too.
			args.put("cashAccountList", cashAccountModelList);
			
        return args;
    }

	/**
	 * Rebuilds the product quota records from the hidden labels held in the
	 * second cell (an Hbox) of each quota grid row.
	 */
	private List<ProductQuota> getQuotaArgs(Grid grid){
		// Layout read by position: 0 id, 1 level, 2 branch id, 4 to 6 the subscription amount,
		// redemption unit and redemption amount limits, 7 to 9 the used totals. Position 3 is the
		// visible branch name and is skipped.
		List<ProductQuota> listQuota = new ArrayList<ProductQuota>();
		if (grid.getRows()!=null) {
			List<Row> quotaRows = grid.getRows().getChildren();
			ProductQuota productQuota = null;
			for(Row row : quotaRows){
				productQuota = new ProductQuota();
				// All three quota renderers put this Hbox in cell 1, after the row number.
				Hbox hbox = (Hbox)row.getChildren().get(1);
					Label lblProductQuotaId            = (Label)hbox.getChildren().get(0);
					Label lblProductQuotaLevel         = (Label)hbox.getChildren().get(1);
					Label lblProductQuotaBranchId      = (Label)hbox.getChildren().get(2);
					Label lblSubscriptionQuotaAmount   = (Label)hbox.getChildren().get(4);
					Label lblRedemptionQuotaUnit       = (Label)hbox.getChildren().get(5);
					Label lblRedemptionQuotaAmount     = (Label)hbox.getChildren().get(6);
					Label lblUsedSubscriptionQuotaAmount = (Label)hbox.getChildren().get(7);
					Label lblUsedRedemptionQuotaUnit     = (Label)hbox.getChildren().get(8);
					Label lblUsedRedemptionQuotaAmount   = (Label)hbox.getChildren().get(9);
					productQuota.setProductQuotaId(UUID.fromString(lblProductQuotaId.getValue()));
					productQuota.setQuotaLevel(new Short(lblProductQuotaLevel.getValue()));
					productQuota.setBranchId(UUID.fromString(lblProductQuotaBranchId.getValue()));

					// The used totals are always parsed, so their labels must hold numbers. The
					// renderers write them with toString, which requires the curr fields to be
					// non-null.
					productQuota.setCurrSubsAmount(new BigDecimal(lblUsedSubscriptionQuotaAmount.getValue()));
					productQuota.setCurrRedmUnit(new BigDecimal(lblUsedRedemptionQuotaUnit.getValue()));
					productQuota.setCurrRedmAmount(new BigDecimal(lblUsedRedemptionQuotaAmount.getValue()));
					// An empty limit label means no limit and becomes null. Any other text is
					// parsed as a BigDecimal, which throws on non-numeric text.
					if (lblSubscriptionQuotaAmount.getValue()!=null && !lblSubscriptionQuotaAmount.getValue().isEmpty()){
						productQuota.setSubsQuotaAmount(new BigDecimal(lblSubscriptionQuotaAmount.getValue()));
					}else{
						productQuota.setSubsQuotaAmount(null);
					}
					if (lblRedemptionQuotaUnit.getValue()!=null && !lblRedemptionQuotaUnit.getValue().isEmpty()){
						productQuota.setRedmQuotaUnit(new BigDecimal(lblRedemptionQuotaUnit.getValue()));
					}else{
						productQuota.setRedmQuotaUnit(null);
					}
					if (lblRedemptionQuotaAmount.getValue()!=null && !lblRedemptionQuotaAmount.getValue().isEmpty()){
						productQuota.setRedmQuotaAmount(new BigDecimal(lblRedemptionQuotaAmount.getValue()));
					}else{
						productQuota.setRedmQuotaAmount(null);
					}
				listQuota.add(productQuota);
			}
		}
		return listQuota;
	}
	
	public boolean doValidate() throws Exception {
		// Every check runs even after one fails, so every error label on every tab is refreshed in
		// a single pass. flag only moves from true to false. The tax, offering and retry helpers
		// each manage their own labels.
		boolean flag = true;
		
		if (!validateTax())
			flag = false;
		
		if (!validateOffering())
			flag = false;
			
		// The fee check runs only when the application data's transaction type is
		// CREATE_UT_PRODUCT. The AVMData argument must therefore be present.
		final AVMApplicationData data = (AVMApplicationData) arg.get("AVMData");
		if (TransactionType.fromInt(data.getTrxType()) ==  TransactionType.CREATE_UT_PRODUCT)
			if (!validateFee())
				flag = false;
		
		if (ComponentValidation.isEmptyTextbox(txtProductCode, errProdCodeEmpty) )
			flag = false;
		
		if (ComponentValidation.isEmptyTextbox(txtIssuerProductCode, errIssuerProdCodeEmpty))
			flag = false;
		
		// The issuer product code must be filled and must also pass the character-only check. Both
		// labels can be shown at once.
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
		// The loop shows the error for each unchecked box it passes and hides it at the first
		// checked box. With at least one checked box the label ends up hidden. With no boxes at
		// all the label is left untouched and the check still fails.
		boolean segmentChecked = false;
		for(Checkbox chk : checkboxs) {
			if (chk.isChecked()) {
				errCustomerSegmentEmpty.setVisible(false);
				segmentChecked = true;
				break;
			}
			else errCustomerSegmentEmpty.setVisible(true);
		}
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
		
		// Numeric fields are checked in order: empty, above the maximum, negative. Only the first
		// failing check shows its label, and this code hides the other labels of the same field so
		// only one message stays visible. For example, -5 is not empty and not above the maximum,
		// so the negative label shows and the other two are hidden.
		if (ComponentValidation.isEmptyDecimalbox(dcbEmployeeMinimumSubscriptionAmount, errEmployeeMinimumSubscriptionAmountEmpty) ) {
			flag = false;
			errEmployeeMinimumSubscriptionAmountMax.setVisible(false);
			errEmployeeMinimumSubscriptionAmountNoNegative.setVisible(false);
		} else {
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
		
		// Maximum fields add a fourth check that runs only after the first three pass:
		// isInvalidMinMax with the matching minimum box. For example, a minimum of 1000 and a
		// maximum of 500 gets to that fourth check and shows the invalid label.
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
		
		// The redemption and switching limits repeat the same empty, maximum and negative checks.
		// Each maximum-limit block also compares against its minimum, which is why four labels are
		// hidden per branch there instead of three.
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
		
		// The maximum redemption unit is compared with the minimum redemption unit, not with any
		// amount field.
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
		
		// Investor counts are capped by MAX_INVESTOR (99999), not by MAX_AMOUNT_UNIT.
		if (ComponentValidation.isEmptyDecimalbox(dcbMinimumInvestor, errMinInvestorEmpty) ) {
			flag = false;
			errMinInvestorMax.setVisible(false);
			errMinInvestorNoNegative.setVisible(false);
		} else {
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
		
		// The minimum balance fields belong to the operation tab but are checked with the same
		// three-step pattern.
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
		
		// Initial NAV uses MAX_NAV as its ceiling.
		if (ComponentValidation.isEmptyDecimalbox(dcbInitialNAV, errInitialNAVEmpty) ) {
			flag = false;
			errInitialNAVMax.setVisible(false);
			errInitialNAVNoNegative.setVisible(false);
		} else {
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
		
		// For a custodian installation, at least one cash account must belong to the company
		// profile's bank and have status yes. No account at all shows the empty error. Accounts
		// that all fail the match show a message naming the company's bank code.
		if (appType.shortValue() == ApplicationType.CUSTODIAN.getCode()) {
			errCashAccountEmpty.setVisible(false);
			errOneCashAccountMustSameCustody.setVisible(false);
			// Both cash account labels are hidden above, so the message from a previous attempt
			// never stays visible once the rule passes.
			if (cashAccountModelList.size() != 0) {
				CompanyProfile companyProfile = ((CompanyProfileEngine)ContextHelper.getApplicationContext().getBean("companyProfileEngine")).getCompanyProfile();
				boolean found = false;
				for (final Object iterator : cashAccountModelList) {
					CashAccount cashAccount = (CashAccount) iterator;
					// The loop stops at the first account that satisfies both the bank and the
					// status conditions.
					if (cashAccount.getBankId().equals(companyProfile.getBankId()) && cashAccount.getAccountStatus().shortValue() == BooleanStatus.Yes.getCode()) {
						found = true;
						break;
					}
				}
				if (!found) {
					errOneCashAccountMustSameCustody.setVisible(true);
					errOneCashAccountMustSameCustody.setValue(CommonFns.getLabel("msg.ut.product.onecashaccountmustsamecustody", new Object[]{companyProfile.getBankCode()}));
					flag = false;
				}
			} else {
				errCashAccountEmpty.setVisible(true);
				flag = false;
			}
		}
		
		// The pricing type listbox must have a selection.
		if (ComponentValidation.isEmptyCombobox(cmbPricingType, errPricingTypeEmpty) )
			flag = false;
		
		// The yearly switching count is checked here, separately from the subscription and
		// redemption counts checked further down. All three use MAX_INVESTOR as their ceiling.
		if (ComponentValidation.isEmptyDecimalbox(dcbMaxNumberOfSwitchingWithinAYear, errMaxSwitchYearEmpty) ) {
			flag = false;
			errMaxSwitchYearMax.setVisible(false);
			errMaxSwitchYearNoNegative.setVisible(false);
		} else {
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
		
		// The fixed NAV value is validated only when the selected pricing type label equals the
		// fixed NAV text, ignoring case. Position 0 is skipped by the > 0 test.
		String pricingType = "";
		if (cmbPricingType.getSelectedIndex() > 0)
			pricingType = cmbPricingType.getSelectedItemApi().getLabel();
		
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
			// For every other pricing type, validation also changes the form: the fixed NAV box is
			// set to zero and its labels are hidden.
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

		// Percentages are capped at 100 by a direct comparison, and this code shows the max label
		// itself. For example, 100 passes and 100.5 fails. When every check passes, all three
		// labels are hidden.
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
		
		// Besides the usual checks, the nation quota unit may not be set below the units already
		// handed to region quotas. For example, if regions hold 500 units, 400 shows the exceeded
		// label. nationQuota must be set, which productQuotaList ensures.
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
				// This exceeded check is reached only after the empty, maximum and negative checks
				// have passed.
				flag = false;
				errQuotaUnitExceeded.setVisible(true);
				errQuotaUnitMax.setVisible(false);
				errQuotaUnitEmpty.setVisible(false);
				errQuotaUnitNoNegative.setVisible(false);
			}
		}
		
		// The nation quota amount is compared with the subscription total already given to
		// regions, in the same way as the unit above.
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
				// Only the exceeded label stays visible; the other three are hidden.
				flag = false;
				errQuotaAmountExceeded.setVisible(true);
				errQuotaAmountMax.setVisible(false);
				errQuotaAmountEmpty.setVisible(false);
				errQuotaAmountNoNegative.setVisible(false);
			}
		}
		
		// The redemption max limit percentage follows the same 0 to 100 rule as the maximum unit
		// percentage.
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
		
		// The yearly subscription and redemption counts follow the empty, maximum and negative
		// pattern with MAX_INVESTOR as the ceiling.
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
		
		// At least one of the six daily AUM components must be ticked. A single shared label
		// reports the failure.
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
		
		// The cooling-off period is only checked for emptiness.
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
		
		// Each rounding mode and decimal count listbox must have a selection.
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
		
		// The schedule setup fields are required: NAV tolerance, delimiter, institution, header
		// flag, extension and daily cut-off time.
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
		// The daily cut-off time is checked with the timebox helper rather than the datebox one.
		if (ComponentValidation.isEmptyTimebox(dbDailyCutOffTime, errDailyCutOffTime))
			flag = false;
		
		// The retry check runs last. Its result joins flag like all the others.
		if (!validateRetry())
			flag = false;
		
		// The shared error label is shown whenever any check above has failed.
		errCommonError.setVisible(!flag);
		
		return flag;
	}

	/**
	 * Warns, on a product update, when the dividend reinvest choice differs from the original one
	 */
	public void onClick$rgrDevidendReinvested(Event e){
		// Runs only for UPDATE_UT_PRODUCT. The warning appears whenever the selected position
		// differs from dividendReinvestSelected and is hidden when they match again.
		AVMApplicationData data = (AVMApplicationData) arg.get("AVMData");
		if(TransactionType.fromInt(data.getTrxType()) == TransactionType.UPDATE_UT_PRODUCT){
			int selected = cmbDividendReinvest.getSelectedIndex();
			if(selected != dividendReinvestSelected){
				errWarnDividendReinvested.setVisible(true);
			}else{
				errWarnDividendReinvested.setVisible(false);
			}
		}
	}
	
	// Validation runs first, and the argument map is built only when it passes, so getArg can rely
	// on the required boxes holding values.
	public void onClick$btnSubmit(Event e) throws Exception{
		// A failed validation leaves the user on this page with the error labels shown.
		if(doValidate()){
			navigateTo(ResourceHelper.getUtResource("zul.utProductTabResubmitConfirm"), getArg(), winUTProductResubmit);
		}
	}

	/**
	 * Render Branch
	 */
	private SerializableRowRenderer createGridBranchRowRenderer() {
		// Row layout: cell 0 is an Hbox with hidden id, hidden class, code and hidden index; cell
		// 1 is the branch name; then an optional class description cell; and last the delete link.
		// getArg reads the first three Hbox labels and cell 1.
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 7862340342141543637L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Branch) data);
			}

			// Rows are cast to Branch, so the branch model must hold Branch objects.
			private void renderDataRow(Row row, final Branch branch) throws Exception {

				Hbox hbox = new Hbox();
				
				Label lblId = new Label();
				lblId.setVisible(false);
				if(branch.getBranchId() != null){
					lblId.setValue(branch.getBranchId().toString());
				}
				lblId.setParent(hbox);
				
				Label lblBranchClass = new Label();
				lblBranchClass.setVisible(false);
				if(branch.getBranchClass() != null){
					lblBranchClass.setValue(branch.getBranchClass().toString());
				}
				lblBranchClass.setParent(hbox);
				
				Label lblCode = new Label();
				if(branch.getBranchCode() != null){
					lblCode.setValue(branch.getBranchCode());
				}
				lblCode.setParent(hbox);
				
				hbox.setParent(row);
				
				new Label(branch.getBranchName()).setParent(row);
				
				
				// The class description cell exists only when the branch has a class, so rows
				// without a class have one cell fewer. The description comes from looking up the
				// class id as a domain, then its domain name as a lookup code; either step missing
				// gives an empty label.
				if(branch.getBranchClass() != null){
					
					DomainManager manager = ContextHelper.getBean(DomainManager.class);
					String code="";
					String lookUpDescription="";
					LookupDetail lookupDetail = null;
					
					
					
					// getDomain is called a second time inside the else branch, so each such row
					// triggers two domain lookups.
					if(manager.getDomain(branch.getBranchClass())==null){
						new Label("").setParent(row);
					}else{
						
						ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");

						code = manager.getDomain(branch.getBranchClass()).getDomainName();
						lookupDetail = refEngine.getLookupByCode(code);
						if(lookupDetail==null){
							new Label("").setParent(row);
						}else{
							lookUpDescription = lookupDetail.getDescription();
							new Label(lookUpDescription).setParent(row);
						}
						
					}
					
				}
				
				
				// The index label is appended after the code label, at Hbox position 3, which
				// getArg does not read.
				Label lbl = new Label();
				lbl.setValue(++indexBranch+"");
				lbl.setVisible(false);
				lbl.setParent(hbox);
				Div div = new Div();

				
				
				A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				
				delete.addEventListener("onClick",new SerializableEventListener() {

					private static final long serialVersionUID = -3722078247680524599L;

					// Deleting removes this branch from the model and resets the counter, and
					// setModel re-renders every remaining row numbered from 1.
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if(eventName.equals("onClick")){
							
							modelListBranch.remove(branch);
							gridBranch.setModel(modelListBranch);
							indexBranch = 0;
						}
						
					}
						
						

					
				});
				delete.setParent(div);
				div.setParent(row);
				
			}
		};
	}
	
	public void onClick$btnAddBranch(Event e){
		// The search popup gets an empty branch list, the current model and this composer as
		// caller. It reports its choice back through doAfterSelectBranch or getBranches.
		Map<String, Object> args = new HashMap<String, Object>();
		List<Branch> branches = new ArrayList<Branch>();
		args.put("branches", branches);
		args.put("processName", ProcessName.RESUBMIT);
		
		// Passing the live model lets the popup see which branches are already listed.
		args.put("MLB", modelListBranch);
		args.put("caller", this);
		Window win = (Window) Executions.createComponents(
				ResourceHelper.getUtResource("zul.utProductSearchBranch"), divBranch, args);
		win.setClosable(true);
		win.setMaximized(false);
		win.setWidth("50%");
		try {
			win.doModal();
		} catch (Exception e2) {
			e2.printStackTrace();
		}
	}

	// Appends every selected branch, without the duplicate filtering that getBranches applies, and
	// sets the renderer again.
	@Override
	public void doAfterSelectBranch(List<Branch> branches) {
		modelListBranch.addAll(branches);
		gridBranch.setModel(modelListBranch);
		gridBranch.setRowRenderer(createGridBranchRowRenderer());
	}
	
	public void getBranches(List<Branch> branchs){
		// getBranches resets the counter before re-rendering; doAfterSelectBranch does not.
		indexBranch =0;
		// drop incoming branches that are already listed
		if(modelListBranch!=null){
			// contains is always true for an element of the list itself. The loop therefore
			// removes from the incoming list every branch equal to one already listed. For
			// example, with A and B listed and B and C incoming, only C is added.
			for(int i=0 ; i<modelListBranch.size() ; i++){
				Branch branch = (Branch)modelListBranch.get(i);
				if(modelListBranch.contains(branch)){
					branchs.remove(branch);
				}
			}
		}
		

		modelListBranch.addAll(branchs);
		gridBranch.setModel(modelListBranch);
		gridBranch.setRowRenderer(createGridBranchRowRenderer());
		
	}
	
	
	/**
	 * Returns an empty string when the detail is not found or loading it throws. The
	 * DraritorException is only printed, never rethrown.
	 */
	public String getLookupValue(UUID lookupDetailId) throws DraritorException{
		// The detail is loaded through the lookup engine bean, and only its lookup value is
		// returned.
		LookupEngine lookupEngine = (LookupEngine) ContextHelper.getApplicationContext().getBean("lookupEngine");
		String lookupValue = "";
		try {
			LookupDetail lookupDetail = lookupEngine.loadLookupdetail(lookupDetailId);
			
			if(lookupDetail != null){
				lookupValue = lookupDetail.getLookupValue();
			}
			
		} catch (DraritorException e) {
			e.printStackTrace();
		}
		return lookupValue;
	}
	
	private SerializableRowRenderer createGridCutOffRedRowRenderer() {
		// Row layout: number, Hbox (hidden id, hidden type, cut-off date), date-to, time, time-to,
		// value date, then the edit and delete links. The cut-off id and type must be set, because
		// toString is called on both.
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 3847821077274536201L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CutOff) data);
			}

			private void renderDataRow(final Row row, final CutOff cutOff) throws DraritorException {

				// Each row render calls the transaction engine once to count ongoing redemptions
				// within this cut-off's date range. The count is captured when the row is drawn
				// and reused by the edit and delete links.
				final TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
				final long countOngoingTrxRedemption = transactionEngine.countOngoingRedemptionWithinCutOff(product.getProductId(), cutOff.getCutOffDate(), cutOff.getCutOffDateTo());
				
				
				// The pre-incremented counter is both the visible row number and, further down,
				// the hidden index text.
				new Label(++indexCutOff + "").setParent(row);

				Hbox hbox = new Hbox();

				Label lblCutOffId = new Label();
				Label lblCutOffType = new Label();
				Label lblCutOffDate = new Label();
				lblCutOffId.setValue(cutOff.getCutOffId().toString());
				lblCutOffId.setParent(hbox);
				lblCutOffId.setVisible(false);

				lblCutOffType.setValue(cutOff.getCutOffType().toString());
				lblCutOffType.setParent(hbox);
				lblCutOffType.setVisible(false);

				// A missing date or time becomes an empty label, so the row always has the same
				// number of cells.
				if(cutOff.getCutOffDate()!=null){
					lblCutOffDate.setValue(sdf.format(cutOff.getCutOffDate()));
				}else{
					lblCutOffDate.setValue("");
				}
				lblCutOffDate.setParent(hbox);
				hbox.setParent(row);
				
				if (cutOff.getCutOffDateTo() != null) {
					new Label(sdf.format(cutOff.getCutOffDateTo())).setParent(row);
				}else{
					new Label("").setParent(row);
				}
				
				
				if (cutOff.getCutOffTime() != null) {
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
				}else{
					new Label().setParent(row);
				}

				Div div = new Div();
				
				// The hidden label keeps the 1-based row number. The edit link turns it into a
				// 0-based model position. For example, "3" becomes index 2.
				final Label lbl = new Label();
				lbl.setValue(indexCutOff+"");
				lbl.setVisible(false);
				lbl.setParent(div);
				
				
				A edit = new A(CommonFns.getLabel("lbl.common.edit"));
				
				edit.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = 4489216604237803658L;

					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if(eventName.equals("onClick")){
							// The popup gets the row's CutOff, its dates before editing and the
							// ongoing redemption count. Its window cannot be closed from the title
							// bar.
							CutOff co = cutOff;
							Map<String, Object> args = new HashMap<String, Object>();
							args.put("addedList", modelListCutOffRed);
							args.put("modelCutOff", co);
							args.put("cutOffDateFromBefore", co.getCutOffDate());
							args.put("cutOffDateToBefore", co.getCutOffDateTo());
							args.put("countTrxRed", countOngoingTrxRedemption);
							args.put("processName", ProcessName.RESUBMIT);
							args.put("index",Integer.parseInt(lbl.getValue())-1);
							args.put("caller", UTProductResubmitComposer.this);
							Window win = (Window) Executions.createComponents(
									ResourceHelper.getUtResource("zul.cutOffRedemptionPopupEdit"), divScheduleSetup, args);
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
					private static final long serialVersionUID = 8873893302823245006L;

					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
							if(eventName.equals("onClick")){
								
								// A cut-off with ongoing redemptions in its range cannot be
								// deleted, and errDeleteCutOff is shown instead. Otherwise it is
								// removed and the grid re-rendered from row 1.
								if(countOngoingTrxRedemption > 0) {
									errDeleteCutOff.setVisible(true);
								} else {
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
	
	
	/**
	 * doAfteredit cutOff redemption
	 */
	@Override
	public void doAfterEditCutOffRedemption(int index, CutOff cutOff) {
		// The counter is reset before setModel so the re-render numbers rows from 1. Replacing by
		// position keeps the row in place.
		indexCutOff = 0;
		modelListCutOffRed.set(index, cutOff);
		gridCutOffRedemption.setModel(modelListCutOffRed);
		
	}
	
	/**
	 * cutOff redemption
	 */
	
	public void onClick$btnAddCutOffRed(Event e){
		// The popup gets an empty CutOff, the current list and this composer. The new cut-off
		// comes back through doAfterEditCutOffRedemption(CutOff) or getCutOffRedemption.
		Map<String, Object> args = new HashMap<String, Object>();
		CutOff cutOff = new CutOff();
		
		args.put("addedList", modelListCutOffRed);
		args.put("object", cutOff);
		args.put("processName", ProcessName.RESUBMIT);
		args.put("caller", this);
		Window win = (Window) Executions.createComponents(
				ResourceHelper.getUtResource("zul.cutOffRedemptionPopup"), divScheduleSetup, args);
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
		// A returned CutOff without an id is ignored. Only one with an id is appended.
		if (cutOff.getCutOffId() != null) {
			indexCutOff = 0;
			modelListCutOffRed.add(cutOff);
			gridCutOffRedemption.setModel(modelListCutOffRed);

		}

	}
	
	
	// Appends without checking the id, unlike doAfterEditCutOffRedemption(CutOff).
	public void getCutOffRedemption(CutOff cutOff){
		indexCutOff = 0;
		modelListCutOffRed.add(cutOff);
		gridCutOffRedemption.setModel(modelListCutOffRed);
	}
	
	// Replaces the cut-off at the given position, the same way as doAfterEditCutOffRedemption(int,
	// CutOff).
	public void getEditCutOffRedemption(CutOff cutOff, int index){
		indexCutOff = 0;
		modelListCutOffRed.set(index, cutOff);
		gridCutOffRedemption.setModel(modelListCutOffRed);
	}
	
	/**
	 * Disbursement
	 */
	
	public void onClick$btnAddDisburement(Event e){
		// Works like the cut-off add button but uses the disbursement popup and the disbursement
		// list.
		Map<String, Object> args = new HashMap<String, Object>();
		CutOff cutOff = new CutOff();
		
		args.put("addedList", modelListDisbursement);
		args.put("object", cutOff);
		args.put("processName", ProcessName.RESUBMIT);
		args.put("caller", this);
		Window win = (Window) Executions.createComponents(
				ResourceHelper.getUtResource("zul.disbursementPopup"), divScheduleSetup, args);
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
		// As with redemption cut-offs, only a disbursement with an id is appended.
		if (cutOff.getCutOffId() != null) {
			indexDis = 0;
			modelListDisbursement.add(cutOff);
			gridDisbursement.setModel(modelListDisbursement);

		}
		
	}
	
	private SerializableRowRenderer createGridDisbursementRowRenderer() {
		// Row layout: number, Hbox (hidden id, hidden type, date), time, value date, then the
		// links. getArg reads the time from cell 2 and the value date from cell 3. Disbursements
		// are not checked against ongoing transactions, so delete always removes.
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 2906013461720862378L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CutOff) data);
			}

			private void renderDataRow(final Row row, final CutOff cutOff) throws DraritorException {

				// The counter is shared with the delete handler, which resets it before
				// re-rendering.
				new Label(++indexDis + "").setParent(row);

				Hbox hbox = new Hbox();

				Label lblCutOffId = new Label();
				Label lblCutOffType = new Label();
				Label lblCutOffDate = new Label();
				lblCutOffId.setValue(cutOff.getCutOffId().toString());
				lblCutOffId.setParent(hbox);
				lblCutOffId.setVisible(false);

				lblCutOffType.setValue(cutOff.getCutOffType().toString());
				lblCutOffType.setParent(hbox);
				lblCutOffType.setVisible(false);

				if(cutOff.getCutOffDate()!=null){
					lblCutOffDate.setValue(sdf.format(cutOff.getCutOffDate()));
				}else{
					lblCutOffDate.setValue("");
				}
				lblCutOffDate.setParent(hbox);
				hbox.setParent(row);
				

				if (cutOff.getCutOffTime() != null) {
					new Label(time.format(cutOff.getCutOffTime())).setParent(row);
				} else {
					new Label().setParent(row);
				}
			
				if (cutOff.getValueDate() != null) {
					new Label(sdf.format(cutOff.getValueDate())).setParent(row);
				}else{
					new Label().setParent(row);
				}

				Div div = new Div();
				final Label lbl = new Label();
				lbl.setValue(indexDis+"");
				lbl.setVisible(false);
				lbl.setParent(div);
				
				
				A edit = new A(CommonFns.getLabel("lbl.common.edit"));
				
				edit.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = 8892107966987720471L;

					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if(eventName.equals("onClick")){
							CutOff co = cutOff;
							Map<String, Object> args = new HashMap<String, Object>();
							args.put("addedList", modelListDisbursement);
							args.put("modelDisbursement", co);
							args.put("processName", ProcessName.RESUBMIT);
							args.put("index",Integer.parseInt(lbl.getValue())-1);
							args.put("caller", UTProductResubmitComposer.this);
							Window win = (Window) Executions.createComponents(
									ResourceHelper.getUtResource("zul.disbursementPopupEdit"), divScheduleSetup, args);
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
					private static final long serialVersionUID = -8313111443829037580L;

					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
							if(eventName.equals("onClick")){
								// Removes by equality on the CutOff captured when this row was
								// drawn, then re-renders from row 1.
								modelListDisbursement.remove(cutOff);
								gridDisbursement.setModel(modelListDisbursement);
								indexDis = 0;
							}
					}
				});
				
				delete.setParent(div);
				div.setParent(row);
				
			}
		};
	}
	
	@Override
	public void doAfterEditCutOffDisbursement(int index, CutOff cutOff) {
		// Replaces the disbursement at the given position and re-renders with numbering from 1.
		indexDis = 0;
		modelListDisbursement.set(index, cutOff);
		gridDisbursement.setModel(modelListDisbursement);
	}

	// Appends without any id check.
	public void getDisbursement(CutOff cutOff){
		indexDis = 0;
		modelListDisbursement.add(cutOff);
		gridDisbursement.setModel(modelListDisbursement);
	}
	
	// Replaces by position, the same as doAfterEditCutOffDisbursement(int, CutOff).
	public void getEditDisbursement(CutOff cutOff, int index){
		indexDis = 0;
		modelListDisbursement.set(index, cutOff);
		gridDisbursement.setModel(modelListDisbursement);
	}


	public void onChange$dcbQuotaAmount(Event e){
		// All nation quota amount messages are cleared first, so only the result of this change
		// can be visible afterwards.
		errNationQuotaEmpty.setVisible(false);
		errQuotaAmountExceeded.setVisible(false);
		errQuotaAmountMax.setVisible(false);
		errQuotaAmountEmpty.setVisible(false);
		errQuotaAmountNoNegative.setVisible(false);

		if(dcbQuotaAmount.getValue() != null){
			// An amount below what regions already use shows the exceeded label and leaves
			// nationQuota unchanged. Otherwise the subscription and redemption limits both take
			// the new value. For example, with 1000 used, entering 800 is refused and 1200 is
			// accepted. An emptied box changes nothing.
			if(dcbQuotaAmount.getValue().compareTo(nationQuota.getCurrSubsAmount()) < 0){
				errQuotaAmountExceeded.setVisible(true);
			} else {
				nationQuota.setSubsQuotaAmount(dcbQuotaAmount.getValue());
				nationQuota.setRedmQuotaAmount(dcbQuotaAmount.getValue());
			}
		}
	}

	public void onChange$dcbQuotaUnit(Event e){
		// The unit handler works like the amount handler but compares with the used redemption
		// units and sets only the redemption unit limit.
		errNationQuotaEmpty.setVisible(false);
		errQuotaUnitExceeded.setVisible(false);
		errQuotaUnitMax.setVisible(false);
		errQuotaUnitEmpty.setVisible(false);
		errQuotaUnitNoNegative.setVisible(false);

		if (dcbQuotaUnit.getValue() != null) {
			// An exceeded unit value is not written to nationQuota, so it keeps its previous
			// limit.
			if(dcbQuotaUnit.getValue().compareTo(nationQuota.getCurrRedmUnit()) < 0){
				errQuotaUnitExceeded.setVisible(true);
			} else {
				nationQuota.setRedmQuotaUnit(dcbQuotaUnit.getValue());
			}
		}
	}

	public void onClick$btnAddRegionQuota (Event e) {
		// Regions can be added only after both nation limits are filled. Otherwise
		// errNationQuotaEmpty is shown and no popup opens.
		errNationQuotaEmpty.setVisible(false);

		// Only the two boxes are checked, not nationQuota itself.
		if(dcbQuotaAmount.getValue() != null && dcbQuotaUnit.getValue() != null){
			Map<String, Object> args = new HashMap<String, Object>();
			ProductQuota productQuota = new ProductQuota();

			for (int i = 0; i < modelListRegionQuota.size(); i++) {
				ProductQuota q = (ProductQuota) modelListRegionQuota.get(i);
			}

			args.put("addedList", modelListRegionQuota);
			args.put("object", productQuota);
			args.put("processName", ProcessName.RESUBMIT);
			args.put("caller", this);
			// The popup gets nationQuota and returns an updated copy through
			// doAfterEditRegionQuota(ProductQuota, ProductQuota).
			args.put("nationQuota", nationQuota);

			Window win = (Window) Executions.createComponents(ResourceHelper.getUtResource("zul.regionQuotaPopup"), divQuotaManagement, args);
			win.setClosable(true);
			win.setMaximized(false);
			win.setWidth("50%");
			try {
				win.doModal();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}else{
			errNationQuotaEmpty.setVisible(true);
		}
	}

	@Override
	public void doAfterEditRegionQuota(ProductQuota regionQuota, ProductQuota newNationQuota){
		// The region is appended only when it has an id. The nation quota is replaced in every
		// case, so totals the popup computed are kept even without a new row.
		if (regionQuota.getProductQuotaId()!=null) {
			indexRegionQuota=0;
			modelListRegionQuota.add(regionQuota);
			gridRegionQuota.setModel(modelListRegionQuota);
		}
		// From here on nationQuota is the object the popup returned, not the one loaded from the
		// product.
		nationQuota = newNationQuota;

		for(int i = 0; i < modelListRegionQuota.size(); i++){
			ProductQuota rq = (ProductQuota) modelListRegionQuota.get(i);
		}
	}

	private SerializableRowRenderer createGridRegionQuotaRowRenderer() {
		// Row layout: number, Hbox with ten labels (see getQuotaArgs) of which only the branch
		// name is visible, then formatted subscription amount, redemption unit and redemption
		// amount, then the links.
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -1274120444393573730L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (ProductQuota) data);
			}

			private void renderDataRow(Row row, ProductQuota productQuota) throws DraritorException {
				new Label(++indexRegionQuota + "").setParent(row);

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

				// The id and level labels are set and attached twice. Attaching a component to the
				// parent it already has leaves the Hbox positions unchanged, so getQuotaArgs still
				// finds the branch id at position 2.
				lblProductQuotaId.setValue(productQuota.getProductQuotaId().toString());
				lblProductQuotaId.setParent(hbox);
				lblProductQuotaId.setVisible(false);

				lblProductQuotaLevel.setValue(productQuota.getQuotaLevel().toString());
				lblProductQuotaLevel.setParent(hbox);
				lblProductQuotaLevel.setVisible(false);

				lblProductQuotaId.setValue(productQuota.getProductQuotaId().toString());
				lblProductQuotaId.setParent(hbox);
				lblProductQuotaId.setVisible(false);

				lblProductQuotaLevel.setValue(productQuota.getQuotaLevel().toString());
				lblProductQuotaLevel.setParent(hbox);
				lblProductQuotaLevel.setVisible(false);

				// String.valueOf writes the text "null" when there is no branch id.
				lblBranchId.setValue(String.valueOf(productQuota.getBranchId()));
				lblBranchId.setParent(hbox);
				lblBranchId.setVisible(false);

				// The branch name is loaded through BranchEngine once per rendered row.
				BranchEngine branchEngine = (BranchEngine)ContextHelper.getApplicationContext().getBean("branchEngine");
				lblBranchName.setValue(branchEngine.loadBranchDetail(productQuota.getBranchId()).getBranchName());
				lblBranchName.setParent(hbox);
				lblBranchName.setVisible(true);

				// An unset limit becomes an empty hidden label, which getQuotaArgs reads back as
				// null.
				if(productQuota.getSubsQuotaAmount() != null){
					lblSubsQuotaAmount.setValue(productQuota.getSubsQuotaAmount().toString());
				}else{
					lblSubsQuotaAmount.setValue("");
				}
				lblSubsQuotaAmount.setParent(hbox);
				lblSubsQuotaAmount.setVisible(false);

				if(productQuota.getRedmQuotaUnit() != null){
					lblRdmQuotaUnit.setValue(productQuota.getRedmQuotaUnit().toString());
				}else{
					lblRdmQuotaUnit.setValue("");
				}
				lblRdmQuotaUnit.setParent(hbox);
				lblRdmQuotaUnit.setVisible(false);

				if(productQuota.getRedmQuotaAmount() != null){
					lblRdmQuotaAmount.setValue(productQuota.getRedmQuotaAmount().toString());
				}else{
					lblRdmQuotaAmount.setValue("");
				}
				lblRdmQuotaAmount.setParent(hbox);
				lblRdmQuotaAmount.setVisible(false);


				// The used totals are written with toString, so all three curr fields must be set
				// on every quota shown.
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

				// Visible cells use the amount format for money and the integer format for units,
				// and stay blank when the limit is unset.
				if(productQuota.getSubsQuotaAmount() != null){
					new Label(nominal.format(productQuota.getSubsQuotaAmount())).setParent(row);
				}else{
					new Label().setParent(row);
				}
				if(productQuota.getRedmQuotaUnit() != null){
					new Label(nominalSeparator.format(productQuota.getRedmQuotaUnit())).setParent(row);
				}else{
					new Label().setParent(row);
				}
				if(productQuota.getRedmQuotaAmount() != null){
					new Label(nominal.format(productQuota.getRedmQuotaAmount())).setParent(row);
				}else{
					new Label().setParent(row);
				}

				Div div = new Div();

				// The hidden label holds the 1-based row number that the edit link uses.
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
						if (eventName.equals("onClick")) {

							// The deep copy keeps the pre-edit values even if the popup changes
							// productQuota in place. doAfterEditRegionQuota(int, ProductQuota)
							// subtracts them.
							oldQuota = (ProductQuota) SerializationUtils.clone(productQuota);

							for (int i = 0; i < modelListRegionQuota.size(); i++) {
								ProductQuota rq = (ProductQuota) modelListRegionQuota.get(i);
							}

							Map<String, Object> args = new HashMap<String, Object>();
							args.put("addedAreaList", modelListAreaQuota);
							args.put("addedList", modelListRegionQuota);
							args.put("modelRegionQuota", productQuota);
							args.put("nationQuota", nationQuota);
							args.put("processName", ProcessName.RESUBMIT);
							// The 1-based row number becomes the 0-based position that the popup
							// passes back.
							args.put("index", Integer.parseInt(lbl.getValue()) - 1);
							args.put("caller", UTProductResubmitComposer.this);

							Window win = (Window) Executions.createComponents(ResourceHelper.getUtResource("zul.regionQuotaPopupEdit"), divQuotaManagement, args);
							win.setClosable(false);
							win.setMaximized(false);
							win.setWidth("50%");
							try {
								win.doModal();
							} catch (Exception e2) {
								logger.error(e2.getMessage(), e2);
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

						// flag becomes true when an area quota still hangs under this region. In
						// that case the region is kept and errDeletingRegion stays visible.
						boolean flag = false;
						BranchEngine branchEngine = (BranchEngine)ContextHelper.getApplicationContext().getBean("branchEngine");
						if (eventName.equals("onClick")) {
							// a region that still has area quotas under it cannot be deleted
							if (modelListAreaQuota.getSize() != 0) {
								// An area belongs to this region when the area branch's affiliate
								// branch id equals the region's branch id. Each area triggers one
								// BranchEngine lookup.
								for (Object area : modelListAreaQuota) {
									ProductQuota addedArea = (ProductQuota) area;
									Branch branch = branchEngine.loadBranchDetail(addedArea.getBranchId());
									if (branch.getAffiliateBranchId().equals(productQuota.getBranchId())) {
										flag = true;
										errDeletingRegion.setVisible(flag);
										break;
									}
								}
							}
							if (!flag) {
								for(int i = 0; i < modelListRegionQuota.size(); i++){
									ProductQuota rq = (ProductQuota) modelListRegionQuota.get(i);
								}
								// Removing a region takes its subscription amount plus its
								// redemption amount off the nation's used subscription total. For
								// example, used 5000 with a region of 1000 and 500 becomes 3500. A
								// null limit counts as 0.
								nationQuota.setCurrSubsAmount(nationQuota.getCurrSubsAmount().subtract((productQuota.getSubsQuotaAmount() == null ? new BigDecimal(0) : productQuota.getSubsQuotaAmount()).add(productQuota.getRedmQuotaAmount() == null ? new BigDecimal(0) : productQuota.getRedmQuotaAmount())));
								// The used redemption amount is then set to the same figure as the
								// used subscription total, so the two stay equal.
								nationQuota.setCurrRedmAmount(nationQuota.getCurrSubsAmount());
								nationQuota.setCurrRedmUnit(nationQuota.getCurrRedmUnit().subtract(productQuota.getRedmQuotaUnit() == null ? new BigDecimal(0) : productQuota.getRedmQuotaUnit()));

								modelListRegionQuota.remove(productQuota);

								gridRegionQuota.setModel(modelListRegionQuota);
								indexRegionQuota=0;
								for(int i = 0; i < modelListRegionQuota.size(); i++){
									ProductQuota rq = (ProductQuota) modelListRegionQuota.get(i);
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
		// The counter is reset so the re-render numbers rows from 1.
		indexRegionQuota=0;
		// Swaps the old region figures for the new ones in the nation's used subscription total.
		// The formula is: used minus (old subscription plus old redemption) plus (new subscription
		// plus new redemption). For example, 5000 with old 1000+500 and new 2000+500 becomes 6000.
		// oldQuota must have been set by the edit link.
		nationQuota.setCurrSubsAmount(nationQuota.getCurrSubsAmount().subtract((oldQuota.getSubsQuotaAmount()==null?new BigDecimal(0):oldQuota.getSubsQuotaAmount()).add(oldQuota.getRedmQuotaAmount()==null?new BigDecimal(0):oldQuota.getRedmQuotaAmount())).add((productQuota.getSubsQuotaAmount()==null?new BigDecimal(0):productQuota.getSubsQuotaAmount()).add(productQuota.getRedmQuotaAmount()==null?new BigDecimal(0):productQuota.getRedmQuotaAmount())));
		nationQuota.setCurrRedmAmount(nationQuota.getCurrSubsAmount());
		// The used units change by new minus old. For example, 300 used, old 100 and new 150 gives
		// 350.
		nationQuota.setCurrRedmUnit(nationQuota.getCurrRedmUnit().subtract(oldQuota.getRedmQuotaUnit()==null?new BigDecimal(0):oldQuota.getRedmQuotaUnit()).add(productQuota.getRedmQuotaUnit()==null?new BigDecimal(0):productQuota.getRedmQuotaUnit()));
		modelListRegionQuota.set(index, productQuota);
		gridRegionQuota.setModel(modelListRegionQuota);
		for(int i = 0; i < modelListRegionQuota.size(); i++){
			ProductQuota rq = (ProductQuota) modelListRegionQuota.get(i);
		}
	}

	private void productQuotaList() throws DraritorException {
		// Quotas are sorted by level: 0 nation, 1 region, 2 area, 3 branch. Any other level is
		// dropped. Comparing with equals((short) n) boxes the literal to a Short, so it matches a
		// Short level.
		List<ProductQuota> regionQuotaList = new ArrayList<ProductQuota>();
		List<ProductQuota> areaQuotaList = new ArrayList<ProductQuota>();
		List<ProductQuota> branchQuotaList = new ArrayList<ProductQuota>();

		if(this.product.getProductQuotas() != null && !this.product.getProductQuotas().isEmpty()){
			List<ProductQuota> productQuotaList = this.product.getProductQuotas();
			for (ProductQuota productQuota : productQuotaList) {
				// The level is dereferenced, so every stored quota must carry one.
				if(productQuota.getQuotaLevel().equals((short) 1)){
					regionQuotaList.add(productQuota);
				}else if(productQuota.getQuotaLevel().equals((short) 2)){
					areaQuotaList.add(productQuota);
				}else if(productQuota.getQuotaLevel().equals((short) 3)){
					branchQuotaList.add(productQuota);
				}else if(productQuota.getQuotaLevel().equals((short) 0)){
					// A loaded nation quota keeps its id and used totals, but its limits are
					// replaced by the current quota box values.
					nationQuota = productQuota;
					nationQuota.setSubsQuotaAmount(dcbQuotaAmount.getValue());
					nationQuota.setRedmQuotaAmount(dcbQuotaAmount.getValue());
					nationQuota.setRedmQuotaUnit(dcbQuotaUnit.getValue());
				}
			}
		}

		// If there is no nation quota or any nation limit is still empty, a new level-0 quota with
		// a random id takes its place. Its used totals start at zero, dropping any totals that
		// were loaded.
		if (nationQuota == null || nationQuota.getSubsQuotaAmount() == null || nationQuota.getRedmQuotaAmount()==null || nationQuota.getRedmQuotaUnit()==null) {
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

		// All three quota grids get fresh models and renderers, and their counters are reset so
		// numbering starts at 1.
		indexRegionQuota = 0;
		modelListRegionQuota = new ListModelList(regionQuotaList);
		gridRegionQuota.setModel(modelListRegionQuota);
		gridRegionQuota.setRowRenderer(createGridRegionQuotaRowRenderer());


		indexAreaQuota = 0;
		modelListAreaQuota = new ListModelList(areaQuotaList);
		gridAreaQuota.setModel(modelListAreaQuota);
		gridAreaQuota.setRowRenderer(createGridAreaQuotaRowRenderer());

		indexBranchQuota = 0;
		modelListBranchQuota = new ListModelList(branchQuotaList);
		gridBranchQuota.setModel(modelListBranchQuota);
		gridBranchQuota.setRowRenderer(createGridBranchQuotaRowRenderer());
	}

	public void getRegionQuota(ProductQuota productQuota) {
		// Appends a region quota and re-renders the grid. nationQuota is not changed here.
		indexRegionQuota=0;
		modelListRegionQuota.add(productQuota);
		gridRegionQuota.setModel(modelListRegionQuota);
	}

	public void getEditRegionQuota(ProductQuota productQuota, int index){
		// Replaces a region by position without touching nationQuota, unlike
		// doAfterEditRegionQuota(int, ProductQuota).
		indexRegionQuota = 0;

		// update the value of the productQuota entity
		modelListRegionQuota.set(index, productQuota);

		// set the new model
		gridRegionQuota.setModel(modelListRegionQuota);
	}

	public void onClick$btnAddAreaQuota(Event e){
		// Areas can be added only under existing regions. With no region, errRegionQuotaEmpty is
		// shown and no popup opens.
		errRegionQuotaEmpty.setVisible(false);

		if (modelListRegionQuota == null || modelListRegionQuota.getSize() <= 0) {
			errRegionQuotaEmpty.setVisible(true);
		} else {
			// Collects the branch id of each listed region. That list, the region list and the
			// area list are given to the area popup.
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
			args.put("processName", ProcessName.RESUBMIT);
			args.put("caller", this);
			args.put("regionIdList", regionIdList);
			args.put("addedRegionList", modelListRegionQuota);
			
			Window win = (Window) Executions.createComponents(ResourceHelper.getUtResource("zul.areaQuotaPopup"), divQuotaManagement, args);
			win.setClosable(true);
			win.setMaximized(false);
			win.setWidth("50%");
			try {
				win.doModal();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
	}

	@Override
	public void doAfterEditAreaQuota(ProductQuota productQuota, ProductQuota newRegionQuota) {
		// Only an area with an id is appended. Its limits are then added to the used totals of the
		// region whose branch id equals newRegionQuota's. For example, a region using 0 with a new
		// area of 300 ends at 300. A null limit adds 0.
		if (productQuota.getProductQuotaId() != null) {

			indexAreaQuota = 0;
			indexRegionQuota = 0;

			// update the area quota list
			modelListAreaQuota.add(productQuota);

			// set the new model
			gridAreaQuota.setModel(modelListAreaQuota);

			// update the region quota list
			for (ProductQuota regionQuota : (List<ProductQuota>) modelListRegionQuota){
				// Regions are matched by branch id, so the popup's newRegionQuota only identifies
				// the region; its own figures are not copied.
				if (regionQuota.getBranchId().equals(newRegionQuota.getBranchId())) {
					regionQuota.setCurrSubsAmount(regionQuota.getCurrSubsAmount().add((productQuota.getSubsQuotaAmount() == null) ? new BigDecimal(0) : productQuota.getSubsQuotaAmount()));
					regionQuota.setCurrRedmAmount(regionQuota.getCurrRedmAmount().add((productQuota.getRedmQuotaAmount() == null) ? new BigDecimal(0) : productQuota.getRedmQuotaAmount()));
					regionQuota.setCurrRedmUnit(regionQuota.getCurrRedmUnit().add((productQuota.getRedmQuotaUnit() == null) ? new BigDecimal(0) : productQuota.getRedmQuotaUnit()));
				}
			}
			// set the new model
			gridRegionQuota.setModel(modelListRegionQuota);

			for (int i = 0; i < modelListRegionQuota.size(); i++) {
				ProductQuota quota = (ProductQuota) modelListRegionQuota.get(i);
				
			}
			for (int i = 0; i < modelListAreaQuota.size(); i++) {
				ProductQuota quota = (ProductQuota) modelListAreaQuota.get(i);
				
			}
		}
	}

	private SerializableRowRenderer createGridAreaQuotaRowRenderer() {
		// Same row layout as the region grid. The edit link works only while both nation limits
		// are filled, and the delete link refuses an area that still has branch quotas.
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -1274120444393573730L;

			public void render(Row row, Object data) throws Exception {

				renderDataRow(row, (ProductQuota) data);

			}

			private void renderDataRow(Row row, ProductQuota productQuota) throws DraritorException {

				// Shares the counter pattern with the other grids: each rebuild starts from 1
				// because callers reset it first.
				new Label(++indexAreaQuota + "").setParent(row);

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

				Div div = new Div();
				Label lbl = new Label();
				lbl.setValue(indexAreaQuota + "");
				lbl.setVisible(false);
				lbl.setParent(div);

				A edit = new A(CommonFns.getLabel("lbl.common.edit"));
				edit.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = 8924975667518546245L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						// With either nation box empty the click does nothing, and no message is
						// shown.
						if (dcbQuotaAmount.getValue() != null && dcbQuotaUnit.getValue() != null) {
							if (eventName.equals("onClick")) {
								// As in the region grid, the deep copy keeps the pre-edit figures
								// for doAfterEditAreaQuota(int, ProductQuota).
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
								args.put("processName", ProcessName.RESUBMIT);
								// Concatenating "" has no effect on the parsed value. The 1-based
								// row label becomes a 0-based position.
								args.put("index", Integer.parseInt(lbl.getValue() + "") - 1);
								args.put("regionIdList", regionIdList);
								args.put("addedRegionList", modelListRegionQuota);
								args.put("caller", UTProductResubmitComposer.this);
								
								Window win = (Window) Executions.createComponents(ResourceHelper.getUtResource("zul.areaQuotaPopupEdit"), divQuotaManagement, args);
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
						String eventName = event.getName();
						errDeletingArea.setVisible(false);
						// flag becomes true when a branch quota's affiliate branch is this area.
						// errDeletingArea is then shown and the area kept.
						boolean flag = false;
						BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");
						if (eventName.equals("onClick")) {
							// check if the selected area has any branch quota
							if (modelListBranchQuota.getSize() != 0) {
								// One BranchEngine lookup per branch quota, stopping at the first
								// child found.
								for (ProductQuota addedBranch : (List<ProductQuota>) modelListBranchQuota) {
									Branch branch = branchEngine.loadBranchDetail(addedBranch.getBranchId());
									if (branch.getAffiliateBranchId().equals(productQuota.getBranchId())) {
										flag = true;
										break;
									}
								}
								errDeletingArea.setVisible(flag);
							}

							// no branch quota under this area: remove it and take its amounts off its region
							if (flag == false) {
								for (int i = 0; i < modelListRegionQuota.size(); i++) {
									ProductQuota quota = (ProductQuota) modelListRegionQuota.get(i);
									
								}
								for (int i = 0; i < modelListAreaQuota.size(); i++) {
									ProductQuota quota = (ProductQuota) modelListAreaQuota.get(i);
									
								}

								// The region counter is reset because the parent region's row is
								// re-rendered with its new totals.
								indexRegionQuota = 0;
								for (ProductQuota regionQuota : (List<ProductQuota>) modelListRegionQuota) {
									// The area's branch detail is loaded again for each region in
									// the loop. Only the region that is the area's affiliate has
									// the area's limits subtracted. For example, a region using
									// 800 loses a 300 area and ends at 500.
									Branch areaDetail = branchEngine.loadBranchDetail(productQuota.getBranchId());
									if (areaDetail.getAffiliateBranchId().equals(regionQuota.getBranchId())) {
										regionQuota.setCurrSubsAmount(regionQuota.getCurrSubsAmount().subtract((productQuota.getSubsQuotaAmount() == null) ? new BigDecimal(0) : productQuota.getSubsQuotaAmount()));
										regionQuota.setCurrRedmAmount(regionQuota.getCurrRedmAmount().subtract((productQuota.getRedmQuotaAmount() == null) ? new BigDecimal(0) : productQuota.getRedmQuotaAmount()));
										regionQuota.setCurrRedmUnit(regionQuota.getCurrRedmUnit().subtract((productQuota.getRedmQuotaUnit() == null) ? new BigDecimal(0) : productQuota.getRedmQuotaUnit()));
									}
								}
								
								// Removal and re-render happen after the totals are adjusted, so
								// both grids show consistent figures.
								modelListAreaQuota.remove(productQuota);
								gridAreaQuota.setModel(modelListAreaQuota);
								gridRegionQuota.setModel(modelListRegionQuota);

								indexAreaQuota = 0;
								for (int i = 0; i < modelListRegionQuota.size(); i++) {
									ProductQuota quota = (ProductQuota) modelListRegionQuota.get(i);
									
								}
								for (int i = 0; i < modelListAreaQuota.size(); i++) {
									ProductQuota quota = (ProductQuota) modelListAreaQuota.get(i);
									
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
		// Both counters are reset because both the area grid and the region grid are re-rendered.
		indexAreaQuota = 0;
		indexRegionQuota = 0;

		BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");
		// The parent region is found through the edited area's affiliate branch id.
		Branch areaDetail = branchEngine.loadBranchDetail(productQuota.getBranchId());

		for (ProductQuota regionQuota : (List<ProductQuota>) modelListRegionQuota) {
			if (regionQuota.getBranchId().equals(areaDetail.getAffiliateBranchId())) {
				// Each used total of that region changes by new minus old. For example, 800 with
				// old 300 and new 450 gives 950. oldQuota must hold the clone taken by the edit
				// link.
				regionQuota.setCurrSubsAmount(regionQuota.getCurrSubsAmount().subtract((oldQuota.getSubsQuotaAmount() == null) ? new BigDecimal(0) : oldQuota.getSubsQuotaAmount()).add((productQuota.getSubsQuotaAmount() == null) ? new BigDecimal(0) : productQuota.getSubsQuotaAmount()));
				regionQuota.setCurrRedmAmount(regionQuota.getCurrRedmAmount().subtract((oldQuota.getRedmQuotaAmount() == null) ? new BigDecimal(0) : oldQuota.getRedmQuotaAmount()).add((productQuota.getRedmQuotaAmount() == null) ? new BigDecimal(0) : productQuota.getRedmQuotaAmount()));
				regionQuota.setCurrRedmUnit(regionQuota.getCurrRedmUnit().subtract((oldQuota.getRedmQuotaUnit() == null) ? new BigDecimal(0) : oldQuota.getRedmQuotaUnit()).add((productQuota.getRedmQuotaUnit() == null) ? new BigDecimal(0) : productQuota.getRedmQuotaUnit()));
			}
		}

		modelListAreaQuota.set(index, productQuota);

		// set the new model
		gridAreaQuota.setModel(modelListAreaQuota);
		gridRegionQuota.setModel(modelListRegionQuota);
		for (int i = 0; i < modelListRegionQuota.size(); i++) {
			ProductQuota quota = (ProductQuota) modelListRegionQuota.get(i);
			
		}
		for (int i = 0; i < modelListAreaQuota.size(); i++) {
			ProductQuota quota = (ProductQuota) modelListAreaQuota.get(i);
			
		}
	}

	public void getAreaQuota(ProductQuota productQuota) {
		// Appends an area quota without updating any region totals, unlike
		// doAfterEditAreaQuota(ProductQuota, ProductQuota).
		indexAreaQuota = 0;
		modelListAreaQuota.add(productQuota);

		// set the new model
		gridAreaQuota.setModel(modelListAreaQuota);
	}

	public void getEditAreaQuota(ProductQuota productQuota, int index) {
		indexAreaQuota = 0;

		// update the value of the productQuota entity
		modelListAreaQuota.set(index, productQuota);

		// set the new model
		gridAreaQuota.setModel(modelListAreaQuota);
	}
	
	public void onClick$btnAddBranchQuota(Event e){
		// Branch quotas need at least one area. Otherwise errAreaQuotaEmpty is shown.
		errAreaQuotaEmpty.setVisible(false);
		if((modelListAreaQuota != null) && (modelListAreaQuota.getSize() > 0)){
			@SuppressWarnings("unchecked")
			List<ProductQuota> addedAreaQuotas = (List<ProductQuota>) modelListAreaQuota;
			
			// The ids of listed areas go to the branch popup, together with the area list.
			List<UUID> areaIdList = new ArrayList<UUID>();
			for(ProductQuota addedArea : addedAreaQuotas){
				areaIdList.add(addedArea.getBranchId());
			}
			for(int i = 0; modelListAreaQuota.size() > i; i++){
				ProductQuota quota = (ProductQuota) modelListAreaQuota.get(i);
			}
			for(int i = 0; modelListBranchQuota.size() > i; i++){
				ProductQuota quota = (ProductQuota) modelListBranchQuota.get(i);
			}
			
			Map<String, Object> args = new HashMap<String, Object>();
			ProductQuota productQuota = new ProductQuota();
			args.put("addedList", modelListBranchQuota);
			args.put("object", productQuota);
			args.put("processName", ProcessName.RESUBMIT);
			args.put("caller", this);
			args.put("areaIdList", areaIdList);
			args.put("addedAreaList", modelListAreaQuota);
			Window win = (Window) Executions.createComponents(ResourceHelper.getUtResource("zul.branchQuotaPopup"), divQuotaManagement, args);
			win.setClosable(true);
			win.setMaximized(false);
			win.setWidth("50%");	
			try{						
					win.doModal();														
				}catch(Exception e2){
					e2.printStackTrace();
				}				
		}else{
			errAreaQuotaEmpty.setVisible(true);
		}
	}
	
	
	@Override
	@SuppressWarnings("unchecked")
	public void doAfterEditBranchQuota(ProductQuota productQuota, ProductQuota newAreaQuota){
		// Works like doAfterEditAreaQuota one level down. An id-bearing branch quota is appended,
		// and its limits are added to the used totals of the area whose branch id equals
		// newAreaQuota's.
		if(productQuota.getProductQuotaId() != null){
			indexBranchQuota=0;
			indexAreaQuota=0;
			modelListBranchQuota.add(productQuota);
			gridBranchQuota.setModel(modelListBranchQuota);
			
			for(ProductQuota areaQuota : (List<ProductQuota>) modelListAreaQuota){
				if(areaQuota.getBranchId().equals(newAreaQuota.getBranchId())){
					// A null limit adds 0, so an unset limit leaves the area totals unchanged.
					areaQuota.setCurrSubsAmount(areaQuota.getCurrSubsAmount().add(productQuota.getSubsQuotaAmount() == null ? new BigDecimal(0): 
								   				productQuota.getSubsQuotaAmount()));
					areaQuota.setCurrRedmAmount(areaQuota.getCurrRedmAmount().add(productQuota.getRedmQuotaAmount() == null ? new BigDecimal(0): 
									   			productQuota.getRedmQuotaAmount()));
					areaQuota.setCurrRedmUnit(areaQuota.getCurrRedmUnit().add(productQuota.getRedmQuotaUnit() == null ? new BigDecimal(0): 
								   			productQuota.getRedmQuotaUnit()));
				}
			}
			gridAreaQuota.setModel(modelListAreaQuota);
			
			for(int i = 0; modelListAreaQuota.size() > i; i++){
				ProductQuota quota = (ProductQuota) modelListAreaQuota.get(i);
			}
			for(int i = 0; modelListBranchQuota.size() > i; i++){
				ProductQuota quota = (ProductQuota) modelListBranchQuota.get(i);
			}
		}
}
	
	private SerializableRowRenderer createGridBranchQuotaRowRenderer(){
		// Same ten-label Hbox layout as the region and area grids. The delete link is not blocked,
		// because no level sits below branch quotas.
		return new SerializableRowRenderer(){

			private static final long serialVersionUID = -1274120444393573730L;

			public void render(Row row, Object data)
					throws Exception {
				renderDataRow(row, (ProductQuota) data);
				
			}
		
			private void renderDataRow(Row row, final ProductQuota productQuota)throws DraritorException{
				
				
				new Label (++indexBranchQuota +"").setParent(row);
				/*loading data */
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
				
				// The id, level and curr fields are dereferenced, so each branch quota must carry
				// them.
				lblProductQuotaId.setValue(productQuota.getProductQuotaId().toString());
				lblProductQuotaId.setParent(hbox);
				lblProductQuotaId.setVisible(false);
				
				lblProductQuotaLevel.setValue(productQuota.getQuotaLevel().toString());
				lblProductQuotaLevel.setParent(hbox);
				lblProductQuotaLevel.setVisible(false);
				
				lblBranchId.setValue(String.valueOf(productQuota.getBranchId()));
				lblBranchId.setParent(hbox);
				lblBranchId.setVisible(false);
				
				BranchEngine branchEngine =  (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");
				lblBranchName.setValue(branchEngine.loadBranchDetail(productQuota.getBranchId()).getBranchName());
				lblBranchName.setParent(hbox);
				lblBranchName.setVisible(true);
				
				if(productQuota.getSubsQuotaAmount()!= null){
					lblSubsQuotaAmount.setValue(productQuota.getSubsQuotaAmount().toString());
				}else{
					lblSubsQuotaAmount.setValue("");
				}
				lblSubsQuotaAmount.setParent(hbox);
				lblSubsQuotaAmount.setVisible(false);
				
				if(productQuota.getRedmQuotaUnit()!= null){
					lblRdmQuotaUnit.setValue(productQuota.getRedmQuotaUnit().toString());
				}else{
					lblRdmQuotaUnit.setValue("");
				}
				lblRdmQuotaUnit.setParent(hbox);
				lblRdmQuotaUnit.setVisible(false);
				
				if(productQuota.getRedmQuotaAmount()!= null){
					lblRdmQuotaAmount.setValue(productQuota.getRedmQuotaAmount().toString());
				}else{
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
				
				/*loading data */
				if(productQuota.getSubsQuotaAmount() != null){
					new Label (nominal.format(productQuota.getSubsQuotaAmount())).setParent(row);
				} else {
					new Label().setParent(row);
				}
				
				if(productQuota.getRedmQuotaUnit() != null){
					new Label (nominalSeparator.format(productQuota.getRedmQuotaUnit())).setParent(row);
				} else {
					new Label().setParent(row);
				}
				
				if(productQuota.getRedmQuotaAmount() != null){
					new Label (nominal.format(productQuota.getRedmQuotaAmount())).setParent(row);
				} else {
					new Label().setParent(row);
				}
				
							
				Div div = new Div();
				final Label lbl = new Label();
				lbl.setValue(indexBranchQuota+"");
				lbl.setVisible(false);
				lbl.setParent(div);
				
				A edit = new A(CommonFns.getLabel("lbl.common.edit"));
				edit.addEventListener("onClick", new SerializableEventListener() {
					
					private static final long serialVersionUID = 8924975667518546245L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if(eventName.equals("onClick")){
							
							// Deep copy of the pre-edit branch quota, used by
							// doAfterEditBranchQuota(int, ProductQuota).
							oldQuota = (ProductQuota) SerializationUtils.clone(productQuota);
							
							for(int i = 0; modelListAreaQuota.size() > i; i++){
								ProductQuota quota = (ProductQuota) modelListAreaQuota.get(i);
							}
							for(int i = 0; modelListBranchQuota.size() > i; i++){
								ProductQuota quota = (ProductQuota) modelListBranchQuota.get(i);
							}
							
							// The row's 1-based number becomes the 0-based model position.
							int index = Integer.parseInt(lbl.getValue()) - 1;
							
							@SuppressWarnings("unchecked")
							List<ProductQuota> addedAreaQuotas = (List<ProductQuota>) modelListAreaQuota;
										
							List<UUID> areaIdList = new ArrayList<UUID>();
							for(ProductQuota addedArea : addedAreaQuotas){
								areaIdList.add(addedArea.getBranchId());
							}
							Map<String, Object> args = new HashMap<String, Object>();
							args.put("addedList", modelListBranchQuota);
							args.put("modelBranchQuota", productQuota);
							args.put("processName", ProcessName.RESUBMIT);
							args.put("index", index);
							args.put("areaIdList", areaIdList);
							args.put("addedAreaList", modelListAreaQuota);
							args.put("caller", UTProductResubmitComposer.this);
							Window win = (Window) Executions.createComponents(ResourceHelper.getUtResource("zul.branchQuotaPopupEdit"), divQuotaManagement, args);
							win.setClosable(false);
							win.setMaximized(false);
							win.setWidth("50%");	
							try{						
								win.doModal();														
							}catch(Exception e2){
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
								
				private static final long serialVersionUID = -2595835312771732070L;

				@Override
				@SuppressWarnings("unchecked")
				public void onEvent(Event event) throws Exception {
				String eventName = event.getName();
					if(eventName.equals("onClick")){
							// The area counter is reset because the parent area's row is
							// re-rendered after its totals change.
							indexAreaQuota=0;
							
							
							for(int i = 0; modelListAreaQuota.size() > i; i++){
								ProductQuota quota = (ProductQuota) modelListAreaQuota.get(i);
							}
							for(int i = 0; modelListBranchQuota.size() > i; i++){
								ProductQuota quota = (ProductQuota) modelListBranchQuota.get(i);
							}
							BranchEngine branchEngine =  (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");
							// The parent area is the one whose branch id equals this branch's
							// affiliate branch id.
							Branch branchDetail = branchEngine.loadBranchDetail(productQuota.getBranchId());
							for(ProductQuota areaQuota : (List<ProductQuota>) modelListAreaQuota){
								if(branchDetail.getAffiliateBranchId().equals(areaQuota.getBranchId())){								
									
									// The deleted branch's limits are subtracted from its area's
									// used totals. For example, 450 used minus a 150 branch gives
									// 300.
									areaQuota.setCurrSubsAmount(areaQuota.getCurrSubsAmount().subtract(productQuota.getSubsQuotaAmount() == null ? new BigDecimal(0): 
												   				productQuota.getSubsQuotaAmount()));
									
									areaQuota.setCurrRedmAmount(areaQuota.getCurrRedmAmount().subtract(productQuota.getRedmQuotaAmount() == null ? new BigDecimal(0): 
										   			productQuota.getRedmQuotaAmount()));
									
									areaQuota.setCurrRedmUnit(areaQuota.getCurrRedmUnit().subtract(productQuota.getRedmQuotaUnit() == null ? new BigDecimal(0): 
										   			productQuota.getRedmQuotaUnit()));
								
								}
							}
							// Removal is by equality on the ProductQuota captured when the row was
							// drawn.
							modelListBranchQuota.remove(productQuota);
							gridBranchQuota.setModel(modelListBranchQuota);
							gridAreaQuota.setModel(modelListAreaQuota);
							
							
							indexBranchQuota=0;
							
							
							for(int i = 0; modelListAreaQuota.size() > i; i++){
								ProductQuota quota = (ProductQuota) modelListAreaQuota.get(i);
							}
							for(int i = 0; modelListBranchQuota.size() > i; i++){
								ProductQuota quota = (ProductQuota) modelListBranchQuota.get(i);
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
	
	/** Only do after edit branch quota*/
	@Override
	@SuppressWarnings("unchecked")
	public void doAfterEditBranchQuota(int index, ProductQuota branchQuota) throws DraritorException{
		
		// Both counters are reset because the branch and area grids are re-rendered.
		indexBranchQuota=0;
		indexAreaQuota=0;
		
		BranchEngine branchEngine =  (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");
		Branch branchDetail = branchEngine.loadBranchDetail(branchQuota.getBranchId());
		for(ProductQuota areaQuota : (List<ProductQuota>) modelListAreaQuota){
			if(areaQuota.getBranchId().equals(branchDetail.getAffiliateBranchId())){								
				
				// The parent area's used totals change by new minus old, using the clone the edit
				// link stored in oldQuota. For example, 300 with old 150 and new 200 gives 350.
				areaQuota.setCurrSubsAmount(areaQuota.getCurrSubsAmount().subtract(oldQuota.getSubsQuotaAmount() == null ? new BigDecimal(0): 
							   				oldQuota.getSubsQuotaAmount()).add(branchQuota.getSubsQuotaAmount() == null ? new BigDecimal(0): 
								   				branchQuota.getSubsQuotaAmount()));
				
				areaQuota.setCurrRedmAmount(areaQuota.getCurrRedmAmount().subtract(oldQuota.getRedmQuotaAmount() == null ? new BigDecimal(0): 
					   			oldQuota.getRedmQuotaAmount()).add(branchQuota.getRedmQuotaAmount() == null ? new BigDecimal(0): 
					   				branchQuota.getRedmQuotaAmount()));
				
				areaQuota.setCurrRedmUnit(areaQuota.getCurrRedmUnit().subtract(oldQuota.getRedmQuotaUnit() == null ? new BigDecimal(0): 
					   			oldQuota.getRedmQuotaUnit()).add(branchQuota.getRedmQuotaUnit() == null ? new BigDecimal(0): 
					   				branchQuota.getRedmQuotaUnit()));
			
			}
		}
		// The edited branch quota replaces the old one at the position the popup returned.
		modelListBranchQuota.set(index, branchQuota);
		gridBranchQuota.setModel(modelListBranchQuota);
		gridAreaQuota.setModel(modelListAreaQuota);
	}

	public void getBranchQuota(ProductQuota productQuota) {

		// Appends a branch quota without changing any area totals.
		indexBranchQuota=0;
		modelListBranchQuota.add(productQuota);
		gridBranchQuota.setModel(modelListBranchQuota);

	}
	
	public void getEditBranchQuota(ProductQuota productQuota, int index) {
		
		// Replaces by position without changing area totals, unlike doAfterEditBranchQuota(int,
		// ProductQuota).
		indexBranchQuota = 0;
		modelListBranchQuota.set(index, productQuota);
		gridBranchQuota.setModel(modelListBranchQuota);
		
		
	}
	
	// Returns to the parent's rejected list window and leaves this one.
	public void onClick$btnBack(Event e){
    	 // Navigating Back to list
		backTo(parent.getWinRejectedList(), winUTProductResubmit);						 
		}
	
	/** function to set cooling off settings*/
	private void setCoolingOff(){
		// The stored cooling period is set through its text form. A missing period shows zero.
		if(product.getCoolingPeriod() != null){
			dcbCoolingOffPeriod.setValue(product.getCoolingPeriod().toString());
		}else{
			dcbCoolingOffPeriod.setValue(BigDecimal.ZERO);
		}
		
		/** radio group cooling off price*/
		Radio CoolingOffPriceInitial = new Radio(CoolingOfPriceType.InitialPrice.getLabel());
		// Each radio is built with the label key as its text, then relabelled with the resolved
		// text. Initial price is added before market price.
		CoolingOffPriceInitial.setLabel(CommonFns.getLabel(CoolingOfPriceType.InitialPrice.getLabel()));
		CoolingOffPriceInitial.setParent(rgrCoolingOffPrice);
				
		Radio CoolingOffPriceMarket = new Radio(CoolingOfPriceType.MarketPrice.getLabel());
		CoolingOffPriceMarket.setLabel(CommonFns.getLabel(CoolingOfPriceType.MarketPrice.getLabel()));
		CoolingOffPriceMarket.setParent(rgrCoolingOffPrice);
		
		// The radio for the stored price is selected by object. With no stored price the group
		// stays unselected, which getArg reads as market price.
		if(product.getCoolingOffPrice() != null){
			if(product.getCoolingOffPrice().shortValue() == CoolingOfPriceType.InitialPrice.getCode()){		
				rgrCoolingOffPrice.setSelectedItem(CoolingOffPriceInitial);						
			}else{					
				rgrCoolingOffPrice.setSelectedItem(CoolingOffPriceMarket);						
			}
		}
		
		// The refund and switching flags map yes to position 0 and any other code to position 1. A
		// null flag leaves its group unselected.
		if (product.getRefundSubscriptFee() != null){
		if(product.getRefundSubscriptFee().shortValue() == BooleanStatus.Yes.getCode()){
			rgrRefundSubsFee.setSelectedIndex(0);
		}else{
			rgrRefundSubsFee.setSelectedIndex(1);
		}
		}
		if (product.getRefundTaxFee() != null){
			if(product.getRefundTaxFee().shortValue() == BooleanStatus.Yes.getCode()){
				rgrRefundTaxFee.setSelectedIndex(0);
			}else{
				rgrRefundTaxFee.setSelectedIndex(1);
			}
		}
		if (product.getAllowMinimumSwitchingIn() != null){
			if(product.getAllowMinimumSwitchingIn().shortValue() == BooleanStatus.Yes.getCode()){
				rgrAllowMinimumSwitchingin.setSelectedIndex(0);
			}else{
				rgrAllowMinimumSwitchingin.setSelectedIndex(1);
			}
		}
	}

	/**
	 * This method is used to set offering Period Component
	 * */
	private void setOfferingDateComponent() {
		// With "no" at position 1, the start, end and maturity date boxes are disabled. For "yes"
		// they keep their page state. The issue date is always enabled.
		if (rgrOfferingPeriod.getSelectedIndex() == 1) {
			dtbStartOfferingPeriod.setDisabled(true);
			dtbEndOfferingPeriod.setDisabled(true);
			dtbMaturyDate.setDisabled(true);
		}
		// The issue date stays editable in both cases, because validateOffering requires it either
		// way.
		dtbIssueDate.setDisabled(false);
	}

	/**
	 * This method is used to set offering period component
	 */
	public void onClick$rgrOfferingPeriod(Event event) {
		// The selected radio's label is compared with BooleanStatus.Yes.toString(), so the page's
		// radio labels must be exactly that text.
		if (rgrOfferingPeriod.getSelectedItemApi().getLabel().equals(BooleanStatus.Yes.toString())) {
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
	 * This method is used to set tax applied component
	 */
	public void onClick$rgrTaxApplied(Event event) {
		// Choosing "no" disables the rate box and hides its required marker. Any other label
		// enables both. The value already in the box is kept.
		if (rgrTaxApplied.getSelectedItemApi().getLabel().equals(BooleanStatus.No.toString())) {
			txtTaxRate.setDisabled(true);
			flagTaxRate.setVisible(false);
		} else {
			txtTaxRate.setDisabled(false);
			flagTaxRate.setVisible(true);
		}
	}

	/**
	 * This method is used to validate the fee structures: the list must not be
	 * empty and one effective date must match the issue date or the start of
	 * the offering period
	 */
	private boolean validateFee() {
		// Which date a fee structure must match depends on the offering period: issue date when
		// "no" is at position 1, start of offering otherwise. Both paths hide all three labels
		// first.
		boolean result = true;
		// Position 1 is "no" in this group, matching how doAfterCompose selects it.
		if (rgrOfferingPeriod.getSelectedIndex() == 1) {
			errEmptyFeeStructure.setVisible(false);
			errEffectiveDateNotSameIssuedDate.setVisible(false);
			errEffectiveDateNotSameStartOfferingPeriod.setVisible(false);
			// An empty fee structure grid always fails, whichever date rule applies.
			if (gridFeeStructure.getModel().getSize() == 0) {
				errEmptyFeeStructure.setVisible(true);
				result = false;
			} else {
				boolean hasEffectiveDateEqualIssuedDate = false;
				// With no issue date the fee check passes. validateOffering reports the missing
				// date separately.
				Date issuedDate = dtbIssueDate.getValue();
				if (issuedDate != null) {
					@SuppressWarnings("unchecked")
					ListModelList feeStructures = (ListModelList) gridFeeStructure
							.getModel();
					if (feeStructures != null) {
						int size = feeStructures.size();
						for (int i = 0; i < size; i++) {
							FeeStructure selectedFeeStructure = (FeeStructure) feeStructures.get(i);
							// Date.compareTo compares to the millisecond, so an effective date
							// whose time of day differs from the date box value does not count as
							// equal.
							if (selectedFeeStructure.getEffectiveDate().compareTo(issuedDate) == 0) {
								hasEffectiveDateEqualIssuedDate = true;
								break;
							}
						}
						result = hasEffectiveDateEqualIssuedDate;
						errEffectiveDateNotSameIssuedDate.setVisible(!hasEffectiveDateEqualIssuedDate);
					}
				} else {
					// With no date to compare, only the empty-list rule applies.
					errEmptyFeeStructure.setVisible(false);
					result = true;
				}
			}
		} else {
			// Offering path: same steps as above, but the effective dates are compared with the
			// start of the offering period.
			errEmptyFeeStructure.setVisible(false);
			errEffectiveDateNotSameIssuedDate.setVisible(false);
			errEffectiveDateNotSameStartOfferingPeriod.setVisible(false);
			if (gridFeeStructure.getModel().getSize() == 0) {
				errEmptyFeeStructure.setVisible(true);
				result = false;
			} else {
				boolean hasEffectiveDateEqualStartOfferingPeriod = false;
				// A missing start date passes here. validateOffering shows its own error for it.
				Date startDate = dtbStartOfferingPeriod.getValue();
				if (startDate != null) {
					@SuppressWarnings("unchecked")
					ListModelList feeStructures = (ListModelList) gridFeeStructure
							.getModel();
					if (feeStructures != null) {
						int size = feeStructures.size();
						for (int i = 0; i < size; i++) {
							FeeStructure selectedFeeStructure = (FeeStructure) feeStructures.get(i);
							if (selectedFeeStructure.getEffectiveDate().compareTo(startDate) == 0) {
								hasEffectiveDateEqualStartOfferingPeriod = true;
								break;
							}
						}
						result = hasEffectiveDateEqualStartOfferingPeriod;
						errEffectiveDateNotSameStartOfferingPeriod.setVisible(!hasEffectiveDateEqualStartOfferingPeriod);
					}
				} else {
					errEmptyFeeStructure.setVisible(false);
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * This method is used to validate the tax rate when tax is applied
	 */
	private boolean validateTax() {

		// The rate is checked only when tax applies. Otherwise both rate messages are hidden and
		// the result is true.
		boolean result = true;

		// Reads the selected radio's label, so a selection must exist.
		if (rgrTaxApplied.getSelectedItemApi().getLabel().equals(BooleanStatus.Yes.toString())) {
			if (txtTaxRate.getValue() == null) {
				errTaxRateEmpty.setVisible(true);
				errTaxRateMax.setVisible(false);
				result = false;
			} else if (txtTaxRate.getValue().compareTo(new BigDecimal(100)) > 0) {
				// Rates above 100 fail. For example, 100 passes and 100.01 fails.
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
	 * This method is used to validate the offering period, issue and maturity
	 * dates
	 */
	private boolean validateOffering() {
		// With an offering period, start, end and maturity dates are required and compared using
		// DateUtil. Without one, their messages are hidden. In both cases the issue date is
		// required at the end.
		boolean result = true;

		// Like the other radio handlers, this compares the selected label with the yes text, so a
		// selection must exist.
		if (rgrOfferingPeriod.getSelectedItemApi().getLabel().equals(BooleanStatus.Yes.toString())) {
			if (ComponentValidation.isEmptyDatebox(dtbStartOfferingPeriod, errStartOfferingPeriodEmpty)) {
				result = false;
			}

			// The end date is compared with the start and issue dates only when both the end and
			// issue dates are filled. Each comparison controls its own invalid label.
			if (ComponentValidation.isEmptyDatebox(dtbEndOfferingPeriod, errEndOfferingPeriodEmpty)) {
				result = false;
			} else if (!ComponentValidation.isEmptyDatebox(dtbIssueDate, errIssueDateEmpty)) {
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

			// The second emptiness check in the else branch calls the same helper on the same box
			// again, so the maturity date is always compared with the issue date when it is
			// filled.
			if (ComponentValidation.isEmptyDatebox(dtbMaturyDate, errMaturyDateEmpty)) {
				result = false;
			} else if (!ComponentValidation.isEmptyDatebox(dtbMaturyDate, errMaturyDateEmpty)) {

				if (DateUtil.isEqualOrAfter(dtbIssueDate.getValue(), dtbMaturyDate.getValue())) {
					errMaturityDateInvalid.setVisible(true);
					result = false;
				} else {
					errMaturityDateInvalid.setVisible(false);
				}
			}

		} else {
			// Outside an offering period these messages are hidden, but the end-offering and
			// maturity invalid labels are left as they were.
			errMaturyDateEmpty.setVisible(false);
			errStartOfferingPeriodEmpty.setVisible(false);
			errEndOfferingPeriodEmpty.setVisible(false);
			errIssueDateInvalid.setVisible(false);
		}

		// Applies in both cases. A missing issue date hides the issue-invalid message so only the
		// empty message shows.
		if (ComponentValidation.isEmptyDatebox(dtbIssueDate, errIssueDateEmpty)) {
			errIssueDateInvalid.setVisible(false);
			result = false;
		}
		return result;
	}

	/**
	 * This method is used to create Fee Structure Information
	 */
	public void onClick$btnAddFeeStructure(Event e) {

		// The create popup gets the fee list, a new FeeStructure, this composer and the offering
		// context needed to check the effective date. The result comes back through
		// doAfterAddFeeStructure or getFeeStructure.
		final Map<String, Object> args = new HashMap<String, Object>();
		args.put("modelListFeeStructure", this.modelListFeeStructure);
		args.put("processName", ProcessName.RESUBMIT);
		FeeStructure feeStructure = new FeeStructure();
		args.put("feeStructure", feeStructure);
		args.put("caller", this);
		// The offering radio position is passed as an int, with 1 meaning no offering period,
		// matching validateFee.
		args.put("offeringPeriod", rgrOfferingPeriod.getSelectedIndex());
		args.put("issueDate", this.dtbIssueDate.getValue());
		args.put("startOfferingDate", this.dtbStartOfferingPeriod.getValue());
		final Window win = (Window) Executions
				.createComponents(ResourceHelper.getUtResource("zul.utProductFeeStructureInformationCreatePopup"),
						divFeeSturcture, args);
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
	public void doAfterAddFeeStructure(FeeStructure feeStructure) {
		// Only a fee structure with an id is appended, then recorded in feeStructureTemp as well.
		if (feeStructure.getFeeStructureId() != null) {
			indexFeeStructure = 0;
			this.modelListFeeStructure.add(feeStructure);
			gridFeeStructure.setModel(this.modelListFeeStructure);
			FeeStructure feStructure = feeStructure;
			if (feStructure != null) {
				// The null test cannot fail here because feeStructure was already dereferenced
				// above.
				feeStructureTemp.add(feStructure);
			}
		}
	}

	public void getFeeStructure(FeeStructure feeStructure) {
		// Appends without an id check and records the fee structure in feeStructureTemp.
		indexFeeStructure = 0;
		this.modelListFeeStructure.add(feeStructure);
		gridFeeStructure.setModel(this.modelListFeeStructure);
		FeeStructure feStructure = feeStructure;
		if (feStructure != null) {
			feeStructureTemp.add(feStructure);
		}
	}

	public void getFeeStructureEdit(FeeStructure feeStructure, int index) {
		indexFeeStructure = 0;
		this.modelListFeeStructure.set(index, feeStructure);
		gridFeeStructure.setModel(this.modelListFeeStructure);
		// After replacing by position, whatever FeeStructure is stored under
		// "feeStructureAttribute" on the fee div is added to feeStructureTemp, if any.
		FeeStructure feStructure = (FeeStructure) divFeeSturcture.getAttribute("feeStructureAttribute");
		if (feStructure != null) {
			feeStructureTemp.add(feStructure);
		}
	}

	/**
	 * This method is used to create the row renderer of the Fee Structure grid
	 */
	@SuppressWarnings("unused")
	private SerializableRowRenderer createGridFeeStructureRowRenderer() {
		// Row layout: an Hbox with hidden id, visible name, hidden front-end load, management fee,
		// calculation type, trailing method, sharing method, tiers label and redemption charge;
		// then the effective date; then the links. getArg reads these positions in this order.
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 2120856724342589471L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (FeeStructure) data);
			}

			private void renderDataRow(Row row, final FeeStructure feeStructure) throws DraritorException {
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
				Label lblEffectiveDate = new Label();

				// Every field is written with toString so getArg can parse it back with new
				// BigDecimal or new Short. Each of these fields must therefore be set.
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
				// The tier list is kept as a component attribute rather than text, and getArg
				// reads it from there.
				lblFeeTiers.setAttribute("feeTiers", feeStructure.getFeeTiers());
				lblFeeTiers.setParent(hbox);
				lblFeeTiers.setVisible(false);
				lblRedemptionFeeChargeFrom.setValue(feeStructure.getRedemptionFeeChargeFrom().toString());
				lblRedemptionFeeChargeFrom.setParent(hbox);
				lblRedemptionFeeChargeFrom.setVisible(false);

				hbox.setParent(row);
				// The effective date is formatted with sdf, the same pattern getArg parses with,
				// and it must be set.
				lblEffectiveDate = new Label(sdf.format(feeStructure.getEffectiveDate()));
				lblEffectiveDate.setParent(row);

				Div div = new Div();
				final Label lbl = new Label();
				// Unlike the other grids, this counter is incremented only here, so it numbers the
				// hidden label but no visible cell.
				lbl.setValue(++indexFeeStructure + "");
				lbl.setVisible(false);

				lbl.setParent(div);

				A edit = new A(CommonFns.getLabel("lbl.common.edit"));
				edit.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = 6677536395070327403L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals("onClick")) {

							final Map<String, Object> args = new HashMap<String, Object>();
							args.put("feeStructure", feeStructure);
							args.put("modelListFeeStructure", modelListFeeStructure);
							args.put("processName", ProcessName.RESUBMIT);
							args.put("index", Integer.parseInt(lbl.getValue()) - 1);
							// The edit popup gets the fee structure, its original effective date
							// and the tiers label. doAfterEditFeeStructure later updates that
							// label's attribute.
							args.put("feeStructureTemporary", feeStructure);
							args.put("originalEffectiveDate", feeStructure.getEffectiveDate());
							// Passing the label lets the edit callback refresh the tiers attribute
							// on this exact row.
							args.put("lblFeeTiers", lblFeeTiers);
							args.put("caller", UTProductResubmitComposer.this);
							args.put("offeringPeriod", rgrOfferingPeriod.getSelectedIndex());
							args.put("issueDate", dtbIssueDate.getValue());
							args.put("startOfferingDate", dtbStartOfferingPeriod.getValue());
							final Window win = (Window) Executions.createComponents(
									ResourceHelper.getUtResource("zul.utProductEditFeeStructurePopup"), divFeeSturcture,
									args);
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

				});
				edit.setParent(div);
				div.appendChild(new Space());

				A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = 6356319608124977235L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals("onClick")) {
							ProductEngine productEngine = (ProductEngine) ContextHelper.getApplicationContext()
									.getBean("utProductEngine");
							errFeeStructureAlreadyUsed.setVisible(false);
							// A fee structure the product engine reports as already used is kept,
							// and errFeeStructureAlreadyUsed is shown. Otherwise it is removed and
							// the grid re-rendered.
							if (productEngine.isFeeAlreadyUsed(feeStructure)) {
								errFeeStructureAlreadyUsed.setVisible(true);
							} else {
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

	@Override
	public void doAfterEditFeeStructure(int index, Label lblFeeTiers, FeeStructure feeStructure) {
		// An edit is applied only when the returned fee structure has an id. The row is replaced
		// by position, and the tier attribute on the passed label is updated.
		if (feeStructure.getFeeStructureId() != null) {
			this.modelListFeeStructure.set(index, feeStructure);
			indexFeeStructure = 0;
			gridFeeStructure.setModel(this.modelListFeeStructure);
			// The same label is passed back by the popup, so its attribute now holds the edited
			// tiers.
			lblFeeTiers.setAttribute("feeTiers", feeStructure.getFeeTiers());
			FeeStructure feStructure = (FeeStructure) divFeeSturcture.getAttribute("feeStructureAttribute");
			if (feStructure != null) {
				feeStructureTemp.add(feStructure);
			}
		}
	}
	
	private void listScheduleSetup(){
		// Builds copies of the product's cut-offs rather than placing the product's own objects in
		// the grids. Redemption copies keep the date-to and time-to; disbursement copies do not.
		List<CutOff> listCutOff = product.getCutOffs();
		List<CutOff> cutOffRedList = new ArrayList<>();
		List<CutOff> cutOffDisbursementList = new ArrayList<>();

		for(CutOff cutOff : listCutOff){
			CutOff cutOffRed = new CutOff();
			CutOff cutOffDisbursement = new CutOff();
			// The cut-off type is compared with equals against the type code. A cut-off of any
			// other type goes into neither grid.
			if (cutOff.getCutOffType().equals(CutOffType.CutOffRedemption.getCode())) {
				cutOffRed.setCutOffDate(cutOff.getCutOffDate());
				if(cutOff.getCutOffDateTo() != null){
					cutOffRed.setCutOffDateTo(cutOff.getCutOffDateTo());
				}
				cutOffRed.setCutOffTime(cutOff.getCutOffTime());
				if(cutOff.getCutOffTimeTo() != null){
					cutOffRed.setCutOffTimeTo(cutOff.getCutOffTimeTo());
				}
				cutOffRed.setValueDate(cutOff.getValueDate());
				cutOffRed.setCutOffId(cutOff.getCutOffId());
				cutOffRed.setCutOffType(cutOff.getCutOffType());
				cutOffRedList.add(cutOffRed);
			}
			// The two type checks are independent ifs, so each cut-off is tested against both
			// codes.
			if (cutOff.getCutOffType().equals(CutOffType.Disbursement.getCode())) {
				cutOffDisbursement.setCutOffDate(cutOff.getCutOffDate());
				cutOffDisbursement.setCutOffTime(cutOff.getCutOffTime());
				cutOffDisbursement.setValueDate(cutOff.getValueDate());
				cutOffDisbursement.setCutOffId(cutOff.getCutOffId());
				cutOffDisbursement.setCutOffType(cutOff.getCutOffType());
				cutOffDisbursementList.add(cutOffDisbursement);
			}
		}
		// Both schedule counters are reset before their grids get new models and renderers.
		indexCutOff = 0;
		modelListCutOffRed = new ListModelList(cutOffRedList);
		gridCutOffRedemption.setModel(modelListCutOffRed);
		gridCutOffRedemption.setRowRenderer(createGridCutOffRedRowRenderer());

		//grid position cut off disbursement
		indexDis = 0;
		modelListDisbursement = new ListModelList(cutOffDisbursementList);
		gridDisbursement.setModel(modelListDisbursement);
		gridDisbursement.setRowRenderer(createGridDisbursementRowRenderer());
	}

	@Override
	public void onClick$btnClose(Event e) {
		// Asks for confirmation before closing. confirmDialogDoYes does the closing.
		showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), new HashMap<String, Object>());
	}

	@Override
	protected void confirmDialogDoYes(Map<String, Object> map) {
		((DefaultDesktop) SessionManager.getAppDesktop()).closeActiveWindow();
	}
	
	public void onSelect$cmbPricingType(Event e) {
		// Same fixed NAV toggle as in getPricingType. Position 0 is excluded by the > 0 test.
		String pricingType = "";
		// For any other pricing type, the box is disabled and reset to zero, the same value
		// doValidate forces.
		if (cmbPricingType.getSelectedIndex()> 0) {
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

	public void onChange$dcbMaximumInvestor(Event e) throws Exception {
		// The format is cleared first so a value brought below 1000 loses the grouping format. For
		// example, 1500 is formatted with grouping and maxlength 6; changing it to 800 removes the
		// format and sets maxlength 5.
		dcbMaximumInvestor.setFormat(null);
		if(dcbMaximumInvestor.getValue()!=null){
			// An emptied box also gets maxlength 5.
			if (dcbMaximumInvestor.getValue().compareTo(new BigDecimal(1000)) >= 0) {
				dcbMaximumInvestor.setFormat(ResourceHelper
						.getUtResource("format.decimal.int"));
				dcbMaximumInvestor.setMaxlength(6);
			} else {
				dcbMaximumInvestor.setMaxlength(5);
			}
		}else{
			dcbMaximumInvestor.setMaxlength(5);
		}
	}

	public void onChange$dcbMaxNumberOfSubscriptionWithinAYear(Event e)
			throws Exception {
		// Same 1000 threshold and format rule as the maximum investor box, applied to the yearly
		// subscription count.
		dcbMaxNumberOfSubscriptionWithinAYear.setFormat(null);
		if(dcbMaxNumberOfSubscriptionWithinAYear.getValue()!=null){
			if (dcbMaxNumberOfSubscriptionWithinAYear.getValue().compareTo(
					new BigDecimal(1000)) >= 0) {
				dcbMaxNumberOfSubscriptionWithinAYear.setFormat(ResourceHelper
						.getUtResource("format.decimal.int"));
				dcbMaxNumberOfSubscriptionWithinAYear.setMaxlength(6);
			} else {
				dcbMaxNumberOfSubscriptionWithinAYear.setMaxlength(5);
			}
		}else{
			dcbMaxNumberOfSubscriptionWithinAYear.setMaxlength(5);
		}
	}

	public void onChange$dcbMaxNumberOfSwitchingWithinAYear(Event e)
			throws Exception {
		// The same rule again, for the yearly switching count.
		dcbMaxNumberOfSwitchingWithinAYear.setFormat(null);
		if(dcbMaxNumberOfSwitchingWithinAYear.getValue()!=null){
			if (dcbMaxNumberOfSwitchingWithinAYear.getValue().compareTo(
					new BigDecimal(1000)) >= 0) {
				dcbMaxNumberOfSwitchingWithinAYear.setFormat(ResourceHelper
						.getUtResource("format.decimal.int"));
				dcbMaxNumberOfSwitchingWithinAYear.setMaxlength(6);
			} else {
				dcbMaxNumberOfSwitchingWithinAYear.setMaxlength(5);
			}
		}else{
			dcbMaxNumberOfSwitchingWithinAYear.setMaxlength(5);
		}
	}

	public void onChange$dcbMaxNumberOfRedemptionWithinAYear(Event e)
			throws Exception {
		// The same rule again, for the yearly redemption count.
		dcbMaxNumberOfRedemptionWithinAYear.setFormat(null);
		if(dcbMaxNumberOfRedemptionWithinAYear.getValue()!=null){
			if (dcbMaxNumberOfRedemptionWithinAYear.getValue().compareTo(
					new BigDecimal(1000)) >= 0) {
				dcbMaxNumberOfRedemptionWithinAYear.setFormat(ResourceHelper
						.getUtResource("format.decimal.int"));
				dcbMaxNumberOfRedemptionWithinAYear.setMaxlength(6);
			} else {
				dcbMaxNumberOfRedemptionWithinAYear.setMaxlength(5);
			}
		}else{
			dcbMaxNumberOfRedemptionWithinAYear.setMaxlength(5);
		}
	}

	public void onClick$btnSetMaximumSubsAYear(Event e) {
		// The three set-maximum buttons write MAX_AMOUNT_YEARLY and always apply the grouping
		// format with maxlength 6, whatever the value is.
		dcbMaxNumberOfSubscriptionWithinAYear.setValue(MAX_AMOUNT_YEARLY);
		dcbMaxNumberOfSubscriptionWithinAYear.setFormat(ResourceHelper
				.getUtResource("format.decimal.int"));
		dcbMaxNumberOfSubscriptionWithinAYear.setMaxlength(6);
	}

	public void onClick$btnSetMaximumRedAYear(Event e) {
		dcbMaxNumberOfRedemptionWithinAYear.setValue(MAX_AMOUNT_YEARLY);
		dcbMaxNumberOfRedemptionWithinAYear.setFormat(ResourceHelper
				.getUtResource("format.decimal.int"));
		dcbMaxNumberOfRedemptionWithinAYear.setMaxlength(6);
	}

	public void onClick$btnSetMaximumSwiAYear(Event e) {
		dcbMaxNumberOfSwitchingWithinAYear.setValue(MAX_AMOUNT_YEARLY);
		dcbMaxNumberOfSwitchingWithinAYear.setFormat(ResourceHelper
				.getUtResource("format.decimal.int"));
		dcbMaxNumberOfSwitchingWithinAYear.setMaxlength(6);
	}

	public void onClick$rgrRetryFlag(Event event) {
		// Turning retry on enables the max retry box and shows its marker; turning it off disables
		// it. The box keeps its value, and getArg then sends zero.
		if (rgrRetryFlag.getSelectedItemApi().getLabel()
				.equals(BooleanStatus.Yes.toString())) {
			dcbMaxRetry.setDisabled(false);
			maxRetryAsterix.setVisible(true);
		} else {
			dcbMaxRetry.setDisabled(true);
			maxRetryAsterix.setVisible(false);
		}
	}

	private boolean validateRetry() {
		// Max retry is required and non-negative only while retry is on. Otherwise all three retry
		// messages are hidden.
		boolean result = true;

		if (rgrRetryFlag.getSelectedItemApi().getLabel()
				.equals(BooleanStatus.Yes.toString())) {
			// The empty check hides the negative message so only one message shows.
			if (ComponentValidation.isEmptyDecimalbox(dcbMaxRetry,
					errMaxRetryEmpty)) {
				result = false;
				errMaxRetryNoNegative.setVisible(false);
			} else if (ComponentValidation.isNegative(dcbMaxRetry,
					errMaxRetryNoNegative)) {
				result = false;
				errMaxRetryEmpty.setVisible(false);
			}
		} else {
			errMaxRetryInvalid.setVisible(false);
			errMaxRetryEmpty.setVisible(false);
			errMaxRetryNoNegative.setVisible(false);
		}

		return result;
	}
	
	@Override
	public void doAfterAddCashAccount(CashAccount cashAccount) {
		// The counter is reset so the re-render gives rows positions 0, 1, 2 and so on. The grid
		// is also made visible.
		indexSetTable = 0;
        this.cashAccountModelList.add(cashAccount);
        this.gridCashAccount.setModel(cashAccountModelList);
        this.gridCashAccount.setVisible(true);
	}

	@Override
	public void doAfterEditCashAccount(Integer ind, CashAccount cashAccount) {
		// ListModelList.set makes the grid re-render just the replaced row.
		this.cashAccountModelList.set(ind, cashAccount);
		// Setting the counter to the edited position lets that single re-rendered row capture the
		// right index for its links.
		indexSetTable = ind;
	}
	
	@SuppressWarnings("unchecked")
	public void onClick$btnAddCashAccount(Event e){
		// This local map hides the composer's arg field inside this method.
		Map<String,Object> arg = new HashMap<String,Object>();
	    CashAccount cashAccount = new CashAccount();
        arg.put("caller", this);
        arg.put("cashAccountModelList", this.cashAccountModelList);
        // The search helper opens the cash account popup from this window. It returns through
        // doAfterAddCashAccount.
        Search.addUTCashAccount(winUTProductResubmit, arg, cashAccount);
	}
	
	private void setSettlementPricing(){
		// With no application type both sections keep their page visibility. A custodian sees only
		// the cash account section and a selling agent only the settlement section.
		if(appType != null){
			divCashAccount.setVisible(appType.shortValue() == ApplicationType.CUSTODIAN.getCode() ? true : false);
			divSettlement.setVisible(appType.shortValue() == ApplicationType.SELLINGAGENT.getCode() ? true : false);
		}
	}
	
	protected SerializableRowRenderer createGridCashAccountRowRenderer() {
		// Each row shows bank, branch, account name, number and an active or inactive label, then
		// the edit and delete links. The links use the index captured when the row was drawn.
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 1L;

			public void render(Row row, Object data) throws Exception {
				CashAccount cashAccount = (CashAccount) data;
				renderDataRow(row, cashAccount);
			}

			private void renderDataRow(Row row, final CashAccount cashAccount) {
				new Label(cashAccount.getBankName()).setParent(row);
				new Label(cashAccount.getBranchName()).setParent(row);
				new Label(cashAccount.getAccountName()).setParent(row);
				new Label(cashAccount.getAccountNo()).setParent(row);
				// The account status is compared with the yes code, so it must be set.
				new Label(cashAccount.getAccountStatus()
						.shortValue() == BooleanStatus.Yes.getCode() ? CommonFns
						.getLabel("lbl.common.active") : CommonFns
								.getLabel("lbl.common.inactive")).setParent(row);

				Div div = new Div();
				// Captured before the counter is incremented at the end of the render, giving the
				// rows indexes 0, 1, 2 and so on in render order.
				final Integer ind = indexSetTable;

				A edit = new A(CommonFns.getLabel("lbl.common.edit"));
				edit.addEventListener("onClick",
						new SerializableEventListener() {
									private static final long serialVersionUID = 673019365512199997L;

									@SuppressWarnings("unchecked")
									public void onEvent(Event event)
											throws Exception {
										String eventName = event.getName();
										if (eventName.equals("onClick")) {
											Map<String, Object> args = new HashMap<String, Object>();
											args.put("currentCashAccount", cashAccount);
											args.put("caller", UTProductResubmitComposer.this);
											args.put("ind", ind);
											args.put("cashAccountModelList", cashAccountModelList);
											Search.editUTCashAccount(winUTProductResubmit, args, cashAccount);
										}
									}
								});

				edit.setParent(div);
				div.appendChild(new Space());
				A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener("onClick",
						new SerializableEventListener() {
							private static final long serialVersionUID = 673019365512199997L;

							public void onEvent(Event event) throws Exception {
								String eventName = event.getName();
								if (eventName.equals("onClick")) {
									// Removes by the captured position. The model is then set
									// again and the counter reset, so the remaining rows get fresh
									// positions.
									cashAccountModelList.remove(ind.intValue());
									gridCashAccount.setModel(cashAccountModelList);
									indexSetTable = 0;
								}
							}
						});

				delete.setParent(div);
				div.setParent(row);
				
				// Incremented last so the next row gets the next position.
				indexSetTable++;
			}
		};
	}
	
	private void initAppType(){
		// The application type comes from the APPLICATION_TYPE system parameter, parsed as a
		// Short.
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		try {
			// A missing parameter object would make getParamValue throw a NullPointerException,
			// which neither catch block handles.
			appType = Short.valueOf(referenceLookupEngine
					.getSysParamById(SysParamId.APPLICATION_TYPE)
					.getParamValue());
		} catch (NumberFormatException e) {
			// A non-numeric value or an engine failure is logged and leaves appType null.
			logger.error(e.getMessage(), e);
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}
	}
}
