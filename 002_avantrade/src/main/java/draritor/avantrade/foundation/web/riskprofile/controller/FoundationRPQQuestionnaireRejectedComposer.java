/*
 * Shows the signed-in user's rejected questionnaire transactions in three grids, split by
 * transaction type (create, update, delete), and lets the user cancel checked rows or reopen a
 * create or update for resubmission. doAfterCompose registers the window with its parent main
 * window, installs a row renderer on each grid and loads the data through refreshGrid. Each grid
 * has a select-all checkbox and a cancel button. The button checks that some row is selected, then
 * asks for confirmation. confirmDialogDoYes cancels the checked rows of the grid named in the
 * dialog arguments and then reloads all three grids.
 */
package draritor.avantrade.foundation.web.riskprofile.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Questionnaire;
import draritor.avantrade.foundation.model.engine.QuestionnaireEngine;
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

/**
 * Rejected Composer for Questionnaire ZUL
 *
 */
public class FoundationRPQQuestionnaireRejectedComposer extends CommonComposer{

	private static final long serialVersionUID = 1L;
	private static final Logger logger = LogManager.getLogger(FoundationRPQQuestionnaireRejectedComposer.class);
	
	/**
	 * The main window that contains this one, taken from the window's parent in doAfterCompose;
	 * the cast fails with ClassCastException if the window is placed anywhere else.
	 */
	private AbstractMainWindowRejected parent;
	private Window winQuestionnaireRejected;
	
	/**
	 * Filled from the page components with matching ids, following the ZK forward-composer
	 * convention that the $-named handlers below also rely on.
	 */
	private Grid grdQuestionnaireCreate;
	private Grid grdQuestionnaireEdit;
	private Grid grdQuestionnaireDelete;
	
	/**
	 * Replaced with new instances on every refreshGrid rather than updated in place.
	 */
	private SimpleListModel createModel;
	private SimpleListModel editModel;
	private SimpleListModel deleteModel;
	
	private Label errEmptyCreateSelected;
	private Label errEmptyEditSelected;
	private Label errEmptyDeleteSelected;
	
	private Checkbox chkSelectAllCreate;
	private Checkbox chkSelectAllEdit;
	private Checkbox chkSelectAllDelete;
	
	private static final String ZUL_RESUBMIT_PAGE_NAME = "zul.rpqQuestionnaireResubmit";
	
    private static final String ENGINE_ID = "questionnaireEngine";
    private static final String AVM_DATA = "AVMData";
    private static final String MODULE_NAME = "Questionnaire";
    private static final Logger log = LogManager.getLogger(FoundationRPQQuestionnaireRejectedComposer.class);
	/**
	 * Pattern comes from FormatterUtil and is used by the renderer for the action-time column.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());
	
	/**
	 * Action is the key put into the confirm-dialog argument map; its value is one of Create,
	 * Update or Delete and tells confirmDialogDoYes which grid to act on.
	 */
	private static final String Action = "Action";
	private static final String Create = "Create";
	private static final String Update = "Update";
	private static final String Delete = "Delete";
	
	/**
	 * Method to check if there are any rows selected in a Grid
	 * @param grid Grid to be checked
	 * @param errLabel Label that indicate if there is no row checked in the grid
	 * @return true if there are any rows selected, false if not
	 */
	private boolean checkSelectedItem(Grid grid, Label errLabel) {
		// Hidden first so an error shown by an earlier empty click goes away once a row is
		// checked.
		errLabel.setVisible(false);
		List<Row> rows = grid.getRows().getChildren();
		for (Row row: rows) {
			// Only the first cell is inspected, because the renderer always adds the row checkbox
			// as the first child; rows without one are skipped.
			Component comp = row.getFirstChild();
			if (comp instanceof Checkbox) {
				Checkbox checkbox = (Checkbox) comp;
				if (checkbox.isChecked()) {
					return true;
				}
			}
		}
		// Also reached when the grid has no rows, so an empty grid shows the error label.
		errLabel.setVisible(true);
		return false;
	}
	
	/**
	 * For every checked row, cancels its transaction through QuestionnaireEngine and shows one
	 * result dialog per row. A DraritorException is caught inside the loop, so a failure on one
	 * row does not stop the remaining rows.
	 */
	private void createDeleteData(Grid grid){
    	List<Row> listRows = grid.getRows().getChildren();
    	for(int i=0; i< listRows.size(); i++){
    		Row row = listRows.get(i);
    		Component child = row.getFirstChild();
    		
    		if(!(child instanceof Checkbox)){
    		 continue;
    		}
    		Checkbox chk = (Checkbox) child;
    		if(chk.isChecked()){
    			// The row value was set by the renderer; the questionnaire is deserialized only to
    			// supply its name to the messages.
    			AVMApplicationData avmData = (AVMApplicationData) row.getValue();
	    		Questionnaire questionnaire = (Questionnaire) Serialization.deserializedObject(avmData.getSerializedData());
	    		
	    		try {
	                QuestionnaireEngine engine = (QuestionnaireEngine) ContextHelper.getApplicationContext().getBean(ENGINE_ID);
	                ReturnCode returnCode = engine.cancelQuestionnaire(avmData);

	                if(!returnCode.isError()){
	                    // Success text arguments are the command description of the transaction
	                    // type, the module name and the questionnaire name.
	                    showInformationDialog(CommonFns.getLabel("msg.common.cancelsuccess",new Object[]{TransactionType.getCommandDescription(avmData.getTrxType()), 
	                    		MODULE_NAME, questionnaire.getQuestionnaireName()}));
	                }else{
	                	// The error text is looked up by the engine's return code, with the module
	                	// and questionnaire name as arguments.
	                	showErrorDialog(MessageHelper.getMessage(returnCode.getCode(), new Object[]{MODULE_NAME, questionnaire.getQuestionnaireName()}));
	                }
	            } catch (DraritorException e1) {
	                try {
	                    // InterruptedException from Messagebox.show is only logged.
	                    Messagebox.show(MessageHelper.getMessage(e1.getCode(), new Object[0]));
	                } catch (InterruptedException e2) {
	                    log.error(e2.getMessage(), e2);
	                }
	            }
    		}
    	}
    }	
	
	/**
	 * Each select-all handler copies its checkbox state to the row checkboxes of the matching
	 * grid.
	 */
	public void onCheck$chkSelectAllCreate( Event event )throws Exception{
		doCheckedCreate(grdQuestionnaireCreate);	
	}
	
	public void onCheck$chkSelectAllEdit( Event event )throws Exception{
		doCheckedEdit(grdQuestionnaireEdit);	
	}
	
	public void onCheck$chkSelectAllDelete( Event event )throws Exception{
		doCheckedDelete(grdQuestionnaireDelete);	
	}
	
	/**
	 * Sets every row's first-cell checkbox to the state of chkSelectAllCreate; rows whose first
	 * child is not a Checkbox are left alone.
	 */
	private void doCheckedCreate(Grid grid) {
		if (chkSelectAllCreate.isChecked()) {
			List<Row> listRows = grid.getRows().getChildren();
			for (int i = 0; i< listRows.size(); i++) {
				Row row = listRows.get(i);
				Component child = row.getFirstChild();
				if (!(child instanceof Checkbox)) {
					continue;
				} else {
					Checkbox chk = (Checkbox) child;
					chk.setChecked(true);
				}
			}
		}
		else {
			List<Row> listRows = grid.getRows().getChildren();
			for (int i = 0; i< listRows.size(); i++) {
				Row row = listRows.get(i);
				Component child = row.getFirstChild();
				if (!(child instanceof Checkbox)) {
					continue;
				} else {
					Checkbox chk = (Checkbox) child;
					chk.setChecked(false);
				}
			}
		}
	}
	
	/**
	 * Same as doCheckedCreate, driven by chkSelectAllEdit.
	 */
	private void doCheckedEdit(Grid grid) {
		if (chkSelectAllEdit.isChecked()) {
			List<Row> listRows = grid.getRows().getChildren();
			for (int i = 0; i< listRows.size(); i++) {
				Row row = listRows.get(i);
				Component child = row.getFirstChild();
				if (!(child instanceof Checkbox)) {
					continue;
				} else {
					Checkbox chk = (Checkbox) child;
					chk.setChecked(true);
				}
			}
		}
		else {
			List<Row> listRows = grid.getRows().getChildren();
			for (int i = 0; i< listRows.size(); i++) {
				Row row = listRows.get(i);
				Component child = row.getFirstChild();
				if (!(child instanceof Checkbox)) {
					continue;
				} else {
					Checkbox chk = (Checkbox) child;
					chk.setChecked(false);
				}
			}
		}
	}
	
	/**
	 * Same as doCheckedCreate, driven by chkSelectAllDelete.
	 */
	private void doCheckedDelete(Grid grid) {
		if (chkSelectAllDelete.isChecked()) {
			List<Row> listRows = grid.getRows().getChildren();
			for (int i = 0; i< listRows.size(); i++) {
				Row row = listRows.get(i);
				Component child = row.getFirstChild();
				if (!(child instanceof Checkbox)) {
					continue;
				} else {
					Checkbox chk = (Checkbox) child;
					chk.setChecked(true);
				}
			}
		}
		else {
			List<Row> listRows = grid.getRows().getChildren();
			for (int i = 0; i< listRows.size(); i++) {
				Row row = listRows.get(i);
				Component child = row.getFirstChild();
				if (!(child instanceof Checkbox)) {
					continue;
				} else {
					Checkbox chk = (Checkbox) child;
					chk.setChecked(false);
				}
			}
		}
	}
	
	/**
	 * Cancels the checked rows of the grid chosen by the confirmed action, then reloads the grids
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void confirmDialogDoYes( Map<String, Object> args ){
		// args must contain the Action key, otherwise equals throws NullPointerException; any
		// other value cancels nothing but still refreshes.
		String action = (String) args.get(Action);
		if (action.equals(Create)) {
			createDeleteData(grdQuestionnaireCreate);
		}
		else if (action.equals(Update)) {
			createDeleteData(grdQuestionnaireEdit);
		}
		else if (action.equals(Delete)) {
			createDeleteData(grdQuestionnaireDelete);
		}
		// Runs after every branch so cancelled rows disappear; re-rendering also creates fresh,
		// unchecked checkboxes.
		refreshGrid();
	}
	
	/**
	 * Each cancel button opens the confirmation only when at least one row is checked; otherwise
	 * checkSelectedItem shows the error label and nothing else happens.
	 */
	public void onClick$btnDeleteCreate(Event event) throws Exception {
		if (checkSelectedItem(grdQuestionnaireCreate, errEmptyCreateSelected)) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(Action, Create);
			showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), map);
		}
	}
	
	public void onClick$btnDeleteEdit(Event event) throws Exception {
		if (checkSelectedItem(grdQuestionnaireEdit, errEmptyEditSelected)) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(Action, Update);
			showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), map);
		}
	}
	
	public void onClick$btnDeleteDelete(Event event) throws Exception {
		if (checkSelectedItem(grdQuestionnaireDelete, errEmptyDeleteSelected)) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(Action, Delete);
			showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), map);
		}
	}
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		// Called first so the component fields are wired before they are used below.
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowRejected) winQuestionnaireRejected.getParent();
		parent.setWinRejectedList(winQuestionnaireRejected);
		
		// Each grid gets its own renderer instance.
		grdQuestionnaireCreate.setRowRenderer(getRowRenderer());
		grdQuestionnaireEdit.setRowRenderer(getRowRenderer());
		grdQuestionnaireDelete.setRowRenderer(getRowRenderer());
		
		refreshGrid();
	}
	
	private void refreshGrid() {
		try {
			AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
			UUID inputterId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
			
			// The two later result lists are appended to the list returned by the first call,
			// which therefore has to be modifiable.
			List<AVMApplicationData> resultList = avmEngine.getRejectedTransactions(inputterId, TransactionType.CREATE_QUESTIONNAIRE.getCode());
			resultList.addAll(avmEngine.getRejectedTransactions(inputterId, TransactionType.UPDATE_QUESTIONNAIRE.getCode()));
			resultList.addAll(avmEngine.getRejectedTransactions(inputterId, TransactionType.DELETE_QUESTIONNAIRE.getCode()));
			
			List<AVMApplicationData> createList = new ArrayList<AVMApplicationData> ();
			List<AVMApplicationData> editList = new ArrayList<AVMApplicationData> ();
			List<AVMApplicationData> deleteList = new ArrayList<AVMApplicationData>();
			
			// Re-splits the merged list by type code. Entries whose payload does not deserialize
			// to a Questionnaire go into no grid.
			for (AVMApplicationData data : resultList) {
				int tType = data.getTrxType();
				if (tType == TransactionType.CREATE_QUESTIONNAIRE.getCode() && Serialization.deserializedObject(data.getSerializedData()) instanceof Questionnaire) {
					createList.add(data);
				}
				else if (tType == TransactionType.UPDATE_QUESTIONNAIRE.getCode() && Serialization.deserializedObject(data.getSerializedData()) instanceof Questionnaire) {
					editList.add(data);
				}
				else if (tType == TransactionType.DELETE_QUESTIONNAIRE.getCode() && Serialization.deserializedObject(data.getSerializedData()) instanceof Questionnaire) {
					deleteList.add(data);
				}
			}
			createModel = new SimpleListModel(createList);
			editModel = new SimpleListModel(editList);
			deleteModel = new SimpleListModel(deleteList);
			grdQuestionnaireCreate.setModel(createModel);
			grdQuestionnaireEdit.setModel(editModel);
			grdQuestionnaireDelete.setModel(deleteModel);
		} catch (DraritorException ex) {
			// On failure only a log entry is written and the grids keep their previous models.
			logger.error(ex.getMessage(), ex);
		}
	}
	
	/**
	 * Builds the arguments passed to the resubmit page. codedisabled is false only for a create,
	 * so for example an update transaction passes true. The renderer later adds rejectBy.
	 */
	private Map<String, Object> getArgs(AVMApplicationData data){
		Object serializedData = Serialization.deserializedObject(data.getSerializedData());
		Questionnaire questionnaire = (Questionnaire) serializedData;
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("questionnaire", questionnaire);
		args.put(AVM_DATA, data);
		args.put("rejectionNote", data.getRemarks());
		
		if (TransactionType.fromInt(data.getTrxType()) == TransactionType.CREATE_QUESTIONNAIRE) {
			args.put("codedisabled", false);
		}
		else {
			args.put("codedisabled", true);
		}
		
		return args;
	}
	
	private SerializableRowRenderer getRowRenderer(){
		return new SerializableRowRenderer(){
			private static final long serialVersionUID = -233072331178835626L;

			@Override
			public void render(Row arg0, Object arg1) throws Exception
			{
				renderRow(arg0, (AVMApplicationData) arg1);
			}
			
			// Cell order is checkbox, name (link or label), remarks, rejected-by name, action time
			// and a hidden transaction id; the checkbox must stay first for the selection methods.
			private void renderRow(Row row, AVMApplicationData data) throws Exception {
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				if (serializedData instanceof Questionnaire) {
					// Stored on the row so createDeleteData can read the transaction back from
					// checked rows.
					row.setValue(data);
					Questionnaire questionnaire = (Questionnaire) serializedData;
					CredentialManager cManager = (CredentialManager) ContextHelper.getApplicationContext().getBean(CredentialManager.class.getSimpleName());
				    // The rejected-by column shows the credential name looked up from the
				    // transaction's submitter id.
				    String rejectedBy = cManager.getCredential(data.getSubmitterId()).getCredentialName();

					Map<String, Object> args = getArgs(data);
				
					if (args != null) {
						args.put("rejectBy", rejectedBy);
						
						Checkbox chk = new Checkbox();
						chk.setParent(row);
						
						// Delete transactions show the name as plain text with no resubmit link.
						if (TransactionType.fromInt(data.getTrxType()) != TransactionType.DELETE_QUESTIONNAIRE) {
							createDataLink(questionnaire, ZUL_RESUBMIT_PAGE_NAME, args).setParent(row);
						} else {
							new Label(questionnaire.getQuestionnaireName()).setParent(row);
						}

						new Label(data.getRemarks()).setParent(row);
						new Label(rejectedBy).setParent(row);
						new Label(format.format(data.getActionTime())).setParent(row);
						// The transaction id is kept in the row as an invisible label.
						Label lbl = new Label(data.getAvmTrxId().toString());
						lbl.setParent(row);
						lbl.setVisible(false);
					}
				} else {
					// A row whose payload is not a Questionnaire is detached from the grid, so it
					// is not displayed.
					row.setParent(null);
					row = null;
				}
			}
		};
	}
	
	/**
	 * Returns a link labelled with the questionnaire name. Clicking it navigates to the page
	 * resolved from zulName, passing args and this window.
	 */
	private A createDataLink(Questionnaire questionnaire, String zulName, final Map<String, Object> args){
		A link = new A(questionnaire.getQuestionnaireName());
		link.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
			private static final long serialVersionUID = 7130629797004562760L;
			public void onEvent(Event arg0) throws Exception {
				String eventName = arg0.getName();
				// Acts only on the click event, even though the listener is registered for that
				// event alone.
				if (eventName.equals(Events.ON_CLICK)){
					navigateTo(ResourceHelper.getFoundationResource(zulName), args, winQuestionnaireRejected);
				}
			}
		});
		return link;
	}
}
