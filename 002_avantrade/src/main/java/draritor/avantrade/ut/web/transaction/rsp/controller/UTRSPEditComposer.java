/*
 * Backs the page for editing an existing regular savings plan (RSP) record, passed in as the "rsp"
 * argument. doAfterCompose fills the sales, referral, branch and document fields from that record
 * and opens one transaction-detail window for its product. The sales, referral and branch search
 * popups call back into doAfterSelectSales, doAfterSelectReferral and doAfterSelectBranch. On
 * submit, the page is validated and each detail window's arguments are collected into
 * transactionArg. Sales certifications, holidays and cut-off times are then checked before
 * getArg's map and those details are handed to the edit-confirm page.
 */
package draritor.avantrade.ut.web.transaction.rsp.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowTransaction;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.Citizenship;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.Sales;
import draritor.avantrade.foundation.model.engine.AccountEngine;
import draritor.avantrade.foundation.model.engine.BusinessUtil;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.RSP;
import draritor.avantrade.ut.model.domain.RSPDocument;
import draritor.avantrade.ut.model.engine.RSPEngine;
import draritor.avantrade.ut.model.engine.TransactionEngine;
import draritor.avantrade.ut.web.common.controller.UTCommonSelectBranchInterface;
import draritor.avantrade.ut.web.common.controller.UTCommonSelectSalesInterface;
import draritor.avantrade.ut.web.util.CommonValidation;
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
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.SuspendNotAllowedException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Vbox;
import org.zkoss.zul.Window;

public class UTRSPEditComposer extends CommonComposer implements UTCommonSelectSalesInterface,
		UTCommonSelectBranchInterface {

	private static final long serialVersionUID = 620049754164098697L;
	private static final Logger log = LogManager.getLogger(UTRSPCreateComposer.class);

	/**
	 * Window bound to this composer; its parent must be an AbstractMainWindowTransaction, since
	 * doAfterCompose casts it.
	 */
	private Window winUTRSPEdit;
	private AbstractMainWindowTransaction parent;

	// customer information
	private Label lblCustomerCIF;
	private Label lblCustomerName;
	private Label lblInvestmentAccountNo;
	private Label lblInvestmentAccountCurrency;

	// agent information
	private Textbox txtSalesCode;
	private Textbox txtSalesName;
	private Textbox txtReferralInfo;
	private Textbox txtReferralId;
	private Checkbox chkSubscriptionFormNumber;
	private Textbox txtSubscriptionFormNumber;
	private Textbox txtBranchCode;
	private Textbox txtBranchName;
	private Label lblBranchId;

	// rsp information
	private Label errSalesCode;
	private Label errBranchCode;
	private Vbox boxTransaction;
	/**
	 * Model behind gridTransactionDocuments; it is created in initDocuments and passed on
	 * unchanged by getArg.
	 */
	private ListModelList modelList;
	private Grid gridTransactionDocuments;
	private Label lblTransactionDate;

	/**
	 * These three ids are set from the stored record or by the search callbacks, and getArg
	 * forwards them to the confirm page; they stay null if no lookup succeeds.
	 */
	private UUID salesId;
	private UUID branchId;
	private UUID salesBranchId;

	private Label errTrxDocuments;

	private ArrayList<Map<String, Object>> transactionArg;

	/**
	 * Detail windows created by addTransaction; validate and retrieveTransactionDetailsArg walk
	 * this list, reading each window's "controller" attribute.
	 */
	private ArrayList<Window> transactionDetailsGrid = new ArrayList<Window>();

	/**
	 * Holds the stored RSP documents so getArg can pass them to the next page alongside the grid's
	 * current values.
	 */
	List<LookupDetail> transactionDocuments = new ArrayList<LookupDetail>();

	// Transaction Arg
	private RSP rsp;

	/**
	 * initial page settings
	 */
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// Publishing this composer under "controller" lets other components fetch it, the same way
		// this class fetches the detail composers.
		comp.setAttribute("controller", this, true);
		parent = (AbstractMainWindowTransaction) winUTRSPEdit.getParent();
		parent.setWinTransaction(winUTRSPEdit);

		lblTransactionDate.setValue(getCurrentDate());
		// rsp must be assigned before initSales runs, because initSales reads its referral fields
		// from this field.
		rsp = (RSP) arg.get("rsp");
		if (rsp != null) {
			initSales(rsp.getSalesId());
			initDocuments(rsp.getRspId());
			initBranch(rsp.getTrxBranchId());
			addTransaction(rsp.getProductId());
		}
	}

	/**
	 * Looks up the sales person by id; when found, it stores the id and the person's branch id and
	 * shows the code and name. Referral fields are copied from the record even when no sales
	 * person is found.
	 */
	private void initSales(UUID salesId) throws DraritorException {
		Sales sales = null;
		if (salesId != null) {
			ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
					.getBean("ReferenceLookupEngine");
			sales = referenceLookupEngine.getSalesById(salesId);
		}
		if (sales != null) {
			this.salesId = salesId;
			this.salesBranchId = sales.getBranchId();
			txtSalesCode.setValue(sales.getSalesCode());
			txtSalesName.setValue(sales.getSalesName());
		}

		txtReferralId.setValue(rsp.getReferralId());
		txtReferralInfo.setValue(rsp.getReferralInfo());

	}

	/**
	 * Loads the record's documents, keeps a copy for getArg, and binds them to the grid; an empty
	 * result still sets an empty model and the renderer.
	 */
	private void initDocuments(UUID rspId) throws DraritorException {
		RSPEngine rspEngine = (RSPEngine) ContextHelper.getApplicationContext().getBean("RSPEngine");
		modelList = new ListModelList();
		List<RSPDocument> rspDocuments = rspEngine.getRSPDocumentsByRSPId(rspId);
		// For adjusting parameter of next page
		transactionDocuments.addAll(rspDocuments);

		if (rspDocuments != null && rspDocuments.size() > 0) {
			modelList.addAll(rspDocuments);
		}
		gridTransactionDocuments.setModel(modelList);
		gridTransactionDocuments.setRowRenderer(createGridRowRenderer());
	}

	/**
	 * Shows the branch code, name and id only when the lookup returns a branch; otherwise branchId
	 * stays as it was, which validate then reports through the empty branch code.
	 */
	private void initBranch(UUID branchId) throws DraritorException {
		Branch branch = null;
		if (branchId != null) {
			ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
					.getBean("ReferenceLookupEngine");
			branch = referenceLookupEngine.getBranchById(branchId);
		}
		if (branch != null) {
			this.branchId = branchId;
			txtBranchCode.setValue(branch.getBranchCode());
			txtBranchName.setValue(branch.getBranchName());
			lblBranchId.setValue(branch.getBranchId().toString());
		}
	}

	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 655129067942168436L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (RSPDocument) data);
			}

			// Each row gets a checkbox first and a textbox last; getArg and validate depend on
			// this order through getFirstChild and getLastChild. The checkbox starts checked and
			// carries the lookup detail id as its value.
			private void renderDataRow(Row row, RSPDocument rspDocs) throws DraritorException {
				Checkbox cbDet = new Checkbox();
				cbDet.setId(rspDocs.getLookupCode());
				cbDet.setValue(rspDocs.getLookupDtlId().toString());
				cbDet.setLabel(rspDocs.getLookupValue());
				cbDet.setChecked(true);
				cbDet.setParent(row);

				Textbox docNo = new Textbox();
				docNo.setMaxlength(30);

				// The stored document number is prefilled only when it is not blank, so a
				// whitespace-only value leaves the box empty.
				if (rspDocs.getDocumentNo() != null && rspDocs.getDocumentNo().trim().length() > 0) {
					docNo.setValue(rspDocs.getDocumentNo());
				}
				docNo.setParent(row);
			}
		};
	}

	/**
	 * Builds the argument map for the confirm page from the record, ids and on-screen values. Null
	 * referral texts become empty strings.
	 */
	public Map<String, Object> getArg() {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("rsp", rsp);
		args.put("customerID", arg.get("customerID"));
		args.put("invAccountID", arg.get("invAccountID"));
		args.put("trxBranchID", branchId);
		args.put("salesID", salesId);
		args.put("salesBranchID", salesBranchId);
		args.put("lblCustomerCIF", lblCustomerCIF.getValue());
		args.put("lblCustomerName", lblCustomerName.getValue());
		args.put("lblInvestmentAccountNo", lblInvestmentAccountNo.getValue());
		args.put("lblInvestmentAccountCurrency", lblInvestmentAccountCurrency.getValue());
		args.put("txtSalesCode", txtSalesCode.getValue());
		args.put("txtSalesName", txtSalesName.getValue());

		if (txtReferralInfo.getValue() != null) {
			args.put("txtReferralInfo", txtReferralInfo.getValue());
		} else {
			args.put("txtReferralInfo", "");
		}

		if (txtReferralId.getValue() != null) {
			args.put("txtReferralId", txtReferralId.getValue());
		} else {
			args.put("txtReferralId", "");
		}

		args.put("modelListTrxDocs", modelList);
		args.put("transactionDocuments", transactionDocuments);

		List<Row> rows = gridTransactionDocuments.getRows().getChildren();
		int id = 0;

		// Grid rows are flattened into numbered keys; for example, two rows give lookupvalue0,
		// txtbox0, lookupvalue1 and txtbox1 in row order.
		for (Row row : rows) {
			Checkbox chk = (Checkbox) row.getFirstChild();
			Textbox txtbox = (Textbox) row.getLastChild();
			args.put("lookupvalue" + id, chk.getLabel());
			args.put("txtbox" + id, txtbox.getValue());
			id++;
		}

		args.put("txtBranchCode", txtBranchCode.getValue());
		args.put("txtBranchName", txtBranchName.getValue());

		return args;
	}

	/**
	 * Creates one transaction-detail window inside boxTransaction for the given product and
	 * records it for later validation and argument collection.
	 */
	public void addTransaction(UUID productId) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("customerID", arg.get("customerID"));
		map.put("invAccountID", arg.get("invAccountID"));
		map.put("productID", productId);
		map.put("rsp", rsp);

		Component component = Executions.createComponents(ResourceHelper.getUtResource("zul.utRSPEditTransactionDetail"),
				boxTransaction, map);
		transactionDetailsGrid.add((Window) component);
	}

	/**
	 * event when btnSubmit is clicked
	 * 
	 * @param e
	 */
	public void onClick$btnSubmit(Event e) {
		// Nothing happens unless validate passes. A DraritorException from the lookups or submit
		// is only logged, so the user sees no message.
		if (validate()) {
			try {
				AccountEngine accountEngine = (AccountEngine) ContextHelper.getApplicationContext()
						.getBean("accountEngine");
				Customer check = accountEngine.loadCustomerById((UUID) arg.get("customerID"));
				// Citizenship stays 0 when the customer is not found, so only the sales check
				// applies; a WNI customer must also pass the tax account check on the CIF.
				Short citizenship = 0;
				if (check != null) {
					citizenship = check.getCitizenship();
				}
				// transactionArg must be filled here before submit runs, since submit and its
				// dialog listeners read this field.
				transactionArg = retrieveTransactionDetailsArg();

				if (citizenship != null && citizenship == Citizenship.WNI.getCode()) {
					if (validateSales(transactionArg) && CommonValidation.validateTaxAccount(lblCustomerCIF.getValue())) {
						submit();
					}
				} else {
					if (validateSales(transactionArg)) {
						submit();
					}
				}
			} catch (DraritorException e2) {
				log.error(e2.getMessage(), e2);
			}

		}
	}

	/**
	 * event when btnBack is clicked
	 */
	public void onClick$btnBack() {

		backTo(parent.getWinAccount(), winUTRSPEdit);

	}

	/**
	 * Enables the subscription form number box only while its checkbox is ticked.
	 */
	public void onClick$chkSubscriptionFormNumber() {
		if (chkSubscriptionFormNumber.isChecked()) {
			txtSubscriptionFormNumber.setDisabled(false);
		} else {
			txtSubscriptionFormNumber.setDisabled(true);
		}
	}

	/**
	 * validate all data on the page, return true if valid and vice-versa
	 */
	public boolean validate() {
		boolean check = true;

		List<Row> rows = gridTransactionDocuments.getRows().getChildren();

		for (Row row : rows) {
			Checkbox checkbox = (Checkbox) row.getFirstChild();
			if (!checkbox.isChecked()) {
				check = false;
				errTrxDocuments.setVisible(true);
				break;
			} else {
				errTrxDocuments.setVisible(false);
			}
		}

		// Having no detail window fails at once with an alert, before the sales and branch checks
		// run.
		if (transactionDetailsGrid.size() == 0) {
			alert("No Transaction");
			return false;
		} else {

			if (ComponentValidation.isEmptyTextbox(txtSalesCode, errSalesCode)) {
				check = false;
			}

			if (ComponentValidation.isEmptyTextbox(txtBranchCode, errBranchCode)) {
				check = false;
			}

			for (Component c : transactionDetailsGrid) {
				UTRSPEditTransactionDetailComposer composer = (UTRSPEditTransactionDetailComposer) c.getAttribute("controller");
				// Each detail composer's validate is called before the &&, so every detail window
				// shows its own errors even after an earlier failure.
				boolean b = composer.validate();
				check = check && b;
			}

		}
		return check;
	}

	/**
	 * Returns true only when the sales person has no missing certification and no expired
	 * certification for the distinct product types. Missing ones take precedence, and expired ones
	 * are queried only when none are missing.
	 */
	private boolean validateSales(ArrayList<Map<String, Object>> transaction) {

		try {

			List<UUID> productTypes = new ArrayList<UUID>();

			// Product types are de-duplicated; for example, three products of types A, A and B
			// yield the list [A, B].
			for (Map<String, Object> trxArg : transaction) {
				Product product = ((Product) trxArg.get("product"));
				if (!productTypes.contains(product.getProductType())) {
					productTypes.add(product.getProductType());
				}
			}

			TransactionEngine trxEngine = (TransactionEngine) ContextHelper.getApplicationContext()
					.getBean("UTTransactionEngine");
			List<LookupDetail> certs = trxEngine.getRequiredCertification(productTypes, salesId);
			StringBuffer sb = null;
			String message = null;
			// Names are joined with ", "; for example, missing certificates X and Y produce "X, Y"
			// in the message.
			if (certs.size() > 0) {
				for (LookupDetail cert : certs) {
					if (sb == null) {
						sb = new StringBuffer(cert.getLookupValue());
					} else {
						sb.append(", ").append(cert.getLookupValue());
					}

				}
				message = "msg.ut.subscription.create.missingcertificate";
			} else {
				certs = trxEngine.getExpiredCertification(productTypes, salesId);
				for (LookupDetail cert : certs) {
					if (sb == null) {
						sb = new StringBuffer(cert.getLookupValue());
					} else {
						sb.append(", ").append(cert.getLookupValue());
					}

				}
				message = "msg.ut.subscription.create.expiredcertificate";
			}

			if (sb == null) {
				return true;
			} else {
				Messagebox.show(CommonFns.getLabel(message, new Object[] { sb.toString() }),
						CommonFns.getLabel("error.error"), Messagebox.OK, Messagebox.ERROR);
			}

		} catch (Exception e) {
			// Any exception, including a detail argument map without a "product", is logged and
			// makes the method return false.
			log.error(e.getMessage(), e);
		}
		return false;
	}

	/**
	 * Replaces the whole detail-window list, which validate, retrieveTransactionDetailsArg and
	 * submit's inputs are built from.
	 */
	public void setTransactionDetails(ArrayList<Window> transactionDetails) {
		transactionDetailsGrid = transactionDetails;
	}

	public ArrayList<Window> getTransactionDetails() {
		return transactionDetailsGrid;
	}

	/**
	 * Gathers each detail window's argument map in window order; validateSales and submit expect
	 * each map to hold a "product".
	 */
	private ArrayList<Map<String, Object>> retrieveTransactionDetailsArg() {
		ArrayList<Map<String, Object>> arg = new ArrayList<Map<String, Object>>();
		for (Component c : transactionDetailsGrid) {
			UTRSPEditTransactionDetailComposer composer = (UTRSPEditTransactionDetailComposer) c.getAttribute("controller");
			arg.add(composer.getArg());
		}
		return arg;
	}

	/**
	 * Opens the sales search as a modal window with this composer as caller; the selection comes
	 * back through doAfterSelectSales.
	 */
	public void onClick$btnSalesSearch(Event e) {
		Map<String, Object> args = new HashMap<String, Object>();
		Sales sales = new Sales();
		args.put("caller", this);
		args.put("object", sales);
		args.put("for", "sales");
		Component c = Executions.createComponents(ResourceHelper.getUtResource("zul.searchSales"), winUTRSPEdit, args);
		try {
			((Window) c).doModal();
		} catch (SuspendNotAllowedException e1) {
			log.error(e1.getMessage(), e1);
		} catch (InterruptedException e1) {
			log.error(e1.getMessage(), e1);
		}
	}

	/**
	 * Same search flow, but marked "referral" so the result arrives in doAfterSelectReferral.
	 */
	public void onClick$btnReferralSearch(Event e) {
		Map<String, Object> args = new HashMap<String, Object>();
		Sales sales = new Sales();
		args.put("caller", this);
		args.put("object", sales);
		args.put("for", "referral");
		Component c = Executions
				.createComponents(ResourceHelper.getUtResource("zul.searchReferral"), winUTRSPEdit, args);
		try {
			((Window) c).doModal();
		} catch (SuspendNotAllowedException e1) {
			log.error(e1.getMessage(), e1);
		} catch (InterruptedException e1) {
			log.error(e1.getMessage(), e1);
		}
	}

	@Override
	public void doAfterSelectSales(Sales sales) {
		// A selected sales person without a branch id is ignored, so the previous sales id and
		// branch id stay in place.
		if (sales.getBranchId() != null) {
			txtSalesCode.setValue(sales.getSalesCode());
			txtSalesName.setValue(sales.getSalesName());
			this.salesId = sales.getSalesId();
			this.salesBranchId = sales.getBranchId();
		}
	}

	@Override
	public void doAfterSelectReferral(Sales sales) {
		// Only the displayed referral code and name change; no referral id field on this composer
		// is updated.
		if (sales.getBranchId() != null) {
			txtReferralId.setValue(sales.getSalesCode());
			txtReferralInfo.setValue(sales.getSalesName());
		}
	}

	/**
	 * Opens the branch search modally; the result arrives in doAfterSelectBranch.
	 */
	public void onClick$btnBranchSearch(Event e) {
		Map<String, Object> args = new HashMap<String, Object>();
		Branch branch = new Branch();
		args.put("caller", this);
		args.put("object", branch);
		Component c = Executions.createComponents(ResourceHelper.getUtResource("zul.searchBranch"), winUTRSPEdit, args);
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
		// A branch without an id is ignored, keeping the previous selection.
		if (branch.getBranchId() != null) {
			txtBranchCode.setValue(branch.getBranchCode());
			txtBranchName.setValue(branch.getBranchName());
			this.branchId = branch.getBranchId();
			lblBranchId.setValue(branch.getBranchId().toString());
		}
	}

	/**
	 * Formats the current time with the application's configured date pattern for the transaction
	 * date label.
	 */
	private String getCurrentDate() {
		SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
		return sdf.format(new Date());
	}

	/**
	 * Collects product names that fall on a holiday for their product type, and separately those
	 * for which DateUtil.isAfterTime(cutoff, today) holds, using a single "today" for both checks.
	 * The same product can land in both lists.
	 */
	public void submit() throws DraritorException {
		BusinessUtil businessUtil = (BusinessUtil) ContextHelper.getApplicationContext().getBean("BusinessUtil");
		Date today = new Date();
		StringBuffer sbHoliday = null;
		StringBuffer sb = null;

		for (Map<String, Object> trxArg : transactionArg) {

			Product product = ((Product) trxArg.get("product"));

			Date cutoff = product.getDailyCutOffTime();

			if (businessUtil.isHoliday(today, product.getProductType())) {
				if (sbHoliday == null) {
					sbHoliday = new StringBuffer(product.getProductName());
				} else {
					sbHoliday.append(", ").append(product.getProductName());
				}

			}

			if (DateUtil.isAfterTime(cutoff, today)) {

				if (sb == null) {
					sb = new StringBuffer(product.getProductName());
				} else {
					sb.append(", ").append(product.getProductName());
				}
			}
		}

		// The holiday prompt takes precedence: when any product is on a holiday, the cut-off list
		// is not shown, and answering YES goes straight to the confirm page.
		if (sbHoliday != null) {
			try {
				Messagebox.show(CommonFns.getLabel("msg.rsp.create.holiday", new Object[] { sbHoliday.toString() }),
						CommonFns.getLabel("common.confirm"), Messagebox.YES | Messagebox.NO, Messagebox.QUESTION,
						new SerializableEventListener() {

							private static final long serialVersionUID = -1201099978391509758L;

							public void onEvent(Event event) throws Exception {
								int data = (Integer) event.getData();
								switch (data) {
								case Messagebox.YES:
									Map<String, Object> arg = getArg();
									arg.put("transactionDetails", transactionArg);
									navigateTo(ResourceHelper.getUtResource("zul.utRSPEditConfirm"), arg, self);
									break;
								}
							};
						});
			} catch (InterruptedException e1) {
				log.error(e1.getMessage(), e1);
			}
		}

		else if (sb == null) {
			Map<String, Object> arg = getArg();
			arg.put("transactionDetails", transactionArg);
			navigateTo(ResourceHelper.getUtResource("zul.utRSPEditConfirm"), arg, self);
		} else {
			try {
				// Otherwise the user confirms the cut-off names. Answering NO, or any other
				// result, leaves the user on this page.
				Messagebox.show(CommonFns.getLabel("msg.rsp.create.cutoffexceeded", new Object[] { sb.toString() }),
						CommonFns.getLabel("common.confirm"), Messagebox.YES | Messagebox.NO, Messagebox.QUESTION,
						new SerializableEventListener() {

							private static final long serialVersionUID = 2445316639362292280L;

							public void onEvent(Event event) throws Exception {
								int data = (Integer) event.getData();
								switch (data) {
								case Messagebox.YES:
									Map<String, Object> arg = getArg();
									arg.put("transactionDetails", transactionArg);
									navigateTo(ResourceHelper.getUtResource("zul.utRSPEditConfirm"), arg, self);
									break;
								}
							};
						});
			} catch (InterruptedException e1) {
				log.error(e1.getMessage(), e1);
			}
		}
	}

}
