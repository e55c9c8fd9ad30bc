/*
 * Holds three state names, input, pending and output, as independent strings with no check that
 * they differ or are set.
 */
package draritor.avantrade.foundation.model.domain;

import java.io.Serializable;

public class TransactionFlow implements Serializable {

	private static final long serialVersionUID = 1L;

	private String inputState;
	private String outputState;
	private String pendingState;

	public String getInputState() {
		return inputState;
	}

	public void setInputState(String inputState) {
		this.inputState = inputState;
	}

	public String getOutputState() {
		return outputState;
	}

	public void setOutputState(String outputState) {
		this.outputState = outputState;
	}

	public String getPendingState() {
		return pendingState;
	}

	public void setPendingState(String pendingState) {
		this.pendingState = pendingState;
	}
}
