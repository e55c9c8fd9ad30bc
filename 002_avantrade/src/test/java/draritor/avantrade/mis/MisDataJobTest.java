/*
 * Checks the core-banking-to-MIS scheduler tasks end to end across two databases: the big-data
 * database, filled once for the class, and the program's database. Each task runs on a fresh
 * IntegrationWithCoreBankingEngine, with the staging step first and the applying step second. The
 * inherited text and number helpers then read the resulting rows with SQL. Two tests break the
 * data on purpose, one by dropping a big-data table and one with an account that has no number,
 * and expect a DraritorException with a given return code.
 */
package draritor.avantrade.mis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;
import org.zkoss.zul.Label;
import org.zkoss.zul.Textbox;

import draritor.DraritorException;
import draritor.avantrade.foundation.model.domain.BdMisChAcctMast;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.launcher.BigDataDatabase;
import draritor.avantrade.support.ApprovalTestSupport;
import draritor.avantrade.ut.model.dao.IntegrationWithCoreBankingDAO;
import draritor.avantrade.ut.model.engine.IntegrationWithCoreBankingEngine;

/**
 * The scheduler tasks of IntegrationWithCoreBankingEngine (run as the scheduler runs them: a new
 * engine's method) against the big-data database of the launcher (BigDataDatabase, at the address of
 * bigdata.properties), on the shipped schema and seed: interfaceToMIS and updateDataFromStgMIS
 * through the staging procedures, getAllDataMIS and updateAllDataMIS through HiveQuery and the
 * staging tables.
 */
public class MisDataJobTest extends ApprovalTestSupport {

	@BeforeClass
	public static void fillBigData() throws Exception {
		// Fills the big-data tables once before any test runs; the test that drops a table calls
		// fill again afterwards.
		BigDataDatabase.fill();
	}

	/**
	 * interfaceToMIS stages the day's customers, the savings and current accounts (not the time
	 * deposit) and the staff; updateDataFromStgMIS applies them: staff flag and employee id, a new
	 * CIF to take over, the account holder's name.
	 */
	@Test
	public void interfaceToMisStagesAndTheDailyUpdateApplies() throws Exception {
		// A new engine each time, as the scheduler makes it; this step stages rows from the
		// big-data tables.
		new IntegrationWithCoreBankingEngine().interfaceToMIS();

		// Four customers are written by the scheduler user. The staged account rows carry a
		// customer code and an income source, one listed account gets no customer code, and the
		// staff table gets an employee id.
		assertEquals(4, number("SELECT COUNT(*) FROM BD_CI_CUSTMAST WHERE CREATED_BY = ?", "Scheduler"));
		assertEquals("1009", text("SELECT COD_CUST FROM BD_MIS_CH_ACCT_MAST WHERE COD_ACCT_NO = ?", "100900001"));
		assertEquals("BUSINESS", text("SELECT SOURCE_INCOME FROM BD_MIS_CH_ACCT_MAST WHERE COD_ACCT_NO = ?", "100900001"));
		assertNull(text("SELECT COD_CUST FROM BD_MIS_CH_ACCT_MAST WHERE COD_ACCT_NO = ?", "100300009"));
		assertEquals("E-1003", text("SELECT COD_EMPLOYEE_ID FROM STG_TBL_CIF_STAFF WHERE COD_CUST_ID = ?", 1003));

		// Applying runs after staging, because it reads the rows interfaceToMIS has just written.
		new IntegrationWithCoreBankingEngine().updateDataFromStgMIS();

		assertEquals("E-1001", text("SELECT EMPLOYEE_ID FROM CUSTOMER WHERE CIF = ?", 1001));
		assertEquals("1", text("SELECT IS_EMPLOYEE FROM CUSTOMER WHERE CIF = ?", 1001));
		assertEquals("Rina Kusuma", text("SELECT NAM_CUST_FIRST FROM BD_CI_CUSTMAST_NEW WHERE COD_CUST_ID = ?", 1009));
		assertEquals("1", text("SELECT ACCOUNT_STATUS FROM SETTLEMENT_ACCOUNT WHERE STL_ACCOUNT_NO = ?", "100200001"));
	}

	/**
	 * getAllDataMIS reads yesterday's customers and accounts into the staging tables and gives the
	 * staff who are not staged their names; updateAllDataMIS updates the staged personal customers
	 * (contact, address, employee id) and the settlement accounts, then takes them off the staging.
	 */
	@Test
	public void getAllDataMisStagesAndUpdateAllDataMisApplies() throws Exception {
		// The staging rows are checked before updateAllDataMIS, which removes them.
		new IntegrationWithCoreBankingEngine().getAllDataMIS();

		assertEquals(3, number("SELECT COUNT(*) FROM STG_BD_CI_CUSTMAST_NEW WHERE COD_CUST_ID > ?", 0));
		assertEquals("09.254.294.3-407.000", text("SELECT TIN FROM STG_BD_CI_CUSTMAST_NEW WHERE COD_CUST_ID = ?", 1001));
		assertEquals(3, number("SELECT COUNT(*) FROM STG_BD_MIS_CH_ACCT_MAST WHERE COD_CUST > ?", 0));
		// After the staging step alone, the customer record already holds this employee id.
		assertEquals("E-1003", text("SELECT EMPLOYEE_ID FROM CUSTOMER WHERE CIF = ?", 1003));

		new IntegrationWithCoreBankingEngine().updateAllDataMIS();

		// The e-mail is reached through CUSTOMER_CONTACT, which links the customer with that CIF
		// to its CONTACT row.
		String email = text("SELECT T.EMAIL_ADDRESS FROM CONTACT T JOIN CUSTOMER_CONTACT CC"
				+ " ON CC.CONTACT_ID = T.CONTACT_ID JOIN CUSTOMER C ON C.CUSTOMER_ID = CC.CUSTOMER_ID WHERE C.CIF = ?", 1001);
		assertEquals("budi.santoso@mail.co.id", email);
		// what the personal edit page then checks: the e-mail's form and the lists the job fills from the bank's codes
		assertTrue(email, ComponentValidation.isEmail(new Textbox(email), new Label()));
		assertNotNull(text("SELECT RELIGION FROM CUSTOMER WHERE CIF = ?", 1001));
		assertNotNull(text("SELECT PROFESSION FROM CUSTOMER WHERE CIF = ?", 1001));
		assertNotNull(text("SELECT INCOME FROM CUSTOMER WHERE CIF = ?", 1001));
		// the married status (the bank's code the page's spouse rule reads) and the fund source of the lists the page shows
		assertEquals("3", text("SELECT L.LOOKUP_CODE FROM CUSTOMER C JOIN LOOKUP_DETAIL L ON L.LOOKUP_DTL_ID = C.MARITAL_STATUS"
				+ " AND L.LOOKUP_HDR_ID = 'MARITAL_STATUS' WHERE C.CIF = ?", 1001));
		// Lookup columns such as MARITAL_STATUS and FUND_SOURCE hold a LOOKUP_DETAIL id, so the
		// join under the named header maps them back to the bank's code.
		assertEquals("SAL", text("SELECT L.LOOKUP_CODE FROM CUSTOMER C JOIN LOOKUP_DETAIL L ON L.LOOKUP_DTL_ID = C.FUND_SOURCE"
				+ " AND L.LOOKUP_HDR_ID = 'SOURCE_OF_FUNDS' WHERE C.CIF = ?", 1001));
		assertEquals("E-1001", text("SELECT EMPLOYEE_ID FROM CUSTOMER WHERE CIF = ?", 1001));
		assertEquals("1", text("SELECT GENDER FROM CUSTOMER WHERE CIF = ?", 1001));
		assertEquals("Budi Santoso", text("SELECT HOLDER_NAME FROM SETTLEMENT_ACCOUNT WHERE STL_ACCOUNT_NO = ?", "100100001"));
		assertEquals("1", text("SELECT ACCOUNT_STATUS FROM SETTLEMENT_ACCOUNT WHERE STL_ACCOUNT_NO = ?", "100100001"));
		// Applied rows leave the staging tables: none remain for this customer, and no account
		// rows remain at all.
		assertEquals(0, number("SELECT COUNT(*) FROM STG_BD_CI_CUSTMAST_NEW WHERE COD_CUST_ID = ?", 1001));
		assertEquals(0, number("SELECT COUNT(*) FROM STG_BD_MIS_CH_ACCT_MAST WHERE COD_CUST > ?", 0));
	}

	/** A staged customer without a profession category is updated like the others. */
	@Test
	public void aStagedCustomerWithoutProfessionIsUpdated() throws Exception {
		new IntegrationWithCoreBankingEngine().getAllDataMIS();
		// Nulling the profession between the two steps leaves only that column missing for the
		// applying step.
		execute("UPDATE STG_BD_CI_CUSTMAST_NEW SET TXT_PROFESS_CAT = NULL WHERE COD_CUST_ID = ?", 1001);

		new IntegrationWithCoreBankingEngine().updateAllDataMIS();

		// The update goes through and leaves PROFESSION null instead of failing the whole run.
		assertNull(text("SELECT PROFESSION FROM CUSTOMER WHERE CIF = ?", 1001));
	}

	/** A staging procedure that fails (the big-data table is gone) fails the task as ERROR_MANAGER. */
	@Test
	public void aFailingStagingProcedureFailsInterfaceToMis() throws Exception {
		// Dropped directly in the big-data database, so the staging procedure that reads this
		// table fails.
		try (Connection bigData = DriverManager.getConnection(BigDataDatabase.url());
				Statement statement = bigData.createStatement()) {
			statement.execute("DROP TABLE BD_CI_CUSTMAST");
		}
		try {
			new IntegrationWithCoreBankingEngine().interfaceToMIS();
			fail("the task fails");
		} catch (DraritorException e) {
			// The failure reaches the caller as a DraritorException carrying ERROR_MANAGER's code.
			assertEquals(ReturnCode.ERROR_MANAGER.getCode(), e.getCode());
		} finally {
			// Runs in finally, so the dropped table is back for the rest of the class whether or
			// not the assertions held.
			BigDataDatabase.fill();
		}
	}

	/** An account that cannot be staged (here one without its number) fails the load, not only the log. */
	@Test
	public void aFailingAccountInsertFailsTheLoad() throws Exception {
		// An account with only a customer code set and no account number.
		BdMisChAcctMast account = new BdMisChAcctMast();
		account.setCOD_CUST(1001L);
		IntegrationWithCoreBankingDAO dao = bean("IntegrationWithCoreBankingDAO");
		try {
			// Called on the DAO bean directly; the insert error must surface as
			// ERROR_DATABASE_ACCESS.
			dao.insertAllBdMisChAcctMast(Collections.singletonList(account));
			fail("the load fails");
		} catch (DraritorException e) {
			assertEquals(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e.getCode());
		}
	}
}
