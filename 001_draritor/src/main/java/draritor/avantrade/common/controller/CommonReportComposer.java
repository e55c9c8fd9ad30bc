/*
 * Opens the report viewer for a subclass's report. The View handler calls showReport, which reads
 * the name and parameters from two overridable getters. It packs them under "reportName" and
 * "reportParam" and creates the viewer page with no parent as a modal window. A null name or an
 * empty viewer path stops it quietly, with no window shown.
 */
package draritor.avantrade.common.controller;

import draritor.avantrade.common.util.ResourceHelper;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Window;

/**
 * Base for report screens: the subclass names the report and its parameters, and the View button
 * opens them in the report viewer page (foundation key "zul.reportViewer"), whose composer passes
 * "reportName" and "reportParam" on to the report engine.
 */
public abstract class CommonReportComposer extends CommonComposer {

	private static final long serialVersionUID = 1L;
	private static final Logger log = LogManager.getLogger(CommonReportComposer.class);

	/**
	 * The report to run; null means there is nothing to show.
	 */
	public String getReportName() {
		return null;
	}

	/**
	 * The report parameters; none by default.
	 */
	public Map<String, Object> getReportParameter() {
		return null;
	}

	public void onClick$btnView(Event e) {
		showReport();
	}

	/**
	 * Opens the report viewer as a modal window. Does nothing while getReportName() is null.
	 */
	public void showReport() {
		String reportName = getReportName();
		if (reportName == null) {
			return;
		}
		// A fresh map on each call, so entries from an earlier report never carry over. A null
		// parameter map is passed on as null under "reportParam".
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("reportName", reportName);
		args.put("reportParam", getReportParameter());
		log.info("show report : " + reportName);
		String viewer = ResourceHelper.getFoundationResource("zul.reportViewer");
		if (viewer.isEmpty()) {
			// ResourceHelper has already logged the missing key.
			return;
		}
		Window win = (Window) Executions.createComponents(viewer, null, args);
		try {
			win.doModal();
		} catch (Exception ex) {
			// Only failures of doModal are caught and logged. Errors from createComponents or the
			// cast reach the caller.
			log.error(ex.getMessage(), ex);
		}
	}
}
