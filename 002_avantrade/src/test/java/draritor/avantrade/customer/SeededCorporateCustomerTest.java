/*
 * Loads two seeded companies as the corporate edit page would, asserts each carries every value
 * that page requires, then submits a tax rate edit and approves it. The maker is logged in before
 * each submission, and toApprove then finds the record among UPDATE_CUSTOMER approvals by customer
 * id. Both companies go through the same edited steps in turn, so the second one starts with the
 * first one's edit already approved.
 */
package draritor.avantrade.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.UUID;

import org.junit.Test;
import org.zkoss.zul.Label;
import org.zkoss.zul.Textbox;

import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.foundation.model.constant.AddressType;
import draritor.avantrade.foundation.model.constant.CustomerContactType;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.CustomerAddress;
import draritor.avantrade.foundation.model.engine.CustomerEngine;
import draritor.avantrade.support.ApprovalTestSupport;
import draritor.avm.domain.AVMApplicationData;

/**
 * The seeded corporate customers PT Maju Bersama (00001002) and PT Sinar Abadi (00001004) as the corporate edit page
 * loads and checks them: each carries every field the page requires, so an edit is submitted and approved as it comes.
 */
public class SeededCorporateCustomerTest extends ApprovalTestSupport {

	private static final UUID MAJU = UUID.fromString("52200000-0000-0000-0000-000000000002");
	private static final UUID SINAR = UUID.fromString("52400000-0000-0000-0000-000000000002");

	private static CustomerEngine engine() {
		return bean("customerEngine");
	}

	private static boolean valid(String email) {
		return ComponentValidation.isEmail(new Textbox(email), new Label());
	}

	@Test
	public void seededCompaniesCarryWhatTheEditPageRequiresAndAreEditedWithApproval() throws Exception {
		// An address at an unknown domain fails the same check, so the companies' addresses
		// passing it below is a real test of their form.
		assertFalse("an address of an unknown domain", valid("info@majubersama.local"));
		for (UUID company : new UUID[] { MAJU, SINAR }) {
			edited(company);
		}
	}

	private static void edited(UUID company) throws Exception {
		// Log in as the maker first, since the submission below is made as the maker.
		maker();
		Customer seeded = engine().getCustomerById(company);
		for (Object required : new Object[] { seeded.getSegment(), seeded.getSalesId(), seeded.getRegistrationDate(), seeded.getCompanyCategory(),
				seeded.getCompanyType(), seeded.getFundSource(), seeded.getIncome(), seeded.getInvestmentPurpose(), seeded.getCodNo(),
				seeded.getCodExpiredDate(), seeded.getProfitY1() }) {
			assertNotNull(required);
		}
		assertNotNull("the risk profile's last assessment", seeded.getCustomerRiskProfiles().get(0).getLastUpdatedDate());
		CustomerAddress legal = null;
		boolean mailing = false;
		for (CustomerAddress address : seeded.getCustomerAddresses()) {
			// With several legal addresses, the last one in the list is the one checked.
			if (address.getAddressType() == AddressType.LEGAL_ADDRESS.getCode()) {
				legal = address;
			}
			// The mailing flag is set once any mailing address has a postal code, and stays set.
			mailing |= address.getAddressType() == AddressType.MAILING_ADDRESS.getCode() && address.getPostalCode() != null;
		}
		assertTrue("a mailing address", mailing);
		// Fails with a NullPointerException rather than an assertion when the company has no legal
		// address.
		assertNotNull("the legal address's fax", legal.getFaxNo());
		assertTrue(legal.getEmailAddress(), valid(legal.getEmailAddress()));
		assertTrue("a contact person beside the authorized one", seeded.getCustomerContacts().stream()
				.anyMatch(c -> c.getContactType() == CustomerContactType.CUSTOMER_CONTACT.getCode()));

		Customer edit = engine().getCustomerById(company);
		edit.setTaxRate(new BigDecimal("15"));
		// Submission only locks the company for update; the new tax rate takes effect once
		// approved.
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE, engine().submitCustomer(TransactionType.UPDATE_CUSTOMER, edit, edit, seeded));
		AVMApplicationData pending = toApprove(TransactionType.UPDATE_CUSTOMER, p -> company.equals(((Customer) p).getCustomerId()));
		assertNotNull("the checker's approval list", pending);
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_UNLOCK, engine().authorizeCustomer(pending));
		Customer edited = engine().getCustomerById(company);
		// compareTo ignores scale, so a stored 15.00 still equals 15.
		assertEquals(0, new BigDecimal("15").compareTo(edited.getTaxRate()));
		// A field the edit did not touch keeps its seeded value through approval.
		assertEquals(seeded.getCodNo(), edited.getCodNo());
	}
}
