package draritor.avantrade.ut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;

import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.BalanceReconciliation;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.report.ZkExecutionTestSupport;
import draritor.avantrade.ut.model.constant.AdjustmentType;
import draritor.avantrade.ut.model.domain.BalanceReconciliationExt;
import draritor.avantrade.ut.model.engine.BalanceReconciliationEngine;
import draritor.avantrade.ut.web.balancereconciliation.controller.UTBalanceReconciliationApprovalDetailComposer;
import draritor.avantrade.ut.web.balancereconciliation.controller.UTBalanceReconciliationOutGoingDetailComposer;
import draritor.avm.domain.AVMApplicationData;

/**
 * Balance reconciliations through the engine as the reconciliation screens call it (the shipped
 * Spring context, mappers, schema and seed on H2): a difference between the bank's units and the fund
 * house's waits for approval as an adjustment order (the search lists the bank's units by the
 * uploaded IFUA and SID), a second one of the same holding is refused while
 * it waits; approved, the order is allocated and the reconciliation stored; rejected (the engine
 * rejects and then cancels it in the approval engine), the order is cancelled and nothing waits.
 */
public class BalanceReconciliationApprovalTest extends ZkExecutionTestSupport {

	private static final UUID CUSTOMER = UUID.fromString("52200000-0000-0000-0000-000000000001");
	private static final UUID ACCOUNT = UUID.fromString("72600000-0000-0000-0000-000000000011");
	private static final UUID FUND = UUID.fromString("52000000-0000-0000-0000-000000004001");
	private static final UUID OTHER_FUND = UUID.fromString("52000000-0000-0000-0000-000000004002");
	private static final String IFUA = "SA0011IA45BF0001";
	private static final UUID MAPPING = UUID.fromString("74500000-0000-0000-0000-000000000021");
	private static final String SID = "IDD1001TEST";
	private static final String ORDER_STATUS = "SELECT COUNT(*) FROM UT_TRANSACTION WHERE ADJUSTMENT_ID = ? AND TRX_STATUS = ";

	@After
	public void dropAdjustments() throws Exception {
		execute("DELETE FROM UT_TRANSACTION WHERE INV_ACCOUNT_ID = ? AND ADJUSTMENT_ID IS NOT NULL", ACCOUNT);
		execute("DELETE FROM UT_ADJUSTMENT WHERE INV_ACCOUNT_ID = ?", ACCOUNT);
		execute("UPDATE CUSTOMER SET SID = NULL WHERE CUSTOMER_ID = ?", CUSTOMER);
		execute("DELETE FROM INV_ACCOUNT_MAPPING WHERE MAPPING_ID = ?", MAPPING);
		execute("DELETE FROM UT_SUBSCRIPTION_LINE WHERE INV_ACCOUNT_ID = ?", ACCOUNT);
	}

	private static BalanceReconciliationEngine engine() {
		return bean("UTBalanceReconciliationEngine");
	}

	/** One uploaded line as the search page builds it: the bank's units against the fund house's. */
	private static BalanceReconciliationExt line(UUID product, String bank, String fundHouse) {
		BalanceReconciliationExt ext = new BalanceReconciliationExt();
		BigDecimal difference = new BigDecimal(fundHouse).subtract(new BigDecimal(bank));
		ext.setAdjustmentId(UUID.randomUUID());
		ext.setBalanceDate(DateUtil.getDateOnly(new Date()));
		ext.setCustomerId(CUSTOMER);
		ext.setInvAccountId(ACCOUNT);
		ext.setInvAccountNo("UT-1001");
		ext.setTrxBranchId(HEAD_OFFICE);
		ext.setProductId(product);
		ext.setProductName("Fund");
		ext.setCurrency("IDR");
		ext.setCurrentUnit(new BigDecimal(bank));
		ext.setOutstandingUnitSinvest(new BigDecimal(fundHouse));
		ext.setAdjustmentType(difference.signum() > 0 ? AdjustmentType.ADJ_UP.getCode() : AdjustmentType.ADJ_DOWN.getCode());
		ext.setBalanceReconciliation(difference.abs());
		ext.setBidNAV(new BigDecimal("1000"));
		ext.setOfferNAV(new BigDecimal("1010"));
		ext.setRemark("Reconciled with the fund house");
		return ext;
	}

	private static ReturnCode submit(BalanceReconciliationExt ext) throws Exception {
		maker();
		return engine().submitBalanceReconciliation(TransactionType.CREATE_BALANCE_RECONCILIATION, Arrays.asList(ext));
	}

	private static AVMApplicationData waiting(final BalanceReconciliationExt ext) throws Exception {
		return toApprove(TransactionType.CREATE_BALANCE_RECONCILIATION,
				p -> ext.getAdjustmentId().equals(((BalanceReconciliationExt) p).getAdjustmentId()));
	}

	/** The bank's units of the fund in the account on the balance date, as the search lists them by the uploaded IFUA. */
	private static BigDecimal bankUnits(Date balanceDate) throws Exception {
		List<String> none = Collections.emptyList();
		List<String> ifuas = Collections.singletonList(IFUA);
		assertEquals(1, engine().countSidIfua(Arrays.asList("NO-SID", SID), ifuas));
		BigDecimal units = BigDecimal.ZERO;
		for (BalanceReconciliation row : engine().listBalanceReconciliationByUpload(balanceDate, null, ifuas, none, 0, 100)) {
			if (row.getProductId().equals(FUND)) {
				units = row.getCurrentUnit();
			}
		}
		return units;
	}

	@Test
	public void differenceWaitsAndIsBookedOnApproval() throws Exception {
		// Another area's test removes the customer's investment accounts: the seeded one stands again.
		execute("MERGE INTO INVESTMENT_ACCOUNT (INV_ACCOUNT_ID, INV_ACCOUNT_NO, CUSTOMER_ID) KEY (INV_ACCOUNT_ID) VALUES (?, ?, ?)",
				ACCOUNT, "IA726001", CUSTOMER);
		execute("UPDATE CUSTOMER SET SID = ? WHERE CUSTOMER_ID = ?", SID, CUSTOMER);
		execute("INSERT INTO INV_ACCOUNT_MAPPING (MAPPING_ID, INV_ACCOUNT_ID, INV_FUND_UNIT_ACCOUNT) VALUES (?, ?, ?)", MAPPING, ACCOUNT, IFUA);
		BigDecimal before = bankUnits(DateUtil.getDateOnly(new Date()));
		BalanceReconciliationExt ext = line(FUND, "100", "110");
		assertEquals(ReturnCode.TRANSACTION_SUCCESSFULLY_SEND_TO_APPROVAL, submit(ext));
		assertEquals(1, number(ORDER_STATUS + "'SUB' AND TRX_TYPE = 50", ext.getAdjustmentId()));
		assertEquals(ReturnCode.CODE_ALREADY_USED_IN_PENDING, submit(line(FUND, "100", "120")));

		AVMApplicationData data = waiting(ext);
		assertNotNull(data);
		engine().authorizeBalanceReconciliation(Module.UT_BALANCE_RECONCILIATION, Collections.singletonList(data));
		assertEquals(1, number(ORDER_STATUS + "'ALL'", ext.getAdjustmentId()));
		assertEquals(1, number("SELECT COUNT(*) FROM UT_ADJUSTMENT WHERE ADJUSTMENT_ID = ? AND LAST_APPROVED_BY = 'checker'",
				ext.getAdjustmentId()));
		assertEquals(1, number("SELECT COUNT(*) FROM UT_BALANCE_RECONCILIATION WHERE INV_ACCOUNT_ID = ? AND BALANCE_RECONCILIATION = 10",
				ACCOUNT));
		assertEquals(0, before.add(BigDecimal.TEN).compareTo(bankUnits(DateUtil.getDateOnly(new Date()))));
	}

	@Test
	public void rejectedReconciliationCancelsItsOrder() throws Exception {
		final BalanceReconciliationExt ext = line(OTHER_FUND, "50", "45");
		assertEquals(ReturnCode.TRANSACTION_SUCCESSFULLY_SEND_TO_APPROVAL, submit(ext));
		engine().rejectBalanceReconciliation(Collections.singletonList(waiting(ext)), Module.UT_BALANCE_RECONCILIATION,
				"Units confirmed by the fund house");
		assertEquals(1, number(ORDER_STATUS + "'CAN' AND TRX_TYPE = 51", ext.getAdjustmentId()));
		assertNull(waiting(ext));
	}

	/** The file link of the approval detail page opens the preview at the first click, once. */
	@Test
	public void approvalPreviewLinkOpensThePreview() throws Exception {
		arg.put("AVMData", Collections.singletonList(new AVMApplicationData()));
		UTBalanceReconciliationApprovalDetailComposer detail = controls(new UTBalanceReconciliationApprovalDetailComposer());
		set(detail, "arg", arg);
		detail.onClick$linkPreview();
		assertEquals(1, opened.size());
		assertEquals(arg.get("AVMData"), opened.get(0).get("AVMData"));
	}

	/** The file link of the outgoing detail page opens the preview at the first click, once. */
	@Test
	public void outgoingPreviewLinkOpensThePreview() throws Exception {
		arg.put("AVMData", Collections.singletonList(new AVMApplicationData()));
		UTBalanceReconciliationOutGoingDetailComposer detail = controls(new UTBalanceReconciliationOutGoingDetailComposer());
		set(detail, "arg", arg);
		detail.onClick$linkPreview();
		assertEquals(1, opened.size());
		assertEquals(arg.get("AVMData"), opened.get(0).get("AVMData"));
	}
}
