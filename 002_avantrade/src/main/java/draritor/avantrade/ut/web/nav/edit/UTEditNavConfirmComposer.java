/*
 * Shows a confirmation grid of manually edited fund prices and submits them as an NAV update.
 * doAfterCompose registers this window with the parent search window, shows the NAV date and binds
 * the passed price list to the grid. The row renderer then writes product name, bid NAV, offer NAV
 * and dividend rate labels for each row. On confirm, doEdit loads the stored copy of every
 * submitted price as the previous group and submits it with the edited group. Success opens the
 * notify page; failure shows the error label. The caller must supply the arg keys navDate,
 * listFundPrice and invManagerId.
 */
package draritor.avantrade.ut.web.nav.edit;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.ut.model.domain.FundPrice;
import draritor.avantrade.ut.model.domain.FundPriceGroup;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.engine.FundPriceEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

/**
 * Composer untuk verifikasi Edit Manual NAV
 */
public class UTEditNavConfirmComposer extends CommonGridComposer{

	private static final long serialVersionUID = 1L;
	private Window winNavEditConfirm;
	private AbstractMainWindowSearch parent;
	private Label navDate;
	/**
	 * Rebuilt from the rate-decimal lookup on every row render, so all rows share the latest
	 * pattern.
	 */
	private String formatDividend;
	
	private static final String UT = "ut";
	private static final String MODULE_NAME = "NAV"; 
	private List<FundPrice> listFundPrice;
	
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
	private static final Logger logger = LogManager.getLogger(UTEditNavSearchComposer.class);
	private Label errCommonError;
	
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		// The window's parent must be an AbstractMainWindowSearch; it is kept so
		// onClick$btnConfirm can read its create page.
		parent = (AbstractMainWindowSearch)winNavEditConfirm.getParent();
		parent.setWinConfirm(winNavEditConfirm);
		
		// DateFormat.format(Object) accepts only a Date or Number, so navDate must be one of
		// these.
		navDate.setValue(sdf.format(arg.get("navDate")));
		
		// The same list object backs the grid and is what doEdit submits.
		listFundPrice = (List<FundPrice>)arg.get("listFundPrice");
		
		modelList = new ListModelList(listFundPrice);
		this.gridResult.setModel(modelList);
		this.gridResult.setRowRenderer(createGridRowRenderer());
		
	}
	
	protected SerializableRowRenderer createGridRowRenderer() {
        
        return new SerializableRowRenderer() {
			private static final long serialVersionUID = -52477350749965075L;

			public void render(Row row, Object data) throws Exception {
				
				renderDataRow(row, (FundPrice)data);
        	}
        	
        	private void renderDataRow(Row row, FundPrice fundPrice){
        		UTReferenceLookupEngine utReferenceLookupEngine =  (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
        		try {
        			Product product = utReferenceLookupEngine.getProductById(fundPrice.getProductId());
        			String productName = product.getProductName();
        			// RoundingMode.UP rounds away from zero, so with a four-decimal pattern
        			// 1.23451 shows as 1.2346.
        			String format = FormatterUtil.getDecimalFormat(product.getPricingDecimal()); 
        			NumberFormat numberFormatDecimal = new DecimalFormat(format.toString());
                        numberFormatDecimal.setRoundingMode(RoundingMode.UP);

    			// Dividend rate pattern: configured number of decimals (1..15), otherwise 15
    			ReferenceLookupEngine referenceLookupEngine =  (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
    			List<LookupDetail> lookupDetail = referenceLookupEngine.getLookupByCategory(LookupCategory.RATE_DECIMAL);
    			if (lookupDetail.get(0) != null){
    				// A non-numeric lookup value makes Integer.valueOf throw
    				// NumberFormatException.
    				Integer rateDecimal = Integer.valueOf(lookupDetail.get(0).getLookupValue());
    				formatDividend = "#,##0";
    				
    				// For example, a value of 4 gives "#,##0.0000", so 1234.5 shows as
    				// "1,234.5000"; 0 or 20 falls back to fifteen decimals.
    				if (rateDecimal > 0 && rateDecimal <= 15) {
    					formatDividend = formatDividend + ".";
    				    for (int i = 0; i < rateDecimal; i++) {
    				    	formatDividend = formatDividend + "0";
    				    }
    				} else {
    					formatDividend = "#,##0.000000000000000";
    				}
    			} else {
    				formatDividend = "#,##0.000000000000000";    				
    			}

    			// This pattern uses DecimalFormat's default HALF_EVEN rounding, unlike the price
    			// format.
    			NumberFormat numberFormatDividend = new DecimalFormat(formatDividend);
    			
    			// The labels are appended in grid column order: product, bid, offer, dividend.
    			new Label(productName).setParent(row);
    			String bidNav = numberFormatDecimal.format(fundPrice.getBidNav());
    			new Label(bidNav).setParent(row);
    			String offerNav = numberFormatDecimal.format(fundPrice.getOfferNav());
    			new Label(offerNav).setParent(row);
    			String dividendRate = numberFormatDividend.format(fundPrice.getDividendRate());
    			new Label(dividendRate).setParent(row);
    			
		
    		}catch (DraritorException e) {
				logger.error(e.getMessage(), e);
			}
        	}
        };
    }
        
	public ReturnCode doEdit() throws DraritorException{
		FundPriceEngine fundPriceEngine = (FundPriceEngine) ContextHelper.getApplicationContext().getBean("FundPriceEngine");
		FundPriceGroup fundPriceGroup = new FundPriceGroup();
		FundPriceGroup prevFundPriceGroup = new FundPriceGroup();
		
		List<FundPrice> prevFundPriceList = new ArrayList<FundPrice>();
		// Each row's stored price is fetched, so the previous group holds one record per
		// submitted row.
		for (FundPrice fundPrice : listFundPrice) {
			// The stored record is fetched by the edited row's id to serve as the before-image for
			// the update.
			FundPrice prevFundPrice = fundPriceEngine.getFundPriceById(fundPrice.getFundPriceId());
			prevFundPriceList.add(prevFundPrice);
		}
		prevFundPriceGroup.setFundPrices(prevFundPriceList);
		
		fundPriceGroup.setFundPrices(listFundPrice);
		// The invManagerId argument must read as a UUID string, or UUID.fromString throws
		// IllegalArgumentException.
		fundPriceGroup.setInvestmentManagerId(UUID.fromString(arg.get("invManagerId").toString()));
		fundPriceGroup.setNAVDate((Date)arg.get("navDate"));
		
		// The edited group fills both of the first two group arguments, and the fetched copies
		// fill the last.
		ReturnCode result = fundPriceEngine.submitFundPriceGroup(TransactionType.UPDATE_NAV, 
				fundPriceGroup, fundPriceGroup, prevFundPriceGroup);
		
		return result;
	}
	
	public void onClick$btnConfirm(Event e){
		// The error label is hidden first so that a message from an earlier failed attempt does
		// not stay shown.
		errCommonError.setVisible(false);
		Map<String, Object> args = new HashMap<String, Object>();
		// These arguments are passed to the notify page: the search page to return to and its
		// title.
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.ut.editnav.titlenotify"));
		
		try{
			ReturnCode result = doEdit();
				
			if(!result.isError()){
				// The message takes MODULE_NAME and an empty string as its two parameters.
				args.put("Notification", MessageHelper.getMessage(result.getCode(), new Object[]{MODULE_NAME, ""}));
				navigateTo(ResourceBundle.getBundle(UT).getString("zul.utEditNavNotify"), args, winNavEditConfirm );
			}else{
				// An error return code and a thrown DraritorException show the same failure message,
				// each with its own code.
				errCommonError.setVisible(true);
			    Clients.scrollIntoView(errCommonError);
			    errCommonError.setValue(CommonFns.getLabel("msg.ut.uploadnav.failnotify", 
			    		new Object[]{MessageHelper.getMessage(result.getCode(), new Object[]{MODULE_NAME, ""})}));
			}
			
		}catch (DraritorException ex) {
			// This runs when doEdit or the engine calls throw instead of returning an error code.
			errCommonError.setVisible(true);
		    Clients.scrollIntoView(errCommonError);
		    errCommonError.setValue(CommonFns.getLabel("msg.ut.uploadnav.failnotify", 
		    		new Object[]{MessageHelper.getMessage(ex.getCode(), new Object[]{MODULE_NAME, ""})}));
		}
	}	
	
}
