/*
 * Shows the product list step of special-fee redemption authorization and leads from a product to
 * its detail page. doAfterCompose registers this window with the parent as its per-product window,
 * then init fills the inherited grid model. Each Product renders as eight cells, and the fourth is
 * a link showing the product name. Clicking that link opens the redemption detail page and passes
 * it the parent's detail composer.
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
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class UTSpecialFeeTransactionAutorizationRedemptionComposer extends CommonGridComposer
{

	private static final long		serialVersionUID	= 6950573153054984529L;
	private Window					winUTsftaRedemption;
	private AbstractMainWindowAuthorizeAndSettle parent;
	private static final String		UT					= "ut";
	
	@Override
	public void doAfterCompose(Component comp) throws Exception
	{
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowAuthorizeAndSettle) winUTsftaRedemption.getParent();
		// Registering here lets the detail window return to this one through
		// parent.getWinPerProduct().
		parent.setWinPerProduct(winUTsftaRedemption);
		init();
	}
	
	@Override
	protected SerializableRowRenderer createGridRowRenderer()
	{
		return new SerializableRowRenderer()
		{

			
			private static final long	serialVersionUID	= -1054155538158845011L;

			@Override
			public void render(Row row, final Object data) throws Exception
			{
				renderDataRow(row, (Product) data);
			}

			
			private void renderDataRow(Row row, final Product product)
			{
				new Label("dummy").setParent(row);
				new Label("dummy").setParent(row);	
				new Label("dummy").setParent(row);
				// The product name is shown as a clickable link rather than a plain label, so it
				// can carry the onClick listener added below.
				A code = new A(product.getProductName());
				code.setParent(row);
				new Label("dummy").setParent(row);
				
				new Label("dummy").setParent(row);
				new Label("dummy").setParent(row);
				new Label("dummy").setParent(row);
				code.addEventListener("onClick", new SerializableEventListener()
				{

					private static final long	serialVersionUID	= 2552619717289423989L;

					@Override
					public void onEvent(Event event) throws Exception
					{
						String eventName = event.getName();
						if (eventName.equals("onClick"))
						{
							Map<String, Object> arg = new HashMap<String, Object>();
							// The parent resolves the detail composer from the UT bundle, so the
							// detail page knows which composer class to apply.
							arg.put("composer", parent.getDetailComposer());
							// The page path comes from the "ut" ResourceBundle; if the key is
							// missing, getString throws MissingResourceException.
							navigateTo(ResourceBundle.getBundle(UT).getString("zul.utSpecialFeeTransactionAutorizationRedemptionDetail"), arg, winUTsftaRedemption);
						}
					}
				});

			}
		};
	}
	public void init()
	{
		List<Product> products = new ArrayList<Product>();
		Product product = new Product();
		product.setProductName("test");
		Short aumSubscription = 234;
		product.setAumSubscription(aumSubscription);
		products.add(product);
		
		modelList = new ListModelList(products);
		gridResult.setModel(modelList);
	}
	
}
