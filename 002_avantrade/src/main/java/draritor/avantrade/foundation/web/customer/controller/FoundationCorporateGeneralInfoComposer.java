/*
 * Drives the corporate general-info form: an entity group grid and an RO code textbox, both filled
 * from Search dialogs that get this composer as "caller". doAfterCompose binds an empty model to
 * grdEntityGroup and hides the grid. The add button opens a dialog, and
 * doAfterAddPersonalEntityGroup appends the objects it returns and shows the grid. Each row shows
 * a running number taken from indexTable and a delete link. That link removes the row at the model
 * index captured when the row was drawn.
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

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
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

public class FoundationCorporateGeneralInfoComposer extends CommonComposer implements
		FoundationCustomerAddEntityGroupInterface, FoundationCustomerSearchROCodeInterface {
	private static final long serialVersionUID = 3086760512083693675L;
	private static final Logger log = LogManager.getLogger(FoundationCorporateGeneralInfoComposer.class);
	/**
	 * Backs grdEntityGroup; the add callback appends to it, and each delete link fetches it back
	 * through the grid.
	 */
	private ListModelList entityModelList;
	/**
	 * Running row counter for the renderer: a row takes the current value as its model index and
	 * shows value+1. It must be 0 before a full re-render, or the numbers and the delete targets
	 * drift.
	 */
	private int indexTable; 
	
	private Grid grdEntityGroup;
	private Textbox txtRoCode;
	private Div divCommonCustomerCorporateGeneralInfoCreate;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		log.debug("doAfterCompose");

		this.entityModelList = new ListModelList();
		this.grdEntityGroup.setModel(this.entityModelList);
		this.grdEntityGroup.setRowRenderer(createEntityGroupRowRenderer());
		// Stays hidden until at least one entity group is present; the delete handler hides it
		// again when the model empties.
		this.grdEntityGroup.setVisible(false);
	}

	
	public void onClick$btnEntityGroupAdd (Event e){
		Map<String, Object> arg = new HashMap<String, Object>();
		List<Object> objects = new ArrayList<Object>();
		// Reset so that rows drawn after the dialog returns are numbered from 1 again.
		this.indexTable = 0;
		arg.put("caller", this);
		Search.addPersonalEntityGroup(divCommonCustomerCorporateGeneralInfoCreate,
				arg, objects);
		
	}
	
	@Override
	public void doAfterAddPersonalEntityGroup(List<Object> objects) {
		this.entityModelList.addAll(objects);
		this.grdEntityGroup.setModel(this.entityModelList);
		this.grdEntityGroup.setVisible(true);
	}
	
	public void onClick$btnSearchRoCode (Event e){
		Map<String, Object> arg = new HashMap<String, Object>();
		Sales sales = new Sales();
		arg.put("caller", this);
		Search.searchROCode(divCommonCustomerCorporateGeneralInfoCreate, arg, sales);
	}
	
	@Override
	public void doAfterSearchROCode(Sales sales) {
		// A Sales with no code leaves the current text in txtRoCode unchanged.
		if (sales.getSalesCode() !=null){
			this.txtRoCode.setValue(sales.getSalesCode());
		}		
		
	}
	
	public void onClick$btnAssess (Event e){
	}
	
	public void onClick$btnPrintAssesment (Event e){
	}

	private SerializableRowRenderer createEntityGroupRowRenderer() {
		
		return new SerializableRowRenderer(){
			private static final long serialVersionUID = -9215301687658498254L;
			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row,data);
			}
			
			private void renderDataRow(Row row, Object object){
				// Example: with three rows rendered from a reset counter, the rows get idx 0, 1
				// and 2 and show the labels 1, 2 and 3.
				final int idx = indexTable;
				new Label((++indexTable)+"").setParent(row);
				new Label("XXXXX").setParent(row);
				A delete = new A (CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
					private static final long serialVersionUID = -4674645379909895282L;
					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
                        if (eventName.equals(Events.ON_CLICK)){
                        	ListModelList lml = (ListModelList) grdEntityGroup.getModel();
                        	lml.remove(idx);
                        	// After removing idx 1 of three rows, the counter goes back to 0
                        	// before the model is set again. The two remaining rows can then show
                        	// 1 and 2 with idx 0 and 1.
                        	indexTable = 0;
                        	if (lml.getSize() == 0)
                        		grdEntityGroup.setVisible(false);
    						grdEntityGroup.setModel(lml);
                        }
					}

				});
				delete.setParent(row);
	        }
			
		};
	}
}
