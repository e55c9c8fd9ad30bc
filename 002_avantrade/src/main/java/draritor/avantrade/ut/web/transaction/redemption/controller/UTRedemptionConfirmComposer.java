/*
 * Confirmation screen for a redemption order in a ZK window, driven by the `arg` map that the
 * opening page passes in. `doAfterCompose` reads that map once: it builds one detail block per
 * transaction, binds the document grid, and shows either the sales rows or the selling-agent box
 * depending on the application type. On confirm, `doValidateTrxReject` asks the engine whether any
 * customer/product pair already has a pending redemption. Only if none does, `doInsert` builds one
 * `Order` holding one `Transaction` and `Settlement` per detail map under a single order number
 * and submits it. The field `appType` and the `trxSeq` counter are shared state: they are set
 * during composition and read while the transactions are built.
 */
package draritor.avantrade.ut.web.transaction.redemption.controller;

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
import draritor.avantrade.foundation.model.constant.TransactionType;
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
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.domain.TransactionDocument;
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
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Groupbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Vbox;
import org.zkoss.zul.Window;

public class UTRedemptionConfirmComposer extends CommonComposer {

	Component component;
	int num;
	List<Integer> activelist = new ArrayList<Integer>();
	private static final long serialVersionUID = 1L;

	private Window winUTRedemptionConfirm;
	private AbstractMainWindowTransaction parent;
	private String orderNo = null;
	private Row rowSalesCode, rowSalesName, rowReferralInfo;
	private Groupbox grpbxBranch,grpbxSellingAgent;
	private Label errCommonError;
	private Label transactionDate;
	private Grid gridTransactionDocuments;
	/**
	 * Row counter for the document grid renderer; the n-th rendered row shows `arg` value
	 * "txtbox"+n, so grid order must match the numbering of those keys.
	 */
	private int id = 0;
	/**
	 * Per-composer sequence handed out by `getTransactionObject`: the first transaction built gets
	 * 0, the second gets 1, and so on.
	 */
	private Long trxSeq = 0L;
	/**
	 * Set in `doAfterCompose`; `getTransactionObject` and `getSettlementObject` branch on it, and
	 * a code other than SELLINGAGENT or CUSTODIAN skips both branches in each.
	 */
	private short appType;
	private static final Logger logger = LogManager.getLogger(UTRedemptionConfirmComposer.class);
	/**
	 * Same list as `arg` "transactionDetails"; kept so `doValidateTrxReject` can walk it when
	 * confirm is clicked.
	 */
	private ArrayList<Map<String, Object>> trxArg = new ArrayList<>();
	/**
	 * Result of the last validation pass; with an empty detail list the loop does not touch it, so
	 * the previous value (initially false) decides.
	 */
	private boolean isTrxExisting = false;
	private Label errCheckExistingTransaction;
	private Vbox vbxTransactionDetailConfirm;

	@SuppressWarnings("unchecked")
	@Override
	public void doAfterCompose(Component c) throws Exception {
		super.doAfterCompose(c);
		// The confirm window must be a direct child of an `AbstractMainWindowTransaction`,
		// otherwise this cast throws; the parent keeps a handle to this window and later supplies
		// the zul and window used for navigation.
		parent = ((AbstractMainWindowTransaction) winUTRedemptionConfirm.getParent());
		parent.setWinConfirm(winUTRedemptionConfirm);
		winUTRedemptionConfirm.setAttribute("controller", this);
		trxArg = (ArrayList<Map<String, Object>>) arg.get("transactionDetails");
		// Also mutates each detail map by adding "priceDateSdf" before the maps become child
		// component arguments.
		setTransactionList((ArrayList<Map<String, Object>>) arg.get("transactionDetails"));
		transactionDate.setValue((String) arg.get("transactionDate"));

		ListModelList trxDocuments = (ListModelList) arg.get("modelListTrxDocs");
		gridTransactionDocuments.setModel(trxDocuments);
		gridTransactionDocuments.setRowRenderer(createGridRowRenderer());
		// Unboxing: a missing "appType" entry throws NullPointerException here, before any
		// visibility is set.
		appType = (Short) arg.get("appType");
		// Selling-agent users see sales code, sales name, referral info and the branch box;
		// custodian users see only the selling-agent box.
		if (appType == ApplicationType.SELLINGAGENT.getCode()) {
			rowSalesCode.setVisible(true);
			rowSalesName.setVisible(true);
			rowReferralInfo.setVisible(true);
			grpbxBranch.setVisible(true);
			grpbxSellingAgent.setVisible(false);
		} else if (appType == ApplicationType.CUSTODIAN.getCode()) {
			rowSalesCode.setVisible(false);
			rowSalesName.setVisible(false);
			rowReferralInfo.setVisible(false);
			grpbxBranch.setVisible(false);
			grpbxSellingAgent.setVisible(true);
		}
	}

	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 6344624003822031341L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (LookupDetail) data);
			}

			private void renderDataRow(Row row, LookupDetail transactionDocs) throws DraritorException {
				new Label(transactionDocs.getLookupValue()).setParent(row);
				// Rows with no entry for the current index render an empty second label so every
				// row keeps two columns.
				if (arg.get("txtbox" + id) != null) {
					new Label(arg.get("txtbox" + id).toString()).setParent(row);
				} else {
					new Label("").setParent(row);
				}
				id++;
			}
		};
	}

	/**
	 * Builds the whole order from `arg` and the detail maps, then hands it to the engine in one
	 * `submitOrder` call; the `ReturnCode` is returned unchanged for the caller to inspect.
	 */
	public ReturnCode doInsert() throws DraritorException {
		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext()
				.getBean("UTTransactionEngine");
		
		
		ReferenceNoGenerator refNoGen = (ReferenceNoGenerator) ContextHelper.getApplicationContext()
				.getBean("UTTransactionNoGenerator");

		Order order = new Order();

		List<Transaction> listTransaction = new ArrayList<>();
		List<LookupDetail> transactionDocuments = (List<LookupDetail>) arg.get("transactionDocuments");
		ArrayList<Map<String, Object>> details = (ArrayList<Map<String, Object>>) arg.get("transactionDetails");
		// Generated once, outside the loop, so every transaction in the order carries the same
		// order number; it is also kept in the field for the notification page.
		orderNo = refNoGen.generateOrderNo(TrxType.REDEMPTION.getCode());
		
		for (Map<String, Object> map : details) {

			List<TransactionDocument> listDocuments = new ArrayList<>();

			Settlement settlement = getSettlementObject(map);
			Transaction transaction = getTransactionObject(map);

			transaction.setTransactionSettlement(settlement);
			transaction.setOrderNo(orderNo);

			// Local index restarted for each detail map, so every transaction gets the same
			// document list built from the same `arg` keys.
			int id = 0;

			for (LookupDetail detail : transactionDocuments) {

				TransactionDocument utDocuments = new TransactionDocument();
				utDocuments.setLookupDtlId(detail.getLookupDtlId());
				// Requires a "lookupvalue"+index entry for each document, or `toString` throws
				// NullPointerException.
				utDocuments.setLookupValue(arg.get("lookupvalue" + id).toString());
				
				// The index advances only when a "txtbox" entry exists; a document without one
				// leaves the index unchanged for the next document.
				if (arg.get("txtbox" + id) != null) {
					utDocuments.setDocumentNo(arg.get("txtbox" + id).toString());
					id++;
				}
				listDocuments.add(utDocuments);
			}

			transaction.setTransactionDocuments(listDocuments);

			listTransaction.add(transaction);
		}
		
		order.setTransactions(listTransaction);
		
		ReturnCode result = transactionEngine.submitOrder(TransactionType.CREATE_REDEEM_UT_TRANSACTION,
				order);
		return result;
	}

	/**
	 * Maps one detail map plus the order-level `arg` entries (customer, account, branch, sales or
	 * selling agent, referral) onto a new submitted, pending `Transaction`. Each call draws a new
	 * transaction number and the next `trxSeq` value.
	 */
	public Transaction getTransactionObject(Map<String, Object> details) throws DraritorException {
		ReferenceNoGenerator refNoGen = (ReferenceNoGenerator) ContextHelper.getApplicationContext()
				.getBean("UTTransactionNoGenerator");
		Transaction transaction = new Transaction();
		transaction.setTrxId(UUID.randomUUID());
		// Missing or malformed id entries in `arg` make `UUID.fromString` or `toString` throw,
		// aborting the whole order before submission.
		transaction.setCustomerId(UUID.fromString(arg.get("customerID").toString()));
		transaction.setInvAccountId(UUID.fromString(arg.get("invAccountID").toString()));
		transaction.setTrxBranchId(UUID.fromString(arg.get("trxBranchID").toString()));
		if (appType == ApplicationType.CUSTODIAN.getCode()) {
			transaction.setSellingAgentId(((SellingAgent) arg.get("sellingAgent")).getSellingAgentId());
		} else if (appType == ApplicationType.SELLINGAGENT.getCode()) {
			transaction.setSalesId(UUID.fromString(arg.get("salesID").toString()));
			transaction.setSalesBranchId(UUID.fromString(arg.get("salesBranchID").toString()));
		}
		transaction.setInputterBranchId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		transaction.setProductId(UUID.fromString(details.get("productId").toString()));
		transaction.setTrxCurrency(details.get("currency").toString());
		transaction.setTrxTypeGroup(TransactionTypeGroup.REDEMPTION.getCode());
		transaction.setTrxType(TrxType.REDEMPTION.getCode());
		transaction.setTrxDate(DateUtil.getDateOnly((Date) details.get("trxDate")));
		transaction.setPriceDate(DateUtil.getDateOnly((Date) details.get("priceDate")));
		transaction.setTrxNo(refNoGen.generateTrxNo(TrxType.REDEMPTION.getCode()));
		// Post-increment: the current value goes to this transaction and the field moves on, e.g.
		// field 2 gives this transaction 2 and leaves 3.
		Long trxSeq = this.trxSeq;
		this.trxSeq = this.trxSeq + 1;
		transaction.setTrxSeq(trxSeq);
		transaction.setTrxAmount(new BigDecimal(details.get("transactionAmount").toString()));
		transaction.setRedemptionType(new Short(details.get("redemptionType").toString()));

		transaction.setCalculationType(AppliedCalculationType.NET.getCode());
		transaction.setAppliedFeeType(new Short(details.get("appliedFeeType").toString()));

		// For set-up fees the original rate comes from "dscAppliedFeeRate" if present, else
		// "appliedFeeRate", else zero; percentages become fractions, e.g. "2.5" becomes 0.025.
		if (transaction.getAppliedFeeType().equals(AppliedFeeType.FEE_SETUP.getCode())) {
			Object dscFeeRate = details.get("dscAppliedFeeRate");
			Object appliedFeeRate = details.get("appliedFeeRate");

			logger.info("dsc applied fee rate: {}", dscFeeRate);
			logger.info("applied fee rate: {}", appliedFeeRate);

			if (dscFeeRate != null) {
				// `divide` without a scale is exact here because dividing by 100 always
				// terminates.
				transaction.setOrigFeeRate(new BigDecimal(dscFeeRate.toString()).divide(new BigDecimal(100)));
			} else if (appliedFeeRate != null) {
				transaction.setOrigFeeRate(new BigDecimal(appliedFeeRate.toString()).divide(new BigDecimal(100)));
			} else {
				transaction.setOrigFeeRate(BigDecimal.ZERO);
			}
		}

		if (details.get("feeStructureId") != null)
			transaction.setFeeStructureId(UUID.fromString(details.get("feeStructureId").toString()));

		// Only percentage fees carry a new rate, e.g. feeTypeValue "1.5" gives 0.015; every other
		// fee type gets zero.
		if (transaction.getAppliedFeeType().equals(AppliedFeeType.PERCENTAGE.getCode()))
			transaction.setNewFeeRate(new BigDecimal(details.get("feeTypeValue").toString())
					.divide(new BigDecimal("100")));
		else
			transaction.setNewFeeRate(BigDecimal.ZERO);

		// Null and blank strings both mean no tax; otherwise, e.g., "10" becomes 0.1000000000
		// (scale 10, HALF_UP).
		if (details.get("taxRate") != null && !details.get("taxRate").toString().equalsIgnoreCase("")) {
			transaction.setTaxRate(new BigDecimal(details.get("taxRate").toString()).divide(new BigDecimal(100), 10,
					RoundingMode.HALF_UP));
		} else {
			transaction.setTaxRate(BigDecimal.ZERO);
		}

		// Amounts are taken as computed on the earlier screen and only parsed here; a missing key
		// throws NullPointerException.
		transaction.setTaxAmount(new BigDecimal(details.get("taxAmount").toString()));
		transaction.setAdminFee(BigDecimal.ZERO);
		transaction.setFeeAmount(new BigDecimal(details.get("feeAmount").toString()));
		transaction.setNetAmount(new BigDecimal(details.get("netAmount").toString()));

		transaction.setSettlementAmount(BigDecimal.ZERO);
		transaction.setOrderUnit(new BigDecimal(details.get("orderUnit").toString()));
		transaction.setRemainingUnit(new BigDecimal(details.get("remainingUnit").toString()));

		transaction.setTrxStatus(TransactionStatus.SUBMITTED.getCode());
		transaction.setTrxFlowStatus(TransactionFlowStatus.PENDING.getCode());
		transaction.setProcessStatus(ProcessStatus.PENDING_REDEMPTION.getCode());

		transaction.setNote("");
		if (arg.get("referralInfo") != null)
			transaction.setReferralInfo(arg.get("referralInfo").toString());

		if (details.get("promoCodeId") != null)
			transaction.setPromoCodeId(UUID.fromString(details.get("promoCodeId").toString()));

		transaction.setCoolingOffFlag(BooleanStatus.No.getCode());
		return transaction;
	}

	/**
	 * Builds the settlement leg for one detail map; "stlAccountNo" is the account id in every
	 * branch, but the field it lands in depends on the application type.
	 */
	public Settlement getSettlementObject(Map<String, Object> map) {
		Settlement settlement = new Settlement();
		
		SellingAgent sa = (SellingAgent) arg.get("sellingAgent");
		
		// For custodians, the selling agent's settlement target decides whether the account is
		// stored as the customer settlement account or as the selling agent's cash account.
		if (appType == ApplicationType.CUSTODIAN.getCode()) {
			if(sa.getSettlementTo() == SettlementTo.CUSTOMER.getCode()) {
				logger.info("redemption confirm: apptype custodian - settlement to customer");
				settlement.setStlAccountId(UUID.fromString(map.get("stlAccountNo").toString ()));
			}else {
				settlement.setSaCashAccountId(UUID.fromString(map.get("stlAccountNo").toString ()));
				logger.info("redemption confirm: apptype custodian - settlement to selling agent");
			}
		} else if (appType == ApplicationType.SELLINGAGENT.getCode()) {
			logger.info("redemption confirm: apptype selling agent");
			settlement.setStlAccountId(UUID.fromString(map.get("stlAccountNo").toString()));
		}
		
		settlement.setTrxSettlementId(UUID.randomUUID());
		settlement.setModuleId(TransactionId.UT.toString());
		Short stlMethod = SettlementMethod.SettlementAccount.getCode();
		settlement.setSettlementMethod(stlMethod);
		settlement.setTrxType(TrxType.REDEMPTION.getCode());
		// Zero at creation, matching the transaction's settlement amount set in
		// `getTransactionObject`.
		settlement.setSettlementAmount(BigDecimal.ZERO);

		settlement.setSettlementDate(DateUtil.getDateOnly((Date) map.get("stlDate")));
		settlement.setSettlementStatus(SettlementStatus.Submitted.getCode());

		return settlement;
	}

	/**
	 * Validation runs before insert so no order is generated when a pending redemption exists;
	 * `orderNo` is read only after `doInsert` has set it.
	 */
	public void onClick$btnConfirm() throws Exception {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.ut.transaction.title.createnotify"));

		try {
			if (doValidateTrxReject()) {
				ReturnCode result = doInsert();
				if (!result.isError()) {
					args.put("orderNo", orderNo);
					navigateTo(ResourceHelper.getUtResource("zul.utNotificationRedemption"), args,
							winUTRedemptionConfirm);
				} else {
					// Engine-level rejection: the label shows the message for the returned code
					// and the user stays on this screen.
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					errCommonError.setValue(MessageHelper.getMessage(result));
				}
			}
		} catch (DraritorException e) {
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			errCommonError.setValue(MessageHelper.getMessage(e.getCode()));
		}
	}

	public void onClick$btnBack(Event e) {
		// Returns to the input window held by the parent so the user can edit and resubmit.
		backTo(parent.getWinTransaction(), winUTRedemptionConfirm);
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void setTransactionList(ArrayList<Map<String, Object>> arg) {
		// One formatter for the whole list; each map gets a display string of its price date, and
		// a null "priceDate" makes `format` throw.
		SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
		for(Map<String, Object> map : arg) {
		map.put("priceDateSdf", sdf.format((Date) map.get("priceDate")));
		// One component tree per detail map is appended to the vbox, in list order, with the map
		// as its arguments.
		Executions.createComponents(ResourceHelper.getUtResource("zul.UTRedemptionConfirmTransactionDetail"), vbxTransactionDetailConfirm,
				map);
		}
	}

	/**
	 * Returns true only when no detail has a pending-approval redemption for its customer and
	 * product; otherwise it shows the existing-transaction error and returns false.
	 */
	public boolean doValidateTrxReject() throws DraritorException {
		for (Map<String, Object> trxArg : trxArg) {
			// Ids are read as `UUID` objects from the keys "customerId" and "productID" and passed
			// to the engine as they are.
			UUID customerId = (UUID) trxArg.get("customerId");
			UUID productId = (UUID) trxArg.get("productID");

			TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext()
					.getBean("UTTransactionEngine");

			List<Long> listTrxType = new ArrayList<Long>();
			listTrxType.add(new Long(TrxType.REDEMPTION.getCode()));
			logger.debug("============ product id di redemp confirm {}",trxArg.get("productID"));
			logger.debug("============ customer id di redemp confirm {}",trxArg.get("customerId"));

			long countTrxAprovalExisting = transactionEngine.checkTransactionPendingApproval(listTrxType, customerId, productId);
			logger.debug("============ jumlah trx pending di redemp confirm {}",countTrxAprovalExisting);

			if (countTrxAprovalExisting > 0) {
				isTrxExisting = true;
				// one pending transaction is enough to reject the whole order
				break;
			} else {
				isTrxExisting = false;
			}

		}
		if (isTrxExisting) {
			errCheckExistingTransaction.setVisible(true);
			return false;

		} else {
			errCheckExistingTransaction.setVisible(false);
			return true;
		}
	}

}
