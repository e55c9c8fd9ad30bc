/*
 * Calls the lookup, product and product-ratio engines that the report screens use, and checks what
 * they return against the seed. Most tests read lists and check their order, filtering or counts.
 * The ratio test also writes: it re-dates every ratio row, adds the rows, counts and reads them
 * back, edits one and reads it again.
 */
package draritor.avantrade.ut.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.junit.Test;

import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.InvestmentManager;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.support.ApprovalTestSupport;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.ProductRatio;
import draritor.avantrade.ut.model.engine.ProductEngine;
import draritor.avantrade.ut.model.engine.ProductRatioEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;

/**
 * The fee, holdings and sales report screens' lists and the BI report's product ratios, through the
 * engines the screens fetch (shipped Spring context, schema and seed on H2 in memory).
 */
public class UTFeeHoldingSalesReportTest extends ApprovalTestSupport {

	/**
	 * Set by a field initialiser, so each test instance fetches its own engine.
	 */
	private final ReferenceLookupEngine lookup = bean("ReferenceLookupEngine");

	/** the fee distribution and reconciliation reports: the investment managers, by name */
	@Test
	public void feeReportsListTheInvestmentManagers() throws Exception {
		List<String> codes = new ArrayList<String>();
		for (InvestmentManager manager : lookup.getInvestmentManagers()) {
			codes.add(manager.getInvManagerCode());
		}
		// indexOf asserts both that IM01 is present and that it comes before IM02; a missing IM02
		// gives -1 and fails.
		assertTrue(codes.indexOf("IM01") >= 0 && codes.indexOf("IM01") < codes.indexOf("IM02"));
	}

	/** the management fee invoice (GL): the GL accounts and the cost centres of ACCOUNT_CODE apart */
	@Test
	public void invoiceSplitsGlAndCostCentreAccounts() throws Exception {
		for (String kind : Arrays.asList("GL", "CC")) {
			// The kind is passed as the GL/CC filter, and every returned lookup code has to start
			// with that kind.
			List<LookupDetail> accounts = lookup.getLookupByCategoryForAccountGLCC(LookupCategory.ACCOUNT_CODE, kind);
			assertEquals("GL".equals(kind) ? 3 : 2, accounts.size()); // GL: fee income, fee receivable, branch
			for (LookupDetail account : accounts) {
				assertTrue(account.getLookupCode().startsWith(kind));
			}
		}
	}

	/** the fee invoices' product search: a manager's products by name, counted as they are paged */
	@Test
	public void invoiceProductSearchPagesAManagersProducts() throws Exception {
		UTReferenceLookupEngine utLookup = bean("UTReferenceLookupEngine");
		UUID manager = utLookup.getInvestmentManagerByCode("IM01").getInvManagerId();
		// The count and the page are checked separately: the manager's "report" filter counts 2,
		// while page 1 with size 10 holds one product, RPTEQ1.
		assertEquals(2, utLookup.countProductByInvestmentManager(manager, null, "report"));
		List<Product> page = utLookup.getProductListByInvestmentManager(manager, null, "report", 1, 10);
		assertEquals(1, page.size());
		assertEquals("RPTEQ1", page.get(0).getProductCode());
	}

	/** the unit allocation reconciliation's product search: by parts of the code and the name, any case */
	@Test
	public void unitAllocationProductSearchByCodeAndName() throws Exception {
		ProductEngine engine = bean("utProductEngine");
		// A lower-case code part and an upper-case name part both match, so the search ignores
		// case on each.
		List<Product> found = engine.loadProductsByCodeAndName("rpt", "BOND");
		assertEquals(1, found.size());
		assertEquals("ISSBD1", found.get(0).getIssuerProductCode());
	}

	/** the posting fee report: the branches of one class */
	@Test
	public void postingFeeListsTheBranchesOfAClass() throws Exception {
		UTReferenceLookupEngine utLookup = bean("UTReferenceLookupEngine");
		// "KC" returns one branch but "KCP" none, so a branch's class must match exactly, not by
		// prefix.
		List<Branch> branches = utLookup.listBranchByClass("KC");
		assertEquals(1, branches.size());
		assertEquals("BDG", branches.get(0).getBranchCode());
		assertTrue(utLookup.listBranchByClass("KCP").isEmpty());
	}

	/** the BI report: the ratios of a new portfolio date are added for every active product, counted, listed and edited */
	@Test
	public void productRatiosAreAddedAndEdited() throws Exception {
		ProductRatioEngine engine = bean("ProductRatioEngine");
		// The epoch, truncated by DateUtil.getDateOnly, serves as the new portfolio date.
		Date date = DateUtil.getDateOnly(new Date(0));
		List<ProductRatio> rows = engine.selectProductRatio();
		assertTrue(rows.size() >= 2);
		// Every row from selectProductRatio is given the new date and a value of 0.25 before all
		// are added in one call.
		for (ProductRatio row : rows) {
			row.setRatioDate(date);
			row.setRatioValue(new BigDecimal("0.25"));
		}
		engine.addProductRatio(rows);
		// The count for the date must equal the number of rows just added.
		assertEquals(rows.size(), engine.selectCountProductRatioByDate(date));
		List<ProductRatio> saved = engine.selectProductRatioByDate(date);
		UUID first = saved.get(0).getProductId();
		// Only the first saved row is edited; it is read back first again and must still be the
		// same product.
		saved.get(0).setRatioValue(new BigDecimal("0.5"));
		engine.updateProductRatio(saved);
		ProductRatio edited = engine.selectProductRatioByDate(date).get(0);
		assertEquals(first, edited.getProductId());
		// compareTo is used because BigDecimal.equals also compares scale, so 0.5 and 0.50 would
		// differ.
		assertEquals(0, new BigDecimal("0.5").compareTo(edited.getRatioValue()));
	}
}
