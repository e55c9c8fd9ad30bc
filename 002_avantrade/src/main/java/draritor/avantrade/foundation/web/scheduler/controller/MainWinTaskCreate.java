/*
 * Main window for creating scheduler tasks; it gives the resource keys of the task create page and
 * of its confirm composer.
 */
package draritor.avantrade.foundation.web.scheduler.controller;

import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinTaskCreate extends AbstractMainWindowCreate {

	private static final long serialVersionUID = -8298835264102165700L;

	@Override
	protected String initiateConfirmComposer() {
		return ResourceHelper.getFoundationResource("class.TaskCreateConfirmComposer");
	}

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFoundationResource("zul.schedulerCreateTask");
	}

}
