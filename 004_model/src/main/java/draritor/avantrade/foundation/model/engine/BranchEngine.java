/*
 * Runs branch create, update and delete requests through an approval gateway, and offers the
 * lookups, pages and counts the screens around them use. submitBranch checks a request against the
 * stored table and the reservation records, then hands it to the gateway. After that it either
 * applies the change at once or reserves the branch's code and id until a decision arrives.
 * authorizeBranch, rejectBranch, cancelBranch and resubmitBranch act on a queued request described
 * by the gateway's transaction data: approval applies the stored change and releases the
 * reservation, and cancelling releases it. Each store change goes through BranchDAO first and is
 * mirrored into the branchEntityManager bean only when the DAO reports affected rows.
 */
package draritor.avantrade.foundation.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.dao.BranchDAO;
import draritor.avantrade.foundation.model.domain.Bank;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.ReservedCode;
import draritor.avantrade.foundation.model.integration.AVMGateway;
import draritor.avantrade.foundation.model.integration.AvantradeGateway;
import draritor.avantrade.foundation.model.integration.MessageHeader;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avm.constants.AVMActionType;
import draritor.avm.domain.AVMApplicationData;
import draritor.entity.api.manager.NodeManager;
import draritor.entity.model.domain.Node;
import draritor.util.Serialization;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Engine for branch maintenance and its approval workflow. Every method looks up BranchDAO from
 * the application context on each call. Any exception that is not already a DraritorException is
 * logged and rethrown as a DraritorException carrying ERROR_MANAGER, so callers deal with a single
 * exception type. Checks report through ReturnCode values rather than booleans, and submitBranch
 * compares each one with the single code that means "go on".
 */
public class BranchEngine extends CommonEngine {

    /**
     * Holds only the most recent lookup. Every method that reads this field assigns it just before
     * the read, so no method depends on a value left by an earlier call.
     */
    private BranchDAO branchDAO;

    private static final Logger log = LogManager.getLogger(BranchEngine.class);

    private static final String NODE_MANAGER = "NodeManager";

    /**
     * Passed as the first message argument to ReturnCode.mapReturnCodeMessage, so the text of each
     * returned code names the module this engine works on.
     */
    private static final String MODULE_NAME = "Branch";

    /**
     * Used only in the DATA_STILL_REFERENCED message built by checkAvailableIntegrity, which lists
     * the areas a branch may still be referenced from.
     */
    private static final String DEPENDS_ON_LIST = "User, Sales, Customer, Product, Settlement Account, Transaction";

    public BranchEngine() {

    }

    /**
     * Checks the live branch table, not the reservations, for the given code. The branch name is
     * used only for the message text. A count of 0 gives DATA_NOT_EXISTS, which is the code
     * submitBranch and resubmitBranch need to go on. A count of 1 or more gives
     * DATA_ALREADY_EXISTS, which those callers return unchanged.
     */
    public ReturnCode checkDuplicateRecord(Branch branch) throws DraritorException {
        log.info("checkDuplicateRecord Engine===>");
        ReturnCode returnCode = null;
        branchDAO = (BranchDAO) ContextHelper.getApplicationContext().getBean("BranchDAO");

        int result = 0;
        try {
            // The DAO count is narrowed to int before the test, and only its sign matters. For
            // example, 2 matching rows and 1 matching row both give DATA_ALREADY_EXISTS.
            result = (int) branchDAO.countBranchByCode(branch.getBranchCode());
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }

        if (result > 0) {
            returnCode = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_ALREADY_EXISTS, MODULE_NAME, branch.getBranchName());
        } else {
            returnCode = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_NOT_EXISTS, MODULE_NAME, branch.getBranchName());
        }
        return returnCode;
    }

    /**
     * Looks for an existing reservation on the same branch code made by a create request.
     * lockPendingBranchInsert stores the code as uniqueCode with the CREATE_BRANCH type, so a
     * second create for a code that is still awaiting approval gets CODE_ALREADY_USED_IN_PENDING.
     * With no such reservation the result is CODE_AVAILABLE.
     */
    public ReturnCode checkDuplicatePendingRecord(Branch branch) throws DraritorException {
        branchDAO = (BranchDAO) ContextHelper.getApplicationContext().getBean("BranchDAO");
        ReturnCode returnCode = null;
        try {
            log.info("CHECK DUPLICATE PENDING RECORD ENGINE===>");
            // The search uses the code and the create type rather than the branch id, because a
            // new branch's id gives no link to another pending create that chose the same code.
            long result = this.branchDAO.countDuplicatePendingRecord(branch.getBranchCode(), TransactionType.CREATE_BRANCH);
            returnCode = ((result > 0L)
                    ? ReturnCode.mapReturnCodeMessage(ReturnCode.CODE_ALREADY_USED_IN_PENDING, MODULE_NAME, branch.getBranchName())
                    : ReturnCode.mapReturnCodeMessage(ReturnCode.CODE_AVAILABLE, MODULE_NAME, branch.getBranchName()));
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        return returnCode;

    }

    /**
     * Optimistic version check. The version date on the incoming branch is compared with the date
     * the DAO reads for the same branch id. Only an exact match gives VALID_DATA_VERSION;
     * submitBranch runs this check for update and delete requests.
     */
    public ReturnCode checkDataVersion(Branch branch) throws DraritorException {
        ReturnCode code = null;
        try {
            log.info("CHECK DATA VERSION ENGINE===>");
            this.branchDAO = (BranchDAO) ContextHelper.getApplicationContext().getBean("BranchDAO");
            // Despite the variable names, this date comes from the caller's copy of the branch,
            // and the next line's date comes from the store.
            Date dbVersionDate = branch.getLastVersionDate();
            Date currentVersionDate = this.branchDAO.getBranchVersionDate(branch.getBranchId());
            log.info("db : " + dbVersionDate);
            log.info("current : " + currentVersionDate);
            // Date.compareTo compares millisecond values. Stamps that differ by one millisecond
            // give INVALID_DATA_VERSION, and so does a missing stamp on either side, for example a
            // branch object that was never stamped.
            if (dbVersionDate != null && currentVersionDate != null) {
                code = (dbVersionDate.compareTo(currentVersionDate) == 0)
                        ? ReturnCode.mapReturnCodeMessage(ReturnCode.VALID_DATA_VERSION, MODULE_NAME, branch.getBranchCode())
                        : ReturnCode.mapReturnCodeMessage(ReturnCode.INVALID_DATA_VERSION, MODULE_NAME, branch.getBranchCode());
            } else {
                code = ReturnCode.mapReturnCodeMessage(ReturnCode.INVALID_DATA_VERSION, MODULE_NAME, branch.getBranchCode());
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
     * Blocks a second update or delete while the same branch id still has a reservation. The id
     * string passed here is the same value the three lock methods store as dataId.
     */
    public ReturnCode checkPendingRecord(Branch branch) throws DraritorException {
        ReturnCode returnCode = null;
        try {
            log.info("CHECK PENDING RECORD ENGINE===>");
            this.branchDAO = (BranchDAO) ContextHelper.getApplicationContext().getBean("BranchDAO");
            // toString on the id is called without a null check, so the branch must carry an id
            // before this check runs.
            long result = this.branchDAO.countPendingRecord(branch.getBranchId().toString());
            returnCode = ((result > 0L)
                    ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_ALREADY_EXISTS_IN_PENDING_APPROVAL, MODULE_NAME, branch.getBranchCode())
                    : ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL, MODULE_NAME, branch.getBranchCode()));
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        return returnCode;
    }

    /**
     * Deletes the stored branch, then mirrors the removal into the entity layer. A DAO result of 0
     * rows gives DATA_FAILED_DELETE and skips the entity step.
     */
    public ReturnCode deleteBranch(Branch branch) throws DraritorException {
        ReturnCode returnCode = null;
        try {
            log.info("DELETE BRANCH ENGINE===>");
            this.branchDAO = (BranchDAO) ContextHelper.getApplicationContext().getBean("BranchDAO");
            int result = this.branchDAO.deleteBranch(branch);
            // The success case assigns the bare constant, not a mapped copy. That lets the
            // identity test below, and the identity tests in authorizeBranch, pick it out.
            returnCode = (result > 0)
                    ? ReturnCode.DATA_SUCCESSFULLY_DELETE
                    : ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_DELETE, MODULE_NAME, branch.getBranchCode());

            if (returnCode == ReturnCode.DATA_SUCCESSFULLY_DELETE) {
                // The entity manager is reached only after the DAO delete has returned rows. An
                // exception from this step is still rethrown, even though the row is already
                // deleted.
                BranchEntityManager branchEntityManager = (BranchEntityManager) ContextHelper.getApplicationContext().getBean("branchEntityManager");
                branchEntityManager.deleteBranchFromEntity(branch.getBranchId());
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
     * Inserts the branch through the DAO and, on success, mirrors it into the entity layer. A DAO
     * result of 0 rows gives DATA_FAILED_INSERT with the branch code in the message, and the
     * entity step is skipped.
     */
    public ReturnCode insertBranch(Branch branch) throws DraritorException {
        ReturnCode returnCode = null;
        try {
            log.info("INSERT BRANCH ENGINE===>");
            this.branchDAO = (BranchDAO) ContextHelper.getApplicationContext().getBean("BranchDAO");
            int result = this.branchDAO.addBranch(branch);
            returnCode = (result > 0)
                    ? ReturnCode.DATA_SUCCESSFULLY_INSERT
                    : ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_INSERT, MODULE_NAME, branch.getBranchCode());

            // Identity comparison again; it works because the success case above assigns the
            // constant itself.
            if (returnCode == ReturnCode.DATA_SUCCESSFULLY_INSERT) {
                BranchEntityManager branchEntityManager = (BranchEntityManager) ContextHelper.getApplicationContext().getBean("branchEntityManager");
                // A branch with no affiliate is attached to its own bank id before the entity
                // insert. The default is written onto the caller's object, so after a successful
                // call getAffiliateBranchId no longer returns null.
                if (branch.getAffiliateBranchId() == null) {
                    branch.setAffiliateBranchId(branch.getBankId());
                }
                branchEntityManager.insertBranchToEntity(branch);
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
     * Same flow as insertBranch: DAO update, then the entity update with the same affiliate
     * default. The throws clause says Exception, but every failure other than a DraritorException is
     * wrapped.
     */
    public ReturnCode updateBranch(Branch branch) throws Exception {
        ReturnCode returnCode = null;
        try {
            log.info("updateBranch engine===>");
            this.branchDAO = (BranchDAO) ContextHelper.getApplicationContext().getBean("BranchDAO");
            // Only the affected-row count is used: 0 rows, for example when no stored row matches,
            // gives DATA_FAILED_UPDATE.
            int result = this.branchDAO.updateBranch(branch);
            returnCode = (result > 0)
                    ? ReturnCode.DATA_SUCCESSFULLY_UPDATE
                    : ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_UPDATE, MODULE_NAME, branch.getBranchCode());
            if (returnCode == ReturnCode.DATA_SUCCESSFULLY_UPDATE) {
                BranchEntityManager branchEntityManager = (BranchEntityManager) ContextHelper.getApplicationContext().getBean("branchEntityManager");
                if (branch.getAffiliateBranchId() == null) {
                    branch.setAffiliateBranchId(branch.getBankId());
                }
                branchEntityManager.updateBranchInEntity(branch);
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
     * Returns whatever the DAO returns for the id. authorizeBranch uses it to supply the stored
     * before image for an update approval.
     */
    public Branch loadBranchDetail(UUID branchId) throws DraritorException {
        Branch branch = null;
        try {
            log.info("load branch detail engine===>");
            this.branchDAO = (BranchDAO) ContextHelper.getApplicationContext().getBean("BranchDAO");
            branch = this.branchDAO.getBranch(branchId);
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        return branch;
    }

    /**
     * Offset and limit are passed straight to the DAO for paging. getRowCount gives the total for
     * the same filters, but takes its name and code parameters in the opposite order.
     */
    public List<Branch> searchBranch(String branchCode, String branchName, UUID region, int offset, int limit) throws DraritorException {
        List<Branch> list = null;

        try {
            this.branchDAO = (BranchDAO) ContextHelper.getApplicationContext().getBean("BranchDAO");
            list = this.branchDAO.listBranch(branchCode, branchName, region, offset, limit);
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        return list;
    }

    /**
     * Paged search by class, optionally limited to the given ids. getRowCountByClass takes the
     * same filters in the same order for the page total.
     */
    public List<Branch> searchBranchByClass(String branchCode, String branchName, UUID branchClass, List<UUID> ids, int offset, int limit) throws DraritorException {
        List<Branch> list = null;

        try {
            this.branchDAO = (BranchDAO) ContextHelper.getApplicationContext().getBean("BranchDAO");
            list = this.branchDAO.listBranchByClass(branchCode, branchName, branchClass, ids, offset, limit);
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        return list;
    }

    /**
     * Paged search by code and name within the given ids. Its total comes from
     * getRowCountByCodeOrName, which receives the same three filters.
     */
    public List<Branch> searchBranchByCodeAndName(String branchCode, String branchName, List<UUID> ids, int offset, int limit) throws DraritorException {
        List<Branch> list = null;

        try {
            this.branchDAO = (BranchDAO) ContextHelper.getApplicationContext().getBean("BranchDAO");
            list = this.branchDAO.listBranchByCodeAndName(branchCode, branchName, ids, offset, limit);
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        return list;
    }

    /**
     * Returns a single branch for a code, as the DAO resolves it.
     */
    public Branch searchBranchByCode(String branchCode) throws DraritorException {
        Branch branch = null;

        try {
            this.branchDAO = (BranchDAO) ContextHelper.getApplicationContext().getBean("BranchDAO");
            branch = this.branchDAO.selectBranchByCode(branchCode);
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        return branch;
    }

    /**
     * Unpaged overload that filters on the class alone.
     */
    public List<Branch> searchBranchByClass(UUID branchClass) throws DraritorException {
        List<Branch> list = null;

        try {
            this.branchDAO = (BranchDAO) ContextHelper.getApplicationContext().getBean("BranchDAO");
            list = this.branchDAO.listBranchByClass(branchClass);
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        return list;
    }

    /**
     * Reserves a new branch's code and id while its create request waits for approval. The
     * reservation row carries the CREATE_BRANCH type, a fresh transaction id, the id as dataId,
     * the code as uniqueCode, and the current user and time. submitBranch calls this only when the
     * gateway accepts the request without error and without AVM_NO_WORKFLOW. resubmitBranch calls
     * it again when a pending create changes its code.
     */
    public ReturnCode lockPendingBranchInsert(Branch branch) throws DraritorException {
        branchDAO = (BranchDAO) ContextHelper.getApplicationContext().getBean("BranchDAO");
        ReservedCode reservedCode = new ReservedCode();
        reservedCode.setTrxType(TransactionType.CREATE_BRANCH.getCode());
        // A new random id is drawn on every call, so two reservations never share a transaction
        // id, even for the same branch.
        reservedCode.setTrxId(UUID.randomUUID());
        // dataId is the key that checkPendingRecord counts and unlockPendingBranch deletes by.
        // uniqueCode is what checkDuplicatePendingRecord searches for.
        reservedCode.setDataId(branch.getBranchId().toString());
        reservedCode.setUniqueCode(branch.getBranchCode());
        reservedCode.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
        reservedCode.setCreatedDate(new Date());
        int result = 0;
        try {
            result = this.branchDAO.addPendingRecord(reservedCode);
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }

        // At least one inserted row counts as locked. The three lock methods differ only in the
        // type stored and the success code returned.
        if (result > 0) {
            return ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_LOCK_INSERT, MODULE_NAME, branch.getBranchCode());
        } else {
            return ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_LOCK, MODULE_NAME, branch.getBranchCode());
        }
    }

    /**
     * Same reservation as the insert lock, but typed UPDATE_BRANCH. checkDuplicatePendingRecord
     * searches only create reservations, so this row blocks later requests through
     * checkPendingRecord's id lookup.
     */
    public ReturnCode lockPendingBranchUpdate(Branch branch) throws DraritorException {
        branchDAO = (BranchDAO) ContextHelper.getApplicationContext().getBean("BranchDAO");
        ReservedCode reservedCode = new ReservedCode();
        reservedCode.setTrxType(TransactionType.UPDATE_BRANCH.getCode());
        reservedCode.setTrxId(UUID.randomUUID());
        reservedCode.setDataId(branch.getBranchId().toString());
        reservedCode.setUniqueCode(branch.getBranchCode());
        reservedCode.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
        reservedCode.setCreatedDate(new Date());
        int result = 0;
        try {
            result = this.branchDAO.addPendingRecord(reservedCode);
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }

        if (result > 0) {
            return ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE, MODULE_NAME, branch.getBranchCode());
        } else {
            return ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_LOCK, MODULE_NAME, branch.getBranchCode());
        }
    }

    /**
     * Same reservation again, typed DELETE_BRANCH. It keeps further update or delete requests for
     * the id out until the pending delete is approved, cancelled or unlocked.
     */
    public ReturnCode lockPendingBranchDelete(Branch branch) throws DraritorException {
        branchDAO = (BranchDAO) ContextHelper.getApplicationContext().getBean("BranchDAO");
        ReservedCode reservedCode = new ReservedCode();
        reservedCode.setTrxType(TransactionType.DELETE_BRANCH.getCode());
        reservedCode.setTrxId(UUID.randomUUID());
        reservedCode.setDataId(branch.getBranchId().toString());
        reservedCode.setUniqueCode(branch.getBranchCode());
        reservedCode.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
        reservedCode.setCreatedDate(new Date());
        int result = 0;
        try {
            result = this.branchDAO.addPendingRecord(reservedCode);
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }

        if (result > 0) {
            return ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_LOCK_DELETE, MODULE_NAME, branch.getBranchCode());
        } else {
            return ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_LOCK, MODULE_NAME, branch.getBranchCode());
        }
    }

    /**
     * Releases the reservation for the branch's id. It is called after an approved store change,
     * after a successful cancel, and when a resubmitted create moves to a new code. It deletes by
     * id only, so it does not matter which lock method created the row.
     */
    public ReturnCode unlockPendingBranch(Branch branch) throws DraritorException {
        ReturnCode returnCode = null;
        try {
            log.info("unlock pending custodian : " + branch);
            this.branchDAO = (BranchDAO) ContextHelper.getApplicationContext().getBean("BranchDAO");
            // If no reservation exists for the id, 0 rows are deleted and the result is
            // DATA_FAILED_UNLOCK. Nothing is thrown, and cancelBranch and resubmitBranch ignore
            // this code.
            int result = this.branchDAO.deletePendingRecordById(branch.getBranchId().toString());
            returnCode = ((result > 0L)
                    ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_UNLOCK, MODULE_NAME, branch.getBranchCode())
                    : ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_UNLOCK, MODULE_NAME, branch.getBranchCode()));
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        return returnCode;
    }

    /**
     * The parameters come in name, code order, but the DAO receives them in code, name order.
     * Callers must pass the name first for the total to match searchBranch, which takes code
     * first.
     */
    public int getRowCount(String branchName, String branchCode, UUID region) throws DraritorException {
        branchDAO = (BranchDAO) ContextHelper.getApplicationContext().getBean("BranchDAO");
        int result = 0;
        try {
            result = (int) branchDAO.countBranch(branchCode, branchName, region);
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        return result;
    }

    /**
     * Total for searchBranchByClass with the same filters. The DAO count is narrowed to int.
     */
    public int getRowCountByClass(String branchCode, String branchName, UUID branchClass, List<UUID> ids) throws DraritorException {
        branchDAO = (BranchDAO) ContextHelper.getApplicationContext().getBean("BranchDAO");
        int result = 0;
        try {
            result = (int) branchDAO.countBranchByClass(branchCode, branchName, branchClass, ids);
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        return result;
    }

    /**
     * Total used alongside searchBranchByCodeAndName, with the filters passed through in the same
     * order.
     */
    public int getRowCountByCodeOrName(String branchCode, String branchName, List<UUID> ids) throws DraritorException {
        branchDAO = (BranchDAO) ContextHelper.getApplicationContext().getBean("BranchDAO");
        int result = 0;
        try {
            result = (int) branchDAO.getRowCountByCodeOrName(branchCode, branchName, ids);
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        return result;
    }

    /**
     * Delegates to the DAO with the bank type as the only filter and returns what it finds.
     */
    public Bank selectBank(short bankType) throws DraritorException {
        branchDAO = (BranchDAO) ContextHelper.getApplicationContext().getBean("BranchDAO");
        Bank result = null;
        try {
            result = branchDAO.selectBank(bankType);
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        return result;
    }

    /**
     * Entry point for a maker's create, update or delete request. The header records the
     * submitter, session, node and module, with prevBranch and newBranch as the before and after
     * images. The branch argument is the object that is checked, sent and stored. Checks run in a
     * fixed order and stop at the first code that is not the single go-on value. For example, a
     * create whose code already has 1 live row returns DATA_ALREADY_EXISTS before the reservation
     * lookup or the gateway runs. Any type other than the three branch types skips every check and
     * goes straight to the gateway.
     */
    public ReturnCode submitBranch(TransactionType trxType, Branch branch, Branch newBranch, Branch prevBranch) throws DraritorException {
        MessageHeader userHeader = new MessageHeader();
        userHeader.setTrxId(UUID.randomUUID());
        userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
        userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
        // The approver name is filled with the submitter's own username at submission time.
        userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
        userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
        userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
        userHeader.setModuleId(Module.BRANCH.getCode());
        userHeader.setPreviousObject(prevBranch);
        userHeader.setCurrentObject(newBranch);
        // The inherited audit setters are applied to branch, not newBranch, so only the object
        // that is checked, sent and stored gets these stamps.
        setLastUpdatedBy(branch);
        setLastUpdatedDate(branch);
        setLastApprovedBy(branch);
        setLastApprovedDate(branch);
        ReturnCode result;
        // A create is checked against the live table first and then against create reservations. A
        // code that is already live therefore reports DATA_ALREADY_EXISTS, even if it is also
        // reserved.
        if (trxType.equals(TransactionType.CREATE_BRANCH)) {
            setCreatedBy(branch);
            setCreatedDate(branch);
            ReturnCode duplicateRecord = checkDuplicateRecord(branch);
            if (!duplicateRecord.equals(ReturnCode.DATA_NOT_EXISTS)) {
                return duplicateRecord;
            }
            ReturnCode pendingRecord = checkDuplicatePendingRecord(branch);
            if (!pendingRecord.equals(ReturnCode.CODE_AVAILABLE)) {
                return pendingRecord;
            }
        } else if (trxType.equals(TransactionType.UPDATE_BRANCH)) {
            // An update needs an unchanged version date, and then no reservation on the id. A
            // stale copy reports INVALID_DATA_VERSION even when a reservation also exists.
            ReturnCode dataVersion = checkDataVersion(branch);
            if (!dataVersion.equals(ReturnCode.VALID_DATA_VERSION)) {
                return dataVersion;
            }
            ReturnCode pendingRecord = checkPendingRecord(branch);
            if (!pendingRecord.equals(ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL)) {
                return pendingRecord;
            }
        } else if (trxType.equals(TransactionType.DELETE_BRANCH)) {
            // A delete runs the same two checks as an update, followed by a reference count.
            ReturnCode dataVersion = checkDataVersion(branch);
            if (!dataVersion.equals(ReturnCode.VALID_DATA_VERSION)) {
                return dataVersion;
            }
            ReturnCode pendingRecord = checkPendingRecord(branch);
            if (!pendingRecord.equals(ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL)) {
                return pendingRecord;
            }

            // The reference count runs last, so a stale or already-pending delete reports that
            // problem rather than the references.
            ReturnCode availableIntegrity = checkAvailableIntegrity(branch);
            if (!availableIntegrity.equals(ReturnCode.DATA_NOT_REFERENCED)) {
                return availableIntegrity;
            }
        }
        try {
            AvantradeGateway gateWay = (AvantradeGateway) ContextHelper.getApplicationContext().getBean("avantradeGateway");
            // The gateway receives the branch after the audit setters, and the create stamps for a
            // create, have been applied.
            result = gateWay.submitData(trxType, branch, userHeader);
            // This test comes before isError, so AVM_NO_WORKFLOW always means the change is
            // applied here and now. The version stamp is set first, and the store call's code
            // replaces the gateway's. In this path no reservation is written.
            if (result.equals(ReturnCode.AVM_NO_WORKFLOW)) {
                setLastVersionDate(branch);
                if (trxType.equals(TransactionType.CREATE_BRANCH)) {
                    result = insertBranch(branch);
                } else if (trxType.equals(TransactionType.UPDATE_BRANCH)) {
                    result = updateBranch(branch);
                } else if (trxType.equals(TransactionType.DELETE_BRANCH)) {
                    result = deleteBranch(branch);
                }
            } else if (!result.isError()) {
                // Any other non-error code means the request is queued for approval, so a
                // reservation is written and its lock code becomes the result. An error code from
                // the gateway is returned as it came, with nothing stored or locked.
                if (trxType.equals(TransactionType.CREATE_BRANCH)) {
                    result = lockPendingBranchInsert(branch);
                } else if (trxType.equals(TransactionType.UPDATE_BRANCH)) {
                    result = lockPendingBranchUpdate(branch);
                } else if (trxType.equals(TransactionType.DELETE_BRANCH)) {
                    result = lockPendingBranchDelete(branch);
                }
            }
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        // Depending on the path, this is a check code, the gateway's error code, the store code
        // from the no-workflow path, or the lock code.
        return result;
    }

    /**
     * Applies a queued request once the approver acts. The branch comes from the transaction's
     * serialized data, and the stored branch with the same id is loaded for the before image. The
     * gateway is then asked to approve. Only AVM_TRANSACTION_COMPLETED leads to the store change
     * and the release of the reservation. Any other non-error code is returned unchanged, and the
     * reservation stays in place.
     */
    public ReturnCode authorizeBranch(AVMApplicationData avmData) throws DraritorException {
        ReturnCode returnCode = null;
        MessageHeader userHeader = new MessageHeader();
        userHeader.setTrxId(avmData.getAvmTrxId());
        userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
        userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
        userHeader.setModuleId(Module.BRANCH.getCode());
        userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
        try {
            // The serialized payload must deserialize to a Branch. Any other class fails the cast,
            // which surfaces as ERROR_MANAGER through the generic catch.
            Branch applicationData = (Branch) Serialization.deserializedObject(avmData.getSerializedData());

            // The load runs for every type. For a create the result is not placed in the header,
            // which gets a null before image instead.
            Branch oldBranch = loadBranchDetail(applicationData.getBranchId());
            if (TransactionType.fromInt(avmData.getTrxType()) == TransactionType.CREATE_BRANCH) {
                userHeader.setPreviousObject(null);
                userHeader.setCurrentObject(applicationData);
            } else if (TransactionType.fromInt(avmData.getTrxType()) == TransactionType.UPDATE_BRANCH) {
                userHeader.setPreviousObject(oldBranch);
                userHeader.setCurrentObject(applicationData);
            } else {
                // This branch covers every type other than create and update. The before image is
                // the submitted branch and there is no after image.
                userHeader.setPreviousObject(applicationData);
                userHeader.setCurrentObject(null);

                // References are counted again at approval time, because new references may have
                // been made after submitBranch ran its own check. A nonzero count returns
                // DATA_STILL_REFERENCED without calling the gateway.
                ReturnCode integrityCheck = checkAvailableIntegrity(applicationData);
                if (!integrityCheck.equals(ReturnCode.DATA_NOT_REFERENCED)) {
                    return integrityCheck;
                }
            }

            AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
            // The approving user's id, name and session go in the header. The transaction id is
            // the one held by the gateway, not a new one.
            returnCode = avmGateway.approveTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.APPROVE_TRX, userHeader, applicationData);
            // The version date is stamped on the submitted object before it is stored. That gives
            // the next checkDataVersion a fresh value to compare against.
            if (!returnCode.isError() && returnCode.equals(ReturnCode.AVM_TRANSACTION_COMPLETED)) {
                setLastApprovedBy(applicationData);
                setLastApprovedDate(applicationData);
                setLastVersionDate(applicationData);
                if (TransactionType.fromInt(avmData.getTrxType()) == TransactionType.CREATE_BRANCH) {
                    returnCode = insertBranch(applicationData);
                } else if (TransactionType.fromInt(avmData.getTrxType()) == TransactionType.UPDATE_BRANCH) {
                    returnCode = updateBranch(applicationData);
                } else {
                    // Every type other than create or update falls through to this delete call,
                    // matching the header choice above.
                    returnCode = deleteBranch(applicationData);
                }
                // The reservation is released only after the store change, so checkPendingRecord
                // keeps blocking new requests until the change is in place. A failed store
                // change's code is what this method returns; otherwise the unlock's code is.
                ReturnCode unlockCode = unlockPendingBranch(applicationData);
                // Identity comparisons match because insertBranch, updateBranch and deleteBranch
                // return their success constants unmapped.
                if (returnCode == ReturnCode.DATA_SUCCESSFULLY_INSERT
                        || returnCode == ReturnCode.DATA_SUCCESSFULLY_UPDATE
                        || returnCode == ReturnCode.DATA_SUCCESSFULLY_DELETE) {
                    returnCode = unlockCode;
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
     * Sends the rejection to the gateway with the note as the header's remarks. The branch passed
     * to the gateway is the caller's argument, not the transaction's serialized data.
     */
    public ReturnCode rejectBranch(AVMApplicationData avmData, String rejectionNote, Branch branch) throws DraritorException {
        ReturnCode returnCode = null;
        MessageHeader userHeader = new MessageHeader();
        userHeader.setTrxId(avmData.getAvmTrxId());
        userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
        // The approver id is set, but no approver name, unlike in authorizeBranch.
        userHeader.setRemarks(rejectionNote);
        userHeader.setModuleId(Module.BRANCH.getCode());
        userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
        try {
            AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
            // The gateway's code is returned as it came, with no store change.
            returnCode = avmGateway.rejectTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.REJECT_TRX, userHeader, branch);
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        return returnCode;
    }

    /**
     * Withdraws a queued request on the submitter's behalf, then releases its reservation if the
     * gateway reports no error.
     */
    public ReturnCode cancelBranch(AVMApplicationData avmData) throws DraritorException {
        ReturnCode returnCode = null;
        MessageHeader messageHeader = new MessageHeader();
        messageHeader.setTrxId(avmData.getAvmTrxId());
        messageHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
        // Remarks are set to an empty string, since a cancel carries no note.
        messageHeader.setRemarks("");
        messageHeader.setModuleId(Module.BRANCH.getCode());
        messageHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
        try {
            AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
            // The payload is kept as Object for the gateway call and cast to Branch only for the
            // unlock. A payload of another class therefore fails after the gateway has already
            // cancelled the request.
            Object serializedData = Serialization.deserializedObject(avmData.getSerializedData());
            returnCode = avmGateway.cancelTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.CANCEL_TRX, messageHeader, serializedData);
            if (!returnCode.isError()) {
                // The unlock's own code is discarded. If no reservation is found, this method
                // still returns the gateway's cancel code.
                unlockPendingBranch((Branch) serializedData);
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
     * Sends a corrected version of a queued request. currentBranch is the version held by the
     * gateway, and newBranch is the edit. Only a create whose code changed is checked again,
     * because only then does the reserved code move. An update, a delete, or a create with the
     * same code goes to the gateway with no checks.
     */
    public ReturnCode resubmitBranch(AVMApplicationData avmData, Branch newBranch) throws DraritorException {
        // This deserialization comes before the try block.
        Branch currentBranch = (Branch) Serialization.deserializedObject(avmData.getSerializedData());

        ReturnCode returnCode = null;
        MessageHeader userHeader = new MessageHeader();
        userHeader.setTrxId(avmData.getAvmTrxId());
        userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
        userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
        userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
        userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
        userHeader.setModuleId(Module.BRANCH.getCode());
        // The header pairs the queued version as before image with the edit as after image, and
        // keeps the gateway's original transaction id.
        userHeader.setPreviousObject(currentBranch);
        userHeader.setCurrentObject(newBranch);
        setLastUpdatedBy(newBranch);
        setLastUpdatedDate(newBranch);
        setLastApprovedBy(newBranch);
        setLastApprovedDate(newBranch);
        // Example: a pending create for code A resubmitted as code B. B must have no live row and
        // no create reservation, or the check code is returned and the gateway is not called.
        if (!currentBranch.getBranchCode().equals(newBranch.getBranchCode())
                && avmData.getTrxType() == TransactionType.CREATE_BRANCH.getCode()) {
            setCreatedBy(newBranch);
            setCreatedDate(newBranch);
            ReturnCode duplicateRecord = checkDuplicateRecord(newBranch);
            if (!duplicateRecord.equals(ReturnCode.DATA_NOT_EXISTS)) {
                return duplicateRecord;
            }
            ReturnCode pendingRecord = checkDuplicatePendingRecord(newBranch);
            if (!pendingRecord.equals(ReturnCode.CODE_AVAILABLE)) {
                return pendingRecord;
            }
        }

        // The resubmit goes to the gateway with the edited branch after its audit stamps are set.
        try {
            AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
            returnCode = avmGateway.resubmitTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.RESUBMIT_TRX, userHeader, newBranch);
            if (!returnCode.isError()) {
                // The reservation moves only under the same condition that triggered the checks
                // above. Its codes are discarded, so the gateway's code is what this method
                // returns.
                if (!currentBranch.getBranchCode().equals(newBranch.getBranchCode())
                        && avmData.getTrxType() == TransactionType.CREATE_BRANCH.getCode()) {
                    // The unlock comes before the new lock because unlockPendingBranch deletes by
                    // id. If both versions share an id, the reverse order would remove the
                    // reservation just written for the new code.
                    unlockPendingBranch(currentBranch);
                    lockPendingBranchInsert(newBranch);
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
     * Lists the branches whose node ids the NodeManager returns for the domain. The lookup is
     * scoped by the logged-in principal's context id, which is passed as the first argument.
     */
    public List<Branch> getBranchsByNode(UUID domainId) throws DraritorException {
        this.branchDAO = (BranchDAO) ContextHelper.getApplicationContext().getBean("BranchDAO");
        UUID branchId = SecurityContextHelper.getAuthenticatedPrincipal().getContextId();
        List<Branch> branchs = null;

        NodeManager nodeManager = (NodeManager) ContextHelper.getApplicationContext().getBean("NodeManager");

        try {
            // Only the node ids are kept. An empty node list results in an empty id list being
            // passed to the DAO.
            List<Node> nodes = nodeManager.getBranchByDomainId(branchId, domainId);
            List<UUID> nodeIds = new ArrayList<>();
            for (Node node : nodes) {
                nodeIds.add(node.getNodeId());
            }
            branchs = branchDAO.listBranchByNode(nodeIds);
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }

        return branchs;
    }

    /**
     * Counts references to the branch id. A count of 0 returns the bare DATA_NOT_REFERENCED
     * constant, which submitBranch and authorizeBranch compare with equals. A count of 3 returns
     * DATA_STILL_REFERENCED, naming the branch and the DEPENDS_ON_LIST areas.
     */
    public ReturnCode checkAvailableIntegrity(Branch branch) throws DraritorException {
        ReturnCode returnCode = null;
        try {
            log.info("check available integrity");
            this.branchDAO = (BranchDAO) ContextHelper.getApplicationContext().getBean("BranchDAO");
            long result = this.branchDAO.countBranchAvailableIntegrity(branch.getBranchId());
            returnCode = ((result == 0L)
                    ? ReturnCode.DATA_NOT_REFERENCED
                    : ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_STILL_REFERENCED, MODULE_NAME, branch.getBranchName(), DEPENDS_ON_LIST));
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        return returnCode;
    }

    /**
     * Returns the DAO's branch code for a login id, without any checks of its own.
     */
    public String getBranchCodeByUserLoginId(String loginId) throws DraritorException {
        String branchCode = null;
        try {
            this.branchDAO = (BranchDAO) ContextHelper.getApplicationContext().getBean("BranchDAO");
            branchCode = this.branchDAO.getBranchCodeByUserLoginId(loginId);
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        return branchCode;
    }

    /**
     * Returns the branch the DAO associates with the user id.
     */
    public Branch getBranchByUserId(UUID userId) throws DraritorException {
        Branch result = null;
        try {
            this.branchDAO = (BranchDAO) ContextHelper.getApplicationContext().getBean("BranchDAO");
            result = this.branchDAO.getBranchByUserId(userId);
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        return result;
    }

    /**
     * Passes the lookup code to the DAO and returns the list it gives.
     */
    public List<Branch> selectBranchByLookupCode(String code) throws DraritorException {
        List<Branch> result = null;
        try {
            this.branchDAO = (BranchDAO) ContextHelper.getApplicationContext().getBean("BranchDAO");
            result = this.branchDAO.selectBranchByLookupCode(code);
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        return result;
    }

    /**
     * Returns the DAO's list of branches for the given branch id, as used for affiliate selection.
     */
    public List<Branch> selectBranchForAffiliateById(UUID branchId) throws DraritorException {
        List<Branch> result = null;
        try {
            this.branchDAO = (BranchDAO) ContextHelper.getApplicationContext().getBean("BranchDAO");
            result = this.branchDAO.selectBranchForAffiliateById(branchId);
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        return result;
    }

    /**
     * The three lookup codes and the branch id are passed to the DAO in the same order they
     * arrive.
     */
    public List<Branch> selectBranchChild(String lookupCode1, UUID branchId, String lookupCode2, String lookupCode3) throws DraritorException {
        List<Branch> result = null;
        try {
            this.branchDAO = (BranchDAO) ContextHelper.getApplicationContext().getBean("BranchDAO");
            result = this.branchDAO.selectBranchChild(lookupCode1, branchId, lookupCode2, lookupCode3);
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        return result;
    }
}
