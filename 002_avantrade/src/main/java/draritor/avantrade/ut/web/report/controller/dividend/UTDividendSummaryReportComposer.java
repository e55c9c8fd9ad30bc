/*
 * Backs a dividend-summary report form with the same flow as the detail form. Both date pickers
 * default to DateUtil.getDateOnly of the current time, and the product list is filled from the
 * UTReferenceLookupEngine bean. getReportName checks the range and returns the summary report's
 * resource name only when it is valid. getReportParameter builds the product code and the
 * formatted date strings.
 */
package draritor.avantrade.ut.web.report.controller.dividend;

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
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;

public class UTDividendSummaryReportComposer extends CommonReportComposer {

	private static final long serialVersionUID = 2776437532986189872L;
	
	private Listbox cmbProductName;
	private DateboxRefined dtDateFrom, dtDateTo;
	private Label errInvalidDate, errMaxDate;
	
	/**
	 * Formats the report parameter dates with the pattern under report.date.param.format,
	 * independent of the display format the date boxes use.
	 */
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

	/**
	 * Each product becomes one item labelled by its name, with the product code as value.
	 */
	private void loadProductCode() throws DraritorException {
		UTReferenceLookupEngine utEngineRef = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
		List<Product> productList = utEngineRef.getProducts();
		for (Product product : productList) {
			Listitem listitem = new Listitem();
			listitem.setLabel(product.getProductName());
			listitem.setValue(product.getProductCode());
			listitem.setParent(cmbProductName);
		}
	}
	
	public String getReportName() {
		
		// Returns null without touching the labels if either date is empty. Both labels are set in
		// every branch so a previous error is cleared, and a to-date before the from-date is
		// caught before the future-date check.
		if (dtDateFrom.getValue() != null && dtDateTo.getValue() != null) {
			if (dtDateTo.getValue().before(dtDateFrom.getValue())) {
				errInvalidDate.setVisible(true);
				errMaxDate.setVisible(false);
			} else if (dtDateTo.getValue().after(new Date())) {
				errMaxDate.setVisible(true);
				errInvalidDate.setVisible(false);
			} else {
				errInvalidDate.setVisible(false);
				errMaxDate.setVisible(false);
				return ResourceHelper.getUtResource("report.ut_dividend_summary");
			}
		}
		return null;
	}

	@Override
	public Map<String, Object> getReportParameter() {
		
		Map<String, Object> param = new HashMap<String, Object>();
		
		// Empty map when either date is missing; otherwise p_dateformat, DateFrom and DateTo are
		// always set, and ProductCode only for a selected product.
		if (dtDateFrom.getValue() != null && dtDateTo.getValue() != null) {
			if (ComponentValidation.isSelected(cmbProductName)) param.put("ProductCode", cmbProductName.getSelectedItem().getValue());
			
			param.put("p_dateformat", FormatterUtil.getDateFormat());
			param.put("DateFrom", sdf.format(dtDateFrom.getValue()));
			param.put("DateTo", sdf.format(dtDateTo.getValue()));
		}
		return param;
	}
}
