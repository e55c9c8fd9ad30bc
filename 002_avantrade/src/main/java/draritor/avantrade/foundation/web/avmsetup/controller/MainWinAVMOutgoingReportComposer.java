/*
 * When this window is created it builds the outgoing AVM report page, read from the
 * "zul.AVMOutgoingReport" resource, and names no confirm composer.
 */
package draritor.avantrade.foundation.web.avmsetup.controller;

import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.util.ResourceHelper;

import java.util.Map;

import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.CreateEvent;
import org.zkoss.zk.ui.event.Event;

public class MainWinAVMOutgoingReportComposer  extends AbstractMainWindowCreate {

	private static final long serialVersionUID = 8276352459618508076L;

	@SuppressWarnings("unchecked")
	public void onCreate(Event e) {
		if(e instanceof CreateEvent) {
			
			CreateEvent ce = (CreateEvent) e;

			Map<String, Object> args = ce.getArg();
			Executions.createComponents(getCreateZul(), this, args);
		}
				
	
	}

	@Override
	protected String initiateConfirmComposer() {
		return null;
	}

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFoundationResource("zul.AVMOutgoingReport");
	}

}
