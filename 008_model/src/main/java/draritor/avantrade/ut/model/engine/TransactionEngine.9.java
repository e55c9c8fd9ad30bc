package draritor.avantrade.ut.model.engine;

import com.fasterxml.jackson.databind.ObjectMapper;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.dao.CustomerDAO;
import draritor.avantrade.foundation.model.dao.DataAccessException;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.JournalSubs;
import draritor.avantrade.foundation.model.domain.ResponseHoldUnholdV2;
import draritor.avantrade.foundation.model.domain.SettlementAccount;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.domain.User;
import draritor.avantrade.foundation.model.engine.CustomerEngine;
import draritor.avantrade.foundation.model.engine.IHolidayHandler;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.UserEngine;
import draritor.avantrade.foundation.model.integration.NCBSAPIRequestEngine;
import draritor.avantrade.foundation.model.integration.constant.BdiServiceType;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.constant.ApiType;
import draritor.avantrade.ut.model.constant.HoldUnholdType;
import draritor.avantrade.ut.model.dao.TransactionDAO;
import draritor.avantrade.ut.model.domain.CutOff;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.security.userdetails.DraritorCommonUser;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.zkoss.json.JSONObject;

public class TransactionEngine extends IHolidayHandler implements ITransactionEngine {
    private static final Logger logger = LogManager.getLogger(TransactionEngine.class);

    private TransactionDAO transactionDAO;
    private Map<String, Object> header = null;

    @Override
    public Map<String, Object> getRedemptionFeeRate(UUID productId, UUID customerId, BigDecimal trxUnit, Date trxDate)
            throws DraritorException {
        Map<String, Object> redFeeRate = null;
        try {
            // The DAO bean is looked up from the application context on each call and kept in the
            // shared field.
            transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
            redFeeRate = transactionDAO.getRedemptionFeeRate(productId, customerId, trxUnit, trxDate);
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
        }
        return redFeeRate;
    }

    @Override
    public CutOff getCutOffFromTo(UUID productId, Short cutOffType, Date date) throws DraritorException {
        CutOff result = null;
        try {
            transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
            result = transactionDAO.getCutOffFromTo(productId, cutOffType, date);
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
        }
        return result;
    }

    /**
     * Unlike the other lookups, every exception here, including a DraritorException, is wrapped again
     * with the manager error code.
     */
    @Override
    public long countOngoingRedemptionWithinCutOff(UUID productId, Date cutOffDateFrom, Date cutOffDateTo) throws DraritorException {
        long result = 0;
        try {
            transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
            result = transactionDAO.countOngoingRedemptionWithinCutOff(productId, cutOffDateFrom, cutOffDateTo);
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        return result;
    }

    /**
     * Builds a DecimalFormat pattern: null or a value of 0 or less gives "#0", and 2 gives
     * "#0.00".
     */
    public static String getDecimalFormat(Short decimalNumber) {
        StringBuilder format = new StringBuilder("#0");
        if (decimalNumber != null && decimalNumber > 0) {
            format.append(".");
            for (int i = 0; i < decimalNumber; i++) {
                format.append("0");
            }
        }
        return format.toString();
    }

    @SuppressWarnings({"unchecked", "deprecation"})
    @Override
    public void requestHoldUnholdFund(List<Transaction> transactionList, ApiType apiType) {
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
                .getBean("ReferenceLookupEngine");
        // Each transaction is submitted on its own; a failure is logged and the loop moves on to
        // the next.
        for (Transaction trans : transactionList) {
            try {
                submitHoldUnholdFund(apiType, trans, referenceLookupEngine);
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
            }
        }
    }

    private void submitHoldUnholdFund(ApiType apiType, Transaction trans, ReferenceLookupEngine referenceLookupEngine)
            throws DraritorException {
        if (referenceLookupEngine == null) {
            referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
                    .getBean("ReferenceLookupEngine");
        }
        // A missing settlement account throws when its number is read below, and that transaction
        // is skipped.
        SettlementAccount Acc = referenceLookupEngine.getSettlementAccountLookupByTrxId(trans.getTrxId());
        // A missing account type is filled from the settlement lookup, which changes the caller's
        // transaction object.
        if (trans.getAccType() == null) {
            trans.setAccType(getStlAccType(trans.getTrxId()));
        }
        header = new HashMap<>();

        Product product = getProductById(trans.getProductId());
        SysParam length = referenceLookupEngine.getSysParamById(SysParamId.AMOUNT_DECIMAL_LENGTH);
        // A non-numeric AMOUNT_DECIMAL_LENGTH makes Short.valueOf throw, and the transaction is
        // skipped.
        DecimalFormat fm = new DecimalFormat(getDecimalFormat(Short.valueOf(length.getParamValue())));
        String amount = fm.format(trans.getSettlementAmount());

        setRequestApi_V2(trans.getPriceDate(), null, trans.getAccType(), amount, trans.getOrderNo(),
                trans.getCustomerId(), Acc.getStlAccountNo(), product.getProductName(), null, trans.getTrxId(), apiType,
                false);
    }

    @Override
    public int retryHoldUnholdFund(List<JournalSubs> journalSubs, String traceRef) {
        if (logger.isDebugEnabled()) {
            logger.debug("[{}][BEGIN] TransactionEngine.retryHoldUnholdFund()", traceRef);
            logger.debug("[{}][ARGS] journalSubs: {}", traceRef, journalSubs);
            if (journalSubs != null) {
                logger.debug("[{}][VAR] journalSubs.size(): {}", traceRef, journalSubs.size());
            }
        }

        ApiType apiType;
        CustomerEngine custEngine = (CustomerEngine) ContextHelper.getApplicationContext().getBean("customerEngine");
        int result = 0;
        // The try wraps the whole loop, so one failing journal entry stops the remaining retries,
        // and the result counts only the entries before it.
        try {
            for (JournalSubs subs : journalSubs) {
                if (logger.isDebugEnabled()) {
                    logger.debug("[{}][VAR] retrying hold/unhold journalSubs orderNo: {}",
                            traceRef, subs.getOrderNo());
                }
                // The per-request header map is reset for every retried entry.
                header = null;
                header = new HashMap<>();
                // A status of "hold" or a trans status of "Unhold" retries as HOLD; anything else
                // retries as UNHOLD. A null status throws.
                if (subs.getStatus().equalsIgnoreCase("hold")) {
                    apiType = ApiType.HOLD;
                } else if (subs.getTransStatus().equalsIgnoreCase("Unhold")) {
                    apiType = ApiType.HOLD;
                } else {
                    apiType = ApiType.UNHOLD;
                }
                Customer customer = custEngine.getCustomerByCif(subs.getCif());
                if (logger.isDebugEnabled()) {
                    logger.debug("[{}][VAR] customer: {}", traceRef, customer);
                    logger.debug("[{}][CALL] setRequestApi_V2()", traceRef);
                }
                // The customer is resolved by CIF; an unknown CIF throws when its id is read and
                // ends the remaining retries.
                result += setRequestApi_V2(null, subs.getExpiryDate(), subs.getAccType(), subs.getAmount(),
                        subs.getOrderNo(), customer.getCustomerId(), subs.getAccountNumber(), subs.getProductName(),
                        subs.getJournalId(), subs.getTransactionId(), apiType, true, traceRef);
            }
        } catch (Exception e) {
            logger.error("[{}][ERROR] {}", traceRef, e.getMessage(), e);
        }
        if (logger.isDebugEnabled()) {
            logger.debug("[{}][RETURN] result: {}", traceRef, result);
            logger.debug("[{}][END] TransactionEngine.retryHoldUnholdFund()", traceRef);
        }
        return result;
    }

    private int setRequestApi_V2(Date input, String expiryDt, String accType, String amount, String orderNo,
                                 UUID customerId, String accountNo, String productName, UUID journalId, UUID trxId, ApiType apiType, boolean isRetry)
            throws DataAccessException {
        // Every first submission gets a new trace reference to tie its log lines together.
        String traceRef = UUID.randomUUID().toString();
        return setRequestApi_V2(input, expiryDt, accType, amount, orderNo,
                customerId, accountNo, productName, journalId, trxId, apiType, isRetry, traceRef);
    }

    @SuppressWarnings("unlikely-arg-type")
    private int setRequestApi_V2(Date input, String expiryDt, String accType, String amount, String orderNo,
                                 UUID customerId, String accountNo, String productName, UUID journalId, UUID trxId, ApiType apiType,
                                 boolean isRetry, String traceRef) throws DataAccessException {
        if (logger.isDebugEnabled()) {
            logger.debug("[{}][BEGIN] TransactionEngine.setRequestApi_V2()", traceRef);
            logger.debug("[{}][ARGS] input: {}", traceRef, input);
            logger.debug("[{}][ARGS] expiryDt: {}", traceRef, expiryDt);
            logger.debug("[{}][ARGS] accType: {}", traceRef, accType);
            logger.debug("[{}][ARGS] amount: {}", traceRef, amount);
            logger.debug("[{}][ARGS] orderNo: {}", traceRef, orderNo);
            logger.debug("[{}][ARGS] customerId: {}", traceRef, customerId);
            logger.debug("[{}][ARGS] productName: {}", traceRef, productName);
            logger.debug("[{}][ARGS] journalId: {}", traceRef, journalId);
            logger.debug("[{}][ARGS] trxId: {}", traceRef, trxId);
            logger.debug("[{}][ARGS] apiType: {}", traceRef, apiType);
            logger.debug("[{}][ARGS] isRetry: {}", traceRef, isRetry);
        }
        String expiryDate = null;
        String expiryDateApi = null;
        String holdReff = null;
        ResponseHoldUnholdV2 response = null;
        try {
            ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
                    .getBean("ReferenceLookupEngine");

            DateTimeFormatter formatterApiReq = DateTimeFormatter.ofPattern("dd-MM-yyyy");
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("ddMMyyyy");

            long ncbsBusinessDateDiffInDays;

            if (apiType.equals(ApiType.HOLD)) {
                LocalDate currDate;
                if (input != null) {
                    // The calendar day is taken in GMT+7, so an instant late in the UTC day can
                    // fall on the next local date.
                    currDate = input.toInstant().atZone(ZoneId.of("GMT+7")).toLocalDate();
                } else {
                    Date now = new Date();
                    currDate = now.toInstant().atZone(ZoneId.of("GMT+7")).toLocalDate();
                }

                // A missing or non-numeric parameter leaves the shift at 0, so the hold still
                // expires on the next day.
                ncbsBusinessDateDiffInDays = 0L;
                try {
                    ncbsBusinessDateDiffInDays = Long.parseLong(
                            referenceLookupEngine.getSysParamById(SysParamId.NCBS_BUSINESS_DATE_DIFF).getParamValue());
                } catch (Exception e) {
                    logger.warn("[{}] Failed to get NCBS Business Date Diff : {}", traceRef,
                            e.getMessage());
                }
                if (logger.isDebugEnabled()) {
                    logger.debug("[{}][VAR] ncbsBusinessDateDiffInDays: {}",
                            traceRef, ncbsBusinessDateDiffInDays);
                }
                // hold expires on the next day, shifted by the core banking business date difference
                LocalDate currDatePlusDiff = currDate.plusDays(1).plusDays(ncbsBusinessDateDiffInDays);
                // The API takes dd-MM-yyyy and the journal stores ddMMyyyy. A price date of the
                // 10th with a business date diff of 2 expires on the 13th.
                expiryDateApi = formatterApiReq.format(currDatePlusDiff);
                logger.info("[{}][VAR] expiryDateApi: {}", traceRef, expiryDateApi);
                expiryDate = formatter.format(currDatePlusDiff);
                logger.info("[{}][VAR] expiryDate: {}", traceRef, expiryDate);
            } else if (apiType.equals(ApiType.UNHOLD)) {
                // This value is replaced by the stored unhold expiry date once the request is
                // built.
                expiryDate = expiryDt;
            }
            // The hold description embeds the order number between fixed markers.
            String reason1 = "P2-" + orderNo + "-AVT";
            JSONObject req = new JSONObject();
            req.put("accountId", accountNo);
            // Only '.' is stripped, so the amount goes out as digits with the scale fixed by
            // AMOUNT_DECIMAL_LENGTH: with 2 decimals, 1500.5 is formatted "1500.50" and sent as
            // "150050". DecimalFormat picks its separator from the JVM default locale.
            String amountWithoutDot = amount.replace(".", "");
            req.put("amount", amountWithoutDot);
            req.put("holdDescription", reason1);

            String targetUrl = null;
            String serviceCode = null;
            BdiServiceType type = null;
            if (apiType.equals(ApiType.HOLD)) {
                targetUrl = referenceLookupEngine.getSysParamById(SysParamId.API_TARGET_HOLD_V2).getParamValue();
                serviceCode = referenceLookupEngine.getSysParamById(SysParamId.BDI_SERVICE_CODE_HOLD_NGI)
                        .getParamValue();
                type = BdiServiceType.HOLD_FUND;
                // The earmark reason and branch code are fixed strings sent on every hold request.
                req.put("flgOps", ApiType.HOLD.getFlag());
                String earmarkReason = "6";
                req.put("earmarkReason", earmarkReason);
                String branchCode = "9999";
                req.put("branchCode", branchCode);
            } else if (apiType.equals(ApiType.UNHOLD)) {
                expiryDate = getUnholdExpiryDate(trxId);
                // The stored unhold expiry must be in ddMMyyyy form; a parse failure is caught
                // below and the journal is still written without calling the API.
                LocalDate tempExpiryDate = LocalDate.parse(expiryDate, formatter);
                expiryDateApi = formatterApiReq.format(tempExpiryDate);
                targetUrl = referenceLookupEngine.getSysParamById(SysParamId.API_TARGET_UNHOLD_V2).getParamValue();
                serviceCode = referenceLookupEngine.getSysParamById(SysParamId.BDI_SERVICE_CODE_UNHOLD_NGI)
                        .getParamValue();
                type = BdiServiceType.UNHOLD_FUND;
                req.put("flgOps", ApiType.UNHOLD.getFlag());
                holdReff = getHoldReference(trxId);
                // holdReference is left out of the request when none is stored for the
                // transaction.
                if (holdReff != null) {
                    req.put("holdReference", holdReff);
                }


            }
            // For an apiType other than HOLD or UNHOLD, expiryDt, target URL and service code stay
            // null.
            req.put("expiryDt", expiryDateApi);
            if (logger.isDebugEnabled()) {
                logger.debug("[{}][VAR] req: {}", traceRef, req);
                logger.debug("[{}][CALL] getApiResponse_V2()", traceRef);
            }
            response = getApiResponse_V2(type, serviceCode, targetUrl, req, traceRef);
            if (logger.isDebugEnabled()) {
                logger.debug("[{}][VAR] response: {}", traceRef, response);
            }
        } catch (Exception e) {
            logger.error("[{}][ERROR] {}", traceRef, e.getMessage(), e);
        } finally {
            if (logger.isDebugEnabled()) {
                logger.debug("[{}][CALL] setJournalSubs_V2()", traceRef);
            }
            setJournalSubs_V2(response, orderNo, customerId, trxId, accountNo, productName, journalId, accType, amount,
                    expiryDate, apiType, isRetry, holdReff, traceRef);
        }
        // The result is always 1, so callers count attempted submissions, not successful ones.
        int result = 1;
        if (logger.isDebugEnabled()) {
            logger.debug("[{}][RETURN] result: {}", traceRef, result);
            logger.debug("[{}][END] TransactionEngine.setRequestApi_V2()", traceRef);
        }
        return result;
    }

    private Customer getCustomer(UUID customerId, UUID trxId) throws DataAccessException {
        CustomerDAO customerDAO = (CustomerDAO) ContextHelper.getApplicationContext().getBean("CustomerDAO");
        // With no customer id, the customer is found through the transaction's own record.
        if (customerId == null) {
            transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
            customerId = transactionDAO.listTransactionbyId(trxId).getCustomerId();
        }
        return customerDAO.getCustomer(customerId);
    }

    private ResponseHoldUnholdV2 getApiResponse_V2(BdiServiceType type, String serviceCode, String targetUrl,
                                                   JSONObject request, String traceRef) throws DraritorException, IOException {

        NCBSAPIRequestEngine requestEngine = (NCBSAPIRequestEngine) ContextHelper.getApplicationContext()
                .getBean("NCBSAPIRequestEngine");
        ResponseEntity<JSONObject> responseEntity = null;
        responseEntity = requestEngine.sendRequest(type, serviceCode, targetUrl, HttpMethod.POST, request,
                traceRef);
        // The JSON body is mapped field by field onto the response type.
        return new ObjectMapper().convertValue(responseEntity.getBody(), ResponseHoldUnholdV2.class);
    }

    private void setJournalSubs_V2(ResponseHoldUnholdV2 response, String orderNo, UUID customerId, UUID trxId,
                                   String accountNo, String productName, UUID journalId, String accType, String amount, String expiryDate,
                                   ApiType apiType, boolean isRetry, String holdReference, String traceRef) throws DataAccessException {
        JournalSubs record = new JournalSubs();

        Customer customer = getCustomer(customerId, trxId);
        if (customer != null) {
            record.setCif(customer.getCif());
            record.setCustomerName(customer.getCustomerName());
        }
        record.setOrderNo(orderNo);
        record.setAccountNumber(accountNo);
        record.setProductName(productName);
        // A first submission gets a new journal id; a retry keeps the given id so the update
        // targets the existing row.
        if (journalId == null) {
            record.setJournalId(UUID.randomUUID());
        } else {
            record.setJournalId(journalId);
        }
        // Only the first three characters of the response code are compared against the HTTP
        // status text, and a code shorter than three characters makes substring throw out of the
        // finally block that calls this method.
        String responseCode = response != null && response.getResponseCode() != null ? response.getResponseCode().substring(0, 3) : null;
        // A successful response sets success status -1, a gateway timeout sets 1, and every other
        // outcome, including a null response from a failed request, sets 0.
        if (HttpStatus.OK.toString().equalsIgnoreCase(responseCode)) {
            record.setSuccessStatus(-1);
            if (apiType.equals(ApiType.HOLD)) {
                record.setStatus("Hold");
                record.setTransStatus("Ready For Settlement");
                record.setType(HoldUnholdType.HOLD_REQUEST.getCode());
            } else {
                record.setStatus("Unhold");
                record.setTransStatus("-");
                record.setType(HoldUnholdType.UNHOLD_REQUEST.getCode());
            }
            // On success the response data must be present; only the earmark part is checked for
            // null.
            if (response.getData().getEarmarkResponse() != null) {
                holdReference = response.getData().getEarmarkResponse().getHoldReference();
            }
        } else {
            record.setSuccessStatus(0);
            if (HttpStatus.GATEWAY_TIMEOUT.toString().equalsIgnoreCase(responseCode)) {
                record.setSuccessStatus(1);
            }

            if (apiType.equals(ApiType.HOLD)) {
                record.setStatus("Hold");
                record.setTransStatus("Submitted");
            } else {
                record.setStatus("Unhold");
                record.setTransStatus("Submitted");
            }
        }

        String userName = retrieveCurrentUsername();

        record.setAccType(accType);
        record.setAmount(amount);
        record.setExpiryDate(expiryDate);
        logger.info("[{}] set created by: {}", traceRef, userName);
        record.setCreatedBy(userName);
        setCreatedDate(record);

        logger.info("[{}] set last updated by: {}", traceRef, userName);
        record.setLastUpdatedBy(userName);
        setLastUpdatedDate(record);

        setLastApprovedDate(record);
        logger.info("[{}] set last approved by: {}", traceRef, userName);
        record.setLastApprovedBy(userName);
        record.setTransactionId(trxId);
        // For HOLD the reference comes from the response; for UNHOLD the stored reference is kept
        // unless the response carries an earmark reference.
        record.setHoldReference(holdReference);
        if (logger.isDebugEnabled()) {
            logger.debug("[{}][VAR] record: {}", traceRef, record);
        }
        // Retries update the existing journal row, and first submissions insert a new one.
        if (isRetry) {
            if (logger.isDebugEnabled()) {
                logger.debug("[{}][CALL] updateTransactionJournalSubs()", traceRef);
            }
            updateTransactionJournalSubs(record, traceRef);
        } else {
            if (logger.isDebugEnabled()) {
                logger.debug("[{}][CALL] saveTransactionJournalSubs()", traceRef);
            }
            saveTransactionJournalSubs(record, traceRef);
        }
    }

    /**
     * The name comes from the authenticated principal. Without one, the scheduler user's
     * credential name is used, "nousername" is used when there is no scheduler user, and null is
     * used when loading it fails.
     */
    private String retrieveCurrentUsername() {
		String userName = null;

		DraritorCommonUser authenticatedPrincipal = SecurityContextHelper.getAuthenticatedPrincipal();
		if (authenticatedPrincipal != null) {
			userName = authenticatedPrincipal.getUsername();
		} else {
			UserEngine userEngine = (UserEngine) ContextHelper.getApplicationContext().getBean("userEngine");
			String schedulerUsername = null;
			try {
				User schedulerUser = userEngine.loadUserScheduler();
				logger.info("schedulerUser: {}", schedulerUser);
				if (schedulerUser != null) {
					schedulerUsername = schedulerUser.getCredentialName();
				} else {
					schedulerUsername = "nousername";
				}
				logger.info("schedulerUsername: {}", schedulerUsername);
			} catch (DraritorException e) {
				logger.error("Error retrieving scheduler username: {}", e.getMessage(), e);
			}
			userName = schedulerUsername;
		}
		return userName;
	}

	/**
	 * Insert failures are only logged, so the caller cannot tell whether the journal row was
	 * saved.
	 */
	private void saveTransactionJournalSubs(JournalSubs record, String traceRef) {
        try {
            transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
            transactionDAO.insertJournalSubs(record);
        } catch (Exception e) {
            logger.error("[{}][ERROR] {}", traceRef, e.getMessage(), e);
        }
    }

    /**
     * Update failures are only logged, as with inserts.
     */
    private void updateTransactionJournalSubs(JournalSubs record, String traceRef) {
        try {
            transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
            transactionDAO.updateJournalSubs(record);
        } catch (Exception e) {
            logger.error("[{}][ERROR] {}", traceRef, e.getMessage(), e);
        }
    }

    @Override
    public List<JournalSubs> getHoldUnholdJournal(String customerCif, String accountNumber, String orderNo) {
        List<JournalSubs> record = null;
        try {
            transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
            record = transactionDAO.getJournalSubs(customerCif, accountNumber, orderNo);
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        }
        return record;
    }

    private String getUnholdExpiryDate(UUID trxId) throws DataAccessException {
        transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
        return transactionDAO.getUnholdExpiryDate(trxId);
    }

    private String getStlAccType(UUID trxId) throws DraritorException {
        transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
        return transactionDAO.getStlAccType(trxId);
    }

    private String getHoldReference(UUID trxId) throws DataAccessException {
        transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
        return transactionDAO.getHoldReference(trxId);
    }

    @Override
    public Integer getHoldingDays(UUID customerId, UUID productId, Date navDate) throws DataAccessException {
        transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
        return transactionDAO.getHoldingDays(customerId,productId, navDate);
    }

}
