/*
 * Runs the KYC new, KYC amendment, ARIA, IFUA and order exports, plus the scheduled KYC upload
 * over SFTP, and reads the written files back. @Before copies five tables into KEEP_ tables, moves
 * two seeded customers onto a day of their own so that a one-day range picks only them, and clears
 * one customer's SID. @After replaces the rows from the copies, drops the copies and deletes
 * generated work files. So every test starts from the seed plus these changes, whatever another
 * test exported or marked.
 */
package draritor.avantrade.sinvest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.sshd.server.SshServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.launcher.SinvestSftpServer;
import draritor.avantrade.sinvest.model.engine.ExportDataEngine;
import draritor.avantrade.support.ApprovalTestSupport;

/**
 * The S-INVEST KYC exports (new and amendment, as the export confirm page calls them), the scheduler task "Export
 * KYC to S-INVEST" (generated file uploaded over SFTP) and the ARIA export, on the shipped schema and seed. The
 * seeded customers the exports read are set apart by their dates; what the exports change is put back after.
 */
public class SinvestKycAriaExportTest extends ApprovalTestSupport {

	/**
	 * The folder the export files are read back from; read() resolves every file name against it.
	 */
	private static final Path EXPORT = Paths.get("/home/avantradeapps/files/exported/SINVEST");
	private static final String BUDI = "52200000-0000-0000-0000-000000000001";
	private static final String MAJU = "52200000-0000-0000-0000-000000000002";
	private static final String SITI = "52400000-0000-0000-0000-000000000001";
	/** the seeded customers; Siti Rahayu and PT Sinar Abadi have no accounts yet */
	private static final String MINE = "('" + BUDI + "', '" + MAJU + "', '" + SITI + "', '52400000-0000-0000-0000-000000000002')";
	/**
	 * java.sql.Date binds as a date. Used as both ends of the export range, it limits the range to
	 * the customers moved onto this day.
	 */
	private static final Date DAY = java.sql.Date.valueOf("2020-01-06");

	@Before
	public void keep() throws Exception {
		// The exports write beneath this folder, so its parent must exist first.
		Files.createDirectories(EXPORT.getParent());
		// A copy left by an interrupted run is dropped first, because CREATE TABLE would fail on
		// an existing name.
		for (String table : new String[] { "CUSTOMER", "INV_ACCOUNT_MAPPING", "SINVEST_SID_REPORT", "SINVEST_KYC_QUEUE", "SINVEST_KYC_QUEUE_MAPPING" }) {
			execute("DROP TABLE IF EXISTS KEEP_" + table);
			execute("CREATE TABLE KEEP_" + table + " AS SELECT * FROM " + table);
		}
		// Budi Santoso (without SID: another test may give it) and PT Maju Bersama on a day of their own
		execute("UPDATE CUSTOMER SET CREATED_DATE = ?, LAST_UPDATED_DATE = ? WHERE CUSTOMER_ID IN (?, ?)", DAY, DAY, BUDI, MAJU);
		// With no SID and no generated flag, this customer is a KYC-new candidate and a candidate
		// for the scheduled task, whatever another test gave it.
		execute("UPDATE CUSTOMER SET SID = NULL, IS_GENERATED_STATUS = NULL WHERE CUSTOMER_ID = ?", BUDI);
		// The exports run as the maker.
		maker();
	}

	@After
	public void restore() throws Exception {
		for (String table : new String[] { "CUSTOMER", "INV_ACCOUNT_MAPPING", "SINVEST_SID_REPORT", "SINVEST_KYC_QUEUE", "SINVEST_KYC_QUEUE_MAPPING" }) {
			// Rows are replaced in place from the copy. The copy is then dropped so that the next
			// @Before can create it again.
			execute("DELETE FROM " + table);
			execute("INSERT INTO " + table + " SELECT * FROM KEEP_" + table);
			execute("DROP TABLE KEEP_" + table);
		}
		// The scheduled task leaves GENERATED files in the work folder; they are deleted so that
		// runs do not see each other's files.
		for (File generated : new File("work").listFiles((dir, name) -> name.startsWith("GENERATED"))) {
			generated.delete();
		}
	}

	/**
	 * Reads the SID as it is now in the database. If the customer does not exist, r.next() is
	 * false and getString throws.
	 */
	static String sid(String customerId) throws Exception {
		try (java.sql.Connection c = connection(); java.sql.ResultSet r = c.createStatement().executeQuery(
				"SELECT SID FROM CUSTOMER WHERE CUSTOMER_ID = '" + customerId + "'")) {
			r.next();
			return r.getString(1);
		}
	}

	private static String read(String name) throws Exception {
		return new String(Files.readAllBytes(EXPORT.resolve(name)), StandardCharsets.UTF_8);
	}

	/** KYC new: a line per customer without SID of the range, type 1 with the client code and up to three
	 * settlement accounts; each account of theirs without mapping gets one with the client code. */
	@Test
	public void aKycNewExportWritesTheCustomersWithoutSid() throws Exception {
		ExportDataEngine engine = bean("exportDataEngine");
		// The same day is given as from and to, so only the customers moved onto that day are in
		// range.
		assertEquals(ReturnCode.UT_EXPORT_FILE_CUSTOMER_SUCCESFULLY_GENERATED,
				engine.processExportFile("KYC_NEW", DAY, DAY, null, null, null, null, "test"));
		// Lines are split on CRLF. A length of 2 means one customer line at index 1: only one
		// customer of the range lacks an SID.
		String[] personal = read("KYC_Data_Upload_Personal_New.txt").split("\r\n");
		assertEquals(2, personal.length);
		// (the MIS job's test may have changed his details: only what stays is checked)
		assertTrue(personal[1], personal[1].startsWith("1|AVT01||Budi||Santoso|ID|3171010101800001|"));
		assertTrue(personal[1], personal[1].contains("|JKT|Jakarta|"));
		assertTrue(personal[1], personal[1].endsWith("|IDR|1001000101|Budi Santoso|C0000001"));
		// The export also gives the customer's unmapped account a mapping carrying the client
		// code.
		assertEquals(1, number("SELECT COUNT(*) FROM INV_ACCOUNT_MAPPING M JOIN INVESTMENT_ACCOUNT I ON I.INV_ACCOUNT_ID = M.INV_ACCOUNT_ID"
				+ " WHERE I.INV_ACCOUNT_NO = 'INV0000100102' AND M.CLIENT_CODE = ?", "C0000001"));
	}

	/** KYC new of a customer without a home address: his line is written all the same. */
	@Test
	public void aKycNewExportTakesACustomerWithoutHomeAddress() throws Exception {
		// This address is the BUDI customer's home address. Changing its type leaves him with no
		// home address.
		String home = "74410000-0000-0000-0000-000000000002";
		execute("UPDATE CUSTOMER_ADDRESS SET ADDRESS_TYPE = 9 WHERE ADDRESS_ID = ?", home);
		try {
			ExportDataEngine engine = bean("exportDataEngine");
			assertEquals(ReturnCode.UT_EXPORT_FILE_CUSTOMER_SUCCESFULLY_GENERATED,
					engine.processExportFile("KYC_NEW", DAY, DAY, null, null, null, null, "test"));
			String[] personal = read("KYC_Data_Upload_Personal_New.txt").split("\r\n");
			assertTrue(personal[1], personal[1].startsWith("1|AVT01||Budi||Santoso|"));
		} finally {
			// The type is put back in finally because @After does not restore CUSTOMER_ADDRESS,
			// and a failed export must not leave the change behind.
			execute("UPDATE CUSTOMER_ADDRESS SET ADDRESS_TYPE = 1 WHERE ADDRESS_ID = ?", home);
		}
	}

	/** KYC amendment: a line per customer with SID changed in the range, type 2 with the SID and empty accounts. */
	@Test
	public void aKycAmendmentExportWritesTheCustomersWithSid() throws Exception {
		ExportDataEngine engine = bean("exportDataEngine");
		// The return code is not checked here; only the written file is.
		engine.processExportFile("KYC_EDIT", DAY, DAY, null, null, null, null, "test");
		// The SID is read after the export, since the amendment line must carry the value stored
		// now.
		String sid = sid(MAJU);
		String corporate = read("KYC_Data_Upload_Corporate_Amendement.txt");
		// The file begins with CRLF, an empty first line, followed by the type 2 line of the MAJU
		// customer.
		assertTrue(corporate, corporate.startsWith("\r\n2|AVT01|" + sid + "|PT Maju Bersama|ID|"));
		assertTrue(corporate, corporate.contains("|Hendra||Wijaya|Director|081200003000|hendra@majubersama.local|"));
		// three empty account slots and no client code
		assertTrue(corporate, corporate.endsWith("||||||||" + "||||||||" + "||||||||" + "|\r\n"));
	}

	/** The scheduler task: the customers without SID not yet generated go into a generated file, which is uploaded to
	 * S-INVEST's folder under the KYC name and queued; the customers written are marked generated, those without
	 * accounts are left for a later run. */
	@Test
	public void theKycTaskUploadsTheGeneratedFile() throws Exception {
		// Every other customer without SID is marked generated, so the task picks only the seeded
		// customers.
		execute("UPDATE CUSTOMER SET IS_GENERATED_STATUS = 1 WHERE SID IS NULL AND CUSTOMER_ID NOT IN " + MINE);
		// Emptying the queue lets the counts below see only this run's entry.
		execute("DELETE FROM SINVEST_KYC_QUEUE");
		// The SFTP server must be up before the task runs. It is stopped in finally so that a
		// failing task does not leave it running.
		SshServer server = SinvestSftpServer.serve();
		ExportDataEngine engine = bean("exportDataEngine");
		try {
			engine.generateAndExportKycToSinvest();
		} finally {
			server.stop(true);
		}
		// the next run takes Siti Rahayu again, not Budi Santoso
		assertEquals(1, engine.searchAllCustomersWithoutSid("test").stream().filter(c -> c.getCustomerId().toString().equals(SITI)).count());
		assertEquals(0, engine.searchAllCustomersWithoutSid("test").stream().filter(c -> c.getCustomerId().toString().equals(BUDI)).count());
		// The upload name is the KYC prefix plus today's date in yyyyMMdd. This only matches if
		// the task ran on the same day the test runs.
		String name = "KYC-ID-UP-" + new SimpleDateFormat("yyyyMMdd").format(new Date());
		File[] uploaded = SinvestSftpServer.folder(SysParamId.SINVEST_UPLOAD_FOLDER).toFile()
				.listFiles((dir, file) -> file.startsWith(name) && file.endsWith(".txt"));
		// Exactly one upload of today must exist, which the earlier queue clearing and the restore
		// keep true.
		assertEquals(1, uploaded.length);
		String file = new String(Files.readAllBytes(uploaded[0].toPath()), StandardCharsets.UTF_8);
		// After the empty first line comes only the BUDI customer's type 1 line; the customer
		// without accounts is absent.
		assertTrue(file, file.startsWith("\r\n1|AVT01||Budi||Santoso|") && !file.contains("Siti"));
		// The uploaded file is queued with FILE_STATE 1 under its own name, and has one mapping
		// row.
		assertEquals(1, number("SELECT COUNT(*) FROM SINVEST_KYC_QUEUE WHERE FILE_STATE = 1 AND FILE_NAME = ?", uploaded[0].getName()));
		assertEquals(1, number("SELECT COUNT(*) FROM SINVEST_KYC_QUEUE_MAPPING WHERE FILE_NAME = ?", uploaded[0].getName()));
		// The written customer is now marked generated, which is why the check above no longer
		// lists him.
		assertEquals(1, number("SELECT COUNT(*) FROM CUSTOMER WHERE IS_GENERATED_STATUS = 1 AND CUSTOMER_ID = ?", BUDI));
		uploaded[0].delete();
		// The .fns file with the same base name, beside the upload, is removed too.
		new File(uploaded[0].getPath().replace(".txt", ".fns")).delete();
	}

	/** ARIA: the investor profiles of the customers with SID and an IFUA, the WAPERD sales persons and the funds held. */
	@Test
	public void anAriaExportWritesTheProfilesStaffAndFunds() throws Exception {
		ExportDataEngine engine = bean("exportDataEngine");
		Date today = new Date();
		// The range runs from the moved day to today, so it covers the seeded accounts and staff.
		assertEquals(ReturnCode.ARIA_FILE_SUCCESFULLY_GENERATED, engine.processExportFile("ARIA", DAY, today, null, null, null, null, "test"));
		String institution = read("ARIA_Institutional_Investor_Profile_Data.txt");
		// An institutional profile line starts with the IFUA and the name, and ends with the
		// customer's current SID and CRLF.
		assertTrue(institution, institution.contains("\r\nSA0011MAJU44F001|PT Maju Bersama|1|PRV|PT|"));
		assertTrue(institution, institution.contains("|20010101|BUS|GRW|P4|Jl. Sudirman Kav. 21|JKT|12920|" + sid(MAJU) + "\r\n"));
		String staff = read("ARIA_Sales_per_Marketing_Staff.txt");
		// The sales-per-staff line carries the sales person's code, certificate and date after the
		// branch code.
		assertTrue(staff, staff.contains("\r\nAVT01|Andi  Wijaya|WAPERD-RM001|WAPERD certificate|20240102|"));
		String office = read("ARIA_Sales_per_Marketing_Office.txt");
		assertTrue(office, office.startsWith("\r\nAVT01|"));
	}

	/**
	 * The IFUA and order exports of a range that includes today: a line per investment account of the range that has
	 * holders (today's seeded accounts without holders are left out), and per ordered subscription or redemption
	 * with its price date (SI-4400001/2 of the IFUA SA0011MAJU44F001; the seeded orders without one are left out).
	 */
	@Test
	public void ifuaAndOrderExportsWriteTheLinesOfTodaysAccountsAndOrders() throws Exception {
		ExportDataEngine engine = bean("exportDataEngine");
		Date today = new Date();
		// Every customer without SID is given 'IDD' followed by the CIF (|| concatenates in Oracle
		// mode), so every account line starts with an SID.
		execute("UPDATE CUSTOMER SET SID = 'IDD' || CIF WHERE SID IS NULL");
		// Counts today's undeleted accounts that have at least one holder; COALESCE treats a null
		// DELETE_STATUS as 0. The LIKE '%' matches every row and is there only so that number()
		// has a parameter to bind.
		long withHolders = number("SELECT COUNT(*) FROM INVESTMENT_ACCOUNT A WHERE COALESCE(A.DELETE_STATUS, 0) = 0"
				+ " AND TRUNC(A.CREATED_DATE) = TRUNC(SYSDATE) AND EXISTS (SELECT 1 FROM INVESTMENT_HOLDER H"
				+ " WHERE H.INV_ACCOUNT_ID = A.INV_ACCOUNT_ID) AND A.INV_ACCOUNT_NO LIKE ?", "%");
		assertTrue(withHolders > 0);
		assertEquals(ReturnCode.UT_EXPORT_FILE_CUSTOMER_SUCCESFULLY_GENERATED, engine.processExportFile("INV", today, today, null, null, null, null, "test"));
		String[] ifua = read("Investor_Fund_Unit_Account_Open_Data_Upload.txt").split("\r\n");
		// One empty line plus one line per counted account: for example, 3 accounts give 4 lines.
		assertEquals("the empty first line and a line per account with holders", withHolders + 1, ifua.length);
		assertTrue(ifua[1], ifua[1].startsWith("AVT01|IDD"));

		assertEquals(ReturnCode.UT_EXPORT_FILE_SUBSCRIPTION_SUCCESFULLY_GENERATED, engine.processExportFile("TRX", today, today, null, null, null, null, "test"));
		String orders = read("SUBS_REDM_Order_Upload_Data.txt");
		// The order lines start with today's date in yyyyMMdd, so the expected prefix is built the
		// same way.
		String day = new SimpleDateFormat("yyyyMMdd").format(today);
		assertTrue(orders, orders.contains("\r\n" + day + "|1|AVT01|SA0011MAJU44F001|"));
		assertTrue(orders, orders.contains("|SI-4400001\r\n"));
		assertTrue(orders, orders.contains("|SI-4400002\r\n"));
	}
}
