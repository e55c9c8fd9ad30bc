/*
 * Takes spreadsheet rows for IFUA suspensions through upload, approval and storage.
 * processImportFile checks the file name and type, then importIfua turns the row date columns into
 * Date values and submits the rows as one upload group through the UT upload engine.
 * insertUploadData writes a group's file record and its rows. authorizeUploadIfua approves a
 * pending record through the AVM gateway, then inserts it and sets its subscription or redemption
 * status through addIfuaSuspension, then unlocks it; rejectUploadIfua rejects it. DAOs and
 * gateways are looked up in the application context on each call and stored in instance fields
 * that all calls share.
 */
package draritor.avantrade.sinvest.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.dao.CommonDAO;
import draritor.avantrade.foundation.model.dao.FileUploadDAO;
import draritor.avantrade.foundation.model.domain.SingleIdentityFile;
import draritor.avantrade.foundation.model.domain.SingleIdentityUpload;
import draritor.avantrade.foundation.model.engine.CommonEngine;
import draritor.avantrade.foundation.model.integration.AVMGateway;
import draritor.avantrade.foundation.model.integration.AvantradeGateway;
import draritor.avantrade.foundation.model.integration.MessageHeader;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.sinvest.model.dao.UploadIfuaSuspensionDAO;
import draritor.avantrade.sinvest.model.domain.UploadIfuaSuspensionSTG;
import draritor.avantrade.ut.model.dao.UTTransactionUploadDAO;
import draritor.avantrade.ut.model.domain.ProductClosure;
import draritor.avantrade.ut.model.domain.SerializableMedia;
import draritor.avantrade.ut.model.domain.UTTransactionUploadGroup;
import draritor.avantrade.ut.model.domain.UTTrxIfuaSuspensionUpload;
import draritor.avantrade.ut.model.engine.UTTransactionUploadEngine;
import draritor.avm.constants.AVMActionType;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UploadIfuaSuspensionEngine extends CommonEngine {
    private CommonDAO commonDAO;
    private UploadIfuaSuspensionDAO uploadIfuaSuspensionDAO;
    private AvantradeGateway gateWay;
    private AVMGateway avmGateway;
    
    /**
     * Bean name used by every lookup of UploadIfuaSuspensionDAO; MODULE_NAME is the first argument
     * of every message built by the check and unlock methods.
     */
    private static final String DAO_ID = "UploadIfuaSuspensionDAO";
    private static final String MODULE_NAME = "uploadIfuaSuspensionSTG";
    
    private UTTrxIfuaSuspensionUpload ifuaList;
    private UTTransactionUploadGroup trxUploadList;    
    private UTTransactionUploadDAO utTransactionUploadDAO;
    private FileUploadDAO fileUploadDAO;
    private static final String SID = "SID";
    /**
     * The only fileType processImportFile acts on, compared ignoring case.
     */
    private static final String IFUA = "IFUA Suspension Inquiry";
    private static final String INV = "INV";
    private static final String RED = "RED";
    private static final String DIS = "DISTRIBUTED";
    private static final String LIQ = "LIQUIDATION";
    private static final String NAV = "NAV";
   
    /**
     * Each method that uses this DAO first replaces it with a fresh application-context lookup
     * under DAO_ID, so the injected value is overwritten on use.
     */
    public void setUploadIfuaSuspensionDAO(UploadIfuaSuspensionDAO uploadIfuaSuspensionDAO) {
        this.uploadIfuaSuspensionDAO = uploadIfuaSuspensionDAO;
    }

    public void setGateWay(AvantradeGateway gateWay) {
        this.gateWay = gateWay;
    }

    /**
     * authorizeUploadIfua and rejectUploadIfua each look up a local "avmGateway" bean that shadows
     * this field.
     */
    public void setAvmGateway(AVMGateway avmGateway) {
        this.avmGateway = avmGateway;
    }

    private Date appDate = new Date();
    private UUID feeStructureId = null;
    private Long trxSeq = 0l;
    private SingleIdentityFile sidFile = new SingleIdentityFile();
    private List<SingleIdentityUpload> sidUploads = new ArrayList<>();
    private ProductClosure productClosure;
    private String fileName = "";
    
    
    static final Logger logger = LogManager.getLogger(ImportDataEngine.class);
   
    /**
     * Returns a map holding either a "returnCode" rejection or the map from importIfua; checks run
     * in order: extension, duplicate file name, file type. fileName must be non-null, and fileType
     * must be non-null once the first two checks pass.
     */
    public Map<String,Object> processImportFile(String fileName,String fileType, List<Object>[] dataIFUA, SerializableMedia media) throws DraritorException{
        ReturnCode returnCode = null;
        Map<String, Object> resultMap = new HashMap<>();
        logger.info("fileType : " + fileType);
        // The extension test is case-sensitive, so "report.XLS" is rejected as
        // INVALID_FILE_FORMAT.
        if (!(fileName.endsWith(".xls") || fileName.endsWith(".xlsx"))) {
                returnCode = ReturnCode.INVALID_FILE_FORMAT;
        }else{
            fileUploadDAO = (FileUploadDAO) ContextHelper.getApplicationContext().getBean("FileUploadDAO");
            // Any earlier upload with the same file name, counted by the DAO, blocks this one.
            int duplicate = fileUploadDAO.checkDuplicateIfuaFilename(fileName);
            if(duplicate>0){
                returnCode = ReturnCode.DUPLICATE_IFUA_FILE;
            }else if(fileType.equalsIgnoreCase(UploadIfuaSuspensionEngine.IFUA)){
                resultMap = importIfua(fileName, dataIFUA,media);
            }
        }

        // Only the two rejection codes are added here; a map from importIfua is returned
        // unchanged.
        if (returnCode != null) {
            resultMap.put("returnCode", returnCode);
        }
        return resultMap;
    }
   
    /**
     * Reports whether a stored upload already uses this IFUA number. A DraritorException passes
     * through as is; any other exception is logged and rethrown as a DraritorException carrying
     * ERROR_MANAGER, as in the other check, unlock, approve and reject methods.
     */
    public ReturnCode checkDuplicateRecord(UploadIfuaSuspensionSTG uploadIfuaSuspensionSTG) throws DraritorException {
        ReturnCode returnCode = null;
        try{
            logger.info("check duplicate record : " + uploadIfuaSuspensionSTG);
        
            uploadIfuaSuspensionDAO = (UploadIfuaSuspensionDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
            long result =  uploadIfuaSuspensionDAO.countUploadIfuaByCode(uploadIfuaSuspensionSTG.getIfuaNo());
            // A count of 2 gives DATA_ALREADY_EXISTS, a count of 0 gives DATA_NOT_EXISTS; both
            // carry the module name and IFUA number as message arguments.
            returnCode = (result > 0)?
                       ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_ALREADY_EXISTS, new Object[]{MODULE_NAME,uploadIfuaSuspensionSTG.getIfuaNo()}):
                       ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_NOT_EXISTS, new Object[]{MODULE_NAME,uploadIfuaSuspensionSTG.getIfuaNo()});
            return returnCode;
        }catch (DraritorException ex){
            throw ex;
        }catch (Exception ex){
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }
    
    /**
     * Counts pending records of type CREATE_IFUA_SUSPENSION for this IFUA number. Any count above
     * zero means the number is already waiting for approval.
     */
    public ReturnCode checkDuplicatePendingRecord(UploadIfuaSuspensionSTG uploadIfuaSuspensionSTG) throws DraritorException {
        ReturnCode returnCode = null;
        try{
            logger.info("check duplicate pending record : " + uploadIfuaSuspensionSTG);
        
            uploadIfuaSuspensionDAO = (UploadIfuaSuspensionDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
            long result =  uploadIfuaSuspensionDAO.countDuplicatePendingRecord(uploadIfuaSuspensionSTG.getIfuaNo(),TransactionType.CREATE_IFUA_SUSPENSION);
            returnCode = (result > 0)?
                       ReturnCode.mapReturnCodeMessage(ReturnCode.CODE_ALREADY_USED_IN_PENDING, new Object[]{MODULE_NAME,uploadIfuaSuspensionSTG.getIfuaNo()}):
                       ReturnCode.mapReturnCodeMessage(ReturnCode.CODE_AVAILABLE, new Object[]{MODULE_NAME,uploadIfuaSuspensionSTG.getIfuaNo()});
            return returnCode;
        }catch (DraritorException ex){
            throw ex;
        }catch (Exception ex){
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }
   
    /**
     * Deletes the pending record whose id is the suspension id as a string. One or more deleted
     * rows is a successful unlock, and zero is a failed one.
     */
    public ReturnCode unlockPendingUploadIfua(UploadIfuaSuspensionSTG uploadIfuaSuspensionSTG) throws DraritorException {
        ReturnCode returnCode = null;
        try{
            logger.info("unlock pending Ifua : " + uploadIfuaSuspensionSTG);
           
            uploadIfuaSuspensionDAO = (UploadIfuaSuspensionDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
            // A null suspension id throws NullPointerException here, which the generic catch wraps
            // as ERROR_MANAGER.
            int result =  uploadIfuaSuspensionDAO.deletePendingRecordById((uploadIfuaSuspensionSTG.getIfuaSuspensionId()).toString());
            returnCode = (result > 0)?
                       ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_UNLOCK, new Object[]{MODULE_NAME,uploadIfuaSuspensionSTG.getIfuaNo()}):
                       ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_UNLOCK, new Object[]{MODULE_NAME,uploadIfuaSuspensionSTG.getIfuaNo()});
            return returnCode;
        }catch (DraritorException ex){
            throw ex;
        }catch (Exception ex){
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }
    
    /**
     * Approves one pending AVM transaction and, only when the gateway reports
     * AVM_TRANSACTION_COMPLETED, carries out its effect on the data.
     */
    public ReturnCode authorizeUploadIfua(AVMApplicationData avmData, Module module) throws DraritorException{
        ReturnCode returnCode = null;
        // The header is built before the try, so an exception while reading the authenticated
        // principal is not wrapped as ERROR_MANAGER.
        MessageHeader userHeader = new MessageHeader();
        userHeader.setTrxId(avmData.getAvmTrxId());
        userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
        userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
        userHeader.setModuleId(module.getCode());
        userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
        try{
            // The pending record travels as serialized data and is restored to the staging object
            // here before it is approved.
            UploadIfuaSuspensionSTG applicationData = (UploadIfuaSuspensionSTG) Serialization.deserializedObject(avmData.getSerializedData());
            // Header objects are set only for CREATE_IFUA_SUSPENSION; for other types, previous
            // and current stay as a fresh MessageHeader leaves them.
            if(TransactionType.fromInt(avmData.getTrxType()) == TransactionType.CREATE_IFUA_SUSPENSION){ 
                userHeader.setPreviousObject(null);
                userHeader.setCurrentObject(applicationData);
            } 
            
            AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
            returnCode = avmGateway.approveTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.APPROVE_TRX, userHeader, applicationData); 
            // Any other result, error or not, is returned unchanged and nothing is inserted or
            // unlocked.
            if(!returnCode.isError() && returnCode.equals(ReturnCode.AVM_TRANSACTION_COMPLETED)){
                // The approval stamps are set on the same object that is then passed to
                // addIfuaSuspension.
                setLastApprovedBy(applicationData);
                setLastApprovedDate(applicationData);
                setLastVersionDate(applicationData);
                if (TransactionType.fromInt(avmData.getTrxType()) == TransactionType.CREATE_IFUA_SUSPENSION)
                    returnCode = addIfuaSuspension(applicationData);
                // The pending record is unlocked even when the insert reports DATA_FAILED_INSERT,
                // and the caller then gets the insert result, else the unlock result. An exception
                // from the insert skips the unlock.
                ReturnCode unlockCode = unlockPendingUploadIfua(applicationData);
                if (!returnCode.equals(ReturnCode.DATA_FAILED_INSERT))
                    returnCode = unlockCode;
            }
            return returnCode;
        }catch (DraritorException ex){
            throw ex;
        }catch (Exception ex){
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }
    
    /**
     * Rejects the pending AVM transaction with the note as remarks. It returns the gateway's code
     * and does not itself delete the pending record.
     */
    public ReturnCode rejectUploadIfua(AVMApplicationData avmData,String rejectionNote, UploadIfuaSuspensionSTG uploadIfuaSuspensionSTG) throws DraritorException{
        ReturnCode returnCode = null;
        MessageHeader userHeader = new MessageHeader();
        userHeader.setTrxId(avmData.getAvmTrxId());
        userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
        userHeader.setRemarks(rejectionNote);
        // The module is fixed here, while authorizeUploadIfua takes it as a parameter.
        userHeader.setModuleId(Module.UPLOAD_IFUA_SUSPENSION.getCode());
        userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
        try{
            AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
            // The object sent is the caller's staging record, not one deserialized from avmData.
            returnCode = avmGateway.rejectTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.REJECT_TRX, userHeader, uploadIfuaSuspensionSTG);
            return returnCode;
        }catch (DraritorException ex){
            throw ex;
        }catch (Exception ex){
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }
   
    /**
     * Builds one upload group with fresh random ids for the group, each row and the file, and
     * changes the date columns of the caller's rows in place.
     */
    private UTTransactionUploadGroup getUTTransactionUploadGroupObject(String fileName, List<Object>[] dataIFUA, SerializableMedia media){
        
        UTTransactionUploadGroup utTransactionGroup = new UTTransactionUploadGroup();
        utTransactionGroup.setUtTransactionUploadGroupId(UUID.randomUUID());
        UTTrxIfuaSuspensionUpload utTrxIfua = new UTTrxIfuaSuspensionUpload();
        
        for(int i=0 ; i< dataIFUA.length; i++){
            // Columns 10-13 arrive as text and are replaced by parsed dates
            Date effectiveDate = !dataIFUA[i].get(10).toString().isEmpty() ? DateUtil.toDate((String)dataIFUA[i].get(10), "yyyyMMdd") : null;
            Date ifuaDate = !dataIFUA[i].get(11).toString().isEmpty() ? DateUtil.toDate((String)dataIFUA[i].get(11), "yyyyMMddHHmmss") : null;
            // Columns 10 and 11 are tested for an empty string and columns 12 and 13 for null, so
            // a null in column 10 or 11 throws NullPointerException, and a non-null value in
            // column 12 or 13 must be a String.
            Date closeDate = ((dataIFUA[i].get(12)) != null)? DateUtil.toDate((String)dataIFUA[i].get(12), "yyyyMMdd") : null;
            Date closeDateInputTime = ((dataIFUA[i].get(13)) != null)? DateUtil.toDate((String)dataIFUA[i].get(13), "yyyyMMddHHmmss") : null;
            
            logger.info("ifuaDate : " + ifuaDate);
            // A cell is replaced only when parsing returned a Date; otherwise it keeps its
            // original value.
            if(ifuaDate!=null)
                dataIFUA[i].set(11, ifuaDate);
            if(closeDateInputTime!=null)
                dataIFUA[i].set(13, closeDateInputTime);
            if(effectiveDate!=null)
                dataIFUA[i].set(10,effectiveDate);
            if(closeDate!=null)
                dataIFUA[i].set(12,closeDate);
            
            // Called once per row with that row's parsed IFUA date, which may be null, and a new
            // UUID.
            utTrxIfua.setUploadIfuaGroupId(ifuaDate,UUID.randomUUID());
        }
        
        // This id is later appended to every row by insertUploadData to tie the rows to their file
        // record.
        utTrxIfua.setFileUploadId(UUID.randomUUID());
        utTrxIfua.setFileName(fileName);
        utTrxIfua.setExcelFile(media);
        
        if(dataIFUA!=null){
            utTrxIfua.setIfuaList(dataIFUA);
        }

        utTransactionGroup.setTrxIfuaSuspensionUpload(utTrxIfua);  
        return utTransactionGroup;
   }
  
   /**
    * Inserts the staging record, then sets the IFUA's status: -1 when classification is
    * "suspension", ignoring case, and 0 for any other value. The status goes to the subscription
    * column when suspensionType is "subscription", ignoring case, and to the redemption column
    * otherwise.
    */
   public ReturnCode addIfuaSuspension(UploadIfuaSuspensionSTG uploadIfuaSuspensionSTG) throws Exception {
        ReturnCode returnCode = ReturnCode.UPLOAD_SUCCESS;
        try{
            uploadIfuaSuspensionDAO = (UploadIfuaSuspensionDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
            int result =  uploadIfuaSuspensionDAO.addIfuaSuspension(uploadIfuaSuspensionSTG);
            // One or more inserted rows counts as success; the initial UPLOAD_SUCCESS is always
            // overwritten before return.
            returnCode = (result > 0)?
                       ReturnCode.DATA_SUCCESSFULLY_INSERT : ReturnCode.DATA_FAILED_INSERT;
            if (returnCode == ReturnCode.DATA_SUCCESSFULLY_INSERT) {
                logger.info("Success ?");
                logger.info("Staging data content : " + uploadIfuaSuspensionSTG.toString());
                // Status -1 marks a suspension, 0 marks a lifting
                if (uploadIfuaSuspensionSTG.getClassification().equalsIgnoreCase("suspension")) {
                    if (uploadIfuaSuspensionSTG.getSuspensionType().equalsIgnoreCase("subscription")) {
                        // A status update that changes no rows is only logged; the method still
                        // returns DATA_SUCCESSFULLY_INSERT.
                        if (uploadIfuaSuspensionDAO.updateSubscriptionSuspension(uploadIfuaSuspensionSTG.getIfuaNo(),-1) == 0) 
                            logger.info("Failed to update subscription suspension status !");
                    } else {
                        if (uploadIfuaSuspensionDAO.updateRedemptionSuspension(uploadIfuaSuspensionSTG.getIfuaNo(), -1) == 0)
                            logger.info("Failed to update redemption suspension status !");
                    }
                } else {
                    if (uploadIfuaSuspensionSTG.getSuspensionType().equalsIgnoreCase("subscription")) {
                        if (uploadIfuaSuspensionDAO.updateSubscriptionSuspension(uploadIfuaSuspensionSTG.getIfuaNo(),0) == 0) 
                            logger.info("Failed to update subscription lifting status !");
                    } else {
                        if (uploadIfuaSuspensionDAO.updateRedemptionSuspension(uploadIfuaSuspensionSTG.getIfuaNo(), 0) == 0)
                            logger.info("Failed to update redemption lifting status !");
                    }
                }
            } 
            return returnCode;
        }catch (Exception ex){
            // Any exception caught here, including a null classification or suspensionType, is
            // rethrown as a new DraritorException with ERROR_MANAGER.
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }  
   }

   /**
    * Stamps the group's creator and creation date, then submits it to the Avantrade gateway under
    * a new random transaction id and returns the gateway's code.
    */
   public ReturnCode submitTransactionUpload(TransactionType trxType, Module module, UTTransactionUploadGroup utTransactionUploadGroup) throws DraritorException{
        setCreatedBy(utTransactionUploadGroup);
        setCreatedDate(utTransactionUploadGroup);
        logger.info("submit upload data");
        MessageHeader userHeader = new MessageHeader();
        userHeader.setTrxId(UUID.randomUUID());
        userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
        userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
        // The approver name is filled with the submitter's own username.
        userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
        // The node id is taken from the principal's context id.
        userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
        userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
        userHeader.setModuleId(module.getCode());
        userHeader.setPreviousObject(null);
        userHeader.setCurrentObject(utTransactionUploadGroup);
        try{
            AvantradeGateway gateWay = (AvantradeGateway) ContextHelper.getApplicationContext().getBean("avantradeGateway");
            ReturnCode result = gateWay.submitData(trxType, utTransactionUploadGroup, userHeader);
            return result;
        }catch (DraritorException ex){
            throw ex;
        }catch (Exception ex){
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }
    
    /**
     * Stores the file record, then each row with two extra values, and reports UPLOAD_SUCCESS when
     * the row inserts affected at least one row in total.
     */
    public ReturnCode insertUploadData(UTTransactionUploadGroup utTransactionUploadGroup) throws DraritorException {
        logger.info("insert upload data");
        ReturnCode returnCode = ReturnCode.UPLOAD_FAILED;
        // This lookup is outside the try, so a failure here propagates instead of becoming
        // UPLOAD_FAILED.
        fileUploadDAO = (FileUploadDAO) ContextHelper.getApplicationContext().getBean("FileUploadDAO");
        int result = 0;
        try{
            utTransactionUploadDAO = (UTTransactionUploadDAO) ContextHelper.getApplicationContext().getBean("UTTransactionUploadDAO");
            
            UTTrxIfuaSuspensionUpload trxIfuaUpload = utTransactionUploadGroup.getTrxIfuaSuspensionUpload();
            logger.info("start insert staging data trx ifua suspension :" + trxIfuaUpload);
            
            // A group without an IFUA upload inserts nothing, and result 0 gives UPLOAD_FAILED.
            if(trxIfuaUpload != null){

                // The file record is written before any row, so rows can reference its id.
                fileUploadDAO.addFileUpload(trxIfuaUpload);
                List<Object>[] trxs = trxIfuaUpload.getIfuaList();
                
                if(trxs != null){
                    logger.info("start insert :" + trxs.length);
                    
                    for(int j=0; j < trxs.length; j++){

                        // Null rows are skipped; the appended values change the row lists held by
                        // the group, adding two entries to each row on every call.
                        if(trxs[j] != null){
                            logger.info("size data :" + trxs[j].size());
                            // Each row is extended with the file upload id and its own row id
                            trxs[j].add(trxIfuaUpload.getFileUploadId());
                            trxs[j].add(UUID.randomUUID());
                            // Row results are summed, so 3 rows that each insert 1 give 3 and
                            // success, while all rows returning 0 give UPLOAD_FAILED.
                            result += utTransactionUploadDAO.insertTrxIfuaSuspension(trxs[j]);
                            
                        } 
                    }
                } 
            }

            returnCode = (result > 0)?
                        ReturnCode.UPLOAD_SUCCESS : ReturnCode.UPLOAD_FAILED;
            return returnCode;
        }catch (DraritorException ex){
            // Every failure, DraritorException included, is logged and reported as UPLOAD_FAILED
            // instead of being thrown.
            logger.error(ex.getMessage(), ex);
            return ReturnCode.UPLOAD_FAILED; 
        }catch (Exception ex){
            logger.error(ex.getMessage(), ex);
            return ReturnCode.UPLOAD_FAILED; 
        }
    }

    /**
     * Submits through the UT upload engine's submitTransactionUploadIfua, not through this class's
     * submitTransactionUpload, and returns that engine's map to processImportFile.
     */
    private Map<String, Object> importIfua(String fileName, List<Object>[] dataIFUA, SerializableMedia media) throws DraritorException{
        UTTransactionUploadGroup utTransactionGroup = getUTTransactionUploadGroupObject(fileName,dataIFUA,media);
        UTTransactionUploadEngine utTransactionUploadEngine = (UTTransactionUploadEngine) ContextHelper.getApplicationContext().getBean("UTTransactionUploadEngine");
        return utTransactionUploadEngine.submitTransactionUploadIfua(TransactionType.CREATE_IFUA_SUSPENSION, Module.UPLOAD_IFUA_SUSPENSION, utTransactionGroup);
    }
    
}
