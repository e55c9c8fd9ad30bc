/*
 * Shows, read-only, a closing price group taken from the "avmData" argument on the outgoing
 * approval screen. init deserializes the group from the AVMApplicationData, shows its price date
 * and fills the grid. The renderer turns each stored price back into the entered scale, and
 * onClick$btnCancel returns to the parent's summary window.
 */
package draritor.avantrade.fi.web.closingprice.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonGridComposer;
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
import java.util.List;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class FIUploadClosingPriceOutgoingDetailComposer extends CommonGridComposer {

	private static final long serialVersionUID = 2883722343234073962L;
	
	private Window winFIUploadClosingPriceOutgoingDetail;
	
	private AbstractMainWindowApproval parent;

	/**
	 * Row number for the renderer, starting at 1 and raised once per rendered row.
	 */
	private int index = 1;
	
	private static final String CLOSING_PRICE_FORMAT_PROPERTIES = "format.decimal.closing.price";
	
	private final NumberFormat numberFormatClosingPrice = new DecimalFormat(ResourceHelper.getFiResource(CLOSING_PRICE_FORMAT_PROPERTIES));
	
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateFormat());
	
	private static final BigDecimal ONE_HUNDREDS = new BigDecimal(100);
	
	private Label lblSecurityDate;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowApproval) winFIUploadClosingPriceOutgoingDetail.getParent();
		parent.setWinDetail(winFIUploadClosingPriceOutgoingDetail);
		init();
	}

	

	private void init() {
		AVMApplicationData avmData = (AVMApplicationData) arg.get("avmData");
		// The serialized data must hold a ClosingPriceGroup or the cast fails; the date shown is
		// the group's own, not today's.
		ClosingPriceGroup closingPriceGroup = (ClosingPriceGroup) Serialization.deserializedObject(avmData.getSerializedData());
		List<ClosingPrice> closingPrices = closingPriceGroup.getClosingPrices();
		lblSecurityDate.setValue(format.format(closingPriceGroup.getPriceDate()));
		this.modelList = new ListModelList();
		if (closingPrices != null && closingPrices.size() > 0) {
			modelList.addAll(closingPrices);
		}
		this.gridResult.setModel(this.modelList);
		this.gridResult.setRowRenderer(createGridRowRenderer());
	}

	protected SerializableRowRenderer createGridRowRenderer() {
		SerializableRowRenderer rowRenderer = new SerializableRowRenderer() {

			private static final long serialVersionUID = 1741209932265737414L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (ClosingPrice) data);
			}

			private void renderDataRow(Row row, ClosingPrice closingPrice) {
				Label lblIdx = new Label(index++ + "");
				lblIdx.setParent(row);
				
				Label lblcode = new Label(closingPrice.getProductCode());
				lblcode.setParent(row);
				
				// stored price is shown multiplied back by 100
				Label lblPrice = new Label(numberFormatClosingPrice.format(closingPrice.getPrice().multiply(ONE_HUNDREDS)));
				lblPrice.setParent(row);
			}
		};
		return rowRenderer;

	}
	
	/**
	 * Returns to the summary window that the parent approval window holds.
	 */
	public void onClick$btnCancel(Event e) {
		backTo(parent.getWinSummary(), winFIUploadClosingPriceOutgoingDetail);
	}

}
