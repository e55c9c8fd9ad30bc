package draritor.avantrade.fi.bookinglist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.math.BigDecimal;
import java.util.Date;
import java.util.UUID;

import org.junit.Test;

import draritor.avantrade.fi.model.constant.BookingListAction;
import draritor.avantrade.fi.model.constant.TrxType;
import draritor.avantrade.fi.model.domain.BookingListOrder;
import draritor.avantrade.fi.model.domain.BookingWindow;
import draritor.avantrade.fi.model.engine.BookingListEngine;
import draritor.avantrade.fi.model.engine.TransactionEngine;
import draritor.avantrade.foundation.model.constant.ProcessStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionFlowStatus;
import draritor.avantrade.foundation.model.constant.TransactionStatus;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.support.ApprovalTestSupport;
import draritor.avm.domain.AVMApplicationData;

/**
 * A booking list of a dealership window as the FI booking list screens run it (the shipped Spring context,
 * mappers, schema and seed on H2): the maker lists the window's approved sells, books one and rejects the
 * other, the list waits for approval, and the checker's approval settles the first and cancels the second.
 */
public class FIBookingListTest extends ApprovalTestSupport {

	private static final UUID FR0100 = UUID.fromString("72800000-0000-0000-0000-000000000001");
	private static final UUID MAJU = UUID.fromString("52200000-0000-0000-0000-000000000002");

	@Test
	public void approvedBookingListSettlesBookedOrdersAndCancelsRejectedOnes() throws Exception {
		maker();
		BookingListEngine engine = bean("BookingListEngine");
		BookingWindow window = engine.getProductByCode("FR0100").getBookingWindows().get(1);
		UUID booked = order(window.getWindowTime(), "BL30-1");
		UUID refused = order(window.getWindowTime(), "BL30-2");
		BookingListOrder order = new BookingListOrder();
		order.setProductCode("FR0100");
		order.setSellType(TrxType.SELL.getCode());
		order.setWindowTime(window.getWindowTime());
		order = engine.getBookingListOrder(order);
		assertEquals(2, order.getBookingLists().size());
		order.getBookingLists().get(0).setContract(BookingListAction.CONTRACT.getCode());
		order.getBookingLists().get(0).setFinalFaceValue(new BigDecimal("4000000"));
		order.getBookingLists().get(0).setFinalPrice(new BigDecimal("1.01"));
		order.getBookingLists().get(1).setReject(BookingListAction.REJECT.getCode());
		order.getBookingLists().forEach(line -> line.setBookingListId(UUID.randomUUID()));
		order.setBatchNo("BATCH-30");
		assertEquals(ReturnCode.BOOKING_LIST_SUCCESSFULLY_SEND_TO_APPROVAL.getCode(),
				engine.submitBookingList(TransactionType.CREATE_BOOKINGLIST, order).getCode());
		assertEquals(ProcessStatus.PENDING_BOOKING.getCode(), status(booked).getProcessStatus());
		assertEquals(2, number("SELECT COUNT(*) FROM FI_BOOKING_LIST WHERE TRX_ID IN (?, '" + refused + "')", booked));

		AVMApplicationData waiting = toApprove(TransactionType.CREATE_BOOKINGLIST,
				o -> "BATCH-30".equals(((BookingListOrder) o).getBatchNo()));
		assertNotNull(waiting);
		engine.authorizeBookingList(waiting);
		assertEquals(TransactionFlowStatus.SETTLED.getCode(), status(booked).getTrxFlowStatus());
		assertEquals(0, new BigDecimal("4000000").compareTo(status(booked).getFaceValue()));
		assertEquals(TransactionStatus.CANCELLED.getCode(), status(refused).getTrxStatus());
	}

	@Test
	public void rejectedBookingListKeepsTheCheckersNote() throws Exception {
		maker();
		BookingListEngine engine = bean("BookingListEngine");
		BookingWindow window = engine.getProductByCode("FR0100").getBookingWindows().get(0);
		UUID sold = order(window.getWindowTime(), "BL31-1");
		BookingListOrder order = new BookingListOrder();
		order.setProductCode("FR0100");
		order.setSellType(TrxType.SELL.getCode());
		order.setWindowTime(window.getWindowTime());
		order = engine.getBookingListOrder(order);
		order.getBookingLists().forEach(line -> line.setBookingListId(UUID.randomUUID()));
		order.getBookingLists().forEach(line -> line.setContract(BookingListAction.CONTRACT.getCode()));
		order.setBatchNo("BATCH-31");
		engine.submitBookingList(TransactionType.CREATE_BOOKINGLIST, order);

		AVMApplicationData waiting = toApprove(TransactionType.CREATE_BOOKINGLIST,
				o -> "BATCH-31".equals(((BookingListOrder) o).getBatchNo()));
		engine.cancelBookingList(waiting, "Final price too low");
		assertEquals("Final price too low", text("SELECT MAX(REMARKS) FROM AVM_TRANSACTION_ACTION WHERE AVM_TRX_ID = ?",
				waiting.getAvmTrxId()));
		assertEquals(ProcessStatus.PRE_BOOKING.getCode(), status(sold).getProcessStatus());
	}

	private static draritor.avantrade.fi.model.domain.Transaction status(UUID trxId) throws Exception {
		TransactionEngine transactions = bean("FITransactionEngine");
		return transactions.getTransactionById(trxId);
	}

	/** An approved sell of FR0100 of today, ready for booking in the window. */
	private static UUID order(Date windowTime, String trxNo) throws Exception {
		UUID trxId = UUID.randomUUID();
		execute("INSERT INTO FI_TRANSACTION (TRX_ID, PRODUCT_ID, CUSTOMER_ID, TRX_BRANCH_ID, TRX_TYPE, TRX_NO, TRX_DATE, FACE_VALUE,"
				+ " FINAL_PRICE, TRX_STATUS, TRX_FLOW_STATUS, PROCESS_STATUS, WINDOW_TIME) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
				trxId, FR0100, MAJU, HEAD_OFFICE, TrxType.SELL.getCode(), trxNo, new java.sql.Timestamp(DateUtil.getDateOnly(new Date()).getTime()),
				new BigDecimal("5000000"), new BigDecimal("1.0125"), TransactionStatus.APPROVED.getCode(),
				TransactionFlowStatus.BOOKED.getCode(), ProcessStatus.PRE_BOOKING.getCode(), new java.sql.Timestamp(windowTime.getTime()));
		return trxId;
	}
}
