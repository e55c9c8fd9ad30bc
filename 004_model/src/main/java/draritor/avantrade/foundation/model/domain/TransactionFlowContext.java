/*
 * Indexes an ordered list of TransactionFlow steps by state, so a status string leads to its step
 * and that step's neighbours. The constructor builds three maps from the output, pending and input
 * state of each step to that step's position. Every lookup reads one map and then indexes the
 * list. Next and previous mean position plus or minus one, so the list order sets the flow
 * sequence.
 */
package draritor.avantrade.foundation.model.domain;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TransactionFlowContext implements Serializable {

	private static final long serialVersionUID = 8731367486445588121L;
	private List<TransactionFlow> transactionFlows;
	private Map<String, Integer> flowMap;
	private Map<String, Integer> pendingFlowMap;
	private Map<String, Integer> preFlowMap;
	
	public TransactionFlowContext (List<TransactionFlow> transactionFlows) {
		if (transactionFlows == null) {
			throw new IllegalArgumentException("list cannot be null");
		}
		this.transactionFlows = transactionFlows;
		flowMap = new HashMap<String, Integer>();
		pendingFlowMap = new HashMap<String, Integer>();
		preFlowMap = new HashMap<String, Integer>();
		// When two steps share a state, the later put overwrites the earlier one, so the map keeps
		// the highest index for that state.
		for (int index = 0; index < this.transactionFlows.size(); index++) {
			TransactionFlow trxFlow = this.transactionFlows.get(index);
			// Key is current state. Value is the index of the current position.
			flowMap.put(trxFlow.getOutputState(), index);
			pendingFlowMap.put(trxFlow.getPendingState(), index);
			preFlowMap.put(trxFlow.getInputState(), index);
		}
	}
	
	public TransactionFlow getFirstFlow() {
		if (transactionFlows.size() == 0) {
			return null;
		}
		return transactionFlows.get(0);
	}

	public TransactionFlow getCurrentFlow(String flowStatus) {
		// For an unknown status, get returns null and unboxing it to int throws
		// NullPointerException. The same holds for every map lookup below.
		int currentIndex = flowMap.get(flowStatus);				
		return transactionFlows.get(currentIndex);
	}

	public TransactionFlow getNextFlow(String flowStatus) {
		int nextIndex = flowMap.get(flowStatus) + 1;		
		// With three flows, a status held by index 2 gives nextIndex 3, which equals the size, so
		// null marks the end instead of an out-of-range get.
		if (nextIndex == transactionFlows.size()) {
			return null;
		}
		return transactionFlows.get(nextIndex);
	}
	
	public TransactionFlow getPreviousFlow(String flowStatus) {
		int prevIndex = (flowMap.get(flowStatus)) - 1;		
		// The step at index 0 gives -1, so the first step has no predecessor.
		if (prevIndex < 0) {
			return null;
		}
		return transactionFlows.get(prevIndex);
	}
	
	public String getOutputStateByPendingState(String pendingStatus) {	
		TransactionFlow flow = transactionFlows.get(pendingFlowMap.get(pendingStatus));
		return flow.getOutputState();
	}
	
	public String getOutputStateByInputState(String inputStatus) {	
		TransactionFlow flow = transactionFlows.get(preFlowMap.get(inputStatus));
		return flow.getOutputState();
	}

	/**
	 * This works like getNextFlow but finds the position by input state, so it moves one step past
	 * the step that consumes inputStatus.
	 */
	public TransactionFlow getNextFlowByInputState(String inputStatus) {
		int nextIndex = preFlowMap.get(inputStatus) + 1;		
		if (nextIndex == transactionFlows.size()) {
			return null;
		}
		return transactionFlows.get(nextIndex);
	}
	
	@Override
	public String toString() {
		return "TransactionFlowContext [transactionFlows=" + transactionFlows
				+ ", flowMap=" + flowMap + ", pendingFlowMap=" + pendingFlowMap
				+ ", preFlowMap=" + preFlowMap + "]";
	}
	
	
	
}
