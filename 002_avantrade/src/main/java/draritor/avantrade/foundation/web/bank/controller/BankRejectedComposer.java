/*
 * Lists the current user's rejected bank create, update and delete transactions in three grids,
 * and lets the user cancel checked rows or open a resubmit page for one row. doAfterCompose
 * registers the window with its parent, gives each grid a row renderer and calls refreshGrid.
 * refreshGrid fetches rejected AVMApplicationData for each of the three bank transaction types,
 * keeps entries whose payload deserializes to a Bank, and sets one SimpleListModel per grid. Each
 * rendered row holds its AVMApplicationData as the row value and a checkbox as its first child,
 * and each grid's select-all checkbox is kept in step with its row checkboxes. A cancel button
 * checks that a row is selected and asks for confirmation with an "Action" marker;
 * confirmDialogDoYes uses that marker to cancel the checked rows of the matching grid, then
 * reloads all three grids.
 */
package draritor.avantrade.foundation.web.bank.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Bank;
import draritor.avantrade.foundation.model.engine.BankEngine;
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

/**
 * This class represents controller for zul bank rejected 
 *
 */
public class BankRejectedComposer extends CommonComposer {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Taken from the rejected-list window's parent in doAfterCompose; the resubmit page later
	 * calls getWinRejectedList on the same parent to come back here.
	 */
	private AbstractMainWindowRejected parent;
	private Window winBankRejected;
	private Grid grdBankCreate;
	private Grid grdBankEdit;
	private Grid grdBankDelete;
	private Label errCommonError;
	
	private Checkbox chkSelectAllCreate;
	private Checkbox chkSelectAllEdit;
	private Checkbox chkSelectAllDelete;
	private Label errEmptyCreateSelected;
	private Label errEmptyEditSelected;
	private Label errEmptyDeleteSelected;
	
	/**
	 * The models are replaced on every refreshGrid call, so rows and their checkboxes are rebuilt
	 * each time.
	 */
	private SimpleListModel createModel;
	private SimpleListModel editModel;
	private SimpleListModel deleteModel;
	
	/**
	 * The resubmit page opened by the bank-code link on create and update rows.
	 */
	private static final String ZUL_RESUBMIT_PAGE_NAME = "zul.bankResubmit";
	private static final String ENGINE_ID = "bankEngine";
	private static final String AVM_DATA = "AVMData";
	private static final String MODULE_NAME = "Bank";
	
	/**
	 * Built once per composer from the shared date-time pattern and used to format each row's
	 * action time.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());
	
	/**
	 * Key and values of the confirm-dialog argument map; the value under Action tells
	 * confirmDialogDoYes which grid to cancel from.
	 */
	private static final String Action = "Action";
	private static final String Create = "Create";
	private static final String Update = "Update";
	private static final String Delete = "Delete";
	/**
	 * Constant of logger
	 */
	private static final Logger log = LogManager.getLogger(BankRejectedComposer.class);

	/**
	 * Each select-all handler copies its header checkbox state onto every row checkbox of its own
	 * grid.
	 */
	public void onClick$chkSelectAllCreate(Event e) {
		setCheckBox(chkSelectAllCreate, grdBankCreate);
	}
	
	public void onClick$chkSelectAllEdit(Event e) {
		setCheckBox(chkSelectAllEdit, grdBankEdit);
	}
	
	public void onClick$chkSelectAllDelete(Event e) {
		setCheckBox(chkSelectAllDelete, grdBankDelete);
	}
	
	/**
	 * Only rows whose first child is a Checkbox are changed; the renderer always adds the checkbox
	 * first, so this covers every rendered row.
	 */
	private void setCheckBox(Checkbox checkbox, Grid grid) {
		List<Row> listRows = grid.getRows().getChildren();
		int rows = listRows.size();
		Component child;
        Row row;
        Checkbox chk;
        boolean state = checkbox.isChecked();
        
        for (int i = 0; i < rows; i++) {
        	row = listRows.get(i);
        	child = row.getFirstChild();
        	if (child instanceof Checkbox) {
        		chk = (Checkbox) child;
        		chk.setChecked(state);
        	}
        }
	}
	
	/**
	 * Hides the label first so an earlier error clears, and returns true at the first checked row;
	 * on an empty grid or with nothing checked, the label is shown and false is returned.
	 */
	private boolean checkSelectedItem(Grid grid, Label errLabel) {
		errLabel.setVisible(false);
		List<Row> rows = grid.getRows().getChildren();
		Component comp;
		
		for (Row row : rows) {
			comp = row.getFirstChild();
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
	 * Cancels each checked rejected transaction one at a time, reading the AVMApplicationData that
	 * the renderer stored as the row value. Each outcome gets its own dialog. A DraritorException on
	 * one row shows the common error, and the loop goes on with the remaining rows.
	 */
	private void createDeleteData(Grid grid) {
		// Cleared once before the loop, so an error from any row stays visible after later rows
		// succeed.
		errCommonError.setVisible(false);
		List<Row> listRows = grid.getRows().getChildren();
		Component child;
        Row row;
        Checkbox chk;
        // The engine is looked up once and shared by every row in the loop.
        BankEngine engine = (BankEngine) ContextHelper.getApplicationContext().getBean(ENGINE_ID);
        ReturnCode returnCode;
        AVMApplicationData avmData;
        
        for (int i = 0; i < listRows.size(); i++) {
        	row = listRows.get(i);
        	child = row.getFirstChild();
        	if (child instanceof Checkbox) {
        		chk = (Checkbox) child;
        		if (chk.isChecked()) {
        			//cancel
        			avmData = (AVMApplicationData) row.getValue();
        			// The Bank is only used here to put its bank code into the messages.
        			Bank bank = (Bank) Serialization.deserializedObject(avmData.getSerializedData());
        			try {
						returnCode = engine.cancelBank(avmData);
		        		if (!returnCode.isError()) {
		        			// For a checked create row, the message receives the create command
		        			// description, "Bank" and the bank code.
		        			showInformationDialog(CommonFns.getLabel("msg.common.cancelsuccess",
		        					new Object[]{TransactionType.getCommandDescription(avmData.getTrxType()),
		        					MODULE_NAME, bank.getBankCode()}));
		        		} else {
		        			showErrorDialog(MessageHelper.getMessage(returnCode.getCode(),
		        					new Object[]{MODULE_NAME, bank.getBankCode()}));
		        		}
					} catch (DraritorException ex) {
						errCommonError.setVisible(true);
						Clients.scrollIntoView(errCommonError);
						errCommonError.setValue(CommonFns.getLabel("msg.common.systemerror"));
					}
        		}
        	}
        }
	}
	
	/**
	 * The map must carry an Action entry; the three cancel-button handlers each put Create, Update
	 * or Delete under it.
	 */
	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {
		String action = (String) args.get(Action);
		if (action.equals(Create)) {
			createDeleteData(grdBankCreate);
			// The select-all box is cleared because refreshGrid rebuilds the rows unchecked.
			chkSelectAllCreate.setChecked(false);
		} else if (action.equals(Update)) {
			createDeleteData(grdBankEdit);
			chkSelectAllEdit.setChecked(false);
		} else if (action.equals(Delete)) {
			createDeleteData(grdBankDelete);
			chkSelectAllDelete.setChecked(false);
		}
		// A failure while reloading is only logged, and the grids keep their previous models.
		try {
			refreshGrid();
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
		}
	}
	
	/**
	 * Each cancel button opens the confirmation only when its grid has a checked row, and tags the
	 * dialog with the grid's action.
	 */
	public void onClick$btnDeleteCreate(Event e) throws Exception {
        if (checkSelectedItem(grdBankCreate, errEmptyCreateSelected)) {
            Map<String, Object> map = new HashMap<>();
            map.put(Action, Create);
            showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), map);
        }
    }
	
	public void onClick$btnDeleteEdit(Event e) throws Exception {
        if (checkSelectedItem(grdBankEdit, errEmptyEditSelected)) {
        	Map<String, Object> map = new HashMap<>();
            map.put(Action, Update);
            showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), map);
        }
    }
	
	public void onClick$btnDeleteDelete(Event e) throws Exception {
        if (checkSelectedItem(grdBankDelete, errEmptyDeleteSelected)) {
        	Map<String, Object> map = new HashMap<>();
            map.put(Action, Delete);
            showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), map);
        }
    }

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The window's parent must be an AbstractMainWindowRejected; registering this window lets
		// the resubmit pages navigate back to it.
		parent = (AbstractMainWindowRejected) winBankRejected.getParent();
		parent.setWinRejectedList(winBankRejected);
		
		// Each grid gets its own renderer instance.
		grdBankCreate.setRowRenderer(getRowRenderer());
		grdBankEdit.setRowRenderer(getRowRenderer());
		grdBankDelete.setRowRenderer(getRowRenderer());
		refreshGrid();
	}

	/**
	 * The three query results are merged into one list and then split again by transaction type.
	 * For example, two rejected updates and one rejected delete end up as an empty create grid,
	 * two edit rows and one delete row.
	 */
	private void refreshGrid() throws Exception {
		AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
		UUID inputterId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		List<AVMApplicationData> resultList = avmEngine.getRejectedTransactions(inputterId, TransactionType.CREATE_BANK.getCode());
		// addAll needs the list returned by the first query to be modifiable.
		resultList.addAll(avmEngine.getRejectedTransactions(inputterId, TransactionType.UPDATE_BANK.getCode()));
		resultList.addAll(avmEngine.getRejectedTransactions(inputterId, TransactionType.DELETE_BANK.getCode()));
		List<AVMApplicationData> createList = new ArrayList<>();
		List<AVMApplicationData> editList = new ArrayList<>();
		List<AVMApplicationData> deleteList = new ArrayList<>();
		int tType;
		
		// Entries whose payload does not deserialize to a Bank, or whose type matches no branch,
		// go into no grid.
		for(AVMApplicationData data : resultList){
			tType = data.getTrxType();
			if(tType == TransactionType.CREATE_BANK.getCode()
					&& Serialization.deserializedObject(data.getSerializedData()) instanceof Bank){
				createList.add(data);
			} else if(tType == TransactionType.UPDATE_BANK.getCode()
					&& Serialization.deserializedObject(data.getSerializedData()) instanceof Bank){
				editList.add(data);
			} else if(tType == TransactionType.DELETE_BANK.getCode()
					&& Serialization.deserializedObject(data.getSerializedData()) instanceof Bank){
				deleteList.add(data);
			}
		}
		
		createModel = new SimpleListModel(createList);
		editModel = new SimpleListModel(editList);
		deleteModel = new SimpleListModel(deleteList);
		grdBankCreate.setModel(createModel);
		grdBankEdit.setModel(editModel);
		grdBankDelete.setModel(deleteModel);
	}
	
	/**
	 * Builds the arguments for the resubmit page from the stored Bank and its AVM data;
	 * BankResubmitComposer forwards rejectionNote and AVMData from this map.
	 */
	private Map<String, Object> getArgs(AVMApplicationData data) throws Exception {
		Object serializedData = Serialization.deserializedObject(data.getSerializedData());
		Bank bank = (Bank) serializedData;
		Map<String, Object> args = new HashMap<>();
		
		// With a null Bank, the bank fields are left out, but the AVM data and the rejection
		// details are still added.
		if(bank != null){
			args.put("bankCode", bank.getBankCode());
			args.put("bankName", bank.getBankName());
			args.put("bankId", bank.getBankId());
			args.put("swiftCode", bank.getSwiftCode());
			args.put("bicCode", bank.getBicCode());
		}
		args.put("AVMData", data);
		args.put("rejectionNote", data.getRemarks());
		args.put("rejectedBy", data.getSubmitterId());

		// codedisabled is false only for a create; an update gets true, and so does any other
		// type.
		if (TransactionType.fromInt(data.getTrxType()) == TransactionType.CREATE_BANK) {
			args.put("codedisabled", false);
		} else {
			args.put("codedisabled", true);
		}

		return args;
	}
	
	/**
	 * A row holds, in order, a checkbox, the bank code (as a link, or as plain text for
	 * deletions), the remarks, the rejecter's name, the action time and a hidden AVM transaction
	 * id.
	 */
	private SerializableRowRenderer getRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 1181529851037767210L;
			
			@Override
			public void render(Row row, Object item) throws Exception {
				renderRow(row, (AVMApplicationData) item);
			}

			private void renderRow(Row row, AVMApplicationData data) throws Exception {
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				
				if(serializedData instanceof Bank){
					// Stored so createDeleteData can read this row's AVMApplicationData back when
					// cancelling.
					row.setValue(data);
					Bank bank = (Bank) serializedData;
					CredentialManager cManager = (CredentialManager) ContextHelper.getApplicationContext().getBean("CredentialManager");
					// The submitter id is resolved to a credential name through the
					// CredentialManager bean, once per rendered row.
					String rejectedBy = cManager.getCredential(data.getSubmitterId()).getCredentialName();
					Map<String, Object> args = getArgs(data);
		
					if (args != null) {
						// The name goes in under rejectBy, next to rejectedBy, which holds the
						// submitter id; the resubmit page forwards rejectBy.
						args.put("rejectBy", rejectedBy);
						Checkbox chk = new Checkbox();
						chk.setParent(row);
						chk.addEventListener(Events.ON_CHECK, new SerializableEventListener() {
							private static final long serialVersionUID = 2510069075783191939L;
		
							@Override
							public void onEvent(Event event) throws Exception {
								// The row's transaction type picks the grid, and select-all is
								// checked only if every row in it is checked; for example, two of
								// three rows checked leaves select-all unchecked.
								if (event.getName().equals(Events.ON_CHECK)) {
									if (TransactionType.fromInt(data.getTrxType()) == TransactionType.CREATE_BANK) {
										List<Row> rows = grdBankCreate.getRows().getChildren();
										if (doCheckAll(rows)) {
											chkSelectAllCreate.setChecked(true);
										} else {
											chkSelectAllCreate.setChecked(false);
										}
									} else if (TransactionType.fromInt(data.getTrxType()) == TransactionType.UPDATE_BANK) {
										List<Row> rows = grdBankEdit.getRows().getChildren();
										if (doCheckAll(rows)) {
											chkSelectAllEdit.setChecked(true);
										} else {
											chkSelectAllEdit.setChecked(false);
										}
									} else if (TransactionType.fromInt(data.getTrxType()) == TransactionType.DELETE_BANK) {
										List<Row> rows = grdBankDelete.getRows().getChildren();
										if (doCheckAll(rows)) {
											chkSelectAllDelete.setChecked(true);
										} else {
											chkSelectAllDelete.setChecked(false);
										}
									}
								}
							}
						});
		
						// Deletion rows get a plain label instead of a link, so they cannot be
						// opened for resubmission.
						if (TransactionType.fromInt(data.getTrxType()) != TransactionType.DELETE_BANK) {
							createDataLink(bank, ZUL_RESUBMIT_PAGE_NAME, args).setParent(row);
						} else {
							new Label(bank.getBankCode()).setParent(row);
						}
						new Label(data.getRemarks()).setParent(row);
						new Label(rejectedBy).setParent(row);
						new Label(format.format(data.getActionTime())).setParent(row);
						Label lbl = new Label(data.getAvmTrxId().toString());
						lbl.setParent(row);
						lbl.setVisible(false);
					}
				} else {
					// A row whose payload is not a Bank is detached from the grid.
					row.setParent(null);
					row = null;
				}
			}
		};
	}

	/**
	 * Checks every row's first child as a Checkbox; an empty list returns true.
	 */
	private boolean doCheckAll(List<Row> rows) {
		boolean checked = true;

		for (Row row : rows) {
			Checkbox checkbox = (Checkbox) row.getFirstChild();
			if (!checkbox.isChecked()) {
				checked = false;
			}
		}

		return checked;
	}

	/**
	 * The link shows the bank code, and a click opens the given page with the prepared arguments,
	 * passing the rejected-list window to navigateTo.
	 */
	private A createDataLink(final Bank bank, final String zulName, final Map<String, Object> args) {
		A link = new A(bank.getBankCode());
		link.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
			private static final long serialVersionUID = 4675906100546175333L;

			@Override
			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();
				if (eventName.equals(Events.ON_CLICK)) {
					navigateTo(ResourceHelper.getFoundationResource(zulName), args, winBankRejected);
				}
			}
		});

		return link;
	}
}
