/*
 * Shows the fund prices of one NAV submission as read-only rows, and offers a Back button that
 * returns to the parent's list window. After composition, the window registers as the detail pane
 * of its list/detail parent. init then reads the AVMApplicationData passed under "avmData",
 * deserializes it and, for a FundPriceGroup, binds the group's fund prices to the grid. Each row
 * looks up its product to format bid and offer NAV with that product's pricing decimals and
 * rounding mode. The dividend rate is formatted with a pattern built from the RATE_DECIMAL lookup.
 */
package draritor.avantrade.ut.web.nav.authorization;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowListDetail;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.ut.model.domain.FundPrice;
import draritor.avantrade.ut.model.domain.FundPriceGroup;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.SimpleListModel;
import org.zkoss.zul.Window;

public class UTNavOutgoingDetailComposer extends CommonComposer {
	
	private static final long serialVersionUID = 1L;
	
	private Window winUTNavOutgoingDetail;
	private AbstractMainWindowListDetail parent;
	
	private Grid gridResult;
	private SimpleListModel modelList;
	
	private static final Logger logger = LogManager.getLogger(UTNavOutgoingDetailComposer.class);
	/**
	 * Created along with the composer and used for the price date; the created date uses a
	 * separate local formatter.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
	/**
	 * Held as a field but rebuilt on every row render, so after rendering it holds the pattern of
	 * the last row rendered.
	 */
	private String formatDividend;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowListDetail) winUTNavOutgoingDetail.getParent();
		parent.setWinDetail(winUTNavOutgoingDetail);

		init();
	}
	
	/**
	 * Create row renderer for the fund price grid.
	 * 
	 * @return renderer.
	 */
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 7889927541360267848L;

			@Override
			public void render(Row row, Object data) throws Exception {
				
				renderDataRow(row, (FundPrice)data);
			}
			
			private void renderDataRow(Row row, final FundPrice fundPrice) {
				UTReferenceLookupEngine utReferenceLookupEngine;
				try {
					utReferenceLookupEngine = (UTReferenceLookupEngine)
								ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");

					Product product = utReferenceLookupEngine.getProductById(fundPrice.getProductId());
					String productName = product.getProductName();

					// The pricing decimals and rounding come from the row's product, so different
					// products in one grid can show different precision.
					String format = FormatterUtil.getDecimalFormat(product.getPricingDecimal());
					NumberFormat numberFormatDecimal = new DecimalFormat(format.toString());
            		RoundingMode roundingMode = FormatterUtil.getRoundingMode(product.getPricingRounding());
            		numberFormatDecimal.setRoundingMode(roundingMode);

					ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine)
							ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
					// Only the first RATE_DECIMAL entry is used. A non-numeric value makes
					// Integer.valueOf throw NumberFormatException, which the DraritorException
					// handler does not catch.
					List<LookupDetail> lookupDetail = referenceLookupEngine.getLookupByCategory(LookupCategory.RATE_DECIMAL);
					
					// Dividend rate format uses the configured rate decimal places (1 to 15), otherwise 15
					if(!lookupDetail.isEmpty() && lookupDetail.get(0)!= null){
						// Worked example: a lookup value of "4" gives "#,##0.0000", so 1234.5 is
						// shown as "1,234.5000"; a value of "0" or "20" falls to the 15-place
						// pattern.
						Integer rateDecimal = Integer.valueOf(lookupDetail.get(0).getLookupValue());
						formatDividend = "#,##0";
						if (rateDecimal > 0 && rateDecimal <= 15) {
							formatDividend += ".";
							for (int i = 0; i < rateDecimal; i++) {
								formatDividend += "0";
							}
						} else {
							formatDividend = "#,##0.000000000000000";
						}
					}else{
						formatDividend = "#,##0.000000000000000";
					}
					
							
					// No rounding mode is set here, so the dividend rate uses DecimalFormat's
					// default HALF_EVEN, unlike the NAV values.
					NumberFormat numberFormatDividend = new DecimalFormat(formatDividend);

					new Label(productName).setParent(row);
					new Label(sdf.format(fundPrice.getPriceDate())).setParent(row);

					String bidNav = numberFormatDecimal.format(fundPrice.getBidNav());
					new Label(bidNav).setParent(row);
					String offerNav = numberFormatDecimal.format(fundPrice.getOfferNav());
					new Label(offerNav).setParent(row);

					String dividendRate = numberFormatDividend.format(fundPrice.getDividendRate());
					new Label(dividendRate).setParent(row);
					// This local formatter shadows the sdf field for the rest of the method.
					SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
					new Label(sdf.format(fundPrice.getCreatedDate())).setParent(row);
					new Label(fundPrice.getCreatedBy()).setParent(row);
				} catch (DraritorException e) {
					// Cells added before the failure stay in the row.
					logger.error(e.getMessage(), e);
				}
			}
		};
	}

	private void init() {
		gridResult.setRowRenderer(createGridRowRenderer());

		// The caller must supply "avmData"; both list composers in this package put it in the
		// navigation arguments.
		AVMApplicationData avmData = (AVMApplicationData) arg.get("avmData");
		Object serializedData = Serialization.deserializedObject(avmData.getSerializedData());

		// For any other payload type, the grid keeps its renderer but gets no model and stays
		// empty.
		if (serializedData instanceof FundPriceGroup) {
			FundPriceGroup fundPriceGroup = (FundPriceGroup)serializedData;

			List<FundPrice> fundPrices = fundPriceGroup.getFundPrices();
			modelList = new SimpleListModel(fundPrices);
			gridResult.setModel(modelList);
		}
	}

	/**
	 * Back to list.
	 * 
	 * @param e click event
	 */
	public void onClick$btnBack(Event e) {
		// Relies on parent having been set in doAfterCompose and on the parent still holding the
		// list window it registered.
		backTo(parent.getWinList(), winUTNavOutgoingDetail);
	}
}
