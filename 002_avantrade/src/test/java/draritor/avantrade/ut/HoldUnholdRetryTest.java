/*
 * Retries hold and unhold journal entries that failed, through the transaction engine, against a
 * core-banking gateway started on a free port. Before the tests, the cached hold and unhold
 * addresses are pointed at that gateway. After them, the gateway is stopped and the hold row
 * changed by the retry is reset to its seeded failed state, so a later run finds it again. The
 * test compares the gateway ledger before and after the retry and checks the journal rows in the
 * database.
 */
package draritor.avantrade.ut;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import draritor.avantrade.foundation.model.domain.JournalSubs;
import draritor.avantrade.support.ApprovalTestSupport;
import draritor.avantrade.ut.model.engine.TransactionEngine;
import draritor.infinity.util.CacheHelper;
import ncbsgateway.Ledger;
import ncbsgateway.NcbsGateway;

/**
 * Manual hold/unhold through ut TransactionEngine as its pages call it, on the shipped schema and seed,
 * with the core-banking stand-in on a free port: the search lists the journal entries that did not go through;
 * retried, the failed hold of HU-3800001 is placed on the customer's account and drops out of the list, while the
 * unhold of HU-3800003, whose hold reference the core bank does not know, stays submitted.
 */
public class HoldUnholdRetryTest extends ApprovalTestSupport {

	/**
	 * One gateway is shared by start, the test and stop.
	 */
	private static NcbsGateway gateway;

	@BeforeClass
	public static void start() throws Exception {
		gateway = startGateway();
		// a page or test before may have cached the system parameters: the addresses follow the table
		CacheHelper.putObjectInCache(CacheHelper.SYS_PARAM, "API_TARGET_HOLD_V2", "http://127.0.0.1:" + gateway.getPort() + "/fund/hold");
		// Both addresses are put straight into the SYS_PARAM cache, so the engine uses this
		// gateway's port even if the parameters were cached earlier.
		CacheHelper.putObjectInCache(CacheHelper.SYS_PARAM, "API_TARGET_UNHOLD_V2", "http://127.0.0.1:" + gateway.getPort() + "/fund/unhold");
	}

	@AfterClass
	public static void stop() throws Exception {
		gateway.stop();
		// Puts HU-3800001 back to Hold/Submitted with no reference, undoing the retry. The unhold
		// row needs no reset because the retry leaves it unchanged.
		execute("UPDATE UT_JOURNAL_SUBS SET STATUS = 'Hold', TRANS_STATUS = 'Submitted', SUCCESS_STATUS = 0, HOLD_REFERENCE = NULL,"
				+ " EXPIRY_DATE = '12122026' WHERE ORDER_NO = ?", "HU-3800001");
	}

	/**
	 * Keeps only the entries whose order number starts with HU-38, so journal rows seeded for
	 * other tests do not change the counts.
	 */
	private static List<JournalSubs> seeded(List<JournalSubs> found) {
		List<JournalSubs> list = new ArrayList<JournalSubs>();
		for (JournalSubs subs : found) {
			if (subs.getOrderNo().startsWith("HU-38")) {
				list.add(subs);
			}
		}
		return list;
	}

	@Test
	public void retriedHoldGoesThroughAndLeavesTheList() throws Exception {
		TransactionEngine engine = bean("UTTransactionEngine");
		maker();
		// The empty filters list all three seeded entries; the second search, given two values,
		// narrows the result to one entry.
		List<JournalSubs> found = seeded(engine.getHoldUnholdJournal("", "", ""));
		assertEquals("two failed holds and an unhold", 3, found.size());
		assertEquals(1, engine.getHoldUnholdJournal("1002", "100200003", "").size());
		List<JournalSubs> chosen = new ArrayList<JournalSubs>();
		for (JournalSubs subs : found) {
			// HU-3800002 is left out, so only the hold of HU-3800001 and the unhold of HU-3800003
			// are retried.
			if (!subs.getOrderNo().equals("HU-3800002")) {
				chosen.add(subs);
			}
		}

		Ledger.Account account = gateway.getLedger().account("100100001");
		// Available balance before the retry; placing the hold lowers it by exactly 1,500,000.00.
		BigDecimal before = gateway.getLedger().available(account);
		// The return value counts entries sent, two here, even though the core bank refuses the
		// unhold.
		assertEquals("each entry is sent", 2, engine.retryHoldUnholdFund(chosen, "test-hold-retry"));
		assertEquals(0, before.subtract(new BigDecimal("1500000.00")).compareTo(gateway.getLedger().available(account)));
		// A hold that went through is stored with SUCCESS_STATUS -1, status Ready For Settlement
		// and a reference starting with HLD.
		assertEquals(1, number("SELECT COUNT(*) FROM UT_JOURNAL_SUBS WHERE ORDER_NO = ? AND SUCCESS_STATUS = -1"
				+ " AND TRANS_STATUS = 'Ready For Settlement' AND HOLD_REFERENCE LIKE 'HLD%'", "HU-3800001"));
		assertEquals(1, number("SELECT COUNT(*) FROM UT_JOURNAL_SUBS WHERE ORDER_NO = ? AND STATUS = 'Unhold'"
				+ " AND TRANS_STATUS = 'Submitted' AND SUCCESS_STATUS = 0", "HU-3800003"));
		// Three entries minus the one hold that went through leaves two: HU-3800002, which was not
		// retried, and the refused unhold.
		assertEquals(2, seeded(engine.getHoldUnholdJournal("", "", "")).size());
	}
}
