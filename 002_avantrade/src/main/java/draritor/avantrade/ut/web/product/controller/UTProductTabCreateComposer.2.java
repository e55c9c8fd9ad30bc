package draritor.avantrade.ut.web.product.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.constant.SecurityType;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.Currency;
import draritor.avantrade.foundation.model.domain.Custodian;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.ProductType;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.ut.model.constant.CoolingOfPriceType;
import draritor.avantrade.ut.model.domain.InvestmentManager;
import draritor.avantrade.ut.model.domain.ProductQuota;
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
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Tab;
import org.zkoss.zul.Window;

/**
 * Composer for the unit trust product creation tab. Sets up the grids, number
 * formats, cooling-off radios and quota defaults, and fills the drop-down lists
 * from reference data.
 */
public class UTProductTabCreateComposer extends CommonComposer implements UTProductSearchBranchComposerCallerInterface,
		UTSearchScheduleSetupPopupCallerInterface, UTCutOffPopupEditCallerInterface, UTDisbursementEditCallerInterface,
		UTProductFeeStructurePopupCallerInterface, UTProductEditFeeStructurePopupCallerInterface,
		UTSearchQuotaManagementPopupCallerInterface, UTRegionQuotaEditCallerInterface, UTAreaQuotaEditCallerInterface,
		UTBranchQuotaEditCallerInterface, UTProductAddCashAccountInterface, UTProductEditCashAccountInterface {

	private Window winUTProductTabCreate;
	private AbstractMainWindowCreate parent;
	public UTProductTabCreateComposer mainWin;
	private Listbox cmbInvestmentManager;
	private Listbox cmbCurrency;
	private Listbox cmbCustodyBank;
	private Listbox cmbUnitTrustCategory;
	private Decimalbox txtTaxRate;
	private Listbox cmbProductCategory;
	private Listbox cmbProductType;
	private Radiogroup rgrOfferingPeriod;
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
	private Decimalbox dcbInitialNAV;
	private Decimalbox dcbFixedNavValue;
	private Decimalbox dcbMaximumUnit;
	private Decimalbox dcbMaximumUnitPercentage;
	private Decimalbox dcbQuotaUnit;
	private Decimalbox dcbQuotaAmount;
	private Decimalbox dcbRedemptionMaxLimitPercentage;
	private Radiogroup rgrRetryFlag;
	private Decimalbox dcbCoolingOffPeriod;
	private Radiogroup rgrCoolingOffPrice;
	private Decimalbox dcbMinimumBalanceAfterRedemptionUnit;
	private Decimalbox dcbMinimumBalanceAfterSwitchingUnit;
	private Decimalbox dcbMinimumRspSubscriptionAmount;
	private Decimalbox dcbMaximumRspSubscriptionAmount;
	private Listbox cmbPricingRounding;
	private Listbox cmbPricingDecimal;
	private Listbox cmbUnitsRounding;
	private Listbox cmbUnitsDecimal;
	private Listbox cmbAmountRounding;
	private Listbox cmbAmountDecimal;
	private Div divCashAccount;
	private Grid gridCashAccount;
	private Div divSettlement;
	private Short appType;
	private Grid gridFeeStructure;
	private ListModelList modelListFeeStructure;
	private Grid gridBranch;
	private ListModelList modelListBranch;
	private Grid gridCutOffRedemption;
	private ListModelList modelListCutOffRed;
	private Grid gridDisbursement;
	private ListModelList modelListDisbursement;
	private Row rowProductCategory;
	private Tab tabQuotaManagement;
	private ProductQuota nationQuota;
	private Grid gridRegionQuota;
	private ListModelList modelListRegionQuota;
	private Grid gridAreaQuota;
	private ListModelList modelListAreaQuota;
	private Grid gridBranchQuota;
	private ListModelList modelListBranchQuota;
	private int prodCatStat = 0;
	private static final Logger log = LogManager.getLogger(UTProductTabCreateComposer.class);

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The window's parent must be an AbstractMainWindowCreate, or this cast throws. The parent
		// is then handed this window as its create window.
		parent = (AbstractMainWindowCreate) winUTProductTabCreate.getParent();
		parent.setWinCreate(winUTProductTabCreate);
		mainWin = this;
		// Must run before setSettlementPricing below, which reads appType. If the parameter can't
		// be read, appType stays null.
		initAppType();
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		SysParam productCategoryStatus = refEngine.getSysParamById(SysParamId.PRODUCT_CATEGORY_STATUS);
		// A non-numeric parameter value throws NumberFormatException out of doAfterCompose,
		// because only initAppType catches that. Only 0 hides the product category row; any other
		// number leaves it shown.
		prodCatStat = Integer.parseInt(productCategoryStatus.getParamValue());
		getCurrencies();
		getCustodian();
		rgrRetryFlag.getSelectedIndex();
		getProductCategory();
		getUtCategory();
		getSettlementPeriode();
		getDividendReinvest();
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
		if (prodCatStat == 0) {
			rowProductCategory.setVisible(false);
		}
		// Each grid gets its own fresh, empty ListModelList plus a row renderer. Rows appear only
		// when items are later added to the matching model.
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
		setOfferingDateComponent();
		// The "nom" format is used for amounts, units and NAV values, "percent" for the two
		// percentage fields and "int" for the minimum investor count.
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
		// The cooling-off period starts at zero, so the field is never empty on a new product.
		dcbCoolingOffPeriod.setValue(BigDecimal.ZERO);
		// Radios are indexed in the order they are attached, so InitialPrice is index 0 and
		// MarketPrice index 1. InitialPrice is preselected as the default.
		Radio CoolingOffPriceInitial = new Radio();
		CoolingOffPriceInitial.setLabel(CommonFns.getLabel(CoolingOfPriceType.InitialPrice.getLabel()));
		CoolingOffPriceInitial.setParent(rgrCoolingOffPrice);
		CoolingOffPriceInitial.setSelected(true);
		dcbMinimumBalanceAfterRedemptionUnit.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
		dcbMinimumBalanceAfterSwitchingUnit.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
		Radio CoolingOffPriceMarket = new Radio();
		CoolingOffPriceMarket.setLabel(CommonFns.getLabel(CoolingOfPriceType.MarketPrice.getLabel()));
		CoolingOffPriceMarket.setParent(rgrCoolingOffPrice);
		setSettlementPricing();
		// Only a renderer is set for the cash account grid; no model is attached here.
		gridCashAccount.setRowRenderer(createGridCashAccountRowRenderer());

		// Add data quota for nation quota
		nationQuota = new ProductQuota();
		// The nation-level quota gets a fresh random id, level 0 and zero running totals for
		// subscription amount, redemption amount and redemption unit.
		nationQuota.setProductQuotaId(UUID.randomUUID());
		nationQuota.setQuotaLevel((short) 0);
		nationQuota.setCurrSubsAmount(new BigDecimal(0));
		nationQuota.setCurrRedmAmount(new BigDecimal(0));
		nationQuota.setCurrRedmUnit(new BigDecimal(0));

		// Disable the quota management tab when the second offering period option is selected
		if (rgrOfferingPeriod.getSelectedIndex() == 1)
			tabQuotaManagement.setDisabled(true);
	}

	/**
	 * Reads the APPLICATION_TYPE system parameter as a Short. On a lookup failure or a non-numeric
	 * value, the error is only logged and appType keeps its previous value (null on first
	 * compose).
	 */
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

	/**
	 * Toggles the cash account and settlement sections by application type. CUSTODIAN shows only
	 * cash account, SELLINGAGENT shows only settlement, and any other code hides both. With a null
	 * appType neither section's visibility is touched.
	 */
	private void setSettlementPricing() {
		if (appType != null) {
			divCashAccount.setVisible(appType.shortValue() == ApplicationType.CUSTODIAN.getCode());
			divSettlement.setVisible(appType.shortValue() == ApplicationType.SELLINGAGENT.getCode());
		}
	}

	/**
	 * Fills the currency list with currency code as value and name as label. On a lookup failure a
	 * system error notification opens and the list stays as it was. Items are appended to existing
	 * children, so calling this twice duplicates entries.
	 */
	private void getCurrencies() {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		List<Currency> currencies = new ArrayList<Currency>();
		try {
			// If the lookup throws, the empty list set above is kept, so the loop below adds
			// nothing.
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

	/**
	 * Only product types of security type UNIT_TRUST are listed, with the type id as value and the
	 * type name as label. Failure and repeat-call behaviour match getCurrencies.
	 */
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

	/**
	 * Lists custodians with custody id as value and full name as label. On failure a notification
	 * is shown and no items are added.
	 */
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

	/**
	 * Uses the "utProductEngine" bean rather than the reference lookup engine. Values are
	 * investment manager ids and labels are full names; failure handling matches the other list
	 * fillers.
	 */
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

	/**
	 * Fills the product category list from PRODUCT_CATEGORY lookups, with the lookup detail id as
	 * value and the lookup value as label. The list is filled even when the row is hidden because
	 * the system parameter is 0.
	 */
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

	/**
	 * Fills the unit trust category list from UNIT_TRUST_CATEGORY lookups, with the lookup detail
	 * id as value and the lookup value as label. On failure a notification is shown and the list
	 * gets no items.
	 */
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
}
