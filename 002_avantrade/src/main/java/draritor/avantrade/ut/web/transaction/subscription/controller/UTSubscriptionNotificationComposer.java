/*
 * Shows a notification window after a subscription. From it the user can print the subscription
 * form report for an order or go back to the calling page. doAfterCompose records the enclosing
 * main window and the application type. The report hooks from CommonReportComposer then build the
 * report name and parameters from the "orderNo" argument.
 */
package draritor.avantrade.ut.web.transaction.subscription.controller;

import draritor.avantrade.common.controller.AbstractMainWindow;
import draritor.avantrade.common.controller.CommonReportComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Window;

/**
 * <p> UTSubscriptionNotificationComposer
 */
public class UTSubscriptionNotificationComposer extends CommonReportComposer {
	
	/*identifier*/
	private static final long serialVersionUID = 4173583902304423761L;
	
	/* Parameter */
	private AbstractMainWindow parent;
	
	/*components*/
	private Window winSubscriptionNotification;
	
	/* DOMAIN */
	private short appType;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		// The window must sit inside an AbstractMainWindow, because the close handler loads the
		// next page through it. Any other parent makes this cast fail.
		parent = (AbstractMainWindow) winSubscriptionNotification.getParent();
		
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		// The system parameter value must parse as a short, or composition fails with
		// NumberFormatException.
		this.appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());
	}

	// event
	/**
	 * on click button close
	 */
	public void onClick$btnClose(Event e) {
		Map<String, Object> args = new HashMap<String, Object>();
		
		// Only the "composer" argument is carried back. "zul" must be present, or toString throws
		// NullPointerException.
		if(arg.get("composer") != null) {
			args.put("composer", arg.get("composer"));
		}
		
		parent.loadPage(arg.get("zul").toString(), args);
		winSubscriptionNotification.detach();
	}

	public void onClick$btnPrint(Event e) {
		showReport();
	}

	// method
	public String getReportName() {
		// Without an order number no report name is given, and getReportParameter returns an empty
		// map.
		if (arg.get("orderNo") != null) {
			return ResourceHelper.getUtResource("report.ut_subscription_form");
		}
		return null;
	}

	@Override
	public Map<String, Object> getReportParameter() {
		Map<String, Object> param = new HashMap<String, Object>();

		if (arg.get("orderNo") != null) {
			param.put("p_order_no", arg.get("orderNo"));
			param.put("p_dateformat", FormatterUtil.getDateFormat());
			param.put("appType", appType);
		}
		return param;
	}

}
