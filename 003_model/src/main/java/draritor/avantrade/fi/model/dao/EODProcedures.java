/*
 * Stateless end of day checks and the end of day record for fixed income, all running plain JDBC
 * on the connection they are given. Each check counts or lists offending rows through the shared
 * count and codes helpers and turns any finding into a message. ACTIVE_PRODUCTS is the common
 * product filter; its two date placeholders come first, so the callers pass eodDate once per
 * placeholder in the order of the SQL. processEOD writes nothing when an end of day on or after
 * the date already exists.
 */
package draritor.avantrade.fi.model.dao;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import draritor.avantrade.foundation.model.constant.ProcessStatus;
import draritor.avantrade.foundation.model.constant.TransactionStatus;

/**
 * The fixed income end of day procedures of package PCKG_FI_EOD (H2 aliases in db/schema.sql, called
 * by EODMapper.xml). Each check returns the message that stops the end of day, or null when it
 * passes; PROCESS_EOD records the end of day in FI_EOD.
 */
public final class EODProcedures {

	/** The active products issued and not matured on the date (a bond still in its offer has no price yet). */
	private static final String ACTIVE_PRODUCTS = "SELECT PRODUCT_CODE FROM FI_PRODUCT P WHERE COALESCE(P.DELETE_STATUS, 0) = 0"
			+ " AND P.ACTIVE_STATUS = 1 AND (P.ISSUED_DATE IS NULL OR TRUNC(P.ISSUED_DATE) <= ?) AND (P.MATURITY_DATE IS NULL OR P.MATURITY_DATE > ?)";

	/**
	 * Only static procedures, so no instances are made.
	 */
	private EODProcedures() {
	}

	/**
	 * Counts submitted transactions dated on or before the end of day date. Three of them give "3
	 * fixed income transaction(s) up to … wait for authorisation".
	 */
	public static String checkPendingTransactions(Connection conn, Date eodDate) throws SQLException {
		int count = count(conn, "SELECT COUNT(*) FROM FI_TRANSACTION WHERE TRX_STATUS = ? AND TRUNC(TRX_DATE) <= ?",
				TransactionStatus.SUBMITTED.getCode(), eodDate);
		return count == 0 ? null : count + " fixed income transaction(s) up to " + eodDate + " wait for authorisation";
	}

	/**
	 * Only approved transactions whose process status is still pending settlement are counted.
	 */
	public static String checkPendingSettlement(Connection conn, Date eodDate) throws SQLException {
		int count = count(conn, "SELECT COUNT(*) FROM FI_TRANSACTION WHERE TRX_STATUS = ? AND PROCESS_STATUS = ?"
				+ " AND TRUNC(TRX_DATE) <= ?", TransactionStatus.APPROVED.getCode(), ProcessStatus.PENDING_SETTLEMENT.getCode(), eodDate);
		return count == 0 ? null : count + " fixed income transaction(s) up to " + eodDate + " wait for settlement";
	}

	/** Active products without a closing price of the end of day date. */
	public static String checkPendingClosingPrice(Connection conn, Date eodDate) throws SQLException {
		// eodDate is bound three times, for the issue date, the maturity date and the closing
		// price date. A product maturing on eodDate fails MATURITY_DATE > ? and is not checked.
		List<String> codes = codes(conn, ACTIVE_PRODUCTS + " AND NOT EXISTS (SELECT 1 FROM FI_CLOSING_PRICE C"
				+ " WHERE C.PRODUCT_ID = P.PRODUCT_ID AND TRUNC(C.PRICE_DATE) = ?) ORDER BY PRODUCT_CODE", eodDate, eodDate, eodDate);
		return codes.isEmpty() ? null : "The closing price of " + eodDate + " is pending for " + String.join(", ", codes);
	}

	/** The closing prices of the end of day date must be above zero. */
	public static String checkClosingPrice(Connection conn, Date eodDate) throws SQLException {
		// A missing or non-positive price on the date fails the check, and the codes come back
		// sorted into the message.
		List<String> codes = codes(conn, "SELECT PRODUCT_CODE FROM FI_CLOSING_PRICE WHERE TRUNC(PRICE_DATE) = ?"
				+ " AND (PRICE IS NULL OR PRICE <= 0) ORDER BY PRODUCT_CODE", eodDate);
		return codes.isEmpty() ? null : "The closing price of " + eodDate + " is not valid for " + String.join(", ", codes);
	}

	/** Active products on a benchmark need a benchmark rate effective on or before the date. */
	public static String checkBenchmarkReference(Connection conn, Date eodDate) throws SQLException {
		// Passes when any benchmark rate of the product's own benchmark is effective on or before
		// the date; later rates do not count.
		List<String> codes = codes(conn, ACTIVE_PRODUCTS + " AND P.BENCHMARK_ID IS NOT NULL AND NOT EXISTS (SELECT 1 FROM PRODUCT_BENCHMARK B"
				+ " WHERE B.PRODUCT_ID = P.PRODUCT_ID AND B.BENCHMARK_ID = P.BENCHMARK_ID AND TRUNC(B.EFFECTIVE_DATE) <= ?)"
				+ " ORDER BY PRODUCT_CODE", eodDate, eodDate, eodDate);
		return codes.isEmpty() ? null : "No benchmark rate up to " + eodDate + " for " + String.join(", ", codes);
	}

	public static String processEOD(Connection conn, Date eodDate, Date lastEODDate, String eodUser, Timestamp eodTimestamp)
			throws SQLException {
		// Any recorded end of day on or after this date blocks the run, so a rerun or an earlier
		// date after a later one returns a message instead of inserting.
		if (count(conn, "SELECT COUNT(*) FROM FI_EOD WHERE EOD_DATE >= ?", eodDate) > 0) {
			return "The end of day of " + eodDate + " has already run";
		}
		try (PreparedStatement ps = conn.prepareStatement(
				"INSERT INTO FI_EOD (EOD_DATE, LAST_EOD_DATE, EOD_USER, EOD_TIMESTAMP) VALUES (?, ?, ?, ?)")) {
			ps.setDate(1, eodDate);
			ps.setDate(2, lastEODDate);
			ps.setString(3, eodUser);
			ps.setTimestamp(4, eodTimestamp);
			ps.executeUpdate();
		}
		return null;
	}

	/**
	 * Binds every value by position with setObject. The caller owns the statement and must close
	 * it.
	 */
	private static PreparedStatement prepare(Connection conn, String sql, Object... values) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sql);
		for (int i = 0; i < values.length; i++) {
			ps.setObject(i + 1, values[i]);
		}
		return ps;
	}

	private static int count(Connection conn, String sql, Object... values) throws SQLException {
		// COUNT(*) always yields one row, so reading the first row without a check holds for the
		// counting queries used here.
		try (PreparedStatement ps = prepare(conn, sql, values); ResultSet rs = ps.executeQuery()) {
			rs.next();
			return rs.getInt(1);
		}
	}

	/**
	 * Collects the first column of every row, and gives an empty list when no row matches.
	 */
	private static List<String> codes(Connection conn, String sql, Object... values) throws SQLException {
		List<String> codes = new ArrayList<String>();
		try (PreparedStatement ps = prepare(conn, sql, values); ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				codes.add(rs.getString(1));
			}
		}
		return codes;
	}
}
