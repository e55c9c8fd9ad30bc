/*
 * Shows a product grid whose rows carry a product-name link; clicking the link opens the switching
 * detail page. doAfterCompose registers the window with its enclosing main window as the
 * per-product window, so the detail page's Back button can return to it, and then calls init to
 * fill the grid model. The renderer and its click listener use the same parent and window fields,
 * so they depend on doAfterCompose having run first.
 */
package draritor.avantrade.ut.web.specialfeetransactionautorization.controller;

import draritor.avantrade.common.controller.AbstractMainWindowAuthorizeAndSettle;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.ut.model.domain.Product;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class UTSpecialFeeTransactionAutorizationSwitchingComposer extends CommonGridComposer {

	private static final long serialVersionUID = 8260676593066780313L;
	
    /**
     * Its parent must be an AbstractMainWindowAuthorizeAndSettle, or the cast in doAfterCompose
     * fails.
     */
    private Window winUTsftaSwitching;
    
    /**
     * Base name of the resource bundle that holds the switching detail page's zul path.
     */
    private static final String UT = "ut";  
    
    private AbstractMainWindowAuthorizeAndSettle parent;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
        parent = (AbstractMainWindowAuthorizeAndSettle) winUTsftaSwitching.getParent();
        parent.setWinPerProduct(winUTsftaSwitching);
		
		init();
	}
	/**
	 * Creates a renderer that maps each model entry, cast to Product, to one grid row.
	 */
	protected SerializableRowRenderer createGridRowRenderer() {
		
		return new SerializableRowRenderer() {

            private static final long serialVersionUID = -1767820906979209717L;

            public void render(Row row, Object data) throws Exception {
                renderDataRow(row, (Product) data);
            }

            private void renderDataRow(Row row, final Product product) {
                new Label("dummy").setParent(row);
                new Label("dummy").setParent(row);
                new Label("dummy").setParent(row);
                // Only this link cell is clickable, and its listener opens the detail page.
                A code = new A(product.getProductName());
                code.setParent(row);                
                new Label("dummy").setParent(row);
                new Label("dummy").setParent(row);                
                new Label("dummy").setParent(row);
                new Label("dummy").setParent(row);
                new Label("dummy").setParent(row);
                
                code.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
                    private static final long serialVersionUID = -3910127299292792522L;

                    @Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {
							Map<String, Object> arg = new HashMap<String, Object>();
							// The detail page receives only the main window's detail composer,
							// with no product data.
							arg.put("composer", parent.getDetailComposer());
							navigateTo(ResourceBundle.getBundle(UT).getString(
									"zul.utSpecialFeeTransactionAutorizationSwitchingDetail"), arg,
									winUTsftaSwitching);
						}
					}
				});
            }
        };
	}
	/**
	 * Wraps a locally built product list in a ListModelList and sets it as the grid model.
	 */
	public void init(){
		List<Product> products = new ArrayList<Product>();
		Product product = new Product();
		product.setProductName("test");
		Short aumSubscription=(short)234;
		product.setAumSubscription(aumSubscription);

		products.add(product);
		modelList = new ListModelList(products);
		gridResult.setModel(modelList);
	}

}
