/*
 * Serializable carrier for one audit event, built by AuditTransformer and read by
 * AuditIntegration; it has getters only, so every value is fixed at construction.
 */
package draritor.avantrade.foundation.model.integration.audit;

import draritor.avantrade.foundation.model.constant.ActionType;
import draritor.avantrade.foundation.model.constant.ControlType;

import java.io.Serializable;
import java.util.UUID;

public class AuditWrapper implements Serializable {

	private static final long serialVersionUID = 4407892305931777212L;
	private UUID sessionId;
    private UUID auditId;    
    private ControlType.Control controlType;
    private ActionType.Action actionType;
    private int moduleId; 
    /**
     * currentObject and previousObject are typed as Object, so serializing a wrapper fails at
     * runtime if either holds a value that is not serializable.
     */
    private Object currentObject;
    private Object previousObject;
    private String remarks;

    /**
     * auditId comes before sessionId, and previousObject before currentObject; each pair shares a
     * type, so swapped arguments still compile.
     */
    public AuditWrapper(UUID auditId, UUID sessionId, ControlType.Control controlType, ActionType.Action actionType, int moduleId, Object previousObject, Object currentObject) {
        super();
        this.auditId = auditId;
        this.sessionId = sessionId;
        this.controlType = controlType;
        this.actionType = actionType;
        this.moduleId = moduleId;
        this.previousObject = previousObject;
        this.currentObject = currentObject;
    }
    
    public UUID getAuditId() {
        return auditId;
    }
    
    public UUID getSessionId() {
        return sessionId;
    }


    public ControlType.Control getControlType() {
        return controlType;
    }


    public ActionType.Action getActionType() {
        return actionType;
    }


    public int getModuleId() {
        return moduleId;
    }

    public Object getCurrentObject() {
        return currentObject;
    }

    public Object getPreviousObject() {
        return previousObject;
    }

    public String getRemarks() {
        return remarks;
    }

	@Override
	public String toString() {
		// Prints both object snapshots through their own toString, which is what
		// AuditTransformer's info log shows.
		return "AuditWrapper [actionType=" + actionType + ", auditId=" + auditId + ", controlType=" + controlType
				+ ", currentObject=" + currentObject + ", moduleId=" + moduleId + ", previousObject=" + previousObject
				+ ", remarks=" + remarks + ", sessionId=" + sessionId + "]";
	}
}
