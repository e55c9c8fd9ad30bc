/*
 * Looks up order fees through the reference lookup engine for two seeded bonds: one has a
 * custodian fee and a coupon tax, and the other has neither. It then inserts a dated tiered
 * structure to show which structure and which tier apply for a given day and amount. The inserted
 * rows are removed in a finally block, tiers before their structure, so the seed is left as it
 * was.
 */
package draritor.avantrade.fi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;
import java.util.UUID;

import org.junit.Test;

import draritor.avantrade.fi.model.constant.FeeType;
import draritor.avantrade.fi.model.domain.FeeTierExt;
import draritor.avantrade.fi.model.engine.FIReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.support.ApprovalTestSupport;

/**
 * The fees of an FI order as the buy and sell order pages look them up when a security is picked (the
 * shipped Spring context, mappers, schema and seed on H2): the seeded bond FR0100's fee structure gives
 * the custodian fee and the tax on coupon; a tiered structure in force later gives each amount its tier.
 */
public class FIOrderFeeTest extends ApprovalTestSupport {

	private static final UUID FR0100 = UUID.fromString("72800000-0000-0000-0000-000000000001");
	private static final UUID BALPHA01 = UUID.fromString("72800000-0000-0000-0000-000000000002");
	private static final UUID FR0100_FEES = UUID.fromString("72800000-0000-0000-0000-000000000031");

	private static FIReferenceLookupEngine engine() {
		return bean("FIReferenceLookupEngine");
	}

	@Test
	public void pickedBondShowsItsCustodianFeeAndCouponTax() throws Exception {
		Date today = DateUtil.getDateOnly(new Date());
		FeeTierExt custodian = engine().getProductFeeRate(FR0100, new BigDecimal("5000000"), today, FeeType.CUST_FEE.getCode());
		assertEquals(0, new BigDecimal("0.001").compareTo(custodian.getFeeRate()));
		assertEquals(FR0100_FEES, custodian.getFeeStructureId());
		assertEquals(0, new BigDecimal("0.10").compareTo(engine().getProductCouponFee(FR0100, today)));
		// a bond whose fee structure has neither
		assertNull(engine().getProductFeeRate(BALPHA01, new BigDecimal("5000000"), today, FeeType.CUST_FEE.getCode()));
		assertNull(engine().getProductCouponFee(BALPHA01, today));
	}

	@Test
	public void theStructureInForceGivesTheAmountItsTier() throws Exception {
		UUID later = UUID.randomUUID();
		// Twenty days ahead and cut to the day, so the new structure is not yet in force today but
		// is on that date.
		Date from = DateUtil.getDateOnly(new Date(System.currentTimeMillis() + 20L * 24 * 3600 * 1000));
		execute("INSERT INTO FI_FEE_STRUCTURE (FEE_STRUCTURE_ID, PRODUCT_ID, FEE_STRUCTURE_NAME, EFFECTIVE_DATE) VALUES (?, ?, 'Tiered', ?)",
				later, BALPHA01, new Timestamp(from.getTime()));
		try {
			// Two tiers split at 10,000,000. An amount of exactly 10,000,000 stays in the first
			// tier at 0.0030, and 10,000,001 falls into the second at 0.0020. Only the second row
			// gets LAST_TIER_FLAG -1.
			tier(later, "0.0030", 0, 10000000, 0, 1);
			tier(later, "0.0020", 10000000, 10000000, -1, 2);

			BigDecimal amount = new BigDecimal("10000000");
			assertEquals(0, new BigDecimal("0.003").compareTo(rate(amount, from)));
			assertEquals(0, new BigDecimal("0.002").compareTo(rate(amount.add(BigDecimal.ONE), from)));
			// before it is in force the seeded structure's single tier applies
			assertEquals(0, new BigDecimal("0.0025").compareTo(rate(amount, DateUtil.getDateOnly(new Date()))));
		} finally {
			execute("DELETE FROM FI_FEE_TIER WHERE FEE_STRUCTURE_ID = ?", later);
			execute("DELETE FROM FI_FEE_STRUCTURE WHERE FEE_STRUCTURE_ID = ?", later);
		}
	}

	private static BigDecimal rate(BigDecimal amount, Date day) throws Exception {
		// Assumes a rate is found; a null from the engine would throw NullPointerException here.
		return engine().getProductFeeRate(BALPHA01, amount, day, FeeType.BUYING_FEE.getCode()).getFeeRate();
	}

	/**
	 * CALCULATION_TYPE is fixed at 0 in the SQL, and the bounds go in as whole-amount BigDecimals.
	 */
	private static void tier(UUID structure, String rate, long lower, long upper, int last, int seq) throws Exception {
		execute("INSERT INTO FI_FEE_TIER (FEE_TIER_ID, FEE_STRUCTURE_ID, PRODUCT_ID, FEE_TYPE, CALCULATION_TYPE, FEE_RATE,"
				+ " LOWER_BOUND_AMOUNT, UPPER_BOUND_AMOUNT, LAST_TIER_FLAG, SEQ) VALUES (?, ?, ?, ?, 0, ?, ?, ?, ?, ?)",
				UUID.randomUUID(), structure, BALPHA01, FeeType.BUYING_FEE.getCode(), new BigDecimal(rate),
				BigDecimal.valueOf(lower), BigDecimal.valueOf(upper), last, seq);
	}
}
