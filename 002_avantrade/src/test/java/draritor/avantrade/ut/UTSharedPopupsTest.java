/*
 * Exercises the engine calls behind the unit trust screens' shared popups and helpers. Each test
 * stands alone on the seed: investment account search, sales listing with the certificate check,
 * investment managers with their products, and the spreadsheet reader of the fee upload. Count and
 * list calls take the same criteria, so the tests compare them to confirm that paging agrees with
 * counting. The spreadsheet test builds its workbook in memory with POI and reads it back from a
 * byte stream.
 */
package draritor.avantrade.ut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

import draritor.DraritorException;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.domain.InvestmentAccountExt;
import draritor.avantrade.foundation.model.domain.Sales;
import draritor.avantrade.foundation.model.domain.SalesCertification;
import draritor.avantrade.foundation.model.engine.AccountEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.SalesEngine;
import draritor.avantrade.support.ApprovalTestSupport;
import draritor.avantrade.ut.model.domain.InvestmentManager;
import draritor.avantrade.ut.model.engine.ProductEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.avantrade.ut.web.util.ExcelUtil;

/**
 * The shared popups and helpers of the unit trust screens through the engine calls they
 * make, on the shipped Spring context, schema and seed (H2 in memory).
 */
public class UTSharedPopupsTest extends ApprovalTestSupport {

	/**
	 * The seeded sales person who holds an unexpired certificate.
	 */
	private static final UUID RM001 = UUID.fromString("72100000-0000-0000-0000-000000000071");

	/** The investment account popup (SearchAllInvestmentAccountComposer): counted and listed by customer name. */
	@Test
	public void investmentAccountPopupFindsAccountsByCustomerName() throws Exception {
		AccountEngine engine = bean("accountEngine");
		// Account number and name are empty strings, so only the name text "maju" narrows the
		// search.
		InvestmentAccountExt criteria = new InvestmentAccountExt();
		criteria.setInvAccountNo("");
		criteria.setInvAccountName("");
		long count = engine.getCountInvestmentAccount(criteria, "", "maju", "");
		List<InvestmentAccountExt> page = engine.getListInvestmentAccount(criteria, "", "maju", "", 0, 10);
		assertTrue(count > 0);
		// The page holds at most 10 rows, so it equals the count when fewer than 10 accounts
		// match.
		assertEquals(Math.min(count, 10), page.size());
		// A name that matches nothing counts zero.
		assertEquals(0, engine.getCountInvestmentAccount(criteria, "", "nobody such", ""));
	}

	/**
	 * The sales popup (UTSearchSalesComposer) lists the sales; only one holding an unexpired
	 * certificate of the type named "WAPERD CERTIFICATE" may be chosen (RM001 holds one).
	 */
	@Test
	public void salesPopupOffersSalesAndChecksTheirWaperdCertificate() throws Exception {
		SalesEngine sales = bean("salesEngine");
		ReferenceLookupEngine lookups = bean("ReferenceLookupEngine");
		// The first page of up to 10 for the text RM00. Because the count for the same text must
		// equal the page size, fewer than 10 sales may match.
		List<Sales> listed = sales.selectListSalesTransaction("RM00", "", 0, 10);
		assertEquals(sales.countSalesPopupTransaction("RM00", ""), listed.size());
		assertTrue(listed.size() >= 2);
		List<SalesCertification> certificates = sales.getSalesCertificationById(RM001);
		// Only the first certificate is checked. Its type is stored as a lookup id and is resolved
		// here to its value.
		assertEquals("WAPERD CERTIFICATE", lookups.getLookupById(certificates.get(0).getDocumentType()).getLookupValue());
		// The expiry must lie strictly after the current time.
		assertTrue(certificates.get(0).getExpiredDate().after(new Date()));
	}

	/**
	 * The lists InputDataUtils fills on the management fee screens (an area not yet brought to
	 * work, so through their engine calls): the investment managers and each one's products.
	 */
	@Test
	public void managementFeeListsComeFromTheEngines() throws Exception {
		ProductEngine products = bean("utProductEngine");
		UTReferenceLookupEngine utLookups = bean("UTReferenceLookupEngine");
		List<InvestmentManager> managers = products.searchInvestmentManager();
		assertTrue(managers.size() >= 2);
		// The flags are OR-accumulated, so one manager with products is enough and managers with
		// none are allowed.
		boolean anyProducts = false;
		for (InvestmentManager manager : managers) {
			anyProducts |= !utLookups.getProductByInvestmentManager(manager.getInvManagerId()).isEmpty();
		}
		assertTrue(anyProducts);
	}

	/**
	 * The management fee upload reads its sheet with ExcelUtil: a row per line under the headers,
	 * numbers as text; a sheet whose header row has another width is refused.
	 */
	@Test
	public void excelSheetIsReadUnderItsHeaders() throws Exception {
		// A header row plus one data row. FEE is written as a number so that the reader's
		// conversion of numbers to text is exercised.
		XSSFWorkbook workbook = new XSSFWorkbook();
		Sheet sheet = workbook.createSheet();
		Row header = sheet.createRow(0);
		header.createCell(0).setCellValue("FUND");
		header.createCell(1).setCellValue("FEE");
		Row line = sheet.createRow(1);
		line.createCell(0).setCellValue("MAMBF");
		line.createCell(1).setCellValue(1500);
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		workbook.write(file);
		workbook.close();

		// Reads sheet 0 with two keys for the two header columns; the pattern applies to date
		// cells.
		List<HashMap<String, String>> rows = ExcelUtil.readExcel(new ByteArrayInputStream(file.toByteArray()), 0,
				new String[] { "fund", "fee" }, "dd/MM/yyyy");
		assertEquals(1, rows.size());
		assertEquals("MAMBF", rows.get(0).get("fund"));
		// A numeric cell comes back as a double's text, so 1500 reads as "1500.0".
		assertEquals("1500.0", rows.get(0).get("fee"));
		try {
			// One key against a two-column header must throw with FILE_HEADER_INVALID; reaching
			// fail() means the sheet was accepted.
			ExcelUtil.readExcel(new ByteArrayInputStream(file.toByteArray()), 0, new String[] { "fund" }, "dd/MM/yyyy");
			fail("a header row of another width is refused");
		} catch (DraritorException e) {
			assertEquals(ReturnCode.FILE_HEADER_INVALID.getCode(), e.getCode());
		}
	}
}
