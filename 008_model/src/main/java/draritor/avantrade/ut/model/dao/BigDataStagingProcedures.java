/*
 * Static procedures run as database aliases. Three of them pull rows from the big-data source
 * through HiveQuery.connect and write them into local staging tables over JDBC, and
 * dailyUpdateProcess folds the local staged rows into customers and settlement accounts. All three
 * fetches go through copy, which streams one query's rows into one prepared insert or merge and
 * appends extra run values after the copied columns. getBdCiCustmast and getBdMisChAcctMast have
 * to run before dailyUpdateProcess for the update to see that day's data, because it reads only
 * the local tables they fill.
 */
package draritor.avantrade.ut.model.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

/**
 * The procedures of the database packages PCKG_FN_BIGDATA_STAGING and PCKG_FN_REPORT_STAGING that
 * IntegrationWithCoreBankingDAO calls (the scheduler tasks interfaceToMIS and updateDataFromStgMIS),
 * written for the embedded database as Java aliases (db/schema.sql, schemas of those names). They
 * read the bank's big-data database of the settings (HiveQuery: the BD_* tables by DATE_PR), as a
 * database link would, and write the program's staging tables: the customers of the day
 * (BD_CI_CUSTMAST), the bank's accounts per CIF (BD_MIS_CH_ACCT_MAST, which the settlement account
 * popup offers) and the bank's staff (STG_TBL_CIF_STAFF). The daily update applies the staged
 * customers and accounts to the program's customers and settlement accounts.
 */
public final class BigDataStagingProcedures {

	/**
	 * Lists 37 columns in a fixed order. getBdCiCustmast inserts them followed by five run
	 * columns, so marks(37) and the source SELECT's column order must stay in step with this list.
	 */
	private static final String CUSTOMER_COLUMNS = "COD_CUST_ID, DAT_CUST_OPEN, DAT_LAST_MNT, NAM_CUST_FIRST, NAM_CUST_MID,"
			+ " NAM_CUST_LAST, NAM_CUST_FULL, FLG_STAFF, COD_EMPLOYEE_ID, TXT_CUST_SEX, DAT_BIRTH_CUST, COD_CUST_MARSTAT,"
			+ " NAM_CUST_SPOUSE, TXT_CUST_EDUCN, TXT_ETHNIC_ORIGIN, TXT_CUST_NATNLTY, COD_CC_HOMEBRN, REF_CUST_IT_NUM,"
			+ " COD_CUST_NATL_ID, REF_CUST_PHONE, REF_PHONE_MOBILE, REF_CUST_PHONE_OFF, REF_CUST_FAX, REF_CUST_EMAIL,"
			+ " TXT_PROFESS_CAT, TXT_CUSTADR_ADD1, TXT_CUSTADR_ADD2, TXT_CUSTADR_ADD3, NAM_CUSTADR_CNTRY, TXT_CUSTADR_ZIP,"
			+ " TXT_PERMADR_ADD1, TXT_PERMADR_ADD2, TXT_PERMADR_ADD3, NAM_PERMADR_CNTRY, TXT_PERMADR_ZIP, COD_CUST_STAT, TIN";

	private BigDataStagingProcedures() {
	}

	/**
	 * PCKG_FN_BIGDATA_STAGING.get_bd_ci_custmast: the staged customers (BD_CI_CUSTMAST) become the
	 * big-data customers of the partition datePr (yyyyMMdd), each with its tax number (the detail
	 * TXT_881), stamped with the run's refno, date, user and time.
	 */
	public static void getBdCiCustmast(Connection connection, String refno, String datePr, java.sql.Date dateUpdate,
			String username, Timestamp timestamp) throws SQLException {
		// Full refresh: the local table is emptied before copying, so afterwards it holds only
		// partition datePr. Both steps use the caller's connection, so whether a failed copy
		// leaves the table empty depends on that connection's transaction.
		execute(connection, "DELETE FROM BD_CI_CUSTMAST");
		// The source reuses the column list: NAM_CUST_SHRT fills the NAM_CUST_FULL slot, and TIN
		// is dropped so the joined FIELD_VALUE takes its last place. COD_CUST_ID is qualified with
		// A because both joined tables have it. This keeps the 37 source columns aligned with the
		// 37 insert columns.
		String source = "SELECT " + CUSTOMER_COLUMNS.replace("NAM_CUST_FULL", "NAM_CUST_SHRT").replace(", TIN", "")
				.replace("COD_CUST_ID,", "A.COD_CUST_ID,")
				+ ", U.FIELD_VALUE FROM BD_CI_CUSTMAST A LEFT JOIN BD_UDF_CUST_LOG_DETAILS U ON U.COD_CUST_ID = A.COD_CUST_ID"
				+ " AND U.COD_FIELD_TAG = 'TXT_881' AND U.DATE_PR = A.DATE_PR WHERE A.DATE_PR = ? ORDER BY A.COD_CUST_ID";
		// Worked binding: each row fills parameters 1 to 37 from the query, and copy then binds
		// datePr, refno, dateUpdate, username and timestamp at 38 to 42.
		copy(source, datePr, connection, "INSERT INTO BD_CI_CUSTMAST (" + CUSTOMER_COLUMNS
				+ ", DATE_PR, REFNO, DATE_UPDATE, CREATED_BY, CREATED_DATE) VALUES (" + marks(37) + ", ?, ?, ?, ?, ?)",
				datePr, refno, dateUpdate, username, timestamp);
	}

	/**
	 * PCKG_FN_BIGDATA_STAGING.get_bd_mis_ch_acct_mast: the big-data accounts of the partition datePr
	 * whose product is a savings (L) or current (A) account, per customer of the account, with the
	 * source of income (the detail TXT_748), are added to the bank's accounts (BD_MIS_CH_ACCT_MAST)
	 * or replace the row of their number.
	 */
	public static void getBdMisChAcctMast(Connection connection, String refno, String datePr, java.sql.Date dateUpdate,
			String username, Timestamp timestamp) throws SQLException {
		// The query gives one row per account and linked customer, so a joint account yields
		// several rows. Under MERGE KEY (COD_ACCT_NO) each later row overwrites the earlier one,
		// and the ORDER BY does not fix which customer is kept.
		String source = "SELECT C.COD_ACCT_NO, C.DAT_ACCT_OPEN, C.DAT_LAST_MNT, C.NAM_CUST_SHRT, C.COD_CCY, C.COD_CC_BRN,"
				+ " C.FLG_JOINT_ACCT, C.FLG_ACCT_CLOSE, X.COD_CUST, P.COD_TYP_PROD, U.FIELD_VALUE"
				+ " FROM BD_MIS_CH_ACCT_MAST C JOIN BD_CH_ACCT_CUST_XREF X ON X.COD_ACCT_NO = C.COD_ACCT_NO AND X.DATE_PR = C.DATE_PR"
				+ " JOIN BD_CH_PROD_MAST P ON P.COD_PROD = C.COD_PROD AND P.DATE_PR = C.DATE_PR"
				+ " LEFT JOIN BD_UDF_ACCT_LOG_DETAILS U ON U.COD_ACCT_NO = C.COD_ACCT_NO AND U.COD_FIELD_TAG = 'TXT_748' AND U.DATE_PR = C.DATE_PR"
				+ " WHERE C.DATE_PR = ? AND P.COD_TYP_PROD IN ('L', 'A') ORDER BY C.COD_ACCT_NO";
		// There is no DELETE here, so accounts missing from the partition stay in the table with
		// their old values. The 11 marks match the 11 selected columns, and no extra values are
		// passed.
		copy(source, datePr, connection, "MERGE INTO BD_MIS_CH_ACCT_MAST (COD_ACCT_NO, DAT_ACCT_OPEN, DAT_LAST_MNT, NAM_CUST_SHRT,"
				+ " COD_CCY, COD_CC_BRN, FLG_JOINT_ACCT, FLG_ACCT_CLOSE, COD_CUST, COD_TYP_PROD, SOURCE_INCOME) KEY (COD_ACCT_NO)"
				+ " VALUES (" + marks(11) + ")");
	}

	/**
	 * PCKG_FN_REPORT_STAGING.fetch_data_cif_stage: the staff (STG_TBL_CIF_STAFF) become the big-data
	 * customers flagged as staff (FLG_STAFF Y) of the latest partition, with their names and
	 * employee ids.
	 */
	public static void fetchDataCifStage(Connection connection) throws SQLException {
		// The source has no parameter, so copy gets null and binds nothing. MAX(DATE_PR) picks the
		// newest partition in the big-data database, which need not be the one getBdCiCustmast
		// staged. NAM_CUST_SHRT fills the NAM_CUST_FULL column.
		execute(connection, "DELETE FROM STG_TBL_CIF_STAFF");
		copy("SELECT COD_CUST_ID, NAM_CUST_FIRST, NAM_CUST_MID, NAM_CUST_LAST, NAM_CUST_SHRT, COD_EMPLOYEE_ID FROM BD_CI_CUSTMAST"
				+ " WHERE FLG_STAFF = 'Y' AND DATE_PR = (SELECT MAX(DATE_PR) FROM BD_CI_CUSTMAST)", null, connection,
				"INSERT INTO STG_TBL_CIF_STAFF (COD_CUST_ID, NAM_CUST_FIRST, NAM_CUST_MID, NAM_CUST_LAST, NAM_CUST_FULL, COD_EMPLOYEE_ID)"
						+ " VALUES (" + marks(6) + ")");
	}

	/**
	 * PCKG_FN_BIGDATA_STAGING.daily_update_process: the staged customers (BD_CI_CUSTMAST) update the
	 * names, employee flag (DanamonEmployeeStatus: staff flag N non-employee, else employee),
	 * employee id, birth date and tax numbers of the live customers of their CIF; a staged CIF of no
	 * customer becomes a new customer to take over (BD_CI_CUSTMAST_NEW); the bank's accounts update
	 * the holder name and status (Status: closed Y inactive, else active) of the settlement accounts
	 * of their number held by a customer of their CIF.
	 */
	public static void dailyUpdateProcess(Connection connection) throws SQLException {
		// Only undeleted individual customers (type 1) with a staged CIF are updated, and the
		// EXISTS guard keeps every other customer from being set to nulls. TRIM makes 'N ' count
		// as a non-employee, while a null or any other flag gives 1.
		execute(connection, "UPDATE CUSTOMER C SET (FIRST_NAME, MIDDLE_NAME, LAST_NAME, IS_EMPLOYEE, EMPLOYEE_ID, BIRTH_DATE,"
				+ " TAX_ID_NO, TIN, LAST_UPDATED_BY, LAST_UPDATED_DATE) = (SELECT B.NAM_CUST_FIRST, B.NAM_CUST_MID, B.NAM_CUST_LAST,"
				+ " CASE WHEN TRIM(B.FLG_STAFF) = 'N' THEN 0 ELSE 1 END, B.COD_EMPLOYEE_ID, B.DAT_BIRTH_CUST, B.REF_CUST_IT_NUM, B.TIN,"
				+ " 'SCHEDULER', CURRENT_TIMESTAMP FROM BD_CI_CUSTMAST B WHERE B.COD_CUST_ID = C.CIF)"
				+ " WHERE C.CUSTOMER_TYPE = 1 AND COALESCE(C.DELETE_STATUS, 0) = 0"
				+ " AND EXISTS (SELECT 1 FROM BD_CI_CUSTMAST B WHERE B.COD_CUST_ID = C.CIF)");
		// Corporate customers (type 2) take the full name as company name plus the tax numbers,
		// and their personal fields are left as they are.
		execute(connection, "UPDATE CUSTOMER C SET (COMPANY_NAME, TAX_ID_NO, TIN, LAST_UPDATED_BY, LAST_UPDATED_DATE) ="
				+ " (SELECT B.NAM_CUST_FULL, B.REF_CUST_IT_NUM, B.TIN, 'SCHEDULER', CURRENT_TIMESTAMP FROM BD_CI_CUSTMAST B"
				+ " WHERE B.COD_CUST_ID = C.CIF) WHERE C.CUSTOMER_TYPE = 2 AND COALESCE(C.DELETE_STATUS, 0) = 0"
				+ " AND EXISTS (SELECT 1 FROM BD_CI_CUSTMAST B WHERE B.COD_CUST_ID = C.CIF)");
		// A staged CIF without a live customer is queued only if BD_CI_CUSTMAST_NEW lacks its id,
		// so repeated runs do not add it again. The full name goes into NAM_CUST_FIRST.
		execute(connection, "INSERT INTO BD_CI_CUSTMAST_NEW (COD_CUST_ID, NAM_CUST_FIRST, DAT_CUST_OPEN, DAT_LAST_MNT)"
				+ " SELECT B.COD_CUST_ID, B.NAM_CUST_FULL, B.DAT_CUST_OPEN, B.DAT_LAST_MNT FROM BD_CI_CUSTMAST B"
				+ " WHERE NOT EXISTS (SELECT 1 FROM CUSTOMER C WHERE C.CIF = B.COD_CUST_ID AND COALESCE(C.DELETE_STATUS, 0) = 0)"
				+ " AND NOT EXISTS (SELECT 1 FROM BD_CI_CUSTMAST_NEW N WHERE N.COD_CUST_ID = B.COD_CUST_ID)");
		// A settlement account is updated only if its number is staged and the staged account's
		// CIF belongs to the same customer. A closed flag Y gives status 0, and any other value
		// gives 1.
		execute(connection, "UPDATE SETTLEMENT_ACCOUNT S SET (HOLDER_NAME, ACCOUNT_STATUS, LAST_UPDATED_BY, LAST_UPDATED_DATE) ="
				+ " (SELECT M.NAM_CUST_SHRT, CASE WHEN M.FLG_ACCT_CLOSE = 'Y' THEN 0 ELSE 1 END, 'SCHEDULER', CURRENT_TIMESTAMP"
				+ " FROM BD_MIS_CH_ACCT_MAST M WHERE M.COD_ACCT_NO = S.STL_ACCOUNT_NO)"
				+ " WHERE COALESCE(S.DELETE_STATUS, 0) = 0 AND EXISTS (SELECT 1 FROM BD_MIS_CH_ACCT_MAST M JOIN CUSTOMER C"
				+ " ON C.CIF = M.COD_CUST WHERE M.COD_ACCT_NO = S.STL_ACCOUNT_NO AND C.CUSTOMER_ID = S.CUSTOMER_ID)");
	}

	/** writes each row of the big-data query (its parameter, if any, bound) with the extra values after its columns */
	private static void copy(String source, String parameter, Connection target, String insert, Object... extra)
			throws SQLException {
		// Each call opens a new big-data connection and closes it, the two statements and the
		// result set on exit. The target connection belongs to the caller and stays open.
		try (Connection bigData = HiveQuery.connect();
				PreparedStatement query = bigData.prepareStatement(source);
				PreparedStatement write = target.prepareStatement(insert)) {
			if (parameter != null) {
				query.setString(1, parameter);
			}
			try (ResultSet rows = query.executeQuery()) {
				// The column count comes from the query, so the insert must hold exactly that
				// count plus extra.length placeholders. Each row is written by its own
				// executeUpdate, with no batching and no commit.
				int columns = rows.getMetaData().getColumnCount();
				while (rows.next()) {
					for (int i = 1; i <= columns; i++) {
						write.setObject(i, rows.getObject(i));
					}
					for (int i = 0; i < extra.length; i++) {
						// Extras follow the copied columns: with 37 columns, extra[0] binds at 38.
						write.setObject(columns + i + 1, extra[i]);
					}
					write.executeUpdate();
				}
			}
		}
	}

	/**
	 * Example: marks(3) gives "?, ?, ?". A count below 1 still gives a single "?".
	 */
	private static String marks(int count) {
		StringBuilder marks = new StringBuilder("?");
		for (int i = 1; i < count; i++) {
			marks.append(", ?");
		}
		return marks.toString();
	}

	/**
	 * Runs one statement on the caller's connection, closes the statement, and discards the update
	 * count.
	 */
	private static void execute(Connection connection, String sql) throws SQLException {
		try (Statement statement = connection.createStatement()) {
			statement.executeUpdate(sql);
		}
	}
}
