/*
 * Runs changes to a Privilege through an approval workflow. A submission first checks CommonDAO
 * for an existing pending-approval row for the permission id and stops if one is found. Otherwise
 * AvantradeGateway receives the submission, and the result decides the next step: with no workflow
 * the status update is applied at once through PrivilegeManager, and otherwise a ReservedCode lock
 * row is written. Approve, reject, cancel and resubmit go through AVMGateway using the transaction
 * id carried in AVMApplicationData. A completed approval applies the update and deletes the lock
 * row, and a successful cancel only deletes the lock row.
 */
package draritor.avantrade.foundation.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.dao.CommonDAO;
import draritor.avantrade.foundation.model.domain.ReservedCode;
import draritor.avantrade.foundation.model.integration.AVMGateway;
import draritor.avantrade.foundation.model.integration.AvantradeGateway;
import draritor.avantrade.foundation.model.integration.MessageHeader;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avm.constants.AVMActionType;
import draritor.avm.domain.AVMApplicationData;
import draritor.entity.api.manager.PrivilegeManager;
import draritor.entity.model.dao.PrivilegeMapper;
import draritor.entity.model.domain.Privilege;
import draritor.util.Serialization;

import java.util.Date;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FunctionEngine extends CommonEngine {
   
    /**
     * Reassigned from the application context at the start of checkPendingRecord,
     * lockPendingUpdatePrivilege and unlockPendingFunction, so concurrent calls on one engine
     * instance share and overwrite this field.
     */
    private CommonDAO dao;
    private PrivilegeMapper mapper;    
    private static final Logger logger = LogManager.getLogger(FunctionEngine.class);
    /**
     * Passed with the permission name to mapReturnCodeMessage so every code returned here carries
     * the module label and the affected record.
     */
    private static final String MODULE_NAME = "Function Management";
    
    /**
     * Only privilege is checked, submitted and locked, while prevPrivilege and newPrivilege are
     * carried in the header as the before and after objects for the workflow.
     */
    public ReturnCode submitFunctionManagement(final TransactionType trxType, 
                                                final Privilege privilege,
                                                final Privilege newPrivilege,
                                                final Privilege prevPrivilege) throws DraritorException {
        
        MessageHeader userHeader = new MessageHeader();

        userHeader.setTrxId(UUID.randomUUID());
        userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
        userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
        userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
        userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
        userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
        userHeader.setModuleId(Module.FUNCTION.getCode());
        userHeader.setPreviousObject(prevPrivilege);
        userHeader.setCurrentObject(newPrivilege);

        //Start check pending approval / lock status
        ReturnCode pendingRecord = checkPendingRecord(privilege);
        // Any code other than DATA_NOT_EXISTS_IN_PENDING_APPROVAL means a lock row already exists
        // for this permission id, so nothing is submitted and that code goes back to the caller.
        if(!pendingRecord.equals(ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL)){
            return pendingRecord;
        }
        //End check pending approval / lock status
        try {
            
            // The gateway is looked up by bean name on each call rather than held in a field.
            AvantradeGateway gateWay = (AvantradeGateway) ContextHelper.getApplicationContext().getBean("avantradeGateway");
            ReturnCode result = gateWay.submitData(trxType, 
                                                   privilege, 
                                                   userHeader);

            // AVM_NO_WORKFLOW means no approval step applies, so the status is written immediately
            // and no lock row is created. Any other non-error code means the request now awaits
            // approval, so the record is locked. Error codes are returned unchanged.
            if (result.equals(ReturnCode.AVM_NO_WORKFLOW)) {
                result = updateFunction(privilege);
            }
            else if (!result.isError()) {
                // lock the record as pending approval
                result = lockPendingUpdatePrivilege(privilege);
            }
            return result;
        }
        catch (DraritorException ex) {
            // DraritorException is rethrown unchanged to keep its code; anything else is logged and
            // wrapped as ERROR_MANAGER.
            throw ex;
        }
        catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * Writes a ReservedCode row whose data id is the permission id as a string, the same key that
     * checkPendingRecord counts and unlockPendingFunction deletes. The transaction type is fixed
     * to UPDATE_FUNCTION and the transaction id is a fresh UUID, not the one sent in the
     * submission header.
     */
    public ReturnCode lockPendingUpdatePrivilege(final Privilege privilege) throws DraritorException {
        ReturnCode returnCode = null;

        try {
            logger.info("lock pending function");
            dao = (CommonDAO) ContextHelper.getApplicationContext().getBean("CommonDAO");
            
            //Add pending holder
            ReservedCode reservedCode = new ReservedCode();
            reservedCode.setTrxType(TransactionType.UPDATE_FUNCTION.getCode());
            reservedCode.setTrxId(UUID.randomUUID());
            reservedCode.setDataId(privilege.getPermissionId().toString());
            reservedCode.setUniqueCode(privilege.getPermissionName());
            reservedCode.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
            reservedCode.setCreatedDate(new Date());

            int result = dao.addPendingRecord(reservedCode);

            // The DAO row count decides the outcome: for example, 1 inserted row gives
            // DATA_SUCCESSFULLY_LOCK_UPDATE, and 0 gives DATA_FAILED_LOCK.
            returnCode = (result > 0) ? 
                    ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE, 
                            MODULE_NAME, privilege.getPermissionName()) : 
                    ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_LOCK, 
                            MODULE_NAME, privilege.getPermissionName());
            return returnCode;
        } 
        catch (DraritorException ex) {
            throw ex;
        } 
        catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * Sends the rejection note as the header remarks. The gateway's code is returned as is, and
     * this method reads or deletes no pending row.
     */
    public ReturnCode rejectPrivilege(final AVMApplicationData avmData, 
                                      final String rejectionNote, 
                                      final Privilege privilege) throws DraritorException {
        ReturnCode returnCode = null;
        
        MessageHeader userHeader = new MessageHeader();
        
        userHeader.setTrxId(avmData.getAvmTrxId());
        userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
        userHeader.setRemarks(rejectionNote);        
        userHeader.setModuleId(Module.FUNCTION.getCode());
        userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());        
        
        try {
            AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
            // The workflow record stores the transaction type as an int, and
            // TransactionType.fromInt converts it back for the gateway.
            returnCode = avmGateway.rejectTransaction(TransactionType.fromInt(avmData.getTrxType()),
                                       AVMActionType.REJECT_TRX, 
                                       userHeader, 
                                       privilege);
            return returnCode;
        } 
        catch (DraritorException ex) {
            throw ex;
        } 
        catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * The approved Privilege comes from the serialized data in avmData rather than from the
     * caller. The privilege stored under the same permission id is loaded so the header can show
     * the before state.
     */
    public ReturnCode authorizePrivilege(final AVMApplicationData avmData) throws DraritorException {
        ReturnCode returnCode = null;
       
        MessageHeader userHeader = new MessageHeader();
        
        userHeader.setTrxId(avmData.getAvmTrxId());
        userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
        userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
        userHeader.setModuleId(Module.FUNCTION.getCode());
        userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
        
        try {            
            PrivilegeManager privilegeManager = (PrivilegeManager) ContextHelper.getBean("PrivilegeManager");
            
            Privilege applicationData = (Privilege) Serialization.deserializedObject(avmData.getSerializedData());
            Privilege oldPrivilege = privilegeManager.getPrivilege(applicationData.getPermissionId());
            
            // For UPDATE_FUNCTION the header pairs the stored privilege as previous with the
            // submitted one as current. For any other type the submitted data becomes the previous
            // object and current is null.
            if(TransactionType.fromInt(avmData.getTrxType()) == TransactionType.UPDATE_FUNCTION){
                userHeader.setPreviousObject(oldPrivilege);
                userHeader.setCurrentObject(applicationData);
            }else{
                userHeader.setPreviousObject(applicationData);
                userHeader.setCurrentObject(null);    
            }

            AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
            returnCode = avmGateway.approveTransaction(TransactionType.fromInt(avmData.getTrxType()), 
                                        AVMActionType.APPROVE_TRX, 
                                        userHeader, 
                                        applicationData);

            // Only AVM_TRANSACTION_COMPLETED applies the change; any other code, error or not, is
            // returned without touching the privilege or the lock row.
            if (!returnCode.isError() && returnCode.equals(ReturnCode.AVM_TRANSACTION_COMPLETED)) {

                // Both the update and the unlock run before failedWriteOrUnlock receives their two
                // codes, so the lock row is deleted even when the update matched no row. It is not
                // deleted if updateFunction throws.
                returnCode = updateFunction(applicationData);
                
                // release the pending approval lock
                returnCode = failedWriteOrUnlock(returnCode, unlockPendingFunction(applicationData));
                
            }
            return returnCode;
        } 
        catch (DraritorException ex) {
            throw ex;
        } 
        catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * Cancels as the current user, with empty remarks. The payload is passed to the gateway as an
     * untyped deserialized object.
     */
    public ReturnCode cancelPrivilege(final AVMApplicationData avmData) throws DraritorException {
        ReturnCode returnCode = null;
       
        MessageHeader messageHeader = new MessageHeader();
        
        messageHeader.setTrxId(avmData.getAvmTrxId());
        messageHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
        messageHeader.setRemarks("");        
        messageHeader.setModuleId(Module.FUNCTION.getCode());
        messageHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
        
        try {
            AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
            
            Object serializedData = Serialization.deserializedObject(avmData.getSerializedData());
            
            returnCode = avmGateway.cancelTransaction(TransactionType.fromInt(avmData.getTrxType()),
                                       AVMActionType.CANCEL_TRX, 
                                       messageHeader, 
                                       serializedData);

            // After a non-error cancel the lock row is deleted, but the unlock code is discarded
            // and the cancel code is returned. The cast to Privilege happens after the gateway
            // call, so a payload of another type fails only after the cancel has gone through.
            if (!returnCode.isError()) {
                // release the pending approval lock
                unlockPendingFunction((Privilege) serializedData);
            }        
            return returnCode;
            
        } 
        catch (DraritorException ex) {
            throw ex;
        } 
        catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),ex);
        }
   
    }

    /**
     * The stored serialized privilege becomes the header's previous object, and the new privilege
     * is both the current object and the payload. No lock row is added or removed, so the one
     * written at submission stays in place.
     */
    public ReturnCode resubmitPrivilege(final AVMApplicationData avmData, 
                                        final Privilege privilege) throws DraritorException {
        
        // Deserialization sits outside the try block, so any exception from it propagates without
        // being logged or wrapped as ERROR_MANAGER.
        Privilege currentPrivilege = (Privilege) Serialization.deserializedObject(avmData.getSerializedData());
        
        ReturnCode returnCode = null;
       
        MessageHeader userHeader = new MessageHeader();
        userHeader.setTrxId(avmData.getAvmTrxId());
        userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
        userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
        userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
        userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
        userHeader.setModuleId(Module.FUNCTION.getCode());
        userHeader.setPreviousObject(currentPrivilege);
        userHeader.setCurrentObject(privilege);
        
        try {
            AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
                          
            returnCode = avmGateway.resubmitTransaction(TransactionType.fromInt(avmData.getTrxType()),
                                         AVMActionType.RESUBMIT_TRX, 
                                         userHeader, 
                                         privilege);
            
            return returnCode;
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * Starts from DATA_ALREADY_EXISTS_IN_PENDING_APPROVAL and switches only when the count for the
     * permission id is exactly 0. A count of 1 or 2 keeps the "already exists" code. The first log
     * line reads the privilege outside the try block, so a null privilege fails there unwrapped.
     */
    public ReturnCode checkPendingRecord(final Privilege privilege) throws DraritorException {
        logger.info("privilege="+privilege.getPermissionName());
        ReturnCode pendingRecord = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_ALREADY_EXISTS_IN_PENDING_APPROVAL, 
                MODULE_NAME, 
                privilege.getPermissionName());
          
        try {
            dao = (CommonDAO) ContextHelper.getApplicationContext().getBean("CommonDAO");
            logger.info("privilegeId="+privilege.getPermissionId());
            if (dao.countPendingRecord(privilege.getPermissionId().toString()) == 0) {
                pendingRecord = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL, 
                        MODULE_NAME, 
                        privilege.getPermissionName());
                logger.info("suksessss pending record");
            }
            else {
                logger.debug("there is pending record");
            }
            return pendingRecord;
        } 
        catch (DraritorException ex) {
            throw ex;
        } 
        catch (Exception ex) {
            logger.error(ex.getMessage(), ex);            
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }
    
    /**
     * Unlike the other methods, this wraps every exception in ERROR_MANAGER, including
     * DraritorException, so the original code is lost.
     */
    public ReturnCode updateFunction(Privilege privilege) throws DraritorException {
        ReturnCode returnCode = null;
        
        try {
            int result = 0;
            
            PrivilegeManager privilegeManager = (PrivilegeManager) ContextHelper.getBean("PrivilegeManager");
            // Returns the number of affected rows: above 0 gives DATA_SUCCESSFULLY_UPDATE, and 0
            // gives DATA_FAILED_UPDATE.
            result = privilegeManager.updatePrivilegeStatus(privilege);
            
            returnCode = (result > 0) ? 
                    ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_UPDATE, 
                                MODULE_NAME, privilege.getPermissionName()) : 
                    ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_UPDATE, 
                                MODULE_NAME, privilege.getPermissionName());
        } 
        catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        
        return returnCode;
    }
    
        /**
         * Deletes pending rows matching the permission id string. If no row matched, for example
         * because the record was never locked, it returns DATA_FAILED_UNLOCK rather than throwing.
         */
        public ReturnCode unlockPendingFunction(final Privilege privilege) throws DraritorException {
        ReturnCode returnCode = null;
        
        try {
            logger.info("unlock pending privilege : "+privilege);
            dao = (CommonDAO) ContextHelper.getApplicationContext().getBean("CommonDAO");

            int result = dao.deletePendingRecordById(privilege.getPermissionId().toString());

            returnCode = (result > 0) ? 
                                    ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_UNLOCK, 
                                            MODULE_NAME, 
                                            privilege.getPermissionName()) : 
                                    ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_UNLOCK, 
                                            MODULE_NAME, 
                                            privilege.getPermissionName());
            
            return returnCode;
        } 
        catch (DraritorException ex) {
            throw ex;
        } 
        catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }
    
}
