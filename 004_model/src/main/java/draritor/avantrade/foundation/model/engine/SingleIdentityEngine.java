/*
 * Sends single-identity file uploads to an approval gateway and stores them through a DAO. A
 * record is stored at once when no workflow applies, or later when an approver completes the
 * pending transaction. uploadSingleIdentity builds a message header from the authenticated
 * principal, stamps audit fields and submits the record. authorizeSid and rejectSid rebuild the
 * pending record from its serialized AVM data and ask the AVM gateway to approve or cancel it;
 * approval reuses insertSid for storage. Gateways and the DAO are looked up by bean name on each
 * call, and unexpected exceptions are logged and wrapped with the ERROR_MANAGER code.
 */
package draritor.avantrade.foundation.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.dao.SingleIdentityDAO;
import draritor.avantrade.foundation.model.domain.SingleIdentityFile;
import draritor.avantrade.foundation.model.integration.AVMGateway;
import draritor.avantrade.foundation.model.integration.AvantradeGateway;
import draritor.avantrade.foundation.model.integration.MessageHeader;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avm.constants.AVMActionType;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SingleIdentityEngine extends CommonEngine{
	private static final Logger log = LogManager.getLogger(SingleIdentityEngine.class);

	/**
	 * Only order is stamped, submitted and stored; newOrder only becomes the header's current
	 * object, and the previous object is always null. The submitter's username is also recorded as
	 * approver name.
	 */
	public ReturnCode uploadSingleIdentity(final TransactionType trxType, final SingleIdentityFile order, final SingleIdentityFile newOrder) throws DraritorException {
		ReturnCode returnCode = null;
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(UUID.randomUUID());
		userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		userHeader.setModuleId(Module.SID_UPLOAD.getCode());
		userHeader.setPreviousObject(null);
		userHeader.setCurrentObject(newOrder);
		
		// The audit fields are set before submitData so that the submitted payload already carries
		// them, whether it waits for approval or is stored directly.
		setCreatedBy(order);
		setCreatedDate(order);
		setLastUpdatedBy(order);
		setLastUpdatedDate(order);
		setLastApprovedBy(order);
		setLastApprovedDate(order);
		
		try {
			AvantradeGateway gateWay = (AvantradeGateway) ContextHelper.getApplicationContext().getBean("avantradeGateway");
			returnCode = gateWay.submitData(trxType, order, userHeader);
			// Without an approval workflow the data is stored directly
			if(returnCode.equals(ReturnCode.AVM_NO_WORKFLOW)) {
				// The version date is stamped only on the direct-store path, right before
				// insertion.
				setLastVersionDate(order);
				returnCode = insertSid(order);
			}
			return returnCode;
		} catch(DraritorException ex) {
			// A DraritorException is rethrown as is so that its own code is kept instead of being
			// replaced by ERROR_MANAGER.
			throw ex;
		} catch(Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * The DAO's int result decides the code: 1 gives DATA_SUCCESSFULLY_INSERT, while 0 or a
	 * negative value gives DATA_FAILED_INSERT rather than an exception. Both messages are mapped
	 * with "SingleIdentity" and the order's filename.
	 */
	public ReturnCode insertSid(final SingleIdentityFile order)throws DraritorException{
		ReturnCode returnCode = null;
		try {
			SingleIdentityDAO singleIdentityDAO = (SingleIdentityDAO) ContextHelper.getApplicationContext().getBean("singleIdentityDAO");
			int result = singleIdentityDAO.insertSid(order);
			
			if(result > 0) {
				returnCode = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_INSERT, "SingleIdentity", order.getFilename());
			} else {
				returnCode = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_INSERT, "SingleIdentity", order.getFilename());
			}
			return returnCode;
		} catch(DraritorException ex) {
			throw ex;
		} catch(Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Only builds a success message from the filename, so order must be non-null; nothing is
	 * locked or stored here.
	 */
	public ReturnCode lockPendingInsertSid(final SingleIdentityFile order) throws DraritorException {
		ReturnCode returnCode = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_LOCK_INSERT, "SingleIdentity", order.getFilename());
		return returnCode;
	}
	
	/**
	 * Like the lock method, only builds a success message from the filename and changes nothing.
	 */
	public ReturnCode unlockPendingInsertSid(final SingleIdentityFile order) throws DraritorException {
		ReturnCode returnCode =  ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_UNLOCK, "SingleIdentity", order.getFilename());
		return returnCode;
	}
	
	public ReturnCode authorizeSid(final AVMApplicationData avmData) throws DraritorException {
		ReturnCode returnCode = null;
		MessageHeader userHeader = new MessageHeader();
		// The AVM transaction id is reused instead of a new UUID so that the approval refers to
		// the original submission.
		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setModuleId(Module.SID_UPLOAD.getCode());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		try {
			// If the serialized data is not a SingleIdentityFile, the cast fails and the generic
			// handler below wraps the failure as ERROR_MANAGER.
			SingleIdentityFile applicationData = (SingleIdentityFile)Serialization.deserializedObject(avmData.getSerializedData());
			userHeader.setPreviousObject(null);
			userHeader.setCurrentObject(applicationData);
			
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			returnCode = avmGateway.approveTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.APPROVE_TRX, userHeader, applicationData);
			
			// Storage happens only when the gateway reports a completed transaction without error;
			// any other code is returned unchanged and nothing is inserted.
			if(!returnCode.isError() && returnCode.equals(ReturnCode.AVM_TRANSACTION_COMPLETED)) {
				setLastApprovedBy(applicationData);
				setLastApprovedDate(applicationData);
				setLastVersionDate(applicationData);
				returnCode = insertSid(applicationData);
			}
			
			return returnCode;
		} catch(DraritorException ex) {
			throw ex;
		} catch(Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	public ReturnCode rejectSid(final AVMApplicationData avmData, final String reason, final SingleIdentityFile avm) throws DraritorException {
		ReturnCode returnCode = null;
		MessageHeader messageHeader = new MessageHeader();
		messageHeader.setTrxId(avmData.getAvmTrxId());
		messageHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		messageHeader.setRemarks(reason);
		messageHeader.setModuleId(Module.SID_UPLOAD.getCode());
		messageHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		// This deserialization runs before the try block, so a failure here propagates without the
		// logging and wrapping applied below.
		messageHeader.setCurrentObject(Serialization.deserializedObject(avmData.getSerializedData()));
		try {
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			// The payload is deserialized a second time, so the gateway receives a separate object
			// from the header's current object.
			returnCode = avmGateway.cancelTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.CANCEL_TRX, messageHeader, Serialization.deserializedObject(avmData.getSerializedData()));
			return returnCode;
		} catch(DraritorException ex) {
			throw ex;
		} catch(Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
}
