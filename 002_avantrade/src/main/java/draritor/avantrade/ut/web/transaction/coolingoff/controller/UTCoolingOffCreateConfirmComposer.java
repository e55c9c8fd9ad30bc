/*
 * Runs the confirmation step for creating a cooling-off redemption. doAfterCompose fills a
 * documents grid and a one-row preview grid from the arg map, and shows either the sales rows and
 * branch box or the selling-agent box, depending on the application type. On confirm, doInsert
 * builds a Settlement and a Transaction from the "transactionDetails" map and other arg entries,
 * attaches the document rows, wraps them in an Order and submits it through the cooling-off
 * engine. Because appType is set in doAfterCompose and steers both builders, doAfterCompose must
 * run before doInsert. On success the order number goes to the notification page; on failure the
 * message appears in errCommonError.
 */
package draritor.avantrade.ut.web.transaction.coolingoff.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowTransaction;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.ProcessStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SettlementMethod;
import draritor.avantrade.foundation.model.constant.SettlementStatus;
import draritor.avantrade.foundation.model.constant.SettlementTo;
import draritor.avantrade.foundation.model.constant.TransactionFlowStatus;
import draritor.avantrade.foundation.model.constant.TransactionId;
import draritor.avantrade.foundation.model.constant.TransactionStatus;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.SellingAgent;
import draritor.avantrade.foundation.model.domain.Settlement;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.ReferenceNoGenerator;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.constant.AppliedCalculationType;
import draritor.avantrade.ut.model.constant.AppliedFeeType;
import draritor.avantrade.ut.model.constant.TransactionTypeGroup;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.domain.Order;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.domain.TransactionDocument;
import draritor.avantrade.ut.model.engine.CoolingOffEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Groupbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class UTCoolingOffCreateConfirmComposer extends CommonComposer{
	private static final long serialVersionUID = 1L;

	/**
	 * Registered with the parent as its confirm window, and used as the source window when
	 * navigating forward or back.
	 */
	private Window winUTCoolingOffCreateConfirm;
	
	// Parent
	private AbstractMainWindowTransaction parent;
	
	// Order number generated on insert
	private String orderNo = null;
	
	
	//Row
	private Row rowSalesCode;
	private Row rowSalesName;
	
	//Groupbox
	private Groupbox grpbxBranch;
	private Groupbox grpbxSellingAgent;
	
	// Error Message Label
	private Label errCommonError;
	
	// Field
	private Label lblExerciseDate;

	// Grid
	private Grid gridTransactionDocuments;
	private Grid gridResult;
	
	// Grid Model List
	private ListModelList modelListResult;
	
	/**
	 * Holds only the transaction passed in as "transaction" and backs the preview grid; doInsert
	 * builds a separate, new Transaction.
	 */
	private List<Transaction> transactionResult = new ArrayList<Transaction>();
	
	// index of the document row being rendered
	private int id = 0;
	
	// sequence assigned to created transactions
	private Long trxSeq = 0l;
	
	// application type
	private short appType;
	
	// date formatter
	private SimpleDateFormat sdf = new SimpleDateFormat(
			FormatterUtil.getDateFormat());
	
	
	@Override
	public void doAfterCompose(Component c) throws Exception {
		// Runs first because every later line uses wired components or arg.
		super.doAfterCompose(c);
		parent = (AbstractMainWindowTransaction) winUTCoolingOffCreateConfirm
				.getParent();
		parent.setWinConfirm(winUTCoolingOffCreateConfirm);
		// Stored as an attribute so other code holding the window can reach this composer.
		winUTCoolingOffCreateConfirm.setAttribute("controller", this);
				
		// Set Selected transaction Documents
		ListModelList trxDocuments = (ListModelList) arg.get("modelListTrxDocs");
		gridTransactionDocuments.setModel(trxDocuments);
		gridTransactionDocuments.setRowRenderer(createGridRowRenderer());
		
		// The preview grid always holds exactly this one passed-in transaction.
		transactionResult = new ArrayList<Transaction>();
		transactionResult.add((Transaction) arg.get("transaction"));
		modelListResult = new ListModelList(transactionResult);
		gridResult.setModel(modelListResult);
		gridResult.setRowRenderer(resultGridRowRenderer());
		
		// Exercise date shows the trxDate argument, using the date format that FormatterUtil
		// supplies.
		lblExerciseDate.setValue(sdf.format((Date)arg.get("trxDate")));
		
		// The unboxing cast fails if "appType" is absent. A code that is neither selling agent nor
		// custodian leaves all four components at their page-defined visibility.
		appType = (Short) arg.get("appType");
		if (appType == ApplicationType.SELLINGAGENT.getCode()) {
			rowSalesCode.setVisible(true);
			rowSalesName.setVisible(true);
			grpbxBranch.setVisible(true);
			grpbxSellingAgent.setVisible(false);
		} else if (appType == ApplicationType.CUSTODIAN.getCode()) {
			rowSalesCode.setVisible(false);
			rowSalesName.setVisible(false);
			grpbxBranch.setVisible(false);
			grpbxSellingAgent.setVisible(true);
		}
	}
	
	/**
	 * Each LookupDetail row gets two labels: its lookup value, then the document number typed for
	 * that index, or an empty label when no "txtbox" entry exists.
	 */
	protected SerializableRowRenderer createGridRowRenderer(){
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 6344624003822031341L;
			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (LookupDetail)data);
			}
			private void renderDataRow(final Row row, LookupDetail transactionDocs) throws DraritorException {
				new Label(
						transactionDocs.getLookupValue()).setParent(row);
				if (arg.get("txtbox" + id) != null) {
					new Label(
							arg.get("txtbox" + id).toString())
							.setParent(row);
				} else {
					new Label("").setParent(row);
				}
				id++;
			}
		};
	}
	
	/**
	 * Each row resolves the product from the transaction's productId only to get its amount
	 * decimals. Apart from the transaction number, the date and all eight amounts (original net,
	 * fee, tax and total, then refund net, fee, tax and total) come from arg, not from the
	 * transaction.
	 */
	protected SerializableRowRenderer resultGridRowRenderer(){
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 1804644081000259709L;
			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Transaction)data);
			}
		private void renderDataRow(final Row row, Transaction transaction) throws DraritorException {
				UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper
						.getApplicationContext().getBean(
								"UTReferenceLookupEngine");
				
				Product product = utReferenceLookupEngine
						.getProductById(transaction.getProductId());

				// One pattern is built per row, so every amount column uses the product's own
				// decimal places.
				String format = FormatterUtil.getDecimalFormat(product
						.getAmountDecimal());

				NumberFormat numberFormatAmount = new DecimalFormat(format
						.toString());
				
				new Label(transaction.getTrxNo())
				.setParent(row);
				new Label(sdf.format((Date)arg.get("trxDate")))
				.setParent(row);
				new Label(numberFormatAmount.format((BigDecimal)arg.get("netAmount")))
						.setParent(row);
				new Label(numberFormatAmount.format((BigDecimal)arg.get("feeAmount")))
						.setParent(row);
				new Label(numberFormatAmount.format((BigDecimal)arg.get("taxAmount")))
						.setParent(row);
				new Label(numberFormatAmount.format((BigDecimal)arg.get("totalAmountOri")))
						.setParent(row);	
				new Label(numberFormatAmount.format((BigDecimal)arg.get("refundNetAmount")))
						.setParent(row);
				new Label(numberFormatAmount.format((BigDecimal)arg.get("refundFeeAmount")))
						.setParent(row);
				new Label(numberFormatAmount.format((BigDecimal)arg.get("refundTaxAmount")))
						.setParent(row);
				new Label(numberFormatAmount.format((BigDecimal)arg.get("refundTotalAmount")))
						.setParent(row);
			}
		};
	}
	
	/**
	 * Builds one Order holding a single cooling-off Transaction, with its Settlement and
	 * documents, and returns the engine's ReturnCode. The order number is generated first and kept
	 * in the field, even when the submit later reports an error.
	 */
	public ReturnCode doInsert() throws DraritorException {
		
		CoolingOffEngine coolingOffEngine = (CoolingOffEngine) ContextHelper
				.getApplicationContext().getBean("UTCoolingOffEngine");
		ReferenceNoGenerator refNoGen = (ReferenceNoGenerator) ContextHelper
							.getApplicationContext().getBean(
									"UTTransactionNoGenerator");
		
		Order order = new Order();
		
		List<Transaction> listTransaction = new ArrayList<Transaction>();
		List<LookupDetail> transactionDocuments = (List<LookupDetail>) arg
				.get("transactionDocuments");
		
		Map<String, Object> details = (Map<String, Object>) arg.get("transactionDetails");
		
		// Kept in the field so onClick$btnConfirm can pass it to the notification page after a
		// successful submit.
		orderNo = refNoGen.generateOrderNo(TrxType.REDEMPTION.getCode());
		List<TransactionDocument> listDocuments = new ArrayList<TransactionDocument>();
		Settlement settlement = getSettlementObject(details);
		Transaction transaction = 
				getTransactionObject(details);
		
		// The settlement is built before the transaction, but both read the same details map and
		// appType.
		transaction.setTransactionSettlement(settlement);
		transaction.setOrderNo(orderNo);
		// Shadows the rendering counter field and restarts at 0, so document n reads
		// "lookupvalue"+n and "txtbox"+n in list order.
		int id = 0;
		
		for (LookupDetail detail : transactionDocuments) {
			TransactionDocument utDocuments = new TransactionDocument();
			utDocuments.setLookupDtlId(detail.getLookupDtlId());
			// Each document index must have a "lookupvalue" entry; the document number is set only
			// when its "txtbox" entry exists.
			utDocuments.setLookupValue(arg.get("lookupvalue" + id).toString());
			if (arg.get("txtbox" + id) != null) {
				utDocuments.setDocumentNo(arg.get("txtbox" + id).toString());
			}
			id++;
			listDocuments.add(utDocuments);
		}
		
		transaction.setTransactionDocuments(listDocuments);
		listTransaction.add(transaction);
		
		order.setTransactions(listTransaction);

		return coolingOffEngine.submitCoolingOffOrder(order);
	}

	/**
	 * Builds a redemption-type transaction flagged for cooling-off. Customer, account, branch and
	 * party identifiers come from arg, while product, currency, dates, amounts and fee data come
	 * from details. Custodian apps set the selling agent id, selling-agent apps set the sales id
	 * and sales branch id, and any other type sets neither.
	 */
	public Transaction getTransactionObject(Map<String,Object> details) throws DraritorException {
		ReferenceNoGenerator refNoGen = (ReferenceNoGenerator) ContextHelper
				.getApplicationContext().getBean("UTTransactionNoGenerator");
		
		UUID custId = (UUID) arg.get("customerId");
		
		Transaction transaction = new Transaction();
		
		transaction.setTrxId(UUID.randomUUID());
		transaction.setCustomerId(custId);
		transaction.setInvAccountId(UUID.fromString(arg.get("investmentAccountId")
					.toString()));
		transaction.setTrxBranchId(UUID.fromString(arg.get("trxBranchID").toString()));
		if (appType == ApplicationType.CUSTODIAN.getCode()) {
			transaction.setSellingAgentId(((SellingAgent) arg.get("sellingAgent"))
					.getSellingAgentId());
		} else if (appType == ApplicationType.SELLINGAGENT.getCode()) {
			transaction.setSalesId(UUID.fromString(arg.get("salesID").toString()));
			transaction.setSalesBranchId(UUID.fromString(arg.get("salesBranchID")
					.toString()));
		}
		transaction.setInputterBranchId(SecurityContextHelper
					.getAuthenticatedPrincipal().getContextId());
		transaction.setProductId(UUID.fromString(details.get("productId").toString()));
		transaction.setTrxCurrency(details.get("currency").toString());
		transaction.setTrxTypeGroup(TransactionTypeGroup.REDEMPTION.getCode());
		transaction.setTrxType(TrxType.REDEMPTION.getCode());
		transaction.setTrxDate(DateUtil.getDateOnly((Date)details.get("trxDate")));
		transaction.setPriceDate(DateUtil.getDateOnly((Date)details.get("priceDate")));
		transaction.setTrxNo(refNoGen.generateTrxNo(TrxType.REDEMPTION.getCode()));
		
		// Post-increment: the transaction gets the value before the field advances.
		Long trxSeq = this.trxSeq;
		this.trxSeq = this.trxSeq + 1;
		transaction.setTrxSeq(trxSeq);
		// The transaction amount is the refund total, and the calculation type is fixed to NET.
		transaction.setTrxAmount(new BigDecimal(details.get("refundTotalAmount").toString()));
		transaction.setRedemptionType(new Short(details.get("redemptionType").toString()));
		transaction.setCalculationType(AppliedCalculationType.NET.getCode());
		
		transaction.setAppliedFeeType(new Short(details.get("appliedFeeType").toString()));
		
		if (details.get("feeStructureId")!=null) {
			transaction.setFeeStructureId(UUID.fromString(details.get("feeStructureId").toString()));
		}
		
		transaction.setOrigFeeRate(new BigDecimal(details.get("originalFeeRate").toString()));
		
		// For a percentage fee, the value is stored as a fraction, for example 1.5 becomes 0.015.
		// Dividing by 100 always terminates, so the unscaled divide cannot throw. Every other fee
		// type gets a zero new rate.
		if (transaction.getAppliedFeeType().equals(AppliedFeeType.PERCENTAGE.getCode())) {
			transaction.setNewFeeRate(
    				new BigDecimal(details.get("feeTypeValue").toString()).divide(new BigDecimal("100")));
    	} else {
    		transaction.setNewFeeRate(BigDecimal.ZERO);
    	}
		
		// The percentage becomes a fraction at 10 decimal places using HALF_UP; for example, 10
		// becomes 0.1000000000.
		transaction.setTaxRate(new BigDecimal(details.get("taxRate").toString()).divide(new BigDecimal(100), 10, RoundingMode.HALF_UP));
		// Charged tax, admin fee, fee and settlement amount are zero. The refund fee and tax are
		// the arg "feeAmount" and "taxAmount" values, the same ones shown as original amounts in
		// the preview row.
		transaction.setTaxAmount(BigDecimal.ZERO);
		transaction.setAdminFee(BigDecimal.ZERO);
		transaction.setFeeAmount(BigDecimal.ZERO);
		transaction.setNetAmount(new BigDecimal(details.get("refundNetAmount").toString()));
		transaction.setRefundFeeAmount(new BigDecimal(arg.get("feeAmount").toString()));
		transaction.setRefundTaxAmount(new BigDecimal(arg.get("taxAmount").toString()));
		transaction.setSettlementAmount(BigDecimal.ZERO);
		transaction.setOrderUnit(new BigDecimal(details.get("orderUnit").toString()));
		transaction.setRemainingUnit(BigDecimal.ZERO);
		// New orders start as submitted, with a pending flow status and a pending-redemption
		// process status.
		transaction.setTrxStatus(TransactionStatus.SUBMITTED.getCode());
		transaction.setTrxFlowStatus(TransactionFlowStatus.PENDING.getCode());
		transaction.setProcessStatus(ProcessStatus.PENDING_REDEMPTION.getCode());
		transaction.setNote("");
		
		// Referral info is optional and left unset when absent.
		if (arg.get("referralInfo")!=null) {
			transaction.setReferralInfo(arg.get("referralInfo").toString());
		}
		
		transaction.setCoolingOffFlag(BooleanStatus.Yes.getCode());
		
		return transaction;
	}
	
	/**
	 * The "creditTo" account goes to one of two fields. For custodian apps, a selling agent whose
	 * settlementTo is CUSTOMER gets it as the settlement account; otherwise, including when no
	 * agent is given, it becomes the agent's cash account. Selling-agent apps always use the
	 * settlement account, and any other type sets neither. Every settlement also gets a new id, a
	 * zero amount, the settlement-account method and the date from "stlDate".
	 */
	public Settlement getSettlementObject(Map<String, Object> map){
		Settlement settlement = new Settlement();
		
		if (appType == ApplicationType.CUSTODIAN.getCode()) {
			SellingAgent sa = (SellingAgent)arg.get("sellingAgent");
			
			if (sa != null && 
					sa.getSettlementTo() == SettlementTo.CUSTOMER.getCode()) {
				settlement.setStlAccountId(UUID.fromString(map.get("creditTo")
						.toString()));
			} else {
				settlement.setSaCashAccountId(UUID.fromString(map.get("creditTo")
						.toString()));
			}
			
		} else if (appType == ApplicationType.SELLINGAGENT.getCode()) {
			settlement.setStlAccountId(UUID.fromString(map.get("creditTo")
					.toString()));
		}
		
		settlement.setTrxSettlementId(UUID.randomUUID());
		settlement.setModuleId(TransactionId.UT.toString());
		Short stlMethod = SettlementMethod.SettlementAccount.getCode();
		settlement.setSettlementMethod(stlMethod);
		settlement.setTrxType(TrxType.REDEMPTION.getCode());
		settlement.setSettlementAmount(BigDecimal.ZERO);
		settlement.setSettlementDate(DateUtil.getDateOnly((Date)map.get("stlDate")));
		settlement.setSettlementStatus(SettlementStatus.Submitted.getCode());
		
		return settlement;
	}

	/**
	 * The "zul" entry is the parent's create page, which the notification page reloads on close.
	 * An error ReturnCode and a thrown DraritorException both end in the same visible, scrolled-to
	 * error label; only success navigates.
	 */
	public void onClick$btnConfirm() {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.ut.transaction.title.createnotify"));
		
		try {
			ReturnCode result = doInsert();
			
			if (!result.isError()) {
				args.put("orderNo", orderNo);
				navigateTo(
						ResourceHelper.getUtResource("zul.utCoolingOffNotification"),
							args, winUTCoolingOffCreateConfirm);
			} else {
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(MessageHelper
						.getMessage(result));
			}
			
		} catch (DraritorException e) {
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			// The exception path formats its message from the exception code, with no message
			// parameters.
			errCommonError.setValue(MessageHelper
					.getMessage(e.getCode(), new Object[0]));
		}
	}
	/**
	 * Returns to the parent's transaction window without submitting anything.
	 */
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinTransaction(), winUTCoolingOffCreateConfirm);
	}
}
