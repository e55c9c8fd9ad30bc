/*
 * Drives the window that creates unit-trust switching orders. On composition it reads the
 * application type passed in by the caller, shows either the selling-agent fields (fixed date,
 * sales, referral, branch) or the custodian fields (editable date, selling-agent group), prefills
 * the branch of the logged-in context, loads the document checklist grid and opens a first
 * transaction detail window. Each detail is a child window whose
 * UTSwitchingCreateTransactionDetailComposer is reached through its "controller" attribute; this
 * composer pushes date and branch changes down to every detail and collects their argument maps on
 * submit. Submission runs field validation, minimum switch-in and cut-off checks, sales
 * certification, holiday, issue date, NAV and available-unit checks, then opens the confirmation
 * page with the merged arguments. The sales, referral and branch searches open modal windows that
 * report back through the doAfterSelect callbacks.
 */
package draritor.avantrade.ut.web.transaction.switching.controller;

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
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.Sales;
import draritor.avantrade.foundation.model.engine.BranchEngine;
import draritor.avantrade.foundation.model.engine.BusinessUtil;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.constant.RedemptionType;
import draritor.avantrade.ut.model.domain.FundPrice;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.ProductAvailableUnit;
import draritor.avantrade.ut.model.engine.FundPriceEngine;
import draritor.avantrade.ut.model.engine.TransactionEngine;
import draritor.avantrade.ut.web.common.controller.UTCommonSelectBranchInterface;
import draritor.avantrade.ut.web.common.controller.UTCommonSelectSalesInterface;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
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
 * Composer for the switching transaction create window.
 */
public class UTSwitchingCreateComposer extends CommonComposer implements UTCommonSelectSalesInterface,UTCommonSelectBranchInterface{

	

	private static final long serialVersionUID = 6263419985349272656L;
	/**
	 * Main transaction window hosting this one, taken from the window's parent at composition; the
	 * back button returns to its account window.
	 */
	private AbstractMainWindowTransaction parent;
	private org.zkoss.zul.Window winUTSwitchingCreate;  
	
	//Overview
	private Label lblCustomerCIF;
	private Label lblCustomerName;
	private Label lblInvestmentAccountNo;
	private Label lblInvestmentAccountCurrency;
	
	//Sales
	private Textbox txtSalesCode;
	private Textbox txtSalesName;	
	private Row rowSalesCode;
	private Row rowSalesName;
	private Row rowReferralId;
	private Row rowReferralInfo;
	private Textbox txtReferralId;
	private Textbox txtReferralInfo;
	private Groupbox grpbxSellingAgent;
	
	//Branch
	private Groupbox grpbxBranch;
	private Textbox txtBranchCode;
	private Textbox txtBranchName;
	private Label lblBranchId;
	
	private Vbox vbxCreateTransactionDetail;

	
	private Label lblTransactionDate;
	private DateboxRefined dtbTransactionDate;
	private Label errTransactionDate;
	
	/**
	 * Chosen sales; stays null until doAfterSelectSales runs, and is passed both to the
	 * certification checks and to the confirmation arguments.
	 */
	private UUID salesId;
	/**
	 * Transaction branch; starts as the logged-in context's branch for either known application
	 * type and is replaced by a branch search result.
	 */
	private UUID branchId;
	/**
	 * Branch of the chosen sales, copied from the search result and only forwarded through getArg.
	 */
	private UUID salesBranchId;
	private Label errReferralCode;
	
	private Label errSalesCodeEmpty;
	private Label errBranchCodeEmpty;
	
	/**
	 * Detail windows in creation order; validation, argument collection, date changes and branch
	 * changes all walk this list.
	 */
	private ArrayList<Window> transactionDetail = new ArrayList<Window>();
	
	private Grid gridTransactionDocuments;
	/**
	 * Detail argument maps gathered by the last submit, one per detail window, in the same order
	 * as the list above.
	 */
	private ArrayList<Map<String,Object>> transactionArg;
	List<LookupDetail> transactionDocuments = new ArrayList<LookupDetail>();
	
	private static final Logger logger = LogManager.getLogger ( UTSwitchingCreateComposer.class );		
	private ListModelList modelList;
	/**
	 * Running counter handed to each new detail as its "index"; it only grows, so removed details
	 * leave gaps.
	 */
	private int i = 0;
	
	/**
	 * Application type read from the caller's arguments; it selects which fields show and which
	 * validations apply.
	 */
	private short appType;
	private SimpleDateFormat sdf = new SimpleDateFormat( FormatterUtil.getDateFormat() );
	
	private Label errCommonError;
	private SimpleDateFormat sdfTime = new SimpleDateFormat( FormatterUtil.getTimeFormat() );
	
	/**
	 * Wires the window to its host, fills date and branch defaults by application type, binds the
	 * checklist grid and adds the first detail. Must run before any handler, since every later
	 * method reads appType, the branch fields and the detail list set here.
	 */
	@Override	
	public void doAfterCompose ( Component comp ) throws Exception {
		super.doAfterCompose ( comp );
		ReferenceLookupEngine referenceLookupEngine = 
		   ( ReferenceLookupEngine ) ContextHelper.getApplicationContext().getBean( "ReferenceLookupEngine" );
		// Stores this composer under "controller", the same attribute name this class reads back
		// from the detail windows.
		comp.setAttribute ( "controller", this, true );
		parent = (AbstractMainWindowTransaction) winUTSwitchingCreate.getParent();
		parent.setWinTransaction(winUTSwitchingCreate);
		Date now = new Date ();
		// The cast unboxes a Short, so a caller that omits "appType" gets a NullPointerException
		// here.
		appType = (Short) arg.get("appType");
		// The label and the datebox both start at today; only one of them is shown, but getArg,
		// addTransaction and the submit checks always read the datebox, so a selling-agent order
		// keeps today's date.
		lblTransactionDate.setValue(sdf.format(now));
		dtbTransactionDate.setValue(now);
		dtbTransactionDate.setFormat(FormatterUtil.getDateFormat());
		
		// Selling agents see a fixed date and must pick sales and branch; custodians edit the date
		// and use the selling-agent group. For any other type neither block runs and branchId
		// stays null.
		if ( appType == ApplicationType.SELLINGAGENT.getCode()) {
			lblTransactionDate.setVisible(true);
			dtbTransactionDate.setVisible(false);
			grpbxSellingAgent.setVisible(false);
			grpbxBranch.setVisible(true);
			rowSalesCode.setVisible(true);
			rowSalesName.setVisible(true);
			rowReferralId.setVisible(true);
			rowReferralInfo.setVisible(true);
			BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");
			Branch branch = branchEngine.loadBranchDetail(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
			txtBranchCode.setValue(branch.getBranchCode());
			txtBranchName.setValue(branch.getBranchName());
			branchId = branch.getBranchId();
			lblBranchId.setValue(branch.getBranchId().toString());
		}
		else if (appType == ApplicationType.CUSTODIAN.getCode()) {
			dtbTransactionDate.setVisible(true);
			lblTransactionDate.setVisible(false);
			grpbxSellingAgent.setVisible(true);
			grpbxBranch.setVisible(false);
			rowSalesCode.setVisible(false);
			rowSalesName.setVisible(false);
			rowReferralId.setVisible(false);
			rowReferralInfo.setVisible(false);
			BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");
			Branch branch = branchEngine.loadBranchDetail(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
			txtBranchCode.setValue(branch.getBranchCode());
			txtBranchName.setValue(branch.getBranchName());
			branchId = branch.getBranchId();
			lblBranchId.setValue(branch.getBranchId().toString());
		}
		
		// The checklist entries come from the switching document lookup category; each becomes one
		// grid row through the renderer below.
		transactionDocuments = referenceLookupEngine.getLookupByCategory(LookupCategory.UT_SWI_DOC_CHECKLIST);
		modelList = new ListModelList(transactionDocuments);
		gridTransactionDocuments.setModel(modelList);
		gridTransactionDocuments.setRowRenderer(createGridRowRenderer());
		
		
		hideErrorLabels ();
		addTransaction();
	}

	// Helper
	
	
	protected SerializableRowRenderer createGridRowRenderer () {
		// Renders every checklist lookup entry as one grid row holding a checkbox and a document
		// number textbox.
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -3700596414604592540L;

			@Override
			public void render ( Row row, Object data ) throws Exception {
				renderDataRow ( row, ( LookupDetail ) data );							
			}

			/**
			 * @param row : Row
			 * @param transactionDocs : LookupDetail
			 * @throws DraritorException
			 */
			private void renderDataRow ( Row row, LookupDetail transactionDocs ) throws DraritorException {			
				// Checkbox first and textbox last is the order getArg relies on when it reads rows
				// by first and last child. The checkbox id is the lookup code, its value the
				// lookup detail id and its label the lookup text.
				Checkbox cbDet = new Checkbox();				
				cbDet.setId(transactionDocs.getLookupCode());
				cbDet.setValue(transactionDocs.getLookupDtlId().toString());
				cbDet.setLabel(transactionDocs.getLookupValue());
				cbDet.setParent(row);
				
				
				Textbox docNo = new Textbox();
				// Document numbers are limited to 30 characters.
				docNo.setMaxlength(30);
				docNo.setParent(row);
				
			}
			
		};					
	}
	
	/**
	 * Clears only the sales and branch empty-field errors; the date and common error labels keep
	 * whatever state the page gave them.
	 */
	private void hideErrorLabels() {
		
		errSalesCodeEmpty.setVisible(false);			
		errBranchCodeEmpty.setVisible(false);
			
	}
	
	
	
	/**
	 * Builds the argument map for the confirmation page from the caller's arguments, the chosen
	 * sales and branch, the visible labels and the checklist grid. The submit handler adds the
	 * detail maps under "transactionDetails" before navigating.
	 */
	public Map<String, Object> getArg () {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put ( "appType", appType );
		 if (arg.get ( "sellingAgent" ) != null) {
			 args.put ( "sellingAgent", arg.get ( "sellingAgent" ) );
		 }
		
		args.put ( "customerID", arg.get ( "customerID" ) );
		args.put ( "invAccountID", arg.get ( "invAccountID" ) );
		args.put ( "trxBranchID", branchId );
		args.put ( "salesID", salesId );
		args.put ( "salesBranchID", salesBranchId );
		args.put ( "customerCIF", lblCustomerCIF.getValue ( ) );
		args.put ( "customerName", lblCustomerName.getValue ( ) );
		args.put ( "investmentAccountNo", lblInvestmentAccountNo.getValue ( ) );
		args.put ( "investmentAccountCurrency", lblInvestmentAccountCurrency.getValue ( ) );
		// Formats the datebox value; submit only calls this after doValidate has rejected an empty
		// date.
		args.put ( "transactionDate", sdf.format(dtbTransactionDate.getValue()) );
		args.put ( "salesCode", txtSalesCode.getValue() );
		args.put ( "salesName",  txtSalesName.getValue() );
		args.put ( "branchCode", txtBranchCode.getValue ( ) );
		args.put ( "branchName", txtBranchName.getValue ( ) );
		
		// Referral fields become "" when null, so the confirmation page always finds both keys.
		if (txtReferralInfo.getValue() != null) {
			args.put( "txtReferralInfo" , txtReferralInfo.getValue() );
		}
		else {
			args.put( "txtReferralInfo" , "");
		}
		
		if (txtReferralId.getValue() != null) {
			args.put( "txtReferralId" , txtReferralId.getValue());
		}
		else {
			args.put( "txtReferralId" , "");
		}
		
		args.put ( "modelListTrxDocs" , modelList );
		args.put ( "transactionDocuments", transactionDocuments );
		
		// Rows are numbered by position: a checklist of three entries yields lookupvalue0 to
		// lookupvalue2 and txtbox0 to txtbox2. Only the checkbox label and the typed number are
		// copied, not whether the box is ticked.
		List<Row> rows = gridTransactionDocuments.getRows().getChildren();
		Checkbox chk;
		Textbox txtbox;
		int id = 0;
		
		for(Row row:rows){
			 chk = (Checkbox) row.getFirstChild();
			 txtbox = (Textbox) row.getLastChild();
			 args.put("lookupvalue" + id, chk.getLabel());
			 args.put("txtbox" + id++, txtbox.getValue());
			}

		return args;
	}

	/**
	 * Creates one more detail window under the detail box and records it. The counter is raised
	 * first, so the detail made at composition gets index 1. The detail receives the account,
	 * customer, current datebox value and application type.
	 */
	public void addTransaction() {
		i++;
	   	HashMap<String, Object> map = new HashMap<String, Object> ( );
		map.put("index", i);
		map.put("invAccountID", arg.get("invAccountID"));
		map.put("customerID", arg.get("customerID"));
		map.put("transactionDate", dtbTransactionDate.getValue());
		map.put("appType", appType);
		
		Component component = Executions.createComponents 
				( ResourceHelper.getUtResource ( "zul.utSwitchingCreateTransactionDetail" ), vbxCreateTransactionDetail, map );
	
		transactionDetail.add((Window) component);
	}
	
	
	/**
	 * Returns true when the chosen sales may sell every product type being switched out. For
	 * selling agents it gathers the distinct types of each detail's "product" (two details with
	 * the same type give one entry), then asks the engine for missing certifications and, only
	 * when none are missing, for expired ones; any names found are listed in an error box.
	 * Custodians always pass. An exception is logged and the method returns false, as it does for
	 * any other application type.
	 */
	private boolean validateSales(ArrayList<Map<String,Object>> transaction) {
		if ( appType == ApplicationType.SELLINGAGENT.getCode() ) {
			try {
				List<UUID> productTypes = new ArrayList<UUID>();
				for (Map<String, Object> trxArg : transaction) {
					Product productUtama = (Product) trxArg.get ( "product" );
					if (! productTypes.contains(productUtama.getProductType()) ) {
						productTypes.add(productUtama.getProductType());
					}
				}
				
				TransactionEngine trxEngine = ( TransactionEngine ) ContextHelper.getApplicationContext().getBean ( "UTTransactionEngine" );
				List<LookupDetail> certs = trxEngine.getRequiredCertification(productTypes, salesId);
				StringBuffer sb = null;
				String message = null;
				if (certs.size() > 0) {
					for (LookupDetail cert : certs) {
						if (sb ==null){
							sb = new StringBuffer(cert.getLookupValue());
						} else {
							sb.append(", ").append(cert.getLookupValue());
						}
					}
					message = "msg.ut.switching.create.missingcertificate";
				}
				else {
					certs = trxEngine.getExpiredCertification(productTypes, salesId);
					for (LookupDetail cert : certs) {
						if (sb ==null){
							sb = new StringBuffer(cert.getLookupValue());
						} else {
							sb.append(", ").append(cert.getLookupValue());
						}
					}
					message = "msg.ut.switching.create.expiredcertificate";
				}
				if (sb != null) {
					Messagebox.show ( CommonFns.getLabel ( message , new Object[] {sb.toString()} ), 
							CommonFns.getLabel ( "error.error" ),
							Messagebox.OK, Messagebox.ERROR );
					return false;
				}
				return true;
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			}
			
		} else if ( appType == ApplicationType.CUSTODIAN.getCode() ) {
			return true;
		}
		return false;
	}
	
  	/**
  	 * Runs every check and records the result in a flag instead of returning early, so all error
  	 * labels get updated in one pass; the only early exit is an empty detail list.
  	 */
  	public boolean doValidate()  throws  DraritorException{
  		
  		
  		boolean flag = true;	
  		if ( appType == ApplicationType.SELLINGAGENT.getCode() ) {
  			// Sales code and branch code are required only for selling agents, whose form shows
  			// those fields.
  			if (ComponentValidation.isEmptyTextbox (txtSalesCode , errSalesCodeEmpty)) {
				flag = false;
			}
  			
  			
  			if (ComponentValidation.isEmptyTextbox (txtBranchCode, errBranchCodeEmpty)) {
  				flag = false;
  			}
  			
  			
			
  		}
  		
  	  	if (transactionDetail.size ( ) == 0 ) {
	  		alert ( "No Transaction Detail" );
	  		return false;
		}
  	  	
  	  	// The future-date check runs only when a date is present, so an empty date shows just one
  	  	// error.
  	  	if ( ComponentValidation.isEmptyDatebox ( dtbTransactionDate , errTransactionDate ) ) {
			flag = false;
		}else if(ComponentValidation.isFuture ( dtbTransactionDate, errTransactionDate )){
			flag = false;
		}
  	  	for ( Component c : transactionDetail ){
  	  		UTSwitchingCreateTransactionDetailComposer composer = (UTSwitchingCreateTransactionDetailComposer)c.getAttribute("controller");
 			// Each detail's doValidate is called before the flag is combined, so every detail
 			// shows its own errors even after an earlier one has failed.
 			boolean tdvalid = composer.doValidate();
 			flag = flag && tdvalid;
 		}
  		return flag;
	}
  	
	
  	/**
  	 * Returns the live list itself, the same one getTransactionDetail returns.
  	 */
  	public ArrayList<Window> getTransactionDetails() {
  		return transactionDetail;
  	}
  	
  	/**
  	 * Produces one map per detail window, in list order, by calling each detail composer's getArg;
  	 * the submit handler reads keys such as "product", "productID", "orderUnit" and
  	 * "switchingType" from these maps.
  	 */
  	private ArrayList<Map<String,Object>> retrieveTransactionDetailsArg ( ) throws DraritorException {  	
  		logger.debug("masuk rertrieve gan");		
		ArrayList<Map<String,Object>> transactionArg = new ArrayList<Map<String,Object>>();
  		for ( Component c : transactionDetail ) {  
  			UTSwitchingCreateTransactionDetailComposer composer = (UTSwitchingCreateTransactionDetailComposer)c.getAttribute("controller");
  			
  			transactionArg.add(composer.getArg());
  		} 
		return transactionArg;  	
  	}
  	
  	/**
  	 * Replaces the list that validation, submit and the date and branch handlers iterate.
  	 */
  	public void setTransactionDetails (ArrayList<Window> transactionDetail ) {
  		this.transactionDetail = transactionDetail;
  	}
  	
  	public ArrayList<Window> getTransactionDetail(){
  		return this.transactionDetail;
  	}
  	
  	public void onClick$btnAddTransaction(){
		addTransaction();
  	}
  	
  	/**
  	 * Opens the sales search as a modal child, passing this composer as "caller" so the result
  	 * comes back through doAfterSelectSales; "for" set to "sales" separates it from the referral
  	 * search. Failures to go modal are logged only.
  	 */
  	public void onClick$btnSalesSearch(Event e) {
  		final Map<String, Object> args = new HashMap<String, Object> ( );
		final Sales sales = new Sales ( );
		args.put ( "caller", this);
		args.put ( "object", sales);
		args.put ( "for", "sales");
		
		Component c = Executions.createComponents(ResourceHelper.getUtResource("zul.searchSales"), winUTSwitchingCreate , args );
		try {
			( ( Window ) c ).doModal ( );
		} catch (SuspendNotAllowedException e1) {
			logger.error(e1.getMessage(), e1);
		} catch (InterruptedException e1) {
			logger.error(e1.getMessage(), e1);
		}
		
  	}
  	
  	/**
  	 * A result without a sales id leaves the previous selection untouched; otherwise code, name,
  	 * id and the sales' own branch are stored.
  	 */
  	@Override
  	public void doAfterSelectSales(Sales sales){	
		if(sales.getSalesId()!=null){
			txtSalesCode.setValue(sales.getSalesCode());
			txtSalesName.setValue(sales.getSalesName());
			salesId = sales.getSalesId();
			salesBranchId = sales.getBranchId();
		}
	}
  	
  	/**
  	 * Same modal search pattern as the sales search, with its own page and "for" set to
  	 * "referral"; the result arrives through doAfterSelectReferral.
  	 */
  	public void onClick$btnReferralSearch(Event e) {
  		final Map<String, Object> args = new HashMap<String, Object> ( );
		final Sales sales = new Sales ( );
		args.put ( "caller", this);
		args.put ( "object", sales);
		args.put ( "for", "referral");
		
		Component c = Executions.createComponents(ResourceHelper.getUtResource("zul.searchReferral"), winUTSwitchingCreate , args );
		try {
			( ( Window ) c ).doModal ( );
		} catch (SuspendNotAllowedException e1) {
			logger.error(e1.getMessage(), e1);
		} catch (InterruptedException e1) {
			logger.error(e1.getMessage(), e1);
		}
  	}
  	
  	
  	/**
  	 * Accepts the result only when its branch id is set, and keeps just its code and name in the
  	 * referral textboxes; no referral id field is kept.
  	 */
  	@Override
  	public void doAfterSelectReferral(Sales sales){	
  		if(sales.getBranchId()!=null){
  			txtReferralId.setValue(sales.getSalesCode());
  			txtReferralInfo.setValue(sales.getSalesName());
  		}
  	}

  	/**
  	 * Opens the branch search modally with this composer as caller; the result arrives through
  	 * doAfterSelectBranch.
  	 */
  	public void onClick$btnBranchSearch(Event e) {
  		final Map<String, Object> args = new HashMap<String, Object> ( );
		final Branch branch = new Branch ( );
		args.put ( "caller", this);
		args.put ( "object", branch);
		
		Component c = Executions.createComponents(ResourceHelper.getUtResource("zul.searchBranch"), winUTSwitchingCreate , args );
		c.invalidate();
		try {
			( ( Window ) c ).doModal ( );
		} catch (SuspendNotAllowedException e1) {
			logger.error(e1.getMessage(), e1);
		} catch (InterruptedException e1) {
			logger.error(e1.getMessage(), e1);
		}
  	}
  	
	/**
	 * Stores a branch that has an id. When its id differs from the one held as text in
	 * lblBranchId, the label is updated and each detail reloads product types for the account, so
	 * reselecting the same branch triggers no reload.
	 */
	@Override
	public void doAfterSelectBranch(Branch branch ){
		if(branch.getBranchId()!=null){
			txtBranchCode.setValue(branch.getBranchCode());
			txtBranchName.setValue(branch.getBranchName());
			branchId = branch.getBranchId();
			if ( lblBranchId.getValue().compareTo(branchId.toString()) != 0) {
				lblBranchId.setValue(branch.getBranchId().toString());
				for ( Component c : transactionDetail ) {  
		  			UTSwitchingCreateTransactionDetailComposer composer = (UTSwitchingCreateTransactionDetailComposer)c.getAttribute("controller");
		  			composer.getProductTypes((UUID) arg.get("invAccountID"));
				}
			}
		}
	}

	/**
	 * Returns to the host's account window and leaves this window.
	 */
	public void onClick$btnCreateBack(Event e ) {
		this.backTo(parent.getWinAccount(), winUTSwitchingCreate);
	}
 	

	/**
	 * Submits in stages, each of which can stop with a message: form validation, the minimum
	 * switch-in amount per detail, cut-off time per product, sales certification, then holiday,
	 * issue date, cut-off, available units and NAV per detail. Only when all of these pass does it
	 * navigate to confirmation.
	 */
	public void onClick$btnCreateSubmit(Event e ) throws Exception{
		if ( doValidate() ) {
			try {
				// In each detail map "productID" is the product switched out and "productID2" the
				// product switched in; the first detail below its minimum stops submission.
				transactionArg = retrieveTransactionDetailsArg();
				for (Map<String,Object> map : transactionArg) {
					if(isSwitchInAmountGreaterThanMinimumTopUp(
							(UUID) map.get("productID"), 
							(UUID) map.get("productID2"), 
							(BigDecimal) map.get("orderUnit"), 
							(UUID) arg.get("invAccountID"),					
							(BigDecimal) map.get("feeAmountForValidate")))
					{
						errCommonError.setVisible(true);
						errCommonError.setValue(CommonFns.getLabel("msg.ut.transaction.switching.minsubs.validation"));
						return;
					}
				}
				String productName1 = "";
				String productName2 = "";
				String cutoffTimeProductSwitchfrom = "";
				String cutoffTimeProductSwitchTo = "";
	  
				String cutOffTimePattern = FormatterUtil.getTimeFormat();  
				Date now = new Date ( ) ;
				
				logger.debug("sebelum loop size:" + transactionArg.size());
				// The cut-off times of both products are checked for each detail in turn, and the
				// first product past its cut-off stops submission. doValidate guarantees at
				// least one detail, so the loop always runs.
				for (Map<String, Object> trxArg : transactionArg) {
					Product product = (Product) trxArg.get ( "product" );
					
					cutoffTimeProductSwitchfrom = (String) trxArg.get ("cutOffTime");
					cutoffTimeProductSwitchTo = (String) trxArg.get ("cutOfftime2");
					productName1 = product.getProductName();
					productName2 = (String) trxArg.get ("productName2");
					
					logger.debug("===========sebelum submit cut off switching from: " + cutoffTimeProductSwitchfrom);
					logger.debug("===========sebelum submit cut off switching to: " + cutoffTimeProductSwitchTo);
					
					if(isSwitchingAfterCutOffTime(now, cutoffTimeProductSwitchfrom, cutOffTimePattern)){
						errCommonError.setVisible(true);
						errCommonError.setValue("Product " + productName1 + " already reached Cut Off Time");
						return;
					}
					
					if(isSwitchingAfterCutOffTime(now, cutoffTimeProductSwitchTo, cutOffTimePattern)){
						errCommonError.setVisible(true);
						errCommonError.setValue("Product " + productName2 + " already reached Cut Off Time");
						return;
					}
				} 
				
				if ( validateSales(transactionArg) ) {
						// Engines are fetched only after certification passes, since the remaining
						// checks all need them.
						BusinessUtil businessUtil = (BusinessUtil) ContextHelper.getApplicationContext().getBean("BusinessUtil");
						FundPriceEngine fundPriceEngine = (FundPriceEngine) ContextHelper.getApplicationContext().getBean("FundPriceEngine");
						Date date = dtbTransactionDate.getValue();
						StringBuffer sbHoliday = null;
						
						StringBuffer sb = null;
						StringBuilder sbIssuedDate = null;
						StringBuilder sbNoNAV = null;
						
						// Remaining units per switched-out product, summed over all details so
						// that several details drawing on the same product are checked together.
						// Example: 100 units available, one detail switches 60 units and another
						// 50, leaving -10, so the product is listed as insufficient.
						Map<UUID, ProductAvailableUnit> productMap = new HashMap<UUID, ProductAvailableUnit> ( );
						
						for (Map<String, Object> trxArg : transactionArg) {
							Product product = (Product) trxArg.get ( "product" );
							Product product2 = (Product) trxArg.get ( "product2" );
							Date cutoff = product.getDailyCutOffTime();
							// The holiday check covers both the switched-out and the switched-in
							// product type on the chosen date.
							if (businessUtil.isHoliday(date, product.getProductType())) {
								if (sbHoliday ==null){
									sbHoliday = new StringBuffer(product.getProductName());
								} else {
									sbHoliday.append(", ").append(product.getProductName());
								}
							}
							
							if (businessUtil.isHoliday(date, product2.getProductType())) {
								if (sbHoliday ==null){
									sbHoliday = new StringBuffer(product2.getProductName());
								} else {
									sbHoliday.append(", ").append(product2.getProductName());
								}
							}
							
							if (DateUtil.isAfter(date, product.getIssueDate())) {
								if (sbIssuedDate ==null){
									sbIssuedDate = new StringBuilder(product.getProductName());
								} else {
									sbIssuedDate.append(", ").append(product.getProductName());
								}
							}
							
							if (DateUtil.isAfter(date, product2.getIssueDate())) {
								if (sbIssuedDate ==null){
									sbIssuedDate = new StringBuilder(product2.getProductName());
								} else {
									sbIssuedDate.append(", ").append(product2.getProductName());
								}
							}
							
							// The daily cut-off comparison uses only the switched-out product.
							if (DateUtil.isAfterTime(cutoff, date)) {
								if (sb ==null){
									sb = new StringBuffer(product.getProductName());
								} else {
									sb.append(", ").append(product.getProductName());
								}
							}
							
							// A missing fund price is looked up only for a date other than now,
							// and it produces a warning rather than a stop.
							if (! DateUtil.isEqual(date, now)) {
								if (null == fundPriceEngine.getFundPriceByProductAndDate(product.getProductId() , date )) {
									if (sbNoNAV ==null){
										sbNoNAV = new StringBuilder(product.getProductName());
									} else {
										sbNoNAV.append(", ").append(product.getProductName());
									}
								}
							}
							
							// The entry is seeded with the available units from the first detail
							// that uses the product; later details subtract from the running
							// figure.
							if (! productMap.containsKey(product.getProductId()) ) {
								ProductAvailableUnit prodUnit = new ProductAvailableUnit  ( );
								prodUnit.setProductName(product.getProductName());
								prodUnit.setAvailableUnit((BigDecimal)trxArg.get ( "availableUnit"));
								productMap.put((UUID)trxArg.get ( "productID" ), prodUnit);
							}
							
							ProductAvailableUnit prodUnit = productMap.get(product.getProductId() );
							BigDecimal availableUnit = prodUnit.getAvailableUnit();
							
							if(Short.valueOf(trxArg.get("switchingType").toString()) == RedemptionType.Redemption_All.getCode())
							{
								availableUnit = availableUnit.subtract((BigDecimal)trxArg.get ( "orderUnit"));
							}
							else if(Short.valueOf(trxArg.get("switchingType").toString()) == RedemptionType.Partial_By_Unit.getCode()) {
								availableUnit = availableUnit.subtract((BigDecimal)trxArg.get ( "orderUnit"));
							}
							else if(Short.valueOf(trxArg.get("switchingType").toString()) == RedemptionType.Partial_By_Amount.getCode()) {
								// Switching by amount is turned into indicative units with the
								// product's unit decimals and rounding. Example: value 1,000,000
								// at NAV 1,250.5 with 4 decimals gives 799.6801 units.
								BigDecimal swiValue = (BigDecimal) trxArg.get("switchingByValue");
								BigDecimal nav = (BigDecimal) trxArg.get("NAVAsOfValue");
								int productscale = product.getUnitDecimal().shortValue();
								RoundingMode roundingModeUnit = FormatterUtil.getRoundingMode(product.getUnitRounding());
								BigDecimal indicativeOrderUnit = swiValue.divide(nav, productscale, roundingModeUnit);
								availableUnit = availableUnit.subtract(indicativeOrderUnit);
							}
							
							prodUnit.setAvailableUnit(availableUnit);
							
							productMap.put(product.getProductId(), prodUnit);
							
						}
						StringBuilder sbSwi = null;
						// Any product whose running units fell below zero is named on its own line
						// in the insufficient-units message.
						if (productMap.keySet().size() > 0) {
							for (UUID productId : productMap.keySet()) {
								ProductAvailableUnit prodUnit = productMap.get(productId);
								if (prodUnit.getAvailableUnit().compareTo(BigDecimal.ZERO) < 0) {
									if (sbSwi == null) {
										sbSwi = new StringBuilder();
									}
									sbSwi.append("\n");
									sbSwi.append(prodUnit.getProductName());
								}
							}
						}
						// Messages are checked in a fixed order: holiday, then issue date, then
						// cut-off, then insufficient units. Only the first one that applies is
						// shown, and each of them stops submission.
						if (sbHoliday != null) {
							try {
								Messagebox.show ( CommonFns.getLabel ( "msg.ut.switching.create.holiday" , new Object[] {sbHoliday.toString()} ), 
										CommonFns.getLabel ( "error.error" ),
										Messagebox.OK, Messagebox.ERROR );
								return;
							} catch (InterruptedException e1) {
								logger.error(e1.getMessage(), e1);
								return;
							}
						}
						if (sbIssuedDate != null) {
							try {
								Messagebox.show ( CommonFns.getLabel ( "msg.ut.switching.create.holiday" , new Object[] {sbIssuedDate.toString()} ), 
										CommonFns.getLabel ( "error.error" ),
										Messagebox.OK, Messagebox.ERROR );
								return;
							}catch (InterruptedException ie) {
								logger.error(ie.getMessage(), ie);
								return;
							}
						}
						if (sb == null) {
							if (sbSwi == null) {
								// The no-NAV warning is shown but does not stop navigation to the
								// confirmation page.
								if (sbNoNAV != null) {
									try {
										Messagebox.show ( CommonFns.getLabel ( "msg.ut.redemption.create.nonav" , new Object[] {sbNoNAV.toString()} ), 
												CommonFns.getLabel ( "common.warning" ),
												Messagebox.OK, Messagebox.INFORMATION );
									}catch (InterruptedException ie) {
										logger.error(ie.getMessage(), ie);
									}
								}
								// The confirmation page receives the header arguments plus the
								// list of detail maps under "transactionDetails".
								Map<String, Object> args = getArg ( );
								args.put("transactionDetails", transactionArg);
								navigateTo(ResourceHelper.getUtResource ( "zul.utSwitchingConfirm" ), args, self);
							}
							else {
								try {
									Messagebox.show ( CommonFns.getLabel ( "msg.ut.redemption.create.availableunitnotsufficient" , new Object[] {sbSwi.toString()} ), 
											CommonFns.getLabel ( "error.error" ),
											Messagebox.OK, Messagebox.ERROR );
									return;
								} catch (InterruptedException e1) {
									logger.error(e1.getMessage(), e1);
									return;
								}
							}
						}
						else {
							try {
								Messagebox.show ( CommonFns.getLabel ( "msg.ut.switching.create.cutoffexceeded" , new Object[] {sb.toString()} ), 
										CommonFns.getLabel ( "error.error" ),
										Messagebox.OK, Messagebox.ERROR );
								return;
							} catch (InterruptedException e1) {
								logger.error(e1.getMessage(), e1);
								return;
							}
						}
					}
				
			} catch (DraritorException e2) {
				// A DraritorException while collecting or checking details is only logged; the window
				// stays open with no message.
				logger.error( e2.getMessage() ,e2 );
			}
		}
	}
	

  	/**
  	 * Pushes the new date to every detail, reruns its first control and refreshes its NAV. An
  	 * exception from firstControl is logged so the remaining details still update and still
  	 * refresh NAV.
  	 */
  	public void onChange$dtbTransactionDate(Event e){
  		for ( Component c : transactionDetail ){
  			UTSwitchingCreateTransactionDetailComposer composer = (UTSwitchingCreateTransactionDetailComposer)c.getAttribute("controller");
 			composer.setTransactionDate(dtbTransactionDate.getValue());
 			try {
				composer.firstControl();
			} catch (Exception e1) {
				logger.error(e1.getMessage(), e1);
			}
 			composer.refreshNAV();
 		}
  	}
  	
	/**
	 * Places the time of day of cutOffTimeStr, parsed with cutOffTimePattern, on the calendar day
	 * of approveDateTime and reports whether approveDateTime is strictly later. Example with
	 * pattern HH:mm and cut-off "14:00": 14:00:01 that day gives true, while exactly 14:00:00.000
	 * gives false. A null or unparseable string throws, and the submit handler does not catch it
	 * because it catches only DraritorException.
	 */
	public static boolean isSwitchingAfterCutOffTime(Date approveDateTime, String cutOffTimeStr, String cutOffTimePattern) throws Exception
    {
		String dateOnlyPattern = "yyyyMMdd";
        String timeOnlyPattern = "HHmmss" + ".SSSS";
		String dateTimePattern = dateOnlyPattern + timeOnlyPattern;
		SimpleDateFormat	dateTimeFormat = new SimpleDateFormat(dateTimePattern);
		SimpleDateFormat	dateOnlyFormat = new SimpleDateFormat(dateOnlyPattern);
		SimpleDateFormat	timeOnlyFormat = new SimpleDateFormat(timeOnlyPattern);
        SimpleDateFormat cutOffTimeFormat = new SimpleDateFormat(cutOffTimePattern); 
    	
        // Cut-off time of the product placed on the day of approveDateTime
        String cutOffDateTimeStr = dateOnlyFormat.format(approveDateTime) + timeOnlyFormat.format(cutOffTimeFormat.parse(cutOffTimeStr));
    	
        Date cutOffDateTime =dateTimeFormat.parse(cutOffDateTimeStr);
        if (approveDateTime.after(cutOffDateTime))
        	return true;
        
        return false;
    }
	
	/**
	 * Returns true when the estimated switch-in amount is below the applicable minimum, and only
	 * for target products flagged to allow minimum switching in. The estimate is order units times
	 * the switched-out product's bid NAV on its last price date, minus the fee: 1,000 units at
	 * 1.23456 less a fee of 10 gives 1224.56. Existing holders are held to the top-up minimum and
	 * accounts with no unit record to the subscription minimum; a unit count of zero or below
	 * skips the check.
	 */
	public boolean isSwitchInAmountGreaterThanMinimumTopUp(UUID productOutId, UUID productInId, BigDecimal orderUnit, UUID invAccountId, BigDecimal feeAmount) throws DraritorException  {
		TransactionEngine trxEngine = ( TransactionEngine ) ContextHelper.getApplicationContext().getBean ( "UTTransactionEngine" );
		FundPriceEngine fundPriceEngine = (FundPriceEngine) ContextHelper.getApplicationContext().getBean("FundPriceEngine");
		
		Product productOut = trxEngine.getProductById(productOutId);
		Product productIn = trxEngine.getProductById(productInId);
		BigDecimal currentUnit = trxEngine.getCurrentUnit(invAccountId, productInId);
		
		FundPrice fundPriceProductOut = fundPriceEngine.getFundPriceByProductAndDate(productOutId,productOut.getLastPriceDate());
		// Rounds the estimate to at most four decimals; the root locale keeps a dot as the decimal
		// separator, so the formatted text parses back into a BigDecimal.
		DecimalFormat df2 = new DecimalFormat("#.####", DecimalFormatSymbols.getInstance(Locale.ROOT));
		
		BigDecimal estimatedAmount = new BigDecimal (df2.format((orderUnit.multiply(fundPriceProductOut.getBidNav())).subtract(feeAmount)));
		BigDecimal minTopUpAmount = productIn.getMinSubscriptionTopup();
		BigDecimal minSubscriptionAmount = productIn.getMinSubscriptionAmount();
		
		if(productIn.getAllowMinimumSwitchingIn().shortValue() == BooleanStatus.Yes.getCode()){
			if(currentUnit != null){
				if(currentUnit.compareTo(new BigDecimal(0)) > 0){
					if(estimatedAmount.compareTo(minTopUpAmount) < 0){
						return true;
					}
				}
			}
			else{
				if(estimatedAmount.compareTo(minSubscriptionAmount) < 0){
					return true;
				}
			}
		}
		return false;
	}
}
