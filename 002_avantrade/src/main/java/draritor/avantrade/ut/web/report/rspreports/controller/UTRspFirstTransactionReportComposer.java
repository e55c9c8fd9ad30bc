/*
 * Drives the RSP first transaction report screen. Both dates default to today, and the view button
 * runs doValidate before handing the click to the base composer. Dates become parameters only when
 * both are set. The CIF filter is added on its own whenever it is non-null, even if the dates are
 * missing.
 */
package draritor.avantrade.ut.web.report.rspreports.controller;

import draritor.avantrade.common.controller.CommonReportComposer;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.Textbox;

public class UTRspFirstTransactionReportComposer extends CommonReportComposer {
	private static final long serialVersionUID = -941971168584312684L;

	private SimpleDateFormat sdf = new SimpleDateFormat(ResourceHelper.getUtResource("report.date.param.format"));

	private Textbox txtCif;
	private DateboxRefined dtStartDate;
	private DateboxRefined dtEndDate;
	private Label errEndDateInvalid;

	public boolean doValidate() {
		boolean flag = true;

		// Hidden first, so an error from a previous click does not stay on screen.
		errEndDateInvalid.setVisible(false);

		// If either date is missing, no comparison is made and the method returns true;
		// getReportName then yields null for that case.
		if (dtStartDate.getValue() != null && dtEndDate.getValue() != null) {
			if (DateUtil.isAfter(dtEndDate.getValue(), dtStartDate.getValue())) {
				flag = false;
				errEndDateInvalid.setVisible(true);
			}
		}

		return flag;
	}

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		dtStartDate.setFormat(FormatterUtil.getDateFormat());
		dtStartDate.setValue(DateUtil.getDateOnly(new Date()));
		dtEndDate.setFormat(FormatterUtil.getDateFormat());
		dtEndDate.setValue(DateUtil.getDateOnly(new Date()));
	}

	public String getReportName() {
		if (dtStartDate.getValue() != null && dtEndDate.getValue() != null) {
			return ResourceHelper.getUtResource("report.ut_rsp_first_transaction");
		}

		return null;
	}

	@Override
	public Map<String, Object> getReportParameter() {
		Map<String, Object> param = new HashMap<>();

		if (dtStartDate.getValue() != null && dtEndDate.getValue() != null) {
			param.put("p_start_date", sdf.format(dtStartDate.getValue()));
			param.put("p_end_date", sdf.format(dtEndDate.getValue()));
		}
		// Checked separately from the dates, so a map with only p_cif is possible.
		if (txtCif.getValue() != null) {
			param.put("p_cif", txtCif.getValue());
		}

		return param;
	}

	@Override
	public void onClick$btnView(Event e) {
		// When doValidate returns false the base click handling is skipped, so no report is
		// requested and only the error label changes.
		if (doValidate()) {
			super.onClick$btnView(e);
		}
	}
}
