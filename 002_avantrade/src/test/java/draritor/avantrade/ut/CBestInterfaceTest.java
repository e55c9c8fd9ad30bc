/*
 * Inserts five transactions of one seeded fund directly into UT_TRANSACTION and checks what
 * CBestEngine derives from them for one day. The engine produces the deposit confirmations, the
 * withdrawal confirmations and the reconcile statement, each as objects, rendered text and, for
 * the reconcile, a written file. The numbers trace as follows: deposits 500 = 300 + 200 from the
 * two approved TRX_TYPE 10 and 31 orders of DAY; withdrawals 50 from the TRX_TYPE 20 order;
 * opening balance 1000 from the order of DAY_BEFORE; closing balance 1450 = 1000 + 500 - 50. The
 * rejected order of 999 appears in none of these.
 */
package draritor.avantrade.ut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Date;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;

import draritor.avantrade.support.ApprovalTestSupport;
import draritor.avantrade.ut.model.domain.CBestDepositConfirmation;
import draritor.avantrade.ut.model.domain.CBestReconcile;
import draritor.avantrade.ut.model.domain.CBestWithdrawalConfirmation;
import draritor.avantrade.ut.model.engine.CBestEngine;

/**
 * The C-BEST interface file through CBestEngine as the program joins it (shipped context,
 * schema, seed, templates and working folder): the approved orders of a day of the C-BEST fund EQF01
 * (seeded with its ISIN code and the C-BEST code of its custodian) make the deposit and withdrawal
 * confirmations and the balance reconciliation; a rejected order counts nowhere.
 */
public class CBestInterfaceTest extends ApprovalTestSupport {

	private static final UUID FUND = UUID.fromString("52000000-0000-0000-0000-000000004001");
	private static final Date DAY = Date.valueOf("2020-01-06");
	/**
	 * Earlier than DAY: its order counts only toward the opening balance, never toward the day's
	 * confirmations.
	 */
	private static final Date DAY_BEFORE = Date.valueOf("2020-01-03");

	@After
	public void removeOrders() throws Exception {
		// Removes exactly the rows that order() inserts, since order() prefixes every TRX_NO with
		// 'CB42-'.
		execute("DELETE FROM UT_TRANSACTION WHERE TRX_NO LIKE 'CB42-%'");
	}

	/**
	 * Both ids come from one template ending in 10 + n. The template leaves room for exactly two
	 * digits, so n must stay between 0 and 89. Only the listed columns are set.
	 */
	private void order(int n, int type, Date day, int units, String status) throws Exception {
		execute("INSERT INTO UT_TRANSACTION (TRANSACTION_ID, TRX_ID, PRODUCT_ID, TRX_TYPE, TRX_DATE, TRX_NO, ORDER_UNIT, TRX_STATUS) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
				UUID.fromString("74200000-0000-0000-0000-0000000000" + (10 + n)), UUID.fromString("74200000-0000-0000-0000-0000000000" + (10 + n)),
				FUND, type, day, "CB42-" + n, units, status);
	}

	@Test
	public void approvedOrdersMakeTheConfirmationsAndTheReconciliation() throws Exception {
		order(1, 10, DAY_BEFORE, 1000, "APP");
		order(2, 10, DAY, 300, "APP");
		order(3, 31, DAY, 200, "APP");
		order(4, 10, DAY, 999, "REJ");
		order(5, 20, DAY, 50, "APP");
		CBestEngine engine = bean("cbestEngine");

		// The second argument is a reference string. It reappears below as the ExtRef prefix and
		// in the written file's name.
		List<CBestDepositConfirmation> deposits = engine.listDepositConfirmation(DAY, "20200106090000");
		assertEquals(1, deposits.size());
		// 500 is 300 + 200. Order 4's 999 is excluded by its 'REJ' status and order 1 by its date.
		assertEquals(0, new BigDecimal("500").compareTo(deposits.get(0).getNumberOfSecurities()));
		assertEquals("CUS01CB", deposits.get(0).getParticipantCode());
		// The settlement date is DAY in compact year, month and day form.
		assertEquals("20200106", deposits.get(0).getSettlementDate());
		// Renders the list with the "DC" template. The ExtRef joins the reference string and the
		// fund code.
		String file = engine.generate("DC", deposits);
		assertTrue(file, file.contains("<SecurityCode>IDEQF010001</SecurityCode>") && file.contains("<ExtRef>20200106090000-EQF01</ExtRef>"));

		List<CBestWithdrawalConfirmation> withdrawals = engine.listWithdrawalConfirmation(DAY, "20200106090000");
		assertEquals(1, withdrawals.size());
		// 50 comes from order 5 alone.
		assertEquals(0, new BigDecimal("50").compareTo(withdrawals.get(0).getNumberOfSecurities()));

		CBestReconcile reconcile = engine.listReconcile(DAY, "20200106090000");
		assertEquals("CUS01CB", reconcile.getMemID());
		// Stays null if no statement carries the fund's security code, in which case the
		// assertions below fail with a NullPointerException.
		BigDecimal[] balance = null;
		for (draritor.avantrade.ut.model.domain.ReconcileSecurityStatement s : reconcile.getSecurityStatements()) {
			if ("IDEQF010001".equals(s.getSecurityCode())) {
				balance = new BigDecimal[] { s.getOpenAmount(), s.getCloseAmount() };
			}
		}
		assertEquals(0, new BigDecimal("1000").compareTo(balance[0]));
		// The closing balance is 1000 + 500 - 50 = 1450.
		assertEquals(0, new BigDecimal("1450").compareTo(balance[1]));

		// Writes the rendered reconcile to a file named from the type and the reference string,
		// then reads it back as UTF-8.
		File output = engine.generateCbestFile(engine.generate("RC", reconcile), "RC", "20200106090000");
		String written = new String(Files.readAllBytes(output.toPath()), StandardCharsets.UTF_8);
		assertTrue(written, output.getName().equals("RC_20200106090000.xml") && written.contains("<CloseAmount>1450"));
	}
}
