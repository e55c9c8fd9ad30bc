/*
 * Keeps an in-memory grid of CustomerBeneficiary entries inside
 * divCommonCustomerPersonalBeneficiaryEdit. Add and edit both call Search.addPersonalBeneficiary
 * with this composer as caller and a row index. The form reports back through
 * doAfterAddPersonalBeneficiary, which appends to or replaces an entry in the inherited modelList
 * and rebinds gridResult. Row links locate their entry by a position read from the shared
 * indexSearch counter. The counter returns to 0 whenever the model changes, so each new render
 * numbers rows from 0.
 */
package draritor.avantrade.foundation.web.customer.controller;

import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.Search;
import draritor.avantrade.foundation.model.domain.CustomerBeneficiary;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.SimpleDateFormat;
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

public class FoundationPersonalBeneficiaryEditComposer extends CommonGridComposer implements FoundationAddBeneficiaryCallerInterface{

	private static final long serialVersionUID = 1257255401291888997L;
	private Div divCommonCustomerPersonalBeneficiaryEdit;
	/**
	 * Rows drawn so far in the current render pass; each row's edit and delete links keep the
	 * value read when that row was drawn.
	 */
	private int indexSearch;
	
	public void onClick$btnAdd(Event e) {
		Map<String,Object> arg = new HashMap<String, Object>();
		arg.put("caller", this);
		// -1 asks the callback to append rather than replace.
		arg.put("index", -1);

		CustomerBeneficiary object = new CustomerBeneficiary();
				
		Search.addPersonalBeneficiary(divCommonCustomerPersonalBeneficiaryEdit,arg,object);
		
	}

	/**
	 * A negative index appends the entry only if its name is not null, so a new nameless entry is
	 * discarded. Otherwise the entry at idx is replaced in place; for example, idx 0 replaces the
	 * first row.
	 */
	@Override
	public void doAfterAddPersonalBeneficiary(int idx, CustomerBeneficiary cb) {
		if(idx < 0){
			if(cb.getBeneficiaryName()!=null){
				indexSearch = 0;
				modelList.add(cb);
				gridResult.setModel(modelList);
			}
		}else if(idx>=0){
			modelList.set(idx, cb);
			gridResult.setModel(modelList);
			indexSearch = 0;
		}
	}
	
	@Override
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			
			private static final long serialVersionUID = 706661128679905761L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CustomerBeneficiary)data);
			}

			private void renderDataRow(Row row, CustomerBeneficiary cb) {
				// position of this row in the model, counted in render order
				final int idx = indexSearch;
				SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
				
				new Label(cb.getBeneficiaryName()).setParent(row);
				// The literal TYPE fills the second column, and also the third when the birth date
				// is null.
				new Label("TYPE").setParent(row);				
				if (cb.getBirthDate()!=null){
					new Label(sdf.format(cb.getBirthDate())).setParent(row);
				}else{
					new Label("TYPE").setParent(row);
				}
				
				Div div = new Div();
				final A edit = new A(CommonFns.getLabel("lbl.common.edit"));
				edit.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
					private static final long serialVersionUID = 5040742067363347360L;

					@Override
					public void onEvent(Event event) throws Exception {

						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {

							// Reads the entry by the captured position when clicked and hands it
							// to the form with that index, so the save comes back as a
							// replacement.
							CustomerBeneficiary cb = (CustomerBeneficiary) modelList.get(idx);
							Map<String,Object> argData = new HashMap<String,Object>();
							argData.put("caller", FoundationPersonalBeneficiaryEditComposer.this);
							argData.put("index", idx);

							
							Search.addPersonalBeneficiary(divCommonCustomerPersonalBeneficiaryEdit, argData,cb);
					
						}
					}
				});
				edit.setParent(div);
				
				div.appendChild(new Space());
								
				final A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

					private static final long serialVersionUID = 1632493138902702765L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {
							// Removes by captured position, rebinds, and restarts numbering. For
							// example, deleting row 0 of two leaves one entry, which is drawn next
							// as row 0.
							ListModelList lml = (ListModelList) gridResult.getModel();
							lml.remove(idx);
							gridResult.setModel(lml);

							indexSearch = 0;
						}
					}
				});
				delete.setParent(div);
				
				div.setParent(row);
				
				// One step per drawn row, so the next row gets the following position.
				indexSearch++;
			}
		};
	}

}
