/*
 * Drives the manual booking flow end to end against the database: the settlement behaviour
 * parameter is switched to manual, two buys are submitted and approved into the first booking
 * window of FR0100, and a booking list that contracts one and moves the other is submitted and
 * approved. The test method owns the parameter for its run: it saves the seeded value first and
 * its finally block restores it through set(), which writes both the table row and the cache. The
 * helpers re-read each transaction through FITransactionEngine, so every assertion checks stored
 * state rather than the local objects the test built.
 */
package draritor.avantrade.fi.bookinglist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.math.BigDecimal;
import java.util.Date;
import java.util.UUID;

import org.junit.Test;

import draritor.avantrade.fi.FixedIncomeOrderTest;
import draritor.avantrade.fi.model.constant.BookingListAction;
import draritor.avantrade.fi.model.constant.SettlementBehaviour;
import draritor.avantrade.fi.model.constant.TrxType;
import draritor.avantrade.fi.model.domain.BookingListOrder;
import draritor.avantrade.fi.model.domain.BookingWindow;
import draritor.avantrade.fi.model.domain.Order;
import draritor.avantrade.fi.model.domain.Transaction;
import draritor.avantrade.fi.model.engine.BookingListEngine;
import draritor.avantrade.fi.model.engine.TransactionEngine;
import draritor.avantrade.foundation.model.constant.ProcessStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionFlowStatus;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.support.ApprovalTestSupport;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.util.CacheHelper;

/**
 * The manual settlement behaviour as the FI order and booking list screens run it (the shipped Spring
 * context, mappers, schema and seed on H2): with FI_SETTLEMENT_BEHAVIOUR manual, two buys of FR0100 entered
 * in its first booking window and approved by the checker wait in that window's booking list; the maker
 * books one (contract) and moves the other to the next window; the checker's approval settles the first
 * and lists the second in the next window.
 */
public class FIManualBookingTest extends ApprovalTestSupport {

	/**
	 * Key of the system parameter row that set() rewrites in both SYS_PARAM and the cache.
	 */
	private static final String BEHAVIOUR = "FI_SETTLEMENT_BEHAVIOUR";
	/**
	 * Customer whose second investment holder, index 1 of listInvHolder, places every buy in this
	 * test.
	 */
	private static final UUID MAJU = UUID.fromString("52200000-0000-0000-0000-000000000002");

	@Test
	public void approvedBuysReachTheBookingListAndAreBookedOrMoved() throws Exception {
		// The seeded value is read before anything changes so the finally block can put it back
		// even when an assertion fails.
		String seeded = text("SELECT PARAM_VALUE FROM SYS_PARAM WHERE SYS_PARAM_ID = ?", BEHAVIOUR);
		set(String.valueOf(SettlementBehaviour.MANUAL.getCode()));
		try {
			maker();
			BookingListEngine bookings = bean("BookingListEngine");
			// Window 0 receives both buys and window 1 is the target of the move, so the product
			// must have at least two windows.
			BookingWindow first = bookings.getProductByCode("FR0100").getBookingWindows().get(0);
			BookingWindow next = bookings.getProductByCode("FR0100").getBookingWindows().get(1);
			Transaction booked = approvedBuy(first.getWindowTime());
			Transaction moved = approvedBuy(first.getWindowTime());
			// Under manual behaviour an approved buy stops at pre-booking with flow BOOKED and
			// waits in the window's list instead of settling.
			assertEquals(ProcessStatus.PRE_BOOKING.getCode(), status(booked).getProcessStatus());
			assertEquals(TransactionFlowStatus.BOOKED.getCode(), status(booked).getTrxFlowStatus());

			maker();
			BookingListOrder order = list(bookings, first.getWindowTime());
			assertEquals(2, order.getBookingLists().size());
			int b = booked.getTrxNo().equals(order.getBookingLists().get(0).getBookingNo()) ? 0 : 1;
			order.getBookingLists().get(b).setContract(BookingListAction.CONTRACT.getCode());
			order.getBookingLists().get(b).setFinalFaceValue(new BigDecimal("4000000"));
			order.getBookingLists().get(b).setFinalPrice(new BigDecimal("1.01"));
			order.getBookingLists().get(1 - b).setMove(BookingListAction.MOVE.getCode());
			order.getBookingLists().get(1 - b).setFinalWindowTime(next.getWindowTime());
			order.getBookingLists().forEach(line -> line.setBookingListId(UUID.randomUUID()));
			// Deriving the batch number from the booked buy's number keeps it distinct from other
			// runs, and it is the key used to find this list's pending approval.
			String batchNo = "BATCH-58-" + booked.getTrxNo();
			order.setBatchNo(batchNo);
			assertEquals(ReturnCode.BOOKING_LIST_SUCCESSFULLY_SEND_TO_APPROVAL.getCode(),
					bookings.submitBookingList(TransactionType.CREATE_BOOKINGLIST, order).getCode());

			AVMApplicationData waiting = toApprove(TransactionType.CREATE_BOOKINGLIST,
					o -> batchNo.equals(((BookingListOrder) o).getBatchNo()));
			assertNotNull(waiting);
			bookings.authorizeBookingList(waiting);
			Transaction settled = status(booked);
			assertEquals(TransactionFlowStatus.SETTLED.getCode(), settled.getTrxFlowStatus());
			assertEquals(ProcessStatus.PRE_SETTLEMENT.getCode(), settled.getProcessStatus());
			// compareTo is used because BigDecimal.equals also compares scale, so 4000000 and
			// 4000000.00 would not be equal.
			assertEquals(0, new BigDecimal("4000000").compareTo(settled.getFaceValue()));
			maker();
			// The moved buy must now be the first line of the next window's list, which assumes no
			// other FR0100 buy is already waiting there.
			assertEquals(moved.getTrxNo(), list(bookings, next.getWindowTime()).getBookingLists().get(0).getBookingNo());
		} finally {
			set(seeded);
		}
	}

	/**
	 * Builds the query template for FR0100 buys in one window, and the engine fills in that
	 * window's booking lines.
	 */
	private static BookingListOrder list(BookingListEngine bookings, Date windowTime) throws Exception {
		BookingListOrder order = new BookingListOrder();
		order.setProductCode("FR0100");
		order.setSellType(TrxType.BUY.getCode());
		order.setWindowTime(windowTime);
		return bookings.getBookingListOrder(order);
	}

	/** A buy of FR0100 in the window as FIBuyConfirmComposer submits it, approved by the checker. */
	private static Transaction approvedBuy(Date windowTime) throws Exception {
		maker();
		TransactionEngine engine = bean("FITransactionEngine");
		// Builds the buy with a face value of 5000000 for MAJU's second holder, then overrides its
		// window time so it lands in the window asked for.
		Transaction trx = FixedIncomeOrderTest.buy(MAJU, engine.listInvHolder(MAJU).get(1), "5000000");
		trx.setWindowTime(windowTime);
		assertEquals(ReturnCode.TRANSACTION_SUCCESSFULLY_SEND_TO_APPROVAL.getCode(),
				engine.submitTransaction(TransactionType.CREATE_FI_BUY_TRANSACTION, FixedIncomeOrderTest.order(trx)).getCode());
		AVMApplicationData waiting = toApprove(TransactionType.CREATE_FI_BUY_TRANSACTION, o -> ((Transaction) o).getTrxId().equals(trx.getTrxId()));
		assertNotNull(waiting);
		// The approval is applied to the payload as it was serialized at submission, not to the
		// local trx, so the checker approves exactly what was sent.
		Order approved = FixedIncomeOrderTest.order((Transaction) draritor.util.Serialization.deserializedObject(waiting.getSerializedData()));
		engine.authorizeTransaction(TransactionType.CREATE_FI_BUY_TRANSACTION, approved);
		// Only the id and number of the returned object are used later; its statuses are read
		// again through status().
		return trx;
	}

	/**
	 * Reads the transaction back by id so callers see what the engines stored.
	 */
	private static Transaction status(Transaction trx) throws Exception {
		TransactionEngine transactions = bean("FITransactionEngine");
		return transactions.getTransactionById(trx.getTrxId());
	}

	/** The parameter as an approved change of System Parameters leaves it: stored and cached. */
	private static void set(String value) throws Exception {
		// The row and the cache are both written, so code reading either one sees the same value;
		// restoring the seed in the finally block goes through this same path.
		execute("UPDATE SYS_PARAM SET PARAM_VALUE = ? WHERE SYS_PARAM_ID = ?", value, BEHAVIOUR);
		CacheHelper.putObjectInCache(CacheHelper.SYS_PARAM, BEHAVIOUR, value);
	}
}
