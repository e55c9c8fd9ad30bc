package draritor.avantrade.ut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.util.GenericForwardComposer;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.report.ZkExecutionTestSupport;
import draritor.avantrade.ut.model.constant.TrxTypeFee;
import draritor.avantrade.ut.model.domain.ManagementFeePostingFile;
import draritor.avantrade.ut.model.domain.Posting_fee_header;
import draritor.avantrade.ut.model.engine.PostingFileEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.avantrade.ut.web.managementfeepostingfile.controller.MainManagementFeePostingFileRejected;
import draritor.avantrade.ut.web.managementfeepostingfile.controller.ManagementFeePostingFileResubmitComposer;
import draritor.avantrade.ut.web.switchingfeepostingfile.controller.MainSwitchingFeePostingFileRejected;
import draritor.avantrade.ut.web.switchingfeepostingfile.controller.SwitchingFeePostingFileResubmitComposer;
import draritor.avantrade.ut.web.upfrontfeepostingfile.controller.MainUpfrontFeePostingFileRejected;
import draritor.avantrade.ut.web.upfrontfeepostingfile.controller.UpfrontFeePostingFileResubmitComposer;

/**
 * The posting fee window through PostingFileEngine as UTPostingFeeDetailComposer and
 * UTPostingFeePostComposer call it (shipped Spring context, mappers, schema and seed on H2): the period after
 * the seeded files gives a subscription and a switching fee file of the seeded settled orders, each listed to
 * post and posted with its rows; the files made here are dropped afterwards.
 */
public class UTPostingFeeTest extends ZkExecutionTestSupport {

	private final List<String> made = new ArrayList<String>();

	@After
	public void dropFiles() throws Exception {
		for (String file : made) {
			execute("DELETE FROM UT_POSTING_FEE_DETAIL WHERE POSTING_FEE_HDR_ID IN (SELECT POSTING_FEE_HDR_ID FROM UT_POSTING_FEE_HEADER WHERE FILE_NAME = ?)", file);
			execute("DELETE FROM UT_POSTING_FEE_HEADER WHERE FILE_NAME = ?", file);
		}
	}

	@Test
	public void subscriptionAndSwitchingFeeFilesAreGeneratedAndPosted() throws Exception {
		maker();
		PostingFileEngine engine = bean("UTPostingFileEngine");
		UTReferenceLookupEngine lookup = bean("UTReferenceLookupEngine");
		Date from = DateUtil.toDate("2026-12-12", "yyyy-MM-dd");
		Date to = DateUtil.toDate("2026-12-14", "yyyy-MM-dd");
		for (TrxTypeFee type : new TrxTypeFee[] { TrxTypeFee.SUBSCRIPTION, TrxTypeFee.SWITCHING }) {
			int code = type.getCode();
			// the window takes a period only from the day after the last file of the type
			assertEquals(DateUtil.toDate("2026-12-11", "yyyy-MM-dd"), lookup.getLastPostingFee(code));
			List<String> files = engine.generatePostingFee(from, to, code, null);
			made.addAll(files);
			assertEquals(1, files.size());
			assertEquals(to, lookup.getLastPostingFee(code));
			String text = new String(Files.readAllBytes(ContextHelper.getWorkingDirectory("ncbs/out/" + files.get(0)).toPath()), StandardCharsets.UTF_8);
			if (type == TrxTypeFee.SUBSCRIPTION) {
				assertTrue(text.contains("UT57-0001|IDR|10000|1100") && text.contains("UT57-0002|IDR|20000|2200"));
			} else {
				assertEquals("UT57-0003|IDR|5000|550\r\n", text);
			}
		}
		Posting_fee_header toPost = null;
		for (Posting_fee_header header : engine.listPostingFeeFile()) {
			if (made.contains(header.getFileName())) {
				assertEquals("360", header.getTransactionCurrency());
				toPost = header;
			}
		}
		UUID id = toPost.getPostingFeeHdrId();
		assertTrue(engine.postPostingFee(id));
		assertEquals("POS", text("SELECT STATUS FROM UT_POSTING_FEE_HEADER WHERE POSTING_FEE_HDR_ID = ?", id));
		assertEquals(0, number("SELECT COUNT(*) FROM UT_POSTING_FEE_DETAIL WHERE POSTING_FEE_HDR_ID = ? AND COALESCE(STATUS, '-') <> 'POS'", id));
		assertTrue(number("SELECT COUNT(*) FROM UT_POSTING_FEE_DETAIL WHERE POSTING_FEE_HDR_ID = ?", id) > 0);
		assertEquals(1, engine.listPostingFeeFile().stream().filter(h -> made.contains(h.getFileName())).count());
		assertTrue(!engine.postPostingFee(UUID.randomUUID()));
	}

	@Test
	public void theFeeRowsKeepTheirTransactionNumbers() throws Exception {
		maker();
		PostingFileEngine engine = bean("UTPostingFileEngine");
		List<String> files = engine.generatePostingFee(DateUtil.toDate("2026-12-12", "yyyy-MM-dd"),
				DateUtil.toDate("2026-12-14", "yyyy-MM-dd"), TrxTypeFee.SUBSCRIPTION.getCode(), null);
		made.addAll(files);
		assertEquals(2, number("SELECT COUNT(*) FROM UT_POSTING_FEE_DETAIL D JOIN UT_POSTING_FEE_HEADER H ON H.POSTING_FEE_HDR_ID = D.POSTING_FEE_HDR_ID"
				+ " WHERE H.FILE_NAME = ? AND D.REFERENCE IN ('UT57-0001', 'UT57-0002')", files.get(0)));
	}

	/**
	 * A rejected fee posting file on its resubmit page (the page in its main window): its exchange
	 * rate changed from 15000 to 16000, ticked and resubmitted; the confirmation gets the previous
	 * file and the resubmitted one.
	 */
	private Map<?, ?> resubmitWithNewRate(String zul, Window main, GenericForwardComposer composer) throws Exception {
		ManagementFeePostingFile file = new ManagementFeePostingFile();
		file.setAvmTrxId(UUID.randomUUID());
		file.setBeginDateRange("01032026");
		file.setProductName("Fund");
		file.setFeeAmountLcy(new BigDecimal("1000"));
		file.setExchangeRate(new BigDecimal("15000"));
		file.setTaxAmount(BigDecimal.ZERO);
		arg.put("lstPostingFile", new ArrayList<ManagementFeePostingFile>(Arrays.asList(file)));
		Window page = page(zul);
		main.appendChild(page);
		composer.doAfterCompose(page);
		Grid grid = (Grid) page.getFellow("grid");
		Object shown = ((List<?>) get(composer, "postingFiles")).get(0);
		Row row = new Row();
		grid.getRowRenderer().render(row, shown);
		Decimalbox rate = (Decimalbox) row.getChildren().get(5);
		rate.setValue(new BigDecimal("16000"));
		for (Iterator<?> it = rate.getListenerIterator(Events.ON_CHANGE); it.hasNext();) {
			((EventListener) it.next()).onEvent(new Event(Events.ON_CHANGE, rate));
		}
		row = new Row();
		grid.getRowRenderer().render(row, shown);
		((Checkbox) row.getFirstChild()).setChecked(true);
		composer.getClass().getMethod("onClick$btnResubmit", Event.class).invoke(composer, (Event) null);
		return opened.get(opened.size() - 1);
	}

	private static BigDecimal rate(Map<?, ?> args, String list) {
		return ((ManagementFeePostingFile) ((List<?>) args.get(list)).get(0)).getExchangeRate();
	}

	@Test
	public void managementFeeResubmitKeepsThePreviousRate() throws Exception {
		Map<?, ?> confirm = resubmitWithNewRate("ut/managementfeepostingfile/utManagementFeePostingFileResubmit.zul",
				new MainManagementFeePostingFileRejected(), new ManagementFeePostingFileResubmitComposer());
		assertEquals(new BigDecimal("16000"), rate(confirm, "lstPostingFile"));
		assertEquals(new BigDecimal("15000"), rate(confirm, "lstPrevPostingFile"));
	}

	@Test
	public void upfrontFeeResubmitKeepsThePreviousRate() throws Exception {
		Map<?, ?> confirm = resubmitWithNewRate("ut/upfrontfeepostingfile/utUpfrontFeePostingFileResubmit.zul",
				new MainUpfrontFeePostingFileRejected(), new UpfrontFeePostingFileResubmitComposer());
		assertEquals(new BigDecimal("16000"), rate(confirm, "lstPostingFile"));
		assertEquals(new BigDecimal("15000"), rate(confirm, "lstPrevPostingFile"));
	}

	@Test
	public void switchingFeeResubmitKeepsThePreviousRate() throws Exception {
		Map<?, ?> confirm = resubmitWithNewRate("ut/switchingfeepostingfile/utSwitchingFeePostingFileResubmit.zul",
				new MainSwitchingFeePostingFileRejected(), new SwitchingFeePostingFileResubmitComposer());
		assertEquals(new BigDecimal("16000"), rate(confirm, "lstPostingFile"));
		assertEquals(new BigDecimal("15000"), rate(confirm, "lstPrevPostingFile"));
	}
}
