/*
 * Supplies the sales-certification report name from the foundation resources and a parameter map
 * of p_sales_code and p_sales_name, each added only when its text box is non-empty, so a blank
 * field leaves its key out.
 */
package draritor.avantrade.foundation.web.report.salescertification;

import draritor.avantrade.common.controller.CommonReportComposer;
import draritor.avantrade.common.util.ResourceHelper;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.zul.Textbox;

public class SalesCertificationReportComposer extends CommonReportComposer {

	private Textbox txtSalesCode;
	private Textbox txtSalesName;

	public String getReportName() {
		return ResourceHelper.getFoundationResource("report.sales_certification");
	}

	@Override
	public Map<String, Object> getReportParameter() {
		Map<String, Object> param = new HashMap<String, Object>();
		// An empty box omits the key entirely rather than passing an empty string.
		if (!txtSalesCode.getValue().isEmpty()) {
			param.put("p_sales_code", txtSalesCode.getValue());
		}
		if (!txtSalesName.getValue().isEmpty()) {
			param.put("p_sales_name", txtSalesName.getValue());
		}
		return param;
	}

}
