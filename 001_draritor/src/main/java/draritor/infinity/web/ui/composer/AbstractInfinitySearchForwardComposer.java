/*
 * Base for search screens: adds a result div, list model and data grid, and leaves running the
 * search and rendering grid rows to subclasses.
 */
package draritor.infinity.web.ui.composer;

import draritor.infinity.web.ui.SerializableRowRenderer;

import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.ListModelList;

public abstract class AbstractInfinitySearchForwardComposer extends
		AbstractInfinityForwardComposer {

	private static final long serialVersionUID = 1L;

	protected Div divSearchResult;

	protected ListModelList modelList;

	protected Grid dataGrid;

	protected abstract void search();

	protected abstract SerializableRowRenderer createGridRowRenderer();
}
