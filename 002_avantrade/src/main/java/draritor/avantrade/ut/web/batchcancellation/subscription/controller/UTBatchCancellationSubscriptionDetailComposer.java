/*
 * Shows a paged grid of subscription transactions passed in by the caller under "listTrx", lets
 * the user tick rows and type a note for each, and forwards the ticked ones to a cancellation
 * confirmation page. doAfterCompose sets up columns by application type, builds the first page and
 * wires paging. The renderer builds each row's cells in a fixed order: a checkbox first and a note
 * textbox last. The select-all, validation and submit handlers rely on that order to find both
 * controls. The shared offset field both marks the page start and numbers the rows as they render.
 */
package draritor.avantrade.ut.web.batchcancellation.subscription.controller;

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
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.engine.TransactionEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.avantrade.ut.web.settlement.subscription.controller.UTSettlementSubscriptionDetailComposer;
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
 * Grid controller whose component fields are bound by name from the window's page, so a renamed
 * field stops receiving its component.
 */
public class UTBatchCancellationSubscriptionDetailComposer extends CommonGridComposer {

	private static final long serialVersionUID = -6561134424921462200L;
	private Window winUTBatchCancellationSubscriptionDetail;
	private AbstractMainWindowBatch parent;
	private Checkbox chkSelectAll;
	/**
	 * Page totals, summed only over the transactions on the current page, not the whole list.
	 */
	private BigDecimal totalNetAmount;
	private BigDecimal totalFeeAmount;
	private Label lblTotalNetAmount;
	private Label lblTotalFeeAmount;
	private Label errCheckEmpty;
	private Label errNoteEmpty;
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	/**
	 * Fixed nominal format used by refreshModel for page totals, unlike doAfterCompose and the
	 * renderer, which format by each product's decimal setting.
	 */
	private final NumberFormat numberFormatDecimal = new DecimalFormat(
			ResourceHelper.getUtResource(NOMINAL_FORMAT_PROPERTIES));

	private static final Logger logger = LogManager
			.getLogger(UTSettlementSubscriptionDetailComposer.class);
	private Div divTransaction;
	private Paging paging;
	/**
	 * Index of the first transaction on the current page, then advanced by one for each rendered
	 * row to number it.
	 */
	private int offset;
	private int limit;
	private List<Transaction> transactions;
	/**
	 * Application type code read once at compose time; it decides which of the branch and selling
	 * agent columns are filled.
	 */
	private short appType;
	private Column colSellingAgent;
	private Column colBranchName;
	private Column colTransactionDate;
	private Footer span;
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
	
	@Override
	public void doAfterCompose(Component comp) throws Exception{
		super.doAfterCompose(comp);
		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper
				.getApplicationContext().getBean("UTTransactionEngine");
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		// The system parameter value must parse as a short, otherwise Short.valueOf throws and
		// composition fails.
		appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue()); 
		/**
		 * Column visibility and footer span depend on the application type
		 */
		if(appType == ApplicationType.SELLINGAGENT.getCode()){
			colSellingAgent.setVisible(false);
			colBranchName.setVisible(true);
			colTransactionDate.setVisible(false);
			span.setSpan(6);
		} else if (appType == ApplicationType.CUSTODIAN.getCode()){
			colSellingAgent.setVisible(true);
			colBranchName.setVisible(false);
			colTransactionDate.setVisible(true);
			span.setSpan(7);
		}
		
		// Registers this window as the parent batch window's detail window, which the back button
		// and navigation use.
		parent = (AbstractMainWindowBatch) winUTBatchCancellationSubscriptionDetail.getParent(); 
		parent.setWinDetail(winUTBatchCancellationSubscriptionDetail);
		transactions = (List<Transaction>) arg.get("listTrx");
		gridResult.setRowRenderer(createGridRowRenderer());
		// Page size comes from the record-per-page parameter; for example, 25 transactions with a
		// limit of 10 give pages of 10, 10 and 5.
		limit = getRecordSize();
		offset = 0;
		paging.setTotalSize(transactions.size());
		paging.setPageSize(limit);
		paging.setActivePage(0);
		paging.setDetailed(true);
		paging.addEventListener("onPaging", new OnPagingEventListener());
		paging.setParent(divTransaction);
		List<Transaction> displayedTrx = new ArrayList<Transaction>();
		// Copies only the first page; the loop stops at the list end, so a list shorter than limit
		// shows every item.
		for (int i = offset; i < offset + limit && i < transactions.size(); i++)
			displayedTrx.add(transactions.get(i));
		modelList = new ListModelList(displayedTrx);
		gridResult.setModel(modelList);
		
		totalNetAmount = BigDecimal.ZERO;
		totalFeeAmount = BigDecimal.ZERO;
		// Totals accumulate over the page. The labels are rewritten on each pass, so the last
		// transaction's product decides the number format shown. An empty page leaves the labels
		// untouched.
		for (Transaction transaction : displayedTrx) {
			totalNetAmount = totalNetAmount.add(transaction.getNetAmount());
			totalFeeAmount = totalFeeAmount.add(transaction.getFeeAmount());
			Product product = transactionEngine
					.getProductById(transaction.getProductId());
			String formatAmount = FormatterUtil.getDecimalFormat(product
					.getAmountDecimal());
			NumberFormat numberFormatDecimal = new DecimalFormat(
					formatAmount);
			lblTotalNetAmount.setValue(numberFormatDecimal
					.format(totalNetAmount));
			lblTotalFeeAmount.setValue(numberFormatDecimal
					.format(totalFeeAmount));
		}
	}
	
	/**
	 * Event handler bound by name to the select-all checkbox; it sets every visible row's checkbox
	 * to the header's state.
	 */
	public void onCheck$chkSelectAll(Event e) {
		List<Row> rows = gridResult.getRows().getChildren();
		
		Iterator<Row> iterator = rows.iterator();
		while (iterator.hasNext()) {
			Row row = iterator.next();
			Checkbox checkbox = null;
			Component child = row.getFirstChild();
			// The renderer always adds the checkbox as the row's first child, which is what this
			// lookup expects.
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
	 * Builds each row's cells in the order the grid columns are laid out.
	 */
	protected SerializableRowRenderer createGridRowRenderer() {
		
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -1623527970495585287L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Transaction) data);
			}

			private void renderDataRow(Row row, Transaction transaction)
					throws DraritorException {
				TransactionEngine transactionEngine = (TransactionEngine) ContextHelper
						.getApplicationContext().getBean("UTTransactionEngine");
				UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper
						.getApplicationContext().getBean(
								"UTReferenceLookupEngine");
				AccountEngine accountEngine = (AccountEngine) ContextHelper
						.getApplicationContext().getBean("accountEngine");	
				ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
						.getApplicationContext().getBean("ReferenceLookupEngine");
				Checkbox cbDet = new Checkbox();
				cbDet.setParent(row);
				// Numbers rows by pre-incrementing the shared offset, so on the page starting at
				// offset 10 the rows read 11, 12 and so on. It also leaves offset past the page
				// end once rendering is done.
				new Label(++offset + "").setParent(row);
				new Label(transaction.getTrxNo()).setParent(row);
				new Label(sdf.format(transaction.getTrxDate())).setParent(row);
				String cif = utReferenceLookupEngine.getCustomerById(
						transaction.getCustomerId()).getCifBank();
				new Label(cif).setParent(row);
				InvestmentAccount invAcc = accountEngine
						.loadInvestmentAccount(transaction.getInvAccountId());
				new Label(invAcc.getInvAccountNo()).setParent(row);
				new Label(invAcc.getInvAccountName()).setParent(row);
				/**
				 * Tambahan Untuk Branch Name dan Selling Agent
				 */
				if(appType == ApplicationType.SELLINGAGENT.getCode()){
					String branchName = referenceLookupEngine.getBranchById(transaction.getTrxBranchId()).getBranchName();
					new Label(branchName).setParent(row);
					new Label("").setParent(row);
				} else if (appType == ApplicationType.CUSTODIAN.getCode()){
					SellingAgentEngine sellingAgentEngine = (SellingAgentEngine) ContextHelper
							.getApplicationContext().getBean(
									"sellingAgentEngine");
					SellingAgent sa = sellingAgentEngine.getSellingAgentById(transaction.getSellingAgentId());
					new Label("").setParent(row);
					new Label(sa.getDisplayName()).setParent(row);
				}
				Product product = transactionEngine.getProductById(transaction
						.getProductId());
				String formatAmount = FormatterUtil.getDecimalFormat(product
						.getAmountDecimal());
				// Formats each amount with the decimal places of that transaction's own product.
				NumberFormat numberFormatDecimal = new DecimalFormat(
						formatAmount.toString());
				new Label(numberFormatDecimal.format(transaction.getNetAmount()))
						.setParent(row);
				new Label(numberFormatDecimal.format(transaction.getFeeAmount()))
						.setParent(row);
				// The empty note textbox must stay the last child, since note validation and
				// submission read row.getLastChild().
				new Textbox().setParent(row);

				// Each row checkbox keeps the header checkbox in step: it is ticked only when
				// every visible row is ticked.
				cbDet.addEventListener("onCheck",
						new SerializableEventListener() {
							private static final long serialVersionUID = 4648254337862862965L;

							@Override
							public void onEvent(Event event) throws Exception {
								String eventName = event.getName();
								if (eventName.equals("onCheck")) {
									List<Row> rows = gridResult
											.getRows().getChildren();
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
	 * Returns true only when no row's first-child checkbox is unticked; an empty row list gives
	 * true.
	 */
	boolean doCheckAll(List<Row> rows) {
		boolean checked = true;

		for (Row row : rows) {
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
	 * Returns true when at least one row is ticked; an empty row list gives false.
	 */
	public boolean doValidate(List<Row> rows) {
		boolean checked = false;

		for (Row row : rows) {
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
	
	/**
	 * Returns to the initiating window held by the parent batch window.
	 */
	public void onClick$btnBack(Event e){
		backTo(parent.getWinInitiate(),
				winUTBatchCancellationSubscriptionDetail);
	}
	
	/**
	 * Validate Batch cancellation
	 */
	public boolean doBatch() {
		List<Row> rows = gridResult.getRows().getChildren();
		if (doValidate(rows)) {
			this.errCheckEmpty.setVisible(false);
			if(doValidateNote(rows)){
				return true;
			} else {
				return false;
			}
		} else {
			this.errNoteEmpty.setVisible(false);
			this.errCheckEmpty.setVisible(true);
			return false;
		}
	}
	
	/**
	 * Checks every ticked row rather than stopping at the first failure, so ComponentValidation
	 * sees each empty note. It returns false if any ticked row's note is empty.
	 */
	public boolean doValidateNote(List<Row> rows) {
		boolean check = true;

		for (Row row : rows) {
			Checkbox checkbox = (Checkbox) row.getFirstChild();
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
	 * Copies the header labels received by this window into the arguments, so the confirmation
	 * page can show the same product and timing details.
	 */
	public void onClick$btnCancellation(Event e){
		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper
				.getApplicationContext().getBean("UTTransactionEngine");
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("lblTransactionTime",
				arg.get("lblTransactionTime"));
		args.put("lblTransactionDate",
				arg.get("lblTransactionDate"));
		args.put("lblProductCode",
				arg.get("lblProductCode"));
		args.put("lblIsinCode",
				arg.get("lblIsinCode"));
		args.put("lblProductName",
				arg.get("lblProductName"));
		args.put("lblCutOffTime",
				arg.get("lblCutOffTime"));
		args.put("investmentManager",
				arg.get("investmentManager"));
		args.put("lblCurrency",
				arg.get("lblCurrency"));
		args.put("appType", appType);
		
		if (doBatch()) {
			List<Row> listRows = gridResult.getRows().getChildren();
			List<Transaction> listTransaction = new ArrayList<Transaction>();
			Textbox txtNote = null;
			Checkbox chk = null;
			BigDecimal totalSelectedNetAmount = BigDecimal.ZERO;
			BigDecimal totalSelectedFeeAmount = BigDecimal.ZERO;
			int numberOfTransaction = 0;
			// Row index i matches modelList index i, because the grid renders the current page's
			// model in order, so only current-page transactions can be selected.
			for (int i = 0; i < listRows.size(); i++) {
				Row row = listRows.get(i);
				chk = (Checkbox) row.getFirstChild();
				txtNote = (Textbox) row.getLastChild();
				if (chk.isChecked()) {
					numberOfTransaction++;
					Transaction transaction = (Transaction) modelList
							.get(i);
					// Stores the typed note on the transaction object itself before it is passed
					// on.
					transaction.setNote(txtNote.getValue());
					totalSelectedNetAmount = totalSelectedNetAmount
							.add(transaction.getNetAmount());
					totalSelectedFeeAmount = totalSelectedFeeAmount
							.add(transaction.getFeeAmount());
					listTransaction.add(transaction);
					// Totals are reformatted after each ticked row, so the last selected product's
					// decimal setting wins. If a product lookup throws, the error is logged and
					// the previous formatted totals stay in args.
					try {
						Product product = transactionEngine
								.getProductById(transaction.getProductId());
						String formatAmount = FormatterUtil
								.getDecimalFormat(product.getAmountDecimal());
						NumberFormat numberFormatDecimal = new DecimalFormat(
								formatAmount.toString());
						args.put("totalNetAmount",
								numberFormatDecimal
										.format(totalSelectedNetAmount));
						args.put("totalFeeAmount",
								numberFormatDecimal
										.format(totalSelectedFeeAmount));
					} catch (DraritorException e1) {
						logger.error(e1.getMessage(), e1);
					}
				}
			}
			args.put("listTransaction", listTransaction);
			args.put("lblNumberOfTransaction", numberOfTransaction);
			// Opens the confirmation page with the selected transactions, their count and the
			// formatted totals, but only when doBatch passed.
			navigateTo(
					ResourceHelper
							.getUtResource("zul.utBatchCancellationSubscriptionConfirm"),
					args, winUTBatchCancellationSubscriptionDetail);
		}
	}
	

	/**
	 * Handles page changes, for example page index 2 with a limit of 10 sets offset to 20 and
	 * shows items 20 to 29.
	 */
	public final class OnPagingEventListener implements SerializableEventListener {
		private static final long serialVersionUID = 291647644172225319L;

		@Override
		public void onEvent(Event event) throws Exception {
			PagingEvent pe = (PagingEvent) event;
			int pageNo = pe.getActivePage();

			offset = pageNo * limit;
			refreshModel(offset);
			// New rows render unticked, so the header checkbox is cleared to match.
			chkSelectAll.setChecked(false);
		}
	}
	
	/**
	 * Resets offset before the new model is set, so row numbering restarts at the page start, then
	 * rebuilds the page slice and its totals.
	 */
	void refreshModel(int offset) {
		modelList.clear();
		this.offset = offset;

		List<Transaction> displayedTrx = new ArrayList<Transaction>();
		for (int i = offset; i < offset + limit && i < transactions.size(); i++)
			displayedTrx.add(transactions.get(i));
		totalNetAmount = BigDecimal.ZERO;
        totalFeeAmount = BigDecimal.ZERO;
        for (Transaction transaction : displayedTrx) {
            totalNetAmount = totalNetAmount.add(transaction.getNetAmount());
            totalFeeAmount = totalFeeAmount.add(transaction.getFeeAmount());
        }
        // Page totals here use the fixed nominal format rather than a product-specific one.
        lblTotalNetAmount.setValue(numberFormatDecimal.format(totalNetAmount));
        lblTotalFeeAmount.setValue(numberFormatDecimal.format(totalFeeAmount));
        paging.setTotalSize(transactions.size());
        modelList = new ListModelList(displayedTrx);
        gridResult.setModel(modelList);
	}
	
	/**
	 * Reads the rows-per-page system parameter used as the paging limit.
	 */
	private int getRecordSize() {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		// Falls back to 10 rows per page when the parameter lookup throws DraritorException; a value
		// that does not parse as an integer is not caught here.
		int size = 10;
		try {
			SysParam sysParam =  referenceLookupEngine.getSysParamById(SysParamId.RECORD_PER_PAGE);
			size = Integer.valueOf(sysParam.getParamValue());
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}
		return size;
	}
}
