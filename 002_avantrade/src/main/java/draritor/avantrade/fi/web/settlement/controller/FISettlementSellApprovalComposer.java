/*
 * Lets an approver review pending fixed-income sell settlement requests and pending cancel
 * (reject-settlement) requests in two paged grids, then approve or reject the checked entries.
 * doAfterCompose registers the window with its parent approval window and calls show, which loads
 * both pending lists for the logged-in user, takes the first page of each, totals face value and
 * proceeds for that page, and binds each grid to its row renderer. The paging listeners take a new
 * page slice through refreshModelSettle or refreshModelCancel. The buttons validate checkboxes and
 * notes and open a confirm dialog tagged with an Action value. confirmDialogDoYes then sends the
 * checked rows' transactions to the settlement engine and either navigates to the notify page or
 * shows errCommonError.
 */
package draritor.avantrade.fi.web.settlement.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.domain.Order;
import draritor.avantrade.fi.model.domain.Transaction;
import draritor.avantrade.fi.model.engine.FIReferenceLookupEngine;
import draritor.avantrade.fi.model.engine.SettlementEngine;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.util.SerializableComparator;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.util.resource.Labels;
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
import org.zkoss.zul.Separator;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Vbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

/**
 * The Settlement and Cancel members mirror each other, one set per grid: model, paging component,
 * offset, limit, totals, totals labels, select-all checkbox and row renderer. Only errCommonError
 * and errEmptySelected are shared by both grids.
 */
@SuppressWarnings({"unchecked", "serial"})
public class FISettlementSellApprovalComposer extends CommonComposer{
     
    private static final long serialVersionUID = 3289658432363864440L;

    /** ZK Annotation Binder : Start * */
    private Window winFISettlementApproval;
    // The window that contains this one, cast to AbstractMainWindowApproval. Its create-page path
    // is passed to the notify page after every successful action.
    private AbstractMainWindowApproval parent;
    private Checkbox chkSelectAllSettlement;
    private Checkbox chkSelectAllCancel;	
    private Label errCommonError;
    private Label errEmptySelected;
    // Formats the action time shown in each row's input-time column, using the application's
    // date-time pattern.
    private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());
    
    private static final Logger log = LogManager.getLogger(FISettlementSellApprovalComposer.class);
    
    // Pattern from the FI resources for the yield column. The value is multiplied by ONE_HUNDREDS
    // before it is formatted.
    private final NumberFormat numberFormatPercentage = new DecimalFormat(ResourceHelper.getFiResource("format.decimal.percent"));
	// Pattern from the FI resources for face value, proceeds and the four totals labels.
	private final NumberFormat nomFormat = new DecimalFormat(ResourceHelper.getFiResource("format.decimal.nom"));
	
	// Prefixes joined with a transaction id to give each row's note textbox and error label a
	// unique id. The validators and the reject branches rebuild the same ids to find these
	// components again with getFellowIfAny.
	private static final String TXT_NOTE_ID = "txtNote";
	private static final String LBL_ERR_MSG_ID = "errMsg";
	private static final String TXT_NOTE_STYLE = "word-wrap:break-word;";
	// Caps the rejection note at 255 characters on the client textbox.
	private static final int TXT_NOTE_MAX_LENGHT = 255;
	private static final String TXT_NOTE_SIZE = "90px";
	
	private static final String HBOX_SIZE = "100%";

	
	private Grid gridResultSettlement;
	private Grid gridResultCancel;
	
	private ListModelList modelListSettlement;
	private ListModelList modelListCancel;
	
	private Label lblTotalFaceValueSettlement;
	private Label lblTotalFaceValueCancel;
	private Label lblTotalProceedSettlement;
	private Label lblTotalProceedCancel;
	
	// Sums over the rows of the current page only. show and the refresh methods reset them to zero
	// before adding.
	private BigDecimal totalFaceValueSettlement = BigDecimal.ZERO;
	private BigDecimal totalFaceValueCancel = BigDecimal.ZERO;
	private BigDecimal totalProceedSettlement = BigDecimal.ZERO;
	private BigDecimal totalProceedCancel = BigDecimal.ZERO;
	
	// Turns the fractional final price into a percentage for display, for example 0.0725 × 100 =
	// 7.25.
	private static final BigDecimal ONE_HUNDREDS = new BigDecimal(100);

	// Resource key, not a path. ResourceHelper.getFiResource resolves it to the detail page that a
	// contract-number link opens.
	private static final String ZUL_DETAIL_NAME = "zul.fiSettlementSellApprovalDetail";
	
	// Key under which the button handlers store one of the four action values. confirmDialogDoYes
	// reads it back to pick its branch.
	private static final String Action = "Action";
	private static final String ApproveSettle = "ApproveSettle";
	private static final String RejectSettle = "RejectSettle";
	private static final String ApproveReject = "ApproveReject";
	private static final String RejectReject = "RejectReject";
	
	private Paging pagingSettle;
    // Index in settlementList of the first row on the current page. The settlement renderer also
    // pre-increments it once per rendered row to number the rows, so after a render it no longer
    // holds the page start.
    private int offsetSettle;
    // Page size taken from getRecordSize in show. It is used for the paging component and for
    // slicing the list.
    private int limitSettle;

	// Full pending list from the AVM engine for CREATE_FI_SELL_SETTLEMENT. Each page is a slice of
	// this list.
	List<AVMApplicationData> settlementList;
	
    private Paging pagingCancel;
    private int offsetCancel;
    private int limitCancel;

	// Full pending list for CREATE_FI_SELL_REJECT_SETTLEMENT, sliced per page in the same way.
	List<AVMApplicationData> cancelList;


    /** ZK Annotation Binder : End * */
    
    @Override
    public void doAfterCompose(Component comp) throws Exception {
        // The superclass call must come first, because show uses the grids, paging and labels that
        // it sets up.
        super.doAfterCompose(comp);
        // Throws ClassCastException if the window is not placed inside an
        // AbstractMainWindowApproval.
        parent = (AbstractMainWindowApproval) winFISettlementApproval.getParent();
        parent.setWinSummary(winFISettlementApproval);
		show();
    }
    
    // Copies the select-all state to each row whose first child is a checkbox. The grid only holds
    // rows for the current page, so other pages are not affected.
    public void onCheck$chkSelectAllSettlement(Event e){
		
		List<Row> rowList = gridResultSettlement.getRows().getChildren();
		Iterator<Row> iterator = rowList.iterator();
		while(iterator.hasNext()){
			Row row = iterator.next();
			Component child = row.getFirstChild();
			if(child instanceof Checkbox){
				Checkbox checkbox = (Checkbox)child;
				if(chkSelectAllSettlement.isChecked()){
					checkbox.setChecked(true);
				}else{
					checkbox.setChecked(false);
				}
				
			}			
		}
	}
    // Same as the settlement select-all, but applied to the cancel grid.
    public void onCheck$chkSelectAllCancel(Event e){
		
		List<Row> rowList = gridResultCancel.getRows().getChildren();
		Iterator<Row> iterator = rowList.iterator();
		while(iterator.hasNext()){
			Row row = iterator.next();
			Component child = row.getFirstChild();
			if(child instanceof Checkbox){
				Checkbox checkbox = (Checkbox)child;
				if(chkSelectAllCancel.isChecked()){
					checkbox.setChecked(true);
				}else{
					checkbox.setChecked(false);
				}
				
			}			
		}
	}
    
    // Returns true only when every row that starts with a checkbox is checked. Rows without a
    // checkbox are ignored, and an empty list gives true. Example: three rows with two checked
    // gives false.
    boolean doCheckAll(List<Row> rows){
		boolean checked = true;
		for(Row row: rows){
			Component child = row.getFirstChild();
			if(child instanceof Checkbox){
				Checkbox checkbox = (Checkbox)child;
				if(!checkbox.isChecked()){
					checked = false;
				}
				
			}
		}
		return checked;
	}
    
	// Builds the contract-number link for a row. A click opens the detail page and passes the
	// row's AVMApplicationData under "avmData".
	private A createDataLink(final Transaction transaction, final AVMApplicationData avmData) {
		A link = new A();
		link.setLabel(transaction.getContractNo());
		link.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
			private static final long serialVersionUID = -8653574755921983909L;

			public void onEvent(Event event) throws Exception {
				if (event.getName().equals(Events.ON_CLICK)) {
					Map<String, Object> args = new HashMap<String, Object>();
					args.put("avmData", avmData);
					navigateTo(ResourceHelper.getFiResource(ZUL_DETAIL_NAME), args, winFISettlementApproval);
				}
			}
		});
		return link;
	}
	
	// Renders one settlement row in column order: checkbox, row number, contract link, transaction
	// number, customer CIF, yield, face value, proceeds, input by, input time, then a note box
	// with its hidden error label.
	protected SerializableRowRenderer createGridRowRendererSettlement() {
		return new SerializableRowRenderer() {
			private static final long	serialVersionUID	= -8323251870731084451L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (AVMApplicationData) data);
			}

			private void renderDataRow(Row row, AVMApplicationData data) throws DraritorException {

				// The transaction is deserialized again each time a row is rendered. Only the
				// serialized form is kept in the model.
				Object obj = Serialization.deserializedObject(data.getSerializedData());
				if (obj instanceof Transaction) {
					// Stores the AVMApplicationData on the row. confirmDialogDoYes reads it back
					// with row.getValue to rebuild the transaction.
					row.setValue(data);
					Transaction transaction = (Transaction) obj;
					Customer customer = getCustomerById(transaction.getCustomerId());
					log.debug("transaction : "+transaction.getTrxId());
					//3. Menampilkan data ke row
					//3.1. Checkbox
					Checkbox chk = new Checkbox();
					// The checkbox id is the transaction id. The validators find the checkbox by
					// this id, and confirmDialogDoYes finds it as the row's first child.
					chk.setId(transaction.getTrxId().toString());
					chk.setParent(row);
					
					// Keeps the "select all" checkbox in sync with the row checkboxes
					chk.addEventListener(Events.ON_CHECK, new SerializableEventListener() {
						private static final long serialVersionUID = -1719832915972319592L;

						public void onEvent(Event event) throws Exception {
							if(event.getName().equals(Events.ON_CHECK)){
								List<Row> rows = gridResultSettlement.getRows().getChildren();
								if(doCheckAll(rows)){
									chkSelectAllSettlement.setChecked(true);
								}else{
									chkSelectAllSettlement.setChecked(false);
								}
							}
						}
					});
					
					//3.2. No Urut
					new Label((++offsetSettle)+"").setParent(row);
					
					//3.3. Contract No
					createDataLink(transaction, data).setParent(row);
					
					//3.4. Transaction No
					new Label(transaction.getTrxNo()).setParent(row);
					
					//3.5. Seller IBPA
					new Label(customer.getCifBank()).setParent(row);
					
					//3.6. Yield
					new Label(numberFormatPercentage.format(transaction.getFinalPrice().multiply(ONE_HUNDREDS))).setParent(row);
					
					//3.7. Face Value
					new Label(nomFormat.format(transaction.getFaceValue())).setParent(row);
					
					//3.8. Proceed
					new Label(nomFormat.format(transaction.getSettlementAmount())).setParent(row);
					
					
					//3.9. Input By
					new Label(transaction.getTransactionSettlement().getLastApprovedBy()).setParent(row);
					
					//3.10. Input Time
					new Label(format.format(data.getActionTime())).setParent(row);
					
					//3.11. Rejection Note
					Vbox hbx = new Vbox();
					Textbox txtNote = new Textbox();
					txtNote.setMaxlength(TXT_NOTE_MAX_LENGHT);
					txtNote.setStyle(TXT_NOTE_STYLE);
					txtNote.setWidth(TXT_NOTE_SIZE);
					// Note id is "txtNote" plus the transaction id. The reject branch reads the
					// note text through this id.
					txtNote.setId(TXT_NOTE_ID + transaction.getTrxId().toString());
					txtNote.setParent(hbx);
					txtNote.setMultiline(true);
					txtNote.setRows(4);
					Label errMsg = new Label(Labels.getLabel("msg.fi.settlement.rejectionnoteempty"));
					errMsg.setId(LBL_ERR_MSG_ID + transaction.getTrxId().toString());
					errMsg.setStyle("color:red");
					errMsg.setParent(hbx);
					// Hidden at first. It is passed to ComponentValidation.isEmptyTextbox when a
					// checked row's note is validated.
					errMsg.setVisible(false);
					hbx.setParent(row);
				} else {
					// Data that does not deserialize to a Transaction is detached from the grid.
					// It then has no checkbox, so none of the row loops picks it up.
					row.setParent(null);
				}
			}

		};
	}
	
	// Same layout as the settlement renderer, but tied to the cancel grid, offsetCancel and
	// chkSelectAllCancel. It also adds a separator between note and error label and sets the note
	// box to full width.
	protected SerializableRowRenderer createGridRowRendererCancel() {
		return new SerializableRowRenderer() {
			private static final long	serialVersionUID	= 2893384755728423319L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (AVMApplicationData) data);
			}

			private void renderDataRow(Row row, AVMApplicationData data) throws DraritorException {

				Object obj = Serialization.deserializedObject(data.getSerializedData());
				if (obj instanceof Transaction) {
					row.setValue(data);
					Transaction transaction = (Transaction) obj;
					Customer customer = getCustomerById(transaction.getCustomerId());
					log.debug("transaction : "+transaction.getTrxId());
					//3. Menampilkan data ke row
					//3.1. Checkbox
					Checkbox chk = new Checkbox();
					chk.setId(transaction.getTrxId().toString());
					chk.setParent(row);
					
					// Keeps the "select all" checkbox in sync with the row checkboxes
					chk.addEventListener(Events.ON_CHECK, new SerializableEventListener() {
						private static final long serialVersionUID = 2272330859817309673L;

						public void onEvent(Event event) throws Exception {
							if(event.getName().equals(Events.ON_CHECK)){
								List<Row> rows = gridResultCancel.getRows().getChildren();
								if(doCheckAll(rows)){
									chkSelectAllCancel.setChecked(true);
								}else{
									chkSelectAllCancel.setChecked(false);
								}
							}
						}
					});
					
					//3.2. No Urut
					new Label((++offsetCancel)+"").setParent(row);
					
					//3.3. Contract No
					createDataLink(transaction, data).setParent(row);
					
					//3.4. Transaction No
					new Label(transaction.getTrxNo()).setParent(row);
					
					//3.5. Seller IBPA
					new Label(customer.getCifBank()).setParent(row);
					
					//3.6. Yield
					new Label(numberFormatPercentage.format(transaction.getFinalPrice().multiply(ONE_HUNDREDS))).setParent(row);
					
					//3.7. Face Value
					new Label(nomFormat.format(transaction.getFaceValue())).setParent(row);
					
					//3.8. Proceed
					new Label(nomFormat.format(transaction.getSettlementAmount())).setParent(row);
					
					
					//3.9. Input By
					new Label(transaction.getTransactionSettlement().getLastApprovedBy()).setParent(row);
					
					//3.10. Input Time
					new Label(format.format(data.getActionTime())).setParent(row);
					
					//3.11. Rejection Note
					Vbox hbx = new Vbox();
					Textbox txtNote = new Textbox();
					txtNote.setMaxlength(TXT_NOTE_MAX_LENGHT);
					txtNote.setStyle(TXT_NOTE_STYLE);
					txtNote.setWidth(TXT_NOTE_SIZE);
					txtNote.setId(TXT_NOTE_ID + transaction.getTrxId().toString());
					txtNote.setParent(hbx);
					txtNote.setMultiline(true);
					txtNote.setRows(4);
					new Separator().setParent(hbx);
					Label errMsg = new Label(Labels.getLabel("msg.fi.settlement.rejectionnoteempty"));
					errMsg.setId(LBL_ERR_MSG_ID + transaction.getTrxId().toString());
					errMsg.setStyle("color:red");
					errMsg.setParent(hbx);
					errMsg.setVisible(false);
					hbx.setWidth(HBOX_SIZE);
					hbx.setParent(row);
				} else {
					row.setParent(null);
				}
			}

		};
	}
		
	@SuppressWarnings("unused")
	private void show() {
		try {
			AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
			UUID approverId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
        
			settlementList = avmEngine.getPendingApprovalByApproverIdAndTrxType(
					approverId, TransactionType.CREATE_FI_SELL_SETTLEMENT.getCode());
			cancelList = avmEngine.getPendingApprovalByApproverIdAndTrxType(
					approverId, TransactionType.CREATE_FI_SELL_REJECT_SETTLEMENT.getCode());

		     // The same page size is used for both grids.
		     int limit = getRecordSize();
		     limitSettle = limit;
			 offsetSettle = 0;
			 // The total size is the full list length, so the paging bar counts every pending item
			 // while the grid shows one page.
			 pagingSettle.setTotalSize(settlementList.size());
		     pagingSettle.setPageSize(limitSettle);
		     pagingSettle.setActivePage(0);
			 pagingSettle.setDetailed(true);
			 // The listeners are added here and nowhere else. Calling show again would register a
			 // second listener on each paging component.
			 pagingSettle.addEventListener("onPaging", new OnPagingEventListenerSettle());
			 
			 limitCancel = limit;
			 offsetCancel = 0;
			 pagingCancel.setTotalSize(cancelList.size());
	         pagingCancel.setPageSize(limitCancel);
			 pagingCancel.setActivePage(0);
			 pagingCancel.setDetailed(true);
			 pagingCancel.addEventListener("onPaging", new OnPagingEventListenerCancel());
	         
	         
			
			totalFaceValueSettlement = BigDecimal.ZERO;
			totalProceedSettlement = BigDecimal.ZERO;
			totalFaceValueCancel = BigDecimal.ZERO;
			totalProceedCancel = BigDecimal.ZERO;
			
			List<AVMApplicationData> displayedSettleTrx = new ArrayList<AVMApplicationData>();
			if(settlementList!=null && settlementList.size() > 0){
				// Takes indices [offset, offset + limit) and stops early at the end of the list.
				// Example: 23 items with limit 10 gives indices 0 to 9.
				for(int i = offsetSettle; i< (offsetSettle + limitSettle) && i < settlementList.size(); i++){
					displayedSettleTrx.add(settlementList.get(i));
					Object obj = Serialization.deserializedObject(settlementList.get(i).getSerializedData());
					if (obj instanceof Transaction) {
						Transaction transaction = (Transaction) obj;
						// Entries whose data is not a Transaction are still added to the page but
						// are left out of the totals.
						totalFaceValueSettlement = totalFaceValueSettlement.add(transaction.getFaceValue());
						totalProceedSettlement = totalProceedSettlement.add(transaction.getSettlementAmount());
					}
				}
			}
			
			List<AVMApplicationData> displayedCancelTrx = new ArrayList<AVMApplicationData>();
			if(cancelList!=null && cancelList.size() > 0){
				for(int i = offsetCancel; i< (offsetCancel + limitCancel) && i < cancelList.size(); i++){
					displayedCancelTrx.add(cancelList.get(i));
					Object obj = Serialization.deserializedObject(cancelList.get(i).getSerializedData());
					if (obj instanceof Transaction) {
						Transaction transaction = (Transaction) obj;
						totalFaceValueCancel = totalFaceValueCancel.add(transaction.getFaceValue());
						totalProceedCancel = totalProceedCancel.add(transaction.getSettlementAmount());
					}
				}
			}
			
			//**Menampilkan nominal proceed dan face value
			lblTotalProceedSettlement.setValue(nomFormat.format(totalProceedSettlement));
			lblTotalFaceValueSettlement.setValue(nomFormat.format(totalFaceValueSettlement));
			lblTotalProceedCancel.setValue(nomFormat.format(totalProceedCancel));
			lblTotalFaceValueCancel.setValue(nomFormat.format(totalFaceValueCancel));
			
			modelListSettlement = new ListModelList(displayedSettleTrx);
			modelListCancel = new ListModelList(displayedCancelTrx);
			
			//**Sorting data berdasarkan waktu submit
			Collections.sort(modelListSettlement, new SerializableComparator<AVMApplicationData>(){

				private static final long serialVersionUID = 5755393544547276400L;

				@Override
				public int compare(AVMApplicationData o1, AVMApplicationData o2) {
					return o1.getActionTime().compareTo(o2.getActionTime());
				}
				
			});

			Collections.sort(modelListCancel, new SerializableComparator<AVMApplicationData>(){

				private static final long serialVersionUID = 4770166592407152476L;

				@Override
				public int compare(AVMApplicationData o1, AVMApplicationData o2) {
					return o1.getActionTime().compareTo(o2.getActionTime());
				}
				
			});
			

			// The model is set before the renderer. Both grids keep this renderer when later pages
			// replace the model.
			gridResultSettlement.setModel(modelListSettlement);
			gridResultSettlement.setRowRenderer(createGridRowRendererSettlement());
			
			gridResultCancel.setModel(modelListCancel);
			gridResultCancel.setRowRenderer(createGridRowRendererCancel());
		} catch (DraritorException ex) {
			// Engine failures are only logged. The grids and labels keep whatever state they had.
			log.error(ex.getMessage(), ex);
		}
	}

	// Returns true if at least one settlement row in the current model has its checkbox checked.
	// It shows errEmptySelected when none is checked.
	private boolean doValidateSettlement() {
		boolean check = false;
		List<AVMApplicationData> transactionList = modelListSettlement;
		
		for (AVMApplicationData avmData : transactionList) {
			Transaction transaction = (Transaction) Serialization.deserializedObject(avmData.getSerializedData());
			
			//Mengecek apakah ada checkbox yang di-selected
			Checkbox chk = (Checkbox) gridResultSettlement.getFellowIfAny(transaction.getTrxId().toString());
			// getFellowIfAny returns null when no component has that id, for example for a
			// detached row, so such entries count as unchecked.
			if(chk!=null && chk.isChecked())
				check = true;
		}
		errEmptySelected.setVisible(!check);
		
		return check;
	}

	// Checks the given grid for at least one checked row of the given model. The same
	// errEmptySelected label is used for both grids.
	private boolean doValidateCheckbox(Grid grid, ListModelList modelList) {
		boolean check = false;
		List<AVMApplicationData> transactionList = modelList;
		
		for (AVMApplicationData avmData : transactionList) {
			Transaction transaction = (Transaction) Serialization.deserializedObject(avmData.getSerializedData());
			
			//Mengecek apakah ada checkbox yang di-selected
			Checkbox chk = (Checkbox) grid.getFellowIfAny(transaction.getTrxId().toString());
			if(chk!=null && chk.isChecked())
				check = true;
		}
		errEmptySelected.setVisible(!check);
		
		return check;
	}
	
	// Returns false if any checked settlement row has an empty note. The loop does not stop early,
	// so every checked row's note is validated and can show its error label.
	private boolean doValidateRejectSettlement() {
		List<AVMApplicationData> transactionList = modelListSettlement;
		boolean flag = true;
		for (AVMApplicationData avmData : transactionList) {
			Transaction transaction = (Transaction) Serialization.deserializedObject(avmData.getSerializedData());
			//Mengecek apakah butuh validasi , ditentukan dari ada-tidaknya checkbox yang di-selected
			Checkbox chk = (Checkbox) gridResultSettlement.getFellowIfAny(transaction.getTrxId().toString());
			if(chk!=null && chk.isChecked()){
				Textbox txtNote = (Textbox) gridResultSettlement.getFellowIfAny(TXT_NOTE_ID + transaction.getTrxId().toString());
				Label errMsg = (Label) gridResultSettlement.getFellowIfAny(LBL_ERR_MSG_ID + transaction.getTrxId().toString());
				if (txtNote != null) {
					if(ComponentValidation.isEmptyTextbox(txtNote, errMsg))
						flag = false;
				}
				
			}
		}
		return flag;
	}
	
	// Same note check as doValidateRejectSettlement, applied to the cancel grid.
	private boolean doValidateRejectCancel() {
		List<AVMApplicationData> transactionList = modelListCancel;
		boolean flag = true;
		for (AVMApplicationData avmData : transactionList) {
			Transaction transaction = (Transaction) Serialization.deserializedObject(avmData.getSerializedData());
			//Mengecek apakah butuh validasi, ditentukan dari ada-tidaknya checkbox yang di-selected
			Checkbox chk = (Checkbox) gridResultCancel.getFellowIfAny(transaction.getTrxId().toString());
			if(chk!=null && chk.isChecked()){
				Textbox txtNote = (Textbox) gridResultCancel.getFellowIfAny(TXT_NOTE_ID + transaction.getTrxId().toString());
				Label errMsg = (Label) gridResultCancel.getFellowIfAny(LBL_ERR_MSG_ID + transaction.getTrxId().toString());
				if (txtNote != null) {
					if(ComponentValidation.isEmptyTextbox(txtNote, errMsg))
						flag = false;
				}
				
			}
		}
		return flag;
	}
	
	
	// Clears any earlier engine error. It opens the approve confirmation only if a row is checked.
	// The Action value picks the ApproveSettle branch in confirmDialogDoYes.
	public void onClick$btnApproveSettlement(Event e) {
		errCommonError.setVisible(false);
		if(doValidateCheckbox(gridResultSettlement, modelListSettlement) && doValidateSettlement()){
			Map<String, Object> arg = new HashMap<String, Object>();
			arg.put(Action, ApproveSettle);
			showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"), arg);
		}
	}
	
	public void onClick$btnApproveCancel(Event e) {
		errCommonError.setVisible(false);
		// Approving cancel requests needs only a checked row. No note is required.
		if(doValidateCheckbox(gridResultCancel, modelListCancel)){
			Map<String, Object> arg = new HashMap<String, Object>();
			arg.put(Action, ApproveReject);
			showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"), arg);
		}
	}
	
	public void onClick$btnRejectSettlement(Event e) {
		errCommonError.setVisible(false);
		// Rejecting needs a checked row, and every checked row must have a non-empty note.
		if(doValidateCheckbox(gridResultSettlement, modelListSettlement) && doValidateRejectSettlement()){
			Map<String, Object> arg = new HashMap<String, Object>();
			arg.put(Action, RejectSettle);
			showConfirmDialog(CommonFns.getLabel("msg.common.rejectconfirmation"), arg);
		}
	}
	
	public void onClick$btnRejectCancel(Event e) {
		errCommonError.setVisible(false);
		if(doValidateCheckbox(gridResultCancel, modelListCancel) && doValidateRejectCancel()){
			Map<String, Object> arg = new HashMap<String, Object>();
			arg.put(Action, RejectReject);
			showConfirmDialog(CommonFns.getLabel("msg.common.rejectconfirmation"), arg);
		}
	}	
	
	@SuppressWarnings("unused")
	private Customer getCustomerById(UUID customerId) throws DraritorException{
    	// The engine bean is looked up by name on every call, so each rendered row does one
    	// lookup.
    	FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("FIReferenceLookupEngine");
    	return fiReferenceLookupEngine.getCustomerById(customerId);
    }
    
	@Override
	protected void confirmDialogDoYes(Map<String, Object> map) {
		SettlementEngine settlementEngine = (SettlementEngine) ContextHelper
				.getApplicationContext().getBean("FISettlementEngine");
		// The map must contain the Action key, or toString throws NullPointerException.
		String action = map.get(Action).toString();
		if(action.equals(ApproveSettle)){
			Order order = new Order();
	        List<Transaction> transactions = new ArrayList<Transaction>();
	        order.setTransactions(transactions);
	        ReturnCode returnCode = null;
            
            // Reads the rendered rows, so only checked rows on the current page are sent.
            List<Row> rowList = gridResultSettlement.getRows().getChildren();
    		Iterator<Row> iterator = rowList.iterator();
    		while(iterator.hasNext()){
    			Row row = iterator.next();
    			Component child = row.getFirstChild();
    			if(child instanceof Checkbox){
    				Checkbox chk = (Checkbox)child;
    				if(chk.isChecked()){
    					AVMApplicationData avmData = (AVMApplicationData) row.getValue();
						Transaction transaction = (Transaction) Serialization.deserializedObject(avmData.getSerializedData());
		            	transactions.add(transaction);
    				}
    			}
    		}
            
            try {
				// All checked transactions go in one call. The ReturnCode reports the outcome of
				// the whole order.
				returnCode = settlementEngine.authorizeSettlement(TransactionType.CREATE_FI_SELL_SETTLEMENT, order, Module.FI_SELL_SETTLEMENT);
				if(!returnCode.isError()){
					Map<String, Object> args = new HashMap<String, Object>();
					// The notify page gets the parent's create-page path, a title and the message
					// for the return code.
					args.put("zul", parent.getCreateZul());
					args.put("title", Labels.getLabel("lbl.fi.settlement.approval.sell.title"));
					args.put("Notification", MessageHelper.getMessage(returnCode));
					navigateTo(ResourceHelper.getFiResource("zul.notify"), args, winFISettlementApproval);
				} else {
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					errCommonError.setValue(MessageHelper.getMessage(returnCode));
				}
			} catch (DraritorException e) {
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(MessageHelper.getMessage(e.getCode()));
			}
		} else if(action.equals(ApproveReject)){
			Order order = new Order();
	        List<Transaction> transactions = new ArrayList<Transaction>();
	        order.setTransactions(transactions);
	        ReturnCode returnCode = null;
            
            List<Row> rowList = gridResultCancel.getRows().getChildren();
    		Iterator<Row> iterator = rowList.iterator();
    		while(iterator.hasNext()){
    			Row row = iterator.next();
    			Component child = row.getFirstChild();
    			if(child instanceof Checkbox){
    				Checkbox chk = (Checkbox)child;
    				if(chk.isChecked()){
    					AVMApplicationData avmData = (AVMApplicationData) row.getValue();
						Transaction transaction = (Transaction) Serialization.deserializedObject(avmData.getSerializedData());
		            	transactions.add(transaction);
    				}
    			}
    		}
            
			try {
				// On exception the method returns before returnCode is read, because returnCode
				// would still be null.
				returnCode = settlementEngine.authorizeSettlement(TransactionType.CREATE_FI_SELL_REJECT_SETTLEMENT, order, Module.FI_SELL_SETTLEMENT);
			} catch (DraritorException e) {
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(MessageHelper.getMessage(e.getCode()));
				return;
			}
			if(!returnCode.isError()){
				Map<String, Object> args = new HashMap<String, Object>();
				args.put("zul", parent.getCreateZul());
				args.put("title", Labels.getLabel("lbl.fi.settlement.approval.sell.title"));
				args.put("Notification", MessageHelper.getMessage(returnCode));
				navigateTo(ResourceHelper.getFiResource("zul.notify"), args, winFISettlementApproval);
			} else {
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(MessageHelper.getMessage(returnCode));
			}
		} else if(action.equals(RejectSettle)){
			// Rejects checked settlement rows one at a time, each with the note typed in that row.
			ReturnCode returnCode = null;
            
            List<Row> rowList = gridResultSettlement.getRows().getChildren();
    		Iterator<Row> iterator = rowList.iterator();
    		while(iterator.hasNext()){
    			Row row = iterator.next();
    			Component child = row.getFirstChild();
    			if(child instanceof Checkbox){
    				Checkbox chk = (Checkbox)child;
    				if(chk.isChecked()){
    					AVMApplicationData avmData = (AVMApplicationData) row.getValue();
		            	Transaction transaction = (Transaction) Serialization.deserializedObject(avmData.getSerializedData());
		            	Textbox txtNote = (Textbox) gridResultSettlement.getFellowIfAny(TXT_NOTE_ID + transaction.getTrxId().toString());
		            	try {
		                	// The note was checked as non-empty before the confirm dialog was
		                	// opened.
		                	returnCode = settlementEngine.rejectSettlement(TransactionType.CREATE_FI_SELL_SETTLEMENT, txtNote.getValue(), transaction, Module.FI_SELL_SETTLEMENT);
		                } catch (DraritorException e) {
		                	errCommonError.setVisible(true);
		                	Clients.scrollIntoView(errCommonError);
		                	errCommonError.setValue(MessageHelper.getMessage(e.getCode()));
		                	return;
		                }
		            	// Stops at the first error code. Rows handled before it have already been
		            	// sent, and the failing call's code is the one shown.
		            	if(returnCode.isError()){
		            		break;
		            	}
    				}
    			}
    		}
            // The outcome depends on the ReturnCode of the last rejectSettlement call made.
            if(!returnCode.isError()){
				Map<String, Object> args = new HashMap<String, Object>();
				args.put("zul", parent.getCreateZul());
				args.put("title", Labels.getLabel("lbl.fi.settlement.approval.sell.approve.title"));
				args.put("Notification", MessageHelper.getMessage(returnCode));
				navigateTo(ResourceHelper.getFiResource("zul.notify"), args, winFISettlementApproval);
			} else {
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(MessageHelper.getMessage(returnCode));
			}
		} else if(action.equals(RejectReject)){
			// Same per-row rejection as RejectSettle, but for the cancel grid under
			// CREATE_FI_SELL_REJECT_SETTLEMENT.
			ReturnCode returnCode = null;
            
            List<Row> rowList = gridResultCancel.getRows().getChildren();
    		Iterator<Row> iterator = rowList.iterator();
    		while(iterator.hasNext()){
    			Row row = iterator.next();
    			Component child = row.getFirstChild();
    			if(child instanceof Checkbox){
    				Checkbox chk = (Checkbox)child;
    				if(chk.isChecked()){
    					AVMApplicationData avmData = (AVMApplicationData) row.getValue();
		            	Transaction transaction = (Transaction) Serialization.deserializedObject(avmData.getSerializedData());
		            	Textbox txtNote = (Textbox) gridResultCancel.getFellowIfAny(TXT_NOTE_ID + transaction.getTrxId().toString());
		            	try {
		                	returnCode = settlementEngine.rejectSettlement(TransactionType.CREATE_FI_SELL_REJECT_SETTLEMENT, txtNote.getValue(), transaction, Module.FI_SELL_SETTLEMENT);
		                } catch (DraritorException e) {
		                	errCommonError.setVisible(true);
		                	Clients.scrollIntoView(errCommonError);
		                	errCommonError.setValue(MessageHelper.getMessage(e.getCode()));
		                	return;
		                }
		            	if(returnCode.isError()){
		            		break;
		            	}
    				}
    			}
    		}
            if(!returnCode.isError()){
				Map<String, Object> args = new HashMap<String, Object>();
				args.put("zul", parent.getCreateZul());
				args.put("title", Labels.getLabel("lbl.fi.settlement.approval.sell.reject.title"));
				args.put("Notification", MessageHelper.getMessage(returnCode));
				navigateTo(ResourceHelper.getFiResource("zul.notify"), args, winFISettlementApproval);
			} else {
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(MessageHelper.getMessage(returnCode));
			}
		}
	}
	
	// Reads the page size from the RECORD_PER_PAGE system parameter. It falls back to 10 only when
	// the lookup throws DraritorException.
	private int getRecordSize() {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		int size = 10;
		try {
			SysParam sysParam = referenceLookupEngine.getSysParamById(SysParamId.RECORD_PER_PAGE);
			size = Integer.valueOf(sysParam.getParamValue());
		} catch (DraritorException e) {
			log.error(e.getMessage(), e);
		}
		return size;
	}
	
	// ZK pages are 0-based, so offset = page × limit. Example: page 2 with limit 10 gives offset
	// 20.
	public final class OnPagingEventListenerSettle implements SerializableEventListener {

		private static final long serialVersionUID = -3803406733089909725L;

		@Override
		public void onEvent(Event event) throws Exception {
			PagingEvent pe = (PagingEvent) event;
			int pageNo = pe.getActivePage();
			offsetSettle = pageNo * limitSettle;
			refreshModelSettle(offsetSettle);
		}
	}

	// Rebuilds the settlement grid for the given offset: it resets and recomputes the page totals
	// and replaces the model. The renderer set in show stays in place. This slice is not sorted,
	// so rows keep the order of settlementList.
	void refreshModelSettle(int offset) {
		modelListSettlement.clear();
		totalFaceValueSettlement = BigDecimal.ZERO;
		totalProceedSettlement = BigDecimal.ZERO;
		// Setting offsetSettle here also restarts the renderer's row numbering at offset + 1.
		offsetSettle = offset;
		
		List<AVMApplicationData> displayedSettleTrx = new ArrayList<AVMApplicationData>();

		if(settlementList!=null && settlementList.size() > 0){
			// Example: 23 items with limit 10 and offset 20 gives indices 20 to 22, so the last
			// page has three rows.
			for (int i = offsetSettle; i < (offsetSettle + limitSettle) && i < settlementList.size(); i++) {

				displayedSettleTrx.add(settlementList.get(i));
				Object obj = Serialization.deserializedObject(settlementList.get(i).getSerializedData());
				if (obj instanceof Transaction) {
					Transaction transaction = (Transaction) obj;
					totalFaceValueSettlement = totalFaceValueSettlement.add(transaction.getFaceValue());
					totalProceedSettlement = totalProceedSettlement.add(transaction.getSettlementAmount());
				}
			}
		}
		
		lblTotalFaceValueSettlement.setValue(nomFormat.format(totalFaceValueSettlement));
		lblTotalProceedSettlement.setValue(nomFormat.format(totalProceedSettlement));
		
		modelListSettlement = new ListModelList(displayedSettleTrx);
		gridResultSettlement.setModel(modelListSettlement);
	}
	// Paging listener for the cancel grid. It works like the settlement listener but uses
	// limitCancel and refreshModelCancel.
	public final class OnPagingEventListenerCancel implements SerializableEventListener {

		private static final long serialVersionUID = 2158582262071682069L;

		@Override
		public void onEvent(Event event) throws Exception {
			PagingEvent pe = (PagingEvent) event;
			int pageNo = pe.getActivePage();
			offsetCancel = pageNo * limitCancel;
			refreshModelCancel(offsetCancel);
		}
	}

	// Mirror of refreshModelSettle for cancelList: it resets the cancel totals and numbering and
	// rebinds the cancel grid to the new slice.
	void refreshModelCancel(int offset) {
		modelListCancel.clear();
		totalFaceValueCancel = BigDecimal.ZERO;
		totalProceedCancel = BigDecimal.ZERO;
		offsetCancel = offset;
		
		List<AVMApplicationData> displayedCancelTrx = new ArrayList<AVMApplicationData>();
		
		if(cancelList!=null && cancelList.size() > 0){
			for (int i = offsetCancel; i < (offsetCancel + limitCancel) && i < cancelList.size(); i++) {

				displayedCancelTrx.add(cancelList.get(i));
				Object obj = Serialization.deserializedObject(cancelList.get(i).getSerializedData());
				if (obj instanceof Transaction) {
					Transaction transaction = (Transaction) obj;
					totalFaceValueCancel = totalFaceValueCancel.add(transaction.getFaceValue());
					totalProceedCancel = totalProceedCancel.add(transaction.getSettlementAmount());
				}
			}
		}

		lblTotalFaceValueCancel.setValue(nomFormat.format(totalFaceValueCancel));
		lblTotalProceedCancel.setValue(nomFormat.format(totalProceedCancel));
		
		modelListCancel = new ListModelList(displayedCancelTrx);
		gridResultCancel.setModel(modelListCancel);
	}

}
