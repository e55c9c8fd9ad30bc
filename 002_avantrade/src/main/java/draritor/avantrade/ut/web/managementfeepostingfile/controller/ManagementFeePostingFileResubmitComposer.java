/*
 * Shows the posting files of one rejected group so their exchange rates can be edited, and sends
 * the checked files on to a confirmation page. doAfterCompose reads the manager, rejector and date
 * strings and the file list handed over by the rejected list, then renders a clone of that list.
 * Rate edits change the cloned objects, and each edit re-sets the model, so the rows and the
 * lstPostingFile checkbox registry are rebuilt. Resubmit passes the checked, edited files together
 * with their passed originals, paired by AVM transaction id.
 */
package draritor.avantrade.ut.web.managementfeepostingfile.controller;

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
import java.text.NumberFormat;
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

public class ManagementFeePostingFileResubmitComposer extends CommonComposer {

	private static final Logger log = LogManager.getLogger(ManagementFeePostingFileApprovalComposer.class);
	private static final long serialVersionUID = 1L;

	private AbstractMainWindowRejected parent;

	private Window winUTManagementFeePostingFileResubmit;
	private Grid grid;
	private Checkbox chkAll;
	private Label errCheckEmpty;

	/**
	 * Checkbox/file pairs for the rows currently drawn; it is cleared whenever a rate edit forces
	 * a redraw.
	 */
	List<CheckBoxValueWrapper<ManagementFeePostingFile>> lstPostingFile = new ArrayList<CheckBoxValueWrapper<ManagementFeePostingFile>>();

	public static final String ARGS_LST_POSTING_FILE = "lstPostingFile";
	/**
	 * Only this composer sets this key; it carries the unedited originals alongside the edited
	 * files.
	 */
	public static final String ARGS_LST_PREV_POSTING_FILE = "lstPrevPostingFile";
	public static final String ARGS_INV_MANAGER = "invManager";
	public static final String ARGS_REJECTOR_NAME = "rejectorName";
	public static final String ARGS_REJECT_DATE = "rejectionDate";
	public static final String ZUL_RESUBMIT_CONFIRMATION_PAGE = "zul.utManagementFeePostingFileResubmitConfirm";

	/**
	 * The cloned list that the grid shows and the rate edits modify.
	 */
	List<ManagementFeePostingFile> postingFiles;
	String invManagerName;
	String rejectorName;
	String rejectionDate;

	ListModelList lstModel;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		parent = (AbstractMainWindowRejected) winUTManagementFeePostingFileResubmit.getParent();
		// Registers this window with the host so the host can reach the resubmit page.
		parent.setWinResubmit(winUTManagementFeePostingFileResubmit);

		invManagerName = (String) arg.get(ARGS_INV_MANAGER);
		rejectorName = (String) arg.get(ARGS_REJECTOR_NAME);
		rejectionDate = (String) arg.get(ARGS_REJECT_DATE);

		grid.setRowRenderer(createGridRowRenderer());
		// This is a copy of the list passed from the rejected list link for one investment manager
		// and product group, so the edits below leave the passed files as they were.
		postingFiles = (List<ManagementFeePostingFile>) Cloner.clone(arg.get(ARGS_LST_POSTING_FILE));

		// The model wraps the clone itself, so setting the same model again redraws the rows from
		// the edited objects.
		lstModel = new ListModelList(postingFiles);
		grid.setModel(lstModel);
	}

	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 3543102066774887215L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (ManagementFeePostingFile) data);
			}

			private void renderDataRow(Row row, ManagementFeePostingFile data) throws DraritorException {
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

				// The begin date range string must have at least 8 characters: characters 2–3 are
				// read as a month code and 4–7 as the year, e.g. "01032024" gives "03" and "2024".
				String period = data.getBeginDateRange().substring(2, 4);
				new Label(MonthShort.fromCode(period).getValue()).setParent(row);
				String year = data.getBeginDateRange().substring(4, 8);
				new Label(year).setParent(row);

				new Label(data.getProductName()).setParent(row);
				new Label(getBigDecimalAsString(data.getFeeAmountLcy())).setParent(row);

				final Decimalbox dbExchangeRate = new Decimalbox();
				dbExchangeRate.setValue(data.getExchangeRate());
				dbExchangeRate.setParent(row);
				// A rate change writes the new value into the cloned file, empties the registry
				// and re-sets the model. Every row is then redrawn with fresh unchecked
				// checkboxes, while the header box keeps its state.
				dbExchangeRate.addEventListener(Events.ON_CHANGE, new SerializableEventListener() {
					private static final long serialVersionUID = 2264706274778553189L;

					@Override
					public void onEvent(Event event) throws Exception {
						if (event.getName().equals(Events.ON_CHANGE)) {
							data.setExchangeRate(dbExchangeRate.getValue());
							lstPostingFile.clear();
							grid.setModel(lstModel);
						}
					}
				});

				// The converted fee is the local-currency fee times the exchange rate, for example
				// 1,000 × 15,000 = 15,000,000. The fee must be non-null; an empty rate shows no amount.
				BigDecimal feeAmountIdr = data.getExchangeRate() == null ? null : data.getFeeAmountLcy().multiply(data.getExchangeRate());
				new Label(getBigDecimalAsString(feeAmountIdr)).setParent(row);
				new Label(getBigDecimalAsString(data.getTaxAmount())).setParent(row);
			}
		};
	}

	/**
	 * Sets every registered row checkbox to the header box's state.
	 */
	public void onCheck$chkAll(Event e) {
		for (CheckBoxValueWrapper<ManagementFeePostingFile> chkWrapper : lstPostingFile) {
			chkWrapper.getCheckbox().setChecked(chkAll.isChecked());
		}
	}

	private ArrayList<ManagementFeePostingFile> getCheckedValue() {
		ArrayList<ManagementFeePostingFile> postingFiles = new ArrayList<ManagementFeePostingFile>();
		for (CheckBoxValueWrapper<ManagementFeePostingFile> chkWrapper : lstPostingFile) {
			if (chkWrapper.getCheckbox().isChecked()) {
				postingFiles.add(chkWrapper.getValue());
			}
		}
		return postingFiles;
	}

	/**
	 * Returns to the rejected-list window that the reject composer registered with the same host.
	 */
	public void onClick$btnBack() {
		backTo(parent.getWinRejectedList(), winUTManagementFeePostingFileResubmit);
	}

	/**
	 * Nothing checked shows the error label; otherwise the confirmation page receives the edited
	 * files, their originals and the three header strings.
	 */
	public void onClick$btnResubmit(Event e) throws DraritorException {
		if (getCheckedValue().isEmpty()) {
			errCheckEmpty.setVisible(true);
		} else {
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("Notifications", "Management Fee Posting File has been Resubmit");

			List<ManagementFeePostingFile> resubmitPostingFiles = getCheckedValue();
			List<ManagementFeePostingFile> prevPostingFiles = getPrevPostingFile(resubmitPostingFiles);

			args.put(ARGS_LST_POSTING_FILE, resubmitPostingFiles);
			args.put(ARGS_LST_PREV_POSTING_FILE, prevPostingFiles);
			args.put(ARGS_INV_MANAGER, invManagerName);
			args.put(ARGS_REJECTOR_NAME, rejectorName);
			args.put(ARGS_REJECT_DATE, rejectionDate);

			navigateTo(ResourceHelper.getUtResource(ZUL_RESUBMIT_CONFIRMATION_PAGE), args, winUTManagementFeePostingFileResubmit);
		}
	}

	/**
	 * Pairs each checked file with the passed originals that carry the same AVM transaction id.
	 * The originals come from the uncloned argument list, so they hold the rates as they were
	 * before any edits; the result follows the order of the checked list.
	 */
	private List<ManagementFeePostingFile> getPrevPostingFile(List<ManagementFeePostingFile> resubmitPostingFiles) {
		List<ManagementFeePostingFile> prevPostingFiles = new ArrayList<ManagementFeePostingFile>();
		List<ManagementFeePostingFile> avmPostingFiles = (List<ManagementFeePostingFile>) arg.get(ARGS_LST_POSTING_FILE);

		for (ManagementFeePostingFile resubmitPostingFile : resubmitPostingFiles) {
			for (ManagementFeePostingFile avmPostingFile : avmPostingFiles) {
				if (resubmitPostingFile.getAvmTrxId().equals(avmPostingFile.getAvmTrxId())) {
					prevPostingFiles.add(avmPostingFile);
				}
			}
		}
		return prevPostingFiles;
	}

	/**
	 * Formats with the default-locale NumberFormat, which keeps at most three fraction digits,
	 * e.g. 1234.5678 becomes "1,234.568" in an English locale. A null value gives an empty string.
	 */
	private String getBigDecimalAsString(BigDecimal value) {
		if (value != null) {
			NumberFormat numberFormat = NumberFormat.getInstance();
			return numberFormat.format(value);
		}
		return "";
	}
}
