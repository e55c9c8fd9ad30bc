/*
 * Composer for the RSP notification window, which can print a report and close back to a
 * caller-chosen page. The report name and parameters come only from the "orderNo" argument, and
 * closing reloads the page named by the "zul" argument through the parent main window.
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

public class UTRSPNotificationComposer extends CommonReportComposer {
	
	private static final long serialVersionUID = 2116596003311890960L;
	
	/**
	 * Taken from the window's parent in doAfterCompose, so the window must be placed directly
	 * inside an AbstractMainWindow.
	 */
	private AbstractMainWindow parent;
	private Window winRSPNotification;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindow) winRSPNotification.getParent();
	}
	
	public void onClick$btnClose(Event e) {
		// Forwards the caller's "composer" argument only when it was supplied. The target page is
		// read from the "zul" argument, which must be present or toString() fails.
		Map<String,Object> args = new HashMap<String, Object>();
		if (arg.get("composer") != null) {
			args.put("composer", arg.get("composer"));
		}
		parent.loadPage(arg.get("zul").toString(), args);
		// Detached after loadPage so the notification window is removed once the next page has
		// been requested.
		winRSPNotification.detach();
	}
	
	public void onClick$btnPrint(Event e) {
		showReport();
	}
	
	public String getReportName() {
		// With no "orderNo" argument there is no report name (null).
		if (arg.get("orderNo") != null) {
			return ResourceHelper.getUtResource("report.ut_rsp_form");
		} else {
			return null;
		}
	}

	@Override
	public Map<String, Object> getReportParameter() {
		Map<String, Object> param = new HashMap<String, Object>();
		// Without an order number the map stays empty. Otherwise it carries the order number and
		// the application's date pattern for the report.
		if (arg.get("orderNo") != null) {
			param.put("p_order_no", arg.get("orderNo"));
			param.put("p_dateformat", FormatterUtil.getDateFormat());
		}
		return param;
	}

}
