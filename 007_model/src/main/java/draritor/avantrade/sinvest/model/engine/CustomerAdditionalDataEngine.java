/*
 * Manages customer additional data for the customer module. Records are read and written through
 * CustomerAdditionalDataDAO, and pending changes are tracked as ReservedCode rows keyed by the
 * customer id string. submitCustomer writes directly. authorizeCustomer, rejectCustomer,
 * cancelCustomer and resubmitCustomer build a MessageHeader from the authenticated principal and
 * call the AVMGateway. After a successful gateway call, they may apply the write and release or
 * re-take the pending lock. Audit fields inherited from CommonEngine are stamped on the object
 * before it is written, so the DAO persists them. Most methods rethrow DraritorException unchanged
 * and wrap any other exception as ERROR_MANAGER.
 */
package draritor.avantrade.sinvest.model.engine;

import draritor.DraritorException;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.ReservedCode;
import draritor.avantrade.foundation.model.engine.CommonEngine;
import draritor.avantrade.foundation.model.integration.AVMGateway;
import draritor.avantrade.foundation.model.integration.AvantradeGateway;
import draritor.avantrade.foundation.model.integration.MessageHeader;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.sinvest.model.dao.CustomerAdditionalDataDAO;
import draritor.avantrade.sinvest.model.domain.CustomerAdditionalData;
import draritor.avm.constants.AVMActionType;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Collaborators are injected through setters rather than a constructor, so every setter whose
 * field a method reads must run before that method is called; an unset field fails with a
 * NullPointerException that the catch blocks wrap as ERROR_MANAGER.
 */
public class CustomerAdditionalDataEngine extends CommonEngine
{
    private static final Logger logger = LoggerFactory.getLogger(CustomerAdditionalDataEngine.class);
    /**
     * Single persistence path for customer rows and for pending-lock rows; all writes and
     * integrity counts go through it.
     */
    private CustomerAdditionalDataDAO customerAdditionalDataDAO;
    private AvantradeGateway gateway;
    /**
     * Approval gateway used by the authorize, reject, cancel and resubmit flows; submitCustomer
     * does not call it.
     */
    private AVMGateway avmGateway;
    
    /**
     * MODULE_NAME and DEPENDS_TO_LIST are the two message arguments checkAvailableIntegrity passes
     * when it reports INVALID_REFERENTIAL_INTEGRITY.
     */
    private static final String MODULE_NAME = "Customer";
    private static final String DEPENDS_ON_LIST = "Settlement Account/ Investment Account/ Transaction";
    private static final String DEPENDS_TO_LIST = "Branch/Sales/Questionnaire/City";


    public void setCustomerAdditionalDataDAO(CustomerAdditionalDataDAO customerAdditionalDataDAO)
    {
        this.customerAdditionalDataDAO = customerAdditionalDataDAO;
    }


    public void setGateway(AvantradeGateway gateway)
    {
        this.gateway = gateway;
    }


    public void setAvmGateway(AVMGateway avmGateway)
    {
        this.avmGateway = avmGateway;
    }
    
    
    /**
     * DraritorException is rethrown unchanged. Any other exception is logged and wrapped with
     * ERROR_MANAGER, the same pattern used throughout this class.
     */
    public CustomerAdditionalData getCustomerById(UUID customerId) throws DraritorException{
        CustomerAdditionalData customer = null;
        try{
            customer = this.customerAdditionalDataDAO.getCustomer(customerId);
        }catch(DraritorException ex){
            throw ex;
        }catch(Exception ex){
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        // Reached only when the DAO call returned normally; a failed lookup exits through one of
        // the catch blocks instead.
        logger.debug("[getCustomerById] return customer id: "+customerId+" customer: "+customer);
        return customer;
    }
    
    
    public ReturnCode insertNewCustomer(CustomerAdditionalData customer) throws DraritorException{
        ReturnCode returnCode = null;
        
        try{
            int result = this.customerAdditionalDataDAO.addCustomer(customer);
            // The DAO result is treated as an affected-row count: 1 gives
            // DATA_SUCCESSFULLY_INSERT, 0 gives DATA_FAILED_INSERT, which authorizeCustomer checks
            // when choosing its return value.
            returnCode = (result > 0) ? ReturnCode.DATA_SUCCESSFULLY_INSERT:ReturnCode.DATA_FAILED_INSERT;
        }catch(DraritorException ex){
            throw ex;
        }catch(Exception ex){
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        
        return returnCode;
    }
    
    
    public ReturnCode updateCustomer(CustomerAdditionalData customer) throws DraritorException{
        ReturnCode returnCode = null;
        try{
            int result = this.customerAdditionalDataDAO.updateCustomer(customer);
            // Same row-count rule as the insert: any positive count is success, otherwise
            // DATA_FAILED_UPDATE.
            returnCode = (result > 0) ? ReturnCode.DATA_SUCCESSFULLY_UPDATE:ReturnCode.DATA_FAILED_UPDATE;
        }catch(DraritorException ex){
            throw ex;
        }catch(Exception ex){
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        
        return returnCode;
    }
    
    
    /**
     * Records that a create is pending for this customer. The lock row's dataId is the customer id
     * string, which is the key unlockPendingCustomer later deletes by.
     */
    public ReturnCode lockPendingInsertCustomer(CustomerAdditionalData customer) throws DraritorException{
        ReturnCode returnCode = null;
        
        try{
            ReservedCode reservedCode = new ReservedCode();
            reservedCode.setTrxType(TransactionType.CREATE_CUSTOMER.getCode());
            // Each lock gets a fresh random transaction id; only dataId ties it back to the
            // customer.
            reservedCode.setTrxId(UUID.randomUUID());
            reservedCode.setDataId(customer.getCustomerId().toString());
            // Requires an authenticated principal. Without one, the NullPointerException is caught
            // below and rethrown as ERROR_MANAGER, unlike submitCustomer, which accepts a missing
            // principal.
            reservedCode.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
            reservedCode.setCreatedDate(new Date());
            
            int result = this.customerAdditionalDataDAO.addPendingRecord(reservedCode);
            // DATA_FAILED_LOCK is shared by all three lock methods, so callers cannot tell from it
            // which transaction type failed.
            returnCode = (result > 0) ? ReturnCode.DATA_SUCCESSFULLY_LOCK_INSERT:ReturnCode.DATA_FAILED_LOCK;
        }catch(DraritorException ex){
            throw ex;
        }catch(Exception ex){
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        
        return returnCode;
    }
    
    
    /**
     * Same as the insert lock except that it stores UPDATE_CUSTOMER as the transaction type and
     * reports DATA_SUCCESSFULLY_LOCK_UPDATE.
     */
    public ReturnCode lockPendingUpdateCustomer(CustomerAdditionalData customer) throws DraritorException{
        ReturnCode returnCode = null;
        
        try{
            ReservedCode reservedCode = new ReservedCode();
            reservedCode.setTrxType(TransactionType.UPDATE_CUSTOMER.getCode());
            reservedCode.setTrxId(UUID.randomUUID());
            reservedCode.setDataId(customer.getCustomerId().toString());
            reservedCode.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
            reservedCode.setCreatedDate(new Date());
            
            int result = this.customerAdditionalDataDAO.addPendingRecord(reservedCode);
            returnCode = (result > 0) ? ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE:ReturnCode.DATA_FAILED_LOCK;
        }catch(DraritorException ex){
            throw ex;
        }catch(Exception ex){
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        
        return returnCode;
    }
    
    
    /**
     * Same as the insert lock except that it stores DELETE_CUSTOMER as the transaction type and
     * reports DATA_SUCCESSFULLY_LOCK_DELETE.
     */
    public ReturnCode lockPendingDeleteCustomer(CustomerAdditionalData customer) throws DraritorException{
        ReturnCode returnCode = null;
        
        try{
            ReservedCode reservedCode = new ReservedCode();
            reservedCode.setTrxType(TransactionType.DELETE_CUSTOMER.getCode());
            reservedCode.setTrxId(UUID.randomUUID());
            reservedCode.setDataId(customer.getCustomerId().toString());
            reservedCode.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
            reservedCode.setCreatedDate(new Date());
            
            int result = this.customerAdditionalDataDAO.addPendingRecord(reservedCode);
            returnCode = (result > 0) ? ReturnCode.DATA_SUCCESSFULLY_LOCK_DELETE:ReturnCode.DATA_FAILED_LOCK;
        }catch(DraritorException ex){
            throw ex;
        }catch(Exception ex){
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        
        return returnCode;
    }
    
    
    public ReturnCode unlockPendingCustomer(CustomerAdditionalData customer) throws DraritorException{
        ReturnCode returnCode = null;
        
        try{
            // Deletes by the same customer id string the lock methods store as dataId, so the id
            // passed here must match the one used when locking.
            int result = this.customerAdditionalDataDAO.deletePendingRecordById(customer.getCustomerId().toString());
            returnCode = (result > 0) ? ReturnCode.DATA_SUCCESSFULLY_UNLOCK:ReturnCode.DATA_FAILED_UNLOCK;
        }catch(DraritorException ex){
            throw ex;
        }catch(Exception ex){
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        
        return returnCode;
    }
    
    
    /**
     * Only customer is written to the DAO and stamped with audit fields; newCustomer and
     * prevCustomer are placed in the header as the after and before images.
     */
    public ReturnCode submitCustomer(TransactionType trxType, CustomerAdditionalData customer, CustomerAdditionalData newCustomer, CustomerAdditionalData prevCustomer) throws DraritorException{
        
        MessageHeader userHeader = new MessageHeader();
        // With a logged-in user, the header carries that user's identity and the last-updated
        // fields are stamped. Without one, the header gets random ids and fixed API names, and no
        // audit field is touched.
        if(SecurityContextHelper.getAuthenticatedPrincipal() != null){
            userHeader.setTrxId(UUID.randomUUID());
            userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
            userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
            userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
            userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
            userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
            userHeader.setModuleId(Module.CUSTOMER.getCode());
            userHeader.setPreviousObject(prevCustomer);
            userHeader.setCurrentObject(newCustomer);

            setLastUpdatedBy(customer);
            setLastUpdatedDate(customer);
        }else{
            userHeader.setTrxId(UUID.randomUUID());
            userHeader.setSubmitterId(UUID.randomUUID());
            userHeader.setSubmitterName("SUBMIT BY API");
            userHeader.setApproverName("APPROVE BY API");
            userHeader.setNodeId(UUID.randomUUID());
            userHeader.setSessionId(UUID.randomUUID());
            userHeader.setModuleId(Module.CUSTOMER.getCode());
            userHeader.setPreviousObject(prevCustomer);
            userHeader.setCurrentObject(newCustomer);
        }
        
        // Created-by and created-date are set only for a create made by an authenticated user, so
        // API-submitted creates keep whatever values the caller supplied.
        if (trxType.equals(TransactionType.CREATE_CUSTOMER))
        {
            if(SecurityContextHelper.getAuthenticatedPrincipal() != null){
                setCreatedBy(customer);
                setCreatedDate(customer);
            }
        }
        else if (trxType.equals(TransactionType.UPDATE_CUSTOMER)) {

        }
        
        try{
            // No approval workflow is used: changes are applied directly
            ReturnCode result = ReturnCode.AVM_NO_WORKFLOW;
            
            // Because result starts as AVM_NO_WORKFLOW, this branch selects the direct write. A
            // transaction type other than the three customer types falls through and
            // AVM_NO_WORKFLOW itself is returned.
            if(result.equals(ReturnCode.AVM_NO_WORKFLOW)){
                if(trxType.equals(TransactionType.CREATE_CUSTOMER)){
                    result = insertNewCustomer(customer);
                }else if(trxType.equals(TransactionType.UPDATE_CUSTOMER)){
                    result = updateCustomer(customer);
                }else if(trxType.equals(TransactionType.DELETE_CUSTOMER)){
                    result = deleteCustomer(customer);
                }
            }else if(!result.isError()){
                if(trxType.equals(TransactionType.CREATE_CUSTOMER)){
                    result = lockPendingInsertCustomer(customer);
                }else if(trxType.equals(TransactionType.UPDATE_CUSTOMER)){
                    result = lockPendingUpdateCustomer(customer);
                }else if(trxType.equals(TransactionType.DELETE_CUSTOMER)){
                    result = lockPendingDeleteCustomer(customer);
                }
            }
            return result;
        }catch(DraritorException ex){
            throw ex;
        }catch(Exception ex){
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }
    
    
    /**
     * Approves a pending transaction. The serialized payload is the proposed customer, and the
     * transaction type decides the integrity check and the write that follows approval.
     */
    public ReturnCode authorizeCustomer(AVMApplicationData avmData) throws DraritorException{
        ReturnCode returnCode = null;
        MessageHeader userHeader = new MessageHeader();
        // The header reuses the AVM transaction id so the gateway can match this approval to the
        // submitted transaction.
        userHeader.setTrxId(avmData.getAvmTrxId());
        userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
        userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
        userHeader.setModuleId(Module.CUSTOMER.getCode());
        userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
        
        try{
            CustomerAdditionalData applicationData = (CustomerAdditionalData) Serialization.deserializedObject(avmData.getSerializedData());
            // The stored record is read for every type, but it is used only as the previous image
            // of an update.
            CustomerAdditionalData oldCustomer = getCustomerById(applicationData.getCustomerId());
            
            if(TransactionType.fromInt(avmData.getTrxType()) == TransactionType.CREATE_CUSTOMER){
                userHeader.setPreviousObject(null);
                userHeader.setCurrentObject(applicationData);
                
                // For a create, the referenced data must exist. Any result other than
                // VALID_REFERENTIAL_INTEGRITY is returned before the gateway is called, so nothing
                // is approved or written and the lock stays.
                ReturnCode availableIntegrity = checkAvailableIntegrity(applicationData);
                if(!availableIntegrity.equals(ReturnCode.VALID_REFERENTIAL_INTEGRITY)){
                    return availableIntegrity;
                }
            }else if(TransactionType.fromInt(avmData.getTrxType()) == TransactionType.UPDATE_CUSTOMER){
                userHeader.setPreviousObject(oldCustomer);
                userHeader.setCurrentObject(applicationData);
            }else{
                userHeader.setPreviousObject(applicationData);
                userHeader.setCurrentObject(null);
                
                ReturnCode availableIntegrity = checkReferensialIntegrity(applicationData);
                if(!availableIntegrity.equals(ReturnCode.DATA_NOT_REFERENCED)){
                    return availableIntegrity;
                }
            }
            
            // The gateway receives the deserialized payload as the data being approved, together
            // with the header built above.
            returnCode = this.avmGateway.approveTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.APPROVE_TRX, userHeader, applicationData);
            
            // Only a completed transaction leads to a write. Any other non-error code, such as a
            // step still awaiting further approval, is returned as-is and the pending lock is
            // kept.
            if (!returnCode.isError() && returnCode.equals(ReturnCode.AVM_TRANSACTION_COMPLETED))
            {
                // The approval and version fields are set before the write so they are persisted
                // with the record.
                setLastApprovedBy(applicationData);
                setLastApprovedDate(applicationData);
                setLastVersionDate(applicationData);
                
                if(TransactionType.fromInt(avmData.getTrxType()) == TransactionType.CREATE_CUSTOMER){
                    returnCode = insertNewCustomer(applicationData);
                }else if(TransactionType.fromInt(avmData.getTrxType()) == TransactionType.UPDATE_CUSTOMER){
                    returnCode = updateCustomer(applicationData);
                }else{ 
                    returnCode = deleteCustomer(applicationData);
                }

                // The lock is released whatever the write returned. The value returned to the
                // caller is the unlock result, unless the insert or update failed (deleteCustomer
                // returns null).
                ReturnCode unlockCode = unlockPendingCustomer(applicationData);
                if (!ReturnCode.DATA_FAILED_INSERT.equals(returnCode) && !ReturnCode.DATA_FAILED_UPDATE.equals(returnCode))
                    returnCode = unlockCode;
            }
        }catch(DraritorException ex){
            throw ex;
        }catch(Exception ex){
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        
        return returnCode;
    }
    
    
    /**
     * Forwards the rejection note and the caller-supplied customer to the gateway. This method
     * does not release the pending lock.
     */
    public ReturnCode rejectCustomer(AVMApplicationData avmData, String rejectionNote, CustomerAdditionalData customer) throws DraritorException{
        ReturnCode returnCode = null;
        MessageHeader userHeader = new MessageHeader();
        userHeader.setTrxId(avmData.getAvmTrxId());
        userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
        userHeader.setRemarks(rejectionNote);
        userHeader.setModuleId(Module.CUSTOMER.getCode());
        userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
        
        try{
            returnCode = this.avmGateway.rejectTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.REJECT_TRX, userHeader, customer);
        }catch(DraritorException ex){
            throw ex;
        }catch(Exception ex){
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        
        return returnCode;
    }
    
    
    public ReturnCode cancelCustomer(AVMApplicationData avmData) throws DraritorException{
        ReturnCode returnCode = null;
        MessageHeader messageHeader = new MessageHeader();
        messageHeader.setTrxId(avmData.getAvmTrxId());
        messageHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
        messageHeader.setRemarks("");
        messageHeader.setModuleId(Module.CUSTOMER.getCode());
        messageHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
        
        try{
            // The deserialized payload is what the gateway cancels and, after that, what
            // identifies the lock to release.
            Object serializedData = Serialization.deserializedObject(avmData.getSerializedData());
            
            returnCode = this.avmGateway.cancelTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.CANCEL_TRX, messageHeader, serializedData);
            
            // The lock is released only when the gateway reports no error. The unlock result is
            // discarded, so the caller sees only the gateway's code.
            if(!returnCode.isError()){
                // A payload that is not a CustomerAdditionalData fails this cast; the
                // ClassCastException is wrapped as ERROR_MANAGER.
                unlockPendingCustomer((CustomerAdditionalData) serializedData);
            }
        }catch(DraritorException ex){
            throw ex;
        }catch(Exception ex){
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        
        return returnCode;
    }
    
    
    public ReturnCode resubmitCustomer(AVMApplicationData avmData, CustomerAdditionalData newCustomer) throws DraritorException{
        // Deserialization runs before the try block, so anything it throws propagates without
        // being wrapped as ERROR_MANAGER.
        CustomerAdditionalData currentCustomer = (CustomerAdditionalData) Serialization.deserializedObject(avmData.getSerializedData());
        ReturnCode returnCode = null;
        
        MessageHeader userHeader = new MessageHeader();
        userHeader.setTrxId(avmData.getAvmTrxId());
        userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
        userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
        userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
        userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
        userHeader.setModuleId(Module.CUSTOMER.getCode());
        userHeader.setPreviousObject(currentCustomer);
        userHeader.setCurrentObject(newCustomer);
        
        // Every audit field on the new version is restamped with the current user and time before
        // the checks and the resubmission.
        setLastUpdatedBy(newCustomer);
        setLastUpdatedDate(newCustomer);
        setLastApprovedBy(newCustomer);
        setLastApprovedDate(newCustomer);
        setCreatedBy(newCustomer);
        setCreatedDate(newCustomer);
        
        // Resubmission continues only when the duplicate check returns DATA_NOT_EXISTS and the
        // pending check returns CODE_AVAILABLE; otherwise that check's code is returned and the
        // gateway is not called.
        ReturnCode duplicateRecord = checkDuplicateRecord(newCustomer);
        if(!duplicateRecord.equals(ReturnCode.DATA_NOT_EXISTS)){
            return duplicateRecord;
        }
        
        ReturnCode pendingRecord = checkDuplicatePendingRecord(newCustomer);
        if(!pendingRecord.equals(ReturnCode.CODE_AVAILABLE)){
            return pendingRecord;
        }
        
        try{
            returnCode = this.avmGateway.resubmitTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.RESUBMIT_TRX, userHeader, newCustomer);
            
            // On success the lock is moved from the old payload's id to the new customer's id. The
            // new lock always uses the create type, whatever the transaction type, and both
            // results are discarded.
            if(!returnCode.isError()){
                unlockPendingCustomer(currentCustomer);
                lockPendingInsertCustomer(newCustomer);
            }
        }catch(DraritorException ex){
            throw ex;
        }catch(Exception ex){
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        
        return returnCode;
    }
    
    
    public ReturnCode checkDuplicateRecord(CustomerAdditionalData customer) throws DraritorException{
        ReturnCode returnCode = null;
        try{
            logger.debug("check duplicate record : "+customer);
        }catch(Exception ex){
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        
        return returnCode;
    }
    
    
    public ReturnCode checkDuplicatePendingRecord(CustomerAdditionalData customer) throws DraritorException{
        return null;
    }
    
    
    public ReturnCode checkPendingRecord(CustomerAdditionalData customer) throws DraritorException{
        return null;
    }
    
    
    public ReturnCode checkDataVersion(CustomerAdditionalData customer) throws DraritorException{
        return null;
    }
    
    
    public ReturnCode checkReferensialIntegrity(CustomerAdditionalData customer) throws DraritorException{
        return null;
    }
    
    
    // Uses the current time in milliseconds as the CIF number
    private synchronized Long generatorCustomerCif(){
        Long cif;
        
        // Calendar.getInstance already holds the current time, so setTime moves it to a moment a
        // few nanoseconds later at most. Epoch milliseconds do not depend on the time zone.
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        
        // The primitive long is autoboxed to Long. For example, an instant one second after the
        // epoch yields 1000.
        cif = cal.getTimeInMillis();
        
        return cif;
    }
    
    
    public ReturnCode checkAvailableIntegrity(CustomerAdditionalData customer) throws DraritorException{
        ReturnCode returnCode = ReturnCode.VALID_REFERENTIAL_INTEGRITY;
        
        try{
            // Any exception here, DraritorException included, is wrapped as ERROR_MANAGER because
            // only Exception is caught.
            logger.info("check referential integrity");
            // The DAO count is the only test. A count of 0 yields INVALID_REFERENTIAL_INTEGRITY
            // with the message arguments Customer and Branch/Sales/Questionnaire/City, while a
            // count of 3 leaves VALID_REFERENTIAL_INTEGRITY, which authorizeCustomer requires for
            // a create.
            long result = customerAdditionalDataDAO.countCustomerIntegrity(customer);
            if(result == 0){
                returnCode = ReturnCode.mapReturnCodeMessage(ReturnCode.INVALID_REFERENTIAL_INTEGRITY, new Object[]{MODULE_NAME, DEPENDS_TO_LIST});
                return returnCode;
            }
        }catch(Exception ex){
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        
        // Logged only on the valid path, because the invalid case returns early from inside the
        // try.
        logger.debug("return code : "+returnCode);
        return returnCode;
    }
    
    
    public ReturnCode deleteCustomer(CustomerAdditionalData customer) throws DraritorException{
        return null;
    }
}
