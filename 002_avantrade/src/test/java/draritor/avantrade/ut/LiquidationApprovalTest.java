/*
 * Imports a one-row fund liquidation file through the S-INVEST import engine and follows the
 * liquidation it creates. The fund's holdings become redemption orders in status SUB, and an
 * OrderProductClosure waits for approval; once the product closure engine authorizes it, the
 * redemptions move to ORD. A holding inserted directly, followed by a second import of the same
 * file, adds one more ordered redemption. It also raises the same liquidation's total outstanding
 * from 7000 to 7500 instead of creating a second liquidation.
 */
package draritor.avantrade.ut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.sinvest.model.engine.ImportDataEngine;
import draritor.avantrade.support.ApprovalTestSupport;
import draritor.avantrade.ut.model.domain.OrderProductClosure;
import draritor.avantrade.ut.model.domain.UploadCustomerPersonalDetail;
import draritor.avantrade.ut.model.domain.UploadSubscriptionFileDetail;
import draritor.avantrade.ut.model.engine.ProductClosureEngine;
import draritor.avm.domain.AVMApplicationData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Test;

/**
 * A fund liquidation file of the S-INVEST import hands the fund over to a
 * liquidation that redeems every holding and waits for approval in ut/web/liquidation; approved, its redemptions are
 * ordered. A later file of the fund, while they are under way, adds only the holdings not yet redeemed.
 */
public class LiquidationApprovalTest extends ApprovalTestSupport {

	private static final UUID FUND = UUID.fromString("73800000-0000-0000-0000-000000000503");
	private static final UUID BUDI = UUID.fromString("52200000-0000-0000-0000-000000000001");
	private static final UUID BUDI_ACCOUNT = UUID.fromString("73400000-0000-0000-0000-000000000202");
	/**
	 * Counts a product's TRX_TYPE 20 transactions; callers append the quoted status to complete
	 * the query.
	 */
	private static final String REDEMPTIONS = "SELECT COUNT(*) FROM UT_TRANSACTION WHERE TRX_TYPE = 20 AND PRODUCT_ID = ? AND TRX_STATUS = ";

	/** A liquidation file of one row as SinvestImportDataSearchComposer reads it (column 6: the last NAV date). */
	private static ReturnCode importFile() throws Exception {
		// Each row is a String array, passed in a list of Object arrays as the import engine takes
		// it.
		List<Object[]> rows = new ArrayList<Object[]>();
		rows.add(new String[] { "BPLQ101", "Batavia Liquidation Fund", "BPAM", "Batavia AM", "CB01", "Custodian", "20261201",
				"20261203", "20261202" });
		ImportDataEngine engine = bean("importDataEngine");
		return engine.processImportFile("liquidation.txt", "LIQUIDATION", rows, null, null, null,
				new ArrayList<UploadCustomerPersonalDetail>(), new ArrayList<UploadSubscriptionFileDetail>(), "test");
	}

	@Test
	public void aLiquidationFileRedeemsEveryHoldingOnceApproved() throws Exception {
		maker();
		// The two seeded holdings give two redemptions waiting in SUB.
		assertFalse(importFile().isError());
		assertEquals(2, number(REDEMPTIONS + "'SUB'", FUND));

		AVMApplicationData data = toApprove(TransactionType.CREATE_UT_LIQUIDATION,
				p -> p instanceof OrderProductClosure && FUND.equals(((OrderProductClosure) p).getProductId()));
		assertNotNull(data);
		// The liquidation's total outstanding covers the redeemed holdings, 7000 units.
		assertEquals(0, new BigDecimal("7000").compareTo(((OrderProductClosure) draritor.util.Serialization
				.deserializedObject(data.getSerializedData())).getTotalOutstanding()));
		ProductClosureEngine engine = bean("ProductClosureEngine");
		// Authorizing moves both redemptions from SUB to ORD.
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_UPDATE, engine.authorizeProductClosureLiquidation(data));
		assertEquals(2, number(REDEMPTIONS + "'ORD'", FUND));

		// a holding bought since: the next file adds its redemption to the liquidation under way
		execute("INSERT INTO UT_TRANSACTION (TRANSACTION_ID, TRX_ID, CUSTOMER_ID, INV_ACCOUNT_ID, PRODUCT_ID, TRX_TYPE, TRX_STATUS,"
				+ " ORDER_UNIT, TRX_DATE) VALUES (?, ?, ?, ?, ?, 10, 'ALL', 500, DATE '2026-11-10')",
				UUID.randomUUID(), UUID.randomUUID(), BUDI, BUDI_ACCOUNT, FUND);
		// The inserted row adds 500 units, which takes the total from 7000 to 7500 below.
		maker();
		// The repeat import returns TRANSACTION_SUCCESSFULLY_UPDATED and adds only the holding not
		// yet redeemed, so ordered redemptions go from 2 to 3.
		assertEquals(ReturnCode.TRANSACTION_SUCCESSFULLY_UPDATED, importFile());
		assertEquals(3, number(REDEMPTIONS + "'ORD'", FUND));
		// Exactly one closure row with IS_LIQUIDATION -1 holds the new total, showing the import
		// updated the liquidation under way instead of adding another.
		assertEquals(1, number("SELECT COUNT(*) FROM UT_PRODUCT_CLOSURE WHERE PRODUCT_ID = ? AND IS_LIQUIDATION = -1 AND TOTAL_OUTSTANDING = 7500", FUND));
	}
}
