/*
 * Backs a ZK window that lists today's pre-batch redemption orders for one product, lets the user
 * tick rows and add notes, and sends the ticked orders to a confirmation page as either a batch or
 * a reject action. doAfterCompose loads the transactions once into the transactions field and
 * shows the first page of up to limit rows; refreshModel, driven by OnPagingEventListener, swaps
 * in later slices and recomputes the page totals. The renderer builds each row with a checkbox as
 * its first child and a note textbox as its last child. The select-all, validation and button
 * handlers all find those two controls by position. The offset field is shared: paging sets it and
 * the renderer increments it to number the rows.
 */
package draritor.avantrade.ut.web.batchorder.redemption.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowBatch;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.ProcessStatus;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.InvestmentAccount;
import draritor.avantrade.foundation.model.domain.SellingAgent;
import draritor.avantrade.foundation.model.engine.AccountEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.SellingAgentEngine;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.engine.BatchOrderEngine;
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
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

public class UTBatchOrderRedemptionDetailComposer extends CommonGridComposer {

	/**
	 * serial
	 */
	private static final long	serialVersionUID				= 4536155774436263097L;
	
	/**
	 * Set as the parent's detail window during compose, and used as the source window when
	 * navigating away.
	 */
	private Window				winUTBatchOrderRedemptionDetail;
	private AbstractMainWindowBatch		parent;
	private Checkbox			chkSelectAll;
	private static final String	REJECT							= "reject";
	private static final String	BATCH							= "batch";
	private BigDecimal			totalNetAmount;
	private BigDecimal			totalFeeAmount;
	private BigDecimal			totalUnit;
	private Label				lblTotalUnit;
	private Label				lblTotalNetAmount;
	private Label				lblTotalFeeAmount;

	private Label				errCheckEmpty;
	private Label				errNoteEmpty;

	/**
	 * Resource key for the nominal decimal pattern, read once when the class loads.
	 */
	private static final String	NOMINAL_FORMAT_PROPERTIES	= "format.decimal.nom";
	/**
	 * Used by refreshModel to format amount totals and passed to the confirmation page; the
	 * per-product formats elsewhere are locals that shadow this name.
	 */
	private static final NumberFormat	numberFormatDecimal			= new DecimalFormat(ResourceHelper.getUtResource(NOMINAL_FORMAT_PROPERTIES));

	private static final Logger	logger						= LogManager.getLogger(UTSettlementSubscriptionDetailComposer.class);
	private Div 				divTransaction;
	/**
	 * Index of the first transaction on the current page. The renderer also increments it for each
	 * row it draws, so it doubles as the running row number.
	 */
	private int 				offset;
	/**
	 * Page size, fixed at 1000 in doAfterCompose.
	 */
	private int 				limit;
	/**
	 * Full result of the query, loaded once; each page is a slice of this list.
	 */
	private List<Transaction> 	transactions;
	/**
	 * Application type from the system parameter; chooses which columns are visible and whether
	 * the branch or the selling-agent cell is filled.
	 */
	private short				appType;
	private Column				colSellingAgent;
	private Column				colBranchName;
	private Column				colTransactionDate;
	/**
	 * Footer whose span is changed to match the number of visible columns for each application
	 * type.
	 */
	private Footer				span;

	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext()
				.getBean("UTTransactionEngine");
		
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		
		// The parameter value is parsed as a short, so a non-numeric value throws here and compose
		// stops.
		appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());

		// If appType matches neither code, the columns and the footer span keep their declared
		// settings.
		if (appType == ApplicationType.SELLINGAGENT.getCode()) {
			
			colSellingAgent		.setVisible(false);
			colBranchName		.setVisible(true);
			colTransactionDate	.setVisible(false);
			span				.setSpan(6);
			
		} else if (appType == ApplicationType.CUSTODIAN.getCode()) {
			
			colSellingAgent		.setVisible(true);
			colBranchName		.setVisible(false);
			colTransactionDate	.setVisible(true);
			span				.setSpan(7);
		}

		BatchOrderEngine batchOrderEngine = (BatchOrderEngine) ContextHelper.getApplicationContext()
				.getBean("UTBatchOrderEngine");

		// The parent must be an AbstractMainWindowBatch; registering this window lets the parent
		// refer back to it, and btnBack uses the parent's initiate window.
		parent = (AbstractMainWindowBatch) winUTBatchOrderRedemptionDetail.getParent();
		parent.setWinDetail(winUTBatchOrderRedemptionDetail);
		
		totalUnit = BigDecimal.ZERO;
		totalNetAmount = BigDecimal.ZERO;
		totalFeeAmount = BigDecimal.ZERO;
		
		List<Short> trxTypes = new ArrayList<Short>();
		trxTypes.add(TrxType.REDEMPTION.getCode());
		
		// Selects only redemption transactions in PRE_BATCH_ORDER status for the product id passed
		// in arg, for today's date with the time removed.
		transactions = batchOrderEngine.listTrxForBatch(
				
				(UUID) arg.get("productId"), 
				ProcessStatus.PRE_BATCH_ORDER.getCode(),
				trxTypes, 
				DateUtil.getDateOnly(new Date()));
		
      	// The renderer is set before the model so that the model's rows are drawn through
      	// createGridRowRenderer.
      	gridResult.setRowRenderer(createGridRowRenderer());
      	
      	// paging - halaman 1
      	limit = 1000;
      	// Starting at 0 makes the renderer's ++offset number the first row 1.
      	offset = 0;
      	
      	List<Transaction> displayedTrx = new ArrayList<Transaction>();
      	
      	// The bound checks both the page end and the list size: with 300 transactions indexes
      	// 0–299 are shown, and with 2500 only 0–999 are shown.
      	for (int i=offset; (i<offset+limit) && (i<transactions.size()); i++) {
      		displayedTrx.add(transactions.get(i));
		}
      	
      	modelList = new ListModelList(displayedTrx);
      	gridResult.setModel(modelList);
      	
      	// Totals cover only the displayed page, not the whole transactions list.
      	for (Transaction transaction : displayedTrx) {
			
      		totalUnit = totalUnit.add(transaction.getOrderUnit());
      		totalNetAmount  = totalNetAmount.add(transaction.getNetAmount());
      		totalFeeAmount = totalFeeAmount.add(transaction.getFeeAmount());
      		
      		// Each product's amount and unit decimal counts give the pattern used to format that
      		// transaction's values.
      		Product product = transactionEngine.getProductById(transaction.getProductId());
			
			String formatAmount = FormatterUtil.getDecimalFormat(product.getAmountDecimal());
			String formatUnit = FormatterUtil.getDecimalFormat(product.getUnitDecimal());
			NumberFormat numberFormatDecimal = new DecimalFormat(formatAmount.toString());
			NumberFormat numberFormatInteger = new DecimalFormat(formatUnit.toString());
      		
      		// The labels are rewritten on every iteration, so the final text uses the last
      		// transaction's product format; with no transactions the labels keep their initial
      		// text.
      		lblTotalUnit.setValue(numberFormatInteger.format(totalUnit));
      		lblTotalNetAmount.setValue(numberFormatDecimal.format(totalNetAmount));
      		lblTotalFeeAmount.setValue(numberFormatDecimal.format(totalFeeAmount));
		}
	}

	/**
	 * Sets every row's checkbox to the select-all state. This depends on each row's first child
	 * being a Checkbox.
	 */
	public void onCheck$chkSelectAll(Event e) {

		List<Row> rows = gridResult.getRows().getChildren();
		Iterator<Row> iterator = rows.iterator();
		Checkbox checkbox;
		while (iterator.hasNext()) {
			Row row = iterator.next();
			checkbox = null;
			Component child = row.getFirstChild();
			if (child instanceof Checkbox) {
				checkbox = (Checkbox) child;
			}
			if (chkSelectAll.isChecked()) {

				checkbox.setChecked(true);

			} else {

				checkbox.setChecked(false);

			}
		}
	}

	/**
	 * Builds each row's cells in a fixed order that must match the grid columns: checkbox, number,
	 * trx no, date, CIF, account no, account name, branch, selling agent, unit, net, fee, note.
	 */
	protected SerializableRowRenderer createGridRowRenderer() {

		return new SerializableRowRenderer () {
			
			/**
			 * serial
			 */
			private static final long serialVersionUID = 1128856827407463544L;

			public void render(Row row, Object data) throws Exception {

				renderDataRow(row, (Transaction) data);
			}

			private void renderDataRow(Row row, Transaction transaction) throws DraritorException {
				
				TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext()
						.getBean("UTTransactionEngine");
				
				AccountEngine accountEngine = (AccountEngine) ContextHelper.getApplicationContext()
						.getBean("accountEngine");
				
				UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper.getApplicationContext()
						.getBean("UTReferenceLookupEngine");
				
				ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
						.getBean("ReferenceLookupEngine");

				// The checkbox must be the first child, because select-all, validation and the
				// button handlers read it with getFirstChild.
				final Checkbox cbDet = new Checkbox();
				cbDet.setParent(row);
				
				// Pre-increments the shared offset. The first page shows 1, 2, …, and after paging
				// sets offset to 2000 the rows show 2001 onward.
				new Label(++offset + "").setParent(row);
				new Label(transaction.getTrxNo()).setParent(row);
				// The date cell is always added, even in selling-agent mode where its column is
				// hidden, so the cell positions stay fixed.
				new Label(sdf.format(transaction.getTrxDate())).setParent(row);	
				
				String cif = utReferenceLookupEngine.getCustomerById(transaction.getCustomerId()).getCifBank();
				new Label(cif).setParent(row);

				InvestmentAccount invAcc = accountEngine.loadInvestmentAccount(transaction.getInvAccountId());
				new Label(invAcc.getInvAccountNo()).setParent(row);
				new Label(invAcc.getInvAccountName()).setParent(row);
				 
				// Each branch adds two cells, one of them empty, so the branch and selling-agent
				// columns stay aligned whichever one is visible.
				if (appType == ApplicationType.SELLINGAGENT.getCode()) {
					
					String branchName =referenceLookupEngine.getBranchById(transaction.getTrxBranchId()).getBranchName();
					new Label(branchName).setParent(row);
					new Label("").setParent(row);
					 
				} else if (appType == ApplicationType.CUSTODIAN.getCode()) {
					
					SellingAgentEngine sellingAgentEngine = (SellingAgentEngine) ContextHelper.getApplicationContext()
							.getBean("sellingAgentEngine");
					
					SellingAgent sa = sellingAgentEngine.getSellingAgentById(transaction.getSellingAgentId());
					
					new Label("").setParent(row);
					new Label(sa.getDisplayName()).setParent(row);
				}
				 
				// Formats come from this transaction's product, so unit and amount decimals can
				// differ from row to row.
				Product product = transactionEngine.getProductById(transaction.getProductId());
				
				String formatAmount = FormatterUtil.getDecimalFormat(product.getAmountDecimal());
				String formatUnit = FormatterUtil.getDecimalFormat(product.getUnitDecimal());
				NumberFormat numberFormatDecimal = new DecimalFormat(formatAmount.toString());
				NumberFormat numberFormatInteger = new DecimalFormat(formatUnit.toString());
				
				new Label(numberFormatInteger.format(transaction.getOrderUnit())).setParent(row);
				new Label(numberFormatDecimal.format(transaction.getNetAmount())).setParent(row);
				new Label(numberFormatDecimal.format(transaction.getFeeAmount())).setParent(row);
				// The note textbox must be the last child; doValidateNote and both button handlers
				// read it with getLastChild.
				new Textbox().setParent(row);

				// After any single row is toggled, recomputes select-all: ticking the last
				// unticked row turns it on, and unticking any row turns it off.
				cbDet.addEventListener(Events.ON_CHECK, new SerializableEventListener() {

					/**
					 * serial
					 */
					private static final long serialVersionUID = 4083241021498180032L;

					@Override
					public void onEvent(Event event) throws Exception {

						String eventName = event.getName();

						if (eventName.equals(Events.ON_CHECK)) {

							List<Row> rows = gridResult.getRows().getChildren();

							if (doCheckAll(rows)) {

								chkSelectAll.setChecked(true);

							} else {

								chkSelectAll.setChecked(false);
							}
						}
					}
				});
			}
		};
	}

	/**
	 * Returns true only when every row's first-child checkbox is ticked; an empty list gives true.
	 */
	boolean doCheckAll(List<Row> rows) {

		Checkbox checkbox;
		boolean checked = true;

		for (Row row : rows) {

			checkbox = null;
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
	 * Returns true when at least one row is ticked; an empty list gives false.
	 */
	public boolean doValidate(List<Row> rows) {

		Checkbox checkbox;
		boolean checked = false;

		for (Row row : rows) {

			checkbox = null;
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

	/**
	 * Returns to the parent's initiate window.
	 */
	public void onClick$btnBack(Event e) {
		
		backTo(parent.getWinInitiate(), winUTBatchOrderRedemptionDetail);
	}

	/**
	 * Batch needs at least one ticked row and no notes, so the note error is always hidden here.
	 */
	public boolean doBatch() {

		List<Row> rows = gridResult.getRows().getChildren();

		if (!doValidate(rows)) {

			errNoteEmpty.setVisible(false);
			errCheckEmpty.setVisible(true);

			return false;

		} else {
			
			errNoteEmpty.setVisible(false);
			errCheckEmpty.setVisible(false);

			return true;
		}
	}

	/**
	 * Reject needs at least one ticked row and a non-empty note on every ticked row; showing the
	 * note error is left to doValidateNote.
	 */
	public boolean doBatchReject() {

		List<Row> rows = gridResult.getRows().getChildren();

		if (!doValidate(rows)) {

			errNoteEmpty.setVisible(false);
			errCheckEmpty.setVisible(true);

			return false;

		} else {

			errCheckEmpty.setVisible(false);

			if (doValidateNote(rows)) {

				return true;

			} else {

				return false;
			}
		}
	}

	/**
	 * Because && short-circuits, isEmptyTextbox is called only for ticked rows. The loop does not
	 * stop at the first failure, so every ticked row gets checked.
	 */
	public boolean doValidateNote(List<Row> rows) {

		Checkbox checkbox;
		Textbox note;
		boolean check = true;

		for (Row row : rows) {

			checkbox = null;
			Component child = row.getFirstChild();

			if (child instanceof Checkbox) {

				checkbox = (Checkbox) child;
			}

			note = (Textbox) row.getLastChild();

			if (checkbox.isChecked() && ComponentValidation.isEmptyTextbox(note, errNoteEmpty)) {

				check = false;
			}
		}
		return check;
	}

	/**
	 * Copies the header values from the incoming arg, plus appType and action BATCH, for the
	 * confirmation page.
	 */
	public void onClick$btnBatch(Event e) {
		
		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext()
				.getBean("UTTransactionEngine");

		Map<String, Object> args = new HashMap<String, Object>();
		
		args.put("action", BATCH);
		args.put("transactionTime", arg.get("transactionTime"));
		args.put("transactionDate", arg.get("transactionDate"));
		args.put("productCode", arg.get("productCode"));
		args.put("isinCode", arg.get("isinCode"));
		args.put("productName", arg.get("productName"));
		args.put("cutOffTime", arg.get("cutOffTime"));
		args.put("issuer", arg.get("issuer"));
		args.put("investmentManager", arg.get("investmentManager"));
		args.put("currency", arg.get("currency"));
		args.put("appType", appType);

		if (doBatch()) {

			List<Row> listRows = gridResult.getRows().getChildren();
			List<Transaction> listTransaction = new ArrayList<Transaction>();

			Textbox txtNote = null;
			Checkbox chk = null;
			int numberOfTransaction = 0;
			BigDecimal totalSelectedUnit = BigDecimal.ZERO;
			BigDecimal totalSelectedNetAmount = BigDecimal.ZERO;
			BigDecimal totalSelectedFeeAmount = BigDecimal.ZERO;

			// Row i is paired with modelList.get(i), which relies on the grid rows being in the
			// same order as the current page's model.
			for (int i = 0; i < listRows.size(); i++) {

				Row row = listRows.get(i);
				Component child = row.getFirstChild();

				if (child instanceof Checkbox) {

					chk = (Checkbox) child;
				}

				txtNote = (Textbox) row.getLastChild();

				if (chk.isChecked()) {

					numberOfTransaction++;

					Transaction transaction = (Transaction) modelList.get(i);
					
					// The typed note is stored on the transaction object that is passed to the
					// confirmation page.
					transaction.setNote(txtNote.getValue());
					
					totalSelectedNetAmount = totalSelectedNetAmount.add(transaction.getNetAmount());
					totalSelectedFeeAmount = totalSelectedFeeAmount.add(transaction.getFeeAmount());
					totalSelectedUnit = totalSelectedUnit.add(transaction.getOrderUnit());
					listTransaction.add(transaction);
					
					try {
						Product product = transactionEngine.getProductById(transaction.getProductId());
						
						String formatAmount = FormatterUtil.getDecimalFormat(product.getAmountDecimal());
						String formatUnit = FormatterUtil.getDecimalFormat(product.getUnitDecimal());
						NumberFormat numberFormatDecimal = new DecimalFormat(formatAmount.toString());
						NumberFormat numberFormatInteger = new DecimalFormat(formatUnit.toString());
						
						// Totals are re-formatted after each ticked row, so the final values use
						// the last ticked transaction's product format. If a product lookup fails,
						// the error is logged and the previous entries remain; they are absent if
						// no lookup succeeded.
						args.put("totalNetAmount", numberFormatDecimal.format(totalSelectedNetAmount));
						args.put("totalFeeAmount", numberFormatDecimal.format(totalSelectedFeeAmount));
						args.put("totalUnit", numberFormatInteger.format(totalSelectedUnit));
					} catch (DraritorException e1) {
						logger.error(e1.getMessage(),e1);
					}
				}
			}

			args.put("listTransaction",listTransaction);
			args.put("numberOfTransaction",numberOfTransaction);
			// This is the static nominal format; the per-product formats are local to the loop and
			// no longer in scope here.
			args.put("numberFormatDecimal",numberFormatDecimal);

			navigateTo(ResourceHelper.getUtResource("zul.utBatchOrderRedemptionConfirm"), args,
					winUTBatchOrderRedemptionDetail);
		}
	}

	/**
	 * Mirrors onClick$btnBatch, but sets action REJECT, also passes the grid itself, and gates on
	 * doBatchReject so every ticked row must carry a note.
	 */
	public void onClick$btnReject(Event e) {
		
		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext()
				.getBean("UTTransactionEngine");

		Map<String, Object> args = new HashMap<String, Object>();
		args.put("gridResult", gridResult);
		args.put("action", REJECT);
		
		args.put("transactionTime", arg.get("transactionTime"));
		args.put("transactionDate", arg.get("transactionDate"));
		args.put("productCode", arg.get("productCode"));
		args.put("isinCode", arg.get("isinCode"));
		args.put("productName", arg.get("productName"));
		args.put("cutOffTime", arg.get("cutOffTime"));
		args.put("issuer", arg.get("issuer"));
		args.put("investmentManager", arg.get("investmentManager"));
		args.put("currency", arg.get("currency"));
		args.put("appType", appType);
		
		if (doBatchReject()) {

			List<Row> listRows = gridResult.getRows().getChildren();

			List<Transaction> listTransaction = new ArrayList<Transaction>();

			Textbox txtNote = null;
			Checkbox chk = null;
			BigDecimal totalSelectedUnit = BigDecimal.ZERO;
			BigDecimal totalSelectedNetAmount = BigDecimal.ZERO;
			BigDecimal totalSelectedFeeAmount = BigDecimal.ZERO;

			int numberOfTransaction = 0;

			for (int i = 0; i < listRows.size(); i++) {

				Row row = listRows.get(i);
				Component child = row.getFirstChild();

				if (child instanceof Checkbox) {

					chk = (Checkbox) child;
				}

				txtNote = (Textbox) row.getLastChild();

				if (chk.isChecked()) {

					numberOfTransaction++;
					
					Transaction transaction = (Transaction) modelList.get(i);
					
					transaction.setNote(txtNote.getValue());
					
					totalSelectedNetAmount = totalSelectedNetAmount.add(transaction.getNetAmount());
					totalSelectedFeeAmount = totalSelectedFeeAmount.add(transaction.getFeeAmount());
					totalSelectedUnit = totalSelectedUnit.add(transaction.getOrderUnit());
					listTransaction.add(transaction);
					
					try {
						Product product = transactionEngine.getProductById(transaction.getProductId());
						
						String formatAmount = FormatterUtil.getDecimalFormat(product.getAmountDecimal());
						String formatUnit = FormatterUtil.getDecimalFormat(product.getUnitDecimal());
						NumberFormat numberFormatDecimal = new DecimalFormat(formatAmount.toString());
						NumberFormat numberFormatInteger = new DecimalFormat(formatUnit.toString());
						
						args.put("totalNetAmount", numberFormatDecimal.format(totalSelectedNetAmount));
						args.put("totalFeeAmount", numberFormatDecimal.format(totalSelectedFeeAmount));
						args.put("totalUnit", numberFormatInteger.format(totalSelectedUnit));
					} catch (DraritorException e1) {
						logger.error(e1.getMessage(),e1);
					}
				}
			}

			args.put("listTransaction",listTransaction);
			args.put("numberOfTransaction",numberOfTransaction);
			args.put("numberFormatDecimal",numberFormatDecimal);

			navigateTo(ResourceHelper.getUtResource("zul.utBatchOrderRedemptionConfirm"), args,
					winUTBatchOrderRedemptionDetail);
		}
	}
	
	/**
	 * Turns the zero-based active page into an offset: page 1 with limit 1000 gives offset 1000,
	 * so rows 1000–1999 are loaded. Select-all is cleared because the new page's rows start
	 * unticked.
	 */
	public final class OnPagingEventListener implements SerializableEventListener {
		private static final long serialVersionUID = 4363569014804643314L;
		@Override
		public void onEvent(Event event) throws Exception {
			PagingEvent pe = (PagingEvent) event;
			// get page number
			int pageNo = pe.getActivePage();

			// set offset
			offset = pageNo * limit;

			// refresh model
			refreshModel(offset);
			
			// uncheck select all
			chkSelectAll.setChecked(false);
		}
	}

	/**
	 * Rebuilds the model for the page that starts at the given offset and recomputes the footer
	 * totals for that page only.
	 */
	void refreshModel(int offset) {
		// clear before refresh
		modelList.clear();

		// Storing the page start lets the renderer's ++offset number the new rows from offset+1.
		this.offset = offset;

		List<Transaction> displayedTrx= new ArrayList<Transaction>();
		
      	for (int i=offset; (i<offset+limit) && (i<transactions.size()); i++) {
      		
      		displayedTrx.add(transactions.get(i));
		}
      	
      	totalUnit = BigDecimal.ZERO;
      	totalNetAmount = BigDecimal.ZERO;
      	totalFeeAmount = BigDecimal.ZERO;
      	
      	for (Transaction transaction : displayedTrx) {
			
      		totalUnit = totalUnit.add(transaction.getOrderUnit());
      		totalNetAmount  = totalNetAmount.add(transaction.getNetAmount());
      		totalFeeAmount = totalFeeAmount.add(transaction.getFeeAmount());
		}

		// Here the unit total is shown with plain toString and the amounts use the static nominal
		// pattern, unlike the per-product formats applied in doAfterCompose.
		lblTotalUnit.setValue(totalUnit.toString());
		lblTotalNetAmount.setValue(numberFormatDecimal.format(totalNetAmount));
		lblTotalFeeAmount.setValue(numberFormatDecimal.format(totalFeeAmount));

      	// A new model replaces the cleared one, so the renderer draws fresh rows with unticked
      	// checkboxes and empty notes.
      	modelList = new ListModelList(displayedTrx);
      	gridResult.setModel(modelList);
	}

}
