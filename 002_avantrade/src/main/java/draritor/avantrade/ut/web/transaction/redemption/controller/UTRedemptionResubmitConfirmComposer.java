/*
 * Shows a read-only confirmation page for resubmitting a unit trust redemption and sends the
 * resubmission when the user confirms. Every value comes from the page's arg map; initValue
 * formats those values into labels and two grids, using the product's own precision and rounding.
 * On confirm, the previous transaction is deserialized from the AVM application data and copied.
 * The copy is overlaid with values from arg, wrapped in a one-transaction Order and handed to the
 * transaction engine's reSubmitOrder. appType is set once in doAfterCompose, and later steps read
 * it to choose which branch, sales and settlement fields are filled.
 */
package draritor.avantrade.ut.web.transaction.redemption.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.ProcessStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SettlementStatus;
import draritor.avantrade.foundation.model.constant.SettlementTo;
import draritor.avantrade.foundation.model.constant.TransactionFlowStatus;
import draritor.avantrade.foundation.model.constant.TransactionStatus;
import draritor.avantrade.foundation.model.domain.SellingAgent;
import draritor.avantrade.foundation.model.domain.Settlement;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.constant.AppliedFeeType;
import draritor.avantrade.ut.model.constant.RedemptionType;
import draritor.avantrade.ut.model.domain.FeeTier;
import draritor.avantrade.ut.model.domain.Order;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.domain.TransactionDocument;
import draritor.avantrade.ut.model.engine.TransactionEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.BeanUtils;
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

public class UTRedemptionResubmitConfirmComposer extends CommonComposer{
	
	private static final long serialVersionUID = -7672719420060308047L;
	private static final Logger logger = LogManager.getLogger(UTRedemptionResubmitConfirmComposer.class);
	
	
	/**
	 * Cast from the window's parent in doAfterCompose. The parent receives this window as its
	 * confirm window, and it supplies the create zul for the notify page and the resubmit window
	 * for going back.
	 */
	private AbstractMainWindowRejected parent;
	private Window winUTRedemptionResubmitConfirm;
	
	/**
	 * Only the document row renderer uses this field: it reads the arg key "txtbox" + id and then
	 * advances id once per rendered row. getTransactionDocument keeps its own local counter, which
	 * starts again at 0.
	 */
	private int id = 0;	// index of the next document number row
	/**
	 * Each built transaction takes the current value, and the field is then incremented, so the
	 * first resubmit from this instance gets sequence 1 and a second one gets 2.
	 */
	private Long trxSeq = 1L;
	
	private Grid gridTransactionDocuments;
	private Grid gridRedemptionFee;
	
	private ListModelList trxDocsModelList;
	private ListModelList feeTierModelList;
	
	private Label lblRedemptionByValue;
	private Label lblRedemptionType;
	private Label lblFeeTypeValue;
	private Label lblNAVAsOfValue;
	private Label errCommonError;
	private Label lblAvailableUnit;
	
	private static final String AVM_DATA = "AVMData";
	private static final String MODULE_NAME = "Transaction";
	
	/**
	 * Turns a fee tier rate stored as a fraction into a percentage for display, e.g. 0.025 × 100 =
	 * 2.5.
	 */
	private static final BigDecimal ONE_HUNDREDS = new BigDecimal(100);

	// parts shown depending on application type
	private Row rowSalesCode;
	private Row rowSalesName;
	private Row rowReferralInfo;
	private Groupbox grpbxBranch;
	private Groupbox grpbxSellingAgent;
	
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	private static final String PERCENT_FORMAT_PROPERTIES = "format.decimal.percent";
	private static final String INTEGER_FORMAT_PROPERTIES = "format.decimal.int";
	
	/**
	 * Built per instance. Product-specific unit, amount and
	 * pricing precision is applied separately in initValue.
	 */
	private final NumberFormat numberFormatInteger = new DecimalFormat(ResourceHelper.getUtResource(INTEGER_FORMAT_PROPERTIES));
	private final NumberFormat numberFormatDecimal = new DecimalFormat(ResourceHelper.getUtResource(NOMINAL_FORMAT_PROPERTIES));
	private final NumberFormat numberFormatPercentage = new DecimalFormat(ResourceHelper.getUtResource(PERCENT_FORMAT_PROPERTIES));
	
	/**
	 * Read from arg in doAfterCompose. A code that is neither selling agent nor custodian leaves
	 * the rows' visibility unchanged and skips the branch-specific fields in the transaction and
	 * the settlement.
	 */
	private short appType;
	
	/**
	 * super.doAfterCompose must run first so the wired components and arg are available. initValue
	 * runs last, after visibility has been set for the application type.
	 */
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		parent = (AbstractMainWindowRejected) winUTRedemptionResubmitConfirm.getParent();
		parent.setWinConfirm(winUTRedemptionResubmitConfirm);
		
		// The value is cast to Short and unboxed, so a missing "appType" entry throws a
		// NullPointerException here.
		appType = (Short) arg.get("appType");
		if (appType == ApplicationType.SELLINGAGENT.getCode()){
			rowSalesCode.setVisible(true);
			rowSalesName.setVisible(true);
			rowReferralInfo.setVisible(true);
			
			grpbxBranch.setVisible(true);
			grpbxSellingAgent.setVisible(false);
		} else if (appType == ApplicationType.CUSTODIAN.getCode()){
			rowSalesCode.setVisible(false);
			rowSalesName.setVisible(false);
			rowReferralInfo.setVisible(false);
			
			grpbxBranch.setVisible(false);
			grpbxSellingAgent.setVisible(true);
		}
		initValue();
	}
	
	/**
	 * Builds the unit, amount and pricing formatters from the product's decimals and rounding
	 * modes, then fills every label and both grids. The fee grid shows the single DSC rate when
	 * dscAppliedFeeRate is present, otherwise the tier list when appliedFeeRate is present; with
	 * neither, it gets no model.
	 */
	private void initValue(){
		Product product = (Product) arg.get("product");
		
		String formatUnit = FormatterUtil.getDecimalFormat(product.getUnitDecimal());
		String formatAmount= FormatterUtil.getDecimalFormat(product.getAmountDecimal());
		String format =  FormatterUtil.getDecimalFormat(product.getPricingDecimal());
		
		NumberFormat numberFormatPricing;
		NumberFormat numberFormatAmount ;
		NumberFormat numberFormatUnit; 		
		
		numberFormatPricing = new DecimalFormat(format.toString());
		numberFormatAmount  = new DecimalFormat(formatAmount.toString());
		numberFormatUnit    = new DecimalFormat(formatUnit.toString());	
		
		RoundingMode roundingModeUnit = FormatterUtil.getRoundingMode(product.getUnitRounding());
		RoundingMode roundingModeAmount = FormatterUtil.getRoundingMode(product.getAmountRounding());
		RoundingMode roundingModePricing = FormatterUtil.getRoundingMode(product.getPricingRounding());
		
		numberFormatUnit.setRoundingMode(roundingModeUnit);
		numberFormatPricing.setRoundingMode(roundingModePricing);
		numberFormatAmount.setRoundingMode(roundingModeAmount);	
		
		lblAvailableUnit.setValue(numberFormatUnit.format((BigDecimal) arg.get("availableUnit")));
		
		// Transaction Document part
		trxDocsModelList = (ListModelList) arg.get("trxDocsModelList");
		// getTransactionDocument later iterates the same arg entry, so the rendered rows and the
		// built documents follow the same order and the same txtbox indexes.
		gridTransactionDocuments.setModel(trxDocsModelList);
		gridTransactionDocuments.setRowRenderer(trxDocsRowRenderer());
		
		// Fee Tier or Redemption Fee part
		if(arg.get("dscAppliedFeeRate") != null){
			// The single rate is wrapped in a one-element list so the grid renders exactly one
			// row.
			List<BigDecimal> listFeeRate = new ArrayList<>();
			listFeeRate.add(new BigDecimal(arg.get("dscAppliedFeeRate").toString()));
			
			feeTierModelList = new ListModelList(listFeeRate);
			gridRedemptionFee.setModel(feeTierModelList);
			gridRedemptionFee.setRowRenderer(createDSCRedemptionFeeRateRowRenderer());
		}
		else if(arg.get("appliedFeeRate")!= null){
			// The branch is chosen by whether appliedFeeRate is present, but the rows come from
			// the separate feeTierModelList entry.
			feeTierModelList = (ListModelList) arg.get("feeTierModelList");
			gridRedemptionFee.setModel(feeTierModelList);
			gridRedemptionFee.setRowRenderer(feeTierRowRenderer());
		}
		
		// Redemption Type part
		if (((Short) arg.get("redemptionType")).shortValue() == RedemptionType.Redemption_All.getCode()) {
			// Only the Redemption_All code shows "All"; every other code shows "Partial".
			lblRedemptionType.setValue("All");
		}else{
			lblRedemptionType.setValue("Partial");	
		}
		
		// Redemption By Value part
		if (((Integer) arg.get("rgrRedemptionType")).intValue() == 0) {
			// When rgrRedemptionType is 0, the value is always formatted as units.
			lblRedemptionByValue.setValue(numberFormatUnit.format((BigDecimal) arg.get("redemptionByValue")));
		} else {
			// Otherwise rgrRedemptionBy decides: 0 formats the value as units, and any other value
			// formats it as an amount.
			if (((Integer) arg.get("rgrRedemptionBy")).intValue() == 0) {
				lblRedemptionByValue.setValue(numberFormatUnit.format((BigDecimal) arg.get("redemptionByValue")));
			} else {
				lblRedemptionByValue.setValue(numberFormatAmount.format((BigDecimal) arg.get("redemptionByValue")));
			}
		}
		
		// Fee Type part
		if (((Integer) arg.get("rgrFeeType")).intValue() == 1) {
			// A fee type of 1 uses the percentage pattern and 2 uses the pricing pattern; any
			// other value leaves the label as it is.
			lblFeeTypeValue.setValue(numberFormatPercentage.format((BigDecimal) arg.get("feeTypeValue")));
		} else if (((Integer) arg.get("rgrFeeType")).intValue() == 2) {
			lblFeeTypeValue.setValue(numberFormatPricing.format((BigDecimal) arg.get("feeTypeValue")));
		}
		
		// The value is passed without a cast, and DecimalFormat.format accepts any Number but
		// throws IllegalArgumentException for other objects.
		lblNAVAsOfValue.setValue(numberFormatPricing.format(arg.get("NAVAsOfValue")));
	}
	
	/**
	 * Each row gets two labels: the document's lookup value and the number typed for it, taken
	 * from "txtbox" + id. A missing entry gives an empty label. This relies on rows being rendered
	 * once, in model order.
	 */
	protected SerializableRowRenderer trxDocsRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -6131894312264617842L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (TransactionDocument) data);
			}

			private void renderDataRow(final Row row, TransactionDocument transactionDocs) throws DraritorException {
				new Label(transactionDocs.getLookupValue()).setParent(row);
				if(arg.get("txtbox" + id) != null){
					new Label(arg.get("txtbox" + id).toString()).setParent(row);
					id++;
				}else{
					new Label("").setParent(row);
					id++;
				}
			}
		};
	}
	
	/**
	 * Each row gets two labels: the tier's upper bound and its rate. A base type of 0 shows the
	 * amount bound in the decimal pattern; any other base type shows the period bound in the
	 * integer pattern. The last tier gets a "> " prefix.
	 */
	protected SerializableRowRenderer feeTierRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 1410084533952989273L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (FeeTier) data);
			}

			private void renderDataRow(final Row row, FeeTier feeTier) throws DraritorException {
				short baseType = feeTier.getBaseType();
				// base type 0 is by amount, otherwise by period; last tier flag -1 marks the last tier
				if(baseType == 0){
					if (feeTier.getLastTierFlag().shortValue() == BooleanStatus.Yes.getCode()) {
						new Label("> " + numberFormatDecimal.format(feeTier.getUpperBoundAmount())).setParent(row);
					}else{
						new Label(numberFormatDecimal.format(feeTier.getUpperBoundAmount())).setParent(row);
					}
				} else {
					if (feeTier.getLastTierFlag().shortValue() == BooleanStatus.Yes.getCode()) {
						new Label("> " + numberFormatInteger.format(feeTier.getUpperBoundPeriod())).setParent(row);
					}else{
						new Label(numberFormatInteger.format(feeTier.getUpperBoundPeriod())).setParent(row);
					}
				}
				
				// The stored fraction is scaled to a percent before formatting, e.g. 0.015 becomes
				// 1.5.
				new Label(numberFormatPercentage.format(feeTier.getFeeRate().multiply(ONE_HUNDREDS))).setParent(row);
			}
		};
	}
	
	/**
	 * The single DSC rate has no tier bound, so the first column shows "-". The rate is printed
	 * with BigDecimal.toString, exactly as passed in arg, without the percentage pattern.
	 */
	protected SerializableRowRenderer createDSCRedemptionFeeRateRowRenderer(){
		return new SerializableRowRenderer() {
			
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (BigDecimal) data);
			}
			
			private void renderDataRow(final Row row, BigDecimal feeRate){
				new Label("-").setParent(row);
				
				new Label(feeRate.toString()).setParent(row);
			}
		};
	}
	
	/**
	 * On success it navigates to the notify page. On an error code it shows the message inline. A
	 * DraritorException is only logged and the page stays as it is.
	 */
	public void onClick$btnConfirm(Event e){
		// The notify page's zul and title are set before the engine call; Notification is added
		// only on success.
		Map<String, Object> args = new HashMap<>();
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.ut.redemption.title.resubmitnotify"));
		
		try {
			ReturnCode result = doResubmitTransaction();
			
			logger.info("return code : " + result);
			if (!result.isError()) {
				AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
				// The transaction number in the success message comes from the stored previous
				// transaction, not from the rebuilt one that was submitted.
				Transaction transaction = (Transaction) Serialization.deserializedObject(avmData.getSerializedData());
				
				args.put("Notification", CommonFns.getLabel("msg.common.resubmitsuccess", new Object[]{MODULE_NAME, transaction.getTrxNo()}));
				navigateTo(ResourceHelper.getUtResource("zul.commonNotify"), args, winUTRedemptionResubmitConfirm);
				
			} else {
				// The error label is made visible before scrolling so that it has a position to
				// scroll to.
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(MessageHelper.getMessage(result));
			}
		} catch (DraritorException er) {
			logger.error(er.getMessage(), er);
		}
	}
	
	/**
	 * Looks up the "UTTransactionEngine" bean from the application context on every call. It wraps
	 * the rebuilt transaction in a new Order as that order's only transaction and returns the
	 * engine's code unchanged.
	 */
	public ReturnCode doResubmitTransaction() throws DraritorException {
		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
		
		AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
		
		Transaction transaction = getTransactionObject(avmData);
		
		Order order = new Order();
		List<Transaction> listTransaction = new ArrayList<Transaction>();
		listTransaction.add(transaction);
		order.setTransactions(listTransaction);
		
		return transactionEngine.reSubmitOrder(order,avmData);
	}
	
	/**
	 * BeanUtils.copyProperties copies each readable property of the stored transaction into a new
	 * one, so any field not overwritten below keeps its previous value. The settlement and
	 * documents are then replaced with newly built objects.
	 */
	private Transaction getTransactionObject(AVMApplicationData avmData) throws DraritorException {
		Transaction oldTransaction = (Transaction) Serialization.deserializedObject(avmData.getSerializedData());
		Transaction transaction = new Transaction();
		BeanUtils.copyProperties(oldTransaction, transaction);
		
		// UUID.fromString throws IllegalArgumentException for a malformed id, and a missing key
		// throws NullPointerException on toString.
		transaction.setTrxBranchId(UUID.fromString(arg.get("trxBranchID").toString()));
		
		if (appType == ApplicationType.SELLINGAGENT.getCode()){
			// For Selling Agent
			transaction.setSalesId(UUID.fromString(arg.get("salesID").toString()));
			transaction.setSalesBranchId(UUID.fromString(arg.get("salesBranchID").toString()));
		} else if (appType == ApplicationType.CUSTODIAN.getCode()){
			// For Custodian
			transaction.setSellingAgentId(((SellingAgent)arg.get("sellingAgent")).getSellingAgentId());
		}
		
		// The inputter branch comes from the logged-in principal's context id, not from arg.
		transaction.setInputterBranchId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		transaction.setProductId(UUID.fromString(arg.get("productId").toString()));
		transaction.setTrxCurrency(arg.get("currency").toString());
		transaction.setTrxDate(DateUtil.getDateOnly((Date) arg.get("trxDate")));
		transaction.setPriceDate(DateUtil.getDateOnly((Date) arg.get("priceDate")));
		transaction.setTrxSeq(trxSeq++);
		transaction.setTrxAmount(new BigDecimal(arg.get("transactionAmount").toString()));
		transaction.setRedemptionType(new Short(arg.get("redemptionType").toString()));
		transaction.setAppliedFeeType(new Short(arg.get("appliedFeeType").toString()));
		
		// The original fee rate is set only for the FEE_SETUP fee type; for other types the copied
		// previous value remains. The DSC rate takes precedence, and the percent is turned into a
		// fraction, e.g. "2.5" / 100 = 0.025. Dividing by 100 always terminates, so the divide
		// without a scale cannot throw.
		if (transaction.getAppliedFeeType().equals(AppliedFeeType.FEE_SETUP.getCode())){
			Object dscFeeRate = arg.get("dscAppliedFeeRate");
			Object appliedFeeRate = arg.get("appliedFeeRate");
			
			logger.info("dsc applied fee rate: " + dscFeeRate);
			logger.info("applied fee rate: " + appliedFeeRate);
			
			if (dscFeeRate != null){
				transaction.setOrigFeeRate(new BigDecimal(dscFeeRate.toString()).divide(new BigDecimal(100)));
			} else if (appliedFeeRate != null){
				transaction.setOrigFeeRate(new BigDecimal(appliedFeeRate.toString()).divide(new BigDecimal(100)));
			} else {
				transaction.setOrigFeeRate(BigDecimal.ZERO);
			}
		}
		
		if (transaction.getAppliedFeeType().equals(AppliedFeeType.PERCENTAGE.getCode())){
			// Only the PERCENTAGE type takes the entered value, e.g. "1.5" becomes 0.015; every
			// other type gets zero.
			transaction.setNewFeeRate(new BigDecimal(arg.get("feeTypeValue").toString()).divide(new BigDecimal("100")));
		} else {
			transaction.setNewFeeRate(BigDecimal.ZERO);
		}
		
		// This division is given scale 10 with HALF_UP rounding, e.g. "11" becomes 0.1100000000.
		transaction.setTaxRate(new BigDecimal(arg.get("taxRate").toString())
				.divide(new BigDecimal(100), 10, RoundingMode.HALF_UP));
		transaction.setTaxAmount(new BigDecimal(arg.get("taxAmount").toString()));
		
		//ADMIN FEE
		transaction.setAdminFee(BigDecimal.ZERO);
		// Fee, net, unit and remaining amounts are taken as passed in arg; this page does not
		// recompute them.
		transaction.setFeeAmount(new BigDecimal(arg.get("feeAmount").toString()));
		transaction.setNetAmount(new BigDecimal(arg.get("netAmount").toString()));
		transaction.setOrderUnit(new BigDecimal(arg.get("orderUnit").toString()));
		transaction.setRemainingUnit(new BigDecimal(arg.get("remainingUnit").toString()));
		// Status, flow status and process status are reset, and the note is cleared, so the
		// resubmission starts again as a newly submitted pending redemption.
		transaction.setTrxStatus(TransactionStatus.SUBMITTED.getCode());
		transaction.setTrxFlowStatus(TransactionFlowStatus.PENDING.getCode());
		transaction.setProcessStatus(ProcessStatus.PENDING_REDEMPTION.getCode());
		transaction.setNote("");
		
		// Referral and promo values are overwritten only when present; otherwise the copied
		// previous values stay.
		if (arg.get("referralId") != null){
			transaction.setReferralId(arg.get("referralId").toString());
		}
		
		if (arg.get("referralInfo") != null){
			transaction.setReferralInfo(arg.get("referralInfo").toString());
		}
		
		transaction.setTransactionSettlement(getSettlementObject(oldTransaction));
		transaction.setTransactionDocuments(getTransactionDocument());
		
		if (arg.get("promoCodeId") != null){
			transaction.setPromoCodeId(UUID.fromString(arg.get("promoCodeId").toString()));
		}
		
		return transaction;
	}
	
	/**
	 * Copies the previous transaction's settlement, then sets the date from stlDate and the
	 * settlement status. For custodian, the selected selling agent's settlement target decides
	 * whether stlAccountNo becomes the customer account id or the selling agent cash account id.
	 * For selling agent, stlAccountNo always becomes the account id.
	 */
	private Settlement getSettlementObject(Transaction transaction) {
		Settlement oldSettlement = transaction.getTransactionSettlement();
		Settlement settlement = new Settlement();
		BeanUtils.copyProperties(oldSettlement, settlement);
		// sellingAgent is read for every application type but is dereferenced only in the
		// custodian branch.
		SellingAgent sa = (SellingAgent) arg.get("sellingAgent");
		
		settlement.setSettlementDate(DateUtil.getDateOnly((Date) arg.get("stlDate")));
		
		if (appType == ApplicationType.CUSTODIAN.getCode()){
			// For Custodian
			if(sa.getSettlementTo() == SettlementTo.CUSTOMER.getCode()){
				// Customer Cash Account
				settlement.setStlAccountId(UUID.fromString(arg.get("stlAccountNo").toString()));
			} else {
				// SA Cash Account
				settlement.setSaCashAccountId(UUID.fromString(arg.get("stlAccountNo").toString()));
			}
		} else if (appType == ApplicationType.SELLINGAGENT.getCode()){
			// For Selling Agent
			// Branch Cash Account
			settlement.setStlAccountId(UUID.fromString(arg.get("stlAccountNo").toString()));
		}
		
		// The status is set after the account fields, so it overrides the value copied from the
		// previous settlement.
		settlement.setSettlementStatus(SettlementStatus.Submitted.getCode());
		
		return settlement;
	}
	
	/**
	 * Builds new documents that carry only the lookup detail id, the lookup value and the typed
	 * number. The local counter starts at 0 and advances for every document, so the Nth document
	 * reads "txtbox" + N; a missing entry leaves its number unset.
	 */
	@SuppressWarnings("unchecked")
	private List<TransactionDocument> getTransactionDocument() {
		int id = 0;
		List<TransactionDocument> newTrxDocs = new ArrayList<>();
		List<TransactionDocument> transactionDocuments = (List<TransactionDocument>) arg.get("trxDocsModelList");
		
		for (TransactionDocument transactionDocument : transactionDocuments) {
			TransactionDocument newTrxDoc = new TransactionDocument();
			newTrxDoc.setLookupDtlId(transactionDocument.getLookupDtlId());
			newTrxDoc.setLookupValue(transactionDocument.getLookupValue());
			
			if(arg.get("txtbox" + id) != null){
				newTrxDoc.setDocumentNo(arg.get("txtbox" + id).toString());
			}
			id++;
			
			newTrxDocs.add(newTrxDoc);
		}
		
		return newTrxDocs;
	}
	
	/**
	 * Returns to the parent's resubmit window without submitting anything.
	 */
	public void onClick$btnBack(Event e){
		backTo(parent.getWinResubmit(), winUTRedemptionResubmitConfirm);
	}
}
