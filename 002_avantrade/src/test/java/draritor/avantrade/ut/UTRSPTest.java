package draritor.avantrade.ut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Desktop;
import org.zkoss.zk.ui.Execution;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.WebApp;
import org.zkoss.zk.ui.sys.ExecutionCtrl;
import org.zkoss.zk.ui.sys.ExecutionsCtrl;
import org.zkoss.zk.ui.util.Configuration;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.impl.MessageboxDlg;

import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.engine.SalesEngine;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.ReferenceNoGenerator;
import draritor.avantrade.report.ZkExecutionTestSupport;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.domain.OrderRSP;
import draritor.avantrade.ut.model.domain.RSP;
import draritor.avantrade.ut.model.domain.RSPDocument;
import draritor.avantrade.ut.model.engine.RSPEngine;
import draritor.avantrade.ut.web.transaction.rsp.controller.UTRSPCreateComposer;
import draritor.avantrade.ut.web.transaction.rsp.controller.UTRSPCreateTransactionDetailComposer;
import draritor.avantrade.ut.web.transaction.rsp.controller.UTRSPEditApprovalPerRSPComposer;
import draritor.avantrade.ut.web.transaction.rsp.controller.UTRSPMainApprovalComposer;
import draritor.avantrade.ut.web.transaction.rsp.controller.UTRSPMainComposer;
import ncbsgateway.NcbsGateway;

/**
 * Regular saving plans through the engine as the RSP screens call it (the shipped Spring context, mappers,
 * schema and seed on H2 in memory): a plan below the fund's plan minimum is refused, a plan waits for the
 * checker and is live once approved; an edit and a delete of it wait the same way (a second change of a
 * waiting plan is refused) and replace it once approved; a rejected plan comes back to its maker; the
 * scheduled run books a due plan as an RSP subscription. The registration page takes installment day 1 and takes back
 * the settlement account's balance when "please select" is chosen again.
 */
public class UTRSPTest extends ZkExecutionTestSupport {

	private static final UUID CUSTOMER = UUID.fromString("52200000-0000-0000-0000-000000000002");
	private static final UUID ACCOUNT = UUID.fromString("72600000-0000-0000-0000-000000000013");
	private static final UUID FUND = UUID.fromString("52000000-0000-0000-0000-000000004001");
	private static final UUID STL_ACCOUNT = UUID.fromString("72900000-0000-0000-0000-000000000021");

	@After
	public void dropPlans() throws Exception {
		execute("DELETE FROM UT_TRANSACTION WHERE RSP_ID IN (SELECT RSP_ID FROM UT_RSP WHERE CUSTOMER_ID = ?)", CUSTOMER);
		execute("DELETE FROM UT_RSP_DOCUMENT WHERE RSP_ID IN (SELECT RSP_ID FROM UT_RSP WHERE CUSTOMER_ID = ?)", CUSTOMER);
		execute("DELETE FROM UT_RSP WHERE CUSTOMER_ID = ?", CUSTOMER);
	}

	private static RSPEngine engine() {
		return bean("RSPEngine");
	}

	/** A plan as UTRSPConfirmComposer builds it: monthly, twelve payments, with a document (the edit approval page test's plan too). */
	static RSP plan(String amount) throws Exception {
		ReferenceNoGenerator numbers = bean("UTTransactionNoGenerator");
		Date today = DateUtil.getDateOnly(new Date());
		RSP rsp = new RSP();
		rsp.setRspId(UUID.randomUUID());
		rsp.setCustomerId(CUSTOMER);
		rsp.setInvAccountId(ACCOUNT);
		rsp.setTrxBranchId(HEAD_OFFICE);
		rsp.setInputterBranchId(HEAD_OFFICE);
		rsp.setProductId(FUND);
		rsp.setStlAccountId(STL_ACCOUNT);
		rsp.setTrxCurrency("IDR");
		rsp.setRspDate(today);
		rsp.setOrderNo(numbers.generateOrderNo(TrxType.RSP.getCode()));
		rsp.setRspNo(numbers.generateRspNo(TrxType.RSP.getCode()));
		rsp.setRspSeq(0L);
		rsp.setTrxAmount(new BigDecimal(amount));
		rsp.setFeeAmount(BigDecimal.ZERO);
		rsp.setNetAmount(new BigDecimal(amount));
		rsp.setSettlementAmount(new BigDecimal(amount));
		rsp.setAdminFee(BigDecimal.ZERO);
		rsp.setInstallmentType((short) 1);
		rsp.setInstallmentPeriod(12);
		rsp.setInstallmentDate((short) 1);
		rsp.setMaxRetry((short) 3);
		rsp.setNextSchedule(today);
		rsp.setNextActualSchedule(today);
		rsp.setCounter(0);
		rsp.setActiveStatus(BooleanStatus.Yes.getCode());
		rsp.setNote("");
		RSPDocument document = new RSPDocument();
		document.setLookupDtlId(UUID.randomUUID());
		document.setDocumentNo("DOC-1");
		rsp.setRspDocuments(new ArrayList<RSPDocument>(Arrays.asList(document)));
		return rsp;
	}

	/** The change of a live plan as the edit and delete pages build it: a new row of the same plan number. */
	static RSP change(RSP live, String amount, short activeStatus) throws Exception {
		RSP rsp = engine().getRspById(live.getRspId());
		rsp.setRspId(UUID.randomUUID());
		rsp.setTrxAmount(new BigDecimal(amount));
		rsp.setNetAmount(new BigDecimal(amount));
		rsp.setActiveStatus(activeStatus);
		rsp.setRspDocuments(new ArrayList<RSPDocument>());
		return rsp;
	}

	private static OrderRSP order(RSP rsp) {
		OrderRSP order = new OrderRSP();
		order.setRsps(new ArrayList<RSP>(Arrays.asList(rsp)));
		return order;
	}

	private static long stored(RSP rsp, String status) throws Exception {
		return number("SELECT COUNT(*) FROM UT_RSP WHERE RSP_ID = ? AND TRX_STATUS = '" + status + "'", rsp.getRspId());
	}

	static boolean same(Object payload, RSP rsp) {
		return payload instanceof RSP && rsp.getRspId().equals(((RSP) payload).getRspId());
	}

	/** A plan submitted by the maker and approved by the checker. */
	private static RSP live(String amount) throws Exception {
		maker();
		return live(plan(amount));
	}

	/** The plan submitted by the maker (signed in) and approved by the checker; the maker is signed in again. */
	static RSP live(RSP rsp) throws Exception {
		assertEquals(ReturnCode.TRANSACTION_SUCCESSFULLY_SEND_TO_APPROVAL, engine().submitOrderRSP(TransactionType.CREATE_RSP, rsp, rsp, null));
		checker();
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_UPDATE, engine().rspAuthorize(TransactionType.CREATE_RSP, order(rsp)));
		maker();
		return rsp;
	}

	@Test
	public void registerWaitsAndIsApproved() throws Exception {
		maker();
		assertEquals("below the fund's plan minimum of 100,000", ReturnCode.UT_TRANSACTION_MINIMUM_SUBSCRIPTION_INVALID,
				engine().submitOrderRSP(TransactionType.CREATE_RSP, plan("99999"), null, null));

		RSP rsp = plan("500000");
		assertEquals(ReturnCode.TRANSACTION_SUCCESSFULLY_SEND_TO_APPROVAL, engine().submitOrderRSP(TransactionType.CREATE_RSP, rsp, rsp, null));
		assertEquals(1, stored(rsp, "SUB"));
		assertEquals(1, number("SELECT COUNT(*) FROM UT_RSP_DOCUMENT WHERE RSP_ID = ?", rsp.getRspId()));
		assertEquals("in the maker's outgoing list", 1, engine().listTransactionSummaryOutgoing(ADMIN, TransactionType.CREATE_RSP.getCode()).size());

		checker();
		assertEquals("in the checker's approval list", 1, engine().listTransactionByProductIncoming(CHECKER, TransactionType.CREATE_RSP.getCode(),
				HEAD_OFFICE, FUND, null).size());
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_UPDATE, engine().rspAuthorize(TransactionType.CREATE_RSP, order(rsp)));
		assertEquals(1, stored(rsp, "APP"));
		assertTrue(engine().listRSPByCustomer(CUSTOMER).stream().anyMatch(p -> p.getRspId().equals(rsp.getRspId())));
		assertNull(toApprove(TransactionType.CREATE_RSP, p -> same(p, rsp)));
	}

	@Test
	public void editAndDeleteWaitAndReplaceThePlan() throws Exception {
		RSP rsp = live("500000");

		RSP edit = change(rsp, "750000", BooleanStatus.Yes.getCode());
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE, engine().submitOrderRSP(TransactionType.UPDATE_RSP, edit, edit, rsp));
		RSP again = change(rsp, "800000", BooleanStatus.Yes.getCode());
		assertEquals("a plan with a change waiting", ReturnCode.DATA_ALREADY_EXISTS_IN_PENDING_APPROVAL,
				engine().submitOrderRSP(TransactionType.UPDATE_RSP, again, again, rsp));
		checker();
		assertNotNull(toApprove(TransactionType.UPDATE_RSP, p -> same(p, edit)));
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_UNLOCK, engine().rspAuthorize(TransactionType.UPDATE_RSP, order(edit)));
		maker();
		assertEquals("the edited plan is the live one", 0, new BigDecimal(750000).compareTo(
				engine().getRspByNumberAndStatus(rsp.getRspNo(), "APP").getTrxAmount()));

		RSP delete = change(edit, "750000", (short) 1);
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE, engine().submitOrderRSP(TransactionType.DELETE_RSP, delete, null, edit));
		checker();
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_UNLOCK, engine().rspAuthorize(TransactionType.DELETE_RSP, order(delete)));
		assertFalse("the deleted plan is no longer live",
				engine().listRSPByCustomer(CUSTOMER).stream().anyMatch(p -> rsp.getRspNo().equals(p.getRspNo())));
	}

	@Test
	public void rejectedPlanBackToItsMaker() throws Exception {
		maker();
		RSP rsp = plan("300000");
		engine().submitOrderRSP(TransactionType.CREATE_RSP, rsp, rsp, null);
		checker();
		rsp.setNote("wrong fund");
		assertFalse(engine().rspReject(TransactionType.CREATE_RSP, order(rsp)).isError());
		assertEquals(1, stored(rsp, "REJ"));
		assertNotNull(rejected(TransactionType.CREATE_RSP, p -> same(p, rsp)));
	}

	/** The checker rejects an edit of a plan on its approval page with a note: the maker's rejected list shows that note. */
	@Test
	public void editRejectedWithItsNote() throws Exception {
		RSP rsp = live("500000");
		RSP edit = change(rsp, "750000", BooleanStatus.Yes.getCode());
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE, engine().submitOrderRSP(TransactionType.UPDATE_RSP, edit, edit, rsp));
		checker();
		UTRSPEditApprovalPerRSPComposer page = controls(new UTRSPEditApprovalPerRSPComposer());
		set(page, "parent", new UTRSPMainApprovalComposer());
		set(page, "arg", new HashMap<String, Object>(Collections.singletonMap("rsp", edit)));
		((Textbox) get(page, "txtRejectionNote")).setValue("wrong amount");
		Method yes = UTRSPEditApprovalPerRSPComposer.class.getDeclaredMethod("confirmDialogDoYes", Map.class);
		yes.setAccessible(true);
		yes.invoke(page, new HashMap<String, Object>(Collections.singletonMap("Action", "Reject")));
		maker();
		assertEquals("wrong amount", rejected(TransactionType.UPDATE_RSP, p -> same(p, edit)).getRemarks());
	}

	@Test
	public void scheduledRunBooksTheDuePlan() throws Exception {
		RSP rsp = live("400000");
		engine().processRSP();
		assertEquals(1, number("SELECT COUNT(*) FROM UT_TRANSACTION WHERE RSP_ID = ? AND TRX_TYPE = 11 AND TRX_ID = TRANSACTION_ID", rsp.getRspId()));
		assertEquals(1, number("SELECT COUNTER FROM UT_RSP WHERE RSP_ID = ?", rsp.getRspId()));
	}

	/**
	 * The registration page as the menu opens it (its zul with UTRSPCreateComposer in the RSP main window, the
	 * plan's detail page composed from its zul in the page's box) with installment day 1, the day it selects, and the
	 * other fields filled goes on Submit to the confirmation (a holiday or cut-off question answered Yes).
	 */
	@Test
	@SuppressWarnings("unchecked")
	public void registrationOfInstallmentDayOne() throws Exception {
		Labels.register(locale -> locale == null ? new File("src/main/webapp/WEB-INF/zk-label.properties").toURI().toURL() : null);
		String detailZul = ResourceHelper.getUtResource("zul.utRSPCreateTransactionDetail");
		WebApp webApp = (WebApp) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { WebApp.class },
				(proxy, method, args) -> method.getName().equals("getConfiguration") ? new Configuration() : null);
		Desktop desktop = (Desktop) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Desktop.class },
				(proxy, method, args) -> method.getName().equals("getWebApp") ? webApp : null);
		composeInBox(detailZul, detail -> {
			for (String group : new String[] { "rgrCalculationType", "rgrFeeType" }) {
				Radiogroup radios = (Radiogroup) detail.getFellow(group);
				radios.appendChild(new Radio());
				radios.appendChild(new Radio());
				radios.setSelectedIndex(0);
			}
		}, UTRSPCreateTransactionDetailComposer.class);
		Execution shell = Executions.getCurrent();
		ExecutionsCtrl.setCurrent((Execution) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Execution.class, ExecutionCtrl.class },
				(proxy, method, args) -> {
					if (!method.getName().equals("createComponents") || args[1] != null) {
						return method.invoke(shell, args);
					}
					// a question of Messagebox, answered Yes
					return new MessageboxDlg() {
						private static final long serialVersionUID = 1L;

						@Override
						public Desktop getDesktop() {
							return desktop;
						}

						@Override
						public void doModal() {
							doHighlighted();
						}

						@Override
						public void doHighlighted() {
							try {
								endModal("onYes", Messagebox.YES);
							} catch (Exception e) {
								throw new IllegalStateException(e);
							}
						}
					};
				}));
		NcbsGateway gateway = startGateway();
		try {
			arg.put("customerID", CUSTOMER);
			arg.put("invAccountID", ACCOUNT);
			Window page = page("ut/transaction/rsp/utRSPCreate.zul");
			new UTRSPMainComposer().appendChild(page);
			UTRSPCreateComposer create = new UTRSPCreateComposer();
			create.doAfterCompose(page);
			((Grid) page.getFellow("gridTransactionDocuments")).renderAll();
			create.doAfterSelectSales(((SalesEngine) bean("salesEngine")).selectListSalesTransaction("RM001", "", 0, 1).get(0));

			Window detail = create.getTransactionDetails().get(0);
			UTRSPCreateTransactionDetailComposer composer = (UTRSPCreateTransactionDetailComposer) detail.getAttribute("controller");
			composer.doAfterSelectProduct(engine().listProductForRSP(CUSTOMER, "Growth Equity Fund", ACCOUNT, HEAD_OFFICE, 0, 1).get(0));
			((Decimalbox) detail.getFellow("txtTransactionAmount")).setValue(new BigDecimal("600000"));
			composer.onChange$txtTransactionAmount();
			((Decimalbox) detail.getFellow("txtInstallmentPeriod")).setValue(new BigDecimal(12));
			((Listbox) detail.getFellow("cmbSettlementAccount")).setSelectedIndex(1);
			create.onClick$btnSubmit(null);

			assertFalse("Enter the installment date.", detail.getFellow("errInstallmentDate").isVisible());
			List<Map<String, Object>> plans = (List<Map<String, Object>>) opened.get(opened.size() - 1).get("transactionDetails");
			assertEquals(1, plans.get(0).get("installmentDate"));
		} finally {
			stopGateway(gateway);
		}
	}

	/**
	 * On the registration page a settlement account is chosen and then the "please select" item again: the
	 * account's balance goes away (the item's value is no account id).
	 */
	@Test
	public void settlementAccountPlaceholderHidesTheBalance() throws Exception {
		Labels.register(locale -> locale == null ? new File("src/main/webapp/WEB-INF/zk-label.properties").toURI().toURL() : null);
		composeInBox(ResourceHelper.getUtResource("zul.utRSPCreateTransactionDetail"), detail -> {
		}, UTRSPCreateTransactionDetailComposer.class);
		NcbsGateway gateway = startGateway();
		try {
			arg.put("customerID", CUSTOMER);
			arg.put("invAccountID", ACCOUNT);
			Window page = page("ut/transaction/rsp/utRSPCreate.zul");
			new UTRSPMainComposer().appendChild(page);
			UTRSPCreateComposer create = new UTRSPCreateComposer();
			create.doAfterCompose(page);
			Window detail = create.getTransactionDetails().get(0);
			UTRSPCreateTransactionDetailComposer composer = (UTRSPCreateTransactionDetailComposer) detail.getAttribute("controller");
			composer.doAfterSelectProduct(engine().listProductForRSP(CUSTOMER, "Growth Equity Fund", ACCOUNT, HEAD_OFFICE, 0, 1).get(0));
			Listbox accounts = (Listbox) detail.getFellow("cmbSettlementAccount");
			accounts.setSelectedIndex(1);
			composer.onSelect$cmbSettlementAccount();
			assertTrue(detail.getFellow("settlementaccountactivebalance").isVisible());

			accounts.setSelectedIndex(0);
			composer.onSelect$cmbSettlementAccount();
			assertFalse(detail.getFellow("settlementaccountactivebalance").isVisible());
		} finally {
			stopGateway(gateway);
		}
	}
}
