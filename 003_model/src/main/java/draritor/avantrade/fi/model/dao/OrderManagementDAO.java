/*
 * Records cancellations of IPO orders and moves the orders, their cancellation rows and their open
 * settlements through the cancellation flow, using MyBatis mappers from the session that CommonDAO
 * supplies. A cancellation can be inserted as already approved, which ends the order and cancels
 * its settlements at once. It can also be inserted as pending, which only parks the order in
 * PENDING_CANCELLATION; approval or rejection later acts on the cancellation still PENDING for the
 * order's trxId. Every method closes the session in its finally block. All but
 * countOrderManagementByTrxId wrap failures in DataAccessException with ERROR_DATABASE_ACCESS.
 */
package draritor.avantrade.fi.model.dao;

import draritor.avantrade.fi.model.constant.CancellationStatus;
import draritor.avantrade.fi.model.constant.TrxType;
import draritor.avantrade.fi.model.domain.Cancellation;
import draritor.avantrade.fi.model.domain.CancellationIPO;
import draritor.avantrade.fi.model.domain.IPOOrder;
import draritor.avantrade.foundation.model.constant.ProcessStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SettlementStatus;
import draritor.avantrade.foundation.model.constant.TransactionFlowStatus;
import draritor.avantrade.foundation.model.constant.TransactionStatus;
import draritor.avantrade.foundation.model.dao.CommonDAO;
import draritor.avantrade.foundation.model.dao.DataAccessException;
import draritor.avantrade.foundation.model.domain.Settlement;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OrderManagementDAO extends CommonDAO {

    private static final Logger log = LogManager.getLogger(OrderManagementDAO.class);

    /**
     * Counts rows for the trxId and batch type, passing the REJECTED code as a third statement
     * parameter. A database failure is logged and 0 is returned instead of an exception, so the
     * caller sees the same value as for no rows.
     */
    public long countOrderManagementByTrxId(UUID trxId, short batchType){
        long result = 0;

        try {
            OrderManagementMapper mapper = getSession().getMapper(OrderManagementMapper.class);
            result = mapper.countOrderManagementByTrxId(new Object[] {trxId, batchType, CancellationStatus.REJECTED.getCode()});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
        } finally {
            closeSession();
        }

        return result;
    }

    /**
     * Maker: create new cancellation
     * Insert Cancellation, update IPOOrder and cancel its settlements
     * Return number of row inserted in cancellation data, or 0 when it differs from the number of updated orders
     */
    public int insertApprovedCancellations(CancellationIPO cancellation) throws DataAccessException {
        int resultCancellation = 0;
        int resultTransaction = 0;

        try {
            CancellationMapper cancellationMapper = getSession().getMapper(CancellationMapper.class);
            IPOOrderMapper transactionMapper = getSession().getMapper(IPOOrderMapper.class);
            draritor.avantrade.foundation.model.dao.SettlementMapper settlementMapper = getSession().getMapper(draritor.avantrade.foundation.model.dao.SettlementMapper.class);

            // One timestamp is shared by every cancellation inserted in this call, so cancel,
            // created and approved dates match across the batch.
            Date currentDate = new Date();
            // Insert to database
            for (IPOOrder transaction : cancellation.getTransactions()) {

                // The same CancellationIPO instance is refilled for each order and inserted
                // together with that order's trxId. Its cancelId is the order's batchId, so after
                // the loop the object holds the last order's values.
                cancellation.setCancelId(transaction.getBatchId());
                cancellation.setCancelDate(currentDate);

                // The authenticated user is recorded as both creator and last approver of each
                // cancellation row.
                cancellation.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
                cancellation.setCreatedDate(currentDate);

                cancellation.setLastApprovedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
                cancellation.setLastApprovedDate(currentDate);

                UUID trxId = transaction.getTrxId();
                resultCancellation +=cancellationMapper.insertCancellation(new Object[]{cancellation, trxId});
            }

            // Update trx to database
            if (resultCancellation > 0) {
                // Orders are touched only when at least one cancellation row was inserted. With an
                // empty transaction list both counters stay 0 and the method returns 0.
                for (IPOOrder transaction : cancellation.getTransactions()) {
                    // Each order is closed with END_FLOW process status, CANCELLED flow and
                    // transaction status, and its trxType set to BUY.
                    transaction.setProcessStatus(ProcessStatus.END_FLOW.getCode());
                    transaction.setTrxType(TrxType.BUY.getCode());
                    transaction.setTrxFlowStatus(TransactionFlowStatus.CANCELLED.getCode());
                    transaction.setTrxStatus(TransactionStatus.CANCELLED.getCode());

                    resultTransaction += transactionMapper.updateIpoOrder(transaction);


                    // update Settlement Status
                    Settlement settlement = new Settlement();
                    settlement.setSettlementStatus(SettlementStatus.Cancelled.getCode());
                    // The settlement change carries the order's own approver and approval date,
                    // not the current user.
                    settlement.setLastApprovedBy(transaction.getLastApprovedBy());
                    settlement.setLastApprovedDate(transaction.getLastApprovedDate());

                    // filter status
                    Map<String, Object> paramMap = new HashMap<String, Object>();
                    // Only settlements of this trxId still Submitted, AutoBlocked or Failed are
                    // moved to Cancelled; others keep their status. The settlement row count is
                    // not added to either counter.
                    List<Short> settlementstatus = new ArrayList<>();
                    settlementstatus.add(SettlementStatus.Submitted.getCode());
                    settlementstatus.add(SettlementStatus.AutoBlocked.getCode());
                    settlementstatus.add(SettlementStatus.Failed.getCode());
                    paramMap.put("settlementStatus", settlementstatus);

                    settlementMapper.updateSettlementByTrxIdandParamStlStatus(new Object[]{settlement, transaction.getTrxId(), paramMap});

                }
            }

        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            // Any failure, including one from SecurityContextHelper, is logged and rethrown
            // wrapped, and the finally block still closes the session.
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }

        // The insert count is returned only when it equals the order update count. For example, 3
        // inserts with 3 updates returns 3, while 3 inserts with 2 updates returns 0.
        resultCancellation = (resultCancellation == resultTransaction) ? resultCancellation : 0;

        return resultCancellation;
    }

    /**
     * Maker: create new cancellation
     * Insert Cancellation and update IPOOrder
     * Return number of row inserted in cancellation data, or 0 when it differs from the number of updated orders
     */
    public int insertPendingCancellations(CancellationIPO cancellation) throws DataAccessException {
        int resultCancellation = 0;
        int resultTransaction = 0;

        try {
            CancellationMapper cancellationMapper = getSession().getMapper(CancellationMapper.class);
            IPOOrderMapper transactionMapper = getSession().getMapper(IPOOrderMapper.class);

            // Cancellation rows are filled and inserted as in insertApprovedCancellations,
            // including the current user as last approver.
            Date currentDate = new Date();

            // Insert to database
            for (IPOOrder transaction : cancellation.getTransactions()) {
                cancellation.setCancelId(transaction.getBatchId());
                cancellation.setCancelDate(currentDate);

                cancellation.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
                cancellation.setCreatedDate(currentDate);

                cancellation.setLastApprovedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
                cancellation.setLastApprovedDate(currentDate);

                UUID trxId = transaction.getTrxId();
                resultCancellation += cancellationMapper.insertCancellation(new Object[]{cancellation, trxId});
            }

            // Update trx to database
            if (resultCancellation > 0) {
                for (IPOOrder transaction : cancellation.getTransactions()) {

                    // Only the process status changes here; trx status, flow status and
                    // settlements are left for updateCancellationsApproval to cancel.
                    transaction.setProcessStatus(ProcessStatus.PENDING_CANCELLATION.getCode());

                    resultTransaction += transactionMapper.updateIpoOrder(transaction);
                }
            }

        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }

        // A mismatch between inserted cancellations and updated orders returns 0, as in the
        // approved path.
        resultCancellation = (resultCancellation == resultTransaction) ? resultCancellation : 0;

        return resultCancellation;
    }

    /**
     * Ends the order as cancelled, moves its open settlements to Cancelled, and then marks the
     * order's PENDING cancellation APPROVED. Only the order update count is returned.
     */
    public int updateCancellationsApproval(IPOOrder ipoOrder) throws DataAccessException{
        int resultTransaction = 0;
        int resultCancellation = 0;

        try {
            IPOOrderMapper transactionMapper = getSession().getMapper(IPOOrderMapper.class);
            CancellationMapper cancellationMapper = getSession().getMapper(CancellationMapper.class);
            draritor.avantrade.foundation.model.dao.SettlementMapper settlementMapper = getSession().getMapper(draritor.avantrade.foundation.model.dao.SettlementMapper.class);

            // update trx status to cancelled
            ipoOrder.setTrxStatus(TransactionStatus.CANCELLED.getCode());
            ipoOrder.setProcessStatus(ProcessStatus.END_FLOW.getCode());
            ipoOrder.setTrxFlowStatus(TransactionFlowStatus.CANCELLED.getCode());
            resultTransaction += transactionMapper.updateIpoOrder(ipoOrder);

            // update Settlement Status
            Settlement settlement = new Settlement();
            settlement.setSettlementStatus(SettlementStatus.Cancelled.getCode());
            settlement.setLastApprovedBy(ipoOrder.getLastApprovedBy());
            settlement.setLastApprovedDate(ipoOrder.getLastApprovedDate());

            // filter status
            Map<String, Object> paramMap = new HashMap<String, Object>();
            List<Short> settlementstatus = new ArrayList<>();
            settlementstatus.add(SettlementStatus.Submitted.getCode());
            settlementstatus.add(SettlementStatus.AutoBlocked.getCode());
            settlementstatus.add(SettlementStatus.Failed.getCode());
            paramMap.put("settlementStatus", settlementstatus);

            // This settlement update runs even when the order update affected no row.
            settlementMapper.updateSettlementByTrxIdandParamStlStatus(new Object[]{settlement, ipoOrder.getTrxId(), paramMap});

            // update cancellation status
            if (resultTransaction > 0){
                // The cancellation is chosen by trxId and PENDING status, and only after the order
                // update changed at least one row. The approver is the current user with a fresh
                // date.
                Cancellation cancellation = new Cancellation();
                cancellation.setCancelId(ipoOrder.getBatchId());
                cancellation.setStatus(CancellationStatus.APPROVED.getCode());

                cancellation.setLastApprovedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
                cancellation.setLastApprovedDate(new Date());

                resultCancellation += cancellationMapper.updateCancellationByTrxIdAndStatus(new Object[]{cancellation, ipoOrder.getTrxId(), CancellationStatus.PENDING.getCode()});
            }
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }

        return resultTransaction;
    }

    /**
     * Rejection returns the order to PRE_ORDER_MANAGEMENT with the PENDING flow status an approved
     * booking carries, and marks its PENDING cancellation REJECTED. The order update count is
     * returned.
     */
    public int updateCancellationsRejected(IPOOrder transaction) throws DataAccessException{
        int resultTransaction = 0;
        int resultCancellation = 0;

        try {
            IPOOrderMapper ipoOrderMapper = getSession().getMapper(IPOOrderMapper.class);
            CancellationMapper cancellationMapper = getSession().getMapper(CancellationMapper.class);

            // Rejection does not touch trxStatus or settlements, so settlements that are
            // Submitted, AutoBlocked or Failed keep that status.
            transaction.setTrxFlowStatus(TransactionFlowStatus.PENDING.getCode());
            transaction.setProcessStatus(ProcessStatus.PRE_ORDER_MANAGEMENT.getCode());

            resultTransaction = ipoOrderMapper.updateIpoOrder(transaction);

            if (resultTransaction > 0){
                // If the order update affected no row, the PENDING cancellation stays as it is.
                Cancellation cancellation = new Cancellation();
                cancellation.setCancelId(transaction.getBatchId());
                cancellation.setStatus(CancellationStatus.REJECTED.getCode());

                cancellation.setLastApprovedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
                cancellation.setLastApprovedDate(new Date());

                resultCancellation += cancellationMapper.updateCancellationByTrxIdAndStatus(new Object[]{cancellation, transaction.getTrxId(), CancellationStatus.PENDING.getCode()});
            }
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }

        return resultTransaction;
    }

    /**
     * The date is the single positional parameter of the statement. A failure is thrown as
     * DataAccessException rather than returning the initial null.
     */
    public List<IPOOrder> getIpoOrderListForCancellation(Date currentDate) throws DataAccessException {
        List<IPOOrder> ipoOrderList = null;

        try {
            OrderManagementMapper orderManagementMapper = getSession().getMapper(OrderManagementMapper.class);

            ipoOrderList = orderManagementMapper.selectIPOOrderListForCancellation(new Object[]{currentDate});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }

        return ipoOrderList;
    }

}
