/*
 * Forwards an AuditWrapper's fields to an AuditPerformer and stamps each record with the current
 * time. By default the performer is a DefaultAuditPerformer, which the setter can replace.
 */
package draritor.avantrade.foundation.model.integration.audit;

import com.draritor.audit.support.AuditPerformer;
import com.draritor.audit.support.DefaultAuditPerformer;

import java.util.Date;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AuditIntegration {
    private static final Logger log = LogManager.getLogger(AuditIntegration.class);
    private AuditPerformer auditPerformer = new DefaultAuditPerformer();
    
    public AuditPerformer getAuditPerformer() {
        return auditPerformer;
    }

    public void setAuditPerformer(AuditPerformer auditPerformer) {
        this.auditPerformer = auditPerformer;
    }

    /**
     * The session id is passed as its string form, and the action and control types as their
     * codes. Any failure, including a null session id, is logged and swallowed, so callers never
     * see an exception from here.
     */
    public void doAudit(Map<String, Object> auditObjects, AuditWrapper auditObject) throws Exception {
        try {
            auditPerformer.doAudit(auditObject.getSessionId().toString(), 
                            auditObject.getModuleId(), auditObject.getActionType().getCode(),
                            auditObject.getControlType().getCode(), new Date(),
                            auditObject.getCurrentObject(), 
                            auditObject.getPreviousObject());
            
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
        }
    }

}
