/*
 * Drives a monthly fund manager activity report screen. After composition the month box defaults
 * to today, then the fund manager, product and unit trust category lists are filled in that order.
 * Fund manager and month are required, while product and category are optional filters.
 * getReportName and getReportParameter each test the month and the fund manager selection before
 * producing output.
 */
package draritor.avantrade.ut.web.report.fundmanageractivity.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonReportComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Window;

public class UTFundManagerActivityReportComposer extends CommonReportComposer {

	private static final long serialVersionUID = 8610745237297416930L;
	private Window winUTFundManagerActivityReport;
	private DateboxRefined dtMonth;
	private Listbox cmbFundManagerName;
	private Label errFundManagerNameEmpty;
    private Listbox cmbUnitTrustCategory;
    private Listbox cmbProductName;
    
	private SimpleDateFormat sdf = new SimpleDateFormat(
			ResourceHelper.getUtResource("report.date.param.format"));

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The month box takes a full date in the FormatterUtil format, defaulting to today.
		dtMonth.setFormat(FormatterUtil.getDateFormat());
		dtMonth.setValue(DateUtil.getDateOnly(new Date()));
		loadFundManager();
		loadProduct();
        loadUtCategory();
	}

	/**
	 * Items carry the manager code, not an id, as their value; the report receives this code as
	 * p_im_code.
	 */
	private void loadFundManager() throws DraritorException {
        UTReferenceLookupEngine engineRef = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
        List<draritor.avantrade.ut.model.domain.InvestmentManager> invManagerList = engineRef.getInvestmentManagers();

        for (draritor.avantrade.ut.model.domain.InvestmentManager im : invManagerList) {
            Listitem listitem = new Listitem();
            listitem.setLabel(im.getDisplayName());
            listitem.setValue(im.getInvManagerCode());
            listitem.setParent(cmbFundManagerName);
        }
        
        // Preselects the first entry once the list is filled.
        cmbFundManagerName.setSelectedIndex(0);
    }

    private void loadProduct() throws DraritorException {
        UTReferenceLookupEngine utEngineRef = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
        List<Product> productList = utEngineRef.getProducts();

        for (Product product : productList) {
            Listitem listitem = new Listitem();
            listitem.setLabel(product.getProductName());
            listitem.setValue(product.getProductCode());
            listitem.setParent(cmbProductName);
        }
        
        // The product list also starts on its first entry, so ComponentValidation.isSelected
        // decides whether p_product_code is sent.
        cmbProductName.setSelectedIndex(0);
    }

	/**
	 * If the lookup throws, a notification page is opened with a system error title and the
	 * message for the exception's code. The loop then runs over the empty list, leaving the
	 * category list without items.
	 */
	private void loadUtCategory() {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		List<LookupDetail> lookupDetails = new ArrayList<LookupDetail>();
		try {
			lookupDetails = refEngine
					.getLookupByCategory(LookupCategory.UNIT_TRUST_CATEGORY);
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title",
					CommonFns.getLabel("msg.common.systemerror"));
			argError.put(
					"Notification",
					MessageHelper.getMessage(e.getCode(), new Object[]{}));			

			navigateTo(ResourceHelper.getUtResource("zul.commonNotify"), argError,
					winUTFundManagerActivityReport);
		} 

		for (LookupDetail lookupDetail : lookupDetails) {
			Listitem listitem = new Listitem();
			listitem.setValue(lookupDetail.getLookupCode());
			listitem.setLabel(lookupDetail.getLookupValue());
			listitem.setParent(cmbUnitTrustCategory);
		}
	}


	public String getReportName() {
		// Returns null when the month is missing or isEmptyCombobox reports no fund manager,
		// passing errFundManagerNameEmpty along with it.
		if (dtMonth.getValue() == null
				|| ComponentValidation.isEmptyCombobox(cmbFundManagerName,
						errFundManagerNameEmpty)) {
			return null;
		}
		return ResourceHelper.getUtResource("report.ut_fund_manager_activity");
	}

	@Override
	public Map<String, Object> getReportParameter() {
		Map<String, Object> param = new HashMap<String, Object>();
		// Requires an index above 0, so with the first fund manager selected (index 0) the method
		// returns an empty map, as it does with no month.
		if (dtMonth.getValue() != null
				&& cmbFundManagerName.getSelectedIndex() > 0) {
			param.put("p_dateformat", FormatterUtil.getDateFormat());
			// p_date is the month box value in the sdf parameter pattern; p_dateformat holds the
			// display pattern.
			param.put("p_date", sdf.format(dtMonth.getValue()));
			param.put("p_im_code", cmbFundManagerName.getSelectedItem()
					.getValue());
			if (ComponentValidation.isSelected(cmbProductName)) {
				param.put("p_product_code", cmbProductName.getSelectedItem().getValue());
			}
			if (ComponentValidation.isSelected(cmbUnitTrustCategory)) {
				param.put("p_ut_category", cmbUnitTrustCategory.getSelectedItem().getValue());
			}
		}
		return param;
	}

}
