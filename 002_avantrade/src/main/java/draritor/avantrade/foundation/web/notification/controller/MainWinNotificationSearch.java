/*
 * Points the shared main-window search base at the zul.notificationSearch page from the foundation
 * resources, with null for both the delete and the edit confirm composer.
 */
package draritor.avantrade.foundation.web.notification.controller;

import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinNotificationSearch extends AbstractMainWindowSearch {
	private static final long serialVersionUID = 2444745895857889482L;

	@Override
	protected String initiateConfirmDeleteComposer() {
		return null;
	}

	@Override
	protected String initiateConfirmEditComposer() {
		return null;
	}

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFoundationResource("zul.notificationSearch");
	}
}
