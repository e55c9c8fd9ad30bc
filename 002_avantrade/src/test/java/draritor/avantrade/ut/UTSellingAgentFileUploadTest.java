/*
 * Drives a selling agent's upload end to end. Raw pipe-separated lines are parsed into maps with
 * the shipped XML templates, validated one by one, bundled into an upload group, submitted as
 * maker, and found in the approval queue as checker. The item is then authorised or rejected.
 * Afterwards each test checks the database: approval creates the investment account and the
 * approved orders, while rejection leaves no staged row and no order. The helpers must run in the
 * order submit, waiting, then authorise or reject, because waiting finds the item by the group id
 * that submit generated.
 */
package draritor.avantrade.ut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.StringReader;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;

import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.file.FileUtil;
import draritor.avantrade.support.ApprovalTestSupport;
import draritor.avantrade.ut.model.domain.UTCustomerExtUpload;
import draritor.avantrade.ut.model.domain.UTTransactionUploadGroup;
import draritor.avantrade.ut.model.domain.UTTrxRedsUpload;
import draritor.avantrade.ut.model.domain.UTTrxSubsUpload;
import draritor.avantrade.ut.model.domain.UTTrxSwiUpload;
import draritor.avantrade.ut.model.engine.UTTransactionUploadEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

/**
 * A selling agent's customer, subscription, redemption and switching files, read with the working
 * folder's templates and sent through UTTransactionUploadEngine as the upload and approval pages call it.
 * PT Maju Bersama's account IA34000001 (agent SA01) holds 100 units of MAMBF and 200 of BPADF in the seed.
 */
public class UTSellingAgentFileUploadTest extends ApprovalTestSupport {

	/**
	 * Id of agent SA01; every group carries it together with the code "SA01".
	 */
	private static final UUID SA01 = UUID.fromString("71900000-0000-0000-0000-000000000401");

	/**
	 * Parses the template from the classpath, then reads the given lines through FileUtil. The
	 * prepended "header" line takes the place of the file's header line, so the given lines come
	 * back as the maps.
	 */
	private static List<Map<String, Object>> read(String template, String lines) throws Exception {
		try (InputStream in = UTSellingAgentFileUploadTest.class.getResourceAsStream("/draritor/avantrade/configuration/work/template/" + template)) {
			return FileUtil.readFileAsListOfMap(new BufferedReader(new StringReader("header\n" + lines)),
					FileUtil.parseTemplate(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)));
		}
	}

	private static UTTransactionUploadEngine engine() {
		return bean("UTTransactionUploadEngine");
	}

	/** As UTUploadFileConfirmComposer builds it. */
	private static UTTransactionUploadGroup submit(List<Map<String, Object>> customers, List<Map<String, Object>> subs,
			List<Map<String, Object>> reds, List<Map<String, Object>> swi) throws Exception {
		// Switches to the maker before anything is submitted.
		maker();
		UTTransactionUploadGroup group = new UTTransactionUploadGroup();
		// A fresh id per call; waiting() matches the approval item on it.
		group.setUtTransactionUploadGroupId(UUID.randomUUID());
		group.setSellingAgentCode("SA01");
		group.setSellingAgentId(SA01);
		// Only the kinds of file that are passed are attached; a null list leaves that part of the
		// group unset, as the reject test does for everything but subscriptions.
		if (customers != null) {
			UTCustomerExtUpload upload = new UTCustomerExtUpload();
			upload.setFileUploadId(UUID.randomUUID());
			upload.setFileName("customers.txt");
			upload.setCustomers(customers);
			group.setCustomerExtUpload(upload);
		}
		if (subs != null) {
			UTTrxSubsUpload upload = new UTTrxSubsUpload();
			upload.setFileUploadId(UUID.randomUUID());
			upload.setFileName("subs.txt");
			upload.setTrxs(subs);
			group.setTrxSubUpload(upload);
		}
		if (reds != null) {
			UTTrxRedsUpload upload = new UTTrxRedsUpload();
			upload.setFileUploadId(UUID.randomUUID());
			upload.setFileName("reds.txt");
			upload.setTrxs(reds);
			group.setTrxRedUpload(upload);
		}
		if (swi != null) {
			UTTrxSwiUpload upload = new UTTrxSwiUpload();
			upload.setFileUploadId(UUID.randomUUID());
			upload.setFileName("swi.txt");
			upload.setTrxs(swi);
			group.setTrxSwiUpload(upload);
		}
		// Any result other than UPLOAD_SUCCESS fails here, so callers only ever receive groups
		// that were queued.
		assertEquals(ReturnCode.UPLOAD_SUCCESS, engine().submitTransactionUpload(TransactionType.CREATE_UT_UPLOAD_TRANSACTION,
				Module.UT_UPLOAD_TRANSACTION, group));
		return group;
	}

	/**
	 * Switches to the checker and picks the pending item whose deserialised group has the same id
	 * as the submitted one.
	 */
	private static AVMApplicationData waiting(UTTransactionUploadGroup group) throws Exception {
		checker();
		return toApprove(TransactionType.CREATE_UT_UPLOAD_TRANSACTION,
				o -> group.getUtTransactionUploadGroupId().equals(((UTTransactionUploadGroup) o).getUtTransactionUploadGroupId()));
	}

	/**
	 * Counts approved orders by the file's transaction number; a switching places two of them, one
	 * per leg.
	 */
	private static long orders(String trxNo) throws Exception {
		return number("SELECT COUNT(*) FROM UT_TRANSACTION WHERE TRX_NO = ? AND TRX_STATUS = 'APP'", trxNo);
	}

	@Test
	public void anApprovedUploadOpensTheAccountsAndPlacesTheOrders() throws Exception {
		List<Map<String, Object>> customers = read("cif/CifCustomerExtTemplate.xml", "SA01|C4201|IA42000001|Budi|Santoso|\n");
		List<Map<String, Object>> subs = read("ut/SubsTemplate.xml", "SUB4201|SA01|IA34000001|MAMBF|20261211|-1|250000||\n");
		List<Map<String, Object>> reds = read("ut/RedsTemplate.xml", "RED4201|SA01|IA34000001|MAMBF|20261211|1|40|\n");
		List<Map<String, Object>> swi = read("ut/SwiTemplate.xml", "SWI4201|SA01|IA34000001|BPADF|MAMBF|20261211|50|\n");
		UTTransactionUploadEngine engine = engine();
		// These are the same checks the upload page runs before submitting. The 250000
		// subscription counts, and the 40 redeemed and 50 switched units fit within the seeded
		// holdings.
		assertTrue(engine.countSubscription(subs.get(0)) > 0);
		assertTrue(engine.validateTrxSubsTopup(subs.get(0)));
		assertTrue(engine.validateTrxReds(reds.get(0)));
		assertTrue(engine.validateTrxSwi(swi.get(0)));

		UTTransactionUploadGroup group = submit(customers, subs, reds, swi);
		// Nothing reaches UT_TRANSACTION as approved until the checker authorises.
		assertEquals("nothing is placed before approval", 0, orders("SUB4201"));
		AVMApplicationData item = waiting(group);
		assertNotNull(item);
		assertEquals(ReturnCode.UPLOAD_SUCCESS, engine.authorizeTransactionUpload(Module.UT_UPLOAD_TRANSACTION, item));

		// The new account must belong to the uploaded customer and to the group's agent.
		assertEquals(1, number("SELECT COUNT(*) FROM INVESTMENT_ACCOUNT A JOIN CUSTOMER C ON C.CUSTOMER_ID = A.CUSTOMER_ID"
				+ " WHERE A.INV_ACCOUNT_NO = ? AND C.FIRST_NAME = 'Budi' AND A.SELLING_AGENT_ID = '" + SA01 + "'", "IA42000001"));
		assertEquals(1, orders("SUB4201"));
		assertEquals(1, orders("RED4201"));
		assertEquals("the switching out and in", 2, orders("SWI4201"));
		// Redeeming 100 MAMBF units now fails validation, showing that the placed orders changed
		// the holdings the validation reads.
		assertFalse("the units redeemed and switched are no longer held",
				engine.validateTrxReds(read("ut/RedsTemplate.xml", "RED4202|SA01|IA34000001|MAMBF|20261211|1|100|\n").get(0)));
	}

	@Test
	public void aSubscriptionBelowTheMinimumIsRefusedAndARejectedUploadLeavesNothing() throws Exception {
		// 5000 is below the fund's minimum, so countSubscription gives 0 and validation refuses
		// the line before anything is submitted.
		List<Map<String, Object>> subs = read("ut/SubsTemplate.xml", "SUB4203|SA01|IA34000002|MAMEQ|20261211|-1|5000||\n");
		assertEquals(0, engine().countSubscription(subs.get(0)));
		assertFalse(engine().validateTrxSubs(subs.get(0)));

		// A valid amount is submitted and then rejected. The group passed to the rejection is the
		// one deserialised from the approval item, not the local one.
		UTTransactionUploadGroup group = submit(null,
				read("ut/SubsTemplate.xml", "SUB4204|SA01|IA34000002|MAMEQ|20261211|-1|150000||\n"), null, null);
		AVMApplicationData item = waiting(group);
		assertEquals(ReturnCode.AVM_TRANSACTION_REJECTED, engine().rejectTransactionUpload(item, Module.UT_UPLOAD_TRANSACTION, "Wrong agent",
				(UTTransactionUploadGroup) Serialization.deserializedObject(item.getSerializedData())));
		// A rejection leaves no staged upload row and no approved order.
		assertEquals(0, number("SELECT COUNT(*) FROM UT_TRX_UPLOAD_STG WHERE TRX_NO = ?", "SUB4204"));
		assertEquals(0, orders("SUB4204"));
	}
}
