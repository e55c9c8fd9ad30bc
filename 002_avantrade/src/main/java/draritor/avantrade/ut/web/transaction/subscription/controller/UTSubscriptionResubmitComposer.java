/*
 * Drives the window for resubmitting a rejected unit trust subscription, whose transaction arrives
 * in the window arguments under "transaction". doAfterCompose reads a system parameter to choose
 * selling-agent or custodian mode, fills the labels and the document grid, and adds a first
 * transaction-detail child window. The resubmit button runs the citizenship and tax checks,
 * validate(), and then resubmit(), which collects every child's arguments and runs the
 * sales-certification, risk-profile, holiday, cut-off and offering-period checks. Only after all
 * of these pass does it open the confirmation page with getArg() plus the child details. The
 * fields appType, salesId, salesBranchId, branchId and transactionDetailsGrid are set during
 * compose and then changed by the search callbacks and by validateSales.
 */
package draritor.avantrade.ut.web.transaction.subscription.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.Citizenship;
import draritor.avantrade.foundation.model.constant.CustomerType;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.dao.ReferenceLookupDAO;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.CustomerRiskProfileHistory;
import draritor.avantrade.foundation.model.domain.InvestmentAccountExt;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.Sales;
import draritor.avantrade.foundation.model.domain.SellingAgent;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.AccountEngine;
import draritor.avantrade.foundation.model.engine.BusinessUtil;
import draritor.avantrade.foundation.model.engine.CustomerEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.SellingAgentEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.domain.TransactionDocument;
import draritor.avantrade.ut.model.engine.TransactionEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.avantrade.ut.web.common.controller.UTCommonSelectBranchInterface;
import draritor.avantrade.ut.web.common.controller.UTCommonSelectSalesInterface;
import draritor.avantrade.ut.web.util.CommonValidation;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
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

public class UTSubscriptionResubmitComposer extends CommonComposer implements UTCommonSelectSalesInterface, UTCommonSelectBranchInterface
{
	private static final long serialVersionUID = 1756832519405702258L;
	private Window winUTSubscriptionResubmit;
	/**
	 * Owning rejected-list window; it is taken from the ZUL parent in doAfterCompose and used by
	 * the back button.
	 */
	private MainWinUTTransactionSubscriptionRejected parent;
	private static final Logger log = LogManager.getLogger(UTSubscriptionResubmitComposer.class);
	
	private Label lblCustomerCIF;
	private Label lblCustomerName;
	private Label lblInvestmentAccountNo;
	private Label lblInvestmentAccountCurrency;
	private Label lblCustomerRiskProfile;
	private Textbox txtSalesCode;
	private Textbox txtSalesName;
	private Row rowSalesCode;
	private Row rowSalesName; 
	private Row rowReferralId;
	private Row rowReferralInfo;
	private Textbox txtReferralId;
	private Textbox txtReferralInfo;
	private Checkbox chkSubscriptionFormNumber;
	private Textbox txtSubscriptionFormNumber;
	private Groupbox grpbxSellingAgent;
	private Textbox txtSACode;
	private Textbox txtSAName;
	private Groupbox grpbxBranch;
	private Textbox txtBranchCode;
	private Textbox txtBranchName;
	private Label lblBranchId;
	private Label errSalesCode;
	private Label errReferralCode;
	private Label errBranchCode;
	
	private Vbox boxTransaction;
	private ListModelList modelList;
	private Grid gridTransactionDocuments;
	private Label lblTransactionDate;
	private DateboxRefined dtbTransactionDate;
	private Label errTransactionDate;
	/**
	 * Sales and branch ids are seeded from the transaction, replaced by the search callbacks, and
	 * salesId/salesBranchId may be overwritten again by validateSales before getArg copies them
	 * out.
	 */
	private UUID salesId;
	private UUID branchId;
	private UUID salesBranchId;
	private Label errTrxDocuments;
	/**
	 * Per-child argument maps built at the start of resubmit() and later attached to the
	 * confirmation arguments as "transactionDetails".
	 */
	private ArrayList<Map<String, Object>> transactionArg;
	
	/**
	 * Detail child windows created by addTransaction; each must carry a "controller" attribute
	 * holding a UTSubscriptionResubmitTransactionDetailComposer, because validate, resubmit and
	 * the date listener cast it.
	 */
	private ArrayList<Window> transactionDetailsGrid = new ArrayList<Window>();
	private static final String DATE_FORMAT_PATTERN = FormatterUtil.getDateFormat();
	private SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT_PATTERN);
	private short appType;
	/**
	 * Lookup codes that resubmit() passes to the risk-expiry lookups, one per lookup category.
	 */
	private String lookupCodeRiskExpired = "CRE_2";
	private String LookupCode = "CRE_1";
	
	@SuppressWarnings({ "unchecked", "raw"})
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// Engines are fetched from the Spring application context by bean name, so these names
		// must match the context configuration.
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
		TransactionEngine transactionEngine = (TransactionEngine)ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
		// Publishes this composer under "controller", the same key this class reads back from its
		// detail child windows.
		comp.setAttribute("controller", this, true);
		// The ZUL parent must be a MainWinUTTransactionSubscriptionRejected or this cast fails;
		// the parent is then handed this window.
		parent = (MainWinUTTransactionSubscriptionRejected) winUTSubscriptionResubmit.getParent();
		parent.setWinResubmit(winUTSubscriptionResubmit);
		
		Transaction transaction = (Transaction) arg.get("transaction");
		
		// get customers
		Customer customer = utReferenceLookupEngine.getCustomerById(transaction.getCustomerId());
		
		// check application type
		SysParam sysParamAppType = referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE);
		// The parameter value is parsed as a short; if it matches neither mode, appType stays at
		// its default of 0, no visibility is changed, and validateSales later returns false.
		if (Short.valueOf(sysParamAppType.getParamValue()) == ApplicationType.SELLINGAGENT.getCode()){
			appType = ApplicationType.SELLINGAGENT.getCode();
			
			// Selling-agent mode shows the date as a read-only label, hides the selling-agent
			// group, and exposes branch, sales and referral inputs prefilled from the
			// transaction's sales record.
			dtbTransactionDate.setVisible(false);
			lblTransactionDate.setVisible(true);
			
			grpbxSellingAgent.setVisible(false);
			grpbxBranch.setVisible(true);
			rowSalesCode.setVisible(true);
			rowSalesName.setVisible(true);
			rowReferralId.setVisible(true);
			rowReferralInfo.setVisible(true);
			
			Sales sales = referenceLookupEngine.getSalesById(transaction.getSalesId());
			txtSalesCode.setValue(sales.getSalesCode());
			txtSalesName.setValue(sales.getSalesName());
		} else if (Short.valueOf(sysParamAppType.getParamValue()) == ApplicationType.CUSTODIAN.getCode()){
			// Custodian mode shows an editable datebox and the selling-agent group, and hides the
			// branch, sales and referral inputs.
			appType = ApplicationType.CUSTODIAN.getCode();
			
			dtbTransactionDate.setVisible(true);
			lblTransactionDate.setVisible(false);
			
			grpbxSellingAgent.setVisible(true);
			grpbxBranch.setVisible(false);
			rowSalesCode.setVisible(false);
			rowSalesName.setVisible(false);
			rowReferralId.setVisible(false);
			rowReferralInfo.setVisible(false);
			
			SellingAgentEngine saEngine = (SellingAgentEngine)ContextHelper.getApplicationContext().getBean("sellingAgentEngine");
			SellingAgent sa = saEngine.getSellingAgentById(transaction.getSellingAgentId());
			txtSACode.setValue(sa.getSellingAgentCode());
			txtSAName.setValue(sa.getDisplayName());
		}
		
		// These steps run in both modes, so the datebox is always filled even while it is hidden;
		// validate and getArg read the date from it.
		dtbTransactionDate.setFormat(DATE_FORMAT_PATTERN);
		dtbTransactionDate.setValue(transaction.getTrxDate());
		lblCustomerCIF.setValue(customer.getCifBank());
		// Personal customers show the first name; every other customer type shows the company
		// name.
		if (customer.getCustomerType().equals(CustomerType.PERSONAL.getCode())){
			lblCustomerName.setValue(customer.getFirstName());
		} else {
			lblCustomerName.setValue(customer.getCompanyName());
		}
		
		InvestmentAccountExt invAcc = transactionEngine.getInvestmentAccountExt(transaction.getCustomerId(), transaction.getInvAccountId());
		lblInvestmentAccountNo.setValue(invAcc.getInvAccountNo());
		lblInvestmentAccountCurrency.setValue(invAcc.getCurrencyCode());
		
		salesId = transaction.getSalesId();
		salesBranchId = transaction.getSalesBranchId();
		txtReferralId.setValue(transaction.getReferralId());
		txtReferralInfo.setValue(transaction.getReferralInfo());
		Branch branch = referenceLookupEngine.getBranchById(transaction.getTrxBranchId());
		txtBranchCode.setValue(branch.getBranchCode());
		txtBranchName.setValue(branch.getBranchName());
		branchId = transaction.getTrxBranchId();
		lblBranchId.setValue(transaction.getTrxBranchId().toString());
		// The label text is formatted from the datebox value with the shared pattern, so label and
		// datebox agree.
		lblTransactionDate.setValue(dateFormat.format(dtbTransactionDate.getValue()));
		
		// Add Grid Transaction Documents Rejected
		List<TransactionDocument> trxDoc = transaction.getTransactionDocuments();	
		// Each rejected document becomes one grid row through the renderer below; the row layout
		// it builds is what validate and getArg rely on.
		modelList = new ListModelList(trxDoc);
		gridTransactionDocuments.setModel(modelList);
		gridTransactionDocuments.setRowRenderer(createGridRowRenderer());
		
		// Adds the first detail window, passing the "default" flag.
		addTransaction("default");
	}
	
	/**
	 * Each call adds another detail window inside boxTransaction and records it, so the number of
	 * calls equals the number of transaction details validated and submitted.
	 */
	public void addTransaction(String flag){
		HashMap<String, Object> map = new HashMap<String, Object>();
		Transaction transaction = (Transaction) arg.get("transaction");
		map.put("transaction", arg.get("transaction"));
		map.put("customerID", transaction.getCustomerId());
		map.put("invAccountID", transaction.getInvAccountId());
		map.put("AVMData", arg.get("AVMData"));
		map.put("trxID", arg.get("trxID"));
		map.put("flag", flag);
		
		// The child receives the transaction, customer and account ids, the AVMData and trxID
		// entries, and the given flag as its arguments.
		Component component = Executions.createComponents(ResourceHelper.getUtResource("zul.UTSubscriptionResubmitTransactionDetail"), boxTransaction, map);
		transactionDetailsGrid.add((Window)component);
	}
	
	/**
	 * Each row gets exactly two children in a fixed order: a checkbox first and a document-number
	 * textbox last; validate reads the first child and getArg reads the last.
	 */
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 6967794542766546732L;

			public void render(Row row, Object data)
					throws Exception {
				renderDataRow(row, (TransactionDocument) data);

			}
			
			private void renderDataRow(Row row, TransactionDocument transactionDocs)
					throws DraritorException {
				Checkbox cbDet = new Checkbox();
				// ZK requires ids to be unique within an ID space, so each document's lookup code
				// must differ from the others in the grid.
				cbDet.setId(transactionDocs.getLookupCode());
				cbDet.setValue(transactionDocs.getLookupDtlId().toString());
				cbDet.setLabel(transactionDocs.getLookupValue());
				// Checkboxes start checked; in selling-agent mode, unchecking any one of them
				// fails validate.
				cbDet.setChecked(true);
				cbDet.setParent(row);
				
				Textbox docNo = new Textbox();
				// Document numbers are capped at 30 characters by the textbox.
				docNo.setMaxlength(30);
				docNo.setParent(row);
				docNo.setValue(transactionDocs.getDocumentNo());
			}

		};

	}
	
    /**
     * Builds the argument map for the confirmation page from the transaction, the current ids and
     * the current field values; resubmit() adds "transactionDetails" to it.
     */
    public Map<String, Object> getArg() {
    	Map<String, Object> args = new HashMap<String, Object>();
    	Transaction transaction = (Transaction) arg.get("transaction");
    	
    	args.put("appType", appType);
    	
    	SellingAgentEngine saEngine = (SellingAgentEngine)ContextHelper.getApplicationContext().getBean("sellingAgentEngine");
    	// If the selling-agent lookup fails, a notification window opens but the map is still
    	// built and returned without a "sellingAgent" entry.
    	try {
			SellingAgent sa = saEngine.getSellingAgentById(transaction.getSellingAgentId());
			args.put("sellingAgent", sa);
		} catch (DraritorException je) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(je.getCode()));
			navigateTo(ResourceHelper.getUtResource("zul.Notify"), argError, winUTSubscriptionResubmit);
		}
    	
    	args.put("transaction", arg.get("transaction"));
    	args.put("trxID", arg.get("trxID"));
    	args.put("AVMData", arg.get("AVMData"));
    	args.put("customerID", transaction.getCustomerId());
    	args.put("invAccountID", transaction.getInvAccountId());
    	args.put("trxBranchID", branchId);
    	
    	args.put("salesID", salesId);
    	args.put("salesBranchID", salesBranchId);
    	args.put("lblCustomerRiskProfile", lblCustomerRiskProfile.getValue());
		args.put("lblCustomerCIF", lblCustomerCIF.getValue());
		args.put("lblCustomerName", lblCustomerName.getValue());
		args.put("lblInvestmentAccountNo", lblInvestmentAccountNo.getValue());
		args.put("lblInvestmentAccountCurrency", lblInvestmentAccountCurrency.getValue());
    	args.put("txtSalesCode", txtSalesCode.getValue());
		args.put("txtSalesName", txtSalesName.getValue());
		// Null referral values are passed as empty strings, so the confirmation page always
		// receives a string for both keys.
		if (txtReferralInfo.getValue()!=null){
			args.put("txtReferralInfo", txtReferralInfo.getValue());
		} else {
			args.put("txtReferralInfo","");
		}
		
		if (txtReferralId.getValue()!=null){
			args.put("txtReferralId", txtReferralId.getValue());
		} else {
			args.put("txtReferralId", "");
		}
		
		args.put("trxDate", dateFormat.format(dtbTransactionDate.getValue()));
		args.put("modelListTrxDocs", modelList);
		args.put("transactionDocuments", transaction.getTransactionDocuments());
		// Document numbers go in as txtbox0, txtbox1 and so on in row order; for example, three
		// rows give txtbox0 to txtbox2.
		List<Row> rows = gridTransactionDocuments.getRows().getChildren();
		Textbox txtbox;
		int id = 0;
		for (Row row : rows) {
			txtbox = (Textbox) row.getLastChild();
			args.put("txtbox"+id++, txtbox.getValue());
		}
		args.put("txtBranchCode", txtBranchCode.getValue());
		args.put("txtBranchName", txtBranchName.getValue());
        return args;
    }
	
	/**
	 * The form-number textbox is editable only while its checkbox is ticked.
	 */
	public void onClick$chkSubscriptionFormNumber(){
		if(chkSubscriptionFormNumber.isChecked()){
			txtSubscriptionFormNumber.setDisabled(false);
		}else{
			txtSubscriptionFormNumber.setDisabled(true);
		}
	}
	
	/**
	 * Collects every failure rather than stopping at the first, so all error labels are updated in
	 * one pass; the only early exit is the missing-detail case.
	 */
	public boolean validate() throws DraritorException{
		boolean check = true;
		if (appType==ApplicationType.SELLINGAGENT.getCode()){
			// check grid transaction documents
			List<Row> rows = gridTransactionDocuments.getRows().getChildren();
			// Stops at the first unchecked document and shows the error. While the boxes are
			// checked the error is hidden row by row, and with no rows the label is left as it
			// was.
			for (Row row : rows) {
				Checkbox checkbox = (Checkbox) row.getFirstChild();
				
				if (checkbox.isChecked()==false){
					check = false;
					errTrxDocuments.setVisible(true);
					break;
				}else{
					errTrxDocuments.setVisible(false);
				}
			}
			
			
			// check textbox SalesCode
			if (ComponentValidation.isEmptyTextbox(txtSalesCode, errSalesCode)){
				check = false;
			}
			
			// check textbox txtBranchCode
			if (ComponentValidation.isEmptyTextbox(txtBranchCode, errBranchCode)){
				check = false;
			}
		}
		// With no detail windows, validation stops at once with an alert and the date checks are
		// not run.
		if(transactionDetailsGrid.size() == 0){
			alert("No Transaction");
			return false;
		}
		// transaction date may not be more than 30 days back
		Calendar cal = Calendar.getInstance();
		// The limit keeps the current time of day. For example, at 10:00 the limit is 10:00 thirty
		// days earlier, so a date at midnight of that day compares earlier and fails.
		cal.add(Calendar.DAY_OF_MONTH, -30);
		Date limitDate = cal.getTime();
		
		// The date checks are exclusive and run in this order: empty, then future, then older than
		// the limit; only the first failing one sets the result.
		if (ComponentValidation.isEmptyDatebox(dtbTransactionDate, errTransactionDate)){
			check = false;
		} 
		else if (ComponentValidation.isFuture(dtbTransactionDate, errTransactionDate)){
			check = false;
		}
		else if ((dtbTransactionDate.getValue().compareTo(limitDate))<0) {
			check = false;
			errTransactionDate.setVisible(true);
		}
		
		// check isValid from each child
		for (Component c : transactionDetailsGrid) {
			UTSubscriptionResubmitTransactionDetailComposer composer = (UTSubscriptionResubmitTransactionDetailComposer)c.getAttribute("controller");
			// Each child's validate runs before it is combined with the result, so every child
			// shows its own errors even when an earlier check has already failed.
			boolean b = composer.validate(); 
			
			check = check && b;
		}
		
		return check;
	}

	public void onClick$btnBack(){
    	backTo(parent.getWinRejectedList(), winUTSubscriptionResubmit);
    }
	
	public void onClick$btnResubmit(Event e) throws DraritorException{
		AccountEngine accountEngine = (AccountEngine)ContextHelper.getApplicationContext().getBean("accountEngine");
		// Loads the customer from the "customerID" window argument; a missing customer leaves
		// citizenship at 0.
		Customer check = accountEngine.loadCustomerById((UUID)arg.get("customerID"));
		
		// tax account and form validation apply to WNI customers only
		Short citizenship = 0;
		if(check != null){
			citizenship = check.getCitizenship();
		}
		
		if(citizenship != null){
			// Only WNI customers must pass the tax-account check on the CIF and validate() before
			// resubmitting; every other citizenship, and a null one, goes straight to resubmit().
			if(citizenship == Citizenship.WNI.getCode()){
				if (CommonValidation.validateTaxAccount(lblCustomerCIF.getValue())){
					if(validate() == true){
						resubmit();
					}
				}
			}else{
				resubmit();
			}
		}else{
			resubmit();
		}
	}
	
	/**
	 * Pushes the master transaction date into each child before reading its arguments, so every
	 * map reflects the date currently in the datebox.
	 */
	private ArrayList<Map<String, Object>> retrieveTransactionDetailsArg() {
		ArrayList<Map<String, Object>> arg = new ArrayList<Map<String,Object>>();
		
		for (Component c : transactionDetailsGrid) {
			UTSubscriptionResubmitTransactionDetailComposer composer = (UTSubscriptionResubmitTransactionDetailComposer)c.getAttribute("controller");
			composer.setTransactionDate(dtbTransactionDate.getValue());
			arg.add(composer.getArg());
		}
		return arg;
	}
	
	@SuppressWarnings("unchecked")
	private boolean validateSales(ArrayList<Map<String, Object>> transaction) {
		if (appType==ApplicationType.SELLINGAGENT.getCode()){
			try {
				List<UUID> productTypes = new ArrayList<UUID>();
				// gather product type
				for (Map<String, Object> trxArg : transaction) {
					// The last non-null sales and sales-branch ids found across the children
					// replace the field values; the change persists and flows into getArg's
					// salesID and salesBranchID.
					UUID tempSalesId = (UUID)trxArg.get("salesId");
					if(tempSalesId!=null){
						salesId = tempSalesId;
					}
					UUID tempSalesBranchId = (UUID)trxArg.get("salesBranchId");
					if(tempSalesBranchId!=null){
						salesBranchId = tempSalesBranchId;
					}
					Product product = (Product)trxArg.get("product");
					// Product types are collected without duplicates; for example, three children
					// with two distinct types give a list of two.
					if (!productTypes.contains(product.getProductType())) {
						productTypes.add(product.getProductType());
					}
				}
				
				TransactionEngine trxEngine = (TransactionEngine)ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
				List<LookupDetail> certs = trxEngine.getRequiredCertification(productTypes, salesId);
				StringBuffer sb = null;
				String message = null;
				
				// Missing certifications take priority; expired ones are queried only when none
				// are missing. In both cases the values are joined with ", ", for example "A, B".
				if (certs.size() > 0) {
					for (LookupDetail cert : certs) {
						if (sb==null) {
							sb = new StringBuffer(cert.getLookupValue());
						} else {
							sb.append(", ").append(cert.getLookupValue());
						}
					}
					message = "msg.ut.subscription.create.missingcertificate";
				} else {
					certs = trxEngine.getExpiredCertification(productTypes, salesId);
					for (LookupDetail cert : certs) {
						if (sb==null) {
							sb = new StringBuffer(cert.getLookupValue());
						} else {
							sb.append(", ").append(cert.getLookupValue());
						}
					}
					message = "msg.ut.subscription.create.expiredcertificate";
				}
				
				if (sb!=null) {
					Messagebox.show(CommonFns.getLabel(message, new Object[]{sb.toString()}), CommonFns.getLabel("error.error"), Messagebox.OK, "z-msgbox z-msgbox-error");
					return false;
				}
			} catch (Exception e) {
				log.error(e.getMessage(), e);
				return false;
			} 
			return true;
		}
		if (appType==ApplicationType.CUSTODIAN.getCode()){
			return true;
		}
		return false;
	}
	
	//////////////////////////// Begin Action Listener ////////////////////////////
    public void onClick$btnSalesSearch(Event e) {
    	Map<String, Object> args = new HashMap<String, Object>();
		Sales sales = new Sales();
		args.put("caller",this);
		args.put("object",sales);
		args.put("for","sales");
		Component c = Executions.createComponents(ResourceHelper.getUtResource("zul.searchSales")
				, winUTSubscriptionResubmit, args);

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
    	// A selection without a sales id is ignored; otherwise the code, name, sales id and sales
    	// branch id are all replaced together.
    	if(sales.getSalesId() !=null){
	    	txtSalesCode.setValue(sales.getSalesCode());
			txtSalesName.setValue(sales.getSalesName());
			salesId = sales.getSalesId();
			salesBranchId = sales.getBranchId();
    	}
    }
    
    /**
     * Opens a modal referral search with this composer as the caller; the result comes back
     * through doAfterSelectReferral.
     */
    public void onClick$btnReferralSearch(Event e) {
    	Map<String, Object> args = new HashMap<String, Object>();
		Sales sales = new Sales();
		args.put("caller",this);
		args.put("object",sales);
		args.put("for","referral");
		Component c = Executions.createComponents(ResourceHelper.getUtResource("zul.searchReferral")
				, winUTSubscriptionResubmit, args);

		try {
			((Window) c).doModal();
		} catch (SuspendNotAllowedException e1) {
			log.error(e1.getMessage(), e1);
		} catch (InterruptedException e1) {
			log.error(e1.getMessage(), e1);
		}
    }
    
    @Override
    public void doAfterSelectReferral(Sales sales) {
    	// Applies the referral only when the selected record has a branch id, copying its sales
    	// code and name into the referral fields.
    	if(sales.getBranchId() != null){
	    	txtReferralId.setValue(sales.getSalesCode());
			txtReferralInfo.setValue(sales.getSalesName());
    	}
    }
    
    /**
     * Opens a modal branch search; the selection comes back through doAfterSelectBranch.
     */
    public void onClick$btnBranchSearch(Event e) {
    	Map<String, Object> args = new HashMap<String, Object>();
		Branch branch = new Branch();
		args.put("caller",this);
		args.put("object",branch);
		Component c = Executions.createComponents(ResourceHelper.getUtResource("zul.searchBranch")
				, winUTSubscriptionResubmit, args);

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
    	// A selection without a branch id is ignored; otherwise the code, name, branchId and the
    	// hidden id label are updated together.
    	if(branch.getBranchId() != null){
	    	txtBranchCode.setValue(branch.getBranchCode());
			txtBranchName.setValue(branch.getBranchName());
			branchId = branch.getBranchId();
			lblBranchId.setValue(branch.getBranchId().toString());
    	}
    }
    
    /**
     * On a date change, each child first gets the new date and only then recomputes its fee tier
     * and fee-type handling, since the tier depends on the date.
     */
    public void onChange$dtbTransactionDate(Event e){
    	for (Component c : transactionDetailsGrid) {
    		UTSubscriptionResubmitTransactionDetailComposer composer = (UTSubscriptionResubmitTransactionDetailComposer)c.getAttribute("controller");
			composer.setTransactionDate(dtbTransactionDate.getValue());
			composer.populateFeeTier();
			composer.onCheck$rgrFeeType();
		}
    }
    
    public ArrayList<Window> getTransactionDetails() {
    	return this.transactionDetailsGrid;
    }

    /**
     * Gate order: child arguments, sales certification, risk-profile expiry, then holiday, cut-off
     * and offering period; each failure shows a message and returns before the confirmation page
     * opens.
     */
    public void resubmit(){
    	try {
    		transactionArg = retrieveTransactionDetailsArg();
			if (validateSales(transactionArg)){
	    		// Pengecekan expired date
				ReferenceLookupDAO lookupDAO = (ReferenceLookupDAO)ContextHelper.getApplicationContext().getBean("ReferenceLookupDAO");
				ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
				LookupDetail lookupDetail = referenceLookupEngine.getLookupByCategoryAndCode(LookupCategory.CUSTOMER_RISK_EXPIRED, LookupCode);
				LookupDetail lookupDetailRiskExpired = referenceLookupEngine.getLookupByCategoryAndCode(LookupCategory.CRP_EXPIRY_DATE, lookupCodeRiskExpired);
				// Without the expiry-days lookup, the resubmission stops with the inactive
				// risk-profile message.
				if (lookupDetailRiskExpired==null){
					showInformationDialog(CommonFns.getLabel("msg.ut.bispar.riskprofile.inactive"));
					return;
				} else {
					CustomerRiskProfileHistory riskProfileHistory = lookupDAO.getRiskProfileIssuedDateById((UUID)this.arg.get("customerID"));
					
					CustomerEngine customerEngine = (CustomerEngine)ContextHelper.getApplicationContext().getBean("customerEngine");
					Customer cust = customerEngine.getCustomerById((UUID)this.arg.get("customerID"));
					String cifBank ="";
					if (cust != null){
						cifBank = cust.getCifBank();
					}
					
					// The expiry check runs only when the customer has a risk-profile history and
					// the enabling lookup value is "1". The expiry date is the issued date plus
					// the configured day count, for example 365 days.
					if(riskProfileHistory!=null){
						String lookupValue = lookupDetail.getLookupValue();
						String lookupValueRiskExpired = lookupDetailRiskExpired.getLookupValue();
						String message="";
						log.info("============ lookup risk profile expired"+lookupDetailRiskExpired.getLookupValue());
						Date expired;
						Date issuedDateYear = DateUtil.getDateOnly(riskProfileHistory==null?null:riskProfileHistory.getIssuedDate());
						Date now = DateUtil.getDateOnly(new Date());
						if (lookupValue !=null && lookupValue.equals("1")){ // risk profile expiry check is enabled
							expired = DateUtil.addDays(issuedDateYear, Integer.valueOf(lookupValueRiskExpired)!=null? Integer.valueOf(lookupValueRiskExpired):0);
							
							if (DateUtil.isAfter(expired, now)){
								message = CommonFns.getLabel("msg.ut.subscription.create.riskprofileexpired", new Object[]{cifBank});
								showInformationDialog(message);
								return;
							}
						}
					} 
					
				}
				BusinessUtil businessUtil = (BusinessUtil)ContextHelper.getApplicationContext().getBean("BusinessUtil");
				// The holiday and cut-off checks use the date entered in the datebox, not the
				// system date.
				Date today = dtbTransactionDate.getValue();
				
				StringBuffer sbHoliday = null;
				StringBuffer sbDailyCutOff = null;
				StringBuffer sbBackDatedOffering = null;
				// Each product is checked against all three rules independently, and the product
				// names for each rule are joined with ", ".
				for (Map<String, Object> trxArg : transactionArg) {
					Product product = (Product)trxArg.get("product");
					Date cutoff= product.getDailyCutOffTime();
					
					if(businessUtil.isHoliday(today, product.getProductType())){
						if (sbHoliday == null) {
							sbHoliday = new StringBuffer(product.getProductName());
						} else {
							sbHoliday.append(", ").append(product.getProductName());
						}
					}
					if (DateUtil.isAfterTime(cutoff, today)) {
						if (sbDailyCutOff == null) {
							sbDailyCutOff = new StringBuffer(product.getProductName());
						} else {
							sbDailyCutOff.append(", ").append(product.getProductName());
						}
					}
					// The offering-period rule applies only in custodian mode and only to products
					// whose offer-period flag is Yes.
					if (appType ==ApplicationType.CUSTODIAN.getCode()){
						if (product.getOfferPeriodFlag()==BooleanStatus.Yes.getCode()){
							if (DateUtil.isAfter(product.getEndOfferDate(), today) || DateUtil.isAfter(today, product.getStartOfferDate())){
								if (sbBackDatedOffering == null) {
									sbBackDatedOffering = new StringBuffer(product.getProductName());
								} else {
									sbBackDatedOffering.append(", ").append(product.getProductName());
								}
							}
						}
					}
				}
					
				// Only one message is shown, chosen in priority order: holiday, then cut-off, then
				// offering period.
				if (sbHoliday!=null){
					try {
							Messagebox.show(CommonFns.getLabel("msg.ut.subscription.create.holiday",
									new Object[]{sbHoliday.toString()}), CommonFns.getLabel("error.error"), Messagebox.OK, "z-msgbox z-msgbox-error");
						return;
					} 
					catch (InterruptedException e1) { 
						log.error(e1.getMessage(), e1);
						return;
					}
					
				}else if(sbDailyCutOff !=null){
					try {
						Messagebox.show(CommonFns.getLabel("msg.ut.subscription.create.cutoffexceeded",
								new Object[]{sbDailyCutOff.toString()}), CommonFns.getLabel("error.error"), Messagebox.OK, "z-msgbox z-msgbox-error");
						return;
					} catch (InterruptedException e1) {
						log.error(e1.getMessage(), e1);
						return;
					}
				} else if (sbBackDatedOffering != null){
					try {
						Messagebox.show(CommonFns.getLabel("msg.ut.subscription.create.beyondofferingperiod",
								new Object[]{sbBackDatedOffering.toString()}), CommonFns.getLabel("error.error"), Messagebox.OK, "z-msgbox z-msgbox-error");
						return;
					} catch (InterruptedException e1) {
						log.error(e1.getMessage(), e1);
						return;
					}
				}
				
				// The confirmation page receives getArg() plus the per-child maps, and it opens
				// from this window.
				Map<String, Object> arg = getArg();
				arg.put("transactionDetails", transactionArg);
				navigateTo(ResourceHelper.getUtResource("zul.utTransactionSubscriptionConfirmRejected"), arg, self);
			}
    	} catch (DraritorException e) {
    		log.error(e.getMessage(), e);
    	}
    }
	
}
