package draritor.avantrade.fi.couponmaturity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.zkoss.zk.ui.util.GenericAutowireComposer;

import draritor.avantrade.fi.model.constant.TrxType;
import draritor.avantrade.fi.model.domain.Order;
import draritor.avantrade.fi.model.domain.Transaction;
import draritor.avantrade.fi.model.engine.SettlementEngine;
import draritor.avantrade.fi.model.engine.TransactionEngine;
import draritor.avantrade.fi.web.maturityauthorization.controller.FIMaturityAuthorizationBuyRejectListConfirmComposer;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ProcessStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SettlementStatus;
import draritor.avantrade.foundation.model.constant.TransactionStatus;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.support.ApprovalTestSupport;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

/**
 * Coupon and maturity authorisation as their screens run them (the shipped Spring context, mappers, schema
 * and seed on H2): the maker lists the coupons or maturities due, submits one for settlement (or for its
 * rejection), and the checker approves or rejects it.
 */
public class FICouponMaturityAuthorizationTest extends ApprovalTestSupport {

	/** The seeded coupon of PT Maju Bersama's BALPHA01 holding and the maturity of its BALPHA02 holding. */
	private static final UUID MAJU_COUPON = UUID.fromString("73100000-0000-0000-0000-000000000213");
	private static final UUID MAJU_MATURITY = UUID.fromString("73100000-0000-0000-0000-000000000232");
	/** The other seeded maturity due today. */
	private static final UUID ALPHA_MATURITY = UUID.fromString("73100000-0000-0000-0000-000000000231");

	@Test
	public void approvedCouponSettlementIsSettledAndGoesToFileGeneration() throws Exception {
		maker();
		SettlementEngine engine = bean("FISettlementEngine");
		List<Transaction> due = engine.getAllTransactionListForSettlementCoupon(HEAD_OFFICE, TrxType.COUPON.getCode());
		assertTrue(due.size() >= 2);
		Transaction coupon = pick(due, MAJU_COUPON);
		assertEquals(0, new java.math.BigDecimal("326250").compareTo(coupon.getSettlementAmount()));
		assertNotNull(coupon.getTransactionSettlement().getSettlementDate());

		assertEquals(ReturnCode.SETTLEMENT_SUCCESSFULLY_SEND_TO_APPROVAL,
				engine.submitSettlement(TransactionType.CREATE_FI_COUPON_SETTLEMENT, order(coupon, ProcessStatus.PENDING_SETTLEMENT),
						Module.FI_COUPON_SETTLEMENT));
		assertEquals(ProcessStatus.PENDING_SETTLEMENT.getCode(), transaction(MAJU_COUPON).getProcessStatus());
		// a coupon waiting in a pending batch is not submitted twice
		assertEquals(ReturnCode.TRANSACTION_ALREADY_SETTLED,
				engine.submitSettlement(TransactionType.CREATE_FI_COUPON_SETTLEMENT, order(coupon, ProcessStatus.PENDING_SETTLEMENT),
						Module.FI_COUPON_SETTLEMENT));

		AVMApplicationData waiting = toApprove(TransactionType.CREATE_FI_COUPON_SETTLEMENT,
				o -> MAJU_COUPON.equals(((Transaction) o).getTrxId()));
		assertNotNull(waiting);
		assertEquals(ReturnCode.SETTLEMENT_SUCCESSFULLY_APPROVED.getCode(), engine.authorizeSettlement(
				TransactionType.CREATE_FI_COUPON_SETTLEMENT, order(payload(waiting), null), Module.FI_COUPON_SETTLEMENT).getCode());
		assertEquals(ProcessStatus.PRE_FILE_GENERATION.getCode(), transaction(MAJU_COUPON).getProcessStatus());
		assertEquals(SettlementStatus.Settled.getCode(), settlementStatus(MAJU_COUPON, TrxType.COUPON));
		assertEquals(1, number("SELECT COUNT(*) FROM FI_BATCH WHERE TRX_ID = ? AND STATUS = 'APP'", MAJU_COUPON));
	}

	@Test
	public void rejectedMaturityComesBackAndItsApprovedRejectionCancelsIt() throws Exception {
		maker();
		SettlementEngine engine = bean("FISettlementEngine");
		List<Transaction> due = engine.getAllTransactionListForSettlementSell(HEAD_OFFICE, TrxType.MATURITY.getCode());
		assertTrue(due.size() >= 2);
		Transaction maturity = pick(due, MAJU_MATURITY);
		engine.submitSettlement(TransactionType.CREATE_FI_MATURITY_SETTLEMENT, order(maturity, ProcessStatus.PENDING_SETTLEMENT),
				Module.FI_MATURITY_SETTLEMENT);

		// the checker rejects the settlement: the maturity is ready for settlement again, in the maker's list
		AVMApplicationData waiting = toApprove(TransactionType.CREATE_FI_MATURITY_SETTLEMENT,
				o -> MAJU_MATURITY.equals(((Transaction) o).getTrxId()));
		assertTrue(!engine.rejectSettlement(TransactionType.CREATE_FI_MATURITY_SETTLEMENT, "Wrong account", payload(waiting),
				Module.FI_MATURITY_SETTLEMENT).isError());
		assertEquals(ProcessStatus.PRE_SETTLEMENT.getCode(), transaction(MAJU_MATURITY).getProcessStatus());
		assertEquals(1, number("SELECT COUNT(*) FROM FI_BATCH WHERE TRX_ID = ? AND STATUS = 'REJ'", MAJU_MATURITY));

		// the maker asks to reject the maturity's settlement, the checker approves: it is cancelled
		maker();
		maturity = pick(engine.getAllTransactionListForSettlementSell(HEAD_OFFICE, TrxType.MATURITY.getCode()), MAJU_MATURITY);
		assertEquals(ReturnCode.SETTLEMENT_SUCCESSFULLY_SEND_TO_APPROVAL, engine.submitSettlement(
				TransactionType.CREATE_FI_MATURITY_REJECT_SETTLEMENT, order(maturity, ProcessStatus.PENDING_CANCELLATION),
				Module.FI_MATURITY_SETTLEMENT));
		waiting = toApprove(TransactionType.CREATE_FI_MATURITY_REJECT_SETTLEMENT, o -> MAJU_MATURITY.equals(((Transaction) o).getTrxId()));
		assertEquals(ReturnCode.TRANSACTION_SUCCESSFULLY_CANCELLED.getCode(), engine.authorizeSettlement(
				TransactionType.CREATE_FI_MATURITY_REJECT_SETTLEMENT, order(payload(waiting), null), Module.FI_MATURITY_SETTLEMENT).getCode());
		assertEquals(TransactionStatus.CANCELLED.getCode(), transaction(MAJU_MATURITY).getTrxStatus());
		assertEquals(SettlementStatus.Cancelled.getCode(), settlementStatus(MAJU_MATURITY, TrxType.MATURITY));
	}

	/**
	 * Reject on the maturity list's confirm page sends each listed maturity for cancellation; the
	 * checker turns the cancellation down and the maturity is due for settlement again.
	 */
	@Test
	public void maturitiesRejectedFromTheListWaitForCancellation() throws Exception {
		maker();
		SettlementEngine engine = bean("FISettlementEngine");
		Transaction maturity = pick(engine.getAllTransactionListForSettlementSell(HEAD_OFFICE, TrxType.MATURITY.getCode()), ALPHA_MATURITY);
		FIMaturityAuthorizationBuyRejectListConfirmComposer confirm = new FIMaturityAuthorizationBuyRejectListConfirmComposer();
		Field arg = GenericAutowireComposer.class.getDeclaredField("arg");
		arg.setAccessible(true);
		arg.set(confirm, Collections.singletonMap("transactionList", new ArrayList<Transaction>(Arrays.asList(maturity))));
		Method doRejected = confirm.getClass().getDeclaredMethod("doRejected");
		doRejected.setAccessible(true);
		assertEquals(ReturnCode.SETTLEMENT_SUCCESSFULLY_SEND_TO_APPROVAL, doRejected.invoke(confirm));
		assertEquals(ProcessStatus.PENDING_CANCELLATION.getCode(), transaction(ALPHA_MATURITY).getProcessStatus());

		AVMApplicationData waiting = toApprove(TransactionType.CREATE_FI_MATURITY_REJECT_SETTLEMENT, o -> ALPHA_MATURITY.equals(((Transaction) o).getTrxId()));
		assertTrue(!engine.rejectSettlement(TransactionType.CREATE_FI_MATURITY_REJECT_SETTLEMENT, "Keep it", payload(waiting),
				Module.FI_MATURITY_SETTLEMENT).isError());
		assertEquals(ProcessStatus.PRE_SETTLEMENT.getCode(), transaction(ALPHA_MATURITY).getProcessStatus());
	}

	private static Transaction pick(List<Transaction> list, UUID trxId) {
		for (Transaction transaction : list) {
			if (trxId.equals(transaction.getTrxId())) {
				return transaction;
			}
		}
		throw new AssertionError(trxId + " is not listed");
	}

	/** The transaction in an order, as the screens send it: a new batch id and the pending status. */
	private static Order order(Transaction transaction, ProcessStatus pending) {
		if (pending != null) {
			transaction.setBatchId(UUID.randomUUID());
			transaction.setProcessStatus(pending.getCode());
		}
		Order order = new Order();
		order.setTransactions(new ArrayList<Transaction>());
		order.getTransactions().add(transaction);
		return order;
	}

	private static Transaction payload(AVMApplicationData data) {
		return (Transaction) Serialization.deserializedObject(data.getSerializedData());
	}

	private static Transaction transaction(UUID trxId) throws Exception {
		TransactionEngine transactions = bean("FITransactionEngine");
		return transactions.getTransactionById(trxId);
	}

	private static short settlementStatus(UUID trxId, TrxType type) throws Exception {
		ReferenceLookupEngine lookup = bean("ReferenceLookupEngine");
		return lookup.loadSettlementByTrxType(trxId, type.getCode()).getSettlementStatus();
	}
}
