/*
 * Drives NAV uploads and edits through FundPriceEngine and the approval queue, then checks the
 * return codes and the stored rows with direct SQL. Every test follows the same order: upload()
 * builds a price group, submitFundPriceGroup queues it, toApprove or rejected picks the queue item
 * whose payload has the same price group id (same()), and authorize, reject or resubmit acts on
 * that item. Nothing is stored before authorization, so a read before it returns null. Two tests
 * share one product and NAV date, so the rows they insert or leave pending are removed in finally
 * blocks.
 */
package draritor.avantrade.ut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.junit.Test;

import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.support.ApprovalTestSupport;
import draritor.avantrade.ut.model.domain.FundPrice;
import draritor.avantrade.ut.model.domain.FundPriceGroup;
import draritor.avantrade.ut.model.engine.AdjustmentEngine;
import draritor.avantrade.ut.model.domain.Order;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.engine.FundPriceEngine;
import draritor.avantrade.ut.model.engine.TransactionEngine;
import draritor.avm.domain.AVMApplicationData;

/**
 * The NAV jobs with their approval, through the engines as the NAV screens call them (the shipped
 * Spring context, mappers, schema and seed on H2 in memory): an upload is stored and processed once
 * approved, a rejected one comes back to its maker, an edit keeps the old price in the history, and
 * a pending asset transfer or adjustment holds a NAV back. Each test prices its own seeded product.
 */
public class NavApprovalTest extends ApprovalTestSupport {

	/**
	 * Seeded product ids, one per scenario, so that each test's prices and pending items stay
	 * apart from the others.
	 */
	private static final UUID EQUITY = UUID.fromString("73400000-0000-0000-0000-000000000001");
	private static final UUID FIXED_INCOME = UUID.fromString("73400000-0000-0000-0000-000000000002");
	private static final UUID MONEY_MARKET = UUID.fromString("73400000-0000-0000-0000-000000000003");
	/**
	 * Set as the investment manager of every group the tests build.
	 */
	private static final UUID MAM = UUID.fromString("73200000-0000-0000-0000-000000000001");
	/**
	 * The one NAV date used by every upload, edit and SQL check in this class.
	 */
	private static final Date FIRST_DAY = DateUtil.toDate("2026-12-02", "yyyy-MM-dd");

	/**
	 * Looked up by bean name on each call instead of being kept in a field.
	 */
	private static FundPriceEngine engine() {
		return bean("FundPriceEngine");
	}

	/** A group as UTUploadNavConfirmComposer builds it: new ids, one group id, one NAV date. */
	private static FundPriceGroup upload(UUID productId, String bid, String offer) {
		FundPrice price = new FundPrice();
		price.setProductId(productId);
		price.setPriceDate(FIRST_DAY);
		price.setBidNav(new BigDecimal(bid));
		price.setOfferNav(new BigDecimal(offer));
		price.setDividendRate(BigDecimal.ZERO);
		FundPriceGroup group = new FundPriceGroup();
		group.setPriceGroupId(UUID.randomUUID());
		price.setFundPriceId(UUID.randomUUID());
		price.setPriceGroupId(group.getPriceGroupId());
		group.setFundPrices(new ArrayList<FundPrice>(Arrays.asList(price)));
		group.setInvestmentManagerId(MAM);
		group.setNAVDate(FIRST_DAY);
		return group;
	}

	/**
	 * Filters mixed queue payloads: a payload of any other type gives false, and a group matches
	 * only when its price group id is the same.
	 */
	private static boolean same(Object payload, FundPriceGroup group) {
		return payload instanceof FundPriceGroup && group.getPriceGroupId().equals(((FundPriceGroup) payload).getPriceGroupId());
	}

	@Test
	public void uploadStoredAndProcessedOnceApproved() throws Exception {
		maker();
		FundPriceGroup group = upload(EQUITY, "1234.5678", "1234.5678");
		// The group is passed as both of the first two payload arguments. The lock-insert code
		// means it now waits in the queue rather than being stored.
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_INSERT, engine().submitFundPriceGroup(TransactionType.CREATE_NAV, group, group, null));
		// The same product and date with different values, "1" against "1234.5678", is refused
		// while the first upload is pending, whatever its prices.
		assertEquals("a second upload of the product and date waits behind the first", ReturnCode.CODE_ALREADY_USED_IN_PENDING,
				engine().submitFundPriceGroup(TransactionType.CREATE_NAV, upload(EQUITY, "1", "1"), null, null));
		assertNull("nothing is stored before the approval", engine().getFundPriceByProductAndDate(EQUITY, FIRST_DAY));
		assertNotNull(find(avm().getPendingTransactions(ADMIN, TransactionType.CREATE_NAV.getCode()), p -> same(p, group)));

		AVMApplicationData data = toApprove(TransactionType.CREATE_NAV, p -> same(p, group));
		// The dividend account check is run on the pending group before the checker approves it.
		assertTrue(engine().checkDividendAccount(group));
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_UNLOCK, engine().authorizeFundPriceGroup(data));

		FundPrice stored = engine().getFundPriceByProductAndDate(EQUITY, FIRST_DAY);
		// compareTo ignores scale, so 1234.5678 matches a stored 1234.56780; equals would fail on
		// the scale alone.
		assertEquals(0, new BigDecimal("1234.5678").compareTo(stored.getBidNav()));
		// After approval the duplicate check counts exactly one NAV for this product and date.
		assertEquals(1, engine().checkDuplicateNAV(EQUITY, FIRST_DAY));
		assertEquals("the processing moves the product's last price date", 1,
				number("SELECT COUNT(*) FROM UT_PRODUCT WHERE PRODUCT_ID = ? AND LAST_PRICE_DATE = DATE '2026-12-02'", EQUITY));
	}

	@Test
	public void rejectedUploadBackToMakerResubmittedThenEditedWithHistory() throws Exception {
		maker();
		FundPriceGroup group = upload(FIXED_INCOME, "1000.0000", "1010.0000");
		engine().submitFundPriceGroup(TransactionType.CREATE_NAV, group, group, null);
		AVMApplicationData data = toApprove(TransactionType.CREATE_NAV, p -> same(p, group));
		// The reject call takes the queue item, the remark and the group, and the remark comes
		// back to the maker later.
		assertEquals(ReturnCode.AVM_TRANSACTION_REJECTED, engine().rejectFundPriceGroup(data, "Offer too high", group));

		AVMApplicationData back = rejected(TransactionType.CREATE_NAV, p -> same(p, group));
		assertNotNull("the rejected NAV comes back to its maker", back);
		assertEquals("Offer too high", back.getRemarks());
		// The rejected group is changed in place, with the offer lowered from 1010 to 1005, and
		// then resubmitted against the returned queue item.
		group.getFundPrices().get(0).setOfferNav(new BigDecimal("1005.0000"));
		assertFalse(engine().resubmitFundPriceGroup(group, back).isError());
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_UNLOCK, engine().authorizeFundPriceGroup(toApprove(TransactionType.CREATE_NAV, p -> same(p, group))));
		FundPrice stored = engine().getFundPriceByProductAndDate(FIXED_INCOME, FIRST_DAY);
		assertEquals(0, new BigDecimal("1005.0000").compareTo(stored.getOfferNav()));

		// the edit, as UTEditNavConfirmComposer sends it: the stored price with the new values
		maker();
		// The edit reuses the stored price's group id and carries the stored FundPrice itself, so
		// same() matches the edit by that id.
		FundPriceGroup edit = new FundPriceGroup();
		edit.setPriceGroupId(stored.getPriceGroupId());
		edit.setInvestmentManagerId(MAM);
		edit.setNAVDate(FIRST_DAY);
		// The bid moves from 1000 to 1001, so after approval the history should still hold the row
		// with bid 1000.
		stored.setBidNav(new BigDecimal("1001.0000"));
		edit.setFundPrices(new ArrayList<FundPrice>(Arrays.asList(stored)));
		assertFalse(engine().submitFundPriceGroup(TransactionType.UPDATE_NAV, edit, edit, null).isError());
		// A duplicate edit gets a different code from a duplicate upload:
		// DATA_ALREADY_EXISTS_IN_PENDING_APPROVAL, not CODE_ALREADY_USED_IN_PENDING.
		assertEquals("a second edit waits behind the first", ReturnCode.DATA_ALREADY_EXISTS_IN_PENDING_APPROVAL,
				engine().submitFundPriceGroup(TransactionType.UPDATE_NAV, edit, edit, null));
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_UNLOCK, engine().authorizeFundPriceGroup(toApprove(TransactionType.UPDATE_NAV, p -> same(p, edit))));
		// The price is read back by its fund price id, which the edit kept unchanged.
		assertEquals(0, new BigDecimal("1001.0000").compareTo(engine().getFundPriceById(stored.getFundPriceId()).getBidNav()));
		assertEquals("the old price is kept", 1, number("SELECT COUNT(*) FROM UT_FUND_PRICE_HISTORY WHERE FUND_PRICE_ID = ? AND BID_NAV = 1000", stored.getFundPriceId()));
	}

	@Test
	public void pendingAssetTransferOrAdjustmentHoldsTheNavBack() throws Exception {
		AdjustmentEngine adjustments = bean("AdjustmentEngine");
		// These are baselines before any insert: no pending transfer and no pending adjustment for
		// the product.
		assertFalse(engine().validatePendingAssetTransfer(MONEY_MARKET, FIRST_DAY));
		assertEquals(0, adjustments.countPendingAdjustmentByProduct(MONEY_MARKET));
		UUID transfer = UUID.randomUUID();
		// Raw rows with a type code and status only, so the engines are checked against the table
		// alone; the two rows differ in type and status.
		execute("INSERT INTO UT_TRANSACTION (TRANSACTION_ID, PRODUCT_ID, TRX_TYPE, TRX_STATUS, PRICE_DATE) VALUES (?, ?, 61, 'SUB', ?)",
				transfer, MONEY_MARKET, new java.sql.Date(FIRST_DAY.getTime()));
		execute("INSERT INTO UT_TRANSACTION (TRANSACTION_ID, PRODUCT_ID, TRX_TYPE, TRX_STATUS, PRICE_DATE) VALUES (?, ?, 50, 'REJ', ?)",
				UUID.randomUUID(), MONEY_MARKET, new java.sql.Date(FIRST_DAY.getTime()));
		// The finally deletes every transaction row of the product. Without it, the order test
		// that approves a NAV for the same product and date could be held back.
		try {
			assertTrue(engine().validatePendingAssetTransfer(MONEY_MARKET, FIRST_DAY));
			assertEquals(1, adjustments.countPendingAdjustmentByProduct(MONEY_MARKET));
		} finally {
			execute("DELETE FROM UT_TRANSACTION WHERE PRODUCT_ID = ?", MONEY_MARKET);
		}
	}

	/**
	 * The checker's NAV approval processes the NAV and cancels the subscription waiting for approval in
	 * a product of the NAV group priced on its date (as the order pages price it, the day at midnight); one priced
	 * on another day keeps waiting.
	 */
	@Test
	public void processedNavCancelsThePendingOrderPricedOnItsDate() throws Exception {
		maker();
		TransactionEngine orders = bean("UTTransactionEngine");
		// Both orders come from the same builder; they differ only in the product and price date
		// set below.
		Order onNavDate = UTOrderTest.subscription("1000000", "");
		Order nextDay = UTOrderTest.subscription("1000000", "");
		Transaction priced = onNavDate.getTransactions().get(0);
		Transaction later = nextDay.getTransactions().get(0);
		priced.setProductId(MONEY_MARKET);
		priced.setPriceDate(FIRST_DAY);
		later.setProductId(MONEY_MARKET);
		// One day after the NAV date, so the approval must leave this order waiting.
		later.setPriceDate(DateUtil.addDays(FIRST_DAY, 1));
		// Both subscriptions are submitted before the NAV, so both start out pending in status
		// SUB.
		orders.submitOrder(TransactionType.CREATE_SUBSCRIBE_UT_TRANSACTION, onNavDate);
		orders.submitOrder(TransactionType.CREATE_SUBSCRIBE_UT_TRANSACTION, nextDay);
		try {
			maker();
			FundPriceGroup group = upload(MONEY_MARKET, "1000.0000", "1000.0000");
			engine().submitFundPriceGroup(TransactionType.CREATE_NAV, group, group, null);
			assertEquals(ReturnCode.DATA_SUCCESSFULLY_UNLOCK, engine().authorizeFundPriceGroup(toApprove(TransactionType.CREATE_NAV, p -> same(p, group))));

			assertEquals("CAN", text("SELECT TRX_STATUS FROM UT_TRANSACTION WHERE TRANSACTION_ID = ?", priced.getTrxId()));
			// The cancelled order has also left the checker's approval list, not just changed
			// status in the table.
			assertNull(toApprove(TransactionType.CREATE_SUBSCRIBE_UT_TRANSACTION, p -> UTOrderTest.same(p, priced)));
			assertEquals("SUB", text("SELECT TRX_STATUS FROM UT_TRANSACTION WHERE TRANSACTION_ID = ?", later.getTrxId()));
			assertNotNull(toApprove(TransactionType.CREATE_SUBSCRIBE_UT_TRANSACTION, p -> UTOrderTest.same(p, later)));
		} finally {
			// Only the later order is still pending here, so only it is cancelled through the
			// engine. Both rows are then deleted by id, which leaves the stored NAV in place.
			maker();
			AVMApplicationData waiting = find(avm().getPendingTransactions(ADMIN, TransactionType.CREATE_SUBSCRIBE_UT_TRANSACTION.getCode()), p -> UTOrderTest.same(p, later));
			if (waiting != null) {
				orders.cancelTransaction(waiting);
			}
			execute("DELETE FROM UT_TRANSACTION WHERE TRANSACTION_ID IN (?, ?)", priced.getTrxId(), later.getTrxId());
		}
	}
}
