/*
 * Collects a date range and an optional product for the disbursement detail report. Both dates
 * default to today. getReportName returns the report resource only when validateDate accepts the
 * range, switching two error labels on the way. getReportParameter maps the inputs to report keys,
 * with dates formatted by the resource date pattern.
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
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;

public class UTDisbursementDetailReportComposer extends CommonReportComposer {

	private static final long serialVersionUID = -2045291909195921091L;
	private Listbox cmbProductName;
	private DateboxRefined dtDateFrom;
	private DateboxRefined dtDateTo;
	private Label errDateReport;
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
		// The dates are formatted with sdf and parsed back inside validateDate, so they are
		// compared at the precision of that pattern rather than as raw Date values.
		if (dtDateFrom.getValue() != null && dtDateTo.getValue() != null && validateDate(sdf.format(dtDateFrom.getValue()), sdf.format(dtDateTo.getValue()))) {
			return ResourceHelper.getUtResource("report.ut_disbursement_detail");
		}
		return null;
	}
	
	/**
	 * Returns false and shows errDateReport when the start is after the end, or shows errMaxDate
	 * when the end is later than the current moment, and each branch hides the other label. For
	 * example, a range from the 10th to the 9th fails the first test.
	 */
	private boolean validateDate(String date_1, String date_2) {
		try {
			Date date1 = sdf.parse(date_1);
			Date date2 = sdf.parse(date_2);
			Date today = new Date();
			if (date1.compareTo(date2) > 0) {
				errDateReport.setVisible(true);
				errMaxDate.setVisible(false);
				return false;
			} else if(date2.after(today)) {
				errMaxDate.setVisible(true);
				errDateReport.setVisible(false);
				return false;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		errDateReport.setVisible(false);
		errMaxDate.setVisible(false);
		return true;
	}

	@Override
	public Map<String, Object> getReportParameter() {
		Map<String, Object> param = new HashMap<String, Object>();
		// Only nullness is checked here; the order of the range is checked in getReportName.
		if (dtDateFrom.getValue() != null && dtDateTo.getValue() != null) {
			if (ComponentValidation.isSelected(cmbProductName))
				param.put("ProductName", cmbProductName.getSelectedItem()
						.getValue());
			param.put("p_dateformat", FormatterUtil.getDateFormat());
			param.put("dateFrom", sdf.format(dtDateFrom.getValue()));
			param.put("dateTo", sdf.format(dtDateTo.getValue()));
		}
		return param;
	}

	/**
	 * Fills cmbProductName with product names as labels and product codes as values, and selects
	 * no row here. ProductName is therefore sent only after the user picks a product.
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
