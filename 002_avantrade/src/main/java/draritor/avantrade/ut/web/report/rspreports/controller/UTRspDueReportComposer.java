/*
 * Drives the RSP due report screen. Both dates default to today, and a report name and parameters
 * are produced only when the start and end dates are both set. The CIF box is optional, and the
 * branch comes from the logged-in user's context.
 */
package draritor.avantrade.ut.web.report.rspreports.controller;

import draritor.avantrade.common.controller.CommonReportComposer;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Textbox;

public class UTRspDueReportComposer extends CommonReportComposer {
	private static final long serialVersionUID = -5724313757939402372L;

	private SimpleDateFormat sdf = new SimpleDateFormat(
			ResourceHelper.getUtResource("report.date.param.format"));

	private Textbox txtCif;
	private DateboxRefined dtStartDate;
	private DateboxRefined dtEndDate;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		// Runs before either date box is touched below.
		super.doAfterCompose(comp);

		dtStartDate.setFormat(FormatterUtil.getDateFormat());
		dtStartDate.setValue(DateUtil.getDateOnly(new Date()));

		dtEndDate.setFormat(FormatterUtil.getDateFormat());
		dtEndDate.setValue(DateUtil.getDateOnly(new Date()));
	}

	public String getReportName() {
		if (dtStartDate.getValue() != null && dtEndDate.getValue() != null) {
			return ResourceHelper.getUtResource("report.ut_rsp_due");
		}

		return null;
	}

	@Override
	public Map<String, Object> getReportParameter() {
		Map<String, Object> param = new HashMap<>();
		// When either date is missing the map is returned empty, which matches the null report
		// name.
		if (dtStartDate.getValue() != null && dtEndDate.getValue() != null) {
			param.put("p_dateformat", FormatterUtil.getDateFormat());
			param.put("p_start_date", sdf.format(dtStartDate.getValue()));
			param.put("p_end_date", sdf.format(dtEndDate.getValue()));
			// Put even when the value is null, so p_cif is always a key in a non-empty map.
			param.put("p_cif", txtCif.getValue());
			param.put("p_branch_id", SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		}
		return param;
	}
}
