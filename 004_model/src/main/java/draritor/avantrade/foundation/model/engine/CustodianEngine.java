/*
 * Runs custodian create, update and delete requests through an approval workflow. submitCustodian
 * checks a request with the check methods and hands it to the submission gateway. When the gateway
 * answers AVM_NO_WORKFLOW, the record is written at once; otherwise the id and code are reserved
 * with a pending-record lock. authorizeCustodian, rejectCustodian, cancelCustodian and
 * resubmitCustodian act on a workflow item whose payload is a serialized Custodian: a completed
 * approval writes the change and releases the reservation, a cancel releases it, and a resubmitted
 * create with a new code moves the reservation to that code. Most check, lock and write methods
 * wrap one DAO call and map its count or affected-row result to a ReturnCode message built from
 * MODULE_NAME and the custodian code. Reservations are stored and released under the custodian id
 * string, so the id must be set before a lock is taken.
 */
package draritor.avantrade.foundation.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.dao.CustodianDAO;
import draritor.avantrade.foundation.model.domain.Custodian;
import draritor.avantrade.foundation.model.domain.ReservedCode;
import draritor.avantrade.foundation.model.integration.AVMGateway;
import draritor.avantrade.foundation.model.integration.AvantradeGateway;
import draritor.avantrade.foundation.model.integration.MessageHeader;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avm.constants.AVMActionType;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Engine for custodian maintenance under the approval workflow. Every method looks up the DAO bean
 * again on each call before using it. A DraritorException is rethrown unchanged; any other exception
 * is logged and wrapped in a DraritorException carrying the ERROR_MANAGER code.
 */
public class CustodianEngine extends CommonEngine {

    /**
     * Holds the bean from the latest lookup; every method assigns it before use, so none relies on
     * a value left by an earlier call.
     */
    private CustodianDAO custodianDAO;
    private static final Logger log = LogManager.getLogger(CustodianDAO.class);

    /**
     * Bean name passed to the application context on each lookup of the DAO.
     */
    private static final String DAO_ID = "CustodianDAO";
    private static final String MODULE_NAME = "Custodian";
    /**
     * Extra message argument for the referenced / not-referenced codes, so the message names the
     * areas that can depend on a custodian.
     */
    private static final String DEPENDS_ON_LIST = "Product and Transaction";

    /**
     * Optimistic version check: compares the version date carried by the argument with the one the
     * DAO reads for the same id, and returns VALID_DATA_VERSION only when both exist and are
     * equal. The local names are swapped: dbVersionDate comes from the argument and
     * currentVersionDate from the DAO.
     */
    public ReturnCode checkDataVersion(Custodian custodian) throws DraritorException {
        ReturnCode code = null;
        try {
            log.info("check data version : " + custodian);
            custodianDAO = (CustodianDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);

            Date dbVersionDate = custodian.getLastVersionDate();
            Date currentVersionDate = custodianDAO.getCustodianVersionDate(custodian.getCustodyId());

            log.info("dbversiondate: " + dbVersionDate);
            log.info("currentVersionDate: " + currentVersionDate);

            // A missing date on either side, such as an object never loaded from storage or an id
            // with no stored row, counts as a stale version rather than an error.
            if (dbVersionDate == null || currentVersionDate == null) {
                code = ReturnCode.mapReturnCodeMessage(ReturnCode.INVALID_DATA_VERSION, MODULE_NAME, custodian.getCustodyCode());
            } else {
                // Date.compareTo compares milliseconds: argument 10:00:00.000 against stored
                // 10:00:00.000 gives 0 and VALID; stored 10:00:00.001 gives nonzero and
                // INVALID_DATA_VERSION, so any later save of the record invalidates older copies.
                code = (dbVersionDate.compareTo(currentVersionDate) == 0) ? ReturnCode.mapReturnCodeMessage(ReturnCode.VALID_DATA_VERSION, MODULE_NAME,
                        custodian.getCustodyCode()) : ReturnCode.mapReturnCodeMessage(ReturnCode.INVALID_DATA_VERSION, MODULE_NAME, custodian.getCustodyCode());
            }

            return code;
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * Looks for pending reservations of type CREATE_CUSTODY holding the same code, so two
     * uncommitted creates cannot both claim one code. A count of 1 or more gives
     * CODE_ALREADY_USED_IN_PENDING; 0 gives CODE_AVAILABLE, which is what submitCustodian and
     * resubmitCustodian require.
     */
    public ReturnCode checkDuplicatePendingRecord(final Custodian custodian) throws DraritorException {
        ReturnCode returnCode = null;
        long result;
        try {
            log.info("check duplicate pending record : " + custodian);
            custodianDAO = (CustodianDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
            result = custodianDAO.countDuplicatePendingRecord(custodian.getCustodyCode(), TransactionType.CREATE_CUSTODY);
            returnCode = (result > 0) ? ReturnCode.mapReturnCodeMessage(ReturnCode.CODE_ALREADY_USED_IN_PENDING, MODULE_NAME, custodian.getCustodyCode())
                    : ReturnCode.mapReturnCodeMessage(ReturnCode.CODE_AVAILABLE, MODULE_NAME, custodian.getCustodyCode());
            return returnCode;
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * Counts committed custodians with the same code; 0 gives DATA_NOT_EXISTS, the only result
     * that lets a create proceed.
     */
    public ReturnCode checkDuplicateRecord(Custodian custodian) throws DraritorException {
        ReturnCode returnCode = null;
        long result;
        try {
            log.info("check duplicate record : " + custodian);
            custodianDAO = (CustodianDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
            result = custodianDAO.countCustodianByCode(custodian.getCustodyCode());
            returnCode = (result > 0) ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_ALREADY_EXISTS, MODULE_NAME, custodian.getCustodyCode())
                    : ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_NOT_EXISTS, MODULE_NAME, custodian.getCustodyCode());
            return returnCode;
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    public ReturnCode checkReferensialIntegrity(Custodian custodian) throws DraritorException {
        ReturnCode returnCode = null;
        long result;
        try {
            log.info("check referential integrity");
            custodianDAO = (CustodianDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
            result = custodianDAO.countCustodianRefIntegrity(custodian.getCustodyId());
            returnCode = (result >= 0) ? ReturnCode.mapReturnCodeMessage(ReturnCode.VALID_REFERENTIAL_INTEGRITY, MODULE_NAME, custodian.getCustodyCode())
                    : ReturnCode.mapReturnCodeMessage(ReturnCode.INVALID_REFERENTIAL_INTEGRITY, MODULE_NAME, custodian.getCustodyCode());
            return returnCode;
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * Counts rows that depend on this custodian id. Any count above 0 gives DATA_STILL_REFERENCED,
     * and delete requests stop there both at submission and at approval.
     */
    public ReturnCode checkDependsOnCustodianIntegrity(final Custodian custodian) throws DraritorException {
        ReturnCode returnCode = null;
        long result;
        try {
            log.info("check depends on integrity");
            custodianDAO = (CustodianDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
            result = custodianDAO.countCustodianDependsOnIntegrity(custodian.getCustodyId());
            returnCode = (result > 0) ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_STILL_REFERENCED, MODULE_NAME, custodian.getCustodyCode(), DEPENDS_ON_LIST)
                    : ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_NOT_REFERENCED, MODULE_NAME, custodian.getCustodyCode(), DEPENDS_ON_LIST);
            return returnCode;
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * Looks up pending reservations by the custodian id string, whatever their transaction type,
     * so an update or delete is refused while any other change to the same record awaits approval.
     * A null id fails in toString inside the try and surfaces as ERROR_MANAGER.
     */
    public ReturnCode checkPendingRecord(Custodian custodian) throws DraritorException {
        ReturnCode returnCode = null;
        long result;
        try {
            log.info("check pending record : " + custodian);
            custodianDAO = (CustodianDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
            result = custodianDAO.countPendingRecord(custodian.getCustodyId().toString());
            returnCode = (result > 0) ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_ALREADY_EXISTS_IN_PENDING_APPROVAL, MODULE_NAME, custodian.getCustodyCode())
                    : ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL, MODULE_NAME, custodian.getCustodyCode());
            return returnCode;
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * Writes a CREATE_CUSTODY reservation for the custodian's id and code. This is what later
     * makes checkDuplicatePendingRecord and checkPendingRecord report the record as taken until
     * unlockPendingCustodian removes it.
     */
    public ReturnCode lockPendingInsertCustodian(Custodian custodian) throws DraritorException {
        ReturnCode returnCode = null;
        int result;
        try {
            log.info("lock pending custodian : " + custodian);
            custodianDAO = (CustodianDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);

            ReservedCode reservedCode = new ReservedCode();
            reservedCode.setTrxType(TransactionType.CREATE_CUSTODY.getCode());
            // A fresh random id per reservation, unrelated to the MessageHeader trx id used for
            // the workflow.
            reservedCode.setTrxId(UUID.randomUUID());
            reservedCode.setDataId(custodian.getCustodyId().toString());
            reservedCode.setUniqueCode(custodian.getCustodyCode());
            // The reservation is attributed to the logged-in user; this needs an authenticated
            // principal in the security context.
            reservedCode.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
            reservedCode.setCreatedDate(new Date());

            // The DAO's result is read as rows written: above 0 maps to the lock-success code, and
            // 0 to DATA_FAILED_LOCK without throwing, so callers must inspect the code.
            result = custodianDAO.addPendingRecord(reservedCode);
            returnCode = (result > 0) ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_LOCK_INSERT, MODULE_NAME, custodian.getCustodyCode())
                    : ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_LOCK, MODULE_NAME, custodian.getCustodyCode());
            return returnCode;
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * Same reservation as the insert lock, but typed UPDATE_CUSTODY. checkDuplicatePendingRecord,
     * which counts only CREATE_CUSTODY, does not see it; checkPendingRecord, keyed by id, does.
     */
    public ReturnCode lockPendingUpdateCustodian(Custodian custodian) throws DraritorException {
        ReturnCode returnCode = null;
        int result;
        try {
            log.info("lock pending custodian : " + custodian);
            custodianDAO = (CustodianDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);

            ReservedCode reservedCode = new ReservedCode();
            reservedCode.setTrxType(TransactionType.UPDATE_CUSTODY.getCode());
            reservedCode.setTrxId(UUID.randomUUID());
            reservedCode.setDataId(custodian.getCustodyId().toString());
            reservedCode.setUniqueCode(custodian.getCustodyCode());
            reservedCode.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
            reservedCode.setCreatedDate(new Date());

            result = custodianDAO.addPendingRecord(reservedCode);
            returnCode = (result > 0) ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE, MODULE_NAME, custodian.getCustodyCode())
                    : ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_LOCK, MODULE_NAME, custodian.getCustodyCode());
            return returnCode;
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * Same reservation typed DELETE_CUSTODY, seen by checkPendingRecord through the id.
     */
    public ReturnCode lockPendingDeleteCustodian(Custodian custodian) throws DraritorException {
        ReturnCode returnCode = null;
        int result;
        try {
            log.info("lock pending custodian : " + custodian);
            custodianDAO = (CustodianDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);

            ReservedCode reservedCode = new ReservedCode();
            reservedCode.setTrxType(TransactionType.DELETE_CUSTODY.getCode());
            reservedCode.setTrxId(UUID.randomUUID());
            reservedCode.setDataId(custodian.getCustodyId().toString());
            reservedCode.setUniqueCode(custodian.getCustodyCode());
            reservedCode.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
            reservedCode.setCreatedDate(new Date());

            result = custodianDAO.addPendingRecord(reservedCode);
            returnCode = (result > 0) ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_LOCK_DELETE, MODULE_NAME, custodian.getCustodyCode())
                    : ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_LOCK, MODULE_NAME, custodian.getCustodyCode());
            return returnCode;
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * Rewrites the code on the reservation stored under this custodian's id; a result above 0 maps
     * to the insert-lock success code, otherwise DATA_FAILED_LOCK.
     */
    public ReturnCode updateCustodianLock(Custodian custodian) throws DraritorException {
        ReturnCode returnCode = null;
        int result;
        try {
            log.info("update lock pending custodian : " + custodian);
            custodianDAO = (CustodianDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
            result = custodianDAO.updatePendingRecord(custodian.getCustodyId().toString(), custodian.getCustodyCode());
            returnCode = (result > 0) ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_LOCK_INSERT, MODULE_NAME, custodian.getCustodyCode())
                    : ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_LOCK, MODULE_NAME, custodian.getCustodyCode());
            return returnCode;
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * Deletes reservations by the same id string the lock methods store. When the DAO reports 0,
     * for example when nothing was locked, it returns DATA_FAILED_UNLOCK instead of throwing.
     */
    public ReturnCode unlockPendingCustodian(Custodian custodian) throws DraritorException {
        ReturnCode returnCode = null;
        int result;
        try {
            log.info("unlock pending custodian : " + custodian);
            custodianDAO = (CustodianDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
            result = custodianDAO.deletePendingRecordById(custodian.getCustodyId().toString());
            returnCode = (result > 0) ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_UNLOCK, MODULE_NAME, custodian.getCustodyCode())
                    : ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_UNLOCK, MODULE_NAME, custodian.getCustodyCode());
            return returnCode;
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * Passes the filters and the offset/limit window straight to the DAO and returns its list
     * unchanged.
     */
    public List<Custodian> searchCustodian(String custodianCode, String custodianName, int offset, int limit) throws DraritorException {
        List<Custodian> custodians = null;
        try {
            custodianDAO = (CustodianDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
            custodians = custodianDAO.listCustodian(custodianCode, custodianName, offset, limit);
            return custodians;
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * Writes the caller's object as given; audit and version fields must already be stamped, as
     * submitCustodian and authorizeCustodian do before calling.
     */
    public ReturnCode updateCustodian(Custodian custodian) throws DraritorException {
        ReturnCode returnCode = null;
        int result;
        try {
            log.info("update custodian : " + custodian);
            custodianDAO = (CustodianDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
            result = custodianDAO.updateCustodian(custodian);
            returnCode = (result > 0) ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_UPDATE, MODULE_NAME, custodian.getCustodyCode())
                    : ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_UPDATE, MODULE_NAME, custodian.getCustodyCode());
            return returnCode;
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * Returns what the DAO returns for the id; authorizeCustodian uses it as the previous state of
     * an update.
     */
    public Custodian getCustodianById(UUID custodyId) throws DraritorException {
        Custodian custodian = null;
        try {
            custodianDAO = (CustodianDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
            custodian = custodianDAO.getCustodian(custodyId);
            return custodian;
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * A result of 0 maps to DATA_FAILED_INSERT without an exception; only DAO failures become
     * ERROR_MANAGER.
     */
    public ReturnCode insertCustodian(Custodian custodian) throws DraritorException {
        ReturnCode returnCode = null;
        int result;
        try {
            log.info("insert custodian : " + custodian);
            custodianDAO = (CustodianDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
            result = custodianDAO.addCustodian(custodian);
            returnCode = (result > 0) ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_INSERT, MODULE_NAME, custodian.getCustodyCode())
                    : ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_INSERT, MODULE_NAME, custodian.getCustodyCode());
            return returnCode;
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * Same mapping as the other writes: above 0 is DATA_SUCCESSFULLY_DELETE, and 0 is
     * DATA_FAILED_DELETE.
     */
    public ReturnCode deleteCustodian(Custodian custodian) throws DraritorException {
        ReturnCode returnCode = null;
        int result;
        try {
            log.info("delete custodian : " + custodian);
            custodianDAO = (CustodianDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
            result = custodianDAO.deleteCustodian(custodian);
            returnCode = (result > 0) ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_DELETE, MODULE_NAME, custodian.getCustodyCode())
                    : ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_DELETE, MODULE_NAME, custodian.getCustodyCode());
            return returnCode;
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * The DAO's count is narrowed by an int cast, which keeps only the low 32 bits, so a count
     * above Integer.MAX_VALUE would wrap; the same cast appears in the three count methods below.
     */
    public int countCustodiansForPaging(String code, String fullName) throws DraritorException {
        int result = 0;
        try {
            custodianDAO = (CustodianDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
            result = (int) custodianDAO.countCustodiansForPaging(code, fullName);
            return result;
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    public int countCustodiansByCodeForPaging(String code) throws DraritorException {
        int result = 0;
        try {
            custodianDAO = (CustodianDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
            result = (int) custodianDAO.countCustodiansByCodeForPaging(code);
            return result;
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    public int countCustodiansByNameForPaging(String fullName) throws DraritorException {
        int result = 0;
        try {
            custodianDAO = (CustodianDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
            result = (int) custodianDAO.countCustodiansByNameForPaging(fullName);
            return result;
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    public int countCustodians(String code, String fullName) throws DraritorException {
        int result = 0;
        try {
            custodianDAO = (CustodianDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
            result = (int) custodianDAO.countCustodian(code, fullName);
            return result;
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * Entry point for a new request. The custodian argument is what gets checked, stamped and
     * written, while newCustodian and prevCustodian only fill the header sent to the gateway, so
     * the caller must keep them consistent.
     */
    public ReturnCode submitCustodian(TransactionType trxType, Custodian custodian, Custodian newCustodian, Custodian prevCustodian) throws DraritorException {
        // The header and the principal lookups are built outside the try block, so a failure here
        // reaches the caller unwrapped.
        final MessageHeader userHeader = new MessageHeader();
        userHeader.setTrxId(UUID.randomUUID());
        userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
        userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
        // The approver name is filled with the submitter's own username at submission time.
        userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
        userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
        userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
        userHeader.setModuleId(Module.CUSTODY.getCode());
        userHeader.setPreviousObject(prevCustodian);
        userHeader.setCurrentObject(newCustodian);
        // Audit fields are stamped before any check, so a request refused by a check still leaves
        // these changes on the caller's object.
        setLastUpdatedBy(custodian);
        setLastUpdatedDate(custodian);
        setLastApprovedBy(custodian);
        setLastApprovedDate(custodian);
        ReturnCode duplicateRecord, pendingRecord, dataVersion, availableIntegrity;
        // Create order: committed duplicates first, then pending creates with the same code; the
        // first result that is not the expected one is returned at once and the gateway is never
        // called.
        if (trxType.equals(TransactionType.CREATE_CUSTODY)) {
            setCreatedBy(custodian);
            setCreatedDate(custodian);
            duplicateRecord = checkDuplicateRecord(custodian);
            if (!duplicateRecord.equals(ReturnCode.DATA_NOT_EXISTS)) {
                return duplicateRecord;
            }
            pendingRecord = checkDuplicatePendingRecord(custodian);
            if (!pendingRecord.equals(ReturnCode.CODE_AVAILABLE)) {
                return pendingRecord;
            }
        } else if (trxType.equals(TransactionType.UPDATE_CUSTODY)) {
            dataVersion = checkDataVersion(custodian);
            if (!dataVersion.equals(ReturnCode.VALID_DATA_VERSION)) {
                return dataVersion;
            }

            pendingRecord = checkPendingRecord(custodian);
            if (!pendingRecord.equals(ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL)) {
                return pendingRecord;
            }
        } else if (trxType.equals(TransactionType.DELETE_CUSTODY)) {
            dataVersion = checkDataVersion(custodian);
            if (!dataVersion.equals(ReturnCode.VALID_DATA_VERSION)) {
                return dataVersion;
            }

            pendingRecord = checkPendingRecord(custodian);
            if (!pendingRecord.equals(ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL)) {
                return pendingRecord;
            }

            availableIntegrity = checkDependsOnCustodianIntegrity(custodian);
            if (!availableIntegrity.equals(ReturnCode.DATA_NOT_REFERENCED)) {
                return availableIntegrity;
            }
        }

        // The checks above run outside this try, but each wraps its own unexpected failures, so
        // the caller sees the same exception shape either way.
        try {
            final AvantradeGateway gateWay = (AvantradeGateway) ContextHelper.getApplicationContext().getBean("avantradeGateway");
            ReturnCode result = gateWay.submitData(trxType, custodian, userHeader);
            // With no workflow configured the change is final now: the version date is refreshed,
            // the write runs, and its code replaces the gateway's; no reservation is taken.
            if (result.equals(ReturnCode.AVM_NO_WORKFLOW)) {
                setLastVersionDate(custodian);
                if (trxType.equals(TransactionType.CREATE_CUSTODY)) {
                    result = insertCustodian(custodian);
                } else if (trxType.equals(TransactionType.UPDATE_CUSTODY)) {
                    result = updateCustodian(custodian);
                } else if (trxType.equals(TransactionType.DELETE_CUSTODY)) {
                    result = deleteCustodian(custodian);
                }
            } else if (!result.isError()) {
                if (trxType.equals(TransactionType.CREATE_CUSTODY)) {
                    result = lockPendingInsertCustodian(custodian);
                } else if (trxType.equals(TransactionType.UPDATE_CUSTODY)) {
                    result = lockPendingUpdateCustodian(custodian);
                } else if (trxType.equals(TransactionType.DELETE_CUSTODY)) {
                    result = lockPendingDeleteCustodian(custodian);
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
     * Approves a workflow item. The record is written only after the gateway reports the
     * transaction completed, and the reservation taken at submission is then released.
     */
    public ReturnCode authorizeCustodian(AVMApplicationData avmData) throws DraritorException {
        ReturnCode returnCode = null;
        Custodian applicationData;
        Custodian oldCustodian;
        final MessageHeader userHeader = new MessageHeader();
        userHeader.setTrxId(avmData.getAvmTrxId());
        userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
        userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
        userHeader.setModuleId(Module.CUSTODY.getCode());
        userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());

        try {
            // The payload is the Custodian captured at submission; a failed or mismatched cast is
            // wrapped as ERROR_MANAGER.
            applicationData = (Custodian) Serialization.deserializedObject(avmData.getSerializedData());
            // Loaded for every type, but only the update branch uses it, as the header's previous
            // object; for a create it is whatever the DAO returns for an unsaved id.
            oldCustodian = getCustodianById(applicationData.getCustodyId());
            if (TransactionType.fromInt(avmData.getTrxType()) == TransactionType.CREATE_CUSTODY) {
                userHeader.setPreviousObject(null);
                userHeader.setCurrentObject(applicationData);
            } else if (TransactionType.fromInt(avmData.getTrxType()) == TransactionType.UPDATE_CUSTODY) {
                userHeader.setPreviousObject(oldCustodian);
                userHeader.setCurrentObject(applicationData);
            } else {
                userHeader.setPreviousObject(applicationData);
                userHeader.setCurrentObject(null);
                ReturnCode integrityCheck = checkDependsOnCustodianIntegrity(applicationData);
                if (!integrityCheck.equals(ReturnCode.DATA_NOT_REFERENCED)) {
                    return integrityCheck;
                }
            }
            AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
            returnCode = avmGateway.approveTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.APPROVE_TRX, userHeader, applicationData);

            // Other non-error codes from approveTransaction are returned as is, with nothing
            // written and the reservation kept.
            if (!returnCode.isError() && returnCode.equals(ReturnCode.AVM_TRANSACTION_COMPLETED)) {
                // Approval audit and the version date are stamped on the deserialized payload, so
                // the written row carries the approver, and later version checks compare against
                // the new date.
                setLastApprovedBy(applicationData);
                setLastApprovedDate(applicationData);
                setLastVersionDate(applicationData);
                if (TransactionType.fromInt(avmData.getTrxType()) == TransactionType.CREATE_CUSTODY) {
                    returnCode = insertCustodian(applicationData);
                } else if (TransactionType.fromInt(avmData.getTrxType()) == TransactionType.UPDATE_CUSTODY) {
                    returnCode = updateCustodian(applicationData);
                } else {
                    returnCode = deleteCustodian(applicationData);
                }
                // The unlock runs as an argument after the write, whether the write reported
                // success or failure, and both codes go to failedWriteOrUnlock. If the write
                // throws, the unlock is skipped and the reservation stays.
                returnCode = failedWriteOrUnlock(returnCode, unlockPendingCustodian(applicationData));
            }
            return returnCode;
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * Forwards the caller's custodian, not the deserialized payload, to the gateway with the note
     * as remarks. The reservation is not released here.
     */
    public ReturnCode rejectCustodian(AVMApplicationData avmData, String rejectionNote, Custodian custodian) throws DraritorException {
        ReturnCode returnCode = null;
        final MessageHeader userHeader = new MessageHeader();
        userHeader.setTrxId(avmData.getAvmTrxId());
        userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
        userHeader.setRemarks(rejectionNote);
        userHeader.setModuleId(Module.CUSTODY.getCode());
        userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());

        try {
            AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");

            returnCode = avmGateway.rejectTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.REJECT_TRX, userHeader, custodian);
            return returnCode;
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * Cancels a workflow item and, when the gateway reports no error, releases the reservation
     * taken for the payload.
     */
    public ReturnCode cancelCustodian(AVMApplicationData avmData) throws DraritorException {
        ReturnCode returnCode = null;
        final MessageHeader messageHeader = new MessageHeader();
        messageHeader.setTrxId(avmData.getAvmTrxId());
        messageHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
        messageHeader.setRemarks("");
        messageHeader.setModuleId(Module.CUSTODY.getCode());
        messageHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());

        try {
            Custodian custodian;
            AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");

            // The payload stays an Object for the gateway call; it is cast to Custodian only after
            // a non-error result, and a failed cast is wrapped as ERROR_MANAGER.
            Object serializedData = Serialization.deserializedObject(avmData.getSerializedData());
            returnCode = avmGateway.cancelTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.CANCEL_TRX, messageHeader, serializedData);
            if (!returnCode.isError()) {
                custodian = (Custodian) serializedData;
                // The unlock's own code is discarded, so a missing reservation does not change the
                // returned result.
                unlockPendingCustodian(custodian);
            }
            return returnCode;
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    public ReturnCode resubmitCustodian(AVMApplicationData avmData, Custodian newCustodian) throws DraritorException {
        // Deserialization runs before the try block, so an exception here reaches the caller
        // without being wrapped in an ERROR_MANAGER DraritorException.
        Custodian currentCustodian = (Custodian) Serialization.deserializedObject(avmData.getSerializedData());
        ReturnCode returnCode = null;
        final MessageHeader userHeader = new MessageHeader();
        userHeader.setTrxId(avmData.getAvmTrxId());
        userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
        userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
        userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
        userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
        userHeader.setModuleId(Module.CUSTODY.getCode());
        // The header carries the submitted payload as the previous object and the edited custodian
        // as the current one, while stamping applies only to newCustodian.
        userHeader.setPreviousObject(currentCustodian);
        userHeader.setCurrentObject(newCustodian);
        setLastUpdatedBy(newCustodian);
        setLastUpdatedDate(newCustodian);
        setLastApprovedBy(newCustodian);
        setLastApprovedDate(newCustodian);
        ReturnCode duplicateRecord, pendingRecord;
        // Duplicate checks rerun only for a create whose code changed. Example: payload code A and
        // new code B on a create run both checks for B; the same code, or an update or delete,
        // skips them.
        if (!currentCustodian.getCustodyCode().equals(newCustodian.getCustodyCode()) && avmData.getTrxType() == TransactionType.CREATE_CUSTODY.getCode()) {
            setCreatedBy(newCustodian);
            setCreatedDate(newCustodian);
            duplicateRecord = checkDuplicateRecord(newCustodian);
            if (!duplicateRecord.equals(ReturnCode.DATA_NOT_EXISTS)) {
                return duplicateRecord;
            }
            pendingRecord = checkDuplicatePendingRecord(newCustodian);
            if (!pendingRecord.equals(ReturnCode.CODE_AVAILABLE)) {
                return pendingRecord;
            }
        }
        try {
            AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
            returnCode = avmGateway.resubmitTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.RESUBMIT_TRX, userHeader, newCustodian);
            // After a successful resubmit of a renamed create, the reservation moves: the one
            // stored under the payload's id is removed and a new CREATE_CUSTODY one is written for
            // newCustodian's id and code, with a fresh trx id. Both results are ignored, so a
            // failed unlock or lock does not change the returned code.
            if (!returnCode.isError() && !currentCustodian.getCustodyCode().equals(newCustodian.getCustodyCode()) && avmData.getTrxType() == TransactionType.CREATE_CUSTODY.getCode()) {
                unlockPendingCustodian(currentCustodian);
                lockPendingInsertCustodian(newCustodian);
            }
            return returnCode;
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

}
