/*
 * Lists the current user's rejected currency-update transactions in a grid and lets the user open
 * one for resubmission or cancel the ticked ones. doAfterCompose registers this window with the
 * enclosing rejected-main window, installs the row renderer and fills the grid through
 * refreshGrid. Each rendered row keeps its AVMApplicationData as the row value, and the cancel
 * path reads it back. The delete button checks that at least one row is ticked, then opens a
 * confirmation carrying Action=Update. confirmDialogDoYes then cancels each ticked row through the
 * currency engine and reloads the grid, while row check boxes and the select-all box keep each
 * other in step.
 */
package draritor.avantrade.foundation.web.currency.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Currency;
import draritor.avantrade.foundation.model.engine.CurrencyEngine;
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
import org.zkoss.zul.Row;
import org.zkoss.zul.SimpleListModel;
import org.zkoss.zul.Window;

public class FoundationCurrencyRejectedComposer extends CommonComposer {
	private static final long serialVersionUID = 842623637422667685L;
	private static final Logger logger = LogManager.getLogger(FoundationCurrencyRejectedComposer.class);
	/**
	 * Set in doAfterCompose; registering this window there lets the resubmit page's Back button
	 * return to it through getWinRejectedList.
	 */
	private AbstractMainWindowRejected parent;

	/**
	 * None of these component fields is assigned in this class, so they must already be populated
	 * when doAfterCompose runs.
	 */
	private Window winFoundationCurrencyRejected;
	private Grid grdCurrencyEdit;
	private Checkbox chkSelectAllEdit;
	private Label errCommonError;
	/**
	 * Replaced with a new model on every successful refreshGrid.
	 */
	private SimpleListModel editModel;
	private Label errEmptyEditSelected;

	/**
	 * Resource key, resolved through ResourceHelper, for the page that a row's currency-code link
	 * opens.
	 */
	private static final String ZUL_RESUBMIT_PAGE_NAME = "zul.currencyResubmit";
	private static final String ENGINE_ID = "currencyEngine";
	/**
	 * Argument key under which the raw transaction travels to the resubmit page, which passes it
	 * on to the confirm page.
	 */
	private static final String AVM_DATA = "AVMData";
	private static final String MODULE_NAME = "Currency";

	/**
	 * Formats the action-time column of each rendered row.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());

	/**
	 * confirmDialogDoYes compares against the literals "Action" and "Update", so these two values
	 * must stay equal to them.
	 */
	private static final String Action = "Action";
	private static final String Update = "Update";

	// select-all check box for the edit grid
	public void onClick$chkSelectAllEdit(Event e) {
		setCheckBox(chkSelectAllEdit, grdCurrencyEdit);
	}

	// applies the given check box state to every row check box of the grid
	private void setCheckBox(Checkbox checkbox, Grid grid) {
		// Only a row's first child is inspected; renderRow puts the check box there, and detached
		// non-currency rows are no longer among the children.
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

	/**
	 * Returns true only when every row whose first child is a check box is ticked; rows without
	 * one are skipped and an empty list gives true. Example: three rows with two ticked returns
	 * false.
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
	 * Hides the error label first, returns true at the first ticked row, and otherwise shows the
	 * label and returns false, so an empty grid also shows the error.
	 */
	private boolean checkSelectedItem(Grid grid, Label errLabel) {
		errLabel.setVisible(false);
		List<Row> rows = grid.getRows().getChildren();
		for (Row row : rows) {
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

	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {
		String action = (String) args.get("Action");
		if (action.equals("Update")) {
			List<Row> listRows = grdCurrencyEdit.getRows().getChildren();
			CurrencyEngine engine = (CurrencyEngine) ContextHelper.getApplicationContext().getBean(ENGINE_ID);
			// Each ticked row is cancelled separately and shows its own dialog. A DraritorException
			// on one row sets the common error and the loop goes on to the next row.
			for (int i = 0; i < listRows.size(); i++) {
				Row row = listRows.get(i);
				Component child = row.getFirstChild();
				if (child instanceof Checkbox) {
					Checkbox chk = (Checkbox) child;
					if (chk.isChecked()) {
						// The row value was set by renderRow; the deserialized currency only
						// supplies the code used in the messages.
						AVMApplicationData avmData = (AVMApplicationData) row.getValue();
						Currency currency = (Currency) Serialization.deserializedObject(avmData.getSerializedData());
						ReturnCode returnCode;
						try {
							returnCode = engine.cancelCurrency(avmData);
							if (!returnCode.isError()) {
								showInformationDialog(CommonFns.getLabel("msg.common.cancelsuccess", new Object[] {
										TransactionType.getCommandDescription(avmData.getTrxType()), MODULE_NAME, currency.getCurrencyCode() }));
							} else {
								showErrorDialog(MessageHelper.getMessage(returnCode.getCode(), new Object[] { MODULE_NAME, currency.getCurrencyCode() }));
							}
						} catch (DraritorException ex) {
							errCommonError.setVisible(true);
							Clients.scrollIntoView(errCommonError);
							errCommonError.setValue(MessageHelper.getMessage(ex.getCode(), new Object[0]));
						}
					}
				}
			}
			// Runs after the loop whatever the outcome of each cancel, rebuilding the model and
			// clearing select-all.
			refreshGrid();
		}
	}

	public void onClick$btnDeleteEdit(Event e) {
		// Clears an error left over from a previous cancel before validating the selection again.
		errCommonError.setVisible(false);
		if (checkSelectedItem(grdCurrencyEdit, errEmptyEditSelected)) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(Action, Update);
			showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), map);
		}
	}

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The enclosing window must be an AbstractMainWindowRejected, or this cast throws
		// ClassCastException.
		parent = (AbstractMainWindowRejected) winFoundationCurrencyRejected.getParent();
		parent.setWinRejectedList(winFoundationCurrencyRejected);
		// The renderer is installed before refreshGrid sets the model, so the first rows are
		// already built by it.
		grdCurrencyEdit.setRowRenderer(getEditRowRenderer());
		refreshGrid();
	}

	private void refreshGrid() {
		try {
			AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
			// Lists only rejected UPDATE_CURRENCY transactions of the current user. On
			// DraritorException the error is only logged and the grid keeps its previous model.
			UUID inputterId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
			List<AVMApplicationData> resultList = avmEngine.getRejectedTransactions(inputterId, TransactionType.UPDATE_CURRENCY.getCode());
			// The engine's result is copied into a new list before it is wrapped in the model.
			List<AVMApplicationData> editList = new ArrayList<AVMApplicationData>();
			for (AVMApplicationData data : resultList) {
				editList.add(data);
			}
			editModel = new SimpleListModel(editList);
			grdCurrencyEdit.setModel(editModel);
			// Newly rendered rows start unticked, so select-all is cleared to match.
			chkSelectAllEdit.setChecked(false);

		} catch (DraritorException ex) {
			logger.error(ex.getMessage(), ex);
		}
	}

	/**
	 * Builds the argument map for the resubmit page from the deserialized currency, the rejection
	 * remarks and the raw transaction; renderRow adds rejectBy afterwards. rgStatus carries the
	 * raw status value, which the resubmit page parses as a short.
	 */
	private Map<String, Object> getArgs(AVMApplicationData data) {
		Object serializedData = Serialization.deserializedObject(data.getSerializedData());
		Currency currency = (Currency) serializedData;
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("currencyCode", currency.getCurrencyCode());
		args.put("numericCode", currency.getNumericCode());
		args.put("currencyName", currency.getCurrencyName());
		args.put("rgStatus", currency.getStatus());
		args.put("rejectionNote", data.getRemarks());
		args.put(AVM_DATA, data);
		return args;
	}

	/**
	 * The link is labelled with the currency code, and its listener captures zulName and args at
	 * render time, so the page opens with the values from when the row was rendered.
	 */
	private A createDataLink(final Currency currency, final String zulName, final Map<String, Object> args) {
		A link = new A(currency.getCurrencyCode());
		link.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
			private static final long serialVersionUID = 2464444196840922501L;

			@Override
			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();
				if (eventName.equals(Events.ON_CLICK)) {
					// Passes this window as the one being navigated away from.
					navigateTo(ResourceHelper.getFoundationResource(zulName), args, winFoundationCurrencyRejected);
				}
			}
		});
		return link;
	}

	private SerializableRowRenderer getEditRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -5638993360715329661L;

			@Override
			public void render(Row row, Object value) throws Exception {
				AVMApplicationData data = (AVMApplicationData) value;
				renderRow(row, data);
			}

			// Only rows whose serialized data is a Currency get content; any other row is detached
			// from the grid.
			private void renderRow(Row row, AVMApplicationData data) throws Exception {
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				if (serializedData instanceof Currency) {
					// Stored so confirmDialogDoYes can recover the transaction from a ticked row.
					row.setValue(data);
					Currency currency = null;
					currency = (Currency) serializedData;
					CredentialManager cManager = (CredentialManager) ContextHelper.getApplicationContext().getBean("CredentialManager");
					// The rejecter name shown in the row is taken from the credential of the
					// transaction's submitter id.
					String rejectedBy = cManager.getCredential(data.getSubmitterId()).getCredentialName();
					Map<String, Object> args = getArgs(data);
					if (args != null) {
						args.put("rejectBy", rejectedBy);
						Checkbox chk = new Checkbox();
						// Must be the row's first child, because setCheckBox, doCheckAll,
						// checkSelectedItem and confirmDialogDoYes look only at the first child.
						chk.setParent(row);
						chk.addEventListener(Events.ON_CHECK, new SerializableEventListener() {
							private static final long serialVersionUID = -7275290690490168889L;

							@Override
							public void onEvent(Event event) throws Exception {
								// Each tick or untick recomputes select-all over all rows: it is
								// ticked only when every row is ticked.
								if (event.getName().equals("onCheck")) {
									List<Row> rows = grdCurrencyEdit.getRows().getChildren();
									if (doCheckAll(rows)) {
										chkSelectAllEdit.setChecked(true);
									} else {
										chkSelectAllEdit.setChecked(false);
									}

								}
							}
						});

						// The order of these appends fixes the column each value lands in: check
						// box, link, remarks, rejecter, action time, then the hidden transaction
						// id.
						createDataLink(currency, ZUL_RESUBMIT_PAGE_NAME, args).setParent(row);
						new Label(data.getRemarks()).setParent(row);
						new Label(rejectedBy).setParent(row);
						new Label(format.format(data.getActionTime())).setParent(row);
						// The transaction id sits in a hidden label; nothing in this class reads
						// it.
						Label lbl = new Label(data.getAvmTrxId().toString());
						lbl.setParent(row);
						lbl.setVisible(false);
					}
				} else {
					// Detaching removes the row from the grid; clearing the parameter affects only
					// this local variable.
					row.setParent(null);
					row = null;
				}

			}
		};
	}

}
