package draritor.avantrade.ut.web.product.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.SecurityType;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.Currency;
import draritor.avantrade.foundation.model.domain.Custodian;
import draritor.avantrade.foundation.model.domain.ProductType;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.ut.model.constant.DividendOption;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.engine.ProductEngine;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Tab;
import org.zkoss.zul.Window;

/**
 * Edit tab for an existing unit trust product. It fills the form from the loaded Product and from
 * values passed in arg, and implements the caller interfaces so the branch, schedule, cut-off,
 * disbursement, fee, quota and cash account popups can call back into it.
 */
public class UTProductTabEditComposer extends CommonComposer implements
	UTProductSearchBranchComposerCallerInterface,
	UTSearchScheduleSetupPopupCallerInterface, UTCutOffPopupEditCallerInterface,
	UTDisbursementEditCallerInterface, UTProductFeeStructurePopupCallerInterface,
	UTProductEditFeeStructurePopupCallerInterface, UTSearchQuotaManagementPopupCallerInterface,
	UTRegionQuotaEditCallerInterface, UTAreaQuotaEditCallerInterface, UTBranchQuotaEditCallerInterface,
	UTProductAddCashAccountInterface, UTProductEditCashAccountInterface
{

    private Window winUTProductTabEdit;
    private AbstractMainWindowSearch parent;
    private int prodCatStat = 0;
    public UTProductTabEditComposer mainWin;
    private Radiogroup rgrClassification;
    private Listbox cmbCurrency;
    private Listbox cmbCustodyBank;
    private Radiogroup rgrInvestmentCategory;
    private Listbox cmbDividendReinvest;
    private Radiogroup rgrTaxApplied;
    private Decimalbox txtTaxRate;
    private Radiogroup rgrStandingInstruction;
    private Radiogroup rgrActive;
    private Radiogroup rgrCbestInterface;
    private Radiogroup rgrTradingNAV;
    private Listbox cmbProductType;
    private Radiogroup rgrDSC;
    private Radiogroup rgrOfferingPeriod;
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
    private Radiogroup rgrRetryFlag;
    private Decimalbox dcbMaxRetry;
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
    private Decimalbox dcbMinimumBalanceAfterRedemptionUnit;
    private Decimalbox dcbMinimumBalanceAfterSwitchingUnit;
    private Div divCashAccount;
    private Grid gridCashAccount;
    private Div divSettlement;
    private Short appType;
    private ListModelList cashAccountModelList = new ListModelList();
    
    private Tab tabQuotaManagement;
    private Row rowProductCategory;
    
    private static final Logger log = LogManager.getLogger(UTProductTabEditComposer.class);
    Product product;

    @Override
    public void doAfterCompose(Component comp) throws Exception {
	super.doAfterCompose(comp);

	ProductEngine productEngine = (ProductEngine) ContextHelper.getApplicationContext().getBean("utProductEngine");

	// The window must sit directly inside an AbstractMainWindowSearch, or this cast fails. That
	// parent is then told which window is its edit window.
	parent = (AbstractMainWindowSearch) winUTProductTabEdit.getParent();

	parent.setWinEdit(winUTProductTabEdit);
	mainWin = this;
	// Must run before setSettlementPricing and initCashAccount, which both read appType. If the
	// parameter cannot be read, appType stays null: both divs then keep their declared visibility
	// and the cash account grid is never set up.
	initAppType();

	ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
	SysParam productCategoryStatus = refEngine.getSysParamById(SysParamId.PRODUCT_CATEGORY_STATUS);
	// This parse sits outside the try, so a non-numeric parameter value fails the whole compose.
	// Only 0 hides the product category row; any other number leaves it shown.
	prodCatStat = Integer.parseInt(productCategoryStatus.getParamValue());
	if (prodCatStat == 0) {
	    rowProductCategory.setVisible(false);
	}

	try {

	    // productId must be present in arg and be a valid UUID. A missing key throws
	    // NullPointerException and a bad string throws IllegalArgumentException, and neither is
	    // caught below. The product has to be loaded before the list loaders run, because they
	    // preselect items by comparing with it.
	    product = productEngine.loadProductDetail(UUID.fromString(arg.get("productId").toString()));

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

	    getHasHeader();
	    getProductTypes();
	    getInstitutionFlag();
	    getDelimiters();
	    distributionBranchList();
	    disbursementList();
	    cutOffList();
	    regionQuotaList();
	    areaQuotaList();
	    branchQuotaList();
	    feeStructureList();
	    getCustomerSegment();
	    getRiskProfile();

	    // A stored dividend option takes precedence over the older reinvest flag. The mapping is
	    // cash to 1, reinvest to 2, optional to 3, so these indices must match the item order in
	    // cmbDividendReinvest. With no option and a reinvest flag that is neither Yes nor No,
	    // nothing is selected.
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

	    if (product.getTaxApplied().shortValue() == BooleanStatus.Yes.getCode()) {
		rgrTaxApplied.setSelectedIndex(0);
	    } else {
		rgrTaxApplied.setSelectedIndex(1);
		txtTaxRate.setDisabled(true);
	    }

	    if (product.getStandingInstruction().shortValue() == BooleanStatus.Yes.getCode()) {
		rgrStandingInstruction.setSelectedIndex(0);

		// The RSP limits are read from arg, not from the product, and only when standing
		// instruction is Yes. Otherwise both boxes stay empty and disabled.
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

	    // When dsc is null, neither radio is selected.
	    if (product.getDsc() != null) {
		if (product.getDsc().shortValue() == BooleanStatus.Yes.getCode()) {
		    rgrDSC.setSelectedIndex(0);
		} else {
		    rgrDSC.setSelectedIndex(1);
		}
	    }

	    if (product.getOfferPeriodFlag().shortValue() == BooleanStatus.Yes.getCode()) {
		rgrOfferingPeriod.setSelectedIndex(0);
	    } else {
		rgrOfferingPeriod.setSelectedIndex(1);
		// Without an offering period the quota management tab cannot be opened.
		tabQuotaManagement.setDisabled(true);
	    }

	    if (product.getRetryFlag().shortValue() == BooleanStatus.Yes.getCode()) {
		rgrRetryFlag.setSelectedIndex(0);
		dcbMaxRetry.setDisabled(false);
	    } else {
		rgrRetryFlag.setSelectedIndex(1);
		dcbMaxRetry.setDisabled(true);
	    }

	    // The stored value is shown even when retry is off, so a disabled box can still display an
	    // old maximum.
	    if (product.getMaxRetry() != null) {
		dcbMaxRetry.setValue(product.getMaxRetry());
	    }

	    setCoolingOff();
	    setOfferingDateComponent();

	    // 0 selects the first option; any other value selects the second. The onshore flag below
	    // follows the same rule.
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

	    dcbEmployeeMinimumSubscriptionAmount.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
	    dcbRedemptionMaxLimitPercentage.setFormat(ResourceHelper.getUtResource("format.decimal.percent"));
	    dcbQuotaAmount.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
	    dcbFixedNavValue.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
	    dcbQuotaUnit.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
	    txtTaxRate.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
	    dcbInitialNAV.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));

	    // getValue must not be null here. A count of 1000 or more gets the integer format and a
	    // max length of 6. Smaller values keep their current format and get a max length of 5. The
	    // same rule is applied to the three yearly transaction counts below.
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

	    setSettlementPricing();

	    // Cash accounts are only loaded for the custodian application type. A null appType skips
	    // this step.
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

    private void initCashAccount() {
	cashAccountModelList = new ListModelList((List) arg.get("cashAccountList"));
	gridCashAccount.setModel(cashAccountModelList);
	gridCashAccount.setRowRenderer(createGridCashAccountRowRenderer());
    }

    /**
     * Lookup and parse failures are only logged, so callers must accept a null appType.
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
     * Custodian shows only the cash account section and selling agent shows only settlement. Any
     * other type hides both.
     */
    private void setSettlementPricing() {
	if (appType != null) {
	    divCashAccount.setVisible(appType.shortValue() == ApplicationType.CUSTODIAN.getCode());
	    divSettlement.setVisible(appType.shortValue() == ApplicationType.SELLINGAGENT.getCode());
	}
    }

    /**
     * If the lookup fails, a notification is shown and the loop runs over the empty list, leaving
     * the box with no items. The item whose code equals the product currency is preselected.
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
	    if (currency.getCurrencyCode().equals(product.getCurrency())) {
		listitem.setSelected(true);
	    }

	}
    }

    /**
     * Only product types of the unit trust security type are offered. The one matching the
     * product's type is preselected.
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
     * Same failure handling as getCurrencies. The custodian whose id matches the product's custody
     * id is preselected.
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
}
