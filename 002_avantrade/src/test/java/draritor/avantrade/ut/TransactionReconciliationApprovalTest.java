/*
 * Checks a reconciliation file from import through approval or rejection. upload() builds a file
 * with a random name from lines made by line(). processImportFile() fills each line's result in
 * place and puts the file into approval. waiting() finds the file in the approval store by its
 * name. The checker then authorises or rejects it, and the tests count the stored rows through
 * STORED. dropRecords() deletes every TR-45 row after each test, so each count starts from zero.
 */
package draritor.avantrade.ut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;

import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.support.ApprovalTestSupport;
import draritor.avantrade.ut.model.domain.TransactionReconciliation;
import draritor.avantrade.ut.model.domain.TransactionReconciliationUpload;
import draritor.avantrade.ut.model.engine.TransactionReconcileEngine;
import draritor.avm.domain.AVMApplicationData;

/**
 * Transaction reconciliation through the engine as the upload and approval screens call it (the shipped
 * Spring context, mappers, schema and seed on H2): the fund house's lines are compared with the bank's
 * seeded subscriptions TR-4500001/2 and the file waits for approval (the same file name again is refused
 * while it waits); approved, its lines are stored with their results; rejected (the engine rejects and
 * then cancels it), nothing is stored and nothing waits.
 */
public class TransactionReconciliationApprovalTest extends ApprovalTestSupport {

	/**
	 * Ends on "RECON_RESULT = " so callers append a quoted result literal and, if needed, further
	 * conditions, then bind the transaction number.
	 */
	private static final String STORED = "SELECT COUNT(*) FROM UT_TRANSACTION_RECONCILIATION WHERE TRANS_NO = ? AND RECON_RESULT = ";

	@After
	public void dropRecords() throws Exception {
		// Removes the rows stored by an approval; the pattern covers both seeded transaction
		// numbers that the tests use.
		execute("DELETE FROM UT_TRANSACTION_RECONCILIATION WHERE TRANS_NO LIKE 'TR-45%'");
	}

	private static TransactionReconcileEngine engine() {
		return bean("TransactionReconcileEngine");
	}

	/** One line of the file as the upload page reads it. */
	private static TransactionReconciliation line(String trxNo, String date, String product, String amount) {
		// Every field is a string as the file carries it, and the type is always "Subscription"
		// with a fee of "0", so only number, date, product and amount vary between lines.
		TransactionReconciliation trans = new TransactionReconciliation();
		trans.setTransNo(trxNo);
		trans.setTransDate(date);
		trans.setTransType("Subscription");
		trans.setProductName(product);
		trans.setSinvestTransAmount(amount);
		trans.setSinvestTransFee("0");
		return trans;
	}

	private static TransactionReconciliationUpload upload(TransactionReconciliation... lines) throws Exception {
		// Another area's test removes the customer's investment accounts: the seeded one stands again.
		execute("MERGE INTO INVESTMENT_ACCOUNT (INV_ACCOUNT_ID, INV_ACCOUNT_NO, CUSTOMER_ID) KEY (INV_ACCOUNT_ID) VALUES (?, ?, ?)",
				UUID.fromString("73400000-0000-0000-0000-000000000201"), "IA34000001",
				UUID.fromString("52200000-0000-0000-0000-000000000002"));
		TransactionReconciliationUpload upload = new TransactionReconciliationUpload();
		// A random file name keeps the same-name refusal and the waiting() lookup confined to this
		// upload, even when an earlier file still waits.
		upload.setFileName("trx-" + UUID.randomUUID() + ".txt");
		upload.setData(Arrays.asList(lines));
		return upload;
	}

	private static AVMApplicationData waiting(final TransactionReconciliationUpload upload) throws Exception {
		// Matches the file name only; the cast assumes every pending item of this type is a
		// TransactionReconciliationUpload.
		return toApprove(TransactionType.CREATE_TRANSACTION_RECONCILIATION_RECORD,
				p -> upload.getFileName().equals(((TransactionReconciliationUpload) p).getFileName()));
	}

	@Test
	public void fileWaitsAndIsStoredOnApproval() throws Exception {
		// The first amount is written as "1000000.0" and still gives MATCH, so the comparison is
		// by value and not by text; 2000000 differs from the seeded subscription and is flagged on
		// unit/amount.
		TransactionReconciliationUpload upload = upload(line("TR-4500001", "20261214", "Mandiri Balanced Fund", "1000000.0"),
				line("TR-4500002", "20261214", "Mandiri Balanced Fund", "2000000"));
		maker();
		// Results are written back onto the same line objects, which the next two assertions read.
		engine().processImportFile(upload);
		assertEquals("MATCH", upload.getData().get(0).getReconResult());
		assertEquals("UNMATCH - UNIT/AMOUNT", upload.getData().get(1).getReconResult());
		// Importing has already put the file into approval, so submitting it again under the same
		// name is refused.
		assertEquals(ReturnCode.DATA_ALREADY_EXISTS_IN_PENDING_APPROVAL, engine().submitReconcileData(upload));

		AVMApplicationData data = waiting(upload);
		assertNotNull(data);
		checker();
		// Approval is reported with the unlock code; the lines are stored only from this point on.
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_UNLOCK, engine().authorizeSubmittedData(data));
		// LAST_APPROVED_BY must be the checker's user name, showing the rows are stored under the
		// approver and not the uploader.
		assertEquals(1, number(STORED + "'MATCH' AND LAST_APPROVED_BY = 'checker'", "TR-4500001"));
		assertEquals(1, number(STORED + "'UNMATCH - UNIT/AMOUNT'", "TR-4500002"));
		// Once the file is approved, it no longer waits in the approval store.
		assertNull(waiting(upload));
	}

	@Test
	public void rejectedFileIsNotStored() throws Exception {
		TransactionReconciliationUpload upload = upload(line("TR-4500001", "20261201", "Batavia Dividend Fund", "1000000"));
		maker();
		engine().processImportFile(upload);
		// The product name differs from the seeded order, so this line fails on product before any
		// amount is compared.
		assertEquals("UNMATCH - PRODUCT", upload.getData().get(0).getReconResult());
		checker();
		// Rejecting also answers with the unlock code, the same as approval.
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_UNLOCK, engine().rejectedSubmittedData(waiting(upload), "Wrong file"));
		assertEquals(0, number("SELECT COUNT(*) FROM UT_TRANSACTION_RECONCILIATION WHERE TRANS_NO = ?", "TR-4500001"));
		assertNull(waiting(upload));
		maker();
		// Signed in as the maker again: the rejected list for ADMIN is empty as well, so the file
		// leaves no rejected item behind.
		assertEquals(0, avm().getRejectedTransactions(ADMIN, TransactionType.CREATE_TRANSACTION_RECONCILIATION_RECORD.getCode()).size());
	}
}
