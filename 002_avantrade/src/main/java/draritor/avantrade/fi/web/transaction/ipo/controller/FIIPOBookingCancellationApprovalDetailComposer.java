/*
 * Runs the detail screen for approving or rejecting an IPO booking cancellation. On compose it
 * deserializes the pending item from the "avmData" argument, reloads the stored order by its
 * transaction id and fills read-only labels with customer, product, pricing and call details. The
 * approve and reject buttons open a confirmation dialog whose map carries an "Action" key, and
 * confirmDialogDoYes reads that key to call the order management engine. After a successful
 * approval, blocking held for the order is released through the posting file engine before the
 * notify page opens. Any failure is shown in errCommonError and the screen stays open. The parent
 * approval window, captured at compose time, supplies the summary window for going back and the
 * create zul passed to the notify page.
 */
package draritor.avantrade.fi.web.transaction.ipo.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.constant.BasisType;
import draritor.avantrade.fi.model.constant.InstrumentType;
import draritor.avantrade.fi.model.domain.CounterParty;
import draritor.avantrade.fi.model.domain.IPOOrder;
import draritor.avantrade.fi.model.domain.OrderIPO;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.domain.Transaction;
import draritor.avantrade.fi.model.engine.FIReferenceLookupEngine;
import draritor.avantrade.fi.model.engine.OrderManagementEngine;
import draritor.avantrade.fi.model.engine.PostingFileEngine;
import draritor.avantrade.foundation.model.constant.CustomerType;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Currency;
import draritor.avantrade.foundation.model.domain.Custodian;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.InvestmentAccount;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * Composer bound to winFIIpoBookingCancellationApprovalDetail; the Label, Row and Textbox fields
 * are filled by matching component ids when the window is composed.
 */
public class FIIPOBookingCancellationApprovalDetailComposer extends CommonComposer {

	private static final long serialVersionUID = 9186586098205097048L;
	private static final Logger log = LogManager.getLogger(FIIPOBookingCancellationApprovalDetailComposer.class);
	
	/**
	 * Set in doAfterCompose from the window's parent, so the window must sit inside an
	 * AbstractMainWindowApproval or the cast fails.
	 */
	private AbstractMainWindowApproval parent;
	private Window winFIIpoBookingCancellationApprovalDetail;
	
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	private static final String COUPON_FORMAT_PROPERTIES = "format.decimal.coupon";
	private static final String INTEGER_FORMAT_PROPERTIES = "format.decimal.int";
	private static final String PERCENT_FORMAT_PROPERTIES = "format.decimal.percent";
	/**
	 * Each number format takes its pattern from the FI resource file, so changing the displayed
	 * precision needs no code change.
	 */
	private final NumberFormat couponFormat = new DecimalFormat(ResourceHelper.getFiResource(COUPON_FORMAT_PROPERTIES));
	private final NumberFormat numberFormatPercentage = new DecimalFormat(ResourceHelper.getFiResource(PERCENT_FORMAT_PROPERTIES));
	private final NumberFormat numberFormatDecimal = new DecimalFormat(ResourceHelper.getFiResource(NOMINAL_FORMAT_PROPERTIES));
	private final NumberFormat numberFormatInteger = new DecimalFormat(ResourceHelper.getFiResource(INTEGER_FORMAT_PROPERTIES));
	/**
	 * One instance per composer with the pattern from FormatterUtil, used for every date label on
	 * this screen.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
	/**
	 * Turns fractional rates into percentages before formatting, e.g. a coupon rate of 0.0525
	 * times 100 gives 5.25.
	 */
	private static final BigDecimal multiplicand = new BigDecimal(100);
	
	// Main Info
	private Label lblOrderNo;
	private Label lblBookingNo;
	private Label lblCustomerCif;
	private Label lblCustomerName;
	private Label lblInvestmentAccountNo;
	private Label lblTradeDate;
	private Label lblSecurityCode;
	private Label lblSecurityName;
	private Label lblCurrency;
	private Label lblIssuedDate;
	private Label lblMaturityDate;
	private Label lblLastCouponDate;
	private Label lblNextCouponDate;
	private Label lblCouponRate;
	private Label lblBasisType;
	private Label lblSettlementDate;
	private Label lblFaceValue;				
	private Label lblPrice;
	private Label lblFee;
	private Label lblCustodianFee;
	private Label lblProceed;
	private Label lblTotalProceed;
	private Label lblYtm;
	private Label lblNote;
	private Label lblCounterParty;
	private Label lblCustody;
	
	/**
	 * These three rows are made visible in initTransaction only when the order has both a call
	 * price and a call date.
	 */
	private Row rowYtc;
	private Row rowDateToCall;
	private Row rowCallDate;
	
	private Label lblCallDate; 
	private Label lblYtc;
	private Label lblDateToCall;
	
	/**
	 * Holds the freshly loaded order used for display; approve and reject act on the deserialized
	 * snapshot instead.
	 */
	private IPOOrder ipoOrder;
	
	private Textbox txtRejectionNote;
	private Label errRejectionNoteEmpty;
	private Label errCommonError;
	
	/**
	 * Key and values of the map passed to showConfirmDialog, compared as strings in
	 * confirmDialogDoYes.
	 */
	private static final String Action = "Action";
	private static final String Approve = "Approve";
	private static final String Reject = "Reject";

	@SuppressWarnings("unchecked")
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// Engines are looked up from the application context by bean name, here the simple class
		// name.
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(FIReferenceLookupEngine.class.getSimpleName());
		parent = (AbstractMainWindowApproval) winFIIpoBookingCancellationApprovalDetail.getParent();
		// Registers this window with the parent so that it can manage the detail view.
		parent.setWinDetail(winFIIpoBookingCancellationApprovalDetail);
		
		log.debug("doAfterCompose");
		AVMApplicationData avmData = (AVMApplicationData) this.arg.get("avmData");
		// Only the transaction id of the serialized copy is used here, so the labels show the
		// order as currently stored, not the submitted snapshot.
		IPOOrder avmTrx = (IPOOrder) Serialization.deserializedObject(avmData.getSerializedData());
		ipoOrder = fiReferenceLookupEngine.getTransactionIPOById(avmTrx.getTrxId());
		// When no order is found, every label keeps its empty value and no error is shown.
		if (ipoOrder != null){
			initCustomer(ipoOrder);
			initTransaction(ipoOrder);
		}
	}
	
	private void initCustomer(IPOOrder ipoOrder) throws DraritorException{
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(FIReferenceLookupEngine.class.getSimpleName());
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(ReferenceLookupEngine.class.getSimpleName());
		Customer customer = fiReferenceLookupEngine.getCustomerById(ipoOrder.getCustomerId());
		if (customer != null){
			lblCustomerCif.setValue(customer.getCifBank());
			// Personal customers show first, middle and last name joined by spaces; every other
			// type shows the company name.
			if (customer.getCustomerType() == CustomerType.PERSONAL.getCode()){
				lblCustomerName.setValue(customer.getFirstName() + " " + customer.getMiddleName() + " "
						+ customer.getLastName());
			} else {
				lblCustomerName.setValue(customer.getCompanyName());
			}
		}
		
		// The investment account lookup goes through the foundation engine, not the FI engine used
		// for the customer.
		InvestmentAccount invAccount = referenceLookupEngine.getInvestmentAccountById(ipoOrder.getInvAccountId());
		if (invAccount != null){
			lblInvestmentAccountNo.setValue(invAccount.getInvAccountNo());
		}
	}
	
	/**
	 * Nearly every product and pricing label, including the trade date, is filled only inside the
	 * product branch, so a missing product leaves them blank.
	 */
	private void initTransaction(IPOOrder ipoOrder) throws DraritorException{
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(FIReferenceLookupEngine.class.getSimpleName());
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(ReferenceLookupEngine.class.getSimpleName());
		lblOrderNo.setValue(ipoOrder.getOrderNo());
		lblBookingNo.setValue(ipoOrder.getTrxNo());
		CounterParty counterParty = fiReferenceLookupEngine.getCounterPartyById(ipoOrder.getCounterPartyId());
		if (counterParty != null){
			lblCounterParty.setValue(counterParty.getCounterPartyName());
		}
		Custodian custody = referenceLookupEngine.getCustodian(ipoOrder.getCustodyId());
		if (custody != null){
			lblCustody.setValue(custody.getFullName());
		}
		Product product = fiReferenceLookupEngine.getProductById(ipoOrder.getProductId());
		if (product != null){
			lblTradeDate.setValue(sdf.format(ipoOrder.getTrxDate())); 
			lblSecurityCode.setValue(product.getProductCode());
			lblSecurityName.setValue(product.getProductName());
			Currency currency = referenceLookupEngine.getCurrencyByCode(product.getCurrency());
			if (currency != null) {
				lblCurrency.setValue(currency.getCurrencyName());
			}
			if (product.getIssuedDate() != null) {
				lblIssuedDate.setValue(sdf.format(product.getIssuedDate()));
			}
			if (product.getMaturityDate() != null) {
				lblMaturityDate.setValue(sdf.format(product.getMaturityDate()));
			}
			
			// Coupon dates, basis type and coupon rate are shown only for coupon instruments; last
			// and next coupon dates are found relative to the settlement date.
			if (product.getInstrumentType() == InstrumentType.COUPON.getCode()){
				Date lastCouponDate = fiReferenceLookupEngine.getProductLastCouponDate(product.getProductId(), ipoOrder.getIpoSettlement().getSettlementDate());
				if(lastCouponDate!=null){
					lblLastCouponDate.setValue(sdf.format(lastCouponDate));
				}
				
				Date nextCouponDate = fiReferenceLookupEngine.getProductNextCouponDate(product.getProductId(), ipoOrder.getIpoSettlement().getSettlementDate());
				if(nextCouponDate!=null){
					lblNextCouponDate.setValue(sdf.format(nextCouponDate));
				}
				
				if (product.getBasisType() != null) {
					lblBasisType.setValue(BasisType.fromInt(product.getBasisType()).getValue());
				}
				// A missing coupon rate is displayed as zero rather than left blank.
				if (product.getCouponRate() != null) {
					lblCouponRate.setValue(couponFormat.format(product.getCouponRate().multiply(multiplicand)));
				} else {
					lblCouponRate.setValue(couponFormat.format(BigDecimal.ZERO)); 
				}
			}
			
			lblFaceValue.setValue(numberFormatDecimal.format(ipoOrder.getFaceValue()));
			// Price, fee rate and custodian fee rate are stored as fractions and scaled by 100 for
			// display.
			lblPrice.setValue(numberFormatPercentage.format(ipoOrder.getFinalPrice().multiply(multiplicand)));
			lblFee.setValue(numberFormatPercentage.format(ipoOrder.getOrigFeeRate().multiply(multiplicand)));
			lblSettlementDate.setValue(sdf.format(ipoOrder.getIpoSettlement().getSettlementDate()));
			lblCustodianFee.setValue(numberFormatPercentage.format(ipoOrder.getCustodianFeeRate().multiply(multiplicand)));
			// The proceed label shows the clean price and the total proceed label shows the
			// settlement amount.
			lblProceed.setValue(numberFormatDecimal.format(ipoOrder.getCleanPrice()));
			lblTotalProceed.setValue(numberFormatDecimal.format(ipoOrder.getSettlementAmount()));
			lblYtm.setValue(couponFormat.format(ipoOrder.getYieldToMaturity().multiply(multiplicand)));
			
			// Both call price and call date are needed; with only one present the call rows keep
			// their default visibility.
			if (ipoOrder.getCallPrice() != null && ipoOrder.getCallDate() != null){
				rowYtc.setVisible(true);
				rowCallDate.setVisible(true);
				rowDateToCall.setVisible(true);
				
				lblYtc.setValue(couponFormat.format(ipoOrder.getYieldToCall().multiply(multiplicand)));
				// Date to call is shown with the integer pattern.
				lblDateToCall.setValue(numberFormatInteger.format(ipoOrder.getDateToCall()));
				lblCallDate.setValue(sdf.format(ipoOrder.getCallDate()));
			}
			lblNote.setValue(ipoOrder.getNote());			
		}
	}
	
	/**
	 * Returns to the summary window held by the parent and leaves this detail window.
	 */
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinSummary(), winFIIpoBookingCancellationApprovalDetail);
	}
	
	/**
	 * Only the rejection note is checked; errRejectionNoteEmpty is passed to ComponentValidation
	 * to report an empty note.
	 */
	private boolean validate() {
		boolean flag = true;
		if (ComponentValidation.isEmptyTextbox(txtRejectionNote, errRejectionNoteEmpty))
			flag = false;
		log.debug("validate : " + flag);
		return flag;
	}
	
	/**
	 * Approval needs no note; any earlier error message is hidden before the dialog opens.
	 */
	public void onClick$btnApprove(Event e) {
		errCommonError.setVisible(false);
		HashMap<String, Object> arg = new HashMap<String, Object>();
		arg.put(Action, Approve);
		showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"), arg);
	}
	
	/**
	 * Rejection opens the dialog only once a rejection note has been entered.
	 */
	public void onClick$btnReject(Event e) {
		errCommonError.setVisible(false);
		if (validate()) {
			Map<String, Object> arg = new HashMap<String, Object>();
			arg.put(Action, Reject);
			showConfirmDialog(CommonFns.getLabel("msg.common.rejectconfirmation"), arg);
		}
	}
	
	/**
	 * Builds one Transaction for each order that still has IPO blocking, copying id, number,
	 * currency, product and settlement amount, and submits them all in a single cancellation call.
	 * With no qualifying orders the list submitted is empty.
	 */
	private ReturnCode doGenerateReleaseBlocking(List<IPOOrder> temp) throws DraritorException{
		PostingFileEngine postingFileEngine = (PostingFileEngine) ContextHelper.getApplicationContext().getBean("FIPostingFileEngine");
		List<Transaction> transactions = new ArrayList<Transaction>();
		for(IPOOrder ipoOrder : temp){
			// Checks each order separately by transaction id, so orders without blocking are
			// skipped.
			if (postingFileEngine.isThereIPOBlocking(ipoOrder.getTrxId())){
				Transaction trx = new Transaction();
				trx.setTrxId(ipoOrder.getTrxId());
				trx.setTrxNo(ipoOrder.getTrxNo());
				trx.setTrxCurrency(ipoOrder.getTrxCurrency());
				trx.setProductId(ipoOrder.getProductId());
				trx.setSettlementAmount(ipoOrder.getSettlementAmount());
				transactions.add(trx);
			}
		}
		
		return postingFileEngine.submitIPOCancellation(TransactionType.CREATE_FI_IPO_CANCELLATION, transactions);
	}
	
	@Override
	protected void confirmDialogDoYes(Map<String, Object> map) {
		String action = map.get(Action).toString();
		if (action.equals(Approve)) {
			ReturnCode returnCode = null;
			
			// The engine approves an OrderIPO holding a list, so the single snapshot is wrapped in
			// a new list.
			OrderIPO order = new OrderIPO();
			order.setIPOOrders(new ArrayList<IPOOrder>());
			
			AVMApplicationData avmData = (AVMApplicationData) this.arg.get("avmData");
			// Deserialized again from the argument, so approval acts on the submitted snapshot,
			// not on the reloaded ipoOrder.
			IPOOrder avmTrx = (IPOOrder) Serialization.deserializedObject(avmData.getSerializedData());
			order.getIPOOrders().add(avmTrx);
	
			try{
				OrderManagementEngine orderManagementEngine = (OrderManagementEngine) ContextHelper.getApplicationContext().getBean("FIOrderManagementEngine");
				returnCode = orderManagementEngine.approveTransaction(TransactionType.CREATE_FI_IPO_CANCELLATION, order);
				if (!returnCode.isError()) {
					Map<String, Object> args = new HashMap<String, Object>();
					args.put("zul", parent.getCreateZul());
					args.put("title", CommonFns.getLabel("lbl.fi.ipocancellation.create.successnotify"));
					PostingFileEngine postingFileEngine = (PostingFileEngine) ContextHelper.getApplicationContext().getBean(
							"FIPostingFileEngine");
					// This list check decides whether a release is needed at all;
					// doGenerateReleaseBlocking then filters per order.
					if (postingFileEngine.isThereIPOBlocking(order.getIPOOrders())) {
						// The release result replaces the approval code, so the notification and
						// any error show the release message.
						returnCode = doGenerateReleaseBlocking(order.getIPOOrders());
						if (!returnCode.isError()) {
							args.put("Notification", MessageHelper.getMessage(returnCode));
							navigateTo(ResourceHelper.getFiResource("zul.notify"), args, winFIIpoBookingCancellationApprovalDetail);
						}else{
							// At this point the approval has already been made; only the release
							// failed, and the error stays on this screen.
							errCommonError.setVisible(true);
							Clients.scrollIntoView(errCommonError);
							errCommonError.setValue(MessageHelper.getMessage(returnCode));
						}
					}else{
						args.put("Notification", MessageHelper.getMessage(returnCode));
						navigateTo(ResourceHelper.getFiResource("zul.notify"), args, winFIIpoBookingCancellationApprovalDetail);
					}			
				} else {
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					errCommonError.setValue(MessageHelper.getMessage(returnCode));
				}
			}catch(DraritorException e){
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(MessageHelper.getMessage(e.getCode()));
			}
		} else if (action.equals(Reject)) {
			ReturnCode returnCode = null;
			AVMApplicationData avmData = (AVMApplicationData) this.arg.get("avmData");
			// Reject also works on the deserialized snapshot rather than the loaded order.
			IPOOrder avmTrx = (IPOOrder) Serialization.deserializedObject(avmData.getSerializedData());
			try{
				OrderManagementEngine orderManagementEngine = (OrderManagementEngine) ContextHelper.getApplicationContext().getBean("FIOrderManagementEngine");
				// The rejection note entered by the user is passed along with the snapshot.
				returnCode = orderManagementEngine.rejectTransaction(TransactionType.CREATE_FI_IPO_CANCELLATION, avmTrx, txtRejectionNote.getValue());
	
				// On success the same notify page as approval is opened, with the engine's message
				// as the notification.
				if (!returnCode.isError()) {
					Map<String, Object> args = new HashMap<String, Object>();
					args.put("zul", parent.getCreateZul());
					args.put("title", CommonFns.getLabel("lbl.fi.ipocancellation.create.successnotify"));
					args.put("Notification", MessageHelper.getMessage(returnCode));
					navigateTo(ResourceHelper.getFiResource("zul.notify"), args, winFIIpoBookingCancellationApprovalDetail);
				} else {
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					errCommonError.setValue(MessageHelper.getMessage(returnCode));
				}
			}catch(DraritorException e){
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(MessageHelper.getMessage(e.getCode()));
			}
		}
	}
}
