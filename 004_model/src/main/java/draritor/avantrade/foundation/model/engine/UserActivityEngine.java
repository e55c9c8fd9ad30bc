/*
 * Sends a user activity record to the userActivityGateway bean, wrapped in a message header with
 * no transaction id, a fresh random audit id, the given session id and the USER_ACTIVITY module
 * code.
 */
package draritor.avantrade.foundation.model.engine;

import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.ControlType;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.domain.UserActivity;
import draritor.avantrade.foundation.model.integration.MessageHeader;
import draritor.avantrade.foundation.model.integration.UserActivityGateway;

import java.util.UUID;

public class UserActivityEngine{
	public UserActivityEngine() {}
	/**
	 * The activity is both the header's current object and a separate gateway argument; there is
	 * no previous object and nothing is returned.
	 */
	public void submitActivity(ControlType.Control controlType, UserActivity activity, UUID sessionId){
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(null);
		userHeader.setAuditid(UUID.randomUUID());
		userHeader.setSessionId(sessionId);
		userHeader.setModuleId(Module.USER_ACTIVITY.getCode());
		userHeader.setPreviousObject(null);
		userHeader.setCurrentObject(activity);
		
		UserActivityGateway userActivityGateway = (UserActivityGateway) ContextHelper.getApplicationContext()
				.getBean("userActivityGateway");
		
		userActivityGateway.submitActivity(controlType, activity, userHeader);
	}
	
	/**
	 * Always returns USER_ACTIVITY, whatever was submitted.
	 */
	public ReturnCode returnMessage(){
		return ReturnCode.USER_ACTIVITY;
	}
}
