package draritor.avantrade.sinvest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;
import org.zkoss.util.media.AMedia;
import org.zkoss.util.media.Media;
import org.zkoss.zk.ui.event.UploadEvent;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;

import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.engine.CustomerEngine;
import draritor.avantrade.report.ZkExecutionTestSupport;
import draritor.avantrade.sinvest.model.engine.UploadIfuaSuspensionEngine;
import draritor.avantrade.sinvest.web.ifua.suspension.controller.UploadIfuaSuspensionCreateComposer;
import draritor.avantrade.ut.model.domain.UTTransactionUploadGroup;
import draritor.avantrade.ut.model.engine.UTTransactionUploadEngine;
import draritor.avm.domain.AVMApplicationData;

/**
 * IFUA suspension files, through UploadIfuaSuspensionEngine and UTTransactionUploadEngine as the upload,
 * approval and rejected pages call them, on the shipped schema and seed.
 */
public class IfuaSuspensionUploadTest extends ZkExecutionTestSupport {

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

	/** A maker whose branch has no approval model: the file is staged and applied at once. */
	@Test
	@SuppressWarnings("unchecked")
	public void withoutAnApprovalModelTheFileAppliesAtOnce() throws Exception {
		login(ADMIN, "admin", java.util.UUID.randomUUID());
		UploadIfuaSuspensionEngine engine = bean("uploadIfuaSuspensionEngine");
		Map<String, Object> result = engine.processImportFile("ifua-no-workflow.xls", "IFUA Suspension Inquiry", new List[] {
				row("Suspension", "IDD0201SA002001", "SA0011MAJU01F001", "Redemption", new Date(), "52200000-0000-0000-0000-000000000002") }, null);
		assertEquals(ReturnCode.UPLOAD_SUCCESS, result.get("returnCode"));
		assertEquals(1, result.get("successCount"));
		assertEquals(-1, number(SUSPENDED, "SA0011MAJU01F001"));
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

	/** The upload page reads a row whose closing date cells are left blank (the sheet ends after column 11). */
	@Test
	public void anUploadReadsARowWithoutClosingDates() throws Exception {
		String[] header = { "No.", "Classification", "SA Code", "SA Name", "SID", "Investor Fund Unit A/C No.", "Investor Fund Unit A/C Name",
				"Suspension Type", "Suspension Reason", "Description", "Effective Date", "Effective Date Input Time", "Closing Date",
				"Closing Date Input Time" };
		String maju = "52200000-0000-0000-0000-000000000002";
		if (SinvestKycAriaExportTest.sid(maju) == null) {
			execute("UPDATE CUSTOMER SET SID = ? WHERE CUSTOMER_ID = ?", "IDD0201SA002001", maju);
		}
		String[] data = { "1", "Suspension", "SA001", "Bank", SinvestKycAriaExportTest.sid(maju), "", "PT Maju Bersama", "Subscription",
				"Court order", "-",
				"20261216", "20261216090000" };
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (HSSFWorkbook workbook = new HSSFWorkbook()) {
			HSSFSheet sheet = workbook.createSheet();
			String[][] rows = { header, data };
			for (int r = 0; r < rows.length; r++) {
				HSSFRow row = sheet.createRow(r);
				for (int c = 0; c < rows[r].length; c++) {
					row.createCell(c).setCellValue(rows[r][c]);
				}
			}
			workbook.write(out);
		}
		UploadIfuaSuspensionCreateComposer page = controls(new UploadIfuaSuspensionCreateComposer());
		Listbox type = (Listbox) get(page, "ltbFileType");
		Listitem ifua = new Listitem("IFUA Suspension Inquiry", "IFUA Suspension Inquiry");
		type.appendChild(ifua);
		type.setSelectedItem(ifua);
		page.onUpload$btnImportData(new UploadEvent("onUpload", type,
				new Media[] { new AMedia("ifua-no-closing.xls", "xls", "application/vnd.ms-excel", out.toByteArray()) }));
		assertEquals(1, page.getArgs().get("ifuaCount"));
	}
}
