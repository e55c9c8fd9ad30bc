/*
 * Redeclares submitData from the parent gateway with the same header keys, while submitData2 is
 * inherited unchanged.
 */
package draritor.avantrade.foundation.model.integration;

import draritor.DraritorException;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;

import org.springframework.integration.annotation.Header;
import org.springframework.integration.annotation.Payload;

public interface ApprovalModelGateway extends AvantradeGateway {
	/**
	 * Holds the same value as the parent's TRX_TYPE, so both interfaces put the transaction type
	 * under one header key.
	 */
	final public static String TRX_TYPE = "TRX_TYPE";
	
	@Override
	public ReturnCode submitData(@Header(ApprovalModelGateway.TRX_TYPE)TransactionType trxType, @Payload Object data, @Header("MESSAGE_HEADER") MessageHeader messageHeader) throws DraritorException;

}
