/*
 * Drives a ZK popup where the user searches products, picks one with a radio button and hands it
 * back to the opener through the "caller" entry in the arg map. With arg "filter" equal to
 * "byInvManager" it lists the products of one investment manager; otherwise it lists products for
 * a customer's subscription or switching (arg "switching" "no" or "yes"), capped by a risk level
 * taken from the customer's score risk rule. Searching first counts matches into countProduct,
 * then search() loads page one and wires the pager, whose events reload pages through
 * refreshModel. Choosing a product copies the row into the caller's Product and, outside manager
 * mode, compares customer and product risk rules and levels to accept, warn or ask for
 * confirmation. offset, limit, indexSearch, countProduct and modelList are shared by all these
 * steps.
 */
package draritor.avantrade.ut.web.product.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.ScoreRiskRule;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.Score;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.engine.TransactionEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.BeanUtils;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

public class UTTransactionSearchProductPopupComposer extends CommonComposer {

	private static final long serialVersionUID = -5389485771725830858L;

	private static final Logger logger = LogManager.getLogger(UTTransactionSearchProductPopupComposer.class);
  	private Window winSearchUTProduct;
  	private Radiogroup rgrSelect;
  	private Textbox txtProductName;
  	/**
  	 * Running row number written into the grid's second column; reset to 1 by a new search and to
  	 * offset + 1 by a page change, then incremented once per rendered row.
  	 */
  	private int indexSearch;
  	
  	private Paging paging;
  	/**
  	 * Index of the first record of the current page, set to 0 by a new search and to pageNo *
  	 * limit by the pager.
  	 */
  	private int offset;
  	/**
  	 * Page size and fetch size alike, read once from the record-per-page parameter in
  	 * doAfterCompose.
  	 */
  	private int limit;
  	/**
  	 * Total match count that the pager shows; only onClick$btnSearch sets it, so paging through
  	 * results keeps the count of the last search, and a failed count keeps the previous value.
  	 */
  	private int countProduct;
  	
  	protected Div divSearchResult;
  	protected ListModelList modelList;
  	protected Grid gridSearchResult; 
  	/**
  	 * Hidden before each model reset and made visible by the renderer when any listed product is
  	 * asset-transferred for the investment account.
  	 */
  	private Label errAssetTransfer;
  	private SimpleDateFormat sdf = new SimpleDateFormat("HH.mm");
  	
  	/**
  	 * Set by the risk-level checks in onClick$btnResultAdd to ask for confirmation after those
  	 * checks finish.
  	 */
  	private boolean showConfirm = false;
  	
  	@SuppressWarnings("unchecked")
	@Override
  	public void doAfterCompose(Component comp) throws Exception{
  		super.doAfterCompose(comp);
  		
  		// Empty until the first search replaces it, so no row can be selected yet.
  		modelList = new ListModelList();
  		
  		// The renderer must be set before any model is given to the grid so every row goes through
  		// createGridRowRenderer.
  		gridSearchResult.setRowRenderer(createGridRowRenderer());
  		
  		limit = getRecordSize();
  	}
  	
  	public void onClick$btnCancel(Event e) {
  		winSearchUTProduct.onClose();
  	}
  	
  	/**
  	 * Does nothing but close when no row is selected. In manager mode the chosen row is copied
  	 * into the caller's Product and passed back at once. Otherwise the customer's risk rule picks
  	 * a branch: RULE_1 always warns and closes; for RULE_2, RULE_3 and RULE_5, and RULE_4 when its
  	 * level condition holds, a product rule over the branch's limit warns, a product rule above
  	 * the customer's asks for confirmation, and anything else is accepted and the popup closes.
  	 */
  	public void onClick$btnResultAdd(Event e) throws DraritorException {
	  	ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
	  	// May be null; every hand-back is guarded so the popup still closes without a caller.
	  	UTTransactionSearchProductPopupCallerInterface caller = (UTTransactionSearchProductPopupCallerInterface) arg.get("caller");
  		if (rgrSelect.getSelectedIndex() != -1) {
  			Product product = (Product) arg.get("object");
  			if(arg.get("filter") != null && arg.get("filter").equals("byInvManager")) {
  				Product productData = (Product) modelList.get(rgrSelect.getSelectedIndex());
  				// Spring's copyProperties(source, target) writes the selected row into the Product
  				// the opener passed as "object", so the opener sees the choice through its own
  				// reference.
  				BeanUtils.copyProperties(productData, product);
  			
  				if (caller != null) {
  					caller.doAfterSelectProduct(product);
  				}
  				
  				winSearchUTProduct.onClose();
  			} else {
  				Customer customer = refEngine.getCustomerById((UUID)arg.get("customerID"));
  				Product productData = (Product) modelList.get(rgrSelect.getSelectedIndex());
  				BeanUtils.copyProperties(productData,product);
  				
  				// Risk rules are Short codes: equals compares values, while > and <= unbox them,
  				// so a null rule would throw NullPointerException.
  				Short riskRuleProductData = refEngine.getScoreById(productData.getRiskProfileId()).getRiskRule();
  				Short riskRuleCustomer = refEngine.getScoreById(customer.getRiskProfileId()).getRiskRule();
  				Score scoreCustomer = refEngine.getScoreById(customer.getRiskProfileId());
				Score scoreProduct = refEngine.getScoreById(productData.getRiskProfileId());
  				
  				// A customer on RULE_1 may not take any product: the warning closes the popup.
  				if (riskRuleCustomer.equals(ScoreRiskRule.RULE_1.getCode())) {
  					messageWarning();
	  					return;
		  			
		  		} else if (riskRuleCustomer.equals(ScoreRiskRule.RULE_2.getCode())) {
		  			// For a RULE_2 customer, a product rule above RULE_2 is refused outright.
		  			if (riskRuleProductData > ScoreRiskRule.RULE_2.getCode() || riskRuleCustomer > ScoreRiskRule.RULE_2.getCode()) {
		  				messageWarning();
	  					return;
		  			} else if (riskRuleProductData <= ScoreRiskRule.RULE_2.getCode()) {
		  				// Product riskier than the customer but within the limit needs the user's
		  				// confirmation; equal or lower is accepted.
		  				if (riskRuleProductData > riskRuleCustomer) {
		  					showConfirmation();
		  					return;
		  				} else {
		  					if (caller != null) {
			  					caller.doAfterSelectProduct(product);
			  				}
			  				winSearchUTProduct.onClose();
			  				return;
		  				}
		  			}
		  		} else if (riskRuleCustomer.equals(ScoreRiskRule.RULE_3.getCode())) {
		  			// For a RULE_3 customer the limit is exclusive: a product at RULE_4 or above
		  			// is refused.
		  			if (riskRuleProductData >= ScoreRiskRule.RULE_4.getCode()|| riskRuleCustomer > ScoreRiskRule.RULE_4.getCode()) {
		  				messageWarning();
	  					return;
		  			} else if (riskRuleProductData <= ScoreRiskRule.RULE_4.getCode()) {
		  				if (riskRuleProductData > riskRuleCustomer) {
		  					showConfirmation();
		  					return;
		  				} else {
		  					if (caller != null) {
			  					caller.doAfterSelectProduct(product);
			  				}
			  				winSearchUTProduct.onClose();
			  				return;
		  				}
		  			}
		  		} else if (riskRuleCustomer.equals(ScoreRiskRule.RULE_4.getCode())) {
		  			// The RULE_4 checks apply only when the customer's risk level is 3 or 4 and
		  			// the product's level is not 4; otherwise control falls through to the level
		  			// checks below.
		  			if((scoreCustomer.getRiskLevel()==3 || scoreCustomer.getRiskLevel()==4)&&scoreProduct.getRiskLevel()!=4) {
		  				if (riskRuleProductData >= ScoreRiskRule.RULE_5.getCode() || riskRuleCustomer > ScoreRiskRule.RULE_5.getCode()) {
		  					messageWarning();
		  					return;
			  			} else if (riskRuleProductData <= ScoreRiskRule.RULE_5.getCode()) {
			  				if (riskRuleProductData > riskRuleCustomer) {
			  					showConfirmation();
			  					return;
			  				} else {
			  					if (caller != null) {
				  					caller.doAfterSelectProduct(product);
				  				}
				  				winSearchUTProduct.onClose();
				  				return;
			  				}
			  			}
		  			}
		  		} else if (riskRuleCustomer.equals(ScoreRiskRule.RULE_5.getCode())) {
		  			if (riskRuleProductData > ScoreRiskRule.RULE_5.getCode() || riskRuleCustomer > ScoreRiskRule.RULE_5.getCode()) {
		  				messageWarning();
	  					return;
		  			} else if (riskRuleProductData <= ScoreRiskRule.RULE_5.getCode()) {
		  				if (riskRuleProductData > riskRuleCustomer) {
		  					showConfirmation();
		  					return;
		  				} else {
		  					if (caller != null) {
			  					caller.doAfterSelectProduct(product);
			  				}
			  				winSearchUTProduct.onClose();
			  				return;
		  				}
		  			}
		  		}
  				
  				// Rules based on risk level (not risk rule)
  				if(scoreCustomer.getRiskLevel()==1) {
  					if(scoreProduct.getRiskLevel()>1) {
  						showConfirm = true;
  					} else {
  						if (caller != null) {
		  					caller.doAfterSelectProduct(product);
		  				}
		  				winSearchUTProduct.onClose();
  					}
		  		} else if(scoreCustomer.getRiskLevel()==2) {
		  			if(scoreProduct.getRiskLevel()>2) {
		  				showConfirm = true;
		  			} else {
		  				if (caller != null) {
		  					caller.doAfterSelectProduct(product);
		  				}
		  				winSearchUTProduct.onClose();
		  			}
		  		} else if(scoreCustomer.getRiskLevel()==3) {
		  			if(scoreProduct.getRiskLevel()>3) {
		  				showConfirm = true;
		  			} else {
		  				if (caller != null) {
		  					caller.doAfterSelectProduct(product);
		  				}
		  				winSearchUTProduct.onClose();
		  			}
		  		} else if(scoreCustomer.getRiskLevel()==4) {
		  			if(scoreProduct.getRiskLevel()>4) {
		  				showConfirm = true;
		  			} else {
		  				if (caller != null) {
		  					caller.doAfterSelectProduct(product);
		  				}
		  				winSearchUTProduct.onClose();
		  			}
		  		} else if(scoreCustomer.getRiskLevel()==5) {
		  			if(scoreProduct.getRiskLevel()>5) {
		  				showConfirm = true;
		  			} else {
		  				if (caller != null) {
		  					caller.doAfterSelectProduct(product);
		  				}
		  				winSearchUTProduct.onClose();
		  			}
		  		}
  				
  				if(showConfirm) {
  					showConfirmation();
  				}
  			}
  		} else {
  			winSearchUTProduct.onClose();
  		}
  	}
  	
  	/**
  	 * Shows an OK-only warning and closes the popup; an InterruptedException from the dialog is
  	 * printed and swallowed.
  	 */
  	private void messageWarning() {
  		try {
			Messagebox.show(CommonFns.getLabel("lbl.ut.subscription.create.riskprofilewarninglevel"), CommonFns.getLabel("common.warning"), Messagebox.OK, "z-msgbox z-msgbox-exclamation");
			winSearchUTProduct.onClose();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
  	}

	/**
	 * Asks YES/NO about the risk mismatch. The customer and engine are looked up now and captured
	 * as finals because the listener runs only after the user answers.
	 */
	private void showConfirmation() throws DraritorException {
		final ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		final Customer customer = refEngine.getCustomerById((UUID)arg.get("customerID"));
		try {
			Messagebox.show(CommonFns.getLabel("msg.ut.subscription.create.popup.riskprofile"), CommonFns.getLabel("common.warning"),
				Messagebox.YES | Messagebox.NO , "z-msgbox z-msgbox-question", new SerializableEventListener(){
					private static final long serialVersionUID = 2168211009790080421L;
					public void onEvent(Event event) throws Exception {
							int data = (Integer) event.getData();
							switch(data) {
							case Messagebox.YES:
								// The selection is read again at answer time; if nothing is
								// selected, YES leaves the popup open.
								if (rgrSelect.getSelectedIndex() != -1) {
									Product product = (Product) arg.get("object");
									Product productData = (Product) modelList.get(rgrSelect.getSelectedIndex());
					  				// The row is copied again because the earlier copy happened
					  				// before the dialog.
					  				BeanUtils.copyProperties(productData,product);
					  				Short riskRuleProductData = refEngine.getScoreById(productData.getRiskProfileId()).getRiskRule();
	  								Short riskRuleCustomer = refEngine.getScoreById(customer.getRiskProfileId()).getRiskRule();
	  								
	  								UTTransactionSearchProductPopupCallerInterface caller = (UTTransactionSearchProductPopupCallerInterface) arg.get("caller");
	  								if (caller != null) {
	  									Map<String,Object> arg = new HashMap<String,Object>();
	  									arg.put("riskRuleProduct", riskRuleProductData);
	  									arg.put("riskRuleCustomer", riskRuleCustomer);
	  									// Marks the hand-back as a product accepted despite a risk
	  									// warning, for the caller to act on.
	  									product.setRiskLevelWarning(true);
	  									caller.doAfterSelectProduct(product);
	  								}
	  								winSearchUTProduct.onClose();
		  						}
								break;
							case Messagebox.NO:
								// NO closes the popup and then tells the user to choose a product.
								winSearchUTProduct.onClose();
								Messagebox.show(CommonFns.getLabel("msg.ut.product.pleaseselectproduct"),CommonFns.getLabel("common.warning"),Messagebox.OK,"z-msgbox z-msgbox-information");
								break;
							}
						}
					});
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Computes the total match count for the current name filter and then calls search() for page
	 * one. Outside manager mode the customer's risk rule becomes a risk-level cap: RULE_2 gives 2,
	 * RULE_3, RULE_4 and RULE_5 give RULE_5's code, and any other rule gives null; search() and
	 * refreshModel repeat the same mapping for their listing calls.
	 */
	public void onClick$btnSearch(Event e) throws DraritorException {
		if(arg.get("filter") != null && arg.get("filter").equals("byInvManager")) {
			indexSearch = 1;
			offset = 0;
			
			UTReferenceLookupEngine utRefEngine = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
			
			// The null second argument is passed unchanged to the manager count; search() and
			// refreshModel pass null in the same place, so count and list stay aligned.
			countProduct = (int) utRefEngine.countProductByInvestmentManager((UUID)arg.get("invManagerId"), null, txtProductName.getValue());
		} else {
			TransactionEngine transactionEngine =    (TransactionEngine) 	ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
		  	ReferenceLookupEngine refEngine =        (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		  	Customer customer = refEngine.getCustomerById((UUID)arg.get("customerID"));
		  	Short riskRuleCustomer = refEngine.getScoreById(customer.getRiskProfileId()).getRiskRule();
		  	// Logic for Risk Level
  			Short riskLevel = null;
  			logger.debug("==========================risk rule customer : " + riskRuleCustomer );
  			if (riskRuleCustomer.equals(ScoreRiskRule.RULE_2.getCode())) {
  				riskLevel = Short.parseShort("2");
  			} else if (riskRuleCustomer.equals(ScoreRiskRule.RULE_3.getCode())) {
  				riskLevel = ScoreRiskRule.RULE_5.getCode();
  			} else if (riskRuleCustomer.equals(ScoreRiskRule.RULE_4.getCode())) {
  				riskLevel = ScoreRiskRule.RULE_5.getCode();
  			} else if (riskRuleCustomer.equals(ScoreRiskRule.RULE_5.getCode())) {
  				riskLevel = ScoreRiskRule.RULE_5.getCode();
  			}
		  	
			indexSearch = 1;
			offset = 0;
			try {
				// The count uses only the date part of the current date, as do the listing calls.
				Date currentDate = DateUtil.getDateOnly((Date)arg.get("currentDate"));
				// Outside manager mode "switching" and "branchId" must be present: equals on a
				// null "switching" or toString on a null branch id throws NullPointerException,
				// and a malformed branch id makes UUID.fromString throw, none of which is caught
				// here.
				if(arg.get("switching").equals("yes")) {
		  			UUID productIdFrom = (UUID) arg.get("productIdFrom");
		  			// The switching count does not take the risk-level cap; only the subscription
		  			// count does.
		  			countProduct = (int) transactionEngine.countUTProductForSwitching((String)arg.get("currency"), (UUID)arg.get("customerID") ,txtProductName.getValue(), (Date) arg.get("stlDate"), UUID.fromString(arg.get("branchId").toString()), productIdFrom, (String) arg.get("investmentManager1"));
		  		} else if(arg.get("switching").equals("no")) {
		  			countProduct = (int) transactionEngine.countUTProduct((UUID) arg.get("customerID"),txtProductName.getValue(), (UUID) arg.get("invAccountID"),UUID.fromString(arg.get("branchId").toString()), currentDate, riskLevel);
		  		}
			} catch (WrongValueException wve) {
				// Count failures are only logged at debug, so countProduct keeps its previous
				// value and the search below still runs.
				logger.debug(wve);
			} catch (DraritorException el) {
				logger.debug(el);
			}
		}
		search();
  	}
  	
  	/**
  	 * Builds one grid row per Product: a radio holding the product id, the running number, code
  	 * and name, plus in customer mode the product type, investment manager name and risk profile
  	 * name.
  	 */
  	protected SerializableRowRenderer createGridRowRenderer() {
	  	// prepare the Grid Row Renderer
	  	return new SerializableRowRenderer() {
		  	private static final long serialVersionUID = 3453434367747792535L;
		
		  	public void render(Row row, Object data) throws Exception {
		  		renderDataRow(row, (Product) data);
		  	}
		  	
		  	@SuppressWarnings("unused")
			private void renderDataRow(Row row, Product product) throws InterruptedException, Exception {
		  		UTReferenceLookupEngine utRefEngine = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
		  		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		  		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
		  		// onClick$btnResultAdd uses the selected index of rgrSelect as a position in
		  		// modelList, so radios have to follow the model's row order.
		  		if(arg.get("filter") != null && arg.get("filter").equals("byInvManager")) {
		  			UUID productId = product.getProductId();
		  			Radio rdo = new Radio(); 
					rdo.setValue(productId.toString());
					rdo.setParent(row);
					
					// Post-increment numbers rows from the page's start, e.g. with limit 10 the
					// second page is numbered from 11.
					new Label(indexSearch++ + "").setParent(row);
					new Label(product.getProductCode()).setParent(row);
					new Label(product.getProductName()).setParent(row);
		  		} else {
			  		UUID productId = product.getProductId();
			  		UUID invAccountID = (UUID) arg.get("invAccountID");
			  		Radio rdo = new Radio(); 
					rdo.setValue(productId.toString());
					// A product already asset-transferred for this investment account is shown but
					// cannot be chosen, and the shared notice label is turned on.
					if (transactionEngine.isAssetTransfered(invAccountID, productId)){
						rdo.setDisabled(true);
						errAssetTransfer.setVisible(true);
					}
					rdo.setParent(row);
					
					new Label(indexSearch++ + "").setParent(row);
					new Label(product.getProductCode()).setParent(row);
		
					new Label(product.getProductName()).setParent(row);
					new Label(refEngine.getProductTypeById(product.getProductType()).getProductTypeName()).setParent(row);
					new Label(utRefEngine.getInvestmentManagerById(product.getInvManagerId()).getFullName()).setParent(row);
		
					new Label(refEngine.getScoreById(product.getRiskProfileId()).getScoreName()).setParent(row);
		  		}
		  	}
	  	};	
  	}
  	
  	/**
  	 * Turns a pager click into a reload: the zero-based page 2 with limit 10 gives offset 20, and
  	 * refreshModel then numbers its rows from 21.
  	 */
  	public final class OnPagingEventListener implements SerializableEventListener{
  		
  		private static final long serialVersionUID = 1358007005044389963L;

		/**
  		 * onPaging event implementation
  		 * Refreshes the model for the selected page
  		 */
		@Override
		public void onEvent(Event event) throws Exception {
			PagingEvent pe = (PagingEvent) event;
			int pageNo = pe.getActivePage();
			offset = pageNo * limit;
  			refreshModel(offset);
		}
  	}
  	
  	/**
  	 * Reloads one page at the given offset with the same filters and risk-level mapping as
  	 * search(), but does not recount, so the pager total stays at countProduct. The parameter
  	 * shadows the field, which the listener has already set to the same value.
  	 */
  	void refreshModel(int offset) throws DraritorException{
  		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
  		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
  		UTReferenceLookupEngine utRefEngine = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
  		// Row numbers continue across pages instead of restarting at 1.
  		indexSearch = offset + 1;
  		modelList.clear();
  		
  		List<Product> list = null;
  		
  		if(arg.get("filter") != null && arg.get("filter").equals("byInvManager")) {
  			list = utRefEngine.getProductListByInvestmentManager((UUID)arg.get("invManagerId"), null, txtProductName.getValue(), offset, limit);
  		} else {
	  		Customer customer = refEngine.getCustomerById((UUID)arg.get("customerID"));
	  		Short riskRuleCustomer = refEngine.getScoreById(customer.getRiskProfileId()).getRiskRule();
	  		// Logic for Risk Level
  			Short riskLevel = null;
  			if (riskRuleCustomer.equals(ScoreRiskRule.RULE_2.getCode())) {
  				riskLevel = Short.parseShort("2");
  			} else if (riskRuleCustomer.equals(ScoreRiskRule.RULE_3.getCode())) {
  				riskLevel = ScoreRiskRule.RULE_5.getCode();
  			} else if (riskRuleCustomer.equals(ScoreRiskRule.RULE_4.getCode())) {
  				riskLevel = ScoreRiskRule.RULE_5.getCode();
  			} else if (riskRuleCustomer.equals(ScoreRiskRule.RULE_5.getCode())) {
  				riskLevel = ScoreRiskRule.RULE_5.getCode();
  			}
  			
  			try {
	  			Date currentDate = DateUtil.getDateOnly((Date)arg.get("currentDate"));
	  			if(arg.get("switching").equals("yes")) {
		  			UUID productIdFrom = (UUID) arg.get("productIdFrom");
	
		  			list = transactionEngine.listProductForSwitching((String) arg.get("currency"), (UUID)arg.get("customerID") ,txtProductName.getValue(), (Date) arg.get("stlDate"), UUID.fromString(arg.get("branchId").toString()),offset, limit, (String) arg.get("investmentManager1"), productIdFrom);
	  			} else if(arg.get("switching").equals("no")) {
		  			list = transactionEngine.listProductForSubscription((UUID) arg.get("customerID"),txtProductName.getValue(), (UUID) arg.get("invAccountID"),UUID.fromString(arg.get("branchId").toString()), currentDate, riskLevel, offset, limit);
		  			logger.debug("[riskLevel] " + riskLevel);
		  		}
	  		} catch (WrongValueException wve) {
				logger.debug(wve);
			} catch (DraritorException je) {
				logger.debug(je);
			}
  		}
  		
  		paging.setTotalSize(countProduct);
  		
  		modelList = new ListModelList(list);
  		// Hidden before the new model is set; rendering the new rows turns it back on if any
  		// product is asset-transferred.
  		errAssetTransfer.setVisible(false);
  		gridSearchResult.setModel(modelList);
  	}
  	
  	/**
  	 * Loads the first page (onClick$btnSearch has set offset to 0) and sets up the pager with the
  	 * total, page size, first page and detailed display. It adds a paging listener and attaches
  	 * the pager to the result area before showing that area.
  	 */
  	@SuppressWarnings("unchecked")
  	protected void search() throws DraritorException{
  		List<Product> list = new ArrayList<Product>();
  		
  		if(arg.get("filter") != null && arg.get("filter").equals("byInvManager")) {
  			UTReferenceLookupEngine utRefEngine = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
  			list = utRefEngine.getProductListByInvestmentManager((UUID)arg.get("invManagerId"), null, txtProductName.getValue(), offset, limit);
  			// Logging list.size() assumes the manager lookup never returns null.
  			logger.debug("list.size() " +list.size());
  		} else {
			ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
			Customer customer = refEngine.getCustomerById((UUID)arg.get("customerID"));
			Short riskRuleCustomer = refEngine.getScoreById(customer.getRiskProfileId()).getRiskRule();
			// Logic for Risk Level
	  		Short riskLevel = null;
	  		if (riskRuleCustomer.equals(ScoreRiskRule.RULE_2.getCode())) {
	  			riskLevel = Short.parseShort("2");
	  		} else if (riskRuleCustomer.equals(ScoreRiskRule.RULE_3.getCode())) {
	  			riskLevel = ScoreRiskRule.RULE_5.getCode();
	  		} else if (riskRuleCustomer.equals(ScoreRiskRule.RULE_4.getCode())) {
	  			riskLevel = ScoreRiskRule.RULE_5.getCode();
	  		} else if (riskRuleCustomer.equals(ScoreRiskRule.RULE_5.getCode())) {
	  			riskLevel = ScoreRiskRule.RULE_5.getCode();
	  		}	  		
  			try {
	  			Date currentDate = DateUtil.getDateOnly((Date)arg.get("currentDate"));
		  		if(arg.get("switching").equals("yes")) {
		  			UUID productIdFrom = (UUID) arg.get("productIdFrom");
		  			TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
		  			
		  			list = transactionEngine.listProductForSwitching((String) arg.get("currency"), (UUID)arg.get("customerID") ,txtProductName.getValue(), (Date) arg.get("stlDate"), UUID.fromString(arg.get("branchId").toString()),offset, limit, (String) arg.get("investmentManager1"), productIdFrom);
		  		} else if(arg.get("switching").equals("no")) {
		  			TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
		  			list = transactionEngine.listProductForSubscription((UUID) arg.get("customerID"),txtProductName.getValue(), (UUID) arg.get("invAccountID"),UUID.fromString(arg.get("branchId").toString()), currentDate, riskLevel, offset, limit);
		  			// If "switching" is neither "yes" nor "no", no list is fetched and the grid is
		  			// shown empty.
		  			logger.debug("[riskLevel] " + riskLevel);
		  		}
  			} catch (WrongValueException wve) {
				logger.debug(wve);
			} catch (DraritorException je) {
				logger.debug(je);
			}
  		}
	  	
		paging.setTotalSize(countProduct);
		paging.setPageSize(limit);
			
		// A new search always starts from the first page, matching offset 0.
		paging.setActivePage(0);
		paging.setDetailed(true);
		
		paging.addEventListener("onPaging", new OnPagingEventListener());
			
		paging.setParent(divSearchResult);
		modelList = new ListModelList(list);
		errAssetTransfer.setVisible(false);
		gridSearchResult.setModel(modelList);
	  	divSearchResult.setVisible(true);
  	}
  	
  	/**
  	 * Reads the rows-per-page system parameter and defaults to 10. Only a DraritorException from the
  	 * lookup falls back to the default.
  	 */
  	private int getRecordSize() {
  		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
  		int size = 10;
		try {
			SysParam sysParam = refEngine.getSysParamById(SysParamId.RECORD_PER_PAGE);
  			size = Integer.valueOf(sysParam.getParamValue());
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}
  		return size;
  	}
  	
  	/**
  	 * Returns true when approveDateTime is strictly later than the cut-off time on the same
  	 * calendar day. The cut-off string is parsed with the given pattern, rewritten as HHmmss.SSSS,
  	 * prefixed with the approval day in yyyyMMdd, and parsed back, all in the default time zone.
  	 * Example: approval at 15:30, cutOffTimeStr "14.00" with pattern "HH.mm" gives a cut-off of
  	 * 140000.0000 that day, so the result is true; approval at exactly 14:00:00.000 gives false.
  	 */
  	public static boolean isApprovalAfterCutOffTime(Date approveDateTime, String cutOffTimeStr, String cutOffTimePattern) throws Exception {
        String dateOnlyPattern = "yyyyMMdd";
        String timeOnlyPattern = "HHmmss.SSSS";
        String dateTimePattern = dateOnlyPattern.concat(timeOnlyPattern);
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat(dateTimePattern);
        
        // Format the Date to Date Only Format
        SimpleDateFormat dateOnlyFormat = new SimpleDateFormat(dateOnlyPattern);
        
        // Format the Date to Time Only Format
        SimpleDateFormat timeOnlyFormat = new SimpleDateFormat(timeOnlyPattern);
        
        // Format the Cut Off Time to Time Only Format
        SimpleDateFormat cutOffTimeFormat = new SimpleDateFormat(cutOffTimePattern);
        
        // Get the Approval Date in yyyymmdd format
        // Get the Cut Off Time
        // Concate the Approval Date and Cut Off into date only and time only format
        String cutOffDateTimeStr = dateOnlyFormat.format(approveDateTime) + timeOnlyFormat.format(cutOffTimeFormat.parse(cutOffTimeStr));
        // A cut-off string that does not match cutOffTimePattern makes the earlier parse throw
        // ParseException, which the caller receives through the throws clause.
        Date cutOffDateTime = dateTimeFormat.parse(cutOffDateTimeStr);
        
        if(approveDateTime.after(cutOffDateTime)) {
            return true;
        }
        
	return false;
	}
}
