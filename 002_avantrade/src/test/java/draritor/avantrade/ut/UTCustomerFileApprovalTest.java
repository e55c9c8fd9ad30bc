/*
 * Runs one customer-file row through the whole approval cycle: it is submitted through the import
 * engine, rejected by the checker, fetched back by the maker, resubmitted and approved. row builds
 * the single detail and submit sends it as the maker. waiting switches to the checker before
 * searching the approval queue, so each step must run under the user that owns it. The assertions
 * then read the database through ApprovalTestSupport's number helper to check the customer,
 * branch, investment accounts and settlement account that approval creates.
 */
package draritor.avantrade.ut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.UUID;

import org.junit.Test;

import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.sinvest.model.engine.ImportDataEngine;
import draritor.avantrade.support.ApprovalTestSupport;
import draritor.avantrade.ut.model.domain.UploadCustomerPersonal;
import draritor.avantrade.ut.model.domain.UploadCustomerPersonalDetail;
import draritor.avantrade.ut.model.domain.UploadSubscriptionFileDetail;
import draritor.avantrade.ut.model.engine.UploadCustomerPersonalEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

/**
 * The customer (personal) files that the S-INVEST import submits (ImportDataEngine as the confirm page calls
 * it), rejected, resubmitted and approved through UploadCustomerPersonalEngine as the approval and rejected pages call it.
 */
public class UTCustomerFileApprovalTest extends ApprovalTestSupport {

	/** A row as the import page reads it, naming the seeded branch 00101, sales RM001 and lookup codes. */
	private static UploadCustomerPersonalDetail row(long cif, String settlementAccount) {
		// Every lookup field is filled, so the approval path has nothing missing to refuse; the
		// branch is given as "101" and the final assertion finds it as branch code 00101.
		UploadCustomerPersonalDetail d = new UploadCustomerPersonalDetail();
		d.setUploadDetailId(UUID.randomUUID());
		d.setCustomerCif(cif);
		// The bank CIF is zero-padded to twelve digits, so CIF 4201 becomes "000000004201".
		d.setCifBank(String.format("%012d", cif));
		d.setBranchId("101");
		d.setFirstName("Dewi");
		d.setLastName("Lestari");
		d.setGender(2);
		// The birth date is the epoch, a fixed past date that does not depend on the clock.
		d.setBirthDate(new Date(0));
		d.setCitizenship(1);
		d.setSegment("REG");
		d.setIncome("I1");
		d.setProfession("EMP");
		d.setEducationBackground("S1");
		d.setReligion("ISLAM");
		d.setCountryCode("ID");
		d.setIdNumber("3171000000000042");
		d.setIdOwnerName("Dewi Lestari");
		d.setIdTypePersonal("NID");
		d.setMaritalStatus("3");
		d.setInterest("UT");
		d.setRelationshipOfficerCode("RM001");
		d.setRiskProfile("CONS");
		d.setCustomerRiskProfile("CONS");
		d.setInvestmentPurpose("GRW");
		d.setSourceOfFunds("SAL");
		d.setAddress1("Jl. Sudirman 1");
		d.setCity("JKT");
		d.setSettlementAccountNumberIDR(settlementAccount);
		d.setStatementType(2);
		return d;
	}

	/**
	 * maker() runs before the engine call, so the import is recorded as the maker's; the empty
	 * Object[] list and the empty subscription list leave only the customer detail to import.
	 */
	private static ReturnCode submit(String fileName, UploadCustomerPersonalDetail detail) throws Exception {
		maker();
		ImportDataEngine engine = bean("importDataEngine");
		return engine.processImportFile(fileName, "CUSTOMER_PERSONAL", new ArrayList<Object[]>(), null, null, null,
				new ArrayList<UploadCustomerPersonalDetail>(Arrays.asList(detail)), new ArrayList<UploadSubscriptionFileDetail>(), "test");
	}

	/**
	 * checker() is called first, so the approval queue is searched as the checker; the filter
	 * matches the deserialized UploadCustomerPersonal by file name.
	 */
	private static AVMApplicationData waiting(String fileName) throws Exception {
		checker();
		return toApprove(TransactionType.CREATE_UPLOAD_CUSTOMER_PERSONAL, o -> fileName.equals(((UploadCustomerPersonal) o).getFileName()));
	}

	@Test
	public void aRejectedFileIsResubmittedAndItsApprovalCreatesTheCustomer() throws Exception {
		UploadCustomerPersonalEngine engine = bean("UploadCustomerPersonalEngine");
		assertEquals(ReturnCode.UPLOAD_SUCCESS, submit("cust-4201.xlsx", row(4201, "4201000001")));
		// While the file is still waiting, the duplicate check already reports its CIF once, so a
		// second file with the same CIF is refused before approval.
		assertEquals("a CIF of a waiting file is refused", 1, engine.checkDuplicateCIFTrxCustomer("4201"));

		AVMApplicationData item = waiting("cust-4201.xlsx");
		assertNotNull(item);
		engine.rejectTransactionUpload(item, Module.UPLOAD_CUSTOMER_PERSONAL, "Wrong branch",
				(UploadCustomerPersonal) Serialization.deserializedObject(item.getSerializedData()));
		// Rejecting must not create the customer; the CIF table stays empty for 4201.
		assertEquals(0, number("SELECT COUNT(*) FROM CUSTOMER WHERE CIF = ?", 4201));

		// Rejected items are fetched and resubmitted as the maker, so the user is switched back
		// before the lookup.
		maker();
		AVMApplicationData back = rejected(TransactionType.CREATE_UPLOAD_CUSTOMER_PERSONAL,
				o -> "cust-4201.xlsx".equals(((UploadCustomerPersonal) o).getFileName()));
		assertNotNull(back);
		engine.resubmitUploadCustomerPersonal(back, (UploadCustomerPersonal) Serialization.deserializedObject(back.getSerializedData()));
		// The argument waiting(...) is evaluated first, so checker() runs before
		// approveUploadCustomerPersonal is called.
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_INSERT, engine.approveUploadCustomerPersonal(Module.UPLOAD_CUSTOMER_PERSONAL, waiting("cust-4201.xlsx")));

		// The approved customer must point to the branch resolved from "101" and carry both a risk
		// profile and a client code.
		assertEquals(1, number("SELECT COUNT(*) FROM CUSTOMER C JOIN BRANCH B ON B.BRANCH_ID = C.BRANCH_ID WHERE C.CIF = ? AND B.BRANCH_CODE = '00101'"
				+ " AND C.RISK_PROFILE_ID IS NOT NULL AND C.CLIENT_CODE IS NOT NULL", 4201));
		// One imported row must produce two investment accounts, and each must have a mapping row.
		assertEquals("two investment accounts, each with its client code", 2, number("SELECT COUNT(*) FROM INVESTMENT_ACCOUNT I"
				+ " JOIN CUSTOMER C ON C.CUSTOMER_ID = I.CUSTOMER_ID JOIN INV_ACCOUNT_MAPPING M ON M.INV_ACCOUNT_ID = I.INV_ACCOUNT_ID WHERE C.CIF = ?", 4201));
		// The IDR settlement account number given in the row becomes exactly one settlement
		// account.
		assertEquals(1, number("SELECT COUNT(*) FROM SETTLEMENT_ACCOUNT WHERE STL_ACCOUNT_NO = ?", "4201000001"));
		// After approval the CIF counts once among existing customers, which is the check that
		// stops it from being imported again.
		assertEquals("the CIF is now a customer's", 1, engine.countCustomerPersonalIntegrityInCustomer("4201"));
	}
}
