package draritor.avantrade.sinvest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.engine.CustomerEngine;
import draritor.avantrade.sinvest.model.engine.UploadIfuaSuspensionEngine;
import draritor.avantrade.support.ApprovalTestSupport;
import draritor.avantrade.ut.model.domain.UTTransactionUploadGroup;
import draritor.avantrade.ut.model.engine.UTTransactionUploadEngine;
import draritor.avm.domain.AVMApplicationData;

/**
 * IFUA suspension files, through UploadIfuaSuspensionEngine and UTTransactionUploadEngine as the upload,
 * approval and rejected pages call them, on the shipped schema and seed.
 */
public class IfuaSuspensionUploadTest extends ApprovalTestSupport {

	private static final String SUSPENDED = "SELECT SUBS_SUSPENSION * 10 + RED_SUSPENSION FROM INV_ACCOUNT_MAPPING WHERE INV_FUND_UNIT_ACCOUNT = ?";

	/** A row as the upload page reads it: the 14 columns (dates as digits) and the customer id. */
	private static List<Object> row(String classification, String sid, String ifua, String type, Date effective, String customerId) {
		String day = new SimpleDateFormat("yyyyMMdd").format(effective);
		return new ArrayList<Object>(Arrays.asList("1", classification, "SA001", "Bank", sid, ifua, "Name", type, "Court order", "",
				day, day + "090000", "", "", customerId));
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> upload(String fileName, List<Object>... rows) throws Exception {
		maker();
		UploadIfuaSuspensionEngine engine = bean("uploadIfuaSuspensionEngine");
		return engine.processImportFile(fileName, "IFUA Suspension Inquiry", rows, null);
	}

	private static AVMApplicationData waiting(String fileName) throws Exception {
		return toApprove(TransactionType.CREATE_IFUA_SUSPENSION,
				o -> fileName.equals(((UTTransactionUploadGroup) o).getTrxIfuaSuspensionUpload().getFileName()));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void anApprovedFileSuspendsTodayAndSchedulesLaterDates() throws Exception {
		Date tomorrow = new Date(System.currentTimeMillis() + 86400000L);
		Map<String, Object> result = upload("ifua-approve.xls",
				row("Suspension", "IDD0101SA001001", "SA001100101F0001", "Subscription", new Date(), "52200000-0000-0000-0000-000000000001"),
				row("Suspension", "IDD0201SA002001", "SA001100201C0001", "Redemption", tomorrow, "52200000-0000-0000-0000-000000000002"));
		assertEquals(ReturnCode.UPLOAD_SUCCESS, result.get("returnCode"));
		assertEquals(2, result.get("successCount"));
		assertEquals("nothing changes before approval", 0, number(SUSPENDED, "SA001100101F0001"));
		assertEquals("a file name once submitted is refused", ReturnCode.DUPLICATE_IFUA_FILE,
				upload("ifua-approve.xls", row("Suspension", "IDD0101SA001001", "SA001100101F0001", "Redemption", new Date(),
						"52200000-0000-0000-0000-000000000001")).get("returnCode"));

		AVMApplicationData item = waiting("ifua-approve.xls");
		assertNotNull(item);
		UTTransactionUploadEngine engine = bean("UTTransactionUploadEngine");
		assertEquals(ReturnCode.UPLOAD_SUCCESS, engine.authorizeTransactionUpload(Module.UPLOAD_IFUA_SUSPENSION, item));
		assertEquals(-10, number(SUSPENDED, "SA001100101F0001"));
		assertEquals("a later date waits", 0, number(SUSPENDED, "SA001100201C0001"));
		assertEquals(1, number("SELECT COUNT(*) FROM IFUA_SUSPENSION_PENDING WHERE ACCOUNT_NUMBER = ?", "SA001100201C0001"));
		assertEquals(1, number("SELECT COUNT(*) FROM UT_TRX_IFUA_SUSPENSION_STG WHERE STATUS = ?", "PENDING"));
		CustomerEngine customers = bean("customerEngine");
		assertEquals(Integer.valueOf(-1), customers.getCustomerSuspensionStatus(
				java.util.UUID.fromString("52200000-0000-0000-0000-000000000001")).getSubscription());
	}

	/** The engine turns a row's dates into Date values in place, so each upload reads the file anew. */
	private static List<Object> lifting() {
		return row("Lifting of Suspension", "IDD0201SA002001", "SA001100201C0001", "Subscription", new Date(),
				"52200000-0000-0000-0000-000000000002");
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aRejectedFileComesBackAndItsNameIsFreeAgain() throws Exception {
		assertEquals(ReturnCode.UPLOAD_SUCCESS, upload("ifua-reject.xls", lifting()).get("returnCode"));
		AVMApplicationData item = waiting("ifua-reject.xls");
		UTTransactionUploadEngine engine = bean("UTTransactionUploadEngine");
		assertEquals(ReturnCode.AVM_TRANSACTION_REJECTED, engine.rejectTransactionUpload(item, Module.UPLOAD_IFUA_SUSPENSION, "Wrong file",
				(UTTransactionUploadGroup) draritor.util.Serialization.deserializedObject(item.getSerializedData())));
		assertNotNull(rejected(TransactionType.CREATE_IFUA_SUSPENSION,
				o -> "ifua-reject.xls".equals(((UTTransactionUploadGroup) o).getTrxIfuaSuspensionUpload().getFileName())));
		assertEquals(0, number("SELECT COUNT(*) FROM UT_TRX_IFUA_SUSPENSION_STG WHERE FILE_NAME = ?", "ifua-reject.xls"));
		assertEquals(ReturnCode.UPLOAD_SUCCESS, upload("ifua-reject.xls", lifting()).get("returnCode"));
	}
}
