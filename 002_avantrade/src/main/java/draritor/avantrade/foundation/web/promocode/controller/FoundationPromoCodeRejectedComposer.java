/*
 * Lists the signed-in user's rejected promo code transactions in three grids (create, update and
 * delete) and lets the user cancel the selected ones or open a create or update rejection for
 * resubmission. doAfterCompose registers the window with its parent, gives each grid a row
 * renderer tied to that grid's select-all box, and loads each grid from AVMEngine. A cancel button
 * first checks that a row is ticked, then opens a confirmation whose args name the grid;
 * confirmDialogDoYes cancels the ticked rows, reloads that grid and unticks its select-all box.
 * Every selection loop looks only at each row's first child, which the renderer makes the row's
 * checkbox.
 */
package draritor.avantrade.foundation.web.promocode.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.PromoCode;
import draritor.avantrade.foundation.model.engine.PromoCodeEngine;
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

public class FoundationPromoCodeRejectedComposer extends CommonComposer {

	private static final long 			serialVersionUID = 1L;
	
	private static final 	Logger 		logger 				= LogManager.getLogger(FoundationPromoCodeRejectedComposer.class);
	
	private AbstractMainWindowRejected parent;
	private Window 			winPromoCodeRejected;
	private Grid 			grdPromoCodeCreate,
							grdPromoCodeEdit,
							grdPromoCodeDelete;
	private Label 			errCommonError;
	private Checkbox 		chkSelectAllCreate,
							chkSelectAllEdit,
							chkSelectAllDelete;
	private Label 			errEmptyCreateSelected,
							errEmptyEditSelected,
							errEmptyDeleteSelected;
						
	/**
	 * Passed to refreshGridPromoCode together with the matching grid.
	 */
	private SimpleListModel createModel, editModel, deleteModel;
	private final static String ZUL_RESUBMIT_PAGE_NAME 	= "zul.foundationPromoCodeResubmit";
	private final static String ENGINE_ID = "promoCodeEngine";
	private final static String AVM_DATA = "AVMData";
	private final static String MODULE_NAME = "PromoCode";
	/**
	 * Built once from the pattern FormatterUtil supplies; the row renderer uses it to print each
	 * transaction's action time.
	 */
	private SimpleDateFormat format;
	/**
	 * Action is the key of the confirmation dialog's args map, and Create, Update and Delete are
	 * its values, which select the grid that confirmDialogDoYes works on.
	 */
	private static final String
			Action = "Action",
			Create = "Create",
			Update = "Update",
			Delete = "Delete";
	
	public FoundationPromoCodeRejectedComposer() 
	{
		format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());
	}
	
	/**
	 * Copies the select-all box's new state onto every row checkbox of the matching grid, so the
	 * user can tick or untick all rejected creates at once.
	 */
	public void onClick$chkSelectAllCreate(Event e) {
		setCheckBox(chkSelectAllCreate, grdPromoCodeCreate);
	}

	public void onClick$chkSelectAllEdit(Event e) {
		setCheckBox(chkSelectAllEdit, grdPromoCodeEdit);
	}

	public void onClick$chkSelectAllDelete(Event e) {
		setCheckBox(chkSelectAllDelete, grdPromoCodeDelete);
	}

	/**
	 * Returns true as soon as one row's first-child checkbox is ticked. An empty grid, or one with
	 * no ticked box, shows the error label and returns false, which stops the cancel button from
	 * opening its confirmation.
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
	 * Rows whose first child is not a Checkbox, such as rows the renderer left empty, are skipped
	 * and keep no state.
	 */
	private void setCheckBox(Checkbox checkbox, Grid grid){
		List<Row> listRows =  grid.getRows().getChildren();
		int rows = listRows.size();
		boolean state = checkbox.isChecked();

        for (int i=0; i<rows; i++){
        	
        	Row row = listRows.get(i);
	        Component child = row.getFirstChild();
	        
	        if (child instanceof Checkbox){
	        	Checkbox chk = (Checkbox) child;
	        	chk.setChecked(state);
	        }
        }
	}
	
	/**
	 * True only when no row checkbox is unticked. An empty list, or rows without a checkbox, also
	 * yield true.
	 */
	private boolean doCheckAll(List<Row> rows){
		
		boolean checked = true;
		
		for (Row row : rows)
        {
            Component child = row.getFirstChild() ;		            
            
            if(child instanceof Checkbox)
            {
            	Checkbox checkbox = (Checkbox)child;
            	
            	if(!checkbox.isChecked()) 
            		checked = false;
        	}
        }
		
		return checked;
	}
	
	/**
	 * Cancels each checked row's transaction one at a time and shows one dialog per row. A
	 * DraritorException on one row shows the common error and the loop goes on with the rest. The
	 * label is hidden only once at the start, so it ends up holding the message of the last
	 * failure.
	 */
	private void createDeleteData(Grid grid) {
		errCommonError.setVisible(false);

		List<Row> listRows = grid.getRows().getChildren();

		for (int i = 0; i < listRows.size(); i++) {
			Row row = listRows.get(i);
			Component child = row.getFirstChild();

			if (child instanceof Checkbox) {
				Checkbox chk = (Checkbox) child;

				if (chk.isChecked()) {
					
					// Looked up again for each ticked row. The row value is the AVMApplicationData
					// that the renderer stored with row.setValue.
					PromoCodeEngine engine = (PromoCodeEngine) ContextHelper.getApplicationContext().getBean(ENGINE_ID);
					AVMApplicationData avmData = (AVMApplicationData) row.getValue();

					// The promo code is deserialized only so that its code can be put into the
					// success or error message.
					PromoCode promoCode = (PromoCode)Serialization.deserializedObject(avmData.getSerializedData());
					try {
						// A ReturnCode flagged as an error still counts as a handled outcome and
						// shows an error dialog. Only a thrown DraritorException reaches the
						// common error label.
						ReturnCode returnCode = engine.cancelPromoCode(avmData);
						if(!returnCode.isError()){

							showInformationDialog(CommonFns.getLabel("msg.common.cancelsuccess", 
									new Object[] {TransactionType.getCommandDescription(avmData.getTrxType()), MODULE_NAME, promoCode.getPromoCode()}));
						}else{
						
							showErrorDialog(MessageHelper.getMessage(returnCode.getCode(), new Object[] {MODULE_NAME, promoCode.getPromoCode()}));
						}
					} catch (DraritorException e) {
						errCommonError.setVisible(true);
						Clients.scrollIntoView(errCommonError);
						errCommonError.setValue(MessageHelper.getMessage(e.getCode(), new Object[0]));
					}
				}
			}
		}
	}
	
	/**
	 * The three cancel buttons put one of the three constants under Action. Any other value falls
	 * through every branch and nothing is cancelled or reloaded.
	 */
	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {
		String action = (String) args.get(Action);
		if (action.equals(Create)) {
			createDeleteData(grdPromoCodeCreate);

			// Reloads the grid after cancelling. The select-all box is unticked because the
			// rerendered rows get new checkboxes, which start unticked.
			refreshGridPromoCode(TransactionType.CREATE_PROMO_CODE, grdPromoCodeCreate, createModel);
			chkSelectAllCreate.setChecked(false);

		} else if (action.equals(Update)) {
			createDeleteData(grdPromoCodeEdit);

			refreshGridPromoCode(TransactionType.UPDATE_PROMO_CODE, grdPromoCodeEdit, editModel);
			chkSelectAllEdit.setChecked(false);

		} else if (action.equals(Delete)) {
			createDeleteData(grdPromoCodeDelete);

			refreshGridPromoCode(TransactionType.DELETE_PROMO_CODE, grdPromoCodeDelete, deleteModel);
			chkSelectAllDelete.setChecked(false);

		}
	}

	/**
	 * Cancelling does not happen here: this only validates the selection and asks for
	 * confirmation. The work runs in confirmDialogDoYes once the user answers yes.
	 */
	public void onClick$btnDeleteCreate(Event e) throws Exception {
		if (checkSelectedItem(grdPromoCodeCreate, errEmptyCreateSelected)) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(Action, Create);
			showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), map);
		}
	}

	public void onClick$btnDeleteEdit(Event e) throws Exception {
		if (checkSelectedItem(grdPromoCodeEdit, errEmptyEditSelected)) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(Action, Update);
			showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), map);
		}
	}
	
	public void onClick$btnDeleteDelete(Event e) throws Exception {
		if (checkSelectedItem(grdPromoCodeDelete, errEmptyDeleteSelected)) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(Action, Delete);
			showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), map);
		}
	}
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		// The cast requires the window's parent to be an AbstractMainWindowRejected; any other
		// parent throws ClassCastException here.
		parent = (AbstractMainWindowRejected) winPromoCodeRejected.getParent();
		parent.setWinRejectedList(winPromoCodeRejected);
		
		// The renderers are set before the grids are loaded, so each grid's rows are rendered with
		// checkboxes that report back to that grid's own select-all box.
		grdPromoCodeCreate.setRowRenderer(getRowRenderer(chkSelectAllCreate));
		grdPromoCodeEdit.setRowRenderer(getRowRenderer(chkSelectAllEdit));
		grdPromoCodeDelete.setRowRenderer(getRowRenderer(chkSelectAllDelete));
		
		refreshGridPromoCode(TransactionType.CREATE_PROMO_CODE, grdPromoCodeCreate, createModel);
		refreshGridPromoCode(TransactionType.UPDATE_PROMO_CODE, grdPromoCodeEdit, editModel);
		refreshGridPromoCode(TransactionType.DELETE_PROMO_CODE, grdPromoCodeDelete, deleteModel);
	}
	
	/**
	 * On DraritorException the error is only logged, and the grid keeps whatever model it had.
	 */
	private void refreshGridPromoCode(TransactionType transactionType, Grid grid, SimpleListModel listModel){
		try {
			AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
			// Only transactions of this user and of the given transaction type code are listed.
			UUID inputterId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
			
			List<AVMApplicationData> resultList = avmEngine.getRejectedTransactions(inputterId, transactionType.getCode());
			List<AVMApplicationData> list = new ArrayList<AVMApplicationData>();
			for(AVMApplicationData data:resultList){
				list.add(data);
			}
			listModel = new SimpleListModel(list);
			grid.setModel(listModel);
		} catch (DraritorException ex) {
			logger.error(ex.getMessage(), ex);
		}
	}
	
	/**
	 * Flattens the rejected PromoCode into the named arguments the resubmit page receives,
	 * together with the raw AVM record and its rejection note. It always returns a new map.
	 */
	private Map<String, Object> getArgs(AVMApplicationData data) {

		Object serializedData = Serialization.deserializedObject(data.getSerializedData());
		PromoCode promoCode = (PromoCode) serializedData;
		
		Map<String, Object> args = new HashMap<String, Object>();
		
		args.put("promoCodeObject", promoCode);
		args.put("promoCodeId", promoCode.getPromoCodeId());
		args.put("promoCode", promoCode.getPromoCode());
		args.put("promoCodeName", promoCode.getPromoCodeName());
		args.put("promoCodeDescription", promoCode.getPromoCodeDescription());
		args.put("dateFrom", promoCode.getDateFrom());
		args.put("dateTo", promoCode.getDateTo());
		args.put("limitPerCustomer", promoCode.getLimitPerCustomer());
		args.put("limitPerProduct", promoCode.getLimitPerProduct());
		args.put("allowSubscription", promoCode.getAllowSubscription());
		args.put("allowRedemption", promoCode.getAllowRedemption());
		args.put("allowSwitching", promoCode.getAllowSwitching());
		args.put("allowDRIP", promoCode.getAllowDRIP());
		args.put("allowOffline", promoCode.getAllowOffline());
		args.put("allowOnline", promoCode.getAllowOnline());
		args.put("allowNew", promoCode.getAllowNew());
		args.put("allowExisting", promoCode.getAllowExisting());
		args.put("feeTiers", promoCode.getFeeTiers());
		args.put("products", promoCode.getProductId());
		

		args.put(AVM_DATA, data);
		args.put("rejectionNote", data.getRemarks());
		// For example, a rejected CREATE_PROMO_CODE record gives codedisabled false, while an
		// UPDATE_PROMO_CODE record gives true.
		if (TransactionType.fromInt(data.getTrxType()) == TransactionType.CREATE_PROMO_CODE) {
			args.put("codedisabled", false);
		} 
		else {
			args.put("codedisabled", true);
		}
		
		return args;
	}
	
	/**
	 * Each call creates a separate renderer that captures one select-all box, so ticking a row
	 * only updates the box of its own grid.
	 */
	private SerializableRowRenderer getRowRenderer(Checkbox chkSelectAll)
    {    	
    	return new SerializableRowRenderer()
        {
    		private static final long serialVersionUID = 757939893575838037L;
    		
			@Override
			public void render(Row targetRow, Object item) throws Exception {
				renderRow(targetRow, (AVMApplicationData) item);
			}
			
			private void renderRow(Row row, AVMApplicationData data) throws Exception {
				
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				
				// A record whose data is not a PromoCode leaves the row empty, with no value and
				// no checkbox, so every selection loop and createDeleteData skip it.
				if (serializedData instanceof PromoCode) {
					
					CredentialManager cManager = (CredentialManager) ContextHelper.getApplicationContext().getBean("CredentialManager");
					
					row.setValue(data);
		
					PromoCode promoCode = (PromoCode) serializedData;
		
					// The reviewer column shows the credential name looked up from the record's
					// submitter id.
					String rejectedBy = cManager.getCredential(data.getSubmitterId()).getCredentialName();
					
					Map<String, Object> args = getArgs(data);
					
					if(args != null)
					{
						// Adding rejectedBy args
						args.put("rejectBy", rejectedBy);
						
						// The checkbox is attached first so that it becomes the row's first child,
						// the position that setCheckBox, checkSelectedItem, doCheckAll and
						// createDeleteData all read.
						Checkbox chk = new Checkbox();
						chk.setParent(row);
						// After each tick this rechecks the whole grid, reached through the row's
						// parent Rows to the Grid. The select-all box ends up ticked only when
						// every row is ticked.
						chk.addEventListener(Events.ON_CHECK, new SerializableEventListener() {
							
							private static final long serialVersionUID = 733738737344653462L;

							@Override
							public void onEvent(Event event) throws Exception {
								
								if(event.getName().equals(Events.ON_CHECK))
								{
									Grid grid = (Grid) row.getParent().getParent();
								    List<Row> rows = grid.getRows().getChildren();	
									
									if(doCheckAll(rows))
										chkSelectAll.setChecked(true);
									else
										chkSelectAll.setChecked(false);
								}
							}
						});
						
						// Create and update rejections get a link to the resubmit page; delete
						// rejections show the code as plain text.
						if(TransactionType.fromInt(data.getTrxType()) != TransactionType.DELETE_PROMO_CODE)
							createDataLink(promoCode, ZUL_RESUBMIT_PAGE_NAME, args).setParent(row);
						else
							new Label(promoCode.getPromoCode()).setParent(row);
									
						// Note
						new Label(data.getRemarks()).setParent(row);
						// Reviewer
						new Label(rejectedBy).setParent(row);
						// ActionTime
						new Label(format.format(data.getActionTime())).setParent(row);
						
						// The AVM transaction id is kept in a hidden last column.
						Label lbl = new Label(data.getAvmTrxId().toString());
						lbl.setParent(row);
						lbl.setVisible(false);
					}
				}
			}
        };
    }
	
	/**
	 * The link text is the promo code. A click resolves zulName as a foundation resource and
	 * navigates there from this window, passing the args built for the row.
	 */
	private A createDataLink(PromoCode promoCode, final String zulName, final Map<String, Object> args) {
		A link = new A(promoCode.getPromoCode());
		link.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

			private static final long serialVersionUID = 708792547900154549L;

			@Override
			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();
				if(eventName.equals(Events.ON_CLICK)){
					navigateTo(ResourceHelper.getFoundationResource(zulName), args, winPromoCodeRejected);
				}
			}
		});

		return link;
	}
	
	/**
	 * Closes whichever window is active on the application desktop.
	 */
	@Override
	public void onClick$btnClose(Event e) {
		((DefaultDesktop) SessionManager.getAppDesktop()).closeActiveWindow();
	}
}
