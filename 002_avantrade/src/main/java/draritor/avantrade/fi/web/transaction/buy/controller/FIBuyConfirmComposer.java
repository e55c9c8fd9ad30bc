/*
 * Shows a read-only confirmation of a fixed-income buy order and, on confirm, builds the order and
 * submits it. Every method reads the arg map passed in when the window was created, so its keys
 * must match what the calling window put there. doAfterCompose registers this window with its
 * parent transaction window, creates one detail sub-page per entry of "transactionDetails" and
 * fills the customer, account, sales, branch, date and document fields. On confirm, getOrderObject
 * turns each detail map into a Transaction with its own Settlement and the shared document list.
 * The FITransactionEngine bean then submits the order, and the result either opens the common
 * notify page or fills the inline error label.
 */
package draritor.avantrade.fi.web.transaction.buy.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowTransaction;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.constant.FeeType;
import draritor.avantrade.fi.model.constant.PriceType;
import draritor.avantrade.fi.model.constant.TrxType;
import draritor.avantrade.fi.model.domain.Order;
import draritor.avantrade.fi.model.domain.Transaction;
import draritor.avantrade.fi.model.domain.TransactionDocument;
import draritor.avantrade.fi.model.engine.TransactionEngine;
import draritor.avantrade.fi.model.util.CalculationUtil;
import draritor.avantrade.foundation.model.constant.CustomerType;
import draritor.avantrade.foundation.model.constant.ProcessStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SettlementMethod;
import draritor.avantrade.foundation.model.constant.SettlementStatus;
import draritor.avantrade.foundation.model.constant.TransactionFlowStatus;
import draritor.avantrade.foundation.model.constant.TransactionId;
import draritor.avantrade.foundation.model.constant.TransactionStatus;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.InvestmentAccountExt;
import draritor.avantrade.foundation.model.domain.Settlement;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.ReferenceNoGenerator;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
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
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Vbox;
import org.zkoss.zul.Window;

public class FIBuyConfirmComposer extends CommonComposer {

	private Window winFIBuyConfirm;
	private Vbox boxTransaction;
	private AbstractMainWindowTransaction parent;
	private static final long serialVersionUID = -7189162571924167184L;
	private static final Logger log = LogManager.getLogger(FIBuyConfirmComposer.class);
	/**
	 * Divisor that turns a yield shown as a percentage into a fraction, e.g. "6.5" becomes 0.065.
	 * Dividing a BigDecimal by 100 always terminates, so divide needs no rounding mode here.
	 */
	private static final BigDecimal multiply = new BigDecimal(100);
	private Grid grdDocument;
	private ListModelList docModelList;
	private Label lblCustomerCIF;
	private Label lblCustomerName;
	private Label lblInvestmentAccountCurrency;
	private Label lblInvestmentAccountNo;
	private Label lblSalesCode;
	private Label lblSalesName;
	private Label lblBranchCode;
	private Label lblBranchName;
	private Label lblTransactionDate;
	private Label errCommonError;
	/**
	 * The date pattern comes from FormatterUtil and is used only for the transaction-date label.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		// The window's parent must be an AbstractMainWindowTransaction, otherwise the cast throws
		// ClassCastException. The parent keeps this window as its confirm window, and the
		// "controller" attribute lets other code reach this composer through the window.
		parent = (AbstractMainWindowTransaction)winFIBuyConfirm.getParent();
		parent.setWinConfirm(winFIBuyConfirm);
		winFIBuyConfirm.setAttribute("controller", this);
		
		// "transactionDetails" must be present: iterating a null list throws NullPointerException
		// before any label is filled.
		setTransactionList((ArrayList<Map<String,Object>>)arg.get("transactionDetails"));
		initCustomer();
	}
	
	private void initCustomer() throws DraritorException {
		Customer customer = (Customer)arg.get("customer");
		if (customer != null) {
			lblCustomerCIF.setValue(customer.getCifBank());
			// Personal customers start with the first name. Middle and last names are appended
			// after a space, and the company name is used only when there is no last name. For
			// example, first "Ana", no middle name and last "Lee" gives "Ana Lee"; a customer with
			// only a company name "X Corp" gives "X Corp".
			StringBuffer custName = new StringBuffer();
			if (customer.getCustomerType().equals(CustomerType.PERSONAL.getCode())
					&& customer.getFirstName() != null) {
				custName.append(customer.getFirstName());
			}
			if (customer.getMiddleName() != null) {
				custName.append(" ").append(customer.getMiddleName());
			}
			if (customer.getLastName() != null) {
				custName.append(" ").append(customer.getLastName());
			} else if (customer.getCompanyName() != null) {
				custName.append(customer.getCompanyName());
			}
			lblCustomerName.setValue(custName.toString());
		}

		InvestmentAccountExt investmentAccountExt = (InvestmentAccountExt)arg.get("investmentAccountExt");
		if(investmentAccountExt != null){
			lblInvestmentAccountNo.setValue(investmentAccountExt.getInvAccountNo());
		}
		// The key is read exactly as spelled, so the calling window must use the same spelling.
		lblInvestmentAccountCurrency.setValue((String)arg.get("investmentAccountCurreny"));
		lblSalesCode.setValue((String)arg.get("txtSalesCode"));
		lblSalesName.setValue((String)arg.get("txtSalesName"));

		lblBranchCode.setValue((String)arg.get("txtBranchCode"));
		lblBranchName.setValue((String)arg.get("txtBranchName"));
		// The same date-only helper supplies trxDate in getTransactionObject, so the shown date
		// and the stored date are both today with the time removed.
		lblTransactionDate.setValue(sdf.format(getTransactionDate()));
		
		// A missing or empty document list leaves an empty grid rather than failing.
		docModelList = new ListModelList();
		List<TransactionDocument> trxDocList = (List<TransactionDocument>)arg.get("trxDocList");
		if (trxDocList != null && trxDocList.size() > 0) {
			docModelList.addAll(trxDocList);
		}
		grdDocument.setModel(docModelList);
		grdDocument.setRowRenderer(documentGridRowRenderer());
	}

	private void setTransactionList(ArrayList<Map<String, Object>> arg) {
		for(Map<String, Object> map : arg){
			// Each detail map becomes the arg of its own FIBuyConfirmTransactionDetailComposer
			// sub-page inside boxTransaction, in list order.
			Executions.createComponents(ResourceHelper.getFiResource("zul.fiBuyConfirmTransactionDetail"),boxTransaction,map);
		}
	}

	public void onClick$btnBack(){
		backTo(parent.getWinTransaction(), self);
	}

	/**
	 * Builds one Transaction per detail map, each with its own Settlement. Every transaction is
	 * given the same trxDocList instance, so all of them carry the same documents.
	 */
	private Order getOrderObject() throws DraritorException {
		Order order = new Order();
		List<Transaction> transactions = new ArrayList<Transaction>();
		
		ArrayList<Map<String, Object>> transactionDetails = (ArrayList<Map<String, Object>>)arg.get("transactionDetails");
		List<TransactionDocument> trxDocList = (List<TransactionDocument>)arg.get("trxDocList");
		for(Map<String, Object> map : transactionDetails){
			Transaction transaction = getTransactionObject(map);
			Settlement settlement = getSettlementObject(map);
			transaction.setTransactionSettlement(settlement);
			transaction.setTransactionDocuments(trxDocList);
			transactions.add(transaction);
		}
		order.setTransactions(transactions);
		
		return order;
	}

	private Transaction getTransactionObject(Map<String, Object> map) throws DraritorException {
		// The generator bean is looked up once per transaction. Each transaction therefore gets
		// its own order number and transaction number, even when several belong to one order.
		ReferenceNoGenerator transactionNoGenerator = (ReferenceNoGenerator) ContextHelper
				.getApplicationContext().getBean("FITransactionNoGenerator");
		
		Customer customer = (Customer)arg.get("customer");
		InvestmentAccountExt investmentAccount = (InvestmentAccountExt)arg.get("investmentAccountExt");
		// salesId and branchId must be present and hold valid UUID strings. A missing value throws
		// NullPointerException and a malformed one throws IllegalArgumentException; neither is
		// caught by onClick$btnConfirm.
		UUID salesId = UUID.fromString(arg.get("salesId").toString());
		UUID salesBranchId = UUID.fromString(arg.get("branchId").toString());
		// The inputter branch comes from the logged-in principal's context. The trx branch and the
		// sales branch both take the selected branch.
		UUID inputterBranchId = SecurityContextHelper.getAuthenticatedPrincipal().getContextId();
		Transaction transaction = new Transaction();
		transaction.setTrxId(UUID.randomUUID());
		
		UUID productId = UUID.fromString(map.get("lblSecurityId").toString());
		transaction.setProductId(productId);
		transaction.setCustomerId(customer.getCustomerId());
		transaction.setInvAccountId(investmentAccount.getInvAccountId());
		transaction.setSalesId(salesId);
		transaction.setTrxBranchId(salesBranchId);
		transaction.setSalesBranchId(salesBranchId);
		transaction.setInputterBranchId(inputterBranchId);
		
		// Counterparty and custody are optional: they are set only when a value was chosen.
		if(map.get("cmbCounterPartyValue") != null) {
			UUID counterPartyId = UUID.fromString(map.get("cmbCounterPartyValue").toString());
			transaction.setCounterPartyId(counterPartyId);
		}
		if(map.get("cmbCustodyValue") != null) {
			UUID custodyId = UUID.fromString(map.get("cmbCustodyValue").toString());
			transaction.setCustodyId(custodyId);
		}

		transaction.setTrxType(TrxType.BUY.getCode());
		transaction.setOrderNo(transactionNoGenerator.generateOrderNo(TrxType.BUY.getCode()));
		transaction.setTrxNo(transactionNoGenerator.generateTrxNo(TrxType.BUY.getCode()));
		transaction.setTrxDate(getTransactionDate());
		// txtNote must be non-null, even if empty, or toString throws.
		transaction.setNote(map.get("txtNote").toString());
		BigDecimal faceValue = new BigDecimal(map.get("txtFaceValue").toString());
		transaction.setFaceValue(faceValue);
		
		// Anything other than "true" (any letter case) gives false and so the DEFAULT price type.
		Boolean isOverride = Boolean.valueOf(map.get("isOverride").toString());
		if (isOverride) {
			transaction.setPriceType(PriceType.OVERRIDE.getCode());			
		}
		else {
			transaction.setPriceType(PriceType.DEFAULT.getCode());			
		}

		BigDecimal normalPrice = new BigDecimal(map.get("normalPrice").toString());
		BigDecimal finalPrice = new BigDecimal(map.get("finalPrice").toString());
		transaction.setNormalPrice(normalPrice);
		transaction.setFinalPrice(finalPrice);
		
		transaction.setAdministrationFee(new BigDecimal(map.get("txtAdministrationFee").toString()));
		transaction.setCustodianFeeRate((BigDecimal)map.get("lblCustodianFeeRate"));

		transaction.setPriceMethod((Short) map.get("priceMethod"));
		transaction.setCleanPrice(new BigDecimal(map.get("lblProceed").toString()));
		transaction.setAccruedInterest(new BigDecimal(map.get("lblAccruedInterest").toString()));
		transaction.setAccruedDay(Long.valueOf(map.get("lblAccruedDays").toString()));
		// YTM arrives as a percentage and is stored as a fraction: "7.25" / 100 = 0.0725.
		transaction.setYieldToMaturity(new BigDecimal(map.get("lblYtm").toString()).divide(multiply));
		
		// The presence of the lblYtc key marks a callable bond. When it is present, lblDateToCall,
		// lblCallDateValue and callPrice are also required.
		if (map.containsKey("lblYtc")) {
			transaction.setDateToCall(Long.valueOf(map.get("lblDateToCall").toString()));
			transaction.setCallDate((Date)map.get("lblCallDateValue"));
			transaction.setCallPrice(new BigDecimal(map.get("callPrice").toString()));
			transaction.setYieldToCall(new BigDecimal(map.get("lblYtc").toString()).divide(multiply));
		}
		
		transaction.setFeeType(FeeType.BUYING_FEE.getCode());
		// Without a new fee rate, the buying-fee part of the fee amount is calculated at a zero
		// rate.
		BigDecimal feeRate = BigDecimal.ZERO;
		if (map.get("newFeeRate") != null) {
			feeRate = new BigDecimal(map.get("newFeeRate").toString());
		}
		
		log.info("fee id : " + map.get("lblFeeStructureId"));
		if (map.containsKey("lblFeeStructureId") && map.get("lblFeeStructureId") != null) {
			transaction.setFeeStructureId(UUID.fromString(map.get("lblFeeStructureId").toString()));
		}
		if (map.get("originalFeeRate") != null) {
			transaction.setOrigFeeRate(new BigDecimal(map.get("originalFeeRate").toString()));
		} else {
			transaction.setOrigFeeRate(BigDecimal.ZERO);
		}
		
		transaction.setNewFeeRate(feeRate);
		// The fee amount is the buying fee at feeRate on the face value, plus the flat
		// administration fee, plus the custodian fee at the custodian rate on the face value.
		// CalculationUtil.calculateFee is applied to each rate separately.
		BigDecimal feeAmount = CalculationUtil.calculateFee(faceValue, feeRate)
				.add(transaction.getAdministrationFee()).add(CalculationUtil.calculateFee(faceValue, transaction.getCustodianFeeRate()));
		transaction.setFeeAmount(feeAmount);
		// The settlement amount is the total proceed as shown. The net amount is that total minus
		// the fee amount, e.g. 1,010,000 − 10,000 = 1,000,000.
		transaction.setSettlementAmount(new BigDecimal(map.get("lblTotalProceed").toString()));
		transaction.setNetAmount(new BigDecimal(map.get("lblTotalProceed").toString()).subtract(feeAmount));
		
		if (map.get("lblLastCouponDateValue") != null) {
			transaction.setLastCouponDate((Date)map.get("lblLastCouponDateValue"));
		}
		if (map.get("lblNextCouponDateValue") != null) {
			transaction.setNextCouponDate((Date)map.get("lblNextCouponDateValue"));
		}
		if (map.get("maturityDate") != null) {
			transaction.setMaturityDate((Date)map.get("maturityDate"));;
		}

		transaction.setCouponRate(new BigDecimal(map.get("lblCouponRateValue").toString()));
		// A new buy always leaves this page as SUBMITTED, PENDING_BUY and flow PENDING.
		transaction.setTrxStatus(TransactionStatus.SUBMITTED.getCode());
		transaction.setProcessStatus(ProcessStatus.PENDING_BUY.getCode());
		transaction.setTrxFlowStatus(TransactionFlowStatus.PENDING.getCode());
		
		if(map.get("trxCurrency") != null) {
			transaction.setTrxCurrency(map.get("trxCurrency").toString());			
		}
		
		// simulationTypeValue must be a Short (or null); any other boxed type throws
		// ClassCastException.
		transaction.setSimulationType((Short)map.get("simulationTypeValue"));
		
		if (map.get("windowTime") != null) {
			transaction.setWindowTime((Date)map.get("windowTime"));
		}
				
		return transaction;
	}

	/**
	 * Builds a new settlement record paid through the settlement account. Its amount equals the
	 * transaction's settlement amount, and its date has the time removed. The settlement account,
	 * fund source and bank transfer name are required; a missing one throws on toString.
	 */
	private Settlement getSettlementObject(Map<String, Object> map) {
		Settlement settlement = new Settlement();
		settlement.setTrxSettlementId(UUID.randomUUID());
		settlement.setModuleId(TransactionId.FI.toString());
		settlement.setSettlementMethod(SettlementMethod.SettlementAccount.getCode());
		settlement.setTrxType(TrxType.BUY.getCode());
		settlement.setSettlementAmount(new BigDecimal(map.get("lblTotalProceed").toString()));
		settlement.setSettlementDate(DateUtil.getDateOnly((Date)map.get("lblSettlementDateValue")));
		settlement.setStlAccountId(UUID.fromString(map.get("cmbSettlementAccountValue").toString()));
		settlement.setFundSource(UUID.fromString(map.get("cmbSourceFundValue").toString()));
		settlement.setTransferBankName(map.get("lblBankTransferName").toString());
		settlement.setSettlementStatus(SettlementStatus.Submitted.getCode());
		return settlement;
	}
	
	/**
	 * The engine bean is looked up on each call, and the whole order is submitted as one
	 * CREATE_FI_BUY_TRANSACTION.
	 */
	public ReturnCode doSubmitTransaction() throws DraritorException{
		TransactionEngine engine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("FITransactionEngine");
		Order order = getOrderObject();
		return engine.submitTransaction(TransactionType.CREATE_FI_BUY_TRANSACTION, order);
	}
	
	/**
	 * The old error is hidden first so a stale message does not stay on screen. On success the
	 * notify page receives the parent's create ZUL. Only DraritorException is caught; other
	 * exceptions propagate.
	 */
	public void onClick$btnConfirm(){
		errCommonError.setVisible(false);
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("zul", parent.getCreateZul());
		args.put("title",  CommonFns.getLabel("lbl.fi.fitransactionbuying.title.createnotify"));
		
		ReturnCode result;
		try {
			result = doSubmitTransaction();
			log.info("return code : " + result);
			// A non-error code is turned into the notification text for the notify page.
			if(!result.isError()){			
				args.put("Notification", MessageHelper.getMessage(result));
				navigateTo(ResourceHelper.getFiResource("zul.commonNotify"), args, winFIBuyConfirm);
			}else{
				// The label is made visible and scrolled into view so the message is seen on a
				// long page.
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(MessageHelper.getMessage(result));
			}
		} catch (DraritorException e) {
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			// The message is looked up from the exception's code, so it is shown the same way as
			// an error return code.
			errCommonError.setValue(MessageHelper.getMessage(e.getCode()));
		}
		
		
		
	}
	
	protected SerializableRowRenderer documentGridRowRenderer() {
		// Renders each document row as a single label, "lookupValue : documentNo". For example,
		// "Passport : A123", or just "Passport" when the document number is null or blank.
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 2101898469511244347L;

			@Override
			public void render(Row row, Object data) throws Exception {
				dataRender(row, (TransactionDocument)data);
			}
			
			private void dataRender (Row row, TransactionDocument document) {

				// lbl document description
				Label label = new Label();
				
				StringBuilder sb = new StringBuilder();
				sb.append(document.getLookupValue());
				if (document.getDocumentNo() != null
						&& document.getDocumentNo().trim().length() > 0) {
					sb.append(" : ");
					sb.append(document.getDocumentNo());
				}
				label.setValue(sb.toString());
				label.setParent(row);
				
			}
		};
	}
	
	/**
	 * Today's date with the time removed, used for both the label and the transaction date.
	 */
	private Date getTransactionDate() {
		return DateUtil.getDateOnly(new Date());
	}
}
