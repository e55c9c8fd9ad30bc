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
import draritor.avantrade.ut.model.domain.Product;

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
import org.zkoss.zul.Window;

/**
 * Composer for the product resubmit window. It fills each dropdown and checkbox group from
 * reference data and preselects the values already stored on the product. It also serves as the
 * caller for the branch, schedule, cut-off, disbursement, fee, quota and cash account popups.
 */
public class UTProductResubmitComposer extends CommonComposer implements
		UTProductSearchBranchComposerCallerInterface, UTSearchScheduleSetupPopupCallerInterface,
		UTCutOffPopupEditCallerInterface, UTDisbursementEditCallerInterface,
		UTProductFeeStructurePopupCallerInterface, UTProductEditFeeStructurePopupCallerInterface,
		UTSearchQuotaManagementPopupCallerInterface, UTRegionQuotaEditCallerInterface,
		UTAreaQuotaEditCallerInterface, UTBranchQuotaEditCallerInterface,
		UTProductEditCashAccountInterface, UTProductAddCashAccountInterface {

	private Window winUTProductResubmit;

	private Listbox cmbUnitTrustCategory;

	private Listbox cmbSettlementPeriod;

	private Listbox cmbDividendReinvest;

	private Listbox cmbRiskProfile;

	private Hbox hbCustomerSegment;

	private Checkbox chkCustomerSegment = new Checkbox();

	private Listbox cmbPricingType;

	private Decimalbox dcbFixedNavValue;

	private Label fixedNAVValueAsterix;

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
	 * Must be assigned before any of the fill methods runs, because every one of them reads the
	 * product's stored value to preselect an item.
	 */
	private Product product = null;

	/*
	 * to fill dropdown utcategory
	 */
	private void getUtCategory() {

		// Call function from reference data
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(
				"ReferenceLookupEngine");
		// Starts as an empty list so that, when the lookup fails and the notification is shown,
		// the loop below adds no items instead of failing on null.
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
			// Only the item whose id equals the product's category is selected. If there is no
			// match, nothing is selected.
			if (lookupDetail.getLookupDtlId().equals(product.getCategory())) {
				listitem.setSelected(true);
			}
		}
	}

	/*
	 * to fill dropdown riskProfile
	 */
	private void getRiskProfile() {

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
			// The match is on score id. A product whose risk profile no longer appears in the
			// current scores is left with no selection.
			if (score.getScoreId().equals(product.getRiskProfileId())) {
				listitem.setSelected(true);
			}
		}
	}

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

		// A failed lookup leaves this null, and the dropdown is then left empty.
		if (sysParam != null) {
			// The range is inclusive of the parameter value, so a stored value of "3" gives four
			// items, T+0 to T+3. A non-numeric value throws NumberFormatException, and a null
			// settlement period on the product fails when unboxed below.
			for (int i = 0; i <= Integer.parseInt(sysParam.getParamValue()); i++) {
				Listitem listitem = new Listitem();
				// The value is kept as a String, while the match below compares it as an int.
				listitem.setValue(i + "");
				listitem.setLabel("T+" + i);
				listitem.setParent(cmbSettlementPeriod);
				if (i == product.getSettlementPeriod().intValue()) {
					listitem.setSelected(true);
				}
			}
		}
	}

	private void getDividendReinvest() {
		for (DividendOption option : DividendOption.values()) {
			// The label is the option's value and the item value is its code. Nothing is
			// preselected from the product here.
			Listitem dividendOpt = new Listitem(option.getValue(), option.getCode());
			dividendOpt.setParent(cmbDividendReinvest);
		}
	}

	private void getPricingRounding() throws DraritorException {
		List<Rounding> list = new ArrayList<Rounding>();
		list.add(Rounding.ROUNDING_UP);
		list.add(Rounding.ROUNDING_DOWN);
		list.add(Rounding.ROUNDING_HALF);

		// The order of this list is the order shown in the dropdown.
		for (Rounding r : list) {
			Listitem listitem = new Listitem();
			listitem.setValue(r.getCode());
			listitem.setLabel(r.getValue());
			listitem.setParent(cmbPricingRounding);

			// The rounding code is compared with the product's stored value as a short. If the
			// product value is null, unboxing it throws.
			if (r.getCode() == product.getPricingRounding().shortValue()) {
				listitem.setSelected(true);
			}
		}
	}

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

	private void getAmountDecimal() throws DraritorException {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(
				"ReferenceLookupEngine");
		SysParam sysParam = null;
		try {
			sysParam = refEngine.getSysParamById(SysParamId.MAX_DECIMAL_DIGIT);

			// Item values are Short, and the bound is inclusive, so a stored maximum of 4 gives
			// the choices 0 to 4. On a lookup failure the stack trace is printed and the list
			// stays empty, with no notification.
			for (Short i = 0; i <= new Integer(sysParam.getParamValue()); i++) {
				Listitem listitem = new Listitem();
				listitem.setValue(i);
				listitem.setLabel(i.toString());
				listitem.setParent(cmbAmountDecimal);
				// Preselection relies on equals against a Short, so the product value only matches
				// when its boxed type is Short as well.
				if (product.getAmountDecimal().equals(i)) {
					listitem.setSelected(true);
				}
			}

		} catch (DraritorException e) {
			e.printStackTrace();
		}
	}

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
		// This block must follow the loop, because it reads the selection the loop just made. It
		// compares the display label, ignoring case, rather than the code.
		String pricingType = "";
		// The fixed-NAV field is only changed when the selected index is above zero. When nothing
		// is selected, or the first item is selected, the field keeps its current state.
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

	private void getHasHeader() {
		List<BooleanStatus> list = new ArrayList<BooleanStatus>();
		list.add(BooleanStatus.Yes);
		list.add(BooleanStatus.No);

		for (BooleanStatus b : list) {
			Listitem listitem = new Listitem();
			listitem.setValue(b.getCode());
			listitem.setLabel(b.toString());
			listitem.setParent(cmbHasHeader);

			// The header flag is matched by code. The label is the status's string form.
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
			// The match is on lookup id, not on the delimiter text shown.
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
			// The match is on lookup id, not on the label shown.
			if (lookupDetail.getLookupDtlId().equals(product.getFsInstitution())) {
				listitem.setSelected(true);
			}
		}
	}

	/*
	 * to fill customer segment check boxes, checking those stored on the product
	 */
	private void getCustomerSegment() {

		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(
				"ReferenceLookupEngine");
		List<LookupDetail> lookupDetails = null;
		try {
			lookupDetails = refEngine.getLookupByCategory(LookupCategory.CUSTOMER_SEGMENT);
			List<LookupDetail> custSegmentDb = product.getCustomerSegments();

			for (LookupDetail lookupDetail : lookupDetails) {
				// The field is replaced on every pass, so after this method it refers to the last
				// checkbox created, not to the one made at construction.
				chkCustomerSegment = new Checkbox();
				// The id is stored as text on the checkbox, so any code that reads it back has to
				// convert it.
				chkCustomerSegment.setValue(lookupDetail.getLookupDtlId().toString());
				chkCustomerSegment.setLabel(lookupDetail.getLookupValue());
				chkCustomerSegment.setParent(hbCustomerSegment);
				// Any match is enough to check the box, so duplicate stored segments have no
				// further effect.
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
}
