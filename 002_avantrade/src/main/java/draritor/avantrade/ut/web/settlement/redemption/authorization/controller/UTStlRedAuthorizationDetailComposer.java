/*
 * Backs a ZK screen that lists one product's pending redemption, disbursement and maturity
 * settlements for authorization or rejection. doAfterCompose loads every matching transaction
 * once, then the paging control shows one page at a time from that in-memory list. Each row holds
 * a checkbox, figures, status labels and a note textbox. Listeners keep the row checkboxes and the
 * select-all box in step. Authorize and Reject check the selection, copy each chosen row's note
 * and shown account number onto its Transaction, and open a confirmation page. The offset field is
 * shared: paging sets it to the first index of the page, and rendering increments it to number the
 * rows.
 */
package draritor.avantrade.ut.web.settlement.redemption.authorization.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSettlementAuthorization;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.ProcessStatus;
import draritor.avantrade.foundation.model.constant.SettlementStatus;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.SellingAgent;
import draritor.avantrade.foundation.model.domain.SettlementHistory;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.AccountEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.engine.SettlementEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.avantrade.ut.web.settlement.subscription.controller.UTSettlementSubscriptionDetailComposer;
import draritor.avm.AVMEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Column;
import org.zkoss.zul.Div;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

public class UTStlRedAuthorizationDetailComposer extends CommonGridComposer{
	
	private static final long serialVersionUID = -7044751369399829183L;
	private Window winUTSettlementDetail;

	/**
	 * Window holding this detail window; it supplies the back target, the confirmation zul and the
	 * confirmation composer.
	 */
	private AbstractMainWindowSettlementAuthorization parent;
	private final static AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
	
	private Checkbox chkSelectAll;
	
	private Label msgNoChecked;
	private Label msgNoteEmpty;
	
	private static final String REJECT = "reject";
	private static final String AUTHORIZE = "authorize";
	
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	/**
	 * Pattern comes from the UT resource key, so every amount column uses the same nominal decimal
	 * format.
	 */
	private final NumberFormat numberFormatDecimal = new DecimalFormat(ResourceHelper.getUtResource(NOMINAL_FORMAT_PROPERTIES));
	private final DateFormat dateFormat = new SimpleDateFormat(FormatterUtil.getDateFormat());
	
	private static final Logger logger = LogManager.getLogger(UTSettlementSubscriptionDetailComposer.class);
	
	private Div divTransaction;
	private Paging paging;
	/**
	 * Index of the first transaction on the current page; the renderer also increments it once per
	 * row to print the running number.
	 */
	private int offset;
	private int limit;
	/**
	 * Full result loaded in doAfterCompose; paging only slices this list and never queries the
	 * engine again.
	 */
	private List<Transaction> transactions;
	
	private Row rowBranchName;
	private Row rowSellingAgentName;
	private Column colTrxDate;
	
	/**
	 * Set from the "appType" argument; decides which name row and whether the date column are
	 * shown, and is passed on to the confirmation page.
	 */
	private short appType;
	
    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);
        // The window's parent must be an AbstractMainWindowSettlementAuthorization or this cast
        // fails; this window is handed to it via setWinRedDetail.
        parent = (AbstractMainWindowSettlementAuthorization)winUTSettlementDetail.getParent();
        parent.setWinRedDetail(winUTSettlementDetail);
        
        UUID categoryId = new UUID(0,0);
        // The "appType" argument must hold a Short for this cast and unboxing to succeed.
        appType = (short) arg.get("appType");
        // Selling-agent users see the branch row and no date column, and custodian users see the
        // selling-agent row and the date column; any other code leaves the visibility set by the
        // page.
        if (appType == ApplicationType.SELLINGAGENT.getCode()) {
            categoryId = (UUID) arg.get("branchId");
            rowBranchName.setVisible(true);
            rowSellingAgentName.setVisible(false);
            colTrxDate.setVisible(false);
        }
        else if (appType == ApplicationType.CUSTODIAN.getCode()) {
            categoryId = ((SellingAgent) arg.get("sellingAgent")).getSellingAgentId();
            rowBranchName.setVisible(false);
            rowSellingAgentName.setVisible(true);
            colTrxDate.setVisible(true);
        }
        
		UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		
		// The transaction-type code and the three TrxType codes go to the engine with the product
		// id, the pending-settlement status and the current user.
		int trxType = TransactionType.CREATE_REDEEM_UT_SETTLEMENT.getCode();
		List<Short> trxTypes = new ArrayList<Short>();
		trxTypes.add(TrxType.REDEMPTION.getCode());
		trxTypes.add(TrxType.DISBURSEMENT.getCode());
		trxTypes.add(TrxType.MATURITY.getCode());
		
		SettlementEngine settlementEngine = (SettlementEngine) ContextHelper.getApplicationContext().getBean("UTSettlementEngine"); 
		transactions = settlementEngine.listAllSettlementbyProductForApprovalIncoming((UUID)arg.get("productId"), ProcessStatus.PENDING_SETTLEMENT.getCode(), userId, trxType, trxTypes);
		
		// The renderer must be in place before the model is set below, because setting the model
		// renders the rows.
		gridResult.setRowRenderer(createGridRowRenderer());
	
        
        limit = getRecordSize();

        offset = 0;
        // The total comes from the full list while the page size is the configured record count,
        // so the pager shows ceil(size / limit) pages.
        paging.setTotalSize(transactions.size());
        paging.setPageSize(limit);
        paging.setActivePage(0);
        paging.setDetailed(true);
        paging.addEventListener("onPaging", new OnPagingEventListener());
        paging.setParent(divTransaction);

        List<Transaction> displayedTrx = new ArrayList<Transaction>();
        // Takes at most limit items from offset; with 25 transactions and limit 10 the first page
        // holds indices 0 to 9.
        for (int i = offset; i < offset + limit && i < transactions.size(); i++) {
            displayedTrx.add(transactions.get(i));
        }
        
        modelList = new ListModelList(displayedTrx);
        gridResult.setModel(modelList);       
    }
    
    /**
     * Sets every row checkbox on the current page to match the select-all box; it relies on the
     * renderer placing the checkbox as each row's first child.
     */
    public void onCheck$chkSelectAll(Event e){
    	List<Row> rows = gridResult.getRows().getChildren();

        for (Iterator<Row> iterator = rows.iterator(); iterator.hasNext();) {
	        Row row = iterator.next();
	        Checkbox checkbox = null;
	        Component child = row.getFirstChild();
	        if (child instanceof Checkbox) {
	        	checkbox = (Checkbox) child;
	        }
	        if (chkSelectAll.isChecked()) {
	        	checkbox.setChecked(true);
	        } else
	        	checkbox.setChecked(false);
        }
    	
    }

	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer(){

			private static final long serialVersionUID = -5287562867002847902L;

			@Override
			public void render(Row row, Object data) throws Exception {
		
				renderDataRow(row, (Transaction)data);
			}

			// Appends cells in a fixed order: checkbox, number, trx no, CIF, date, investment
			// account, settlement account (child 6), name, four amounts, two status cells, and the
			// note textbox last; the authorize and reject handlers read child 6 and the last child
			// by position.
			private void renderDataRow(Row row, final Transaction transaction) throws DraritorException {
				
				UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
				ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
				AccountEngine accountEngine = (AccountEngine) ContextHelper.getApplicationContext().getBean("accountEngine");
				 SettlementEngine settlementEngine = (SettlementEngine) ContextHelper.getApplicationContext().getBean("UTSettlementEngine");
				//Check Box
		        Checkbox cbDet = new Checkbox();
		 
		        cbDet.setValue(transaction.getTrxId().toString());
		        cbDet.setParent(row);
				
				//No
				new Label(++offset + "").setParent(row);
				
				//trxNo
				new Label(transaction.getTrxNo()).setParent(row);
				
				 // Cif No
		        new Label(transaction.getCifBank()).setParent(row);
		        
		        // Trx Date column
		        if (appType == ApplicationType.SELLINGAGENT.getCode()) {
    			    // An empty label is still added so later cells keep their positions.
    			    new Label().setParent(row); // column is hidden for selling agents
		        } else {
	                new Label(dateFormat.format(transaction.getTrxDate())).setParent(row);
		        }
		        
				
				//investment account no
				new Label(transaction.getInvAccountNo()).setParent(row);

				//settlement account no, taken from the submitted settlement history when present
				SettlementHistory settlementHistory = settlementEngine.getSettlementHistoryLookupByTrxIdAndResponseStatus(transaction.getTrxId(), SettlementStatus.Submitted.getCode());
				
				// A submitted settlement history overrides the transaction's own account number;
				// whichever is shown is what the authorize and reject handlers later copy back
				// onto the transaction.
				if (settlementHistory != null ){
					new Label(settlementHistory.getStlAccountNo()).setParent(row);
				}
				else{
					//account no
					Label lblAccountNo = new Label(transaction.getAccountNo());
					lblAccountNo.setParent(row);
				}
				
				StringBuffer sb = new StringBuffer();

		        // customer name
		        new Label(transaction.getCustomerFullName()).setParent(row);               
				
		        //net amount
		        new Label(numberFormatDecimal.format(transaction.getNetAmount())).setParent(row);
	        
		       			        
		        //Fee Amount
		        new Label(numberFormatDecimal.format(transaction.getFeeAmount())).setParent(row);
				        
		        //Tax Amount
		        new Label(numberFormatDecimal.format(transaction.getTaxAmount())).setParent(row);
		        
		        //Settlement Amount
		        new Label(numberFormatDecimal.format(transaction.getSettlementAmount())).setParent(row);
		        
				//Settlement Status  
		        if(transaction.getSettlementStatus() != null && transaction.getSettlementStatus() == SettlementStatus.FailedInActive.getCode()) {
		        	// A FailedInActive transaction shows the Submitted label first and its own
		        	// status second; other statuses show the status and a blank, and a null status
		        	// shows two blanks, so each branch adds exactly two cells.
		        	new Label(CommonFns.getLabel("enum.ut.settlement.STL_Submitted")).setParent(row);
					new Label(CommonFns.getLabel("enum.ut.settlement."+SettlementStatus.fromShort(transaction.getSettlementStatus()).getValue())).setParent(row);
		        }
		        else if(transaction.getSettlementStatus() != null){
		        	new Label(CommonFns.getLabel("enum.ut.settlement."+SettlementStatus.fromShort(transaction.getSettlementStatus()).getValue())).setParent(row);
	        		new Label("").setParent(row);
	        	}
	        	else{
	        		new Label("").setParent(row);
	        		new Label("").setParent(row);
	        	}
				
				//note
				Textbox txtBox = new Textbox();
				txtBox.setParent(row);				
		         
		        // After each check or uncheck the select-all box is recomputed from all rows on
		        // the current page.
		        cbDet.addEventListener("onCheck", new SerializableEventListener(){

					private static final long serialVersionUID = -6472466882171466986L;

					@Override
					public void onEvent(Event event) throws Exception {
				
						String eventName = event.getName();
						if (eventName.equals("onCheck")){
							List<Row> rows = gridResult.getRows().getChildren();
							
							if (doCheckAll(rows)){
								chkSelectAll.setChecked(true);
							}else{
								chkSelectAll.setChecked(false);
							}
							
						}
					}
		        	
		        });
		        
			}
		};
	}
	
	/**
	 * Returns true only when every row's checkbox is checked; an empty row list also gives true.
	 */
	boolean doCheckAll(List<Row> rows){
		
		boolean checked = true;
		
		for (Iterator<Row> iterator = rows.iterator(); iterator.hasNext();) {
	        Row row = iterator.next();
	        Checkbox checkbox = null;
	        Component child = row.getFirstChild();
	        if (child instanceof Checkbox) {
	        	checkbox = (Checkbox) child;
	        }
	        if (!checkbox.isChecked()) {
	        	checked = false;
	        }
        }
		
		return checked;
	}
	
	
	/**
	 * Returns true when at least one row is checked; an empty row list gives false.
	 */
	public boolean doValidate(List<Row> rows){
		
		boolean checked = false;
		
		for (Iterator<Row> iterator = rows.iterator(); iterator.hasNext();) {
	        Row row = iterator.next();
	        Checkbox checkbox = null;
	        Component child = row.getFirstChild();
	        if (child instanceof Checkbox) {
	        	checkbox = (Checkbox) child;
	        }
	        if (checkbox.isChecked()) {
	        	checked = true;
	        }
        }
		
		return checked;
	}
	
	
	public void onClick$btnBack(Event e) {
		
		backTo(parent.getWinRedPerProduct(), winUTSettlementDetail);
	
	}
	
	/**
	 * Hides the note-empty message in both outcomes and shows the no-checked message only when
	 * nothing is selected.
	 */
	public boolean doSettle(){
		List<Row> rows = gridResult.getRows().getChildren();
		if (doValidate(rows)){
			msgNoteEmpty.setVisible(false);
			msgNoChecked.setVisible(false);
			
			return true;
		}else{
			msgNoteEmpty.setVisible(false);
			msgNoChecked.setVisible(true);
		}
		return false;
	}
	
	/**
	 * Rejecting needs both a selection and a note on every selected row; if nothing is selected
	 * the note check is skipped.
	 */
	public boolean doReject(){
		List<Row> rows = gridResult.getRows().getChildren();
		if (doValidate(rows)){
			msgNoChecked.setVisible(false);
			if (doValidateNote(rows)){
				return true;	
			}
		}else{
			msgNoteEmpty.setVisible(false);
			msgNoChecked.setVisible(true);
		}
		
		return false;
	}
	
	public boolean doValidateNote(List<Row> rows){
		
		boolean check = true;
		
		for (Iterator<Row> iterator = rows.iterator(); iterator.hasNext();) {
	        Row row = iterator.next();
	        Checkbox checkbox = null;
	        Component child = row.getFirstChild();
	        if (child instanceof Checkbox) {
	        	checkbox = (Checkbox) child;
	        }
	        // The note textbox is read as the last child of the row, as placed by the renderer.
	        Textbox note = (Textbox) row.getLastChild();

	        // Short-circuit means unchecked rows' notes are never tested; the loop goes on past a
	        // failure so each checked row is passed to isEmptyTextbox with msgNoteEmpty.
	        if(checkbox.isChecked() && ComponentValidation.isEmptyTextbox(note, msgNoteEmpty)){
	        	check = false;
	        }
	        
        }
		return check;
	}
	
	public void onClick$btnAuthorize(Event e){ 

		Map<String, Object> args = new HashMap<String, Object>();
        args.put("zul", parent.getCreateZul());
        args.put("title", CommonFns.getLabel("lbl.ut.settlement.redemptionauthorizeconfirm"));
        args.put("button", AUTHORIZE);
        args.put("composer", parent.getRedPerConfirmComposer());
        args.put("productName", arg.get("productName"));
        args.put("branchName", arg.get("branchName"));
        args.put("sellingAgent", arg.get("sellingAgent"));
        args.put("appType", appType);
        
        // The confirmation page opens only when doSettle finds a checked row; otherwise the
        // arguments built above are dropped.
        if(doSettle()){
        	
	        List<Row> listRows = gridResult.getRows().getChildren();
	        List<Transaction> listTransaction = new ArrayList<>();
	
			Textbox txtNote = null;
			Checkbox chk = null;
			
	
	        for (int i = 0; i < listRows.size(); i++) {
				Row row = listRows.get(i);
				
				Component child = row.getFirstChild();
				if (child instanceof Checkbox) {
					chk = (Checkbox) child;
				}
				
				txtNote = (Textbox) row.getLastChild();

				if (chk.isChecked()) {
					// Row i and model item i are the same transaction because the rows are
					// rendered from modelList in order for the current page.
					Transaction transaction = (Transaction)modelList.get(i);
					transaction.setNote(txtNote.getValue());
					
					// Child 6 is the settlement account label, so the confirmation gets the
					// history account number when one was shown.
					Label label = (Label) row.getChildren().get(6);
					transaction.setAccountNo(label.getValue());
					
					listTransaction.add(transaction);
				}
			}
	        
	        args.put("listTransaction", listTransaction);
		
        // Only the current page's checked rows are passed, since rows on other pages are not
        // rendered.
        navigateTo(ResourceHelper.getUtResource("zul.utSettlementConfirm"), args, winUTSettlementDetail);
        }
		 
	}


	public void onClick$btnReject(Event e){
		Map<String, Object> args = new HashMap<String, Object>();
        args.put("zul", parent.getCreateZul());
        args.put("title", CommonFns.getLabel("lbl.ut.settlement.redemptionrejectconfirm"));
        args.put("button", REJECT);
        args.put("composer", parent.getRedPerConfirmComposer());
        args.put("productName", arg.get("productName"));
        args.put("branchName", arg.get("branchName"));
        args.put("sellingAgent", arg.get("sellingAgent"));
        args.put("appType", appType);
        
        // Differs from authorize in title, button value and the extra note check done by doReject.
        if (doReject()){

	        List<Row> listRows = gridResult.getRows().getChildren();
	        List<Transaction> listTransaction = new ArrayList<>();
	
			Textbox txtNote = null;
			Checkbox chk = null;
	
	        for (int i = 0; i < listRows.size(); i++) {
				Row row = listRows.get(i);
				
				Component child = row.getFirstChild();
				if (child instanceof Checkbox) {
					chk = (Checkbox) child;
				}
				
				txtNote = (Textbox) row.getLastChild();
				if (chk.isChecked()) {
					Transaction transaction = (Transaction)modelList.get(i);
					transaction.setNote(txtNote.getValue());
					
					Label label = (Label) row.getChildren().get(6);
					transaction.setAccountNo(label.getValue());
					
					listTransaction.add(transaction);
				}
			}
	        
	        args.put("listTransaction", listTransaction);
		
        navigateTo(ResourceHelper.getUtResource("zul.utSettlementConfirm"), args, winUTSettlementDetail);
        }
    }
	
	public final class OnPagingEventListener implements SerializableEventListener {

        private static final long serialVersionUID = -4275126160148229563L;

        @Override
        public void onEvent(Event event) throws Exception {
            final PagingEvent pe = (PagingEvent) event;
            int pageNo = pe.getActivePage();
            // Page index times page size, e.g. page index 2 with limit 10 gives offset 20.
            offset = pageNo * limit;

            refreshModel(offset);
            // Freshly rendered checkboxes start unchecked, so select-all is cleared to match the
            // new page.
            chkSelectAll.setChecked(false);
        }
    }
	
	/**
	 * Resets the shared offset before rendering so row numbers restart at the page start, then
	 * replaces the model with the slice from offset up to offset + limit or the list end.
	 */
	void refreshModel(int offset) {
        modelList.clear();
        this.offset = offset;

        List<Transaction> displayedTrx = new ArrayList<Transaction>();

        for (int i = offset; i < offset + limit && i < transactions.size(); i++) {
            displayedTrx.add(transactions.get(i));
        }

        paging.setTotalSize(transactions.size());
        modelList = new ListModelList(displayedTrx);
        gridResult.setModel(modelList);
    }

	/**
	 * Falls back to 10 rows per page when the record-per-page parameter lookup throws a
	 * DraritorException.
	 */
	private int getRecordSize() {
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
        int size = 10; // default

        try {
            SysParam sysParam = referenceLookupEngine.getSysParamById(SysParamId.RECORD_PER_PAGE);
            // The parameter value is parsed as a decimal int and becomes the page size.
            size = Integer.valueOf(sysParam.getParamValue()).intValue();
        } catch (DraritorException e) {
            logger.error(e.getMessage(), e);
        }

        return size;
    }
	
}
