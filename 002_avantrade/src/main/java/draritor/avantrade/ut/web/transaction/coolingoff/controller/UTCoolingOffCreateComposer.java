/*
 * Runs the ZK screen for creating a cooling-off transaction against an existing unit trust
 * transaction, driven by values the opening page passes in through arg: the product, the customer,
 * the original amounts, the transaction and, for custodian users, the selling agent.
 * doAfterCompose sets the trade, NAV and settlement dates, fills the credit-to list, reads the tax
 * rate and lays out the branch or sales fields by application type. It then binds the document
 * checklist grid and a one-row result grid. The result-grid renderer also computes the refund
 * amounts kept in fields, and getArg later sends those same fields on. On submit the screen
 * validates, checks holiday, issue date, cut-off and pending redemptions, and passes the collected
 * map to the confirmation page.
 */
package draritor.avantrade.ut.web.transaction.coolingoff.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowTransaction;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.constant.SettlementTo;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.CashAccount;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.Sales;
import draritor.avantrade.foundation.model.domain.SellingAgent;
import draritor.avantrade.foundation.model.domain.SettlementAccount;
import draritor.avantrade.foundation.model.engine.BranchEngine;
import draritor.avantrade.foundation.model.engine.BusinessUtil;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.constant.AppliedFeeType;
import draritor.avantrade.ut.model.constant.RedemptionType;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.domain.FeeStructure;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.engine.CoolingOffEngine;
import draritor.avantrade.ut.model.engine.TransactionEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.avantrade.ut.web.common.controller.UTCommonSelectBranchInterface;
import draritor.avantrade.ut.web.common.controller.UTCommonSelectSalesInterface;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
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
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * Implements the sales and branch selection callbacks so the modal search windows, which receive
 * this composer as "caller", can hand the picked record back.
 */
public class UTCoolingOffCreateComposer extends CommonComposer implements
		UTCommonSelectSalesInterface, UTCommonSelectBranchInterface {
	private static final long serialVersionUID = 1L;
	private Window winUTCoolingOffCreate;
	/**
	 * Transaction main window that hosts this screen; btnBack returns to its portfolio window.
	 */
	private AbstractMainWindowTransaction parent;
	private Label lblExerciseDate,errSalesCode,errBranchCode,errTrxDocuments,errCreditTo ;
	private Textbox txtSalesCode,txtSalesName,txtBranchCode,txtBranchName;
	private Row rowSalesCode, rowSalesName;
	private Groupbox grpbxSellingAgent,grpbxBranch;
	private Listbox cmbCreditTo;
	/**
	 * branchId is the branch sent as the transaction branch; salesBranchId keeps the selected
	 * sales person's own branch separately.
	 */
	private UUID branchId,salesId,salesBranchId;
	/**
	 * appType picks between the selling-agent and custodian layouts; the two refund flags come
	 * from arg when the result row renders.
	 */
	private short appType,refundSubsFee,refundTaxFee;
	/**
	 * feeAmount and taxAmount start as the original amounts and are replaced by zero in the
	 * renderer when the matching refund flag is not Yes, so after rendering they hold refund
	 * values.
	 */
	private BigDecimal taxRate,netAmount,feeAmount,taxAmount,totalAmountOri,totalAmount;
	
	private boolean hasNextCutOffSchedule;
	/**
	 * All three dates are set in doAfterCompose; NAVDate equals trxDate, and stlDate is derived
	 * from it.
	 */
	private Date nextCutOffScheduleTime,NAVDate,stlDate,trxDate;
	
	private ListModelList modelList;
	private Grid gridTransactionDocuments;
	/**
	 * Checklist lookups; getArg sends this list together with the per-row values read back from
	 * the grid.
	 */
	List<LookupDetail> transactionDocuments = new ArrayList<LookupDetail>();
	private ListModelList modelListResult;
	private Grid gridResult;
	/**
	 * Holds exactly one element, the transaction passed in arg, so the result grid shows a single
	 * row.
	 */
	List<Transaction> transactionResult = new ArrayList<Transaction>();
	
	private static final Logger logger = LogManager
			.getLogger(UTCoolingOffCreateComposer.class);

	/**
	 * Created once per composer and used both for the exercise date label and for the result
	 * grid's date column.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(
	FormatterUtil.getDateFormat());

	
	
	/**
	 * Requires arg to hold "product", "appType", the three amounts and "transaction"; a missing
	 * appType fails when the Short is unboxed.
	 */
	@Override
	public void doAfterCompose(Component c) throws Exception {
		super.doAfterCompose(c);
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		BusinessUtil businessUtil = (BusinessUtil) ContextHelper
				.getApplicationContext().getBean("BusinessUtil");
		Product product = (Product)arg.get("product");
		
		// Stores this composer as the "controller" attribute on the composed component so other
		// code holding the component can reach it.
		c.setAttribute("controller", this, true);
		// Registers this window as the parent's current transaction window; the window's parent
		// must be an AbstractMainWindowTransaction or the cast fails.
		parent = (AbstractMainWindowTransaction) winUTCoolingOffCreate
				.getParent();
		parent.setWinTransaction(winUTCoolingOffCreate);
		
		errSalesCode.setVisible(false);
		errBranchCode.setVisible(false);
		errTrxDocuments.setVisible(false);
		errCreditTo.setVisible(false);
		
		netAmount = (BigDecimal)arg.get("netAmount");
		feeAmount = (BigDecimal)arg.get("feeAmount");
		taxAmount = (BigDecimal)arg.get("taxAmount");
		// Must be set before generateSettlementAccount below, which chooses its data source from
		// appType.
		appType = (Short) arg.get("appType");
		
		/* Trx Date = Today
		 * Exercise Date 	= Today
		 * NAV Date 		= Today    
		 * Settlement Date  = NAV Date + Settlement Period */
		
		trxDate = new Date();
		lblExerciseDate.setValue(sdf.format(trxDate));
		
		NAVDate = trxDate;
		// Moves the NAV date forward by the product's settlement period through
		// getNextBusinessDay, which also takes the product type, so the settlement date follows
		// that product type's business days.
		stlDate = businessUtil.getNextBusinessDay(NAVDate, product.getProductType(), product.getSettlementPeriod().intValue());
		generateSettlementAccount();
		
		List<LookupDetail> taxRateValue = referenceLookupEngine
				.getLookupByCategory(LookupCategory.TRX_FEE_TAX);
		// Only the first TRX_FEE_TAX entry is used and its value is parsed as a decimal; an empty
		// lookup or a non-numeric value throws here.
		taxRate = new BigDecimal(taxRateValue.get(0).getLookupValue());
		
		//Apabila appType = Selling Agent (User Log In = Branch)
		
		if(appType == ApplicationType.SELLINGAGENT.getCode()) {
			grpbxSellingAgent.setVisible(false);
			grpbxBranch.setVisible(true);
			rowSalesCode.setVisible(true);
			rowSalesName.setVisible(true);
			BranchEngine branchEngine = (BranchEngine) ContextHelper
			.getApplicationContext().getBean("branchEngine");
	
			Branch branch = branchEngine.loadBranchDetail(SecurityContextHelper
					.getAuthenticatedPrincipal().getContextId());
			txtBranchCode.setValue(branch.getBranchCode());
			txtBranchName.setValue(branch.getBranchName());
			branchId = branch.getBranchId();
		}
		else if (appType == ApplicationType.CUSTODIAN.getCode()) {
			grpbxSellingAgent.setVisible(true);
			grpbxBranch.setVisible(false);
			rowSalesCode.setVisible(false);
			rowSalesName.setVisible(false);
			BranchEngine branchEngine = (BranchEngine) ContextHelper
			.getApplicationContext().getBean("branchEngine");
			
			Branch branch = branchEngine.loadBranchDetail(SecurityContextHelper
					.getAuthenticatedPrincipal().getContextId());
			txtBranchCode.setValue(branch.getBranchCode());
			txtBranchName.setValue(branch.getBranchName());
			branchId = branch.getBranchId();
		}
		
		// Each checklist row gets a checkbox and a document-number box from
		// documentGridRowRenderer.
		transactionDocuments = referenceLookupEngine.getLookupByCategory(LookupCategory.UT_COOLING_OF_PERIOD_DOC_CHECKLIST);
		modelList = new ListModelList(transactionDocuments);
		gridTransactionDocuments.setModel(modelList);
		gridTransactionDocuments.setRowRenderer(documentGridRowRenderer());
		
		transactionResult = new ArrayList<Transaction>();
		transactionResult.add((Transaction)arg.get("transaction"));
		modelListResult = new ListModelList(transactionResult);
		gridResult.setModel(modelListResult);
		gridResult.setRowRenderer(transactionGridRowRenderer());
	}
	
	/**
	 * Selling-agent users get the customer's settlement accounts; custodian users get customer
	 * accounts or the selling agent's cash accounts, depending on the agent's settlementTo. A
	 * DraritorException is only logged, so the list keeps whatever items it had.
	 */
	private void generateSettlementAccount() {
		Product product = (Product)arg.get("product");
		try{
			if(appType== ApplicationType.SELLINGAGENT.getCode()){
				populateCustomerSettlementAccount(product);
			}else if(appType== ApplicationType.CUSTODIAN.getCode()){
				// get settlemet to from selling agent
				SellingAgent sa = (SellingAgent) arg.get("sellingAgent");
				// In the custodian case "sellingAgent" must be present in arg; any settlementTo
				// code other than customer or selling agent leaves the list untouched.
				if(SettlementTo.CUSTOMER.getCode()==sa.getSettlementTo()){
					populateCustomerSettlementAccount(product);
				}else if( SettlementTo.SELLING_AGENT.getCode() == sa.getSettlementTo()){
					List<CashAccount> cashAccounts = sa.getCashAccounts();
					cmbCreditTo.getItems().clear();
					
					// The placeholder carries "0", which validate treats as no selection.
					Listitem pleaseSelect = new Listitem();
					pleaseSelect.setValue("0");
					pleaseSelect.setLabel(CommonFns
							.getLabel("lbl.common.pleaseselect"));
					pleaseSelect.setParent(cmbCreditTo);
					
					for (CashAccount cashAccount : cashAccounts) {
						//get cash account by product id and allow for all product
						if(product.getProductId().equals(cashAccount.getProductId()) || cashAccount.getAllowForAllProducts()==BooleanStatus.Yes.getCode()){
							Listitem listitem = new Listitem();
							listitem.setValue(cashAccount.getCashAccountId());
							listitem.setLabel(cashAccount.getCashAccountNo());
							listitem.setParent(cmbCreditTo);
						}
					}
				}
			}
		}catch (DraritorException ex) {
			logger.error(ex.getMessage());
		}
	}

	/**
	 * Lists the customer's settlement accounts in the product's currency; customerId goes through
	 * toString, so a UUID or its string form both parse, while a missing value throws.
	 */
	private void populateCustomerSettlementAccount(Product product) throws DraritorException{
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		List<SettlementAccount> stlAccounts = referenceLookupEngine
				.listStlAccountByCurrency(UUID.fromString(arg.get("customerId").toString()), product.getCurrency());
		cmbCreditTo.getItems().clear();
		
		Listitem pleaseSelect = new Listitem();
		pleaseSelect.setValue("0");
		pleaseSelect.setLabel(CommonFns.getLabel("lbl.common.pleaseselect"));
		pleaseSelect.setParent(cmbCreditTo);
		
		for (SettlementAccount stlAccount : stlAccounts) {
			Listitem listitem = new Listitem();
			listitem.setValue(stlAccount.getStlAccountId());
			listitem.setLabel(stlAccount.getStlAccountNo());
			listitem.setParent(cmbCreditTo);
		}
	}
	
	/**
	 * Each row puts the checkbox first and the document-number box last; getArg depends on that
	 * child order to read them back.
	 */
	protected SerializableRowRenderer documentGridRowRenderer(){
		return new SerializableRowRenderer() {
		    private static final long serialVersionUID = 2120917945363049385L;
			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (LookupDetail) data);
			}
			
			private void renderDataRow(Row row, LookupDetail transactionDocs) throws DraritorException {
				Checkbox cbDet = new Checkbox();
				// The checkbox id is the lookup code, so codes in the checklist must be unique
				// within the window's ID space.
				cbDet.setId(transactionDocs.getLookupCode());
				cbDet.setValue(transactionDocs.getLookupDtlId().toString());
				cbDet.setLabel(transactionDocs.getLookupValue());
				cbDet.setParent(row);
				
				Textbox docNo = new Textbox();
				docNo.setMaxlength(30);
				docNo.setParent(row);
			}
		};
				
	}
	/**
	 * Besides drawing the single result row, this renderer sets totalAmountOri, may zero feeAmount
	 * and taxAmount, and computes totalAmount, which getArg sends as the refund figures.
	 */
	protected SerializableRowRenderer transactionGridRowRenderer(){
		return new SerializableRowRenderer() {
		    private static final long serialVersionUID = 1804644081000259709L;
			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Transaction) data);
			}
			
			private void renderDataRow(Row row, Transaction transaction) throws DraritorException {
				UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper
						.getApplicationContext()
						.getBean("UTReferenceLookupEngine");
				Product product = utReferenceLookupEngine
						.getProductById(transaction.getProductId());
				// The pattern follows the product's amount decimal setting, so every amount in the
				// row uses the product's precision.
				String format = FormatterUtil.getDecimalFormat(product.getAmountDecimal());						
				NumberFormat numberFormatDecimal = new DecimalFormat(format.toString());
				
				// Columns in order: transaction number, trade date, original net, fee, tax,
				// settlement amount, then refund net, refund fee, refund tax and refund total.
				new Label(transaction.getTrxNo()).setParent(row);
				new Label(sdf.format(transaction.getTrxDate())).setParent(row);
				new Label(numberFormatDecimal.format(netAmount)).setParent(row);
				new Label(numberFormatDecimal.format(feeAmount)).setParent(row);
				new Label(numberFormatDecimal.format(taxAmount)).setParent(row);
				totalAmountOri = transaction.getSettlementAmount();
				new Label(numberFormatDecimal.format(totalAmountOri)).setParent(row);
				new Label(numberFormatDecimal.format(netAmount)).setParent(row);
				
				// The flag is unboxed, so arg must contain "refundSubsFee" or rendering fails.
				refundSubsFee=(Short)arg.get("refundSubsFee");
				if (refundSubsFee==BooleanStatus.Yes.getCode()){
					new Label(numberFormatDecimal.format(feeAmount)).setParent(row);
				} else {
					new Label(numberFormatDecimal.format(BigDecimal.ZERO).toString()).setParent(row);
					feeAmount = BigDecimal.ZERO;
				}
				
				refundTaxFee=(Short)arg.get("refundTaxFee");
				if (refundTaxFee==BooleanStatus.Yes.getCode()){
					new Label(numberFormatDecimal.format(taxAmount)).setParent(row);
				} else {
					new Label(numberFormatDecimal.format(BigDecimal.ZERO).toString()).setParent(row);
					taxAmount = BigDecimal.ZERO;
				}
				
				// Example: net 1000, fee 20, tax 2, subscription fee refunded and tax not gives
				// 1000 + 20 + 0 = 1020.
				totalAmount = netAmount.add(feeAmount).add(taxAmount);
				new Label(numberFormatDecimal.format(totalAmount)).setParent(row);
				
				
			}
		};
	}
	/**
	 * Opens the sales search as a modal child of this window; the chosen record returns through
	 * doAfterSelectSales because this composer is passed as "caller".
	 */
	public void onClick$btnSalesSearch(Event e) {
		Map<String, Object> args = new HashMap<String, Object>();
		Sales sales = new Sales();

		args.put("caller", this);
		args.put("object", sales);
		args.put("for", "sales");
		Component c = Executions.createComponents(
				ResourceHelper
						.getUtResource("zul.searchSales"),
				winUTCoolingOffCreate, args);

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
		if (sales.getSalesId() != null) {
			txtSalesCode.setValue(sales.getSalesCode());
			txtSalesName.setValue(sales.getSalesName());
			salesId = sales.getSalesId();
			salesBranchId = sales.getBranchId();
		}

		try {
			ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
					.getApplicationContext().getBean("ReferenceLookupEngine");
			Branch branch = refEngine.getBranchById(sales.getBranchId());
			
			txtBranchCode.setValue(branch.getBranchCode());
			txtBranchName.setValue(branch.getBranchName());
			branchId = branch.getBranchId();
		} catch (DraritorException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Required by UTCommonSelectSalesInterface; a referral selection changes nothing on this
	 * screen.
	 */
	@Override
	public void doAfterSelectReferral(Sales sales) {
		
	}
	
	/**
	 * Same modal pattern as the sales search, with the result returned through
	 * doAfterSelectBranch.
	 */
	public void onClick$btnBranchSearch(Event e) {
		Map<String, Object> args = new HashMap<String, Object>();
		Branch branch = new Branch();

		args.put("caller", this);
		args.put("object", branch);
		Component c = Executions.createComponents(
				ResourceHelper
						.getUtResource("zul.searchBranch"),
				winUTCoolingOffCreate, args);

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
		if (branch.getBranchId() != null) {
			txtBranchCode.setValue(branch.getBranchCode());
			txtBranchName.setValue(branch.getBranchName());
			branchId = branch.getBranchId();
		}	
	}
	
	/**
	 * Runs every check instead of stopping at the first, so all failing fields show their error
	 * labels together; credit-to is always required, sales and branch only for selling-agent
	 * users.
	 */
	public boolean validate() throws DraritorException {
		boolean flag = true;
		
		if (cmbCreditTo.getSelectedItem() == null
				|| "0".equals(cmbCreditTo.getSelectedItem().getValue())) {
			errCreditTo.setVisible(true);
			flag=false;
		}
		
		if(appType == ApplicationType.SELLINGAGENT.getCode()) {
			if (ComponentValidation.isEmptyTextbox(txtSalesCode, errSalesCode))
				flag = false;
			if (ComponentValidation.isEmptyTextbox(txtBranchCode, errBranchCode))
				flag = false;
		}
		

		return flag;

	}
	
	/**
	 * Builds the map for the confirmation page from arg values, the computed dates, the renderer's
	 * refund amounts, the selected credit account, fee structure, branch, sales and checklist
	 * entries. It assumes a credit-to item is selected, which validate ensures before
	 * onClick$btnSubmit calls it.
	 */
	public Map<String, Object> getArg() throws DraritorException {
		
		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper
		.getApplicationContext().getBean("UTTransactionEngine");
		Product product = (Product)arg.get("product");
		Map<String, Object> args = new HashMap<String, Object>();
		
		// The selling agent is copied only when present, so selling-agent users send no such key.
		if(arg.get("sellingAgent") != null) {
			args.put("sellingAgent", arg.get("sellingAgent"));
		}
		args.put("customerId", arg.get("customerId"));
		args.put("customerCIF", arg.get("customerCIF"));
		args.put("customerName", arg.get("customerName"));
		args.put("productId", product.getProductId());
		args.put("productName", arg.get("productName"));
		args.put("productCode", arg.get("productCode"));
		args.put("coolingOffPeriod", arg.get("coolingOffPeriod"));
		
		args.put("coolingOffPrice", arg.get("coolingOffPrice"));
		args.put("coolingOffPriceLabel", arg.get("coolingOffPriceLabel"));
		
		args.put("refundSubsFee", arg.get("refundSubsFee"));
		args.put("refundSubsFeeLabel", arg.get("refundSubsFeeLabel"));
		
		args.put("refundTaxFee", arg.get("refundTaxFee"));
		args.put("refundTaxFeeLabel", arg.get("refundTaxFeeLabel"));
		
		args.put("exerciseDate", arg.get("exerciseDate"));
		
		args.put("trxDate", trxDate);
		args.put("priceDate", NAVDate);
		args.put("stlDate", stlDate);
		
		args.put("sellingAgentCode", arg.get("sellingAgentCode"));
		args.put("sellingAgentName", arg.get("sellingAgentName"));
		args.put("transaction", arg.get("transaction"));
		
		args.put("investmentAccountId", arg.get("investmentAccountId"));
		args.put("investmentAccountNo", arg.get("investmentAccountNo"));
		args.put("investmentAccountName", arg.get("investmentAccountName"));
		
		args.put("currency", arg.get("currency"));
		
		args.put("netAmount", arg.get("netAmount"));
		args.put("feeAmount", arg.get("feeAmount"));
		args.put("taxAmount", arg.get("taxAmount"));
		args.put("orderUnit", arg.get("orderUnit"));
		
		// These values come from the result-grid renderer, not from arg, so they reflect the
		// refund flags applied there.
		args.put("totalAmountOri", totalAmountOri);
		
		args.put("refundNetAmount", netAmount);
		args.put("refundFeeAmount", feeAmount);
		args.put("refundTaxAmount", taxAmount);
		args.put("refundTotalAmount", totalAmount);
		
		args.put("creditTo", cmbCreditTo.getSelectedItem().getValue());	
		args.put("creditToLabel", cmbCreditTo.getSelectedItem().getLabel());
		
		// Stays null when the engine finds no fee structure for the product on the NAV date; an
		// engine error is logged and rethrown, which stops the submit.
		UUID feeStructureId=null;
		FeeStructure feeStructure =new FeeStructure();
		try{
			feeStructure=transactionEngine.getFeeStructureIdByProduct(product.getProductId(), NAVDate);
			if (feeStructure != null){
				feeStructureId = feeStructure.getFeeStructureId();
			}
		}catch(DraritorException e){
			logger.error(e.getMessage(), e);
			throw e;
		}
		// A cooling-off is sent as a full redemption on the fee-setup basis with zero fee value
		// and original rate, keeping the tax rate read at start-up.
		args.put("redemptionType", RedemptionType.Redemption_All.getCode());
		args.put("feeStructureId", feeStructureId);
		args.put("appliedFeeType", AppliedFeeType.FEE_SETUP.getCode());
		args.put("feeTypeValue", BigDecimal.ZERO);
		args.put("originalFeeRate", BigDecimal.ZERO);
		args.put("taxRate", taxRate);
		
		args.put("trxBranchID", branchId);
		args.put("salesID", salesId);
		args.put("salesBranchID", salesBranchId);
		args.put("salesName", txtSalesName.getValue());
		args.put("salesCode", txtSalesCode.getValue());
		args.put("branchName", txtBranchName.getValue());
		args.put("branchCode", txtBranchCode.getValue());
		args.put("appType", appType);
		
		args.put("modelListTrxDocs", modelList);
		args.put("transactionDocuments", transactionDocuments);
		
		// Rows are numbered from zero: three documents give lookupvalue0 to lookupvalue2 and
		// txtbox0 to txtbox2. Each label and typed number is sent whether or not its checkbox is
		// ticked.
		List<Row> rows = gridTransactionDocuments.getRows().getChildren();
		int id = 0;
		for (Row row : rows) {
			Checkbox chk = (Checkbox) row.getFirstChild();
			Textbox txtbox = (Textbox) row.getLastChild();
			args.put("lookupvalue" + id, chk.getLabel());
			args.put("txtbox" + id, txtbox.getValue());
			id++;
		}
								        
		return args;
	}
	
	/**
	 * The pending-transaction check runs before validation; then validation, holiday, issue date,
	 * cut-off and the pending result are tested in turn, and the first failing one shows a message
	 * and stops the submit.
	 */
	public void onClick$btnSubmit(Event e) throws DraritorException {
		BusinessUtil businessUtil = (BusinessUtil) ContextHelper
				.getApplicationContext().getBean("BusinessUtil");
		Product product = (Product)arg.get("product");
		Date cutoff = product.getDailyCutOffTime();
		
		
		CoolingOffEngine coolingOffEngine = (CoolingOffEngine) ContextHelper
				.getApplicationContext().getBean("UTCoolingOffEngine");
		// A true result lets the submit continue; false shows the pending-transaction message
		// further down.
		boolean checkPendingTrx = coolingOffEngine.checkPendingTransaction((UUID)arg.get("customerId"), product.getProductId(), TrxType.REDEMPTION.getCode());
		
		if(validate()) {
			// A trade date that is a holiday for this product type shows an information box and
			// goes no further.
			if (businessUtil.isHoliday(trxDate, product.getProductType())){
				try {
					Messagebox.show(CommonFns.getLabel(
					"msg.ut.redemption.create.holiday", new Object[]{product.getProductName()}),
					CommonFns.getLabel("error.error"),
					Messagebox.OK, Messagebox.INFORMATION);
				} catch (InterruptedException e1) {
					logger.error(e1.getMessage(), e1);
				}
			}
			else if (DateUtil.isAfter(trxDate, product.getIssueDate())) {
				try {
					Messagebox.show(
							CommonFns.getLabel(
									"msg.ut.redemption.create.issueddate",
									new Object[] { product.getProductName() }),
							CommonFns.getLabel("error.error"),
							Messagebox.OK, Messagebox.ERROR);
				} catch (InterruptedException ie) {

					logger.error(ie.getMessage(), ie);
				}
				
			}
			else if(DateUtil.isAfterTime(cutoff, trxDate)){
				// When hasNextCutOffSchedule is set, the cut-off message appears only if the next
				// scheduled cut-off falls on a different date than the trade date.
				if (hasNextCutOffSchedule){
					if(!DateUtil.getDateOnly(nextCutOffScheduleTime).equals(DateUtil.getDateOnly(trxDate))){
						try {
							Messagebox.show(
									CommonFns.getLabel(
											"msg.ut.redemption.create.cutoffexceeded",
											new Object[] { product.getProductName() }),
									CommonFns.getLabel("error.error"),
									Messagebox.OK, Messagebox.ERROR);
						} catch (InterruptedException e1) {
	
							logger.error(e1.getMessage(), e1);
						}
					}
					
				} else {
					try {
						Messagebox.show(
								CommonFns.getLabel(
										"msg.ut.redemption.create.cutoffexceeded",
										new Object[] { product.getProductName() }),
								CommonFns.getLabel("error.error"),
								Messagebox.OK, Messagebox.ERROR);
					} catch (InterruptedException e1) {

						logger.error(e1.getMessage(), e1);
					}
				}
			}
			else if (!checkPendingTrx){
				try {
					Messagebox.show(
							CommonFns.getLabel(
									"msg.ut.create.pendingtransaction",
									new Object[] { product.getProductName() }),
							CommonFns.getLabel("error.error"),
							Messagebox.OK, Messagebox.ERROR);
				} catch (InterruptedException e1) {

					logger.error(e1.getMessage(), e1);
				}
			}			 
			else {
				// The local map shadows the arg field; the confirmation page gets the fields both
				// at the top level and again, as a second map from getArg, under
				// "transactionDetails".
				Map<String, Object> arg = getArg();		
				arg.put("transactionDetails", getArg());
				navigateTo(
						ResourceHelper.getUtResource("zul.utCoolingOffCreateConfirm"),
						arg, self);
			}
		}
	}
	
	/**
	 * Returns to the parent's portfolio window, taking this create window away.
	 */
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinPortfolio(), winUTCoolingOffCreate);
	}

}
