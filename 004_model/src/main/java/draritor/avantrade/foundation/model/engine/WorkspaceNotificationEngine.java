/*
 * Wraps a notification setup group in a new message header and submits it as a CREATE through the
 * workspace notification gateway bean, returning the gateway's result.
 */
package draritor.avantrade.foundation.model.engine;

import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.ControlType;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.integration.MessageHeader;
import draritor.avantrade.foundation.model.integration.WorkspaceNotificationGateway;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.notification.domain.NotificationSetupGroup;

import java.util.UUID;

public class WorkspaceNotificationEngine {

	
	/**
	 * Each call gets fresh random transaction and audit ids. The submitter id, the name and the
	 * session id come from the authenticated principal, so an authenticated user is required. The
	 * previous object stays null because a create has no prior state.
	 */
	public int submitNotification(NotificationSetupGroup notificationSetupGroup) {
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(UUID.randomUUID());
		userHeader.setAuditid(UUID.randomUUID());
		
		userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setModuleId(Module.NOTIFICATION.getCode());
		userHeader.setPreviousObject(null);
		userHeader.setCurrentObject(notificationSetupGroup);
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		
		// The gateway is looked up from ContextHelper's application context on every call.
		WorkspaceNotificationGateway workspaceNotificationGateway = (WorkspaceNotificationGateway) ContextHelper.getApplicationContext().getBean("workspaceNotificationGateway");
		return workspaceNotificationGateway.submitNotification(ControlType.Control.CREATE , notificationSetupGroup , userHeader);
	}
}
