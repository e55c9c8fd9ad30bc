/*
 * Runs the PPN journal from search to posting through PpnJournalEngine, with a core-banking
 * gateway started once for the class. The search finds the seeded VAT days, each one is given
 * fresh header ids and a reference number, and all are grouped and submitted as one group. The
 * checker then authorizes one header and rejects the other, and the test checks the gateway ledger
 * balance, the header's status, the recorded task and the rejected list. start() has to cache the
 * journal address before any engine call.
 */
package draritor.avantrade.ut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.support.ApprovalTestSupport;
import draritor.avantrade.ut.model.constant.PPNTrxType;
import draritor.avantrade.ut.model.domain.PpnJournalPostingGroup;
import draritor.avantrade.ut.model.domain.PpnJournalPostingHeader;
import draritor.avantrade.ut.model.engine.PpnJournalEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.util.CacheHelper;
import draritor.util.Serialization;
import ncbsgateway.NcbsGateway;

/**
 * The PPN (VAT) journal through PpnJournalEngine as the PPN journal pages call it, on the shipped
 * schema and seed (the two seeded subscriptions with VAT of 2 and 3 December 2026), with the core-banking
 * stand-in on a free port: the maker submits the days, the checker approves one (it is posted from the fee
 * income GL to the VAT payable GL) and rejects the other.
 */
public class PpnJournalTest extends ApprovalTestSupport {

	/**
	 * Shared by the one test and closed in stop(). Its ledger is read before and after the
	 * approval to measure the posting.
	 */
	private static NcbsGateway gateway;

	/**
	 * The type code as an int, which is the form the approval-list lookups take.
	 */
	private static final int CREATE_PPN_JOURNAL = TransactionType.CREATE_PPN_JOURNAL.getCode();

	@BeforeClass
	public static void start() throws Exception {
		gateway = startGateway();
		// a page or test before may have cached the system parameters: the journal's address follows the table
		try (Connection c = connection(); PreparedStatement ps = c.prepareStatement(
				"SELECT PARAM_VALUE FROM SYS_PARAM WHERE SYS_PARAM_ID = 'DBCRON_URL'"); ResultSet rs = ps.executeQuery()) {
			// This assumes the seed holds the parameter row. If it did not, getString would throw
			// on an empty result.
			rs.next();
			CacheHelper.putObjectInCache(CacheHelper.SYS_PARAM, "DBCRON_URL", rs.getString(1));
		}
	}

	@AfterClass
	public static void stop() {
		gateway.stop();
	}

	/**
	 * Parsed in the JVM's default time zone, the same way pending() and the loops below format
	 * dates, so the comparisons by day string agree.
	 */
	private static Date date(String text) throws Exception {
		return new SimpleDateFormat("yyyy-MM-dd").parse(text);
	}

	/** The header of this day waiting in the list, with its approval id, or null. */
	private static PpnJournalPostingHeader pending(List<AVMApplicationData> list, String day) throws Exception {
		for (AVMApplicationData data : list) {
			PpnJournalPostingHeader header = (PpnJournalPostingHeader) Serialization.deserializedObject(data.getSerializedData());
			if (new SimpleDateFormat("yyyy-MM-dd").format(header.getPpnDate()).equals(day)) {
				header.setAvmTrxId(data.getAvmTrxId());
				return header;
			}
		}
		return null;
	}

	@Test
	public void submitApproveRejectPosts() throws Exception {
		PpnJournalEngine engine = bean("ppnJournalEngine");
		maker();
		// The search covers a five-day range but keeps only the two seeded VAT days.
		List<PpnJournalPostingHeader> found = engine.getPPNJournalTransaction(date("2026-12-01"), date("2026-12-05"),
				PPNTrxType.SUBSCRIPTION.getCode(), "IDR");
		List<PpnJournalPostingHeader> days = new ArrayList<PpnJournalPostingHeader>();
		for (PpnJournalPostingHeader header : found) {
			String day = new SimpleDateFormat("yyyy-MM-dd").format(header.getPpnDate());
			if (day.equals("2026-12-02") || day.equals("2026-12-03")) {
				// Each kept day must carry exactly one detail line before it is submitted.
				assertEquals(1, header.getPpnJournalPostingDetails().size());
				days.add(header);
			}
		}
		assertEquals("one journal a day with VAT", 2, days.size());

		// as PPNJournalConfirmComposer prepares the submission
		PpnJournalPostingGroup group = new PpnJournalPostingGroup();
		group.setDateFrom(date("2026-12-01"));
		group.setDateTo(date("2026-12-05"));
		// Every header gets a new id and reference number and points to the group's id, so the
		// whole group is submitted at once.
		group.setPpnJournalPostingGroupId(PpnJournalPostingGroup.generateId());
		group.setCreatedBy("admin");
		group.setCreatedDate(new Date());
		for (PpnJournalPostingHeader header : days) {
			header.setPpnJournalPostingHeaderId(PpnJournalPostingHeader.generateId());
			header.setRefNo(PpnJournalPostingHeader.generateRefNo());
			header.setPpnJournalPostingGroupId(group.getPpnJournalPostingGroupId());
			header.setCreatedBy("admin");
		}
		group.setPpnJournalPostingHeaders(days);
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_SEND_TO_APPROVAL, engine.submitPPNJournalTransaction(group));
		assertNotNull("the maker's outgoing list", pending(avm().getPendingTransactions(ADMIN, CREATE_PPN_JOURNAL), "2026-12-02"));
		// A fresh search after the submission must no longer return the submitted day.
		for (PpnJournalPostingHeader header : engine.getPPNJournalTransaction(date("2026-12-01"), date("2026-12-05"),
				PPNTrxType.SUBSCRIPTION.getCode(), "IDR")) {
			assertFalse("a submitted day is not offered again", header.getPpnDate().equals(date("2026-12-02")));
		}

		// This balance is taken before the approval so that the check below measures only the
		// amount this test posts.
		BigDecimal vatBefore = gateway.getLedger().account("990000002").balance;
		checker();
		List<AVMApplicationData> toApprove = avm().getPendingApprovalByApproverIdAndTrxType(CHECKER, CREATE_PPN_JOURNAL);
		PpnJournalPostingHeader approved = pending(toApprove, "2026-12-02");
		PpnJournalPostingHeader rejected = pending(toApprove, "2026-12-03");
		assertNotNull("the checker's approval list", approved);
		assertNotNull(rejected);
		// Only the header chosen for approval is authorized; the other stays pending until it is
		// rejected below.
		assertFalse(engine.authorizePPNJournalTransaction(Arrays.asList(approved), group).isError());
		// The account grows by exactly 1100 when the approved day is posted.
		assertEquals("the VAT is posted to the VAT payable GL", 0,
				vatBefore.add(new BigDecimal("1100")).compareTo(gateway.getLedger().account("990000002").balance));
		assertEquals(2, number("SELECT POSTING_STATUS FROM PPN_JOURNAL_POSTING_HEADER WHERE PPN_JOURNAL_POSTING_HEADER_ID = ?",
				approved.getPpnJournalPostingHeaderId()));

		// The task row is keyed by the header id, which links the request sent to the gateway back
		// to the journal.
		assertEquals("the request sent is recorded", 1, number("SELECT COUNT(*) FROM NCBS_TASK WHERE TASK_ID = ?",
				approved.getPpnJournalPostingHeaderId()));

		// The reject call takes the list of headers and a remark, and the rejected day then
		// appears in the maker's rejected list.
		assertFalse(engine.rejectedPPNJournalTransaction(Arrays.asList(rejected), "wrong period").isError());
		assertTrue("the rejected journal comes back to its maker",
				pending(avm().getRejectedTransactions(ADMIN, CREATE_PPN_JOURNAL), "2026-12-03") != null);
	}
}
