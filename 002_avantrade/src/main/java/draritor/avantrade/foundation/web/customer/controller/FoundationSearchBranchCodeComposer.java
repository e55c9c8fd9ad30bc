/*
 * Lets the user search branches by code and name within the branch nodes of the logged-in
 * principal's context, page through the results and pick one. doAfterCompose loads the node list
 * and the page size once. A search click counts matches into totalSize, then search() fetches the
 * first page, sets up the pager and shows the result area. Paging events compute a new offset and
 * reload only that page through refreshModel. The indexSearch field is shared with the row
 * renderer, which numbers each row as it is drawn, so it is set before each model is installed;
 * picking a row copies it into the Branch passed as the "object" argument.
 */
package draritor.avantrade.foundation.web.customer.controller;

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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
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

public class FoundationSearchBranchCodeComposer extends CommonSearchComposer{
	private static final Logger logger = LogManager.getLogger(FoundationSearchBranchCodeComposer.class);
	private static final long serialVersionUID = 6902398858041904022L;
	
	private Window winCommonSearchBranchCode;
	private Radiogroup rgrSearchResult;
	private Textbox txtBranchCode;
	private Textbox txtBranchName;
	/**
	 * Running row number for the second grid column; set to the first row's number before a model
	 * is installed and incremented once per rendered row.
	 */
	private int indexSearch;
	
	private Paging paging;
	private int offset;	
	private int limit;
	/**
	 * Match count from the last successful count query, used as the pager total; it keeps its
	 * previous value if a later count throws.
	 */
	private int totalSize = 0;
	/**
	 * Branch nodes of the current context, loaded once in doAfterCompose and passed to both the
	 * count and the select query so results stay within them.
	 */
	private List<Node> nodes;
	
	@Override
	@SuppressWarnings("unchecked")
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		NodeManager nodeManager = 
				(NodeManager) ContextHelper.getApplicationContext().getBean("NodeManager");
		// Falls back to 10 rows per page when the parameter lookup throws DraritorException (see
		// getRecordSize).
		limit = getRecordSize();	
		modelList = new ListModelList();
		gridSearchResult.setRowRenderer(createGridRowRenderer());
		nodes = nodeManager.getBranchList(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());

	}
	
	public void onClick$btnCancel(Event e){
		winCommonSearchBranchCode.onClose();
	}
	
	@SuppressWarnings("unchecked")
	public void onClick$btnAdd(Event e){
		// Does nothing when no radio is selected. The selected index is used as a position in
		// modelList, which holds only the current page in the order its rows were rendered.
		if(rgrSearchResult.getSelectedIndex() != -1){
			// The Branch supplied by the opener is updated in place, so the opener sees the choice
			// even when no caller is given.
			Branch branch = (Branch) arg.get("object");
			Branch branchData = (Branch) modelList.get(rgrSearchResult.getSelectedIndex());
			
			branch.setBranchId(branchData.getBranchId());
			branch.setBranchCode(branchData.getBranchCode());
			branch.setBranchName(branchData.getBranchName());
			branch.setBranchId(branchData.getBranchId());
			
			// The caller is notified only if it implements
			// FoundationSearchBranchCodeCallerInterface; any other object is ignored.
			if(arg.get("caller") != null){
				if (arg.get("caller") instanceof FoundationSearchBranchCodeCallerInterface) {
					FoundationSearchBranchCodeCallerInterface caller = (FoundationSearchBranchCodeCallerInterface) arg.get("caller");
					caller.doAfterSelectBranch(branch);
				}
			}				
			winCommonSearchBranchCode.onClose();
		}
	}	
	
	@SuppressWarnings("unchecked")
	public void onClick$btnSearch(Event e){
		// A new search starts at offset 0 with row numbers from 1.
		indexSearch = 1;
		offset = 0;
		try {
			Map<String,Object> params =(Map<String, Object>) arg.get("params");
			// On WrongValueException or DraritorException the error is logged and totalSize keeps
			// the previous count, but the first page is still loaded.
			totalSize = (int) getReferenceLookupEngine().countBranchByNode(txtBranchCode.getValue(), 
					txtBranchName.getValue(), nodes, params);
		} catch (WrongValueException wve) {
			logger.error(wve.getMessage(), wve);
		} catch (DraritorException je) {
			logger.error(je.getMessage(), je);
		}
		search();
	}

	@Override
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer(){
			private static final long serialVersionUID = 8951027384407221737L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row,(Branch) data);
			}
			
			private void renderDataRow(Row row, Branch branch){
				UUID branchId = branch.getBranchId();
				String branchCode = branch.getBranchCode();
				
				Radio rdo = new Radio();
				// The radio carries the branch id as its value.
				rdo.setValue(branchId.toString());
				rdo.setParent(row);	
				
				// Post-increment, so the first row of a search shows 1; after a move to page index
				// 2 with limit 10 the first row shows 21.
				new Label(indexSearch++ + "").setParent(row);
				new Label(branchCode).setParent(row);
				new Label(branch.getBranchName()).setParent(row);
			}
		};
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void search() {
		// Starts empty so a failed query still installs an empty model and the pager is still
		// configured.
		List<Branch> list = new ArrayList<Branch>();
		try {
			Map<String,Object> params =(Map<String, Object>) arg.get("params");
			list = getReferenceLookupEngine().selectBranchByNode(txtBranchCode.getValue(), 
					txtBranchName.getValue(), nodes, params, offset, limit);
		} catch (WrongValueException wve) {
			logger.error(wve.getMessage(), wve);
		} catch (DraritorException je) {
			logger.error(je.getMessage(),  je);
		}	
		paging.setPageSize(limit);
		paging.setTotalSize(totalSize);
		paging.setParent(divSearchResult);
		paging.addEventListener("onPaging", new OnPagingEventListener());		
		// The pager returns to the first page to match offset 0 set by the search click.
		paging.setActivePage(0);
		paging.setDetailed(true);
		
		modelList = new ListModelList(list);
		gridSearchResult.setModel(modelList);
		divSearchResult.setVisible(true);
	}
	
	public final class OnPagingEventListener implements SerializableEventListener {

		private static final long serialVersionUID = 7911189426517860528L;

		@Override
		public void onEvent(Event event) throws Exception {
			if (event instanceof PagingEvent) {
				PagingEvent pe = (PagingEvent) event;
				int pageNo = pe.getActivePage();
				// Example: page index 2 with limit 10 gives offset 20, so the query skips the
				// first 20 matches.
				offset = limit * pageNo;
				refreshModel(offset);
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	void refreshModel(int offset) {
		// Row numbers continue from the offset; offset 20 numbers the page from 21.
		indexSearch = offset + 1;
		modelList.clear();
		List<Branch> list = new ArrayList<Branch>();
		try {
			Map<String,Object> params =(Map<String, Object>) arg.get("params");
			list = getReferenceLookupEngine().selectBranchByNode(txtBranchCode.getValue(), 
					txtBranchName.getValue(), nodes, params, offset, limit);
		} catch (WrongValueException wve) {
			logger.error(wve.getMessage(), wve);
		} catch (DraritorException je) {
			logger.error(je.getMessage(),  je);
		}
		// The total is the count from the last search and is not recounted per page.
		paging.setTotalSize(totalSize);
		modelList = new ListModelList(list);
		gridSearchResult.setModel(modelList);
	}	
	
	/**
	 * Reads rows per page from RECORD_PER_PAGE and defaults to 10 if the lookup throws
	 * DraritorException. A non-numeric value raises NumberFormatException, which is not caught here.
	 */
	private int getRecordSize(){
		int size = 10;
		try {
			SysParam sysParam = 
					getReferenceLookupEngine().getSysParamById(SysParamId.RECORD_PER_PAGE);
			size = Integer.parseInt(sysParam.getParamValue());
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}
		return size;
	}
	
	private ReferenceLookupEngine getReferenceLookupEngine() {
		return (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
	}
}
