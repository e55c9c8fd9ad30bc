/*
 * Lets a user correct the prices of a rejected closing-price submission before it is resubmitted.
 * doAfterCompose registers this window with the parent as its resubmit window, stamps today's
 * date, and calls init. init unpacks the stored AVM data and scales each price up by 100 for
 * editing. Each rendered row gets a Decimalbox and a hidden error label whose ids carry the row
 * number, and edits are written straight back into the ClosingPrice objects. On submit, doValidate
 * finds those boxes by id, then the same list and the original AVM data are passed to the confirm
 * screen.
 */
package draritor.avantrade.fi.web.closingprice.controller;

import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.domain.ClosingPrice;
import draritor.avantrade.fi.model.domain.ClosingPriceGroup;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Hbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.SimpleListModel;
import org.zkoss.zul.Window;

public class FIClosingPriceRejectedDetailComposer extends CommonComposer {

	private static final long serialVersionUID = -5524233064194836309L;
	private static final String AVM_DATA = "AVMData";
	private AbstractMainWindowRejected parent;
	// UI
	private Window winFIClosingPriceRejectedDetail;

	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateFormat());

	/**
	 * Running row number shared with the renderer: row N gets ids "price_N" and "errLabel_N", and
	 * doValidate looks them up by counting from 1.
	 */
	private int index = 1;
	private static final String CLOSING_PRICE_FORMAT_PROPERTIES = "format.decimal.closing.price";
	private final NumberFormat numberFormatClosingPrice = new DecimalFormat(
			ResourceHelper.getFiResource(CLOSING_PRICE_FORMAT_PROPERTIES));
	private static String style = "text-align:right";
	private List<ClosingPrice> closingPrices = new ArrayList<ClosingPrice>();

	private Grid gridSearchResult;
	private SimpleListModel closingPriceListModel;

	/**
	 * Scale factor applied to every loaded price, so a stored 0.985 is edited as 98.5.
	 */
	private BigDecimal multiplicand = new BigDecimal(100);
	private static final String errorStyle = "color:red";

	private Label lblSecurityDate;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		parent = (AbstractMainWindowRejected) winFIClosingPriceRejectedDetail.getParent();
		parent.setWinResubmit(winFIClosingPriceRejectedDetail);

		lblSecurityDate.setValue(format.format(new Date()));

		init();
	}

	private void init() {
		// If the deserialized object is not a ClosingPriceGroup, or its list is null or empty,
		// closingPrices stays empty and the grid shows no rows.
		AVMApplicationData data = (AVMApplicationData) arg.get(AVM_DATA);
		Object serializedData = Serialization.deserializedObject(data.getSerializedData());
		if (serializedData instanceof ClosingPriceGroup) {
			ClosingPriceGroup closingPriceGroup = (ClosingPriceGroup) serializedData;
			List<ClosingPrice> closingPriceList = closingPriceGroup.getClosingPrices();
			if (closingPriceList != null && closingPriceList.size() > 0) {
				for (ClosingPrice closingPrice : closingPriceList) {
					// Mutates the price on the deserialized object itself; the confirm screen
					// divides these same objects back down before sending them.
					closingPrice.setPrice(closingPrice.getPrice().multiply(multiplicand));
					closingPrices.add(closingPrice);
				}
			}
		}

		// The model wraps closingPrices itself, so doValidate's getSize counts the rows that were
		// loaded.
		closingPriceListModel = new SimpleListModel(closingPrices);
		gridSearchResult.setModel(closingPriceListModel);
		gridSearchResult.setRowRenderer(createGridRowRenderer());
	}

	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -8444016914252437094L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (ClosingPrice) data);
			}

			// Each row has three cells: the row number, the product code, and an Hbox holding the
			// editable price and its error label.
			private void renderDataRow(Row row, final ClosingPrice closingPrice) {
				new Label(index + "").setParent(row);
				new Label(closingPrice.getProductCode()).setParent(row);

				Hbox hbox = new Hbox();
				final Label lblMsg = new Label();
				lblMsg.setId("errLabel_" + index);
				lblMsg.setVisible(false);
				lblMsg.setStyle(FIClosingPriceRejectedDetailComposer.errorStyle);
				// The error label always carries the same message; validation only toggles its
				// visibility.
				lblMsg.setValue(CommonFns.getLabel("msg.fi.closingprice.invalidminmaxprice"));

				final Decimalbox priceBox = new Decimalbox();
				priceBox.setId("price_" + index);
				// Copies each change into the row's ClosingPrice, so the list passed on submit
				// already holds the edited values with no separate read-back step.
				priceBox.addEventListener(Events.ON_CHANGE, new SerializableEventListener() {
					private static final long serialVersionUID = 2264706274998553189L;

					@Override
					public void onEvent(Event event) throws Exception {

						if (event.getName().equals(Events.ON_CHANGE)) {
							closingPrice.setPrice(priceBox.getValue());
						}

					}
				});
				priceBox.setStyle(style);
				priceBox.setValue(numberFormatClosingPrice.format(closingPrice.getPrice()));
				priceBox.setFormat(ResourceHelper.getFiResource(CLOSING_PRICE_FORMAT_PROPERTIES));
				priceBox.setParent(hbox);
				lblMsg.setParent(hbox);
				hbox.setParent(row);

				// Advanced only after both ids are assigned, so the first row rendered uses 1.
				index++;
			}
		};
	}

	/**
	 * Walks rows 1..size and stops at the first box that is empty or fails the minimum check
	 * against zero, showing that row's error label; later rows are not checked. A row whose box or
	 * label cannot be found is skipped.
	 */
	public boolean doValidate() {
		int size = closingPriceListModel.getSize();
		for (int i = 1; i <= size; i++) {
			Decimalbox db = (Decimalbox) winFIClosingPriceRejectedDetail.getFellowIfAny("price_" + i);
			Label errLabel = (Label) winFIClosingPriceRejectedDetail.getFellowIfAny("errLabel_" + i);
			if (db != null && errLabel != null) {
				if (ComponentValidation.isEmptyDecimalbox(db, errLabel)) {
					errLabel.setVisible(true);
					return false;
				}
				if (ComponentValidation.isInvalidMinNumber(db, BigDecimal.ZERO, errLabel)) {
					errLabel.setVisible(true);
					return false;
				}
			}
		}
		return true;
	}

	public void onClick$btnSubmit(Event e) {
		if (doValidate()) {
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("composer", ResourceHelper.getFiResource("class.FIClosingPriceResubmitConfirmComposer"));
			args.put("title", CommonFns.getLabel("lbl.fi.uploadclosingprice.confirmtitle"));
			// Passes the list whose objects the change listeners updated, not a copy, so the
			// confirm screen sees and changes the same prices.
			args.put("closingPrices", closingPrices);
			// The original AVM data travels along because the confirm screen rebuilds the group
			// from it.
			args.put(AVM_DATA, arg.get(AVM_DATA));
			navigateTo(ResourceHelper.getFiResource("zul.fiUploadClosingPriceConfirm"), args,
					winFIClosingPriceRejectedDetail);
		}
	}

	public void onClick$btnBack(Event e) {
		// Returns to the rejected-list window that the parent holds.
		backTo(parent.getWinRejectedList(), winFIClosingPriceRejectedDetail);
	}
}
