/*
 * Static procedures that clear and rebuild the current month's equity rows on the caller's
 * connection. Each statement is bound by thisMonth to a half-open window from the first of this
 * month to the first of the next, taken from today's date in the JVM's default time zone.
 * equitySummary deletes and then re-inserts, so running it twice leaves the same summary, and
 * cleanEquity touches only this month's positions.
 */
package draritor.avantrade.foundation.model.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;

import draritor.avantrade.foundation.model.util.DateUtil;

/**
 * The procedures of the database package PCKG_COMBINED_STATEMENT that the equity upload calls
 * through CombinedStatementDAO ({CALL PCKG_COMBINED_STATEMENT.P_...()}), written for the embedded
 * database as Java aliases (db/schema.sql, schema PCKG_COMBINED_STATEMENT). They work on the equity
 * positions of the current month (EQUITY_DATA) and the customers' equity summary
 * (EQUITY_INVESTMENT_SUMMARY).
 */
public final class CombinedStatementProcedures {

	private CombinedStatementProcedures() {
	}

	/**
	 * P_CLEAN_EQUITY: removes this month's equity positions, before a new equity file is loaded.
	 */
	public static void cleanEquity(Connection connection) throws SQLException {
		thisMonth(connection, "DELETE FROM EQUITY_DATA WHERE POSITION_DATE >= ? AND POSITION_DATE < ?");
	}

	/**
	 * P_EQUITY_SUMMARY: rebuilds this month's equity summary per customer and position date: the
	 * number of stocks and their total market value, with the customer whose bank CIF the positions
	 * name.
	 */
	public static void equitySummary(Connection connection) throws SQLException {
		thisMonth(connection, "DELETE FROM EQUITY_INVESTMENT_SUMMARY WHERE POSITION_DATE >= ? AND POSITION_DATE < ?");
		// One row per position date and CIF, counting its positions and summing MARKET_VALUE.
		// CUSTOMER_ID is the smallest customer id with that CIF_BANK, or null when no customer has
		// it.
		thisMonth(connection, "INSERT INTO EQUITY_INVESTMENT_SUMMARY (POSITION_DATE, CIF, CUSTOMER_ID, NUMBER_OF_STOCKS, TOTAL_MARKET_VALUE)"
				+ " SELECT E.POSITION_DATE, E.CIF, (SELECT MIN(C.CUSTOMER_ID) FROM CUSTOMER C WHERE C.CIF_BANK = E.CIF),"
				+ " COUNT(*), SUM(E.MARKET_VALUE) FROM EQUITY_DATA E WHERE E.POSITION_DATE >= ? AND E.POSITION_DATE < ?"
				+ " GROUP BY E.POSITION_DATE, E.CIF");
	}

	/** runs the statement with the first day of this month and of the next as its two parameters */
	private static void thisMonth(Connection connection, String sql) throws SQLException {
		Calendar first = Calendar.getInstance();
		// Called on 15 March, first becomes 1 March and next becomes 1 April, so "< ?" keeps 31
		// March and excludes 1 April. For December, add rolls over to 1 January of the next year.
		first.setTime(DateUtil.getDateOnly(new Date()));
		first.set(Calendar.DAY_OF_MONTH, 1);
		// A clone, so adding a month to next leaves first unchanged.
		Calendar next = (Calendar) first.clone();
		next.add(Calendar.MONTH, 1);
		try (PreparedStatement statement = connection.prepareStatement(sql)) {
			statement.setDate(1, new java.sql.Date(first.getTimeInMillis()));
			statement.setDate(2, new java.sql.Date(next.getTimeInMillis()));
			statement.executeUpdate();
		}
	}
}
