/*
 * Backs the product search page. The search button queries the product DAO with the trimmed code
 * and name text and wraps the result list as the grid's model. The renderer turns each Product
 * into a row of labels plus Edit and View links. onMainCreate must run first, since it installs
 * the renderer on dataGrid before any search sets a model.
 */
package draritor.infinity.web.admin.product.composer;

import draritor.infinity.dao.admin.product.OracleProductDAO;
import draritor.infinity.dao.admin.product.ProductDAO;
import draritor.infinity.model.Product;
import draritor.infinity.util.FormatHelper;
import draritor.infinity.util.NavigationHelper;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.infinity.web.ui.composer.AbstractInfinitySearchForwardComposer;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Div;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Space;
import org.zkoss.zul.Textbox;

public class ProductSearchComposer extends AbstractInfinitySearchForwardComposer {
	private static Logger logger = LogManager.getLogger(ProductSearchComposer.class);
        
	/**
	 * A fresh Oracle-backed DAO is created for each composer instance and used for every search.
	 */
	private ProductDAO dao = new OracleProductDAO();
	
	/**
	 * Bound by component id in the page; their text is the search filter.
	 */
	private Textbox txtProdCode;
	private Textbox txtProdName;
	
	
	private static final long serialVersionUID = 1L;
	
	@Override
	public void onMainCreate(Event evt){
		modelList = new ListModelList();
		dataGrid.setRowRenderer(createGridRowRenderer());
	}
	
	/**
	 * ZK wires onClick$btnNew to the onClick event of the component with id btnNew; it loads
	 * loginWindow.zul with no parameters.
	 */
	public void onClick$btnNew(Event evt){
		loadPage("loginWindow.zul", null);
	}
	
	public void onClick$btnSearch(Event evt){
		search();
	}
	@Override
	protected void search(){
		
		// load data from dao
		
		try{
		 // Both inputs are trimmed, so a value of spaces reaches the DAO as an empty string.
		 modelList = new ListModelList( dao.getProductsByNameByCode(txtProdCode.getValue().trim(), txtProdName.getValue().trim() )  );
		 
		 // The model is replaced on every search, and the result area is only made visible once a
		 // search succeeds.
		 dataGrid.setModel(modelList);
		 divSearchResult.setVisible(true);
		}catch(Exception e){
			// On any failure the error is only logged, and the grid and result area keep their
			// earlier state.
			logger.error("Search failed.", e);
		}
	}
	
	@Override
	protected SerializableRowRenderer createGridRowRenderer(){
		return new SerializableRowRenderer(){
			private static final long serialVersionUID = -7335744887549020920L;

			public void render(Row row, Object data) throws Exception {	
				renderDataRow(row, (Product)data);
			}
			
			private void renderDataRow( Row row, Product product ) {
				// Cells are appended in column order: row, code, name, type, launch date, maturity
				// type, maturity date, then the action links. The grid's columns in the page must
				// follow this order.
				new Label(product.getRow()).setParent(row);	
				new Label(product.getCode()).setParent( row );
				new Label(product.getName()).setParent(row);
				new Label(product.getType()).setParent(row);			
				new Label(FormatHelper.getDateString(product.getLaunchDate())).setParent(row);
				new Label(product.getMaturityType()).setParent(row);		
				new Label(FormatHelper.getDateString(product.getMaturityDate())).setParent(row);
				Div div= new Div();
				
				A edit = new A("Edit");
				// Copied into a final local so that the View listener keeps this row's code.
				final String code = product.getCode();
				edit.addEventListener("onClick", new SerializableEventListener(){
					private static final long serialVersionUID = 8396945550520849236L;
					@Override
					public void onEvent(Event event) throws Exception {
						String eventName= event.getName();
						if(eventName.equals("onClick")){
							loadPage("loginWindow.zul", null);
						}
						
					}
				
				});
				
				edit.setParent(div);
				// A Space separates the Edit and View links inside the shared Div.
				div.appendChild(new Space());
				
				A view = new A("View");
				view.addEventListener("onClick", new SerializableEventListener(){
					private static final long serialVersionUID = -3408249239725827352L;
					@Override
					public void onEvent(Event event) throws Exception {
						String eventName= event.getName();
						if(eventName.equals("onClick")){
							Map<String, String> params= new HashMap<String, String>();
							// The row's code travels under the key "code", the name
							// ProductViewComposer reads.
							params.put("code", code);
							// The target page comes from NavigationHelper's mapping for
							// admin.product.view.
							loadPage(NavigationHelper.getZul("admin.product.view"), params);
						}
						
					}
				
				});
				view.setParent(div);
				
				div.setParent(row);
	   
			}
		};
	}
}
