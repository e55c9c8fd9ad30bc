/*
 * Drives a report screen with a date range and an optional product filter. Both date boxes default
 * to today in the FormatterUtil date format, and the product list is filled from
 * UTReferenceLookupEngine. getReportName and getReportParameter use the same test, both dates
 * non-null, before producing a report name or any parameters.
 */
package draritor.avantrade.ut.web.report.fel.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonReportComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;

public class UTFelReportComposer extends CommonReportComposer {

	private static final long serialVersionUID = 4807897849827922369L;
	
	private Listbox cmbProductName;
	private DateboxRefined dtDateFrom;
	private DateboxRefined dtDateTo;
	
	private SimpleDateFormat sdf = new SimpleDateFormat(
			ResourceHelper.getUtResource("report.date.param.format"));
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		dtDateFrom.setFormat(FormatterUtil.getDateFormat());
		dtDateFrom.setValue(DateUtil.getDateOnly(new Date()));
		dtDateTo.setFormat(FormatterUtil.getDateFormat());
		dtDateTo.setValue(DateUtil.getDateOnly(new Date()));
		loadProductCode();
	}

	/**
	 * Labels each item with the product name and stores the product code as its value; no item is
	 * preselected.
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
	
	/**
	 * Only checks for null dates; no error labels are shown here.
	 */
	public String getReportName() {
		if(dtDateFrom.getValue() != null && dtDateTo.getValue() != null){
			return ResourceHelper.getUtResource("report.ut_fel");
		}
		return null;
	}

	@Override
	public Map<String, Object> getReportParameter() {
		Map<String, Object> param = new HashMap<String, Object>();
		
		// If either date is missing, an empty map is returned.
		if(dtDateFrom.getValue() != null && dtDateTo.getValue() != null){
			if(ComponentValidation.isSelected(cmbProductName)){
				param.put("productCode", cmbProductName.getSelectedItem().getValue());
			}

			// p_dateformat carries the display pattern, while dateFrom and dateTo are formatted
			// with the sdf parameter pattern.
			param.put("p_dateformat", FormatterUtil.getDateFormat());
			param.put("dateFrom", sdf.format(dtDateFrom.getValue()));
			param.put("dateTo", sdf.format(dtDateTo.getValue()));
		}
		return param;
	}
}
