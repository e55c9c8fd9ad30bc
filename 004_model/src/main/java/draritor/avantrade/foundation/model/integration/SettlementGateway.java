package draritor.avantrade.foundation.model.integration;

import draritor.DraritorException;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;

import org.springframework.integration.annotation.Header;
import org.springframework.integration.annotation.Payload;

/**
 * Each postingData call becomes a message. The transaction type goes under the TRX_TYPE header,
 * the payload becomes the body, and the audit context goes under MESSAGE_HEADER.
 */
public interface SettlementGateway {
	public static final String TRX_TYPE = "TRX_TYPE";
	/**
	 * Posting data.
	 *
	 * @param trxType      the trx type
	 * @param payload      the payload
	 * @param auditContext the audit context
	 * @return the return code
	 * @throws DraritorException
	 */
	public ReturnCode postingData(@Header(TRX_TYPE) TransactionType trxType,
								  @Payload Object payload,
								  @Header("MESSAGE_HEADER") MessageHeader auditContext) throws DraritorException;
}
