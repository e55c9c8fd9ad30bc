/*
 * Searches groups by name within the authenticated principal's context id and shows them in a
 * paged grid with row numbers and per-row edit and delete links. The search button resets the row
 * number and offset, counts the matches, then loads the first page through search(). A paging
 * listener loads later pages through refreshModel. The fields indexSearch, offSet, limit and
 * countGroup carry state between these steps: the count sets the paging total, and offSet with
 * limit picks the page. Edit and delete links appear only when the user holds the matching
 * privilege, and they fetch the group only when clicked.
 */
package draritor.avantrade.foundation.web.group.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonSearchComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.Group;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.GroupEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.entity.model.domain.NodeGroup;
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
import org.zkoss.zul.A;
import org.zkoss.zul.Div;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Space;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

/**
 * Search composer whose grid model is replaced, never appended to, each time a page is loaded.
 */
public class FoundationGroupSearchComposer extends CommonSearchComposer{
	private static final Logger logger = LogManager.getLogger(FoundationGroupSearchComposer.class);

	private static final long serialVersionUID = 8868623826399498153L;

	// window
	private Window winGroupSearch;
	
	//parent
	private MainWinFoundationGroupSearch parent;
	
	// textbox
	private Textbox txtGroupName;
	// row numbering (1,2,3,4,...)
	private int indexSearch;
	/**
	 * Zero-based index of the first record on the current page, equal to page index times limit.
	 */
	private int offSet;
	/**
	 * Page size, read once in doAfterCompose from the record-per-page system parameter.
	 */
	private int limit;
	private Paging paging;
	/**
	 * Total match count from the last successful count; used as the paging total by both search
	 * and refreshModel.
	 */
	int countGroup;
	
	/**
	 * Privilege names checked for every rendered row to decide whether the edit and delete links
	 * are added.
	 */
	protected static final String GROUP_UPDATE="GROUP_UPDATE";
    protected static final String GROUP_DELETE="GROUP_DELETE";
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (MainWinFoundationGroupSearch)winGroupSearch.getParent();
		parent.setWinGroupSearch(winGroupSearch);
		
        // limit must be set before any search, because both the query and the paging page size use
        // it.
        limit=getRecordSize();
		modelList = new ListModelList();
		gridSearchResult.setRowRenderer(createGridRowRenderer());
	}
	
	//count the matching groups, then run the search from the search button
	@SuppressWarnings("unchecked")
	public void onClick$btnSearch(Event event){
		GroupEngine groupEngine = (GroupEngine) ContextHelper.getApplicationContext().getBean("GroupEngine");
		// A new search always starts at row number 1 and record 0, whichever page was shown
		// before.
		indexSearch=1;
		offSet=0;
			UUID branchId = SecurityContextHelper.getAuthenticatedPrincipal().getContextId();
			
			try {
				// The count uses the trimmed name, while searchGroup gets the untrimmed value. If
				// the count fails, the error notify page opens, countGroup keeps its earlier value
				// and search() still runs.
				countGroup=(int) groupEngine.countGroupByGroupName(txtGroupName.getValue().trim(),branchId);
			} catch (DraritorException je) {
				Map<String, Object> args = new HashMap<String, Object>();
				args.put("title", CommonFns.getLabel("msg.common.systemerror"));
				args.put("Notification", MessageHelper.getMessage(je.getCode()));
				navigateTo(ResourceHelper.getBancaResource("zul.commonNotify"), args, winGroupSearch);
			}
		
        search();
	}
	
	/**
	 * Loads the mapped group by id and packs its fields into a new map for the edit or delete
	 * page. The id goes in twice, under "groupId" and "privId", and the whole Group goes under
	 * "group".
	 */
	public Map<String, Object> getArgs(UUID groupId) throws DraritorException{
		
		GroupEngine groupEngine = (GroupEngine) ContextHelper.getApplicationContext().getBean("GroupEngine");
		Map<String, Object> arg = new HashMap<String, Object>();
		Group group = null;
		group = groupEngine.getMappedGroup(groupId);
		//set argument to be sent to the edit or delete page
		arg.put("groupId", group.getGroupId());
		arg.put("groupCode", group.getGroupCode());
		arg.put("groupName", group.getGroupName());
		arg.put("groupDescription", group.getGroupDescription());
		arg.put("status", group.getGroupStatus());
		arg.put("privId", groupId);
		arg.put("group", group);
		 
		return arg;
	}
	
	@Override
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			
			private static final long serialVersionUID = 1793162324728991859L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (NodeGroup) data);
			}

			private void renderDataRow(Row row, NodeGroup nodeGroup) throws DraritorException{
				final UUID groupId = nodeGroup.getGroupId();
				// Post-increment shows the current number, then advances it, so rows are numbered
				// in render order. After refreshModel sets indexSearch to offset+1, page index 2
				// with limit 10 starts at 21.
				new Label(indexSearch++ + "").setParent(row);
				new Label(nodeGroup.getGroupName()).setParent(row);
				new Label(nodeGroup.getGroupDescription()).setParent(row);
				
				Div div = new Div();
				// The Space separator is added only together with the edit link, so a row with
				// only delete has no leading space.
				if (SecurityContextHelper.checkPrivilege(GROUP_UPDATE)){
					A edit = new A(CommonFns.getLabel("lbl.common.edit"));
					edit.addEventListener("onClick", new SerializableEventListener() {

						private static final long serialVersionUID = 4583954707222966098L;

						@Override
						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
							if (eventName.equals("onClick")) {
								// The group is fetched at click time, so the edit page gets the
								// group as stored then, not as it was when the row was drawn.
								Map<String, Object> args = getArgs(groupId);
								args.put("title", CommonFns.getLabel("lbl.foundation.group.edit.title"));
								navigateTo(ResourceHelper.getFoundationResource("zul.groupEdit"),
										args, winGroupSearch);
							}							
						}
					});
					edit.setParent(div);
					div.appendChild(new Space());
				} 
				
				if (SecurityContextHelper.checkPrivilege(GROUP_DELETE)){
					A delete = new A(CommonFns.getLabel("lbl.common.delete"));
					delete.addEventListener("onClick", new SerializableEventListener() {

						private static final long serialVersionUID = 2264602926432478799L;

						@Override
						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
							if (eventName.equals("onClick")) {
							Map<String, Object> args = getArgs(groupId);
							// Delete reuses the shared group confirm page and names the delete
							// composer class in the arguments.
							args.put("composer", ResourceHelper.getFoundationResource("class.FoundationGroupDeleteComposer"));
							args.put("title", CommonFns.getLabel("lbl.foundation.group.delete.confirm.title"));
							navigateTo(ResourceHelper.getFoundationResource("zul.groupConfirm"),
									args, winGroupSearch);
							}
						}
					});
					delete.setParent(div);
				}
				// The link container is added to the row even when both privileges are missing,
				// leaving an empty last cell.
				div.setParent(row);
			}			
		};
	}
	
	//reloads the grid for the selected page number
	public final class OnPagingEventListener implements SerializableEventListener {
        
		private static final long serialVersionUID = 9026983673837407065L;
		
		public void onEvent(Event event) throws Exception {
            if (event instanceof PagingEvent) {
                    PagingEvent pe = (PagingEvent) event;
                    int pageNo = pe.getActivePage();
                    
                    offSet = pageNo*limit;
                    refreshModel(offSet);
            }
        }
	}

	
	//refresh by clicking page
	void refreshModel(final int offset){
		// The query reads the offSet field, not the offset parameter; the paging listener sets
		// both to the same value just before calling.
		GroupEngine groupEngine = (GroupEngine) ContextHelper.getApplicationContext().getBean("GroupEngine");
		this.indexSearch = offset + 1;
		modelList.clear();
		
		List<NodeGroup> nodeGroups = new ArrayList<NodeGroup>();
		UUID branchId = SecurityContextHelper.getAuthenticatedPrincipal().getContextId();

		try {
			nodeGroups = groupEngine.searchGroup(txtGroupName.getValue(), branchId, offSet, limit);
		}catch (DraritorException je) {
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(je.getCode()));
			navigateTo(ResourceHelper.getBancaResource("zul.commonNotify"), args, winGroupSearch);
		}
		
		// The total is reset from the stored countGroup with no recount, so records added since
		// the search do not change the page count.
		paging.setTotalSize(countGroup);
        modelList = new ListModelList(nodeGroups);
        gridSearchResult.setModel(modelList);
	}

	/**
	 * Loads the first page for the current offSet and limit, sets up the paging control (total,
	 * page size, page 0, detailed), attaches it to the result area, and shows that area.
	 */
	protected void search() {
		GroupEngine groupEngine = (GroupEngine) ContextHelper.getApplicationContext().getBean("GroupEngine");
				
		List<NodeGroup> nodeGroups = new ArrayList<NodeGroup>();
		UUID branchId = SecurityContextHelper.getAuthenticatedPrincipal().getContextId();
		
			try {
				nodeGroups = groupEngine.searchGroup(txtGroupName.getValue(), branchId, offSet, limit);
			}catch (DraritorException je) {
				Map<String, Object> args = new HashMap<String, Object>();
				args.put("title", CommonFns.getLabel("msg.common.systemerror"));
				args.put("Notification", MessageHelper.getMessage(je.getCode()));
				navigateTo(ResourceHelper.getFoundationResource("zul.commonNotify"), args, winGroupSearch);
			}
		
		// The total comes from countGroup, so onClick$btnSearch must count before calling search.
		paging.setTotalSize(countGroup);
        paging.setPageSize(limit);
        paging.setActivePage(0);
        paging.setDetailed(true);
        paging.addEventListener("onPaging", new OnPagingEventListener());
        paging.setParent(divSearchResult);

        modelList = new ListModelList(nodeGroups);
        gridSearchResult.setModel(modelList);
        divSearchResult.setVisible(true);
	}
	
	//records per page from the system parameter, 10 by default
	private int getRecordSize(){
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		int size=10;
		try {
			SysParam sysParam = refEngine.getSysParamById(SysParamId.RECORD_PER_PAGE);
			size = Integer.valueOf(sysParam.getParamValue());
			
		} catch (DraritorException e) {
			logger.error(e.getMessage() , e);
		}
		return size;
	}

}
