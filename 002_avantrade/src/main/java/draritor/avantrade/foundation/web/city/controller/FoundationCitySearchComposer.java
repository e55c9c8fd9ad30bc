/*
 * Runs the city search screen, a ZK composer. After composition it registers its window with the
 * enclosing search main window, reads the page size and installs a row renderer. The search button
 * stores a total count, then search() loads the first page and wires the paging bar; a page change
 * reloads rows through refreshModel. Each row shows a running number, state name, code, name and
 * privilege-gated links that load the city through getArgs and open the view, edit or
 * delete-confirm window. The fields indexSearch, offSet, limit and countCity carry paging state
 * between these calls.
 */
package draritor.avantrade.foundation.web.city.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonSearchComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.City;
import draritor.avantrade.foundation.model.domain.State;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.CityEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.ArrayList;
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
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Space;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

public class FoundationCitySearchComposer extends CommonSearchComposer {
	private static final Logger logger = LogManager.getLogger(FoundationCitySearchComposer.class);

	private static final long serialVersionUID = -4867262356982368713L;
	
	private Window winCitySearch;
	private AbstractMainWindowSearch parent;
	
	private static final String FOUNDATION = "foundation";
	
	private static final String CITY_VIEW = "CITY_VIEW";
	private static final String CITY_UPDATE = "CITY_UPDATE";
	private static final String CITY_DELETE = "CITY_DELETE";
	
	private Textbox txtCityName;
	/**
	 * Number printed in the next rendered row; the renderer post-increments it, so it must be
	 * reset before each model load.
	 */
	private int indexSearch;
	/**
	 * Row offset of the page being shown, set by the paging listener and read by refreshModel's
	 * query.
	 */
	private int offSet;
	/**
	 * Page size, read once at compose time from the system parameters.
	 */
	private int limit;
	private Paging paging;
	/**
	 * Total matching cities, set only by the search button and reused as the paging total on every
	 * page change.
	 */
	private int countCity;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// Casts without a check, so this window must be placed directly inside an
		// AbstractMainWindowSearch; the registration on the next line lets the view, edit and
		// delete windows return here through getWinSearch.
		parent = (AbstractMainWindowSearch) winCitySearch.getParent();
		parent.setWinSearch(winCitySearch);
		limit = getRecordSize();
		// modelList, gridSearchResult and divSearchResult are inherited; the model starts empty
		// until a search runs.
		modelList = new ListModelList();
		gridSearchResult.setRowRenderer(createGridRowRenderer());
	}
	


/**************************************************************************************
	HANDLERS HERE
 **************************************************************************************/
	
	/**
	 * On btnSearch Click: counts the matching cities, then runs the search.
	 */
	public void onClick$btnSearch(Event e){
		// Restarts numbering at 1 and the offset at the first page for a new search.
		indexSearch = 1;
		offSet = 0;
		try{
			@SuppressWarnings("resource")
			CityEngine cityEngine = (CityEngine) ContextHelper.getApplicationContext().getBean("cityEngine");
			// A blank or whitespace-only name counts all cities; otherwise the untrimmed text is
			// passed to the name count. The count is narrowed from long to int for the paging bar.
			if(txtCityName.getValue().trim().isEmpty()){
				countCity = (int)cityEngine.countCityAll();
			}else{
				countCity = (int)cityEngine.countCityByName(txtCityName.getValue());		
			}
		}catch(DraritorException e1){
    		// On a lookup failure a notification window opens, countCity keeps its previous value,
    		// and the search below still runs.
    		Map<String, Object> args = new HashMap<String, Object>();
    		args.put("title", CommonFns.getLabel("msg.common.systemerror"));
    		args.put("Notification", MessageHelper.getMessage(e1.getCode()));
    		navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winCitySearch );
		}
		search();
	}
	
	/**
	 * create Maps Args for the city view, edit and delete windows
	 */
	private Map<String, Object> getArgs(UUID cityId){
		// Collects the city's state name, id, code, name, status text and the City object itself
		// for the detail windows.
		Map<String, Object> args = new HashMap<String, Object>();
		try{
			@SuppressWarnings("resource")
			ReferenceLookupEngine engineRef = (ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
			@SuppressWarnings("resource")
			CityEngine cityEngine = (CityEngine) ContextHelper.getApplicationContext().getBean("cityEngine");
			City city = cityEngine.loadCitydetail(cityId);
			String stateCode = city.getStateCode();
			State state = engineRef.getStateByCode(stateCode);
			args.put("cmbStateName", state.getStateName());
			args.put("cityId", city.getCityId());
			args.put("cityCode", city.getCityCode());
			args.put("cityName", city.getCityName());
			// Status is compared as a short against the Active code; any other value is shown as
			// Inactive.
			if(city.getStatus().shortValue() == Status.Active.getCode()){
				args.put("rdStatus", "Active");
			}else{
				args.put("rdStatus", "Inactive");
			}
			
			args.put("city", city);
	        
		}catch(DraritorException e){
    		// On failure the partly filled map is replaced by the error map, which is what gets
    		// returned; callers still add their title and open their window with it.
    		args = new HashMap<String, Object>();
    		args.put("title", CommonFns.getLabel("msg.common.systemerror"));
    		args.put("Notification", MessageHelper.getMessage(e.getCode()));
    		navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winCitySearch );
		}
		return args;
	}
	
	
	
/**************************************************************************************
	ROW 
 **************************************************************************************/
	protected SerializableRowRenderer createGridRowRenderer() {
		// Column order per row is number, state name, code, city name, action links. Each click
		// builds its arguments again at click time, so details reflect the city as stored then.
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -1364951523252890039L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (City) data);
			}

			private void renderDataRow(Row row, final City city){
				// Numbering follows render order: after paging to page 2 with limit 10,
				// indexSearch starts at 21, so the first row reads 21.
				new Label((indexSearch++)+"").setParent(row);
				String stateCode = city.getStateCode();

				try{
					@SuppressWarnings("resource")
					ReferenceLookupEngine engineRef = (ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
					State state = engineRef.getStateByCode(stateCode);
					new Label(state.getStateName()).setParent(row);
				}catch(DraritorException e){
		    		Map<String, Object> argError = new HashMap<String, Object>();
		    		argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
		    		argError.put("Notification", MessageHelper.getMessage(e.getCode()));
		    		navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winCitySearch );
				}
				final String cityCode = city.getCityCode();
				// Users with the view privilege get the code as a link to the view window; others
				// get plain text.
				if(SecurityContextHelper.checkPrivilege(CITY_VIEW)){
					A code = new A(cityCode);
					code.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
						private static final long serialVersionUID = 4564699627555961814L;

						@Override
						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
							if(eventName.equals(Events.ON_CLICK)){
								Map<String, Object> args = getArgs(city.getCityId());
								args.put("title", CommonFns.getLabel("lbl.city.viewtitle"));
				        		navigateTo(ResourceBundle.getBundle(FOUNDATION).getString("zul.cityView"), args, winCitySearch );
							}
						}
					});
					code.setParent(row);
				}else{
					new Label(cityCode).setParent(row);
				}
				new Label(city.getCityName()).setParent(row);
				
				Div div = new Div();
				// The Space spacer is added only after an edit link, so a delete link alone has no
				// leading gap.
				if(SecurityContextHelper.checkPrivilege(CITY_UPDATE)){
					A edit = new A(CommonFns.getLabel("lbl.common.edit"));
					edit.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

						private static final long serialVersionUID = -2507161574306246842L;

						@Override
						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
							if(eventName.equals(Events.ON_CLICK)){

								Map<String, Object> args = getArgs(city.getCityId());
								args.put("title", CommonFns.getLabel("lbl.city.edittitle"));
				        		navigateTo(ResourceBundle.getBundle(FOUNDATION).getString("zul.cityEdit"), args, winCitySearch );
							}
						}
					});
					edit.setParent(div);
					div.appendChild(new Space());
				}
				
				if(SecurityContextHelper.checkPrivilege(CITY_DELETE)){
					A delete = new A(CommonFns.getLabel("lbl.common.delete"));
					delete.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
						private static final long serialVersionUID = 6386737431479898433L;
						@Override
						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
							if(eventName.equals(Events.ON_CLICK)){
								
								Map<String, Object> args =  getArgs(city.getCityId());
								// Passes the parent's delete-confirmation composer so the confirm
								// window can carry out the delete.
								args.put("composer", parent.getConfirmDeleteComposer());
								args.put("title", CommonFns.getLabel("lbl.city.deletetitle"));
				        		navigateTo(ResourceBundle.getBundle(FOUNDATION).getString("zul.cityConfirm"), args, winCitySearch);
							}
						}
					});
					delete.setParent(div);
				}
				div.setParent(row);
				
			}
		};
	}
	
/**************************************************************************************
	PAGGING
 **************************************************************************************/

	public final class OnPagingEventListener implements SerializableEventListener{
		private static final long serialVersionUID = 2109226824796386372L;
		@Override
		public void onEvent(Event event) throws Exception {
			if(event instanceof PagingEvent){
				PagingEvent pe = (PagingEvent) event;
				// Active page is zero-based: page 0 gives offset 0; page 3 with limit 10 gives
				// offset 30.
				int pageNo = pe.getActivePage();
				offSet = pageNo*limit;
				refreshModel(offSet);
			}
		}
	}
	
	/**
	 * Sets numbering from the parameter, but the query reads the offSet field, which the paging
	 * listener sets to the same value just before calling.
	 */
	void refreshModel(int offset){
		indexSearch = offset+1;
		modelList.clear();
		List<City> cities = new ArrayList<City>();
		try{
			@SuppressWarnings("resource")
			CityEngine cityEngine = (CityEngine) ContextHelper.getApplicationContext().getBean("cityEngine");
			cities = cityEngine.selectCityDetailByName(txtCityName.getValue(), offSet, limit);
		}catch(DraritorException e){
    		Map<String, Object> args = new HashMap<String, Object>();
    		args.put("title", CommonFns.getLabel("msg.common.systemerror"));
    		args.put("Notification", MessageHelper.getMessage(e.getCode()));
    		navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winCitySearch );
		}
		// Keeps the total from the last search click; the count is not re-read on page change.
		paging.setTotalSize(countCity);
		modelList = new ListModelList(cities);
		gridSearchResult.setModel(modelList);
	}
	
/**************************************************************************************
	Function
 **************************************************************************************/
	
	/**
	 * Loads the first page of results and sets up the paging.
	 */
	protected void search(){
		// Always loads offset 0 using the raw textbox value, and keeps an empty list if the lookup
		// fails.
		List<City> cities = new ArrayList<City>();
		try{
			@SuppressWarnings("resource")
			CityEngine cityEngine = (CityEngine) ContextHelper.getApplicationContext().getBean("cityEngine");
			cities = cityEngine.selectCityDetailByName(txtCityName.getValue(), 0, limit);
		}catch(DraritorException e){
    		Map<String, Object> argError = new HashMap<String, Object>();
    		argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
    		argError.put("Notification", MessageHelper.getMessage(e.getCode()));
    		navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winCitySearch );
		}
		paging.setTotalSize(countCity);
		paging.setPageSize(limit);
	    paging.setActivePage(0);
	    paging.setDetailed(true);
	    paging.addEventListener("onPaging", new OnPagingEventListener());
	    // Attaches the paging bar under the result area, which becomes visible only once the first
	    // page is set.
	    paging.setParent(divSearchResult);
		modelList = new ListModelList(cities);
		gridSearchResult.setModel(modelList);
		divSearchResult.setVisible(true);
	}
	
	
	/**
	 * Records per page from the system parameters, 10 if it cannot be read.
	 */
	@SuppressWarnings("resource")
	private int getRecordSize(){
		// Used when the parameter lookup throws DraritorException. A non-numeric value throws
		// NumberFormatException, which is not caught here.
		int size = 10;
		try{
			ReferenceLookupEngine engineRef = (ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
			SysParam sysParam = engineRef.getSysParamById(SysParamId.RECORD_PER_PAGE);
			size = Integer.valueOf(sysParam.getParamValue());				
		}catch(DraritorException e){
			logger.error(e.getMessage(), e);
		}
		
		return size;
	}
	

}
