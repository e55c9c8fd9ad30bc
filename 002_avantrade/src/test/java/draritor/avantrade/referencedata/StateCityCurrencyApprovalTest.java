package draritor.avantrade.referencedata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;

import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.adapter.BasicHelper;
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
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.security.userdetails.Credential;
import draritor.security.userdetails.DraritorCommonUser;
import draritor.util.Serialization;

/**
 * The state, city and currency jobs with their approval (maker-checker), through the engines as
 * the screens call them, on the shipped Spring context, schema and seed (H2 in memory): the seeded
 * administrator submits, the seeded checker approves or rejects under the seeded approval models.
 */
public class StateCityCurrencyApprovalTest {

	private static final String DB_URL = "jdbc:h2:mem:avantrade-test;MODE=Oracle;DEFAULT_NULL_ORDERING=HIGH;DB_CLOSE_DELAY=-1";

	private static final UUID HEAD_OFFICE = UUID.fromString("10000000-0000-0000-0000-000000000001");
	private static final UUID ADMIN = UUID.fromString("30000000-0000-0000-0000-000000000001");
	private static final UUID CHECKER = UUID.fromString("30000000-0000-0000-0000-000000000002");

	@BeforeClass
	public static void loadConfiguration() {
		System.setProperty("avantrade.db.url", DB_URL);
		BasicHelper.loadConfiguration();
		assertNotNull(ContextHelper.getApplicationContext());
	}

	@After
	public void logout() {
		SecurityContextHolder.clearContext();
	}

	private static void login(UUID userId, String name) {
		Credential credential = new Credential();
		credential.setNodeId(userId);
		credential.setContextId(HEAD_OFFICE);
		credential.setCredentialDomain("LOCAL");
		credential.setCredentialName(name);
		DraritorCommonUser user = new DraritorCommonUser(credential, Collections.<GrantedAuthority>emptyList());
		SecurityContextHolder.getContext().setAuthentication(
				new UsernamePasswordAuthenticationToken(user, null, user.getAuthorities()));
	}

	@SuppressWarnings("unchecked")
	private static <T> T bean(String name) {
		return (T) ContextHelper.getApplicationContext().getBean(name);
	}

	private static AVMEngine avm() {
		return (AVMEngine) ContextHelper.getBean(AVMEngine.class);
	}

	/** The first number of the query's first row. */
	private static long number(String sql, Object key) throws Exception {
		try (Connection connection = DriverManager.getConnection(DB_URL, "sa", "");
				PreparedStatement ps = connection.prepareStatement(sql)) {
			ps.setObject(1, key);
			try (ResultSet rs = ps.executeQuery()) {
				assertTrue(rs.next());
				return rs.getLong(1);
			}
		}
	}

	/** The item of the list whose payload the key picks, or null. */
	private static AVMApplicationData find(List<AVMApplicationData> list, String key) {
		for (AVMApplicationData data : list) {
			Object payload = Serialization.deserializedObject(data.getSerializedData());
			if (payload instanceof State && key.equals(((State) payload).getStateCode())
					|| payload instanceof City && key.equals(((City) payload).getCityCode())
					|| payload instanceof Currency && key.equals(((Currency) payload).getCurrencyCode())) {
				return data;
			}
		}
		return null;
	}

	private static AVMApplicationData toApprove(TransactionType type, String key) throws Exception {
		login(CHECKER, "checker");
		return find(avm().getPendingApprovalByApproverIdAndTrxType(CHECKER, type.getCode()), key);
	}

	/** StateEditConfirmComposer: the status change waits for the checker, then is written. */
	@Test
	public void stateChangeApproved() throws Exception {
		login(ADMIN, "admin");
		StateEngine engine = bean("stateEngine");
		State state = engine.loadStatedetail("ID-JK");
		state.setStatus(Status.Inactive.getCode());
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE,
				engine.submitState(TransactionType.UPDATE_STATE, state, state, engine.loadStatedetail("ID-JK")));
		assertEquals(Status.Active.getCode(), number("SELECT STATUS FROM STATE WHERE STATE_CODE = ?", "ID-JK"));
		assertNotNull(find(avm().getPendingTransactions(ADMIN, TransactionType.UPDATE_STATE.getCode()), "ID-JK"));

		AVMApplicationData pending = toApprove(TransactionType.UPDATE_STATE, "ID-JK");
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_UNLOCK, engine.authorizeState(pending));
		assertEquals(Status.Inactive.getCode(), number("SELECT STATUS FROM STATE WHERE STATE_CODE = ?", "ID-JK"));
		assertEquals(0, number("SELECT COUNT(*) FROM RESERVED_CODE WHERE DATA_ID = ?", "ID-JK"));
	}

	/** The search's count takes a name pattern, the duplicate check a code: one statement, two forms. */
	@Test
	public void stateCountsByNameAndByCode() throws Exception {
		StateEngine engine = bean("stateEngine");
		assertEquals(2, engine.selectCountStateByName("jawa"));
		assertEquals(1, engine.selectCountStateByCode("ID-JB"));
		assertEquals(0, engine.selectCountStateByCode("ID"));
		assertEquals(2, engine.selectStateByName("JAWA", 0, 10).size());
	}

	/** Currency: a rejected change comes back to its maker, who resubmits it; then it is applied. */
	@Test
	public void currencyRejectedResubmittedApproved() throws Exception {
		login(ADMIN, "admin");
		CurrencyEngine engine = bean("currencyEngine");
		Currency currency = engine.loadCurrencyDetail("SGD");
		currency.setStatus(Status.Inactive.getCode());
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE,
				engine.submitCurrency(TransactionType.UPDATE_CURRENCY, currency, currency, engine.loadCurrencyDetail("SGD")));

		AVMApplicationData pending = toApprove(TransactionType.UPDATE_CURRENCY, "SGD");
		assertEquals(ReturnCode.AVM_TRANSACTION_REJECTED, engine.rejectCurrency(pending, "Keep it",
				(Currency) Serialization.deserializedObject(pending.getSerializedData())));
		assertEquals(Status.Active.getCode(), number("SELECT STATUS FROM CURRENCY WHERE CURRENCY_CODE = ?", "SGD"));

		login(ADMIN, "admin");
		AVMApplicationData rejected = find(avm().getRejectedTransactions(ADMIN, TransactionType.UPDATE_CURRENCY.getCode()), "SGD");
		assertEquals("Keep it", rejected.getRemarks());
		Currency again = (Currency) Serialization.deserializedObject(rejected.getSerializedData());
		assertEquals(ReturnCode.AVM_TRANSACTION_RESUBMITTED, engine.resubmitCurrency(rejected, again));

		assertEquals(ReturnCode.DATA_SUCCESSFULLY_UNLOCK, engine.authorizeCurrency(toApprove(TransactionType.UPDATE_CURRENCY, "SGD")));
		assertEquals(Status.Inactive.getCode(), number("SELECT STATUS FROM CURRENCY WHERE CURRENCY_CODE = ?", "SGD"));
	}

	private static City newCity(String code, String name) {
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
		login(ADMIN, "admin");
		CityEngine engine = bean("cityEngine");
		City city = newCity("SOC", "Solo");
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_INSERT, engine.submitCity(TransactionType.CREATE_CITY, city, city, null));
		assertEquals(ReturnCode.CODE_ALREADY_USED_IN_PENDING,
				engine.submitCity(TransactionType.CREATE_CITY, newCity("SOC", "Surakarta"), null, null));
		assertNull(engine.loadCitydetail(city.getCityId()));

		assertFalse(engine.authorizeCity(toApprove(TransactionType.CREATE_CITY, "SOC")).isError());
		login(ADMIN, "admin");
		City stored = engine.loadCitydetail(city.getCityId());
		assertEquals("Solo", stored.getCityName());
		assertEquals(ReturnCode.DATA_ALREADY_EXISTS,
				engine.submitCity(TransactionType.CREATE_CITY, newCity("SOC", "Surakarta"), null, null));

		stored.setDeleteStatus(BooleanStatus.Yes.getCode());
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_DELETE, engine.submitCity(TransactionType.DELETE_CITY, stored, null, stored));
		assertFalse(engine.authorizeCity(toApprove(TransactionType.DELETE_CITY, "SOC")).isError());
		assertEquals(BooleanStatus.Yes.getCode(), number("SELECT DELETE_STATUS FROM CITY WHERE CITY_ID = ?", city.getCityId()));
		assertTrue(engine.selectCityDetailByName("Solo", 0, 10).isEmpty());
		assertEquals(0, engine.countCityByName("Solo"));
	}

	/** A city that an address names may not be deleted: the submission is refused before approval. */
	@Test
	public void referencedCityNotDeleted() throws Exception {
		try (Connection connection = DriverManager.getConnection(DB_URL, "sa", "");
				PreparedStatement ps = connection.prepareStatement(
						"INSERT INTO ADDRESS (ADDRESS_ID, LINE1, CITY, DELETE_STATUS) VALUES (?, 'Jl. Pajajaran 1', 'BGR', 0)")) {
			ps.setObject(1, UUID.randomUUID());
			ps.executeUpdate();
		}
		login(ADMIN, "admin");
		CityEngine engine = bean("cityEngine");
		City bogor = engine.loadCitydetail(UUID.fromString("71700000-0000-0000-0000-000000000003"));
		ReturnCode result = engine.submitCity(TransactionType.DELETE_CITY, bogor, null, bogor);
		assertEquals(ReturnCode.DATA_STILL_REFERENCED, result);
		assertTrue(result.isError());
		assertNull(find(avm().getPendingTransactions(ADMIN, TransactionType.DELETE_CITY.getCode()), "BGR"));
		assertEquals(0, number("SELECT DELETE_STATUS FROM CITY WHERE CITY_CODE = ?", "BGR"));
	}
}
