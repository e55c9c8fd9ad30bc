/*
 * Gateway with one posting method: the data becomes the message payload, the transaction type goes
 * under TRX_TYPE and the MessageHeader under MESSAGE_HEADER, and the call returns a ReturnCode or
 * throws DraritorException.
 */
package draritor.avantrade.foundation.model.integration;

import draritor.DraritorException;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;

import org.springframework.integration.annotation.Header;
import org.springframework.integration.annotation.Payload;

public interface CustomerGateway {
	final public static String TRX_TYPE = "TRX_TYPE";
	
	ReturnCode postingData(@Header(TRX_TYPE)TransactionType trxType, @Payload Object data, @Header("MESSAGE_HEADER")MessageHeader messageHeader) throws DraritorException;
	
}
