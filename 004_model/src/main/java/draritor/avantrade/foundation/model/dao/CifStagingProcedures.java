/*
 * Static procedures that copy staged core-bank customer data into CUSTOMER and
 * CUSTOMER_IDENTIFICATION by plain SQL on the caller's connection. processCifData runs its
 * personal, corporate and identification updates in that order, then queues staged CIFs that no
 * live customer has. processBecData is a separate single update. Every step matches a staged CIF
 * text to CUSTOMER.CIF through CAST to BIGINT, so a non-numeric staged CIF makes the cast, and so
 * the whole statement, fail. Nothing here commits or rolls back; the caller's connection settings
 * decide that.
 */
package draritor.avantrade.foundation.model.dao;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The procedures of the database package PCKG_FN_CIF_STAGING that PostingFileDAO calls once the
 * core bank's customer files are staged ({call PCKG_FN_CIF_STAGING.PROCESS_CIF_DATA()}), written for
 * the embedded database as Java aliases (db/schema.sql, schema PCKG_FN_CIF_STAGING). A staged CIF is
 * the program's customer of that CIF (CUSTOMER.CIF).
 */
public final class CifStagingProcedures {

	/**
	 * No instances: the methods are called statically by their alias names.
	 */
	private CifStagingProcedures() {
	}

	/**
	 * PROCESS_CIF_DATA: the staged personal customers (STG_CIF_PERSONAL) update the names, birth date,
	 * gender (M male, F female), mother's maiden name and tax id of the personal customers of their
	 * CIF (the NPWP in the form the personal customer pages write: its digits, at least 16, a 15-digit
	 * one such as 09.254.294.3-407.000 with a leading 0), the corporate ones (STG_CIF_CORPORATE) the company name, establishment date and tax id of
	 * the corporate customers, the identifications (STG_CIF_CUSTOMER_ID) the customer's first
	 * identification; a staged value that is empty leaves the stored one. The personal and
	 * corporate CIFs of no customer become new customers to take over.
	 */
	public static void processCifData(Connection connection) throws SQLException {
		// The EXISTS test matters: without it, customers with no staged row would have the scalar
		// subquery return no row, and every set column would turn null. FETCH FIRST 1 with no
		// ORDER BY takes any one row when a CIF is staged twice. A gender other than M or F keeps
		// the stored gender. The digits-only tax id is padded to at least 16, and a 17-digit one
		// stays 17, since GREATEST picks its own length and LPAD does not cut. A null
		// DELETE_STATUS counts as live.
		execute(connection,
				"UPDATE CUSTOMER C SET (FIRST_NAME, MIDDLE_NAME, LAST_NAME, BIRTH_DATE, GENDER, MOTHER_MAIDEN_NAME, TAX_ID_NO,"
						+ " LAST_UPDATED_BY, LAST_UPDATED_DATE) = (SELECT S.FIRST_NAME, COALESCE(S.MIDDLE_NAME, C.MIDDLE_NAME),"
						+ " COALESCE(S.LAST_NAME, C.LAST_NAME), COALESCE(S.BIRTH_DATE, C.BIRTH_DATE),"
						+ " CASE S.GENDER WHEN 'M' THEN 1 WHEN 'F' THEN 2 ELSE C.GENDER END,"
						+ " COALESCE(S.MOTHER_MAIDEN_NAME, C.MOTHER_MAIDEN_NAME), COALESCE(LPAD(REGEXP_REPLACE(S.TAX_ID_NO, '[^0-9]', ''),"
						+ " GREATEST(16, LENGTH(REGEXP_REPLACE(S.TAX_ID_NO, '[^0-9]', ''))), '0'), C.TAX_ID_NO),"
						+ " 'SCHEDULER', CURRENT_TIMESTAMP FROM STG_CIF_PERSONAL S WHERE CAST(S.CIF AS BIGINT) = C.CIF"
						+ " FETCH FIRST 1 ROWS ONLY)"
						+ " WHERE C.CUSTOMER_TYPE = 1 AND COALESCE(C.DELETE_STATUS, 0) = 0"
						+ " AND EXISTS (SELECT 1 FROM STG_CIF_PERSONAL S WHERE CAST(S.CIF AS BIGINT) = C.CIF)");
		// Only CUSTOMER_TYPE 2 rows. Unlike the personal update, the tax id is copied as staged,
		// with no digit stripping or padding. The same EXISTS guard keeps customers without a
		// staged row from being set to null.
		execute(connection,
				"UPDATE CUSTOMER C SET (COMPANY_NAME, ESTABLISHMENT_DATE, TAX_ID_NO, LAST_UPDATED_BY, LAST_UPDATED_DATE) ="
						+ " (SELECT S.COMPANY_NAME, COALESCE(S.ESTABLISHMENT_DATE, C.ESTABLISHMENT_DATE), COALESCE(S.TAX_ID_NO, C.TAX_ID_NO),"
						+ " 'SCHEDULER', CURRENT_TIMESTAMP FROM STG_CIF_CORPORATE S WHERE CAST(S.CIF AS BIGINT) = C.CIF"
						+ " FETCH FIRST 1 ROWS ONLY)"
						+ " WHERE C.CUSTOMER_TYPE = 2 AND COALESCE(C.DELETE_STATUS, 0) = 0"
						+ " AND EXISTS (SELECT 1 FROM STG_CIF_CORPORATE S WHERE CAST(S.CIF AS BIGINT) = C.CIF)");
		// Only each customer's first identification is changed, chosen by SEQ and then
		// IDENTIFICATION_ID, so two rows with equal SEQ still give a fixed choice. The EXISTS test
		// skips customers with no staged id, which would otherwise be set to null, and skips
		// deleted customers.
		execute(connection,
				"UPDATE CUSTOMER_IDENTIFICATION I SET (ID_NUMBER, ID_OWNER_NAME, EXPIRED_DATE) ="
						+ " (SELECT S.ID_NUMBER, COALESCE(S.ID_OWNER_NAME, I.ID_OWNER_NAME), COALESCE(S.EXPIRED_DATE, I.EXPIRED_DATE)"
						+ " FROM STG_CIF_CUSTOMER_ID S JOIN CUSTOMER C ON CAST(S.CIF AS BIGINT) = C.CIF"
						+ " WHERE C.CUSTOMER_ID = I.CUSTOMER_ID FETCH FIRST 1 ROWS ONLY)"
						+ " WHERE I.IDENTIFICATION_ID = (SELECT F.IDENTIFICATION_ID FROM CUSTOMER_IDENTIFICATION F"
						+ " WHERE F.CUSTOMER_ID = I.CUSTOMER_ID ORDER BY F.SEQ, F.IDENTIFICATION_ID FETCH FIRST 1 ROWS ONLY)"
						+ " AND EXISTS (SELECT 1 FROM STG_CIF_CUSTOMER_ID S JOIN CUSTOMER C ON CAST(S.CIF AS BIGINT) = C.CIF"
						+ " WHERE C.CUSTOMER_ID = I.CUSTOMER_ID AND COALESCE(C.DELETE_STATUS, 0) = 0)");
		// Runs after the updates. TRIM drops the space when LAST_NAME is null, so "ANA" + " " + ""
		// becomes "ANA". UNION ALL keeps repeats, which newCustomers folds by GROUP BY.
		newCustomers(connection, "SELECT CIF, TRIM(FIRST_NAME || ' ' || COALESCE(LAST_NAME, '')) NAME FROM STG_CIF_PERSONAL"
				+ " UNION ALL SELECT CIF, COMPANY_NAME FROM STG_CIF_CORPORATE");
	}

	/**
	 * PROCESS_BEC_DATA: the staged BEC customers (STG_CIF_BEC) give the live customers of their CIF
	 * their BEC number (CARD_NO, the customer pages' "BEC Number").
	 */
	public static void processBecData(Connection connection) throws SQLException {
		// Applies to every live customer of the CIF, personal or corporate. The EXISTS guard stops
		// customers without a staged BEC row from having CARD_NO set to null.
		execute(connection, "UPDATE CUSTOMER C SET (CARD_NO, LAST_UPDATED_BY, LAST_UPDATED_DATE) = (SELECT S.BEC_NUMBER, 'SCHEDULER',"
				+ " CURRENT_TIMESTAMP FROM STG_CIF_BEC S WHERE CAST(S.CIF AS BIGINT) = C.CIF FETCH FIRST 1 ROWS ONLY)"
				+ " WHERE COALESCE(C.DELETE_STATUS, 0) = 0"
				+ " AND EXISTS (SELECT 1 FROM STG_CIF_BEC S WHERE CAST(S.CIF AS BIGINT) = C.CIF)");
	}

	/**
	 * adds the CIFs of the rows (CIF, NAME) that neither a customer nor a waiting row has
	 * to the core bank's new customers waiting to be taken over (BD_CI_CUSTMAST_NEW)
	 */
	private static void newCustomers(Connection connection, String rows) throws SQLException {
		// The rows text is spliced in as a subquery, so it must expose columns named CIF and NAME.
		// MIN picks the lowest name when a CIF appears more than once. A deleted customer's CIF
		// counts as free and can be queued. The second NOT EXISTS makes a rerun add nothing
		// already waiting.
		execute(connection, "INSERT INTO BD_CI_CUSTMAST_NEW (COD_CUST_ID, NAM_CUST_FIRST, DAT_CUST_OPEN, DAT_LAST_MNT)"
				+ " SELECT R.CIF, MIN(R.NAME), CURRENT_DATE, CURRENT_DATE"
				+ " FROM (SELECT CAST(CIF AS BIGINT) CIF, NAME FROM (" + rows + ")) R"
				+ " WHERE NOT EXISTS (SELECT 1 FROM CUSTOMER C WHERE C.CIF = R.CIF AND COALESCE(C.DELETE_STATUS, 0) = 0)"
				+ " AND NOT EXISTS (SELECT 1 FROM BD_CI_CUSTMAST_NEW N WHERE N.COD_CUST_ID = R.CIF) GROUP BY R.CIF");
	}

	/**
	 * The statement is closed even on failure. The update count is discarded, and an SQLException
	 * reaches the caller with earlier steps already run on the connection.
	 */
	private static void execute(Connection connection, String sql) throws SQLException {
		try (Statement statement = connection.createStatement()) {
			statement.executeUpdate(sql);
		}
	}
}
