/*
 * Backs a product search pop-up. Search fills the result grid with a fixed list of two products,
 * built in place. Each row shows a radio, a running number, the code, the name and two fixed text
 * cells. Cancel navigates to the allotment upload page with a fixed txtSecurityNamePop argument,
 * and add detaches the pop-up window.
 */
package draritor.avantrade.fi.web.allotmentupload.controller;

import draritor.avantrade.common.controller.CommonSearchComposer;
import draritor.avantrade.fi.model.domain.Product;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.UUID;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

/**
 * <p>
 * Controller class for the allotment upload search pop-up screen.
 * </p>
 * 
 */

public class FIAllotmentUploadPopUpComposer extends CommonSearchComposer {

	private static final long serialVersionUID = 564660761340559332L;

	private Window winFIAllotmentUploadPopUp;

	/**
	 * Pre-incremented by the renderer, so resetting it to 0 before a search numbers rows from 1.
	 */
	private int indexSearch;
	
	private static final String FI = "fi";
	
	private Product product;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		modelList = new ListModelList();
		gridSearchResult.setRowRenderer(createGridRowRenderer());

	}

	public void onClick$btnSearchPop(Event e) {

		indexSearch = 0;
		search();

	}

	private Map<String, Object> getArgs() {
		Map<String, Object> args = new HashMap<String, Object>();

		// Value is fixed, not taken from any input on the pop-up.
		args.put("txtSecurityNamePop", "testName");

		return args;
	}

	public void onClick$btnCancel(Event e) {
		// The page path comes from the fi resource bundle under zul.fiAllotmentUpload.
		navigateTo(ResourceBundle.getBundle(FI).getString("zul.fiAllotmentUpload"), getArgs(),
				winFIAllotmentUploadPopUp);
	}

	public void onClick$btnAdd(Event e) {

		// Setting the parent to null detaches the window from the page, which closes the pop-up.
		winFIAllotmentUploadPopUp.setParent(null);
	}

	protected SerializableRowRenderer createGridRowRenderer() {

		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -5768079109106195971L;

			@Override
			public void render(Row row, Object data) throws Exception {

				renderDataRow(row, (Product) data);
			}

			private void renderDataRow(Row row, Product product) {

				new Radio().setParent(row);
				new Label(++indexSearch + "").setParent(row);
				new Label(product.getProductCode()).setParent(row);
				new Label(product.getProductName()).setParent(row);
				new Label("dummy").setParent(row);
				new Label("dummy").setParent(row);

			}
		};
	}

	/**
	 * Builds two products locally and shows them without querying any engine.
	 */
	protected void search() {

		List<Product> list = new ArrayList<Product>();
		Product bi = new Product();
		
		bi.setProductCode("IMCode1");
		bi.setProductName("IMFullName1");
		bi.setCreatedBy("dummy");
		bi.setCreatedBy("dummy");
		list.add(bi);
		
		bi = new Product();
		bi.setProductCode("IMCode2");
		bi.setProductName("IMFullName2");
		list.add(bi);

		modelList = new ListModelList(list);
		gridSearchResult.setModel(modelList);
		divSearchResult.setVisible(true);

	}

	/**
	 * Appends one product with a random id and fixed text fields to the given model.
	 */
	protected void add(ListModelList modelList) {
		product = new Product();
		UUID uuid = UUID.randomUUID();
		product.setProductId(uuid);
		product.setProductCode("dummy");
		product.setProductName("dummy");
		product.setCreatedBy("dummy");
		product.setCreatedBy("dummy");
		modelList.add(product);

	}

}
