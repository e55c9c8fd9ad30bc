/*
 * Collects message metadata such as node, transaction, submitter, approver, session and audit
 * values in one string-keyed map behind typed accessors. Most getters return null when a key is
 * absent or holds null. They cast the stored value to UUID or String, so a setter that takes
 * Object must be given a value of the matching type. Setting the transaction id also sets the
 * audit id.
 */
package draritor.avantrade.foundation.model.integration;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class MessageHeader implements Serializable {
	private static final long serialVersionUID = -8982626832159910814L;

	/**
	 * Values are stored as given, and serializing the header also serializes them, so each must be
	 * serializable.
	 */
	private Map<String, Object> headerMap = new HashMap<>();
	
	/**
	 * LastUpdatedByInterceptor expects to find this header among the message headers under this
	 * key.
	 */
	public static final String MESSAGE_HEADER = "MESSAGE_HEADER";
	private static final String AVM_NODE_ID = "NODE_ID";
	private static final String AVM_TRX_ID = "TRX_ID";
	private static final String AVM_SUBMITTER_ID = "SUBMITTER_ID";
	private static final String AVM_APPROVER_ID = "APPROVER_ID";
	private static final String AVM_REMARKS = "REMARKS";
	private static final String AVM_SUBMITTER_NAME = "SUBMITTER_NAME";
	private static final String AVM_APPROVER_NAME = "APPROVER_NAME";

	private static final String AUDIT_SESSION_ID = "SESSION_ID";
	private static final String AUDIT_MODULE_ID = "MODULE_ID";
	private static final String AUDIT_PREVIOUS_OBJECT = "PREVIOUS_OBJECT";
	private static final String AUDIT_CURRENT_OBJECT = "CURRENT_OBJECT";
	private static final String AUDIT_AUDIT_ID = "AUDIT_ID";
	
	public MessageHeader() {
		
	}

	public void setNodeId(Object nodeId) {
		this.headerMap.put(AVM_NODE_ID, nodeId);
	}
	
	public UUID getNodeId() {
		if (!isKeyExists(AVM_NODE_ID)) {
			return null;
		}
		// A non-UUID value stored through setNodeId fails here with ClassCastException.
		return (UUID)this.headerMap.get(AVM_NODE_ID);
	}
	
	public void setTrxId(Object trxId) {
		this.headerMap.put(AVM_TRX_ID, trxId);
		// The same value goes under the audit key, so getAuditId returns the transaction id until
		// setAuditid replaces it; calling setTrxId afterwards overwrites it again.
		this.headerMap.put(AUDIT_AUDIT_ID, trxId);
	}
	
	public UUID getTrxId() {
		if (!isKeyExists(AVM_TRX_ID)) {
			return null;
		}
		return (UUID)headerMap.get(AVM_TRX_ID);
	}
	
	public void setSubmitterName(String submitterName) {
		headerMap.put(AVM_SUBMITTER_NAME, submitterName);
	}
	
	public String getSubmitterName() {
		if (!isKeyExists(AVM_SUBMITTER_NAME)) {
			return null;
		}
		return (String) headerMap.get(AVM_SUBMITTER_NAME);
	}
	
	public void setSubmitterId(UUID submitterId) {
		headerMap.put(AVM_SUBMITTER_ID, submitterId);
	}
	
	public UUID getSubmitterId() {
		if (!isKeyExists(AVM_SUBMITTER_ID)) {
			return null;
		}
		return (UUID) headerMap.get(AVM_SUBMITTER_ID);
	}
	
	public void setApproverId(UUID approverId) {
		headerMap.put(AVM_APPROVER_ID, approverId);
	}
	
	public UUID getApproverId() {
		if (!isKeyExists(AVM_APPROVER_ID)) {
			return null;
		}
		return (UUID)headerMap.get(AVM_APPROVER_ID);
	}
	
	public void setApproverName(String approverName) {
		headerMap.put(AVM_APPROVER_NAME, approverName);
	}
	
	public String getApproverName() {
		if (!isKeyExists(AVM_APPROVER_NAME)) {
			return null;
		}
		return (String)headerMap.get(AVM_APPROVER_NAME);
	}
	
	public void setRemarks(String remarks) {
		headerMap.put(AVM_REMARKS, remarks);
	}
	
	public String getRemarks() {
		// No presence check is needed, because a missing key already yields null from the map.
		return (String) headerMap.get(AVM_REMARKS);
	}
	
	public void setSessionId(Object sessionId) {
		headerMap.put(AUDIT_SESSION_ID, sessionId);
	}

	public UUID getSessionId() {
		if (!isKeyExists(AUDIT_SESSION_ID)) {
			return null;
		}
		return (UUID) headerMap.get(AUDIT_SESSION_ID);
	}

	public void setAuditid(Object auditId) {
		headerMap.put(AUDIT_AUDIT_ID, auditId);
	}
	
	public UUID getAuditId() {
		if (!isKeyExists(AUDIT_AUDIT_ID)) {
			return null;
		}
		return (UUID) headerMap.get(AUDIT_AUDIT_ID);
	}
	
	public void setModuleId(int moduleId) {
		headerMap.put(AUDIT_MODULE_ID, moduleId);
	}

	public int getModuleId() {
		// Parses the stored value's text, so 7 stored as an Integer returns 7. If no module id was
		// set, get returns null and toString throws NullPointerException.
		return Integer.parseInt(headerMap.get(AUDIT_MODULE_ID).toString());
	}

	public void setPreviousObject(Object previousObject) {
		headerMap.put(AUDIT_PREVIOUS_OBJECT, previousObject);
	}

	public Object getPreviousObject() {
		return headerMap.get(AUDIT_PREVIOUS_OBJECT);
	}

	public void setCurrentObject(Object currentObject) {
		headerMap.put(AUDIT_CURRENT_OBJECT, currentObject);
	}

	public Object getCurrentObject() {
		return headerMap.get(AUDIT_CURRENT_OBJECT);
	}
	
	private boolean isKeyExists(String key) {
		// Treats a key mapped to null the same as a missing key.
		return headerMap.get(key) == null ? false : true;
	}
}
