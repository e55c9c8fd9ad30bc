/*
 * Exercises the program's core-banking integration against an NcbsGateway running in the same JVM.
 * start brings the gateway up on a free port and rewrites the NCBS system parameters to reach it.
 * Each test then calls an integration class or NCBSAPIRequestEngine and checks both the answer and
 * the gateway's Ledger, which the test reads and sometimes changes directly. recordedCode reads
 * back the request log that every call writes. Tests that change the ledger or the signing key
 * restore them in finally, because the gateway and the database are shared by the whole class.
 */
package draritor.avantrade.ncbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.zkoss.json.JSONObject;

import com.fasterxml.jackson.databind.ObjectMapper;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.NCBSAPIRequest;
import draritor.avantrade.foundation.model.domain.NcbsAccountInfo;
import draritor.avantrade.foundation.model.domain.NcbsCifInfo;
import draritor.avantrade.foundation.model.domain.NcbsCustomerInfo;
import draritor.avantrade.foundation.model.domain.ResponseHoldUnholdV2;
import draritor.avantrade.foundation.model.domain.SettlementAccountStatus;
import draritor.avantrade.foundation.model.integration.NCBSAPIRequestEngine;
import draritor.avantrade.foundation.model.integration.NCBSAccountStatusIntegration;
import draritor.avantrade.foundation.model.integration.NcbsCifInquiryIntegration;
import draritor.avantrade.foundation.model.integration.NcbsCifIntegration;
import draritor.avantrade.foundation.model.integration.constant.BdiServiceType;
import draritor.avantrade.support.ApprovalTestSupport;
import draritor.avantrade.ut.model.constant.JournalType;
import draritor.avantrade.ut.model.integration.RTGSIntegration;
import ncbsgateway.Ledger;
import ncbsgateway.NcbsGateway;

/**
 * The core-banking calls through the project's own classes (the integration classes and
 * NCBSAPIRequestEngine, with RestUtil's headers and signature) to the gateway stand-in and back, on
 * the shipped schema and seed (H2 in memory) with the seeded NCBS system parameters pointed at the
 * stand-in's free port. Each request is recorded in NCBS_API_REQUEST.
 */
public class CoreBankingGatewayTest extends ApprovalTestSupport {

	private static NcbsGateway gateway;
	private static NCBSAPIRequestEngine engine;

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 gives a free port, which getPort reads back.
		gateway = NcbsGateway.start(0);
		// Replaces the seeded host and port inside every NCBS parameter value with the gateway's,
		// keeping the path after the slash. This must run before any request reads those
		// parameters.
		sql("UPDATE SYS_PARAM SET PARAM_VALUE = REPLACE(PARAM_VALUE, '127.0.0.1:9180/', ?) WHERE SYS_PARAM_CAT = 'NCBS'",
				"127.0.0.1:" + gateway.getPort() + "/");
		engine = (NCBSAPIRequestEngine) ContextHelper.getApplicationContext().getBean("NCBSAPIRequestEngine");
	}

	@AfterClass
	public static void stop() {
		gateway.stop();
	}

	/**
	 * Binds a single string parameter and returns the update count.
	 */
	private static int sql(String statement, String value) throws Exception {
		try (Connection c = connection(); PreparedStatement ps = c.prepareStatement(statement)) {
			ps.setString(1, value);
			return ps.executeUpdate();
		}
	}

	private static String recordedCode(String service, String bodyPart) throws Exception {
		// Sorted latest first, so the row read is the most recent request of the service whose
		// body contains the text; LIKE with % on both sides matches it anywhere.
		try (Connection c = connection();
				PreparedStatement ps = c.prepareStatement("SELECT RESPONSE_CODE, TRACE_ID FROM NCBS_API_REQUEST WHERE SERVICE_NAME = ?"
						+ " AND REQUEST_BODY LIKE ? ORDER BY REQUEST_TIME DESC")) {
			ps.setString(1, service);
			ps.setString(2, "%" + bodyPart + "%");
			try (ResultSet rs = ps.executeQuery()) {
				assertTrue("a recorded " + service + " request", rs.next());
				// Every recorded request must carry a non-empty trace id.
				assertFalse(rs.getString(2).isEmpty());
				return rs.getString(1);
			}
		}
	}

	private static String param(SysParamId id) throws Exception {
		// Read through ReferenceLookupEngine when a request is made, so calls use the values that
		// start rewrote.
		return ((draritor.avantrade.foundation.model.engine.ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine")).getSysParamById(id).getParamValue();
	}

	/** A request of the service through the engine, with its URL and service code from the seed. */
	private static ResponseEntity<JSONObject> send(BdiServiceType type, SysParamId url, SysParamId code, JSONObject body) throws Exception {
		// sendRequest takes the service code before the URL, which is the reverse of this method's
		// parameter order.
		return engine.sendRequest(type, param(code), param(url), HttpMethod.POST, body);
	}

	/** The body TransactionEngine.setRequestApi_V2 builds for a hold (no reference) or an unhold. */
	private static JSONObject hold(String flag, String account, String amount, String reference) {
		JSONObject req = new JSONObject();
		req.put("accountId", account);
		// The amount is in minor units: "150050" is 1500.50, as the ledger check in the hold test
		// shows.
		req.put("amount", amount);
		req.put("holdDescription", "P2-ORD22-AVT");
		req.put("flgOps", flag);
		req.put("expiryDt", "15-12-2026");
		// A hold carries the earmark reason and the branch; an unhold instead names the reference
		// that the hold returned.
		if (reference == null) {
			req.put("earmarkReason", "6");
			req.put("branchCode", "9999");
		} else {
			req.put("holdReference", reference);
		}
		return req;
	}

	@Test
	public void cifInquiryReturnsTheCustomerAndItsAccounts() throws Exception {
		// The CIF is given with leading zeros, but the recorded body shows the id sent without
		// them: "00001001" becomes "1001".
		NcbsCustomerInfo info = new NcbsCifInquiryIntegration().getCustomerInformationByCif("00001001");

		NcbsCifInfo cif = info.getCifInfo().get(0);
		assertEquals("Budi Santoso", cif.getCustomerName());
		// The accounts come in order, and the third, 100100003, is also the only one
		// TYPE_ID_TD_DANAMON returns in the next test.
		assertEquals(3, cif.getAcctList().size());
		assertEquals("100100003", cif.getAcctList().get(2).getAcctNo());
		assertEquals("200R000000", recordedCode("CIFINQ", "\"acctId\" : \"1001\""));
	}

	@Test
	public void cifSummaryIsReadPageByPage() throws Exception {
		// two accounts a page (PAGING_CTRL_DANAMON): the three accounts of the CIF take two requests
		Map<String, NcbsAccountInfo> all = new NcbsCifIntegration().getNcbsSettlementAccountByCif("00001001", SysParamId.TYPE_ID_ALL_DANAMON);
		assertEquals(3, all.size());
		// compareTo ignores scale, so 15000.00 and 15000 count as equal; the currency comes back
		// as a numeric code.
		assertEquals(0, new BigDecimal("15000.00").compareTo(all.get("100100002").getBalance()));
		assertEquals("840", all.get("100100002").getCurrencyCode());

		// The same lookup, given without leading zeros.
		Map<String, NcbsAccountInfo> deposits = new NcbsCifIntegration().getNcbsSettlementAccountByCif("1001", SysParamId.TYPE_ID_TD_DANAMON);
		assertEquals("[100100003]", deposits.keySet().toString());
	}

	@Test
	public void cifSummaryKeepsTheCentsOfABalanceBelowTenCents() throws Exception {
		// The gateway's ledger object is changed directly and restored in finally, so other tests
		// see the old balance.
		Ledger.Account account = gateway.getLedger().account("100100003");
		BigDecimal before = account.balance;
		account.balance = new BigDecimal("0.05");
		try {
			Map<String, NcbsAccountInfo> deposits = new NcbsCifIntegration().getNcbsSettlementAccountByCif("1001", SysParamId.TYPE_ID_TD_DANAMON);
			// A balance of 0.05 must arrive as exactly 0.05.
			assertEquals(0, new BigDecimal("0.05").compareTo(deposits.get("100100003").getBalance()));
		} finally {
			account.balance = before;
		}
	}

	@Test
	public void holdThenUnholdReleasesTheAmount() throws Exception {
		Ledger.Account account = gateway.getLedger().account("100200001");
		// The available amount is what a hold must lower, as opposed to account.balance, which the
		// transfer test reads.
		BigDecimal before = gateway.getLedger().available(account);

		ResponseHoldUnholdV2 held = new ObjectMapper().convertValue(send(BdiServiceType.HOLD_FUND, SysParamId.API_TARGET_HOLD_V2,
				SysParamId.BDI_SERVICE_CODE_HOLD_NGI, hold("H", "100200001", "150050", null)).getBody(), ResponseHoldUnholdV2.class);
		assertEquals("200R000000", held.getResponseCode());
		// The hold's reference is what the unhold must name.
		String reference = held.getData().getEarmarkResponse().getHoldReference();
		// Holding "150050" takes 1500.50 off the available amount.
		assertEquals(0, before.subtract(new BigDecimal("1500.50")).compareTo(gateway.getLedger().available(account)));

		JSONObject unhold = hold("U", "100200001", "150050", reference);
		assertEquals("200R000000", send(BdiServiceType.UNHOLD_FUND, SysParamId.API_TARGET_UNHOLD_V2,
				SysParamId.BDI_SERVICE_CODE_UNHOLD_NGI, unhold).getBody().get("responseCode"));
		// After the unhold, the available amount is back where it started.
		assertEquals(0, before.compareTo(gateway.getLedger().available(account)));

		// the reference is released: a second unhold is refused, and the answer comes back as a body
		ResponseEntity<JSONObject> again = send(BdiServiceType.UNHOLD_FUND, SysParamId.API_TARGET_UNHOLD_V2,
				SysParamId.BDI_SERVICE_CODE_UNHOLD_NGI, unhold);
		// sendRequest returns the 404 as a ResponseEntity with a body instead of throwing, and the
		// same code is recorded for the request naming this reference.
		assertEquals(404, again.getStatusCode().value());
		assertEquals("404R000003", again.getBody().get("responseCode"));
		assertEquals("404R000003", recordedCode("UNHOLD", reference));
	}

	@Test
	public void rtgsTransferDebitsTheAccountOrFailsWithTheGatewaysReason() throws Exception {
		RTGSIntegration rtgs = (RTGSIntegration) ContextHelper.getApplicationContext().getBean("rtgsIntegration");
		Ledger.Account account = gateway.getLedger().account("100100001");
		BigDecimal before = account.balance;

		// 2500000.5 is debited and compared against 2500000.50; compareTo makes the difference in
		// scale irrelevant.
		rtgs.transfer("100100001", "7700001234", "Custodian Fund Account", new BigDecimal("2500000.5"));
		assertEquals(0, before.subtract(new BigDecimal("2500000.50")).compareTo(account.balance));
		assertEquals("200R000000", recordedCode("XFOFFS", "7700001234"));

		try {
			// The whole balance from before the first transfer now exceeds what is left, and the
			// integration throws with the gateway's reason as its message.
			rtgs.transfer("100100001", "7700001234", "Custodian Fund Account", before);
			fail("more than the balance");
		} catch (DraritorException e) {
			assertEquals("Bad Request: Insufficient available balance", e.getMessage());
		}
	}

	/**
	 * A status with only the account number and the NCBS status set.
	 */
	private static SettlementAccountStatus status(String accountNo, int ncbsStatus) {
		SettlementAccountStatus status = new SettlementAccountStatus();
		status.setStlAcctNo(accountNo);
		status.setNcbsAccStatus((short) ncbsStatus);
		return status;
	}

	@Test
	public void accountFlaggingFlagsTheAccountsOfStatusMinusOne() throws Exception {
		NCBSAccountStatusIntegration flagging = new NCBSAccountStatusIntegration();
		// Results come back in request order: status -1 gets flag Y and status 0 gets N. The
		// gateway's ledger also records the flag on the account.
		List<Map<String, Object>> flags = flagging.getNCBSAccountStatus(Arrays.asList(status("100100001", -1), status("100200001", 0)), "T22");
		assertEquals("Y", flags.get(0).get("flagAcct"));
		assertEquals("N", flags.get(1).get("flagAcct"));
		assertEquals("Y", gateway.getLedger().account("100100001").flag);

		try {
			flagging.getNCBSAccountStatus(Arrays.asList(status("555555555", -1)), "T22");
			fail("an unknown account");
		} catch (DraritorException e) {
			// An unknown account makes the call throw, with the gateway's message kept on the
			// cause.
			assertTrue(e.getCause().getMessage(), e.getCause().getMessage().contains("Account 555555555 not found"));
		}
	}

	@Test
	public void casaJournalMovesTheAmountAndIsFoundInTheHistory() throws Exception {
		// The journal body nests the from and to accounts under xferInfo, and the amount and memo
		// under bdiXferXfon.
		Map<String, Object> from = new LinkedHashMap<>();
		from.put("acctIdF", "100200001");
		Map<String, Object> to = new LinkedHashMap<>();
		to.put("acctIdT", "900000001");
		Map<String, Object> xferInfo = new LinkedHashMap<>();
		xferInfo.put("depAcctIdFrom", from);
		xferInfo.put("depAcctIdTo", to);
		Map<String, Object> txn = new LinkedHashMap<>();
		// Fifteen digits in minor units: 000000001000000 is 1000000, which is 10000.00, the amount
		// the escrow balance must gain.
		txn.put("bdixferAmtFrm", "000000001000000");
		Map<String, Object> memo = new LinkedHashMap<>();
		memo.put("bdifrMemo1", "SUB-TRX22-01");
		Map<String, Object> xfon = new LinkedHashMap<>();
		xfon.put("bdixferTxn", txn);
		xfon.put("bdixferMemo", memo);
		JSONObject body = new JSONObject();
		body.put("type", "1");
		body.put("xferInfo", xferInfo);
		body.put("bdiXferXfon", xfon);
		BigDecimal escrow = gateway.getLedger().account("900000001").balance;

		assertEquals("200R000000", send(BdiServiceType.JOURNAL_CASA, SysParamId.XFON_URL,
				SysParamId.BDI_SERVICE_CODE_XFON_HEADER, body).getBody().get("responseCode"));
		assertEquals(0, escrow.add(new BigDecimal("10000.00")).compareTo(gateway.getLedger().account("900000001").balance));

		// ReversalJournalIntegration's check before a journal: the last request of the service for
		// this description and account, in either order of the two
		List<NCBSAPIRequest> history = engine.getNCBSRequestHistory("CASA", "100200001", "SUB-TRX22-01", JournalType.CASA_TO_CASA.getCode());
		assertEquals("200R000000", history.get(0).getResponseCode());
		assertEquals(1, engine.getNCBSRequestHistory("CASA", "SUB-TRX22-01", "100200001", JournalType.CASA_TO_CASA.getCode()).size());
	}

	@Test
	public void unknownCifAndAccountAreRefused() throws Exception {
		try {
			// Leading zeros are dropped again, so both the request and the error name 999999.
			new NcbsCifInquiryIntegration().getCustomerInformationByCif("0000999999");
			fail("an unknown CIF");
		} catch (DraritorException e) {
			assertEquals("Not Found: CIF 999999 not found", e.getMessage());
		}
		assertEquals("404R000001", recordedCode("CIFINQ", "999999"));

		// For a hold on an unknown account, the engine returns the not-found answer as a body
		// rather than throwing.
		ResponseEntity<JSONObject> unknown = send(BdiServiceType.HOLD_FUND, SysParamId.API_TARGET_HOLD_V2,
				SysParamId.BDI_SERVICE_CODE_HOLD_NGI, hold("H", "555555555", "100", null));
		assertEquals("404R000002", unknown.getBody().get("responseCode"));
	}

	@Test
	public void aSignatureWithAnotherKeyIsRefused() throws Exception {
		// Changes the key the program signs with, so the gateway rejects the signature.
		sql("UPDATE SYS_PARAM SET PARAM_VALUE = ? WHERE SYS_PARAM_ID = 'SIGNATURE_SECRET_KEY'", "another-key");
		try {
			new NcbsCifInquiryIntegration().getCustomerInformationByCif("00001002");
			fail("a refused signature");
		} catch (DraritorException e) {
			assertEquals("Forbidden: Invalid signature", e.getMessage());
		} finally {
			// The seeded key is put back in finally, so the other tests keep signing correctly.
			sql("UPDATE SYS_PARAM SET PARAM_VALUE = ? WHERE SYS_PARAM_ID = 'SIGNATURE_SECRET_KEY'", "avt-local-signature-key");
		}
		// The refused request is still recorded, with the gateway's 403 code.
		assertEquals("403R000004", recordedCode("CIFINQ", "\"acctId\" : \"1002\""));
	}
}
