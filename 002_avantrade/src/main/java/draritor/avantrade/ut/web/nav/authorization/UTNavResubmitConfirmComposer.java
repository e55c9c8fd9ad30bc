/*
 * Shows the edited fund prices of a rejected NAV group for a final check and resubmits them on
 * confirm. doAfterCompose reads the NAV date and the edited FundPrice list from the arg map and
 * renders one row per price: product name, bid and offer NAV in the product's pricing decimals,
 * and dividend rate in the decimals from the RATE_DECIMAL lookup. The confirm button calls
 * doResubmit, which rebuilds a FundPriceGroup from the stored AVM entry with the edited prices and
 * passes it to FundPriceEngine. On success it moves on to a notification page; on failure it shows
 * the error label.
 */
package draritor.avantrade.ut.web.nav.authorization;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.ut.model.domain.FundPrice;
import draritor.avantrade.ut.model.domain.FundPriceGroup;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.engine.FundPriceEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.BeanUtils;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class UTNavResubmitConfirmComposer extends CommonGridComposer {
	private static final long serialVersionUID = 1L;
	private Window winNavResubmitConfirm;
	private AbstractMainWindowRejected parent;
	private Label navDate, errCommonError;
	private final String UT = "ut";
	private static final String MODULE_NAME = "NAV";
	/**
	 * The very list object passed in through arg; getFundPriceGroupObject changes these prices in
	 * place.
	 */
	private List<FundPrice> listFundPrice;
	/**
	 * Rebuilt for every rendered row.
	 */
	private String formatDividend;
	private final static Logger logger = LogManager.getLogger(UTNavResubmitConfirmComposer.class);
	
	public void doAfterCompose(Component comp) throws Exception{
		super.doAfterCompose(comp);

		// Must sit inside an AbstractMainWindowRejected, which is handed this window and supplies
		// the create zul on confirm.
		parent  = (AbstractMainWindowRejected) winNavResubmitConfirm.getParent();
		parent.setWinConfirm(winNavResubmitConfirm);	
		
		SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
		// navDate must be a Date or Number; SimpleDateFormat.format(Object) throws
		// IllegalArgumentException for other types.
		navDate.setValue(sdf.format(arg.get("navDate")));
		listFundPrice = (List<FundPrice>) arg.get("listFundPrice");
		
		modelList = new ListModelList(listFundPrice);		
		gridResult.setModel(modelList);
		gridResult.setRowRenderer(createGridRowRenderer());
	}
	
	protected SerializableRowRenderer createGridRowRenderer(){
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -7314382680113752387L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (FundPrice) data);
			}

			private void renderDataRow(Row row, FundPrice fundPrice) {
				// Lookup beans are fetched again for every row.
				UTReferenceLookupEngine utReferenceLookupEngine =  (UTReferenceLookupEngine) 
			    		ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
				try {
					Product product = utReferenceLookupEngine.getProductById(fundPrice.getProductId());
					String productName = product.getProductName();
					
					// Format bid, offer nav
					String format = FormatterUtil.getDecimalFormat(product.getPricingDecimal());
					NumberFormat numberFormatDecimal = new DecimalFormat(format.toString());
					
					// Format dividend rate
					ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) 
				    		ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
					List<LookupDetail> lookupDetail = referenceLookupEngine.getLookupByCategory(LookupCategory.RATE_DECIMAL);
					// Only the first RATE_DECIMAL entry counts. A value from 1 to 15 gives that
					// many decimals, e.g. 4 gives #,##0.0000, so 1234.5 shows as 1,234.5000; zero,
					// negative or over 15 falls back to fifteen decimals.
					if(lookupDetail.get(0) != null) {
						Integer rateDecimal = Integer.valueOf(lookupDetail.get(0).getLookupValue());
						formatDividend = "#,##0";
						if(rateDecimal > 0 && rateDecimal <= 15) {						
							formatDividend = formatDividend + ".";
							for(int i=0; i<rateDecimal; i++) {
								formatDividend = formatDividend + "0";
							}
						}else {
							formatDividend = "#,##0.000000000000000";
						}
					}else {
						formatDividend = "#,##0.000000000000000";
					}					
					NumberFormat numberFormatDividend = new DecimalFormat(formatDividend);
					
					// Cells are added in this order: product name, bid, offer, dividend rate.
					new Label(productName).setParent(row);
					String bidNav = numberFormatDecimal.format(fundPrice.getBidNav());
					new Label(bidNav).setParent(row); 
		            String offerNav = numberFormatDecimal.format(fundPrice.getOfferNav());
		            new Label(offerNav).setParent(row);
		            String dividendRate = numberFormatDividend.format(fundPrice.getDividendRate());
		            new Label(dividendRate).setParent(row);
				} catch (DraritorException e) {
					// Every call that can throw DraritorException comes before the first label, so
					// a failure leaves the row with no cells.
					logger.error(e.getMessage(), e);
				}
			}
		};
	}
	
	/**
	 * Works on the avmData entry from arg; a DraritorException from the engine goes to the caller.
	 */
	public ReturnCode doResubmit() throws DraritorException {
	    FundPriceEngine fundPriceEngine =  (FundPriceEngine) 
	    		ContextHelper.getApplicationContext().getBean("FundPriceEngine");
	    AVMApplicationData avmData = (AVMApplicationData) arg.get("avmData");
	    FundPriceGroup fundPriceGroup = getFundPriceGroupObject(avmData);
	    return fundPriceEngine.resubmitFundPriceGroup(fundPriceGroup, avmData);
	}
	
	@SuppressWarnings("deprecation")
	private FundPriceGroup getFundPriceGroupObject(AVMApplicationData avmData) {
		FundPriceGroup oldFundPriceGroup = (FundPriceGroup) 
				Serialization.deserializedObject(avmData.getSerializedData());
		FundPriceGroup fundPriceGroup = new FundPriceGroup();
		// Spring's copyProperties copies from the first argument to the second and shares
		// references, so the new group starts with the old group's price list.
		BeanUtils.copyProperties(oldFundPriceGroup, fundPriceGroup);
		// Carry over the existing fund price ids and creation stamps and link prices to the group
		List<FundPrice> listFundPrices = new ArrayList<FundPrice>();
		// Each edited price takes the id and creation stamps of the existing price with the same
		// product id, so the resubmit refers to those ids. If several match, the last one wins. If
		// none match, the id set on the edited price is kept. Every price is then linked to the group's id.
		for (FundPrice fundPrice : listFundPrice) {
			// After the copy this is still the old group's stored price list.
			for (FundPrice oldFundPrice : fundPriceGroup.getFundPrices()) {
				if (fundPrice.getProductId().equals(oldFundPrice.getProductId())) {
					fundPrice.setFundPriceId(oldFundPrice.getFundPriceId());
					fundPrice.setCreatedBy(oldFundPrice.getCreatedBy());
					fundPrice.setCreatedDate(oldFundPrice.getCreatedDate());
				}
			}
			// Set on every edited price, whether or not an old price matched.
			fundPrice.setPriceGroupId(fundPriceGroup.getPriceGroupId());
			listFundPrices.add(fundPrice);
		}
		// Only the new group's list is replaced; the deserialized old group keeps its own.
		fundPriceGroup.setFundPrices(listFundPrices);
		
		return fundPriceGroup;
	}
	
	public void onClick$btnConfirm(Event e){
		Map<String, Object> args = new HashMap<String, Object>();
		// The notify page gets the parent's create zul and a title.
		args.put("zul", parent.getCreateZul());
		args.put("title" , CommonFns.getLabel("lbl.ut.navresubmit.titlenotify"));
		try {
			ReturnCode result = doResubmit();
			if (!result.isError()) {
				// The module name fills the first message parameter and an empty string the
				// second.
				args.put("Notification", CommonFns.getLabel("msg.common.resubmitsuccess", 
						new Object[] { MODULE_NAME, "" }));
				navigateTo(ResourceBundle.getBundle(UT).getString("zul.utResubmitNavNotify"), 
						args, winNavResubmitConfirm);
			} else {
				// A returned error code is turned into its message, wrapped in the fail-notify
				// text and shown on this page.
				errCommonError.setValue(
						CommonFns.getLabel("msg.ut.uploadnav.failnotify", 
								new Object[] { MessageHelper.getMessage(result.getCode(), 
										new Object[] { MODULE_NAME, "" }) }));
				errCommonError.setVisible(true);
			}
		} catch (DraritorException e1) {
			// A thrown DraritorException is shown the same way, using its own code.
			errCommonError.setValue(
					CommonFns.getLabel("msg.ut.uploadnav.failnotify", 
							new Object[] { MessageHelper.getMessage(e1.getCode(), 
								new Object[] { MODULE_NAME, "" }) }));
			errCommonError.setVisible(true);
		}
	}
}
