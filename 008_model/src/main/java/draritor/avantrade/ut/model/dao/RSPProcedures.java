/*
 * Books due regular saving plan instalments as transactions and advances each plan's schedule, in
 * three updates on the caller's connection. The insert copies the order fields of every due plan
 * into a new subscription. A second update gives the new rows their TRX_ID. A third moves the same
 * plans one month on. The insert must run before the move, because the move changes
 * NEXT_ACTUAL_SCHEDULE, after which the insert would no longer find those plans due.
 */
package draritor.avantrade.ut.model.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * The database procedure of the regular saving plans, as an H2 alias (db/schema.sql):
 * PCKG_UT_RSP.process_rsp, which RSPDAO.processRsp calls with the current moment and today's date.
 */
public final class RSPProcedures {

	private RSPProcedures() {
	}

	/**
	 * Books the approved live plans whose next actual schedule is due (on or before today) as RSP
	 * subscriptions (TRX_TYPE 11, submitted, keyed to the plan by RSP_ID, TRX_ID the key) and moves each plan on: the
	 * schedule just booked becomes the last one, the next falls a month later, the counter grows by one,
	 * and a plan that has made its installment period of payments is no longer live.
	 */
	public static void processRsp(Connection conn, Timestamp processTime, Timestamp processDate) throws SQLException {
		// An ACTIVE_STATUS of -1 marks a live plan. The move statement repeats this condition, so
		// both statements pick the same plans.
		String due = " FROM UT_RSP R WHERE R.TRX_STATUS = 'APP' AND R.ACTIVE_STATUS = -1 AND R.NEXT_ACTUAL_SCHEDULE <= ?";
		// TRX_DATE and PRICE_DATE take the process date, CREATED_DATE the process time, and
		// RETRY_COUNT starts at 0.
		try (PreparedStatement book = conn.prepareStatement("INSERT INTO UT_TRANSACTION (TRANSACTION_ID, CUSTOMER_ID, "
				+ "INV_ACCOUNT_ID, TRX_BRANCH_ID, SALES_ID, SALES_BRANCH_ID, INPUTTER_BRANCH_ID, PRODUCT_ID, FEE_STRUCTURE_ID, "
				+ "TRX_CURRENCY, TRX_TYPE, TRX_DATE, PRICE_DATE, ORDER_NO, TRX_AMOUNT, CALCULATION_TYPE, APPLIED_FEE_TYPE, "
				+ "ORIG_FEE_RATE, NEW_FEE_RATE, FEE_AMOUNT, NET_AMOUNT, SETTLEMENT_AMOUNT, ADMIN_FEE, TRX_STATUS, RSP_ID, "
				+ "RETRY_COUNT, STL_ACCOUNT_ID, PROMO_CODE_ID, REFERRAL_ID, CREATED_BY, CREATED_DATE) "
				+ "SELECT RANDOM_UUID(), CUSTOMER_ID, INV_ACCOUNT_ID, TRX_BRANCH_ID, SALES_ID, SALES_BRANCH_ID, INPUTTER_BRANCH_ID, "
				+ "PRODUCT_ID, FEE_STRUCTURE_ID, TRX_CURRENCY, 11, CAST(? AS DATE), CAST(? AS DATE), ORDER_NO, TRX_AMOUNT, "
				+ "CALCULATION_TYPE, APPLIED_FEE_TYPE, ORIG_FEE_RATE, NEW_FEE_RATE, FEE_AMOUNT, NET_AMOUNT, SETTLEMENT_AMOUNT, "
				+ "ADMIN_FEE, 'SUB', RSP_ID, 0, STL_ACCOUNT_ID, PROMO_CODE_ID, REFERRAL_ID, 'Scheduler', ? "
				+ due);
				PreparedStatement key = conn.prepareStatement("UPDATE UT_TRANSACTION SET TRX_ID = TRANSACTION_ID WHERE TRX_ID IS NULL AND RSP_ID IS NOT NULL");
				PreparedStatement move = conn.prepareStatement("UPDATE UT_RSP R SET LAST_SCHEDULE = NEXT_SCHEDULE, "
						+ "LAST_ACTUAL_SCHEDULE = NEXT_ACTUAL_SCHEDULE, NEXT_SCHEDULE = DATEADD('MONTH', 1, NEXT_SCHEDULE), "
						+ "NEXT_ACTUAL_SCHEDULE = DATEADD('MONTH', 1, NEXT_ACTUAL_SCHEDULE), COUNTER = COALESCE(COUNTER, 0) + 1, "
						+ "ACTIVE_STATUS = CASE WHEN INSTALLMENT_PERIOD IS NOT NULL AND COALESCE(COUNTER, 0) + 1 >= INSTALLMENT_PERIOD "
						+ "THEN 0 ELSE ACTIVE_STATUS END, LAST_UPDATED_BY = 'Scheduler', LAST_UPDATED_DATE = ?"
						+ " WHERE R.TRX_STATUS = 'APP' AND R.ACTIVE_STATUS = -1 AND R.NEXT_ACTUAL_SCHEDULE <= ?")) {
			// Placeholders in order: the transaction date, the price date, the creation time, then
			// the due limit from the shared condition.
			book.setTimestamp(1, processDate);
			book.setTimestamp(2, processDate);
			book.setTimestamp(3, processTime);
			book.setTimestamp(4, processDate);
			book.executeUpdate();
			// Covers every plan-booked transaction still lacking a TRX_ID, not only those booked
			// in this run.
			key.executeUpdate();
			move.setTimestamp(1, processTime);
			move.setTimestamp(2, processDate);
			// Each run books one instalment and advances one month per plan, so a plan several
			// months behind catches up one month per run. For example, a counter of 11 with an
			// installment period of 12 becomes 12, and the plan's status drops to 0.
			move.executeUpdate();
		}
	}
}
