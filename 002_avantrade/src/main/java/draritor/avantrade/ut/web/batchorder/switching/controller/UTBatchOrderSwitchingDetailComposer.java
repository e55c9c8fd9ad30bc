/*
 * Backs the detail screen for batching or rejecting unit-trust switching orders, with ZK wiring
 * the window, grid, labels and paging to its fields. doAfterCompose loads today's switching-out
 * transactions for the source and target products into the transactions list and shows one page of
 * them, with per-page totals. A checkbox and a note textbox are added to each row, and two
 * handlers collect the checked rows into a confirmation page. The handlers match rendered rows to
 * modelList by index, so rows and model must always come from the same page slice. The renderer
 * also moves offset forward as it numbers rows.
 */
package draritor.avantrade.ut.web.batchorder.switching.controller;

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
import draritor.avantrade.foundation.model.domain.SysParam;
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
 * Controller for the switching batch-order detail window; it must be composed inside a window
 * whose parent is an AbstractMainWindowBatch.
 */
public class UTBatchOrderSwitchingDetailComposer extends CommonGridComposer {

	private static final long serialVersionUID = 4536155774436263097L;
	
	// UI
	private Window winUTBatchOrderSwitchingDetail;
	/**
	 * Set in doAfterCompose from the window's parent, and used by the Back button to return to the
	 * initiate window.
	 */
	private AbstractMainWindowBatch parent;
	/**
	 * Header checkbox that checks or clears every row on the current page, and is kept in sync as
	 * single rows change.
	 */
	private Checkbox chkSelectAll;
	// Variable
	private final String REJECT = "reject";
	/**
	 * Action value sent to the confirmation page; REJECT is sent the same way by the reject
	 * handler.
	 */
	private final String BATCH = "batch";
	/**
	 * Totals for the page on screen only, not the full list; they are rebuilt on the first load
	 * and on each page change.
	 */
	private BigDecimal totalUnit;
	private BigDecimal totalNetAmount;
	private BigDecimal totalFeeAmount;
	private Label lblTotalUnit;
	private Label lblTotalNetAmount;
	private Label lblTotalFeeAmount;
	private Label errCheckEmpty;
	private Label errNoteEmpty;
	
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	/**
	 * Shared pattern from the UT resource bundle, used for the page totals after paging and passed
	 * on to the confirmation page; methods that need per-product patterns declare their own local
	 * formatter of the same name.
	 */
	private NumberFormat numberFormatDecimal = new DecimalFormat(ResourceHelper.getUtResource(NOMINAL_FORMAT_PROPERTIES));
	
	private static final Logger logger = LogManager.getLogger(UTSettlementSubscriptionDetailComposer.class);
	private Div divTransaction;
	private Paging paging;
	/**
	 * Index in transactions of the first row on the current page; the row renderer pre-increments
	 * it to print 1-based row numbers, so after a page is drawn it points past that page.
	 */
	private int offset;
	private int limit;
	/**
	 * Full result set held in memory; paging only cuts slices from it, and the data is never
	 * queried again.
	 */
	private List<Transaction> transactions;
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
	/**
	 * Application type code read from system parameters; it picks the grid columns and the cells
	 * each row gets.
	 */
	private short appType;
	private Column colSellingAgent;
	private Column colBranchName;
	private Column colTransactionDate;
	private Footer span;
	
	/**
	 * Order matters here: the engines and parent are fetched, the transactions loaded, the columns
	 * set, and the renderer installed before the model, so the first page is drawn with the right
	 * cells.
	 */
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
		BatchOrderEngine batchOrderEngine = (BatchOrderEngine) ContextHelper.getApplicationContext().getBean("UTBatchOrderEngine");
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		
		// Registers this window as the parent's detail window; the cast fails if the window sits
		// under any other kind of component.
		parent = (AbstractMainWindowBatch) winUTBatchOrderSwitchingDetail.getParent();
		parent.setWinDetail(winUTBatchOrderSwitchingDetail);

		// Query inputs are the source productId and target productIdIn taken from the opening
		// args, the pre-batch-order status, both switching type codes, and today's date with its
		// time removed.
		transactions = batchOrderEngine.listTrxForBatchSwitching((UUID) arg.get("productId"), ProcessStatus.PRE_BATCH_ORDER.getCode(), TrxType.SWITCHING_OUT.getCode(),
				DateUtil.getDateOnly(new Date()), (UUID) arg.get("productIdIn"), TrxType.SWITCHING_IN.getCode());
		
		// Short.valueOf throws if the parameter value is not numeric; any other type code leaves
		// the columns and footer span at their defaults.
		appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());
		// Selling-agent installs show the branch column, and custodian installs show the
		// selling-agent and date columns instead; the footer span follows the number of columns
		// shown before the totals.
		if (appType == ApplicationType.SELLINGAGENT.getCode()) {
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
		
		this.gridResult.setRowRenderer(createGridRowRenderer());
		
		// Page size comes from the RECORD_PER_PAGE parameter, or 10 when that lookup fails.
		limit = this.getRecordSize();
		offset = 0;
		paging.setTotalSize(transactions.size());
		paging.setPageSize(limit);
		paging.setActivePage(0);
		paging.setDetailed(true);
		paging.addEventListener("onPaging", new OnPagingEventListener());
		paging.setParent(divTransaction);

		List<Transaction> displayedTrx = new ArrayList<>();
		// Takes the first page slice; with 23 transactions and a limit of 10 it takes indices 0 to
		// 9, and an empty result gives an empty grid.
		for (int i = offset; i < offset + limit && i < transactions.size(); i++) {
			displayedTrx.add(transactions.get(i));
		}
		
		this.modelList = new ListModelList(displayedTrx);
		this.gridResult.setModel(modelList);
		
		totalUnit = BigDecimal.ZERO;
		totalNetAmount = BigDecimal.ZERO;
		totalFeeAmount = BigDecimal.ZERO;
		// The labels are rewritten on every pass, so the formats that remain are those of the last
		// displayed transaction's product; with no rows the labels keep their markup value.
		for (Transaction transaction : displayedTrx) {
			totalUnit = totalUnit.add(transaction.getOrderUnit());
			totalNetAmount = totalNetAmount.add(transaction.getNetAmount());
			totalFeeAmount = totalFeeAmount.add(transaction.getFeeAmount());
			
			Product product =transactionEngine.getProductById(transaction.getProductId());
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
	 * Works only on rows already rendered, which is the current page, and expects the renderer to
	 * have made the checkbox each row's first child.
	 */
	public void onCheck$chkSelectAll(Event e) {
		List<Row> rows = gridResult.getRows().getChildren();
		Iterator<Row> iterator = rows.iterator();
		while (iterator.hasNext()) {
			Row row =  iterator.next();
			Checkbox checkbox = null;
			Component child = row.getFirstChild();
			if (child instanceof Checkbox)
				checkbox = (Checkbox) child;
			
			if(this.chkSelectAll.isChecked())
			{
				checkbox.setChecked(true);
			}else
			{
				checkbox.setChecked(false);
			}
		}
	}

	/**
	 * Cell order per row: checkbox, row number, transaction number, date, CIF, account number,
	 * account name, branch, selling agent, unit, net amount, fee, note textbox; the checkbox-first
	 * and textbox-last positions are what the validators and handlers read.
	 */
	protected SerializableRowRenderer createGridRowRenderer()
	{
		return new SerializableRowRenderer()
		{
			
			private static final long serialVersionUID = -7740427479400873517L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Transaction) data);
			}
			
			// Engines are looked up again for every row, because the renderer is a separate
			// serializable object that keeps no reference to them.
			private void renderDataRow(Row row, final Transaction transaction) throws DraritorException{
				TransactionEngine	transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
				AccountEngine accountEngine = (AccountEngine) ContextHelper.getApplicationContext().getBean("accountEngine");
				UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
				ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
				
				final Checkbox cbDet	= new Checkbox();
				cbDet.setParent(row);
				
				// Pre-increment, so a page starting at offset 10 prints 11, 12 and so on.
				new Label(++offset + "").setParent(row);
				new Label(transaction.getTrxNo()).setParent(row);
				new Label(sdf.format(transaction.getTrxDate())).setParent(row);
				String cif = utReferenceLookupEngine.getCustomerById(transaction.getCustomerId()).getCifBank();
				new Label(cif).setParent(row);
				InvestmentAccount invAcc = accountEngine.loadInvestmentAccount(transaction.getInvAccountId());
				new Label(invAcc.getInvAccountNo()).setParent(row);
				new Label(invAcc.getInvAccountName()).setParent(row);
				// Each branch adds exactly two cells, one of them blank, so the later cells stay
				// under their columns whichever of branch or selling agent is hidden; other type
				// codes add neither cell.
				if (appType == ApplicationType.SELLINGAGENT.getCode()) {
					String branchName = referenceLookupEngine.getBranchById(transaction.getTrxBranchId()).getBranchName();
					new Label(branchName).setParent(row);
					new Label("").setParent(row);
				} else if (appType == ApplicationType.CUSTODIAN.getCode()) {
					SellingAgentEngine sellingAgentEngine = (SellingAgentEngine) ContextHelper.getApplicationContext().getBean("sellingAgentEngine");
					SellingAgent sa = sellingAgentEngine.getSellingAgentById(transaction.getSellingAgentId());
					new Label("").setParent(row);
					new Label(sa.getDisplayName()).setParent(row);
				}
				
				// Unit and amount cells use the decimal places set on the transaction's own
				// product, so rows of different products can show different precision.
				Product product = transactionEngine.getProductById(transaction.getProductId());
				String formatAmount = FormatterUtil.getDecimalFormat(product.getAmountDecimal());
				String formatUnit = FormatterUtil.getDecimalFormat(product.getUnitDecimal());
				NumberFormat numberFormatDecimal = new DecimalFormat(formatAmount.toString());
				NumberFormat numberFormatInteger = new DecimalFormat(formatUnit.toString());
				
				new Label(numberFormatInteger.format(transaction.getOrderUnit())).setParent(row);
				new Label(numberFormatDecimal.format(transaction.getNetAmount())).setParent(row);
				new Label(numberFormatDecimal.format(transaction.getFeeAmount())).setParent(row);
				new Textbox().setParent(row);
			
				// After any row is toggled, the header checkbox is set to checked only when every
				// row on the page is checked.
				cbDet.addEventListener("onCheck", new SerializableEventListener()
				{

					private static final long serialVersionUID = -156485478184881462L;

					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals("onCheck"))
						{
							final List<Row> rows = gridResult.getRows().getChildren();
							if(doCheckAll(rows))
							{
								chkSelectAll.setChecked(true);
							}
							else
							{
								chkSelectAll.setChecked(false);
							}
						}
					}
					
				});
			}
		};
	}
	
	/**
	 * Returns false at the first unchecked row; an empty row list returns true.
	 */
	boolean doCheckAll(List<Row> rows)
	{
		boolean checked = true;
		for (Row row : rows) 
		{   
			Checkbox checkbox = null;
			Component child = row.getFirstChild();
			if (child instanceof Checkbox)
				checkbox = (Checkbox) child;
			if(!checkbox.isChecked())
			{
				checked = false;
				break;
			}
				
		}
		return checked;
	}

	/**
	 * True as soon as any row is checked; rows whose first child is not a checkbox are skipped,
	 * and an empty list gives false.
	 */
	public boolean doValidate(List<Row> rows)
	{
		boolean checked = false;
		for (Row row : rows) {   
			Checkbox checkbox = null;
			Component child = row.getFirstChild();
	
			if (!(child instanceof Checkbox))
				continue;
	
			checkbox = (Checkbox) child;
			if(checkbox.isChecked())
			{
				checked = true;
				break;
			}
		}
		return checked;
	}
	
	public void onClick$btnBack(Event ev)
	{
		backTo(parent.getWinInitiate(), winUTBatchOrderSwitchingDetail);
	}
	
	/**
	 * Batch needs only a selection, so the note error is always hidden here and the selection
	 * error is shown when nothing is checked.
	 */
	public boolean doBatch()
	{
		final List<Row> rows = gridResult.getRows().getChildren();
		if(doValidate(rows))
		{
			errNoteEmpty.setVisible(false);
			errCheckEmpty.setVisible(false);
			return true;
		}
		else
		{
			errNoteEmpty.setVisible(false);
			errCheckEmpty.setVisible(true);
			return false;
		}
	}
	
	/**
	 * Reject needs a selection and also a note on every checked row; doValidateNote handles the
	 * note error label itself.
	 */
	public boolean doBatchReject()
	{
		final List<Row> rows = gridResult.getRows().getChildren();
		if(doValidate(rows))
		{
			errCheckEmpty.setVisible(false);
			if(doValidateNote(rows))
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			errNoteEmpty.setVisible(false);
			errCheckEmpty.setVisible(true);
			return false;
		}
	}
	
	/**
	 * Stops at the first checked row with an empty note textbox, which ComponentValidation checks
	 * against errNoteEmpty; unchecked rows may have empty notes.
	 */
	public boolean doValidateNote(List<Row> rows)
	{
		boolean check = true;
		for (Row row : rows) {
			Checkbox checkbox = null;
			Component child = row.getFirstChild();
			if (child instanceof Checkbox)
				checkbox = (Checkbox) child;
			
			Textbox note = (Textbox)row.getLastChild();
			
			if(checkbox.isChecked())
			{
				if(ComponentValidation.isEmptyTextbox(note, errNoteEmpty))
				{
					check = false;
					break;
				}
			}
		}
		return check;
	}
	
	/**
	 * Copies the header details from the opening args and adds the checked transactions, their
	 * count and their formatted totals, then opens the confirmation page with action batch.
	 */
	public void onClick$btnBatch(Event ev) {
		final TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
		Map<String, Object> args = new HashMap<>();

		args.put("action",BATCH);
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
		
		// Nothing is gathered or navigated when no row is checked.
		if (doBatch()) {
			List<Row> listRows = this.gridResult.getRows().getChildren();
			final List<Transaction> listTransaction = new ArrayList<Transaction>();
			Textbox txtNote = new Textbox();
			Checkbox chk = new Checkbox();
			int numberOfTransaction = 0;
			BigDecimal totalSelectedUnit = BigDecimal.ZERO;
			BigDecimal totalSelectedNetAmount = BigDecimal.ZERO;
			BigDecimal totalSelectedFeeAmount = BigDecimal.ZERO;
			// Row i is matched to modelList.get(i), which holds only because both come from the
			// same current-page slice.
			for (int i = 0; i < listRows.size(); i++) {
				Row row = listRows.get(i);
				Component child = row.getFirstChild();
				if (child instanceof Checkbox)
					chk = (Checkbox) child;
				txtNote = (Textbox) row.getLastChild();
				if (chk.isChecked()) {
						numberOfTransaction++;
						Transaction transaction = (Transaction) this.modelList.get(i);
						// The note typed in the row is written into the Transaction object itself,
						// so the confirmation page gets it with the list.
						transaction.setNote(txtNote.getValue());
						
						totalSelectedUnit = totalSelectedUnit.add(transaction.getOrderUnit());
						totalSelectedNetAmount = totalSelectedNetAmount.add(transaction.getNetAmount());
						totalSelectedFeeAmount = totalSelectedFeeAmount.add(transaction.getFeeAmount());
						
						listTransaction.add(transaction);
						// Totals are reformatted after each selected row, so the final args hold
						// the totals of every checked row in the last selected product's format;
						// if that product lookup fails, the error is only logged and the previous
						// values stay.
						try {
							Product product =transactionEngine.getProductById(transaction.getProductId());
							String formatAmount = FormatterUtil.getDecimalFormat(product.getAmountDecimal());
							String formatUnit = FormatterUtil.getDecimalFormat(product.getUnitDecimal());
							NumberFormat numberFormatDecimal = new DecimalFormat(formatAmount.toString());
							NumberFormat numberFormatInteger = new DecimalFormat(formatUnit.toString());
							
							args.put("totalNetAmount", numberFormatDecimal.format(totalSelectedNetAmount));
							args.put("totalFeeAmount", numberFormatDecimal.format(totalSelectedFeeAmount));
							args.put("totalUnit", numberFormatInteger.format(totalSelectedUnit));
						} catch (DraritorException e1) {
							logger.error(e1.getMessage(), e1);
						}
				}
			}
			args.put("listTransaction", listTransaction);
			args.put("numberOfTransaction", numberOfTransaction);
			// This is the shared resource-pattern field; the per-product formatters above exist
			// only inside the try block.
			args.put("numberFormatDecimal", numberFormatDecimal);
			navigateTo(ResourceHelper.getUtResource("zul.utBatchOrderSwitchingConfirm"),args,winUTBatchOrderSwitchingDetail);
		}
	}

	/**
	 * Same collection as the batch handler, except that it sends action reject and is gated by
	 * doBatchReject, so every checked row must carry a note.
	 */
	public void onClick$btnReject(Event ev) {
		final TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
		Map<String, Object> args = new HashMap<>();

		args.put("action",REJECT);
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

		// Stops here without navigating when nothing is checked or a checked row has an empty
		// note.
		if (doBatchReject()) {
			List<Row> listRows = this.gridResult.getRows().getChildren();
			final List<Transaction> listTransaction = new ArrayList<Transaction>();
			Textbox txtNote = new Textbox();
			Checkbox chk = new Checkbox();
			BigDecimal totalSelectedUnit = BigDecimal.ZERO;
			BigDecimal totalSelectedNetAmount = BigDecimal.ZERO;
			BigDecimal totalSelectedFeeAmount = BigDecimal.ZERO;
			int numberOfTransaction = 0;
			for (int i = 0; i < listRows.size(); i++) {
				Row row = listRows.get(i);
				Component child = row.getFirstChild();
				if (child instanceof Checkbox)
					chk = (Checkbox) child;
				txtNote = (Textbox) row.getLastChild();
				if (chk.isChecked()) {
					numberOfTransaction++;
					// As with batch, the row index is used as the index into the current page's
					// model.
					Transaction transaction = (Transaction) this.modelList.get(i);
					transaction.setNote(txtNote.getValue());
					
					totalSelectedUnit = totalSelectedUnit.add(transaction.getOrderUnit());
					totalSelectedNetAmount = totalSelectedNetAmount.add(transaction.getNetAmount());
					totalSelectedFeeAmount = totalSelectedFeeAmount.add(transaction.getFeeAmount());
					
					listTransaction.add(transaction);
					try {
						Product product =transactionEngine.getProductById(transaction.getProductId());
						String formatAmount = FormatterUtil.getDecimalFormat(product.getAmountDecimal());
						String formatUnit = FormatterUtil.getDecimalFormat(product.getUnitDecimal());
						NumberFormat numberFormatDecimal = new DecimalFormat(formatAmount.toString());
						NumberFormat numberFormatInteger = new DecimalFormat(formatUnit.toString());
						args.put("totalNetAmount", numberFormatDecimal.format(totalSelectedNetAmount));
						args.put("totalFeeAmount", numberFormatDecimal.format(totalSelectedFeeAmount));
						args.put("totalUnit", numberFormatInteger.format(totalSelectedUnit));
					} catch (DraritorException e1) {
						logger.error(e1.getMessage(), e1);
					}
				}
			}
			args.put("listTransaction", listTransaction);
			args.put("numberOfTransaction", numberOfTransaction);
			args.put("numberFormatDecimal", numberFormatDecimal);
			navigateTo(ResourceHelper.getUtResource("zul.utBatchOrderSwitchingConfirm"),args,winUTBatchOrderSwitchingDetail);
		}
	}
		
	/**
	 * Turns a page change into a new slice, for example page 2 with a limit of 10 gives offset 20.
	 */
	public final class OnPagingEventListener implements SerializableEventListener {
		private static final long serialVersionUID = -206039105630931406L;

		
		@Override
		public void onEvent(Event event) throws Exception {
			PagingEvent pe = (PagingEvent) event;
			int pageNo = pe.getActivePage();
			offset = pageNo * limit;

			refreshModel(offset);
			// Cleared because the newly rendered rows all start unchecked.
			chkSelectAll.setChecked(false);
		}
	}
		
	/**
	 * Rebuilds the page model from transactions starting at offset and resets the page totals; the
	 * renderer then numbers rows from this offset.
	 */
	void refreshModel(int offset) {
		modelList.clear();
		// Must be set before the new model is installed, because rendering the new model
		// increments it for the row numbers.
		this.offset = offset;

		List<Transaction> displayedTrx = new ArrayList<>();
		// With 23 transactions and a limit of 10, offset 20 takes indices 20 to 22 only.
		for (int i = offset; i < offset + limit && i < transactions.size(); i++) {
			displayedTrx.add(transactions.get(i));
		}

		totalUnit = BigDecimal.ZERO;
		totalNetAmount = BigDecimal.ZERO;
		totalFeeAmount = BigDecimal.ZERO;
		for (Transaction transaction : displayedTrx) {
			totalUnit = totalUnit.add(transaction.getOrderUnit());
			totalNetAmount = totalNetAmount.add(transaction.getNetAmount());
			totalFeeAmount = totalFeeAmount.add(transaction.getFeeAmount());
		}
		// After paging, the unit total is shown with plain BigDecimal text and the amounts with
		// the shared resource pattern, not with the product formats used on the first load.
		lblTotalUnit.setValue(totalUnit.toString());
		lblTotalNetAmount.setValue(numberFormatDecimal.format(totalNetAmount));
		lblTotalFeeAmount.setValue(numberFormatDecimal.format(totalFeeAmount));

		paging.setTotalSize(transactions.size());
		modelList = new ListModelList(displayedTrx);
		// A new ListModelList replaces the cleared one, so the handlers' modelList.get(i) sees
		// this page.
		this.gridResult.setModel(modelList);
	}
	
	private int getRecordSize() {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		// This fallback is used only when the lookup throws DraritorException.
		int size = 10; // default page size
		try {
			// RECORD_PER_PAGE is parsed with Integer.valueOf, so a non-numeric value throws
			// NumberFormatException, which this catch does not handle.
			SysParam sysParam = referenceLookupEngine.getSysParamById(SysParamId.RECORD_PER_PAGE);
			size = Integer.valueOf(sysParam.getParamValue());
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}

		return size;
	}
	
}
