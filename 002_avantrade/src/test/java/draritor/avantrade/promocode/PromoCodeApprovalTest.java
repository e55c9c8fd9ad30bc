/*
 * Exercises the promo code maker-checker flow: the administrator submits creates, an update and a
 * delete through PromoCodeEngine, and the checker finds each pending item by its promo code and
 * authorizes or rejects it. Results are read back through the engine's searches and detail loads.
 * One test also composes the resubmit page from its zul file inside the rejected-list window to
 * check that a rejected item opens with its code locked. newPromoCode sets each validity window
 * relative to now, which is what the status filter in search separates on. The user is switched
 * before every step because the pending and rejected lists are per user.
 */
package draritor.avantrade.promocode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.FeeCalculationType;
import draritor.avantrade.foundation.model.constant.FeeType;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.PromoCode;
import draritor.avantrade.foundation.model.domain.PromoCodeFeeTier;
import draritor.avantrade.foundation.model.engine.PromoCodeEngine;
import draritor.avantrade.foundation.web.promocode.controller.FoundationPromoCodeResubmitComposer;
import draritor.avantrade.foundation.web.promocode.controller.MainWinFoundationPromoCodeRejected;
import draritor.avantrade.report.ZkExecutionTestSupport;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

/**
 * The promo code job with its approval through PromoCodeEngine as the promo code screens call it,
 * on the shipped schema and seed (H2 in memory): the administrator submits, the second user of the
 * group ADMINISTRATOR approves or rejects under the seeded approval model of the promo code changes.
 */
public class PromoCodeApprovalTest extends ZkExecutionTestSupport {

	private static final UUID GROWTH = UUID.fromString("52000000-0000-0000-0000-000000004001");
	private static final UUID CASH = UUID.fromString("52000000-0000-0000-0000-000000004003");
	/**
	 * Milliseconds in a day, 24 × 60 × 60 × 1000 = 86,400,000, held as a long so that fromDays *
	 * DAY is computed in long arithmetic; 330 days is 28,512,000,000 ms, which would overflow an
	 * int.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	private static PromoCodeEngine engine() {
		return (PromoCodeEngine) ContextHelper.getApplicationContext().getBean("promoCodeEngine");
	}

	private static AVMApplicationData pending(TransactionType type, String code) throws DraritorException {
		// Same lookup as in the other approval tests: the predicate casts each payload to
		// PromoCode and matches the code exactly.
		return find(avm().getPendingApprovalByApproverIdAndTrxType(CHECKER, type.getCode()), payload -> code.equals(((PromoCode) payload).getPromoCode()));
	}

	/** A promo code as FoundationPromoCodeConfirmComposer builds it: valid from days ago to days on. */
	private static PromoCode newPromoCode(String code, String name, int fromDays, int toDays) {
		PromoCode promoCode = new PromoCode();
		promoCode.setPromoCodeId(UUID.randomUUID());
		promoCode.setPromoCode(code);
		promoCode.setPromoCodeName(name);
		// With fromDays -1 and toDays 30 the window started a day ago and ends thirty days on, so
		// the code is current today; 300 and 330 place it wholly in the future.
		promoCode.setDateFrom(new Date(System.currentTimeMillis() + fromDays * DAY));
		promoCode.setDateTo(new Date(System.currentTimeMillis() + toDays * DAY));
		promoCode.setAllowSubscription(BooleanStatus.Yes.getCode());
		promoCode.setAllowRedemption(BooleanStatus.No.getCode());
		promoCode.setAllowSwitching(BooleanStatus.No.getCode());
		promoCode.setAllowDRIP(BooleanStatus.No.getCode());
		promoCode.setAllowOffline(BooleanStatus.No.getCode());
		promoCode.setAllowOnline(BooleanStatus.Yes.getCode());
		promoCode.setAllowNew(BooleanStatus.Yes.getCode());
		promoCode.setAllowExisting(BooleanStatus.No.getCode());
		promoCode.setLimitPerCustomer((short) 1);
		promoCode.setLimitPerProduct((short) 100);
		promoCode.setDeleteStatus((short) 0);
		// Copied into an ArrayList so the promo code holds a modifiable list rather than the
		// fixed-size view that Arrays.asList returns.
		promoCode.setProductId(new ArrayList<UUID>(Arrays.asList(GROWTH, CASH)));
		PromoCodeFeeTier tier = new PromoCodeFeeTier();
		tier.setFeeType(FeeType.SUBS.getCode());
		tier.setCalculationType(FeeCalculationType.PERCENTAGE.getCode());
		// Rate 0.005 on the band from 0 to 1,000,000; it is read back with compareTo because
		// BigDecimal equals also compares scale.
		tier.setFeeRate(new BigDecimal("0.005"));
		tier.setFeeAmount(BigDecimal.ZERO);
		tier.setLowerBoundAmount(BigDecimal.ZERO);
		tier.setUpperBoundAmount(new BigDecimal("1000000"));
		tier.setLastTierFlag((short) 0);
		tier.setSeq(1L);
		promoCode.setFeeTiers(new ArrayList<PromoCodeFeeTier>(Collections.singletonList(tier)));
		return promoCode;
	}

	private static ReturnCode create(PromoCode promoCode) throws DraritorException {
		// A create has no stored version, so null is passed in its place.
		return engine().submitPromoCode(TransactionType.CREATE_PROMO_CODE, promoCode, promoCode, null);
	}

	private static List<String> search(String status) throws DraritorException {
		List<String> codes = new ArrayList<String>();
		// Always searches the PROMO prefix with an empty name, today's date and the first page of
		// 10, varying only the status filter.
		for (PromoCode promoCode : engine().searchPromoCode("PROMO", "", status, new Date(), 0, 10)) {
			codes.add(promoCode.getPromoCode());
		}
		return codes;
	}

	@Test
	public void createApprovedFoundByStatus() throws Exception {
		login(ADMIN, "admin");
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_INSERT, create(newPromoCode("PROMO1", "Launch promo", -1, 30)));
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_INSERT, create(newPromoCode("PROMO2", "Next year promo", 300, 330)));
		// The new object has a fresh id, so the refusal comes from PROMO1 being held by its
		// pending create.
		assertEquals("a code waiting for approval is reserved", ReturnCode.CODE_ALREADY_USED_IN_PENDING.getCode(),
				create(newPromoCode("PROMO1", "Another", -1, 30)).getCode());

		login(CHECKER, "checker");
		// Both creates are approved before any search, since pending codes are not stored.
		assertFalse(engine().authorizePromoCode(pending(TransactionType.CREATE_PROMO_CODE, "PROMO1")).isError());
		assertFalse(engine().authorizePromoCode(pending(TransactionType.CREATE_PROMO_CODE, "PROMO2")).isError());

		// An empty status matches both codes, and the list comparison also relies on PROMO1 coming
		// before PROMO2.
		assertEquals(Arrays.asList("PROMO1", "PROMO2"), search(""));
		// Status -1 keeps only PROMO1, whose window contains today's date passed to the search.
		assertEquals(Arrays.asList("PROMO1"), search("-1"));
		// Status 0 keeps only PROMO2, whose window starts 300 days ahead.
		assertEquals(Arrays.asList("PROMO2"), search("0"));
		assertEquals(1, engine().selectCountPromoCodeForPage("PROMO", "", "0", new Date(), 0, 10));
		PromoCode stored = engine().searchPromoCode("PROMO1", "", "", new Date(), 0, 10).get(0);
		// The two products attached at creation are stored with the approved row.
		assertEquals(2, engine().getProductByPromoCodeId(stored.getPromoCodeId()).size());
		assertEquals(0, new BigDecimal("0.005").compareTo(engine().getFeeTierByPromoCodeId(stored.getPromoCodeId()).get(0).getFeeRate()));

		login(ADMIN, "admin");
		// The name differs from "Launch promo" only in case and is still refused, so the name
		// check ignores case.
		assertEquals("a name already used is refused", ReturnCode.DATA_ALREADY_EXISTS.getCode(),
				create(newPromoCode("PROMO3", "launch PROMO", -1, 30)).getCode());
	}

	@Test
	public void editRejectedResubmittedDeleted() throws Exception {
		login(ADMIN, "admin");
		// Setup only: the create and its approval are not asserted here; the tests above cover
		// them.
		create(newPromoCode("PROMO9", "Year end promo", -1, 10));
		login(CHECKER, "checker");
		engine().authorizePromoCode(pending(TransactionType.CREATE_PROMO_CODE, "PROMO9"));

		login(ADMIN, "admin");
		PromoCode stored = engine().searchPromoCode("PROMO9", "", "", new Date(), 0, 10).get(0);
		// Loaded separately from stored, so changing it leaves the before-image passed to the
		// engine untouched.
		PromoCode changed = engine().loadPromoCodeDetailById(stored.getPromoCodeId());
		changed.setPromoCodeName("Year end promo II");
		// The update narrows the products to one and drops every fee tier.
		changed.setProductId(new ArrayList<UUID>(Collections.singletonList(CASH)));
		changed.setFeeTiers(new ArrayList<PromoCodeFeeTier>());
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE,
				engine().submitPromoCode(TransactionType.UPDATE_PROMO_CODE, changed, changed, stored));

		login(CHECKER, "checker");
		AVMApplicationData data = pending(TransactionType.UPDATE_PROMO_CODE, "PROMO9");
		assertEquals(ReturnCode.AVM_TRANSACTION_REJECTED,
				engine().rejectPromoCode(data, "Keep the products", (PromoCode) Serialization.deserializedObject(data.getSerializedData())));

		login(ADMIN, "admin");
		// get(0) assumes this rejection is the only one the maker has for the update type.
		AVMApplicationData rejected = avm().getRejectedTransactions(ADMIN, TransactionType.UPDATE_PROMO_CODE.getCode()).get(0);
		// Promo Code Rejected opens the rejected edit on its resubmit page, its code locked
		Window page = page("foundation/promocode/promoCodeResubmit.zul");
		// The page is placed inside the rejected-list window before composing, the way that window
		// opens it.
		new MainWinFoundationPromoCodeRejected().appendChild(page);
		// The rejected item goes into the arg map under the key AVMData before doAfterCompose,
		// which is when the composer reads it.
		arg.put("AVMData", rejected);
		new FoundationPromoCodeResubmitComposer().doAfterCompose(page);
		assertTrue(((Textbox) page.getFellow("promoCode")).isDisabled());
		PromoCode again = (PromoCode) Serialization.deserializedObject(rejected.getSerializedData());
		// The resubmission restores both products, so after approval there are two products again
		// while the new name from the first update is kept.
		again.setProductId(new ArrayList<UUID>(Arrays.asList(GROWTH, CASH)));
		assertEquals(ReturnCode.AVM_TRANSACTION_RESUBMITTED, engine().resubmitPromoCode(rejected, again));
		login(CHECKER, "checker");
		assertFalse(engine().authorizePromoCode(pending(TransactionType.UPDATE_PROMO_CODE, "PROMO9")).isError());
		assertEquals("Year end promo II", engine().loadPromoCodeDetailById(stored.getPromoCodeId()).getPromoCodeName());
		assertEquals(2, engine().getProductByPromoCodeId(stored.getPromoCodeId()).size());

		login(ADMIN, "admin");
		PromoCode current = engine().loadPromoCodeDetailById(stored.getPromoCodeId());
		assertEquals("the stored promo code carries its products, as the delete sends it", 2, current.getProductId().size());
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_DELETE,
				engine().submitPromoCode(TransactionType.DELETE_PROMO_CODE, current, null, current));
		login(CHECKER, "checker");
		assertFalse(engine().authorizePromoCode(pending(TransactionType.DELETE_PROMO_CODE, "PROMO9")).isError());
		// After the approved delete the search by code finds nothing.
		assertEquals(0, engine().searchPromoCode("PROMO9", "", "", new Date(), 0, 10).size());
	}
}
