/*
 * Loads a big-data settings resource once, when the class is first used, into static fields, then
 * runs SQL over JDBC with those settings. executeQuery fills in the {date_pr} and {date_update}
 * placeholders, preferring configured dates over the caller's, and copies the whole result into
 * one of four shared static lists. testQuery instead writes the result to the log as a fixed-width
 * table. A second connection, built from a URL template with {ip}, {port} and {sid}, runs a
 * configured statement in a transaction or reads single parameter values. encrypt and decrypt use
 * Jasypt with the configured key and fall back to their input on any error.
 */
package draritor.avantrade.ut.model.dao;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jasypt.encryption.pbe.StandardPBEStringEncryptor;

class HiveQuery {

	/**
	 * Property keys looked up in SETTINGS by loadSettings; a missing key leaves its field null,
	 * except where loadSettings supplies a default.
	 */
	private static final String USE_KERBEROS = "use.kerberos";
	private static final String KERBEROS_PRINCIPAL = "kerberos.principal";
	private static final String KERBEROS_KEYTAB_FILE = "kerberos.keytab.file";
	private static final String KERBEROS_CONNECTION_STRING = "kerberos.connection.string";
	private static final String CONNECTION_STRING = "connection.string";
	private static final String CONNECTION_DRIVER = "connection.driver";

	private static final String HIVE_DAYMINUSONE = "hive.dayminusone";
	private static final String HIVE_DATEPR = "hive.datepr";

	private static final String USE_EXTRA_JDBC_DIRECT = "use.extra.jdbc.direct";
	private static final String EXTRA_JDBC_DIRECT_CONNECTION_DRIVER = "extra.jdbc.direct.connection.driver";
	private static final String EXTRA_JDBC_DIRECT_CONNECTION_STRING = "extra.jdbc.direct.connection.string";
	private static final String EXTRA_JDBC_DIRECT_IP = "extra.jdbc.direct.ip";
	private static final String EXTRA_JDBC_DIRECT_PORT = "extra.jdbc.direct.port";
	private static final String EXTRA_JDBC_DIRECT_SID = "extra.jdbc.direct.sid";
	private static final String EXTRA_JDBC_DIRECT_USERNAME = "extra.jdbc.direct.username";
	private static final String EXTRA_JDBC_DIRECT_PASSWORD = "extra.jdbc.direct.password";
	private static final String EXTRA_JDBC_DIRECT_SQL = "extra.jdbc.direct.sql";

	private static final String ENCRYPTION_SECRET_KEY = "encryption.secret.key";

	// PROPERTIES > Kerberos
	private static String useKerberos;
	private static String kerberosPrincipal;
	private static String kerberosKeytabFile;
	private static String kerberosConnectionString;

	// PROPERTIES > JDBC
	private static String connectionString;
	private static String connectionDriver;

	// PROPERTIES > Hive
	public static boolean useHiveDayMinusOne;
	public static boolean useHiveDatePR;
	public static String hiveDayMinusOne;
	public static String hiveDatePR;

	// PROPERTIES > Extra JDBC Direct
	public static boolean useExtraJdbcDirect;
	public static String extraJdbcDirectConnectionDriver;
	public static String extraJdbcDirectConnectionString;
	public static String extraJdbcDirectIP;
	public static String extraJdbcDirectPort;
	public static String extraJdbcDirectSID;
	public static String extraJdbcDirectUsername;
	public static String extraJdbcDirectPassword;
	public static String extraJdbcDirectSql;

	// VARIABLES
	public static List<ArrayList> resultSet1 = new ArrayList<ArrayList>();
	public static List<ArrayList> resultSet2 = new ArrayList<ArrayList>();
	public static List<ArrayList> resultSet3 = new ArrayList<ArrayList>();
	public static List<ArrayList> resultSet4 = new ArrayList<ArrayList>();
	public static int xLog = 0;

	// LOGGER
	private static final Logger logger = LogManager.getLogger(HiveQuery.class);

	/** The class path resource holding the properties named by the keys above. */
	static final String SETTINGS = "draritor/avantrade/configuration/bigdata.properties";

	static {
		// Runs when the class is initialized, so every method sees the settings; a failure inside
		// is only logged, and fields not yet reached keep their defaults.
		loadSettings();
	}

	/**
	 * Reads the settings (SETTINGS) into the fields above and loads the JDBC driver. A date value
	 * that is set (hive.datepr, hive.dayminusone) replaces the date the caller passes.
	 */
	static void loadSettings() {
		Properties settings = new Properties();
		try (java.io.InputStream in = HiveQuery.class.getClassLoader().getResourceAsStream(SETTINGS)) {
			// A missing resource is not an error: the Properties stay empty, so the string
			// settings become null, the two dates empty and the three flags set here false.
			if (in != null) {
				settings.load(in);
			}
			useKerberos = settings.getProperty(USE_KERBEROS);
			kerberosPrincipal = settings.getProperty(KERBEROS_PRINCIPAL);
			kerberosKeytabFile = settings.getProperty(KERBEROS_KEYTAB_FILE);
			kerberosConnectionString = settings.getProperty(KERBEROS_CONNECTION_STRING);
			connectionString = settings.getProperty(CONNECTION_STRING);
			connectionDriver = settings.getProperty(CONNECTION_DRIVER);
			// The empty default keeps trim from failing on a missing key.
			hiveDatePR = settings.getProperty(HIVE_DATEPR, "").trim();
			useHiveDatePR = hiveDatePR.length() > 0;
			hiveDayMinusOne = settings.getProperty(HIVE_DAYMINUSONE, "").trim();
			useHiveDayMinusOne = hiveDayMinusOne.length() > 0;
			useExtraJdbcDirect = Boolean.parseBoolean(settings.getProperty(USE_EXTRA_JDBC_DIRECT));
			extraJdbcDirectConnectionDriver = settings.getProperty(EXTRA_JDBC_DIRECT_CONNECTION_DRIVER);
			extraJdbcDirectConnectionString = settings.getProperty(EXTRA_JDBC_DIRECT_CONNECTION_STRING);
			extraJdbcDirectIP = settings.getProperty(EXTRA_JDBC_DIRECT_IP);
			extraJdbcDirectPort = settings.getProperty(EXTRA_JDBC_DIRECT_PORT);
			extraJdbcDirectSID = settings.getProperty(EXTRA_JDBC_DIRECT_SID);
			extraJdbcDirectUsername = settings.getProperty(EXTRA_JDBC_DIRECT_USERNAME);
			extraJdbcDirectPassword = settings.getProperty(EXTRA_JDBC_DIRECT_PASSWORD);
			extraJdbcDirectSql = settings.getProperty(EXTRA_JDBC_DIRECT_SQL);
			// secretKey is declared further down without an initializer, so the value set here
			// during the static block survives the static initializers that run after this block
			// in text order.
			secretKey = settings.getProperty(ENCRYPTION_SECRET_KEY);
			// Loads the driver class so DriverManager can find it; when no driver key is
			// configured, nothing is loaded here.
			if (connectionDriver != null) {
				Class.forName(connectionDriver);
			}
		} catch (Exception e) {
			// Any failure, including an unknown driver class, is logged and swallowed, so class
			// initialization still completes.
			logger.error("Big-data settings " + SETTINGS + " not loaded: " + e.getMessage(), e);
		}
	}

	/** A new connection to the big-data database of the settings (the staging procedures' source). */
	static Connection connect() throws java.sql.SQLException {
		// Opens a fresh connection on every call from the configured URL alone, with no separate
		// user or password; the caller owns it and must close it.
		return DriverManager.getConnection(connectionString);
	}

	/**
	 * Returns chars repeated howMany times, or an empty string when howMany is zero or negative;
	 * ("=", 3) gives "===". testQuery uses it for padding and rule lines.
	 */
	private static String printExtraChars(String chars, int howMany) {
		String extraChars = "";

		for (int i = 0; i < howMany; i++) {
			extraChars = extraChars + chars;
		}

		return extraChars;
	}

	/**
	 * Returns true only when the query ran and every row was copied. A bad resultIndex or null or
	 * blank SQL returns false before any connection is made and leaves the lists alone. A failure
	 * after that point leaves the chosen list empty or partly filled, never holding its previous
	 * data.
	 */
	public static boolean executeQuery(String sqlStatement, String datePR,
			String dateUpdate, int resultIndex) {
		boolean succeed = false;
		logger.info("Start Execute Query with datePR " + datePR + " and dateUpdate " + dateUpdate);
		// CHECK: resultIndex: 1, 2, 3, 4
		if (resultIndex < 1
				|| resultIndex > 4) {
			logger.info("\nERROR: Invalid resultIndex!");
			return succeed;
		}

		// CHECK: sqlStatement
		if (sqlStatement == null) {
			logger.info("\nERROR: Null SQL!");
			return succeed;
		} else if (sqlStatement.trim().length() < 1) {
			logger.info("\nERROR: Empty SQL!");
			return succeed;
		}

		// REPLACE KEYWORD
		String sqlInput = sqlStatement;
		
		// The configured date wins. The caller's datePR is used only when hive.datepr is blank,
		// and if both are missing the {date_pr} text stays in the SQL. replaceAll swaps every
		// occurrence and reads '$' or '\' in the value as replacement syntax.
		if (useHiveDatePR) {
			logger.info("Change datePR parameter on Query");
			sqlInput = sqlInput.replaceAll("\\{date_pr\\}", hiveDatePR);
		} else if (datePR != null) {
			sqlInput = sqlInput.replaceAll("\\{date_pr\\}", datePR);
		}
		// Same rule for {date_update}: hive.dayminusone first, then dateUpdate, otherwise the
		// placeholder is left as it is.
		if (useHiveDayMinusOne) {
			logger.info("Change dateUpdate parameter on Query");
			sqlInput = sqlInput.replaceAll("\\{date_update\\}", hiveDayMinusOne);
		} else if(dateUpdate != null) {
			sqlInput = sqlInput.replaceAll("\\{date_update\\}", dateUpdate);
		}

		logger.info("\nHIVE QUERY");
		logger.info("==========\n");

		logger.info("JDBC URI     : " + connectionString);
		logger.info("JDBC Driver  : " + connectionDriver);
		logger.info("SQL          : " + "\n\n" + sqlInput + "\n");

		Connection con = null;

		try {
			if (resultIndex == 1) {
				resultSet1 = new ArrayList<ArrayList>();
			} else if (resultIndex == 2) {
				resultSet2 = new ArrayList<ArrayList>();
			} else if (resultIndex == 3) {
				resultSet3 = new ArrayList<ArrayList>();
			} else if (resultIndex == 4) {
				resultSet4 = new ArrayList<ArrayList>();
			}

			con = DriverManager.getConnection(connectionString);
			Statement stmt = con.createStatement();
			ResultSet rs = stmt.executeQuery(sqlInput);
			ResultSetMetaData rsmd = rs.getMetaData();
			int colCount = rsmd.getColumnCount();
			String col = "";

			ArrayList<String> header = new ArrayList<String>();
			for (int i = 0; i < colCount; i++) {
				// JDBC columns are numbered from 1, hence i + 1; a column named "trade_id" is
				// stored as "TRADE_ID".
				col = rsmd.getColumnName(i + 1).toUpperCase();
				header.add(col);
			}
			logger.info("Header nya adalah " + header);
			// Insert Header
			if (resultIndex == 1) {
				resultSet1.add(header);
			} else if (resultIndex == 2) {
				resultSet2.add(header);
			} else if (resultIndex == 3) {
				resultSet3.add(header);
			} else if (resultIndex == 4) {
				resultSet4.add(header);
			}

			// Loop every rows
			while (rs.next()) {
				ArrayList<String> row = new ArrayList<String>();
				for (int i = 0; i < colCount; i++) {
					// Values are read as strings whatever their SQL type, and SQL NULL is stored
					// as null.
					col = rs.getString(i + 1);
					row.add(col);
				}

				// Insert
				if (resultIndex == 1) {
					resultSet1.add(row);
				} else if (resultIndex == 2) {
					resultSet2.add(row);
				} else if (resultIndex == 3) {
					resultSet3.add(row);
				} else if (resultIndex == 4) {
					resultSet4.add(row);
				}
			}

			succeed = true;
		} catch (Exception e) {
			logger.info("\nERROR: BIGDATA Query failed!");
			logger.info(e.getMessage());
			e.printStackTrace();
		} finally {
			try {
				con.close();
			} catch (Exception e) {
				logger.info(e.getMessage());
				e.printStackTrace();
			}
		}

		return succeed;
	}

	/**
	 * A random UUID tags every log line of this run, so its output can be picked out when several
	 * runs interleave.
	 */
	public static boolean testQuery(String sqlStatement) {
		String refno = UUID.randomUUID().toString();

		return testQuery(sqlStatement, refno);
	}

	/**
	 * Runs sqlStatement exactly as given, with no placeholder substitution, and writes the result
	 * to the log instead of storing it; returns true only when every row was read.
	 */
	public static boolean testQuery(String sqlStatement, String refno) {
		boolean succeed = false;

		// CHECK: sqlStatement
		if (sqlStatement == null) {
			logger.info(refno + " ERROR: Null SQL!");
			return succeed;
		} else if (sqlStatement.trim().length() < 1) {
			logger.info(refno + " ERROR: Empty SQL!");
			return succeed;
		}

		logger.info(refno + " TEST QUERY");
		logger.info(refno + " ==========");
		logger.info(refno + " JDBC URI     : " + connectionString);
		logger.info(refno + " JDBC Driver  : " + connectionDriver);
		logger.info(refno + " SQL          : " + sqlStatement);

		Connection con = null;

		try {
			con = DriverManager.getConnection(connectionString);

			Statement stmt = con.createStatement();
			ResultSet rs = stmt.executeQuery(sqlStatement);
			ResultSetMetaData rsmd = rs.getMetaData();
			int colCount = rsmd.getColumnCount();
			String col = "";
			String row = "";
			String header = "";

			// Every header and cell is cut or padded to 25 characters. A 13-character name such as
			// "CUSTOMER_NAME" gets 12 spaces, and a 30-character value keeps only its first 25.
			int maxLength = 25;

			// The rule after the fixed label grows with the table: 3 columns add 3 × 25 = 75 '='
			// signs.
			logger.info(refno
					+ " ===== RESULT ======="
					+ printExtraChars("=", colCount * maxLength)
					+ "\n");

			// === GET HEADERS > START
			for (int i = 0; i < colCount; i++) {
				col = rsmd.getColumnName(i + 1).toUpperCase();
				col = (col.length()
						> maxLength ? col.substring(0, maxLength) : col);

				// The first column has no separator; each later one is preceded by a tab, a bar
				// and two spaces.
				if (i == 0) {
					header = col + printExtraChars(" ", maxLength - col.length())
							+ "";
				} else {
					header = header
							+ "\t|  "
							+ col
							+ printExtraChars(" ", maxLength
									- col.length())
							+ "";
				}
			}

			// HEADER
			logger.info(refno + " " + header);
			logger.info(refno
					+ " --------------------"
					+ printExtraChars("-", colCount * maxLength));

			// === GET ROWS > START
			while (rs.next()) {
				row = "";

				// Get ROW + Column
				for (int i = 0; i < colCount; i++) {
					// String.valueOf turns SQL NULL into the text "null", so the length check
					// below cannot fail.
					col = String.valueOf(rs.getString(i + 1));
					col = (col.length()
							> maxLength ? col.substring(0, maxLength) : col);

					if (i == 0) {
						row = col + printExtraChars(" ", maxLength - col.length()) + "";
					} else {
						row = row
								+ "\t|  "
								+ col
								+ printExtraChars(" ", maxLength
										- col.length())
								+ "";
					}
				}

				logger.info(refno + "  " + row); // All columns at a row
			}

			logger.info(refno
					+ " ===== FINISHED ====="
					+ printExtraChars("=", colCount * maxLength)
					+ "\n\n");

			succeed = true;
		} catch (Exception e) {
			logger.error(refno + " ERROR: TEST Query failed!", e);
		} finally {
			try {
				con.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return succeed;
	}

	//
	// MANIPULATE EXTRA SCHEMA (DIRECT JDBC)
	//
	public static Connection establishExtraJdbcDirectConnection() {
		// Builds the URL from the template and connects with the configured user and password. Any
		// failure, including a missing setting, is caught and gives a null return, which the
		// callers below check.
		Connection cn = null;
		try {
			Class.forName(extraJdbcDirectConnectionDriver);

			String directConnectionString = extraJdbcDirectConnectionString;
			// replaceFirst fills only the first {ip}, {port} and {sid} in the template; a second
			// occurrence of a placeholder stays in the URL.
			directConnectionString = directConnectionString.replaceFirst("\\{ip\\}", extraJdbcDirectIP);
			directConnectionString = directConnectionString.replaceFirst("\\{port\\}", extraJdbcDirectPort);
			directConnectionString = directConnectionString.replaceFirst("\\{sid\\}", extraJdbcDirectSID);

			cn = DriverManager.getConnection(directConnectionString, extraJdbcDirectUsername, extraJdbcDirectPassword);
			if (cn != null) {
				logger.info("   *** establishExtraJdbcDirectConnection: " + extraJdbcDirectConnectionDriver);
				logger.info("   *** establishExtraJdbcDirectConnection: " + directConnectionString);
				logger.info("   *** establishExtraJdbcDirectConnection: " + extraJdbcDirectUsername);
				// The password itself is not logged, only asterisks.
				logger.info("   *** establishExtraJdbcDirectConnection: " + "********");
				logger.info("   *** establishExtraJdbcDirectConnection: READY!");
			}
		} catch (Exception e) {
			logger.info("   *** establishExtraJdbcDirectConnection: FAILED!");
			e.printStackTrace();
		}

		return cn;
	}

	/**
	 * Runs the session setting and then extraJdbcDirectSql on one direct connection with
	 * auto-commit off, then commits; returns true only after the commit. Any failure is logged and
	 * rolled back. With no connection it returns false without trying.
	 */
	public static boolean executeExtraJdbcDirectSql() {
		boolean succeed = false;

		Connection cn = establishExtraJdbcDirectConnection();
		if (cn != null) {
			try {
				cn.setAutoCommit(false);
				Statement stmnt = cn.createStatement();
				// Lets DDL wait up to 60 seconds for a lock instead of failing at once; it must
				// run on the same connection before the configured statement.
				String sql = "alter session set ddl_lock_timeout=60";
				stmnt.executeQuery(sql);
				stmnt.close();
				// Fixed pauses of 1 and 3 seconds add 4 seconds to every successful run.
				Thread.sleep(1000);

				stmnt = cn.createStatement();
				stmnt.executeQuery(extraJdbcDirectSql);
				stmnt.close();
				Thread.sleep(3000);

				cn.commit();
				succeed = true;
				logger.info("   *** executeExtraJdbcDirectSql: " + extraJdbcDirectSql);
				logger.info("   *** executeExtraJdbcDirectSql: SUCCESS!");
			} catch (Exception e) {
				logger.info("   *** executeExtraJdbcDirectSql: FAILED!");
				e.printStackTrace();

				try {
					cn.rollback();
				} catch (Exception f) {
					f.printStackTrace();
				}
			} finally {
				try {
					cn.close();
				} catch (Exception g) {
					g.printStackTrace();
				}
			}
		}

		return succeed;
	}

	/**
	 * Reads param_value of the MIS_BIGDATA_DAYMINUSONE row over a direct connection. Returns ""
	 * when there is no connection, no row or a failure, and null if the stored value is NULL.
	 */
	public static String getDayMinusOneThroughJdbcDirectSql() {
		String result = "";

		Connection cn = establishExtraJdbcDirectConnection();
		if (cn != null) {
			try {
				Statement stmnt = cn.createStatement();
				String sql = "select param_value from mst_sys_params"
						+ " where sys_param_id = 'MIS_BIGDATA_DAYMINUSONE'";
				ResultSet resultSet = stmnt.executeQuery(sql);

				// With several matching rows, the last one read wins.
				while (resultSet.next()) {
					result = resultSet.getString(1);
				}

				logger.info("   *** getDayMinusOneThroughJdbcDirectSql: " + sql);
				logger.info("   *** getDayMinusOneThroughJdbcDirectSql: SUCCESS!");
			} catch (Exception e) {
				logger.info("   *** getDayMinusOneThroughJdbcDirectSql: FAILED!");
				e.printStackTrace();
			} finally {
				try {
					cn.close();
				} catch (Exception g) {
					g.printStackTrace();
				}
			}
		}

		return result;
	}

	/**
	 * Same as getDayMinusOneThroughJdbcDirectSql but for the MIS_BIGDATA_DATEPR row: "" on no
	 * connection, no row or failure.
	 */
	public static String getDatePRThroughJdbcDirectSql() {
		String result = "";

		Connection cn = establishExtraJdbcDirectConnection();
		if (cn != null) {
			try {
				Statement stmnt = cn.createStatement();
				String sql = "select param_value from mst_sys_params"
						+ " where sys_param_id = 'MIS_BIGDATA_DATEPR'";
				ResultSet resultSet = stmnt.executeQuery(sql);

				while (resultSet.next()) {
					result = resultSet.getString(1);
				}

				logger.info("   *** getDatePRThroughJdbcDirectSql: " + sql);
				logger.info("   *** getDatePRThroughJdbcDirectSql: SUCCESS!");
			} catch (Exception e) {
				logger.info("   *** getDatePRThroughJdbcDirectSql: FAILED!");
				e.printStackTrace();
			} finally {
				try {
					cn.close();
				} catch (Exception g) {
					g.printStackTrace();
				}
			}
		}

		return result;
	}

	//
	// ENCRYPTION
	//
	private static final String jasyptOnline = "https://www.devglan.com/online-tools/jasypt-online-encryption-decryption";
	/**
	 * Values encrypted with one key can only be decrypted with the same key. With a different key,
	 * decrypt returns the stored text unchanged. The key is the setting encryption.secret.key.
	 */
	public static String secretKey;
	public static boolean useEncryption = true;

	/**
	 * Makes a new Jasypt encryptor keyed with secretKey on each call. Its default random salt
	 * makes two encryptions of the same text differ. Any exception returns plainText unchanged, so
	 * the result alone does not show whether encryption happened.
	 */
	public static String encrypt(String plainText) {
		String result = plainText;

		try {
			StandardPBEStringEncryptor encryptor = new StandardPBEStringEncryptor();
			encryptor.setPassword(secretKey);
			result = encryptor.encrypt(plainText); 
		} catch (Exception e) {
			result = plainText;
			logger.info(e.getMessage());
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Reverses encrypt using the same secretKey. Any exception, such as input that is not valid
	 * encrypted output, returns encryptedText unchanged.
	 */
	public static String decrypt(String encryptedText) {
		String result = encryptedText;

		try {
			StandardPBEStringEncryptor decryptor = new StandardPBEStringEncryptor();
			decryptor.setPassword(secretKey);
			result = decryptor.decrypt(encryptedText);
		} catch (Exception e) {
			result = encryptedText;
			logger.info(e.getMessage());
			e.printStackTrace();
		}

		return result;
	}
}
