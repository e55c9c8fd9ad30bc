/*
 * Checks that the checker's RSP edit page binds only values that the edit approval composer
 * supplies, and that those values carry the new and old amounts and installment days. A plan is
 * made live through UTRSPTest's helpers, and an edit is then submitted as the maker. Signed in as
 * the checker, the test has the composer's getArgs build the value map for that edit. The page
 * file is scanned for labels bound as ${arg.name}, and each label id is paired with the composer's
 * value so single labels can be checked. The @After step removes the customer's plans and
 * documents.
 */
package draritor.avantrade.ut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;

import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.support.ApprovalTestSupport;
import draritor.avantrade.ut.model.domain.RSP;
import draritor.avantrade.ut.model.engine.RSPEngine;
import draritor.avantrade.ut.web.transaction.rsp.controller.UTRSPEditApprovalPerDetailComposer;

/**
 * The checker's page of an RSP edit (utRSPEditApprovalPerRSP.zul) shows the new and old values that
 * UTRSPEditApprovalPerDetailComposer passes it: every value the page names is one the composer gives.
 */
public class UTRSPEditApprovalPageTest extends ApprovalTestSupport {

	private static final UUID CUSTOMER = UUID.fromString("52200000-0000-0000-0000-000000000002");
	private static final String PAGE = "src/main/webapp/WEB-INF/zul/ut/transaction/rsp/utRSPEditApprovalPerRSP.zul";

	@After
	public void dropPlans() throws Exception {
		// Documents go first because they are found through a subquery on UT_RSP, so the plans
		// must still exist when the documents are deleted.
		execute("DELETE FROM UT_RSP_DOCUMENT WHERE RSP_ID IN (SELECT RSP_ID FROM UT_RSP WHERE CUSTOMER_ID = ?)", CUSTOMER);
		execute("DELETE FROM UT_RSP WHERE CUSTOMER_ID = ?", CUSTOMER);
	}

	private static RSPEngine engine() {
		return bean("RSPEngine");
	}

	@Test
	public void editApprovalPageShowsTheNewAndOldValues() throws Exception {
		maker();
		RSP live = UTRSPTest.plan("500000");
		live.setSalesId(UUID.fromString("72100000-0000-0000-0000-000000000071"));
		// Installment day 5 and an end date 365 days after the plan date become the old values
		// that the label checks compare against.
		live.setInstallmentDate((short) 5);
		live.setEndScheduleDate(DateUtil.addDays(live.getRspDate(), 365));
		UTRSPTest.live(live);

		// change gives a new row of the same plan, active, with amount 750000, and the day moves
		// to 10. Old 500000/5 and new 750000/10 therefore differ on every value checked below.
		RSP edit = UTRSPTest.change(live, "750000", BooleanStatus.Yes.getCode());
		edit.setInstallmentDate((short) 10);
		// The edit is passed as both new plan and data, with the live plan as the old one. The
		// result must say the plan was locked for approval.
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE, engine().submitOrderRSP(TransactionType.UPDATE_RSP, edit, edit, live));

		checker();
		// The anonymous subclass's initializer gives the composer's arg field an empty map, so
		// getArgs can be called without composing a page.
		Map<String, Object> args = new UTRSPEditApprovalPerDetailComposer() {
			private static final long serialVersionUID = 1L;
			{
				arg = new HashMap<String, Object>();
			}
		}.getArgs(edit);
		String zul = new String(Files.readAllBytes(new File(PAGE).toPath()), "UTF-8");
		// Only labels written exactly as id first, then value="${arg.x}", are matched. Other
		// attribute orders or spacing are not seen, and their labels stay unchecked.
		Matcher named = Pattern.compile("<label id=\"(\\w+)\" value=\"\\$\\{arg\\.(\\w+)\\}\"").matcher(zul);
		Map<String, Object> shown = new HashMap<String, Object>();
		while (named.find()) {
			// Every arg name the page binds must be a key of the composer's map. shown then maps
			// label id to the bound value.
			assertTrue("a value the composer passes: " + named.group(2), args.containsKey(named.group(2)));
			shown.put(named.group(1), args.get(named.group(2)));
		}
		for (String label : new String[] { "lblSalesNameNew", "lblSalesNameOld", "lblRspAmount", "lblRspAmountOld", "lblFeeAmount",
				"lblAdminFee", "lblInstallmentDate", "lblInstallmentDateOld", "lblDueDate", "lblDueDateOld", "lblSettlementAccount",
				"lblSettlementAccountOld" }) {
			// A label missing from the page also gives null here, so this fails both when the page
			// lacks the label and when the composer gives no value.
			assertNotNull(label, shown.get(label));
		}
		// compareTo ignores scale, so 750000 and 750000.00 both pass where equals would not.
		assertEquals(0, new BigDecimal("750000").compareTo((BigDecimal) shown.get("lblRspAmount")));
		assertEquals(0, new BigDecimal("500000").compareTo((BigDecimal) shown.get("lblRspAmountOld")));
		// String.valueOf keeps the check independent of the numeric or text type the day is passed
		// as.
		assertEquals("10", String.valueOf(shown.get("lblInstallmentDate")));
		assertEquals("5", String.valueOf(shown.get("lblInstallmentDateOld")));
	}
}
