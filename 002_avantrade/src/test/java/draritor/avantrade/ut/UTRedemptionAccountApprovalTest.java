/*
 * Tests that an approved redemption account file blocks the approval of another file naming the
 * same account. submit signs the maker in, builds a one-row upload group for the given file name
 * and account number, and asserts UPLOAD_SUCCESS. waiting signs the checker in and finds the
 * queued item by file name. Two files naming one account both wait; the first is approved, and the
 * duplicate check then counts the account against the second.
 */
package draritor.avantrade.ut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.Test;

import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.support.ApprovalTestSupport;
import draritor.avantrade.ut.model.domain.UTRedemptionAccountUpload;
import draritor.avantrade.ut.model.domain.UTTransactionUploadGroup;
import draritor.avantrade.ut.model.engine.UTTransactionUploadEngine;
import draritor.avm.domain.AVMApplicationData;

/**
 * The approval of redemption account files, submitted through UTTransactionUploadEngine as the S-INVEST
 * import submits them and approved as RedemptionAccountDetailApprovalComposer does: an account registered by an
 * approved file blocks the approval of another file naming it.
 */
public class UTRedemptionAccountApprovalTest extends ApprovalTestSupport {

	/**
	 * The unchecked warning comes from the generic array new List[]. Its single list is one row of
	 * four values, with the account number third.
	 */
	@SuppressWarnings("unchecked")
	private static UTTransactionUploadGroup submit(String fileName, String accountNo) throws Exception {
		maker();
		UTRedemptionAccountUpload upload = new UTRedemptionAccountUpload();
		upload.setRedmAcctGroupId(accountNo, UUID.randomUUID());
		upload.setFileUploadId(UUID.randomUUID());
		upload.setFileName(fileName);
		upload.setRedemptionAccounts(new List[] { new ArrayList<Object>(Arrays.asList("1", "Bank Satu", accountNo, "Budi Santoso")) });
		UTTransactionUploadGroup group = new UTTransactionUploadGroup();
		group.setUtTransactionUploadGroupId(UUID.randomUUID());
		group.setRedemptionAccountUpload(upload);
		UTTransactionUploadEngine engine = bean("UTTransactionUploadEngine");
		assertEquals(ReturnCode.UPLOAD_SUCCESS, engine.submitTransactionUpload(TransactionType.CREATE_REDEMPTION_ACCOUNT, Module.REDEMPTION_ACCOUNT, group));
		return group;
	}

	private static AVMApplicationData waiting(String fileName) throws Exception {
		checker();
		// The filter casts every queued CREATE_REDEMPTION_ACCOUNT payload to
		// UTTransactionUploadGroup and compares file names, so only redm-1.txt's group matches.
		return toApprove(TransactionType.CREATE_REDEMPTION_ACCOUNT,
				o -> fileName.equals(((UTTransactionUploadGroup) o).getRedemptionAccountUpload().getFileName()));
	}

	@Test
	public void anApprovedFileRegistersItsAccountsOnce() throws Exception {
		UTTransactionUploadEngine engine = bean("UTTransactionUploadEngine");
		UTTransactionUploadGroup first = submit("redm-1.txt", "1234567890");
		UTTransactionUploadGroup second = submit("redm-2.txt", "1234567890");
		AVMApplicationData item = waiting("redm-1.txt");
		assertNotNull(item);
		// Before approval the count for the first file is 0, although the second waiting file
		// names the same account. Waiting files are thus not counted against each other.
		assertEquals(0, engine.checkDuplicateRedAcc(first.getRedemptionAccountUpload().getFileUploadId()));
		assertEquals(ReturnCode.UPLOAD_SUCCESS, engine.authorizeTransactionUpload(Module.REDEMPTION_ACCOUNT, item));
		// Approval writes exactly one APP row for the account, after which the second file's
		// duplicate count is 1.
		assertEquals(1, number("SELECT COUNT(*) FROM UT_REDM_ACCT_STG WHERE ACCOUNT_NO = ? AND STATUS = 'APP'", "1234567890"));
		assertEquals("the second file names a registered account", 1,
				engine.checkDuplicateRedAcc(second.getRedemptionAccountUpload().getFileUploadId()));
	}
}
