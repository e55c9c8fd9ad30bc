/*
 * Drives the ZK screen for creating a unit trust product. doAfterCompose fills the dropdowns,
 * radio groups and segment checkboxes from lookup engines, enums and system parameters. It also
 * binds seven grids (distribution branches, redemption cut-offs, disbursements, fee structures,
 * region, area and branch quotas) to their own ListModelList and row renderer; the cash account
 * grid gets its renderer there and its model on the first added account. Popups opened here get
 * this composer as "caller" and report back through the doAfter... and get... callbacks, which
 * change those models and the quota totals that cascade from branch to area, area to region and
 * region to nationQuota. Renderers hide key values in invisible labels, and getArg reads them back
 * by child position, so both must keep the same layout. onClick$btnSubmit runs doValidate and,
 * only if every check passes, sends the getArg map to the confirmation page.
 */
package draritor.avantrade.ut.web.product.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowCreate;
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
import draritor.avantrade.ut.model.constant.DividendOption;
import draritor.avantrade.ut.model.constant.PricingType;
import draritor.avantrade.ut.model.domain.CashAccount;
import draritor.avantrade.ut.model.domain.CutOff;
import draritor.avantrade.ut.model.domain.DistributionBranch;
import draritor.avantrade.ut.model.domain.FeeStructure;
import draritor.avantrade.ut.model.domain.InvestmentManager;
import draritor.avantrade.ut.model.domain.ProductQuota;
import draritor.avantrade.ut.model.engine.ProductEngine;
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
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.apache.commons.lang.SerializationUtils;
import org.apache.commons.lang.StringUtils;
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
 * Composer of the product tab used to create a unit trust product. It holds
 * the UI controls and shared state of the product setup screens.
 */
@SuppressWarnings({ "serial", "unchecked" })
public class UTProductTabCreateComposer extends CommonComposer implements UTProductSearchBranchComposerCallerInterface, UTSearchScheduleSetupPopupCallerInterface, UTCutOffPopupEditCallerInterface, UTDisbursementEditCallerInterface, UTProductFeeStructurePopupCallerInterface, UTProductEditFeeStructurePopupCallerInterface, 
													UTSearchQuotaManagementPopupCallerInterface, UTRegionQuotaEditCallerInterface, UTAreaQuotaEditCallerInterface, UTBranchQuotaEditCallerInterface , UTProductAddCashAccountInterface, UTProductEditCashAccountInterface
{
	private static final long serialVersionUID = -2415182489996175425L;
	// The window this composer is applied to. doAfterCompose casts its parent to
	// AbstractMainWindowCreate, so the page must nest it inside such a window. Every popup and
	// notification opened from here is anchored to it or to one of its divs.
	private Window winUTProductTabCreate;
	// Enclosing creation window. doAfterCompose registers winUTProductTabCreate with it, and
	// getArg asks it for the confirm composer that the confirmation page receives under the
	// "composer" key.
	private AbstractMainWindowCreate parent;
	// Row counters for the cut-off, disbursement, branch, region, area and branch quota grids.
	// Each renderer increments its counter for every row it draws and writes the number into a
	// visible index cell and a hidden label. Every callback that changes a model sets the matching
	// counter back to 0 first, so numbering restarts at 1 when the rows are drawn again. The
	// hidden label, minus one, is the model index handed to edit popups.
	private int indexCutOff;
	private int indexDis;
	private int indexBranch;
	private int indexRegionQuota;
	private int indexAreaQuota;
	private int indexBranchQuota;
	
	// Public self-reference assigned in doAfterCompose, so other code holding this composer can
	// reach the same instance through the field.
	public UTProductTabCreateComposer mainWin;
	
	//main page component
	private Textbox txtProductCode;
	private Textbox txtProductName;
	private Listbox cmbInvestmentManager;
	// Radio group read by getArg only when an item is selected. doValidate shows
	// errClassificationEmpty when nothing is chosen.
	private Radiogroup rgrClassification;
	private Listbox cmbCurrency;
	private Listbox cmbCustodyBank;
	private Textbox txtIsinCode;
	private Textbox txtBloombergCode;
	// Filled by getUtCategory from UNIT_TRUST_CATEGORY lookups. Item values are lookup detail ids,
	// labels are lookup values.
	private Listbox cmbUnitTrustCategory;
	private Textbox txtIssuerProductCode;
	private Textbox txtSecuritiesCommisionCode;
	private Textbox txtExternalCode;
	private Radiogroup rgrInvestmentCategory;
	// Filled by getSettlementPeriode with items "T+0" up to "T+n", where n comes from the
	// MAX_SETTLEMENT_PERIOD system parameter. Item values are the day counts as strings.
	private Listbox cmbSettlementPeriod;
	private Listbox cmbDividendReinvest;
	private DateboxRefined dteLaunchDate;
	// Filled by getRiskProfile with risk profile scores. Item values are score ids.
	private Listbox cmbRiskProfile;
	// Its selected label is compared with BooleanStatus.Yes/No.toString() in onClick$rgrTaxApplied
	// and validateTax. The radio labels on the page must therefore match that text for the tax
	// rate to be enabled and checked.
	private Radiogroup rgrTaxApplied;
	// Enabled only when tax is applied. validateTax requires a value of at most 100 in that case,
	// and getArg passes the raw value through whether or not tax applies.
	private Decimalbox txtTaxRate;
	private Radiogroup rgrStandingInstruction;
	private Radiogroup rgrActive;
	private Radiogroup rgrCbestInterface;
	// getArg reads its selected item without a -1 check, so the page must supply a preselected
	// radio.
	private Radiogroup rgrTradingNAV;
	private Listbox cmbProductCategory;
	private Listbox cmbProductType;
	// Container whose children are all Checkboxes created by getCustomerSegment, one per
	// CUSTOMER_SEGMENT lookup. doValidate and getArg iterate its children cast to Checkbox, so no
	// other component type may be added to it.
	private Hbox hbCustomerSegment;
	// Reassigned for each checkbox that getCustomerSegment creates, so after compose it refers
	// only to the last segment checkbox. Code that needs every segment reads hbCustomerSegment's
	// children instead.
	private Checkbox chkCustomerSegment;
	// Like rgrCbestInterface, getArg reads this group's selection without a -1 check, so a default
	// selection is expected on the page.
	private Radiogroup rgrDSC;
	
	// Validation labels for the main tab. Each ComponentValidation helper receives one and decides
	// its visibility. doValidate only hides sibling labels itself when a field has several
	// mutually exclusive messages.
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
	// Shown when the issuer product code fails ComponentValidation.isCharacterOnly. It is checked
	// right after the emptiness check on the same textbox, and both checks run on each submit.
	private Label errIssuerProdCodeCharOnly;
	
	
	//1st Popup Tab Component
	private Radiogroup rgrOfferingPeriod;
	// Start, end and maturity date boxes are enabled only while the offering period radio shows
	// BooleanStatus.Yes. The issue date box stays enabled in both cases, and validateOffering
	// requires it in both.
	private DateboxRefined dtbStartOfferingPeriod;
	private DateboxRefined dtbEndOfferingPeriod;
	private DateboxRefined dtbIssueDate;
	private DateboxRefined dtbMaturyDate;
	// Amount and unit limits for subscription, top-up, redemption and switching. doValidate checks
	// each for empty, above MAX_AMOUNT_UNIT and negative, and each maximum box is also compared
	// with its minimum through isInvalidMinMax.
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
	// Investor counts are bounded by MAX_INVESTOR rather than MAX_AMOUNT_UNIT and are displayed
	// with the nominalSeparator format.
	private Decimalbox dcbMinimumInvestor;
	private Decimalbox dcbMaximumInvestor;
	private Decimalbox dcbInitialNAV;
	// Filled from the PricingType enum. doValidate and onSelect$cmbPricingType only act on a
	// selection past index 0, and compare the selected label, not the value, with
	// PricingType.FIX_NAV.getValue().
	private Listbox cmbPricingType;
	// Required only for the FIX_NAV pricing type. For any other type, onSelect$cmbPricingType and
	// doValidate both force it to zero, so getArg can format it without meeting a null value.
	private Decimalbox dcbFixedNavValue;
	private Decimalbox dcbMaximumUnit;
	private Decimalbox dcbMaximumUnitPercentage;
	private Decimalbox dcbQuotaUnit;
	private Decimalbox dcbQuotaAmount;
	private Decimalbox dcbRedemptionMaxLimitPercentage;
	// Yearly transaction counts. The onChange handlers switch their display format and length, the
	// btnSetMaximum... handlers fill them with MAX_AMOUNT_YEARLY, and doValidate bounds them by
	// MAX_INVESTOR.
	private Decimalbox dcbMaxNumberOfSubscriptionWithinAYear;
	private Decimalbox dcbMaxNumberOfRedemptionWithinAYear;
	private Decimalbox dcbMaxNumberOfSwitchingWithinAYear;
	// Daily AUM component checkboxes. doValidate requires at least one of the six to be ticked,
	// and getArg turns each into a Yes/No code, a boolean key and, when ticked, its label.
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
	// The selected label decides whether dcbMaxRetry is enabled and validated. getArg forwards a
	// non-zero max retry only when the selected value is "-1".
	private Radiogroup rgrRetryFlag;
	private Decimalbox dcbMaxRetry;
	private Label maxRetryAsterix;
	// doAfterCompose initialises it to zero, so it passes the emptiness check unless the user
	// clears it.
	private Decimalbox dcbCoolingOffPeriod;
	// Holds two radios added in doAfterCompose: initial price at index 0, preselected, then market
	// price. getArg maps index 0 to InitialPrice and every other index to MarketPrice.
	private Radiogroup rgrCoolingOffPrice;
	private Radiogroup rgrRefundSubsFee;
	private Radiogroup rgrRefundTaxFee;
	// Minimum balances left after redemption and after switching. They follow the same empty,
	// maximum and negative checks as the amount limits.
	private Decimalbox dcbMinimumBalanceAfterRedemptionUnit;
	private Decimalbox dcbMinimumBalanceAfterSwitchingUnit;
	// RSP subscription limits are enabled and validated only while flagrsp is true. getArg
	// substitutes zero for an empty box.
	private Decimalbox dcbMinimumRspSubscriptionAmount;
	private Decimalbox dcbMaximumRspSubscriptionAmount;
	private Radiogroup rgrAllowMinimumSwitchingin;
	
	//Warning Popup Tab Component
	private Label errOfferingPeriodEmpty;
	// Error labels in groups named Empty, Max, NoNegative and Invalid per field. In doValidate the
	// checks for one field are chained with else-if, and each branch hides the other labels of
	// that field, so at most one message per field is left visible after a failed check.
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
	// Shown when the nation quota amount or unit is set below what the regions already use
	// (nationQuota current totals). Both doValidate and the onChange handlers of the quota boxes
	// raise it.
	private Label errQuotaAmountExceeded;
	private Label errQuotaUnitExceeded;
	private Label errMaximumUnitPercentageMax;
	private Label errMaximumUnitMax;
	private Label errFixNAvValueMax;
	private Label errTaxRateMax;
	
	private Label errMaxRetryEmpty;
	private Label errMaxRetryInvalid;
	// Invalid labels mark a maximum smaller than its minimum according to
	// ComponentValidation.isInvalidMinMax. That check is reached only after the maximum has passed
	// its empty, max and negative checks.
	private Label errMaxSubsAmtInvalid;
	private Label errMaxSubsTopupInvalid;
	private Label errMaxRedUnitInvalid;
	private Label errMaxRedAmountInvalid;
	private Label errMaxSwitchingUnitInvalid;
	private Label errMaxSwitchingAmountInvalid;
	
	// NoNegative labels are raised by ComponentValidation.isNegative, which doValidate calls only
	// after the emptiness and maximum checks of the same field have passed.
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
	// Settlement account names and numbers, shown inside divSettlement. doValidate requires all
	// ten only when the application type is SELLINGAGENT, and getArg passes them through
	// unchanged.
	private Textbox txtSubscriptionAccoutNumber;
	private Textbox txtRedemptionAccountName;
	private Textbox txtRedemptionAccountNumber;
	private Textbox txtFeeAccountName;
	private Textbox txtFeeAccountNumber;
	private Textbox txtTempSavingAccountName;
	private Textbox txtTempSavingAccountNumber;
	private Textbox txtFundCashAccountName;
	private Textbox txtFundCashAccountNumber;
	// Rounding lists are filled from the Rounding enum, decimal lists with 0 up to
	// MAX_DECIMAL_DIGIT. getArg sends both the visible label and the stored value for each.
	private Listbox cmbPricingRounding;
	private Listbox cmbPricingDecimal;
	private Listbox cmbUnitsRounding;
	private Listbox cmbUnitsDecimal;
	private Listbox cmbAmountRounding;
	private Listbox cmbAmountDecimal;
	
	// Required and bounded by MAX_NAV_TOLERANCE_CHECK in doValidate.
	private Decimalbox dcbNavToleranceCheck;
	// Visible only for the CUSTODIAN application type (see setSettlementPricing). It holds the
	// cash account grid that doValidate checks for custodians.
	private Div divCashAccount;
	private Grid gridCashAccount;
	// Visible only for the SELLINGAGENT application type. It holds the settlement account
	// textboxes.
	private Div divSettlement;
	// Application type code read from the APPLICATION_TYPE system parameter. It stays null if the
	// lookup fails or the value is not numeric, and setSettlementPricing then leaves both
	// settlement divs as the page defines them.
	private Short appType;
	
	//Warning Popup Tab Component
	private Label errCashAccountEmpty;
	// Shown when no active cash account belongs to the company's own bank. Its text is set at run
	// time with the bank code filled in.
	private Label errOneCashAccountMustSameCustody;
	// Position counter for the cash account renderer. Each rendered row captures the current value
	// as its model index and then increments it, so it must be 0 before the whole grid is drawn
	// again.
	private int indexSetTable;
	// Cash accounts added through popups. The same instance is handed to the add and edit popups,
	// checked by doValidate for custodians, and passed whole to the confirmation page by getArg.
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
	// Fee structures shown in gridFeeStructure. validateFee checks their effective dates against
	// the issue or start offering date.
	private ListModelList modelListFeeStructure;
	// Row counter for the fee grid. The renderer pre-increments it into a hidden label whose value
	// minus one is the index passed to the edit popup.
	private int indexFeeStructure;
	
	//Branch Quota
	private Grid gridBranch;
	// Distribution branches chosen through the branch search popup. The popup also receives this
	// list under the "MLB" key.
	private ListModelList modelListBranch;
	
	//Warning Popup Tab Component
	private Label errEmptyFeeStructure;
	// Shown by validateFee when no fee structure takes effect exactly on the issue date (offering
	// period option at index 1). The next label plays the same role for the start offering date.
	private Label errEffectiveDateNotSameIssuedDate;
	private Label errEffectiveDateNotSameStartOfferingPeriod;
	
	// File template settings. All four are required by doValidate, and getArg forwards their
	// labels and values.
	private Listbox cmbDelimiter;
	private Listbox cmbInstitutionFlag;
	private Listbox cmbHasHeader;
	private Textbox txtExtension;
	
	private Label errDelimiterEmpty;
	private Label errInstitutionFlagEmpty;
	private Label errHasHeaderEmpty;
	private Label errExtensionEmpty;
	// Parent component for the cut-off and disbursement popups.
	private Div divScheduleSetup;
	// Daily cut-off time. It is required, and getArg sends it both raw and formatted with tdf.
	private TimeboxRefined dbDailyCutOffTime;
	private Grid gridCutOffRedemption;
	// Redemption cut-offs. Rows are read back from the grid in getArg, not from this list, so the
	// renderer layout is what the confirmation page receives.
	private ListModelList modelListCutOffRed;
	
	private Grid gridDisbursement;
	private ListModelList modelListDisbursement;
	
	// Asterisks marking start, end and maturity dates as mandatory. onClick$rgrOfferingPeriod
	// shows them only for the Yes option.
	private Label mandatoryStartOffering;
	private Label mandataroyEndOffering;
	private Label mandatoryMaturyDate;
	
	// Asterisks toggled together with the tax rate and RSP limit boxes to show when those fields
	// are required.
	private Label flagTaxRate;
	private Label flagMinimumRspSubscriptionAmount;
	private Label flagMaximumRspSubscriptionAmount;
	
	// Summary error label shown whenever doValidate fails any check.
	private Label errCommonError;
	private Label errDailyCutOffTime;
	
	// Hidden in doAfterCompose when the PRODUCT_CATEGORY_STATUS parameter is 0. doValidate then
	// skips the product category check.
	private Row rowProductCategory;
	
	// Disabled whenever the offering period is not the Yes option, so quotas can only be managed
	// for products with an offering period.
	private Tab tabQuotaManagement;
	private Div divQuotaManagement;
	// Copy of a quota row made just before its edit popup opens. The doAfterEdit...Quota(int, ...)
	// callbacks subtract its amounts from the parent totals and add the edited amounts. It is
	// overwritten on every edit click, so only one edit can be in progress at a time.
	private ProductQuota oldQuota;
	// Top quota level. Its subscription and redemption limits come from dcbQuotaAmount and
	// dcbQuotaUnit, and its current totals track what the regions use. Region popups receive it
	// and may return a replacement through doAfterEditRegionQuota.
	private ProductQuota nationQuota;
	
	private Grid gridRegionQuota;
	// Region, area and branch quota models. A region quota's current totals sum its areas' limits,
	// and an area quota's current totals sum its branches' limits.
	private ListModelList modelListRegionQuota;
	
	private Grid gridAreaQuota;
	private ListModelList modelListAreaQuota;
	
	private Grid gridBranchQuota;
	private ListModelList modelListBranchQuota;
	
	// Shown when a region is added or edited before both nation quota boxes have values.
	private Label errNationQuotaEmpty;
	private Label errRegionQuotaEmpty;
	private Label errAreaQuotaEmpty;
	// Shown when deleting a region or area that still has child quotas under it.
	private Label errDeletingRegion;
	private Label errDeletingArea;
	
	// Date and time formats used both to write row labels and to parse them back in getArg, so any
	// change must keep both directions compatible.
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
	private SimpleDateFormat tdf = new SimpleDateFormat(FormatterUtil.getTimeFormat());
	
	private Div divBranch;
	private Div divFeeSturcture;
	// Value of the PRODUCT_CATEGORY_STATUS system parameter. 0 hides the product category row and
	// skips its validation.
	private int prodCatStat = 0;
	List<ProductQuota> productQuotaTemp = new ArrayList<>();
	// Fee structures collected by the add and edit fee callbacks. The edit callbacks add the
	// object stored in divFeeSturcture's "feeStructureAttribute" rather than the edited one.
	List<FeeStructure> feeStructureTemp = new ArrayList<>();

	private static final Logger log = LogManager.getLogger(UTProductTabCreateComposer.class);
	
	// Resource keys naming decimal format patterns. The same keys are also used as literal strings
	// in doAfterCompose and in the onChange handlers.
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	private static final String DECIMAL_PERCENT_FORMAT_PROPERTIES = "format.decimal.percent";
	private static final String NOMINAL_SEPARATOR_PROPERTIES = "format.decimal.int";
	// Shared formatters built once from resource patterns: nominal for amounts and units,
	// nominalSeparator for integer-like counts. They are static, so every instance of the composer
	// uses the same two objects.
	private static final NumberFormat nominal = new DecimalFormat(ResourceHelper.getUtResource(NOMINAL_FORMAT_PROPERTIES));
	private static final NumberFormat nominalSeparator = new DecimalFormat(ResourceHelper.getUtResource(NOMINAL_SEPARATOR_PROPERTIES));
	// Upper bound for amounts and units passed to ComponentValidation.isInvalidMaxNumber.
	private static final BigDecimal MAX_AMOUNT_UNIT = new BigDecimal("99999999999999999999.9999999999");
	// Value loaded from the "product.setup.max.yearly" resource. The btnSetMaximum...AYear
	// handlers write it into the yearly count boxes.
	private static final BigDecimal MAX_AMOUNT_YEARLY = new BigDecimal(ResourceHelper.getUtResource("product.setup.max.yearly"));
	private static final BigDecimal MAX_NAV = new BigDecimal("99999999999999999999.9999999999");
	// Upper bound for investor counts and for the yearly transaction counts.
	private static final BigDecimal MAX_INVESTOR = new BigDecimal("99999");
	// Upper bound for the NAV tolerance check value.
	private static final BigDecimal MAX_NAV_TOLERANCE_CHECK = new BigDecimal("1000.0000000000");
	
	// True while the standing instruction radio is not "No". It enables validation of the RSP
	// subscription limits in doValidate.
	private boolean flagrsp = false;

	public UTProductTabCreateComposer() throws Exception {}

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		// Runs first because every statement below uses component fields, which must already be
		// wired to the page.
		super.doAfterCompose(comp);
		// Registers this window with the enclosing creation window. The cast fails if the page is
		// embedded anywhere else.
		parent = (AbstractMainWindowCreate) winUTProductTabCreate.getParent();
		parent.setWinCreate(winUTProductTabCreate);
		mainWin = this;
		// Must run before setSettlementPricing and before any doValidate call, which both depend
		// on appType.
		initAppType();
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		// Integer.parseInt is not guarded, so a non-numeric PRODUCT_CATEGORY_STATUS value aborts
		// composition.
		SysParam productCategoryStatus = refEngine.getSysParamById(SysParamId.PRODUCT_CATEGORY_STATUS);
		prodCatStat = Integer.parseInt(productCategoryStatus.getParamValue());
		getCurrencies();
		getCustodian();
		rgrRetryFlag.getSelectedIndex();
		getProductCategory();
		getUtCategory();
		getSettlementPeriode();
		getDividendReinvest();
		// The three rounding lists share one filler, and so do the three decimal lists. Each
		// getDecimalPlace call fetches the system parameter again.
		getRounding(cmbPricingRounding);
		getRounding(cmbUnitsRounding);
		getRounding(cmbAmountRounding);
		getDecimalPlace(cmbPricingDecimal);
		getDecimalPlace(cmbUnitsDecimal);
		getDecimalPlace(cmbAmountDecimal);
		getPricingType();
		getInvestmentManager();
		getHasHeader();
		getProductTypes();
		getInstitutionFlag();
		getDelimiters();
		getCustomerSegment();
		getRiskProfile();
		// With the category status at 0 the row is hidden. doValidate also skips the category
		// check then, and getArg falls back to the "NONE" lookup when nothing real is selected.
		if (prodCatStat == 0) {
			rowProductCategory.setVisible(false);
		}
		// Each grid gets a fresh ListModelList plus its renderer. Callbacks later add to these
		// same list instances and set them on the grid again, so they must not be replaced
		// afterwards.
		modelListBranch = new ListModelList();
		gridBranch.setModel(modelListBranch);
		gridBranch.setRowRenderer(createGridBranchRowRenderer());
		modelListCutOffRed = new ListModelList();
		gridCutOffRedemption.setModel(modelListCutOffRed);
		gridCutOffRedemption.setRowRenderer(createGridCutOffRedRowRenderer());
		modelListDisbursement = new ListModelList();
		gridDisbursement.setModel(modelListDisbursement);
		gridDisbursement.setRowRenderer(createGridDisbursementRowRenderer());
		modelListFeeStructure = new ListModelList();
		gridFeeStructure.setModel(modelListFeeStructure);
		gridFeeStructure.setRowRenderer(createGridFeeStructureRowRenderer());
		modelListRegionQuota = new ListModelList();
		gridRegionQuota.setModel(modelListRegionQuota);
		gridRegionQuota.setRowRenderer(createGridRegionQuotaRowRenderer());
		modelListAreaQuota = new ListModelList();
		gridAreaQuota.setModel(modelListAreaQuota);
		gridAreaQuota.setRowRenderer(createGridAreaQuotaRowRenderer());
		modelListBranchQuota = new ListModelList();
		gridBranchQuota.setModel(modelListBranchQuota);
		gridBranchQuota.setRowRenderer(createGridBranchQuotaRowRenderer());
		// Disables the start, end and maturity date boxes when the offering period option at index
		// 1 is preselected.
		setOfferingDateComponent();
		// Display patterns come from resources: amount-like boxes use the nominal pattern,
		// percentages the percent pattern, and the minimum investor box the integer pattern.
		dcbEmployeeMinimumSubscriptionAmount.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
		dcbRedemptionMaxLimitPercentage.setFormat(ResourceHelper.getUtResource("format.decimal.percent"));
		dcbQuotaAmount.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
		dcbFixedNavValue.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
		dcbQuotaUnit.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
		txtTaxRate.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
		dcbInitialNAV.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
		dcbMinimumInvestor.setFormat(ResourceHelper.getUtResource("format.decimal.int"));
		dcbMaximumRedemptionUnit.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
		dcbMaximumSwitchingUnit.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
		dcbMaximumUnit.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
		dcbMaximumSubscriptionTopup.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
		dcbMaximumRedemptionAmount.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
		dcbMaximumSubscriptionAmount.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
		dcbMaximumRspSubscriptionAmount.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
		dcbMaximumSwitchingAmount.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
		dcbMaximumUnitPercentage.setFormat(ResourceHelper.getUtResource("format.decimal.percent"));
		dcbMinimumRedemptionUnit.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
		dcbMinimumSubscriptionTopup.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
		dcbMinimumSwitchingUnit.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
		dcbMinimumRedemptionAmount.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
		dcbMinimumSubscriptionAmount.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
		dcbMinimumSwitchingAmount.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
		dcbMinimumRspSubscriptionAmount.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
		// Starts at zero so that the emptiness check only fails if the user clears the box.
		dcbCoolingOffPeriod.setValue(BigDecimal.ZERO);
		// Creation order matters: the initial price radio must be index 0 and preselected, because
		// getArg treats index 0 as InitialPrice and any other index as MarketPrice.
		Radio CoolingOffPriceInitial = new Radio();
		CoolingOffPriceInitial.setLabel(CommonFns.getLabel(CoolingOfPriceType.InitialPrice.getLabel()));
		CoolingOffPriceInitial.setParent(rgrCoolingOffPrice);
		CoolingOffPriceInitial.setSelected(true);
		dcbMinimumBalanceAfterRedemptionUnit.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
		dcbMinimumBalanceAfterSwitchingUnit.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
		Radio CoolingOffPriceMarket = new Radio();
		CoolingOffPriceMarket.setLabel(CommonFns.getLabel(CoolingOfPriceType.MarketPrice.getLabel()));
		CoolingOffPriceMarket.setParent(rgrCoolingOffPrice);
		// Needs appType from initAppType to choose which settlement section is shown.
		setSettlementPricing();
		// Only the renderer is attached here. The model is first set in doAfterAddCashAccount, so
		// the grid stays without rows until an account is added.
		gridCashAccount.setRowRenderer(createGridCashAccountRowRenderer());

		// Add data quota for nation quota
		nationQuota = new ProductQuota();
		// The nation quota starts with a random id, level 0 and zero current totals. With zeros
		// the Exceeded checks can only trip once regions have been added and raised those totals.
		nationQuota.setProductQuotaId(UUID.randomUUID());
		nationQuota.setQuotaLevel((short) 0);
		nationQuota.setCurrSubsAmount(new BigDecimal(0));
		nationQuota.setCurrRedmAmount(new BigDecimal(0));
		nationQuota.setCurrRedmUnit(new BigDecimal(0));

		// Disable the quota management tab when the second offering period option is selected
		if (rgrOfferingPeriod.getSelectedIndex() == 1)
			tabQuotaManagement.setDisabled(true);
	}

	// Reads the application type code. A NumberFormatException or DraritorException is logged and
	// appType stays null.
	private void initAppType() {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		try {
			appType = Short
					.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());
		} catch (NumberFormatException e) {
			log.error(e.getMessage(), e);
		} catch (DraritorException e) {
			log.error(e.getMessage(), e);
		}
	}

	// Custodian installations show the cash account grid, selling agents show the settlement
	// textboxes. Any other code hides both divs, and a null appType leaves them unchanged.
	private void setSettlementPricing() {
		if (appType != null) {
			divCashAccount.setVisible(appType.shortValue() == ApplicationType.CUSTODIAN.getCode());
			divSettlement.setVisible(appType.shortValue() == ApplicationType.SELLINGAGENT.getCode());
		}
	}

	// Loader pattern shared by the lookup fillers below. On DraritorException a notification page
	// opens and the loop runs over the empty default list, so the combobox simply stays empty.
	// Item values are codes or ids, labels are display names.
	private void getCurrencies() {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		List<Currency> currencies = new ArrayList<Currency>();
		try {
			currencies = refEngine.getCurrencies();
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode()));
			navigateTo(ResourceHelper.getUtResource("zul.commonNotify"), argError, winUTProductTabCreate);
		}

		for (Currency currency : currencies) {
			Listitem listitem = new Listitem();
			listitem.setValue(currency.getCurrencyCode());
			listitem.setLabel(currency.getCurrencyName());
			listitem.setParent(cmbCurrency);
		}
	}

	// Only product types of the UNIT_TRUST security type are offered. Item values are product type
	// ids.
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
			navigateTo(ResourceHelper.getUtResource("zul.commonNotify"), argError, winUTProductTabCreate);
		}

		for (ProductType productType : productTypes) {
			Listitem listitem = new Listitem();
			listitem.setValue(productType.getProductTypeId());
			listitem.setLabel(productType.getProductTypeName());
			listitem.setParent(cmbProductType);
		}
	}

	// Custodian banks, keyed by custody id, labelled with their full names.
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
			navigateTo(ResourceHelper.getUtResource("zul.commonNotify"), argError, winUTProductTabCreate);
		}

		for (Custodian custodian : custodians) {
			Listitem listitem = new Listitem();
			listitem.setValue(custodian.getCustodyId());
			listitem.setLabel(custodian.getFullName());
			listitem.setParent(cmbCustodyBank);
		}
	}

	// Investment managers come from the unit trust product engine rather than the reference lookup
	// engine. Item values are manager ids.
	private void getInvestmentManager() {
		ProductEngine productEngine = (ProductEngine) ContextHelper.getApplicationContext().getBean("utProductEngine");
		List<InvestmentManager> investmentManagers = new ArrayList<InvestmentManager>();
		try {
			investmentManagers = productEngine.searchInvestmentManager();
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode()));
			navigateTo(ResourceHelper.getUtResource("zul.commonNotify"), argError, winUTProductTabCreate);
		}

		for (InvestmentManager investmentManager : investmentManagers) {
			Listitem listitem = new Listitem();
			listitem.setValue(investmentManager.getInvManagerId());
			listitem.setLabel(investmentManager.getFullName());
			listitem.setParent(cmbInvestmentManager);
		}
	}

	// PRODUCT_CATEGORY lookups. Item values are lookup detail ids, which getArg sends as strings.
	private void getProductCategory() {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		List<LookupDetail> lookupDetails = new ArrayList<LookupDetail>();
		try {
			lookupDetails = refEngine.getLookupByCategory(LookupCategory.PRODUCT_CATEGORY);
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode()));
			navigateTo(ResourceHelper.getUtResource("zul.commonNotify"), argError, winUTProductTabCreate);
		}

		for (LookupDetail lookupDetail : lookupDetails) {
			Listitem listitem = new Listitem();
			listitem.setValue(lookupDetail.getLookupDtlId());
			listitem.setLabel(lookupDetail.getLookupValue());
			listitem.setParent(cmbProductCategory);
		}
	}

	private void getUtCategory() {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		List<LookupDetail> lookupDetails = new ArrayList<LookupDetail>();
		try {
			lookupDetails = refEngine.getLookupByCategory(LookupCategory.UNIT_TRUST_CATEGORY);
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode()));
			navigateTo(ResourceHelper.getUtResource("zul.commonNotify"), argError, winUTProductTabCreate);
		}

		for (LookupDetail lookupDetail : lookupDetails) {
			Listitem listitem = new Listitem();
			listitem.setValue(lookupDetail.getLookupDtlId());
			listitem.setLabel(lookupDetail.getLookupValue());
			listitem.setParent(cmbUnitTrustCategory);
		}
	}

	// Get Risk Profile
	@SuppressWarnings("unchecked")
	private void getRiskProfile() {
		// Unlike the other loaders, this one opens the "zul.Notify" resource page on failure
		// instead of "zul.commonNotify".
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		List<Score> scores = new ArrayList<Score>();
		try {
			scores = refEngine.getScoreByRiskCategoryAndEffectiveDate(QuestionnaireCategory.RISK_PROFILE.getCode());

		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[0]));
			navigateTo(ResourceHelper.getUtResource("zul.Notify"), argError, winUTProductTabCreate);
		}

		Listitem listitem;
		for (Score score : scores) {
			listitem = new Listitem();
			listitem.setValue(score.getScoreId());
			listitem.setLabel(score.getScoreName());
			listitem.setParent(cmbRiskProfile);

		}
	}

	// Get Settlement Periode
	@SuppressWarnings("unchecked")
	private void getSettlementPeriode() {
		// Builds one item per settlement day from 0 to the MAX_SETTLEMENT_PERIOD value inclusive.
		// For a value of 3 that is four items, labels "T+0" to "T+3" and values "0" to "3". If the
		// parameter lookup fails, sysParam stays null and no items are added.
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		SysParam sysParam = null;
		try {
			sysParam = refEngine.getSysParamById(SysParamId.MAX_SETTLEMENT_PERIOD);
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[0]));
			navigateTo(ResourceHelper.getUtResource("zul.commonNotify"), argError, winUTProductTabCreate);
		}

		if (sysParam != null) {
			for(int i = 0; i <= Integer.parseInt(sysParam.getParamValue());i++) {
				Listitem listitem = new Listitem();
				listitem.setValue(i+"");
				listitem.setLabel("T+"+i);
				listitem.setParent(cmbSettlementPeriod);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void getDividendReinvest() {
		// Listitem(label, value): the enum value is shown and the enum code, boxed as Integer, is
		// stored.
		for (DividendOption option : DividendOption.values()) {
			Listitem dividendOpt = new Listitem(option.getValue(), Integer.valueOf(option.getCode()));
			dividendOpt.setParent(cmbDividendReinvest);
		}
	}
	
	@SuppressWarnings("unchecked")
	private void getRounding(Listbox listbox) {
		// Rounding options from the enum. Item values are the Rounding codes and labels are the
		// enum values.
		for (Rounding r: Rounding.values()) {
			Listitem listitem = new Listitem();
			listitem.setValue(r.getCode());
			listitem.setLabel(r.getValue());
			listitem.setParent(listbox);
		}
	}
	
	@SuppressWarnings("unchecked")
	private void getDecimalPlace(Listbox listbox) {
		
		// Adds one item per decimal place from 0 to MAX_DECIMAL_DIGIT inclusive, storing Integer
		// values. For a parameter of 4 there are five items, 0 to 4. DraritorException is only
		// logged, leaving the list empty, while a non-numeric value throws NumberFormatException
		// out of the method.
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		SysParam sysParam = null;
			try {
				sysParam = refEngine.getSysParamById(SysParamId.MAX_DECIMAL_DIGIT);
				Integer i = 0;
				while(i <= new Integer(sysParam.getParamValue())) {
					Listitem listitem = new Listitem();
					listitem.setValue(i);
					listitem.setLabel(i.toString());
					listitem.setParent(listbox);
					i++;
				}
			} catch (DraritorException e) {
				log.error(e.getMessage(), e);
			}
	}
	
	@SuppressWarnings("unchecked")
	private void getPricingType() {
		// Pricing types from the enum, label from getValue. doValidate compares that label with
		// PricingType.FIX_NAV.getValue().
		for (PricingType p : PricingType.values()) {
			Listitem listitem = new Listitem();
			listitem.setValue(p.getCode());
			listitem.setLabel(p.getValue());
			listitem.setParent(cmbPricingType);
		}
	}
	
	@SuppressWarnings("unchecked")
	private void getHasHeader() {
		// Labels come from BooleanStatus.toString(), the same text the radio handlers compare
		// selected labels against.
		for (BooleanStatus b : BooleanStatus.values()) {
			Listitem listitem = new Listitem();
			listitem.setValue(b.getCode());
			listitem.setLabel(b.toString());
			listitem.setParent(cmbHasHeader);
		}
	}
	
	@SuppressWarnings("unchecked")
	private void getDelimiters() {
		// TEMPLATE_DELIMITER lookups, keyed by lookup detail id.
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		List<LookupDetail> lookupDetails = new ArrayList<LookupDetail>();
		try {
			lookupDetails = refEngine.getLookupByCategory(LookupCategory.TEMPLATE_DELIMITER);
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[0]));
			navigateTo(ResourceHelper.getUtResource("zul.commonNotify"), argError, winUTProductTabCreate);
		}

		for (LookupDetail lookupDetail : lookupDetails) {
			Listitem listitem = new Listitem();
			listitem.setValue(lookupDetail.getLookupDtlId());
			listitem.setLabel(lookupDetail.getLookupValue());
			listitem.setParent(cmbDelimiter);
		}
	}
	
	@SuppressWarnings("unchecked")
	private void getInstitutionFlag() {
		// UT_TEMPLATE_INSTITUTION lookups, keyed by lookup detail id.
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		List<LookupDetail> lookupDetails = new ArrayList<LookupDetail>();
		try {
			lookupDetails = refEngine.getLookupByCategory(LookupCategory.UT_TEMPLATE_INSTITUTION);
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[0]));
			navigateTo(ResourceHelper.getUtResource("zul.commonNotify"), argError, winUTProductTabCreate);
		}

		for (LookupDetail lookupDetail : lookupDetails) {
			Listitem listitem = new Listitem();
			listitem.setValue(lookupDetail.getLookupDtlId());
			listitem.setLabel(lookupDetail.getLookupValue());
			listitem.setParent(cmbInstitutionFlag);
		}

	}
	
	@SuppressWarnings("unchecked")
	private void getCustomerSegment() {
		// Creates one checkbox per customer segment, storing the lookup detail UUID as a string.
		// getArg parses it back with UUID.fromString, so the stored value must stay a UUID string.
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		List<LookupDetail> lookupDetails = new ArrayList<LookupDetail>();
		try {
			lookupDetails = refEngine.getLookupByCategory(LookupCategory.CUSTOMER_SEGMENT);
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[0]));
			navigateTo(ResourceHelper.getUtResource("zul.commonNotify"), argError, winUTProductTabCreate);
		}

		for (LookupDetail lookupDetail : lookupDetails) {
			chkCustomerSegment = new Checkbox();
			chkCustomerSegment.setValue(lookupDetail.getLookupDtlId().toString());
			chkCustomerSegment.setLabel(lookupDetail.getLookupValue());
			chkCustomerSegment.setParent(hbCustomerSegment);
		}
	}
		
		// Collects every field into the map for the confirmation page. Selections contribute a
		// Label key and a Value key, both empty strings when nothing is selected. Numeric boxes
		// contribute the raw BigDecimal and a formatted label. Grid contents are rebuilt from the
		// rendered rows' hidden labels rather than from the models, except cash accounts and the
		// nation quota, which are passed as objects.
		public Map<String, Object> getArg() {
			Map<String, Object> args = new HashMap<String, Object>();
			
			// tab detail
			args.put("productCode", txtProductCode.getValue());
			args.put("productName", txtProductName.getValue());
			
			String productTypeLabel = "";
			String productTypeValue = "";
			// Pattern used throughout: -1 means no selection. The label is read through
			// getItemAtIndex and the stored value through getItemAtIndexApi, converted to a
			// string.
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
			
			// For each checked segment, a LookupDetail carrying only the id is built and its label
			// is collected for display.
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
				// Sorting, joining and storing happen on every pass of the loop, so the stored
				// text always covers all segments checked so far. Checked "Retail" and "Corporate"
				// give "Corporate, Retail". If the box has no checkboxes at all, the
				// customerSegmentLabel key is never put.
				Collections.sort(customerSegmentList);
				String[] scs = (String[]) customerSegmentList.toArray(new String[0]);
				customerSegmentLabel = StringUtils.join(scs, ", ");
				args.put("customerSegmentLabel", customerSegmentLabel);
			}
			args.put("listCustomerSegment", lookupDetails);
			
			args.put("issuerProductCode", txtIssuerProductCode.getValue());
			args.put("securitiesCommisionCode", txtSecuritiesCommisionCode.getValue());
			args.put("externalCode", txtExternalCode.getValue());
			
			String label = "", value = "";
			if (rgrInvestmentCategory.getSelectedIndex() != -1) {
				label = rgrInvestmentCategory.getItemAtIndex(rgrInvestmentCategory.getSelectedIndex()).getLabel();
				value = rgrInvestmentCategory.getItemAtIndexApi(rgrInvestmentCategory.getSelectedIndex()).getValue();
			}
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
			
			// Date keys are only added when a date is set. The label uses sdf, and the value keeps
			// the date part via DateUtil.getDateOnly.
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
			
			value = label = "";
			// Only index 0 takes the fallback branch. It looks up the PRODUCT_CATEGORY entry with
			// code "NONE" and uses its value and id. Any exception there is swallowed, leaving
			// both strings empty.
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
			// Read without a selection check, as are the DSC and trading NAV groups below.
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
			
			// The formatted labels pass values straight to DecimalFormat.format, which rejects
			// null. This is only reached from onClick$btnSubmit after doValidate has rejected
			// empty values for these boxes, and dcbFixedNavValue is forced to zero when not
			// required.
			if (dcbEmployeeMinimumSubscriptionAmount != null) {
				args.put("minimumEmployeeSubscriptionAmount", dcbEmployeeMinimumSubscriptionAmount.getValue());
				args.put("minimumEmployeeSubscriptionAmountLabel", nominal
					.format(dcbEmployeeMinimumSubscriptionAmount.getValue()));
			}
			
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
			// RSP limits are only validated while flagrsp is true, so an empty box is sent as zero
			// rather than null and its label is formatted from that zero.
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
			// Investor counts use the integer separator pattern, while amounts use the nominal
			// pattern.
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
				// When ticked, the checkbox label is also sent. In both branches the Yes or No
				// code and a boolean "check..." key are sent, and the next five checkboxes and the
				// three transaction checkboxes follow the same scheme.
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
			// A retry value of "-1" with an empty box gives zero, and any other retry value also
			// gives zero regardless of the box.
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
			// Only index 0 counts as initial price. Any other index, including -1 when nothing is
			// selected, is sent as market price.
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
			// Settlement account fields are sent whatever the application type. They are only
			// required for selling agents.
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
			// Rounding and decimal selections each send the visible label under the short key and
			// the stored code under the "...Value" key.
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
			
			// Cut-off time keys are only added when a time is set. The label uses tdf.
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
			
			args.put("extension", txtExtension.getValue());
			// The current text of the template error labels is forwarded to the confirmation page
			// along with the values.
			args.put("errDelimiterEmpty", errDelimiterEmpty.getValue());
			args.put("errInstitutionFlagEmpty", errInstitutionFlagEmpty.getValue());
			args.put("errHasHeaderEmpty", errHasHeaderEmpty.getValue());
			args.put("errExtensionEmpty", errExtensionEmpty.getValue());
			
			// branch
			if (gridBranch.getRows() != null) {
				// Each branch row is rebuilt from the renderer's layout: child 0 is an Hbox
				// holding the hidden id, the hidden class id and the code, and child 1 is the name
				// label. Sequence numbers count up from 1 in row order for rows with a branch
				// code, so three rows get 1, 2 and 3.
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
		
						distributionBranch.setBranchId(UUID.fromString(lblBranchId.getValue()));
						distributionBranch.setBranchClass(UUID.fromString(lblBranchClass.getValue()));
						distributionBranch.setBranchCode(lblBranchCode.getValue());
						distributionBranch.setBranchName(lblBranchName.getValue());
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
			
			// Each redemption cut-off row has child 0 as the index, child 1 as an Hbox (id, type,
			// date), then date-to, time, time-to and value date. Dates are parsed with sdf, and
			// times are parsed by joining date and time text with fullTime, whose pattern joins
			// the date and time formats with a space. A ParseException is logged and leaves that
			// row's later fields unset, but the row is still added.
			List<Row> cutOffRows = gridCutOffRedemption.getRows().getChildren();
			List<CutOff> listCutOffs = new ArrayList<CutOff>();
			CutOff cutOff = null;
			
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
			// Disbursement rows use a shorter layout: index, Hbox (id, type, date), time, value
			// date. They are parsed the same way as cut-offs, without the "to" fields.
			List<CutOff> listDis = new ArrayList<CutOff>();
			CutOff cutOffDis = null;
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
						
			// Quota grids are converted by getQuotaArgs, and each list stays empty when its grid
			// has no rows container.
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
			
			// The nation quota is passed as the live object, including the current totals
			// accumulated from region edits.
			args.put("nationQuota", nationQuota);
			

			// fee tab
			List<Row> feeRows = gridFeeStructure.getRows().getChildren();
			// Each fee row's Hbox holds fourteen hidden labels in the renderer's order, and the
			// effective date is the row's second child. Numbers are rebuilt from their toString
			// text. Fee tiers come from the "feeTiers" attribute of the eighth label, not from its
			// text.
			List<FeeStructure> listFeeStructure = new ArrayList<FeeStructure>();
			FeeStructure feeStructure = null;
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
				// Optional day fields map null or empty label text back to null, and any other
				// text is parsed as an integer.
				feeStructure.setNavDate(lblNavDate.getValue() != null && !lblNavDate.getValue().isEmpty() ? Integer.valueOf(Integer.parseInt(lblNavDate.getValue())) : null);
				feeStructure.setDateRange(lblDateRange.getValue());
				feeStructure.setOsUnitBalanceDate(lblOsUnitBalanceDate.getValue() != null && !lblOsUnitBalanceDate.getValue().isEmpty() ? Integer.valueOf(Integer.parseInt(lblOsUnitBalanceDate.getValue())) : null);
				feeStructure.setOsHolidayDate(lblOsHolidayDate.getValue() != null && !lblOsHolidayDate.getValue().isEmpty() ? Integer.valueOf(Integer.parseInt(lblOsHolidayDate.getValue())) : null);
				try {
					feeStructure.setEffectiveDate(sdf.parse(lblEfectiveDate.getValue()));	
				} catch (ParseException e) {
					log.error(e.getMessage(), e);
				}			
				
				feeStructure.setFeeTiers((List) lblFeeTiers.getAttribute("feeTiers")); 
				listFeeStructure.add(feeStructure);
			}
			args.put("listFeeStructure", listFeeStructure);
			
			// cash account list
			args.put("cashAccountList", cashAccountModelList);
						
			// The confirm composer comes from the enclosing creation window.
			args.put("composer", parent.getConfirmComposer());
			
			return args;
		}
	
	/**This method is used to get Product Quota from Grid and return it as ProductQuota List
	 * 
	 * 	@param Grid grid
	 * 	@return List of Product Quota
	 * */
	private List<ProductQuota> getQuotaArgs(Grid grid){
		// Rebuilds ProductQuota objects from one quota grid. Each row's child 1 is an Hbox laid
		// out by the quota renderers: 0 id, 1 level, 2 branch id, 3 visible branch name (skipped
		// here), 4 to 6 subscription amount, redemption unit and redemption amount limits, 7 to 9
		// the current totals. Returns an empty list when the grid has no rows container.
		List<ProductQuota> listQuota = new ArrayList<ProductQuota>();
		
		if (grid.getRows() != null) {
			Row row = null;
			
			Hbox hbox = null;
			
			Label lblProductQuotaId = null; Label lblProductQuotaLevel = null;
			Label lblProductQuotaBranchId = null; Label lblSubscriptionQuotaAmount = null;
			Label lblRedemptionQuotaUnit = null; Label lblRedemptionQuotaAmount = null; 
			Label lblUsedSubscriptionQuotaAmount = null;
			Label lblUsedRedemptionQuotaUnit = null; Label lblUsedRedemptionQuotaAmount = null;

			ProductQuota productQuota = null;

			List<Row> quotaRows = grid.getRows().getChildren();

			for (Object obj : quotaRows) {

				row = (Row) obj;

				productQuota = new ProductQuota();

				hbox = (Hbox) row.getChildren().get(1);

				lblProductQuotaId = (Label) hbox.getChildren().get(0);
				lblProductQuotaLevel = (Label) hbox.getChildren().get(1);
				lblProductQuotaBranchId = (Label) hbox.getChildren().get(2);
				lblSubscriptionQuotaAmount = (Label) hbox.getChildren().get(4);
				lblRedemptionQuotaUnit = (Label) hbox.getChildren().get(5);
				lblRedemptionQuotaAmount = (Label) hbox.getChildren().get(6);
				lblUsedSubscriptionQuotaAmount = (Label) hbox.getChildren().get(7);
				lblUsedRedemptionQuotaUnit = (Label) hbox.getChildren().get(8);
				lblUsedRedemptionQuotaAmount = (Label) hbox.getChildren().get(9);
				productQuota.setProductQuotaId(UUID.fromString(lblProductQuotaId.getValue()));
				// Level, branch id and current totals are parsed without checks, so the renderer
				// must always have written them.
				productQuota.setQuotaLevel(new Short(lblProductQuotaLevel.getValue()));
				productQuota.setBranchId(UUID.fromString(lblProductQuotaBranchId.getValue()));
				productQuota.setCurrSubsAmount(new BigDecimal(lblUsedSubscriptionQuotaAmount.getValue()));
				productQuota.setCurrRedmUnit(new BigDecimal(lblUsedRedemptionQuotaUnit.getValue()));
				productQuota.setCurrRedmAmount(new BigDecimal(lblUsedRedemptionQuotaAmount.getValue()));
				
				// Limits are optional: the renderer writes an empty string for a missing limit,
				// which becomes null again here.
				if(lblSubscriptionQuotaAmount.getValue() != null && !lblSubscriptionQuotaAmount.getValue().isEmpty()){
					productQuota.setSubsQuotaAmount(new BigDecimal(lblSubscriptionQuotaAmount.getValue()));
				}else{
					productQuota.setSubsQuotaAmount(null);
				}
				
				if(lblRedemptionQuotaUnit.getValue() != null && !lblRedemptionQuotaUnit.getValue().isEmpty()){
					productQuota.setRedmQuotaUnit(new BigDecimal(lblRedemptionQuotaUnit.getValue()));
				}else{
					productQuota.setRedmQuotaUnit(null);
				}
				
				if(lblRedemptionQuotaAmount.getValue() != null && !lblRedemptionQuotaAmount.getValue().isEmpty()){
					productQuota.setRedmQuotaAmount(new BigDecimal(lblRedemptionQuotaAmount.getValue()));
				}else{
					productQuota.setRedmQuotaAmount(null);
				}

				// add ProductQuota to ProductQuota list
				listQuota.add(productQuota);
			}

		}
				
		return listQuota;
	}
	
	/**
	 * This method used to validate tab Fee
	 * 
	 * @return valid true or false
	 */
	private boolean validateFee() {
		// Needs at least one fee structure whose effective date equals a reference date. The
		// reference is the issue date when offering period option 1 is selected, otherwise the
		// start offering date. Dates are compared with Date.compareTo, so the time part must match
		// too. If the reference date is empty, any non-empty fee list passes, leaving date checks
		// to validateOffering.
		boolean valid = true;
		if(rgrOfferingPeriod.getSelectedIndex() == 1){

			errEmptyFeeStructure.setVisible(false);
			errEffectiveDateNotSameIssuedDate.setVisible(false);
			errEffectiveDateNotSameStartOfferingPeriod.setVisible(false);
			if (gridFeeStructure.getModel().getSize() == 0) {
				errEmptyFeeStructure.setVisible(true);
				valid = false;
			} else {
				boolean validEffectiveDate = false;
				Date startDate = dtbIssueDate.getValue();
				if (startDate != null) {
					ListModelList feeStructures = (ListModelList) gridFeeStructure.getModel();
					FeeStructure selectedFeeStructure = null;
					if (feeStructures != null) {
						int size = feeStructures.size();

						for (int x = 0; x < size; x++) {
							selectedFeeStructure = (FeeStructure) feeStructures.get(x);
							// First match wins. With fee dates of 1 and 15 March and an issue date
							// of 15 March, the second entry sets validEffectiveDate and the loop
							// stops.
							if (selectedFeeStructure.getEffectiveDate().compareTo(startDate) == 0) {
								validEffectiveDate = true;
								break;
							}
						}
						// The result returns here directly, so the final return is only reached
						// for an empty grid or a missing reference date.
						valid = validEffectiveDate;
						errEffectiveDateNotSameIssuedDate.setVisible(!validEffectiveDate);
						return valid;
					}
				} else {
					errEmptyFeeStructure.setVisible(false);
					valid = true;
				}
			}
		}else{
			errEmptyFeeStructure.setVisible(false);
			errEffectiveDateNotSameIssuedDate.setVisible(false);
			errEffectiveDateNotSameStartOfferingPeriod.setVisible(false);
			if (gridFeeStructure.getModel().getSize() == 0) {
				errEmptyFeeStructure.setVisible(true);
				valid = false;
			} else {
				boolean validEffectiveDate = false;
				// Same check as above, against the start offering date instead of the issue date.
				Date startDate = dtbStartOfferingPeriod.getValue();
				if (startDate != null) {
					ListModelList feeStructures = (ListModelList) gridFeeStructure.getModel();
					FeeStructure selectedFeeStructure = null;
					if (feeStructures != null) {
						int size = feeStructures.size();

						for (int x = 0; x < size; x++) {
							selectedFeeStructure = (FeeStructure) feeStructures.get(x);
							if (selectedFeeStructure.getEffectiveDate().compareTo(startDate) == 0) {
								validEffectiveDate = true;
								break;
							}
						}
						valid = validEffectiveDate;
						errEffectiveDateNotSameStartOfferingPeriod.setVisible(!validEffectiveDate);
						return valid;
					}
				} else {
					errEmptyFeeStructure.setVisible(false);
					valid = true;
				}
			}
		}
		
		return valid;
	}
	

	public boolean doValidate() throws Exception{
		boolean flag = true;
		// Every check runs, even after an earlier one fails, so all error labels update in one
		// pass. The flag only goes from true to false.
		if(!validateTax()) flag = false;
		if(!validateOffering()) flag = false;

		if(ComponentValidation.isEmptyTextbox(txtProductCode, errProdCodeEmpty)) flag = false;
		if(ComponentValidation.isEmptyTextbox(txtIssuerProductCode, errIssuerProdCodeEmpty)) flag = false;
		// Emptiness and character checks on the issuer product code are independent, so both
		// messages can show at once.
		if(!ComponentValidation.isCharacterOnly(txtIssuerProductCode, errIssuerProdCodeCharOnly)) flag = false;
		if(ComponentValidation.isEmptyTextbox(txtProductName, errProdNameEmpty)) flag = false;
		if(ComponentValidation.isEmptyCombobox(cmbInvestmentManager, errInvestmentMngrEmpty)) flag = false;
		if(ComponentValidation.isEmptyRadio(rgrClassification, errClassificationEmpty)) flag = false;
		if(ComponentValidation.isEmptyCombobox(cmbCurrency, errCurrencyEmpty)) flag = false;
		if(ComponentValidation.isEmptyCombobox(cmbCustodyBank, errCustodyBankEmpty)) flag = false;
		// Shows the segment error for each unchecked box until a checked one is found, then hides
		// it and stops. With no checkboxes at all, isValueExist stays false and the label is left
		// as it was.
		List<Checkbox> checkboxs = hbCustomerSegment.getChildren();
		boolean isValueExist = false;
		for (Checkbox chk : checkboxs) {
			if(chk.isChecked()){
				errCustomerSegmentEmpty.setVisible(false);
				isValueExist = true;
				break;
			}else{
				errCustomerSegmentEmpty.setVisible(true);
			}
		}
		if(!isValueExist) flag = false;
		if(ComponentValidation.isEmptyCombobox(cmbUnitTrustCategory, errUTCategoryEmpty)) flag = false;
		if(ComponentValidation.isEmptyRadio(rgrInvestmentCategory, errInvestmentCategoryEmpty)) flag = false;
		if(ComponentValidation.isEmptyCombobox(cmbSettlementPeriod, errSettlementPeriodEmpty)) flag = false;
		if(ComponentValidation.isEmptyCombobox(cmbDividendReinvest, errDevidendReinvestedEmpty)) flag = false;
		if(ComponentValidation.isEmptyDatebox(dteLaunchDate, errLaunchDateEmpty)) flag = false;
		if(ComponentValidation.isEmptyCombobox(cmbRiskProfile, errRiskProfileEmpty)) flag = false;
		if(ComponentValidation.isEmptyRadio(rgrStandingInstruction, errStandingInstrucstionEmpty)) flag = false;
		if(ComponentValidation.isEmptyRadio(rgrActive, errProductInformationEmpty)) flag = false;
		if(ComponentValidation.isEmptyRadio(rgrCbestInterface, errCbestInterface)) flag = false;
		// Product category is mandatory only when the category status parameter is non-zero.
		if(prodCatStat != 0){
			if(ComponentValidation.isEmptyCombobox(cmbProductCategory, errProductCategoryEmpty)) flag = false;
		}
		if(ComponentValidation.isEmptyCombobox(cmbProductType, errProductTypeEmpty)) flag = false;

		if(ComponentValidation.isEmptyRadio(rgrOfferingPeriod, errOfferingPeriodEmpty)) flag = false;		
		// Three-step chain used for most numeric fields: empty, then above the bound, then
		// negative. The first failing step shows its own label and hides the others, so the user
		// sees one message per field.
		if(ComponentValidation.isEmptyDecimalbox(dcbEmployeeMinimumSubscriptionAmount, errEmployeeMinimumSubscriptionAmountEmpty)) {flag = false;errEmployeeMinimumSubscriptionAmountMax.setVisible(false);errEmployeeMinimumSubscriptionAmountNoNegative.setVisible(false);}
		else if(ComponentValidation.isInvalidMaxNumber(dcbEmployeeMinimumSubscriptionAmount, MAX_AMOUNT_UNIT, errEmployeeMinimumSubscriptionAmountMax)) {flag = false;errEmployeeMinimumSubscriptionAmountEmpty.setVisible(false);errEmployeeMinimumSubscriptionAmountNoNegative.setVisible(false);}
		else if (ComponentValidation.isNegative(dcbEmployeeMinimumSubscriptionAmount, errEmployeeMinimumSubscriptionAmountNoNegative)) {flag = false;errEmployeeMinimumSubscriptionAmountMax.setVisible(false);errEmployeeMinimumSubscriptionAmountEmpty.setVisible(false); }
		
		if(ComponentValidation.isEmptyDecimalbox(dcbMinimumSubscriptionAmount, errMinSubsAmtEmpty)) {flag = false;errMinSubsAmtMax.setVisible(false);errMinSubsAmtNoNegative.setVisible(false);}
		else if(ComponentValidation.isInvalidMaxNumber(dcbMinimumSubscriptionAmount, MAX_AMOUNT_UNIT, errMinSubsAmtMax)) {flag = false;errMinSubsAmtEmpty.setVisible(false);errMinSubsAmtNoNegative.setVisible(false);}
		else if (ComponentValidation.isNegative(dcbMinimumSubscriptionAmount, errMinSubsAmtNoNegative)) {flag = false;errMinSubsAmtMax.setVisible(false);errMinSubsAmtEmpty.setVisible(false); }
		
		// Maximum fields add a fourth step comparing them with their minimum, reached only when
		// the maximum is present, in range and not negative.
		if(ComponentValidation.isEmptyDecimalbox(dcbMaximumSubscriptionAmount, errMaxSubsAmtEmpty)){flag = false;errMaxSubsAmtMax.setVisible(false);errMaxSubsAmtNoNegative.setVisible(false);errMaxSubsAmtInvalid.setVisible(false);}
		else if(ComponentValidation.isInvalidMaxNumber(dcbMaximumSubscriptionAmount, MAX_AMOUNT_UNIT, errMaxSubsAmtMax)) {flag = false;errMaxSubsAmtEmpty.setVisible(false);errMaxSubsAmtNoNegative.setVisible(false);errMaxSubsAmtInvalid.setVisible(false);}
		else  if (ComponentValidation.isNegative(dcbMaximumSubscriptionAmount ,errMaxSubsAmtNoNegative)){flag = false;errMaxSubsAmtMax.setVisible(false);errMaxSubsAmtEmpty.setVisible(false);errMaxSubsAmtInvalid.setVisible(false);}
		else if(ComponentValidation.isInvalidMinMax(dcbMinimumSubscriptionAmount , dcbMaximumSubscriptionAmount, errMaxSubsAmtInvalid)){flag = false;errMaxSubsAmtMax.setVisible(false);errMaxSubsAmtEmpty.setVisible(false);errMaxSubsAmtNoNegative.setVisible(false);}
		
		// While standing instruction is off, the RSP limits are not checked and all their error
		// labels are hidden.
		if (flagrsp){
			if(ComponentValidation.isEmptyDecimalbox(dcbMinimumRspSubscriptionAmount, errMinRspSubsAmtEmpty)) {flag = false;errMinRspSubsAmtMax.setVisible(false);errMinRspSubsAmtNoNegative.setVisible(false);}
			else if(ComponentValidation.isInvalidMaxNumber(dcbMinimumRspSubscriptionAmount, MAX_AMOUNT_UNIT, errMinRspSubsAmtMax)) {flag = false;errMinRspSubsAmtEmpty.setVisible(false);errMinRspSubsAmtNoNegative.setVisible(false);}
			else if (ComponentValidation.isNegative(dcbMinimumRspSubscriptionAmount, errMinRspSubsAmtNoNegative)) {flag = false;errMinRspSubsAmtMax.setVisible(false);errMinRspSubsAmtEmpty.setVisible(false); }
			
			if(ComponentValidation.isEmptyDecimalbox(dcbMaximumRspSubscriptionAmount, errMaxRspSubsAmtEmpty)){flag = false;errMaxRspSubsAmtMax.setVisible(false);errMaxRspSubsAmtNoNegative.setVisible(false);errMaxRspSubsAmtInvalid.setVisible(false);}
			else if(ComponentValidation.isInvalidMaxNumber(dcbMaximumRspSubscriptionAmount, MAX_AMOUNT_UNIT, errMaxRspSubsAmtMax)) {flag = false;errMaxRspSubsAmtEmpty.setVisible(false);errMaxRspSubsAmtNoNegative.setVisible(false);errMaxRspSubsAmtInvalid.setVisible(false);}
			else  if (ComponentValidation.isNegative(dcbMaximumRspSubscriptionAmount ,errMaxRspSubsAmtNoNegative)){flag = false;errMaxRspSubsAmtMax.setVisible(false);errMaxRspSubsAmtEmpty.setVisible(false);errMaxRspSubsAmtInvalid.setVisible(false);}
			else if(ComponentValidation.isInvalidMinMax(dcbMinimumRspSubscriptionAmount , dcbMaximumRspSubscriptionAmount, errMaxRspSubsAmtInvalid)){flag = false;errMaxRspSubsAmtMax.setVisible(false);errMaxRspSubsAmtEmpty.setVisible(false);errMaxRspSubsAmtNoNegative.setVisible(false);}
		}
		else{
			errMinRspSubsAmtMax.setVisible(false);
			errMinRspSubsAmtNoNegative.setVisible(false);
			errMinRspSubsAmtEmpty.setVisible(false);
			
			errMaxRspSubsAmtMax.setVisible(false);
			errMaxRspSubsAmtNoNegative.setVisible(false);
			errMaxRspSubsAmtInvalid.setVisible(false);
			errMaxRspSubsAmtEmpty.setVisible(false);			
		}
		
		if(ComponentValidation.isEmptyDecimalbox(dcbMinimumSubscriptionTopup, errMinSubsTopupEmpty)){ flag = false;errMinSubsTopupMax.setVisible(false);errMinSubsTopupNoNegative.setVisible(false);}
		else if(ComponentValidation.isInvalidMaxNumber(dcbMinimumSubscriptionTopup, MAX_AMOUNT_UNIT, errMinSubsTopupMax)) {flag = false;errMinSubsTopupEmpty.setVisible(false);errMinSubsTopupNoNegative.setVisible(false);}
		else if (ComponentValidation.isNegative(dcbMinimumSubscriptionTopup, errMinSubsTopupNoNegative)){ flag = false;errMinSubsTopupMax.setVisible(false);errMinSubsTopupEmpty.setVisible(false); }
		
		if(ComponentValidation.isEmptyDecimalbox(dcbMaximumSubscriptionTopup, errMaxSubsTopupEmpty)) {flag = false;errMaxSubsTopupMax.setVisible(false);errMaxSubsTopupNoNegative.setVisible(false);errMaxSubsTopupInvalid.setVisible(false);}
		else if(ComponentValidation.isInvalidMaxNumber(dcbMaximumSubscriptionTopup, MAX_AMOUNT_UNIT, errMaxSubsTopupMax)) {flag = false;errMaxSubsTopupEmpty.setVisible(false);errMaxSubsTopupNoNegative.setVisible(false);errMaxSubsTopupInvalid.setVisible(false);}
		else  if (ComponentValidation.isNegative(dcbMaximumSubscriptionTopup , errMaxSubsTopupNoNegative)){flag = false;errMaxSubsTopupMax.setVisible(false);errMaxSubsTopupEmpty.setVisible(false);errMaxSubsTopupInvalid.setVisible(false);}
		else if(ComponentValidation.isInvalidMinMax(dcbMinimumSubscriptionTopup , dcbMaximumSubscriptionTopup , errMaxSubsTopupInvalid)){flag = false;errMaxSubsTopupMax.setVisible(false);errMaxSubsTopupEmpty.setVisible(false);errMaxSubsTopupNoNegative.setVisible(false);}
		
		if(ComponentValidation.isEmptyDecimalbox(dcbMinimumRedemptionUnit, errMinRedUnitEmpty)) {flag = false;errMinRedUnitMax.setVisible(false);errMinRedUnitNoNegative.setVisible(false);}
		else if(ComponentValidation.isInvalidMaxNumber(dcbMinimumRedemptionUnit, MAX_AMOUNT_UNIT, errMinRedUnitMax)) {flag = false;errMinRedUnitEmpty.setVisible(false);errMinRedUnitNoNegative.setVisible(false);}
		else if (ComponentValidation.isNegative(dcbMinimumRedemptionUnit, errMinRedUnitNoNegative)) {flag = false;errMinRedUnitMax.setVisible(false);errMinRedUnitEmpty.setVisible(false); }
		
		if(ComponentValidation.isEmptyDecimalbox(dcbMinimumRedemptionAmount, errMinRedAmountEmpty)){ flag = false;errMinRedAmountMax.setVisible(false);errMinRedAmountNoNegative.setVisible(false);}
		else if(ComponentValidation.isInvalidMaxNumber(dcbMinimumRedemptionAmount, MAX_AMOUNT_UNIT, errMinRedAmountMax)) {flag = false;errMinRedAmountEmpty.setVisible(false);errMinRedAmountNoNegative.setVisible(false);}
		else if (ComponentValidation.isNegative(dcbMinimumRedemptionAmount, errMinRedAmountNoNegative)){ flag = false;errMinRedAmountMax.setVisible(false);errMinRedAmountEmpty.setVisible(false); }
		
		if(ComponentValidation.isEmptyDecimalbox(dcbMaximumRedemptionAmount, errMaxRedAmountEmpty)){flag = false;errMaxRedAmountMax.setVisible(false);errMaxRedAmountNoNegative.setVisible(false);errMaxRedAmountInvalid.setVisible(false);}
		else if(ComponentValidation.isInvalidMaxNumber(dcbMaximumRedemptionAmount, MAX_AMOUNT_UNIT, errMaxRedAmountMax)) {flag = false;errMaxRedAmountEmpty.setVisible(false);errMaxRedAmountNoNegative.setVisible(false);errMaxRedAmountInvalid.setVisible(false);}
		else  if (ComponentValidation.isNegative(dcbMaximumRedemptionAmount, errMaxRedAmountNoNegative)){ flag = false;errMaxRedAmountMax.setVisible(false);errMaxRedAmountEmpty.setVisible(false);errMaxRedAmountInvalid.setVisible(false);}
		else if(ComponentValidation.isInvalidMinMax(dcbMinimumRedemptionAmount , dcbMaximumRedemptionAmount, errMaxRedAmountInvalid)){flag = false;errMaxRedAmountMax.setVisible(false);errMaxRedAmountEmpty.setVisible(false);errMaxRedAmountNoNegative.setVisible(false);}
		
		if(ComponentValidation.isEmptyDecimalbox(dcbMaximumRedemptionUnit, errMaxRedUnitEmpty)) {flag = false;errMaxRedUnitMax.setVisible(false);errMaxRedUnitInvalid.setVisible(false);errMaxRedUnitNoNegative.setVisible(false);}
		else if(ComponentValidation.isInvalidMaxNumber(dcbMaximumRedemptionUnit, MAX_AMOUNT_UNIT, errMaxRedUnitMax)) {flag = false;errMaxRedUnitEmpty.setVisible(false);errMaxRedUnitInvalid.setVisible(false);errMaxRedUnitNoNegative.setVisible(false);}
		else if (ComponentValidation.isNegative(dcbMaximumRedemptionUnit, errMaxRedUnitNoNegative)) {flag = false;errMaxRedUnitMax.setVisible(false);errMaxRedUnitEmpty.setVisible(false);errMaxRedUnitInvalid.setVisible(false);}
		else if(ComponentValidation.isInvalidMinMax(dcbMinimumRedemptionUnit , dcbMaximumRedemptionUnit, errMaxRedUnitInvalid)){flag = false;errMaxRedUnitMax.setVisible(false);errMaxRedUnitEmpty.setVisible(false);errMaxRedUnitNoNegative.setVisible(false);}
		
		if(ComponentValidation.isEmptyDecimalbox(dcbMaximumSwitchingAmount, errMaxSwitchingAmountEmpty)){flag = false;errMaxSwitchingAmountMax.setVisible(false);errMaxSwitchingAmountNoNegative.setVisible(false);errMaxSwitchingAmountInvalid.setVisible(false);}
		else if(ComponentValidation.isInvalidMaxNumber(dcbMaximumSwitchingAmount, MAX_AMOUNT_UNIT, errMaxSwitchingAmountMax)) {flag = false;errMaxSwitchingAmountEmpty.setVisible(false);errMaxSwitchingAmountNoNegative.setVisible(false);errMaxSwitchingAmountInvalid.setVisible(false);}
		else  if (ComponentValidation.isNegative(dcbMaximumSwitchingAmount, errMaxSwitchingAmountNoNegative)){flag = false;errMaxSwitchingAmountMax.setVisible(false);errMaxSwitchingAmountEmpty.setVisible(false);errMaxSwitchingAmountInvalid.setVisible(false);}
		else if(ComponentValidation.isInvalidMinMax(dcbMinimumSwitchingAmount , dcbMaximumSwitchingAmount, errMaxSwitchingAmountInvalid)){flag = false;errMaxSwitchingAmountMax.setVisible(false);errMaxSwitchingAmountEmpty.setVisible(false);errMaxSwitchingAmountNoNegative.setVisible(false);}
		
		if(ComponentValidation.isEmptyDecimalbox(dcbMaximumSwitchingUnit, errMaxSwitchingUnitEmpty)){flag = false;errMaxSwitchingUnitMax.setVisible(false);errMaxSwitchingUnitNoNegative.setVisible(false);errMaxSwitchingUnitInvalid.setVisible(false);}
		else if(ComponentValidation.isInvalidMaxNumber(dcbMaximumSwitchingUnit, MAX_AMOUNT_UNIT, errMaxSwitchingUnitMax)) {flag = false;errMaxSwitchingUnitEmpty.setVisible(false);errMaxSwitchingUnitNoNegative.setVisible(false);errMaxSwitchingUnitInvalid.setVisible(false);}
		else  if (ComponentValidation.isNegative(dcbMaximumSwitchingUnit, errMaxSwitchingUnitNoNegative)){flag = false;errMaxSwitchingUnitMax.setVisible(false);errMaxSwitchingUnitEmpty.setVisible(false);errMaxSwitchingUnitInvalid.setVisible(false);}
		else if(ComponentValidation.isInvalidMinMax(dcbMinimumSwitchingUnit , dcbMaximumSwitchingUnit, errMaxSwitchingUnitInvalid)){flag = false;errMaxSwitchingUnitMax.setVisible(false);errMaxSwitchingUnitEmpty.setVisible(false);errMaxSwitchingUnitNoNegative.setVisible(false);}
		
		if(ComponentValidation.isEmptyDecimalbox(dcbMinimumSwitchingAmount, errMinSwitchingAmountEmpty)){flag = false;errMinSwitchingAmountMax.setVisible(false);errMinSwitchingAmountNoNegative.setVisible(false);}
		else if(ComponentValidation.isInvalidMaxNumber(dcbMinimumSwitchingAmount, MAX_AMOUNT_UNIT, errMinSwitchingAmountMax)) {flag = false;errMinSwitchingAmountEmpty.setVisible(false);errMinSwitchingAmountNoNegative.setVisible(false);}
		else if (ComponentValidation.isNegative(dcbMinimumSwitchingAmount, errMinSwitchingAmountNoNegative)){ flag = false;errMinSwitchingAmountMax.setVisible(false);errMinSwitchingAmountEmpty.setVisible(false); }
		
		if(ComponentValidation.isEmptyDecimalbox(dcbMinimumSwitchingUnit, errMinSwitchingUnitEmpty)){flag = false;errMinSwitchingUnitMax.setVisible(false);errMinSwitchingUnitNoNegative.setVisible(false);}
		else if(ComponentValidation.isInvalidMaxNumber(dcbMinimumSwitchingUnit, MAX_AMOUNT_UNIT, errMinSwitchingUnitMax)) {flag = false;errMinSwitchingUnitEmpty.setVisible(false);errMinSwitchingUnitNoNegative.setVisible(false);}
		else if (ComponentValidation.isNegative(dcbMinimumSwitchingUnit, errMinSwitchingUnitNoNegative)){ flag = false;errMinSwitchingUnitMax.setVisible(false);errMinSwitchingUnitEmpty.setVisible(false); }
		
		// Investor counts are bounded by MAX_INVESTOR instead of MAX_AMOUNT_UNIT.
		if(ComponentValidation.isEmptyDecimalbox(dcbMinimumInvestor, errMinInvestorEmpty)){flag = false;errMinInvestorMax.setVisible(false);errMinInvestorNoNegative.setVisible(false);}
		else if(ComponentValidation.isInvalidMaxNumber(dcbMinimumInvestor, MAX_INVESTOR, errMinInvestorMax)) {flag = false;errMinInvestorEmpty.setVisible(false);errMinInvestorNoNegative.setVisible(false);}
		else if (ComponentValidation.isNegative(dcbMinimumInvestor, errMinInvestorNoNegative)) {flag = false;errMinInvestorMax.setVisible(false);errMinInvestorEmpty.setVisible(false); }
		 
		if(ComponentValidation.isEmptyDecimalbox(dcbMinimumBalanceAfterRedemptionUnit, errMinBalAftRedUnitEmpty)){flag = false;errMinBalAftRedUnitMax.setVisible(false);errMinBalAftRedUnitNoNegative.setVisible(false);}
		else if(ComponentValidation.isInvalidMaxNumber(dcbMinimumBalanceAfterRedemptionUnit, MAX_AMOUNT_UNIT, errMinBalAftRedUnitMax)) {flag = false;errMinBalAftRedUnitEmpty.setVisible(false);errMinBalAftRedUnitNoNegative.setVisible(false);}
		else if (ComponentValidation.isNegative(dcbMinimumBalanceAfterRedemptionUnit, errMinBalAftRedUnitNoNegative)) {flag = false;errMinBalAftRedUnitMax.setVisible(false);errMinBalAftRedUnitEmpty.setVisible(false); }
		
		if(ComponentValidation.isEmptyDecimalbox(dcbMinimumBalanceAfterSwitchingUnit, errMinBalanceAfterSwitchingUnitEmpty)){flag = false;errMinBalanceAfterSwitchingUnitMax.setVisible(false);errMinBalanceAfterSwitchingUnitNoNegative.setVisible(false);}
		else if(ComponentValidation.isInvalidMaxNumber(dcbMinimumBalanceAfterSwitchingUnit, MAX_AMOUNT_UNIT, errMinBalanceAfterSwitchingUnitMax)) {flag = false;errMinBalanceAfterSwitchingUnitEmpty.setVisible(false);errMinBalanceAfterSwitchingUnitNoNegative.setVisible(false);}
		else if (ComponentValidation.isNegative(dcbMinimumBalanceAfterSwitchingUnit, errMinBalanceAfterSwitchingUnitNoNegative)) {flag = false;errMinBalanceAfterSwitchingUnitMax.setVisible(false);errMinBalanceAfterSwitchingUnitEmpty.setVisible(false); }
		
		if(ComponentValidation.isEmptyDecimalbox(dcbMaximumInvestor, errMaxInvestorEmpty)){flag = false;errMaxInvestorMax.setVisible(false);errMaxInvestorNoNegative.setVisible(false);}
		else if(ComponentValidation.isInvalidMaxNumber(dcbMaximumInvestor, MAX_INVESTOR, errMaxInvestorMax)) {flag = false;errMaxInvestorEmpty.setVisible(false);errMaxInvestorNoNegative.setVisible(false);}
		else if (ComponentValidation.isNegative(dcbMaximumInvestor, errMaxInvestorNoNegative)) {flag = false;errMaxInvestorMax.setVisible(false);errMaxInvestorEmpty.setVisible(false); }

		if(ComponentValidation.isEmptyDecimalbox(dcbInitialNAV, errInitialNAVEmpty)) {flag = false;errInitialNAVMax.setVisible(false);errInitialNAVNoNegative.setVisible(false);}
		else if(ComponentValidation.isInvalidMaxNumber(dcbInitialNAV, MAX_NAV, errInitialNAVMax)) {flag = false;errInitialNAVEmpty.setVisible(false);errInitialNAVNoNegative.setVisible(false);}
		else if (ComponentValidation.isNegative(dcbInitialNAV, errInitialNAVNoNegative)) {flag = false;errInitialNAVMax.setVisible(false);errInitialNAVEmpty.setVisible(false); }

		// For a custodian, at least one active cash account must be held at the company's own bank
		if(appType.shortValue() == ApplicationType.CUSTODIAN.getCode()){
			this.errCashAccountEmpty.setVisible(false);
			this.errOneCashAccountMustSameCustody.setVisible(false);
			// Custodians need at least one cash account, and at least one account that both
			// belongs to the company profile's bank and is active (status code Yes). Two accounts
			// at another bank plus one inactive account at the company bank still fail with
			// errOneCashAccountMustSameCustody.
			if (this.cashAccountModelList.size() != 0){	
				CompanyProfileEngine companyProfileEngine= (CompanyProfileEngine)ContextHelper.getApplicationContext().getBean("companyProfileEngine");
				CompanyProfile companyProfile = companyProfileEngine.getCompanyProfile();
				boolean bankMustSame = false;
	        	 for (Object item : this.cashAccountModelList){            
	        		 CashAccount cashAccount 		= (CashAccount) item;	 
	        		 if (cashAccount.getBankId().equals(companyProfile.getBankId()) 
	        			&& (cashAccount.getAccountStatus().shortValue() == (BooleanStatus.Yes.getCode())) ){
	        			 bankMustSame = true;
	        			 break;
	        		 }        		     		 
	        	 }
	        	 if (!bankMustSame) {
                	this.errOneCashAccountMustSameCustody.setVisible(true);
            		// The message names the company's bank code so the user knows which bank is
            		// expected.
            		this.errOneCashAccountMustSameCustody.setValue(CommonFns.getLabel("msg.ut.product.onecashaccountmustsamecustody", new Object[]{ companyProfile.getBankCode()}));
                	flag = false;
	        	 }
				
			}else{
				this.errCashAccountEmpty.setVisible(true);
	            flag = false;
			}			
		}

		if(ComponentValidation.isEmptyCombobox(cmbPricingType, errPricingTypeEmpty)) flag = false;
		
		// Yearly counts are bounded by MAX_INVESTOR, like investor counts.
		if(ComponentValidation.isEmptyDecimalbox(dcbMaxNumberOfSwitchingWithinAYear, errMaxSwitchYearEmpty)) {flag = false;errMaxSwitchYearMax.setVisible(false);errMaxSwitchYearNoNegative.setVisible(false);}
		else if(ComponentValidation.isInvalidMaxNumber(dcbMaxNumberOfSwitchingWithinAYear, MAX_INVESTOR, errMaxSwitchYearMax)) {flag = false;errMaxSwitchYearEmpty.setVisible(false);errMaxSwitchYearNoNegative.setVisible(false);}
		else if (ComponentValidation.isNegative(dcbMaxNumberOfSwitchingWithinAYear, errMaxSwitchYearNoNegative)) {flag = false;errMaxSwitchYearMax.setVisible(false);errMaxSwitchYearEmpty.setVisible(false); }
				
		// The selected label, not the value, is compared with the FIX_NAV value, and index 0 is
		// left out.
		String pricingType = "";
		if(cmbPricingType.getSelectedIndex() > 0){
			pricingType = cmbPricingType.getSelectedItemApi().getLabel();
		}		
		if(pricingType.equalsIgnoreCase(PricingType.FIX_NAV.getValue())){
			if(ComponentValidation.isEmptyDecimalbox(dcbFixedNavValue, errFixNAvValueEmpty)) {flag = false;errFixNAvValueMax.setVisible(false);errFixNAvValueNoNegative.setVisible(false);}
			else if(ComponentValidation.isInvalidMaxNumber(dcbFixedNavValue, MAX_NAV, errFixNAvValueMax)) {flag = false;errFixNAvValueEmpty.setVisible(false);errFixNAvValueNoNegative.setVisible(false);}
			else if (ComponentValidation.isNegative(dcbFixedNavValue, errFixNAvValueNoNegative)) {flag = false;errFixNAvValueMax.setVisible(false);errFixNAvValueEmpty.setVisible(false); }
		}else{
			// For any other pricing type the fixed NAV is forced to zero and its errors are
			// hidden, so getArg always sees a number here.
			dcbFixedNavValue.setValue(BigDecimal.ZERO);
			errFixNAvValueEmpty.setVisible(false);
			errFixNAvValueMax.setVisible(false);
			errFixNAvValueNoNegative.setVisible(false);
		}
		
		if(ComponentValidation.isEmptyDecimalbox(dcbMaximumUnit, errMaximumUnitEmpty)) {flag = false;errMaximumUnitMax.setVisible(false);errMaximumUnitNoNegative.setVisible(false);}
		else if(ComponentValidation.isInvalidMaxNumber(dcbMaximumUnit, MAX_AMOUNT_UNIT, errMaximumUnitMax)) {flag = false;errMaximumUnitEmpty.setVisible(false);errMaximumUnitNoNegative.setVisible(false);}
		else if (ComponentValidation.isNegative(dcbMaximumUnit, errMaximumUnitNoNegative)) {flag = false;errMaximumUnitMax.setVisible(false);errMaximumUnitEmpty.setVisible(false); }
		
		// Percentages are capped at 100 inline rather than through isInvalidMaxNumber. The
		// emptiness check runs first, so compareTo never sees null, and a full pass hides all
		// three labels explicitly.
		if(ComponentValidation.isEmptyDecimalbox(dcbMaximumUnitPercentage, errMaximumUnitPercentageEmpty)) {flag = false;errMaximumUnitPercentageMax.setVisible(false);errMaximumUnitPercentageNoNegative.setVisible(false);}
		else if (dcbMaximumUnitPercentage.getValue().compareTo(new BigDecimal("100")) > 0) {flag = false;errMaximumUnitPercentageMax.setVisible(true);errMaximumUnitPercentageEmpty.setVisible(false);errMaximumUnitPercentageNoNegative.setVisible(false);}
		else if (ComponentValidation.isNegative(dcbMaximumUnitPercentage, errMaximumUnitPercentageNoNegative)) {flag = false;errMaximumUnitPercentageMax.setVisible(false);errMaximumUnitPercentageEmpty.setVisible(false); }
		else {
			errMaximumUnitPercentageMax.setVisible(false);
			errMaximumUnitPercentageEmpty.setVisible(false);
			errMaximumUnitPercentageNoNegative.setVisible(false);
		}
		
		// Besides the usual chain, the nation quota unit may not be below the redemption units the
		// regions already use. With regions using 500 units, entering 400 shows
		// errQuotaUnitExceeded.
		if(ComponentValidation.isEmptyDecimalbox(dcbQuotaUnit, errQuotaUnitEmpty)) {flag = false;errQuotaUnitMax.setVisible(false);errQuotaUnitNoNegative.setVisible(false);errQuotaUnitExceeded.setVisible(false);}
		else if(ComponentValidation.isInvalidMaxNumber(dcbQuotaUnit, MAX_AMOUNT_UNIT, errQuotaUnitMax)) {flag = false;errQuotaUnitEmpty.setVisible(false);errQuotaUnitNoNegative.setVisible(false);errQuotaUnitExceeded.setVisible(false);}
		else if (ComponentValidation.isNegative(dcbQuotaUnit, errQuotaUnitNoNegative)) {flag = false;errQuotaUnitMax.setVisible(false);errQuotaUnitEmpty.setVisible(false);errQuotaUnitExceeded.setVisible(false); }
		else if (dcbQuotaUnit.getValue().compareTo(this.nationQuota.getCurrRedmUnit())<0){flag = false;errQuotaUnitExceeded.setVisible(true);errQuotaUnitMax.setVisible(false);errQuotaUnitEmpty.setVisible(false);errQuotaUnitNoNegative.setVisible(false);}
		
		// Same rule for the amount, compared against the subscription amount the regions already
		// use.
		if(ComponentValidation.isEmptyDecimalbox(dcbQuotaAmount, errQuotaAmountEmpty)) {flag = false;errQuotaAmountMax.setVisible(false);errQuotaAmountNoNegative.setVisible(false);errQuotaAmountExceeded.setVisible(false);}
		else if(ComponentValidation.isInvalidMaxNumber(dcbQuotaAmount, MAX_AMOUNT_UNIT, errQuotaAmountMax)) {flag = false;errQuotaAmountEmpty.setVisible(false);errQuotaAmountNoNegative.setVisible(false);errQuotaAmountExceeded.setVisible(false);}
		else if (ComponentValidation.isNegative(dcbQuotaAmount, errQuotaAmountNoNegative)) {flag = false;errQuotaAmountMax.setVisible(false);errQuotaAmountEmpty.setVisible(false);errQuotaAmountExceeded.setVisible(false); }
		else if (dcbQuotaAmount.getValue().compareTo(this.nationQuota.getCurrSubsAmount())<0){flag = false;errQuotaAmountExceeded.setVisible(true);errQuotaAmountMax.setVisible(false);errQuotaAmountEmpty.setVisible(false);errQuotaAmountNoNegative.setVisible(false);}
		
		// Percentage limit checked like the maximum unit percentage: empty, above 100, negative,
		// otherwise all labels hidden.
		if(ComponentValidation.isEmptyDecimalbox(dcbRedemptionMaxLimitPercentage, errRedMaxLimitPercentageEmpty)) {flag = false;errRedMaxLimitPercentageMax.setVisible(false);errRedMaxLimitPercentageNoNegative.setVisible(false);}
		else if (dcbRedemptionMaxLimitPercentage.getValue().compareTo(new BigDecimal("100")) > 0) {flag = false;errRedMaxLimitPercentageMax.setVisible(true);errRedMaxLimitPercentageEmpty.setVisible(false);errRedMaxLimitPercentageNoNegative.setVisible(false); }
		else if (ComponentValidation.isNegative(dcbRedemptionMaxLimitPercentage, errRedMaxLimitPercentageNoNegative)) {flag = false;errRedMaxLimitPercentageMax.setVisible(false);errRedMaxLimitPercentageEmpty.setVisible(false); }
		else {
			errRedMaxLimitPercentageMax.setVisible(false);
			errRedMaxLimitPercentageEmpty.setVisible(false);
			errRedMaxLimitPercentageNoNegative.setVisible(false);
		}
		
		if(ComponentValidation.isEmptyDecimalbox(dcbMaxNumberOfSubscriptionWithinAYear, errMaxSubsYearEmpty)) {flag = false;errMaxSubsYearMax.setVisible(false);errMaxSubsYearNoNegative.setVisible(false);}
		else if(ComponentValidation.isInvalidMaxNumber(dcbMaxNumberOfSubscriptionWithinAYear, MAX_INVESTOR, errMaxSubsYearMax)) {flag = false;errMaxSubsYearEmpty.setVisible(false);errMaxSubsYearNoNegative.setVisible(false);}
		else if (ComponentValidation.isNegative(dcbMaxNumberOfSubscriptionWithinAYear, errMaxSubsYearNoNegative)) {flag = false;errMaxSubsYearMax.setVisible(false);errMaxSubsYearEmpty.setVisible(false);}
		
		if(ComponentValidation.isEmptyDecimalbox(dcbMaxNumberOfRedemptionWithinAYear, errMaxRedYearEmpty)) {flag = false;errMaxRedYearMax.setVisible(false);errMaxRedYearNoNegative.setVisible(false);}
		else if(ComponentValidation.isInvalidMaxNumber(dcbMaxNumberOfRedemptionWithinAYear, MAX_INVESTOR, errMaxRedYearMax)) {flag = false;errMaxRedYearEmpty.setVisible(false);errMaxRedYearNoNegative.setVisible(false);}
		else if (ComponentValidation.isNegative(dcbMaxNumberOfRedemptionWithinAYear, errMaxRedYearNoNegative)) {flag = false;errMaxRedYearMax.setVisible(false);errMaxRedYearEmpty.setVisible(false);}
		
		// At least one of the six daily AUM components must be ticked.
		if(!(chkDailyAumComponentSubscription.isChecked() || chkDailyAumComponentRedemption.isChecked() || chkDailyAumComponentSwitching.isChecked()
		   || chkDailyAumComponentBroughtForward.isChecked() || chkDailyAumComponentDeviden.isChecked() || chkDailyAumComponentAccrued.isChecked())){
			errDailyAumSubsEmpty.setVisible(true);flag = false;		
		}else {
			errDailyAumSubsEmpty.setVisible(false);
		}
		
		// Cooling-off period only needs a value. Zero, its initial value, passes.
		if(ComponentValidation.isEmptyDecimalbox(dcbCoolingOffPeriod, errCoolingOffPeriodEmpty)) flag = false;
		
		// Settlement account names and numbers are mandatory only for selling agents. Custodians
		// are checked through cash accounts above.
		if(appType.shortValue() == ApplicationType.SELLINGAGENT.getCode()){
			if(ComponentValidation.isEmptyTextbox(txtTempSavingAccountName, errTempSavingAccountNameEmpty)) flag = false;
			if(ComponentValidation.isEmptyTextbox(txtTempSavingAccountNumber, errTempSavingAccountNumberEmpty)) flag = false;
			if(ComponentValidation.isEmptyTextbox(txtFundCashAccountName, errFundCashAccountNameEmpty)) flag = false;
			if(ComponentValidation.isEmptyTextbox(txtFundCashAccountNumber, errFundCashAccountNumberEmpty)) flag = false;
			if(ComponentValidation.isEmptyTextbox(txtSubscriptionAccountName, errSubsAccountNameEmpty)) flag = false;
			if(ComponentValidation.isEmptyTextbox(txtSubscriptionAccoutNumber, errSubsAccountNumberEmpty)) flag = false;
			if(ComponentValidation.isEmptyTextbox(txtRedemptionAccountName, errRedAccountNameEmpty)) flag = false;
			if(ComponentValidation.isEmptyTextbox(txtRedemptionAccountNumber, errRedAccountNumberEmpty)) flag = false;
			if(ComponentValidation.isEmptyTextbox(txtFeeAccountName, errFeeAccountNameEmpty)) flag = false;
			if(ComponentValidation.isEmptyTextbox(txtFeeAccountNumber, errFeeAccountNumberEmpty)) flag = false;
		}	
		
		if(ComponentValidation.isEmptyCombobox(cmbPricingRounding, errPricingRoundingEmpty)) flag = false;
		if(ComponentValidation.isEmptyCombobox(cmbPricingDecimal, errPricingDecimalEmpty)) flag = false;
		if(ComponentValidation.isEmptyCombobox(cmbUnitsRounding, errUnitsRoundingEmpty)) flag = false;
		if(ComponentValidation.isEmptyCombobox(cmbUnitsDecimal, errUnitsDecimalEmpty)) flag = false;
		if(ComponentValidation.isEmptyCombobox(cmbAmountRounding, errAmountRoundingEmpty)) flag = false;
		if(ComponentValidation.isEmptyCombobox(cmbAmountDecimal, errAmountDecimalEmpty)) flag = false;
		if(ComponentValidation.isEmptyDecimalbox(dcbNavToleranceCheck, errNavToleranceEmpty)) flag = false;
		// Emptiness and the maximum are checked independently, so both can fail for the same box.
		if(ComponentValidation.isInvalidMaxNumber(dcbNavToleranceCheck, MAX_NAV_TOLERANCE_CHECK, errNavToleranceExceedsMaxValue)) flag = false;
		if(ComponentValidation.isEmptyCombobox(cmbDelimiter, errDelimiterEmpty)) flag = false;
		if(ComponentValidation.isEmptyCombobox(cmbInstitutionFlag, errInstitutionFlagEmpty)) flag = false;
		if(ComponentValidation.isEmptyCombobox(cmbHasHeader, errHasHeaderEmpty)) flag = false;
		if(ComponentValidation.isEmptyTextbox(txtExtension, errExtensionEmpty)) flag = false;
		if(ComponentValidation.isEmptyTimebox(dbDailyCutOffTime, errDailyCutOffTime)) flag = false;
		// Fee and retry checks run last, and errCommonError then reflects the combined result.
		if(!validateFee()) flag = false;
		if(!validateRetry()) flag = false;
		errCommonError.setVisible(!flag);
		return flag;
	}

  public void onClick$btnSubmit(Event e) throws Exception {
    // validate form if all contents are valid or not
    Boolean formValid = doValidate();

    // The confirmation page opens only when every check passed, and getArg is built only then.
    if (formValid) {
  
    	navigateTo(ResourceHelper.getUtResource("zul.utProductTabConfirm"), getArg(), winUTProductTabCreate);
    	
    }
  }
  
  // Sets the upper quota's current totals to the sum of the limits of the lower quotas whose
  // branch is affiliated with the upper quota's branch; a null limit counts as zero. Regions with
  // areas of 100 and 200 subscription amount give 300. The upper object is changed in place and
  // returned. An empty list sets all three totals to zero.
  public ProductQuota setCorrespondentUsedQuota(ProductQuota upperLevelQuota,List<ProductQuota>  lowerLevelListQuota) throws DraritorException{
	  // hitung used subsAmount dari level yang lebih rendah. correspondentUsedSubsAm = sum(lowerLevelList.subsAmount)
	  // hanya item list yang memiliki branch yang ternaungi oleh level yang lebih tinggi 
	  // cek dari parent dari lower level list item.branch = upper level quota.branch
	  BigDecimal subsAmount = new BigDecimal(0);
	  BigDecimal redmAmount = new BigDecimal(0);
	  BigDecimal redmUnit = new BigDecimal(0);
	  
	  if (!lowerLevelListQuota.isEmpty()) {
	  BranchEngine branchEngine = (BranchEngine) ContextHelper
       .getApplicationContext().getBean("branchEngine");
	  
	  for (ProductQuota quota : lowerLevelListQuota) {
		  // One branch detail load per lower quota decides whether it belongs to the upper quota's
		  // branch.
		  UUID affiliateBranch = branchEngine.loadBranchDetail(quota.getBranchId()).getAffiliateBranchId();
		  if(upperLevelQuota.getBranchId().equals(affiliateBranch)) {
			  
			  subsAmount = subsAmount.add(quota.getSubsQuotaAmount() == null ? 
					  new BigDecimal(0) : quota.getSubsQuotaAmount());
			  redmAmount = redmAmount.add(quota.getRedmQuotaAmount() == null ? 
					  new BigDecimal(0) : quota.getRedmQuotaAmount());
			  redmUnit = redmUnit.add(quota.getRedmQuotaUnit() == null ? 
					  new BigDecimal(0) : quota.getRedmQuotaUnit());
		  }
	  }
	
	  }
	  
	  
	  // The totals are overwritten, not added to, so the result depends only on the list passed
	  // in.
	  upperLevelQuota.setCurrSubsAmount(subsAmount);
	  upperLevelQuota.setCurrRedmAmount(redmAmount);
	  upperLevelQuota.setCurrRedmUnit(redmUnit);
	  
	  
	  
	  return upperLevelQuota;
  }
  
  // Renderer for distribution branches. Row layout: an Hbox with hidden branch id, hidden branch
  // class and visible code, then the name, the branch class description and a delete link. getArg
  // reads the Hbox and the name by position.
  private SerializableRowRenderer createGridBranchRowRenderer() {
    return new SerializableRowRenderer() {

      private static final long serialVersionUID = -7426100084296702873L;

      @Override
      public void render(Row row, Object data) throws Exception {
        renderDataRow(row, (Branch) data);

      }

      // Row build for one branch. The class description is looked up through the domain manager
      // and the reference lookup engine for every row rendered.
      private void renderDataRow(final Row row, final Branch branch) throws Exception {
        // put branch id and class id hidden to hbox
        Hbox hbox = new Hbox();
        Label lblId = new Label();
        lblId.setVisible(false);
        lblId.setValue(branch.getBranchId().toString());
        lblId.setParent(hbox);
        Label lblBranchClass = new Label();
        lblBranchClass.setVisible(false);
        lblBranchClass.setValue(branch.getBranchClass().toString());
        lblBranchClass.setParent(hbox);
        Label lblCode = new Label();
        lblCode.setValue(branch.getBranchCode());
        lblCode.setParent(hbox);
        hbox.setParent(row);

        new Label(branch.getBranchName()).setParent(row);

        DomainManager manager = ContextHelper.getBean(DomainManager.class);

        // The description column stays empty when the branch class has no domain or its domain
        // name has no lookup entry.
        if (manager.getDomain(branch.getBranchClass()) == null) {
          new Label("").setParent(row);
        } else {
          ReferenceLookupEngine refEngine =
              (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(
                  "ReferenceLookupEngine");
          String code = manager.getDomain(branch.getBranchClass()).getDomainName();

          LookupDetail lookupDetail = refEngine.getLookupByCode(code);
          if (lookupDetail == null) {
        	  new Label("").setParent(row);
          } else {
            String lookUpDescription = lookupDetail.getDescription();
            new Label(lookUpDescription).setParent(row);
          }
        }

        // delete
        Div div = new Div();
        // index
        Label lbl = new Label();
        // Numbered with the shared branch counter and kept hidden. Only the delete link is offered
        // for branches.
        lbl.setValue(++indexBranch + "");
        lbl.setVisible(false);
        lbl.setParent(div);
        A delete = new A(CommonFns.getLabel("lbl.common.delete"));
        delete.addEventListener("onClick", new SerializableEventListener() {

          private static final long serialVersionUID = 6524446054726737039L;

          @Override
          public void onEvent(Event event) throws Exception {
            String eventName = event.getName();

            if (eventName.equals("onClick")) {
              // Removes the captured branch by equality and sets the model again. The counter is
              // reset so numbering restarts at 1.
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

  
  
  // Opens the branch search popup inside divBranch. It receives the current model as "MLB" and
  // this composer as caller, and the popup answers through doAfterSelectBranch or getBranches.
  public void onClick$btnAddBranch(Event e) {
    Map<String, Object> args = new HashMap<String, Object>();
    List<Branch> branches = new ArrayList<Branch>();
    args.put("branches", branches);
    args.put("processName",ProcessName.CREATE);
    args.put("MLB", modelListBranch);

    args.put("caller", this);
    Window win = (Window) Executions.createComponents(ResourceHelper.getUtResource("zul.utProductSearchBranch"), divBranch, args);
    win.setClosable(true);
    win.setMaximized(false);
    win.setWidth("50%");

    try {
      win.doModal();
    } catch (Exception e2) {
      log.error(e2.getMessage(), e2);
    }
  }

  @Override
  public void doAfterSelectBranch(List<Branch> branches) {
    // Appends every selected branch as given. getBranches is the path that first drops branches
    // already in the model.
    modelListBranch.addAll(branches);

    gridBranch.setModel(modelListBranch);
    gridBranch.setRowRenderer(createGridBranchRowRenderer());
  }

  // Drops from the incoming list every branch already in the model, using Branch.equals, then
  // appends the rest. With A and B shown and A, C selected, only C is added.
  public void getBranches(List<Branch> branchs) {
	  indexBranch = 0;
	//to avoid previously selected
	  if (modelListBranch != null ) {
	  for (int i = 0; i < modelListBranch.size(); i++) {
		  Branch branch = (Branch) modelListBranch.get(i);
		  if (modelListBranch.contains(branch)) branchs.remove(branch);
	  }
	  }
    

    modelListBranch.addAll(branchs);

    gridBranch.setModel(modelListBranch);
    gridBranch.setRowRenderer(createGridBranchRowRenderer());

  }

  /**
   * Returns an empty string when the lookup detail is missing or the engine throws DraritorException.
   * The exception is logged and not passed on.
   */
  public String getLookupValue(UUID lookupDetailId)throws DraritorException {
	  LookupEngine lookupEngine = (LookupEngine) ContextHelper
              .getApplicationContext().getBean("lookupEngine");
	  
	  String lookupValue = "";
	  
	  try {
		  // loadLookupdetail may return null, in which case the empty default is kept.
		  LookupDetail lookupDetail = lookupEngine.loadLookupdetail(lookupDetailId);
		  
		  if (lookupDetail != null) lookupValue = lookupDetail.getLookupValue();
		 
	  } catch(DraritorException e) {
		  log.error(e.getMessage(),e);
	  }
	  
	 
	  return lookupValue;
	}
  
  // Renderer for redemption cut-offs. Row layout: index, Hbox (hidden id, hidden type, date),
  // date-to, time, time-to, value date, edit/delete div. getArg parses those positions back, so
  // any new column must be matched there.
  private SerializableRowRenderer createGridCutOffRedRowRenderer() {
    return new SerializableRowRenderer() {

    	private static final long serialVersionUID = 5459618115717211648L;

      @Override
      public void render(Row row, Object data) throws Exception {
        renderDataRow(row, (CutOff) data);

      }
      

      // Numbers the row with the shared cut-off counter. Missing dates and times are written as
      // empty labels, which getArg cannot parse back into dates.
      private void renderDataRow(final Row row, final CutOff cutOff) throws DraritorException {
        // index
        new Label(++indexCutOff + "").setParent(row);

        // cut off date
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

        if (cutOff.getCutOffDate() != null) {
          lblCutOffDate.setValue(sdf.format(cutOff.getCutOffDate()));
        } else {
          lblCutOffDate.setValue("");
        }

        lblCutOffDate.setParent(hbox);
        hbox.setParent(row);
        
        // Cut Off Date To
        if (cutOff.getCutOffDateTo() != null) {
          new Label(sdf.format(cutOff.getCutOffDateTo())).setParent(row);
        } else {
          new Label("").setParent(row);
        }

        // cut off time
        if (cutOff.getCutOffTime() != null) {
          new Label(tdf.format(cutOff.getCutOffTime())).setParent(row);
        } else {
          new Label().setParent(row);
        }
        
        // Cut Off Time To
        if (cutOff.getCutOffTimeTo() != null) {
          new Label(tdf.format(cutOff.getCutOffTimeTo())).setParent(row);
        } else {
          new Label().setParent(row);
        }

        if (cutOff.getValueDate() != null) {
          new Label(sdf.format(cutOff.getValueDate())).setParent(row);
        } else {
          new Label().setParent(row);
        }

        // edit and delete
        Div div = new Div();
        // index
        Label lbl = new Label();
        // The hidden row number minus one is the model index passed to the edit popup. It is fixed
        // when the row is drawn, which is why the callbacks reset the counter before re-setting
        // the model.
        lbl.setValue(indexCutOff + "");
        lbl.setVisible(false);
        lbl.setParent(div);

        A edit = new A(CommonFns.getLabel("lbl.common.edit"));
        edit.addEventListener("onClick", new SerializableEventListener() {

          private static final long serialVersionUID = 651328986083282096L;

          @Override
          public void onEvent(Event event) throws Exception {
            String eventName = event.getName();

            if (eventName.equals("onClick")) {
              // The edit popup gets the whole list, the cut-off and its index. It returns through
              // doAfterEditCutOffRedemption(int, CutOff), which replaces the entry at that index.
              CutOff co = cutOff;

              Map<String, Object> args = new HashMap<String, Object>();
              args.put("addedList", modelListCutOffRed);
              args.put("modelCutOff", co);
              args.put("processName",ProcessName.CREATE);
              args.put("index", Integer.parseInt(lbl.getValue()) - 1);
              args.put("caller", UTProductTabCreateComposer.this);
              Window win =
                  (Window) Executions.createComponents(ResourceHelper.getUtResource("zul.cutOffRedemptionPopupEdit"),
                      divScheduleSetup, args);
              // Edit popups cannot be closed by the window's close button, unlike the add popups.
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

        div.appendChild(new Space());
        A delete = new A(CommonFns.getLabel("lbl.common.delete"));
        delete.addEventListener("onClick", new SerializableEventListener() {

          private static final long serialVersionUID = 5349721440493544250L;

          @Override
          public void onEvent(Event event) throws Exception {
            String eventName = event.getName();

            if (eventName.equals("onClick")) {
              // Delete removes the captured object by equality, then resets the counter for the
              // redraw.
              modelListCutOffRed.remove(cutOff);
              gridCutOffRedemption.setModel(modelListCutOffRed);
              indexCutOff = 0;
            }

          }
        });

        delete.setParent(div);

        div.setParent(row);
      }

    };
  }

// Replaces the edited cut-off at the index handed to the popup and sets the model again.
@Override
public void doAfterEditCutOffRedemption(int index, CutOff cutOff) {
	indexCutOff = 0; 
	  modelListCutOffRed.set(index, cutOff);
	    
	    gridCutOffRedemption.setModel(modelListCutOffRed);
	
}

  // The add popup receives the current maturity date along with the list and a new CutOff.
  public void onClick$btnAddCutOffRed(Event e) {
    Map<String, Object> args = new HashMap<String, Object>();
    CutOff cutOff = new CutOff();
    args.put("addedList", modelListCutOffRed);
    args.put("object", cutOff);
    args.put("processName",ProcessName.CREATE);
    args.put("caller", this);
    args.put("maturityDate", dtbMaturyDate.getValue());
    Window win =
        (Window) Executions.createComponents(ResourceHelper.getUtResource("zul.cutOffRedemptionPopup"), divScheduleSetup, args);
    win.setClosable(true);
    win.setMaximized(false);
    win.setWidth("50%");

    try {
      win.doModal();
    } catch (Exception e2) {
      log.error(e2.getMessage(), e2);
    }
  }

  @Override
  public void doAfterEditCutOffRedemption(CutOff cutOff) {
	  // A cut-off coming back without an id is ignored. Only one with an id is appended.
	  if (cutOff.getCutOffId() != null) {
		  indexCutOff = 0; 
		  modelListCutOffRed.add(cutOff);
		    
		    gridCutOffRedemption.setModel(modelListCutOffRed);
	  }
	 
  }

  // Alternative entry that appends without the id check.
  public void getCutOffRedemption(CutOff cutOff) {
	  indexCutOff = 0;
	    modelListCutOffRed.add(cutOff);
	    gridCutOffRedemption.setModel(modelListCutOffRed);
	  
  }

  public void getEditCutOffRedemption(CutOff cutOff, int index) {
    indexCutOff = 0;
    modelListCutOffRed.set(index, cutOff);
    
    gridCutOffRedemption.setModel(modelListCutOffRed);

  }
  
  // Disbursement
  
  public void onClick$btnAddDisburement(Event e) {
	    Map<String, Object> args = new HashMap<String, Object>();
	    CutOff cutOff = new CutOff();
	    args.put("addedList", modelListDisbursement);
	    args.put("object", cutOff);
	    args.put("processName",ProcessName.CREATE);
	    args.put("caller", this);
	    args.put("maturityDate", dtbMaturyDate.getValue());
	    Window win =
	        (Window) Executions.createComponents(ResourceHelper.getUtResource("zul.disbursementPopup"), divScheduleSetup, args);
	    win.setClosable(true);
	    win.setMaximized(false);
	    win.setWidth("50%");

	    try {
	      win.doModal();
	    } catch (Exception e2) {
	      log.error(e2.getMessage(), e2);
	    }
	  }

	  @Override
	  public void doAfterEditCutOffDisbursement(CutOff cutOff) {
		  // Like the redemption callback, a disbursement without an id is not added.
		  if (cutOff.getCutOffId() != null) {
		  indexDis = 0;
		      modelListDisbursement.add(cutOff);
		    
		    gridDisbursement.setModel(modelListDisbursement);
		  }	    
		      
	  }

// Renderer for disbursements. Row layout: index, Hbox (hidden id, hidden type, date), time, value
// date, edit/delete div, read back by getArg at those positions.
private SerializableRowRenderer createGridDisbursementRowRenderer() {
   return new SerializableRowRenderer() {

   	private static final long serialVersionUID = 5187273149942524122L;

     @Override
     public void render(Row row, Object data) throws Exception {
       renderDataRow(row, (CutOff) data);

     }
     

     // Builds one disbursement row with the shared disbursement counter. Null dates become empty
     // labels.
     private void renderDataRow(final Row row, final CutOff cutOff) throws DraritorException {
       // index
       new Label(++indexDis + "").setParent(row);

       // cut off date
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

       if (cutOff.getCutOffDate() != null) {
         lblCutOffDate.setValue(sdf.format(cutOff.getCutOffDate()));
       } else {
         lblCutOffDate.setValue("");
       }

       lblCutOffDate.setParent(hbox);
       hbox.setParent(row);
       

       // cut off time
       if (cutOff.getCutOffTime() != null) {
         new Label(tdf.format(cutOff.getCutOffTime())).setParent(row);
       } else {
         new Label().setParent(row);
       }

       if (cutOff.getValueDate() != null) {
         new Label(sdf.format(cutOff.getValueDate())).setParent(row);
       } else {
         new Label().setParent(row);
       }

       // edit and delete
       Div div = new Div();
       // index
       Label lbl = new Label();
       lbl.setValue(indexDis + "");
       lbl.setVisible(false);
       lbl.setParent(div);

       A edit = new A(CommonFns.getLabel("lbl.common.edit"));
       edit.addEventListener("onClick", new SerializableEventListener() {

         private static final long serialVersionUID = -6855882131167127856L;

         @Override
         public void onEvent(Event event) throws Exception {
           String eventName = event.getName();

           if (eventName.equals("onClick")) {
             CutOff co = cutOff;

             Map<String, Object> args = new HashMap<String, Object>();
             args.put("addedList", modelListDisbursement);
             args.put("modelDisbursement", co);
             args.put("processName",ProcessName.CREATE);
             // Zero-based model index taken from the hidden row number for the edit popup.
             args.put("index", Integer.parseInt(lbl.getValue()) - 1);
             
             args.put("caller", UTProductTabCreateComposer.this);
             Window win =
                 (Window) Executions.createComponents(ResourceHelper.getUtResource("zul.disbursementPopupEdit"),
                     divScheduleSetup, args);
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

       div.appendChild(new Space());
       A delete = new A(CommonFns.getLabel("lbl.common.delete"));
       delete.addEventListener("onClick", new SerializableEventListener() {

         private static final long serialVersionUID = 5882021257479027860L;

         @Override
         public void onEvent(Event event) throws Exception {
           String eventName = event.getName();

           if (eventName.equals("onClick")) {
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
		indexDis=0;
		modelListDisbursement.set(index, cutOff);
		gridDisbursement.setModel(modelListDisbursement);
	}
	
	public void getDisbursement(CutOff cutOff){
		indexDis=0;
		modelListDisbursement.add(cutOff);
		gridDisbursement.setModel(modelListDisbursement);
	}
	
	public void getEditDisbursement(CutOff cutOff, int index){
		indexDis=0;
		modelListDisbursement.set(index, cutOff);
		gridDisbursement.setModel(modelListDisbursement);
	}
	
	// Clears all nation amount errors, then accepts the new value only if it is at least what the
	// regions already use. With 500 used, 400 shows errQuotaAmountExceeded and keeps the old
	// limits. 600 sets both the subscription and redemption amount limits of nationQuota to 600. A
	// cleared box changes nothing.
	public void onChange$dcbQuotaAmount(Event e){
		errNationQuotaEmpty.setVisible(false);
		errQuotaAmountExceeded.setVisible(false);
		errQuotaAmountMax.setVisible(false);
		errQuotaAmountEmpty.setVisible(false);
		errQuotaAmountNoNegative.setVisible(false);
		if(dcbQuotaAmount.getValue() != null){
			if(dcbQuotaAmount.getValue().compareTo(nationQuota.getCurrSubsAmount())<0){
				errQuotaAmountExceeded.setVisible(true);
			}else{
				nationQuota.setSubsQuotaAmount(dcbQuotaAmount.getValue()); 
				nationQuota.setRedmQuotaAmount(dcbQuotaAmount.getValue());
			}
		}
	}
	
	// Same rule for units: the redemption unit limit is updated only when the new value is not
	// below the units the regions already use.
	public void onChange$dcbQuotaUnit(Event e){
		errNationQuotaEmpty.setVisible(false);
		errQuotaUnitMax.setVisible(false);
		errQuotaUnitEmpty.setVisible(false);
		errQuotaUnitNoNegative.setVisible(false);
		errQuotaUnitExceeded.setVisible(false);
		if(dcbQuotaUnit.getValue() != null){
			if(dcbQuotaUnit.getValue().compareTo(nationQuota.getCurrRedmUnit())<0){
				errQuotaUnitExceeded.setVisible(true);
			}else{
				nationQuota.setRedmQuotaUnit(dcbQuotaUnit.getValue());
			}
		}
	}
	
	public void onClick$btnAddRegionQuota(Event e)
	{
		try {
			errNationQuotaEmpty.setVisible(false);
			
			// Regions can only be added after both nation quota boxes have values. The popup
			// receives nationQuota to check and update the totals.
			if(dcbQuotaAmount.getValue() != null && dcbQuotaUnit.getValue() != null){
				Map<String, Object> args = new HashMap<String, Object>();
				ProductQuota productQuota = new ProductQuota();
				
				args.put("addedList", modelListRegionQuota);
				args.put("object", productQuota);
				args.put("processName", ProcessName.CREATE);
				args.put("caller", this);
				args.put("nationQuota", nationQuota);
				
				for(int i=0;i<modelListRegionQuota.size();i++){
					ProductQuota q = (ProductQuota) modelListRegionQuota.get(i);
				}
				
				Window win = (Window) Executions.createComponents(ResourceHelper
						.getUtResource("zul.regionQuotaPopup"), divQuotaManagement,
						args);
				win.setClosable(true);
				win.setMaximized(false);
				win.setWidth("50%");
				try
				{
					win.doModal();
				}catch(Exception e2)
				{
					log.error(e2.getMessage(), e2);
				}
			}else{
				errNationQuotaEmpty.setVisible(true);
			}
		} catch (Exception ex) {
			log.error(ex);
		}
	}
	
	@Override
	public void doAfterEditRegionQuota(ProductQuota regionQuota, ProductQuota newNationQuota){
		// A region without an id is not added. Either way nationQuota is replaced by the object
		// the popup returns, so the popup must hand back a complete nation quota.
		if(regionQuota.getProductQuotaId() != null){
			indexRegionQuota=0;
			modelListRegionQuota.add(regionQuota);
			gridRegionQuota.setModel(modelListRegionQuota);
		}
		nationQuota = newNationQuota;
		
		for(int i=0;i<modelListRegionQuota.size();i++){
			ProductQuota q = (ProductQuota) modelListRegionQuota.get(i);
		}
	}
	
	
	// Renderer shared in shape by the region, area and branch quota grids. The Hbox holds hidden
	// id, level and branch id, the visible branch name, then hidden limits and current totals, in
	// the positions getQuotaArgs reads. The visible columns show the formatted limits.
	private SerializableRowRenderer createGridRegionQuotaRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 5187273149942524122L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (ProductQuota) data);
			}
			
			private void renderDataRow(Row row, ProductQuota productQuota) throws DraritorException {
				new Label(++indexRegionQuota+"").setParent(row);
				
				final Hbox hbox = new Hbox();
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
				
				// Id, level and all three current totals must be non-null, since they are written
				// with toString. Limits may be null and are written as empty text.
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
				// Each rendered row loads its branch detail to show the branch name.
				lblBranchName.setValue(branchEngine.loadBranchDetail(productQuota.getBranchId()).getBranchName());
				lblBranchName.setParent(hbox);
				lblBranchName.setVisible(true);
				
				if(productQuota.getSubsQuotaAmount()!=null)
					lblSubsQuotaAmount.setValue(productQuota.getSubsQuotaAmount()+"");
				else
					lblSubsQuotaAmount.setValue("");
				lblSubsQuotaAmount.setParent(hbox);
				lblSubsQuotaAmount.setVisible(false);
				
				if(productQuota.getRedmQuotaUnit()!=null)
					lblRdmQuotaUnit.setValue(productQuota.getRedmQuotaUnit()+"");
				else
					lblRdmQuotaUnit.setValue("");
				lblRdmQuotaUnit.setParent(hbox);
				lblRdmQuotaUnit.setVisible(false);
				
				if(productQuota.getRedmQuotaAmount()!=null)
					lblRdmQuotaAmount.setValue(productQuota.getRedmQuotaAmount()+"");
				else
					lblRdmQuotaAmount.setValue("");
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
				
				if(productQuota.getSubsQuotaAmount()!=null)
					new Label(nominal.format(productQuota.getSubsQuotaAmount())).setParent(row);
				else
					new Label().setParent(row);
				// Redemption units are displayed with the integer separator pattern, amounts with
				// the nominal pattern.
				if(productQuota.getRedmQuotaUnit()!=null)
					new Label(nominalSeparator.format(productQuota.getRedmQuotaUnit())).setParent(row);
				else
					new Label().setParent(row);
				if(productQuota.getRedmQuotaAmount()!=null)
					new Label(nominal.format(productQuota.getRedmQuotaAmount()) ).setParent(row);
				else
					new Label().setParent(row);
				
				Div div = new Div();
				final Label lbl = new Label();
				lbl.setValue(indexRegionQuota+"");
				lbl.setVisible(false);
				lbl.setParent(div);
				
				final A edit = new A(CommonFns.getLabel("lbl.common.edit"));
				edit.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = -6855882131167127856L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						// Editing a region also needs both nation values, otherwise
						// errNationQuotaEmpty is shown and no popup opens.
						if(dcbQuotaAmount.getValue() != null && dcbQuotaUnit.getValue() != null){
							if (eventName.equals(Events.ON_CLICK))
							{										
								// Deep copy through serialization, so changes the popup makes to
								// productQuota do not alter this snapshot.
								// doAfterEditRegionQuota(int, ...) uses it to take the old amounts
								// out of the nation totals.
								oldQuota = (ProductQuota) SerializationUtils.clone(productQuota);
								
								Map<String, Object> args = new HashMap<String, Object>();
								
								for(int i=0;i<modelListRegionQuota.size();i++){
									ProductQuota q = (ProductQuota) modelListRegionQuota.get(i);
								}
								
								args.put("addedAreaList", modelListAreaQuota);
								args.put("addedList", modelListRegionQuota);
								args.put("modelRegionQuota", productQuota);
								args.put("nationQuota", nationQuota);
								args.put("processName", ProcessName.CREATE);
								// Zero-based model index derived from the hidden row number.
								args.put("index", Integer.parseInt(lbl.getValue())-1);
								args.put("caller", UTProductTabCreateComposer.this);
								
								Window win = (Window) Executions.createComponents(ResourceHelper
										.getUtResource("zul.regionQuotaPopupEdit"), divQuotaManagement,
										args);
								win.setClosable(false);
								win.setMaximized(false);
								win.setWidth("50%");
								try
								{
									win.doModal();
								}catch(Exception e2)
								{
									log.error(e2.getMessage(), e2);
								}
							}
						}else{
							errNationQuotaEmpty.setVisible(true);
						}
					}
				});

				edit.setParent(div);
				div.setParent(row);
				
				
				div.appendChild(new Space());
				A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = 5882021257479027860L;

					@Override
					public void onEvent(Event event) throws Exception {
						errDeletingRegion.setVisible(false);
						String eventName = event.getName();
						
						// The region cannot be deleted while any area quota's branch lists this
						// region's branch as its affiliate. One branch detail is loaded per area
						// until a match is found.
						boolean flag = false;
						
						BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");  
						if (eventName.equals(Events.ON_CLICK))
						{
							// a region that still has areas under it cannot be deleted
							if(modelListAreaQuota.getSize() != 0){ 
								for(ProductQuota addedArea : (List<ProductQuota>)modelListAreaQuota){
									 Branch areaDetail = branchEngine.loadBranchDetail(addedArea.getBranchId()); 
									 if(areaDetail.getAffiliateBranchId().equals(productQuota.getBranchId())){
										flag = true;
										break;
									 }
								}
								errDeletingRegion.setVisible(flag);
								}
							
							if(!flag){
								for(int i=0;i<modelListRegionQuota.size();i++){
									ProductQuota q = (ProductQuota) modelListRegionQuota.get(i);
								}
						
								// Removes the region's subscription amount plus its redemption
								// amount from the nation's current subscription amount, then
								// copies the result into the current redemption amount. With 1000
								// used and a region of 300 and 300, both become 400. Units are
								// subtracted on their own.
								nationQuota.setCurrSubsAmount(nationQuota.getCurrSubsAmount().subtract( (productQuota.getSubsQuotaAmount()==null ? 
								new BigDecimal(0) : productQuota.getSubsQuotaAmount()).add(productQuota.getRedmQuotaAmount() == null ? 
								new BigDecimal(0) : productQuota.getRedmQuotaAmount()) ) ); 
								nationQuota.setCurrRedmAmount(nationQuota.getCurrSubsAmount());
								nationQuota.setCurrRedmUnit(nationQuota.getCurrRedmUnit().subtract(productQuota.getRedmQuotaUnit()==null ? 
								new BigDecimal(0) : productQuota.getRedmQuotaUnit()));
								
								// The region is removed only after the nation totals are adjusted,
								// and the counter is reset for the redraw.
								modelListRegionQuota.remove(productQuota);
								gridRegionQuota.setModel(modelListRegionQuota);
								
								for(int i=0;i<modelListRegionQuota.size();i++){
									ProductQuota q = (ProductQuota) modelListRegionQuota.get(i);
								}
								
								indexRegionQuota =0;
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
			indexRegionQuota=0;
					
			// Swaps the old region amounts for the new ones: current = current − old subs − old
			// redemption + new subs + new redemption, with null as zero. From 1000 with old
			// 200/200 and new 300/300 the result is 1200, copied into the redemption amount.
			// Relies on oldQuota set by the edit click.
			nationQuota.setCurrSubsAmount(nationQuota.getCurrSubsAmount()
			.subtract(oldQuota.getSubsQuotaAmount()==null?new BigDecimal(0):oldQuota.getSubsQuotaAmount())
			.subtract(oldQuota.getRedmQuotaAmount()==null?new BigDecimal(0):oldQuota.getRedmQuotaAmount())
			.add(productQuota.getSubsQuotaAmount()==null ? new BigDecimal(0) :productQuota.getSubsQuotaAmount()).add(
			productQuota.getRedmQuotaAmount()==null ? new BigDecimal(0) :productQuota.getRedmQuotaAmount()));

			nationQuota.setCurrRedmAmount(nationQuota.getCurrSubsAmount());

			// Units are swapped the same way using the old and new redemption unit limits.
			nationQuota.setCurrRedmUnit(nationQuota.getCurrRedmUnit()
			.subtract(oldQuota.getRedmQuotaUnit()==null?new BigDecimal(0):oldQuota.getRedmQuotaUnit())
			.add(productQuota.getRedmQuotaUnit()==null ? new BigDecimal(0) :productQuota.getRedmQuotaUnit()));


			modelListRegionQuota.set(index, productQuota);
			gridRegionQuota.setModel(modelListRegionQuota);
			
			
			for(int i=0;i<modelListRegionQuota.size();i++){
				 ProductQuota q = (ProductQuota) modelListRegionQuota.get(i);
			}
	}
	
	// Entries from the region popup that skip the total updates: one appends a region, the other
	// replaces one at an index.
	public void getRegionQuota(ProductQuota productQuota){
			indexRegionQuota=0;
			modelListRegionQuota.add(productQuota);
			gridRegionQuota.setModel(modelListRegionQuota);
	}
	
	public void getEditRegionQuota(ProductQuota productQuota, int index){
			indexRegionQuota=0;
			modelListRegionQuota.set(index, productQuota);
			gridRegionQuota.setModel(modelListRegionQuota);
	}

	public void onClick$btnAddAreaQuota(Event e) {
		// Hilangkan pesan error bahwa region quota kosong.
		errRegionQuotaEmpty.setVisible(false);
		
		// Jika region quota sudah diisi, maka popup Area Quota dapat dibuka.
		if (modelListRegionQuota != null
				&& modelListRegionQuota.getSize() > 0) {
			
			// Region ID dari region quota yang telah dipilih.
			List<ProductQuota> addedRegionQuotas = modelListRegionQuota;
			// The popup gets the branch ids of the regions already added, so areas can be offered
			// for those regions only.
			List<UUID> regionIdList = new ArrayList<UUID>();
			for (ProductQuota addedRegion : addedRegionQuotas) {
				regionIdList.add(addedRegion.getBranchId());
			}
			
			for (int i=0; i<modelListRegionQuota.size(); i++) {
				ProductQuota quota = (ProductQuota) modelListRegionQuota.get(i);
			}
			for (int i=0; i<modelListAreaQuota.size(); i++)  {
				ProductQuota quota = (ProductQuota) modelListAreaQuota.get(i);
			}
			
			// Open Area Quota popup menu
			Map<String, Object> args = new HashMap<String, Object>();
			ProductQuota productQuota = new ProductQuota();

			args.put("addedList", modelListAreaQuota);
			args.put("object", productQuota);
			args.put("processName", ProcessName.CREATE);
			args.put("caller", this);
			// The popup also receives the region list itself so it can read region totals.
			args.put("regionIdList", regionIdList);
			args.put("addedRegionList", modelListRegionQuota);
			
			Window win = (Window)Executions.createComponents(ResourceHelper.getUtResource("zul.areaQuotaPopup"), divQuotaManagement, args);
			win.setClosable(true);
			win.setMaximized(false);
			win.setWidth("50%");
			try {
				win.doModal();
			} catch (Exception e2) {
				log.error(e2.getMessage(), e2);
			}
			
			
		} else {
			errRegionQuotaEmpty.setVisible(true);
		}
	}

	@Override
	public void doAfterEditAreaQuota(ProductQuota productQuota,
			ProductQuota newRegionQuota) {
		// An area without an id is ignored. Otherwise it is appended, and the region whose branch
		// matches newRegionQuota gets the area's limits added to its current totals. A region at
		// 100 used gaining an area with a limit of 50 goes to 150.
		if (productQuota.getProductQuotaId() != null) {
			indexRegionQuota = 0;
			indexAreaQuota = 0;
			modelListAreaQuota.add(productQuota);
			gridAreaQuota.setModel(modelListAreaQuota);
			for (ProductQuota regionQuota : (List<ProductQuota>) modelListRegionQuota) {
				if (regionQuota.getBranchId().equals(
						newRegionQuota.getBranchId())) {
					regionQuota.setCurrSubsAmount(regionQuota
							.getCurrSubsAmount().add(
									productQuota.getSubsQuotaAmount() == null ? new BigDecimal(0) : productQuota.getSubsQuotaAmount()));
					regionQuota.setCurrRedmAmount(regionQuota
							.getCurrRedmAmount().add(
									productQuota.getRedmQuotaAmount() == null ? new BigDecimal(0) : productQuota.getRedmQuotaAmount()));
					regionQuota.setCurrRedmUnit(regionQuota.getCurrRedmUnit()
							.add(productQuota.getRedmQuotaUnit() == null ? new BigDecimal(0): productQuota.getRedmQuotaUnit()));
				}
			}
			// The region model is set again so the region rows show the new totals.
			gridRegionQuota.setModel(modelListRegionQuota);

			for (int i=0; i<modelListRegionQuota.size(); i++) {
				ProductQuota quota = (ProductQuota) modelListRegionQuota.get(i);
			}
			for (int i=0; i<modelListAreaQuota.size(); i++)  {
				ProductQuota quota = (ProductQuota) modelListAreaQuota.get(i);
			}
		}
	}
	
	// Renderer for area quotas, with the same hidden-label layout as the region renderer so
	// getQuotaArgs can read both.
	private SerializableRowRenderer createGridAreaQuotaRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 5187273149942524122L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (ProductQuota) data);
			}

			private void renderDataRow(Row row, final ProductQuota productQuota)
					throws DraritorException {
				// Numbered with the shared area counter.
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
				
				BranchEngine branchEngine = (BranchEngine)ContextHelper.getApplicationContext().getBean("branchEngine");
				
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

				
				// Hidden label keeps the row number for the edit popup
				final Div div = new Div();
				final Label lbl = new Label();
				lbl.setValue(indexAreaQuota + "");
				lbl.setVisible(false);
				lbl.setParent(div);
				A edit = new A(CommonFns.getLabel("lbl.common.edit"));

				edit.addEventListener("onClick",
						new SerializableEventListener() {
							
							private static final long serialVersionUID = -6855882131167127856L;

							@Override
							public void onEvent(Event event) throws Exception {
								String eventName = event.getName();
								if (eventName.equals("onClick")) {
									// Snapshot of the area before editing, used by
									// doAfterEditAreaQuota(int, ...) to remove its old limits from
									// the parent region.
									oldQuota = (ProductQuota) SerializationUtils.clone(productQuota);
									for (int i=0; i<modelListRegionQuota.size(); i++) {
										ProductQuota quota = (ProductQuota) modelListRegionQuota.get(i);
									}
									for (int i=0; i<modelListAreaQuota.size(); i++)  {
										ProductQuota quota = (ProductQuota) modelListAreaQuota.get(i);
									}
									// Region ID dari region quota yang telah dipilih.
									List<ProductQuota> addedRegionQuotas = modelListRegionQuota;
									List<UUID> regionIdList = new ArrayList<UUID>();
									for (ProductQuota addedRegion : addedRegionQuotas) {
										regionIdList.add(addedRegion.getBranchId());								}
									
									// Open Area Quota popup menu
									Map<String, Object> args = new HashMap<String, Object>();
									args.put("addedList", modelListAreaQuota);
									args.put("addedBranchList", modelListBranchQuota);
									args.put("modelAreaQuota", productQuota);
									args.put("processName", ProcessName.CREATE);
									// Zero-based model index derived from the hidden row number,
									// with the region ids and lists the popup needs.
									args.put("index", Integer.parseInt(lbl.getValue()) - 1);
									args.put("regionIdList", regionIdList);
									args.put("addedRegionList", modelListRegionQuota);
									args.put("caller", UTProductTabCreateComposer.this);
									Window win = (Window)Executions.createComponents(ResourceHelper.getUtResource("zul.areaQuotaPopupEdit"), divQuotaManagement, args);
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
				
				div.appendChild(new Space());
				
				A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener("onClick",
						new SerializableEventListener() {
							
							private static final long serialVersionUID = 5882021257479027860L;

							@Override
							public void onEvent(Event event) throws Exception {
								String eventName = event.getName();
								errDeletingArea.setVisible(false);
								boolean flag = false;
								BranchEngine branchEngine = (BranchEngine)ContextHelper.getApplicationContext().getBean("branchEngine");
								if (eventName.equals("onClick")) {
									// An area that still has branch quotas under it cannot be deleted
									if (modelListBranchQuota.getSize() != 0) {
										// The area cannot be deleted while any branch quota's
										// branch is affiliated with this area's branch. One branch
										// detail is loaded per branch quota until a match is
										// found.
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
										for (int i=0; i<modelListRegionQuota.size(); i++) {
											ProductQuota quota = (ProductQuota) modelListRegionQuota.get(i);
										}
										for (int i=0; i<modelListAreaQuota.size(); i++)  {
											ProductQuota quota = (ProductQuota) modelListAreaQuota.get(i);
										}
										indexRegionQuota = 0;
										// Removes the area's limits from every region whose branch
										// is the area's affiliate. The area's own branch detail is
										// loaded again for each region checked.
										for (ProductQuota regionQuota : (List<ProductQuota>) modelListRegionQuota) {
											Branch areaDetail = branchEngine.loadBranchDetail(productQuota.getBranchId());
											if (areaDetail.getAffiliateBranchId().equals(regionQuota.getBranchId())) {
												regionQuota.setCurrSubsAmount(regionQuota
														.getCurrSubsAmount().subtract(
																productQuota.getSubsQuotaAmount() == null ? new BigDecimal(0) : productQuota.getSubsQuotaAmount()));
												regionQuota.setCurrRedmAmount(regionQuota
														.getCurrRedmAmount().subtract(
																productQuota.getRedmQuotaAmount() == null ? new BigDecimal(0) : productQuota.getRedmQuotaAmount()));
												regionQuota.setCurrRedmUnit(regionQuota.getCurrRedmUnit()
														.subtract(productQuota.getRedmQuotaUnit() == null ? new BigDecimal(0): productQuota.getRedmQuotaUnit()));
											}
										}
										// The area is removed after its parent's totals are
										// reduced, and the region model is set again to show them.
										modelListAreaQuota.remove(productQuota);
										gridAreaQuota.setModel(modelListAreaQuota);

										gridRegionQuota.setModel(modelListRegionQuota);
										for (int i=0; i<modelListRegionQuota.size(); i++) {
											ProductQuota quota = (ProductQuota) modelListRegionQuota.get(i);
										}
										for (int i=0; i<modelListAreaQuota.size(); i++)  {
											ProductQuota quota = (ProductQuota) modelListAreaQuota.get(i);
										}
										indexAreaQuota = 0;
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
	
	
	// Replaces the old area limits with the new ones in the parent region's current totals, with
	// null as zero. A region at 300 with the area changed from 100 to 150 goes to 350. Relies on
	// oldQuota from the edit click.
	@Override
	public void doAfterEditAreaQuota(int index, ProductQuota productQuota) throws DraritorException {
		indexAreaQuota = 0;
		indexRegionQuota = 0;

		BranchEngine branchEngine = (BranchEngine)ContextHelper.getApplicationContext().getBean("branchEngine");
		
		// Replace the old area amounts with the new ones in the parent region's totals
		Branch areaDetail = branchEngine.loadBranchDetail(productQuota.getBranchId());
		for (ProductQuota regionQuota : (List<ProductQuota>) modelListRegionQuota) {
			if (regionQuota.getBranchId().equals(areaDetail.getAffiliateBranchId())) {
				regionQuota
						.setCurrSubsAmount(regionQuota.getCurrSubsAmount()
								.subtract(
										oldQuota.getSubsQuotaAmount() == null ? new BigDecimal(0) : oldQuota.getSubsQuotaAmount())
								.add(productQuota.getSubsQuotaAmount() == null ? new BigDecimal(0) : productQuota.getSubsQuotaAmount()));
				regionQuota
						.setCurrRedmAmount(regionQuota.getCurrRedmAmount()
								.subtract(
										oldQuota.getRedmQuotaAmount() == null ? new BigDecimal(0) : oldQuota.getRedmQuotaAmount())
								.add(productQuota.getRedmQuotaAmount() == null ? new BigDecimal(0) : productQuota.getRedmQuotaAmount()));
				regionQuota.setCurrRedmUnit(regionQuota.getCurrRedmUnit()
						.subtract(
								oldQuota.getRedmQuotaUnit() == null ? new BigDecimal(0) : oldQuota.getRedmQuotaUnit())
						.add(productQuota.getRedmQuotaUnit() == null ? new BigDecimal(0) : productQuota.getRedmQuotaUnit()));

			}
		}
		modelListAreaQuota.set(index, productQuota);
		gridAreaQuota.setModel(modelListAreaQuota);
		gridRegionQuota.setModel(modelListRegionQuota);
		for (int i=0; i<modelListRegionQuota.size(); i++) {
			ProductQuota quota = (ProductQuota) modelListRegionQuota.get(i);
		}
		for (int i=0; i<modelListAreaQuota.size(); i++)  {
			ProductQuota quota = (ProductQuota) modelListAreaQuota.get(i);
		}
	}
	
	// Entries that append or replace an area quota without touching region totals.
	public void getAreaQuota(ProductQuota newAreaQuota) {
		indexAreaQuota = 0;
		modelListAreaQuota.add(newAreaQuota);
		gridAreaQuota.setModel(modelListAreaQuota);
	}
		
	public void getEditAreaQuota(ProductQuota productQuota, int index) {
		indexAreaQuota = 0;
		modelListAreaQuota.set(index, productQuota);
		gridAreaQuota.setModel(modelListAreaQuota);
	}
	
	public void onClick$btnAddBranchQuota(Event e) {
		errAreaQuotaEmpty.setVisible(false);
		// Branch quotas need at least one area quota. The popup gets the area branch ids and the
		// area list to restrict and total its choices.
		if(modelListAreaQuota != null && modelListAreaQuota.getSize() > 0) {
			for ( int i=0; i<modelListAreaQuota.size(); i++) {
				ProductQuota quota = (ProductQuota) modelListAreaQuota.get(i);
			}
			for ( int i=0; i<modelListBranchQuota.size(); i++) {
				ProductQuota quota = (ProductQuota) modelListBranchQuota.get(i);
			}
			List<ProductQuota> addedAreaQuotas = modelListAreaQuota;
			List<UUID> areaIdList = new ArrayList<UUID>();
			for( ProductQuota addedArea: addedAreaQuotas ) {
				areaIdList.add(addedArea.getBranchId());
			}
			Map<String, Object> args = new HashMap<String, Object>();
			ProductQuota productQuota = new ProductQuota();
			args.put("addedList", modelListBranchQuota);
			args.put("object", productQuota);
			args.put("processName", ProcessName.CREATE);
			args.put("caller", this);
			args.put("areaIdList", areaIdList);
			args.put("addedAreaList", modelListAreaQuota);
			Window win = (Window) Executions.createComponents(
					ResourceHelper.getUtResource("zul.branchQuotaPopup"), divQuotaManagement, args);
			win.setClosable(true);
			win.setMaximized(false);
			win.setWidth("50%");
			try {
				win.doModal();
			} catch (Exception e2) {
				log.error(e2.getMessage(), e2);
			}
		}else {
			errAreaQuotaEmpty.setVisible(true);
		}
		
		
	}
	
	@Override
	public void doAfterEditBranchQuota(ProductQuota productQuota, ProductQuota modelAreaQuota) {
		// A branch quota without an id is ignored. Otherwise it is appended and its limits are
		// added to the current totals of the area whose branch matches modelAreaQuota.
		if (null != productQuota.getProductQuotaId()) {
			indexBranchQuota = 0;
			indexAreaQuota = 0;
			modelListBranchQuota.add(productQuota);
			gridBranchQuota.setModel(modelListBranchQuota);
			
			for (ProductQuota areaQuota : (List<ProductQuota>) modelListAreaQuota) {
				if(areaQuota.getBranchId().equals(modelAreaQuota.getBranchId())) {
					areaQuota.setCurrSubsAmount(areaQuota.getCurrSubsAmount().add((productQuota.getSubsQuotaAmount()==null)? new BigDecimal(0) : productQuota.getSubsQuotaAmount()));
					areaQuota.setCurrRedmAmount(areaQuota.getCurrRedmAmount().add((productQuota.getRedmQuotaAmount()==null)? new BigDecimal(0) : productQuota.getRedmQuotaAmount()));
					areaQuota.setCurrRedmUnit(areaQuota.getCurrRedmUnit().add((productQuota.getRedmQuotaUnit()==null)? new BigDecimal(0) : productQuota.getRedmQuotaUnit()));
				}
			}
			gridAreaQuota.setModel(modelListAreaQuota);
			
			for ( int i=0; i<modelListAreaQuota.size(); i++) {
				ProductQuota quota = (ProductQuota) modelListAreaQuota.get(i);
			}
			for ( int i=0; i<modelListBranchQuota.size(); i++) {
				ProductQuota quota = (ProductQuota) modelListBranchQuota.get(i);
			}			
		}
	}
	
	// Renderer for branch quotas, with the same hidden-label layout as the region and area
	// renderers.
	private SerializableRowRenderer createGridBranchQuotaRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 5187273149942524122L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (ProductQuota) data);
			}

			private void renderDataRow(Row row, final ProductQuota productQuota) throws DraritorException {
				// Numbered with the shared branch quota counter.
				Label lbl1 = new Label(++indexBranchQuota + "");
				lbl1.setParent(row);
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
				
				BranchEngine branchEngine = (BranchEngine)ContextHelper.getApplicationContext().getBean("branchEngine");
				lblBranchName.setValue(branchEngine.loadBranchDetail(productQuota.getBranchId()).getBranchName());
				lblBranchName.setParent(hbox);
				lblBranchName.setVisible(true);
				
				if (productQuota.getSubsQuotaAmount() != null) {
					lblSubsQuotaAmount.setValue(productQuota.getSubsQuotaAmount()
							.toString());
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
					lblRdmQuotaAmount.setValue(productQuota.getRedmQuotaAmount()
							.toString());
				} else {
					lblRdmQuotaAmount.setValue("");
				}
				lblRdmQuotaAmount.setParent(hbox);
				lblRdmQuotaAmount.setVisible(false);
				
				lblUsedSubsQuotaAmount.setValue(productQuota.getCurrSubsAmount()
						.toString());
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
					new Label(nominal.format(productQuota
							.getSubsQuotaAmount())).setParent(row);
				} else {
					(new Label()).setParent(row);
				}
				if (productQuota.getRedmQuotaUnit() != null) {
					new Label(nominalSeparator.format(productQuota.getRedmQuotaUnit())).setParent(row);
				} else {
					(new Label()).setParent(row);
				}
				if (productQuota.getRedmQuotaAmount() != null) {
					new Label(nominal.format(productQuota.getRedmQuotaAmount())).setParent(row);
				} else {
					(new Label()).setParent(row);
				}

				//DIV EDIT | DELETE
				Div div = new Div();
				Label lbl = new Label();
				lbl.setValue(indexBranchQuota + "");
				lbl.setVisible(false);
				lbl.setParent(div);
				A edit = new A(CommonFns.getLabel("lbl.common.edit"));
				edit.addEventListener("onClick",
						new SerializableEventListener() {

							private static final long serialVersionUID = -6855882131167127856L;

							@Override
							public void onEvent(Event event) throws Exception {
								String eventName = event.getName();
								if (eventName.equals("onClick")) {
									// Snapshot used by doAfterEditBranchQuota(int, ...) to take
									// the old limits out of the parent area.
									oldQuota = (ProductQuota) SerializationUtils.clone(productQuota);
									for ( int i=0; i<modelListAreaQuota.size(); i++) {
										ProductQuota quota = (ProductQuota) modelListAreaQuota.get(i);
									}
									for ( int i=0; i<modelListBranchQuota.size(); i++) {
										ProductQuota quota = (ProductQuota) modelListBranchQuota.get(i);
									}
									List<ProductQuota> addedAreaQuotas = modelListAreaQuota;
									List<UUID> areaIdList = new ArrayList<UUID>();
									for( ProductQuota addedArea: addedAreaQuotas ) {
										areaIdList.add(addedArea.getBranchId());
									}
									Map<String, Object> args = new HashMap<String, Object>();
									args.put("addedList", modelListBranchQuota);
									args.put("modelBranchQuota", productQuota);
									args.put("processName", ProcessName.CREATE);
									// Zero-based model index derived from the hidden row number.
									args.put("index", Integer.parseInt(lbl.getValue())-1);
									args.put("areaIdList", areaIdList);
									args.put("addedAreaList", modelListAreaQuota);
									args.put("caller", UTProductTabCreateComposer.this);
									Window win = (Window) Executions.createComponents(
											ResourceHelper.getUtResource("zul.branchQuotaPopupEdit"), divQuotaManagement, args);

									win.setClosable(false);
									win.setMaximized(false);
									win.setWidth("50%");
									try
									{ win.doModal(); }
									catch(Exception e2)
									{ log.error(e2.getMessage(), e2); }
								}
							}
						});
				edit.setParent(div);
				div.setParent(row);

				div.appendChild(new Space());

				A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener("onClick", new SerializableEventListener()
				{
					private static final long serialVersionUID = 5882021257479027860L;

					@Override
					public void onEvent(Event event) throws Exception
					{
						String eventName = event.getName();
						if (eventName.equals("onClick"))
						{
							for ( int i=0; i<modelListAreaQuota.size(); i++) {
								ProductQuota quota = (ProductQuota) modelListAreaQuota.get(i);
							}
							for ( int i=0; i<modelListBranchQuota.size(); i++) {
								ProductQuota quota = (ProductQuota) modelListBranchQuota.get(i);
							}
							// Branch quotas are the lowest level, so deletion is never blocked.
							// Their limits are subtracted from the area their branch is affiliated
							// with before removal.
							indexAreaQuota = 0;
							BranchEngine branchEngine = (BranchEngine)ContextHelper.getApplicationContext().getBean("branchEngine");
							// One branch detail load finds the affiliate area for the whole loop.
							Branch branchDetail = branchEngine.loadBranchDetail(productQuota.getBranchId());
							for (ProductQuota areaQuota : (List<ProductQuota>) modelListAreaQuota) {
								if(branchDetail.getAffiliateBranchId().equals(areaQuota.getBranchId())) {
									areaQuota.setCurrSubsAmount(areaQuota.getCurrSubsAmount().subtract((productQuota.getSubsQuotaAmount()==null)? new BigDecimal(0) : productQuota.getSubsQuotaAmount()));
									areaQuota.setCurrRedmAmount(areaQuota.getCurrRedmAmount().subtract((productQuota.getRedmQuotaAmount()==null)? new BigDecimal(0) : productQuota.getRedmQuotaAmount()));
									areaQuota.setCurrRedmUnit(areaQuota.getCurrRedmUnit().subtract((productQuota.getRedmQuotaUnit()==null)? new BigDecimal(0) : productQuota.getRedmQuotaUnit()));
								}
							}
							// The area model is set again after removal so its reduced totals are
							// shown.
							modelListBranchQuota.remove(productQuota);
							gridBranchQuota.setModel(modelListBranchQuota);
							gridAreaQuota.setModel(modelListAreaQuota);
							
							indexBranchQuota = 0;
							for ( int i=0; i<modelListAreaQuota.size(); i++) {
								ProductQuota quota = (ProductQuota) modelListAreaQuota.get(i);
							}
							for ( int i=0; i<modelListBranchQuota.size(); i++) {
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
	
	@Override
	public void doAfterEditBranchQuota(int index, ProductQuota branchQuota) throws DraritorException {
		indexBranchQuota = 0;
		indexAreaQuota = 0;
		// Finds the branch's affiliate area and swaps the old branch limits for the new ones in
		// its current totals. An area at 200 with a branch changed from 80 to 50 goes to 170.
		BranchEngine branchEngine = (BranchEngine)ContextHelper.getApplicationContext().getBean("branchEngine");
		Branch branchDetail = branchEngine.loadBranchDetail(branchQuota.getBranchId());
		for(ProductQuota areaQuota : (List<ProductQuota>) modelListAreaQuota){
			if(areaQuota.getBranchId().equals(branchDetail.getAffiliateBranchId())) {
				areaQuota.setCurrSubsAmount((areaQuota.getCurrSubsAmount().subtract((oldQuota.getSubsQuotaAmount()==null)? new BigDecimal(0) : oldQuota.getSubsQuotaAmount())).add((branchQuota.getSubsQuotaAmount()==null)? new BigDecimal(0) : branchQuota.getSubsQuotaAmount()));
				areaQuota.setCurrRedmAmount((areaQuota.getCurrRedmAmount().subtract((oldQuota.getRedmQuotaAmount()==null)? new BigDecimal(0) : oldQuota.getRedmQuotaAmount())).add((branchQuota.getRedmQuotaAmount()==null)? new BigDecimal(0) : branchQuota.getRedmQuotaAmount()));
				areaQuota.setCurrRedmUnit((areaQuota.getCurrRedmUnit().subtract((oldQuota.getRedmQuotaUnit()==null)? new BigDecimal(0) : oldQuota.getRedmQuotaUnit())).add((branchQuota.getRedmQuotaUnit()==null)? new BigDecimal(0) : branchQuota.getRedmQuotaUnit()));
			}
		}
		modelListBranchQuota.set(index, branchQuota);
		gridBranchQuota.setModel(modelListBranchQuota);
		gridAreaQuota.setModel(modelListAreaQuota);

		for ( int i=0; i<modelListAreaQuota.size(); i++) {
			ProductQuota quota = (ProductQuota) modelListAreaQuota.get(i);
		}
		for ( int i=0; i<modelListBranchQuota.size(); i++) {
			ProductQuota quota = (ProductQuota) modelListBranchQuota.get(i);
		}
	}
	
	// Entries that append or replace a branch quota without updating area totals.
	public void getBranchQuota(ProductQuota productQuota){
		indexBranchQuota = 0;
		modelListBranchQuota.add(productQuota);
		gridBranchQuota.setModel(modelListBranchQuota);
	}

	public void getEditBranchQuota(ProductQuota productQuota, int index){
		indexBranchQuota = 0;
		modelListBranchQuota.set(index, productQuota);
		gridBranchQuota.setModel(modelListBranchQuota);
	}
	
	
	
	
	public void onClick$btnAddFeeStructure(Event e){
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("modelListFeeStructure", modelListFeeStructure);
		args.put("processName", ProcessName.CREATE);
		FeeStructure feeStructure = new FeeStructure();
		args.put("feeStructure", feeStructure);
		args.put("caller", this);
		// The popup receives the offering period index and both reference dates, the same ones
		// validateFee later compares effective dates with.
		args.put("offeringPeriod", rgrOfferingPeriod.getSelectedIndex());
		args.put("issueDate", dtbIssueDate.getValue());
		args.put("startOfferingDate", dtbStartOfferingPeriod.getValue());
		String standingInstructionValue = "";
		if(rgrStandingInstruction.getSelectedIndex() != -1){
			standingInstructionValue = rgrStandingInstruction.getItemAtIndexApi(rgrStandingInstruction.getSelectedIndex()).getValue();
		}
		args.put("standingInstructionValue", standingInstructionValue);
		Window win = (Window) Executions.createComponents(ResourceHelper.getUtResource("zul.utProductFeeStructureInformationCreatePopup"), divFeeSturcture, args);
		win.setClosable(true);
		win.setMaximized(false);
		win.setWidth("50%");
		try {
			win.doModal();
		} catch (Exception e2) {
			log.error(e2.getMessage(),e2);
		}
	}
	
	@Override
	public void doAfterAddFeeStructure(FeeStructure feeStructure) {
		// A fee structure without an id is ignored. Otherwise it goes into both the grid model and
		// feeStructureTemp.
		if(feeStructure.getFeeStructureId() != null){
			indexFeeStructure = 0;
			modelListFeeStructure.add(feeStructure);
			gridFeeStructure.setModel(modelListFeeStructure);
			FeeStructure feStructure = feeStructure;
			if(feStructure != null){
				feeStructureTemp.add(feStructure);
			}
		}
		
	}
	
	// Alternative add entry with the same effect, without the id check.
	public void getFeeStructure(FeeStructure feeStructure){
		indexFeeStructure = 0;
		modelListFeeStructure.add(feeStructure);
		gridFeeStructure.setModel(modelListFeeStructure);
		FeeStructure feStructure = feeStructure;
		if(feStructure != null){
			feeStructureTemp.add(feStructure); 
		}
	}
	
	public void getFeeStructureEdit(FeeStructure feeStructure, int index){
		indexFeeStructure = 0;
		modelListFeeStructure.set(index, feeStructure);
		gridFeeStructure.setModel(modelListFeeStructure);
		// After replacing the entry, it records the object stored on divFeeSturcture under
		// "feeStructureAttribute", if any, rather than the edited one.
		FeeStructure feStructure = (FeeStructure) divFeeSturcture.getAttribute("feeStructureAttribute");
		if(feStructure != null){
			feeStructureTemp.add(feStructure); 
		}
	}
	
	// Renderer for fee structures. Its Hbox holds fourteen labels in the order getArg reads them
	// (only the name is visible), followed by the effective date and a view/edit/delete div.
	private SerializableRowRenderer createGridFeeStructureRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -6790172577949119052L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (FeeStructure) data);
			}

			private void renderDataRow(Row row, FeeStructure feeStructure)
					throws DraritorException {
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
				
				// Fee tiers travel as a component attribute, since they are a list rather than
				// text. The edit callback refreshes this attribute on the same label.
				lblFeeTiers.setAttribute("feeTiers", feeStructure.getFeeTiers());
				lblFeeTiers.setParent(hbox);
				lblFeeTiers.setVisible(false);
				
				lblRedemptionFeeChargeFrom.setValue(feeStructure.getRedemptionFeeChargeFrom().toString());
				lblRedemptionFeeChargeFrom.setParent(hbox);
				lblRedemptionFeeChargeFrom.setVisible(false);
				
				Label lblYearBasis = new Label();
				lblYearBasis.setValue(feeStructure.getYearBasis());
				lblYearBasis.setParent(hbox);
				lblYearBasis.setVisible(false);
				
				Label lblNavDate = new Label();
				// Optional day fields are written as null when absent, and getArg maps null or
				// empty text back to null.
				lblNavDate.setValue(feeStructure.getNavDate() != null ? String.valueOf(feeStructure.getNavDate()) : null);
				lblNavDate.setParent(hbox);
				lblNavDate.setVisible(false);
				
				Label lblDateRange = new Label();
				lblDateRange.setValue(feeStructure.getDateRange());
				lblDateRange.setParent(hbox);
				lblDateRange.setVisible(false);
				
				Label lblOsUnitBalanceDate = new Label();
				lblOsUnitBalanceDate.setValue(feeStructure.getOsUnitBalanceDate() != null ? String.valueOf(feeStructure.getOsUnitBalanceDate()) : null);
				lblOsUnitBalanceDate.setParent(hbox);
				lblOsUnitBalanceDate.setVisible(false);
				
				Label lblOsHolidayDate = new Label();
				lblOsHolidayDate.setValue(feeStructure.getOsHolidayDate() != null ? String.valueOf(feeStructure.getOsHolidayDate()) : null);
				lblOsHolidayDate.setParent(hbox);
				lblOsHolidayDate.setVisible(false);
				
				hbox.setParent(row);
				// The effective date is formatted without a null check, so every fee structure
				// must have one.
				lblEffectiveDate = new Label(sdf.format(feeStructure.getEffectiveDate()));
				lblEffectiveDate.setParent(row);
				
				final Div div = new Div();
				final Label lbl = new Label();
				// Pre-increment: the first row stores "1", and the edit popup receives that value
				// minus one.
				lbl.setValue((++indexFeeStructure) + "");
				lbl.setVisible(false);
				lbl.setParent(div);
				
				// View opens a read-only popup for the captured fee structure.
				A view = new A(CommonFns.getLabel("lbl.common.view"));
				view.addEventListener("onClick", new SerializableEventListener() {
					
					private static final long serialVersionUID = 1585546350038705783L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if(eventName.equals("onClick")){
							Map<String, Object> args = new HashMap<String, Object>();
							args.put("feeStructure", feeStructure);
							Window win = (Window) Executions.createComponents(ResourceHelper.getUtResource("zul.utProductFeeStructurePopupView"), divFeeSturcture, args);
							win.setClosable(false);
							win.setMaximized(false);
							win.setWidth("50%");
							try {
								win.doModal();
							} catch (Exception e2) {
								log.error(e2.getMessage(),e2);
							}
						}
						
					}
				});
				view.setParent(div);
				div.appendChild(new Space());
				
				A edit = new A(CommonFns.getLabel("lbl.common.edit"));
				edit.addEventListener("onClick", new SerializableEventListener() {

					private static final long serialVersionUID = 5014333386700379543L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if(eventName.equals("onClick")){
							Map<String, Object> args = new HashMap<String, Object>();
							args.put("feeStructure", feeStructure);
							args.put("modelListFeeStructure", modelListFeeStructure);
							args.put("processName", ProcessName.CREATE_EDIT);
							// The edit popup gets the index, the fee tiers label and the same
							// offering data as the add popup, and returns through
							// doAfterEditFeeStructure.
							args.put("index", (Integer.parseInt(lbl.getValue()) - 1));
							args.put("feeStructureTemporary", feeStructure);							
							args.put("lblFeeTiers", lblFeeTiers);
							args.put("caller", UTProductTabCreateComposer.this);
							args.put("offeringPeriod", rgrOfferingPeriod.getSelectedIndex());
							args.put("issueDate", dtbIssueDate.getValue());
							args.put("startOfferingDate", dtbStartOfferingPeriod.getValue());
							String standingInstructionValue = "";
							if(rgrStandingInstruction.getSelectedIndex() != -1){
								standingInstructionValue = rgrStandingInstruction.getItemAtIndexApi(rgrStandingInstruction.getSelectedIndex()).getValue();
							}
							args.put("standingInstructionValue", standingInstructionValue);
							Window win = (Window) Executions.createComponents(ResourceHelper.getUtResource("zul.utProductEditFeeStructurePopup"), divFeeSturcture, args);
							win.setClosable(false);
							win.setMaximized(false);
							win.setWidth("50%");
							try {
								win.doModal();
							} catch (Exception e2) {
								log.error(e2.getMessage(),e2);
							}
						}
						
					}
				});
				edit.setParent(div);
				div.appendChild(new Space());
				A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener("onClick", new SerializableEventListener() {
					
					private static final long serialVersionUID = 1146523675864532199L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if(eventName.equals("onClick")){
							// Removes the captured fee structure by equality and resets the
							// counter for the redraw.
							modelListFeeStructure.remove(feeStructure);
							gridFeeStructure.setModel(modelListFeeStructure);
							indexFeeStructure=0;
						}
						
					}
				});
				delete.setParent(div);
				
				
				div.setParent(row);
			}
		};
	}
	
	@Override
	public void doAfterEditFeeStructure( int index, Label lblFeeTiers, FeeStructure feeStructure){
		// Only an edited fee structure with an id replaces the entry. The tiers attribute on the
		// row's label is refreshed to match.
		if(feeStructure.getFeeStructureId() != null){	
			modelListFeeStructure.set(index, feeStructure);	
			indexFeeStructure = 0;
			gridFeeStructure.setModel(modelListFeeStructure);
			lblFeeTiers.setAttribute("feeTiers", feeStructure.getFeeTiers());
			// Like getFeeStructureEdit, it records the object stored on divFeeSturcture rather
			// than the edited fee structure.
			FeeStructure feStructure = (FeeStructure) divFeeSturcture.getAttribute("feeStructureAttribute");
			if(feStructure != null){
				feeStructureTemp.add(feStructure); 
			}
		}		
	}
	
	private void setOfferingDateComponent(){
		// Initial state of the date boxes: offering period option 1 disables start, end and
		// maturity dates, and the issue date box stays enabled.
		if(rgrOfferingPeriod.getSelectedIndex() == 1){
			dtbStartOfferingPeriod.setDisabled(true);
			dtbEndOfferingPeriod.setDisabled(true);
			dtbMaturyDate.setDisabled(true);
		}
		dtbIssueDate.setDisabled(false);
	}
	
	
	public void onClick$rgrOfferingPeriod(Event event){
		// The Yes label enables the offering dates, shows their asterisks and enables the quota
		// tab. Any other label disables and hides them, and disables the quota tab.
		if(rgrOfferingPeriod.getSelectedItemApi().getLabel().equals(BooleanStatus.Yes.toString())){
			dtbStartOfferingPeriod.setDisabled(false);
			dtbEndOfferingPeriod.setDisabled(false);
			dtbMaturyDate.setDisabled(false);
			
			mandatoryMaturyDate.setVisible(true);
			mandatoryStartOffering.setVisible(true);
			mandataroyEndOffering.setVisible(true);
			
			tabQuotaManagement.setDisabled(false);
		}else{
			mandatoryMaturyDate.setVisible(false);
			mandatoryStartOffering.setVisible(false);
			mandataroyEndOffering.setVisible(false);
			
			dtbStartOfferingPeriod.setDisabled(true);
			dtbEndOfferingPeriod.setDisabled(true);
			dtbMaturyDate.setDisabled(true);
			tabQuotaManagement.setDisabled(true);
		}
		
	}
	
	
	public void onClick$rgrTaxApplied(Event event){
		// The No label disables the tax rate and hides its asterisk. Any other label enables both.
		if(rgrTaxApplied.getSelectedItemApi().getLabel().equals(BooleanStatus.No.toString())){
			txtTaxRate.setDisabled(true);
			flagTaxRate.setVisible(false);
		}else{
			txtTaxRate.setDisabled(false);
			flagTaxRate.setVisible(true);
		}
	}
	
	
	public void onClick$rgrStandingInstruction(Event event){
		// The No label disables both RSP limit boxes and clears flagrsp, so doValidate skips them.
		// Any other label enables them and sets flagrsp.
		if(rgrStandingInstruction.getSelectedItemApi().getLabel().equals(BooleanStatus.No.toString())){
			dcbMinimumRspSubscriptionAmount.setDisabled(true);
			flagMinimumRspSubscriptionAmount.setVisible(false);
			
			dcbMaximumRspSubscriptionAmount.setDisabled(true);
			flagMaximumRspSubscriptionAmount.setVisible(false);	
			
			flagrsp = false;
		}else{
			dcbMinimumRspSubscriptionAmount.setDisabled(false);
			flagMinimumRspSubscriptionAmount.setVisible(true);
			
			dcbMaximumRspSubscriptionAmount.setDisabled(false);
			flagMaximumRspSubscriptionAmount.setVisible(true);
			
			flagrsp = true;
		}
	}
	
	
	private boolean validateTax(){
		boolean result = true;
		// When tax applies, the rate must be present and at most 100: 100 passes, 100.01 shows
		// errTaxRateMax. When tax does not apply, both labels are hidden and the check passes.
		if(rgrTaxApplied.getSelectedItemApi().getLabel().equals(BooleanStatus.Yes.toString())){
			if(txtTaxRate.getValue() == null){
				errTaxRateEmpty.setVisible(true);
				errTaxRateMax.setVisible(false);
				result = false;
			}else if(txtTaxRate.getValue().compareTo(new BigDecimal(100)) > 0){
				result = false;
				errTaxRateMax.setVisible(true);
				errTaxRateEmpty.setVisible(false);
			}
		}else{
			errTaxRateEmpty.setVisible(false);
			errTaxRateMax.setVisible(false);
			result = true;
		}
		return result;
	}

	

	
	private boolean validateOffering() {
		boolean result = true;

		// For the Yes option, start, end and maturity dates are required. The order checks between
		// end and start and between end and issue run only when both the end and issue dates are
		// present, and maturity is checked against the issue date.
		if (rgrOfferingPeriod.getSelectedItemApi().getLabel()
				.equals(BooleanStatus.Yes.toString())) {
			if (ComponentValidation
					.isEmptyDatebox(dtbStartOfferingPeriod, errStartOfferingPeriodEmpty))
				result = false;
			
			if (ComponentValidation
					.isEmptyDatebox(dtbEndOfferingPeriod, errEndOfferingPeriodEmpty))
				result = false;
			else if(!ComponentValidation.isEmptyDatebox(dtbIssueDate, errIssueDateEmpty)){
				// Uses DateUtil.isAfter(end, start) to decide whether the end date is invalid, and
				// its negation with the issue date for errIssueDateInvalid.
				if(DateUtil.isAfter(dtbEndOfferingPeriod.getValue(), dtbStartOfferingPeriod.getValue())){
					errEndOfferingPeriodInvalid.setVisible(true);
					result = false;
				}
				else{
					errEndOfferingPeriodInvalid.setVisible(false);
				}
				if(!DateUtil.isAfter(dtbEndOfferingPeriod.getValue(), dtbIssueDate.getValue())){
					errIssueDateInvalid.setVisible(true);
					result = false;
				}
				else{
					errIssueDateInvalid.setVisible(false);
				}
			}
			// When the maturity date is present, DateUtil.isEqualOrAfter(issue, maturity) decides
			// whether errMaturityDateInvalid is shown.
			if (ComponentValidation
					.isEmptyDatebox(dtbMaturyDate, errMaturyDateEmpty))
				result = false;
			else if(!ComponentValidation.isEmptyDatebox(dtbMaturyDate, errMaturyDateEmpty)){
				if(DateUtil.isEqualOrAfter(dtbIssueDate.getValue(), dtbMaturyDate.getValue())){
					errMaturityDateInvalid.setVisible(true);
					result = false;
				}
				else{
					errMaturityDateInvalid.setVisible(false);
				}
			}

		} else {
			// Without an offering period the date errors are hidden, except
			// errEndOfferingPeriodInvalid and errMaturityDateInvalid, which keep their state.
			errMaturyDateEmpty.setVisible(false);
			errStartOfferingPeriodEmpty.setVisible(false);
			errEndOfferingPeriodEmpty.setVisible(false);
			errIssueDateInvalid.setVisible(false);
		}
		// The issue date is required in both cases, and an empty one hides the order error that
		// depends on it.
		if (ComponentValidation.isEmptyDatebox(dtbIssueDate,
				errIssueDateEmpty)) {
			errIssueDateInvalid.setVisible(false);
			result = false;
		}
		

		

		return result;

	}
	

	public void onSelect$cmbPricingType(Event e){
		String pricingType="";
		
		// Only selections past index 0 change the fixed NAV box. The FIX_NAV label enables it, any
		// other label disables it and sets it to zero.
		if(cmbPricingType.getSelectedIndex() > 0){
			pricingType=cmbPricingType.getSelectedItemApi().getLabel();
			if (pricingType.equalsIgnoreCase(PricingType.FIX_NAV.getValue())){
				fixedNAVValueAsterix.setVisible(true);
				dcbFixedNavValue.setDisabled(false);
				
			}else {
				fixedNAVValueAsterix.setVisible(false);
				dcbFixedNavValue.setDisabled(true);
				dcbFixedNavValue.setValue(BigDecimal.ZERO);
			}
		}
		
	}
	
	public void onChange$dcbMaximumInvestor(Event e) throws Exception {
		// Clears the display format first so a value under 1000 shows plain. From 1000 up the
		// integer pattern is applied and one more character is allowed for the formatted text.
		// Entering 999 keeps a length of 5, 1000 gives the pattern and a length of 6.
		dcbMaximumInvestor.setFormat(null);
		if(dcbMaximumInvestor.getValue()!=null){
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
	
	// Same format and length switch for the yearly subscription count. The two handlers below do
	// the same for switching and redemption.
	public void onChange$dcbMaxNumberOfSubscriptionWithinAYear(Event e) throws Exception {
		dcbMaxNumberOfSubscriptionWithinAYear.setFormat(null);
		if(dcbMaxNumberOfSubscriptionWithinAYear.getValue()!=null){
			if (dcbMaxNumberOfSubscriptionWithinAYear.getValue().compareTo(new BigDecimal(1000)) >= 0) {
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
	
	public void onChange$dcbMaxNumberOfSwitchingWithinAYear(Event e) throws Exception {
		dcbMaxNumberOfSwitchingWithinAYear.setFormat(null);
		if(dcbMaxNumberOfSwitchingWithinAYear.getValue()!=null){
			if (dcbMaxNumberOfSwitchingWithinAYear.getValue().compareTo(new BigDecimal(1000)) >= 0) {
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
	
	public void onChange$dcbMaxNumberOfRedemptionWithinAYear(Event e) throws Exception {
		dcbMaxNumberOfRedemptionWithinAYear.setFormat(null);
		if(dcbMaxNumberOfRedemptionWithinAYear.getValue()!=null){
			if (dcbMaxNumberOfRedemptionWithinAYear.getValue().compareTo(new BigDecimal(1000)) >= 0) {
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
	
	public void onClick$btnSetMaximumSubsAYear(Event e){
		// Fills the yearly count with MAX_AMOUNT_YEARLY and applies the integer pattern with the
		// longer length, as the onChange handler does for values of 1000 and more.
		dcbMaxNumberOfSubscriptionWithinAYear.setValue(UTProductTabCreateComposer.MAX_AMOUNT_YEARLY);
		dcbMaxNumberOfSubscriptionWithinAYear.setFormat(ResourceHelper
				.getUtResource("format.decimal.int"));
		dcbMaxNumberOfSubscriptionWithinAYear.setMaxlength(6);
	}
	
	public void onClick$btnSetMaximumRedAYear(Event e){
		dcbMaxNumberOfRedemptionWithinAYear.setValue(UTProductTabCreateComposer.MAX_AMOUNT_YEARLY);
		dcbMaxNumberOfRedemptionWithinAYear.setFormat(ResourceHelper
				.getUtResource("format.decimal.int"));
		dcbMaxNumberOfRedemptionWithinAYear.setMaxlength(6);
	}
	
	public void onClick$btnSetMaximumSwiAYear(Event e){
		dcbMaxNumberOfSwitchingWithinAYear.setValue(UTProductTabCreateComposer.MAX_AMOUNT_YEARLY);
		dcbMaxNumberOfSwitchingWithinAYear.setFormat(ResourceHelper
				.getUtResource("format.decimal.int"));
		dcbMaxNumberOfSwitchingWithinAYear.setMaxlength(6);
	}
	
	public void onClick$btnClosed(Event e) {
		// Asks for confirmation with No as the default button. Only a Yes answer closes the active
		// window of the application desktop.
		Messagebox.setTemplate("/WEB-INF/zul/html/messagebox.zul");
		try {
			Messagebox.show(CommonFns.getLabel("messagebox.closewindowconfirmation"), 
					CommonFns.getLabel("common.warning"), Messagebox.YES
					| Messagebox.NO, "z-msgbox z-msgbox-question", Messagebox.NO,
					new SerializableEventListener() {

						private static final long serialVersionUID = 8542268159096924367L;

						@Override
						public void onEvent(Event event) throws Exception {
							int data = (Integer) event.getData();
							switch (data) {
							case Messagebox.YES:
								((DefaultDesktop) SessionManager.getAppDesktop()).closeActiveWindow();

								break;
							default:
								break;
							}
						}

					});

		} catch (InterruptedException e1) {
			log.error(e1.getMessage(), e1);
		}

	}
	
	public void onClick$rgrRetryFlag(Event event){
		// The Yes label enables the max retry box and its asterisk. Any other label disables it.
		if (rgrRetryFlag.getSelectedItemApi().getLabel().equals(BooleanStatus.Yes.toString())){
			dcbMaxRetry.setDisabled(false);
			maxRetryAsterix.setVisible(true);
		}
		else{
			dcbMaxRetry.setDisabled(true);
			maxRetryAsterix.setVisible(false);
		}
	}
	
	private boolean validateRetry(){
		boolean result = true;
		// With retry on, max retry must be present and not negative. With retry off, all three
		// retry labels are hidden and the check passes.
		if (rgrRetryFlag.getSelectedItemApi().getLabel().equals(BooleanStatus.Yes.toString())){
			
			if (ComponentValidation.isEmptyDecimalbox(dcbMaxRetry, errMaxRetryEmpty)){
				result = false;
				errMaxRetryNoNegative.setVisible(false);
			}
			else if(ComponentValidation.isNegative(dcbMaxRetry, errMaxRetryNoNegative)){
				result = false;
				errMaxRetryEmpty.setVisible(false);
			}
		}else{
			errMaxRetryInvalid.setVisible(false);
			errMaxRetryEmpty.setVisible(false);
			errMaxRetryNoNegative.setVisible(false);
		}
			
		
		return result;
	}

    // Renderer for cash accounts, used only for custodians. It shows bank, branch, account name,
    // number and an active or inactive text for status code Yes or otherwise, then edit and delete
    // links bound to the row's model index.
    protected SerializableRowRenderer createGridCashAccountRowRenderer() {
        return new SerializableRowRenderer() {

            private static final long serialVersionUID = 1L;
            public void render(Row row, Object data) throws Exception {
                renderDataRow(row, (CashAccount) data);
            }

            private void renderDataRow(Row row, final CashAccount cashAccount) {
				new Label(cashAccount.getBankName()).setParent(row);
				new Label(cashAccount.getBranchName()).setParent(row);
				new Label(cashAccount.getAccountName()).setParent(row);
				new Label(cashAccount.getAccountNo()).setParent(row);
				new Label(cashAccount.getAccountStatus().shortValue() == BooleanStatus.Yes.getCode() ? CommonFns
						.getLabel("lbl.common.active") : CommonFns
						.getLabel("lbl.common.inactive")).setParent(row);

				// ind is copied from indexSetTable before it is incremented below, so rows drawn
				// in order get indexes 0, 1, 2 and so on.
				Div div = new Div();
				// position of this row in the model, used by the edit and delete links
				final Integer ind = indexSetTable;

				A edit = new A(CommonFns.getLabel("lbl.common.edit"));

				edit.addEventListener(Events.ON_CLICK,
						new SerializableEventListener() {

							private static final long serialVersionUID = 673019365512199997L;

							@Override
							public void onEvent(Event event) throws Exception {
								String eventName = event.getName();
								if (eventName.equals(Events.ON_CLICK)) {

									Map<String, Object> args = new HashMap<String, Object>();
									args.put("currentCashAccount", cashAccount);
									args.put("caller", UTProductTabCreateComposer.this);
									args
											.put("ind", ind);
									args
											.put(
													"cashAccountModelList",
													cashAccountModelList);
									Search
											.editUTCashAccount(
													winUTProductTabCreate,
													args,
													cashAccount);

								}

							}
						});
				edit.setParent(div);
				div.appendChild(new Space());
				A delete = new A(CommonFns.getLabel("lbl.common.delete"));

				delete.addEventListener(Events.ON_CLICK,
						new SerializableEventListener() {

							private static final long serialVersionUID = 673019365512199997L;

							@Override
							public void onEvent(Event event) throws Exception {
								String eventName = event.getName();
								if (eventName.equals(Events.ON_CLICK)) {
									// Removes by captured index, not by object, and resets
									// indexSetTable so the redrawn rows number again from 0.
									cashAccountModelList.remove(ind.intValue());
									gridCashAccount.
											setModel(cashAccountModelList);
									indexSetTable = 0;
								}

							}
						});
				delete.setParent(div);
				div.setParent(row);
				// Advances the shared position for the next row drawn.
				indexSetTable++;
            }

        };
    }

    @Override
    public void doAfterEditCashAccount(Integer ind, CashAccount cashAccount) {
        // ListModelList.set makes the grid draw only the changed row again, so indexSetTable is
        // set to that row's index first and the redrawn row captures its own position.
        cashAccountModelList.set(ind, cashAccount);
        indexSetTable = ind;
    }

    @Override
    public void doAfterAddCashAccount(CashAccount cashAccount) {
        // Resets the position counter before the model is set again, so all rows are drawn with
        // indexes starting at 0.
        indexSetTable = 0;
        cashAccountModelList.add(cashAccount);
        gridCashAccount.setModel(cashAccountModelList);
        // The grid is made visible once it has at least one account.
        gridCashAccount.setVisible(true);
    }

    public void onClick$btnAddCashAccount(Event e) {
        Map<String, Object> arg = new HashMap<String, Object>();
        CashAccount cashAccount =new CashAccount();
        arg.put("caller", this);
        arg.put("cashAccountModelList", cashAccountModelList);
        // Add dialog is opened through the Search helper, which receives this composer as caller
        // and the shared cash account list.
        Search.addUTCashAccount(winUTProductTabCreate, arg, cashAccount);
    }
}
