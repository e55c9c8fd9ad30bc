/*
 * Backs the transaction notification history report form. The transaction date box starts at
 * today's date without time, and getReportName always returns the same resource name.
 * getReportParameter builds the parameter map from the date and the customer CIF and name boxes.
 */
package draritor.avantrade.ut.web.report.notification.controller;

import draritor.avantrade.common.controller.CommonReportComposer;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zul.api.Textbox;

public class UTTrxNotificationHistoryReportComposer extends
		CommonReportComposer {

	private static final long serialVersionUID = 2833012057588377701L;

	private Textbox txtCustomerCif;
	private Textbox txtCustomerName;
	private DateboxRefined dtTransactionDate;
	private SimpleDateFormat sdf = new SimpleDateFormat(
			ResourceHelper.getUtResource("report.date.param.format"));

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		dtTransactionDate.setFormat(FormatterUtil.getDateFormat());
		dtTransactionDate.setValue(DateUtil.getDateOnly(new Date()));
	}

	public String getReportName() {
		return ResourceHelper.getUtResource("report.ut_trx_notification_history");
	}

	@Override
	public Map<String, Object> getReportParameter() {
		Map<String, Object> param = new HashMap<String, Object>();
		// Here p_dateformat carries the same resource pattern that sdf uses to write p_trx_date,
		// not FormatterUtil's display format.
		param.put("p_dateformat",
				ResourceHelper.getUtResource("report.date.param.format"));
		if (dtTransactionDate.getValue() != null) {
			param.put("p_trx_date", sdf.format(dtTransactionDate.getValue()));
		}
		// Each filter is added only when its box value is non-null. The CIF is passed as entered,
		// while the name is passed through StringUtil.wrappedByWildCard.
		if (txtCustomerCif.getValue() != null) {
			param.put("p_cif_bank", txtCustomerCif.getValue());
		}
		if (txtCustomerName.getValue() != null) {
			param.put("p_cust_name",
					StringUtil.wrappedByWildCard(txtCustomerName.getValue()));
		}

		return param;
	}
}
