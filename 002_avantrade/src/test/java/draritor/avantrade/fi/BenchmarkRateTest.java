/*
 * Walks one benchmark rate for a seeded bond through the maker-checker cycle. It first checks the
 * reference lookup the entry screen uses, then a submit that only queues the group, and duplicate
 * checks against both pending and stored entries. Approval writes the rate and moves the product's
 * coupon, and a rejection returns the entry to its maker for a corrected resubmit. Groups are
 * matched in the approval lists by benchmark name, so each name used here must stay unique within
 * the test.
 */
package draritor.avantrade.fi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.junit.Test;

import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.domain.ProductBenchmark;
import draritor.avantrade.fi.model.domain.ProductBenchmarkGroup;
import draritor.avantrade.fi.model.engine.InterestBenchmarkEngine;
import draritor.avantrade.fi.model.engine.ProductBenchmarkEngine;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.support.ApprovalTestSupport;
import draritor.avm.domain.AVMApplicationData;

/**
 * Benchmark rates entered for FI products with approval, through ProductBenchmarkEngine as the
 * benchmark rate screens call it (shipped context, mappers, schema and seed on H2): the seeded
 * product FR0100 on the seeded benchmark JIBOR 1 month.
 */
public class BenchmarkRateTest extends ApprovalTestSupport {
	/**
	 * Seeded ids; the assertions expect exactly two products on BENCHMARK, with PRODUCT among
	 * them.
	 */
	private static final UUID BENCHMARK = UUID.fromString("72700000-0000-0000-0000-000000000041");
	private static final UUID PRODUCT = UUID.fromString("72800000-0000-0000-0000-000000000001");

	/** A group as FIInterestBenchmarkCreateComposer builds it: one ticked product row. */
	private static ProductBenchmarkGroup group(String name, Date effective, String rate) {
		ProductBenchmark row = new ProductBenchmark();
		row.setBenchmarkId(BENCHMARK);
		row.setProductId(PRODUCT);
		row.setEffectiveDate(effective);
		row.setBenchmarkRate(new BigDecimal(rate));
		// The additional rate is fixed, so only the benchmark rate differs between groups; 0.0550
		// plus 0.0100 gives 0.0650, the 650 basis points asserted after approval.
		row.setAdditionalRate(new BigDecimal("0.0100"));
		List<ProductBenchmark> rows = new ArrayList<ProductBenchmark>();
		rows.add(row);
		ProductBenchmarkGroup group = new ProductBenchmarkGroup();
		group.setProductBenchmarkGroupId(UUID.randomUUID());
		group.setBenchmarkName(name);
		group.setProductBenchmarks(rows);
		return group;
	}

	private static boolean named(Object data, String name) {
		// The instanceof guard lets the predicate skip pending payloads of other types instead of
		// failing on the cast.
		return data instanceof ProductBenchmarkGroup && name.equals(((ProductBenchmarkGroup) data).getBenchmarkName());
	}

	@Test
	public void ratesWaitForApprovalAndARejectedOneIsResubmitted() throws Exception {
		ProductBenchmarkEngine engine = bean("productBenchmarkEngine");
		// A fixed effective date, so every run meets the same (benchmark, product, date) lookup
		// key.
		Date first = new Date(1798761600000L);
		maker();
		InterestBenchmarkEngine references = bean("intBenchRefEngine");
		List<Product> products = references.getFIProductByBenchmarkId(BENCHMARK, 0, 10);
		assertEquals("the entry screen lists both bonds on the benchmark", 2, references.countFIProductByBenchmarkId(BENCHMARK));
		assertEquals(2, products.size());
		// The first coupon must start no earlier than today with its time cut off, so the coming
		// period is listed first.
		assertFalse("each with its next coupon period first", products.get(0).getCoupons().get(0).getDateFrom().before(DateUtil.getDateOnly(new Date())));
		ProductBenchmarkGroup approved = group("T27 rate one", first, "0.0550");
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_INSERT,
				engine.submitProductBenchmark(TransactionType.CREATE_PRODUCT_BENCHMARK, approved, approved, null));
		assertNull("nothing is written before the approval", engine.getProductBenchmarkByPrimaryKey(BENCHMARK, PRODUCT, first));
		// The second group has a different rate but the same key, and is refused while the first
		// one waits.
		assertEquals("the same entry is held while it waits", ReturnCode.CODE_ALREADY_USED_IN_PENDING,
				engine.submitProductBenchmark(TransactionType.CREATE_PRODUCT_BENCHMARK, group("T27 rate one", first, "0.06"), null, null));

		AVMApplicationData data = toApprove(TransactionType.CREATE_PRODUCT_BENCHMARK, payload -> named(payload, "T27 rate one"));
		assertNotNull("the checker's approval list shows it", data);
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_UNLOCK, engine.authorizeProductBenchmark(data));
		ProductBenchmark stored = engine.getProductBenchmarkByPrimaryKey(BENCHMARK, PRODUCT, first);
		// compareTo rather than equals, since the stored scale may differ from the four places of
		// 0.0550.
		assertEquals(0, new BigDecimal("0.0550").compareTo(stored.getBenchmarkRate()));
		assertEquals("the coupon follows the benchmark (in basis points)", 650,
				number("SELECT COUPON_RATE * 10000 FROM FI_PRODUCT WHERE PRODUCT_ID = ?", PRODUCT));
		maker();
		// Back as maker, a new group on the now-stored key is refused as existing rather than as
		// pending.
		assertEquals("a stored rate is refused", ReturnCode.DATA_ALREADY_EXISTS,
				engine.submitProductBenchmark(TransactionType.CREATE_PRODUCT_BENCHMARK, group("T27 again", first, "0.05"), null, null));

		Date second = new Date(1801440000000L);
		ProductBenchmarkGroup refused = group("T27 rate two", second, "0.0400");
		engine.submitProductBenchmark(TransactionType.CREATE_PRODUCT_BENCHMARK, refused, refused, null);
		data = toApprove(TransactionType.CREATE_PRODUCT_BENCHMARK, payload -> named(payload, "T27 rate two"));
		// The rejection's return is not checked here; only its effect in the maker's rejected list
		// is.
		engine.rejectProductBenchmark(data, "wrong rate", refused);
		data = rejected(TransactionType.CREATE_PRODUCT_BENCHMARK, payload -> named(payload, "T27 rate two"));
		assertNotNull("the rejected entry is back with its maker", data);
		ProductBenchmarkGroup fixed = group("T27 rate two", second, "0.0450");
		// The resubmit corrects the rate to 0.0450 under the same name and date; the final lookup
		// shows the approved value is the resubmitted one, not the rejected 0.0400.
		assertEquals(false, engine.resubmitProductBenchmark(data, fixed).isError());
		engine.authorizeProductBenchmark(toApprove(TransactionType.CREATE_PRODUCT_BENCHMARK, payload -> named(payload, "T27 rate two")));
		assertEquals(0, new BigDecimal("0.0450").compareTo(engine.getProductBenchmarkByPrimaryKey(BENCHMARK, PRODUCT, second).getBenchmarkRate()));
	}
}
