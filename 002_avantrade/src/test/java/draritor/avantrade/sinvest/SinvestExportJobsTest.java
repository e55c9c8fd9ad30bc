/*
 * Runs the S-INVEST export and the scheduler jobs against the seed. The tests use a local SFTP
 * server from SinvestSftpServer and a rate source filled by TreasuryRateDatabase. The download and
 * consume tests share work/sinvest/download and archive-download, so the consume tests empty the
 * download folder before placing their files. The export test changes seed rows and puts them back
 * in a finally block.
 */
package draritor.avantrade.sinvest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.UUID;

import org.apache.sshd.server.SshServer;
import org.junit.Test;

import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.launcher.SinvestSftpServer;
import draritor.avantrade.launcher.TreasuryRateDatabase;
import draritor.avantrade.sinvest.model.engine.ExportDataEngine;
import draritor.avantrade.sinvest.web.jobs.ConsumeDataSIDJob;
import draritor.avantrade.sinvest.web.jobs.GetExchangeRateJob;
import draritor.avantrade.sinvest.web.jobs.ImportDataHtHJob;
import draritor.avantrade.support.ApprovalTestSupport;

/**
 * The S-INVEST export (ExportDataEngine as the export confirm page calls it) and the S-INVEST scheduler
 * tasks (the SFTP download of the response files, the treasury rate import), on the shipped schema and seed.
 */
public class SinvestExportJobsTest extends ApprovalTestSupport {

	/** ExportDataEngine.SINVEST_EXPORT_PATH, where the export files go. */
	private static final Path EXPORT = Paths.get("/home/avantradeapps/files/exported/SINVEST");

	/** The investor fund unit account file: one line per account opened in the range whose holder has a SID, with
	 * the selling agent code, SID, name and the client code of the account's mapping, or for an account without one
	 * (Budi Santoso's, given a SID as the SID upload gives it) a new client code that the account's new mapping keeps. */
	@Test
	public void anInvestorAccountExportWritesTheAccountsOfTheRange() throws Exception {
		// The export writes into the folder under EXPORT's parent, which is created here in case
		// it does not exist yet.
		Files.createDirectories(EXPORT.getParent());
		maker();
		ExportDataEngine engine = bean("exportDataEngine");
		String budi = "52200000-0000-0000-0000-000000000001";
		String budiAccount = "74400000-0000-0000-0000-000000000102";
		// Records whether the customer already had a SID and whether the account was mapped, so
		// the finally block undoes only what this test added.
		String budiSid = SinvestKycAriaExportTest.sid(budi);
		if (budiSid == null) {
			execute("UPDATE CUSTOMER SET SID = ? WHERE CUSTOMER_ID = ?", "IDD1412BU001001", budi);
		}
		boolean mapped = number("SELECT COUNT(*) FROM INV_ACCOUNT_MAPPING WHERE INV_ACCOUNT_ID = ?", budiAccount) > 0;
		try {
			// Yesterday is now minus 86,400,000 ms, used as both ends of the range. The assertions
			// expect the mapped account's line and a line for the account the export maps.
			Date yesterday = new Date(System.currentTimeMillis() - 24L * 3600 * 1000);
			assertEquals(ReturnCode.UT_EXPORT_FILE_CUSTOMER_SUCCESFULLY_GENERATED,
					engine.processExportFile("INV", yesterday, yesterday, null, null, null, null, "test"));
			// Lines are CRLF-separated with pipe-separated fields: selling agent code, SID, name
			// and client code.
			String file = new String(Files.readAllBytes(EXPORT.resolve("Investor_Fund_Unit_Account_Open_Data_Upload.txt")), StandardCharsets.UTF_8);
			assertTrue(file, file.contains("\r\nAVT01|" + SinvestKycAriaExportTest.sid("52200000-0000-0000-0000-000000000002") + "|PT Maju Bersama|MAJU44\r\n"));
			String clientCode;
			// Reads the client code of the mapping the export created, to check that the file
			// carries the same code.
			try (java.sql.Connection c = connection(); java.sql.ResultSet r = c.createStatement().executeQuery(
					"SELECT CLIENT_CODE FROM INV_ACCOUNT_MAPPING WHERE INV_ACCOUNT_ID = '" + budiAccount + "'")) {
				assertTrue("the new mapping", r.next());
				clientCode = r.getString(1);
			}
			assertTrue(file, file.contains("\r\nAVT01|" + SinvestKycAriaExportTest.sid(budi) + "|Budi Santoso|" + clientCode + "\r\n"));
			// The file holds exactly three CRLF-separated lines, the two account lines among them.
			assertEquals(file, 3, file.split("\r\n").length);
		} finally {
			if (budiSid == null) {
				execute("UPDATE CUSTOMER SET SID = NULL WHERE CUSTOMER_ID = ?", budi);
			}
			if (!mapped) {
				execute("DELETE FROM INV_ACCOUNT_MAPPING WHERE INV_ACCOUNT_ID = ?", budiAccount);
			}
		}
	}

	@Test
	public void theDownloadJobMovesTheResponsePairsAndMarksTheQueue() throws Exception {
		// The server is stopped in the finally block even when an assertion fails.
		SshServer server = SinvestSftpServer.serve();
		try {
			// State 1 queue row for the sample file. After the job moves the file, it must be in
			// state 2.
			execute("INSERT INTO SINVEST_KYC_QUEUE (QUEUE_ID, FILE_NAME, FILE_STATE, CREATED_DATE) VALUES (?, ?, 1, CURRENT_TIMESTAMP)",
					UUID.randomUUID(), "KYC-ID-UP-SAMPLE-0001.txt");
			// This file is written without a .fns marker, so it stays remote and is not
			// downloaded.
			Path lone = SinvestSftpServer.folder(SysParamId.SINVEST_DOWNLOAD_FOLDER).resolve("KYC-ID-UP-NOMARKER-0002.txt");
			Files.write(lone, "No|Status\r\n".getBytes(StandardCharsets.US_ASCII));
			new ImportDataHtHJob().moveFileSinvestToLocal();
			assertTrue("a file without its .fns marker waits", Files.exists(lone));
			assertFalse(new File("work/sinvest/download/KYC-ID-UP-NOMARKER-0002.txt").exists());
			assertTrue(new File("work/sinvest/download/KYC-ID-UP-SAMPLE-0001.txt").isFile());
			assertFalse("the remote pair is removed",
					Files.exists(SinvestSftpServer.folder(SysParamId.SINVEST_DOWNLOAD_FOLDER).resolve("KYC-ID-UP-SAMPLE-0001.txt")));
			assertEquals(1, number("SELECT COUNT(*) FROM SINVEST_KYC_QUEUE WHERE FILE_STATE = 2 AND FILE_NAME = ?", "KYC-ID-UP-SAMPLE-0001.txt"));
			// Waits up to 50 × 100 ms, five seconds, for the job's SSH session to close before
			// asserting that none is active.
			for (int i = 0; i < 50 && !server.getActiveSessions().isEmpty(); i++) {
				Thread.sleep(100);
			}
			assertTrue("the download closes its SSH session", server.getActiveSessions().isEmpty());
		} finally {
			server.stop(true);
		}
	}

	/** The consume job: S-INVEST's OK for a KYC customer, with the IFU-KYC file's SID, gives the customer the SID;
	 * the files are archived encrypted and the KYC file's queue row is marked consumed. */
	@Test
	public void theConsumeJobGivesTheSidOfAnAnsweredKycFile() throws Exception {
		// Emptying the download folder first leaves only the sample files for the job to read. The
		// state 2 row marks the KYC file as downloaded; afterwards no state 2 row remains for it.
		Path local = Paths.get("work/sinvest/download");
		Path archive = Paths.get("work/sinvest/archive-download");
		Files.createDirectories(local);
		Files.createDirectories(archive);
		for (File old : local.toFile().listFiles()) {
			old.delete();
		}
		SinvestSftpServer.copySamples(local);
		execute("INSERT INTO SINVEST_KYC_QUEUE (QUEUE_ID, FILE_NAME, FILE_STATE, CREATED_DATE) VALUES (?, ?, 2, CURRENT_TIMESTAMP)",
				UUID.randomUUID(), "KYC-ID-UP-SAMPLE-0001.txt");
		new ConsumeDataSIDJob().updateCustomerSID();
		assertEquals(1, number("SELECT COUNT(*) FROM CUSTOMER WHERE CLIENT_CODE = 'C0000001' AND SID = ?", "IDD1412BU001001"));
		assertEquals("consumed", 0, number("SELECT COUNT(*) FROM SINVEST_KYC_QUEUE WHERE FILE_STATE = 2 AND FILE_NAME = ?", "KYC-ID-UP-SAMPLE-0001.txt"));
		assertEquals(0, local.toFile().listFiles().length);
		byte[] archived = Files.readAllBytes(archive.resolve("KYC-ID-UP-SAMPLE-0001.txt"));
		// ISO-8859-1 maps each byte to one char, so not finding the client code in the text shows
		// the archived content differs from the plain file.
		assertFalse("archived encrypted", new String(archived, StandardCharsets.ISO_8859_1).contains("C0000001"));
	}

	/** A KYC file answered OK for one customer and refused for another: the refused row is recorded with the answered
	 * one, and the files are archived once, so the job goes on to its end. */
	@Test
	public void theConsumeJobArchivesAPartlyRefusedKycFileOnce() throws Exception {
		Path local = Paths.get("work/sinvest/download");
		Path archive = Paths.get("work/sinvest/archive-download");
		Files.createDirectories(local);
		Files.createDirectories(archive);
		for (File old : local.toFile().listFiles()) {
			old.delete();
		}
		// Two KYC rows, one OK and one "Invalid ID". The IFU-KYC file has only the OK row's SID,
		// and both files get their .fns markers.
		Files.write(local.resolve("KYC-ID-UP-MIXED-0002.txt"), ("No|SA Code|Date|First Name|Middle Name|Last Name|Client Code|Status\r\n"
				+ "1|AVT01|20261214|Budi|Santoso||C0000001|OK\r\n2|AVT01|20261214|Sari|Dewi||C0000099|Invalid ID\r\n").getBytes(StandardCharsets.US_ASCII));
		Files.write(local.resolve("IFU-KYC-MIXED-0002.txt"), ("No|SA Code|SID|IFUA|Name|Client Code\r\n"
				+ "1|AVT01|IDD1412BU001001|AVT011C0000001F01|Budi Santoso|C0000001\r\n").getBytes(StandardCharsets.US_ASCII));
		Files.write(local.resolve("KYC-ID-UP-MIXED-0002.fns"), new byte[0]);
		Files.write(local.resolve("IFU-KYC-MIXED-0002.fns"), new byte[0]);
		execute("INSERT INTO SINVEST_KYC_QUEUE (QUEUE_ID, FILE_NAME, FILE_STATE, CREATED_DATE) VALUES (?, ?, 2, CURRENT_TIMESTAMP)",
				UUID.randomUUID(), "KYC-ID-UP-MIXED-0002.txt");
		new ConsumeDataSIDJob().updateCustomerSID();
		assertEquals(1, number("SELECT COUNT(*) FROM CUSTOMER WHERE CLIENT_CODE = 'C0000001' AND SID = ?", "IDD1412BU001001"));
		// An empty local folder and the archived KYC file show that the job went on past the
		// refused row to its end.
		assertEquals(0, local.toFile().listFiles().length);
		assertTrue(Files.exists(archive.resolve("KYC-ID-UP-MIXED-0002.txt")));
	}

	@Test
	public void theRateJobTakesTodaysUsdRate() throws Exception {
		// The rate source is filled before the job runs. The job stores one USD row by SCHEDULER
		// at 16250.5 and no EUR row.
		TreasuryRateDatabase.fill();
		new GetExchangeRateJob().getExchangeRate();
		assertEquals(1, number("SELECT COUNT(*) FROM EXCHANGE_RATE WHERE CURRENCY = ? AND \"VALUE\" = 16250.5 AND CREATED_BY = 'SCHEDULER'", "USD"));
		assertEquals(0, number("SELECT COUNT(*) FROM EXCHANGE_RATE WHERE CURRENCY = ? AND CREATED_BY = 'SCHEDULER'", "EUR"));
	}
}
