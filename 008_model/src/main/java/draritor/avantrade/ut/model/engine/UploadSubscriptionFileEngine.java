/*
 * Moves an uploaded subscription file through an approval workflow. Submission sends the file to
 * one gateway and writes staging rows, while reject, cancel, resubmit and approve send a workflow
 * transaction to a second gateway and then write a status code onto the stored upload. Gateways
 * and DAOs are looked up by bean name from the application context, and the DAOs are kept in two
 * instance fields that later calls read. insertToTrxSubscriptionUpload reads the FileUploadDAO
 * field without looking it up, so a lookup in submitUploadSubscriptionFile or deleteStagingData
 * must come first. The count and lookup methods at the end pass their arguments to the DAO, then
 * log and rethrow any failure.
 */
package draritor.avantrade.ut.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.dao.DataAccessException;
import draritor.avantrade.foundation.model.dao.FileUploadDAO;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.engine.CommonEngine;
import draritor.avantrade.foundation.model.integration.AVMGateway;
import draritor.avantrade.foundation.model.integration.AvantradeGateway;
import draritor.avantrade.foundation.model.integration.MessageHeader;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.dao.UploadSubscriptionFileDAO;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.UploadSubscriptionFile;
import draritor.avm.constants.AVMActionType;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UploadSubscriptionFileEngine extends CommonEngine {
	
private static final Logger logger = LogManager.getLogger(UploadSubscriptionFileEngine.class);
	
	/**
	 * Set in submitUploadSubscriptionFile and deleteStagingData. Read without its own lookup in
	 * insertToTrxSubscriptionUpload.
	 */
	private FileUploadDAO fileUploadDAO;
	/**
	 * Reassigned by each method that looks it up. approveUploadSubscriptionFile passes on the
	 * value that updateUploadSubscriptionFileStatus has just set.
	 */
	private UploadSubscriptionFileDAO uploadSubscriptionFileDAO;

	
	/**
	 * Stamps creator fields, submits through the gateway, then writes staging rows when the
	 * gateway accepts or reports no workflow. Checked exceptions other than DraritorException are
	 * wrapped in RuntimeException.
	 */
	public ReturnCode submitUploadSubscriptionFile(TransactionType trxType, Module module, UploadSubscriptionFile uploadSubscriptionFile) throws DraritorException {		
		
		// The creator fields are stamped before the header is built, so the gateway and the
		// staging rows both see them on the same object.
		setCreatedBy(uploadSubscriptionFile);
		setCreatedDate(uploadSubscriptionFile);
		
		logger.info("submit upload data");		
		MessageHeader userHeader = new MessageHeader();		
		// A new submission gets a fresh random transaction id, while the workflow methods below
		// reuse the id carried in AVMApplicationData.
		userHeader.setTrxId(UUID.randomUUID());
		userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		// The approver name is filled with the submitter's own username.
		userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		userHeader.setModuleId(module.getCode());
		// There is no earlier state for a new submission, so the previous object is null.
		userHeader.setPreviousObject(null);
		userHeader.setCurrentObject(uploadSubscriptionFile);
		try {
			AvantradeGateway gateWay = (AvantradeGateway) ContextHelper.getApplicationContext().getBean("avantradeGateway");
			ReturnCode result = gateWay.submitData(trxType, uploadSubscriptionFile, userHeader);
			
			// The lookup has to happen before insertToTrxSubscriptionUpload, because that method
			// reads this field without fetching it.
			fileUploadDAO = (FileUploadDAO) ContextHelper.getApplicationContext().getBean("FileUploadDAO");

			// AVM_NO_WORKFLOW is matched by equality first, so it leads to staging rows whatever
			// isError reports for it.
			if (result.equals(ReturnCode.AVM_NO_WORKFLOW)){
				logger.info("no workflow");				
				result = insertToTrxSubscriptionUpload(uploadSubscriptionFile);
			} else if (!result.isError()) {
				logger.info("no workflow error");
				result = insertToTrxSubscriptionUpload(uploadSubscriptionFile);
			}
			
			return result;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Writes the detail rows first. The file-upload record and the file row with status "SUB" are
	 * added only when that insert reports at least one row. A null file skips every insert and
	 * returns UPLOAD_FAILED.
	 */
	public ReturnCode insertToTrxSubscriptionUpload(UploadSubscriptionFile uploadSubscriptionFile) throws DraritorException {
		uploadSubscriptionFileDAO = (UploadSubscriptionFileDAO) ContextHelper.getApplicationContext().getBean("UploadSubscriptionFileDAO");
		ReturnCode returnCode = ReturnCode.UPLOAD_FAILED;
		
		int result = 0;
		try{		
			if(uploadSubscriptionFile != null){
				result = uploadSubscriptionFileDAO.insertToTrxSubscriptionUploadDetails(uploadSubscriptionFile);
				if (result > 0){
					fileUploadDAO.addFileUpload(uploadSubscriptionFile);					
					Object[] subscriptionFile =
						{
							uploadSubscriptionFile.getFileUploadId(),
		    				uploadSubscriptionFile.getFileName(),
		    				uploadSubscriptionFile.getCreatedBy(),
		    				uploadSubscriptionFile.getCreatedDate(),
		    				"SUB"
						};
					
					uploadSubscriptionFileDAO.insertToTrxSubscriptionUploadFiles(subscriptionFile);
				}
			}
			// The result depends only on the detail insert count. For example, 3 rows gives
			// UPLOAD_SUCCESS, while 0 rows gives UPLOAD_FAILED and no file rows are written.
			returnCode = (result > 0) ? ReturnCode.UPLOAD_SUCCESS : ReturnCode.UPLOAD_FAILED;			
				
		} catch (DraritorException e1) {
    		logger.error(e1.getMessage(), e1);
    		throw e1;
    	}  catch (Exception e) {
    		logger.error(e.getMessage(), e);
    		throw e;
		}				
		return returnCode;
	}	
	
	/**
	 * The gateway rejects the workflow transaction named in avmData, with the rejection note as
	 * remarks. Only if it succeeds is the upload marked "REJ". Unexpected exceptions become a
	 * DraritorException with the ERROR_MANAGER code.
	 */
	public ReturnCode rejectTransactionUpload(AVMApplicationData avmData, Module module, String rejectionNote, UploadSubscriptionFile uploadSubscriptionFile) throws DraritorException {
		ReturnCode returnCode = null;
		MessageHeader userHeader = new MessageHeader();

		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setRemarks(rejectionNote);
		userHeader.setModuleId(module.getCode());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		
		
		try {
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			returnCode = avmGateway.rejectTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.REJECT_TRX, userHeader, uploadSubscriptionFile);

			if (!returnCode.isError()){
				// The status update reports a database failure as UPLOAD_FAILED instead of
				// throwing, so a reject the gateway accepted can still return UPLOAD_FAILED.
				returnCode = updateUploadSubscriptionFileStatus(uploadSubscriptionFile, "REJ");
			}

			return returnCode;
		} catch (DraritorException ex){
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Every exception, DraritorException included, turns into an UPLOAD_FAILED return. A null file
	 * deletes nothing and still returns UPLOAD_SUCCESS.
	 */
	public ReturnCode deleteStagingData(UploadSubscriptionFile uploadSubscriptionFile) throws DraritorException {
		logger.info("process delete staging data");
		ReturnCode returnCode = ReturnCode.UPLOAD_SUCCESS;
		 
		 try{
			 // Only the staging DAO is used here, but this lookup also sets the field that
			 // insertToTrxSubscriptionUpload depends on.
			 fileUploadDAO = (FileUploadDAO) ContextHelper.getApplicationContext().getBean("FileUploadDAO");	
			 uploadSubscriptionFileDAO = (UploadSubscriptionFileDAO) ContextHelper.getApplicationContext().getBean("UploadSubscriptionFileDAO");

			 if(uploadSubscriptionFile != null) {
				 logger.info("delete subs stagging");
				 
				uploadSubscriptionFileDAO.deleteStagingData(uploadSubscriptionFile.getFileUploadId());
			 }
	
	        } catch (Exception ex) {    		
	        	logger.error(ex.getMessage(), ex);
	        	return ReturnCode.UPLOAD_FAILED;
	        }
		 
		return returnCode;
	}
	
	/**
	 * The gateway receives the payload deserialized from avmData, while the "CAN" status is
	 * written through the uploadSubscriptionFile argument. The two can differ if a caller passes a
	 * different object.
	 */
	public ReturnCode cancelUploadSubscriptionFile(AVMApplicationData avmData, UploadSubscriptionFile uploadSubscriptionFile) throws DraritorException {
		ReturnCode returnCode = null;
		MessageHeader messageHeader = new MessageHeader();

		messageHeader.setTrxId(avmData.getAvmTrxId());
		messageHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		messageHeader.setRemarks("");
		// The module is fixed to UPLOAD_SUBSCRIPTION_FILE here, whereas reject and approve take it
		// as a parameter.
		messageHeader.setModuleId(Module.UPLOAD_SUBSCRIPTION_FILE.getCode());
		messageHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		
		try {

			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			Object serializedData = Serialization.deserializedObject(avmData.getSerializedData());
			returnCode = avmGateway.cancelTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.CANCEL_TRX,
					messageHeader, serializedData);

			if (!returnCode.isError()){
				returnCode = updateUploadSubscriptionFileStatus(uploadSubscriptionFile, "CAN");
			}

			return returnCode;
		} catch (DraritorException ex){
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * This method declares no checked exceptions, so DraritorException is wrapped in
	 * RuntimeException. The status goes back to "SUB", the value used for a new submission.
	 */
	public ReturnCode resubmitUploadSubscriptionFile(AVMApplicationData avmData, UploadSubscriptionFile uploadSubscriptionFile) {
		ReturnCode returnCode = null;
		MessageHeader userHeader = new MessageHeader();

		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		userHeader.setModuleId(Module.UPLOAD_SUBSCRIPTION_FILE.getCode());
		// The same object is passed as both previous and current state.
		userHeader.setPreviousObject(uploadSubscriptionFile);
		userHeader.setCurrentObject(uploadSubscriptionFile);

		try {
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			returnCode = avmGateway.resubmitTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.RESUBMIT_TRX, userHeader, uploadSubscriptionFile);
			
			if (!returnCode.isError()){
				returnCode = updateUploadSubscriptionFileStatus(uploadSubscriptionFile, "SUB");
			}

			return returnCode;
		} catch (DraritorException e) {
			throw new RuntimeException(e);
		}                   
	}
	
/**
 * Stamps the approver fields, then sends a positional array of upload id, status, approver and
 * approval date to the DAO in that order. Any exception becomes UPLOAD_FAILED, which callers test
 * for. A null file skips the update and returns UPLOAD_SUCCESS.
 */
public ReturnCode updateUploadSubscriptionFileStatus(UploadSubscriptionFile uploadSubscriptionFile, String status) throws DraritorException {
		
		ReturnCode returnCode = ReturnCode.UPLOAD_SUCCESS;

		// The stamping happens before the null check below.
		setLastApprovedBy(uploadSubscriptionFile);
		setLastApprovedDate(uploadSubscriptionFile);
		 
		 try{
			 uploadSubscriptionFileDAO = (UploadSubscriptionFileDAO) ContextHelper.getApplicationContext().getBean("UploadSubscriptionFileDAO");
			 if(uploadSubscriptionFile != null) {
				 logger.info("delete subscription stagging");
				 Object objects[] = 
					{
		    				uploadSubscriptionFile.getFileUploadId(),
		    				status,
		    				uploadSubscriptionFile.getLastApprovedBy(),
		    				uploadSubscriptionFile.getLastApprovedDate()
					};
				 uploadSubscriptionFileDAO.updateUploadSubscriptionFileStatus(objects);
	
			 }
	
	        } catch (Exception ex) {    		
	        	logger.error(ex.getMessage(), ex);
	        	return ReturnCode.UPLOAD_FAILED;
	        }
		 
		return returnCode;
	}
	
	/**
	 * The approved object is rebuilt from the serialized data in avmData instead of being passed
	 * in. A payload that is not an UploadSubscriptionFile fails the cast and is wrapped with
	 * ERROR_MANAGER by the generic catch.
	 */
	public ReturnCode approveUploadSubscriptionFile(Module module, AVMApplicationData avmData) throws DraritorException {
		ReturnCode returnCode = null;
		MessageHeader userHeader = new MessageHeader();

		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setModuleId(module.getCode());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		
		try {
			Object previousObject = null;
			UploadSubscriptionFile uploadSubscriptionFile = (UploadSubscriptionFile) Serialization.deserializedObject(avmData.getSerializedData());
			// As in submission, the previous object is null.
			userHeader.setPreviousObject(previousObject);
			userHeader.setCurrentObject(uploadSubscriptionFile);

			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			returnCode = avmGateway.approveTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.APPROVE_TRX, userHeader, uploadSubscriptionFile);

			if (!returnCode.isError()){
				// insertTrxAndSettlement runs only when this update succeeds, because a failed
				// update comes back as UPLOAD_FAILED and does not throw.
				returnCode = updateUploadSubscriptionFileStatus(uploadSubscriptionFile, "APP");
				// the DAO field was set by updateUploadSubscriptionFileStatus above
				if (!ReturnCode.UPLOAD_FAILED.equals(returnCode)) {
					insertTrxAndSettlement(uploadSubscriptionFile, uploadSubscriptionFileDAO);
				}
			}
			return returnCode;
		} catch (DraritorException ex){
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Only the file upload id reaches the DAO, which writes the transaction and settlement rows.
	 */
	private static void insertTrxAndSettlement(UploadSubscriptionFile data, UploadSubscriptionFileDAO dao) throws DataAccessException {
		
		  dao.insertTrxAndSettlement(data.getFileUploadId());
		  
	}
	
/**
 * The initial 0 is never returned, because the DAO result either replaces it or an exception is
 * thrown. The same holds for the other count methods.
 */
public long countSubscriptionIntegrityInProduct(String data) throws DraritorException {
		
		uploadSubscriptionFileDAO = (UploadSubscriptionFileDAO) ContextHelper.getApplicationContext().getBean("UploadSubscriptionFileDAO");
		long result = 0;
		try{				
			result = uploadSubscriptionFileDAO.countSubscriptionIntegrityInProduct(data);
		} catch (DraritorException e1) {
    		logger.error(e1.getMessage(), e1);
    		throw e1;
    	}  catch (Exception e) {
    		logger.error(e.getMessage(), e);
    		throw e;
		}				
		return result;
	}
	
public long countSubscriptionIntegrityInSales(String data) throws DraritorException {
		
		uploadSubscriptionFileDAO = (UploadSubscriptionFileDAO) ContextHelper.getApplicationContext().getBean("UploadSubscriptionFileDAO");
		long result = 0;
		try{				
			result = uploadSubscriptionFileDAO.countSubscriptionIntegrityInSales(data);

		} catch (DraritorException e1) {
    		logger.error(e1.getMessage(), e1);
    		throw e1;
    	}  catch (Exception e) {
    		logger.error(e.getMessage(), e);
    		throw e;
		}				
		return result;
	}
	
public long countSubscriptionIntegrityInBranch(String data) throws DraritorException {
		
		uploadSubscriptionFileDAO = (UploadSubscriptionFileDAO) ContextHelper.getApplicationContext().getBean("UploadSubscriptionFileDAO");
		long result = 0;
		try{				
			result = uploadSubscriptionFileDAO.countSubscriptionIntegrityInBranch(data);
		} catch (DraritorException e1) {
    		logger.error(e1.getMessage(), e1);
    		throw e1;
    	}  catch (Exception e) {
    		logger.error(e.getMessage(), e);
    		throw e;
		}				
		return result;
	}

public long countSubscriptionIntegrityInCustomer(String data) throws DraritorException {
	
	uploadSubscriptionFileDAO = (UploadSubscriptionFileDAO) ContextHelper.getApplicationContext().getBean("UploadSubscriptionFileDAO");
	long result = 0;
	try{				
		result = uploadSubscriptionFileDAO.countSubscriptionIntegrityInCustomer(data);
	} catch (DraritorException e1) {
		logger.error(e1.getMessage(), e1);
		throw e1;
	}  catch (Exception e) {
		logger.error(e.getMessage(), e);
		throw e;
	}				
	return result;
}

/**
 * Both arguments go to the DAO unchanged. Only their order is fixed here.
 */
public long countSubscriptionIntegrityInLookup(String data, String header) throws DraritorException {
	
	uploadSubscriptionFileDAO = (UploadSubscriptionFileDAO) ContextHelper.getApplicationContext().getBean("UploadSubscriptionFileDAO");
	long result = 0;
	try{	
		result = uploadSubscriptionFileDAO.countSubscriptionIntegrityInLookup(data, header);
	} catch (DraritorException e1) {
		logger.error(e1.getMessage(), e1);
		throw e1;
	}  catch (Exception e) {
		logger.error(e.getMessage(), e);
		throw e;
	}				
	return result;
}

public Product getSubscriptionProduct(String data) throws DraritorException {
	
	uploadSubscriptionFileDAO = (UploadSubscriptionFileDAO) ContextHelper.getApplicationContext().getBean("UploadSubscriptionFileDAO");
	// This new Product is always replaced by the DAO result or abandoned when an exception is
	// thrown, so the caller receives exactly what the DAO returns.
	Product result = new Product();
	try{				
		result = uploadSubscriptionFileDAO.getSubscriptionProduct(data);
	} catch (DraritorException e1) {
		logger.error(e1.getMessage(), e1);
		throw e1;
	}  catch (Exception e) {
		logger.error(e.getMessage(), e);
		throw e;
	}				
	return result;
}

public Customer getSubscriptionCustomer(String data) throws DraritorException {
	
	uploadSubscriptionFileDAO = (UploadSubscriptionFileDAO) ContextHelper.getApplicationContext().getBean("UploadSubscriptionFileDAO");
	// As with the product lookup, the caller receives exactly the DAO result, and this placeholder
	// is never returned.
	Customer result = new Customer();
	try{				
		result = uploadSubscriptionFileDAO.getSubscriptionCustomer(data);
	} catch (DraritorException e1) {
		logger.error(e1.getMessage(), e1);
		throw e1;
	}  catch (Exception e) {
		logger.error(e.getMessage(), e);
		throw e;
	}				
	return result;
}
	
}
