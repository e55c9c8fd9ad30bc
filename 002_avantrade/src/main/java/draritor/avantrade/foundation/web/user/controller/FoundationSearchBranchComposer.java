/*
 * A popup for searching and picking a branch. When composed, it fills the region listbox from
 * lookup data and reads the page size from a system parameter. The search button and each page
 * change query ReferenceLookupEngine with the code and name filters for one page of branches and a
 * total count. A radio-row grid shows the results. Add copies the chosen branch into the Branch
 * the opener passed as "object" and calls the opener back if it implements
 * FoundationSearchBranchCallerInterface. The fields offset, limit, indexSearch and modelList link
 * search, paging, rendering and selection.
 */
package draritor.avantrade.foundation.web.user.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonSearchComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.LookupEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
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

public class FoundationSearchBranchComposer extends CommonSearchComposer  {

	private static final Logger logger =
			LogManager.getLogger(FoundationSearchBranchComposer.class);
	private static final long serialVersionUID = 6902398858041904022L;
	private Window winSearchBranchPopup;
	private Radiogroup rgrSearchResult;
	private Textbox txtBranchCode;
	private Textbox txtBranchName;
	private Listbox cmbRegion;
	/**
	 * Running row number shown in the grid; the renderer post-increments it for each row it draws.
	 */
	private int indexSearch;
	private Paging paging;
	/**
	 * Zero-based index of the first record on the current page, passed to the engine with limit.
	 */
	private int offset;
	/**
	 * Page size taken from the RECORD_PER_PAGE system parameter in doAfterCompose.
	 */
	private int limit;
	/**
	 * Only refreshModel writes this field, because search() declares its own local totalSize.
	 */
	private int totalSize=0;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		getRegions();
		
		// limit must be set here, before any search, since search() and the paging listener both
		// read it.
		limit = getRecordSize();
		
		modelList = new ListModelList();
		// The renderer is set once, and each search or page change only swaps the grid's model.
		gridSearchResult.setRowRenderer(createGridRowRenderer());
	}
	
	public void onClick$btnCancel(Event e){
        winSearchBranchPopup.onClose();
    }

    @SuppressWarnings("unchecked")
	public void onClick$btnAdd(Event e){
		// With no radio selected nothing happens and the popup stays open.
		if(rgrSearchResult.getSelectedIndex() != -1){
			// The opener's Branch is changed in place, so it gets the chosen values even without a
			// callback.
			Branch branch = (Branch) arg.get("object");
			// The radio index can be used as a model index because the renderer adds one radio per
			// row, in model order.
			Branch branchData = (Branch) modelList.get(rgrSearchResult.getSelectedIndex());
			
			branch.setBranchCode(branchData.getBranchCode());
			branch.setBranchName(branchData.getBranchName());
			branch.setBranchId(branchData.getBranchId());

			// The callback runs only when the "caller" argument implements
			// FoundationSearchBranchCallerInterface; otherwise only the in-place update happens.
			if (arg.get("caller")!=null && arg.get("caller") instanceof FoundationSearchBranchCallerInterface) {
				FoundationSearchBranchCallerInterface caller = (FoundationSearchBranchCallerInterface) arg.get("caller");
				caller.doAfterSelectBranch(branch);
			}
			winSearchBranchPopup.onClose();
		}
	}
    
    /**
     * Adds one listbox item per BRANCH_REGION lookup detail, using its id as the item value and
     * its lookup value as the label.
     */
    private void getRegions() {
		ReferenceLookupEngine refEngine =
				(ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		List<LookupDetail> list = new ArrayList<LookupDetail>();
		try {
			list = refEngine.getLookupByCategory(LookupCategory.BRANCH_REGION);
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode(),new Object[]{}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"),argError, winSearchBranchPopup);
		}
		for(LookupDetail lookupDetail : list){
			Listitem listitem = new Listitem();
			listitem.setValue(lookupDetail.getLookupDtlId());
			listitem.setLabel(lookupDetail.getLookupValue());
			listitem.setParent(cmbRegion);
		}
	}

	public void onClick$btnSearch(Event e){
    	// A new search numbers rows from 1 and fetches the first page.
    	indexSearch = 1;
    	offset = 0;
    	search();
	}
	
	protected SerializableRowRenderer createGridRowRenderer(){
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 7408460249210597313L;

			public void render(Row row, Object branch) throws Exception {
				renderDataRow(row, (Branch)branch);
			}

			private void renderDataRow(Row row,Branch branch){
				UUID branchId = branch.getBranchId();
				String branchCode = branch.getBranchCode();
				Radio rdo = new Radio();
				rdo.setValue(branchId.toString());
				rdo.setParent(row);
				
				// indexSearch is post-incremented, so rows count up from its start value; with
				// limit 10, the page at index 2 shows rows 21 to 30.
				new Label(indexSearch++ + "").setParent(row);
				new Label(branchCode).setParent(row);
				new Label(branch.getBranchName()).setParent(row);
			} 
		};
		
	}
	
    /**
     * Fetches the first page and the total count, then sets up paging and shows the result area.
     */
    protected void search(){
    	ReferenceLookupEngine refEngine = (ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
    	
    	int totalSize = 0;
    	List<Branch> list = null;
		
		try {
			// The same code and name filters go to both the page query and the count, with null as
			// the third filter.
			list = refEngine.searchBranchPopup(txtBranchCode.getValue(), txtBranchName.getValue(), null, offset, limit);
			totalSize = (int) refEngine.countBranchPopup(txtBranchCode.getValue(), txtBranchName.getValue(), null);
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode(),new Object[]{}));
			navigateTo(ResourceHelper.getUtResource("zul.commonNotify"), argError, winSearchBranchPopup);
		}
		
		// Paging is rebuilt on each search: page size, total for the page count, and a reset to
		// the first page.
		paging.setPageSize(limit);
		paging.setTotalSize(totalSize);
		paging.setParent(divSearchResult);
		paging.addEventListener("onPaging", new OnPagingEventListener());
		paging.setActivePage(0);
		paging.setDetailed(true);
		// A new model replaces the old one; onClick$btnAdd reads the selection from this list.
		modelList = new ListModelList(list);

		gridSearchResult.setModel(modelList);
		divSearchResult.setVisible(true);
	}
   
    /**
     * Turns a page change into a new offset and reloads only that page's rows.
     */
    public final class OnPagingEventListener implements SerializableEventListener{
		private static final long serialVersionUID = 8818888353679168044L;

		@Override
		public void onEvent(Event event) throws Exception {
			//This call is for handling page change event
            if (event instanceof PagingEvent) {
            	PagingEvent pe = (PagingEvent) event;
                int pageNo = pe.getActivePage();
                // For example, limit 10 and active page 2 give offset 20.
                offset = (limit * pageNo);
                refreshModel(offset);
            }
		}
	}
    
	/**
	 * Reloads one page for the given offset, leaves the active page as it is, and refreshes the
	 * total in case the count changed.
	 */
	void refreshModel(int offset) {
		ReferenceLookupEngine refEngine =
				(ReferenceLookupEngine) ContextHelper.getApplicationContext()
						.getBean("ReferenceLookupEngine");
		
		// Numbering continues across pages, so the first row at offset 20 is labelled 21.
		indexSearch = offset + 1;
		modelList.clear();
		List<Branch> list = null;
		
		try {
			list = refEngine.searchBranchPopup(txtBranchCode.getValue(), txtBranchName.getValue(), null, offset, limit);
			totalSize = (int) refEngine.countBranchPopup(txtBranchCode.getValue(), txtBranchName.getValue(), null);
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode(),new Object[]{}));
			navigateTo(ResourceHelper.getUtResource("zul.commonNotify"), argError, winSearchBranchPopup);
		}
		paging.setTotalSize(totalSize);
		modelList = new ListModelList(list);

		gridSearchResult.setModel(modelList);
	}
	
	/**
	 * Returns the value of the given lookup detail, or an empty string if none is found or loading
	 * fails (failures are logged).
	 */
	public String getLookupValue(UUID lookupDetailId){
		LookupEngine lookupEngine = (LookupEngine) ContextHelper
				.getApplicationContext().getBean("lookupEngine");
		LookupDetail lookupDetail;
		String lookupValue = "";
		try {
			lookupDetail = lookupEngine.loadLookupdetail(lookupDetailId);
			if(lookupDetail != null){
				lookupValue = lookupDetail.getLookupValue();
			}
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}
		return lookupValue;
	}
	
	/**
	 * Falls back to 10 rows per page when the system parameter can't be read; the error is only
	 * logged.
	 */
	private int getRecordSize(){
		ReferenceLookupEngine refEngine =
				(ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		int size = 10; 
		try {
			SysParam sysParam = refEngine.getSysParamById(SysParamId.RECORD_PER_PAGE);
			size = Integer.valueOf(sysParam.getParamValue());
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}
		return size;
	}
}
