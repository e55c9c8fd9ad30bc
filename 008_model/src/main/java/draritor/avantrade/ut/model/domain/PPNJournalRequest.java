/*
 * Carries two maps of untyped values for a journal request. No keys are defined or checked here,
 * and the class does not implement Serializable.
 */
package draritor.avantrade.ut.model.domain;

import java.util.Map;

public class PPNJournalRequest {

	private Map<String, Object> xferInfo;
	
	private Map<String, Object> xferXfOn;

	public Map<String, Object> getXferInfo() {
		return xferInfo;
	}

	public void setXferInfo(Map<String, Object> xferInfo) {
		this.xferInfo = xferInfo;
	}

	public Map<String, Object> getXferXfOn() {
		return xferXfOn;
	}

	public void setXferXfOn(Map<String, Object> xferXfOn) {
		this.xferXfOn = xferXfOn;
	}
	
}
