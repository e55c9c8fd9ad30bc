package draritor.avantrade.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.CheckEvent;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Columns;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.order.model.domain.ManualReconcile;
import draritor.avantrade.order.model.engine.ManualReconcileEngine;
import draritor.avantrade.order.web.controller.manualreconcile.MainWinManualReconcile;
import draritor.avantrade.order.web.controller.manualreconcile.MainWinManualReconcileApproval;
import draritor.avantrade.order.web.controller.manualreconcile.ManualReconcileApprovalDetailComposer;
import draritor.avantrade.order.web.controller.manualreconcile.ManualReconcileCreationConfirmationComposer;
import draritor.avantrade.report.ZkExecutionTestSupport;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;
import draritor.util.UUIDUtil;

/**
 * Manual reconciles through the engine as the manual reconcile screens call it (the shipped Spring context,
 * mappers, schema and seed on H2): the approved subscriptions of a fund and date are listed, the maker edits an
 * amount and fee and submits them (the same transactions again are refused while they wait); approved, each
 * transaction takes its amount and fee as entered (an unedited one keeps its own) and the history row of what it
 * was; rejected,
 * the reconcile comes back to its maker, who deletes it.
 */
public class ManualReconcileApprovalTest extends ZkExecutionTestSupport {

	private static final UUID FUND = UUID.fromString("73400000-0000-0000-0000-000000000004");
	private static final UUID[] TRX = { UUID.fromString("74500000-0000-0000-0000-000000000071"),
			UUID.fromString("74500000-0000-0000-0000-000000000072") };
	private static final java.sql.Date DAY = java.sql.Date.valueOf("2026-11-30");

	@Before
	public void orders() throws Exception {
		// Another area's test removes the customer's investment accounts: the seeded one stands again.
		execute("MERGE INTO INVESTMENT_ACCOUNT (INV_ACCOUNT_ID, INV_ACCOUNT_NO, CUSTOMER_ID) KEY (INV_ACCOUNT_ID) VALUES (?, ?, ?)",
				UUID.fromString("73400000-0000-0000-0000-000000000202"), "IA34000002",
				UUID.fromString("52200000-0000-0000-0000-000000000001"));
		for (int i = 0; i < TRX.length; i++) {
			execute("INSERT INTO UT_TRANSACTION (TRANSACTION_ID, TRX_ID, CUSTOMER_ID, INV_ACCOUNT_ID, PRODUCT_ID, TRX_TYPE, TRX_DATE, TRX_NO,"
					+ " TRX_CURRENCY, TRX_AMOUNT, NET_AMOUNT, FEE_AMOUNT, TRX_STATUS) VALUES (?, ?, ?, ?, ?, 10, ?, ?, 'IDR', ?, ?, 0, 'APP')",
					TRX[i], TRX[i], UUID.fromString("52200000-0000-0000-0000-000000000001"),
					UUID.fromString("73400000-0000-0000-0000-000000000202"), FUND, DAY, "MR-450000" + i,
					new BigDecimal(1000000 * (i + 1)), new BigDecimal(1000000 * (i + 1)));
		}
	}

	@After
	public void dropOrders() throws Exception {
		for (UUID trx : TRX) {
			execute("DELETE FROM MANUAL_RECONCILE_UT WHERE TRANSACTION_ID = ?", trx);
			execute("DELETE FROM UT_TRANSACTION_HISTORY WHERE TRANSACTION_ID = ?", trx);
			execute("DELETE FROM UT_TRANSACTION WHERE TRANSACTION_ID = ?", trx);
		}
	}

	private static ManualReconcileEngine engine() {
		return bean("ManualReconcileEngine");
	}

	/** The search of the entry page: the day's subscriptions of the fund, the first one's amount and fee edited. */
	private static ManualReconcile reconcile() throws Exception {
		byte[] product = UUIDUtil.convertToBytes(FUND);
		List<Map<String, Object>> transactions = engine().loadUTTransactions(DAY, product, "SUBSCRIPTION");
		assertEquals(2, transactions.size());
		Map<String, Object> oldNetAmount = new HashMap<String, Object>();
		for (Map<String, Object> transaction : transactions) {
			oldNetAmount.put((String) transaction.get("TRANSACTION_NO"), transaction.get("AMOUNT"));
		}
		transactions.get(0).put("AMOUNT", new BigDecimal("500"));
		transactions.get(0).put("FEE_AMOUNT", new BigDecimal("25"));
		return new ManualReconcile(DAY, "UT", "Mandiri", "Mandiri Balanced Fund", product, "SUBSCRIPTION", transactions, oldNetAmount);
	}

	private static AVMApplicationData waiting() throws Exception {
		return toApprove(TransactionType.CREATE_ORDER_MANAGEMENT_MANUAL_RECONCILE_UT,
				p -> "MR-4500000".equals(((ManualReconcile) p).getTransactions().get(0).get("TRANSACTION_NO")));
	}

	@Test
	public void reconcileWaitsAndChangesTheTransactionsOnApproval() throws Exception {
		maker();
		assertFalse(engine().submit(reconcile()).isError());
		assertEquals(2, number("SELECT COUNT(*) FROM MANUAL_RECONCILE_UT WHERE RECONCILE_STATUS = 'PND' AND TRANSACTION_NO LIKE ?", "MR-45%"));
		assertEquals(ReturnCode.DATA_ALREADY_EXISTS_IN_PENDING_APPROVAL, engine().submit(reconcile()));

		AVMApplicationData data = waiting();
		assertNotNull(data);
		assertFalse(engine().approve(data).isError());
		assertEquals(1, number("SELECT COUNT(*) FROM UT_TRANSACTION WHERE TRANSACTION_ID = ? AND NET_AMOUNT = 500 AND FEE_AMOUNT = 25"
				+ " AND LAST_APPROVED_BY = 'checker'", TRX[0]));
		assertEquals(1, number("SELECT COUNT(*) FROM UT_TRANSACTION WHERE TRANSACTION_ID = ? AND NET_AMOUNT = 2000000", TRX[1]));
		assertEquals(1, number("SELECT COUNT(*) FROM UT_TRANSACTION_HISTORY WHERE TRANSACTION_ID = ? AND NET_AMOUNT = 1000000", TRX[0]));
		assertEquals(1, number("SELECT COUNT(*) FROM MANUAL_RECONCILE_UT WHERE TRANSACTION_ID = ? AND RECONCILE_STATUS = 'APP'", TRX[0]));
		assertNull(waiting());
	}

	/** With no approval model for the reconcile, it is applied at once: its rows are written approved, none pending. */
	@Test
	public void reconcileWithoutWorkflowIsAppliedOnce() throws Exception {
		execute("UPDATE AVM_TRX_TYPE_NODE SET TRX_TYPE = -TRX_TYPE WHERE TRX_TYPE = ?", 2300);
		try {
			maker();
			assertFalse(engine().submit(reconcile()).isError());
			assertEquals(1, number("SELECT COUNT(*) FROM MANUAL_RECONCILE_UT WHERE TRANSACTION_ID = ?", TRX[0]));
			assertEquals(1, number("SELECT COUNT(*) FROM MANUAL_RECONCILE_UT WHERE TRANSACTION_ID = ? AND RECONCILE_STATUS = 'APP'", TRX[0]));
		} finally {
			execute("UPDATE AVM_TRX_TYPE_NODE SET TRX_TYPE = -TRX_TYPE WHERE TRX_TYPE = ?", -2300);
		}
	}

	@Test
	public void rejectedReconcileComesBackAndIsDeleted() throws Exception {
		maker();
		assertFalse(engine().submit(reconcile()).isError());
		assertFalse(engine().reject(waiting(), "Amount not confirmed").isError());
		assertEquals(1, number("SELECT COUNT(*) FROM MANUAL_RECONCILE_UT WHERE TRANSACTION_ID = ? AND RECONCILE_STATUS = 'REJ'", TRX[0]));
		assertEquals(1, number("SELECT COUNT(*) FROM UT_TRANSACTION WHERE TRANSACTION_ID = ? AND NET_AMOUNT = 1000000", TRX[0]));

		AVMApplicationData rejected = rejected(TransactionType.CREATE_ORDER_MANAGEMENT_MANUAL_RECONCILE_UT,
				p -> "MR-4500000".equals(((ManualReconcile) p).getTransactions().get(0).get("TRANSACTION_NO")));
		assertNotNull(rejected);
		assertFalse(engine().cancel(rejected, "").isError());
		assertEquals(1, number("SELECT COUNT(*) FROM MANUAL_RECONCILE_UT WHERE TRANSACTION_ID = ? AND RECONCILE_STATUS = 'CAN'", TRX[0]));
	}

	/** The page with the columns its result grid holds in the zul. */
	private static Window gridPage(String zul) throws Exception {
		Window page = page(zul);
		page.getFellow("gridSearchResult").appendChild(new Columns());
		return page;
	}

	/** A fixed-income buy reconcile: its rows carry a contract number, accrued interest and principal, and no unit trust keys. */
	private static ManualReconcile fixedIncomeBuy() {
		Map<String, Object> transaction = new HashMap<String, Object>();
		transaction.put("CONTRACT_NO_BOOKING_NO", "10-202612140000000001");
		transaction.put("INVESTMENT_ACCOUNT", "IA34000002");
		transaction.put("CURRENCY", "IDR");
		transaction.put("ACCRUED_INTEREST", new BigDecimal("1250"));
		transaction.put("PRINCIPAL", new BigDecimal("100000000"));
		transaction.put("TRANSACTION_TYPE", "BUY");
		List<Map<String, Object>> transactions = new ArrayList<Map<String, Object>>();
		transactions.add(transaction);
		return new ManualReconcile(DAY, "FI", "Republic of Indonesia", "FR0100", UUIDUtil.convertToBytes(FUND), "BUY", transactions,
				new HashMap<String, Object>());
	}

	private static String firstRowText(Grid grid) {
		grid.renderAll();
		StringBuilder text = new StringBuilder();
		for (Object cell : ((Row) grid.getRows().getFirstChild()).getChildren()) {
			Component label = cell instanceof Label ? (Component) cell : ((Component) cell).getFirstChild();
			text.append(label instanceof Label ? ((Label) label).getValue() : "").append('|');
		}
		return text.toString();
	}

	@Test
	public void fixedIncomeReconcileShowsItsContractColumnsForApproval() throws Exception {
		AVMApplicationData data = new AVMApplicationData();
		data.setSerializedData(Serialization.serializeObject(fixedIncomeBuy()));
		arg.put("AVM_APPLICATION_DATA", data);
		Window page = gridPage("order/manualreconcile/manualReconcileApprovalDetail.zul");
		new MainWinManualReconcileApproval().appendChild(page);
		new ManualReconcileApprovalDetailComposer().doAfterCompose(page);
		Grid grid = (Grid) page.getFellow("gridSearchResult");
		assertEquals("|10-202612140000000001|IA34000002|IDR|1250|100000000|", firstRowText(grid));
		assertEquals(6, grid.getColumns().getChildren().size());
	}

	@Test
	public void fixedIncomeReconcileShowsItsContractColumnsOnConfirmation() throws Exception {
		arg.put("MANUAL_RECONCILE", fixedIncomeBuy());
		Window page = gridPage("order/manualreconcile/manualReconcileCreationConfirmation.zul");
		new MainWinManualReconcile().appendChild(page);
		new ManualReconcileCreationConfirmationComposer().doAfterCompose(page);
		Grid grid = (Grid) page.getFellow("gridSearchResult");
		assertEquals(5, grid.getColumns().getChildren().size());
		assertTrue(firstRowText(grid).startsWith("10-202612140000000001|IA34000002|IDR|"));
	}

	/** Has the component's listeners of this event take it, as a click in the browser does. */
	@SuppressWarnings("unchecked")
	private static void fire(Component target, Event event) throws Exception {
		for (Iterator<EventListener> it = target.getListenerIterator(event.getName()); it.hasNext();) {
			it.next().onEvent(event);
		}
	}

	private static void tickFirstRow(Grid grid) throws Exception {
		grid.renderAll();
		Checkbox tick = (Checkbox) ((Row) grid.getRows().getFirstChild()).getFirstChild();
		tick.setChecked(true);
		fire(tick, new CheckEvent("onCheck", tick, true));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void rowsTickedOnTwoPagesAreBothApproved() throws Exception {
		List<Map<String, Object>> transactions = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < 12; i++) {
			Map<String, Object> transaction = new HashMap<String, Object>();
			transaction.put("TRANSACTION_NO", "MR-46000" + (10 + i));
			transaction.put("INVESTMENT_ACCOUNT", "IA34000002");
			transaction.put("CURRENCY", "IDR");
			transaction.put("AMOUNT", new BigDecimal(1000 + i));
			transaction.put("UNIT", BigDecimal.TEN);
			transaction.put("FEE_AMOUNT", BigDecimal.ZERO);
			transactions.add(transaction);
		}
		AVMApplicationData data = new AVMApplicationData();
		data.setSerializedData(Serialization.serializeObject(new ManualReconcile(DAY, "UT", "Mandiri", "Mandiri Balanced Fund",
				UUIDUtil.convertToBytes(FUND), "SUBSCRIPTION", transactions, new HashMap<String, Object>())));
		arg.put("AVM_APPLICATION_DATA", data);
		Window page = gridPage("order/manualreconcile/manualReconcileApprovalDetail.zul");
		new MainWinManualReconcileApproval().appendChild(page);
		ManualReconcileApprovalDetailComposer detail = new ManualReconcileApprovalDetailComposer();
		detail.doAfterCompose(page);
		Grid grid = (Grid) page.getFellow("gridSearchResult");
		Paging paging = (Paging) page.getFellow("paging");

		tickFirstRow(grid);
		paging.setActivePage(1);
		fire(paging, new PagingEvent("onPaging", paging, 1));
		tickFirstRow(grid);
		detail.onClick$btnApprove(null);

		AVMApplicationData approved = (AVMApplicationData) opened.get(opened.size() - 1).get("AVM_APPLICATION_DATA");
		List<Map<String, Object>> ticked = ((ManualReconcile) Serialization.deserializedObject(approved.getSerializedData())).getTransactions();
		assertEquals(2, ticked.size());
		assertEquals("MR-4600010", ticked.get(0).get("TRANSACTION_NO"));
		assertEquals("MR-4600020", ticked.get(1).get("TRANSACTION_NO"));
	}
}
