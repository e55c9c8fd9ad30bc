package draritor.avantrade.leadcustomer;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.UUID;

import org.junit.Test;

import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.CustomerContactType;
import draritor.avantrade.foundation.model.constant.CustomerType;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.CustomerContact;
import draritor.avantrade.foundation.model.domain.LeadCustomer;
import draritor.avantrade.foundation.model.engine.LeadCustomerEngine;
import draritor.avantrade.support.ApprovalTestSupport;

/**
 * What the lead forms write and read back after approval: a corporate lead's tax rate, SKD,
 * certificate and financial figures; a personal lead's contact preferences and a married one's spouse.
 */
public class LeadCustomerKeptValuesTest extends ApprovalTestSupport {

	private static final UUID ASSET_Y1 = UUID.fromString("52400000-0000-0000-0003-000000000042");
	private static final UUID PROFIT_Y1 = UUID.fromString("52400000-0000-0000-0003-000000000044");
	private static final UUID PHONE = UUID.fromString("52400000-0000-0000-0003-000000000023");
	private static final UUID MORNING = UUID.fromString("52400000-0000-0000-0003-000000000025");
	private static final UUID ENGLISH = UUID.fromString("52400000-0000-0000-0003-000000000030");
	private static final UUID MARRIED = UUID.fromString("52400000-0000-0000-0003-000000000004");

	private static LeadCustomerEngine engine() {
		return (LeadCustomerEngine) ContextHelper.getApplicationContext().getBean("LeadCustomerEngine");
	}

	private static void approve(TransactionType type, UUID leadId, ReturnCode expected) throws Exception {
		assertEquals(expected, engine().authorizeLeadCustomer(LeadCustomerApprovalTest.approvalOf(type, leadId)));
	}

	@Test
	public void corporateLeadKeepsTaxCertificateAndFigures() throws Exception {
		login(ADMIN, "admin");
		LeadCustomer lead = new LeadCustomer();
		lead.setLeadCustId(UUID.randomUUID());
		lead.setCustomerType(CustomerType.CORPORATE.getCode());
		lead.setCompanyName("PT Figur Tetap");
		lead.setTaxRate(new BigDecimal("12.5"));
		lead.setBrcNo("BRC-0601");
		lead.setCodNo("SKD-0601");
		lead.setCodExpiredDate(java.sql.Date.valueOf("2027-06-30"));
		lead.setAssociationArticle("AKTA-0601");
		lead.setAssetY1(ASSET_Y1);
		lead.setProfitY1(PROFIT_Y1);
		lead.setProfitY3(PROFIT_Y1);
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_INSERT,
				engine().submitLeadCustomer(TransactionType.CREATE_LEAD_CUSTOMER, lead, lead, null));
		approve(TransactionType.CREATE_LEAD_CUSTOMER, lead.getLeadCustId(), ReturnCode.DATA_SUCCESSFULLY_INSERT);

		LeadCustomer stored = engine().getLeadCustomer(lead.getLeadCustId());
		assertEquals(0, new BigDecimal("12.5").compareTo(stored.getTaxRate()));
		assertEquals("BRC-0601", stored.getBrcNo());
		assertEquals("SKD-0601", stored.getCodNo());
		assertEquals(java.sql.Date.valueOf("2027-06-30").getTime(), stored.getCodExpiredDate().getTime());
		assertEquals("AKTA-0601", stored.getAssociationArticle());
		assertEquals(ASSET_Y1, stored.getAssetY1());
		assertEquals(PROFIT_Y1, stored.getProfitY1());
		assertEquals(PROFIT_Y1, stored.getProfitY3());

		// an edit approved rewrites them as the edit page reads them back
		login(ADMIN, "admin");
		stored.setProfitY1(null);
		stored.setCodNo("SKD-0602");
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE, engine().submitLeadCustomer(TransactionType.UPDATE_LEAD_CUSTOMER,
				stored, stored, engine().getLeadCustomer(lead.getLeadCustId())));
		approve(TransactionType.UPDATE_LEAD_CUSTOMER, lead.getLeadCustId(), ReturnCode.DATA_SUCCESSFULLY_UPDATE);
		LeadCustomer edited = engine().getLeadCustomer(lead.getLeadCustId());
		assertEquals("SKD-0602", edited.getCodNo());
		assertEquals(null, edited.getProfitY1());
		assertEquals(PROFIT_Y1, edited.getProfitY3());
	}

	@Test
	public void marriedPersonalLeadKeepsItsSpouse() throws Exception {
		login(ADMIN, "admin");
		LeadCustomer lead = new LeadCustomer();
		lead.setLeadCustId(UUID.randomUUID());
		lead.setCustomerType(CustomerType.PERSONAL.getCode());
		lead.setFirstName("Maya");
		lead.setLastName("Lima");
		lead.setMaritalStatus(MARRIED);
		lead.setSpouseName("Rudi Lima");
		lead.setSpouseDateOfBirth(java.sql.Date.valueOf("1988-05-15"));
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_INSERT,
				engine().submitLeadCustomer(TransactionType.CREATE_LEAD_CUSTOMER, lead, lead, null));
		approve(TransactionType.CREATE_LEAD_CUSTOMER, lead.getLeadCustId(), ReturnCode.DATA_SUCCESSFULLY_INSERT);
		LeadCustomer stored = engine().getLeadCustomer(lead.getLeadCustId());
		assertEquals("Rudi Lima", stored.getSpouseName());
		assertEquals(java.sql.Date.valueOf("1988-05-15").getTime(), stored.getSpouseDateOfBirth().getTime());

		// an approved edit keeps the changed spouse
		login(ADMIN, "admin");
		stored.setSpouseName("Rudi Santoso Lima");
		stored.setSpouseDateOfBirth(java.sql.Date.valueOf("1988-06-16"));
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE, engine().submitLeadCustomer(TransactionType.UPDATE_LEAD_CUSTOMER,
				stored, stored, engine().getLeadCustomer(lead.getLeadCustId())));
		approve(TransactionType.UPDATE_LEAD_CUSTOMER, lead.getLeadCustId(), ReturnCode.DATA_SUCCESSFULLY_UPDATE);
		LeadCustomer edited = engine().getLeadCustomer(lead.getLeadCustId());
		assertEquals("Rudi Santoso Lima", edited.getSpouseName());
		assertEquals(java.sql.Date.valueOf("1988-06-16").getTime(), edited.getSpouseDateOfBirth().getTime());
	}

	@Test
	public void personalLeadKeepsContactPreferences() throws Exception {
		UUID leadId = UUID.fromString("52500000-0000-0000-0000-000000000102");
		login(ADMIN, "admin");
		LeadCustomer lead = engine().getLeadCustomer(leadId);
		CustomerContact contact = new CustomerContact();
		contact.setContactId(UUID.randomUUID());
		contact.setContactType(CustomerContactType.CUSTOMER_CONTACT.getCode());
		contact.setMobilePhoneNo("081200006000");
		contact.setPreferredContact(PHONE);
		contact.setPreferredContactTime(MORNING);
		contact.setPreferredLanguage(ENGLISH);
		lead.setCustomerContacts(Collections.singletonList(contact));
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE, engine().submitLeadCustomer(TransactionType.UPDATE_LEAD_CUSTOMER,
				lead, lead, engine().getLeadCustomer(leadId)));
		approve(TransactionType.UPDATE_LEAD_CUSTOMER, leadId, ReturnCode.DATA_SUCCESSFULLY_UPDATE);

		CustomerContact stored = engine().getLeadCustomer(leadId).getCustomerContacts().get(0);
		assertEquals("081200006000", stored.getMobilePhoneNo());
		assertEquals(PHONE, stored.getPreferredContact());
		assertEquals(MORNING, stored.getPreferredContactTime());
		assertEquals(ENGLISH, stored.getPreferredLanguage());
		assertEquals(null, stored.getPreferredContactMedia());
	}
}
