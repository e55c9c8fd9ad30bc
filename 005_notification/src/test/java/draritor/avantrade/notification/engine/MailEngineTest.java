/*
 * Tests MailEngine with two in-memory subclasses. History is a MailNotificationDAO that keeps rows
 * in a list and returns a preset success count. MailServer is a JavaMailSenderImpl that counts
 * sends and refuses one send for each queued reason. The instance initializer wires both into a
 * new engine, and JUnit creates a new test instance per test, so no state carries over between
 * tests. The server is set both as the mail sender and as the sender implementation.
 */
package draritor.avantrade.notification.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import draritor.DraritorException;
import draritor.avantrade.notification.dao.MailNotificationDAO;
import draritor.avantrade.notification.domain.MailMessage;
import draritor.avantrade.notification.domain.NotificationHistory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.springframework.mail.MailSendException;
import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.mail.javamail.MimeMessagePreparator;

/**
 * The mail notification job: every message is sent on its own, and each attempt, sent or failed,
 * leaves one history row whose fail reason tells which.
 */
public class MailEngineTest {

	/** The notification history table, held in memory. */
	private static class History extends MailNotificationDAO {
		/**
		 * Every row inserted, in insert order.
		 */
		final List<NotificationHistory> rows = new ArrayList<NotificationHistory>();
		/**
		 * Returned as the number of successful rows, whatever the transaction number.
		 */
		int successCount;
		/**
		 * Makes the success query throw a DraritorException.
		 */
		boolean broken;

		@Override
		public int insertNotificationHistory(NotificationHistory notificationHistory) {
			rows.add(notificationHistory);
			return 1;
		}

		@Override
		public int getSuccessNotificationHistory(String trxNo) throws DraritorException {
			if (broken) {
				throw new DraritorException(0, "database down");
			}
			return successCount;
		}
	}

	/** A mail server that refuses the recipients in its list. */
	private static class MailServer extends JavaMailSenderImpl {
		final List<String> refused = new ArrayList<String>();
		int sent;

		@Override
		public void send(MimeMessagePreparator preparator) {
			// Each queued reason refuses exactly one send, and it is removed once used. With one
			// reason queued, the first send fails and every later send goes through.
			if (!refused.isEmpty()) {
				throw new MailSendException(refused.remove(0));
			}
			sent++;
		}
	}

	private final History history = new History();
	private final MailServer server = new MailServer();
	private final MailEngine engine = new MailEngine();

	{
		// Runs for each new test instance, before each test body.
		engine.setMailNotificationDAO(history);
		engine.setMailSender(server);
		engine.setMailSenderImpl(server);
	}

	/**
	 * Sets both the plain text and an empty map, so either sending path has what it reads.
	 */
	private static MailMessage message(String subject, String to) {
		MailMessage message = new MailMessage();
		message.setSubject(subject);
		message.setTo(to);
		message.setMessage("body of " + subject);
		message.setMessageMap(new HashMap<String, Object>());
		return message;
	}

	@Test
	public void oneFailedSendIsRecordedWithItsReasonAndTheRestStillGo() {
		// One character over the 3000 that the history keeps.
		char[] longReason = new char[3001];
		Arrays.fill(longReason, 'x');
		server.refused.add(new String(longReason));

		// The first mail meets the refusal; the second is still sent, so the failure does not stop
		// the batch.
		engine.sendEmail(Arrays.asList(message("Order", "a@bank.example"), message("Fund", "b@bank.example")));

		assertEquals(1, server.sent);
		assertEquals(2, history.rows.size());
		NotificationHistory failed = history.rows.get(0);
		// sendEmail prefixes the subject with "Avantrade Notification - ".
		assertEquals("Avantrade Notification - Order", failed.getSubject());
		assertEquals("a@bank.example", failed.getRecipient());
		assertEquals("email", failed.getMedia());
		assertEquals(3000, failed.getFailReason().length());
		assertNull(history.rows.get(1).getFailReason());
	}

	@Test
	public void customTemplateMailWithABadPortIsRecordedUnderItsTransaction() {
		// The port argument is "smtp", not a number, so the send fails before it reaches
		// MailServer; the row is written under the transaction number.
		engine.sendEmailCustomTemplate(message("Statement", "c@bank.example"), "statement.vm", "01-202605010000000042",
				"mail.bank.example", "smtp", "user", "secret", "noreply@bank.example", "/tmp", "T1");

		assertEquals(0, server.sent);
		NotificationHistory row = history.rows.get(0);
		assertEquals("Statement", row.getSubject());
		assertEquals("01-202605010000000042", row.getMessage());
		assertTrue(row.getFailReason().contains("smtp"));
	}

	@Test
	public void transactionCountsAsNotifiedOnlyWithASuccessfulRow() {
		// A count of 0 means not sent; 1 means sent. When the query throws, the answer is false
		// rather than an exception.
		assertFalse(engine.isAlreadySendNotificationSuccessfully("01-1"));
		history.successCount = 1;
		assertTrue(engine.isAlreadySendNotificationSuccessfully("01-1"));
		history.broken = true;
		assertFalse(engine.isAlreadySendNotificationSuccessfully("01-1"));
	}
}
