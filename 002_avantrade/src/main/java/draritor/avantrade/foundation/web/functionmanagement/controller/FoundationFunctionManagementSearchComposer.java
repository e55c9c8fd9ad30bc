/*
 * Drives a search screen for privileges. A search click counts the privileges whose name matches
 * the text box wrapped in wildcards, then loads one page of matches into a grid and sets up the
 * paging control. A page change reruns the same name query at a new offset. The fields offSet,
 * limit, countPrivilege and indexSearch are shared across these steps, and the renderer uses
 * indexSearch to number rows as it draws them. For users who hold the update privilege, each row
 * gets an edit link that opens an edit page with that privilege's details.
 */
package draritor.avantrade.foundation.web.functionmanagement.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonSearchComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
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
import org.zkoss.zul.A;
import org.zkoss.zul.Div;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

public class FoundationFunctionManagementSearchComposer extends
		CommonSearchComposer {

	private static final Logger logger = LogManager
			.getLogger(FoundationFunctionManagementSearchComposer.class);
	private static final long serialVersionUID = 5558059658460444098L;
	private Window winFoundationFunctionManagement;
	private AbstractMainWindowSearch parent;
	/**
	 * Running row number shown in the first column. A new search resets it to 1 and a page change
	 * sets it to offset + 1; it then goes up by one for each rendered row.
	 */
	private int indexSearch;
	/**
	 * Record offset of the current page, passed to the query; it equals the zero-based page number
	 * times limit.
	 */
	private int offSet;
	/**
	 * Page size from getRecordSize, used both as the query limit and as the paging control's page
	 * size.
	 */
	private int limit;
	private Paging paging;
	/**
	 * Total match count from the last count query; the paging control uses it to work out how many
	 * pages exist.
	 */
	private int countPrivilege;
	private Textbox txtName;
	private PrivilegeManager privilegeManager;

	/**
	 * Privilege code checked for each row to decide whether the edit link is added.
	 */
	private static final String FUNCTION_MANAGEMENT_UPDATE = "FUNCTION_MANAGEMENT_UPDATE";

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// Resolved before any search, since every count, list and detail query below goes through
		// this manager.
		privilegeManager = ContextHelper.getBean("PrivilegeManager", PrivilegeManager.class);

		// The window's parent must be an AbstractMainWindowSearch or this cast throws; registering
		// the window hands it to the parent as its search window.
		parent = (AbstractMainWindowSearch) winFoundationFunctionManagement
				.getParent();

		parent.setWinSearch(winFoundationFunctionManagement);

		// Page size is read once when the screen is composed, not on every search.
		limit = getRecordSize();
		modelList = new ListModelList();
		gridSearchResult.setRowRenderer(createGridRowRenderer());

	}

	/**
	 * Builds the edit-page arguments from the stored privilege: its id, name, mapped status and
	 * the object itself. If the lookup throws, the notify page is opened with the error message,
	 * and the map is still returned holding the error title and message.
	 */
	private Map<String, Object> getArgs(UUID id) throws Exception {
		Map<String, Object> args = new HashMap<String, Object>();

		try {
			Privilege privilege = privilegeManager.getPrivilege(id);
			args.put("id", id);
			args.put("txtName", privilege.getPermissionName());

			// The Active status code maps to Active; any other value maps to Inactive.
			if (privilege.getPermissionStatus() == Status.Active.getCode())
				args.put("status", Status.Active);
			else
				args.put("status", Status.Inactive);

			args.put("privilege", privilege);

		} catch (DraritorException e) {

			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification",
					MessageHelper.getMessage(e.getCode(), new Object[] {}));

			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args,
					winFoundationFunctionManagement);
		}
		return args;
	}

	public void onClick$btnSearch(Event e) throws WrongValueException, Exception {
		// A new search restarts row numbering at 1 and the query at the first record.
		indexSearch = 1;
		offSet = 0;
		try {
			// The count uses the trimmed text wrapped in wildcards. If it fails, the error page is
			// shown and countPrivilege keeps its previous value, but search still runs.
			countPrivilege = privilegeManager.countPrivilegeByName(StringUtil
					.wrappedByWildCard(txtName.getValue().trim()));

		} catch (DraritorException e1) {
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification",
					MessageHelper.getMessage(e1.getCode(), new Object[] {}));

			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args,
					winFoundationFunctionManagement);
		}
		search();
	}

	protected SerializableRowRenderer createGridRowRenderer() {

		SerializableRowRenderer gridRowRenderer = new SerializableRowRenderer() {
			private static final long serialVersionUID = 8032692315122347029L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Privilege) data);
			}

			private void renderDataRow(Row row, Privilege privilege) {

				final UUID id = privilege.getPermissionId();

				// Shows the running number, then advances it, so the rows of a page read offset+1,
				// offset+2 and so on.
				new Label(indexSearch++ + "").setParent(row);

				new Label(privilege.getPermissionName()).setParent(row);

				// The stored status code is turned into its Status name for display.
				new Label(Status.getStatus(
						privilege.getPermissionStatus()).toString())
						.setParent(row);

				Div div = new Div();

				// Without FUNCTION_MANAGEMENT_UPDATE the action cell is an empty Div, so every row
				// still has the same number of cells.
				if (SecurityContextHelper.checkPrivilege(FUNCTION_MANAGEMENT_UPDATE)) {
					A edit = new A(CommonFns.getLabel("lbl.common.edit"));

					edit.addEventListener("onClick",
							new SerializableEventListener() {

								private static final long serialVersionUID = 6635077847565326018L;

								@Override
								public void onEvent(Event event)
										throws Exception {
									String eventName = event.getName();
									if (eventName.equals("onClick")) {
										// The privilege is fetched again at click time, so the
										// edit page gets current data rather than the data the row
										// was drawn from; the title put next overwrites any title
										// getArgs set.
										Map<String, Object> args = getArgs(id);
										args.put("title",
												CommonFns
														.getLabel("lbl.foundation.functionmanagement.edittitle"));
										navigateTo(
												ResourceHelper
														.getFoundationResource("zul.foundationFunctionManagementEdit"),
												args,
												winFoundationFunctionManagement);
									}
								}

							});
					edit.setParent(div);
				}

				div.setParent(row);
			}
		};

		return gridRowRenderer;
	}

	/**
	 * Loads the first page (offSet 0, limit records) and resets the paging control to page 0,
	 * using the total from the last count. If the query throws, the list stays empty and the grid
	 * shows no rows.
	 */
	protected void search() {

		List<Privilege> list = new ArrayList<Privilege>();

		try {
			list = privilegeManager.getPrivilegeByName(
					StringUtil.wrappedByWildCard(txtName.getValue()), offSet,
					limit);

		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title",
					CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(
					e.getCode(), new Object[] {}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"),
					argError, winFoundationFunctionManagement);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}

		paging.setTotalSize(countPrivilege);
		paging.setPageSize(limit);
		paging.setActivePage(0);
		paging.setDetailed(true);
		paging.addEventListener("onPaging",
				new OnPagingEventListener());
		paging.setParent(divSearchResult);
		// A fresh model replaces the old one, so the grid redraws every row through the renderer.
		modelList = new ListModelList(list);
		gridSearchResult.setModel(modelList);
		divSearchResult.setVisible(true);
	}

	/**
	 * Turns the chosen zero-based page into a record offset. With limit 10, choosing the third
	 * page (index 2) gives offSet 20, and the reload shows rows numbered 21 to 30.
	 */
	public final class OnPagingEventListener implements
			SerializableEventListener {
		private static final long serialVersionUID = -6385862997207337467L;

		@Override
		public void onEvent(Event event) throws Exception {
			if (event instanceof PagingEvent) {
				PagingEvent pe = (PagingEvent) event;
				int pageNo = pe.getActivePage();
				offSet = pageNo * limit;
				refreshModel(offSet);
			}
		}

	}

	/**
	 * Reloads the grid for a page change without recounting; numbering restarts at offset + 1. The
	 * query reads the offSet field, which the paging listener sets to this same value just before
	 * the call.
	 */
	void refreshModel(int offset) {
		indexSearch = offset + 1;
		modelList.clear();
		List<Privilege> list = new ArrayList<Privilege>();

		try {
			list = privilegeManager.getPrivilegeByName(
					StringUtil.wrappedByWildCard(txtName.getValue()),
					offSet,
					limit);

		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title",
					CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(
					e.getCode(), new Object[] {}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"),
					argError, winFoundationFunctionManagement);
		} catch (WrongValueException e) {
			logger.error(e.getMessage(), e);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}

		// The total is reapplied so the paging control keeps the count from the last search.
		paging.setTotalSize(countPrivilege);
		modelList = new ListModelList(list);
		gridSearchResult.setModel(modelList);
	}

	/**
	 * Reads the page size from the RECORD_PER_PAGE system parameter. It falls back to 10 only when
	 * the lookup throws DraritorException.
	 */
	private int getRecordSize() {

		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");

		SysParam sysParam = null;
		int size = 10;
		try {

			sysParam = refEngine.getSysParamById(SysParamId.RECORD_PER_PAGE);
			// The parameter is stored as text and parsed to an int here.
			size = Integer.valueOf(sysParam.getParamValue());

		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}

		return size;
	}
}
