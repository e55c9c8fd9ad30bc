/*
 * Shows the prices from the "closingPrices" argument read-only for confirmation, then submits them
 * as one ClosingPriceGroup through ClosingPriceEngine. init fills the grid from that argument.
 * onClick$btnConfirm calls doInsert and then either opens the notify page or shows the failure
 * text in errCommonError, and onClick$btnBack returns to the upload window. doInsert changes the
 * prices of the passed objects in place for the submission and restores them when it fails.
 */
package draritor.avantrade.fi.web.closingprice.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowListDetail;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.domain.ClosingPrice;
import draritor.avantrade.fi.model.domain.ClosingPriceGroup;
import draritor.avantrade.fi.model.engine.ClosingPriceEngine;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class FIUploadClosingPriceConfirmComposer extends CommonGridComposer {

	private static final long serialVersionUID = 2883722343234073962L;
	
	private Window winFIUploadClosingPriceConfirm;
	
	private Window winFIUploadClosingPrice;
	
	private AbstractMainWindowListDetail parent;

	/**
	 * Row number for the renderer, starting at 1 and raised once per rendered row.
	 */
	private int index = 1;
	
	private Label errCommonError;
	
	private static final String MODULE_NAME = "Closing Price";
	
	private static final String CLOSING_PRICE_FORMAT_PROPERTIES = "format.decimal.closing.price";
	
	private final NumberFormat numberFormatClosingPrice = new DecimalFormat(ResourceHelper.getFiResource(CLOSING_PRICE_FORMAT_PROPERTIES));
	
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateFormat());
	
	/**
	 * Divisor between the entered price and the stored one.
	 */
	private static final BigDecimal ONE_HUNDREDS = new BigDecimal(100);
	
	private Label lblSecurityDate;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowListDetail) winFIUploadClosingPriceConfirm.getParent();
		parent.setWinDetail(winFIUploadClosingPriceConfirm);
		init();
	}

	

	@SuppressWarnings("unchecked")
	private void init() {
		lblSecurityDate.setValue(format.format(new Date()));
		this.modelList = new ListModelList();
		List<ClosingPrice> closingPrices = (List<ClosingPrice>) this.arg.get("closingPrices");
		// A missing or empty argument leaves an empty grid.
		if (closingPrices != null && closingPrices.size() > 0) {
			modelList.addAll(closingPrices);
		}
		this.gridResult.setModel(this.modelList);
		this.gridResult.setRowRenderer(createGridRowRenderer());
	}

	protected SerializableRowRenderer createGridRowRenderer() {
		SerializableRowRenderer rowRenderer = new SerializableRowRenderer() {

			private static final long serialVersionUID = -2779849068008417490L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (ClosingPrice) data);
			}

			private void renderDataRow(Row row, ClosingPrice closingPrice) {
				Label lblIdx = new Label(index++ + "");
				lblIdx.setParent(row);
				
				Label lblcode = new Label(closingPrice.getProductCode());
				lblcode.setParent(row);
				
				Label lblPrice = new Label(numberFormatClosingPrice.format(closingPrice.getPrice()));
				lblPrice.setParent(row);
			}
		};
		return rowRenderer;

	}
	
	public void onClick$btnBack(Event e) {
		backTo(winFIUploadClosingPrice, winFIUploadClosingPriceConfirm);
	}
	
	private ReturnCode doInsert() throws DraritorException {

		ClosingPriceEngine closingPriceEngine = (ClosingPriceEngine) ContextHelper.getApplicationContext().getBean("ClosingPriceEngine");
		List<ClosingPrice> closingPrices = (List<ClosingPrice>) arg.get("closingPrices");
		// the stored price is the entered value divided by 100
		List<BigDecimal> enteredPrices = new ArrayList<BigDecimal>();
		for(ClosingPrice closingPrice : closingPrices) {
			enteredPrices.add(closingPrice.getPrice());
			// Dividing by 100 always gives an exact result, so divide without a rounding mode
			// cannot throw here; 98.50 becomes 0.9850.
			closingPrice.setPrice(closingPrice.getPrice().divide(ONE_HUNDREDS));
		}
		ClosingPriceGroup closingPriceGroup = new ClosingPriceGroup();
		closingPriceGroup.setClosingPriceGroupId(UUID.randomUUID());
		// The group date is taken at submission, apart from the price date each row got on upload.
		closingPriceGroup.setPriceDate(new Date());
		closingPriceGroup.setClosingPrices(closingPrices);
		
		ReturnCode result = null;
		try {
			// If the engine throws, result stays null, the finally block restores the prices and
			// the exception reaches onClick$btnConfirm.
			result = closingPriceEngine.submitClosingPrices(TransactionType.CREATE_FI_CLOSING_PRICE, closingPriceGroup);
		} finally {
			// a failed submission gets the entered prices back, so a new attempt divides them only once
			if (result == null || result.isError()) {
				for (int i = 0; i < closingPrices.size(); i++) {
					closingPrices.get(i).setPrice(enteredPrices.get(i));
				}
			}
		}
		return result;
	}
	
	@SuppressWarnings("deprecation")
	public void onClick$btnConfirm(Event e){
		errCommonError.setVisible(false);
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.fi.uploadclosingprice.notifytitle"));
		try {
			ReturnCode result = doInsert();
			// On success the passed objects keep the divided prices.
			if(!result.isError()){
					// The message for the result code is filled with the module name and the shown
					// date.
					args.put("Notification", MessageHelper.getMessage(result.getCode(), new Object[] { MODULE_NAME ,lblSecurityDate.getValue()}));
					navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winFIUploadClosingPriceConfirm);
			} else {
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(CommonFns.getLabel("lbl.fi.closingprice.create.failnotify", new Object[]
						{ MessageHelper.getMessage(result.getCode(), new Object[] { MODULE_NAME, lblSecurityDate.getValue() }) }));
			}
		} catch (DraritorException e1) {
			// An engine exception is shown like an error result, but with the exception's own
			// code.
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			errCommonError.setValue(CommonFns.getLabel("lbl.fi.closingprice.create.failnotify", new Object[]
					{ MessageHelper.getMessage(e1.getCode(), new Object[] { MODULE_NAME, lblSecurityDate.getValue() }) }));
		}
		
	}

}
