/*
 * A popup for searching users and choosing one as an immediate supervisor. The search button
 * counts matching users once and stores the count in countLookup, then loads the first page
 * through UserEngine.searchImmediateSupervisor. The paging listener reloads later pages with the
 * same filters and the stored count. Each grid row shows a radio, a running number, user name,
 * credential name and group name. Add writes the chosen user's name into a textbox passed by the
 * opener and sets the supervisor id on the opener's User.
 */
package draritor.avantrade.foundation.web.user.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonSearchComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.Group;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.domain.User;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.UserEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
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

public class FoundationSearchImmediateSupervisorComposer extends CommonSearchComposer  {

	private static final Logger logger =
			LogManager.getLogger(FoundationSearchImmediateSupervisorComposer.class);
	private static final long serialVersionUID = 6902398858041904022L;
	private Window winSearchImmediateSupervisorPopup;
	private Radiogroup rgrSearchResult;

	private Textbox txtFullName;
	private Textbox txtUserName;

	/**
	 * Running row number used by the renderer; reset to 1 by a search and to offset+1 by a page
	 * change.
	 */
	private int indexSearch;
	private Paging paging;
	/**
	 * Zero-based index of the first record on the current page.
	 */
	private int offSet;
	private int limit;
	/**
	 * Total matching users, counted once per search and reused for every page change.
	 */
	private int countLookup;

    @Override
    public void doAfterCompose(Component comp) throws Exception {
            super.doAfterCompose(comp);

			// limit must be set before any search because search() and refreshModel pass it as the
			// page size.
			limit = getRecordSize();
            modelList = new ListModelList();
            gridSearchResult.setRowRenderer(createGridRowRenderer());
    }

    public void onClick$btnCancel(Event e){
        winSearchImmediateSupervisorPopup.onClose();
    }

    @SuppressWarnings("unchecked")
	public void onClick$btnAdd(Event e){
		// With nothing selected the popup stays open and nothing is changed.
		if (rgrSearchResult.getSelectedIndex() == -1) {
			return;
		}
		// The opener passes the textbox to fill under "txtImmediateSupervisor" and the User to
		// update under "object".
		Textbox tb = (Textbox) arg.get("txtImmediateSupervisor");

		// The radio index matches the model index because rows are rendered one per model entry,
		// in order.
		User supervisor = (User) modelList.get(rgrSearchResult.getSelectedIndex());
		tb.setValue(supervisor.getUserName());

		User user = (User) arg.get("object");
		// The supervisor's nodeId, not a user id, is stored as the supervisor id.
		user.setSupervisorId(supervisor.getNodeId());

		winSearchImmediateSupervisorPopup.onClose();
	}
    
    public void onClick$btnSearch(Event e) throws DraritorException{
	    	UserEngine userEngine = (UserEngine) ContextHelper.getApplicationContext().getBean("userEngine");
	    	indexSearch = 1;
	    	offSet = 0;
	    	// The count runs before search() because search() reads countLookup to set the paging
	    	// total.
	    	countLookup = (int)userEngine.countUser(txtUserName.getValue(), txtFullName.getValue(),null);
	    	search();
	}

    protected SerializableRowRenderer createGridRowRenderer(){
            return new SerializableRowRenderer() {
                    private static final long serialVersionUID = -9205415443373438600L;

	    			public void render(Row row, Object user) throws Exception {
	                    renderDataRow(row, (User)user);
	    			}


                    private void renderDataRow(Row row,User user) throws DraritorException{
                    		ReferenceLookupEngine refEngine =
            				(ReferenceLookupEngine) ContextHelper.getApplicationContext()
            						.getBean("ReferenceLookupEngine");
                    		// The radio value is this row's 1-based number, read before
                    		// indexSearch is incremented on the next line.
                    		Integer idx = indexSearch;
                            Radio rdo = new Radio();
            				rdo.setValue(idx.toString());
            				rdo.setParent(row);
            
            				new Label(indexSearch++ + "").setParent(row);
                            new Label(user.getUserName()).setParent(row);
                            new Label(user.getCredentialName()).setParent(row);
                            // Each row does its own group lookup; a missing group gives a blank
                            // cell so the columns stay aligned.
                            Group group = refEngine.getGroupById(user.getGroupId());
                            if (group != null) {
                                new Label(group.getGroupName()).setParent(row);
                            } else {
                                new Label("").setParent(row);
                            }
                    }
            };
    }

    protected void search() {
		UserEngine userEngine = (UserEngine) ContextHelper.getApplicationContext().getBean("userEngine");
		List<User> userList;
        try {
            userList = userEngine.searchImmediateSupervisor(
                    txtUserName.getValue(),
                    txtFullName.getValue(), offSet, limit);
    		// The paging setup sits inside the try block, so a failed query only logs and leaves
    		// the grid and paging as they were.
    		paging.setPageSize(limit);
    		paging.setTotalSize(countLookup);
    		paging.setParent(divSearchResult);
    		// Paging is reset to the first page on each search.
    		paging.addEventListener("onPaging", new OnPagingEventListener());
    		paging.setActivePage(0);
    		paging.setDetailed(true);
    		modelList = new ListModelList(userList);
    		gridSearchResult.setModel(modelList);

            divSearchResult.setVisible(true);
        } catch (WrongValueException e) {
			logger.error(e.getMessage());
		}catch (DraritorException e) {
			logger.error(e.getMessage());
		}
    }

    public final class OnPagingEventListener implements SerializableEventListener{
		private static final long serialVersionUID = 6564599252014232427L;

		@Override
		public void onEvent(Event event) throws Exception {
			//This call is for handling page change event
			if (event instanceof PagingEvent) {
				PagingEvent pe = (PagingEvent) event;
				int pageNo = pe.getActivePage();
				// For example, page index 3 with limit 10 gives offSet 30, and rows are then
				// numbered from 31.
				offSet = (pageNo * limit);
				refreshModel(offSet);
			}
		}
	}
    
	/**
	 * Reloads the page at the given offset using the count from the last search.
	 */
	void refreshModel(int offset) {
		UserEngine userEngine = (UserEngine) ContextHelper.getApplicationContext().getBean("userEngine");
		indexSearch = offset + 1;
		modelList.clear();
		// Starts as an empty list, so a failed query shows an empty grid after the notification
		// opens.
		List<User> users = new ArrayList<User>();
		try {
			users = userEngine.searchImmediateSupervisor(txtUserName.getValue(), txtFullName.getValue(), offset, limit);
		} catch (DraritorException e) {
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode(),new Object[]{}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"),args, winSearchImmediateSupervisorPopup);
		}
		paging.setTotalSize(countLookup);
		modelList = new ListModelList(users);
		gridSearchResult.setModel(modelList);
	}

	/**
	 * Only moves offSet forward by one; the grid and paging are not touched.
	 */
	public void getOffsetLimit(){
		offSet++;
	}

	/**
	 * Falls back to 10 rows per page when the system parameter can't be read.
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
