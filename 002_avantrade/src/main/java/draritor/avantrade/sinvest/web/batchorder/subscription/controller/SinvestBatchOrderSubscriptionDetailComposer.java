/*
 * Shows the subscription transactions passed in by the parent batch window as a paged grid, lets
 * the user tick rows and type notes, then forwards the ticked rows to a confirmation page for
 * either batching or rejecting. doAfterCompose reads the transaction list, application type and
 * page size, wires the paging listener and loads the first page; refreshModel loads each later
 * page as a slice of the same list. The row renderer builds every row's cells in a fixed order,
 * with the checkbox first and the note textbox last, and the select-all, validation and submit
 * handlers read rows back by that order. The offset field is shared: it is both the start index of
 * the current page and the running row number the renderer increments. Batching also requires each
 * ticked transaction's investment account to have a mapping, while rejecting requires a note on
 * each ticked row.
 */
package draritor.avantrade.sinvest.web.batchorder.subscription.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowBatch;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.InvestmentAccount;
import draritor.avantrade.foundation.model.domain.SellingAgent;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.AccountEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.SellingAgentEngine;
import draritor.avantrade.sinvest.model.domain.InvestmentAccountMapping;
import draritor.avantrade.sinvest.model.engine.InvestmentAccountMappingEngine;
import draritor.avantrade.sinvest.model.util.SinvestResourceHelper;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.engine.TransactionEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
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
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Column;
import org.zkoss.zul.Div;
import org.zkoss.zul.Footer;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

public class SinvestBatchOrderSubscriptionDetailComposer extends CommonGridComposer {

	private static final long serialVersionUID = 4014235368387032442L;

	/**
	 * Root window of this view; its parent must be an AbstractMainWindowBatch, which receives it
	 * as its detail window and supplies the window that the Back button returns to.
	 */
	private Window winUTBatchOrderSubscriptionDetail;
	private AbstractMainWindowBatch parent;
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	/**
	 * Formatter built from the resource pattern; refreshModel uses it for page totals and both
	 * submit handlers pass it on, whereas the first load and the row cells use each product's own
	 * decimal format.
	 */
	private NumberFormat numberFormatDecimal = new DecimalFormat(ResourceHelper.getUtResource(NOMINAL_FORMAT_PROPERTIES ));
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
	/**
	 * Sums of net and fee amounts over the rows of the current page only, not over the whole
	 * transaction list.
	 */
	private BigDecimal totalNetAmount;
	private BigDecimal totalFeeAmount;
	private Checkbox chkSelectAll;
	private final String REJECT = "reject";
	private final String BATCH = "batch";
	private Label lblTotalNetAmount, lblTotalFeeAmount;
	private Label errCheckEmpty;
	private Label errNoteEmpty;
	private static final Logger logger = LogManager.getLogger(SinvestBatchOrderSubscriptionDetailComposer.class);
	private Div divTransaction;
	private Paging paging;
	/**
	 * Start index of the current page within transactions, also pre-incremented by the row
	 * renderer to number the rows it draws.
	 */
	private int offset;
	private int limit;
	/**
	 * Full list taken from the caller's "listTrx" argument; paging only ever shows a slice of it,
	 * and it must not be null because its size sets the paging total.
	 */
	private List<Transaction> transactions;
	/**
	 * Application type code read from a system parameter; it selects which of the two
	 * mode-specific columns is shown and which cell is filled in each row.
	 */
	private short appType;
	private Column colSellingAgent, colBranchName, colTransactionDate;
	private Footer span;
	private Textbox tbRemarks = new Textbox();

	/**
	 * Builds the view once the window's components are wired, in the order: engines, parent link,
	 * input list, mode-specific columns, renderer, paging, then the first page and its totals.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext()
				.getBean("UTTransactionEngine");
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		// The cast fails with ClassCastException if this window is placed under any other kind of
		// parent.
		parent = (AbstractMainWindowBatch) winUTBatchOrderSubscriptionDetail.getParent();
		parent.setWinDetail(winUTBatchOrderSubscriptionDetail);

		transactions = (List<Transaction>) arg.get("listTrx");
		
		// The parameter value must parse as a short; otherwise Short.valueOf throws
		// NumberFormatException and the view is not built.
		appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());

		// Each mode hides one of the selling-agent and branch columns and sets a different footer
		// span; for any other code the columns keep their page defaults and the renderer adds
		// neither mode-specific cell.
		if (appType == ApplicationType.SELLINGAGENT.getCode()) {
			colSellingAgent.setVisible(false);
			colBranchName.setVisible(true);
			colTransactionDate.setVisible(false);
			span.setSpan(6);
		} 

		else if (appType == ApplicationType.CUSTODIAN.getCode()) {
			colSellingAgent.setVisible(true);
			colBranchName.setVisible(false);
			colTransactionDate.setVisible(true);
			span.setSpan(7);
		}
		
		// The renderer is set before the model so that rows are built by renderDataRow rather than
		// by a default renderer.
		gridResult.setRowRenderer(createGridRowRenderer());
		limit = getRecordSize();
		offset = 0;

		paging.setTotalSize(transactions.size());
		paging.setPageSize(limit);
		paging.setActivePage(0);
		paging.setDetailed(true);
		paging.addEventListener("onPaging", new OnPagingEventListener());
		paging.setParent(divTransaction);

		List<Transaction> displayedTrx = new ArrayList<>();
		// The bound on size handles a short last page and an empty list; with 25 transactions and
		// limit 10 this takes indices 0 to 9.
		for (int i = offset; i < (offset + limit) && i < transactions.size(); i++) {
			displayedTrx.add(transactions.get(i));
		}
		modelList = new ListModelList(displayedTrx);
		gridResult.setModel(modelList);

		totalNetAmount = BigDecimal.ZERO;
		totalFeeAmount = BigDecimal.ZERO;

		// The labels are rewritten on every pass with the current product's format, so their final
		// text uses the decimal format of the last transaction's product; with an empty page the
		// labels keep their page values.
		for (Transaction transaction : displayedTrx) {
			totalNetAmount = totalNetAmount.add(transaction.getNetAmount());
			totalFeeAmount = totalFeeAmount.add(transaction.getFeeAmount());
			Product product = transactionEngine.getProductById(transaction.getProductId());
			String formatAmount = FormatterUtil.getDecimalFormat(product.getAmountDecimal());
			NumberFormat numberFormatDecimal = new DecimalFormat(formatAmount.toString());
			lblTotalNetAmount.setValue(numberFormatDecimal.format(totalNetAmount));
			lblTotalFeeAmount.setValue(numberFormatDecimal.format(totalFeeAmount));
		}

	}

	/**
	 * Copies the select-all state onto the first-child checkbox of each row currently rendered,
	 * which covers only the visible page.
	 */
	public void onCheck$chkSelectAll(Event e) {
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

			} else {
				checkbox.setChecked(false);
			}
		}
	}

	/**
	 * Produces the renderer that turns one Transaction into a row of cells, also registering a
	 * per-row listener that keeps the select-all box in step.
	 */
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 6749338016013434918L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Transaction) data);

			}

			@SuppressWarnings("unused")
			private void renderDataRow(Row row, Transaction transaction) throws DraritorException {
				
				TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext()
						.getBean("UTTransactionEngine");
				AccountEngine accountEngine = (AccountEngine) ContextHelper.getApplicationContext().getBean("accountEngine");
				UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper
						.getApplicationContext().getBean("UTReferenceLookupEngine");
				ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
						.getBean("ReferenceLookupEngine");
				
				// The checkbox must stay the first child: select-all, doCheckAll, doValidate,
				// doValidateNote and both submit handlers find it with getFirstChild.
				Checkbox cbDet = new Checkbox();
				cbDet.setParent(row);

				// Pre-incrementing the shared offset numbers rows from offset plus one; when
				// rendering starts with offset 10 the rows read 11, 12 and so on.
				new Label(++offset + "").setParent(row);
				new Label(transaction.getTrxNo()).setParent(row);
				new Label(sdf.format(transaction.getTrxDate())).setParent(row);
				// The grid shows the bank CIF of the customer rather than the customer id held on
				// the transaction.
				String cif = utReferenceLookupEngine.getCustomerById(transaction.getCustomerId()).getCifBank();
				new Label(cif).setParent(row);
				InvestmentAccount invAcc = accountEngine.loadInvestmentAccount(transaction.getInvAccountId());
				new Label(invAcc.getInvAccountNo()).setParent(row);
				new Label(invAcc.getInvAccountName()).setParent(row);
				
				// Both modes add two cells, one of them blank, so every row keeps the same cell
				// count whichever column is hidden.
				if (appType == ApplicationType.SELLINGAGENT.getCode()) {
					String branchName = referenceLookupEngine.getBranchById(transaction.getTrxBranchId()).getBranchName();
					new Label(branchName).setParent(row);
					new Label("").setParent(row);
				}

				else if (appType == ApplicationType.CUSTODIAN.getCode()) {
					SellingAgentEngine sellingAgentEngine = (SellingAgentEngine) ContextHelper
							.getApplicationContext().getBean("sellingAgentEngine");
					SellingAgent sa = sellingAgentEngine.getSellingAgentById(transaction.getSellingAgentId());
					new Label("").setParent(row);
					new Label(sa.getDisplayName()).setParent(row);
				}

				// Amounts are formatted with the decimal places configured for the transaction's
				// product, so rows of different products can show different precision.
				Product product = transactionEngine.getProductById(transaction.getProductId());
				String formatAmount = FormatterUtil.getDecimalFormat(product.getAmountDecimal());
				NumberFormat numberFormatDecimal = new DecimalFormat(formatAmount.toString());
				
				new Label(numberFormatDecimal.format(transaction.getNetAmount())).setParent(row);				
				new Label(numberFormatDecimal.format(transaction.getFeeAmount())).setParent(row);

				
				 // This local shadows the field of the same name; its id, "remark" plus the
				 // transaction id, is how onClick$btnBatch finds it again to write a warning.
				 Textbox tbRemarks = new Textbox();
				 tbRemarks.setWidth("96%");
				 tbRemarks.setRows(3);
				 tbRemarks.setParent(row);
				 tbRemarks.setId("remark" + transaction.getTrxId());

				// The note textbox must stay the last child: doValidateNote and both submit
				// handlers read it with getLastChild.
				Textbox textbox = new Textbox();
				textbox.setWidth("97%");
				textbox.setParent(row);

				// Re-evaluates the select-all box whenever one row is ticked or unticked, checking
				// it only when every rendered row is ticked.
				cbDet.addEventListener("onCheck", new SerializableEventListener() {

					private static final long serialVersionUID = -8697462791446162060L;

					public void onEvent(Event event) throws Exception {

						String eventName = event.getName();

						if (eventName.equals("onCheck")) {
							List<Row> rows = gridResult.getRows().getChildren();

							if (doCheckAll(rows) == true) {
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
	 * Returns true only when every row's first-child checkbox is ticked; it scans all rows without
	 * stopping early, and an empty list gives true.
	 */
	boolean doCheckAll(List<Row> rows) {

		boolean checked = true;

		for (Iterator<Row> iterator = rows.iterator(); iterator.hasNext();) {
			Row row = iterator.next();
			Checkbox checkbox = null;
			Component child = row.getFirstChild();
			if (child instanceof Checkbox) {
				checkbox = (Checkbox) child;
			}
			if (checkbox.isChecked() == false) {
				checked = false;
			}
		}

		return checked;
	}

	/**
	 * Returns true when at least one row is ticked, so an empty grid or a grid with nothing ticked
	 * gives false.
	 */
	public boolean doValidate(List<Row> rows) {

		boolean checked = false;

		for (Iterator<Row> iterator = rows.iterator(); iterator.hasNext();) {
			Row row = iterator.next();
			Checkbox checkbox = null;
			Component child = row.getFirstChild();
			if (child instanceof Checkbox) {
				checkbox = (Checkbox) child;
			}
			if (checkbox.isChecked() == true) {
				checked = true;
			}
		}

		return checked;
	}

	public void onClick$btnBack(Event e) {
		backTo(parent.getWinInitiate(), winUTBatchOrderSubscriptionDetail);
	}

	/**
	 * Gate for batching: hides both error labels when something is ticked, otherwise shows only
	 * the "nothing selected" label.
	 */
	public boolean doBatch() {

		List<Row> rows = gridResult.getRows().getChildren();

		if (doValidate(rows) == true) {
			errNoteEmpty.setVisible(false);
			errCheckEmpty.setVisible(false);
			return true;
		} else {
			errNoteEmpty.setVisible(false);
			errCheckEmpty.setVisible(true);
			return false;
		}

	}

	/**
	 * Gate for rejecting: besides a ticked row it needs notes, and on a missing note the note
	 * error label is left for ComponentValidation to show.
	 */
	public boolean doBatchReject() {

		List<Row> rows = gridResult.getRows().getChildren();

		if (doValidate(rows) == true) {
			errCheckEmpty.setVisible(false);

			if (doValidateNote(rows) == true) {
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
	 * Checks the note of each ticked row through ComponentValidation with errNoteEmpty; it keeps
	 * scanning after a failure, so every ticked row with an empty note is checked.
	 */
	public boolean doValidateNote(List<Row> rows) {

		boolean check = true;

		for (Iterator<Row> iterator = rows.iterator(); iterator.hasNext();) {
			Row row = iterator.next();
			Checkbox checkbox = null;
			Component child = row.getFirstChild();
			if (child instanceof Checkbox) {
				checkbox = (Checkbox) child;
			}

			Textbox note = (Textbox) row.getLastChild();

			if (checkbox.isChecked()) {
				if (ComponentValidation.isEmptyTextbox(note, errNoteEmpty)) {
					check = false;
				}
			}

		}

		return check;
	}

	/**
	 * Collects ticked rows of the current page, writes each note into its transaction, and
	 * navigates to the confirmation page with action "batch" only if every ticked transaction has
	 * an investment account mapping.
	 */
	public void onClick$btnBatch(Event e) {
		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext()
				.getBean("UTTransactionEngine");
		// The header labels received from the caller are passed through unchanged so the
		// confirmation page can show the same product and time details.
		Map<String, Object> args = new HashMap<>();
		args.put("gridResult", gridResult);
		args.put("action", BATCH);
		args.put("lblTransactionTime", arg.get("lblTransactionTime"));
		args.put("lblTransactionDate", arg.get("lblTransactionDate"));
		args.put("lblProductCode", arg.get("lblProductCode"));
		args.put("lblIsinCode", arg.get("lblIsinCode"));
		args.put("lblProductName", arg.get("lblProductName"));
		args.put("lblCutOffTime", arg.get("lblCutOffTime"));
		args.put("lblIssuer", arg.get("lblIssuer"));
		args.put("investmentManager", arg.get("investmentManager"));
		args.put("lblCurrency", arg.get("lblCurrency"));

		args.put("appType", appType);

		if (doBatch() == true) {

			List<Row> listRows = gridResult.getRows().getChildren();

			List<Transaction> listTransaction = new ArrayList<>();

			Textbox txtNote = new Textbox();

			Textbox txtRemark = new Textbox();

			Checkbox chk = new Checkbox();
			int numberOfTransaction = 0;
			BigDecimal totalSelectedNetAmount = BigDecimal.ZERO;
			BigDecimal totalSelectedFeeAmount = BigDecimal.ZERO;
			boolean complete = true;
			for (int i = 0; i < listRows.size(); i++) {

				Row row = listRows.get(i);

				Component child = row.getFirstChild();
				if (child instanceof Checkbox) {
					chk = (Checkbox) child;
				}

				txtNote = (Textbox) row.getLastChild();

				if (chk.isChecked()) {
					numberOfTransaction++;
					// Row index i is used as the model index, which relies on the rendered rows
					// being in model order; modelList holds only the current page, so ticks on
					// other pages are not seen.
					Transaction transaction = (Transaction) modelList.get(i);
					transaction.setNote(txtNote.getValue());

					UUID invAccountId = transaction.getInvAccountId();
					logger.info("invAccountId : " + invAccountId);
					// A null result covers both a missing mapping and a failed lookup, and either
					// one excludes the transaction from the totals and the list.
					InvestmentAccountMapping invAccountMapping = getInvAccMappingByInvAccId(invAccountId);
					logger.info("invAccountMapping : " + invAccountMapping);

					if (invAccountMapping != null) {

						totalSelectedNetAmount = totalSelectedNetAmount.add(transaction.getNetAmount());
						totalSelectedFeeAmount = totalSelectedFeeAmount.add(transaction.getFeeAmount());

						listTransaction.add(transaction);
						try {
							Product product = transactionEngine.getProductById(transaction.getProductId());
							String formatAmount = FormatterUtil.getDecimalFormat(product.getAmountDecimal());
							NumberFormat numberFormatDecimal = new DecimalFormat(formatAmount.toString());
							// The totals are re-put after each included transaction, so the final
							// strings use the decimal format of the last included product; if
							// nothing is included the keys are never set.
							args.put("totalNetAmount", numberFormatDecimal.format(totalSelectedNetAmount));
							args.put("totalFeeAmount", numberFormatDecimal.format(totalSelectedFeeAmount));
						} catch (DraritorException e1) {
							logger.error(e1.getMessage(), e1);
						}

					} else {
						
						// The loop carries on after a missing mapping so that every incomplete
						// ticked row gets the red warning in its remarks box, not just the first
						// one.
						complete = false;
						txtRemark = (Textbox) row.getFellow("remark" + transaction.getTrxId());
						txtRemark.setValue("Please Complete Investor Unit Account And SID \n to continue this transaction.");
						txtRemark.setStyle("color:red;font-style: italic");
					}	
				
				}
			}

			// Navigation happens only when all ticked rows had a mapping; otherwise the user stays
			// on this page and sees the message box.
			if (complete == true) {
				args.put("listTransaction", listTransaction);
				args.put("lblNumberOfTransaction", numberOfTransaction);
				args.put("numberFormatDecimal", numberFormatDecimal);
				navigateTo(SinvestResourceHelper.getSinvestResource("zul.sinvestBatchOrderSubscriptionConfirm"), args,
						winUTBatchOrderSubscriptionDetail);
			} else {
				try {
					// This Messagebox.show overload declares InterruptedException, which is why
					// the call is wrapped here.
					Messagebox.show("Only Customer with SID and Investor Fund Unit Account can be process");
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
		}

	}
	
	/**
	 * Looks up the mapping for one investment account, converting a lookup failure into null after
	 * logging it.
	 */
	private InvestmentAccountMapping getInvAccMappingByInvAccId(UUID invAccountId){
		
		InvestmentAccountMappingEngine invAccountMapppingEngine = (InvestmentAccountMappingEngine) ContextHelper.getApplicationContext().getBean("investmentAccountMappingEngine");
		InvestmentAccountMapping invAccountMapping = null;

		try {
			// A DraritorException also ends in null, so the caller treats a failed lookup the same as
			// a missing mapping.
			invAccountMapping =  invAccountMapppingEngine.getInvAccMappingByInvAcc(invAccountId);
		} catch (DraritorException e) {
			logger.error(e);
		}
		
		return invAccountMapping;
	}

	/**
	 * Same collection as batching but with action "reject", no mapping check, and notes required
	 * by doBatchReject; the confirmation page comes from the UT resources rather than the Sinvest
	 * ones.
	 */
	public void onClick$btnReject(Event e) {
		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext()
				.getBean("UTTransactionEngine");
		Map<String, Object> args = new HashMap<>();
		args.put("gridResult", gridResult);
		args.put("action", REJECT);
		args.put("lblTransactionTime", arg.get("lblTransactionTime"));
		args.put("lblTransactionDate", arg.get("lblTransactionDate"));
		args.put("lblProductCode", arg.get("lblProductCode"));
		args.put("lblIsinCode", arg.get("lblIsinCode"));
		args.put("lblProductName", arg.get("lblProductName"));
		args.put("lblCutOffTime", arg.get("lblCutOffTime"));
		args.put("lblIssuer", arg.get("lblIssuer"));
		args.put("investmentManager", arg.get("investmentManager"));
		args.put("lblCurrency", arg.get("lblCurrency"));

		args.put("appType", appType);

		if (doBatchReject() == true) {

			List<Row> listRows = gridResult.getRows().getChildren();

			List<Transaction> listTransaction = new ArrayList<>();

			Textbox txtNote = new Textbox();

			Checkbox chk = new Checkbox();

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

					listTransaction.add(transaction);

					try {
						Product product = transactionEngine.getProductById(transaction.getProductId());
						String formatAmount = FormatterUtil.getDecimalFormat(product.getAmountDecimal());
						NumberFormat numberFormatDecimal = new DecimalFormat(formatAmount.toString());
						args.put("totalNetAmount", numberFormatDecimal.format(totalSelectedNetAmount));
						args.put("totalFeeAmount", numberFormatDecimal.format(totalSelectedFeeAmount));
					} catch (DraritorException e1) {
						logger.error(e1.getMessage(), e1);
					}
				}
			}

			args.put("listTransaction", listTransaction);
			args.put("lblNumberOfTransaction", numberOfTransaction);
			args.put("numberFormatDecimal", numberFormatDecimal);
			navigateTo(ResourceHelper.getUtResource("zul.utBatchOrderSubscriptionConfirm"), args, winUTBatchOrderSubscriptionDetail);
		}

	}

	/**
	 * Loads the page the user picked and clears select-all, since the rows of the new page start
	 * unticked.
	 */
	public final class OnPagingEventListener implements SerializableEventListener {

		private static final long serialVersionUID = 8319652991204383348L;

		@Override
		public void onEvent(Event event) throws Exception {
			PagingEvent pe = (PagingEvent) event;
			int pageNo = pe.getActivePage();
			// Page indexes start at zero, so with limit 10 the third page (index 2) gives offset
			// 20 and shows transactions 20 to 29.
			offset = pageNo * limit;
			refreshModel(offset);
			chkSelectAll.setChecked(false);
		}
	}

	/**
	 * Rebuilds the current page from the full list, resetting the shared offset so that row
	 * numbering starts after the new page's start index, and recomputes the page totals.
	 */
	void refreshModel(int offset) {
		modelList.clear();
		this.offset = offset;
		List<Transaction> displayedTrx = new ArrayList<>();
		for (int i = offset; i < (offset + limit) && i < transactions.size(); i++) {
			displayedTrx.add(transactions.get(i));
		}
		totalNetAmount = BigDecimal.ZERO;
		totalFeeAmount = BigDecimal.ZERO;
		for (Transaction transaction : displayedTrx) {
			totalNetAmount = totalNetAmount.add(transaction.getNetAmount());
			totalFeeAmount = totalFeeAmount.add(transaction.getFeeAmount());
		}
		// Unlike the first load, these totals use the resource-based formatter, so their precision
		// does not follow the products on the page.
		lblTotalNetAmount.setValue(numberFormatDecimal.format(totalNetAmount));
		lblTotalFeeAmount.setValue(numberFormatDecimal.format(totalFeeAmount));
		paging.setTotalSize(transactions.size());
		modelList = new ListModelList(displayedTrx);
		gridResult.setModel(modelList);
	}

	/**
	 * Supplies the page size used as limit; it is read once during doAfterCompose and not again
	 * while paging.
	 */
	private int getRecordSize() {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		// The page size stays 10 when the parameter lookup throws DraritorException. A non-numeric
		// value is not caught.
		int size = 10;
		try {
			SysParam sysParam = referenceLookupEngine.getSysParamById(SysParamId.RECORD_PER_PAGE);
			size = Integer.valueOf(sysParam.getParamValue());
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}
		return size;
	}

}
