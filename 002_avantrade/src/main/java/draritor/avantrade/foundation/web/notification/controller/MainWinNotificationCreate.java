/*
 * Tells the shared main-window create base which page and confirm composer the notification create
 * window uses, both resolved as keys in the foundation resources through ResourceHelper.
 */
package draritor.avantrade.foundation.web.notification.controller;

import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.util.ResourceHelper;

/**
 *
 * <P> Notification </P>
 *
 *
 */
public class MainWinNotificationCreate extends AbstractMainWindowCreate {

	private static final long serialVersionUID = -8298835264102165700L;

	@Override
	protected String initiateConfirmComposer() {
		// The key used is the task-create confirm composer's, not one specific to notifications.
		return ResourceHelper.getFoundationResource("class.TaskCreateConfirmComposer");
	}

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFoundationResource("zul.notificationCreate");
	}
}
