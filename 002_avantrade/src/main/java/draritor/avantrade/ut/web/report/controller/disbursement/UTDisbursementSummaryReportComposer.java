/*
 * Collects a date range and an optional product for the disbursement summary report. getReportName
 * checks the range directly on the datebox values and either returns the report resource name or
 * shows one of two error labels. getReportParameter adds the dates, the date format, the product
 * and the logged-in user's name.
 */
package draritor.avantrade.ut.web.report.controller.disbursement;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonReportComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;

public class UTDisbursementSummaryReportComposer extends CommonReportComposer {

	private static final long serialVersionUID = -2045291909195921091L;
	private Listbox cmbProductName;
	private DateboxRefined dtDateFrom;
	private DateboxRefined dtDateTo;
	private Label errInvalidDate;
	private Label errMaxDate;
	
	private SimpleDateFormat sdf = new SimpleDateFormat(ResourceHelper.getUtResource("report.date.param.format"));

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		dtDateFrom.setFormat(FormatterUtil.getDateFormat());
		dtDateFrom.setValue(DateUtil.getDateOnly(new Date()));
		dtDateTo.setFormat(FormatterUtil.getDateFormat());
		dtDateTo.setValue(DateUtil.getDateOnly(new Date()));
		loadProductCode();
	}

	public String getReportName() {
		// If either date is null, no label changes and null is returned.
		if (dtDateFrom.getValue() != null && dtDateTo.getValue() != null) {
			// An end before the start shows errInvalidDate; otherwise an end later than now shows
			// errMaxDate. With both dates at their default of today at midnight, neither test
			// fires and the report name is returned.
			if (dtDateTo.getValue().before(dtDateFrom.getValue())) {
				errInvalidDate.setVisible(true);
				errMaxDate.setVisible(false);
			} else if (dtDateTo.getValue().after(new Date())) {
				errMaxDate.setVisible(true);
				errInvalidDate.setVisible(false);
			} else {
				errInvalidDate.setVisible(false);
				errMaxDate.setVisible(false);
				return ResourceHelper.getUtResource("report.ut_disbursement_summary");
			}
		}
		return null;
	}


	@Override
	public Map<String, Object> getReportParameter() {
		Map<String, Object> param = new HashMap<String, Object>();
		if (dtDateFrom.getValue() != null && dtDateTo.getValue() != null) {
			if (ComponentValidation.isSelected(cmbProductName))
				param.put("ProductName", cmbProductName.getSelectedItem()
						.getValue());
			param.put("p_dateformat", FormatterUtil.getDateFormat());
			param.put("dateFrom", sdf.format(dtDateFrom.getValue()));
			param.put("dateTo", sdf.format(dtDateTo.getValue()));
			// PrintedBy is the authenticated principal's username at the moment the parameters are
			// built.
			param.put("PrintedBy", SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		}
		return param;
	}

	/**
	 * Adds one item per product, with the name as label and the code as value, and selects none.
	 * ProductName is sent only when a product is chosen.
	 */
	private void loadProductCode() throws DraritorException {
		UTReferenceLookupEngine utEngineRef = (UTReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("UTReferenceLookupEngine");
		List<Product> productList = utEngineRef.getProducts();
		for (Product product : productList) {
			Listitem listitem = new Listitem();
			listitem.setLabel(product.getProductName());
			listitem.setValue(product.getProductCode());
			listitem.setParent(cmbProductName);
		}
	}
}
