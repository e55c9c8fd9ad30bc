/*
 * Runs the create-mode personal general-info form, which holds an entity-group grid backed by an
 * in-memory list model and an RO code textbox. The add and search buttons pass Search a map that
 * carries this composer under "caller". The doAfter callbacks then take the results back: entities
 * are appended to the model, and a sales code is copied into the textbox. The row renderer numbers
 * rows from the shared indexTable counter and gives each row a delete link that removes its entry
 * by the position taken at render time. The assess and print handlers do nothing.
 */
package draritor.avantrade.foundation.web.customer.controller;

import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.Search;
import draritor.avantrade.foundation.model.domain.Sales;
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
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;

/**
 * Composer untuk Customer General Info - Personal pada Create Mode
 *
 */
public class FoundationPersonalGeneralInfoComposer extends CommonComposer implements FoundationCustomerAddEntityGroupInterface, FoundationCustomerSearchROCodeInterface {

    private static final long serialVersionUID = 3086760512083693675L;
    private ListModelList entityModelList;
    /**
     * Row counter shared by the renderer and the delete listeners. Each rendered row takes the
     * current value as its zero-based model index and shows that value plus one.
     */
    private int indexTable;
    private Grid grdEntityGroup;
    private Textbox txtRoCode;
    private Div divCommonCustomerPersonalGeneralInfoCreate;

    /**
     * Do After Compose
     */
    @Override
    public void doAfterCompose(Component comp) throws Exception {
    	super.doAfterCompose(comp);
        entityModelList = new ListModelList();
        grdEntityGroup.setModel(entityModelList);
        grdEntityGroup.setRowRenderer(createEntityGroupRowRenderer());
        // The model starts empty, so the grid stays hidden until the first entities arrive.
        grdEntityGroup.setVisible(false);
    }
	
    /**
     * on Click Entity Group Add
     */
    public void onClick$btnEntityGroupAdd(Event e) {
        Map<String, Object> arg = new HashMap<String, Object>();
        arg.put("caller", this);

        List<Object> objects = new ArrayList<Object>();
        // Resetting here makes the next render pass number rows from 1 again.
        indexTable = 0;
        Search.addPersonalEntityGroup(divCommonCustomerPersonalGeneralInfoCreate, arg, objects);
    }

    /**
     * Do After Add Entity
     */
    @Override
    public void doAfterAddPersonalEntityGroup(List<Object> objects) {
        // Appends after the existing entries rather than replacing them. An empty list adds
        // nothing but still shows the grid.
        entityModelList.addAll(objects);
        grdEntityGroup.setModel(entityModelList);
        grdEntityGroup.setVisible(true);
    }

    /**
     * on Click Search RO Code
     */
    public void onClick$btnSearchRoCode(Event e){
        Map<String, Object> arg = new HashMap<String, Object>();
        arg.put("caller", this);
        Sales sales = new Sales();
        Search.searchROCode(divCommonCustomerPersonalGeneralInfoCreate, arg, sales);
    }

    /**
     * Do After Search RO Code
     */
    @Override
    public void doAfterSearchROCode(Sales object) {
        // A null sales code keeps the current textbox value. A null object throws a
        // NullPointerException here.
        if (object.getSalesCode()!=null){
            txtRoCode.setValue(object.getSalesCode());
        }
    }

    /**
     * on Click Assess
     */
    public void onClick$btnAssess(Event e) {
    }
    
    /**
     * on Click Print Assesment
     */
    public void onClick$btnPrintAssesment(Event e) {
    }
	
    /**
     * Method untuk membuat rendenrer Row
     */        
    private SerializableRowRenderer createEntityGroupRowRenderer() {
        return new SerializableRowRenderer() {
            private static final long serialVersionUID = 6376518930072350425L;

            @Override
            public void render(Row row, Object data) throws Exception {
                renderDataRow(row,data);
            }

            private void renderDataRow(Row row,Object object) {            	
            	// Takes the index before incrementing. For example, a counter of 2 gives this row
            	// idx 2 and the label "3", then leaves the counter at 3.
            	int idx = indexTable;
            	new Label(++indexTable+"").setParent(row);
            	new Label("XXXXX").setParent(row);
            	A delete = new A(CommonFns.getLabel("lbl.common.delete"));
        	     delete.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
    				private static final long serialVersionUID = -7815266970526414658L;

    				@Override
    				public void onEvent(Event event) throws Exception {
    					String eventName = event.getName();
    					if (eventName.equals(Events.ON_CLICK)) {
    						ListModelList lml = (ListModelList) grdEntityGroup.getModel();
    						// Removes by the index taken when the row was rendered. The counter is
    						// then reset so numbering restarts at 1, and the grid is hidden once
    						// the list is empty, as it was after compose.
    						lml.remove(idx);
    						indexTable = 0;
    						if (lml.getSize() == 0) {
    							grdEntityGroup.setVisible(false);
    						}							
    						grdEntityGroup.setModel(lml);
    					}
    				}
    			});
        	     delete.setParent(row);
            }
        };
    }
}
