/*
 * Builds an AuditWrapper from a message's headers. The audit and session ids, the module and the
 * previous and current objects come from the MessageHeader stored under MESSAGE_HEADER. The
 * control and action types are read as typed values from the CONTROL_TYPE and ACTION_TYPE headers.
 */
package draritor.avantrade.foundation.model.integration.audit;

import draritor.avantrade.foundation.model.constant.ActionType;
import draritor.avantrade.foundation.model.constant.ControlType;
import draritor.avantrade.foundation.model.integration.MessageHeader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.integration.Message;
import org.springframework.integration.MessageHeaders;

public class AuditTransformer {
    private static final Logger log = LogManager.getLogger(AuditTransformer.class);
    private static final String SESSION_ID = "SESSION_ID";
    private static final String ACTION_TYPE = "ACTION_TYPE";
    private static final String CONTROL_TYPE = "CONTROL_TYPE";
    private static final String MODULE_ID = "MODULE_ID";
    
    public AuditWrapper transformAuditObject(Message<Object> message) throws Exception {
        MessageHeaders integrationHeader = message.getHeaders();
        // The cast sits outside the try, so a MESSAGE_HEADER of another type fails without
        // reaching the log below; a missing header gives null and fails inside the try.
        MessageHeader userDefinedHeaders  = (MessageHeader)message.getHeaders().get("MESSAGE_HEADER");
        AuditWrapper wrapper = null;
        
        try {
            wrapper = new AuditWrapper(userDefinedHeaders.getAuditId(), userDefinedHeaders.getSessionId(),
                    integrationHeader.get(CONTROL_TYPE, ControlType.Control.class), 
                    integrationHeader.get(ACTION_TYPE, ActionType.Action.class),
                    userDefinedHeaders.getModuleId(), userDefinedHeaders.getPreviousObject(), userDefinedHeaders.getCurrentObject());
            log.info("transform audit object : " + wrapper);
        } catch (Exception ex) {
            log.info(ex.getMessage(), ex);
            // The failure is logged at info level and rethrown unchanged, so the caller still
            // receives it.
            throw ex;
        }
        return wrapper;    
    }
}
