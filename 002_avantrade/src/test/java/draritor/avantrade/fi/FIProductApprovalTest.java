/*
 * Exercises the FI product lifecycle through the product engine and, for the two confirm pages,
 * through their composers. Create, edit and delete each queue a request that a checker approves,
 * or rejects so the maker can resubmit it. Products are built in memory with one row of every
 * child kind, matched in the approval lists by product code, and read back with loadProductDetail.
 * The composers are made with new and given their arguments and list models by reflection, so
 * their confirm methods run without a rendered page. Each test uses its own TST code, so tests
 * sharing the database don't match each other's pending entries.
 */
package draritor.avantrade.fi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import org.junit.Test;
import org.zkoss.zul.ListModelList;

import draritor.avantrade.fi.model.domain.BookingWindow;
import draritor.avantrade.fi.model.domain.BranchQuota;
import draritor.avantrade.fi.model.domain.Coupon;
import draritor.avantrade.fi.model.domain.FeeStructure;
import draritor.avantrade.fi.model.domain.FeeTier;
import draritor.avantrade.fi.model.domain.InventoryMovement;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.engine.ProductEngine;
import draritor.avantrade.fi.web.product.controller.FIProductTabCreateConfirmComposer;
import draritor.avantrade.fi.web.product.controller.FIProductTabEditConfirmComposer;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.report.ZkExecutionTestSupport;
import draritor.avm.domain.AVMApplicationData;

/**
 * The FI product jobs with their approval, through ProductEngine as the product screens call it
 * (the shipped Spring context, mappers, schema and seed on H2 in memory): the seeded issuer,
 * custodian, benchmark and head office are the product's references.
 */
public class FIProductApprovalTest extends ZkExecutionTestSupport {

	/**
	 * A seeded bond; its name stays changed after the approved edit, for any later test on the
	 * same database.
	 */
	private static final UUID FR0100 = UUID.fromString("72800000-0000-0000-0000-000000000001");

	private static ProductEngine engine() {
		return bean("FIProductEngine");
	}

	private static Predicate<Object> code(String code) {
		// The cast assumes every pending payload of the filtered transaction type is a Product.
		return o -> code.equals(((Product) o).getProductCode());
	}

	private static List<Product> search(String code) throws Exception {
		// Searches by code alone among active products, first page of ten; the (UUID) cast picks
		// the overload whose fourth parameter is a UUID for the null.
		return engine().searchFIProduct(code, null, null, (UUID) null, BooleanStatus.Yes, 0, 10);
	}

	/** A product with every child row, as FIProductTabCreateConfirmComposer builds it. */
	private static Product product(String code) {
		Product p = new Product();
		p.setProductId(UUID.randomUUID());
		p.setProductCode(code);
		p.setProductName("Bond " + code);
		p.setCurrency("IDR");
		// Short flags take -1 or 0 throughout this builder.
		p.setInstrumentType((short) -1);
		p.setAllowDomesticFlag((short) -1);
		p.setAllowForeignFlag((short) 0);
		p.setActiveStatus(BooleanStatus.Yes.getCode());
		p.setBookingMethod((short) -1);
		p.setDefaultQuota(new BigDecimal("1000000000"));
		p.setCustomerQuota(new BigDecimal("100000000"));
		p.setCurrentInventory(BigDecimal.ZERO);
		// Issuer, custody and benchmark ids point at seeded rows; a random custody id makes submit
		// fail the reference check in missingReferenceRefusedAtSubmit.
		p.setBondIssuerId(UUID.fromString("72700000-0000-0000-0000-000000000021"));
		p.setCustodyId(UUID.fromString("71900000-0000-0000-0000-000000000301"));
		p.setBenchmarkId(UUID.fromString("72700000-0000-0000-0000-000000000041"));
		Date today = DateUtil.getDateOnly(new Date());
		Coupon coupon = new Coupon();
		coupon.setCouponId(UUID.randomUUID());
		coupon.setDateFrom(today);
		// A 90-day coupon period: 90 × 24 × 3600 × 1000 = 7,776,000,000 ms, past the int range, so
		// the L suffix keeps the product in long.
		coupon.setDateTo(new Date(today.getTime() + 90L * 24 * 3600 * 1000));
		// The rate is a fraction, 0.07, because this product goes to the engine directly; the
		// confirm pages below take percent.
		coupon.setCouponRate(new BigDecimal("0.07"));
		p.setCoupons(new ArrayList<Coupon>(Arrays.asList(coupon)));
		FeeTier tier = new FeeTier();
		tier.setFeeTierId(UUID.randomUUID());
		tier.setFeeType((short) 0);
		tier.setFeeRate(new BigDecimal("0.001"));
		FeeStructure fee = new FeeStructure();
		fee.setFeeStructureId(UUID.randomUUID());
		fee.setFeeStructureName("Fee " + code);
		fee.setEffectiveDate(today);
		fee.setFeeTiers(new ArrayList<FeeTier>(Arrays.asList(tier)));
		p.setFeeStructures(new ArrayList<FeeStructure>(Arrays.asList(fee)));
		BranchQuota quota = new BranchQuota();
		quota.setBranchId(HEAD_OFFICE);
		quota.setQuota(new BigDecimal("500000000"));
		p.setBranchQuotas(new ArrayList<BranchQuota>(Arrays.asList(quota)));
		// An empty list rather than null: the product has no segment rows.
		p.setCustomerSegments(new ArrayList<LookupDetail>());
		BookingWindow window = new BookingWindow();
		window.setWindowId(UUID.randomUUID());
		// Ten hours after the epoch, a time of day of 10:00 UTC; it is the only window, so it is
		// flagged as the last.
		window.setWindowTime(new Date(10L * 3600 * 1000));
		window.setLastWindowFlag((short) -1);
		p.setBookingWindows(new ArrayList<BookingWindow>(Arrays.asList(window)));
		InventoryMovement movement = new InventoryMovement();
		movement.setMovementId(UUID.randomUUID());
		// The movement uses the product's own id, and its zero amounts match the zero current
		// inventory.
		movement.setProductId(p.getProductId());
		movement.setMovementDate(today);
		movement.setBeginningAmount(BigDecimal.ZERO);
		movement.setMovementAmount(BigDecimal.ZERO);
		p.setInventoryMovement(movement);
		return p;
	}

	@Test
	public void createdProductWaitsForApprovalThenIsFoundWithItsTabs() throws Exception {
		maker();
		Product p = product("TST01");
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_INSERT, engine().submitProduct(TransactionType.CREATE_FI_PRODUCT, p, p, null));
		// Search sees only stored products, so zero shows the create is still pending.
		assertEquals("nothing is stored before the approval", 0, search("TST01").size());
		assertEquals("the code is reserved while it waits", ReturnCode.CODE_ALREADY_USED_IN_PENDING,
				engine().submitProduct(TransactionType.CREATE_FI_PRODUCT, product("TST01"), null, null));
		// BALPHA01 is already stored by the seed.
		assertEquals("a stored code is refused", ReturnCode.DATA_ALREADY_EXISTS,
				engine().submitProduct(TransactionType.CREATE_FI_PRODUCT, product("BALPHA01"), null, null));

		AVMApplicationData data = toApprove(TransactionType.CREATE_FI_PRODUCT, code("TST01"));
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_UNLOCK, engine().authorizeProduct(data));
		List<Product> found = search("TST01");
		assertEquals(1, found.size());
		// The child rows are checked on the detail loaded for the found id.
		Product stored = engine().loadProductDetail(found.get(0).getProductId());
		assertEquals("Bond TST01", stored.getProductName());
		assertEquals(1, stored.getCoupons().size());
		assertEquals(1, stored.getFeeStructures().get(0).getFeeTiers().size());
		assertEquals(HEAD_OFFICE, stored.getBranchQuotas().get(0).getBranchId());
		assertEquals(1, stored.getBookingWindows().size());
		// Counted by the id chosen at build time, which shows the approval kept that product id.
		assertEquals(1, number("SELECT COUNT(*) FROM FI_INVENTORY_MOVEMENT WHERE PRODUCT_ID = ?", p.getProductId()));
	}

	@Test
	public void missingReferenceRefusedAtSubmit() throws Exception {
		maker();
		Product p = product("TST02");
		p.setCustodyId(UUID.randomUUID());
		assertEquals(ReturnCode.INVALID_REFERENTIAL_INTEGRITY, engine().submitProduct(TransactionType.CREATE_FI_PRODUCT, p, p, null));
	}

	@Test
	public void editAndDeleteWithApprovalAndAStaleOrReferencedProductRefused() throws Exception {
		maker();
		Product p = engine().loadProductDetail(FR0100);
		// Two loads of the same stored state: p gets the edit, and stale is kept as the form read
		// before it.
		Product stale = engine().loadProductDetail(FR0100);
		p.setProductName("Government Bond FR0100 (edited)");
		// stale still matches the stored state at this point, so as the old value it lets the
		// update through.
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE, engine().submitProduct(TransactionType.UPDATE_FI_PRODUCT, p, p, stale));
		assertEquals("a second change waits for the first", ReturnCode.DATA_ALREADY_EXISTS_IN_PENDING_APPROVAL,
				engine().submitProduct(TransactionType.UPDATE_FI_PRODUCT, stale, stale, stale));
		// Approving the update changes the stored product, which is why stale is refused as an old
		// version next.
		engine().authorizeProduct(toApprove(TransactionType.UPDATE_FI_PRODUCT, code("FR0100")));
		assertEquals("Government Bond FR0100 (edited)", engine().loadProductDetail(FR0100).getProductName());
		maker();
		assertEquals("the form read before the change is stale", ReturnCode.INVALID_DATA_VERSION,
				engine().submitProduct(TransactionType.DELETE_FI_PRODUCT, stale, null, stale));

		Product current = engine().loadProductDetail(FR0100);
		assertEquals("a product with orders (the seeded holdings) stays", ReturnCode.DATA_STILL_REFERENCED,
				engine().submitProduct(TransactionType.DELETE_FI_PRODUCT, current, null, current));
		// A new product with no orders is created and approved first, so a delete can be shown
		// going through.
		Product fresh = product("TST05");
		engine().submitProduct(TransactionType.CREATE_FI_PRODUCT, fresh, fresh, null);
		engine().authorizeProduct(toApprove(TransactionType.CREATE_FI_PRODUCT, code("TST05")));
		Product unused = engine().loadProductDetail(search("TST05").get(0).getProductId());
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_DELETE, engine().submitProduct(TransactionType.DELETE_FI_PRODUCT, unused, null, unused));
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_UNLOCK, engine().authorizeProduct(toApprove(TransactionType.DELETE_FI_PRODUCT, code("TST05"))));
		// After the approved delete, a search finds nothing under the code.
		assertEquals(0, search("TST05").size());
	}

	/**
	 * Confirm on the edit page while another change of the product waits is refused; the coupon
	 * rates of the form stay as entered (percent), so a later Confirm divides them once.
	 */
	@Test
	public void refusedEditConfirmKeepsTheEnteredCouponRates() throws Exception {
		maker();
		Product fresh = product("TST07");
		engine().submitProduct(TransactionType.CREATE_FI_PRODUCT, fresh, fresh, null);
		engine().authorizeProduct(toApprove(TransactionType.CREATE_FI_PRODUCT, code("TST07")));
		maker();
		Product first = engine().loadProductDetail(search("TST07").get(0).getProductId());
		// Leaves an update of TST07 pending, so the composer's edit below meets
		// DATA_ALREADY_EXISTS_IN_PENDING_APPROVAL.
		engine().submitProduct(TransactionType.UPDATE_FI_PRODUCT, first, first, first);

		Product edited = engine().loadProductDetail(first.getProductId());
		// 7.25 is entered in percent, as on the page.
		edited.getCoupons().get(0).setCouponRate(new BigDecimal("7.25"));
		Map<String, Object> arg = new HashMap<String, Object>();
		arg.put("product", edited);
		// The booking method is given as a radio group string made from the short.
		arg.put("rgrBookingMethodValue", String.valueOf(edited.getBookingMethod()));
		FIProductTabEditConfirmComposer confirm = new FIProductTabEditConfirmComposer();
		set(confirm, "arg", arg);
		set(confirm, "feeModelList", new ListModelList());
		set(confirm, "bookingWindowModelList", new ListModelList());
		// Reached through getDeclaredMethod and setAccessible(true), which works whatever its
		// access; invoke returns the result boxed for assertEquals.
		Method doEdit = FIProductTabEditConfirmComposer.class.getDeclaredMethod("doEdit");
		doEdit.setAccessible(true);
		assertEquals(ReturnCode.DATA_ALREADY_EXISTS_IN_PENDING_APPROVAL, doEdit.invoke(confirm));
		// equals rather than compareTo: the rate must come back as 7.25 itself, not divided to
		// 0.0725.
		assertEquals(new BigDecimal("7.25"), edited.getCoupons().get(0).getCouponRate());
		// Approving the leftover update clears TST07's pending entry.
		engine().authorizeProduct(toApprove(TransactionType.UPDATE_FI_PRODUCT, code("TST07")));
	}

	@Test
	public void rejectedCreateComesBackToItsMakerAndIsResubmittedUnderANewCode() throws Exception {
		maker();
		Product p = product("TST03");
		engine().submitProduct(TransactionType.CREATE_FI_PRODUCT, p, p, null);
		AVMApplicationData data = toApprove(TransactionType.CREATE_FI_PRODUCT, code("TST03"));
		// The rejection reason comes back as the remarks of the entry in the maker's rejected
		// list.
		assertEquals(ReturnCode.AVM_TRANSACTION_REJECTED, engine().rejectProduct(data, "Wrong code", p));

		AVMApplicationData back = rejected(TransactionType.CREATE_FI_PRODUCT, code("TST03"));
		assertNotNull("the rejected product comes back to its maker", back);
		assertEquals("Wrong code", back.getRemarks());
		Product changed = product("TST04");
		// Same product id under a new code, so the resubmit replaces the rejected entry rather
		// than adding one.
		changed.setProductId(p.getProductId());
		assertEquals(ReturnCode.AVM_TRANSACTION_RESUBMITTED, engine().resubmitProduct(back, changed));
		// The pending record now carries TST04, so a check for TST03 finds the code free.
		assertEquals("the old code is free again", ReturnCode.CODE_AVAILABLE, engine().checkDuplicatePendingRecord(product("TST03")));

		engine().authorizeProduct(toApprove(TransactionType.CREATE_FI_PRODUCT, code("TST04")));
		assertEquals(1, search("TST04").size());
		// Once it is resubmitted and approved, the rejected entry no longer shows in the maker's
		// list.
		assertNull(rejected(TransactionType.CREATE_FI_PRODUCT, code("TST03")));
	}

	/** The create confirm page as the create page opens it, on that page's coupon list. */
	private static FIProductTabCreateConfirmComposer confirmPage(String code, ListModelList coupons) throws Exception {
		// The keys are the create page's component names, with the values in the types shown:
		// UUIDs for references, "-1" or "0" strings for radio groups, and a short for the
		// instrument type.
		Map<String, Object> arg = new HashMap<String, Object>();
		Date today = DateUtil.getDateOnly(new Date());
		arg.put("txtSecurityCode", code);
		arg.put("txtSecurityName", "Bond " + code);
		arg.put("rgrActiveValue", "-1");
		arg.put("cmbInstrumentTypeValue", (short) -1);
		arg.put("txtCouponRate", new BigDecimal("6.25"));
		arg.put("cmbCurrencyValue", "IDR");
		arg.put("cmbIssuerNameValue", UUID.fromString("72700000-0000-0000-0000-000000000021"));
		arg.put("cmbCustodyBankValue", UUID.fromString("71900000-0000-0000-0000-000000000301"));
		arg.put("cmbBenchmarkReferenceValue", UUID.fromString("72700000-0000-0000-0000-000000000041"));
		arg.put("dtbIssuedDate", today);
		arg.put("dtbFirstCouponDate", today);
		// Maturity a year out: 365 × 24 × 3600 × 1000 ms, kept in long.
		arg.put("dtbMaturityDate", new Date(today.getTime() + 365L * 24 * 3600 * 1000));
		arg.put("rgrSecurityTypeValue", "-1");
		arg.put("rgrCallOptionValue", "0");
		arg.put("rgrPutOptionValue", "0");
		arg.put("rgrPrimaryMarketValue", "0");
		arg.put("rgrSellTypeValue", "0");
		arg.put("rgrBookingMethodValue", "0");
		arg.put("txtAfterMovement", BigDecimal.ZERO);
		// Made with new, so only the arg and the list models set next are filled in.
		FIProductTabCreateConfirmComposer page = new FIProductTabCreateConfirmComposer();
		set(page, "arg", arg);
		set(page, "couponModelList", coupons);
		set(page, "branchModelList", new ListModelList());
		set(page, "feeModelList", new ListModelList());
		set(page, "bookingWindowModelList", new ListModelList());
		return page;
	}

	@Test
	public void aConfirmRefusedForItsCodeLeavesTheEnteredCouponRatesForTheNextConfirm() throws Exception {
		maker();
		Coupon coupon = new Coupon();
		coupon.setCouponId(UUID.randomUUID());
		coupon.setDateFrom(DateUtil.getDateOnly(new Date()));
		coupon.setDateTo(new Date(coupon.getDateFrom().getTime() + 90L * 24 * 3600 * 1000));
		coupon.setCouponRate(new BigDecimal("6.25"));
		// The same ListModelList goes to both pages, so a rate left altered by the refused confirm
		// would reach the second one.
		ListModelList coupons = new ListModelList(new ArrayList<Coupon>(Arrays.asList(coupon)));
		// Refused because the code is already stored by the seed.
		assertEquals("a stored code is refused", ReturnCode.DATA_ALREADY_EXISTS, confirmPage("BALPHA01", coupons).doInsert());
		assertEquals("back on the create page under a new code", ReturnCode.DATA_SUCCESSFULLY_LOCK_INSERT, confirmPage("TST06", coupons).doInsert());

		engine().authorizeProduct(toApprove(TransactionType.CREATE_FI_PRODUCT, code("TST06")));
		Product stored = engine().loadProductDetail(search("TST06").get(0).getProductId());
		// stripTrailingZeros and toPlainString compare the text whatever the stored scale: 6.25 /
		// 100 = 0.0625, so the rate was divided exactly once.
		assertEquals("6.25 % is stored as 0.0625", "0.0625", stored.getCoupons().get(0).getCouponRate().stripTrailingZeros().toPlainString());
	}
}
