/*
 * Shows, for the signed-in user, per-branch counts of RSP transactions waiting for approval, split
 * into three grids for create, update and delete requests. doAfterCompose loads each list from the
 * RSP engine using its transaction type code, wraps it in a ListModelList and gives each grid its
 * own row renderer. Each rendered row holds a branch-name link and a total. Clicking the link
 * builds arguments with getArgs, tags them with trxType create, edit or delete, and navigates to
 * the per-product approval page inside this window. The window also registers itself with the
 * parent main approval composer.
 */
package draritor.avantrade.ut.web.transaction.rsp.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowAuthorizeAndSettle;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.domain.TransactionSummaryByBranch;
import draritor.avantrade.ut.model.engine.RSPEngine;
import draritor.avm.AVMEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.UUID;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class UTRSPApprovalComposer extends CommonComposer{

	private static final long serialVersionUID = 6906186861345561917L;
	/**
	 * Bound to the page component with the same id when the composer is wired. Every row link
	 * navigates inside this window.
	 */
	private Window winUTRSPApproval;
	/**
	 * Main approval container, taken from the window's parent in doAfterCompose. The cast there
	 * requires that parent to be a UTRSPMainApprovalComposer.
	 */
	private AbstractMainWindowAuthorizeAndSettle parent;
	
	private static final String UT = "ut";

	private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
	
	/**
	 * One grid per request kind. doAfterCompose fills each one with the model of the same kind
	 * declared below.
	 */
	private Grid grdRSPCreate,grdRSPEdit,grdRSPDelete;
	private ListModelList modelListCreate,modelListEdit,modelListDelete;
	
	private static final String INTEGER_FORMAT_PROPERTIES 	= "format.decimal.int";
	/**
	 * Shared integer pattern, read once from the UT resources when the class loads. Only the
	 * create grid uses it, to format totals.
	 */
	private static final NumberFormat numberFormatInteger 	= new DecimalFormat(ResourceHelper.getUtResource(INTEGER_FORMAT_PROPERTIES));
	
	/**
	 * Renderer for the create grid. Each TransactionSummaryByBranch becomes one row: a branch link
	 * followed by its transaction total.
	 */
	protected SerializableRowRenderer createGridRowRenderer() {
    	return new SerializableRowRenderer() {

			private static final long serialVersionUID = 8382188677904543874L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (TransactionSummaryByBranch) data);
			}

			private void renderDataRow(Row row, final TransactionSummaryByBranch transaction) throws DraritorException {
		    	// The branch name is looked up from the row's branch id, so each rendered row
		    	// makes one lookup, and getArgs repeats it when the link is clicked.
		    	ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		    	String branchName = referenceLookupEngine.getBranchById(transaction.getTrxBranchId()).getBranchName();

		    	final A code = new A(branchName);
		    	// Clicking opens the per-product approval page for this branch. The event-name
		    	// test passes only ON_CLICK, which is the one event this listener is registered
		    	// for.
		    	code.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
		    		private static final long serialVersionUID = -7542788670377198925L;
		    		public void onEvent(Event event) throws Exception {
		    		String eventName = event.getName();
		    		if(eventName.equals(Events.ON_CLICK)){
		    			Map<String, Object> map = getArgs(transaction);
		    			// trxType tells the next page which kind of request was chosen. The
		    			// confirm composer reads a trxType argument with these same three values.
		    			map.put("trxType", "create");
		    			navigateTo(ResourceBundle.getBundle(UT).getString("zul.utRSPApprovalPerProduct"), map, winUTRSPApproval);
		    			}
		    		}
		    	});
		    	code.setParent(row);

		        // The total is formatted with the shared integer pattern.
		        new Label(numberFormatInteger.format(transaction.getTotalTransaction())).setParent(row);
			};
    	};
    }
    
	/**
	 * Same row layout as the create renderer, but the link passes trxType edit and the total is
	 * shown with toString instead of the integer pattern.
	 */
	protected SerializableRowRenderer editGridRowRenderer() {
	    return new SerializableRowRenderer() {

	    	private static final long serialVersionUID = 4157311958430166152L;

	    	@Override
	    	public void render(Row row, Object data) throws Exception {
	    		renderDataRow(row, (TransactionSummaryByBranch) data);
	    	}

	    	private void renderDataRow(Row row, final TransactionSummaryByBranch transaction) throws DraritorException {
    	    	ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
    	    	String branchName = referenceLookupEngine.getBranchById(transaction.getTrxBranchId()).getBranchName();
    	    	
    	    	
    	    	final A code = new A(branchName);
    	    	code.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
    	    		private static final long serialVersionUID = 6533126077906434275L;

    	    		public void onEvent(Event event) throws Exception {
    	    			String eventName = event.getName();
    	    			if(eventName.equals(Events.ON_CLICK)){
    	    				Map<String, Object> map = getArgs(transaction);
    	    				map.put("trxType", "edit");
    	    				navigateTo(ResourceBundle.getBundle(UT).getString("zul.utRSPApprovalPerProduct"), map, winUTRSPApproval);
    	    			}
    	    		}
    	    	});
    	    	code.setParent(row);

	    	new Label(transaction.getTotalTransaction().toString()).setParent(row);
	    	};
	    };
	}
	
	/**
	 * Delete-grid renderer. It matches the edit renderer except that the link passes trxType
	 * delete.
	 */
	protected SerializableRowRenderer deleteGridRowRenderer() {
	    return new SerializableRowRenderer() {

	    	private static final long serialVersionUID = 4157311958430166152L;

	    	@Override
	    	public void render(Row row, Object data) throws Exception {
	    		renderDataRow(row, (TransactionSummaryByBranch) data);
	    	}

	    	private void renderDataRow(Row row, final TransactionSummaryByBranch transaction) throws DraritorException {
    	    	ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
    	    	String branchName = referenceLookupEngine.getBranchById(transaction.getTrxBranchId()).getBranchName();

    	    	
    	    	final A code = new A(branchName);
    	    	code.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
    	    		private static final long serialVersionUID = 6533126077906434275L;

    	    		public void onEvent(Event event) throws Exception {
    	    			String eventName = event.getName();
    	    			if(eventName.equals(Events.ON_CLICK)){
    	    				Map<String, Object> map = getArgs(transaction);
    	    				map.put("trxType", "delete");
    	    				navigateTo(ResourceBundle.getBundle(UT).getString("zul.utRSPApprovalPerProduct"), map, winUTRSPApproval);
    	    			}
    	    		}
    	    	});
    	    	code.setParent(row);

	    	new Label(transaction.getTotalTransaction().toString()).setParent(row);
	    	};
	    };
	}
    
    @Override
    public void doAfterCompose(Component comp) throws Exception {

		// The super call must come first so that the wired fields, such as the grids and the
		// window, are set before they are used below.
		super.doAfterCompose(comp);
		RSPEngine rspEngine = (RSPEngine) ContextHelper.getApplicationContext().getBean("RSPEngine");
		// Registers this window with the main container as its per-branch window.
		parent = (UTRSPMainApprovalComposer)winUTRSPApproval.getParent();
		parent.setWinPerBranch(winUTRSPApproval);
		
		// Each listing is filtered by the authenticated user's id together with a transaction type
		// code. trxType is reassigned for the three calls below, so each call uses the value set
		// just before it.
		UUID userId							= SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		int trxType 						= TransactionType.CREATE_RSP.getCode();
		List<TransactionSummaryByBranch> transactionSummaryByBranch = new ArrayList<TransactionSummaryByBranch>();
		transactionSummaryByBranch       	= rspEngine.listTransactionSummaryIncoming(userId, trxType);
		
		// The model is set before the renderer. Each grid then renders one row per summary in the
		// returned list, and an empty list gives an empty grid.
		modelListCreate   = new ListModelList(transactionSummaryByBranch);
		grdRSPCreate.setModel(modelListCreate);
		grdRSPCreate.setRowRenderer(createGridRowRenderer());
		
		trxType 						= TransactionType.UPDATE_RSP.getCode();
		List<TransactionSummaryByBranch> editTransactionSummaryByBranch = new ArrayList<TransactionSummaryByBranch>();
		editTransactionSummaryByBranch       	= rspEngine.listTransactionSummaryIncoming(userId, trxType);
		
		modelListEdit   = new ListModelList(editTransactionSummaryByBranch);
		grdRSPEdit.setModel(modelListEdit);
		grdRSPEdit.setRowRenderer(editGridRowRenderer());
		
		trxType 						= TransactionType.DELETE_RSP.getCode();
		List<TransactionSummaryByBranch> deleteTransactionSummaryByBranch = new ArrayList<TransactionSummaryByBranch>();
		deleteTransactionSummaryByBranch       	= rspEngine.listTransactionSummaryIncoming(userId, trxType);
		
		modelListDelete   = new ListModelList(deleteTransactionSummaryByBranch);
		grdRSPDelete.setModel(modelListDelete);
		grdRSPDelete.setRowRenderer(deleteGridRowRenderer());
	}
    
    /**
     * Builds the navigation arguments for one branch: its looked-up name, its id, and the daily
     * cut-off time from the summary. The result is a new mutable HashMap, so callers can add keys
     * such as trxType. A failed branch lookup surfaces as DraritorException.
     */
    public Map<String, Object> getArgs(TransactionSummaryByBranch transaction) throws DraritorException {
		Map<String, Object> args = new HashMap<String, Object>();
		
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		String branchName = referenceLookupEngine.getBranchById(transaction.getTrxBranchId()).getBranchName();
		
		args.put("branchName", branchName);
		args.put("branchId", transaction.getTrxBranchId());
		args.put("dailyCutOff", transaction.getDailyCutOffTime());
		
		return args;
	}    
}
