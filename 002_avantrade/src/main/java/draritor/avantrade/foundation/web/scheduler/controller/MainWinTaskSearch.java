/*
 * Search main window for scheduler tasks; it names the task search page and the composers that
 * confirm a task edit and a task delete.
 */
package draritor.avantrade.foundation.web.scheduler.controller;

import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinTaskSearch extends AbstractMainWindowSearch {

	private static final long serialVersionUID = 2482057377559578914L;

	@Override
	protected String initiateConfirmEditComposer() {
		return ResourceHelper.getFoundationResource("class.TaskEditConfirmComposer");
	}

	@Override
	protected String initiateConfirmDeleteComposer() {
		return ResourceHelper.getFoundationResource("class.TaskDeleteConfirmComposer");
	}

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFoundationResource("zul.schedulerSearchTask");
	}

}
