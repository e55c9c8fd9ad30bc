/*
 * Lists the IPO orders that can be cancelled, one page at a time, with a checkbox on each row, and
 * passes the checked ones to the cancellation confirm page. refreshGrid fetches the full list once
 * when the window is composed. After that, OnPagingEventListener calls refreshModel, which slices
 * the cached list by offset and limit and binds the grid to a new model holding only that page.
 * The proceed and face value totals are summed over the displayed page only. Each row checkbox has
 * the id "chk_" plus the order's transaction id, and select-all, validate and getArgs use that id
 * to find it for each order in the current model.
 */
package draritor.avantrade.fi.web.transaction.ipo.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowFIAuthorizeAndSettle;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.constant.BondsConstant;
import draritor.avantrade.fi.model.domain.IPOOrder;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.engine.FIReferenceLookupEngine;
import draritor.avantrade.fi.model.engine.OrderManagementEngine;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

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
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

public class FIIPOBookingCancelationComposer extends CommonComposer{
    
	private static final long serialVersionUID = 6846922572675474093L;
	private static final Logger log = LogManager.getLogger(FIIPOBookingCancelationComposer.class);
	
	private AbstractMainWindowFIAuthorizeAndSettle parent;
    private Window winFiIpoBookingCancel;
    private Label errEmptySelected;
    
    private static final NumberFormat numberFormatDecimal = new DecimalFormat (ResourceHelper.getFiResource("format.decimal.nom"));
    private static final NumberFormat numberFormatPercentage = new DecimalFormat (ResourceHelper.getFiResource("format.decimal.percent"));

    private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
    
    private static final String ZUL_DETAIL_NAME = "zul.fiBookingOrderIPODetail";
    
    private Grid grdResult;
    /**
     * Holds only the orders of the displayed page, never the full list.
     */
    private ListModelList resultModelList;
    private Checkbox chkSelectAll;
    
    private Label lblTotalProceed;
    private Label lblTotalFaceValue;
    
    private Paging paging;
    /**
     * Index of the first order on the current page. The row renderer also increments it once per
     * rendered row to number the rows, so after rendering it no longer holds the page start.
     */
    private int offset;
    /**
     * Page size from getRecordSize, used both by the paging control and to bound each slice.
     */
    private int limit;
    
    /**
     * Full result from the engine, kept so that page changes slice it without fetching again. It
     * stays null if the first fetch throws.
     */
    List<IPOOrder> ipoOrderList;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);				
		
		// The window's parent must be an AbstractMainWindowFIAuthorizeAndSettle or the cast
		// throws. The confirm composer's back button reads getWinParent() from its own parent of
		// that type.
		parent = (AbstractMainWindowFIAuthorizeAndSettle) winFiIpoBookingCancel.getParent();
		parent.setWinParent(winFiIpoBookingCancel);

		log.debug("doAfterCompose");
		// The renderer is set before refreshGrid binds a model, so every row is drawn through it.
		grdResult.setRowRenderer(gridRowRenderer());
		
		refreshGrid();
	}
	
	private void refreshGrid(){
		resultModelList = new ListModelList();
		try {
			OrderManagementEngine orderManagementEngine = (OrderManagementEngine) ContextHelper.getApplicationContext().getBean("FIOrderManagementEngine");
			// On a DraritorException only a log entry is written and ipoOrderList keeps its
			// previous value, which is null on first load. The null checks below then give an
			// empty page with zero totals.
			ipoOrderList = orderManagementEngine.getIpoOrderListForCancellation();
		} catch (DraritorException e) {
			log.error(e.getMessage(),e);
		}
		
		log.debug("ipoOrderList : "+ipoOrderList);
		
		limit = getRecordSize();
		// Reset before the slice loop and before setModel, so the renderer numbers the rows from
		// 1.
		offset =0;
		
		paging.setTotalSize(ipoOrderList != null ? ipoOrderList.size() : 0);
        paging.setPageSize(limit);
        paging.setActivePage(0);
		
		paging.setDetailed(true);
		// Later page changes reach refreshModel through this listener, and refreshModel reuses the
		// cached list.
		paging.addEventListener("onPaging", new OnPagingEventListener());
		
		BigDecimal totalProceed = BigDecimal.ZERO;
		BigDecimal totalFaceValue = BigDecimal.ZERO;
		List<IPOOrder> displayedTrx = new ArrayList<IPOOrder>();
		
		if (ipoOrderList != null && ipoOrderList.size()>0) {
			// Example: with limit 10 and 25 orders, the first page takes indexes 0 to 9. The bound
			// i < size stops a short list early, so 4 orders give 4 rows.
			for (int i = offset; i < (offset + limit) && i < ipoOrderList.size(); i++) {
				displayedTrx.add(ipoOrderList.get(i));
				
				// These totals cover only the displayed rows, not every order in ipoOrderList.
				totalProceed = totalProceed.add(ipoOrderList.get(i).getSettlementAmount());
				totalFaceValue = totalFaceValue.add(ipoOrderList.get(i).getFaceValue());
			}
		}
		
		log.debug("totalProceed : "+totalProceed);
		lblTotalProceed.setValue(numberFormatDecimal.format(totalProceed));
		lblTotalFaceValue.setValue(numberFormatDecimal.format(totalFaceValue));
		
		// A fresh model replaces the empty one created at the start, and the grid renders each
		// IPOOrder in it through gridRowRenderer.
		resultModelList = new ListModelList(displayedTrx);
		grdResult.setModel(resultModelList);
	}

	/**
	 * Builds the booking code cell as a link labelled with the transaction number. Clicking it
	 * opens the IPO detail page from this window, passing the order's transaction id as the
	 * transactionId argument.
	 */
	private A createDataLink(final IPOOrder transaction) {
		A link = new A();
		link.setLabel(transaction.getTrxNo());
		link.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
			private static final long serialVersionUID = 3835313820591336054L;

			@Override
			public void onEvent(Event event) throws Exception {
				if (event.getName().equals(Events.ON_CLICK)) {
					Map<String, Object> args = new HashMap<String, Object>();
					args.put("transactionId", transaction.getTrxId());
					
					navigateTo(ResourceHelper.getFiResource(ZUL_DETAIL_NAME) , args, winFiIpoBookingCancel);
				}
			}
		});
		return link;
	}
	
	private SerializableRowRenderer gridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 3409658725725634328L;

			public void render(Row row, Object data) throws Exception {
				renderRow(row, (IPOOrder) data);
			}

			// Adds the cells in column order: checkbox, running number, booking link, customer
			// name, trade date, product code, face value, price and proceed. The running number is
			// ++offset, so on the third page (active page 2) with limit 10 the offset is 20 and
			// the rows read 21, 22 and so on.
			private void renderRow(Row row, IPOOrder ipoOrder) {
				// SELECT
				Checkbox chk = new Checkbox();
				// This id pattern must match the lookups in onCheck$chkSelectAll, validate and
				// getArgs, which find the checkbox by the same transaction id.
				chk.setId("chk_" + ipoOrder.getTrxId().toString());
				// Toggling any row checkbox makes the select-all box be evaluated again.
				chk.addEventListener(Events.ON_CHECK, checkedAllListener());
				chk.setParent(row);

				// NO
				new Label(++offset + "").setParent(row);
				
				// BOOKING CODE
				A bookingCodeLabel = createDataLink(ipoOrder);
				bookingCodeLabel.setParent(row);
				
				// CUSTOMER NAME
				Customer customer = getCustomerById(ipoOrder.getCustomerId());
				// A failed or empty customer lookup still adds an empty label, so the later cells
				// stay in their columns.
				if (customer != null){
					new Label(customer.getCustomerName()).setParent(row);
				}else{
					new Label().setParent(row);
				}
				
				// TRADE DATE
				Label trxDateLabel = new Label();
				trxDateLabel.setValue(sdf.format(ipoOrder.getTrxDate()));
				trxDateLabel.setParent(row);
				
				// PRODUCT
				Product product = getProductById(ipoOrder.getProductId());
				Label productLabel = new Label();
				// Like the customer name, a missing product leaves the cell empty.
				productLabel.setValue(product != null ? product.getProductCode() : "");
				productLabel.setParent(row);
				
				// FACEVALUE
				Label facevalueLabel = new Label();
				facevalueLabel.setValue(numberFormatDecimal.format(ipoOrder.getFaceValue()));
				facevalueLabel.setParent(row);
				
				// PRICE
				Label priceLabel = new Label();
				// The final price is multiplied by BondsConstant.ONE_HUNDREDS before the
				// percentage pattern is applied.
				priceLabel.setValue(numberFormatPercentage.format(ipoOrder.getFinalPrice().multiply(BondsConstant.ONE_HUNDREDS)));
				priceLabel.setParent(row);
				
				// PROCEED
				Label proceedLabel = new Label();
				proceedLabel.setValue(numberFormatDecimal.format(ipoOrder.getSettlementAmount()));
				proceedLabel.setParent(row);
			}
		};
	}
	
	/**
	 * Shared by every row checkbox: after any check change, it sets chkSelectAll to checked only
	 * when every rendered row's checkbox is checked.
	 */
	private SerializableEventListener checkedAllListener() {
		return new SerializableEventListener() {
			private static final long serialVersionUID = 4150094080548215870L;

			public void onEvent(Event event) throws Exception {
				if (event.getName().equals(Events.ON_CHECK)) {
					List<Row> rows = grdResult.getRows().getChildren();
					if (doCheckAll(rows)) {
						chkSelectAll.setChecked(true);
					} else {
						chkSelectAll.setChecked(false);
					}
				}
			}

		};
	}
	
	/**
	 * Looks only at each row's first child, which the renderer makes the checkbox. Rows without a
	 * checkbox there are skipped, and an empty row list returns true.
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
	 * Copies the select-all state to the checkbox of each order in resultModelList, so only the
	 * current page is affected. Orders whose checkbox is not found are skipped.
	 */
	public void onCheck$chkSelectAll(Event e) {
		List<IPOOrder> ipoOrders = resultModelList;
		for (IPOOrder ipoOrder : ipoOrders) {
			Checkbox checkbox = ((Checkbox) grdResult.getFellowIfAny("chk_"+ ipoOrder.getTrxId().toString()));
			if (checkbox != null) {
				checkbox.setChecked(chkSelectAll.isChecked());
			}
		}
	}
	
	/**
	 * Fetches the engine bean on every call, which means once per rendered row. A
	 * DraritorException is logged and gives null, which the renderer shows as an empty cell.
	 */
	private Customer getCustomerById(UUID customerId) {
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("FIReferenceLookupEngine");
		Customer customer = null;

		try {
			customer = fiReferenceLookupEngine.getCustomerById(customerId);
		} catch (DraritorException e) {
			log.error(e.getMessage(),e);
		}
		log.debug("customer : " + customer);
		return customer;
	}
	
	/**
	 * Works like getCustomerById but for products, without the debug log. A null result becomes an
	 * empty product cell.
	 */
	private Product getProductById(UUID productId) {
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("FIReferenceLookupEngine");
		Product product = null;

		try {
			product = fiReferenceLookupEngine.getProductById(productId);
		} catch (DraritorException e) {
			log.error(e.getMessage(), e);
		}

		return product;
	}
	
	public void onClick$btnSubmit(Event e) {
		// Goes to the confirm page only when at least one row on the current page is checked.
		if (validate()) {
			navigateTo(ResourceHelper.getFiResource("zul.fiBookingOrderCancelConfirm"), getArgs(), winFiIpoBookingCancel);
		}
	}
	
	/**
	 * Returns true if any checkbox of the displayed orders is checked, and shows errEmptySelected
	 * only when none is.
	 */
	private boolean validate() {
		boolean flag = false;
		List<IPOOrder> ipoOrders = resultModelList;
		for (IPOOrder ipoOrder : ipoOrders) {
			Checkbox checkbox = ((Checkbox) grdResult.getFellowIfAny("chk_"+ ipoOrder.getTrxId().toString()));
			if (checkbox != null && checkbox.isChecked()) {
				flag = true;
			}
		}
		errEmptySelected.setVisible(!flag);
		return flag;
	}
	
	/**
	 * Collects the checked orders of the current page, in model order, under the key ipoOrderList,
	 * which the confirm composer reads from its arg map. Checks made on another page do not carry
	 * over, because changing page binds a new model and the renderer creates new, unchecked
	 * checkboxes.
	 */
	private Map<String, Object> getArgs() {
		Map<String, Object> args = new HashMap<String, Object>();
		
		// This local list shadows the field of the same name, which keeps the full fetched list.
		List<IPOOrder> ipoOrderList = new ArrayList<IPOOrder>();
		List<IPOOrder> ipoOrders = resultModelList;
		for (IPOOrder ipoOrder : ipoOrders) {
			Checkbox checkbox = ((Checkbox) grdResult.getFellowIfAny("chk_"+ ipoOrder.getTrxId().toString()));
			if (checkbox != null && checkbox.isChecked()) {
				ipoOrderList.add(ipoOrder);
			}
		}
		log.debug("ipoOrderList : " + ipoOrderList);
		
		args.put("ipoOrderList", ipoOrderList);
		
		return args;
	}	
	
	/**
	 * Falls back to 10 only when the engine throws DraritorException. A non-numeric parameter value
	 * makes Integer.valueOf throw instead.
	 */
	private int getRecordSize(){
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
        int size = 10;
        
        try {
			SysParam sysParam = referenceLookupEngine.getSysParamById(SysParamId.RECORD_PER_PAGE);
			size = Integer.valueOf(sysParam.getParamValue()); 
		} catch (DraritorException e) {
			log.error(e.getMessage(),e);
		}

		return size;
	}
	
	/**
	 * Example: with limit 10, choosing the third page (active page 2) gives offset 20, so
	 * refreshModel shows orders 20 to 29.
	 */
	public final class OnPagingEventListener implements SerializableEventListener {

		private static final long serialVersionUID = 878247593124118257L;

		@Override
		public void onEvent(Event event) throws Exception {
			PagingEvent pe = (PagingEvent) event;
			int pageNo = pe.getActivePage();
			offset = (pageNo * limit);
			refreshModel(offset);
		}
	}
	
	/**
	 * Re-slices the cached ipoOrderList without calling the engine again, so refreshGrid must have
	 * loaded the list first. The parameter shadows the field: the loop uses the parameter, and the
	 * field is set so the renderer numbers the rows from offset + 1.
	 */
	@SuppressWarnings("unchecked")
	void refreshModel(int offset) {
		resultModelList.clear();
		this.offset = offset;
		BigDecimal totalProceed = BigDecimal.ZERO;
		BigDecimal totalFaceValue = BigDecimal.ZERO;
		List<IPOOrder> displayedTrx = new ArrayList<IPOOrder>();
		
		for (int i = offset; i < (offset + limit) && i < ipoOrderList.size(); i++) {
			displayedTrx.add(ipoOrderList.get(i));
			
			totalProceed = totalProceed.add(ipoOrderList.get(i).getSettlementAmount());
			totalFaceValue = totalFaceValue.add(ipoOrderList.get(i).getFaceValue());
		}
		lblTotalProceed.setValue(numberFormatDecimal.format(totalProceed));
		lblTotalFaceValue.setValue(numberFormatDecimal.format(totalFaceValue));
		this.paging.setTotalSize(ipoOrderList.size());
		
		resultModelList = new ListModelList(displayedTrx);
		grdResult.setModel(resultModelList);
	}
}
