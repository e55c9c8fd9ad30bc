/*
 * Runs a pick-list dialog whose grid rows each carry a checkbox. The checked entries are appended
 * to a list that the opener passes as arg "object". A search fills modelList and shows the result
 * area. Add walks the rows alongside modelList and closes the dialog only if something was picked.
 */
package draritor.avantrade.foundation.web.sales.controller;

import draritor.avantrade.common.controller.CommonSearchComposer;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.ArrayList;
import java.util.List;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class FoundationSalesAddEntityGroupComposer extends CommonSearchComposer {

	private static final long serialVersionUID = -7636817358699906343L;

	/**
	 * The main detail window.
	 */
	private Window winCommonSalesAddEntityGroup;
	
	private Label errCheckEmpty;
	
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 6792050091144046219L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, data);
			}

			// The checkbox must be the row's first child, as onClick$btnAdd checks; the row's data
			// object is not read.
			private void renderDataRow(Row row, Object object) {
				Checkbox cb = new Checkbox();
				cb.setParent(row);
				new Label("XXXXX").setParent(row);
				new Label("XXXXX").setParent(row);
			}
		};
	}

	protected void search() {
		List<Object> list = new ArrayList<Object>();
		
		// Results are built from two fixed Customer objects rather than a query, and each search
		// replaces modelList.
		Customer br = new Customer();
		br.setCif(1L);
		br.setFirstName("Alex");
		list.add(br);
		
		br = new Customer();
		br.setCif(2L);
		br.setFirstName("Jordan");
		list.add(br);
		
		modelList = new ListModelList(list);
		
		gridSearchResult.setModel(modelList);
		
		divSearchResult.setVisible(true);
		
	}

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		modelList = new ListModelList();
		gridSearchResult.setRowRenderer(createGridRowRenderer());
	}
	
	public void onClick$btnClose(Event e) {
		winCommonSalesAddEntityGroup.setParent(null);
	}
	
	public void onClick$btnSearch(Event e) {
		search();
	}
	
	public void onClick$btnAdd(Event e) {
		// Checked items are appended to the opener's list in place, so the opener sees them after
		// the dialog closes.
		List<Object> objects = (List<Object>) arg.get("object");
		List<Row> cbList = gridSearchResult.getRows().getChildren();
		boolean flag = false;
		// Row x is paired with model entry x, which assumes the grid shows every model entry in
		// order.
		for(int x = 0; x < modelList.getSize(); x++) {
			Row row = cbList.get(x);
			Component child = row.getFirstChild();
			if(child instanceof Checkbox) {
				Checkbox cb = (Checkbox) child;
				if(cb.isChecked()) {
					objects.add(modelList.get(x));
					flag = true;
				}
				
			}
			
		}
		// Closes only when at least one item was added; otherwise it shows the empty-selection
		// error and stays open.
		if(flag) {
			winCommonSalesAddEntityGroup.onClose();
			
		} else {
			errCheckEmpty.setVisible(true);
		}
	}
}
