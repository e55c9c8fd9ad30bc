/*
 * Covers customer search, view, desktop mapping, bank CIF inquiry and IFUA lookup against the
 * shipped H2 schema and seed, through the engines that the customer pages call. Engines come from
 * the Spring context, by name. The CIF inquiry test starts the NCBS gateway itself and always
 * stops it. Two tests read the zul and label files from the source tree instead of rendering them,
 * so they depend on the working directory being the module root. Expected names, CIFs and counts
 * are those of the seed.
 */
package draritor.avantrade.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.zkoss.zul.Label;
import org.zkoss.zul.Textbox;

import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.CustomerMappingType;
import draritor.avantrade.foundation.model.constant.CustomerType;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.CustomerContact;
import draritor.avantrade.foundation.model.domain.CustomerMapping;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.engine.CustomerEngine;
import draritor.avantrade.foundation.model.engine.CustomerMappingEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.domain.NcbsCifInfo;
import draritor.avantrade.foundation.model.integration.NcbsCifInquiryIntegration;
import draritor.avantrade.support.ApprovalTestSupport;
import ncbsgateway.NcbsGateway;

/**
 * The customer search and view, through CustomerEngine as FoundationCustomerSearchComposer and the
 * view composers call it, on the shipped schema and seed (H2 in memory).
 */
public class CustomerSearchTest extends ApprovalTestSupport {

	private static CustomerEngine engine() {
		return (CustomerEngine) ContextHelper.getApplicationContext().getBean("customerEngine");
	}

	@Test
	public void searchByTypeNameAndCif() throws Exception {
		short personal = CustomerType.PERSONAL.getCode();
		// Arguments are a CIF fragment, a name fragment, the customer type, an offset and a page
		// size; empty fragments match every customer of the type.
		List<Customer> all = engine().searchCustomer("", "", personal, 0, 10);
		// The count takes the same filters, so with fewer than 10 matches it equals the page's
		// size.
		assertEquals(engine().countCustomer("", "", personal), all.size());
		// The seed holds two personal customers, and 00001001 comes first in the search's order.
		assertEquals(2, all.size());
		assertEquals("00001001", all.get(0).getCifBank());

		assertEquals("a name matches in any case and in part", "00001003",
				engine().searchCustomer("", "rahay", personal, 0, 10).get(0).getCifBank());
		// A CIF fragment matches part of a bank CIF: 1003 finds 00001003.
		assertEquals("the bank CIF matches", 1, engine().countCustomer("1003", "", personal));
		assertEquals("a corporate CIF is not a personal customer", 0, engine().countCustomer("1002", "", personal));
		// Offset 1 with page size 1 returns only the second of the two personal customers.
		assertEquals("one page", 1, engine().searchCustomer("", "", personal, 1, 1).size());
		assertEquals("PT Maju Bersama",
				engine().searchCustomer("1002", "maju", CustomerType.CORPORATE.getCode(), 0, 10).get(0).getCompanyName());
	}

	@Test
	public void viewWithIdentifications() throws Exception {
		Customer customer = engine().getCustomerById(UUID.fromString("52200000-0000-0000-0000-000000000001"));
		assertEquals("Budi", customer.getFirstName());
		assertNotNull("the view formats the birth date", customer.getBirthDate());
		assertEquals("C0000001", customer.getClientCode());
		assertEquals(1, customer.getCustomerIds().size());
		assertEquals("3171010101800001", customer.getCustomerIds().get(0).getIdNumber());
		assertNotNull(customer.getCustomerIds().get(0).getIdType());
		assertEquals("the legal, home and mailing address", 3, customer.getCustomerAddresses().size());
		// An unknown id gives null rather than an exception.
		assertNull(engine().getCustomerById(UUID.randomUUID()));
	}

	/** Serve (FoundationCustomerSearchComposer) maps a new desktop id to the customer; a second Serve keeps the first mapping. */
	@Test
	public void serveMapsTheCustomerDesktopToTheCustomer() throws Exception {
		CustomerMappingEngine mappings = bean("CustomerMappingEngine");
		UUID budi = UUID.fromString("52200000-0000-0000-0000-000000000001");
		// Each serve inserts a mapping under a fresh random id for the same customer.
		CustomerMapping first = serve(mappings, budi);
		assertEquals("Budi", mappings.getCustomerByMappingId(first.getCustomerMappingId()).getFirstName());
		assertEquals("Santoso", mappings.getCustomerByMappingId(first.getCustomerMappingId()).getLastName());
		// The second insert returns the first mapping's id instead of its own new one, so a
		// customer keeps a single mapping.
		assertEquals(first.getCustomerMappingId(), serve(mappings, budi).getCustomerMappingId());
		// The mapping's target id is the customer's own id.
		assertEquals(budi, mappings.getCustomerMapping(first.getCustomerMappingId()).getMappingId());
	}

	private static CustomerMapping serve(CustomerMappingEngine mappings, UUID customerId) throws Exception {
		CustomerMapping cm = new CustomerMapping();
		cm.setCustomerMappingId(UUID.randomUUID());
		cm.setMappingId(customerId);
		cm.setType(CustomerMappingType.CUSTOMER.getCode());
		return mappings.insert(cm);
	}

	/** The personal create page's "Sync Customer Cif" fills the names and gender of the bank's CIF inquiry. */
	@Test
	public void cifInquiryGivesThePersonsNamesAndGender() throws Exception {
		// The gateway is stopped in finally so that a failing assertion does not leave it running.
		NcbsGateway gateway = startGateway();
		try {
			NcbsCifInfo andi = new NcbsCifInquiryIntegration().getCustomerInformationByCif("00002001").getCifInfo().get(0);
			assertEquals("Andi", andi.getFirstName());
			// A person's missing middle name comes back as an empty string, while a company's
			// first name is null.
			assertEquals("", andi.getMiddleName());
			assertEquals("Wijaya", andi.getLastName());
			assertEquals("M", andi.getCustomerGender());
			// A CIF given without its leading zeros is still answered.
			assertEquals("F", new NcbsCifInquiryIntegration().getCustomerInformationByCif("2002").getCifInfo().get(0).getCustomerGender());
			NcbsCifInfo company = new NcbsCifInquiryIntegration().getCustomerInformationByCif("00002003").getCifInfo().get(0);
			assertEquals("PT Cahaya Nusantara", company.getCustomerName());
			assertNull("a company has no person's name", company.getFirstName());
		} finally {
			stopGateway(gateway);
		}
	}

	/**
	 * The personal edit page refuses a customer whose mandatory lookups, RO, risk profile answers, NPWP (digits, 16
	 * at least) or e-mail are missing or of another form, its submission one without the risk profile's
	 * questionnaire: the seeded Budi Santoso has each.
	 */
	@Test
	public void seededPersonHasWhatThePersonalEditPageRequires() throws Exception {
		Customer budi = engine().getCustomerById(UUID.fromString("52200000-0000-0000-0000-000000000001"));
		// Each of these lookups and references must be set, or the personal edit page refuses the
		// customer.
		for (Object required : new Object[] { budi.getMaritalStatus(), budi.getEducationBackground(), budi.getReligion(),
				budi.getSegment(), budi.getSalesId(), budi.getInvestmentPurpose(), budi.getProfession(), budi.getFundSource(),
				budi.getIncome(), budi.getQuestionnaireId() }) {
			assertNotNull(required);
		}
		assertEquals(2, budi.getCustomerRiskProfiles().size());
		assertNotNull(budi.getCustomerRiskProfiles().get(0).getLastUpdatedDate());
		// The NPWP itself is the failure message; it must be digits only, at least 16 of them.
		assertTrue(budi.getTaxIdNo(), budi.getTaxIdNo().matches("[0-9]{16,}"));
		CustomerContact contact = budi.getCustomerContacts().get(0);
		// The same e-mail check the pages run, which needs a Textbox holding the address and a
		// Label for its error.
		assertTrue(contact.getEmailAddress(), ComponentValidation.isEmail(new Textbox(contact.getEmailAddress()), new Label()));
	}

	/** The transaction reconciliation file of 15 to 18 fields names its customer by IFUA (CustomerEngine.getCustomerByIfua). */
	@Test
	public void customerFoundByTheIfuaOfAnInvestmentAccount() throws Exception {
		assertEquals("Budi", engine().getCustomerByIfua("SA001100101F0003").getFirstName());
		assertEquals("PT Maju Bersama", engine().getCustomerByIfua("SA001100201C0001").getCompanyName());
		// An IFUA that no account carries gives null.
		assertNull("an IFUA that no account has", engine().getCustomerByIfua("SA0011XXXXXXF999"));
	}

	/** The personal create, edit and rejected pages tell an invalid e-mail as the lead customer pages do. */
	@Test
	public void personalPagesSayEmailInvalid() throws Exception {
		for (String page : new String[] { "customerPersonalCreate", "customerPersonalEdit", "customerPersonalRejected" }) {
			String zul = new String(Files.readAllBytes(Paths.get("src/main/webapp/WEB-INF/zul/foundation/customer", page + ".zul")),
					StandardCharsets.UTF_8);
			// The pattern needs the id attribute before value within the same tag, so reordering
			// those attributes in the zul makes find() fail.
			Matcher label = Pattern.compile("id=\"errEmailInvalid\"[^>]*value=\"([^\"]*)\"").matcher(zul);
			assertTrue(page, label.find());
			assertEquals(page, "Email Invalid.", label.group(1));
		}
	}

	/**
	 * The statement types that the personal create and edit pages list are named as the customer pages show the
	 * stored code (1 hard copy, 2 e-statement), so the approval shows the type the maker chose.
	 */
	@Test
	public void statementTypesNamedAsTheCustomerPagesShowTheirCodes() throws Exception {
		Properties labels = new Properties();
		// The file is decoded as UTF-8 and loaded through a reader, because Properties.load from a
		// stream would read it as ISO-8859-1.
		labels.load(new StringReader(new String(Files.readAllBytes(Paths.get("src/main/webapp/WEB-INF/zk-label.properties")),
				StandardCharsets.UTF_8)));
		ReferenceLookupEngine lookups = bean("ReferenceLookupEngine");
		List<LookupDetail> types = lookups.getLookupByCategory(LookupCategory.STATEMENT_TYPE);
		assertEquals(2, types.size());
		for (LookupDetail type : types) {
			// Code 1 must carry the hard copy label and any other code the e-statement label; the
			// code is the failure message.
			assertEquals(type.getLookupCode(), labels.getProperty(type.getLookupCode().equals("1")
					? "lbl.sinvest.statementtype.hardcopy" : "lbl.sinvest.statementtype.estatement"), type.getLookupValue());
		}
	}
}
