/*
 * Runs the selling agent create, edit, delete and search flows end to end, with each change going
 * through maker submission and checker approval. The admin login submits changes through the
 * engine bean, and respond switches to the checker, acts on the waiting approval, then logs the
 * admin back in, so every test leaves the admin as the current user. The tests share the seeded
 * agents SA01 and SA02 and read back stored state through getSellingAgentById. One test also
 * checks the checker's edit page template against the argument map that the approval composer
 * builds.
 */
package draritor.avantrade.sellingagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.ContactType;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Address;
import draritor.avantrade.foundation.model.domain.CashAccount;
import draritor.avantrade.foundation.model.domain.SellingAgent;
import draritor.avantrade.foundation.model.domain.SellingAgentContact;
import draritor.avantrade.foundation.model.engine.SellingAgentEngine;
import draritor.avantrade.foundation.web.sellingagent.controller.FoundationSellingAgentApprovalComposer;
import draritor.avantrade.support.ApprovalTestSupport;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

/**
 * The selling agent jobs with their approval, through SellingAgentEngine as the screens call it,
 * on the shipped Spring context, schema and seed (H2 in memory).
 */
public class SellingAgentApprovalTest extends ApprovalTestSupport {

	/**
	 * Ids of the seeded agents SA01 and SA02; they must match the seed rows, because the tests
	 * fetch the agents by these ids and expect SA01 to have two cash accounts.
	 */
	private static final UUID SA01 = UUID.fromString("71900000-0000-0000-0000-000000000401");
	private static final UUID SA02 = UUID.fromString("71900000-0000-0000-0000-000000000402");

	/**
	 * Looks the engine up in the shared application context on every call rather than caching it,
	 * so each test gets whatever bean the context holds.
	 */
	private static SellingAgentEngine engine() {
		return (SellingAgentEngine) ContextHelper.getApplicationContext().getBean("sellingAgentEngine");
	}

	/** The checker approves (or rejects) the agent's waiting change of this type. */
	private static ReturnCode respond(TransactionType type, String code, boolean approve) throws Exception {
		// Acting as the checker is what makes the approval list filter to CHECKER; the admin login
		// is restored before returning so the caller's next submission is made as the maker again.
		login(CHECKER, "checker");
		// Picks the waiting entry of this transaction type whose deserialized payload carries the
		// given agent code, so other pending entries of the same type are skipped.
		AVMApplicationData pending = find(avm().getPendingApprovalByApproverIdAndTrxType(CHECKER, type.getCode()),
				payload -> code.equals(((SellingAgent) payload).getSellingAgentCode()));
		assertNotNull("the checker's list shows " + code, pending);
		// Only the reject path uses the deserialized agent, handing it to rejectSellingAgent along
		// with the reason "No".
		SellingAgent submitted = (SellingAgent) Serialization.deserializedObject(pending.getSerializedData());
		ReturnCode result = approve ? engine().authorizeSellingAgent(pending) : engine().rejectSellingAgent(pending, "No", submitted);
		login(ADMIN, "admin");
		return result;
	}

	/**
	 * A cash account usable for all products and not marked deleted; the number is the only value
	 * that differs between the accounts the tests build.
	 */
	private static CashAccount cashAccount(String number) {
		CashAccount account = new CashAccount();
		account.setCashAccountNo(number);
		account.setHolderName("Agent");
		account.setCurrencyCode("IDR");
		account.setBankCode("008");
		account.setAllowForAllProducts(BooleanStatus.Yes.getCode());
		account.setDeleteStatus(BooleanStatus.No.getCode());
		return account;
	}

	/** An agent as FoundationSellingAgentCreateConfirmComposer builds it. */
	private static SellingAgent newAgent(String code) {
		// Fresh random ids for the agent and its address make each new agent a separate row, so
		// only the code needs to vary between tests.
		SellingAgent agent = new SellingAgent();
		agent.setSellingAgentId(UUID.randomUUID());
		agent.setSellingAgentCode(code);
		agent.setFullName("PT " + code);
		agent.setSettlementTo(2);
		Address address = new Address();
		address.setAddressId(UUID.randomUUID());
		address.setLine1("Jl. Kuningan 1");
		address.setCountry("ID");
		agent.setSellingAgentAddress(address);
		SellingAgentContact contact = new SellingAgentContact();
		contact.setContactType(ContactType.PRIMARY_CONTACT.getCode());
		contact.setFirstName("Rina");
		List<SellingAgentContact> contacts = new ArrayList<SellingAgentContact>();
		contacts.add(contact);
		agent.setSellingAgentContacts(contacts);
		List<CashAccount> accounts = new ArrayList<CashAccount>();
		accounts.add(cashAccount("111"));
		agent.setCashAccounts(accounts);
		return agent;
	}

	@Test
	public void searchShowsAgentsWithCashAccounts() throws Exception {
		// "sa0" in lower case still finds the seeded SA01 first, so the search matches codes
		// regardless of case and sorts SA01 ahead of SA02.
		List<SellingAgent> found = engine().searchSellingAgent("sa0", "", 0, 10);
		assertEquals("SA01", found.get(0).getSellingAgentCode());
		assertEquals(2, engine().getSellingAgentById(SA01).getCashAccounts().size());
	}

	/**
	 * The seeded SA01's cash accounts show on its view and edit pages (their all-products flag is a
	 * BooleanStatus code), and the checker's page of a change shows each value the approval list hands it.
	 */
	@Test
	public void seededAgentOpensAndItsChangeShowsToTheChecker() throws Exception {
		// BooleanStatus.fromInt must give a non-null value for each seeded account's flag; a
		// stored code with no matching constant fails, with the account number as the message.
		for (CashAccount account : engine().getSellingAgentById(SA01).getCashAccounts()) {
			assertNotNull(account.getCashAccountNo(), BooleanStatus.fromInt(account.getAllowForAllProducts()));
		}
		login(ADMIN, "admin");
		SellingAgent agent = engine().getSellingAgentById(SA02);
		// A second, separate fetch gives an unmodified copy, so the submission can compare the
		// edited agent against the stored values.
		SellingAgent previous = engine().getSellingAgentById(SA02);
		agent.setFullName("PT Agen Penjual Dua Baru");
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE, engine().submitSellingAgent(TransactionType.UPDATE_SELLING_AGENT, agent, agent, previous));
		login(CHECKER, "checker");
		AVMApplicationData pending = find(avm().getPendingApprovalByApproverIdAndTrxType(CHECKER, TransactionType.UPDATE_SELLING_AGENT.getCode()),
				payload -> "SA02".equals(((SellingAgent) payload).getSellingAgentCode()));
		// getEditArgs is private, so it is reached by reflection with the pending entry, just as
		// the approval page would receive it.
		Method getEditArgs = FoundationSellingAgentApprovalComposer.class.getDeclaredMethod("getEditArgs", AVMApplicationData.class);
		getEditArgs.setAccessible(true);
		Map<?, ?> args = (Map<?, ?>) getEditArgs.invoke(new FoundationSellingAgentApprovalComposer(), pending);
		String page = new String(Files.readAllBytes(Paths.get("src/main/webapp/WEB-INF/zul/foundation/sellingagent/sellingAgentApprovalEditDetail.zul")),
				StandardCharsets.UTF_8);
		// Every ${arg.name} reference in the page must be a key the composer supplies; for
		// example, ${arg.fullName} needs a fullName key.
		Matcher read = Pattern.compile("\\$\\{arg\\.(\\w+)\\}").matcher(page);
		while (read.find()) {
			// the second contact's keys come with a second contact only
			assertTrue(read.group(1), args.containsKey(read.group(1)) || read.group(1).matches("(old)?[sS]econd\\w+"));
		}
		assertTrue(page.contains("value=\"${arg.fullName}\""));
		// A self-closing lblXConfirm or lblXConfirmOld label would show a compared field with no
		// value bound.
		assertFalse("a compared label without its value", Pattern.compile("<label id=\"lbl\\w+Confirm(Old)?\"/>").matcher(page).find());
		// Approving clears SA02's pending update, so it does not stay waiting in the checker's
		// list.
		assertFalse(respond(TransactionType.UPDATE_SELLING_AGENT, "SA02", true).isError());
	}

	@Test
	public void createApproved() throws Exception {
		login(ADMIN, "admin");
		SellingAgent agent = newAgent("SAT1");
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_INSERT, engine().submitSellingAgent(TransactionType.CREATE_SELLING_AGENT, agent, agent, null));
		// While SAT1's create is still waiting, a second create with the same code is refused
		// before anything is stored, even with a different agent id.
		assertEquals(ReturnCode.CODE_ALREADY_USED_IN_PENDING,
				engine().submitSellingAgent(TransactionType.CREATE_SELLING_AGENT, newAgent("SAT1"), null, null));
		assertFalse(respond(TransactionType.CREATE_SELLING_AGENT, "SAT1", true).isError());
		// The approved agent is stored under the id it was submitted with, contacts and cash
		// accounts included.
		SellingAgent stored = engine().getSellingAgentById(agent.getSellingAgentId());
		assertEquals("Rina", stored.getSellingAgentContacts().get(0).getFirstName());
		assertEquals("111", stored.getCashAccounts().get(0).getCashAccountNo());
	}

	/** An edit drops one cash account and adds another; the dropped one stays marked deleted. */
	@Test
	public void editRejectedThenApprovedReplacesCashAccounts() throws Exception {
		login(ADMIN, "admin");
		SellingAgent agent = engine().getSellingAgentById(SA01);
		SellingAgent previous = engine().getSellingAgentById(SA01);
		// Index 1 is the second of SA01's two seeded accounts; the first stays and "222" takes the
		// removed one's place.
		agent.getCashAccounts().remove(1);
		agent.getCashAccounts().add(cashAccount("222"));
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE, engine().submitSellingAgent(TransactionType.UPDATE_SELLING_AGENT, agent, agent, previous));
		assertEquals(ReturnCode.AVM_TRANSACTION_REJECTED, respond(TransactionType.UPDATE_SELLING_AGENT, "SA01", false));
		// After the rejection the stored agent still has both seeded accounts and no "222".
		assertEquals(2, engine().getSellingAgentById(SA01).getCashAccounts().size());
		// The rejected change returns to its maker, ADMIN, who resubmits the payload stored with
		// it.
		AVMApplicationData rejected = ContextHelper.getBean(AVMEngine.class).getRejectedTransactions(ADMIN, TransactionType.UPDATE_SELLING_AGENT.getCode()).get(0);
		assertEquals(ReturnCode.AVM_TRANSACTION_RESUBMITTED,
				engine().resubmitSellingAgent(rejected, (SellingAgent) Serialization.deserializedObject(rejected.getSerializedData())));
		assertFalse(respond(TransactionType.UPDATE_SELLING_AGENT, "SA01", true).isError());
		List<CashAccount> accounts = engine().getSellingAgentById(SA01).getCashAccounts();
		// After approval two accounts are listed: the kept seeded one first, then "222"; the
		// removed account no longer counts among them.
		assertEquals(2, accounts.size());
		assertEquals("1234567890", accounts.get(0).getCashAccountNo());
		assertEquals("222", accounts.get(1).getCashAccountNo());
	}

	@Test
	public void deleteRefusedWhileAnInvestmentAccountNamesIt() throws Exception {
		login(ADMIN, "admin");
		SellingAgent agent = newAgent("SAT2");
		engine().submitSellingAgent(TransactionType.CREATE_SELLING_AGENT, agent, agent, null);
		respond(TransactionType.CREATE_SELLING_AGENT, "SAT2", true);
		UUID account = UUID.randomUUID();
		// A row in INVESTMENT_ACCOUNT pointing at the agent is enough to block its deletion.
		execute("INSERT INTO INVESTMENT_ACCOUNT (INV_ACCOUNT_ID, SELLING_AGENT_ID) VALUES (?, ?)", account, agent.getSellingAgentId());
		SellingAgent stored = engine().getSellingAgentById(agent.getSellingAgentId());
		assertEquals(ReturnCode.DATA_STILL_REFERENCED, engine().submitSellingAgent(TransactionType.DELETE_SELLING_AGENT, stored, null, null));
		// The same id is bound to both placeholders because execute always binds exactly two
		// parameters.
		execute("DELETE FROM INVESTMENT_ACCOUNT WHERE INV_ACCOUNT_ID = ? OR INV_ACCOUNT_ID = ?", account, account);
		// With the reference gone, the same stored agent can now be submitted for deletion.
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_DELETE, engine().submitSellingAgent(TransactionType.DELETE_SELLING_AGENT, stored, null, null));
		assertFalse(respond(TransactionType.DELETE_SELLING_AGENT, "SAT2", true).isError());
		// Once the deletion is approved, a search by the code returns no rows.
		assertEquals(0, engine().searchSellingAgent("SAT2", "", 0, 10).size());
	}

	/**
	 * Binds exactly two parameters, so every statement passed here must have two placeholders; the
	 * statement is closed before the connection.
	 */
	private static void execute(String sql, Object first, Object second) throws Exception {
		try (Connection connection = connection();
				PreparedStatement ps = connection.prepareStatement(sql)) {
			ps.setObject(1, first);
			ps.setObject(2, second);
			ps.executeUpdate();
		}
	}
}
