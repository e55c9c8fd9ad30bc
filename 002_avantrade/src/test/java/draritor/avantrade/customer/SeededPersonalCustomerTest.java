/*
 * Checks that a seeded personal customer, loaded through the customer engine, has every value the
 * personal edit page needs, and then runs one edit through the maker-checker flow. The customer is
 * read twice. One copy keeps the stored state and is passed as the old value to submitCustomer,
 * and the other carries the change. The pending update is then found in the checker's list,
 * authorized, and read back from the engine.
 */
package draritor.avantrade.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.UUID;

import org.junit.Test;
import org.zkoss.zul.Label;
import org.zkoss.zul.Textbox;

import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.engine.CustomerEngine;
import draritor.avantrade.support.ApprovalTestSupport;
import draritor.avm.domain.AVMApplicationData;

/**
 * The seeded personal customer Siti Rahayu (00001003) as the personal edit page loads and checks her: she carries
 * every field the page requires, so an edit is submitted and approved as it comes.
 */
public class SeededPersonalCustomerTest extends ApprovalTestSupport {

	/**
	 * Fixed id of the seeded customer; the test depends on the seed holding this row with every
	 * required field filled.
	 */
	private static final UUID SITI = UUID.fromString("52400000-0000-0000-0000-000000000001");

	private static CustomerEngine engine() {
		return bean("customerEngine");
	}

	@Test
	public void sitiRahayuCarriesWhatTheEditPageRequiresAndIsEditedWithApproval() throws Exception {
		maker();
		Customer siti = engine().getCustomerById(SITI);
		for (Object required : new Object[] { siti.getSegment(), siti.getReligion(), siti.getEducationBackground(), siti.getSalesId(),
				siti.getRiskProfileId(), siti.getInvestmentPurpose(), siti.getMaritalStatus(), siti.getProfession(), siti.getFundSource(),
				siti.getIncome(), siti.getStatementType() }) {
			assertNotNull(required);
		}
		assertNotNull("the risk profile's last assessment", siti.getCustomerRiskProfiles().get(0).getLastUpdatedDate());
		// The tax id must be digits only, sixteen or more; the value itself is the assertion
		// message, so a failure shows it.
		assertTrue(siti.getTaxIdNo(), siti.getTaxIdNo().matches("[0-9]{16,}"));
		String email = siti.getCustomerContacts().get(0).getEmailAddress();
		// Runs the page's own email check on throwaway ZK components, so the seed is held to the
		// same rule the screen applies.
		assertTrue(email, ComponentValidation.isEmail(new Textbox(email), new Label()));

		// A second fresh load, so the change made to it leaves siti as the untouched record passed
		// as the old value.
		Customer edit = engine().getCustomerById(SITI);
		edit.setBirthPlace("Bandung");
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE, engine().submitCustomer(TransactionType.UPDATE_CUSTOMER, edit, edit, siti));
		// Matches the pending update by customer id; the result is null if the submit queued
		// nothing.
		AVMApplicationData pending = toApprove(TransactionType.UPDATE_CUSTOMER, p -> SITI.equals(((Customer) p).getCustomerId()));
		assertNotNull("the checker's approval list", pending);
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_UNLOCK, engine().authorizeCustomer(pending));
		assertEquals("Bandung", engine().getCustomerById(SITI).getBirthPlace());
	}
}
