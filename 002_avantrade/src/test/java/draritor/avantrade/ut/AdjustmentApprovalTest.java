/*
 * Submits unit adjustment orders through AdjustmentEngine and follows them through approval or
 * rejection. It checks the order's UT_TRANSACTION status, the approver stored on UT_ADJUSTMENT,
 * and the pending and rejected lists. Orders are built in memory with random ids. @After deletes
 * the adjustment transactions and adjustments of the test account, so a pending order from one
 * test cannot block the next.
 */
package draritor.avantrade.ut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;

import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.support.ApprovalTestSupport;
import draritor.avantrade.ut.model.constant.AdjustmentType;
import draritor.avantrade.ut.model.domain.Adjustment;
import draritor.avantrade.ut.model.domain.OrderAdjustment;
import draritor.avantrade.ut.model.engine.AdjustmentEngine;
import draritor.avm.domain.AVMApplicationData;

/**
 * Unit adjustments through the engine as the adjustment screens call it (the shipped Spring context,
 * mappers, schema and seed on H2): an adjustment order waits for approval (a second one of the same
 * holding is refused while it waits); approved by checker, its order is allocated and the adjustment
 * carries the approver; rejected, its order is rejected and comes back to its maker.
 */
public class AdjustmentApprovalTest extends ApprovalTestSupport {

	private static final UUID CUSTOMER = UUID.fromString("52200000-0000-0000-0000-000000000001");
	private static final UUID ACCOUNT = UUID.fromString("72600000-0000-0000-0000-000000000011");
	private static final UUID FUND = UUID.fromString("52000000-0000-0000-0000-000000004001");
	private static final UUID OTHER_FUND = UUID.fromString("52000000-0000-0000-0000-000000004002");
	/**
	 * Ends with "TRX_STATUS = " so callers append a quoted status, plus any extra condition.
	 */
	private static final String ORDER_STATUS = "SELECT COUNT(*) FROM UT_TRANSACTION WHERE ADJUSTMENT_ID = ? AND TRX_STATUS = ";

	@After
	public void dropAdjustments() throws Exception {
		// The transaction rows carry the adjustment id, so they are deleted before the
		// adjustments.
		execute("DELETE FROM UT_TRANSACTION WHERE INV_ACCOUNT_ID = ? AND ADJUSTMENT_ID IS NOT NULL", ACCOUNT);
		execute("DELETE FROM UT_ADJUSTMENT WHERE INV_ACCOUNT_ID = ?", ACCOUNT);
	}

	private static AdjustmentEngine engine() {
		return bean("AdjustmentEngine");
	}

	/** One order of one line, as the confirmation page builds it. */
	private static OrderAdjustment order(UUID product, AdjustmentType type, String units) {
		Adjustment adjustment = new Adjustment();
		adjustment.setAdjustmentId(UUID.randomUUID());
		adjustment.setInvAccountId(ACCOUNT);
		adjustment.setProductId(product);
		// substring(32) takes the last four characters of the 36-character UUID: a product id
		// ending in 4001 gives the code F4001.
		adjustment.setProductCode("F" + product.toString().substring(32));
		adjustment.setProductName("Fund");
		adjustment.setCurrency("IDR");
		adjustment.setBalanceDate(DateUtil.getDateOnly(new Date()));
		adjustment.setAdjustmentDate(DateUtil.getDateOnly(new Date()));
		adjustment.setCurrentUnit(new BigDecimal("100"));
		adjustment.setAdjustmentType(type.getCode());
		adjustment.setAdjustmentUnit(new BigDecimal(units));
		adjustment.setBidNAV(new BigDecimal("1000"));
		adjustment.setOfferNAV(new BigDecimal("1010"));
		adjustment.setRemark("Units corrected");
		OrderAdjustment order = new OrderAdjustment();
		order.setAdjustment(Collections.singletonList(adjustment));
		order.setOrderAdjustmentID(UUID.randomUUID());
		order.setInvAccountNo("IA726001");
		order.setCustomerID(CUSTOMER);
		order.setBranchID(HEAD_OFFICE);
		order.setBranchName("Head Office");
		order.setAdjustmentDate(adjustment.getAdjustmentDate());
		// The order number is "ADJ-" plus the first eight characters of the adjustment id.
		order.setTrxOrderNo("ADJ-" + adjustment.getAdjustmentId().toString().substring(0, 8));
		return order;
	}

	/**
	 * Each order holds exactly one adjustment, whose id identifies the order in queries and
	 * payload matches.
	 */
	private static UUID id(OrderAdjustment order) {
		return order.getAdjustment().get(0).getAdjustmentId();
	}

	private static ReturnCode submit(OrderAdjustment order) throws Exception {
		maker();
		return engine().submitAdjustment(TransactionType.CREATE_UT_ADJUSTMENT, order);
	}

	private static AVMApplicationData waiting(final OrderAdjustment order) throws Exception {
		return toApprove(TransactionType.CREATE_UT_ADJUSTMENT,
				p -> id(order).equals(id((OrderAdjustment) p)));
	}

	@Test
	public void adjustmentWaitsAndIsAllocatedOnApproval() throws Exception {
		// MERGE with KEY inserts the account or updates it, so the test works whether or not the
		// account is seeded.
		execute("MERGE INTO INVESTMENT_ACCOUNT (INV_ACCOUNT_ID, INV_ACCOUNT_NO, CUSTOMER_ID) KEY (INV_ACCOUNT_ID) VALUES (?, ?, ?)",
				ACCOUNT, "IA726001", CUSTOMER);
		OrderAdjustment order = order(FUND, AdjustmentType.ADJ_UP, "10");
		assertEquals(ReturnCode.TRANSACTION_SUCCESSFULLY_SEND_TO_APPROVAL, submit(order));
		// Submission already writes the order as SUB with TRX_TYPE 50 for this upward adjustment.
		assertEquals(1, number(ORDER_STATUS + "'SUB' AND TRX_TYPE = 50", id(order)));
		// A second order of the same account and fund is refused while the first waits.
		assertEquals(ReturnCode.CODE_ALREADY_USED_IN_PENDING, submit(order(FUND, AdjustmentType.ADJ_DOWN, "5")));

		AVMApplicationData data = waiting(order);
		assertNotNull(data);
		// Signing the checker in again makes the approver explicit, and its name is what
		// LAST_APPROVED_BY must hold.
		checker();
		engine().adjustmentAuthorize(data);
		// After approval the same order row is ALL, and the pending item is gone.
		assertEquals(1, number(ORDER_STATUS + "'ALL'", id(order)));
		assertEquals(1, number("SELECT COUNT(*) FROM UT_ADJUSTMENT WHERE ADJUSTMENT_ID = ? AND LAST_APPROVED_BY = 'checker'", id(order)));
		assertNull(waiting(order));
		// the holdings page lists the fund with the adjusted units
		boolean listed = false;
		// The result is OR-ed over all holdings, so one row of the fund with a balance id is
		// enough.
		for (Adjustment holding : engine().listMaxProductFromBalanceDate(ACCOUNT)) {
			listed |= holding.getProductId().equals(FUND) && holding.getBalanceId() != null;
		}
		assertEquals(true, listed);
	}

	@Test
	public void rejectedAdjustmentComesBackToItsMaker() throws Exception {
		// Uses the other fund and a downward adjustment, which the engine writes with TRX_TYPE 51.
		final OrderAdjustment order = order(OTHER_FUND, AdjustmentType.ADJ_DOWN, "5");
		assertEquals(ReturnCode.TRANSACTION_SUCCESSFULLY_SEND_TO_APPROVAL, submit(order));
		AVMApplicationData data = waiting(order);
		checker();
		// The rejection takes the pending item, the reason and the order.
		engine().adjustmentReject(data, "Units confirmed", order);
		assertEquals(1, number(ORDER_STATUS + "'REJ' AND TRX_TYPE = 51", id(order)));
		assertNull(waiting(order));
		// rejected() signs the maker back in and finds the order among the maker's rejected items.
		assertNotNull(rejected(TransactionType.CREATE_UT_ADJUSTMENT, p -> id(order).equals(id((OrderAdjustment) p))));
	}
}
