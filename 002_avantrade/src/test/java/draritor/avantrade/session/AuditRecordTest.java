/*
 * Checks that submitting a login activity produces exactly one audit record at INFO and nothing
 * else. A capturing appender is attached to the audit performer's logger and the audit
 * integration's logger, so an error logged by either would add an event and fail the count. The
 * appender is removed in finally, leaving both loggers as they were for other tests.
 */
package draritor.avantrade.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;
import org.junit.Test;

import com.draritor.audit.support.DefaultAuditPerformer;

import draritor.avantrade.foundation.model.constant.ControlType;
import draritor.avantrade.foundation.model.domain.UserActivity;
import draritor.avantrade.foundation.model.engine.UserActivityEngine;
import draritor.avantrade.foundation.model.integration.audit.AuditIntegration;
import draritor.avantrade.support.ApprovalTestSupport;

/**
 * The audit of a login as the login handler hands it on (UserActivityEngine, the user activity
 * flow's wire-tap to AuditTransformer and AuditIntegration): the audit performer records it in the
 * log, and no error is logged.
 */
public class AuditRecordTest extends ApprovalTestSupport {

	@Test
	public void loginActivityIsAuditedWithoutError() throws Exception {
		// A thread-safe list keeps events appended from any thread that logs during the
		// submission.
		final List<LogEvent> events = new CopyOnWriteArrayList<LogEvent>();
		// The appender has no filter and no layout, and it ignores its own exceptions; it only
		// collects events.
		AbstractAppender appender = new AbstractAppender("audit-record", null, null, true, Property.EMPTY_ARRAY) {
			@Override
			public void append(LogEvent event) {
				// Copied with toImmutable because Log4j may reuse the same mutable event object
				// for later log calls.
				events.add(event.toImmutable());
			}
		};
		appender.start();
		Logger performer = (Logger) LogManager.getLogger(DefaultAuditPerformer.class);
		Logger integration = (Logger) LogManager.getLogger(AuditIntegration.class);
		performer.addAppender(appender);
		integration.addAppender(appender);
		try {
			UserActivity activity = new UserActivity();
			activity.setUsername("admin");
			activity.setIpAddress("127.0.0.1");
			UUID session = UUID.randomUUID();
			((UserActivityEngine) bean("UserActivityEngine")).submitActivity(ControlType.Control.LOGIN, activity, session);

			// Exactly one event: an error from either logger would make two or more.
			assertEquals(events.toString(), 1, events.size());
			assertEquals(Level.INFO, events.get(0).getLevel());
			String record = events.get(0).getMessage().getFormattedMessage();
			// The record must name the session id passed in and the UserActivity class.
			assertTrue(record, record.contains(session.toString()) && record.contains(UserActivity.class.getName()));
		} finally {
			performer.removeAppender(appender);
			integration.removeAppender(appender);
			appender.stop();
		}
	}
}
