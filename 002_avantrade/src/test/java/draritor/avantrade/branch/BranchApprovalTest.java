/*
 * Drives branch create, edit, reject, resubmit and delete through BranchEngine, with the checker
 * approving or rejecting each waiting change through respond. newBranch builds a fresh branch
 * office under the regional office. An approved create must appear as a node under the regional
 * office, and an approved edit must rename both the branch and its node. The test also checks the
 * rejected-branch arguments against the resubmit page, and that the head office cannot be deleted
 * while it holds users.
 */
package draritor.avantrade.branch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;

import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.ContactType;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Address;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.BranchContact;
import draritor.avantrade.foundation.model.engine.BranchEngine;
import draritor.avantrade.foundation.web.branch.controller.FoundationBranchRejectedComposer;
import draritor.avantrade.support.ApprovalTestSupport;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.entity.api.manager.NodeManager;
import draritor.entity.model.domain.Node;
import draritor.util.Serialization;

/**
 * The branch jobs with their approval, through BranchEngine as the screens call it, on the shipped
 * Spring context, schema and seed (H2 in memory). An approved branch is also a node of the entity
 * tree under its affiliate branch, which users and approval models can be given.
 */
public class BranchApprovalTest extends ApprovalTestSupport {

	private static final UUID REGIONAL = UUID.fromString("11900000-0000-0000-0000-000000000001");
	private static final UUID BANDUNG = UUID.fromString("11900000-0000-0000-0000-000000000002");
	private static final UUID BRANCH_OFFICE_CLASS = UUID.fromString("71900000-0000-0000-0000-000000000803");

	private static BranchEngine engine() {
		return (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");
	}

	private static NodeManager nodes() {
		return (NodeManager) ContextHelper.getApplicationContext().getBean("NodeManager");
	}

	/** The checker approves (or rejects) the branch's waiting change of this type. */
	private static ReturnCode respond(TransactionType type, String code, boolean approve) throws Exception {
		// Switches to the checker, because only the approver's pending list shows the change.
		login(CHECKER, "checker");
		// Picks the pending entry whose deserialized branch has the given code, so other waiting
		// branch changes of the same type are skipped.
		AVMApplicationData pending = find(avm().getPendingApprovalByApproverIdAndTrxType(CHECKER, type.getCode()),
				payload -> code.equals(((Branch) payload).getBranchCode()));
		assertNotNull("the checker's list shows " + code, pending);
		Branch submitted = (Branch) Serialization.deserializedObject(pending.getSerializedData());
		// The reject reason is always "No"; the returned code is passed back for the caller to
		// assert.
		ReturnCode result = approve ? engine().authorizeBranch(pending) : engine().rejectBranch(pending, "No", submitted);
		// Logs back in as admin, so the caller carries on as the maker.
		login(ADMIN, "admin");
		return result;
	}

	/** A branch office under the regional office, as FoundationBranchCreateConfirmComposer builds it. */
	private static Branch newBranch(String code) {
		Branch branch = new Branch();
		// Random branch, address and contact ids make every call a new branch; only the code has
		// to be unique.
		branch.setBranchId(UUID.randomUUID());
		branch.setBranchCode(code);
		branch.setBranchName("Branch " + code);
		branch.setBranchClass(BRANCH_OFFICE_CLASS);
		branch.setAffiliateBranchId(REGIONAL);
		branch.setIsAperd(BooleanStatus.Yes.getCode());
		Address address = new Address();
		address.setAddressId(UUID.randomUUID());
		address.setLine1("Jl. Merdeka 1");
		address.setCountry("ID");
		branch.setBranchAddress(address);
		BranchContact contact = new BranchContact();
		contact.setContactId(UUID.randomUUID());
		contact.setContactType(ContactType.PRIMARY_CONTACT.getCode());
		contact.setFirstName("Yusuf");
		// The contact list is a mutable ArrayList so a test can add a second contact to it.
		List<BranchContact> contacts = new ArrayList<BranchContact>();
		contacts.add(contact);
		branch.setBranchContacts(contacts);
		return branch;
	}

	@Test
	public void searchWithinTheUsersBranchTree() throws Exception {
		List<UUID> visible = new ArrayList<UUID>();
		// The regional office's branch list gives the node ids that the searches below are limited
		// to.
		for (Node node : nodes().getBranchList(REGIONAL)) {
			visible.add(node.getNodeId());
		}
		assertEquals(2, visible.size());
		List<Branch> found = engine().searchBranchByCodeAndName("", "", visible, 0, 10);
		assertEquals("BDG", found.get(0).getBranchCode());
		// Only one branch in that tree has the branch-office class.
		assertEquals(1, engine().searchBranchByClass("", "", BRANCH_OFFICE_CLASS, visible, 0, 10).size());
		assertEquals("Lina Marlina", engine().loadBranchDetail(BANDUNG).getBranchContacts().get(0).getFirstName());
	}

	@Test
	public void createApprovedBecomesANodeUnderItsAffiliate() throws Exception {
		login(ADMIN, "admin");
		Branch branch = newBranch("BRT1");
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_INSERT, engine().submitBranch(TransactionType.CREATE_BRANCH, branch, branch, null));
		// Before approval the branch has no node; it becomes one only once the checker authorizes
		// it.
		assertNull("waits for approval", nodes().getNode(branch.getBranchId()));
		assertFalse(respond(TransactionType.CREATE_BRANCH, "BRT1", true).isError());
		Node node = nodes().getNode(branch.getBranchId());
		assertEquals(REGIONAL, node.getParentNode());
		assertEquals(BRANCH_OFFICE_CLASS, node.getDomainId());
		// The branch-office class now lists two branches, one of them the branch just approved.
		assertEquals("the affiliate list of a new branch office shows it", 2, engine().getBranchsByNode(BRANCH_OFFICE_CLASS).size());
		// The lowercase code is refused as a duplicate, so the test expects the code check to
		// ignore case.
		assertEquals(ReturnCode.DATA_ALREADY_EXISTS, engine().submitBranch(TransactionType.CREATE_BRANCH, newBranch("brt1"), null, null));
	}

	@Test
	public void editRejectedThenApproved() throws Exception {
		login(ADMIN, "admin");
		// The branch is loaded twice so that renaming one copy leaves the other as the unchanged
		// previous state passed with the update.
		Branch branch = engine().loadBranchDetail(BANDUNG);
		Branch previous = engine().loadBranchDetail(BANDUNG);
		branch.setBranchName("Branch Office Bandung Kota");
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE, engine().submitBranch(TransactionType.UPDATE_BRANCH, branch, branch, previous));
		assertEquals(ReturnCode.AVM_TRANSACTION_REJECTED, respond(TransactionType.UPDATE_BRANCH, "BDG", false));
		// Takes the first rejected update of the admin, which assumes this test's rejection heads
		// that list.
		AVMApplicationData rejected = ContextHelper.getBean(AVMEngine.class).getRejectedTransactions(ADMIN, TransactionType.UPDATE_BRANCH.getCode()).get(0);
		assertEquals(ReturnCode.AVM_TRANSACTION_RESUBMITTED,
				engine().resubmitBranch(rejected, (Branch) Serialization.deserializedObject(rejected.getSerializedData())));
		assertFalse(respond(TransactionType.UPDATE_BRANCH, "BDG", true).isError());
		assertEquals("Branch Office Bandung Kota", engine().loadBranchDetail(BANDUNG).getBranchName());
		// The approved rename also reaches the branch's node name.
		assertEquals("Branch Office Bandung Kota", nodes().getNode(BANDUNG).getNodeName());
	}

	/** A rejected branch comes back on the resubmit page with everything its maker typed. */
	@Test
	public void rejectedBranchComesBackWhole() throws Exception {
		login(ADMIN, "admin");
		Branch branch = newBranch("BRT3");
		Address address = branch.getBranchAddress();
		// Every optional address field and a second contact are filled, so each key checked below
		// has a value to carry.
		address.setLine2("Blok B");
		address.setLine3("Lantai 3");
		address.setLine4("Ruang 4");
		address.setProvince("ID-JK");
		address.setCity("JKT");
		address.setPhoneNo("021-1234567");
		address.setFaxNo("021-1234568");
		BranchContact second = new BranchContact();
		second.setContactId(UUID.randomUUID());
		second.setContactType(ContactType.SECONDARY_CONTACT.getCode());
		second.setFirstName("Siti");
		second.setEmailAddress("siti@bank.co.id");
		second.setDeleteStatus(BooleanStatus.No.getCode());
		branch.getBranchContacts().get(0).setEmailAddress("yusuf@bank.co.id");
		branch.getBranchContacts().add(second);
		engine().submitBranch(TransactionType.CREATE_BRANCH, branch, branch, null);
		assertEquals(ReturnCode.AVM_TRANSACTION_REJECTED, respond(TransactionType.CREATE_BRANCH, "BRT3", false));
		AVMApplicationData rejected = rejected(TransactionType.CREATE_BRANCH, payload -> "BRT3".equals(((Branch) payload).getBranchCode()));
		// getArgs is fetched as a declared method and made accessible, so it can be called outside
		// the composer on a new instance.
		Method getArgs = FoundationBranchRejectedComposer.class.getDeclaredMethod("getArgs", AVMApplicationData.class);
		getArgs.setAccessible(true);
		Map<?, ?> args = (Map<?, ?>) getArgs.invoke(new FoundationBranchRejectedComposer(), rejected);
		// The path is relative, so the test must run from the module directory for the page to be
		// found.
		String page = new String(Files.readAllBytes(Paths.get("src/main/webapp/WEB-INF/zul/foundation/branch/branchResubmit.zul")), StandardCharsets.UTF_8);
		for (String key : new String[] { "addrLine1", "addrLine2", "addrLine3", "addrLine4", "phoneNo", "addrFaxNo", "primaryContactName",
				"primaryContactEmail", "secondContactName", "secondContactEmail" }) {
			assertNotNull(key, args.get(key));
			// Each key must have a value in the arguments and be bound by the page as
			// value="${arg.key}", so the page shows it.
			assertTrue(key, page.contains("value=\"${arg." + key + "}\""));
		}
		// The city comes back as its code, JKT, under cityValue rather than as one of the bound
		// text fields.
		assertEquals("JKT", args.get("cityValue"));
		assertTrue("the APERD list's Yes is BooleanStatus.Yes", page.contains("<listitem label=\"Yes\" value=\"" + BooleanStatus.Yes.getCode() + "\"/>"));
	}

	/** The head office holds users, so its delete is refused; a branch nobody names goes, node and all. */
	@Test
	public void deleteRefusedWhileUsersBelongToTheBranch() throws Exception {
		login(ADMIN, "admin");
		assertEquals(ReturnCode.DATA_STILL_REFERENCED,
				engine().submitBranch(TransactionType.DELETE_BRANCH, engine().loadBranchDetail(HEAD_OFFICE), null, null));
		Branch branch = newBranch("BRT2");
		engine().submitBranch(TransactionType.CREATE_BRANCH, branch, branch, null);
		// The approval's return code is not checked here; the delete steps below rely on the
		// branch having been stored.
		respond(TransactionType.CREATE_BRANCH, "BRT2", true);
		Branch stored = engine().loadBranchDetail(branch.getBranchId());
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_DELETE, engine().submitBranch(TransactionType.DELETE_BRANCH, stored, null, null));
		assertFalse(respond(TransactionType.DELETE_BRANCH, "BRT2", true).isError());
		// Once the delete is approved, the node is removed along with the branch.
		assertNull(nodes().getNode(branch.getBranchId()));
		// No branch with code BRT2 is left when the search is given no node list.
		assertEquals(0, engine().searchBranchByCodeAndName("BRT2", "", null, 0, 10).size());
	}
}
