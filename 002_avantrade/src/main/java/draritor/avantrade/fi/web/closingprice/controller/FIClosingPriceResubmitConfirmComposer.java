/*
 * Shows the edited closing prices read-only and resubmits them on confirm. doAfterCompose
 * registers this window with the parent as its confirm window and fills the grid from the
 * "closingPrices" argument. That list is the one passed by the detail screen. btnConfirm runs
 * doResubmit, which scales the prices down and rebuilds the ClosingPriceGroup from the AVM data.
 * It then hands the group to ClosingPriceEngine and navigates to the notify page or shows an error
 * in place. btnBack returns to the resubmit window the detail screen registered.
 */
package draritor.avantrade.fi.web.closingprice.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.constant.BondsConstant;
import draritor.avantrade.fi.model.domain.ClosingPrice;
import draritor.avantrade.fi.model.domain.ClosingPriceGroup;
import draritor.avantrade.fi.model.engine.ClosingPriceEngine;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class FIClosingPriceResubmitConfirmComposer extends CommonGridComposer {

	private static final long serialVersionUID = -5718916244876413846L;
	private Window winFIUploadClosingPriceConfirm;
	private AbstractMainWindowRejected parent;
	/**
	 * Row counter for the renderer; it starts at 1 and is never reset in this composer.
	 */
	private int index = 1;
	private static final String CLOSING_PRICE_FORMAT_PROPERTIES = "format.decimal.closing.price";
	private static final String MODULE_NAME = "Closing Price";
	private static final String AVM_DATA = "AVMData";
	private final NumberFormat numberFormatClosingPrice = new DecimalFormat(
			ResourceHelper.getFiResource(CLOSING_PRICE_FORMAT_PROPERTIES));
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateFormat());

	private Label lblSecurityDate;
	private Label errCommonError;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowRejected) winFIUploadClosingPriceConfirm.getParent();
		parent.setWinConfirm(winFIUploadClosingPriceConfirm);
		this.init();
	}

	private void init() {
		lblSecurityDate.setValue(format.format(new Date()));
		modelList = new ListModelList();
		// A null or empty argument leaves the grid with no rows.
		List<ClosingPrice> closingPrices = (List<ClosingPrice>) arg.get("closingPrices");
		if (closingPrices != null && closingPrices.size() > 0) {
			modelList.addAll(closingPrices);
		}

		gridResult.setModel(modelList);
		gridResult.setRowRenderer(createGridRowRenderer());
	}

	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -4121496209703478524L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (ClosingPrice) data);
			}

			private void renderDataRow(Row row, ClosingPrice closingPrice) {
				new Label(index++ + "").setParent(row);
				new Label(closingPrice.getProductCode()).setParent(row);
				// Shows the price still at the scale the detail screen used for editing; scaling
				// down happens only in doResubmit.
				new Label(numberFormatClosingPrice.format(closingPrice.getPrice())).setParent(row);
			}
		};
	}

	public void onClick$btnBack(Event e) {
		backTo(parent.getWinResubmit(), winFIUploadClosingPriceConfirm);
	}

	public void onClick$btnConfirm(Event e) {
		// Clears any error left from an earlier failed attempt before trying again.
		errCommonError.setVisible(false);
		Map<String, Object> args = new HashMap<String, Object>();
		// The notify page receives the parent's create zul as its "zul" argument, alongside the
		// title and, on success, the notification text.
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.currency.resubmitnotify"));
		try {
			ReturnCode result = doResubmit();
			// A ReturnCode error and a DraritorException both end on this screen with the
			// resubmit-failed message. Only success navigates to the notify page, which shows the
			// module name and the displayed date.
			if (!result.isError()) {
				args.put(
						"Notification",
						CommonFns.getLabel("msg.common.resubmitsuccess",
								new Object[] { MODULE_NAME, lblSecurityDate.getValue() }));
				navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args,
						winFIUploadClosingPriceConfirm);
			} else {
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(CommonFns
						.getLabel("msg.common.resubmitfailed", new Object[] { MessageHelper.getMessage(result) }));
			}
		} catch (DraritorException e1) {
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			errCommonError
					.setValue(CommonFns.getLabel("msg.common.resubmitfailed",
							new Object[] { MessageHelper.getMessage(e1.getCode(), new Object[] {}) }));
		}
	}

	private ReturnCode doResubmit() throws DraritorException {
		// The engine is fetched by bean name from the application context on each confirm.
		ClosingPriceEngine closingPriceEngine = (ClosingPriceEngine) ContextHelper.getApplicationContext().getBean(
				"ClosingPriceEngine");
		List<ClosingPrice> closingPrices = (List<ClosingPrice>) arg.get("closingPrices");
		for (ClosingPrice closingPrice : closingPrices) {
			// Brings prices back to the stored scale. These are the same objects the detail
			// screen's grid holds, so they are changed in place, and restored if the resubmit fails.
			closingPrice.setPrice(closingPrice.getPrice().divide(BondsConstant.ONE_HUNDREDS));
		}
		// Stays false unless the engine returns a non-error code. Because of that, the finally
		// block also restores prices when deserialization or the engine throws. The user can then
		// go back or retry with the values they entered.
		boolean resubmitted = false;
		try {
			AVMApplicationData data = (AVMApplicationData) arg.get(AVM_DATA);
			Object serializedData = Serialization.deserializedObject(data.getSerializedData());
			ClosingPriceGroup closingPriceGroup = (ClosingPriceGroup) serializedData;
			// The stored group keeps its other fields; only its price list is replaced by the
			// edited list.
			closingPriceGroup.setClosingPrices(closingPrices);
			ReturnCode result = closingPriceEngine.resubmitClosingPrice(data, closingPriceGroup);
			resubmitted = !result.isError();
			return result;
		} finally {
			if (!resubmitted) {
				for (ClosingPrice closingPrice : closingPrices) {
					closingPrice.setPrice(closingPrice.getPrice().multiply(BondsConstant.ONE_HUNDREDS));
				}
			}
		}
	}
}
