/*
 * Base for search pages that holds the result area, its grid and list model, and leaves the row
 * renderer and the search itself to subclasses.
 */
package draritor.avantrade.common.controller;

import draritor.infinity.web.ui.SerializableRowRenderer;

import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.ListModelList;

public abstract class CommonSearchComposer extends CommonComposer {
	
	private static final long serialVersionUID = 1L;

	protected Div divSearchResult;
	
	protected ListModelList modelList;
	
	protected Grid gridSearchResult;

	protected  abstract SerializableRowRenderer createGridRowRenderer();

	protected abstract void search();
}
