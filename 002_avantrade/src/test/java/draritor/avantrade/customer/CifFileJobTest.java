package draritor.avantrade.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.mockftpserver.fake.filesystem.FileEntry;

import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.dao.DataAccessException;
import draritor.avantrade.foundation.model.engine.PostingFileEngine;
import draritor.avantrade.launcher.CifFtpServer;
import draritor.avantrade.support.ApprovalTestSupport;

/**
 * The scheduler tasks of the core bank's customer files (PostingFileEngine.uploadCifFile and
 * uploadCustomerBec, run as the scheduler runs them: a new engine's method) against the FTP server of
 * the launcher (CifFtpServer, at the address of the settings) with its sample files, on the shipped
 * schema and seed.
 */
public class CifFileJobTest extends ApprovalTestSupport {

	private static CifFtpServer ftp;

	@BeforeClass
	public static void startFtp() throws Exception {
		ftp = CifFtpServer.serve();
	}

	@AfterClass
	public static void stopFtp() {
		ftp.stop();
	}

	private static File folder(String key) {
		return ContextHelper.getWorkingDirectory(ResourceHelper.getFoundationResource(key));
	}

	private static String localName(String prefixKey) {
		String remote = CifFtpServer.remotePath(prefixKey);
		return remote.substring(remote.lastIndexOf('/') + 1);
	}

	/**
	 * The CIF job fetches the three files, stages their records (a record without its mandatory
	 * name is left out), moves the files to the "to" folder and applies the staging: the known
	 * customers and the first identification are updated, unknown CIFs wait to be taken over.
	 */
	@Test
	public void uploadCifFileLoadsAndAppliesTheCustomerFiles() throws Exception {
		new PostingFileEngine().uploadCifFile();

		assertEquals(3, number("SELECT COUNT(*) FROM STG_CIF_PERSONAL WHERE CIF LIKE ?", "%"));
		assertEquals(0, number("SELECT COUNT(*) FROM STG_CIF_PERSONAL WHERE CIF = ?", "1008"));
		assertEquals("the NPWP in the digits the personal customer pages write", "0081112223401000",
				text("SELECT TAX_ID_NO FROM CUSTOMER WHERE CIF = ?", 1003));
		assertEquals("Sri Wahyuni", text("SELECT MOTHER_MAIDEN_NAME FROM CUSTOMER WHERE CIF = ?", 1001));
		assertEquals("2", text("SELECT GENDER FROM CUSTOMER WHERE CIF = ?", 1003));
		assertEquals("01.234.567.8-012.000", text("SELECT TAX_ID_NO FROM CUSTOMER WHERE CIF = ?", 1002));
		assertEquals("3171015503850002", text("SELECT I.ID_NUMBER FROM CUSTOMER_IDENTIFICATION I JOIN CUSTOMER C"
				+ " ON C.CUSTOMER_ID = I.CUSTOMER_ID WHERE C.CIF = ?", 1003));
		assertEquals("Andi Wijaya", text("SELECT NAM_CUST_FIRST FROM BD_CI_CUSTMAST_NEW WHERE COD_CUST_ID = ?", 1005));
		assertEquals("PT Karya Baru", text("SELECT NAM_CUST_FIRST FROM BD_CI_CUSTMAST_NEW WHERE COD_CUST_ID = ?", 1006));
		assertEquals(0, number("SELECT COUNT(*) FROM BD_CI_CUSTMAST_NEW WHERE COD_CUST_ID = ?", 1001));
		for (String key : new String[] { "filename.personal.customer", "filename.corporate.customer", "filename.customer.id" }) {
			assertTrue(new File(folder("uploadfile.cif.folder.to"), localName(key)).isFile());
			assertFalse(new File(folder("uploadfile.cif.folder.from"), localName(key)).exists());
		}
	}

	/** The BEC job stages each CIF once (a repeated CIF counts as loaded) and gives the customers their BEC numbers. */
	@Test
	public void uploadCustomerBecSetsTheBecNumbers() throws Exception {
		new PostingFileEngine().uploadCustomerBec();

		assertEquals(3, number("SELECT COUNT(*) FROM STG_CIF_BEC WHERE CIF LIKE ?", "%"));
		assertEquals("4567890012345678", text("SELECT CARD_NO FROM CUSTOMER WHERE CIF = ?", 1001));
		assertEquals("4567890012349999", text("SELECT CARD_NO FROM CUSTOMER WHERE CIF = ?", 1003));
		assertTrue(new File(folder("uploadfile.cif.folder.to"), localName("filename.customer.bec")).isFile());
	}

	/** A file the server lacks fails the transfer: the job stops with the error before the staging. */
	@Test
	public void aMissingRemoteFileStopsTheJob() throws Exception {
		String path = CifFtpServer.remotePath("filename.customer.bec");
		FileEntry bec = (FileEntry) ftp.getFileSystem().getEntry(path);
		ftp.getFileSystem().delete(path);
		try {
			new PostingFileEngine().uploadCustomerBec();
			fail("a missing file fails the job");
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("fail to download file : " + localName("filename.customer.bec")));
		} finally {
			ftp.getFileSystem().add(bec);
		}
	}

	/** A staging delete that fails after the earlier ones emptied their tables stops the job, which loads nothing. */
	@Test
	public void aFailedStagingDeleteStopsTheJob() throws Exception {
		execute("ALTER TABLE STG_CIF_CUSTOMER_ID RENAME TO STG_CIF_CUSTOMER_ID_OFF");
		try {
			new PostingFileEngine().uploadCifFile();
			fail("the failed delete stops the job");
		} catch (Exception e) {
			assertTrue(e.toString(), e instanceof DataAccessException);
		} finally {
			execute("ALTER TABLE STG_CIF_CUSTOMER_ID_OFF RENAME TO STG_CIF_CUSTOMER_ID");
		}
	}
}
