/*
 * Shows the edited price group read-only and, on confirm, sends it with the original
 * AVMApplicationData to the price engine's resubmitPrice. The group comes in arg under priceGroup,
 * with prices still on the display scale of the resubmit page, and getPriceObject divides them by
 * ONE_HUNDREDS in place before the call. On success the page navigates to the foundation notify
 * page with the parent's create zul and a success message. On an error return code or a
 * DraritorException the message appears in errCommonError and the user stays here.
 */
package draritor.avantrade.fi.web.securityprice.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.constant.BondsConstant;
import draritor.avantrade.fi.model.domain.Price;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.domain.SecurityPriceGroup;
import draritor.avantrade.fi.model.engine.FIReferenceLookupEngine;
import draritor.avantrade.fi.model.engine.PriceEngine;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.SimpleListModel;
import org.zkoss.zul.Window;

public class SecurityPriceResubmitConfirmComposer extends CommonComposer
{

	/** serial version UID **/
	private static final long serialVersionUID = -2040071108935941891L;

	private Window winSecurityPriceResubmitConfirm;
	
	private AbstractMainWindowRejected parent;
	
	private static final String AVM_DATA = "AVMData";

	private static final String MODULE_NAME = "Security Price";

	private Label errCommonError;

	/**
	 * Numbers the rows from 1; it is incremented before use and never reset.
	 */
	private int index = 0;

	private Grid grdSecurityPrice;
	private SimpleListModel securityPriceListModel;

	/**
	 * Whether the prices in arg have already been divided back on this page.
	 */
	private boolean pricesScaled = false;

	/**
	 * Labels show the prices still on the display scale, because the division happens only when
	 * the user confirms.
	 */
	private final NumberFormat numberFormatPercentage = new DecimalFormat(
			ResourceHelper.getFiResource("format.decimal.percent"));

	@Override
	public void doAfterCompose(Component comp) throws Exception 
	{
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowRejected) winSecurityPriceResubmitConfirm
				.getParent();
		parent.setWinConfirm(winSecurityPriceResubmitConfirm);
		show();
	}

	private void show() 
	{
		SecurityPriceGroup priceGroup = (SecurityPriceGroup) arg.get("priceGroup");
		securityPriceListModel = new SimpleListModel(priceGroup
				.getSecurityPrices());
		grdSecurityPrice.setModel(securityPriceListModel);
		grdSecurityPrice.setRowRenderer(new SerializableRowRenderer() {

			/** serial version UID **/
			private static final long serialVersionUID = -3562668695268902855L;

			@Override
			public void render(Row row, Object data) throws Exception 
			{
				render(row, (Price) data);
			}

			private void render(Row row, Price price) throws DraritorException {

				FIReferenceLookupEngine lookupEngine = (FIReferenceLookupEngine) ContextHelper
						.getApplicationContext().getBean(
								"FIReferenceLookupEngine");
				/** no. **/
				new Label((++index) + "").setParent(row);
				
				/** product code **/
				Product product = lookupEngine.getProductById(price
						.getProductId());
				new Label(product.getProductCode()).setParent(row);
				
				/** product name **/
				new Label(product.getProductName()).setParent(row);
				
				/** bid price **/
				new Label(numberFormatPercentage.format(price.getSellPrice()))
						.setParent(row);

				/** offer price **/
				new Label(numberFormatPercentage.format(price.getBuyPrice()))
						.setParent(row);
			}

		});
	}

	/**
	 * Divides the shared Price objects in place, guarded by pricesScaled so that confirming again
	 * after a failed resubmit does not divide twice. With a factor of 100, 98.5 becomes 0.985
	 * once, not 0.00985 on the second attempt.
	 */
	private Map<String, Object> getPriceObject() 
	{
		SecurityPriceGroup newPrice = (SecurityPriceGroup) arg.get("priceGroup");
		List<Price> prices = newPrice.getSecurityPrices();
		if (!pricesScaled)
		{
			for (Price price : prices) 
			{
				price.setBuyPrice(price.getBuyPrice().divide(BondsConstant.ONE_HUNDREDS));
				price.setSellPrice(price.getSellPrice().divide(BondsConstant.ONE_HUNDREDS));
			}
			pricesScaled = true;
		}
		Map<String, Object> priceObjects = new HashMap<String, Object>();
		priceObjects.put("newObject", newPrice);
		return priceObjects;
	}
	
	private ReturnCode doResubmit() throws DraritorException
	{
		PriceEngine engine = (PriceEngine) ContextHelper.getApplicationContext().getBean(
			"PriceEngine");

		Map<String, Object> priceObjects = getPriceObject();
		SecurityPriceGroup newPrice = (SecurityPriceGroup) priceObjects
				.get("newObject");
		// The original transaction data from the rejected page travels unchanged through the
		// resubmit page to here.
		AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
		
		return engine.resubmitPrice(avmData, newPrice);
	}
	
	public void onClick$btnConfirm(Event e)
	{

		errCommonError.setVisible(false);
		Map<String, Object> args = new HashMap<String, Object>();
		// The notify page receives the parent's create zul under the key zul.
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.fi.securityprice.resubmitnotify"));

		try 
		{
			// doResubmit scales the prices before calling the engine, so a failed attempt leaves
			// them scaled and pricesScaled set.
			ReturnCode result = doResubmit();
			if (!result.isError())
			{
				/** Resubmit successfully **/
				args.put(
					"Notification",
					CommonFns.getLabel("msg.common.resubmitsuccess", new Object[]
					{
						MODULE_NAME, arg.get("priceDate") 
					}));
				navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args,
					winSecurityPriceResubmitConfirm);

			} 
			else
			{
				/** resubmit failed **/
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				// The error message takes the module name and the price date as parameters, like
				// the success message.
				errCommonError.setValue(MessageHelper.getMessage(result.getCode(),
					new Object[]
					{
						MODULE_NAME, arg.get("priceDate")
					}));
			}
		}
		catch (DraritorException e1)
		{
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			// Exception messages are looked up by code with no parameters.
			errCommonError.setValue(MessageHelper.getMessage(e1.getCode(),
				new Object[] {}));
		}
	}

	public void onClick$btnBack(Event e) {
		// The resubmit window's boxes still hold display-scale values, and its getArgs writes them
		// back into the Price objects, so a new confirmation page starts from that scale again.
		backTo(parent.getWinResubmit(), winSecurityPriceResubmitConfirm);
	}
}
