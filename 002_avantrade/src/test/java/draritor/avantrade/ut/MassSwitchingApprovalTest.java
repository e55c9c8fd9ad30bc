/*
 * Builds a mass switching order from every outstanding holding of a source fund, submits it as the
 * maker and follows it through approval or rejection. Each holding becomes a pair of transactions:
 * an out leg for its whole outstanding units and an in leg of zero units in the target fund. The
 * two legs share a switching id. Pending and rejected items are found by the submitted order's
 * getMassSwitchingId, which also selects its rows in UT_TRANSACTION. After each test, the mass
 * switching transactions and rows of these funds are deleted, so the same seeded holdings can be
 * switched again.
 */
package draritor.avantrade.ut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;

import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.support.ApprovalTestSupport;
import draritor.avantrade.ut.model.constant.TransactionTypeGroup;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.domain.MassSwitching;
import draritor.avantrade.ut.model.domain.OrderMassSwitching;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.engine.MassSwitchingEngine;
import draritor.avm.domain.AVMApplicationData;

/**
 * Mass switching through MassSwitchingEngine as its pages call it, on the shipped schema and seed: the
 * seeded holdings of Equity Fund One switch into the Mandiri Equity Fund as one order (a second one of the same
 * funds is refused while it waits) and checker approves it (its orders are ordered); the holdings of the Dollar
 * Bond Fund switching into the Cash Money Market Fund are rejected and come back to their maker.
 */
public class MassSwitchingApprovalTest extends ApprovalTestSupport {

	private static final UUID UTEQ01 = UUID.fromString("71900000-0000-0000-0000-000000000501");
	private static final UUID MAMEQ = UUID.fromString("73400000-0000-0000-0000-000000000001");
	private static final UUID UTFI01 = UUID.fromString("71900000-0000-0000-0000-000000000502");
	private static final UUID MMF01 = UUID.fromString("52000000-0000-0000-0000-000000004003");
	/**
	 * Counts a mass switching's transactions in one status; callers append the quoted status.
	 */
	private static final String ORDERS = "SELECT COUNT(*) FROM UT_TRANSACTION WHERE MASS_SWITCHING_ID = ? AND TRX_STATUS = ";

	@After
	public void dropMassSwitchings() throws Exception {
		// Runs after each test, passed or failed, deleting the transactions first and then the
		// mass switching rows.
		execute("DELETE FROM UT_TRANSACTION WHERE MASS_SWITCHING_ID IS NOT NULL AND PRODUCT_ID IN (?, ?, ?, ?)", UTEQ01, MAMEQ, UTFI01, MMF01);
		execute("DELETE FROM UT_MASS_SWITCHING WHERE PRODUCT_ID_FROM IN (?, ?)", UTEQ01, UTFI01);
	}

	private static MassSwitchingEngine engine() {
		return bean("MassSwitchingEngine");
	}

	/**
	 * Out legs go in the redemption type group and in legs in the subscription group; both are
	 * dated today at the head office.
	 */
	private static Transaction leg(MassSwitching holding, UUID product, TrxType type, BigDecimal units, UUID massId, UUID switchingId) {
		Transaction trx = new Transaction();
		trx.setTrxId(UUID.randomUUID());
		trx.setCustomerId(holding.getCustomerId());
		trx.setInvAccountId(holding.getInvAccountId());
		trx.setTrxBranchId(HEAD_OFFICE);
		trx.setProductId(product);
		trx.setTrxCurrency(holding.getCurrency());
		trx.setTrxTypeGroup(type == TrxType.SWITCHING_OUT ? TransactionTypeGroup.REDEMPTION.getCode()
				: TransactionTypeGroup.SUBSCRIPTION.getCode());
		trx.setTrxType(type.getCode());
		trx.setTrxDate(DateUtil.getDateOnly(new Date()));
		trx.setPriceDate(DateUtil.getDateOnly(new Date()));
		// The transaction number is MS, the type code, a hyphen and the first 8 characters of the
		// transaction id. The order number is MSO- followed by the first 8 characters of massId.
		trx.setTrxNo("MS" + type.getCode() + "-" + trx.getTrxId().toString().substring(0, 8));
		trx.setOrderNo("MSO-" + massId.toString().substring(0, 8));
		trx.setOrderUnit(units);
		trx.setMassSwitchingID(massId);
		trx.setSwitchingId(switchingId);
		return trx;
	}

	/** The order of every holding of the fund, as the confirmation page builds it. */
	private static OrderMassSwitching order(UUID from, UUID to) throws Exception {
		UUID massId = UUID.randomUUID();
		List<Transaction> out = new ArrayList<Transaction>();
		List<Transaction> in = new ArrayList<Transaction>();
		// Each holding gets its own switching id, which pairs its out leg with its in leg.
		for (MassSwitching holding : engine().listOutstandingUnitFromMaxBalanceDate(from)) {
			UUID switchingId = UUID.randomUUID();
			out.add(leg(holding, from, TrxType.SWITCHING_OUT, holding.getTotalOutstanding(), massId, switchingId));
			// The in leg carries zero units; only the out leg states the units switched.
			in.add(leg(holding, to, TrxType.SWITCHING_IN, BigDecimal.ZERO, massId, switchingId));
		}
		OrderMassSwitching order = new OrderMassSwitching();
		order.setTransactionsOut(out);
		order.setTransactionsIn(in);
		order.setProductIdNameFrom("From");
		order.setProductIdNameTo("To");
		// The total comes from a separate engine call rather than being summed from the legs.
		order.setTotalOutStanding(engine().getOutstandingUnitFromMaxBalanceDate(from).getTotalOutstanding());
		order.setMassSwitchingDate(DateUtil.getDateOnly(new Date()));
		return order;
	}

	/**
	 * Every submit first calls maker(), so a submit made after a checker step still runs on the
	 * maker side.
	 */
	private static ReturnCode submit(OrderMassSwitching order) throws Exception {
		maker();
		return engine().submitMassSwitching(TransactionType.CREATE_UT_MASS_SWITCHING, order);
	}

	private static AVMApplicationData waiting(final OrderMassSwitching order) throws Exception {
		// Returns null once the order has left the pending list, which the tests use to show
		// approval or rejection took effect.
		return toApprove(TransactionType.CREATE_UT_MASS_SWITCHING,
				p -> order.getMassSwitchingId().equals(((OrderMassSwitching) p).getMassSwitchingId()));
	}

	@Test
	public void massSwitchingWaitsAndIsOrderedOnApproval() throws Exception {
		maker();
		OrderMassSwitching order = order(UTEQ01, MAMEQ);
		assertEquals("two holdings", 2, order.getTransactionsOut().size());
		// Two holdings with 3500 units outstanding in total.
		assertEquals(0, new BigDecimal("3500").compareTo(order.getTotalOutStanding()));
		assertEquals(ReturnCode.TRANSACTION_SUCCESSFULLY_SEND_TO_APPROVAL, submit(order));
		// Four SUB transactions: two holdings, each with an out leg and an in leg.
		assertEquals(4, number(ORDERS + "'SUB'", order.getMassSwitchingId()));
		assertEquals(ReturnCode.MASS_SWITCHING_UNAVAILABLE, submit(order(UTEQ01, MAMEQ)));

		AVMApplicationData data = waiting(order);
		assertNotNull(data);
		engine().authorizeMassSwitching(data);
		// Approval moves all four legs to ORD with process status PRE_ALL and records the checker
		// as the last approver.
		assertEquals(4, number(ORDERS + "'ORD' AND PROCESS_STATUS = 'PRE_ALL'", order.getMassSwitchingId()));
		assertEquals(1, number("SELECT COUNT(*) FROM UT_MASS_SWITCHING WHERE MASS_SWITCHING_ID = ? AND LAST_APPROVED_BY = 'checker'",
				order.getMassSwitchingId()));
		assertNull(waiting(order));
	}

	@Test
	public void rejectedMassSwitchingComesBackToItsMaker() throws Exception {
		maker();
		final OrderMassSwitching order = order(UTFI01, MMF01);
		assertEquals(ReturnCode.TRANSACTION_SUCCESSFULLY_SEND_TO_APPROVAL, submit(order));
		AVMApplicationData data = waiting(order);
		// Rejection marks all four legs REJ and moves the item from the pending list to the
		// maker's rejected list.
		engine().rejectMassSwitching(data, "Wrong target fund", order);
		assertEquals(4, number(ORDERS + "'REJ'", order.getMassSwitchingId()));
		assertNull(waiting(order));
		assertNotNull(rejected(TransactionType.CREATE_UT_MASS_SWITCHING,
				p -> order.getMassSwitchingId().equals(((OrderMassSwitching) p).getMassSwitchingId())));
	}
}
