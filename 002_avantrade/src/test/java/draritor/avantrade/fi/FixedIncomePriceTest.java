/*
 * Runs the security price and closing price jobs through maker-checker approval. The maker submits
 * a group and the checker picks it out of the pending approvals with find, using the group's
 * random id, then authorizes or rejects it. The tests then read the stored rows back through the
 * engines' list and count methods. Every step first logs in as the user who acts on it, so the
 * login calls must stay where they are. Because each group gets a fresh id, find only matches this
 * test's item, even when other items are waiting.
 */
package draritor.avantrade.fi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.junit.Test;

import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.fi.model.domain.ClosingPrice;
import draritor.avantrade.fi.model.domain.ClosingPriceGroup;
import draritor.avantrade.fi.model.domain.Price;
import draritor.avantrade.fi.model.domain.SecurityPriceGroup;
import draritor.avantrade.fi.model.engine.ClosingPriceEngine;
import draritor.avantrade.fi.model.engine.PriceEngine;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.support.ApprovalTestSupport;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

/**
 * The security price and closing price jobs with their approval, through the engines as the screens
 * call them (the shipped Spring context, mappers, schema and seed on H2 in memory). The maker is the
 * seeded administrator, the checker the second seeded user; the products are the two seeded bonds.
 * The searches pass the date without its time, as the search screens do.
 */
public class FixedIncomePriceTest extends ApprovalTestSupport {

	/**
	 * These product ids must match the seeded bonds, because the counts below include the seeded
	 * FR0100 and BALPHA01 prices.
	 */
	private static final UUID FR0100 = UUID.fromString("72800000-0000-0000-0000-000000000001");
	private static final UUID BALPHA01 = UUID.fromString("72800000-0000-0000-0000-000000000002");

	/** The waiting (checker) or rejected (maker) item of the type whose group has this id, or null. */
	private static AVMApplicationData find(List<AVMApplicationData> items, UUID groupId) throws Exception {
		// This is a linear scan that deserializes every item's payload. Anything that is not a
		// SecurityPriceGroup is cast to ClosingPriceGroup, so the list must hold only these two
		// group types, or the cast throws.
		for (AVMApplicationData data : items) {
			Object group = Serialization.deserializedObject(data.getSerializedData());
			UUID id = group instanceof SecurityPriceGroup ? ((SecurityPriceGroup) group).getSecurityPriceGroupId()
					: ((ClosingPriceGroup) group).getClosingPriceGroupId();
			// groupId is never null here, so calling equals on it is fine even when the
			// deserialized id is null; an unmatched id ends in the null return.
			if (groupId.equals(id)) {
				return data;
			}
		}
		return null;
	}

	/**
	 * The bid goes into the sell price and the offer into the buy price; the assertions below read
	 * them back the same way. Each price also gets a new random id.
	 */
	private static Price price(UUID productId, Date now, String bid, String offer) {
		Price price = new Price();
		price.setPriceId(UUID.randomUUID());
		price.setProductId(productId);
		price.setPriceDate(now);
		// Building BigDecimal from a string keeps the exact digits and scale, for example 1.0010
		// stays at scale 4.
		price.setSellPrice(new BigDecimal(bid));
		price.setBuyPrice(new BigDecimal(offer));
		return price;
	}

	/** A group as SecurityPriceUpdateConfirmComposer builds it: fractions of par, one date. */
	private static SecurityPriceGroup priceGroup(Date now, Price... prices) {
		SecurityPriceGroup group = new SecurityPriceGroup();
		group.setSecurityPriceGroupId(UUID.randomUUID());
		group.setPriceDate(now);
		// Arrays.asList gives a fixed-size list, so it is copied into a resizable ArrayList before
		// the group holds it.
		group.setSecurityPrices(new ArrayList<Price>(java.util.Arrays.asList(prices)));
		return group;
	}

	/**
	 * A null product id or date means that field is not filtered on, as the counts over every
	 * product (99) and every date (100) show.
	 */
	private static Price filter(UUID productId, Date date) {
		Price filter = new Price();
		filter.setProductId(productId);
		filter.setPriceDate(date);
		return filter;
	}

	@Test
	public void securityPricesStoredOnApprovalAndFoundByProductAndDate() throws Exception {
		PriceEngine engine = (PriceEngine) ContextHelper.getApplicationContext().getBean("PriceEngine");
		Date now = new Date();
		login(ADMIN, "admin");
		SecurityPriceGroup group = priceGroup(now, price(FR0100, now, "1.0010", "1.0110"), price(BALPHA01, now, "0.9800", "0.9900"));
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_INSERT, engine.submitPrice(TransactionType.CREATE_FI_SECURITY_PRICE, group));
		assertEquals("nothing is stored before the approval", 0, engine.getRowCountListPrice(filter(FR0100, now)));
		assertNotNull(find(avm().getPendingTransactions(ADMIN, TransactionType.CREATE_FI_SECURITY_PRICE.getCode()), group.getSecurityPriceGroupId()));

		login(CHECKER, "checker");
		AVMApplicationData data = find(avm().getPendingApprovalByApproverIdAndTrxType(CHECKER,
				TransactionType.CREATE_FI_SECURITY_PRICE.getCode()), group.getSecurityPriceGroupId());
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_UNLOCK, engine.authorizePrice(data));

		// The stored price date carries a time, but the search passes the date alone, as the
		// search screens do.
		List<Price> stored = engine.listPrice(filter(FR0100, DateUtil.getDateOnly(now)), 0, 10);
		assertEquals(1, stored.size());
		// compareTo is used instead of equals because BigDecimal.equals also compares scale, so
		// 1.0010 and 1.001 would not be equal.
		assertEquals(0, new BigDecimal("1.0010").compareTo(stored.get(0).getSellPrice()));
		assertEquals(0, new BigDecimal("1.0110").compareTo(stored.get(0).getBuyPrice()));
		assertEquals("every product of the day", 2, engine.getRowCountListPrice(filter(null, DateUtil.getDateOnly(now))));
		assertEquals("every date of the product: the seeded price and today's", 2, engine.getRowCountListPrice(filter(BALPHA01, null)));
		// Starting at row 1 with a page size of 1 still returns one row, which shows at least two
		// rows match the filter.
		assertEquals("a page of one row", 1, engine.listPrice(filter(null, now), 1, 1).size());
	}

	@Test
	public void rejectedSecurityPriceBackToMakerResubmittedThenApproved() throws Exception {
		PriceEngine engine = (PriceEngine) ContextHelper.getApplicationContext().getBean("PriceEngine");
		// The date is two days back (2 × 24 × 3600 × 1000 = 172,800,000 ms), so FR0100 has no
		// price from the first test on this day, and the count at 129 can expect exactly one row.
		Date day = new Date(System.currentTimeMillis() - 2L * 24 * 3600 * 1000);
		login(ADMIN, "admin");
		SecurityPriceGroup group = priceGroup(day, price(FR0100, day, "0.9500", "0.9600"));
		engine.submitPrice(TransactionType.CREATE_FI_SECURITY_PRICE, group);

		login(CHECKER, "checker");
		AVMApplicationData data = find(avm().getPendingApprovalByApproverIdAndTrxType(CHECKER,
				TransactionType.CREATE_FI_SECURITY_PRICE.getCode()), group.getSecurityPriceGroupId());
		assertEquals(ReturnCode.AVM_TRANSACTION_REJECTED, engine.rejectPrice(data, "Bid too low", group));

		login(ADMIN, "admin");
		AVMApplicationData back = find(avm().getRejectedTransactions(ADMIN, TransactionType.CREATE_FI_SECURITY_PRICE.getCode()),
				group.getSecurityPriceGroupId());
		assertNotNull("the rejected prices come back to their maker", back);
		assertEquals("Bid too low", back.getRemarks());
		// The sell price is changed from 0.9500 to 0.9550 before resubmitting. The check at 130
		// then shows that the resubmitted group is the one stored, not the first one.
		group.getSecurityPrices().get(0).setSellPrice(new BigDecimal("0.9550"));
		assertEquals(ReturnCode.AVM_TRANSACTION_RESUBMITTED, engine.resubmitPrice(back, group));

		login(CHECKER, "checker");
		// The return code is not checked here; the stored row below is what proves the approval
		// went through.
		engine.authorizePrice(find(avm().getPendingApprovalByApproverIdAndTrxType(CHECKER,
				TransactionType.CREATE_FI_SECURITY_PRICE.getCode()), group.getSecurityPriceGroupId()));
		List<Price> stored = engine.listPrice(filter(FR0100, DateUtil.getDateOnly(day)), 0, 10);
		assertEquals(1, stored.size());
		assertEquals(0, new BigDecimal("0.9550").compareTo(stored.get(0).getSellPrice()));
	}

	/**
	 * The arguments come in threes (product id, product code, price string), so six arguments make
	 * two prices. A length that is not a multiple of three throws ArrayIndexOutOfBoundsException,
	 * and the wrong types throw ClassCastException.
	 */
	private static ClosingPriceGroup closingGroup(Date day, Object... codeAndPrice) {
		ClosingPriceGroup group = new ClosingPriceGroup();
		group.setClosingPriceGroupId(UUID.randomUUID());
		group.setPriceDate(day);
		List<ClosingPrice> prices = new ArrayList<ClosingPrice>();
		for (int i = 0; i < codeAndPrice.length; i += 3) {
			ClosingPrice price = new ClosingPrice();
			price.setClosingPriceId(UUID.randomUUID());
			price.setProductId((UUID) codeAndPrice[i]);
			price.setProductCode((String) codeAndPrice[i + 1]);
			price.setPrice(new BigDecimal((String) codeAndPrice[i + 2]));
			price.setPriceDate(day);
			prices.add(price);
		}
		group.setClosingPrices(prices);
		return group;
	}

	@Test
	public void closingPricesStoredOnApprovalAndARejectedUploadComesBack() throws Exception {
		ClosingPriceEngine engine = (ClosingPriceEngine) ContextHelper.getApplicationContext().getBean("ClosingPriceEngine");
		Date day = new Date();
		login(ADMIN, "admin");
		ClosingPriceGroup group = closingGroup(day, FR0100, "FR0100", "1.0150", BALPHA01, "BALPHA01", "0.9875");
		// The returned codes are compared with getCode() rather than as ReturnCode values.
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_INSERT.getCode(),
				engine.submitClosingPrices(TransactionType.CREATE_FI_CLOSING_PRICE, group).getCode());
		assertEquals(0, engine.getRowCountClosingPriceByPriceDate(day));

		login(CHECKER, "checker");
		engine.authorizeClosingPrice(find(avm().getPendingApprovalByApproverIdAndTrxType(CHECKER,
				TransactionType.CREATE_FI_CLOSING_PRICE.getCode()), group.getClosingPriceGroupId()));
		// BALPHA01 is expected first even though it was submitted second, so this assertion
		// depends on the order listClosingPriceByPriceDate returns.
		List<ClosingPrice> stored = engine.listClosingPriceByPriceDate(DateUtil.getDateOnly(day), 0, 10);
		assertEquals(2, stored.size());
		assertEquals("BALPHA01", stored.get(0).getProductCode());
		assertEquals(0, new BigDecimal("0.9875").compareTo(stored.get(0).getPrice()));

		login(ADMIN, "admin");
		// 400L makes the product a long: 400 × 86,400,000 = 34,560,000,000 ms, which would
		// overflow an int.
		Date other = new Date(day.getTime() - 400L * 24 * 3600 * 1000); // a day without seeded closing prices
		ClosingPriceGroup wrong = closingGroup(other, FR0100, "FR0100", "0.1000");
		engine.submitClosingPrices(TransactionType.CREATE_FI_CLOSING_PRICE, wrong);
		login(CHECKER, "checker");
		AVMApplicationData data = find(avm().getPendingApprovalByApproverIdAndTrxType(CHECKER,
				TransactionType.CREATE_FI_CLOSING_PRICE.getCode()), wrong.getClosingPriceGroupId());
		assertEquals(ReturnCode.AVM_TRANSACTION_REJECTED, engine.rejectClosingPrice(data, "Price off", wrong));
		// The rejected upload stays unstored for its day.
		assertEquals(0, engine.getRowCountClosingPriceByPriceDate(other));
		login(ADMIN, "admin");
		AVMApplicationData back = find(avm().getRejectedTransactions(ADMIN, TransactionType.CREATE_FI_CLOSING_PRICE.getCode()),
				wrong.getClosingPriceGroupId());
		assertNotNull(back);
		// Cancelling removes the rejected upload from the maker's rejected list, which the
		// assertion below checks by group id.
		engine.cancelClosingPrice(back);
		assertNull("a cancelled upload leaves the maker's rejected list", find(avm().getRejectedTransactions(ADMIN,
				TransactionType.CREATE_FI_CLOSING_PRICE.getCode()), wrong.getClosingPriceGroupId()));
	}
}
