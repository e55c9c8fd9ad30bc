/*
 * Stands in for the maker's framework class com.draritor.audit.support.DefaultAuditPerformer: the
 * audit performer used when none is set. Storing the audit trail needs the maker's audit tables and
 * writer, which are not here.
 */
package com.draritor.audit.support;

import java.util.Date;

public class DefaultAuditPerformer implements AuditPerformer {

	@Override
	public void doAudit(String sessionId, int moduleId, int actionCode, int controlCode, Date auditDate,
			Object currentObject, Object previousObject) throws Exception {
		throw new UnsupportedOperationException(
				"DefaultAuditPerformer.doAudit needs the maker's audit trail tables and writer");
	}
}
