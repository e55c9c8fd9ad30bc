/*
 * Runs the subscription entry page: it sets up the transaction date, the branch and sales fields
 * for the application type passed in arg, a checklist grid of documents, and one or more embedded
 * transaction-detail windows. Each detail window's composer is reached through its "controller"
 * attribute and gets the header transaction date pushed into it on creation, on date change and
 * before its arguments are read. Validation checks the header fields first and then every detail.
 * Submit then collects the detail arguments, checks sales certification, holiday, daily cut-off
 * and offer period per product, and only when all pass navigates to the confirm page with getArg()
 * plus the details. appType must be set in doAfterCompose before validate, validateSales or submit
 * run, since all three branch on it.
 */
package draritor.avantrade.ut.web.transaction.subscription.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowTransaction;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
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

/**
 * Implements the sales and branch selection callbacks so the search popups opened with "caller"
 * set to this composer can hand back the chosen record.
 */
public class UTSubscriptionCreateComposer extends CommonComposer implements
                UTCommonSelectSalesInterface, UTCommonSelectBranchInterface {

        private static final long               serialVersionUID                     = 620049754164098697L;

        private static final Logger             log                                  = LogManager
                                                                                             .getLogger(UTSubscriptionCreateComposer.class);

        private Window                          winUTSubscriptionCreate;

        /**
         * Cast from the window's parent in doAfterCompose; it is used to register this window and
         * to return to the account window on Back.
         */
        private AbstractMainWindowTransaction   parent;

        private Label                           lblCustomerCIF;
        private Label                           lblCustomerName;
        private Label                           lblInvestmentAccountNo;
        private Label                           lblInvestmentAccountCurrency;
        private Label                           lblCustomerRiskProfile;

        private Textbox                         txtSalesCode;
        private Textbox                         txtSalesName;
        private Row                             rowSalesCode;
        private Row                             rowSalesName;
        private Row                             rowReferralId;
        private Row                             rowReferralInfo;
        private Textbox                         txtReferralId;
        private Textbox                         txtReferralInfo;
        /**
         * Checking this box enables txtSubscriptionFormNumber and unchecking disables it, via
         * onClick$chkSubscriptionFormNumber.
         */
        private Checkbox                        chkSubscriptionFormNumber;
        private Textbox                         txtSubscriptionFormNumber;

        private Groupbox                        grpbxSellingAgent;
        private Groupbox                        grpbxBranch;
        private Textbox                         txtBranchCode;
        private Textbox                         txtBranchName;

        /**
         * Text copy of branchId, kept in step with it wherever branchId is assigned.
         */
        private Label                           lblBranchId;

        private Label                           errSalesCode;
        private Label                           errReferralCode;
        private Label                           errBranchCode;

        private Vbox                            boxTransaction;

        private ListModelList                   modelList;
        private Grid                            gridTransactionDocuments;
        private Label                           lblTransactionDate;
        private DateboxRefined                  dtbTransactionDate;

        /**
         * Set only by doAfterSelectSales and null until a sales person is picked; validateSales
         * passes it to the certification lookups.
         */
        private UUID                            salesId;
        private UUID                            branchId;
        /**
         * Branch of the picked sales person, forwarded unchanged to the confirm page as
         * "salesBranchID".
         */
        private UUID                            salesBranchId;

        private Label                           errTransactionDate;

        /**
         * Detail argument maps built by submit, one per detail window in the order the windows
         * were added.
         */
        private ArrayList<Map<String, Object>>  transactionArg;

        /**
         * One window per added transaction, appended by addTransaction and never removed in this
         * class; validate, retrieveTransactionDetailsArg and onChange$dtbTransactionDate all walk
         * it in this order.
         */
        private ArrayList<Window>               transactionDetailsGrid               = new ArrayList<>();
        List<LookupDetail>                      transactionDocuments                 = new ArrayList<LookupDetail>();

        /**
         * Unboxed from arg in doAfterCompose; compared against ApplicationType codes to choose
         * which fields show and which checks run.
         */
        private short                           appType;
        /**
         * One formatter per instance. It shows today's date in the label and formats
         * the transaction date passed on to the confirm page.
         */
        private SimpleDateFormat sdf = new SimpleDateFormat(
                        FormatterUtil.getDateFormat());
        @Override
        public void doAfterCompose(Component comp) throws Exception {
                // Must run first so the wired components and arg are available to the steps below.
                super.doAfterCompose(comp);
                ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
                                .getApplicationContext().getBean(
                                                "ReferenceLookupEngine");
                comp.setAttribute("controller", this, true);

                // The parent must be an AbstractMainWindowTransaction or this cast throws;
                // registering the window lets the parent know the current transaction window.
                parent = (AbstractMainWindowTransaction) winUTSubscriptionCreate
                                .getParent();
                parent.setWinTransaction(winUTSubscriptionCreate);
                
                Date now = new Date();
                // Label and datebox both start at the current date and time; the label is shown
                // for selling agents and the datebox for custodians, but getArg and the checks
                // always read the datebox.
                lblTransactionDate.setValue(sdf.format(now));
                dtbTransactionDate.setValue(now);
                dtbTransactionDate.setFormat(FormatterUtil.getDateFormat());
                
                // Throws NullPointerException if the caller put no "appType" into arg, because the
                // Short is unboxed.
                appType = (Short) arg.get("appType");

                // Selling agents get a read-only date (the hidden datebox keeps today's value),
                // the branch group and the sales and referral rows; the branch is prefilled but
                // can be changed through the branch search.
                if (appType == ApplicationType.SELLINGAGENT.getCode()) {
                        dtbTransactionDate.setVisible(false);
                        lblTransactionDate.setVisible(true);
                        grpbxSellingAgent.setVisible(false);
                        grpbxBranch.setVisible(true);
                        rowSalesCode.setVisible(true);
                        rowSalesName.setVisible(true);
                        rowReferralId.setVisible(true);
                        rowReferralInfo.setVisible(true);

                        BranchEngine branchEngine = (BranchEngine) ContextHelper
                                        .getApplicationContext().getBean("branchEngine");
                        // The default branch is the one tied to the logged-in principal's context
                        // id; both application types load it the same way.
                        Branch branch = branchEngine
                                        .loadBranchDetail(SecurityContextHelper
                                                        .getAuthenticatedPrincipal().getContextId());

                        txtBranchCode.setValue(branch.getBranchCode());
                        txtBranchName.setValue(branch.getBranchName());
                        branchId = branch.getBranchId();
                        lblBranchId.setValue(branch.getBranchId().toString());

                } else if (appType == ApplicationType.CUSTODIAN.getCode()) {
                        dtbTransactionDate.setVisible(true);
                        lblTransactionDate.setVisible(false);
                        grpbxSellingAgent.setVisible(true);
                        grpbxBranch.setVisible(false);
                        rowSalesCode.setVisible(false);
                        rowSalesName.setVisible(false);
                        rowReferralId.setVisible(false);
                        rowReferralInfo.setVisible(false);

                        BranchEngine branchEngine = (BranchEngine) ContextHelper
                                        .getApplicationContext().getBean("branchEngine");
                        Branch branch = branchEngine
                                        .loadBranchDetail(SecurityContextHelper
                                                        .getAuthenticatedPrincipal().getContextId());

                        txtBranchCode.setValue(branch.getBranchCode());
                        txtBranchName.setValue(branch.getBranchName());
                        branchId = branch.getBranchId();
                        lblBranchId.setValue(branch.getBranchId().toString());
                }

                transactionDocuments = referenceLookupEngine.getLookupByCategory(LookupCategory.UT_SUBS_DOC_CHECKLIST);

                modelList = new ListModelList(transactionDocuments);
                gridTransactionDocuments.setModel(modelList);
                // The renderer puts a checkbox first and a textbox last in each row, which is the
                // child order getArg relies on.
                gridTransactionDocuments.setRowRenderer(createGridRowRenderer());

                // Starts the page with one detail window, so validate's "No Transaction" check
                // passes unless the list is replaced through setTransactionDetails.
                addTransaction();
        }

        /**
         * Renders one checklist row per LookupDetail of the model set in doAfterCompose.
         */
        protected SerializableRowRenderer createGridRowRenderer() {
                return new SerializableRowRenderer() {
                        private static final long serialVersionUID = 2120917945363049385L;

                        public void render(Row row, Object data) throws Exception {
                                renderDataRow(row, (LookupDetail) data);
                        }

                        private void renderDataRow(Row row, LookupDetail transactionDocs)
                                        throws DraritorException {
                                Checkbox cbDet = new Checkbox();
                                // The lookup code becomes the checkbox id, so codes must be unique
                                // within the window's ID space or ZK rejects the duplicate id.
                                cbDet.setId(transactionDocs.getLookupCode());
                                // The checkbox value carries the lookup detail id as text; its
                                // label shows the lookup value.
                                cbDet.setValue(transactionDocs.getLookupDtlId().toString());
                                cbDet.setLabel(transactionDocs.getLookupValue());

                                cbDet.setParent(row);

                                Textbox docNo = new Textbox();
                                // Document number input limited to 30 characters.
                                docNo.setMaxlength(30);
                                docNo.setParent(row);

                        }
                };
        }

        /**
         * Get every needed inputed and selected value in this page
         */
        public Map<String, Object> getArg() {
                // Builds a flat map for the confirm page, mixing pass-through values from arg,
                // label and textbox contents, the checklist rows and the chosen ids.
                Map<String, Object> args = new HashMap<String, Object>();

                args.put("appType", appType);
                
                args.put("sellingAgent", arg.get("sellingAgent"));
                
                args.put("customerID", arg.get("customerID"));
                args.put("invAccountID", arg.get("invAccountID"));
                args.put("trxBranchID", branchId);

                args.put("lblCustomerCIF", lblCustomerCIF.getValue());
                args.put("lblCustomerName", lblCustomerName.getValue());
                args.put("lblInvestmentAccountNo", lblInvestmentAccountNo.getValue());
                args.put("lblInvestmentAccountCurrency",
                                lblInvestmentAccountCurrency.getValue());
                args.put("lblCustomerRiskProfile", lblCustomerRiskProfile.getValue());

                // Referral fields fall back to an empty string so the confirm page never receives
                // null for them.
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

                // Each rendered row adds an indexed pair of keys. For example, three checklist
                // entries give lookupvalue0..lookupvalue2 and txtbox0..txtbox2, in row order, each
                // pair holding the checkbox label and the typed document number.
                List<Row> rows = gridTransactionDocuments.getRows().getChildren();

                int id = 0;
                for (Row row : rows) {
                        Checkbox chk = (Checkbox) row.getFirstChild();
                        Textbox txtbox = (Textbox) row.getLastChild();

                        args.put("lookupvalue" + id, chk.getLabel());
                        args.put("txtbox" + id, txtbox.getValue());
                        id++;
                }

                args.put("txtSalesCode", txtSalesCode.getValue());
                args.put("txtSalesName", txtSalesName.getValue());
                args.put("salesID", salesId);
                args.put("salesBranchID", salesBranchId);
                args.put("txtBranchCode", txtBranchCode.getValue());
                args.put("txtBranchName", txtBranchName.getValue());

                // Formats the datebox value with sdf; validate rejects an empty date before submit
                // reaches this call.
                args.put("transactionDate", sdf.format(dtbTransactionDate.getValue()));

                return args;
        }

        /**
         * Creates a new detail page inside boxTransaction, passing the customer and investment
         * account ids from this page's arg. It records the window and gives its composer the
         * current header date. The created root must be a Window whose "controller" attribute is a
         * UTSubscriptionCreateTransactionDetailComposer, or the casts throw.
         */
        public void addTransaction() {
            HashMap<String, Object> map=new HashMap<>();
            map.put("customerID", arg.get("customerID"));
            map.put("invAccountID", arg.get("invAccountID"));
            Component component = Executions.createComponents(ResourceHelper
                            .getUtResource("zul.UTSubscriptionCreateTransactionDetail"),
                            boxTransaction, map);

            transactionDetailsGrid.add((Window) component);
            UTSubscriptionCreateTransactionDetailComposer composer = (UTSubscriptionCreateTransactionDetailComposer) component
                             .getAttribute("controller");
            
             composer.setTransactionDate(dtbTransactionDate.getValue());
        }

        public void onClick$btnAddTransaction() {
                addTransaction();
        }

        /**
         * WNI customers must also pass CommonValidation.validateTaxAccount on the CIF label.
         * Because of &&, the tax check runs only after validate() succeeds.
         */
        public void onClick$btnSubmit(Event e) throws DraritorException {
            // WNI customers additionally need a valid tax account
            AccountEngine accountEngine = (AccountEngine) ContextHelper
                            .getApplicationContext().getBean("accountEngine");
            
            Customer check = accountEngine.loadCustomerById((UUID) arg.get("customerID"));
            // Starts at 0 so that a missing customer falls to the plain validate() branch;
            // citizenship becomes null only if the loaded customer returns null.
            Short citizenship = 0;
            if(check != null) citizenship = check.getCitizenship();
                            
            if(citizenship != null &&  citizenship == Citizenship.WNI.getCode()){
                if (validate() && CommonValidation.validateTaxAccount(lblCustomerCIF.getValue())) {
                    submit();
                }    
            } else{
                if (validate()) {
                        submit();
                }    
            }
            
        }

        /**
         * Returns from this window to the account window held by the parent.
         */
        public void onClick$btnBack() {
                backTo(parent.getWinAccount(), winUTSubscriptionCreate);
        }

        public void onClick$chkSubscriptionFormNumber() {
                if (chkSubscriptionFormNumber.isChecked()) {
                        txtSubscriptionFormNumber.setDisabled(false);
                } else {
                        txtSubscriptionFormNumber.setDisabled(true);
                }
        }

        /**
         * Accumulates failures in check instead of returning early, so every error label is shown
         * at once. The exception is an empty detail list, which alerts and returns immediately.
         */
        public boolean validate() throws DraritorException {
                boolean check = true;

                if (appType == ApplicationType.SELLINGAGENT.getCode()) {
                		if (ComponentValidation.isEmptyTextbox(txtSalesCode, errSalesCode)) {
                            check = false;
                        }
                            
                        if (ComponentValidation.isEmptyTextbox(txtBranchCode, errBranchCode)) {
                                check = false;
                        }
                }
                
                if (transactionDetailsGrid.size() == 0) {
                    alert("No Transaction");
                    return false;
                }
            
                // The limit is exactly 30 days before the current moment, including the time of
                // day. For example, a datebox holding midnight of the day 30 days back compares
                // below the limit and fails.
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.DATE, -30);
                Date limitDate = cal.getTime();
                
                if (ComponentValidation.isEmptyDatebox(dtbTransactionDate,
                                errTransactionDate)) {
                        check = false;
                } else if(ComponentValidation.isFuture(dtbTransactionDate, errTransactionDate)){
                    check = false;
                } else if(dtbTransactionDate.getValue().compareTo(limitDate) < 0){
                    check = false;
                    // Only makes the error label visible; its text is not set here.
                    errTransactionDate.setVisible(true);
                }
                
                // Every detail composer is validated even after an earlier failure, because b is
                // computed before being combined, so each detail shows its own errors.
                for (Component c : transactionDetailsGrid) {
                        UTSubscriptionCreateTransactionDetailComposer composer = (UTSubscriptionCreateTransactionDetailComposer) c
                                        .getAttribute("controller");
                        boolean b = composer.validate();
                        check = (check && b);
                }
                return check;
        }

    /**
     * For selling agents, collects the distinct product types of the details and asks the engine
     * for missing certifications of the chosen sales person; only if none are missing does it
     * check for expired ones. Any hit shows an error listing the certifications and fails.
     * Custodians always pass, and any other appType always fails.
     */
    private boolean validateSales(ArrayList<Map<String, Object>> transaction) {
        if (appType == ApplicationType.SELLINGAGENT.getCode()) {
    		try {
		    	List<UUID> productTypes = new ArrayList<>();
		    	for (Map<String, Object> trxArg : transaction) {
		    		Product product = (Product)trxArg.get("product");
		    		// Keeps each product type once. For example, three details over two types
		    		// produce a two-element list.
		    		if(!productTypes.contains(product.getProductType())) {
		    			productTypes.add(product.getProductType());	
		    		}
				}
		    	
		    	TransactionEngine trxEngine = (TransactionEngine) ContextHelper
						.getApplicationContext().getBean("UTTransactionEngine");
		    	List<LookupDetail> certs = trxEngine.getRequiredCertification(productTypes, salesId);
		    	// Certification names are joined with ", ", so certifications A and B yield "A, B"
		    	// in the message; sb stays null when the returned list is empty.
		    	StringBuffer sb = null;
		    	String message = null;
		    	if(certs.size() > 0) {
		    		for (LookupDetail cert : certs) {
		    			if(sb == null)
		    				sb = new StringBuffer(cert.getLookupValue());
		    			else
		    				sb.append(", ").append(cert.getLookupValue());
					}
		    		message = "msg.ut.subscription.create.missingcertificate";
		    	} else {
		    		certs = trxEngine.getExpiredCertification(productTypes, salesId);
		    		for (LookupDetail cert : certs) {
		    			if(sb == null)
		    				sb = new StringBuffer(cert.getLookupValue());
		    			else
		    				sb.append(", ").append(cert.getLookupValue());
					}
		    		message = "msg.ut.subscription.create.expiredcertificate";
		    	}
		    	
				if(sb != null) {
						Messagebox.show(CommonFns.getLabel(message, new Object[]{sb.toString()}),
	                            CommonFns.getLabel("error.error"), Messagebox.OK,
	                            "z-msgbox z-msgbox-error");
			    	return false;
				}
			    return true;
			} catch (Exception e) {
					log.error(e.getMessage(), e);
					return false;
			}
        } else if(appType == ApplicationType.CUSTODIAN.getCode()) {
        	return true;
        } else {
        	return false;
        }
    }

        
        /**
         * Replaces the whole list of detail windows that validate and submit walk.
         */
        public void setTransactionDetails(ArrayList<Window> transactionDetails) {
                this.transactionDetailsGrid = transactionDetails;
        }

        public ArrayList<Window> getTransactionDetails() {
                return transactionDetailsGrid;
        }

        /**
         * Pushes the header date into each detail before reading its arguments, so every detail
         * map reflects the current header date.
         */
        private ArrayList<Map<String, Object>> retrieveTransactionDetailsArg() {
                ArrayList<Map<String, Object>> arg = new ArrayList<>();
                for (Component c : transactionDetailsGrid) {
                        UTSubscriptionCreateTransactionDetailComposer composer = (UTSubscriptionCreateTransactionDetailComposer) c
                                        .getAttribute("controller");
                        composer.setTransactionDate(dtbTransactionDate.getValue());
                        arg.add(composer.getArg());
                }
                return arg;
        }
        
        /**
         * When the header date changes, every detail gets the new date and then recomputes its fee
         * tiers and fee-type state, in that order.
         */
        public void onChange$dtbTransactionDate(Event e){
            for (Component c : transactionDetailsGrid) {
                UTSubscriptionCreateTransactionDetailComposer composer = (UTSubscriptionCreateTransactionDetailComposer) c
                                .getAttribute("controller");
                composer.setTransactionDate(dtbTransactionDate.getValue());
                composer.populateFeeTier();
                composer.onCheck$rgrFeeType();
                
            }
        }

        /**
         * Opens the sales search as a modal child of this window with "caller" set to this
         * composer, so the chosen record comes back through doAfterSelectSales. "for" tells the
         * popup which purpose it serves.
         */
        public void onClick$btnSalesSearch(Event e) {
                Map<String, Object> args = new HashMap<String, Object>();
                Sales sales = new Sales();
                args.put("caller", this);
                args.put("object", sales);
                args.put("for", "sales");

                Component c = Executions.createComponents(
                                ResourceHelper.getUtResource("zul.searchSales"),
                                winUTSubscriptionCreate, args);

                // doModal failures are only logged; the page stays as it was.
                try {
                        ((Window) c).doModal();
                } catch (SuspendNotAllowedException e1) {
                        log.error(e1.getMessage(), e1);
                } catch (InterruptedException e1) {
                        log.error(e1.getMessage(), e1);
                }
        }

        /**
         * Same as the sales search but with "for" set to "referral" and a separate page; the
         * result comes back through doAfterSelectReferral.
         */
        public void onClick$btnReferralSearch(Event e) {
                Map<String, Object> args = new HashMap<String, Object>();
                Sales sales = new Sales();
                args.put("caller", this);
                args.put("object", sales);
                args.put("for", "referral");

                Component c = Executions.createComponents(
                                ResourceHelper.getUtResource("zul.searchReferral"),
                                winUTSubscriptionCreate, args);

                try {
                        ((Window) c).doModal();
                } catch (SuspendNotAllowedException e1) {
                        log.error(e1.getMessage(), e1);
                } catch (InterruptedException e1) {
                        log.error(e1.getMessage(), e1);
                }
        }

        /**
         * Place all object that use after load value from sales Search
         */

        @Override
        public void doAfterSelectSales(Sales sales) {
                // A Sales with a null id is ignored, leaving the previous selection in place.
                if (sales.getSalesId() != null) {
                        txtSalesCode.setValue(sales.getSalesCode());
                        txtSalesName.setValue(sales.getSalesName());
                        salesId = sales.getSalesId(); 
                        salesBranchId = sales.getBranchId();
                }
        }

        @Override
        public void doAfterSelectReferral(Sales sales) {
                // Only the referral code and name text are filled; no referral id is kept for
                // getArg.
                if (sales.getSalesId() != null) {
                        txtReferralId.setValue(sales.getSalesCode());
                        txtReferralInfo.setValue(sales.getSalesName());
                }
        }

        /**
         * Opens the branch search modally with this composer as caller; the selection returns
         * through doAfterSelectBranch.
         */
        public void onClick$btnBranchSearch(Event e) {
                Map<String, Object> args = new HashMap<String, Object>();
                Branch branch = new Branch();
                args.put("caller", this);
                args.put("object", branch);

                Component c = Executions.createComponents(
                                ResourceHelper.getUtResource("zul.searchBranch"),
                                winUTSubscriptionCreate, args);

                try {
                        ((Window) c).doModal();
                } catch (SuspendNotAllowedException e1) {
                        log.error(e1.getMessage(), e1);
                } catch (InterruptedException e1) {
                        log.error(e1.getMessage(), e1);
                }
        }

        /**
         * Place all object that use after load value from branch Search
         */

        @Override
        public void doAfterSelectBranch(Branch branch) {
                // A branch with a null id is ignored; otherwise the code, the name, branchId and
                // its label copy are all updated together.
                if (branch.getBranchId() != null) {
                        txtBranchCode.setValue(branch.getBranchCode());
                        txtBranchName.setValue(branch.getBranchName());
                        branchId = branch.getBranchId();

                        lblBranchId.setValue(branch.getBranchId().toString());
                }
        }

    /**
     * Runs after validation. It gathers the detail arguments, requires validateSales to pass, then
     * checks every product against the chosen date. Only the first failing category in the order
     * holiday, cut-off, offer period is reported. For example, if product X falls on a holiday and
     * product Y is past cut-off, only the holiday message naming X is shown. Navigation happens
     * only when all three lists stay empty.
     */
    public void submit() {

        // check daily cut off time and holiday for every product
        try {
                
            transactionArg = retrieveTransactionDetailsArg();
            if (validateSales(transactionArg)) {
                BusinessUtil businessUtil = (BusinessUtil) ContextHelper
                                .getApplicationContext().getBean("BusinessUtil");
                // The chosen transaction date, not the system date, is what each product is
                // checked against.
                Date today = dtbTransactionDate.getValue();
                StringBuffer sbHoliday = null;
                StringBuffer sbDailyCutOff = null;
                StringBuffer sbBackDatedOffering = null;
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

                    // Products for which DateUtil.isAfterTime(cutoff, today) holds are named in
                    // the cut-off message.
                    if (DateUtil.isAfterTime(cutoff, today)) {
                        if (sbDailyCutOff == null) {
                            sbDailyCutOff = new StringBuffer(product.getProductName());
                        } else {
                            sbDailyCutOff.append(", ").append(product.getProductName());
                        }
                    }

                    // Checked only for custodians and only for products whose offer period flag is
                    // Yes, using the end and start offer dates against the chosen date.
                    if (appType == ApplicationType.CUSTODIAN.getCode()
                                            && product.getOfferPeriodFlag() == BooleanStatus.Yes
                                                            .getCode()
                                            && (DateUtil.isAfter(product.getEndOfferDate(), today)
                                                            || DateUtil.isAfter(today,
                                                                            product.getStartOfferDate()))) {
                        if (sbBackDatedOffering == null) {
                            sbBackDatedOffering = new StringBuffer(product
                                            .getProductName());
                        } else {
                            sbBackDatedOffering.append(", ").append(
                                            product.getProductName());
                        }
                    }
                }
                if (sbHoliday != null) {
                    try {
                        Messagebox.show(CommonFns.getLabel(
                                        "msg.ut.subscription.create.holiday",
                                        new Object[] { sbHoliday.toString() }), CommonFns
                                        .getLabel("error.error"), Messagebox.OK,
                                        "z-msgbox z-msgbox-error");
                    } catch (InterruptedException e1) {
                        log.error(e1.getMessage(), e1);
                    }
                } else if (sbDailyCutOff != null) {
                    try {
                        Messagebox.show(CommonFns.getLabel(
                                        "msg.ut.subscription.create.cutoffexceeded",
                                        new Object[] { sbDailyCutOff.toString() }), CommonFns
                                        .getLabel("error.error"), Messagebox.OK,
                                        "z-msgbox z-msgbox-error");
                    } catch (InterruptedException e1) {
                        log.error(e1.getMessage(), e1);
                    }
                } else if (sbBackDatedOffering != null) {
                    try {
                        Messagebox.show(CommonFns.getLabel(
                                        "msg.ut.subscription.create.beyondofferingperiod",
                                        new Object[] { sbBackDatedOffering.toString() }),
                                        CommonFns.getLabel("error.error"), Messagebox.OK,
                                        "z-msgbox z-msgbox-error");
                    } catch (InterruptedException e1) {
                        log.error(e1.getMessage(), e1);
                    }
                } else {
                    // This local map shadows the arg field; getArg() still reads the field for its
                    // pass-through values.
                    Map<String, Object> arg = getArg();
                    arg.put("transactionDetails", transactionArg);
                        navigateTo(ResourceHelper
                                        .getUtResource("zul.UTSubscriptionConfirm"), arg,
                                        self);
                }
            }
        } catch (DraritorException e2) {
            log.error(e2.getMessage(), e2);
        }
    }

}
