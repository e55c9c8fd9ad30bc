/*
 * Lists the signed-in user's rejected user transactions in three grids, one each for create,
 * update and delete requests. It lets the user cancel the ticked rows, or open a rejected create
 * or update for resubmission. doAfterCompose hands this window to its parent, gives each grid a
 * row renderer and loads the data through refreshGrid. Each cancel button checks that a row is
 * ticked and then asks for confirmation. confirmDialogDoYes reads the "Action" entry of the dialog
 * args to choose the grid, cancels its ticked rows through the user engine, reloads all grids and
 * clears that grid's select-all box.
 */
package draritor.avantrade.foundation.web.user.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.User;
import draritor.avantrade.foundation.model.engine.UserEngine;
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
import org.zkoss.zul.A;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Row;
import org.zkoss.zul.SimpleListModel;
import org.zkoss.zul.Window;

public class FoundationUserRejectedComposer extends CommonComposer {

	private static final long serialVersionUID = 1L;
	/**
	 * Resolved in doAfterCompose from this window's parent component, and receives this window
	 * through setWinRejectedList.
	 */
	private AbstractMainWindowRejected parent;
	private Window winUserRejected;

	private Grid grdUserCreate;
	private Grid grdUserEdit;
	private Grid grdUserDelete;

	/**
	 * Each refreshGrid call replaces these models with new ones built from fresh query results;
	 * they are never edited in place.
	 */
	private SimpleListModel createModel;
	private SimpleListModel editModel;
	private SimpleListModel deleteModel;

	private Checkbox chkSelectAllCreate;
	private Checkbox chkSelectAllEdit;
	private Checkbox chkSelectAllDelete;

	/**
	 * Made visible by checkSelectedItem when a cancel button is pressed with no ticked row in the
	 * matching grid.
	 */
	private Label errEmptyCreateSelected;
	private Label errEmptyEditSelected;
	private Label errEmptyDeleteSelected;

	private final static String ZUL_RESUBMIT_PAGE_NAME = "zul.foundationUserResubmit";
	private final static String ENGINE_ID = "userEngine";
	private final static String AVM_DATA = "AVMData";
	private static final String MODULE_NAME = "User";

	private static final Logger logger = LogManager.getLogger(FoundationUserRejectedComposer.class);

	/**
	 * Formats each row's action time; SimpleDateFormat keeps mutable state, so this instance
	 * belongs to this composer alone.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());

	/**
	 * Key and values of the confirm dialog's args map; each cancel button stores one value and
	 * confirmDialogDoYes compares against them to pick the grid.
	 */
	private static final String Action = "Action";
	private static final String Create = "Create";
	private static final String Update = "Update";
	private static final String Delete = "Delete";

	// Returns true if at least one row is checked; otherwise shows the error label
	private boolean checkSelectedItem(Grid grid, Label errLabel) {
		// Hidden first, so an error left by an earlier press goes away once a row is ticked.
		errLabel.setVisible(false);
		// Only a row's first child is examined; renderRow adds the checkbox first, and rows
		// rendered without one are skipped.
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

	// Cancels every checked rejected transaction in the grid
	private void createDeleteData(Grid grid) {
		// Each checked row is cancelled on its own and gets its own message box. A DraritorException
		// on one row opens the notify page but the loop goes on with the remaining rows.
		UserEngine engine = (UserEngine) ContextHelper.getApplicationContext().getBean(ENGINE_ID);
		// The checkbox is a row's first child only for rows whose value renderRow has set, so each
		// ticked row carries its AVMApplicationData.
		List<Row> listRows = grid.getRows().getChildren();
		for (int i = 0; i < listRows.size(); i++) {
			Row row = listRows.get(i);
			Component child = row.getFirstChild();
			if (child instanceof Checkbox) {
				Checkbox chk = (Checkbox) child;
				if (chk.isChecked()) {
					AVMApplicationData avmData = (AVMApplicationData) row.getValue();
					// The User is decoded only to put its user name into the result message.
					User user = (User) Serialization.deserializedObject(avmData.getSerializedData());
					try {
						// An error ReturnCode is turned into a message through MessageHelper with
						// the module name and user name; otherwise the transaction type's
						// description goes into the success text.
						ReturnCode returnCode = engine.cancelUser(avmData);
						if (!returnCode.isError()) {
							Messagebox.show(CommonFns.getLabel("msg.common.cancelsuccess", new Object[] { TransactionType.getCommandDescription(avmData.getTrxType()), MODULE_NAME, user.getUserName() }));
						} else {
							Messagebox.show(MessageHelper.getMessage(returnCode.getCode(), new Object[] { MODULE_NAME, user.getUserName() }));
						}
					} catch (InterruptedException e) {
						logger.error(e.getMessage(), e);
					} catch (DraritorException e1) {
						Map<String, Object> args = new HashMap<String, Object>();
						args.put("title", CommonFns.getLabel("msg.common.systemerror"));
						args.put("Notification", MessageHelper.getMessage(e1.getCode(), new Object[] {}));
						// The failure opens the notify page inside this window, titled as a system
						// error and showing the message for the exception's code.
						this.navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winUserRejected);
					}
				}
			}
		}
	}

	/**
	 * Handler for the check event of chkSelectAllCreate; the two handlers below do the same for
	 * the edit and delete grids.
	 */
	public void onCheck$chkSelectAllCreate(Event e) throws Exception {
		doCheckedCreate(grdUserCreate);
	}

	public void onCheck$chkSelectAllEdit(Event e) throws Exception {
		doCheckedEdit(grdUserEdit);
	}

	public void onCheck$chkSelectAllDelete(Event e) throws Exception {
		doCheckedDelete(grdUserDelete);
	}

	/**
	 * Copies the select-all box's state onto every row checkbox of the grid. The edit and delete
	 * versions below differ only in which select-all box they read.
	 */
	private void doCheckedCreate(Grid grid) {
		if (chkSelectAllCreate.isChecked()) {
			List<Row> listRows = grid.getRows().getChildren();
			for (int i = 0; i < listRows.size(); i++) {
				Row row = listRows.get(i);
				Component child = row.getFirstChild();
				if (child instanceof Checkbox) {
					Checkbox chk = (Checkbox) child;
					chk.setChecked(true);
				}
			}
		} else {
			List<Row> listRows = grid.getRows().getChildren();
			for (int i = 0; i < listRows.size(); i++) {
				Row row = listRows.get(i);
				Component child = row.getFirstChild();
				if (child instanceof Checkbox) {
					Checkbox chk = (Checkbox) child;
					chk.setChecked(false);
				}
			}
		}
	}

	private void doCheckedEdit(Grid grid) {
		if (chkSelectAllEdit.isChecked()) {
			List<Row> listRows = grid.getRows().getChildren();
			for (int i = 0; i < listRows.size(); i++) {
				Row row = listRows.get(i);
				Component child = row.getFirstChild();
				if (child instanceof Checkbox) {
					Checkbox chk = (Checkbox) child;
					chk.setChecked(true);
				}
			}
		} else {
			List<Row> listRows = grid.getRows().getChildren();
			for (int i = 0; i < listRows.size(); i++) {
				Row row = listRows.get(i);
				Component child = row.getFirstChild();
				if (child instanceof Checkbox) {
					Checkbox chk = (Checkbox) child;
					chk.setChecked(false);
				}
			}
		}
	}

	private void doCheckedDelete(Grid grid) {
		if (chkSelectAllDelete.isChecked()) {
			List<Row> listRows = grid.getRows().getChildren();
			for (int i = 0; i < listRows.size(); i++) {
				Row row = listRows.get(i);
				Component child = row.getFirstChild();
				if (child instanceof Checkbox) {
					Checkbox chk = (Checkbox) child;
					chk.setChecked(true);
				}
			}
		} else {
			List<Row> listRows = grid.getRows().getChildren();
			for (int i = 0; i < listRows.size(); i++) {
				Row row = listRows.get(i);
				Component child = row.getFirstChild();
				if (child instanceof Checkbox) {
					Checkbox chk = (Checkbox) child;
					chk.setChecked(false);
				}
			}
		}
	}

	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {
		// Each cancel button stores one of the three values; any other value does nothing.
		String action = (String) args.get(Action);
		if (action.equals(Create)) {
			createDeleteData(grdUserCreate);
			// refreshGrid reloads all three grids. The rebuilt rows get new, unticked checkboxes,
			// so the select-all box is cleared to match.
			refreshGrid();
			chkSelectAllCreate.setChecked(false);
		} else if (action.equals(Update)) {
			createDeleteData(grdUserEdit);
			refreshGrid();
			chkSelectAllEdit.setChecked(false);
		} else if (action.equals(Delete)) {
			createDeleteData(grdUserDelete);
			refreshGrid();
			chkSelectAllDelete.setChecked(false);
		}
	}

	/**
	 * Cancel button for the create grid. When no row is ticked, only the error label is shown and
	 * no dialog opens.
	 */
	public void onClick$btnDeleteCreate(Event e) throws Exception {
		if (checkSelectedItem(grdUserCreate, errEmptyCreateSelected)) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(Action, Create);
			showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), map);
		}
	}

	public void onClick$btnDeleteEdit(Event e) throws Exception {
		if (checkSelectedItem(grdUserEdit, errEmptyEditSelected)) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(Action, Update);
			showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), map);
		}
	}

	public void onClick$btnDeleteDelete(Event e) throws Exception {
		if (checkSelectedItem(grdUserDelete, errEmptyDeleteSelected)) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(Action, Delete);
			showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), map);
		}
	}

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// Get Parent Windows
		parent = (AbstractMainWindowRejected) winUserRejected.getParent();
		// Send parent Windows and this Window
		parent.setWinRejectedList(winUserRejected);
		// Set Row Rendered
		grdUserCreate.setRowRenderer(getRowRenderer(chkSelectAllCreate));
		// Like the create grid above, each renderer gets its own grid's select-all box, so ticking
		// a row updates the right one.
		grdUserEdit.setRowRenderer(getRowRenderer(chkSelectAllEdit));
		grdUserDelete.setRowRenderer(getRowRenderer(chkSelectAllDelete));

		// Runs after the renderers are set, so the first rows are drawn with checkboxes and links.
		refreshGrid();

	}

	/**
	 * Runs three queries for the current user and splits the results back by transaction type.
	 * Entries whose payload does not deserialize to a User are dropped. On DraritorException the
	 * grids keep their previous models and the error is only logged.
	 */
	private void refreshGrid() {
		try {
			AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
			UUID inputterId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
			// All three transaction types are collected into one list first and split again below
			// by transaction type.
			List<AVMApplicationData> resultList = avmEngine.getRejectedTransactions(inputterId, TransactionType.CREATE_USER.getCode());
			resultList.addAll(avmEngine.getRejectedTransactions(inputterId, TransactionType.UPDATE_USER.getCode()));
			resultList.addAll(avmEngine.getRejectedTransactions(inputterId, TransactionType.DELETE_USER.getCode()));

			List<AVMApplicationData> createList = new ArrayList<AVMApplicationData>();
			List<AVMApplicationData> editList = new ArrayList<AVMApplicationData>();
			List<AVMApplicationData> deleteList = new ArrayList<AVMApplicationData>();

			// For example, an entry with the UPDATE_USER code whose payload decodes to a User goes
			// to editList; an entry of any other type, or with another payload, goes nowhere.
			for (AVMApplicationData data : resultList) {
				int tType = data.getTrxType();
				if (tType == TransactionType.CREATE_USER.getCode() && (Serialization.deserializedObject(data.getSerializedData()) instanceof User)) {
					createList.add(data);
				} else if (tType == TransactionType.UPDATE_USER.getCode() && (Serialization.deserializedObject(data.getSerializedData()) instanceof User)) {
					editList.add(data);
				} else if (tType == TransactionType.DELETE_USER.getCode() && (Serialization.deserializedObject(data.getSerializedData()) instanceof User)) {
					deleteList.add(data);
				}
			}
			createModel = new SimpleListModel(createList);
			editModel = new SimpleListModel(editList);
			deleteModel = new SimpleListModel(deleteList);

			// Setting a new model makes each grid render its rows again through its row renderer.
			grdUserCreate.setModel(createModel);
			grdUserEdit.setModel(editModel);
			grdUserDelete.setModel(deleteModel);
		}

		catch (DraritorException ex) {
			logger.error(ex.getMessage(), ex);
		}
	}

	/**
	 * Builds the args for the resubmit page: the User, the raw data, the rejection note, and
	 * codedisabled, which is false only for CREATE_USER. The cast is unchecked, so callers pass
	 * only data whose payload is a User.
	 */
	private Map<String, Object> getArgs(AVMApplicationData data) {
		Object serializedData = Serialization.deserializedObject(data.getSerializedData());
		User user = (User) serializedData;
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("user", user);
		args.put(AVM_DATA, data);
		args.put("rejectionNote", data.getRemarks());
		if (TransactionType.fromInt(data.getTrxType()) == TransactionType.CREATE_USER) {
			args.put("codedisabled", false);
		} else {
			args.put("codedisabled", true);
		}
		return args;
	}

	/**
	 * The returned renderer keeps chkSelectAll, so row checkboxes can keep that grid's select-all
	 * box in step.
	 */
	private SerializableRowRenderer getRowRenderer(final Checkbox chkSelectAll) {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -111342687081227760L;

			@Override
			public void render(Row arg0, Object arg1) throws Exception {
				renderRow(arg0, (AVMApplicationData) arg1);
			}

			private void renderRow(final Row row, AVMApplicationData data) throws Exception {
				// A payload that is not a User leaves the row empty: no value and no checkbox, so
				// the selection helpers and the cancel loop ignore it.
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				if (serializedData instanceof User) {
					CredentialManager cManager = (CredentialManager) ContextHelper.getApplicationContext().getBean("CredentialManager");
					// The value is set before the checkbox is added, so any row with a checkbox
					// also has its data.
					row.setValue(data);
					User user = (User) serializedData;
					// The name is read from the credential of the data's submitter id; it fills
					// both the "rejectBy" arg and a column.
					String rejectedBy = cManager.getCredential(data.getSubmitterId()).getCredentialName();
					Map<String, Object> args = getArgs(data);
					if (args != null) {

						args.put("rejectBy", rejectedBy);
						Checkbox chk = new Checkbox();
						// Added first, so it is the row's first child, which every selection
						// helper reads.
						chk.setParent(row);
						chk.addEventListener(Events.ON_CHECK, new SerializableEventListener() {

							private static final long serialVersionUID = 8212115423415783166L;

							@Override
							public void onEvent(Event event) throws Exception {

								if (event.getName().equals(Events.ON_CHECK)) {

									// Goes up from the row to its Rows container and then to the
									// Grid, to check every row of this grid.
									Grid grid = (Grid) row.getParent().getParent();
									List<Row> rows = grid.getRows().getChildren();

									if (doCheckAll(rows)) {
										chkSelectAll.setChecked(true);
									} else {
										chkSelectAll.setChecked(false);
									}
								}
							}
						});

						// Delete rows get a plain label with the credential name; other rows get a
						// link, with the user name, to the resubmit page.
						if (TransactionType.fromInt(data.getTrxType()) != TransactionType.DELETE_USER) {
							createDataLink(user, ZUL_RESUBMIT_PAGE_NAME, args).setParent(row);
						} else {
							new Label(user.getCredentialName()).setParent(row);
						}
						new Label(data.getRemarks()).setParent(row);
						new Label(rejectedBy).setParent(row);
						new Label(format.format(data.getActionTime())).setParent(row);
						// Columns run: checkbox, name, remarks, rejected-by, action time, then
						// this hidden transaction id.
						Label lbl = new Label(data.getAvmTrxId().toString());
						lbl.setParent(row);
						lbl.setVisible(false);
					}
				}
			}
		};
	}

	/**
	 * Returns true unless some row checkbox is unticked. An empty grid, or one with no checkboxes,
	 * gives true.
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
	 * The args map is captured at render time, so the page opened later gets the data as it was
	 * when the row was drawn.
	 */
	private A createDataLink(final User user, final String zulName, final Map<String, Object> args) {
		A link = new A(user.getUserName());

		link.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

			private static final long serialVersionUID = 8628819028559005131L;

			@Override
			public void onEvent(Event arg0) throws Exception {

				String eventName = arg0.getName();

				if (eventName.equals(Events.ON_CLICK)) {
					// The page is looked up through ResourceHelper and opened inside
					// winUserRejected with the captured args.
					navigateTo(ResourceHelper.getFoundationResource(zulName), args, winUserRejected);
				}
			}
		});
		return link;
	}

}
