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
 * The seeded corporate customer PT Maju Bersama (00001002) as the corporate edit page loads and checks
 * it: it carries every field the page requires, so an edit is submitted and approved as it comes.
 */
public class SeededCorporateCustomerTest extends ApprovalTestSupport {

	private static final UUID MAJU = UUID.fromString("52200000-0000-0000-0000-000000000002");

	private static CustomerEngine engine() {
		return bean("customerEngine");
	}

	private static boolean valid(String email) {
		return ComponentValidation.isEmail(new Textbox(email), new Label());
	}

	@Test
	public void majuBersamaCarriesWhatTheEditPageRequiresAndIsEditedWithApproval() throws Exception {
		maker();
		Customer maju = engine().getCustomerById(MAJU);
		for (Object required : new Object[] { maju.getSegment(), maju.getSalesId(), maju.getRegistrationDate(), maju.getCompanyCategory(),
				maju.getCompanyType(), maju.getFundSource(), maju.getIncome(), maju.getInvestmentPurpose(), maju.getCodNo(),
				maju.getCodExpiredDate(), maju.getProfitY1() }) {
			assertNotNull(required);
		}
		assertNotNull("the risk profile's last assessment", maju.getCustomerRiskProfiles().get(0).getLastUpdatedDate());
		CustomerAddress legal = null;
		boolean mailing = false;
		for (CustomerAddress address : maju.getCustomerAddresses()) {
			if (address.getAddressType() == AddressType.LEGAL_ADDRESS.getCode()) {
				legal = address;
			}
			mailing |= address.getAddressType() == AddressType.MAILING_ADDRESS.getCode() && address.getPostalCode() != null;
		}
		assertTrue("a mailing address", mailing);
		assertNotNull("the legal address's fax", legal.getFaxNo());
		assertTrue(legal.getEmailAddress(), valid(legal.getEmailAddress()));
		assertTrue("a contact person beside the authorized one", maju.getCustomerContacts().stream()
				.anyMatch(c -> c.getContactType() == CustomerContactType.CUSTOMER_CONTACT.getCode()));
		assertFalse("an address of an unknown domain", valid("info@majubersama.local"));

		Customer edit = engine().getCustomerById(MAJU);
		edit.setTaxRate(new BigDecimal("15"));
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE, engine().submitCustomer(TransactionType.UPDATE_CUSTOMER, edit, edit, maju));
		AVMApplicationData pending = toApprove(TransactionType.UPDATE_CUSTOMER, p -> MAJU.equals(((Customer) p).getCustomerId()));
		assertNotNull("the checker's approval list", pending);
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_UNLOCK, engine().authorizeCustomer(pending));
		Customer edited = engine().getCustomerById(MAJU);
		assertEquals(0, new BigDecimal("15").compareTo(edited.getTaxRate()));
		assertEquals(maju.getCodNo(), edited.getCodNo());
	}
}
