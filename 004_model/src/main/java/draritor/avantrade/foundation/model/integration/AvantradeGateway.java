/*
 * Generic submission gateway: each call becomes a message with the data as payload and with the
 * transaction type and MessageHeader as headers. The result is a ReturnCode, or a
 * DraritorException is thrown.
 */
package draritor.avantrade.foundation.model.integration;

import draritor.DraritorException;
import draritor.avantrade.foundation.model.constant.ActivityType;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;

import org.springframework.integration.annotation.Header;
import org.springframework.integration.annotation.Payload;

public interface AvantradeGateway {

	final public static String TRX_TYPE = "TRX_TYPE";
	final public static String ACTIVITY_TYPE = "ACTIVITY_TYPE";
	
	public ReturnCode submitData(@Header(TRX_TYPE)TransactionType trxType, @Payload Object data, @Header("MESSAGE_HEADER")MessageHeader messageHeader) throws DraritorException;
	/**
	 * Adds an ACTIVITY_TYPE header to what submitData sends; note that the activity type comes
	 * before the payload in the parameter order.
	 */
	public ReturnCode submitData2(@Header(TRX_TYPE)TransactionType trxType, @Header(ACTIVITY_TYPE)ActivityType activityType, @Payload Object data, @Header("MESSAGE_HEADER")MessageHeader messageHeader) throws DraritorException;
	
}
