package draritor.avantrade.fi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;

import draritor.avantrade.fi.model.constant.FeeType;
import draritor.avantrade.fi.model.constant.TrxType;
import draritor.avantrade.fi.model.domain.IPODocument;
import draritor.avantrade.fi.model.domain.IPOOrder;
import draritor.avantrade.fi.model.domain.Order;
import draritor.avantrade.fi.model.domain.Price;
import draritor.avantrade.fi.model.domain.OrderIPO;
import draritor.avantrade.fi.model.domain.Transaction;
import draritor.avantrade.fi.model.domain.TransactionDocument;
import draritor.avantrade.fi.model.engine.FIReferenceLookupEngine;
import draritor.avantrade.fi.model.engine.IPOOrderEngine;
import draritor.avantrade.fi.model.engine.OrderManagementEngine;
import draritor.avantrade.fi.model.engine.TransactionEngine;
import draritor.avantrade.fi.web.transaction.buy.controller.FIBuyCreateTransactionDetailComposer;
import draritor.avantrade.fi.web.transaction.sell.controller.FISellCreateTransactionDetailComposer;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SettlementStatus;
import draritor.avantrade.foundation.model.constant.TransactionFlowStatus;
import draritor.avantrade.foundation.model.constant.TransactionId;
import draritor.avantrade.foundation.model.constant.TransactionStatus;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.InvestmentAccountExt;
import draritor.avantrade.foundation.model.domain.Settlement;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.ReferenceNoGenerator;
import draritor.avantrade.report.ZkExecutionTestSupport;
import draritor.avm.domain.AVMApplicationData;

/**
 * The FI order jobs through the engines as the order screens call them (the shipped Spring context,
 * mappers, schema and seed on H2 in memory): the seeded customer PT Maju Bersama with its two investment
 * accounts, the seeded bond FR0100; the maker is the seeded administrator, the checker the second user.
 * The buy and sell pages (FIBuyCreateTransactionDetailComposer, FISellCreateTransactionDetailComposer)
 * work out the order's figures with the seed's "fee included" price method.
 */
public class FixedIncomeOrderTest extends ZkExecutionTestSupport {

	private static final UUID FR0100 = UUID.fromString("72800000-0000-0000-0000-000000000001");
	private static final UUID SALES_RM001 = UUID.fromString("72100000-0000-0000-0000-000000000071");
	private static final UUID STL_ACCOUNT = UUID.fromString("72900000-0000-0000-0000-000000000024");
	private static final UUID FUND_TRANSFER = UUID.fromString("72900000-0000-0000-0000-000000000003");
	private static final UUID HOLDING = UUID.fromString("72900000-0000-0000-0000-000000000041");
	private static final UUID BUDI_FIRST_ACCOUNT = UUID.fromString("72900000-0000-0000-0000-000000000031");
	private static final UUID ORI029 = UUID.fromString("72900000-0000-0000-0000-000000000061");
	private static final UUID MAJU = UUID.fromString("52200000-0000-0000-0000-000000000002");
	private static final UUID MAJU_ACCOUNT = UUID.fromString("72900000-0000-0000-0000-000000000033");
	private static final UUID MAJU_BOOKING = UUID.fromString("72900000-0000-0000-0000-000000000071");
	private static final UUID BUDI_BOOKING = UUID.fromString("72900000-0000-0000-0000-000000000072");
	private static final UUID ORDER_FORM = UUID.fromString("72900000-0000-0000-0000-000000000011");

	private static TransactionEngine engine() {
		return bean("FITransactionEngine");
	}

	/**
	 * A buy order of the customer's account as FIBuyConfirmComposer builds it, with one document and its settlement
	 * (the manual booking test submits it too).
	 */
	public static Transaction buy(UUID customerId, InvestmentAccountExt account, String faceValue) throws Exception {
		ReferenceNoGenerator numbers = bean("FITransactionNoGenerator");
		Transaction trx = new Transaction();
		trx.setTrxId(UUID.randomUUID());
		trx.setProductId(FR0100);
		trx.setCustomerId(customerId);
		trx.setInvAccountId(account.getInvAccountId());
		trx.setSalesId(SALES_RM001);
		trx.setTrxBranchId(HEAD_OFFICE);
		trx.setTrxType(TrxType.BUY.getCode());
		trx.setOrderNo(numbers.generateOrderNo(TrxType.BUY.getCode()));
		trx.setTrxNo(numbers.generateTrxNo(TrxType.BUY.getCode()));
		trx.setTrxDate(DateUtil.getDateOnly(new Date()));
		trx.setFaceValue(new BigDecimal(faceValue));
		trx.setFinalPrice(new BigDecimal("1.0125"));
		trx.setSettlementAmount(new BigDecimal(faceValue).multiply(new BigDecimal("1.0125")));
		trx.setTrxStatus(TransactionStatus.SUBMITTED.getCode());
		trx.setTrxCurrency("IDR");
		TransactionDocument document = new TransactionDocument();
		document.setLookupDtlId(ORDER_FORM);
		document.setDocumentNo("OF-1");
		trx.setTransactionDocuments(new ArrayList<TransactionDocument>(Arrays.asList(document)));
		Settlement settlement = new Settlement();
		settlement.setTrxSettlementId(UUID.randomUUID());
		settlement.setModuleId(TransactionId.FI.toString());
		settlement.setTrxType(TrxType.BUY.getCode());
		settlement.setSettlementAmount(trx.getSettlementAmount());
		settlement.setStlAccountId(STL_ACCOUNT);
		settlement.setFundSource(FUND_TRANSFER);
		trx.setTransactionSettlement(settlement);
		return trx;
	}

	public static Order order(Transaction trx) {
		Order order = new Order();
		order.setTransactions(new ArrayList<Transaction>(Arrays.asList(trx)));
		return order;
	}

	private static String status(UUID trxId) throws Exception {
		return engine().getTransactionById(trxId).getTrxStatus();
	}

	@Test
	public void buyOrderWaitsIsRejectedBackToItsMakerAndCancelled() throws Exception {
		maker();
		TransactionEngine engine = engine();
		assertEquals(1, engine.countCustomerWithAccNo(customerFilter("00001002"), "FI-1002"));
		List<Customer> found = engine.searchCustomerWithAccNo("00001002", "", "FI-1002", 0, 10);
		assertEquals(1, found.size());
		Customer customer = found.get(0);
		assertTrue(engine.getInvAccountNumbers(customer.getCustomerId()).startsWith("FI-1002-01, FI-1002-02"));
		List<InvestmentAccountExt> accounts = engine.listInvHolder(customer.getCustomerId());
		assertEquals("FI-1002-02", accounts.get(1).getInvAccountNo());
		assertEquals(1, engine.countFIProduct("FR01", "", HEAD_OFFICE));

		// below the product's minimum, and off its increment: refused before the approval
		assertEquals(ReturnCode.FI_TRANSACTION_MINIMUM_BUYING_INVALID.getCode(),
				engine.submitTransaction(TransactionType.CREATE_FI_BUY_TRANSACTION, order(buy(customer.getCustomerId(), accounts.get(0), "500000"))).getCode());
		assertEquals(ReturnCode.FI_TRANSACTION_INCREMENT_AMOUNT_BUYING_INVALID.getCode(),
				engine.submitTransaction(TransactionType.CREATE_FI_BUY_TRANSACTION, order(buy(customer.getCustomerId(), accounts.get(0), "1500000"))).getCode());

		final Transaction trx = buy(customer.getCustomerId(), accounts.get(1), "5000000");
		assertEquals(ReturnCode.TRANSACTION_SUCCESSFULLY_SEND_TO_APPROVAL.getCode(),
				engine.submitTransaction(TransactionType.CREATE_FI_BUY_TRANSACTION, order(trx)).getCode());
		assertEquals(TransactionStatus.SUBMITTED.getCode(), status(trx.getTrxId()));
		assertEquals(1, number("SELECT COUNT(*) FROM TRX_SETTLEMENT WHERE TRX_ID = ?", trx.getTrxId()));
		assertEquals(1, number("SELECT COUNT(*) FROM FI_TRANSACTION_DOCUMENT WHERE TRX_ID = ?", trx.getTrxId()));

		AVMApplicationData waiting = toApprove(TransactionType.CREATE_FI_BUY_TRANSACTION,
				o -> ((Transaction) o).getTrxId().equals(trx.getTrxId()));
		assertNotNull(waiting);
		engine.rejectTransaction(TransactionType.CREATE_FI_BUY_TRANSACTION, "wrong account", trx);
		assertEquals(TransactionStatus.REJECTED.getCode(), status(trx.getTrxId()));

		AVMApplicationData back = rejected(TransactionType.CREATE_FI_BUY_TRANSACTION,
				o -> ((Transaction) o).getTrxId().equals(trx.getTrxId()));
		assertNotNull(back);
		engine.cancelTransaction(back);
		assertEquals(TransactionStatus.CANCELLED.getCode(), status(trx.getTrxId()));
		assertEquals(1, number("SELECT COUNT(*) FROM FI_CANCELLATION WHERE TRX_ID = ?", trx.getTrxId()));
	}

	/** A sell of part of the seeded contract CT-202606010001 (FR0100, 90,000,000 of 100,000,000 left) as FISellConfirmComposer builds it. */
	private static Transaction sell(String faceValue) throws Exception {
		Transaction held = engine().getTransactionById(HOLDING);
		ReferenceNoGenerator numbers = bean("FITransactionNoGenerator");
		Transaction trx = new Transaction();
		trx.setTrxId(UUID.randomUUID());
		trx.setProductId(held.getProductId());
		trx.setCustomerId(held.getCustomerId());
		trx.setInvAccountId(held.getInvAccountId());
		trx.setSalesId(SALES_RM001);
		trx.setTrxBranchId(HEAD_OFFICE);
		trx.setTrxType(TrxType.SELL.getCode());
		trx.setContractNo(held.getContractNo());
		trx.setOrderNo(numbers.generateOrderNo(TrxType.SELL.getCode()));
		trx.setTrxNo(numbers.generateTrxNo(TrxType.SELL.getCode()));
		trx.setTrxDate(DateUtil.getDateOnly(new Date()));
		trx.setFaceValue(new BigDecimal(faceValue));
		trx.setFinalPrice(new BigDecimal("1.0050"));
		trx.setSettlementAmount(new BigDecimal(faceValue));
		trx.setTrxStatus(TransactionStatus.SUBMITTED.getCode());
		trx.setTransactionDocuments(new ArrayList<TransactionDocument>());
		Settlement settlement = new Settlement();
		settlement.setTrxSettlementId(UUID.randomUUID());
		settlement.setModuleId(TransactionId.FI.toString());
		settlement.setTrxType(TrxType.SELL.getCode());
		settlement.setSettlementAmount(trx.getSettlementAmount());
		settlement.setStlAccountId(STL_ACCOUNT);
		settlement.setSettlementStatus(SettlementStatus.Submitted.getCode());
		trx.setTransactionSettlement(settlement);
		return trx;
	}

	private static long remaining() throws Exception {
		return number("SELECT REMAINING_FACE_VALUE FROM FI_CONTRACT WHERE CONTRACT_NO = ?", "CT-202606010001");
	}

	@Test
	public void sellOrderReservesTheContractUntilItsRejectionIsCancelled() throws Exception {
		maker();
		TransactionEngine engine = engine();
		List<Transaction> held = engine.getAllTransactionListForSell(BUDI_FIRST_ACCOUNT, DateUtil.getDateOnly(new Date()));
		// the seeded holding and the seeded buy waiting for its settlement (CT-202612140931)
		assertEquals(2, held.size());
		assertEquals("CT-202606010001", held.get(0).getContractNo());

		// more than the contract holds once the seeded sell of 10,000,000 is taken off: refused before the approval
		assertEquals(ReturnCode.FI_TRANSACTION_REMAINING_FACE_VALUE_INVALID.getCode(),
				engine.submitTransaction(TransactionType.CREATE_FI_SELL_TRANSACTION, order(sell("95000000"))).getCode());

		final Transaction trx = sell("40000000");
		assertEquals(ReturnCode.TRANSACTION_SUCCESSFULLY_SEND_TO_APPROVAL.getCode(),
				engine.submitTransaction(TransactionType.CREATE_FI_SELL_TRANSACTION, order(trx)).getCode());
		assertEquals(50000000, remaining());
		assertNotNull(toApprove(TransactionType.CREATE_FI_SELL_TRANSACTION, o -> ((Transaction) o).getTrxId().equals(trx.getTrxId())));
		engine.rejectTransaction(TransactionType.CREATE_FI_SELL_TRANSACTION, "wrong price", trx);
		assertEquals(TransactionStatus.REJECTED.getCode(), status(trx.getTrxId()));
		assertEquals(90000000, remaining());
		assertEquals(SettlementStatus.Cancelled.getCode(), number("SELECT SETTLEMENT_STATUS FROM TRX_SETTLEMENT WHERE TRX_ID = ?", trx.getTrxId()));

		AVMApplicationData back = rejected(TransactionType.CREATE_FI_SELL_TRANSACTION,
				o -> ((Transaction) o).getTrxId().equals(trx.getTrxId()));
		assertNotNull(back);
		engine.cancelTransaction(back);
		assertEquals(TransactionStatus.CANCELLED.getCode(), status(trx.getTrxId()));
		// the rejection gave the reserved amount back already
		assertEquals(90000000, remaining());
	}

	/** An IPO booking of the seeded bond in offering (ORI029) on PT Maju Bersama's second account, as FIIpoConfirmComposer builds it. */
	private static OrderIPO booking(String faceValue) throws Exception {
		ReferenceNoGenerator numbers = bean("FITransactionNoGenerator");
		IPOOrder ipo = new IPOOrder();
		ipo.setTrxId(UUID.randomUUID());
		ipo.setProductId(ORI029);
		ipo.setCustomerId(MAJU);
		ipo.setInvAccountId(MAJU_ACCOUNT);
		ipo.setSalesId(SALES_RM001);
		ipo.setTrxBranchId(HEAD_OFFICE);
		ipo.setTrxType(TrxType.IPO.getCode());
		ipo.setOrderNo(numbers.generateOrderNo(TrxType.IPO.getCode()));
		ipo.setTrxNo(numbers.generateTrxNo(TrxType.IPO.getCode()));
		ipo.setTrxDate(DateUtil.getDateOnly(new Date()));
		ipo.setFaceValue(new BigDecimal(faceValue));
		ipo.setFinalPrice(BigDecimal.ONE);
		ipo.setSettlementAmount(new BigDecimal(faceValue));
		ipo.setTrxStatus(TransactionStatus.SUBMITTED.getCode());
		ipo.setIpoDocuments(new ArrayList<IPODocument>());
		Settlement settlement = new Settlement();
		settlement.setTrxSettlementId(UUID.randomUUID());
		settlement.setModuleId(TransactionId.FI.toString());
		settlement.setTrxType(TrxType.IPO.getCode());
		settlement.setSettlementAmount(ipo.getSettlementAmount());
		settlement.setStlAccountId(UUID.fromString("72900000-0000-0000-0000-000000000023"));
		ipo.setIpoSettlement(settlement);
		OrderIPO order = new OrderIPO();
		order.setIPOOrders(new ArrayList<IPOOrder>(Arrays.asList(ipo)));
		return order;
	}

	private static String ipoStatus(UUID trxId) throws Exception {
		try (java.sql.Connection c = connection();
				java.sql.PreparedStatement ps = c.prepareStatement("SELECT TRX_STATUS FROM FI_IPO_ORDER WHERE TRX_ID = ?")) {
			ps.setObject(1, trxId);
			try (java.sql.ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}

	@Test
	public void ipoBookingsWaitAndAreApprovedOrRejectedBackToTheirMaker() throws Exception {
		maker();
		IPOOrderEngine engine = bean("IPOOrderEngine");
		assertEquals(1, engine.countFIProductForIPO("ORI", "", HEAD_OFFICE));
		assertEquals(0, engine.countFIProductForIPO("FR0100", "", HEAD_OFFICE));

		// above the product's maximum of 5,000,000,000: refused before the approval
		assertEquals(ReturnCode.FI_TRANSACTION_MAXIMUM_BUYING_INVALID.getCode(),
				engine.submitIPO(TransactionType.CREATE_FI_IPO_TRANSACTION, booking("6000000000")).getCode());

		final OrderIPO approved = booking("10000000");
		final OrderIPO refused = booking("20000000");
		for (OrderIPO order : Arrays.asList(approved, refused)) {
			assertEquals(ReturnCode.TRANSACTION_SUCCESSFULLY_SEND_TO_APPROVAL.getCode(),
					engine.submitIPO(TransactionType.CREATE_FI_IPO_TRANSACTION, order).getCode());
		}
		final IPOOrder first = approved.getIPOOrders().get(0);
		final IPOOrder second = refused.getIPOOrders().get(0);
		assertEquals(TransactionStatus.SUBMITTED.getCode(), ipoStatus(first.getTrxId()));
		assertEquals(1, number("SELECT COUNT(*) FROM TRX_SETTLEMENT WHERE TRX_ID = ?", first.getTrxId()));

		assertNotNull(toApprove(TransactionType.CREATE_FI_IPO_TRANSACTION, o -> ((IPOOrder) o).getTrxId().equals(first.getTrxId())));
		engine.authorizeTransaction(TransactionType.CREATE_FI_IPO_TRANSACTION, approved);
		assertEquals(TransactionStatus.APPROVED.getCode(), ipoStatus(first.getTrxId()));
		engine().rejectTransaction(TransactionType.CREATE_FI_IPO_TRANSACTION, "no prospectus", second);
		assertEquals(TransactionStatus.REJECTED.getCode(), ipoStatus(second.getTrxId()));
		assertNotNull(rejected(TransactionType.CREATE_FI_IPO_TRANSACTION, o -> ((IPOOrder) o).getTrxId().equals(second.getTrxId())));
	}

	@Test
	public void ipoBookingCancellationWaitsAndIsApprovedOrRejected() throws Exception {
		maker();
		OrderManagementEngine engine = bean("FIOrderManagementEngine");
		List<IPOOrder> open = engine.getIpoOrderListForCancellation();
		final IPOOrder maju = find(open, MAJU_BOOKING);
		final IPOOrder budi = find(open, BUDI_BOOKING);
		for (IPOOrder ipo : Arrays.asList(maju, budi)) {
			ipo.setBatchId(UUID.randomUUID());
			OrderIPO order = new OrderIPO();
			order.setIPOOrders(new ArrayList<IPOOrder>(Arrays.asList(ipo)));
			assertEquals(ReturnCode.CANCELLATION_SUCCESSFULLY_SEND_TO_APPROVAL.getCode(),
					engine.submitCancellation(TransactionType.CREATE_FI_IPO_CANCELLATION, order).getCode());
		}
		// a booking whose cancellation waits is not offered again
		assertEquals(null, find(engine.getIpoOrderListForCancellation(), MAJU_BOOKING));
		assertEquals("PND", cancellation(MAJU_BOOKING));

		assertNotNull(toApprove(TransactionType.CREATE_FI_IPO_CANCELLATION, o -> ((IPOOrder) o).getTrxId().equals(MAJU_BOOKING)));
		OrderIPO approved = new OrderIPO();
		approved.setIPOOrders(new ArrayList<IPOOrder>(Arrays.asList(maju)));
		engine.approveTransaction(TransactionType.CREATE_FI_IPO_CANCELLATION, approved);
		assertEquals(TransactionStatus.CANCELLED.getCode(), ipoStatus(MAJU_BOOKING));
		assertEquals("APP", cancellation(MAJU_BOOKING));
		assertEquals(SettlementStatus.Cancelled.getCode(), number("SELECT SETTLEMENT_STATUS FROM TRX_SETTLEMENT WHERE TRX_ID = ?", MAJU_BOOKING));

		engine.rejectTransaction(TransactionType.CREATE_FI_IPO_CANCELLATION, budi, "keep it");
		assertEquals("REJ", cancellation(BUDI_BOOKING));
		assertEquals(TransactionStatus.APPROVED.getCode(), ipoStatus(BUDI_BOOKING));
		assertNotNull(find(engine.getIpoOrderListForCancellation(), BUDI_BOOKING));
	}

	/** A booking approved on the online batch path carries the pending flow status, and keeps it when its cancellation is rejected. */
	@Test
	public void rejectedBookingCancellationKeepsThePendingFlowStatus() throws Exception {
		maker();
		execute("UPDATE FI_IPO_ORDER SET TRX_FLOW_STATUS = ? WHERE TRX_ID = ?", TransactionFlowStatus.PENDING.getCode(), BUDI_BOOKING);
		OrderManagementEngine engine = bean("FIOrderManagementEngine");
		IPOOrder budi = find(engine.getIpoOrderListForCancellation(), BUDI_BOOKING);
		budi.setBatchId(UUID.randomUUID());
		OrderIPO order = new OrderIPO();
		order.setIPOOrders(new ArrayList<IPOOrder>(Arrays.asList(budi)));
		assertEquals(ReturnCode.CANCELLATION_SUCCESSFULLY_SEND_TO_APPROVAL.getCode(),
				engine.submitCancellation(TransactionType.CREATE_FI_IPO_CANCELLATION, order).getCode());
		engine.rejectTransaction(TransactionType.CREATE_FI_IPO_CANCELLATION, budi, "keep it");
		assertEquals("REJ", cancellation(BUDI_BOOKING));
		assertEquals(TransactionFlowStatus.PENDING.getCode(), text("SELECT TRX_FLOW_STATUS FROM FI_IPO_ORDER WHERE TRX_ID = ?", BUDI_BOOKING));
	}

	private static IPOOrder find(List<IPOOrder> orders, UUID trxId) {
		for (IPOOrder order : orders) {
			if (order.getTrxId().equals(trxId)) {
				return order;
			}
		}
		return null;
	}

	private static String cancellation(UUID trxId) throws Exception {
		try (java.sql.Connection c = connection();
				java.sql.PreparedStatement ps = c.prepareStatement("SELECT STATUS FROM FI_CANCELLATION WHERE TRX_ID = ?")) {
			ps.setObject(1, trxId);
			try (java.sql.ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}

	/** An FI order detail page's controls, each a fresh one, with its price radios in their group. */
	private static <T> T detailPage(T composer) throws Exception {
		controls(composer);
		Radiogroup prices = (Radiogroup) get(composer, "rgrPrice");
		((Radio) get(composer, "rdoNormalPrice")).setParent(prices);
		new Radio("Override").setParent(prices);
		prices.setSelectedIndex(0);
		return composer;
	}

	private static void call(Object composer, String name) throws Exception {
		Method method = composer.getClass().getDeclaredMethod(name);
		method.setAccessible(true);
		method.invoke(composer);
	}

	private static String label(Object composer, String name) throws Exception {
		return ((Label) get(composer, name)).getValue();
	}

	private static BigDecimal amount(Object composer, String name) throws Exception {
		return new BigDecimal(label(composer, name).replace(",", ""));
	}

	private static Price price() throws Exception {
		FIReferenceLookupEngine lookup = bean("FIReferenceLookupEngine");
		return lookup.getPriceByProductIdAndDate(FR0100, DateUtil.getDateOnly(new Date()));
	}

	private static BigDecimal fee(FeeType type, String faceValue) throws Exception {
		FIReferenceLookupEngine lookup = bean("FIReferenceLookupEngine");
		return lookup.getProductFeeRate(FR0100, new BigDecimal(faceValue), DateUtil.getDateOnly(new Date()), type.getCode()).getFeeRate();
	}

	@Test
	public void feeIncludedBuyCountsTheBuyingFeeOnceFromThePriceShown() throws Exception {
		FIBuyCreateTransactionDetailComposer composer = detailPage(new FIBuyCreateTransactionDetailComposer());
		Radiogroup simulation = (Radiogroup) get(composer, "rgrSimulationType");
		new Radio().setParent(simulation);
		new Radio().setParent(simulation);
		simulation.setSelectedIndex(0);
		set(composer, "arg", new HashMap<String, Object>());
		call(composer, "initPriceMethod");
		composer.doAfterSelectProduct(engine().listProductForBuy("FR0100", "", HEAD_OFFICE, 0, 10).get(0));
		((Decimalbox) get(composer, "txtFaceValue")).setValue(new BigDecimal("50000000"));
		composer.onChange$txtFaceValue();

		// FR0100's buy price of today (seeded 101.25) with its buying fee (0.25 %) in it: 101.50
		BigDecimal fee = fee(FeeType.BUYING_FEE, "50000000");
		BigDecimal shown = price().getBuyPrice().add(fee);
		assertEquals(0, shown.movePointRight(2).compareTo(new BigDecimal(((Radio) get(composer, "rdoNormalPrice")).getLabel())));
		assertEquals(0, shown.multiply(new BigDecimal("50000000")).compareTo(amount(composer, "lblProceed")));
		assertEquals(0, amount(composer, "lblProceed").add(amount(composer, "lblAccruedInterest")).compareTo(amount(composer, "lblTotalProceed")));
		Map<String, Object> confirm = composer.getArgs();
		assertEquals(0, shown.compareTo((BigDecimal) confirm.get("finalPrice")));
		assertEquals(0, fee.compareTo((BigDecimal) confirm.get("newFeeRate")));
	}

	@Test
	public void feeIncludedSellTakesTheSellingFeeOutOnceFromThePriceShown() throws Exception {
		FISellCreateTransactionDetailComposer composer = detailPage(new FISellCreateTransactionDetailComposer());
		Map<String, Object> opened = new HashMap<String, Object>();
		InvestmentAccountExt account = new InvestmentAccountExt();
		account.setInvAccountId(BUDI_FIRST_ACCOUNT);
		opened.put("investmentAccountExt", account);
		set(composer, "arg", opened);
		call(composer, "initPriceMethod");
		Listbox contracts = (Listbox) get(composer, "cmbContractNo");
		new Listitem("-- Select --").setParent(contracts);
		Method render = FISellCreateTransactionDetailComposer.class.getDeclaredMethod("renderContractNo", Listbox.class);
		render.setAccessible(true);
		render.invoke(composer, contracts);
		contracts.setSelectedIndex(1);
		composer.onSelect$cmbContractNo();
		((Decimalbox) get(composer, "txtFaceValue")).setValue(new BigDecimal("5000000"));
		composer.onChange$txtFaceValue();

		// FR0100's sell price of today (seeded 100.50) less its selling fee (0.25 %): 100.25
		BigDecimal shown = price().getSellPrice().subtract(fee(FeeType.SELLING_FEE, "5000000"));
		assertEquals(0, shown.movePointRight(2).compareTo(new BigDecimal(((Radio) get(composer, "rdoNormalPrice")).getLabel())));
		assertEquals(0, shown.multiply(new BigDecimal("5000000")).compareTo(amount(composer, "lblProceed")));
		assertEquals(0, shown.compareTo((BigDecimal) composer.getArgs().get("finalPrice")));
	}

	@Test
	public void buyPricedFromATypedYieldCountsItsProceedAtThatPrice() throws Exception {
		FIBuyCreateTransactionDetailComposer composer = detailPage(new FIBuyCreateTransactionDetailComposer());
		Radiogroup simulation = (Radiogroup) get(composer, "rgrSimulationType");
		new Radio().setParent(simulation);
		new Radio().setParent(simulation);
		simulation.setSelectedIndex(0);
		set(composer, "arg", new HashMap<String, Object>());
		call(composer, "initPriceMethod");
		composer.doAfterSelectProduct(engine().listProductForBuy("FR0100", "", HEAD_OFFICE, 0, 10).get(0));
		((Decimalbox) get(composer, "txtFaceValue")).setValue(new BigDecimal("50000000"));
		composer.onChange$txtFaceValue();
		// YTM to price, then the yield typed in
		simulation.setSelectedIndex(1);
		composer.onClick$rgrSimulationType(null);
		((Decimalbox) get(composer, "dcbYtm")).setValue(new BigDecimal("7"));
		composer.onChange$dcbYtm();

		BigDecimal proceed = amount(composer, "lblProceed");
		assertTrue(proceed.signum() > 0);
		// worked out again with nothing changed, the figures stay as they are
		composer.onChange$txtAdministrationFee();
		assertEquals(0, proceed.compareTo(amount(composer, "lblProceed")));
	}

	@Test
	public void sellAtTheShownPriceUnderTheOverrideRadioIsNoOverride() throws Exception {
		FISellCreateTransactionDetailComposer composer = detailPage(new FISellCreateTransactionDetailComposer());
		Map<String, Object> opened = new HashMap<String, Object>();
		InvestmentAccountExt account = new InvestmentAccountExt();
		account.setInvAccountId(BUDI_FIRST_ACCOUNT);
		opened.put("investmentAccountExt", account);
		set(composer, "arg", opened);
		call(composer, "initPriceMethod");
		Listbox contracts = (Listbox) get(composer, "cmbContractNo");
		new Listitem("-- Select --").setParent(contracts);
		Method render = FISellCreateTransactionDetailComposer.class.getDeclaredMethod("renderContractNo", Listbox.class);
		render.setAccessible(true);
		render.invoke(composer, contracts);
		contracts.setSelectedIndex(1);
		composer.onSelect$cmbContractNo();
		((Decimalbox) get(composer, "txtFaceValue")).setValue(new BigDecimal("5000000"));
		composer.onChange$txtFaceValue();

		((Radiogroup) get(composer, "rgrPrice")).setSelectedIndex(1);
		composer.onClick$rdoOverridePrice(null);
		assertEquals(Boolean.FALSE, composer.getArgs().get("isOverride"));
	}

	private static Customer customerFilter(String cif) {
		Customer filter = new Customer();
		filter.setCifBank(cif);
		filter.setFirstName("");
		return filter;
	}
}
