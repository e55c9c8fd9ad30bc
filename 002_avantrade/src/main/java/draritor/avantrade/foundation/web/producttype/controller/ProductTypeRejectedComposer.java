/*
 * Lists the logged-in user's rejected product type submissions in three grids for create, update
 * and delete, and lets the user cancel selected items or reopen create and update items for
 * resubmission. Each grid row starts with a checkbox, and each grid's select-all checkbox is kept
 * in step both ways: setCheckBox pushes a select-all click down to the rows, and each row's check
 * listener recomputes the select-all state with doCheckAll. A cancel button first requires at
 * least one checked row and then asks for confirmation. confirmDialogDoYes uses the Action value
 * in the dialog map to pick the grid, cancels its checked rows through ProductTypeEngine and
 * reloads that grid from the AVM engine.
 */
package draritor.avantrade.foundation.web.producttype.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.ProductType;
import draritor.avantrade.foundation.model.engine.ProductTypeEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.entity.api.manager.CredentialManager;
import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.DefaultDesktop;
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

/**
 * This class is controller class for ProductType Rejected page.
 * 
 */
public class ProductTypeRejectedComposer extends CommonComposer {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = LogManager.getLogger(ProductTypeRejectedComposer.class);
	/**
	 * Rejected-list main window; it is set in doAfterCompose and given this window as its rejected
	 * list.
	 */
	private AbstractMainWindowRejected parent;
	private Window winProductTypeRejected;
	private Grid grdProductTypeCreate;
	private Grid grdProductTypeEdit;
	private Grid grdProductTypeDelete;

	/**
	 * A single error label shared by all three grids, used by createDeleteData for engine
	 * exceptions.
	 */
	private Label errCommonError;

	private Checkbox chkSelectAllCreate;
	private Checkbox chkSelectAllEdit;
	private Checkbox chkSelectAllDelete;

	/**
	 * Each label is shown by checkSelectedItem when its grid has no checked row.
	 */
	private Label errEmptyCreateSelected;
	private Label errEmptyEditSelected;
	private Label errEmptyDeleteSelected;

	private SimpleListModel createModel;
	private SimpleListModel editModel;
	private SimpleListModel deleteModel;

	private static final String ZUL_RESUBMIT_PAGE_NAME = "zul.ProductTypeResubmit";
	/**
	 * Spring bean name looked up for each checked row in createDeleteData.
	 */
	private static final String ENGINE_ID = "productTypeEngine";
	private static final String AVM_DATA = "AVMData";
	/**
	 * Module name substituted into the cancel success and error messages.
	 */
	private static final String MODULE_NAME = "Product Type";

	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());

	/**
	 * Action is the map key carried through the confirmation dialog. Its value is one of Create,
	 * Update or Delete and selects the grid in confirmDialogDoYes.
	 */
	private static final String Action = "Action";
	private static final String Create = "Create";
	private static final String Update = "Update";
	private static final String Delete = "Delete";

	public void onClick$chkSelectAllCreate(Event e) {
		setCheckBox(chkSelectAllCreate, grdProductTypeCreate);
	}

	public void onClick$chkSelectAllEdit(Event e) {
		setCheckBox(chkSelectAllEdit, grdProductTypeEdit);
	}

	public void onClick$chkSelectAllDelete(Event e) {
		setCheckBox(chkSelectAllDelete, grdProductTypeDelete);
	}

	/**
	 * Hides the error label, then returns true at the first row whose first child is a checked
	 * Checkbox. With no such row, including an empty grid, it shows the label and returns false.
	 */
	private boolean checkSelectedItem(Grid grid, Label errLabel) {
		errLabel.setVisible(false);
		List<Row> rows = grid.getRows().getChildren();
		for (Row row : rows) {
			// Only the first child is examined, because the renderer adds the checkbox as the
			// first cell of each row.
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
	 * Copies the select-all checkbox's current state onto every row checkbox in the grid; rows
	 * whose first child is not a Checkbox are skipped.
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
	 * Checking all items method
	 * 
	 * @param rows
	 * @return
	 */
	private boolean doCheckAll(List<Row> rows) {
		// Starts at true, so an empty list or rows without checkboxes count as all checked; for
		// example, three rows with one unchecked give false.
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
	 * Each checked row's rejected transaction is cancelled on its own, and a dialog is shown per
	 * row. A DraritorException on one row shows errCommonError and moves on to the next row, so the
	 * label ends up holding the last failure's message.
	 */
	private void createDeleteData(Grid grid) {
		// The label is hidden first so that an error from an earlier run does not stay visible
		// after a clean pass.
		errCommonError.setVisible(false);
		List<Row> listRows = grid.getRows().getChildren();

		for (int i = 0; i < listRows.size(); i++) {
			Row row = listRows.get(i);
			Component child = row.getFirstChild();
			if (child instanceof Checkbox) {
				Checkbox chk = (Checkbox) child;
				if (chk.isChecked()) {
					// The engine bean is looked up again for every checked row.
					ProductTypeEngine engine = (ProductTypeEngine) ContextHelper.getApplicationContext().getBean(
							ENGINE_ID);
					// The renderer stored the AVM record as the row's value; its serialized
					// ProductType supplies the code used in the messages.
					AVMApplicationData avmData = (AVMApplicationData) row.getValue();
					ProductType productType = (ProductType) Serialization.deserializedObject(avmData
							.getSerializedData());
					try {
						ReturnCode returnCode = engine.cancelProductType(avmData);
						// A non-error return code is reported as success, naming the transaction's
						// command description, the module and the code. An error code becomes a
						// message filled with the module and the code.
						if (!returnCode.isError()) {
							showInformationDialog(CommonFns.getLabel("msg.common.cancelsuccess", new Object[] {
									TransactionType.getCommandDescription(avmData.getTrxType()), MODULE_NAME,
									productType.getProductTypeCode() }));
						} else {
							showErrorDialog(MessageHelper.getMessage(returnCode.getCode(), new Object[] { MODULE_NAME,
									productType.getProductTypeCode() }));
						}
					} catch (DraritorException e1) {
						errCommonError.setVisible(true);
						// Scrolls the shared label into view so the failure is visible even when
						// the grid is long.
						Clients.scrollIntoView(errCommonError);
						errCommonError.setValue(MessageHelper.getMessage(e1.getCode(), new Object[] {}));
					}
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {
		String action = (String) args.get(Action);
		if (action.equals(Create)) {
			// The grid is reloaded only after all checked rows are processed. The select-all box
			// is then cleared to match the newly rendered, unchecked rows.
			createDeleteData(grdProductTypeCreate);
			refreshGridProductType(TransactionType.CREATE_PRODUCT_TYPE, grdProductTypeCreate, createModel);
			chkSelectAllCreate.setChecked(false);
		} else if (action.equals(Update)) {
			createDeleteData(grdProductTypeEdit);
			refreshGridProductType(TransactionType.UPDATE_PRODUCT_TYPE, grdProductTypeEdit, editModel);
			chkSelectAllEdit.setChecked(false);
		} else if (action.equals(Delete)) {
			createDeleteData(grdProductTypeDelete);
			refreshGridProductType(TransactionType.DELETE_PRODUCT_TYPE, grdProductTypeDelete, deleteModel);
			chkSelectAllDelete.setChecked(false);
		}

	}

	@SuppressWarnings("unchecked")
	public void onClick$btnDeleteCreate(Event e) throws Exception {
		// The confirmation appears only when at least one create row is checked; otherwise
		// checkSelectedItem shows the empty-selection label.
		if (checkSelectedItem(grdProductTypeCreate, errEmptyCreateSelected)) {
			Map<String, Object> map = new HashMap<String, Object>();
			// This literal must equal the Create constant that confirmDialogDoYes compares
			// against.
			map.put(Action, "Create");
			showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), map);
		}

	}

	@SuppressWarnings("unchecked")
	public void onClick$btnDeleteEdit(Event e) throws Exception {
		if (checkSelectedItem(grdProductTypeEdit, errEmptyEditSelected)) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(Action, "Update");
			showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), map);
		}

	}

	@SuppressWarnings("unchecked")
	public void onClick$btnDeleteDelete(Event e) throws Exception {
		if (checkSelectedItem(grdProductTypeDelete, errEmptyDeleteSelected)) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(Action, "Delete");
			showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), map);
		}
	}

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowRejected) winProductTypeRejected.getParent();
		parent.setWinRejectedList(winProductTypeRejected);
		// Each renderer captures its own grid's select-all checkbox, so a row click updates the
		// right one.
		grdProductTypeCreate.setRowRenderer(getRowRenderer(chkSelectAllCreate));
		grdProductTypeEdit.setRowRenderer(getRowRenderer(chkSelectAllEdit));
		grdProductTypeDelete.setRowRenderer(getRowRenderer(chkSelectAllDelete));
		// Each grid is loaded with rejected transactions of its own type.
		refreshGridProductType(TransactionType.CREATE_PRODUCT_TYPE, grdProductTypeCreate, createModel);
		refreshGridProductType(TransactionType.UPDATE_PRODUCT_TYPE, grdProductTypeEdit, editModel);
		refreshGridProductType(TransactionType.DELETE_PRODUCT_TYPE, grdProductTypeDelete, deleteModel);
	}

	/**
	 * On a DraritorException the grid keeps its previous model and the error is only logged.
	 */
	private void refreshGridProductType(TransactionType transactionType, Grid grid, SimpleListModel listModel) {
		try {

			// The engine bean and the current user id are fetched again on every reload.
			AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
			UUID inputterId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
			List<AVMApplicationData> resultList = avmEngine.getRejectedTransactions(
					inputterId, transactionType.getCode());
			// The results are copied into a new list before being wrapped in the model set on the
			// grid.
			List<AVMApplicationData> list = new ArrayList<AVMApplicationData>();
			for (AVMApplicationData data : resultList) {
				list.add(data);
			}
			listModel = new SimpleListModel(list);
			grid.setModel(listModel);

		} catch (DraritorException ex) {
			logger.error(ex.getMessage(), ex);
		}

	}

	/**
	 * Create arguments to pass to the resubmit page
	 * 
	 * @param data
	 * @return
	 */
	private Map<String, Object> getArgs(AVMApplicationData data) {

		// A payload that deserializes to null makes the field reads below throw
		// NullPointerException. The renderer calls this method only after confirming that the
		// payload is a ProductType.
		Object serializedData = Serialization.deserializedObject(data.getSerializedData());
		ProductType productType = (ProductType) serializedData;
		Map<String, Object> args = new HashMap<String, Object>();
		{
			args.put("productTypeId", productType.getProductTypeId());
			args.put("productTypeCode", productType.getProductTypeCode());
			args.put("productTypeName", productType.getProductTypeName());
			args.put("securityType", productType.getSecurityType());
			args.put("productTypeCertification", productType.getProductTypeCertifications());
		}

		args.put(AVM_DATA, data);
		// The remarks stored on the AVM record are passed as the rejection note for the resubmit
		// page.
		args.put("rejectionNote", data.getRemarks());

		// Only a rejected create passes codedisabled false, so the code stays editable; update and
		// delete records pass true.
		if (TransactionType.fromInt(data.getTrxType()) == TransactionType.CREATE_PRODUCT_TYPE) {
			args.put("codedisabled", false);
		} else {
			args.put("codedisabled", true);
		}

		return args;
	}

	/**
	 * Get Row Renderer
	 * 
	 * @return
	 */
	private SerializableRowRenderer getRowRenderer(final Checkbox chkSelectAll) {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 757939893575838037L;

			public void render(Row row, Object data) throws Exception {
				AVMApplicationData applicationData = (AVMApplicationData) data;
				this.renderRow(row, applicationData);
			}

			private void renderRow(Row row, AVMApplicationData applicationData) throws Exception {
				Object serializedData = Serialization.deserializedObject(applicationData.getSerializedData());

				if (serializedData instanceof ProductType) {
					// The name shown in the rejected-by column is resolved from the record's
					// submitter id through the CredentialManager bean.
					CredentialManager cManager = (CredentialManager) ContextHelper.getApplicationContext().getBean(
							"CredentialManager");
					// Storing the record on the row lets createDeleteData read it back when
					// cancelling.
					row.setValue(applicationData);
					ProductType productType = (ProductType) serializedData;
					String rejectedBy = cManager.getCredential(applicationData.getSubmitterId()).getCredentialName();

					Map<String, Object> args = getArgs(applicationData);
					if (args != null) {
						args.put("rejectBy", rejectedBy);
						// The checkbox is added before any other cell, so checkSelectedItem,
						// setCheckBox and doCheckAll find it as the row's first child.
						final Checkbox chk = new Checkbox();
						chk.setParent(row);
						chk.addEventListener(Events.ON_CHECK, new SerializableEventListener() {
							private static final long serialVersionUID = 733738737344653462L;

							@Override
							public void onEvent(org.zkoss.zk.ui.event.Event event) throws Exception {
								if (event.getName().equals(Events.ON_CHECK)) {
									// Two parent steps, from row to rows to grid, reach the grid
									// that owns this row.
									Grid grid = (Grid) row.getParent().getParent();
									List<Row> rows = grid.getRows().getChildren();
									// Select-all is set only when every row is checked; for
									// example, unchecking one of five rows clears it.
									if (doCheckAll(rows)) {
										chkSelectAll.setChecked(true);
									} else {
										chkSelectAll.setChecked(false);
									}
								}
							}
						});
						// Delete rejections show the code as plain text, so only create and update
						// rows open the resubmit page.
						if (TransactionType.fromInt(applicationData.getTrxType()) != TransactionType.DELETE_PRODUCT_TYPE) {
							createDataLink(productType, ZUL_RESUBMIT_PAGE_NAME, args).setParent(row);
						} else {
							new Label(productType.getProductTypeCode()).setParent(row);
						}
						new Label(applicationData.getRemarks()).setParent(row);
						new Label(rejectedBy).setParent(row);
						new Label(format.format(applicationData.getActionTime())).setParent(row);
						// Hidden cell holding the AVM transaction id; it is added to the row but
						// never shown.
						Label lbl = new Label(applicationData.getAvmTrxId().toString());
						lbl.setParent(row);
						lbl.setVisible(false);
					}
				}
			}
		};
	}

	/**
	 * Create a hyperlink to the resubmit page
	 * 
	 * @param productType
	 * @param zulName
	 * @param args
	 * @return
	 */
	private A createDataLink(final ProductType productType, final String zulName, final Map<String, Object> args) {
		// The args map, including rejectBy, is built at render time and captured by the listener.
		A link = new A(productType.getProductTypeCode());
		link.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
			private static final long serialVersionUID = 708792547900154549L;

			@Override
			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();
				if (eventName.equals(Events.ON_CLICK)) {
					// Replaces this window with the resubmit page and passes the captured
					// arguments.
					navigateTo(ResourceHelper.getFoundationResource(zulName), args, winProductTypeRejected);
				}
			}
		});
		return link;
	}

	/**
	 * Closes the active desktop window without returning to any parent window.
	 */
	@Override
	public void onClick$btnClose(Event e) {
		((DefaultDesktop) SessionManager.getAppDesktop()).closeActiveWindow();
	}
}
