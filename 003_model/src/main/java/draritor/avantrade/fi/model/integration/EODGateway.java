/*
 * Declares runEOD, which passes the control value as the CONTROL_TYPE header, the MessageHeader as
 * MESSAGE_HEADER and the unannotated EOD object as payload, and returns a ReturnCode.
 */
package draritor.avantrade.fi.model.integration;

import draritor.avantrade.fi.model.domain.EOD;
import draritor.avantrade.foundation.model.constant.ControlType;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.integration.MessageHeader;

import org.springframework.integration.annotation.Header;

public interface EODGateway {

	String CTRL_TYPE = "CONTROL_TYPE";
	
	public ReturnCode runEOD(@Header(CTRL_TYPE) ControlType.Control control, EOD eod,
			@Header("MESSAGE_HEADER") MessageHeader messageHeader);	
}
