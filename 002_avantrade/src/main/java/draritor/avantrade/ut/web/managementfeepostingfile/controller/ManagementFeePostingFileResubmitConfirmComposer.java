/*
 * Shows a read-only grid of the management fee posting files passed in the creation argument map.
 * On confirm, it resubmits each file through the engine bean, pairing it with the previous file at
 * the same index. doAfterCompose registers this window with its parent as the confirm window and
 * binds the grid, and back returns to the parent's resubmit window. After resubmitting, control
 * moves to the notification page with a success or failure message chosen from the combined
 * ReturnCode.
 */
package draritor.avantrade.ut.web.managementfeepostingfile.controller;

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

import java.math.BigDecimal;
import java.text.NumberFormat;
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

public class ManagementFeePostingFileResubmitConfirmComposer extends CommonComposer {
	private static final Logger log = LogManager.getLogger(ManagementFeePostingFileApprovalComposer.class);
	private static final long serialVersionUID = 1L;
	private AbstractMainWindowRejected parent;
	private Window winUTManagementFeePostingFileResubmitConfirm;
	private Grid grid;

	public static final String ARGS_LST_POSTING_FILE = "lstPostingFile";
	public static final String ARGS_LST_PREV_POSTING_FILE = "lstPrevPostingFile";

	/**
	 * Holds the same list that doResubmit later reads again from arg, so the grid rows and the
	 * resubmitted files match one for one.
	 */
	List<ManagementFeePostingFile> postingFiles;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The window's parent must be an AbstractMainWindowRejected, or this cast throws
		// ClassCastException; the parent also supplies the resubmit window and the create page
		// used later.
		parent = (AbstractMainWindowRejected) winUTManagementFeePostingFileResubmitConfirm.getParent();
		parent.setWinConfirm(winUTManagementFeePostingFileResubmitConfirm);
		// The renderer is set before the model, so every row the model produces is drawn through
		// renderDataRow.
		grid.setRowRenderer(createGridRowRenderer());
		postingFiles = (List<ManagementFeePostingFile>) arg.get(ARGS_LST_POSTING_FILE);
		SimpleListModel lstModel = new SimpleListModel(postingFiles);
		grid.setModel(lstModel);
	}

	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 3543102066774887215L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (ManagementFeePostingFile) data);
			}

			private void renderDataRow(Row row, ManagementFeePostingFile data) throws DraritorException {
				// Takes a two-character month code from positions 2-3 and the year from positions
				// 4-7; for "01032024" this gives "03" and "2024". A value shorter than eight
				// characters throws StringIndexOutOfBoundsException while the grid renders.
				String period = data.getBeginDateRange().substring(2, 4);
				new Label(MonthShort.fromCode(period).getValue()).setParent(row);
				String year = data.getBeginDateRange().substring(4, 8);
				new Label(year).setParent(row);
				new Label(data.getProductName()).setParent(row);
				new Label(getBigDecimalAsString(data.getFeeAmountLcy())).setParent(row);
				new Label(getBigDecimalAsString(data.getExchangeRate())).setParent(row);
				new Label(getBigDecimalAsString(data.getFeeAmountIdr())).setParent(row);
				new Label(getBigDecimalAsString(data.getTaxAmount())).setParent(row);
			}
		};
	}

	public void onClick$btnBack() {
		backTo(parent.getWinResubmit(), winUTManagementFeePostingFileResubmitConfirm);
	}

	public void onClick$btnConfirm(Event e) throws Exception {
		ReturnCode returnCode = null;
		Map<String, Object> args = new HashMap<String, Object>();
		// The zul entry passes the parent's create page on to the notification page.
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.ut.managementfee.postingfile.approval.notification.resubmit"));
		try {
			// If the resubmitted list is empty, doResubmit returns null and the isError call below
			// throws; like any failure in this block, it is only logged and no navigation happens.
			returnCode = doResubmit();
			if (!returnCode.isError()) {
				args.put("Notification",
						CommonFns.getLabel("msg.ut.managementfee.postingfile.approval.resubmit.success"));
			} else {
				args.put("Notification", CommonFns.getLabel("msg.ut.managementfee.postingfile.approval.resubmit.fail"));
			}
			// Reached for both outcomes; only the notification message differs.
			navigateTo(ResourceHelper.getUtResource("zul.Notify"), args, winUTManagementFeePostingFileResubmitConfirm);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
		}
	}

	@SuppressWarnings("unchecked")
	private ReturnCode doResubmit() throws Exception {
		// The engine is looked up from the application context on each confirm instead of being
		// kept in a field.
		ManagementFeePostingFileEngine postingFileEngine = (ManagementFeePostingFileEngine) ContextHelper
				.getApplicationContext().getBean("managementFeePostingFileEngine");
		List<ManagementFeePostingFile> resubmitPostingFile = (List<ManagementFeePostingFile>) arg
				.get(ARGS_LST_POSTING_FILE);
		List<ManagementFeePostingFile> prevPostingFiles = (List<ManagementFeePostingFile>) arg
				.get(ARGS_LST_PREV_POSTING_FILE);
		ReturnCode result = null;
		// Files are paired by index, so the previous list must be at least as long and in the same
		// order as the resubmitted list. The first failing ReturnCode is kept; otherwise the
		// last call's ReturnCode is returned.
		for (int i = 0; i < resubmitPostingFile.size(); i++) {
			// prevPostingFiles.get(i) throws IndexOutOfBoundsException if the previous list is
			// shorter. The engine call is still made for every file after one has failed.
			ReturnCode current = postingFileEngine.resubmitManagementFeePostingFile(prevPostingFiles.get(i),
					resubmitPostingFile.get(i), TransactionType.CREATE_MANAGEMENT_FEE_POSTING_FILE,
					Module.MANAGEMENT_FEE_POSTING_FILE);
			if (result == null || !result.isError()) {
				result = current;
			}
		}

		return result;
	}

	/**
	 * Uses the default locale's number format, which keeps at most three fraction digits, so
	 * 1234.5678 shows as 1,234.568 in an English locale; a null value gives an empty label.
	 */
	private String getBigDecimalAsString(BigDecimal value) {
		if (value != null) {
			NumberFormat numberFormat = NumberFormat.getInstance();
			return numberFormat.format(value);
		}
		return "";
	}
}
