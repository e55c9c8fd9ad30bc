/*
 * Runs the maker-checker lifecycle for bank records: submission, approval, rejection, cancellation
 * and resubmission, plus the lookups and writes those steps use. submitBank runs the create,
 * update or delete checks and hands the bank to the Avantrade gateway. If the gateway reports no
 * workflow, the record is written at once; otherwise a pending reservation row locks the bank
 * until authorizeBank, cancelBank or resubmitBank resolves it. Each DAO method re-fetches the
 * BankDAO bean from the Spring context into one shared field before using it. Every method passes
 * DraritorException through unchanged and logs any other exception, wrapping it as ERROR_MANAGER.
 */
package draritor.avantrade.foundation.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.dao.BankDAO;
import draritor.avantrade.foundation.model.domain.Bank;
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

public class BankEngine extends CommonEngine {

    /**
     * Shared by every method, but each one reassigns it from the application context just before
     * its DAO call. No method relies on the value left by an earlier call.
     */
    private BankDAO bankDAO;
    private static final Logger log = LogManager.getLogger(BankEngine.class);
    /**
     * Label passed into every mapped return-code message, so user-facing texts name this module.
     */
    private static final String MODULE_NAME = "Bank";
    /**
     * Extra message argument used only by checkAvailableIntegrity, naming what may still reference
     * a bank that is being deleted.
     */
    private static final String DEPENDS_ON_LIST = "Settlement Account";

    /**
     * Submit Bank
     *
     * @param trxType - Transaction Type
     * @param bank
     * @param newBank - New Object -> for comparison
     * @param prevBank - Previous Object -> for comparison
     * @return {@link ReturnCode}
     * @throws DraritorException
     */
    public ReturnCode submitBank(TransactionType trxType, Bank bank, Bank newBank, Bank prevBank) throws DraritorException {

        // The header carries who submitted, the session and node, and the before/after objects the
        // gateway may compare. The same user is recorded as submitter and approver here.
        MessageHeader userHeader = new MessageHeader();
        userHeader.setTrxId(UUID.randomUUID());
        userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
        userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
        userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
        userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
        userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
        userHeader.setModuleId(Module.BANK.getCode());
        userHeader.setPreviousObject(prevBank);
        userHeader.setCurrentObject(newBank);
        // Audit fields are stamped on the bank that is actually submitted, not on newBank or
        // prevBank, for every transaction type.
        this.setLastUpdatedBy(bank);
        this.setLastUpdatedDate(bank);
        this.setLastApprovedBy(bank);
        this.setLastApprovedDate(bank);

        // Each branch returns the first check that does not give the expected "all clear" code, so
        // the gateway is never called for a failed check. A type other than the three bank types
        // skips every check.
        if (trxType.equals(TransactionType.CREATE_BANK)) {
            this.setCreatedBy(bank);
            this.setCreatedDate(bank);
            // A create needs the code to be unused both in the bank table and among pending create
            // reservations. An existing bank with code "B01" stops the create here before the
            // pending table is checked.
            ReturnCode duplicateRecord = this.checkDuplicateRecord(bank);
            if (!duplicateRecord.equals(ReturnCode.DATA_NOT_EXISTS)) {
                return duplicateRecord;
            }
            ReturnCode pendingRecord = this.checkDuplicatePendingRecord(bank);
            if (!pendingRecord.equals(ReturnCode.CODE_AVAILABLE)) {
                return pendingRecord;
            }
        } else if (trxType.equals(TransactionType.UPDATE_BANK)) {
            // Update and delete first require the caller's version date to match the stored one,
            // then require that no pending transaction already holds this bank id.
            ReturnCode dataVersion = this.checkDataVersion(bank);
            if (!dataVersion.equals(ReturnCode.VALID_DATA_VERSION)) {
                return dataVersion;
            }
            ReturnCode pendingRecord = this.checkPendingRecord(bank);
            if (!pendingRecord.equals(ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL)) {
                return pendingRecord;
            }
        } else if (trxType.equals(TransactionType.DELETE_BANK)) {
            ReturnCode dataVersion = this.checkDataVersion(bank);
            if (!dataVersion.equals(ReturnCode.VALID_DATA_VERSION)) {
                return dataVersion;
            }
            ReturnCode pendingRecord = this.checkPendingRecord(bank);
            if (!pendingRecord.equals(ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL)) {
                return pendingRecord;
            }
            // Only deletes check references, so a bank still used elsewhere cannot be submitted
            // for deletion.
            ReturnCode availableIntegrity = this.checkAvailableIntegrity(bank);
            if (!availableIntegrity.equals(ReturnCode.DATA_NOT_REFERENCED)) {
                return availableIntegrity;
            }
        }

        try {
            AvantradeGateway gateWay = (AvantradeGateway) ContextHelper.getApplicationContext().getBean("avantradeGateway");
            ReturnCode result = gateWay.submitData(trxType, bank, userHeader);
            // AVM_NO_WORKFLOW means no approval step exists for this module, so the change is
            // written immediately. Its version date is stamped first so later version checks
            // compare against this write.
            if (result.equals(ReturnCode.AVM_NO_WORKFLOW)) {
                this.setLastVersionDate(bank);
                if (trxType.equals(TransactionType.CREATE_BANK)) {
                    result = insertBank(bank);
                } else if (trxType.equals(TransactionType.UPDATE_BANK)) {
                    result = updateBank(bank);
                } else if (trxType.equals(TransactionType.DELETE_BANK)) {
                    result = deleteBank(bank);
                }
            } else if (!result.isError()) {
                if (trxType.equals(TransactionType.CREATE_BANK)) {
                    result = lockPendingBankInsert(bank);
                } else if (trxType.equals(TransactionType.UPDATE_BANK)) {
                    result = lockPendingBankUpdate(bank);
                } else if (trxType.equals(TransactionType.DELETE_BANK)) {
                    result = lockPendingBankDelete(bank);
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
     * Check Duplicate record based on bank code
     *
     * @param bank
     * @return {@link ReturnCode}
     * @throws DraritorException
     */
    public ReturnCode checkDuplicateRecord(Bank bank) throws DraritorException {
        log.info("checkDuplicateRecord Engine===>");
        // Counts banks with the same code. The long count is cast to int, and any positive count
        // maps to DATA_ALREADY_EXISTS.
        bankDAO = (BankDAO) ContextHelper.getApplicationContext().getBean("BankDAO");
        int result = 0;
        try {
            result = (int) bankDAO.countBankByCode(bank.getBankCode());
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        return result > 0
                ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_ALREADY_EXISTS, MODULE_NAME, bank.getBankName()) : ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_NOT_EXISTS, MODULE_NAME, bank.getBankName());
    }

 /**
     * Check Duplicate reserved bank in pending record based on code
     *
     * @param bank
     * @return {@link ReturnCode}
     * @throws DraritorException
     */

    public ReturnCode checkDuplicatePendingRecord(Bank bank) throws DraritorException {

        // Counts only pending reservations of type CREATE_BANK for this code, so a pending update
        // or delete of another bank with the same code does not block a new one.
        this.bankDAO = (BankDAO) ContextHelper.getApplicationContext().getBean("BankDAO");
        ReturnCode returnCode = null;
        try {
            log.info("CHECK DUPLICATE PENDING RECORD ENGINE===>");
            long result = bankDAO.countDuplicatePendingRecord(bank.getBankCode(), TransactionType.CREATE_BANK);
            returnCode = result > 0
                    ? ReturnCode.mapReturnCodeMessage(ReturnCode.CODE_ALREADY_USED_IN_PENDING, MODULE_NAME, bank.getBankName()) : ReturnCode.mapReturnCodeMessage(ReturnCode.CODE_AVAILABLE, MODULE_NAME, bank.getBankName());
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }

        return returnCode;
    }

    /**
     * Insert Pending Bank Record
     *
     * @param bank
     * @return {@link ReturnCode}
     * @throws DraritorException
     */
    public ReturnCode lockPendingBankInsert(Bank bank) throws DraritorException {

        // Builds a reservation keyed by the bank id string and holding the bank code, under a
        // fresh transaction id. The bank id must be set, because it is converted to a string
        // before the try block, so a missing id is not wrapped as ERROR_MANAGER.
        this.bankDAO = (BankDAO) ContextHelper.getApplicationContext().getBean("BankDAO");
        ReservedCode reservedCode = new ReservedCode();
        reservedCode.setTrxType(TransactionType.CREATE_BANK.getCode());
        reservedCode.setTrxId(UUID.randomUUID());
        reservedCode.setDataId(bank.getBankId().toString());
        reservedCode.setUniqueCode(bank.getBankCode());
        reservedCode.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
        reservedCode.setCreatedDate(new Date());

        int result;
        try {
            result = bankDAO.addPendingRecord(reservedCode);
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }

        // One or more rows added counts as a successful lock. Zero rows maps to DATA_FAILED_LOCK
        // rather than throwing.
        return result > 0
                ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_LOCK_INSERT, MODULE_NAME, bank.getBankName()) : ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_LOCK, MODULE_NAME, bank.getBankName());
    }

    /**
     * Load Bank Detail
     *
     * @param bankId
     * @return Bank
     * @throws DraritorException
     */

    public Bank loadBankDetail(UUID bankId) throws DraritorException {

        // Returns whatever the DAO returns for the id, including null when the DAO finds no bank;
        // no result mapping is applied.
        Bank bank = null;
        try {
            log.info("load branch detail engine===>");
            bankDAO = (BankDAO) ContextHelper.getApplicationContext().getBean("BankDAO");
            bank = bankDAO.getBank(bankId);
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }

        return bank;
    }

    /**
     * Get bank row count based on bankCode or bankName
     *
     * @param bankCode - bank Code
     * @param bankName - bank Name
     * @return int
     * @throws DraritorException
     */

    public int getRowCountByCodeOrName(String bankCode, String bankName) throws DraritorException {
        // Returns the raw DAO count narrowed from long to int. How code and name are combined in
        // the match is left to the DAO.
        int result = 0;
        this.bankDAO = (BankDAO) ContextHelper.getApplicationContext().getBean("BankDAO");
        try {
            result = (int) bankDAO.getRowCountByCodeOrName(bankCode, bankName);
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }

        return result;
    }

    /**
     * Search Bank Based on branchCode AND branch Name
     *
     * @param branchCode - Bank Code
     * @param branchName - Bank Name
     * @param offset
     * @param limit
     * @return List<Bank>
     * @throws DraritorException
     */

    public List<Bank> searchBankByCodeAndName(String branchCode, String branchName, int offset, int limit) throws DraritorException {
        // Offset and limit are passed straight to the DAO for paging; this method does no
        // validation or defaulting of them.
        List<Bank> list = null;
        try {
            this.bankDAO = (BankDAO) ContextHelper.getApplicationContext().getBean("BankDAO");
            list = bankDAO.listBankByCodeAndName(branchCode, branchName, offset, limit);
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }

        return list;
    }

    /**
     * Check Bank Data Version, if Data version from UI and Database exists
     *
     * @param bank
     * @return {@link ReturnCode}
     * @throws DraritorException
     */
    public ReturnCode checkDataVersion(Bank bank) throws DraritorException {
        ReturnCode code = null;
        try {
            log.info("CHECK DATA VERSION ENGINE===>");
            this.bankDAO = (BankDAO) ContextHelper.getApplicationContext().getBean("BankDAO");
            // Despite the local names, the first date comes from the bank the caller sent and the
            // second is read from storage for the same id.
            Date dbVersionDate = bank.getLastVersionDate();
            Date currentVersionDate = bankDAO.getBankVersionDate(bank.getBankId());
            log.info("db : " + dbVersionDate);
            log.info("current : " + currentVersionDate);
            // A missing date on either side counts as a stale version. Otherwise only an exact
            // match is valid: dates one millisecond apart give INVALID_DATA_VERSION.
            if (dbVersionDate != null && currentVersionDate != null) {
                code = dbVersionDate.compareTo(currentVersionDate) == 0 ? ReturnCode.mapReturnCodeMessage(ReturnCode.VALID_DATA_VERSION, MODULE_NAME, bank.getBankName()) : ReturnCode.mapReturnCodeMessage(ReturnCode.INVALID_DATA_VERSION, MODULE_NAME, bank.getBankName());
            } else {
                code = ReturnCode.mapReturnCodeMessage(ReturnCode.INVALID_DATA_VERSION, MODULE_NAME, bank.getBankName());
            }

        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }

        return code;
    }
    
    /**
     * Check Bank Pending Record
     *
     * @param bank
     * @return {@link ReturnCode}
     * @throws DraritorException
     */
    public ReturnCode checkPendingRecord(Bank bank) throws DraritorException {

        ReturnCode returnCode = null;
        try {
            log.info("CHECK PENDING RECORD ENGINE===>");
            this.bankDAO = (BankDAO) ContextHelper.getApplicationContext().getBean("BankDAO");
            // Looks up pending reservations by bank id, whatever their transaction type. Any
            // pending create, update or delete of this bank blocks a new update or delete.
            long result = bankDAO.countPendingRecord(bank.getBankId().toString());
            returnCode = result > 0
                    ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_ALREADY_EXISTS_IN_PENDING_APPROVAL, MODULE_NAME, bank.getBankName()) : ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL, MODULE_NAME, bank.getBankName());
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }

        return returnCode;
    }

    /**
     * Insert Pending Bank Update Record
     *
     * @param bank
     * @return {@link ReturnCode}
     * @throws DraritorException
     */
    public ReturnCode lockPendingBankUpdate(Bank bank) throws DraritorException {
        // Same as the insert lock but tagged UPDATE_BANK and mapped to
        // DATA_SUCCESSFULLY_LOCK_UPDATE. The bank id again must be non-null before the try block.
        this.bankDAO = (BankDAO) ContextHelper.getApplicationContext().getBean("BankDAO");
        ReservedCode reservedCode = new ReservedCode();
        reservedCode.setTrxType(TransactionType.UPDATE_BANK.getCode());
        reservedCode.setTrxId(UUID.randomUUID());
        reservedCode.setDataId(bank.getBankId().toString());
        reservedCode.setUniqueCode(bank.getBankCode());
        reservedCode.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
        reservedCode.setCreatedDate(new Date());

        int result;
        try {
            result = bankDAO.addPendingRecord(reservedCode);
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }

        return result > 0
                ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE, MODULE_NAME, bank.getBankName()) : ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_LOCK, MODULE_NAME, bank.getBankName());
    }
    
    /**
     * Insert Pending Bank Delete Record
     *
     * @param bank
     * @return ReturnCode
     * @throws DraritorException
     */
    public ReturnCode lockPendingBankDelete(Bank bank) throws DraritorException {
        // Same reservation shape tagged DELETE_BANK. Because checkPendingRecord matches on bank
        // id, this row blocks further changes until unlockPendingBank removes it.
        this.bankDAO = (BankDAO) ContextHelper.getApplicationContext().getBean("BankDAO");
        ReservedCode reservedCode = new ReservedCode();
        reservedCode.setTrxType(TransactionType.DELETE_BANK.getCode());
        reservedCode.setTrxId(UUID.randomUUID());
        reservedCode.setDataId(bank.getBankId().toString());
        reservedCode.setUniqueCode(bank.getBankCode());
        reservedCode.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
        reservedCode.setCreatedDate(new Date());

        int result;
        try {
            result = bankDAO.addPendingRecord(reservedCode);
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }

        // A positive row count gives DATA_SUCCESSFULLY_LOCK_DELETE; zero gives the shared
        // DATA_FAILED_LOCK code.
        return result > 0
                ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_LOCK_DELETE, MODULE_NAME, bank.getBankName()) : ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_LOCK, MODULE_NAME, bank.getBankName());
    }
    
    /**
     * Approve Bank
     *
     * @param avmData - AVM Application Data
     * @return {@link ReturnCode}
     * @throws DraritorException
     */
    public ReturnCode authorizeBank(AVMApplicationData avmData) throws DraritorException {

        ReturnCode returnCode = null;
        MessageHeader userHeader = new MessageHeader();
        // Reuses the workflow's transaction id so the approval is matched to the submitted
        // transaction rather than starting a new one.
        userHeader.setTrxId(avmData.getAvmTrxId());
        userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
        userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
        userHeader.setModuleId(Module.BANK.getCode());
        userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
        try {
            // The bank being approved is rebuilt from the serialized workflow payload. The stored
            // bank is loaded for every type, but only the update branch uses it as the previous
            // object.
            Bank applicationData = (Bank) Serialization.deserializedObject(avmData.getSerializedData());
            Bank oldBank = loadBankDetail(applicationData.getBankId());
            if (TransactionType.fromInt(avmData.getTrxType()) == TransactionType.CREATE_BANK) {
                userHeader.setPreviousObject(null);
                userHeader.setCurrentObject(applicationData);
            } else if (TransactionType.fromInt(avmData.getTrxType()) == TransactionType.UPDATE_BANK) {
                userHeader.setPreviousObject(oldBank);
                userHeader.setCurrentObject(applicationData);
            } else {
                userHeader.setPreviousObject(applicationData);
                userHeader.setCurrentObject(null);
                ReturnCode availableIntegrity = this.checkAvailableIntegrity(applicationData);
                if (!availableIntegrity.equals(ReturnCode.DATA_NOT_REFERENCED)) {
                    return availableIntegrity;
                }
            }
            AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
            // The AVM gateway decides whether this approval completes the workflow. Only
            // AVM_TRANSACTION_COMPLETED leads to a write; any other code, such as one for a
            // further approval step, is returned as is with the lock kept.
            returnCode = avmGateway.approveTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.APPROVE_TRX, userHeader, applicationData);

            if (!returnCode.isError() && returnCode.equals(ReturnCode.AVM_TRANSACTION_COMPLETED)) {
                // Approval and version stamps are set on the deserialized bank just before the
                // write, so the stored row carries this approver and a fresh version date.
                this.setLastApprovedBy(applicationData);
                this.setLastApprovedDate(applicationData);
                this.setLastVersionDate(applicationData);
                if (TransactionType.fromInt(avmData.getTrxType()) == TransactionType.CREATE_BANK) {
                    returnCode = insertBank(applicationData);
                } else if (TransactionType.fromInt(avmData.getTrxType()) == TransactionType.UPDATE_BANK) {
                    returnCode = updateBank(applicationData);
                } else {
                    returnCode = deleteBank(applicationData);
                }
                // The unlock runs whatever insertBank, updateBank or deleteBank returned. A failed
                // write's code is what this method returns; otherwise the unlock's code is.
                returnCode = failedWriteOrUnlock(returnCode, unlockPendingBank(applicationData));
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
     * Reject Bank
     *
     * @param avmData - AVM Application Data
     * @param rejectionNote - Rejection Note
     * @param bank
     * @return {@link ReturnCode}
     * @throws DraritorException
     */
    public ReturnCode rejectBank(AVMApplicationData avmData, String rejectionNote, Bank bank) throws DraritorException {

        ReturnCode returnCode = null;
        MessageHeader userHeader = new MessageHeader();
        // Rejection sends the caller-supplied bank, not the serialized payload, with the rejection
        // note as header remarks. The pending reservation is left untouched and the gateway's code
        // is returned directly.
        userHeader.setTrxId(avmData.getAvmTrxId());
        userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
        userHeader.setRemarks(rejectionNote);
        userHeader.setModuleId(Module.BANK.getCode());
        userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
        try {
            AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
            returnCode = avmGateway.rejectTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.REJECT_TRX, userHeader, bank);
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }

        return returnCode;
    }
    
    /**
     * Remove Bank
     *
     * @param bank
     * @return {@link ReturnCode}
     * @throws DraritorException
     */
    public ReturnCode deleteBank(Bank bank) throws DraritorException {

        ReturnCode returnCode = null;
        try {
            log.info("DELETE BANK ENGINE===>");
            // Deletes the bank through the DAO. Zero affected rows becomes DATA_FAILED_DELETE
            // instead of an exception, so callers must inspect the code.
            bankDAO = (BankDAO) ContextHelper.getApplicationContext().getBean("BankDAO");
            int result = bankDAO.deleteBank(bank);
            returnCode = result > 0
                    ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_DELETE, MODULE_NAME, bank.getBankName()) : ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_DELETE, MODULE_NAME, bank.getBankName());

        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        return returnCode;
    }
    
    /**
     * Insert Bank
     *
     * @param bank
     * @return {@link ReturnCode}
     * @throws DraritorException
     */
    public ReturnCode insertBank(Bank bank) throws DraritorException {

        ReturnCode returnCode = null;

        try {
            log.info("INSERT BANK ENGINE===>");
            bankDAO = (BankDAO) ContextHelper.getApplicationContext().getBean("BankDAO");
            // A positive row count from the DAO gives DATA_SUCCESSFULLY_INSERT; zero gives
            // DATA_FAILED_INSERT.
            int result = bankDAO.addBank(bank);
            returnCode = result > 0
                    ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_INSERT, MODULE_NAME, bank.getBankName()) : ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_INSERT, MODULE_NAME, bank.getBankName());
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }

        return returnCode;
    }
    
    /**
     * Update Bank
     *
     * @param bank
     * @return {@link ReturnCode}
     * @throws Exception
     */
    public ReturnCode updateBank(Bank bank) throws Exception {

        // The signature declares Exception, but every Exception is either rethrown as
        // DraritorException or wrapped as one. Callers such as submitBank still handle the broad
        // type.
        ReturnCode returnCode = null;
        try {
            log.info("update Bank engine===>");
            bankDAO = (BankDAO) ContextHelper.getApplicationContext().getBean("BankDAO");
            // Zero updated rows maps to DATA_FAILED_UPDATE, which callers see as a returned code
            // rather than a thrown error.
            int result = bankDAO.updateBank(bank);
            returnCode = result > 0
                    ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_UPDATE, MODULE_NAME, bank.getBankName()) : ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_UPDATE, MODULE_NAME, bank.getBankName());
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        return returnCode;
    }
  
    /**
     * Unlock Pending Bank based on Bank ID
     *
     * @param bank
     * @return {@link ReturnCode}
     * @throws DraritorException
     */
    public ReturnCode unlockPendingBank(Bank bank) throws DraritorException {

        ReturnCode returnCode = null;
        try {
            log.info("unlock pending custodian : " + bank);
            bankDAO = (BankDAO) ContextHelper.getApplicationContext().getBean("BankDAO");
            // Removes pending reservations by bank id string. Nothing removed maps to
            // DATA_FAILED_UNLOCK, so unlocking a bank without a reservation returns that code
            // instead of throwing.
            int result = bankDAO.deletePendingRecordById(bank.getBankId().toString());
            returnCode = result > 0
                    ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_UNLOCK, MODULE_NAME, bank.getBankName()) : ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_UNLOCK, MODULE_NAME, bank.getBankName());
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }

        return returnCode;
    }
    
    /**
     * Check Related Relationship Integrity before delete bank
     *
     * @param bank
     * @return ReturnCode
     * @throws DraritorException
     */
    public ReturnCode checkAvailableIntegrity(Bank bank) throws DraritorException {

        ReturnCode returnCode = null;
        try {
            log.info("check available integrity");
            this.bankDAO = (BankDAO) ContextHelper.getApplicationContext().getBean("BankDAO");
            // Counts references to this bank id. Zero returns the bare DATA_NOT_REFERENCED
            // constant with no message mapping, which is the value callers compare against; any
            // positive count gives DATA_STILL_REFERENCED with the bank name and DEPENDS_ON_LIST
            // filled in.
            long result = bankDAO.countBankAvailableIntegrity(bank.getBankId());
            returnCode = result == 0
                    ? ReturnCode.DATA_NOT_REFERENCED : ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_STILL_REFERENCED, MODULE_NAME, bank.getBankName(), DEPENDS_ON_LIST);
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        return returnCode;
    }
    
    /**
     * Cancel Bank
     *
     * @param avmData - AVM Application Data
     * @return {@link ReturnCode}
     * @throws DraritorException
     */
    public ReturnCode cancelBank(AVMApplicationData avmData) throws DraritorException {

        ReturnCode returnCode = null;
        MessageHeader messageHeader = new MessageHeader();
        messageHeader.setTrxId(avmData.getAvmTrxId());
        messageHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
        // Cancellation is recorded with empty remarks, and the current user is set as submitter,
        // not approver.
        messageHeader.setRemarks("");
        messageHeader.setModuleId(Module.BANK.getCode());
        messageHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
        try {
            AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
            // The payload is passed to the gateway as a plain Object; it is cast to Bank only for
            // the unlock below.
            Object serializedData = Serialization.deserializedObject(avmData.getSerializedData());
            returnCode = avmGateway.cancelTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.CANCEL_TRX, messageHeader, serializedData);
            // Releases the reservation only when the gateway reports no error. The unlock's own
            // code is discarded, so a failed unlock does not change what cancelBank returns.
            if (!returnCode.isError()) {
                unlockPendingBank((Bank) serializedData);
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
     * Resubmit Bank
     *
     * @param avmData - AVM Application Data
     * @param newBank - Modified Bank
     * @return {@link ReturnCode}
     * @throws DraritorException
     */
    public ReturnCode resubmitBank(AVMApplicationData avmData, Bank newBank) throws DraritorException {
        // The payload from the earlier submission serves as the previous object, and newBank
        // carries the caller's changes.
        Bank currentBank = (Bank) Serialization.deserializedObject(avmData.getSerializedData());
        ReturnCode returnCode = null;
        MessageHeader userHeader = new MessageHeader();
        userHeader.setTrxId(avmData.getAvmTrxId());
        userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
        userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
        userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
        userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
        userHeader.setModuleId(Module.BANK.getCode());
        userHeader.setPreviousObject(currentBank);
        userHeader.setCurrentObject(newBank);
        this.setLastUpdatedBy(newBank);
        this.setLastUpdatedDate(newBank);
        this.setLastApprovedBy(newBank);
        this.setLastApprovedDate(newBank);
        // Duplicate checks run only for a pending create whose bank code changed. Resubmitting a
        // create with the same code, or any update or delete, skips them, because the original
        // reservation already covers that code.
        if (!currentBank.getBankCode().equals(newBank.getBankCode()) && avmData.getTrxType() == TransactionType.CREATE_BANK.getCode()) {
            // Creation stamps are reset on the resubmitted bank only in this code-changed create
            // case; other resubmissions keep the values newBank already holds.
            this.setCreatedBy(newBank);
            this.setCreatedDate(newBank);
            ReturnCode duplicateRecord = this.checkDuplicateRecord(newBank);
            if (!duplicateRecord.equals(ReturnCode.DATA_NOT_EXISTS)) {
                return duplicateRecord;
            }
            ReturnCode pendingRecord = this.checkDuplicatePendingRecord(newBank);
            if (!pendingRecord.equals(ReturnCode.CODE_AVAILABLE)) {
                return pendingRecord;
            }
        }

        try {
            AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
            returnCode = avmGateway.resubmitTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.RESUBMIT_TRX, userHeader, newBank);

            // After a successful resubmission that changed a create's code, the old reservation is
            // removed by bank id and a new one is written with the new code. This keeps
            // pending-code checks in step with the resubmitted data. Both the unlock and lock
            // results are discarded.
            if (!returnCode.isError() && !currentBank.getBankCode().equals(newBank.getBankCode()) && avmData.getTrxType() == TransactionType.CREATE_BANK.getCode()) {
                unlockPendingBank(currentBank);
                lockPendingBankInsert(newBank);
            }
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }

        return returnCode;
    }
}
