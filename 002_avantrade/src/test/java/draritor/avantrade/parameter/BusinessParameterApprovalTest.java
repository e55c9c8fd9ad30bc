/*
 * Runs lookup details of the SALUTATION category through LookupEngine, from the maker's submit to
 * the checker's decision, with login() switching between the ADMIN and CHECKER users. find() picks
 * the queued request whose LookupDetail carries a given code. listed() reads the category's
 * details to tell whether a code is live. Approval makes a new code listed and unique, and
 * rejection leaves an edited value as it was while returning the request to the maker with the
 * remark.
 */
package draritor.avantrade.parameter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.UUID;

import org.junit.Test;

import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.engine.LookupEngine;
import draritor.avantrade.support.ApprovalTestSupport;
import draritor.avm.domain.AVMApplicationData;

/**
 * The business parameter job (lookup details of a category) with its approval, through LookupEngine
 * as the screens call it, on the shipped context, schema and seed.
 */
public class BusinessParameterApprovalTest extends ApprovalTestSupport {

	/**
	 * The type codes with which the approval queues are read.
	 */
	private static final int CREATE = TransactionType.CREATE_BUSINESS_PARAMETER.getCode();
	private static final int UPDATE = TransactionType.UPDATE_BUSINESS_PARAMETER.getCode();

	private static LookupEngine engine() {
		return (LookupEngine) ContextHelper.getApplicationContext().getBean("lookupEngine");
	}

	private static AVMApplicationData find(List<AVMApplicationData> list, String code) {
		// Matches on the lookup code alone, so it takes any queued detail with that code, whatever
		// its category.
		return find(list, payload -> payload instanceof LookupDetail && code.equals(((LookupDetail) payload).getLookupCode()));
	}

	/**
	 * Looks only at the first 100 details of the category, so a code beyond them counts as not
	 * listed.
	 */
	private static boolean listed(String category, String code) throws Exception {
		for (LookupDetail detail : engine().loadLookupList(category, 0, 100)) {
			if (code.equals(detail.getLookupCode())) {
				return true;
			}
		}
		return false;
	}

	/** As FoundationBusinessParameterCreateConfirmComposer: a new code in a category. */
	private static LookupDetail newDetail(String code) {
		LookupDetail detail = new LookupDetail();
		// A random id on each call means the second detail for the same code differs only by id,
		// and it is refused because of the code.
		detail.setLookupDtlId(UUID.randomUUID());
		detail.setLookupHdrId("SALUTATION");
		detail.setLookupCode(code);
		detail.setLookupValue(code + ".");
		detail.setDescription(code);
		detail.setActiveStatus((short) 1);
		return detail;
	}

	@Test
	public void createApprovedThenListed() throws Exception {
		login(ADMIN, "admin");
		LookupDetail detail = newDetail("PROF");
		// The detail is passed as both new and reference version with no old one; a second detail
		// with the same code is refused while the first waits, and the code is not listed until
		// approval.
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_INSERT, engine().submitLookup(TransactionType.CREATE_BUSINESS_PARAMETER, detail, detail, null));
		assertEquals("the code waits for approval", ReturnCode.CODE_ALREADY_USED_IN_PENDING,
				engine().submitLookup(TransactionType.CREATE_BUSINESS_PARAMETER, newDetail("PROF"), null, null));
		assertFalse(listed("SALUTATION", "PROF"));

		login(CHECKER, "checker");
		AVMApplicationData pending = find(avm().getPendingApprovalByApproverIdAndTrxType(CHECKER, CREATE), "PROF");
		assertNotNull(pending);
		engine().authorizeLookup(pending);
		assertTrue(listed("SALUTATION", "PROF"));
		// Once approved, the same code is refused as already existing.
		assertEquals("a code is unique in its category", ReturnCode.DATA_ALREADY_EXISTS,
				engine().submitLookup(TransactionType.CREATE_BUSINESS_PARAMETER, newDetail("PROF"), null, null));
	}

	@Test
	public void editRejectedComesBackToMaker() throws Exception {
		login(ADMIN, "admin");
		// This seeded detail has code ISLAM and value Islam, as the rejection check below shows.
		LookupDetail stored = engine().loadLookupdetail(UUID.fromString("71400000-0000-0000-0000-000000000004"));
		stored.setLookupValue("Moslem");
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE, engine().submitLookup(TransactionType.UPDATE_BUSINESS_PARAMETER, stored, stored, null));

		login(CHECKER, "checker");
		AVMApplicationData pending = find(avm().getPendingApprovalByApproverIdAndTrxType(CHECKER, UPDATE), "ISLAM");
		// The rejection gets the edited object; the stored value stays Islam, and the maker later
		// sees the remark.
		engine().rejectLookup(pending, "No", stored);
		assertEquals("Islam", engine().loadLookupdetail(stored.getLookupDtlId()).getLookupValue());

		login(ADMIN, "admin");
		assertEquals("No", find(avm().getRejectedTransactions(ADMIN, UPDATE), "ISLAM").getRemarks());
	}
}
