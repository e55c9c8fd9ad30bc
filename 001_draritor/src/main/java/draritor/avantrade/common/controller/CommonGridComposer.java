/*
 * Base for pages that show a result grid; after wiring, it creates an empty list model and
 * installs the row renderer a subclass supplies.
 */
package draritor.avantrade.common.controller;

import draritor.infinity.web.ui.SerializableRowRenderer;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Grid;
import org.zkoss.zul.ListModelList;

public abstract class CommonGridComposer extends CommonComposer {

	private static final long serialVersionUID = 1L;
	
	protected ListModelList modelList;
	protected Grid gridResult;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		modelList = new ListModelList();
		gridResult.setRowRenderer(createGridRowRenderer());
		
	}

	protected abstract SerializableRowRenderer createGridRowRenderer();
	
	public void onAfterRender$gridResult(Event e) {
		// Renders every row at once rather than only the visible ones.
		gridResult.renderAll();
	}
}
