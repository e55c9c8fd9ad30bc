/*
 * Drives approval models through the approvalModelEngine bean. model builds a one-level template;
 * a submit with the last flag true stores that template at once, while a submit with false sends
 * its function list (transaction types) to the checker. The checker's authorization writes the
 * AVM_TRX_TYPE_NODE rows that route later changes to the model. The tests read and change those
 * rows over plain JDBC with execute and count, both to check the mappings and to move the seeded
 * country model out of the way and back. Each test logs in as maker or checker before each step,
 * and the order matters: a pending list is read as the checker, the rejected and outgoing lists as
 * the maker.
 */
package draritor.avantrade.avmsetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;

import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.adapter.AVMEntityHelper;
import draritor.avantrade.foundation.model.adapter.AVMLevelDomain;
import draritor.avantrade.foundation.model.constant.BankType;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.ApprovalModel;
import draritor.avantrade.foundation.model.domain.Bank;
import draritor.avantrade.foundation.model.domain.Country;
import draritor.avantrade.foundation.model.engine.ApprovalModelEngine;
import draritor.avantrade.foundation.model.engine.BankEngine;
import draritor.avantrade.foundation.model.engine.CountryEngine;
import draritor.avantrade.foundation.model.util.StringUtil;
import draritor.avantrade.support.ApprovalTestSupport;
import draritor.avm.domain.AVM;
import draritor.avm.domain.AVMApplicationData;
import draritor.avm.domain.AVMApprover;
import draritor.avm.domain.AVMLevel;
import draritor.entity.api.manager.PrivilegeManager;
import draritor.entity.model.domain.Privilege;

/**
 * The approval model job through ApprovalModelEngine as the setup screens call it, on the shipped
 * Spring context, schema and seed (H2 in memory): a template is stored at once, its functions
 * (transaction types) wait for the checker's approval, and once approved the model is the one a
 * country change waits on.
 */
public class ApprovalModelTest extends ApprovalTestSupport {

	/**
	 * Seeded group whose members are the approvers of every model built here.
	 */
	private static final UUID ADMINISTRATOR = UUID.fromString("20000000-0000-0000-0000-000000000001");
	/**
	 * Seeded model that governs the country changes; createApproveAndGovern parks it while the new
	 * model takes over.
	 */
	private static final UUID COUNTRY_AVM = UUID.fromString("40000000-0000-0000-0000-000000000001");
	/**
	 * Seeded models whose function lists editKeepsTheModelsFunctions checks; City's list must give
	 * exactly three types.
	 */
	private static final UUID CITY_AVM = UUID.fromString("41700000-0000-0000-0000-000000000002");
	private static final UUID BANK_AVM = UUID.fromString("41800000-0000-0000-0000-000000000001");
	private static final UUID CURRENCY_AVM = UUID.fromString("41700000-0000-0000-0000-000000000003");
	/**
	 * A branch id that no row holds, drawn once per class load, so moving rows to it and back
	 * touches only the rows that were moved.
	 */
	private static final UUID PARKED = UUID.randomUUID();
	private static final UUID ALL_DOMAINS = new UUID(0L, 0L);

	private static ApprovalModelEngine engine() {
		return (ApprovalModelEngine) ContextHelper.getApplicationContext().getBean("approvalModelEngine");
	}

	/**
	 * Runs a statement without parameters. With one string argument this fixed-arity overload is
	 * chosen over the support's varargs execute.
	 */
	private static void execute(String sql) throws Exception {
		try (Connection connection = connection()) {
			connection.createStatement().executeUpdate(sql);
		}
	}

	/**
	 * Binds the values as parameters 1, 2 and so on in order and returns the first column of the
	 * first row. Every query passed here is a COUNT(*), which always yields exactly one row.
	 */
	private static int count(String sql, Object... values) throws Exception {
		try (Connection connection = connection();
				PreparedStatement ps = connection.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				ps.setObject(i + 1, values[i]);
			}
			try (ResultSet rs = ps.executeQuery()) {
				rs.next();
				return rs.getInt(1);
			}
		}
	}

	/** A model of one level that needs the approvals of the group ADMINISTRATOR, as the setup screens build it. */
	static ApprovalModel model(String name, int approvals) {
		UUID avmId = UUID.randomUUID();
		AVM avm = new AVM();
		avm.setAvmId(avmId);
		avm.setAvmName(name);
		avm.setThreshold(3600000);
		avm.setThresholdType(1);
		AVMLevel level = new AVMLevel();
		level.setAvmId(avmId);
		level.setLevelName("Level 1");
		// Level sequences count from 0, and the domain and approver rows point at the level
		// through the same avm id and sequence.
		level.setLevelSequence(0);
		level.setNumberOfApprovals(approvals);
		level.setRule("");
		AVMLevelDomain domain = new AVMLevelDomain();
		domain.setAvmId(avmId);
		domain.setLevelSequence(0);
		domain.setDomainId(ALL_DOMAINS);
		AVMApprover approver = new AVMApprover();
		approver.setAvmId(avmId);
		approver.setLevelSequence(0);
		approver.setApproverId(ADMINISTRATOR);
		ApprovalModel model = new ApprovalModel();
		model.setAvm(avm);
		model.setBranchId(HEAD_OFFICE);
		// The lists are copied into ArrayLists because approvedEditStoresTheAddedLevel adds to
		// them, and Arrays.asList alone throws UnsupportedOperationException on add.
		model.setAvmLevelList(new ArrayList<AVMLevel>(Arrays.asList(level)));
		model.setAvmLevelDomainList(new ArrayList<AVMLevelDomain>(Arrays.asList(domain)));
		model.setAvmApproverList(new ArrayList<AVMApprover>(Arrays.asList(approver)));
		model.setTrxTypeList(new ArrayList<Integer>());
		return model;
	}

	/**
	 * Picks the entry whose payload model has this avm id; used on the pending, outgoing and
	 * rejected lists alike.
	 */
	private static AVMApplicationData pending(List<AVMApplicationData> list, UUID avmId) {
		return find(list, payload -> avmId.equals(((ApprovalModel) payload).getAvm().getAvmId()));
	}

	/** Template, functions approved by the checker, then a country change waits on the new model. */
	@Test
	public void createApproveAndGovern() throws Exception {
		login(ADMIN, "admin");
		ApprovalModel model = model("Two checkers", 2);
		UUID avmId = model.getAvm().getAvmId();
		// DATA_NOT_EXISTS shows that the freshly drawn model id is not yet in use.
		assertEquals(ReturnCode.DATA_NOT_EXISTS, engine().checkDuplicateRecord(model));
		// With the last flag true the template is stored directly, and the submit returns an
		// insert rather than a lock for approval.
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_INSERT,
				engine().submitApprovalModel(TransactionType.CREATE_APPROVAL_MODEL, model, model, null, true));
		assertEquals("the template is stored at once", ReturnCode.DATA_ALREADY_EXISTS, engine().checkDuplicateRecord(model));
		assertEquals(1, avm().getAVMLevels(avmId).size());

		// the functions: the country changes, moved from the seeded country model to this one
		model.setTrxTypeList(new ArrayList<Integer>(Arrays.asList(70, 71, 72)));
		// the seeded country model is parked at a branch of its own while this one governs the country changes
		execute("UPDATE AVM_TRX_TYPE_NODE SET BRANCH_ID = '" + PARKED + "' WHERE AVM_ID = '" + COUNTRY_AVM + "' AND TRX_TYPE IN (70, 71, 72)");
		// The try begins after the move, so the finally restores the seeded rows even when an
		// assertion inside submitAndApprove fails.
		try {
			submitAndApprove(model);
		} finally {
			// the seeded country model governs the country changes again (CountryApprovalTest)
			execute("DELETE FROM AVM_TRX_TYPE_NODE WHERE AVM_ID = '" + avmId + "'");
			execute("UPDATE AVM_TRX_TYPE_NODE SET BRANCH_ID = '" + HEAD_OFFICE + "' WHERE BRANCH_ID = '" + PARKED + "'");
		}
	}

	private void submitAndApprove(ApprovalModel model) throws Exception {
		UUID avmId = model.getAvm().getAvmId();
		// The same model, now with functions and the flag false, is locked for the checker instead
		// of being stored.
		ReturnCode submitted = engine().submitApprovalModel(TransactionType.CREATE_APPROVAL_MODEL, model, model, null, false);
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_INSERT, submitted);
		assertEquals("nothing is mapped before the approval", 0,
				count("SELECT COUNT(*) FROM AVM_TRX_TYPE_NODE WHERE AVM_ID = ? AND TRX_TYPE = 71", avmId));
		// A second submit of the same model is refused while the first still waits.
		assertEquals(ReturnCode.DATA_ALREADY_EXISTS_IN_PENDING_APPROVAL,
				engine().submitApprovalModel(TransactionType.CREATE_APPROVAL_MODEL, model, model, null, false));
		int createApprovalModel = TransactionType.CREATE_APPROVAL_MODEL.getCode();
		assertNotNull("the maker's outgoing list", pending(avm().getPendingTransactions(ADMIN, createApprovalModel), avmId));

		login(CHECKER, "checker");
		AVMApplicationData data = pending(avm().getPendingApprovalByApproverIdAndTrxType(CHECKER, createApprovalModel), avmId);
		assertNotNull("the checker's approval list", data);
		// The authorization writes one mapping per function type at the model's branch, which the
		// count of three then checks.
		ReturnCode approved = engine().authorizeApprovalModel(data);
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_UNLOCK, approved);
		assertEquals(3, count("SELECT COUNT(*) FROM AVM_TRX_TYPE_NODE WHERE AVM_ID = ? AND TRX_TYPE IN (70, 71, 72) AND BRANCH_ID = ?",
				avmId, HEAD_OFFICE));
		ApprovalModel stored = engine().getApprovalModelById(avmId, HEAD_OFFICE);
		assertEquals("Two checkers", stored.getAvm().getAvmName());
		assertTrue(stored.getTrxTypeList().containsAll(Arrays.asList(70, 71, 72)));

		// a country change now waits on the new model: one approval is not enough
		login(ADMIN, "admin");
		CountryEngine countryEngine = (CountryEngine) ContextHelper.getApplicationContext().getBean("countryEngine");
		// The seeded country coded "ID" is set inactive, an update that the new model now governs.
		Country country = countryEngine.loadCountrydetail("ID");
		country.setStatus(Status.Inactive.getCode());
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE, countryEngine.submitCountry(TransactionType.UPDATE_COUNTRY,
				country, country, countryEngine.loadCountrydetail("ID")));
		// One AVM_TRANSACTION row with the new model's id and type 71 shows that the change was
		// routed to this model and not to the parked one.
		assertEquals(1, count("SELECT COUNT(*) FROM AVM_TRANSACTION WHERE AVM_ID = ? AND TRX_TYPE = 71", avmId));
		login(CHECKER, "checker");
		AVMApplicationData change = null;
		// The loop keeps the last pending entry whose deserialized country code is "ID".
		for (AVMApplicationData item : avm().getPendingApprovalByApproverIdAndTrxType(CHECKER,
				TransactionType.UPDATE_COUNTRY.getCode())) {
			if ("ID".equals(((Country) draritor.util.Serialization.deserializedObject(item.getSerializedData())).getCountryCode())) {
				change = item;
			}
		}
		// The checker's single authorization succeeds without error but is not the last approval
		// the model needs, so the status read below is unchanged.
		assertFalse(countryEngine.authorizeCountry(change).isError());
		assertEquals("the model asks two approvals", Status.Active.getCode(),
				countryEngine.loadCountrydetail("ID").getStatus().shortValue());
	}

	/**
	 * The edit page lists each seeded model's functions (Bank, Currency, ... not only City); their types,
	 * which its approval maps again, take in every type the model governs.
	 */
	@Test
	public void editKeepsTheModelsFunctions() throws Exception {
		AVMEntityHelper helper = (AVMEntityHelper) ContextHelper.getApplicationContext().getBean("AVMEntityHelper");
		Map<UUID, List<Integer>> models = new HashMap<UUID, List<Integer>>();
		try (Connection connection = connection();
				ResultSet rs = connection.createStatement().executeQuery(
						"SELECT AVM_ID, TRX_TYPE FROM AVM_TRX_TYPE_NODE WHERE TRX_TYPE >= 0 AND BRANCH_ID = '" + HEAD_OFFICE + "'")) {
			while (rs.next()) {
				// computeIfAbsent starts an empty list the first time a model id is seen, which
				// builds a map from model id to all of its mapped types.
				models.computeIfAbsent((UUID) rs.getObject(1), avmId -> new ArrayList<Integer>()).add(rs.getInt(2));
			}
		}
		// Fails if the seed lacks any of the three models that the edit page is checked for.
		assertTrue(models.containsKey(CITY_AVM) && models.containsKey(BANK_AVM) && models.containsKey(CURRENCY_AVM));
		// For each mapped model, the types derived from its listed functions must include every
		// type it is mapped to; extra derived types are allowed.
		for (Map.Entry<UUID, List<Integer>> model : models.entrySet()) {
			List<Integer> types = helper.getTrxTypeListFromFunctionList(functionIds(helper, model.getKey()));
			assertTrue("the functions of " + model.getKey() + " cover its types", types.containsAll(model.getValue()));
		}
		// The sort makes the comparison independent of the order the helper returns; City must
		// give exactly 90, 91 and 92.
		List<Integer> types = helper.getTrxTypeListFromFunctionList(functionIds(helper, CITY_AVM));
		Collections.sort(types);
		assertEquals(Arrays.asList(90, 91, 92), types);
	}

	/**
	 * Collects the permission ids of the functions the helper lists for the model at HEAD_OFFICE,
	 * which is the form getTrxTypeListFromFunctionList takes.
	 */
	private static List<UUID> functionIds(AVMEntityHelper helper, UUID avmId) throws Exception {
		List<UUID> functions = new ArrayList<UUID>();
		for (Privilege function : helper.getFunctionListByAVMIdAndBranchId(avmId, HEAD_OFFICE)) {
			functions.add(function.getPermissionId());
		}
		return functions;
	}

	/** AVMTemplateFunctionComposer's search on the create page: "BANK" offers the bank functions that submit a type. */
	@Test
	public void createFindsTheBankFunctions() throws Exception {
		PrivilegeManager privileges = (PrivilegeManager) ContextHelper.getApplicationContext().getBean("PrivilegeManager");
		AVMEntityHelper helper = (AVMEntityHelper) ContextHelper.getApplicationContext().getBean("AVMEntityHelper");
		List<String> names = new ArrayList<String>();
		// The name search wraps "BANK" in wildcards and reads only the first ten privileges.
		// getApplicablePrivileges then narrows them, and sorted they must be exactly the three
		// bank functions.
		for (Privilege function : helper.getApplicablePrivileges(privileges.getPrivilegeByName(StringUtil.wrappedByWildCard("BANK"), 0, 10))) {
			names.add(function.getPermissionName());
		}
		Collections.sort(names);
		assertEquals(Arrays.asList("BANK_CREATE", "BANK_DELETE", "BANK_UPDATE"), names);
	}

	/**
	 * AVMTemplateSetupEditConfirmComposer's edit of the seeded Bank model with its functions unchanged: once the checker
	 * approves it, the model still governs the bank changes, so a new bank waits in the checker's Bank Approval.
	 */
	@Test
	public void approvedBankModelEditKeepsBankChangesWaiting() throws Exception {
		AVMEntityHelper helper = (AVMEntityHelper) ContextHelper.getApplicationContext().getBean("AVMEntityHelper");
		login(ADMIN, "admin");
		// The model and previous are loaded separately, so they are distinct objects. Both carry
		// the same function list, which makes this an edit with its functions unchanged.
		List<Privilege> functions = helper.getFunctionListByAVMIdAndBranchId(BANK_AVM, HEAD_OFFICE);
		ApprovalModel model = engine().getApprovalModelById(BANK_AVM, HEAD_OFFICE);
		model.setPrivilegeList(functions);
		model.setTrxTypeList(helper.getTrxTypeListFromFunctionList(functionIds(helper, BANK_AVM)));
		ApprovalModel previous = engine().getApprovalModelById(BANK_AVM, HEAD_OFFICE);
		previous.setPrivilegeList(functions);
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE,
				engine().submitApprovalModel(TransactionType.UPDATE_APPROVAL_MODEL, model, model, previous, false));
		login(CHECKER, "checker");
		AVMApplicationData edit = pending(avm().getPendingApprovalByApproverIdAndTrxType(CHECKER,
				TransactionType.UPDATE_APPROVAL_MODEL.getCode()), BANK_AVM);
		// After approval the model is still mapped to its three types at HEAD_OFFICE; an edit that
		// dropped them would bring this count below three.
		assertFalse(engine().authorizeApprovalModel(edit).isError());
		assertEquals(3, count("SELECT COUNT(*) FROM AVM_TRX_TYPE_NODE WHERE AVM_ID = ? AND TRX_TYPE IN (2400, 2401, 2402) AND BRANCH_ID = ?",
				BANK_AVM, HEAD_OFFICE));

		login(ADMIN, "admin");
		BankEngine bankEngine = (BankEngine) ContextHelper.getApplicationContext().getBean("bankEngine");
		Bank bank = new Bank();
		bank.setBankId(UUID.randomUUID());
		bank.setBankCode("463");
		bank.setBankName("Bank Approval Model");
		bank.setBicCode("BAMDIDJAXXX");
		bank.setBankType(BankType.OTHER_BANK.getCode());
		bank.setDeleteStatus(BooleanStatus.No.getCode());
		// The new bank is locked for approval rather than stored, because the edited model still
		// governs bank creation.
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_INSERT, bankEngine.submitBank(TransactionType.CREATE_BANK, bank, bank, null));
		// The support's toApprove looks in the checker's CREATE_BANK list for a payload that
		// matches the predicate.
		assertNotNull("the checker's Bank Approval", toApprove(TransactionType.CREATE_BANK,
				payload -> payload instanceof Bank && "463".equals(((Bank) payload).getBankCode())));
	}

	/** AVMTemplateSetupEditConfirmComposer's edit that adds a second level: once the checker approves it, the level is stored. */
	@Test
	public void approvedEditStoresTheAddedLevel() throws Exception {
		login(ADMIN, "admin");
		ApprovalModel model = model("Level added", 1);
		UUID avmId = model.getAvm().getAvmId();
		// The template is stored at once with its one level and then read back as the previous
		// state of the edit.
		engine().submitApprovalModel(TransactionType.CREATE_APPROVAL_MODEL, model, model, null, true);
		ApprovalModel previous = engine().getApprovalModelById(avmId, HEAD_OFFICE);
		AVMLevel level = new AVMLevel();
		level.setAvmId(avmId);
		level.setLevelName("Level 2");
		level.setLevelSequence(1);
		level.setNumberOfApprovals(1);
		level.setRule("");
		AVMLevelDomain domain = new AVMLevelDomain();
		domain.setAvmId(avmId);
		domain.setLevelSequence(1);
		domain.setDomainId(ALL_DOMAINS);
		// The new level goes in front, at index 0 of both lists, so the submitted order does not
		// follow the level sequences.
		model.getAvmLevelList().add(0, level);
		model.getAvmLevelDomainList().add(0, domain);
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE,
				engine().submitApprovalModel(TransactionType.UPDATE_APPROVAL_MODEL, model, model, previous, false));

		login(CHECKER, "checker");
		assertFalse(engine().authorizeApprovalModel(pending(avm().getPendingApprovalByApproverIdAndTrxType(CHECKER,
				TransactionType.UPDATE_APPROVAL_MODEL.getCode()), avmId)).isError());
		ApprovalModel stored = engine().getApprovalModelById(avmId, HEAD_OFFICE);
		// Read back, the level with sequence 1 sits at index 1, so the stored list follows the
		// sequences and not the submitted order.
		assertEquals(2, stored.getAvmLevelList().size());
		assertEquals("Level 2", stored.getAvmLevelList().get(1).getLevelName());
		assertEquals(2, stored.getAvmLevelDomainList().size());
	}

	/** A rejected model comes back to its maker, who resubmits it; nothing is mapped until approved. */
	@Test
	public void rejectThenResubmit() throws Exception {
		login(ADMIN, "admin");
		ApprovalModel model = model("Rejected once", 1);
		UUID avmId = model.getAvm().getAvmId();
		engine().submitApprovalModel(TransactionType.CREATE_APPROVAL_MODEL, model, model, null, true);
		// The template is stored first; then its one function goes to the checker, and that is the
		// change the checker rejects.
		model.setTrxTypeList(new ArrayList<Integer>(Arrays.asList(290)));
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_INSERT,
				engine().submitApprovalModel(TransactionType.CREATE_APPROVAL_MODEL, model, model, null, false));

		int createApprovalModel = TransactionType.CREATE_APPROVAL_MODEL.getCode();
		login(CHECKER, "checker");
		AVMApplicationData data = pending(avm().getPendingApprovalByApproverIdAndTrxType(CHECKER, createApprovalModel), avmId);
		// The checker rejects with a remark, which the maker reads back below on the rejected
		// entry.
		assertEquals(ReturnCode.AVM_TRANSACTION_REJECTED, engine().rejectApprovalModel(data, "Wrong function", model));

		login(ADMIN, "admin");
		AVMApplicationData rejected = pending(avm().getRejectedTransactions(ADMIN, createApprovalModel), avmId);
		assertNotNull("the rejected list of the maker", rejected);
		assertEquals("Wrong function", rejected.getRemarks());
		// The rejected function is still unmapped, since nothing is mapped before an approval.
		assertEquals(0, count("SELECT COUNT(*) FROM AVM_TRX_TYPE_NODE WHERE AVM_ID = ? AND TRX_TYPE = 290", avmId));
		// Resubmitting puts the model back in the maker's outgoing list, and checkPendingRecord
		// still reports it as pending.
		assertEquals(ReturnCode.AVM_TRANSACTION_RESUBMITTED, engine().resubmitApprovalModel(rejected, model));
		assertNotNull(pending(avm().getPendingTransactions(ADMIN, createApprovalModel), avmId));
		assertEquals("the resubmitted model stays reserved", ReturnCode.DATA_ALREADY_EXISTS_IN_PENDING_APPROVAL,
				engine().checkPendingRecord(model));
	}

	/** A rejected change that its maker cancels releases the model for the next change. */
	@Test
	public void cancelReleasesTheModel() throws Exception {
		login(ADMIN, "admin");
		ApprovalModel model = model("Cancelled once", 1);
		UUID avmId = model.getAvm().getAvmId();
		engine().submitApprovalModel(TransactionType.CREATE_APPROVAL_MODEL, model, model, null, true);
		model.setTrxTypeList(new ArrayList<Integer>(Arrays.asList(291)));
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_INSERT,
				engine().submitApprovalModel(TransactionType.CREATE_APPROVAL_MODEL, model, model, null, false));
		int createApprovalModel = TransactionType.CREATE_APPROVAL_MODEL.getCode();
		login(CHECKER, "checker");
		engine().rejectApprovalModel(pending(avm().getPendingApprovalByApproverIdAndTrxType(CHECKER, createApprovalModel),
				avmId), "No", model);

		login(ADMIN, "admin");
		AVMApplicationData rejected = pending(avm().getRejectedTransactions(ADMIN, createApprovalModel), avmId);
		// Cancelling as the maker removes the model's RESERVED_CODE rows, which are looked up by
		// the string form of its id.
		assertEquals(ReturnCode.AVM_TRANSACTION_CANCELED, engine().cancelApprovalModel(rejected));
		assertEquals(0, count("SELECT COUNT(*) FROM RESERVED_CODE WHERE DATA_ID = ?", avmId.toString()));
		// The new submit is locked for approval instead of being refused as pending, which shows
		// that the reservation was released.
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_INSERT,
				engine().submitApprovalModel(TransactionType.CREATE_APPROVAL_MODEL, model, model, null, false));
	}
}
