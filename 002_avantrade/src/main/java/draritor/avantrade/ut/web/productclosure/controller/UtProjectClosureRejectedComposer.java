/*
 * Lists the signed-in user's rejected product-closure creation transactions, each with a checkbox,
 * and lets the user cancel the checked ones. refreshGrid loads the rejected list from the AVM
 * engine and clears the select-all box. The renderer stores each AVMApplicationData as its row's
 * value and adds a checkbox as the row's first child, and the selection helpers depend on that.
 * The per-row checkboxes and the select-all box keep each other in step. The delete button checks
 * that something is selected and asks for confirmation tagged with Action=Create. On "yes",
 * createDeleteData cancels each checked record through ProductClosureEngine and shows a
 * notification, then refreshGrid reloads the list.
 */
package draritor.avantrade.ut.web.productclosure.controller;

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
import draritor.avantrade.ut.model.domain.OrderProductClosure;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.engine.ProductClosureEngine;
import draritor.avantrade.ut.model.engine.TransactionEngine;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.entity.api.manager.CredentialManager;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.SimpleListModel;
import org.zkoss.zul.Window;

public class UtProjectClosureRejectedComposer extends CommonComposer {

	private static final long serialVersionUID = 1L;

	/**
	 * Taken from the window's parent in doAfterCompose; its create zul is passed to the
	 * notification page after a cancel.
	 */
	private AbstractMainWindowRejected parent;
	
	private Window winProductClosureRejected;
	private Grid grdProductClosure;
	private Label errEmptyCreateSelected;
	private SimpleListModel productClosureModel;
    
	private static final String ENGINE_ID = "ProductClosureEngine";

	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());
    
    private Checkbox chkSelectAllCreate;
    
    /**
     * Key and value used to tag the confirmation dialog so confirmDialogDoYes knows which action
     * was confirmed.
     */
    private static final String Action = "Action";
    private static final String Create = "Create";
    
    
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		parent = (AbstractMainWindowRejected) winProductClosureRejected.getParent();
		
        parent.setWinRejectedList(winProductClosureRejected);
        
        grdProductClosure.setRowRenderer(getRowRenderer());
        
        // The renderer must be set before the model so the rows are built by renderRow.
        refreshGrid();
	}
	
	@SuppressWarnings("unchecked")
	private void refreshGrid() throws Exception {
		
		AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
		
		UUID inputterId =  SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		
		// Rejected transactions are filtered by the signed-in user as inputter and by the
		// product-closure creation type code.
		List<AVMApplicationData> resultList = avmEngine.getRejectedTransactions(inputterId, TransactionType.CREATE_UT_PRODUCT_CLOSURE.getCode());
		
		productClosureModel = new SimpleListModel(resultList);
	    	
	    grdProductClosure.setModel(productClosureModel);
	    
	    //-- Uncheck All Data When Screen is Re-Filled
	    chkSelectAllCreate.setChecked(false);
	}
	
	@SuppressWarnings("unchecked")
	private SerializableRowRenderer getRowRenderer() {
		SerializableRowRenderer rowRenderer = new SerializableRowRenderer() {
			
			private static final long serialVersionUID = 6593563023559719425L;
			
			public void render(Row row, Object data) throws Exception {
				renderRow(row, (AVMApplicationData) data);
			}

			@SuppressWarnings("deprecation")
			private void renderRow(Row row, AVMApplicationData data) throws Exception {
				
				CredentialManager cManager = (CredentialManager) ContextHelper.getApplicationContext().getBean("CredentialManager");
				
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				
				if(serializedData instanceof OrderProductClosure)
				{
					// createDeleteData later reads the record back from the row value to cancel
					// it.
					row.setValue(data);
					
					OrderProductClosure orderProductClosure = (OrderProductClosure)serializedData;
					
					// The name shown is the credential name of the record's submitter id.
					String rejectedBy = cManager.getCredential(data.getSubmitterId()).getCredentialName();
					
					Checkbox chk = new Checkbox();
					
					chk.addEventListener(Events.ON_CHECK, new SerializableEventListener() {
						private static final long serialVersionUID = -1790165979450836909L;

						@Override
						public void onEvent(Event event) throws Exception {
							
							if (event.getName().equals(Events.ON_CHECK)) {
								List<Row> rows = grdProductClosure.getRows().getChildren();
								
								// After each tick, select-all is set to true only when every row
								// is checked, so unticking one row clears it.
								if (doCheckAll(rows)) {
									chkSelectAllCreate.setChecked(true);
								} else {
									chkSelectAllCreate.setChecked(false);
								}
							}
						}
					});
					
					// Attached before the labels so that it is the row's first child, which
					// doCheckAll, setCheckBox and createDeleteData read.
					chk.setParent(row);
					
					TransactionEngine transactionEngine = (TransactionEngine)ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
					
					Product product = transactionEngine.getProductById(orderProductClosure.getTransactions().get(0).getProductId());
					
					new Label(product.getProductName()).setParent(row);
					new Label(data.getRemarks()).setParent(row);
					new Label(rejectedBy).setParent(row);
					new Label(format.format(data.getActionTime())).setParent(row);
					
					// Hidden column carrying the AVM transaction id with the row.
					Label lbl = new Label(data.getAvmTrxId().toString());
					lbl.setParent(row);
					lbl.setVisible(false);
				}
			
			}
		};
		return rowRenderer;
	}
	
	/**
	 * Returns true only if every row's first child is checked. Example: three rows with one
	 * unchecked returns false, and an empty list returns true.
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
	 * Fired when the user toggles select-all; it copies its state to every row.
	 */
	public void onCheck$chkSelectAllCreate(Event e) {
		setCheckBox(chkSelectAllCreate, grdProductClosure);
	}

	/**
	 * Sets each row's checkbox to the given box's current state, checked or unchecked alike.
	 */
	private void setCheckBox(Checkbox checkbox, Grid grid) {
		List<Row> listRows = grid.getRows().getChildren();
		int rows = listRows.size();
		boolean state = checkbox.isChecked();

		for (int i = 0; i < rows; i++) {
			Row row = listRows.get(i);
			Checkbox chk = (Checkbox) row.getFirstChild();

			chk.setChecked(state);
		}
	}
	
	/**
	 * Hides the error label first, so a stale message from an earlier click disappears. It returns
	 * true at the first checked row; only when none is checked is the label shown and false
	 * returned.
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
	
	@SuppressWarnings("unchecked")
	private void createDeleteData(Grid grid) {
		
		ProductClosureEngine productClosureEngine = (ProductClosureEngine)ContextHelper.getApplicationContext().getBean(ENGINE_ID);
		
        List<Row> listRows = grid.getRows().getChildren();
        for (int i = 0 ; i < listRows.size() ; i++){
        	Row row = listRows.get(i);
        	Checkbox chk = (Checkbox) row.getFirstChild();
        	
        	if (chk.isChecked()) {
        		AVMApplicationData avmData = (AVMApplicationData) row.getValue();
        		
	    		try {
	    			ReturnCode returnCode = productClosureEngine.cancelProductClosure(avmData);
	    		
		    		Map<String, Object> args = new HashMap<String, Object>();
			    	
			    	args.put("zul", parent.getCreateZul());
			    	args.put("title", CommonFns.getLabel("lbl.ut.productclosure.notify"));
	    			
	    			if (!returnCode.isError()) {
		    			args.put("Notification", CommonFns.getLabel("msg.ut.productclosure.cancel"));
	    			}
	    			else {
		    			args.put("Notification", CommonFns.getLabel("msg.ut.productclosure.cancel.notcomplete"));
	    			}
	    			navigateTo(ResourceHelper.getUtResource("zul.Notify"), args, winProductClosureRejected);
	    		} catch (DraritorException e1) {
	    			Map<String, Object> args = new HashMap<String, Object>();
	    	    	
	    			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
	    			args.put("Notification", MessageHelper.getMessage(e1.getCode(), new Object[] {}));
	    	    	
	    	    	navigateTo(ResourceHelper.getUtResource("zul.Notify"), args, winProductClosureRejected);
	    		}
        	}
        }
    }
	
	public void onClick$btnDeleteCreate(Event e) throws Exception {
		
		// Nothing happens beyond showing the error label when no row is checked.
		if (checkSelectedItem(grdProductClosure, errEmptyCreateSelected)) {
			HashMap<String, Object> arg = new HashMap<String, Object>();
			arg.put(Action, Create);
			showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), arg);
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {
		// Reads the tag put in by onClick$btnDeleteCreate.
		String action = args.get(Action).toString();

		try {
			if (action.equals(Create)) {
				createDeleteData(grdProductClosure);
				// Reloads the rejected list after cancelling, which also unchecks select-all.
				refreshGrid();
			} 
		} catch (Exception e) {
			// Any other exception from cancelling or reloading is shown on the notification page
			// with its own message as the text.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", CommonFns.getLabel("msg.common.systemerror"));
			map.put("Notification", e.getMessage());
			navigateTo(ResourceHelper.getUtResource("zul.Notify"), map, winProductClosureRejected);
		}
	}
	
}
