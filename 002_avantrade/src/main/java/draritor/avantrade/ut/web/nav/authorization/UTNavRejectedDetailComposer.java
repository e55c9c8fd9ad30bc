/*
 * Backs the detail window for a rejected group of fund NAV prices, where the user edits the prices
 * and resubmits them. doAfterCompose registers the window with its AbstractMainWindowRejected
 * parent and fills the header labels from the FundPriceGroup in the call arguments. It then binds
 * the group's fund prices to the grid, and a row renderer builds one editable row per product. On
 * submit, doValidateSubmit checks the rows and the new prices are compared with each product's
 * last stored price. getArg then packs the edited values into new FundPrice objects for the
 * confirmation page that navigateTo opens. Submit, validation and getArg find each input by its
 * position among a row's children, so they depend on the exact child order the renderer creates.
 */
package draritor.avantrade.ut.web.nav.authorization;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonSearchComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.ut.model.constant.PricingType;
import draritor.avantrade.ut.model.domain.FundPrice;
import draritor.avantrade.ut.model.domain.FundPriceGroup;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.engine.FundPriceEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.math.RoundingMode;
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
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listcell;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.ListitemRenderer;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

/**
 * <p>
 * Class untuk menghandle komponen-komponen pada halaman detail NAV yang ditolak (rejected) dan pengajuan ulangnya.
 * <p>
 *
 */
public class UTNavRejectedDetailComposer extends CommonSearchComposer { 

    private static final long serialVersionUID = 1L;

    /**
     * Owning window, taken by casting the detail window's parent, so the detail window must sit
     * inside an AbstractMainWindowRejected. getArg reads the create page path from it.
     */
    private AbstractMainWindowRejected parent;
    private Window winNavRejectedDetail;
    
    /**
     * Shows the group's NAV date. Its current value, not a date stored on a row, becomes the price
     * date of each resubmitted FundPrice.
     */
    private DateboxRefined dtbNavDate;
    private Label lbInvestmentManager;
    private Label lbProduct;
    
    private Label msgNoSelected;
	private Label msgFieldEmpty;
	private Label msgInvalidValue;
	/**
	 * Upper bound that doValidateSubmit checks NAV bid and offer against.
	 */
	private BigDecimal maxValue;
	
	/**
	 * Upper bound that doValidateSubmit checks the dividend rate against.
	 */
	private BigDecimal maxDivValue;
	private Label msgDivRateExceeded;
	
	private Label msgToleranceExceeded;
    
    /**
     * Dividend display pattern. The renderer rebuilds it from the RATE_DECIMAL lookup for every
     * row it renders, so this is state written by the renderer and shared across rows.
     */
    private String formatDividend;
    /**
     * Base name of the resource bundle that holds the path of the resubmit confirmation page.
     */
    private final String UT = "ut";    
    
    private static final Logger logger = LogManager.getLogger(UTNavRejectedDetailComposer.class);
    
    /***
     * method ini akan dijalankan pertama kali ketika menjalankan komposer ini
     * @param comp
     * @throws Exception
     */
    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);
        
        // Registers this window as the parent's resubmit window before anything else is set up.
        parent = (AbstractMainWindowRejected) winNavRejectedDetail.getParent();
        parent.setWinResubmit(winNavRejectedDetail);
        
        // Hides every validation message before the form is first shown.
        refresh();
        
        maxValue = new BigDecimal("99999999999999999999.9999999999"); //20 on left, 10 on right
        
        maxDivValue = new BigDecimal("99.99999999"); //2 kiri, 8 kanan
        
        dtbNavDate.setFormat(FormatterUtil.getDateFormat());
        
        // The group comes from the creation arguments. initValue needs its NAV date, investment
        // manager and fund prices, so a missing group fails there.
        FundPriceGroup fundPriceGroup = (FundPriceGroup)arg.get("fundPriceGroup");
        initValue(fundPriceGroup);
        List listFundPrice = fundPriceGroup.getFundPrices();
        
        modelList = new ListModelList(listFundPrice);
        gridSearchResult.setModel(modelList);
        
        // createGridRowRenderer fixes the child order of each row, and the submit and validation
        // code rely on that order.
        gridSearchResult.setRowRenderer(createGridRowRenderer());
    }
    
    
    /***
     * initValue untuk memasukan nilai awal
     * @param fundPriceGroup
     * @throws DraritorException
     */
    public void initValue(FundPriceGroup fundPriceGroup) throws DraritorException {
	dtbNavDate.setValue(fundPriceGroup.getNAVDate());
	
	//menampilkan investment manager
	UUID invManagerId = fundPriceGroup.getInvestmentManagerId();
	String invManager = null;
	// A null investment manager id means the group spans all managers, so it is shown as All.
	// Otherwise the manager's full name is looked up.
	if(invManagerId != null){
	    UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
	    invManager = utReferenceLookupEngine.getInvestmentManagerById(fundPriceGroup.getInvestmentManagerId()).getFullName();	
	}else{
	    invManager = "All";
	}	
	lbInvestmentManager.setValue(invManager);
	
	//menampilkan product name
	if(fundPriceGroup.getFundPrices().size() > 1){
	    lbProduct.setValue("All");
	}else{
	    UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
	    String productName = utReferenceLookupEngine.getProductById(fundPriceGroup.getFundPrices().get(0).getProductId()).getProductName();
	    lbProduct.setValue(productName);
	}
    }
    
    
    /***
     * inisialisasi label-label
     * 
     */
    public void refresh(){
    	// Runs before each validation so that only the message for the current failure stays
    	// visible.
    	msgNoSelected.setVisible(false);
    	msgFieldEmpty.setVisible(false);
    	msgInvalidValue.setVisible(false);
    	msgDivRateExceeded.setVisible(false);
    	msgToleranceExceeded.setVisible(false);
    }
     
    /***
     * onClick apabila memilih tombol submit
     * @param e
     */
    public void onClick$btnSubmit(Event e){
    	// When validation fails nothing is submitted, and the visible message tells the user why.
    	if(doValidateSubmit()){
    		try{
    			// Inputs are reached by stepping through siblings from the first child. The third
    			// child is the bid, the fourth the offer, and the last two are the hidden product
    			// id and the flag.
    			List<Row> rows = (List<Row>) gridSearchResult.getRows().getChildren();
    			StringBuffer sbTolerance = null;
    			
    			for (Row row : rows) {
    				Label firstChild = (Label) row.getFirstChild();
    				Decimalbox navBid = (Decimalbox) firstChild.getNextSibling().getNextSibling();
    				Decimalbox navOffer = (Decimalbox) navBid.getNextSibling();
    				Label flag = (Label)row.getLastChild();
    				
    				// Only rows flagged valid are checked, and the renderer flags every row that
    				// way.
    				if(flag.getValue().equals("valid")){
    					UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
    					FundPriceEngine fundPriceEngine = (FundPriceEngine) ContextHelper.getApplicationContext().getBean("FundPriceEngine");
    					
    					// The hidden product id label sits directly before the flag.
    					Label lblProductId = (Label)flag.getPreviousSibling();
    					
    					UUID productId = UUID.fromString(lblProductId.getValue());
    					
    					Product product = utReferenceLookupEngine.getProductById(productId);
    					FundPrice lastPrice = null;
    					
    					// A product with no last price date has no earlier price to compare
    					// against, so its tolerance check is skipped.
    					if (product.getLastPriceDate() != null)
    						lastPrice = fundPriceEngine.getFundPriceByProductAndDate(productId, product.getLastPriceDate());
    					
    					// A change in either direction beyond the tolerance is reported. With a
    					// tolerance of 0.5 and a last bid of 10, new bids of 10.6 and 9.0 are
    					// both flagged.
    					if (lastPrice != null &&
    							(navBid.getValue().subtract(lastPrice.getBidNav()).abs().compareTo(product.getNavTolerance()) > 0 || 
    							navOffer.getValue().subtract(lastPrice.getOfferNav()).abs().compareTo(product.getNavTolerance()) > 0)) {
    						
    						// Names of products outside tolerance are joined with commas, so
    						// products A and B give "A, B" in the confirmation message.
    						if (sbTolerance == null)
    							sbTolerance = new StringBuffer(product.getProductName());
    						else
    							sbTolerance.append(", ").append(product.getProductName());
    						
    					}
    				}
    			}
    			
    			// Any product outside tolerance turns direct navigation into a yes/no question,
    			// and only Yes continues.
    			if (sbTolerance != null) {
    				try {
    		        	
    					Messagebox.show(CommonFns.getLabel("msg.ut.uploadnav.toleranceexceeded", new Object[]{sbTolerance.toString()}), 
    	        				CommonFns.getLabel("common.confirm"), Messagebox.YES | Messagebox.NO, Messagebox.QUESTION, new SerializableEventListener(){

    							private static final long serialVersionUID = 4255483985587299152L;

    							@Override
    	        	            public void onEvent(Event event) throws Exception {
    	        	                
		        	            	int data = (int) event.getData();
		        	                switch (data) {
		        	                    case Messagebox.YES:
		        	                        // getArg runs when Yes is clicked, so it reads the
		        	                        // grid values at that moment.
		        	                        Map<String, Object> args = getArg();
		        	                    	navigateTo(ResourceBundle.getBundle(UT).getString("zul.utNAVResubmitConfirm"), args, winNavRejectedDetail);
		        	                        
		        	                        break;
		        	                        
		        	                    // Any answer other than Yes leaves the user on the detail
		        	                    // window with nothing submitted.
		        	                    default:

		        	                }
		        	            }
		        	        });

    				}	catch (InterruptedException e1) {
    					// Messagebox.show declares InterruptedException, and here it is only
    					// logged.
    					logger.error(e1.getMessage(), e1);
    				}					
				}else{
					// When every product is within tolerance, the confirmation page opens at once.
					Map<String, Object> args = getArg();
	    			navigateTo(ResourceBundle.getBundle(UT).getString("zul.utNAVResubmitConfirm"), args, winNavRejectedDetail);
				}
    		}catch(DraritorException e1){
    			// A lookup failure is logged and no navigation takes place.
    			logger.error(e1.getMessage(), e1);
    		}
    	}
    }  

    
    /***
     * getter untuk parameter yang akan dibawa ke halaman zul berikutnya
     * @return
     */
    public Map<String, Object> getArg(){
	// Collects what the confirmation page needs: the header values, the original group and avmData
	// passed through unchanged, and new FundPrice objects built from the rows flagged valid.
	Map<String, Object> args = new HashMap<String, Object>();
	
	args.put("navDate", dtbNavDate.getValue());
	args.put("invManager", lbInvestmentManager.getValue());
	args.put("productName", lbProduct.getValue());
	args.put("fundPriceGroup", arg.get("fundPriceGroup"));
	args.put("avmData", arg.get("avmData"));
	
	List<Row> rows = (List<Row>) gridSearchResult.getRows().getChildren();
	List<FundPrice> listFundPrice = new ArrayList<FundPrice>();
	for (Row row : rows) {
	    // The renderer stores each row's Product as the row value, and it supplies the pricing
	    // decimals and rounding used below.
	    Product product = (Product) row.getValue();
	    Label flag = (Label)row.getLastChild();
	    
	    
	    if(flag.getValue().equals("valid")){
		Label firstChild = (Label) row.getFirstChild();
		Decimalbox navBid = (Decimalbox) firstChild.getNextSibling()
				.getNextSibling();
		Decimalbox navOffer = (Decimalbox) navBid.getNextSibling();
		Decimalbox divRate = (Decimalbox) navOffer.getNextSibling();
		Label productId = (Label)divRate.getNextSibling();
		//ambil product scale
		int productscale = product.getPricingDecimal().shortValue();
		
		FundPrice fundPrice = new FundPrice();
		fundPrice.setProductId(UUID.fromString(productId.getValue()));
		// Every new price takes the header NAV date in date-only form.
		fundPrice.setPriceDate(DateUtil.getDateOnly(dtbNavDate.getValue()));
		RoundingMode roundingMode = FormatterUtil.getRoundingMode(product.getPricingRounding());
		
		// Bid and offer are rounded to the product's pricing scale. With 4 decimals and a rounding
		// that maps to HALF_UP, 1.23456 becomes 1.2346. The dividend rate is passed on as entered,
		// without rescaling.
		fundPrice.setBidNav(navBid.getValue().setScale(productscale, roundingMode));
		fundPrice.setOfferNav(navOffer.getValue().setScale(productscale, roundingMode));
		fundPrice.setDividendRate(divRate.getValue());
		listFundPrice.add(fundPrice);
	    }
	}
	args.put("listFundPrice", listFundPrice);
	args.put("new", CommonFns.getLabel("btn.common.createnew"));
	// Page path supplied by the parent window and handed on to the confirmation page.
	args.put("zul", parent.getCreateZul());
	
	return args;
    }
   
    
    
	/**
	 * <p>
	 * Method ini untuk menyusun list renderer dari record data-data yang ditampilkan
	 * </p>
	 * @return objek ListitemRenderer
	 */
    protected ListitemRenderer createListItemRenderer() {
	// Renders each item as a single cell holding the item itself, so items must be Strings or the
	// cast fails.
	return (new ListitemRenderer() {

		@Override
		public void render(Listitem lstmtm, Object data) throws Exception {
		    new Listcell((String) data).setParent(lstmtm);
		}
	    });

	}
    
    /**
     * this method creates gridRowRenderer for setting data to window detail Rejected
     * 
     * @return 
     */
    protected SerializableRowRenderer createGridRowRenderer() {
	// Each row gets seven children in a fixed order: product name, last price date, bid, offer,
	// dividend rate, hidden product id and flag. Other methods find inputs by walking these
	// siblings, so adding or reordering children here breaks submit, validation and getArg.
	return new SerializableRowRenderer() {

	    private static final long serialVersionUID = 2839743318276552328L;

	    @Override
	    public void render(Row row, Object data) throws Exception {
		renderDataRow(row, (FundPrice) data);
	    }

	    /**
	     * this method renders one fund price row: product name, last price date,
	     * editable NAV bid, NAV offer and dividend rate, the hidden product id
	     * and the validity flag.
	     * 
	     * @param row 
	     * @param fundPrice 
	     * @throws DraritorException
	     */
	    private void renderDataRow(Row row, final FundPrice fundPrice) throws DraritorException {
	    	// The product is looked up for each row to get its name, last price date, pricing
	    	// decimals, rounding, pricing type and fixed NAV.
	    	UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
			
			final Product product = utReferenceLookupEngine.getProductById(fundPrice.getProductId());
	         
	     	final Label lblProdName = new Label(product.getProductName());
	     	lblProdName.setParent(row);

	     	SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());

	     	Date lastPriceDate = product.getLastPriceDate();

	     	// A product with no last price date shows a dash in that column.
	     	if (lastPriceDate == null) {
	     		lastPriceDate = DateUtil.getDateMinusDay(product.getIssueDate(), 1);
	     		final Label lblLastPriceDate = new Label("-");
	     		lblLastPriceDate.setParent(row);
	     	} else {
	     		final Label lblLastPriceDate = new Label(sdf.format(lastPriceDate));
	     		lblLastPriceDate.setParent(row);
	     	}


	     	final Decimalbox navBid = new Decimalbox();
	     	final Decimalbox navOffer = new Decimalbox();
	     	final Decimalbox dividendRate = new Decimalbox();
	     	// Bid and offer display the product's own number of pricing decimals.
	     	String format = FormatterUtil.getDecimalFormat(product.getPricingDecimal());
 		
	     	ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
	     	// Dividend display decimals come from the first RATE_DECIMAL lookup entry. The lookup
	     	// list must hold at least one entry, and its value must parse as an integer.
	     	List<LookupDetail> lookupDetail = referenceLookupEngine.getLookupByCategory(LookupCategory.RATE_DECIMAL);
	     	if(lookupDetail.get(0) != null){
	     		Integer rateDecimal = Integer.valueOf(lookupDetail.get(0).getLookupValue());

	     		formatDividend = "#,##0";
	     		// A count from 1 to 15 gives that many zeros, so 4 gives #,##0.0000. Zero,
	     		// negative or larger counts fall back to 15 decimals.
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
 		
	     	// The rounding mode is applied to bid and offer only for single and dual NAV products.
	     	int roundingMode = FormatterUtil.getIntRoundingMode(product.getPricingRounding());
	     	
	     	navBid.setFormat(format.toString());
	     	navOffer.setFormat(format.toString());
	     	dividendRate.setFormat(formatDividend);
	     	
	        navBid.setValue(fundPrice.getBidNav());
            navBid.setParent(row);

            navOffer.setValue(fundPrice.getOfferNav());
            navOffer.setParent(row);
	        
	        dividendRate.setValue(fundPrice.getDividendRate());
	        dividendRate.setParent(row);
	        
	        navBid.setWidth("135px");
	        navOffer.setWidth("135px");
	        dividendRate.setWidth("135px");

	        // Single NAV: only the bid is editable, and the offer copies it on every change so the
	        // two stay equal. The dividend is fixed at zero.
	        if (product.getPricingType().shortValue() ==  PricingType.SINGLE_NAV.getCode()) {
	        	navBid.setRoundingMode(roundingMode);
	        	navOffer.setRoundingMode(roundingMode);
	        	
	        	navBid.setDisabled(false);
	        	navOffer.setDisabled(true);
	        	dividendRate.setDisabled(true);
	        	dividendRate.setValue("0");
	        	navBid.addEventListener("onChange", new SerializableEventListener() {

					private static final long serialVersionUID = -4204901434826064244L;

					public void onEvent(Event event) throws Exception {
	        			String eventName = event.getName();
	        			if (eventName.equals(Events.ON_CHANGE)) {
	        				if (product.getPricingType().shortValue() == PricingType.SINGLE_NAV.getCode())
	        					navOffer.setValue(navBid.getValue());
	        			}
	        		}
	        	});
	        } else if (product.getPricingType().shortValue() == PricingType.DUAL_NAV.getCode()) {
	        	// Dual NAV: bid and offer are edited separately, and the dividend stays at zero.
	        	navBid.setRoundingMode(roundingMode);
	        	navOffer.setRoundingMode(roundingMode);
	        	
	        	navBid.setDisabled(false);
	        	navOffer.setDisabled(false);
	        	
	        	dividendRate.setDisabled(true); //asumsi if it's multiple double then there will be no dividend
	        	dividendRate.setValue("0");
	        } else if (product.getPricingType().shortValue() ==  PricingType.FIX_NAV.getCode()) {//fixed type
	        	// Fixed NAV: bid and offer are locked to the product's fixed NAV, and only the
	        	// dividend rate can be edited.
	        	navBid.setDisabled(true);
	        	navBid.setValue(product.getFixedNav());
	        	navOffer.setDisabled(true);
	        	navOffer.setValue(product.getFixedNav());
	        	
	        	dividendRate.setDisabled(false);
	        }
	        
	        // A pricing type that matches none of the three branches leaves all boxes editable
	        // with no rounding mode. Submit and getArg read this hidden product id back.
	        final Label productId = new Label();
	        productId.setValue(product.getProductId().toString());
	        productId.setVisible(false);
	        productId.setParent(row);
	        
	        final Label flag = new Label();
	        // Every rendered row is flagged valid, and the other methods skip any row whose flag
	        // differs.
	        flag.setValue("valid");
	        flag.setParent(row);
	        
	        // getArg reads this product back from the row to get its scale and rounding.
	        row.setValue(product);
	    }
	 };
    }
    
    
    /***
     * validasi submit
     * @return
     */
    private boolean doValidateSubmit(){
	// Checks valid rows in grid order and stops at the first failure, showing one message. The
	// checks run in this order: empty field, then bid or offer out of range, then dividend rate
	// out of range.
	boolean validate = true;
	refresh();
	
	if (gridSearchResult.getRows() != null) {
	    // Counts the valid rows reached before the loop ends or breaks.
	    int i = 0;
	    List<Row> rows = (List<Row>) gridSearchResult.getRows().getChildren();
	    for (Row row : rows) {
			Label firstChild = (Label) row.getFirstChild();
			Decimalbox navBid = (Decimalbox) firstChild.getNextSibling().getNextSibling();
			Decimalbox navOffer = (Decimalbox) navBid.getNextSibling();
			Decimalbox divRate = (Decimalbox) navOffer.getNextSibling();
			Label flag = (Label)row.getLastChild();
		    
		    //hanya baris yang valid
		    if (flag.getValue().equals("valid")) {
				i = i + 1;
				//Apakah value kosong?
				if (navBid.getValue() == null || navOffer.getValue() == null || divRate.getValue() == null){
				    validate = false;
				    msgFieldEmpty.setVisible(true);
				    msgInvalidValue.setVisible(false);
				    msgDivRateExceeded.setVisible(false);
				    break;
				}else{
				    // Bid and offer then fail if isInvalidMaxNumber rejects them against maxValue,
				    // or if they are zero or negative. For example, a bid of 0 fails here.
				    msgFieldEmpty.setVisible(false);
				    //Apakah value lebih besar dari maxnya || lebih kecil sama dengan nol?
				    if (ComponentValidation.isInvalidMaxNumber(navBid, maxValue, msgInvalidValue)
						    || ComponentValidation.isInvalidMaxNumber(navOffer, maxValue, msgInvalidValue)
						    || navBid.getValue().compareTo(BigDecimal.ZERO) <= 0
						    || navOffer.getValue().compareTo(BigDecimal.ZERO) <= 0) {
				    	validate = false;
				    	msgInvalidValue.setVisible(true);
				    	break;
				    }else{
						// The dividend rate then fails if it is negative or if isInvalidMaxNumber
						// rejects it against maxDivValue.
						msgInvalidValue.setVisible(false);
				        //Apakah minus atau melebihi max?
				        if (ComponentValidation.isNegative(divRate) || ComponentValidation.isInvalidMaxNumber(divRate, maxDivValue)){
				            validate = false;
				            msgDivRateExceeded.setVisible(true);
				            break;
				        }else{
				            msgDivRateExceeded.setVisible(false);
				            
				        }
				        
				    }
				}
		    }  
	    }

	    // With no valid rows there is nothing to resubmit, so the result is false, and no message
	    // is shown.
	    if(i == 0){
	        validate = false; 
	    }
	}
	
	return validate;
    }
    
    /**
     * Only makes the result area visible. The grid's data is set once in doAfterCompose.
     */
    protected void search(){
    	divSearchResult.setVisible(true);
    }
    
}
