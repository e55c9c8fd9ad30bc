/*
 * Runs the maker-checker flow for banks, exchange rates, holidays and the company profile against
 * the shipped context. Each test calls maker() before it submits, takes the checker's pending item
 * with toApprove and a payload predicate, authorizes or rejects it, and calls maker() again before
 * reading stored data. The bank, rate and holiday predicates test the payload's class before
 * casting, so a list holding other payload types does not throw a ClassCastException. One test
 * also composes the bank create page to check its BIC validation.
 */
package draritor.avantrade.referencedata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import org.junit.Test;
import org.zkoss.zk.ui.Components;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

import draritor.avantrade.foundation.model.constant.BankType;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Bank;
import draritor.avantrade.foundation.model.domain.CompanyProfile;
import draritor.avantrade.foundation.model.domain.ExchangeRate;
import draritor.avantrade.foundation.model.domain.Holiday;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.ProductType;
import draritor.avantrade.foundation.model.engine.BankEngine;
import draritor.avantrade.foundation.model.engine.BusinessUtil;
import draritor.avantrade.foundation.model.engine.CompanyProfileEngine;
import draritor.avantrade.foundation.model.engine.ExchangeRateEngine;
import draritor.avantrade.foundation.model.engine.HolidayEngine;
import draritor.avantrade.foundation.web.bank.controller.BankCreateComposer;
import draritor.avantrade.report.ZkExecutionTestSupport;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

/**
 * The holiday, exchange rate, bank and company profile jobs with their approval (maker-checker), through the engines
 * as the screens call them, on the shipped Spring context, schema and seed (H2 in memory).
 */
public class HolidayExchangeRateBankApprovalTest extends ZkExecutionTestSupport {

	/**
	 * The seeded product type that is read back with the code UT once the holiday is approved.
	 */
	private static final UUID UNIT_TRUST = UUID.fromString("71800000-0000-0000-0000-000000000021");

	private static Predicate<Object> bank(String code) {
		// The instanceof test comes first and && short-circuits, so the cast runs only on Bank
		// payloads.
		return p -> p instanceof Bank && code.equals(((Bank) p).getBankCode());
	}

	private static Predicate<Object> rate(String currency) {
		return p -> p instanceof ExchangeRate && currency.equals(((ExchangeRate) p).getCurrency());
	}

	private static Predicate<Object> holiday(String description) {
		return p -> p instanceof Holiday && description.equals(((Holiday) p).getHolidayDescription());
	}

	private static Date day(int year, int month, int day) {
		// clear() zeroes every field, including the time, so the result is midnight local time and
		// day-based lookups match exactly.
		Calendar cal = Calendar.getInstance();
		cal.clear();
		// Calendar months are zero-based, so month - 1 turns 3 into the third month.
		cal.set(year, month - 1, day);
		return cal.getTime();
	}

	/** BankCreateConfirmComposer, then BankDeleteConfirmComposer: each waits for the checker. */
	@Test
	public void bankCreatedThenDeleted() throws Exception {
		maker();
		BankEngine engine = bean("bankEngine");
		Bank bank = new Bank();
		bank.setBankId(UUID.randomUUID());
		bank.setBankCode("451");
		bank.setBankName("Bank Syariah");
		bank.setBicCode("BSMDIDJAXXX");
		bank.setBankType(BankType.OTHER_BANK.getCode());
		bank.setDeleteStatus(BooleanStatus.No.getCode());
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_INSERT, engine.submitBank(TransactionType.CREATE_BANK, bank, bank, null));
		// Before approval the engine finds no bank under the new id, so loadBankDetail returns
		// null.
		assertNull(engine.loadBankDetail(bank.getBankId()));
		assertFalse(engine.authorizeBank(toApprove(TransactionType.CREATE_BANK, bank("451"))).isError());

		maker();
		Bank stored = engine.loadBankDetail(bank.getBankId());
		assertEquals("Bank Syariah", stored.getBankName());
		assertEquals(1, engine.searchBankByCodeAndName("451", "", 0, 10).size());
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_DELETE, engine.submitBank(TransactionType.DELETE_BANK, stored, null, stored));
		assertFalse(engine.authorizeBank(toApprove(TransactionType.DELETE_BANK, bank("451"))).isError());
		// Deletion is soft: the row stays with DELETE_STATUS set to Yes, read with SQL here
		// because the engine's search no longer returns it.
		assertEquals(BooleanStatus.Yes.getCode(), number("SELECT DELETE_STATUS FROM BANK WHERE BANK_ID = ?", bank.getBankId()));
		maker();
		assertTrue(engine.searchBankByCodeAndName("451", "", 0, 10).isEmpty());
	}

	/** A bank that holds a settlement account may not be deleted. */
	@Test
	public void bankWithAccountsNotDeleted() throws Exception {
		UUID mandiri = UUID.fromString("71800000-0000-0000-0000-000000000001");
		// Adds a settlement account that puts the seeded bank's id in BANK_NAME, which is what
		// makes the bank count as still referenced.
		execute("INSERT INTO SETTLEMENT_ACCOUNT (STL_ACCOUNT_ID, STL_ACCOUNT_NO, BANK_NAME, DELETE_STATUS) VALUES (?, '1230004567', ?, 0)",
				UUID.randomUUID(), mandiri);
		maker();
		BankEngine engine = bean("bankEngine");
		Bank bank = engine.loadBankDetail(mandiri);
		ReturnCode result = engine.submitBank(TransactionType.DELETE_BANK, bank, null, bank);
		assertEquals(ReturnCode.DATA_STILL_REFERENCED, result);
		// No reservation row is left for the refused delete; DATA_ID is matched against the UUID's
		// string form.
		assertEquals(0, number("SELECT COUNT(*) FROM RESERVED_CODE WHERE DATA_ID = ?", mandiri.toString()));
	}

	/** BankCreateComposer: the form takes a bank whose BIC has 8 characters. */
	@Test
	public void bankFormTakesAnEightCharacterBic() throws Exception {
		Window win = page("foundation/bank/bankCreate.zul");
		// Every field gets the same 8-character value, so the BIC is exactly 8 characters long and
		// the other fields only need to accept it.
		for (String id : new String[] { "txtBankCode", "txtBankName", "txtSwiftCode", "txtBicCode" }) {
			((Textbox) win.getFellow(id)).setValue("BMRIIDJA");
		}
		BankCreateComposer form = new BankCreateComposer();
		// wireFellows injects the page's components into the form's fields by id, so doValidate
		// sees the values set above without running the composer's own lifecycle.
		Components.wireFellows(win, form);
		assertTrue(form.doValidate());
		assertFalse(win.getFellow("errBicCodeNotValid").isVisible());
	}

	/**
	 * Exchange rate: a rejected creation comes back to the maker, who resubmits it; once approved,
	 * a second rate of the currency and day is refused.
	 */
	@Test
	public void exchangeRateRejectedResubmittedApproved() throws Exception {
		maker();
		ExchangeRateEngine engine = bean("exchangerateEngine");
		ExchangeRate rate = new ExchangeRate();
		rate.setExchangeRateId(UUID.randomUUID());
		rate.setExchangeRateDate(day(2026, 3, 2));
		rate.setCurrency("IDR");
		rate.setCurrencyUnit((short) 1);
		rate.setValue(new BigDecimal("1.000000"));
		rate.setDeleteStatus(BooleanStatus.No.getCode());
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_INSERT, engine.submitExchangeRate(TransactionType.CREATE_EXCHANGE_RATE, rate, rate, null));

		AVMApplicationData pending = toApprove(TransactionType.CREATE_EXCHANGE_RATE, rate("IDR"));
		// The rejection is handed the payload as submitted, deserialized from the pending item.
		assertEquals(ReturnCode.AVM_TRANSACTION_REJECTED, engine.rejectExchangeRate(pending, "Wrong day",
				(ExchangeRate) Serialization.deserializedObject(pending.getSerializedData())));

		maker();
		AVMApplicationData rejected = rejected(TransactionType.CREATE_EXCHANGE_RATE, rate("IDR"));
		assertEquals("Wrong day", rejected.getRemarks());
		ExchangeRate again = (ExchangeRate) Serialization.deserializedObject(rejected.getSerializedData());
		// The resubmitted rate moves one day later but stays in the same month, so the month count
		// below still sees it.
		again.setExchangeRateDate(day(2026, 3, 3));
		assertEquals(ReturnCode.AVM_TRANSACTION_RESUBMITTED, engine.resubmitExchangeRate(rejected, again));
		assertFalse(engine.authorizeExchangeRate(toApprove(TransactionType.CREATE_EXCHANGE_RATE, rate("IDR"))).isError());

		maker();
		// countExchangeRate and searchExchangeRate take the month first and then the year; the
		// count is 1 because the rejected original was never stored.
		assertEquals(1, engine.countExchangeRate(3, 2026));
		// Compared with compareTo because the stored value has scale 6, so equals with
		// BigDecimal.ONE would fail.
		assertEquals(0, engine.searchExchangeRate(3, 2026, 0, 10).get(0).getValue().compareTo(BigDecimal.ONE));
		// A serialize and deserialize round trip gives an independent copy; with a new id its
		// refusal can only come from the same currency and day.
		ExchangeRate twice = (ExchangeRate) Serialization.deserializedObject(Serialization.serializeObject(again));
		twice.setExchangeRateId(UUID.randomUUID());
		assertEquals(ReturnCode.DATA_ALREADY_EXISTS, engine.submitExchangeRate(TransactionType.CREATE_EXCHANGE_RATE, twice, twice, null));
	}

	/**
	 * Holiday: the approved creation makes its day a holiday (the exchange rate screen's warning)
	 * with its product types stored; the approved deletion takes it away again.
	 */
	@Test
	public void holidayCreatedThenDeleted() throws Exception {
		maker();
		HolidayEngine engine = bean("holidayEngine");
		// The bean is named BusinessUtil with a capital B, unlike the other engine beans.
		BusinessUtil businessUtil = bean("BusinessUtil");
		Date date = day(2027, 8, 17);
		// The day is checked before the holiday is created, so the later true result comes from
		// this approval.
		assertFalse(businessUtil.isHoliday(date));

		Holiday holiday = new Holiday();
		holiday.setHolidayId(UUID.randomUUID());
		holiday.setHolidayDate(date);
		holiday.setHolidayDescription("Independence Day");
		// Only the id is set; loadHolidayDetail later fills the code from the stored product type.
		ProductType unitTrust = new ProductType();
		unitTrust.setProductTypeId(UNIT_TRUST);
		List<ProductType> productTypes = new ArrayList<ProductType>();
		productTypes.add(unitTrust);
		holiday.setProductTypes(productTypes);
		// An empty list of religions rather than null.
		holiday.setReligions(new ArrayList<LookupDetail>());
		holiday.setDeleteStatus(BooleanStatus.No.getCode());
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_INSERT, engine.submitHoliday(TransactionType.CREATE_HOLIDAY, holiday, holiday, null));
		assertFalse(engine.authorizeHoliday(toApprove(TransactionType.CREATE_HOLIDAY, holiday("Independence Day"))).isError());

		maker();
		assertTrue(businessUtil.isHoliday(date));
		// The two-argument check also finds the day a holiday for the product type stored with it.
		assertTrue(businessUtil.isHoliday(date, UNIT_TRUST));
		Holiday stored = engine.loadHolidayDetail(holiday.getHolidayId());
		assertEquals(1, stored.getProductTypes().size());
		assertEquals("UT", stored.getProductTypes().get(0).getProductTypeCode());
		assertEquals(1, engine.search(2027, "independence", 0, 10).size());

		// The delete status is set on the object submitted for deletion, before the submit call.
		stored.setDeleteStatus(BooleanStatus.Yes.getCode());
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_DELETE, engine.submitHoliday(TransactionType.DELETE_HOLIDAY, stored, null, stored));
		assertFalse(engine.authorizeHoliday(toApprove(TransactionType.DELETE_HOLIDAY, holiday("Independence Day"))).isError());
		maker();
		// After the approved deletion the day is no longer a holiday.
		assertFalse(businessUtil.isHoliday(date));
		assertTrue(engine.search(2027, "independence", 0, 10).isEmpty());
	}
	/**
	 * The company profile: a change of its name and address waits for the checker and is then
	 * written to the profile and its address; a second change waits for the first.
	 */
	@Test
	public void companyProfileChangeApproved() throws Exception {
		maker();
		CompanyProfileEngine engine = bean("companyProfileEngine");
		CompanyProfile profile = engine.getCompanyProfile();
		// Reading the seeded first contact confirms the profile was loaded together with its
		// contacts.
		assertEquals("Dewi Lestari", profile.getCompanyContacts().get(0).getFirstName());
		profile.setFullName("PT AvanTrade Indonesia");
		profile.getCompanyAddress().setPostalCode("12920");
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE,
				engine.submitCompanyProfile(TransactionType.UPDATE_COMPANY_PROFILE, profile, profile, engine.getCompanyProfile()));
		CompanyProfile again = engine.getCompanyProfile();
		// While the first change is pending a second one is refused with its own return code, not
		// the pending-code reservation used for codes.
		assertEquals(ReturnCode.DATA_ALREADY_EXISTS_IN_PENDING_APPROVAL,
				engine.submitCompanyProfile(TransactionType.UPDATE_COMPANY_PROFILE, again, again, engine.getCompanyProfile()));

		// The predicate checks only the class, because the pending list holds a single company
		// profile item.
		assertFalse(engine.authorizeCompanyProfile(toApprove(TransactionType.UPDATE_COMPANY_PROFILE,
				p -> p instanceof CompanyProfile)).isError());
		maker();
		CompanyProfile stored = engine.getCompanyProfile();
		assertEquals("PT AvanTrade Indonesia", stored.getFullName());
		assertEquals("12920", stored.getCompanyAddress().getPostalCode());
		// Both contacts are still there after approval, so the change to name and address leaves
		// them in place.
		assertEquals(2, stored.getCompanyContacts().size());
	}
}
