package draritor.avantrade.ut.authorization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.zkoss.zul.Label;

import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.support.ApprovalTestSupport;
import draritor.avantrade.ut.UTOrderTest;
import draritor.avantrade.ut.model.constant.RedemptionType;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.domain.Order;
import draritor.avantrade.ut.model.domain.OrderSwitching;
import draritor.avantrade.ut.model.domain.Switching;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.domain.TransactionSummaryByProduct;
import draritor.avantrade.ut.model.domain.TransactionWithSwitchInFee;
import draritor.avantrade.ut.model.engine.TransactionEngine;
import draritor.avantrade.ut.web.transaction.switching.controller.UTSwitchingConfirmComposer;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

/**
 * Switching authorisation through the lists its branch, fund-pair and detail pages read and the calls of its
 * confirm page (both legs of a switching, the in leg found by the switching id); a rejected switching comes back to
 * its maker, who resubmits it as the resubmit confirm page does, and it waits for the checker again.
 */
public class UTSwitchingAuthorizationTest extends ApprovalTestSupport {

	private static final UUID ACCOUNT = UUID.fromString("72600000-0000-0000-0000-000000000011");
	private static final UUID FUND = UUID.fromString("52000000-0000-0000-0000-000000004001");
	private static final UUID OTHER_FUND = UUID.fromString("52000000-0000-0000-0000-000000004002");
	private static final TransactionType SWITCHING = TransactionType.CREATE_SWITCHING_UT_TRANSACTION;

	@After
	public void dropOrders() throws Exception {
		execute("DELETE FROM UT_TRANSACTION WHERE INV_ACCOUNT_ID = ? AND NOTE LIKE 'authorisation%'", ACCOUNT);
	}

	private static TransactionEngine engine() {
		return bean("UTTransactionEngine");
	}

	/**
	 * A switching of units as UTSwitchingConfirmComposer builds it: both legs share one switching id (the custodian's
	 * transaction list test submits it too, with its selling agent).
	 */
	public static OrderSwitching switching(String units, String note) throws Exception {
		UUID switchingId = UUID.randomUUID();
		Transaction[] legs = new Transaction[2];
		for (int i = 0; i < 2; i++) {
			legs[i] = UTOrderTest.subscription("0", note).getTransactions().get(0);
			legs[i].setTrxType((i == 0 ? TrxType.SWITCHING_OUT : TrxType.SWITCHING_IN).getCode());
			legs[i].setRedemptionType(RedemptionType.Partial_By_Unit.getCode());
			legs[i].setOrderUnit(new BigDecimal(units));
			legs[i].setSwitchingId(switchingId);
		}
		legs[1].setProductId(OTHER_FUND);
		legs[1].setOrderNo(legs[0].getOrderNo());
		Switching switching = new Switching();
		switching.setSwitchingOut(legs[0]);
		switching.setSwitchingIn(legs[1]);
		OrderSwitching order = new OrderSwitching();
		order.setSwitchings(new ArrayList<Switching>(Arrays.asList(switching)));
		return order;
	}

	/** The ticked orders as the confirm page hands them to the engine: the out leg listed, the in leg by its switching id. */
	public static OrderSwitching ticked(Transaction out) throws Exception {
		Switching switching = new Switching();
		switching.setSwitchingOut(out);
		switching.setSwitchingIn(engine().getSwitchingInBySwitchingId(out.getSwitchingId()));
		OrderSwitching order = new OrderSwitching();
		order.setSwitchings(new ArrayList<Switching>(Arrays.asList(switching)));
		return order;
	}

	private static List<TransactionWithSwitchInFee> waiting() throws Exception {
		checker();
		List<TransactionSummaryByProduct> pairs = engine().listSwitchingTransactionByAppTypeIncoming(CHECKER, SWITCHING.getCode(), HEAD_OFFICE);
		TransactionSummaryByProduct pair = pairs.stream().filter(p -> FUND.equals(p.getSwitchFrom()) && OTHER_FUND.equals(p.getSwitchTo())).findFirst().orElse(null);
		if (pair == null) {
			return new ArrayList<TransactionWithSwitchInFee>();
		}
		return engine().listSwitchingTransactionByProductIncoming(CHECKER, SWITCHING.getCode(), HEAD_OFFICE, FUND, OTHER_FUND, pair.getDailyCutOffTime());
	}

	private static TransactionWithSwitchInFee listed(List<TransactionWithSwitchInFee> orders, Transaction out) {
		return orders.stream().filter(t -> out.getTrxId().equals(t.getTrxId())).findFirst().orElse(null);
	}

	private static long legs(UUID switchingId, String status) throws Exception {
		return number("SELECT COUNT(*) FROM UT_TRANSACTION WHERE SWITCHING_ID = ? AND TRX_STATUS = '" + status + "'", switchingId);
	}

	@Test
	public void switchingsAreAuthorisedOrRejectedAndARejectedOneIsResubmitted() throws Exception {
		maker();
		Order held = UTOrderTest.subscription("1000000", "authorisation");
		assertEquals(ReturnCode.TRANSACTION_SUCCESSFULLY_SEND_TO_APPROVAL, engine().submitOrder(TransactionType.CREATE_SUBSCRIBE_UT_TRANSACTION, held));
		checker();
		engine().authorizeTransaction(TransactionType.CREATE_SUBSCRIBE_UT_TRANSACTION, held);

		maker();
		OrderSwitching first = switching("100", "authorisation");
		OrderSwitching second = switching("200", "authorisation");
		assertEquals(ReturnCode.TRANSACTION_SUCCESSFULLY_SEND_TO_APPROVAL, engine().submitOrderSwitching(first));
		assertEquals(ReturnCode.TRANSACTION_SUCCESSFULLY_SEND_TO_APPROVAL, engine().submitOrderSwitching(second));
		Transaction approved = first.getSwitchings().get(0).getSwitchingOut();
		Transaction rejected = second.getSwitchings().get(0).getSwitchingOut();

		checker();
		assertTrue("one row a switching in the branch count", engine().listTransactionSummaryIncoming(CHECKER, SWITCHING.getCode()).stream()
				.anyMatch(b -> HEAD_OFFICE.equals(b.getTrxBranchId()) && b.getTotalTransaction().intValue() >= 2));
		List<TransactionWithSwitchInFee> orders = waiting();
		assertNotNull(listed(orders, approved));
		TransactionWithSwitchInFee toReject = listed(orders, rejected);
		assertNotNull(toReject);

		assertEquals(ReturnCode.DATA_SUCCESSFULLY_UPDATE, engine().switchingAuthorize(SWITCHING, ticked(listed(orders, approved))));
		assertEquals("both legs approved", 2, legs(approved.getSwitchingId(), "APP"));
		toReject.setNote("authorisation wrong fund");
		assertFalse(engine().switchingReject(SWITCHING, ticked(toReject)).isError());
		assertEquals("both legs rejected", 2, legs(rejected.getSwitchingId(), "REJ"));
		assertTrue("neither waits any more", waiting().stream().noneMatch(t -> approved.getSwitchingId().equals(t.getSwitchingId())
				|| rejected.getSwitchingId().equals(t.getSwitchingId())));

		AVMApplicationData back = rejected(SWITCHING, p -> p instanceof Switching && rejected.getTrxId().equals(((Switching) p).getSwitchingOut().getTrxId()));
		assertNotNull("back to its maker", back);
		Switching again = (Switching) Serialization.deserializedObject(back.getSerializedData());
		again.getSwitchingOut().setOrderUnit(new BigDecimal("150"));
		again.getSwitchingIn().setOrderUnit(new BigDecimal("150"));
		OrderSwitching resubmitted = new OrderSwitching();
		resubmitted.setSwitchings(new ArrayList<Switching>(Arrays.asList(again)));
		assertFalse(engine().resubmitOrderSwitching(resubmitted, back).isError());
		assertEquals("both legs submitted again", 2, legs(rejected.getSwitchingId(), "SUB"));
		TransactionWithSwitchInFee waitsAgain = listed(waiting(), rejected);
		assertNotNull("waits for the checker again", waitsAgain);
		assertEquals(0, new BigDecimal("150").compareTo(waitsAgain.getOrderUnit()));
	}

	/** A full switching of FUND, which has a switching waiting, entered on the confirm page before another full switching. */
	@Test
	public void aWaitingSwitchingOfAnEarlierDetailStopsTheConfirmation() throws Exception {
		maker();
		Order held = UTOrderTest.subscription("1000000", "authorisation");
		assertEquals(ReturnCode.TRANSACTION_SUCCESSFULLY_SEND_TO_APPROVAL, engine().submitOrder(TransactionType.CREATE_SUBSCRIBE_UT_TRANSACTION, held));
		checker();
		engine().authorizeTransaction(TransactionType.CREATE_SUBSCRIBE_UT_TRANSACTION, held);
		maker();
		OrderSwitching waiting = switching("100", "authorisation");
		assertEquals(ReturnCode.TRANSACTION_SUCCESSFULLY_SEND_TO_APPROVAL, engine().submitOrderSwitching(waiting));

		UTSwitchingConfirmComposer page = new UTSwitchingConfirmComposer();
		ArrayList<Map<String, Object>> details = new ArrayList<Map<String, Object>>();
		for (UUID[] pair : new UUID[][] { { FUND, OTHER_FUND }, { UUID.randomUUID(), UUID.randomUUID() } }) {
			Map<String, Object> detail = new HashMap<String, Object>();
			detail.put("switchingType", RedemptionType.Redemption_All.getCode());
			detail.put("customerId", waiting.getSwitchings().get(0).getSwitchingOut().getCustomerId());
			detail.put("productID", pair[0]);
			detail.put("productID2", pair[1]);
			details.add(detail);
		}
		for (String name : new String[] { "trxArg", "errCommonError", "errCheckExistingTransaction" }) {
			Field field = UTSwitchingConfirmComposer.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(page, name.equals("trxArg") ? details : new Label());
		}
		assertFalse(page.doValidateTrxReject());
	}
}
