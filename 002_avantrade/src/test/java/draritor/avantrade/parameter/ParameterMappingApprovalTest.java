/*
 * Runs parameter mappings through ParameterMappingEngine, from the maker's submit to the checker's
 * decision, with login() switching between the ADMIN and CHECKER users. find() picks the queued
 * request whose ParameterMapping carries a given mapping code. A created mapping becomes readable
 * by its code only once approved. A rejected edit leaves the stored value, and the maker can
 * resubmit it against the rejected entry.
 */
package draritor.avantrade.parameter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.Test;

import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.ParameterMapping;
import draritor.avantrade.foundation.model.engine.ParameterMappingEngine;
import draritor.avantrade.support.ApprovalTestSupport;
import draritor.avm.domain.AVMApplicationData;

/**
 * The parameter mapping job with its approval, through ParameterMappingEngine as the screens call
 * it, on the shipped context, schema and seed.
 */
public class ParameterMappingApprovalTest extends ApprovalTestSupport {

	private static final int CREATE = TransactionType.CREATE_PARAMETER_MAPPING.getCode();
	private static final int UPDATE = TransactionType.UPDATE_PARAMETER_MAPPING.getCode();

	private static ParameterMappingEngine engine() {
		// Looked up by bean name on each call.
		return (ParameterMappingEngine) ContextHelper.getApplicationContext().getBean("FoundationParameterMappingEngine");
	}

	private static AVMApplicationData find(List<AVMApplicationData> list, String code) {
		return find(list, payload -> payload instanceof ParameterMapping && code.equals(((ParameterMapping) payload).getMappingCode()));
	}

	@Test
	public void createApprovedThenFound() throws Exception {
		login(ADMIN, "admin");
		ParameterMapping mapping = new ParameterMapping();
		mapping.setCategoryId("SINVEST_SALUTATION");
		mapping.setMappingCode("SAL_MS");
		mapping.setDestinationValue("3");
		mapping.setDestinationDescription("Miss");
		mapping.setSourceValue("MS");
		mapping.setSourceDescription("Ms.");
		mapping.setStatus((short) 1);
		// The same object is passed as new and reference version with no old one; submitting it
		// again while it waits gets the pending code, and nothing is readable by the code yet.
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_INSERT, engine().submitParameterMapping(TransactionType.CREATE_PARAMETER_MAPPING, mapping, mapping, null));
		assertEquals("the code waits for approval", ReturnCode.DATA_ALREADY_EXISTS_IN_PENDING_APPROVAL,
				engine().submitParameterMapping(TransactionType.CREATE_PARAMETER_MAPPING, mapping, mapping, null));
		assertNull(engine().getParameterMappingByMappingCode("SAL_MS"));

		login(CHECKER, "checker");
		// authorizeLookup applies the queued mapping, after which its destination value is
		// readable by code.
		engine().authorizeLookup(find(avm().getPendingApprovalByApproverIdAndTrxType(CHECKER, CREATE), "SAL_MS"));
		assertEquals("3", engine().getDestinationValueByMappingCode("SAL_MS"));
		// The category held two mappings before this one, so the count minus 2 leaves 1 for the
		// new mapping.
		assertEquals(1, engine().selectCountParameterMappingForPage("SINVEST", "SINVEST_SALUTATION") - 2);
		// Once approved, the same code is refused as already existing.
		assertEquals(ReturnCode.DATA_ALREADY_EXISTS, engine().submitParameterMapping(TransactionType.CREATE_PARAMETER_MAPPING, mapping, mapping, null));
	}

	@Test
	public void editRejectedThenResubmitted() throws Exception {
		login(ADMIN, "admin");
		// The seeded mapping's destination is 2, which the rejection must leave in place.
		ParameterMapping stored = engine().getParameterMappingByMappingCode("REL_CHRISTIAN");
		stored.setDestinationValue("20");
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE, engine().submitParameterMapping(TransactionType.UPDATE_PARAMETER_MAPPING, stored, stored, null));

		login(CHECKER, "checker");
		AVMApplicationData pending = find(avm().getPendingApprovalByApproverIdAndTrxType(CHECKER, UPDATE), "REL_CHRISTIAN");
		// The rejection returns the rejected code and keeps the stored value.
		assertEquals(ReturnCode.AVM_TRANSACTION_REJECTED, engine().rejectLookup(pending, "No", stored));
		assertEquals("2", engine().getDestinationValueByMappingCode("REL_CHRISTIAN"));

		login(ADMIN, "admin");
		AVMApplicationData rejected = find(avm().getRejectedTransactions(ADMIN, UPDATE), "REL_CHRISTIAN");
		assertEquals("No", rejected.getRemarks());
		// The maker edits the same object again and resubmits it against the rejected entry, which
		// puts it back among the maker's pending transactions.
		stored.setDestinationValue("21");
		assertEquals(ReturnCode.AVM_TRANSACTION_RESUBMITTED, engine().resubmitLookup(rejected, stored));
		assertNotNull(find(avm().getPendingTransactions(ADMIN, UPDATE), "REL_CHRISTIAN"));
	}
}
