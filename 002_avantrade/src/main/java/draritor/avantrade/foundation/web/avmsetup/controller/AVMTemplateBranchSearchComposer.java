/*
 * Runs the branch lookup popup for AVM templates. It searches branches by code and name within the
 * nodes of the signed-in principal's context, shows results a page at a time with a radio per row,
 * and returns the chosen branch. doAfterCompose loads the page size and the node list before any
 * search. A search first counts matches into totalSize and then fetches the first page; paging
 * events fetch later pages. Add copies the chosen branch's id and name into the Branch passed as
 * the branch argument and hands it to the caller argument's callback.
 */
package draritor.avantrade.foundation.web.avmsetup.controller;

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

public class AVMTemplateBranchSearchComposer extends CommonSearchComposer
{
	private final static Logger logger = LogManager.getLogger(AVMTemplateBranchSearchComposer.class);
	
	private static final long serialVersionUID = 6902398858041904022L;
		
	private Window winSearchBranchPopup;
	private Radiogroup rgrSearchResult;
	private Textbox txtBranchCode;
	private Textbox txtBranchName;
	/**
	 * Row number shown beside each result; search starts it at 1, refreshModel starts it at offset
	 * + 1, and each rendered row advances it.
	 */
	private int indexSearch;
	private Paging paging;
	private int offset;
	private int limit;
	/**
	 * Set by the count in onClick$btnSearch; if the count throws, the previous value stays,
	 * starting from 0.
	 */
	private int totalSize = 0;
	/**
	 * Every count and select call is scoped by these nodes.
	 */
	private List<Node> nodes;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception 
	{
		super.doAfterCompose(comp);
		
		NodeManager nodeManager = (NodeManager) ContextHelper.getApplicationContext().getBean("NodeManager");	
		
		limit = getRecordSize();
		modelList = new ListModelList();
		gridSearchResult.setRowRenderer(createGridRowRenderer());
		nodes = nodeManager.getBranchList(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
	}

	public void onClick$btnCancel(Event e)
	{
		winSearchBranchPopup.onClose();
	}
	
	public void onClick$btnAdd(Event e)
	{
		// Nothing happens while no radio is checked (index -1).
		if (rgrSearchResult.getSelectedIndex() != -1) {
			Branch branch = (Branch) arg.get("branch");
			// The checked radio's position indexes the current page's model, so selecting the
			// third radio picks modelList.get(2).
			Branch branchData = ((Branch)modelList.get(rgrSearchResult.getSelectedIndex()));
			
			if (branchData != null) 
			{
				// The caller's Branch object is updated in place, so the caller sees the choice
				// even when no callback is given.
				branch.setBranchName(branchData.getBranchName());
				branch.setBranchId(branchData.getBranchId());
			}
			
			AVMTemplateBranchSearchCallerInterface caller = (AVMTemplateBranchSearchCallerInterface) arg.get("caller");
			if (caller != null) 
			{
				caller.doAfterSelectBranch(branch);
			}
			
			winSearchBranchPopup.onClose();
		}
	}
	
	public void onClick$btnSearch(Event e)
	{
		// A new search restarts numbering at 1 and fetches from the first record.
		indexSearch = 1;
		offset = 0;
		try 
		{
			ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
			// Count errors are only logged, and the fetch below still runs.
			totalSize = (int)refEngine.countBranchByNode(txtBranchCode.getValue(), txtBranchName.getValue(), nodes);
        } 
        catch (WrongValueException wve) 
        {
        	logger.error(wve.getMessage(), wve);
        } 
        catch (DraritorException je) 
        {
        	logger.error(je.getMessage(), je);
        }
		
		search();
	}
	
	protected SerializableRowRenderer createGridRowRenderer() 
	{
		return new SerializableRowRenderer() 
		{
			private static final long serialVersionUID = 2921667925115758001L;

			@Override
			public void render(Row row, Object data) throws Exception 
			{
				renderDataRow(row, (Branch)data);
			}

			private void renderDataRow(Row row, Branch branch) 
			{
				UUID branchId = branch.getBranchId();
				String branchCode = branch.getBranchCode();
				
				Radio rdo = new Radio();
				rdo.setValue(branchId.toString());
				rdo.setParent(row);
				
				// Post-increment: the first row of a page shows the starting value, then 2, 3 and
				// so on from 1.
				Label lblCode = new Label(indexSearch++ + "");
				lblCode.setParent(row);
				
				Label lblDescription = new Label(branchCode);
				lblDescription.setParent(row);
				
				Label lblDesc = new Label(branch.getBranchName());
				lblDesc.setParent(row);		
			}
		};
	}
	
	protected void search() 
	{
		List<Branch> list = null;
		try 
        {
        	ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
			list = refEngine.selectBranchByNode(txtBranchCode.getValue(), txtBranchName.getValue(), nodes, offset, limit);
        } 
        catch (WrongValueException wve) 
        {
        	logger.error(wve.getMessage(), wve);
        } 
        catch (DraritorException je) 
        {
        	logger.error(je.getMessage(), je);
        } 
        
		// The paging control is reset to the first page with the new total.
		paging.setPageSize(limit);
		paging.setTotalSize(totalSize);
		paging.setParent(divSearchResult);
		paging.addEventListener("onPaging", new AVMTemplateBranchSearchComposer.OnPagingEventListener());
		paging.setActivePage(0);
		paging.setDetailed(true);
		
		modelList = new ListModelList(list);
		gridSearchResult.setModel(modelList);
		
		divSearchResult.setVisible(true);
	}

	public final class OnPagingEventListener implements SerializableEventListener 
	{
		private static final long serialVersionUID = 5141155514659356816L;

		@Override
		public void onEvent(Event event) throws Exception 
		{
			if (event instanceof PagingEvent) 
			{
				PagingEvent pe = (PagingEvent) event;
				int pageNo = pe.getActivePage();
				// Page indexes start at 0: with limit 10, page index 2 gives offset 20, and rows
				// are numbered from 21.
				offset = limit * pageNo;
				refreshModel(offset);
			}
		}
	}
	
	void refreshModel(int offset) 
	{
		indexSearch = offset + 1;
		modelList.clear();
		List<Branch> list = null;
		try 
        {
        	ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
			list = refEngine.selectBranchByNode(txtBranchCode.getValue(), txtBranchName.getValue(), nodes, offset, limit);
        } 
        catch (WrongValueException wve) 
        {
        	logger.error(wve.getMessage(), wve);
        } 
        catch (DraritorException je) 
        {
        	logger.error(je.getMessage(), je);
        } 
        
		// Only the total is refreshed here; the active page stays as the paging event set it.
		paging.setTotalSize(totalSize);
		modelList = new ListModelList(list);
		gridSearchResult.setModel(modelList);
	}	
	
	private int getRecordSize() 
	{
		// The default of 10 is kept when the lookup throws DraritorException. A value that is not
		// a whole number makes Integer.valueOf throw NumberFormatException, which is not caught
		// here.
		int size = 10;
		try 
		{		
			ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
			SysParam sysParam = refEngine.getSysParamById(SysParamId.RECORD_PER_PAGE);
			size = Integer.valueOf(sysParam.getParamValue());
		} 
		catch (DraritorException e) 
		{
			logger.error(e.getMessage(), e);
		}
		
		return size;
	}	
}
