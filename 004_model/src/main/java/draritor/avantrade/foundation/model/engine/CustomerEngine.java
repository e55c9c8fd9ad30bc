/*
 * Manages customer records in a submit-and-approve flow. A change is validated, handed to a
 * workflow gateway, and then either written at once or held by a pending reservation until an
 * approver acts. Most public methods look up the CustomerDAO bean and store it in the customerDAO
 * field. updateCustomer, intToClientCode and the private helpers read that field without a lookup,
 * so they depend on an earlier call having set it. Checks return ReturnCode values that
 * submitCustomer and authorizeCustomer chain in a fixed order, stopping at the first failure. Due
 * suspension changes are applied per IFUA, and client codes come from a database sequence encoded
 * in base 36.
 */
package draritor.avantrade.foundation.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.dao.BdCiCustmastDao;
import draritor.avantrade.foundation.model.dao.CustomerDAO;
import draritor.avantrade.foundation.model.domain.Answer;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.CustomerBeneficiary;
import draritor.avantrade.foundation.model.domain.ReservedCode;
import draritor.avantrade.foundation.model.domain.Sales;
import draritor.avantrade.foundation.model.domain.Score;
import draritor.avantrade.foundation.model.domain.SuspensionStatus;
import draritor.avantrade.foundation.model.domain.SuspensionType;
import draritor.avantrade.foundation.model.integration.AVMGateway;
import draritor.avantrade.foundation.model.integration.AvantradeGateway;
import draritor.avantrade.foundation.model.integration.MessageHeader;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avm.constants.AVMActionType;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The audit setters (setLastUpdatedBy, setCreatedDate, setLastVersionDate and the rest) and
 * failedWriteOrUnlock are not declared in this class and nothing is statically imported, so they
 * are inherited from CommonEngine or above.
 */
public class CustomerEngine extends CommonEngine {

    private static final Logger logger = LogManager.getLogger(CustomerEngine.class);
    /**
     * Shared DAO reference. Most public methods overwrite it from the application context on every
     * call. updateCustomer, intToClientCode, isClientCodeExist and updateCustomerSuspensionStatus
     * read it as it stands, so they work only after one of those lookups has run on this instance.
     */
    private CustomerDAO customerDAO;
    /**
     * Module label passed to mapReturnCodeMessage, so both integrity failure messages name the
     * customer module.
     */
    private static final String MODULE_NAME = "Customer";

    /**
     * Text listed in the DATA_STILL_REFERENCED message that checkReferensialIntegrity builds when
     * a delete is blocked.
     */
    private static final String DEPENDS_ON_LIST = "Settlement Account/ Investment Account/ Transaction";
    /**
     * Text listed in the INVALID_REFERENTIAL_INTEGRITY message that checkAvailableIntegrity builds
     * when the reference count is zero.
     */
    private static final String DEPENDS_TO_LIST = "Branch/Sales/Questionnaire/City";

    /**
     * Optimistic version check: the caller's lastVersionDate must equal the stored version date
     * exactly, because Date.compareTo compares milliseconds. Equal timestamps give
     * VALID_DATA_VERSION. Timestamps one millisecond apart give INVALID_DATA_VERSION, so an edit
     * based on a stale copy is refused.
     */
    public ReturnCode checkDataVersion(Customer customer) throws DraritorException {
        ReturnCode returnCode = null;
        try {
            logger.info("check version date");
            customerDAO = (CustomerDAO) ContextHelper.getApplicationContext().getBean("CustomerDAO");
            Date date = customerDAO.getCustomerVersionDate(customer.getCustomerId());
            Date prDateVersion = customer.getLastVersionDate();

            logger.info("date : " + date + " prVersionDate : " + prDateVersion);
            // A null on either side counts as a mismatch, so a record with no stored version, or a
            // submission without one, can never pass this check.
            if (date != null && prDateVersion != null) {
                returnCode = (date.compareTo(prDateVersion) == 0) ? ReturnCode.VALID_DATA_VERSION : ReturnCode.INVALID_DATA_VERSION;
            } else {
                returnCode = ReturnCode.INVALID_DATA_VERSION;
            }
            return returnCode;
        } catch (DraritorException ex) {
            // DraritorException is rethrown unchanged so its own code reaches the caller. Any
            // other exception is logged and wrapped as ERROR_MANAGER. Most methods below repeat
            // this pair of catches.
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * Reservations are matched by bank CIF together with CREATE_CUSTOMER, so this blocks a second
     * create for a CIF that another submit has already reserved. lockPendingInsertCustomer writes
     * that kind of row.
     */
    public ReturnCode checkDuplicatePendingRecord(Customer customer) throws DraritorException {
        ReturnCode returnCode = null;
        try {
            customerDAO = (CustomerDAO) ContextHelper.getApplicationContext().getBean("CustomerDAO");
            String cif = customer.getCifBank();
            // Any count above zero counts as taken. Example: one earlier pending create for the
            // same CIF gives CODE_ALREADY_USED_IN_PENDING.
            long result = customerDAO.countDuplicatePendingRecord(cif, TransactionType.CREATE_CUSTOMER);
            returnCode = result > 0 ? ReturnCode.CODE_ALREADY_USED_IN_PENDING : ReturnCode.CODE_AVAILABLE;
            return returnCode;
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * The DAO receives only the customer id string. That is the value every lock method stores as
     * dataId, so a reservation of any of the three kinds written for this customer can be matched
     * here.
     */
    public ReturnCode checkPendingRecord(Customer customer) throws DraritorException {
        ReturnCode returnCode = null;
        try {
            customerDAO = (CustomerDAO) ContextHelper.getApplicationContext().getBean("CustomerDAO");
            long result = customerDAO.countPendingRecord(customer.getCustomerId().toString());
            returnCode = (result > 0) ? ReturnCode.DATA_ALREADY_EXISTS_IN_PENDING_APPROVAL : ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL;
            return returnCode;
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * Any count other than zero blocks the delete, and the message names the CIF and
     * DEPENDS_ON_LIST. Unlike most methods here, a DraritorException from the DAO is also wrapped as
     * ERROR_MANAGER.
     */
    public ReturnCode checkReferensialIntegrity(Customer customer) throws DraritorException {
        ReturnCode returnCode = null;
        try {
            customerDAO = (CustomerDAO) ContextHelper.getApplicationContext().getBean("CustomerDAO");
            long result = customerDAO.countCustomerRefIntegrity(customer.getCustomerId());

            returnCode = (result == 0) ? ReturnCode.DATA_NOT_REFERENCED : ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_STILL_REFERENCED, MODULE_NAME, customer.getCifBank(), DEPENDS_ON_LIST);
            return returnCode;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * Returns DATA_FAILED_DELETE when the DAO reports no affected row, for example when the
     * customer is already gone. No exception is raised in that case.
     */
    public ReturnCode deleteCustomer(Customer customer) throws DraritorException {
        ReturnCode returnCode = null;
        try {
            customerDAO = (CustomerDAO) ContextHelper.getApplicationContext().getBean("CustomerDAO");
            int result = customerDAO.deleteCustomer(customer);
            returnCode = ((result > 0) ? ReturnCode.DATA_SUCCESSFULLY_DELETE : ReturnCode.DATA_FAILED_DELETE);
            return returnCode;
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * Paged search. The filters, offset and limit go to the DAO unchanged. countCustomer takes the
     * same three filters without paging to give the matching total.
     */
    public List<Customer> searchCustomer(String cif, String customerName, short customerType, int offset, int limit) throws DraritorException {
        List<Customer> result = null;
        try {
            customerDAO = (CustomerDAO) ContextHelper.getApplicationContext().getBean("CustomerDAO");
            result = customerDAO.listCustomer(cif, customerName, customerType, offset, limit);
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        logger.debug("[searchCustomer] return list size: " + result.size());
        return result;
    }

    /**
     * Date-range listing. Whether the bounds are inclusive is decided by the DAO, not here.
     */
    public List<Customer> searchCustomerByDate(Date begin, Date end) throws DraritorException {
        List<Customer> result = null;
        try {
            customerDAO = (CustomerDAO) ContextHelper.getApplicationContext().getBean("CustomerDAO");
            result = customerDAO.listCustomerByDate(begin, end);
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        logger.debug("[searchCustomer] return list size: " + result.size());
        return result;
    }

    /**
     * Exceptions from the DAO are logged and swallowed, so a null result means either that no
     * status exists or that the lookup failed.
     */
    public SuspensionType getCustomerSuspensionStatus(UUID customerId) {
        SuspensionType result = null;
        customerDAO = (CustomerDAO) ContextHelper.getApplicationContext().getBean("CustomerDAO");
        try {
            result = customerDAO.getCustomerSuspensionStatus(customerId);
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        }
        return result;
    }

    /**
     * Applies suspension changes whose effective day has arrived, then removes each applied row
     * from the pending data so a later run does not apply it again. Example: a row effective
     * yesterday or today is applied and deleted; a row effective tomorrow is left for a later run.
     */
    public void checkCustomerEffectiveSuspensionStatus(UUID customerId) {
        List<SuspensionStatus> status = null;
        customerDAO = (CustomerDAO) ContextHelper.getApplicationContext().getBean("CustomerDAO");
        // This call sits outside the try, so its exceptions reach the caller. Exceptions thrown
        // inside the loop are only logged.
        status = customerDAO.checkCustomerSuspensionStatus(customerId);
        try {
            if (status != null) {
                LocalDate now = LocalDate.now();
                for (SuspensionStatus result : status) {
                    // The stored Date is turned into a calendar day in the JVM's default zone, so
                    // only the day is compared and the time of day is ignored.
                    LocalDate data = result.getEffectiveDate().toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
                    if (data.isEqual(now) || data.isBefore(now)) {
                        // The flag is updated before the pending row is deleted. If the update
                        // throws, the catch ends the loop, the row stays pending for the next run,
                        // and rows handled earlier in the loop stay applied.
                        updateCustomerSuspensionStatus(result);
                        // DELETE DATA
                        customerDAO.deletePendingSuspensionData(customerId, result.getEffectiveDate());
                    }
                }
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * Maps each pending row to a flag written against its IFUA. "suspension" writes -1 and
     * "lifting of suspension" writes 0, both matched case-insensitively. A type of "subscription"
     * updates the subscription flag and any other type updates the redemption flag. Any other
     * classification changes nothing.
     */
    private void updateCustomerSuspensionStatus(SuspensionStatus currData) {
        // A null classification or type throws NullPointerException here. The caller's catch logs
        // it, and that run stops.
        if (currData.getClassification().equalsIgnoreCase("suspension")) {
            if (currData.getType().equalsIgnoreCase("subscription")) {
                // A zero row count, for example for an unknown IFUA, is only logged at info level
                // and is not reported back to the caller.
                if (customerDAO.updateSubscriptionSuspension(currData.getIfua(), -1) == 0) {
                    logger.info("Failed to update subscription suspension status !");
                }
            } else {
                if (customerDAO.updateRedemptionSuspension(currData.getIfua(), -1) == 0) {
                    logger.info("Failed to update redemption suspension status !");
                }
            }
        } else if (currData.getClassification().equalsIgnoreCase("lifting of suspension")) {
            if (currData.getType().equalsIgnoreCase("subscription")) {
                if (customerDAO.updateSubscriptionSuspension(currData.getIfua(), 0) == 0) {
                    logger.info("Failed to update subscription suspension status !");
                }
            } else {
                if (customerDAO.updateRedemptionSuspension(currData.getIfua(), 0) == 0) {
                    logger.info("Failed to update redemption suspension status !");
                }
            }
        }
    }

    /**
     * Returns whatever the DAO gives for the id; the result is logged at debug level before it is
     * returned.
     */
    public Customer getCustomerById(UUID customerId) throws DraritorException {
        Customer customer = null;
        try {
            customerDAO = (CustomerDAO) ContextHelper.getApplicationContext().getBean("CustomerDAO");
            customer = customerDAO.getCustomer(customerId);
        } catch (DraritorException ex) {
            throw ex;

        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        logger.debug("[getCustomerById] return customer id: " + customerId + " customer: " + customer);
        return customer;
    }

    /**
     * Counterpart of searchCustomer with the same three filters and no paging, so a caller can
     * page through a known total.
     */
    public long countCustomer(String customerCif, String customerName, short customerType) throws DraritorException {
        long result = 0L;
        try {
            customerDAO = (CustomerDAO) ContextHelper.getApplicationContext().getBean("CustomerDAO");
            result = customerDAO.countCustomer(customerCif, customerName, customerType);
        } catch (DraritorException je) {
            throw je;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        logger.debug("[countCustomer] return count customer: " + result);
        return result;
    }

    /**
     * Writes a new customer immediately, either from submitCustomer when there is no workflow or
     * from authorizeCustomer after final approval. Any client code already on the object is
     * replaced with a new sequence-based one.
     */
    public ReturnCode insertNewCustomer(Customer customer) throws DraritorException {
        ReturnCode returnCode = null;
        try {
            BdCiCustmastDao bdCiCustmastDao = (BdCiCustmastDao) ContextHelper.getApplicationContext().getBean("bdCiCustmastDao");
            customerDAO = (CustomerDAO) ContextHelper.getApplicationContext().getBean("CustomerDAO");

            // The numeric CIF is parsed from the bank CIF string. A non-numeric value throws
            // NumberFormatException, which the generic catch wraps as ERROR_MANAGER before
            // anything is written.
            customer.setCif(Long.valueOf(customer.getCifBank()));

            logger.debug("generate client code");

            logger.debug("client code : " + customer.getClientCode());

            logger.info("generate client code");
            logger.info("client code : " + customer.getClientCode());
            // intToClientCode reads the customerDAO field, so the bean lookup above must run
            // first. A failed sequence read falls back to "000000".
            customer.setClientCode(intToClientCode(0));

            logger.debug("client code : " + customer.getClientCode());
            logger.info("client code : " + customer.getClientCode());

            int result = customerDAO.addCustomer(customer);
            // The bdCiCustmast staging row for this CIF is removed only after the insert reports a
            // row, so a failed insert leaves the staging row in place.
            if (result > 0) {
                bdCiCustmastDao.deleteBdCiCustmastNew(customer.getCif());
            }
            returnCode = (result > 0) ? ReturnCode.DATA_SUCCESSFULLY_INSERT : ReturnCode.DATA_FAILED_INSERT;
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        return returnCode;
    }

    /**
     * Performs no bean lookup and uses the customerDAO field as an earlier call left it. In
     * submitCustomer that is checkDataVersion; in authorizeCustomer it is getCustomerById. A
     * missing or empty client code is filled from the sequence, and an existing one is kept.
     */
    public ReturnCode updateCustomer(Customer customer) throws DraritorException {
        ReturnCode returnCode = null;
        try {

            String clientCode = customer.getClientCode();
            logger.info("clientCode : " + clientCode);
            if (clientCode == null || clientCode.isEmpty()) {
                customer.setClientCode(intToClientCode(0));
            }

            logger.info("customer.getClientCode() : " + customer.getClientCode());
            // The generated status becomes 1 only when the customer has an SID and the change is
            // not flagged mandatory; in every other case it is set to null. Example: SID present
            // and isMandatoryChange false gives 1; SID present and isMandatoryChange true gives
            // null.
            customer.setIsGeneratedStatus((customer.getSid() != null && !customer.isMandatoryChange()) ? Short.valueOf((short) 1) : null);
            logger.info("IsMandatoryChange : {}, SID : {}, process update generate status to : {}", customer.isMandatoryChange(), customer.getSid(), customer.getIsGeneratedStatus());

            int result = customerDAO.updateCustomer(customer);
            returnCode = (result > 0) ? ReturnCode.DATA_SUCCESSFULLY_UPDATE : ReturnCode.DATA_FAILED_UPDATE;
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        return returnCode;
    }

    /**
     * Writes a reservation row of type CREATE_CUSTOMER. It holds a fresh random transaction id,
     * the customer id string as dataId and the bank CIF as unique code, stamped with the current
     * user and time. checkDuplicatePendingRecord finds it by CIF and type, and
     * unlockPendingCustomer removes it by dataId.
     */
    public ReturnCode lockPendingInsertCustomer(Customer customer) throws DraritorException {
        ReturnCode returnCode = null;
        try {
            customerDAO = (CustomerDAO) ContextHelper.getApplicationContext().getBean("CustomerDAO");
            ReservedCode reservedCode = new ReservedCode();
            reservedCode.setTrxType(TransactionType.CREATE_CUSTOMER.getCode());
            reservedCode.setTrxId(UUID.randomUUID());
            reservedCode.setDataId(customer.getCustomerId().toString());
            reservedCode.setUniqueCode(customer.getCifBank());
            reservedCode.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
            reservedCode.setCreatedDate(new Date());

            int result = customerDAO.addPendingRecord(reservedCode);
            returnCode = (result > 0) ? ReturnCode.DATA_SUCCESSFULLY_LOCK_INSERT : ReturnCode.DATA_FAILED_LOCK;
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        return returnCode;
    }

    /**
     * Same reservation shape as lockPendingInsertCustomer but typed UPDATE_CUSTOMER.
     * checkPendingRecord later finds it through the customer id string.
     */
    public ReturnCode lockPendingUpdateCustomer(Customer customer) throws DraritorException {
        ReturnCode returnCode = null;
        try {
            customerDAO = (CustomerDAO) ContextHelper.getApplicationContext().getBean("CustomerDAO");
            ReservedCode reservedCode = new ReservedCode();
            reservedCode.setTrxType(TransactionType.UPDATE_CUSTOMER.getCode());
            reservedCode.setTrxId(UUID.randomUUID());
            reservedCode.setDataId(customer.getCustomerId().toString());
            reservedCode.setUniqueCode(customer.getCifBank());
            reservedCode.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
            reservedCode.setCreatedDate(new Date());

            int result = customerDAO.addPendingRecord(reservedCode);
            returnCode = (result > 0) ? ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE : ReturnCode.DATA_FAILED_LOCK;
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        return returnCode;
    }

    /**
     * Same reservation shape again, typed DELETE_CUSTOMER. It blocks further update or delete
     * submits for this customer until it is released.
     */
    public ReturnCode lockPendingDeleteCustomer(Customer customer) throws DraritorException {
        ReturnCode returnCode = null;
        try {
            customerDAO = (CustomerDAO) ContextHelper.getApplicationContext().getBean("CustomerDAO");
            ReservedCode reservedCode = new ReservedCode();
            reservedCode.setTrxType(TransactionType.DELETE_CUSTOMER.getCode());
            reservedCode.setTrxId(UUID.randomUUID());
            reservedCode.setDataId(customer.getCustomerId().toString());
            reservedCode.setUniqueCode(customer.getCifBank());
            reservedCode.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
            reservedCode.setCreatedDate(new Date());

            int result = customerDAO.addPendingRecord(reservedCode);
            returnCode = (result > 0) ? ReturnCode.DATA_SUCCESSFULLY_LOCK_DELETE : ReturnCode.DATA_FAILED_LOCK;
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        return returnCode;
    }

    /**
     * Removes reservations by the customer id string the lock methods store as dataId; the CIF
     * plays no part in the match. DATA_FAILED_UNLOCK means the DAO reported no deleted row.
     */
    public ReturnCode unlockPendingCustomer(Customer customer) throws DraritorException {
        ReturnCode returnCode = null;
        try {
            customerDAO = (CustomerDAO) ContextHelper.getApplicationContext().getBean("CustomerDAO");
            int result = customerDAO.deletePendingRecordById(customer.getCustomerId().toString());
            returnCode = (result > 0) ? ReturnCode.DATA_SUCCESSFULLY_UNLOCK : ReturnCode.DATA_FAILED_UNLOCK;
            return returnCode;
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * Paged lookup of sales entries by code and name. countSalesByCodeName gives the total for the
     * same two filters.
     */
    public List<Sales> listSalesByCodeName(String salesCode, String salesName, int offset, int limit) throws DraritorException {
        List<Sales> result = null;
        try {
            customerDAO = (CustomerDAO) ContextHelper.getApplicationContext().getBean("CustomerDAO");
            result = customerDAO.listSalesByCodeName(salesCode, salesName, offset, limit);
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        logger.debug("[listSalesByCodeName] return list size: " + result.size());
        return result;
    }

    /**
     * Unpaged count matching listSalesByCodeName's filters. The filter values are logged alongside
     * the result.
     */
    public long countSalesByCodeName(String salesCode, String salesName) throws DraritorException {
        long result = 0L;
        try {
            customerDAO = (CustomerDAO) ContextHelper.getApplicationContext().getBean("CustomerDAO");
            result = customerDAO.countSalesByCodeName(salesCode, salesName);
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        logger.debug("[countSalesByCodeName] result: " + result + " salesCode: " + salesCode + " salesName: " + salesName);
        return result;
    }

    /**
     * Paged lookup of branches by code and name. countBranchByCodeName gives the total for the
     * same filters.
     */
    public List<Branch> listBranchByCodeName(String branchCode, String branchName, int offset, int limit) throws DraritorException {
        List<Branch> result = null;
        try {
            customerDAO = (CustomerDAO) ContextHelper.getApplicationContext().getBean("CustomerDAO");
            result = customerDAO.listBranchByCodeName(branchCode, branchName, offset, limit);
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        logger.debug("[listBranchByCodeName] return list size: " + result.size());
        return result;
    }

    public long countBranchByCodeName(String branchCode, String branchName) throws DraritorException {
        long result = 0L;
        try {
            customerDAO = (CustomerDAO) ContextHelper.getApplicationContext().getBean("CustomerDAO");
            result = customerDAO.countBranchByCodeName(branchCode, branchName);
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        logger.debug("[countBranchByCodeName] result: " + result);
        return result;
    }

    /**
     * Submits a create, update or delete. Only customer is validated, sent and written;
     * prevCustomer and newCustomer just fill the header's before and after objects. Checks run in
     * order, and the first one that does not return its expected pass code is returned without the
     * gateway being called. A trxType other than the three customer types skips all checks.
     */
    public ReturnCode submitCustomer(TransactionType trxType, Customer customer, Customer newCustomer, Customer prevCustomer) throws DraritorException {
        logger.info("submit engine");
        logger.debug("submit engine");
        // The header gets a fresh transaction id and the submitter's identity, node and session
        // from the security context. The approver name is also set to the submitter's username at
        // this stage.
        MessageHeader userHeader = new MessageHeader();
        userHeader.setTrxId(UUID.randomUUID());
        userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
        userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
        userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
        userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
        userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
        userHeader.setModuleId(Module.CUSTOMER.getCode());
        userHeader.setPreviousObject(prevCustomer);
        userHeader.setCurrentObject(newCustomer);

        // Audit fields are stamped on every submit before validation, so even a submit that fails
        // a check leaves them set on the passed object.
        setLastUpdatedBy(customer);
        setLastUpdatedDate(customer);
        setLastApprovedBy(customer);
        setLastApprovedDate(customer);

        // Create path: the CIF must not belong to an existing customer, must not be reserved by
        // another pending create, and the customer's references must resolve.
        if (trxType.equals(TransactionType.CREATE_CUSTOMER)) {
            setCreatedBy(customer);
            setCreatedDate(customer);
            ReturnCode duplicateRecord = checkDuplicateRecord(customer);
            if (!duplicateRecord.equals(ReturnCode.DATA_NOT_EXISTS)) {
                return duplicateRecord;
            }
            ReturnCode pendingRecord = checkDuplicatePendingRecord(customer);
            if (!pendingRecord.equals(ReturnCode.CODE_AVAILABLE)) {
                return pendingRecord;
            }
            ReturnCode availableIntegrity = checkAvailableIntegrity(customer);
            if (!availableIntegrity.equals(ReturnCode.VALID_REFERENTIAL_INTEGRITY)) {
                return availableIntegrity;
            }
        } else if (trxType.equals(TransactionType.UPDATE_CUSTOMER)) {
            ReturnCode dataVersion = checkDataVersion(customer);
            if (!dataVersion.equals(ReturnCode.VALID_DATA_VERSION)) {
                return dataVersion;
            }
            ReturnCode pendingRecord = checkPendingRecord(customer);
            if (!pendingRecord.equals(ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL)) {
                return pendingRecord;
            }
            ReturnCode availableIntegrity = checkAvailableIntegrity(customer);
            if (!availableIntegrity.equals(ReturnCode.VALID_REFERENTIAL_INTEGRITY)) {
                return availableIntegrity;
            }
        } else if (trxType.equals(TransactionType.DELETE_CUSTOMER)) {
            ReturnCode dataVersion = checkDataVersion(customer);
            if (!dataVersion.equals(ReturnCode.VALID_DATA_VERSION)) {
                return dataVersion;
            }
            ReturnCode pendingRecord = checkPendingRecord(customer);
            if (!pendingRecord.equals(ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL)) {
                return pendingRecord;
            }
            ReturnCode availableIntegrity = checkReferensialIntegrity(customer);
            if (!availableIntegrity.equals(ReturnCode.DATA_NOT_REFERENCED)) {
                return availableIntegrity;
            }
        }
        try {
            AvantradeGateway gateWay = (AvantradeGateway) ContextHelper.getApplicationContext().getBean("avantradeGateway");
            ReturnCode result = gateWay.submitData(trxType, customer, userHeader);
            logger.debug("result : " + result);
            logger.info("result : " + result);
            // On AVM_NO_WORKFLOW the change is written at once with a fresh version date, and the
            // write's code replaces the gateway's code. For any other trxType no write branch
            // matches, so AVM_NO_WORKFLOW itself is returned.
            if (result.equals(ReturnCode.AVM_NO_WORKFLOW)) {
                setLastVersionDate(customer);
                logger.debug("no workflow");
                logger.debug("trxType : " + trxType);
                logger.info("no workflow");
                logger.info("trxType : " + trxType);
                if (trxType.equals(TransactionType.CREATE_CUSTOMER)) {
                    result = insertNewCustomer(customer);
                } else if (trxType.equals(TransactionType.UPDATE_CUSTOMER)) {
                    result = updateCustomer(customer);
                } else if (trxType.equals(TransactionType.DELETE_CUSTOMER)) {
                    result = deleteCustomer(customer);
                }
            } else {
                // Any other non-error answer gets a reservation row, which authorizeCustomer,
                // cancelCustomer or resubmitCustomer later release. The lock's code is returned in
                // place of the gateway's. An error code from the gateway is returned unchanged and
                // no lock is written.
                if (!result.isError()) {
                    if (trxType.equals(TransactionType.CREATE_CUSTOMER)) {
                        result = lockPendingInsertCustomer(customer);
                    } else if (trxType.equals(TransactionType.UPDATE_CUSTOMER)) {
                        result = lockPendingUpdateCustomer(customer);
                    } else if (trxType.equals(TransactionType.DELETE_CUSTOMER)) {
                        result = lockPendingDeleteCustomer(customer);
                    }
                }
            }
            return result;
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * Approves a queued item. The payload is deserialized from the workflow data, and the stored
     * customer is loaded first; that load also sets the customerDAO field that the later write
     * needs. A create rechecks its references and an update rechecks nothing. Every other type is
     * treated as a delete and checked for records that still reference the customer.
     */
    public ReturnCode authorizeCustomer(AVMApplicationData avmData) throws DraritorException {
        ReturnCode returnCode = null;
        MessageHeader userHeader = new MessageHeader();
        userHeader.setTrxId(avmData.getAvmTrxId());
        userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
        userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
        userHeader.setModuleId(Module.CUSTOMER.getCode());
        userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());

        try {
            // The deserialized object is the customer as it was submitted, and it is what gets
            // written on final approval. The row loaded below is used only as the header's
            // previous object for an update.
            Customer applicationData = (Customer) Serialization.deserializedObject(avmData.getSerializedData());
            Customer oldCustomer = getCustomerById(applicationData.getCustomerId());
            if (TransactionType.fromInt(avmData.getTrxType()) == TransactionType.CREATE_CUSTOMER) {
                userHeader.setPreviousObject(null);
                userHeader.setCurrentObject(applicationData);
                ReturnCode availableIntegrity = checkAvailableIntegrity(applicationData);
                if (!availableIntegrity.equals(ReturnCode.VALID_REFERENTIAL_INTEGRITY)) {
                    return availableIntegrity;
                }
            } else if (TransactionType.fromInt(avmData.getTrxType()) == TransactionType.UPDATE_CUSTOMER) {
                userHeader.setPreviousObject(oldCustomer);
                userHeader.setCurrentObject(applicationData);

            } else {
                userHeader.setPreviousObject(applicationData);
                userHeader.setCurrentObject(null);
                ReturnCode availableIntegrity = checkReferensialIntegrity(applicationData);
                if (!availableIntegrity.equals(ReturnCode.DATA_NOT_REFERENCED)) {
                    return availableIntegrity;
                }
            }

            AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
            // The gateway receives the transaction type, the APPROVE action, the header with its
            // before and after objects, and the submitted customer.
            returnCode = avmGateway.approveTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.APPROVE_TRX, userHeader, applicationData);
            // Only AVM_TRANSACTION_COMPLETED writes the change. Any other non-error code is
            // returned unchanged with the reservation still held. An error code is also returned
            // unchanged and nothing is written.
            if (!returnCode.isError()) {
                if (returnCode.equals(ReturnCode.AVM_TRANSACTION_COMPLETED)) {
                    // Approval stamps and a new version date are set on the payload right before
                    // the write, so the stored row's version date matches the moment of approval.
                    setLastApprovedBy(applicationData);
                    setLastApprovedDate(applicationData);
                    setLastVersionDate(applicationData);
                    if (TransactionType.fromInt(avmData.getTrxType()) == TransactionType.CREATE_CUSTOMER) {
                        returnCode = insertNewCustomer(applicationData);
                    } else if (TransactionType.fromInt(avmData.getTrxType()) == TransactionType.UPDATE_CUSTOMER) {
                        returnCode = updateCustomer(applicationData);
                    } else {
                        returnCode = deleteCustomer(applicationData);
                    }
                    // The unlock runs whatever code the insert, update or delete returned. A failed
                    // write's code is what this method returns; otherwise the unlock result is.
                    returnCode = failedWriteOrUnlock(returnCode, unlockPendingCustomer(applicationData));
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

    /**
     * Forwards the rejection and its note to the gateway with the given customer. No reservation
     * is released and no customer row changes in this method.
     */
    public ReturnCode rejectCustomer(AVMApplicationData avmData, String rejectionNote, Customer customer) throws DraritorException {
        ReturnCode returnCode = null;
        MessageHeader userHeader = new MessageHeader();
        userHeader.setTrxId(avmData.getAvmTrxId());
        userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
        userHeader.setRemarks(rejectionNote);
        userHeader.setModuleId(Module.CUSTOMER.getCode());
        userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());

        try {
            AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
            returnCode = avmGateway.rejectTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.REJECT_TRX, userHeader, customer);
            return returnCode;
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * Withdraws a queued item. The reservation is released only when the gateway returns a
     * non-error code, and the unlock's own result is ignored, so the gateway's code is returned
     * even if nothing was unlocked. The payload must deserialize to a Customer; otherwise the cast
     * throws ClassCastException, which is wrapped as ERROR_MANAGER.
     */
    public ReturnCode cancelCustomer(AVMApplicationData avmData) throws DraritorException {
        ReturnCode returnCode = null;
        MessageHeader messageHeader = new MessageHeader();
        messageHeader.setTrxId(avmData.getAvmTrxId());
        messageHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
        messageHeader.setRemarks("");
        messageHeader.setModuleId(Module.CUSTOMER.getCode());
        messageHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());

        try {
            AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
            Object serializedData = Serialization.deserializedObject(avmData.getSerializedData());
            returnCode = avmGateway.cancelTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.CANCEL_TRX, messageHeader, serializedData);
            if (!returnCode.isError()) {
                unlockPendingCustomer((Customer) serializedData);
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
     * Sends an edited version of a queued item. The stored payload becomes the header's previous
     * object and newCustomer the current one. Duplicate checks and a new reservation happen only
     * for a create whose bank CIF changed. Same-CIF edits and update or delete resubmits go
     * straight to the gateway.
     */
    public ReturnCode resubmitCustomer(AVMApplicationData avmData, Customer newCustomer) throws DraritorException {
        // Runs before the try, so any exception from deserializing reaches the caller without the
        // ERROR_MANAGER wrapping used below.
        Customer currentCustomer = (Customer) Serialization.deserializedObject(avmData.getSerializedData());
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

        setLastUpdatedBy(newCustomer);
        setLastUpdatedDate(newCustomer);
        setLastApprovedBy(newCustomer);
        setLastApprovedDate(newCustomer);

        // Example: a create first queued with CIF A and resubmitted with CIF B is checked for B
        // both as a live customer and as a pending create. Resubmitted with A again, neither check
        // runs. The checks run while the old reservation for A is still in place.
        if (!currentCustomer.getCifBank().equals(newCustomer.getCifBank())
                && avmData.getTrxType() == TransactionType.CREATE_CUSTOMER.getCode()) {
            setCreatedBy(newCustomer);
            setCreatedDate(newCustomer);
            ReturnCode duplicateRecord = checkDuplicateRecord(newCustomer);
            if (!duplicateRecord.equals(ReturnCode.DATA_NOT_EXISTS)) {
                return duplicateRecord;
            }
            ReturnCode pendingRecord = checkDuplicatePendingRecord(newCustomer);
            if (!pendingRecord.equals(ReturnCode.CODE_AVAILABLE)) {
                return pendingRecord;
            }
        }

        try {
            AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
            returnCode = avmGateway.resubmitTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.RESUBMIT_TRX, userHeader, newCustomer);
            // After a non-error resubmit with a changed CIF, the reservation moves from the old
            // CIF to the new one. The old row is removed by the stored customer's id, then a new
            // create reservation is written for newCustomer. The results of both calls are
            // ignored.
            if (!returnCode.isError() && !currentCustomer.getCifBank().equals(newCustomer.getCifBank())
                    && avmData.getTrxType() == TransactionType.CREATE_CUSTOMER.getCode()) {
                unlockPendingCustomer(currentCustomer);
                lockPendingInsertCustomer(newCustomer);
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
     * Loads one score by id. The result is returned as given and logged at debug level.
     */
    public Score getScoreById(UUID scoreId) throws DraritorException {
        Score score = null;
        try {
            customerDAO = (CustomerDAO) ContextHelper.getApplicationContext().getBean("CustomerDAO");
            score = customerDAO.getScoreById(scoreId);
        } catch (DraritorException ex) {
            throw ex;

        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        logger.debug("[getScoreById] return score id: " + scoreId + " customer: " + score);
        return score;
    }

    /**
     * Loads every score row with no filter or paging.
     */
    public List<Score> getAllScore() throws DraritorException {
        List<Score> score = null;
        try {
            customerDAO = (CustomerDAO) ContextHelper.getApplicationContext().getBean("CustomerDAO");
            score = customerDAO.getAllScore();
        } catch (DraritorException ex) {
            throw ex;

        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        logger.debug("[getScoreById] return score id:  customer: " + score);
        return score;
    }

    /**
     * Counts live customers with the bank CIF. submitCustomer and resubmitCustomer go on only when
     * this returns DATA_NOT_EXISTS.
     */
    public ReturnCode checkDuplicateRecord(Customer customer) throws DraritorException {
        ReturnCode returnCode = null;
        try {
            logger.debug("check duplicate record : " + customer);
            customerDAO = (CustomerDAO) ContextHelper.getApplicationContext().getBean("CustomerDAO");
            long result = customerDAO.countCustomerByCifBank(customer.getCifBank());
            returnCode = (result > 0) ? ReturnCode.DATA_ALREADY_EXISTS : ReturnCode.DATA_NOT_EXISTS;
            return returnCode;
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * Returns the current time as epoch milliseconds, read through a Calendar set to now. The
     * synchronized modifier serializes calls on this instance.
     */
    private synchronized Long generatorCustomerCif() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        return cal.getTimeInMillis();
    }

    /**
     * Loads the risk-profile answer for the given id and returns it as the DAO gives it.
     */
    public Answer getAnswerByCustomerRiskProfileID(UUID answerID) throws DraritorException {
        Answer answer = null;
        try {
            customerDAO = (CustomerDAO) ContextHelper.getApplicationContext().getBean("CustomerDAO");
            answer = customerDAO.getRiskProfile(answerID);
            return answer;
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * Valid unless the DAO count is exactly zero, and the failure message lists DEPENDS_TO_LIST.
     * Every exception, DraritorException included, is rewrapped as ERROR_MANAGER.
     */
    public ReturnCode checkAvailableIntegrity(Customer customer) throws DraritorException {
        // Starts as valid, and only a count of exactly zero replaces it with the failure code.
        ReturnCode returnCode = ReturnCode.VALID_REFERENTIAL_INTEGRITY;
        try {
            logger.info("check referential integrity");
            customerDAO = (CustomerDAO) ContextHelper.getApplicationContext().getBean("CustomerDAO");
            long result = customerDAO.countCustomerIntegrity(customer);
            if (result == 0) {
                returnCode = ReturnCode.mapReturnCodeMessage(ReturnCode.INVALID_REFERENTIAL_INTEGRITY, MODULE_NAME, DEPENDS_TO_LIST);
                return returnCode;
            }
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        logger.debug("return code : " + returnCode);
        return returnCode;
    }

    /**
     * Uses a local DAO variable that shadows the field, so this call leaves the customerDAO field
     * as it was. All five filters go to the DAO unchanged.
     */
    public List<Map<String, Object>> loadCustomerList(short customerType, UUID invManagerId, Date begin, Date end, boolean isCheckCustWithNoBal) throws DraritorException {
        List<Map<String, Object>> result = null;
        try {
            CustomerDAO customerDAO = (CustomerDAO) ContextHelper.getApplicationContext().getBean("CustomerDAO");
            result = customerDAO.loadCustomerList(customerType, invManagerId, begin, end, isCheckCustWithNoBal);
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        logger.debug("customerEngine getCustomerForAria end");
        return result;
    }

    /**
     * Same pattern as loadCustomerList without the type and manager filters. Unlike that method,
     * it does set the customerDAO field.
     */
    public List<Map<String, Object>> loadCustomerPersonalList(Date begin, Date end, boolean isCheckCustWithNoBal) throws DraritorException {
        List<Map<String, Object>> result = null;
        try {
            customerDAO = (CustomerDAO) ContextHelper.getApplicationContext().getBean("CustomerDAO");
            result = customerDAO.loadCustomerPersonalList(begin, end, isCheckCustWithNoBal);
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        logger.debug("customerEngine getCustomerForAria end");
        return result;
    }

    /**
     * Same pattern as loadCustomerPersonalList, calling the DAO's corporate variant with the same
     * date range and balance flag.
     */
    public List<Map<String, Object>> loadCustomerCorporateList(Date begin, Date end, boolean isCheckCustWithNoBal) throws DraritorException {
        List<Map<String, Object>> result = null;
        try {
            customerDAO = (CustomerDAO) ContextHelper.getApplicationContext().getBean("CustomerDAO");
            result = customerDAO.loadCustomerCorporateList(begin, end, isCheckCustWithNoBal);
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        logger.debug("customerEngine getCustomerForAria end");
        return result;
    }

    /**
     * Only DraritorException is wrapped as ERROR_MANAGER. Runtime exceptions propagate as they are.
     */
    public boolean validateTaxAccount(String CIF) throws DraritorException {
        try {
            customerDAO = (CustomerDAO) ContextHelper.getApplicationContext().getBean("CustomerDAO");
            boolean result = customerDAO.validateTaxAccount(CIF);
            return result;
        } catch (DraritorException ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * Adds one beneficiary row linked to customerId. A zero row count gives DATA_FAILED_INSERT
     * rather than an exception.
     */
    public ReturnCode insertNewCustomerBeneficiary(CustomerBeneficiary customerBeneficiary, UUID customerId) throws DraritorException {
        ReturnCode returnCode = null;
        try {
            customerDAO = (CustomerDAO) ContextHelper.getApplicationContext().getBean("CustomerDAO");

            int result = customerDAO.addCustomerBeneficiary(customerBeneficiary, customerId);
            returnCode = (result > 0) ? ReturnCode.DATA_SUCCESSFULLY_INSERT : ReturnCode.DATA_FAILED_INSERT;
            return returnCode;
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * Lists the beneficiaries stored for one customer id. The list size is logged at debug level.
     */
    public List<CustomerBeneficiary> getCustomerBeneficiariesByCustomerId(UUID customerId) throws DraritorException {
        List<CustomerBeneficiary> result = null;
        try {
            customerDAO = (CustomerDAO) ContextHelper.getApplicationContext().getBean("CustomerDAO");
            result = customerDAO.listCustomerBeneficiariesByCustomerId(customerId);
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        logger.debug("[searchCustomerBeneficiaries] return list size: " + result.size());
        return result;
    }

    public Customer getCustomerFromMisByCIF(String CIF) throws DraritorException {
        return null;
    }

    /**
     * Runs the same CIF count that checkDuplicateRecord uses, but returns the raw number so the
     * caller can judge it.
     */
    public long countCustomerByCifBank(String cif) throws DraritorException {
        long count = 0L;
        try {
            customerDAO = (CustomerDAO) ContextHelper.getApplicationContext().getBean("CustomerDAO");
            count = customerDAO.countCustomerByCifBank(cif);
            return count;
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * Builds the client code from the database sequence. The argument is only a fallback. It is
     * overwritten by the sequence value and used as passed only when the lookup throws a
     * DraritorException, which is logged and swallowed. Callers pass 0, so a failed lookup yields
     * "000000". This method reads the customerDAO field, which must already hold the bean.
     */
    public String intToClientCode(int d) {
        logger.debug("d : " + d);
        logger.info("d : " + d);
        try {
            long seqInvAcc = customerDAO.getSequenceClientCode();
            logger.debug("seqInvAcc : " + seqInvAcc);
            logger.info("seqInvAcc : " + seqInvAcc);
            // The long sequence value is narrowed to int. A value of zero or less, after
            // narrowing, skips the encoding loop and leaves "000000".
            d = (int) seqInvAcc;
            logger.debug("d : " + d);
            logger.info("d : " + d);
        } catch (DraritorException e) {
            logger.error("ERROR", e);
            e.printStackTrace();
        }
        final String digits = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";

        // base-36 encoding of the sequence value, left-padded with zeros to 6 characters
        String result = "";
        // Repeated division by 36 builds the digits from least to most significant. Example: 1295
        // gives 1295 % 36 = 35, so "Z", and 1295 / 36 = 35, so another "Z". The encoded value is
        // "ZZ", which the padding turns into "0000ZZ".
        while (d > 0) {
            int digit = d % (digits.length());
            result = digits.charAt(digit) + result;
            d /= digits.length();
        }
        // Because 36^6 = 2,176,782,336 exceeds Integer.MAX_VALUE, a positive int never needs more
        // than six base-36 digits, so after padding the result is always exactly six characters.
        while (result.length() < 6) {
            result = "0" + result;
        }

        return result;
    }

    /**
     * Asks the DAO whether a client code is already stored. It uses the customerDAO field as it
     * stands, with no lookup of its own.
     */
    private boolean isClientCodeExist(String clientCode) throws DraritorException {
        boolean result = false;
        try {
            result = customerDAO.isClientCodeExist(clientCode);
            return result;
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }
    
    /**
     * True when one customer matches both SID and IFUA. Only DraritorException is wrapped.
     */
    public boolean isCustomerExistBySIDAndIfua(String sid, String ifua) throws DraritorException {
        try {
            customerDAO = (CustomerDAO) ContextHelper.getApplicationContext().getBean("CustomerDAO");
            Customer customer = customerDAO.getCustomerBySIDAndIfua(sid, ifua);
            boolean result = (customer != null);
            return result;
        } catch (DraritorException ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }
    
    /**
     * Returns whatever the DAO gives for an unknown CIF. Only DraritorException is wrapped.
     */
    public Customer getCustomerByCif(Long cif) throws DraritorException {
        try {
            customerDAO = (CustomerDAO) ContextHelper.getApplicationContext().getBean("CustomerDAO");
            Customer result = customerDAO.getCustomerByCIF(cif);
            return result;
        } catch (DraritorException ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * Returns whatever the DAO gives for an unknown IFUA. Only DraritorException is wrapped.
     */
    public Customer getCustomerByIfua(String ifua) throws DraritorException {
        try {
            customerDAO = (CustomerDAO) ContextHelper.getApplicationContext().getBean("CustomerDAO");
            return customerDAO.getCustomerByIfua(ifua);
        } catch (DraritorException ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }
    
}
