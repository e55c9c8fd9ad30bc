/*
 * Covers corporate customer create and edit with approval through CustomerEngine, without the
 * shared test base. It loads the configuration itself, merges in a sales person, and signs users
 * in by putting a DraritorCommonUser into Spring Security's context, which is cleared after every
 * test. createApprovedThenEditRejected takes one customer from create through approval, an edit,
 * its rejection, the resubmission and a final approval, checking the stored record and the
 * uploaded files written under the client code. createRefusedForAKnownCifOrAnUnknownSalesPerson
 * checks submissions that are refused before anything is queued. find matches list items by the
 * customer id of the deserialized payload.
 */
package draritor.avantrade.customer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;

import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.adapter.BasicHelper;
import draritor.avantrade.foundation.model.constant.CustomerType;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.CustomerAddress;
import draritor.avantrade.foundation.model.domain.CustomerContact;
import draritor.avantrade.foundation.model.domain.CustomerDocument;
import draritor.avantrade.foundation.model.domain.CustomerId;
import draritor.avantrade.foundation.model.domain.CustomerInterest;
import draritor.avantrade.foundation.model.engine.CustomerEngine;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.security.userdetails.Credential;
import draritor.security.userdetails.DraritorCommonUser;
import draritor.util.Serialization;

/**
 * The creation and edit of a customer with their approval, through CustomerEngine as the create and
 * edit confirmations, the approval and the rejected screens call it, on the shipped schema and seed
 * (H2 in memory).
 */
public class CustomerCreateEditApprovalTest {

	/**
	 * In H2, MODE=Oracle, DEFAULT_NULL_ORDERING=HIGH and DB_CLOSE_DELAY=-1 keep the in-memory
	 * database alive while the JVM runs, so rows written over one connection are there for the
	 * next.
	 */
	private static final String DB_URL = "jdbc:h2:mem:avantrade-test;MODE=Oracle;DEFAULT_NULL_ORDERING=HIGH;DB_CLOSE_DELAY=-1";
	private static final UUID HEAD_OFFICE = UUID.fromString("10000000-0000-0000-0000-000000000001");
	private static final UUID ADMIN = UUID.fromString("30000000-0000-0000-0000-000000000001");
	private static final UUID CHECKER = UUID.fromString("30000000-0000-0000-0000-000000000002");
	/**
	 * SALES is merged into the SALES table before the tests; NID and ARTICLES serve as the
	 * identification type and the document type.
	 */
	private static final UUID SALES = UUID.fromString("52400000-0000-0000-0004-000000000001");
	private static final UUID NID = UUID.fromString("52400000-0000-0000-0001-000000000001");
	private static final UUID ARTICLES = UUID.fromString("52400000-0000-0000-0003-000000000052");

	@BeforeClass
	public static void loadConfiguration() throws Exception {
		System.setProperty("avantrade.db.url", DB_URL);
		// The property is set first, so the context loaded here can take DB_URL.
		BasicHelper.loadConfiguration();
		assertNotNull(ContextHelper.getApplicationContext());
		// MERGE with KEY (SALES_ID) updates an existing row instead of failing on a duplicate key,
		// so the seeding also works when the row is already there.
		try (Connection connection = DriverManager.getConnection(DB_URL, "sa", "");
				PreparedStatement ps = connection.prepareStatement("MERGE INTO SALES (SALES_ID, SALES_CODE, SALES_NAME) KEY (SALES_ID) VALUES (?, 'RO01', 'Budi')")) {
			ps.setObject(1, SALES);
			ps.executeUpdate();
		}
	}

	@After
	public void logout() {
		// Clearing the context keeps one test's signed-in user from leaking into the next.
		SecurityContextHolder.clearContext();
	}

	private static void login(UUID userId, String name) {
		Credential credential = new Credential();
		// The user's id goes in as the node id and the head office as the context; the user has no
		// authorities.
		credential.setNodeId(userId);
		credential.setContextId(HEAD_OFFICE);
		credential.setCredentialDomain("LOCAL");
		credential.setCredentialName(name);
		DraritorCommonUser user = new DraritorCommonUser(credential, Collections.<GrantedAuthority>emptyList());
		// The three-argument token constructor marks the authentication as authenticated; the
		// credentials are null.
		SecurityContextHolder.getContext().setAuthentication(
				new UsernamePasswordAuthenticationToken(user, null, user.getAuthorities()));
	}

	private static CustomerEngine engine() {
		return (CustomerEngine) ContextHelper.getApplicationContext().getBean("customerEngine");
	}

	private static AVMEngine avmEngine() {
		return ContextHelper.getBean(AVMEngine.class);
	}

	private static AVMApplicationData find(List<AVMApplicationData> list, UUID customerId) {
		for (AVMApplicationData data : list) {
			// Every item is deserialized and cast to Customer; a payload of another type would
			// throw ClassCastException.
			if (customerId.equals(((Customer) Serialization.deserializedObject(data.getSerializedData())).getCustomerId())) {
				return data;
			}
		}
		// Null means no item holds the customer, which
		// createRefusedForAKnownCifOrAnUnknownSalesPerson asserts.
		return null;
	}

	/** A corporate customer as the corporate create screen builds it, with an uploaded identification and document. */
	private static Customer corporate(String cifBank, UUID sales) {
		Customer customer = new Customer();
		customer.setCustomerId(UUID.randomUUID());
		customer.setCustomerType(CustomerType.CORPORATE.getCode());
		// cifBank is text with leading zeros: "00002001" is stored as CIF 2001 after approval.
		customer.setCifBank(cifBank);
		customer.setCompanyName("PT Maju " + cifBank);
		customer.setBranchId(HEAD_OFFICE);
		customer.setSalesId(sales);
		CustomerAddress address = new CustomerAddress();
		address.setAddressId(UUID.randomUUID());
		address.setAddressType((short) 1);
		address.setLine1("Jl. Sudirman 1");
		address.setCity("JKT");
		customer.setCustomerAddresses(new ArrayList<CustomerAddress>(Collections.singletonList(address)));
		CustomerContact contact = new CustomerContact();
		contact.setContactId(UUID.randomUUID());
		contact.setContactType((short) 1);
		contact.setFirstName("Andi");
		customer.setCustomerContacts(new ArrayList<CustomerContact>(Collections.singletonList(contact)));
		CustomerId id = new CustomerId();
		id.setIdentificationId(UUID.randomUUID());
		id.setIdType(NID);
		id.setIdNumber("3171000000000001");
		id.setFileName("ktp.txt");
		// The bytes "scan" and, below, "articles" are read back from the files written on
		// approval.
		id.setUploadedFile("scan".getBytes());
		customer.setCustomerIds(new ArrayList<CustomerId>(Collections.singletonList(id)));
		CustomerDocument document = new CustomerDocument();
		document.setDocumentId(UUID.randomUUID());
		document.setDocumentType(ARTICLES);
		document.setDocumentName("Akta Pendirian");
		document.setFileName("akta.pdf");
		document.setUploadedFile("articles".getBytes());
		customer.setCustomerDocuments(new ArrayList<CustomerDocument>(Collections.singletonList(document)));
		// Interests are an empty list rather than null.
		customer.setCustomerInterests(new ArrayList<CustomerInterest>());
		return customer;
	}

	@Test
	public void createApprovedThenEditRejected() throws Exception {
		Customer customer = corporate("00002001", SALES);
		login(ADMIN, "admin");
		// The same object fills the second and third arguments, and a create passes null as its
		// before-image.
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_INSERT, engine().submitCustomer(TransactionType.CREATE_CUSTOMER, customer, customer, null));
		// A second create of the CIF while the first waits is refused with
		// CODE_ALREADY_USED_IN_PENDING.
		assertEquals("a second create of the CIF waits behind the first", ReturnCode.CODE_ALREADY_USED_IN_PENDING,
				engine().submitCustomer(TransactionType.CREATE_CUSTOMER, corporate("00002001", SALES), null, null));
		assertNotNull("the maker's outgoing list", find(avmEngine().getPendingTransactions(ADMIN, TransactionType.CREATE_CUSTOMER.getCode()), customer.getCustomerId()));
		// Nothing is stored under the CIF until approval.
		assertEquals(0, engine().countCustomerByCifBank("00002001"));

		login(CHECKER, "checker");
		AVMApplicationData pending = find(avmEngine().getPendingApprovalByApproverIdAndTrxType(CHECKER, TransactionType.CREATE_CUSTOMER.getCode()), customer.getCustomerId());
		// The approval's return code is that of its final unlock step.
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_UNLOCK, engine().authorizeCustomer(pending));
		Customer created = engine().getCustomerById(customer.getCustomerId());
		assertEquals("PT Maju 00002001", created.getCompanyName());
		// The CIF is derived from cifBank: "00002001" becomes 2001.
		assertEquals(Long.valueOf(2001), created.getCif());
		assertEquals("Jl. Sudirman 1", created.getCustomerAddresses().get(0).getLine1());
		assertEquals(1, created.getCustomerIds().size());
		// The directory value is joined to the file name without a separator, so it must end with
		// one; the name is the client code plus "-KTP" and the uploaded file's extension.
		File upload = new File(ResourceHelper.getFoundationResource("enum.lapmn.directory") + created.getClientCode() + "-KTP.txt");
		assertArrayEquals("the identification's file is kept under the client code", "scan".getBytes(), Files.readAllBytes(upload.toPath()));
		assertEquals("Akta Pendirian", created.getCustomerDocuments().get(0).getDocumentName());
		// The document follows the same pattern with "-AOA" and keeps the ".pdf" of akta.pdf.
		File document = new File(ResourceHelper.getFoundationResource("enum.lapmn.directory") + created.getClientCode() + "-AOA.pdf");
		assertArrayEquals("so is the document's", "articles".getBytes(), Files.readAllBytes(document.toPath()));

		login(ADMIN, "admin");
		// created is the before-image, and edit is a fresh load whose name, documents and
		// interests are changed.
		Customer edit = engine().getCustomerById(customer.getCustomerId());
		edit.setCompanyName("PT Maju Jaya");
		edit.setCustomerDocuments(new ArrayList<CustomerDocument>());
		edit.setCustomerInterests(new ArrayList<CustomerInterest>());
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE, engine().submitCustomer(TransactionType.UPDATE_CUSTOMER, edit, edit, created));

		login(CHECKER, "checker");
		pending = find(avmEngine().getPendingApprovalByApproverIdAndTrxType(CHECKER, TransactionType.UPDATE_CUSTOMER.getCode()), customer.getCustomerId());
		// The rejection receives the edit object itself rather than one deserialized from the
		// pending item.
		assertEquals(ReturnCode.AVM_TRANSACTION_REJECTED, engine().rejectCustomer(pending, "wrong name", edit));
		// The rejected edit leaves the stored name as created.
		assertEquals("PT Maju 00002001", engine().getCustomerById(customer.getCustomerId()).getCompanyName());

		login(ADMIN, "admin");
		AVMApplicationData rejected = find(avmEngine().getRejectedTransactions(ADMIN, TransactionType.UPDATE_CUSTOMER.getCode()), customer.getCustomerId());
		assertEquals("wrong name", rejected.getRemarks());
		// The rejected edit is resubmitted unchanged.
		assertTrue(!engine().resubmitCustomer(rejected, edit).isError());

		login(CHECKER, "checker");
		pending = find(avmEngine().getPendingApprovalByApproverIdAndTrxType(CHECKER, TransactionType.UPDATE_CUSTOMER.getCode()), customer.getCustomerId());
		// The second approval applies the resubmitted edit, so the stored name becomes "PT Maju
		// Jaya".
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_UNLOCK, engine().authorizeCustomer(pending));
		assertEquals("the resubmitted edit is approved", "PT Maju Jaya", engine().getCustomerById(customer.getCustomerId()).getCompanyName());
	}

	@Test
	public void createRefusedForAKnownCifOrAnUnknownSalesPerson() throws Exception {
		login(ADMIN, "admin");
		// CIF bank "00001001" already belongs to a stored customer, so the create is refused at
		// once.
		assertEquals(ReturnCode.DATA_ALREADY_EXISTS, engine().submitCustomer(TransactionType.CREATE_CUSTOMER, corporate("00001001", SALES), null, null));
		Customer unknownSales = corporate("00002002", UUID.randomUUID());
		// A sales id not in SALES makes the submission return an error code.
		assertTrue(engine().submitCustomer(TransactionType.CREATE_CUSTOMER, unknownSales, unknownSales, null).isError());
		// The refused create leaves no outgoing item for the maker.
		assertNull(find(avmEngine().getPendingTransactions(ADMIN, TransactionType.CREATE_CUSTOMER.getCode()), unknownSales.getCustomerId()));
	}
}
