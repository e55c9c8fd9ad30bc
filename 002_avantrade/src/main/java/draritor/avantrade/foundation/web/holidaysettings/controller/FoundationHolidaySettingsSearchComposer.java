/*
 * Drives the holiday search screen: after composition it registers its window with the parent
 * search main window, reads the page size from a system parameter and fills the year dropdown from
 * two more. It then runs paged queries against the holiday engine, filtered by an optional year
 * and by description text. search() starts a fresh query at page 0, while the paging listener
 * recomputes the offset and calls refreshModel() with the same filters. Each result row is drawn
 * by the grid renderer, which numbers rows from the shared indexSearch counter and adds view, edit
 * and delete links only for the privileges the user holds; each link reloads the holiday and opens
 * the matching page.
 */
package draritor.avantrade.foundation.web.holidaysettings.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonSearchComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.Holiday;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.HolidayEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.DefaultDesktop;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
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
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Space;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;
import org.zkoss.zul.event.ZulEvents;

public class FoundationHolidaySettingsSearchComposer extends CommonSearchComposer {
	private static final Logger logger = LogManager.getLogger(FoundationHolidaySettingsSearchComposer.class);
	private static final long serialVersionUID = 891440951459594591L;
	
	/**
	 * Enclosing search main window; it receives this search window and supplies the confirm-delete
	 * composer used by the delete link.
	 */
	private AbstractMainWindowSearch parent;
	private Window winFoundationHolidaySettingsSearch;
	/**
	 * Running row number shown in the first column. It is set to 1 on a new search or to offset +
	 * 1 on a page change, then incremented by the renderer once per rendered row, so the numbering
	 * depends on rows rendering in order.
	 */
	private int indexSearch;
	private static final String FOUNDATION = "foundation";
	private Listbox cmbByYear;

	private Textbox txtByDescription;
	private Paging paging;
	/**
	 * Zero-based index of the first record of the current page, passed to the engine queries.
	 */
	private int offset;
	/**
	 * Page size, read once in doAfterCompose; it is both the query size and the pager's page size.
	 */
	private int limit;
	
	/**
	 * Privilege names checked for each row to decide whether the date link, the edit link and the
	 * delete link appear.
	 */
	private static final String HOLIDAY_VIEW = "HOLIDAY_SETTING_VIEW";
	private static final String HOLIDAY_UPDATE = "HOLIDAY_SETTING_UPDATE";
	private static final String HOLIDAY_DELETE = "HOLIDAY_SETTING_DELETE";
	
	@Override
	public void doAfterCompose(Component comp) throws Exception
	{
		super.doAfterCompose(comp);
		
		// The window's parent must be an AbstractMainWindowSearch or the cast fails; registering
		// the window gives other pages, such as the view page, a window to return to through
		// getWinSearch.
		parent = (AbstractMainWindowSearch) winFoundationHolidaySettingsSearch.getParent();
		parent.setWinSearch(winFoundationHolidaySettingsSearch);
		
		// limit must be set before any search runs, since every query and the pager use it.
		limit = getRecordSize();
		modelList = new ListModelList();
		// The renderer is installed once; later searches only swap the model.
		gridSearchResult.setRowRenderer(createGridRowRenderer());
		
		getYears();
	}
	
	/**
	 * Fills the year dropdown with past years, the current year, then future years, in ascending
	 * order. Example: with the past parameter at 2, the future parameter at 3 and current year Y,
	 * the items are Y-2, Y-1, Y, Y+1, Y+2, Y+3. Each item's value is the Integer year, which
	 * search() reads back.
	 */
	private void getYears()
	{
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		SysParam sysParam = null;
		try
		{
			sysParam = refEngine.getSysParamById(SysParamId.NUMBER_OF_PAST_YEAR);
		} catch (DraritorException e)
		{
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[]{}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winFoundationHolidaySettingsSearch);
		}
		if (sysParam != null) {
			int paramValue = Integer.parseInt(sysParam.getParamValue());
			Calendar cal = Calendar.getInstance();
			int yearValue = 0;
			int year = cal.get(Calendar.YEAR);
			// Counts down from paramValue to 0, so years are added oldest first and the current
			// year is included; a value of 0 adds only the current year.
			for (int i = paramValue; i >= 0 ; i--) 
			{
				yearValue = year - i;
				
				Listitem listitem = new Listitem();
				listitem.setValue(yearValue);
				listitem.setLabel(yearValue + "");
				listitem.setParent(cmbByYear);
			}
		}
		try
		{
			sysParam = refEngine.getSysParamById(SysParamId.NUMBER_OF_FUTURE_YEAR);
		} catch (DraritorException e)
		{
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[]{}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winFoundationHolidaySettingsSearch);
		}
		if (sysParam != null) {
			int paramValue = Integer.parseInt(sysParam.getParamValue());
			Calendar cal = Calendar.getInstance();
			int yearValue = 0;
			int year = cal.get(Calendar.YEAR);
			// Starts at 1 because the current year was already added; a value of 0 adds no future
			// years.
			for (int i = 1; i <= paramValue ; i++) 
			{
				yearValue = year + i;
				
				Listitem listitem = new Listitem();
				listitem.setValue(yearValue);
				listitem.setLabel(yearValue + "");
				listitem.setParent(cmbByYear);
			}
		}
	}
	
	/**
	 * Bound by ZK's naming convention to the search button's click; resetting numbering and the
	 * offset makes every new search start at the first page.
	 */
	public void onClick$btnSearch(Event e)
	{
		indexSearch = 1;
		offset = 0;
		search();
	}
	
	/**
	 * Builds the navigation arguments for the view, edit and delete pages by reloading the holiday
	 * by id. If the engine returns null the map stays empty, and callers still add their title and
	 * navigate. The date is formatted with the application date format, and the whole Holiday
	 * object is passed too.
	 */
	private Map<String, Object> getArgs(UUID holidayId) throws DraritorException
	{
		HolidayEngine holidayEngine = (HolidayEngine) ContextHelper.getApplicationContext().getBean("holidayEngine");
		Map<String, Object> args = new HashMap<String, Object>();
		Holiday holiday = holidayEngine.loadHolidayDetail(holidayId);
		if (holiday != null) 
		{
			SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
			
			args.put("holidayId", holiday.getHolidayId());
			args.put("holidayDate", sdf.format(holiday.getHolidayDate()));
			args.put("holidayDescription", holiday.getHolidayDescription());
			args.put("holiday", holiday);
		}
		return args;
	}
	
	/**
	 * Creates the renderer for Holiday rows. Its columns are the running number, the date (a link
	 * when the view privilege is held, a plain label otherwise), the description, and an actions
	 * cell with edit and delete links per privilege. A Space separates edit from delete only when
	 * edit is shown.
	 */
	protected SerializableRowRenderer createGridRowRenderer() 
	{
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 1865638433374336072L;

			@Override
			public void render(Row row, Object data) throws Exception 
			{
				renderDataRow(row, (Holiday) data);
			}
			
			private void renderDataRow(Row row, Holiday holiday)
			{
				// The id is captured final for the click listeners, which reload the holiday at
				// click time rather than using this row's object.
				final UUID id = holiday.getHolidayId();
				Date holidayDate = holiday.getHolidayDate();
				
				SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
				
				// The post-increment shows the current number and advances the counter for the
				// next row.
				new Label(indexSearch++ + "").setParent(row);
				
				if (SecurityContextHelper.checkPrivilege(HOLIDAY_VIEW)) 
				{
					A code = new A(sdf.format(holidayDate));
					code.addEventListener("onClick", new SerializableEventListener() {
						private static final long serialVersionUID = 2790420113762256587L;
	
						public void onEvent(Event event) throws Exception 
						{
							String eventName = event.getName();
							
							// The listener is registered for onClick, so this check passes for
							// that event and ignores any other name.
							if (eventName.equals(Events.ON_CLICK)) 
							{
								Map<String, Object> args;
								args = getArgs(id);
								args.put("title", CommonFns.getLabel("lbl.foundation.holidaysettings.viewtitle"));
								navigateTo(ResourceBundle.getBundle(FOUNDATION).getString("zul.foundationHolidaySettingsView"), args, winFoundationHolidaySettingsSearch);
							}
						}
					});
					code.setParent(row);
				} else 
				{
					new Label(sdf.format(holidayDate)).setParent(row);
				}
				
				new Label(holiday.getHolidayDescription()).setParent(row);
				
				Div div = new Div();
				if (SecurityContextHelper.checkPrivilege(HOLIDAY_UPDATE)) 
				{
					A edit = new A(CommonFns.getLabel("lbl.common.edit"));
					edit.addEventListener("onClick", new SerializableEventListener() {
						private static final long serialVersionUID = -8799778212478108643L;
	
						public void onEvent(Event event) throws Exception 
						{
							String eventName = event.getName();
							
							if (eventName.equals(Events.ON_CLICK)) 
							{
								Map<String, Object> args;
								args = getArgs(id);
								args.put("title", CommonFns.getLabel("lbl.foundation.holidaysettings.edittitle"));
								navigateTo(ResourceBundle.getBundle(FOUNDATION).getString("zul.foundationHolidaySettingsEdit"), args, winFoundationHolidaySettingsSearch);
							}
						}
					});
					edit.setParent(div);
					div.appendChild(new Space());
				}
				
				if (SecurityContextHelper.checkPrivilege(HOLIDAY_DELETE)) 
				{
					A delete = new A(CommonFns.getLabel("lbl.common.delete"));
					delete.addEventListener("onClick", new SerializableEventListener() {
						private static final long serialVersionUID = 1550818462034055651L;

						public void onEvent(Event event) throws Exception
						{
							String eventName = event.getName();
							
							if (eventName.equals(Events.ON_CLICK)) 
							{
								Map<String, Object> args;
								args = getArgs(id);
								// The parent window's confirm-delete composer goes to the confirm
								// page under the key composer.
								args.put("composer", parent.getConfirmDeleteComposer());
								args.put("title", CommonFns.getLabel("lbl.foundation.holidaysettings.deleteconfirmtitle"));
								navigateTo(ResourceBundle.getBundle(FOUNDATION).getString("zul.foundationHolidaySettingsConfirm"), args, winFoundationHolidaySettingsSearch);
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
	 * Runs a query from the current offset with the selected year and the description filter,
	 * resets the pager to its first page with the new total, and replaces the grid model. An empty
	 * year means none was chosen, which selects searchAll and countHolidayAll instead of the
	 * year-filtered calls.
	 */
	protected void search()
	{
		int totalSize = 0;
		
		String year = "";
		if (cmbByYear.getSelectedIndex() != -1) 
		{
			// The item value is the Integer year set in getYears; it becomes a string here and is
			// parsed back to an int below.
			year = cmbByYear.getSelectedItem().getValue().toString(); 
		}
		
		List<Holiday> list = null;
		
		try
		{
			if (year.equals("")) 
			{
				HolidayEngine holidayEngine = (HolidayEngine) ContextHelper.getApplicationContext().getBean("holidayEngine");
				list = holidayEngine.searchAll(txtByDescription.getValue(), offset, limit);
				totalSize = holidayEngine.countHolidayAll(txtByDescription.getValue());
			} else 
			{
				HolidayEngine holidayEngine = (HolidayEngine) ContextHelper.getApplicationContext().getBean("holidayEngine");
				list = holidayEngine.search(Integer.parseInt(year), txtByDescription.getValue(), offset, limit);
				totalSize = holidayEngine.countHoliday(Integer.parseInt(year), txtByDescription.getValue());
			}
		}  catch (DraritorException e) 
		{
			// On failure the error is logged and shown, and the result grid is left as it was.
			logger.error(e.getMessage(), e);
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[]{}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winFoundationHolidaySettingsSearch);
			return;
		}
		
		// The pager takes its total from the count query, so it shows total divided by limit,
		// rounded up, pages; for example 23 records with limit 10 gives 3 pages.
		paging.setPageSize(limit);
		paging.setTotalSize(totalSize);
		paging.setParent(divSearchResult);
		paging.addEventListener(ZulEvents.ON_PAGING, new OnPagingEventListener());
		paging.setActivePage(0);
		paging.setDetailed(true);
		
		// Replacing the model makes the grid render again through the renderer, numbering rows
		// from indexSearch.
		modelList = new ListModelList(list);
		gridSearchResult.setModel(modelList);
		
		divSearchResult.setVisible(true);
	}
	
	/**
	 * Turns a page change into an offset and reloads that page; for example limit 10 and active
	 * page 2 (zero-based) gives offset 20, showing records 21 to 30.
	 */
	public final class OnPagingEventListener implements SerializableEventListener {
		private static final long serialVersionUID = 6131830765566400142L;
		
		public void onEvent(Event event) throws Exception {
			
			if (event instanceof PagingEvent) {
				PagingEvent pe = (PagingEvent) event;
				int pageNo = pe.getActivePage();
				offset = limit * pageNo;
				refreshModel(offset);
			}
		}
	}
	
	/**
	 * Reloads one page at the given offset with the current filters. Unlike search(), it leaves
	 * the pager's active page alone and only updates the total, so the pager keeps showing the
	 * page the user picked.
	 */
	@SuppressWarnings("unchecked")
	void refreshModel(int offset){
		HolidayEngine holidayEngine = (HolidayEngine) ContextHelper.getApplicationContext().getBean("holidayEngine");
		// Set before the model changes so the rendered rows are numbered from offset + 1; offset
		// 20 starts at 21.
		indexSearch = offset + 1;
		modelList.clear();

		String year = "";
		if (cmbByYear.getSelectedIndex() != -1) 
		{
			year = cmbByYear.getSelectedItem().getValue().toString(); 
		}
		
		List<Holiday> list = null;
		int totalSize = 0; 

		try
		{
			if (year.equals("")) 
			{
				list = holidayEngine.searchAll(txtByDescription.getValue(), offset, limit);
				totalSize = holidayEngine.countHolidayAll(txtByDescription.getValue());
			} else 
			{
				list = holidayEngine.search(Integer.parseInt(year), txtByDescription.getValue(), offset, limit);
				totalSize = holidayEngine.countHoliday(Integer.parseInt(year), txtByDescription.getValue());
			}
		}  catch (DraritorException e) 
		{
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[]{}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winFoundationHolidaySettingsSearch);
			return;
		}
		
		paging.setTotalSize(totalSize);
		
		modelList = new ListModelList(list);
		gridSearchResult.setModel(modelList);
	}
	
	/**
	 * Reads the page size from the records-per-page system parameter; if the lookup throws, the
	 * error is logged and the default of 10 is kept.
	 */
	private int getRecordSize() 
	{
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		int size = 10;
		try 
		{
			SysParam sysParam = refEngine.getSysParamById(SysParamId.RECORD_PER_PAGE);
			size = Integer.valueOf(sysParam.getParamValue());
		} catch (DraritorException e) 
		{
			logger.error(e.getMessage(), e);
		}
		
		return size;
	}
	
	
	/**
	 * Closes the active window on the application desktop.
	 */
	public void onClick$btnCancel(Event e)
	{
		((DefaultDesktop) SessionManager.getAppDesktop()).closeActiveWindow();
	}
}
