/*
 * Static procedures registered as database aliases. All three accept their arguments and return
 * without using the connection, because the balances they would update are computed from the
 * stored transactions. Changing a parameter list changes the alias signature that callers depend
 * on.
 */
package draritor.avantrade.ut.model.dao;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Timestamp;
import java.sql.Date;

/**
 * The database procedure of the unit adjustments, as an H2 alias (db/schema.sql):
 * pckg_ut_adjustment.recalculate_balances, which AdjustmentDAOImpl.recalculateBalances calls once an
 * adjustment is booked. In this database the unit balance of an investment account and product is not
 * stored: the statements that read it (ut TransactionMapper getCurrentUnit/getAvailableUnit, the
 * asset transfer balances) sum the UT_TRANSACTION rows, which already hold the adjustment's order, so
 * there is no stored balance left to recalculate.
 */
public final class AdjustmentProcedures {

	/**
	 * A private constructor means nothing outside this class can create an instance; only the
	 * static methods are used.
	 */
	private AdjustmentProcedures() {
	}

	/**
	 * Adjustment: pckg_ut_adjustment.process_adjustment_down / process_adjustment_up, which
	 * AdjustmentDAOImpl calls once an adjustment is booked (approved, or written without a workflow).
	 * The adjustment's order (UT_TRANSACTION type 50/51) already carries its units, which the balance
	 * statements sum: nothing is stored per balance here either.
	 */
	public static void processAdjustmentDown(Connection conn, byte[] adjustmentId, String processedBy,
			Timestamp processedDate) {
		// The balance is the sum of the orders: see the class comment.
	}

	/**
	 * Does nothing, just like processAdjustmentDown, so up and down adjustments leave the database
	 * unchanged here.
	 */
	public static void processAdjustmentUp(Connection conn, byte[] adjustmentId, String processedBy,
			Timestamp processedDate) {
		// The balance is the sum of the orders: see the class comment.
	}

	/**
	 * startBalanceDate, adjustmentUnit and transactionId are accepted but never read.
	 */
	public static void recalculateBalances(Connection conn, byte[] invAccountId, byte[] productId,
			Date startBalanceDate, BigDecimal adjustmentUnit, byte[] transactionId) {
		// Nothing is stored per balance date: see the class comment.
	}
}
