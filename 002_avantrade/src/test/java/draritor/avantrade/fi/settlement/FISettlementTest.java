/*
 * Runs FI settlement through its engines and one screen composer, moving seeded buys and sells
 * through maker submission, checker approval or rejection, and the posting file stages. Each step
 * is checked by re-reading the transaction's process status, which goes PENDING_SETTLEMENT,
 * PRE_FILE_GENERATION, PRE_FILE_POSTING, PRE_UPDATE_STATUS and END_FLOW. The customer search tests
 * change seeded rows and SYS_PARAM directly and undo those changes in finally blocks, so later
 * tests in the same database see the seed. submitted() marks a transaction the way the settle
 * confirmation does before order() wraps it.
 */
package draritor.avantrade.fi.settlement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.zkoss.zk.ui.Component;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.event.PagingEvent;

import draritor.avantrade.fi.model.constant.SettlementType;
import draritor.avantrade.fi.model.constant.TrxType;
import draritor.avantrade.fi.model.domain.Order;
import draritor.avantrade.fi.model.domain.Transaction;
import draritor.avantrade.fi.model.engine.PostingFileEngine;
import draritor.avantrade.fi.model.engine.SettlementEngine;
import draritor.avantrade.fi.model.engine.TransactionEngine;
import draritor.avantrade.fi.web.settlement.controller.FISettlementBuyComposer;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ProcessStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SettlementStatus;
import draritor.avantrade.foundation.model.constant.TransactionFlowStatus;
import draritor.avantrade.foundation.model.constant.TransactionId;
import draritor.avantrade.foundation.model.constant.TransactionStatus;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.SettlementIntegration;
import draritor.avantrade.foundation.model.domain.SettlementProcess;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.report.ZkExecutionTestSupport;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

/**
 * FI settlement as its screens run it (the shipped Spring context, mappers, schema and seed on H2): a
 * seeded buy is settled by the maker and approved by the checker, then its posting file is generated,
 * posted and updated with the bank's result; a seeded sell's settlement is rejected by the checker and
 * comes back to the settle list; the other seeded buy, once settled, is offered to the sell by its contract;
 * the settle list searched by customer CIF shows the buys found a page at a time.
 */
public class FISettlementTest extends ZkExecutionTestSupport {

	/**
	 * Transaction numbers of the seeded buy and sell that these tests settle.
	 */
	private static final String BUY_NO = "10-202612140000000931";
	private static final String SELL_NO = "20-202612140000000934";

	@Test
	public void approvedBuySettlementGoesThroughItsPostingFile() throws Exception {
		maker();
		SettlementEngine settlements = bean("FISettlementEngine");
		// The seeded buy is taken from the HEAD_OFFICE buy settle list, so it must be due there.
		Transaction buy = pick(settlements.getAllTransactionListForSettlementBuy(HEAD_OFFICE, TrxType.BUY.getCode()), BUY_NO);
		assertNotNull(buy.getTransactionSettlement());
		assertEquals(ReturnCode.SETTLEMENT_SUCCESSFULLY_SEND_TO_APPROVAL,
				settlements.submitSettlement(TransactionType.CREATE_FI_BUY_SETTLEMENT, submitted(buy), Module.FI_BUY_SETTLEMENT));
		// Once submitted, the buy is pending, and checkSettlementStatus on a new order for it
		// reports TRANSACTION_ALREADY_SETTLED, which guards against a second submission.
		assertEquals(ProcessStatus.PENDING_SETTLEMENT.getCode(), status(buy).getProcessStatus());
		assertEquals(ReturnCode.TRANSACTION_ALREADY_SETTLED,
				settlements.checkSettlementStatus(order(buy)));

		// The pending approval is matched by the payload's transaction number.
		AVMApplicationData waiting = toApprove(TransactionType.CREATE_FI_BUY_SETTLEMENT, o -> BUY_NO.equals(((Transaction) o).getTrxNo()));
		assertNotNull(waiting);
		assertEquals(ReturnCode.SETTLEMENT_SUCCESSFULLY_APPROVED.getCode(), settlements.authorizeSettlement(
				TransactionType.CREATE_FI_BUY_SETTLEMENT, order((Transaction) Serialization.deserializedObject(waiting.getSerializedData())),
				Module.FI_BUY_SETTLEMENT).getCode());
		assertEquals(ProcessStatus.PRE_FILE_GENERATION.getCode(), status(buy).getProcessStatus());

		maker();
		PostingFileEngine postingFiles = bean("FIPostingFileEngine");
		// Generating files for the BUY and IPO trx types moves the approved buy to
		// PRE_FILE_POSTING.
		assertEquals(ReturnCode.FI_SETTLEMENT_POSTING_FILE_SUCCESFULLY_GENERATED, postingFiles.postingFileGenerate(
				TransactionType.GENERATE_FI_BUY_SETTLEMENT_BATCH, Arrays.asList(TrxType.BUY.getCode(), TrxType.IPO.getCode())));
		assertEquals(ProcessStatus.PRE_FILE_POSTING.getCode(), status(buy).getProcessStatus());
		SettlementProcess file = null;
		// Among the generated FI batches for the BUY and SELL settlement types, the file is chosen
		// whose UTF-8 content starts with this buy's number and the pipe-separated fields that
		// follow it; if several match, the last one wins.
		for (SettlementProcess generated : postingFiles.getFIPostSettlementBatch(TransactionFlowStatus.GENERATED.getCode(),
				TransactionId.FI.toString(), Arrays.asList(SettlementType.BUY.getCode(), SettlementType.SELL.getCode()))) {
			if (new String(generated.getBatchFile(), "UTF-8").startsWith(BUY_NO + "|1001000101|IDR|")) {
				file = generated;
			}
		}
		assertNotNull(file);
		// Posting the chosen file moves the buy to PRE_UPDATE_STATUS, where it waits for the
		// bank's result.
		assertEquals(ReturnCode.FI_SETTLEMENT_POSTING_FILE_SUCCESFULLY_POSTED,
				postingFiles.postingFilePost(TransactionType.POST_FI_SETTLEMENT_BATCH, file));
		assertEquals(ProcessStatus.PRE_UPDATE_STATUS.getCode(), status(buy).getProcessStatus());

		// The result row is matched by trxNo, and with these error code and description values the
		// update ends the flow.
		SettlementIntegration result = new SettlementIntegration();
		result.setIntegrationId(UUID.randomUUID());
		result.setTrxNo(BUY_NO);
		result.setJournalNo("J0001");
		result.setErrorCode("0000");
		result.setErrorDesc("OK");
		assertEquals(ReturnCode.FI_SETTLEMENT_POSTING_FILE_SUCCESFULLY_UPDATED, postingFiles.postingFileUpdated(Arrays.asList(result)));
		Transaction settled = status(buy);
		// The completed flow shows in four places: END_FLOW, SETTLED, APPROVED, and the settlement
		// row's Settled status.
		assertEquals(ProcessStatus.END_FLOW.getCode(), settled.getProcessStatus());
		assertEquals(TransactionFlowStatus.SETTLED.getCode(), settled.getTrxFlowStatus());
		assertEquals(TransactionStatus.APPROVED.getCode(), settled.getTrxStatus());
		assertEquals((long) SettlementStatus.Settled.getCode(), number(
				"SELECT SETTLEMENT_STATUS FROM TRX_SETTLEMENT WHERE TRX_ID = ?", buy.getTrxId()));
	}

	@Test
	public void settledSeededBuyIsOfferedToTheSell() throws Exception {
		maker();
		SettlementEngine settlements = bean("FISettlementEngine");
		// The second seeded buy; once its settlement is approved, its contract number must appear
		// in its account's sell list for today.
		Transaction buy = pick(settlements.getAllTransactionListForSettlementBuy(HEAD_OFFICE, TrxType.BUY.getCode()), "10-202612140000000932");
		settlements.submitSettlement(TransactionType.CREATE_FI_BUY_SETTLEMENT, submitted(buy), Module.FI_BUY_SETTLEMENT);
		AVMApplicationData waiting = toApprove(TransactionType.CREATE_FI_BUY_SETTLEMENT, o -> buy.getTrxId().equals(((Transaction) o).getTrxId()));
		assertEquals(ReturnCode.SETTLEMENT_SUCCESSFULLY_APPROVED.getCode(), settlements.authorizeSettlement(TransactionType.CREATE_FI_BUY_SETTLEMENT,
				order((Transaction) Serialization.deserializedObject(waiting.getSerializedData())), Module.FI_BUY_SETTLEMENT).getCode());

		maker();
		TransactionEngine transactions = bean("FITransactionEngine");
		assertTrue(transactions.getAllTransactionListForSell(buy.getInvAccountId(), DateUtil.getDateOnly(new Date())).stream()
				.anyMatch(t -> "CT-202612140932".equals(t.getContractNo())));
	}

	@Test
	public void rejectedSellSettlementComesBackToTheSettleList() throws Exception {
		maker();
		SettlementEngine settlements = bean("FISettlementEngine");
		Transaction sell = pick(settlements.getAllTransactionListForSettlementSell(HEAD_OFFICE, TrxType.SELL.getCode()), SELL_NO);
		assertEquals(ReturnCode.SETTLEMENT_SUCCESSFULLY_SEND_TO_APPROVAL,
				settlements.submitSettlement(TransactionType.CREATE_FI_SELL_SETTLEMENT, submitted(sell), Module.FI_SELL_SETTLEMENT));
		// While the submission is pending, the sell is absent from the settle list.
		assertTrue(settlements.getAllTransactionListForSettlementSell(HEAD_OFFICE, TrxType.SELL.getCode()).stream()
				.noneMatch(t -> SELL_NO.equals(t.getTrxNo())));

		AVMApplicationData waiting = toApprove(TransactionType.CREATE_FI_SELL_SETTLEMENT, o -> SELL_NO.equals(((Transaction) o).getTrxNo()));
		assertNotNull(waiting);
		// The checker rejects the payload as submitted, which still holds the pending batch id and
		// status.
		Transaction pending = (Transaction) Serialization.deserializedObject(waiting.getSerializedData());
		assertFalse(settlements.rejectSettlement(TransactionType.CREATE_FI_SELL_SETTLEMENT, "wrong account", pending,
				Module.FI_SELL_SETTLEMENT).isError());
		maker();
		// After the rejection the sell is listed again at PRE_SETTLEMENT.
		assertEquals(ProcessStatus.PRE_SETTLEMENT.getCode(),
				pick(settlements.getAllTransactionListForSettlementSell(HEAD_OFFICE, TrxType.SELL.getCode()), SELL_NO).getProcessStatus());
	}

	@Test
	public void customerSearchListsOnlyTheBuysThatTheTotalsCount() throws Exception {
		maker();
		SettlementEngine settlements = bean("FISettlementEngine");
		// Takes the first buy returned by a search with an empty CIF text.
		Transaction buy = settlements.getSettlementBuyListByCifBank("").get(0);
		// Shifting this buy's settlement date by 30 removes it from the due settle list; the
		// finally block shifts it back.
		execute("UPDATE TRX_SETTLEMENT SET SETTLEMENT_DATE = SETTLEMENT_DATE + 30 WHERE TRX_ID = ?", buy.getTrxId());
		try {
			// The shifted buy must be missing from both the branch list and the CIF search, and
			// the count must equal the search's size, so the totals and the list filter alike.
			assertTrue(settlements.getAllTransactionListForSettlementBuy(HEAD_OFFICE, TrxType.BUY.getCode()).stream()
					.noneMatch(t -> t.getTrxId().equals(buy.getTrxId())));
			List<Transaction> found = settlements.getSettlementBuyListByCifBank("");
			assertTrue(found.stream().noneMatch(t -> t.getTrxId().equals(buy.getTrxId())));
			assertEquals(found.size(), settlements.countSettlementBuyByCif(""));
		} finally {
			execute("UPDATE TRX_SETTLEMENT SET SETTLEMENT_DATE = SETTLEMENT_DATE - 30 WHERE TRX_ID = ?", buy.getTrxId());
		}
	}

	@Test
	public void customerSearchShowsItsBuysOnePageAtATime() throws Exception {
		maker();
		String[] buys = { BUY_NO, "10-202612140000000932" };
		String[] was = new String[buys.length];
		for (int i = 0; i < buys.length; i++) {
			// Each buy's status is saved before 'PRE_STL' is forced on it, so both are found
			// whatever earlier tests did; the saved values are restored in finally.
			was[i] = text("SELECT PROCESS_STATUS FROM FI_TRANSACTION WHERE TRX_NO = ?", buys[i]);
			execute("UPDATE FI_TRANSACTION SET PROCESS_STATUS = 'PRE_STL' WHERE TRX_NO = ?", buys[i]);
		}
		String perPage = text("SELECT PARAM_VALUE FROM SYS_PARAM WHERE SYS_PARAM_ID = ?", "RECORD_PER_PAGE");
		// With one record per page, the two buys take two pages, so paging can be checked one buy
		// at a time.
		execute("UPDATE SYS_PARAM SET PARAM_VALUE = '1' WHERE SYS_PARAM_ID = 'RECORD_PER_PAGE'");
		try {
			FISettlementBuyComposer composer = controls(new FISettlementBuyComposer());
			// a part of the CIF that both seeded buyers' CIFs share
			((Textbox) get(composer, "txtSettlementCustomerCIF")).setValue("0000100");
			composer.onClick$btnSettlementCustomerSearch(null);
			// The expected order comes from the engine's own search, so the test does not fix
			// which buy comes first.
			List<Transaction> found = ((SettlementEngine) bean("FISettlementEngine")).getSettlementBuyListByCifBank("0000100");
			ListModelList shown = (ListModelList) get(composer, "modelList");
			assertEquals(1, shown.size());
			assertEquals(found.get(0).getTrxId(), ((Transaction) shown.get(0)).getTrxId());

			// The paging event asks for page index 1, the second page, which must show the second
			// buy found.
			composer.new OnPagingEventListener().onEvent(new PagingEvent("onPaging", (Component) get(composer, "paging"), 1));
			shown = (ListModelList) get(composer, "modelList");
			assertEquals(1, shown.size());
			assertEquals(found.get(1).getTrxId(), ((Transaction) shown.get(0)).getTrxId());
		} finally {
			execute("UPDATE SYS_PARAM SET PARAM_VALUE = ? WHERE SYS_PARAM_ID = 'RECORD_PER_PAGE'", perPage);
			for (int i = 0; i < buys.length; i++) {
				execute("UPDATE FI_TRANSACTION SET PROCESS_STATUS = ? WHERE TRX_NO = ?", was[i], buys[i]);
			}
		}
	}

	/** The transaction as the settle confirmation submits it. */
	private static Order submitted(Transaction transaction) {
		// A new batch id and the pending status mark the transaction the way the settle
		// confirmation does before submission.
		transaction.setBatchId(UUID.randomUUID());
		transaction.setProcessStatus(ProcessStatus.PENDING_SETTLEMENT.getCode());
		return order(transaction);
	}

	/**
	 * Wraps a single transaction in an Order with a mutable list.
	 */
	private static Order order(Transaction transaction) {
		Order order = new Order();
		List<Transaction> transactions = new ArrayList<Transaction>();
		transactions.add(transaction);
		order.setTransactions(transactions);
		return order;
	}

	/**
	 * Linear search by transaction number; a missing one fails the test and names the number.
	 */
	private static Transaction pick(List<Transaction> list, String trxNo) {
		for (Transaction transaction : list) {
			if (trxNo.equals(transaction.getTrxNo())) {
				return transaction;
			}
		}
		throw new AssertionError(trxNo + " is not in the settle list");
	}

	/**
	 * Reads the transaction back by id so assertions see stored state.
	 */
	private static Transaction status(Transaction transaction) throws Exception {
		TransactionEngine transactions = bean("FITransactionEngine");
		return transactions.getTransactionById(transaction.getTrxId());
	}
}
