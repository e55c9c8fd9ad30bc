/*
 * Lists the signed-in user's rejected lead-customer transactions in three grids, for create,
 * update and delete, and lets the user cancel the selected ones. refreshGrid loads the rejected
 * transactions of all three types and splits them back by type, keeping only LeadCustomer
 * payloads, then replaces the models. Every rendered row begins with a checkbox, and ticking it
 * updates the grid's select-all box. Each delete button first checks that at least one row is
 * ticked, then opens a confirmation carrying an Action value. confirmDialogDoYes then cancels
 * every ticked row in that grid through LeadCustomerEngine, clears the select-all box and reloads.
 * Rows that are not delete transactions link to a personal or corporate resubmit page.
 */
package draritor.avantrade.foundation.web.leadcustomer.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.CustomerType;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.LeadCustomer;
import draritor.avantrade.foundation.model.engine.LeadCustomerEngine;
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
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.SimpleListModel;
import org.zkoss.zul.Window;

public class FoundationLeadCustomerRejectedComposer extends CommonComposer {
	private static final long serialVersionUID = 6904685741883772939L;

	private static final Logger logger = LogManager.getLogger(FoundationLeadCustomerRejectedComposer.class);

	/**
	 * Enclosing window. doAfterCompose casts the window's direct parent to this type and gives it
	 * this window as its rejected list.
	 */
	private AbstractMainWindowRejected parent;

	private Window winLeadCustomerRejected;

	private Grid grdCreate;
	private Grid grdEdit;
	private Grid grdDelete;

	private Checkbox chkSelectAllCreate;
	private Checkbox chkSelectAllEdit;
	private Checkbox chkSelectAllDelete;

	private SimpleListModel createModel;
	private SimpleListModel editModel;
	private SimpleListModel deleteModel;

	/**
	 * Hidden by checkSelectedItem before each check and shown only when its grid has no ticked
	 * row.
	 */
	private Label errEmptyCreateSelected;
	private Label errEmptyEditSelected;
	private Label errEmptyDeleteSelected;

	private static final String ZUL_RESUBMIT_PERSONAL_PAGE_NAME = "zul.foundationLeadCustomerPersonalRejected";
	private static final String ZUL_RESUBMIT_CORPORATE_PAGE_NAME = "zul.foundationLeadCustomerCorporateRejected";
	/**
	 * Key under which the resubmit page receives the whole AVMApplicationData.
	 */
	private static final String AVM_DATA = "AVMData";
	/**
	 * Module name inserted into the cancel success and error messages.
	 */
	private static final String MODULE_NAME = "Lead Customer";
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());

	/**
	 * Reads the first child of each row, which the renderer makes a Checkbox, and returns true at
	 * the first ticked one. With an empty grid or no ticked box, it returns false and leaves
	 * errLabel visible.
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
	 * Key and values of the map passed through showConfirmDialog; confirmDialogDoYes reads the
	 * value to choose which grid to process.
	 */
	private static final String Action = "Action";
	private static final String Create = "Create";
	private static final String Update = "Update";
	private static final String Delete = "Delete";

	/**
	 * For each ticked row, reads the AVMApplicationData that renderRow stored as the row value and
	 * asks LeadCustomerEngine to cancel it. One dialog is shown per ticked row. Selecting three
	 * rows, for example, gives three success or error dialogs.
	 */
	private void createDeleteData(Grid grid) {
		LeadCustomerEngine leadCustomerEngine = (LeadCustomerEngine) ContextHelper.getApplicationContext().getBean("LeadCustomerEngine");
		List<Row> listRows = grid.getRows().getChildren();
		for (int i = 0; i < listRows.size(); i++) {
			Row row = listRows.get(i);
			Component child = row.getFirstChild();
			if (child instanceof Checkbox) {
				Checkbox chk = (Checkbox) child;
				if (chk.isChecked()) {
					AVMApplicationData avmData = (AVMApplicationData) row.getValue();
					LeadCustomer customer = (LeadCustomer) Serialization.deserializedObject(avmData.getSerializedData());
					try {
						ReturnCode returnCode = leadCustomerEngine.cancelLeadCustomer(avmData);
						if (!returnCode.isError()) {
							// The message names the company when companyName is set and falls back
							// to the first name when it is null.
							if (customer.getCompanyName() != null) {
								showInformationDialog(CommonFns.getLabel("msg.common.cancelsuccess", new Object[] { TransactionType.getCommandDescription(avmData.getTrxType()), MODULE_NAME, customer.getCompanyName() }));
							} else {
								showInformationDialog(CommonFns.getLabel("msg.common.cancelsuccess", new Object[] { TransactionType.getCommandDescription(avmData.getTrxType()), MODULE_NAME, customer.getFirstName() }));
							}
						} else {
							if (customer.getCompanyName() != null) {
								showErrorDialog(MessageHelper.getMessage(returnCode.getCode(), new Object[] { MODULE_NAME, customer.getCompanyName() }));
							} else {
								showErrorDialog(MessageHelper.getMessage(returnCode.getCode(), new Object[] { MODULE_NAME, customer.getFirstName() }));
							}
						}
					} catch (DraritorException e1) {
						Map<String, Object> args = new HashMap<>();
						args.put("title", CommonFns.getLabel("msg.common.systemerror"));
						args.put("Notification", MessageHelper.getMessage(e1.getCode(), new Object[] {}));
						navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winLeadCustomerRejected);
					}
				}
			}
		}
	}

	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {
		String action = (String) args.get(Action);
		if (action.equals(Create)) {
			createDeleteData(grdCreate);
			chkSelectAllCreate.setChecked(false);
		} else if (action.equals(Update)) {
			createDeleteData(grdEdit);
			chkSelectAllEdit.setChecked(false);
		} else if (action.equals(Delete)) {
			createDeleteData(grdDelete);
			chkSelectAllDelete.setChecked(false);
		}
		refreshGrid();

	}

	/**
	 * The confirmation opens only when at least one row is ticked. Otherwise checkSelectedItem
	 * shows the error label and nothing else happens.
	 */
	public void onClick$btnDeleteCreate(Event e) throws Exception {
		if (checkSelectedItem(grdCreate, errEmptyCreateSelected)) {
			Map<String, Object> map = new HashMap<>();
			map.put(Action, Create);
			showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), map);
		}
	}

	public void onClick$btnDeleteEdit(Event e) throws Exception {
		if (checkSelectedItem(grdEdit, errEmptyEditSelected)) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(Action, Update);
			showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), map);
		}
	}

	public void onClick$btnDeleteDelete(Event e) throws Exception {
		if (checkSelectedItem(grdDelete, errEmptyDeleteSelected)) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(Action, Delete);
			showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), map);
		}
	}

	/**
	 * Reloads all three grids. addAll is called on the list returned for create, so that list must
	 * be modifiable. On a DraritorException the error is logged and the grids keep their previous
	 * models.
	 */
	private void refreshGrid() {
		AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
		UUID inputterId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		try {
			List<AVMApplicationData> resultList = avmEngine.getRejectedTransactions(inputterId, TransactionType.CREATE_LEAD_CUSTOMER.getCode());
			List<AVMApplicationData> resultListEdit = avmEngine.getRejectedTransactions(inputterId, TransactionType.UPDATE_LEAD_CUSTOMER.getCode());
			List<AVMApplicationData> resultListDelete = avmEngine.getRejectedTransactions(inputterId, TransactionType.DELETE_LEAD_CUSTOMER.getCode());

			// The three lists are merged and then split again by trxType. Each entry's payload is
			// deserialized here, so entries without a LeadCustomer payload never reach a model.
			resultList.addAll(resultListEdit);
			resultList.addAll(resultListDelete);

			List<AVMApplicationData> createList = new ArrayList<>();
			List<AVMApplicationData> editList = new ArrayList<>();
			List<AVMApplicationData> deleteList = new ArrayList<>();

			for (AVMApplicationData data : resultList) {
				int tType = data.getTrxType();
				if (tType == TransactionType.CREATE_LEAD_CUSTOMER.getCode()) {
					if (Serialization.deserializedObject(data.getSerializedData()) instanceof LeadCustomer) {
						createList.add(data);
					}
				} else if (tType == TransactionType.UPDATE_LEAD_CUSTOMER.getCode()) {
					if (Serialization.deserializedObject(data.getSerializedData()) instanceof LeadCustomer) {
						editList.add(data);
					}
				} else if (tType == TransactionType.DELETE_LEAD_CUSTOMER.getCode()) {
					if (Serialization.deserializedObject(data.getSerializedData()) instanceof LeadCustomer) {
						deleteList.add(data);
					}
				}
			}

			// The new models replace the old ones, and the rows are rebuilt by the renderer with
			// new, unticked checkboxes.
			createModel = new SimpleListModel(createList);
			editModel = new SimpleListModel(editList);
			deleteModel = new SimpleListModel(deleteList);

			grdCreate.setModel(createModel);
			grdEdit.setModel(editModel);
			grdDelete.setModel(deleteModel);
		} catch (DraritorException ex) {
			logger.error(ex.getMessage(), ex);
		}
	}

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		parent = (AbstractMainWindowRejected) winLeadCustomerRejected.getParent();
		parent.setWinRejectedList(winLeadCustomerRejected);

		// Each renderer gets its own grid's select-all checkbox, so ticking a row only updates
		// that grid's header box.
		grdCreate.setRowRenderer(getRowRenderer(chkSelectAllCreate));
		grdEdit.setRowRenderer(getRowRenderer(chkSelectAllEdit));
		grdDelete.setRowRenderer(getRowRenderer(chkSelectAllDelete));

		// The models are set only after the renderers, so the first load already uses them.
		refreshGrid();
	}

	/**
	 * This click handler and onCheck$chkSelectAllCreate both copy the header box's state to every
	 * row checkbox in the grid.
	 */
	public void onClick$chkSelectAllCreate(Event e) {
		setCheckBox(chkSelectAllCreate, grdCreate);
	}

	public void onClick$chkSelectAllEdit(Event e) {
		setCheckBox(chkSelectAllEdit, grdEdit);
	}

	public void onClick$chkSelectAllDelete(Event e) {
		setCheckBox(chkSelectAllDelete, grdDelete);
	}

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
	 * Returns true only if every row whose first child is a Checkbox is ticked. Rows without a
	 * checkbox are ignored, and an empty list yields true.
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
	 * Builds the resubmit page's arguments: the AVM record, its remarks as the rejection note, and
	 * a fixed title.
	 */
	private Map<String, Object> getArgs(AVMApplicationData data) {
		Map<String, Object> args = new HashMap<String, Object>();

		args.put(AVM_DATA, data);
		args.put("rejectionNote", data.getRemarks());
		args.put("title", CommonFns.getLabel("lbl.leadcustomer.resubmittitle"));

		return args;
	}

	private SerializableRowRenderer getRowRenderer(final Checkbox chkSelectAll) {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 6726479754372989382L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderRow(row, (AVMApplicationData) data);
			}

			// Stores data as the row value, which createDeleteData later reads. The submitter name
			// is looked up through CredentialManager by submitter id. Cells are added in this
			// order: checkbox, name, remarks, submitter, action time, and a hidden transaction id.
			// The checkbox must stay first because every selection method reads getFirstChild.
			private void renderRow(final Row row, AVMApplicationData data) throws Exception {
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());

				if (serializedData instanceof LeadCustomer) {
					CredentialManager credentialManager = (CredentialManager) ContextHelper.getApplicationContext().getBean("CredentialManager");
					row.setValue(data);
					LeadCustomer leadCustomer = (LeadCustomer) serializedData;
					String submitterName = credentialManager.getCredential(data.getSubmitterId()).getCredentialName();

					Map<String, Object> args = getArgs(data);
					if (args != null) {
						Checkbox chk = new Checkbox();
						chk.setParent(row);
						chk.addEventListener("onCheck", new SerializableEventListener() {
							private static final long serialVersionUID = -2736083945991623626L;

							@Override
							public void onEvent(Event event) throws Exception {
								if (event.getName().equals("onCheck")) {
									// Goes from the row to its Rows container to the Grid at event
									// time, so the check covers the grid's current rows.
									Grid parentParent = (Grid) row.getParent().getParent();
									List<Row> rows = parentParent.getRows().getChildren();
									if (doCheckAll(rows)) {
										chkSelectAll.setChecked(true);
									} else {
										chkSelectAll.setChecked(false);
									}
								}
							}
						});

						// A rejected delete shows the customer name as plain text with no resubmit
						// link; create and update rejections link to the page chosen by customer
						// type.
						if (TransactionType.fromInt(data.getTrxType()) != TransactionType.DELETE_LEAD_CUSTOMER) {
							String zulName = "";
							if (CustomerType.CORPORATE.getCode() == leadCustomer.getCustomerType().shortValue()) {
								zulName = ZUL_RESUBMIT_CORPORATE_PAGE_NAME;
							} else {
								zulName = ZUL_RESUBMIT_PERSONAL_PAGE_NAME;
							}
							createDataLink(leadCustomer, zulName, args).setParent(row);

						} else {
							new Label(leadCustomer.getCustomerName()).setParent(row);
						}

						new Label(data.getRemarks()).setParent(row);
						new Label(submitterName).setParent(row);
						new Label(format.format(data.getActionTime())).setParent(row);

						// The AVM transaction id is kept in the row as an invisible label.
						Label lbl = new Label(data.getAvmTrxId().toString());
						lbl.setParent(row);
						lbl.setVisible(false);
					}
				} else {
					// A row whose payload is not a LeadCustomer is detached, so it gets neither a
					// checkbox nor any cells.
					row.setParent(null);
				}
			}
		};
	}

	/**
	 * The args map is captured when the row is rendered, and clicking the link navigates to the
	 * resubmit page with it.
	 */
	private A createDataLink(final LeadCustomer leadCustomer, final String zulName, final Map<String, Object> args) {
		A link = new A(leadCustomer.getCustomerName());

		link.addEventListener("onClick", new SerializableEventListener() {
			private static final long serialVersionUID = -7593122880416763120L;

			@Override
			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();
				if (eventName.equals("onClick")) {
					navigateTo(ResourceHelper.getFoundationResource(zulName), args, winLeadCustomerRejected);
				}
			}
		});

		return link;
	}

	public void onCheck$chkSelectAllCreate(Event e) {
		boolean isChecked = false;
		if (chkSelectAllCreate.isChecked()) {
			isChecked = true;
		}
		checkRowData(grdCreate, isChecked);
	}

	public void onCheck$chkSelectAllEdit(Event e) {
		boolean isChecked = false;
		if (chkSelectAllEdit.isChecked()) {
			isChecked = true;
		}
		checkRowData(grdEdit, isChecked);
	}

	public void onCheck$chkSelectAllDelete(Event e) {
		boolean isChecked = false;
		if (chkSelectAllDelete.isChecked()) {
			isChecked = true;
		}
		checkRowData(grdDelete, isChecked);
	}

	/**
	 * Sets every row checkbox in the grid to isChecked. Rows whose first child is not a Checkbox
	 * are skipped.
	 */
	private void checkRowData(Grid grid, boolean isChecked) {
		List<Row> listRows = grid.getRows().getChildren();
		for (int i = 0; i < listRows.size(); i++) {
			Row row = listRows.get(i);
			Component child = row.getFirstChild();
			if (child instanceof Checkbox) {
				Checkbox chk = (Checkbox) child;
				chk.setChecked(isChecked);
			}
		}
	}
}
