/*
 * Runs the confirm step of a switching order in a ZK window: it shows the detail maps and document
 * numbers that the previous transaction window passed in through arg, and on confirm it checks the
 * order and submits it. doAfterCompose must run first, because it sets parent, appType and trxArg,
 * which every later step reads. On the confirm click, doValidateTrxReject, validateCutOff and the
 * minimum amount check run in that order, and each can stop the flow with a message in
 * errCommonError. After all three pass, doInsert turns each detail map into a linked switch-out
 * and switch-in transaction pair under one order number and hands the order to the transaction
 * engine. On success the window navigates to the notify page with that order number.
 */
package draritor.avantrade.ut.web.transaction.switching.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowTransaction;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.FeeType;
import draritor.avantrade.foundation.model.constant.ProcessStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionFlowStatus;
import draritor.avantrade.foundation.model.constant.TransactionStatus;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.SellingAgent;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.ReferenceNoGenerator;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.constant.AppliedCalculationType;
import draritor.avantrade.ut.model.constant.AppliedFeeType;
import draritor.avantrade.ut.model.constant.RedemptionType;
import draritor.avantrade.ut.model.constant.TransactionTypeGroup;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.domain.FeeStructure;
import draritor.avantrade.ut.model.domain.FeeTier;
import draritor.avantrade.ut.model.domain.FundPrice;
import draritor.avantrade.ut.model.domain.OrderSwitching;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.Switching;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.domain.TransactionDocument;
import draritor.avantrade.ut.model.domain.TransactionWithSwitchInFee;
import draritor.avantrade.ut.model.engine.FundPriceEngine;
import draritor.avantrade.ut.model.engine.TransactionEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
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
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Groupbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Vbox;
import org.zkoss.zul.Window;

public class UTSwitchingConfirmComposer extends CommonComposer{
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Window that holds this confirm window; used to register it, to go back to the transaction
	 * window and to get the create zul for the notify page.
	 */
	private AbstractMainWindowTransaction parent;
	
	private Label errCommonError;
	private Label transactionDate;
	private Row rowSalesCode;
	private Row rowSalesName;
	private Row rowReferralId;
	private Row rowReferralInfo;
	private Groupbox grpbxSellingAgent;
	private Groupbox grpbxBranch;
	private Grid gridTransactionDocuments;
	private Window winUTSwitchingConfirm;
	private Vbox vbxConfirmTransactionDetail;
	
	/**
	 * Sequence number shared by both legs of a pair; starts at 1 and advances once per detail in
	 * doInsert.
	 */
	private Long trxSeq = 1L;
	/**
	 * Index of the next document row the renderer draws, matched to the txtbox<id> keys in arg; it
	 * advances once per rendered row and nothing here resets it.
	 */
	private int id = 0;
	/**
	 * Set by doInsert and passed to the notify page after a successful submit.
	 */
	private String orderNo;
	/**
	 * Application type read from arg; it chooses between the selling agent id and the sales ids in
	 * both transaction builders, and which rows the page shows.
	 */
	private short appType;
	
	/**
	 * Same list object as arg's transactionDetails; read by validateCutOff and
	 * doValidateTrxReject.
	 */
	private ArrayList<Map<String, Object>> trxArg = new ArrayList<>(); 
	
	/**
	 * Reset at the start of each doValidateTrxReject run, so a result from an earlier click never
	 * carries over.
	 */
	private boolean isTrxExisting = false;
	private Label errCheckExistingTransaction;
	
	private static final Logger logger = LogManager.getLogger(UTSwitchingConfirmComposer.class);
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		// The confirm window must sit directly inside an AbstractMainWindowTransaction, or this
		// cast throws ClassCastException.
		parent = (AbstractMainWindowTransaction) winUTSwitchingConfirm.getParent();
	    parent.setWinConfirm(winUTSwitchingConfirm);
	    winUTSwitchingConfirm.setAttribute("controller", this);

	    // setTransactionList runs on the same list that trxArg then points to, so the priceDateSdf
	    // entries it adds are visible through trxArg as well.
	    setTransactionList((ArrayList)arg.get("transactionDetails"));
	    trxArg = (ArrayList<Map<String, Object>>) arg.get("transactionDetails");
	    transactionDate.setValue((String)arg.get("transactionDate"));
		
	    // The model must hold LookupDetail items, because the row renderer casts each item to that
	    // type.
	    ListModelList trxDocuments = (ListModelList) arg.get("modelListTrxDocs");
		gridTransactionDocuments.setModel(trxDocuments);
		gridTransactionDocuments.setRowRenderer(createGridRowRenderer());
		
		// Unboxing into the short field means arg must hold a Short under appType, or a
		// NullPointerException is thrown here.
		appType = (Short)arg.get("appType");
		// Selling agent apps show the sales and referral rows and the branch box. Custodian apps
		// show only the selling agent box. Any other code leaves visibility as the page declares
		// it.
		if(appType == ApplicationType.SELLINGAGENT.getCode()){
			rowSalesCode.setVisible(true);
			rowSalesName.setVisible(true);
			rowReferralId.setVisible(true);
			rowReferralInfo.setVisible(true);
			grpbxBranch.setVisible(true);
			grpbxSellingAgent.setVisible(false);
		} else if(appType == ApplicationType.CUSTODIAN.getCode()){
			rowSalesCode.setVisible(false);
			rowSalesName.setVisible(false);
			rowReferralId.setVisible(false);
			rowReferralInfo.setVisible(false);
			grpbxBranch.setVisible(false);
			grpbxSellingAgent.setVisible(true);
		}
	}
	
	protected SerializableRowRenderer createGridRowRenderer() 
	{
		return new SerializableRowRenderer() 
		{
			private static final long	serialVersionUID	= -2074688030968414623L;
			
			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (LookupDetail) data);
			}
			private void renderDataRow(Row row, LookupDetail transactionDocs) throws DraritorException{
				// The first cell is the document name. The second is the number typed under
				// txtbox<id>, or an empty label, so every row gets two cells.
				new Label(transactionDocs.getLookupValue()).setParent(row);
				if(arg.get("txtbox"+id) != null){
					new Label(arg.get("txtbox"+id).toString()).setParent(row);
				} else{
					new Label("").setParent(row);
				} 
				// Because id advances per row, the nth rendered row reads txtbox<n>; this holds
				// only while rows are rendered once, in model order.
				id++;
    		}
		};
	}
	
	/**
	 * Formats each map's price date into priceDateSdf and creates one detail component under
	 * vbxConfirmTransactionDetail, with that map as its arg. The maps are changed in place.
	 */
	public void setTransactionList(ArrayList<Map<String, Object>> arg) {
		SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
		for(Map<String, Object> map : arg) {
			// priceDate must be a Date; a null value makes SimpleDateFormat.format throw
			// IllegalArgumentException.
			map.put("priceDateSdf",sdf.format(map.get("priceDate")));
			Executions.createComponents(ResourceHelper.getUtResource("zul.utSwitchingConfirmTransactionDetail"), vbxConfirmTransactionDetail, map);
	 	}
	}
	
	public void onClick$btnBack(Event e) {
		// Returns to the parent's transaction window without saving anything.
		backTo(parent.getWinTransaction(), winUTSwitchingConfirm);
	}
	
	public void onClick$btnConfirm() throws Exception {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.ut.transaction.title.createnotify"));
		
		try{
			// A false result means doValidateTrxReject has already shown its own message, so
			// nothing else runs.
			if(doValidateTrxReject()) {
				// validateCutOff returns true when a product is past its cut-off, after setting
				// the message, hence the negation.
				if(!validateCutOff()) {
				
					//additional checking on minimum top up and subject to minimum amount at the time of submit for each of the product in
					ArrayList<Map<String, Object>> details = (ArrayList<Map<String, Object>>)arg.get("transactionDetails");
					for(Map<String, Object> map : details){
						// Any detail below the switch-in minimum stops the submit before an order
						// number is generated. The map values are cast directly, so productID and
						// productID2 must be UUIDs, and orderUnit and feeAmountForValidate must be
						// BigDecimals.
						if(isSwitchInAmountGreaterThanMinimumTopUp((UUID)map.get("productID"), (UUID)map.get("productID2"), (BigDecimal)map.get("orderUnit"),(UUID)arg.get("invAccountID"), (BigDecimal)map.get("feeAmountForValidate"))){
							errCommonError.setVisible(true);
							errCommonError.setValue(CommonFns.getLabel("msg.ut.transaction.switching.minsubs.validation"));
							return;
						}
					}
					
					// An error ReturnCode is shown through MessageHelper and the window stays
					// open, so the user can go back or retry.
					ReturnCode result = doInsert();	
					
					if(result.isError()){
						errCommonError.setVisible(true);
						Clients.scrollIntoView(errCommonError);
						errCommonError.setValue(MessageHelper.getMessage(result));
						return;
					}
					// orderNo was filled by doInsert just above.
					args.put("orderNo", orderNo);
					navigateTo(ResourceHelper.getUtResource("zul.utSwitchingNotify"), args , winUTSwitchingConfirm);
			}
			}
		} catch (DraritorException e){
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			errCommonError.setValue(MessageHelper.getMessage(e.getCode(), new Object[0]));
		}
	}

	/**
	 * Builds one OrderSwitching whose Switching entries each hold an out and an in transaction,
	 * one entry per detail map in list order, then returns the engine's ReturnCode from submitting
	 * it.
	 */
	public ReturnCode doInsert() throws DraritorException {
		TransactionEngine transactionEngine = (TransactionEngine)ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
		ReferenceNoGenerator refNoGen = (ReferenceNoGenerator)ContextHelper.getApplicationContext().getBean("UTTransactionNoGenerator");
		
		OrderSwitching order = new OrderSwitching();
		List<Switching> listSwitching = new ArrayList<>();
		List<LookupDetail> transactionDocuments = (List<LookupDetail>)arg.get("transactionDocuments");
		ArrayList<Map<String, Object>> details = (ArrayList<Map<String, Object>>)arg.get("transactionDetails");
		// Generated once, with the SWITCHING_OUT type code, and shared by every leg of every pair
		// in the order.
		orderNo = refNoGen.generateOrderNo(TrxType.SWITCHING_OUT.getCode());
		
		for(Map<String, Object> map : details){
			Switching switching = new Switching();
			List<TransactionDocument> listDocuments = new ArrayList<TransactionDocument>();
			// The out leg is built before the in leg, and each builder draws its own trx number
			// from the generator.
			TransactionWithSwitchInFee outTransaction = getOutTransactionObject(map);
			Transaction inTransaction = getInTransactionObject(map);
			
			// The same random switchingId, orderNo and trxSeq go on both legs, which is how a pair
			// is tied together.
			UUID switchingId = UUID.randomUUID();
			outTransaction.setOrderNo(orderNo);
			inTransaction.setOrderNo(orderNo);
			outTransaction.setSwitchingId(switchingId);
			inTransaction.setSwitchingId(switchingId);
			outTransaction.setTrxSeq(trxSeq);
			inTransaction.setTrxSeq(trxSeq);
			// On a freshly composed window, the first detail's pair gets sequence 1, the next gets
			// 2, and so on.
			trxSeq++;
			// This local id is separate from the renderer's field and restarts at 0 for each
			// detail, so every out leg gets the full document list.
			int id = 0;
			for(LookupDetail detail : transactionDocuments) { 
				TransactionDocument utDocuments = new TransactionDocument();
				utDocuments.setLookupDtlId(detail.getLookupDtlId());
				// arg must hold a lookupvalue<n> entry for every document, or toString throws
				// NullPointerException. The document number is left unset when no txtbox<n> was
				// entered.
				utDocuments.setLookupValue(arg.get("lookupvalue"+id).toString());
				if(arg.get("txtbox"+id) != null){
					utDocuments.setDocumentNo(arg.get("txtbox"+id).toString());
				}
				id++;
				listDocuments.add(utDocuments);
			}
			// Documents are attached only to the out leg.
			outTransaction.setTransactionDocuments(listDocuments);
			
			switching.setSwitchingOut(outTransaction);
			switching.setSwitchingIn(inTransaction);
			
			listSwitching.add(switching);
			
		}
		order.setSwitchings(listSwitching);
		
		return transactionEngine.submitOrderSwitching(order);
	}

	/**
	* Builds the switching-out transaction from one transaction detail entry.
	*/
	public TransactionWithSwitchInFee getOutTransactionObject(Map<String, Object> details) throws DraritorException {
		// Customer, account and branch data come from the composer's arg, shared by all details.
		// Product, dates, amounts and fees come from the detail map.
		TransactionWithSwitchInFee transaction = new TransactionWithSwitchInFee();
		ReferenceNoGenerator refNoGen = (ReferenceNoGenerator)ContextHelper.getApplicationContext().getBean("UTTransactionNoGenerator");

		transaction.setTrxId(UUID.randomUUID());
		
		transaction.setCustomerId(UUID.fromString(arg.get("customerID").toString()));
		transaction.setInvAccountId(UUID.fromString(arg.get("invAccountID").toString()));
		transaction.setProductId(UUID.fromString(details.get("productID").toString()));
		// Custodian apps record the selling agent id, and selling agent apps record the sales and
		// sales branch ids. Any other type sets neither.
		if(appType == ApplicationType.CUSTODIAN.getCode()) {
			transaction.setSellingAgentId(((SellingAgent)arg.get("sellingAgent")).getSellingAgentId());
		} else if(appType == ApplicationType.SELLINGAGENT.getCode()){
			transaction.setSalesId(UUID.fromString(arg.get("salesID").toString()));
			transaction.setSalesBranchId(UUID.fromString(arg.get("salesBranchID").toString()));	
		}
		transaction.setTrxBranchId(UUID.fromString(arg.get("trxBranchID").toString()));
		// The inputter branch is the authenticated principal's context id, not a value from the
		// form.
		transaction.setInputterBranchId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		
		transaction.setTrxTypeGroup(TransactionTypeGroup.REDEMPTION.getCode());
		transaction.setTrxType(TrxType.SWITCHING_OUT.getCode());
		// Trade and price dates are cut to date-only values.
		transaction.setTrxDate(DateUtil.getDateOnly((Date)details.get("trxDate")));
		transaction.setPriceDate(DateUtil.getDateOnly((Date)details.get("priceDate")));
		transaction.setTrxCurrency(details.get("currency1").toString());
		transaction.setTrxNo(refNoGen.generateTrxNo(TrxType.SWITCHING_OUT.getCode()));
		
		// Amounts are parsed from toString, so any value whose text BigDecimal accepts works; a
		// missing key throws NullPointerException.
		transaction.setTrxAmount(new BigDecimal(details.get("transactionAmount").toString()));
		transaction.setRedemptionType(new Short(details.get("switchingType").toString()));
		transaction.setCalculationType(AppliedCalculationType.NET.getCode());
		transaction.setAppliedFeeType(new Short(details.get("appliedFeeType").toString()));
		
		if(details.get("feeStructureId") != null){
			transaction.setFeeStructureId(UUID.fromString(details.get("feeStructureId").toString()));
		}
		
		transaction.setOrigFeeRate(new BigDecimal(details.get("originalFeeRate").toString()));
		
		// A percentage in the detail map is turned into a rate; for example, a feeTypeValue of 1.5
		// becomes 0.015. Dividing by 100 always terminates, so no scale is needed. Other applied
		// fee types get a zero new rate.
		if (transaction.getAppliedFeeType().equals(AppliedFeeType.PERCENTAGE.getCode())) {
			transaction.setNewFeeRate(new BigDecimal(details.get("feeTypeValue").toString()).divide(new BigDecimal("100")));
		} else {
			transaction.setNewFeeRate(BigDecimal.ZERO);
		}
		
		//may override the switch out fee rate
		TransactionEngine transactionEngine = (TransactionEngine)ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
		// PatchFSIDMMA115 is called after the new fee rate is set and before tax and fee amounts
		// are filled in. For switch-in fee charge funds, the branch below resets the new rate to
		// zero afterwards.
		PatchFSIDMMA115.overrideFeeRateWithDanamonFeeRateBehavior(transaction, FeeType.SWITCH, transactionEngine);
		
		// The tax rate is stored as a fraction at scale 10; for example, 11 becomes 0.1100000000.
		transaction.setTaxRate(new BigDecimal(details.get("taxRate").toString()).divide(new BigDecimal(100), 10 , RoundingMode.HALF_UP));
		transaction.setTaxAmount(new BigDecimal(details.get("taxAmount").toString()));
		transaction.setAdminFee(BigDecimal.ZERO);
		
		transaction.setFeeAmount(new BigDecimal(details.get("feeAmount").toString()));
		transaction.setNetAmount(new BigDecimal(details.get("netAmount").toString()));
		transaction.setSettlementAmount(BigDecimal.ZERO);
		transaction.setOrderUnit(new BigDecimal(details.get("orderUnit").toString()));
		transaction.setRemainingUnit(BigDecimal.ZERO);
		transaction.setTrxStatus(TransactionStatus.SUBMITTED.getCode());
		transaction.setTrxFlowStatus(TransactionFlowStatus.PENDING.getCode());
		transaction.setProcessStatus(ProcessStatus.PENDING_SWITCHING.getCode());
		
		if (arg.get("txtReferralInfo") != null) {
			transaction.setReferralInfo(arg.get("txtReferralInfo").toString());
		}
		if (arg.get("txtReferralId") != null) {
			transaction.setReferralId(arg.get("txtReferralId").toString());
		}
		transaction.setCoolingOffFlag(BooleanStatus.No.getCode());
		
		// The switch-out product is looked up by id, and its product code decides whether the fund
		// charges the fee on switch-in.
		UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
		Product switchOutProduct = utReferenceLookupEngine.getProductById(transaction.getProductId());
		boolean isSwitchInFeeChargeFund = utReferenceLookupEngine.isSwitchInFeeChargeFund(switchOutProduct.getProductCode());
		
		// For such funds the out leg carries no fee or tax of its own, and the switch-in rate is
		// recorded in the switchIn fields instead.
		if (isSwitchInFeeChargeFund) {
			transaction.setNewFeeRate(BigDecimal.ZERO);
			transaction.setFeeAmount(BigDecimal.ZERO);
			transaction.setTaxRate(BigDecimal.ZERO);
			transaction.setTaxAmount(BigDecimal.ZERO);
			transaction.setOrigFeeRate(BigDecimal.ZERO);
			
			AppliedFeeType appliedFeeType = AppliedFeeType.fromShort(new Short(details.get("appliedFeeType").toString()));
			// FEE_SETUP takes the first SWITCH fee tier of the switch-out product on the trade
			// date, and PERCENTAGE takes feeTypeValue/100. Any other type records zero.
			if (AppliedFeeType.FEE_SETUP.getCode() == appliedFeeType.getCode()) {
				logger.debug("============ testing product id switch out yang di ambil: " + UUID.fromString(details.get("productID").toString()));
				List<FeeTier> switchingFee = transactionEngine.getFeeRateByProduct(UUID.fromString(details.get("productID").toString()),
           		               FeeType.SWITCH.getCode(), transaction.getTrxDate());
				FeeTier feeTier = switchingFee.get(0);
				if (feeTier != null) {
					transaction.setSwitchInNewFeeRate(feeTier.getFeeRate());
					transaction.setSwitchInOrigFeeRate(feeTier.getFeeRate());
				} else {
					transaction.setSwitchInOrigFeeRate(BigDecimal.ZERO);
					transaction.setSwitchInNewFeeRate(BigDecimal.ZERO);
				}
			} else if (AppliedFeeType.PERCENTAGE.getCode() == appliedFeeType.getCode()) {
				transaction.setSwitchInNewFeeRate(new BigDecimal(details.get("feeTypeValue").toString()).divide(new BigDecimal("100")));
				transaction.setSwitchInOrigFeeRate(new BigDecimal(details.get("feeTypeValue").toString()).divide(new BigDecimal("100")));
			} else {
				transaction.setSwitchInOrigFeeRate(BigDecimal.ZERO);
				transaction.setSwitchInNewFeeRate(BigDecimal.ZERO);
			}
			
			short switchingTypeCode = transaction.getRedemptionType();
			RedemptionType switchingType = RedemptionType.fromShort(switchingTypeCode);
			boolean isSwitchingByAmount = RedemptionType.Partial_By_Amount.equals(switchingType);
			
			// The fee amount was zeroed above, so here net equals the trade amount; for example,
			// 5000000 - 0 = 5000000, which is also stored as the switch-in fee amount. Other
			// switching types keep the net amount from the detail map.
			if (isSwitchingByAmount) {
				BigDecimal trxAmount = transaction.getTrxAmount();
				BigDecimal feeAmount = transaction.getFeeAmount();
				BigDecimal netAmount = trxAmount.subtract(feeAmount);
				transaction.setNetAmount(netAmount);
				transaction.setSwitchInFeeAmount(netAmount);
			}
		}
		logger.debug("=========== isSwitchInFeeChargeFund get out: " + isSwitchInFeeChargeFund);
		logger.debug("=========== trxAmount get out : " + transaction.getTrxAmount());
		logger.debug("=========== fee amount get out : " + transaction.getFeeAmount());
		logger.debug("=========== net amount get out : " + transaction.getNetAmount());
		logger.debug("=========== setSwitchInOrigFeeRate out : " + transaction.getSwitchInOrigFeeRate());
		logger.debug("=========== setSwitchInNewFeeRate out : " + transaction.getSwitchInNewFeeRate());
		
		// Reason and promo code are optional and are set only when present in the detail.
		if(details.get("reasonId") != null){
			transaction.setReasonId(UUID.fromString(details.get("reasonId").toString()));
		}
		
		if(details.get("reasonOthers") != null){
			transaction.setReasonOthers((String) details.get("reasonOthers"));
		}
		
		if(details.get("promoCodeId") != null){
			transaction.setPromoCodeId(UUID.fromString(details.get("promoCodeId").toString()));
		}
		
		return transaction;
	}
	
	/**
	* Builds the switching-in transaction from one transaction detail entry.
	*/
	public Transaction getInTransactionObject(Map<String, Object> details) throws DraritorException{
		// Builds the switch-in leg for productID2 as a SUBSCRIPTION group SWITCHING_IN
		// transaction. Its fee data comes from the switch-out product only when that product's
		// fund charges the fee on switch-in.
		ReferenceNoGenerator refNoGen = (ReferenceNoGenerator)ContextHelper.getApplicationContext().getBean("UTTransactionNoGenerator");
		SimpleDateFormat format = new SimpleDateFormat("HH.mm");

		Transaction transaction = new Transaction();
		transaction.setTrxId(UUID.randomUUID());
		transaction.setCustomerId(UUID.fromString(arg.get("customerID").toString()));
		transaction.setInvAccountId(UUID.fromString(arg.get("invAccountID").toString()));
		transaction.setProductId(UUID.fromString(details.get("productID2").toString()));
		if(appType == ApplicationType.CUSTODIAN.getCode()) {
			transaction.setSellingAgentId(((SellingAgent)arg.get("sellingAgent")).getSellingAgentId());
		} else if(appType == ApplicationType.SELLINGAGENT.getCode()){
			transaction.setSalesId(UUID.fromString(arg.get("salesID").toString()));
			transaction.setSalesBranchId(UUID.fromString(arg.get("salesBranchID").toString()));
		}
		transaction.setTrxBranchId(UUID.fromString(arg.get("trxBranchID").toString()));
		transaction.setInputterBranchId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		
		transaction.setTrxTypeGroup(TransactionTypeGroup.SUBSCRIPTION.getCode());
		transaction.setTrxType(TrxType.SWITCHING_IN.getCode());
		transaction.setTrxDate(DateUtil.getDateOnly((Date)details.get("trxDate")));
		// The in leg's price date comes from switchToSettlementDate, not from the switch-out
		// priceDate.
		transaction.setPriceDate(DateUtil.getDateOnly((Date)details.get("switchToSettlementDate")));
		transaction.setTrxCurrency(details.get("currency2").toString());
		transaction.setTrxNo(refNoGen.generateTrxNo(TrxType.SWITCHING_IN.getCode()));
	
		// The in leg starts with zero amounts, units, rates and tax and with the FEE_SETUP fee
		// type; only the branch below changes these.
		transaction.setTrxAmount(BigDecimal.ZERO);
		transaction.setRedemptionType(new Short(details.get("switchingType").toString()));
		transaction.setCalculationType(AppliedCalculationType.NET.getCode());
		transaction.setAppliedFeeType(AppliedFeeType.FEE_SETUP.getCode());
		
		transaction.setOrigFeeRate(BigDecimal.ZERO);
		transaction.setTaxRate(BigDecimal.ZERO);
		transaction.setTaxAmount(BigDecimal.ZERO);
		transaction.setAdminFee(BigDecimal.ZERO);
		
		transaction.setNewFeeRate(BigDecimal.ZERO);
		transaction.setFeeAmount(BigDecimal.ZERO);
		transaction.setNetAmount(BigDecimal.ZERO);
		transaction.setSettlementAmount(BigDecimal.ZERO);
		transaction.setOrderUnit(BigDecimal.ZERO);
		transaction.setRemainingUnit(BigDecimal.ZERO);
		transaction.setTrxStatus(TransactionStatus.SUBMITTED.getCode());
		transaction.setTrxFlowStatus(TransactionFlowStatus.PENDING.getCode());
		transaction.setProcessStatus(ProcessStatus.PENDING_SWITCHING.getCode());
		
		if (arg.get("txtReferralInfo") != null) {
			transaction.setReferralInfo(arg.get("txtReferralInfo").toString());
		}
		if (arg.get("txtReferralId") != null) {
			transaction.setReferralId(arg.get("txtReferralId").toString());
		}
		transaction.setCoolingOffFlag(BooleanStatus.No.getCode());
		
		UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
		TransactionEngine transactionEngine = (TransactionEngine)ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
		
		// Fee tiers and the fee charge flag are looked up for the switch-out product, not for the
		// product being bought.
		UUID siwtchOutProductId = UUID.fromString(details.get("productID").toString());
        AppliedFeeType appliedFeeType = AppliedFeeType.fromShort(new Short(details.get("appliedFeeType").toString()));
        
        // These are computed before the branch, so the detail map must hold feeAmount, taxRate and
        // taxAmount (and feeTypeValue for PERCENTAGE) even when the fund does not charge a
        // switch-in fee.
        BigDecimal specialFeeRate = AppliedFeeType.PERCENTAGE.getCode() == appliedFeeType.getCode() ? 
                new BigDecimal(details.get("feeTypeValue").toString()).divide(new BigDecimal("100")) : BigDecimal.ZERO;
        BigDecimal specialFeeAmount = new BigDecimal(details.get("feeAmount").toString());
        BigDecimal taxRate = new BigDecimal(details.get("taxRate").toString()).divide(new BigDecimal(100),10,RoundingMode.HALF_UP);
        BigDecimal taxAmount = new BigDecimal(details.get("taxAmount").toString());
        
		Product switchOutProduct = utReferenceLookupEngine.getProductById(siwtchOutProductId);
		boolean isSwitchInFeeChargeFund = utReferenceLookupEngine.isSwitchInFeeChargeFund(switchOutProduct.getProductCode());
		
		// The first SWITCH tier of the switch-out product on the trade date sets both rates first;
		// the detail's fee type may then replace them.
		if (isSwitchInFeeChargeFund) {
			List<FeeTier> switchingFee = transactionEngine.getFeeRateByProduct(siwtchOutProductId,
					FeeType.SWITCH.getCode(), transaction.getTrxDate());
			FeeTier feeTier = switchingFee.get(0);
			if (feeTier != null) {
				transaction.setOrigFeeRate(feeTier.getFeeRate());
				transaction.setNewFeeRate(feeTier.getFeeRate());
			} else {
				transaction.setOrigFeeRate(BigDecimal.ZERO);
				transaction.setNewFeeRate(BigDecimal.ZERO);
			}

			// The detail's fee type replaces FEE_SETUP. PERCENTAGE sets both rates to
			// feeTypeValue/100 with a zero fee amount. AMOUNT keeps the tier's original rate,
			// zeroes the new rate and takes feeAmount from the detail. FEE_SETUP keeps the tier
			// rates with a zero fee amount.
			transaction.setAppliedFeeType(appliedFeeType.getCode());
			if (AppliedFeeType.PERCENTAGE.getCode() == transaction.getAppliedFeeType().shortValue()) {
				transaction.setNewFeeRate(specialFeeRate);
				transaction.setOrigFeeRate(specialFeeRate);
				transaction.setFeeAmount(BigDecimal.ZERO);
			} else if (AppliedFeeType.AMOUNT.getCode() == transaction.getAppliedFeeType().shortValue()) {
				transaction.setNewFeeRate(BigDecimal.ZERO);
				transaction.setFeeAmount(specialFeeAmount);
			}

			transaction.setTaxRate(taxRate);
			transaction.setTaxAmount(taxAmount);
            
            // jika ada produk swicth out pakai produk fee struc sendiri
            FeeStructure switchInFeeStructure = transactionEngine.getFeeStructureIdByProduct(transaction.getProductId(), transaction.getPriceDate());
            // The fee structure is found for the switch-in product at the in leg's price date; the
            // lookup must return an object, as its id is read directly.
            transaction.setFeeStructureId(switchInFeeStructure.getFeeStructureId());
            
            logger.info("=========== applied fee type get in: " + appliedFeeType);
            logger.info("=========== new fee rate get in : " + transaction.getNewFeeRate());
            logger.info("=========== orig fee rate get in : " + transaction.getOrigFeeRate());
            logger.info("=========== fee amount get in : " + transaction.getFeeAmount());
        }
		
		if(details.get("reasonId") != null){
			transaction.setReasonId(UUID.fromString(details.get("reasonId").toString()));
		}
		
		if(details.get("reasonOthers") != null){
			transaction.setReasonOthers((String) details.get("reasonOthers"));
		}
		
		if(details.get("promoCodeId") != null){
			transaction.setPromoCodeId(UUID.fromString(details.get("promoCodeId").toString()));
		}
		
		// These two values are cast rather than parsed, so they must be BigDecimal or null in the
		// detail map.
		transaction.setEstimatedAmount((BigDecimal)details.get("estimatedAmountForSave"));
		transaction.setMinimumSubscriptionAmount((BigDecimal)details.get("minimumSwitchingAmountForSave"));
		
		return transaction;
	}
	
	/**
	 * Returns true, and shows a message naming the product, as soon as any detail's switch-out or
	 * switch-in product has passed its cut-off time for today. Returns false when none has,
	 * including when trxArg is empty.
	 */
	public boolean validateCutOff() throws Exception {
		SimpleDateFormat format = new SimpleDateFormat("HH.mm");	
		String cutoffTimeProductSwitchfrom = "";
		String cutoffTimeProductSwitchTo = "";
		// The cut-off strings in the detail maps must match this pattern, or parsing throws.
		String cutOffTimePattern = FormatterUtil.getTimeFormat();
		Product product = new Product();
		// One current time is used for every entry, so all products are compared against the same
		// moment.
		Date now = new Date();
		String productName1 = "";
		String productName2 = "";
		Product productSwithingTo = new Product();
		boolean isCutoff = false;
		
		// Each detail's products and cut-off times are checked in turn, and the first product past
		// its cut-off stops the confirmation.
		for(Map<String, Object> trxArg : trxArg) {
			product = (Product)trxArg.get("product");
			productSwithingTo = (Product)trxArg.get("product2");
			// The switch-in cut-off is read from the key cutOfftime2, and the switch-in name from
			// productName2 rather than from the product object.
			cutoffTimeProductSwitchfrom = (String) trxArg.get("cutOffTime");
			cutoffTimeProductSwitchTo = (String) trxArg.get("cutOfftime2");
			productName1 = product.getProductName();
			productName2 = (String) trxArg.get("productName2");
			logger.debug("===========sebelum confirm cut off switching from: " + cutoffTimeProductSwitchfrom);
			logger.debug("===========sebelum confirm cut off switching to: " + cutoffTimeProductSwitchTo);
			
			if (this.isSwitchingAfterCutOffTime(now, cutoffTimeProductSwitchfrom, cutOffTimePattern)) {
				errCommonError.setVisible(true);
				errCommonError.setValue("Product "+productName1+" already reached Cut Off Time");
				isCutoff = true;
				return isCutoff;
			} else if(this.isSwitchingAfterCutOffTime(now, cutoffTimeProductSwitchTo, cutOffTimePattern)){
				errCommonError.setVisible(true);
				errCommonError.setValue("Product "+productName2+" already reached Cut Off Time");
				isCutoff = true;
				return isCutoff;
			}
		}
		return isCutoff;
	}
	
	/**
	 * Builds today's cut-off moment by joining the date of approveDateTime with the time of the
	 * parsed cut-off string, then tests strictly after. For example, with a pattern such as HH:mm
	 * and a cut-off of 14:00, an approval at 14:05 returns true, while one at exactly 14:00:00.000
	 * returns false.
	 */
	public static boolean isSwitchingAfterCutOffTime(Date approveDateTime, String cutOffTimeStr, String cutOffTimePattern) throws Exception {

		// Format pattern for date data.
		String dateOnlyPattern = "yyyyMMdd";

		// Format pattern for time data.
		String timeOnlyPattern = "HHmmss.SSSS";

		String dateTimePattern = dateOnlyPattern.concat(timeOnlyPattern);
		SimpleDateFormat dateTimeFormat = new SimpleDateFormat(dateTimePattern);
		SimpleDateFormat dateOnlyFormat = new SimpleDateFormat(dateOnlyPattern);
		SimpleDateFormat timeOnlyFormat = new SimpleDateFormat(timeOnlyPattern);
		SimpleDateFormat cutOffTimeFormat = new SimpleDateFormat(cutOffTimePattern);

		// Only the time part of the parsed cut-off is kept, so its own date part never matters.
		// Both formats use the default time zone.
		String cutOffDateTimeStr = dateOnlyFormat.format(approveDateTime)
				+ timeOnlyFormat.format(cutOffTimeFormat.parse(cutOffTimeStr));

		// Format string datetime to java Date
		Date cutOffDateTime =  dateTimeFormat.parse(cutOffDateTimeStr);

		if (approveDateTime.after(cutOffDateTime)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Returns true only when no detail has a pending switching transaction for the customer on
	 * either of its products. Otherwise it shows errCheckExistingTransaction, or errCommonError
	 * for partial switches, and returns false.
	 */
	public boolean doValidateTrxReject() throws DraritorException {
		
		// isTrxExisting is set when any entry has a pending transaction on either product, so the
		// check after the loop covers every entry. For partial switching types, any pending
		// transaction on either product returns false at once with its own message.
		isTrxExisting = false;
		for(Map<String, Object> trxArg : trxArg) {
			Short switchingTypeConfirm = (Short) trxArg.get("switchingType");
			logger.debug("============ switching type di switching confirm "+(Short) trxArg.get("switchingType"));
			// The customer id is read from the detail's customerId key, not from arg's customerID
			// used by the transaction builders.
			UUID customerId = (UUID) trxArg.get("customerId");
			UUID productIdfrom = (UUID) trxArg.get("productID");
			UUID productIdTo = (UUID) trxArg.get("productID2");
			TransactionEngine transactionEngine = (TransactionEngine)ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
			
			// Only pending SWITCHING_IN and SWITCHING_OUT transactions count toward a rejection.
			List<Long> listTrxType = new ArrayList<Long>();
			listTrxType.add(Long.valueOf(TrxType.SWITCHING_IN.getCode()));
			listTrxType.add(Long.valueOf(TrxType.SWITCHING_OUT.getCode()));
				   
			logger.debug("============ product id from di switching confirm "+(UUID) trxArg.get("productID"));
			logger.debug("============ product id to switching confirm "+(UUID) trxArg.get("productID2"));
			logger.debug("============ customer id di switching confirm "+(UUID) trxArg.get("customerId"));
			
			long countTrxAprovalExistingFrom = transactionEngine.checkTransactionPendingApproval(listTrxType, customerId, productIdfrom);
			long countTrxAprovalExistingTo = transactionEngine.checkTransactionPendingApproval(listTrxType, customerId, productIdTo);

			logger.debug("============ jumlah trx pending produk from di switching confirm "+countTrxAprovalExistingFrom);
			logger.debug("============ jumlah trx pending produk to di switching confirm "+countTrxAprovalExistingTo);
			
			if (countTrxAprovalExistingFrom > 0){
				isTrxExisting = true;
			} else if(countTrxAprovalExistingTo > 0) {
				isTrxExisting = true;
			}
			
			if (switchingTypeConfirm.shortValue() == RedemptionType.Partial_By_Amount.getCode()
					|| switchingTypeConfirm.shortValue() == RedemptionType.Partial_By_Unit.getCode()) {
				
				long countTrxAprovalForPartialProductFrom = transactionEngine.checkTransactionPendingApproval(listTrxType, customerId, productIdfrom);
				long countTrxAprovalForPartialProductTo = transactionEngine.checkTransactionPendingApproval(listTrxType, customerId, productIdTo);

				if (countTrxAprovalForPartialProductFrom > 0) {
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					errCommonError.setValue(MessageHelper.getMessage(ReturnCode.UT_TRANSACTION_AVAILABLE_UNIT_INVALID));
					return false;
				} else if (countTrxAprovalForPartialProductTo > 0) {
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					errCommonError.setValue(MessageHelper.getMessage(ReturnCode.UT_TRANSACTION_AVAILABLE_UNIT_INVALID));
					return false;
				}
			} 
		}
			
		// The label is hidden on success, so a warning left from an earlier click disappears.
		if(isTrxExisting) {
			errCheckExistingTransaction.setVisible(true);
			return false;
		} else {
			errCheckExistingTransaction.setVisible(false);
		}
		return true;
	}

	/**
	 * Returns true when the estimated switch-in amount is below the product in's minimum top up
	 * (customer already holds units) or minimum subscription amount (no holding yet).
	 * Current unit can be null if there is no product in for the customer invAccount.
	*/
	public boolean isSwitchInAmountGreaterThanMinimumTopUp(UUID productOutId, UUID productInId, BigDecimal orderUnit,
			UUID invAccountId, BigDecimal feeAmount) throws DraritorException {
		// Returns true to block the submit; the caller shows the minimum subscription message.
		TransactionEngine trxEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
		FundPriceEngine fundPriceEngine = (FundPriceEngine)ContextHelper.getApplicationContext().getBean("FundPriceEngine");
		DecimalFormat df2 = new DecimalFormat("#.###", DecimalFormatSymbols.getInstance(Locale.ROOT));
		
		Product productOut = trxEngine.getProductById(productOutId);
		Product productIn= trxEngine.getProductById(productInId);
		// Null when the account holds no units of the switch-in product, which selects the minimum
		// subscription check below.
		BigDecimal currentUnit = trxEngine.getCurrentUnit(invAccountId, productInId);

		// The bid NAV comes from the switch-out product's fund price at its last price date; that
		// price must exist, because it is read directly.
		FundPrice fundPriceProductOut = fundPriceEngine.getFundPriceByProductAndDate(productOutId, productOut.getLastPriceDate());
	
		// The estimated switch-in amount is the order units times the switch-out product's bid NAV
		// at its last price date, minus the fee, cut to at most three decimals by "#.###". For
		// example, 10.5 × 1000.1234 - 0 = 10501.2957, which becomes 10501.296. The string is
		// formatted with a '.' decimal separator whatever the default locale, so BigDecimal
		// parses it back.
		BigDecimal estimatedAmount = new BigDecimal(df2.format(orderUnit.multiply(fundPriceProductOut.getBidNav()).subtract(feeAmount)));
		
		BigDecimal minTopUpAmount = productIn.getMinSubscriptionTopup();
		BigDecimal minSubscriptionAmount = productIn.getMinSubscriptionAmount();
		
		// The minimum check applies only when the switch-in product's AllowMinimumSwitchingIn flag
		// is Yes; otherwise the method returns false.
		if(productIn.getAllowMinimumSwitchingIn().shortValue() == BooleanStatus.Yes.getCode()) {
			if(currentUnit != null) {
				// For example, with 10 units held, a minimum top up of 100000 and an estimate of
				// 50000, it returns true. A non-null zero holding matches neither check and
				// returns false.
				if(currentUnit.compareTo(new BigDecimal(0)) > 0 && estimatedAmount.compareTo(minTopUpAmount) < 0) {
					return true;
				}
			} else {
				if(estimatedAmount.compareTo(minSubscriptionAmount) < 0) {
					return true;
				}
			}
		}
		return false;
	}
}
