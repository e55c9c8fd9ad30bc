/*
 * Calls the order pages' engine queries directly and drives the subscription and switching
 * composers on pages built by ZkExecutionTestSupport. The query tests compare engine results with
 * direct SQL counts or with fixed seeded ids. The page tests fill the shared arg map before
 * building a page, then call the composers' handlers in the order the page fires them. Each new
 * page reads the arguments of the page opened before it through the opened list. The @After method
 * deletes the orders the tests insert or submit, and orderNo carries the submitted order number
 * into it.
 */
package draritor.avantrade.ut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.zkoss.util.resource.Labels;
import org.zkoss.zul.Datebox;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Window;

import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.domain.SettlementAccountExt;
import draritor.avantrade.foundation.model.engine.BusinessUtil;
import draritor.avantrade.foundation.model.engine.SalesEngine;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.report.ZkExecutionTestSupport;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.engine.TransactionEngine;
import draritor.avantrade.ut.web.transaction.controller.UTTransactionMainComposer;
import draritor.avantrade.ut.web.transaction.subscription.controller.UTSubscriptionConfirmComposer;
import draritor.avantrade.ut.web.transaction.subscription.controller.UTSubscriptionCreateComposer;
import draritor.avantrade.ut.web.transaction.subscription.controller.UTSubscriptionCreateTransactionDetailComposer;
import draritor.avantrade.ut.web.transaction.switching.controller.UTSwitchingCreateTransactionDetailComposer;
import ncbsgateway.NcbsGateway;

/**
 * What the order pages read through the engine before an order is built (the shipped Spring context,
 * mappers, schema and seed on H2 in memory): the product search of a subscription offers the live
 * funds of the account's currency, a redemption only the funds the account holds, and the sales
 * person's missing certifications stop a subscription; a redemption pays into the customer's settlement
 * account of the fund's currency, and a switching goes into another fund of the same manager. The
 * subscription page takes one order of two funds; a switching block left empty shows its message.
 */
public class UTOrderPagesTest extends ZkExecutionTestSupport {

	/**
	 * Seeded ids of customers, investment accounts, products, a product type and a sales person
	 * that the assertions depend on.
	 */
	private static final UUID CUSTOMER = UUID.fromString("52200000-0000-0000-0000-000000000001");
	private static final UUID ACCOUNT = UUID.fromString("72600000-0000-0000-0000-000000000011");
	private static final UUID FUND = UUID.fromString("52000000-0000-0000-0000-000000004001");
	private static final UUID EQUITY_FUNDS = UUID.fromString("52000000-0000-0000-0000-000000002001");
	private static final UUID MAJU = UUID.fromString("52200000-0000-0000-0000-000000000002");
	private static final UUID MAJU_ACCOUNT = UUID.fromString("72600000-0000-0000-0000-000000000013");
	private static final UUID HELD_FUND = UUID.fromString("52000000-0000-0000-0000-000000004002");
	private static final UUID REPORT_FUND = UUID.fromString("74600000-0000-0000-0000-000000000001");
	private static final UUID ANDI = UUID.fromString("72100000-0000-0000-0000-000000000071");

	/** the order number of the subscription entered on the page */
	private String orderNo;

	@After
	public void dropOrders() throws Exception {
		// Removes the held-fund order inserted by the redemption test.
		execute("DELETE FROM UT_TRANSACTION WHERE INV_ACCOUNT_ID = ? AND ORDER_NO = 'PAGES-1'", ACCOUNT);
		execute("DELETE FROM UT_TRANSACTION WHERE ORDER_NO = ?", orderNo);
	}

	private static TransactionEngine engine() {
		return bean("UTTransactionEngine");
	}

	/**
	 * Matches by product id only; other fields of the listed product are ignored.
	 */
	private static boolean offers(List<Product> products, UUID productId) {
		return products.stream().anyMatch(p -> productId.equals(p.getProductId()));
	}

	@Test
	public void subscriptionOffersTheLiveFundsOfTheAccountCurrency() throws Exception {
		// The result must have the same size as a direct count of active, undeleted products in
		// the account's currency; the page size of 100 is large enough for the whole seeded list.
		List<Product> products = engine().listProductForSubscription(CUSTOMER, "", ACCOUNT, HEAD_OFFICE, new Date(), (short) 3, 0, 100);
		assertEquals(number("SELECT COUNT(*) FROM UT_PRODUCT WHERE ACTIVE_STATUS = -1 AND COALESCE(DELETE_STATUS, 0) = 0"
				+ " AND CURRENCY = (SELECT CURRENCY_CODE FROM INVESTMENT_ACCOUNT WHERE INV_ACCOUNT_ID = ?)", ACCOUNT), products.size());
		// At most one distinct currency, so an empty list also passes.
		assertTrue("no fund of another currency", products.stream().map(Product::getCurrency).distinct().count() <= 1);
	}

	@Test
	public void redemptionOffersOnlyTheFundsHeld() throws Exception {
		// Before any order exists the fund is not offered for redemption.
		assertTrue(!offers(engine().getProductbyInvAccNoRedemption(ACCOUNT, HEAD_OFFICE, new Date()), FUND));
		// An APP order of 10 units in the fund on this account makes it a held fund.
		execute("INSERT INTO UT_TRANSACTION (TRANSACTION_ID, TRX_ID, CUSTOMER_ID, INV_ACCOUNT_ID, PRODUCT_ID, TRX_TYPE, TRX_STATUS, ORDER_NO, ORDER_UNIT, PRICE_DATE)"
				+ " VALUES (?, ?, ?, ?, ?, 10, 'APP', 'PAGES-1', ?, CURRENT_DATE)", UUID.randomUUID(), UUID.randomUUID(), CUSTOMER, ACCOUNT, FUND, new BigDecimal(10));
		// The same query must now offer the fund, so the holding alone decides the offer.
		assertTrue(offers(engine().getProductbyInvAccNoRedemption(ACCOUNT, HEAD_OFFICE, new Date()), FUND));
	}

	@Test
	public void subscriptionNeedsTheCertificationsOfTheProductType() throws Exception {
		// For the seeded sales person nothing is missing, while a random id lacks exactly one
		// certification.
		assertEquals("Andi holds the WAPERD the equity funds require", 0, engine().getRequiredCertification(Arrays.asList(EQUITY_FUNDS), ANDI).size());
		assertEquals("nobody else does", 1, engine().getRequiredCertification(Arrays.asList(EQUITY_FUNDS), UUID.randomUUID()).size());
	}

	@Test
	public void redemptionPaysIntoTheCustomersAccountOfTheFundCurrency() throws Exception {
		List<SettlementAccountExt> accounts = engine().getSettlementAccountExt(MAJU, MAJU_ACCOUNT, HELD_FUND);
		// The customer's IDR settlement account must be offered together with its investment
		// account number.
		assertTrue(accounts.stream().anyMatch(a -> "100200003".equals(a.getStlAccountNo()) && "IA726003".equals(a.getInvAccountNo())));
		assertTrue("only IDR accounts", accounts.stream().allMatch(a -> "IDR".equals(a.getCurrencyCode())));
	}

	@Test
	public void switchingOffersTheOtherFundsOfTheSameManager() throws Exception {
		// Filtering by the manager name and excluding the held fund must leave the other fund of
		// the same manager.
		List<Product> products = engine().listProductForSwitching("IDR", MAJU, "", new Date(), HEAD_OFFICE, 0, 100, "First Asset Management", HELD_FUND);
		assertTrue(offers(products, REPORT_FUND));
		assertTrue("not the fund switched out", !offers(products, HELD_FUND));
		// The count query must agree with the list size for the same filters.
		assertEquals(products.size(), engine().countUTProductForSwitching("IDR", MAJU, "", new Date(), HEAD_OFFICE, HELD_FUND, "First Asset Management"));
	}

	/** UT Product edit's redemption cut-off rows count the fund's redemptions still under way within the cut-off. */
	@Test
	public void redemptionsUnderWayWithinACutOff() throws Exception {
		UUID dividendFund = UUID.fromString("73400000-0000-0000-0000-000000000005");
		Date today = new Date();
		// A null end bound still counts at least the two seeded redemptions under way.
		assertTrue(engine().countOngoingRedemptionWithinCutOff(dividendFund, today, null) >= 2);
		// A window of one day starting at the epoch (86400000 ms) holds no redemption.
		assertEquals(0, engine().countOngoingRedemptionWithinCutOff(dividendFund, new Date(0), new Date(86400000L)));
	}

	/**
	 * On PT Maju Bersama's IA726003, Add Transaction puts a second fund's detail page (composed from its zul in
	 * the page's box, as ZK builds it) beside the first, and the two funds go through Submit and Confirm as one order of
	 * two lines. The transaction date is the last business day as the datebox gives it (the day at 00:00), before the
	 * funds' cut-off.
	 */
	@Test
	@SuppressWarnings("unchecked")
	public void subscriptionOfTwoFunds() throws Exception {
		// The locator returns the label file only for the null locale, so page captions are
		// resolved from it.
		Labels.register(locale -> locale == null ? new File("src/main/webapp/WEB-INF/zk-label.properties").toURI().toURL() : null);
		String detailZul = ResourceHelper.getUtResource("zul.UTSubscriptionCreateTransactionDetail");
		// each fund's detail page is composed from its zul in the page's box, its radios in their groups
		composeInBox(detailZul, detail -> {
			Radiogroup calculation = (Radiogroup) detail.getFellow("rgrCalculationType");
			calculation.appendChild(detail.getFellow("rdoNett"));
			calculation.appendChild(detail.getFellow("rdoGross"));
			calculation.setSelectedIndex(0);
			Radiogroup fee = (Radiogroup) detail.getFellow("rgrFeeType");
			for (int i = 0; i < 3; i++) {
				fee.appendChild(new Radio());
			}
			fee.setSelectedIndex(0);
		}, UTSubscriptionCreateTransactionDetailComposer.class);
		BusinessUtil businessUtil = bean("BusinessUtil");
		// Steps back one day at a time from today's midnight until a business day is found.
		Date day = DateUtil.getDateOnly(new Date());
		while (businessUtil.isHoliday(day)) {
			day = DateUtil.getDateMinusDay(day, 1);
		}
		// A gateway is started per run and stopped in finally, so a failing assertion does not
		// leave it running.
		NcbsGateway gateway = startGateway();
		try {
			// The create page reads these arguments while it is being composed, so they must be
			// set before page(...).
			arg.put("appType", ApplicationType.SELLINGAGENT.getCode());
			arg.put("customerID", MAJU);
			arg.put("invAccountID", MAJU_ACCOUNT);
			Window page = page("ut/transaction/subscription/utSubscriptionCreate.zul");
			UTTransactionMainComposer main = new UTTransactionMainComposer();
			// The create composer finds its main composer through the component tree, so the page
			// is attached before doAfterCompose.
			main.appendChild(page);
			UTSubscriptionCreateComposer create = new UTSubscriptionCreateComposer();
			create.doAfterCompose(page);
			((Grid) page.getFellow("gridTransactionDocuments")).renderAll();
			((Datebox) page.getFellow("dtbTransactionDate")).setValue(day);
			// Calls the date handler as the page would after a date change; the event argument is
			// not used here.
			create.onChange$dtbTransactionDate(null);
			// Adds the second fund's detail, so the box must hold two children.
			create.onClick$btnAddTransaction();
			assertEquals(2, page.getFellow("boxTransaction").getChildren().size());

			SalesEngine sales = bean("salesEngine");
			// The first sales row matching RM001 becomes the order's sales person.
			create.doAfterSelectSales(sales.selectListSalesTransaction("RM001", "", 0, 1).get(0));
			String[] funds = { "Mandiri Balanced Fund", "Batavia Dividend Fund" };
			for (int i = 0; i < funds.length; i++) {
				Window detail = create.getTransactionDetails().get(i);
				UTSubscriptionCreateTransactionDetailComposer composer = (UTSubscriptionCreateTransactionDetailComposer) detail.getAttribute("controller");
				// Each detail gets the first product whose name matches the search, on the chosen
				// business day.
				composer.doAfterSelectProduct(engine().listProductForSubscription(MAJU, funds[i], MAJU_ACCOUNT, HEAD_OFFICE, day, (short) 3, 0, 1).get(0));
				((Decimalbox) detail.getFellow("txtTransactionAmount")).setValue(new BigDecimal("1000000"));
				// Runs the amount-change handler, as the page would after the amount is typed.
				composer.onChange$txtTransactionAmount();
				((Listbox) detail.getFellow("cmbFundSource")).setSelectedIndex(1);
				((Listbox) detail.getFellow("cmbSettlementAccount")).setSelectedIndex(1);
			}
			// Submit opens the confirm page, and the opened list records the arguments it was
			// given.
			create.onClick$btnSubmit(null);

			// Those arguments become arg, so the confirm page reads what Submit passed.
			arg = (Map<String, Object>) opened.get(opened.size() - 1);
			Window confirmPage = page("ut/transaction/subscription/utSubscriptionConfirm.zul");
			main.appendChild(confirmPage);
			UTSubscriptionConfirmComposer confirm = new UTSubscriptionConfirmComposer();
			confirm.doAfterCompose(confirmPage);
			confirm.onClick$btnConfirm();
			// The order number is taken from the page Confirm opened and kept for @After.
			orderNo = (String) opened.get(opened.size() - 1).get("orderNo");
			// One order number with two distinct products shows that both funds went into a single
			// order.
			assertEquals(2, number("SELECT COUNT(DISTINCT PRODUCT_ID) FROM UT_TRANSACTION WHERE ORDER_NO = ?", orderNo));
		} finally {
			stopGateway(gateway);
		}
	}

	/**
	 * A fund block of the switching page left empty (composed from its zul in the page's box, with the
	 * arguments Add Transaction gives it) is refused on Submit with the page's product-name message, not a null fund.
	 */
	@Test
	public void switchingRefusesAnEmptyBlock() throws Exception {
		arg.put("appType", ApplicationType.SELLINGAGENT.getCode());
		arg.put("customerID", MAJU);
		arg.put("invAccountID", MAJU_ACCOUNT);
		// The detail page reads these arguments, including the transaction date, while it is
		// composed.
		arg.put("transactionDate", new Date());
		Window detail = page("ut/transaction/switching/utSwitchingCreateTransactionDetail.zul");
		// The detail is placed in the create page's block box so that the composer can reach its
		// parent page.
		page("ut/transaction/switching/utSwitchingCreate.zul").getFellow("vbxCreateTransactionDetail").appendChild(detail);
		UTSwitchingCreateTransactionDetailComposer composer = new UTSwitchingCreateTransactionDetailComposer();
		composer.doAfterCompose(detail);
		// An empty block fails validation and shows the product-name error rather than failing on
		// a null fund.
		assertFalse(composer.doValidate());
		assertTrue(detail.getFellow("errProductName1Empty").isVisible());
	}

	/** Choosing the "please select" item of a switching block's fund list again is taken quietly, not as a fund. */
	@Test
	public void switchingTakesThePleaseSelectItem() throws Exception {
		arg.put("appType", ApplicationType.SELLINGAGENT.getCode());
		arg.put("customerID", MAJU);
		arg.put("invAccountID", MAJU_ACCOUNT);
		arg.put("transactionDate", new Date());
		Window detail = page("ut/transaction/switching/utSwitchingCreateTransactionDetail.zul");
		page("ut/transaction/switching/utSwitchingCreate.zul").getFellow("vbxCreateTransactionDetail").appendChild(detail);
		UTSwitchingCreateTransactionDetailComposer composer = new UTSwitchingCreateTransactionDetailComposer();
		composer.doAfterCompose(detail);
		// The "please select" item is selected at index 0 when the block opens.
		assertEquals(0, ((Listbox) detail.getFellow("cmbProductName")).getSelectedIndex());
		// Handling that item must complete without an exception; no fund is taken from it.
		composer.onSelect$cmbProductName(null);
	}
}
