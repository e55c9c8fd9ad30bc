/*
 * Answers state questions about FI transaction flows: a type's first input or pending state, the
 * output state for a given state, and the next or previous status. The flow steps come from the
 * TransactionFlowDAO bean. getInstance builds the single instance under the class lock. The
 * constructor runs eight DAO queries, one per transaction type, so each later lookup is a map read
 * plus a call on that type's TransactionFlowContext. Lookups that move to a first or next step
 * report ProcessStatus.END_FLOW's code when there is no step.
 */
package draritor.avantrade.fi.model.util;

import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.fi.model.constant.TrxType;
import draritor.avantrade.foundation.model.constant.ProcessStatus;
import draritor.avantrade.foundation.model.constant.TransactionId;
import draritor.avantrade.foundation.model.dao.DataAccessException;
import draritor.avantrade.foundation.model.dao.TransactionFlowDAO;
import draritor.avantrade.foundation.model.domain.TransactionFlow;
import draritor.avantrade.foundation.model.domain.TransactionFlowContext;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the FI transaction flows for a fixed set of transaction types, loaded once by the first
 * getInstance call that succeeds.
 */
public class TransactionFlowUtil {
    /**
     * Keyed by TrxType code and filled only in the constructor. Each lookup calls the stored
     * context directly, so a type code outside the eight loaded ones throws NullPointerException.
     */
    private final Map<Short, TransactionFlowContext> trxFlows = new HashMap<Short, TransactionFlowContext>();
    /**
     * Read and written only inside the synchronized getInstance. It is assigned only after the
     * constructor returns, so a failed load leaves it null.
     */
    private static TransactionFlowUtil me;

    /**
     * A failed load (the application context not up yet, or a DAO query failing) is thrown to the
     * caller with its cause, and the next call loads again.
     */
    public static synchronized TransactionFlowUtil getInstance() {
        if (me == null) {
            try {
                me = new TransactionFlowUtil();
            } catch (DataAccessException | RuntimeException e) {
                throw new IllegalStateException("FI transaction flows could not be loaded", e);
            }
        }
        return me;
    }

    /**
     * The application context must already be up with a "TransactionFlowDAO" bean.
     */
    protected TransactionFlowUtil() throws DataAccessException {
        TransactionFlowDAO dao = (TransactionFlowDAO) ContextHelper.getApplicationContext().getBean("TransactionFlowDAO");
        // Each query is under the FI transaction id. If any query throws, the partly filled map is
        // discarded along with the instance.
        trxFlows.put(TrxType.BUY.getCode(), new TransactionFlowContext(dao.getTransactionFlows(TransactionId.FI.toString(), TrxType.BUY.getCode())));
        trxFlows.put(TrxType.SELL.getCode(), new TransactionFlowContext(dao.getTransactionFlows(TransactionId.FI.toString(), TrxType.SELL.getCode())));
        trxFlows.put(TrxType.IPO.getCode(), new TransactionFlowContext(dao.getTransactionFlows(TransactionId.FI.toString(), TrxType.IPO.getCode())));
        trxFlows.put(TrxType.COUPON.getCode(), new TransactionFlowContext(dao.getTransactionFlows(TransactionId.FI.toString(), TrxType.COUPON.getCode())));
        trxFlows.put(TrxType.MATURITY.getCode(), new TransactionFlowContext(dao.getTransactionFlows(TransactionId.FI.toString(), TrxType.MATURITY.getCode())));
        trxFlows.put(TrxType.SETTLEMENT.getCode(), new TransactionFlowContext(dao.getTransactionFlows(TransactionId.FI.toString(), TrxType.SETTLEMENT.getCode())));
        trxFlows.put(TrxType.BLOCKING_AMOUNT.getCode(), new TransactionFlowContext(dao.getTransactionFlows(TransactionId.FI.toString(), TrxType.BLOCKING_AMOUNT.getCode())));
        trxFlows.put(TrxType.AUTOMATIC_BLOCKING.getCode(), new TransactionFlowContext(dao.getTransactionFlows(TransactionId.FI.toString(), TrxType.AUTOMATIC_BLOCKING.getCode())));
    }

    /**
     * Both first-state lookups use the context's first flow step and give END_FLOW's code when the
     * type has no steps.
     */
    public String getFirstInputState(Short trxType) {
        TransactionFlow flow = this.trxFlows.get(trxType).getFirstFlow();
        if (flow == null)
            return ProcessStatus.END_FLOW.getCode();
        return flow.getInputState();
    }

    public String getFirstPendingState(Short trxType) {
        TransactionFlow flow = this.trxFlows.get(trxType).getFirstFlow();
        if (flow == null)
            return ProcessStatus.END_FLOW.getCode();
        return flow.getPendingState();
    }

    /**
     * The state goes straight to the context with no END_FLOW fallback, so for an unmatched state
     * the caller gets whatever the context returns.
     */
    public String getFlowStatusByInputState(Short trxType, String inputStatus) {
        return this.trxFlows.get(trxType).getOutputStateByInputState(inputStatus);
    }

    public String getFlowStatusByPendingState(Short trxType, String pendingStatus) {
        return this.trxFlows.get(trxType).getOutputStateByPendingState(pendingStatus);
    }

    /**
     * Takes the step after the one matching currentStatus and returns its input state, or
     * END_FLOW's code past the last step.
     */
    public String getNextProcessStatus(Short trxType, String currentStatus) {
        TransactionFlow flow = this.trxFlows.get(trxType).getNextFlow(currentStatus);
        if (flow == null)
            return ProcessStatus.END_FLOW.getCode();
        return flow.getInputState();
    }

    /**
     * Returns the input state of the step that matches currentStatus, not of an earlier step.
     * There is no END_FLOW fallback, so a null step throws NullPointerException.
     */
    public String getPreviousProcessStatus(Short trxType, String currentStatus) {
        TransactionFlow flow = this.trxFlows.get(trxType).getCurrentFlow(currentStatus);
        return flow.getInputState();
    }

    /**
     * Returns the output state of the step before the one matching currentStatus. A null step here
     * also throws NullPointerException.
     */
    public String getPreviousFlowStatus(Short trxType, String currentStatus) {
        TransactionFlow flow = this.trxFlows.get(trxType).getPreviousFlow(currentStatus);
        return flow.getOutputState();
    }

    /**
     * Finds the following step from an input state and returns that step's input state, or
     * END_FLOW's code when there is none.
     */
    public String getNextProcessStatusByInputState(Short trxType, String inputStatus) {
        TransactionFlow flow = this.trxFlows.get(trxType).getNextFlowByInputState(inputStatus);
        if (flow == null)
            return ProcessStatus.END_FLOW.getCode();
        return flow.getInputState();
    }
}
