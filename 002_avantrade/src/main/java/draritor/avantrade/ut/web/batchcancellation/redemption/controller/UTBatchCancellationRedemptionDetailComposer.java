/*
 * Lists today's redemption transactions for one product that are still in ordered status, and lets
 * the user tick rows, type a note per row and pass the ticked ones to a confirmation page.
 * doAfterCompose loads the whole list once into transactions, and the paging control then shows
 * one page of it at a time as the grid model. The row renderer builds a checkbox first and a note
 * textbox last in every row; the select-all, validation and cancellation handlers all find a row's
 * cells by those two positions. The offset field is shared: paging sets it to the page start, and
 * the renderer increments it to number rows. onClick$btnCancellation calls doBatch, which checks
 * that at least one row is ticked and that each ticked row has a note, before it navigates.
 */
package draritor.avantrade.ut.web.batchcancellation.redemption.controller;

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
import org.zkoss.zk.ui.event.Events;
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
import org.zkoss.zul.event.ZulEvents;

/**
 * Uses gridResult, modelList, arg, navigateTo and backTo from CommonGridComposer. The window,
 * labels, columns, footer and paging fields are read here but never assigned, so they must be
 * wired from the page before doAfterCompose runs.
 */
public class UTBatchCancellationRedemptionDetailComposer extends
		CommonGridComposer {

	private static final long serialVersionUID = -8019301715092500687L;
	
private Window winUTBatchCancellationRedemptionDetail;
private AbstractMainWindowBatch parent;
private Checkbox chkSelectAll;
/**
 * These three totals cover only the rows on the current page, not the whole transaction list.
 */
private BigDecimal totalUnit;
private BigDecimal totalNetAmount;
private BigDecimal totalFeeAmount;
private Label lblTotalUnit;
private Label lblTotalNetAmount;
private Label lblTotalFeeAmount;

private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
/**
 * Built once from the nominal decimal pattern and used only by refreshModel; the other methods
 * build formats from each product's own decimal settings.
 */
private final NumberFormat numberFormatDecimal = new DecimalFormat(
		ResourceHelper.getUtResource(NOMINAL_FORMAT_PROPERTIES));
private static final Logger logger = LogManager
		.getLogger(UTSettlementSubscriptionDetailComposer.class);

private Div divTransaction;
private Paging paging;
/**
 * Index of the first transaction on the current page; the renderer then adds one for each row it
 * draws, so it also works as the running row number.
 */
private int offset;
/**
 * Page size, taken from getRecordSize once during composition.
 */
private int limit;

/**
 * The full unpaged result; paging only takes slices of this list and never reloads it.
 */
private List<Transaction> transactions;
/**
 * Application type from a system parameter; it chooses which columns are visible and which of the
 * two party cells the renderer fills.
 */
private short appType;
private Column colSellingAgent;
private Column colBranchName;
private Column colTransactionDate;
private Footer span;
private Label errCheckEmpty;
private Label errNoteEmpty;
private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());

@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper
				.getApplicationContext().getBean("UTTransactionEngine");
		BatchOrderCancellationEngine batchOrderCancellationEngine = (BatchOrderCancellationEngine) ContextHelper
				.getApplicationContext().getBean("UTBatchOrderCancellationEngine");
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine)ContextHelper.getApplicationContext().
				getBean("ReferenceLookupEngine");
		// Short.valueOf throws if the parameter value is not numeric, and composition then stops.
		appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());
		
		// A selling-agent install shows the branch column and hides the selling agent and date
		// columns; a custodian install does the reverse. For any other code the columns keep their
		// page settings.
		if (appType == ApplicationType.SELLINGAGENT.getCode()) {
            this.colSellingAgent.setVisible(false);
            this.colBranchName.setVisible(true);
            this.colTransactionDate.setVisible(false);       
            // The footer span changes with the number of visible columns: 6 for selling agent, 7
            // for custodian.
            span.setSpan(6);
		} else if (appType == ApplicationType.CUSTODIAN.getCode()) {
            this.colSellingAgent.setVisible(true);
            this.colBranchName.setVisible(false);
            this.colTransactionDate.setVisible(true);
            span.setSpan(7);
		}
		
		// The parent window must be an AbstractMainWindowBatch, or this cast fails; registering
		// this window as its detail lets the parent refer back to it.
		parent = (AbstractMainWindowBatch) winUTBatchCancellationRedemptionDetail
				.getParent();
		parent.setWinDetail(winUTBatchCancellationRedemptionDetail);
		
		// Only redemption is asked for, so subscriptions and other types never appear in this
		// grid.
		List<Short> trxTypes = new ArrayList<Short>();
		trxTypes.add(TrxType.REDEMPTION.getCode());
		
// select the redemption trx of the selected product with status 'ordered' for the current date
		transactions = batchOrderCancellationEngine.listTrxForBatchCancellation((UUID)arg.get("productId"), 
		TransactionFlowStatus.ORDERED.getCode(), 
		trxTypes,DateUtil.getDateOnly(new Date()));

	    // The renderer decides the cells of every row, so set it before the model is assigned.
	    gridResult.setRowRenderer(createGridRowRenderer());
	    
	    // With offset at 0, the first rendered row is numbered 1.
	    limit = getRecordSize();
		offset = 0;
		
		// The paging control gets the size of the whole list and works out the page count from it:
		// 25 transactions with a limit of 10 give 3 pages.
		paging.setTotalSize(transactions.size());
		paging.setPageSize(limit); 
		paging.setActivePage(0);
		paging.setDetailed(true);
		paging.addEventListener(ZulEvents.ON_PAGING,
				new OnPagingEventListener());
		paging.setParent(divTransaction);
		
		// Takes one page: with offset 0, limit 10 and 25 transactions this copies indexes 0 to 9;
		// on the last page, offset 20 copies 20 to 24.
		List<Transaction> displayedTrx = new ArrayList<Transaction>();
		for (int i = offset; i < offset + limit && i < transactions.size(); i++){
			displayedTrx.add(transactions.get(i));
		}
		modelList= new ListModelList(displayedTrx);		
		
		gridResult.setModel(modelList);
		
		totalNetAmount = BigDecimal.ZERO;
		totalFeeAmount = BigDecimal.ZERO;
		totalUnit = BigDecimal.ZERO;
		
		// The labels are set inside the loop, so the last transaction's product decimal settings
		// decide the shown format. When the page is empty the labels are not touched here.
		for (Transaction transaction : displayedTrx) {
			
			totalUnit = totalUnit.add(transaction.getOrderUnit());
			totalNetAmount = totalNetAmount.add(transaction.getNetAmount());
			totalFeeAmount = totalFeeAmount.add(transaction.getFeeAmount());
			
			Product product = transactionEngine
					.getProductById(transaction.getProductId());
			
			String formatAmount = FormatterUtil.getDecimalFormat(product
					.getAmountDecimal());
			String formatUnit = FormatterUtil.getDecimalFormat(product
					.getUnitDecimal());
			
			NumberFormat numberFormatDecimal = new DecimalFormat(
					formatAmount.toString());
			NumberFormat numberFormatInteger = new DecimalFormat(
					formatUnit.toString());

			lblTotalUnit.setValue(numberFormatInteger.format(totalUnit));
			lblTotalNetAmount.setValue(numberFormatDecimal.format(totalNetAmount));
			lblTotalFeeAmount.setValue(numberFormatDecimal.format(totalFeeAmount));
		}
	}
	
	/**
	 * Sets every rendered row's checkbox to match the select-all box. Only rows of the current
	 * page exist in the grid, so other pages are not affected.
	 */
	public void onCheck$chkSelectAll(Event e) {
		//select all check box
		List<Row> rows = gridResult.getRows().getChildren();
		Iterator<Row> iterator = rows.iterator();
		
		while (iterator.hasNext()) {
			Row row = iterator.next();
			Checkbox checkbox = null;
			Component child = row.getFirstChild();
			if (child instanceof Checkbox) {
				checkbox = (Checkbox) child;
			}
			
			if (chkSelectAll.isChecked()) {
				checkbox.setChecked(true);
			}
			else {
				checkbox.setChecked(false);
			}
		}		
	}
	
	/**
	 * Cell order is checkbox, row number, transaction number, date, CIF, account number, account
	 * name, branch, selling agent, unit, net amount, fee and note. It must match the grid's column
	 * order.
	 */
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {

					private static final long serialVersionUID = -6913967035149605647L;

					@Override
					public void render(Row row, Object data) throws Exception {
						renderDataRow(row, (Transaction) data);
					}

					private void renderDataRow(Row row, final Transaction transaction) 
							throws DraritorException {
						
						// The engines are looked up on each call, so each rendered row fetches
						// them from the application context again.
						TransactionEngine transactionEngine = (TransactionEngine) ContextHelper
								.getApplicationContext().getBean("UTTransactionEngine");
						UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper
								.getApplicationContext().getBean("UTReferenceLookupEngine");

						AccountEngine accountEngine = (AccountEngine) ContextHelper
								.getApplicationContext().getBean("accountEngine");
						ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine)ContextHelper.getApplicationContext().
								getBean("ReferenceLookupEngine");
						
						// The checkbox has to be the row's first child, because doCheckAll,
						// doValidate, doValidateNote and the cancellation handler read it from
						// that position.
						final Checkbox cbDet = new Checkbox();
						cbDet.setParent(row);

						// running row number, continuing from the page offset
						new Label(++offset + "").setParent(row);
						new Label(transaction.getTrxNo()).setParent(row);
						// The date cell is always rendered, even on selling-agent installs where
						// its column is hidden.
						new Label(sdf.format(transaction.getTrxDate())).setParent(row);
						String cif = utReferenceLookupEngine.getCustomerById(transaction.getCustomerId()).getCifBank();
						new Label(cif).setParent(row);
						InvestmentAccount invAcc = accountEngine.loadInvestmentAccount(transaction.getInvAccountId());
						new Label(invAcc.getInvAccountNo()).setParent(row);
						new Label(invAcc.getInvAccountName()).setParent(row);
						// Each branch adds two cells, one of them empty, so the branch and selling
						// agent values stay under their own columns whichever one is hidden.
						if (appType == ApplicationType.SELLINGAGENT.getCode()) {						
							String branchName = referenceLookupEngine.getBranchById(transaction.
									getTrxBranchId()).getBranchName();
							new Label(branchName).setParent(row);
							new Label("").setParent(row);
						} else if (appType == ApplicationType.CUSTODIAN.getCode()) {						
							SellingAgentEngine sellingAgentEngine = (SellingAgentEngine) ContextHelper.getApplicationContext()
									.getBean("sellingAgentEngine");
							SellingAgent sa = sellingAgentEngine.getSellingAgentById(transaction.getSellingAgentId());
							
							new Label("").setParent(row);
							new Label(sa.getDisplayName()).setParent(row);
						}
						
						Product product = transactionEngine
								.getProductById(transaction.getProductId());
						
						String formatAmount = FormatterUtil.getDecimalFormat(product
								.getAmountDecimal());
						String formatUnit = FormatterUtil.getDecimalFormat(product
								.getUnitDecimal());
						
						// Amounts use the product's amount decimals and units use its unit
						// decimals, so different products can show different precision on the same
						// page.
						NumberFormat numberFormatDecimal = new DecimalFormat(
								formatAmount.toString());
						NumberFormat numberFormatInteger = new DecimalFormat(
								formatUnit.toString());
						
						new Label(numberFormatInteger.format(transaction.getOrderUnit())).setParent(row);
						new Label(numberFormatDecimal.format(transaction.getNetAmount())).setParent(row);
						new Label(numberFormatDecimal.format(transaction.getFeeAmount())).setParent(row);
						
						//textbox note 
						new Textbox().setParent(row);
						
						// After every tick or untick, the select-all box is set to checked only
						// when all rows on the page are checked.
						cbDet.addEventListener(Events.ON_CHECK, new SerializableEventListener(){
							
							private static final long serialVersionUID = 3821916162480927937L;

							public void onEvent(Event event) throws Exception {
							    String eventName = event.getName();
							    if (eventName.equals(Events.ON_CHECK)) {
							    	
							    	List<Row> rows = gridResult.getRows().getChildren();
							    	
	    							if (doCheckAll(rows)) {
	    								chkSelectAll.setChecked(true);
	    							}
	    							else {
	    								chkSelectAll.setChecked(false);
	    							}
							    }
							  }
							});
					}};	
	}
	
	/**
	 * Rows whose first child is not a checkbox are skipped. For an empty list the result stays
	 * true.
	 */
	boolean doCheckAll(List<Row> rows){
		boolean checked = true;
		for (Row row : rows) {
			Checkbox checkbox = null;
			Component child = row.getFirstChild();
			if (child instanceof Checkbox) {
				checkbox = (Checkbox) child;
				if (!checkbox.isChecked()) {
					checked = false;
				}
			}
		}
		return checked;
	}
	
	/**
	 * True as soon as one row's checkbox is ticked; an empty list, or one with no ticked rows,
	 * gives false.
	 */
	public boolean doValidate(List<Row> rows){
		
		boolean checked = false;	
		for (Row row : rows) {
			Checkbox checkbox = null;
			Component child = row.getFirstChild();
			if (child instanceof Checkbox) {
				checkbox = (Checkbox) child;
				if (checkbox.isChecked()) {
					checked = true;
				}
			}
		}
		return checked;
	}
	
	/**
	 * Assumes the first child is the checkbox and the last child is the note textbox, as the
	 * renderer builds them. Every row is checked, so errNoteEmpty is passed for each ticked row
	 * with an empty note rather than only the first.
	 */
	public boolean doValidateNote(List<Row> rows){
		
		boolean check = true;
		for (Row row : rows) {
			Checkbox checkbox = (Checkbox) row.getFirstChild();
			Textbox note = (Textbox) row.getLastChild();
			
			if (checkbox.isChecked()&&ComponentValidation.isEmptyTextbox(note, errNoteEmpty)){
				check = false;
			} 
		}
			return check;
			
	}
	
	/**
	 * Returns to the initiate window that the parent batch window holds.
	 */
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinInitiate(), winUTBatchCancellationRedemptionDetail);
	}

	/**
	 * Gives true only when at least one row is ticked and every ticked row has a note. When
	 * nothing is ticked, the note error is hidden so that only the selection error shows.
	 */
	public boolean doBatch() {
		List<Row> rows = gridResult.getRows().getChildren();
		if (doValidate(rows)) {
			errCheckEmpty.setVisible(false);
		
			if (doValidateNote(rows)) {
				return true;
			} else {
				return false;
			}
		} else {
			errNoteEmpty.setVisible(false);
			errCheckEmpty.setVisible(true);
			return false;
		}
	}
	
    /**
     * Passes the header values from arg through to the confirmation page unchanged, adds appType,
     * and then adds the selection and its totals.
     */
    public void onClick$btnCancellation(Event e) {
    	
    	TransactionEngine transactionEngine = (TransactionEngine) ContextHelper
				.getApplicationContext().getBean("UTTransactionEngine");
    	Map<String, Object> args = new HashMap<String, Object>();

		args.put("transactionTime", arg.get("transactionTime"));
		args.put("transactionDate", arg.get("transactionDate"));
		args.put("productCode", arg.get("productCode"));
		args.put("isinCode", arg.get("isinCode"));
		args.put("productName", arg.get("productName"));
		args.put("cutOffTime", arg.get("cutOffTime"));
		args.put("issuer", arg.get("issuer"));
		args.put("currency", arg.get("currency"));
		args.put("appType", appType);
		
		if (doBatch()) {
			
			List<Row> listRows = gridResult.getRows().getChildren();
			List<Transaction> listTransaction = new ArrayList<Transaction>();
			Textbox txtNote = null;
			Checkbox chk = null;
			BigDecimal totalSelectedUnit = BigDecimal.ZERO;
			BigDecimal totalSelectedNetAmount = BigDecimal.ZERO;
			BigDecimal totalSelectedFeeAmount = BigDecimal.ZERO;
			int numberOfTransaction = 0;

			// Row i is matched to modelList index i because the model holds exactly the current
			// page in render order. Only ticked rows on the current page can be sent.
			for (int i = 0; i < listRows.size(); i++){
				
				Row row = listRows.get(i);
				Component child = row.getFirstChild();
				if (child instanceof Checkbox) {
					chk = (Checkbox) child;
				}
				// The note is read from the row's last child, which the renderer always creates as
				// a Textbox.
				txtNote = (Textbox) row.getLastChild();
				
				if (chk.isChecked()) {
	
					numberOfTransaction++;
					Transaction transaction = (Transaction) modelList.get(i);
					// The typed note is stored on the Transaction object itself before it is added
					// to the list for confirmation.
					transaction.setNote(txtNote.getValue());
					totalSelectedUnit = totalSelectedUnit.add(transaction.getOrderUnit());
					totalSelectedNetAmount = totalSelectedNetAmount.add(transaction.getNetAmount());
					totalSelectedFeeAmount = totalSelectedFeeAmount.add(transaction.getFeeAmount());
					listTransaction.add(transaction);
					
					// The formatted totals are rebuilt after each ticked row, so the final values
					// use the decimal settings of the last ticked row's product. Ticked net
					// amounts of 100.5 and 200 give 300.5. If the product lookup throws, the error
					// is logged and the totals from the previous ticked row stay in args.
					try {
						Product product = transactionEngine
								.getProductById(transaction.getProductId());
						String formatAmount = FormatterUtil.getDecimalFormat(product
								.getAmountDecimal());
						String formatUnit = FormatterUtil.getDecimalFormat(product
								.getUnitDecimal());
						NumberFormat numberFormatDecimal = new DecimalFormat(
								formatAmount.toString());
						NumberFormat numberFormatInteger = new DecimalFormat(
								formatUnit.toString());
						args.put("totalNetAmount", numberFormatDecimal.format(totalSelectedNetAmount));
						args.put("totalFeeAmount", numberFormatDecimal.format(totalSelectedFeeAmount));
						args.put("totalUnit", numberFormatInteger.format(totalSelectedUnit));
					} catch (DraritorException e1) {
						logger.error(e1.getMessage(), e1);
					}
				}
			}
			// Navigation happens only after doBatch passes; if it fails, the user stays on this
			// window with the error labels shown.
			args.put("listTransaction",listTransaction);
			args.put("numberOfTransaction",numberOfTransaction);
			navigateTo(ResourceHelper
					.getUtResource("zul.utBatchCancellationRedemptionConfirm"), args,
					winUTBatchCancellationRedemptionDetail);
		}
    }
    
    /**
     * Page index 2 with a limit of 10 gives offset 20. The select-all box is cleared because the
     * new page's rows are rendered unticked.
     */
    public final class OnPagingEventListener implements SerializableEventListener {

		private static final long serialVersionUID = -5319398862485283783L;

		@Override
		public void onEvent(Event event) throws Exception {
			PagingEvent pe = (PagingEvent) event;
			int pageNo = pe.getActivePage();
			offset = pageNo * limit;
			
			refreshModel(offset);
			chkSelectAll.setChecked(false);
		}
	}
    
   /**
    * Sets this.offset before the model is replaced, so the renderer numbers the new rows starting
    * at offset + 1.
    */
   void refreshModel(int offset) {
		
		modelList.clear();
		
		this.offset = offset;
		
		List<Transaction> displayedTrx = new ArrayList<Transaction>();
		for (int i = offset; i < offset + limit && i < transactions.size(); i++){
			displayedTrx.add(transactions.get(i));
		}
		
		totalNetAmount = BigDecimal.ZERO;
		totalFeeAmount = BigDecimal.ZERO;
		totalUnit = BigDecimal.ZERO;
		
		for (Transaction transaction : displayedTrx) {
			
			totalUnit = totalUnit.add(transaction.getOrderUnit());
			totalNetAmount = totalNetAmount.add(transaction.getNetAmount());
			totalFeeAmount = totalFeeAmount.add(transaction.getFeeAmount());
		}
		
		// Here the unit total is shown with toString and the amounts with the class-wide nominal
		// format, not with product-specific formats. An empty page shows zeros.
		lblTotalUnit.setValue(totalUnit.toString());
		lblTotalNetAmount.setValue(numberFormatDecimal.format(totalNetAmount));
		lblTotalFeeAmount.setValue(numberFormatDecimal.format(totalFeeAmount));
		
		// The total size is reset to the full list size so the page count stays the same.
		paging.setTotalSize(transactions.size());
		
		// A new model is created and assigned, which makes the grid render the slice again through
		// the row renderer.
		modelList= new ListModelList(displayedTrx);		
		gridResult.setModel(modelList);
		
	}
    
  /**
   * Only a DraritorException falls back to 10. A non-numeric parameter value makes Integer.valueOf
   * throw.
   */
  private int getRecordSize() {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");

		int size = 10;
		SysParam sysParam;
		try {
			sysParam = referenceLookupEngine
					.getSysParamById(SysParamId.RECORD_PER_PAGE);
			size = Integer.valueOf(sysParam.getParamValue());
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}

		return size;
	}
}
