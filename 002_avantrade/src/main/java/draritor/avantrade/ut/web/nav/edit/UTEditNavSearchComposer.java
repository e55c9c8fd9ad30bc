/*
 * Lets a user pick a NAV date, an investment manager and a product, then shows that product's
 * stored fund price for that date as an editable grid row and passes the edited prices to a
 * confirm page. doAfterCompose fills the manager list. Choosing a manager reloads the product list
 * for the current date. Choosing a product, or changing the date while a product is selected,
 * rebuilds the grid through createGridRowRenderer. A priced row holds, in order, a name label, a
 * date label, bid, offer and dividend boxes, a hidden fund price id label and a "valid" flag
 * label, and the validation, submit and getArg code find these controls by their sibling
 * positions. Submit validates the row, asks for confirmation when bid or offer moves beyond the
 * product tolerance, and then navigates with the map built by getArg.
 */
package draritor.avantrade.ut.web.nav.edit;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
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
import draritor.avantrade.ut.model.domain.InvestmentManager;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.engine.FundPriceEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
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
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listcell;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.ListitemRenderer;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class UTEditNavSearchComposer extends CommonSearchComposer {
	
	private static final long serialVersionUID = 1L;
	private AbstractMainWindowSearch parent;
	private Window winNavEditSearch;
	private DateboxRefined dtbNavDate;
	private Listbox lbInvestmentManager, lbProduct;
	private Label msgNoSelected, msgFieldEmpty, msgInvalidValue, msgToleranceExceeded;
	/**
	 * Upper bounds set in doAfterCompose: maxValue limits bid and offer, maxDivValue limits the
	 * dividend rate in doValidateSubmit.
	 */
	private BigDecimal maxValue, maxDivValue;
	private Label msgDivRateExceeded;
	private Label errNavDateEmpty, errInvalidNavDate;
	/**
	 * Decimal pattern for the dividend box, rebuilt by the row renderer for each priced row from
	 * the RATE_DECIMAL lookup.
	 */
	private String formatDividend;
	
	protected ListModelList modelListFM;
	protected ListModelList modelListP;
	
	/**
	 * Resource bundle base name used to look up the path of the confirm page.
	 */
	private final String UT = "ut";
	private static final Logger logger = LogManager.getLogger(UTEditNavSearchComposer.class);
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
        
		// The wired fields such as winNavEditSearch and the listboxes are only read after this
		// call, so the superclass setup has to run first.
		super.doAfterCompose(comp);
		
		UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
		
		// The parent window is kept because getArg later reads the create zul and the confirm
		// composer from it.
		this.parent = (AbstractMainWindowSearch)winNavEditSearch.getParent();
        parent.setWinSearch(winNavEditSearch);
        // Hides every message label so the page opens with no errors shown.
        refresh();
        
        // maxValue allows 20 integer and 10 fractional digits; maxDivValue allows 2 integer and 8
        // fractional digits.
        this.maxValue = new BigDecimal("99999999999999999999.9999999999");
        this.maxDivValue = new BigDecimal("99.99999999");
        this.dtbNavDate.setFormat(FormatterUtil.getDateFormat());
        
        List<InvestmentManager> invManagers = utReferenceLookupEngine.getInvestmentManagers();
        
        // A "please select" entry with value "0" goes first and is selected, so the list starts
        // with no real manager; doValidate rejects it by its label.
        Listitem pleaseSelect = new Listitem();
        pleaseSelect.setValue("0");
        pleaseSelect.setLabel(CommonFns.getLabel("lbl.common.pleaseselect"));
        pleaseSelect.setParent(this.lbInvestmentManager);
        pleaseSelect.setSelected(true);
        
        // Each item stores the manager id as its value, which onSelect$lbInvestmentManager parses
        // back with UUID.fromString.
        for (InvestmentManager invMgr : invManagers) {
			Listitem listitem = new Listitem();
			listitem.setValue(invMgr.getInvManagerId());
			listitem.setLabel(invMgr.getFullName());
			listitem.setParent(this.lbInvestmentManager);
		}
	}
    
	/**
	 * Hides all seven message and error labels; doValidateSubmit calls this first, so only errors
	 * found by the current check stay visible.
	 */
	public void refresh() {
		this.msgNoSelected.setVisible(false);
		this.msgFieldEmpty.setVisible(false);
		this.msgInvalidValue.setVisible(false);
		this.msgDivRateExceeded.setVisible(false);
		this.msgToleranceExceeded.setVisible(false);
		this.errNavDateEmpty.setVisible(false);
		this.errInvalidNavDate.setVisible(false);
	}
	
	/**
	 * Accepts dates from about 30 days ago up to today. limitDate keeps the current time of day,
	 * because only the day is moved back.
	 */
	public void onChange$dtbNavDate(Event e) {
		
		if (dtbNavDate.getValue() != null) {
			
			Date inputtedDate = DateUtil.getDateOnly(dtbNavDate.getValue());
			Date sysDate = DateUtil.getDateOnly(new Date());
			
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DATE, -30);
			Date limitDate = cal.getTime();
			
			// An out-of-range date disables both lists so no other manager or product can be
			// picked, but the grid below is still rebuilt if a product is already selected.
			if (inputtedDate.compareTo(sysDate) > 0 || inputtedDate.compareTo(limitDate) < 0) {
				this.errInvalidNavDate.setVisible(true);
				this.lbInvestmentManager.setDisabled(true);
				this.lbProduct.setDisabled(true);
			} else {
				this.errInvalidNavDate.setVisible(false);
				this.lbInvestmentManager.setDisabled(false);
				this.lbProduct.setDisabled(false);
			}

			// Rendering the same product again reloads its row, because the renderer looks the
			// price up by the datebox value.
			if(lbProduct.getSelectedItem()!=null && lbProduct.getSelectedItem().getValue()!="0") {
				
				UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
				try { 
					List<Product> selectedProducts = new ArrayList<Product>();
					// The item value is the product id stored when the product list was filled.
					Product selectedProduct = utReferenceLookupEngine.getProductById(UUID.fromString(lbProduct.getSelectedItem().getValue().toString()));
					selectedProducts.add(selectedProduct);
					
					// search only makes the result area visible when both selections pass
					// doValidate; the grid model is replaced either way.
					search();
					// The model holds exactly one product, so the renderer builds one row.
					this.modelList = new ListModelList(selectedProducts);
		    		this.gridSearchResult.setModel(modelList);
		    		this.gridSearchResult.setRowRenderer(createGridRowRenderer());
		    		
				} catch (DraritorException ex) {
					// A failed lookup is only logged and the grid keeps its previous content.
					logger.error(ex.getMessage(),ex);
				}
			}
		}
	}
	
	public void onSelect$lbInvestmentManager(Event e) {
		
		if(lbInvestmentManager.getSelectedItem().getValue()!="0") {
	    	// Clearing first drops the products of the previous manager; the grid itself is left
	    	// as it is.
	    	lbProduct.getItems().clear();
	       
		    Listitem pleaseSelect = new Listitem();
		    pleaseSelect.setValue("0");
		    pleaseSelect.setLabel(CommonFns.getLabel("lbl.common.pleaseselect"));
		    pleaseSelect.setParent(this.lbProduct);
		    pleaseSelect.setSelected(true);
		    
	        UUID invMgrId = UUID.fromString(lbInvestmentManager.getSelectedItem().getValue().toString());
	        
		    if(!invMgrId.equals("0")) {
		    	UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
		        List<UUID> allProdId = new ArrayList<UUID>();
				try {
					// Products depend on the NAV date at the time of selection;
					// onChange$dtbNavDate does not refill this list when the date changes later.
					List<Product> products = utReferenceLookupEngine.getProductByInvestmentManager(invMgrId, dtbNavDate.getValue());
					
			        for (Product prodId : products) {
			        	Listitem listitem = new Listitem();
			        	listitem.setValue(prodId.getProductId());
			        	listitem.setLabel(prodId.getProductName());
			        	listitem.setParent(this.lbProduct);
			        	
			        	allProdId.add(prodId.getProductId());
			        }

				} catch (DraritorException ex) {
					logger.error(ex.getMessage(),ex);
				}

		    }
			
		}
	}
	
    public void onSelect$lbProduct(Event e) {
    	
    	// A date is required because the row renderer reads dtbNavDate to find the price; the
    	// steps then match the date handler.
    	if(dtbNavDate.getValue()!=null && lbProduct.getSelectedItem().getValue()!="0") {
    		UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
    		try { 
				List<Product> selectedProducts = new ArrayList<Product>();
				Product selectedProduct = utReferenceLookupEngine.getProductById(UUID.fromString(lbProduct.getSelectedItem().getValue().toString()));
				selectedProducts.add(selectedProduct);
				
				search();
				this.modelList = new ListModelList(selectedProducts);
	    		this.gridSearchResult.setModel(modelList);
	    		this.gridSearchResult.setRowRenderer(createGridRowRenderer());
	    		
			} catch (DraritorException ex) {
				logger.error(ex.getMessage(),ex);
			}
    	}
	}
    
    /**
     * Submit checks the inputs first. It then compares each valid row against the product's last
     * price. A change in either direction beyond the tolerance is counted. For example, with a
     * last bid of 1.2000 and a tolerance of 0.05, new bids of 1.2600 and 1.1000 are both flagged.
     */
    public void onClick$btnSubmit(Event e) {
    	
    	if (doValidateSubmit()) {
			try {
				
				// Each row's children follow the fixed order laid down in renderDataRow.
				List<Row> rows = this.gridSearchResult.getRows().getChildren();
				
				StringBuffer sbTolerance = null;
				
				for (Row row : rows) {
					
					Label firstChild = (Label)row.getFirstChild();
					// Two siblings are skipped past the name label to skip the date label, so bid
					// is the third child and offer the fourth.
					Decimalbox navBid = (Decimalbox)firstChild.getNextSibling().getNextSibling();
					Decimalbox navOffer = (Decimalbox)navBid.getNextSibling();
					Label flag = (Label)row.getLastChild();
					
					// Rows rendered without a price end with a message label instead of "valid",
					// so no tolerance check runs for them.
					if(flag.getValue().equals("valid")) {
						
						UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
						FundPriceEngine fundPriceEngine = (FundPriceEngine)ContextHelper.getApplicationContext().getBean("FundPriceEngine");
						
						Label lblFundPriceId = (Label)flag.getPreviousSibling();
						UUID fundPriceId = UUID.fromString(lblFundPriceId.getValue());
						// The row's own price is loaded first only to reach its product.
						FundPrice lastPrice = fundPriceEngine.getFundPriceById(fundPriceId);
												
						Product product = utReferenceLookupEngine.getProductById(lastPrice.getProductId());
						
						// When the product has a last price date, the price stored for that date
						// becomes the base of the comparison instead.
						if (product.getLastPriceDate() != null) {
							lastPrice = fundPriceEngine.getFundPriceByProductAndDate(product.getProductId(), product.getLastPriceDate());
						}
						
						// A null base means there is nothing to compare, so no warning is raised
						// for this row.
						if (lastPrice == null) {
							// for first NAV uploaded
						} else if (navBid.getValue().subtract(lastPrice.getBidNav()).abs().compareTo(product.getNavTolerance()) > 0 || navOffer.getValue().subtract(lastPrice.getOfferNav()).abs().compareTo(product.getNavTolerance()) > 0) {
							// The buffer is created on the first exceeding product only, so null
							// later means no warning; the names are joined as in "Fund A, Fund B".
							if (sbTolerance == null) {
								sbTolerance = new StringBuffer(product.getProductName());
							} else {
								sbTolerance.append(", ").append(product.getProductName());
							}
						}
					}
				}
				
				if (sbTolerance != null) {
					// With warnings, navigation waits for the user to press YES; NO closes the
					// dialog and stays on this page.
					try {
						Messagebox.show(CommonFns.getLabel("msg.ut.uploadnav.toleranceexceeded", new Object[]{ sbTolerance.toString() }),
								CommonFns.getLabel("common.confirm"), Messagebox.YES | Messagebox.NO, Messagebox.QUESTION, new SerializableEventListener() {
									
							private static final long serialVersionUID = -1740115778772891196L;
				
							public void onEvent(Event event) throws Exception {
								// The event data is the code of the button pressed.
								int data = ((Integer) event.getData()).intValue();
								switch (data) {
									case Messagebox.YES:
										Map<String, Object> args = getArg();
										navigateTo(ResourceBundle.getBundle(UT).getString("zul.utEditNavConfirm"), args, winNavEditSearch);
									default:
										break;
								}
							}
						});
					} catch (InterruptedException e1) {
						// Messagebox.show declares InterruptedException; it is only logged here.
						logger.error(e1.getMessage(), e1);
					}
				} else {
					// No product exceeded its tolerance, so the confirm page opens directly.
					Map<String, Object> args = getArg();
					navigateTo(ResourceBundle.getBundle(UT).getString("zul.utEditNavConfirm"), args, winNavEditSearch);
				}
			} catch (DraritorException e1) {
				logger.error(e1.getMessage(), e1);
			}
		}
    }
    
	/**
	 * Builds the arguments for the confirm page. Each row's stored price is reloaded by id and
	 * then overwritten with the edited values. A row whose lookup throws DraritorException is left
	 * out of the list.
	 */
	public Map<String, Object>getArg() {
		
		FundPriceEngine fundPriceEngine = (FundPriceEngine)ContextHelper.getApplicationContext().getBean("FundPriceEngine");
		
		Map<String, Object> arg = new HashMap<String, Object>();
		
		// navDate is passed date-only, while each FundPrice below gets the raw datebox value.
		arg.put("navDate", DateUtil.getDateOnly(dtbNavDate.getValue()));
		// Manager id and label and the product label are taken from the current selections;
		// doValidateSubmit has already ensured real entries are selected.
		arg.put("invManagerId", this.lbInvestmentManager.getSelectedItem().getValue());
		arg.put("invManager", this.lbInvestmentManager.getSelectedItem().getLabel());
		arg.put("productName", this.lbProduct.getSelectedItem().getLabel());
		
		List<Row> rows = gridSearchResult.getRows().getChildren();
		List<FundPrice> listFundPrice = new ArrayList<FundPrice>();
		
		for (Row row : rows) {
			// The Product was stored on the row by renderDataRow and supplies the scale and
			// rounding.
			Product product = (Product) row.getValue();
			
			try{
				Label firstChild = (Label)row.getFirstChild();
				Decimalbox navBid = (Decimalbox)firstChild.getNextSibling().getNextSibling();
				Decimalbox navOffer = (Decimalbox)navBid.getNextSibling();
				Decimalbox divRate = (Decimalbox)navOffer.getNextSibling();
				Label fundPriceId = (Label)divRate.getNextSibling();
				
				FundPrice fundPrice = new FundPrice();
				fundPrice.setFundPriceId(UUID.fromString(fundPriceId.getValue()));
				
				// Bid and offer are scaled to the product's pricing decimals; for example, scale 4
				// with RoundingMode.HALF_UP turns 1.23456 into 1.2346.
				int productscale = product.getPricingDecimal().shortValue();
				RoundingMode roundingMode = FormatterUtil.getRoundingMode(product.getPricingRounding());
				
				// The FundPrice built above is replaced by the stored one; only its id was used
				// for the lookup.
				fundPrice = fundPriceEngine.getFundPriceById(fundPrice.getFundPriceId());
				
	    		fundPrice.setPriceDate(dtbNavDate.getValue());
				fundPrice.setBidNav(navBid.getValue().setScale(productscale, roundingMode));
				fundPrice.setOfferNav(navOffer.getValue().setScale(productscale, roundingMode));
	    		// The dividend rate is copied without rescaling.
	    		fundPrice.setDividendRate(divRate.getValue());
				
				listFundPrice.add(fundPrice);
			}catch (DraritorException e) {
				
			}
		}
		arg.put("listFundPrice", listFundPrice);
		arg.put("new", CommonFns.getLabel("btn.common.createnew"));
		// The zul and the composer come from the parent window recorded in doAfterCompose.
		arg.put("zul", parent.getCreateZul());
		arg.put("title", CommonFns.getLabel("lbl.ut.editnav.confirm"));
	    arg.put("composer", parent.getConfirmEditComposer());

		return arg;
	}

	/**
	 * Renders each data item as a single cell, casting it to String, so the model it is used with
	 * must hold Strings.
	 */
	protected ListitemRenderer createListItemRenderer() {
		return new ListitemRenderer() {
			public void render(Listitem item, Object data) throws Exception {
				new Listcell((String) data).setParent(item);
			}
		};
	}

	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {		
			private static final long serialVersionUID = 5042758862038134315L;
			
			// The grid model always holds Product objects, as set by the selection handlers.
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Product) data);				
			}
			
			private void renderDataRow(final Row row, final Product product) {
				FundPriceEngine fundPriceEngine = (FundPriceEngine)ContextHelper.getApplicationContext().getBean("FundPriceEngine");
				

				try {
					// The price is looked up by the selected day at 00:00:00.000, whatever time
					// the datebox holds.
					Calendar cal = Calendar.getInstance();
					cal.setTime(dtbNavDate.getValue());
					cal.set(Calendar.HOUR_OF_DAY, 0);
					cal.set(Calendar.MINUTE, 0);
					cal.set(Calendar.SECOND, 0);
					cal.set(Calendar.MILLISECOND, 0);
					FundPrice fundPrice = new FundPrice();
					
					fundPrice = fundPriceEngine.getFundPriceByProductAndDate(product.getProductId(), cal.getTime());
					
					// A found price gives an editable row; otherwise a placeholder row is built
					// whose last cell is a message, which makes validation and submit skip it.
					if (fundPrice != null) {
						new Label(product.getProductName()).setParent(row);
						SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
						new Label(sdf.format(fundPrice.getPriceDate())).setParent(row);
						Decimalbox navBid = new Decimalbox();
						Decimalbox navOffer = new Decimalbox();
						Decimalbox dividendRate = new Decimalbox();
						
						// Bid and offer use a pattern derived from the product's pricing decimals.
						String format = FormatterUtil.getDecimalFormat(product.getPricingDecimal());
						ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
						// The first RATE_DECIMAL lookup value gives the number of dividend
						// decimals.
						List<LookupDetail> lookupDetail = referenceLookupEngine.getLookupByCategory(LookupCategory.RATE_DECIMAL);
						if (lookupDetail.get(0) != null) {
							Integer rateDecimal = Integer.valueOf(lookupDetail.get(0).getLookupValue());
	
							formatDividend = "#,##0";
							
							// For example, a value of 4 gives "#,##0.0000"; 0, a negative value or
							// anything above 15 falls back to 15 decimals.
							if (rateDecimal > 0 && rateDecimal <= 15) {
								formatDividend += ".";
								for (int i = 0; i < rateDecimal; i++) {
									formatDividend += "0";
								}
								
							} else {
								formatDividend = "#,##0.000000000000000";
							}
						} else {
							formatDividend = "#,##0.000000000000000";
						}
						
						// The product's rounding setting in the integer form Decimalbox takes;
						// getArg turns the same setting into a RoundingMode.
						int roundingMode = FormatterUtil.getIntRoundingMode(product.getPricingRounding());
						
						navBid.setFormat(format);
						navOffer.setFormat(format);
						dividendRate.setFormat(formatDividend);
						
						// Stored values are set first; the pricing-type branches below may
						// overwrite them, and any other pricing type leaves all three boxes
						// enabled with the stored values.
						navBid.setValue(fundPrice.getBidNav());
						navBid.setParent(row);
						navOffer.setValue(fundPrice.getOfferNav());
						navOffer.setParent(row);
						dividendRate.setValue(fundPrice.getDividendRate());
						dividendRate.setParent(row);
						
						navBid.setWidth("135px");
						navOffer.setWidth("135px");
						dividendRate.setWidth("135px");
						
						// With a single price only bid is editable; offer mirrors it through the
						// listener, so validation and the tolerance check see the same value in
						// both.
						if (product.getPricingType().shortValue() == PricingType.SINGLE_NAV.getCode()) { // if Single Price, set Offer Nav disabled.
							navBid.setRoundingMode(roundingMode);
							navOffer.setRoundingMode(roundingMode);
							
		    				navBid.setDisabled(false);
		    				navOffer.setDisabled(true);
		    				dividendRate.setDisabled(true);
		    				dividendRate.setValue("0");
							
		    				// Copies bid into offer on every change of the bid box.
		    				navBid.addEventListener("onChange", new SerializableEventListener() {
							
								private static final long serialVersionUID = -5992214404534952219L;
	
								@Override
								public void onEvent(Event event) throws Exception {
									String eventName = event.getName();
									if (eventName.equals("onChange")) {
										if (product.getPricingType().shortValue() == PricingType.SINGLE_NAV.getCode()) {
				    						navOffer.setValue(navBid.getValue());			    						
				    					}
				    				}
			    				}			    				
				    		});
							
						} else if (product.getPricingType().shortValue() == PricingType.DUAL_NAV.getCode()) { // if Buy and Sell, all fields are enabled
							// Bid and offer are both editable and set separately; the dividend is
							// fixed at 0.
							navBid.setRoundingMode(roundingMode);
							navOffer.setRoundingMode(roundingMode);
							
							navBid.setDisabled(false);
							navOffer.setDisabled(false);
							dividendRate.setDisabled(true);
							dividendRate.setValue("0");
						} else if (product.getPricingType().shortValue() == PricingType.FIX_NAV.getCode()) { // if Fixed Price, Bid Nav & Offer Nav got fixed value and disabled. User only allowed to input dividen rate.
							// Bid and offer both take the product's fixed NAV, and only the
							// dividend rate can be edited; no rounding mode is set in this case.
							navBid.setDisabled(true);
							navBid.setValue(product.getFixedNav());
							
							navOffer.setDisabled(true);
							navOffer.setValue(product.getFixedNav());
							
							dividendRate.setDisabled(false);
						}
						
						// The hidden id sits just before the flag, so submit reads it through
						// flag.getPreviousSibling() and getArg through divRate.getNextSibling().
						Label fundPriceId = new Label();
						fundPriceId.setValue(fundPrice.getFundPriceId().toString());
						fundPriceId.setVisible(false);
						fundPriceId.setParent(row);
	
						// "valid" as the last child marks a priced row for doValidateSubmit and
						// the submit handler.
						Label flag = new Label();
						flag.setValue("valid");
						flag.setParent(row);
					} else {
						// Placeholder row: "-" for the date, three empty disabled boxes, and a
						// message label as the last child instead of the id and the flag.
						new Label(product.getProductName()).setParent(row);
						new Label("-").setParent(row);
						Decimalbox navBid = new Decimalbox();
						Decimalbox navOffer = new Decimalbox();
						Decimalbox dividendRate = new Decimalbox();
						navBid.setDisabled(true);
						navBid.setParent(row);
						navOffer.setDisabled(true);
						navOffer.setParent(row);
						dividendRate.setDisabled(true);
						dividendRate.setParent(row);
						new Label("Selected price date is invalid").setParent(row);
					}
				} catch (DraritorException ex) {
					// After a lookup failure the row may stay empty or partly built; the product
					// is still stored below.
					logger.error(ex.getMessage(),ex);
				}
				
				// Storing the product on the row lets getArg read its pricing decimals and
				// rounding.
				row.setValue(product);
			}
		};
	}
	
	/**
	 * True only when both lists have a selection whose label differs from the "please select"
	 * label, so the check depends on that label text.
	 */
	public boolean doValidate() {
		
		boolean validate = false;
		
		if (this.lbInvestmentManager.getSelectedItem() != null && this.lbProduct.getSelectedItem() != null 
				&& !this.lbInvestmentManager.getSelectedItem().getLabel().equals(CommonFns.getLabel("lbl.common.pleaseselect"))
				&& !this.lbProduct.getSelectedItem().getLabel().equals(CommonFns.getLabel("lbl.common.pleaseselect"))) {
			
			validate = true;
		}
		return validate;
	}
	
	private boolean doValidateSubmit() {
		
		boolean validate = false;
		refresh();
		
		validate = doValidate();
		
		if(!validate){
			// The missing-selection message is shown, but checking goes on, so date and row
			// messages can appear alongside it.
			this.msgNoSelected.setVisible(true);
		} else {
			this.msgNoSelected.setVisible(false);
		}
		
		// Applies the same date range as onChange$dtbNavDate; refresh has already hidden
		// errInvalidNavDate.
		if(this.dtbNavDate.getValue() == null){
			this.errNavDateEmpty.setVisible(true);
			validate = false;
		} else {
			this.errNavDateEmpty.setVisible(false);
			Date inputtedDate = DateUtil.getDateOnly(this.dtbNavDate.getValue());
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DATE, -30);
			if (inputtedDate.compareTo(DateUtil.getDateOnly(new Date())) > 0 || inputtedDate.compareTo(cal.getTime()) < 0) {
				this.errInvalidNavDate.setVisible(true);
				validate = false;
			}
		}
        
        // getRows is null before the grid was first populated; the result then rests on the
        // selection and date checks alone.
        if(this.gridSearchResult.getRows() != null) {
        	int i = 0;
        	List<Row> rows = this.gridSearchResult.getRows().getChildren();
        	// i counts the rows marked "valid"; the first row that fails stops the loop, so only
        	// its message is shown.
        	for (Row row : rows) {
        		
        		Label firstChild = (Label)row.getFirstChild();
    			Decimalbox navBid = (Decimalbox)firstChild.getNextSibling().getNextSibling();
    			Decimalbox navOffer = (Decimalbox)navBid.getNextSibling();
    			Decimalbox divRate = (Decimalbox)navOffer.getNextSibling();
    			Label flag = (Label)row.getLastChild();
    			if(!flag.getValue().equals("valid")) {continue;}
    			else {
    				i++;
    				// Any empty box shows msgFieldEmpty and hides the other two value messages.
    				if (navBid.getValue() == null || navOffer.getValue() ==  null || divRate.getValue() == null) {
        				validate = false;
        				this.msgFieldEmpty.setVisible(true);
        				this.msgInvalidValue.setVisible(false);
        				this.msgDivRateExceeded.setVisible(false);
        				break;
        			} else {
        				this.msgFieldEmpty.setVisible(false);
        			}
        			
        			// Bid and offer must be above zero and pass the maxValue check, so 0 or -1.5
        			// is rejected.
        			if (ComponentValidation.isInvalidMaxNumber(navBid, this.maxValue, this.msgInvalidValue) || 
        					ComponentValidation.isInvalidMaxNumber(navOffer, this.maxValue, this.msgInvalidValue) || 
        					navBid.getValue().compareTo(BigDecimal.ZERO) <= 0 || navOffer.getValue().compareTo(BigDecimal.ZERO) <= 0) {
        				validate = false;
        				this.msgInvalidValue.setVisible(true);
        				break;
        			} else {
        				this.msgInvalidValue.setVisible(false);
        			}
        			
        			// The dividend rate must not be negative and must pass the maxDivValue check,
        			// so 100 fails against the 99.99999999 bound.
        			if(ComponentValidation.isNegative(divRate) || 
        					ComponentValidation.isInvalidMaxNumber(divRate, this.maxDivValue)) {
            			validate = false;
            			this.msgDivRateExceeded.setVisible(true);
            			break;
            		} else {
            			this.msgDivRateExceeded.setVisible(false);
            		}
    			}
			}
        	
        	// No priced row means nothing to submit, for example when the only product has no
        	// price on the chosen date.
        	if(i==0) {
        		validate = false;
        	}
        	return validate;
        } else {
        	return validate;
        }
	}
	
	/**
	 * Shows the result area when both selections pass; it never hides the area again.
	 */
	protected void search() {			
		if (doValidate()) {
			this.divSearchResult.setVisible(true);
		}
	}
}
