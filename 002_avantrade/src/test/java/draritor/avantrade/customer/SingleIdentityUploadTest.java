/*
 * Drives the investor-ID upload and its approval from both sides. An admin submits a file built in
 * memory, and the checker finds it by filename in the pending list and authorizes or rejects it.
 * Plain JDBC queries then read the tables directly to see what was or wasn't written. Each test
 * uses its own filename and CIFs, so the two can share one database without either finding the
 * other's pending entry.
 */
package draritor.avantrade.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Test;

import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.SingleIdentityFile;
import draritor.avantrade.foundation.model.domain.SingleIdentityUpload;
import draritor.avantrade.foundation.model.engine.SingleIdentityEngine;
import draritor.avantrade.support.ApprovalTestSupport;
import draritor.avm.domain.AVMApplicationData;

/**
 * The single investor ID upload with its approval, through SingleIdentityEngine as the upload and
 * approval screens call it, on the shipped schema and seed (H2 in memory): the checker's approval
 * writes the SIDs to the customers of the file's bank CIFs; a rejection writes nothing.
 */
public class SingleIdentityUploadTest extends ApprovalTestSupport {

	/**
	 * Numeric code of the upload transaction, used to filter the checker's pending list.
	 */
	private static final int UPLOAD_SID = TransactionType.CREATE_UPLOAD_SID.getCode();

	private static SingleIdentityEngine engine() {
		return (SingleIdentityEngine) ContextHelper.getApplicationContext().getBean("singleIdentityEngine");
	}

	/** A file as the upload screen builds it from its lines "cif,sid,status,description". */
	private static SingleIdentityFile file(String name, String... lines) {
		SingleIdentityFile file = new SingleIdentityFile();
		file.setSingleIdentityFileId(UUID.randomUUID());
		file.setFilename(name);
		List<SingleIdentityUpload> uploads = new ArrayList<SingleIdentityUpload>();
		for (String line : lines) {
			// Splits on bare commas with no quoting, so a field holding a comma shifts the rest.
			// Each line needs four fields; because split drops trailing empty strings, "a,b,c,"
			// yields three and values[3] throws ArrayIndexOutOfBoundsException. For example,
			// "00001001,IDD0101AB123456,OK,-" gives the CIF, the SID, status OK and description
			// '-'.
			String[] values = line.split(",");
			SingleIdentityUpload upload = new SingleIdentityUpload();
			// Every row carries its file's id, so the rows stay linked to the file they came in.
			upload.setSingleIdentityFileId(file.getSingleIdentityFileId());
			upload.setSingleIdentityId(UUID.randomUUID());
			upload.setCIF(values[0]);
			upload.setSID(values[1]);
			upload.setStatus(values[2]);
			upload.setDescription(values[3]);
			uploads.add(upload);
		}
		file.setSidUploads(uploads);
		return file;
	}

	private static AVMApplicationData pending(String filename) throws Exception {
		// Returns the checker's pending upload whose payload has this filename, or null once it is
		// approved or rejected; the cast assumes every upload payload is a SingleIdentityFile.
		return find(avm().getPendingApprovalByApproverIdAndTrxType(CHECKER, UPLOAD_SID), payload -> filename.equals(((SingleIdentityFile) payload).getFilename()));
	}

	/**
	 * Runs a one-parameter query and returns the first column of the first row; the connection,
	 * statement and result set are all closed by try-with-resources.
	 */
	private static String query(String sql, String value) throws Exception {
		try (Connection connection = connection();
				PreparedStatement ps = connection.prepareStatement(sql)) {
			ps.setString(1, value);
			try (ResultSet rs = ps.executeQuery()) {
				// Null comes back both when no row matches and when the row's column is null, so
				// callers cannot tell those two apart.
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}

	@Test
	public void uploadApproved() throws Exception {
		login(ADMIN, "admin");
		SingleIdentityFile file = file("SID1.TXT", "00001001,IDD0101AB123456,OK,-", "00001002,IDD0101CD654321,OK,first");
		// Submitting only queues the file; the customer's SID is still empty right after it.
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_SEND_TO_APPROVAL, engine().uploadSingleIdentity(TransactionType.CREATE_UPLOAD_SID, file, file));
		assertNull("nothing is written before the approval", query("SELECT SID FROM CUSTOMER WHERE CIF_BANK = ?", "00001001"));

		// The switch to the checker matters, because pending() reads the CHECKER's approval list.
		login(CHECKER, "checker");
		AVMApplicationData data = pending("SID1.TXT");
		assertNotNull("the checker's list shows the upload", data);
		assertFalse(engine().authorizeSid(data).isError());
		assertEquals("IDD0101AB123456", query("SELECT SID FROM CUSTOMER WHERE CIF_BANK = ?", "00001001"));
		assertEquals("IDD0101CD654321", query("SELECT SID FROM CUSTOMER WHERE CIF_BANK = ?", "00001002"));
		assertEquals("the description '-' is stored as none", null, query("SELECT DESCRIPTION FROM SINGLE_IDENTITY WHERE SID = ?", "IDD0101AB123456"));
		// CREATED_BY records the submitting admin, not the approving checker.
		assertEquals("admin", query("SELECT CREATED_BY FROM SINGLE_IDENTITY WHERE SID = ?", "IDD0101CD654321"));
		assertNull(pending("SID1.TXT"));
	}

	@Test
	public void uploadRejected() throws Exception {
		login(ADMIN, "admin");
		SingleIdentityFile file = file("SID2.TXT", "00001003,IDD0101EF000001,OK,-");
		engine().uploadSingleIdentity(TransactionType.CREATE_UPLOAD_SID, file, file);

		login(CHECKER, "checker");
		AVMApplicationData data = pending("SID2.TXT");
		assertNotNull(data);
		assertFalse(engine().rejectSid(data, "wrong file", file).isError());
		assertNull(pending("SID2.TXT"));
		// After a rejection both the customer row and the upload table stay untouched.
		assertNull(query("SELECT SID FROM CUSTOMER WHERE CIF_BANK = ?", "00001003"));
		assertNull(query("SELECT SID FROM SINGLE_IDENTITY WHERE SID = ?", "IDD0101EF000001"));
	}
}
