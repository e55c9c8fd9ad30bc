/*
 * Checks that the configuration loaded once before the class brings up a working Spring context
 * and database. loadConfiguration points the database URL property at DB_URL, which is inherited
 * from ApprovalTestSupport, and then calls BasicHelper.loadConfiguration. The tests read the
 * SYS_PARAM seed rows two ways: over a plain JDBC connection and through ReferenceLookupEngine.
 * They also write a USER_SESSION row through UserSessionEngine and read it back both over JDBC and
 * through the engine. All tests share the one context and in-memory database.
 */
package draritor.avantrade.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.ApplicationContext;

import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.adapter.BasicHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.domain.UserSession;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.UserSessionEngine;
import draritor.avantrade.support.ApprovalTestSupport;

/**
 * The program's start as the tests run it: the configuration draritor/avm/config/avm-config.xml
 * loaded once (as at web start), the Spring context and the MyBatis sessions it names, and the
 * database created from the shipped schema and seed scripts, here on H2 in memory.
 */
public class ConfigurationTest extends ApprovalTestSupport {

	@BeforeClass
	public static void loadConfiguration() {
		// The property is set before loadConfiguration so that the context that call builds can
		// take this URL.
		System.setProperty("avantrade.db.url", DB_URL);
		BasicHelper.loadConfiguration();
	}

	/** A connection of its own, outside every MyBatis session. */
	@Test
	public void contextStartsOnShippedScripts() throws Exception {
		ApplicationContext context = ContextHelper.getApplicationContext();
		assertNotNull(context);
		// Bean names are case-sensitive: this engine is registered as "ReferenceLookupEngine",
		// while the country engine in CountryApprovalTest is "countryEngine".
		assertTrue(context.containsBean("ReferenceLookupEngine"));
		try (Connection connection = connection();
				ResultSet rs = connection.createStatement().executeQuery(
						"SELECT PARAM_VALUE FROM SYS_PARAM WHERE SYS_PARAM_ID = 'SESSION_TIMEOUT'")) {
			// A false next() means the seed script did not create the SESSION_TIMEOUT row.
			assertTrue("the seed row SESSION_TIMEOUT", rs.next());
			// Integer.parseInt throws NumberFormatException on a non-numeric value, which fails
			// the test, so this asserts the timeout is a whole number without fixing which one.
			Integer.parseInt(rs.getString(1));
		}
	}

	@Test
	public void engineReadsSeededSysParams() throws Exception {
		ReferenceLookupEngine engine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		List<SysParam> sysParams = engine.getSysParams();
		// The parameters are indexed by id so each one can be looked up by name; a duplicate id
		// would keep the last one put.
		Map<String, SysParam> byId = new HashMap<String, SysParam>();
		for (SysParam sysParam : sysParams) {
			byId.put(sysParam.getSysParamId(), sysParam);
		}
		// A missing SESSION_TIMEOUT would give null here and fail with a NullPointerException
		// rather than an assertion message; the value is compared as the text "30".
		assertEquals("30", byId.get("SESSION_TIMEOUT").getParamValue());
		assertEquals("SESSION", byId.get("SESSION_TIMEOUT").getSysParamCat());
		assertEquals("dd/MM/yyyy", byId.get("DATE_FORMAT").getParamValue());
	}

	@Test
	public void writeOnAvantradedsIsVisibleFromNewSession() throws Exception {
		UserSessionEngine engine = (UserSessionEngine) ContextHelper.getApplicationContext().getBean("UserSessionEngine");
		UserSession userSession = new UserSession();
		// Random session and user ids keep the row apart from every other row in the shared
		// database.
		userSession.setSessionId(UUID.randomUUID());
		userSession.setUserId(UUID.randomUUID());
		userSession.setUsername("tester");
		userSession.setLoginTime(new Date());
		userSession.setRemoteHost("localhost");
		userSession.setRemoteAddress("127.0.0.1");
		// The engine reports the insert by its return code, which must be
		// DATA_SUCCESSFULLY_INSERT.
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_INSERT, engine.login(userSession));

		// A separate connection only sees committed rows, so finding the row proves the engine's
		// session committed it.
		try (Connection connection = connection();
				PreparedStatement ps = connection.prepareStatement(
						"SELECT USER_ID, LOGIN_TIME FROM USER_SESSION WHERE SESSION_ID = ?")) {
			// H2 accepts a java.util.UUID directly as the parameter value.
			ps.setObject(1, userSession.getSessionId());
			try (ResultSet rs = ps.executeQuery()) {
				assertTrue("the row is committed", rs.next());
				assertEquals(userSession.getUserId(), rs.getObject(1));
				// Milliseconds are compared, so a column that dropped the fraction of a second
				// would fail here.
				assertEquals(userSession.getLoginTime().getTime(), rs.getTimestamp(2).getTime());
			}
		}
		Date lastLogin = engine.getLastLogin(userSession.getUserId());
		// Both sides are wrapped in Timestamp because Timestamp.equals returns false for a plain
		// Date, even when the instants match.
		assertEquals(new Timestamp(userSession.getLoginTime().getTime()), new Timestamp(lastLogin.getTime()));
	}
}
