/*
 * Shows a read-only numbered list of the product ratios that were entered on the add page, then
 * saves them or sends the user back. The list arrives in arg under "productRatioList". Confirm
 * saves it and reopens the report page with the month, year and Add flag, so that page reselects
 * them.
 */
package draritor.avantrade.ut.web.report.bireport.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.ut.model.domain.ProductRatio;
import draritor.avantrade.ut.model.engine.ProductRatioEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class UTBiReportConfirmAddRatioComposer extends CommonComposer {

	private static final long serialVersionUID = 3498083331643442694L;
	
	
	/*wired components  */
	
	private int indexSearch ;
	private Grid gridSearchResult;	
	private ListModelList modelList;
	private Window winAddRatioConfirm;
	/**
	 * Ratios are stored as fractions and shown as percentages, so each one is multiplied by 100
	 * for display.
	 */
	private static BigDecimal multiplicand = BigDecimal.valueOf(100);
	
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		 super.doAfterCompose(comp);

		 /* load product ratio from arg */
		 List<ProductRatio> products = (List<ProductRatio>)arg.get("productRatioList");	

		 modelList = new ListModelList(products);
		 gridSearchResult.setModel(modelList);
		 gridSearchResult.setRowRenderer(createGridRowRenderer());

	}
	
	/**
	 * create RowRender to display data to grid
	 * @return SerializableRowRenderer
	 */
	private SerializableRowRenderer createGridRowRenderer() {

		// Resets the row counter each time a renderer is built; the renderer then numbers the rows
		// as it draws them.
		indexSearch = 0;
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -5067418601158041030L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (ProductRatio) data);
			}

			private void renderDataRow(Row row, final ProductRatio products) throws DraritorException {

				// Pre-increment makes the first row show 1.
				new Label(++indexSearch + "").setParent(row);
				new Label(products.getProductCode()).setParent(row);
				new Label(products.getProductName()).setParent(row);				
				// BigDecimal.multiply adds the scales, so a stored 0.125 shows as 12.500.
				new Label(products.getRatioValue().multiply(multiplicand).toString()).setParent(row);
			}
		};
	}
	
	/**
	 * Onclick function to call open add ratio page
	 * @param e
	 */
	public void onClick$btnBack(Event e){		
		// The arg map passes back unchanged, so the add page gets its earlier inputs again.
		navigateTo(ResourceHelper.getUtResource("zul.UTBiReportAddRatio"), arg,winAddRatioConfirm);
	}
	
	/**
	 * Onclick function to save the product ratios and go back to the report page
	 * @param e
	 * @throws DraritorException 
	 */
	public void onClick$btnConfirm(Event e) throws DraritorException{
		ProductRatioEngine productRatioEngine = (ProductRatioEngine) ContextHelper
				.getApplicationContext().getBean("ProductRatioEngine");
		Map<String, Object> args = new HashMap<String, Object>();
		// The report page reads "monthEnd" and "yearEnd" to reselect its combos, and "ratioDate"
		// to fill getArg's portfolio date.
		args.put("ratioDate", arg.get("ratioDate"));
		args.put("monthEnd", arg.get("month"));
		args.put("yearEnd", arg.get("year"));
		args.put("descEnd", arg.get("desc"));
		args.put("Add", "Yes");
		List<ProductRatio> products = (List<ProductRatio>)arg.get("productRatioList");	
		// The ratios are saved before navigating, so if the save throws, the user stays on this
		// page.
		productRatioEngine.addProductRatio(products);
		navigateTo(ResourceHelper.getUtResource("zul.UTBiReport"), args, winAddRatioConfirm);		
	}
}
