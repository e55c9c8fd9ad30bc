/*
 * Keeps user records and their approval workflow in step: it checks for duplicates, stale versions
 * and pending reservations, writes users through UserDAO and mirrors each successful write into
 * UserEntityManager, and records reservations while a change waits for approval. submitUser runs
 * the checks for the transaction type and then asks AvantradeGateway whether a workflow applies;
 * with no workflow it writes at once, otherwise it reserves the record. authorizeUser, rejectUser,
 * cancelUser and resubmitUser carry the later AVM steps, and approval performs the real write and
 * then removes the reservation. The only field state is static constants and the logger; DAOs,
 * managers and gateways are fetched from the application context inside the methods. The
 * authenticated principal supplies submitter, approver and creator names, so the workflow and lock
 * methods need a security context.
 */
package draritor.avantrade.foundation.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.dao.UserDAO;
import draritor.avantrade.foundation.model.domain.ReservedCode;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.domain.User;
import draritor.avantrade.foundation.model.domain.UserExt;
import draritor.avantrade.foundation.model.integration.AVMGateway;
import draritor.avantrade.foundation.model.integration.AvantradeGateway;
import draritor.avantrade.foundation.model.integration.MessageHeader;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avm.constants.AVMActionType;
import draritor.avm.domain.AVMApplicationData;
import draritor.entity.api.manager.CredentialManager;
import draritor.entity.model.domain.Credential;
import draritor.util.Serialization;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This engine covers user CRUD, pending-approval reservations and the AVM submit, approve, reject,
 * cancel and resubmit flow. Outcomes are reported as ReturnCode values. A DraritorException is
 * rethrown unchanged, and any other exception is logged and wrapped with the ERROR_MANAGER code.
 */
public class UserEngine extends CommonEngine {

    /**
     * Shared by every catch block, which logs the original exception with its stack trace before
     * wrapping it, so the root cause is kept in the log.
     */
    private static final Logger logger = LogManager.getLogger(UserEngine.class);
    //  DAO
    //
    private static final String DAO_ID = "userDAO";

    //  Module name
    //
    private static final String MODULE_NAME = "User";

    //  Get Count User for checking record exist or not in Database
    public ReturnCode checkDuplicateRecord(User user) throws DraritorException {
        //  declare a return code
        //
        ReturnCode code = null;

        try {
            // The DAO is fetched from the application context on each call instead of being held
            // in a field; the literal "userDAO" names the same bean as DAO_ID.
            UserDAO userDAO = (UserDAO) ContextHelper.getApplicationContext().getBean("userDAO");

            // Duplicates are counted by credential name, the login code, while the returned
            // message is built with the display user name. A count of 1 or more selects
            // DATA_ALREADY_EXISTS and 0 selects DATA_NOT_EXISTS.
            long result = userDAO.countUserByCode(user.getCredentialName());
            code = result > 0 ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_ALREADY_EXISTS, MODULE_NAME, user.getUserName()) : ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_NOT_EXISTS, MODULE_NAME, user.getUserName());

        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        return code;
    }

    // Get check version of User
    public ReturnCode checkDataVersion(User user) throws DraritorException {
        //  declare a return code
        //
        ReturnCode code = null;

        try {
            UserDAO userDAO = (UserDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
            // The version date the caller read along with the user is compared with the date now
            // stored for the same node id, which works as optimistic locking for updates and
            // deletes.
            Date dbVersionDate = user.getLastVersionDate();
            Date currentVersionDate = userDAO.getUserVersionDate(user.getNodeId());
            // Only an exact match in milliseconds is valid; a stored date either earlier or later
            // gives INVALID_DATA_VERSION. If either date is null, compareTo throws and the error
            // is wrapped as ERROR_MANAGER.
            code = dbVersionDate.compareTo(currentVersionDate) == 0 ? ReturnCode.mapReturnCodeMessage(ReturnCode.VALID_DATA_VERSION, MODULE_NAME, user.getUserName()) : ReturnCode.mapReturnCodeMessage(ReturnCode.INVALID_DATA_VERSION, MODULE_NAME, user.getUserName());

        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        return code;
    }

    // check any duplicate pending record
    public ReturnCode checkDuplicatePendingRecord(User user) throws DraritorException {
        ReturnCode returnCode = null;
        try {
            UserDAO userDAO = (UserDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
            // Looks only at CREATE_USER reservations that hold the same credential name, so two
            // create requests for one login cannot both wait for approval. Update and delete
            // reservations are not counted here.
            long result = userDAO.countDuplicatePendingRecord(user.getCredentialName(), TransactionType.CREATE_USER);
            returnCode = result > 0 ? ReturnCode.mapReturnCodeMessage(ReturnCode.CODE_ALREADY_USED_IN_PENDING, MODULE_NAME, user.getUserName()) : ReturnCode.mapReturnCodeMessage(ReturnCode.CODE_AVAILABLE, MODULE_NAME, user.getUserName());
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        return returnCode;
    }

    // check any pending record for data's id
    public ReturnCode checkPendingRecord(User user) throws DraritorException {
        ReturnCode returnCode = null;
        try {
            UserDAO userDAO = (UserDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
            // Counts reservations by the node id string, the value every lock method stores as
            // data id, so any pending reservation on this user blocks a new update or delete. A
            // null node id throws and is wrapped.
            long result = userDAO.countPendingRecord(user.getNodeId().toString());
            returnCode = result > 0 ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_ALREADY_EXISTS_IN_PENDING_APPROVAL, MODULE_NAME, user.getUserName()) : ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL, MODULE_NAME, user.getUserName());
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        return returnCode;
    }

    //  Insert new User
    //
    public ReturnCode insertUser(User user) throws DraritorException {
        //  declare a return code
        //
        ReturnCode returnCode = null;

        try {
            UserDAO userDAO = (UserDAO) ContextHelper.getApplicationContext().getBean("userDAO");
            logger.info("user group id:" + user.getGroupId());
            logger.info("user entity group id:" + user.getEntityGroupId());
            // The DAO reports the number of rows written; 0 gives DATA_FAILED_INSERT and the
            // entity manager is then not called.
            int result = userDAO.addUser(user);

            returnCode = result > 0 ? ReturnCode.DATA_SUCCESSFULLY_INSERT : ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_INSERT, MODULE_NAME, user.getUserName());
            // The reference comparison works because the success branch of the line above assigns
            // the constant itself, so it is true exactly when result > 0.
            if (returnCode == ReturnCode.DATA_SUCCESSFULLY_INSERT) {
                UserEntityManager userEntityManager = (UserEntityManager) ContextHelper.getApplicationContext().getBean("userEntityManager");
                // The entity copy is written only after the DAO insert has succeeded, using the
                // same User object.
                userEntityManager.insertUserToEntity(user);

                //  set return code to success
                //
                returnCode = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_INSERT, MODULE_NAME, user.getUserName());
            }
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        return returnCode;
    }

    //  Update User
    //
    public ReturnCode updateUser(User user) throws DraritorException {
        //  declare a return code
        //
        ReturnCode returnCode = null;

        try {
            UserDAO userDAO = (UserDAO) ContextHelper.getApplicationContext().getBean("userDAO");
            logger.info("user group id:" + user.getGroupId());
            logger.info("user entity group id:" + user.getEntityGroupId());
            // Same pattern as insertUser: the DAO row count decides the outcome, and 0 rows gives
            // DATA_FAILED_UPDATE with no entity call.
            int result = userDAO.updateUser(user);

            returnCode = result > 0 ? ReturnCode.DATA_SUCCESSFULLY_UPDATE : ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_UPDATE, MODULE_NAME, user.getUserName());
            if (returnCode == ReturnCode.DATA_SUCCESSFULLY_UPDATE) {
                UserEntityManager userEntityManager = (UserEntityManager) ContextHelper.getApplicationContext().getBean("userEntityManager");
                // The entity copy is updated only after the DAO update reports at least one row.
                userEntityManager.updateUserInEntity(user);

                //  set return code to success
                //
                returnCode = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_UPDATE, MODULE_NAME, user.getUserName());
            }

        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        return returnCode;
    }

    //  Delete following User
    public ReturnCode deleteUser(User user) throws DraritorException {
        //  declare a return code
        //
        ReturnCode returnCode = null;

        try {
            UserDAO userDAO = (UserDAO) ContextHelper.getApplicationContext().getBean("userDAO");

            // A result of 0 means no row matched the given user and gives DATA_FAILED_DELETE.
            int result = userDAO.deleteUser(user);

            returnCode = result > 0 ? ReturnCode.DATA_SUCCESSFULLY_DELETE : ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_DELETE, MODULE_NAME, user.getUserName());

            if (returnCode == ReturnCode.DATA_SUCCESSFULLY_DELETE) {
                UserEntityManager userEntityManager = (UserEntityManager) ContextHelper.getApplicationContext().getBean("userEntityManager");
                // Unlike insert and update, the entity manager gets only the node id, so that is
                // the sole field a delete needs to be correct.
                userEntityManager.deleteUserFromEntity(user.getNodeId());

                returnCode = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_DELETE, MODULE_NAME, user.getUserName());
            }
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        return returnCode;
    }

    //  Get User Scheduler
    public User loadUserScheduler() throws DraritorException {
        //  declare a return object
        //
        User user = null;

        try {
            UserDAO userDAO = (UserDAO) ContextHelper.getApplicationContext().getBean("userDAO");

            // Whatever the DAO returns is passed back, including null when it finds nothing.
            user = userDAO.getUserScheduler();

        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }

        return user;
    }

    //  Get Credentials Info data
    public User loadUser(UUID userId) throws DraritorException {
        User user = null;
        try {
            UserDAO userDAO = (UserDAO) ContextHelper.getApplicationContext().getBean("userDAO");
            // This bean is registered under the capitalised name "CredentialManager", unlike the
            // lower-case DAO and gateway names.
            CredentialManager credMgr = (CredentialManager) ContextHelper.getApplicationContext().getBean("CredentialManager");
            user = userDAO.getUser(userId);
            // A missing user row returns null straight away, and the credential manager is not
            // queried.
            if (user == null) {
                return null;
            }
            // The credential is fetched with the same id that loaded the user row; the two records
            // are joined on that id.
            Credential cred = credMgr.getCredential(userId);
            if (cred != null) {
                // Every weekday start and end access time is copied from the credential,
                // overwriting whatever the user row held for those fields.
                user.setAccessTimeFriEnd(cred.getAccessTimeFriEnd());
                user.setAccessTimeFriStart(cred.getAccessTimeFriStart());
                user.setAccessTimeMonEnd(cred.getAccessTimeMonEnd());
                user.setAccessTimeMonStart(cred.getAccessTimeMonStart());
                user.setAccessTimeTueEnd(cred.getAccessTimeTueEnd());
                user.setAccessTimeTueStart(cred.getAccessTimeTueStart());
                user.setAccessTimeWedEnd(cred.getAccessTimeWedEnd());
                user.setAccessTimeWedStart(cred.getAccessTimeWedStart());
                user.setAccessTimeThuEnd(cred.getAccessTimeThuEnd());
                user.setAccessTimeThuStart(cred.getAccessTimeThuStart());
                user.setAccessTimeSatEnd(cred.getAccessTimeSatEnd());
                user.setAccessTimeSatStart(cred.getAccessTimeSatStart());
                user.setAccessTimeSunEnd(cred.getAccessTimeSunEnd());
                user.setAccessTimeSunStart(cred.getAccessTimeSunStart());
                // From here the identity and password fields also come from the credential,
                // including the node id, which later keys version checks and reservations for this
                // user.
                user.setContextId(cred.getContextId());
                user.setCredentialDomain(cred.getCredentialDomain());
                user.setCredentialName(cred.getCredentialName());
                user.setCredentialPassword(cred.getCredentialPassword());
                user.setEmail(cred.getEmail());
                user.setLastAuthFailure(cred.getLastAuthFailure());
                user.setLastPasswordChange(cred.getLastPasswordChange());
                user.setLockoutCount(cred.getLockoutCount());
                user.setNodeId(cred.getNodeId());
                user.setNoPasswordHistory(cred.getNoPasswordHistory());
                user.setPasswordExpiry(cred.getPasswordExpiry());
            } else {
                // A user row that has no credential is also reported as null, so callers see no
                // difference between a missing user and a half-present one.
                return null;
            }
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }

        return user;
    }

    //  Search_User()
    public List<User> searchUser(String loginId
            , String userName, UUID groupId, int offset, int limit) throws DraritorException {
        //  declare a return object
        //
        List<User> lstUser = null;

        try {
            UserDAO userDAO = (UserDAO) ContextHelper.getApplicationContext().getBean("userDAO");

            // Filters and paging pass straight to the DAO; offset and limit are applied there, not
            // checked here.
            lstUser = userDAO.listUser(loginId, userName, groupId, offset, limit);

        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        return lstUser;
    }

    // Get Count User by params
    public long countUser(String loginId, String userName, UUID groupId) throws DraritorException {
        //  declare a return code
        //
        long result = 0;
        try {
            UserDAO userDAO = (UserDAO) ContextHelper.getApplicationContext().getBean("userDAO");
            // Uses the same three filters as searchUser without paging, which suits computing a
            // total alongside one page of results.
            result = userDAO.countUser(loginId, userName, groupId);
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        return result;
    }

    //  Locking pending record before isAuthorizeNeeded = true , and data not created yet
    //
    public ReturnCode lockPendingUserInsert(User user) throws DraritorException {
        //  declare a return code
        //
        ReturnCode code = null;

        try {
            //  bridge for pending record
            //
            ReservedCode reservedCode = new ReservedCode();
            // CREATE_USER together with the credential name as unique code is what
            // checkDuplicatePendingRecord searches on, so this row blocks a second create for that
            // login.
            reservedCode.setTrxType(TransactionType.CREATE_USER.getCode());
            reservedCode.setTrxId(UUID.randomUUID());
            // The node id string is the key that checkPendingRecord and unlockPendingUser use to
            // find this reservation later.
            reservedCode.setDataId(user.getNodeId().toString());
            reservedCode.setUniqueCode(user.getCredentialName());
            // This needs an authenticated principal. Calling it without a security context fails
            // and is wrapped as a DraritorException.
            reservedCode.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
            // The reservation is stamped with the current time and the principal's user name for
            // auditing.
            reservedCode.setCreatedDate(new Date());
            UserDAO userDAO = (UserDAO) ContextHelper.getApplicationContext().getBean("userDAO");
            int result = userDAO.addPendingRecord(reservedCode);
            // A row count above 0 reports DATA_SUCCESSFULLY_LOCK_INSERT; 0 reports
            // DATA_FAILED_LOCK.
            code = result > 0 ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_LOCK_INSERT, MODULE_NAME, user.getUserName()) : ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_LOCK, MODULE_NAME, user.getUserName());
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        return code;
    }

    //  Locking pending record when isAuthorizeNeeded checker rejected , but not need to delete data,
    //  just need to re insert pending data
    //
    public ReturnCode relockPendingUserInsert(User user) throws DraritorException {
        //  declare a return code
        //
        ReturnCode code = null;

        try {
            //  bridge for pending record
            //
            ReservedCode reservedCode = new ReservedCode();
            // Unlike lockPendingUserInsert, no transaction type is set on this reservation; the
            // remaining fields and the return codes are the same.
            reservedCode.setDataId(user.getNodeId().toString());
            reservedCode.setTrxId(UUID.randomUUID());
            reservedCode.setUniqueCode(user.getCredentialName());
            reservedCode.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
            reservedCode.setCreatedDate(new Date());
            UserDAO userDAO = (UserDAO) ContextHelper.getApplicationContext().getBean("userDAO");
            int result = userDAO.addPendingRecord(reservedCode);
            code = result > 0 ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_LOCK_INSERT, MODULE_NAME, user.getUserName()) : ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_LOCK, MODULE_NAME, user.getUserName());
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        return code;
    }

    //  Locking update when isAuthorizeNeeded = true
    //
    public ReturnCode lockPendingUserUpdate(User user) throws DraritorException {
        //  declare a return code
        //
        ReturnCode code = null;

        try {
            //  bridge for pending record
            //
            ReservedCode reservedCode = new ReservedCode();
            // UPDATE_USER reservations are found by node id rather than by credential name,
            // because the login already exists.
            reservedCode.setTrxType(TransactionType.UPDATE_USER.getCode());
            reservedCode.setTrxId(UUID.randomUUID());
            reservedCode.setDataId(user.getNodeId().toString());
            reservedCode.setUniqueCode(user.getCredentialName());
            reservedCode.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
            reservedCode.setCreatedDate(new Date());
            UserDAO userDAO = (UserDAO) ContextHelper.getApplicationContext().getBean("userDAO");
            int result = userDAO.addPendingRecord(reservedCode);
            // Success reports DATA_SUCCESSFULLY_LOCK_UPDATE, which tells the caller the change
            // waits for approval and was not applied.
            code = result > 0 ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE, MODULE_NAME, user.getUserName()) : ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_LOCK, MODULE_NAME, user.getUserName());
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        return code;
    }

    //  Locking delete function when isAuthorizeNeeded = true
    //
    public ReturnCode lockPendingUserDelete(User user) throws DraritorException {
        //  declare a return code
        //
        ReturnCode code = null;

        try {
            //  bridge for pending record
            //
            ReservedCode reservedCode = new ReservedCode();
            // Delete reservations use the same keys as update ones, so checkPendingRecord blocks
            // any further update or delete while this one is pending.
            reservedCode.setTrxType(TransactionType.DELETE_USER.getCode());
            reservedCode.setTrxId(UUID.randomUUID());
            reservedCode.setDataId(user.getNodeId().toString());
            reservedCode.setUniqueCode(user.getCredentialName());
            reservedCode.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
            reservedCode.setCreatedDate(new Date());
            UserDAO userDAO = (UserDAO) ContextHelper.getApplicationContext().getBean("userDAO");
            int result = userDAO.addPendingRecord(reservedCode);
            // Success reports DATA_SUCCESSFULLY_LOCK_DELETE; the user row is left in place until
            // approval.
            code = result > 0 ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_LOCK_DELETE, MODULE_NAME, user.getUserName()) : ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_LOCK, MODULE_NAME, user.getUserName());
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        return code;
    }

    //  Do unlocking (delete) the existing pending user
    //
    public ReturnCode unlockPendingUser(User user) throws DraritorException {
        //  declare a return code
        //
        ReturnCode code = null;

        try {
            //  bridge for pending record
            //
            UserDAO userDAO = (UserDAO) ContextHelper.getApplicationContext().getBean("userDAO");
            // Reservations are removed by node id, the same key the lock methods store, so the
            // reservation's transaction type does not matter here. A result of 0 gives
            // DATA_FAILED_UNLOCK.
            int result = userDAO.deletePendingRecordById(user.getNodeId().toString());
            code = result > 0 ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_UNLOCK, MODULE_NAME, user.getUserName()) : ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_UNLOCK, MODULE_NAME, user.getUserName());
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        return code;
    }

    //  Search_super()
    public List<User> searchImmediateSupervisor(String userName, String fullName, int offset, int limit) throws DraritorException {
        //  declare a return object
        //
        List<User> userList = null;

        try {
            UserDAO userDAO = (UserDAO) ContextHelper.getApplicationContext().getBean("userDAO");

            // Name filters and paging pass to the DAO unchanged; the method adds nothing but the
            // error wrapping.
            userList = userDAO.searchImmediateSupervisor(userName, fullName, offset, limit);

        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }

        //  return list
        //
        return userList;
    }

    // load supervisor by id
    public User loadSupervisor(UUID supervisorId) throws DraritorException {
        User user = null;
        UserDAO userDAO = (UserDAO) ContextHelper.getApplicationContext().getBean("userDAO");
        try {
            // Reads the user row by id as loadUser does, but does not merge credential fields, so
            // the login, e-mail and access times come only from the row.
            user = userDAO.getUser(supervisorId);
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        return user;
    }

    /**
     * Returns the DAO's count of records that refer to this user; the value is passed back
     * unchanged and stays 0 if the DAO finds none.
     */
    public long countReferentialIntegrity(User user) throws DraritorException {
        long result = 0;
        try {
            UserDAO userDAO = (UserDAO) ContextHelper.getApplicationContext().getBean("userDAO");
            result = userDAO.countReferentialIntegrity(user);
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        return result;
    }

    /**
     * Proceed Transaction depend on the transaction type
     *
     * @param trxType the transaction type
     * @param user the requested message data object
     * @return return code
     */
    public ReturnCode submitUser(TransactionType trxType, User user, User newUser, User prevUser) throws DraritorException {

        //  Creating new header
        //
        MessageHeader userHeader = new MessageHeader();
        // A fresh transaction id is created for each submission; the AVM steps later reuse the AVM
        // transaction id instead.
        userHeader.setTrxId(UUID.randomUUID());
        // Each header field reads the authenticated principal again, so a call without a security
        // context fails before any check runs.
        userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
        userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
        // The approver name is filled with the submitter's own user name when the request is
        // created.
        userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
        userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
        userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
        userHeader.setModuleId(Module.USER.getCode());
        // The header carries the before and after objects given by the caller, while user is the
        // object that is checked, stamped and written below.
        userHeader.setPreviousObject(prevUser);
        userHeader.setCurrentObject(newUser);

        //  init user audit data
        //
        setLastUpdatedBy(user);
        // Audit stamps are applied to user before any check, so the object is changed even when a
        // check rejects the request.
        setLastUpdatedDate(user);
        setLastApprovedBy(user);
        setLastApprovedDate(user);

        // For a create, the created stamps are set and the login must be both unused and not
        // reserved; the first failing check is returned and the gateway is not contacted.
        if (trxType.equals(TransactionType.CREATE_USER)) {
            //  for a new object session, we must set the
            //  previous audit data = current audit data
            //
            setCreatedBy(user);
            setCreatedDate(user);
            // Example: an existing login makes checkDuplicateRecord return DATA_ALREADY_EXISTS,
            // which does not equal DATA_NOT_EXISTS and is returned as the result.
            ReturnCode duplicateRecord = checkDuplicateRecord(user);
            if (!duplicateRecord.equals(ReturnCode.DATA_NOT_EXISTS)) {
                return duplicateRecord;
            }

            ReturnCode pendingRecord = checkDuplicatePendingRecord(user);
            if (!pendingRecord.equals(ReturnCode.CODE_AVAILABLE)) {
                return pendingRecord;
            }
        } else if (trxType.equals(TransactionType.UPDATE_USER)) {
            // The version check runs before the pending check, so a stale edit is reported as
            // INVALID_DATA_VERSION even when a reservation also exists.
            ReturnCode dataVersion = checkDataVersion(user);
            if (!dataVersion.equals(ReturnCode.VALID_DATA_VERSION)) {
                return dataVersion;
            }

            ReturnCode pendingRecord = checkPendingRecord(user);
            if (!pendingRecord.equals(ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL)) {
                return pendingRecord;
            }
        } else if (trxType.equals(TransactionType.DELETE_USER)) {
            // Delete uses the same two checks as update. Any other transaction type skips all
            // checks and goes straight to the gateway.
            ReturnCode dataVersion = checkDataVersion(user);
            if (!dataVersion.equals(ReturnCode.VALID_DATA_VERSION)) {
                return dataVersion;
            }

            ReturnCode pendingRecord = checkPendingRecord(user);
            if (!pendingRecord.equals(ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL)) {
                return pendingRecord;
            }
        }

        try {
            AvantradeGateway gateWay = (AvantradeGateway) ContextHelper.getApplicationContext().getBean("avantradeGateway");
            // The gateway decides whether the change needs approval; its return code chooses
            // between writing now and reserving.
            ReturnCode result = gateWay.submitData(trxType, user, userHeader);

            // With no workflow the change is applied at once, and the version date is stamped
            // first so the stored row carries a fresh version for later checkDataVersion calls.
            if (result.equals(ReturnCode.AVM_NO_WORKFLOW)) {

                setLastVersionDate(user);

                if (trxType.equals(TransactionType.CREATE_USER)) {
                    // Example: a create with no workflow returns insertUser's code, such as
                    // DATA_SUCCESSFULLY_INSERT or DATA_FAILED_INSERT, in place of the gateway
                    // code.
                    result = insertUser(user);
                } else if (trxType.equals(TransactionType.UPDATE_USER)) {
                    result = updateUser(user);
                } else if (trxType.equals(TransactionType.DELETE_USER)) {
                    result = deleteUser(user);
                }

            } else if (!result.isError()) {
                // Any non-error code other than AVM_NO_WORKFLOW means the change waits for
                // approval, so a reservation is stored and its lock code is returned. An error
                // code from the gateway is returned as is.
                if (trxType.equals(TransactionType.CREATE_USER)) {
                    result = lockPendingUserInsert(user);
                } else if (trxType.equals(TransactionType.UPDATE_USER)) {
                    result = lockPendingUserUpdate(user);
                } else if (trxType.equals(TransactionType.DELETE_USER)) {
                    result = lockPendingUserDelete(user);
                }
            }

            //  return the result
            //
            return result;

        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     *
     * Authorize the transaction.
     *
     * @param avmData The avm application data object.
     * @return return code
     * @throws DraritorException
     */
    public ReturnCode authorizeUser(AVMApplicationData avmData) throws DraritorException {
        User applicationData;
        ReturnCode returnCode = null;

        //  bridging AVM & Avantrade
        //
        MessageHeader userHeader = new MessageHeader();
        // The AVM transaction id is reused so the approval is matched to the submitted
        // transaction.
        userHeader.setTrxId(avmData.getAvmTrxId());
        userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
        userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
        userHeader.setModuleId(Module.USER.getCode());
        userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
        try {
            // The approved User is rebuilt from the serialized data held by AVM; if that data is
            // not a User, the cast fails and is wrapped.
            applicationData = (User) Serialization.deserializedObject(avmData.getSerializedData());
            // Looks up the stored user by the context id of the approved data. loadUser returns
            // null when the row or the credential is missing, as for a create.
            User oldUser = loadUser(applicationData.getContextId());

            // Create sends no previous object, update sends the stored user as the previous
            // object, and every other type is treated as a delete, with the approved data as the
            // previous object and no current object.
            if (TransactionType.fromInt(avmData.getTrxType()) == TransactionType.CREATE_USER) {
                userHeader.setPreviousObject(null);
                userHeader.setCurrentObject(applicationData);
            } else if (TransactionType.fromInt(avmData.getTrxType()) == TransactionType.UPDATE_USER) {
                userHeader.setPreviousObject(oldUser);
                userHeader.setCurrentObject(applicationData);
            } else {
                userHeader.setPreviousObject(applicationData);
                userHeader.setCurrentObject(null);
            }

            //  Do Approve using AVM
            //
            AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
            returnCode = avmGateway.approveTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.APPROVE_TRX, userHeader, applicationData);

            // Only AVM_TRANSACTION_COMPLETED leads to a write; any other code is returned as is,
            // and the data and reservation are left untouched.
            if (!returnCode.isError() && returnCode.equals(ReturnCode.AVM_TRANSACTION_COMPLETED)) {
                setLastApprovedBy(applicationData);
                setLastApprovedDate(applicationData);
                // The version date is set on the approved data before writing, so the stored row
                // gets a new version.
                setLastVersionDate(applicationData);
                if (TransactionType.fromInt(avmData.getTrxType()) == TransactionType.CREATE_USER) {
                    returnCode = insertUser(applicationData);
                } else if (TransactionType.fromInt(avmData.getTrxType()) == TransactionType.UPDATE_USER) {
                    returnCode = updateUser(applicationData);
                } else {
                    // Any type that is neither create nor update ends in a delete here.
                    returnCode = deleteUser(applicationData);
                }
                // unlockPendingUser is evaluated as an argument, so the reservation is removed
                // even when the write reported failure; failedWriteOrUnlock then gets both codes
                // and decides the result.
                returnCode = failedWriteOrUnlock(returnCode, unlockPendingUser(applicationData));
            }
            return returnCode;
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     *
     * Reject the transaction.
     *
     * @param avmData The avm application data object.
     * @param rejectionNote The message rejection note.
     * @param user The User object.
     * @return returnCode
     * @throws DraritorException
     */
    public ReturnCode rejectUser(AVMApplicationData avmData, String rejectionNote, User user) throws DraritorException {

        ReturnCode returnCode = null;

        //  bridging AVM & Avantrade
        //
        MessageHeader userHeader = new MessageHeader();
        userHeader.setTrxId(avmData.getAvmTrxId());
        userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
        // The rejection note travels to AVM as the header remarks.
        userHeader.setRemarks(rejectionNote);
        userHeader.setModuleId(Module.USER.getCode());
        userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());

        try {
            AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
            // The User passed by the caller is sent as the rejected data, not a copy deserialized
            // from avmData, and the reservation is left in place.
            returnCode = avmGateway.rejectTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.REJECT_TRX, userHeader, user);
            return returnCode;
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * Cancels a pending AVM transaction and, when AVM accepts the cancel, removes the user's
     * reservation.
     */
    public ReturnCode cancelUser(
            AVMApplicationData avmData) throws DraritorException {

        ReturnCode returnCode = null;

        //  init message header
        //
        MessageHeader messageHeader = new MessageHeader();
        messageHeader.setTrxId(avmData.getAvmTrxId());
        // The person cancelling is recorded as the submitter, and the remarks are sent as an empty
        // string.
        messageHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
        messageHeader.setRemarks("");
        messageHeader.setModuleId(Module.USER.getCode());
        messageHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());

        try {
            AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
            // The deserialized object is passed to AVM as an untyped Object; it is cast to User
            // only when the reservation must be released.
            Object serializedData = Serialization.deserializedObject(avmData.getSerializedData());
            returnCode = avmGateway.cancelTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.CANCEL_TRX, messageHeader, serializedData);
            // The reservation is released only when the cancel succeeds. The deserialized data
            // must be a User, or the cast fails and is wrapped as a DraritorException.
            if (!returnCode.isError()) {
                //  delete from pending table
                //
                unlockPendingUser((User) serializedData);
            }
            // The unlock's own return code is ignored, so the caller sees only AVM's cancel code.
            return returnCode;
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * Replaces the data of a transaction that is still pending with newUser and sends it back to
     * AVM.
     */
    public ReturnCode resubmitUser(AVMApplicationData avmData, User newUser)
            throws DraritorException {

        // The version now pending in AVM becomes the previous object, and newUser becomes the
        // current one.
        User currentUser = (User) Serialization.deserializedObject(avmData.getSerializedData());
        ReturnCode returnCode = null;

        //  Creating new header
        //
        MessageHeader userHeader = new MessageHeader();
        userHeader.setTrxId(avmData.getAvmTrxId());
        userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
        userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
        userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
        userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
        userHeader.setModuleId(Module.USER.getCode());
        userHeader.setPreviousObject(currentUser);
        userHeader.setCurrentObject(newUser);

        //  init user audit data
        //
        setLastUpdatedBy(newUser);
        setLastUpdatedDate(newUser);
        setLastApprovedBy(newUser);
        setLastApprovedDate(newUser);

        //  check if we should do duplication checking (code reference is editable)
        //
        if ((!currentUser.getCredentialName().equals(newUser.getCredentialName())) && avmData.getTrxType() == TransactionType.CREATE_USER.getCode()) {

            //  for a new object session, we must set the
            //  previous audit data = current audit data
            //
            setCreatedBy(newUser);
            setCreatedDate(newUser);
            // Example: renaming a pending create from one login to another checks that the new
            // login is neither stored nor reserved before AVM is called.
            ReturnCode duplicateRecord = checkDuplicateRecord(newUser);
            if (!duplicateRecord.equals(ReturnCode.DATA_NOT_EXISTS)) {
                return duplicateRecord;
            }

            ReturnCode pendingRecord = checkDuplicatePendingRecord(newUser);
            if (!pendingRecord.equals(ReturnCode.CODE_AVAILABLE)) {
                return pendingRecord;
            }
        }

        //  Do Resubmit using AVM
        //
        try {
            AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
            // AVM receives newUser, and the header keeps both the old and the new versions.
            returnCode = avmGateway.resubmitTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.RESUBMIT_TRX, userHeader, newUser);
            if (!returnCode.isError()) {
                //  check if we should do duplication checking (code reference is editable)
                //
                if ((!currentUser.getCredentialName().equals(newUser.getCredentialName())) && avmData.getTrxType() == TransactionType.CREATE_USER.getCode()) {
                    //  delete from previous pending table
                    //
                    unlockPendingUser(currentUser);
                    //  insert to new pending table
                    //
                    lockPendingUserInsert(newUser);
                }
            }
            return returnCode;
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    // load user by username
    public User loadUserByUsername(String credentialName) throws DraritorException {
        User user = null;
        try {
            UserDAO userDAO = (UserDAO) ContextHelper.getApplicationContext().getBean("userDAO");
            // Looks the user up by credential name without merging credential fields; null is
            // passed back when the DAO finds nothing.
            user = userDAO.selectUserByCode(credentialName);
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        return user;
    }

    /**
     * Applies housekeeping to credentials that the credential manager selects from the grace
     * period and the maximum dormant period.
     */
    public void userHouseKeeping() throws DraritorException {

        try {
            // This engine is fetched by the bean name "ReferenceLookupEngine", with the same
            // capitalisation as its class.
            ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
            UserDAO userDAO = (UserDAO) ContextHelper.getApplicationContext().getBean("userDAO");
            CredentialManager credMgr = (CredentialManager) ContextHelper.getApplicationContext().getBean("CredentialManager");

            Date now = new Date();
            SysParam gracePeriod = refEngine.getSysParamById(SysParamId.GRACE_PERIOD);
            // Both periods are stored as text and parsed as whole days; a non-numeric value throws
            // NumberFormatException, which is wrapped below.
            int gracePeriodInDays = Integer.valueOf(gracePeriod.getParamValue());

            SysParam dormantPeriod = refEngine.getSysParamById(SysParamId.MAX_DORMANT_PERIOD);
            int dormantPeriodInDays = Integer.valueOf(dormantPeriod.getParamValue());

            // The first selection uses both the grace and dormant periods; the second passes 0 as
            // the dormant period, so it uses the grace period alone.
            List<Credential> creds = credMgr.selectUsersForHouseKeeping(now, gracePeriodInDays, dormantPeriodInDays);
            List<Credential> creds2 = credMgr.selectUsersForHouseKeeping(now, gracePeriodInDays, 0L);

            // The first list is handled by both the credential manager and the DAO, each with the
            // same credentials; a null or empty list skips both.
            if (creds != null && creds.size() > 0) {
                credMgr.userHouseKeeping(creds);
                userDAO.userHouseKeeping(creds);
            }

            // update user status to inactive
            if (creds2 != null && creds2.size() > 0) {
                // The second list only marks users inactive in the DAO; the credential manager is
                // not called for it.
                userDAO.updateUserStatusInactive(creds2);
            }
        } catch (Exception ex) {
            // This method has no separate DraritorException branch, so a DraritorException from
            // any call is also logged and wrapped again with ERROR_MANAGER.
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    public int updateOneUserStatus(UUID userId, short activeStatus)
            throws DraritorException {

        int result = 0;

        try {
            UserDAO userDAO = (UserDAO) ContextHelper.getApplicationContext().getBean("userDAO");

            // The status value goes to the DAO unchanged, and the number of rows it changed is
            // returned; 0 means no user matched.
            result = userDAO.updateOneUserStatus(userId, activeStatus);

        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }

        return result;
    }

    public List<User> getAllUser() throws DraritorException {
        List<User> lstUser = null;

        try {
            UserDAO userDAO = (UserDAO) ContextHelper.getApplicationContext().getBean("userDAO");

            // Returns the DAO list as is, with no filter or paging added here.
            lstUser = userDAO.getAllUser();

        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        return lstUser;
    }

    public List<User> searchUserByGroup(UUID groupId) throws DraritorException {
        List<User> lstUser = null;

        try {
            UserDAO userDAO = (UserDAO) ContextHelper.getApplicationContext().getBean("userDAO");

            // Lists the users of one group; the group id is not checked here, so a null id goes to
            // the DAO as is.
            lstUser = userDAO.listUserByGroup(groupId);

        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        return lstUser;
    }

    public UUID getUserGroupIdByUserId(UUID userId) throws DraritorException {
        UUID groupId = null;

        try {
            UserDAO userDAO = (UserDAO) ContextHelper.getApplicationContext().getBean("userDAO");

            // Returns the group id the DAO finds for the user, or whatever the DAO returns when
            // the user is absent.
            groupId = userDAO.getUserGroupIdByUserId(userId);

        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        return groupId;
    }

    public List<UserExt> getUserByGroupCode(String groupCode) throws DraritorException {
        List<UserExt> userExts = null;
        try {
            UserDAO userDAO = (UserDAO) ContextHelper.getApplicationContext().getBean("userDAO");
            // Calls the DAO's getUserByGroupCode query and returns its UserExt list unchanged.
            userExts = userDAO.getUserByGroupCode(groupCode);
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        return userExts;
    }

    public List<UserExt> getUserByGroupCd(String groupCode) throws DraritorException {
        List<UserExt> userExts = null;
        try {
            UserDAO userDAO = (UserDAO) ContextHelper.getApplicationContext().getBean("userDAO");
            // Calls a separate DAO query, getUserByGroupCd, with the same kind of group code
            // argument, and returns its result unchanged.
            userExts = userDAO.getUserByGroupCd(groupCode);
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        return userExts;
    }
}
