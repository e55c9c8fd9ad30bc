/*
 * Drives the redemption notification window. On compose it captures the hosting main window and
 * reads the application type system parameter. Close reloads the page named by arg "zul" into that
 * host, passing "composer" along when present, then detaches this window. Print calls showReport.
 * The report name and its parameters exist only when arg carries an orderNo; otherwise the name is
 * null and the parameter map is empty.
 */
package draritor.avantrade.ut.web.transaction.redemption.controller;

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

public class UTRedemptionNotificationComposer extends CommonReportComposer {
	
	private static final long serialVersionUID = 4173583902304423761L;

	private AbstractMainWindow parent;
	
	private Window winRedemptionNotification;
	private short appType;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		// The window must sit directly inside an AbstractMainWindow, otherwise this cast fails.
		parent = (AbstractMainWindow) winRedemptionNotification.getParent();
		
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		// The parameter value is parsed as a short; non-numeric text throws NumberFormatException
		// during compose.
		appType  = Short.valueOf(referenceLookupEngine .getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());

	}
	
	public void onClick$btnClose(Event event){
		Map<String, Object> args = new HashMap<String, Object>();
		if(arg.get("composer") != null){
			args.put("composer", arg.get("composer"));
		}
		// arg must contain "zul"; without it toString throws before the window detaches.
		parent.loadPage(arg.get("zul").toString(),args);
		winRedemptionNotification.detach();
	}
	
	public void onClick$btnPrint(Event event){
		showReport();
	}
	
	public String getReportName() {
		if(arg.get("orderNo") != null) { 
			return ResourceHelper.getUtResource("report.ut_redemption_form");
		}
		return null;
	}
	
	@Override
	public Map<String, Object> getReportParameter() {
		Map<String, Object> param = new HashMap<String, Object>();
		if(arg.get("orderNo") != null) { 
			param.put("p_order_no", arg.get("orderNo"));
            param.put("p_dateformat", FormatterUtil.getDateFormat());
            param.put("appType", appType);
		}
		return param;
	}

}
