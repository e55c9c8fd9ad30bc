/*
 * Runs the screen that creates a sell transaction for one customer and investment account. On
 * composition it fills the header labels from the creation args, prefills the logged-in user's
 * branch, builds a document checklist grid, and embeds one transaction-detail subpage; the add
 * button appends more. The sales and branch search popups receive this composer as caller and
 * write their pick back through the select callbacks. Submit validates the header and every
 * detail, checks the cut-off time, and refuses to continue if any product's type has today as a
 * holiday. Otherwise it merges the header args with each detail's args and navigates to the
 * confirm page.
 */
package draritor.avantrade.fi.web.transaction.sell.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowTransaction;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.domain.TransactionDocument;
import draritor.avantrade.fi.web.common.controller.FISearchBranchPopupInterface;
import draritor.avantrade.fi.web.common.controller.FISearchSalesPopupInterface;
import draritor.avantrade.fi.web.util.CommonValidation;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.Currency;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.InvestmentAccountExt;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.Sales;
import draritor.avantrade.foundation.model.engine.BranchEngine;
import draritor.avantrade.foundation.model.engine.BusinessUtil;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.infinity.web.util.LayoutUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.SuspendNotAllowedException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Vbox;
import org.zkoss.zul.Window;

/**
 * Implements both popup callback interfaces so the search windows opened below can hand their
 * selection back to this composer.
 */
public class FISellCreateComposer extends CommonComposer implements
		FISearchBranchPopupInterface, FISearchSalesPopupInterface {

	private static final long serialVersionUID = -4342109406279392683L;

	private static final Logger log = LogManager
			.getLogger(FISellCreateComposer.class);
	private Window winFISellCreate;
	/**
	 * The enclosing main window; it hosts the search popups and supplies the account window that
	 * the back button returns to.
	 */
	private AbstractMainWindowTransaction parent;

	private static final String RED_COLOR = "color: red";

	private Vbox boxTransaction;

	private Textbox txtSalesCode;
	private Textbox txtSalesName;
	private Textbox txtBranchCode;
	private Textbox txtBranchName;
	
	private Label errSalesCode;
	private Label errBranchCode;
	private Label lblBranchId;
	private Label lblSalesId;
	private Label lblTransactionDate;
	private Label lblCustomerCIF;

	private Label lblCustomerName;

	private Label lblInvestmentAccountNo;
	private Label lblInvestmentAccountCurrency;
	
	private Grid grdDocument;
	
	/**
	 * Holds the checklist entries shown in grdDocument; getArgs walks the same list to read each
	 * entry's document number back.
	 */
	private ListModelList docModelList;

	/**
	 * Root component of each embedded detail subpage, in the order they were added; validation and
	 * submit visit them in this order.
	 */
	private ArrayList<Component> transactionDetails = new ArrayList<>();

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// Publishes this composer under "controller", the same key this class reads from each
		// detail component to reach its composer.
		comp.setAttribute("controller", this, true);
		
		// The window must sit inside an AbstractMainWindowTransaction, otherwise the cast fails;
		// this window is then registered there as the current transaction window.
		parent = (AbstractMainWindowTransaction) winFISellCreate.getParent();
		parent.setWinTransaction(winFISellCreate);
		
		lblTransactionDate.setValue(getCurrentDate());
		
		// Customer and investment account come from the args this page was created with; if either
		// is absent its labels stay blank, and getArgs forwards both unchanged.
		Customer customer = (Customer) arg.get("customer");
		if (customer != null) {
			lblCustomerCIF.setValue(customer.getCifBank());
			lblCustomerName.setValue(customer.getCustomerName());
		}
		
		InvestmentAccountExt investmentAccountExt = (InvestmentAccountExt) arg.get("investmentAccountExt");
		if(investmentAccountExt != null){
			lblInvestmentAccountNo.setValue(investmentAccountExt.getInvAccountNo());
			
			// Shows the currency name; a null currency code or a failed lookup leaves the label
			// blank.
			Currency currency = getCurrency(investmentAccountExt.getCurrencyCode());
			if(currency != null)
				lblInvestmentAccountCurrency.setValue(currency.getCurrencyName());
		}
		
		docModelList = new ListModelList();
		// A null or empty checklist result simply leaves the grid with no rows.
		List<LookupDetail> lookupDetails = getLookupDetail(LookupCategory.FI_SELL_DOC_CHECKLIST);
		if (lookupDetails != null && lookupDetails.size() > 0) {
			docModelList.addAll(lookupDetails);
		}
		grdDocument.setModel(docModelList);
		grdDocument.setRowRenderer(documentGridRowRenderer());

		// Prefills the branch of the authenticated user; each field is set only when the loaded
		// value is non-null.
		BranchEngine branchEngine = (BranchEngine) ContextHelper
				.getApplicationContext().getBean("branchEngine");
		Branch branch = branchEngine.loadBranchDetail(SecurityContextHelper
				.getAuthenticatedPrincipal().getContextId()); // load detail
																// cabang diri
																// sendiri
		if (branch.getBranchCode() != null)
			txtBranchCode.setValue(branch.getBranchCode());
		if (branch.getBranchName() != null)
			txtBranchName.setValue(branch.getBranchName());
		if(branch.getBranchId() != null)
			lblBranchId.setValue(branch.getBranchId().toString());
		
		// The screen always starts with one detail subpage.
		addTransaction();
	}

	/**
	 * For each checklist entry the first cell gets a checkbox with a hidden red error label, and
	 * the second cell a textbox for the document number.
	 */
	protected SerializableRowRenderer documentGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 231834709535418999L;

			@Override
			public void render(Row row, Object data) throws Exception {
				dataRender(row, (LookupDetail) data);
			}

			private void dataRender(Row row, LookupDetail lookup) {
				Vbox vbox = new Vbox();
				Checkbox checkbox = new Checkbox();
				// Ids are derived from the entry: checkbox id is the lookup code, textbox id is
				// the detail id, error label is "err" plus the detail id. For detail id 7 the
				// textbox is "7" and the label "err7"; getArgs finds the textbox by that id.
				checkbox.setId(lookup.getLookupCode());
				checkbox.setValue(lookup.getLookupDtlId().toString());
				checkbox.setLabel(lookup.getLookupValue());
				checkbox.setParent(vbox);
				
				Label errorLabel = new Label();
				errorLabel.setId("err" + lookup.getLookupDtlId().toString());
				errorLabel.setValue(CommonFns.getLabel("msg.fi.selltransaction.create.checkdocument"));
				errorLabel.setStyle(RED_COLOR);
				errorLabel.setVisible(false);
				errorLabel.setParent(vbox);
				 
				vbox.setParent(row);

				Textbox textbox = new Textbox();
				textbox.setId(lookup.getLookupDtlId().toString());
				textbox.setParent(row);
				// Document numbers are limited to 30 characters.
				textbox.setMaxlength(30);
				
			}
		};
	}
	
	/**
	 * Builds the header map for the confirm page. Every checklist entry whose textbox is found
	 * yields a TransactionDocument, even when its text is empty; checkbox state is not read here.
	 */
	private Map<String, Object> getArgs() {
		Map<String, Object> args = new HashMap<>();
		
		List<TransactionDocument> trxDocList = new ArrayList<>();
		@SuppressWarnings("unchecked")
		List<LookupDetail> documentList = docModelList;
		for (LookupDetail lookupDetail : documentList) {
			Textbox textbox = (Textbox) grdDocument.getFellowIfAny(lookupDetail
					.getLookupDtlId().toString());
			if(textbox != null){
				TransactionDocument trxDoc = new TransactionDocument();
				trxDoc.setDocumentNo(textbox.getValue());
				trxDoc.setLookupDtlId(lookupDetail.getLookupDtlId());
				trxDoc.setLookupCode(lookupDetail.getLookupCode());
				trxDoc.setLookupHdrId(lookupDetail.getLookupHdrId());
				trxDoc.setLookupValue(lookupDetail.getLookupValue());
				trxDoc.setDescription(lookupDetail.getDescription());
				trxDocList.add(trxDoc);
			}
		}

		args.put("trxDocList", trxDocList);
		// Ids travel as label strings, so they are empty when nothing has been set.
		args.put("salesId", lblSalesId.getValue());
		args.put("txtSalesCode", txtSalesCode.getValue());
		args.put("txtSalesName", txtSalesName.getValue());
		args.put("branchId", lblBranchId.getValue());
		args.put("txtBranchCode", txtBranchCode.getValue());
		args.put("txtBranchName", txtBranchName.getValue());
		
		args.put("customer", arg.get("customer"));
		args.put("investmentAccountExt", arg.get("investmentAccountExt"));
				
		args.put("investmentAccountCurrency", lblInvestmentAccountCurrency.getValue());
		
		return args;
	}

	/**
	 * Each click appends another detail subpage to boxTransaction, created with the same arg map
	 * as this page.
	 */
	public void onClick$btnAddTransaction() {
		addTransaction();
	}

	private void addTransaction() {
		// The returned root component is what validate and retrieveTransactionDetailsArg later
		// cast through its "controller" attribute.
		Component component = Executions.createComponents(
				ResourceHelper.getFiResource("zul.fiSellCreateTransactionDetail"),
				boxTransaction, arg);
		transactionDetails.add(component);
	}

	public void onClick$btnBack() {
		backTo(parent.getWinAccount(), winFISellCreate);
	}

	/**
	 * The cut-off check runs only when validation passed, because the && short-circuits; the
	 * holiday check follows only after both succeed.
	 */
	public void onClick$btnSubmit() throws DraritorException {
		if (validate() && CommonValidation.validateCutOffTimeTransaction()) {
			ArrayList<Map<String, Object>> transactionArg = retrieveTransactionDetailsArg();
			
			BusinessUtil businessUtil = (BusinessUtil) ContextHelper
					.getApplicationContext().getBean("BusinessUtil");
			Date today = new Date();
			
			// Collects the names of products whose type is on holiday today; products A and B both
			// on holiday give "A, B". Any such product blocks navigation entirely.
			StringBuffer sbHoliday = null;
			for(Map<String, Object> trxArg : transactionArg){
				// Each detail's args must carry its Product under "product".
				Product product = (Product)trxArg.get("product");
				
				if(businessUtil.isHoliday(today, product.getProductType())){
					if(sbHoliday == null)
						sbHoliday = new StringBuffer(product.getProductName());
					else
						sbHoliday.append(", ").append(product.getProductName());
				}
			} 
			if(sbHoliday!=null){
				try {
					Messagebox.show(
							CommonFns.getLabel("msg.fi.sell.create.holiday", new Object[]{sbHoliday.toString() }), 
							CommonFns.getLabel("error.error"), 
							Messagebox.OK, "z-msgbox z-msgbox-error");
				} catch (InterruptedException e1) {
					log.error(e1.getMessage(), e1);
				}
			}else{
				// Header args plus the list of detail maps under "transactionDetails" form the
				// confirm page's input.
				Map<String, Object> args = getArgs();
				args.put("transactionDetails", transactionArg);
				navigateTo(ResourceHelper.getFiResource("zul.fiSellConfirm"),
						args, self);
			
			}
			
		}
	}

	/**
	 * Every check runs even after an earlier one fails, so all error labels are shown at once; b
	 * is computed before the && so each detail's validate is always called.
	 */
	private boolean validate() {
		boolean check = true;
		
		if (ComponentValidation.isEmptyTextbox(txtSalesCode, errSalesCode)) {
			check = false;
		}
		
		if (ComponentValidation.isEmptyTextbox(txtBranchCode, errBranchCode)) {
			check = false;
		}
		
		for (Component c : transactionDetails) {
			FISellCreateTransactionDetailComposer composer = (FISellCreateTransactionDetailComposer) c
					.getAttribute("controller");
			boolean b = composer.validate();
			check = check && b;
		}

		return check;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public ArrayList<Component> getTransactionDetails() {
		return transactionDetails;
	}

	/**
	 * One map per detail subpage, in display order.
	 */
	private ArrayList<Map<String, Object>> retrieveTransactionDetailsArg() {
		ArrayList<Map<String, Object>> args = new ArrayList<>();

		for (Component c : transactionDetails) {
			FISellCreateTransactionDetailComposer composer = (FISellCreateTransactionDetailComposer) c
					.getAttribute("controller");
			args.add(composer.getArgs());
		}

		return args;
	}
	
	
	
	/**
	 * Opens the sales search popup under the main window with an empty Sales as criteria; the
	 * popup calls doAfterSelectSales on this caller. Failures while making it modal are only
	 * logged.
	 */
	public void onClick$btnSalesCodeSearch() {
		Map<String,Object> args = new HashMap<>();
		Sales sales = new Sales();
		args.put("object", sales);
		args.put("caller", this);
		
		Component c = Executions.createComponents(ResourceHelper.getFiResource("zul.searchSales"), parent, args);
		try {
			LayoutUtils.onModalToTop((Window) c);
		} catch (SuspendNotAllowedException e) {
			log.error(e.getMessage(),e);
		} catch (InterruptedException e) {
			log.error(e.getMessage(),e);
		}
	}
	@Override
	public void doAfterSelectSales(Sales sales) {
		// Null code or name keeps the text already in the field.
		if(sales.getSalesCode() !=null)
			txtSalesCode.setValue(sales.getSalesCode());
		if(sales.getSalesName() != null)
			txtSalesName.setValue(sales.getSalesName());
		// Only a sales record with an id also replaces the branch code, name and id with that sales'
		// branch. A lookup failure leaves the branch fields unchanged.
		if(sales.getSalesId() != null){
			lblSalesId.setValue(sales.getSalesId().toString());
			
			try{
				ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
						.getBean("ReferenceLookupEngine");
				Branch branch = refEngine.getBranchById(sales.getBranchId());
				txtBranchCode.setValue(branch.getBranchCode());
				txtBranchName.setValue(branch.getBranchName());
				if(branch.getBranchId() != null)
					lblBranchId.setValue(branch.getBranchId().toString());
			}catch(DraritorException e){
				e.printStackTrace();
			}				
		}
	}
	
	/**
	 * Same pattern as the sales search, for branches, calling back doAfterSelectBranch.
	 */
	public void onClick$btnBranchSearch(Event e) {
		Map<String,Object> args = new HashMap<>();
		Branch branch = new Branch();
		args.put("object", branch);
		args.put("caller", this);
		
		Component c = Executions.createComponents(ResourceHelper.getFiResource("zul.searchBranch"), parent, args);
		try {
			LayoutUtils.onModalToTop((Window) c);
		} catch (SuspendNotAllowedException e1) {
			log.error(e1.getMessage(),e1);
		} catch (InterruptedException e1) {
			log.error(e1.getMessage(),e1);
		}
		
	}

	@Override
	public void doAfterSelectBranch(Branch branch) {
		// Each field changes only for a non-null value, so picking a branch without an id keeps
		// the earlier lblBranchId next to the new code and name.
		if(branch.getBranchCode() !=null)
			txtBranchCode.setValue(branch.getBranchCode());
		if(branch.getBranchName() != null)
			txtBranchName.setValue(branch.getBranchName());
		if(branch.getBranchId() != null)
			lblBranchId.setValue(branch.getBranchId().toString());
		
	}

	/**
	 * Today's date in the application's date pattern, taken once at composition.
	 */
	private String getCurrentDate() {
		SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
		return sdf.format(new Date());
	}

	/**
	 * Returns null without a lookup for a null code; a lookup failure is logged and also yields
	 * null.
	 */
	private Currency getCurrency(String currencyCode) {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		Currency currency = null;
		try {
			if (currencyCode != null) {
				currency = refEngine.getCurrencyByCode(currencyCode);
			}
		} catch (DraritorException e) {
			log.error(e);
		}
		log.debug("currency : " + currency);
		return currency;
	}
	
	/**
	 * Any exception is logged and yields null, which the caller treats the same as an empty list.
	 */
	private List<LookupDetail> getLookupDetail(LookupCategory category){
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		List<LookupDetail> lookupDetails = null;
		try{
			lookupDetails = refEngine.getLookupByCategory(category);
		}catch(Exception e){
			log.error(e);
		}
		return lookupDetails;
	}

}
