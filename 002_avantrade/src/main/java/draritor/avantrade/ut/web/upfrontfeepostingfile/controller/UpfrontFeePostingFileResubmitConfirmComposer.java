/*
 * Shows a confirmation grid of upfront-fee posting files picked for resubmission and, on confirm,
 * resubmits each one through the management-fee posting file engine. The opener passes two lists
 * in arg: the new posting files under lstPostingFile and their earlier versions under
 * lstPrevPostingFile, matched by index. doAfterCompose registers this window with the enclosing
 * rejected-items main window and fills the grid from the first list. The confirm handler pairs
 * both lists in doResubmit and then opens a notification page reporting success or failure. The
 * back handler returns to the parent's resubmit window.
 */
package draritor.avantrade.ut.web.upfrontfeepostingfile.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.MonthShort;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.ut.model.domain.ManagementFeePostingFile;
import draritor.avantrade.ut.model.engine.ManagementFeePostingFileEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.SimpleListModel;
import org.zkoss.zul.Window;

public class UpfrontFeePostingFileResubmitConfirmComposer extends CommonComposer {

	private static final Logger log = LogManager.getLogger(UpfrontFeePostingFileApprovalComposer.class);

	private static final long serialVersionUID = 1L;

	private AbstractMainWindowRejected parent;

	private Window winUTUpfrontFeePostingFileResubmitConfirm;

	private Grid grid;

	public static final String ARGS_LST_POSTING_FILE = "lstPostingFile";

	public static final String ARGS_LST_PREV_POSTING_FILE = "lstPrevPostingFile";

	List<ManagementFeePostingFile> postingFiles;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		// super.doAfterCompose must run first, because the window and grid fields are read right
		// after it and must already be populated by then.
		super.doAfterCompose(comp);

		// The confirm window must sit directly inside an AbstractMainWindowRejected, or this cast
		// throws; setWinConfirm records this window on that parent.
		parent = (AbstractMainWindowRejected) winUTUpfrontFeePostingFileResubmitConfirm.getParent();
		parent.setWinConfirm(winUTUpfrontFeePostingFileResubmitConfirm);

		// The renderer is installed before the model, so the rows produced by setModel go through
		// renderDataRow.
		grid.setRowRenderer(createGridRowRenderer());

		postingFiles = (List<ManagementFeePostingFile>) arg.get(ARGS_LST_POSTING_FILE);

		SimpleListModel lstModel = new SimpleListModel(postingFiles);
		grid.setModel(lstModel);

	}

	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 4600710080758610718L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (ManagementFeePostingFile) data);
			}

			private void renderDataRow(Row row, ManagementFeePostingFile data) throws DraritorException {
				// beginDateRange must hold at least eight characters: characters 2-3 are looked up
				// as a month code and 4-7 become the year, so 01032024 gives month code 03 and
				// year 2024; a shorter string throws StringIndexOutOfBoundsException.
				String period = data.getBeginDateRange().substring(2, 4);
				new Label(MonthShort.fromCode(period).getValue()).setParent(row);
				String year = data.getBeginDateRange().substring(4, 8);
				new Label(year).setParent(row);
				new Label(data.getProductName()).setParent(row);

				// Each amount column prints toString of its value, so the fee amounts, exchange
				// rate and tax amount must all be non-null.
				new Label(data.getFeeAmountLcy().toString()).setParent(row);
				new Label(data.getExchangeRate().toString()).setParent(row);
				new Label(data.getFeeAmountIdr().toString()).setParent(row);
				new Label(data.getTaxAmount().toString()).setParent(row);

			}

		};
	}

	public void onClick$btnBack() {

		backTo(parent.getWinResubmit(), winUTUpfrontFeePostingFileResubmitConfirm);

	}

	/**
	 * The notification page gets the parent's create zul and a fixed title; only the Notification
	 * text depends on whether doResubmit reports an error. Any exception is logged and no
	 * navigation happens.
	 */
	public void onClick$btnConfirm(Event e) throws Exception {
		ReturnCode returnCode = null;
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.ut.upfrontfee.postingfile.approval.notification.resubmit"));
		try {

			returnCode = doResubmit();
			if (!returnCode.isError()) {

				args.put("Notification", CommonFns.getLabel("msg.ut.upfrontfee.postingfile.approval.resubmit.success"));

			} else {
				args.put("Notification", CommonFns.getLabel("msg.ut.upfrontfee.postingfile.approval.resubmit.fail"));

			}
			navigateTo(ResourceHelper.getUtResource("zul.Notify"), args, winUTUpfrontFeePostingFileResubmitConfirm);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
		}

	}

	private ReturnCode doResubmit() throws Exception {
		// The engine is fetched by bean name from the Spring application context on every confirm
		// rather than kept in a field.
		ManagementFeePostingFileEngine postingFileEngine = (ManagementFeePostingFileEngine) ContextHelper
				.getApplicationContext().getBean("managementFeePostingFileEngine");

		List<ManagementFeePostingFile> resubmitPostingFile = (List<ManagementFeePostingFile>) arg
				.get(ARGS_LST_POSTING_FILE);

		// prevPostingFiles is paired with resubmitPostingFile by index and must be at least as
		// long, otherwise get(i) throws IndexOutOfBoundsException.
		List<ManagementFeePostingFile> prevPostingFiles = (List<ManagementFeePostingFile>) arg
				.get(ARGS_LST_PREV_POSTING_FILE);

		ReturnCode result = null;

		// The first failing return code is kept; otherwise the caller sees the last file's return
		// code. An empty list returns null.
		for (int i = 0; i < resubmitPostingFile.size(); i++) {
			// Every pair is resubmitted, even after an earlier error, under the upfront-fee
			// creation transaction type and module.
			ReturnCode current = postingFileEngine.resubmitManagementFeePostingFile(prevPostingFiles.get(i),
					resubmitPostingFile.get(i), TransactionType.CREATE_UPFRONT_FEE_POSTING_FILE,
					Module.UPFRONT_FEE_POSTING_FILE);
			if (result == null || !result.isError()) {
				result = current;
			}
		}

		return result;
	}

}
