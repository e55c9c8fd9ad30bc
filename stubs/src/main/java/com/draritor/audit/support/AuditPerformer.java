/*
 * Stands in for the maker's framework interface com.draritor.audit.support.AuditPerformer: records
 * one audited change (session, module, action and control codes, time, current and previous object).
 */
package com.draritor.audit.support;

import java.util.Date;

public interface AuditPerformer {

	void doAudit(String sessionId, int moduleId, int actionCode, int controlCode, Date auditDate,
			Object currentObject, Object previousObject) throws Exception;
}
