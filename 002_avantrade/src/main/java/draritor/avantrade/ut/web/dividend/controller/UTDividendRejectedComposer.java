/*
 * Lists the current user's rejected dividend create and update transactions in two grids and lets
 * the user cancel the checked rows or open a row to resubmit it. doAfterCompose installs a row
 * renderer on each grid and calls refreshGrid, which fetches both kinds of rejected transaction
 * and splits them into one list model per grid. Each rendered row keeps its AVMApplicationData as
 * the row value and puts a Checkbox as its first child. The select-all, validation and cancel code
 * all depend on that layout. The delete buttons open a confirm dialog, and confirmDialogDoYes then
 * cancels the checked rows of the chosen grid and rebuilds both grids.
 */
package draritor.avantrade.ut.web.dividend.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.constant.DividendNAV;
import draritor.avantrade.ut.model.constant.DividendType;
import draritor.avantrade.ut.model.domain.Dividend;
import draritor.avantrade.ut.model.domain.InvestmentManager;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.engine.DividendEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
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

public class UTDividendRejectedComposer extends CommonComposer{
	
	private static final long serialVersionUID = 6866495506252776178L;
	
	private AbstractMainWindowRejected parent;
	private Window winUTDividendRejected;
	
	private Grid grdDividendCreate;
	private Grid grdDividendEdit;	
 
	private Label errEmptyCreateSelected;
	private Label errEmptyEditSelected;
	
	private SimpleListModel createModel;
	private SimpleListModel editModel;
	
	private Checkbox chkSelectAllCreate;
	private Checkbox chkSelectAllEdit;
	
	private static final String ENGINE_ID = "dividendEngine";
	private static final String AVM_DATA = "AVMData";
	private static final String MODULE_NAME = "Dividend";
	private static final String ZUL_RESUBMIT_PAGE_NAME = "zul.utDividendResubmit";
	
	/**
	 * Shared by both row renderers to format each row's action time with the application's
	 * date-time pattern.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());
	
    /**
     * Key and values of the confirm-dialog argument map. The delete button handlers set them, and
     * confirmDialogDoYes reads them back to know which grid to cancel from.
     */
    private static final String Action="Action";
    private static final String Create="Create";
    private static final String Edit="Edit";
	
    // Shows the error label unless at least one row checkbox is checked
    private boolean checkSelectedItem(Grid grid, Label errLabel) {
		
    	// Hidden first so an error left over from an earlier click clears once a row is selected.
    	// Only a Checkbox in a row's first position counts.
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
	 * Works through the grid's rows and uses each checked row's stored AVMApplicationData, set by
	 * the renderer through row.setValue. Each row's first child must be a Checkbox or null,
	 * because the cast on the first child expects that.
	 */
	@SuppressWarnings("rawtypes")
	private void createDeleteData(Grid grid) {
		DividendEngine dividendEngine = (DividendEngine) ContextHelper.getApplicationContext().getBean(ENGINE_ID);
		UTReferenceLookupEngine engineRef = (UTReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
		Product product;		
		
		List<Row> listRows = grid.getRows().getChildren();
	    for (int i = 0; i < listRows.size(); i++) {		    	
		   Row row = listRows.get(i);
		   Checkbox chk = (Checkbox) row.getFirstChild();
		   if(chk != null && chk.isChecked()) {
			    AVMApplicationData avmData = (AVMApplicationData) row.getValue();		   		    
		    	try {
		    		// Each checked row is cancelled on its own and gets its own dialog. A
		    		// DraritorException on one row opens the notification page, and the loop then
		    		// goes on with the remaining checked rows.
		    		ReturnCode returnCode = dividendEngine.cancelDividend(avmData);
			    	// The payload is deserialized after the cancel call so the product name can be
			    	// shown in both the success and the error dialog.
			    	Object serializedData = Serialization.deserializedObject(avmData.getSerializedData());			    	
			    	Dividend dividend = (Dividend) serializedData;
			    	product = engineRef.getProductById(dividend.getProductId());
			    	if (!returnCode.isError()) {
						showInformationDialog(CommonFns.getLabel("msg.common.cancelsuccess", new Object[] {TransactionType.getCommandDescription(avmData.getTrxType()), MODULE_NAME, product.getProductName()}));
					} else {
						showErrorDialog(MessageHelper.getMessage(returnCode.getCode(), new Object[]{MODULE_NAME, product.getProductName()}));
					}
				} catch (DraritorException e) {					
					Map<String, Object> args = new HashMap<String, Object>();
					args.put("title", CommonFns.getLabel("msg.common.systemerror"));
					args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[0]));
					navigateTo(ResourceHelper.getUtResource("zul.Notify"), args, winUTDividendRejected);
				}
		    }	    		    	
		}
	}
	
	public void onClick$btnDeleteCreate(Event e) throws Exception {
		// The confirm dialog opens only when at least one row is checked. Otherwise
		// checkSelectedItem shows the error label and nothing else happens.
		if(checkSelectedItem(grdDividendCreate, errEmptyCreateSelected)){
			HashMap<String, Object> arg = new HashMap<>();
			arg.put(Action, Create);
			showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), arg);
		}	
	}
	
	public void onClick$btnDeleteEdit(Event e) throws Exception {
		if(checkSelectedItem(grdDividendEdit, errEmptyEditSelected)){
			HashMap<String, Object> arg = new HashMap<>();
			arg.put(Action, Edit);
			showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), arg);
		}	
	}
	
	@Override
	@SuppressWarnings("rawtypes")
	protected void confirmDialogDoYes(Map<String, Object> args) {
		// Expects the Action entry set by one of the delete buttons. A value other than Create or
		// Edit leaves both grids untouched.
		String action = args.get(Action).toString();
		try {
			if(action.equals(Create)) {
				createDeleteData(grdDividendCreate);
				// Rebuilds both models from the engine so that rows cancelled just now drop out of
				// the grid.
				refreshGrid();
			} else if(action.equals(Edit)) {
				createDeleteData(grdDividendEdit);
				refreshGrid();
			}
		}catch (Exception e) {
			Map<String,Object> map = new HashMap<String,Object>();
			map.put("title", CommonFns.getLabel("msg.common.systemerror"));
			map.put("Notification", e.getMessage());
			navigateTo(ResourceHelper.getUtResource("zul.Notify"), map, winUTDividendRejected);
		}
	}
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// The enclosing window must be an AbstractMainWindowRejected, and this window registers
		// itself with it as the rejected list.
		parent = (AbstractMainWindowRejected) winUTDividendRejected.getParent();
		parent.setWinRejectedList(winUTDividendRejected);
		
		// Renderers are set before the first refreshGrid so the models are drawn with the
		// checkbox, link and label layout.
		grdDividendCreate.setRowRenderer(createRowRenderer());
		grdDividendEdit.setRowRenderer(editRowRenderer());
		
		refreshGrid();
	}
	
	@SuppressWarnings("unchecked")
	private void refreshGrid() throws Exception {
		AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
		
		UUID inputterId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		// Queries the create and update transaction types separately and merges the update results
		// into the create result list.
		List<AVMApplicationData> resultList = avmEngine.getRejectedTransactions(inputterId, TransactionType.CREATE_DIVIDEND.getCode());
		
		resultList.addAll(avmEngine.getRejectedTransactions(inputterId, TransactionType.UPDATE_DIVIDEND.getCode()));
		
		List<AVMApplicationData> createList = new ArrayList<AVMApplicationData>();
		List<AVMApplicationData> editList = new ArrayList<AVMApplicationData>();
		
		// Sorts by transaction type. A record goes into a list only if its serialized payload
		// deserializes to a Dividend. For example, an UPDATE_DIVIDEND record with a Dividend
		// payload goes to editList, and one with any other payload is skipped.
		for (AVMApplicationData data: resultList) {
			int tType = data.getTrxType();
			if (tType == TransactionType.CREATE_DIVIDEND.getCode()){
				
				if(Serialization.deserializedObject(data.getSerializedData()) instanceof Dividend){
					createList.add(data);	
				}				
			}
			else if (tType == TransactionType.UPDATE_DIVIDEND.getCode()){
				if(Serialization.deserializedObject(data.getSerializedData()) instanceof Dividend){
					editList.add(data);	
				}
			}
		}
		
		// New models replace the old ones on every refresh, so no rows carry over from the
		// previous state.
		createModel = new SimpleListModel(createList);
		editModel = new SimpleListModel(editList);
		
		grdDividendCreate.setModel(createModel);
		grdDividendEdit.setModel(editModel);
		
	}
	

	/**
	 * Builds the argument map that the resubmit page receives when a row's link is clicked. It
	 * deserializes the stored Dividend and looks up the investment manager and product by the
	 * dividend's product id.
	 */
	@SuppressWarnings("rawtypes")
	private Map<String,Object> getArgs(AVMApplicationData data) throws DraritorException {
		UTReferenceLookupEngine engineRef = (UTReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
		Object serializedData = Serialization.deserializedObject(data.getSerializedData());
		
		
		Dividend dividend = (Dividend) serializedData;
		Map<String, Object> args = new HashMap<String, Object>();
		InvestmentManager invManager = engineRef.getInvestmentManagerByProductId(dividend.getProductId());
		String invName = invManager.getFullName();
		Product product = engineRef.getProductById(dividend.getProductId());
		String productName = product.getProductName();
		
		
		
		if(dividend!=null){
				
			args.put("invesmentManager", invName);
			args.put("productName", productName);
			args.put("navDate", dividend.getNavDate());
			args.put("navRecordDate", dividend.getRecordDate());
			args.put("reInvestedDate", dividend.getReinvestedDate());
			
			// Any NAV type code other than Bid is labelled Offer.
			if(dividend.getNavType().shortValue()== DividendNAV.Bid.getCode()){
				args.put("navUsed", DividendNAV.Bid.getLabel());	
				
			}else{
				args.put("navUsed", DividendNAV.Offer.getLabel());	
			}
			
			if(dividend.getDividendType().shortValue()==DividendType.Amount.getCode()){
				args.put("dividendType", DividendType.Amount.getLabel());	
			}else{
				args.put("dividendType", DividendType.Rate.getLabel());
			}
			
			// The dividend type also picks the value field. An Amount dividend passes its amount,
			// and every other type passes its rate.
			if(dividend.getDividendType().shortValue()==DividendType.Amount.getCode()){
				args.put("dividendValue", dividend.getDividendAmount());	
			}else{
				args.put("dividendValue", dividend.getDividendRate());
			}
			 
		}
		args.put("productId", dividend.getProductId());
		args.put("dividendId",dividend.getDividendId());
		// The full AVMApplicationData goes along under AVM_DATA together with the rejection
		// remarks.
		args.put(AVM_DATA, data);
		args.put("rejectionNote", data.getRemarks());
		
		// Only a rejected create leaves codedisabled false. A rejected update, for example, gets
		// true.
		if (TransactionType.fromInt(data.getTrxType()) == TransactionType.CREATE_DIVIDEND) {
			args.put("codedisabled", false);
		} else {
			args.put("codedisabled", true);
		}
		
		return args;
	}
	
	/**
	 * Renderer for the create grid. The CredentialManager is looked up once, when the renderer is
	 * created, and reused for every row.
	 */
	@SuppressWarnings("rawtypes")
	private SerializableRowRenderer createRowRenderer(){
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 5969504702804913353L;
			CredentialManager cManager = (CredentialManager) ContextHelper.getApplicationContext().getBean("CredentialManager");
			
			@Override
			public void render(Row row, Object data) throws Exception {
				renderRow(row, (AVMApplicationData) data);	
			}
			
			private void renderRow(Row row, AVMApplicationData data) throws Exception {
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				if (serializedData instanceof Dividend) {
					String rejectedBy = "";
					String zulName = "";
					// Stores the record on the row because createDeleteData reads it back through
					// row.getValue.
					row.setValue(data);
					Dividend dividend = (Dividend) serializedData;
					
					// The rejected-by column holds the credential name looked up from the record's
					// submitter id.
					rejectedBy = cManager.getCredential(data.getSubmitterId()).getCredentialName();
					zulName = ZUL_RESUBMIT_PAGE_NAME;
					 
					Map<String, Object> args =  getArgs(data);
						
					if(args != null){
						args.put("rejectBy",rejectedBy);
						
						// The checkbox is attached first so it is the row's first child, which
						// checkSelectedItem, createDeleteData, doCheckAll and the select-all
						// handlers all read.
						Checkbox chk = new Checkbox();
						chk.setParent(row);
						
						chk.addEventListener(Events.ON_CHECK,new SerializableEventListener() {
							private static final long serialVersionUID = -2980390312521904325L;

							public void onEvent(Event event) throws Exception {
								String eventName = event.getName();				
					    		
					    		if (eventName.equals(Events.ON_CHECK)) {
					    			// After each tick, the create header checkbox is set to match
					    			// whether every create row is now checked.
					    			List<Row> rows = grdDividendCreate.getRows().getChildren();
					    			if (doCheckAll(rows)) { 
					    				chkSelectAllCreate.setChecked(true);
					    			}else{
					    				chkSelectAllCreate.setChecked(false);
					    			}	
					    		}
							}
						});
						
						createDataLink(dividend,zulName, args).setParent(row);
						new Label(data.getRemarks()).setParent(row);
						new Label(rejectedBy).setParent(row);
						new Label(format.format(data.getActionTime())).setParent(row);
						// Holds the AVM transaction id in the row but keeps it hidden.
						Label lbl = new Label(data.getAvmTrxId().toString());
						lbl.setParent(row);
						lbl.setVisible(false);
					}
				} else {
					// A record whose payload is not a Dividend is detached from the grid, so it is
					// not shown.
					row.setParent(null);
					row = null;
				}
			}

		};
	}
	
	
	/**
	 * Same row layout as the create renderer, but for the edit grid, and it keeps the edit grid's
	 * select-all box in step. Here the CredentialManager is looked up each time a row is rendered.
	 */
	@SuppressWarnings("rawtypes")
	private SerializableRowRenderer editRowRenderer(){
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -4153708081421449075L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderRow(row, (AVMApplicationData) data);	
			}
			
			private void renderRow(Row row, AVMApplicationData data) throws Exception {
				
				CredentialManager cManager = (CredentialManager) ContextHelper.getApplicationContext().getBean("CredentialManager");
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				if (serializedData instanceof Dividend) {
					String rejectedBy = "";
					String zulName = "";
					row.setValue(data);
					Dividend dividend = (Dividend) serializedData;
					
					rejectedBy = cManager.getCredential(data.getSubmitterId()).getCredentialName();
					zulName = ZUL_RESUBMIT_PAGE_NAME;
					 
					Map<String, Object> args =  getArgs(data);
						
					if(args != null){
						args.put("rejectBy",rejectedBy);
						
						Checkbox chk = new Checkbox();
						chk.setParent(row);
						
						chk.addEventListener(Events.ON_CHECK,new SerializableEventListener() {
							private static final long serialVersionUID = 3573357742148363130L;

							public void onEvent(Event event) throws Exception {
								String eventName = event.getName();				
					    		
					    		if (eventName.equals(Events.ON_CHECK)) {
					    			// Reads the edit grid's rows, so ticking a row here never
					    			// changes the create grid's header checkbox.
					    			List<Row> rows = grdDividendEdit.getRows().getChildren();
					    			if (doCheckAll(rows)) { 
					    				chkSelectAllEdit.setChecked(true);
					    			}else{
					    				chkSelectAllEdit.setChecked(false);
					    			}	
					    		}
							}
						});
						
						createDataLink(dividend,zulName, args).setParent(row);
						new Label(data.getRemarks()).setParent(row);
						new Label(rejectedBy).setParent(row);
						new Label(format.format(data.getActionTime())).setParent(row);
						Label lbl = new Label(data.getAvmTrxId().toString());
						lbl.setParent(row);
						lbl.setVisible(false);
					}
					
				} else {
					row.setParent(null);
					row = null;
				}
			}

		};
	}

	
	/**
	 * Builds the product-name link for a row. Clicking it opens the page named by zulName inside
	 * this window and passes the args map built for that row, including rejectBy.
	 */
	private A createDataLink(Dividend dividend, final String zulName, final Map<String, Object> args) throws DraritorException {
		
		UTReferenceLookupEngine engineRef = (UTReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
		// The product is looked up again here, separately from getArgs, to get the link text.
		Product product = engineRef.getProductById(dividend.getProductId());
		String productName = product.getProductName();
		
		A link = new A(productName);	
		link.addEventListener(Events.ON_CLICK,new SerializableEventListener() {			
			private static final long serialVersionUID = -450445312650013915L;

			@Override
			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();
				if(eventName.equals(Events.ON_CLICK))
				navigateTo(ResourceHelper.getUtResource(zulName), args,winUTDividendRejected);					
			}
		});
		return link;	
	}
	
	/**
	 * Sets every row checkbox in the edit grid to the header box's new state. Rows with no first
	 * child are skipped.
	 */
	public void onCheck$chkSelectAllEdit(Event e){
		List<Row> rows = grdDividendEdit.getRows().getChildren();	
		Row row;
		Checkbox checkbox;
		Iterator<Row> iterator = rows.iterator();
		
		while(iterator.hasNext()){
			row = iterator.next();
			checkbox = (Checkbox) row.getFirstChild();
			if(checkbox == null){
				continue;
			}
			if(chkSelectAllEdit.isChecked()){
				checkbox.setChecked(true);
			}else{
				checkbox.setChecked(false);
			}
		}
	}
	
	/**
	 * Same as the edit handler, but for the create grid and its header checkbox.
	 */
	public void onCheck$chkSelectAllCreate(Event e){
		List<Row> rows = grdDividendCreate.getRows().getChildren();	
		Row row;
		Checkbox checkbox;
		Iterator<Row> iterator = rows.iterator();
		
		while(iterator.hasNext()){
			row = iterator.next();
			checkbox = (Checkbox) row.getFirstChild();
			if(checkbox == null){
				continue;
			}
			if(chkSelectAllCreate.isChecked()){
				checkbox.setChecked(true);
			}else{
				checkbox.setChecked(false);
			}
		}
	}
	 
	// True when every row checkbox is checked
	private boolean doCheckAll(List<Row> rows) {
		// Rows whose first child is null are ignored, so an empty grid counts as all checked. For
		// example, rows with checked and unchecked boxes return false.
		boolean checked = true;
		for (Row row : rows) {					
			Checkbox checkbox = (Checkbox) row.getFirstChild();				
			if (checkbox != null && !checkbox.isChecked()) {
				checked = false;
			}
		} 
		return checked;
	}
	
	 
}
