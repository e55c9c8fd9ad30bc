/*
 * Drives a unit-trust NAV upload search screen in ZK. The user picks a NAV date, an investment
 * manager and a product, and the grid shows one row per chosen product with bid, offer and
 * dividend-rate boxes. Each list item's value tells the handlers what was chosen: the placeholder
 * holds the String "0", a single choice holds a UUID, and the "All" item holds a List<UUID>.
 * Control flows in order: doAfterCompose fills the managers, a manager selection fills the
 * products, and a product selection renders the grid. Submit, validation and getArg then read each
 * row by its fixed child order, so the renderer and those readers must change together.
 */
package draritor.avantrade.ut.web.nav.upload;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonSearchComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.engine.BusinessUtil;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.ut.model.constant.CutOffType;
import draritor.avantrade.ut.model.constant.PricingType;
import draritor.avantrade.ut.model.domain.CutOff;
import draritor.avantrade.ut.model.domain.Disbursement;
import draritor.avantrade.ut.model.domain.FundPrice;
import draritor.avantrade.ut.model.domain.InvestmentManager;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.engine.AdjustmentEngine;
import draritor.avantrade.ut.model.engine.DisbursementEngine;
import draritor.avantrade.ut.model.engine.FundPriceEngine;
import draritor.avantrade.ut.model.engine.TransactionEngine;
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
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listcell;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.ListitemRenderer;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

/**
 * Handler names such as onSelect$lbProduct follow ZK's event$componentId forwarding convention,
 * and the private component fields are matched to components by their ids.
 */
public class UTUploadNavSearchComposer extends CommonSearchComposer {
	private static final long serialVersionUID = 1L;

	/**
	 * The enclosing main window, taken from winNavUploadSearch's parent; getArg reads the confirm
	 * page's zul and composer from it.
	 */
	private AbstractMainWindowSearch parent;
	
	private Window winNavUploadSearch;

	private DateboxRefined dtbNavDate;
	private Listbox lbInvestmentManager;
	private Listbox lbProduct;
	
	/**
	 * Message labels shown by validation and hidden again by refresh.
	 */
	private Label msgNoSelected;
	private Label msgFieldEmpty;
	private Label msgInvalidValue;
	private Label msgToleranceExceeded;
	/**
	 * Upper bound for bid and offer values, set in doAfterCompose to 20 integer digits and 10
	 * decimal places.
	 */
	private BigDecimal maxValue;
	/**
	 * Upper bound for the dividend rate, set in doAfterCompose to 99.99999999.
	 */
	private BigDecimal maxDivValue;
	private Label msgDivRateExceeded;

	
	private Label errNavDateEmpty;
	private Label errInvalidNavDate;
	private Label errNoRowSelected;
	private Label errSwitchingTrxIncomplete;
	private Label errCutOffTime;
	protected ListModelList modelListFM;
	protected ListModelList modelListP;
	
	/**
	 * Shared by every rendered row and rebuilt from the rate-decimal lookup each time a row is
	 * rendered.
	 */
	private String formatDividend;
			
    /**
     * Header checkbox kept in step with the row checkboxes by the row listener and by
     * onClick$chkSelectAll.
     */
    private Checkbox chkSelectAll;
    
    /**
     * Resource bundle name used to look up the confirm page's zul path.
     */
    private final String UT = "ut";	
	
	private static final Logger logger = LogManager
			.getLogger(UTUploadNavSearchComposer.class);

	/**
	 * Calls super first so the wired components exist before they are used. It then fills the
	 * manager list with a placeholder item, one item per manager carrying its UUID, and an "All"
	 * item.
	 */
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
	
		// The window's parent must be an AbstractMainWindowSearch, otherwise the cast throws
		// ClassCastException.
		parent = (AbstractMainWindowSearch)winNavUploadSearch.getParent();
		parent.setWinSearch(winNavUploadSearch);
		// Hides all message labels before the screen is first shown.
		refresh();
		
		maxValue = new BigDecimal("99999999999999999999.9999999999");
		maxDivValue = new BigDecimal("99.99999999");
		
		dtbNavDate.setFormat(FormatterUtil.getDateFormat());
		
		List<InvestmentManager> invManagers = utReferenceLookupEngine.getInvestmentManagers();
		List<UUID> allInvMgrId = new ArrayList<UUID>();
		// The placeholder's value is the String "0", not a UUID, and it starts selected, so no
		// manager is chosen until the user picks one.
		Listitem pleaseSelect = new Listitem();
		pleaseSelect.setValue("0");
		pleaseSelect.setLabel(CommonFns.getLabel("lbl.common.pleaseselect"));
		pleaseSelect.setParent(lbInvestmentManager);
		pleaseSelect.setSelected(true);
		
		for(InvestmentManager invMgr : invManagers){
			Listitem listitem = new Listitem();
			listitem.setValue(invMgr.getInvManagerId());
			listitem.setLabel(invMgr.getFullName());
			listitem.setParent(lbInvestmentManager);
			allInvMgrId.add(invMgr.getInvManagerId());
		}
		
		// the "All" item carries the list of every investment manager id
		if(invManagers.size() > 0){
			// The "All" item is added only when at least one manager exists; with none, the list
			// holds only the placeholder.
			Listitem listitem = new Listitem();
			listitem.setValue(allInvMgrId);
			listitem.setLabel("All");
			listitem.setParent(lbInvestmentManager);
		}
	}

	/**
	 * Hides every validation label it names. Each handler calls it first so that messages from an
	 * earlier action do not stay on screen.
	 */
	public void refresh(){
		msgNoSelected.setVisible(false);
		msgFieldEmpty.setVisible(false);
		msgInvalidValue.setVisible(false);
		msgDivRateExceeded.setVisible(false);
		msgToleranceExceeded.setVisible(false);
		errNavDateEmpty.setVisible(false);
		errInvalidNavDate.setVisible(false);
		errNoRowSelected.setVisible(false);
		errSwitchingTrxIncomplete.setVisible(false);		
	}
	
	/**
	 * A NAV date later than today shows an error, disables both lists and hides the results. Any
	 * other date re-enables the lists. With a single manager chosen, the product list is rebuilt
	 * for the new date, because products are looked up by date. With "All" chosen, the product
	 * handler re-renders the rows against the new date.
	 */
	public void onChange$dtbNavDate(Event e){
		refresh();
		if(dtbNavDate.getValue() != null){
			// Both sides go through getDateOnly, so time of day is ignored; for example, today at
			// 15:00 compared with today at 09:00 counts as equal and is accepted.
			Date inputedDate = DateUtil.getDateOnly(dtbNavDate.getValue());
			Date sysDate = DateUtil.getDateOnly(new Date());
			
			if(inputedDate.compareTo(sysDate) > 0){
				errInvalidNavDate.setVisible(true);
				lbInvestmentManager.setDisabled(true);
				lbProduct.setDisabled(true);
				divSearchResult.setVisible(false);
			}else{
				errInvalidNavDate.setVisible(false);
				lbInvestmentManager.setDisabled(false);
				lbProduct.setDisabled(false);
				if(lbProduct.getSelectedItem() != null){
					if(lbInvestmentManager.getSelectedItem().getValue() != "0" && !(lbInvestmentManager.getSelectedItem().getLabel().equals("All"))){
						// Clearing the items and selecting a new placeholder drops the previous
						// product choice, so the user must choose a product again for the new
						// date.
						lbProduct.getItems().clear();
						Listitem pleaseSelect = new Listitem();
						pleaseSelect.setValue("0");
						pleaseSelect.setLabel(CommonFns.getLabel("lbl.common.pleaseselect"));
						pleaseSelect.setParent(lbProduct);
						pleaseSelect.setSelected(true);
						UUID invMgrId = UUID.fromString(lbInvestmentManager.getSelectedItem().getValue().toString());
						if(!invMgrId.equals("0")){
							UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
							List<UUID> allProdId = new ArrayList<UUID>();
							try{
								// Passes the new NAV date, so the listed products match the date
								// just entered.
								List<Product> products = utReferenceLookupEngine.getProductByInvestmentManager(invMgrId, dtbNavDate.getValue());
								for(Product product : products){
									Listitem listitem = new Listitem();
									listitem.setValue(product.getProductId());
									listitem.setLabel(product.getProductName());
									listitem.setParent(lbProduct);
									allProdId.add(product.getProductId());
								}
								if(products.size() > 0){
									Listitem listitem = new Listitem();
									listitem.setValue(allProdId);
									listitem.setLabel("All");
									listitem.setParent(lbProduct);
								}
							}catch(DraritorException ex){
								logger.error(ex.getMessage(), ex);
							}
						}
						
						UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
				    	List<UUID> listSelectedProdId = new ArrayList<UUID>();
				    		    					
				    	List<Product> selectedProducts = new ArrayList<Product>();
						
				    	for(UUID prodId : listSelectedProdId){	    	
				    		try{
				    			Product selectedProduct = utReferenceLookupEngine.getProductById(prodId);
				    			selectedProducts.add(selectedProduct);
				    		}catch (DraritorException ex) {
								logger.error(ex.getMessage(), ex);
							}
				    	}
				    	
				    	search();
				    				    	
				        modelList = new ListModelList(selectedProducts);
						gridSearchResult.setModel(modelList);				
						gridSearchResult.setRowRenderer(createGridRowRenderer());																
					}else if(lbInvestmentManager.getSelectedItem().getLabel().equals("All")){
						// Under "All" the product list is kept and the product handler re-runs, so
						// the grid is rebuilt with rows priced against the new date.
						onSelect$lbProduct(e);
					}
				}
			}
		}
		
	}
	
	/**
	 * Rebuilds the product list from the chosen manager. For a single manager it lists that
	 * manager's products on the NAV date plus an "All" item. For "All" it joins the products of
	 * every manager; for example, managers with 2 and 3 products give 5 product items plus an
	 * "All" item holding those 5 ids.
	 */
	public void onSelect$lbInvestmentManager(Event e){
		refresh();
		if(lbInvestmentManager.getSelectedItem().getValue() != "0"){
			if(!lbInvestmentManager.getSelectedItem().getLabel().equals("All")){
				lbProduct.getItems().clear();
				Listitem pleaseSelect = new Listitem();
				pleaseSelect.setValue("0");
				pleaseSelect.setLabel(CommonFns.getLabel("lbl.common.pleaseselect"));
				pleaseSelect.setParent(lbProduct);
				pleaseSelect.setSelected(true);
				
				// The item's value is the manager UUID; it is rebuilt from its String form.
				UUID invMgrId = UUID.fromString(lbInvestmentManager.getSelectedItem().getValue().toString());
				if(!invMgrId.equals("0")){
					UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
					List<UUID> allProdId = new ArrayList<UUID>();
					
					try{
						List<Product> products = utReferenceLookupEngine.getProductByInvestmentManager(invMgrId, dtbNavDate.getValue());
						for(Product product : products){
							Listitem listitem = new Listitem();
							listitem.setValue(product.getProductId());
							listitem.setLabel(product.getProductName());
							listitem.setParent(lbProduct);
							allProdId.add(product.getProductId());
						}
						if(products.size() > 0){
							Listitem listitem = new Listitem();
							listitem.setValue(allProdId);
							listitem.setLabel("All");
							listitem.setParent(lbProduct);
						}
					}catch(DraritorException ex){
						logger.error(ex.getMessage(), ex);
					}
				}				
			}else{
				UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
				lbProduct.getItems().clear();
				Listitem pleaseSelect = new Listitem();
				pleaseSelect.setValue("0");
				pleaseSelect.setLabel(CommonFns.getLabel("lbl.common.pleaseselect"));
				pleaseSelect.setParent(lbProduct);
				pleaseSelect.setSelected(true);
				List<UUID> allProdId = new ArrayList<UUID>();
				// Unchecked cast; the "All" item's value was set to a List<UUID> in
				// doAfterCompose.
				List<UUID> invMgrIds = (List<UUID>)(lbInvestmentManager.getSelectedItem().getValue());
				for(UUID invMgrId : invMgrIds){
					// A failure for one manager is logged and skipped, so the products of the
					// other managers are still listed.
					try{
						List<Product> products = utReferenceLookupEngine.getProductByInvestmentManager(invMgrId, dtbNavDate.getValue());
						for(Product product : products){
							Listitem listitem = new Listitem();
							listitem.setValue(product.getProductId());
							listitem.setLabel(product.getProductName());
							listitem.setParent(lbProduct);
							allProdId.add(product.getProductId());
						}
					}catch(DraritorException ex){
						logger.error(ex.getMessage(), ex);
					}
				}
				
				// The "All" product item appears only when at least one product was collected
				// across all managers.
				if(allProdId.size() > 0){
					Listitem listitem = new Listitem();
					listitem.setValue(allProdId);
					listitem.setLabel("All");
					listitem.setParent(lbProduct);
				}							
			}
		}
	}
	
	/**
	 * Needs a NAV date. It resolves the chosen product ids (one id, or every id under "All") and
	 * loads each Product. It then shows the result area and binds the products to the grid, so
	 * each becomes a row through renderDataRow. Products that fail to load are logged and left out
	 * of the grid.
	 */
	public void onSelect$lbProduct(Event e){
		refresh();
		if(dtbNavDate.getValue() != null){
			if(lbProduct.getSelectedItem().getValue() != "0"){
				UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");				
				
				List<UUID> listSelectedProdId = new ArrayList<UUID>();
				
				if(lbProduct.getSelectedItem().getLabel() == "All"){
					// The "All" item's value is the List<UUID> built when the product list was
					// filled.
					listSelectedProdId.addAll((List<UUID>)(lbProduct.getSelectedItem().getValue()));
				}else{
					listSelectedProdId.add(UUID.fromString(lbProduct.getSelectedItem().getValue().toString()));
				}
				
				List<Product> selectedProducts = new ArrayList<Product>();
				
				for(UUID prodId : listSelectedProdId){	    	
					try{
						Product selectedProduct = utReferenceLookupEngine.getProductById(prodId);
						selectedProducts.add(selectedProduct);
					}catch (DraritorException ex) {
						logger.error(ex.getMessage(), ex);
					}
				}
				
				// search also clears the header checkbox, so a fresh grid never starts marked as
				// all-selected.
				search();

		        modelList = new ListModelList(selectedProducts);
				gridSearchResult.setModel(modelList);				
				gridSearchResult.setRowRenderer(createGridRowRenderer());
			}
		}
	}	
	
	/**
	 * Runs only after doValidateSubmit passes. It compares each checked row with the product's
	 * last stored fund price. If any bid or offer moves beyond the product's NAV tolerance, a
	 * confirm box names those products; otherwise it goes straight to the confirm page with the
	 * arguments from getArg.
	 */
	public void onClick$btnSubmit(Event e) throws WrongValueException, DraritorException{
		if(doValidateSubmit()){
			try{
				List<Row> rows = gridSearchResult.getRows().getChildren();
				
				StringBuffer sbTolerance = null;
				
				for(Row row : rows){
					// row layout: checkbox, name, last price date, bid, offer, dividend rate, ..., product id, flag
					Checkbox firstChild = (Checkbox)row.getFirstChild();
					// The three getNextSibling steps skip the checkbox's neighbours, the name
					// label and the last-price-date label, to reach the bid box. This depends on
					// the child order set in renderDataRow.
					Decimalbox navBid = (Decimalbox)firstChild.getNextSibling().getNextSibling().getNextSibling();
					Decimalbox navOffer = (Decimalbox)navBid.getNextSibling();
					// The flag label is the row's last child. Only valid rows can be checked,
					// because the renderer disables the checkbox of the others, so in a checked
					// row the flag's previous sibling is the hidden product id label.
					Label flag = (Label) row.getLastChild();
					if(firstChild.isChecked()){
						
						UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
						FundPriceEngine fundPriceEngine = (FundPriceEngine)ContextHelper.getApplicationContext().getBean("FundPriceEngine");
						Label lblProductId = (Label)flag.getPreviousSibling();
						UUID productId = UUID.fromString(lblProductId.getValue());
						
						Product product = utReferenceLookupEngine.getProductById(productId);
						FundPrice lastPrice = null;
						// A product with no last price date gets no tolerance check, because
						// lastPrice stays null.
						if(product.getLastPriceDate() != null){
							lastPrice = fundPriceEngine.getFundPriceByProductAndDate(productId, product.getLastPriceDate());
						}
						
						// A change in either direction beyond the tolerance lists the product. For
						// example, last bid 1.0000, tolerance 0.0500: new bids of 1.0600 and 0.9000
						// are both listed.
						if(lastPrice != null &&
								((navBid.getValue().subtract(lastPrice.getBidNav())).abs().compareTo(product.getNavTolerance()) > 0
								|| (navOffer.getValue().subtract(lastPrice.getOfferNav())).abs().compareTo(product.getNavTolerance()) > 0)){
							// Builds a comma-separated name list, for example "Fund A, Fund B",
							// which is passed as the message's argument.
							if(sbTolerance == null){
								sbTolerance = new StringBuffer(product.getProductName());
							}else{
								sbTolerance.append(", ").append(product.getProductName());
							}							
						}
					}
				}
				
				if(sbTolerance != null){
					try {
						Messagebox.show(CommonFns.getLabel("msg.ut.uploadnav.toleranceexceeded", new Object[]{sbTolerance.toString()}), CommonFns
								.getLabel("common.confirm"), Messagebox.YES |Messagebox.NO, 
								"z-msgbox z-msgbox-question", new SerializableEventListener() {
			                        private static final long serialVersionUID = -2336893966032061734L;
			                        public void onEvent(Event event) throws Exception {
			                                int data = (Integer) event.getData();
			                                switch (data) {
			                                case Messagebox.YES:
			                                	// Navigation happens only on YES; any other answer
			                                	// leaves the screen as it is. getArg runs at click
			                                	// time, so it reads the grid as it is then.
			                                	Map<String, Object> args = getArg();                
			                                	navigateTo(ResourceBundle.getBundle(UT).getString("zul.utUploadNavConfirm"), args, winNavUploadSearch);
			                                	break;
			                                default:
			                                        break;
			                                }
			                        }
			                    });
					} catch (InterruptedException e1) {
						logger.error(e1.getMessage(), e1);
					}
				} else {
					Map<String, Object> args = getArg();                
                	navigateTo(ResourceBundle.getBundle(UT).getString("zul.utUploadNavConfirm"), args, winNavUploadSearch);
				}			
			}catch(DraritorException e1){
				logger.error(e1.getMessage(), e1);
			}
		}
	}
	
	/**
	 * Builds the argument map for the confirm page. invManagerId is null under "All", else the
	 * chosen UUID. Each checked row becomes a FundPrice whose bid and offer are rescaled to the
	 * product's pricing decimals with its rounding mode. For example, if the product has 4 pricing
	 * decimals and its rounding maps to HALF_UP, a bid of 1.23456 becomes 1.2346. The dividend
	 * rate is kept as entered.
	 */
	public Map<String,Object> getArg(){
		Map<String, Object> arg = new HashMap<String, Object>();
		arg.put("navDate", DateUtil.getDateOnly(dtbNavDate.getValue()));
		if(lbInvestmentManager.getSelectedItem().getLabel().equals("All")){
			arg.put("invManagerId", null);
		}else{
			arg.put("invManagerId", lbInvestmentManager.getSelectedItem().getValue());
		}
		arg.put("invManager", lbInvestmentManager.getSelectedItem().getLabel());
		arg.put("productName", lbProduct.getSelectedItem().getLabel());
		
		List<Row> rows = gridSearchResult.getRows().getChildren();
		List<FundPrice> listFundPrice = new ArrayList<FundPrice>();
		for(Row row : rows){
			// The row value is the Product set at the end of renderDataRow; it supplies the scale
			// and rounding below.
			Product product = (Product)row.getValue();
			Checkbox flag = (Checkbox)row.getFirstChild();
			if(flag.isChecked()){
				Checkbox firstChild = (Checkbox)row.getFirstChild();
				Decimalbox navBid = (Decimalbox)firstChild.getNextSibling().getNextSibling().getNextSibling();
				Decimalbox navOffer = (Decimalbox)navBid.getNextSibling();
				Decimalbox divRate = (Decimalbox)navOffer.getNextSibling();
				// In a valid row the hidden product id label comes right after the dividend box,
				// and only valid rows can be checked.
				Label productId = (Label)divRate.getNextSibling();
				
				
				int productscale = product.getPricingDecimal().shortValue();
				
				RoundingMode roundingMode = FormatterUtil.getRoundingMode(product.getPricingRounding());
				
				FundPrice fundPrice = new FundPrice();
				fundPrice.setProductId(UUID.fromString(productId.getValue()));
				fundPrice.setPriceDate(DateUtil.getDateOnly(dtbNavDate.getValue()));
				fundPrice.setBidNav(navBid.getValue().setScale(productscale, roundingMode));
				fundPrice.setOfferNav(navOffer.getValue().setScale(productscale, roundingMode));
				fundPrice.setDividendRate(divRate.getValue());
				listFundPrice.add(fundPrice);
			}
		}
		
		arg.put("listFundPrice", listFundPrice);
		// The remaining keys tell the navigation which zul, title and composer to use for the
		// confirm window.
		arg.put("new", CommonFns.getLabel("btn.common.createnew"));
		arg.put("zul", parent.getCreateZul());
		arg.put("title", CommonFns.getLabel("lbl.ut.uploadnav.confirm"));
		arg.put("composer", parent.getConfirmEditComposer());
		
		return arg;
	}
	
	/**
	 * Renders each item as a single cell and casts the data to String, so any model it serves must
	 * hold Strings.
	 */
	protected ListitemRenderer createListItemRenderer() {
		return new ListitemRenderer() {
			public void render(Listitem item, Object data) throws Exception {
				new Listcell((String) data).setParent(item);

			}
		};
	}
	
	/**
	 * Each row gets children in a fixed order: checkbox, product name, last price date, bid,
	 * offer, dividend rate, then either an error message label or the hidden product id label,
	 * then a "valid" or "invalid" flag label. The submit, validation and getArg code walk siblings
	 * in this order.
	 */
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 6877416029506384998L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Product) data);
			}

			private void renderDataRow(final Row row,final Product product) throws DraritorException {
				Checkbox chk = new Checkbox();
				chk.setParent(row);
				// Each row checkbox re-checks the whole grid and sets the header checkbox when
				// every enabled row is checked.
				chk.addEventListener(Events.ON_CHECK,new SerializableEventListener() {
					private static final long serialVersionUID = -8536512108800290336L;
					public void onEvent(Event event) throws Exception {
						if (event.getName().equals("onCheck")) {
							List<Row> rows = gridSearchResult.getRows().getChildren();
							if (doCheckAll(rows)) {
								chkSelectAll.setChecked(true);
							} else {
								chkSelectAll.setChecked(false);
							}

						}
					}

				});
				new Label(product.getProductName()).setParent(row);
				SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
				Date lastPriceDate = product.getLastPriceDate();
				// With no price yet, the date shows as "-" and the day before the issue date
				// stands in for the last price date. The next business day computed from it can
				// then fall on the issue date.
				if(lastPriceDate == null){
					lastPriceDate = DateUtil.getDateMinusDay(product.getIssueDate(), 1);
					new Label("-").setParent(row);
				}else{
					new Label(sdf.format(lastPriceDate)).setParent(row);
				}
				Decimalbox navBid = new Decimalbox();
				Decimalbox navOffer = new Decimalbox();
				Decimalbox dividendRate = new Decimalbox();
				
				// Bid and offer display as many decimals as the product's pricing decimal.
				String format = FormatterUtil.getDecimalFormat(product.getPricingDecimal());
				ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
				List<LookupDetail> lookupDetail = referenceLookupEngine.getLookupByCategory(LookupCategory.RATE_DECIMAL);
				
				// dividend format uses the configured rate decimals, falling back to 15 places
				if(lookupDetail.get(0) != null){
					// For example, a lookup value of "4" gives "#,##0.0000", while 0 or anything
					// above 15 gives 15 places. A non-numeric value makes Integer.valueOf throw
					// NumberFormatException.
					Integer rateDecimal = Integer.valueOf(lookupDetail.get(0).getLookupValue());					
					formatDividend = "#,##0";
					if(rateDecimal > 0 && rateDecimal <= 15){
						formatDividend = formatDividend + ".";
						for(int i = 0; i < rateDecimal; i++){
							formatDividend = formatDividend + "0";
						}							
					}else{
						formatDividend = "#,##0.000000000000000";
					}			
				}else{
					formatDividend = "#,##0.000000000000000";
				}				
				
				navBid.setParent(row);
				navBid.setFormat(format);
				navOffer.setParent(row);
				navOffer.setFormat(format);
				dividendRate.setParent(row);
				dividendRate.setFormat(formatDividend);
				navBid.setWidth("135px");
				navOffer.setWidth("135px");
				dividendRate.setWidth("135px");
				
				BusinessUtil util = new BusinessUtil();
		    	Date nextPriceDate = null;
		    	Date inputtedDate = dtbNavDate.getValue();
		    	try{
		    		// A failure is only logged, and the row is still built with nextPriceDate left
		    		// null.
		    		nextPriceDate = util.getNextBusinessDay(lastPriceDate, product.getProductType());
		    	}catch(DraritorException e){
		    		logger.error(e.getMessage(), e);
		    	}
		    	
		    	TransactionEngine transactionEngine = (TransactionEngine)ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
		    	DisbursementEngine disbursementEngine = (DisbursementEngine)ContextHelper.getApplicationContext().getBean("DisbursementEngine");
		    	FundPriceEngine fundPriceEngine = (FundPriceEngine)ContextHelper.getApplicationContext().getBean("FundPriceEngine");
		    	AdjustmentEngine adjustmentEngine = (AdjustmentEngine)ContextHelper.getApplicationContext().getBean("AdjustmentEngine");
				// Fetches the disbursement cut-offs for this product that have passed as of the
				// NAV date, for the check below.
				List<CutOff> listPastCutoff = transactionEngine.getPastCutOffs(product.getProductId(), CutOffType.Disbursement.getCode(), inputtedDate);
				
				int roundingMode = FormatterUtil.getIntRoundingMode(product.getPricingRounding());
				
				// every past disbursement cut-off must already have a disbursement
				boolean disbCutOffValidation = true;
			    if(listPastCutoff != null && listPastCutoff.size() > 0){
			    	for(CutOff co:listPastCutoff){
			    		Disbursement disbursement = disbursementEngine.searchDisbursement(product.getProductId(), co.getCutOffDate());
			    		if(disbursement == null){
			    			disbCutOffValidation = false;
			    		}
			    	}
			    }
				
				// The branches are tried in order and the first match decides the row. First come
				// the comparisons of the NAV date with the last and next price dates, then a
				// missing disbursement, a pending asset transfer and pending adjustments. Only a
				// NAV date equal to the next price date gives an editable "valid" row. Every
				// blocking branch disables the inputs and checkbox, adds a message and flags the
				// row "invalid"; the final else only logs.
				if(DateUtil.isAfter(inputtedDate, lastPriceDate) || DateUtil.isEqual(lastPriceDate, inputtedDate) || DateUtil.isAfter(inputtedDate, nextPriceDate)){
					navBid.setDisabled(true);
					navOffer.setDisabled(true);
					dividendRate.setDisabled(true);
					try{
						// The message depends on whether the NAV date is a business day for the
						// product type: a business day means already priced, otherwise it is a
						// holiday.
						if(util.isBusinessDay(inputtedDate, product.getProductType())){
							new Label(CommonFns.getLabel("msg.ut.error.alreadypriced")).setParent(row);
						}else{							
							new Label(CommonFns.getLabel("msg.ut.error.selecteddateholiday")).setParent(row);
						}						
					}catch(DraritorException e){
						logger.error(e.getMessage(), e);
					}
					// This "invalid" label becomes the row's last child, after the message label.
					Label flag = new Label();
					flag.setValue("invalid");
					flag.setParent(row);
					chk.setDisabled(true);
				}else if(DateUtil.isAfter(nextPriceDate, inputtedDate)){
					navBid.setDisabled(true);
					navOffer.setDisabled(true);
					dividendRate.setDisabled(true);
					new Label(CommonFns.getLabel("msg.ut.error.invalidnextpricedate", new Object[]{sdf.format(nextPriceDate)})).setParent(row);
					Label flag = new Label();
					flag.setValue("invalid");
					flag.setParent(row);
					chk.setDisabled(true);
				}else if(!disbCutOffValidation){
					navBid.setDisabled(true);
					navOffer.setDisabled(true);
					dividendRate.setDisabled(true);
					new Label(CommonFns.getLabel("msg.ut.error.incompletedisbursement")).setParent(row);
					Label flag = new Label();
					flag.setValue("invalid");
					flag.setParent(row);
					chk.setDisabled(true);
				}else if(fundPriceEngine.validatePendingAssetTransfer(product.getProductId(), inputtedDate)){
					navBid.setDisabled(true);
					navOffer.setDisabled(true);
					dividendRate.setDisabled(true);
					new Label(CommonFns.getLabel("msg.ut.ordermanagement.rejectnav")).setParent(row);
					Label flag = new Label();
					flag.setValue("invalid");
					flag.setParent(row);
					chk.setDisabled(true);
				}else if(adjustmentEngine.countPendingAdjustmentByProduct(product.getProductId()) > 0){
					navBid.setDisabled(true);
					navOffer.setDisabled(true);
					dividendRate.setDisabled(true);
					new Label(CommonFns.getLabel("msg.ut.error.pendingadjustment")).setParent(row);
					Label flag = new Label();
					flag.setValue("invalid");
					flag.setParent(row);
					chk.setDisabled(true);
				}else if(DateUtil.isEqual(nextPriceDate, inputtedDate)){
					// The pricing type decides which boxes are editable. Single NAV leaves only
					// the bid open, dual NAV opens bid and offer, and fixed NAV locks both at the
					// product's fixed NAV and opens only the dividend rate.
					if(product.getPricingType().shortValue() == PricingType.SINGLE_NAV.getCode()){
						navBid.setRoundingMode(roundingMode);
						navOffer.setRoundingMode(roundingMode);
						navBid.setDisabled(false);
						navOffer.setDisabled(true);
						// Offer and dividend start at 0, which passes the empty-field check; the
						// dividend 0 also passes the non-negative dividend check.
						navOffer.setValue("0");
						dividendRate.setDisabled(true);
						dividendRate.setValue("0");
						// single pricing: offer mirrors bid
					    navBid.addEventListener("onChange", new SerializableEventListener() {
							private static final long serialVersionUID = -2251146779839115824L;
	
							public void onEvent(Event event) throws Exception {
					    		String eventName = event.getName();
					    		if (eventName.equals("onChange")) {
					    			if(product.getPricingType().shortValue() == PricingType.SINGLE_NAV.getCode()){
					    				navOffer.setValue(navBid.getValue());
					    			}							
								}
	
					    	}
	
						});					    
					}else if(product.getPricingType().shortValue() == PricingType.DUAL_NAV.getCode()){
						navBid.setRoundingMode(roundingMode);
						navOffer.setRoundingMode(roundingMode);
						navBid.setDisabled(false);
						navOffer.setDisabled(false);
						dividendRate.setDisabled(true);
						dividendRate.setValue("0");
					}else if(product.getPricingType().shortValue() == PricingType.FIX_NAV.getCode()){
						navBid.setDisabled(true);
						navBid.setValue(product.getFixedNav());
						navOffer.setDisabled(true);
						navOffer.setValue(product.getFixedNav());
						dividendRate.setDisabled(false);
					}
					
					// The hidden product id label holds the id as text and is parsed back into a
					// UUID by submit, validation and getArg.
					Label productId = new Label();
					productId.setValue(product.getProductId().toString());
					productId.setVisible(false);
					productId.setParent(row);					
					Label flag = new Label();
					flag.setValue("valid");
					flag.setParent(row);
					chk.setDisabled(false);
				}else{
					logger.debug("else");
				}
				// Stores the Product on the row for getArg.
				row.setValue(product);
			}
		};
	}
	
	/**
	 * True only when both lists have a selection and neither shows the placeholder label. The test
	 * compares label text, so "All" counts as a choice.
	 */
	public boolean doValidate(){
		boolean validate = false;
		if(lbInvestmentManager.getSelectedItem() != null){
			if(lbProduct.getSelectedItem() != null){
				if(!(lbInvestmentManager.getSelectedItem().getLabel().equals(CommonFns.getLabel("lbl.common.pleaseselect")))
						&& !(lbProduct.getSelectedItem().getLabel().equals(CommonFns.getLabel("lbl.common.pleaseselect")))){
					validate = true;
				}
			}
		}	
		return validate;		
	}
	
	/**
	 * Runs the checks one after another; each failure shows its message and clears validate, and
	 * later checks still run, so several messages can show at once. The row loop stops at the
	 * first bad checked row. For example, a checked row with a bid of 0 fails the positive-value
	 * check and shows msgInvalidValue.
	 */
	private boolean doValidateSubmit() throws WrongValueException, DraritorException{
		boolean validate = false;
		refresh();
		validate = doValidate();
		if(!validate){
			msgNoSelected.setVisible(true);
		}else{
			msgNoSelected.setVisible(false);
		}
		
		if(dtbNavDate.getValue() == null){
			errNavDateEmpty.setVisible(true);
			validate = false;
		}else{
			errNavDateEmpty.setVisible(false);
		}
		
		// Without a rows component no row is inspected, and the no-row-selected error is not
		// raised either.
		if (gridSearchResult.getRows() != null) {
			int i = 0;
			List<Row> rows = gridSearchResult.getRows().getChildren();
			List<UUID> productIds = new ArrayList<UUID>();
			for(Row row : rows){
				Checkbox firstChild = (Checkbox)row.getFirstChild();
				Decimalbox navBid = (Decimalbox)firstChild.getNextSibling().getNextSibling().getNextSibling();
				Decimalbox navOffer = (Decimalbox)navBid.getNextSibling();
				Decimalbox divRate = (Decimalbox)navOffer.getNextSibling();
				Label productId = (Label)divRate.getNextSibling();
				
				if(firstChild.isChecked()){
				    // The id is collected before the values are checked; after a break, later
				    // checked rows are neither counted nor collected.
				    productIds.add(UUID.fromString(productId.getValue()));
				    i++;
					if(navBid.getValue() == null || navOffer.getValue() == null || divRate.getValue() == null){
						validate = false;
						msgFieldEmpty.setVisible(true);
						msgInvalidValue.setVisible(false);
						msgDivRateExceeded.setVisible(false);
						break;
					}else{
						msgFieldEmpty.setVisible(false);
						if(ComponentValidation.isInvalidMaxNumber(navBid, maxValue, msgInvalidValue)
								|| ComponentValidation.isInvalidMaxNumber(navOffer, maxValue, msgInvalidValue)
								|| navBid.getValue().compareTo(BigDecimal.ZERO) <= 0
								|| navOffer.getValue().compareTo(BigDecimal.ZERO) <= 0){
							validate = false;
							msgInvalidValue.setVisible(true);
							break;
						}
						else{
							msgInvalidValue.setVisible(false);
							if(ComponentValidation.isNegative(divRate) || ComponentValidation.isInvalidMaxNumber(divRate, maxDivValue)){
								validate = false;
								msgDivRateExceeded.setVisible(true);
								break;
							}
							else{
								msgDivRateExceeded.setVisible(false);
							}
						}
					}
				}				
			}
			
			// i counts the checked rows visited up to any break, so zero means no row was checked.
			if(i == 0){
				errNoRowSelected.setVisible(true);
				validate = false;
			}else if(i > 0){
				FundPriceEngine fundPriceEngine = (FundPriceEngine)ContextHelper.getApplicationContext().getBean("FundPriceEngine");
				// same-day NAV upload is only allowed once the cut-off has passed
				if(dtbNavDate.getValue() != null && (DateUtil.getDateOnly(dtbNavDate.getValue()).equals(DateUtil.getDateOnly(new Date()))) && !fundPriceEngine.validateCutoff(productIds, new Date())){
					// The cut-off check applies only when the NAV date is today; a false result
					// from validateCutoff blocks the submit.
					errCutOffTime.setVisible(true);
					validate = false;
				}
			}
			
		}
		
		return validate;		
		
	}
	
    /**
     * Shows the result area and clears the header checkbox only when both lists hold a real
     * selection.
     */
    protected void search(){
    	if(doValidate()){
    		divSearchResult.setVisible(true);
    	    chkSelectAll.setChecked(false);
    	}
    }
    
    /**
     * True when every enabled row is checked; disabled (invalid) rows are ignored, and an empty
     * list gives true.
     */
    private boolean doCheckAll(List<Row> rows) {
		boolean checked = true;
		for (Row row : rows) {
			Checkbox checkbox = (Checkbox) row.getFirstChild();
			if (!checkbox.isDisabled() && !checkbox.isChecked()) {
				checked = false;
			}
		}
		return checked;
	}
    
	/**
	 * Copies the header checkbox's new state onto the rows.
	 */
	public void onClick$chkSelectAll(Event e) {
		setCheckBox(chkSelectAll, gridSearchResult);
	}
	
	/**
	 * Sets every enabled row checkbox to the header's state; disabled rows stay unchecked, so
	 * invalid rows are never selected.
	 */
	private void setCheckBox(Checkbox checkbox, Grid grid){
		List<Row> listRows = grid.getRows().getChildren();
		int rows = listRows.size();
		boolean state = checkbox.isChecked();
		for (int i = 0; i < rows; i++) {
			Row row = listRows.get(i);
			Checkbox chk = (Checkbox)row.getFirstChild();
			if(!(chk.isDisabled())){
				chk.setChecked(state);
			}				
		}

	}
}
