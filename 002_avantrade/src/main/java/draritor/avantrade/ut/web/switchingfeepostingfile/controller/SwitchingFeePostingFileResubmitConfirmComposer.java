/*
 * Shows a confirmation grid of posting files and, on confirm, resubmits each one through the
 * posting-file engine before moving to a notification page. The lists come in through the window's
 * argument map and are read once when the window is built and again when the user confirms.
 * doAfterCompose must run first, since it sets the parent window that both click handlers use for
 * navigation.
 */
package draritor.avantrade.ut.web.switchingfeepostingfile.controller;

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

public class SwitchingFeePostingFileResubmitConfirmComposer extends CommonComposer {

	private static final Logger log = LogManager.getLogger(SwitchingFeePostingFileApprovalComposer.class);
	private static final long serialVersionUID = 1L;

	private AbstractMainWindowRejected parent;
	private Window winUTSwitchingFeePostingFileResubmitConfirm;
	private Grid grid;

	public static final String ARGS_LST_POSTING_FILE = "lstPostingFile";
	public static final String ARGS_LST_PREV_POSTING_FILE = "lstPrevPostingFile";
	List<ManagementFeePostingFile> postingFiles;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// The window has to sit inside an AbstractMainWindowRejected, or this cast throws;
		// registering it as the confirm window lets the parent find it.
		this.parent = (AbstractMainWindowRejected) this.winUTSwitchingFeePostingFileResubmitConfirm.getParent();
		this.parent.setWinConfirm(this.winUTSwitchingFeePostingFileResubmitConfirm);
		this.grid.setRowRenderer(createGridRowRenderer());
		
		// Only the new versions are shown; the list of previous versions is read only when the
		// resubmit runs.
		this.postingFiles = (List<ManagementFeePostingFile>) this.arg.get(SwitchingFeePostingFileResubmitConfirmComposer.ARGS_LST_POSTING_FILE);
        SimpleListModel lstModel = new SimpleListModel(postingFiles);
        grid.setModel(lstModel);
	}

	/**
	 * Each row gets seven labels in a fixed order: month, year, product, local-currency fee,
	 * exchange rate, IDR fee and tax. The grid's columns must follow the same order.
	 */
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 6874002682707541849L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (ManagementFeePostingFile) data);
			}

			private void renderDataRow(Row row, ManagementFeePostingFile data) throws DraritorException {

				// Characters 2–3 of the begin date are taken as the month code and 4–7 as the
				// year. For "01032024" that gives "03" and "2024". A value shorter than eight
				// characters throws StringIndexOutOfBoundsException.
				String period = data.getBeginDateRange().substring(2, 4);
				new Label(MonthShort.fromCode(period).getValue()).setParent(row);
				String year = data.getBeginDateRange().substring(4, 8);
				new Label(year).setParent(row);
				new Label(data.getProductName()).setParent(row);
				// Amounts are shown through toString with no number formatting.
				new Label(data.getFeeAmountLcy().toString()).setParent(row);
				new Label(data.getExchangeRate().toString()).setParent(row);
				new Label(data.getFeeAmountIdr().toString()).setParent(row);
				new Label(data.getTaxAmount().toString()).setParent(row);
			}
		};
	}

	public void onClick$btnBack() {
		// Moves from this window back to the parent's resubmit window without changing anything.
		this.backTo(this.parent.getWinResubmit(), this.winUTSwitchingFeePostingFileResubmitConfirm);
	}

	@SuppressWarnings("unchecked")
	public void onClick$btnConfirm(Event e) throws Exception {
		ReturnCode returnCode = null;

		Map<String, Object> args = new HashMap<String, Object>();
		// The notification page gets the parent's create page and a title, plus a message added
		// below.
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.ut.switchingfee.postingfile.approval.notification.resubmit"));
		try {
			returnCode = doResubmit();

			// The first failing file's result is checked here, else the last file's. An empty
			// list makes doResubmit return null, which fails this call.
			if (returnCode.isError() == false) {
				args.put("Notification",
						CommonFns.getLabel("msg.ut.switchingfee.postingfile.approval.resubmit.success"));
			} else {
				args.put("Notification", CommonFns.getLabel("msg.ut.switchingfee.postingfile.approval.resubmit.fail"));
			}

			this.navigateTo(ResourceHelper.getUtResource("zul.Notify"), args,
					this.winUTSwitchingFeePostingFileResubmitConfirm);

		} catch (Exception ex) {
			// Any failure, including a null result, is only logged, so no navigation happens and
			// this window stays open.
			log.error(ex.getMessage(), ex);
		}
	}

	private ReturnCode doResubmit() throws Exception {
		ManagementFeePostingFileEngine postingFileEngine = (ManagementFeePostingFileEngine) ContextHelper
				.getApplicationContext().getBean("managementFeePostingFileEngine");
		List<ManagementFeePostingFile> resubmitPostingFile = (List<ManagementFeePostingFile>) this.arg
				.get(SwitchingFeePostingFileResubmitConfirmComposer.ARGS_LST_POSTING_FILE);
		List<ManagementFeePostingFile> prevPostingFiles = (List<ManagementFeePostingFile>) this.arg
				.get(SwitchingFeePostingFileResubmitConfirmComposer.ARGS_LST_PREV_POSTING_FILE);
		ReturnCode result = null;
		// each resubmitted posting file is paired by index with its previous version; the first failing result is kept, else the last is returned
		for (int i = 0; i < resubmitPostingFile.size(); i++) {
			// The previous-versions list must be at least as long as the resubmit list, or get(i)
			// throws partway through. In that case the files already resubmitted stay resubmitted.
			ReturnCode current = postingFileEngine.resubmitManagementFeePostingFile(prevPostingFiles.get(i),
					resubmitPostingFile.get(i), TransactionType.CREATE_SWITCHING_FEE_POSTING_FILE,
					Module.SWITCHING_FEE_POSTING_FILE);
			// Once an error has been stored it is never replaced. For results ok, fail, ok, the
			// fail is returned.
			if (result == null || !result.isError()) {
				result = current;
			}
		}
		return result;
	}
}
