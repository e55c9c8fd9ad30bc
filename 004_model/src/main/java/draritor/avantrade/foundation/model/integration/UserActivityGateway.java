package draritor.avantrade.foundation.model.integration;

import draritor.avantrade.foundation.model.constant.ControlType;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.domain.UserActivity;

import org.springframework.integration.annotation.Header;
import org.springframework.integration.annotation.Payload;

/**
 * Sends a UserActivity as the payload. The control type travels under CONTROL_TYPE and the audit
 * context under MESSAGE_HEADER, the keys AuditTransformer reads.
 */
public interface UserActivityGateway {
	public static final String CTRL_TYPE = "CONTROL_TYPE";
	/**
	 * Submit activity.
	 *
	 * @param controlType the control type
	 * @param userActivity the user activity
	 * @param auditContext the audit context
	 * @return the return code
	 */
	public ReturnCode submitActivity(@Header(CTRL_TYPE) ControlType.Control controlType, @Payload UserActivity userActivity, 
	        		@Header("MESSAGE_HEADER") MessageHeader auditContext);	
}
