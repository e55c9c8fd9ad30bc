package draritor.avantrade.ut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.Date;
import java.util.UUID;

import org.junit.Test;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;

import com.draritor.beans.Cloner;

import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.support.ApprovalTestSupport;
import draritor.avantrade.ut.model.constant.CutOffType;
import draritor.avantrade.ut.model.constant.DisbursementEvent;
import draritor.avantrade.ut.model.constant.DisbursementType;
import draritor.avantrade.ut.model.constant.DividendNAV;
import draritor.avantrade.ut.model.constant.DividendStatus;
import draritor.avantrade.ut.model.domain.Disbursement;
import draritor.avantrade.ut.model.engine.DisbursementEngine;
import draritor.avantrade.ut.web.disbursement.controller.UTDisbursementCreateComposer;
import draritor.avantrade.ut.web.disbursement.controller.UTDisbursementResubmitComposer;
import draritor.avm.domain.AVMApplicationData;

/**
 * The disbursement setup with its approval, through DisbursementEngine as the disbursement screens
 * call it (the shipped Spring context, mappers, schema and seed on H2 in memory), on the seeded
 * disbursement cut-offs of the Mandiri Balanced Fund and the Batavia Dividend Fund.
 */
public class DisbursementApprovalTest extends ApprovalTestSupport {

	private static final UUID BALANCED = UUID.fromString("73400000-0000-0000-0000-000000000004");
	private static final UUID DIVIDEND_FUND = UUID.fromString("73400000-0000-0000-0000-000000000005");

	private static DisbursementEngine engine() {
		return bean("DisbursementEngine");
	}

	private static Date day(String day) {
		return DateUtil.toDate(day, "yyyy-MM-dd");
	}

	/** A disbursement as UTDisbursementCreateConfirmComposer builds it: a rate of the unit, on the bid NAV. */
	private static Disbursement rate(UUID productId, Date date, String rate) {
		Disbursement disbursement = new Disbursement();
		disbursement.setDisbursementId(UUID.randomUUID());
		disbursement.setProductId(productId);
		disbursement.setDisbursementDate(date);
		disbursement.setSettlementDate(DateUtil.getDateOnly(new Date(date.getTime() + 2L * 24 * 3600 * 1000)));
		disbursement.setNavType(DividendNAV.Bid.getCode());
		disbursement.setDisbursementType(DisbursementType.Rate.getCode());
		disbursement.setDisbursementRate(new BigDecimal(rate));
		disbursement.setDisbursementAmount(BigDecimal.ZERO);
		disbursement.setDisbursementEvent(DisbursementEvent.Disbursement.getCode());
		disbursement.setStatus(DividendStatus.Unproceed.getCode());
		return disbursement;
	}

	private static boolean same(Object payload, Disbursement disbursement) {
		return payload instanceof Disbursement && disbursement.getDisbursementId().equals(((Disbursement) payload).getDisbursementId());
	}

	@Test
	public void setUpForTheNextCutOffOnApprovalThenChanged() throws Exception {
		maker();
		Date cutOff = engine().getCutOff(BALANCED, CutOffType.Disbursement.getCode()).getCutOffDate();
		assertEquals(day("2026-12-15"), cutOff);
		Disbursement disbursement = rate(BALANCED, cutOff, "1.5");
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_INSERT, engine().submitDisbursement(TransactionType.CREATE_DISBURSEMENT, disbursement, disbursement, null));
		assertEquals("a second one of the product and date waits behind the first", ReturnCode.CODE_ALREADY_USED_IN_PENDING,
				engine().submitDisbursement(TransactionType.CREATE_DISBURSEMENT, rate(BALANCED, cutOff, "2"), null, null));
		assertNull(engine().searchDisbursement(BALANCED, cutOff));

		assertEquals(ReturnCode.DATA_SUCCESSFULLY_UNLOCK,
				engine().authorizeDisbursement(toApprove(TransactionType.CREATE_DISBURSEMENT, p -> same(p, disbursement))));
		Disbursement stored = engine().searchDisbursement(BALANCED, cutOff);
		assertEquals(0, new BigDecimal("1.5").compareTo(stored.getDisbursementRate()));
		assertEquals("the next cut-off is the one without a disbursement", day("2026-12-22"),
				engine().getCutOff(BALANCED, CutOffType.Disbursement.getCode()).getCutOffDate());
		maker();
		assertEquals(ReturnCode.DATA_ALREADY_EXISTS, engine().submitDisbursement(TransactionType.CREATE_DISBURSEMENT, rate(BALANCED, cutOff, "2"), null, null));

		Disbursement changed = (Disbursement) Cloner.clone(stored);
		changed.setDisbursementRate(new BigDecimal("1.25"));
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE, engine().submitDisbursement(TransactionType.UPDATE_DISBURSEMENT, changed, changed, stored));
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_UNLOCK,
				engine().authorizeDisbursement(toApprove(TransactionType.UPDATE_DISBURSEMENT, p -> same(p, changed))));
		assertEquals(0, new BigDecimal("1.25").compareTo(engine().searchDisbursement(BALANCED, cutOff).getDisbursementRate()));
		maker();
		assertEquals("a change from the form read before the approved one is refused", ReturnCode.INVALID_DATA_VERSION,
				engine().submitDisbursement(TransactionType.UPDATE_DISBURSEMENT, stored, stored, stored));
	}

	@Test
	public void rejectedBackToMakerResubmittedThenApproved() throws Exception {
		maker();
		Disbursement disbursement = rate(DIVIDEND_FUND, day("2026-12-16"), "80");
		engine().submitDisbursement(TransactionType.CREATE_DISBURSEMENT, disbursement, disbursement, null);
		AVMApplicationData data = toApprove(TransactionType.CREATE_DISBURSEMENT, p -> same(p, disbursement));
		assertEquals(ReturnCode.AVM_TRANSACTION_REJECTED, engine().rejectDisbursement(data, "Rate too high", disbursement));

		AVMApplicationData back = rejected(TransactionType.CREATE_DISBURSEMENT, p -> same(p, disbursement));
		assertNotNull("the rejected disbursement comes back to its maker", back);
		assertEquals("Rate too high", back.getRemarks());
		Disbursement mended = (Disbursement) Cloner.clone(disbursement);
		mended.setDisbursementRate(new BigDecimal("8"));
		assertEquals(ReturnCode.AVM_TRANSACTION_RESUBMITTED, engine().resubmitDisbursement(back, mended));
		engine().authorizeDisbursement(toApprove(TransactionType.CREATE_DISBURSEMENT, p -> same(p, disbursement)));
		assertEquals(0, new BigDecimal("8").compareTo(engine().searchDisbursement(DIVIDEND_FUND, day("2026-12-16")).getDisbursementRate()));
	}

	/** A screen's fields as its page wires them: each of its components and labels, by its type. */
	private static <T> T wired(T screen, Map<String, Object> arg) throws Exception {
		for (Class<?> type = screen.getClass(); type != null; type = type.getSuperclass()) {
			for (Field field : type.getDeclaredFields()) {
				field.setAccessible(true);
				Class<?> kind = field.getType();
				if (field.getName().equals("arg") && Map.class.isAssignableFrom(kind)) {
					field.set(screen, arg);
				} else if (kind == Label.class || kind == Listbox.class || kind == DateboxRefined.class || kind == Decimalbox.class
						|| kind == Radiogroup.class) {
					field.set(screen, kind.newInstance());
				} else if (kind == boolean.class) {
					field.set(screen, true);
				}
			}
		}
		return screen;
	}

	private static Object field(Object screen, String name) throws Exception {
		Field field = screen.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(screen);
	}

	/** The settlement date, disbursement date and their rate filled in, as a maker enters them. */
	private static void fill(Object screen, String settlement) throws Exception {
		((DateboxRefined) field(screen, "dtbDisbursementDate")).setValue(day("2026-12-15"));
		((DateboxRefined) field(screen, "dtbSettlementDate")).setValue(day(settlement));
		Radiogroup type = (Radiogroup) field(screen, "rgrDisbursementType");
		new Radio(DisbursementType.Rate.getLabel()).setParent(type);
		type.setSelectedIndex(0);
		((Decimalbox) field(screen, "dcbDisbursementValue")).setValue(BigDecimal.ONE);
		((Decimalbox) field(screen, "dcbDisbursementMax")).setValue(BigDecimal.TEN);
	}

	/** Create and resubmit refuse a settlement date before the disbursement date and take a later one. */
	@Test
	public void settlementNotBeforeTheDisbursementDate() throws Exception {
		Map<String, Object> arg = new HashMap<String, Object>();
		arg.put("productId", BALANCED);
		arg.put("codedisabled", false);
		for (String settlement : new String[] { "2026-12-14", "2026-12-17" }) {
			UTDisbursementCreateComposer create = wired(new UTDisbursementCreateComposer(), arg);
			for (Object value : new Object[] { null, UUID.randomUUID() }) {
				Listitem item = new Listitem("x", value);
				item.setParent((Listbox) field(create, "ltbInvesmentManager"));
			}
			for (Object value : new Object[] { null, BALANCED }) {
				new Listitem("x", value).setParent((Listbox) field(create, "ltbProductName"));
			}
			((Listbox) field(create, "ltbInvesmentManager")).setSelectedIndex(1);
			((Listbox) field(create, "ltbProductName")).setSelectedIndex(1);
			fill(create, settlement);
			UTDisbursementResubmitComposer resubmit = wired(new UTDisbursementResubmitComposer(), arg);
			fill(resubmit, settlement);
			boolean before = settlement.equals("2026-12-14");
			assertEquals(!before, create.doValidate());
			assertEquals(before, ((Label) field(create, "errSettlementDateInvalid")).isVisible());
			assertEquals(!before, resubmit.doValidate());
			assertEquals(before, ((Label) field(resubmit, "errSettlementDateInvalid")).isVisible());
		}
	}

	/** The stored code of a rate by initial amount reads back as that type, not as a rate of the unit. */
	@Test
	public void rateByInitialAmountCodeGivesItsType() {
		assertEquals(DisbursementType.RateByInit, DisbursementType.getType(DisbursementType.RateByInit.getCode()));
		assertEquals(DisbursementType.Rate, DisbursementType.getType(DisbursementType.Rate.getCode()));
	}
}
