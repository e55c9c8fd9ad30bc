package draritor.avantrade.ut.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ProcessStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionFlowStatus;
import draritor.avantrade.foundation.model.constant.TransactionStatus;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.dao.AccountDAO;
import draritor.avantrade.foundation.model.domain.SettlementAccount;
import draritor.avantrade.foundation.model.domain.User;
import draritor.avantrade.foundation.model.engine.IHolidayHandler;
import draritor.avantrade.foundation.model.engine.UserEngine;
import draritor.avantrade.foundation.model.integration.AVMGateway;
import draritor.avantrade.foundation.model.integration.MessageHeader;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.constant.ApiType;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.dao.TransactionDAO;
import draritor.avantrade.ut.model.domain.FeeStructure;
import draritor.avantrade.ut.model.domain.Order;
import draritor.avantrade.ut.model.domain.OrderSwitching;
import draritor.avantrade.ut.model.domain.Switching;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avm.constants.AVMActionType;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;
import java.util.Date;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Unit trust transaction engine: resubmits and cancels orders and switchings through the AVM
 * gateway, then mirrors the result in the local transaction tables.
 */
public class TransactionEngine extends IHolidayHandler implements ITransactionEngine {

    private  static final Logger logger = LogManager.getLogger(TransactionEngine.class);
    /**
     * Not injected; each method fetches it from the application context before use, so nothing
     * here relies on an earlier assignment.
     */
    private TransactionDAO transactionDAO;

    @Override
    public ReturnCode reSubmitOrder(Order order, AVMApplicationData avmData) throws DraritorException {
        ReturnCode returnCode = null;
        // Limits are checked only for subscribe and redeem; any other transaction type goes
        // straight to the gateway unchecked.
        if (avmData.getTrxType() == TransactionType.CREATE_SUBSCRIBE_UT_TRANSACTION.getCode()) {
            ReturnCode minSubs = checkMinimumSubscription(order);
            if (!minSubs.equals(ReturnCode.UT_TRANSACTION_MINIMUM_SUBSCRIPTION_VALID)) {
                return minSubs;
            }
            ReturnCode maxSubs = checkMaximumSubscription(order);
            if (!maxSubs.equals(ReturnCode.UT_TRANSACTION_MAXIMUM_SUBSCRIPTION_VALID)) {
                return maxSubs;
            }

        } else if (avmData.getTrxType() == TransactionType.CREATE_REDEEM_UT_TRANSACTION.getCode()) {
            // Checks run in a fixed order and the first one that does not return its VALID code is
            // returned; later checks are not run.
            ReturnCode minRedUnit = checkMinimumRedemptionByUnit(order);
            if (!minRedUnit.equals(ReturnCode.UT_TRANSACTION_MINIMUM_REDEMPTION_UNIT_VALID)) {
                return minRedUnit;
            }
            ReturnCode maxRedUnit = checkMaximumRedemptionByUnit(order);
            if (!maxRedUnit.equals(ReturnCode.UT_TRANSACTION_MAXIMUM_REDEMPTION_UNIT_VALID)) {
                return maxRedUnit;
            }
            ReturnCode minRedAmt = checkMinimumRedemptionByAmount(order);
            if (!minRedAmt.equals(ReturnCode.UT_TRANSACTION_MINIMUM_REDEMPTION_AMOUNT_VALID)) {
                return minRedAmt;
            }
            ReturnCode maxRedAmt = checkMaximumRedemptionByAmount(order);
            if (!maxRedAmt.equals(ReturnCode.UT_TRANSACTION_MAXIMUM_REDEMPTION_AMOUNT_VALID)) {
                return maxRedAmt;
            }
            ReturnCode minBalUnit = checkMinBalAfterRedemptionByUnit(order);
            if (!minBalUnit.equals(ReturnCode.UT_TRANSACTION_MINIMUM_BALANCE_AFTER_REDEMPTION_UNIT_VALID)) {
                return minBalUnit;
            }
            ReturnCode minBalAmt = checkMinBalAfterRedemptionByAmount(order);
            if (!minBalAmt.equals(ReturnCode.UT_TRANSACTION_MINIMUM_BALANCE_AFTER_REDEMPTION_AMOUNT_VALID)) {
                return minBalAmt;
            }
            ReturnCode availableUnit = checkAvailableUnit(order);
            if (!availableUnit.equals(ReturnCode.UT_TRANSACTION_AVAILABLE_UNIT_VALID)) {
                return availableUnit;
            }


        }

        try {
            AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
            // Each transaction is sent on its own. The result of the last one is returned, so an
            // earlier error can be hidden, and an order with no transactions returns null.
            for (Transaction transaction : order.getTransactions()) {
                setCreatedBy(transaction);
                setCreatedDate(transaction);
                setLastApprovedBy(transaction);
                setLastApprovedDate(transaction);
                MessageHeader userHeader = new MessageHeader();
                userHeader.setTrxId(transaction.getTrxId());
                userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
                userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
                // The approver name is set to the submitter's username.
                userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
                userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
                userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
                userHeader.setModuleId(Module.UT_TRANSACTION.getCode());
                userHeader.setCurrentObject(transaction);
                userHeader.setRemarks(transaction.getNote());
                returnCode = avmGateway.resubmitTransaction(TransactionType.fromInt(avmData.getTrxType()),
                        AVMActionType.RESUBMIT_TRX, userHeader, transaction);
                // The local update runs only after the gateway accepts the resubmit; its own
                // return code is discarded.
                if (!returnCode.isError()) {
                    if (avmData.getTrxType() == TransactionType.CREATE_SUBSCRIBE_UT_TRANSACTION.getCode()) {
                        updateResubmitTransactionSubsription(transaction);
                    } else if (avmData.getTrxType() == TransactionType.CREATE_REDEEM_UT_TRANSACTION.getCode()) {
                        updateResubmitTransactionRedemption(transaction);
                    }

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

    @Override
    public ReturnCode updateResubmitTransactionSubsription(Transaction transaction) throws DraritorException {
        ReturnCode returnCode = null;
        try {
            logger.info("UPDATE OrderPending ENGINE===> " + transaction);

            transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");


            int result = transactionDAO.updateTransactionResubmitSubscription(transaction);
            // Zero updated rows maps to TRANSACTION_FAILED_RESUBMIT rather than an exception.
            returnCode = (result > 0 ? ReturnCode.TRANSACTION_SUCCESSFULLY_RESUBMIT : ReturnCode.TRANSACTION_FAILED_RESUBMIT);
            // The message is filled with the description of the transaction's type, so getTrxType
            // must be set.
            returnCode = ReturnCode.mapReturnCodeMessage(returnCode, new Object[]{
                TrxType.fromInt(transaction.getTrxType().shortValue()).getDescription()});
            return returnCode;

        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    @Override
    public ReturnCode updateResubmitTransactionRedemption(Transaction transaction) throws DraritorException {
        ReturnCode returnCode = null;
        try {
            logger.info("UPDATE OrderPending ENGINE===> " + transaction);

            transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");

            AccountDAO accountDAO = (AccountDAO) ContextHelper.getApplicationContext().getBean("AccountDAO");
            // The settlement account must exist; the fund source is copied from its account type
            // before the update so the stored row carries it.
            SettlementAccount account = accountDAO.getSettlementAccount(transaction.getTransactionSettlement().getStlAccountId());
            transaction.getTransactionSettlement().setFundSource(account.getAccountType());
            int result = transactionDAO.updateTransactionResubmitRedemption(transaction);
            returnCode = (result > 0 ? ReturnCode.TRANSACTION_SUCCESSFULLY_RESUBMIT : ReturnCode.TRANSACTION_FAILED_RESUBMIT);
            returnCode = ReturnCode.mapReturnCodeMessage(returnCode, new Object[]{
                TrxType.fromInt(transaction.getTrxType().shortValue()).getDescription()});
            return returnCode;

        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    @Override
    public ReturnCode cancelTransaction(AVMApplicationData avmData) throws DraritorException {
        ReturnCode returnCode = null;
        MessageHeader messageHeader = new MessageHeader();
        messageHeader.setTrxId(avmData.getAvmTrxId());
        messageHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
        messageHeader.setRemarks("");
        messageHeader.setModuleId(Module.UT_TRANSACTION.getCode());

        messageHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
        // This runs outside the try, so a deserialization failure is not wrapped into
        // ERROR_MANAGER.
        Object object = Serialization.deserializedObject(avmData.getSerializedData());
        // The header and the local update use this instance; the gateway gets a second
        // deserialization of the same data.
        messageHeader.setCurrentObject(object);

        try {
            AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
            returnCode = avmGateway.cancelTransaction(
                    TransactionType.fromInt(avmData.getTrxType()),
                    AVMActionType.CANCEL_TRX, messageHeader,
                    Serialization.deserializedObject(avmData.getSerializedData()));
            if (!returnCode.isError()) {
                // Only Transaction and Switching payloads get a local cancellation; any other type
                // is cancelled at the gateway only.
                if (object instanceof Transaction) {
                    updateTransactionCancel((Transaction) object);
                } else if (object instanceof Switching) {
                    updateCancelledTransactionSwitchingResubmit((Switching) object);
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

    @Override
    public ReturnCode cancelPendingTransaction(
            AVMApplicationData avmData)
            throws DraritorException {
        UserEngine userEngine = (UserEngine) ContextHelper
                .getApplicationContext().getBean("userEngine");
        ReturnCode returnCode = null;
        MessageHeader messageHeader = new MessageHeader();
        messageHeader.setTrxId(avmData.getAvmTrxId());
        User user = userEngine.loadUserScheduler();
        // The submitter is the scheduler user's node id, not the authenticated principal, so this
        // path does not need a logged-in user.
        messageHeader.setSubmitterId(user.getNodeId());
        messageHeader.setRemarks("");
        messageHeader.setModuleId(Module.UT_TRANSACTION.getCode());
        // Deserialized once for the header and the local follow-up, and again in the gateway call,
        // so the gateway gets a separate instance.
        Object object = Serialization.deserializedObject(avmData.getSerializedData());
        messageHeader.setCurrentObject(object);

        try {
            AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
            returnCode = avmGateway.cancelTransaction(
                    TransactionType.fromInt(avmData.getTrxType()),
                    AVMActionType.CANCEL_TRX, messageHeader,
                    Serialization.deserializedObject(avmData.getSerializedData()));
            if (!returnCode.isError()) {
                // the local cancellation is skipped; only a held subscription fund gets released
                if (object instanceof Transaction) {
                    logger.info("skip: updateTransactionCancel((Transaction)object);");
                    logger.info("[FSIDMMA-1 workaround fix] Not cancelling trx with trxNo:"
                            + ((Transaction) object).getTrxNo() + ", avmTrxId: " + avmData.getAvmTrxId());
                    // Only a subscription settlement releases a held fund, and only when a hold
                    // reference exists for the transaction; without a reference no unhold is sent.
                    if (TransactionType.CREATE_SUBSCRIBE_UT_SETTLEMENT.equals(TransactionType.fromInt(avmData.getTrxType()))) {
                        Transaction canceledSubs = (Transaction) object;
                        String holdReff = getHoldReference(canceledSubs.getTrxId());
                        if (holdReff != null) {
                            submitHoldUnholdFund(ApiType.UNHOLD, canceledSubs, null);
                        }
                    }
                } else if (object instanceof Switching) {
                    Transaction swiOutObj = ((Switching) object).getSwitchingOut();
                    Transaction swiInObj = ((Switching) object).getSwitchingIn();
                    // The literal "null" is logged for a missing leg so the log line can still be
                    // built.
                    String swiOutTrxNo = "null";
                    String swiInTrxNo = "null";
                    if (swiOutObj != null) {
                        swiOutTrxNo = swiOutObj.getTrxNo();
                    }
                    if (swiInObj != null) {
                        swiInTrxNo = swiInObj.getTrxNo();
                    }
                    logger.info("skip: updateCancelledTransactionSwitchingResubmit((Switching)object);");
                    logger.info("[FSIDMMA-1 workaround fix] Not cancelling switching with trxNo" + swiOutTrxNo
                            + ", " + swiInTrxNo + ", avmTrxId: " + avmData.getAvmTrxId());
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

    @Override
    public ReturnCode updateTransactionCancel(Transaction transaction) throws DraritorException {
        ReturnCode returnCode = null;
        try {
            logger.info("cancel rejected ut transaction subscription : " + transaction);

            transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");

            // The caller's object is changed to the cancelled and end-flow states before saving,
            // even if the update then affects no rows.
            transaction.setTrxStatus(TransactionStatus.CANCELLED.getCode());
            transaction.setTrxFlowStatus(TransactionFlowStatus.CANCELLED.getCode());
            transaction.setProcessStatus(ProcessStatus.END_FLOW.getCode());
            int result = transactionDAO.updateCancellationTransaction(transaction);
            returnCode = (result > 0 ? ReturnCode.TRANSACTION_SUCCESSFULLY_CANCELLED : ReturnCode.TRANSACTION_FAILED_CANCELLED);
            returnCode = ReturnCode.mapReturnCodeMessage(returnCode, new Object[]{
                TrxType.fromInt(transaction.getTrxType().shortValue()).getDescription()});
            return returnCode;

        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    @Override
    public ReturnCode resubmitOrderSwitching(OrderSwitching order, AVMApplicationData avmData) throws DraritorException {
        ReturnCode returnCode = null;
        // Unlike reSubmitOrder, these switching checks run for every transaction type, in this
        // order, stopping at the first failure.
        ReturnCode minSwiUnit = checkMinimumSwitchingByUnit(order);
        if (!minSwiUnit.equals(ReturnCode.UT_TRANSACTION_MINIMUM_SWITCHING_UNIT_VALID)) {
            return minSwiUnit;
        }
        ReturnCode maxSwiUnit = checkMaximumSwitchingByUnit(order);
        if (!maxSwiUnit.equals(ReturnCode.UT_TRANSACTION_MAXIMUM_SWITCHING_UNIT_VALID)) {
            return maxSwiUnit;
        }
        ReturnCode minSwiAmt = checkMinimumSwitchingByAmount(order);
        if (!minSwiAmt.equals(ReturnCode.UT_TRANSACTION_MINIMUM_SWITCHING_AMOUNT_VALID)) {
            return minSwiAmt;
        }
        ReturnCode maxSwiAmt = checkMaximumSwitchingByAmount(order);
        if (!maxSwiAmt.equals(ReturnCode.UT_TRANSACTION_MAXIMUM_SWITCHING_AMOUNT_VALID)) {
            return maxSwiAmt;
        }
        ReturnCode minBalUnit = checkMinBalAfterSwitchingByUnit(order);
        if (!minBalUnit.equals(ReturnCode.UT_TRANSACTION_MINIMUM_BALANCE_AFTER_SWITCHING_UNIT_VALID)) {
            return minBalUnit;
        }
        ReturnCode minBalAmt = checkMinBalAfterSwitchingByAmount(order);
        if (!minBalAmt.equals(ReturnCode.UT_TRANSACTION_MINIMUM_BALANCE_AFTER_SWITCHING_AMOUNT_VALID)) {
            return minBalAmt;
        }
        ReturnCode availableUnit = checkAvailableUnit(order);
        if (!availableUnit.equals(ReturnCode.UT_TRANSACTION_AVAILABLE_UNIT_VALID)) {
            return availableUnit;
        }

        try {
            AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
            // Both legs are stamped, so each switching needs a switching-out and a switching-in
            // leg; a missing one fails and is wrapped as ERROR_MANAGER.
            for (Switching switching : order.getSwitchings()) {
                setCreatedBy(switching.getSwitchingOut());
                setCreatedDate(switching.getSwitchingOut());
                setLastApprovedBy(switching.getSwitchingOut());
                setLastApprovedDate(switching.getSwitchingOut());
                setCreatedBy(switching.getSwitchingIn());
                setCreatedDate(switching.getSwitchingIn());
                setLastApprovedBy(switching.getSwitchingIn());
                setLastApprovedDate(switching.getSwitchingIn());
                MessageHeader userHeader = new MessageHeader();
                // The header takes the trx id, object and note of the switching-out leg, while the
                // gateway gets the whole switching.
                userHeader.setTrxId(switching.getSwitchingOut().getTrxId());
                userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
                userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
                userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
                userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
                userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
                userHeader.setModuleId(Module.UT_TRANSACTION.getCode());
                userHeader.setCurrentObject(switching.getSwitchingOut());
                userHeader.setRemarks(switching.getSwitchingOut().getNote());
                returnCode = avmGateway.resubmitTransaction(TransactionType.fromInt(avmData.getTrxType()),
                        AVMActionType.RESUBMIT_TRX, userHeader, switching);
                if (!returnCode.isError()) {
                    updateResubmitTransactionSwitching(switching);
                }
            }

            // Like reSubmitOrder, only the last switching's gateway result is returned, and null
            // when there are none.
            return returnCode;
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    @Override
    public ReturnCode updateResubmitTransactionSwitching(Switching switching) throws DraritorException {
        ReturnCode returnCode = null;
        try {
            transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");

            int result = transactionDAO.updateResubmitOrderSwitchingPending(switching);
            returnCode = (result > 0 ? ReturnCode.TRANSACTION_SUCCESSFULLY_RESUBMIT : ReturnCode.TRANSACTION_FAILED_RESUBMIT);
            // The message uses the switching-out leg's transaction type.
            returnCode = ReturnCode.mapReturnCodeMessage(returnCode, new Object[]{
                TrxType.fromInt(switching.getSwitchingOut().
                getTrxType().shortValue()).getDescription()});
            return returnCode;

        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    @Override
    public ReturnCode updateCancelledTransactionSwitchingResubmit(Switching switching) throws DraritorException {
        ReturnCode returnCode = null;
        try {
            logger.info("update cancel rejected ut transaction subscription : " + switching);

            transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");


            // No status fields are set on the switching here, unlike updateTransactionCancel; only
            // the DAO call records the cancellation.
            int result = transactionDAO.updateCancellationSwitching(switching);
            returnCode = (result > 0 ? ReturnCode.TRANSACTION_SUCCESSFULLY_CANCELLED : ReturnCode.TRANSACTION_FAILED_CANCELLED);
            returnCode = ReturnCode.mapReturnCodeMessage(returnCode, new Object[]{
                TrxType.fromInt(switching.getSwitchingOut().
                getTrxType().shortValue()).getDescription()});
            return returnCode;


        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    @Override
    public long getTotalInvestor(UUID productId) throws DraritorException {
        long result = 0;
        try {

            transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
            result = transactionDAO.getTotalInvestor(productId);
            return result;

        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    @Override
    public boolean hasInvestBefore(UUID productId, UUID customerId) throws DraritorException {
        boolean result = false;
        long count = 0;
        try {
            transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
            // Uses the account balance as the measure, so a customer whose balance is zero or
            // below counts as not having invested.
            count = transactionDAO.getAccountBalance(productId, customerId);
            result = (count > 0);
            return result;

        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    @Override
    public FeeStructure getFeeStructureIdByProduct(UUID productId, Date priceDate) throws DraritorException {
        FeeStructure result = null;

        try {
            transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
            result = transactionDAO.getFeeStructureIdByProduct(productId, priceDate);
            return result;

        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }
}
