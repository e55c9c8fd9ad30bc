/*
 * Follows one subscription file through the approval cycle. The maker submits it, the checker
 * rejects it, the maker takes it back from the rejected list and resubmits it, and the checker
 * approves it. The file carries one detail row whose upload detail id becomes the placed order's
 * TRANSACTION_ID, and that is how placed() finds it. Approval items are matched by file name, so
 * each test needs a file name that no other test submits.
 */
package draritor.avantrade.ut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.UUID;

import org.junit.Test;

import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.support.ApprovalTestSupport;
import draritor.avantrade.ut.model.domain.UploadSubscriptionFile;
import draritor.avantrade.ut.model.domain.UploadSubscriptionFileDetail;
import draritor.avantrade.ut.model.engine.UploadSubscriptionFileEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

/**
 * The subscription files that the S-INVEST import submits (as ImportDataEngine builds them), approved,
 * rejected and resubmitted through UploadSubscriptionFileEngine as the approval and rejected pages call it.
 */
public class UTSubscriptionFileApprovalTest extends ApprovalTestSupport {

	/** PT Maju Bersama's account IA34000001 and the Mandiri Balanced Fund MAMBF of the seed, named as the import names them. */
	private static UploadSubscriptionFile submit(String fileName) throws Exception {
		// Submission is made as the maker.
		maker();
		UploadSubscriptionFileDetail row = new UploadSubscriptionFileDetail();
		row.setUploadDetailId(UUID.randomUUID());
		// The CIF is read from the seeded customer rather than written into the test.
		row.setCustomerId(number("SELECT CIF FROM CUSTOMER WHERE CUSTOMER_ID = ?", "52200000-0000-0000-0000-000000000002"));
		row.setInvAccId("IA34000001");
		// Account and fund are given by their codes, not by their ids.
		row.setProductId("MAMBF");
		row.setTrxCurrency("IDR");
		row.setTrxDate(new Date());
		row.setPriceDate(new Date());
		row.setTrxAmount(new BigDecimal("300000"));
		UploadSubscriptionFile file = new UploadSubscriptionFile();
		file.setUploadSubscriptionFileId(UUID.randomUUID());
		file.setFileUploadId(UUID.randomUUID());
		file.setSubscriptions(Arrays.asList(row));
		file.setFileName(fileName);
		// The count agrees with the single row in the list.
		file.setSubscriptionCount(1);
		UploadSubscriptionFileEngine engine = bean("UploadSubscriptionFileEngine");
		assertEquals(ReturnCode.UPLOAD_SUCCESS, engine.submitUploadSubscriptionFile(TransactionType.CREATE_UPLOAD_SUBSCRIPTION_FILE,
				Module.UPLOAD_SUBSCRIPTION_FILE, file));
		return file;
	}

	/**
	 * Switches to the checker and picks the pending item carrying this file name.
	 */
	private static AVMApplicationData waiting(String fileName) throws Exception {
		checker();
		return toApprove(TransactionType.CREATE_UPLOAD_SUBSCRIPTION_FILE, o -> fileName.equals(((UploadSubscriptionFile) o).getFileName()));
	}

	/**
	 * Counts approved orders whose id is the file's detail id: 0 before approval and 1 after it.
	 */
	private static long placed(UploadSubscriptionFile file) throws Exception {
		return number("SELECT COUNT(*) FROM UT_TRANSACTION WHERE TRANSACTION_ID = ? AND TRX_TYPE = 10 AND TRX_STATUS = 'APP'",
				file.getSubscriptions().get(0).getUploadDetailId());
	}

	@Test
	public void aRejectedFileIsResubmittedAndItsApprovalPlacesTheSubscriptions() throws Exception {
		UploadSubscriptionFile file = submit("subs-4201.txt");
		UploadSubscriptionFileEngine engine = bean("UploadSubscriptionFileEngine");
		AVMApplicationData item = waiting("subs-4201.txt");
		assertNotNull(item);
		// This engine reports a rejection as UPLOAD_SUCCESS. The file passed to the rejection is
		// the one deserialised from the item.
		assertEquals(ReturnCode.UPLOAD_SUCCESS, engine.rejectTransactionUpload(item, Module.UPLOAD_SUBSCRIPTION_FILE, "Wrong amount",
				(UploadSubscriptionFile) Serialization.deserializedObject(item.getSerializedData())));
		// A rejected file places nothing.
		assertEquals(0, placed(file));

		maker();
		// Back as maker, the rejected item is found by the same file name.
		AVMApplicationData back = rejected(TransactionType.CREATE_UPLOAD_SUBSCRIPTION_FILE, o -> "subs-4201.txt".equals(((UploadSubscriptionFile) o).getFileName()));
		assertNotNull(back);
		assertEquals(ReturnCode.UPLOAD_SUCCESS, engine.resubmitUploadSubscriptionFile(back,
				(UploadSubscriptionFile) Serialization.deserializedObject(back.getSerializedData())));
		// waiting() is called again because resubmission queues a new item for the checker.
		assertEquals(ReturnCode.UPLOAD_SUCCESS, engine.approveUploadSubscriptionFile(Module.UPLOAD_SUBSCRIPTION_FILE, waiting("subs-4201.txt")));
		assertEquals(1, placed(file));
		// Approval also marks the file's own row APP.
		assertEquals(1, number("SELECT COUNT(*) FROM UT_SUBS_UPLOAD_FILE WHERE FILE_UPLOAD_ID = ? AND STATUS = 'APP'", file.getFileUploadId()));
	}
}
