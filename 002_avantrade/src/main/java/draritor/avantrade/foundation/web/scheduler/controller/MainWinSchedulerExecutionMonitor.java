/*
 * Scheduler execution monitor built on the search base class; it reuses the task edit confirm
 * composer and returns null for the delete confirm composer.
 */
package draritor.avantrade.foundation.web.scheduler.controller;

import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinSchedulerExecutionMonitor extends AbstractMainWindowSearch {

	private static final long serialVersionUID = -5474395753234477356L;

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFoundationResource("zul.schedulerExecutionMonitor");
	}

	@Override
	protected String initiateConfirmDeleteComposer() {
		// Null is returned here in place of a resource key for a delete confirm composer.
		return null;
	}

	@Override
	protected String initiateConfirmEditComposer() {
		return ResourceHelper.getFoundationResource("class.TaskEditConfirmComposer");
	}

}
