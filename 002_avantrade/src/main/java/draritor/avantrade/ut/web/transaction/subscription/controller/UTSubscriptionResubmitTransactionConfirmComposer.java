/*
 * Shows the confirmation step for resubmitting a rejected unit trust subscription, and rebuilds
 * and sends the order when the user confirms. doAfterCompose renders one detail panel for each
 * entry of the "transactionDetails" argument, binds the supporting-document grid, and shows the
 * selling-agent or custodian fields by application type. onClick$btnConfirm calls doResubmit. That
 * method turns each detail map into a Transaction with a Settlement and a document list through
 * getSettlementObject and getTransactionObject, then passes the order to the transaction engine.
 * On success it updates closed-end product quotas. The window registers itself with its
 * MainWinUTTransactionSubscriptionRejected parent, which supplies the resubmit window for Back and
 * the page to return to after the notification.
 */
package draritor.avantrade.ut.web.transaction.subscription.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.ProcessStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SettlementMethod;
import draritor.avantrade.foundation.model.constant.SettlementStatus;
import draritor.avantrade.foundation.model.constant.TransactionFlowStatus;
import draritor.avantrade.foundation.model.constant.TransactionStatus;
import draritor.avantrade.foundation.model.domain.CashAccount;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.SellingAgent;
import draritor.avantrade.foundation.model.domain.Settlement;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.constant.RedemptionType;
import draritor.avantrade.ut.model.constant.TransactionTypeGroup;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.domain.Order;
import draritor.avantrade.ut.model.domain.ProductQuota;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.domain.TransactionDocument;
import draritor.avantrade.ut.model.engine.ProductEngine;
import draritor.avantrade.ut.model.engine.TransactionEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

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

/**
 * UTSubscriptionResubmitTransactionConfirmComposer Unit Trust Resubmitted
 * Order Confirmation Transaction Composer.
 */
public class UTSubscriptionResubmitTransactionConfirmComposer extends CommonComposer {

	/* Identifier */
	private static final long serialVersionUID = -1995062922680445919L;

	/* Component */
	private Window winUTSubscriptionResubmitConfirm;
	/**
	 * Enclosing main window. It holds the resubmit window that Back returns to and the zul path
	 * used after a successful resubmit.
	 */
	private MainWinUTTransactionSubscriptionRejected parent;

	/**
	 * Error label that is shown and scrolled into view when the resubmit returns an error code or
	 * throws DraritorException.
	 */
	private Label errCommonError;

	private Row rowSalesCode;
	private Row rowSalesName;
	private Row rowReferralId;
	private Row rowReferralInfo;
	private Groupbox grpbxSellingAgent;
	private Groupbox grpbxBranch;

	private Label lblCustomerRiskProfile;

	private Grid gridTransactionDocuments;
	private Vbox boxTransactionDetail;
	/**
	 * Next sequence number handed out by getTransactionObject. Each call takes the current value
	 * and then increments it, so a two-detail order gets sequences 1 and 2.
	 */
	private Long trxSeq = 1L;
	/**
	 * Counter for the document-number arguments read by the grid renderer. It keeps its value
	 * across render calls and advances only when a "txtbox" value is found.
	 */
	private int id = 0;

	/* Logger */
	private static final Logger logger = LogManager.getLogger(UTSubscriptionResubmitTransactionConfirmComposer.class);
	/**
	 * Module label inserted into the resubmit success message.
	 */
	private static final String MODULE_NAME = "Transaction";

	/* Domain */
	private short appType;

	// Initialization
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// Exposes this composer on the window, so code holding the window can reach it through the
		// "controller" attribute.
		winUTSubscriptionResubmitConfirm.setAttribute("controller", this);
		// Detail panels are created here, after super.doAfterCompose has wired
		// boxTransactionDetail as their parent.
		setTransactionList((ArrayList<Map<String, Object>>) arg.get("transactionDetails"));
		
		// get Parent
		parent = (MainWinUTTransactionSubscriptionRejected) winUTSubscriptionResubmitConfirm.getParent();
		// Registers this confirm window with the parent.
		parent.setWinConfirm(winUTSubscriptionResubmitConfirm);
		
		// show lblCustomerRiskProfile
		lblCustomerRiskProfile.setValue((String) arg.get("lblCustomerRiskProfile"));
			
		// Transaction Document
		ListModelList trxDocuments = (ListModelList) arg.get("modelListTrxDocs");
		// The grid model comes from the caller. Each row holds a LookupDetail, drawn by the
		// renderer from createGridRowRenderer.
		gridTransactionDocuments.setModel(trxDocuments);
		gridTransactionDocuments.setRowRenderer(createGridRowRenderer());
		
		// Initiate application type
		appType = (Short) arg.get("appType");
		
		// hide or show component
		if (appType == ApplicationType.SELLINGAGENT.getCode()) {
			// Selling-agent mode shows the sales and referral rows and the branch group. Custodian
			// mode below shows only the selling-agent group. For any other code, the visibility
			// set in the page is left as it is.
			rowSalesCode.setVisible(true);
			rowSalesName.setVisible(true);
			rowReferralId.setVisible(true);
			rowReferralInfo.setVisible(true);
			grpbxBranch.setVisible(true);
			grpbxSellingAgent.setVisible(false);
		} else if (appType == ApplicationType.CUSTODIAN.getCode()) {
			rowSalesCode.setVisible(false);
			rowSalesName.setVisible(false);
			rowReferralId.setVisible(false);
			rowReferralInfo.setVisible(false);
			grpbxBranch.setVisible(false);
			grpbxSellingAgent.setVisible(true);
		}
		
	}
	
	

	// protected method
	@SuppressWarnings("rawtypes")
	protected SerializableRowRenderer createGridRowRenderer() {
		// Each row gets the document's lookup value and, beside it, the entered document number
		// from the next "txtbox" argument, or an empty label.
		return new SerializableRowRenderer() {
			/* Generate Serial Version UID. */
			private static final long serialVersionUID = -7389914893980390972L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (LookupDetail) data);
			}

			private void renderDataRow(Row row, LookupDetail transactionDocs) throws DraritorException {

				new Label(transactionDocs.getLookupValue()).setParent(row);
				// The code checks txtbox{id} and increments id only when that key is found. After
				// a missing key, later rows check the same key, so with txtbox0 absent every row
				// shows an empty number.
				if (arg.get("txtbox" + id) != null) {
					new Label(arg.get("txtbox" + id++).toString()).setParent(row);
				} else {
					new Label("").setParent(row);
				}
			}
		};
	}

	// private method
	/**
	 * Do Resubmitted Order Transaction
	 * 
	 * @return returnCode
	 *         <p>
	 * @throws DraritorException
	 */
	public ReturnCode doResubmit() throws DraritorException {
		// Builds an Order from the detail maps and resubmits it with the AVM application data.
		// Returns the engine's ReturnCode.
		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("UTTransactionEngine");

		Order order = new Order();
		List<Transaction> listTransaction = new ArrayList<Transaction>();

		// The same document list is copied into fresh TransactionDocument objects for each
		// transaction.
		List<LookupDetail> transactionDocuments = (List<LookupDetail>) arg.get("transactionDocuments");
		ArrayList<Map<String, Object>> details = (ArrayList<Map<String, Object>>) arg.get("transactionDetails");
		for (Map<String, Object> map : details) {
			// get model
			List<TransactionDocument> listDocuments = new ArrayList<TransactionDocument>();
			// The settlement is built first, then the transaction. Both come from the
			// "transaction" argument object, so the settlement is the one that transaction already
			// carried.
			Settlement settlement = getSettlementObject(map);
			Transaction transaction = getTransactionObject(map);
			transaction.setTransactionSettlement(settlement);

			// Local counter, reset for each detail map and separate from the renderer's field of
			// the same name.
			int id = 0;
			for (LookupDetail detail : transactionDocuments) {
				TransactionDocument utDocuments = new TransactionDocument();
				utDocuments.setLookupDtlId(detail.getLookupDtlId());
				utDocuments.setLookupValue(detail.getLookupValue());
				// Document numbers come from the consecutive keys txtbox0, txtbox1, and so on. The
				// counter moves only on a hit, so a document whose key is absent gets no number,
				// and neither does any later document.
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
		ReturnCode result = transactionEngine.reSubmitOrder(order, (AVMApplicationData) arg.get("AVMData"));

		// Quota usage is updated only after a successful resubmit, and only for transactions that
		// carry a closed-end product name.
		if (!result.isError()) {
			for (Transaction transaction : order.getTransactions()) {
				if (transaction.getCloseEndProductName() != null) {
					addCurrentProductSubscriptionAmount(transaction.getTrxId(), transaction.getProductId(), transaction.getTrxBranchId(), 
							transaction.getTrxAmount(), transaction.getCloseEndProductName());
				}
			}
		}
		
		return result;
	}

	// event
	/**
	 * on Click Button Back
	 */
	public void onClick$btnBack() {
		// Returns to the resubmit window held by the parent and closes this confirm window.
		backTo(parent.getWinResubmit(), winUTSubscriptionResubmitConfirm);
	}

	/**
	 * on Click Button Confirm, resubmit the transaction
	 */
	public void onClick$btnConfirm() {
		// The notification page later returns to the parent's create page and shows this title.
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.ut.subscription.title.resubmitnotify"));
		
		try {
			ReturnCode result = doResubmit();
			logger.info("return code : " + result);
			if (!result.isError()) {
				AVMApplicationData avmData = (AVMApplicationData) arg.get("AVMData");
				// The transaction number for the success message is read from the AVM data's
				// serialized Transaction, not from the order just built.
				Transaction transaction = (Transaction) Serialization.deserializedObject(avmData.getSerializedData());

				args.put("Notification", CommonFns.getLabel("msg.common.resubmitsuccess", new Object[] {MODULE_NAME, transaction.getTrxNo() }));
				navigateTo(ResourceHelper.getUtResource("zul.commonNotify"), args, winUTSubscriptionResubmitConfirm);
			} else {
				// Error return codes and DraritorException are both shown in errCommonError. Other
				// exceptions propagate out of the handler.
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(MessageHelper.getMessage(result));
			}

		} catch (DraritorException e) {
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			errCommonError.setValue(MessageHelper.getMessage(e.getCode()));
		}
	}
	
	// add current product subscription amount
	/**
	 * add current product subscription amount
	 * 
	 * @param trxId
	 *            , productId, branchId, trxAmount, closeEndProductName
	 *            <p>
	 * @throws DraritorException
	 */
	public void addCurrentProductSubscriptionAmount(UUID trxId, UUID productId, UUID branchId, BigDecimal trxAmount, String closeEndProductName) throws DraritorException {
		// Quota errors never reach the caller. A failed lookup or update is logged, and the
		// resubmit result is not changed.
		ProductEngine productEngine = (ProductEngine) ContextHelper.getApplicationContext().getBean("utProductEngine");
		
		logger.debug("validating and update quota product {}", closeEndProductName);
		
		ProductQuota quota = null;
		//Get quota
		try {
			quota = productEngine.searchCorrespondentSubsAmountQuotaByProductIdAndBranchId(productId, branchId);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		
		// If there is no quota for this product and branch, nothing is updated.
		if (quota != null) {
			//update current used quota
			try {
				// Adds trxAmount to the quota's used amount, with zero for the other two amounts.
				// Then the transaction is linked to the quota under the current user's name.
				productEngine.updateCurrentUsedQuota(quota, trxAmount, new BigDecimal(0), new BigDecimal(0));
				productEngine.setQuotaMapping(trxId, quota.getProductQuotaId(), SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
			} catch (Exception e) {
				logger.error(e);
			}
		}
	}

	/**
	 * get Transaction Object
	 * 
	 * @param Map<String
	 *            , Object>
	 *            <p>
	 * @return Transaction
	 *         <p>
	 * @throws DraritorException
	 */
	public Transaction getTransactionObject(Map<String, Object> details) throws DraritorException {
		// Fills in the Transaction passed as the "transaction" argument instead of a new object,
		// so each call overwrites the fields of that same object.
		Transaction transaction = (Transaction) arg.get("transaction");
		transaction.setTrxBranchId(UUID.fromString(arg.get("trxBranchID").toString()));
		// Selling-agent mode takes the sales IDs from the arguments, and custodian mode takes the
		// selling agent's ID. The ID strings must be valid UUIDs, or UUID.fromString throws
		// IllegalArgumentException.
		if (appType == ApplicationType.SELLINGAGENT.getCode()) {
			transaction.setSalesId(UUID.fromString(arg.get("salesID").toString()));
			transaction.setSalesBranchId(UUID.fromString(arg.get("salesBranchID").toString()));
		} else if (appType == ApplicationType.CUSTODIAN.getCode()) {
			transaction.setSellingAgentId(((SellingAgent) arg.get("sellingAgent")).getSellingAgentId());
		}

		// The inputter branch is the logged-in user's context ID.
		transaction.setInputterBranchId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		transaction.setProductId(UUID.fromString(details.get("productID").toString()));
		transaction.setTrxCurrency(details.get("currency").toString());
		transaction.setTrxTypeGroup(TransactionTypeGroup.SUBSCRIPTION.getCode());
		transaction.setTrxType(TrxType.SUBSCRIPTION.getCode());
		transaction.setTrxDate(DateUtil.getDateOnly((Date) details.get("trxDate")));
		transaction.setPriceDate(DateUtil.getDateOnly((Date) details.get("priceDate")));
		// Takes the current sequence, then advances the field, so the first call gets 1 and the
		// next gets 2.
		Long trxSeq = this.trxSeq;
		this.trxSeq++;
		transaction.setTrxSeq(trxSeq);

		// Each amount is turned into a string and then into a BigDecimal. A null value throws
		// NullPointerException and a non-numeric one throws NumberFormatException.
		transaction.setTrxAmount(new BigDecimal(details.get("txtTransactionAmount").toString()));
		transaction.setRedemptionType(RedemptionType.Redemption_All.getCode());
		transaction.setCalculationType(new Short(details.get("calculationType").toString()));
		transaction.setSubscriptionType(new Short(details.get("subscriptionType").toString()));
		transaction.setAppliedFeeType(new Short(details.get("appliedFeeType").toString()));

		// Optional values (fee structure, referral, reason, closed-end product, promo code) are
		// set only when present. Absent ones keep whatever the argument transaction already held.
		if (details.get("feeStructureId") != null) {
			transaction.setFeeStructureId(UUID.fromString(details.get("feeStructureId").toString()));
		}
		transaction.setOrigFeeRate(new BigDecimal(details.get("originalFeeRate").toString()));
		// The percentage becomes a fraction, so "2.5" gives exactly 0.025.
		transaction.setNewFeeRate(new BigDecimal(details.get("txtPercentage").toString()).divide(new BigDecimal("100")));
		// The tax rate is scaled to 10 decimal places with HALF_UP rounding, so "10" gives
		// 0.1000000000.
		transaction.setTaxRate(new BigDecimal(details.get("taxRate").toString()).divide(new BigDecimal(100), 10, RoundingMode.HALF_UP));
		transaction.setTaxAmount(new BigDecimal(details.get("taxAmount").toString()));
		transaction.setAdminFee(BigDecimal.ZERO);
		transaction.setFeeAmount(new BigDecimal(details.get("txtFeeAmount").toString()));
		transaction.setNetAmount(new BigDecimal(details.get("txtSubscriptionAmount").toString()));
		transaction.setSettlementAmount(new BigDecimal(details.get("txtPaidAmount").toString()));
		transaction.setOrderUnit(new BigDecimal(details.get("txtTransactionUnit").toString()));
		transaction.setRemainingUnit(BigDecimal.ZERO);
		transaction.setTrxStatus(TransactionStatus.SUBMITTED.getCode());
		transaction.setTrxFlowStatus(TransactionFlowStatus.PENDING.getCode());
		transaction.setProcessStatus(ProcessStatus.PENDING_SUBSCRIPTION.getCode());

		transaction.setNote("");

		if (arg.get("txtReferralInfo") != null) {
			transaction.setReferralInfo(arg.get("txtReferralInfo").toString());
		}

		if (arg.get("txtReferralId") != null) {
			transaction.setReferralId(arg.get("txtReferralId").toString());
		}

		if (details.get("reasonId") != null) {
			transaction.setReasonId(UUID.fromString(details.get("reasonId").toString()));
		}

		if (details.get("reasonOthers") != null) {
			transaction.setReasonOthers((String) details.get("reasonOthers"));
		}

		// add Close End Product Name
		if (details.get("closeEndProductName") != null) {
			// A non-null closed-end product name later triggers the quota update in doResubmit.
			transaction.setCloseEndProductName(details.get("closeEndProductName").toString());
		}

		if (details.get("promoCodeId") != null) {
			transaction.setPromoCodeId(UUID.fromString(details.get("promoCodeId").toString()));
		}

		return transaction;
	}

	/**
	 * get Settlement Object
	 * 
	 * @param Map<String
	 *            , Object>
	 *            <p>
	 * @return Settlement
	 *         <p>
	 * @throws DraritorException
	 */
	public Settlement getSettlementObject(Map<String, Object> map) throws DraritorException {
		// Updates the settlement already attached to the argument transaction.
		Transaction trx = (Transaction) arg.get("transaction");
		Settlement settlement = trx.getTransactionSettlement();
		SellingAgent sa = (SellingAgent) arg.get("sellingAgent");

		if (appType == ApplicationType.CUSTODIAN.getCode()) {
			// In custodian mode, the selling agent's cash account for the same product is chosen,
			// and the first match wins. With no match, the existing account ID stays.
			if (sa.getCashAccounts() != null && sa.getCashAccounts().size() > 0) {
				for (CashAccount ca : sa.getCashAccounts()) {
					if (UUID.fromString(map.get("productID").toString()).equals(ca.getProductId())) {
						settlement.setSaCashAccountId(ca.getCashAccountId());
						break;
					}
				}
			}
		}

		settlement.setSettlementMethod(SettlementMethod.SettlementAccount.getCode());
		settlement.setSettlementAmount(new BigDecimal(map.get("txtPaidAmount").toString()));

		// The settlement date is the price date, reduced to a date only.
		settlement.setSettlementDate(DateUtil.getDateOnly((Date)map.get("priceDate")));
		settlement.setStlAccountId(UUID.fromString(map.get("stlAccountNo").toString()));
		settlement.setFundSource(UUID.fromString(map.get("fundSourceId").toString()));

		// set fund source reference no
		if (map.get("fundSourceIdTimeDeposit") != null) {
			// The reference number is the fund source label. It is set only when a time-deposit
			// fund source ID is present.
			settlement.setFundSourceRefNo(map.get("fundSourceLabel").toString());
		}

		// set bank info for bank transfer
		if (map.get("bankTransferName") != null) {
			settlement.setTransferBankName(map.get("bankTransferName").toString());
		}

		// set settlement status
		if (appType == ApplicationType.CUSTODIAN.getCode()) {
			// Custodian settlements are recorded as settled straight away, and all others as
			// submitted.
			settlement.setSettlementStatus(SettlementStatus.Settled.getCode());
		} else {
			settlement.setSettlementStatus(SettlementStatus.Submitted.getCode());
		}

		return settlement;
	}

	/**
	 * Set Transaction List to show all information confirmation transaction
	 * from Order Transaction
	 * 
	 * @param arg
	 *            list of transaction detail maps
	 */
	public void setTransactionList(ArrayList<Map<String, Object>> arg) {
		// The parameter arg hides the composer's arg field here. Each map gets "priceDateSdf", the
		// price date in the application date format, and is then passed as the arguments of one
		// new detail component inside boxTransactionDetail.
		SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
		for (Map<String, Object> map : arg) {
			map.put("priceDateSdf", sdf.format(map.get("priceDate")));
			Executions.createComponents(ResourceHelper.getUtResource("zul.UTSubscriptionConfirmTransactionDetail"), boxTransactionDetail, map);
		}
	}
}
