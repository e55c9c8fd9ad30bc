package draritor.avantrade.ut.web.product.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.constant.QuestionnaireCategory;
import draritor.avantrade.foundation.model.constant.Rounding;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.Score;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.ut.model.constant.DividendOption;
import draritor.avantrade.ut.model.constant.PricingType;
import draritor.avantrade.ut.model.domain.InvestmentManager;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.engine.ProductEngine;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Hbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * UT product tab edit composer. Fills the product form's dropdowns,
 * checkboxes and account text boxes from the loaded product, using lookup,
 * system parameter and enum values, and reports lookup failures through a
 * notification.
 */
public class UTProductTabEditComposer extends CommonComposer implements
		UTProductSearchBranchComposerCallerInterface,
		UTSearchScheduleSetupPopupCallerInterface,
		UTCutOffPopupEditCallerInterface,
		UTDisbursementEditCallerInterface,
		UTProductFeeStructurePopupCallerInterface,
		UTProductEditFeeStructurePopupCallerInterface,
		UTSearchQuotaManagementPopupCallerInterface,UTRegionQuotaEditCallerInterface,
		UTAreaQuotaEditCallerInterface,UTBranchQuotaEditCallerInterface, 
		UTProductAddCashAccountInterface, UTProductEditCashAccountInterface {

	private Window winUTProductTabEdit;
	private Listbox cmbInvestmentManager;
	private Listbox cmbUnitTrustCategory;
	private Listbox cmbSettlementPeriod;
	private Listbox cmbDividendReinvest;
	private Listbox cmbRiskProfile;
	private Listbox cmbProductCategory;
	
	private Hbox hbCustomerSegment;
	private Checkbox chkCustomerSegment;

	private Listbox cmbPricingType;
	private Label fixedNAVValueAsterix;
	private Decimalbox dcbFixedNavValue;
	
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
	
	private Listbox cmbDelimiter;
	private Listbox cmbInstitutionFlag;
		
	private Listbox cmbHasHeader;
	
	/**
	 * The product being edited; it must be set before any of the fill methods run, since each
	 * reads it to choose the selected item.
	 */
	Product product;

	/**
	 * Get the Investment Manager List to Combobox
	 */
	private void getInvestmentManager() {
		ProductEngine productEngine = (ProductEngine) ContextHelper
				.getApplicationContext().getBean("utProductEngine");
		// Starts as an empty list so that, if the search fails and the notification is shown, the
		// loop adds no items and the form still opens.
		List<InvestmentManager> listInvestmentManager = new ArrayList<InvestmentManager>();
		try {
			listInvestmentManager = productEngine.searchInvestmentManager();
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			// The notification takes a title from the system error label and a message resolved
			// from the exception's code.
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
			// The manager's id is the receiver of equals, so a product with no manager id selects
			// nothing.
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
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		// Starts as an empty list so that a failed lookup leaves the dropdown empty after the
		// notification.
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
	 * Fills the unit trust category dropdown from the lookup and selects the product's category.
	 */
	private void getUtCategory() {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		// Starts as an empty list so that a failed lookup leaves the dropdown empty after the
		// notification.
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
	 * Fills the risk profile dropdown with the risk profile scores and selects the product's
	 * score.
	 */
	private void getRiskProfile() {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		// Starts as an empty list so that a failed score lookup leaves the dropdown empty after
		// the notification.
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
		
		// Offers one item per day from T+0 up to and including the maximum settlement period
		// parameter; a value of "3" gives T+0, T+1, T+2 and T+3, stored as the strings "0" to "3".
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
	 * Adds one item per dividend option, with the option code as an int value. No item is
	 * preselected from the product here.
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
			Listitem listitem = new Listitem();
			listitem.setValue(r.getCode());
			listitem.setLabel(r.getValue());
			listitem.setParent(cmbPricingRounding);
			// Codes are compared with ==, so the item whose code equals the product's pricing
			// rounding is selected.
			if (r.getCode() == product.getPricingRounding()) {
				listitem.setSelected(true);
			}
		}
	}

	/**
	 * Fills the units rounding dropdown from the Rounding enum and selects the product's unit
	 * rounding.
	 */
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

	/**
	 * Fills the amount rounding dropdown from the Rounding enum and selects the product's amount
	 * rounding.
	 */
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

	private void getPricingDecimal() throws DraritorException {
		// Dropdown, 0 up to the maximum decimal digit system parameter
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		SysParam sysParam = null;
		try {
			sysParam = refEngine.getSysParamById(SysParamId.MAX_DECIMAL_DIGIT);
			// The range includes the maximum decimal digit parameter, so a value of "4" gives five
			// items, 0 to 4. Values are stored as Short so the equals check against the product's
			// decimal setting compares like types.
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
		
		// The fixed NAV box is adjusted only when an item after the first is selected; with the
		// first item or no selection, the box keeps its current state.
		if(cmbPricingType.getSelectedIndex()>0){
			pricingType = cmbPricingType.getSelectedItemApi().getLabel();
			
			// Labels were set from getValue above, so a matching label means the selected pricing
			// type is fixed NAV.
			if(pricingType.equalsIgnoreCase(PricingType.FIX_NAV.getValue())){
				fixedNAVValueAsterix.setVisible(true);
				dcbFixedNavValue.setDisabled(false);
			}else{
				fixedNAVValueAsterix.setVisible(false);
				dcbFixedNavValue.setDisabled(true);
				// Any other pricing type disables the box and resets it to zero, so a fixed NAV
				// value is never left behind for another pricing type.
				dcbFixedNavValue.setValue(BigDecimal.ZERO);
			}
		}
	}
	
	/**
	 * Fills the has header dropdown from BooleanStatus, using the enum name as the label, and
	 * selects the product's header flag.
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
	 * Fills the delimiter dropdown from the template delimiter lookup and selects the product's
	 * delimiter.
	 */
	private void getDelimiters() throws DraritorException {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		// Lookup failures here are not caught; they propagate to the caller and no notification is
		// shown.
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
	 * Fills the institution dropdown from the institution template lookup and selects the
	 * product's institution.
	 */
	private void getInstitutionFlag() throws DraritorException {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		// Lookup failures here are not caught; they propagate to the caller and no notification is
		// shown.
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
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		Map<String, Object> argError = null;
		List<LookupDetail> listLookupDetail = null;
		try {
			listLookupDetail = refEngine.getLookupByCategory(LookupCategory.CUSTOMER_SEGMENT);
			List<LookupDetail> custSegmentDb = product.getCustomerSegments();
			for (LookupDetail lookupDetail : listLookupDetail) {
				// The field is reassigned for every segment, so afterwards it refers only to the
				// last checkbox created; read the other checkboxes from hbCustomerSegment.
				chkCustomerSegment = new Checkbox();
				// The lookup id is stored as a string because the checkbox value is text.
				chkCustomerSegment.setValue(lookupDetail.getLookupDtlId().toString());
				chkCustomerSegment.setLabel(lookupDetail.getLookupValue());
				chkCustomerSegment.setParent(hbCustomerSegment);
				// A segment is checked if its id appears anywhere in the product's saved segments;
				// repeated ids leave it checked.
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
}
