/*
 * Shows the result page after an RSP edit. Close loads the page named in the "zul" argument into
 * the parent main window, passing "composer" along when present, and then detaches this window.
 * Print calls showReport, and both the report name and its parameters depend on an "orderNo"
 * argument.
 */
package draritor.avantrade.ut.web.transaction.rsp.controller;

import draritor.avantrade.common.controller.AbstractMainWindow;
import draritor.avantrade.common.controller.CommonReportComposer;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Window;

@SuppressWarnings("rawtypes")
public class UTRSPEditNotificationComposer extends CommonReportComposer{

	private static final long serialVersionUID = -9022114433971184744L;
	
	private AbstractMainWindow parent;
	private Window winRSPEditNotification;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindow) winRSPEditNotification.getParent();
	}
	
	public void onClick$btnClose(Event e) {
		Map<String, Object> args = new HashMap<String, Object>();
		if(arg.get("composer") != null)
			args.put("composer", arg.get("composer"));
		
		parent.loadPage(arg.get("zul").toString(),args);
		// The window is detached only after the next page has been loaded into the parent.
		winRSPEditNotification.detach();
	}
	
	public void onClick$btnPrint(Event e) {
		showReport();
	}
	
	public String getReportName() {
		// With no order number, the report name is null.
		if(arg.get("orderNo")!=null){
			return ResourceHelper.getUtResource("report.ut_rsp_edit_form");
		}
		return null;
	}

	@Override
	public Map<String, Object> getReportParameter() {
		Map<String, Object> param = new HashMap<String, Object>();
		// With no order number, an empty parameter map is returned.
		if(arg.get("orderNo")!=null){
			param.put("p_order_no", arg.get("orderNo"));
			param.put("p_dateformat", FormatterUtil.getDateFormat());
		}
		return param;
	}
}
