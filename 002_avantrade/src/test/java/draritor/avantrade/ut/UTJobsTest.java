/*
 * Runs each unit trust scheduler job through its entry method against the database and checks the
 * rows and ledger changes each one leaves. One core-banking gateway is started for the whole
 * class. Its address is put into the cached DBCRON_URL parameter, so the jobs that post transfers
 * reach it. Tests that need their own data insert it, and where later tests could see it they
 * delete it again in finally blocks. The mail test also points the MAIL_PORT parameter at a
 * GreenMail SMTP server on a free port and resets it afterwards.
 */
package draritor.avantrade.ut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.net.ServerSocket;
import java.util.UUID;

import javax.mail.internet.MimeMessage;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import draritor.avantrade.foundation.model.engine.AccountEngine;
import draritor.avantrade.foundation.model.engine.BusinessUtil;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.support.ApprovalTestSupport;
import draritor.avantrade.ut.model.domain.AccountBalance;
import draritor.avantrade.ut.model.engine.AccountBalanceEngine;
import draritor.avantrade.ut.web.jobs.DRIPSettlementProcessJob;
import draritor.avantrade.ut.web.jobs.FundPriceProcessingJob;
import draritor.avantrade.ut.web.jobs.PPNJournalSchedulerJob;
import draritor.avantrade.ut.web.jobs.TransactionNotificationJob;
import draritor.avantrade.ut.web.jobs.UpdateNCBSAccountStatusJob;
import ncbsgateway.NcbsGateway;

/**
 * UT jobs: the unit trust scheduler tasks, each run as the scheduler runs it (a new job's entry
 * method), on the shipped schema and seed, with the core-banking stand-in and an SMTP server on free ports.
 */
public class UTJobsTest extends ApprovalTestSupport {

	/**
	 * Shared by every test in the class; its ledger is read directly to check postings and account
	 * flags.
	 */
	private static NcbsGateway gateway;

	@BeforeClass
	public static void start() throws Exception {
		// The gateway must be running before the URL is cached, because the URL is built from its
		// port.
		gateway = startGateway();
		// The cached parameter points the jobs at the local gateway's /transfer/casa-gl path on
		// loopback, so no job reaches a real host.
		draritor.infinity.util.CacheHelper.putObjectInCache(draritor.infinity.util.CacheHelper.SYS_PARAM, "DBCRON_URL",
				"http://127.0.0.1:" + gateway.getPort() + "/transfer/casa-gl");
	}

	@AfterClass
	public static void stop() {
		// Stopped once, after all tests, because it is shared.
		gateway.stop();
	}

	/** The two seeded NAV groups are processed (S); a process left running (E) holds every run back. */
	@Test
	public void fundPriceProcessingRunsTheQueuedGroups() throws Exception {
		// An extra process row in status E for a seeded price group makes the job hold back every
		// queued group.
		UUID running = UUID.randomUUID();
		execute("INSERT INTO UT_FUND_PRICE_PROCESS (FUND_PRICE_PROCESS_ID, PRICE_GROUP_ID, STATUS, RETRY_COUNT, CREATED_DATE) "
				+ "VALUES (?, CAST('73400000-0000-0000-0000-000000000113' AS UUID), 'E', 0, CURRENT_TIMESTAMP)", running);
		// With the E row present, seeded process 411 must stay at U, meaning it was not processed.
		new FundPriceProcessingJob().processFundPriceGroup();
		assertEquals("U", text("SELECT STATUS FROM UT_FUND_PRICE_PROCESS WHERE FUND_PRICE_PROCESS_ID = ?",
				UUID.fromString("74000000-0000-0000-0000-000000000411")));

		// Removing the E row frees the queue, so the second run processes both seeded groups.
		execute("DELETE FROM UT_FUND_PRICE_PROCESS WHERE FUND_PRICE_PROCESS_ID = ?", running);
		new FundPriceProcessingJob().processFundPriceGroup();
		// The single placeholder is bound to 411 and the literal in the list is 412, so a count of
		// 2 means both reached S.
		assertEquals(2, number("SELECT COUNT(*) FROM UT_FUND_PRICE_PROCESS WHERE STATUS = 'S' AND FUND_PRICE_PROCESS_ID IN (?, "
				+ "CAST('74000000-0000-0000-0000-000000000412' AS UUID))", UUID.fromString("74000000-0000-0000-0000-000000000411")));
	}

	/** The two queued journal requests are posted from the fee income GL to the VAT payable GL. */
	@Test
	public void ppnJournalJobSendsTheQueuedRequests() throws Exception {
		// The VAT GL balance is read before the run, so the check measures only what this job
		// posts.
		BigDecimal vatBefore = gateway.getLedger().account("990000002").balance;
		new PPNJournalSchedulerJob().sendPPNJournalRequest();
		// compareTo is used so that a scale difference such as 3300.00 against 3300 does not fail
		// the equality; the two requests together must add exactly 3300.
		assertEquals(0, vatBefore.add(new BigDecimal("3300")).compareTo(gateway.getLedger().account("990000002").balance));
		// No task may be left in NEW, and the seeded task 401 must end in SUCCESS.
		assertEquals(0, number("SELECT COUNT(*) FROM NCBS_TASK WHERE TASK_STATUS = ?", "NEW"));
		assertEquals("SUCCESS", text("SELECT TASK_STATUS FROM NCBS_TASK WHERE TASK_ID = ?",
				UUID.fromString("74000000-0000-0000-0000-000000000401")));
	}

	/** The two seeded accounts are flagged at core banking; the flags are recorded and the accounts leave the queue. */
	@Test
	public void ncbsAccountStatusJobFlagsTheQueuedAccounts() throws Exception {
		// The job must set the flag at core banking for both seeded settlement accounts.
		new UpdateNCBSAccountStatusJob().updateNCBSAccountStatus();
		assertEquals("Y", gateway.getLedger().account("100100001").flag);
		assertEquals("Y", gateway.getLedger().account("100200001").flag);
		// Each account must have at least one history row with flag -1; DISTINCT keeps repeated
		// rows from inflating the count past 2.
		assertEquals(2, number("SELECT COUNT(DISTINCT STL_ACCOUNT_NO) FROM NCBS_ACCOUNT_HISTORY WHERE ACCOUNT_FLAG = ? "
				+ "AND STL_ACCOUNT_NO IN ('100100001', '100200001')", -1));
		assertEquals(-1, number("SELECT NCBS_ACC_STATUS FROM SETTLEMENT_ACCOUNT WHERE STL_ACCOUNT_ID = ?",
				UUID.fromString("52500000-0000-0000-0000-000000000303")));
		// The engine's queue query must come back empty, which proves the flagged accounts are no
		// longer selected.
		assertEquals("no account is queued any more", 0, ((AccountEngine) bean("accountEngine")).getNCBSSettlementAccountStatus().size());
	}

	/** The day's orders that went into a batch order are mailed to their customers, and the mails recorded. */
	@Test
	public void transactionNotificationJobMailsTheOrderedTransactions() throws Exception {
		int port;
		// Binding port 0 makes the system pick a free port; the socket is closed before GreenMail
		// binds that port.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		// The mail engine reads its port from SYS_PARAM, so the row is updated before the job
		// runs.
		execute("UPDATE SYS_PARAM SET PARAM_VALUE = ? WHERE SYS_PARAM_ID = 'MAIL_PORT'", String.valueOf(port));
		// as the launcher's: any user and password log in (the engine always logs in)
		GreenMail smtp = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP))
				.withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
		smtp.start();
		// two orders of Budi Santoso (INV0000100101, Mandiri Balanced Fund) entered a minute ago and put into a batch order
		for (Object[] order : new Object[][] { { "UT40-JOB-1", 10 }, { "UT40-JOB-2", 20 } }) {
			// The subquery's single RANDOM_UUID gives TRANSACTION_ID and TRX_ID the same fresh
			// value in each row; order[1] fills TRX_TYPE and order[0] fills TRX_NO.
			execute("INSERT INTO UT_TRANSACTION (TRANSACTION_ID, TRX_ID, CUSTOMER_ID, INV_ACCOUNT_ID, PRODUCT_ID, TRX_CURRENCY, TRX_TYPE, "
					+ "TRX_DATE, PRICE_DATE, TRX_NO, TRX_AMOUNT, ORDER_UNIT, TRX_FLOW_STATUS, PROCESS_STATUS, CREATED_BY, CREATED_DATE) "
					+ "SELECT U, U, CAST('52200000-0000-0000-0000-000000000001' AS UUID), CAST('52500000-0000-0000-0000-000000000311' AS UUID), "
					+ "CAST('73400000-0000-0000-0000-000000000004' AS UUID), 'IDR', ?, CURRENT_DATE, CURRENT_DATE + 1, ?, 1500000, 100, "
					+ "'ORD', 'PRE_ALL', 'admin', DATEADD(MINUTE, -1, CURRENT_TIMESTAMP) FROM (SELECT RANDOM_UUID() U)", order[1], order[0]);
		}
		// The finally block removes the inserted orders, stops the server and resets the port even
		// if an assertion fails.
		try {
			new TransactionNotificationJob().processEmailNotificationAfterBatchOrder();
			// A null FAIL_REASON means both mails were recorded as sent, and each message begins
			// with its order's TRX_NO.
			assertEquals(2, number("SELECT COUNT(*) FROM NOTIFICATION_HISTORY WHERE FAIL_REASON IS NULL AND RECIPIENT = ? "
					+ "AND MESSAGE LIKE 'UT40-JOB-%'", "budi@mail.co.id"));
			MimeMessage mail = null;
			// The last received message whose first recipient is the customer is kept, so its
			// subject can be checked.
			for (MimeMessage received : smtp.getReceivedMessages()) {
				mail = received.getAllRecipients()[0].toString().equals("budi@mail.co.id") ? received : mail;
			}
			assertEquals("Notifikasi Transaksi Reksa Dana", mail.getSubject());
		} finally {
			// Later tests must not see these orders.
			execute("DELETE FROM UT_TRANSACTION WHERE TRX_NO LIKE ?", "UT40-JOB-%");
			smtp.stop();
			// The parameter is set back so that no later mail goes to the stopped server's port.
			execute("UPDATE SYS_PARAM SET PARAM_VALUE = '2531' WHERE SYS_PARAM_ID = 'MAIL_PORT'");
		}
	}

	/** The latest day's balance of an investment account in a fund; none: null. */
	@Test
	public void accountBalanceIsTheLatestDays() throws Exception {
		// A fresh account id means no seeded balance can be the latest one.
		UUID account = UUID.randomUUID();
		UUID product = UUID.fromString("73400000-0000-0000-0000-000000000004");
		// The first day string ends in 1 and gets 10 units; the second gets 12, so the later day
		// holds the larger value.
		for (String day : new String[] { "2026-12-01", "2026-12-02" }) {
			execute("INSERT INTO UT_ACCOUNT_BALANCE (BALANCE_ID, INV_ACCOUNT_ID, PRODUCT_ID, BALANCE_DATE, CURRENT_UNIT) "
					+ "VALUES (RANDOM_UUID(), ?, ?, CAST(? AS DATE), ?)", account, product, day, day.endsWith("1") ? 10 : 12);
		}
		AccountBalanceEngine engine = new AccountBalanceEngine();
		AccountBalance balance = engine.selectLatestAccountBalanceByInvestmentAccountIdAndProductId(account, product);
		// The engine must return the later day's 12 units; compareTo ignores scale.
		assertEquals(0, new BigDecimal("12").compareTo(balance.getCurrentUnit()));
		// An account without balances yields null, not an exception.
		assertNull(engine.selectLatestAccountBalanceByInvestmentAccountIdAndProductId(UUID.randomUUID(), product));
	}

	/**
	 * The seeded RSP orders of today: Budi Santoso's (covered by his account) goes into a settlement batch and its
	 * first phase file; PT Maju Bersama's (not covered) is cancelled and retried on the next business day.
	 */
	@Test
	public void dripSettlementSettlesOrRetriesTodaysRspOrders() throws Exception {
		// The job does not settle on a holiday, so the test is skipped rather than failed on such
		// a day.
		Assume.assumeFalse("no DRIP settlement on a holiday", ((BusinessUtil) bean("BusinessUtil")).isHoliday(DateUtil.getTodayDate()));
		new DRIPSettlementProcessJob().processDRIPSettlementGroup();
		UUID covered = UUID.fromString("74000000-0000-0000-0000-000000000421");
		// The covered order must be in exactly one batch of type 2, and its settlement must be in
		// the first posting phase.
		assertEquals(1, number("SELECT COUNT(*) FROM UT_BATCH WHERE TRX_ID = ? AND BATCH_TYPE = 2", covered));
		assertEquals("SUBS_PF_P1", text("SELECT POSTING_FILE_PHASE FROM TRX_SETTLEMENT WHERE TRX_ID = ?", covered));
		UUID underfunded = UUID.fromString("74000000-0000-0000-0000-000000000422");
		// The underfunded order is cancelled.
		assertEquals("CAN", text("SELECT TRX_FLOW_STATUS FROM UT_TRANSACTION WHERE TRANSACTION_ID = ?", underfunded));
		// A retry order of type 11 with retry count 1, dated after today and with settlement
		// status 0, must exist for the underfunded account.
		assertEquals("the retry waits for the next business day", 1, number("SELECT COUNT(*) FROM UT_TRANSACTION T JOIN TRX_SETTLEMENT S "
				+ "ON S.TRX_ID = T.TRANSACTION_ID WHERE T.TRX_TYPE = 11 AND T.RETRY_COUNT = 1 AND T.TRX_DATE > CURRENT_DATE "
				+ "AND S.SETTLEMENT_STATUS = 0 AND T.INV_ACCOUNT_ID = ?", UUID.fromString("72600000-0000-0000-0000-000000000013")));
	}
}
