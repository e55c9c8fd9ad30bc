/*
 * Country search screen that lists results page by page. doAfterCompose registers with the parent
 * search window, reads the page size and installs the row renderer. Search counts the matching
 * rows once, choosing the count query by which fields are filled, and then search() fetches the
 * first page and configures the Paging. Each paging event computes a new offset and calls
 * refreshModel, which fetches only that page and reuses the stored count. Rendered rows carry view
 * and edit links, depending on privileges, that load the full record through getArgs and open the
 * matching page. Engine errors send the user to the notify page.
 */
package draritor.avantrade.foundation.web.country.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonSearchComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.Country;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.CountryEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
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

public class CountryListComposer extends CommonSearchComposer {

    private static final Logger logger = LogManager.getLogger(CountryListComposer.class);
	private static final long serialVersionUID = 1865168360290483423L;
	private Window winCountryList;
    private AbstractMainWindowSearch parent;
    /**
     * Running row number shown in the first column. It is reset before each fetch and advanced
     * once per rendered row.
     */
    private int indexSearch;

    private Textbox txtCountryCode;
    private Textbox txtCountryName;
    /**
     * Zero-based index of the first record on the current page: the page number times limit.
     */
    private int offSet;
    private int limit;
    private Paging paging;
    /**
     * Total number of matches from the last Search. Paging events reuse it, so the count is not
     * queried again when the page changes.
     */
    private int countCountry;
    
	private static final String COUNTRY_VIEW = "COUNTRY_VIEW";
	private static final String COUNTRY_UPDATE = "COUNTRY_UPDATE";
    
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		parent = (AbstractMainWindowSearch) winCountryList.getParent();
		parent.setWinSearch(winCountryList);
		
		// The page size is read once here, because every offset is a multiple of it.
		limit = getRecordSize();
		modelList = new ListModelList();
		gridSearchResult.setRowRenderer(createGridRowRenderer());
		
	}
	
    public void onClick$btnSearch(Event event) {
    	// A new search always starts from the first record, with row numbering at 1.
    	indexSearch = 1;
        offSet = 0;
        
        try {
        	CountryEngine countryEngine = (CountryEngine) ContextHelper.getApplicationContext().getBean("countryEngine");
			
			// Which count query runs depends on which trimmed fields are non-blank. For example,
			// code "FR" with a blank name calls countCountryByCode, both blank calls countCountry,
			// and both filled calls countCountryByNameAndCode with the code first.
			if (!txtCountryCode.getValue().trim().isEmpty() && txtCountryName.getValue().trim().isEmpty())
				countCountry = (int) countryEngine.countCountryByCode(txtCountryCode.getValue().trim());
			else if (!txtCountryName.getValue().trim().isEmpty() && txtCountryCode.getValue().trim().isEmpty())
				countCountry = (int) countryEngine.countCountryByName(txtCountryName.getValue().trim());
			else if (!txtCountryName.getValue().trim().isEmpty() && !txtCountryCode.getValue().trim().isEmpty())
				countCountry = (int) countryEngine.countCountryByNameAndCode(txtCountryCode.getValue().trim(), txtCountryName.getValue().trim());
			else
				countCountry = (int) countryEngine.countCountry();
			
		} catch (DraritorException je) {
			 Map <String,Object> args = new HashMap<>();
		      args.put("title",CommonFns.getLabel("msg.common.systemerror"));
		      args.put("Notification", MessageHelper.getMessage(je.getCode()));	
				navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winCountryList);
		}
        
        search();

    }

	/**
	 * Builds the argument map for the view and edit pages from a freshly loaded record. The keys
	 * rgrCountryStatus, country and countryName are read by CountryEditComposer. On an engine
	 * error it navigates to the notify page and returns that error map instead.
	 */
	public Map<String, Object> getArgs(String countryCode) {

		Map<String, Object> args = null;

		try {
			CountryEngine countryEngine = (CountryEngine) ContextHelper.getApplicationContext().getBean("countryEngine");
			Country country = countryEngine.loadCountrydetail(countryCode);

			args = new HashMap<>();
            args.put("countryCode", country.getCountryCode());
            args.put("alpha3Code", country.getAlpha3Code());
            args.put("numericCode", country.getNumericCode());
			args.put("countryName", country.getShortName());
			args.put("rgrCountryStatus", country.getStatus());
			
			// rgStatusVal is Active only for the Active code. Every other status maps to Inactive.
			if (country.getStatus() == Status.Active.getCode())
				args.put("rgStatusVal", Status.Active);
			else
				args.put("rgStatusVal", Status.Inactive);
			
			args.put("country", country);

		} catch (DraritorException je) {
			args = new HashMap<>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(je.getCode()));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winCountryList);
		}

		return args;
	}
	
	protected SerializableRowRenderer createGridRowRenderer() {
        return new SerializableRowRenderer() {

            private static final long serialVersionUID = 8587489227891703790L;

            @Override
            public void render(Row row, Object data) throws Exception {
                renderDataRow(row, (Country) data);
            }

            private void renderDataRow(Row row, final Country country) {
            	final String countryCode = country.getCountryCode();
            	
            	// The post-increment shows the current number and then advances it, so a page
            	// starting at offset 20 is numbered 21, 22 and so on.
            	new Label(indexSearch++ + "").setParent(row);
				// Without COUNTRY_VIEW the code appears as plain text with no link to the view
				// page.
				if (SecurityContextHelper.checkPrivilege(COUNTRY_VIEW)) {
					A code = new A(countryCode); 
					code.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

						private static final long serialVersionUID = 8071850248128220703L;

						@Override
						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
							if (eventName.equals(Events.ON_CLICK)) {
								Map<String, Object> args = getArgs(countryCode);
								args.put("title", CommonFns.getLabel("lbl.country.viewtitle"));
								navigateTo(ResourceHelper.getFoundationResource("zul.countryView"),
										args, winCountryList);
							}
						}
						
					});
					code.setParent(row);
				} else {
					new Label(countryCode).setParent(row);
				}
            	
                new Label(country.getShortName()).setParent(row);
                new Label(Status.getStatus(country.getStatus()).toString()).setParent(row);
                Div div = new Div();
				// The edit link is added only for users holding COUNTRY_UPDATE. It passes the
				// parent's edit window under "composer".
				if (SecurityContextHelper.checkPrivilege(COUNTRY_UPDATE)) {
					A edit = new A(CommonFns.getLabel("lbl.common.edit"));
					edit.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

						private static final long serialVersionUID = -360969863308186406L;

						@Override
						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
							if (eventName.equals(Events.ON_CLICK)) {
								Map<String, Object> args = getArgs(countryCode);
								args.put("title", CommonFns.getLabel("lbl.country.countryeditnotificationtitle"));
								args.put("composer", parent.getWinEdit());
								navigateTo(ResourceHelper.getFoundationResource("zul.countryEdit"), args,
										winCountryList);
							}
						}

					});
					edit.setParent(div);
				}
				// The div is attached even when it is empty, so every row keeps the same number of
				// cells.
				div.setParent(row);

            }

        };
    }
	
    protected void search() {

        try {
        	CountryEngine countryEngine = (CountryEngine) ContextHelper.getApplicationContext().getBean("countryEngine");
        	List<Country> countries = null;

        	countries = countryEngine.searchCountry(txtCountryCode.getValue(),
        			txtCountryName.getValue(),
        			offSet, limit);

            // The count and page size let Paging work out the page count. For example, 45 matches
            // at 10 per page gives 5 pages. The active page is reset to the first one.
            paging.setTotalSize(countCountry);
            paging.setPageSize(limit);
            paging.setActivePage(0);
            paging.setDetailed(true);
            paging.addEventListener("onPaging", new OnPagingEventListener());
            paging.setParent(divSearchResult);

            modelList = new ListModelList(countries);
            gridSearchResult.setModel(modelList);
            divSearchResult.setVisible(true);

        } catch (DraritorException e) {
            Map <String,Object> args = new HashMap<>();
            args.put("title",CommonFns.getLabel("msg.common.systemerror"));
            args.put("Notification", MessageHelper.getMessage(e.getCode()));
            navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winCountryList);
        }

    }

    /**
     * Paging Event Listener.
     */
    public final class OnPagingEventListener implements SerializableEventListener {

		private static final long serialVersionUID = -5978789471735557081L;

		@Override
        public void onEvent(Event event) throws Exception {
            if (event instanceof PagingEvent) {
                PagingEvent pe = (PagingEvent) event;
                int pageNo = pe.getActivePage();
                // getActivePage is zero-based, so page index 2 with a limit of 10 gives offSet 20.
                offSet = pageNo * limit;
                refreshModel(offSet);
            }
        }

    }

    /**
     * Refresh model based on {@link Paging} event
     */

    void refreshModel(int offset) {

        // Numbering restarts at offset + 1, so row numbers continue across pages instead of
        // restarting at 1.
        indexSearch = 1;
        indexSearch = offset + indexSearch;

        modelList.clear();

        List<Country> countries = new ArrayList<>();

        try {
        	CountryEngine countryEngine = (CountryEngine) ContextHelper.getApplicationContext().getBean("countryEngine");

        	countries = countryEngine.searchCountry(txtCountryCode.getValue(),
        			txtCountryName.getValue(),
        			offSet, limit);

        } catch (DraritorException e) {
            Map <String,Object> args = new HashMap<>();
            args.put("title",CommonFns.getLabel("msg.common.systemerror"));
            args.put("Notification", MessageHelper.getMessage(e.getCode()));
            navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winCountryList);
        }

        // If the engine call fails, countries stays an empty list and the grid is left showing an
        // empty page.
        paging.setTotalSize(countCountry);
        modelList = new ListModelList(countries);
        gridSearchResult.setModel(modelList);

    }
    
	/**
	 * Retrieve default SYSPARAM for record size.
	 */
	private int getRecordSize() {
		// Fallback page size kept when the system parameter lookup throws a DraritorException, which
		// is only logged.
		int size = 10;
		try {
			ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
			SysParam sysParam = refEngine.getSysParamById(SysParamId.RECORD_PER_PAGE);
			// A successful lookup replaces the fallback of 10 with the parameter's text value
			// parsed as an integer.
			size = Integer.valueOf(sysParam.getParamValue());
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}
		return size;
	}
}
