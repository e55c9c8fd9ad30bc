/*
 * Computes unit trust fees per product, date and branch, and stores them as a detail row per fee
 * date plus one row per branch. The management fee walks the product's price dates and values the
 * units held at the offer NAV. The upfront and switching fees share generateOrderFee, which sums
 * the fees already on approved orders. All three paths hand a branch map to writeFee, which finds
 * or creates the detail row, overwrites its figures and replaces its branch rows. Running the same
 * period again rewrites the same rows rather than adding new ones.
 */
package draritor.avantrade.ut.model.dao;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The database procedures of the unit trust fees, as H2 aliases (db/schema.sql, PCKG_UT_MANAGEMENT_FEE), which
 * ManagementFeeMapper generateManagementFee / generateUpfrontFee / generateSwitchingFee call for one product and
 * period. Each writes the bank's figures of a fee date into UT_MGT_FEE_DTL (the row of an uploaded date takes
 * them beside the investment manager's) and the share of each branch into UT_MGT_FEE_DTL_BRANCH.
 */
public final class ManagementFeeProcedures {

	/**
	 * Fee type codes stored in FEE_TYPE. A detail row is keyed by product, type and date, so each
	 * fee type keeps its own row per date.
	 */
	private static final short MANAGEMENT_FEE = 1;
	private static final short SWITCHING_FEE = 2;
	private static final short UPFRONT_FEE = 3;

	private ManagementFeeProcedures() {
	}

	/**
	 * Per price date of the product in the period: the units held per branch (approved or allocated
	 * subscriptions and switchings in less redemptions and switchings out, priced up to that date) at the offer
	 * NAV, charged the management fee of the fee structure in force (per cent a year over its year basis).
	 */
	public static int generateManagementFee(Connection conn, UUID productId, Timestamp startDate, Timestamp endDate,
			String userName) throws SQLException {
		// Sums the update counts returned by writeFee, one per written date.
		int rows = 0;
		// All price rows are read before the per-date queries run, so no result set stays open
		// while later statements use the same connection.
		List<Object[]> prices = new ArrayList<>();
		// Both bounds are cast to DATE, so their time parts are ignored and both end days are
		// included.
		try (PreparedStatement ps = conn.prepareStatement("SELECT PRICE_DATE, OFFER_NAV FROM UT_FUND_PRICE "
				+ "WHERE PRODUCT_ID = ? AND PRICE_DATE BETWEEN CAST(? AS DATE) AND CAST(? AS DATE) ORDER BY PRICE_DATE")) {
			ps.setObject(1, productId);
			ps.setTimestamp(2, startDate);
			ps.setTimestamp(3, endDate);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					prices.add(new Object[] { rs.getDate(1), rs.getBigDecimal(2) });
				}
			}
		}
		for (Object[] price : prices) {
			Date feeDate = (Date) price[0];
			BigDecimal nav = (BigDecimal) price[1];
			BigDecimal percentage = null;
			// Used when no fee structure applies or its year basis is not a whole number.
			BigDecimal yearBasis = BigDecimal.valueOf(365);
			// Takes the newest fee structure whose effective date is on or before the fee date.
			try (PreparedStatement ps = conn.prepareStatement("SELECT MANAGEMENT_FEE, YEAR_BASIS FROM UT_FEE_STRUCTURE "
					+ "WHERE PRODUCT_ID = ? AND EFFECTIVE_DATE <= ? ORDER BY EFFECTIVE_DATE DESC FETCH FIRST 1 ROWS ONLY")) {
				ps.setObject(1, productId);
				ps.setDate(2, feeDate);
				try (ResultSet rs = ps.executeQuery()) {
					if (rs.next()) {
						percentage = rs.getBigDecimal(1);
						// The year basis is read as text, and only an all-digit value replaces
						// 365. For example, "360" gives 360, while a blank value keeps 365.
						if (rs.getString(2) != null && rs.getString(2).trim().matches("\\d+")) {
							yearBasis = new BigDecimal(rs.getString(2).trim());
						}
					}
				}
			}
			// A date with no fee structure or no NAV writes no detail row and leaves any earlier
			// row for that date as it was.
			if (percentage == null || nav == null) {
				continue;
			}
			Map<String, BigDecimal[]> branches = new LinkedHashMap<>();
			// Types 10, 11 and 31 add units and types 20 and 30 subtract them, counted up to the
			// fee date. The LEFT JOIN puts transactions without a branch under a null branch code.
			try (PreparedStatement ps = conn.prepareStatement("SELECT B.BRANCH_CODE, SUM(CASE WHEN T.TRX_TYPE IN (10, 11, 31) "
					+ "THEN T.ORDER_UNIT ELSE -T.ORDER_UNIT END) FROM UT_TRANSACTION T LEFT JOIN BRANCH B ON B.BRANCH_ID = T.TRX_BRANCH_ID "
					+ "WHERE T.PRODUCT_ID = ? AND T.TRX_TYPE IN (10, 11, 31, 20, 30) AND T.TRX_STATUS IN ('APP', 'ALL') "
					+ "AND T.ORDER_UNIT IS NOT NULL AND CAST(T.PRICE_DATE AS DATE) <= ? GROUP BY B.BRANCH_CODE ORDER BY B.BRANCH_CODE")) {
				ps.setObject(1, productId);
				ps.setDate(2, feeDate);
				try (ResultSet rs = ps.executeQuery()) {
					while (rs.next()) {
						BigDecimal units = rs.getBigDecimal(2);
						// Fee = units × NAV × percentage ÷ (basis × 100), rounded half up to 2
						// places. For example, 1000 units at 1.5 with 2 per cent over 365 give
						// 3000 ÷ 36500 = 0.0822, stored as 0.08.
						BigDecimal fee = units.multiply(nav).multiply(percentage)
								.divide(yearBasis.multiply(BigDecimal.valueOf(100)), 2, RoundingMode.HALF_UP);
						// The tax slot is null, so writeFee leaves the management fee's tax null.
						branches.put(rs.getString(1), new BigDecimal[] { units, fee, null });
					}
				}
			}
			// The total is summed over the branches, and the AUM passed on is total units × NAV:
			// 1000 units at 1.5 give 1500.
			BigDecimal units = BigDecimal.ZERO;
			for (BigDecimal[] branch : branches.values()) {
				units = units.add(branch[0]);
			}
			rows += writeFee(conn, productId, MANAGEMENT_FEE, feeDate, units, nav, units.multiply(nav), percentage, branches,
					userName);
		}
		return rows;
	}

	/** Per order date of the period: the subscription fees (and their tax) of the product's approved subscriptions. */
	public static int generateUpfrontFee(Connection conn, UUID productId, Timestamp startDate, Timestamp endDate,
			String userName) throws SQLException {
		// Transaction type 10 is the subscription.
		return generateOrderFee(conn, productId, startDate, endDate, userName, UPFRONT_FEE, 10);
	}

	/** Per order date of the period: the switching fees (and their tax) of the product's approved switchings out. */
	public static int generateSwitchingFee(Connection conn, UUID productId, Timestamp startDate, Timestamp endDate,
			String userName) throws SQLException {
		// Transaction type 30 is the switching out.
		return generateOrderFee(conn, productId, startDate, endDate, userName, SWITCHING_FEE, 30);
	}

	private static int generateOrderFee(Connection conn, UUID productId, Timestamp startDate, Timestamp endDate,
			String userName, short feeType, int trxType) throws SQLException {
		// Maps order date to branch code to {units, fee, tax, transaction amount}. LinkedHashMap
		// keeps the query's order by date, then branch.
		Map<Date, Map<String, BigDecimal[]>> dates = new LinkedHashMap<>();
		// Only orders with a positive fee are counted. This also makes each group's fee sum
		// non-null, which writeFee adds without a null check.
		try (PreparedStatement ps = conn.prepareStatement("SELECT CAST(T.TRX_DATE AS DATE), B.BRANCH_CODE, SUM(T.ORDER_UNIT), "
				+ "SUM(T.FEE_AMOUNT), SUM(T.TAX_AMOUNT), SUM(T.TRX_AMOUNT) FROM UT_TRANSACTION T LEFT JOIN BRANCH B ON B.BRANCH_ID = T.TRX_BRANCH_ID "
				+ "WHERE T.PRODUCT_ID = ? AND T.TRX_TYPE = ? AND T.TRX_STATUS IN ('APP', 'ALL') AND T.FEE_AMOUNT > 0 "
				+ "AND CAST(T.TRX_DATE AS DATE) BETWEEN CAST(? AS DATE) AND CAST(? AS DATE) "
				+ "GROUP BY CAST(T.TRX_DATE AS DATE), B.BRANCH_CODE ORDER BY 1, 2")) {
			ps.setObject(1, productId);
			ps.setInt(2, trxType);
			ps.setTimestamp(3, startDate);
			ps.setTimestamp(4, endDate);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					dates.computeIfAbsent(rs.getDate(1), d -> new LinkedHashMap<>()).put(rs.getString(2), new BigDecimal[] {
						rs.getBigDecimal(3), rs.getBigDecimal(4), rs.getBigDecimal(5), rs.getBigDecimal(6) });
				}
			}
		}
		int rows = 0;
		for (Map.Entry<Date, Map<String, BigDecimal[]>> date : dates.entrySet()) {
			BigDecimal units = BigDecimal.ZERO;
			BigDecimal amount = BigDecimal.ZERO;
			for (BigDecimal[] branch : date.getValue().values()) {
				// Null sums count as zero for the totals. Tax is not summed here; writeFee takes
				// it from the branch entries.
				units = units.add(branch[0] == null ? BigDecimal.ZERO : branch[0]);
				amount = amount.add(branch[3] == null ? BigDecimal.ZERO : branch[3]);
			}
			// No NAV or percentage applies to order fees, and the AUM column carries the total
			// transaction amount.
			rows += writeFee(conn, productId, feeType, date.getKey(), units, null, amount, null, date.getValue(), userName);
		}
		return rows;
	}

	/**
	 * Writes the detail of a fee date (fee = the sum of the branches' fees, tax likewise) and replaces its branch
	 * rows. branches: branch code to {units, fee, tax, ...}.
	 */
	private static int writeFee(Connection conn, UUID productId, short feeType, Date feeDate, BigDecimal units,
			BigDecimal nav, BigDecimal aum, BigDecimal percentage, Map<String, BigDecimal[]> branches, String userName)
			throws SQLException {
		// The fee starts at zero. Tax stays null unless some branch has one: branch taxes of null
		// and 1.20 give 1.20.
		BigDecimal fee = BigDecimal.ZERO;
		BigDecimal tax = null;
		for (BigDecimal[] branch : branches.values()) {
			fee = fee.add(branch[1]);
			if (branch[2] != null) {
				tax = (tax == null ? BigDecimal.ZERO : tax).add(branch[2]);
			}
		}
		UUID detailId = null;
		// Looks up an existing detail row so that a rerun updates it instead of adding a
		// duplicate.
		try (PreparedStatement ps = conn.prepareStatement("SELECT TRX_FEE_DTL_ID FROM UT_MGT_FEE_DTL "
				+ "WHERE PRODUCT_ID = ? AND FEE_TYPE = ? AND FEE_DATE = ?")) {
			ps.setObject(1, productId);
			ps.setShort(2, feeType);
			ps.setDate(3, feeDate);
			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					detailId = (UUID) rs.getObject(1);
				}
			}
		}
		// One timestamp is shared by the detail and branch writes of this date.
		Timestamp now = new Timestamp(System.currentTimeMillis());
		if (detailId == null) {
			// A new row gets only its key, status 0 and creation fields. Its figures come from the
			// update below, which new and existing rows both go through.
			detailId = UUID.randomUUID();
			try (PreparedStatement ps = conn.prepareStatement("INSERT INTO UT_MGT_FEE_DTL (TRX_FEE_DTL_ID, PRODUCT_ID, "
					+ "FEE_TYPE, FEE_DATE, DISTRIBUTION_STATUS, CREATED_BY, CREATED_DATE) VALUES (?, ?, ?, ?, 0, ?, ?)")) {
				ps.setObject(1, detailId);
				ps.setObject(2, productId);
				ps.setShort(3, feeType);
				ps.setDate(4, feeDate);
				ps.setString(5, userName);
				ps.setTimestamp(6, now);
				ps.executeUpdate();
			}
		}
		int rows;
		try (PreparedStatement ps = conn.prepareStatement("UPDATE UT_MGT_FEE_DTL SET OUTSTANDING_UNIT = ?, OFFER_NAV = ?, "
				+ "TOTAL_AUM = ?, FEE_AMOUNT = ?, FEE_PERCENTAGE = ?, TAX_AMOUNT = ?, GENERATE_TIME = ?, LAST_UPDATED_BY = ?, "
				+ "LAST_UPDATED_DATE = ? WHERE TRX_FEE_DTL_ID = ?")) {
			ps.setBigDecimal(1, units);
			ps.setBigDecimal(2, nav);
			ps.setBigDecimal(3, aum);
			ps.setBigDecimal(4, fee);
			ps.setBigDecimal(5, percentage);
			ps.setBigDecimal(6, tax);
			ps.setTimestamp(7, now);
			ps.setString(8, userName);
			ps.setTimestamp(9, now);
			ps.setObject(10, detailId);
			// The returned count is 1 when the detail row exists, and that count is what the
			// public methods add up.
			rows = ps.executeUpdate();
		}
		// Old branch rows are deleted before inserting, so a rerun replaces them and a branch that
		// no longer has figures drops out.
		try (PreparedStatement ps = conn.prepareStatement("DELETE FROM UT_MGT_FEE_DTL_BRANCH WHERE TRX_FEE_DTL_ID = ?")) {
			ps.setObject(1, detailId);
			ps.executeUpdate();
		}
		try (PreparedStatement ps = conn.prepareStatement("INSERT INTO UT_MGT_FEE_DTL_BRANCH (TRX_FEE_DTL_BRANCH_ID, "
				+ "TRX_FEE_DTL_ID, BRANCH_CODE, FEE_AMOUNT, TAX_AMOUNT, CREATED_BY, CREATED_DATE) VALUES (?, ?, ?, ?, ?, ?, ?)")) {
			for (Map.Entry<String, BigDecimal[]> branch : branches.entrySet()) {
				ps.setObject(1, UUID.randomUUID());
				ps.setObject(2, detailId);
				ps.setString(3, branch.getKey());
				ps.setBigDecimal(4, branch.getValue()[1]);
				ps.setBigDecimal(5, branch.getValue()[2]);
				ps.setString(6, userName);
				ps.setTimestamp(7, now);
				// Runs once per branch; an empty map leaves the detail row with no branch rows.
				ps.executeUpdate();
			}
		}
		return rows;
	}
}
