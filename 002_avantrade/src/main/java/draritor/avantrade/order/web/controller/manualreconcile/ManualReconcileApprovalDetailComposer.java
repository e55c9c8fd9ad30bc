/*
 * Drives the approval detail screen for one manual reconcile. It reads the reconcile from the
 * serialized application data passed in arg, fills the header labels, and lists the transactions
 * in a paged grid whose columns depend on the transaction type. Which transactions are ticked is
 * kept in checkedTrx, which the row renderer, each row checkbox listener and the select-all
 * handler all update, so a tick is restored whenever a row is rendered again. Approve and reject
 * collect the ticked transactions through getCheckedRow, write them back into the application
 * data, and navigate to the confirmation page with the chosen action.
 */
package draritor.avantrade.order.web.controller.manualreconcile;

import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.order.model.domain.ManualReconcile;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Rows;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class ManualReconcileApprovalDetailComposer extends CommonComposer {
	
	private static final long serialVersionUID = 7995415378157576598L;
	/**
	 * Column metadata per transaction type, one entry per grid column after the checkbox. The
	 * header reads each entry at ManualReconcileUiConstants.IDX_META_HEADER, and each cell looks
	 * up the transaction map by the entry at IDX_META_KEY, so the header and the cells stay
	 * aligned only while both read the same array from getMeta.
	 */
	private static final String[][] FI_BUY_META = {
        {"lbl.order.manualreconcile.contractnobookingno", "CONTRACT_NO_BOOKING_NO", "LABEL_TEXT"},
        {"lbl.order.manualreconcile.investmentaccount", "INVESTMENT_ACCOUNT", "LABEL_TEXT"},
        {"lbl.order.manualreconcile.currency", "CURRENCY", "LABEL_TEXT"},
        {"lbl.order.manualreconcile.accruedinterest", "ACCRUED_INTEREST", "LABEL_DECIMAL"},
        {"lbl.order.manualreconcile.principal", "PRINCIPAL", "LABEL_DECIMAL"}
    };
    private static final String[][] FI_SELL_META = {
        {"lbl.order.manualreconcile.contractnobookingno", "CONTRACT_NO_BOOKING_NO", "LABEL_TEXT"},
        {"lbl.order.manualreconcile.investmentaccount", "INVESTMENT_ACCOUNT", "LABEL_TEXT"},
        {"lbl.order.manualreconcile.currency", "CURRENCY", "LABEL_TEXT"},
        {"lbl.order.manualreconcile.accruedinterest", "ACCRUED_INTEREST", "LABEL_DECIMAL"},
        {"lbl.order.manualreconcile.principal", "PRINCIPAL", "LABEL_DECIMAL"}
    };
    private static final String[][] FI_COUPON_PAYMENT_META = {
        {"lbl.order.manualreconcile.contractnobookingno", "CONTRACT_NO_BOOKING_NO", "LABEL_TEXT"},
        {"lbl.order.manualreconcile.investmentaccount", "INVESTMENT_ACCOUNT", "LABEL_TEXT"},
        {"lbl.order.manualreconcile.currency", "CURRENCY", "LABEL_TEXT"},
        {"lbl.order.manualreconcile.accruedinterest", "ACCRUED_INTEREST", "LABEL_DECIMAL"}
    };
    private static final String[][] FI_MATURITY_META = {
        {"lbl.order.manualreconcile.contractnobookingno", "CONTRACT_NO_BOOKING_NO", "LABEL_TEXT"},
        {"lbl.order.manualreconcile.investmentaccount", "INVESTMENT_ACCOUNT", "LABEL_TEXT"},
        {"lbl.order.manualreconcile.currency", "CURRENCY", "LABEL_TEXT"},
        {"lbl.order.manualreconcile.principal", "PRINCIPAL", "LABEL_DECIMAL"}
    };
    private static final String[][] UT_SUBSCRIPTION_META = {
        {"lbl.order.manualreconcile.transactionno", "TRANSACTION_NO", "LABEL_TEXT"},
        {"lbl.order.manualreconcile.investmentaccount", "INVESTMENT_ACCOUNT", "LABEL_TEXT"},
        {"lbl.order.manualreconcile.currency", "CURRENCY", "LABEL_TEXT"},
        {"lbl.order.manualreconcile.amount", "AMOUNT", "LABEL_DECIMAL"},
        {"lbl.order.manualreconcile.unit", "UNIT", "LABEL_DECIMAL"},
        {"lbl.order.manualreconcile.feeamount", "FEE_AMOUNT", "LABEL_DECIMAL"}
    };
    private static final String[][] UT_REDEMPTION_META = {
        {"lbl.order.manualreconcile.transactionno", "TRANSACTION_NO", "LABEL_TEXT"},
        {"lbl.order.manualreconcile.investmentaccount", "INVESTMENT_ACCOUNT", "LABEL_TEXT"},
        {"lbl.order.manualreconcile.currency", "CURRENCY", "LABEL_TEXT"},
        {"lbl.order.manualreconcile.amount", "AMOUNT", "LABEL_DECIMAL"},
        {"lbl.order.manualreconcile.unit", "UNIT", "LABEL_DECIMAL"},
        {"lbl.order.manualreconcile.feeamount", "FEE_AMOUNT", "LABEL_DECIMAL"}
    };
    private static final String[][] UT_SWITCHING_META = {
        {"lbl.order.manualreconcile.transactionno", "TRANSACTION_NO", "LABEL_TEXT"},
        {"lbl.order.manualreconcile.investmentaccount", "INVESTMENT_ACCOUNT", "LABEL_TEXT"},
        {"lbl.order.manualreconcile.currency", "CURRENCY", "LABEL_TEXT"},
        {"lbl.order.manualreconcile.amount", "AMOUNT", "LABEL_DECIMAL"},
        {"lbl.order.manualreconcile.unit", "UNIT", "LABEL_DECIMAL"},
        {"lbl.order.manualreconcile.feeamount", "FEE_AMOUNT", "LABEL_DECIMAL"}
    };

	/**
	 * The window that holds this detail window; doAfterCompose registers this window with it as
	 * its confirm window.
	 */
	private AbstractMainWindowSearch parent;
	private Window winManualReconcileApproval;
	private Window winManualReconcileApprovalDetail;
	
	private Label errorMessage;
	private Label errUnchecked;
	private Label errRejectionNoteEmpty;
	private Label transactionDate;
	private Label productCategory;
	private Label custody;
	private Label issuer;
	private Label productName;
	private Label transactionType;
	
	
	protected Div divSearchResult;
	private Grid gridSearchResult;
	private Checkbox chkAll;
	private Paging paging;
	private Textbox txtRejectionNote;
	
	private ManualReconcile manualReconcile;
	/**
	 * Holds the transactions picked by the last approve or reject click. getCheckedRow appends to
	 * this same list, so it is cleared before each collection.
	 */
	private List<Map<String, Object>> manualReconcileTrx = new ArrayList<Map<String, Object>>();
	/**
	 * Transaction maps currently ticked. HashSet matching uses Map equality, so two transactions
	 * with identical entries count as one and are ticked or unticked together.
	 */
	private Set<Object> checkedTrx = new HashSet<Object>();
	
	private static final org.apache.log4j.Logger log = Logger.getLogger(ManualReconcileApprovalDetailComposer.class);	
	
	@SuppressWarnings("unchecked")
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The cast assumes the detail window sits inside an AbstractMainWindowSearch; any other
		// parent throws ClassCastException here.
		parent = (AbstractMainWindowSearch) winManualReconcileApprovalDetail.getParent();
        parent.setWinConfirm(winManualReconcileApprovalDetail);
        AVMApplicationData avmApplicationData = (AVMApplicationData) this.arg.get("AVM_APPLICATION_DATA");
        // This deserialized copy backs the grid, the renderer's column choice and getCheckedRow;
        // the action handlers deserialize their own copy instead of changing this one.
        manualReconcile =(ManualReconcile) Serialization.deserializedObject(avmApplicationData.getSerializedData());
		// The select-all checkbox keeps the first column; the other columns follow the reconcile's
		// transaction type, so a fixed-income reconcile shows its contract, interest and principal.
		List<Object> header = new ArrayList<Object>();
		header.add(chkAll);
		for (String[] column : getMeta(manualReconcile.getTransactionType())) {
			header.add(column[ManualReconcileUiConstants.IDX_META_HEADER]);
		}
		ManualReconcileUiUtils.renderGridHeader(gridSearchResult, header.toArray());
		gridSearchResult.setRowRenderer(createGridRowRenderer());
		List<Map<String, Object>> trxs = manualReconcile.getTransactions();
		ListModelList modelList = new ListModelList(trxs);
		gridSearchResult.setModel(modelList);
		paging.setDetailed(true);
        // The page size comes from ManualReconcileUiUtils. The paging listener is attached only
        // when the reconcile has a transaction list.
        paging.setPageSize(ManualReconcileUiUtils.getPageSize());
        if(manualReconcile.getTransactions() != null) {	
        	paging.addEventListener("onPaging", new StaticDataPagingEventListener<Map<String,Object>>(gridSearchResult, paging, manualReconcile.getTransactions()));
        }
        transactionDate.setValue(FormatterUtil.stringFrom(manualReconcile.getTransactionDate()));
        productCategory.setValue(ManualReconcileUiUtils.getLookupLabel(manualReconcile.getProductCategory()));
        custody.setValue(manualReconcile.getCustodyName());
        issuer.setValue(manualReconcile.getIssuerName());
        productName.setValue(manualReconcile.getProductName());
        transactionType.setValue(ManualReconcileUiUtils.getLookupLabel(manualReconcile.getTransactionType()));
	}
	
	public void onClick$btnBack(Event e){
		// Leaves without changing the application data; ticked rows are not carried back to the
		// list window.
		backTo(winManualReconcileApproval, winManualReconcileApprovalDetail);
	}
	
	public void onClick$btnApprove(Event e) {		
		// Clearing is required because getCheckedRow appends to this list. For example, with two
		// rows ticked, a reject that fails on an empty note followed by a second click would
		// otherwise yield four entries.
		if(!manualReconcileTrx.isEmpty()) {
    		manualReconcileTrx.clear();
    	}
    	// getCheckedRow returns manualReconcileTrx itself, so this assignment keeps the same list
    	// object.
    	manualReconcileTrx = getCheckedRow();
		Boolean flag = true;
		if(manualReconcileTrx.isEmpty()) {
			errUnchecked.setVisible(true);
			flag = false; 
		}
		
		if(flag) {
			AVMApplicationData avmApplicationData = (AVMApplicationData) this.arg.get("AVM_APPLICATION_DATA");
			// A fresh copy is changed so that manualReconcile keeps the full transaction list that
			// the grid and getCheckedRow read.
			ManualReconcile mnlReconcile =(ManualReconcile) Serialization.deserializedObject(avmApplicationData.getSerializedData());
			mnlReconcile.setTransactions(manualReconcileTrx);
			// This writes into the same AVMApplicationData held in this.arg, so from here on its
			// serialized reconcile carries only the selected transactions.
			avmApplicationData.setSerializedData(Serialization.serializeObject(mnlReconcile));
			Map<String, Object> arg = new HashMap<String, Object>();
			arg.put("AVM_APPLICATION_DATA", avmApplicationData);
        	arg.put("action", "approve");
        	navigateTo(ResourceHelper.getOrderResource("zul.manualReconcileApprovalConfirmation"), arg, winManualReconcileApprovalDetail);
        	
		}
			
	}
	
	public void onClick$btnReject(Event e) {
		if(!manualReconcileTrx.isEmpty()) {
    		manualReconcileTrx.clear();
    	}
    	manualReconcileTrx = getCheckedRow();
		Boolean flag = true;
		if(manualReconcileTrx.isEmpty()) {
			errUnchecked.setVisible(true);
			flag = false; 
		}
		
		// Both checks always run, so the unchecked error and the empty-note error can show
		// together on one click.
		if(ComponentValidation.isEmptyTextbox(txtRejectionNote, errRejectionNoteEmpty)){
			errRejectionNoteEmpty.setVisible(true);
			flag = false;
		}
		
		if(flag) {
			AVMApplicationData avmApplicationData = (AVMApplicationData) this.arg.get("AVM_APPLICATION_DATA");
			ManualReconcile mnlReconcile =(ManualReconcile) Serialization.deserializedObject(avmApplicationData.getSerializedData());
			mnlReconcile.setTransactions(manualReconcileTrx);
			avmApplicationData.setSerializedData(Serialization.serializeObject(mnlReconcile));
			Map<String, Object> arg = new HashMap<String, Object>();
			arg.put("AVM_APPLICATION_DATA", avmApplicationData);
        	arg.put("action", "reject");
        	// The note is passed as typed; only emptiness is checked before navigating.
        	arg.put("rejectionNotes", txtRejectionNote.getValue());
        	navigateTo(ResourceHelper.getOrderResource("zul.manualReconcileApprovalConfirmation"), arg, winManualReconcileApprovalDetail);
        	
		}
	}

	@SuppressWarnings("unchecked")
	protected SerializableRowRenderer createGridRowRenderer() {
		// Each row is built from one transaction map with the current reconcile's meta. It reads
		// checkedTrx, so a row drawn again after paging comes back with its earlier tick.
		return new SerializableRowRenderer() {  		
			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Map<String, Object>) data);
			}
			
	      
	        // The checkbox must be the row's first child, which onCheck$chkAll relies on, and the
	        // row keeps its transaction as its value. The cells follow the same meta as the header,
	        // and a key missing from the row map shows an empty cell.
	        private void renderDataRow(Row row, Map<String, Object> data) {
	        	row.setValue(data);
	        	final Checkbox chk = new Checkbox();
	        	// Restores the tick from checkedTrx, because rows are rebuilt whenever the grid
	        	// renders them again.
	        	chk.setChecked(checkedTrx.contains(data));
				chk.addEventListener("onCheck", new SerializableEventListener() {

					@Override
					public void onEvent(Event event) throws Exception {
						Checkbox chk = (Checkbox) event.getTarget();
						// Reads the transaction from the row's value rather than the captured map,
						// and it matches the map stored by row.setValue(data).
						if (chk.isChecked())
							checkedTrx.add(((Row) chk.getParent()).getValue());
						else
							checkedTrx.remove(((Row) chk.getParent()).getValue());
						// Unticking any single row also unticks select-all; ticking every row by
						// hand does not tick it.
						if (!chk.isChecked())
							chkAll.setChecked(false);

					}
				});
				chk.setParent(row);
				
	        	for (String[] column : getMeta(manualReconcile.getTransactionType())) {
	        		Object value = data.get(column[ManualReconcileUiConstants.IDX_META_KEY]);
	        		// A null or missing value shows as an empty cell; any other value is shown by
	        		// its toString.
	        		new Label(value == null ? "" : value.toString()).setParent(row);
	        	}
	            
	           	
	        }
		};
	}
	
	/**
	 * The columns of a transaction type: BUY, SELL, COUPON and MATURITY are fixed income, the
	 * others unit trust. An unknown type returns null.
	 */
	public String[][] getMeta(String transactionType) {
		if ("BUY".equals(transactionType)) {
			return FI_BUY_META;
		} else if ("SELL".equals(transactionType)) {
			return FI_SELL_META;
		} else if ("COUPON".equals(transactionType)) {
			return FI_COUPON_PAYMENT_META;
		} else if ("MATURITY".equals(transactionType)) {
			return FI_MATURITY_META;
		} else if ("SUBSCRIPTION".equals(transactionType)) {
			return UT_SUBSCRIPTION_META;
		} else if ("REDEMPTION".equals(transactionType) || "REDEEMED_DIVIDEND".equals(transactionType) || "DISBURSEMENT".equals(transactionType)) {
			return UT_REDEMPTION_META;
		} else if ("SWITCHING".equals(transactionType)) {
			return UT_SWITCHING_META;
		}
		return null;
	}

	/**
	 * This walks the transactions and appends every one checked on any page to
	 * manualReconcileTrx, then returns that field itself rather than a new list. Callers must
	 * clear it before calling.
	 */
	public List<Map<String, Object>> getCheckedRow() {
		// Walks the reconcile's own list, so the result follows grid order rather than the order
		// in which boxes were ticked. For example, ticking rows three then one yields row one,
		// then row three.
		if (manualReconcile.getTransactions() != null) {
			for (Map<String, Object> trx : manualReconcile.getTransactions()) {
				if (checkedTrx.contains(trx)) {
					// Logs the TRANSACTION_NO entry of each picked transaction; fixed-income maps
					// may not have that key, in which case null is logged.
					log.info("trxNo: "+ trx.get("TRANSACTION_NO"));
					manualReconcileTrx.add(trx);
				}
			}
		}
		return manualReconcileTrx;
	}

	public void onCheck$chkAll(Event e) {
		// Only the Row children present in the grid now are touched. Transactions with no rendered
		// row keep whatever state checkedTrx already has for them.
		Rows rows = gridSearchResult.getRows();
		List<Row> rowList = rows.getChildren();
		for (Row row : rowList) {
			// Relies on the renderer adding the checkbox as the row's first child; adding any
			// other component first would make this cast fail.
			Checkbox cb = (Checkbox) row.getFirstChild();
			cb.setChecked(chkAll.isChecked());
			if (cb.isChecked())
				checkedTrx.add(row.getValue());
			else
				checkedTrx.remove(row.getValue());
		}
	}
}
