/*
 * Shows one bond buy settlement awaiting approval and carries out the approve or reject decision
 * on it. On compose, the window registers itself with its parent approval window, unpacks the
 * serialized transaction carried in the "avmData" argument, reloads that transaction by id and
 * fills the labels from it and its product. The Approve and Reject buttons open a confirm dialog
 * whose map holds an Action entry, and confirmDialogDoYes branches on that entry to call the
 * settlement engine with the unpacked snapshot. On success it moves to the notify page, and on any
 * failure it shows the message in errCommonError and keeps the window open.
 */
package draritor.avantrade.fi.web.settlement.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.constant.BasisType;
import draritor.avantrade.fi.model.constant.BondsConstant;
import draritor.avantrade.fi.model.constant.CouponFrequency;
import draritor.avantrade.fi.model.constant.CouponType;
import draritor.avantrade.fi.model.constant.InstrumentType;
import draritor.avantrade.fi.model.domain.BondIssuer;
import draritor.avantrade.fi.model.domain.CounterParty;
import draritor.avantrade.fi.model.domain.Order;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.domain.Transaction;
import draritor.avantrade.fi.model.engine.FIReferenceLookupEngine;
import draritor.avantrade.fi.model.engine.PostingFileEngine;
import draritor.avantrade.fi.model.engine.SettlementEngine;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Currency;
import draritor.avantrade.foundation.model.domain.Custodian;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.InvestmentAccount;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.SettlementAccount;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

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
import org.zkoss.util.resource.Labels;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class FISettlementBuyApprovalDetailComposer extends CommonComposer {
	/***** vars *****/
	private Window winFISettlementBuyApprovalDetail;
	/**
	 * Set from the window's parent in doAfterCompose; supplies the summary window for Back and the
	 * create page path passed to every notification.
	 */
	private AbstractMainWindowApproval parent;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("FIReferenceLookupEngine");
		log.info("start compose");
		// The cast requires this window to sit inside an AbstractMainWindowApproval; setWinDetail
		// hands the parent a reference to this detail window.
		parent = (AbstractMainWindowApproval) winFISettlementBuyApprovalDetail.getParent();
		parent.setWinDetail(winFISettlementBuyApprovalDetail);
		
		// The approval record carries a serialized Transaction snapshot. Here only its trxId is
		// used, and the labels show a fresh lookup. Approve and reject later act on the snapshot
		// itself.
		AVMApplicationData avmData = (AVMApplicationData) arg.get("avmData");
		Transaction avmTrx = (Transaction) Serialization.deserializedObject(avmData.getSerializedData());
		transaction = fiReferenceLookupEngine.getTransactionBuyById(avmTrx.getTrxId());
		// When the lookup finds nothing, the labels stay as the page defined them, but approve and
		// reject still work because they use the snapshot and not this field.
		if (transaction != null) {
			bindData();
		}
	}

	private void bindData() throws DraritorException{
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("FIReferenceLookupEngine");
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		lblOrderNo.setValue(transaction.getOrderNo());
		lblBookingNo.setValue(transaction.getTrxNo());
		lblContractNo.setValue(transaction.getContractNo());
		
		UUID customerId = transaction.getCustomerId();
		Customer customer = fiReferenceLookupEngine.getCustomerById(customerId);
		if (customer != null) {
			lblCustomerCIF.setValue(customer.getCifBank());
			lblCustomerName.setValue(customer.getCustomerName());
		}
		InvestmentAccount invAccount = referenceLookupEngine.getInvestmentAccountById(transaction.getInvAccountId());
		if (invAccount != null) {
			lblInvestmentAccountNo.setValue(invAccount.getInvAccountNo());
		}
		// The final price is scaled by BondsConstant.ONE_HUNDREDS before the percentage pattern
		// formats it. Coupon rate, custodian fee rate, yield to maturity and yield to call are
		// scaled the same way.
		lblPrice.setValue(numberFormatPercentage.format(transaction.getFinalPrice().multiply(BondsConstant.ONE_HUNDREDS)));
		// The product is not null-checked, so bindData needs the transaction's product to exist;
		// it also supplies the currency code and the dates below.
		product = fiReferenceLookupEngine.getProductById(transaction.getProductId());
		lblSecurityCode.setValue(product.getProductCode());
		lblSecurityName.setValue(product.getProductName());
		Currency currency = referenceLookupEngine.getCurrencyByCode(product.getCurrency());
		lblCurrency.setValue(currency.getCurrencyName());
		lblCouponRate.setValue(couponFormat.format(transaction.getCouponRate().multiply(BondsConstant.ONE_HUNDREDS)));
		lblIssuedDate.setValue(format.format(product.getIssuedDate()));
		lblMaturityDate.setValue(format.format(product.getMaturityDate()));
		// Basis type, coupon frequency and coupon type are stored as numeric codes. Each is
		// converted by its enum's fromInt only when present, and its getValue text is shown; a
		// null code leaves the label unchanged.
		if(product.getBasisType()!=null){
		    lblBasisType.setValue(BasisType.fromInt(product.getBasisType().shortValue()).getValue());
		}
		log.info("rating : "+product.getRating());
		if(product.getRating()!=null){
		lblRating.setValue(product.getRating());
		}
		if(product.getCouponFrequency()!=null){
        lblCouponFrequency.setValue(CouponFrequency.fromInt(product.getCouponFrequency().shortValue()).getValue());
		}
		if(product.getCouponType()!=null){
		lblCouponType.setValue(CouponType.fromInt(product.getCouponType().shortValue()).getValue());
		}
		BondIssuer bondIssuer = fiReferenceLookupEngine.getBondIssuerById(product.getBondIssuerId());
		if(bondIssuer!=null){
			lblIssuer.setValue(bondIssuer.getBondIssuerName());
		}
		lblTradeDate.setValue(format.format(transaction.getTrxDate()));
		// Last and next coupon dates are filled only when the product's instrument type code
		// equals InstrumentType.COUPON; for any other type those labels stay blank.
		if(product.getInstrumentType().shortValue()==InstrumentType.COUPON.getCode()){
			Date lastCouponDate = transaction.getLastCouponDate();
			lblLastCouponDate.setValue(format.format(lastCouponDate));
			Date nextCouponDate = transaction.getNextCouponDate();
			lblNextCouponDate.setValue(format.format(nextCouponDate));
		}
		// Settlement date, source of fund, settlement account and transfer bank name all come from
		// getTransactionSettlement, so the transaction must carry its settlement part.
		lblSettlementDate.setValue(format.format(transaction.getTransactionSettlement().getSettlementDate()));
		lblFaceValue.setValue(numberFormatDecimal.format(transaction.getFaceValue()));
		lblAdministrationFee.setValue(numberFormatDecimal.format(transaction.getAdministrationFee()));
		lblProceedCleanPrice.setValue(numberFormatDecimal.format(transaction.getCleanPrice()));
		lblAccruedInterest.setValue(numberFormatDecimal.format(transaction.getAccruedInterest()));
		lblAccruedDays.setValue(numberFormatInteger.format(transaction.getAccruedDay()));
		lblCustodianFee.setValue(numberFormatPercentage.format(transaction.getCustodianFeeRate().multiply(BondsConstant.ONE_HUNDREDS)));
		lblTotalProceed.setValue(numberFormatDecimal.format(transaction.getSettlementAmount()));
		lblYtm.setValue(couponFormat.format(transaction.getYieldToMaturity().multiply(BondsConstant.ONE_HUNDREDS)));
		lblNote.setValue(transaction.getNote());
		CounterParty counterParty = fiReferenceLookupEngine.getCounterPartyById(transaction.getCounterPartyId());
		if (counterParty != null) {
			lblCounterParty.setValue(counterParty.getCounterPartyName());
		}

		Custodian custody = referenceLookupEngine.getCustodian(transaction.getCustodyId());
		if (custody != null) {
			lblCustody.setValue(custody.getFullName());
		}

		// The fund source is a lookup id, resolved here to its display value; an unknown id leaves
		// the label empty.
		LookupDetail lookupDetail = referenceLookupEngine.getLookupById(transaction
				.getTransactionSettlement().getFundSource());
		if (lookupDetail != null) {
			lblSourceOfFund.setValue(lookupDetail.getLookupValue());
		}
		SettlementAccount stlAccount = referenceLookupEngine
				.getSettlementAccountById(transaction.getTransactionSettlement()
						.getStlAccountId());
		if (stlAccount != null) {
			lblSettlementAccount.setValue(stlAccount.getStlAccountNo());
		}
		lblBankTransferName.setValue(transaction.getTransactionSettlement()
				.getTransferBankName());
		// call date and ytc
		if (transaction.getCallPrice() != null && transaction.getCallDate() != null) {
			// The three call rows are made visible only when both call price and call date are
			// set; yield to call is then scaled like yield to maturity.
			rowYtc.setVisible(true);
			rowCallDate.setVisible(true);
			rowDateToCall.setVisible(true);
			lblYtc.setValue(couponFormat.format(transaction.getYieldToCall().multiply(BondsConstant.ONE_HUNDREDS)));
			lblDateToCall.setValue(numberFormatInteger.format(transaction.getDateToCall()));
			lblCallDate.setValue(format.format(transaction.getCallDate()));
		}
	}

	public void onClick$btnBack(Event event){
		// Returns to the parent's summary window and leaves this detail window.
		backTo(parent.getWinSummary(), winFISettlementBuyApprovalDetail);
	}

	/**
	 * A rejection needs a note: isEmptyTextbox is given the error label for an empty note, and a
	 * false result stops onClick$btnReject before the dialog. Approve is not validated.
	 */
	private boolean validate (){
		boolean flag = true;
		if (ComponentValidation.isEmptyTextbox(txtRejectionNote, errRejectionNoteEmpty)) {
			flag = false;
		}
		log.debug("validate : " + flag);
		return flag;
	}

	public void onClick$btnApprove(Event e){
		// Clears an error left from an earlier attempt before the new confirmation.
		errCommonError.setVisible(false);
		// This local map hides the inherited arg field; it only carries the Action entry to the
		// dialog, and confirmDialogDoYes gets it back as its map parameter.
		HashMap<String, Object> arg = new HashMap<>();
		arg.put(Action, Approve);
		showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"), arg);
	}

	public void onClick$btnReject(Event e){
		errCommonError.setVisible(false);
		if (validate()) {
			Map<String, Object> arg = new HashMap<String, Object>();
			arg.put(Action, Reject);
			showConfirmDialog(CommonFns.getLabel("msg.common.rejectconfirmation"), arg);
		}
	}

	/**
	 * Keeps only the transactions for which isThereBlocking(trxId) is true, then rejects their
	 * settlement under CREATE_FI_BUY_REJECT_SETTLEMENT. For example, with two transactions of
	 * which one is blocked, only that one is passed to rejectSettlement.
	 */
	private ReturnCode doGenerateReleaseBlocking(List<Transaction> temp) throws DraritorException{
		PostingFileEngine postingFileEngine = (PostingFileEngine) ContextHelper.getApplicationContext().getBean("FIPostingFileEngine");
		List<Transaction> transactions = new ArrayList<Transaction>();
		for(Transaction transaction : temp){
			if(postingFileEngine.isThereBlocking(transaction.getTrxId())){
				transactions.add(transaction);
			}
		}
		return postingFileEngine.rejectSettlement(TransactionType.CREATE_FI_BUY_REJECT_SETTLEMENT, transactions);
	}

	/**
	 * Runs after the user confirms. Both branches read the approval record from the window
	 * arguments and differ only in the engine call and in the notification title.
	 */
	protected void confirmDialogDoYes(Map<String, Object> map) {
		SettlementEngine settlementEngine = (SettlementEngine) ContextHelper.getApplicationContext().getBean("FISettlementEngine");
		String action = map.get(Action).toString();
		if (action.equals(Approve)) {
			// authorizeSettlement takes an Order, so the snapshot is wrapped in a new Order with a
			// one-element list. The same list is used again for the blocking check below.
			Order order = new Order();
			List<Transaction> transactions = new ArrayList<>();
			order.setTransactions(transactions);
			ReturnCode returnCode = null;
			AVMApplicationData avmData = (AVMApplicationData) arg.get("avmData");
			Transaction avmTrx = (Transaction) Serialization.deserializedObject(avmData.getSerializedData());
			transactions.add(avmTrx);

				try {
					// The transaction type comes from the approval record's trxType, not from a
					// fixed value; the module is always FI_BUY_SETTLEMENT.
					returnCode = settlementEngine.authorizeSettlement(TransactionType.fromInt(avmData.getTrxType()), order
							,Module.FI_BUY_SETTLEMENT);
					if (!returnCode.isError()) {
						// Authorization succeeded. The window arguments must also carry an "event"
						// entry; only the value "Cancel", in any letter case, leads to the
						// blocking release path.
						String event = arg.get("event").toString();
						if(event.equalsIgnoreCase("Cancel")){
							PostingFileEngine postingFileEngine = (PostingFileEngine) ContextHelper.getApplicationContext().getBean("FIPostingFileEngine");
							// When blocking is reported for the transactions, a release is
							// generated. Its return code replaces the authorization code, so the
							// notification or error shows the release result.
							if(postingFileEngine.isThereBlocking(transactions)){
								returnCode = doGenerateReleaseBlocking(transactions);
								if(!returnCode.isError()){
									Map<String, Object> args = new HashMap<>();
									args.put("zul", parent.getCreateZul());
									args.put("title", Labels.getLabel("lbl.fi.settlement.approval.buy.approve.title"));
									args.put("Notification", MessageHelper.getMessage(returnCode));
									navigateTo(ResourceHelper.getFiResource("zul.notify"), args, winFISettlementBuyApprovalDetail);
								}else{
									// The authorization has already gone through at this point;
									// only the release failed, and its message is shown in place.
									errCommonError.setVisible(true);
									Clients.scrollIntoView(errCommonError);
									errCommonError.setValue(MessageHelper.getMessage(returnCode));
								}
							}else{
								// A cancel with no blocking ends like a plain approval, with the
								// authorization message.
								Map<String, Object> args = new HashMap<>();
								args.put("zul", parent.getCreateZul());
								args.put("title", Labels.getLabel("lbl.fi.settlement.approval.buy.approve.title"));
								args.put("Notification", MessageHelper.getMessage(returnCode));
								navigateTo(ResourceHelper.getFiResource("zul.notify"), args, winFISettlementBuyApprovalDetail);
							}
						}else{
							Map<String, Object> args = new HashMap<>();
							args.put("zul", parent.getCreateZul());
							args.put("title", Labels.getLabel("lbl.fi.settlement.approval.buy.approve.title"));
							args.put("Notification", MessageHelper.getMessage(returnCode));
							navigateTo(ResourceHelper.getFiResource("zul.notify"), args, winFISettlementBuyApprovalDetail);
						}
					} else {
						// Authorization returned an error code: the message is shown inline and
						// the window stays open, so the user can try again.
						errCommonError.setVisible(true);
						Clients.scrollIntoView(errCommonError);
						errCommonError.setValue(MessageHelper.getMessage(returnCode));
					}
				} catch (DraritorException e1) {
					// An engine exception is turned into a message through its code, the same way
					// as an error return code.
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					errCommonError.setValue(MessageHelper.getMessage(e1.getCode()));
				}

		} else if (action.equals(Reject)) {
			ReturnCode returnCode = null;
			try {
				AVMApplicationData avmData = (AVMApplicationData) arg.get("avmData");
				Transaction avmTrx = (Transaction) Serialization.deserializedObject(avmData.getSerializedData());
				// The rejection note typed by the user is passed with the snapshot; validate has
				// already required it to be non-empty before this dialog opened.
				returnCode = settlementEngine.rejectSettlement(TransactionType.fromInt(avmData.getTrxType()),
						txtRejectionNote.getValue(), avmTrx, Module.FI_BUY_SETTLEMENT);
				if (!returnCode.isError()) {
					Map<String, Object> args = new HashMap<>();
					args.put("zul", parent.getCreateZul());
					args.put("title", Labels.getLabel("lbl.fi.settlement.approval.buy.reject.title"));
					args.put("Notification", MessageHelper.getMessage(returnCode));
					navigateTo(ResourceHelper.getFiResource("zul.notify"), args, winFISettlementBuyApprovalDetail);
				} else {
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					errCommonError.setValue(MessageHelper.getMessage(returnCode));
				}
			} catch (DraritorException e1) {
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(MessageHelper.getMessage(e1.getCode()));
			}
		}
	}

	/***** vars *****/
	private static final long serialVersionUID = -7189162571924167184L;
	/**
	 * Display-only labels, matched to page components by id and filled only by bindData.
	 */
	private Label lblOrderNo;
	private Label lblBookingNo;
	private Label lblContractNo;
	private Label lblCustomerCIF;
	private Label lblCustomerName;
	private Label lblInvestmentAccountNo;
	private Label lblPrice;
	private Label lblSecurityCode;
	private Label lblSecurityName;
	private Label lblCurrency;
	private Label lblCounterParty;
	private Label lblIssuedDate;
	private Label lblMaturityDate;
	private Label lblLastCouponDate;
	private Label lblNextCouponDate;
	private Label lblCouponRate;
	private Label lblBasisType;
	private Label lblTradeDate;
	private Label lblSettlementDate;
	private Label lblCustody;
	private Label lblFaceValue;
	private Label lblNote;
	private Label lblProceedCleanPrice;
	private Label lblAccruedInterest;
	private Label lblAccruedDays;
	private Label lblCustodianFee;
	private Label lblTotalProceed;
	private Label lblYtm;
	private Label lblRating;
	private Label lblCouponFrequency;
	private Label lblCouponType;
	private Label lblIssuer;
	private Label lblSourceOfFund;
	private Label lblSettlementAccount;
	private Label lblBankTransferName;

	/**
	 * Call rows are made visible by bindData only for a transaction with both a call price and a
	 * call date.
	 */
	private Row rowYtc;
	private Row rowDateToCall;
	private Row rowCallDate;
	private Label lblCallDate;
	private Label lblYtc;
	private Label lblDateToCall;
	private Label lblAdministrationFee;

	/**
	 * The freshly looked-up transaction shown on screen; the engine calls use the deserialized
	 * snapshot instead.
	 */
	private Transaction transaction;
	private Product product;

	/***** constants *****/
	private static final String DATE_FORMAT_PROPERTIES = FormatterUtil
			.getDateFormat();
	/**
	 * Keys of the number patterns in the FI resources. The DecimalFormats below are built from
	 * these patterns for each instance.
	 */
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	private static final String PERCENT_FORMAT_PROPERTIES = "format.decimal.percent";
	private static final String INTEGER_FORMAT_PROPERTIES = "format.decimal.int";
	private static final String COUPON_FORMAT_PROPERTIES = "format.decimal.coupon";
	/**
	 * Number formats are built for each instance from the FI resource patterns, so no composer
	 * shares one; DecimalFormat and SimpleDateFormat are not thread-safe.
	 */
	private final NumberFormat couponFormat = new DecimalFormat(
			ResourceHelper.getFiResource(COUPON_FORMAT_PROPERTIES));;
	private final NumberFormat numberFormatInteger = new DecimalFormat(
			ResourceHelper.getFiResource(INTEGER_FORMAT_PROPERTIES));
	private final NumberFormat numberFormatDecimal = new DecimalFormat(
			ResourceHelper.getFiResource(NOMINAL_FORMAT_PROPERTIES));
	private final NumberFormat numberFormatPercentage = new DecimalFormat(
			ResourceHelper.getFiResource(PERCENT_FORMAT_PROPERTIES));

	private SimpleDateFormat format = new SimpleDateFormat(
			DATE_FORMAT_PROPERTIES);

	private static final Logger log = LogManager
			.getLogger(FISettlementBuyApprovalDetailComposer.class);

	/**
	 * Error label for the rejection note; it is given to isEmptyTextbox in validate.
	 */
	private Label errRejectionNoteEmpty;
	private Textbox txtRejectionNote;
	/**
	 * Hidden at the start of each approve or reject click and shown with the engine's message on
	 * any failure.
	 */
	private Label errCommonError;

	/**
	 * Key and values of the dialog map; confirmDialogDoYes compares them with equals, so any other
	 * value in the map does nothing.
	 */
	private static final String Action = "Action";
	private static final String Approve = "Approve";
	private static final String Reject = "Reject";

}
