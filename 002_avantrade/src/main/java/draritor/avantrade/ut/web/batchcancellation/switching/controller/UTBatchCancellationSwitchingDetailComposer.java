/*
 * Shows today's ORDERED switching-out orders for a product, paired with a switching-in product, in
 * a paged grid, and lets the user tick rows, enter a note on each, and move to a confirmation
 * page. doAfterCompose loads the full transaction list once and shows the first page.
 * OnPagingEventListener and refreshModel then cut later pages out of that same list, and they
 * reset the footer totals and the select-all box each time. The row renderer builds one checkbox,
 * a set of labels and one note textbox per row, in a fixed order. The select-all, validation and
 * cancellation methods all rely on that order, reading the first and last child of each row.
 */
package draritor.avantrade.ut.web.batchcancellation.switching.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowBatch;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.constant.TransactionFlowStatus;
import draritor.avantrade.foundation.model.domain.InvestmentAccount;
import draritor.avantrade.foundation.model.domain.SellingAgent;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.AccountEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.SellingAgentEngine;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.engine.BatchOrderCancellationEngine;
import draritor.avantrade.ut.model.engine.TransactionEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.avantrade.ut.web.settlement.subscription.controller.UTSettlementSubscriptionDetailComposer;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Column;
import org.zkoss.zul.Div;
import org.zkoss.zul.Footer;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

/** 
* <p>
* UTBatchCancellationSwitchingDetailComposer is to handle event in UT Batch Cancellation Switching Detail
* </p>
*/
public class UTBatchCancellationSwitchingDetailComposer extends CommonGridComposer {
	private static final long serialVersionUID = 7178934706559596695L;
	private Window winUTBatchCancellationSwitchingDetail;
	private AbstractMainWindowBatch parent;
	private Checkbox chkSelectAll;
	private Label errCheckEmpty;
	private Label errNoteEmpty;
	/**
	 * Running totals for the rows on the current page only, not for the whole list; doAfterCompose
	 * and refreshModel rebuild them whenever the page changes.
	 */
	private BigDecimal totalUnit;
	private BigDecimal totalNetAmount;
	private BigDecimal totalFeeAmount;
	private Label lblTotalUnit;
	private Label lblTotalNetAmount;
	private Label lblTotalFeeAmount;
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	/**
	 * Format taken from a UT resource key; refreshModel uses it for the page totals instead of a
	 * format based on the product.
	 */
	private final NumberFormat numberFormatDecimal = new DecimalFormat(ResourceHelper.getUtResource(NOMINAL_FORMAT_PROPERTIES));	
	private static final Logger logger = LogManager.getLogger(UTSettlementSubscriptionDetailComposer.class); 
	private Div divTransaction;
	private Paging paging;
	/**
	 * Index of the first transaction on the current page. renderDataRow also uses it as a row
	 * counter, raising it by one for each rendered row.
	 */
	private int offset;
	/**
	 * Page size, read once from the RECORD_PER_PAGE system parameter through getRecordSize.
	 */
	private int limit;
	/**
	 * Full result list, loaded once in doAfterCompose; each page is a slice of it, so moving
	 * between pages never queries the engine again.
	 */
	private List<Transaction> transactions;
	/**
	 * Application mode from the APPLICATION_TYPE system parameter. It decides which columns are
	 * visible and which cells the renderer fills.
	 */
	private short appType;
	private Column colSellingAgent;
	private Column colBranchName;
	private Column colTransactionDate;
	private Footer span;
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
	
	@SuppressWarnings("unchecked")
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		// The superclass must finish composing first, because the wired components (gridResult,
		// paging, the columns, the labels) are used straight after.
		super.doAfterCompose(comp);
		
		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper
				.getApplicationContext().getBean("UTTransactionEngine");
		
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		
		// Short.valueOf throws NumberFormatException if the parameter value is not numeric; that
		// exception is not caught here.
		this.appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());
		
		// Selling-agent mode hides the date and selling-agent columns, so the footer spans 6
		// columns instead of the 7 used in custodian mode. If the mode matches neither code,
		// column visibility is left as it is.
		if(appType == ApplicationType.SELLINGAGENT.getCode()) {
			colSellingAgent.setVisible(false);
			colBranchName.setVisible(true);
			colTransactionDate.setVisible(false);
			span.setSpan(6);
		} else if (appType == ApplicationType.CUSTODIAN.getCode()) {
			colSellingAgent.setVisible(true);
			colBranchName.setVisible(false);
			colTransactionDate.setVisible(true);
			span.setSpan(7);
		}

		BatchOrderCancellationEngine batchOrderCancellationEngine = (BatchOrderCancellationEngine)ContextHelper.getApplicationContext().getBean("UTBatchOrderCancellationEngine");
		// The parent window must be an AbstractMainWindowBatch. Registering this window with it as
		// the detail window lets it navigate back to this screen.
		parent = (AbstractMainWindowBatch) winUTBatchCancellationSwitchingDetail.getParent();
		parent.setWinDetail(winUTBatchCancellationSwitchingDetail);
		
		// Filters orders by product, ORDERED status, switching-out type and today's date with the
		// time removed, and passes the switching-in product and type for the paired leg. Both
		// product ids come from the arguments of the caller.
		transactions = batchOrderCancellationEngine.
				listTrxForBatchCancellationSwitching((UUID) arg.get("productId"),
													  TransactionFlowStatus.ORDERED.getCode(), 
													  TrxType.SWITCHING_OUT.getCode(),
													  DateUtil.getDateOnly(new Date()),
													  (UUID)arg.get("productIdIn"),
													  TrxType.SWITCHING_IN.getCode());

		// The renderer has to be set before the model, so that the rows built from that model go
		// through renderDataRow.
		gridResult.setRowRenderer(createGridRowRenderer());	
		
		limit = this.getRecordSize();
		offset = 0;

		// Paging is manual: total size is the whole list, while the grid model holds only one
		// page. The component is moved into divTransaction so it sits inside that container.
		paging.setTotalSize(transactions.size());
        paging.setPageSize(limit);
        paging.setActivePage(0);
        paging.setDetailed(true);
        paging.addEventListener("onPaging", new OnPagingEventListener());
        paging.setParent(divTransaction);
        
        List<Transaction> displayedTrx = new ArrayList<Transaction>();
        // Slices one page. For example, with 25 transactions, limit 10 and offset 20, i runs from
        // 20 to 24, so the last page has five rows.
        for(int i = offset; i < offset+limit && i < transactions.size(); i++) {
        		displayedTrx.add(transactions.get(i));
        } 
		
        modelList = new ListModelList(displayedTrx);
		gridResult.setModel(modelList);
		
		totalUnit = BigDecimal.ZERO;
		totalNetAmount = BigDecimal.ZERO;
		totalFeeAmount = BigDecimal.ZERO;
		
		// The labels are rewritten on every pass. The values left at the end use the decimal
		// formats of the product of the last transaction on the page. For an empty page the loop
		// does not run and the labels are not set.
		for(Transaction transaction : displayedTrx) {			
			totalUnit = totalUnit.add(transaction.getOrderUnit());
			totalNetAmount = totalNetAmount.add(transaction.getNetAmount());
			totalFeeAmount = totalFeeAmount.add(transaction.getFeeAmount());
			Product product = transactionEngine.getProductById(transaction.getProductId());
			
			String formatAmount = FormatterUtil.getDecimalFormat(product.getAmountDecimal());
			String formatUnit = FormatterUtil.getDecimalFormat(product.getUnitDecimal());
			NumberFormat numberFormatDecimal = new DecimalFormat(formatAmount.toString());
			NumberFormat numberFormatInteger = new DecimalFormat(formatUnit.toString());	
			
			lblTotalUnit.setValue(numberFormatInteger.format(totalUnit));
			lblTotalNetAmount.setValue(numberFormatDecimal.format(totalNetAmount));
			lblTotalFeeAmount.setValue(numberFormatDecimal.format(totalFeeAmount));
			
		}
	}
	
	/**
	 * <p>
	 * Listener to process checking all checkbox for checking all detail
	 * </p>
	 * 
	 * @param Event e
	 */
	public void onCheck$chkSelectAll(Event e){
		// Relies on each row's first child being the checkbox that renderDataRow adds first. Only
		// rows on the current page exist, so only those are ticked or cleared.
		List<Row> rows = gridResult.getRows().getChildren();
		for(Iterator<Row> iterator = rows.iterator();iterator.hasNext();){
			Row row = iterator.next();
			Checkbox checkbox = null;
			Component child = row.getFirstChild();
			if(child instanceof Checkbox){
				checkbox = (Checkbox)child;
			}			            
			if(chkSelectAll.isChecked()){
				checkbox.setChecked(true);
			}else{
				checkbox.setChecked(false);
			}
		}
	}
	
	/**
	 * <p>This method is used to render grid body dynamically into grid.</p>
	 * @return SerializableRowRenderer
	 */
	protected SerializableRowRenderer createGridRowRenderer(){
		// The anonymous renderer reads appType, sdf, offset, gridResult and chkSelectAll from the
		// enclosing composer. The number and order of cells it adds must match the grid's columns.
		return new SerializableRowRenderer(){
			
			private static final long serialVersionUID = 8191033342205402826L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Transaction)data);		
			}	
							
			// The engines are looked up from the application context each time a row is rendered,
			// not once per page.
			private void renderDataRow(Row row, Transaction transaction) throws DraritorException {
				TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
				AccountEngine accountEngine = (AccountEngine) ContextHelper.getApplicationContext().getBean("accountEngine");
				UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
				ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
				// The checkbox must stay the first child and the textbox the last. The select-all,
				// validation and cancellation code finds them by position.
				Checkbox cbDet = new Checkbox();
				cbDet.setParent(row);	
				// Pre-increment numbers the rows from offset + 1. On page 2 with limit 10, offset
				// is 10 and the rows show 11 to 20. It also changes the offset field itself.
				new Label(++offset + "").setParent(row);
				new Label(transaction.getTrxNo()).setParent(row);
				// The date cell is always added, even in selling-agent mode where its column is
				// hidden, so the cell count does not depend on the mode.
				new Label(sdf.format(transaction.getTrxDate())).setParent(row);
				String cif = utReferenceLookupEngine.getCustomerById(transaction.getCustomerId()).getCifBank();
				new Label(cif).setParent(row);				
				InvestmentAccount invAcc = accountEngine.loadInvestmentAccount(transaction.getInvAccountId());
				new Label(invAcc.getInvAccountNo()).setParent(row);
				new Label(invAcc.getInvAccountName()).setParent(row);		
				// Each mode adds two cells, one filled and one empty, so the later cells still
				// line up with the same columns. In selling-agent mode the branch name comes
				// first; in custodian mode the selling-agent name comes second.
				if(appType==ApplicationType.SELLINGAGENT.getCode()){
					String branchName = referenceLookupEngine.getBranchById(transaction.getTrxBranchId()).getBranchName();
					new Label(branchName).setParent(row);				
					new Label("").setParent(row);	
				}
				else if(appType==ApplicationType.CUSTODIAN.getCode()){
				    SellingAgentEngine sellingAgentEngine=(SellingAgentEngine)ContextHelper.getApplicationContext().getBean("sellingAgentEngine");
					SellingAgent sa =sellingAgentEngine.getSellingAgentById(transaction.getSellingAgentId());
				    new Label("").setParent(row);
					// A selling agent that cannot be found is shown as an empty string, not an
					// error.
					new Label(null==sa?"":sa.getDisplayName()).setParent(row);			
				}
				// Unit and amount precision come from the transaction's own product, so rows for
				// different products can show different numbers of decimal places.
				Product product = transactionEngine.getProductById(transaction.getProductId());
				
				String formatAmount = FormatterUtil.getDecimalFormat(product.getAmountDecimal());
				String formatUnit = FormatterUtil.getDecimalFormat(product.getUnitDecimal());
				NumberFormat numberFormatDecimal = new DecimalFormat(formatAmount.toString());
				NumberFormat numberFormatInteger = new DecimalFormat(formatUnit.toString());		
				
				new Label(numberFormatInteger.format(transaction.getOrderUnit())).setParent(row);
				new Label(numberFormatDecimal.format(transaction.getNetAmount())).setParent(row);
				new Label(numberFormatDecimal.format(transaction.getFeeAmount())).setParent(row);
				
				// An empty note textbox, added last; doValidateNote and onClick$btnCancellation
				// read it as row.getLastChild().
				new Textbox().setParent(row);
				
				// Each row's checkbox updates the select-all box: it is set only when every row on
				// the current page is checked after this change.
				cbDet.addEventListener("onCheck",new SerializableEventListener(){
					
					private static final long serialVersionUID = 3432292826795340853L;

					@SuppressWarnings("unchecked")
					@Override
					public void onEvent(Event event) throws Exception {	
						String eventName = event.getName();
						if (eventName.equals("onCheck")) {
							List<Row> rows = gridResult.getRows().getChildren();
							if(doCheckAll(rows)){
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
	 * <p>
	 * Method to process checking all detail
	 * </p>
	 * @param rows
	 * @return
	 */
	boolean doCheckAll(List<Row> rows){
		// Starts true and turns false at the first unchecked row, so an empty list of rows gives
		// true.
		boolean checked = true;
		for(Row row:rows){
			Checkbox checkbox = null;
			Component child = row.getFirstChild();
			if(child instanceof Checkbox){
				checkbox = (Checkbox)child;
			}
			if(!checkbox.isChecked()){
				checked = false;
			}
		}		
		return checked;
	}
	
	/**
	 * <p>
	 * Method to process validation in detail list
	 * </p>
	 * @param rows
	 * @return
	 */
	public boolean doValidate(List<Row> rows){
		// True as soon as any row is checked; an empty list of rows gives false.
		boolean checked = false;
		for(Row row:rows){
			Checkbox checkbox = null;
			Component child = row.getFirstChild();
			if(child instanceof Checkbox){
				checkbox = (Checkbox)child;
			}
			if(checkbox.isChecked()){
				checked = true;
			}
		}		
		return checked;
	}
	
	/**
	 * <p>
	 * Listener to go back to the initiate window
	 * </p>
	 * 
	 * @param Event e
	 */
	public void onClick$btnBack(Event e){
		// Hands control back to the parent's initiate window and leaves this detail window.
		backTo(parent.getWinInitiate(), winUTBatchCancellationSwitchingDetail);
	}
	
	/**
	 * <p>
	 * Method to validate the selected detail and its notes
	 * </p>
	 * @return
	 */
	public boolean doBatch(){
		// Validation happens in two steps: at least one row must be ticked, then every ticked row
		// needs a note. The no-selection error is shown only when nothing is ticked.
		List<Row> rows =  gridResult.getRows().getChildren();		
		if(doValidate(rows)){
			errCheckEmpty.setVisible(false);			
			if(doValidateNote(rows)){ 
				return true;
			}else{
				return false;
			}
		}
		else{
			// Clears any note error left from an earlier attempt, so only the no-selection error
			// stays visible.
			errNoteEmpty.setVisible(false);
			errCheckEmpty.setVisible(true);			
			return false;
		}
	}
	
	/**
	 * <p>
	 * Method to validate note
	 * </p>
	 * @param rows
	 * @return
	 */
	public boolean doValidateNote(List<Row> rows){
		// The loop does not stop at the first failure, so every ticked row goes to the empty-note
		// check. Unticked rows are never checked, because of the short-circuit &&.
		boolean check = true;		
		for(Row row:rows){
			// These are plain casts based on position: the first child must be the checkbox and
			// the last the textbox, or a ClassCastException is thrown.
			Checkbox checkbox = (Checkbox)row.getFirstChild();
			Textbox note = (Textbox)row.getLastChild();
			if(checkbox.isChecked() && ComponentValidation.isEmptyTextbox(note,errNoteEmpty)){
				check = false;
			}
		}
		return check;
	}
	
	
	/**
	 * <p>
	 * Listener to process cancellation of the selected transactions
	 * </p>
	 * 
	 * @param Event e
	 */
	public void onClick$btnCancellation(Event e){
		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper
				.getApplicationContext().getBean("UTTransactionEngine");
		// Passes the product and session details from the arguments of this window on to the
		// confirmation page, and adds the mode.
		Map<String,Object> args = new HashMap<String,Object>();
		args.put("transactionTime",arg.get("transactionTime"));
		args.put("transactionDate",arg.get("transactionDate"));
		args.put("productCode", arg.get("productCode"));
		args.put("isinCode", arg.get("isinCode"));
		args.put("productName", arg.get("productName"));
		args.put("cutOffTime", arg.get("cutOffTime"));	
		args.put("issuer", arg.get("issuer"));
		args.put("currency", arg.get("currency"));
		args.put("appType",this.appType);

		// Nothing is collected or navigated unless at least one row is ticked and each ticked row
		// has a note.
		if(doBatch()){
			List<Row> listRows = gridResult.getRows().getChildren();
			List<Transaction> listTransaction = new ArrayList<Transaction>();
			Textbox txtNote = null;
			Checkbox chk = null;
			Component child = null;
			BigDecimal totalSelectedUnit = BigDecimal.ZERO;
			BigDecimal totalSelectedNetAmount = BigDecimal.ZERO;
			BigDecimal totalSelectedFeeAmount = BigDecimal.ZERO;
			int numberOfTransaction = 0;
			
			// Row index i lines up with modelList index i, because both hold the same page in the
			// same order. This works only while the grid shows the current model unsorted.
			for(		int i = 0 ; i < listRows.size() ; i++){
						Row row = listRows.get(i);
							child = row.getFirstChild();
								if(child instanceof Checkbox){
									chk = (Checkbox)child;
								}
							txtNote = (Textbox)row.getLastChild();				
							if(chk.isChecked()){
								numberOfTransaction += 1;
								// The note is written onto the Transaction object held in the
								// model, and the same object goes into listTransaction for the
								// confirmation page.
								Transaction transaction =(Transaction) modelList.get(i);
								transaction.setNote(txtNote.getValue());
								totalSelectedUnit = totalSelectedUnit.add(transaction.getOrderUnit());
								totalSelectedNetAmount = totalSelectedNetAmount.add(transaction.getNetAmount());
								totalSelectedFeeAmount = totalSelectedFeeAmount.add(transaction.getFeeAmount());
								listTransaction.add(transaction);
								// The totals are formatted again for each ticked row, so the final
								// strings use the formats of the last ticked transaction's
								// product. If the product lookup throws DraritorException, it is
								// logged and the totals formatted earlier stay in args.
								try {									
									Product product = transactionEngine.getProductById(transaction.getProductId());
									
									String formatAmount = FormatterUtil.getDecimalFormat(product.getAmountDecimal());
									String formatUnit = FormatterUtil.getDecimalFormat(product.getUnitDecimal());
									NumberFormat numberFormatDecimal = new DecimalFormat(formatAmount.toString());
									NumberFormat numberFormatInteger = new DecimalFormat(formatUnit.toString());
									
									args.put("totalNetAmount",numberFormatDecimal.format(totalSelectedNetAmount));
									args.put("totalFeeAmount",numberFormatDecimal.format(totalSelectedFeeAmount));
									args.put("totalUnit",numberFormatInteger.format(totalSelectedUnit));
								}catch (DraritorException e1) {
									logger.error(e1.getMessage(),e1);
								}	
							}
						}			
			
				 // Only ticked rows from the current page are sent; ticked rows on other pages are
				 // lost when the page changes, because those rows are rebuilt.
				 args.put("listTransaction",listTransaction);
				 args.put("numberOfTransaction",numberOfTransaction);			
				 
				 // The confirmation page's zul path comes from a UT resource key. The arguments
				 // reach that page through navigateTo, together with the current window.
				 navigateTo(ResourceHelper.getUtResource("zul.utBatchCancellationSwitchingConfirm"),
						 	args,winUTBatchCancellationSwitchingDetail);
			}
		}
	
	
	/**
	 * <p>
	 * Paging event listener to retrieve list of model based on paging
	 * </p>
	 */
	public final class OnPagingEventListener implements SerializableEventListener { 	
		private static final long serialVersionUID = 8191199287066995358L;

		@Override
		public void onEvent(Event event) throws Exception { 
			PagingEvent pe = (PagingEvent) event; 
			int pageNo = pe.getActivePage(); 
			// Converts the zero-based page into a list index. For example, page 2 with limit 10
			// gives offset 20.
			offset = pageNo * limit; 
			refreshModel(offset); 
			
			//reset check all 
			chkSelectAll.setChecked(false);
			
        } 
	}
	
	/**
	 * <p>
	 * Method to refresh model based on paging
	 * </p>
	 * @param offset
	 */
	void refreshModel(int offset) {
        // Clears the old model before the new slice is built, so the grid drops the rows of the
        // previous page.
        modelList.clear();
        // The field is reset to the page start here, and renderDataRow then counts it up again for
        // each new row.
        this.offset = offset;                        
        List<Transaction> displayedTrx = new ArrayList<Transaction>();

        for(int i = offset; i < offset+limit && i < transactions.size(); i++) {
        	displayedTrx.add(transactions.get(i));
        }
       
        // Totals are rebuilt from the new page's slice alone, matching what the grid shows.
        totalNetAmount = BigDecimal.ZERO;
		totalFeeAmount = BigDecimal.ZERO;
		totalUnit = BigDecimal.ZERO;
        
        for(Transaction transaction : displayedTrx) {
        	 totalUnit = totalUnit.add(transaction.getOrderUnit());
        	 totalNetAmount = totalNetAmount.add(transaction.getNetAmount());
        	 totalFeeAmount = totalFeeAmount.add(transaction.getFeeAmount());
        }
        
        // Here the unit total is shown as plain BigDecimal text, and the amounts use the
        // resource-based format, not the product's decimals as in doAfterCompose.
        lblTotalUnit.setValue(totalUnit.toString());
        lblTotalNetAmount.setValue(numberFormatDecimal.format(totalNetAmount));
        lblTotalFeeAmount.setValue(numberFormatDecimal.format(totalFeeAmount));
        
        // The total size is set again even though the list does not change, which keeps the paging
        // count in step with the list.
        paging.setTotalSize(transactions.size());
        // A new model is set, so the rows are rendered again, with new checkboxes and empty notes.
        modelList = new ListModelList(displayedTrx);
		gridResult.setModel(modelList);
           
    }
	
	/**
	 * Called once from doAfterCompose; the result becomes the page size used for every slice.
	 */
	private int getRecordSize(){
		//get page size from system parameter
		ReferenceLookupEngine referenceLookupEngine =(ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		// The default is 10 rows when the parameter lookup throws DraritorException. A non-numeric
		// value is not caught here.
		int size= 10;
		try {
			SysParam sysParam = referenceLookupEngine.getSysParamById(SysParamId.RECORD_PER_PAGE);
			size = Integer.valueOf(sysParam.getParamValue());
		} catch (DraritorException e) {
			logger.error(e.getMessage(),e);
		} 
		return size;
	}
}
