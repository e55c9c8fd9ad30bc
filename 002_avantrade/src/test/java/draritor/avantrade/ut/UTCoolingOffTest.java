/*
 * Tests the cooling-off flow and the create page's Credit To check. firstSubscription() inserts an
 * allocated first subscription before each test, and drop() deletes it along with every flagged
 * cooling-off of the customer. coolingOff() builds the flagged redemption that both flow tests
 * submit, and another test class also calls it. The flow tests move between maker() and checker()
 * sign-ins, because the outgoing and approval lists depend on who is signed in. The page test
 * drives UTCoolingOffCreateComposer directly through its Credit To listbox.
 */
package draritor.avantrade.ut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;

import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.ProcessStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SettlementMethod;
import draritor.avantrade.foundation.model.constant.TransactionFlowStatus;
import draritor.avantrade.foundation.model.constant.TransactionId;
import draritor.avantrade.foundation.model.constant.TransactionStatus;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Settlement;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.ReferenceNoGenerator;
import draritor.avantrade.report.ZkExecutionTestSupport;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.domain.Order;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.domain.TransactionDocument;
import draritor.avantrade.ut.model.engine.CoolingOffEngine;
import draritor.avantrade.ut.model.engine.TransactionEngine;
import draritor.avantrade.ut.web.transaction.coolingoff.controller.UTCoolingOffCreateComposer;

/**
 * Cooling-off cancellations through the engines as the cooling-off screens call them (the shipped Spring
 * context, mappers, schema and seed on H2 in memory): the customer's allocated first subscription is offered,
 * its cooling-off (a redemption of its units, flagged) waits in the maker's outgoing list and the checker's
 * approval list and is approved; a rejected one is cancelled.
 */
public class UTCoolingOffTest extends ZkExecutionTestSupport {

	/**
	 * The customer, investment account, fund and settlement account shared by the inserted
	 * subscription, the cooling-off order and the cleanup.
	 */
	private static final UUID CUSTOMER = UUID.fromString("52200000-0000-0000-0000-000000000002");
	private static final UUID ACCOUNT = UUID.fromString("72600000-0000-0000-0000-000000000013");
	private static final UUID FUND = UUID.fromString("52000000-0000-0000-0000-000000004001");
	private static final UUID STL_ACCOUNT = UUID.fromString("72900000-0000-0000-0000-000000000021");
	/**
	 * Fixed ID of the subscription inserted before each test; the first test expects the engine to
	 * offer exactly this one.
	 */
	private static final UUID FIRST = UUID.fromString("73600000-0000-0000-0000-000000000001");
	/**
	 * Numeric approval type used to filter the outgoing, incoming and summary lists.
	 */
	private static final int TYPE = TransactionType.CREATE_COOLING_OFF_UT_TRANSACTIONS.getCode();

	/** The customer's first subscription of the fund, allocated two days ago. */
	@Before
	public void firstSubscription() throws Exception {
		// Runs before every test and backs the trade date off by two days; a subscription of 1000
		// units for 1000000 with status "ALL" is the order a cooling-off can be made from.
		execute("INSERT INTO UT_TRANSACTION (TRANSACTION_ID, TRX_ID, CUSTOMER_ID, INV_ACCOUNT_ID, TRX_BRANCH_ID, PRODUCT_ID, TRX_TYPE, TRX_DATE, "
				+ "ORDER_NO, TRX_CURRENCY, TRX_AMOUNT, ORDER_UNIT, TRX_STATUS) VALUES (?, ?, ?, ?, ?, ?, 10, CURRENT_DATE - 2, '10-COOL1', 'IDR', "
				+ "1000000, 1000, 'ALL')", FIRST, FIRST, CUSTOMER, ACCOUNT, HEAD_OFFICE, FUND);
	}

	@After
	public void drop() throws Exception {
		// Settlements and documents go first, since their subqueries find the flagged transactions
		// that the last statement deletes.
		execute("DELETE FROM TRX_SETTLEMENT WHERE TRX_ID IN (SELECT TRANSACTION_ID FROM UT_TRANSACTION WHERE CUSTOMER_ID = ? AND COOLING_OFF_FLAG = -1)", CUSTOMER);
		execute("DELETE FROM UT_TRANSACTION_DOCUMENT WHERE TRX_ID IN (SELECT TRANSACTION_ID FROM UT_TRANSACTION WHERE CUSTOMER_ID = ? AND COOLING_OFF_FLAG = -1)", CUSTOMER);
		// Deletes both the inserted subscription and every flagged row of the customer, whichever
		// test created them.
		execute("DELETE FROM UT_TRANSACTION WHERE TRANSACTION_ID = ? OR (CUSTOMER_ID = ? AND COOLING_OFF_FLAG = -1)", FIRST, CUSTOMER);
	}

	private static CoolingOffEngine engine() {
		return bean("UTCoolingOffEngine");
	}

	/**
	 * A cooling-off as UTCoolingOffCreateConfirmComposer builds it: a flagged redemption of the subscription's units
	 * (the custodian's cooling-off list test submits it too, with its selling agent).
	 */
	public static Order coolingOff() throws Exception {
		// Order and transaction numbers come from the generator bean, as they would on the confirm
		// page.
		ReferenceNoGenerator numbers = bean("UTTransactionNoGenerator");
		Date today = DateUtil.getDateOnly(new Date());
		Transaction trx = new Transaction();
		trx.setTrxId(UUID.randomUUID());
		trx.setCustomerId(CUSTOMER);
		trx.setInvAccountId(ACCOUNT);
		trx.setTrxBranchId(HEAD_OFFICE);
		trx.setProductId(FUND);
		trx.setTrxCurrency("IDR");
		trx.setTrxType(TrxType.REDEMPTION.getCode());
		trx.setTrxDate(today);
		trx.setPriceDate(today);
		trx.setOrderNo(numbers.generateOrderNo(TrxType.REDEMPTION.getCode()));
		trx.setTrxNo(numbers.generateTrxNo(TrxType.REDEMPTION.getCode()));
		// The redemption's 1000 units and 1000000 amount equal those of the inserted subscription;
		// fees, refunds and settlement amount are zero.
		trx.setTrxAmount(new BigDecimal(1000000));
		trx.setNetAmount(new BigDecimal(1000000));
		trx.setFeeAmount(BigDecimal.ZERO);
		trx.setSettlementAmount(BigDecimal.ZERO);
		trx.setRefundFeeAmount(BigDecimal.ZERO);
		trx.setRefundTaxAmount(BigDecimal.ZERO);
		trx.setOrderUnit(new BigDecimal(1000));
		// Starts out submitted and pending with the pending-redemption process status, which the
		// first test reads back as "SUB".
		trx.setTrxStatus(TransactionStatus.SUBMITTED.getCode());
		trx.setTrxFlowStatus(TransactionFlowStatus.PENDING.getCode());
		trx.setProcessStatus(ProcessStatus.PENDING_REDEMPTION.getCode());
		// The flag is what stored() and drop() filter on, as COOLING_OFF_FLAG = -1.
		trx.setCoolingOffFlag(BooleanStatus.Yes.getCode());
		trx.setNote("");
		TransactionDocument document = new TransactionDocument();
		document.setLookupDtlId(UUID.randomUUID());
		document.setDocumentNo("DOC-1");
		// Wrapped in a new ArrayList so the list can grow; Arrays.asList alone returns a
		// fixed-size list.
		trx.setTransactionDocuments(new ArrayList<TransactionDocument>(Arrays.asList(document)));
		Settlement settlement = new Settlement();
		settlement.setTrxSettlementId(UUID.randomUUID());
		settlement.setModuleId(TransactionId.UT.toString());
		// Credited to the customer's settlement account, on today's date, with a zero amount.
		settlement.setSettlementMethod(SettlementMethod.SettlementAccount.getCode());
		settlement.setTrxType(TrxType.REDEMPTION.getCode());
		settlement.setStlAccountId(STL_ACCOUNT);
		settlement.setSettlementAmount(BigDecimal.ZERO);
		settlement.setSettlementDate(today);
		trx.setTransactionSettlement(settlement);
		Order order = new Order();
		order.setTransactions(new ArrayList<Transaction>(Arrays.asList(trx)));
		return order;
	}

	private static long stored(Transaction trx, String status) throws Exception {
		// Counts one row only if this transaction is stored as flagged and in the given status.
		return number("SELECT COUNT(*) FROM UT_TRANSACTION WHERE TRANSACTION_ID = ? AND COOLING_OFF_FLAG = -1 AND TRX_STATUS = '" + status + "'", trx.getTrxId());
	}

	@Test
	public void coolingOffWaitsAndIsApproved() throws Exception {
		maker();
		// The engine must offer FIRST as the customer's first subscription of the fund in this
		// account.
		assertEquals("the allocated first subscription is offered", FIRST, engine().getTrxByFirstSubs(CUSTOMER, FUND, ACCOUNT).get(0).getTrxId());
		assertTrue("no other order of the fund", engine().isTrxExceptSubs(CUSTOMER, FUND));
		// True here means nothing of the fund is waiting; after the submit the same call returns
		// false.
		assertTrue("no redemption under way", engine().checkPendingTransaction(CUSTOMER, FUND, TrxType.REDEMPTION.getCode()));

		Order order = coolingOff();
		Transaction trx = order.getTransactions().get(0);
		assertEquals(ReturnCode.TRANSACTION_SUCCESSFULLY_SEND_TO_APPROVAL, engine().submitCoolingOffOrder(order));
		assertEquals(1, stored(trx, "SUB"));
		// After the submit, the order appears once in the maker's outgoing list for the head
		// office.
		assertEquals("in the maker's outgoing list", 1, engine().listTransactionByAppTypeOutgoing(ADMIN, TYPE, HEAD_OFFICE).size());
		assertFalse("a redemption under way", engine().checkPendingTransaction(CUSTOMER, FUND, TrxType.REDEMPTION.getCode()));

		checker();
		TransactionEngine orders = bean("UTTransactionEngine");
		// The summary comes from the transaction engine, while the per-branch incoming list comes
		// from the cooling-off engine; both must show the one order.
		assertEquals("in the checker's approval list", 1, orders.listTransactionSummaryIncoming(CHECKER, TYPE).size());
		assertEquals(1, engine().listTransactionByAppTypeIncoming(CHECKER, TYPE, HEAD_OFFICE).size());
		// Authorised from the same order object the maker submitted; afterwards the row reads
		// "APP" and the summary is empty.
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_UPDATE, engine().authorizeCoolingOffTransaction(order));
		assertEquals(1, stored(trx, "APP"));
		assertEquals(0, orders.listTransactionSummaryIncoming(CHECKER, TYPE).size());
	}

	@Test
	public void rejectedCoolingOffIsCancelled() throws Exception {
		maker();
		Order order = coolingOff();
		Transaction trx = order.getTransactions().get(0);
		engine().submitCoolingOffOrder(order);
		checker();
		// The reason is put on the transaction before the cancel, so it is handed over together
		// with the order.
		trx.setNote("not within the period");
		// The checker's rejection goes through cancelTransaction, which leaves the row in "CAN".
		assertFalse(engine().cancelTransaction(TransactionType.CREATE_COOLING_OFF_UT_TRANSACTIONS, order).isError());
		assertEquals(1, stored(trx, "CAN"));
		maker();
		// Signed in as the maker again: a cancelled cooling-off no longer appears in the outgoing
		// list.
		assertEquals("gone from the outgoing list", 0, engine().listTransactionByAppTypeOutgoing(ADMIN, TYPE, HEAD_OFFICE).size());
	}

	/**
	 * The create page refuses a cooling-off whose Credit To is left on the page's placeholder (value "0",
	 * which the confirm page cannot read as an account), and takes it once an account is chosen.
	 */
	@Test
	public void createPageNeedsACreditToAccount() throws Exception {
		// The composer's controls are set up without a running page, so the test fills the Credit
		// To list itself.
		UTCoolingOffCreateComposer page = controls(new UTCoolingOffCreateComposer());
		set(page, "appType", ApplicationType.CUSTODIAN.getCode());
		Listbox creditTo = (Listbox) get(page, "cmbCreditTo");
		// The placeholder item carries the string "0" as its value, while the account item carries
		// the settlement account's UUID.
		creditTo.appendChild(new Listitem("-- Please Select --", "0"));
		creditTo.appendChild(new Listitem("100200003", STL_ACCOUNT));
		creditTo.setSelectedIndex(0);
		// With the placeholder selected, validation fails; after selecting the account it passes,
		// and nothing else on the page changes in between.
		assertFalse(page.validate());
		creditTo.setSelectedIndex(1);
		assertTrue(page.validate());
	}
}
