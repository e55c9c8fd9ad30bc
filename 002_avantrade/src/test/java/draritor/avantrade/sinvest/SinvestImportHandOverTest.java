/*
 * Imports a NAV file through the import engine, which stages it as a pending UT NAV upload group.
 * The checker then approves it through the UT upload engine, and the test checks the fund price
 * row that the approval writes. The maker is signed in for the import and the checker for the
 * approval.
 */
package draritor.avantrade.sinvest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.sinvest.model.engine.ImportDataEngine;
import draritor.avantrade.support.ApprovalTestSupport;
import draritor.avantrade.ut.model.domain.UTTransactionUploadGroup;
import draritor.avantrade.ut.model.domain.UploadCustomerPersonalDetail;
import draritor.avantrade.ut.model.domain.UploadSubscriptionFileDetail;
import draritor.avantrade.ut.model.engine.UTTransactionUploadEngine;
import draritor.avm.domain.AVMApplicationData;

/**
 * The S-INVEST import's NAV file, handed over to the UT NAV upload (UTTransactionUploadEngine) as the import
 * and confirm pages build it, and approved as the NAV file approval page does.
 */
public class SinvestImportHandOverTest extends ApprovalTestSupport {

	/** A NAV row as SinvestImportDataSearchComposer builds it: product, date, bid, offer, "0", issuer code, note. */
	@SuppressWarnings("unchecked")
	private static List<Object>[] navs(Object[]... rows) {
		// Java cannot create a generic array, so a raw List array is made and the unchecked
		// assignment suppressed. Each row is copied into its own mutable ArrayList.
		List<Object>[] result = new List[rows.length];
		for (int i = 0; i < rows.length; i++) {
			result[i] = new ArrayList<Object>(Arrays.asList(rows[i]));
		}
		return result;
	}

	@Test
	public void anImportedNavFileIsStagedAndItsApprovalPricesTheProduct() throws Exception {
		Date day = DateUtil.toDate("20261207", "yyyyMMdd");
		maker();
		ImportDataEngine engine = bean("importDataEngine");
		// For NAV the text-row list is empty and the rows go in the second slot. The engine
		// answers UPLOAD_SUCCESS once the group is staged.
		assertEquals(ReturnCode.UPLOAD_SUCCESS, engine.processImportFile("sinvest-nav.txt", "NAV", new ArrayList<Object[]>(),
				navs(new Object[] { "MAMFI", day, "1005.5", "1005.5", "0", "MAMFI01", "-" }), null, null,
				new ArrayList<UploadCustomerPersonalDetail>(), new ArrayList<UploadSubscriptionFileDetail>(), "test"));

		checker();
		AVMApplicationData item = toApprove(TransactionType.CREATE_UT_UPLOAD_NAV,
				o -> "sinvest-nav.txt".equals(((UTTransactionUploadGroup) o).getTrxNAVUpload().getFileName()));
		assertNotNull(item);
		UTTransactionUploadEngine upload = bean("UTTransactionUploadEngine");
		// Approval under the UT_UPLOAD_NAV module is what writes the product's price.
		assertEquals(ReturnCode.UPLOAD_SUCCESS, upload.authorizeTransactionUpload(Module.UT_UPLOAD_NAV, item));
		// The CAST makes the string parameter compare as a DATE. Exactly one price row of that day
		// with the imported bid must exist.
		assertEquals(1, number("SELECT COUNT(*) FROM UT_FUND_PRICE F JOIN UT_PRODUCT P ON P.PRODUCT_ID = F.PRODUCT_ID"
				+ " WHERE P.PRODUCT_CODE = 'MAMFI' AND F.PRICE_DATE = CAST(? AS DATE) AND F.BID_NAV = 1005.5", "2026-12-07"));
	}
}
