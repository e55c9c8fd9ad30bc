package draritor.avantrade.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import javax.mail.internet.MimeMessage;

import org.junit.Test;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import draritor.avantrade.support.ApprovalTestSupport;
import draritor.avantrade.ut.web.jobs.TransactionNotificationJob;

/**
 * Issue 53: the scheduler task "Transaction notification e-mails" mails a seeded order that went into a batch
 * order today (Budi Santoso's subscription CS-3700012) to its customer, through an SMTP server (GreenMail) on a
 * free port, and records the mail in NOTIFICATION_HISTORY.
 */
public class TransactionNotificationMailTest extends ApprovalTestSupport {

	private static final String ORDER = "CS-3700012";

	@Test
	public void seededBatchOrderedOrderIsMailed() throws Exception {
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		execute("UPDATE SYS_PARAM SET PARAM_VALUE = ? WHERE SYS_PARAM_ID = 'MAIL_PORT'", String.valueOf(port));
		GreenMail smtp = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP))
				.withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
		smtp.start();
		// a mail recorded by an earlier run would hold this one back
		execute("DELETE FROM NOTIFICATION_HISTORY WHERE MESSAGE = ?", ORDER);
		try {
			new TransactionNotificationJob().processEmailNotificationAfterBatchOrder();
			assertEquals("sent, no failure", 1, number("SELECT COUNT(*) FROM NOTIFICATION_HISTORY WHERE MESSAGE = ? AND FAIL_REASON IS NULL "
					+ "AND RECIPIENT = 'budi@mail.local'", ORDER));
			assertEquals(0, number("SELECT COUNT(*) FROM NOTIFICATION_HISTORY WHERE MESSAGE = ? AND FAIL_REASON IS NOT NULL", ORDER));
			boolean received = false;
			for (MimeMessage mail : smtp.getReceivedMessages()) {
				received |= mail.getAllRecipients()[0].toString().equals("budi@mail.local")
						&& String.valueOf(mail.getContent()).contains(ORDER);
			}
			assertTrue("the customer's mail names the order", received);
		} finally {
			smtp.stop();
			execute("UPDATE SYS_PARAM SET PARAM_VALUE = '2531' WHERE SYS_PARAM_ID = 'MAIL_PORT'");
		}
	}
}
