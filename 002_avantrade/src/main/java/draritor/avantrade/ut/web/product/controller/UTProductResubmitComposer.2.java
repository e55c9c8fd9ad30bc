package draritor.avantrade.ut.web.product.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.constant.SecurityType;
import draritor.avantrade.foundation.model.domain.Currency;
import draritor.avantrade.foundation.model.domain.Custodian;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.ProductType;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.ut.model.constant.DividendOption;
import draritor.avantrade.ut.model.domain.DistributionBranch;
import draritor.avantrade.ut.model.domain.InvestmentManager;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.engine.ProductEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Tab;
import org.zkoss.zul.Window;

/**
 * Composer for the window that resubmits a rejected unit trust product. The form is filled from
 * the Product carried in the "AVMData" argument, and the window registers itself with its
 * rejected-list parent.
 */
public class UTProductResubmitComposer extends CommonComposer implements UTProductSearchBranchComposerCallerInterface, 
UTSearchScheduleSetupPopupCallerInterface, UTCutOffPopupEditCallerInterface, 
UTDisbursementEditCallerInterface, UTProductFeeStructurePopupCallerInterface, UTProductEditFeeStructurePopupCallerInterface, 
UTSearchQuotaManagementPopupCallerInterface, UTRegionQuotaEditCallerInterface, UTAreaQuotaEditCallerInterface, UTBranchQuotaEditCallerInterface,
UTProductEditCashAccountInterface, UTProductAddCashAccountInterface{
	
	private Window winUTProductResubmit;
	private AbstractMainWindowRejected parent;
	public UTProductResubmitComposer mainWin;
	
	private Listbox cmbInvestmentManager, cmbCurrency, cmbCustodyBank,
		cmbDividendReinvest, cmbProductCategory, cmbProductType;
	private Radiogroup rgrClassification, rgrTaxApplied, rgrInvestmentCategory, rgrStandingInstruction,
		rgrActive, rgrCbestInterface, rgrDSC, rgrTradingNAV, rgrOfferingPeriod, rgrRetryFlag;
	private Decimalbox txtTaxRate, dcbEmployeeMinimumSubscriptionAmount, dcbMinimumSubscriptionAmount, 
	dcbMaximumSubscriptionAmount, dcbMinimumSubscriptionTopup, dcbMinimumRedemptionUnit, 
	dcbMinimumRedemptionAmount, dcbMaximumRedemptionAmount, 
	dcbMaximumRedemptionUnit, dcbMinimumSwitchingUnit, dcbMinimumSwitchingAmount, dcbQuotaAmount,
	dcbMaximumSwitchingUnit, dcbMaximumSwitchingAmount, dcbFixedNavValue, dcbMaximumUnit,
	dcbMinimumInvestor, dcbMaximumInvestor, dcbInitialNAV, dcbMaximumSubscriptionTopup, dcbMaximumUnitPercentage,
	dcbRedemptionMaxLimitPercentage, dcbMaxNumberOfSubscriptionWithinAYear, dcbMaxNumberOfRedemptionWithinAYear, 
	dcbMaxNumberOfSwitchingWithinAYear, dcbMaxRetry, dcbMinimumBalanceAfterRedemptionUnit, dcbMinimumBalanceAfterSwitchingUnit, dcbQuotaUnit;
	private Grid gridCashAccount;
	
	private ListModelList cashAccountModelList = new ListModelList();
	private Grid gridFeeStructure;
	private ListModelList modelListFeeStructure;
	
	private Grid gridBranch;
	private ListModelList modelListBranch;
	
	private Tab tabQuotaManagement;
	
	private Product product = null;
	
	@Override
  public void doAfterCompose(Component comp) throws Exception {
	  super.doAfterCompose(comp);
	  // The parent must be an AbstractMainWindowRejected, or this cast throws ClassCastException.
	  // Registering the window lets the parent reach this resubmit window.
	  parent = (AbstractMainWindowRejected) winUTProductResubmit.getParent();
	  parent.setWinResubmit(winUTProductResubmit);
	  // Keeps a public reference to this composer so callers of the implemented callback
	  // interfaces can reach it.
	  mainWin = this;
	  
	  initAppType();
	  
	  // Without "AVMData" nothing below runs, and the form keeps only what the page itself
	  // declares.
	  AVMApplicationData data = (AVMApplicationData) arg.get("AVMData");
	  
	  if (data != null) {
		  // The product must be deserialized before the lookup loaders, because each loader
		  // selects the item whose value equals a field of this product.
		  product = (Product) Serialization.deserializedObject(data.getSerializedData());
		  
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
		  getInvestmentManager();
		  getHasHeader();
		  getProductTypes();
		  getInstitutionFlag();
		  getDelimiters();
		  getCustomerSegment();
		  getRiskProfile();
		  listScheduleSetup();
		  productQuotaList();
	  
	  		// An explicit dividend option takes precedence over the older reinvest flag. The
	  		// indices assume the order built by getDividendReinvest: 1 is cash, 2 is reinvest, 3
	  		// is optional. A code matching none of these leaves the selection unchanged.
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
	  		
	  		// Any code other than Yes counts as No, and the tax rate box is then disabled.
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
	  		
	  		// A null DSC leaves both radios unselected.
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
	  		
	  		if (product.getOfferPeriodFlag().shortValue() == BooleanStatus.Yes.getCode()) {
	  			rgrOfferingPeriod.setSelectedIndex(0);
	  		} else {
	  			rgrOfferingPeriod.setSelectedIndex(1);
	  			// With no offering period the quota management tab is disabled.
	  			tabQuotaManagement.setDisabled(true);
	  		}
	  		
	  		// The retry flag decides whether the max retry box is editable. Its stored value is
	  		// still loaded below even when the box is disabled.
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
	  		
	  		setCoolingOff();
	  		
	  		setOfferingDateComponent();
	  		
	  		// 0 selects the first radio. Every other value, not only 1, selects the second.
	  		if (product.getSyariahFlag().shortValue() == 0) {
	  			rgrClassification.setSelectedIndex(0);
	  		} else {
	  			rgrClassification.setSelectedIndex(1);
	  		}
	  		
	  		// Same rule as the classification: only 0 selects the first radio.
	  		if (product.getOnshoreFlag().shortValue() == 0) {
	  			rgrInvestmentCategory.setSelectedIndex(0);
	  		} else {
	  			rgrInvestmentCategory.setSelectedIndex(1);
	  		}
		  	
		  	// Only the first entry is checked for a branch id. If it has none, the whole list is
		  	// shown as empty, even when later entries do have ids.
		  	if (product.getDistributionBranches().size() != 0) {
		  		if (((DistributionBranch) product.getDistributionBranches().get(0)).getBranchId() != null) {
		  			modelListBranch = new ListModelList(product.getDistributionBranches());
		  		} else {
		  			modelListBranch = new ListModelList();
		  		}
		  	} else {
		  		modelListBranch = new ListModelList();
		  	}
			
			gridBranch.setModel(modelListBranch);
			gridBranch.setRowRenderer(createGridBranchRowRenderer());
			
			// With no fee structures the grid gets no model or renderer.
			if (product.getFeeStructures() != null) {
				modelListFeeStructure = new ListModelList(product.getFeeStructures());
				gridFeeStructure.setModel(modelListFeeStructure);
				gridFeeStructure.setRowRenderer(createGridFeeStructureRowRenderer());
			
				gridFeeStructure.setModel(modelListFeeStructure);
				gridFeeStructure.setRowRenderer(createGridFeeStructureRowRenderer());
			}
			
			dcbEmployeeMinimumSubscriptionAmount.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
			dcbRedemptionMaxLimitPercentage.setFormat(ResourceHelper.getUtResource("format.decimal.percent"));
			dcbQuotaAmount.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
			dcbFixedNavValue.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
			dcbQuotaUnit.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
			txtTaxRate.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
			dcbInitialNAV.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
			
			// These boxes must already hold a value here, because getValue is compared directly. A
			// value of 1000 or more gets the integer format and room for 6 characters. For
			// example, 999 keeps maxlength 5 and its existing format, while 1000 gets maxlength 6.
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
			
			// Same 1000 threshold and length rule as for maximum investors.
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
			
			// Runs after all the formats are set. The cash account grid is filled last.
			setSettlementPricing();
			
			initCashAccount();
		}
  }
	
	private void initCashAccount() {
    	// The cash accounts come from the window arguments, not from the deserialized product.
    	cashAccountModelList = new ListModelList((List)arg.get("cashAccountList"));
    	gridCashAccount.setModel(cashAccountModelList);
    	gridCashAccount.setRowRenderer(createGridCashAccountRowRenderer());
    }
	
	/**
	 * Loads currencies into the currency listbox and selects the product's currency. If the lookup
	 * fails, a notification is opened and the loop runs over the empty list, so the listbox stays
	 * empty. A null product currency selects nothing.
	 */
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
			navigateTo(ResourceHelper.getUtResource("zul.commonNotify"),
					argError, winUTProductResubmit);
		}

		for (Currency currency : currencies) {
			Listitem listitem = new Listitem();
			listitem.setValue(currency.getCurrencyCode());
			listitem.setLabel(currency.getCurrencyName());
			listitem.setParent(cmbCurrency);
			
			// Equality is tested on the currency code, so a product currency missing from the list
			// leaves nothing selected.
			if (currency.getCurrencyCode().equals(product.getCurrency())) {
				listitem.setSelected(true);
			}
		}
	}
	
	/**
	 * Loads only the product types of the unit trust security type and selects the one matching
	 * the product. On failure a notification opens and the list stays empty.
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

	/**
	 * Loads custodians into the custody bank listbox and selects the one matching the product's
	 * custody id. On failure a notification opens and the list stays empty.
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
	
	/**
	 * Loads the product category lookup details and selects the one whose detail id equals the
	 * product's category. On failure a notification opens and the list stays empty.
	 */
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
}
