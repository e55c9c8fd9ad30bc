/*
 * Shows a read-only numbered list of the edited product ratios, then saves the updates or returns
 * to the edit page. The list comes from the edit page's arguments. Confirm updates the ratios and
 * reopens the report page with an Edit flag and the chosen month and year, so that page selects
 * them again.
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

public class UTBiReportConfirmEditRatioComposer extends CommonComposer {

	private static final long serialVersionUID = 3177886942472883646L;
	
	/**wired components  */
	
	private int indexSearch ;
	private Grid gridSearchResult;	
	private ListModelList modelList;
	private Window winAddRatioConfirm;
	/**
	 * Stored fractions are multiplied by this for display as percentages.
	 */
	private static BigDecimal multiplicand = BigDecimal.valueOf(100);
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		 super.doAfterCompose(comp);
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

		// The counter goes back to zero for each new renderer, so numbering restarts when the page
		// is built.
		indexSearch = 0;
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 4422988378763552297L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (ProductRatio) data);
			}

			private void renderDataRow(Row row, final ProductRatio products) throws DraritorException {
				// Pre-increment numbers rows from 1, e.g. the third product shows 3.
				new Label(++indexSearch + "").setParent(row);
				new Label(products.getProductCode()).setParent(row);
				new Label(products.getProductName()).setParent(row);			
				// A stored 0.25 shows as 25.00, since BigDecimal.multiply sums the operands'
				// scales.
				new Label(products.getRatioValue().multiply(multiplicand).toString()).setParent(row);
			}
		};
	}
	
	/**
	 * Onclick function to update the product ratios and go back to the report page
	 * @param e
	 */
	public void onClick$btnConfirm(Event e) throws DraritorException{
		ProductRatioEngine productRatioEngine = (ProductRatioEngine) ContextHelper
				.getApplicationContext().getBean("ProductRatioEngine");
		Map<String, Object> args = new HashMap<String, Object>();
		// These keys are what the report page reads: "monthEnd" and "yearEnd" for reselection, and
		// "ratioDate" for the portfolio date it passes on.
		args.put("ratioDate", arg.get("ratioDate"));
		args.put("monthEnd", arg.get("month"));
		args.put("yearEnd", arg.get("year"));
		args.put("descEnd", arg.get("desc"));
		args.put("Edit", "Yes");
		List<ProductRatio> products = (List<ProductRatio>)arg.get("productRatioList");	
		// The update runs before navigating, so if it throws, this page stays open.
		productRatioEngine.updateProductRatio(products);
		navigateTo(ResourceHelper.getUtResource("zul.UTBiReport"), args, winAddRatioConfirm);

		
	}
	
	/**
	 * Onclick function to call open back to edit ratio page
	 * @param e
	 */
	public void onClick$btnBack(Event e){		
		// Sending the same arg back lets the edit page rebuild its grid from "productRatioList"
		// instead of reloading it by date.
		navigateTo(ResourceHelper.getUtResource("zul.UTBiReportEditRatio"), arg,winAddRatioConfirm);

	}
	
}
