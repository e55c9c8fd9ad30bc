/*
 * Drives the confirmation screen for one or more subscription entries and submits them as a single
 * order. It takes its inputs from the arg map: the entry maps, customer, account, branch and sales
 * data, and the document values. doAfterCompose builds one detail sub-page per entry and a
 * document grid, and shows or hides rows depending on the application type. On confirm,
 * doValidateTrxReject first checks for pending-approval subscriptions. doInsert then turns each
 * entry into a Transaction with its Settlement, submits the Order, and updates product quotas
 * before the notification page opens. The trxSeq counter and orderNo field carry state between
 * these calls.
 */
package draritor.avantrade.ut.web.transaction.subscription.controller;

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
import draritor.avantrade.foundation.model.constant.TransactionFlowStatus;
import draritor.avantrade.foundation.model.constant.TransactionId;
import draritor.avantrade.foundation.model.constant.TransactionStatus;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.CashAccount;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.SellingAgent;
import draritor.avantrade.foundation.model.domain.Settlement;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.ReferenceNoGenerator;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.constant.AppliedFeeType;
import draritor.avantrade.ut.model.constant.RedemptionType;
import draritor.avantrade.ut.model.constant.TransactionTypeGroup;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.domain.Order;
import draritor.avantrade.ut.model.domain.ProductQuota;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.domain.TransactionDocument;
import draritor.avantrade.ut.model.engine.ProductEngine;
import draritor.avantrade.ut.model.engine.TransactionEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.math.RoundingMode;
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
import org.zkoss.zul.Groupbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Vbox;
import org.zkoss.zul.Window;

public class UTSubscriptionConfirmComposer extends CommonComposer {
	
	/**
	 * Its parent is cast to AbstractMainWindowTransaction in doAfterCompose, and the back and
	 * confirm navigation go through that parent.
	 */
	private Window winUTSubscriptionConfirm;
	private AbstractMainWindowTransaction parent;
	private static final Logger logger = LogManager.getLogger(UTSubscriptionConfirmComposer.class);
	private static final long serialVersionUID = -3106212604972598069L;
	/**
	 * Generated once per doInsert call and shared by every transaction in the order;
	 * onClick$btnConfirm passes it to the notification page only after a successful submit.
	 */
	private String orderNo = null;
	
	private Label errCommonError;
	private Row rowSalesCode;
	private Row rowSalesName;
	private Row rowReferralId;
	private Row rowReferralInfo;
	private Groupbox grpbxSellingAgent;
	private Groupbox grpbxBranch;
	private Label lblTransactionDate;
	private Label lblCustomerRiskProfile;
	private Grid gridTransactionDocuments;
	private Vbox boxTransactionDetail;
	
	/**
	 * Sequence counter for transactions built by getTransactionObject; it starts at 0 and is never
	 * reset here, so numbering continues across repeated doInsert calls on the same screen.
	 */
	private Long trxSeq = 0L;
	/**
	 * Row counter for the document grid renderer, used to build the "txtbox" key whose value is
	 * shown in the second column.
	 */
	private int id = 0;
	/**
	 * Read from arg; it decides which rows are visible, whether the selling agent or the sales
	 * fields go on each transaction, and the settlement status.
	 */
	private short appType;
	/**
	 * Holds the same transactionDetails list that setTransactionList renders; doValidateTrxReject
	 * iterates it.
	 */
	private ArrayList<Map<String, Object>> trxArg = new ArrayList<Map<String,Object>>();
	/**
	 * Result of the latest doValidateTrxReject run; it only becomes true when some entry has a
	 * pending-approval subscription.
	 */
	private boolean isTrxExisting = false;
	private Label errCheckExistingTransaction;
	
	@SuppressWarnings("unchecked")
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		winUTSubscriptionConfirm.setAttribute("controller", this);		
		// Adds a formatted priceDateSdf entry to each entry map and creates one detail sub-page
		// per entry inside boxTransactionDetail.
		setTransactionList((ArrayList<Map<String, Object>>) arg.get("transactionDetails"));
		parent = (AbstractMainWindowTransaction) winUTSubscriptionConfirm.getParent();
		lblTransactionDate.setValue((String) arg.get("transactionDate"));
		lblCustomerRiskProfile.setValue((String) arg.get("lblCustomerRiskProfile"));
		// Unboxing cast, so a missing appType in arg throws NullPointerException here.
		appType = (Short) arg.get("appType");
		trxArg = (ArrayList<Map<String, Object>>) arg.get("transactionDetails");
		
		ListModelList trxDocuments = (ListModelList) arg.get("modelListTrxDocs");
		gridTransactionDocuments.setModel(trxDocuments);
		gridTransactionDocuments.setRowRenderer(createGridRowRenderer());
		
		// Selling agent screens show the sales, referral and branch sections and hide the selling
		// agent box; custodian screens do the reverse; any other code leaves visibility as the
		// page declares it.
		if(appType == ApplicationType.SELLINGAGENT.getCode()) {
			rowSalesCode.setVisible(true);
			rowSalesName.setVisible(true);
			rowReferralId.setVisible(true);
			rowReferralInfo.setVisible(true);
			grpbxBranch.setVisible(true);
			grpbxSellingAgent.setVisible(false);
		}else if(appType == ApplicationType.CUSTODIAN.getCode()) {
			rowSalesCode.setVisible(false);
			rowSalesName.setVisible(false);
			rowReferralId.setVisible(false);
			rowReferralInfo.setVisible(false);
			grpbxBranch.setVisible(false);
			grpbxSellingAgent.setVisible(true);
		}
	}
	
	/**
	 * Each document row gets two labels: the lookup value, and the text entered for it under arg
	 * key "txtbox" plus the row counter, or an empty label when that key has no value.
	 */
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
    		
			private static final long serialVersionUID = 1996085168906667198L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (LookupDetail) data);
			}
			
			
			private void renderDataRow(Row row, LookupDetail transactionDocs) throws DraritorException {
				new Label(transactionDocs.getLookupValue()).setParent(row);
				
				if(arg.get("txtbox" + id) != null) {
					new Label(arg.get("txtbox" + id++).toString()).setParent(row);
				}else {
					new Label("").setParent(row);
				}
			}
    		
    	};
	}
	
	public ReturnCode doInsert() throws DraritorException {
		// Both engines are looked up by bean name from the application context on every call.
		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
		ReferenceNoGenerator refNoGen = (ReferenceNoGenerator) ContextHelper.getApplicationContext().getBean("UTTransactionNoGenerator");
		Order order = new Order();
		List<Transaction> listTransaction = new ArrayList<Transaction>();

		@SuppressWarnings("unchecked")
		List<LookupDetail> transactionDocuments = (List<LookupDetail>) arg.get("transactionDocuments");
		@SuppressWarnings("unchecked")
		ArrayList<Map<String, Object>> details = (ArrayList<Map<String, Object>>) arg.get("transactionDetails");
		// One order number covers the whole batch; each transaction still gets its own trxNo in
		// getTransactionObject.
		orderNo = refNoGen.generateOrderNo(TrxType.SUBSCRIPTION.getCode());
		
		// Each entry map yields one Transaction with its own Settlement and its own list of
		// document records.
		for(Map<String, Object> map : details) {
			List<TransactionDocument> listDocuments = new ArrayList<TransactionDocument>();
			Settlement settlement = getSettlementObject(map);
			Transaction transaction = getTransactionObject(map);
			transaction.setTransactionSettlement(settlement);
			transaction.setOrderNo(orderNo);
			
			// Local counter that hides the field of the same name and restarts at 0 for each
			// entry, so every transaction reads the same arg keys; two entries with three
			// documents give six TransactionDocument objects, three per transaction.
			int id = 0;
			for(LookupDetail detail : transactionDocuments) {
				TransactionDocument utDocuments = new TransactionDocument();
				
				utDocuments.setLookupDtlId(detail.getLookupDtlId());
				// The "lookupvalue" key must exist for every document index, otherwise toString
				// throws NullPointerException.
				utDocuments.setLookupValue(arg.get("lookupvalue" + id).toString());
				
				// The document number is set only when text was entered for that index; otherwise
				// it stays unset.
				if(arg.get("txtbox" + id) != null) {
					utDocuments.setDocumentNo(arg.get("txtbox" + id).toString());
				}
				id++;
				
				listDocuments.add(utDocuments);
			}
			
			transaction.setTransactionDocuments(listDocuments);
			
			listTransaction.add(transaction);
		}
		order.setTransactions(listTransaction);
		
		ReturnCode result = transactionEngine.submitOrder(TransactionType.CREATE_SUBSCRIBE_UT_TRANSACTION, order);
		// Quotas are touched only after a successful submit and only for transactions carrying a
		// close-end product name; quota errors are logged inside and do not change the returned
		// result.
		if (!result.isError()) {
			for (Transaction transaction : order.getTransactions()) {

				if (transaction.getCloseEndProductName() != null)
					addCurrentProductSubscriptionAmount(transaction.getTrxId(), transaction.getProductId(), transaction.getTrxBranchId(), transaction.getTrxAmount(), transaction.getCloseEndProductName());

			}
		}
		
		return result;
	}
	
	public void onClick$btnConfirm() throws Exception {
		Map<String, Object> args = new HashMap<String, Object>();
		// Arguments for the notification page; orderNo is added only after a successful insert.
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.ut.transaction.title.createnotify"));
		
		try {
			// When a pending-approval subscription exists, the validation shows its own message
			// and nothing is inserted.
			if(doValidateTrxReject()) {
				ReturnCode result = doInsert();
				if (!result.isError()) {	
					args.put("orderNo", orderNo);
					navigateTo(ResourceHelper.getUtResource("zul.utNotificationSubscription"), args, winUTSubscriptionConfirm);
				}else {
					// The engine returned an error code: the message is shown in the common error
					// label, which is scrolled into view.
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					errCommonError.setValue(MessageHelper.getMessage(result));
				}
			}
		} catch (DraritorException e) {
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			errCommonError.setValue(MessageHelper.getMessage(e.getCode()));	
			logger.error(e.getMessage(), e);
		}		
		
	}

	/**
	 * Looks up the quota record for the product and branch, adds the transaction amount to its
	 * used quota, and links the transaction id to that quota under the logged-in user's name.
	 */
	public void addCurrentProductSubscriptionAmount(UUID trxId, UUID productId, UUID branchId, BigDecimal trxAmount, String cloeseEndProductName) throws DraritorException {
		
		ProductEngine productEngine = (ProductEngine) ContextHelper.getApplicationContext().getBean("utProductEngine");
		logger.debug("validating and update quota product {}", cloeseEndProductName);

		ProductQuota quota = null;
		// A lookup failure is logged at info level and treated as no quota, so the method then
		// does nothing.
		try {
			quota = productEngine.searchCorrespondentSubsAmountQuotaByProductIdAndBranchId(productId, branchId);
		} catch (Exception e) {
			logger.info(e.getMessage(), e);
		}
		
		if (quota != null) {
			try {
				// Passes the transaction amount with two zero BigDecimal values as the remaining
				// arguments.
				productEngine.updateCurrentUsedQuota(quota, trxAmount, new BigDecimal(0), new BigDecimal(0));
				productEngine.setQuotaMapping(trxId, quota.getProductQuotaId(), SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
			} catch (Exception e) {
				logger.error(e);
			}
		}
	}
	
	/**
	 * Fills the customer, account, branch, sales and referral fields from the shared arg map, and
	 * the product, amount, fee, tax and reason fields from the given entry map.
	 */
	public Transaction getTransactionObject(Map<String, Object> details) throws DraritorException{
		Transaction transaction = new Transaction();
		ReferenceNoGenerator refNoGen = (ReferenceNoGenerator) ContextHelper.getApplicationContext().getBean("UTTransactionNoGenerator");
		        
        // Random id; doInsert later uses it to link the transaction to its product quota.
        transaction.setTrxId(UUID.randomUUID());
        transaction.setCustomerId(UUID.fromString(arg.get("customerID").toString()));
        transaction.setInvAccountId(UUID.fromString(arg.get("invAccountID").toString()));
        transaction.setTrxBranchId(UUID.fromString(arg.get("trxBranchID").toString()));
        
        // Custodian entries carry the selling agent id from arg; selling agent entries carry the
        // sales person and sales branch ids; other codes set neither.
        if(appType == ApplicationType.CUSTODIAN.getCode()) {
        	transaction.setSellingAgentId(((SellingAgent) arg.get("sellingAgent")).getSellingAgentId());
        }else if(appType == ApplicationType.SELLINGAGENT.getCode()) {
        	transaction.setSalesId(UUID.fromString(arg.get("salesID").toString()));
        	transaction.setSalesBranchId(UUID.fromString(arg.get("salesBranchID").toString()));
        }
        
        // Inputter branch comes from the authenticated principal's context id, not from the entry.
        transaction.setInputterBranchId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
        transaction.setProductId(UUID.fromString(details.get("productID").toString()));
        transaction.setTrxCurrency(details.get("currency").toString());
        transaction.setTrxTypeGroup(TransactionTypeGroup.SUBSCRIPTION.getCode());
        transaction.setTrxType(TrxType.SUBSCRIPTION.getCode());
        transaction.setTrxDate(DateUtil.getDateOnly((Date)details.get("trxDate")));
        transaction.setPriceDate(DateUtil.getDateOnly((Date) details.get("priceDate")));
        transaction.setTrxNo(refNoGen.generateTrxNo(TrxType.SUBSCRIPTION.getCode()));
        
        // Takes the current value, then advances the field: the first transaction built gets 0,
        // the next 1, and so on.
        Long trxSeq = this.trxSeq;
        this.trxSeq += 1;
        
        transaction.setTrxSeq(trxSeq);
        // Amount fields come in as text and are parsed with the BigDecimal constructor, so a
        // non-numeric value throws NumberFormatException.
        transaction.setTrxAmount(new BigDecimal(details.get("txtTransactionAmount").toString()));
        transaction.setRedemptionType(RedemptionType.Redemption_All.getCode());
        transaction.setCalculationType(new Short(details.get("calculationType").toString()));
        transaction.setSubscriptionType(new Short(details.get("subscriptionType").toString()));
        transaction.setAppliedFeeType(new Short(details.get("appliedFeeType").toString()));
        
        if(details.get("feeStructureId") != null) {
        	transaction.setFeeStructureId(UUID.fromString(details.get("feeStructureId").toString()));
        }
        
        transaction.setOrigFeeRate(new BigDecimal(details.get("originalFeeRate").toString()));
        
        // For percentage fees the entered percentage is turned into a fraction, e.g. "2.5" becomes
        // 0.025; otherwise the new rate copies the original rate.
        if(transaction.getAppliedFeeType().equals(AppliedFeeType.PERCENTAGE.getCode())) {
        	transaction.setNewFeeRate((new BigDecimal(details.get("txtPercentage").toString())).divide(new BigDecimal("100")));
        }else {
        	transaction.setNewFeeRate(new BigDecimal(details.get("originalFeeRate").toString()));
        }
        // Divides by 100 to 10 decimal places with HALF_UP rounding, e.g. a tax rate of 11 becomes
        // 0.1100000000.
        transaction.setTaxRate(new BigDecimal(details.get("taxRate").toString()).divide(new BigDecimal(100), 10, RoundingMode.HALF_UP));
        transaction.setTaxAmount(new BigDecimal(details.get("taxAmount").toString()));
        transaction.setAdminFee(BigDecimal.ZERO);
        transaction.setFeeAmount(new BigDecimal(details.get("txtFeeAmount").toString()));
        transaction.setNetAmount(new BigDecimal(details.get("txtSubscriptionAmount").toString()));
        // Reads the same txtPaidAmount key as the settlement amount in getSettlementObject, so
        // both amounts match.
        transaction.setSettlementAmount(new BigDecimal(details.get("txtPaidAmount").toString()));
        transaction.setOrderUnit(new BigDecimal(details.get("txtTransactionUnit").toString()));
        transaction.setRemainingUnit(BigDecimal.ZERO);
        transaction.setTrxStatus(TransactionStatus.SUBMITTED.getCode());
        transaction.setTrxFlowStatus(TransactionFlowStatus.PENDING.getCode());
        transaction.setProcessStatus(ProcessStatus.PENDING_SUBSCRIPTION.getCode());
        transaction.setNote("");
        
        // Referral fields are optional and stay unset when absent from arg.
        if(arg.get("txtReferralInfo") != null)
        	transaction.setReferralInfo(arg.get("txtReferralInfo").toString());
        
        if(arg.get("txtReferralId") != null)
        	transaction.setReferralId(arg.get("txtReferralId").toString());
        
        transaction.setCoolingOffFlag(BooleanStatus.No.getCode());
        transaction.setDifferentRiskProfile(new Short(details.get("lblDifferentRiskProfile").toString()));
        
        if(details.get("reasonId") != null) {
        	transaction.setReasonId(UUID.fromString(details.get("reasonId").toString()));
        }
        
        if(details.get("reasonOthers") != null) {
        	transaction.setReasonOthers((String) details.get("reasonOthers"));
        }
        
        if(details.get("promoCodeId") != null) {
        	transaction.setPromoCodeId(UUID.fromString(details.get("promoCodeId").toString()));
        }
        
		if (details.get("accType") != null) {

			transaction.setAccType(details.get("accType").toString());
			logger.info("ACC TYPE : {}", details.get("accType").toString());

		} else {

			logger.info("ACC TYPE (NULL) : {}", details.get("accType"));

		}
		
		// A non-null close-end product name is what makes doInsert update the product quota after
		// submission.
		if (details.get("closeEndProductName") != null)
			transaction.setCloseEndProductName(details.get("closeEndProductName").toString());
        
		return transaction;
	}

	public Settlement getSettlementObject(Map<String, Object> map) {
		Settlement settlement = new Settlement();
		// Read for every application type but used only on the custodian path.
		SellingAgent sa = (SellingAgent) arg.get("sellingAgent");
		
		// For custodian entries the first cash account whose product id matches the entry's
		// product is used; with no match the selling agent cash account id stays unset.
		if(appType == ApplicationType.CUSTODIAN.getCode() && sa.getCashAccounts() != null && sa.getCashAccounts().size() > 0) {
			for (CashAccount ca : sa.getCashAccounts()) {
				if (UUID.fromString(map.get("productID").toString()).equals(ca.getProductId())) {
					settlement.setSaCashAccountId(ca.getCashAccountId());
					break;
				}
			}
		}

        settlement.setTrxSettlementId(UUID.randomUUID());
        settlement.setModuleId(TransactionId.UT.toString());
        settlement.setSettlementMethod(SettlementMethod.SettlementAccount.getCode());
        settlement.setTrxType(TrxType.SUBSCRIPTION.getCode());
        // The settlement date is set from priceDate, not from trxDate.
        settlement.setSettlementAmount(new BigDecimal(map.get("txtPaidAmount").toString()));
        settlement.setSettlementDate(DateUtil.getDateOnly((Date) map.get("priceDate")));
        settlement.setStlAccountId(UUID.fromString(map.get("stlAccountNo").toString()));
        settlement.setFundSource(UUID.fromString(map.get("fundSourceId").toString()));
        
        // Only the presence of fundSourceIdTimeDeposit is checked; the stored reference comes from
        // fundSourceLabel, which must then be present.
        if(map.get("fundSourceIdTimeDeposit") != null) {
        	settlement.setFundSourceRefNo(map.get("fundSourceLabel").toString());
        }
        
        if(map.get("bankTransferName") != null) {
        	settlement.setTransferBankName(map.get("bankTransferName").toString());
        }
        
        // Custodian settlements are recorded as settled straight away; all other types are
        // recorded as submitted.
        if(appType == ApplicationType.CUSTODIAN.getCode()) {
        	settlement.setSettlementStatus(SettlementStatus.Settled.getCode());
        }else {
        	settlement.setSettlementStatus(SettlementStatus.Submitted.getCode());
        }
        
        return settlement;
	}

	public void onClick$btnBack() {
		// Returns to the parent's transaction window.
		backTo(parent.getWinTransaction(), self);
	}
	
	/**
	 * The parameter hides the inherited arg map; each entry must hold a Date under priceDate for
	 * the formatter.
	 */
	public void setTransactionList(ArrayList<Map<String, Object>> arg) {
		SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
		for(Map<String, Object> map : arg) {
			map.put("priceDateSdf", sdf.format(map.get("priceDate")));
			// The entry map itself is passed as the sub-page's argument map, so the detail page
			// reads the same values used at submit time.
			Executions.createComponents(ResourceHelper.getUtResource("zul.UTSubscriptionConfirmTransactionDetail"), boxTransactionDetail, map);
		}
	}
	
	/**
	 * Asks the engine how many subscriptions are pending approval for each entry's customer and
	 * product, and stops at the first one with a count above zero. It shows or hides the
	 * existing-transaction message and returns true only when no entry has a pending one. With an
	 * empty list the loop does not run and the previous flag value decides.
	 */
	public boolean doValidateTrxReject() throws DraritorException {
		for(Map<String, Object> trxArg  : this.trxArg) {
			UUID customerId = (UUID) trxArg.get("customerId");
			UUID productId = (UUID) trxArg.get("productID");
			
			TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
			List<Long> listTrxType = new ArrayList<Long>();
			listTrxType.add(Long.valueOf(TrxType.SUBSCRIPTION.getCode()));
			long countTrxAprovalExisting = transactionEngine.checkTransactionPendingApproval(listTrxType,
					customerId, productId);
			
			// Breaking here keeps the flag true; a later zero count cannot clear it.
			if (countTrxAprovalExisting > 0L) { 
				isTrxExisting = true;
				break;
			} else {
				isTrxExisting = false;
			}
		}
		
		if (isTrxExisting) {
			errCheckExistingTransaction.setVisible(true);
			return false;
		}else {
			errCheckExistingTransaction.setVisible(false);
			return true;
		}
	}
}
