/*
 * Keeps the UT workflow definition for each transaction type and answers questions about status
 * transitions. The constructor fetches the TransactionFlowDAO bean from the application context
 * and, for each of twelve TrxType codes, wraps that type's flows in a TransactionFlowContext. Each
 * query method looks up the context by type code and asks it for the first, next, current or
 * previous flow, then returns one of that flow's states. The first-flow and next-flow methods turn
 * a missing flow into the END_FLOW code, so callers can detect the end of a flow by comparing
 * against it.
 */
package draritor.avantrade.ut.model.util;

import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.ProcessStatus;
import draritor.avantrade.foundation.model.constant.TransactionId;
import draritor.avantrade.foundation.model.dao.DataAccessException;
import draritor.avantrade.foundation.model.dao.TransactionFlowDAO;
import draritor.avantrade.foundation.model.domain.TransactionFlow;
import draritor.avantrade.foundation.model.domain.TransactionFlowContext;
import draritor.avantrade.ut.model.constant.TrxType;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton that holds one TransactionFlowContext per UT transaction type. The flows are read by the
 * first getInstance call that succeeds and never reloaded.
 */
public class TransactionFlowUtil {

    /**
     * Written only during construction and only read afterwards. A type code outside the twelve
     * loaded ones gets null here, and every query method then throws NullPointerException.
     */
    private final Map<Short, TransactionFlowContext> trxFlows = new HashMap<Short, TransactionFlowContext>();
    /**
     * Assigned only inside the synchronized getInstance, and it stays null after a failed load.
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
                throw new IllegalStateException("UT transaction flows could not be loaded", e);
            }
        }
        return me;
    }

    protected TransactionFlowUtil() throws DataAccessException {
        TransactionFlowDAO dao = (TransactionFlowDAO) ContextHelper.getApplicationContext().getBean("TransactionFlowDAO");

        // Each put runs its own DAO query. An exception from any of them aborts the constructor,
        // so a partly filled map never becomes the instance.
        trxFlows.put(TrxType.SUBSCRIPTION.getCode(),         new TransactionFlowContext(dao.getTransactionFlows(TransactionId.UT.toString(), TrxType.SUBSCRIPTION.getCode())));
        trxFlows.put(TrxType.RSP.getCode(),                  new TransactionFlowContext(dao.getTransactionFlows(TransactionId.UT.toString(), TrxType.RSP.getCode())));
        trxFlows.put(TrxType.REDEMPTION.getCode(),           new TransactionFlowContext(dao.getTransactionFlows(TransactionId.UT.toString(), TrxType.REDEMPTION.getCode())));
        trxFlows.put(TrxType.SWITCHING_OUT.getCode(),        new TransactionFlowContext(dao.getTransactionFlows(TransactionId.UT.toString(), TrxType.SWITCHING_OUT.getCode())));
        trxFlows.put(TrxType.DIVIDEND.getCode(),             new TransactionFlowContext(dao.getTransactionFlows(TransactionId.UT.toString(), TrxType.DIVIDEND.getCode())));
        trxFlows.put(TrxType.REDEEMED_DIVIDEND.getCode(),    new TransactionFlowContext(dao.getTransactionFlows(TransactionId.UT.toString(), TrxType.REDEEMED_DIVIDEND.getCode())));
        trxFlows.put(TrxType.DISBURSEMENT.getCode(),         new TransactionFlowContext(dao.getTransactionFlows(TransactionId.UT.toString(), TrxType.DISBURSEMENT.getCode())));
        trxFlows.put(TrxType.MATURITY.getCode(),             new TransactionFlowContext(dao.getTransactionFlows(TransactionId.UT.toString(), TrxType.MATURITY.getCode())));
        trxFlows.put(TrxType.SETTLEMENT.getCode(),           new TransactionFlowContext(dao.getTransactionFlows(TransactionId.UT.toString(), TrxType.SETTLEMENT.getCode())));
        trxFlows.put(TrxType.BLOCKING_AMOUNT.getCode(),      new TransactionFlowContext(dao.getTransactionFlows(TransactionId.UT.toString(), TrxType.BLOCKING_AMOUNT.getCode())));
        trxFlows.put(TrxType.AUTOMATIC_BLOCKING.getCode(),   new TransactionFlowContext(dao.getTransactionFlows(TransactionId.UT.toString(), TrxType.AUTOMATIC_BLOCKING.getCode())));
        trxFlows.put(TrxType.COOLING_OF_PERIOD.getCode(),    new TransactionFlowContext(dao.getTransactionFlows(TransactionId.UT.toString(), TrxType.COOLING_OF_PERIOD.getCode())));

    }

    /**
     * Returns the input state of the type's first flow, or END_FLOW when the context gives no
     * first flow.
     */
    public String getFirstInputState(Short trxType) {
        TransactionFlow flow = trxFlows.get(trxType).getFirstFlow();

        if (flow == null) {
            return ProcessStatus.END_FLOW.getCode();
        }

        return flow.getInputState();
    }

    /**
     * Same lookup as getFirstInputState, but it returns the pending state.
     */
    public String getFirstPendingState(Short trxType) {
        TransactionFlow flow = trxFlows.get(trxType).getFirstFlow();

        if (flow == null) {
            return ProcessStatus.END_FLOW.getCode();
        }

        return flow.getPendingState();
    }

    public String getFlowStatusByInputState(Short trxType, String inputStatus) {
        // Passes the context's answer through unchanged, null included, with no END_FLOW
        // substitution.
        return trxFlows.get(trxType).getOutputStateByInputState(inputStatus);
    }

    public String getFlowStatusByPendingState(Short trxType, String pendingStatus) {
        return trxFlows.get(trxType).getOutputStateByPendingState(pendingStatus);
    }

    /**
     * Moves on from currentStatus to the next flow and returns that flow's input state, or
     * END_FLOW when there is none.
     */
    public String getNextProcessStatus(Short trxType, String currentStatus) {
        TransactionFlow flow = trxFlows.get(trxType).getNextFlow(currentStatus);

        if (flow == null) {
            return ProcessStatus.END_FLOW.getCode();
        }

        return flow.getInputState();
    }

    public String getPreviousProcessStatus(Short trxType, String currentStatus) {
        // Returns the input state of the flow that getCurrentFlow matches to currentStatus. A null
        // flow here is not turned into END_FLOW and throws NullPointerException.
        TransactionFlow flow = trxFlows.get(trxType).getCurrentFlow(currentStatus);

        return flow.getInputState();
    }

    public String getPreviousFlowStatus(Short trxType, String currentStatus) {
        // Returns the output state of the previous flow. As in the method above, there is no null
        // check.
        TransactionFlow flow = trxFlows.get(trxType).getPreviousFlow(currentStatus);

        return flow.getOutputState();
    }

    public String getNextProcessStatusByInputState(Short trxType, String inputStatus) {
        // Finds the next flow by its input state rather than by the current status, and falls back
        // to END_FLOW in the same way.
        TransactionFlow flow = trxFlows.get(trxType).getNextFlowByInputState(inputStatus);

        if (flow == null) {
            return ProcessStatus.END_FLOW.getCode();
        }

        return flow.getInputState();
    }

}
