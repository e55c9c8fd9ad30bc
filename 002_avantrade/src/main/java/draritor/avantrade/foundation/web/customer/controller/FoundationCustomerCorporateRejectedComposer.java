/*
 * Lists the signed-in user's rejected customer create, update and delete transactions in three
 * grids, lets the user cancel checked rows, and links create and update rows to a resubmission
 * page. doAfterCompose registers the window with its parent, gives each grid a renderer tied to
 * that grid's select-all checkbox, and loads the data through refreshGrid. A cancel button first
 * checks that a row is selected, then opens a confirmation carrying an Action key.
 * confirmDialogDoYes uses that key to cancel every checked row of one grid and then reloads all
 * three grids. The renderer adds each row's checkbox as its first child, and every selection
 * helper looks only at first children.
 */
package draritor.avantrade.foundation.web.customer.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.CustomerType;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.engine.CustomerEngine;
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
import java.util.Iterator;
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
import org.zkoss.zul.Row;
import org.zkoss.zul.SimpleListModel;
import org.zkoss.zul.Window;

public class FoundationCustomerCorporateRejectedComposer extends
		CommonComposer {
	private static final long serialVersionUID = 6892112083202167425L;
	private static final Logger logger = LogManager
			.getLogger(FoundationCustomerCorporateRejectedComposer.class);

	/**
	 * Set in doAfterCompose from the window's parent, which must be an AbstractMainWindowRejected
	 * or the cast fails.
	 */
	private AbstractMainWindowRejected parent;

	private Window winCustomerCorporateRejected;
	private Grid grdCorporateCreate;
	private Grid grdCorporateEdit;
	private Grid grdCorporateDelete;
	private Checkbox chkSelectAllCreate;
	private Checkbox chkSelectAllEdit;
	private Checkbox chkSelectAllDelete;
	/**
	 * Replaced with new models on every refreshGrid call.
	 */
	private SimpleListModel createModel;
	private SimpleListModel editModel;
	private SimpleListModel deleteModel;
	/**
	 * Shown by checkSelectedItem when its grid has no checked row, and hidden again on the next
	 * check.
	 */
	private Label errEmptyCreateSelected;
	private Label errEmptyEditSelected;
	private Label errEmptyDeleteSelected;

	/**
	 * Resource keys resolved through ResourceHelper.getFoundationResource when a row link is
	 * clicked; the personal page is used for any customer type other than corporate.
	 */
	private static final String ZUL_RESUBMIT_CREATE_PAGE_NAME = "zul.foundationCustomerCorporateRejectedCreate";
	private static final String ZUL_RESUBMIT_EDIT_PAGE_NAME = "zul.foundationCustomerCorporateRejectedEdit";
	private static final String ZUL_RESUBMIT_PERSONAL_PAGE_NAME = "zul.foundationCustomerPersonalRejected";
	private static final String AVM_DATA = "AVMData";
	private static final String MODULE_NAME = "Customer";

	/**
	 * Per-instance formatter for the action-time column, using the pattern from FormatterUtil.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(
			FormatterUtil.getDateTimeFormat());
	/**
	 * Key in the confirmation argument map; its value, Create, Update or Delete, picks the grid
	 * that confirmDialogDoYes processes.
	 */
	private static final String Action = "Action";
	private static final String Create = "Create";
	private static final String Update = "Update";
	private static final String Delete = "Delete";

	/**
	 * Hides the error label, then stops at the first row whose first child is a checked Checkbox.
	 * If none is found, including a grid with no rows, it shows the label and returns false.
	 */
	private boolean checkSelectedItem(Grid grid, Label errLabel) {
		errLabel.setVisible(false);
		boolean isChecked = false;
		Checkbox checkbox;
		Component component;
		Row row;

		List<Row> rows = grid.getRows().getChildren();
		Iterator<Row> iterator = rows.iterator();

		while (iterator.hasNext()) {
			row = iterator.next();
			component = row.getFirstChild();

			if (component instanceof Checkbox) {
				checkbox = (Checkbox) component;
				if (checkbox.isChecked()) {
					isChecked = true;
					break;
				}
			}
		}
		if (!isChecked) {
			errLabel.setVisible(true);
		}

		return isChecked;
	}

	/**
	 * For each checked row it reads the AVMApplicationData the renderer stored as the row value
	 * and deserializes the Customer only to name it in messages. It then calls cancelCustomer.
	 * Each row gets its own dialog, and an exception on one row does not stop the loop over the
	 * remaining rows.
	 */
	private void createDeleteData(Grid grid) {
		CustomerEngine customerEngine = (CustomerEngine) ContextHelper
				.getApplicationContext().getBean("customerEngine");
		Component child;
		List<Row> listRows = grid.getRows().getChildren();
		AVMApplicationData avmData;

		for (int i = 0; i < listRows.size(); i++) {
			Row row = listRows.get(i);
			child = row.getFirstChild();

			if (child instanceof Checkbox) {
				Checkbox chk = (Checkbox) child;

				if (chk.isChecked()) {
					// A non-error code shows the success message built from the command
					// description, module name and customer name; an error code shows the message
					// looked up by its code.
					ReturnCode returnCode;
					avmData = (AVMApplicationData) row
							.getValue();
					Customer customer = (Customer) Serialization
							.deserializedObject(avmData.getSerializedData());
					try {
						returnCode = customerEngine.cancelCustomer(avmData);
						if (!returnCode.isError()) {
							// Falls back to the first name when the company name is null; the
							// error branch below does the same.
							if (customer.getCompanyName() != null) {
								showInformationDialog(CommonFns
										.getLabel(
												"msg.common.cancelsuccess",
												new Object[] {
														TransactionType
																.getCommandDescription(avmData
																		.getTrxType()),
														MODULE_NAME,
														customer
																.getCompanyName() }));
							} else {
								showInformationDialog(CommonFns
										.getLabel(
												"msg.common.cancelsuccess",
												new Object[] {
														TransactionType
																.getCommandDescription(avmData
																		.getTrxType()),
														MODULE_NAME,
														customer
																.getFirstName() }));
							}
						} else {
							if (customer.getCompanyName() != null) {
								showErrorDialog(MessageHelper.getMessage(
										returnCode.getCode(), new Object[] {
												MODULE_NAME,
												customer.getCompanyName() }));
							} else {
								showErrorDialog(MessageHelper.getMessage(
										returnCode.getCode(), new Object[] {
												MODULE_NAME,
												customer.getFirstName() }));
							}
						}

					} catch (DraritorException e) {
						// Engine failures go to the shared notify page with a system-error title
						// and the message for the exception's code, instead of a dialog.
						Map<String, Object> args = new HashMap<String, Object>();
						args.put("title",
								CommonFns.getLabel("msg.common.systemerror"));
						args.put("Notification", MessageHelper.getMessage(
								e.getCode(), new Object[] {}));
						navigateTo(ResourceHelper
								.getFoundationResource("zul.notify"), args,
								winCustomerCorporateRejected);
					}
				}
			}
		}
	}

	/**
	 * Reached after the user confirms a cancel; the Action value was put into the map by the
	 * button handler. An unmatched value cancels nothing, but the grids are still reloaded.
	 */
	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {
		String action = (String) args.get(Action);
		if (action.equals(Create)) {
			createDeleteData(grdCorporateCreate);
			chkSelectAllCreate.setChecked(false);
		} else if (action.equals(Update)) {
			createDeleteData(grdCorporateEdit);
			chkSelectAllEdit.setChecked(false);
		} else if (action.equals(Delete)) {
			createDeleteData(grdCorporateDelete);
			chkSelectAllDelete.setChecked(false);
		}

		// Reloads all three grids from the engine, whichever grid was processed.
		refreshGrid();
	}

	/**
	 * The confirmation opens only when at least one row is checked; otherwise checkSelectedItem
	 * shows errEmptyCreateSelected and nothing else happens.
	 */
	public void onClick$btnDeleteCreate(Event e) throws Exception {
		if ((checkSelectedItem(grdCorporateCreate, errEmptyCreateSelected) == true)) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(Action, Create);
			showConfirmDialog(
					CommonFns.getLabel("msg.common.cancelconfirmation"), map);
		}
	}

	/**
	 * Same flow as the create button, tagging the request as Update so the edit grid is processed.
	 */
	public void onClick$btnDeleteEdit(Event e) throws Exception {
		if ((checkSelectedItem(grdCorporateEdit, errEmptyEditSelected) == true)) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(Action, Update);
			showConfirmDialog(
					CommonFns.getLabel("msg.common.cancelconfirmation"), map);
		}
	}

	/**
	 * Same flow again, tagging the request as Delete so the delete grid is processed.
	 */
	public void onClick$btnDeleteDelete(Event e) throws Exception {
		if ((checkSelectedItem(grdCorporateDelete, errEmptyDeleteSelected) == true)) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(Action, Delete);
			showConfirmDialog(
					CommonFns.getLabel("msg.common.cancelconfirmation"), map);
		}
	}

	/**
	 * Fetches the user's rejected transactions for the three customer transaction types, merges
	 * them into one list, then splits them back by trxType into one model per grid.
	 */
	private void refreshGrid() {
		AVMEngine avmEngine = ContextHelper
				.getBean(AVMEngine.class);
		UUID inputterId = SecurityContextHelper.getAuthenticatedPrincipal()
				.getUserId();

		try {
			List<AVMApplicationData> resultList = avmEngine
					.getRejectedTransactions(inputterId,
							TransactionType.CREATE_CUSTOMER.getCode());
			// addAll adds to the list returned by the first engine call, so that list holds all
			// three result sets.
			resultList.addAll(avmEngine.getRejectedTransactions(inputterId,
					TransactionType.UPDATE_CUSTOMER.getCode()));
			resultList.addAll(avmEngine.getRejectedTransactions(inputterId,
					TransactionType.DELETE_CUSTOMER.getCode()));
			List<AVMApplicationData> createList = new ArrayList<AVMApplicationData>();
			List<AVMApplicationData> editList = new ArrayList<AVMApplicationData>();
			List<AVMApplicationData> deleteList = new ArrayList<AVMApplicationData>();
			int tType;

			Iterator<AVMApplicationData> iterator = resultList.iterator();
			AVMApplicationData data;

			while (iterator.hasNext()) {
				data = iterator.next();
				tType = data.getTrxType();

				// Only entries whose payload deserializes to a Customer are kept; others appear in
				// no grid. Any type outside the three is also skipped.
				if (tType == TransactionType.CREATE_CUSTOMER.getCode()) {
					if (Serialization.deserializedObject(data
							.getSerializedData()) instanceof Customer) {
						createList.add(data);
					}
				} else if (tType == TransactionType.UPDATE_CUSTOMER.getCode()) {
					if (Serialization.deserializedObject(data
							.getSerializedData()) instanceof Customer) {
						editList.add(data);
					}
				} else if (tType == TransactionType.DELETE_CUSTOMER.getCode()) {
					if (Serialization.deserializedObject(data
							.getSerializedData()) instanceof Customer) {
						deleteList.add(data);
					}
				}
			}

			// Setting a new model makes each grid render again with the renderer attached in
			// doAfterCompose.
			createModel = new SimpleListModel(createList);
			editModel = new SimpleListModel(editList);
			deleteModel = new SimpleListModel(deleteList);
			grdCorporateCreate.setModel(createModel);
			grdCorporateEdit.setModel(editModel);
			grdCorporateDelete.setModel(deleteModel);
		} catch (DraritorException ex) {
			// On an engine failure the error is only logged and the grids keep their previous
			// models.
			logger.error(ex.getMessage(), ex);
		}
	}

	/**
	 * Renderers are attached before refreshGrid sets the models, so the first render already uses
	 * them.
	 */
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		parent = (AbstractMainWindowRejected) winCustomerCorporateRejected
				.getParent();
		parent.setWinRejectedList(winCustomerCorporateRejected);

		grdCorporateCreate.setRowRenderer(getRowRenderer(chkSelectAllCreate));
		grdCorporateEdit.setRowRenderer(getRowRenderer(chkSelectAllEdit));
		grdCorporateDelete.setRowRenderer(getRowRenderer(chkSelectAllDelete));
		refreshGrid();
	}

	/**
	 * Copies the select-all box's current state to every row checkbox in the create grid; the
	 * onCheck handlers below do the same through checkRowData.
	 */
	public void onClick$chkSelectAllCreate(Event e) {
		setCheckBox(chkSelectAllCreate, grdCorporateCreate);
	}

	public void onClick$chkSelectAllEdit(Event e) {
		setCheckBox(chkSelectAllEdit, grdCorporateEdit);
	}

	public void onClick$chkSelectAllDelete(Event e) {
		setCheckBox(chkSelectAllDelete, grdCorporateDelete);
	}

	/**
	 * Sets each row's first-child Checkbox to the state of the given select-all box; rows without
	 * one are left alone.
	 */
	private void setCheckBox(Checkbox checkbox, Grid grid) {
		List<Row> listRows = grid.getRows().getChildren();
		int rows = listRows.size();
		Component child;
		boolean state = checkbox.isChecked();

		for (int i = 0; i < rows; i++) {
			Row row = listRows.get(i);
			child = row.getFirstChild();

			if (child instanceof Checkbox) {
				Checkbox chk = (Checkbox) child;
				chk.setChecked(state);
			}
		}
	}

	/**
	 * Returns true only when no first-child Checkbox is unchecked. Rows without a checkbox are
	 * ignored, so an empty list gives true.
	 */
	private boolean doCheckAll(List<Row> rows) {
		boolean checked = true;

		Iterator<Row> iterator = rows.iterator();
		Row row;
		Checkbox checkbox;
		Component child;

		while (iterator.hasNext()) {
			row = iterator.next();
			child = row.getFirstChild();

			if (child instanceof Checkbox) {
				checkbox = (Checkbox) child;
				if (!checkbox.isChecked()) {
					checked = false;
				}
			}
		}

		return checked;
	}

	/**
	 * Builds the arguments for the resubmission page: the transaction itself, its remarks as the
	 * rejection note, and a title. It never returns null.
	 */
	private Map<String, Object> getArgs(AVMApplicationData data) {
		Map<String, Object> args = new HashMap<String, Object>();

		args.put(AVM_DATA, data);
		args.put("rejectionNote", data.getRemarks());
		args.put("title",
				CommonFns.getLabel("lbl.foundation.customer.corporate.resubmittitle"));

		return args;
	}

	/**
	 * One renderer per grid, capturing that grid's select-all box so that a row checkbox change
	 * can update it.
	 */
	private SerializableRowRenderer getRowRenderer(final Checkbox chkSelectAll) {
		SerializableRowRenderer renderer = new SerializableRowRenderer() {
			private static final long serialVersionUID = 6726479754372989382L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderRow(row, (AVMApplicationData) data);
			}

			private void renderRow(final Row row, AVMApplicationData data)
					throws Exception {
				Object serializedData = Serialization
						.deserializedObject(data.getSerializedData());
				// Rows whose payload is not a Customer are removed from the grid in the else
				// branch.
				if (serializedData instanceof Customer) {
					CredentialManager credentialManager = (CredentialManager) ContextHelper
							.getApplicationContext()
							.getBean("CredentialManager");

					// Stored as the row value for createDeleteData to read back on cancel.
					row.setValue(data);
					Customer customer = (Customer) serializedData;
					// The submitter's display name is the credential name found for the
					// transaction's submitter id.
					String submitterName = credentialManager.getCredential(
							data.getSubmitterId()).getCredentialName();
					Map<String, Object> args = getArgs(data);

					if (args != null) {
						// Checkbox
						Checkbox chk = new Checkbox();

						// Must be added first: checkSelectedItem, createDeleteData and the
						// select-all helpers read only the first child.
						chk.setParent(row);
						chk.addEventListener(Events.ON_CHECK,
								new SerializableEventListener() {
									private static final long serialVersionUID = -2736083945991623626L;

									@Override
									public void onEvent(Event event)
											throws Exception {
										if (event.getName().equals(
												Events.ON_CHECK)) {
											// The row's parent is the grid's Rows container, whose
											// parent is the grid.
											Grid grid = (Grid) row.getParent()
													.getParent();
											List<Row> rows = grid.getRows()
													.getChildren();
											// Keeps the select-all box in step with the rows: it
											// is checked only while every row is checked.
											if (doCheckAll(rows)) {
												chkSelectAll.setChecked(true);
											} else {
												chkSelectAll.setChecked(false);
											}
										}
									}
								});

						// Data Link
						if (TransactionType.fromInt(data.getTrxType()) != TransactionType.DELETE_CUSTOMER) {
							// Create plus corporate opens the create page, update plus corporate
							// opens the edit page, and any other customer type opens the personal
							// page. For example, a rejected UPDATE_CUSTOMER for a personal
							// customer opens ZUL_RESUBMIT_PERSONAL_PAGE_NAME.
							String zulName = "";
							if (TransactionType.fromInt(data.getTrxType()) == TransactionType.CREATE_CUSTOMER) {
								if (CustomerType.CORPORATE.getCode() == customer
										.getCustomerType().shortValue()) {
									zulName = ZUL_RESUBMIT_CREATE_PAGE_NAME;
								} else {
									zulName = ZUL_RESUBMIT_PERSONAL_PAGE_NAME;
								}
							} else {
								if (CustomerType.CORPORATE.getCode() == customer
										.getCustomerType().shortValue()) {
									zulName = ZUL_RESUBMIT_EDIT_PAGE_NAME;
								} else {
									zulName = ZUL_RESUBMIT_PERSONAL_PAGE_NAME;
								}
							}

							createDataLink(customer, zulName, args).setParent(
									row);
						} else {
							// Delete rows show the CIF as plain text with no resubmission link.
							new Label(customer.getCifBank()).setParent(row);
						}

						// Columns follow the checkbox in this order: CIF, remarks, submitter,
						// action time, then the hidden transaction id.
						new Label(data.getRemarks()).setParent(row);
						new Label(submitterName).setParent(row);

						new Label(format.format(data.getActionTime()))
								.setParent(row);

						// row value
						Label lbl = new Label(data.getAvmTrxId().toString());
						// Hidden, so the transaction id is in the row without being shown.
						lbl.setParent(row);
						lbl.setVisible(false);
					}
				} else {
					row.setParent(null);
				}
			}
		};
		return renderer;
	}

	/**
	 * The link text is the customer's CIF; a click opens the chosen page with the prepared
	 * arguments inside this window.
	 */
	private A createDataLink(final Customer customer, final String zulName,
			final Map<String, Object> args) {
		A link = new A(customer.getCifBank());

		link.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
			private static final long serialVersionUID = -7593122880416763120L;

			@Override
			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();

				if (eventName.equals(Events.ON_CLICK)) {
					navigateTo(ResourceHelper.getFoundationResource(zulName),
							args, winCustomerCorporateRejected);
				}
			}
		});
		return link;
	}

	/**
	 * Same effect as the onClick handler: pushes the select-all state down to every row checkbox
	 * of the create grid.
	 */
	public void onCheck$chkSelectAllCreate(Event e) {
		boolean isChecked = false;

		if (chkSelectAllCreate.isChecked()) {
			isChecked = true;
		}

		checkRowData(grdCorporateCreate, isChecked);
	}

	public void onCheck$chkSelectAllEdit(Event e) {
		boolean isChecked = false;

		if (chkSelectAllEdit.isChecked()) {
			isChecked = true;
		}

		checkRowData(grdCorporateEdit, isChecked);
	}

	public void onCheck$chkSelectAllDelete(Event e) {
		boolean isChecked = false;

		if (chkSelectAllDelete.isChecked()) {
			isChecked = true;
		}

		checkRowData(grdCorporateDelete, isChecked);
	}

	/**
	 * Sets every row's first-child Checkbox to the given state.
	 */
	private void checkRowData(Grid grid, boolean isChecked) {
		Component child;
		List<Row> listRows = grid.getRows().getChildren();

		for (int i = 0; i < listRows.size(); i++) {
			Row row = listRows.get(i);
			child = row.getFirstChild();

			if (child instanceof Checkbox) {
				Checkbox chk = (Checkbox) child;
				chk.setChecked(isChecked);
			}
		}
	}
}
