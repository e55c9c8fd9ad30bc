package draritor.avantrade.sinvest.model.dao;

import draritor.DraritorException;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.constant.ProcessStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionStatus;
import draritor.avantrade.foundation.model.dao.CommonDAO;
import draritor.avantrade.foundation.model.dao.DataAccessException;
import draritor.avantrade.foundation.model.domain.City;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.CustomerAddress;
import draritor.avantrade.foundation.model.domain.CustomerContact;
import draritor.avantrade.foundation.model.domain.CustomerId;
import draritor.avantrade.foundation.model.domain.InvestmentAccount;
import draritor.avantrade.foundation.model.domain.ParameterMapping;
import draritor.avantrade.foundation.model.domain.Settlement;
import draritor.avantrade.foundation.model.domain.SettlementAccount;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.sinvest.model.domain.InvestmentAccountMapping;
import draritor.avantrade.sinvest.model.domain.KycQueueData;
import draritor.avantrade.sinvest.model.domain.OptionalReinvestDividend;
import draritor.avantrade.sinvest.model.domain.ReinvestedGenerate;
import draritor.avantrade.sinvest.model.domain.SinvestRegistrationData;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.Transaction;

import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * DAO for exporting data.
 */
public class ExportDataDAO extends CommonDAO {

    /**
     * Every method gets the mapper from the session and closes the session in finally, on success
     * and on failure alike. Mapper arguments go as Object[] arrays read by position, so reordering
     * an array changes what the query binds. Any failure is logged and rethrown as
     * DataAccessException with the database access code, keeping the original exception as cause.
     */
    private static final Logger log = LogManager.getLogger(ExportDataDAO.class);

    /**
     * Load customers by registration date, with or without SID depending on flag.
     *
     * @param begin begin Date
     * @param end   end Date
     * @param flag  1 for customers without SID, 2 for customers by date
     * @return list of customer
     */
    public List<Customer> listCustomerByDate(java.util.Date begin, java.util.Date end,
                                             int flag) throws DataAccessException {
        List<Customer> customerList = null;
        try {
            ExportDataMapper mapper = getSession().getMapper(ExportDataMapper.class);
            // Dates go to the mapper as text in day/month/four-digit-year form, zero-padded. The
            // time of day is dropped, so only the calendar day of begin and end reaches the query.
            // The JVM default time zone decides which day a Date falls on. A new formatter is made
            // per call because SimpleDateFormat holds mutable state and is not thread-safe.
            SimpleDateFormat ariaDateFormat = new SimpleDateFormat("dd/MM/yyyy");
            // Callers must pass 1 or 2. No other value selects a query, and the count log below
            // needs a list.
            if (flag == 1) {
                customerList = mapper.selectCustomersByDateWithoutSid(new Object[]{ariaDateFormat.format(begin),
                        ariaDateFormat.format(end)});
            } else if (flag == 2) {
                customerList = mapper.selectCustomersByDate(new Object[]{ariaDateFormat.format(begin),
                        ariaDateFormat.format(end)});
            }
            log.info("Number of Customer Data : " + customerList.size());
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return customerList;
    }

    /**
     * Insert Queue Data.
     *
     * @param queueData KycQueueData
     * @throws DataAccessException on database error
     */
    public void insertQueueData(KycQueueData queueData) throws DataAccessException {
        log.debug("inserting queue File: " + queueData);
        try {
            ExportDataMapper mapper = getSession().getMapper(ExportDataMapper.class);
            mapper.insertNewQueueData(queueData);
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
    }

    /**
     * Count generated queue data for a date.
     *
     * @param currDate Current Date
     * @return result result
     * @throws DataAccessException on database error
     */
    public Integer countQueueData(String currDate) throws DataAccessException {
        // The 0 is only a starting value. A successful call returns whatever count the mapper
        // gives for currDate.
        Integer result = 0;
        try {
            ExportDataMapper mapper = getSession().getMapper(ExportDataMapper.class);
            result = mapper.countGeneratedData(currDate);
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return result;
    }

    /**
     * Get List of Customers without SID.
     *
     * @return List of Customer
     * @throws DataAccessException on database error
     */
    public List<Customer> listCustomersWithoutSID() throws DataAccessException {
        List<Customer> customerList = null;
        try {
            ExportDataMapper mapper = getSession().getMapper(ExportDataMapper.class);
            customerList = mapper.selectCustomersWithoutSID();
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return customerList;
    }

    /**
     * Change Status of List of Customer without SID.
     *
     * @param customerIdList List of Customers
     * @param status         Submitted status
     * @throws DataAccessException on database error
     */
    public void updateCustomerDataWithoutSID(List<UUID> customerIdList, Short status) throws DataAccessException {
        try {
            ExportDataMapper mapper = getSession().getMapper(ExportDataMapper.class);
            // The whole id list goes to the mapper as one argument, one call for the batch rather
            // than one call per id. The status follows it as the second positional value.
            mapper.updateStatusGeneratedData(new Object[]{customerIdList, status});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
    }

    /**
     * Update last updated by of customers without SID.
     *
     * @param customerIdList List of Customers
     * @param user           User
     * @throws DataAccessException on database error
     */
    public void updateLastUpdateCustomerDataWithoutSID(List<UUID> customerIdList, String user) throws DataAccessException {
        try {
            ExportDataMapper mapper = getSession().getMapper(ExportDataMapper.class);
            // As with the status update, the id list goes in one call, with the user name as the
            // second positional value.
            mapper.updateLastUpdateData(new Object[]{customerIdList, user});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
    }

    /**
     * Update Customer Status to Failed File.
     *
     * @param fileName File Name
     * @throws DataAccessException on database error
     */
    public void updateStatusGeneratedFailedFile(String fileName) throws DataAccessException {
        try {
            ExportDataMapper mapper = getSession().getMapper(ExportDataMapper.class);
            // The updater is always the fixed name "SCHEDULER", whoever calls this.
            mapper.updateStatusGeneratedFailedFile(new Object[]{fileName, "SCHEDULER"});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
    }

    /**
     * get customer by Customer Id .
     *
     * @param customerId customerId
     * @return Customer Data
     * @throws DataAccessException on database error
     */
    public Customer getCustomerById(UUID customerId) throws DataAccessException {
        Customer customer = null;
        try {
            ExportDataMapper mapper = getSession().getMapper(ExportDataMapper.class);
            customer = mapper.selectCustomerById(new Object[]{customerId});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return customer;
    }

    /**
     * check Existing InProgressFile.
     *
     * @return true/false
     * @throws DataAccessException on database error
     */
    public boolean checkExistingInProgressFile() throws DataAccessException {
        try {
            ExportDataMapper mapper = getSession().getMapper(ExportDataMapper.class);
            // Only a result of exactly 1 counts as an in-progress file. A result of 0 or any other
            // count returns false. The finally block still closes the session on both return
            // paths.
            if (mapper.checkInProgressFile() != 1) {
                return false;
            } else {
                log.info("In Progress KYC Exists. Not generating or uploading any files until response files received from SINVEST");
                return true;
            }
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
    }

    /**
     * Get Customer Id by Id Type as a Filter.
     *
     * @param customerId     Customer Id
     * @param lookupCategory Lookup Category
     * @param idType         Id Type
     * @return customer id
     * @throws DataAccessException on database error
     */
    public CustomerId getCustomerIdByIdType(UUID customerId, LookupCategory lookupCategory, String idType) throws DataAccessException {
        CustomerId customerIds = null;
        try {
            ExportDataMapper mapper = getSession().getMapper(ExportDataMapper.class);
            // The LookupCategory enum itself is passed to the mapper. The status and type values
            // elsewhere in this class go as codes.
            customerIds = mapper.selectCustomerIdByCustomerId(new Object[]{customerId, lookupCategory, idType});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return customerIds;
    }

    /**
     * Update KYC Status to Mapping Table.
     *
     * @param customerId     customerId
     * @param fileName       fileName
     * @param sid            sid
     * @param ifua           ifua
     * @param registerStatus registerStatus
     * @param failedReason   failedReason
     * @param updatedBy      updatedBy
     * @throws DataAccessException on database error
     */
    public void updateKycQueueMappingStatus(UUID customerId, String fileName, String sid, String ifua,
                                            String registerStatus, String failedReason, String updatedBy) throws DataAccessException {
        log.debug("filename: " + fileName);
        try {
            ExportDataMapper mapper = getSession().getMapper(ExportDataMapper.class);
            // The mapper reads these values by position, in the order customerId, registerStatus,
            // sid, ifua, failedReason, updatedBy, fileName. That order differs from the method's
            // parameter order, so keep it matched to the mapper statement, not to the signature.
            mapper.updateKycQueueMappingStatus(new Object[]{customerId, registerStatus, sid, ifua,
                    failedReason, updatedBy, fileName});
            log.debug("UPDATE SID IFUA MAPPING SUCCESS");
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
    }

    /**
     * Update KycFileName.
     *
     * @param fileName    fileName
     * @param newFileName newFileName
     * @param updatedBy   updatedBy
     * @throws DataAccessException on database error
     */
    public void updateKycFileName(String fileName, String newFileName, String updatedBy) throws DataAccessException {
        log.debug("filename: " + fileName + " -> " + newFileName);
        try {
            ExportDataMapper mapper = getSession().getMapper(ExportDataMapper.class);
            // The mapper binds by position: the old file name, then the new one, then the updater.
            mapper.updateKycFileName(new Object[]{fileName, newFileName, updatedBy});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
    }

    /**
     * Insert into SINVEST KYC Queue Mapping.
     *
     * @param customerId     customerId
     * @param fileName       fileName
     * @param registerStatus registerStatus
     * @param updatedBy      updatedBy
     * @throws DataAccessException on database error
     */
    public void insertKycQueueMapping(List<UUID> customerId, String fileName, String registerStatus,
                                      String updatedBy) throws DataAccessException {
        log.debug("filename: " + fileName + " " + customerId);
        try {
            ExportDataMapper mapper = getSession().getMapper(ExportDataMapper.class);
            // Each id gets its own insert, all with the same file name, status and updater. An
            // empty list inserts nothing. A failure stops the loop at that id and rethrows, so the
            // remaining ids are not inserted by this call.
            for (UUID id : customerId) {
                // The mapper binds by position: id, fileName, registerStatus, updatedBy.
                mapper.insertKycQueueMapping(new Object[]{id, fileName, registerStatus, updatedBy});
            }
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
    }

    /**
     * Get Customer Address Data of One Customer.
     *
     * @param customerId customerId
     * @return customer address data
     * @throws DataAccessException on database error
     */
    public List<CustomerAddress> getCustomerAddressesByCustomerId(UUID customerId) throws DataAccessException {
        List<CustomerAddress> customerAddresses = null;
        try {
            ExportDataMapper mapper = getSession().getMapper(ExportDataMapper.class);
            customerAddresses = mapper.selectCustomerAddressesByCustomerId(new Object[]{customerId});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return customerAddresses;
    }

    /**
     * Get Customer Contact Data of One Customer.
     *
     * @param customerId customerId
     * @return CustomerContact
     * @throws DataAccessException on database error
     */
    public List<CustomerContact> getCustomerContactsByCustomerId(UUID customerId) throws DataAccessException {
        List<CustomerContact> customerContacts = null;
        try {
            ExportDataMapper mapper = getSession().getMapper(ExportDataMapper.class);
            customerContacts = mapper.selectCustomerContactsByCustomerId(new Object[]{customerId});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return customerContacts;
    }

    /**
     * Select city by city code.
     *
     * @param cityCode city code
     * @return City
     * @throws DataAccessException on database error
     */
    public City selectCityByCode(String cityCode) throws DataAccessException {
        City city = null;
        ExportDataMapper mapper = getSession().getMapper(ExportDataMapper.class);
        try {
            city = mapper.selectCityByCode(cityCode);
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return city;
    }

    /**
     * Get Mapping Value by Category Id.
     *
     * @param categoryId  categoryId
     * @param sourceValue sourceValue
     * @return mapping value
     * @throws DataAccessException on database error
     */
    public ParameterMapping getMappingByCategoryIdAndSourceValue(String categoryId, String sourceValue)
            throws DataAccessException {
        ExportDataMapper mapper = getSession().getMapper(ExportDataMapper.class);
        String mappingValue = "";
        ParameterMapping parameterMapping;
        try {
            parameterMapping = mapper.getMappingBySourceValue(new Object[]{categoryId, sourceValue});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return parameterMapping;
    }

    /**
     * load Settlement Accounts by Customer Id and Currency.
     *
     * @param CustId       customerId
     * @param currencyCode currencyCode
     * @return list of settlement account
     * @throws DataAccessException on database error
     */
    public List<SettlementAccount> loadSettAccByCustIdAndCurrency(UUID CustId, List<String> currencyCode) throws DataAccessException {
        List<SettlementAccount> settlementAccounts = null;
        try {
            ExportDataMapper mapper = getSession().getMapper(ExportDataMapper.class);
            // The currency list is passed whole as the second positional argument, after the
            // customer id.
            settlementAccounts = mapper.selectSettAccountByCustomerId(new Object[]{CustId, currencyCode});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return settlementAccounts;
    }

    /**
     * Load All Investment Account By Registration Date.
     *
     * @param begin begin Date
     * @param end   end Date
     * @return list of investment account
     * @throws DataAccessException on database error
     */
    public List<InvestmentAccount> listInvAccountByDate(java.util.Date begin, java.util.Date end) throws DataAccessException {
        List<InvestmentAccount> invAccountList = null;
        try {
            ExportDataMapper mapper = getSession().getMapper(ExportDataMapper.class);
            // This uses the same dd/MM/yyyy text form as listCustomerByDate, so only the calendar
            // day of begin and end is passed.
            SimpleDateFormat ariaDateFormat = new SimpleDateFormat("dd/MM/yyyy");
            invAccountList = mapper.selectInvAccountByDate(new Object[]{ariaDateFormat.format(begin),
                    ariaDateFormat.format(end)});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return invAccountList;
    }

    /**
     * Load All Settlement Account by Registration Date.
     *
     * @param begin        begin Date
     * @param end          end Date
     * @param currencyCode currencyCode
     * @return List of Settlement Accounts
     * @throws DataAccessException on database error
     */
    public List<SettlementAccount> loadSettAccByDateAndCurrency(java.util.Date begin, java.util.Date end, List<String> currencyCode) throws DataAccessException {
        List<SettlementAccount> settlementAccounts = null;
        try {
            ExportDataMapper mapper = getSession().getMapper(ExportDataMapper.class);
            // The dates go as dd/MM/yyyy text; the currency list is passed whole as the third
            // positional argument.
            SimpleDateFormat ariaDateFormat = new SimpleDateFormat("dd/MM/yyyy");
            settlementAccounts = mapper.selectSettAccountByDate(new Object[]{ariaDateFormat.format(begin),
                    ariaDateFormat.format(end), currencyCode});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return settlementAccounts;
    }


    /**
     * Load All Transaction by Date.
     *
     * @param begin    begin Date
     * @param end      end Date
     * @param trxTypes transaction types
     * @return list of transaction data
     * @throws DataAccessException on database error
     */
    public List<Transaction> listTransactionByDate(Date begin, Date end, List<Short> trxTypes) throws DataAccessException {
        List<Transaction> transacionList = null;
        try {
            ExportDataMapper mapper = getSession().getMapper(ExportDataMapper.class);
            // The dates go as dd/MM/yyyy text; the time of day is dropped before the query.
            SimpleDateFormat ariaDateFormat = new SimpleDateFormat("dd/MM/yyyy");
            // Only the date range and trxTypes vary here. The status and process status are always
            // the ORDERED and PRE_ALLOCATION codes.
            transacionList = mapper.listTransactionByDate(new Object[]{ariaDateFormat.format(begin),
                    ariaDateFormat.format(end), TransactionStatus.ORDERED.getCode(),
                    ProcessStatus.PRE_ALLOCATION.getCode(), trxTypes});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return transacionList;
    }

    /**
     * Get Settlement Data by Transaction Id
     *
     * @param trxId Transaction Id
     * @return Settlement Data
     * @throws DataAccessException on database error
     */
    public Settlement getSettlementByTrxId(UUID trxId) throws DataAccessException {
        Settlement settlement = null;
        try {
            ExportDataMapper mapper = getSession().getMapper(ExportDataMapper.class);
            settlement = mapper.selectSettlementByTrxId(new Object[]{trxId});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return settlement;
    }

    /**
     * select SettAccount detail by SettAccountId
     *
     * @param settAccountId settAccountId
     * @return settlementAccount
     * @throws DataAccessException on database error
     */
    public SettlementAccount selectSettAccountById(UUID settAccountId) throws DataAccessException {
        SettlementAccount settlementAccount = null;
        try {
            ExportDataMapper mapper = getSession().getMapper(ExportDataMapper.class);
            settlementAccount = mapper.selectSettAccountById(new Object[]{settAccountId});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return settlementAccount;
    }

    /**
     * Get transaction by switching id
     *
     * @param switchingId switchingId
     * @return transaction data
     * @throws DataAccessException on database error
     */
    public Transaction getTrxBySwitchingId(UUID switchingId) throws DataAccessException {
        Transaction transacion = null;
        try {
            ExportDataMapper mapper = getSession().getMapper(ExportDataMapper.class);
            // Status, process status and type are fixed to the ORDERED, PRE_ALLOCATION and
            // SWITCHING_IN codes. Only a SWITCHING_IN transaction in those states is looked up for
            // the given switching id.
            transacion = mapper.selectTrxBySwitchingId(new Object[]{switchingId, TransactionStatus.ORDERED.getCode(),
                    ProcessStatus.PRE_ALLOCATION.getCode(), TrxType.SWITCHING_IN.getCode()});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return transacion;
    }

    /**
     * add the investment account mapping
     *
     * @param invAccount   investmentAccount
     * @param clientCode   clientCode
     * @param byScheduler  byScheduler
     * @throws DataAccessException on database error
     */
    public void addInvAccountMapping(InvestmentAccount invAccount, String clientCode, boolean byScheduler) throws DataAccessException {
        // invAccount must be non-null. This call sits before the try, so a null fails before any
        // session is opened and is not wrapped in DataAccessException.
        log.debug("ExportDataDAO.addInvAccountMapping(" + invAccount.getInvAccountId() + ", " + clientCode + "); [BEGIN]");
        try {
            InvestmentAccountMappingMapper mapper = getSession().getMapper(InvestmentAccountMappingMapper.class);
            InvestmentAccountMapping investmentAccountMapping = new InvestmentAccountMapping();

            // Each call gets a fresh random mapping id, so a repeated call never collides on this
            // id. Any duplicate rejection comes from other constraints and is handled by the
            // SQLException catch below.
            investmentAccountMapping.setMappingId(UUID.randomUUID());
            investmentAccountMapping.setClientCode(clientCode);
            investmentAccountMapping.setInvAccountId(invAccount.getInvAccountId());
            // Two separate new Date() calls are used, so the created and last-updated stamps can
            // differ by a few milliseconds.
            investmentAccountMapping.setCreatedDate(new Date());
            investmentAccountMapping.setLastUpdatedDate(new Date());
            // Scheduler runs stamp both audit fields with the fixed name "SCHEDULER" instead of
            // reading a logged-in user.
            if (byScheduler) {
                log.debug("SETTING CREATED BY AND LAST UPDATED BY AS 'SCHEDULER'");
                investmentAccountMapping.setCreatedBy("SCHEDULER");
                investmentAccountMapping.setLastUpdatedBy("SCHEDULER");
            } else {
                // Outside the scheduler, the audit user comes from the authenticated principal. If
                // its username is null, createdBy and lastUpdatedBy are left unset on the mapping.
                String username = SecurityContextHelper.getAuthenticatedPrincipal().getUsername();
                if (username != null) {
                    investmentAccountMapping.setCreatedBy(username);
                    investmentAccountMapping.setLastUpdatedBy(username);
                }
            }
            mapper.insertInvAccountMapping(investmentAccountMapping);
        } catch (SQLException sqlEx) {
            // A constraint violation is logged and swallowed, so an insert that breaks a key or
            // unique rule returns normally and the caller's flow goes on. Every other SQLException
            // is wrapped and rethrown. Java requires this catch to come before the generic
            // Exception catch below, which would otherwise take it.
            if (sqlEx instanceof SQLIntegrityConstraintViolationException) {
                log.error("Failed to insert new investment account mapping caused by SQL Constraint : {}", sqlEx.getMessage());
                log.warn("Skip insert constraint without break the flows");
            } else {
                log.error("Failed to insert new investment account mapping cause by SQLException : {}", sqlEx.getMessage(), sqlEx);
                throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), sqlEx);
            }
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        // This end log also runs after a swallowed constraint violation, so it does not by itself
        // mean a row was inserted.
        log.debug("ExportDataDAO.addInvAccountMapping(" + invAccount.getInvAccountId() + ", " + clientCode + "); [END]");
    }

    /**
     * Load Customer by Type.
     *
     * @param customerType         customerType
     * @param invManagerId         invManagerId
     * @param begin                begin
     * @param end                  end
     * @param isCheckCustWithNoBal isCheckCustWithNoBal
     * @return customerData
     * @throws DataAccessException on database error
     */
    public List<Map<String, Object>> loadCustomerList(short customerType, UUID invManagerId, java.util.Date begin, java.util.Date end, boolean isCheckCustWithNoBal) throws DataAccessException {
        List<Map<String, Object>> result = null;
        try {
            ExportDataMapper mapper = getSession().getMapper(ExportDataMapper.class);
            // The dates go as dd/MM/yyyy text. Argument order is customerType, begin, end,
            // isCheckCustWithNoBal, invManagerId, and the mapper binds by that position.
            SimpleDateFormat ariaDateFormat = new SimpleDateFormat("dd/MM/yyyy");
            result = mapper.loadCustomerList(new Object[]{customerType, ariaDateFormat.format(begin),
                    ariaDateFormat.format(end), isCheckCustWithNoBal, invManagerId});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        log.debug("loadCustomerListPersonal End");
        return result;

    }

    /**
     * Get Customer List Waperd.
     *
     * @param begin begin
     * @param end   end
     * @return Waperd
     * @throws DataAccessException on database error
     */
    public List<Map<String, Object>> loadWaperdList(java.util.Date begin, java.util.Date end) throws DataAccessException {
        List<Map<String, Object>> result = null;
        try {
            ExportDataMapper mapper = getSession().getMapper(ExportDataMapper.class);
            // The dates go as dd/MM/yyyy text.
            SimpleDateFormat ariaDateFormat = new SimpleDateFormat("dd/MM/yyyy");
            // The current date from DateUtil goes as the third argument, beside the formatted
            // range, as DateUtil returns it rather than through the dd/MM/yyyy formatter.
            result = mapper.loadWaperdList(new Object[]{ariaDateFormat.format(begin),
                    ariaDateFormat.format(end), DateUtil.getTodayDate()});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return result;
    }

    /**
     * Get AUM List.
     *
     * @param begin             begin
     * @param end               end
     * @param investmentManager investmentManager
     * @return aumList
     * @throws DataAccessException on database error
     */
    public List<Map<String, Object>> loadAumList(java.util.Date begin, java.util.Date end, UUID investmentManager) throws DataAccessException {
        List<Map<String, Object>> result = null;
        try {
            ExportDataMapper mapper = getSession().getMapper(ExportDataMapper.class);
            // The dates go as dd/MM/yyyy text; investmentManager is the third positional argument.
            SimpleDateFormat ariaDateFormat = new SimpleDateFormat("dd/MM/yyyy");
            result = mapper.loadAumList(new Object[]{ariaDateFormat.format(begin),
                    ariaDateFormat.format(end), investmentManager});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return result;
    }

    /**
     * Load Client of Product based on customer existence as filter.
     *
     * @param begin        begin
     * @param end          end
     * @param productId    productId
     * @param customerType customerType
     * @return number of clients
     * @throws DataAccessException on database error
     */
    public Integer loadClientofProduct(java.util.Date begin, java.util.Date end, UUID productId, short customerType) throws DataAccessException {
        Integer result = null;
        try {
            ExportDataMapper mapper = getSession().getMapper(ExportDataMapper.class);
            // The dates go as dd/MM/yyyy text; productId and customerType follow as the third and
            // fourth positional arguments.
            SimpleDateFormat ariaDateFormat = new SimpleDateFormat("dd/MM/yyyy");
            result = mapper.loadClientofProduct(new Object[]{ariaDateFormat.format(begin),
                    ariaDateFormat.format(end), productId, customerType});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return result;
    }

    /**
     * Get Sequence For Client Code in Unit Trust.
     *
     * @return sequence
     * @throws DraritorException on database error
     */
    public long getSequenceClientCode() throws DraritorException {
        long seq = 0;
        try {
            ExportDataMapper mapper = getSession().getMapper(ExportDataMapper.class);
            seq = mapper.selectClientCodeSequence();
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return seq;
    }

    /**
     * List InvestmentAccount By CustomerId.
     *
     * @param customerId customerId
     * @return list of investmen account
     * @throws DataAccessException on database error
     */
    public List listInvAccountByCustomerId(UUID customerId) throws DataAccessException {
        List invAccountList = null;
        try{
            ExportDataMapper mapper = getSession().getMapper(ExportDataMapper.class);
            invAccountList = mapper.selectInvAccountByCustomerId(new Object[]{customerId});
        }catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }finally {
            closeSession();
        }
        return invAccountList;
    }

    /**
     * Select List Product By status is Reinvested.
     *
     * @return product list
     * @throws DataAccessException on database error
     */
    public List<Product> selectProductReinvested() throws DataAccessException{
        // The empty list is only a starting value that the mapper result replaces. On error the
        // method throws, so the empty list is never returned as a fallback.
        List<Product> products= new ArrayList<>();
        try{
            ExportDataMapper mapper = getSession().getMapper(ExportDataMapper.class);
            products = mapper.selectProductReinvested();
        }catch (Exception ex){
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }finally {
            closeSession();
        }
        return products;
    }

    /**
     * generateDividendReinvested.
     *
     * @param dividendType dividendType
     * @param productId productId
     * @param beginDate beginDate
     * @param endDate endDate
     * @return report
     * @throws DataAccessException on database error
     */
    public List<ReinvestedGenerate> generateDividendReinvested(Short dividendType, UUID productId,
                                                               String beginDate, String endDate) throws DataAccessException{
        // As above, the starting list is replaced by the mapper result and is never returned on
        // error.
        List<ReinvestedGenerate> list = new ArrayList<>();
        try{
            ExportDataMapper mapper = getSession().getMapper(ExportDataMapper.class);
            // The mapper binds by position: dividendType, productId, beginDate, endDate. The dates
            // are passed as given, with no formatting here.
            list = mapper.generateDividendReinvested(new Object[]{dividendType, productId, beginDate, endDate});
        }catch (Exception ex){
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }finally {
            closeSession();
        }
        closeSession();
        return list;
    }

    /**
     * Generate Optional Dividen Reinvestment.
     *
     * @param dividendType dividendType
     * @param productId productId
     * @param beginDate beginDate
     * @param endDate endDate
     * @return report
     * @throws DataAccessException on database error
     */
    public List<OptionalReinvestDividend> generateOptionalDividendReinvest(Short dividendType, UUID productId,
                                                                           String beginDate, String endDate) throws DataAccessException{
        List<OptionalReinvestDividend> list = new ArrayList<>();
        try{
            ExportDataMapper mapper = getSession().getMapper(ExportDataMapper.class);
            // The same four positional arguments as generateDividendReinvested go to the
            // optional-reinvest query.
            list = mapper.generateDividendReinvestOptional(new Object[]{dividendType,productId, beginDate, endDate});
        }catch (Exception ex){
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }finally {
            closeSession();
        }
        return list;
    }

    /**
     * Get Pending Allocation Transaction list.
     *
     * @param trx      transaction
     * @param trxTypes transaction type
     * @param trxStatus transaction status
     * @return List of transaction
     * @throws DataAccessException on database error
     */
    public List<Transaction> getPendingAllocationTrx(Transaction trx, List<Short> trxTypes,
                                                     List<String> trxStatus)
            throws DataAccessException {
        List<Transaction> result = null;
        try {
            ExportDataMapper mapper = getSession().getMapper(ExportDataMapper.class);
            // trx must be non-null. Only its customer, product and investment account ids are
            // used, followed by the type and status lists.
            result = mapper.getPendingAllocationTrx(new Object[]{trx.getCustomerId(), trx.getProductId(),
                    trx.getInvAccountId(), trxTypes, trxStatus});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return result;
    }

    /**
     * Get SINVEST Response Data.
     *
     * @return SinvestRegistrationData
     */
    public SinvestRegistrationData selectKycStatusMapping(String traceRef, UUID customerId, String fileName)
            throws DataAccessException {
        // traceRef only tags this log line and is not passed to the query.
        log.debug("{} fetch current status from filename: {} for customerId {}", traceRef, fileName, customerId);
        SinvestRegistrationData regisData = null;
        try {
            ExportDataMapper mapper = getSession().getMapper(ExportDataMapper.class);
            // Argument order is customerId, then fileName, and the mapper binds by that position.
            regisData = mapper.selectKycStatus(new Object[]{customerId, fileName});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return regisData;
    }

    /**
     * Get SINVEST Response Data by CIF.
     *
     * @return SinvestRegistrationData
     */
    public SinvestRegistrationData selectSidFailedReport(Long cif) throws DataAccessException {
        log.debug("fetch current status from SID failed report: " + cif);
        SinvestRegistrationData regisData = null;
        try {
            ExportDataMapper mapper = getSession().getMapper(ExportDataMapper.class);
            // cif is the only positional argument. The result is whatever the mapper finds for it,
            // which may be null when nothing matches.
            regisData = mapper.selectSidFailedReport(new Object[]{cif});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return regisData;
    }
}
