/*
 * Offers a sales-code picker that fills two textboxes supplied by the opener. The search click
 * calls search(), the renderer draws a radio, a row number, the code and the name for each entry,
 * and the add click finds the checked radio and copies that row's code and name into the opener's
 * textboxes before detaching the window.
 */
package draritor.avantrade.foundation.web.customer.controller;

import draritor.avantrade.common.controller.CommonSearchComposer;
import draritor.avantrade.foundation.model.domain.Sales;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.ArrayList;
import java.util.List;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class FoundationSearchRoCodeComposer extends CommonSearchComposer{

	private static final long serialVersionUID = 6902398858041904022L;
	
	private Window winCommonSearchSalesCode;
	/**
	 * Row-number counter, pre-incremented by the renderer, so numbering starts at 1 from its
	 * initial 0.
	 */
	private int indexSearch;

	@Override
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer(){
			private static final long serialVersionUID = 2018902319758031892L;
			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row,(Sales) data);
			}
			private void renderDataRow(Row row, Sales sales){
				
				Radio radio = new Radio();
				// The radio must stay the row's first child, because onClick$btnAdd reads
				// getFirstChild() to find the checked row.
				radio.setParent(row);
				new Label(++indexSearch + "").setParent(row);
				new Label(sales.getSalesCode()).setParent(row);
				new Label(sales.getSalesName()).setParent(row);
			}
		};		
	}

	// Fills the result grid with fixed sample entries
	@Override
	protected void search() {
		List<Sales> list = new ArrayList<Sales>();
		Sales sl = new Sales();
		sl.setSalesCode("SL001");
		sl.setSalesName("Spyro");
		list.add(sl);
		
		sl = new Sales();
		sl.setSalesCode("SL002");
		sl.setSalesName("Riku");
		list.add(sl);
		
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
	public void onClick$btnSearch(Event e){
		search();
	}
	public void onClick$btnCancel(Event e){
		// Closes by detaching the window from its parent.
		winCommonSearchSalesCode.setParent(null);
	}
	public void onClick$btnAdd(Event e){
		Textbox tbCode = (Textbox) arg.get("txtSalesCode");
		Textbox tbName = (Textbox) arg.get("txtSalesName");
		// Scans the rendered rows for the first checked radio; -1 remains when none is checked or
		// no rows exist yet.
		int selected = -1;
		if (gridSearchResult.getRows() != null) {
			List<?> rows = gridSearchResult.getRows().getChildren();
			for (int i = 0; i < rows.size(); i++) {
				if (((Radio) ((Row) rows.get(i)).getFirstChild()).isChecked()) {
					selected = i;
					break;
				}
			}
		}
		// Returns without changes when nothing is checked or the row index lies outside the model.
		if (selected < 0 || selected >= modelList.getSize()) {
			return;
		}
		Sales sales = (Sales) modelList.get(selected);
		tbCode.setValue(sales.getSalesCode());
		tbName.setValue(sales.getSalesName());
		winCommonSearchSalesCode.setParent(null);
	}
}
