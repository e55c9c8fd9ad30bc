/*
 * Shows a confirmation page for new security prices and submits them. doAfterCompose reads "now",
 * "prices" and "products" from the arg map, registers this window as the parent's confirm window,
 * fills the header labels and binds the products to the grid. The row renderer pairs rows with
 * prices by a running counter rather than by product. Confirm divides the shared Price objects
 * once, wraps them in a SecurityPriceGroup and submits it through PriceEngine, then leaves for the
 * notify page on every outcome it catches. Back returns to the parent's create window.
 */
package draritor.avantrade.fi.web.securityprice.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.constant.BondsConstant;
import draritor.avantrade.fi.model.domain.Price;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.domain.SecurityPriceGroup;
import draritor.avantrade.fi.model.engine.PriceEngine;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class SecurityPriceUpdateConfirmComposer extends CommonComposer {

	private static final long serialVersionUID = 1L;

	private Window			winSecurityPriceUpdateConfirm;
	private AbstractMainWindowCreate	parent;

	private Label			lblSecurityCode;
	private Label			lblSecurityName;
	private Label			lblPriceDate;
	/**
	 * Position of the next Price to show. It starts at 0 and goes up by one per rendered row, so
	 * the nth row rendered gets the nth price whatever its product.
	 */
	private int					indexPrice;
	private ListModelList		modelList;
	private Grid				grdSecurityPrice;

	private List<Product>		products;
	private List<Price>		prices;
	/**
	 * Set after the first division, so a second confirm on this composer does not divide the same
	 * Price objects again.
	 */
	private boolean			pricesDivided;
	private SimpleDateFormat	format								= new SimpleDateFormat(FormatterUtil.getDateTimeFormat());
	/**
	 * Formats the sell and buy prices in the grid with the FI resource pattern; the grid shows
	 * them as they are before the division done on confirm.
	 */
	private final NumberFormat	numberFormatPercentage					= new DecimalFormat(ResourceHelper.getFiResource("format.decimal.percent"));

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowCreate) winSecurityPriceUpdateConfirm.getParent();
		parent.setWinConfirm(winSecurityPriceUpdateConfirm);

		Date now = (Date) arg.get("now");
		prices = (List<Price>) arg.get("prices");
		products = (List<Product>) arg.get("products");
		// Only a single product shows its own code and name. Two or more products, or an empty
		// list, put "ALL" in both labels, e.g. three products give "ALL".
		if (products.size() == 1) {
			Product product = products.get(0);
			lblSecurityName.setValue(product.getProductName());
			lblSecurityCode.setValue(product.getProductCode());
		}
		else {
			lblSecurityCode.setValue("ALL");
			lblSecurityName.setValue("ALL");
		}
		// "now" must be a Date; the same value later becomes the group's price date and a message
		// argument on the notify page.
		lblPriceDate.setValue(format.format(now));

		modelList = new ListModelList(products);
		grdSecurityPrice.setModel(modelList);
		grdSecurityPrice.setRowRenderer(getRowRenderer());
	}

	private SerializableRowRenderer getRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 9078657696742394832L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderRow(row, (Product) data);
			}

			private void renderRow(Row row, Product product) throws DraritorException {
				// Once every price has been used, any further rows are rendered with no cells.
				if (indexPrice < prices.size()) {
					Price price = prices.get(indexPrice);
					// The addition binds before the concatenation, so indexPrice 0 gives the label
					// "1" and indexPrice 4 gives "5".
					new Label(indexPrice+1 + "").setParent(row);
					new Label(product.getProductCode()).setParent(row);
					new Label(product.getProductName()).setParent(row);
					new Label(numberFormatPercentage.format(price.getSellPrice())).setParent(row);
					new Label(numberFormatPercentage.format(price.getBuyPrice())).setParent(row);
					indexPrice++;
				}
			}
		};
	}

	public void onClick$btnConfirm(Event e) throws DraritorException {

		// The engine is fetched from the application context by bean name on each click.
		PriceEngine priceEngine = (PriceEngine) ContextHelper.getApplicationContext().getBean("PriceEngine");
		Map<String, Object> args = new HashMap<>();
		// The notify page gets the parent's create zul and a title from the label resources.
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.fi.securityprice.createnotify"));
		ReturnCode result = null;
		try {
			SecurityPriceGroup priceGroup = new SecurityPriceGroup();
			// Each submission gets a fresh random group id.
			priceGroup.setSecurityPriceGroupId(UUID.randomUUID());
			priceGroup.setPriceDate((Date) arg.get("now"));
			// Both prices of every Price in the list are overwritten in place, once, with the value
			// divided by BondsConstant.ONE_HUNDREDS. The grid and the caller hold the same
			// objects, so they see the divided values.
			if (!pricesDivided) {
				for (Price price : prices) {
					price.setSellPrice(price.getSellPrice().divide(BondsConstant.ONE_HUNDREDS));
					price.setBuyPrice(price.getBuyPrice().divide(BondsConstant.ONE_HUNDREDS));
				}
				pricesDivided = true;
			}

			priceGroup.setSecurityPrices(prices);
			result = priceEngine.submitPrice(TransactionType.CREATE_FI_SECURITY_PRICE, priceGroup);

			// Every submit navigates to the notify page with a success or failure message. The message
			// is built from the result code with "Security Price" and the price date as arguments.
			if (!result.isError()) {
				args.put("Notification", CommonFns.getLabel("msg.price.create.success",
						new Object[] { MessageHelper.getMessage(result.getCode(), new Object[] { "Security Price", arg.get("now") }) }));
				navigateTo(ResourceHelper.getFiResource("zul.notify"), args, winSecurityPriceUpdateConfirm);
			}
			else {
				args.put("Notification", CommonFns.getLabel("msg.price.create.failed",
						new Object[] { MessageHelper.getMessage(result.getCode(), new Object[] { "Security Price", arg.get("now") }) }));
				navigateTo(ResourceHelper.getFiResource("zul.notify"), args, winSecurityPriceUpdateConfirm);
			}

		}
		catch (DraritorException e1) {
			args.put("Notification", CommonFns.getLabel("msg.price.create.failed",
					new Object[] { MessageHelper.getMessage(e1.getCode(), new Object[] { "Security Price", arg.get("now") }) }));
			navigateTo(ResourceHelper.getFiResource("zul.notify"), args, winSecurityPriceUpdateConfirm);
		}

	}

	/**
	 * Goes back to the create window held by the parent, closing this confirm window.
	 */
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinCreate(), winSecurityPriceUpdateConfirm);
	}
}
