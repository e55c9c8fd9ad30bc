package draritor.avantrade.ut.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.ProcessStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.constant.TransactionStatus;
import draritor.avantrade.foundation.model.dao.AccountDAO;
import draritor.avantrade.foundation.model.domain.Settlement;
import draritor.avantrade.foundation.model.domain.SettlementAccount;
import draritor.avantrade.foundation.model.engine.IHolidayHandler;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.ut.model.constant.CutOffType;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.dao.TransactionDAO;
import draritor.avantrade.ut.model.domain.CutOff;
import draritor.avantrade.ut.model.domain.Order;
import draritor.avantrade.ut.model.domain.OrderSwitching;
import draritor.avantrade.ut.model.domain.Switching;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.domain.TransactionDocument;
import draritor.avantrade.ut.model.util.TransactionFlowUtil;
import java.util.Date;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Approval and pending-submission operations for transactions, orders and switchings. Each method
 * fetches its DAO from the application context when it is called. A DraritorException is rethrown
 * unchanged; any other exception is logged and wrapped with ERROR_MANAGER.
 */
public class TransactionEngine extends IHolidayHandler implements ITransactionEngine {

    private static final Logger logger = LogManager.getLogger(TransactionEngine.class);
    /**
     * Reassigned from the application context at the start of every method, never injected.
     */
    private TransactionDAO transactionDAO;

    @Override
    public ReturnCode insertTransactionApproveSwitching(Switching switching) throws DraritorException {
        ReturnCode returnCode = null;
        try {
            transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
            int result = 0;
            Transaction outTransaction = switching.getSwitchingOut();
            outTransaction.setNote(outTransaction.getNote());
            outTransaction.setTrxStatus(TransactionStatus.APPROVED.getCode());
            outTransaction.setTrxFlowStatus(TransactionFlowUtil.getInstance().getFlowStatusByPendingState(outTransaction.getTrxType(), outTransaction.getProcessStatus()));
            // This reads the flow status set on the line above, so the two steps must stay in this
            // order. Line 47 also has to read the pending process status before it is overwritten
            // here.
            outTransaction.setProcessStatus(TransactionFlowUtil.getInstance().getNextProcessStatus(outTransaction.getTrxType(), outTransaction.getTrxFlowStatus()));

            // The switching-in leg follows the flow state of the switching-out leg
            Transaction inTransaction = switching.getSwitchingIn();
            inTransaction.setNote(inTransaction.getNote());
            inTransaction.setTrxStatus(TransactionStatus.APPROVED.getCode());
            inTransaction.setTrxFlowStatus(outTransaction.getTrxFlowStatus());
            inTransaction.setProcessStatus(outTransaction.getProcessStatus());

            // Both legs are passed in one DAO call, and a single positive count marks the whole
            // switching as inserted.
            result = transactionDAO.insertTransactionApproveSwitching(outTransaction, inTransaction);

            // A count above zero means success; the message is then filled with the description of
            // the out leg's transaction type.
            returnCode = result > 0 ? ReturnCode.TRANSACTION_SUCCESSFULLY_INSERT : ReturnCode.TRANSACTION_FAILED_INSERT;
            returnCode = ReturnCode.mapReturnCodeMessage(returnCode, new Object[]{
                TrxType.fromInt(switching.getSwitchingOut().getTrxType().shortValue()).getDescription()
            });

        } catch (DraritorException ex) {
            // Rethrown unchanged so the return code it already carries reaches the caller.
            throw ex;
        } catch (Exception ex) {
            // Any other failure, including null legs or lookups, is logged and turned into the
            // generic ERROR_MANAGER code.
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }

        return returnCode;
    }

    @Override
    public ReturnCode updateTransactionApprove(Transaction transaction) throws DraritorException {
        ReturnCode returnCode = null;
        // This lookup is outside the try, so a failure here reaches the caller without being
        // logged or wrapped.
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
        try {
            // The APPLICATION_TYPE system parameter must hold a short number. Any other value
            // throws inside the try and is reported as ERROR_MANAGER.
            Short appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());

            transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");

            transaction.setTrxStatus(TransactionStatus.APPROVED.getCode());
            transaction.setTrxFlowStatus(TransactionFlowUtil.getInstance().getFlowStatusByPendingState(transaction.getTrxType(), transaction.getProcessStatus()));

            String nextProcessStatus = TransactionFlowUtil.getInstance().getNextProcessStatus(transaction.getTrxType(), transaction.getTrxFlowStatus());

            // Pre order management is only entered while the offering period is open;
            // for a custodian, forward-dated transactions skip it as well
            if (nextProcessStatus.equals(ProcessStatus.PRE_ORDER_MANAGEMENT.getCode())) {
                // If the application type is neither selling agent nor custodian, the process
                // status stays at its pending value even though the flow status has moved on.
                if (appType.shortValue() == ApplicationType.SELLINGAGENT.getCode()) {
                    if (transactionDAO.checkOfferingPeriod(transaction) > 0) {
                        transaction.setProcessStatus(nextProcessStatus);
                    } else {
                        transaction.setProcessStatus(TransactionFlowUtil.getInstance().getNextProcessStatusByInputState(transaction.getTrxType(), nextProcessStatus));
                    }
                } else if (appType.shortValue() == ApplicationType.CUSTODIAN.getCode()) {
                    // Today is cut to a date with no time part, so a price date of today counts as
                    // not after and falls through to the offering-period check.
                    if (DateUtil.isAfter(transaction.getPriceDate(), DateUtil.getDateOnly(new Date()))) {
                        transaction.setProcessStatus(TransactionFlowUtil.getInstance().getNextProcessStatusByInputState(transaction.getTrxType(), nextProcessStatus));
                    } else {
                        if (transactionDAO.checkOfferingPeriod(transaction) > 0) {
                            transaction.setProcessStatus(nextProcessStatus);
                        } else {
                            transaction.setProcessStatus(TransactionFlowUtil.getInstance().getNextProcessStatusByInputState(transaction.getTrxType(), nextProcessStatus));
                        }
                    }
                }
            } else {
                transaction.setProcessStatus(nextProcessStatus);
            }

            // The application type is passed on so the DAO can act on it as well.
            int result = transactionDAO.updateTransactionApprove(transaction, appType);

            returnCode = result > 0 ? ReturnCode.DATA_SUCCESSFULLY_UPDATE : ReturnCode.DATA_FAILED_UPDATE;
            returnCode = ReturnCode.mapReturnCodeMessage(returnCode, new Object[]{
                TrxType.fromInt(transaction.getTrxType().shortValue()).getDescription()
            });

        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }

        return returnCode;
    }

    @Override
    public ReturnCode updateTransactionApproveRedemption(Transaction transaction) throws DraritorException {
        ReturnCode returnCode = null;
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
        try {
            logger.info("Update OrderApproveRedemption ENGINE===> : " + transaction);
            Short appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());

            transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");

            transaction.setTrxStatus(TransactionStatus.APPROVED.getCode());
            transaction.setTrxFlowStatus(TransactionFlowUtil.getInstance().getFlowStatusByPendingState(transaction.getTrxType(), transaction.getProcessStatus()));

            String nextProcessStatus = TransactionFlowUtil.getInstance().getNextProcessStatus(transaction.getTrxType(), transaction.getTrxFlowStatus());

            // The redemption cut-off is looked up for the current moment. A null result means no
            // cut-off applies, and the transaction then skips past the next state.
            CutOff cutOff = transactionDAO.getCutOff(transaction.getProductId(), CutOffType.CutOffRedemption.getCode(), new Date());

            // Unlike updateTransactionApprove, there is no check here that the next state is pre
            // order management. The cut-off alone decides, for every next state. If the
            // application type is neither selling agent nor custodian, the process status is left
            // as it is.
            if (appType.shortValue() == ApplicationType.SELLINGAGENT.getCode()) {
                if (cutOff != null) {
                    transaction.setProcessStatus(nextProcessStatus);
                } else {
                    transaction.setProcessStatus(TransactionFlowUtil.getInstance().getNextProcessStatusByInputState(transaction.getTrxType(), nextProcessStatus));
                }
            } else if (appType.shortValue() == ApplicationType.CUSTODIAN.getCode()) {
                if (DateUtil.isAfter(transaction.getPriceDate(), DateUtil.getDateOnly(new Date()))) {
                    transaction.setProcessStatus(TransactionFlowUtil.getInstance().getNextProcessStatusByInputState(transaction.getTrxType(), nextProcessStatus));
                } else {
                    if (cutOff != null) {
                        transaction.setProcessStatus(nextProcessStatus);
                    } else {
                        transaction.setProcessStatus(TransactionFlowUtil.getInstance().getNextProcessStatusByInputState(transaction.getTrxType(), nextProcessStatus));
                    }
                }
            }

            int result = transactionDAO.updateTransactionApproveRedemption(transaction, appType);

            returnCode = result > 0 ? ReturnCode.DATA_SUCCESSFULLY_UPDATE : ReturnCode.DATA_FAILED_UPDATE;
            returnCode = ReturnCode.mapReturnCodeMessage(returnCode, new Object[]{
                TrxType.fromInt(transaction.getTrxType().shortValue()).getDescription()
            });

        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }

        return returnCode;
    }

    @Override
    public ReturnCode updateTransactionApproveSwitching(Switching switching) throws DraritorException {
        ReturnCode returnCode = null;
        try {
            transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
            Transaction outTransaction = switching.getSwitchingOut();
            outTransaction.setNote(outTransaction.getNote());
            outTransaction.setTrxStatus(TransactionStatus.APPROVED.getCode());
            outTransaction.setTrxFlowStatus(TransactionFlowUtil.getInstance().getFlowStatusByPendingState(outTransaction.getTrxType(), outTransaction.getProcessStatus()));
            outTransaction.setProcessStatus(TransactionFlowUtil.getInstance().getNextProcessStatus(outTransaction.getTrxType(), outTransaction.getTrxFlowStatus()));

            // As on insert, the in leg copies the flow and process status derived for the out leg.
            Transaction inTransaction = switching.getSwitchingIn();
            inTransaction.setNote(inTransaction.getNote());
            inTransaction.setTrxStatus(TransactionStatus.APPROVED.getCode());
            inTransaction.setTrxFlowStatus(outTransaction.getTrxFlowStatus());
            inTransaction.setProcessStatus(outTransaction.getProcessStatus());

            int result = transactionDAO.updateTransactionApproveSwitching(outTransaction, inTransaction);

            returnCode = result > 0 ? ReturnCode.DATA_SUCCESSFULLY_UPDATE : ReturnCode.DATA_FAILED_UPDATE;
            returnCode = ReturnCode.mapReturnCodeMessage(returnCode, new Object[]{
                TrxType.fromInt(switching.getSwitchingOut().getTrxType().shortValue()).getDescription()
            });

        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }

        return returnCode;
    }

    @Override
    public ReturnCode insertOrderPending(Order order) throws DraritorException {
        ReturnCode returnCode = null;
        try {
            logger.info("INSERT OrderPending ENGINE===> : " + order);
            transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");

            // The product stays positive only if every insert affected a row
            int result = 1;
            for (Transaction transaction : order.getTransactions()) {
                // Each insert count multiplies into the result, so a single zero marks the whole
                // order as failed.
                result *= transactionDAO.insertTransactionPending(transaction);
            }

            returnCode = result > 0 ? ReturnCode.TRANSACTION_SUCCESSFULLY_SEND_TO_APPROVAL : ReturnCode.TRANSACTION_FAIL_SEND_TO_APPROVAL;
            // Only the first transaction supplies the type description and order number for the
            // message, so the order is assumed to hold transactions of one type and one order
            // number.
            returnCode = ReturnCode.mapReturnCodeMessage(returnCode, new Object[]{
                TrxType.fromInt(order.getTransactions().get(0).getTrxType().shortValue()).getDescription(),
                order.getTransactions().get(0).getOrderNo()
            });

        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }

        return returnCode;
    }

    @Override
    public ReturnCode insertTransactionPending(Transaction transaction) throws DraritorException {
        ReturnCode returnCode = null;
        try {
            transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");

            // A single insert; the message uses this transaction's own type and order number.
            int result = transactionDAO.insertTransactionPending(transaction);

            returnCode = result > 0 ? ReturnCode.TRANSACTION_SUCCESSFULLY_SEND_TO_APPROVAL : ReturnCode.TRANSACTION_FAIL_SEND_TO_APPROVAL;
            returnCode = ReturnCode.mapReturnCodeMessage(returnCode, new Object[]{
                TrxType.fromInt(transaction.getTrxType().shortValue()).getDescription(),
                transaction.getOrderNo()
            });

        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }

        return returnCode;
    }

    @Override
    public ReturnCode insertOrderPendingRedemption(Order order) throws DraritorException {
        ReturnCode returnCode = null;
        try {
            logger.info("INSERT OrderPending ENGINE===> : " + order);
            transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");

            int result = 1;
            for (Transaction transaction : order.getTransactions()) {
                // Same product rule as insertOrderPending: a single zero count fails the order,
                // and an empty list fails at get(0).
                result *= transactionDAO.insertTransactionPendingRedemption(transaction);
            }

            returnCode = result > 0 ? ReturnCode.TRANSACTION_SUCCESSFULLY_SEND_TO_APPROVAL : ReturnCode.TRANSACTION_FAIL_SEND_TO_APPROVAL;
            returnCode = ReturnCode.mapReturnCodeMessage(returnCode, new Object[]{
                TrxType.fromInt(order.getTransactions().get(0).getTrxType().shortValue()).getDescription(),
                order.getTransactions().get(0).getOrderNo()
            });

        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }

        return returnCode;
    }

    @Override
    public ReturnCode insertTransactionPendingRedemption(Transaction transaction) throws DraritorException {
        ReturnCode returnCode = null;

        try {
            transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
            AccountDAO accountDAO = (AccountDAO) ContextHelper.getApplicationContext().getBean("AccountDAO");
            // The settlement account is read only so that its account type can become the fund
            // source before the insert. If the account cannot be found, the call fails inside the
            // try and is reported as ERROR_MANAGER.
            SettlementAccount account = accountDAO.getSettlementAccount(transaction.getTransactionSettlement().getStlAccountId());

            transaction.getTransactionSettlement().setFundSource(account.getAccountType());

            int result = transactionDAO.insertTransactionPendingRedemption(transaction);

            returnCode = result > 0 ? ReturnCode.TRANSACTION_SUCCESSFULLY_SEND_TO_APPROVAL : ReturnCode.TRANSACTION_FAIL_SEND_TO_APPROVAL;
            returnCode = ReturnCode.mapReturnCodeMessage(returnCode, new Object[]{
                TrxType.fromInt(transaction.getTrxType().shortValue()).getDescription(),
                transaction.getOrderNo()
            });

        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }

        return returnCode;
    }

    @Override
    public ReturnCode insertOrderPendingSwitching(OrderSwitching order) throws DraritorException {
        ReturnCode returnCode = null;
        try {
            logger.info("INSERT OrderPending ENGINE===> : " + order);
            transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");

            int result = 1;
            for (Switching switching : order.getSwitchings()) {
                // Same product rule applied per switching. Message details come from the out leg
                // of the first switching.
                result *= transactionDAO.insertTransactionPendingSwitching(switching);
            }

            returnCode = result > 0 ? ReturnCode.TRANSACTION_SUCCESSFULLY_SEND_TO_APPROVAL : ReturnCode.TRANSACTION_FAIL_SEND_TO_APPROVAL;
            // An empty switching list makes get(0) throw, which is reported as ERROR_MANAGER.
            returnCode = ReturnCode.mapReturnCodeMessage(returnCode, new Object[]{
                TrxType.fromInt(order.getSwitchings().get(0).getSwitchingOut().getTrxType().shortValue()).getDescription(),
                order.getSwitchings().get(0).getSwitchingOut().getOrderNo()
            });

        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }

        return returnCode;
    }

    @Override
    public ReturnCode insertTransactionPendingSwitching(Switching switching) throws DraritorException {
        ReturnCode returnCode = null;
        try {
            transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");

            // The whole switching, both legs, is passed to the DAO as one unit.
            int result = transactionDAO.insertTransactionPendingSwitching(switching);

            returnCode = result > 0 ? ReturnCode.TRANSACTION_SUCCESSFULLY_SEND_TO_APPROVAL : ReturnCode.TRANSACTION_FAIL_SEND_TO_APPROVAL;
            returnCode = ReturnCode.mapReturnCodeMessage(returnCode, new Object[]{
                TrxType.fromInt(switching.getSwitchingOut().getTrxType().shortValue()).getDescription(),
                switching.getSwitchingOut().getOrderNo()
            });

        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }

        return returnCode;
    }

    @Override
    public int insertTransaction(Transaction transaction) throws DraritorException {
        int result = 0;

        try {
            transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
            result = transactionDAO.insertTransaction(transaction);

        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }

        return result;
    }

    @Override
    public int insertTransactionDocument(UUID trxId, TransactionDocument transactionDocument) throws DraritorException {
        int result = 0;

        try {
            transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
            result = transactionDAO.insertTransactionDocument(trxId, transactionDocument);

        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }

        return result;
    }

    @Override
    public int insertSubscriptionSettlement(Settlement settlement, UUID trxId) throws DraritorException {
        int result = 0;
        try {
            transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
            result = transactionDAO.insertSubscriptionSettlement(settlement, trxId);

        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }

        return result;
    }
}
