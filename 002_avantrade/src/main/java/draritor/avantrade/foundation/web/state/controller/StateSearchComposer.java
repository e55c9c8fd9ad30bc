/*
 * Drives the State search page: it counts matches, fetches one page of States at a time and
 * renders each as a grid row. A Search click resets paging, stores the total count from the
 * engine, then calls search to load the first page and set up the Paging control. Paging events
 * compute a new offset and reload through refreshModel. The renderer numbers rows from the shared
 * indexSearch counter and adds view and edit links based on privileges. Those links use getArgs to
 * load the record before navigating.
 */
package draritor.avantrade.foundation.web.state.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonSearchComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.State;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.StateEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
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

public class StateSearchComposer extends CommonSearchComposer{
	
	private static final Logger logger = LogManager
			.getLogger(StateSearchComposer.class);
	
	
	private static final long serialVersionUID = -4226816670257126986L;
	private Window winStateSearch;
	private AbstractMainWindowSearch parent;
	
	/**
	 * These are the privilege names checked for every rendered row: one for the view link on the
	 * code, one for the edit link.
	 */
	private static final String STATE_VIEW = "STATE_VIEW";
	private static final String STATE_UPDATE = "STATE_UPDATE";
	private Textbox txtStateName;
	
	/**
	 * indexSearch is the running row number. The renderer increments it once per row; Search
	 * resets it to 1 and refreshModel sets it to offset + 1.
	 */
	private int indexSearch;
	private int offSet;
	private int limit;
	private Paging paging;
	/**
	 * countState is the total match count stored by the Search click and used as the paging total.
	 * Page loads do not refresh it.
	 */
	int countState;
	
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (MainWinStateSearch) winStateSearch.getParent();
		parent.setWinSearch(winStateSearch);
		// The page size is read once, when the page is composed.
		limit = getRecordSize();
		modelList = new ListModelList();
		gridSearchResult.setRowRenderer(createGridRowRenderer());
	}
	
	public void onClick$btnSearch(Event event) {
		// Each new search starts again at row 1 and offset 0.
		indexSearch = 1;
		offSet = 0;
		try {
			StateEngine stateEngine = (StateEngine) ContextHelper
					.getApplicationContext().getBean("stateEngine");
			// A name that is blank after trimming counts all States. Otherwise the untrimmed text
			// is passed to the by-name count.
			if (txtStateName.getValue().trim().isEmpty()) {
				countState = (int) stateEngine.selectCountState();
			} else {
				countState = (int) stateEngine.selectCountStateByName(txtStateName.getValue());
			}
			
		} catch (DraritorException e) {
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[0]));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args,
					winStateSearch);
		}
		search();
	}
	
	/**
	 * Builds the arguments for the view and edit pages from the State loaded by code. If the
	 * lookup throws, state stays null, and only the error title and notification entries are
	 * returned.
	 */
	public Map<String, Object> getArgs(String stateCode) {
		Map<String, Object> args = new HashMap<String, Object>();

		State state = null;
		try {
			StateEngine stateEngine = (StateEngine) ContextHelper
					.getApplicationContext().getBean("stateEngine");
			state = stateEngine.loadStatedetail(stateCode);

		} catch (DraritorException e) {
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[0]));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args,
					winStateSearch);
		}

		if (state != null) {
			args.put("txtStateCode", state.getStateCode());
			args.put("txtStateName", state.getStateName());
			args.put("txtStateStatus", state.getStatus());
			// The raw status code is turned into its label through Status.getStatus.
			args.put("rgrStateStatusLabel", Status.getStatus(state.getStatus())
					.toString());
			args.put("state", state);
			
		}
		return args;
	}
	
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 5827039968467782544L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (State) data);
			}

			private void renderDataRow(Row row, State state)
					throws DraritorException {
				final String stateCode = state.getStateCode();
				// The label takes the current counter value before incrementing it. For example,
				// with a page size of 10 on zero-based page 2, the counter starts at 21, so the
				// rows read 21 to 30.
				new Label(indexSearch++ + "").setParent(row);

				// Users with the view privilege get the code as a link to the view page; others
				// see it as plain text.
				if (SecurityContextHelper.checkPrivilege(STATE_VIEW)) {
					A code = new A(stateCode);
					code.addEventListener(Events.ON_CLICK,
							new SerializableEventListener() {

								private static final long serialVersionUID = -3837194090685946493L;

								public void onEvent(Event event)
										throws Exception {
									String eventName = event.getName();
									if (eventName.equals(Events.ON_CLICK)) {
										Map<String, Object> args = getArgs(stateCode);
										args.put(
												"title",
												CommonFns
														.getLabel("lbl.state.stateviewtitle"));
										navigateTo(ResourceHelper.getFoundationResource("zul.stateView"),
												args,
												winStateSearch);
									}
								}
							});
					code.setParent(row);
				} else {
					new Label(stateCode).setParent(row);
				}

				new Label(state.getStateName()).setParent(row);
				new Label(Status.getStatus((short) state.getStatus())
						.toString()).setParent(row);
				// The Div is attached even when it is empty, so every row has the same number of
				// cells whatever the user's privileges.
				Div div = new Div();
				if (SecurityContextHelper.checkPrivilege(STATE_UPDATE)) {
					A edit = new A(CommonFns.getLabel("lbl.common.edit"));
					edit.addEventListener(Events.ON_CLICK,
							new SerializableEventListener() {
								private static final long serialVersionUID = 8605213534246178812L;

								public void onEvent(Event event)
										throws Exception {
									String eventName = event.getName();
									if (eventName.equals(Events.ON_CLICK)) {
										Map<String, Object> args = getArgs(stateCode);
										args.put(
												"title",
												CommonFns
														.getLabel("lbl.state.stateedittitle"));
										navigateTo(ResourceHelper.getFoundationResource("zul.stateEdit"),
												args,
												winStateSearch);
									}
								}
							});
					edit.setParent(div);
				}
				div.setParent(row);
			}
		};
	}
	
	/**
	 * Listens for paging events and reloads the grid at the offset of the page the user selected.
	 */
	public final class OnPagingEventListener implements SerializableEventListener {

		private static final long serialVersionUID = -5738440292140357555L;

		@Override
		public void onEvent(Event event) throws Exception {

			if (event instanceof PagingEvent) {
				PagingEvent pe = (PagingEvent) event;
				int pageNo = pe.getActivePage();
				// The offset is the zero-based page index times the page size: page 3 with a limit
				// of 10 gives an offset of 30.
				offSet = pageNo * limit;
				refreshModel(offSet);
			}
		}
	}
	
	/**
	 * The offset parameter sets only the row counter. The query reads the offSet field, which the
	 * paging listener sets to the same value just before calling.
	 */
	void refreshModel(int offset) {
		indexSearch = offset + 1;
		modelList.clear();
		List<State> list = new ArrayList<State>();
		try {
			StateEngine stateEngine = (StateEngine) ContextHelper
					.getApplicationContext().getBean("stateEngine");
			list = stateEngine.selectStateByName(
					txtStateName.getValue(), offSet, limit);
		} catch (DraritorException e) {
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[0]));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args,
					winStateSearch);
		}
		
		// The total size is reapplied from the count stored at search time.
		paging.setTotalSize(countState);
		modelList = new ListModelList(list);
		gridSearchResult.setModel(modelList);
	}
	
	protected void search() {
		List<State> states;
		try {
			StateEngine stateEngine = (StateEngine) ContextHelper
					.getApplicationContext().getBean("stateEngine");
			states = stateEngine.selectStateByName(
					txtStateName.getValue(), offSet, limit);

			paging.setTotalSize(countState);
			paging.setPageSize(limit);
			// The active page is reset to 0 to match the offset of 0 that the Search click set.
			paging.setActivePage(0);
			paging.setDetailed(true);
			// A new paging listener is added each time search runs.
			paging.addEventListener("onPaging", new OnPagingEventListener());
			paging.setParent(divSearchResult);

			modelList = new ListModelList(states);
			gridSearchResult.setModel(modelList);

			// The results area is made visible only after the query succeeds.
			divSearchResult.setVisible(true);
		} catch (DraritorException e) {
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[0]));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args,
					winStateSearch);
		}

	}
	
	/**
	 * Falls back to 10 rows per page when the parameter lookup throws DraritorException. The
	 * parameter value must parse as an int.
	 */
	private int getRecordSize() {
		int size = 10;
        try {
            ReferenceLookupEngine refEngine = (ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
            SysParam sysParam = refEngine.getSysParamById(SysParamId.RECORD_PER_PAGE);

            // For example, a parameter value of "25" gives 25 rows per page.
            size = Integer.valueOf(sysParam.getParamValue());
        } catch (DraritorException e) {
            logger.error(e.getMessage(), e);
        }

        return size;
    }
}
