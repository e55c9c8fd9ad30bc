/*
 * Drives the RSP create screen: doAfterCompose shows the document checklist, defaults the
 * transaction branch to the logged-in user's branch and adds one transaction detail window. Each
 * detail window is built from a zul resource inside boxTransaction and exposes a
 * UTRSPCreateTransactionDetailComposer under "controller", which validate and
 * retrieveTransactionDetailsArg read. On submit the screen validates, gathers detail args into
 * transactionArg and checks sales certification and, for WNI customers, the tax account. submit
 * then asks for confirmation on holidays or past cutoff before opening the confirm page with
 * getArg plus the details. Search pickers return through the doAfterSelect callbacks.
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
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.Sales;
import draritor.avantrade.foundation.model.engine.AccountEngine;
import draritor.avantrade.foundation.model.engine.BranchEngine;
import draritor.avantrade.foundation.model.engine.BusinessUtil;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.domain.Product;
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

public class UTRSPCreateComposer extends CommonComposer
		implements UTCommonSelectSalesInterface, UTCommonSelectBranchInterface {

	private static final long serialVersionUID = 620049754164098697L;
	private static final Logger log = LogManager.getLogger(UTRSPCreateComposer.class);
	private Window winUTRSPCreate;
	/**
	 * The containing main window: it receives this window on compose and supplies the account
	 * window for Back.
	 */
	private AbstractMainWindowTransaction parent;

	private Label lblCustomerCIF;
	private Label lblCustomerName;
	private Label lblInvestmentAccountNo;
	private Label lblInvestmentAccountCurrency;
	private Textbox txtSalesCode;
	private Textbox txtSalesName;
	private Textbox txtReferralInfo;
	private Textbox txtReferralId;
	private Checkbox chkSubscriptionFormNumber;
	private Textbox txtSubscriptionFormNumber;
	private Textbox txtBranchCode;
	private Textbox txtBranchName;
	private Label lblBranchId;

	private Label errSalesCode;
	private Label errBranchCode;

	private Vbox boxTransaction;
	private ListModelList modelList;
	private Grid gridTransactionDocuments;
	private Label lblTransactionDate;

	/**
	 * salesId and salesBranchId stay null until a sales with a branch is picked. validateSales
	 * passes salesId to the certification queries.
	 */
	private UUID salesId;
	private UUID branchId;
	private UUID salesBranchId;

	/**
	 * Filled by onClick$btnSubmit just before submit runs; submit and its confirmation listeners
	 * read it, so it must be set first.
	 */
	private ArrayList<Map<String, Object>> transactionArg;

	/**
	 * Detail windows in the order they were added; validation, argument collection and
	 * getTransactionDetails all use this list.
	 */
	private ArrayList<Window> transactionDetailsGrid = new ArrayList<Window>();

	List<LookupDetail> transactionDocuments = new ArrayList<LookupDetail>();

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		// Exposes this composer under the same "controller" attribute name that this class reads
		// from each detail window.
		comp.setAttribute("controller", this, true);
		parent = (AbstractMainWindowTransaction) winUTRSPCreate.getParent();
		parent.setWinTransaction(winUTRSPCreate);
		lblTransactionDate.setValue(getCurrentDate());
		transactionDocuments = referenceLookupEngine.getLookupByCategory(LookupCategory.RSP_SUBS_DOC_CHECKLIST);

		modelList = new ListModelList(transactionDocuments);
		gridTransactionDocuments.setModel(modelList);
		gridTransactionDocuments.setRowRenderer(createGridRowRenderer());
		BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");
		// The default branch comes from the authenticated principal's context id; the branch
		// picker can replace it.
		Branch branch = branchEngine.loadBranchDetail(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());

		txtBranchCode.setValue(branch.getBranchCode());
		txtBranchName.setValue(branch.getBranchName());
		branchId = branch.getBranchId();
		lblBranchId.setValue(branch.getBranchId().toString());	

		// Starts with one detail window so that validate's empty-list check passes.
		addTransaction();

	}

	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -3091766007874582080L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (LookupDetail) data);
			}

			private void renderDataRow(Row row, LookupDetail transactionDocs) throws DraritorException {

				// The checkbox id is the lookup code, so codes must be unique within the grid's ID
				// space; its value carries the lookup detail id.
				Checkbox cbDet = new Checkbox();
				cbDet.setId(transactionDocs.getLookupCode());
				cbDet.setValue(transactionDocs.getLookupDtlId().toString());
				cbDet.setLabel(transactionDocs.getLookupValue());
				cbDet.setParent(row);
				
				// getArg reads the checkbox as each row's first child and this textbox as its
				// last, so this column order must stay.
				Textbox docNo = new Textbox();
				docNo.setMaxlength(30);
				docNo.setParent(row);

			}
		};
	}

	public Map<String, Object> getArg() {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("customerID", arg.get("customerID"));
		args.put("invAccountID", arg.get("invAccountID"));
		args.put("trxBranchID", branchId);//input branchcode/branchname
		args.put("salesID", salesId);
		args.put("salesBranchID", salesBranchId);//detail branch id dari sales

		args.put("lblCustomerCIF", lblCustomerCIF.getValue());
		args.put("lblCustomerName", lblCustomerName.getValue());
		args.put("lblInvestmentAccountNo", lblInvestmentAccountNo.getValue());
		args.put("lblInvestmentAccountCurrency", lblInvestmentAccountCurrency.getValue());
		args.put("txtSalesCode", txtSalesCode.getValue());
		args.put("txtSalesName", txtSalesName.getValue());

		// Null referral values become empty strings, so the confirm page always gets a string for
		// these keys.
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
		// Each checklist row adds numbered keys: the third row gives "lookupvalue2" with the
		// document label and "txtbox2" with the typed document number.
		List<Row> rows = gridTransactionDocuments.getRows().getChildren();
		int id = 0;
		for (Row row : rows) {
			Checkbox chk = (Checkbox) row.getFirstChild();
			Textbox txtbox = (Textbox)row.getLastChild();
			args.put("lookupvalue" + id, chk.getLabel());
			args.put("txtbox" + id, txtbox.getValue());
			id++;
		}
		args.put("txtBranchCode", txtBranchCode.getValue());
		args.put("txtBranchName", txtBranchName.getValue());

		return args;
	}

	public void addTransaction() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("customerID", arg.get("customerID"));
		map.put("invAccountID", arg.get("invAccountID"));
		// The detail zul gets the customer and investment account ids; the window is remembered so
		// it takes part in validation and submission.
		Component component = Executions.createComponents(ResourceHelper.getUtResource("zul.utRSPCreateTransactionDetail"), boxTransaction, map);
		transactionDetailsGrid.add((Window) component);
	}

	public void onClick$btnAddTransaction() {
		addTransaction();
	}

	public void onClick$btnSubmit(Event e) {
		if (validate()) {
			try {
				AccountEngine accountEngine = (AccountEngine) ContextHelper.getApplicationContext().getBean("accountEngine");
				
				// The customer lookup only supplies citizenship. If no customer is found,
				// citizenship stays 0 and the tax account check is skipped.
				Customer check = accountEngine.loadCustomerById((UUID) arg.get("customerID"));
				
				Short citizenship = 0;
				if(check != null) {
					citizenship = check.getCitizenship();
				}
				// Detail args are gathered before the checks because validateSales reads each
				// detail's product and submit reuses the same list.
				transactionArg = retrieveTransactionDetailsArg();
				// tax account is validated only for WNI customers
				if (citizenship != null && citizenship == Citizenship.WNI.getCode()) {
					// The tax account is validated only when the sales check passes, since &&
					// short-circuits.
					if (validateSales(transactionArg) && CommonValidation.validateTaxAccount(lblCustomerCIF.getValue())) {
						submit();
					}
				} else {
					if (validateSales(transactionArg)) {
						submit();
					}
				}
			} catch (DraritorException e2) {
				// Failures from the lookup or checks are only logged, and the user stays on this
				// screen.
				log.error(e2.getMessage(), e2);
			}
			
			
		}
	}

	public void onClick$btnBack() {
		backTo(parent.getWinAccount(), winUTRSPCreate);
	}

	public void onClick$chkSubscriptionFormNumber() {
		// The form number textbox is editable only while its checkbox is ticked.
		if (chkSubscriptionFormNumber.isChecked()) {
			txtSubscriptionFormNumber.setDisabled(false);
		} else {
			txtSubscriptionFormNumber.setDisabled(true);
		}
	}

	public boolean validate() {
		boolean check = true;
		// Sales code, branch code and each transaction detail are mandatory
		if (transactionDetailsGrid.size() == 0) {
			alert("No Transaction");
			return false;
		}

		// Each check runs even after an earlier failure, so every empty field gets its error
		// label.
		if(ComponentValidation.isEmptyTextbox(txtSalesCode, errSalesCode)) {
			check = false;
		}
		if(ComponentValidation.isEmptyTextbox(txtBranchCode, errBranchCode)) {
			check = false;
		}

		for (Component c : transactionDetailsGrid) {
			UTRSPCreateTransactionDetailComposer composer = (UTRSPCreateTransactionDetailComposer) c
					.getAttribute("controller");
			// b is computed before the &&, so an earlier failing detail does not stop later
			// details from being validated.
			boolean b = composer.validate();
			check = check && b;
		}

		return check;
	}

	private boolean validateSales(ArrayList<Map<String, Object>> transaction) {
		StringBuffer sb = null;
		String message = null;

		try {
			// Collects the distinct product types across all details: two details of the same type
			// add that type once.
			List<UUID> productTypes = new ArrayList<UUID>();
			for (Map<String, Object> trxArg : transaction) {
				Product product = (Product) trxArg.get("product");
				if (!productTypes.contains(product.getProductType())) {
					productTypes.add(product.getProductType());
				}
			}

			TransactionEngine trxEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
			List<LookupDetail> certs = trxEngine.getRequiredCertification(productTypes, salesId);

			// Missing certificates take priority; expired ones are looked up only when none are
			// missing. Names are joined, so X and Y give "X, Y".
			if (certs.size() > 0) {
				for (LookupDetail cert : certs) {
					if (sb == null) {
						sb = new StringBuffer(cert.getLookupValue());
					} else {
						sb.append(", ").append(cert.getLookupValue());
					}
				}

				// Sales missing certificate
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

				// Sales expired certificate
				message = "msg.ut.subscription.create.expiredcertificate";
			}

			// sb is null only when no certificate was listed, which is the only path that returns
			// true. Showing the message falls through to false.
			if (sb == null) {
				return true;
			} else {
				Messagebox.show(CommonFns.getLabel(message, new Object[] { sb.toString() }), CommonFns.getLabel("error.error"), Messagebox.OK, "z-msgbox z-msgbox-error");
			}

		} catch (Exception e) {
			// Any failure in the lookups is logged and treated as a failed check.
			log.error(e.getMessage(), e);
		}

		return false;
	}

	public void setTransactionDetails(ArrayList<Window> transactionDetails) {
		transactionDetailsGrid = transactionDetails;
	}

	public ArrayList<Window> getTransactionDetails() {
		return transactionDetailsGrid;
	}

	private ArrayList<Map<String, Object>> retrieveTransactionDetailsArg() {
		// One arg map per detail window, in the same order as transactionDetailsGrid.
		ArrayList<Map<String, Object>> arg = new ArrayList<Map<String, Object>>();
		for (Component c : transactionDetailsGrid) {
			UTRSPCreateTransactionDetailComposer composer = (UTRSPCreateTransactionDetailComposer) c
					.getAttribute("controller");

			arg.add(composer.getArg());
		}

		return arg;
	}

	public void onClick$btnSalesSearch(Event e) {
		// The picker receives this composer as "caller" and an empty Sales as "object"; the
		// selection comes back through doAfterSelectSales.
		Map<String, Object> args = new HashMap<String, Object>();
		Sales sales = new Sales();
		args.put("caller", this);
		args.put("object", sales);
		args.put("for", "sales");
		Component c = Executions.createComponents(ResourceHelper.getUtResource("zul.searchSales"), winUTRSPCreate,
				args);
		try {
			((Window) c).doModal();
		} catch (SuspendNotAllowedException e1) {
			log.error(e1.getMessage(), e1);
		} catch (InterruptedException e1) {
			log.error(e1.getMessage(), e1);
		}
	}

	public void onClick$btnReferralSearch(Event e) {
		Map<String, Object> args = new HashMap<String, Object>();
		Sales sales = new Sales();
		args.put("caller", this);
		args.put("object", sales);
		// Same picker setup as sales search, tagged "referral"; the selection comes back through
		// doAfterSelectReferral.
		args.put("for", "referral");
		Component c = Executions.createComponents(ResourceHelper.getUtResource("zul.searchReferral"), winUTRSPCreate,
				args);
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

		// A selection with no branch id is ignored, so the fields and ids keep their previous
		// values.
		if (sales.getBranchId() != null) {
			txtSalesCode.setValue(sales.getSalesCode());
			txtSalesName.setValue(sales.getSalesName());
			
			salesId = sales.getSalesId();
			
			// Kept apart from branchId: getArg sends this as the sales branch, while branchId
			// stays the transaction branch.
			salesBranchId = sales.getBranchId();
		}

	}

	@Override
	public void doAfterSelectReferral(Sales sales) {

		if (sales.getBranchId() != null) {
			txtReferralId.setValue(sales.getSalesCode());
			txtReferralInfo.setValue(sales.getSalesName());
		}

	}

	public void onClick$btnBranchSearch(Event e) {
		Map<String, Object> args = new HashMap<String, Object>();
		Branch branch = new Branch();
		args.put("caller", this);
		args.put("object", branch);
		Component c = Executions.createComponents(ResourceHelper.getUtResource("zul.searchBranch"), winUTRSPCreate,
				args);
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

		if (branch.getBranchId() != null) {
			txtBranchCode.setValue(branch.getBranchCode());
			txtBranchName.setValue(branch.getBranchName());
			
			// Updates branchId for getArg together with the hidden branch id label.
			branchId = branch.getBranchId();
			lblBranchId.setValue(branch.getBranchId().toString());
		}

	}
	private String getCurrentDate() {
		// The date pattern comes from FormatterUtil, so this label follows the application's date
		// format.
		SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
		return sdf.format(new Date());
	}

	/**
	 * Precondition: transactionArg must already hold the detail args; onClick$btnSubmit sets it
	 * before calling this.
	 */
	public void submit() throws DraritorException {
		BusinessUtil businessUtil = (BusinessUtil) ContextHelper.getApplicationContext().getBean("BusinessUtil");
		Date today = new Date();
		StringBuffer sbHoliday = null;
		StringBuffer sb = null;

		// Each product is checked for a holiday today by its product type and against its daily
		// cutoff; matching names go into separate lists.
		for (Map<String, Object> trxArg : transactionArg) {
			Product product = (Product) trxArg.get("product");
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

		// The holiday prompt takes precedence and the cutoff list is then never shown: if A is on
		// holiday and B is past cutoff, only A is named.
		if (sbHoliday != null) {
			try {
				Messagebox.show(CommonFns.getLabel("msg.rsp.create.holiday", new Object[] { sbHoliday.toString() }),
						CommonFns.getLabel("common.confirm"), Messagebox.YES | Messagebox.NO, Messagebox.QUESTION,
						new SerializableEventListener() {
							private static final long serialVersionUID = 7725082552618904502L;

							@Override
							public void onEvent(Event event) throws Exception {
								// Only YES navigates; any other answer leaves the user on the
								// create screen.
								int data = (Integer) event.getData();

								switch (data) {
								case Messagebox.YES:
									// getArg runs when the user answers, so it reflects the form
									// at that moment.
									Map<String, Object> arg = getArg();
									arg.put("transactionDetails", transactionArg);
									navigateTo(ResourceHelper.getUtResource("zul.utRSPConfirm"), arg, self);
									break;
								default:
									break;
								}

							}
						});
			} catch (InterruptedException e1) {
				log.error(e1.getMessage(), e1);
			}
		} else {
			// With no holiday and no cutoff issue, navigation happens without a prompt.
			if (sb == null) {
				Map<String, Object> arg = getArg();
				arg.put("transactionDetails", transactionArg);
				navigateTo(ResourceHelper.getUtResource("zul.utRSPConfirm"), arg, self);
			} else {
				try {
					// Same YES-only confirmation as the holiday case, listing the products past
					// cutoff.
					Messagebox.show(CommonFns.getLabel("msg.rsp.create.cutoffexceeded", new Object[] { sb.toString() }),
							CommonFns.getLabel("common.confirm"), Messagebox.YES | Messagebox.NO,
							Messagebox.QUESTION, new SerializableEventListener() {
								private static final long serialVersionUID = 1500001429198923868L;

								@Override
								public void onEvent(Event event) throws Exception {
									int data = (Integer) event.getData();

									switch (data) {
									case Messagebox.YES:
										Map<String, Object> arg = getArg();
										arg.put("transactionDetails", transactionArg);
										navigateTo(ResourceHelper.getUtResource("zul.utRSPConfirm"), arg, self);
										break;
									default:
										break;
									}

								}
							});
				} catch (InterruptedException e1) {
					log.error(e1.getMessage(), e1);
				}

			}
		}

	}
}
