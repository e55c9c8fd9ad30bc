/*
 * Manages lead customer records: direct create, read, update, delete, search and count through a
 * LeadCustomerDAO looked up from the application context, plus an approval flow through two
 * gateways. submitLeadCustomer stamps audit fields and checks the version date for updates and
 * deletes. It then hands the transaction to the Avantrade gateway and writes locally only when the
 * gateway reports no workflow; otherwise it reports the record as locked. authorizeLeadCustomer
 * rebuilds the pending record from AVM data and writes it only once AVM reports the transaction
 * completed. Reject, cancel and resubmit only forward to AVM.
 */
package draritor.avantrade.foundation.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.dao.LeadCustomerDAO;
import draritor.avantrade.foundation.model.domain.CustomerBeneficiary;
import draritor.avantrade.foundation.model.domain.LeadCustomer;
import draritor.avantrade.foundation.model.domain.Score;
import draritor.avantrade.foundation.model.integration.AVMGateway;
import draritor.avantrade.foundation.model.integration.AvantradeGateway;
import draritor.avantrade.foundation.model.integration.MessageHeader;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avm.constants.AVMActionType;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LeadCustomerEngine extends CommonEngine {

	private static final Logger log = LogManager.getLogger(LeadCustomerEngine.class);
	/**
	 * Each DAO-using method overwrites this from the application context before use, so no method
	 * depends on a value left by an earlier call.
	 */
	private LeadCustomerDAO leadCustomerDAO;

	/**
	 * Passed with the customer name to ReturnCode.mapReturnCodeMessage to build the user-facing
	 * message.
	 */
	private static final String MODULE_NAME = "Lead Customer";

	/**
	 * Called directly or by the submit and authorize flows. The DAO's affected-row count picks the
	 * code: more than zero gives the success message, zero gives DATA_FAILED_INSERT, and no
	 * exception is raised for zero.
	 */
	public ReturnCode insertLeadCustomer(LeadCustomer leadCustomer) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			log.info("insert lead customer : " + leadCustomer);
			leadCustomerDAO = (LeadCustomerDAO) ContextHelper.getApplicationContext()
					.getBean("LeadCustomerDAO");
			
			// Overwrites any prospect number the caller set, so every inserted row gets a
			// generated one.
			leadCustomer.setProspectNo(generatorProspectNo());
			
			int result = leadCustomerDAO.insertLeadCustomer(leadCustomer);
			returnCode = result > 0 ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_INSERT, MODULE_NAME,
					leadCustomer.getCustomerName())
					: ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_INSERT, MODULE_NAME,
							leadCustomer.getCustomerName());
		} catch (DraritorException ex) {
			// A DraritorException is rethrown as is so its own code survives. Any other exception is
			// logged and wrapped with ERROR_MANAGER. Every method below follows this pattern.
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}

	/**
	 * No version check happens here; submitLeadCustomer does it before reaching this method, while
	 * authorizeLeadCustomer calls this method without one.
	 */
	public ReturnCode updateLeadCustomer(LeadCustomer leadCustomer) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			leadCustomerDAO = (LeadCustomerDAO) ContextHelper.getApplicationContext()
					.getBean("LeadCustomerDAO");
			int result = leadCustomerDAO.updateLeadCustomer(leadCustomer);
			returnCode = result > 0
					? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_UPDATE, MODULE_NAME,
							leadCustomer.getCustomerName())
					: ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_UPDATE, MODULE_NAME,
							leadCustomer.getCustomerName());
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}

	/**
	 * Same row-count rule as insert: zero deleted rows returns DATA_FAILED_DELETE with the
	 * customer name.
	 */
	public ReturnCode deleteLeadCustomer(LeadCustomer leadCustomer) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			leadCustomerDAO = (LeadCustomerDAO) ContextHelper.getApplicationContext()
					.getBean("LeadCustomerDAO");
			int result = leadCustomerDAO.deleteLeadCustomer(leadCustomer);
			returnCode = result > 0
					? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_DELETE, MODULE_NAME,
							leadCustomer.getCustomerName())
					: ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_DELETE, MODULE_NAME,
							leadCustomer.getCustomerName());
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}

	/**
	 * Returns whatever the DAO yields for the id, without further checks.
	 */
	public LeadCustomer getLeadCustomer(UUID leadCustomerId) throws DraritorException {
		LeadCustomer leadCustomer = null;
		try {
			leadCustomerDAO = (LeadCustomerDAO) ContextHelper.getApplicationContext()
					.getBean("LeadCustomerDAO");
			leadCustomer = leadCustomerDAO.getLeadCustomer(leadCustomerId);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return leadCustomer;
	}

	/**
	 * offset and limit go to the DAO unchanged for paging; the filter values are not validated
	 * here.
	 */
	public List<LeadCustomer> searchLeadCustomers(String customerName, short customerType, int offset, int limit)
			throws DraritorException {
		List<LeadCustomer> result = null;
		try {
			leadCustomerDAO = (LeadCustomerDAO) ContextHelper.getApplicationContext()
					.getBean("LeadCustomerDAO");
			result = leadCustomerDAO.listCustomer(customerName, customerType, offset, limit);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		log.debug("[searchCustomer] return list size: " + result.size());
		return result;
	}

	/**
	 * The DAO's int count is widened to the long return type.
	 */
	public long countLeadCustomer(String customerName, short customerType) throws DraritorException {
		int result = 0;
		try {
			leadCustomerDAO = (LeadCustomerDAO) ContextHelper.getApplicationContext()
					.getBean("LeadCustomerDAO");
			result = leadCustomerDAO.countLeadCustomer(customerName, customerType);
		} catch (DraritorException je) {
			throw je;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		log.debug("[countLeadCustomer] return count customer: " + result);
		return result;
	}

	/**
	 * customer is the record that is stamped, checked, sent and possibly written. newCustomer and
	 * prevCustomer only fill the header's current and previous objects. The return is an early
	 * version code, the gateway's own code, a lock message or the result of a direct write.
	 */
	public ReturnCode submitLeadCustomer(TransactionType trxType, LeadCustomer customer, LeadCustomer newCustomer, LeadCustomer prevCustomer)
			throws DraritorException {
		MessageHeader userHeader = new MessageHeader();
		// Each submission gets a fresh random transaction id, unlike the later AVM actions that
		// reuse avmData's id.
		userHeader.setTrxId(UUID.randomUUID());
		userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		// The approver name is set to the submitter's own username at submission time.
		userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());		
		userHeader.setModuleId(Module.LEAD_CUSTOMER.getCode());
		userHeader.setPreviousObject(prevCustomer);
		userHeader.setCurrentObject(newCustomer);
		
		// These stamps change the caller's object before the version check, so they remain even
		// when the check rejects the submission.
		setLastUpdatedBy(customer);
		setLastUpdatedDate(customer);
		setLastApprovedBy(customer);
		setLastApprovedDate(customer);
		// For transaction types other than these three, no created stamps or version check are
		// applied, and the record still goes to the gateway.
		if (trxType.equals(TransactionType.CREATE_LEAD_CUSTOMER)) {
			setCreatedBy(customer);
			setCreatedDate(customer);
		} else if (trxType.equals(TransactionType.UPDATE_LEAD_CUSTOMER)) {
			// Example: stored version date 10:00:00.000 and carried date 10:00:00.000 give
			// VALID_DATA_VERSION and the flow goes on. A one-millisecond difference returns the
			// invalid code here, and nothing is sent to the gateway.
			ReturnCode dataVersion = checkDataVersion(customer);
			if (!dataVersion.equals(ReturnCode.VALID_DATA_VERSION)) {
				return dataVersion;
			}
		} else if (trxType.equals(TransactionType.DELETE_LEAD_CUSTOMER)) {
			ReturnCode dataVersion = checkDataVersion(customer);
			if (!dataVersion.equals(ReturnCode.VALID_DATA_VERSION)) {
				return dataVersion;
			}
		}

		try {
			AvantradeGateway gateWay = (AvantradeGateway) ContextHelper.getApplicationContext().getBean("avantradeGateway");
			ReturnCode result = gateWay.submitData(trxType, customer, userHeader);
			// On AVM_NO_WORKFLOW the change is applied at once through the direct DAO methods, so
			// the caller gets their insert, update or delete code.
			if(result.equals(ReturnCode.AVM_NO_WORKFLOW)) {
				// A new version date is stamped before the write, so the record written carries it
				// rather than the date the client submitted with.
				setLastVersionDate(customer);
				if (trxType.equals(TransactionType.CREATE_LEAD_CUSTOMER)) {
					result = insertLeadCustomer(customer);
				} else if (trxType.equals(TransactionType.UPDATE_LEAD_CUSTOMER)) {
					result = updateLeadCustomer(customer);
				} else if (trxType.equals(TransactionType.DELETE_LEAD_CUSTOMER)) {
					result = deleteLeadCustomer(customer);
				}
			} else if(!result.isError()){
				if(trxType.equals(TransactionType.CREATE_LEAD_CUSTOMER)) {
					result = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_LOCK_INSERT, MODULE_NAME, customer.getCustomerName());
				} else if(trxType.equals(TransactionType.UPDATE_LEAD_CUSTOMER)) {
					result = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE, MODULE_NAME, customer.getCustomerName());
				} else if(trxType.equals(TransactionType.DELETE_LEAD_CUSTOMER)) {
					result = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_LOCK_DELETE, MODULE_NAME, customer.getCustomerName());
				}
			}
			return result;
		} catch (DraritorException ex) {
			throw ex;	
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}	

	/**
	 * Compares the version date stored for leadCustId with the one the client carries. The two
	 * must match to the millisecond, since Date.compareTo compares millisecond values. If either
	 * date is null the result is INVALID_DATA_VERSION, so a record with no stored version date
	 * cannot pass.
	 */
	public ReturnCode checkDataVersion(LeadCustomer customer) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			log.info("check version date");
			leadCustomerDAO = (LeadCustomerDAO) ContextHelper.getApplicationContext()
					.getBean("LeadCustomerDAO");
			Date date = leadCustomerDAO.getCustomerVersionDate(customer.getLeadCustId());
			Date prDateVersion = customer.getLastVersionDate();
			log.info("date : " + date + " prVersionDate : " + prDateVersion);
			if (date != null && prDateVersion != null) {
				returnCode = (date.compareTo(prDateVersion) == 0) ? ReturnCode.VALID_DATA_VERSION
						: ReturnCode.INVALID_DATA_VERSION;
			} else {
				returnCode = ReturnCode.INVALID_DATA_VERSION;
			}
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}

	/**
	 * The header reuses avmData's transaction id and names the current user as approver. The
	 * record to write is deserialized from avmData, not taken from the caller. Only
	 * AVM_TRANSACTION_COMPLETED leads to a local write; any other non-error or error code is
	 * returned unchanged, with nothing written.
	 */
	public ReturnCode authorizeLeadCustomer(AVMApplicationData avmData) throws DraritorException {
		ReturnCode returnCode = null;
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setModuleId(Module.LEAD_CUSTOMER.getCode());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		try {
			LeadCustomer applicationData = (LeadCustomer) Serialization.deserializedObject(avmData.getSerializedData());
			// The stored record is fetched for every type, though only the update branch puts it
			// in the header.
			LeadCustomer oldCustomer = getLeadCustomer(applicationData.getLeadCustId());
			if (TransactionType.fromInt(avmData.getTrxType()) == TransactionType.CREATE_LEAD_CUSTOMER) {
				userHeader.setPreviousObject(null);
				userHeader.setCurrentObject(applicationData);
			} else if (TransactionType.fromInt(avmData.getTrxType()) == TransactionType.UPDATE_LEAD_CUSTOMER) {
				userHeader.setPreviousObject(oldCustomer);
				userHeader.setCurrentObject(applicationData);				
			} else {
				userHeader.setPreviousObject(applicationData);
				userHeader.setCurrentObject(null);				
			}	
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			returnCode = avmGateway.approveTransaction(TransactionType.fromInt(avmData.getTrxType()),
					AVMActionType.APPROVE_TRX, userHeader, applicationData);

			if (!returnCode.isError()) {
				if (returnCode.equals(ReturnCode.AVM_TRANSACTION_COMPLETED)) {
					// Approval stamps and a new version date are set on the deserialized record
					// before it is written.
					setLastApprovedBy(applicationData);
					setLastApprovedDate(applicationData);
					setLastVersionDate(applicationData);
					if (TransactionType.fromInt(avmData.getTrxType()) == TransactionType.CREATE_LEAD_CUSTOMER) {
						returnCode = insertLeadCustomer(applicationData);
					} else if (TransactionType.fromInt(avmData.getTrxType()) == TransactionType.UPDATE_LEAD_CUSTOMER) {
						returnCode = updateLeadCustomer(applicationData);
					} else {
						returnCode = deleteLeadCustomer(applicationData);
					}
				}
			}
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}

	/**
	 * The payload sent to AVM is the caller's customer, not the deserialized avmData, and the note
	 * travels as the header's remarks. No local record is changed.
	 */
	public ReturnCode rejectLeadCustomer(AVMApplicationData avmData, String rejectionNote, LeadCustomer customer)
			throws DraritorException {
		ReturnCode returnCode = null;
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setRemarks(rejectionNote);		
		userHeader.setModuleId(Module.LEAD_CUSTOMER.getCode());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		try {
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			returnCode = avmGateway.rejectTransaction(TransactionType.fromInt(avmData.getTrxType()),
					AVMActionType.REJECT_TRX, userHeader, customer);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}

	/**
	 * Sends the deserialized pending data back to AVM with empty remarks; no local record is
	 * changed.
	 */
	public ReturnCode cancelLeadCustomer(AVMApplicationData avmData)
			throws DraritorException {
		ReturnCode returnCode = null;
		MessageHeader messageHeader = new MessageHeader();
		messageHeader.setTrxId(avmData.getAvmTrxId());
		messageHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		messageHeader.setRemarks("");
		messageHeader.setModuleId(Module.LEAD_CUSTOMER.getCode());
		messageHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		try {
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			Object serializedData = Serialization.deserializedObject(avmData.getSerializedData());
			returnCode = avmGateway.cancelTransaction(TransactionType.fromInt(avmData.getTrxType()),
					AVMActionType.CANCEL_TRX, messageHeader, serializedData);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}

	/**
	 * The pending version from avmData becomes the header's previous object and newCustomer the
	 * current one. Unlike submitLeadCustomer, no data version check is made before sending.
	 */
	public ReturnCode resubmitLeadCustomer(AVMApplicationData avmData, LeadCustomer newCustomer) throws DraritorException {
		// This deserialization runs outside the try, so anything it throws reaches the caller
		// without being logged or wrapped here.
		LeadCustomer currentCustomer = (LeadCustomer) Serialization.deserializedObject(avmData.getSerializedData());
		ReturnCode returnCode = null;
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		userHeader.setModuleId(Module.LEAD_CUSTOMER.getCode());
		userHeader.setPreviousObject(currentCustomer);
		userHeader.setCurrentObject(newCustomer);		
		
		setLastUpdatedBy(newCustomer);
		setLastUpdatedDate(newCustomer);
		setLastApprovedBy(newCustomer);
		setLastApprovedDate(newCustomer);
		// Created stamps depend on the original transaction type in avmData, since no new type is
		// passed in.
		if(avmData.getTrxType() == TransactionType.CREATE_LEAD_CUSTOMER.getCode()) {
			setCreatedBy(newCustomer);
			setCreatedDate(newCustomer);
		}		
		try {			
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			returnCode = avmGateway.resubmitTransaction(TransactionType.fromInt(avmData.getTrxType()),
					AVMActionType.RESUBMIT_TRX, userHeader, newCustomer);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}

	/**
	 * Returns the bare insert codes without mapReturnCodeMessage, so no module or customer name is
	 * attached.
	 */
	public ReturnCode insertNewLeadCustomerBeneficiary(CustomerBeneficiary customerBeneficiary,  UUID customerId) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			leadCustomerDAO = (LeadCustomerDAO) ContextHelper.getApplicationContext().getBean("LeadCustomerDAO");
			int result = leadCustomerDAO.addLeadCustomerBeneficiary(customerBeneficiary, customerId);
			returnCode = (result > 0) ? ReturnCode.DATA_SUCCESSFULLY_INSERT : ReturnCode.DATA_FAILED_INSERT;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}

	/**
	 * Returns the DAO's Score for the id; the lookup result is logged at debug level.
	 */
	public Score getScoreById(UUID scoreId) throws DraritorException {
		Score score = null;
		try {
			leadCustomerDAO = (LeadCustomerDAO) ContextHelper.getApplicationContext().getBean("LeadCustomerDAO");
			score = leadCustomerDAO.getScoreById(scoreId);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		log.debug("[getScoreById] return score id: " + scoreId + " customer: " + score);
		return score;
	}

	/**
	 * Static, so all engine instances share one sequence; it starts at 0 and lives only in memory.
	 */
	private static final AtomicLong lastProspectNo = new AtomicLong();

	// Prospect number is the current time in milliseconds, moved past the last one issued so
	// it stays unique.
	private synchronized Long generatorProspectNo() {
		// Example: last issued 1000 and clock 1000 gives max(1001, 1000) = 1001; with clock 1500
		// it gives 1500. The atomic update keeps numbers distinct across instances, because
		// synchronized locks only this instance.
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		final long now = cal.getTimeInMillis();
		return lastProspectNo.updateAndGet(prev -> Math.max(prev + 1, now));
	}
}
