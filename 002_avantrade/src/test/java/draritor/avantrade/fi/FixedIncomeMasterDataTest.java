package draritor.avantrade.fi;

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
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Window;

import draritor.avantrade.fi.model.domain.BndisrContact;
import draritor.avantrade.fi.model.domain.BondIssuer;
import draritor.avantrade.fi.model.domain.BondIssuerSearchResult;
import draritor.avantrade.fi.model.domain.CounterParty;
import draritor.avantrade.fi.model.domain.CounterPartyContact;
import draritor.avantrade.fi.model.domain.InterestBenchmark;
import draritor.avantrade.fi.model.engine.BondIssuerEngine;
import draritor.avantrade.fi.model.engine.CounterPartyEngine;
import draritor.avantrade.fi.model.engine.InterestBenchmarkEngine;
import draritor.avantrade.foundation.model.constant.ContactType;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Address;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.fi.web.bondissuer.controller.FIBondIssuerApprovalComposer;
import draritor.avantrade.fi.web.bondissuer.controller.FIBondIssuerCreateComposer;
import draritor.avantrade.fi.web.bondissuer.controller.FIBondIssuerRejectedComposer;
import draritor.avantrade.fi.web.bondissuer.controller.FIBondIssuerResubmitComposer;
import draritor.avantrade.fi.web.bondissuer.controller.MainWinBondIssuerRejected;
import draritor.avantrade.fi.web.bondissuer.controller.MainWinFIBondIssuerCreate;
import draritor.avantrade.fi.web.counterparty.controller.FICounterPartyApprovalComposer;
import draritor.avantrade.fi.web.counterparty.controller.FICounterPartyRejectedComposer;
import draritor.avantrade.report.ZkExecutionTestSupport;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

/**
 * The fixed income master data jobs with their approval, through the engines as the screens call
 * them (the shipped Spring context, mappers, schema and seed on H2 in memory): bond issuers,
 * counterparties and interest benchmark references. The maker is the seeded administrator, the
 * checker the second seeded user, whom the seeded approval model of these changes names.
 */
public class FixedIncomeMasterDataTest extends ZkExecutionTestSupport {

	/** The checker's waiting item of the given type whose data has this id, or null. */
	private static AVMApplicationData pending(TransactionType type, UUID id) throws Exception {
		return find(avm().getPendingApprovalByApproverIdAndTrxType(CHECKER, type.getCode()), payload -> id.equals(idOf(payload)));
	}

	private static AVMApplicationData rejected(TransactionType type, UUID id) throws Exception {
		return find(avm().getRejectedTransactions(ADMIN, type.getCode()), payload -> id.equals(idOf(payload)));
	}

	private static UUID idOf(Object data) {
		if (data instanceof BondIssuer) {
			return ((BondIssuer) data).getBondIssuerId();
		}
		if (data instanceof CounterParty) {
			return ((CounterParty) data).getCounterPartyId();
		}
		return ((InterestBenchmark) data).getBenchmarkId();
	}

	private static Address address(String line1) {
		Address address = new Address();
		address.setAddressId(UUID.randomUUID());
		address.setLine1(line1);
		address.setCountry("ID");
		address.setProvince("ID-JK");
		address.setCity("JKT");
		address.setPhoneNo("0211234567");
		address.setDeleteStatus((short) 0);
		return address;
	}

	/** A new issuer as FIBondIssuerCreateConfirmComposer builds it: address, primary and second contact. */
	private static BondIssuer newIssuer(String code, String name) {
		BondIssuer issuer = new BondIssuer();
		issuer.setBondIssuerId(UUID.randomUUID());
		issuer.setBondIssuerCode(code);
		issuer.setBondIssuerName(name);
		issuer.setBondIssuerClass((short) 0);
		issuer.setDeleteStatus((short) 0);
		issuer.setBndisrAddress(address("Jl. Issuer 1"));
		List<BndisrContact> contacts = new ArrayList<BndisrContact>();
		for (ContactType type : new ContactType[] { ContactType.PRIMARY_CONTACT, ContactType.SECONDARY_CONTACT }) {
			BndisrContact contact = new BndisrContact();
			contact.setContactId(UUID.randomUUID());
			contact.setContactType(type.getCode());
			contact.setFirstName(name + " " + type.getCode());
			contact.setDeleteStatus((short) 0);
			contacts.add(contact);
		}
		issuer.setBndisrContacts(contacts);
		return issuer;
	}

	private static CounterParty newCounterParty(String code, String name) {
		CounterParty party = new CounterParty();
		party.setCounterPartyId(UUID.randomUUID());
		party.setCounterPartyCode(code);
		party.setCounterPartyName(name);
		party.setDisplayName(name);
		party.setDeleteStatus((short) 0);
		party.setCounterPartyAddress(address("Jl. Party 1"));
		CounterPartyContact contact = new CounterPartyContact();
		contact.setContactId(UUID.randomUUID());
		contact.setContactType(ContactType.PRIMARY_CONTACT.getCode());
		contact.setFirstName("Contact " + name);
		contact.setDeleteStatus((short) 0);
		List<CounterPartyContact> contacts = new ArrayList<CounterPartyContact>();
		contacts.add(contact);
		party.setCounterPartyContacts(contacts);
		return party;
	}

	private static InterestBenchmark newBenchmark(String code, String name) {
		InterestBenchmark benchmark = new InterestBenchmark();
		benchmark.setBenchmarkId(UUID.randomUUID());
		benchmark.setBenchmarkCode(code);
		benchmark.setBenchmarkName(name);
		benchmark.setBenchmarkDescription(name);
		benchmark.setDeleteStatus((short) 0);
		return benchmark;
	}

	@Test
	public void bondIssuerCreatedWithItsAddressAndContactsOnApproval() throws Exception {
		BondIssuerEngine engine = bean("bondIssuerEngine");
		login(ADMIN, "admin");
		BondIssuer issuer = newIssuer("T27BI", "Test Issuer Satu");
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_INSERT,
				engine.submitBondIssuer(TransactionType.CREATE_BOND_ISSUER, issuer, issuer, null));
		assertNull("nothing is written before the approval", engine.getBondIssuerById(issuer.getBondIssuerId()));
		assertEquals("the code is held while it waits", ReturnCode.CODE_ALREADY_USED_IN_PENDING,
				engine.submitBondIssuer(TransactionType.CREATE_BOND_ISSUER, newIssuer("T27BI", "Other"), null, null));

		login(CHECKER, "checker");
		AVMApplicationData data = pending(TransactionType.CREATE_BOND_ISSUER, issuer.getBondIssuerId());
		assertNotNull("the checker's approval list shows it", data);
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_UNLOCK, engine.authorizeBondIssuer(data));

		BondIssuer stored = engine.getBondIssuerById(issuer.getBondIssuerId());
		assertEquals("Test Issuer Satu", stored.getBondIssuerName());
		assertEquals("Jl. Issuer 1", stored.getBndisrAddress().getLine1());
		assertEquals(2, stored.getBndisrContacts().size());
		assertEquals(ContactType.PRIMARY_CONTACT.getCode(), stored.getBndisrContacts().get(0).getContactType().shortValue());
		List<BondIssuerSearchResult> found = engine.searchBondIssuer("issuer satu", 0, 10);
		assertEquals(1, found.size());
		assertEquals("the list names the primary contact", "Test Issuer Satu 1", found.get(0).getFirstName());
		assertEquals("a stored code is refused", ReturnCode.DATA_ALREADY_EXISTS,
				engine.submitBondIssuer(TransactionType.CREATE_BOND_ISSUER, newIssuer("T27BI", "Other"), null, null));
	}

	/** What a page composer hands its page (its private getArgs / getEditArgs), as the link that opens the page calls it. */
	private static Map<?, ?> pageArgs(Object composer, String method, AVMApplicationData data) throws Exception {
		Method getArgs = composer.getClass().getDeclaredMethod(method, AVMApplicationData.class);
		getArgs.setAccessible(true);
		return (Map<?, ?>) getArgs.invoke(composer, data);
	}

	/**
	 * The checker's detail of a new issuer and counterparty shows the country, state and telephone
	 * entered; a rejected issuer comes back on the resubmit page with each address line in its box.
	 */
	@Test
	public void approvalDetailsShowTheAddressAndTheResubmitPageKeepsIt() throws Exception {
		BondIssuerEngine issuers = bean("bondIssuerEngine");
		CounterPartyEngine parties = bean("countPartyEngine");
		login(ADMIN, "admin");
		BondIssuer issuer = newIssuer("T55BI", "Test Issuer Lima");
		issuer.getBndisrAddress().setLine2("Blok B");
		issuer.getBndisrAddress().setLine3("Lantai 3");
		issuer.getBndisrAddress().setLine4("Ruang 4");
		issuers.submitBondIssuer(TransactionType.CREATE_BOND_ISSUER, issuer, issuer, null);
		CounterParty party = newCounterParty("T55CP", "Test Party Lima");
		parties.submitCounterParty(TransactionType.CREATE_COUNTER_PARTY, party, party, null);

		login(CHECKER, "checker");
		AVMApplicationData issuerData = pending(TransactionType.CREATE_BOND_ISSUER, issuer.getBondIssuerId());
		Map<?, ?> detail = pageArgs(new FIBondIssuerApprovalComposer(), "getArgs", issuerData);
		assertEquals("Indonesia", detail.get("countryLabel"));
		assertEquals("DKI Jakarta", detail.get("stateLabel"));
		assertEquals("0211234567", detail.get("telephone"));
		detail = pageArgs(new FICounterPartyApprovalComposer(), "getArgs", pending(TransactionType.CREATE_COUNTER_PARTY, party.getCounterPartyId()));
		assertEquals("Indonesia", detail.get("countryLabel"));
		assertEquals("DKI Jakarta", detail.get("stateLabel"));
		assertEquals("0211234567", detail.get("txtPhoneNo"));
		assertEquals(ReturnCode.AVM_TRANSACTION_REJECTED, issuers.rejectBondIssuer(issuerData, "Check", issuer));

		login(ADMIN, "admin");
		Map<?, ?> back = pageArgs(new FIBondIssuerRejectedComposer(), "getArgs", rejected(TransactionType.CREATE_BOND_ISSUER, issuer.getBondIssuerId()));
		String page = new String(Files.readAllBytes(Paths.get("src/main/webapp/WEB-INF/zul/fi/bondissuer/fiBondIssuerResubmit.zul")), StandardCharsets.UTF_8);
		for (int line = 1; line <= 4; line++) {
			assertNotNull(back.get("address" + line));
			assertTrue("line " + line, page.contains("<textbox id=\"txtAddrLine" + line + "\" width=\"250px\" value=\"${arg.address" + line + "}\"/>"));
		}
	}

	/** The Create Bond Issuer page lists each country once, after its placeholder. */
	@Test
	public void createPageListsEachCountryOnce() throws Exception {
		MainWinFIBondIssuerCreate main = new MainWinFIBondIssuerCreate();
		Window page = page("fi/bondissuer/fiBondIssuerCreate.zul");
		main.appendChild(page);
		new FIBondIssuerCreateComposer().doAfterCompose(page);
		int countries = ((ReferenceLookupEngine) bean("ReferenceLookupEngine")).getCountries().size();
		assertEquals(countries + 1, ((Listbox) page.getFellow("lbAddrCountry")).getItemCount());
	}

	/**
	 * The resubmit page opens for an issuer abroad (no province of the default country), and a
	 * province set back to its placeholder leaves only the city placeholder.
	 */
	@Test
	public void resubmitPageOpensWithoutAProvinceOfTheDefaultCountry() throws Exception {
		for (String country : new String[] { "SG", "ID" }) {
			BondIssuer issuer = newIssuer("T09BI", "Test Issuer Sembilan");
			issuer.getBndisrAddress().setCountry(country);
			issuer.getBndisrAddress().setProvince(country.equals("SG") ? "" : "ID-JK");
			AVMApplicationData data = new AVMApplicationData();
			data.setSerializedData(Serialization.serializeObject(issuer));
			arg.put("AVMData", data);
			Window page = page("fi/bondissuer/fiBondIssuerResubmit.zul");
			new MainWinBondIssuerRejected().appendChild(page);
			FIBondIssuerResubmitComposer resubmit = new FIBondIssuerResubmitComposer();
			resubmit.doAfterCompose(page);
			((Listbox) page.getFellow("lbAddrProvince")).setSelectedIndex(0);
			resubmit.onSelect$lbAddrProvince(null);
			assertEquals(country, 1, ((Listbox) page.getFellow("cmbAddrCity")).getItemCount());
		}
	}

	@Test
	public void bondIssuerDeleteRefusedWhileAProductNamesIt() throws Exception {
		BondIssuerEngine engine = bean("bondIssuerEngine");
		UUID seeded = UUID.fromString("72700000-0000-0000-0000-000000000021");
		execute("INSERT INTO FI_PRODUCT (PRODUCT_ID, PRODUCT_CODE, BOND_ISSUER_ID) VALUES (?, 'T27P', ?)", UUID.randomUUID(), seeded);
		login(ADMIN, "admin");
		BondIssuer issuer = engine.getBondIssuerById(seeded);
		assertEquals(ReturnCode.DATA_STILL_REFERENCED,
				engine.submitBondIssuer(TransactionType.DELETE_BOND_ISSUER, issuer, null, issuer));
		assertNull(pending(TransactionType.DELETE_BOND_ISSUER, seeded));
	}

	@Test
	public void counterPartyRejectedResubmittedApprovedThenEdited() throws Exception {
		CounterPartyEngine engine = bean("countPartyEngine");
		login(ADMIN, "admin");
		CounterParty party = newCounterParty("T27CP", "Mitra Uji");
		assertFalse(engine.submitCounterParty(TransactionType.CREATE_COUNTER_PARTY, party, party, null).isError());

		login(CHECKER, "checker");
		AVMApplicationData data = pending(TransactionType.CREATE_COUNTER_PARTY, party.getCounterPartyId());
		assertEquals(ReturnCode.AVM_TRANSACTION_REJECTED, engine.rejectCounterParty(data, "Wrong name", party));

		login(ADMIN, "admin");
		AVMApplicationData back = rejected(TransactionType.CREATE_COUNTER_PARTY, party.getCounterPartyId());
		assertNotNull("the rejected change comes back to its maker", back);
		assertEquals("Wrong name", back.getRemarks());
		party.setCounterPartyName("Mitra Uji Baru");
		assertEquals(ReturnCode.AVM_TRANSACTION_RESUBMITTED, engine.resubmitCounterParty(back, party));

		login(CHECKER, "checker");
		assertFalse(engine.authorizeCounterParty(pending(TransactionType.CREATE_COUNTER_PARTY, party.getCounterPartyId())).isError());
		CounterParty stored = engine.loadCounterPartyDetail(party.getCounterPartyId());
		assertEquals("Mitra Uji Baru", stored.getCounterPartyName());
		assertEquals(1, engine.countCounterParty("t27", "baru"));

		login(ADMIN, "admin");
		CounterParty edited = engine.loadCounterPartyDetail(party.getCounterPartyId());
		edited.setDisplayName("Mitra");
		CounterParty stale = engine.loadCounterPartyDetail(party.getCounterPartyId());
		assertFalse(engine.submitCounterParty(TransactionType.UPDATE_COUNTER_PARTY, edited, edited, stored).isError());
		login(CHECKER, "checker");
		assertFalse(engine.authorizeCounterParty(pending(TransactionType.UPDATE_COUNTER_PARTY, party.getCounterPartyId())).isError());
		assertEquals("Mitra", engine.loadCounterPartyDetail(party.getCounterPartyId()).getDisplayName());
		login(ADMIN, "admin");
		assertEquals("a change of an older version is refused", ReturnCode.INVALID_DATA_VERSION,
				engine.submitCounterParty(TransactionType.UPDATE_COUNTER_PARTY, stale, stale, stored));
	}

	/** A rejected edit of a counterparty comes back on the resubmit page with its code fixed. */
	@Test
	public void rejectedCounterPartyEditKeepsItsCodeOnTheResubmitPage() throws Exception {
		CounterPartyEngine engine = bean("countPartyEngine");
		login(ADMIN, "admin");
		CounterParty party = newCounterParty("T55CE", "Mitra Lima");
		engine.submitCounterParty(TransactionType.CREATE_COUNTER_PARTY, party, party, null);
		login(CHECKER, "checker");
		engine.authorizeCounterParty(pending(TransactionType.CREATE_COUNTER_PARTY, party.getCounterPartyId()));
		login(ADMIN, "admin");
		CounterParty stored = engine.loadCounterPartyDetail(party.getCounterPartyId());
		CounterParty edited = engine.loadCounterPartyDetail(party.getCounterPartyId());
		edited.setDisplayName("Mitra");
		assertFalse(engine.submitCounterParty(TransactionType.UPDATE_COUNTER_PARTY, edited, edited, stored).isError());
		login(CHECKER, "checker");
		engine.rejectCounterParty(pending(TransactionType.UPDATE_COUNTER_PARTY, party.getCounterPartyId()), "Check", edited);
		login(ADMIN, "admin");
		Map<?, ?> back = pageArgs(new FICounterPartyRejectedComposer(), "getArgs", rejected(TransactionType.UPDATE_COUNTER_PARTY, party.getCounterPartyId()));
		assertEquals(Boolean.TRUE, back.get("codedisabled"));
		String page = new String(Files.readAllBytes(Paths.get("src/main/webapp/WEB-INF/zul/fi/counterparty/fiCounterPartyResubmit.zul")), StandardCharsets.UTF_8);
		assertTrue(page.contains("<textbox id=\"txtCounterPartyCode\" width=\"250px\" disabled=\"${arg.codedisabled}\""));
	}

	@Test
	public void benchmarkReferenceEditedAndDeletedOnApproval() throws Exception {
		InterestBenchmarkEngine engine = bean("intBenchRefEngine");
		login(ADMIN, "admin");
		InterestBenchmark benchmark = newBenchmark("T27IB", "Patokan Uji");
		assertFalse(engine.submitInterestBenchmark(TransactionType.CREATE_INTEREST_BENCHMARK, benchmark, benchmark, null).isError());
		login(CHECKER, "checker");
		assertFalse(engine.authorizeInterestBenchmark(pending(TransactionType.CREATE_INTEREST_BENCHMARK, benchmark.getBenchmarkId())).isError());
		assertEquals(1, engine.loadInterestBenchmarkList("T27IB", "", 0, 10).size());

		login(ADMIN, "admin");
		InterestBenchmark edited = engine.loadInterestBenchmarkDetail(benchmark.getBenchmarkId());
		edited.setBenchmarkName("Patokan Uji Baru");
		assertFalse(engine.submitInterestBenchmark(TransactionType.UPDATE_INTEREST_BENCHMARK, edited, edited, benchmark).isError());
		login(CHECKER, "checker");
		assertFalse(engine.authorizeInterestBenchmark(pending(TransactionType.UPDATE_INTEREST_BENCHMARK, benchmark.getBenchmarkId())).isError());
		assertEquals("Patokan Uji Baru", engine.loadInterestBenchmarkDetail(benchmark.getBenchmarkId()).getBenchmarkName());

		login(ADMIN, "admin");
		InterestBenchmark current = engine.loadInterestBenchmarkDetail(benchmark.getBenchmarkId());
		assertFalse(engine.submitInterestBenchmark(TransactionType.DELETE_INTEREST_BENCHMARK, current, null, current).isError());
		login(CHECKER, "checker");
		assertFalse(engine.authorizeInterestBenchmark(pending(TransactionType.DELETE_INTEREST_BENCHMARK, benchmark.getBenchmarkId())).isError());
		assertNull(engine.loadInterestBenchmarkDetail(benchmark.getBenchmarkId()));
	}
}
