/*
 * Lists risk categories in a grid and launches the add, edit and delete flows. On compose it
 * registers its window as the parent's search window, fills a ListModelList with three fixed
 * RiskCategoryModel entries and attaches a row renderer. Each rendered row gets a running number,
 * the category fields and edit and delete links. Edit opens the edit page with the argument map
 * from getArg, while delete adds a freshly built composition grid and confirm labels to that map
 * and opens the confirm page. Both row counters are composer fields kept across renders.
 */
package draritor.avantrade.foundation.web.riskcategory.controller;

import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Column;
import org.zkoss.zul.Columns;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Hbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

@SuppressWarnings("rawtypes")
public class RiskCategorySearchComposer extends CommonComposer {
	
	private static final long serialVersionUID = 1L;
	
	private Window winRiskCategorySearch;

	private AbstractMainWindowSearch parent;	
	/**
	 * Running row number shared by every render of the main grid; it is never reset, so if the
	 * three rows are rendered again they show 4, 5 and 6 instead of 1, 2 and 3.
	 */
	private int id = 0;	
	
	private Grid grdRiskCategorySearch;
	
	public void doAfterCompose(Component c) throws Exception {
		super.doAfterCompose(c);
		
		// Here the parent only needs to be an AbstractMainWindowSearch, not a
		// MainWinRiskCategoryComposer.
		parent = (AbstractMainWindowSearch) winRiskCategorySearch.getParent();
		parent.setWinSearch(winRiskCategorySearch);
		
		ListModelList modelList = new ListModelList();
	    modelList.add(new RiskCategoryModel("aggresive", "AGGRESIVE", "100", "101", "ACTIVE", "Desc1"));
	    modelList.add(new RiskCategoryModel("moderate", "MODERATE", "20", "50", "INACTIVE", "Desc2"));
	    modelList.add(new RiskCategoryModel("conservative", "CONSERVATIVE", "10", "20", "ACTIVE", "Desc3"));
	    
	    grdRiskCategorySearch.setModel(modelList);							
		grdRiskCategorySearch.setRowRenderer(createGridRowRenderer());				
	}	
	
	/**
	 * Builds the page arguments for one category: its fields under lbl* keys, read by the edit and
	 * confirm pages, plus a "compositionData" list holding four bare Objects.
	 */
	public Map<String, Object> getArg(final RiskCategoryModel obj) {
		Map<String, Object> arg = new HashMap<String, Object>();	
		arg.put("lblRiskCategoryCode",obj.getCode());		
		arg.put("lblName",obj.getName());		
		arg.put("lblDescription",obj.getDescription());	
		arg.put("lblMinScore", obj.getMinScore());
		arg.put("lblMaxScore", obj.getMaxScore());
		arg.put("lblStatus", obj.getStatus());
		List<Object> objects = new ArrayList<Object>();
		objects.add(new Object());
		objects.add(new Object());
		objects.add(new Object());
		objects.add(new Object());
		arg.put("compositionData", objects);
								
		return arg;
	}
		
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 3768521402323136492L;
			
			@Override
			public void render(Row row, Object data) throws Exception {
				// The model only ever holds RiskCategoryModel items, so this cast holds for every
				// row of this grid.
				renderDataRow(row, (RiskCategoryModel)data);	
			}
			
			// Appends seven cells in column order: row number, name, code, min score, max score,
			// status, and an Hbox holding the edit and delete links.
			private void renderDataRow(Row row, final RiskCategoryModel RiskCategoryObj){
				Label label;
								
				// Incremented before use, so the first row rendered is numbered 1.
				id++;
				label = new Label(""+id);
				label.setParent(row);
				label = new Label(RiskCategoryObj.getName());
				label.setParent(row);
				label = new Label(RiskCategoryObj.getCode());
				label.setParent(row);			
				label = new Label(RiskCategoryObj.getMinScore());
				label.setParent(row);
				label = new Label(RiskCategoryObj.getMaxScore());
				label.setParent(row);
				label = new Label(RiskCategoryObj.getStatus());
				label.setParent(row);
												
				final Hbox hbox1 = new Hbox();
				final A edit = new A(CommonFns.getLabel("lbl.foundation.riskcategory.search.edit"));
				edit.addEventListener(Events.ON_CLICK,
						new SerializableEventListener()
						{
							private static final long serialVersionUID = 6099798567464666178L;
			
							@Override
							public void onEvent(Event event) throws Exception
							{
								String eventName = event.getName();
			
								// The listener is only registered for onClick, so this check
								// passes for every event it receives.
								if (eventName.equals(Events.ON_CLICK))
								{										
									// Edit passes the category's argument map straight to the edit
									// page, with this search window given as the current window.
									navigateTo(ResourceHelper.getFoundationResource("zul.RiskCategoryEdit"),
											getArg(RiskCategoryObj),
											winRiskCategorySearch);
								}			
							}						
					});
				
				hbox1.appendChild(edit);
				
				final A delete = new A(CommonFns.getLabel("lbl.foundation.riskcategory.search.delete"));
				delete.addEventListener(Events.ON_CLICK,
						new SerializableEventListener()
						{
							private static final long serialVersionUID = -819396404201742421L;
			
							@Override
							public void onEvent(Event event) throws Exception
							{
								String eventName = event.getName();
			
								if (eventName.equals(Events.ON_CLICK))
								{
									// Delete starts from the same per-category arguments as edit
									// and adds the display grid, composer resource and title the
									// confirm page needs.
									Map<String, Object> arg = getArg(RiskCategoryObj);
									
									// The grid is built in memory with three columns (number,
									// composition, percentage) and handed over under "grid" for
									// the confirm page to display.
									Grid grid = new Grid();
									Columns columns = new Columns();
									final Column cl1 = new Column(CommonFns.getLabel("lbl.common.no"));
									final Column cl2 = new Column(CommonFns.getLabel("lbl.foundation.riskcategory.create.composition"));
									final Column cl3 = new Column(CommonFns.getLabel("lbl.foundation.riskcategory.create.%"));
									columns.appendChild(cl1);
									columns.appendChild(cl2);
									columns.appendChild(cl3);
									grid.appendChild(columns);
									
									List<Object> objectList = new ArrayList<Object>();
									objectList.add(new Object());
									
									// A one-element list, so the grid shows a single composition
									// row.
									ListModelList compositionModelList = new ListModelList(objectList);
									grid.setRowRenderer(createGridCompositionRowRenderer());
									grid.setModel(compositionModelList);
									
									arg.put("grid", grid);
									// The resource name of the delete confirm composer goes under
									// "composer" for the confirm page.
									arg.put("composer", ResourceHelper.getFoundationResource("class.RiskCategoryDeleteConfirmComposer"));
									arg.put("confirm", CommonFns.getLabel("lbl.foundation.riskcategory.deleteconfirmtitle"));
									
									//call confirmation							
									navigateTo(ResourceHelper.getFoundationResource("zul.RiskCategoryConfirm"),
											arg, winRiskCategorySearch);			
								}
							}						
					});
				hbox1.appendChild(delete);
				hbox1.setParent(row);
			}		
		};
	}
							
	/**
	 * The add page is opened with null arguments, so it receives no category data.
	 */
	public void onClick$btnAddRiskCategory(Event e){
		navigateTo(ResourceHelper.getFoundationResource("zul.RiskCategoryAdd"),
				null, winRiskCategorySearch);
	}
	
	// Overrides the inherited close handler to do nothing
	public void onClick$btnClose(Event e){}
	
	/**
	 * Row counter for composition grids, shared by every grid this composer builds and never
	 * reset: the first delete shows row 1, and a second delete on any category shows row 2.
	 */
	private int indexSearch;
	private SerializableRowRenderer createGridCompositionRowRenderer()
	{
		return new SerializableRowRenderer()
		{
			private static final long serialVersionUID = -6927551816111382888L;			
					
			@Override
			public void render(Row row, Object data) throws Exception
			{
				renderDataRow(row, data);
			}
			
			private void renderDataRow(Row row, final Object object){
				// Pre-increment makes the first row read 1; the other two cells are fixed text.
				new Label((++indexSearch) + "").setParent(row);
				new Label("XXXXX").setParent(row);
				new Label("%%%%%").setParent(row);
			}
		};
	}				
}
