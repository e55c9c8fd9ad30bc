/*
 * Checks the staging behind the transaction file upload screen. Rows of one source are cleared and
 * inserted through TransactionEngine, and the approved orders returned by listTransactionSTGAVM
 * are copied in under source AVANTRADE. The second test drives the composer's second upload
 * handler itself. Its status label is set by reflection, because no page wires the field in a
 * test.
 */
package draritor.avantrade.ut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.List;

import org.junit.Test;
import org.zkoss.zul.Label;

import draritor.avantrade.support.ApprovalTestSupport;
import draritor.avantrade.ut.model.domain.TransactionSTG;
import draritor.avantrade.ut.model.domain.TransactionSTGAVM;
import draritor.avantrade.ut.model.engine.TransactionEngine;
import draritor.avantrade.ut.web.utfile.controller.UTUploadTransactionFileComposer;

/**
 * The transaction file upload, through the engine calls of UTUploadTransactionFileComposer: a new
 * upload replaces the staged rows of its source, and AvanTrade's approved orders are staged as source AVANTRADE.
 */
public class UTTransactionFileUploadTest extends ApprovalTestSupport {

	/**
	 * Staged rows of one source.
	 */
	private static final String STAGED = "SELECT COUNT(*) FROM UT_TRANSACTION_STG WHERE SRC = ?";

	/**
	 * Fund, type, amount and switching id are fixed; only the id and the source vary.
	 */
	private static TransactionSTG row(String trxId, String src) {
		TransactionSTG row = new TransactionSTG();
		row.setTrx_id(trxId);
		row.setMf_id("MAMBF");
		row.setTrx_type(new BigDecimal(10));
		row.setAmount(new BigDecimal("250000"));
		row.setSwitching_ID("7");
		row.setSrc(src);
		return row;
	}

	@Test
	public void anUploadReplacesItsSourceAndTheOrdersAreCopied() throws Exception {
		maker();
		TransactionEngine engine = bean("UTTransactionEngine");
		// Clearing first makes the count independent of rows left by earlier runs.
		engine.deleteSTGUtTransactions("IG");
		assertEquals(1, engine.insertTransactionSTGApprove(row("IG-4201", "IG")));
		assertEquals(1, engine.insertTransactionSTGApprove(row("IG-4202", "IG")));
		// Deleting before the third insert, as a new upload does, leaves only IG-4203, so the
		// count is 1 rather than 3.
		engine.deleteSTGUtTransactions("IG");
		assertEquals(1, engine.insertTransactionSTGApprove(row("IG-4203", "IG")));
		assertEquals("the file uploaded before is replaced", 1, number(STAGED, "IG"));

		List<TransactionSTGAVM> orders = engine.listTransactionSTGAVM();
		assertTrue("the seeded approved orders", orders.size() >= 2);
		engine.deleteSTGUtTransactions("AVANTRADE");
		for (TransactionSTGAVM order : orders) {
			// Each copy takes the order number as its id and the fund's external code as its fund.
			TransactionSTG copy = row(order.getTrx_no(), "AVANTRADE");
			copy.setMf_id(order.getExternal_code());
			engine.insertTransactionSTGApprove(copy);
		}
		assertEquals(orders.size(), number(STAGED, "AVANTRADE"));
	}

	@Test
	public void theOrdersAreCopiedWhenNoneWereStagedBefore() throws Exception {
		maker();
		TransactionEngine engine = bean("UTTransactionEngine");
		engine.deleteSTGUtTransactions("AVANTRADE");
		UTUploadTransactionFileComposer composer = new UTUploadTransactionFileComposer();
		Label status = new Label();
		// The label field is private, so it is made accessible before the label is injected.
		Field field = UTUploadTransactionFileComposer.class.getDeclaredField("txtStatus2");
		field.setAccessible(true);
		field.set(composer, status);
		// Called with a null event; the handler stages the orders and writes its result into the
		// injected label.
		composer.onClick$btnUpload2(null);
		assertEquals("All Transaction Success", status.getValue());
		// Every listed order must be staged, with none left over from before, since the source was
		// cleared first.
		assertEquals(engine.listTransactionSTGAVM().size(), number(STAGED, "AVANTRADE"));
	}
}
