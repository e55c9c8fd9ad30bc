/*
 * Lists fixed income buy transactions awaiting settlement in a paged grid and lets the user tick
 * rows. It passes the ticked transactions to a settle or reject confirmation page, or opens one
 * transaction's detail page. The full result sits in transactionList; show() and refreshModel cut
 * one page of it into modelList, sum face value and settlement amount for that page only, and bind
 * the page to gridResult, whose renderer builds each row. The offset field is shared by paging and
 * rendering: it is set to the page start, and the renderer bumps it once per row to number the
 * rows. doAfterCompose must run first so that parent and limit are set.
 */
package draritor.avantrade.fi.web.settlement.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowFIAuthorizeAndSettle;
import draritor.avantrade.common.controller.CommonSearchComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.constant.BondsConstant;
import draritor.avantrade.fi.model.constant.TrxType;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.domain.Transaction;
import draritor.avantrade.fi.model.engine.FIReferenceLookupEngine;
import draritor.avantrade.fi.model.engine.SettlementEngine;
import draritor.avantrade.foundation.model.constant.ProcessStatus;
import draritor.avantrade.foundation.model.constant.SettlementStatus;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.Settlement;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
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
import org.zkoss.zul.A;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Groupbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

/**
 * Composer for searching Fixed Income Settlement Buy transactions.
 */
public class FISettlementBuyComposer extends CommonSearchComposer {

	private static final long serialVersionUID = 1891332408291498173L;

	private Window winFISettlement;

	/**
	 * Owning window, cast from winFISettlement's parent in doAfterCompose and handed
	 * winFISettlement through setWinParent.
	 */
	private AbstractMainWindowFIAuthorizeAndSettle parent;

	private Checkbox chkSelectAllCreate;
	
	private static final Logger log = LogManager
			.getLogger(FISettlementBuyComposer.class);

	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";

	private static final String PERCENT_FORMAT_PROPERTIES = "format.decimal.percent";

	private final NumberFormat numberFormatDecimal = new DecimalFormat(
			ResourceHelper.getFiResource(NOMINAL_FORMAT_PROPERTIES));

	private final NumberFormat numberFormatPercentage = new DecimalFormat(
			ResourceHelper.getFiResource(PERCENT_FORMAT_PROPERTIES));

	private static final String ZUL_DETAIL_NAME = "zul.fiSettlementBuyDetail";

	private Textbox txtSettlementCustomerCIF;

	private Grid gridResult;
	
	private ListModelList modelList;

	private Label lblTotalFaceValue;

	private Label lblTotalProceed;

	private Label errEmptySelected;

	private Groupbox SettlementSearch;
	
	/**
	 * Sums over the current page only, not the whole list; both are reset to zero on each rebuild.
	 */
	private BigDecimal totalFaceValue = BigDecimal.ZERO;

	private BigDecimal totalProceed = BigDecimal.ZERO;
	
	private Paging paging;

	/**
	 * Index of the first transaction on the current page, and also the renderer's running row
	 * counter, so after a page renders it points past its last row.
	 */
	private int offset;
	
	/**
	 * Rows per page, taken from getRecordSize().
	 */
	private int limit;

	private int indexSearch;
	
	/**
	 * Full list that the pages are cut from; search() replaces it with the CIF query result.
	 */
	List<Transaction> transactionList;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// The cast throws ClassCastException if this window sits under a parent of any other type.
		parent = (AbstractMainWindowFIAuthorizeAndSettle) winFISettlement
				.getParent();
		parent.setWinParent(winFISettlement);
		
		limit = getRecordSize();
	}

	/**
	 * Bound by name to onCheck of chkSelectAllCreate. Ticking it checks each enabled row checkbox
	 * on the current page; unticking it clears every row checkbox.
	 */
	public void onCheck$chkSelectAllCreate(Event e) {
		List<Row> rowList = gridResult.getRows().getChildren();

		for (Iterator<Row> iterator = rowList.iterator(); iterator.hasNext();) {
			Row row = iterator.next();
			Component child = row.getFirstChild();

			if (child instanceof Checkbox) {
				Checkbox checkbox = (Checkbox) child;

				if (chkSelectAllCreate.isChecked()) {
					// rows already in file processing cannot be selected
					if (!checkbox.getId().startsWith("file")) {
						checkbox.setChecked(true);
					}
				} else {
					checkbox.setChecked(false);
				}
			}
		}
	}

	/**
	 * Returns true only if every row whose first child is a checkbox is ticked. An empty page, or
	 * one without checkboxes, gives true.
	 */
	private boolean doCheckAll(List<Row> rows) {
		boolean checked = true;

		for (Row row : rows) {
			Component child = row.getFirstChild();

			if (child instanceof Checkbox) {
				Checkbox checkbox = (Checkbox) child;

				if (!checkbox.isChecked()) {
					checked = false;
				}
			}
		}

		return checked;
	}

	/**
	 * Each row gets, in this order, a checkbox, a running number, a contract link, then CIF,
	 * customer name, product, price, face value, settlement amount and status labels.
	 */
	protected SerializableRowRenderer createGridRowRenderer() {

		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 4610907415116832481L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Transaction) data);
			}

			private void renderDataRow(Row row, final Transaction transaction)
					throws DraritorException {

				// Looked up from the application context once per rendered row.
				ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
						.getApplicationContext().getBean(
								"ReferenceLookupEngine");

				Checkbox chk = new Checkbox();
				chk.setParent(row);

				// transactions in file processing get a disabled checkbox with a "file" prefixed id
				if (isListOfFile(transaction)) {
					chk.setDisabled(true);
					// For trxId 42 this gives "file42", so doValidate and getArgs, which look up
					// "42", never find this checkbox and never submit the row.
					chk.setId("file" + String.valueOf(transaction.getTrxId()));
				} else {
					chk.setDisabled(false);
					chk.setId(String.valueOf(transaction.getTrxId()));
				}

				chk.addEventListener("onCheck",
						new SerializableEventListener() {

							private static final long serialVersionUID = -7834565397886031733L;

							@Override
							public void onEvent(Event event) throws Exception {
								// After any single tick, the header box is set to whether the
								// whole page is now ticked.
								if (event.getName().equals("onCheck")) {
									List<Row> rows = gridResult.getRows()
											.getChildren();

									if (doCheckAll(rows)) {
										chkSelectAllCreate.setChecked(true);
									} else {
										chkSelectAllCreate.setChecked(false);
									}
								}
							}
						});

				// Pre-increments the shared offset. On the second page (index 1) with limit 10,
				// offset starts at 10, so the rows show 11 to 20.
				new Label(++offset + "").setParent(row);
				
				// The labels below dereference both results, so the customer and the product must
				// exist.
				Customer customer = getCustomerById(transaction.getCustomerId());
				Product product = getProductById(transaction.getProductId());
				
				createDataLink(transaction).setParent(row);
				new Label(customer.getCifBank()).setParent(row);
				new Label(customer.getCustomerName()).setParent(row);
				new Label(product.getProductName()).setParent(row);
				// finalPrice is multiplied by BondsConstant.ONE_HUNDREDS before the percent
				// pattern is applied.
				new Label(numberFormatPercentage.format(transaction.getFinalPrice().multiply(BondsConstant.ONE_HUNDREDS))).setParent(row);
				new Label(numberFormatDecimal.format(transaction.getFaceValue())).setParent(row);
				new Label(numberFormatDecimal.format(transaction.getSettlementAmount())).setParent(row);
				
				Settlement stl = referenceLookupEngine.loadSettlementByTrxType(transaction.getTrxId(), TrxType.BUY.getCode());
				
				// fall back to the IPO settlement when there is no buy settlement
				if (stl == null)
					stl = referenceLookupEngine.loadSettlementByTrxType(transaction.getTrxId(), TrxType.IPO.getCode());
				
				// The status short is mapped through SettlementStatus to a label key under
				// enum.fi.settlement., so a settlement of one of the two types must exist.
				new Label(CommonFns.getLabel("enum.fi.settlement." + SettlementStatus.fromShort(stl.getSettlementStatus().shortValue()).getValue())).setParent(row);
			}
		};

	}

	/**
	 * The link opens the detail page and passes only the transaction id, under the key
	 * transactionId.
	 */
	private A createDataLink(final Transaction transaction) {
		A link = new A();
		link.setLabel(transaction.getContractNo());
		link.addEventListener("onClick", new SerializableEventListener() {

			private static final long serialVersionUID = -3432103483542235764L;

			@Override
			public void onEvent(Event event) throws Exception {

				if (event.getName().equals("onClick")) {
					Map<String, Object> args = new HashMap<String, Object>();
					args.put("transactionId", transaction.getTrxId());

					navigateTo(ResourceHelper.getFiResource(ZUL_DETAIL_NAME),
							args, winFISettlement);
				}
			}
		});

		return link;
	}

	/**
	 * Loads every buy transaction for the signed-in user's context, resets paging to the first
	 * page, and binds the first page with its totals. Example: 25 transactions and limit 10 give a
	 * total size of 25, rows 0 to 9 shown, and totals summed over those ten.
	 */
	private void show() throws DraritorException {
		SettlementEngine settlementEngine = (SettlementEngine) ContextHelper
				.getApplicationContext().getBean("FISettlementEngine");

		errEmptySelected.setVisible(false);

		transactionList = settlementEngine.getAllTransactionListForSettlementBuy(
				SecurityContextHelper.getAuthenticatedPrincipal()
						.getContextId(), TrxType.BUY.getCode()); 


		modelList = new ListModelList();

		totalFaceValue = BigDecimal.ZERO;
		totalProceed = BigDecimal.ZERO;

		limit = getRecordSize();
		offset = 0;
		paging.setTotalSize(transactionList.size());
		paging.setPageSize(limit);
		paging.setActivePage(0);
		paging.setDetailed(true);
		paging.addEventListener("onPaging", new OnPagingEventListener());

		List<Transaction> displayedTrx = new ArrayList<Transaction>();

		if (transactionList != null) {
			// Stops at whichever comes first, offset + limit or the list end, so a short last page
			// ends early.
			for (int i = offset; i < offset + limit && i < transactionList.size(); i++) {
				displayedTrx.add(transactionList.get(i));

				totalFaceValue = totalFaceValue.add(transactionList.get(i)
						.getFaceValue());
				totalProceed = totalProceed.add(transactionList.get(i)
						.getSettlementAmount());
			}
		}

		this.lblTotalFaceValue.setValue(numberFormatDecimal
				.format(totalFaceValue));
		this.lblTotalProceed.setValue(numberFormatDecimal.format(totalProceed));

		// Replaces the empty model created above with the page of transactions.
		modelList = new ListModelList(displayedTrx);
		gridResult.setModel(modelList);
		gridResult.setRowRenderer(createGridRowRenderer());
	}

	/**
	 * True when at least one enabled row on the current page is ticked; the empty-selection error
	 * label is shown or hidden to match. Rows in file processing are skipped.
	 */
	public boolean doValidate() {
		boolean check = false;
		Checkbox chk = null;

		// modelList holds only the current page, so only ticks on that page are checked.
		List<Transaction> transactionList = modelList;

		for (Transaction transaction : transactionList) {
			if (!isListOfFile(transaction)) {
				chk = (Checkbox) gridResult.getFellowIfAny(transaction
						.getTrxId().toString());
				if (chk != null) {
					if (chk.isChecked()) {
						check = true;
					}
				}
			}
		}

		if (!check) {
			errEmptySelected.setVisible(true);
		} else {
			errEmptySelected.setVisible(false);
		}

		return check;
	}

	/**
	 * Sends the ticked transactions, a title and the settle confirmation composer name to the
	 * shared confirmation page.
	 */
	public void onClick$btnSettle(Event e) {
		if (doValidate()) {
			Map<String, Object> args = getArgs();
			
			args.put("title", CommonFns.getLabel("lbl.fi.settlement.buy.settleconfirm"));
			args.put("composer",
					ResourceHelper
							.getFiResource("class.FISettlementBuySettleConfirmComposer"));

			navigateTo(ResourceHelper.getFiResource("zul.fiSettlementConfirm"), args,
					winFISettlement);			
		}
	}

	/**
	 * Same flow as settling, but with the reject title and the reject confirmation composer.
	 */
	public void onClick$btnReject(Event e) {
		if (doValidate()) {

			Map<String, Object> args = getArgs();
			
			args.put("title", CommonFns.getLabel("lbl.fi.settlement.buy.rejectconfirm"));
			args.put("composer",
					ResourceHelper
							.getFiResource("class.FISettlementBuyRejectConfirmComposer"));

			navigateTo(ResourceHelper.getFiResource("zul.fiSettlementConfirm"), args, winFISettlement);
		}
	}

	/**
	 * Collects the ticked transactions of the current page under trxList. A row in file processing
	 * is left out because its checkbox id has the file prefix, so the lookup by plain trxId
	 * returns null.
	 */
	private Map<String, Object> getArgs() {
		Map<String, Object> args = new HashMap<String, Object>();
		List<Transaction> trxList = new ArrayList<Transaction>();
		List<Transaction> transactionList = modelList;

		for (Transaction transaction : transactionList) {
			Checkbox chk = (Checkbox) gridResult.getFellowIfAny(transaction
					.getTrxId().toString());

			if (chk != null) {
				if (chk.isChecked()) {
					trxList.add(transaction);
				}
			}
		}

		args.put("trxList", trxList);
		
		return args;
	}

	private Customer getCustomerById(UUID customerId) throws DraritorException {
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("FIReferenceLookupEngine");

		return fiReferenceLookupEngine.getCustomerById(customerId);
	}

	private Product getProductById(UUID productId) throws DraritorException {
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("FIReferenceLookupEngine");

		return fiReferenceLookupEngine.getProductById(productId);
	}

	/**
	 * True when the transaction's process status equals one of the three pre-file codes; such rows
	 * are shown but cannot be selected.
	 */
	public boolean isListOfFile(Transaction transaction) {
		boolean result = false;

		List<String> processStatuses = new ArrayList<String>();
		processStatuses.add(ProcessStatus.PRE_FILE_GENERATION.getCode());
		processStatuses.add(ProcessStatus.PRE_FILE_POSTING.getCode());
		processStatuses.add(ProcessStatus.PRE_UPDATE_STATUS.getCode());

		for (String processStatus : processStatuses) {
			if (processStatus.equals(transaction.getProcessStatus())) {
				result = true;
			}
		}

		return result;
	}
	
	/**
	 * Rows per page from the RECORD_PER_PAGE system parameter; called at compose time and again on
	 * every show().
	 */
	private int getRecordSize() {

		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) (ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine"));

		// Only a DraritorException falls back to 10 rows per page. A parameter value that is not an
		// integer escapes as a NumberFormatException.
		int size = 10;
		try {
			SysParam sysParam = referenceLookupEngine
					.getSysParamById(SysParamId.RECORD_PER_PAGE);
			size = Integer.valueOf(sysParam.getParamValue());
		} catch (DraritorException e) {
			log.error(e.getMessage(), e);

		}
		return size;
	}
	
	/**
	 * Turns the chosen page index into a start offset and rebuilds the model for that page.
	 */
	public final class OnPagingEventListener implements
		SerializableEventListener {

		private static final long serialVersionUID = -8269321200151521633L;

		@Override
		public void onEvent(Event event) throws Exception {
			PagingEvent pe = (PagingEvent) event;
			int pageNo = pe.getActivePage();
			// Example: page index 2 with limit 10 gives offset 20.
			offset = (pageNo) * limit;

			refreshModel(offset);
		}
	}

	/**
	 * Rebuilds the grid model from transactionList starting at offset, with totals for that page.
	 * Example: 25 transactions, offset 20 and limit 10 give rows 20 to 24 and totals over those
	 * five.
	 */
	void refreshModel(int offset) {
		modelList.clear();
	
		totalFaceValue = BigDecimal.ZERO;
		totalProceed = BigDecimal.ZERO;
		
		// Stored before the model is bound, so the renderer's row numbers start at offset + 1.
		this.offset = offset;
		
		List<Transaction> displayedTrx = new ArrayList<Transaction>();

		for (int i = offset; i < offset + limit && i < transactionList.size(); i++) {
			displayedTrx.add(transactionList.get(i));

			totalFaceValue = totalFaceValue.add(transactionList.get(i).getFaceValue());
			totalProceed = totalProceed.add(transactionList.get(i).getSettlementAmount());
		}

		this.lblTotalFaceValue.setValue(numberFormatDecimal.format(totalFaceValue));
		this.lblTotalProceed.setValue(numberFormatDecimal.format(totalProceed));
		
		// Resets the total size to the list length, which overrides the count that search() set
		// just before.
		paging.setTotalSize(transactionList.size());
		
		modelList = new ListModelList(displayedTrx);
		gridResult.setModel(modelList);

	}
	
	/**
	 * Runs the full load, then replaces it with the transactions for the entered CIF and shows the
	 * first page of those. The search group box is made visible only at the end.
	 */
	protected void search() {

		try {
			// show() sets transactionList and the grid model. Both are then replaced with the
			// result of the CIF query, which the paging listener later slices.
			show();
		} catch (DraritorException e1) {
			log.error(e1.getMessage(), e1);
		}

		int totalSize = 0;
		List<Transaction> settlements = null;

		try {
			SettlementEngine engine =(SettlementEngine) ContextHelper.getApplicationContext().getBean("FISettlementEngine");
			
			// The count and the list come from two separate queries on the same CIF value.
			totalSize  = engine.countSettlementBuyByCif(this.txtSettlementCustomerCIF.getValue());
			settlements = engine.getSettlementBuyListByCifBank(this.txtSettlementCustomerCIF.getValue());
			
		} catch (DraritorException e) {
			log.error(e.getMessage(), e);
		}

		paging.setPageSize(limit);
		paging.setTotalSize(totalSize);
		paging.addEventListener("onPaging", new OnPagingEventListener());
		paging.setActivePage(0);
		paging.setDetailed(true);

		transactionList = settlements;
		refreshModel(0);

		SettlementSearch.setVisible(true);
	}
	
	/**
	 * Handler for the CIF search button; resets indexSearch and the page start before searching.
	 */
	public void onClick$btnSettlementCustomerSearch(Event e) throws DraritorException{
		indexSearch = 0;
		offset = 0;
		   
		search();
	}
}
