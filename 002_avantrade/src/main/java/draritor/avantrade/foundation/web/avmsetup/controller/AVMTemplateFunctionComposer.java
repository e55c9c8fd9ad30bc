/*
 * Lets the user look up privileges by name in the template function search window and shows them
 * ten at a time in a grid, with a checkbox on each row. A search click resets the paging state and
 * stores the total match count. search() then fetches the first page, filters it through
 * AVMEntityHelper.getApplicablePrivileges and attaches the Paging component. Later page changes go
 * through OnPagingEventListener, which recomputes offSet and calls refreshModel to reload only the
 * grid model. The fields offSet, limit and countPrivilege are shared across these calls, so a
 * search must run before paging. When a manager call fails, the user is sent to the notification
 * page.
 */
package draritor.avantrade.foundation.web.avmsetup.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowAVMCreate;
import draritor.avantrade.common.controller.CommonSearchComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.adapter.AVMEntityHelper;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.StringUtil;
import draritor.entity.api.manager.PrivilegeManager;
import draritor.entity.model.domain.Privilege;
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
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

/**
 * <p>
 * The controller class for select function level page in AVM Template Search.
 * 
 * </p>
 **/
public class AVMTemplateFunctionComposer extends CommonSearchComposer  {
 
	private static final long serialVersionUID = -2411656572565415913L;
 
	private Window winAVMFunction;
	private AbstractMainWindowAVMCreate parent;
	private static final Logger log = LogManager.getLogger(AVMTemplateFunctionComposer.class);
 
	/**
	 * 1-based position of the first row on the current page: set to 1 by a search click and to
	 * offset + 1 by a page change.
	 */
	private int indexSearch;
	private int offSet;
	private int limit;
	private Paging paging;
	/**
	 * One listener instance, shared by every call to search().
	 */
	private final OnPagingEventListener pagingListener = new OnPagingEventListener();
	/**
	 * Total number of privileges that match the name filter. Each search click sets it, and
	 * search() and refreshModel use it as the paging total size.
	 */
	int countPrivilege;
	
	private Textbox txtName;
	
	private static final String FUNCTION_MANAGEMENT_UPDATE = "FUNCTION_MANAGEMENT_UPDATE";


	@SuppressWarnings("unchecked")
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		// Get Main Window instance
		parent = (AbstractMainWindowAVMCreate)winAVMFunction.getParent();		
		// Registers this window with the enclosing main window. The cast requires the parent to be
		// an AbstractMainWindowAVMCreate.
		parent.setWinTemplateFunctionSearch(winAVMFunction);
		
		modelList = new ListModelList();
		gridSearchResult.setRowRenderer(createGridRowRenderer());
		
		// The page size comes from the foundation resource 'page.size'. A value that is not an
		// integer makes parseInt throw and stops composition.
		int pageSize=Integer.parseInt(ResourceHelper.getFoundationResource("page.size"));
		gridSearchResult.setPageSize(pageSize);
		
	}

	/**
	 * 
	 * @param id
	 * @return
	 * @throws Exception
	 */
	private Map<String, Object> getArgs(UUID id) throws Exception {
		Map<String, Object> args = new HashMap<String, Object>();

		try {
			// Get manager instance
			PrivilegeManager privilegeManager=(PrivilegeManager)ContextHelper.getApplicationContext().getBean("PrivilegeManager");		
			
			Privilege privilege = null;
			privilege = privilegeManager.getPrivilege(id);			
			
			args.put("id", id);
			args.put("txtName", privilege.getPermissionName());
			// A permission status of -1 maps to Status.Active; any other value maps to
			// Status.Inactive.
			if (privilege.getPermissionStatus() == -1){
				args.put("status", Status.Active);
			} else {
				args.put("status", Status.Inactive);
			}
			
		} catch (DraritorException e) {
			
			// Set error message arguments
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			// If the lookup fails, the map holds only the error entries for the notification page,
			// and that same map is still returned.
			args.put("Notification", MessageHelper.getMessage(e.getCode()));
	
			// Move to error page
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"),args,winAVMFunction);
		}
	
		return args;
	}
	
	/**
	 * 
	 * @throws Exception 
	 * @throws WrongValueException 
	 */
	public void onClick$btnSearch(Event e) throws WrongValueException, Exception{
		// Every new search starts at the first page with 10 rows. The pager in search() also uses
		// a page size of 10, so offSet = page * limit lines up with the pager.
		this.indexSearch = 1;
		this.offSet = 0;
		this.limit = 10;
		try 
		{
			PrivilegeManager privilegeManager=(PrivilegeManager)ContextHelper.getApplicationContext().getBean("PrivilegeManager");
			// The name is trimmed and wrapped by StringUtil.wrappedByWildCard for a pattern match.
			// If counting fails, the notification page opens, but search() below still runs with
			// the previous count.
			this.countPrivilege = privilegeManager.countPrivilegeByName(StringUtil.wrappedByWildCard(txtName.getValue().trim()));
			
		} catch (DraritorException e1) {
			
			Map<String,Object> args = new HashMap<String,Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification",MessageHelper.getMessage(e1.getCode()));

			navigateTo(ResourceHelper.getFoundationResource("zul.notify"),args,winAVMFunction);
		}
		
		search();	
	}

	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -334021170047485540L;
			
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Privilege)data);
			}

			private void renderDataRow(Row row, Privilege privilege) {
				// Get the permission ID as checkbox value
				UUID id = privilege.getPermissionId();
				
				// Each row gets two cells: a checkbox whose value is the permission id string,
				// then a label with the permission name. No component id is set on the checkbox.
				Checkbox checkbox = new Checkbox();
			    checkbox.setValue(id.toString());
				checkbox.setParent(row);
					
				new Label(privilege.getPermissionName()).setParent(row);
			}
		};
	}

	protected void search() {
		List<Privilege> list = new ArrayList<Privilege>();
		AVMEntityHelper avmEntityHelper;
		try {
			// Get the search manager instance
			PrivilegeManager privilegeManager=(PrivilegeManager)ContextHelper.getApplicationContext().getBean("PrivilegeManager");
			
			avmEntityHelper=(AVMEntityHelper)ContextHelper.getApplicationContext().getBean("AVMEntityHelper");
			
			// Fetches at most limit rows starting at offSet (0 and 10 after a search click), then
			// keeps only the privileges the helper returns as applicable. The grid shows that
			// filtered list.
			list = privilegeManager.getPrivilegeByName(StringUtil.wrappedByWildCard(txtName.getValue().trim()),this.offSet,this.limit);
			
			list = avmEntityHelper.getApplicablePrivileges(list);
			
		} catch (DraritorException e) {
			
			// Set error message arguments
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode()));

			// Move to error page
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"),argError,winAVMFunction);
		} catch (Exception e2) {
			// Any other failure is only logged. The list then stays empty, or holds the unfiltered
			// page if the filter step threw, and the grid is still refreshed with it.
			log.error(e2.getMessage(),e2);
		}	
			
			/* paging component */
			
			paging.setTotalSize(this.countPrivilege);
			// The total is the countPrivilege value from the search click, counted before the
			// applicability filter. The page size is fixed at 10 to match limit, and the view
			// reopens at page 0.
			paging.setPageSize(10);
			paging.setActivePage(0);
			paging.setDetailed(true);
			paging.addEventListener("onPaging", pagingListener);
			// Attaching the pager to divSearchResult and replacing the model makes the grid
			// re-render through the row renderer.
			paging.setParent(divSearchResult);

			// Set the new list model
			modelList = new ListModelList(list);
			gridSearchResult.setModel(modelList);
			divSearchResult.setVisible(true);
		}
	
	/**
	 * Listener that reloads the grid with the data of the active page.
	 * 
	 */
	public final class OnPagingEventListener implements SerializableEventListener {

		private static final long serialVersionUID = -7589590485285689487L;

		@Override
		public void onEvent(Event event) throws Exception {
			// Any event that is not a PagingEvent is ignored.
			if (!(event instanceof PagingEvent))
				return;

			PagingEvent pe = (PagingEvent) event;
			int pageNo = pe.getActivePage();

			// The active page is 0-based. For example, page 2 with limit 10 gives offSet 20, so
			// matches 21 to 30 are requested.
			offSet = pageNo * limit;
			refreshModel(offSet);
		}
	}
	
	/**
	 * Method to set list model for gridSearchResult
	 *
	 * @param offset
	 */
	void refreshModel(int offset) {
		// The offset argument only sets indexSearch. The query below reads the offSet field, which
		// the paging listener has already set to the same value.
		indexSearch = offset + 1;
		modelList.clear();
		List<Privilege> list = new ArrayList<Privilege>();
		AVMEntityHelper avmEntityHelper;
		try {
			// Get the search manager instance
			PrivilegeManager privilegeManager=(PrivilegeManager)ContextHelper.getApplicationContext().getBean("PrivilegeManager");
			
			avmEntityHelper=(AVMEntityHelper)ContextHelper.getApplicationContext().getBean("AVMEntityHelper");
			
			list = privilegeManager.getPrivilegeByName(StringUtil.wrappedByWildCard(txtName.getValue().trim()),this.offSet,this.limit);
			
			list = avmEntityHelper.getApplicablePrivileges(list);

		} catch (DraritorException e) {
			
			// Set error message arguments
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode()));

			// Move to error page
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"),argError,winAVMFunction);
		} catch (WrongValueException e) {
			log.error(e.getMessage(),e);
		} catch (Exception e) {
			log.error(e.getMessage(),e);
		}
		// The total size is set again from the stored count, so the pager keeps the same number of
		// pages. The active page is left where the user moved it.
		paging.setTotalSize(this.countPrivilege);
		
		// Set the new list model
		modelList = new ListModelList(list);
		gridSearchResult.setModel(modelList);
		
		
	}
	

}
