package draritor.avantrade.sinvest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.junit.Test;

import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.dao.DataAccessException;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.SingleIdentityFile;
import draritor.avantrade.foundation.model.domain.UploadFailSidReport;
import draritor.avantrade.sinvest.model.dao.ImportDataDAO;
import draritor.avantrade.sinvest.model.domain.InvestmentAccountMapping;
import draritor.avantrade.sinvest.model.engine.ImportDataEngine;
import draritor.avantrade.support.ApprovalTestSupport;
import draritor.avantrade.ut.model.domain.Dividend;
import draritor.avantrade.ut.model.domain.UploadCustomerPersonalDetail;
import draritor.avantrade.ut.model.domain.UploadSubscriptionFileDetail;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

/**
 * S-INVEST result files, through ImportDataEngine as the import, confirm, IFUA approval and outgoing pages call it,
 * on the shipped schema and seed.
 */
public class SinvestImportDataTest extends ApprovalTestSupport {

	private static final String IFUA_OF = "SELECT COUNT(*) FROM INV_ACCOUNT_MAPPING WHERE INV_FUND_UNIT_ACCOUNT IS NOT NULL AND CLIENT_CODE = ?";

	/** An IFUA file's rows as the import page reads them (pipe columns; 3 the IFUA, 5 the client code). */
	private static ReturnCode importIfua(String fileName, String[]... rows) throws Exception {
		maker();
		ImportDataEngine engine = bean("importDataEngine");
		return engine.processImportFile(fileName, "INV", new ArrayList<Object[]>(Arrays.asList((Object[][]) rows)), null, null, null,
				new ArrayList<UploadCustomerPersonalDetail>(), new ArrayList<UploadSubscriptionFileDetail>(), "test");
	}

	private static AVMApplicationData waiting(String fileName) throws Exception {
		return toApprove(TransactionType.UPDATE_INV_FUND_ACC, o -> fileName.equals(((InvestmentAccountMapping) o).getFileName()));
	}

	@Test
	public void anIfuaFileGivesItsIfuasOnceApproved() throws Exception {
		assertEquals(ReturnCode.UPLOAD_SUCCESS, importIfua("ifua-budi.txt",
				new String[] { "1", "SA001", "IDD0101SA001001", "SA0011BUDI01F001", "Budi Santoso", "BUDI01" }));
		assertEquals(ReturnCode.UPLOAD_SUCCESS, importIfua("ifua-maju.txt",
				new String[] { "1", "SA001", "IDD0201SA002001", "SA0011MAJU02F001", "PT Maju Bersama", "MAJU02" }));
		assertEquals("nothing changes before approval", 0, number(IFUA_OF, "BUDI01"));
		maker();
		assertNotNull("the maker's outgoing list holds the file", find(avm().getPendingTransactions(ADMIN,
				TransactionType.UPDATE_INV_FUND_ACC.getCode()), o -> "ifua-budi.txt".equals(((InvestmentAccountMapping) o).getFileName())));

		ImportDataEngine engine = bean("importDataEngine");
		AVMApplicationData budi = waiting("ifua-budi.txt");
		assertNotNull(budi);
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_INSERT, engine.authorizeInvFund(budi));
		assertEquals(1, number(IFUA_OF, "BUDI01"));

		AVMApplicationData maju = waiting("ifua-maju.txt");
		assertNotNull(maju);
		assertEquals(false, engine.rejectInvFund(maju, "Wrong file", (InvestmentAccountMapping) null).isError());
		assertNull("a rejected file leaves the checker's list", waiting("ifua-maju.txt"));
		assertEquals(0, number(IFUA_OF, "MAJU02"));
	}

	@Test
	public void anSidFailReportIsKeptPerRow() throws Exception {
		maker();
		UploadFailSidReport row = new UploadFailSidReport();
		row.setReportDate(new Date());
		row.setFullName("Andi Wijaya");
		row.setRegistrationStatus("Failed");
		row.setFailedReason("ID number already registered");
		ImportDataEngine engine = bean("importDataEngine");
		List<UploadFailSidReport> rows = new ArrayList<>(Arrays.asList(row));
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_INSERT, engine.processImportFile("sid-fail-inst.xlsx", "SID_FAIL_INST", null, null, rows,
				null, null, null, "test"));
		assertEquals(-1, number("SELECT REPORT_TYPE FROM SINVEST_SID_REPORT WHERE FULL_NAME = ?", "Andi Wijaya"));
	}

	/** A row of an SID registration result as the import page reads it (79 columns: 5 the SID, 78 the client code). */
	private static Object[] sidRow(String sid, String clientCode, String name) {
		String[] row = new String[79];
		Arrays.fill(row, "");
		row[5] = sid;
		row[9] = name;
		row[78] = clientCode;
		return row;
	}

	private static ReturnCode importFile(String fileName, String type, Object[] row) throws Exception {
		maker();
		ImportDataEngine engine = bean("importDataEngine");
		return engine.processImportFile(fileName, type, new ArrayList<Object[]>(Arrays.asList(new Object[][] { row })), null, null, null,
				null, null, "test");
	}

	@Test
	public void eachSidResultFileSubmitsOnlyItsOwnRows() throws Exception {
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_INSERT, importFile("sid-result-a.xls", "SID", sidRow("IDD1412SITI0009", "C0000003", "Siti")));
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_INSERT, importFile("sid-result-b.xls", "SID", sidRow("IDD1412SITI0009", "C0000003", "Siti")));
		AVMApplicationData second = toApprove(TransactionType.CREATE_UPLOAD_SID,
				o -> "sid-result-b.xls".equals(((SingleIdentityFile) o).getFilename()));
		assertNotNull(second);
		SingleIdentityFile file = (SingleIdentityFile) Serialization.deserializedObject(second.getSerializedData());
		assertEquals(1, file.getSidUploads().size());
		assertEquals(2, number("SELECT COUNT(*) FROM SINVEST_SID_REPORT WHERE REGISTRATION_STATUS = 'Success' AND SID = ?", "IDD1412SITI0009"));
	}

	@Test
	public void aFailedCustomerLookupOfAnSidFileReachesTheConfirmPage() throws Exception {
		maker();
		ImportDataEngine engine = new ImportDataEngine();
		engine.setImportDataDAO(new ImportDataDAO() {
			@Override
			public Customer getCustomerByClientCode(String clientCode) throws DataAccessException {
				throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode());
			}
		});
		try {
			engine.processImportFile("sid-result-c.xls", "SID", new ArrayList<Object[]>(Arrays.asList(new Object[][] {
					sidRow("IDD1412SITI0009", "C0000003", "Siti") })), null, null, null, null, null, "test");
			fail("the failed lookup is not an empty import");
		} catch (DataAccessException e) {
			assertEquals(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e.getCode());
		}
	}

	@Test
	public void aDistributedIncomeFileDeclaresADividendForApproval() throws Exception {
		ReturnCode result = importFile("dividend.txt", "DISTRIBUTED", new String[] { "1", "BPADF01", "Batavia Dividend Fund", "BPAM", "Batavia",
				"CB01", "Custodian", "20261201", "20261202", "0.43" });
		assertNotNull(result);
		assertEquals(false, result.isError());
		AVMApplicationData waiting = toApprove(TransactionType.CREATE_DIVIDEND,
				o -> o instanceof Dividend && new java.math.BigDecimal("0.43").compareTo(((Dividend) o).getDividendRate()) == 0);
		assertNotNull(waiting);
		Dividend dividend = (Dividend) Serialization.deserializedObject(waiting.getSerializedData());
		assertEquals(UUID.fromString("73400000-0000-0000-0000-000000000005"), dividend.getProductId());
		assertNotNull("the units outstanding on the cum-date", dividend.getOutstandingUnit());
	}
}
