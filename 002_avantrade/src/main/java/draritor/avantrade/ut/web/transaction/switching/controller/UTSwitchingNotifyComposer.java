/*
 * Notification window shown after a switching submission. Close returns to a page named in the
 * argument map, and print produces the switching form report for the order number. The report name
 * and its parameters both depend on "orderNo" being present. appType is read from a system
 * parameter each time the parameters are built.
 */
package draritor.avantrade.ut.web.transaction.switching.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindow;
import draritor.avantrade.common.controller.CommonReportComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Window;

public class UTSwitchingNotifyComposer extends CommonReportComposer {

	private static final long serialVersionUID = 1L;

	private AbstractMainWindow parent;

	private Window winUTSwitchingNotify;
	
	private short appType;

	private static final Logger logger = LogManager.getLogger(UTSwitchingNotifyComposer.class);
	
	@Override
	public void doAfterCompose(Component comp) throws Exception
	{
		super.doAfterCompose(comp);
		
		// The enclosing main window must be an AbstractMainWindow. Close uses it to load the next
		// page.
		parent = (AbstractMainWindow) winUTSwitchingNotify.getParent();
	}
	
	public void onClick$btnClose(Event e) {
		Map<String, Object> args = new HashMap<String, Object>();
		
		// "composer" is forwarded only when it was passed in.
		if(arg.get("composer")!=null){
			args.put("composer", arg.get("composer"));
		}
		
		// The next page is loaded before this window detaches. A missing "zul" argument throws
		// here and the window stays open.
		parent.loadPage(arg.get("zul").toString(), args);
		winUTSwitchingNotify.detach();
	}
	
	public void onClick$btnPrint(Event e) {
		showReport();
	}
	
	public String getReportName() {
		// Without an order number, no report name is returned.
		if(arg.get("orderNo")!=null) {
			return ResourceHelper.getUtResource("report.ut_switching_form");
		}
		return null;
	}
	
	@Override
	public Map<String, Object> getReportParameter(){
		Map<String, Object> param = new HashMap<String,Object>();

		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		try {
			// The application type is parsed as a short. A non-numeric value or a failed lookup is
			// logged, and the map is returned with no entries.
			appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());

			// All three report parameters are added together, and only when an order number
			// exists.
			if(arg.get("orderNo")!=null){
				param.put("p_order_no", arg.get("orderNo"));
				param.put("p_dateformat", FormatterUtil.getDateFormat());
				param.put("appType", appType);
			}
		} catch (NumberFormatException e) {
			logger.error(e.getMessage(), e);
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}
	
		return param;
	}
	
}
