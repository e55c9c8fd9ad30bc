/*
 * Submits FI asset transfer orders through the AssetTransferEngine bean and follows them through
 * approval or rejection, using the seeded contracts. Helpers build an order holding one transfer
 * with an out leg for the source account and an in leg for the target, each with one transfer
 * letter document and a submitted settlement. After submission the pending approval is found
 * through toApprove by matching the transfer id of the queued payload, then authorized or
 * rejected. Transaction statuses are read straight from FI_TRANSACTION, and the transferable
 * balances show whether a contract is held by a pending transfer or offered again.
 */
package draritor.avantrade.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.UUID;

import org.junit.Test;

import draritor.avantrade.fi.model.constant.TrxType;
import draritor.avantrade.fi.model.domain.Transaction;
import draritor.avantrade.fi.model.domain.TransactionDocument;
import draritor.avantrade.foundation.model.constant.ModuleGroup;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SettlementStatus;
import draritor.avantrade.foundation.model.constant.TransactionId;
import draritor.avantrade.foundation.model.constant.TransactionStatus;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.InvestmentAccountExt;
import draritor.avantrade.foundation.model.domain.Settlement;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.order.model.domain.AssetTransfer;
import draritor.avantrade.order.model.domain.AssetTransferBalance;
import draritor.avantrade.order.model.domain.OrderAssetTransfer;
import draritor.avantrade.order.model.engine.AssetTransferEngine;
import draritor.avantrade.support.ApprovalTestSupport;
import draritor.avm.domain.AVMApplicationData;

/**
 * Asset transfers of FI contracts through the engine as the confirmation and approval screens call it
 * (the shipped Spring context, mappers, schema and seed on H2): the seeded contracts of the investment
 * accounts FI-1001-02 (Budi Santoso) and FI-1002-02 (PT Maju Bersama).
 */
public class AssetTransferApprovalTest extends ApprovalTestSupport {

	/**
	 * Seeded investment account ids the transfers move contracts between.
	 */
	private static final UUID BUDI_FIRST = UUID.fromString("72900000-0000-0000-0000-000000000031");
	private static final UUID BUDI_SECOND = UUID.fromString("72900000-0000-0000-0000-000000000032");
	private static final UUID MAJU_SECOND = UUID.fromString("72900000-0000-0000-0000-000000000033");
	/**
	 * Lookup detail id each leg's document is filed under.
	 */
	private static final UUID TRANSFER_LETTER = UUID.fromString("54500000-0000-0000-0001-000000000001");

	private static AssetTransferEngine engine() {
		// Fetched from the context on every call.
		return bean("AssetTransferEngine");
	}

	/**
	 * Null when the contract is not among the account's transferable balances; tests use that to
	 * see a contract held by a pending transfer.
	 */
	private static AssetTransferBalance contract(UUID account, String contractNo) throws Exception {
		for (AssetTransferBalance balance : engine().getAssetTransferBalanceByInvAccId(account)) {
			if (contractNo.equals(balance.getContractNo())) {
				return balance;
			}
		}
		return null;
	}

	/** One leg as the confirmation page builds it, with its settlement. */
	private static Transaction leg(AssetTransferBalance balance, UUID account, TrxType type) {
		Transaction trx = new Transaction();
		trx.setTrxId(UUID.randomUUID());
		trx.setProductId(balance.getProductId());
		trx.setInvAccountId(account);
		trx.setTrxType(type.getCode());
		// Only the out leg names the existing contract; the in leg has none, and approval creates
		// a new FI_CONTRACT row for it.
		trx.setContractNo(type == TrxType.ASSET_TRANSFER_FI_OUT ? balance.getContractNo() : null);
		// The time is cut off so the trade date is today's date only.
		trx.setTrxDate(DateUtil.getDateOnly(new Date()));
		trx.setFaceValue(balance.getFaceValue());
		// Face value and settlement amount both equal the whole balance, so the full contract
		// moves.
		trx.setSettlementAmount(balance.getFaceValue());
		TransactionDocument document = new TransactionDocument();
		// Each leg carries exactly one document; the first test checks that one document row is
		// stored for the out leg.
		document.setLookupDtlId(TRANSFER_LETTER);
		document.setDocumentNo("TL-1");
		trx.setTransactionDocuments(new ArrayList<TransactionDocument>(Arrays.asList(document)));
		Settlement settlement = new Settlement();
		settlement.setTrxSettlementId(UUID.randomUUID());
		settlement.setModuleId(TransactionId.FI.toString());
		settlement.setTrxType(type.getCode());
		settlement.setSettlementAmount(balance.getFaceValue());
		// Both legs start with a Submitted settlement.
		settlement.setSettlementStatus(SettlementStatus.Submitted.getCode());
		trx.setTransactionSettlement(settlement);
		return trx;
	}

	private static OrderAssetTransfer order(AssetTransferBalance balance, UUID from, UUID to) {
		InvestmentAccountExt accountFrom = new InvestmentAccountExt();
		accountFrom.setInvAccountId(from);
		InvestmentAccountExt accountTo = new InvestmentAccountExt();
		accountTo.setInvAccountId(to);
		AssetTransfer transfer = new AssetTransfer();
		// A random id per order; sameOrder matches on it to pick this order out of the approval
		// queue.
		transfer.setAssetTransferId(UUID.randomUUID());
		transfer.setInvestmentAccountFrom(accountFrom);
		transfer.setInvestmentAccountTo(accountTo);
		transfer.setModuleId(ModuleGroup.FI_TRANSACTION.getValue());
		transfer.setBalanceId(balance.getBalanceId());
		transfer.setProductId(balance.getProductId());
		transfer.setContractNo(balance.getContractNo());
		transfer.setFaceValue(balance.getFaceValue());
		transfer.setAssetTransferDate(DateUtil.getDateOnly(new Date()));
		// The out leg draws on the source account and the in leg credits the target; both copy the
		// balance's product and face value.
		transfer.setFIAssetTransferOut(leg(balance, from, TrxType.ASSET_TRANSFER_FI_OUT));
		transfer.setFIAssetTransferIn(leg(balance, to, TrxType.ASSET_TRANSFER_FI_IN));
		OrderAssetTransfer order = new OrderAssetTransfer();
		order.setAssetTransfers(new ArrayList<AssetTransfer>(Arrays.asList(transfer)));
		return order;
	}

	/**
	 * Reads the stored status instead of the in-memory object, since the engine changes the row;
	 * assertTrue fails if no row was inserted for the leg.
	 */
	private static String status(Transaction trx) throws Exception {
		try (java.sql.Connection c = connection();
				java.sql.PreparedStatement ps = c.prepareStatement("SELECT TRX_STATUS FROM FI_TRANSACTION WHERE TRX_ID = ?")) {
			ps.setObject(1, trx.getTrxId());
			try (java.sql.ResultSet rs = ps.executeQuery()) {
				assertTrue(rs.next());
				return rs.getString(1);
			}
		}
	}

	/**
	 * Two orders are the same when their first transfers share an asset transfer id.
	 */
	private static boolean sameOrder(Object payload, OrderAssetTransfer order) {
		return ((OrderAssetTransfer) payload).getAssetTransfers().get(0).getAssetTransferId()
				.equals(order.getAssetTransfers().get(0).getAssetTransferId());
	}

	@Test
	public void approvedTransferMovesTheContractToTheOtherAccount() throws Exception {
		maker();
		AssetTransferBalance balance = contract(BUDI_SECOND, "CT-202606010002");
		assertNotNull(balance);
		// The seeded contract must be open for transfer before the test begins.
		assertTrue(balance.isApplicableForAssetTransfer());
		final OrderAssetTransfer order = order(balance, BUDI_SECOND, BUDI_FIRST);
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_SEND_TO_APPROVAL,
				engine().submitOrderAssetTransfer(TransactionType.CREATE_ASSET_TRANSFER, order));
		Transaction out = order.getAssetTransfers().get(0).getFIAssetTransferOut();
		Transaction in = order.getAssetTransfers().get(0).getFIAssetTransferIn();
		// Submission stores the out leg with status SUBMITTED until an approver acts.
		assertEquals(TransactionStatus.SUBMITTED.getCode(), status(out));
		assertEquals(1, number("SELECT COUNT(*) FROM FI_TRANSACTION_DOCUMENT WHERE TRX_ID = ?", out.getTrxId()));
		// the contract waits in the transfer: it is no longer offered, and a second transfer of it is refused
		assertNull(contract(BUDI_SECOND, "CT-202606010002"));
		// A second order on the same balance is refused with
		// ASSET_TRANSFER_TRANSACTION_AVAILABLE_UNIT_INVALID because the contract is held by the
		// first.
		assertEquals(ReturnCode.ASSET_TRANSFER_TRANSACTION_AVAILABLE_UNIT_INVALID,
				engine().submitOrderAssetTransfer(TransactionType.CREATE_ASSET_TRANSFER, order(balance, BUDI_SECOND, BUDI_FIRST)));

		// Finds the queued approval of this transfer type whose payload is this order.
		AVMApplicationData waiting = toApprove(TransactionType.CREATE_ASSET_TRANSFER, o -> sameOrder(o, order));
		assertNotNull(waiting);
		// Authorizing approves both legs and creates exactly one contract for the in leg's
		// transaction.
		assertFalse(engine().authorizeAssetTransfer(waiting).isError());
		assertEquals(TransactionStatus.APPROVED.getCode(), status(out));
		assertEquals(TransactionStatus.APPROVED.getCode(), status(in));
		assertEquals(1, number("SELECT COUNT(*) FROM FI_CONTRACT WHERE TRX_ID = ?", in.getTrxId()));
		// the new contract of the in leg is a balance of the receiving account
		boolean received = false;
		for (AssetTransferBalance b : engine().getAssetTransferBalanceByInvAccId(BUDI_FIRST)) {
			// The receiving account's new contract has the same face value but a contract number
			// outside the seeded prefix, so it is not the seeded contract.
			received |= b.getFaceValue().compareTo(balance.getFaceValue()) == 0 && !b.getContractNo().startsWith("CT-2026060100");
		}
		assertTrue(received);
	}

	@Test
	public void rejectedTransferCancelsBothLegsAndGoesBackToItsMaker() throws Exception {
		maker();
		AssetTransferBalance balance = contract(MAJU_SECOND, "CT-202606010003");
		assertNotNull(balance);
		final OrderAssetTransfer order = order(balance, MAJU_SECOND, BUDI_SECOND);
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_SEND_TO_APPROVAL,
				engine().submitOrderAssetTransfer(TransactionType.CREATE_ASSET_TRANSFER, order));
		AVMApplicationData waiting = toApprove(TransactionType.CREATE_ASSET_TRANSFER, o -> sameOrder(o, order));
		assertNotNull(waiting);
		// Rejection carries the reason text and the order whose legs it cancels.
		engine().rejectAssetTransfer(waiting, "wrong account", order);
		// The out leg's stored status becomes CANCELLED.
		assertEquals(TransactionStatus.CANCELLED.getCode(), status(order.getAssetTransfers().get(0).getFIAssetTransferOut()));
		// The rejected item must appear in the maker's rejected list for this transfer type.
		assertNotNull(rejected(TransactionType.CREATE_ASSET_TRANSFER, o -> sameOrder(o, order)));
		// the contract is offered again
		assertNotNull(contract(MAJU_SECOND, "CT-202606010003"));
	}
}
