/*
 * Drives a ZK pop-up window that searches branches within the nodes of the signed-in user's
 * context and returns the chosen branch to the opener. On compose it reads the page size and loads
 * that node list once, and every count and page query is limited to it. A search click stores the
 * criteria, counts the matches and shows the first page; paging events reload other pages with the
 * stored criteria. Each row shows a running number taken from indexSearch, which search and
 * refreshModel set to the position of the page's first row. The add click copies the id, code and
 * name into the branch passed in the arguments and notifies the optional caller.
 */
package draritor.avantrade.ut.web.common.controller;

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

public class UTSearchBranchComposer extends CommonSearchComposer {
	private static final Logger logger 			= LogManager.getLogger(UTSearchBranchComposer.class);
	private static final long serialVersionUID = 6902398858041904022L;
	
	private Window		winUTCommonSearchBranchCode;
	private Radiogroup rgrSearchResult;
	
	private Textbox    txtBranchCode;
	private Textbox    txtBranchName;
	
	/**
	 * Running row number shown in the second cell; the renderer advances it once per rendered row.
	 */
	private int		indexSearch;
	private Paging 	paging;
	
	private int		offset;
	private int		limit;
	/**
	 * Total match count for the pager; if a count fails it keeps the value from the previous
	 * search.
	 */
	private int		totalSize = 0;
	/**
	 * Criteria captured on the search click so that paging ignores later edits to the text boxes.
	 */
	private String	searchBranchCode;
	private String	searchBranchName;
	
	private List<Node> nodes;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		NodeManager nodeManager = (NodeManager) ContextHelper.getApplicationContext().getBean("NodeManager");
		
		limit = getRecordSize();
		modelList = new ListModelList();
		gridSearchResult.setRowRenderer(createGridRowRenderer());
		
		// The node list is read once when the window opens, from the authenticated principal's
		// context id, and it limits every later query.
		nodes = nodeManager.getBranchList(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
	}
	
	public void onClick$btnCancel(Event e) {
		winUTCommonSearchBranchCode.onClose();
	}
	
	public void onClick$btnAdd(Event e) {
		// An index of -1 means nothing is selected, and the click is ignored.
		if (rgrSearchResult.getSelectedIndex() != -1) {
			Branch branch = (Branch)arg.get("object");
			Branch branchData = (Branch)modelList.get(rgrSearchResult.getSelectedIndex());

			// Only the id, code and name are copied; any other fields of the argument branch stay
			// as they were.
			branch.setBranchId(branchData.getBranchId());
			branch.setBranchCode(branchData.getBranchCode());
			branch.setBranchName(branchData.getBranchName());
			branch.setBranchId(branchData.getBranchId());
			
			UTCommonSelectBranchInterface caller = (UTCommonSelectBranchInterface) arg.get("caller");
			if(caller != null) {
			    caller.doAfterSelectBranch(branch);
			}
			winUTCommonSearchBranchCode.onClose();
		}
	}
	
	public void onClick$btnSearch(Event e) {
		ReferenceLookupEngine refEngine =  (ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		// Numbering restarts at 1 together with the offset reset for the first page.
		indexSearch = 1;
		offset = 0;
		searchBranchCode = txtBranchCode.getValue();
		searchBranchName = txtBranchName.getValue();
		try {
			// If the count throws, the error is logged and totalSize keeps its earlier value, but
			// search() still runs below.
			totalSize = (int)refEngine.countBranchByNode(txtBranchCode.getValue(),txtBranchName.getValue(),nodes);
		} catch (WrongValueException wve) {
			logger.error(wve.getMessage(), wve);
		} catch (DraritorException je) {
			logger.error(je.getMessage(), je);
		}
		search();
	}
	
	/* ----------------------------------------------------------------------------------
	 * createGridRowRenderer
	 * ----------------------------------------------------------------------------------
	 * @return RowRenderer of the branch search result */
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 8951027384407221737L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Branch)data);
			}

			private void renderDataRow(Row row, Branch branch) {
				UUID branchId = branch.getBranchId();
				String branchCode = branch.getBranchCode();
				
				Radio rdo = new Radio();
				rdo.setValue(branchId.toString());
				rdo.setParent(row);
				
				// The label shows the current number and then advances it, so the first page shows
				// 1, 2, 3 and onward.
				new Label(indexSearch++ + "").setParent(row);
				new Label(branchCode).setParent(row);
				new Label(branch.getBranchName()).setParent(row);				
			}
		};
	}
	
	protected void search() {
		ReferenceLookupEngine refEngine =  (ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		List<Branch> list = null;
		try {
			// Reads the text boxes directly; when called from the search click they match the
			// stored criteria.
			list = refEngine.selectBranchByNode(txtBranchCode.getValue(),txtBranchName.getValue(),nodes, offset, limit);
		} catch (WrongValueException wve) {
			logger.error(wve.getMessage(), wve);
		} catch (DraritorException je) {
			logger.error(je.getMessage(), je);
		}		
		paging.setPageSize(limit);
		paging.setTotalSize(totalSize);
		paging.setParent(divSearchResult);
		paging.addEventListener("onPaging", new OnPagingEventListener());
		// The pager returns to page 0 to match the offset of 0 set by the search click.
		paging.setActivePage(0);
		paging.setDetailed(true);
		
		
		modelList = new ListModelList(list);
		gridSearchResult.setModel(modelList);
		
		divSearchResult.setVisible(true);
	}
	/* ----------------------------------------------------------------------------------
	 * OnPagingEventListener
	 * ---------------------------------------------------------------------------------- */
	public final class OnPagingEventListener implements SerializableEventListener {
		private static final long serialVersionUID = 7911189426517860528L;

		@Override
		public void onEvent(Event event) throws Exception {
			if (event instanceof PagingEvent) {
				 PagingEvent pe = (PagingEvent) event;
			     int pageNo = pe.getActivePage();
			     // With a limit of 10, page index 2 gives offset 20.
			     offset = limit * pageNo;
			     refreshModel(offset);
		    }		    
		}
	}
	void refreshModel(int offset) {
		ReferenceLookupEngine refEngine =  (ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		// Numbering follows the offset, so offset 20 makes the page start at 21.
		indexSearch = offset + 1;
		modelList.clear();
		List<Branch> list = null;
		try {
			list = refEngine.selectBranchByNode(searchBranchCode,searchBranchName,nodes, offset, limit);
		} catch (WrongValueException wve) {
			logger.error(wve.getMessage(), wve);
		} catch (DraritorException je) {
			logger.error(je.getMessage(), je);
		}
		paging.setTotalSize(totalSize);
		modelList = new ListModelList(list);
		gridSearchResult.setModel(modelList);
	}
	
	private int getRecordSize()
	{
		ReferenceLookupEngine refEngine =  (ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		// Only a DraritorException falls back to this value. A non-numeric RECORD_PER_PAGE throws
		// NumberFormatException.
		int size = 10; // default
		
		try
		{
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
