/*
 * Lets the user edit the ratio of each product for one portfolio date, shown and entered as
 * percentages. The grid is filled either from a list passed back by the confirm page or from the
 * engine by date. Each row shows a decimal box with inline messages for a value over 100 or an
 * empty value. Submit reads the values back from the row widgets rather than from the model,
 * converts them to fractions, stamps the user and the time, and passes the list to the confirm
 * page.
 */
package draritor.avantrade.ut.web.report.bireport.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.ProductRatio;
import draritor.avantrade.ut.model.engine.ProductRatioEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class UTBiReportEditRatioComposer extends CommonComposer {

	private static final long serialVersionUID = 54967684194157212L;

	/**wired components **/
	
	private int indexSearch ;
	private Grid gridSearchResult;	
	private ListModelList modelList;
	private Window winEditRatio;
	private static BigDecimal multiplicand = BigDecimal.valueOf(100);
	private static String RED_COLOR = "color:red";
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		// The renderer is set before productList sets the model, so the first rows drawn already
		// use it.
		super.doAfterCompose(comp);
		modelList = new ListModelList();
		gridSearchResult.setRowRenderer(createGridRowRenderer());
		productList();
	}
	
	/**
	 * load product ratio data into the grid, from arg or else by portfolio date
	 * @throws DraritorException 
	 */
	protected void productList() throws DraritorException {
		    
		// A list is in arg when the confirm page's Back button returns here; otherwise the ratios
		// are loaded for the date in "dtPortfolioDate".
		List<ProductRatio> products = (List<ProductRatio>)arg.get("productRatioList");
		if(products == null){
			ProductRatioEngine productRatioEngine = (ProductRatioEngine) ContextHelper
					.getApplicationContext().getBean("ProductRatioEngine");
		    products = productRatioEngine.selectProductRatioByDate(DateUtil.getDateOnly((Date)arg.get("dtPortfolioDate")));
		}
		modelList = new ListModelList(products);
		gridSearchResult.setModel(modelList);
	}
	
	
	/**
	 * create RowRender to display data to grid
	 * @return SerializableRowRenderer
	 */
	private SerializableRowRenderer createGridRowRenderer() {

		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -8727564575040647556L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (ProductRatio) data);
			}

			private void renderDataRow(Row row, final ProductRatio products) throws DraritorException {
						
				// The value is taken before the post-increment, so the row number and the
				// component ids share one index, starting at 0.
				Integer ind = indexSearch;
				new Label(indexSearch++ + "").setParent(row);
				new Label(products.getProductCode()).setParent(row);
				new Label(products.getProductName()).setParent(row);
				
				final Div div = new Div();
				final Label errLabel = new Label();
				final Label errLabelNull = new Label();
				final Decimalbox decimalBox = new Decimalbox();
				// The stored fraction is shown as a percentage, e.g. 0.125 becomes 12.500.
				decimalBox.setValue(products.getRatioValue().multiply(multiplicand));
				decimalBox.setStyle("text-align:right");
				decimalBox.setId("ratioValue"+ind);
				decimalBox.addEventListener("onChange",
						new SerializableEventListener() {

							private static final long serialVersionUID = -824518602072496550L;

							@Override
							public void onEvent(Event arg0) throws Exception {
								if(decimalBox.getValue() != null){
									// Over 100 shows the message, so 100.01 is flagged and 100 is
									// not; a cleared box leaves the message as it was.
									if(decimalBox.getValue().compareTo(new BigDecimal(100)) > 0 ){
										errLabel.setVisible(true);
									}else{
										errLabel.setVisible(false);
									}
								}
							}
				});
				decimalBox.addEventListener("onBlur",
						new SerializableEventListener() {

							private static final long serialVersionUID = -4660822940037103648L;

							@Override
							public void onEvent(Event arg0) throws Exception {
								// This check runs when the box loses focus, which also covers a
								// box that was never changed.
								if(decimalBox.getValue() != null){
									errLabelNull.setVisible(false);
								}else{
									errLabelNull.setVisible(true);
								}
							}
				});
				// The box must stay the first child of the div, because getArg reads it at index
				// 0.
				decimalBox.setParent(div);
				errLabel.setId("errManage_"+ ind);
				errLabel.setValue("Ratio Value exceeds the max allowed value");
				errLabel.setStyle(RED_COLOR);
				errLabel.setVisible(false);
				errLabel.setParent(div);
				errLabelNull.setId("errManageNull_"+ ind);
				errLabelNull.setValue("Please fill out");
				errLabelNull.setStyle(RED_COLOR);
				errLabelNull.setVisible(false);
				errLabelNull.setParent(div);
				// The row's children, in order, are the number, the code, the name and this div;
				// getArg reads them by these positions.
				div.setParent(row);

			}
		};
	}
	
	/**
	 * get value as parameter
	 * @return Map
	 * @throws DraritorException 
	 */
	public Map<String, Object> getArg() throws DraritorException{		
		// Forwards each date under two keys: the confirm page reads "ratioDate", and when it sends
		// arg back here, this page reads "dtPortfolioDate".
		UTReferenceLookupEngine utEngineRef = (UTReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("UTReferenceLookupEngine");
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("month", arg.get("month"));
		args.put("year", arg.get("year"));
		args.put("desc", arg.get("desc"));
		args.put("ratioDateLabel", arg.get("dtPortfolioDateLabel"));
		args.put("dtPortfolioDateLabel", arg.get("dtPortfolioDateLabel"));
		args.put("ratioDate", arg.get("dtPortfolioDate"));
		args.put("dtPortfolioDate", arg.get("dtPortfolioDate"));
		args.put("composer", ResourceHelper.getUtResource("class.utBiReportEditConfirm"));
		List<Row> productRatioRows = gridSearchResult.getRows().getChildren();
		List<ProductRatio> products = new ArrayList<ProductRatio>(); 
	    ProductRatio  product = null;    
		for(Row row : productRatioRows ){
			product = new ProductRatio();
			
			Label productCode = (Label) (row).getChildren().get(1);
			Label productName = (Label) (row).getChildren().get(2);
			Div div = (Div) (row).getChildren().get(3);
			Decimalbox decimalBox = (Decimalbox) div.getChildren().get(0);
			// Looks up the product by its code once for each row to get its id.
			Product prod = utEngineRef.getProductByCode(productCode.getValue());
			UUID prodId = prod.getProductId();
			product.setProductId(prodId);
			product.setProductCode(productCode.getValue());
			product.setProductName(productName.getValue());
			// One empty box stops the whole submit with an error on that box, and the rows already
			// built are dropped.
			if(decimalBox.getValue() == null){
				throw new WrongValueException(decimalBox, "Please fill out");
			}
			// Dividing by 100 always ends, so divide without a scale won't throw; 12.5 becomes
			// 0.125.
			product.setRatioValue(decimalBox.getValue().divide(multiplicand));
			product.setRatioDate(DateUtil.getDateOnly((Date)arg.get("dtPortfolioDate")));
			product.setLastUpdatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
			product.setLastUpdatedDate(new Date());
			products.add(product);
			
		}
		args.put("productRatioList", products);
		return args;
	}

	/**
	 * Handler method on click back, will navigate back to page UTBiReport
	 * @param e
	 */
	public void onClick$btnBack(Event e){		
		// Null arguments send the report page to its plain branch, so nothing is preselected
		// there.
		navigateTo(ResourceHelper.getUtResource("zul.UTBiReport"), null,winEditRatio);
	}
	
	/**
	 * Handler method on click submit, will navigate to UTBiReport add ratio confirm
	 * @param e
	 * @throws DraritorException 
	 */
	public void onClick$btnSubmit(Event e) throws DraritorException{		
		// getArg runs first, so if a value is missing or a lookup fails, navigation is skipped and
		// this page stays open.
		navigateTo(ResourceHelper.getUtResource("zul.utBiReportAddRatioConfirm"), getArg(),winEditRatio);
	}
	
}
