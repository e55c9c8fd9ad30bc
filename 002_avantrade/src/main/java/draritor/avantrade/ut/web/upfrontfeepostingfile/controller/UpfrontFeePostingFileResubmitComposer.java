/*
 * Shows the posting files of one rejected row for resubmission, with an editable exchange rate per
 * file. doAfterCompose reads the investment manager, rejector and date strings and deep copies of
 * the files from the navigation arguments, then renders the copies. Rate edits change only the
 * copies and redraw the grid. Resubmit passes the checked copies, the original files with matching
 * AVM transaction ids and the display strings to the confirmation page; back returns to the
 * rejected list window registered with the shared parent.
 */
package draritor.avantrade.ut.web.upfrontfeepostingfile.controller;

import com.draritor.beans.Cloner;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.MonthShort;
import draritor.avantrade.ut.model.domain.ManagementFeePostingFile;
import draritor.avantrade.ut.web.util.CheckBoxValueWrapper;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class UpfrontFeePostingFileResubmitComposer extends CommonComposer {

	private static final Logger log = LogManager.getLogger(UpfrontFeePostingFileApprovalComposer.class);

	private static final long serialVersionUID = 1L;

	private AbstractMainWindowRejected parent;

	private Window winUTUpfrontFeePostingFileResubmit;
	private Grid grid;
	private Checkbox chkAll;
	private Label errCheckEmpty;
	/**
	 * One wrapper per rendered row; emptied on every redraw caused by a rate change.
	 */
	List<CheckBoxValueWrapper<ManagementFeePostingFile>> lstPostingFile;

	public static final String ARGS_LST_POSTING_FILE = "lstPostingFile";
	public static final String ARGS_LST_PREV_POSTING_FILE = "lstPrevPostingFile";
	public static final String ARGS_INV_MANAGER = "invManager";
	public static final String ARGS_REJECTOR_NAME = "rejectorName";
	public static final String ARGS_REJECT_DATE = "rejectionDate";

	public static final String ZUL_RESUBMIT_CONFIRMATION_PAGE = "zul.utUpfrontFeePostingFileResubmitConfirm";

	/**
	 * The cloned files shown and edited in the grid; lstModel wraps this same list.
	 */
	List<ManagementFeePostingFile> postingFiles;
	String invManagerName;
	String rejectorName;
	String rejectionDate;

	ListModelList lstModel;

	public UpfrontFeePostingFileResubmitComposer() {
		super();
		lstPostingFile = new ArrayList<CheckBoxValueWrapper<ManagementFeePostingFile>>();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowRejected) winUTUpfrontFeePostingFileResubmit.getParent();
		// Registers this window with the shared parent, which also holds the rejected list window
		// used by onClick$btnBack.
		parent.setWinResubmit(winUTUpfrontFeePostingFileResubmit);

		// These strings come from the reject list page's navigation arguments and are passed on
		// unchanged at resubmit.
		invManagerName = (String) arg.get(ARGS_INV_MANAGER);
		rejectorName = (String) arg.get(ARGS_REJECTOR_NAME);
		rejectionDate = (String) arg.get(ARGS_REJECT_DATE);

		grid.setRowRenderer(createGridRowRenderer());
		// These are copies of the group's own posting file objects, so edits made below leave
		// the group's files as they were.
		postingFiles = (List<ManagementFeePostingFile>) Cloner.clone(arg.get(ARGS_LST_POSTING_FILE));

		lstModel = new ListModelList(postingFiles);

		grid.setModel(lstModel);
	}

	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 1615428155087638032L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (ManagementFeePostingFile) data);
			}

			private void renderDataRow(final Row row, final ManagementFeePostingFile data) throws DraritorException {
				row.setValue(data);
				Checkbox chk = new Checkbox();
				chk.setParent(row);
				lstPostingFile.add(new CheckBoxValueWrapper<ManagementFeePostingFile>(chk, data));
				chk.addEventListener(Events.ON_CHECK, new SerializableEventListener() {

					@Override
					public void onEvent(Event event) throws Exception {
						Checkbox chk = (Checkbox) event.getTarget();
						if (!chk.isChecked()) {
							chkAll.setChecked(false);
						}
					}
				});

				// The begin date range is read by position: characters 2 to 4 give the month code
				// and 4 to 8 the year, e.g. "01032024" gives "03" and "2024", so at least eight
				// characters are needed.
				String period = data.getBeginDateRange().substring(2, 4);
				new Label(MonthShort.fromCode(period).getValue()).setParent(row);
				String year = data.getBeginDateRange().substring(4, 8);
				new Label(year).setParent(row);
				new Label(data.getProductName()).setParent(row);
				// Cells after the checkbox are: month, year, product, fee, editable exchange rate,
				// computed amount and tax.
				new Label(data.getFeeAmountLcy().toString()).setParent(row);

				final Decimalbox dbExchangeRate = new Decimalbox();
				dbExchangeRate.setValue(data.getExchangeRate());
				dbExchangeRate.setParent(row);
				dbExchangeRate.addEventListener(Events.ON_CHANGE, new SerializableEventListener() {

					private static final long serialVersionUID = -3633822478313362992L;

					@Override
					public void onEvent(Event event) throws Exception {
						if (event.getName().equals(Events.ON_CHANGE)) {
							// The edited rate is written into the posting file. Resetting the
							// model re-renders the rows so the computed amount below reflects it.
							// Wrappers are cleared first because each redraw adds new, unchecked
							// checkboxes.
							data.setExchangeRate(dbExchangeRate.getValue());

							lstPostingFile.clear();
							grid.setModel(lstModel);
						}
					}
				});

				// The fee multiplied by the current exchange rate, e.g. 1000 × 15000 = 15000000.
				// An empty rate shows no amount.
				BigDecimal feeAmountIdr = data.getExchangeRate() == null ? null : data.getFeeAmountLcy().multiply(data.getExchangeRate());
				new Label(feeAmountIdr == null ? "" : feeAmountIdr.toString()).setParent(row);
				new Label(data.getTaxAmount().toString()).setParent(row);
			}
		};
	}

	/**
	 * Sets every tracked row checkbox to the state of chkAll.
	 */
	public void onCheck$chkAll(Event e) {
		for (CheckBoxValueWrapper<ManagementFeePostingFile> chkWrapper : lstPostingFile) {
			chkWrapper.getCheckbox().setChecked(chkAll.isChecked());
		}
	}

	/**
	 * Returns the checked copies, including any rate edits, in render order.
	 */
	private ArrayList<ManagementFeePostingFile> getCheckedValue() {
		ArrayList<ManagementFeePostingFile> postingFiles = new ArrayList<ManagementFeePostingFile>();
		for (CheckBoxValueWrapper<ManagementFeePostingFile> chkWrapper : lstPostingFile) {
			if (chkWrapper.getCheckbox().isChecked()) {
				postingFiles.add(chkWrapper.getValue());
			}
		}
		return postingFiles;
	}

	public void onClick$btnBack() {
		backTo(parent.getWinRejectedList(), winUTUpfrontFeePostingFileResubmit);
	}

	public void onClick$btnResubmit(Event e) throws DraritorException {
		// With nothing checked only the error label is shown and no navigation happens.
		if (getCheckedValue().isEmpty()) {
			errCheckEmpty.setVisible(true);
		} else {
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("Notifications", "Upfront Fee Posting File has been Resubmit");
			List<ManagementFeePostingFile> resubmitPostingFiles = getCheckedValue();
			List<ManagementFeePostingFile> prevPostingFiles = getPrevPostingFile(resubmitPostingFiles);

			args.put(ARGS_LST_POSTING_FILE, resubmitPostingFiles);
			args.put(ARGS_LST_PREV_POSTING_FILE, prevPostingFiles);
			args.put(ARGS_INV_MANAGER, invManagerName);
			args.put(ARGS_REJECTOR_NAME, rejectorName);
			args.put(ARGS_REJECT_DATE, rejectionDate);

			navigateTo(ResourceHelper.getUtResource(ZUL_RESUBMIT_CONFIRMATION_PAGE), args,
					winUTUpfrontFeePostingFileResubmit);
		}
	}

	/**
	 * Pairs each checked copy with the uncloned files in the navigation arguments by AVM
	 * transaction id, e.g. copies with ids X then Y give originals X then Y; every match is added,
	 * so repeated ids give repeated entries.
	 */
	private List<ManagementFeePostingFile> getPrevPostingFile(List<ManagementFeePostingFile> resubmitPostingFiles) {
		List<ManagementFeePostingFile> prevPostingFiles = new ArrayList<ManagementFeePostingFile>();
		// The argument list still holds the original files, untouched by rate edits, because the
		// grid works on clones.
		List<ManagementFeePostingFile> avmPostingFiles = (List<ManagementFeePostingFile>) arg
				.get(ARGS_LST_POSTING_FILE);
		for (ManagementFeePostingFile resubmitPostingFile : resubmitPostingFiles) {
			for (ManagementFeePostingFile avmPostingFile : avmPostingFiles) {
				if (resubmitPostingFile.getAvmTrxId().equals(avmPostingFile.getAvmTrxId())) {
					prevPostingFiles.add(avmPostingFile);
				}
			}
		}
		return prevPostingFiles;
	}
}
