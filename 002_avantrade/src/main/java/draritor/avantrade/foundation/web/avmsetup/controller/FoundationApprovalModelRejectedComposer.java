/*
 * Lists the current user's rejected approval-model transactions in three ZK grids, one each for
 * create, update and delete, and lets the user cancel or reopen them. doAfterCompose registers
 * this window with its parent, gives each grid a row renderer tied to its select-all checkbox, and
 * fills all three grids through refreshGrid. Each rendered row has a checkbox, a name link to the
 * resubmit page, the remarks, the name of the rejecter, the action time and a hidden transaction
 * id. A cancel button only opens a confirmation. confirmDialogDoYes then cancels the checked rows
 * of the matching grid, reloads that grid, clears its select-all box and reloads all three grids.
 */
package draritor.avantrade.foundation.web.avmsetup.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.ApprovalModel;
import draritor.avantrade.foundation.model.engine.ApprovalModelEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.entity.api.manager.CredentialManager;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.security.userdetails.DraritorUserDetails;
import draritor.util.Serialization;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.security.core.context.SecurityContextHolder;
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

public class FoundationApprovalModelRejectedComposer extends CommonComposer {

	private static final long serialVersionUID = -4993763032283907071L;
	/**
	 * Resource key that ResourceHelper.getFoundationResource resolves to the page opened by each
	 * row's name link.
	 */
	private static final String ZUL_RESUBMIT_PAGE_NAME = "zul.foundationApprovalModelResubmit";
	/**
	 * Key under which the raw AVMApplicationData is handed to the resubmit page.
	 */
	private static final String AVM_DATA = "AVMData";
	/**
	 * Module name placed into the success and error messages.
	 */
	private static final String MODULE_NAME = "Approval Model";

	/**
	 * Built once per composer from the pattern in FormatterUtil and used only by the row renderer
	 * for the action-time column.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(
			FormatterUtil.getDateTimeFormat());

	private static final Logger logger = LogManager.getLogger(FoundationApprovalModelRejectedComposer.class);

	/**
	 * Set in doAfterCompose, which also hands this window to the parent through
	 * setWinRejectedList.
	 */
	private AbstractMainWindowRejected parent;

	/**
	 * No component field is assigned in this class; all must already be set when doAfterCompose
	 * runs, or its first use throws NullPointerException.
	 */
	private Window winApprovalModelRejected;

	private Grid grdApprovalModelCreate;
	private Grid grdApprovalModelEdit;
	private Grid grdApprovalModelDelete;
	
	private Checkbox chkSelectAllCreate;
	private Checkbox chkSelectAllEdit;
	private Checkbox chkSelectAllDelete;
	
	private Label errCommonError;
	
	/**
	 * refreshGrid replaces these on every call; each one backs the grid of the same kind.
	 */
	private SimpleListModel createModel;
	private SimpleListModel editModel;
	private SimpleListModel deleteModel;
	
	/**
	 * Action is the key of the confirmation-dialog map, and Create, Update and Delete are its
	 * values; confirmDialogDoYes uses them to choose a grid.
	 */
	private static final String Action = "Action";
	private static final String Create = "Create";
	private static final String Update = "Update";
	private static final String Delete = "Delete"; 
	
	public FoundationApprovalModelRejectedComposer() {
		super();
	}
	
	public void onClick$chkSelectAllCreate(Event e) {
		setCheckBox(chkSelectAllCreate, grdApprovalModelCreate);
	}
	
	public void onClick$chkSelectAllEdit(Event e) {
		setCheckBox(chkSelectAllEdit, grdApprovalModelEdit);
	}
	
	public void onClick$chkSelectAllDelete(Event e) {
		setCheckBox(chkSelectAllDelete, grdApprovalModelDelete);
	}
	
	/**
	 * Copies the select-all state to each row's first child when that child is a checkbox. Rows
	 * the renderer left empty have no checkbox and are skipped.
	 */
	private void setCheckBox(Checkbox checkbox, Grid grid) {
		List<Row> listRows = grid.getRows().getChildren();

		int rows = listRows.size();
		boolean state = checkbox.isChecked();
		for ( int i = 0; i < rows; i++) {
			Row row = listRows.get(i);
			Component child = row.getFirstChild();
			if ( child instanceof Checkbox ) {
				Checkbox chk = (Checkbox)child;
				chk.setChecked(state);
			}
		}	
	}
	
	/**
	 * Cancels the rejected transaction behind every checked row, one engine call and one dialog
	 * per row. A DraritorException on one row shows the common error label and the loop goes on with
	 * the rows after it.
	 */
	private void createDeleteData(Grid grid) {			
		List<Row> listRows = grid.getRows().getChildren();
		for ( int i = 0; i < listRows.size(); i++) {
			Row row = listRows.get(i);
			Component child = row.getFirstChild();
			if ( child instanceof Checkbox ) {
				Checkbox chk = (Checkbox)child;
				if ( chk.isChecked() ) {
					// The renderer stored this data as the row value, so a checked row always
					// carries it.
					AVMApplicationData avmData = (AVMApplicationData)row.getValue();
					// The payload is deserialized outside the try, so a failure here is not caught
					// by the DraritorException handler below.
					ApprovalModel approvalModel = (ApprovalModel)Serialization.deserializedObject(avmData.getSerializedData());
		
					try {
						ApprovalModelEngine approvalModelEngine = (ApprovalModelEngine) ContextHelper.getApplicationContext().getBean("approvalModelEngine");
						
						ReturnCode returnCode = approvalModelEngine.cancelApprovalModel(avmData);

						if ( !returnCode.isError() ) {
						
							showInformationDialog(CommonFns.getLabel(
									"msg.common.cancelsuccess",
									new Object[] {
											TransactionType
														.getCommandDescription(avmData.getTrxType()),
											MODULE_NAME, approvalModel.getAvm().getAvmName() }));
						
						} else {

							showErrorDialog(MessageHelper.getMessage( returnCode.getCode(), new Object[] {MODULE_NAME, approvalModel.getAvm().getAvmName()} ) );
						
						}
					} catch (DraritorException e1) {
						
						// The message comes from the exception code with no arguments; if a later
						// row fails too, its message replaces this one in the same label.
						errCommonError.setVisible(true);
						Clients.scrollIntoView(errCommonError);
						errCommonError.setValue(MessageHelper.getMessage(e1.getCode(), new Object[0]));
						
					}
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {
		// The map comes from one of the three cancel buttons. A map without Action throws
		// NullPointerException here, and any other value cancels nothing and only reloads.
		String action = (String) args.get(Action);
		
		if ( action.equals(Create) ) {
			createDeleteData(grdApprovalModelCreate);
			refreshGridApprovalModel(
					TransactionType.CREATE_APPROVAL_MODEL,
					grdApprovalModelCreate,
					createModel);
			chkSelectAllCreate.setChecked(false);
		} else if ( action.equals(Update) ) {
			createDeleteData(grdApprovalModelEdit);
			refreshGridApprovalModel(
					TransactionType.UPDATE_APPROVAL_MODEL,
					grdApprovalModelEdit,
					editModel);
			chkSelectAllEdit.setChecked(false);
		} else if ( action.equals(Delete) ) {
			createDeleteData(grdApprovalModelDelete);
			refreshGridApprovalModel(
					TransactionType.DELETE_APPROVAL_MODEL,
					grdApprovalModelDelete,
					deleteModel);
			chkSelectAllDelete.setChecked(false);
		}
		
		// Runs after the single-grid reload, so all three grids end up holding the models built by
		// refreshGrid.
		refreshGrid();
	}
	
	/**
	 * The button only records which grid to act on; nothing is cancelled until confirmDialogDoYes
	 * receives this map.
	 */
	public void onClick$btnDeleteCreate(Event e) throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(Action, Create);
		showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), map);
	}
	
	public void onClick$btnDeleteEdit(Event e) throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(Action, Update);
		showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), map);
	}
	
	public void onClick$btnDeleteDelete(Event e) throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(Action, Delete);
		showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), map);
	}
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		// The superclass runs first, so the component fields used below are in place.
		super.doAfterCompose(comp);
		
		// The window's parent must be an AbstractMainWindowRejected, or this cast throws
		// ClassCastException.
		parent = (AbstractMainWindowRejected) winApprovalModelRejected
				.getParent();
		parent.setWinRejectedList(winApprovalModelRejected);

		// Each renderer captures its own grid's select-all box, so a row check updates only that
		// box.
		grdApprovalModelCreate.setRowRenderer(getRowRenderer(chkSelectAllCreate));
		grdApprovalModelEdit.setRowRenderer(getRowRenderer(chkSelectAllEdit));
		grdApprovalModelDelete.setRowRenderer(getRowRenderer(chkSelectAllDelete));
		
		refreshGrid();
	}
	
	@SuppressWarnings("unchecked")
	private void refreshGrid() {
		AVMEngine avmEngine = null;
		List<AVMApplicationData> resultList = null;
		try {
			avmEngine = ContextHelper.getBean(AVMEngine.class);
			UUID inputterId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();     					
			resultList = avmEngine.getRejectedTransactions(inputterId, TransactionType.CREATE_APPROVAL_MODEL.getCode());
			resultList.addAll(avmEngine.getRejectedTransactions(inputterId, TransactionType.UPDATE_APPROVAL_MODEL.getCode()));
			resultList.addAll(avmEngine.getRejectedTransactions(inputterId, TransactionType.DELETE_APPROVAL_MODEL.getCode()));
			
			
			List<AVMApplicationData> createList = new ArrayList<AVMApplicationData>();
			List<AVMApplicationData> editList = new ArrayList<AVMApplicationData>();
			List<AVMApplicationData> deleteList = new ArrayList<AVMApplicationData>();
		
			for(AVMApplicationData data : resultList) {
				// A row is kept only when its type matches one of the three approval-model codes
				// and its payload deserializes to an ApprovalModel. For example, an update whose
				// payload is some other class is dropped here and never reaches a grid.
				int tType = data.getTrxType();
				
				if ( tType == TransactionType.CREATE_APPROVAL_MODEL.getCode()) {
					if(Serialization.deserializedObject(data.getSerializedData()) instanceof ApprovalModel){
						createList.add(data);
					}
				} else if ( tType == TransactionType.UPDATE_APPROVAL_MODEL.getCode()) {
					if(Serialization.deserializedObject(data.getSerializedData()) instanceof ApprovalModel){
						editList.add(data);
					}
				} else if ( tType == TransactionType.DELETE_APPROVAL_MODEL.getCode()) {
					if(Serialization.deserializedObject(data.getSerializedData()) instanceof ApprovalModel){
						deleteList.add(data);
					}
				}
			}
			
			createModel = new SimpleListModel(createList);
			editModel = new SimpleListModel(editList);
			deleteModel = new SimpleListModel(deleteList);
			grdApprovalModelCreate.setModel(createModel);
			grdApprovalModelEdit.setModel(editModel);
			grdApprovalModelDelete.setModel(deleteModel);
			
			} catch (DraritorException ex) {
				logger.error(ex.getMessage(), ex);
			}

	}

	@SuppressWarnings("unchecked")
	private void refreshGridApprovalModel(TransactionType transactionType, Grid grid, SimpleListModel listModel) {
		AVMEngine avmEngine = null;
		List<AVMApplicationData> resultList = null;
		DraritorUserDetails principal = null;

		try {
			avmEngine = ContextHelper.getBean(AVMEngine.class);
			principal = (DraritorUserDetails) SecurityContextHolder
					.getContext().getAuthentication().getPrincipal();
			
			UUID inputterId = principal.getUserId();
			
			resultList = avmEngine.getRejectedTransactions(inputterId, transactionType.getCode());
			
			List<AVMApplicationData> list = new ArrayList<AVMApplicationData>();
			
			for(AVMApplicationData data : resultList){
				list.add(data);
			}
			// Reassigning the parameter changes only the grid's model; the field the caller passed
			// in still points to the old model.
			listModel = new SimpleListModel(list);
			grid.setModel(listModel);	
			
		} catch (DraritorException ex) {
			logger.error(ex.getMessage(), ex);
		}
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> getArgs(AVMApplicationData data)
			throws DraritorException {
		Map<String, Object> args = new HashMap<String, Object>();
		Object serializedData = Serialization.deserializedObject(data
				.getSerializedData());

		ApprovalModel approvalModel = (ApprovalModel) serializedData;
		args.put("approvalModel", approvalModel);

		args.put(AVM_DATA, data);
		args.put("rejectionNote", data.getRemarks());
		
		if ( TransactionType.fromInt( data.getTrxType() ) == TransactionType.CREATE_APPROVAL_MODEL ) {
			args.put("codedisabled", false);
		} else {
			args.put("codedisabled", true);
		}

		return args;
	}

	/**
	 * Returns true when every row whose first child is a checkbox is checked. Rows without a
	 * checkbox are ignored, and an empty list gives true.
	 */
	private boolean doCheckAll(List<Row> rows) {
		boolean checked = true;
		for (Row row : rows) {
			Component child = row.getFirstChild();
			if (child instanceof Checkbox) {

				Checkbox checkbox = (Checkbox) child;

				if (checkbox.isChecked() == false) {
					checked = false;
				}
			}

		}
		return checked;
	}

	private SerializableRowRenderer getRowRenderer(final Checkbox chkSelectAll) {

		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 8566840780558976938L;

			@Override
			public void render(Row row, Object arg1) throws Exception {
				renderRow(row, (AVMApplicationData) arg1);
			}
			
			

			private void renderRow(final Row row, AVMApplicationData data)
					throws Exception {

				// The payload is deserialized again here for each row. A row whose payload is not
				// an ApprovalModel gets no children at all.
				Object serializedData = Serialization.deserializedObject(data
						.getSerializedData());

				if(serializedData instanceof ApprovalModel){
					ApprovalModel approvalModel = (ApprovalModel) serializedData;
					row.setValue(data);

					CredentialManager cManager = (CredentialManager) ContextHelper
							.getApplicationContext().getBean("CredentialManager");
					// The name shown as the rejecter is the credential name of the data's
					// submitter id.
					String rejectedBy = cManager.getCredential(
							data.getSubmitterId()).getCredentialName();

					Map<String, Object> args = getArgs(data);

					if (args != null) {
						args.put("rejectBy", rejectedBy);

						// The checkbox is added first so that getFirstChild finds it in
						// setCheckBox, doCheckAll and createDeleteData. The order of later
						// setParent calls sets the column order.
						Checkbox chk = new Checkbox();
						chk.setParent(row);

						chk.addEventListener(Events.ON_CHECK,
								new SerializableEventListener() {
									private static final long serialVersionUID = 2640976921828857619L;

									@Override
									public void onEvent(Event event)
											throws Exception {
										if (event.getName().equals(
												Events.ON_CHECK)) {
											// A row's parent is the grid's Rows component, whose
											// parent is the Grid.
											Grid grid = (Grid) row.getParent()
													.getParent();
											List<Row> rows = grid.getRows()
													.getChildren();

											// After any row check, the select-all box is ticked
											// only when all checkbox rows in this grid are
											// checked.
											if (doCheckAll(rows)) {
												chkSelectAll.setChecked(true);
											} else {
												chkSelectAll.setChecked(false);
											}
										}
									}

								});

						if ( TransactionType.fromInt( data.getTrxType() ) != TransactionType.DELETE_CITY ) {
							createDataLink(approvalModel,
									ZUL_RESUBMIT_PAGE_NAME, args).setParent(row);
						} else {
							new Label(approvalModel.getAvm().getAvmName()).setParent(row);
						}

						new Label(data.getRemarks()).setParent(row);
						new Label(rejectedBy).setParent(row);
						new Label(format.format(data.getActionTime()))
								.setParent(row);
						// hidden column holding the transaction id
						Label lbl = new Label(data.getAvmTrxId().toString());
						lbl.setParent(row);
						lbl.setVisible(false);
					}
				}		
			}
		};
	}

	private A createDataLink(final ApprovalModel approvalModel,
			final String zulName, final Map<String, Object> args) {
		// The link text is the model's avm name. The args map is captured when the row is
		// rendered, so the page receives the data as it was at that time.
		final A link = new A(approvalModel.getAvm().getAvmName());
		link.addEventListener(Events.ON_CLICK,
				new SerializableEventListener() {
					private static final long serialVersionUID = 7800149193845664630L;
					@Override
					public void onEvent(Event arg0) throws Exception {
						String eventName = arg0.getName();
						if (eventName.equals(Events.ON_CLICK)) {
							// Opens the resolved resubmit page with the captured args and this
							// window as the third argument.
							navigateTo(
									ResourceHelper
											.getFoundationResource(zulName),
									args, winApprovalModelRejected);
						}
					}

				});
		return link;

	}
	
}
