/*
 * Runs a popup for picking a branch: it loads the node list for the signed-in user's context once,
 * then counts and fetches matching branches by code and name one page at a time, and copies the
 * chosen row into the branch object passed in by the opener. onClick$btnSearch has to run before
 * any paging, because it resets the offset and row numbering, stores the total count and sets up
 * the pager; after that the paging listener refetches only the requested page. The row renderer,
 * search and refreshModel share indexSearch, offset, limit and nodes, so a row's visible number
 * comes from a running counter, not from the data.
 */
package draritor.avantrade.fi.web.common.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonSearchComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.entity.api.manager.NodeManager;
import draritor.entity.model.domain.Node;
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
import org.zkoss.zul.Paging;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

public class FISearchBranchComposer extends CommonSearchComposer{
	
	private static final Logger 
		logger = LogManager.getLogger(FISearchBranchComposer.class);
	
	private static final long
		serialVersionUID = 6902398858041904022L;

	private Window
		winFICommonSearchBranchCode;
	private Radiogroup
		rgrSearchResult;
	private Textbox
		txtBranchCode,
		txtBranchName;
	/**
	 * Running row number shown in the grid's second column; set to 1 on a new search and to
	 * offset+1 on each page change, then advanced once per rendered row.
	 */
	private int indexSearch;
	private Paging paging;
	/**
	 * Index of the first row of the current page, passed straight to the lookup as its start
	 * position, while limit holds the rows per page.
	 */
	private int offset;
	private int limit;
	/**
	 * Match count from the last search; if the count call throws, it keeps its previous value, and
	 * it feeds the pager's total.
	 */
	private int totalSize=0;
	
	/**
	 * Nodes of the authenticated principal's context, fetched once in doAfterCompose and used to
	 * restrict every count and select.
	 */
	private List<Node>  nodes;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		// Runs the parent setup before this class touches gridSearchResult and modelList.
		super.doAfterCompose(comp);
		NodeManager nodeManager=(NodeManager)ContextHelper.getApplicationContext().getBean("NodeManager");
		
		// Page size is read only once here, so a change to the records-per-page parameter takes
		// effect only when the popup is opened again.
		limit = getRecordSize();
		modelList = new ListModelList();
		gridSearchResult.setRowRenderer(createGridRowRenderer());
		nodes=nodeManager.getBranchList(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
	}
	
	public void onClick$btnCancel(Event e){
		winFICommonSearchBranchCode.onClose();
	}
	public void onClick$btnAdd(Event e){
		// With nothing selected the click does nothing and the window stays open; the selected
		// index is used as a position in modelList, which holds only the current page's rows.
		if(rgrSearchResult.getSelectedIndex() != -1){
			// The opener supplies this object under "object" and it is updated in place, so the
			// opener sees the new values even without a caller callback.
			Branch branch = (Branch)arg.get("object");
			Branch branchData=(Branch) modelList.get(rgrSearchResult.getSelectedIndex());
			branch.setBranchId(branchData.getBranchId());
			branch.setBranchCode(branchData.getBranchCode());
			branch.setBranchName(branchData.getBranchName());
			branch.setBranchId(branchData.getBranchId());
			// The callback is optional; without one the opener has to read the updated object
			// itself.
			FISearchBranchPopupInterface caller = (FISearchBranchPopupInterface)arg.get("caller");
			if(caller != null){
				caller.doAfterSelectBranch(branch);
			}
			winFICommonSearchBranchCode.onClose();
		}
	}
	
	public void onClick$btnSearch(Event e){
		ReferenceLookupEngine refEngine=(ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		// A new search restarts numbering at 1 and goes back to the first page before counting.
		indexSearch =1;
		offset=0;
		try{
			// The count uses the same code, name and node filters as the select, so the pager
			// total matches the rows paged through.
			totalSize=(int)refEngine.countBranchByNode(txtBranchCode.getValue(), txtBranchName.getValue(),nodes);
		}catch (WrongValueException wve) {
			logger.error(wve.getMessage(), wve);
		} catch (DraritorException je) {
			logger.error(je.getMessage(), je);
		}
		search();
	}
	
	/**
	 * Each rendered row gets a radio whose value is the branch id, then the running number from
	 * indexSearch, the code and the name.
	 */
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 8951027384407221737L;
			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Branch) data);
			};

			private void renderDataRow(Row row, Branch branch) {
				
				UUID branchId = branch.getBranchId();
				String branchCode = branch.getBranchCode();
				
				
				Radio rdo = new Radio();
				// The branch id must not be null here, or toString throws while the row is
				// rendered.
				rdo.setValue(branchId.toString());
				rdo.setParent(row);
				
				// Post-increment shows the current number and then advances it, so with
				// indexSearch at 21 the rows read 21, 22, 23 and so on.
				new Label(indexSearch++ + "").setParent(row);
				new Label(branchCode).setParent(row);
				new Label(branch.getBranchName()).setParent(row);
				
				
			}
		};
	} 
	
	protected void search(){
		ReferenceLookupEngine refEngine=(ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		List<Branch> list = null;
		try {
			list = refEngine.selectBranchByNode(txtBranchCode.getValue(), txtBranchName.getValue(),nodes, offset, limit);
		}catch (WrongValueException wve) {
			logger.error(wve.getMessage(), wve);
		} catch (DraritorException je) {
			logger.error(je.getMessage(), je);
		}
		
		// Sets up the pager for this result set and resets it to the first page, matching the
		// offset of 0 set by onClick$btnSearch.
		paging.setPageSize(limit);
		paging.setTotalSize(totalSize);
		paging.setParent(divSearchResult);
		paging.addEventListener("onPaging", new OnPagingEventListener());
		paging.setActivePage(0);
		paging.setDetailed(true);
		// The new model replaces the old one, so btnAdd's lookup by selected index refers to this
		// page's rows.
		modelList = new ListModelList(list);

		gridSearchResult.setModel(modelList);
		divSearchResult.setVisible(true);
	
	}
	
	/**
	 * Turns a page change into a new offset: with limit 10 and zero-based active page 2, the
	 * offset becomes 20 and refreshModel fetches the 21st to 30th matches.
	 */
	public final class OnPagingEventListener implements
			SerializableEventListener {

		private static final long 
			serialVersionUID = 7911189426517860528L;

		@Override
		public void onEvent(Event event) throws Exception {
			if (event instanceof PagingEvent) {
				PagingEvent pe = (PagingEvent) event;
				int pageNo = pe.getActivePage();
				offset = limit * pageNo;
				refreshModel(offset);
			}
		}
	}
	
	/**
	 * Refetches one page at the given offset and restarts numbering at offset+1, so numbers
	 * continue across pages; the filters are read again from the text boxes, but the total from
	 * the last count is kept.
	 */
	void refreshModel(int offset) {
		ReferenceLookupEngine refEngine=(ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		indexSearch =  (offset+1);
		modelList.clear();
		List<Branch> list = null;
		try {
			list = refEngine.selectBranchByNode(txtBranchCode.getValue(), txtBranchName.getValue(),nodes, offset, limit);
		}catch (WrongValueException wve) {
			logger.error(wve.getMessage(), wve);
		} catch (DraritorException je) {
			logger.error(je.getMessage(), je);
		}
		
		paging.setTotalSize(totalSize);
		
		modelList = new ListModelList(list);
		gridSearchResult.setModel(modelList);
	}

	/**
	 * Reads rows per page from the RECORD_PER_PAGE system parameter; a value that is not a number
	 * makes Integer.valueOf throw NumberFormatException, which is not caught here.
	 */
	private int getRecordSize() {
		ReferenceLookupEngine refEngine=(ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		// Falls back to 10 rows per page when the parameter lookup throws DraritorException.
		int size =10;
		try {
			SysParam sysParam = refEngine.getSysParamById(SysParamId.RECORD_PER_PAGE);
			size = Integer.valueOf(sysParam.getParamValue());
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}
		return size;
	}
	
}
