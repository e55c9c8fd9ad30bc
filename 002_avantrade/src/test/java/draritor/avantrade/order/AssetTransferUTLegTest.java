/*
 * Drives the unit trust legs of an asset transfer through the AssetTransferEngine bean and checks
 * the UT_TRANSACTION rows they leave. Each test starts with holding(), which puts back the source
 * account and writes one approved lot of 40 units under FUND. Each test ends with dropHolding(),
 * which removes that lot and every row of types 60 or 61 made for FUND, together with their
 * documents. order() builds the request from the balance that holdingOf() finds, and leg()
 * supplies both of its sides. waiting() then picks that request out of the approval queue so a
 * test can authorize or reject it.
 */
package draritor.avantrade.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import draritor.avantrade.foundation.model.constant.ModuleGroup;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.InvestmentAccountExt;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.order.model.domain.AssetTransfer;
import draritor.avantrade.order.model.domain.AssetTransferBalance;
import draritor.avantrade.order.model.domain.OrderAssetTransfer;
import draritor.avantrade.order.model.engine.AssetTransferEngine;
import draritor.avantrade.support.ApprovalTestSupport;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.domain.TransactionDocument;
import draritor.avm.domain.AVMApplicationData;

/**
 * The unit trust legs of asset transfers through the engine as the confirmation and approval screens call
 * it (the shipped Spring context, mappers, schema and seed on H2): a holding of 40 units, summed from its
 * transactions under its first transaction's id, moves out of one account into another as a redemption-all
 * leg and a transfer-in leg; approved, both legs are ordered for allocation with the units remaining on the
 * in leg; rejected, both are cancelled and the holding is offered again.
 */
public class AssetTransferUTLegTest extends ApprovalTestSupport {

	/**
	 * FROM owns the lot and is re-merged before each test; TO receives the in leg; FUND ties the
	 * lot, the balance search and the cleanup together.
	 */
	private static final UUID FROM = UUID.fromString("72600000-0000-0000-0000-000000000011");
	private static final UUID TO = UUID.fromString("73400000-0000-0000-0000-000000000202");
	private static final UUID FUND = UUID.fromString("73400000-0000-0000-0000-000000000005");
	/**
	 * Used as both TRANSACTION_ID and TRX_ID of the inserted row, and the approved test expects
	 * the balance id to equal it.
	 */
	private static final UUID LOT = UUID.fromString("74500000-0000-0000-0000-000000000081");
	/**
	 * Ends at the status comparison, so callers append a quoted status and any extra condition,
	 * e.g. LEG_STATUS + "'ORD' AND REMAINING_UNIT = 40"; the parameter is the id leg() put in
	 * trxId, which the queries look for in TRANSACTION_ID.
	 */
	private static final String LEG_STATUS = "SELECT COUNT(*) FROM UT_TRANSACTION WHERE TRANSACTION_ID = ? AND TRX_STATUS = ";

	@Before
	public void holding() throws Exception {
		// Another area's test removes the customer's investment accounts: the seeded ones stand again.
		execute("MERGE INTO INVESTMENT_ACCOUNT (INV_ACCOUNT_ID, INV_ACCOUNT_NO, CUSTOMER_ID) KEY (INV_ACCOUNT_ID) VALUES (?, ?, ?)",
				FROM, "IA726001", UUID.fromString("52200000-0000-0000-0000-000000000001"));
		// A plain insert of one approved row with ORDER_UNIT 40; every test inserts it anew, so
		// dropHolding() has to remove it afterwards.
		execute("INSERT INTO UT_TRANSACTION (TRANSACTION_ID, TRX_ID, INV_ACCOUNT_ID, PRODUCT_ID, TRX_TYPE, TRX_DATE, TRX_NO, ORDER_UNIT,"
				+ " TRX_STATUS) VALUES (?, ?, ?, ?, 10, DATE '2026-11-02', 'AT-4500001', 40, 'APP')", LOT, LOT, FROM, FUND);
	}

	@After
	public void dropHolding() throws Exception {
		// Documents go first because their rows are selected through the transactions that the
		// next statement deletes.
		execute("DELETE FROM UT_TRANSACTION_DOCUMENT WHERE TRX_ID IN (SELECT TRANSACTION_ID FROM UT_TRANSACTION WHERE PRODUCT_ID = ?"
				+ " AND TRX_TYPE IN (60, 61))", FUND);
		// Removes the lot and all leg rows of the two types for FUND, whatever their status, so
		// legs left by one test do not change the balance the next one sees.
		execute("DELETE FROM UT_TRANSACTION WHERE PRODUCT_ID = ? AND (TRANSACTION_ID = ? OR TRX_TYPE IN (60, 61))", FUND, LOT);
	}

	private static AssetTransferEngine engine() {
		return bean("AssetTransferEngine");
	}

	/**
	 * Scans the account's balances for FUND and returns null when there is none; after a submit
	 * the lot sits in the transfer and no FUND balance is listed.
	 */
	private static AssetTransferBalance holdingOf(UUID account) throws Exception {
		for (AssetTransferBalance balance : engine().getAssetTransferBalanceByInvAccId(account)) {
			if (FUND.equals(balance.getProductId())) {
				return balance;
			}
		}
		return null;
	}

	/** One leg as the confirmation page builds it (redemption all out, transfer in). */
	private static Transaction leg(AssetTransferBalance balance, UUID account, TrxType type) {
		Transaction trx = new Transaction();
		// A fresh id per leg keeps the out leg, the in leg and any repeated order as distinct
		// rows, and the assertions find each leg by this id.
		trx.setTrxId(UUID.randomUUID());
		trx.setInvAccountId(account);
		trx.setProductId(balance.getProductId());
		trx.setTrxType(type.getCode());
		trx.setTrxDate(DateUtil.getDateOnly(new Date()));
		// The leg orders the whole available amount (40 here) and starts with nothing remaining;
		// after approval the out leg stays at 0 and the in leg shows 40.
		trx.setOrderUnit(balance.getAvailableUnit());
		trx.setRemainingUnit(BigDecimal.ZERO);
		TransactionDocument document = new TransactionDocument();
		// After submit this document yields exactly one UT_TRANSACTION_DOCUMENT row for the out
		// leg.
		document.setLookupDtlId(UUID.fromString("54500000-0000-0000-0001-000000000001"));
		document.setDocumentNo("TL-UT");
		trx.setTransactionDocuments(new ArrayList<TransactionDocument>(Arrays.asList(document)));
		return trx;
	}

	/**
	 * Copies balanceId, productId and availableUnit from the given balance, so an old balance
	 * object still asks for units that a pending transfer has already taken.
	 */
	private static OrderAssetTransfer order(AssetTransferBalance balance) {
		InvestmentAccountExt from = new InvestmentAccountExt();
		from.setInvAccountId(FROM);
		InvestmentAccountExt to = new InvestmentAccountExt();
		to.setInvAccountId(TO);
		AssetTransfer transfer = new AssetTransfer();
		transfer.setAssetTransferId(UUID.randomUUID());
		transfer.setInvestmentAccountFrom(from);
		transfer.setInvestmentAccountTo(to);
		transfer.setModuleId(ModuleGroup.UT_TRANSACTION.getValue());
		transfer.setBalanceId(balance.getBalanceId());
		transfer.setProductId(balance.getProductId());
		transfer.setAvailableUnit(balance.getAvailableUnit());
		transfer.setAssetTransferDate(DateUtil.getDateOnly(new Date()));
		transfer.setUTAssetTransferOut(leg(balance, FROM, TrxType.ASSET_TRANSFER_UT_OUT));
		transfer.setUTAssetTransferIn(leg(balance, TO, TrxType.ASSET_TRANSFER_UT_IN));
		OrderAssetTransfer order = new OrderAssetTransfer();
		order.setAssetTransfers(new ArrayList<AssetTransfer>(Arrays.asList(transfer)));
		return order;
	}

	/**
	 * Matches the queued request by the random assetTransferId of its first transfer, so a request
	 * left by any other order is never picked.
	 */
	private static AVMApplicationData waiting(final OrderAssetTransfer order) throws Exception {
		return toApprove(TransactionType.CREATE_ASSET_TRANSFER, p -> ((OrderAssetTransfer) p).getAssetTransfers().get(0)
				.getAssetTransferId().equals(order.getAssetTransfers().get(0).getAssetTransferId()));
	}

	@Test
	public void approvedTransferOrdersBothLegs() throws Exception {
		maker();
		AssetTransferBalance balance = holdingOf(FROM);
		assertNotNull(balance);
		// The balance is keyed on the lot's TRANSACTION_ID; compareTo is used so 40 matches
		// whatever scale the query returns.
		assertEquals(LOT, balance.getBalanceId());
		assertEquals(0, new BigDecimal("40").compareTo(balance.getAvailableUnit()));
		OrderAssetTransfer order = order(balance);
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_SEND_TO_APPROVAL, engine().submitOrderAssetTransfer(TransactionType.CREATE_ASSET_TRANSFER, order));
		Transaction out = order.getAssetTransfers().get(0).getUTAssetTransferOut();
		Transaction in = order.getAssetTransfers().get(0).getUTAssetTransferIn();
		// Submitting leaves the out leg in status SUB with its one document.
		assertEquals(1, number(LEG_STATUS + "'SUB'", out.getTrxId()));
		assertEquals(1, number("SELECT COUNT(*) FROM UT_TRANSACTION_DOCUMENT WHERE TRX_ID = ?", out.getTrxId()));
		// the holding is in the transfer: no units are left to offer, and a second transfer of them is refused
		assertNull(holdingOf(FROM));
		// The reused balance still says 40 units, but the engine's own check finds none free and
		// refuses the order.
		assertEquals(ReturnCode.ASSET_TRANSFER_TRANSACTION_AVAILABLE_UNIT_INVALID,
				engine().submitOrderAssetTransfer(TransactionType.CREATE_ASSET_TRANSFER, order(balance)));

		AVMApplicationData data = waiting(order);
		assertNotNull(data);
		assertFalse(engine().authorizeAssetTransfer(data).isError());
		// Authorization moves both legs to ORD: the out leg has 0 units remaining, and the in leg
		// has the 40 it received.
		assertEquals(1, number(LEG_STATUS + "'ORD' AND REMAINING_UNIT = 0", out.getTrxId()));
		assertEquals(1, number(LEG_STATUS + "'ORD' AND REMAINING_UNIT = 40", in.getTrxId()));
	}

	@Test
	public void rejectedTransferCancelsBothLegs() throws Exception {
		maker();
		// Relies on the lot being offered again after the cleanup and reinsert; a null balance
		// here would fail inside order().
		OrderAssetTransfer order = order(holdingOf(FROM));
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_SEND_TO_APPROVAL, engine().submitOrderAssetTransfer(TransactionType.CREATE_ASSET_TRANSFER, order));
		// The rejection takes the queued data, a remark and the order itself.
		engine().rejectAssetTransfer(waiting(order), "wrong account", order);
		assertEquals(1, number(LEG_STATUS + "'CAN'", order.getAssetTransfers().get(0).getUTAssetTransferOut().getTrxId()));
		assertEquals(1, number(LEG_STATUS + "'CAN'", order.getAssetTransfers().get(0).getUTAssetTransferIn().getTrxId()));
		// Once both legs are cancelled, FUND is offered on FROM again.
		assertNotNull(holdingOf(FROM));
	}
}
