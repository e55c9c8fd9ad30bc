package draritor.avantrade.foundation.web.parametermapping.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.ParameterCategories;
import draritor.avantrade.foundation.model.domain.ParameterMapping;
import draritor.avantrade.foundation.model.engine.ParameterMappingEngine;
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
 * Lists the current user's rejected parameter mapping transactions in two grids, one for create
 * requests and one for update requests. From here the user can cancel selected rows or open one
 * row for resubmission.
 */
public class FoundationParameterMappingRejectedComposer extends CommonComposer {
	private static final long serialVersionUID = 5561756175157458952L;
	
	/** Parent Portlet Class **/
	private AbstractMainWindowRejected parent;

	/** Main Window **/
	private Window winParameterMappingRejected;

	/** Logger **/
	private static final Logger logger = LogManager.getLogger(FoundationParameterMappingRejectedComposer.class);

	private Grid grdParameterMappingCreate;
	private Grid grdParameterMappingEdit;

	/** Check Boxes **/
	private Checkbox chkSelectAllCreate;
	private Checkbox chkSelectAllEdit;

	/** Error Messages **/
	private Label errEmptyCreateSelected;
	private Label errEmptyEditSelected;
	private Label errCommonError;

	/** Resource Alias **/
	private static final String ZUL_RESUBMIT_PAGE_NAME = "zul.parameterMappingResubmit";
	private static final String AVM_DATA = "AVMData";
	private static final String MODULE_NAME = "Parameter Mapping";

	/** Date Format **/
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());

	private SimpleListModel createModel;
	private SimpleListModel editModel;

	/**
	 * The confirm dialog carries this key with Create or Update so that confirmDialogDoYes knows
	 * which grid to cancel from.
	 */
	private static final String Action = "Action";

	private static final String Create = "Create";
	private static final String Update = "Update";

	/** Set or unset the value of the checkbox inside the Create Results Grid **/
	public void onClick$chkSelectAllCreate(Event e) {
		// Copies the select-all state to every row; rows whose first child is not a checkbox are
		// left as they are.
		setCheckBox(chkSelectAllCreate, grdParameterMappingCreate);
	}

	/** Set or unset the value of the checkbox inside the Edit Results Grid **/
	public void onClick$chkSelectAllEdit(Event e) {
		setCheckBox(chkSelectAllEdit, grdParameterMappingEdit);
	}

	/**
	 * This method sets the state (checked or not checked) of the checkboxes in each grid.
	 * 
	 * @param checkbox Checkbox to be set
	 * @param grid Target grid data to be updated
	 */
	private void setCheckBox(Checkbox checkbox, Grid grid) {
		// The row checkbox is expected as the first child, because the row renderer adds it before
		// any other cell.
		List<Row> listRows = grid.getRows().getChildren();

		int rows = listRows.size();
		boolean state = checkbox.isChecked();

		for (int i = 0; i < rows; i++) {
			Row row = listRows.get(i);
			Component child = row.getFirstChild();
			if(child instanceof Checkbox){
				Checkbox chk = (Checkbox) child;
				chk.setChecked(state);
			}
		}
	}

	/**
	 * Check if any data is selected from the grid.
	 * 
	 * @param grid grid data to check
	 * @param errLabel error message target
	 * @return true if there is selected data, false otherwise
	 */
	private boolean checkSelectedItem(Grid grid, Label errLabel) {
		// The label is hidden first so a previous error does not linger once a selection is found.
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
		// This is also reached on an empty grid, so the error shows when there are no rows at all.
		errLabel.setVisible(true);
		return false;
	}

	/**
	 * Cancel the selected transactions
	 * 
	 * @param grid Target grid data to be updated
	 */
	private void createDeleteData(Grid grid) {
		// Each checked row is cancelled on its own and gets its own dialog. A DraritorException on
		// one row shows the common error, and the loop still goes on to the next row.
		errCommonError.setVisible(false);
		List<Row> listRows = grid.getRows().getChildren();
		for (int i = 0; i < listRows.size(); i++) {
			Row row = listRows.get(i);
			Component child = row.getFirstChild();
			
			if(child instanceof Checkbox){
				Checkbox chk = (Checkbox) child;
				if (chk.isChecked()) {
					ParameterMappingEngine parameterMappingEngine = 
							(ParameterMappingEngine) ContextHelper
							.getApplicationContext().getBean("FoundationParameterMappingEngine");
					// The renderer stored the AVM data as the row value, so cancelling needs no
					// further lookup.
					AVMApplicationData avmData = (AVMApplicationData) row.getValue();
					
					// The mapping is deserialized here only for its code in the messages.
					ParameterMapping parameterMapping = 
							(ParameterMapping) Serialization.deserializedObject(avmData.getSerializedData());
					try {
						ReturnCode returnCode = parameterMappingEngine.cancelLookup(avmData);
						// A ReturnCode error is shown as a dialog, while a thrown DraritorException
						// goes to the inline label below.
						if(!returnCode.isError()){
							showInformationDialog(CommonFns.getLabel("msg.common.cancelsuccess", 
									new Object[]{TransactionType.getCommandDescription(avmData.getTrxType()), 
											MODULE_NAME, 
											parameterMapping.getMappingCode()}));
						} else {
							showErrorDialog(MessageHelper.getMessage(
									returnCode.getCode(), 
									new Object[]{MODULE_NAME, parameterMapping.getMappingCode()}));
						}
					} catch(DraritorException e){
						errCommonError.setVisible(true);
						Clients.scrollIntoView(errCommonError);
						// When several rows fail, each one overwrites the label, so only the last
						// failure's message stays.
						errCommonError.setValue(
								MessageHelper.getMessage(e.getCode(), new Object[] {}));
					}
				}
			}
		}
	}

	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {
		String action = (String) args.get(Action);
		if (action.equals(Create)) {
			// The order matters. Cancel first, then reload from the server so cancelled items drop
			// out, then clear select-all, since reloaded rows render unchecked.
			createDeleteData(grdParameterMappingCreate);
			refreshGridBusinessParameter(
					TransactionType.CREATE_PARAMETER_MAPPING, grdParameterMappingCreate, createModel);
			chkSelectAllCreate.setChecked(false);
		} else if (action.equals(Update)) {
			createDeleteData(grdParameterMappingEdit);
			refreshGridBusinessParameter(
					TransactionType.UPDATE_PARAMETER_MAPPING, grdParameterMappingEdit, editModel);
			chkSelectAllEdit.setChecked(false);
		}
	}

	/** Cancel the selected transactions in the Create Grid **/
	public void onClick$btnDeleteCreate(Event e) throws Exception {
		// The confirm dialog opens only if at least one row is checked; otherwise the
		// empty-selection error shows.
		if (checkSelectedItem(grdParameterMappingCreate, errEmptyCreateSelected)) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(Action, Create);
			showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), map);
		}
	}

	/** Cancel the selected transactions in the Edit Grid **/
	public void onClick$btnDeleteEdit(Event e) throws Exception {
		if (checkSelectedItem(grdParameterMappingEdit, errEmptyEditSelected)) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(Action, Update);
			showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), map);
		}
	}

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// The window must sit directly inside an AbstractMainWindowRejected, or the cast fails.
		// Registering it lets the resubmit page return to this list.
		parent = (AbstractMainWindowRejected) winParameterMappingRejected.getParent();
		parent.setWinRejectedList(winParameterMappingRejected);

		// Each grid's renderer keeps its own select-all box in sync with that grid's rows.
		grdParameterMappingCreate.setRowRenderer(getRowRenderer(chkSelectAllCreate));
		grdParameterMappingEdit.setRowRenderer(getRowRenderer(chkSelectAllEdit));

		refreshGridBusinessParameter(
				TransactionType.CREATE_PARAMETER_MAPPING, grdParameterMappingCreate, createModel);
		refreshGridBusinessParameter(
				TransactionType.UPDATE_PARAMETER_MAPPING, grdParameterMappingEdit, editModel);
	}

	/**
	 * This function retrieves the rejected items from database and populate
	 * them in the grid
	 * 
	 * @param transactionType the transaction type to filter on the grids
	 * @param grid the grid to be operated on
	 * @param listModel model from the data
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	private void refreshGridBusinessParameter(
			TransactionType transactionType, Grid grid, SimpleListModel listModel) {
		try {
			AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
			// Only rejected transactions for the logged-in user's id and the given transaction
			// type are fetched.
			UUID inputterId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
			List<AVMApplicationData> resultList = avmEngine.getRejectedTransactions(
					inputterId, transactionType.getCode());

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
	 * This method calls the needed entity objects for display.
	 * 
	 * @param data
	 *            the rejected AVMData
	 * @return HashMap containing all the necessary objects
	 * @throws DraritorException
	 */
	private Map<String, Object> getArgs(AVMApplicationData data)
			throws DraritorException {
		// Builds the argument map for the resubmit page. Keys must match what that composer reads,
		// such as status, mappingType, categoryName, rejectionNote and AVMData.
		Object serializedData = Serialization.deserializedObject(data
				.getSerializedData());

		ParameterMapping parameterMapping = (ParameterMapping) serializedData;

		Map<String, Object> args = new HashMap<String, Object>();

		if (parameterMapping != null) {
			ParameterMappingEngine parameterMappingEngine = (ParameterMappingEngine) ContextHelper
					.getApplicationContext().getBean(
							"FoundationParameterMappingEngine");
			ParameterCategories parameterCategories = null;

			// For update requests the category is found by mapping code; for create requests it is
			// found by the category id held in the mapping.
			if (data.getTrxType() == TransactionType.UPDATE_PARAMETER_MAPPING
					.getCode()) {
				parameterCategories = parameterMappingEngine
						.getParameterCategoriesByMappingCode(parameterMapping
								.getMappingCode());
			} else {
				parameterCategories = parameterMappingEngine
						.getParameterCategoriesByCategoryId(parameterMapping
								.getCategoryId());
			}

			args.put("mappingType", parameterCategories.getMappingType());
			args.put("categoryName", parameterCategories.getCategoryName());
			args.put("mappingCode", parameterMapping.getMappingCode());
			args.put("mappingValue", parameterMapping.getDestinationValue());
			args.put("mappingDescription",
					parameterMapping.getDestinationDescription());
			args.put("avantradeValue", parameterMapping.getSourceValue());
			args.put("avantradeDescription",
					parameterMapping.getSourceDescription());
			args.put("status",
					Status.getStatus(parameterMapping.getStatus())
							.getLabel());
			args.put("parameterMapping", parameterMapping);
			args.put("parameterCategories", parameterCategories);
		}

		// The AVM data and rejection note are put even when the mapping deserializes to null.
		args.put(AVM_DATA, data);
		args.put("rejectionNote", data.getRemarks());

		// The mapping code stays editable only for create requests; update requests keep the
		// existing code.
		if (TransactionType.fromInt(data.getTrxType()) == TransactionType.CREATE_PARAMETER_MAPPING) {
			args.put("codedisabled", false);
		} else {
			args.put("codedisabled", true);
		}

		return args;
	}

	/**
	 * This method checks if all checkboxes that are in rows are checked.
	 * 
	 * @param rows the rows to be checked
	 * @return true if checked, false otherwise
	 */
	private boolean doCheckAll(List<Row> rows) {
		// Returns true for an empty list, or when no row has a checkbox.
		boolean checked = true;
		for (Row row : rows) {
			Component child = row.getFirstChild();
			if(child instanceof Checkbox){
				Checkbox checkbox = (Checkbox) child;
				if (!checkbox.isChecked()) {
					checked = false;
				}
			}
		}
		return checked;
	}

	/**
	 * Generate a renderer for the rows.
	 * 
	 * @param chkSelectAll the select-all checkbox kept in sync with the row checkboxes
	 * @return the row renderer
	 */
	private SerializableRowRenderer getRowRenderer(final Checkbox chkSelectAll) {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 6278138889752973288L;

			public void render(Row row, Object item) throws Exception {
				renderRow(row, (AVMApplicationData) item);
			}

			private void renderRow(Row row, AVMApplicationData data)
					throws Exception {
				Object serializedData = Serialization.deserializedObject(data
						.getSerializedData());
				// Items that do not deserialize to a ParameterMapping render as an empty row.
				if (serializedData instanceof ParameterMapping) {
					CredentialManager cManager = (CredentialManager) ContextHelper
							.getApplicationContext().getBean(
									"CredentialManager");
					// Stored so that createDeleteData can read the AVM data back from the row.
					row.setValue(data);
					ParameterMapping parameterMapping = (ParameterMapping) serializedData;

					// The name shown as rejecter is the credential name for the data's submitter
					// id.
					String rejectedBy = cManager.getCredential(
							data.getSubmitterId()).getCredentialName();

					Map<String, Object> args = getArgs(data);
					if (args != null) {
						args.put("rejectBy", rejectedBy);

						// Added first so it stays the row's first child, which the select, check
						// and cancel loops all rely on.
						final Checkbox chk = new Checkbox();
						chk.setParent(row);
						chk.addEventListener(Events.ON_CHECK,
								new SerializableEventListener() {
									private static final long serialVersionUID = 7638801333777109474L;

									public void onEvent(Event event)
											throws Exception {
										if (event.getName().equals(
												Events.ON_CHECK)) {
											// Climbs from row to Rows to Grid, so the listener
											// needs no direct reference to the grid.
											Grid grid = (Grid) row.getParent()
													.getParent();
											List<Row> rows = grid.getRows()
													.getChildren();
											// Select-all follows the rows and is checked only when
											// every row is checked.
											if (doCheckAll(rows)) {
												chkSelectAll.setChecked(true);
											} else {
												chkSelectAll.setChecked(false);
											}
										}
									}
								});

						// Cells after the checkbox are the code link, remarks, rejecter, action
						// time and a hidden AVM transaction id.
						createDataLink(parameterMapping, ZUL_RESUBMIT_PAGE_NAME, args).setParent(row);
						new Label(data.getRemarks()).setParent(row);
						new Label(rejectedBy).setParent(row);
						new Label(format.format(data.getActionTime())).setParent(row);
						final Label lbl = new Label(data.getAvmTrxId().toString());
						lbl.setParent(row);
						lbl.setVisible(false);
					}
				}
			}
		};
	}

	/**
	 * This method generates links for the grid.
	 * 
	 * @param parameterMapping
	 *            the parameter mapping whose code the link displays
	 * @param zulName
	 *            the zul file name to be used for the link to point
	 * @param args
	 *            the arguments passed to the zul file
	 * @return the link
	 */
	private A createDataLink(final ParameterMapping parameterMapping,
			final String zulName, final Map<String, Object> args) {
		// The args are captured at render time, so the resubmit page opens with values as of the
		// last grid refresh.
		A link = new A(parameterMapping.getMappingCode());

		link.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
			private static final long serialVersionUID = 5429531691546794731L;

			@Override
			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();
				if (eventName.equals(Events.ON_CLICK)) {
					navigateTo(ResourceHelper.getFoundationResource(zulName),
							args, winParameterMappingRejected);
				}
			}
		});

		return link;
	}

	/** Close MainWindow **/
	@Override
	public void onClick$btnClose(Event e) {
		((DefaultDesktop) SessionManager.getAppDesktop()).closeActiveWindow();
	}
}
