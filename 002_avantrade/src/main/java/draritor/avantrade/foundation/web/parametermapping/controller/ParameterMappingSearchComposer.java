/*
 * Drives the parameter-mapping search page. Two linked dropdowns pick a mapping type and a
 * category, a search fills a paged grid, and each grid row links to the view and edit pages. On
 * compose it fills the type list, then the category list for the first type, and reads the page
 * size from a system parameter. Search and paging both query the engine with the current dropdown
 * values plus offset and limit. They share indexSearch so that row numbers continue across pages.
 * Add hands the chosen type and category to the create page.
 */
package draritor.avantrade.foundation.web.parametermapping.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonSearchComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.ParameterCategories;
import draritor.avantrade.foundation.model.domain.ParameterMapping;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ParameterMappingEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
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
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.A;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

public class ParameterMappingSearchComposer extends CommonSearchComposer{

   private static final long serialVersionUID = 7313711161150996735L;
   private static final Logger logger = LogManager.getLogger(ParameterMappingSearchComposer.class);

   private Window winParameterMappingSearch;
   private MainWinParameterMappingSearch parent;
   private Listbox cmbParameterType;
   private Listbox cmbSelectCategory;
   private Label errCommonError;

   /**
    * Running row number shown in the first grid column. A new search sets it to 1 and a page
    * change sets it to offset + 1, and the renderer then advances it once per row.
    */
   private int indexSearch;
	
   /*search paging*/
   private Paging paging;
   /**
    * First record of the current page, computed as limit times the zero-based page number.
    */
   private int offset;
   /**
    * Rows per page, read once on compose from the record-per-page system parameter.
    */
   private int limit;
   
   /*option search*/
   private String mappingType;
   /**
    * Filters last sent to the engine; each query overwrites both from the dropdowns, using null
    * when nothing is selected.
    */
   private String categoryId;

   /**
    * Renders each ParameterMapping as a row number, a mapping-code link to the view page, the
    * source description, a status label and an edit link. Both links call getArgs when clicked, so
    * the record is fetched again by mapping code at that moment. A status matching neither code
    * adds no status cell.
    */
   protected SerializableRowRenderer createGridRowRenderer() {
       return new SerializableRowRenderer() {
           private static final long serialVersionUID = 4116282663357547817L;
           public void render(Row row, Object data) throws Exception {
               renderDataRow(row, (ParameterMapping) data);
           }
           private void renderDataRow(Row row, final ParameterMapping parameterMapping) throws DraritorException {
          	   // Post-increment shows the current number and then moves the counter on. For
          	   // example, a page whose counter starts at 11 shows 11, 12 and 13 on its first three
          	   // rows.
          	   new Label(indexSearch++ + "").setParent(row);
          	   
          	   final A code = new A(parameterMapping.getMappingCode());
        	   code.addEventListener("onClick", new SerializableEventListener(){
 					private static final long serialVersionUID = -2342321271208389106L;
 					@Override
 					public void onEvent(Event event) throws Exception {
 						String eventName = event.getName();
 						if (eventName.equals("onClick")){
 							navigateTo(ResourceHelper.getFoundationResource("zul.parameterMappingTabView"), getArgs(parameterMapping.getMappingCode()), winParameterMappingSearch);
 						}
 					}
        	   });
        	   code.setParent(row);
          	   new Label(parameterMapping.getSourceDescription()).setParent(row);
         	   
          	   if (parameterMapping.getStatus().shortValue() == Status.Active.getCode()){
          		   new Label (Status.Active.getLabel()).setParent(row);
               }else if (parameterMapping.getStatus().shortValue() == Status.Inactive.getCode()){
               	   new Label (Status.Inactive.getLabel()).setParent(row);
          	   }

          	   A edit = new A(CommonFns.getLabel("lbl.common.edit"));
          	   edit.addEventListener("onClick", new SerializableEventListener(){
					private static final long serialVersionUID = 3602823417905350290L;
					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals("onClick")){
							navigateTo(ResourceHelper.getFoundationResource("zul.parameterMappingTabEdit"), getArgs(parameterMapping.getMappingCode()), winParameterMappingSearch);
						}
					}
          	   });
          	   edit.setParent(row);
           }
       };
   }
	
   /**
    * Fetches one page at the current offset plus the total count, resets the pager to its first
    * page and shows the results. A DraritorException from either engine call is only logged. The
    * grid then shows whatever list was fetched, with a total of 0 if the count did not complete.
    */
   protected void search() {
       ParameterMappingEngine parameterMappingEngine = (ParameterMappingEngine) ContextHelper.getApplicationContext().getBean("FoundationParameterMappingEngine");
       int totalSize = 0;
       mappingType = null;
       if (cmbParameterType.getSelectedIndex() != -1){
       mappingType = cmbParameterType.getSelectedItem().getValue().toString();
       }
       categoryId = null;
       if (cmbSelectCategory.getSelectedIndex() != -1){	 
       categoryId = cmbSelectCategory.getSelectedItem().getValue().toString();
       }
       List<ParameterMapping> list = new ArrayList<ParameterMapping>();
       try {
       	   list = parameterMappingEngine.searchParameterMappings(mappingType, categoryId, offset, limit);
       	   totalSize = (int) parameterMappingEngine.selectCountParameterMappingForPage(mappingType, categoryId);
           } catch (DraritorException e) {
        	    logger.error(e.getMessage(), e);
           }
        // paging, divSearchResult, gridSearchResult and modelList are not declared here; they come
        // from CommonSearchComposer.
        paging.setPageSize(limit);
        paging.setTotalSize(totalSize);
        paging.setParent(divSearchResult);
        paging.addEventListener("onPaging", new OnPagingEventListener());
        // Page 0 matches the offset of 0 that the search button sets before calling this method.
        paging.setActivePage(0);
        paging.setDetailed(true);
        modelList = new ListModelList(list);
        gridSearchResult.setModel(modelList);
        divSearchResult.setVisible(true);
    }

    @Override
    public void doAfterCompose(Component comp) throws Exception {
    	super.doAfterCompose(comp);
    	parent = (MainWinParameterMappingSearch) winParameterMappingSearch.getParent();
    	parent.setWinSearch(winParameterMappingSearch);
    	getParameterCategories();
    	cmbParameterType.setSelectedIndex(0);
    	getSelectCategory();
    	cmbSelectCategory.setSelectedIndex(0);
    	limit = getRecordSize();
    	modelList = new ListModelList();
       	gridSearchResult.setRowRenderer(createGridRowRenderer());
    }
    
    /**
     * Fills the mapping-type dropdown, using the mapping type as both the item value and its
     * label. On an engine error it navigates to the common notification page, and the loop then
     * runs over the empty list.
     */
    private void getParameterCategories(){
    	ParameterMappingEngine parameterMappingEngine = (ParameterMappingEngine) ContextHelper.getApplicationContext().getBean("FoundationParameterMappingEngine");
    	List<ParameterCategories> parameterCategories = new ArrayList<ParameterCategories>();
    	try {
			parameterCategories = parameterMappingEngine.getMappingTypes();
		} catch (DraritorException e) {
			   Map<String, Object> argError = new HashMap<String, Object>();
		       argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
		       argError.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));
	           navigateTo(ResourceHelper.getUtResource("zul.commonNotify"), argError, winParameterMappingSearch);
		}
        for (ParameterCategories pc : parameterCategories){
	        Listitem listitem = new Listitem();
	        listitem.setValue(pc.getMappingType());
	        listitem.setLabel(pc.getMappingType());
	        listitem.setParent(cmbParameterType);
    	}
	}
    
    /**
     * Loads the categories for the selected mapping type, or for null when no type is selected. It
     * adds them with the category id as value and the name as label. Items are only appended,
     * never cleared here, which is why the type-change handler clears the list first.
     */
    private void getSelectCategory() throws DraritorException
    {
    	List<ParameterCategories> categories = null;
    	if (cmbParameterType.getSelectedIndex() != -1){
    		ParameterMappingEngine parameterMappingEngine = (ParameterMappingEngine) ContextHelper.getApplicationContext().getBean("FoundationParameterMappingEngine");
            categories = parameterMappingEngine.getSelectCategory((String)cmbParameterType.getSelectedItem().getValue());
        } else {
        	ParameterMappingEngine parameterMappingEngine = (ParameterMappingEngine) ContextHelper.getApplicationContext().getBean("FoundationParameterMappingEngine");
        	String selectedType = null;
            categories = parameterMappingEngine.getSelectCategory(selectedType);
    	}
    	for(ParameterCategories cat : categories){
	        Listitem listitem = new Listitem();
	        listitem.setValue(cat.getCategoryId());
	        listitem.setLabel(cat.getCategoryName());
	        listitem.setParent(cmbSelectCategory);
    	}
        // Selects the first category so a search or Add right after loading has a category to use.
        cmbSelectCategory.setSelectedIndex(0);
        
    }
    
    /**
     * Falls back to 10 rows when the system parameter lookup throws DraritorException. A value
     * that is not a number makes Integer.valueOf throw NumberFormatException, which is not caught
     * here.
     */
    private int getRecordSize() {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		int size=10;
	        try {
	                SysParam sysParam =  refEngine.getSysParamById(SysParamId.RECORD_PER_PAGE);
	                size = Integer.valueOf(sysParam.getParamValue());
	        } catch (DraritorException e) {
	                logger.error(e.getMessage(), e);
	        }
	       return size;
	}

    public void onClick$btnSearch(Event e) {
    	indexSearch=1;//initialize search result data number to 1.
    	// An offset of 0 pairs with search() putting the pager back on its first page.
    	offset = 0;
        search();
    }
    
    public void onClick$btnAdd(Event e){
    	// Add needs both a type and a category selected. Otherwise the type, the category id and
    	// the category name are passed on, and ParameterMappingCreateComposer reads categoryId
    	// from them.
    	if (cmbParameterType.getSelectedIndex() == -1 || cmbSelectCategory.getSelectedIndex() == -1){ 
    		errCommonError.setVisible(true);
    		errCommonError.setValue("please select Mapping Type and Category");
    		Clients.scrollIntoView(errCommonError);
    	}else{
    		Map<String, Object> args = new HashMap<String, Object>();
    		args.put("mappingType", cmbParameterType.getSelectedItem().getValue().toString());
    		args.put("categoryId", cmbSelectCategory.getSelectedItem().getValue().toString());
    		args.put("categoryName", cmbSelectCategory.getSelectedItem().getLabel());
    		navigateTo(ResourceHelper.getFoundationResource("zul.parameterMappingCreate"), args, winParameterMappingSearch);
    	}
    }
    
    /**
     * class/listener untuk actual pagging function
     */
    public final class OnPagingEventListener implements SerializableEventListener {
		private static final long serialVersionUID = -2597729732223418373L;

		@Override
		public void onEvent(Event event) throws Exception {
            // Only a PagingEvent carries a page number. For example, page 2 (zero-based) with a
            // limit of 10 gives an offset of 20, so records 21 to 30 are fetched.
            if (event instanceof PagingEvent) {
                PagingEvent pe = (PagingEvent) event;
                int pageNo = pe.getActivePage();
                ParameterMappingSearchComposer.this.offset = ParameterMappingSearchComposer.this.limit * pageNo;
                ParameterMappingSearchComposer.this.refreshModel(ParameterMappingSearchComposer.this.offset);
            }
        }
    }
    
    /**
     * method untuk membuat & menyimpan model
     * @param offset
     */
    void refreshModel(int offset) {
    	// Fetches the page at the given offset with the current dropdown values. Unlike search, it
    	// leaves the pager's active page and listeners as they are and updates only the total
    	// size, so the pager stays on the page the user clicked.
    	ParameterMappingEngine parameterMappingEngine = (ParameterMappingEngine) ContextHelper.getApplicationContext().getBean("FoundationParameterMappingEngine");
    	
        // For example, an offset of 20 numbers the page's rows from 21.
        this.indexSearch=offset + 1; //models index number based on current clicked page.
        modelList.clear();

        mappingType = null;
        if (cmbParameterType.getSelectedIndex() != -1){
           mappingType = cmbParameterType.getSelectedItem().getValue().toString();
        }
        categoryId = null;
        if (cmbSelectCategory.getSelectedIndex() != -1){	 
           categoryId = cmbSelectCategory.getSelectedItem().getValue().toString();
        }
        List<ParameterMapping> list = new ArrayList<ParameterMapping>();
        int totalSize = 0;

        try {
        	    list = parameterMappingEngine.searchParameterMappings(mappingType, categoryId, offset, limit);
        	    totalSize = (int) parameterMappingEngine.selectCountParameterMappingForPage(mappingType, categoryId);	    
            } catch (WrongValueException e) {
                logger.error(e.getMessage(), e);
            } catch (DraritorException e) {
                logger.error(e.getMessage(), e);
            }
            /** Be sure to re-set totalSize */
            this.paging.setTotalSize(totalSize);

            this.modelList = new ListModelList(list);
            this.gridSearchResult.setModel(this.modelList);
    }
    
    /**
     * Builds the arguments for the view and edit pages from two engine lookups by mapping code:
     * the mapping record and its category. It passes both the single values, under the create
     * flow's source and destination names, and the whole objects. Engine errors propagate to the
     * link's click listener.
     */
    public Map<String, Object> getArgs(String mappingCode) throws DraritorException{
    	ParameterMappingEngine parameterMappingEngine = (ParameterMappingEngine) ContextHelper.getApplicationContext().getBean("FoundationParameterMappingEngine");
    	Map<String, Object> args = new HashMap<String, Object>();
    	args.put("mappingCode", mappingCode);
    	ParameterMapping parameterMapping = parameterMappingEngine.getParameterMappingByMappingCode(mappingCode);
    	ParameterCategories parameterCategories = parameterMappingEngine.getParameterCategoriesByMappingCode(mappingCode);
    	args.put("mappingType", parameterCategories.getMappingType());
    	args.put("category", parameterCategories.getCategoryName());
    	args.put("mappingValue", parameterMapping.getDestinationValue());
    	args.put("mappingDescription", parameterMapping.getDestinationDescription());
    	args.put("avantradeValue", parameterMapping.getSourceValue());
    	args.put("avantradeDescription", parameterMapping.getSourceDescription());
    	args.put("status", parameterMapping.getStatus());
    	args.put("parameterMapping", parameterMapping);
    	args.put("parameterCategories", parameterCategories);
    	return args;
    }
    
    /**
     * Clears the category list before refilling it, because getSelectCategory only appends items.
     * The first category of the new type is then selected.
     */
    public void onSelect$cmbParameterType(Event e) throws DraritorException{
    	cmbSelectCategory.getItems().clear();
    	getSelectCategory();
    }
}
