/*
 * Checks that an error a DAO logs through the log4j 1 API ends up in log4j 2. A writer appender on
 * the log4j 2 root logger captures every event into a StringWriter, and an oversized insert makes
 * the DAO fail. The captured text must then hold the level together with the DAO's logger name.
 */
package draritor.avantrade.administration;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringWriter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.appender.WriterAppender;
import org.apache.logging.log4j.core.layout.PatternLayout;
import org.junit.Test;

import draritor.avantrade.foundation.model.dao.DataAccessException;
import draritor.avantrade.foundation.model.dao.SettlementHistoryDAO;
import draritor.avantrade.foundation.model.domain.SettlementHistory;
import draritor.avantrade.support.ApprovalTestSupport;

/**
 * The errors that the program's classes log through log4j 1 (org.apache.log4j.Logger) reach the
 * program's log4j 2, on the shipped context, schema and seed (H2 in memory).
 */
public class LegacyLoggingTest extends ApprovalTestSupport {

	@Test
	public void log4j1ErrorReachesLog4j2() throws Exception {
		StringWriter out = new StringWriter();
		// The pattern writes the level and then the logger name, so an error from the DAO reads
		// "ERROR " followed by its class name.
		WriterAppender appender = WriterAppender.createAppender(PatternLayout.newBuilder().withPattern("%p %c %m%n").build(),
				null, out, "legacy-logging-test", false, true);
		appender.start();
		Logger root = (Logger) LogManager.getRootLogger();
		root.addAppender(appender);
		try {
			SettlementHistory history = new SettlementHistory();
			// longer than SETTLEMENT_HISTORY.STL_ACCOUNT_NO (50)
			history.setStlAccountNo(new String(new char[60]).replace('\0', '9'));
			((SettlementHistoryDAO) bean("SettlementHistoryDAO")).insertSettlementHistory(history);
			// Reached only if the insert succeeds; the AssertionError from fail is not caught by
			// the DataAccessException handler.
			fail("the insert fails");
		} catch (DataAccessException expected) {
			assertTrue(out.toString(), out.toString().contains("ERROR " + SettlementHistoryDAO.class.getName()));
		} finally {
			// Detaching and stopping the appender in finally keeps the log events of later tests
			// out of this writer.
			root.removeAppender(appender);
			appender.stop();
		}
	}
}
