/*
 * Manages the corporate identification grid, where each CustomerId is added or edited through the
 * Search identification dialog. The dialog reports back through doAfterAddPersonalIdentification
 * with an index, where -1 means a new entry. The renderer numbers rows with indexSearch and
 * captures each row's model index for its edit and delete links, so the counter is reset to 0
 * whenever the model changes. Each row shows the ID number, the owner name, a fixed type text, the
 * issued date and the two links.
 */
package draritor.avantrade.foundation.web.customer.controller;

import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.util.Search;
import draritor.avantrade.foundation.model.domain.CustomerId;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Div;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Space;

public class FoundationCorporateIdentificationComposer extends CommonGridComposer implements
	FoundationCustomerAddIdentificationInterface {

	private static final long serialVersionUID = 1257255401291888997L;

	private Div divCommonCustomerCorporateIdentificationCreate;
	
	/**
	 * Render-time counter: its value when a row is drawn becomes that row's model index, and it is
	 * incremented at the end of renderDataRow.
	 */
	private int indexSearch;
	
	public void onClick$btnAddCorpIdentification(Event e){
		Map<String, Object> arg = new HashMap<String, Object>();
		CustomerId object = new CustomerId();
		arg.put("caller", this);
		// -1 tells the callback to append rather than replace.
		arg.put("ind", -1);
		Search.addPersonalIdentification(divCommonCustomerCorporateIdentificationCreate,
				arg, object);
	}
	@Override
	public void doAfterAddPersonalIdentification(Integer ind, CustomerId object) {
		// A null index carries no position, so nothing changes.
		if (ind == null)
			return;
		
		if (ind.intValue() == -1){
			// New entries without an ID number are dropped; edits are stored as returned.
			if (object.getIdNumber() != null){
				indexSearch = 0;
				this.modelList.add(object);
				this.gridResult.setModel(this.modelList);
			}
		}
		else {
			// Replaces in place; for example, editing the second row sends ind 1 and overwrites
			// model index 1.
			this.modelList.set(ind, object);
			this.gridResult.setModel(this.modelList);
			this.indexSearch = 0;
		}
	}
	
	@Override
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer(){
			private static final long serialVersionUID = -5745872001323217689L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row,(CustomerId)data);
			}
			
			private void renderDataRow(Row row, CustomerId ci){
				final int idx = indexSearch;
				Label labelIdNo = new Label(ci.getIdNumber());
				labelIdNo.setParent(row);
				Label labelName = new Label(ci.getIdOwnerName());
				labelName.setParent(row);
				Label labelType = new Label("TYPE");
				labelType.setParent(row);
				// When there is no date, an empty label is still added so every row has the same
				// number of cells as there are columns.
				if (ci.getIssuedDate() != null){
					Label labelDate = new Label(ci.getIssuedDate().toString());
					labelDate.setParent(row);
				}
				else{
					Label labelDate = new Label("");
					labelDate.setParent(row);
				} 
				
				Div div = new Div();
				A edit = new A (CommonFns.getLabel("lbl.common.edit"));
				edit.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
					private static final long serialVersionUID = -5626637295493669356L;
					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
                        if (eventName.equals(Events.ON_CLICK)){
                        	CustomerId cb = (CustomerId) modelList.get(idx);
                        	
                        	Map<String, Object> args = new HashMap<String, Object>();
                    		args.put("caller", FoundationCorporateIdentificationComposer.this);
                    		// Passing the row's index sends the callback to its replace branch
                    		// instead of appending.
                    		args.put("ind", idx);
        					Search.addPersonalIdentification(divCommonCustomerCorporateIdentificationCreate, args, cb);
                        }
					}
				});
				edit.setParent(div);
				Space space = new Space();
				div.appendChild(space);
				A delete = new A (CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
					private static final long serialVersionUID = -1945210705900029072L;
					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
                        if (eventName.equals(Events.ON_CLICK)){
                        	ListModelList lml = (ListModelList) gridResult.getModel();
                        	// Removes by the index captured at render time, then sets the model
                        	// again so the remaining rows are redrawn.
                        	lml.remove(idx);
    						gridResult.setModel(lml);
                        	indexSearch = 0;
    						
                        }
					}

				});
				delete.setParent(div);
				div.setParent(row);
				indexSearch++;
	        }
            
			
			
		};
	}

}
