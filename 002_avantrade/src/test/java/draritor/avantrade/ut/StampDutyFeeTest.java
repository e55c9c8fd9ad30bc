/*
 * Takes stamp duty fees from upload through settlement approval to a posting file, using three
 * engines and SQL checks. Two fees are uploaded for a date three days back: one settlement is
 * approved and the other rejected, and the rejected fee returns to the list of fees waiting for
 * settlement. The approved settlement is then written to a file under the working directory and
 * posted once. The file generation and the posting are each checked a second time to show that
 * neither repeats.
 */
package draritor.avantrade.ut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.junit.Test;

import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.support.ApprovalTestSupport;
import draritor.avantrade.ut.model.constant.StampDutyFeeSettlementStatus;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.domain.OrderStampDutyFee;
import draritor.avantrade.ut.model.domain.StampDutyFeeList;
import draritor.avantrade.ut.model.domain.StampDutyFeeSettlement;
import draritor.avantrade.ut.model.domain.StampDutyFeeSettlementProcesses;
import draritor.avantrade.ut.model.domain.StampDutyFeeUpload;
import draritor.avantrade.ut.model.engine.StampDutyFeePostingFileEngine;
import draritor.avantrade.ut.model.engine.StampDutyFeeSettlementEngine;
import draritor.avantrade.ut.model.engine.StampDutyFeeUploadEngine;

/**
 * The stamp duty fees through the engines as the screens call them: the upload
 * (StampDutyFeeUploadEngine), the settlement with its approval (StampDutyFeeSettlementEngine, the
 * approval model of CREATE_UT_STAMP_DUTY_FEE_SETTLEMENT) and the posting file
 * (StampDutyFeePostingFileEngine), on the shipped schema and seed.
 */
public class StampDutyFeeTest extends ApprovalTestSupport {

	private static final TransactionType SETTLE = TransactionType.CREATE_UT_STAMP_DUTY_FEE_SETTLEMENT;

	/**
	 * Worked out once, when the class loads: 86400000 ms is one day, so this is midnight three
	 * days before the run.
	 */
	private static final Date TRX_DATE = DateUtil.getDateOnly(new Date(System.currentTimeMillis() - 86400000L * 3));

	/**
	 * The IFUA number follows the row number (no 2 gives "IFUA2"), and every fee is 10000, which
	 * is the field the posting file is searched for later.
	 */
	private static StampDutyFeeUpload fee(int no, String sid, String amount) {
		StampDutyFeeUpload fee = new StampDutyFeeUpload();
		fee.setSdfId(UUID.randomUUID());
		fee.setNo(new BigDecimal(no));
		fee.setSdfTrxDate(TRX_DATE);
		fee.setSdfTrxType(TrxType.SUBSCRIPTION.getCode());
		fee.setSdfSid(sid);
		fee.setSdfIfuaNo("IFUA" + no);
		fee.setSdfFundCode("SDFUND");
		fee.setSdfFundName("Stamp Duty Fund");
		fee.setSdfTrxAmount(new BigDecimal(amount));
		fee.setStampDutyFee(new BigDecimal("10000"));
		return fee;
	}

	private static StampDutyFeeUploadEngine uploadEngine() {
		return bean("UTStampDutyFeeUploadEngine");
	}

	private static StampDutyFeeSettlementEngine settlementEngine() {
		return bean("StampDutyFeeSettlementEngine");
	}

	/** The fees waiting for settlement today, as the settlement list shows them. */
	private static List<StampDutyFeeUpload> waiting() throws Exception {
		List<StampDutyFeeUpload> all = new ArrayList<StampDutyFeeUpload>();
		for (StampDutyFeeList date : settlementEngine().getAllStampDutyFeeList(DateUtil.getDateOnly(new Date()))) {
			all.addAll(date.getListStampdutyFee());
		}
		return all;
	}

	/**
	 * A linear search by fee id, which returns null when the fee is absent.
	 */
	private static StampDutyFeeUpload waiting(UUID sdfId) throws Exception {
		for (StampDutyFeeUpload fee : waiting()) {
			if (fee.getSdfId().equals(sdfId)) {
				return fee;
			}
		}
		return null;
	}

	/**
	 * Each fee goes in an order of its own, holding one settlement with new settlement and batch
	 * ids.
	 */
	private static ReturnCode submit(StampDutyFeeUpload fee) throws Exception {
		StampDutyFeeSettlement settlement = new StampDutyFeeSettlement();
		settlement.setSdfSettlementId(UUID.randomUUID());
		settlement.setSdfId(fee.getSdfId());
		settlement.setSdfBatchId(UUID.randomUUID());
		OrderStampDutyFee order = new OrderStampDutyFee();
		order.setTransactionsStampDutyFee(Arrays.asList(settlement));
		return settlementEngine().submitStampDutyFee(SETTLE, order);
	}

	/** The checker's settlement waiting for approval of this fee, or null. */
	private static StampDutyFeeSettlement toApprove(UUID sdfId) throws Exception {
		checker();
		for (StampDutyFeeList date : settlementEngine().getTrxDateApproval(CHECKER, SETTLE.getCode())) {
			for (StampDutyFeeSettlement settlement : date.getListStampDutyFeeSettlements()) {
				if (settlement.getSdfId().equals(sdfId)) {
					return settlement;
				}
			}
		}
		return null;
	}

	private static OrderStampDutyFee order(StampDutyFeeSettlement settlement) {
		OrderStampDutyFee order = new OrderStampDutyFee();
		order.setTransactionsStampDutyFee(Arrays.asList(settlement));
		return order;
	}

	@Test
	public void uploadSettleApproveRejectAndPost() throws Exception {
		maker();
		StampDutyFeeUpload approved = fee(1, "SDSID0000000001", "1500000");
		StampDutyFeeUpload rejected = fee(2, "SDSID0000000002", "2500000");
		StampDutyFeeList file = new StampDutyFeeList();
		file.setTrxDate(TRX_DATE);
		file.setListStampdutyFee(Arrays.asList(approved, rejected));
		// Both fees go in one file entry for the transaction date.
		assertFalse(uploadEngine().insertStampDutyFeeUpload(Arrays.asList(file)).isError());

		// The lookup uses the fee's date, fund, SID, IFUA, type and amount to find the stored row.
		StampDutyFeeUpload stored = uploadEngine().checkExistingTrxDate(TRX_DATE, "SDFUND", "SDSID0000000001", "IFUA1",
				TrxType.SUBSCRIPTION.getCode(), new BigDecimal("1500000"));
		assertNotNull("the upload finds the stored fee", stored);
		assertEquals(StampDutyFeeSettlementStatus.UPLOADED.getCode(), stored.getSettlementStatus());
		assertNotNull("the settlement list shows the uploaded fee", waiting(approved.getSdfId()));

		assertFalse(submit(approved).isError());
		assertFalse(submit(rejected).isError());
		// The settlement reference begins with "SD-", as the next query checks.
		assertNull("a submitted fee leaves the settlement list", waiting(approved.getSdfId()));
		assertEquals(1, number("SELECT COUNT(*) FROM SDF_SETTLEMENT WHERE SDF_ID = ? AND SDF_REFERENCE LIKE 'SD-%'",
				approved.getSdfId()));

		// Outgoing settlements are counted across every date the maker's list returns, which must
		// total exactly the two just submitted.
		int outgoing = 0;
		for (StampDutyFeeList date : settlementEngine().getTrxDateApprovalOutgoing(ADMIN, SETTLE.getCode())) {
			outgoing += date.getListStampDutyFeeSettlements().size();
		}
		assertEquals("the maker's outgoing list shows both settlements", 2, outgoing);

		StampDutyFeeSettlement first = toApprove(approved.getSdfId());
		StampDutyFeeSettlement second = toApprove(rejected.getSdfId());
		assertNotNull("the checker's approval list shows the settlement", first);
		assertNotNull(second);
		assertFalse(settlementEngine().authorizeTransaction(SETTLE, order(first)).isError());
		// The note is set on the settlement before the rejection, so it goes through as part of
		// the reject.
		second.setNote("wrong fee");
		assertFalse(settlementEngine().rejectTransaction(SETTLE, order(second)).isError());
		assertEquals(StampDutyFeeSettlementStatus.Approved.getCode(),
				number("SELECT SDF_SETTLEMENT_STATUS FROM SDF_SETTLEMENT WHERE SDF_ID = ?", approved.getSdfId()));
		// The rejected fee appears again in the waiting list, now with the Rejected status.
		StampDutyFeeUpload back = waiting(rejected.getSdfId());
		assertNotNull("the rejected fee comes back to the settlement list", back);
		assertEquals(StampDutyFeeSettlementStatus.Rejected.getCode(), back.getSettlementStatus());

		// the posting file of today's approved settlements
		ContextHelper.getWorkingDirectory("ncbs/out").mkdirs();
		StampDutyFeePostingFileEngine posting = bean("stampDutyFeePostingFileEngine");
		assertEquals(ReturnCode.UT_SETTLEMENT_POSTING_FILE_SUCCESFULLY_GENERATED, posting.generateSettlementStampDutyFee());
		StampDutyFeeSettlementProcesses process = null;
		// The loop keeps the last process the post page lists, which is expected to be the file
		// just generated.
		for (StampDutyFeeSettlementProcesses p : posting.getStampdutyfeeProcessForPost()) {
			process = p;
		}
		assertNotNull("the post page lists the generated file", process);
		File out = ContextHelper.getWorkingDirectory("ncbs/out/" + process.getPostingFileName());
		String content = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
		// The file's contents are the failure message, so a miss shows what was written.
		assertTrue(content, content.contains("|10000"));
		// The approved settlement is already in a file, so a second generation finds nothing.
		assertEquals("nothing waits for a second file", ReturnCode.DATA_EMPTY, posting.generateSettlementStampDutyFee());
		assertEquals(ReturnCode.UT_SETTLEMENT_POSTING_FILE_SUCCESFULLY_POSTED, posting.PostingFileStampDutyFee(process));
		assertEquals(1, number("SELECT POST_STATUS FROM SDF_SETTLEMENT WHERE SDF_ID = ?", approved.getSdfId()));
		// Posting the same process again fails, and the post status written by the first posting
		// stays in place.
		assertEquals("a posted file is not posted twice", ReturnCode.UT_SETTLEMENT_POSTING_FILE_FAILED_POSTED,
				posting.PostingFileStampDutyFee(process));
	}
}
