/*
 * Lists exchange rates by month and year, fetching one page at a time. doAfterCompose fills the
 * month listbox from the Month enum and preselects the current month. It fills the year listbox
 * from the past-year and future-year system parameters and reads the page size. A search resets
 * the counters, asks the engine for the total count and the first page, and binds the result to
 * the grid. Paging events refetch only the requested page. Each row gets a running number, and
 * view, edit and delete links appear only for users with the matching privilege; each link
 * navigates with arguments built by getArgs.
 */
package draritor.avantrade.foundation.web.exchangerate.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonSearchComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.Month;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.ExchangeRate;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ExchangeRateEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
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
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

public class FoundationExchangeRateSearchComposer extends CommonSearchComposer {

	private static final Logger logger = LogManager.getLogger(FoundationExchangeRateSearchComposer.class); 

	private static final long serialVersionUID = 6104133221615784260L;	
	private Window winExchangeRateSearch;
	
	private MainWinFoundationExchangeRateSearch parent;
	private static final String FOUNDATION = "foundation";
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	/**
	 * Shared by all instances; the pattern comes from the format.decimal.nom entry of the fi
	 * resource and formats the value column.
	 */
	private static final NumberFormat numberFormatDecimal = new DecimalFormat(ResourceHelper.getFiResource(NOMINAL_FORMAT_PROPERTIES));
	private Listbox ltbByMonth, ltbByYear;
	/**
	 * Running row number shown in the first column; it is set to 1 on a new search and to offset +
	 * 1 on paging, then goes up by one for each rendered row.
	 */
	private int indexSearch;
	/**
	 * Zero-based record offset of the current page, e.g. active page 2 with limit 10 gives 20.
	 */
	private int offSet;
	private int limit;
	/**
	 * Filter values sent to the engine; each is 0 when its listbox has no selection.
	 */
	int year, month;
	private Paging paging;
	int countExchangeRate;
	/**
	 * Application date format used for the date link text and the dateLabel argument.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
	private static final String EXRT_VIEW = "EXCHANGE_RATE_VIEW";
	private static final String EXRT_UPDATE = "EXCHANGE_RATE_UPDATE";
	private static final String EXRT_DELETE = "EXCHANGE_RATE_DELETE";
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		final ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		
		this.parent = (MainWinFoundationExchangeRateSearch) winExchangeRateSearch
				.getParent();
		parent.setWinSearch(winExchangeRateSearch);
		// Must be set before any search, since the engine calls and the pager both use limit.
		limit = getRecordSize();
		
		this.modelList = new ListModelList();
		// The renderer is set once here; search and refreshModel only replace the model.
		gridSearchResult.setRowRenderer(createGridRowRenderer());		
		
		// Pattern "M" gives the month number without padding, 1 to 12, to compare with
		// Month.getCode.
		SimpleDateFormat sdf = new SimpleDateFormat("M");
		sdf.format(Calendar.getInstance().getTimeInMillis());
		String stringMonth = sdf.format(Calendar.getInstance().getTimeInMillis());
		int monthNow = Integer.parseInt(stringMonth);
		
		Month[] monthList = Month.values();
		for (int i=0; i<monthList.length; i++){	
			Month month = monthList[i];
			
			Listitem monthItem = new Listitem(month.toString(),month);
			monthItem.setParent(ltbByMonth);
			
			if(month.getCode() == monthNow)
				monthItem.setSelected(true);
		}
		
		SysParam sysParam = null;
		
		try {
			// If this lookup fails, sysParam stays null and no past or current year items are
			// added.
			sysParam = engineRef.getSysParamById(SysParamId.NUMBER_OF_PAST_YEAR);
		} catch (DraritorException e) {
			logger.error(e.getMessage(),e);
		}
		
		SimpleDateFormat sdformat = new SimpleDateFormat("yyyy");
		sdformat.format(Calendar.getInstance().getTimeInMillis());		
		String stringYear = sdformat.format(Calendar.getInstance().getTimeInMillis());
		int yearNow = Integer.parseInt(stringYear);
		
		if(sysParam != null){
			int paramValue = Integer.parseInt(sysParam.getParamValue());

			Calendar cal = Calendar.getInstance();
			int yearValue = 0, year = 0;

			// Adds years oldest first, ending with the current year; with a parameter of 2 and
			// current year Y, the items are Y-2, Y-1 and Y.
			for (int i = paramValue; i>=0; i--) {
				year = cal.get(Calendar.YEAR);
				yearValue = year - i;
				
				Listitem listitem = new Listitem();
				listitem.setValue(yearValue);
				listitem.setLabel(yearValue + "");
				listitem.setParent(ltbByYear);
				
				if (year == yearNow){
					listitem.setSelected(true);
				}
			}
		}
		
		try {
			sysParam = engineRef.getSysParamById(SysParamId.NUMBER_OF_FUTURE_YEAR);
		} catch (DraritorException e) {
			logger.error(e.getMessage(),e);
		}
		
		int paramValue = 0;
		
		if(sysParam != null){
			paramValue = Integer.parseInt(sysParam.getParamValue());
		}
		
		Calendar cal = Calendar.getInstance();
		int yearValue = 0, year = 0;
		
		// Appends future years after the current one; with a parameter of 3 the items are Y+1 to
		// Y+3, and 0 adds none.
		for (int i = 1; i<=paramValue; i++) {
			year = cal.get(Calendar.YEAR);
			yearValue = year + i;
			
			Listitem listitem = new Listitem();
			listitem.setValue(yearValue);
			listitem.setLabel(yearValue + "");
			listitem.setParent(ltbByYear);		
		}
	}
	
	/**
	 * Loads the record by id and packs its fields for the view, edit and delete pages; if loading
	 * throws, the error is only logged and an empty map is returned. The edit and delete handlers
	 * replace the title set here, and the view link keeps it.
	 */
	public Map<String, Object> getArgs(UUID id) {
		ExchangeRateEngine exchangeRateEngine = (ExchangeRateEngine) ContextHelper.getApplicationContext().getBean("exchangerateEngine");
		
		ExchangeRate exchangeRate = null;
		try {
			exchangeRate = exchangeRateEngine.loadExchangeRateDetail(id);
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}
		
		Map<String, Object> arg = new HashMap<String, Object>();
		
		if(exchangeRate != null){
			arg.put("exchangeRateId", exchangeRate.getExchangeRateId());
			arg.put("date", exchangeRate.getExchangeRateDate());			
			arg.put("dateLabel", sdf.format(exchangeRate.getExchangeRateDate()));
			arg.put("currency", exchangeRate.getCurrency());
			arg.put("value", exchangeRate.getValue());
			arg.put("title", CommonFns.getLabel("lbl.foundation.exchangerate.delete"));
			arg.put("exchangeRate", exchangeRate);
		}
		
		return arg;
	}
	
	
	/**
	 * Cells per row, in order: the running number, the date link (only with the view privilege),
	 * the currency, the formatted value, and a div holding the edit and delete links, each shown
	 * per privilege.
	 */
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {			
			
			private static final long serialVersionUID = 8229760293788078591L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (ExchangeRate)data);
			}
			
			private void renderDataRow(Row row, final ExchangeRate exchangeRate){
				// Only the id is captured, so each click loads the record afresh through getArgs
				// instead of using the rendered object.
				final UUID id = exchangeRate.getExchangeRateId();
				
				// Post-increment: this row shows the current number and the next row gets one
				// more.
				new Label(indexSearch++ +"").setParent(row);				
				
				Date exchangeRateDate = exchangeRate.getExchangeRateDate();				
				
				if (SecurityContextHelper.checkPrivilege(EXRT_VIEW)){				
					A code = new A(sdf.format(exchangeRateDate));
					
					code.addEventListener("onClick", new SerializableEventListener() {							
						private static final long serialVersionUID = 9220783051331212893L;

						@Override
						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
							if(eventName.equals("onClick")){							
								navigateTo(
									ResourceHelper.getFoundationResource("zul.exchangeRateView"), getArgs(id), winExchangeRateSearch);
							}
						}
					});
					
					code.setParent(row);
				}
				
				new Label(exchangeRate.getCurrency()).setParent(row);
				new Label(numberFormatDecimal.format(exchangeRate.getValue())).setParent(row);
				
				Div div = new Div();
				if (SecurityContextHelper.checkPrivilege(EXRT_UPDATE)){
					A edit = new A(CommonFns.getLabel("lbl.common.edit"));
					edit.addEventListener("onClick", new SerializableEventListener() {
						private static final long serialVersionUID = 3197205961065664207L;
						@Override
						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
							if(eventName.equals("onClick")){		
								
								Map<String, Object> args = getArgs(id);
								// Replaces the title from getArgs with the edit title.
								args.put("title", CommonFns.getLabel("lbl.foundation.exchangerate.titleedit"));
								navigateTo(
										ResourceBundle.getBundle(FOUNDATION).getString("zul.exchangeRateEdit"), 
										args, winExchangeRateSearch);
							}
						}
					});		
					edit.setParent(div);
					// Separates the edit link from the delete link.
					div.appendChild(new Space());
				}
				
				if (SecurityContextHelper.checkPrivilege(EXRT_DELETE)){
					A delete = new A(CommonFns.getLabel("lbl.common.delete"));
					delete.addEventListener("onClick", new SerializableEventListener() {
						private static final long serialVersionUID = 2328332600403626973L;
						@Override
						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
							if(eventName.equals("onClick")){			
								Map<String, Object> args = getArgs(id);
								// The delete page receives the parent's delete confirm composer
								// through its arguments.
								args.put("composer", parent.getConfirmDeleteComposer());
								args.put("title", CommonFns.getLabel("lbl.foundation.exchangerate.deletetitle"));
								navigateTo(
										ResourceBundle.getBundle(FOUNDATION).getString("zul.exchangeRateConfirm"), 
										args, winExchangeRateSearch);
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
	 * Resets numbering, offset and count so a new search starts on page one at row 1.
	 */
	public void onClick$btnSearch(Event e) {
		indexSearch = 1;
		offSet = 0;
		countExchangeRate = 0;
		
		search();
	}	
	
	protected void search(){
		ExchangeRateEngine exchangeRateEngine = (ExchangeRateEngine) ContextHelper.getApplicationContext().getBean("exchangerateEngine");	
		
		// Filters are read afresh from the listboxes on every search.
		if(ComponentValidation.isSelected(ltbByMonth)){
			Month monthVal = (Month) ltbByMonth.getSelectedItem().getValue();
			month = monthVal.getCode();
		} else {
			month = 0;
		}								
		
		if(ComponentValidation.isSelected(ltbByYear)){
			year = (Integer) ltbByYear.getSelectedItem().getValue();	
		} else {
			year = 0;
		}
		
		try {
			// If counting throws, countExchangeRate keeps the 0 set by onClick$btnSearch.
			countExchangeRate = (int) exchangeRateEngine.countExchangeRate(month, year);
		} catch (DraritorException e1) {
			logger.error(e1.getMessage(), e1);
		}		
		
		List<ExchangeRate> exchangeRates = new ArrayList<ExchangeRate>();
		
		try {
			// On failure the empty list remains, so the grid shows no rows.
			exchangeRates = exchangeRateEngine.searchExchangeRate(month, year, offSet, limit);
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}
		
		paging.setTotalSize(countExchangeRate);
		paging.setPageSize(limit);
		// Puts the pager back on its first page, matching the offset of 0.
		paging.setActivePage(0);		
		paging.setDetailed(true);
		
		paging.addEventListener("onPaging", new OnPagingEventListener());
		paging.setParent(divSearchResult);

		// Builds a new model and binds it, rather than filling the existing modelList.
		modelList = new ListModelList(exchangeRates);
		gridSearchResult.setModel(modelList);
		divSearchResult.setVisible(true);	 
	}
	
	/**
	 * Turns the chosen page into a record offset, e.g. active page 3 with limit 10 gives offSet
	 * 30, then reloads that page.
	 */
	public final class OnPagingEventListener implements SerializableEventListener {
		private static final long serialVersionUID = 2431109598832688887L;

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
	 * Refetches one page using the current listbox selections, without recounting or touching the
	 * pager; numbering restarts at offset + 1, e.g. 31 for offset 30.
	 */
	void refreshModel(int offset){
		ExchangeRateEngine exchangeRateEngine = (ExchangeRateEngine) ContextHelper.getApplicationContext().getBean("exchangerateEngine");		

		indexSearch = offset + 1;
		
		modelList.clear();
		
		if(ComponentValidation.isSelected(ltbByMonth)){
			Month monthVal = (Month) ltbByMonth.getSelectedItem().getValue();
			month = monthVal.getCode();
		} else {
			month = 0;
		}		
		
		if(ComponentValidation.isSelected(ltbByYear)){
			year = (Integer) ltbByYear.getSelectedItem().getValue();	
		} else {
			year = 0;
		}			
			
		List<ExchangeRate> exchangeRates = new ArrayList<ExchangeRate>();
		
		try {
			// Reads the offSet field, which the paging listener sets to the same value just before
			// calling this method.
			exchangeRates = exchangeRateEngine.searchExchangeRate(month, year, offSet, limit);
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}

		modelList = new ListModelList(exchangeRates);
		gridSearchResult.setModel(modelList);
		divSearchResult.setVisible(true);					
	}
	
	/**
	 * Returns the default 10 when the lookup throws a DraritorException.
	 */
	private int getRecordSize(){
		ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		
		int size = 10;
		
		try {
			// The parameter value must be a number string; e.g. "20" gives pages of 20 rows.
			SysParam sysParam = engineRef.getSysParamById(SysParamId.RECORD_PER_PAGE);
			
			size = Integer.valueOf(sysParam.getParamValue());
			
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}
		
		return size;
	}
}
