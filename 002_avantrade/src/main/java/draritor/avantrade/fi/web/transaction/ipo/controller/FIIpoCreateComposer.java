/*
 * Runs the screen where an IPO purchase is entered, built on ZK components. On compose it fills
 * the customer and account labels from the passed arguments. It loads a document checklist into a
 * grid, where each entry gets a checkbox, a hidden error label and a document-number box, and it
 * defaults the branch from the signed-in principal before adding one transaction detail subform.
 * Modal sales and branch search popups report back through doAfterSelectSales and
 * doAfterSelectBranch. On submit, the checklist, the sales and branch fields and every subform are
 * validated, then the cut-off time and each product's holiday status are checked, and only then
 * does it navigate to the confirm page with the collected arguments.
 */
package draritor.avantrade.fi.web.transaction.ipo.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowTransaction;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.domain.IPODocument;
import draritor.avantrade.fi.model.domain.Product;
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
import java.util.UUID;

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

public class FIIpoCreateComposer extends CommonComposer implements FISearchBranchPopupInterface, FISearchSalesPopupInterface {

	private static final long serialVersionUID = 3094463121539063374L;
	private static final Logger log = LogManager
			.getLogger(FIIpoCreateComposer.class);
	private static final String RED_COLOR = "color: red";
	private Window winFIIpoCreate;
	private AbstractMainWindowTransaction parent;
	private Vbox boxTransaction;
	private Label lblBranchId, errSalesCode, errBranchCode, lblTransactionDate,
			lblCustomerCIF, lblCustomerName, lblInvestmentAccountNo,
			lblInvestmentAccountCurrency, lblInvestmentAccountCurrencyValue;
	private Grid grdDocument;
	private Textbox txtSalesCode, txtSalesName, txtBranchCode, txtBranchName;
	/**
	 * Holds the LookupDetail checklist entries shown in grdDocument; validate and getArgs iterate
	 * it and find each row's components by the ids the row renderer assigns.
	 */
	private ListModelList docModelList;
	/**
	 * branchId starts as the principal's branch and changes through either popup; salesId stays
	 * null until a sales person is picked.
	 */
	private UUID branchId, salesId;
	/**
	 * Root components of the detail subforms in creation order; every one must carry a
	 * "controller" attribute holding a FIIpoCreateTransactionDetailComposer, since validate and
	 * retrieveTransactionDetailsArg cast to that type.
	 */
	private ArrayList<Component> transactionDetails = new ArrayList<Component>();

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		comp.setAttribute("controller", this, true);
		// The window must sit directly under an AbstractMainWindowTransaction, otherwise this cast
		// throws; registering it lets the parent track the current transaction window.
		this.parent = (AbstractMainWindowTransaction) this.winFIIpoCreate
				.getParent();
		parent.setWinTransaction(winFIIpoCreate);
		lblTransactionDate.setValue(getCurrentDate());
		Customer customer = (Customer) this.arg.get("customer");
		if (customer != null) {
			lblCustomerCIF.setValue(customer.getCifBank());
			lblCustomerName.setValue(customer.getCustomerName());
		}
		InvestmentAccountExt investmentAccountExt = (InvestmentAccountExt) this.arg
		.get("investmentAccountExt");
		if (investmentAccountExt != null) {
			lblInvestmentAccountNo.setValue(investmentAccountExt
					.getInvAccountNo());
			// getCurrency yields null for a missing code or a failed lookup, in which case both
			// currency labels stay empty.
			Currency currency = getCurrency(investmentAccountExt
					.getCurrencyCode());
			if (currency != null) {
				lblInvestmentAccountCurrency
						.setValue(currency.getCurrencyName());
				lblInvestmentAccountCurrencyValue.setValue(currency
						.getCurrencyCode());
			}
		}
		docModelList = new ListModelList();
		List<LookupDetail> lookupDetails = this
				.getLookupDetail(LookupCategory.FI_BUY_IPO_DOC_CHECKLIST);
		// A null list (the lookup threw) or an empty one leaves the grid empty, so validate finds
		// no checkboxes to enforce.
		if (lookupDetails != null && lookupDetails.size() > 0) {
			docModelList.addAll(lookupDetails);
		}
		grdDocument.setModel(docModelList);
		grdDocument.setRowRenderer(documentGridRowRenderer());
		BranchEngine branchEngine = (BranchEngine) ContextHelper
				.getApplicationContext().getBean("branchEngine");
		Branch branch = branchEngine.loadBranchDetail(SecurityContextHelper
				.getAuthenticatedPrincipal().getContextId());
		this.txtBranchCode.setValue(branch.getBranchCode());
		this.txtBranchName.setValue(branch.getBranchName());
		branchId = branch.getBranchId();
		lblBranchId.setValue(branchId.toString());
		// Every new screen starts with exactly one detail subform; more come from
		// btnAddTransaction.
		this.addTransaction();
	}

	/**
	 * Builds the argument map for the confirm page from the checklist, the sales and branch fields
	 * and the caller's customer and account objects.
	 */
	private Map<String, Object> getArgs() {
		Map<String, Object> args = new HashMap<String, Object>();
		List<IPODocument> trxDocList = new ArrayList<IPODocument>();
		List<LookupDetail> documentList = this.docModelList;
		for (LookupDetail lookupDetail : documentList) {
			// The textbox id is the detail id string set by the renderer; an entry whose row has
			// not been rendered gives null and is left out, while an empty box still yields a
			// document with an empty number.
			Textbox textbox = (Textbox) this.grdDocument.getFellowIfAny(lookupDetail.getLookupDtlId().toString());
			if (textbox != null) {
				IPODocument trxDoc = new IPODocument();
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
		args.put("txtSalesCode", this.txtSalesCode.getValue());
		args.put("txtSalesName", this.txtSalesName.getValue());
		args.put("txtBranchCode", this.txtBranchCode.getValue());
		args.put("txtBranchName", this.txtBranchName.getValue());
		args.put("investmentAccountExt", this.arg.get("investmentAccountExt"));
		args.put("customer", this.arg.get("customer"));
		args.put("branchId", branchId);
		args.put("salesId", salesId);
		return args;
	}

	public void onClick$btnAddTransaction() {
		this.addTransaction();
	}

	private void addTransaction() {
		// Each subform is created under boxTransaction and receives this composer's own arg map,
		// so it sees the same customer and account.
		Component component = Executions.createComponents(
				ResourceHelper.getFiResource("zul.fiIpoCreateTransactionDetail"), this.boxTransaction, this.arg);
		transactionDetails.add(component);
	}

	public void onClick$btnBack() {
		this.backTo(parent.getWinAccount(), this.winFIIpoCreate);
	}

	public void onClick$btnSubmit() throws DraritorException {
		// The cut-off check runs only when validate passes, because && short-circuits.
		if (this.validate() && CommonValidation.validateCutOffTimeTransaction()) {
			ArrayList<Map<String, Object>> transactionArg = this
					.retrieveTransactionDetailsArg();
			BusinessUtil businessUtil=(BusinessUtil)ContextHelper.getApplicationContext().getBean("BusinessUtil");
			Date today=new Date();
			// collect the names of products whose type is on holiday today
			StringBuffer sbHoliday=null;
			// Each detail's args must hold a non-null "product". If products A, B and C are
			// submitted and A and C are on holiday, the text becomes "A, C", the error box shows
			// it and no navigation happens.
			for (Map<String, Object> trxArg : transactionArg) {
				Product product=(Product)trxArg.get("product");
				if(businessUtil.isHoliday(today, product.getProductType())){
					if(sbHoliday==null){
						sbHoliday = new StringBuffer(product.getProductName());
					}else{
						sbHoliday.append(", ").append(product.getProductName());
					}
					
				}
			}
			if( sbHoliday!=null ){
				try {
					Messagebox.show(
							CommonFns.getLabel("msg.fi.ipo.create.holiday",new Object[]{sbHoliday.toString()}),
							CommonFns.getLabel("error.error"), Messagebox.OK,
							"z-msgbox z-msgbox-error");
				} catch (InterruptedException e1) {
					log.error(e1.getMessage(), e1);
				}
			}else{
				// Reached only when no product type is on holiday today; the detail maps go in
				// under "transactionDetails".
				Map<String, Object> args = this.getArgs();
				args.put("transactionDetails", transactionArg);
				FIIpoCreateComposer.this.navigateTo(ResourceHelper.getFiResource("zul.fiIpoConfirm"), args, self);
			}
			
		}
	}

	/**
	 * Every check is evaluated without stopping early, so all error labels and subform errors show
	 * together.
	 */
	private boolean validate() {
		boolean check = true;
		List<LookupDetail> documentList = this.docModelList;
		for (LookupDetail lookupDetail : documentList) {
			// The checkbox is found by lookup code but its error label by "err" plus the detail
			// id, matching the ids given in dataRender.
			Checkbox checkbox = (Checkbox) this.grdDocument
					.getFellowIfAny(lookupDetail.getLookupCode());
			Label errorLabel = (Label) this.grdDocument
					.getFellowIfAny("err"
							+ lookupDetail.getLookupDtlId().toString());
			if (errorLabel != null) {
				// Hiding first clears an error shown by an earlier submit once the box has been
				// ticked.
				errorLabel.setVisible(false);
			}
			if (checkbox != null && !checkbox.isChecked()) {
				check = false;
				if (errorLabel != null) {
					errorLabel.setVisible(true);
				}
			}
		}
		if (ComponentValidation.isEmptyTextbox(this.txtSalesCode, this.errSalesCode)) {
			check = false;
		}
		if (ComponentValidation.isEmptyTextbox(this.txtBranchCode, this.errBranchCode)) {
			check = false;
		}
		for (Component c : transactionDetails) {
			FIIpoCreateTransactionDetailComposer composer = (FIIpoCreateTransactionDetailComposer) c
					.getAttribute("controller");
			// validate is called before the && so every subform still shows its own errors after
			// an earlier one has failed.
			boolean b = composer.validate();
			check = check && b;
		}
		return check;
	}

	public ArrayList<Component> getTransactionDetails() {
		return transactionDetails;
	}

	/**
	 * Returns one map per subform, in the same order as transactionDetails.
	 */
	private ArrayList<Map<String, Object>> retrieveTransactionDetailsArg() {
		ArrayList<Map<String, Object>> args = new ArrayList<Map<String, Object>>();
		for (Component c : transactionDetails) {
			FIIpoCreateTransactionDetailComposer composer = (FIIpoCreateTransactionDetailComposer) c
					.getAttribute("controller");
			args.add(composer.getArgs());
		}
		return args;
	}

	public void onClick$btnSalesCodeSearch() {

		Map<String, Object> args = new HashMap<String, Object>();
		// The popup gets an empty Sales as its search object and this composer as caller, which it
		// uses to report the choice through doAfterSelectSales.
		Sales sales = new Sales();
		args.put("object", sales);
		args.put("caller", this);
		final Component c = Executions.createComponents(
				ResourceHelper.getFiResource("zul.searchSales"), this.parent,
				args);
		try {
			LayoutUtils.onModalToTop((Window) c);
		} catch (SuspendNotAllowedException e) {
			log.error(e.getMessage(), e);
		} catch (InterruptedException e) {
			log.error(e.getMessage(), e);
		}
	}

	@Override
	public void doAfterSelectSales(Sales sales) {
		this.salesId=sales.getSalesId();
		if (sales.getSalesCode() != null)
			this.txtSalesCode.setValue(sales.getSalesCode());
		if (sales.getSalesName() != null)
			this.txtSalesName.setValue(sales.getSalesName());
		try {
			ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
					.getApplicationContext().getBean("ReferenceLookupEngine");
			Branch branch = refEngine.getBranchById(sales.getBranchId());
			this.txtBranchCode.setValue(branch.getBranchCode());
			this.txtBranchName.setValue(branch.getBranchName());
			this.branchId = branch.getBranchId();
		} catch (DraritorException e) {
			e.printStackTrace();
		}
	}

	public void onClick$btnBranchSearch(Event e) {

		// Works like the sales search, but the popup reports back through doAfterSelectBranch.
		Map<String, Object> args = new HashMap<String, Object>();
		Branch branch = new Branch();
		args.put("object", branch);
		args.put("caller", this);
		final Component c = Executions.createComponents(
				ResourceHelper.getFiResource("zul.searchBranch"), this.parent,
				args);
		try {
			LayoutUtils.onModalToTop((Window) c);
		} catch (SuspendNotAllowedException e1) {
			log.error(e1.getMessage(), e1);
		} catch (InterruptedException e1) {
			log.error(e1.getMessage(), e1);
		}
	}

	@Override
	public void doAfterSelectBranch(Branch branch) {
		branchId = branch.getBranchId();
		if (branch.getBranchId() != null)
			lblBranchId.setValue(branch.getBranchId().toString());
		if (branch.getBranchCode() != null)
			txtBranchCode.setValue(branch.getBranchCode());
		if (branch.getBranchName() != null)
			txtBranchName.setValue(branch.getBranchName());

	}

	private String getCurrentDate() {
		// Formats the current server time with the application's configured date pattern.
		SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
		return sdf.format(new Date());
	}

	/**
	 * Fetches the lookup engine bean by its simple class name and resolves the currency from it.
	 */
	private Currency getCurrency(String currencyCode) {
		final ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext()
				.getBean(ReferenceLookupEngine.class.getSimpleName());
		Currency currency = null;
		try {
			// A null code skips the lookup and returns null. A DraritorException is logged and also
			// gives null.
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
	 * Any exception from the lookup is logged and turned into a null result, which doAfterCompose
	 * treats like an empty checklist.
	 */
	private List<LookupDetail> getLookupDetail(LookupCategory category) {
		final ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext()
				.getBean(ReferenceLookupEngine.class.getSimpleName());
		List<LookupDetail> lookupDetails = null;
		try {
			lookupDetails = refEngine.getLookupByCategory(category);
		} catch (Exception e) {
			log.error(e);
		}
		return lookupDetails;
	}

	/**
	 * Each row gets a first cell holding the checkbox above its hidden error label and a second
	 * cell holding the document-number textbox. validate and getArgs find these by their ids, so
	 * changing an id scheme breaks them, and lookup codes must not repeat within the grid, since
	 * ZK rejects duplicate ids in one id space.
	 */
	protected SerializableRowRenderer documentGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -516309954238768625L;

			@Override
			public void render(Row row, Object data) throws Exception {
				dataRender(row, (LookupDetail) data);
			}

			private void dataRender(Row row, LookupDetail lookup) {
				Vbox vbox = new Vbox();
				Checkbox checkbox = new Checkbox();
				checkbox.setId(lookup.getLookupCode());
				checkbox.setValue(lookup.getLookupDtlId().toString());
				checkbox.setLabel(lookup.getLookupValue());
				checkbox.setParent(vbox);
				Label errorLabel = new Label();
				errorLabel.setId("err" + lookup.getLookupDtlId().toString());
				errorLabel
						.setValue(CommonFns
								.getLabel("msg.fi.ipotransaction.create.checkdocument"));
				errorLabel.setStyle(RED_COLOR);
				// Stays hidden until validate finds this entry's checkbox unticked.
				errorLabel.setVisible(false);
				errorLabel.setParent(vbox);
				vbox.setParent(row);
				Textbox textbox = new Textbox();
				textbox.setId(lookup.getLookupDtlId().toString());
				textbox.setParent(row);
				// Document numbers are capped at 30 characters on input.
				textbox.setMaxlength(30);
			}
		};
	}

}
