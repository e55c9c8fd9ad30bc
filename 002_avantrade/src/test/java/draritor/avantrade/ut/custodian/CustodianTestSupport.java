/*
 * Before each test, puts the custodian code into the cached APPLICATION_TYPE system parameter, and
 * after each test puts null there, so subclass tests run as a custodian without writing to the
 * database.
 */
package draritor.avantrade.ut.custodian;

import java.util.UUID;

import org.junit.After;
import org.junit.Before;

import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.support.ApprovalTestSupport;
import draritor.infinity.util.CacheHelper;

/**
 * The program licensed as a custodian. The application type is cached as the launcher (and a passed
 * licence check) caches it, and dropped again after each test, so the seeded selling-agent type holds for the
 * other tests.
 */
public abstract class CustodianTestSupport extends ApprovalTestSupport {

	/** The seeded selling agents SA01 (Agen Satu) and SA02 (Agen Dua). */
	public static final UUID AGENT_ONE = UUID.fromString("71900000-0000-0000-0000-000000000401");
	public static final UUID AGENT_TWO = UUID.fromString("71900000-0000-0000-0000-000000000402");

	@Before
	public void licensedAsCustodian() {
		// The code is stored as a String, made by concatenating it with an empty string.
		CacheHelper.putObjectInCache(CacheHelper.SYS_PARAM, SysParamId.APPLICATION_TYPE.getId(), ApplicationType.CUSTODIAN.getCode() + "");
	}

	@After
	public void licensedAsSellingAgent() {
		CacheHelper.putObjectInCache(CacheHelper.SYS_PARAM, SysParamId.APPLICATION_TYPE.getId(), null);
	}
}
