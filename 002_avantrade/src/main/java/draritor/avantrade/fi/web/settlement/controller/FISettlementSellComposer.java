/*
 * Drives a ZK screen that lists sell transactions awaiting settlement, pages them, and passes the
 * ticked ones to a settle or reject confirmation window. A search first runs show(), which loads
 * every sell transaction for the signed-in context, fixes the page size and binds the row
 * renderer. It then replaces that list with the settlements found for the entered CIF and renders
 * page zero through refreshModel. transactionList holds the full result and modelList only the
 * current page, while offset serves as both the page start and the running row number used by the
 * renderer. Rows in a file-processing status get a disabled checkbox whose id starts with "file",
 * so select-all, validation and argument building skip them.
 */
package draritor.avantrade.fi.web.settlement.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowFIAuthorizeAndSettle;
import draritor.avantrade.common.controller.CommonSearchComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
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
import org.zkoss.zk.ui.event.Events;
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

public class FISettlementSellComposer extends CommonSearchComposer {

	private static final long serialVersionUID = 1891332408291498173L;
	private Window winFISettlement;
	private AbstractMainWindowFIAuthorizeAndSettle parent;
	private Checkbox chkSelectAllCreate;
	private static final Logger log = LogManager.getLogger(FISettlementSellComposer.class);
	
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	private static final String PERCENT_FORMAT_PROPERTIES = "format.decimal.percent";

	private final NumberFormat numberFormatDecimal = new DecimalFormat(ResourceHelper
			.getFiResource(NOMINAL_FORMAT_PROPERTIES));
	private final NumberFormat numberFormatPercentage = new DecimalFormat(ResourceHelper
			.getFiResource(PERCENT_FORMAT_PROPERTIES));
	private static final BigDecimal ONE_HUNDREDS = new BigDecimal(100);

	private static final String ZUL_DETAIL_NAME = "zul.fiSettlementSellDetail";
	private Textbox txtSettlementCustomerCIF;
	private Grid gridResult;
	private ListModelList modelList;
	private Label lblTotalFaceValue;
	private Label lblTotalProceed;
	private Label errEmptySelected;
	private Groupbox SettlementSearch;
	private BigDecimal totalFaceValue = BigDecimal.ZERO;
	private BigDecimal totalProceed = BigDecimal.ZERO;
	private Paging paging;
	/**
	 * offset is set by paging and search and then incremented once per rendered row, so row
	 * numbers continue across pages; limit comes from getRecordSize in show(); indexSearch is only
	 * ever reset.
	 */
	private int offset, limit, indexSearch;
	List<Transaction> transactionList;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// The cast assumes the window sits inside an AbstractMainWindowFIAuthorizeAndSettle, and
		// any other parent throws ClassCastException; winFISettlement is read only after
		// super.doAfterCompose has run.
		parent = (AbstractMainWindowFIAuthorizeAndSettle) winFISettlement.getParent();
		parent.setWinParent(winFISettlement);
	}

	/**
	 * Applies the header checkbox to the first-column checkbox of each row on the current page:
	 * ticking skips the disabled "file" rows so they stay unticked, while unticking clears every
	 * row.
	 */
	public void onCheck$chkSelectAllCreate(Event e) {
		List<Row> rowList = gridResult.getRows().getChildren();
		for (Iterator<Row> iterator = rowList.iterator(); iterator.hasNext();) {
			// "iterator" dimaksud untuk iterasi per row pada gridResult
			Row row = iterator.next();
			Component child = row.getFirstChild();
			if (child instanceof Checkbox) {
				Checkbox checkbox = (Checkbox) child;
				if ((chkSelectAllCreate.isChecked())) {
					if (!checkbox.getId().startsWith("file"))
						checkbox.setChecked(true);
				} else {
					checkbox.setChecked(false);
				}
			}
		}

	}

	/**
	 * Returns true only when every row whose first child is a checkbox has it ticked, disabled
	 * "file" checkboxes included; rows without a leading checkbox are ignored, and an empty list
	 * gives true.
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

	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 7335798510401754433L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Transaction) data);
			}

			private void renderDataRow(Row row, Transaction transaction) throws DraritorException {
				ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");

				Checkbox chk = new Checkbox();
				chk.setParent(row);
				// Checkbox ids carry the transaction id so doValidate and getArgs can find them
				// with getFellowIfAny; the "file" prefix keeps file-process rows out of those
				// lookups and out of select-all.
				if (isListOfFile(transaction)) {
					chk.setDisabled(true);
					chk.setId("file" + String.valueOf(transaction.getTrxId()));
				} else {
					chk.setDisabled(false);
					chk.setId(String.valueOf(transaction.getTrxId()));
				}
				chk.addEventListener(Events.ON_CHECK, new SerializableEventListener() {
					private static final long serialVersionUID = -5417439869957743154L;

					public void onEvent(Event event) throws Exception {
						if (event.getName().equals(Events.ON_CHECK)) {
							List<Row> rows = gridResult.getRows().getChildren();

							// Keeps the header checkbox in step with the rows after each
							// individual tick.
							if (doCheckAll(rows)) {
								chkSelectAllCreate.setChecked(true);
							} else {
								chkSelectAllCreate.setChecked(false);
							}
						}
					}
				});

				// Pre-increment numbers rows from offset plus one: on the second page with a limit
				// of 10, offset is 10 and the first row reads 11.
				new Label(++offset + "").setParent(row);
				
				Customer customer = getCustomerById(transaction.getCustomerId());
				
				Product product = getProductById(transaction.getProductId());
				
				log.debug("transaction : "+transaction.getTrxId());
				createDataLink(transaction).setParent(row);

				new Label(customer.getCifBank()).setParent(row);
				new Label(customer.getCustomerName()).setParent(row);
				new Label(product.getProductName()).setParent(row);
				// The final price is held as a fraction and scaled by 100 before formatting, so
				// 0.985 is formatted from 98.5.
				new Label(numberFormatPercentage.format(transaction.getFinalPrice().multiply(
						ONE_HUNDREDS))).setParent(row);
				new Label(numberFormatDecimal.format(transaction.getFaceValue())).setParent(row);
				new Label(numberFormatDecimal.format(transaction.getSettlementAmount())).setParent(row);
              // Looks up the sell settlement for the transaction and turns its short status code
              // into a label key under enum.fi.settlement.
              Settlement stl = referenceLookupEngine.loadSettlementByTrxType(transaction.getTrxId(), TrxType.SELL.getCode());
                new Label(CommonFns.getLabel("enum.fi.settlement."
						+ SettlementStatus.fromShort(stl.getSettlementStatus()).getValue()))
						.setParent(row);
			}
		};
	}

	private A createDataLink(final Transaction transaction) {
		final A link = new A();
		link.setLabel(transaction.getContractNo());
		link.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
			private static final long serialVersionUID = 4339083163797891179L;

			@Override
			public void onEvent(Event event) throws Exception {
				if (event.getName().equals(Events.ON_CLICK)) {
					Map<String, Object> args = new HashMap<String, Object>();
					args.put("transactionId", transaction.getTrxId());
					// The detail page gets only the transaction id and opens inside
					// winFISettlement.
					navigateTo(ResourceHelper.getFiResource(ZUL_DETAIL_NAME), args, winFISettlement);

				}
			}
		});

		return link;
	}

	private void show() throws DraritorException {

		SettlementEngine settlementEngine = (SettlementEngine) ContextHelper.getApplicationContext()
				.getBean("FISettlementEngine");
		errEmptySelected.setVisible(false);

		// The full list stays in transactionList; only one page of it is copied into the model
		// below.
		transactionList = settlementEngine.getAllTransactionListForSettlementSell(
				SecurityContextHelper.getAuthenticatedPrincipal().getContextId(), TrxType.SELL.getCode());
		
		modelList = new ListModelList();
		totalFaceValue = BigDecimal.ZERO;
		totalProceed = BigDecimal.ZERO;

		// Page size is read once here and reused by refreshModel and the paging listener.
		limit = getRecordSize();
		offset = 0;

		paging.setTotalSize(transactionList.size());
		paging.setPageSize(limit);
		paging.setActivePage(0);
		paging.setDetailed(true);

		paging.addEventListener("onPaging", new OnPagingEventListener());
		List<Transaction> displayedTrx = new ArrayList<Transaction>();
		if (transactionList != null) {
			// Copies at most limit rows starting at offset and sums face value and settlement
			// amount for those rows only, so the totals describe the visible page, not the whole
			// list.
			for (int i = offset; ((i < offset + limit) && i < transactionList.size()); i++) {
				displayedTrx.add(transactionList.get(i));
				totalFaceValue = totalFaceValue.add(transactionList.get(i).getFaceValue());
				totalProceed = totalProceed.add(transactionList.get(i).getSettlementAmount());
			}
		}

		lblTotalFaceValue.setValue(numberFormatDecimal.format(totalFaceValue));
		lblTotalProceed.setValue(numberFormatDecimal.format(totalProceed));

		modelList = new ListModelList(displayedTrx);
		gridResult.setModel(modelList);
		// The renderer bound here is the one the grid keeps using when refreshModel rebinds later
		// pages.
		gridResult.setRowRenderer(createGridRowRenderer());
	}

	@SuppressWarnings("unchecked")
	public boolean doValidate() {
		// Returns true as soon as one non-file transaction on the current page has a ticked
		// checkbox; otherwise the error label is shown, including when the page is empty.
		boolean checked = false;
		Checkbox chk = null;
		for (Transaction transaction : (List<Transaction>) modelList) {
			if (!isListOfFile(transaction)) {
				chk = (Checkbox) gridResult.getFellowIfAny(transaction.getTrxId().toString());
				if (chk != null) {
					if (chk.isChecked()) {
						checked = true;
						break;
					}
				}
			}
		}

		errEmptySelected.setVisible(!checked);

		return checked;
	}

	public void onClick$btnSettle(Event e) {
		// The confirmation opens only after validation passes, and it receives the ticked
		// transactions plus a title and a composer class resource name.
		if (doValidate()) {
			Map<String, Object> args = getArgs();
			args.put("title", CommonFns.getLabel("lbl.fi.settlement.sell.settleconfirm"));
			args.put("composer", ResourceHelper.getFiResource("class.FISettlementSellSettleConfirmComposer"));
			navigateTo(ResourceHelper.getFiResource("zul.fiSettlementConfirm"), args, winFISettlement);
		}
	}

	public void onClick$btnReject(Event e) {
		// Same flow as settle, with the reject title and composer resource.
		if (doValidate()) {
			Map<String, Object> args = getArgs();
			args.put("title", CommonFns.getLabel("lbl.fi.settlement.sell.rejectconfirm"));
			args.put("composer", ResourceHelper.getFiResource("class.FISettlementSellRejectConfirmComposer"));
			navigateTo(ResourceHelper.getFiResource("zul.fiSettlementConfirm"), args, winFISettlement);
		}
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> getArgs() {
		Map<String, Object> args = new HashMap<String, Object>();

		List<Transaction> trxList = new ArrayList<Transaction>();
		Checkbox chk = null;
		// Only checkboxes found by the plain transaction id count, so file-process rows, whose ids
		// start with "file", never reach trxList; the list keeps page order.
		for (Transaction transaction : (List<Transaction>) modelList) {
			chk = (Checkbox) gridResult.getFellowIfAny(transaction.getTrxId().toString());
			if (chk != null) {
				if (chk.isChecked()) {
					trxList.add(transaction);
				}
			}
		}
		args.put("trxList", trxList);

		return args;
	}
	
	private Customer getCustomerById(UUID customerId) throws DraritorException{
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("FIReferenceLookupEngine");
		Customer customer = fiReferenceLookupEngine.getCustomerById(customerId);
		log.debug("customer : "+customer);
		return customer;
	}
	
	private Product getProductById(UUID productId) throws DraritorException{
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("FIReferenceLookupEngine");
		return fiReferenceLookupEngine.getProductById(productId);
	}

	/**
	 * True when the transaction's process status equals one of the three pre-file codes; any other
	 * status, or null, gives false.
	 */
	public boolean isListOfFile(Transaction transaction) {
		boolean result = false;
		List<String> processStatuses = new ArrayList<String>();
		// add all file process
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
	 * This method is used for retrieving default record size from SysParam
	 * 
	 * @return int
	 * @see draritor.avantrade.foundation.model.constant.SysParamId
	 */
	private int getRecordSize() {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");

		// Used when the parameter lookup throws a DraritorException.
		int size = 10;// default size
		try {
			SysParam sysParam = referenceLookupEngine.getSysParamById(SysParamId.RECORD_PER_PAGE);
			// Only a DraritorException falls back to 10; the parameter value has to parse as a
			// decimal integer.
			size = Integer.valueOf(sysParam.getParamValue());
		} catch (DraritorException e) {
			log.error(e.getMessage(), e);
		}

		return size;
	}

	/**
	 * This listener is used for handle paging event
	 * 
	 */
	public final class OnPagingEventListener implements SerializableEventListener {

		private static final long serialVersionUID = 2327659444846382598L;

		@Override
		public void onEvent(Event event) throws Exception {
			PagingEvent pe = (PagingEvent) event;
			int pageNo = pe.getActivePage();
			// Active pages are zero-based, so active page 3 with a limit of 10 gives offset 30.
			offset = pageNo * limit;
			refreshModel(offset);

		}
	}

	/**
	 * Refresh model based on given offset
	 * 
	 * @param offset
	 *            int
	 */
	void refreshModel(int offset) {
		// Old page and totals are reset before the new slice is built; the grid then re-renders
		// with the renderer set in show().
		modelList.clear();
		totalFaceValue = BigDecimal.ZERO;
		totalProceed = BigDecimal.ZERO;

		// Stored before setModel so the renderer numbers the new rows starting from this offset.
		this.offset = offset;
		List<Transaction> displayedTrx = new ArrayList<Transaction>();

		for (int i = offset; ((i < offset + limit) && (i < transactionList.size())); i++) {
			displayedTrx.add(transactionList.get(i));
			totalFaceValue = totalFaceValue.add(transactionList.get(i).getFaceValue());
			totalProceed = totalProceed.add(transactionList.get(i).getSettlementAmount());
		}

		lblTotalFaceValue.setValue(numberFormatDecimal.format(totalFaceValue));
		lblTotalProceed.setValue(numberFormatDecimal.format(totalProceed));

		// Total size follows the full transactionList, replacing the count set earlier in
		// search().
		paging.setTotalSize(transactionList.size());

		modelList = new ListModelList(displayedTrx);
		gridResult.setModel(modelList);
	}

	@SuppressWarnings("unchecked")
	protected void search() {
		try {
			// show() runs first to hide the error label, fix the page size and bind the renderer;
			// its transaction list is then replaced by the CIF search result.
			show();
		} catch (DraritorException e1) {
			log.error(e1.getMessage(), e1);
		}
		int totalSize = 0;
		List<Transaction> settlements = null;
		try {
			SettlementEngine engine = (SettlementEngine) ContextHelper.getApplicationContext().getBean(
					"FISettlementEngine");

			// A DraritorException here leaves totalSize at 0 and settlements null, and the grid is
			// still rebound.
			totalSize = engine.countSettlementSellByCif(txtSettlementCustomerCIF.getValue());

			settlements = engine.getSettlementSellListByCifBank(txtSettlementCustomerCIF.getValue());
		} catch (DraritorException e) {
			log.error(e.getMessage(), e);
		}
		paging.setPageSize(limit);
		paging.setTotalSize(totalSize);
		paging.addEventListener("onPaging", new OnPagingEventListener());
		paging.setActivePage(0);
		paging.setDetailed(true);
		// A failed lookup leaves an empty list, so refreshModel renders an empty page instead of
		// reading a null list.
		transactionList = settlements != null ? settlements : new ArrayList<Transaction>();
		modelList = new ListModelList();

		// Starts at page zero; refreshModel also sets the paging total to the size of the list.
		refreshModel(0);
		SettlementSearch.setVisible(true);
	}

	public void onClick$btnSettlementCustomerSearch(Event e) throws DraritorException {
		// Resets the position so a new search starts at the first page with row number 1.
		indexSearch = 0;
		offset = 0;
		search();
	}
}
