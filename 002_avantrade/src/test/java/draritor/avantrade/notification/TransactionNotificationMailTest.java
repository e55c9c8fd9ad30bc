/*
 * Runs the transaction notification job against a GreenMail server started on a free port for each
 * test, with the MAIL_PORT system parameter pointed at that port before the test and set back
 * afterwards. The first test checks that the job records one successful NOTIFICATION_HISTORY row
 * for the seeded order and that the server receives a mail naming it. The second runs the job and
 * then sends a notification mail through the mail engine, whose sender bean reads its port from
 * the bean and not from SYS_PARAM, so that port is switched as well.
 */
package draritor.avantrade.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.Arrays;

import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mail.javamail.JavaMailSenderImpl;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import draritor.avantrade.notification.domain.MailMessage;
import draritor.avantrade.notification.engine.MailEngine;
import draritor.avantrade.support.ApprovalTestSupport;
import draritor.avantrade.ut.web.jobs.TransactionNotificationJob;

/**
 * The scheduler task "Transaction notification e-mails" mails a seeded order that went into a batch
 * order today (Budi Santoso's subscription CS-3700012) to its customer, through an SMTP server (GreenMail) on a
 * free port, and records the mail in NOTIFICATION_HISTORY; the notification mails (the task "Send mails") still go
 * out after it.
 */
public class TransactionNotificationMailTest extends ApprovalTestSupport {

	/**
	 * The order number is also the message text the job records in NOTIFICATION_HISTORY, which is
	 * how its rows are found.
	 */
	private static final String ORDER = "CS-3700012";

	private int port;
	private GreenMail smtp;

	@Before
	public void startSmtp() throws Exception {
		// Binding port 0 makes the operating system pick a free port; try-with-resources closes
		// the socket so GreenMail can bind the same port next.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		// The transaction job takes its SMTP port from this parameter, so it must be set before
		// the job runs.
		execute("UPDATE SYS_PARAM SET PARAM_VALUE = ? WHERE SYS_PARAM_ID = 'MAIL_PORT'", String.valueOf(port));
		smtp = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP))
				.withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
		smtp.start();
	}

	@After
	public void stopSmtp() throws Exception {
		smtp.stop();
		// Runs after every test, passed or failed, and sets the parameter back to a fixed value.
		execute("UPDATE SYS_PARAM SET PARAM_VALUE = '2531' WHERE SYS_PARAM_ID = 'MAIL_PORT'");
	}

	@Test
	public void seededBatchOrderedOrderIsMailed() throws Exception {
		// a mail recorded by an earlier run would hold this one back
		execute("DELETE FROM NOTIFICATION_HISTORY WHERE MESSAGE = ?", ORDER);
		// The job is created directly with new, not fetched from the context.
		new TransactionNotificationJob().processEmailNotificationAfterBatchOrder();
		// Exactly one row for the order with no failure reason and this recipient; a duplicate
		// send would also fail this.
		assertEquals("sent, no failure", 1, number("SELECT COUNT(*) FROM NOTIFICATION_HISTORY WHERE MESSAGE = ? AND FAIL_REASON IS NULL "
				+ "AND RECIPIENT = 'budi@mail.co.id'", ORDER));
		assertEquals(0, number("SELECT COUNT(*) FROM NOTIFICATION_HISTORY WHERE MESSAGE = ? AND FAIL_REASON IS NOT NULL", ORDER));
		boolean received = false;
		for (MimeMessage mail : smtp.getReceivedMessages()) {
			// Only the first recipient of each received mail is compared, and its body must
			// contain the order number.
			received |= mail.getAllRecipients()[0].toString().equals("budi@mail.co.id")
					&& String.valueOf(mail.getContent()).contains(ORDER);
		}
		assertTrue("the customer's mail names the order", received);
	}

	/** The transaction mails read their templates from files; the notification mails keep the template of the class path. */
	@Test
	public void notificationMailsGoOnAfterTheTransactionMails() throws Exception {
		// Runs first so the notification mail is sent after the transaction mails have gone out.
		new TransactionNotificationJob().processEmailNotificationAfterBatchOrder();
		JavaMailSenderImpl sender = bean("mailSender");
		int settingsPort = sender.getPort();
		// The mail engine sends through this bean, so its port is switched to the test server and
		// restored in finally.
		sender.setPort(port);
		try {
			MailMessage message = new MailMessage();
			message.setSubject("Holiday");
			message.setTo("admin@localhost");
			message.setMessage("Closed after the transaction mails.");
			((MailEngine) bean("mailEngine")).sendEmail(Arrays.asList(message));
		} finally {
			sender.setPort(settingsPort);
		}
		// The notification mail is recorded in the same history table, found by its message text.
		assertEquals(1, number("SELECT COUNT(*) FROM NOTIFICATION_HISTORY WHERE MESSAGE = ? AND FAIL_REASON IS NULL",
				"Closed after the transaction mails."));
		boolean received = false;
		for (MimeMessage mail : smtp.getReceivedMessages()) {
			// The subject gains the fixed "Avantrade Notification - " prefix in front of
			// "Holiday".
			received |= "Avantrade Notification - Holiday".equals(mail.getSubject());
		}
		assertTrue(received);
	}
}
