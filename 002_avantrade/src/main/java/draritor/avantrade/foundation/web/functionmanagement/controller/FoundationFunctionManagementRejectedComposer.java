/*
 * Lists the signed-in user's rejected function-permission updates in a grid and lets them be
 * cancelled or reopened for resubmission. doAfterCompose registers this window with the parent
 * AbstractMainWindowRejected, installs the row renderer and loads the grid through refreshGrid.
 * Each rendered row keeps its AVMApplicationData as the row value and a checkbox as its first
 * child, and the selection helpers and the cancel loop depend on both. The delete button asks for
 * confirmation first, then confirmDialogDoYes cancels every checked row through FunctionEngine and
 * reloads the grid. Clicking a permission name opens the resubmit page with arguments built by
 * getArgs.
 */
package draritor.avantrade.foundation.web.functionmanagement.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.engine.FunctionEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.entity.api.manager.CredentialManager;
import draritor.entity.model.domain.Privilege;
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

public class FoundationFunctionManagementRejectedComposer extends CommonComposer {

	private static final long serialVersionUID = -5579292810679859286L;
	private static final Logger logger = LogManager
			.getLogger(FoundationFunctionManagementRejectedComposer.class);

	private AbstractMainWindowRejected parent;
	private Window winFoundationFunctionManagementRejected;
	private Grid grdFunctionManagementEdit;
	private SimpleListModel editModel;
	private Checkbox chkSelectAllEdit;
	private Label errCommonError, errEmptyEditSelected;

	private static final String ZUL_RESUBMIT_PAGE_NAME = "zul.foundationFunctionManagementResubmit";
	private static final String ENGINE_ID = "FunctionEngine";
	private static final String AVM_DATA = "AVMData";
	private static final String MODULE_NAME = "Currency";
	/**
	 * Formats each row's action time with the application-wide date-time pattern; as an instance
	 * field, each composer has its own formatter.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(
			FormatterUtil.getDateTimeFormat());
	/**
	 * Key and value that tag the confirm dialog arguments, so confirmDialogDoYes acts only on
	 * confirmations raised by the delete button.
	 */
	private static final String Action = "Action";
	private static final String Update = "Update";

	@SuppressWarnings("unchecked")
	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {

		String action = (String) args.get(Action);

		if (action.equals(Update)) {
			List<Row> listRows = grdFunctionManagementEdit.getRows()
					.getChildren();
			for (int i = 0; i < listRows.size(); i++) {
				Row row = listRows.get(i);
				Component child = row.getFirstChild();
				if (child instanceof Checkbox) {
					Checkbox chk = (Checkbox) child;
					// Only rows whose first child is a checked checkbox are cancelled; the
					// transaction comes from the row value set in renderRow.
					if (chk.isChecked()) {
						FunctionEngine funcEngine = (FunctionEngine) ContextHelper
								.getApplicationContext().getBean(ENGINE_ID);
						AVMApplicationData avmData = (AVMApplicationData) row
								.getValue();
						// The privilege is deserialized before the try block and only supplies the
						// permission name for the result messages.
						Privilege privilege = (Privilege) Serialization
								.deserializedObject(avmData.getSerializedData());
						// Each checked row gets its own success or error dialog; a
						// DraritorException shows the shared error label, and the loop moves on to
						// the next row.
						try {
							ReturnCode returnCode = funcEngine
									.cancelPrivilege(avmData);
							if (!returnCode.isError()) {
								showInformationDialog(CommonFns.getLabel(
										"msg.common.cancelsuccess",
										new Object[] {
												TransactionType
														.getCommandDescription(avmData
																.getTrxType()),
												MODULE_NAME,
												privilege.getPermissionName() }));
							} else {
								showErrorDialog(MessageHelper.getMessage(
										returnCode.getCode(), new Object[] {
												MODULE_NAME,
												privilege.getPermissionName() }));
							}
						} catch (DraritorException e) {
							errCommonError.setVisible(true);
							Clients.scrollIntoView(errCommonError);
							errCommonError.setValue(MessageHelper.getMessage(
									e.getCode(), new Object[] {}));
						}
					}
				}
			}
			// Reloading after the loop drops cancelled transactions from the list; select-all is
			// cleared because the new rows render unchecked.
			refreshGrid();
			chkSelectAllEdit.setChecked(false);
		}
	}

	public void onClick$btnDeleteEdit(Event e) {
		// Nothing happens unless at least one row is checked; otherwise checkSelectedItem has
		// already shown errEmptyEditSelected.
		if (checkSelectedItem(grdFunctionManagementEdit, errEmptyEditSelected)) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(Action, Update);
			showConfirmDialog(
					CommonFns.getLabel("msg.common.cancelconfirmation"), map);
		}
	}

	public void onClick$chkSelectAllEdit(Event e) {
		setCheckBox(chkSelectAllEdit, grdFunctionManagementEdit);
	}

	/**
	 * Hides errLabel, then returns true at the first row whose leading checkbox is checked; if
	 * none is, including an empty grid, it shows the label and returns false.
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

	/**
	 * Copies the select-all box's current state onto the leading checkbox of every row, so one
	 * click checks or clears all rows.
	 */
	private void setCheckBox(Checkbox checkbox, Grid grid) {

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
	 * Returns true only when every row with a leading checkbox is checked; rows without one are
	 * ignored and an empty list gives true.
	 */
	private boolean doCheckAll(List<Row> rows) {
		boolean checked = true;
		for (Row row : rows) {
			Component child = row.getFirstChild();

			if (child instanceof Checkbox) {
				Checkbox chk = (Checkbox) child;
				if (chk.isChecked() == false) {
					checked = false;
				}
			}
		}
		return checked;
	}

	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The parent keeps a handle to this list window so the resubmit page's back button can
		// return to it.
		parent = (AbstractMainWindowRejected) winFoundationFunctionManagementRejected
				.getParent();
		parent.setWinRejectedList(winFoundationFunctionManagementRejected);
		// The renderer is set before refreshGrid assigns the model so that rows created from the
		// model are drawn by renderRow.
		grdFunctionManagementEdit.setRowRenderer(getEditRowRenderer());
		refreshGrid();
	}

	@SuppressWarnings("unchecked")
	private void refreshGrid() {
		try {
			// Fetches rejected UPDATE_FUNCTION transactions entered by the authenticated user and
			// wraps a copy in a fresh model; on DraritorException the error is only logged and the
			// grid keeps its previous model.
			final AVMEngine avmEngine = ContextHelper
					.getBean(AVMEngine.class);
			UUID inputterId = SecurityContextHelper
					.getAuthenticatedPrincipal().getUserId();

			List<AVMApplicationData> resultList = avmEngine
					.getRejectedTransactions(inputterId,
							TransactionType.UPDATE_FUNCTION.getCode());
			List<AVMApplicationData> editList = new ArrayList<AVMApplicationData>();
			for (AVMApplicationData data : resultList) {
				editList.add(data);
			}
			editModel = new SimpleListModel(editList);
			grdFunctionManagementEdit.setModel(editModel);

		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}

	}

	/**
	 * Builds the arguments the resubmit page reads: permission name, current status (parsed there
	 * as a short), rejection remarks and the transaction under AVMData; renderRow adds rejectBy.
	 */
	private Map<String, Object> getArgs(AVMApplicationData data) {
		Object serializedData = Serialization.deserializedObject(data.getSerializedData());
		Privilege privilege = (Privilege) serializedData;
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("functionName", privilege.getPermissionName());
		args.put("rgStatus", privilege.getPermissionStatus());
		args.put("rejectionNote", data.getRemarks());
		args.put(AVM_DATA, data);

		return args;
	}

	private A createDataLink(final Privilege pivilege, final String zulName,
			final Map<String, Object> args) {
		// The link text is the permission name; a click navigates from this window to the given
		// page with args.
		A link = new A(pivilege.getPermissionName());
		link.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

			private static final long serialVersionUID = 8136167206156263479L;

			@Override
			public void onEvent(Event event) throws Exception {

				String eventName = event.getName();
				if (eventName.equals(Events.ON_CLICK)) {
					navigateTo(ResourceHelper.getFoundationResource(zulName),
							args, winFoundationFunctionManagementRejected);
				}
			}
		});
		return link;
	}

	private SerializableRowRenderer getEditRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 5321986451954867601L;

			@Override
			public void render(Row row, Object item) throws Exception {
				renderRow(row, (AVMApplicationData) item);
			}

			private void renderRow(Row row, AVMApplicationData data)
					throws Exception {
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				// The checkbox is added before any other cell because the selection helpers and
				// confirmDialogDoYes look only at each row's first child.
				if (serializedData instanceof Privilege) {
					CredentialManager cManager = (CredentialManager) ContextHelper.getApplicationContext().getBean("CredentialManager");
					// Stored as the row value so confirmDialogDoYes can retrieve the transaction
					// to cancel.
					row.setValue(data);
					Privilege privilege = (Privilege) serializedData;
					// The name shown as the rejecter is looked up from the transaction's submitter
					// id.
					String rejectedBy = cManager.getCredential(data.getSubmitterId()).getCredentialName();

					Map<String, Object> args = getArgs(data);
					if (args != null) {
						args.put("rejectBy", rejectedBy);
						final Checkbox chk = new Checkbox();
						chk.setParent(row);
						// After each individual check change, select-all is set to true only if
						// every row is now checked.
						chk.addEventListener(Events.ON_CHECK,
								new SerializableEventListener() {

									private static final long serialVersionUID = 6918233109452182268L;

									@Override
									public void onEvent(Event event)
											throws Exception {

										if (event.getName().equals(
												Events.ON_CHECK)) {
											List<Row> rows = grdFunctionManagementEdit
													.getRows().getChildren();
											if (doCheckAll(rows)) {
												chkSelectAllEdit
														.setChecked(true);
											} else {
												chkSelectAllEdit
														.setChecked(false);
											}

										}
									}
								});
						createDataLink(privilege, ZUL_RESUBMIT_PAGE_NAME, args)
						.setParent(row);

						// Remaining cells follow the link in this order: remarks, rejecter, action
						// time, then the transaction id in a hidden label.
						new Label(data.getRemarks()).setParent(row);
						new Label(rejectedBy).setParent(row);
						new Label(format.format(data.getActionTime()))
								.setParent(row);
						Label lbl = new Label(data.getAvmTrxId().toString());
						lbl.setParent(row);
						lbl.setVisible(false);
					}
				} else {
					// A row whose payload is not a Privilege is detached from the grid, so it is
					// not shown.
					row.setParent(null);
					row = null;
				}

			}

		};
	}
}
