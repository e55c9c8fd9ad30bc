/*
 * Parses pipe-separated NAV lines with the NAVTemplate.xml template and submits them through the
 * upload engine in the same way as the confirm page. read turns lines into row lists, and submit
 * wraps them in an upload group as the maker. waiting searches the approval queue by file name and
 * expects the caller to have switched to the checker. The tests check the engine's date and
 * pending validations before and after approval, that approval writes fund prices and a price
 * process, and that a rejected file is unstaged, returned and can be approved after resubmission.
 */
package draritor.avantrade.ut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;

import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.file.FileTemplate;
import draritor.avantrade.foundation.model.file.FileUtil;
import draritor.avantrade.support.ApprovalTestSupport;
import draritor.avantrade.ut.model.domain.UTTransactionUploadGroup;
import draritor.avantrade.ut.model.domain.UTTrxNAVUpload;
import draritor.avantrade.ut.model.engine.UTTransactionUploadEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

/**
 * NAV files, read with the working folder's NAVTemplate.xml and sent through UTTransactionUploadEngine
 * as the upload, approval and rejected pages call it, on the shipped schema and seed.
 */
public class UTNAVFileUploadTest extends ApprovalTestSupport {

	/**
	 * The header line is put before every input, so callers pass only data lines; each line has
	 * seven pipe-separated columns.
	 */
	private static final String HEADER = "PRODUCT_CODE|NAV_DATE|BID_NAV|OFFER_NAV|DIVIDEND_RATE|ISSUER_PRODUCT_CODE|NOTE\n";
	/**
	 * Counts the MAMFI price rows for the date bound to the placeholder.
	 */
	private static final String PRICES = "SELECT COUNT(*) FROM UT_FUND_PRICE F JOIN UT_PRODUCT P ON P.PRODUCT_ID = F.PRODUCT_ID"
			+ " WHERE P.PRODUCT_CODE = 'MAMFI' AND F.PRICE_DATE = CAST(? AS DATE)";

	/**
	 * The template is loaded from the classpath each time, and the stream is closed by
	 * try-with-resources.
	 */
	private static List<Object>[] read(String lines) throws Exception {
		try (InputStream in = UTNAVFileUploadTest.class.getResourceAsStream("/draritor/avantrade/configuration/work/template/ut/NAVTemplate.xml")) {
			FileTemplate template = FileUtil.parseTemplate(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in));
			return FileUtil.readFileAsList(new BufferedReader(new StringReader(HEADER + lines)), template);
		}
	}

	/** As UTUploadNAVFileConfirmComposer builds it: one price group per NAV date. */
	private static ReturnCode submit(String fileName, List<Object>[] navs) throws Exception {
		// The group is submitted as the maker.
		maker();
		UTTrxNAVUpload upload = new UTTrxNAVUpload();
		for (List<Object> nav : navs) {
			// Column 1 is the parsed NAV date, so rows that share a date are given keys for the
			// same date.
			upload.setFundPriceGroupId((Date) nav.get(1), UUID.randomUUID());
		}
		upload.setFileUploadId(UUID.randomUUID());
		upload.setFileName(fileName);
		upload.setNavs(navs);
		UTTransactionUploadGroup group = new UTTransactionUploadGroup();
		group.setUtTransactionUploadGroupId(UUID.randomUUID());
		group.setTrxNAVUpload(upload);
		UTTransactionUploadEngine engine = bean("UTTransactionUploadEngine");
		return engine.submitTransactionUpload(TransactionType.CREATE_UT_UPLOAD_NAV, Module.UT_UPLOAD_NAV, group);
	}

	/**
	 * Unlike submit, this does not switch users; callers call checker() first.
	 */
	private static AVMApplicationData waiting(String fileName) throws Exception {
		return toApprove(TransactionType.CREATE_UT_UPLOAD_NAV,
				o -> fileName.equals(((UTTransactionUploadGroup) o).getTrxNAVUpload().getFileName()));
	}

	@Test
	public void anApprovedNavFileBecomesTheProductsPrices() throws Exception {
		// The second row has an empty dividend rate, yet both lines must parse into rows.
		List<Object>[] navs = read("MAMFI|20261209|1010.5|1012.25|0|MAMFI01|\nMAMEQ|20261209|1500|1500||MAMEQ01|\n");
		assertEquals(2, navs.length);
		UTTransactionUploadEngine engine = bean("UTTransactionUploadEngine");
		// No price exists yet for that product and date, so the last-price check passes.
		assertTrue(engine.validateLastPriceNAV(navs[0]));
		// With the epoch as the reference day, the row's NAV date lies after it and is refused.
		assertFalse("a NAV date after today is refused", engine.validateDateNAV(new Date(0), navs[0]));
		assertEquals(ReturnCode.UPLOAD_SUCCESS, submit("nav-approve.txt", navs));
		// Once the file is waiting, a new row for the same product and date is refused as pending.
		assertFalse("the same NAV waits for approval", engine.validateDatePendingNAV(read("MAMFI|20261209|1|1|0|MAMFI01|\n")[0]));
		// Submitting only stages the prices; none exist until approval.
		assertEquals("nothing is priced before approval", 0, number(PRICES, "2026-12-09"));

		checker();
		AVMApplicationData item = waiting("nav-approve.txt");
		assertNotNull(item);
		UTTransactionUploadGroup group = (UTTransactionUploadGroup) Serialization.deserializedObject(item.getSerializedData());
		// The file upload id is taken from the deserialized queued item, and the duplicate check
		// must find no other file with it.
		assertEquals(0, engine.checkDuplicateNAV(group.getTrxNAVUpload().getFileUploadId()));
		assertEquals(ReturnCode.UPLOAD_SUCCESS, engine.authorizeTransactionUpload(Module.UT_UPLOAD_NAV, item));
		// After approval MAMFI has exactly one price for the date, and with the other product
		// there are two prices in total.
		assertEquals(1, number(PRICES, "2026-12-09"));
		assertEquals("both rows are priced", 2, number("SELECT COUNT(*) FROM UT_FUND_PRICE WHERE PRICE_DATE = CAST(? AS DATE)", "2026-12-09"));
		// The group id is looked up again from the deserialized upload using the first row's date,
		// so this checks that the key set at submit survived serialization.
		assertEquals("one price process for the date's group", 1,
				number("SELECT COUNT(*) FROM UT_FUND_PRICE_PROCESS WHERE PRICE_GROUP_ID = ?", group.getTrxNAVUpload()
						.getFundPriceGroupId((Date) group.getTrxNAVUpload().getNavs()[0].get(1))));
		// After approval the last-price check refuses a new NAV for the same date.
		assertFalse("a priced date is refused", engine.validateLastPriceNAV(read("MAMFI|20261209|1|1|0|MAMFI01|\n")[0]));
	}

	@Test
	public void aRejectedNavFileComesBackAndIsResubmitted() throws Exception {
		assertEquals(ReturnCode.UPLOAD_SUCCESS, submit("nav-reject.txt", read("MAMFI|20261208|1000|1001|0|MAMFI01|\n")));
		checker();
		AVMApplicationData item = waiting("nav-reject.txt");
		UTTransactionUploadEngine engine = bean("UTTransactionUploadEngine");
		UTTransactionUploadGroup group = (UTTransactionUploadGroup) Serialization.deserializedObject(item.getSerializedData());
		// Rejection must return AVM_TRANSACTION_REJECTED and remove the file's staged rows.
		assertEquals(ReturnCode.AVM_TRANSACTION_REJECTED, engine.rejectTransactionUpload(item, Module.UT_UPLOAD_NAV, "Wrong NAV", group));
		assertEquals("its rows are no longer staged", 0,
				number("SELECT COUNT(*) FROM UT_TRX_NAV_STG WHERE FILE_UPLOAD_ID = ?", group.getTrxNAVUpload().getFileUploadId()));

		// The rejected item is fetched as the maker, because resubmitting belongs to the maker.
		maker();
		AVMApplicationData back = rejected(TransactionType.CREATE_UT_UPLOAD_NAV,
				o -> "nav-reject.txt".equals(((UTTransactionUploadGroup) o).getTrxNAVUpload().getFileName()));
		assertNotNull(back);
		assertEquals(ReturnCode.UPLOAD_SUCCESS, engine.resubmitTransactionUpload(back,
				(UTTransactionUploadGroup) Serialization.deserializedObject(back.getSerializedData())));
		checker();
		// After resubmission the checker can approve, and the date's single price appears.
		assertEquals(ReturnCode.UPLOAD_SUCCESS, engine.authorizeTransactionUpload(Module.UT_UPLOAD_NAV, waiting("nav-reject.txt")));
		assertEquals(1, number(PRICES, "2026-12-08"));
	}
}
