/*
 * Provides the base shared by the approval tests. One @BeforeClass loads the shipped Spring
 * context against an in-memory H2 in Oracle mode. Helpers sign in a maker or checker by setting
 * the Spring Security context, look up the approval engine's lists, and read or write the database
 * through a new JDBC connection per call. The security context is cleared after every test, and
 * toApprove and rejected switch the signed-in user as a side effect, so callers must mind the
 * order of calls.
 */
package draritor.avantrade.support;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.BeforeClass;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;

import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.adapter.BasicHelper;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.security.userdetails.Credential;
import draritor.security.userdetails.DraritorCommonUser;
import draritor.util.Serialization;
import ncbsgateway.NcbsGateway;

/**
 * What the approval tests share: the shipped Spring context, schema and seed on an
 * in-memory H2, the seeded maker (admin) and checker of the head office, and the approval engine's
 * lists.
 */
public abstract class ApprovalTestSupport {

	/**
	 * DB_CLOSE_DELAY=-1 keeps the in-memory database alive when its last connection closes. Every
	 * helper opens and closes its own connection, so without it the data would be lost between
	 * calls. MODE=Oracle accepts syntax such as TRUNC, SYSDATE and ||.
	 */
	public static final String DB_URL = "jdbc:h2:mem:avantrade-test;MODE=Oracle;DEFAULT_NULL_ORDERING=HIGH;DB_CLOSE_DELAY=-1";

	public static final UUID HEAD_OFFICE = UUID.fromString("10000000-0000-0000-0000-000000000001");
	public static final UUID ADMIN = UUID.fromString("30000000-0000-0000-0000-000000000001");
	public static final UUID CHECKER = UUID.fromString("30000000-0000-0000-0000-000000000002");

	@BeforeClass
	public static void loadConfiguration() {
		// The test URL is set as a system property before the configuration is loaded. The context
		// must exist afterwards, or every test of the class fails here.
		System.setProperty("avantrade.db.url", DB_URL);
		BasicHelper.loadConfiguration();
		assertNotNull(ContextHelper.getApplicationContext());
	}

	@After
	public void logout() {
		// Clearing the context after each test keeps one test's signed-in user out of the next.
		SecurityContextHolder.clearContext();
	}

	/** Signs the user in as the login leaves it: the principal with the head office as context. */
	public static void login(UUID userId, String name) {
		login(userId, name, HEAD_OFFICE);
	}

	/** Signs the user in as the login leaves it: the principal with this branch as context. */
	public static void login(UUID userId, String name, UUID branchId) {
		// The credential carries the user as node id and the branch as context id. The user gets
		// no granted authorities.
		Credential credential = new Credential();
		credential.setNodeId(userId);
		credential.setContextId(branchId);
		credential.setCredentialDomain("LOCAL");
		credential.setCredentialName(name);
		DraritorCommonUser user = new DraritorCommonUser(credential, Collections.<GrantedAuthority>emptyList());
		// The token has no credentials and the user's empty authorities.
		SecurityContextHolder.getContext().setAuthentication(
				new UsernamePasswordAuthenticationToken(user, null, user.getAuthorities()));
	}

	public static void maker() {
		login(ADMIN, "admin");
	}

	public static void checker() {
		login(CHECKER, "checker");
	}

	@SuppressWarnings("unchecked")
	public static <T> T bean(String name) {
		// The cast is unchecked: a bean of another type fails with ClassCastException where the
		// caller assigns the result.
		return (T) ContextHelper.getApplicationContext().getBean(name);
	}

	public static AVMEngine avm() {
		return ContextHelper.getBean(AVMEngine.class);
	}

	/** The item of the list whose payload matches, or null. */
	public static AVMApplicationData find(List<AVMApplicationData> list, Predicate<Object> payload) {
		for (AVMApplicationData data : list) {
			// Each payload is deserialized and tested in list order, and the first match is
			// returned. The predicates cast, so a payload of another class throws instead of being
			// skipped.
			if (payload.test(Serialization.deserializedObject(data.getSerializedData()))) {
				return data;
			}
		}
		return null;
	}

	/** The checker (signed in by this) sees the item waiting for approval, or null. */
	public static AVMApplicationData toApprove(TransactionType type, Predicate<Object> payload) throws Exception {
		// Signs the checker in. Callers rely on this and then approve or reject as the checker.
		checker();
		return find(avm().getPendingApprovalByApproverIdAndTrxType(CHECKER, type.getCode()), payload);
	}

	/** The maker's rejected item of the type, or null. */
	public static AVMApplicationData rejected(TransactionType type, Predicate<Object> payload) throws Exception {
		// Signs the maker in, so a test that calls this ends up signed in as the maker.
		maker();
		return find(avm().getRejectedTransactions(ADMIN, type.getCode()), payload);
	}

	/** A new connection to the test database. */
	public static Connection connection() throws Exception {
		return DriverManager.getConnection(DB_URL, "sa", "");
	}

	/** The first number of the query's first row, the key bound to its one parameter. */
	public static long number(String sql, Object key) throws Exception {
		try (Connection connection = connection();
				PreparedStatement ps = connection.prepareStatement(sql)) {
			ps.setObject(1, key);
			try (ResultSet rs = ps.executeQuery()) {
				// The assertion fails when the query returns no row. A NULL value reads as 0.
				assertTrue(rs.next());
				return rs.getLong(1);
			}
		}
	}

	/** The first text of the query's first row (null when none), the key bound to its one parameter. */
	public static String text(String sql, Object key) throws Exception {
		try (Connection connection = connection();
				PreparedStatement ps = connection.prepareStatement(sql)) {
			ps.setObject(1, key);
			try (ResultSet rs = ps.executeQuery()) {
				// Null both when there is no row and when the column is NULL.
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}

	/** Starts the core-banking gateway stand-in on a free port and points the NCBS system parameters at it. */
	public static NcbsGateway startGateway() throws Exception {
		// Port 0 lets the gateway take a free port, which is then read back with getPort.
		NcbsGateway gateway = NcbsGateway.start(0);
		execute("UPDATE SYS_PARAM SET PARAM_VALUE = REGEXP_REPLACE(PARAM_VALUE, '127\\.0\\.0\\.1:[0-9]+/', ?) WHERE SYS_PARAM_CAT = 'NCBS'",
				"127.0.0.1:" + gateway.getPort() + "/");
		return gateway;
	}

	/** Stops the gateway stand-in and points the NCBS system parameters back at the seeded address. */
	public static void stopGateway(NcbsGateway gateway) throws Exception {
		gateway.stop();
		// Writes back the seeded port after the gateway stops, so that later tests see the seeded
		// parameters.
		execute("UPDATE SYS_PARAM SET PARAM_VALUE = REGEXP_REPLACE(PARAM_VALUE, '127\\.0\\.0\\.1:[0-9]+/', '127.0.0.1:9180/') WHERE SYS_PARAM_CAT = 'NCBS'");
	}

	/** Runs one statement with its parameters. */
	public static void execute(String sql, Object... values) throws Exception {
		try (Connection connection = connection();
				PreparedStatement ps = connection.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				// JDBC parameters are 1-based, so value i binds to parameter i + 1.
				ps.setObject(i + 1, values[i]);
			}
			// executeUpdate also runs the DDL statements the tests send, such as CREATE and DROP.
			ps.executeUpdate();
		}
	}
}
