package draritor.avantrade.accountmanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.ListModel;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.accountmanagement.controller.FoundationAccountManagementRejectedComposer;
import draritor.avantrade.foundation.accountmanagement.controller.FoundationAccountManagementResubmitComposer;
import draritor.avantrade.foundation.accountmanagement.controller.FoundationAccountManagementSearchComposer;
import draritor.avantrade.foundation.accountmanagement.controller.MainWinFoundationAccountManagementRejected;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Account;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.InvestmentAccount;
import draritor.avantrade.foundation.model.domain.InvestmentHolder;
import draritor.avantrade.foundation.model.domain.SettlementAccount;
import draritor.avantrade.foundation.model.engine.AccountEngine;
import draritor.avantrade.foundation.model.engine.BdMisChAcctMastEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.report.ZkExecutionTestSupport;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

/**
 * A customer's investment and settlement accounts with their approval, through AccountEngine as the
 * account search, edit, confirm, approval and rejected screens call it, on the shipped schema and
 * seed (H2 in memory).
 */
public class AccountApprovalTest extends ZkExecutionTestSupport {

	private static final UUID BUDI = UUID.fromString("52200000-0000-0000-0000-000000000001");
	private static final UUID MAJU = UUID.fromString("52200000-0000-0000-0000-000000000002");
	private static final UUID SITI = UUID.fromString("52400000-0000-0000-0000-000000000001");
	private static final short ALL_TYPES = -666;

	private static AccountEngine engine() {
		return (AccountEngine) ContextHelper.getApplicationContext().getBean("accountEngine");
	}

	/** The account as the search hands it to the edit screen. */
	private static Account load(UUID customerId, String cifBank) throws Exception {
		Account account = engine().loadAccountWithoutNormalized(customerId);
		account.setCif(cifBank);
		return account;
	}

	private static AVMApplicationData pending(UUID customerId) throws Exception {
		AVMApplicationData data = toApprove(TransactionType.UPDATE_ACCOUNT, p -> customerId.equals(((Account) p).getCustomerId()));
		assertNotNull("the checker's approval list", data);
		return data;
	}

	@Test
	public void searchByNameTypeAndAccountNumber() throws Exception {
		assertEquals("every type", 1, engine().countCustomerAccount("santoso", "", null, null, ALL_TYPES));
		assertEquals("the plain search's empty account numbers keep a customer without accounts", 1,
				engine().searchCustomerList("rahayu", "", "", "", ALL_TYPES, 0, 10).size());
		assertEquals("by a settlement account number", "Budi",
				engine().searchCustomerList("", "", "", "100100", ALL_TYPES, 0, 10).get(0).getFirstName());
		assertEquals("by an investment account number", 1, engine().countCustomerAccount("", "", "INV00001002", null, ALL_TYPES));
		assertEquals("a name of the other type", 0, engine().countCustomerAccount("budi", "", null, null, (short) 2));
		assertEquals("a secondary owner by first name", 1, engine().countCustomerForSecondaryOwner("", "siti", ""));
		assertEquals("the secondary owners are persons", 0, engine().countCustomerForSecondaryOwner("00001002", "", ""));
	}

	/** The settlement account view shows the bank of each account. */
	@Test
	public void settlementAccountViewFindsTheBank() throws Exception {
		ReferenceLookupEngine reference = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		List<SettlementAccount> accounts = engine().loadSettlementAccountByCustId(MAJU);
		assertFalse(accounts.isEmpty());
		for (SettlementAccount settlement : accounts) {
			assertNotNull(settlement.getStlAccountNo(), reference.getBankById(settlement.getBankName()).getBankName());
		}
	}

	@Test
	public void settlementAndInvestmentAccountAddedWithApproval() throws Exception {
		maker();
		Account account = load(BUDI, "00001001");
		int settlementAccounts = account.getSettlementAccounts().size();
		int investmentAccounts = account.getInvestmentAccounts().size();

		SettlementAccount fromMis = null;
		for (SettlementAccount offered : ((BdMisChAcctMastEngine) bean("bdMisChAcctMastEngine")).selectSettlementAcctMISByCIF("00001001")) {
			if ("100100004".equals(offered.getStlAccountNo())) {
				fromMis = offered;
			}
		}
		assertFalse("the popup's number in IDR is still free", engine().checkStlAccountCurrency("100100004", "IDR"));
		assertTrue("a number held in that currency is refused", engine().checkStlAccountCurrency("100100001", "IDR"));
		fromMis.setStlAccountId(UUID.randomUUID());
		fromMis.setAccountStatus((short) 1);
		fromMis.setDeleteStatus((short) 0);
		account.getSettlementAccounts().add(fromMis);

		InvestmentAccount joint = new InvestmentAccount();
		joint.setInvAccountId(UUID.randomUUID());
		joint.setInvAccountNo("INV0000100103");
		joint.setInvAccountName("Budi Santoso");
		joint.setHolderType(BooleanStatus.Yes.getCode());
		joint.setStatementAddress((short) 0);
		joint.setPledgeStatus((short) 0);
		joint.setDeleteStatus((short) 0);
		InvestmentHolder secondary = new InvestmentHolder();
		secondary.setCustomerId(SITI);
		secondary.setPrimaryHolderFlag((short) 0);
		secondary.setSeq(0L);
		InvestmentHolder primary = new InvestmentHolder();
		primary.setCustomerId(BUDI);
		primary.setStlAccountId(fromMis.getStlAccountId());
		primary.setPrimaryHolderFlag(BooleanStatus.Yes.getCode());
		primary.setSeq(0L);
		joint.setInvestmentHolders(new ArrayList<>(Arrays.asList(secondary, primary)));
		account.getInvestmentAccounts().add(joint);

		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE,
				engine().submitAccount(TransactionType.UPDATE_ACCOUNT, account, account, engine().loadAccount(BUDI)));
		maker();
		assertEquals("a second change waits for the first", ReturnCode.DATA_ALREADY_EXISTS_IN_PENDING_APPROVAL,
				engine().submitAccount(TransactionType.UPDATE_ACCOUNT, load(BUDI, "00001001"), account, account));
		assertEquals("nothing is written before the approval", settlementAccounts, engine().loadSettlementAccountByCustId(BUDI).size());

		assertEquals(ReturnCode.DATA_SUCCESSFULLY_UNLOCK, engine().authorizeAccount(pending(BUDI)));
		Account stored = engine().loadAccountWithoutNormalized(BUDI);
		assertEquals(settlementAccounts + 1, stored.getSettlementAccounts().size());
		assertEquals(investmentAccounts + 1, stored.getInvestmentAccounts().size());
		assertEquals("both owners hold the joint account", 2, engine().getHoldersByInvAccount(joint.getInvAccountId()).size());
		assertEquals("the secondary owner sees it among her accounts", 1, engine().selectAllInvAccountByCustomerId(SITI).size());
		assertEquals(1, number("SELECT ACCOUNT_FLAG FROM SETTLEMENT_ACCOUNT_INTEGRATION WHERE STL_ACCOUNT_NO = ?", "100100004"));
	}

	@Test
	public void removalRejectedThenResubmittedAndApproved() throws Exception {
		maker();
		Account account = load(MAJU, "00001002");
		UUID invAccountId = account.getInvestmentAccounts().get(0).getInvAccountId();
		assertEquals("no transaction keeps it", 0, engine().countTransaction(invAccountId));
		account.getInvestmentAccounts().clear();
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE,
				engine().submitAccount(TransactionType.UPDATE_ACCOUNT, account, account, engine().loadAccount(MAJU)));

		AVMApplicationData data = pending(MAJU);
		assertEquals(ReturnCode.AVM_TRANSACTION_REJECTED, engine().rejectAccount(data, "keep it",
				(Account) Serialization.deserializedObject(data.getSerializedData())));
		assertEquals(1, engine().loadAccountWithoutNormalized(MAJU).getInvestmentAccounts().size());

		AVMApplicationData back = rejected(TransactionType.UPDATE_ACCOUNT, p -> MAJU.equals(((Account) p).getCustomerId()));
		assertNotNull("the maker's rejected list", back);
		assertEquals("keep it", back.getRemarks());
		Account again = (Account) Serialization.deserializedObject(back.getSerializedData());
		again.getSettlementAccounts().get(0).setHolderName("PT Maju Bersama Tbk");
		assertEquals(ReturnCode.AVM_TRANSACTION_RESUBMITTED, engine().resubmitAccount(back, again));

		assertEquals(ReturnCode.DATA_SUCCESSFULLY_UNLOCK, engine().authorizeAccount(pending(MAJU)));
		Account stored = engine().loadAccountWithoutNormalized(MAJU);
		assertEquals("only its settlement account is left", 0, stored.getInvestmentAccounts().size());
		assertEquals("PT Maju Bersama Tbk", stored.getSettlementAccounts().get(0).getHolderName());
		assertEquals(-1, number("SELECT DELETE_STATUS FROM INVESTMENT_ACCOUNT WHERE INV_ACCOUNT_ID = ?", invAccountId));

		maker();
		assertEquals("a copy read before the approval is stale", ReturnCode.INVALID_DATA_VERSION,
				engine().submitAccount(TransactionType.UPDATE_ACCOUNT, account, account, account));
	}

	/**
	 * The view's holder column and the edit's account choice read every seeded settlement account's holder type
	 * and status, its edit popup the bank, and the edit's submit wants its bank branch.
	 */
	@Test
	public void seededSettlementAccountsCarryHolderTypeStatusAndBranch() throws Exception {
		int seeded = 0;
		for (Object[] customer : new Object[][] { { BUDI, "00001001" }, { MAJU, "00001002" } }) {
			for (SettlementAccount settlementAccount : load((UUID) customer[0], (String) customer[1]).getSettlementAccounts()) {
				if (!"SYSTEM".equals(settlementAccount.getCreatedBy())) {
					continue;
				}
				seeded++;
				assertNotNull(settlementAccount.getStlAccountNo(), settlementAccount.getHolderType());
				assertNotNull(settlementAccount.getStlAccountNo(), settlementAccount.getAccountStatus());
				assertNotNull(settlementAccount.getStlAccountNo(), settlementAccount.getBankBranch());
				assertNotNull(settlementAccount.getStlAccountNo(), settlementAccount.getBankName());
			}
		}
		assertEquals("1340000001/2, 100100001, 100200001/3, 1001000101/2/3, 1002000101/2/3", 11, seeded);
	}

	/** The search by account lists the rows its count gives: the holder of the settlement account number. */
	@Test
	public void searchByAccountListsItsHolder() throws Exception {
		FoundationAccountManagementSearchComposer search = new FoundationAccountManagementSearchComposer();
		Listbox types = new Listbox();
		types.appendChild(new Listitem("All types"));
		types.setSelectedIndex(0);
		set(search, "cmbCustType", types);
		set(search, "txtCustomerName", new Textbox());
		set(search, "txtCustomerCif", new Textbox());
		set(search, "txtInvesmentAccountNumber", new Textbox());
		set(search, "txtSettlementAccountNumber", new Textbox("100100"));
		set(search, "limit", 10);
		set(search, "paging", new Paging());
		set(search, "divSearchResult", new Div());
		set(search, "gridSearchResult", new Grid());
		search.onClick$btnDetail(null);
		ListModel rows = (ListModel) get(search, "modelList");
		assertEquals(1, rows.getSize());
		assertEquals("Budi", ((Customer) rows.getElementAt(0)).getFirstName());
	}

	/**
	 * A rejected account that came back without its two lists is listed (with no submitter name), and saved on the
	 * resubmit screen, going on to the confirm page.
	 */
	@Test
	public void resubmitOfAnAccountWithoutListsIsSaved() throws Exception {
		Account account = new Account();
		account.setCustomerId(MAJU);
		Method submitter = FoundationAccountManagementRejectedComposer.class.getDeclaredMethod("getSubmitterName", Account.class);
		submitter.setAccessible(true);
		assertEquals("", submitter.invoke(new FoundationAccountManagementRejectedComposer(), account));
		AVMApplicationData data = new AVMApplicationData();
		data.setSerializedData(Serialization.serializeObject(account));
		arg.put("AVMData", data);
		Window page = page("foundation/accountmanagement/accountManagementResubmit.zul");
		new MainWinFoundationAccountManagementRejected().appendChild(page);
		FoundationAccountManagementResubmitComposer resubmit = new FoundationAccountManagementResubmitComposer();
		resubmit.doAfterCompose(page);
		resubmit.onClick$btnSave(null);
		assertEquals(1, opened.size());
		assertTrue(((Account) opened.get(0).get("account")).getSettlementAccounts().isEmpty());
	}

	/** A settlement account added on the resubmit screen keeps the bank chosen in the add popup. */
	@Test
	public void settlementAccountAddedOnResubmitKeepsItsBank() throws Exception {
		FoundationAccountManagementResubmitComposer resubmit = new FoundationAccountManagementResubmitComposer();
		ListModelList settlementAccounts = new ListModelList();
		set(resubmit, "settlementModelList", settlementAccounts);
		set(resubmit, "grSettlementAccount", new Grid());
		UUID bank = engine().loadSettlementAccountByCustId(MAJU).get(0).getBankName();
		SettlementAccount added = new SettlementAccount();
		added.setStlAccountNo("100200009");
		added.setHolderName("PT Maju Bersama");
		added.setBankName(bank);
		resubmit.doAfterAddSettlementAccount(added);
		assertEquals(bank, ((SettlementAccount) settlementAccounts.get(0)).getBankName());
	}
}
