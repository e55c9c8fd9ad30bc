/*
 * Lets the user search sales records by code and name, page through the results and pick one,
 * which is copied into the Sales passed as the "object" argument and reported to an optional
 * caller. doAfterCompose reads the page size and fills cmbSalesBranch with every sales record from
 * the reference lookup engine. A search click resets offset and numbering, counts matches once
 * into countSales and calls search(), which loads the first page and sets up the pager. Paging
 * events compute a new offset and reload only that page through refreshModel. The indexSearch
 * field is shared with the row renderer, which numbers rows as they are drawn.
 */
package draritor.avantrade.foundation.web.customer.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonSearchComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.Sales;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.CustomerEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.List;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

public class FoundationSearchSalesCodeComposer extends CommonSearchComposer {

	private static final Logger logger = LogManager.getLogger(FoundationSearchSalesCodeComposer.class);
	private static final long serialVersionUID = -839643700283613879L;

	private Window winSearchSalesCode;
	private Radiogroup rgrSelect;
	private Textbox txtSalesCode;
	private Textbox txtSalesName;
	private Listbox cmbSalesBranch;
	private int indexSearch;
	
	private Paging paging;
	private int offset;	
	private int limit;
	/**
	 * Match count from the last successful count, used as the pager total for the first page and
	 * every later page.
	 */
	private int countSales;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		ReferenceLookupEngine engineRef = 
				(ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		limit = getRecordSize();
		modelList = new ListModelList();
		gridSearchResult.setRowRenderer(createGridRowRenderer());
		
		List <Sales> salesList = engineRef.getListSales();
		
		// One Listitem per sales record, carrying the sales id as value and the sales name as
		// label.
		for(Sales sales : salesList){
			Listitem listitem = new Listitem();
			listitem.setValue(sales.getSalesId());
			listitem.setLabel(sales.getSalesName());
			listitem.setParent(cmbSalesBranch);
		}
	}	
	
	/**
	 * The window's cancel event and the cancel button both close through onClose.
	 */
	public void onCancel$winSearchSalesCode(Event e){
		winSearchSalesCode.onClose();
	}
	
	public void onClick$btnCancel(Event e){
		winSearchSalesCode.onClose();
	}
	
	public void onClick$btnResultAdd(Event e){
		// Nothing happens without a selection. The index points into modelList, which holds only
		// the page on screen.
		if(rgrSelect.getSelectedIndex() != -1){
			Sales sales = (Sales) arg.get("object");
			Sales salesData = (Sales) modelList.get(rgrSelect.getSelectedIndex());
			
			sales.setSalesCode(salesData.getSalesCode());
			sales.setSalesName(salesData.getSalesName());
			sales.setSalesId(salesData.getSalesId());
			sales.setBranchId(salesData.getBranchId());
			
			// The caller argument must be absent or implement
			// FoundationCustomerSearchROCodeInterface; any other type makes this cast throw
			// ClassCastException before the window closes.
			FoundationCustomerSearchROCodeInterface caller = 
							(FoundationCustomerSearchROCodeInterface) arg.get("caller");
			
			if (caller != null) 
				caller.doAfterSearchROCode(sales);
			
			winSearchSalesCode.onClose();
		}
	}	
	
	public void onClick$btnSearch(Event e){
		CustomerEngine customerEngine = (CustomerEngine) ContextHelper.getApplicationContext().getBean(
				"customerEngine");
		// Each new search restarts at offset 0 with row numbers from 1.
		indexSearch = 1;
		offset = 0;
		try {		
			// Counted once per search and reused on page changes. On DraritorException the error is
			// only logged at debug level and the previous count stays.
			countSales = (int) customerEngine.countSalesByCodeName(
					txtSalesCode.getValue(), txtSalesName.getValue());
		} catch (DraritorException el) {
			logger.debug(el);
		}
		search();
	}
	
	@Override
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			
			private static final long serialVersionUID = -6180629956091157752L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Sales) data);
			}
			
			private void renderDataRow(Row row, Sales sales){
				UUID salesId = sales.getSalesId();
				String salesCode = sales.getSalesCode();
				
				Radio rdo = new Radio();
				rdo.setValue(salesId.toString());
				rdo.setParent(row);
				
				// Post-increment, so the first row drawn shows the value set before the model was
				// installed.
				new Label(indexSearch++ + "").setParent(row);
				new Label(salesCode).setParent(row);
				new Label(sales.getSalesName()).setParent(row);
				
			}
		};
	}	
	
	public final class OnPagingEventListener implements SerializableEventListener {
		
		private static final long serialVersionUID = 1L;

		@Override
		public void onEvent(Event event) throws Exception {
			if (event instanceof PagingEvent) {
				PagingEvent pe = (PagingEvent) event;
				int pageNo = pe.getActivePage();
				// Example: page index 3 with limit 10 gives offset 30, and refreshModel numbers
				// the rows from 31.
				offset = pageNo * limit;		
				refreshModel(offset);
				
			}
		}
	}
	
	void refreshModel(int offset) {
		CustomerEngine customerEngine = (CustomerEngine) ContextHelper.getApplicationContext().getBean(
				"customerEngine");
		indexSearch = offset + 1;
		modelList.clear();
		List<Sales> list = null;
		try {
			list = customerEngine.listSalesByCodeName(txtSalesCode.getValue(), 
					txtSalesName.getValue(), offset, limit);
		} catch (WrongValueException wve) {
			logger.debug(wve);
		} catch (DraritorException je) {
			logger.error(je.getMessage(), je);
		}
		paging.setTotalSize(countSales);
		// A failed query leaves list null, which becomes an empty model instead of an exception.
		modelList = list != null ? new ListModelList(list) : new ListModelList();
		gridSearchResult.setModel(modelList);
	}	
		
	@Override
	protected void search() {
		CustomerEngine customerEngine = (CustomerEngine) ContextHelper.getApplicationContext().getBean(
				"customerEngine");
		List<Sales> list = null;
		try {
			list = customerEngine.listSalesByCodeName(txtSalesCode.getValue(), 
					txtSalesName.getValue(), offset, limit);
		} catch (WrongValueException wve) {
			logger.debug(wve);
		} catch (DraritorException je) {
			logger.error(je.getMessage(), je);
		}
		paging.setTotalSize(countSales);
		paging.setPageSize(limit);
		// The pager goes back to the first page to agree with offset 0 from the search click.
		paging.setActivePage(0);
		paging.setDetailed(true);		
		paging.addEventListener("onPaging", new OnPagingEventListener());
		paging.setParent(divSearchResult);
		modelList = list != null ? new ListModelList(list) : new ListModelList();
		gridSearchResult.setModel(modelList);
		divSearchResult.setVisible(true);		
	}
	
	/**
	 * Reads rows per page from RECORD_PER_PAGE and defaults to 10 when the lookup throws
	 * DraritorException.
	 */
	private int getRecordSize(){
		ReferenceLookupEngine engineRef = 
				(ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		int size = 10;
		try {
			SysParam sysParam = engineRef.getSysParamById(SysParamId.RECORD_PER_PAGE);
			// A non-numeric parameter value throws NumberFormatException, which is not caught and
			// leaves doAfterCompose.
			size = Integer.valueOf(sysParam.getParamValue());
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}
		
		return size;
	}	
	
}
