/*
 * Stands in for the maker's framework class com.draritor.audit.support.DefaultAuditPerformer: the
 * audit performer used when none is set. The maker's audit trail tables and writer are not here, so
 * each audit is recorded as one INFO line of the log: session, module, action and control codes,
 * date, and the class of the current and previous objects. The program ships no logging
 * configuration (log4j2's default shows errors only), so this logger is set to show INFO.
 */
package com.draritor.audit.support;

import java.util.Date;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.config.Configurator;

public class DefaultAuditPerformer implements AuditPerformer {

	private static final Logger log = LogManager.getLogger(DefaultAuditPerformer.class);

	static {
		Configurator.setLevel(DefaultAuditPerformer.class.getName(), Level.INFO);
	}

	@Override
	public void doAudit(String sessionId, int moduleId, int actionCode, int controlCode, Date auditDate,
			Object currentObject, Object previousObject) throws Exception {
		log.info("audit: session {}, module {}, action {}, control {}, date {}, current {}, previous {}", sessionId,
				moduleId, actionCode, controlCode, auditDate, className(currentObject), className(previousObject));
	}

	private static String className(Object object) {
		return object == null ? null : object.getClass().getName();
	}
}
