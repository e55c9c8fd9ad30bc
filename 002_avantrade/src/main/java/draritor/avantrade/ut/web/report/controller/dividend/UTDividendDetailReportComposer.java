/*
 * Backs a dividend-detail report form. After composition it sets both date pickers to
 * DateUtil.getDateOnly of the current time and fills the product list from the
 * UTReferenceLookupEngine bean. getReportName checks the date range, toggles the error labels and
 * returns the report resource name only for a valid range. getReportParameter turns the chosen
 * product and dates into the parameter map, with the dates rendered as strings by sdf.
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

public class UTDividendDetailReportComposer extends CommonReportComposer {

	private static final long serialVersionUID = -1000294050769711001L;

	private Listbox cmbProductName;
	private DateboxRefined dtDateFrom, dtDateTo;
	private Label errInvalidDate, errDateReport, errMaxDate;

	/**
	 * The pattern comes from the resource key report.date.param.format and is used to format the
	 * dates passed as report parameters; it is separate from the on-screen format set on the date
	 * boxes.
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
	 * Adds one item per product in engine order, labelled by product name with the product code as
	 * value, which getReportParameter later sends as ProductCode.
	 */
	private void loadProductCode() throws DraritorException {
		UTReferenceLookupEngine utEngineRef = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(
				"UTReferenceLookupEngine");
		List<Product> productList = utEngineRef.getProducts();
		for (Product product : productList) {
			Listitem listitem = new Listitem();
			listitem.setLabel(product.getProductName());
			listitem.setValue(product.getProductCode());
			listitem.setParent(cmbProductName);
		}
	}

	public String getReportName() {

		// If either date is empty, no label changes and null is returned. Each branch sets both
		// labels, so only the current error stays shown; e.g. a range from the 10th to the 5th
		// shows errInvalidDate.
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
				return ResourceHelper.getUtResource("report.ut_dividend_detail");
			}
		}
		return null;
	}
	
	@SuppressWarnings("unused")
	private boolean validateDate(String date_1,String date_2){
		try {
			Date date1 = sdf.parse(date_1);
			Date date2 = sdf.parse(date_2);
			// Equal dates compare as 0 and pass; only a first date later than the second fails.
			if(date1.compareTo(date2)>0)
			{
				errDateReport.setVisible(true);
				return false;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		errDateReport.setVisible(false);
		return true;
	}

	@Override
	public Map<String, Object> getReportParameter() {

		Map<String, Object> param = new HashMap<String, Object>();

		// With either date empty the map stays empty; ProductCode is left out when no product is
		// chosen.
		if (dtDateFrom.getValue() != null && dtDateTo.getValue() != null) {
			if (ComponentValidation.isSelected(cmbProductName)) {
				param.put("ProductCode", cmbProductName.getSelectedItem().getValue());
			}
			param.put("p_dateformat", FormatterUtil.getDateFormat());
			param.put("DateFrom", sdf.format(dtDateFrom.getValue()));
			param.put("DateTo", sdf.format(dtDateTo.getValue()));
		}
		return param;
	}
}
