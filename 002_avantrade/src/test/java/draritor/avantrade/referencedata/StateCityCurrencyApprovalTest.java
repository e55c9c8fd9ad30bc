/*
 * Runs the state, city and currency engines through submit, approve, reject and resubmit. Results
 * are checked against the tables with number() and execute(), and against the pending lists
 * through avm().getPendingTransactions and find(). The state(), city() and currency() predicates
 * pick a pending application out of those lists by code. Rows changed in one test stay changed for
 * the tests after it, so stateChangeApproved writes back the province status it altered.
 */
package draritor.avantrade.referencedata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.UUID;
import java.util.function.Predicate;

import org.junit.Test;

import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.City;
import draritor.avantrade.foundation.model.domain.Currency;
import draritor.avantrade.foundation.model.domain.State;
import draritor.avantrade.foundation.model.engine.CityEngine;
import draritor.avantrade.foundation.model.engine.CurrencyEngine;
import draritor.avantrade.foundation.model.engine.StateEngine;
import draritor.avantrade.support.ApprovalTestSupport;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

/**
 * The state, city and currency jobs with their approval (maker-checker), through the engines as
 * the screens call them: the seeded administrator submits, the seeded checker approves or rejects
 * under the seeded approval models.
 */
public class StateCityCurrencyApprovalTest extends ApprovalTestSupport {

	private static Predicate<Object> state(String code) {
		// Exact code match; objects of other types in a pending list never match.
		return p -> p instanceof State && code.equals(((State) p).getStateCode());
	}

	private static Predicate<Object> city(String code) {
		return p -> p instanceof City && code.equals(((City) p).getCityCode());
	}

	private static Predicate<Object> currency(String code) {
		return p -> p instanceof Currency && code.equals(((Currency) p).getCurrencyCode());
	}

	/** StateEditConfirmComposer: the status change waits for the checker, then is written. */
	@Test
	public void stateChangeApproved() throws Exception {
		maker();
		StateEngine engine = bean("stateEngine");
		State state = engine.loadStatedetail("ID-JK");
		state.setStatus(Status.Inactive.getCode());
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE,
				engine.submitState(TransactionType.UPDATE_STATE, state, state, engine.loadStatedetail("ID-JK")));
		assertEquals(Status.Active.getCode(), number("SELECT STATUS FROM STATE WHERE STATE_CODE = ?", "ID-JK"));
		assertNotNull(find(avm().getPendingTransactions(ADMIN, TransactionType.UPDATE_STATE.getCode()), state("ID-JK")));

		AVMApplicationData pending = toApprove(TransactionType.UPDATE_STATE, state("ID-JK"));
		// Approving an update returns DATA_SUCCESSFULLY_UNLOCK. After that, the new status is in
		// the row and no RESERVED_CODE row is left for the code.
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_UNLOCK, engine.authorizeState(pending));
		assertEquals(Status.Inactive.getCode(), number("SELECT STATUS FROM STATE WHERE STATE_CODE = ?", "ID-JK"));
		assertEquals(0, number("SELECT COUNT(*) FROM RESERVED_CODE WHERE DATA_ID = ?", "ID-JK"));
		// put back: the pages of the tests after it list the seeded addresses in DKI Jakarta under an active province
		execute("UPDATE STATE SET STATUS = 1 WHERE STATE_CODE = ?", "ID-JK");
	}

	/** The search's count takes a name pattern, the duplicate check a code: one statement, two forms. */
	@Test
	public void stateCountsByNameAndByCode() throws Exception {
		StateEngine engine = bean("stateEngine");
		// The name count matches a pattern: jawa counts two states, and JAWA lists the same two.
		assertEquals(2, engine.selectCountStateByName("jawa"));
		assertEquals(1, engine.selectCountStateByCode("ID-JB"));
		// The code count is exact: ID-JB counts one, while ID, a prefix of it, counts zero.
		assertEquals(0, engine.selectCountStateByCode("ID"));
		assertEquals(2, engine.selectStateByName("JAWA", 0, 10).size());
	}

	/** Currency: a rejected change comes back to its maker, who resubmits it; then it is applied. */
	@Test
	public void currencyRejectedResubmittedApproved() throws Exception {
		maker();
		CurrencyEngine engine = bean("currencyEngine");
		Currency currency = engine.loadCurrencyDetail("SGD");
		currency.setStatus(Status.Inactive.getCode());
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE,
				engine.submitCurrency(TransactionType.UPDATE_CURRENCY, currency, currency, engine.loadCurrencyDetail("SGD")));

		AVMApplicationData pending = toApprove(TransactionType.UPDATE_CURRENCY, currency("SGD"));
		// Rejection writes nothing: the row stays Active.
		assertEquals(ReturnCode.AVM_TRANSACTION_REJECTED, engine.rejectCurrency(pending, "Keep it",
				(Currency) Serialization.deserializedObject(pending.getSerializedData())));
		assertEquals(Status.Active.getCode(), number("SELECT STATUS FROM CURRENCY WHERE CURRENCY_CODE = ?", "SGD"));

		AVMApplicationData rejected = rejected(TransactionType.UPDATE_CURRENCY, currency("SGD"));
		assertEquals("Keep it", rejected.getRemarks());
		Currency again = (Currency) Serialization.deserializedObject(rejected.getSerializedData());
		// The deserialized copy is resubmitted unchanged. Approval then applies the Inactive
		// status it carries.
		assertEquals(ReturnCode.AVM_TRANSACTION_RESUBMITTED, engine.resubmitCurrency(rejected, again));

		assertEquals(ReturnCode.DATA_SUCCESSFULLY_UNLOCK, engine.authorizeCurrency(toApprove(TransactionType.UPDATE_CURRENCY, currency("SGD"))));
		assertEquals(Status.Inactive.getCode(), number("SELECT STATUS FROM CURRENCY WHERE CURRENCY_CODE = ?", "SGD"));
	}

	private static City newCity(String code, String name) {
		// A fresh random id for each city. Every one is placed under ID-JT as active and not
		// deleted.
		City city = new City();
		city.setCityId(UUID.randomUUID());
		city.setStateCode("ID-JT");
		city.setCityCode(code);
		city.setCityName(name);
		city.setStatus(Status.Active.getCode());
		city.setDeleteStatus(BooleanStatus.No.getCode());
		return city;
	}

	/**
	 * City: a creation reserves its code until the checker approves it, a second creation of the
	 * code is refused, and a deletion (after approval) takes the city out of the lists.
	 */
	@Test
	public void cityCreatedThenDeleted() throws Exception {
		maker();
		CityEngine engine = bean("cityEngine");
		City city = newCity("SOC", "Solo");
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_INSERT, engine.submitCity(TransactionType.CREATE_CITY, city, city, null));
		// A second create of the pending code is refused even with null as its third argument.
		assertEquals(ReturnCode.CODE_ALREADY_USED_IN_PENDING,
				engine.submitCity(TransactionType.CREATE_CITY, newCity("SOC", "Surakarta"), null, null));
		// Before approval, nothing is stored under the new id.
		assertNull(engine.loadCitydetail(city.getCityId()));

		assertFalse(engine.authorizeCity(toApprove(TransactionType.CREATE_CITY, city("SOC"))).isError());
		maker();
		City stored = engine.loadCitydetail(city.getCityId());
		assertEquals("Solo", stored.getCityName());
		// Once SOC is stored, a new create of that code gets DATA_ALREADY_EXISTS instead of the
		// pending code.
		assertEquals(ReturnCode.DATA_ALREADY_EXISTS,
				engine.submitCity(TransactionType.CREATE_CITY, newCity("SOC", "Surakarta"), null, null));

		stored.setDeleteStatus(BooleanStatus.Yes.getCode());
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_DELETE, engine.submitCity(TransactionType.DELETE_CITY, stored, null, stored));
		assertFalse(engine.authorizeCity(toApprove(TransactionType.DELETE_CITY, city("SOC"))).isError());
		// The deletion is soft: approval sets DELETE_STATUS to Yes. The name search and the count
		// then leave the row out.
		assertEquals(BooleanStatus.Yes.getCode(), number("SELECT DELETE_STATUS FROM CITY WHERE CITY_ID = ?", city.getCityId()));
		assertTrue(engine.selectCityDetailByName("Solo", 0, 10).isEmpty());
		assertEquals(0, engine.countCityByName("Solo"));
	}

	/** A city that an address names may not be deleted: the submission is refused before approval. */
	@Test
	public void referencedCityNotDeleted() throws Exception {
		// An address that names city BGR, so a deletion of that city has a reference.
		execute("INSERT INTO ADDRESS (ADDRESS_ID, LINE1, CITY, DELETE_STATUS) VALUES (?, 'Jl. Pajajaran 1', 'BGR', 0)", UUID.randomUUID());
		maker();
		CityEngine engine = bean("cityEngine");
		City bogor = engine.loadCitydetail(UUID.fromString("71700000-0000-0000-0000-000000000003"));
		ReturnCode result = engine.submitCity(TransactionType.DELETE_CITY, bogor, null, bogor);
		assertEquals(ReturnCode.DATA_STILL_REFERENCED, result);
		assertTrue(result.isError());
		// The refused deletion queues no pending application and leaves DELETE_STATUS at 0.
		assertNull(find(avm().getPendingTransactions(ADMIN, TransactionType.DELETE_CITY.getCode()), city("BGR")));
		assertEquals(0, number("SELECT DELETE_STATUS FROM CITY WHERE CITY_CODE = ?", "BGR"));
	}
}
