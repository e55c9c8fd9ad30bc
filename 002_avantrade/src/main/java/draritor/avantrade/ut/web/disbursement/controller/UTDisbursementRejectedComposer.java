/*
 * Shows the signed-in user's rejected disbursement create and update transactions in two grids,
 * and lets the user resubmit or cancel them. refreshGrid loads the rejected entries, sorts them by
 * transaction type and hands them to two row renderers. Each rendered row keeps its
 * AVMApplicationData as the row value and puts a checkbox first and a product link second;
 * createDeleteData depends on both later. The delete buttons check for a selection and open a
 * confirmation dialog tagged with the grid. confirmDialogDoYes then cancels the checked rows and
 * reloads both grids.
 */
package draritor.avantrade.ut.web.disbursement.controller;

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
import draritor.avantrade.ut.model.constant.DisbursementType;
import draritor.avantrade.ut.model.constant.DividendNAV;
import draritor.avantrade.ut.model.domain.Disbursement;
import draritor.avantrade.ut.model.domain.InvestmentManager;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.engine.DisbursementEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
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

/**
 * Window composer whose component fields are never assigned here, so they must already be
 * populated when doAfterCompose runs after its super call.
 */
public class UTDisbursementRejectedComposer extends CommonComposer{

	private static final long serialVersionUID = 6807183189388045346L;

	/**
	 * Enclosing main window; it receives this window as its rejected list during doAfterCompose.
	 */
	private AbstractMainWindowRejected parent;
	private Window winUTDisbursementRejected;
	
	private Grid grdDisbursementCreate;
	private Grid grdDisbursementEdit;
	
	private Label errEmptyCreateSelected;
	private Label errEmptyEditSelected;
	
	/**
	 * Both models are rebuilt from scratch on every refreshGrid call, so nothing carries over
	 * between refreshes.
	 */
	private SimpleListModel createModel;
	private SimpleListModel editModel;
	
	private static final String ENGINE_ID = "DisbursementEngine";
    private static final String AVM_DATA = "AVMData";
    private static final String MODULE_NAME = "Disbursement";
    private static final String ZUL_RESUBMIT_PAGE_NAME = "zul.utDisbursementResubmit";

    /**
     * One formatter per composer, used only for the action time column of both grids.
     */
    private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());
    
    private Checkbox chkSelectAllCreate;
    private Checkbox chkSelectAllEdit;
    
    /**
     * Key and values for the confirmation dialog arguments; confirmDialogDoYes reads the Action
     * entry back to decide which grid to cancel from.
     */
    private static final String Action = "Action";
	private static final String Create = "Create";
	private static final String Edit = "Edit";
    
    /**
     * Hides the error label, then returns true at the first row whose first child is a checked
     * Checkbox. An empty grid, or one with nothing checked, shows the label and returns false.
     */
    private boolean checkSelectedItem(Grid grid, Label errLabel){
    	errLabel.setVisible(false);
    	
		List<Row> rows = (List<Row>) grid.getRows().getChildren();
		for (Row row : rows) {			
			Component comp = row.getFirstChild();
			if(comp instanceof Checkbox){
				Checkbox checkbox = (Checkbox) comp;
				if (checkbox.isChecked()) {
					return true;
				}
			}
		}
		
		errLabel.setVisible(true);
	    return false ;
	}
    
    /**
     * Cancels every checked row of the given grid through DisbursementEngine, one engine call per
     * row. It relies on the renderer's layout: the checkbox is the first child, the product link
     * is the next sibling, and the row value is the AVMApplicationData.
     */
    private void createDeleteData(Grid grid){
    	DisbursementEngine disbursementEngine = (DisbursementEngine) ContextHelper.getApplicationContext().getBean(ENGINE_ID);
    	List<Row> listRows = grid.getRows().getChildren();
		for( int i=0; i < listRows.size(); i++){
			Row  row = listRows.get(i);
			Checkbox  chk  = (Checkbox) row.getFirstChild();
			// Rows left without children by the renderer have no checkbox and are skipped.
			if(chk == null){
				continue;
			}
			A productName = (A) chk.getNextSibling();
				if(chk.isChecked() ){
					AVMApplicationData avmData = (AVMApplicationData)row.getValue();
					
			        // Each checked row is cancelled on its own and gets its own dialog, so a
			        // DraritorException on one row opens the notification page without stopping the
			        // rest.
			        try {
						ReturnCode returnCode = disbursementEngine.cancelDisbursement(avmData);
						// On success the message names the command of the row's transaction type,
						// the module and the product label; on an error code the message text
						// comes from that code.
						if (!returnCode.isError()) {
							showInformationDialog(CommonFns.getLabel("msg.common.cancelsuccess",new Object[]{
															TransactionType.getCommandDescription(avmData.getTrxType()),
															MODULE_NAME, 
															productName.getLabel()}));
						} else {
			                showErrorDialog(MessageHelper.getMessage(returnCode.getCode(),new Object[]{
					           			MODULE_NAME, productName.getLabel()}));
			            }
			        } catch (DraritorException ex) {
			            Map<String, Object> args = new HashMap<String, Object>();
			            args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			            args.put("Notification", MessageHelper.getMessage(ex.getCode(), new Object[0]));
			            navigateTo(ResourceHelper.getUtResource("zul.Notify"), args, winUTDisbursementRejected);
			        }
				}
		}
	}
    
    /**
     * Opens the confirmation only when at least one create row is checked; otherwise
     * checkSelectedItem has already shown the create error label.
     */
    public void onClick$btnDeleteCreate(Event e) throws Exception{
  		
  		if(checkSelectedItem(grdDisbursementCreate, errEmptyCreateSelected)){
  			HashMap<String,Object> arg = new HashMap<String, Object>();
	    	arg.put(Action,Create );
	    	showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), arg);
  		}
  	}
    
    /**
     * Same as the create button, but for the edit grid, with Action set to Edit.
     */
    public void onClick$btnDeleteEdit(Event e) throws Exception{
  		
  		if(checkSelectedItem(grdDisbursementEdit, errEmptyEditSelected)){
  			HashMap<String,Object> arg = new HashMap<String, Object>();
	    	arg.put(Action,Edit );
	    	showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), arg);
  		}
  	}
    
    @Override
    protected void confirmDialogDoYes(Map<String,Object> arg) {
    	// Only Create or Edit leads to any work; any other value falls through both branches and
    	// does nothing.
    	String action =arg.get(Action).toString();
    	try {
			if (action.equals(Create)) {
				createDeleteData(grdDisbursementCreate);
				// Reloads both grids so the cancelled entries disappear and the select-all boxes
				// reset.
				refreshGrid();
			} else if (action.equals(Edit)) {
				createDeleteData(grdDisbursementEdit);
				refreshGrid();
			}
		} catch (Exception e) {
			Map<String, Object> map = new HashMap<String, Object>();
            map.put("title", CommonFns.getLabel("msg.common.systemerror"));
            map.put("Notification", e.getMessage() );
            navigateTo(ResourceHelper.getUtResource("zul.Notify"), map, winUTDisbursementRejected);
		}
    }
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
        // The window's parent must be an AbstractMainWindowRejected for this cast to succeed.
        parent = (AbstractMainWindowRejected) winUTDisbursementRejected.getParent();
        parent.setWinRejectedList(winUTDisbursementRejected);
        // Renderers are set before refreshGrid assigns the models, so the first render already
        // uses them.
        grdDisbursementCreate.setRowRenderer(getRowRenderer());
        grdDisbursementEdit.setRowRenderer(getEditRowRenderer());
        refreshGrid();
	}

	/**
	 * Fetches the user's rejected create and update disbursement transactions and splits them by
	 * type. A create-type entry goes to the create grid and an update-type entry to the edit grid,
	 * but only if its payload deserializes to a Disbursement. Any other entry is dropped.
	 */
	private void refreshGrid() throws Exception {
		AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
		UUID inputterId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		List<AVMApplicationData> resultList = avmEngine.getRejectedTransactions(inputterId,TransactionType.CREATE_DISBURSEMENT.getCode());
		// Appends the update results to the list returned for creates, so both types go through
		// one loop.
		resultList.addAll(avmEngine.getRejectedTransactions(inputterId,TransactionType.UPDATE_DISBURSEMENT.getCode()));
		
		List<AVMApplicationData> createList = new ArrayList<AVMApplicationData>();
		List<AVMApplicationData> editList = new ArrayList<AVMApplicationData>();
		
		for (AVMApplicationData data : resultList) {
			int tType = data.getTrxType();
			if ((tType == TransactionType.CREATE_DISBURSEMENT.getCode()) &&
				(Serialization.deserializedObject(data.getSerializedData()) instanceof Disbursement)) {
				
				createList.add(data);
			}else if((tType == TransactionType.UPDATE_DISBURSEMENT.getCode()) &&
			  		 (Serialization.deserializedObject(data.getSerializedData()) instanceof Disbursement)){
				editList.add(data);
		    }
		
		}
		
		createModel = new SimpleListModel(createList);
		editModel = new SimpleListModel(editList);
        grdDisbursementCreate.setModel(createModel);
        grdDisbursementEdit.setModel(editModel);
        // New rows start unchecked, so both select-all boxes are cleared to match.
        chkSelectAllCreate.setChecked(false);
        chkSelectAllEdit.setChecked(false);
	}
	
	/**
	 * Builds the argument map passed to the resubmit page when the product link is clicked. The
	 * keys are exactly the strings put here.
	 */
	private Map<String, Object> getArgs(AVMApplicationData data) throws DraritorException{
		UTReferenceLookupEngine engineRef = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");		
		Object serializedData = Serialization.deserializedObject(data.getSerializedData());
		Disbursement disbursement = (Disbursement) serializedData;		
		Map<String, Object> args = new HashMap<String, Object>();		

		InvestmentManager invManager = engineRef.getInvestmentManagerByProductId(disbursement.getProductId());
		String invName = invManager.getFullName();
		Product product = engineRef.getProductById(disbursement.getProductId());
		String productName = product.getProductName();
		
		if(disbursement != null){
			args.put("invesmentManager", invName);
			args.put("productName", productName);
			args.put("productId", product.getProductId());
			args.put("disbursementDate", disbursement.getDisbursementDate());
			args.put("settlementDate", disbursement.getSettlementDate());
			
			// Only the Bid code maps to the Bid label; every other NAV code is shown as Offer.
			if(disbursement.getNavType().shortValue() == DividendNAV.Bid.getCode()){
				args.put("navUsed",DividendNAV.Bid.getLabel());
			}else{
				args.put("navUsed",DividendNAV.Offer.getLabel());
			}
			
			// Amount and Rate codes map to their own labels; any other code is labelled
			// RateByInit.
			if(disbursement.getDisbursementType().shortValue() == DisbursementType.Amount.getCode()){
				args.put("disbursementType", DisbursementType.Amount.getLabel());
			}else if(disbursement.getDisbursementType().shortValue() == DisbursementType.Rate.getCode()){
				args.put("disbursementType",DisbursementType.Rate.getLabel());
			}else{
				args.put("disbursementType", DisbursementType.RateByInit.getLabel());
			}
			
		    // The value follows the type: an Amount disbursement passes its amount, and both Rate
		    // and RateByInit pass the rate. For example, a Rate-type entry gets disbursementType =
		    // Rate label and disbursementValue = getDisbursementRate().
		    if(disbursement.getDisbursementType().shortValue() == DisbursementType.Amount.getCode()){
		    	args.put("disbursementValue", disbursement.getDisbursementAmount());
		    }else{
		    	args.put("disbursementValue", disbursement.getDisbursementRate());	
		    }		
		}
		
		// Overwrites the productId put earlier with the disbursement's own product id.
		args.put("productId", disbursement.getProductId());
		args.put("disbursementId", disbursement.getDisbursementId());
		args.put(AVM_DATA, data);
		args.put("rejectionNote", data.getRemarks());
		
		// The code field is editable only when resubmitting a rejected create; rejected updates
		// get codedisabled true.
		if (TransactionType.fromInt(data.getTrxType()) == TransactionType.CREATE_DISBURSEMENT) {
			args.put("codedisabled", false);
		} else {
			args.put("codedisabled", true);
		}
		
		return args;
		
	}
	
	/**
	 * Renderer for the create grid. Its per-row checkbox listener keeps chkSelectAllCreate in step
	 * with the create rows.
	 */
	private SerializableRowRenderer getRowRenderer() {
		return new SerializableRowRenderer() {
						
			private static final long serialVersionUID = 6593563023559719425L;

			@Override
			public void render(Row row, Object value) throws Exception {
				renderRow(row, (AVMApplicationData) value);
			}
			
			private void renderRow(Row row, AVMApplicationData data) throws Exception {
				CredentialManager cManager = (CredentialManager) ContextHelper.getApplicationContext().getBean("CredentialManager");
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				
				if (serializedData instanceof Disbursement) {
					// Stored so that createDeleteData can read the transaction back when
					// cancelling.
					row.setValue(data);
					Disbursement disbursement = (Disbursement)serializedData;
					// The name shown in the rejected-by column is the credential name looked up
					// from the entry's submitter id.
					String rejectedBy = cManager.getCredential(data.getSubmitterId()).getCredentialName();
					Map<String, Object> args = getArgs(data);
					if(args != null){
						args.put("rejectBy", rejectedBy);
						
						// Every check or uncheck rescans all create rows; the select-all box is
						// ticked only when no row checkbox is left unchecked.
						Checkbox chk = new Checkbox();
						chk.addEventListener("onCheck", new SerializableEventListener() {
							private static final long serialVersionUID = -1790165979450836909L;

							@Override
							public void onEvent(Event event) throws Exception {
								if(event.getName().equals("onCheck")){
									List<Row> rows=grdDisbursementCreate.getRows().getChildren();
									if(doCheckAll(rows)){
										chkSelectAllCreate.setChecked(true);
									}else{
										chkSelectAllCreate.setChecked(false);
									}
								}
							}
						});
						// Order of children matters: checkbox first, link second, then remarks,
						// name, time and a hidden transaction id.
						chk.setParent(row);
												
						createDataLink(disbursement, ZUL_RESUBMIT_PAGE_NAME, args).setParent(row);
						new Label(data.getRemarks()).setParent(row);
						new Label(rejectedBy).setParent(row);
						new Label(format.format(data.getActionTime())).setParent(row);
						// Carries the AVM transaction id in the row but is hidden from view.
						Label lbl = new Label(data.getAvmTrxId().toString());
						lbl.setParent(row);
						lbl.setVisible(false);
					}
				} else {
					row.setParent(null); // Remove empty row
					row = null;
				}
			}
		};
	}
	
/**
 * Same layout as getRowRenderer, except that the checkbox listener scans the edit grid and drives
 * chkSelectAllEdit.
 */
private SerializableRowRenderer getEditRowRenderer() {
		return new SerializableRowRenderer() {
						
			private static final long serialVersionUID = 3840260944890703150L;

			@Override
			public void render(Row row, Object value) throws Exception {
				renderRow(row, (AVMApplicationData) value);
			}
			
			private void renderRow(Row row, AVMApplicationData data) throws Exception {
				CredentialManager cManager = (CredentialManager) ContextHelper.getApplicationContext().getBean("CredentialManager");
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				
				if (serializedData instanceof Disbursement) {
					row.setValue(data);
					Disbursement disbursement = (Disbursement)serializedData;
					String rejectedBy = cManager.getCredential(data.getSubmitterId()).getCredentialName();
					Map<String, Object> args = getArgs(data);
					if(args != null){
						args.put("rejectBy", rejectedBy);
						
						Checkbox chk = new Checkbox();
						chk.addEventListener("onCheck", new SerializableEventListener() {
							private static final long serialVersionUID = -2270261104055573493L;

							@Override
							public void onEvent(Event event) throws Exception {
								if(event.getName().equals("onCheck")){
									List<Row> rows=grdDisbursementEdit.getRows().getChildren();
									if(doCheckAll(rows)){
										chkSelectAllEdit.setChecked(true);
									}else{
										chkSelectAllEdit.setChecked(false);
									}
								}
							}
						});
						chk.setParent(row);
												
						createDataLink(disbursement, ZUL_RESUBMIT_PAGE_NAME, args).setParent(row);
						new Label(data.getRemarks()).setParent(row);
						new Label(rejectedBy).setParent(row);
						new Label(format.format(data.getActionTime())).setParent(row);
						Label lbl = new Label(data.getAvmTrxId().toString());
						lbl.setParent(row);
						lbl.setVisible(false);
					}
				} else {
					row.setParent(null); // Remove empty row
					row = null;
				}
			}
		};
	}
	
	/**
	 * Makes a link labelled with the product's name that opens the given page with the map built
	 * at render time. The map is captured when the row is drawn, not rebuilt on click.
	 */
	private A createDataLink(Disbursement disbursement, final String zulName, final Map<String, Object> args)throws DraritorException {
		UTReferenceLookupEngine engineRef = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
		Product product = engineRef.getProductById(disbursement.getProductId());
		String productName = product.getProductName();		  		
		A link = new A(productName);
		
		link.addEventListener("onClick", new SerializableEventListener() {					
			private static final long serialVersionUID = 8571434746628143940L;

			@Override
			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();
				
				if (eventName.equals("onClick")) {					
					navigateTo(ResourceHelper.getUtResource(zulName), args, winUTDisbursementRejected);					
				}
			}				
		});
		
		return link;
	}
	
	/**
	 * Pushes the create select-all state onto every row checkbox in the create grid.
	 */
	public void onCheck$chkSelectAllCreate(Event e){
		setCheckBox(chkSelectAllCreate,grdDisbursementCreate);
	}
	
	/**
	 * Pushes the edit select-all state onto every row checkbox in the edit grid.
	 */
	public void onCheck$chkSelectAllEdit(Event e){
		setCheckBox(chkSelectAllEdit,grdDisbursementEdit);
	}
	
	/**
	 * Copies the state of the select-all box to each row checkbox; rows whose first child is null
	 * are left alone.
	 */
	private void setCheckBox(Checkbox checkbox,Grid grid){
		List<Row>  listRows = grid.getRows().getChildren();
		int rows=listRows.size();
		boolean state=checkbox.isChecked();
		for( int i=0; i < rows; i++){
			Row  row = listRows.get(i);
			Checkbox  chk  = (Checkbox) row.getFirstChild();
			if(chk != null)
				chk.setChecked(state);
		}
	}
	
	/**
	 * Returns false if any row has an unchecked checkbox; rows without a first child are ignored.
	 * An empty list returns true. For example, three rows with one unchecked give false.
	 */
	private boolean doCheckAll(List<Row> rows){
		boolean checked=true;
		for (Row row : rows) {
			Checkbox checkbox = (Checkbox) row.getFirstChild();
			if (checkbox != null && !checkbox.isChecked()) {
				checked = false;
			}
		}
		return checked;
	}
}
