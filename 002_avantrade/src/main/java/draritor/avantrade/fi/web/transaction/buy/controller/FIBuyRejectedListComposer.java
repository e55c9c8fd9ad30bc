/*
 * Shows the logged-in user's rejected FI buy-create entries in a paged grid, with a checkbox on
 * each row, and cancels the checked ones. doAfterCompose registers this window with its parent
 * window, installs the row renderer and calls refreshGrid. refreshGrid loads the whole rejected
 * list into resultList once. Paging events then cut page-sized slices from that list through
 * refreshModel, using the shared offset and limit fields. The select-all checkbox and the row
 * checkboxes keep each other in step. The delete button asks for confirmation only when something
 * is checked, and confirmDialogDoYes cancels each checked row and then reloads the grid.
 */
package draritor.avantrade.fi.web.transaction.buy.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.domain.Transaction;
import draritor.avantrade.fi.model.engine.TransactionEngine;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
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
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

public class FIBuyRejectedListComposer extends CommonComposer{
	private static final long serialVersionUID = 4493050313882811359L;
	private static final Logger log = LogManager.getLogger(FIBuyRejectedListComposer.class);
	private Window winFIBuyRejected;
	private AbstractMainWindowRejected parent;
	private Label errCommonError;
	private Checkbox chkSelectAllCreate;
	private Label errEmptyCreateSelected;
	private static final String zulName = "zul.fiBuyRejectedDetail";
	private static final String MODULE_NAME = "Transaction";
	private static final String AVM_DATA = "AVMData";
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());
	private Grid grdFIBuyCreate;
	private ListModelList buyCreateModelList;
	private Paging paging;
	private int offset;
	private int limit;
	List<AVMApplicationData> resultList;
	
	
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The window's parent must be an AbstractMainWindowRejected, or this cast throws
		// ClassCastException.
		parent = (AbstractMainWindowRejected)winFIBuyRejected.getParent();
		parent.setWinRejectedList(winFIBuyRejected);
		log.debug("doAfterCompose");
		// The renderer is installed before refreshGrid sets the model, so the first rows are built
		// by renderRow.
		grdFIBuyCreate.setRowRenderer(getRowRenderer());
		refreshGrid();
	}
	
	/**
	 * Hides errLabel, then returns true at the first row whose first child is a checked Checkbox.
	 * The label is shown again only when no row qualifies, which includes an empty grid.
	 */
	private boolean checkSelectedItem(Grid grid, Label errLabel){		
		errLabel.setVisible(false);
		List<Row> rows = grid.getRows().getChildren();
		for (Row row:rows){
			Component comp = row.getFirstChild();
			if (comp instanceof Checkbox){
				Checkbox checkbox = (Checkbox)comp;
				if (checkbox.isChecked()){
					return true;
				}
			}
		}	
		errLabel.setVisible(true);
		return false;
	}
	

	public void onClick$btnDeleteCreate(Event e){
		// Clears any error left from an earlier cancel before validating the new selection.
		errCommonError.setVisible(false);
		if (checkSelectedItem(grdFIBuyCreate,errEmptyCreateSelected)){
			showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), new HashMap<String,Object>());
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void confirmDialogDoYes(Map<String, Object> map) {
		TransactionEngine engine = (TransactionEngine)ContextHelper.getApplicationContext().getBean("FITransactionEngine");
		List<Row> listRows = grdFIBuyCreate.getRows().getChildren();
		// The grid's model holds only the current page, so only checked rows on the visible page
		// are cancelled.
		for (int i=0;i<listRows.size();i++){
			Row row = listRows.get(i);
			Component child = row.getFirstChild();
			if (child instanceof Checkbox){	
				Checkbox chk = (Checkbox)child;
				if (chk.isChecked()){
					// The row value is set in renderRow, and only on rows that received a
					// checkbox, so every row reaching this point carries its AVMApplicationData.
					AVMApplicationData avmData =  (AVMApplicationData) row.getValue();
					Transaction transaction = (Transaction)Serialization.deserializedObject(avmData.getSerializedData());
					try{
						// Each checked row is cancelled and reported on its own, so three checked
						// rows give three dialogs.
						ReturnCode returnCode = engine.cancelTransaction(avmData);
						if(!returnCode.isError()) {

							showInformationDialog(CommonFns.getLabel("msg.common.cancelsuccess",new Object[]{TransactionType.getCommandDescription(avmData.getTrxType()),MODULE_NAME,transaction.getTrxNo()}));			
						}
						else {
							showErrorDialog(MessageHelper.getMessage(returnCode.getCode(), 
									new Object[]{MODULE_NAME,transaction.getTrxNo()}));
						}
					}
					catch(DraritorException e1){
						// A DraritorException does not stop the loop: its message goes into
						// errCommonError, and a later failure overwrites an earlier one.
						errCommonError.setVisible(true);
						Clients.scrollIntoView(errCommonError);
						errCommonError.setValue(MessageHelper.getMessage(e1.getCode()));
					}		
				}
			}		
		}
		// Clears select-all and reloads from the engine so that cancelled entries drop out; the
		// reload also returns the grid to the first page.
		chkSelectAllCreate.setChecked(false);
		refreshGrid();	
	}
	
	public void onClick$chkSelectAllCreate(Event e){
		setCheckBox(chkSelectAllCreate, grdFIBuyCreate);		
	}
	
	/**
	 * Copies the state of the given checkbox onto the first-child checkbox of every row in the
	 * grid.
	 */
	private void setCheckBox(Checkbox checkbox, Grid grid){
		List<Row> listRows = grid.getRows().getChildren();
		int rows = listRows.size();
		boolean state = checkbox.isChecked();
		for (int i=0;i<rows;i++){
			Row row = listRows.get(i);
			Component child = row.getFirstChild();
			if(child instanceof Checkbox){
				Checkbox chk = (Checkbox)child;
				chk.setChecked(state);
			}
		}
	}
	
	/**
	 * Returns true only when every row that has a checkbox has it checked. Rows without one are
	 * ignored, so an empty list gives true.
	 */
	private boolean doCheckAll(List<Row> rows) {
		boolean checked = true;
		for (Row row:rows) {
			Component child = row.getFirstChild();
			if(child instanceof Checkbox) {
				Checkbox checkbox = (Checkbox) child;
				if (!checkbox.isChecked()) {
					checked = false;					
				}
			}
		}
		return checked;
	}
	
	/**
	 * Loads every rejected entry for the logged-in inputter in one call and shows the first page.
	 * Paging later slices resultList without calling the engine again. On a DraritorException the
	 * error is only logged and the grid keeps its previous model.
	 */
	private void refreshGrid(){
		try {
			AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
        	UUID inputterId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
			resultList = avmEngine.getRejectedTransactions(inputterId, TransactionType.CREATE_FI_BUY_TRANSACTION.getCode());

			// Example: 25 rejected entries and a limit of 10 give a total size of 25 and pages 0
			// to 2, with the first page holding indexes 0 to 9.
			limit = getRecordSize();
            offset = 0;
			paging.setTotalSize(resultList.size());
			paging.setPageSize(limit);
			paging.setActivePage(0);
			paging.setDetailed(true);
        	paging.addEventListener("onPaging", new OnPagingEventListener());
        	 
			List<AVMApplicationData> displayedTrx = new ArrayList<AVMApplicationData>();
			// The resultList.size() bound keeps the last, shorter page from reading past the end.
			for (int i=offset; i < offset+limit && i < resultList.size(); i++) {
				displayedTrx.add(resultList.get(i));
			}
			
			buyCreateModelList = new ListModelList(displayedTrx);
	    	grdFIBuyCreate.setModel(buyCreateModelList);
		} catch (DraritorException ex) {
			log.error(ex.getMessage(),ex);
		}
	}
	
	private SerializableRowRenderer getRowRenderer(){
		return new SerializableRowRenderer() {
			
			private static final long serialVersionUID = -2648454298649594710L;

			@Override
			public void render(Row row, Object value) throws Exception {
				renderRow(row, (AVMApplicationData)value); 
			}
			
			// Only payloads that deserialize to a Transaction get any cells. Any other row stays
			// empty, without a value or checkbox, so it can be neither selected nor cancelled.
			private void renderRow(Row row, AVMApplicationData data) throws Exception{
				CredentialManager cManager = (CredentialManager)ContextHelper.getApplicationContext().getBean("CredentialManager");
				Object serializedData = Serialization.deserializedObject( data.getSerializedData());
				if(serializedData instanceof Transaction) {
					row.setValue(data);
					Transaction transaction=(Transaction)serializedData;
					Map<String,Object> args = new HashMap<String,Object>();
					args.put(AVM_DATA,data);
					args.put("rejectionNote",data.getRemarks());
					// The name shown as the rejecter is the credential name of the entry's
					// submitter id.
					String rejectedBy = cManager.getCredential(data.getSubmitterId()).getCredentialName();
					args.put("rejectBy",rejectedBy);
					// The checkbox must be the row's first child, because checkSelectedItem,
					// setCheckBox, doCheckAll and confirmDialogDoYes all read getFirstChild.
					Checkbox chk = new Checkbox();
					chk.setParent(row);
					chk.addEventListener("onCheck", new SerializableEventListener() {
						
						private static final long serialVersionUID = 7919944812723624389L;

						@Override
						public void onEvent(Event event) throws Exception {
							// After any row is checked or unchecked, select-all is recomputed from
							// every row, so it turns on only when all of them are checked.
							if (event.getName().equals(Events.ON_CHECK)){
								List<Row> rows = grdFIBuyCreate.getRows().getChildren();
								if (doCheckAll(rows)){
									chkSelectAllCreate.setChecked(true);
								} else {
									chkSelectAllCreate.setChecked(false);
								}
							}							
						}
					});
					
					// Cells are added in this order: checkbox, transaction link, rejection
					// remarks, rejecter name, action time.
					A link = createDataLink(transaction, zulName,args);
					link.setParent(row);
					
					new Label(data.getRemarks()).setParent(row);
					new Label(rejectedBy).setParent(row);
					// Uses the shared format field built from FormatterUtil's date-time pattern.
					new Label(format.format(data.getActionTime())).setParent(row);
				}
				
			}
		};
	}
	
	/**
	 * The link text is the transaction number. A click opens the page resolved from zulName inside
	 * winFIBuyRejected and passes args, which holds the AVM data, the rejection note and the
	 * rejecter.
	 */
	private A createDataLink(Transaction transaction, String zulName, Map<String,Object> args){
		A link = new A(transaction.getTrxNo());
		link.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
			private static final long serialVersionUID = -3093875086873674468L;

			@Override
			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();
				if (eventName.equals(Events.ON_CLICK)) {
					navigateTo(ResourceHelper.getFiResource(zulName), args, winFIBuyRejected);
				}
				
			}
		});
		return link;
	}
	
	/**
	 * Page size comes from the RECORD_PER_PAGE system parameter and falls back to 10 when the
	 * lookup throws a DraritorException. A non-numeric value throws NumberFormatException, which is
	 * not caught here.
	 */
	private int getRecordSize(){
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		int size = 10;
		try{
			SysParam sysParam = referenceLookupEngine.getSysParamById(SysParamId.RECORD_PER_PAGE);
			size = Integer.valueOf(sysParam.getParamValue());
		}catch(DraritorException e){
			log.error(e.getMessage(),e);
		}
		
		return size;
	}
    
	/**
	 * Turns the active page into a start index. For example, page 2 with a limit of 10 gives
	 * offset 20, and refreshModel then shows entries 20 to 29 or fewer.
	 */
	public final class OnPagingEventListener implements SerializableEventListener {
		private static final long serialVersionUID = 7571797255564424789L;

		@Override
		public void onEvent(Event event) throws Exception {
			if (event instanceof PagingEvent) {
				PagingEvent pe = (PagingEvent)event;
                int pageNo = pe.getActivePage();
                offset = pageNo * limit;
                refreshModel(offset);
            }
		}
		
	}
	
	/**
	 * Rebuilds the model for one page starting at offset, using the already loaded resultList.
	 */
	void refreshModel(int offset) {
		// The old model is cleared before a new one is built from the slice and set on the grid.
		buyCreateModelList.clear();
		this.offset = offset;
		List<AVMApplicationData> displayedTrx = new ArrayList<AVMApplicationData>();
		// The resultList.size() bound stops the last, shorter page at the end of the list.
		for (int i=offset; i < offset+limit && i < resultList.size(); i++) {
			displayedTrx.add(resultList.get(i));
		}
		paging.setTotalSize(resultList.size());
		
		buyCreateModelList = new ListModelList(displayedTrx);
		grdFIBuyCreate.setModel(buyCreateModelList);
	}
}
