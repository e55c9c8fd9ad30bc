/*
 * Drives the resubmit screen for a rejected unit trust switching transaction: it pre-fills the
 * form from the rejected switching passed in `arg`, embeds one detail window for the switch, and
 * gates the move to a confirmation page behind a chain of checks. `doAfterCompose` builds the
 * screen and `addTransaction` registers the detail window in `transactionDetail`; validation,
 * argument collection, branch changes and date changes all reach the detail composers through that
 * list. On resubmit the checks run in a fixed order: risk profile expiry, form validation, sales
 * certification, minimum switch-in amount, then holiday, cut-off and NAV availability. Two
 * application modes (selling agent and custodian) decide which fields are shown and which checks
 * apply.
 */
package draritor.avantrade.ut.web.transactionauthorization.switching.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.dao.ReferenceLookupDAO;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.CustomerRiskProfileHistory;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.Sales;
import draritor.avantrade.foundation.model.domain.SellingAgent;
import draritor.avantrade.foundation.model.engine.BusinessUtil;
import draritor.avantrade.foundation.model.engine.CustomerEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.SellingAgentEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.ut.model.domain.FundPrice;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.Switching;
import draritor.avantrade.ut.model.domain.TransactionDocument;
import draritor.avantrade.ut.model.engine.FundPriceEngine;
import draritor.avantrade.ut.model.engine.TransactionEngine;
import draritor.avantrade.ut.web.common.controller.UTCommonSelectBranchInterface;
import draritor.avantrade.ut.web.common.controller.UTCommonSelectSalesInterface;
import draritor.avantrade.ut.web.transaction.subscription.controller.UTSubscriptionCreateComposer;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.text.DateFormat;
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
import org.zkoss.zul.Groupbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Vbox;
import org.zkoss.zul.Window;

/**
 * Composer behind the resubmit window; it receives the chosen sales, referral and branch back from
 * the search dialogs through the two callback interfaces.
 */
public class UTTransactionSwitchingResubmitComposer extends CommonComposer implements UTCommonSelectSalesInterface, UTCommonSelectBranchInterface {

	private static final long serialVersionUID = 1226042422538182337L;

	/**
	 * Owning rejected-list window, used to register this window and to return to the list on Back.
	 */
	private MainWinUTTransactionSwitchingRejected parent;
	private Window winUTSwitchingTransactionResubmit;
	
	private Label lblCustomerCIF;
	private Label lblCustomerName;
	private Label lblInvestmentAccountNo;
	private Label lblInvestmentAccountCurrency;

	private Row rowSalesCode;
	private Row rowSalesName;
	private Row rowReferralId;
	private Row rowReferralInfo;
	private Groupbox grpbxSellingAgent;
	private Textbox txtSACode;
	private Textbox txtSAName;
	private Groupbox grpbxBranch;
	private Textbox txtSalesCode;
	private Textbox txtSalesName;
	private Textbox txtReferralId;
	private Textbox txtReferralInfo;
	private Textbox txtBranchCode;
	private Textbox txtBranchName;
	private Label lblBranchId;

	private Vbox vbxCreateTransactionDetail;
	private DateboxRefined dtbTransactionDate;
	private Label errTransactionDate;
	private Label lblTransactionDate;

	/**
	 * Identifiers of the chosen sales person, the transaction branch and the sales person's
	 * branch; seeded from the switching-out leg and replaced by the search callbacks, then passed
	 * on by `getArg`.
	 */
	private UUID salesId;
	private UUID branchId;
	private UUID salesBranchId;

	private Label errReferralCode;

	private Label errSalesCodeEmpty;
	private Label errBranchCodeEmpty;

	/**
	 * Detail windows created by `addTransaction`; each carries its own composer under the
	 * "controller" attribute, which every loop over this list reads back.
	 */
	private ArrayList<Window> transactionDetail = new ArrayList<Window>();

	private Grid gridTransactionDocuments;
	private Label errTrxDocuments;
	/**
	 * Holds the per-detail argument maps gathered during the last resubmit attempt.
	 */
	private ArrayList<Map<String, Object>> transactionArg;
	private List<TransactionDocument> transactionDocuments = new ArrayList<TransactionDocument>();
	
	
	private static final Logger logger = LogManager.getLogger(UTSubscriptionCreateComposer.class);

	private ListModelList modelList;

	private static final String DATE_FORMAT = FormatterUtil.getDateFormat();
	private final DateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
	private short appType;
	
	/**
	 * Lookup codes used by the resubmit handler to read the risk-profile expiry settings.
	 */
	private String lookupCodeRiskExpired = "CRE_2";
	private String LookupCode = "CRE_1";
	private Label errCommonError;
	/**
	 * Instance Variables
	 */
	private UUID invAccountId;

	// IMPLEMENTATION AREA -> OVERRIDE METHODS
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		// Reads `appType`, `switching`, `transactionDate` and `trxDocs` from `arg`; `appType` must
		// be a Short, so a missing key fails on unboxing, and a value matching neither mode leaves
		// field visibility as the page defines it.
		super.doAfterCompose(comp);
		// Stores this composer on the window under "controller", the same attribute this class
		// reads to reach each detail window's composer.
		comp.setAttribute("controller", this, true);
		// Assumes the resubmit window is placed directly inside the rejected-list window; any
		// other parent fails this cast.
		parent = (MainWinUTTransactionSwitchingRejected) winUTSwitchingTransactionResubmit.getParent();
		parent.setWinResubmit(winUTSwitchingTransactionResubmit);
		appType = ((Short) arg.get("appType")).shortValue();
		
		// Selling-agent mode shows the date as a fixed label and exposes branch, sales and
		// referral entry; custodian mode does the reverse and shows the selling agent of the
		// switching-out leg read-only.
		if (appType == ApplicationType.SELLINGAGENT.getCode()) {
			lblTransactionDate.setVisible(true);
			dtbTransactionDate.setVisible(false);
			grpbxSellingAgent.setVisible(false);
			grpbxBranch.setVisible(true);
			rowSalesCode.setVisible(true);
			rowSalesName.setVisible(true);
			rowReferralId.setVisible(true);
			rowReferralInfo.setVisible(true);
		} else if (appType == ApplicationType.CUSTODIAN.getCode()) {
			dtbTransactionDate.setVisible(true);
			lblTransactionDate.setVisible(false);
			grpbxSellingAgent.setVisible(true);
			grpbxBranch.setVisible(false);
			rowSalesCode.setVisible(false);
			rowSalesName.setVisible(false);
			rowReferralId.setVisible(false);
			rowReferralInfo.setVisible(false);
			
			Switching switching = (Switching) arg.get("switching");
			SellingAgentEngine saEngine = (SellingAgentEngine) ContextHelper.getApplicationContext().getBean("sellingAgentEngine");
			SellingAgent sa = saEngine.getSellingAgentById(switching.getSwitchingOut().getSellingAgentId());
			txtSACode.setValue(sa.getSellingAgentCode());
			txtSAName.setValue(sa.getDisplayName());
		}
		
		dtbTransactionDate.setFormat(DATE_FORMAT);

		// Every pre-filled value comes from the switching-out leg of the rejected transaction.
		Switching switching = (Switching) arg.get("switching");
		salesId = switching.getSwitchingOut().getSalesId();
		salesBranchId = switching.getSwitchingOut().getSalesBranchId();
		branchId = switching.getSwitchingOut().getTrxBranchId();
		// `lblBranchId` keeps the current transaction branch as text so `doAfterSelectBranch` can
		// detect an actual change.
		lblBranchId.setValue(switching.getSwitchingOut().getTrxBranchId().toString());
		dtbTransactionDate.setValue(switching.getSwitchingOut().getTrxDate());
		txtReferralId.setValue(switching.getSwitchingOut().getReferralId());
		txtReferralInfo.setValue(switching.getSwitchingOut().getReferralInfo());
		invAccountId = switching.getSwitchingOut().getInvAccountId();
		// "transactionDate" is the switching-out leg's date (a Date) and must be present in arg.
		lblTransactionDate.setValue(dateFormat.format((Date) arg.get("transactionDate")));
		// Documents are shown through `createGridRowRenderer`; the same list and model are later
		// handed on by `getArg`.
		transactionDocuments = (List<TransactionDocument>) arg.get("trxDocs");
		modelList = new ListModelList(transactionDocuments);

		gridTransactionDocuments.setModel(modelList);
		gridTransactionDocuments.setRowRenderer(createGridRowRenderer());

		hideErrorLabels();
		
		// Builds the single detail window last, after the date and branch fields it depends on are
		// already set.
		addTransaction(switching);
	}

	/**
	 * Creates the detail window inside `vbxCreateTransactionDetail`, passing customer, account,
	 * switching, date and mode, and records it in `transactionDetail`.
	 */
	public void addTransaction(Switching switching) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("customerID", switching.getSwitchingOut().getCustomerId());
		map.put("invAccountID", switching.getSwitchingOut().getInvAccountId());
		map.put("switching", arg.get("switching"));
		map.put("trxDate", switching.getSwitchingOut().getTrxDate());
		map.put("appType", appType);
		Component component = Executions.createComponents(ResourceHelper.getUtResource("zul.UTSwitchingTransactionResubmitDetail"),
				vbxCreateTransactionDetail, map);
		transactionDetail.add((Window) component);
	}

	/**
	 * Each rendered row holds exactly two children, a checkbox first and a document-number textbox
	 * last; `doValidate` and `getArg` rely on that order.
	 */
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 4883352129898805924L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (TransactionDocument) data);
			}

			private void renderDataRow(Row row, TransactionDocument transactionDocs) throws DraritorException {
				Checkbox cbDet = new Checkbox();
				// The lookup code becomes the component ID, so it must be unique among the
				// documents within the window's ID space.
				cbDet.setId(transactionDocs.getLookupCode());
				cbDet.setValue(transactionDocs.getLookupDtlId().toString());
				cbDet.setLabel(transactionDocs.getLookupValue());
				cbDet.setParent(row);
				// Documents start ticked; in selling-agent mode `doValidate` rejects the form if
				// any of them is unticked.
				cbDet.setChecked(true);

				Textbox docNo = new Textbox();
				// Document numbers are limited to 30 characters.
				docNo.setMaxlength(30);
				docNo.setParent(row);
				docNo.setValue(transactionDocs.getDocumentNo());
			}
		};
	}

	private void hideErrorLabels() {
		errSalesCodeEmpty.setVisible(false);
		errBranchCodeEmpty.setVisible(false);
	}

	/**
	 * Builds the argument map for the confirmation page from `arg`, the tracked IDs and the
	 * current field values.
	 */
	public Map<String, Object> getArg() {
		Map<String, Object> args = new HashMap<String, Object>();
		Switching switching = (Switching) arg.get("switching");

		args.put("appType", appType);

		// If the selling agent lookup throws, a notification is shown and the map is still built
		// and returned without a "sellingAgent" entry.
		SellingAgentEngine saEngine = (SellingAgentEngine) ContextHelper.getApplicationContext().getBean("sellingAgentEngine");
		try {
			SellingAgent sa = saEngine.getSellingAgentById(switching.getSwitchingOut().getSellingAgentId());
			args.put("sellingAgent", sa);
		} catch (DraritorException je) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(je.getCode()));
			navigateTo(ResourceHelper.getUtResource("zul.Notify"), argError, winUTSwitchingTransactionResubmit);
		}
		
		args.put("switching", arg.get("switching"));
		args.put("AVMData", arg.get("AVMData"));
		
		args.put("customerID", switching.getSwitchingOut().getCustomerId());
		args.put("invAccountID", switching.getSwitchingOut().getInvAccountId());
		args.put("trxBranchID", branchId);
		args.put("salesID", salesId);
		args.put("salesBranchID", salesBranchId);
		
		args.put("customerCIF", lblCustomerCIF.getValue());
		args.put("customerName", lblCustomerName.getValue());
		args.put("investmentAccountNo", lblInvestmentAccountNo.getValue());
		args.put("investmentAccountCurrency", lblInvestmentAccountCurrency.getValue());
		// Formats the date picker's value, so a cleared date would fail here; the resubmit handler
		// only reaches this after `doValidate` has checked the date.
		args.put("transactionDate", dateFormat.format(dtbTransactionDate.getValue()));
		args.put("salesCode", txtSalesCode.getValue());
		args.put("salesName", txtSalesName.getValue());
		args.put("branchCode", txtBranchCode.getValue());
		args.put("branchName", txtBranchName.getValue());
		args.put("rejectBy", arg.get("rejectBy"));
		args.put("rejectionNote", arg.get("rejectionNote"));
		
		// Null referral values are replaced with empty strings so the receiving page always finds
		// a String.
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
		
		// Document numbers are keyed by row position, e.g. three rows give "txtbox0", "txtbox1"
		// and "txtbox2", in the same order as the documents in `modelList`.
		List<Row> rows = gridTransactionDocuments.getRows().getChildren();
		int id = 0;
		
		for (Row row : rows) {
			Textbox txtbox = (Textbox) row.getLastChild();
			args.put("txtbox" + id++, txtbox.getValue());
		}
		
		return args;
	}
	
	/**
	 * Returns true only when the sales person holds every certification the involved product types
	 * need and none has expired; custodian mode always passes, and any other mode fails.
	 */
	private boolean validateSales(ArrayList<Map<String, Object>> transaction) {
		if (appType == ApplicationType.SELLINGAGENT.getCode()) {
			try{
				// Collects the distinct product types of the switch-out products; duplicates are
				// skipped so each type is queried once.
				List<UUID> productTypes = new ArrayList<UUID>();
				for (Map<String, Object> trxArg : transaction) {
					Product product = (Product) trxArg.get("product");
					if (!productTypes.contains(product.getProductType()))
						productTypes.add(product.getProductType());
				}
		
				TransactionEngine trxEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
				// Missing certifications are checked first; expired ones are looked up only when
				// nothing is missing, so at most one of the two messages is shown.
				List<LookupDetail> certs = trxEngine.getRequiredCertification(productTypes, salesId);
				StringBuffer sb = null;
				String message = null;
				// Names are joined with ", ", for example two missing certifications A and B give
				// "A, B" in the message.
				if (certs.size() > 0) {
					for (LookupDetail cert : certs) {
						if (sb == null)
							sb = new StringBuffer(cert.getLookupValue());
						else
							sb.append(", ").append(cert.getLookupValue());
					}
					message = "msg.ut.switching.create.missingcertificate";
				} else {
					certs = trxEngine.getExpiredCertification(productTypes, salesId);
					for (LookupDetail cert : certs) {
						if (sb == null)
							sb = new StringBuffer(cert.getLookupValue());
						else
							sb.append(", ").append(cert.getLookupValue());
					}
					message = "msg.ut.switching.create.expiredcertificate";
				}
				
				// A non-null buffer means at least one certification was found, which blocks the
				// resubmit after showing the error box.
				if (sb != null) {
					Messagebox.show(CommonFns.getLabel(message, new Object[] {sb.toString()}),
							CommonFns.getLabel("error.error"), Messagebox.OK, "z-msgbox z-msgbox-error" );
					return false;
				}
				
				return true;
			} catch (Exception e){
				// Any failure, including a dialog error, is logged and treated as a failed check.
				logger.error(e.getMessage(), e);
				return false;
			}
		} else if (appType == ApplicationType.CUSTODIAN.getCode()) {
			// Do nothing 
			return true;
		}
		return false;
	}

	/**
	 * Both modes check the transaction date and every detail window. In
	 * SELLINGAGENT mode every document must be ticked and the sales and branch codes must be
	 * filled in.
	 */
	public boolean doValidate() throws DraritorException {
		// Every check runs even after an earlier one fails, so all relevant error labels are
		// updated in one pass.
		boolean flag = true;
		
		if (appType == ApplicationType.SELLINGAGENT.getCode()) {
			List<Row> rows = gridTransactionDocuments.getRows().getChildren();
			for (Row row : rows) {
				// Relies on the checkbox being each row's first child, as set by the row renderer.
				Checkbox checkbox = (Checkbox) row.getFirstChild();
				
				// Stops at the first unticked document; the error label is cleared only while
				// ticked rows are being passed, so with no rows it keeps its previous state.
				if (!checkbox.isChecked()) {
					flag = false;
					errTrxDocuments.setVisible(true);
					break;
				} else
					errTrxDocuments.setVisible(false);
			}

			if (ComponentValidation.isEmptyTextbox(txtSalesCode, errSalesCodeEmpty)) {
				flag = false;
			}

			if (ComponentValidation.isEmptyTextbox(txtBranchCode, errBranchCodeEmpty)) {
				flag = false;
			}
		} else if (appType == ApplicationType.CUSTODIAN.getCode()) {
			// Do nothing 
		}
		
		// The date is required in both modes, although in selling-agent mode the picker is hidden
		// and holds the date copied from the switching-out leg.
		if (ComponentValidation.isEmptyDatebox(dtbTransactionDate, errTransactionDate)) {
			flag = false;
		}
		
		// Without any detail window there is nothing to resubmit, so validation stops here with an
		// alert.
		if (transactionDetail.size() == 0) {
			alert("No Transaction Detail");
			return false;
		}
		
		// Each detail composer validates its own fields; the results are combined with AND so one
		// invalid detail fails the whole form.
		for (Component c : transactionDetail) {
			UTTransactionSwitchingResubmitDetailComposer composer = (UTTransactionSwitchingResubmitDetailComposer) c.getAttribute("controller");
			boolean tdvalid = composer.doValidate();
			flag = flag && tdvalid;
		}
		return flag;
	}
	
	public ArrayList<Window> getTransactionDetails() {
		return transactionDetail;
	}

	/**
	 * Collects each detail composer's arguments and overwrites their "trxDate" with the date part
	 * of the current picker value, so all details share this screen's date.
	 */
	private ArrayList<Map<String, Object>> retrieveTransactionDetailsArg() throws DraritorException {
		ArrayList<Map<String, Object>> transactionArg = new ArrayList<Map<String, Object>>();
		for (Component c : transactionDetail) {
			UTTransactionSwitchingResubmitDetailComposer composer = (UTTransactionSwitchingResubmitDetailComposer) c.getAttribute("controller");
			Map<String, Object> composerArgs = composer.getArg();
			composerArgs.put("trxDate", DateUtil.getDateOnly(dtbTransactionDate.getValue()));
			transactionArg.add(composerArgs);
		}
		return transactionArg;
	}
	
	/**
	 * Replaces the tracked detail windows; validation, argument collection and date or branch
	 * changes then act on the new list.
	 */
	public void setTransactionDetails(ArrayList<Window> transactionDetail) {
		this.transactionDetail = transactionDetail;
	}

	public ArrayList<Window> getTransactionDetail() {
		return transactionDetail;
	}
	
	// SALES & BRANCH

	public void onClick$btnSalesSearch(Event e) {
		// Opens the sales search as a modal child of this window; the chosen record comes back
		// through `doAfterSelectSales`.
		Map<String, Object> args = new HashMap<String, Object>();
		Sales sales = new Sales();
		args.put("caller", this);
		args.put("object", sales);
		args.put("for", "sales");
		Component c = Executions.createComponents(ResourceHelper.getUtResource("zul.searchSales"), winUTSwitchingTransactionResubmit, args);
		try {
			((Window) c).doModal();
		} catch (SuspendNotAllowedException e1) {
			logger.error(e1.getMessage(), e1);
		} catch (InterruptedException e1) {
			logger.error(e1.getMessage(), e1);
		}
	}

	@Override
	public void doAfterSelectSales(Sales sales) {
		// A selection without an ID is ignored, leaving the previous sales code, name and IDs in
		// place.
		if (sales.getSalesId() != null) {
			txtSalesCode.setValue(sales.getSalesCode());
			txtSalesName.setValue(sales.getSalesName());
			salesId = sales.getSalesId();
			salesBranchId = sales.getBranchId();
		}
	}

	public void onClick$btnReferralSearch(Event e) {
		Map<String, Object> args = new HashMap<String, Object>();
		Sales sales = new Sales();
		args.put("caller", this);
		args.put("object", sales);
		args.put("for", "referral");
		Component c = Executions.createComponents(ResourceHelper.getUtResource("zul.searchReferral"), winUTSwitchingTransactionResubmit, args);
		try {
			((Window) c).doModal();
		} catch (SuspendNotAllowedException e1) {
			logger.error(e1.getMessage(), e1);
		} catch (InterruptedException e1) {
			logger.error(e1.getMessage(), e1);
		}
	}

	@Override
	public void doAfterSelectReferral(Sales sales) {
		// Unlike the sales callback, this one checks the branch ID before accepting the selection;
		// only the referral text fields are set, with no ID tracked.
		if (sales.getBranchId() != null) {
			txtReferralId.setValue(sales.getSalesCode());
			txtReferralInfo.setValue(sales.getSalesName());
		}
	}

	public void onClick$btnBranchSearch(Event e) throws DraritorException {
		Map<String, Object> args = new HashMap<String, Object>();
		Branch branch = new Branch();

		args.put("caller", this);
		args.put("object", branch);

		Component c = Executions.createComponents(ResourceHelper.getUtResource("zul.searchBranch"), winUTSwitchingTransactionResubmit, args);
		try {
			((Window) c).doModal();
		} catch (SuspendNotAllowedException e1) {
			logger.error(e1.getMessage(), e1);
		} catch (InterruptedException e1) {
			logger.error(e1.getMessage(), e1);
		}
	}

	@Override
	public void doAfterSelectBranch(Branch branch) {
		
		Switching switching = (Switching) arg.get("switching");
		
		// Fields and `branchId` are updated on every valid selection, but the detail windows are
		// refreshed only when the branch differs from the one recorded in `lblBranchId`.
		if (branch.getBranchId() != null) {
			txtBranchCode.setValue(branch.getBranchCode());
			txtBranchName.setValue(branch.getBranchName());
			branchId = branch.getBranchId();

			if (lblBranchId.getValue().compareTo(branchId.toString()) != 0) {				
				lblBranchId.setValue(branch.getBranchId().toString());

				// Asks each detail composer to reload the switch-out product using the
				// "invAccountID" entry from `arg`; a failure shows a notification and the loop
				// continues with the next detail.
				for (Component c : transactionDetail) {
					UTTransactionSwitchingResubmitDetailComposer composer = (UTTransactionSwitchingResubmitDetailComposer) c.getAttribute("controller");
					
					try {
						//Set Transaction OUT
						composer.getProductName(switching.getSwitchingOut().getProductId(), (UUID) arg.get("invAccountID"));
					} catch (DraritorException e) {
						Map<String, Object> argError = new HashMap<String, Object>();
						argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
						argError.put("Notification", MessageHelper.getMessage(e.getCode()));
						navigateTo(ResourceHelper.getUtResource("zul.commonNotify"), argError, winUTSwitchingTransactionResubmit);
					}
				}
			}
		}
	}
	
	//BUTTON
	
	public void onClick$btnCreateBack(Event e) {
		// Returns to the rejected-list window that the parent registered.
		backTo(parent.getWinRejectedList(), winUTSwitchingTransactionResubmit);
	}

	/**
	 * Order of checks: risk profile expiry, then `doValidate`, then the detail arguments,
	 * certifications, minimum switch-in amount, holiday, cut-off and NAV; each blocking failure
	 * returns before the confirmation page is opened.
	 */
	public void onClick$btnCreateResubmit(Event e) throws DraritorException {

		// Check Expired Risk Profile		
		ReferenceLookupDAO lookupDAO = (ReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("ReferenceLookupDAO");
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		// Two settings drive the expiry check: a flag telling whether expiry is enforced and a day
		// count added to the risk profile's issued date.
		LookupDetail lookupDetail = referenceLookupEngine.getLookupByCategoryAndCode(LookupCategory.CUSTOMER_RISK_EXPIRED, LookupCode);
		LookupDetail lookupDetailRiskExpired = referenceLookupEngine.getLookupByCategoryAndCode(LookupCategory.CRP_EXPIRY_DATE, lookupCodeRiskExpired);
		// Without the day-count setting the resubmit stops with an information dialog.
		if (lookupDetailRiskExpired == null) {
			showInformationDialog(CommonFns.getLabel("msg.ut.bispar.riskprofile.inactive"));
			return ;
		}
		// Reads `customerID` from `arg`; the value's string form must parse as a UUID.
		CustomerRiskProfileHistory riskProfileHistory = lookupDAO.getRiskProfileIssuedDateById(UUID.fromString(arg.get("customerID").toString()));
		CustomerEngine customerEngine = (CustomerEngine) ContextHelper.getApplicationContext().getBean("customerEngine");
		Customer cust = customerEngine.getCustomerById(UUID.fromString(arg.get("customerID").toString()));
		String cifBank = "";
		if (cust != null) {
			cifBank = cust.getCifBank();
		}
		
		// Without a risk profile history record the expiry check is skipped entirely.
		if (riskProfileHistory != null) {
			String lookupValue = lookupDetail.getLookupValue();
			String lookupValueRiskExpired = lookupDetailRiskExpired.getLookupValue();
			logger.info("============ lookup risk profile expired" + lookupDetailRiskExpired.getLookupValue());
			Date issuedDate = riskProfileHistory == null ? null : riskProfileHistory.getIssuedDate();
			// Both dates are cut to the date part so the time of day does not affect the
			// comparison.
			Date issuedDateYear = DateUtil.getDateOnly(issuedDate);
			Date now = DateUtil.getDateOnly(new Date());

			// The expiry check applies only when the flag's value is exactly "1".
			if (lookupValue != null && lookupValue.equals("1")) {
				Date expired = DateUtil.addDays(issuedDateYear, Integer.valueOf(lookupValueRiskExpired) != null ? Integer.valueOf(lookupValueRiskExpired) : 0);
				// Expiry date is the issued date plus the configured days, e.g. issued on the 1st
				// with 365 days gives the same date a year later; the dialog names the customer's
				// bank CIF, or shows an empty string when the customer is not found.
				if (DateUtil.isAfter(expired, now)) {
					showInformationDialog(CommonFns.getLabel("msg.ut.subscription.create.riskprofileexpired", new Object[] {cifBank}));
					return;
				}
			}
		}
		
		if (doValidate()) {
			
			try {
				// Kept in the `transactionArg` field and reused by every check below and by the
				// confirmation page.
				transactionArg = retrieveTransactionDetailsArg();
			
				if (validateSales(transactionArg)) {
					for (Map<String, Object> map : transactionArg) {
						// Checks each detail in turn and stops at the first one that fails,
						// showing the shared error label instead of a dialog.
						boolean hasError = isSwitchInAmountGreaterThanMinimumTopUp(
								(UUID) map.get("productID"),
								(UUID) map.get("productID2"),
								(BigDecimal) map.get("orderUnit"),
								invAccountId,
								(BigDecimal) map.get("feeAmountForValidate"));
						
						if (hasError) {
							errCommonError.setVisible(true);
							errCommonError.setValue(CommonFns.getLabel("msg.ut.transaction.switching.minsubs.validation"));
							return;						
						}
					}
					
					BusinessUtil businessUtil = (BusinessUtil) ContextHelper.getApplicationContext().getBean("BusinessUtil");
					FundPriceEngine fundPriceEngine = (FundPriceEngine) ContextHelper.getApplicationContext().getBean("FundPriceEngine");
					Date date = dtbTransactionDate.getValue();
					Date now = new Date();
					StringBuffer sbHoliday = null;
					StringBuffer sb = null;
					StringBuilder sbNoNAV = null;
					// Collects product names per problem across all details, so one dialog can
					// list every affected product.
					for (Map<String, Object> trxArg : transactionArg) {
						Product product = (Product) trxArg.get("product");
						Product product2 = (Product) trxArg.get("product2");
						Date cutoff = product.getDailyCutOffTime();
						// Holiday status is checked for both the switch-out and the switch-in
						// product, each against its own product type's calendar.
						if (businessUtil.isHoliday(date, product.getProductType())) {
							if (sbHoliday == null)
								sbHoliday = new StringBuffer(product.getProductName());
							else
								sbHoliday.append(", ").append(product.getProductName());
						}
						if (businessUtil.isHoliday(date, product2.getProductType())) {
							if (sbHoliday == null)
								sbHoliday = new StringBuffer(product2.getProductName());
							else
								sbHoliday.append(", ").append(product2.getProductName());
						}
						// Cut-off time is checked only for the switch-out product.
						if (DateUtil.isAfterTime(cutoff, date)) {
							if (sb == null)
								sb = new StringBuffer(product.getProductName());
							else
								sb.append(", ").append(product.getProductName());
						}
						// NAV availability is checked only for a date other than the current one,
						// and only for the switch-out product.
						if (!DateUtil.isEqual(date, now)) {
							if (null == fundPriceEngine.getFundPriceByProductAndDate(product.getProductId(), date)) {
								if (sbNoNAV == null)
									sbNoNAV = new StringBuilder(product.getProductName());
								else
									sbNoNAV.append(", ").append(product.getProductName());
							}
						}
					}
					
					// Holiday and cut-off problems block the resubmit; a missing NAV only shows a
					// warning, after which the flow continues.
					if (sbHoliday != null) {
						try {
							Messagebox.show(CommonFns.getLabel("msg.ut.switching.create.holiday", new Object[] {sbHoliday.toString()}),
									CommonFns.getLabel("error.error"), Messagebox.OK, "z-msgbox z-msgbox-error" );
						} catch (InterruptedException e1) {
							logger.error(e1.getMessage(), e1);
						}
						return;
					}
	
					if (sb != null) {
						try {
							Messagebox.show(CommonFns.getLabel("msg.ut.switching.create.cutoffexceeded", new Object[] {sb.toString()}),
									CommonFns.getLabel("error.error"), Messagebox.OK, "z-msgbox z-msgbox-error" );
						} catch (InterruptedException e1) {
							logger.error(e1.getMessage(), e1);
						}
						return;
					}
					
					if (sbNoNAV != null) {
						try {
							Messagebox.show(CommonFns.getLabel("msg.ut.redemption.create.nonav", new Object[] {sbNoNAV.toString()}),	
									CommonFns.getLabel("common.warning"), Messagebox.OK, "z-msgbox z-msgbox-information" );
						} catch (InterruptedException ie) {
							logger.error(ie.getMessage(), ie);
						}
					}
				
					// The confirmation page gets the screen arguments plus the per-detail argument
					// maps under "transactionDetails".
					Map<String, Object> args = getArg();
					args.put("transactionDetails", transactionArg);
					navigateTo(ResourceHelper.getUtResource("zul.UTSwitchingTransactionResubmitConfirm"), args, self);
				}
			} catch (DraritorException e1) {
				logger.error(e1.getMessage(), e1);
				return;
			}
		}
	}
	
	/**
	 * Pushes the new date to each detail composer and then has it refresh the NAV and then the fee
	 * tier, in that order.
	 */
	public void onChange$dtbTransactionDate(Event e) {
		for (Component c : transactionDetail) {
			UTTransactionSwitchingResubmitDetailComposer composer = (UTTransactionSwitchingResubmitDetailComposer) c.getAttribute("controller");
			composer.setTransactionDate(dtbTransactionDate.getValue());
			composer.refreshNAV();
			composer.populateFeeTier();
		}
	}
	
	//VALIDATE
	public boolean isSwitchInAmountGreaterThanMinimumTopUp(UUID productOutId, UUID productInId, BigDecimal orderUnit, UUID invAccountId, BigDecimal feeAmount) throws DraritorException {
		// Returns true when the switch-in amount is too small for the target fund, so a true
		// result blocks the resubmit.
		TransactionEngine trxEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
		FundPriceEngine fundPriceEngine = (FundPriceEngine) ContextHelper.getApplicationContext().getBean("FundPriceEngine");
		// Both products must exist; a null product or a missing switch-out price at its last price
		// date fails with a null dereference.
		Product productOut = trxEngine.getProductById(productOutId);
		Product productIn = trxEngine.getProductById(productInId);
		
		// Current units the investment account holds in the switch-in product; null is treated as
		// a first subscription.
		BigDecimal currentUnit = trxEngine.getCurrentUnit(invAccountId, productInId);
		
		FundPrice FundPriceProductOut = fundPriceEngine.getFundPriceByProductAndDate(productOutId, productOut.getLastPriceDate());
		// Estimated amount is units times the switch-out bid NAV minus the fee, e.g. 100 units at
		// 1.5 with a fee of 5 gives 145.
		BigDecimal estimatedAmount = orderUnit.multiply(FundPriceProductOut.getBidNav()).subtract(feeAmount);
		
		BigDecimal minTopUpAmount = productIn.getMinSubscriptionTopup();
		BigDecimal minSubscriptionAmount = productIn.getMinSubscriptionAmount();
	
		// The minimum is enforced only when the switch-in product has the minimum-switching-in
		// flag set to Yes; otherwise the method returns false.
		if (productIn.getAllowMinimumSwitchingIn() == BooleanStatus.Yes.getCode()) {
			if (currentUnit != null) { 
				// For an existing holding the top-up minimum applies, e.g. 145 against a top-up
				// minimum of 200 returns true; a holding of exactly zero falls through and returns
				// false.
				if (currentUnit.compareTo(new BigDecimal(0)) > 0) {
					if (estimatedAmount.compareTo(minTopUpAmount) < 0) {
						return true;
	
					}
				}
			} else {
	 			// With no holding record the first-subscription minimum applies instead.
	 			if (estimatedAmount.compareTo(minSubscriptionAmount) < 0) {
					return true;
				}
			}
		}
		return false;
	}
}
