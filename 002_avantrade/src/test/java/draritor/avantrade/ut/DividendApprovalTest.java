/*
 * Covers dividend declaration through DividendEngine: create, a refused duplicate, approval, an
 * update refused while another is pending, repricing on approval, and rejection followed by
 * resubmission. Each test submits as the maker, finds the pending item through toApprove or
 * rejected with same(), and reads the result through searchDividend. The remaining tests drive
 * UTDividendCreateComposer without a page, setting its fields by reflection through declare(),
 * field() and set(). They check the reset of the fund list when the manager changes and the
 * messages of doValidate.
 */
package draritor.avantrade.ut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.Date;
import java.util.UUID;

import org.junit.Test;
import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;

import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.support.ApprovalTestSupport;
import draritor.avantrade.ut.model.constant.DividendNAV;
import draritor.avantrade.ut.model.constant.DividendStatus;
import draritor.avantrade.ut.model.constant.DividendType;
import draritor.avantrade.ut.model.domain.Dividend;
import draritor.avantrade.ut.model.engine.DividendEngine;
import draritor.avantrade.ut.model.engine.FundPriceEngine;
import draritor.avantrade.ut.model.engine.TransactionEngine;
import draritor.avantrade.ut.web.dividend.controller.UTDividendCreateComposer;
import draritor.avm.domain.AVMApplicationData;
import com.draritor.beans.Cloner;

/**
 * The dividend declaration with its approval, through DividendEngine as the dividend screens call it
 * (the shipped Spring context, mappers, schema and seed on H2 in memory), on the two seeded products
 * priced from 1 to 3 December 2026.
 */
public class DividendApprovalTest extends ApprovalTestSupport {

	private static final UUID BALANCED = UUID.fromString("73400000-0000-0000-0000-000000000004");
	private static final UUID DIVIDEND_FUND = UUID.fromString("73400000-0000-0000-0000-000000000005");

	private static DividendEngine engine() {
		return bean("dividendEngine");
	}

	private static Date day(int day) {
		// The day is appended to a fixed prefix as one digit, so only 1 to 9 give a valid date.
		return DateUtil.toDate("2026-12-0" + day, "yyyy-MM-dd");
	}

	/** A dividend as UTDividendCreateConfirmationComposer builds it: a rate, on the offer NAV. */
	private static Dividend rate(UUID productId, String rate) {
		Dividend dividend = new Dividend();
		dividend.setDividendId(UUID.randomUUID());
		dividend.setProductId(productId);
		// The NAV date is day 1 and the record date day 2. searchDividend below looks the dividend
		// up by the NAV date, day 1.
		dividend.setNavDate(day(1));
		dividend.setRecordDate(day(2));
		dividend.setReinvestedDate(day(1));
		dividend.setNavType(DividendNAV.Offer.getCode());
		dividend.setDividendType(DividendType.Rate.getCode());
		dividend.setDividendRate(new BigDecimal(rate));
		dividend.setDividendAmount(BigDecimal.ZERO);
		dividend.setStatus(DividendStatus.Unproceed.getCode());
		return dividend;
	}

	private static boolean same(Object payload, Dividend dividend) {
		return payload instanceof Dividend && dividend.getDividendId().equals(((Dividend) payload).getDividendId());
	}

	@Test
	public void declaredOnApprovalThenChangedWithApproval() throws Exception {
		maker();
		Dividend dividend = rate(BALANCED, "0.0125");
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_INSERT, engine().submitDividend(TransactionType.CREATE_DIVIDEND, dividend, dividend, null));
		assertEquals("a second dividend of the product and date waits behind the first", ReturnCode.CODE_ALREADY_USED_IN_PENDING,
				engine().submitDividend(TransactionType.CREATE_DIVIDEND, rate(BALANCED, "0.02"), null, null));
		// Nothing is stored until approval.
		assertNull(engine().searchDividend(BALANCED, day(1)));

		assertEquals(ReturnCode.DATA_SUCCESSFULLY_UNLOCK, engine().authorizeDividend(toApprove(TransactionType.CREATE_DIVIDEND, p -> same(p, dividend))));
		Dividend stored = engine().searchDividend(BALANCED, day(1));
		assertEquals(0, new BigDecimal("0.0125").compareTo(stored.getDividendRate()));
		maker();
		// Once a dividend is stored for the product and NAV date, a new create for them is
		// refused.
		assertEquals("a stored dividend of the product and date refuses another", ReturnCode.DATA_ALREADY_EXISTS,
				engine().submitDividend(TransactionType.CREATE_DIVIDEND, rate(BALANCED, "0.02"), null, null));

		// A clone, so stored keeps the approved rate and serves as the previous version.
		Dividend changed = (Dividend) Cloner.clone(stored);
		changed.setDividendRate(new BigDecimal("0.015"));
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE, engine().submitDividend(TransactionType.UPDATE_DIVIDEND, changed, changed, stored));
		// While the change to 0.015 waits, a second update from the same stored version is refused
		// as already pending.
		assertEquals("a change from the form read before it is refused", ReturnCode.DATA_ALREADY_EXISTS_IN_PENDING_APPROVAL,
				engine().submitDividend(TransactionType.UPDATE_DIVIDEND, stored, stored, stored));
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_UNLOCK, engine().authorizeDividend(toApprove(TransactionType.UPDATE_DIVIDEND, p -> same(p, changed))));
		assertEquals(0, new BigDecimal("0.015").compareTo(engine().searchDividend(BALANCED, day(1)).getDividendRate()));
		FundPriceEngine prices = bean("FundPriceEngine");
		// Exactly one history row must exist for the fund price of BALANCED on the NAV date after
		// the approved change.
		assertEquals("the change reprices from the NAV date's price, kept in the history", 1,
				number("SELECT COUNT(*) FROM UT_FUND_PRICE_HISTORY WHERE FUND_PRICE_ID = ?", prices.getFundPriceByProductAndDate(BALANCED, day(1)).getFundPriceId()));
	}

	@Test
	public void rejectedBackToMakerResubmittedThenApproved() throws Exception {
		maker();
		Dividend dividend = rate(DIVIDEND_FUND, "0.5");
		// The return code is not checked; the approval lookup finds the item.
		engine().submitDividend(TransactionType.CREATE_DIVIDEND, dividend, dividend, null);
		AVMApplicationData data = toApprove(TransactionType.CREATE_DIVIDEND, p -> same(p, dividend));
		assertEquals(ReturnCode.AVM_TRANSACTION_REJECTED, engine().rejectDividend(data, "Rate too high", dividend));

		AVMApplicationData back = rejected(TransactionType.CREATE_DIVIDEND, p -> same(p, dividend));
		assertNotNull("the rejected dividend comes back to its maker", back);
		assertEquals("Rate too high", back.getRemarks());
		// The clone keeps the dividend id, so the same(p, dividend) match still finds the
		// resubmitted item.
		Dividend mended = (Dividend) Cloner.clone(dividend);
		mended.setDividendRate(new BigDecimal("0.05"));
		assertEquals(ReturnCode.AVM_TRANSACTION_RESUBMITTED, engine().resubmitDividend(back, mended));
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_UNLOCK, engine().authorizeDividend(toApprove(TransactionType.CREATE_DIVIDEND, p -> same(p, dividend))));
		assertEquals(0, new BigDecimal("0.05").compareTo(engine().searchDividend(DIVIDEND_FUND, day(1)).getDividendRate()));
	}

	/**
	 * Declare Dividend's fund list, refilled for another manager, selects its placeholder again, so the
	 * browser's list (which reports a choice only when it differs from the one it last knew) reports the next fund.
	 */
	@Test
	public void anotherManagerResetsTheFundChoice() throws Exception {
		UTDividendCreateComposer screen = new UTDividendCreateComposer();
		Listbox managers = new Listbox();
		Listbox funds = new Listbox();
		// Only the two list fields are injected. The null second element of each pair is not used.
		for (String[] wired : new String[][] { { "ltbInvesmentManager", null }, { "ltbProductName", null } }) {
			Field field = UTDividendCreateComposer.class.getDeclaredField(wired[0]);
			field.setAccessible(true);
			field.set(screen, wired[0].equals("ltbProductName") ? funds : managers);
		}
		// The manager list holds a null placeholder and two manager ids.
		for (String manager : new String[] { null, "73200000-0000-0000-0000-000000000001", "73400000-0000-0000-0000-000000000011" }) {
			new Listitem("x", manager == null ? null : UUID.fromString(manager)).setParent(managers);
		}
		managers.setSelectedIndex(1);
		// The handler ignores the null event in this run and fills the fund list for the selected
		// manager.
		screen.onSelect$ltbInvesmentManager(null);
		funds.setSelectedIndex(1);
		// A fund is chosen first, so that switching manager has a selection to reset.
		managers.setSelectedIndex(2);
		screen.onSelect$ltbInvesmentManager(null);
		assertEquals(0, funds.getSelectedIndex());
		// For this to hold, the seed must give the second manager at least one fund beyond the
		// placeholder.
		assertEquals(true, funds.getItemCount() > 1);
	}

	/** Declare Dividend as its page leaves it: every control fresh, the radios of the page with Rate and Offer chosen. */
	private static UTDividendCreateComposer declare() throws Exception {
		UTDividendCreateComposer screen = new UTDividendCreateComposer();
		for (Field control : UTDividendCreateComposer.class.getDeclaredFields()) {
			// Only fields declared in the composer itself are filled, and only those of a concrete
			// Component type, because newInstance cannot build an abstract type.
			if (Component.class.isAssignableFrom(control.getType()) && !Modifier.isAbstract(control.getType().getModifiers())) {
				control.setAccessible(true);
				Component comp = (Component) control.getType().newInstance();
				// Every Radiogroup gets an Amount and a Rate radio, with the second one (index 1)
				// selected.
				if (comp instanceof Radiogroup) {
					new Radio("Amount").setParent(comp);
					new Radio("Rate").setParent(comp);
					((Radiogroup) comp).setSelectedIndex(1);
				}
				control.set(screen, comp);
			}
		}
		return screen;
	}

	private static Object field(UTDividendCreateComposer screen, String name) throws Exception {
		// Reaches only fields declared in the composer class itself.
		Field field = UTDividendCreateComposer.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(screen);
	}

	private static void set(UTDividendCreateComposer screen, String name, Object value) throws Exception {
		Field field = UTDividendCreateComposer.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(screen, value);
	}

	/** Submit on the empty form marks the missing fields instead of failing on the fund list that has no choice. */
	@Test
	public void emptyDeclarationMarksTheMissingFields() throws Exception {
		// No fund is chosen and no date is set, so validation must fail without an exception.
		UTDividendCreateComposer screen = declare();
		assertEquals(false, screen.doValidate());
		assertEquals(true, ((Label) field(screen, "errProductNameEmpty")).isVisible());
		assertEquals(true, ((Label) field(screen, "errNavDateEmpty")).isVisible());
	}

	/** A NAV date after the fund's issue date and before its last price is a valid one. */
	@Test
	public void navDateAfterTheIssueDatePasses() throws Exception {
		UTDividendCreateComposer screen = declare();
		Listbox funds = (Listbox) field(screen, "ltbProductName");
		// The fund list holds a placeholder and BALANCED, and BALANCED is selected.
		new Listitem("--").setParent(funds);
		new Listitem("Mandiri Balanced Fund", BALANCED).setParent(funds);
		funds.setSelectedIndex(1);
		Listbox managers = (Listbox) field(screen, "ltbInvesmentManager");
		// The manager list holds a placeholder and one manager, and the manager is selected.
		new Listitem("--").setParent(managers);
		new Listitem("Mandiri").setParent(managers);
		managers.setSelectedIndex(1);
		set(screen, "selectedProduct", ((TransactionEngine) bean("UTTransactionEngine")).getProductById(BALANCED));
		set(screen, "MAX_RATE", new BigDecimal("99999.999999999999999"));
		((DateboxRefined) field(screen, "dtbNAVDate")).setValue(day(2));
		((DateboxRefined) field(screen, "dtbNAVRecordDate")).setValue(day(3));
		((Decimalbox) field(screen, "dcbDividendValue")).setValue(new BigDecimal("0.0125"));
		// The NAV date is day 2 and the record date day 3, with a rate of 0.0125 under the
		// MAX_RATE set above. Validation must pass without the invalid-date label.
		assertEquals(true, screen.doValidate());
		assertEquals(false, ((Label) field(screen, "errNavDateInvalid")).isVisible());
	}
}
