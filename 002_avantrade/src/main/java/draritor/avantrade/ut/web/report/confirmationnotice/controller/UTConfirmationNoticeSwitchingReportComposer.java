/*
 * Routes the view-button click to this class's own showReport override, which has an empty body.
 * All other setup is inherited from CommonReportComposer.
 */
package draritor.avantrade.ut.web.report.confirmationnotice.controller;

import draritor.avantrade.common.controller.CommonReportComposer;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;

public class UTConfirmationNoticeSwitchingReportComposer extends
		CommonReportComposer {

	private static final long serialVersionUID = -296754181553251544L;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
	}

	@Override
	public void showReport() {
	}

	@Override
	public void onClick$btnView(Event event) {
		showReport();

	}

}
