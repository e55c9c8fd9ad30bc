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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Hbox;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Window;

/**
 * Fills list boxes and checkboxes on the product create tab with reference
 * data such as risk profiles, settlement periods, dividend options, pricing
 * types, delimiters, institution flags and customer segments.
 */
@SuppressWarnings("serial")
public class UTProductTabCreateComposer extends CommonComposer implements UTProductSearchBranchComposerCallerInterface, UTSearchScheduleSetupPopupCallerInterface, UTCutOffPopupEditCallerInterface, UTDisbursementEditCallerInterface, UTProductFeeStructurePopupCallerInterface, UTProductEditFeeStructurePopupCallerInterface, UTSearchQuotaManagementPopupCallerInterface, UTRegionQuotaEditCallerInterface, UTAreaQuotaEditCallerInterface, UTBranchQuotaEditCallerInterface, UTProductAddCashAccountInterface, UTProductEditCashAccountInterface {

	private Window winUTProductTabCreate;
	private Listbox cmbSettlementPeriod;
	private Listbox cmbDividendReinvest;
	private Listbox cmbRiskProfile;
	private Hbox hbCustomerSegment;
	private Checkbox chkCustomerSegment;
	private Listbox cmbPricingType;
	private Listbox cmbDelimiter;
	private Listbox cmbInstitutionFlag;
	private Listbox cmbHasHeader;


	private static final Logger log = LogManager.getLogger(UTProductTabCreateComposer.class);

	// Get Risk Profile
	@SuppressWarnings("unchecked")
	private void getRiskProfile() {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		// Starting from an empty list means a failed lookup adds no items after the notification
		// is shown.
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
			// The item value is the score id and the label is the score name.
			listitem.setValue(score.getScoreId());
			listitem.setLabel(score.getScoreName());
			listitem.setParent(cmbRiskProfile);

		}
	}

	// Get Settlement Periode
	@SuppressWarnings("unchecked")
	private void getSettlementPeriode() {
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

		// A failed lookup leaves sysParam null, so the list simply stays empty after the
		// notification.
		if (sysParam != null) {
			// The bound is inclusive, so a maximum of 3 gives four items, T+0 through T+3, with
			// string values "0" to "3". The parameter is parsed again on every pass, and a
			// non-numeric value throws NumberFormatException.
			for(int i = 0; i <= Integer.parseInt(sysParam.getParamValue());i++) {
				Listitem listitem = new Listitem();
				listitem.setValue(i+"");
				listitem.setLabel("T+"+i);
				listitem.setParent(cmbSettlementPeriod);
			}
		}
	}

	/**
	 * Adds one item per DividendOption constant, in declaration order.
	 */
	@SuppressWarnings("unchecked")
	private void getDividendReinvest() {
		for (DividendOption option : DividendOption.values()) {
			// The label is the option's value and the item value is its code as an Integer. A
			// non-numeric code throws NumberFormatException.
			Listitem dividendOpt = new Listitem(option.getValue(), Integer.valueOf(option.getCode()));
			dividendOpt.setParent(cmbDividendReinvest);
		}
	}
	
	/**
	 * Adds one item per Rounding constant to the given list box, in declaration order.
	 */
	@SuppressWarnings("unchecked")
	private void getRounding(Listbox listbox) {
		for (Rounding r: Rounding.values()) {
			Listitem listitem = new Listitem();
			listitem.setValue(r.getCode());
			listitem.setLabel(r.getValue());
			listitem.setParent(listbox);
		}
	}
	
	/**
	 * Fills the given list box with every decimal place count from zero up to the configured
	 * maximum.
	 */
	@SuppressWarnings("unchecked")
	private void getDecimalPlace(Listbox listbox) {
		
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		SysParam sysParam = null;
			try {
				sysParam = refEngine.getSysParamById(SysParamId.MAX_DECIMAL_DIGIT);
				Integer i = 0;
				// This bound is also inclusive: a maximum of 4 gives 0 through 4. Item values here
				// are Integer, while settlement period values are String.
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
		for (PricingType p : PricingType.values()) {
			Listitem listitem = new Listitem();
			listitem.setValue(p.getCode());
			listitem.setLabel(p.getValue());
			listitem.setParent(cmbPricingType);
		}
	}
	
	@SuppressWarnings("unchecked")
	private void getHasHeader() {
		for (BooleanStatus b : BooleanStatus.values()) {
			Listitem listitem = new Listitem();
			listitem.setValue(b.getCode());
			// The label comes from the enum's toString and the value from its code.
			listitem.setLabel(b.toString());
			listitem.setParent(cmbHasHeader);
		}
	}
	
	@SuppressWarnings("unchecked")
	private void getDelimiters() {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		// Starting from an empty list means a failed lookup leaves the delimiter list empty.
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
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		// Starting from an empty list means a failed lookup leaves the institution list empty.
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
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		// Starting from an empty list means a failed lookup adds no checkboxes.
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
			// The field is reassigned for each lookup row, so after the loop it refers only to the
			// last checkbox. Read the selections through the children of hbCustomerSegment
			// instead.
			chkCustomerSegment = new Checkbox();
			// Checkbox values are the lookup detail ids as strings.
			chkCustomerSegment.setValue(lookupDetail.getLookupDtlId().toString());
			chkCustomerSegment.setLabel(lookupDetail.getLookupValue());
			chkCustomerSegment.setParent(hbCustomerSegment);
		}
	}
}
