/*
 * Drives the resubmit screen for a rejected regular subscription plan (RSP) record. doAfterCompose
 * fills customer, account, sales, branch and document fields from the RSP passed in arg, then
 * embeds one transaction-detail window whose controller handles per-product data. The resubmit
 * button runs this screen's checks and each detail controller's checks, then the sales
 * certification, risk-profile and daily cut-off checks, and finally navigates to the rejected-RSP
 * confirmation page. The salesId, salesBranchId and branchId fields carry the current choices
 * between the search dialogs, validateSales and getArg.
 */
package draritor.avantrade.ut.web.transaction.rsp.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.Citizenship;
import draritor.avantrade.foundation.model.constant.CustomerType;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.dao.ReferenceLookupDAO;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.CustomerRiskProfileHistory;
import draritor.avantrade.foundation.model.domain.InvestmentAccountExt;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.Sales;
import draritor.avantrade.foundation.model.engine.AccountEngine;
import draritor.avantrade.foundation.model.engine.CustomerEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.RSP;
import draritor.avantrade.ut.model.domain.RSPDocument;
import draritor.avantrade.ut.model.engine.TransactionEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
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
import org.zkoss.zul.Button;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Vbox;
import org.zkoss.zul.Window;

public class UTRSPResubmitComposer extends CommonComposer implements UTCommonSelectSalesInterface, 
UTCommonSelectBranchInterface {
	
	private static final long serialVersionUID = 1756832519405702258L;
	
	private Window winUTRSPResubmit;
	/**
	 * Owning window, taken from winUTRSPResubmit's parent; used to register this window and to
	 * return to the rejected list.
	 */
	private MainWinUTRSPRejected parent;
	 
	private static final Logger log = LogManager
			 .getLogger(UTRSPResubmitComposer.class);
	
	/**
	 * RSP Customer Information
	 */
	private Label lblCustomerCIF;
	private Label lblCustomerName;
	private Label lblInvestmentAccountNo;
	private Label lblInvestmentAccountCurrency;
	
	/**
	 * Transaction Information
	 */
	private Button btnSalesSearch;
	private Button btnBranchSearch;
	private Textbox txtSalesCode;
	private Textbox txtSalesName;
	private Textbox txtReferralInfo;
	private Textbox txtReferralId;
	private Textbox txtBranchCode;
	private Textbox txtBranchName;
	private Label lblBranchId;
	private Label errSalesCode;
	private Label errBranchCode;
	
	/**
	 * Transaction Documents
	 */
	private Vbox boxTransaction;
	private ListModelList modelList;
	private Grid gridTransactionDocuments;
	private Label lblTransactionDate;
	/**
	 * Initialised from the RSP in doAfterCompose, replaced by the sales search callback and
	 * possibly by validateSales, then handed on through getArg.
	 */
	private UUID salesId;
	private UUID branchId;
	private UUID salesBranchId;
	private Label errTrxDocuments;
	/**
	 * Set by resubmit and read later by the cut-off confirmation listener, so the listener
	 * forwards the same detail maps that were checked.
	 */
	private ArrayList<Map<String, Object>> transactionArg;
	
	/**
	 * Each window created by addTransaction; its "controller" attribute must be a
	 * UTRSPResubmitTransactionDetailComposer, since validate, deleteAction, editAction and
	 * retrieveTransactionDetailsArg cast it to that type.
	 */
	private ArrayList<Window> transactionDetailsGrid = new ArrayList<Window>();
	/**
	 * Lookup codes used as they stand in resubmit: CRE_2 under CRP_EXPIRY_DATE gives a day count,
	 * CRE_1 under CUSTOMER_RISK_EXPIRED acts as an on/off switch.
	 */
	private String lookupCodeRiskExpired = "CRE_2";
	private String LookupCode = "CRE_1";
	
	/**
	 * Needs arg to hold an RSP under "rsp" and a value under "action"; the customer, account,
	 * sales and branch lookups are used without null checks.
	 */
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
		comp.setAttribute("controller", this, true);
		// The parent must be a MainWinUTRSPRejected; setWinResubmit lets it keep a reference to
		// this window.
		parent = (MainWinUTRSPRejected) winUTRSPResubmit.getParent();
		parent.setWinResubmit(winUTRSPResubmit);
		
		RSP rsp = (RSP) arg.get("rsp");
		
		Customer customer = utReferenceLookupEngine.getCustomerById(rsp.getCustomerId());
		lblCustomerCIF.setValue(customer.getCifBank());
		// Personal customers show only the first name; any other customer type shows the company
		// name.
		if (customer.getCustomerType().equals(CustomerType.PERSONAL.getCode())) {
			lblCustomerName.setValue(customer.getFirstName());
		} else {
			lblCustomerName.setValue(customer.getCompanyName());
		}
		
		InvestmentAccountExt invAcc = transactionEngine.getInvestmentAccountExt(rsp.getCustomerId(), rsp.getInvAccountId());
		lblInvestmentAccountNo.setValue(invAcc.getInvAccountNo());
		lblInvestmentAccountCurrency.setValue(invAcc.getCurrencyCode());
		
		/**
		 * Bind data into the Transaction Information component.
		 */
		Sales sales = referenceLookupEngine.getSalesById(rsp.getSalesId());
		txtSalesCode.setValue(sales.getSalesCode());
		txtSalesName.setValue(sales.getSalesName());
		// The IDs are kept in fields, not read back from the textboxes, because the textboxes hold
		// only codes and names.
		salesId = rsp.getSalesId();
		salesBranchId = rsp.getSalesBranchId();
		txtReferralId.setValue(rsp.getReferralId());
		txtReferralInfo.setValue(rsp.getReferralInfo());
		
		Branch branch = referenceLookupEngine.getBranchById(rsp.getTrxBranchId());
		txtBranchCode.setValue(branch.getBranchCode());
		txtBranchName.setValue(branch.getBranchName());
		branchId = rsp.getTrxBranchId();
		lblBranchId.setValue(rsp.getTrxBranchId().toString());
		
		/**
		 * Bind data into the Transaction Documents component.
		 */
		lblTransactionDate.setValue(getCurrentDate());
		List<RSPDocument> rspDoc = rsp.getRspDocuments();
		// Each RSPDocument becomes one grid row through the renderer built by
		// createGridRowRenderer.
		modelList = new ListModelList(rspDoc);
		gridTransactionDocuments.setModel(modelList);
		gridTransactionDocuments.setRowRenderer(createGridRowRenderer());
		
		/**
		 * Add new Transaction Details.
		 */
		addTransaction("default");
		
		// addTransaction has to run first, because deleteAction and editAction only reach detail
		// windows already in transactionDetailsGrid. Actions other than "delete" or "edit" leave
		// the screen editable.
		String action = arg.get("action").toString();
		if (action.equals("delete")) {
			deleteAction();
		} else if (action.equals("edit")) {
			editAction();
		}
		
	}

	/**
	 * Copies the RSP context plus the given flag into a fresh argument map and builds a detail
	 * window inside boxTransaction, so each call adds one more detail block that validate and
	 * resubmit will include.
	 */
	public void addTransaction(String flag) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		RSP rsp = (RSP) arg.get("rsp");
		map.put("rsp", arg.get("rsp"));
		map.put("customerID", rsp.getCustomerId());
		map.put("invAccountID", rsp.getInvAccountId());
		map.put("AVMData", arg.get("AVMData"));
		map.put("rspID", arg.get("rspID"));
		map.put("flag",flag);
		map.put("action", arg.get("action"));
		Component component = Executions.createComponents(ResourceHelper.getUtResource("zul.UTRSPResubmitTransactionDetail"), 
				boxTransaction, map);
		transactionDetailsGrid.add((Window) component);
	}
	
	/**
	 * Each row gets a checkbox as its first child and a document-number textbox as its last child;
	 * validate and getArg find them by that position, so the child order must stay as it is.
	 */
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
            private static final long serialVersionUID = 9079131351692727959L;

            public void render(Row row, Object data) throws Exception {
                renderDataRow(row, (RSPDocument) data);
            }
            
            private void renderDataRow(Row row, RSPDocument rspDocs) throws DraritorException {
            	Checkbox cbDet =new Checkbox();
            	cbDet.setId(rspDocs.getLookupCode());
            	cbDet.setValue(rspDocs.getLookupDtlId().toString());
            	cbDet.setLabel(rspDocs.getLookupValue());
            	// Every document starts checked; validate rejects the screen if the user unchecks
            	// any of them.
            	cbDet.setChecked(true);
            	cbDet.setParent(row);
            	
            	Textbox docNo = new Textbox();
            	docNo.setMaxlength(30);
            	docNo.setParent(row);	
            	docNo.setValue(rspDocs.getDocumentNo());
            	// When arg carries any non-null "isDelete" value, the rows are shown read-only.
            	if (arg.get("isDelete") != null) {
            		cbDet.setDisabled(true);
            		docNo.setReadonly(true);
            	}
            }
        };
	}
	
	/**
	 * Shows today's date in FormatterUtil's date format, not a date stored on the RSP.
	 */
	private String getCurrentDate() {
		SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
		return sdf.format(new Date());
	}
	
	/**
	 * Builds the argument map for the confirmation page from the RSP, the current ID fields and
	 * the values shown on screen. A null referral value is stored as an empty string.
	 */
	public Map<String, Object> getArg() {
		Map<String, Object> args = new HashMap<String, Object>();
		RSP rsp = (RSP) arg.get("rsp");
		//RSP
		args.put("rsp", rsp);
		args.put("rspID", arg.get("rspID"));
		args.put("AVMData", arg.get("AVMData"));
		//RSP Customer Information
		args.put("customerID", rsp.getCustomerId());
		args.put("invAccountID", rsp.getInvAccountId());
		args.put("trxBranchID", branchId);
		args.put("salesID", salesId);
		args.put("salesBranchID", salesBranchId);
		args.put("lblCustomerCIF", lblCustomerCIF.getValue());
		args.put("lblCustomerName", lblCustomerName.getValue());
		args.put("lblInvestmentAccountNo", lblInvestmentAccountNo.getValue());
		args.put("lblInvestmentAccountCurrency", lblInvestmentAccountCurrency.getValue());
		//Transaction Information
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
		args.put("transactionDocuments", rsp.getRspDocuments());
		// Document numbers are keyed by row position. For example, three rows give txtbox0,
		// txtbox1 and txtbox2 in grid order, matching the order of modelListTrxDocs.
		List<Row> rows = gridTransactionDocuments.getRows().getChildren();
		int id = 0;
		for (Row row : rows) {
			Textbox txtbox = (Textbox) row.getLastChild();
			args.put("txtbox" + id++, txtbox.getValue());
		}
		args.put("txtBranchCode", txtBranchCode.getValue());
		args.put("txtBranchName", txtBranchName.getValue());
		
		return args;
	}
	
	/**
	 * Runs every check, even after one fails, so all error labels are updated at once. The one
	 * exception is an empty detail list, which alerts and returns immediately.
	 */
	public boolean validate(){
		boolean check = true;
		List<Row> rows = gridTransactionDocuments.getRows().getChildren();
		// Stops at the first unchecked document and shows errTrxDocuments. If all rows are
		// checked, the label is hidden again.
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
		
		if (transactionDetailsGrid.size() == 0) {
			alert("No Transaction");
			return false;
		}
		if (ComponentValidation.isEmptyTextbox(txtSalesCode, errSalesCode)) {
			check = false;
		}
		if (ComponentValidation.isEmptyTextbox(txtBranchCode, errBranchCode)) {
			check = false;
		}
		
		// Each detail composer is validated before the && is applied, so every detail shows its
		// own errors even once check is already false.
		for (Component c : transactionDetailsGrid) {			
			UTRSPResubmitTransactionDetailComposer composer = (UTRSPResubmitTransactionDetailComposer) c.getAttribute("controller");
			boolean b = composer.validate();
			check = check && b;			
		}
		
		return check;
	}
	
	public void onClick$btnBack(){
		backTo(parent.getWinRejectedList(), winUTRSPResubmit);
	}

	/**
	 * Looks up the customer by the "customerID" value in arg. If no customer is found, citizenship
	 * stays 0 and the non-WNI branch runs.
	 */
	public void onClick$btnResubmit(Event e) throws DraritorException {
		AccountEngine accountEngine = (AccountEngine) ContextHelper.getApplicationContext().getBean("accountEngine");
		Customer check = accountEngine.loadCustomerById((UUID)arg.get("customerID"));
		Short citizenship = 0;
		if (check != null) {
			citizenship = check.getCitizenship();
		}
		// A WNI customer must pass validate and then CommonValidation.validateTaxAccount on the
		// displayed CIF before resubmit runs; other customers need only validate.
		if (citizenship != null && citizenship == Citizenship.WNI.getCode()) {
			// WNI customers also need a valid tax account
			if (validate()) {
				if (CommonValidation.validateTaxAccount(lblCustomerCIF.getValue())) {
					resubmit();
				}
			}
		} else {
			if (validate()) {
				resubmit();
			}
		}
	}
	
	/**
	 * Collects one argument map from each detail controller, in the order the detail windows were
	 * added.
	 */
	private ArrayList<Map<String, Object>> retrieveTransactionDetailsArg(){
		ArrayList<Map<String, Object>> arg = new ArrayList<Map<String,Object>>();
		for (Component c : transactionDetailsGrid) {
			UTRSPResubmitTransactionDetailComposer composer = (UTRSPResubmitTransactionDetailComposer) c.getAttribute("controller");
			arg.add(composer.getArg());
		}
		return arg;
	}
	
	/**
	 * Returns true only when no certification names are collected. It shows an error dialog
	 * listing the names otherwise, and logs and returns false if any exception occurs.
	 */
	private boolean validateSales(ArrayList<Map<String, Object>> transaction){
		try {
			List<UUID> productTypes = new ArrayList<>();
			// The last non-null salesId and salesBranchId found in the detail maps overwrite the
			// fields. Product types are gathered without duplicates; for example, two details with
			// the same product type add one entry.
			for (Map<String, Object> trxArg : transaction) {
				UUID tempSalesId = (UUID) trxArg.get("salesId");
				if (tempSalesId != null) {
					salesId = tempSalesId;
				}
				
				UUID tempSalesBranchId = (UUID) trxArg.get("salesBranchId");
				if (tempSalesBranchId != null) {
					this.salesBranchId = tempSalesBranchId;
				}
				
				Product product = (Product) trxArg.get("product");
				if (!productTypes.contains(product.getProductType())) {
					productTypes.add(product.getProductType());
				}
			}

			TransactionEngine trxEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("UTTransactionEngine");			
			List<LookupDetail> certs = trxEngine.getRequiredCertification(productTypes, salesId);
			
			StringBuffer sb = null;
			String message = null;
			// Missing certifications are reported first; expired ones are queried only when none
			// are missing. For example, certifications A and B give the text "A, B".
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
				Messagebox.show(CommonFns.getLabel(message, new Object[]{sb.toString()}), 
						CommonFns.getLabel("error.error"), Messagebox.OK, Messagebox.ERROR);
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		
		return false;
	}

	public void onClick$btnSalesSearch(Event e){
		Map<String,Object> args = new HashMap<String,Object>();
		Sales sales = new Sales();
		args.put("caller", this);
		args.put("object", sales);
		args.put("for", "sales");
		// Opens the sales search as a modal child of this window and passes this composer as
		// caller with "for" set to "sales"; the chosen record is applied in doAfterSelectSales.
		Component c = Executions.createComponents(ResourceHelper.getUtResource("zul.searchSales"),winUTRSPResubmit,args);
		try {
			((Window)c).doModal();
		} catch (SuspendNotAllowedException e1) {
			log.error(e1.getMessage(), e1);
		} catch (InterruptedException e1) {
			log.error(e1.getMessage(), e1);
		}
	}
	
	public void onClick$btnReferralSearch(Event e) {
		Map<String,Object> args = new HashMap<String,Object>();
		Sales sales = new Sales();
		args.put("caller", this);
		args.put("object", sales);
		args.put("for", "referral");
		Component c = Executions.createComponents(ResourceHelper.getUtResource("zul.searchReferral"),winUTRSPResubmit,args);
		try {
			((Window)c).doModal();
		} catch (SuspendNotAllowedException e1) {
			log.error(e1.getMessage(), e1);
		} catch (InterruptedException e1) {
			log.error(e1.getMessage(), e1);
		}
	}
	

	/**
	 * A sales record without a branch ID is ignored, so the existing sales code, name and IDs stay
	 * unchanged.
	 */
	@Override
	public void doAfterSelectSales(Sales sales) {
		if(sales.getBranchId()!=null){
			txtSalesCode.setValue(sales.getSalesCode());
			txtSalesName.setValue(sales.getSalesName());
			this.salesId = sales.getSalesId();
			this.salesBranchId = sales.getBranchId();
		}
	}
	
	/**
	 * Only fills the referral textboxes; no ID field changes, so getArg sends the referral as text
	 * only.
	 */
	@Override
	public void doAfterSelectReferral(Sales sales) {
		if(sales.getBranchId() != null) {
			txtReferralId.setValue(sales.getSalesCode());
			txtReferralInfo.setValue(sales.getSalesName());
		}
	}
	
	public void onClick$btnBranchSearch(Event e){
		Map<String,Object> args = new HashMap<String,Object>();
		Branch branch = new Branch();
		args.put("caller", this);
		args.put("object", branch);
		Component c = Executions.createComponents(ResourceHelper.getUtResource("zul.searchBranch"),winUTRSPResubmit,args);
		try {
			((Window)c).doModal();
		} catch (SuspendNotAllowedException e1) {
			log.error(e1.getMessage(), e1);
		} catch (InterruptedException e1) {
			log.error(e1.getMessage(), e1);
		}
	}

	/**
	 * Updates the branch code and name, the branchId field and the hidden lblBranchId together so
	 * they stay consistent; a branch with no ID is ignored.
	 */
	@Override
	public void doAfterSelectBranch(Branch branch) {
		if(branch.getBranchId()!=null){
			txtBranchCode.setValue(branch.getBranchCode());
			txtBranchName.setValue(branch.getBranchName());
			branchId = branch.getBranchId();
			lblBranchId.setValue(branch.getBranchId().toString());
		}
	}
	
	public ArrayList<Window> getTransactionDetails(){
		return transactionDetailsGrid;
	}
	
	/**
	 * Locks the sales, branch and referral inputs here, then passes the delete mode on to every
	 * detail controller.
	 */
	private void deleteAction() {
		btnSalesSearch.setDisabled(true);
		btnBranchSearch.setDisabled(true);
		txtReferralId.setReadonly(true);
		txtReferralInfo.setReadonly(true);
		
		for (Component c : transactionDetailsGrid) {			
			UTRSPResubmitTransactionDetailComposer composer = (UTRSPResubmitTransactionDetailComposer) c.getAttribute("controller");
			composer.deleteAction();
		}
	}
	
	private void editAction() {
		for (Component c : transactionDetailsGrid) {			
			UTRSPResubmitTransactionDetailComposer composer = (UTRSPResubmitTransactionDetailComposer) c.getAttribute("controller");
			composer.editAction();
		}
	}
	
	/**
	 * The checks run in this order: sales certification, risk-profile lookup and expiry, then
	 * product cut-off time. Any failed check shows a dialog and stops before navigation.
	 */
	public void resubmit() throws DraritorException{ 
		transactionArg = retrieveTransactionDetailsArg();
		
		if (validateSales(transactionArg)) {
			RSP rsp = (RSP) arg.get("rsp");
			ReferenceLookupDAO lookupDAO = (ReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("ReferenceLookupDAO");
			ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
			// A missing CRE_1 detail only disables the expiry check below, while a missing CRE_2
			// detail blocks resubmission with the inactive risk-profile message.
			LookupDetail lookupDetail= referenceLookupEngine.getLookupByCategoryAndCode(LookupCategory.CUSTOMER_RISK_EXPIRED,LookupCode);
			LookupDetail lookupDetailRiskExpired = referenceLookupEngine.getLookupByCategoryAndCode(LookupCategory.CRP_EXPIRY_DATE,lookupCodeRiskExpired);
			if(lookupDetailRiskExpired == null){
				showInformationDialog(CommonFns.getLabel("msg.ut.bispar.riskprofile.inactive"));
				return;
			}
			// With no risk-profile history, the expiry check is skipped completely.
			CustomerRiskProfileHistory riskProfileHistory = lookupDAO.getRiskProfileIssuedDateById(rsp.getCustomerId());
			CustomerEngine customerEngine = (CustomerEngine) ContextHelper.getApplicationContext().getBean("customerEngine");
			Customer cust = customerEngine.getCustomerById(rsp.getCustomerId());
			String cifBank ="";
			if(cust!=null){
				cifBank = cust.getCifBank();
			}
			if(riskProfileHistory!=null){
				String lookupValue = lookupDetail == null ? null : lookupDetail.getLookupValue();
				String lookupValueRiskExpired = lookupDetailRiskExpired.getLookupValue();
				log.info("============ lookup risk profile expired"+lookupDetailRiskExpired.getLookupValue());
				Date issuedDateYear = DateUtil.getDateOnly(riskProfileHistory==null ? null : riskProfileHistory.getIssuedDate() );
				Date now = DateUtil.getDateOnly(new Date());
				
			
				// The expiry check applies only when the CRE_1 value is exactly "1". The expiry
				// date is the issued date plus the CRE_2 value in days; for example, an issue date
				// of the 1st with a value of 365 gives the 1st plus 365 days. The CRE_2 value must
				// parse as an integer.
				if(lookupValue!= null && lookupValue.equals("1")){
					Date expired = DateUtil.addDays(issuedDateYear, Integer.valueOf(lookupValueRiskExpired)!= null ? Integer.valueOf(lookupValueRiskExpired) : 0 );
				
					// When DateUtil.isAfter(expired, now) holds, the customer's CIF is shown in
					// the risk-profile message and resubmission stops.
					if(DateUtil.isAfter(expired, now)){
						showInformationDialog(CommonFns.getLabel("msg.ut.subscription.create.riskprofileexpired",new Object[]{cifBank}));
						return;
					}
				}
			}
			Date today = new Date();
			StringBuffer sb = null;
			for (Map<String, Object> trxArg : transactionArg) {
				Product product = (Product) trxArg.get("product");
				Date cutoff = product.getDailyCutOffTime();
				// Collects the names of products for which DateUtil.isAfterTime(cutoff, today)
				// holds. For example, products P and Q produce "P, Q" in the prompt.
				if (DateUtil.isAfterTime(cutoff, today)) {
					if (sb == null) {
						sb = new StringBuffer(product.getProductName());
					} else {
						sb.append(", ").append(product.getProductName());
					}
				}
			}
			
			// With no products past cut-off, the page navigates straight to confirmation with
			// getArg plus the detail maps under "transactionDetails".
			if (sb == null) {
				Map<String, Object> arg = getArg();
				arg.put("transactionDetails", transactionArg);
				navigateTo(ResourceHelper.getUtResource("zul.utRSPConfirmRejected"), 
						  arg, 
						  self);
				
			} else {
				// When some product is past its cut-off time, the user is asked Yes or No. Only
				// Yes navigates, using the same arguments as the direct path.
				try {
					Messagebox.show(CommonFns.getLabel("msg.rsp.create.cutoffexceeded", new Object[]{sb.toString()}),
							CommonFns.getLabel("common.confirm"), Messagebox.YES | Messagebox.NO, Messagebox.QUESTION, new SerializableEventListener() {

								private static final long serialVersionUID = -612989454408654945L;

								@Override
								public void onEvent(Event event) throws Exception {
								int data = (int) event.getData();
								
								switch (data) {
								case Messagebox.YES:
									Map<String, Object> arg = getArg();
									arg.put("transactionDetails", transactionArg);
									navigateTo(ResourceHelper.getUtResource("zul.utRSPConfirmRejected"), 
											  arg, 
											  self);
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
