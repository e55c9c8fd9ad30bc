/*
 * Finds, generates and uploads management fee rows for products and periods, and moves their
 * distribution through an approval workflow. Period windows are either the whole calendar month
 * or, for MANAGEMENT_FEE, a window read from the product's active fee structure; these windows
 * feed the DAO queries. Eligibility checks look for rows already submitted before a generate or
 * upload, and an upload merges file rows by trail date before one batch insert. Submitting a
 * distribution first checks the rows against the DAO and for pending locks, then calls the
 * gateway. Depending on the answer the rows are either marked distributed at once or locked as
 * pending reserved codes, which later approval or cancellation removes. Generate, upload and the
 * distribution steps report their outcome as ReturnCode values filled with fee-type labels and
 * product names.
 */
package draritor.avantrade.ut.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.dao.DataAccessException;
import draritor.avantrade.foundation.model.domain.ReservedCode;
import draritor.avantrade.foundation.model.engine.CommonEngine;
import draritor.avantrade.foundation.model.integration.AVMGateway;
import draritor.avantrade.foundation.model.integration.AvantradeGateway;
import draritor.avantrade.foundation.model.integration.MessageHeader;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.constant.ManagementFeeProcess;
import draritor.avantrade.ut.model.constant.ManagementFeeType;
import draritor.avantrade.ut.model.dao.ManagementFeeDAO;
import draritor.avantrade.ut.model.dao.ProductDAO;
import draritor.avantrade.ut.model.domain.FeeStructure;
import draritor.avantrade.ut.model.domain.FeeStructureDateRange;
import draritor.avantrade.ut.model.domain.ManagementFeeAVMGroup;
import draritor.avantrade.ut.model.domain.ManagementFeeDtl;
import draritor.avantrade.ut.model.domain.ManagementFeeFileUpload;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.base.SearchResult;
import draritor.avm.constants.AVMActionType;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;

/**
 * Uses the audit setters inherited from CommonEngine. Holds no instance state: DAOs and gateways
 * are fetched from the application context by bean name on each call.
 */
public class ManagementFeeEngine extends CommonEngine {

    private static final Logger logger = LogManager.getLogger(ManagementFeeEngine.class);

    /**
     * Looks the bean up by name every time, so each call gets whatever the context holds at that
     * moment.
     */
    private ManagementFeeDAO getManagementFeeDAO() {
        return (ManagementFeeDAO) ContextHelper.getApplicationContext().getBean("ManagementFeeDAO");
    }

    private ProductDAO getProductDAO() {
        return (ProductDAO) ContextHelper.getApplicationContext().getBean("ProductDAO");
    }

    /**
     * Builds the period window and asks the DAO for distribution rows of one product and one fee
     * type. For MANAGEMENT_FEE the window comes from the product's fee structure and may cross
     * month or year boundaries. For other types it is the calendar month: periodMonth 4 gives the
     * 1st to the 30th.
     */
    public SearchResult<ManagementFeeDtl> findListDistribution(ManagementFeeType feeType, Product product,
                                                               int periodYear, int periodMonth) throws DraritorException {
        Calendar startPeriod = Calendar.getInstance();
        Calendar endPeriod = Calendar.getInstance();
        if (feeType == ManagementFeeType.MANAGEMENT_FEE) {
            setStartAndEndPeriodFromProductSetup(product.getProductId(), periodYear, periodMonth, startPeriod, endPeriod);
        } else {
            // Calendar months are zero-based, hence periodMonth - 1. On this path the end lands at
            // 00:00:00 on the last day, while the product-setup path ends at 23:59:59.
            startPeriod.set(periodYear, periodMonth - 1, 1, 0, 0, 0);
            startPeriod.set(Calendar.MILLISECOND, 0);
            endPeriod.set(periodYear, periodMonth - 1, 1, 0, 0, 0);
            // getActualMaximum returns the length of the month set on the line before, e.g. 29 for
            // a leap-year February.
            endPeriod.set(Calendar.DATE, endPeriod.getActualMaximum(Calendar.DATE));
            endPeriod.set(Calendar.MILLISECOND, 0);
        }
        // The DAO reads these keys. The single product and fee type are wrapped in lists so the
        // same query shape serves multi-product callers.
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("listProducts", Collections.singletonList(product));
        paramMap.put("listFeeTypes", Collections.singletonList(feeType));
        paramMap.put("startPeriod", startPeriod.getTime());
        paramMap.put("endPeriod", endPeriod.getTime());
        return getManagementFeeDAO().findListDistribution(paramMap);
    }

    /**
     * Mutates the two Calendars passed in rather than returning new ones. Throws DraritorException
     * when there is no active fee structure or no date range for the month. Because
     * findActiveFeeStructure turns load errors into null, a database failure is also reported here
     * as "Fee Structure not found."
     */
    public void setStartAndEndPeriodFromProductSetup(UUID productId, int periodYear, int periodMonth,
                                                     Calendar startPeriod, Calendar endPeriod) throws DraritorException {
        FeeStructure feeStructure = findActiveFeeStructure(productId);
        if (feeStructure != null) {
            // The date range is a comma-separated list, and each piece is parsed by the
            // FeeStructureDateRange constructor. The entry is chosen by comparing its period month
            // with periodMonth - 1, so the stored month is zero-based. If several entries match,
            // findAny may return any one of them.
            FeeStructureDateRange fsDateRange = feeStructure.getDateRange() == null ? null :
                    Arrays.stream(feeStructure.getDateRange().split(","))
                            .map(FeeStructureDateRange::new)
                            .filter(dateRange -> dateRange.getPeriodMonth() == periodMonth - 1)
                            .findAny().orElse(null);

            logger.debug("Found fee structure date range : {}", fsDateRange);
            if (fsDateRange != null) {
                // A range wraps the year when toMonth < fromMonth. Example: from month 12 to month
                // 1, with periodMonth 1, starts in December of periodYear - 1 and ends in January
                // of periodYear.
                startPeriod.set(
                        periodMonth == 1 && fsDateRange.getToMonth() < fsDateRange.getFromMonth() ?
                                periodYear - 1 : periodYear,
                        fsDateRange.getFromMonth() - 1
                        , 1, 0, 0, 0
                );
                startPeriod.set(Calendar.MILLISECOND, 0);
                // If reading or applying the from-day throws, the start falls back to day 1, which
                // is what getActualMinimum returns for DATE.
                try {
                    startPeriod.set(Calendar.DATE, fsDateRange.getFromDay());
                } catch (RuntimeException e) {
                    startPeriod.set(Calendar.DATE, startPeriod.getActualMinimum(Calendar.DATE));
                    logger.debug("Set start period to default max day of month");
                }

                // Ends at 23:59:59. The year moves forward only for periodMonth 12 with a wrapping
                // range. Example: from month 12 to month 1 with periodMonth 12 ends in January of
                // periodYear + 1.
                endPeriod.set(
                        periodMonth == 12 && fsDateRange.getToMonth() < fsDateRange.getFromMonth() ?
                                periodYear + 1 : periodYear,
                        fsDateRange.getToMonth() - 1
                        , 1, 23, 59, 59
                );
                endPeriod.set(Calendar.MILLISECOND, 0);
                try {
                    // The month index is recorded before the day is set, because a lenient
                    // Calendar carries an oversized day into the next month.
                    int tmpEndPeriodMonthIdx = endPeriod.get(Calendar.MONTH);
                    endPeriod.set(Calendar.DATE, fsDateRange.getToDay());

                    //cegah rollover ke bulan berikutnya
                    if (endPeriod.get(Calendar.MONTH) > tmpEndPeriodMonthIdx) {
                        // Example: toDay 31 with an April end first rolls to May 1. The month
                        // index goes from 3 to 4, so the month is set back to April and the day
                        // clamped to 30.
                        endPeriod.set(Calendar.MONTH, tmpEndPeriodMonthIdx);
                        endPeriod.set(Calendar.DATE, endPeriod.getActualMaximum(Calendar.DATE));
                    }
                } catch (RuntimeException e) {
                    // On any RuntimeException the end becomes the last day of the to-month.
                    endPeriod.set(Calendar.DATE, endPeriod.getActualMaximum(Calendar.DATE));
                    logger.debug("Set end period to default max day of month");
                }
                logger.debug("Start period by product : {}", startPeriod.getTime());
                logger.debug("End period by product : {}", endPeriod.getTime());
            } else {
                throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),
                        "Missing Fee Structure Date Range in product setup.");
            }
        } else {
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),
                    "Fee Structure not found.");
        }
    }

    /**
     * Asks for the structure active at the current moment, not at the requested period.
     * DataAccessException is logged and becomes null.
     */
    private FeeStructure findActiveFeeStructure(UUID productId) {
        try {
            return getProductDAO().selectActiveFeeStructure(productId, new Date());
        } catch (DataAccessException e) {
            logger.error("Failed to load active fee structure for product : {}", productId, e);
            return null;
        }
    }

    /**
     * Looks for rows already submitted under the GENERATE_FEE process for any of the given
     * products and fee types in that year and month. A null or empty result means eligible.
     * Otherwise the message lists each "product (label)" pair once: two hits for the same product
     * and type give a single entry.
     */
    public ReturnCode isEligibleGenerateFee(List<ManagementFeeType> listFeeTypes, List<Product> listProducts,
                                            int periodYear, int periodMonth) throws DraritorException {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("processType", ManagementFeeProcess.GENERATE_FEE.getValue());
        paramMap.put("listProducts", listProducts);
        paramMap.put("listFeeTypes", listFeeTypes);
        paramMap.put("periodYear", periodYear);
        paramMap.put("periodMonth", periodMonth);
        List<ManagementFeeDtl> result = getManagementFeeDAO().findAlreadySubmittedFee(paramMap);
        if (result != null && !result.isEmpty()) {
            return ReturnCode.mapReturnCodeMessage(ReturnCode.MANAGEMENT_FEE_ALREADY_GENERATED, new Object[]{
                    result.stream().map(feeDtl -> feeDtl.getProductName()
                            .concat(" (")
                            .concat(CommonFns.getLabel(ManagementFeeType.valueOf(feeDtl.getFeeType()).getLabel()))
                            .concat(")")
                    ).distinct().collect(Collectors.joining(", "))
            });
        }
        return ReturnCode.MANAGEMENT_FEE_ELIGIBLE_TO_SUBMIT;
    }

    /**
     * Same check for uploads, but keyed by the exact fee dates in the file rather than by year and
     * month. Any duplicate dates are listed once each in dd-MM-yyyy form, after the fee label and
     * product name.
     */
    public ReturnCode isEligibleUploadFee(ManagementFeeType feeType, Product product,
                                          List<Date> listUploadedFeeDate) throws DraritorException {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("processType", ManagementFeeProcess.UPLOAD_FEE.getValue());
        paramMap.put("listProducts", Collections.singletonList(product));
        paramMap.put("listFeeTypes", Collections.singletonList(feeType));
        paramMap.put("listFeeDates", listUploadedFeeDate);
        List<ManagementFeeDtl> result = getManagementFeeDAO().findAlreadySubmittedFee(paramMap);
        if (result != null && !result.isEmpty()) {
            return ReturnCode.mapReturnCodeMessage(ReturnCode.MANAGEMENT_FEE_ALREADY_UPLOAD, new Object[]{
                    CommonFns.getLabel(feeType.getLabel()),
                    product.getProductName(),
                    result.stream().map(feeDtl -> new SimpleDateFormat("dd-MM-yyyy").format(feeDtl.getFeeDate()))
                            .distinct().collect(Collectors.joining(", "))
            });
        }
        return ReturnCode.MANAGEMENT_FEE_ELIGIBLE_TO_SUBMIT;
    }

    /**
     * Generates fees for the whole calendar month, product by product, and the same two Calendar
     * instances are passed for every product. A DataAccessException for one product is logged and
     * collected, and the loop continues with the rest, so a partial run leaves the successful
     * products generated.
     */
    public ReturnCode generateFee(List<ManagementFeeType> listFeeTypes, List<Product> listProducts,
                                  int periodYear, int periodMonth) throws DraritorException {
        Calendar startPeriod = Calendar.getInstance();
        startPeriod.set(periodYear, periodMonth - 1, 1, 0, 0, 0);
        // getActualMinimum(DATE) is 1, so the start stays on the first of the month.
        startPeriod.set(Calendar.DATE, startPeriod.getActualMinimum(Calendar.DATE));

        Calendar endPeriod = Calendar.getInstance();
        endPeriod.set(periodYear, periodMonth - 1, 1, 0, 0, 0);
        endPeriod.set(Calendar.DATE, endPeriod.getActualMaximum(Calendar.DATE));

        List<String> failedProductNames = new ArrayList<>();
        // Kept in step with failedProductNames, one message per failed product, in the same order.
        List<String> errorMessages = new ArrayList<>();
        for (Product product : listProducts) {
            try {
                getManagementFeeDAO().generateProductFee(listFeeTypes, product, startPeriod, endPeriod);
                logger.info("Success generate fee {} for product : {}", listFeeTypes, product.getProductName());
            } catch (DataAccessException e) {
                logger.error("Failed to generate fee for product {} : {}", product.getProductName(), e.getMessage(), e);
                failedProductNames.add(product.getProductName());
                errorMessages.add(e.getMessage());
            }
        }
        // When anything failed, only the failed products and their messages are named. Products
        // that succeeded in the same run are not mentioned, even though their fees were generated.
        if (!failedProductNames.isEmpty()) {
            return ReturnCode.mapReturnCodeMessage(ReturnCode.MANAGEMENT_FEE_GENERATE_FAILED, new Object[] {
                    listFeeTypes.stream().map(feeType -> CommonFns.getLabel(feeType.getLabel()))
                            .collect(Collectors.joining(", ")),
                    String.join(", ", failedProductNames),
                    String.join(", ", errorMessages)
            });
        }
        return ReturnCode.mapReturnCodeMessage(ReturnCode.MANAGEMENT_FEE_GENERATE_SUCCESS, new Object[]{
                listFeeTypes.stream().map(feeType -> CommonFns.getLabel(feeType.getLabel()))
                        .collect(Collectors.joining(", ")),
                listProducts.stream().map(Product::getProductName).collect(Collectors.joining(", "))
        });
    }

    /**
     * Collapses file rows sharing a trail date into one ManagementFeeDtl, then inserts them all in
     * one DAO call. The first row for a date sets unit, offer NAV, AUM and fee amount. Later rows
     * add their unit and fee amount, and AUM is recomputed as summed unit times the first row's
     * offer NAV, so later rows' NAV and AUM values are not used. Example: units 100 and 50, first
     * NAV 2, fees 5 and 3 give unit 150, AUM 300 and fee 8.
     */
    public ReturnCode uploadFee(ManagementFeeType feeType, Product product,
                                List<ManagementFeeFileUpload> fileUploadedValues) throws DraritorException {
        try {
            List<ManagementFeeDtl> listFeeDtl = new ArrayList<>();

            for (ManagementFeeFileUpload feeUpload : fileUploadedValues) {
                // Scans the list built so far. Date.equals compares to the millisecond, so trail
                // dates that differ only in time stay separate rows.
                ManagementFeeDtl feeDtl = listFeeDtl.stream()
                        .filter(dtl -> dtl.getFeeDate().equals(feeUpload.getTrailDate()))
                        .findAny().orElse(null);
                if (feeDtl == null) {
                    feeDtl = new ManagementFeeDtl();
                    feeDtl.setProductId(product.getProductId());
                    feeDtl.setProductName(product.getProductName());
                    feeDtl.setFeeDate(feeUpload.getTrailDate());
                    feeDtl.setFeeType(feeType.getCode());
                    feeDtl.setMiOutstandingUnit(BigDecimal.valueOf(feeUpload.getUnit()));
                    feeDtl.setMiOfferNAV(BigDecimal.valueOf(feeUpload.getOfferNav()));
                    feeDtl.setMiTotalAum(BigDecimal.valueOf(feeUpload.getAum()));
                    feeDtl.setMiFeeAmount(BigDecimal.valueOf(feeUpload.getFeeAmount()));

                    listFeeDtl.add(feeDtl);
                } else {
                    feeDtl.setMiOutstandingUnit(feeDtl.getMiOutstandingUnit().add(BigDecimal.valueOf(feeUpload.getUnit())));
                    feeDtl.setMiTotalAum(feeDtl.getMiOutstandingUnit().multiply(feeDtl.getMiOfferNAV()));
                    feeDtl.setMiFeeAmount(feeDtl.getMiFeeAmount().add(BigDecimal.valueOf(feeUpload.getFeeAmount())));
                }
            }
            getManagementFeeDAO().uploadListFee(listFeeDtl);
            return ReturnCode.mapReturnCodeMessage(ReturnCode.MANAGEMENT_FEE_UPLOAD_SUCCESS,
                    new Object[]{CommonFns.getLabel(feeType.getLabel()), product.getProductName()});
        } catch (DataAccessException e) {
            logger.error("Failed to upload fee {} for product {} : {}", feeType,
                    product.getProductName(), e.getMessage(), e);
            return ReturnCode.mapReturnCodeMessage(ReturnCode.MANAGEMENT_FEE_UPLOAD_FAILED,
                    new Object[]{CommonFns.getLabel(feeType.getLabel()), product.getProductName(), e.getMessage()});
        }
    }

    /**
     * Rows are identified by trxFeeDtlId throughout: the distribution count, the pending-lock
     * check and later the lock and unlock use the same strings. Error messages use the given fee
     * type and the first row's product name. Each submission gets a fresh random AVM transaction
     * id, which later approve, reject and cancel calls read back from the rows.
     */
    public ReturnCode submitDistributionFee(List<ManagementFeeDtl> listFeeDtl,
                                            ManagementFeeType feeType) throws DraritorException {
        List<String> listIds = listFeeDtl.stream().map(feeDtl -> feeDtl.getTrxFeeDtlId().toString())
                .collect(Collectors.toList());
        // Passes only when the DAO count for these ids equals the number of ids. Example: 3 ids
        // with 2 counted give INVALID_DATA_VERSION.
        ReturnCode distributedRecords = checkAlreadyDistributedRecords(listIds);
        if (!distributedRecords.equals(ReturnCode.VALID_DATA_VERSION)) {
            return wrappedReturnCodeParams(distributedRecords, feeType, listFeeDtl.get(0).getProductName());
        }
        // A single pending record for any of the ids blocks the whole submission.
        ReturnCode pendingRecord = checkDuplicatePendingRecords(listIds);
        if (!pendingRecord.equals(ReturnCode.CODE_AVAILABLE)) {
            return wrappedReturnCodeParams(pendingRecord, feeType, listFeeDtl.get(0).getProductName());
        }
        AvantradeGateway gateWay = (AvantradeGateway) ContextHelper.getApplicationContext()
                .getBean("avantradeGateway");
        ReturnCode result = gateWay.submitData(TransactionType.CREATE_MANAGEMENT_FEE_DISTRIBUTION, listFeeDtl,
                getAVMMessageHeader(AVMActionType.SUBMIT_TRX, UUID.randomUUID(), listFeeDtl, null));
        // On AVM_NO_WORKFLOW the rows are marked distributed right away and no lock is taken. Any
        // other non-error answer leaves them awaiting approval, so they are locked as pending.
        // Error answers are returned unchanged.
        if (result.equals(ReturnCode.AVM_NO_WORKFLOW)) {
            return doApproveDistributionFee(listFeeDtl);
        } else {
            if (!result.isError()) {
                return lockPendingDistributionFee(listFeeDtl);
            }
            return result;
        }
    }

    /**
     * Approves the AVM transaction recorded on the first row, so all rows are expected to share
     * it. Only AVM_TRANSACTION_COMPLETED removes the pending locks and marks the rows distributed.
     * Other non-error answers are returned as they are, with the locks kept. If unlocking yields
     * an error code, the rows are not updated.
     */
    public ReturnCode authorizeDistributionFee(List<ManagementFeeDtl> listFeeDtl) throws DraritorException {
        AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
        ReturnCode result = avmGateway.approveTransaction(TransactionType.CREATE_MANAGEMENT_FEE_DISTRIBUTION,
                AVMActionType.APPROVE_TRX, getAVMMessageHeader(AVMActionType.APPROVE_TRX,
                        listFeeDtl.get(0).getAvmTrxId(), listFeeDtl, null), listFeeDtl);
        if (!result.isError() && result.equals(ReturnCode.AVM_TRANSACTION_COMPLETED)) {
            ReturnCode unlockResult = unlockPendingDistributionFee(listFeeDtl);
            if (unlockResult.isError()) {
                return unlockResult;
            }
            return doApproveDistributionFee(listFeeDtl);
        }
        return result;
    }

    /**
     * Stamps distribution time and audit fields on each row, sets distribution status to 1 and
     * saves them in one batch. A DraritorException is rethrown unchecked, so callers get an
     * exception here, not a ReturnCode. Each row gets its own new Date(), so stamps can differ
     * slightly.
     */
    private ReturnCode doApproveDistributionFee(List<ManagementFeeDtl> listFeeDtl) {
        try {
            for (ManagementFeeDtl feeDtl : listFeeDtl) {
                feeDtl.setDistributionTime(new Date());
                setLastUpdatedBy(feeDtl);
                setLastUpdatedDate(feeDtl);
                setLastApprovedBy(feeDtl);
                setLastApprovedDate(feeDtl);
                feeDtl.setDistributionStatus((short) 1);
            }
            getManagementFeeDAO().updateListDistributionFee(listFeeDtl);
        } catch (DraritorException e) {
            throw new RuntimeException(e);
        }
        return ReturnCode.MANAGEMENT_FEE_DISTRIBUTION_AUTHORIZED_SUCCESS;
    }

    /**
     * The header is built with APPROVE_TRX, so the rejecting user fills the approver fields, and
     * the rejection notes become the remarks. No local rows are updated or unlocked here.
     */
    public ReturnCode rejectDistributionFee(List<ManagementFeeDtl> listFeeDtl,
                                            String rejectionNotes) throws DraritorException {
        AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
        ReturnCode result = avmGateway.rejectTransaction(TransactionType.CREATE_MANAGEMENT_FEE_DISTRIBUTION,
                AVMActionType.REJECT_TRX, getAVMMessageHeader(AVMActionType.APPROVE_TRX,
                        listFeeDtl.get(0).getAvmTrxId(), listFeeDtl, rejectionNotes), listFeeDtl);
        if (!result.isError()) {
            return ReturnCode.MANAGEMENT_FEE_DISTRIBUTION_AUTHORIZED_SUCCESS;
        }
        return result;
    }

    /**
     * Each group is cancelled on its own and the first failure stops the loop. Groups cancelled
     * before that failure stay cancelled, and their rows are updated and unlocked so they can be
     * uploaded and distributed again.
     */
    public ReturnCode cancelDistributionFee(List<ManagementFeeAVMGroup> listAVMGroup) throws DraritorException {
        // The header uses SUBMIT_TRX, so the cancelling user fills the submitter fields. The empty
        // remarks string is non-null and is therefore set on the header.
        for (ManagementFeeAVMGroup avmGroup : listAVMGroup) {
            List<ManagementFeeDtl> listFeeDtl = avmGroup.getListFeeDtl();
            logger.debug("Do distribution cancellation for avm_trx_id : {}", listFeeDtl.get(0).getAvmTrxId());
            // Fetched again for each group.
            AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
            ReturnCode result = avmGateway.cancelTransaction(TransactionType.CREATE_MANAGEMENT_FEE_DISTRIBUTION,
                    AVMActionType.CANCEL_TRX, getAVMMessageHeader(AVMActionType.SUBMIT_TRX,
                            listFeeDtl.get(0).getAvmTrxId(), listFeeDtl, ""), listFeeDtl);
            if (!result.isError()) {
                logger.debug("Success cancel distribution fee {}, update data to allow re-uploaded.",
                        listFeeDtl.get(0).getAvmTrxId());
                getManagementFeeDAO().cancelListDistributionFee(listFeeDtl);
                unlockPendingDistributionFee(listFeeDtl);
            } else {
                return ReturnCode.MANAGEMENT_FEE_DISTRIBUTION_CANCEL_FAILED;
            }
        }
        return ReturnCode.MANAGEMENT_FEE_DISTRIBUTION_CANCEL_SUCCESS;
    }

    /**
     * Inserts one reserved code per row. Any insert count above zero is reported as a lock
     * success, and zero as DATA_FAILED_LOCK. A DataAccessException is wrapped in a
     * DraritorException with the ERROR_MANAGER code.
     */
    private ReturnCode lockPendingDistributionFee(List<ManagementFeeDtl> listFeeDtl) throws DraritorException {
        try {
            List<ReservedCode> listReservedCodes = generateReservedCodesFromFeeDtl(listFeeDtl);
            if (getManagementFeeDAO().addMultiplePendingRecords(listReservedCodes) > 0) {
                return wrappedReturnCodeParams(ReturnCode.DATA_SUCCESSFULLY_LOCK_INSERT,
                        ManagementFeeType.valueOf(listFeeDtl.get(0).getFeeType()), listFeeDtl.get(0).getProductName());
            } else {
                return wrappedReturnCodeParams(ReturnCode.DATA_FAILED_LOCK,
                        ManagementFeeType.valueOf(listFeeDtl.get(0).getFeeType()), listFeeDtl.get(0).getProductName());
            }
        } catch (DataAccessException ex) {
            logger.error("Failed to lock pending distribution fee : {}", ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * Deletes pending records by the same trxFeeDtlId strings that lockPendingDistributionFee
     * stored as data ids. As with locking, any count above zero counts as success.
     */
    private ReturnCode unlockPendingDistributionFee(List<ManagementFeeDtl> listFeeDtl) throws DraritorException {
        try {
            List<String> listReservedCodeIds = listFeeDtl.stream().map(feeDtl -> feeDtl.getTrxFeeDtlId().toString())
                    .collect(Collectors.toList());
            if (getManagementFeeDAO().deleteMultiplePendingRecords(listReservedCodeIds) > 0) {
                return wrappedReturnCodeParams(ReturnCode.DATA_SUCCESSFULLY_UNLOCK,
                        ManagementFeeType.valueOf(listFeeDtl.get(0).getFeeType()), listFeeDtl.get(0).getProductName());
            } else {
                return wrappedReturnCodeParams(ReturnCode.DATA_FAILED_UNLOCK,
                        ManagementFeeType.valueOf(listFeeDtl.get(0).getFeeType()), listFeeDtl.get(0).getProductName());
            }
        } catch (DataAccessException ex) {
            logger.error("Failed to unlock pending distribution fee : {}", ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * Each code gets its own random trxId, and the created-by value is the current principal's
     * username. The unique code has the form "label/productCode/yyyy-MM-dd". A null product code
     * becomes an empty string, giving "label//date".
     */
    private List<ReservedCode> generateReservedCodesFromFeeDtl(List<ManagementFeeDtl> listFeeDtl) {
        List<ReservedCode> listReservedCodes = new ArrayList<>();
        listFeeDtl.forEach(feeDtl -> {
            ReservedCode reservedCode = new ReservedCode();

            reservedCode.setTrxType(TransactionType.CREATE_MANAGEMENT_FEE_DISTRIBUTION.getCode());
            reservedCode.setTrxId(UUID.randomUUID());
            reservedCode.setDataId(feeDtl.getTrxFeeDtlId().toString());
            reservedCode.setUniqueCode(CommonFns.getLabel(ManagementFeeType.valueOf(feeDtl.getFeeType()).getLabel())
                    .concat("/").concat(StringUtils.defaultString(feeDtl.getProductCode())).concat("/")
                    .concat(new SimpleDateFormat("yyyy-MM-dd").format(feeDtl.getFeeDate())));
            reservedCode.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
            reservedCode.setCreatedDate(new Date());

            listReservedCodes.add(reservedCode);
        });
        return listReservedCodes;
    }

    /**
     * SUBMIT_TRX fills the submitter fields, and every other action fills the approver fields from
     * the same principal. Remarks are set only when non-null, so null leaves the header's default
     * while "" sets an empty value. The row list travels as the header's current object.
     */
    private MessageHeader getAVMMessageHeader(AVMActionType avmActionType, UUID avmTrxId,
                                              List<ManagementFeeDtl> listFeeDtl, String remarks) {
        MessageHeader header = new MessageHeader();
        header.setTrxId(avmTrxId);
        if (AVMActionType.SUBMIT_TRX == avmActionType) {
            header.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
            header.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
        } else {
            header.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
            header.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
        }
        if (remarks != null) {
            header.setRemarks(remarks);
        }
        header.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
        header.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
        header.setModuleId(Module.MANAGEMENT_FEE_DISTRIBUTION_FEE.getCode());
        header.setCurrentObject(listFeeDtl);
        return header;
    }

    private ReturnCode checkAlreadyDistributedRecords(List<String> listIds) throws DraritorException {
        // The DAO count is cast to int before being compared with the list size.
        int distributedRecords = (int) getManagementFeeDAO().countListDistributionByIds(listIds);
        return distributedRecords != listIds.size() ? ReturnCode.INVALID_DATA_VERSION : ReturnCode.VALID_DATA_VERSION;
    }

    private ReturnCode checkDuplicatePendingRecords(List<String> listIds) throws DataAccessException {
        long pendingAvm = getManagementFeeDAO().countPendingRecord(listIds,
                TransactionType.CREATE_MANAGEMENT_FEE_DISTRIBUTION);
        return pendingAvm > 0 ? ReturnCode.CODE_ALREADY_USED_IN_PENDING : ReturnCode.CODE_AVAILABLE;
    }

    /**
     * Fills the message with the module's enum name and "label-productName", e.g. the fee label
     * joined to the product name by a hyphen.
     */
    private ReturnCode wrappedReturnCodeParams(ReturnCode returnCode, ManagementFeeType feeType, String productName) {
        return ReturnCode.mapReturnCodeMessage(returnCode, new Object[]{
                Module.MANAGEMENT_FEE_DISTRIBUTION_FEE.name(),
                CommonFns.getLabel(feeType.getLabel()).concat("-").concat(productName)
        });
    }
}
