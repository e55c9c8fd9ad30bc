/*
 * Drives the screen for entering a buy transaction for one customer's investment account. On
 * compose it fills the customer and account labels from the creation arguments, loads a document
 * checklist into a grid with a checkbox and a number textbox per entry, and defaults the branch to
 * the logged-in user's branch. It then adds a first transaction-detail sub-page. Sales and branch
 * are picked through modal search popups that report back through doAfterSelectSales and
 * doAfterSelectBranch. Submitting validates the form and every detail sub-page, checks the cut-off
 * time and today's holidays per product, then navigates to the confirmation page with one combined
 * argument map.
 */
package draritor.avantrade.fi.web.transaction.buy.controller;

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
 * Implements both popup callback interfaces so the search popups, which receive this composer as
 * "caller", can hand the chosen sales or branch back.
 */
public class FIBuyCreateComposer extends CommonComposer implements
		FISearchBranchPopupInterface, FISearchSalesPopupInterface {

	private static final long serialVersionUID = 3094463121539063374L;
	private static final Logger log = LogManager
			.getLogger(FIBuyCreateComposer.class);
	/**
	 * Inline style for the hidden per-document error labels created by the grid renderer.
	 */
	private static final String RED_COLOR = "color: red";
	/**
	 * Root window of this screen; its parent is expected to be an AbstractMainWindowTransaction,
	 * since doAfterCompose casts it.
	 */
	private Window winFIBuyCreate;
	private AbstractMainWindowTransaction parent;

	private Vbox boxTransaction;

	private Label lblCustomerCIF;
	private Label lblCustomerName;
	private Label lblInvestmentAccountNo;
	private Label lblInvestmentAccountCurrency;
	private Label lblInvestmentAccountCurrencyValue;

	private Grid grdDocument;
	/**
	 * Holds the checklist lookup details shown in grdDocument; getArgs walks it again to read back
	 * each row's document number.
	 */
	private ListModelList docModelList;

	private Textbox txtSalesCode;
	private Label lblSalesName;
	/**
	 * Hidden id holders: these labels keep ids as strings so getArgs can forward them without the
	 * domain objects.
	 */
	private Label lblSalesId;
	private Label lblBranchId;
	private Label lblInvId;
	private Label lblSalesBranchId;
	private Textbox txtBranchCode;
	private Label lblBranchName;

	private Label errSalesCode;
	private Label errBranchCode;
	private Label errNoTransaction;
	private Label lblTransactionDate;

	/**
	 * One entry per added detail sub-page, in the order added; each must carry a
	 * FIBuyCreateTransactionDetailComposer under its "controller" attribute.
	 */
	private ArrayList<Component> transactionDetails = new ArrayList<Component>();

	private SimpleDateFormat sdf = new SimpleDateFormat(
			FormatterUtil.getDateFormat());

	@SuppressWarnings("unchecked")
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// Publishes this composer under "controller", the same attribute this class reads from
		// each detail sub-page.
		comp.setAttribute("controller", this, true);

		// Registers this window with the parent so the parent can track it, and so btnBack can
		// later ask the parent for the account window.
		parent = ((AbstractMainWindowTransaction) winFIBuyCreate.getParent());
		parent.setWinTransaction(winFIBuyCreate);
		lblTransactionDate.setValue(getCurrentDate());
		docModelList = new ListModelList();

		// getLookupDetail returns null when the lookup throws, so the grid may start empty.
		List<LookupDetail> lookupDetails = getLookupDetail(LookupCategory.FI_BUY_DOC_CHECKLIST);
		if (lookupDetails != null && lookupDetails.size() > 0) {
			docModelList.addAll(lookupDetails);
		}
		grdDocument.setModel(docModelList);
		// The renderer gives each row's textbox the lookup detail id as its component id, which
		// getArgs relies on to find it.
		grdDocument.setRowRenderer(documentGridRowRenderer());

		lblTransactionDate.setValue(getCurrentDate());
		// Customer and account are optional in the creation arguments; labels stay unset when they
		// are absent.
		Customer customer = (Customer) arg.get("customer");
		if (customer != null) {
			lblCustomerCIF.setValue(customer.getCifBank());
			lblCustomerName.setValue(customer.getCustomerName());
		}

		InvestmentAccountExt investmentAccountExt = (InvestmentAccountExt) arg
				.get("investmentAccountExt");
		if (investmentAccountExt != null) {
			lblInvestmentAccountNo.setValue(investmentAccountExt
					.getInvAccountNo());
			// getCurrency returns null for a null code or a failed lookup, leaving both currency
			// labels unset.
			Currency currency = getCurrency(investmentAccountExt
					.getCurrencyCode());
			if (currency != null) {
				lblInvestmentAccountCurrencyValue.setValue(currency
						.getCurrencyCode());
				lblInvestmentAccountCurrency.setValue(currency.getCurrencyName());
			}
		}

		// Default the branch to the logged-in user's branch
		BranchEngine branchEngine = (BranchEngine) ContextHelper
				.getApplicationContext().getBean("branchEngine");
		// The authenticated principal's context id is used as the branch id to load the default
		// branch.
		Branch branch = branchEngine.loadBranchDetail(SecurityContextHelper
				.getAuthenticatedPrincipal().getContextId());

		if (branch.getBranchId() != null) {
			lblBranchId.setValue(branch.getBranchId().toString());
		}
		if (branch.getBranchCode() != null) {
			txtBranchCode.setValue(branch.getBranchCode());
		}
		if (branch.getBranchName() != null) {
			lblBranchName.setValue(branch.getBranchName());
		}
		// Opens the form with one detail entry already present.
		addTransaction();
	}

	/**
	 * Builds the confirmation arguments. For each checklist entry whose textbox is found, a
	 * TransactionDocument is made from the lookup fields plus the typed number; for example,
	 * entries with ids 11 and 12 give two documents read from textboxes "11" and "12". Checkbox
	 * states are not read here.
	 */
	private Map<String, Object> getArgs() {
		Map<String, Object> args = new HashMap<String, Object>();

		List<TransactionDocument> trxDocList = new ArrayList<TransactionDocument>();
		List<LookupDetail> documentList = docModelList;

		Textbox textbox;
		TransactionDocument trxDoc;

		for (LookupDetail lookupDetail : documentList) {
			// Document number textboxes are registered under the lookup detail id
			textbox = (Textbox) grdDocument.getFellowIfAny(lookupDetail
					.getLookupDtlId().toString());
			// getFellowIfAny returns null when no component with that id exists in the grid's ID
			// space, so such entries are skipped rather than failing.
			if (textbox != null) {
				trxDoc = new TransactionDocument();

				trxDoc.setDocumentNo(textbox.getValue());
				trxDoc.setLookupDtlId(lookupDetail.getLookupDtlId());
				trxDoc.setLookupCode(lookupDetail.getLookupCode());
				trxDoc.setLookupHdrId(lookupDetail.getLookupHdrId());
				trxDoc.setLookupValue(lookupDetail.getLookupValue());
				trxDoc.setDescription(lookupDetail.getDescription());
				trxDocList.add(trxDoc);
			}
		}

		args.put("salesBranchId", lblSalesBranchId.getValue());
		args.put("branchId", lblBranchId.getValue());
		args.put("salesId", lblSalesId.getValue());
		args.put("invId", lblInvId.getValue());
		args.put("trxDocList", trxDocList);
		args.put("txtSalesCode", txtSalesCode.getValue());
		args.put("txtSalesName", lblSalesName.getValue());
		args.put("txtBranchCode", txtBranchCode.getValue());
		args.put("txtBranchName", lblBranchName.getValue());
		args.put("customer", arg.get("customer"));
		args.put("investmentAccountExt", arg.get("investmentAccountExt"));
		// Carries the currency name label, not the code label, under this key.
		args.put("investmentAccountCurreny", lblInvestmentAccountCurrency.getValue());

		return args;
	}

	@SuppressWarnings({ "deprecation" })
	public void onClick$btnAddTransaction() {
		addTransaction();
	}

	@SuppressWarnings("deprecation")
	public void onClick$btnSalesCodeSearch() {
		Map<String, Object> args = new HashMap<String, Object>();
		Sales sales = new Sales();
		args.put("object", sales);
		args.put("caller", this);
		// The popup is created under the parent window with this composer as caller, so the
		// selection comes back through doAfterSelectSales.
		Component c = Executions.createComponents(
				ResourceHelper.getFiResource("zul.searchSales"), parent, args);

		// Errors from opening the modal are only logged; the screen stays as it is.
		try {
			((Window) c).doModal();
		} catch (SuspendNotAllowedException e) {
			log.error(e.getMessage(), e);
		} catch (InterruptedException e) {
			log.error(e.getMessage(), e);
		}
	}

	@Override
	public void doAfterSelectSales(Sales sales) {
		// A sales id also switches the branch fields to the sales' own branch, looked up by its
		// branch id; if that lookup throws, the branch fields keep their earlier values.
		if (sales.getSalesId() != null) {
			lblSalesId.setValue(sales.getSalesId().toString());

			try {

				ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
						.getApplicationContext().getBean("ReferenceLookupEngine");
				Branch branch = refEngine.getBranchById(sales.getBranchId());
				txtBranchCode.setValue(branch.getBranchCode());
				lblBranchName.setValue(branch.getBranchName());
				lblBranchId.setValue(branch.getBranchId().toString());
			} catch (DraritorException e) {
				e.printStackTrace();
			}
		}
		if (sales.getSalesCode() != null) {
			txtSalesCode.setValue(sales.getSalesCode());
		}
		if (sales.getSalesName() != null) {
			lblSalesName.setValue(sales.getSalesName());
		}
		// Set from the sales record directly, so it is updated even when the branch lookup above
		// failed.
		if (sales.getBranchId() != null) {
			lblSalesBranchId.setValue(sales.getBranchId().toString());
		}
	}

	@SuppressWarnings("unchecked")
	public void onClick$btnBranchSearch(Event e) {
		Map<String, Object> args = new HashMap<String, Object>();
		Branch branch = new Branch();
		args.put("object", branch);
		args.put("caller", this);
		// Same popup pattern as the sales search, answered through doAfterSelectBranch.
		Component c = Executions.createComponents(
				ResourceHelper.getFiResource("zul.searchBranch"), parent, args);

		try {
			((Window) c).doModal();
		} catch (SuspendNotAllowedException e1) {
			log.error(e1.getMessage(), e1);
		} catch (InterruptedException e1) {
			log.error(e1.getMessage(), e1);
		}

	}

	@Override
	public void doAfterSelectBranch(Branch branch) {
		// Only non-null fields overwrite, so a partial branch record leaves earlier values in
		// place.
		if (branch.getBranchId() != null) {
			lblBranchId.setValue(branch.getBranchId().toString());
		}
		if (branch.getBranchCode() != null) {
			txtBranchCode.setValue(branch.getBranchCode());
		}
		if (branch.getBranchName() != null) {
			lblBranchName.setValue(branch.getBranchName());
		}
	}

	@SuppressWarnings("unused")
	private void addTransaction() {
		// Hides the "no transaction" error, because adding a detail clears that condition.
		errNoTransaction.setVisible(false);
		// Each detail sub-page is created inside boxTransaction and receives this screen's own
		// arguments, so it sees the same customer and account.
		Component component = Executions
				.createComponents(
						ResourceHelper
								.getFiResource("zul.fiBuyCreateTransactionDetail"),
						boxTransaction, arg);
		transactionDetails.add(component);
	}

	@SuppressWarnings("deprecation")
	public void onClick$btnBack() {
		// Returns to the account window the parent keeps.
		backTo(parent.getWinAccount(), winFIBuyCreate);
	}

	@SuppressWarnings("unchecked")
	public void onClick$btnSubmit() {

		// Nothing happens unless the form validates and the cut-off time check passes.
		if (this.validate()) {
			if (CommonValidation.validateCutOffTimeTransaction()) {

				ArrayList<Map<String, Object>> transactionArg = retrieveTransactionDetailsArg();
				BusinessUtil businessUtil = (BusinessUtil) ContextHelper
						.getApplicationContext().getBean("BusinessUtil");

				Date today = new Date();
				StringBuffer sbHoliday = null;
				// Collects every product whose type is a holiday today; two such products A and B
				// give "A, B" in the message.
				for (Map<String, Object> trxArg : transactionArg) {
					Product product = ((Product) trxArg.get("product"));
					try {
						if (businessUtil.isHoliday(today,
								product.getProductType())) {
							if (sbHoliday == null) {
								sbHoliday = new StringBuffer(
										product.getProductName());
							} else {
								sbHoliday.append(", ").append(
										product.getProductName());
							}
						}
					} catch (DraritorException e) {
						// A failed holiday check is logged and that product is treated as not on
						// holiday.
						log.error(e.getMessage(), e);
					}
				}
				// Any holiday blocks the whole submission with an error box; otherwise the form
				// and detail maps are merged and sent to confirmation.
				if (sbHoliday != null) {
					try {
						Messagebox
								.show(CommonFns.getLabel(
										"msg.fi.buy.create.holiday",
										new Object[] { sbHoliday.toString() }),
										CommonFns.getLabel("error.error"), Messagebox.OK,
										"z-msgbox z-msgbox-error");
					} catch (InterruptedException e) {
						log.error(e.getMessage(), e);
					}
				} else {
					Map<String, Object> args = getArgs();
					args.put("transactionDetails", transactionArg);
					navigateTo(
							ResourceHelper.getFiResource("zul.fiBuyConfirm"),
							args, self);
				}
			}
		}
	}

	private boolean validate() {
		// Runs every check instead of stopping at the first failure, so all error labels are shown
		// at once.
		errNoTransaction.setVisible(false);
		boolean check = true;

		if (ComponentValidation.isEmptyTextbox(txtSalesCode, errSalesCode)) {
			check = false;
		}

		log.debug("check : " + check);

		if (ComponentValidation.isEmptyTextbox(txtBranchCode, errBranchCode)) {
			check = false;
		}

		log.debug("check : " + check);

		// No detail sub-pages means nothing to submit.
		if (transactionDetails.size() == 0) {
			errNoTransaction.setVisible(true);
			check = false;
		} else {
			FIBuyCreateTransactionDetailComposer composer;
			boolean b;
			for (Component c : transactionDetails) {
				composer = (FIBuyCreateTransactionDetailComposer) c
						.getAttribute("controller");
				// Computed before the &&, so each detail runs its own validation and shows its
				// errors even after an earlier failure.
				b = composer.preSubmitValidate();
				check = check && b;
				log.debug("check : " + check);
			}
		}

		log.debug("check : " + check);

		return check;
	}

	/**
	 * Returns the live list, not a copy, so callers see and affect this screen's detail entries.
	 */
	public ArrayList<Component> getTransactionDetails() {
		return transactionDetails;
	}

	/**
	 * One map per detail sub-page, in the same order as transactionDetails.
	 */
	private ArrayList<Map<String, Object>> retrieveTransactionDetailsArg() {
		ArrayList<Map<String, Object>> args = new ArrayList<Map<String, Object>>();
		FIBuyCreateTransactionDetailComposer composer;
		for (Component c : transactionDetails) {
			composer = (FIBuyCreateTransactionDetailComposer) c
					.getAttribute("controller");
			args.add(composer.getArgs());
		}
		return args;
	}

	/**
	 * Formats with the application-wide date format read once when this composer is created.
	 */
	private String getCurrentDate() {
		return sdf.format(new Date());
	}

	/**
	 * Returns null rather than throwing when the lookup fails, so callers must check for null.
	 */
	private List<LookupDetail> getLookupDetail(LookupCategory category) {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		List<LookupDetail> lookupDetails = null;
		try {
			lookupDetails = refEngine.getLookupByCategory(category);
		} catch (Exception e) {
			log.error(e);
		}
		return lookupDetails;
	}

	protected SerializableRowRenderer documentGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 4770676498005949489L;

			@Override
			public void render(Row row, Object data) throws Exception {
				dataRender(row, (LookupDetail) data);
			}

			// Each row holds a vbox with the checkbox and its hidden error label, then the number
			// textbox. Ids are the lookup code, "err" plus the detail id, and the detail id itself
			// (for detail 11: "err11" and "11"), so they must be unique within the grid's ID
			// space.
			private void dataRender(Row row, LookupDetail lookup) {
				Vbox vbox = new Vbox();

				Checkbox checkbox = new Checkbox();
				checkbox.setId(lookup.getLookupCode());
				checkbox.setValue(lookup.getLookupDtlId().toString());
				checkbox.setLabel(lookup.getLookupValue());
				checkbox.setParent(vbox);

				Label errorLabel = new Label();
				errorLabel.setId("err" + lookup.getLookupDtlId().toString());
				errorLabel.setValue(CommonFns
						.getLabel("msg.fi.buytransaction.create.checkdocument"));
				errorLabel.setStyle(RED_COLOR);
				errorLabel.setVisible(false);
				errorLabel.setParent(vbox);
				vbox.setParent(row);

				Textbox textbox = new Textbox();
				textbox.setId(lookup.getLookupDtlId().toString());
				textbox.setParent(row);
				// Limits document numbers to 30 characters.
				textbox.setMaxlength(30);
			}
		};
	}

	/**
	 * Skips the lookup for a null code and logs a failed lookup, returning null in both cases.
	 */
	private Currency getCurrency(String currencyCode) {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		Currency currency = null;
		try {
			if (currencyCode != null){
				currency = refEngine
						.getCurrencyByCode(currencyCode);
			}
		} catch (DraritorException e) {
			log.error(e);
		}
		log.debug("currency : " + currency);
		return currency;
	}

}
