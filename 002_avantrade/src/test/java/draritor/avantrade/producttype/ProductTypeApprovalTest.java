/*
 * Drives the product type maker-checker flow end to end: the administrator submits a create,
 * update or delete through the engine, then the checker finds the pending item by transaction type
 * and product type code and authorizes or rejects it. Afterwards the stored state is read back
 * through the same engine. Nothing reaches the product type data until the checker authorizes, so
 * every assertion on stored rows comes after an authorize call. The user is switched before each
 * step because the pending and rejected lists are queried per user. newProductType builds what the
 * maker submits, and pending locates the checker's work item.
 */
package draritor.avantrade.producttype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Test;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SecurityType;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.ProductType;
import draritor.avantrade.foundation.model.domain.ProductTypeCertification;
import draritor.avantrade.foundation.model.engine.ProductTypeEngine;
import draritor.avantrade.support.ApprovalTestSupport;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

/**
 * The product type job with its approval, through ProductTypeEngine as the screens call it, on the
 * shipped schema and seed (H2 in memory): the administrator submits, the second user of the group
 * ADMINISTRATOR approves or rejects under the seeded approval model of the product type changes.
 */
public class ProductTypeApprovalTest extends ApprovalTestSupport {

	/** Seeded product types: Equity Fund (with the certification WAPERD) and Government Bond. */
	private static final UUID EQUITY = UUID.fromString("52000000-0000-0000-0000-000000002001");
	private static final UUID GOVERNMENT_BOND = UUID.fromString("52000000-0000-0000-0000-000000002003");
	private static final UUID WAPERD = UUID.fromString("52000000-0000-0000-0000-000000001001");

	/**
	 * The bean is looked up by name on every call rather than held in a field, so each test uses
	 * whatever the application context holds at that moment.
	 */
	private static ProductTypeEngine engine() {
		return (ProductTypeEngine) ContextHelper.getApplicationContext().getBean("productTypeEngine");
	}

	/** The checker's pending item of the type for the product type code, or null. */
	private static AVMApplicationData pending(TransactionType type, String code) throws DraritorException {
		// Filters the checker's pending list for this transaction type with a predicate that casts
		// each payload to ProductType and compares the code with equals, which is case-sensitive;
		// the cast assumes every item of that transaction type carries a ProductType.
		return find(avm().getPendingApprovalByApproverIdAndTrxType(CHECKER, type.getCode()), payload -> code.equals(((ProductType) payload).getProductTypeCode()));
	}

	/** A new product type as ProductTypeConfirmComposer builds it. */
	private static ProductType newProductType(String code, String name) {
		ProductType productType = new ProductType();
		// A fresh random id on every call, so two objects built with the same code never share an
		// id, and the duplicate refusals below come from the code alone.
		productType.setProductTypeId(UUID.randomUUID());
		productType.setProductTypeCode(code);
		productType.setProductTypeName(name);
		// Unit trust is the security type that the search after approval filters on, so the
		// created row is found there and not under fixed income.
		productType.setSecurityType((short) SecurityType.UNIT_TRUST.getCode());
		productType.setDeleteStatus((short) 0);
		ProductTypeCertification certification = new ProductTypeCertification();
		certification.setLookupDtlId(WAPERD);
		// This alert period of 14 is read back unchanged from the stored certification after
		// approval.
		certification.setExpireAlertPeriod((short) 14);
		List<ProductTypeCertification> certifications = new ArrayList<ProductTypeCertification>();
		certifications.add(certification);
		productType.setProductTypeCertifications(certifications);
		return productType;
	}

	@Test
	public void createApprovedThenFound() throws Exception {
		login(ADMIN, "admin");
		ProductType productType = newProductType("BAL", "Balanced Fund");
		// For a create the last argument, the stored version, is null; the update below passes the
		// loaded row there, and the delete passes null as the second object instead.
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_INSERT,
				engine().submitProductType(TransactionType.CREATE_PRODUCT_TYPE, productType, productType, null));
		// searchProductTypeAll is given a LIKE pattern with % on both sides of the code, so any
		// stored code containing BAL would count.
		assertEquals("nothing is written before the approval", 0, engine().searchProductTypeAll("%BAL%", "", 0, 10).size());
		// Both new objects carry fresh ids, so this refusal can only come from the code being held
		// by the create that is still waiting.
		assertEquals("the code is reserved while it waits", ReturnCode.CODE_ALREADY_USED_IN_PENDING,
				engine().submitProductType(TransactionType.CREATE_PRODUCT_TYPE, newProductType("BAL", "Other"),
						newProductType("BAL", "Other"), null));

		// The switch is required because the pending query is by approver, and the checker is the
		// user the approval model routes these items to.
		login(CHECKER, "checker");
		AVMApplicationData data = pending(TransactionType.CREATE_PRODUCT_TYPE, "BAL");
		assertNotNull(data);
		// After the unlock result the row becomes searchable and the code is no longer reported as
		// pending but as existing.
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_UNLOCK, engine().authorizeProductType(data));

		// The name filter "balanced" matches "Balanced Fund", so the name search ignores case.
		List<ProductType> found = engine().searchProductType("BAL", "balanced", SecurityType.UNIT_TRUST.getCode(), 0, 10);
		assertEquals(1, found.size());
		assertEquals("Balanced Fund", found.get(0).getProductTypeName());
		assertEquals(1, engine().getRowCountWithSecurityType("BAL", "balanced", SecurityType.UNIT_TRUST.getCode()));
		// The same code under the fixed income security type counts zero, which shows the security
		// type filter is applied and not just the code.
		assertEquals(0, engine().getRowCountWithSecurityType("BAL", "", SecurityType.FIXED_INCOME.getCode()));
		// Certifications are looked up by the id the maker generated in newProductType, so the
		// approved row keeps that id.
		List<ProductTypeCertification> certifications = engine().getCertifications(productType.getProductTypeId());
		assertEquals(1, certifications.size());
		// The lookup code is filled from the seeded lookup detail that WAPERD points to, even
		// though the maker only set its id.
		assertEquals("WAPERD", certifications.get(0).getLookupCode());
		assertEquals(14, certifications.get(0).getExpireAlertPeriod().intValue());
		assertEquals("an existing code is refused", ReturnCode.DATA_ALREADY_EXISTS.getCode(),
				engine().submitProductType(TransactionType.CREATE_PRODUCT_TYPE, newProductType("BAL", "Again"),
						newProductType("BAL", "Again"), null).getCode());
	}

	@Test
	public void editRejectedResubmittedApproved() throws Exception {
		login(ADMIN, "admin");
		// Loaded twice so that stored and changed are separate objects; editing changed must not
		// alter the before-image handed to the engine as stored.
		ProductType stored = engine().loadProductTypeDetail(EQUITY);
		ProductType changed = engine().loadProductTypeDetail(EQUITY);
		changed.setProductTypeName("Equity Fund Plus");
		// Emptying the certifications is part of the submitted change, and the final assertion
		// checks that approval replaced them with this empty list.
		changed.setProductTypeCertifications(new ArrayList<ProductTypeCertification>());
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE,
				engine().submitProductType(TransactionType.UPDATE_PRODUCT_TYPE, changed, changed, stored));

		login(CHECKER, "checker");
		// The seeded equity product type carries the code EQ, which is how its pending item is
		// found.
		AVMApplicationData data = pending(TransactionType.UPDATE_PRODUCT_TYPE, "EQ");
		// The rejection is handed the payload exactly as submitted, deserialized from the pending
		// item.
		ProductType submitted = (ProductType) Serialization.deserializedObject(data.getSerializedData());
		assertEquals(ReturnCode.AVM_TRANSACTION_REJECTED, engine().rejectProductType(data, "Keep the name", submitted));
		assertEquals("Equity Fund", engine().loadProductTypeDetail(EQUITY).getProductTypeName());

		login(ADMIN, "admin");
		// Keeps the last item of the maker's rejected list for this transaction type, relying on
		// the rejection just made being last.
		AVMApplicationData rejected = null;
		for (AVMApplicationData item : avm().getRejectedTransactions(ADMIN, TransactionType.UPDATE_PRODUCT_TYPE.getCode())) {
			rejected = item;
		}
		assertNotNull("the maker's rejected list shows it", rejected);
		assertEquals("Keep the name", rejected.getRemarks());
		// The resubmission starts from the rejected payload, so it still carries the emptied
		// certifications and only the name changes again.
		ProductType again = (ProductType) Serialization.deserializedObject(rejected.getSerializedData());
		again.setProductTypeName("Equity Fund II");
		assertEquals(ReturnCode.AVM_TRANSACTION_RESUBMITTED, engine().resubmitProductType(rejected, again));

		login(CHECKER, "checker");
		assertFalse(engine().authorizeProductType(pending(TransactionType.UPDATE_PRODUCT_TYPE, "EQ")).isError());
		assertEquals("Equity Fund II", engine().loadProductTypeDetail(EQUITY).getProductTypeName());
		assertTrue("the certifications are those submitted", engine().getCertifications(EQUITY).isEmpty());
	}

	/** A product type that a product still uses is not deleted, even once approved; a free one is. */
	@Test
	public void deleteOnlyWhenUnused() throws Exception {
		UUID product = UUID.randomUUID();
		try (Connection connection = connection();
				PreparedStatement ps = connection.prepareStatement(
						"INSERT INTO FI_PRODUCT (PRODUCT_ID, PRODUCT_CODE, PRODUCT_TYPE_ID) VALUES (?, 'FR0001', ?)")) {
			ps.setObject(1, product);
			ps.setObject(2, GOVERNMENT_BOND);
			ps.executeUpdate();
		}
		login(ADMIN, "admin");
		ProductType bond = engine().loadProductTypeDetail(GOVERNMENT_BOND);
		// Refused at submit time, before any pending item exists, so the checker never gets this
		// deletion.
		assertEquals(ReturnCode.DATA_STILL_REFERENCED.getCode(),
				engine().submitProductType(TransactionType.DELETE_PRODUCT_TYPE, bond, null, bond).getCode());

		// The seeded row loaded here is the one the checker later finds under the code CB.
		ProductType free = engine().loadProductTypeDetail(UUID.fromString("52000000-0000-0000-0000-000000002004"));
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_DELETE,
				engine().submitProductType(TransactionType.DELETE_PRODUCT_TYPE, free, null, free));
		login(CHECKER, "checker");
		assertFalse(engine().authorizeProductType(pending(TransactionType.DELETE_PRODUCT_TYPE, "CB")).isError());
		assertEquals("a deleted product type no longer shows", 0, engine().searchProductTypeAll("CB", "", 0, 10).size());
		// Once the deletion is approved the item has left the checker's list, so pending returns
		// null.
		assertNull(pending(TransactionType.DELETE_PRODUCT_TYPE, "CB"));
	}
}
