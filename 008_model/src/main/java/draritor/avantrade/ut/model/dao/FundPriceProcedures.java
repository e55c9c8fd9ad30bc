/*
 * Static JDBC routines that apply a fund price to the price and transaction tables through the
 * caller's connection. processFundPrice works from a whole price group, and processFundReprice
 * works from one changed price plus the history row that holds its old figures. Both turn the
 * 16-byte ids into UUIDs with UUIDUtil before binding them. Neither one commits, so the caller's
 * transaction decides whether the updates stay.
 */
package draritor.avantrade.ut.model.dao;

import draritor.util.UUIDUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * The database procedures of the fund prices, as H2 aliases (db/schema.sql): 
 * PCKG_UT_FUND_PRICE.process_fund_price, which FundPriceDAO.processNAV calls once a NAV group is
 * stored, and PCKG_UT_FUND_REPRICE.process_fund_reprice, which FundPriceDAO.updateFundPriceGroup and
 * DisbursementDAO call once a stored price has changed. Ids come as the 16 bytes of UUIDUtil.
 */
public final class FundPriceProcedures {

	/**
	 * Holds only static methods, so it is never instantiated.
	 */
	private FundPriceProcedures() {
	}

	/**
	 * Processes a stored NAV group: each product of the group takes the price date as its last price
	 * date (when later than the one it has), and its transactions priced on that date that have no
	 * NAV yet take the bid NAV of the price.
	 */
	public static void processFundPrice(Connection conn, byte[] priceGroupId, String username, Timestamp processDate)
			throws SQLException {
		// Converted once, because the same group id fills both placeholders of both statements.
		Object groupId = UUIDUtil.convertToUUID(priceGroupId);
		// Without the EXISTS guard, the SET subquery would give NULL to every product outside the
		// group. The guard also leaves alone a product whose last price date is already later or
		// equal, so an older group never moves the date back.
		try (PreparedStatement product = conn.prepareStatement("UPDATE UT_PRODUCT P SET LAST_PRICE_DATE = "
				+ "(SELECT F.PRICE_DATE FROM UT_FUND_PRICE F WHERE F.PRICE_GROUP_ID = ? AND F.PRODUCT_ID = P.PRODUCT_ID) "
				+ "WHERE EXISTS (SELECT 1 FROM UT_FUND_PRICE F WHERE F.PRICE_GROUP_ID = ? AND F.PRODUCT_ID = P.PRODUCT_ID "
				+ "AND (P.LAST_PRICE_DATE IS NULL OR F.PRICE_DATE > P.LAST_PRICE_DATE))");
				PreparedStatement trx = conn.prepareStatement("UPDATE UT_TRANSACTION T SET TRADING_NAV = "
						+ "(SELECT F.BID_NAV FROM UT_FUND_PRICE F WHERE F.PRICE_GROUP_ID = ? AND F.PRODUCT_ID = T.PRODUCT_ID "
						+ "AND F.PRICE_DATE = T.PRICE_DATE) WHERE T.TRADING_NAV IS NULL AND EXISTS (SELECT 1 FROM UT_FUND_PRICE F "
						+ "WHERE F.PRICE_GROUP_ID = ? AND F.PRODUCT_ID = T.PRODUCT_ID AND F.PRICE_DATE = T.PRICE_DATE)")) {
			product.setObject(1, groupId);
			product.setObject(2, groupId);
			product.executeUpdate();
			// The statement skips transactions that already have a NAV, so running it twice does
			// not overwrite them; changing an existing NAV is processFundReprice's job.
			trx.setObject(1, groupId);
			trx.setObject(2, groupId);
			trx.executeUpdate();
		}
	}

	/**
	 * Reprices after a changed price: the transactions of the price's product and date that were
	 * priced with the old bid NAV (kept in the history row) take the new one.
	 */
	public static void processFundReprice(Connection conn, byte[] historyId, byte[] fundPriceId, String username,
			Timestamp processDate) throws SQLException {
		// A transaction is repriced only if its NAV is empty or still equals the history row's old
		// bid NAV, so a NAV that differs from the old price is kept. Requiring H.FUND_PRICE_ID to
		// match keeps a history row of another price from driving the update.
		try (PreparedStatement trx = conn.prepareStatement("UPDATE UT_TRANSACTION T SET TRADING_NAV = "
				+ "(SELECT F.BID_NAV FROM UT_FUND_PRICE F WHERE F.FUND_PRICE_ID = ?) WHERE EXISTS (SELECT 1 FROM "
				+ "UT_FUND_PRICE_HISTORY H WHERE H.HISTORY_ID = ? AND H.FUND_PRICE_ID = ? AND H.PRODUCT_ID = T.PRODUCT_ID "
				+ "AND H.PRICE_DATE = T.PRICE_DATE AND (T.TRADING_NAV IS NULL OR T.TRADING_NAV = H.BID_NAV))")) {
			// The price id fills two placeholders: the new bid NAV and the history row's link.
			Object priceId = UUIDUtil.convertToUUID(fundPriceId);
			trx.setObject(1, priceId);
			trx.setObject(2, UUIDUtil.convertToUUID(historyId));
			trx.setObject(3, priceId);
			trx.executeUpdate();
		}
	}
}
