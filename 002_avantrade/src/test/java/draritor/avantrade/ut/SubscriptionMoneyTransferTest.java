package draritor.avantrade.ut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.support.ApprovalTestSupport;
import draritor.avantrade.ut.model.domain.SubscriptionMoneyTransfer;
import draritor.avantrade.ut.model.engine.SubscriptionMoneyTransferEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.util.CacheHelper;
import draritor.util.Serialization;
import ncbsgateway.NcbsGateway;

/**
 * Money transfer: the subscription money transfer through SubscriptionMoneyTransferEngine as its
 * pages call it, on the shipped schema and seed (the two settled subscriptions of the fund MTF40), with the
 * core-banking stand-in taking the RTGS transfer: the maker submits both, the checker approves one (sent by
 * RTGS) and rejects the other, which comes back to the transfer list with its note.
 */
public class SubscriptionMoneyTransferTest extends ApprovalTestSupport {

	private static final TransactionType TRANSFER = TransactionType.CREATE_SUBSCRIPTION_MONEY_TRANSFER;

	private static final UUID MANDIRI_AM = UUID.fromString("73200000-0000-0000-0000-000000000001");

	private static NcbsGateway gateway;

	@BeforeClass
	public static void start() throws Exception {
		gateway = startGateway();
		try (Connection c = connection(); PreparedStatement ps = c.prepareStatement(
				"SELECT PARAM_VALUE FROM SYS_PARAM WHERE SYS_PARAM_ID = 'RTGS_URL'"); ResultSet rs = ps.executeQuery()) {
			if (rs.next()) {
				CacheHelper.putObjectInCache(CacheHelper.SYS_PARAM, "RTGS_URL", rs.getString(1));
			}
		}
	}

	@AfterClass
	public static void stop() {
		gateway.stop();
	}

	private static SubscriptionMoneyTransferEngine engine() {
		return bean("subscriptionMoneyTransferEngine");
	}

	private static final UUID MTF40 = UUID.fromString("74000000-0000-0000-0000-000000000401");

	/** The transfers of MTF40 that the search page lists for its investment manager and currency. */
	private static List<SubscriptionMoneyTransfer> toTransfer() throws Exception {
		List<SubscriptionMoneyTransfer> list = new ArrayList<SubscriptionMoneyTransfer>();
		for (SubscriptionMoneyTransfer transfer : engine().searchSubscriptionMoneyTransfer(null, MANDIRI_AM, "IDR", 0, 10)) {
			if (MTF40.equals(transfer.getProductId())) {
				list.add(transfer);
			}
		}
		return list;
	}

	private static SubscriptionMoneyTransfer pending(UUID trxId) throws Exception {
		AVMApplicationData data = toApprove(TRANSFER, o -> o instanceof SubscriptionMoneyTransfer
				&& ((SubscriptionMoneyTransfer) o).getTrxId().equals(trxId));
		return data == null ? null : (SubscriptionMoneyTransfer) Serialization.deserializedObject(data.getSerializedData());
	}

	private static String status(UUID trxId) throws Exception {
		try (Connection c = connection(); PreparedStatement ps = c.prepareStatement(
				"SELECT STATUS FROM TRX_SUBS_MONEY_TRANSFER WHERE TRX_ID = ?")) {
			ps.setObject(1, trxId);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}

	@Test
	public void transferApproveByRtgsAndReject() throws Exception {
		maker();
		List<SubscriptionMoneyTransfer> list = toTransfer();
		assertEquals("the two settled subscriptions of MTF40 wait for transfer", 2, list.size());
		assertEquals(engine().searchSubscriptionMoneyTransfer(null, MANDIRI_AM, "IDR", 0, 10).size(),
				engine().countSubscriptionMoneyTransfer(null, MANDIRI_AM, "IDR"));
		assertEquals(new BigDecimal("5000000"), list.get(0).getNominal().stripTrailingZeros().setScale(0));

		ReturnCode submitted = engine().submitSubscriptionMoneyTransfer(TRANSFER, new ArrayList<SubscriptionMoneyTransfer>(list));
		assertFalse(submitted.isError());
		assertEquals("submitted transfers leave the list", 0, toTransfer().size());
		UUID approvedId = list.get(0).getTrxId();
		UUID rejectedId = list.get(1).getTrxId();
		assertEquals("SUB", status(approvedId));
		assertEquals(2, number("SELECT COUNT(*) FROM TRX_SUBS_MONEY_TRANSFER_DTL WHERE TRX_ID IN (SELECT TRX_ID FROM TRX_SUBS_MONEY_TRANSFER WHERE PRODUCT_ID = ?)",
				list.get(0).getProductId()));

		List<Map<String, Object>> outgoing = engine().subsMoneyTransferSummaryByInvManagerOutgoing(ADMIN, TRANSFER.getCode());
		assertEquals("the maker's outgoing list shows one investment manager", 1, outgoing.size());
		assertEquals(2L, ((Number) outgoing.get(0).get("TOTALTRANSACTION")).longValue());

		SubscriptionMoneyTransfer toApprove = pending(approvedId);
		SubscriptionMoneyTransfer toReject = pending(rejectedId);
		assertNotNull("the checker's approval list shows the transfer", toApprove);
		assertNotNull(toReject);
		assertEquals(1, engine().subsMoneyTransferSummaryByInvManager(CHECKER, TRANSFER.getCode()).size());

		ReturnCode approved = engine().authorize(Arrays.asList(toApprove));
		assertFalse(approved.isError());
		assertEquals("the RTGS transfer went through and the transfer is approved", "APP", status(approvedId));

		toReject.setRejectionNotes("wrong NAV date");
		assertFalse(engine().reject(Arrays.asList(toReject), "wrong NAV date").isError());
		assertEquals("REJ", status(rejectedId));
		assertNull(pending(rejectedId));

		maker();
		List<SubscriptionMoneyTransfer> back = toTransfer();
		assertEquals("the rejected transfer comes back to the maker's list with its note", 1, back.size());
		assertEquals(rejectedId, back.get(0).getTrxId());
		assertEquals("wrong NAV date", back.get(0).getRejectionNotes());
	}

	/** With no approval model for the transfer, it is sent at once and recorded approved, so it leaves the transfer list. */
	@Test
	public void transferWithoutWorkflowIsRecorded() throws Exception {
		UUID subscription = UUID.fromString("74000000-0000-0000-0000-000000000419");
		execute("INSERT INTO UT_TRANSACTION (TRANSACTION_ID, PRODUCT_ID, TRX_TYPE, PRICE_DATE, NET_AMOUNT, TRX_FLOW_STATUS)"
				+ " VALUES (?, ?, 10, DATE '2026-12-09', 1000000, 'STL')", subscription, MTF40);
		execute("UPDATE AVM_TRX_TYPE_NODE SET TRX_TYPE = -TRX_TYPE WHERE TRX_TYPE = ?", TRANSFER.getCode());
		try {
			maker();
			List<SubscriptionMoneyTransfer> list = toTransfer();
			list.removeIf(t -> t.getNominal().compareTo(new BigDecimal("1000000")) != 0);
			assertEquals(1, list.size());
			assertFalse(engine().submitSubscriptionMoneyTransfer(TRANSFER, new ArrayList<SubscriptionMoneyTransfer>(list)).isError());
			assertEquals("the transfer went through and is recorded approved", "APP", status(list.get(0).getTrxId()));
			assertEquals("the sent transfer leaves the list", 0, toTransfer().stream().filter(t -> t.getNominal().compareTo(new BigDecimal("1000000")) == 0).count());
		} finally {
			execute("UPDATE AVM_TRX_TYPE_NODE SET TRX_TYPE = -TRX_TYPE WHERE TRX_TYPE = ?", -TRANSFER.getCode());
			execute("DELETE FROM TRX_SUBS_MONEY_TRANSFER_DTL WHERE TRANSACTION_ID = ?", subscription);
			execute("DELETE FROM TRX_SUBS_MONEY_TRANSFER WHERE PRICE_DATE = DATE '2026-12-09'");
			execute("DELETE FROM UT_TRANSACTION WHERE TRANSACTION_ID = ?", subscription);
		}
	}

	/** The maker's, approval and outgoing menu items stand under their own privileges, granted to ADMINISTRATOR. */
	@Test
	public void menuItemsUnderTheTransferPrivileges() throws Exception {
		for (String[] item : new String[][] { { "zul.mainWinSubscriptionMoneyTransfer", "UT_SUBSCRIPTION_MONEY_TRANSFER" },
				{ "zul.mainWinSubscriptionMoneyTransferApproval", "UT_SUBSCRIPTION_MONEY_TRANSFER_APPROVAL" },
				{ "zul.mainWinSubscriptionMoneyTransferOutgoing", "UT_SUBSCRIPTION_MONEY_TRANSFER" } }) {
			assertEquals(item[0], item[1], text("SELECT P.PERMISSION_NAME FROM MENU M JOIN PRIVILEGE P ON P.PERMISSION_ID = M.PERMISSION_ID"
					+ " JOIN PRINCIPAL_PRIVILEGE G ON G.PERMISSION_ID = P.PERMISSION_ID WHERE M.MENU_LOCATION = ?", item[0]));
		}
	}
}
