/*
 * Runs the IPO allotment upload from start to finish. The maker generates the allotment file for
 * ORI029 and reads it with Jackcess to confirm both bookings are listed. The maker then reads back
 * a one-row file built by upload, wraps the allotments in a group and submits it; the checker
 * finds it with toApprove and authorizes or rejects it. Each test uses a different booking
 * (BID30001 or BID30002), so one test's status changes never reach the other. processStatus and
 * number check the tables directly after each step.
 */
package draritor.avantrade.fi.allotmentupload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.junit.Test;

import com.healthmarketscience.jackcess.ColumnBuilder;
import com.healthmarketscience.jackcess.DataType;
import com.healthmarketscience.jackcess.Database;
import com.healthmarketscience.jackcess.Table;
import com.healthmarketscience.jackcess.TableBuilder;

import draritor.avantrade.fi.model.domain.Allotment;
import draritor.avantrade.fi.model.domain.AllotmentGroup;
import draritor.avantrade.fi.model.engine.AllotmentEngine;
import draritor.avantrade.foundation.model.constant.ProcessStatus;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.support.ApprovalTestSupport;
import draritor.avm.domain.AVMApplicationData;

/**
 * The IPO allotment upload as its screens run it (the shipped Spring context, mappers, schema, seed and
 * allotment folders on H2): the maker downloads the allotment file of ORI029 listing its two bookings
 * waiting for allotment, uploads it filled in, and submits it; the checker's approval turns the allotted
 * booking into a transaction ready for settlement. A second upload, rejected by the checker, sends its
 * booking back to wait for allotment.
 */
public class FIAllotmentUploadTest extends ApprovalTestSupport {

	/**
	 * These ids must match the seeded product and its two bookings waiting for allotment.
	 */
	private static final UUID ORI029 = UUID.fromString("72900000-0000-0000-0000-000000000061");
	private static final UUID BUDI_BOOKING = UUID.fromString("73000000-0000-0000-0000-000000000121");
	private static final UUID MAJU_BOOKING = UUID.fromString("73000000-0000-0000-0000-000000000122");

	@Test
	public void approvedAllotmentMakesTheBookingATransactionToSettle() throws Exception {
		maker();
		AllotmentEngine engine = bean("AllotmentEngine");
		// The same date-only day is passed to generating, reading and grouping the file, so all
		// three steps refer to the same allotment day.
		Date today = DateUtil.getDateOnly(new Date());
		File download = engine.generateAllotmentFile(ORI029, "ORI029", today);
		assertNotNull(download);
		Set<String> bids = new HashSet<String>();
		// The downloaded database is opened read-only. Each row is reduced to "bid/account", so
		// the check below only needs the two seeded pairs to be present.
		Database db = Database.open(download, true);
		for (Map<String, Object> row : db.getTable("ALLOTMENT")) {
			bids.add(row.get("BID_NUM") + "/" + row.get("SECURITY_ACCOUNT"));
		}
		db.close();
		assertTrue(bids.contains("BID30001/SA1001") && bids.contains("BID30002/SA1002"));

		// The file has one row, so exactly one allotment comes back, and its bid and security
		// account tie it to BUDI_BOOKING's trxId.
		List<Allotment> allotments = engine.readAllotmentFile(new FileInputStream(upload("BID30001", "SA1001", "40000000")), ORI029, "ORI029", today);
		assertEquals(1, allotments.size());
		assertEquals(BUDI_BOOKING, allotments.get(0).getTrxId());
		AllotmentGroup group = group(allotments, today);
		assertFalse(engine.submitAllotment(TransactionType.CREATE_FI_IPO_ALLOTMENT, group, group, null).isError());
		// Submitting only marks the booking as pending allotment; nothing is settled until the
		// checker approves.
		assertEquals(ProcessStatus.PENDING_ALLOTMENT.getCode(), processStatus(BUDI_BOOKING));

		// The predicate matches on the first allotment's trxId, which picks this test's item out
		// of the checker's queue.
		AVMApplicationData waiting = toApprove(TransactionType.CREATE_FI_IPO_ALLOTMENT,
				o -> BUDI_BOOKING.equals(((AllotmentGroup) o).getAllotments().get(0).getTrxId()));
		assertNotNull(waiting);
		assertFalse(engine.authorizeAllotment(waiting).isError());
		assertEquals(ProcessStatus.END_FLOW.getCode(), processStatus(BUDI_BOOKING));
		// Approval creates the FI_TRANSACTION in PRE_STL, with the 40000000 taken from the file's
		// ALLOTTED column as its face value.
		assertEquals(1, number("SELECT COUNT(*) FROM FI_TRANSACTION WHERE TRX_ID = ? AND PROCESS_STATUS = 'PRE_STL' AND FACE_VALUE = 40000000", BUDI_BOOKING));
		assertEquals(1, number("SELECT COUNT(*) FROM FI_ALLOTMENT WHERE TRX_ID = ?", BUDI_BOOKING));
	}

	@Test
	public void rejectedAllotmentSendsTheBookingBackToWaitForAllotment() throws Exception {
		maker();
		AllotmentEngine engine = bean("AllotmentEngine");
		Date today = DateUtil.getDateOnly(new Date());
		List<Allotment> allotments = engine.readAllotmentFile(new FileInputStream(upload("BID30002", "SA1002", "20000000")), ORI029, "ORI029", today);
		AllotmentGroup group = group(allotments, today);
		assertFalse(engine.submitAllotment(TransactionType.CREATE_FI_IPO_ALLOTMENT, group, group, null).isError());
		AVMApplicationData waiting = toApprove(TransactionType.CREATE_FI_IPO_ALLOTMENT,
				o -> MAJU_BOOKING.equals(((AllotmentGroup) o).getAllotments().get(0).getTrxId()));
		assertNotNull(waiting);
		assertFalse(engine.rejectAllotment(waiting, "wrong allotment", group).isError());
		// Rejection returns the booking to PRE_ORDER_MANAGEMENT and creates no FI_TRANSACTION.
		assertEquals(ProcessStatus.PRE_ORDER_MANAGEMENT.getCode(), processStatus(MAJU_BOOKING));
		assertEquals(0, number("SELECT COUNT(*) FROM FI_TRANSACTION WHERE TRX_ID = ?", MAJU_BOOKING));
	}

	/** An allotment file as the bank returns it: one allotted booking. */
	private static File upload(String bidNum, String securityAccount, String allotted) throws Exception {
		// createTempFile leaves an empty file behind. It is deleted so that only its unique name
		// is used, and Database.create writes the new database at that path.
		File file = File.createTempFile("allotment", ".mdb");
		file.delete();
		Database db = Database.create(file);
		// The three text columns are in the same order as the values passed to addRow below; the
		// allotted amount is stored as text too.
		Table table = new TableBuilder("ALLOTMENT")
				.addColumn(new ColumnBuilder("BID_NUM", DataType.TEXT).setMaxLength().toColumn())
				.addColumn(new ColumnBuilder("SECURITY_ACCOUNT", DataType.TEXT).setMaxLength().toColumn())
				.addColumn(new ColumnBuilder("ALLOTTED", DataType.TEXT).setMaxLength().toColumn()).toTable(db);
		table.addRow(bidNum, securityAccount, allotted);
		db.close();
		return file;
	}

	private static AllotmentGroup group(List<Allotment> allotments, Date date) {
		AllotmentGroup group = new AllotmentGroup();
		group.setAllotmentGroupId(UUID.randomUUID());
		group.setAllotments(allotments);
		group.setAllotmentDate(date);
		// The product code is fixed to ORI029, the product every upload in this class is for.
		group.setProductCode("ORI029");
		return group;
	}

	private static String processStatus(UUID trxId) throws Exception {
		try (java.sql.Connection c = connection();
				java.sql.PreparedStatement ps = c.prepareStatement("SELECT PROCESS_STATUS FROM FI_IPO_ORDER WHERE TRX_ID = ?")) {
			ps.setObject(1, trxId);
			try (java.sql.ResultSet rs = ps.executeQuery()) {
				// The result of next() is not checked, so the booking must exist; with no row,
				// getString throws SQLException.
				rs.next();
				return rs.getString(1);
			}
		}
	}
}
