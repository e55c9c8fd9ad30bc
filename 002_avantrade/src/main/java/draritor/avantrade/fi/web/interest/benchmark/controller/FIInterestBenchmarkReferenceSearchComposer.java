/*
 * Drives a search screen for interest benchmark references. A search click counts the matches for
 * the code and name filters, loads the first page into the result grid and sets up the pager.
 * Later page events reload the grid at a new offset with the same filter text. Each row is drawn
 * by a renderer that shows a running row number and, depending on the user's view, update and
 * delete privileges, links that open the view, edit or delete-confirm page over this search
 * window. The row counter, offset, page size and total count are fields shared across these steps,
 * and the total is only set by a search click.
 */
package draritor.avantrade.fi.web.interest.benchmark.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonSearchComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.domain.InterestBenchmark;
import draritor.avantrade.fi.model.engine.InterestBenchmarkEngine;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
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
import org.zkoss.zul.Div;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Space;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

public class FIInterestBenchmarkReferenceSearchComposer extends CommonSearchComposer {
	private static final Logger logger = LogManager.getLogger(FIInterestBenchmarkReferenceSearchComposer.class);
	private static final long serialVersionUID = 1611542245148387671L;
	private Window winFIInterestBenchmarkReferenceSearch;
	/**
	 * Enclosing main window, taken from this window's parent in doAfterCompose; it records this
	 * window as the search window and supplies the confirm-delete composer.
	 */
	private AbstractMainWindowSearch parent;
	private Textbox txtRefCode;
	private Textbox txtRefName;
	/**
	 * Running row number used by the renderer: a new search resets it to 1 and a page change
	 * resets it to offset + 1, and each rendered row takes the current value and increments it, so
	 * with a page size of 10 the second page starts at 11.
	 */
	private int indexSearch;
	/**
	 * Record offset of the shown page, computed in the paging listener as the zero-based page
	 * index times limit.
	 */
	private int offSet;
	/**
	 * Page size, read once from the RECORD_PER_PAGE system parameter when the window is composed.
	 */
	private int limit;
	/**
	 * Privilege names checked for every row; each one decides whether the code link, the edit link
	 * or the delete link is rendered.
	 */
	private final String BR_VIEW = "BENCHMARK_REFERENCE_VIEW";
	private final String BR_UPDATE = "BENCHMARK_REFERENCE_UPDATE";
	private final String BR_DELETE = "BENCHMARK_REFERENCE_DELETE";
	private Paging paging;
	/**
	 * Total match count from the last search click; search and refreshModel both give it to the
	 * pager as its total size, and refreshModel does not recount it.
	 */
	int countIntBenchRef;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		// The cast requires this window to sit directly inside an AbstractMainWindowSearch,
		// otherwise composing fails with a ClassCastException.
		parent = (AbstractMainWindowSearch) winFIInterestBenchmarkReferenceSearch.getParent();
		// The view page's OK button goes back to the window returned by getWinSearch, which is the
		// window set here.
		parent.setWinSearch(winFIInterestBenchmarkReferenceSearch);
		
		limit = getRecordSize();
		
		// The renderer is installed now, so every model that search and refreshModel later assign
		// is drawn through renderDataRow.
		modelList = new ListModelList();
		gridSearchResult.setRowRenderer(createGridRowRenderer());

	}
	
	public void onClick$btnSearch(Event event) {
		InterestBenchmarkEngine intBenchRefEngine = (InterestBenchmarkEngine) ContextHelper.getApplicationContext().getBean("intBenchRefEngine");

		// A new search restarts the numbering at 1 and the offset at 0 before anything is loaded.
		indexSearch = 1;
		offSet = 0;
		
		try {
			// The count uses trimmed filter text. If the count fails, a notification page opens,
			// countIntBenchRef keeps its previous value, and search still runs afterwards.
			countIntBenchRef = (int) intBenchRefEngine.countInterestBenchmark(txtRefCode.getValue().trim(), txtRefName.getValue().trim());
		} catch (DraritorException je) {
			Map<String, Object> args = new HashMap<String, Object>();

			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(je.getCode(), new Object[] {}));

			navigateTo(ResourceHelper.getFiResource("zul.commonNotify"), args, winFIInterestBenchmarkReferenceSearch);
		}
		
		search();
	}
	
	/**
	 * Loads the full benchmark by id at click time and packs its code, name, description, id and
	 * the object itself into the map the view, edit and confirm pages receive. If the engine
	 * returns null the map is empty, and callers still add their title and navigate.
	 */
	private Map<String, Object> getArgs(UUID intBenchRefId) throws DraritorException {
		InterestBenchmarkEngine intBenchRefEngine = (InterestBenchmarkEngine) ContextHelper.getApplicationContext().getBean("intBenchRefEngine");
		
		Map<String, Object> args = new HashMap<String, Object>();
		InterestBenchmark intBenchRef = null;
		
		intBenchRef = intBenchRefEngine.loadInterestBenchmarkDetail(intBenchRefId);
		
		if (intBenchRef != null) {
			args.put("txtReferenceCode", intBenchRef.getBenchmarkCode());
			args.put("txtReferenceName", intBenchRef.getBenchmarkName());
			args.put("txtReferenceDescription", intBenchRef.getBenchmarkDescription());
			args.put("intBenchRefId", intBenchRef.getBenchmarkId());
			args.put("interestBenchmark", intBenchRef);
		}
		
		return args;
	}
	
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -2103099133512261985L;
			
			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (InterestBenchmark) data);
			}
			
			private void renderDataRow(Row row, final InterestBenchmark interestBenchmark) {
				// Takes the shared counter and then increments it, so the numbers follow the order
				// in which rows are rendered.
				new Label(indexSearch++ + "").setParent(row);
				String strCode = interestBenchmark.getBenchmarkCode(); 
					// Without the view privilege the code is shown as plain text instead of a
					// link.
					if (SecurityContextHelper.checkPrivilege(BR_VIEW)) {
							A code = new A(strCode);
							code.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
								private static final long serialVersionUID = 5150674388448114911L;
						
								@Override
								public void onEvent(Event event) throws Exception {
									String eventName = event.getName();
									if (eventName.equals(Events.ON_CLICK)) {
										Map<String, Object> args = getArgs(interestBenchmark.getBenchmarkId());
										args.put("title", CommonFns.getLabel("lbl.fi.ib.br.viewtitle"));
										navigateTo(ResourceHelper.getFiResource("zul.fiInterestBenchmarkReferenceView"), args, winFIInterestBenchmarkReferenceSearch);
									}
								}
							});
							code.setParent(row);
					  } else {
							new Label(strCode).setParent(row);
					  }
				new Label(interestBenchmark.getBenchmarkName()).setParent(row);
				// Edit and delete links share one cell. A Space separates them only when the edit
				// link exists, and a user with neither privilege gets an empty cell.
				Div div = new Div();
				if (SecurityContextHelper.checkPrivilege(BR_UPDATE)) {
						A edit = new A(CommonFns.getLabel("lbl.common.edit"));
						edit.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
										private static final long serialVersionUID = -2999943250607410245L;
								
										@Override
										public void onEvent(Event event) throws Exception {
											String eventName = event.getName();
											if (eventName.equals(Events.ON_CLICK)) {
												Map<String, Object> args = getArgs(interestBenchmark.getBenchmarkId());
												args.put("title", CommonFns.getLabel("lbl.fi.ib.br.edittitle"));
												navigateTo(ResourceHelper.getFiResource("zul.fiInterestBenchmarkReferenceEdit"), args, winFIInterestBenchmarkReferenceSearch);
											}
									}
						});
						edit.setParent(div);
						div.appendChild(new Space());
				  }
				
				if (SecurityContextHelper.checkPrivilege(BR_DELETE)) {
						A delete = new A(CommonFns.getLabel("lbl.common.delete"));
						delete.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
							
										private static final long serialVersionUID = -5408555048931513148L;
								
										@Override
										public void onEvent(Event event) throws Exception {
											String eventName = event.getName();
								
								                   if (eventName.equals(Events.ON_CLICK)) {
										               Map<String, Object> args = getArgs(interestBenchmark.getBenchmarkId());
										               // The parent window's confirm-delete composer is
										               // passed to the confirm page together with the row's
										               // benchmark details.
										               args.put("composer", parent.getConfirmDeleteComposer());
										               args.put("title", CommonFns.getLabel("lbl.fi.ib.br.deletetitle"));
													   args.put("composer", parent.getConfirmDeleteComposer());				
													   navigateTo(ResourceHelper.getFiResource("zul.fiInterestBenchmarkReferenceConfirm"), args, winFIInterestBenchmarkReferenceSearch);
											
								                   }
											
								             }
			          
			                   });
			
			               delete.setParent(div);
			      }
				div.setParent(row);
			}
			
		};
	}
	
	/**
	 * Listener for paging event of grid.
	 */
	public final class OnPagingEventListener implements SerializableEventListener {
		private static final long serialVersionUID = -4247863949471793005L;

		public void onEvent(Event event) throws Exception {
			if (event instanceof org.zkoss.zul.event.PagingEvent) {
				PagingEvent pe = (PagingEvent) event;
				
				int pageNo = pe.getActivePage();

				// The active page is zero-based: with a limit of 10, page index 2 gives offset 20,
				// and refreshModel then numbers the rows from 21.
				offSet = pageNo * limit;

				refreshModel(offSet);
			}
		}
	}
	
	
	/**
	 * Do search when user moves to next page. This will be similar to create new search condition but in this case we will use the same parameter because there are no new search parameters yet
	 * specify.
	 * 
	 */
	void refreshModel(int offset) {
		InterestBenchmarkEngine intBenchRefEngine = (InterestBenchmarkEngine) ContextHelper.getApplicationContext().getBean("intBenchRefEngine");
		
		indexSearch = offset + 1;
		modelList.clear();
		// If the load fails, this empty list stays in place, so after the notification the grid is
		// emptied rather than left on the old page.
		List<InterestBenchmark> interestBenchmarks = new ArrayList<InterestBenchmark>();
		try {
			interestBenchmarks = intBenchRefEngine.loadInterestBenchmarkList(txtRefCode.getValue(), txtRefName.getValue(), offset, limit);
		} catch (DraritorException e) {
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));
			
			navigateTo(ResourceHelper.getFiResource("zul.notify"), args, winFIInterestBenchmarkReferenceSearch);
		}
		// The total comes from the last search click and the active page is left as the pager set
		// it.
		paging.setTotalSize(countIntBenchRef);
		modelList = new ListModelList(interestBenchmarks);
		
		gridSearchResult.setModel(modelList);
	}
	
	/**
	 * Search function.
	 * - search interest benchmark reference on db
	 * - show list to grid
	 * 
	 */
	protected void search() {
		InterestBenchmarkEngine intBenchRefEngine = (InterestBenchmarkEngine) ContextHelper.getApplicationContext().getBean("intBenchRefEngine");
		
		List<InterestBenchmark> interestBenchmarks = new ArrayList<InterestBenchmark>();
		try {
			// search always loads from offset 0 with the current filter text, whatever page was
			// shown before.
			interestBenchmarks = intBenchRefEngine.loadInterestBenchmarkList(txtRefCode.getValue(), txtRefName.getValue(), 0, limit);
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));
			
			navigateTo(ResourceHelper.getFiResource("zul.notify"), argError, winFIInterestBenchmarkReferenceSearch);
		}
		
		paging.setTotalSize(countIntBenchRef);
		// The pager is reset to the first page with the configured size and placed in
		// divSearchResult, and the result area is then made visible.
		paging.setPageSize(limit);
		paging.setActivePage(0);
		paging.setDetailed(true);
		paging.addEventListener(org.zkoss.zul.event.ZulEvents.ON_PAGING, new OnPagingEventListener());
		paging.setParent(divSearchResult);
		modelList = new ListModelList(interestBenchmarks);
		gridSearchResult.setModel(modelList);

		divSearchResult.setVisible(true);
	}
	
	/**
	 * Reads the page size from the RECORD_PER_PAGE system parameter. Only a DraritorException falls
	 * back to 10. A non-numeric value throws NumberFormatException, which propagates out of
	 * doAfterCompose.
	 */
	private int getRecordSize() {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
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
