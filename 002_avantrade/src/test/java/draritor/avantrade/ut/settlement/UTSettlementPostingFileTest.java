/*
 * Runs the settlement posting-file steps in order: generate, post, then update with the bank's
 * result. Each test starts with maker() and PostingFileEngine. The tests check the process and
 * settlement statuses in UT_TRANSACTION and TRX_SETTLEMENT and read the written files under
 * ncbs/out. Every generate test calls the same generate again and expects DATA_EMPTY, because
 * orders already in a batch are not picked a second time.
 */
package draritor.avantrade.ut.settlement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import org.junit.Test;

import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.ProcessStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SettlementStatus;
import draritor.avantrade.foundation.model.constant.TransactionFlowStatus;
import draritor.avantrade.foundation.model.constant.TransactionId;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.SettlementIntegration;
import draritor.avantrade.foundation.model.domain.SettlementProcess;
import draritor.avantrade.support.ApprovalTestSupport;
import draritor.avantrade.ut.model.constant.SettlementType;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.engine.PostingFileEngine;

/**
 * The UT settlement posting files as their screens run them (the shipped Spring context, mappers, schema
 * and seed on H2): the blocking amount batch of the seeded subscriptions is generated once; a seeded
 * subscription file generated today is posted and updated with the bank's result, which settles the order.
 */
public class UTSettlementPostingFileTest extends ApprovalTestSupport {

	@Test
	public void blockingAmountBatchIsGeneratedOnce() throws Exception {
		maker();
		PostingFileEngine engine = bean("UTPostingFileEngine");
		// The blocking batch is generated with an empty list of trx types.
		assertEquals(ReturnCode.UT_SETTLEMENT_POSTING_FILE_SUCCESFULLY_GENERATED, engine.postingFileGenerateDanamon(
				TransactionType.GENERATE_UT_BLOCKING_AMOUNT_SETTLEMENT_BATCH, new ArrayList<Short>(), "trace"));
		// After generating, ST-3900013 is at PRE_BLOCKING_POSTING and ST-3900014's settlement is
		// marked Generated.
		assertEquals(ProcessStatus.PRE_BLOCKING_POSTING.getCode(), text("SELECT PROCESS_STATUS FROM UT_TRANSACTION WHERE TRX_NO = ?", "ST-3900013"));
		assertEquals((long) SettlementStatus.Generated.getCode(), number("SELECT S.SETTLEMENT_STATUS FROM TRX_SETTLEMENT S JOIN UT_TRANSACTION T "
				+ "ON T.TRANSACTION_ID = S.TRX_ID WHERE T.TRX_NO = ?", "ST-3900014"));
		assertEquals(ReturnCode.DATA_EMPTY, engine.postingFileGenerateDanamon(
				TransactionType.GENERATE_UT_BLOCKING_AMOUNT_SETTLEMENT_BATCH, new ArrayList<Short>(), "trace"));
		// The batch's WMS file is written to the posting file output folder, and Post lists the batch
		SettlementProcess batch = null;
		// The loop keeps the last batch the engine returns for the blocking settlement type.
		for (SettlementProcess generated : engine.getUTPostSettlementBatch(TransactionFlowStatus.GENERATED.getCode(),
				TransactionId.UT.toString(), Arrays.asList(SettlementType.BLOCKING_AMOUNT.getCode()))) {
			batch = generated;
		}
		assertTrue(batch.getBatchFileName().startsWith("WMS."));
		// The WMS file is read as UTF-8 from ncbs/out in the working directory; each order appears
		// as its trx number followed by '|'.
		String file = new String(java.nio.file.Files.readAllBytes(ContextHelper.getWorkingDirectory("ncbs/out/" + batch.getBatchFileName()).toPath()),
				java.nio.charset.StandardCharsets.UTF_8);
		assertTrue(file.contains("ST-3900013|") && file.contains("ST-3900014|"));
	}

	@Test
	public void postedSubscriptionFileIsUpdatedWithTheBankResult() throws Exception {
		maker();
		PostingFileEngine engine = bean("UTPostingFileEngine");
		SettlementProcess file = null;
		for (SettlementProcess generated : engine.getUTPostSettlementBatch(TransactionFlowStatus.GENERATED.getCode(),
				TransactionId.UT.toString(), Arrays.asList(SettlementType.SUBSCRIPTION.getCode(), SettlementType.REDEMPTION.getCode()))) {
			// The seeded subscription file is picked out by its exact batch file name.
			if ("WMS.SB-3900011.txt".equals(generated.getBatchFileName())) {
				file = generated;
			}
		}
		assertNotNull(file);
		assertEquals(ReturnCode.UT_SETTLEMENT_POSTING_FILE_SUCCESFULLY_POSTED,
				engine.postingFilePost(TransactionType.POST_UT_SUBSCRIPTION_SETTLEMENT_BATCH, file));
		// Posting moves the file's order to PRE_UPDATE_STATUS, where it waits for the bank's
		// result.
		assertEquals(ProcessStatus.PRE_UPDATE_STATUS.getCode(), text("SELECT PROCESS_STATUS FROM UT_TRANSACTION WHERE TRX_NO = ?", "ST-3900011"));

		// A bank result for ST-3900011 with a journal number, error code "0000" and description
		// "Success".
		SettlementIntegration result = new SettlementIntegration();
		result.setIntegrationId(UUID.randomUUID());
		result.setTrxNo("ST-3900011");
		result.setJournalNo("J3900011");
		result.setErrorCode("0000");
		result.setErrorDesc("Success");
		assertEquals(ReturnCode.UT_SETTLEMENT_POSTING_FILE_SUCCESFULLY_UPDATED, engine.postingFileUpdated(Arrays.asList(result)));
		// The successful result moves the order on to PRE_BATCH_ORDER and marks its settlement
		// Settled.
		assertEquals(ProcessStatus.PRE_BATCH_ORDER.getCode(), text("SELECT PROCESS_STATUS FROM UT_TRANSACTION WHERE TRX_NO = ?", "ST-3900011"));
		assertEquals((long) SettlementStatus.Settled.getCode(), number("SELECT S.SETTLEMENT_STATUS FROM TRX_SETTLEMENT S JOIN UT_TRANSACTION T "
				+ "ON T.TRANSACTION_ID = S.TRX_ID WHERE T.TRX_NO = ?", "ST-3900011"));
	}

	@Test
	public void subscriptionNcbsFileIsGeneratedEncrypted() throws Exception {
		maker();
		PostingFileEngine engine = bean("UTPostingFileEngine");
		assertEquals(ReturnCode.UT_SETTLEMENT_POSTING_FILE_SUCCESFULLY_GENERATED, engine.postingFileGenerateDanamon(
				TransactionType.GENERATE_UT_SUBSCRIPTION_SETTLEMENT_BATCH, Arrays.asList(TrxType.SUBSCRIPTION.getCode()), "trace"));
		assertEquals(ProcessStatus.PRE_FILE_POSTING.getCode(), text("SELECT PROCESS_STATUS FROM UT_TRANSACTION WHERE TRX_NO = ?", "ST-3900021"));
		// The file name is read from the settlement row whose retry flag is 0.
		String fileName = text("SELECT S.CASA_CASA_ESCROW_FILENAME FROM TRX_SETTLEMENT S JOIN UT_TRANSACTION T "
				+ "ON T.TRANSACTION_ID = S.TRX_ID WHERE T.TRX_NO = ? AND S.POSTING_FILE_PHASE_NEED_RETRY = 0", "ST-3900022");
		assertTrue(fileName.startsWith("UTSUBP1") && fileName.endsWith(".HIT"));
		byte[] cipher = java.nio.file.Files.readAllBytes(ContextHelper.getWorkingDirectory("ncbs/out/" + fileName).toPath());
		// ISO-8859-1 maps each byte to one char, so any bytes can be searched; the trx number must
		// not appear in clear.
		assertFalse(new String(cipher, java.nio.charset.StandardCharsets.ISO_8859_1).contains("ST-3900022"));
		// Nothing left to generate
		assertEquals(ReturnCode.DATA_EMPTY, engine.postingFileGenerateDanamon(
				TransactionType.GENERATE_UT_SUBSCRIPTION_SETTLEMENT_BATCH, Arrays.asList(TrxType.SUBSCRIPTION.getCode()), "trace"));
	}

	@Test
	public void redemptionNcbsPhaseOneFileIsGenerated() throws Exception {
		maker();
		PostingFileEngine engine = bean("UTPostingFileEngine");
		assertEquals(ReturnCode.UT_SETTLEMENT_POSTING_FILE_SUCCESFULLY_GENERATED, engine.postingFileGenerateDanamon(
				TransactionType.GENERATE_UT_REDEMPTION_SETTLEMENT_BATCH, Arrays.asList(TrxType.REDEMPTION.getCode()), "trace"));
		assertEquals(ProcessStatus.PRE_FILE_POSTING.getCode(), text("SELECT PROCESS_STATUS FROM UT_TRANSACTION WHERE TRX_NO = ?", "RT-3900031"));
		// The redemption batch records phase REDM_PF_P1 on the settlement.
		assertEquals("REDM_PF_P1", text("SELECT S.POSTING_FILE_PHASE FROM TRX_SETTLEMENT S JOIN UT_TRANSACTION T "
				+ "ON T.TRANSACTION_ID = S.TRX_ID WHERE T.TRX_NO = ?", "RT-3900032"));
		assertEquals(ReturnCode.DATA_EMPTY, engine.postingFileGenerateDanamon(
				TransactionType.GENERATE_UT_REDEMPTION_SETTLEMENT_BATCH, Arrays.asList(TrxType.REDEMPTION.getCode()), "trace"));
	}
}
