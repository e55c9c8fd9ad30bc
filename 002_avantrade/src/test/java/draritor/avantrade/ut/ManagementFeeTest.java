/*
 * Runs the fee flows of one investment manager's funds from start to end: generating a month of
 * fees, uploading the manager's own figures, distributing them with maker-checker approval, and
 * filing posting files that end up as journal requests. Products are found among the manager's
 * products by code. Approval items are matched on the product of the first fee detail in their
 * payload. Details read back from an item are given that item's AVM transaction id before they are
 * handed back to the engine. The second test writes the distribution directly with SQL instead of
 * repeating the first test's steps.
 */
package draritor.avantrade.ut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.BeforeClass;
import org.junit.Test;
import org.zkoss.util.resource.Labels;

import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.support.ApprovalTestSupport;
import draritor.avantrade.ut.model.constant.ManagementFeeType;
import draritor.avantrade.ut.model.domain.ManagementFeeAVMGroup;
import draritor.avantrade.ut.model.domain.ManagementFeeDtl;
import draritor.avantrade.ut.model.domain.ManagementFeeFileUpload;
import draritor.avantrade.ut.model.domain.ManagementFeePostingFile;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.engine.ManagementFeeEngine;
import draritor.avantrade.ut.model.engine.ManagementFeePostingFileEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

/**
 * The management fee (ManagementFeeEngine: generate, upload, distribution with approval,
 * rejected and cancelled) and the fee posting files (ManagementFeePostingFileEngine: management fee
 * approved into journal requests, upfront fee rejected and resubmitted), on the seeded FAM funds and
 * orders of November 2026.
 */
public class ManagementFeeTest extends ApprovalTestSupport {

	/**
	 * The investment manager whose products FAMEQ and FAMFI are used.
	 */
	private static final UUID FAM = UUID.fromString("74100000-0000-0000-0000-000000000100");
	private static final TransactionType DISTRIBUTION = TransactionType.CREATE_MANAGEMENT_FEE_DISTRIBUTION;

	/** The engines' messages read the fee type labels of the web application. */
	@BeforeClass
	public static void labels() {
		// The locator returns the web application's label file only for the null locale and
		// nothing for any other; it is registered once for the class.
		Labels.register(locale -> locale == null ? new java.io.File("src/main/webapp/WEB-INF/zk-label.properties").toURI().toURL() : null);
	}

	private static ManagementFeeEngine engine() {
		return bean("ManagementFeeEngine");
	}

	private static ManagementFeePostingFileEngine postingEngine() {
		return bean("managementFeePostingFileEngine");
	}

	/**
	 * A product code that is not among the manager's products fails the test, with the code as the
	 * message.
	 */
	private static Product product(String code) throws Exception {
		UTReferenceLookupEngine lookup = bean("UTReferenceLookupEngine");
		for (Product product : lookup.getProductByInvestmentManager(FAM)) {
			if (code.equals(product.getProductCode())) {
				return product;
			}
		}
		throw new AssertionError(code);
	}

	/**
	 * Builds one uploaded row of the manager's figures. NAV is fixed at 1000, so AUM is units ×
	 * 1000; for example, 1500 units give 1,500,000.
	 */
	private static ManagementFeeFileUpload row(String date, String code, double unit, double fee) throws Exception {
		ManagementFeeFileUpload row = new ManagementFeeFileUpload();
		row.setTrailDate(new SimpleDateFormat("yyyyMMdd").parse(date));
		row.setSinvestCode(code);
		row.setUnit(unit);
		row.setOfferNav(1000);
		row.setAum(unit * 1000);
		row.setFeeAmount(fee);
		return row;
	}

	@SuppressWarnings("unchecked")
	private static List<ManagementFeeDtl> details(AVMApplicationData data) {
		List<ManagementFeeDtl> list = (List<ManagementFeeDtl>) Serialization.deserializedObject(data.getSerializedData());
		for (ManagementFeeDtl dtl : list) {
			dtl.setAvmTrxId(data.getAvmTrxId());
		}
		return list;
	}

	/**
	 * Only the first detail's product is compared, which tells the two products' pending items
	 * apart.
	 */
	private static boolean ofProduct(Object payload, Product product) {
		return payload instanceof List && ((List<?>) payload).get(0) instanceof ManagementFeeDtl
				&& product.getProductId().equals(((ManagementFeeDtl) ((List<?>) payload).get(0)).getProductId());
	}

	@Test
	public void generateUploadDistributeApproveRejectAndCancel() throws Exception {
		maker();
		Product equity = product("FAMEQ");
		Product income = product("FAMFI");
		List<ManagementFeeType> types = Arrays.asList(ManagementFeeType.MANAGEMENT_FEE, ManagementFeeType.UPFRONT_FEE,
				ManagementFeeType.SWITCHING_FEE);
		List<Product> products = Arrays.asList(equity, income);
		// Eligibility is checked for all three fee types across both products in one call.
		assertEquals(ReturnCode.MANAGEMENT_FEE_ELIGIBLE_TO_SUBMIT, engine().isEligibleGenerateFee(types, products, 2026, 11));
		// The one-day management fee checked below is stored as FEE_AMOUNT × 100 = 8219. This
		// matches 1,000,000 × 2% / 365 = 54.79 plus 500,000 × 2% / 365 = 27.40.
		assertFalse(engine().generateFee(types, products, 2026, 11).isError());
		// 2 Nov: 1,000 units (HQ) and 500 (RJKT) at 1,000 and 2 % a year: 54.79 + 27.40
		assertEquals(8219, number("SELECT FEE_AMOUNT * 100 FROM UT_MGT_FEE_DTL WHERE PRODUCT_ID = ? AND FEE_TYPE = 1 "
				+ "AND FEE_DATE = DATE '2026-11-02'", equity.getProductId()));
		// The fee type checked here is split into two branch rows.
		assertEquals(2, number("SELECT COUNT(*) FROM UT_MGT_FEE_DTL_BRANCH B JOIN UT_MGT_FEE_DTL D ON D.TRX_FEE_DTL_ID = "
				+ "B.TRX_FEE_DTL_ID WHERE D.PRODUCT_ID = ? AND D.FEE_TYPE = 3", equity.getProductId()));
		assertEquals(1500, number("SELECT FEE_AMOUNT FROM UT_MGT_FEE_DTL WHERE PRODUCT_ID = ? AND FEE_TYPE = 2", equity.getProductId()));
		assertEquals("a month is generated once", ReturnCode.MANAGEMENT_FEE_ALREADY_GENERATED,
				engine().isEligibleGenerateFee(types, products, 2026, 11));

		// the manager's figures: 2 Nov matches, 3 Nov does not
		assertFalse(engine().uploadFee(ManagementFeeType.MANAGEMENT_FEE, equity,
				Arrays.asList(row("20261102", "FAMEQ01", 1500, 82.19), row("20261103", "FAMEQ01", 1400, 80))).isError());
		// After the upload, the uploaded day is refused a second time, and the first distribution
		// row below shows 82.19 as the manager's figure.
		assertEquals(ReturnCode.MANAGEMENT_FEE_ALREADY_UPLOAD, engine().isEligibleUploadFee(ManagementFeeType.MANAGEMENT_FEE,
				equity, Arrays.asList(new SimpleDateFormat("yyyyMMdd").parse("20261102"))));

		List<ManagementFeeDtl> equityFees = engine().findListDistribution(ManagementFeeType.MANAGEMENT_FEE, equity, 2026, 11).getData();
		// Three management fee rows of the month are listed for the equity fund.
		assertEquals(3, equityFees.size());
		assertEquals(0, new BigDecimal("82.19").compareTo(equityFees.get(0).getMiFeeAmount()));
		for (ManagementFeeDtl dtl : equityFees) {
			// The distributed amount is set to the generated one, as a maker accepting the figures
			// would do.
			dtl.setDistFeeAmount(dtl.getFeeAmount());
		}
		assertFalse(engine().submitDistributionFee(equityFees, ManagementFeeType.MANAGEMENT_FEE).isError());
		assertTrue("rows waiting for approval are locked",
				engine().submitDistributionFee(equityFees, ManagementFeeType.MANAGEMENT_FEE).isError());
		List<ManagementFeeDtl> incomeFees = engine().findListDistribution(ManagementFeeType.MANAGEMENT_FEE, income, 2026, 11).getData();
		for (ManagementFeeDtl dtl : incomeFees) {
			dtl.setDistFeeAmount(dtl.getFeeAmount());
		}
		assertFalse(engine().submitDistributionFee(incomeFees, ManagementFeeType.MANAGEMENT_FEE).isError());

		// Two items now wait, one per product, and ofProduct tells them apart.
		AVMApplicationData first = toApprove(DISTRIBUTION, payload -> ofProduct(payload, equity));
		AVMApplicationData second = toApprove(DISTRIBUTION, payload -> ofProduct(payload, income));
		assertNotNull(first);
		assertNotNull(second);
		// Authorizing the equity item stamps DISTRIBUTION_TIME on all three of its rows.
		assertEquals(ReturnCode.MANAGEMENT_FEE_DISTRIBUTION_AUTHORIZED_SUCCESS, engine().authorizeDistributionFee(details(first)));
		assertEquals(3, number("SELECT COUNT(*) FROM UT_MGT_FEE_DTL WHERE PRODUCT_ID = ? AND FEE_TYPE = 1 "
				+ "AND DISTRIBUTION_TIME IS NOT NULL", equity.getProductId()));
		assertFalse(engine().rejectDistributionFee(details(second), "wrong period").isError());

		// the rejected distribution comes back to its maker, who cancels it and distributes again
		AVMApplicationData back = rejected(DISTRIBUTION, payload -> ofProduct(payload, income));
		assertNotNull(back);
		// The group is keyed by the product id as a string; its empty list is then replaced by the
		// rejected details.
		ManagementFeeAVMGroup group = new ManagementFeeAVMGroup(income.getProductId().toString(), new ArrayList<>());
		group.setListFeeDtl(details(back));
		assertEquals(ReturnCode.MANAGEMENT_FEE_DISTRIBUTION_CANCEL_SUCCESS, engine().cancelDistributionFee(Arrays.asList(group)));
		// After the cancel, the same three income rows are listed again and can be submitted anew.
		incomeFees = engine().findListDistribution(ManagementFeeType.MANAGEMENT_FEE, income, 2026, 11).getData();
		assertEquals(3, incomeFees.size());
		assertFalse(engine().submitDistributionFee(incomeFees, ManagementFeeType.MANAGEMENT_FEE).isError());
	}

	@Test
	public void postingFilesApprovedIntoJournalsAndRejectedResubmitted() throws Exception {
		maker();
		Product equity = product("FAMEQ");
		// the distributed fees of the seeded orders (as generateUploadDistribute… leaves them, set directly here)
		engine().generateFee(Arrays.asList(ManagementFeeType.UPFRONT_FEE, ManagementFeeType.SWITCHING_FEE),
				Arrays.asList(equity), 2026, 11);
		// The distribution is filled in for fee types 2 and 3 only; the management fee rows stay
		// undistributed.
		execute("UPDATE UT_MGT_FEE_DTL SET DIST_FEE_AMOUNT = FEE_AMOUNT, DISTRIBUTION_TIME = CURRENT_TIMESTAMP "
				+ "WHERE PRODUCT_ID = ? AND FEE_TYPE IN (2, 3)", equity.getProductId());

		// The period bounds are passed as ddMMyyyy strings.
		List<ManagementFeePostingFile> upfront = postingEngine().getManagementFeePostingFilePerPeriod(FAM, null,
				ManagementFeeType.UPFRONT_FEE, "01112026", "30112026");
		assertEquals(1, upfront.size());
		ManagementFeePostingFile file = upfront.get(0);
		// One upfront posting file covers the period, with 15000 in local currency.
		assertEquals(0, new BigDecimal("15000").compareTo(file.getFeeAmountLcy()));
		file.setBeginDateRange("01112026");
		file.setEndDateRange("30112026");
		// The IDR amount is set equal to the local amount before submitting.
		file.setFeeAmountIdr(file.getFeeAmountLcy());
		TransactionType upfrontType = TransactionType.CREATE_UPFRONT_FEE_POSTING_FILE;
		assertFalse(postingEngine().submitManagementFeePostingFile(file, upfrontType, Module.UPFRONT_FEE_POSTING_FILE).isError());
		assertEquals("a period is filed once", ReturnCode.DATA_ALREADY_EXISTS_IN_PENDING_APPROVAL,
				postingEngine().submitManagementFeePostingFile(file, upfrontType, Module.UPFRONT_FEE_POSTING_FILE));

		// rejected, back to the maker, resubmitted, approved: each branch share with a fee becomes a journal request
		AVMApplicationData pending = toApprove(upfrontType, payload -> payload instanceof ManagementFeePostingFile);
		// The pending file is deserialized from the item and passed to the reject call.
		ManagementFeePostingFile toReject = (ManagementFeePostingFile) Serialization.deserializedObject(pending.getSerializedData());
		assertFalse(postingEngine().rejectManagementFeePostingFile(Arrays.asList(toReject), upfrontType,
				Module.UPFRONT_FEE_POSTING_FILE, "rate").isError());
		AVMApplicationData back = rejected(upfrontType, payload -> payload instanceof ManagementFeePostingFile);
		assertNotNull(back);
		// The rejected item is deserialized twice, giving two objects: the file as rejected and
		// the one being resubmitted.
		ManagementFeePostingFile previous = (ManagementFeePostingFile) Serialization.deserializedObject(back.getSerializedData());
		ManagementFeePostingFile again = (ManagementFeePostingFile) Serialization.deserializedObject(back.getSerializedData());
		assertFalse(postingEngine().resubmitManagementFeePostingFile(previous, again, upfrontType,
				Module.UPFRONT_FEE_POSTING_FILE).isError());
		pending = toApprove(upfrontType, payload -> payload instanceof ManagementFeePostingFile);
		ManagementFeePostingFile toApprove = (ManagementFeePostingFile) Serialization.deserializedObject(pending.getSerializedData());
		assertFalse(postingEngine().authorizeManagementFeePostingFile(Arrays.asList(toApprove), upfrontType,
				Module.UPFRONT_FEE_POSTING_FILE).isError());
		// A MAX of -1 shows that no type 3 row has a posting status above -1 after approval.
		assertEquals(-1, number("SELECT MAX(POSTING_STATUS) FROM UT_MGT_FEE_DTL WHERE PRODUCT_ID = ? AND FEE_TYPE = 3",
				equity.getProductId()));
		// Two journal requests are linked to the equity fund's fee details through the branch
		// rows' POSTING_BRANCH_ID, one per branch share with a fee.
		assertEquals(2, number("SELECT COUNT(*) FROM NCBS_TASK T JOIN UT_MGT_FEE_DTL_BRANCH B ON B.POSTING_BRANCH_ID = "
				+ "T.POSTING_FILE_ID JOIN UT_MGT_FEE_DTL D ON D.TRX_FEE_DTL_ID = B.TRX_FEE_DTL_ID WHERE D.PRODUCT_ID = ?",
				equity.getProductId()));
	}
}
