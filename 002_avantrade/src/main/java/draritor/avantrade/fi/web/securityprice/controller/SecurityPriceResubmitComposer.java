/*
 * Shows the prices of one rejected security-price group as editable bid and offer boxes, and
 * passes the edited group on to the confirmation page. doAfterCompose registers the window with
 * its parent and calls show, which deserializes the group from the AVMApplicationData in arg and
 * renders one row per Price. Prices are displayed multiplied by BondsConstant.ONE_HUNDREDS. The
 * boxes get ids bidPrice1, offerPrice1, bidPrice2 and so on in row order, and doValidate and
 * getArgs find them again by those ids. Confirm validates and then navigates with the map from
 * getArgs; Back returns to the rejected-list window.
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
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.SimpleListModel;
import org.zkoss.zul.Window;

public class SecurityPriceResubmitComposer extends CommonComposer {

	/** serial version UID **/
	private static final long serialVersionUID = -2829882208618839971L;

	private Window winSecurityPriceResubmit;

	private AbstractMainWindowRejected parent;

	/** for label **/
	private Label lblPriceDate, errPriceInvalid, errPriceInvalid2;

	private Grid grdSecurityPrice;
	private SimpleListModel securityPriceListModel;

	private static final String AVM_DATA = "AVMData";

	private static final String PERCENT_FORMAT_PROPERTIES = "format.decimal.percent";

	private static final String style = "text-align:right";

	/**
	 * Row counter shared by all renders. It is incremented before use, so the first row is
	 * numbered and suffixed 1, matching the 1-based loops. It is never reset.
	 */
	private int index = 0;

	private SecurityPriceGroup priceGroup;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowRejected) winSecurityPriceResubmit
				.getParent();
		parent.setWinResubmit(winSecurityPriceResubmit);
		show();
	}

	private void show() {
		// Requires the priceDate and AVMData entries that the rejected page's getArgs puts in the
		// arguments.
		lblPriceDate.setValue(arg.get("priceDate").toString());
		AVMApplicationData AVMData = (AVMApplicationData) arg.get(AVM_DATA);
		priceGroup = (SecurityPriceGroup) Serialization
				.deserializedObject(AVMData.getSerializedData());
		securityPriceListModel = new SimpleListModel(priceGroup
				.getSecurityPrices());
		grdSecurityPrice.setModel(securityPriceListModel);
		grdSecurityPrice.setRowRenderer(new SerializableRowRenderer() {

			/** serial version UID **/
			private static final long serialVersionUID = 7844127333311025910L;

			@Override
			public void render(Row row, Object data) throws Exception {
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
				Decimalbox tb = new Decimalbox();
				tb.setId("bidPrice" + index);
				tb.setParent(row);
				tb.setWidth("99%");
				tb.setStyle(style);
				// The bid box shows the sell price and the offer box the buy price, each scaled by
				// ONE_HUNDREDS and displayed with the FI percent format pattern.
				tb.setValue(price.getSellPrice()
						.multiply(BondsConstant.ONE_HUNDREDS));
				tb.setFormat(ResourceHelper.getFiResource(PERCENT_FORMAT_PROPERTIES));

				/** offer price **/
				Decimalbox tb2 = new Decimalbox();
				tb2.setId("offerPrice" + index);
				tb2.setParent(row);
				tb2.setWidth("99%");
				tb2.setStyle(style);
				tb2.setValue(price.getBuyPrice()
						.multiply(BondsConstant.ONE_HUNDREDS));
				tb2.setFormat(ResourceHelper.getFiResource(PERCENT_FORMAT_PROPERTIES));
			}

		});
	}

	/**
	 * For positions 1 to size, reads both boxes back into the same Price objects the model holds.
	 * Only prices whose two boxes are both filled are kept, so a row with a blank box leaves the
	 * group. Values stay on the display scale; the confirmation page divides them back. The price
	 * date, rejection note, rejecter and AVM data are passed through unchanged.
	 */
	public Map<String, Object> getArgs() {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("title", CommonFns
				.getLabel("lbl.fi.securityprice.title.resubmitconfirm"));
		List<Price> prices = new ArrayList<Price>();
		for (int i = 1; i <= securityPriceListModel.getSize(); i++) {
			Price price = (Price) securityPriceListModel.getElementAt(i - 1);
			price.setProductId(price.getProductId());

			Decimalbox db = (Decimalbox) winSecurityPriceResubmit
					.getFellowIfAny("bidPrice" + i);
			price.setSellPrice(db.getValue());

			Decimalbox db2 = (Decimalbox) winSecurityPriceResubmit
					.getFellowIfAny("offerPrice" + i);
			price.setBuyPrice(db2.getValue());
			if (db.getValue() != null && db2.getValue() != null) {
				prices.add(price);
			}
		}
		// Replaces the deserialized group's price list, so the group sent on contains only the
		// filled rows.
		priceGroup.setSecurityPrices(prices);
		args.put("priceGroup", priceGroup);
		args.put("priceDate", arg.get("priceDate"));
		args.put("rejectionNote", arg.get("rejectionNote"));
		args.put("rejectBy", arg.get("rejectBy"));
		args.put(AVM_DATA, arg.get(AVM_DATA));
		return args;
	}

	/**
	 * On failed validation the page stays open with the error labels showing.
	 */
	public void onClick$btnConfirm(Event e) {
		if (doValidate()) {
			navigateTo(
					ResourceHelper.getFiResource("zul.fiSecurityPriceResubmitConfirm"),
					getArgs(), winSecurityPriceResubmit);
		}
	}

	public void onClick$btnBack(Event e) {
		backTo(parent.getWinRejectedList(), winSecurityPriceResubmit);
	}

	/**
	 * Hides both labels, then checks every row whose boxes are both filled. A bid above the offer
	 * shows errPriceInvalid, for example 101 against 100. Otherwise, either value above 999.99
	 * shows errPriceInvalid2, for example 1000 against 1000. All rows are checked, so both labels
	 * can end up visible, and rows with a blank box are not checked here.
	 */
	public boolean doValidate() {
		errPriceInvalid.setVisible(false);
		errPriceInvalid2.setVisible(false);
		boolean flag = true;
		Decimalbox db = null;
		Decimalbox db2 = null;
		for (int i = 1; i <= securityPriceListModel.getSize(); i++) {
			db = (Decimalbox) winSecurityPriceResubmit
					.getFellowIfAny("bidPrice" + i);
			db2 = (Decimalbox) winSecurityPriceResubmit
					.getFellowIfAny("offerPrice" + i);
			if (db.getValue() != null && db2.getValue() != null) {
				if (db.getValue().compareTo(db2.getValue()) > 0) {
					errPriceInvalid.setVisible(true);
					flag = false;
				} else if (db.doubleValue() > 999.99 || db2.doubleValue() > 999.99) {
					errPriceInvalid2.setVisible(true);
					flag = false;
				}
			}
		}
		return flag;
	}
}
