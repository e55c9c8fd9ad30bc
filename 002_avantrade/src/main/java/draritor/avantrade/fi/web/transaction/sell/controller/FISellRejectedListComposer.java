package draritor.avantrade.fi.web.transaction.sell.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.domain.Transaction;
import draritor.avantrade.fi.model.engine.TransactionEngine;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.entity.api.manager.CredentialManager;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.A;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

/**
 * This class is used as a list history for the rejected sell transaction.
 *
 */
public class FISellRejectedListComposer extends CommonComposer {

	private static final long serialVersionUID = 6507520078194763812L;

	/**
	 * Logger for this class.
	 */
	private static final Logger log = LogManager.getLogger(FISellRejectedListComposer.class);

	private static final String AVM_DATA = "AVMData";

	private static final String zulName = "zul.fiSellRejectedDetail";

	/**
	 * name of this module.
	 */
	private static final String MODULE_NAME = "Transaction";

	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());
	/**
	 * This window.
	 */
	private Window winFISellRejected;

	/**
	 * parent window to store reference for the composers to call each
	 * other composers.
	 */
	private AbstractMainWindowRejected parent;

	/**
	 * error Common Error.
	 */
	private Label errCommonError;

	/**
	 * checkbox that selects all rows of the grid.
	 */
	private Checkbox chkSelectAllCreate;

	/**
	 * error Empty Create Selected.
	 */
	private Label errEmptyCreateSelected;

	/**
	 * used to displays all rejected transactions, and can be selected
	 * by the user.
	 */
	private Grid grdFISellCreate;

	/**
	 * stores ListModelList Order Create.
	 */
	private ListModelList sellCreateModelList;

	/**
	 * to display the page information.
	 */
	private Paging paging;

	/**
	 * used offset while searching data based on limit.
	 */
	private int offset;

	/**
	 * used limit while searching data based on limit.
	 */
	private int limit;

	/**
	 * The full, unpaged list of rejected entries. Each page is a slice of it, and it is reloaded
	 * only by refreshGrid.
	 */
	List<AVMApplicationData> resultList;

	/**
	 * Checks whether at least one row of the grid is selected.
	 *
	 * @param grid the grid to check.
	 * @param errLabel the label shown when nothing is selected.
	 * @return true if a row is selected.
	 */
	private boolean checkSelectedItem(Grid grid, Label errLabel) {
		// The error label is hidden first and shown only when no row has a checked checkbox. An
		// empty grid therefore returns false and shows the error.
		errLabel.setVisible(false);
		List<Row> rows = grid.getRows().getChildren();
		for (Row row : rows) {
			// Only the first child is inspected, which is where the renderer puts the checkbox.
			// Rows rendered without one are skipped.
			Component comp = row.getFirstChild();
			if (comp instanceof Checkbox) {
				Checkbox checkbox = (Checkbox) comp;
				if (checkbox.isChecked()) {
					return true;
				}
			}
		}
		errLabel.setVisible(true);
		return false;
	}

	/**
	 * Set the renderer before refreshGrid so the rows of the new model are drawn with it.
	 */
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowRejected) winFISellRejected.getParent();
		parent.setWinRejectedList(winFISellRejected);
		log.debug("doAfterCompose");
		grdFISellCreate.setRowRenderer(getRowRenderer());
		refreshGrid();
	}

	/**
	 * Renders the grid.
	 *
	 * @return SerializableRowRenderer
	 */
	private SerializableRowRenderer getRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 7802926463356362034L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderRow(row, (AVMApplicationData) data);
			}

			/**
			 * Renders the row for each column.
			 *
			 * @param row the row to render.
			 * @param data the rejected application data.
			 * @throws Exception thrown while rendering.
			 */
			private void renderRow(Row row, AVMApplicationData data) throws Exception {
				CredentialManager cManager = (CredentialManager) ContextHelper.getApplicationContext()
						.getBean("CredentialManager");
				// When the stored data does not deserialize to a Transaction, the row stays empty
				// and gets no value. With no checkbox, such a row is never cancelled.
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				if (serializedData instanceof Transaction) {
					row.setValue(data);
					Transaction transaction = (Transaction) serializedData;

					transaction.getCreatedBy();
					// Per-row arguments for the detail page. The link listener captures this map.
					Map<String, Object> args = new HashMap<String, Object>();
					args.put("transaction", transaction);
					args.put(AVM_DATA, data);
					args.put("rejectionNote", data.getRemarks());

					String rejectedBy = cManager.getCredential(data.getSubmitterId()).getCredentialName();
					args.put("rejectBy", rejectedBy);
					// The checkbox must be the row's first child. checkSelectedItem, doCheckAll,
					// setCheckBox and confirmDialogDoYes all read getFirstChild, so keep this
					// setParent call ahead of the others.
					Checkbox chk = new Checkbox();
					chk.setParent(row);
					chk.addEventListener(Events.ON_CHECK, new SerializableEventListener() {
						private static final long serialVersionUID = 1053355960895550196L;

						@Override
						public void onEvent(Event event) throws Exception {
							// The header checkbox is ticked only when every row on the current
							// page is checked.
							if (event.getName().equals(Events.ON_CHECK)) {
								List<Row> rows = grdFISellCreate.getRows().getChildren();
								if (doCheckAll(rows)) {
									chkSelectAllCreate.setChecked(true);
								} else {
									chkSelectAllCreate.setChecked(false);
								}
							}
						}
					});
					A link = createDataLink(transaction, zulName, args);
					link.setParent(row);
					new Label(data.getRemarks()).setParent(row);

					new Label(rejectedBy).setParent(row);
					new Label(format.format(data.getActionTime())).setParent(row);
				}
			}

		};
	}

	/**
	 * loads the rejected sell transactions of the current user and displays the first page.
	 */
	private void refreshGrid() {
		try {
			AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
			// Only entries rejected for the current user and the CREATE_FI_SELL_TRANSACTION type
			// are loaded.
			UUID inputterId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
			resultList = avmEngine.getRejectedTransactions(inputterId, TransactionType.CREATE_FI_SELL_TRANSACTION.getCode());

			// Offset is reset to 0, so after a reload, e.g. following a cancel, the first page is
			// shown.
			limit = getRecordSize();
			offset = 0;

			// Prepare the paging component with its changing event be listened
			paging.setTotalSize(resultList.size());
			paging.setPageSize(limit);
			paging.setActivePage(0);
			paging.setDetailed(true);
			paging.addEventListener("onPaging", new OnPagingEventListener());

			List<AVMApplicationData> displayedTrx = new ArrayList<AVMApplicationData>();
			// Take the slice for the current page. With limit 10 and 23 entries, page 0 shows
			// entries 0 to 9 and page 2 shows entries 20 to 22.
			for (int i = offset; i < offset + limit && i < resultList.size(); i++) {
				displayedTrx.add(resultList.get(i));
			}
			sellCreateModelList = new ListModelList(displayedTrx);
			grdFISellCreate.setModel(sellCreateModelList);

		} catch (DraritorException ex) {
			// On failure the error is only logged, and the grid keeps whatever model it already
			// had.
			log.error(ex.getMessage(), ex);
		}
	}

	/**
	 * Returns true for an empty list. Rows without a checkbox are ignored.
	 */
	private boolean doCheckAll(List<Row> rows) {
		boolean checked = true;
		for (Row row : rows) {
			Component child = row.getFirstChild();
			if (child instanceof Checkbox) {
				Checkbox checkbox = (Checkbox) child;
				if (!checkbox.isChecked()) {
					checked = false;
				}
			}
		}
		return checked;
	}

	/**
	 * to create link for the data.
	 *
	 * @param transaction the transaction data to store in the link.
	 * @param zulName the zul name used as navigation.
	 * @param args the arguments to send the navigation page.
	 * @return A link.
	 */
	private A createDataLink(Transaction transaction, String zulName, final Map<String, Object> args) {
		A link = new A(transaction.getTrxNo());
		link.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
			private static final long serialVersionUID = 4793769478489637617L;

			@Override
			public void onEvent(Event event) throws Exception// NOSONAR
			{
				String eventName = event.getName();
				if (eventName.equals(Events.ON_CLICK)) {
					navigateTo(ResourceHelper.getFiResource(zulName), args, winFISellRejected);
				}
			}
		});
		return link;
	}

	/**
	 * While clicked, it will ask to cancel the selected rejected transactions.
	 *
	 * @param e thrown by ZK Framework.
	 */
	public void onClick$btnDeleteCreate(Event e) {
		errCommonError.setVisible(false);
		if (checkSelectedItem(grdFISellCreate, errEmptyCreateSelected)) {
			// The map is empty because confirmDialogDoYes reads the checked rows again at
			// confirmation time.
			showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), new HashMap<String, Object>());
		}
	}

	/**
	 * select all on grid.
	 *
	 * @param e thrown by ZK Framework.
	 */
	public void onClick$chkSelectAllCreate(Event e) {
		setCheckBox(chkSelectAllCreate, grdFISellCreate);
	}

	/**
	 * Feature Header CheckBox.
	 */
	private void setCheckBox(Checkbox checkbox, Grid grid) {
		// The header state is applied only to rows on the current page.
		List<Row> listRows = grid.getRows().getChildren();
		int rows = listRows.size();
		boolean state = checkbox.isChecked();
		for (int i = 0; i < rows; i++) {
			Row row = listRows.get(i);
			Component child = row.getFirstChild();
			if (child instanceof Checkbox) {
				Checkbox chk = (Checkbox) child;
				chk.setChecked(state);
			}
		}
	}

	@Override
	protected void confirmDialogDoYes(Map<String, Object> map) {
		// Each checked row is cancelled on its own with its own dialog. A failure on one row,
		// including a DraritorException shown in errCommonError, does not stop the rest.
		List<Row> listRows = grdFISellCreate.getRows().getChildren();
		for (int i = 0; i < listRows.size(); i++) {
			Row row = listRows.get(i);
			Component child = row.getFirstChild();
			if (child instanceof Checkbox) {
				Checkbox chk = (Checkbox) child;
				if (chk.isChecked()) {
					AVMApplicationData avmData = (AVMApplicationData) row.getValue();
					Transaction transaction = (Transaction) Serialization.deserializedObject(avmData
							.getSerializedData());
					try {
						TransactionEngine engine = (TransactionEngine) ContextHelper.getApplicationContext()
								.getBean("FITransactionEngine");
						ReturnCode returnCode = engine.cancelTransaction(avmData);
						if (!returnCode.isError()) {
							showInformationDialog(CommonFns.getLabel("msg.common.cancelsuccess", new Object[] {
									TransactionType.getCommandDescription(avmData.getTrxType()), MODULE_NAME,
									transaction.getTrxNo() }));
						} else {
							showErrorDialog(MessageHelper.getMessage(returnCode.getCode(), new Object[] {
									MODULE_NAME, transaction.getTrxNo() }));
						}
					} catch (DraritorException e) {
						errCommonError.setVisible(true);
						Clients.scrollIntoView(errCommonError);
						errCommonError.setValue(MessageHelper.getMessage(e.getCode(), new Object[0]));
					}
				}
			}
		}
		// Clear the header and reload from the engine so cancelled entries drop out.
		chkSelectAllCreate.setChecked(false);
		refreshGrid();
	}

	/**
	 * get limit per page each page.
	 *
	 * @return the records per page system parameter, or 10 if it cannot be read.
	 */
	private int getRecordSize() {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		// 10 is used when the parameter lookup throws DraritorException. A non-numeric value throws
		// NumberFormatException, which is not caught here.
		int size = 10;
		try {
			SysParam sysParam = referenceLookupEngine.getSysParamById(SysParamId.RECORD_PER_PAGE);
			size = Integer.valueOf(sysParam.getParamValue());
		} catch (DraritorException e) {
			log.error(e.getMessage(), e);
		}
		return size;
	}

	/**
	 * This class is an implementation of the SerializableEventListener
	 * interface for the paging event.
	 */
	public final class OnPagingEventListener implements SerializableEventListener// NOSONAR
	{
		private static final long serialVersionUID = 7571797255564424789L;

		@Override
		public void onEvent(Event event) throws Exception// NOSONAR
		{
			PagingEvent pe = (PagingEvent) event;
			int pageNo = pe.getActivePage();
			// For example, page 3 with limit 10 gives offset 30.
			offset = pageNo * limit;

			refreshModel(offset);
		}
	}

	/**
	 * Re-slices the cached resultList without asking the engine again, so it shows the list as of
	 * the last refreshGrid.
	 */
	void refreshModel(int offset) {
		sellCreateModelList.clear();
		this.offset = offset;
		List<AVMApplicationData> displayedTrx = new ArrayList<AVMApplicationData>();
		for (int i = offset; i < offset + limit && i < resultList.size(); i++) {
			displayedTrx.add(resultList.get(i));
		}
		paging.setTotalSize(resultList.size());
		sellCreateModelList = new ListModelList(displayedTrx);
		grdFISellCreate.setModel(sellCreateModelList);
	}

}
