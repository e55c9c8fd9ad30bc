/*
 * Drives the RSP history report screen with no validation. The report name is fixed, and the
 * parameters are the display date pattern, the CIF and customer name boxes, and the logged-in
 * user's context id.
 */
package draritor.avantrade.ut.web.report.rspreports.controller;

import draritor.avantrade.common.controller.CommonReportComposer;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Textbox;

public class UTRspHistoryReportComposer extends CommonReportComposer {
	private static final long serialVersionUID = 3999836634552845892L;
	
	private Textbox txtCIF;
	private Textbox txtCustName;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
	}

	public String getReportName() {
		return ResourceHelper.getUtResource("report.ut_rsp_history");
	}

	@Override
	public Map<String, Object> getReportParameter() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("p_dateformat", FormatterUtil.getDateFormat());
		// Both text values are put unconditionally, so the keys exist even when the boxes hold
		// null.
		param.put("p_cif", txtCIF.getValue());
		param.put("p_cust_name", txtCustName.getValue());
		param.put("p_branch_id", SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		return param;
	}
}
