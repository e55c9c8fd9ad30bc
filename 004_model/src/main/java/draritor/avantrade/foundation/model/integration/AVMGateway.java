/*
 * Declares a messaging gateway for approval work. Each method call becomes a message: the @Payload
 * argument is the payload, and each @Header argument is stored under its key. The string constants
 * supply those keys, apart from the MessageHeader object, which travels under the literal key
 * MESSAGE_HEADER. The four action methods return a ReturnCode and may throw DraritorException,
 * while the two lookups send a transaction id as the payload.
 */
package draritor.avantrade.foundation.model.integration;

import draritor.DraritorException;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avm.constants.AVMActionType;
import draritor.avm.domain.AVMTransaction;

import java.util.List;
import java.util.UUID;

import org.springframework.integration.annotation.Header;
import org.springframework.integration.annotation.Payload;

public interface AVMGateway {

	/**
	 * Header key names; of these, only TRX_TYPE and ACTION_TYPE are referenced by the annotations
	 * in this interface.
	 */
	final public static String TRX_TYPE = "TRX_TYPE";
	final public static String SUBMITTER_ID = "SUBMITTER_ID";
	final public static String TRX_ID = "TRX_ID";
	final public static String ACTION_TYPE = "ACTION_TYPE";
	final public static String ACTIVITY_TYPE = "ACTIVITY_TYPE";
	final public static String APPROVER_ID = "APPROVER_ID";
	final public static String CODE_CHANGE_FLAG = "CODE_CHANGE_FLAG";
	
	/**
	 * Approve, reject, cancel and resubmit take the same arguments and set the same headers, so
	 * nothing in the headers alone tells these four calls apart.
	 */
	ReturnCode approveTransaction(@Header(TRX_TYPE)TransactionType trxType, @Header(ACTION_TYPE)AVMActionType actionType, @Header("MESSAGE_HEADER")MessageHeader messageHeader, @Payload Object data) throws DraritorException;
	
	ReturnCode rejectTransaction(@Header(TRX_TYPE)TransactionType trxType, @Header(ACTION_TYPE)AVMActionType actionType, @Header("MESSAGE_HEADER")MessageHeader messageHeader, @Payload Object data) throws DraritorException;
	
	ReturnCode cancelTransaction(@Header(TRX_TYPE)TransactionType trxType, @Header(ACTION_TYPE)AVMActionType actionType, @Header("MESSAGE_HEADER")MessageHeader messageHeader, @Payload Object data) throws DraritorException;
	
	ReturnCode resubmitTransaction(@Header(TRX_TYPE)TransactionType trxType, @Header(ACTION_TYPE)AVMActionType actionType, @Header("MESSAGE_HEADER")MessageHeader messageHeader, @Payload Object data) throws DraritorException;

	/**
	 * Unlike the action methods, the transaction type is sent here as a plain int under TRX_TYPE,
	 * and the element type of the returned list is left open.
	 */
	List<?> retrievePendingApprovedTask(@Payload UUID trxId, @Header(TRX_TYPE)int trxType, @Header(ACTION_TYPE)AVMActionType actionType);
	
	/**
	 * Sends only the id and the action type; no TRX_TYPE header is set for this lookup.
	 */
	AVMTransaction retrieveDetailedPendingApprovedTask(@Payload UUID trxId, @Header(ACTION_TYPE)AVMActionType actionType);

}
