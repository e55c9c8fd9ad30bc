/*
 * Runs the personal-customer upload workflow, from first submission through approval, rejection,
 * cancellation or resubmission, and provides referential-integrity and duplicate counts used to
 * check the upload. Each step builds a MessageHeader from the authenticated principal and sends it
 * through a gateway bean looked up by name in the Spring application context. When the gateway
 * answers without error, the matching database work follows: staging detail rows and a file record
 * on submit, a master customer insert on approve, or a file status change (SUB, REJ, CAN, APP).
 * DAOs are fetched from the context on each call into instance fields rather than injected.
 * insertToTrxUploadCustomerPersonal relies on the fileUploadDAO field having been fetched first by
 * submitUploadCustomerPersonal or deleteStagingData.
 */
package draritor.avantrade.ut.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.dao.AccountDAO;
import draritor.avantrade.foundation.model.dao.FileUploadDAO;
import draritor.avantrade.foundation.model.engine.CommonEngine;
import draritor.avantrade.foundation.model.integration.AVMGateway;
import draritor.avantrade.foundation.model.integration.AvantradeGateway;
import draritor.avantrade.foundation.model.integration.MessageHeader;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.dao.UploadCustomerPersonalDAO;
import draritor.avantrade.ut.model.domain.UploadCustomerPersonal;
import draritor.avantrade.ut.model.domain.UploadCustomerPersonalDetail;
import draritor.avm.constants.AVMActionType;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The inherited audit setters (created, last approved, last updated, last version) are applied to
 * the domain object before it is placed in a header or written by a DAO, so the stamped values
 * travel with it.
 */
public class UploadCustomerPersonalEngine extends CommonEngine
{
    private static final Logger logger = LogManager.getLogger(UploadCustomerPersonalEngine.class);
    /**
     * Shared by submit and the insert step: it is set here only by submitUploadCustomerPersonal
     * and deleteStagingData and read by insertToTrxUploadCustomerPersonal.
     */
    private FileUploadDAO fileUploadDAO;
    /**
     * Reassigned from the application context at the start of nearly every method, so its value is
     * always the latest lookup rather than a configured dependency.
     */
    private UploadCustomerPersonalDAO uploadCustomerPersonalDAO;
    private AccountDAO accountDao;

    private static final String MODULE_NAME = "Upload Customer Personal";

    /**
     * Passed as the second message argument when the integrity count finds nothing, naming the
     * reference tables the customer must exist in.
     */
    private static final String DEPENDS_TO_LIST = "Branch/Sales/City";

    /**
     * Returns the gateway code unchanged for AVM_NO_WORKFLOW or any error code; only a non-error,
     * workflow-backed result is replaced by the outcome of the local staging insert.
     */
    public ReturnCode submitUploadCustomerPersonal(TransactionType trxType, Module module, UploadCustomerPersonal uploadCustomerPersonal) throws DraritorException
    {

        // Stamping happens before the header is built because the same object becomes the header's
        // current object and the gateway payload.
        setCreatedBy(uploadCustomerPersonal);
        setCreatedDate(uploadCustomerPersonal);

        logger.info("submit upload data");
        MessageHeader userHeader = new MessageHeader();
        // A fresh random transaction id marks this as a new workflow item; reject, cancel,
        // resubmit and approve instead reuse the id stored in AVMApplicationData.
        userHeader.setTrxId(UUID.randomUUID());
        userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
        userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
        // The approver name is filled with the submitter's own username at submission time, not
        // with a separate approver.
        userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
        userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
        userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
        userHeader.setModuleId(module.getCode());
        // A new upload has no earlier state, so only the current object is set.
        userHeader.setPreviousObject(null);
        userHeader.setCurrentObject(uploadCustomerPersonal);
        try
        {
            AvantradeGateway gateWay = (AvantradeGateway) (ContextHelper.getApplicationContext().getBean("avantradeGateway"));
            ReturnCode result = gateWay.submitData(trxType, uploadCustomerPersonal, userHeader);

            // Must be fetched before insertToTrxUploadCustomerPersonal runs, because that method
            // reads this field without looking it up itself.
            fileUploadDAO = (FileUploadDAO) ContextHelper.getApplicationContext().getBean("FileUploadDAO");
            // With no workflow configured, nothing is written to the staging tables here and
            // AVM_NO_WORKFLOW is returned to the caller as is.
            if (result.equals(ReturnCode.AVM_NO_WORKFLOW))
            {
                logger.info("no workflow");
            }
            else if (!result.isError())
            {
                logger.info("no workflow error");
                // The result is overwritten, so a successful submit followed by a failed detail
                // insert reports UPLOAD_FAILED.
                result = insertToTrxUploadCustomerPersonal(uploadCustomerPersonal);
            }
            return result;
        }
        catch (DraritorException ex)
        {
            // Domain exceptions pass through unchanged; any other checked or unchecked failure is
            // wrapped in a RuntimeException rather than a DraritorException.
            throw ex;
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Yields VALID_REFERENTIAL_INTEGRITY unless the DAO count is exactly zero, in which case a
     * formatted INVALID_REFERENTIAL_INTEGRITY code is returned instead of thrown.
     */
    public ReturnCode checkAvailableIntegrity(UploadCustomerPersonalDetail customerUpload) throws DraritorException
    {
        ReturnCode returnCode = ReturnCode.VALID_REFERENTIAL_INTEGRITY;
        try
        {
            logger.info("check referential integrity");
            uploadCustomerPersonalDAO = (UploadCustomerPersonalDAO) ContextHelper.getApplicationContext().getBean("UploadCustomerPersonalDAO");

            // The count covers the whole detail row; only zero is treated as a failure, so any
            // positive count passes.
            long result = uploadCustomerPersonalDAO.countCustomerIntegrity(customerUpload);

            if (result == 0)
            {
                // For a row with CIF "C001" and no matching references, the message is built from
                // the arguments "C001" and "Branch/Sales/City".
                returnCode = ReturnCode.mapReturnCodeMessage(ReturnCode.INVALID_REFERENTIAL_INTEGRITY, new Object[]
                {
                    customerUpload.getCustomerCif(), DEPENDS_TO_LIST
                });
                return returnCode;
            }
        }
        catch (Exception ex)
        {
            logger.error(ex.getMessage(), ex);
            // Everything raised inside the try, including the bean lookup, is logged and rethrown
            // as a DraritorException carrying the ERROR_MANAGER code.
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        logger.debug("return code : " + returnCode);
        return returnCode;
    }

    /**
     * Writes the staging data in three steps, detail rows, then the file registration, then a file
     * row marked "SUB", and reports UPLOAD_SUCCESS only if the detail insert affected at least one
     * row.
     */
    public ReturnCode insertToTrxUploadCustomerPersonal(UploadCustomerPersonal uploadCustomerPersonal) throws DraritorException
    {
        uploadCustomerPersonalDAO = (UploadCustomerPersonalDAO) ContextHelper.getApplicationContext().getBean("UploadCustomerPersonalDAO");
        // The initial value is overwritten in every path that returns normally, so it only matters
        // if the assignment is moved.
        ReturnCode returnCode = ReturnCode.UPLOAD_FAILED;

        try
        {
            int result = 0;
            // A null upload skips all writes; result stays 0 and UPLOAD_FAILED is returned.
            if (uploadCustomerPersonal != null)
            {
                // insert the upload details
                result = uploadCustomerPersonalDAO.insertUploadCustomerPersonalDetail(uploadCustomerPersonal);

                // File registration and the file row are written only after detail rows exist, so
                // a zero-row detail insert leaves no file record behind.
                if (result > 0)
                {
                    // register the uploaded file
                    fileUploadDAO.addFileUpload(uploadCustomerPersonal);

                    // record the upload file with submitted status
                    Object[] customerPersonalFile =
                    {
                        uploadCustomerPersonal.getFileUploadId(), uploadCustomerPersonal.getFileName(), uploadCustomerPersonal.getCreatedBy(), uploadCustomerPersonal.getCreatedDate(), "SUB"
                    };

                    // Array order is file upload id, file name, creator, created date, status; the
                    // DAO reads these positionally.
                    uploadCustomerPersonalDAO.insertUploadCustomerPersonalFile(customerPersonalFile);
                }
            }
            // Example: three detail rows inserted gives result 3 and UPLOAD_SUCCESS; zero rows
            // gives UPLOAD_FAILED. The return values of the two file writes do not affect this
            // code.
            returnCode = (result > 0) ? ReturnCode.UPLOAD_SUCCESS : ReturnCode.UPLOAD_FAILED;
            return returnCode;
        }
        catch (DraritorException e1)
        {
            logger.error(e1.getMessage(), e1);
            throw e1;
        }
        catch (Exception e)
        {
            // Failures are logged here and rethrown unchanged; nothing is wrapped in this method.
            logger.error(e.getMessage(), e);
            throw e;
        }
    }

    /**
     * Rejects an existing workflow transaction identified by the AVM transaction id, with the
     * current user as approver and the rejection note as remarks, then marks the file "REJ" when
     * the gateway succeeds.
     */
    public ReturnCode rejectTransactionUpload(AVMApplicationData avmData, Module module, String rejectionNote, UploadCustomerPersonal uploadCustomerPersonal) throws DraritorException
    {

        ReturnCode returnCode = null;
        MessageHeader userHeader = new MessageHeader();
        userHeader.setTrxId(avmData.getAvmTrxId());
        userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
        userHeader.setRemarks(rejectionNote);
        userHeader.setModuleId(module.getCode());
        userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
        try
        {
            AVMGateway avmGateway = (AVMGateway) (ContextHelper.getApplicationContext().getBean("avmGateway"));

            // The transaction type is recovered from its stored integer form so the gateway sees
            // the same type the item was submitted with.
            returnCode = avmGateway.rejectTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.REJECT_TRX, userHeader, uploadCustomerPersonal);

            if (!returnCode.isError())
            {
                // The status update's own return code is ignored; the gateway code is what the
                // caller receives, even if the update yields UPLOAD_FAILED.
                updateUploadCustomerPersonalFileStatus(uploadCustomerPersonal, "REJ");
            }
            return returnCode;
        }
        catch (DraritorException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }

    }

    /**
     * Sets the file record for the upload's file id to the given status together with
     * last-approver and approval date, and returns UPLOAD_SUCCESS unless the lookup or update
     * throws.
     */
    public ReturnCode updateUploadCustomerPersonalFileStatus(UploadCustomerPersonal uploadCustomerPersonal, String status) throws DraritorException
    {

        ReturnCode returnCode = ReturnCode.UPLOAD_SUCCESS;

        // The approval stamps are applied before building the array so the DAO receives the
        // current user and date as the status change author.
        setLastApprovedBy(uploadCustomerPersonal);
        setLastApprovedDate(uploadCustomerPersonal);

        try
        {

            uploadCustomerPersonalDAO = (UploadCustomerPersonalDAO) ContextHelper.getApplicationContext().getBean("UploadCustomerPersonalDAO");

            // A null upload performs no update and still returns UPLOAD_SUCCESS.
            if (uploadCustomerPersonal != null)
            {
                logger.info("delete customer stagging");

                // Array order is file upload id, status, approver, approval date;
                // insertToMstCustomer builds the same layout with the fixed status "APP".
                Object[] objects =
                { uploadCustomerPersonal.getFileUploadId(), status, uploadCustomerPersonal.getLastApprovedBy(), uploadCustomerPersonal.getLastApprovedDate()
                };
                
                uploadCustomerPersonalDAO.updateUploadCustomerPersonalFileStatus(objects);
            }
        }
        catch (Exception ex)
        {
            logger.error(ex.getMessage(), ex);
            // Failures are swallowed into UPLOAD_FAILED, so callers that ignore the return value
            // never see them.
            return ReturnCode.UPLOAD_FAILED;
        }
        return returnCode;
    }

    /**
     * Removes staging rows by the upload's file id; a null upload is a no-op that reports success,
     * and any failure is logged and reported as UPLOAD_FAILED instead of thrown.
     */
    public ReturnCode deleteStagingData(UploadCustomerPersonal uploadCustomerPersonal) throws DraritorException
    {
        logger.info("process delete staging data");

        ReturnCode returnCode = ReturnCode.UPLOAD_SUCCESS;
        try
        {
            // Besides the staging DAO, this also fills the fileUploadDAO field used later by
            // insertToTrxUploadCustomerPersonal.
            fileUploadDAO = (FileUploadDAO) ContextHelper.getApplicationContext().getBean("FileUploadDAO");
            uploadCustomerPersonalDAO = (UploadCustomerPersonalDAO) ContextHelper.getApplicationContext().getBean("UploadCustomerPersonalDAO");

            if (uploadCustomerPersonal != null)
            {
                logger.info("delete customer stagging");

                uploadCustomerPersonalDAO.deleteStagingData(uploadCustomerPersonal.getFileUploadId());
            }
            return returnCode;
        }
        catch (Exception ex)
        {
            logger.error(ex.getMessage(), ex);
            return ReturnCode.UPLOAD_FAILED;
        }
    }

    /**
     * Cancels a pending transaction for the fixed UPLOAD_CUSTOMER_PERSONAL module with empty
     * remarks, then marks the file "CAN" when the gateway succeeds.
     */
    public ReturnCode cancelUploadCustomerPersonal(AVMApplicationData avmData, UploadCustomerPersonal uploadCustomerPersonal) throws DraritorException
    {

        ReturnCode returnCode = null;
        MessageHeader messageHeader = new MessageHeader();
        messageHeader.setTrxId(avmData.getAvmTrxId());
        messageHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
        messageHeader.setRemarks("");
        messageHeader.setModuleId(Module.UPLOAD_CUSTOMER_PERSONAL.getCode());
        messageHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
        try
        {
            AVMGateway avmGateway = (AVMGateway) (ContextHelper.getApplicationContext().getBean("avmGateway"));
            // The gateway receives the payload deserialized from the AVM record, while the passed
            // upload object is used only for the file status update.
            Object serializedData = Serialization.deserializedObject(avmData.getSerializedData());
            returnCode = avmGateway.cancelTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.CANCEL_TRX, messageHeader, serializedData);

            if (!returnCode.isError())
            {
                // As in reject, the status update result is discarded and the gateway code is
                // returned.
                updateUploadCustomerPersonalFileStatus(uploadCustomerPersonal, "CAN");
            }

            return returnCode;

        }
        catch (DraritorException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }

    }

    /**
     * Returns the DAO's duplicate-CIF count for the given value; like the other count wrappers
     * below, it logs and rethrows any failure unchanged.
     */
    public long countCustomerPersonalIntegrityInCustomer(String data) throws DraritorException
    {
        uploadCustomerPersonalDAO = (UploadCustomerPersonalDAO) ContextHelper.getApplicationContext().getBean("UploadCustomerPersonalDAO");

        long result = 0;
        try
        {
            result = uploadCustomerPersonalDAO.checkDuplicateCIFCustomer(data);
            return result;
        }
        catch (DraritorException e1)
        {
            logger.error(e1.getMessage(), e1);
            throw e1;
        }
        catch (Exception e)
        {
            logger.error(e.getMessage(), e);
            throw e;
        }
    }

    /**
     * Counts matches of the value in the branch reference data; zero means the value is not found
     * there.
     */
    public long countCustomerPersonalIntegrityInBranch(String data) throws DraritorException
    {
        uploadCustomerPersonalDAO = (UploadCustomerPersonalDAO) ContextHelper.getApplicationContext().getBean("UploadCustomerPersonalDAO");

        long result = 0;
        try
        {
            result = uploadCustomerPersonalDAO.countCustomerPersonalIntegrityInBranch(data);
            return result;
        }
        catch (DraritorException e1)
        {
            logger.error(e1.getMessage(), e1);
            throw e1;
        }
        catch (Exception e)
        {
            logger.error(e.getMessage(), e);
            throw e;
        }
    }

    /**
     * Same pattern as the branch count, against sales reference data.
     */
    public long countCustomerPersonalIntegrityInSales(String data) throws DraritorException
    {
        uploadCustomerPersonalDAO = (UploadCustomerPersonalDAO) ContextHelper.getApplicationContext().getBean("UploadCustomerPersonalDAO");

        long result = 0;
        try
        {
            result = uploadCustomerPersonalDAO.countCustomerPersonalIntegrityInSales(data);
            return result;
        }
        catch (DraritorException e1)
        {
            logger.error(e1.getMessage(), e1);
            throw e1;
        }
        catch (Exception e)
        {
            logger.error(e.getMessage(), e);
            throw e;
        }
    }

    /**
     * Same pattern, against city reference data.
     */
    public long countCustomerPersonalIntegrityInCity(String data) throws DraritorException
    {
        uploadCustomerPersonalDAO = (UploadCustomerPersonalDAO) ContextHelper.getApplicationContext().getBean("UploadCustomerPersonalDAO");

        long result = 0;
        try
        {
            result = uploadCustomerPersonalDAO.countCustomerPersonalIntegrityInCity(data);
            return result;
        }
        catch (DraritorException e1)
        {
            logger.error(e1.getMessage(), e1);
            throw e1;
        }
        catch (Exception e)
        {
            logger.error(e.getMessage(), e);
            throw e;
        }
    }

    /**
     * Same pattern, against risk profile reference data.
     */
    public long countCustomerPersonalIntegrityInRiskProfile(String data) throws DraritorException
    {
        uploadCustomerPersonalDAO = (UploadCustomerPersonalDAO) ContextHelper.getApplicationContext().getBean("UploadCustomerPersonalDAO");

        long result = 0;
        try
        {
            result = uploadCustomerPersonalDAO.countCustomerPersonalIntegrityInRiskProfile(data);
            return result;
        }
        catch (DraritorException e1)
        {
            logger.error(e1.getMessage(), e1);
            throw e1;
        }
        catch (Exception e)
        {
            logger.error(e.getMessage(), e);
            throw e;
        }
    }

    /**
     * The header argument is passed through with the value, letting one DAO query check different
     * lookup groups.
     */
    public long countCustomerPersonalIntegrityInLookup(String data, String header) throws DraritorException
    {
        uploadCustomerPersonalDAO = (UploadCustomerPersonalDAO) ContextHelper.getApplicationContext().getBean("UploadCustomerPersonalDAO");

        long result = 0;
        try
        {
            result = uploadCustomerPersonalDAO.countCustomerPersonalIntegrityInLookup(data, header);
            return result;
        }
        catch (DraritorException e1)
        {
            logger.error(e1.getMessage(), e1);
            throw e1;
        }
        catch (Exception e)
        {
            logger.error(e.getMessage(), e);
            throw e;
        }
    }

    /**
     * Like the lookup count but routed to the interest-specific DAO query, also keyed by header.
     */
    public long countCustomerPersonalIntegrityInLookupInterest(String data, String header) throws DraritorException
    {
        uploadCustomerPersonalDAO = (UploadCustomerPersonalDAO) ContextHelper.getApplicationContext().getBean("UploadCustomerPersonalDAO");

        long result = 0;
        try
        {
            result = uploadCustomerPersonalDAO.countCustomerPersonalIntegrityInLookupInterest(data, header);
            return result;
        }
        catch (DraritorException e1)
        {
            logger.error(e1.getMessage(), e1);
            throw e1;
        }
        catch (Exception e)
        {
            logger.error(e.getMessage(), e);
            throw e;
        }
    }

    /**
     * Same single-value pattern, against country codes.
     */
    public long countCustomerPersonalIntegrityInCountryCode(String data) throws DraritorException
    {
        uploadCustomerPersonalDAO = (UploadCustomerPersonalDAO) ContextHelper.getApplicationContext().getBean("UploadCustomerPersonalDAO");

        long result = 0;
        try
        {
            result = uploadCustomerPersonalDAO.countCustomerPersonalIntegrityInCountryCode(data);
            return result;
        }
        catch (DraritorException e1)
        {
            logger.error(e1.getMessage(), e1);
            throw e1;
        }
        catch (Exception e)
        {
            logger.error(e.getMessage(), e);
            throw e;
        }
    }

    /**
     * Same single-value pattern, against settlement reference data.
     */
    public long countCustomerPersonalIntegrityInSettlement(String data) throws DraritorException
    {
        uploadCustomerPersonalDAO = (UploadCustomerPersonalDAO) ContextHelper.getApplicationContext().getBean("UploadCustomerPersonalDAO");

        long result = 0;
        try
        {
            result = uploadCustomerPersonalDAO.countCustomerPersonalIntegrityInSettlement(data);
            return result;
        }
        catch (DraritorException e1)
        {
            logger.error(e1.getMessage(), e1);
            throw e1;
        }
        catch (Exception e)
        {
            logger.error(e.getMessage(), e);
            throw e;
        }
    }

    /**
     * Non-Draritor failures are wrapped with the ERROR_MANAGER code, so callers see only
     * DraritorException.
     */
    public long checkDuplicateCIFTrxCustomer(String cifBank) throws DraritorException
    {
        long result = 0;
        try
        {
            // The bean lookup sits inside the try, so a lookup failure is also wrapped with
            // ERROR_MANAGER.
            uploadCustomerPersonalDAO = (UploadCustomerPersonalDAO) ContextHelper.getApplicationContext().getBean("UploadCustomerPersonalDAO");

            result = uploadCustomerPersonalDAO.checkDuplicateCIFTrxCustomer(cifBank);
            return result;
        }
        catch (DraritorException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * Resubmits a returned transaction and, on success, sets the file back to "SUB"; the caller
     * then receives the status update's code (UPLOAD_SUCCESS or UPLOAD_FAILED) rather than the
     * gateway's.
     */
    public ReturnCode resubmitUploadCustomerPersonal(AVMApplicationData avmData, UploadCustomerPersonal uploadCustomerPersonal)
    {
        ReturnCode returnCode = null;
        MessageHeader userHeader = new MessageHeader();
        userHeader.setTrxId(avmData.getAvmTrxId());

        userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
        userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
        userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
        userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
        userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
        userHeader.setModuleId(Module.UPLOAD_CUSTOMER_PERSONAL.getCode());

        // Previous and current objects are the same instance, so the header carries no
        // before/after difference.
        userHeader.setPreviousObject(uploadCustomerPersonal);
        userHeader.setCurrentObject(uploadCustomerPersonal);

        try
        {
            AVMGateway avmGateway = (AVMGateway) (ContextHelper.getApplicationContext().getBean("avmGateway"));
            returnCode = avmGateway.resubmitTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.RESUBMIT_TRX, userHeader, uploadCustomerPersonal);

            if (!returnCode.isError())
            {
                returnCode = updateUploadCustomerPersonalFileStatus(uploadCustomerPersonal, "SUB");
            }
            return returnCode;
        }
        catch (DraritorException e)
        {
            // With no throws clause, a DraritorException from the gateway or status update
            // surfaces as an unchecked RuntimeException; other unchecked exceptions pass through
            // uncaught.
            throw new RuntimeException(e);
        }
    }

    /**
     * Approves a pending transaction and, if the gateway succeeds, writes the approved customers
     * to the master table; the returned code is then the insert outcome.
     */
    public ReturnCode approveUploadCustomerPersonal(Module module, AVMApplicationData avmData) throws DraritorException
    {

        ReturnCode returnCode = null;
        MessageHeader userHeader = new MessageHeader();
        userHeader.setTrxId(avmData.getAvmTrxId());
        userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
        userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
        userHeader.setModuleId(module.getCode());
        userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
        try
        {
            // The upload is rebuilt from the serialized AVM data, so approval acts on what was
            // submitted, not on any caller-supplied object.
            UploadCustomerPersonal uploadCustomerPersonal = (UploadCustomerPersonal) Serialization.deserializedObject(avmData.getSerializedData());

            userHeader.setPreviousObject(null);
            userHeader.setCurrentObject(uploadCustomerPersonal);

            AVMGateway avmGateway = (AVMGateway) (ContextHelper.getApplicationContext().getBean("avmGateway"));

            returnCode = avmGateway.approveTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.APPROVE_TRX, userHeader, uploadCustomerPersonal);
            if (!returnCode.isError())
            {
                // Replaces the gateway code, so an approved transaction whose master insert
                // affects zero rows reports DATA_FAILED_INSERT.
                returnCode = insertToMstCustomer(uploadCustomerPersonal);
            }
            return returnCode;
        }
        catch (DraritorException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }

    }

    /**
     * Counts pending items for the CIF limited to the CREATE_CUSTOMER transaction type; lookup and
     * query failures become DraritorException with ERROR_MANAGER.
     */
    public long checkDuplicatePendingReserve(String cifBank) throws DraritorException
    {
        long result = 0;
        try
        {
            uploadCustomerPersonalDAO = (UploadCustomerPersonalDAO) ContextHelper.getApplicationContext().getBean("UploadCustomerPersonalDAO");
            result = uploadCustomerPersonalDAO.checkDuplicatePendingReserve(cifBank, TransactionType.CREATE_CUSTOMER);
            return result;
        }
        catch (DraritorException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * Inserts the upload into the master customer table and, only when rows were written, marks
     * its file "APP" with the approver and approval date.
     */
    public ReturnCode insertToMstCustomer(UploadCustomerPersonal uploadCustomerPersonal) throws DraritorException
    {
        ReturnCode returnCode = null;

        // All five stamps are set before the insert so the master rows and the file status share
        // the same approver and approval date.
        setLastApprovedBy(uploadCustomerPersonal);
        setLastApprovedDate(uploadCustomerPersonal);
        setLastUpdatedBy(uploadCustomerPersonal);
        setLastUpdatedDate(uploadCustomerPersonal);
        setLastVersionDate(uploadCustomerPersonal);

        try
        {
            uploadCustomerPersonalDAO = (UploadCustomerPersonalDAO) ContextHelper.getApplicationContext().getBean("UploadCustomerPersonalDAO");
            int result = uploadCustomerPersonalDAO.insertToMstCustomer(uploadCustomerPersonal);

            if (result > 0)
            {

                Object[] objects =
                { uploadCustomerPersonal.getFileUploadId(), "APP", uploadCustomerPersonal.getLastApprovedBy(), uploadCustomerPersonal.getLastApprovedDate()
                };
                uploadCustomerPersonalDAO.updateUploadCustomerPersonalFileStatus(objects);
            }
            // For example, result 5 gives DATA_SUCCESSFULLY_INSERT and result 0 gives
            // DATA_FAILED_INSERT; the file status update's outcome does not change this.
            returnCode = (result > 0) ? ReturnCode.DATA_SUCCESSFULLY_INSERT : ReturnCode.DATA_FAILED_INSERT;
            return returnCode;
        }
        catch (DraritorException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * Inserts investment-account data for the upload and maps a positive affected count to
     * DATA_SUCCESSFULLY_INSERT, anything else to DATA_FAILED_INSERT.
     */
    public ReturnCode insertCustomerPersonalInvAcc(UploadCustomerPersonal uploadCustomerPersonal) throws DraritorException
    {
        ReturnCode returnCode = null;
        try
        {
            uploadCustomerPersonalDAO = (UploadCustomerPersonalDAO) ContextHelper.getApplicationContext().getBean("UploadCustomerPersonalDAO");
            long result = uploadCustomerPersonalDAO.insertCustomerPersonalInvAcc(uploadCustomerPersonal);
            returnCode = (result > 0) ? ReturnCode.DATA_SUCCESSFULLY_INSERT : ReturnCode.DATA_FAILED_INSERT;
            return returnCode;
        }
        catch (DraritorException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

}
