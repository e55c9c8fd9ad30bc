/*
 * Searches currencies by code and name and lists them one page at a time in a grid. A search click
 * picks a count query from the filled textboxes, stores the total in countCurrency and calls
 * search, which loads the first page, configures the paging control and shows the result area.
 * Paging events turn the page number into a row offset, and refreshModel reloads that page with
 * the same filters and total. Each row is numbered from the shared indexSearch counter and links
 * to the view or edit page only when the user holds the matching privilege. getArgs reloads the
 * currency by code to build the arguments for those pages.
 */
package draritor.avantrade.foundation.web.currency.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonSearchComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.Currency;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.CurrencyEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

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

public class FoundationCurrencyListComposer extends CommonSearchComposer {

	private static final Logger logger = LogManager.getLogger(FoundationCurrencyListComposer.class);

    private static final long serialVersionUID = -2224081665463224826L;

    private Window winCurrencyList;

    private AbstractMainWindowSearch parent;

    private static final String FOUNDATION = "foundation";

    // index search
    private int indexSearch;

    // textbox
    private Textbox txtCurrencyCode;
    
    private Textbox txtCurrencyName;

    // paging
    private int offSet;

    /**
     * Rows per page, taken from getRecordSize at compose time.
     */
    private int limit;

    private Paging paging;

    /**
     * Total match count, set only by onClick$btnSearch and reused as the paging total on every
     * later page.
     */
    private int countCurrency;

    // security
    private static final String CURR_VIEW = "CURRENCY_VIEW";

    private static final String CURR_UPDATE = "CURRENCY_UPDATE";
    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);
        parent = (AbstractMainWindowSearch) winCurrencyList.getParent();
        parent.setWinSearch(winCurrencyList);
        // The page size must be known before any search, since search and refreshModel both pass
        // it to the engine.
        limit = getRecordSize();
        modelList = new ListModelList();
        // The renderer is installed once here and renders every model later set on the grid.
        gridSearchResult.setRowRenderer(createGridRowRenderer());
    }

    /**
	 * <p>
	 * onClick Event button search
	 * </p>
	 * <p>
	 * calls function {@search()} to search currency
	 * </p>
	 * 
	 * @param event
     *            event the event
     * @throws DraritorException
     *             the exception
	 */
	public void onClick$btnSearch(Event event)
            throws DraritorException {
        // A new search restarts row numbering at 1 and the offset at the first page.
        indexSearch = 1;
        offSet = 0;
        CurrencyEngine currencyEngine = (CurrencyEngine) ContextHelper
                .getApplicationContext().getBean("currencyEngine");

        // check code and name of textbox is not empty
        if (!txtCurrencyCode.getValue().trim().isEmpty() && txtCurrencyName.getValue().trim().isEmpty()) {
        	//count only the data filtered by currency code from textbox
            countCurrency = (int) currencyEngine.countCurrencyByCode(txtCurrencyCode.getValue().trim());
        } else if (!txtCurrencyName.getValue().trim().isEmpty() && txtCurrencyCode.getValue().trim().isEmpty()){
        	//count only the data filtered by currency name from textbox
            countCurrency = (int) currencyEngine.countCurrencyByName(txtCurrencyName.getValue().trim());
        }else if (!txtCurrencyName.getValue().trim().isEmpty() && !txtCurrencyCode.getValue().trim().isEmpty()){
        	//count only the data filtered by currency name and code from textbox
        	countCurrency = (int) currencyEngine.countCurrencyByNameAndCode(txtCurrencyName.getValue().trim(),txtCurrencyCode.getValue().trim());
        }else{
        	//count all the data available
        	countCurrency = (int) currencyEngine.countCurrency();
        }
        // Exactly one of the four count queries above has run and set the paging total; for
        // example, code USD with a blank name counts with countCurrencyByCode only, and both blank
        // counts all currencies.
        search();
    }
/**
 * <p>
 * Run search
 * </p>
 * 
 * <p>
 * Enlist all the data by pagination into the grid
 * </p>
 * 
 * @see    CurrencyEngine searchCurrency
 * @see    ListModelList
 * @see    Currency
 * @see    Label
 * @see    Textbox
 * @see    Paging
 */
    protected void search() {
        try {
            CurrencyEngine currencyEngine = (CurrencyEngine) ContextHelper
                    .getApplicationContext().getBean("currencyEngine");
            // Both textbox values go to searchCurrency with the current offset and limit, and the
            // offset is 0 on a fresh search.
            List< Currency > currencies = null;
        	//get all the data filtered with code and name from textbox
        	currencies = currencyEngine.searchCurrency(txtCurrencyCode.getValue(),
        			txtCurrencyName.getValue(), offSet, limit);
        	
            // The paging control is reset to the first page with the new total; 25 matches with
            // limit 10 give three pages.
            paging.setTotalSize(countCurrency);
            paging.setPageSize(limit);
            paging.setActivePage(0);
            paging.setDetailed(true);
            // Registers the listener that reloads the grid when the user moves between pages.
            paging.addEventListener(org.zkoss.zul.event.ZulEvents.ON_PAGING,
                    new OnPagingEventListener());
            paging.setParent(divSearchResult);
            modelList = new ListModelList(currencies);
            gridSearchResult.setModel(modelList);
            divSearchResult.setVisible(true);
        } catch (DraritorException e) {
        	// A DraritorException is only logged, and since searchCurrency is the first call that
        	// can throw, the paging control and grid keep what they showed before.
        	logger.error(e.getMessage(), e);
        }
    }
 /**
   * <p>
   * OnPagingEventListener Class
   * </p>
   * 
   * <p>
   * On event with id onPaging listen to pagination buttons
   * </p>
   * 
   * @see     PagingEvent
   * @see     Event
   * @see     OnPagingEventListener
   */
    public final class OnPagingEventListener
            implements SerializableEventListener {

        private static final long serialVersionUID = 8904395269533777533L;

        @Override
        public void onEvent(Event event) throws Exception {
            // Only a PagingEvent carries a page number, so other events are ignored.
            if (event instanceof PagingEvent) {
                PagingEvent pe = (PagingEvent) event;
                int pageNo = pe.getActivePage();
                // The active page is zero-based, so page index 3 with limit 10 gives offset 30 and
                // rows numbered from 31.
                offSet = pageNo * limit;
                refreshModel(offSet);
            }
        }
    }

    /**
     * Reloads one page for the current filters; the offset argument sets the row numbering, while
     * the query uses the offSet field, which the paging listener has set to the same value.
     */
    void refreshModel(int offset) throws DraritorException {
        indexSearch = offset + 1;
        modelList.clear();
        CurrencyEngine currencyEngine = (CurrencyEngine) ContextHelper
                .getApplicationContext().getBean("currencyEngine");
        List<Currency> currencies = currencyEngine.searchCurrency(txtCurrencyCode.getValue(),
    			txtCurrencyName.getValue(), offSet, limit);
        paging.setTotalSize(countCurrency);
        modelList = new ListModelList(currencies);
        gridSearchResult.setModel(modelList);
    }

    /**
     * Reloads the currency by code instead of using the row's object, so the target page gets the
     * stored data; when nothing is found the map comes back empty and the callers still add their
     * entries and navigate.
     */
    private Map< String, Object > getArgs(
            String currencyCode) throws DraritorException {
        CurrencyEngine currencyEngine = (CurrencyEngine) ContextHelper
                .getApplicationContext().getBean("currencyEngine");
        Currency currency = currencyEngine
                .loadCurrencyDetail(currencyCode);
        Map< String, Object > args = new HashMap<>();
        if (currency != null) {
            args.put("currencyCode", currency.getCurrencyCode());
            args.put("numericCode",currency.getNumericCode());
            args.put("currencyName", currency.getCurrencyName());
            // rgStatus holds the raw status code read by the edit composer, and currency is the
            // object that composer edits.
            args.put("rgStatus", currency.getStatus());
            args.put("currency", currency);
            // rgStatusVal holds the Status constant for the same code: Active for the Active code
            // and Inactive for any other.
            if (currency.getStatus().shortValue() == Status.Active.getCode()) {
                args.put("rgStatusVal", Status.Active);
            } else {
                args.put("rgStatusVal", Status.Inactive);
            }
        }
        return args;
    }
    
    /**
	 * <p>
	 * Create Row Renderer
	 * </p>
	 * 
	 * <p>
	 * Create Grid Search Result
	 * </p>
	 * 
	 * @return renderer
	 */
    protected SerializableRowRenderer createGridRowRenderer(){
    	
    	SerializableRowRenderer renderer = new SerializableRowRenderer() {
            
    		private static final long serialVersionUID = 4183261172464943599L;
    		
    		@Override
    		public void render(Row row, Object data) throws Exception {
    			renderDataRow(row, (Currency)data);
    		}
    		
    		private void renderDataRow(Row row, Currency data) {
                // The code is kept in a final local so the click listeners below can reload this
                // currency when clicked.
                final String currencyCode = data.getCurrencyCode();
    			// The post-increment gives each row the next number, so after a reset to 21 the
    			// rows read 21, 22 and so on.
    			new Label(String.valueOf(indexSearch++)).setParent(row);
                // Without the view privilege the code is plain text and cannot open the view page.
                if (SecurityContextHelper.checkPrivilege(CURR_VIEW)) {
                    A code = new A(currencyCode);
                    code.addEventListener(Events.ON_CLICK,
                            new SerializableEventListener() {
                                private static final long serialVersionUID = 8751935959463447483L;

                                @Override
                                public void onEvent(Event event)
                                        throws Exception {
                                    String eventName = event.getName();
                                    if (eventName.equals(Events.ON_CLICK)) {
                                        Map<String, Object> args = getArgs(
                                                currencyCode);
                                        args.put("title", CommonFns.getLabel(
                                                "lbl.currency.viewtitle"));
                                        navigateTo(ResourceBundle
                                                .getBundle(FOUNDATION)
                                                .getString("zul.currencyView"),
                                                args, winCurrencyList);
                                    }
                                }
                            });
                    code.setParent(row);
                } else {
                    new Label(currencyCode).setParent(row);
                }
                new Label(data.getCurrencyName()).setParent(row);
                // The stored status code is shown as the string form of its Status constant.
                new Label(Status.getStatus(data.getStatus().shortValue()).toString())
                        .setParent(row);

                // The action cell is added even when the edit link is not, so every row has the
                // same number of cells.
                Div div = new Div();
                if (SecurityContextHelper.checkPrivilege(CURR_UPDATE)) {
                    A edit = new A(CommonFns.getLabel("lbl.common.edit"));
                    edit.addEventListener(Events.ON_CLICK,
                            new SerializableEventListener() {
                                private static final long serialVersionUID = 5682296924132668920L;

                                @Override
                                public void onEvent(Event event)
                                        throws Exception {
                                    String eventName = event.getName();
                                    if (eventName.equals(Events.ON_CLICK)) {
                                        Map<String, Object> args = getArgs(
                                                currencyCode);
                                        args.put("title", CommonFns.getLabel(
                                                "lbl.currency.edittitle"));
                                        // The edit page also receives the parent's confirm-edit
                                        // composer.
                                        args.put("composer",
                                                parent.getConfirmEditComposer());
                                        navigateTo(ResourceHelper.getFoundationResource(
                                                "zul.currencyEdit"),
                                                args, winCurrencyList);
                                    }
                                }
                            });
                    edit.setParent(div);
                }
                div.setParent(row);
            }
        };
        return renderer;
    }
    
	/**
	 * Only a DraritorException from the lookup leaves the default of 10. The parameter value must
	 * parse as an integer.
	 */
	private int getRecordSize() {
        int size = 10;
        try {
            ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
                    .getApplicationContext().getBean("ReferenceLookupEngine");
            // RECORD_PER_PAGE is the system parameter that sets how many rows each grid page
            // holds.
            SysParam sysParam = refEngine
                    .getSysParamById(SysParamId.RECORD_PER_PAGE);
            size = Integer.valueOf(sysParam.getParamValue());
        } catch (DraritorException e) {
            logger.error(e.getMessage(), e);
        }
        return size;
    }
}
