/*
 * Returns the ReturnCode stored under the ERROR_CODE header of a message, or null when that header
 * is absent.
 */
package draritor.avantrade.foundation.model.integration;

import draritor.avantrade.foundation.model.constant.ReturnCode;

import org.springframework.integration.Message;

public class HeaderUnwrapper {
	
	private final static String ERROR_CODE = "ERROR_CODE";
	
	public ReturnCode getErrorCode(Message<Object> message){
		return (ReturnCode)message.getHeaders().get(ERROR_CODE);
	}
	
}
