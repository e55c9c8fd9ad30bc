/*
 * Fills the product view page's labels with a single product. When the page's main component is
 * created, the product is looked up by the "code" parameter of the current request.
 */
package draritor.infinity.web.admin.product.composer;

import draritor.infinity.dao.admin.product.OracleProductDAO;
import draritor.infinity.dao.admin.product.ProductDAO;
import draritor.infinity.model.Product;
import draritor.infinity.web.ui.composer.AbstractInfinityForwardComposer;

import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;

public class ProductViewComposer extends AbstractInfinityForwardComposer 
{
    private static final long serialVersionUID = 1L;
    
    private ProductDAO dao = new OracleProductDAO();
    
    private Label lblProductCode;
    private Label lblProductName;
    private Label lblProductType;
    private Label lblLaunchDate;
    private Label lblMaturityType;
    private Label lblMaturityDate;
    
    @Override
    public void onMainCreate(Event event)
    {
    	populateFields();
    }
    
    private void populateFields() {
    	
    	// The code is read from the current ZK execution's request parameters.
    	Product product = dao.getProduct(Executions.getCurrent().getParameter("code"));
    	
    	lblProductCode.setValue(product.getCode());
    	lblProductName.setValue(product.getName());
    	lblProductType.setValue(product.getType());
    	// Dates are shown with toString here, not with the FormatHelper format that the search
    	// grid uses.
    	lblLaunchDate.setValue(product.getLaunchDate().toString());
    	lblMaturityType.setValue(product.getMaturityType());
    	lblMaturityDate.setValue(product.getMaturityDate().toString());
    }
    
    
    
}
