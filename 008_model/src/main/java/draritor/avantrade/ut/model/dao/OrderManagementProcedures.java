/*
 * Moves subscription or redemption orders out of the order management step of their transaction
 * flow, using one UPDATE per transaction type. The public methods only choose type 10 or 20 and
 * pass the caller's clock values through to moveOn. moveOn reads the flow table to find the
 * current step's output state and the following step's input state. The caller's connection
 * decides whether the update commits.
 */
package draritor.avantrade.ut.model.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * The database procedures of order management, as H2 aliases (db/schema.sql):
 * PCKG_UT_ORDER_MANAGEMENT.update_status_subscription and update_status_redemption, which
 * OrderManagementDAO.processOrderManagement (the scheduler task "Order management") calls with the
 * current time and today's date. Orders of the type that still wait for order management (PRE_ENT)
 * and whose product's daily cut-off has passed (an earlier trade date, or today after the cut-off
 * time) leave order management: they take the output state of its flow step (TRANSACTION_FLOW,
 * module UT) and the input state of the next step.
 */
public final class OrderManagementProcedures {

	/**
	 * Orders must hold this process status to be moved.
	 */
	private static final String PRE_ORDER_MANAGEMENT = "PRE_ENT";

	private OrderManagementProcedures() {
	}

	public static void updateStatusSubscription(Connection conn, Timestamp now, Timestamp today) throws SQLException {
		moveOn(conn, 10, now, today);
	}

	public static void updateStatusRedemption(Connection conn, Timestamp now, Timestamp today) throws SQLException {
		moveOn(conn, 20, now, today);
	}

	/**
	 * Flow status becomes the current step's output state. Process status becomes the input state
	 * of the step with FLOW_SEQ one higher, or 'ENDFLOW' when there is none. The EXISTS guard
	 * leaves untouched any order whose type has no step for its status, which would otherwise get
	 * a null flow status.
	 */
	private static void moveOn(Connection conn, int trxType, Timestamp now, Timestamp today) throws SQLException {
		try (PreparedStatement ps = conn.prepareStatement("UPDATE UT_TRANSACTION X SET "
				+ "TRX_FLOW_STATUS = (SELECT F.OUTPUT_STATE FROM TRANSACTION_FLOW F WHERE F.MODULE_ID = 'UT' "
				+ "AND F.TRX_TYPE = X.TRX_TYPE AND F.INPUT_STATE = X.PROCESS_STATUS), "
				+ "PROCESS_STATUS = COALESCE((SELECT N.INPUT_STATE FROM TRANSACTION_FLOW F JOIN TRANSACTION_FLOW N "
				+ "ON N.MODULE_ID = F.MODULE_ID AND N.TRX_TYPE = F.TRX_TYPE AND N.FLOW_SEQ = F.FLOW_SEQ + 1 "
				+ "WHERE F.MODULE_ID = 'UT' AND F.TRX_TYPE = X.TRX_TYPE AND F.INPUT_STATE = X.PROCESS_STATUS), 'ENDFLOW') "
				+ "WHERE X.TRX_TYPE = ? AND X.PROCESS_STATUS = ? "
				+ "AND EXISTS (SELECT 1 FROM TRANSACTION_FLOW F WHERE F.MODULE_ID = 'UT' AND F.TRX_TYPE = X.TRX_TYPE "
				+ "AND F.INPUT_STATE = X.PROCESS_STATUS) "
				+ "AND (X.TRX_DATE < ? OR (X.TRX_DATE < ? AND EXISTS (SELECT 1 FROM UT_PRODUCT P "
				+ "WHERE P.PRODUCT_ID = X.PRODUCT_ID AND (P.DAILY_CUT_OFF_TIME IS NULL "
				+ "OR CAST(P.DAILY_CUT_OFF_TIME AS TIME) <= ?))))")) {
			ps.setInt(1, trxType);
			ps.setString(2, PRE_ORDER_MANAGEMENT);
			ps.setTimestamp(3, today);
			// This assumes today is at midnight. Adding 86,400,000 ms gives the next midnight, so
			// the second test matches orders dated today.
			ps.setTimestamp(4, new Timestamp(today.getTime() + 24L * 60 * 60 * 1000));
			// Only the time of day of now is compared with the cut-off. A product with no cut-off
			// time lets today's orders through at once.
			ps.setTime(5, new Time(now.getTime()));
			ps.executeUpdate();
		}
	}
}
