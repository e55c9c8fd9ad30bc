/*
 * Runs a popup for picking a salesperson by code and name: it counts matches, fetches them one
 * page at a time through the customer engine, and copies the chosen row's code, name, id and
 * branch id into the object passed in by the opener. At startup it also fills a listbox with every
 * sales entry, but the search itself filters only on the two text boxes. onClick$btnSearch resets
 * the offset and numbering, stores the count and sets up the pager, and after that each page
 * change goes through the paging listener to refreshModel.
 */
package draritor.avantrade.fi.web.common.controller;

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

public class FISearchSalesComposer extends CommonSearchComposer{
	private static final Logger 
		logger = LogManager.getLogger(FISearchSalesComposer.class);
	
	private static final long 
		serialVersionUID = -839643700283613879L;
	
	private Window
		winFISearchSalesCode;
	private Radiogroup
		rgrSelect;
	private Textbox
		txtSalesCode,
		txtSalesName;
	private Listbox
		cmbSalesBranch;
	/**
	 * Running row number for the grid; set to 1 on a new search and to offset+1 on a page change,
	 * then advanced once per rendered row.
	 */
	private int indexSearch;
	private Paging paging;
	private int offset;
	private int limit;
	/**
	 * Total from the last count; if counting throws, it keeps its earlier value (0 before the
	 * first search) and only a debug log is written.
	 */
	private int countSales;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		ReferenceLookupEngine	 engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");

		// Page size is read only once, when the popup is composed.
		limit = getRecordSize();
		modelList = new ListModelList();
		gridSearchResult.setRowRenderer(createGridRowRenderer());
		
		/*fill the sales listbox*/
		List<Sales> salesList = engineRef.getListSales();
		// Each item carries the sales id as its value and the sales name as its label; the search
		// methods do not read this box.
		for (Sales sales : salesList) {
			Listitem listitem = new Listitem();
			listitem.setValue(sales.getSalesId());
			listitem.setLabel(sales.getSalesName());
			listitem.setParent(cmbSalesBranch);
		}
	}
	
	/**
	 * Closes the popup when a cancel event, such as the Escape key, reaches this window.
	 */
	public void onCancel$winSearchSalesCode(Event e){
		winFISearchSalesCode.onClose();
	}
	
	public void onClick$btnCancel(Event e){
		winFISearchSalesCode.onClose();
	}
	
	public void onClick$btnResultAdd(Event e){
		// With nothing selected the click does nothing; the selected index is a position in the
		// current page's model.
		if(rgrSelect.getSelectedIndex() != -1){
			// The opener's object is updated in place, so its fields change even when no caller
			// callback is given.
			Sales sales = (Sales)arg.get("object");

			Sales salesData=(Sales) modelList.get(rgrSelect.getSelectedIndex());
			sales.setSalesCode(salesData.getSalesCode());
			sales.setSalesName(salesData.getSalesName());
			sales.setSalesId(salesData.getSalesId());
			// The branch id is copied as well, so the opener also learns which branch the chosen
			// salesperson belongs to.
			sales.setBranchId(salesData.getBranchId());
			
			// The callback is optional; without one the opener has to read the updated object
			// itself.
			FISearchSalesPopupInterface caller = (FISearchSalesPopupInterface)arg.get("caller");
			if(caller != null){
				caller.doAfterSelectSales(sales);
			}
			winFISearchSalesCode.onClose();
		}
	}
	
	public void onClick$btnSearch(Event e){
		CustomerEngine customerEngine =(CustomerEngine) ContextHelper.
				getApplicationContext().
				getBean("customerEngine");
		// A new search restarts numbering at 1 and goes back to the first page.
		indexSearch  =1;
		offset=0;
		try{
			// The count and list calls share the code and name filters, so the pager total matches
			// the rows fetched.
			countSales = (int)customerEngine.countSalesByCodeName(txtSalesCode.getValue(), txtSalesName.getValue());
		}catch (DraritorException el) {
			logger.debug(el);
		}
		search();
	}

	/**
	 * Each rendered row gets a radio whose value is the sales id, then the running number, the
	 * code and the name.
	 */
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -6180629956091157752L;
			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Sales) data);
			};
			private void renderDataRow(Row row, Sales sales) {
				UUID salesId = sales.getSalesId();
				String salesCode = sales.getSalesCode();
				Radio rdo = new Radio();
				// The sales id must not be null here, or toString throws during rendering.
				rdo.setValue(salesId.toString());
				rdo.setParent(row);
				
				// Post-increment shows the current number and then advances it, so after a page
				// change to offset 30 the rows read 31, 32 and so on.
				new Label(indexSearch++ + "").setParent(row);
				new Label(salesCode).setParent(row);
				new Label(sales.getSalesName()).setParent(row);
			}
		};
	} 
	
	/**
	 * Turns a page change into a new offset: with limit 15 and zero-based active page 3, the
	 * offset is 45 and refreshModel loads the 46th to 60th matches.
	 */
	public final class OnPagingEventListener implements SerializableEventListener {
		private static final long serialVersionUID = 1L;
		@Override
		public void onEvent(Event event) throws Exception {
			if (event instanceof PagingEvent) {
				PagingEvent pe = (PagingEvent) event;
				int pageNo = pe.getActivePage();
				offset = pageNo * limit;
				refreshModel(offset);
			}
		}
	}
	
	/**
	 * Refetches one page at the given offset and restarts numbering at offset+1; the filters are
	 * read again from the text boxes, but the stored total is kept.
	 */
	void refreshModel(int offset) {
		CustomerEngine customerEngine =(CustomerEngine) ContextHelper.
				getApplicationContext().
				getBean("customerEngine");
		indexSearch = offset + 1;
		modelList.clear();
		List<Sales> list = null;
		try{
			list = customerEngine.listSalesByCodeName(txtSalesCode.getValue(), txtSalesName.getValue(),offset,limit);
		}catch (WrongValueException wve) {
			logger.debug(wve);
		} catch (DraritorException je) {
			logger.debug(je);
		}
		paging.setTotalSize(countSales);
		modelList = new ListModelList(list);
		gridSearchResult.setModel(modelList);
	}

	
	/**
	 * Fetches the first page using the offset of 0 set by onClick$btnSearch, then sets the pager's
	 * total, page size and first page, and shows the results area.
	 */
	protected void search(){
		CustomerEngine customerEngine =(CustomerEngine) ContextHelper.
				getApplicationContext().
				getBean("customerEngine");
		List<Sales> list = null;
		try {
			list = customerEngine.listSalesByCodeName(txtSalesCode.getValue(), txtSalesName.getValue(),offset,limit);
		} catch (WrongValueException wve) {
			logger.debug(wve);
		} catch (DraritorException je) {
			logger.debug(je);
		}
		
		paging.setTotalSize(countSales);
		paging.setPageSize(limit);
		paging.setActivePage(0);
		paging.setDetailed(true);
		paging.addEventListener("onPaging", new OnPagingEventListener());
		paging.setParent(divSearchResult);
		// The new model replaces the old one, so selection indexes in btnResultAdd refer to the
		// rows of this page.
		modelList = new ListModelList(list);
		gridSearchResult.setModel(modelList);
		divSearchResult.setVisible(true);
	}
	
	/**
	 * Reads rows per page from the RECORD_PER_PAGE system parameter and defaults to 10 only if the
	 * lookup throws DraritorException; a value that is not a number still throws
	 * NumberFormatException.
	 */
	private int getRecordSize() {
		ReferenceLookupEngine	 engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		// Default of 10 rows per page when the parameter lookup throws DraritorException.
		int size = 10;
		try {
			SysParam sysParam = engineRef.getSysParamById(SysParamId.RECORD_PER_PAGE);
			size = Integer.valueOf(sysParam.getParamValue());
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}
		return size;
	}
}
