/*
 * Lists the current user's pending fixed-income maturity settlement and reject-settlement
 * transactions in two paged grids, each with a face-value total for the page shown. doAfterCompose
 * registers this window with its parent approval window and calls show, which loads both lists
 * once, sets up the two Paging controls and renders the first page of each. Paging events then
 * recompute the page offset and rebuild only the affected grid model and total from the lists held
 * in fields. Each row's contract-number link opens the detail page and passes it the deserialized
 * Transaction.
 */
package draritor.avantrade.fi.web.maturityauthorization.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.domain.Transaction;
import draritor.avantrade.fi.model.engine.FIReferenceLookupEngine;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

/**
 * Composer untuk halaman main Pencairan/Maturity Otorisasi
 */
public class FIMaturityAuthorizationOutgoingComposer extends CommonComposer {

	private static final long serialVersionUID = 4382303215988873450L;
	private static final Logger log = LogManager.getLogger(FIMaturityAuthorizationOutgoingComposer.class);

	/**
	 * Read as soon as doAfterCompose runs, so it must be set by then; its parent window must be an
	 * AbstractMainWindowApproval.
	 */
	private Window winFIMaturityAuthorizationOutgoing;

	private AbstractMainWindowApproval parent;

	// for date format only
	private static final String DATE_FORMAT_PROPERTIES = FormatterUtil.getDateTimeFormat();
	/**
	 * Instance field shared by both row renderers to format the submit-time column with the
	 * application's date-time pattern.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_PROPERTIES);

	/**
	 * A resource key, not a path: createDataLink resolves it through ResourceHelper.getFiResource
	 * to the detail page opened by a contract-number click.
	 */
	private static final String zulName = "zul.fiSettlementMaturityOutgoingDetail";

	// for Settlement Instruction
	private ListModelList modelList;
	private Grid grdResult;

	// for Settlement Reject Instruction
	private Grid grdReject;
	private ListModelList rejectModelList;

	private Label lblTotalFaceValueSettlement;
	private Label lblTotalFaceValueCancel;
	/**
	 * These hold only the face value of the page currently shown, not of the whole list; show and
	 * the refresh methods reset them to zero before summing.
	 */
	private BigDecimal totalFaceValueSettlement = BigDecimal.ZERO;
	private BigDecimal totalFaceValueCancel = BigDecimal.ZERO;

	// format for decimal value
	private final NumberFormat numberFormatDecimal = new DecimalFormat(ResourceHelper.getFiResource("format.decimal.nom"));

	// for pagination on Settlement
	private Paging pagingSettle;
	/**
	 * Index of the first settlement entry on the current page; the settlement row renderer also
	 * pre-increments it to number rows, so after rendering it points one past the page's last row.
	 */
	private int offsetSettle;
	private int limitSettle;
	/**
	 * Full settlement list, loaded once in show; paging only slices this list and never queries
	 * again.
	 */
	List<AVMApplicationData> settlementList;

	// for pagination on Cancel/Reject
	private Paging pagingCancel;
	private int offsetCancel;
	private int limitCancel;
	List<AVMApplicationData> cancelList;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// The cast throws ClassCastException if this window is not placed inside an
		// AbstractMainWindowApproval.
		parent = (AbstractMainWindowApproval) winFIMaturityAuthorizationOutgoing.getParent();
		// Registering this as the summary window lets the detail composer return here through
		// parent.getWinSummary().
		parent.setWinSummary(winFIMaturityAuthorizationOutgoing);
		log.debug("doAfterCompose");

		show();
	}

	/**
	 * Digunakan untuk menampilkan daftar Settlement Instruction dan Settlement Reject Instruction
	 * dari tabel Transaction pada database untuk Pencairan/Otorisasi Pencairan
	 */
	private void show() {
		// A DraritorException anywhere below is only logged, so the grids and total labels stay as
		// they were when composed.
		try {
			// Both queries are scoped to the authenticated user's id, so the grids show only what
			// AVMEngine returns as pending for this user under the two maturity transaction codes.
			UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();

			AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
			settlementList = avmEngine.getPendingTransactions(userId, TransactionType.CREATE_FI_MATURITY_SETTLEMENT.getCode());

			cancelList = avmEngine.getPendingTransactions(userId, TransactionType.CREATE_FI_MATURITY_REJECT_SETTLEMENT.getCode());

			// A single page size, read from the RECORD_PER_PAGE system parameter, serves both
			// grids.
			int limit = getRecordSize();

			// display paging for Settlement Instruction
			limitSettle = limit;
			offsetSettle = 0;
			// Total size is the full list length and page size is the limit, so the Paging control
			// derives the page count; for example, 25 entries at 10 per page give 3 pages.
			pagingSettle.setTotalSize(settlementList.size());
			pagingSettle.setPageSize(limitSettle);
			pagingSettle.setActivePage(0);
			pagingSettle.setDetailed(true);
			// The listener turns the clicked page into offsetSettle and calls refreshModelSettle.
			pagingSettle.addEventListener("onPaging", new OnPagingEventListenerSettle());

			// display paging for Settlement Reject Instruction
			limitCancel = limit;
			offsetCancel = 0;
			pagingCancel.setTotalSize(cancelList.size());
			pagingCancel.setPageSize(limitCancel);
			pagingCancel.setActivePage(0);
			pagingCancel.setDetailed(true);
			pagingCancel.addEventListener("onPaging", new OnPagingEventListenerCancel());

			// resetting nv for total face value = 0
			totalFaceValueSettlement = BigDecimal.ZERO;
			totalFaceValueCancel = BigDecimal.ZERO;

			// proccess for Settlement Instruction
			List<AVMApplicationData> displayedSettleTrx = new ArrayList<AVMApplicationData>();
			if (settlementList != null && settlementList.size() > 0) {
				// Takes one page: i runs from the offset up to offset plus limit or the list end,
				// whichever comes first; with 25 entries, limit 10 and offset 20, only indices 20
				// to 24 are taken.
				for (int i = offsetSettle; i < (offsetSettle + limitSettle) && i < settlementList.size(); i++) {
					displayedSettleTrx.add(settlementList.get(i));

					// Each entry is deserialized here to read its face value and again in the row
					// renderer to fill its cells; an entry that is not a Transaction still gets a
					// grid row but adds nothing to the total.
					Object obj = Serialization.deserializedObject(settlementList.get(i).getSerializedData());
					if (obj instanceof Transaction) {
						Transaction transaction = (Transaction) obj;
						totalFaceValueSettlement = totalFaceValueSettlement.add(transaction.getFaceValue());
					}
				}
			}

			// proccess for Reject Instruction
			List<AVMApplicationData> displayedCancelTrx = new ArrayList<AVMApplicationData>();
			if (cancelList != null && cancelList.size() > 0) {
				for (int i = offsetCancel; i < (offsetCancel + limitCancel) && i < cancelList.size(); i++) {
					displayedCancelTrx.add(cancelList.get(i));

					Object obj = Serialization.deserializedObject(cancelList.get(i).getSerializedData());
					if (obj instanceof Transaction) {
						Transaction transaction = (Transaction) obj;
						totalFaceValueCancel = totalFaceValueCancel.add(transaction.getFaceValue());
					}
				}
			}

			// set nv for each labels
			lblTotalFaceValueSettlement.setValue(numberFormatDecimal.format(totalFaceValueSettlement));
			lblTotalFaceValueCancel.setValue(numberFormatDecimal.format(totalFaceValueCancel));

			// set model for Settlement Instruction grid
			modelList = new ListModelList(displayedSettleTrx);
			grdResult.setModel(modelList);
			// The renderer is set only here; refreshModelSettle swaps in a new model and keeps
			// this renderer.
			grdResult.setRowRenderer(createGridRowRenderer());

			// set model for Settlement Reject Instruction grid
			rejectModelList = new ListModelList(displayedCancelTrx);
			grdReject.setModel(rejectModelList);
			grdReject.setRowRenderer(createGridCancelRowRenderer());
		} catch (DraritorException ex) {
			log.error(ex.getMessage(), ex);
		}
	}

	/**
	 * Untuk pembuatan field pada row tabel Settlement Instruction
	 * 
	 * @return SerializableRowRenderer
	 */
	protected SerializableRowRenderer createGridRowRenderer() {
		// Cells in order: running number, contract link, bank CIF, customer name, product name,
		// formatted face value and submit time; a non-Transaction entry produces a row with no
		// cells.
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -3535398788630711471L;

			public void render(Row row, Object data) throws Exception {
				renderRow(row, (AVMApplicationData) data);
			}

			private void renderRow(Row row, AVMApplicationData data) throws DraritorException {
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				if (serializedData instanceof Transaction) {
					Transaction transaction = (Transaction) serializedData;
					// Numbering continues from the page offset: on page index 1 with 10 per page
					// the offset is 10, so rows read 11 to 20 and offsetSettle ends at 20.
					new Label((++offsetSettle) + "").setParent(row);
					createDataLink(transaction).setParent(row);

					// get Customer nv with valid customerId
					Customer customer = getCustomerById(transaction.getCustomerId());
					// get Product nv with valid productId
					Product product = getProductById(transaction.getProductId());
					// Each rendered row makes two engine lookups, one for the customer and one for
					// the product.
					new Label(customer.getCifBank()).setParent(row);
					new Label(customer.getCustomerName()).setParent(row);
					new Label(product.getProductName()).setParent(row);
					new Label(numberFormatDecimal.format(transaction.getFaceValue())).setParent(row);
					new Label(sdf.format(data.getSubmitTime())).setParent(row);
				}
			}
		};
	}

	/**
	 * Untuk pembuatan field pada row tabel Reject Instruction
	 * 
	 * @return SerializableRowRenderer
	 */
	protected SerializableRowRenderer createGridCancelRowRenderer() {
		// Uses the same cell layout as the settlement renderer but numbers rows through
		// offsetCancel, so each grid counts on its own.
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 7835348196265212471L;

			public void render(Row row, Object data) throws Exception {
				renderRow(row, (AVMApplicationData) data);
			}

			private void renderRow(Row row, AVMApplicationData data) throws DraritorException {
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				if (serializedData instanceof Transaction) {
					Transaction transaction = (Transaction) serializedData;

					new Label((++offsetCancel) + "").setParent(row);
					createDataLink(transaction).setParent(row);

					// get Customer nv with valid customerId
					Customer customer = getCustomerById(transaction.getCustomerId());
					// get Product nv with valid productId
					Product product = getProductById(transaction.getProductId());
					new Label(customer.getCifBank()).setParent(row);
					new Label(customer.getCustomerName()).setParent(row);
					new Label(product.getProductName()).setParent(row);
					new Label(numberFormatDecimal.format(transaction.getFaceValue())).setParent(row);
					new Label(sdf.format(data.getSubmitTime())).setParent(row);
				}
			}
		};
	}

	/**
	 * The click handler passes the Transaction captured at render time under the key
	 * "transaction", which the detail composer reads from its arguments, and gives navigateTo this
	 * composer's window.
	 */
	private A createDataLink(Transaction transaction) {
		A link = new A();
		link.setLabel(transaction.getContractNo());
		link.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
			private static final long serialVersionUID = -7899037515278262608L;

			public void onEvent(Event event) throws Exception {
				if (event.getName().equals(Events.ON_CLICK)) {
					Map<String, Object> args = new HashMap<String, Object>();
					args.put("transaction", transaction);
					navigateTo(ResourceHelper.getFiResource(zulName), args, winFIMaturityAuthorizationOutgoing);
				}
			}
		});
		return link;
	}

	/**
	 * Untuk mendapatkan nv Customer berdasarkan Customer Id
	 * 
	 * @param customerId
	 * @return Customer
	 * @throws DraritorException
	 */
	private Customer getCustomerById(UUID customerId) throws DraritorException {
		// The engine bean is looked up by name in the application context on every call.
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("FIReferenceLookupEngine");
		return fiReferenceLookupEngine.getCustomerById(customerId);
	}

	/**
	 * Untuk mendapatkan nv Product berdasarkan Product Id
	 * 
	 * @param productId
	 * @return Product
	 * @throws DraritorException
	 */
	private Product getProductById(UUID productId) throws DraritorException {
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("FIReferenceLookupEngine");
		return fiReferenceLookupEngine.getProductById(productId);
	}

	/**
	 * Untuk mendapatkan nilai maksimal data yang ditampilkan per halaman
	 * 
	 * @return int
	 */
	private int getRecordSize() {
		// A page size of 10 is kept when the RECORD_PER_PAGE lookup throws a DraritorException.
		// Otherwise the parameter value is parsed as an integer.
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		int size = 10; // default is 10 record
		try {
			SysParam sysParam = referenceLookupEngine.getSysParamById(SysParamId.RECORD_PER_PAGE);
			size = Integer.valueOf(sysParam.getParamValue());
		} catch (DraritorException e) {
			log.error(e.getMessage(), e);
		}
		return size;
	}

	public final class OnPagingEventListenerSettle implements SerializableEventListener {

		private static final long serialVersionUID = -1262373691787529596L;

		public void onEvent(Event event) throws Exception {
			PagingEvent pe = (PagingEvent) event;
			int pageNo = pe.getActivePage();
			// The active page index is zero-based, so page index 2 with limit 10 gives offset 20.
			offsetSettle = pageNo * limitSettle;
			refreshModelSettle(offsetSettle);
		}
	}

	/**
	 * Rebuilds the settlement page for the given offset: it clears the old model, recomputes the
	 * page slice and its face-value total, and installs a new model so that the renderer set in
	 * show numbers rows from the offset.
	 */
	void refreshModelSettle(int offset) {
		modelList.clear();
		totalFaceValueSettlement = BigDecimal.ZERO;
		// Must be set before the grid re-renders, because the row renderer numbers rows by
		// pre-incrementing this field.
		this.offsetSettle = offset;

		List<AVMApplicationData> displayedSettleTrx = new ArrayList<AVMApplicationData>();
		if (settlementList != null && settlementList.size() > 0) {
			for (int i = offsetSettle; i < (offsetSettle + limitSettle) && i < settlementList.size(); i++) {
				displayedSettleTrx.add(settlementList.get(i));

				Object obj = Serialization.deserializedObject(settlementList.get(i).getSerializedData());
				if (obj instanceof Transaction) {
					Transaction transaction = (Transaction) obj;
					totalFaceValueSettlement = totalFaceValueSettlement.add(transaction.getFaceValue());
				}
			}
		}

		lblTotalFaceValueSettlement.setValue(numberFormatDecimal.format(totalFaceValueSettlement));
		modelList = new ListModelList(displayedSettleTrx);
		grdResult.setModel(modelList);
	}

	public final class OnPagingEventListenerCancel implements SerializableEventListener {

		private static final long serialVersionUID = 4041392474941454604L;

		public void onEvent(Event event) throws Exception {
			PagingEvent pe = (PagingEvent) event;
			int pageNo = pe.getActivePage();
			offsetCancel = pageNo * limitCancel;
			refreshModelCancel(offsetCancel);
		}
	}

	/**
	 * Counterpart of refreshModelSettle for the reject grid; it touches only rejectModelList,
	 * totalFaceValueCancel and offsetCancel.
	 */
	void refreshModelCancel(int offset) {
		rejectModelList.clear();
		totalFaceValueCancel = BigDecimal.ZERO;
		this.offsetCancel = offset;

		List<AVMApplicationData> displayedCancelTrx = new ArrayList<AVMApplicationData>();
		if (cancelList != null && cancelList.size() > 0) {
			for (int i = offsetCancel; i < (offsetCancel + limitCancel) && i < cancelList.size(); i++) {
				displayedCancelTrx.add(cancelList.get(i));

				Object obj = Serialization.deserializedObject(cancelList.get(i).getSerializedData());
				if (obj instanceof Transaction) {
					Transaction transaction = (Transaction) obj;
					totalFaceValueCancel = totalFaceValueCancel.add(transaction.getFaceValue());
				}
			}
		}

		lblTotalFaceValueCancel.setValue(numberFormatDecimal.format(totalFaceValueCancel));
		rejectModelList = new ListModelList(displayedCancelTrx);
		grdReject.setModel(rejectModelList);
	}
}
