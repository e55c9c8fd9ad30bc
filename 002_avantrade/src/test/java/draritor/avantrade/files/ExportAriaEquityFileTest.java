package draritor.avantrade.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import net.lingala.zip4j.core.ZipFile;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.zkoss.util.media.AMedia;
import org.zkoss.util.media.Media;
import org.zkoss.zk.ui.event.UploadEvent;
import org.zkoss.zul.Button;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Window;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.FileTypeUnitTrust;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SecurityType;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.ProductLookup;
import draritor.avantrade.foundation.model.domain.SettingGenerator;
import draritor.avantrade.foundation.model.domain.SettingGeneratorProduct;
import draritor.avantrade.foundation.model.engine.AriaEngine;
import draritor.avantrade.foundation.model.engine.ExportFileEngine;
import draritor.avantrade.foundation.model.engine.SettingGeneratorEngine;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.web.equityfile.controller.EquityUploadFileComposer;
import draritor.avantrade.foundation.web.equityfile.controller.EquityUploadFileMainWindowComposer;
import draritor.avantrade.foundation.web.exportfile.controller.FoundationExportFileCreateConfirmComposer;
import draritor.avantrade.foundation.web.exportfile.controller.MainWinExportFile;
import draritor.avantrade.report.ZkExecutionTestSupport;

/**
 * The export, ARIA and equity files as the program joins them (the shipped Spring context, schema,
 * seed and working folder on H2 in memory): the seeded ordered unit trust transactions of today and
 * yesterday (EQF01, EQF02) are exported into password zips, listed in the ARIA files, and an equity
 * file is stored and loaded.
 */
public class ExportAriaEquityFileTest extends ZkExecutionTestSupport {

	private static final UUID GROWTH = UUID.fromString("52000000-0000-0000-0000-000000004001");
	private static final UUID STANDARD = UUID.fromString("52000000-0000-0000-0000-000000001011");
	private static final UUID PIPE = UUID.fromString("52000000-0000-0000-0000-000000001021");

	private static Date today() {
		return DateUtil.getDateOnly(new Date());
	}

	private static Date daysAgo(int days) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(today());
		cal.add(Calendar.DAY_OF_MONTH, -days);
		return cal.getTime();
	}

	/** the zip's one file, opened with the password of the system parameter GENERATE_FILE_ZIP */
	private static String unzip(File zip) throws Exception {
		File dir = Files.createTempDirectory("export").toFile();
		ZipFile file = new ZipFile(zip);
		assertTrue(file.isEncrypted());
		file.setPassword("Avantrade1zip");
		file.extractAll(dir.getPath());
		File[] files = dir.listFiles();
		String text = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
		FileUtils.deleteDirectory(dir);
		return text;
	}

	@Test
	public void exportWritesTheOrderedTransactionsOfTheTickedProductIntoPasswordZips() throws Exception {
		// a setting generator of EQF01 as its screen makes it (pipe delimited, with header, .txt)
		SettingGeneratorEngine generators = bean("FoundationSettingGeneratorEngine");
		SettingGenerator sg = new SettingGenerator();
		sg.setSettingGeneratorId(UUID.randomUUID());
		sg.setSettingGeneratorName("Export test");
		sg.setExtention("txt");
		sg.setTemplate(STANDARD);
		sg.setTemplateValue("Standard");
		sg.setHeaderFlag((short) -1);
		sg.setDelimiter(PIPE);
		SettingGeneratorProduct sgp = new SettingGeneratorProduct();
		sgp.setSettingGeneratorProductId(UUID.randomUUID());
		sgp.setSettingGeneratorId(sg.getSettingGeneratorId());
		sgp.setProductId(GROWTH);
		sg.setProducts(Collections.singletonList(sgp));
		generators.submitSettingGenerator(TransactionType.CREATE_SETTING_GENERATOR, sg, sg, null);
		File exported = ContextHelper.getWorkingDirectory("exported/Export test");
		try {
			for (FileTypeUnitTrust ft : FileTypeUnitTrust.values()) {
				generators.createTemplateFile(ft.getValue(), "Standard", GROWTH, SecurityType.UNIT_TRUST.getCode());
			}
			assertEquals("the export writes with the delimiter's value", "|", generators.getSettingGeneratorByProductId(GROWTH).getDelimiterValue());

			ExportFileEngine engine = bean("ExportFileEngine");
			List<ProductLookup> products = new ArrayList<ProductLookup>();
			for (ProductLookup product : engine.listProduct(SecurityType.UNIT_TRUST, null, null)) {
				if (product.getProductId().equals(GROWTH)) {
					products.add(product);
				}
			}
			assertEquals("First Custody Bank", products.get(0).getCustodyName());
			// the staging export finds the same transactions by the product's code
			assertEquals(engine.loadTransactionList("REDEMPTION", "ORD", daysAgo(1), today(), GROWTH, ""),
					engine.loadTransactionSTGList("REDEMPTION", "ORD", daysAgo(1), today(), "EQF01", ""));
			assertEquals(1, engine.loadTransactionSTGList("REDEMPTION", "ORD", daysAgo(1), today(), "EQF01", "").size());

			// the confirmation page of the export, as the create page opens it
			MainWinExportFile main = new MainWinExportFile();
			Window win = add(main, new Window(), "winExportFileConfirm");
			Label error = add(win, new Label(), "errCommonError");
			add(win, new Grid(), "gridSearchResult");
			arg.put("products", products);
			arg.put("ltbSecurityTypeValue", SecurityType.UNIT_TRUST.getCode());
			arg.put("beginDate", daysAgo(30));
			arg.put("endDate", daysAgo(10));
			FoundationExportFileCreateConfirmComposer confirm = new FoundationExportFileCreateConfirmComposer();
			confirm.doAfterCompose(win);
			confirm.onClick$btnConfirm(null);
			assertTrue("no transaction in the period: nothing is made", error.isVisible());
			assertTrue(opened.isEmpty());

			arg.put("beginDate", daysAgo(1));
			arg.put("endDate", today());
			confirm.onClick$btnConfirm(null);
			assertEquals(1, opened.size());
			assertFalse(error.isVisible());
			String stamp = new SimpleDateFormat("yyyyMMdd").format(new Date());
			File dir = new File(exported, "EQF01_" + stamp);
			List<String> names = Arrays.asList(dir.list());
			Collections.sort(names);
			assertEquals("[First Custody Bank_Growth Equity Fund_ALLCUSTOMER_" + stamp + ".zip, First Custody Bank_Growth Equity Fund_REDEMPTION_"
					+ stamp + ".zip, First Custody Bank_Growth Equity Fund_SUBSCRIPTION_" + stamp + ".zip]", names.toString());
			// the seeded subscription of today (its account may be gone: the customer tests delete it)
			String subscriptions = unzip(new File(dir, "First Custody Bank_Growth Equity Fund_SUBSCRIPTION_" + stamp + ".zip")).replace("\r", "");
			assertTrue(subscriptions, subscriptions.startsWith("transactionDate|transactionNo|investorAccountNo|productCode|amount|units\n"
					+ stamp + "|TRX726001|"));
			assertTrue(subscriptions, subscriptions.endsWith("|EQF01|10000000|1000\n"));
		} finally {
			generators.submitSettingGenerator(TransactionType.DELETE_SETTING_GENERATOR, sg, null, sg);
			FileUtils.deleteDirectory(exported);
		}
	}

	@Test
	public void ariaWritesTheInvestorsAndHoldingsOfThePeriodOrNothing() throws Exception {
		AriaEngine engine = bean("ariaEngine");
		File out = ContextHelper.getWorkingDirectory(ResourceHelper.getAriaResource("enum.aria.file.out"));
		FileUtils.deleteDirectory(out);
		UUID firstAsset = UUID.fromString("52000000-0000-0000-0000-000000005001");
		// nothing of the first asset manager's products before 2020
		assertEquals(ReturnCode.ARIA_FILE_NOT_FOUND, engine.generateAriaFile(firstAsset, daysAgo(3660), daysAgo(3650), false, "IM01"));
		assertFalse(out.exists());

		assertEquals(ReturnCode.ARIA_FILE_SUCCESFULLY_GENERATED, engine.generateAriaFile(firstAsset, daysAgo(1), today(), false, "IM01"));
		List<String> names = Arrays.asList(out.list());
		Collections.sort(names);
		assertEquals("[ARIA_AUM_IM01.txt, ARIA_IND_IM01.txt, ARIA_INS_IM01.txt]", names.toString());
		String individuals = new String(Files.readAllBytes(new File(out, "ARIA_IND_IM01.txt").toPath()), StandardCharsets.UTF_8);
		assertTrue(individuals, individuals.contains("00001001|") && individuals.contains("00001003|"));
		String aum = new String(Files.readAllBytes(new File(out, "ARIA_AUM_IM01.txt").toPath()), StandardCharsets.UTF_8);
		assertTrue(aum, aum.contains("|EQF01|Growth Equity Fund|IM01|2|800|8000000"));
		FileUtils.deleteDirectory(out);
	}

	@Test
	public void equityUploadStoresTheFileAndLoadsItsPositions() throws Exception {
		String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
		String content = day + "|00001001|SID001|BBCA|Bank Central Asia|100|9000|900000\n"
				+ day + "|00001001|SID001|TLKM|Telkom Indonesia|200|4000|800000\n"
				+ day + "|00001002||ASII|Astra International|fifty|5000|250000\n";
		EquityUploadFileMainWindowComposer main = new EquityUploadFileMainWindowComposer();
		Window win = add(main, new Window(), "winEquityUploadFile");
		Button browse = add(win, new Button(), "btnBrowse");
		Button upload = add(win, new Button(), "btnUpload");
		upload.setDisabled(true);
		add(win, new Grid(), "gridFile");
		add(win, new Label(), "lblNotificationSuccess");
		add(win, new Label(), "lblNotificationFail");
		EquityUploadFileComposer screen = new EquityUploadFileComposer();
		screen.doAfterCompose(win);
		screen.onUpload$btnBrowse(new UploadEvent("onUpload", browse, new Media[] { new AMedia("equity.txt", "txt", "text/plain", content) }));
		assertFalse(upload.isDisabled());

		screen.uploadEquityFile();
		assertEquals(2, number("SELECT COUNT(*) FROM EQUITY_DATA WHERE CIF = ?", "00001001"));
		assertEquals("a record that does not fit the template is left out", 0, number("SELECT COUNT(*) FROM EQUITY_DATA WHERE CIF = ?", "00001002"));
		assertEquals(1700000, number("SELECT TOTAL_MARKET_VALUE FROM EQUITY_INVESTMENT_SUMMARY WHERE CIF = ? AND NUMBER_OF_STOCKS = 2"
				+ " AND CUSTOMER_ID = CAST('52200000-0000-0000-0000-000000000001' AS UUID)", "00001001"));

		// a second upload of the month replaces the first
		screen.uploadEquityFile();
		assertEquals(2, number("SELECT COUNT(*) FROM EQUITY_DATA WHERE CIF = ?", "00001001"));
	}

	@Test
	public void equityUploadTakesAValidFileBrowsedAfterOneOfAnotherExtension() throws Exception {
		EquityUploadFileMainWindowComposer main = new EquityUploadFileMainWindowComposer();
		Window win = add(main, new Window(), "winEquityUploadFile");
		Button browse = add(win, new Button(), "btnBrowse");
		Button upload = add(win, new Button(), "btnUpload");
		add(win, new Grid(), "gridFile");
		add(win, new Label(), "lblNotificationSuccess");
		add(win, new Label(), "lblNotificationFail");
		EquityUploadFileComposer screen = new EquityUploadFileComposer();
		screen.doAfterCompose(win);
		screen.onUpload$btnBrowse(new UploadEvent("onUpload", browse, new Media[] { new AMedia("equity.csv", "csv", "text/plain", "x") }));
		assertTrue(upload.isDisabled());
		screen.onUpload$btnBrowse(new UploadEvent("onUpload", browse, new Media[] { new AMedia("equity.txt", "txt", "text/plain", "x") }));
		assertFalse(upload.isDisabled());
	}

	/** A record the table refuses (a stock code over its 20 characters) fails the load instead of ending it quietly. */
	@Test(expected = DraritorException.class)
	public void equityLoadFailsOnARecordTheTableRefuses() throws Exception {
		File folder = ContextHelper.getWorkingDirectory(ResourceHelper.getFoundationResource("dpk.dir.auto.download"));
		String stamp = new SimpleDateFormat(ResourceHelper.getFoundationResource("dpk.file.auto.upload.dateformat")).format(new Date()).toUpperCase();
		FileUtils.writeStringToFile(new File(folder, ResourceHelper.getFoundationResource("equity.file.auto.upload") + stamp
				+ ResourceHelper.getFoundationResource("equity.file.auto.upload.extension")), new SimpleDateFormat("yyyyMMdd").format(new Date())
				+ "|00001001|SID001|BBCA-RIGHTS-ISSUE-2026-SERIES-A|Bank Central Asia Rights|50|100|5000\n", StandardCharsets.UTF_8);
		((draritor.avantrade.foundation.model.engine.CombinedStatementEngine) bean("CombinedStatementEngine")).uploadEquityData();
	}

	@Test(expected = DraritorException.class)
	public void equityLoadWithoutTodaysFileFails() throws Exception {
		File folder = ContextHelper.getWorkingDirectory(ResourceHelper.getFoundationResource("dpk.dir.auto.download"));
		for (File file : folder.listFiles()) {
			if (file.getName().startsWith(ResourceHelper.getFoundationResource("equity.file.auto.upload"))) {
				assertTrue(file.delete());
			}
		}
		((draritor.avantrade.foundation.model.engine.CombinedStatementEngine) bean("CombinedStatementEngine")).uploadEquityData();
	}
}
