/*
 * Lists the signed-in user's rejected UT liquidation transactions in a grid and lets the user
 * cancel the checked ones. doAfterCompose registers the window with its parent, installs the row
 * renderer and loads the rows through refreshGrid. Each rendered row keeps its AVMApplicationData
 * as the row value and a checkbox as its first child, and the select-all, validation and cancel
 * steps all read these back. Cancelling runs from the button click, through the confirmation
 * dialog, to confirmDialogDoYes, which cancels each checked row and then reloads the grid.
 */
package draritor.avantrade.ut.web.liquidation.controller;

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
import draritor.avantrade.ut.model.domain.Transaction;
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

public class UtLiquidationRejectedComposer extends CommonComposer {
	
	private static final long serialVersionUID = 5434855482561203763L;
	/**
	 * Main window that hosts this list; doAfterCompose registers this window with it, and
	 * createDeleteData reads its create page path for the notification arguments.
	 */
	private AbstractMainWindowRejected parent;
	private Window winLiquidationRejected;
	private Grid grdLiquidation;
	private Label errEmptyCreateSelected;
	private SimpleListModel productClosureModel;
	private static final String ENGINE_ID = "ProductClosureEngine";
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());
	private Checkbox chkSelectAllCreate;
	/**
	 * Key and value placed in the confirmation dialog arguments so confirmDialogDoYes can tell
	 * which action was confirmed.
	 */
	private static final String Action = "Action";
	private static final String Create = "Create";
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowRejected) winLiquidationRejected.getParent();
		parent.setWinRejectedList(winLiquidationRejected);
        
        // The renderer is set before refreshGrid assigns the model, so rows are built by renderRow
        // rather than by a default renderer.
        grdLiquidation.setRowRenderer(getRowRenderer());
        refreshGrid();
	}
	
	/*########################## Data Way ###############################*/
	
	private void refreshGrid() throws Exception {
        AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
        
        UUID inputterId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
        // Only rejected transactions of the UT liquidation create type that belong to the
        // signed-in user are loaded.
        List<AVMApplicationData> resultList = avmEngine.getRejectedTransactions(inputterId, TransactionType.CREATE_UT_LIQUIDATION.getCode());
        productClosureModel = new SimpleListModel(resultList);
        grdLiquidation.setModel(productClosureModel);
        // A freshly loaded grid has no checked rows, so the select-all box is cleared to match.
        chkSelectAllCreate.setChecked(false);
    }
	
	/*########################## Grid Way ###############################*/
	private SerializableRowRenderer getRowRenderer() {
        return new SerializableRowRenderer() {
        
        	private static final long serialVersionUID = 6593563023559719425L;

			@Override
            public void render(Row row, Object data) throws Exception {
                renderRow(row, (AVMApplicationData) data);
            }
            
            // Rows whose deserialized data is not an OrderProductClosure get no children and no
            // value, so they show empty.
            private void renderRow(Row row, AVMApplicationData data) throws Exception {
            	CredentialManager cManager = (CredentialManager) ContextHelper.getApplicationContext().getBean("CredentialManager");
            	Object serializedData = Serialization.deserializedObject(data.getSerializedData());
                
            	if(serializedData instanceof OrderProductClosure) {
            		// The AVM record is stored on the row so createDeleteData can read it back
            		// with row.getValue() and cancel it.
            		row.setValue(data);
                	OrderProductClosure orderProductClosure = (OrderProductClosure) serializedData;
                	// The "rejected by" column shows the credential name of the AVM record's
                	// submitter.
                	String rejectedBy = cManager.getCredential(data.getSubmitterId()).getCredentialName();
                	
                	Checkbox chk = new Checkbox();
                	chk.addEventListener(Events.ON_CHECK, new SerializableEventListener() {
                		
                		private static final long serialVersionUID = -1790165979450836909L;

						@SuppressWarnings("unchecked")
                		@Override
                		public void onEvent(Event event) throws Exception {
                			// After any row checkbox changes, every row is rescanned, and the
                			// select-all box is checked only if all rows are checked; with 3 rows
                			// of which 2 are checked, it is cleared.
                			if(event.getName().equals(Events.ON_CHECK)) {	
                				List<Row> rows = grdLiquidation.getRows().getChildren();
                				if (doCheckAll(rows)) {
                					chkSelectAllCreate.setChecked(true);
                				} else {
                					chkSelectAllCreate.setChecked(false);
                				}			
                			}	
                		}
                	});
                	// The checkbox has to be the row's first child, because doCheckAll,
                	// setCheckBox, checkSelectedItem and createDeleteData all read it through
                	// getFirstChild().
                	chk.setParent(row);
                	
                	TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
                	// The product name is taken from the closure's first transaction only.
                	Product product = transactionEngine.getProductById(orderProductClosure.getTransactions().get(0).getProductId());
                	
            		new Label(product.getProductName()).setParent(row);
                    new Label(data.getRemarks()).setParent(row);
                    new Label(rejectedBy).setParent(row);
                    new Label(format.format(data.getActionTime())).setParent(row);
                    // The AVM transaction id goes into a hidden label after the visible columns.
                    Label lbl = new Label(data.getAvmTrxId().toString());
                    lbl.setParent(row);
                    lbl.setVisible(false);
            	}
            }
        };
    }
	
	@SuppressWarnings("unchecked")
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
	
    
    @SuppressWarnings("unused")
	public void onCheck$chkSelectAllCreate(Event e) {
    	setCheckBox(chkSelectAllCreate, grdLiquidation);
    }
    
    @SuppressWarnings("unchecked")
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
    
    @SuppressWarnings("unchecked")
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

		ProductClosureEngine productClosureEngine = (ProductClosureEngine) ContextHelper.getApplicationContext().getBean(ENGINE_ID);
		List<Row> listRows = grid.getRows().getChildren();
		// Each checked row is cancelled on its own, and each one navigates to a notification. A
		// DraritorException on one row is reported and the loop goes on. Other exceptions escape to
		// confirmDialogDoYes.
		for (int i = 0; i < listRows.size(); i++) {
			Row row = listRows.get(i);
			Checkbox chk = (Checkbox) row.getFirstChild();

			if (chk.isChecked()) {
				AVMApplicationData avmData = (AVMApplicationData) row.getValue();				
				try {
					ReturnCode returnCode = productClosureEngine.cancelProductClosureLiquidation(avmData);	
					Map<String, Object> args = new HashMap<>();
					args.put("zul", parent.getCreateZul());
				    args.put("title", CommonFns.getLabel("lbl.ut.liquidation.notify"));
					// A non-error return code selects the success message and an error code the
					// not-complete message; both cases still navigate to the notification page.
					if (!returnCode.isError()) {
						args.put("Notification", CommonFns.getLabel("msg.ut.liquidation.cancel"));
					}
					else {
						args.put("Notification", CommonFns.getLabel("msg.ut.liquidation.cancel.notcomplete"));
					}	
					navigateTo(ResourceHelper.getUtResource("zul.Notify"), args, winLiquidationRejected);
				} catch (DraritorException e1) {
					Map<String, Object> args = new HashMap<>();
					args.put("title", CommonFns.getLabel("msg.common.systemerror"));
					args.put("Notification", MessageHelper.getMessage(e1.getCode(), new Object[] {}));
					navigateTo(ResourceHelper.getUtResource("zul.Notify"), args, winLiquidationRejected);
				}
			}
		}
	}
    
    /**
     * Nothing goes past the error label unless at least one row is checked; the Action key set to
     * Create tells confirmDialogDoYes which work to run.
     */
    public void onClick$btnDeleteCreate (Event e) throws Exception {
    	if (checkSelectedItem(grdLiquidation, errEmptyCreateSelected)) {
    		HashMap<String, Object> arg = new HashMap<String, Object>();
    		arg.put(Action, Create);
    		showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), arg);
    	}
    }
    
    @Override
	protected void confirmDialogDoYes(Map<String, Object> args) {
		String action = args.get(Action).toString();
		try {
			if (action.equals(Create)) {
				createDeleteData(grdLiquidation);
				refreshGrid();
			}
		} catch (Exception e) {
			Map<String, Object> map = new HashMap<>();
			map.put("title", CommonFns.getLabel("msg.common.systemerror"));
			map.put("Notification", e.getMessage());
			navigateTo(ResourceHelper.getUtResource("zul.Notify"), map, winLiquidationRejected);
		}
	}
    
}
