/*
 * Runs a user search screen in ZK. On compose it registers its window with the enclosing search
 * container, reads the page size from a system parameter and fills the group dropdown. A search
 * counts the users that match the user name, full name and optional group filters, fetches the
 * first page and binds it to the result grid. The grid's renderer builds one row per user, with
 * action links that depend on the current user's privileges. Paging events turn the page number
 * into an offset and fetch that page again, reusing the count from the last search.
 */
package draritor.avantrade.foundation.web.user.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonSearchComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.Group;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.domain.User;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.UserEngine;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.entity.api.manager.GroupManager;
import draritor.entity.model.domain.NodeGroup;
import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.DefaultDesktop;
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
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Hbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

public class FoundationUserSearchComposer extends CommonSearchComposer {
	private static final Logger logger= LogManager.getLogger(FoundationUserSearchComposer.class);
	private static final long serialVersionUID = 1L;

	private Window winUserSearch;
	private AbstractMainWindowSearch parent;
	
	private Textbox txtUserName;
	private Textbox txtFullName;
	private Listbox cmbGroup;
	/**
	 * Running row number shown in the first column. The renderer increments it once per row, so
	 * search and refreshModel must set it to the first number of the page before they bind a new
	 * model.
	 */
	private int indexSearch;
	private Paging paging;
	/**
	 * Zero-based record offset of the page being shown, equal to the page index times limit.
	 */
	private int offSet;
	private int limit;
	/**
	 * Total number of matches from the last search; refreshModel reuses it instead of counting
	 * again.
	 */
	private int countLookup;
	
	/**
	 * Privilege codes are checked for each rendered row. Without one the matching link is left
	 * out, and without USER_VIEW the credential name is shown as plain text.
	 */
	protected static final String USER_VIEW = "USER_VIEW";
	protected static final String USER_UPDATE = "USER_UPDATE";
	protected static final String USER_DELETE = "USER_DELETE";
	protected static final String USER_RESET = "USER_RESET_PASSWORD";
	protected static final String USER_LOCK = "USER_LOCK_UNLOCK";
	
	@Override
    public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		 
	    ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
	
	    // The window must be a direct child of an AbstractMainWindowSearch. Registering it there
	    // lets the screens this one opens return to it.
	    parent = (AbstractMainWindowSearch) winUserSearch.getParent();
		parent.setWinSearch(winUserSearch);
		
		// The page size is read here because both search and paging use it as the fetch limit and
		// pager size.
		limit = getRecordSize();
		modelList = new ListModelList();
		gridSearchResult.setRowRenderer(createGridRowRenderer());
		
		List<Group> groups = refEngine.getGroups();
		
		// Each group's id becomes the item value. search filters by group only when the selected
		// value is a UUID.
		for (Group group : groups){
			Listitem listitem = new Listitem();
			listitem.setValue(group.getGroupId());
			listitem.setLabel(group.getGroupName());
			listitem.setParent(cmbGroup);
		}
	}

	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
        	
			private static final long serialVersionUID = -580205196145027305L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (User) data);
			}
			
			private void renderDataRow(Row row, final User user) throws Exception{
				// Takes the shared counter and then increments it. For example, page index 2 with
				// limit 10 starts at 21.
				new Label(indexSearch++ + "") .setParent(row);
			
				if (SecurityContextHelper.checkPrivilege(USER_VIEW)){
					A view = new A (user.getCredentialName());
					view.addEventListener(Events.ON_CLICK, new
						SerializableEventListener() {
							private static final long serialVersionUID = 34305442742490155L;

							@Override
							public void onEvent(Event event) throws Exception {
								String eventName = event.getName();
								if (eventName.equals(Events.ON_CLICK)) {	
									Map<String, Object> arg = new HashMap<String, Object>();
									arg.put("nodeId", user.getNodeId());
									navigateTo(ResourceHelper.getFoundationResource("zul.foundationUserView"), arg, winUserSearch);
								}
							}
						});
					view.setParent(row);
				}else {
					new Label(user.getCredentialName()) .setParent(row);
				}
				
				new Label(user.getUserName()).setParent(row);
				
				// The group name is looked up for each row by the user's entity group id. An
				// unknown group gives an empty label, so the columns stay aligned.
				GroupManager groupManager =  (GroupManager) ContextHelper.getApplicationContext().getBean("GroupManager");
				NodeGroup nodeGroup = groupManager.getGroup(user.getEntityGroupId());
				
				if (nodeGroup != null){
					new Label(nodeGroup.getGroupName()).setParent(row);
				}else{
					new Label("").setParent(row);
				}
				
				// Converts the stored status code to a short before mapping it to its display
				// label.
				new Label(Status.getStatus(user.getUserStatus().shortValue()).getLabel()).setParent(row);
				
				Hbox hbox = new Hbox();
	            
	            if (SecurityContextHelper.checkPrivilege (USER_UPDATE)){
					A edit = new A("Edit");
					edit.addEventListener(Events.ON_CLICK, new
						SerializableEventListener() {
							private static final long serialVersionUID = 121981649669750048L;

							@Override
							public void onEvent(Event event) throws Exception {
								String eventName = event.getName();
								if (eventName.equals(Events.ON_CLICK)) {				
									Map<String, Object> arg = new HashMap<String, Object>();
									arg.put("nodeId", user.getNodeId());
									navigateTo(ResourceHelper.getFoundationResource("zul.foundationUserSearchEdit"), arg, winUserSearch);
								}
							}
						});
					hbox.appendChild(edit);
	            }
				
				if (SecurityContextHelper.checkPrivilege(USER_DELETE)){
					A delete = new A("Delete");
					delete.addEventListener(Events.ON_CLICK, new
						SerializableEventListener() {
							private static final long serialVersionUID = 8620341842266494063L;

							@Override 
							public void onEvent(Event event) throws Exception {
								String eventName = event.getName();
								if (eventName.equals(Events.ON_CLICK)) {				
									Map<String, Object> arg = new HashMap<String, Object>();
									// The confirm screen receives the parent's confirm composer,
									// the user's node id and a localized title.
									arg.put("composer", parent.getConfirmDeleteComposer());
									arg.put("nodeId", user.getNodeId());
									arg.put("title", CommonFns.getLabel("lbl.user.confirm.delete.title"));
									navigateTo(ResourceHelper.getFoundationResource("zul.foundationUserConfirm"), arg, winUserSearch);
								}
							}
						});
					hbox.appendChild(delete);
				}
				
				if (SecurityContextHelper.checkPrivilege(USER_RESET)){
					A reset = new A("Reset Password");
					reset.addEventListener(Events.ON_CLICK, new
						SerializableEventListener() {
							private static final long serialVersionUID = -5717173239991251243L;

							@Override
							public void onEvent(Event event) throws Exception {
								String eventName = event.getName();
								if (eventName.equals(Events.ON_CLICK)) {				
									Map<String, Object> arg = new HashMap<String, Object>();
									// Reset and lock pass the same composer and node id as delete,
									// but no title.
									arg.put("composer", parent.getConfirmDeleteComposer());
									arg.put("nodeId", user.getNodeId());
									navigateTo(ResourceHelper.getFoundationResource("zul.foundationUserSearchReset"), arg, winUserSearch);
								}
							}
						});
					hbox.appendChild(reset);
				}
				
				if (SecurityContextHelper.checkPrivilege(USER_LOCK)){
					A lock = new A("Lock/Unlock");
					lock.addEventListener(Events.ON_CLICK, new
						SerializableEventListener() {
							private static final long serialVersionUID = 7871743814580627319L;
							@Override
							public void onEvent(Event event) throws Exception {
								String eventName = event.getName();
								if (eventName.equals(Events.ON_CLICK)) {				
									Map<String, Object> arg = new HashMap<String, Object>();
									arg.put("composer", parent.getConfirmDeleteComposer());
									arg.put("nodeId", user.getNodeId());
									navigateTo(ResourceHelper.getFoundationResource("zul.foundationUserSearchLock"), arg, winUserSearch);
								}
							}
						});
					hbox.appendChild(lock);
				}
				
				hbox.setParent(row);
			}
		};
	}
	
	protected void search(){
		// A new search always restarts at the first page, with numbering from 1 and offset 0.
		indexSearch = 1;
		offSet = 0;
		UUID groupId = null;
		
		if(ComponentValidation.isSelected(cmbGroup)){	
			Object item = cmbGroup.getSelectedItem().getValue();
			if (item instanceof UUID){
				groupId = (UUID) cmbGroup.getSelectedItem().getValue();
			}
		}
		
		try{
			UserEngine userEngine = (UserEngine) ContextHelper.getApplicationContext().getBean("userEngine");
			// Counts with the same filters as the fetch so the pager can work out the number of
			// pages. For example, 45 matches with limit 10 gives 5 pages.
			countLookup = (int) userEngine.countUser(txtUserName.getValue(), 
					txtFullName.getValue(), groupId);
			
			List<User> users = userEngine.searchUser(txtUserName.getValue(), 
					txtFullName.getValue(), groupId,offSet,limit);
		
			paging.setPageSize(limit);
			paging.setTotalSize(countLookup);
			paging.setParent(divSearchResult);
			paging.addEventListener("onPaging", new OnPagingEventListener());
			// Page 0 matches the fetch at offset 0 above.
			paging.setActivePage(0);
			paging.setDetailed(true);
			
			modelList = new ListModelList(users);
			gridSearchResult.setModel(modelList);
			gridSearchResult.setRowRenderer(createGridRowRenderer());
		}catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}
		
		divSearchResult.setVisible(true);
	}
	
	public void onClick$btnSearch(Event e) {
		search();
	}
	
	public void onClick$btnCancel(Event e){
		((DefaultDesktop) SessionManager.getAppDesktop()).closeActiveWindow();
	}
	
	public final class OnPagingEventListener implements SerializableEventListener {
		private static final long serialVersionUID = -2347760026046452296L;

		public void onEvent(Event event) throws Exception {
	        if (event instanceof PagingEvent) {
	        	PagingEvent pe = (PagingEvent) event;
	        	int pageNo = pe.getActivePage();
	        	// For example, page index 2 with limit 10 gives offset 20, so the rows fetched are
	        	// records 21 to 30.
	        	offSet = pageNo * limit;
	    
	        	refreshModel(offSet);	
	        }
		}
	}
	
	void refreshModel(int offset){
		// Numbering continues from the page offset, so page 2 at offset 10 starts at 11.
		indexSearch = offset + 1;
		modelList.clear();
		List<User> users = new ArrayList<User>();
		
		UUID groupId = null;
		// Index 0 is treated as no group filter here.
		if (cmbGroup.getSelectedItem() != null && cmbGroup.getSelectedIndex() > 0){
			groupId = (UUID)cmbGroup.getSelectedItem().getValue();
		}
		
		try {
			UserEngine userEngine = (UserEngine) ContextHelper.getApplicationContext().getBean("userEngine");
			users = userEngine.searchUser(txtUserName.getValue(), 
										  txtFullName.getValue(), groupId,
										  offSet,
										  limit);
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}
	
		// Uses the count from the last search, so the number of pages does not change while
		// paging.
		paging.setTotalSize(countLookup);
		modelList = new ListModelList(users);
		gridSearchResult.setModel(modelList);
	}
	
	public void getOffsetLimit(){
		offSet++;
	}
	
	private int getRecordSize(){
		// Fallback of 10 rows per page, used when the parameter lookup throws.
		int size= 10;
		try {
			ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
			SysParam sysParam = refEngine.getSysParamById(SysParamId.RECORD_PER_PAGE);
			// Only a DraritorException falls back to 10 rows per page. A non-numeric parameter value
			// throws NumberFormatException out of doAfterCompose.
			size = Integer.valueOf(sysParam.getParamValue());
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}
		return size;
	}
}
