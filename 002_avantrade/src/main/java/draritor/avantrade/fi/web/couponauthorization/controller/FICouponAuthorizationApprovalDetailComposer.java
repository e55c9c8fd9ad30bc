/*
 * Shows one coupon transaction for an approver and then approves or rejects it through the
 * settlement engine. doAfterCompose registers the window with its AbstractMainWindowApproval
 * parent and fills the labels from the "transaction" argument. The Approve and Reject buttons open
 * a confirmation dialog and pass a map whose Action entry names the choice. confirmDialogDoYes
 * reads that entry back and acts on a Transaction deserialized from the AVMApplicationData
 * argument, not on the displayed "transaction" object. On success it navigates to a notify page,
 * and on failure it shows the message in errCommonError.
 */
package draritor.avantrade.fi.web.couponauthorization.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.constant.BasisType;
import draritor.avantrade.fi.model.constant.BondsConstant;
import draritor.avantrade.fi.model.domain.Order;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.domain.Transaction;
import draritor.avantrade.fi.model.engine.FIReferenceLookupEngine;
import draritor.avantrade.fi.model.engine.SettlementEngine;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Currency;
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
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class FICouponAuthorizationApprovalDetailComposer extends CommonComposer {
	private static final long serialVersionUID = 1402495944644943047L;
	private static Logger log = LogManager.getLogger(FICouponAuthorizationApprovalDetailComposer.class);

	private Window winFICouponAuthorizationApprovalDetail;
	private AbstractMainWindowApproval parent;
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());

	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	/**
	 * Both patterns come from the FI resource bundle: this one formats face value and amounts, and
	 * the percent one formats rates that have been scaled up.
	 */
	private final NumberFormat numberFormatDecimal = new DecimalFormat(
			ResourceHelper.getFiResource(NOMINAL_FORMAT_PROPERTIES));
	private final NumberFormat numberFormatPercentage = new DecimalFormat(
			ResourceHelper.getFiResource("format.decimal.percent"));
	/**
	 * Key of the AVMApplicationData in the composer arguments; its serialized payload is the
	 * Transaction that approval or rejection acts on.
	 */
	private String AVM_DATA = "AVMData";

	private Label lblContractNo;
	private Label lblSecurityCode;
	private Label lblSecurityName;
	private Label lblCurrency;
	private Label lblCouponDate;
	private Label lblCouponRate;
	private Label lblBasisType;
	private Label lblFaceValue;
	private Label lblCouponAmount;
	private Label lblCouponTaxRate;
	private Label lblCouponTaxAmount;
	private Label lblCouponSettlementAmount;

	private Label errCommonError;
	private Label errRejectionNoteEmpty;
	private Textbox txtRejectionNote;
	private static final String Action = "Action";
	private static final String Approve = "Approve";
	private static final String Reject = "Reject";

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The cast requires the detail window to sit directly inside an
		// AbstractMainWindowApproval, otherwise it throws ClassCastException. Registering the
		// window lets the parent switch between it and the summary window.
		parent = (AbstractMainWindowApproval) winFICouponAuthorizationApprovalDetail.getParent();
		parent.setWinDetail(winFICouponAuthorizationApprovalDetail);

		initTransaction();

	}

	private void initTransaction() {
		Transaction transaction = (Transaction) arg.get("transaction");

		// With no "transaction" argument, every label keeps the value set in the page definition.
		if (transaction != null) {
			lblContractNo.setValue(transaction.getContractNo());
			Product product = getProductById(transaction.getProductId());
			if (product != null) {
				lblSecurityCode.setValue(product.getProductCode());
				lblSecurityName.setValue(product.getProductName());
				if (product.getBasisType() != null){
					// The product's basis type is narrowed to short and mapped through
					// BasisType.fromInt to its display value.
					lblBasisType.setValue(BasisType.fromInt(product.getBasisType().shortValue()).getValue());
				}
				Currency currency = getCurrency(product.getCurrency());
				if (currency != null){
					lblCurrency.setValue(currency.getCurrencyName());
				}
			}
			// The coupon date shown is the settlement date of the transaction's settlement record.
			Date couponDate = transaction.getTransactionSettlement().getSettlementDate();
			if (couponDate != null) {
				lblCouponDate.setValue(sdf.format(couponDate));
			}
			BigDecimal couponRate = transaction.getCouponRate();
			if (couponRate != null){
				// Rates are stored as fractions and are multiplied by BondsConstant.ONE_HUNDREDS
				// before the percent pattern formats them.
				lblCouponRate.setValue(numberFormatPercentage.format(couponRate.multiply(BondsConstant.ONE_HUNDREDS)));
			}
			BigDecimal taxRate = transaction.getCouponTax();
			if (taxRate != null){
				lblCouponTaxRate.setValue(numberFormatPercentage.format(taxRate.multiply(BondsConstant.ONE_HUNDREDS)));
			}
			

			// Amounts are formatted without null checks. The coupon amount label shows the accrued
			// interest, not a separate coupon figure.
			lblFaceValue.setValue(numberFormatDecimal.format(transaction.getFaceValue()));
			lblCouponTaxAmount.setValue(numberFormatDecimal.format(transaction.getTaxAmount()));
			lblCouponAmount.setValue(numberFormatDecimal.format(transaction.getAccruedInterest()));
			lblCouponSettlementAmount.setValue(numberFormatDecimal.format(transaction.getSettlementAmount()));
		}

	}

	/**
	 * A failed lookup is logged and yields null, so initTransaction simply leaves the product
	 * labels unset.
	 */
	private Product getProductById(UUID productId) {
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("FIReferenceLookupEngine");
		Product product = null;
		try {
			product = fiReferenceLookupEngine.getProductById(productId);
		} catch (DraritorException e) {
			log.error(e);
		}
		return product;
	}

	private Currency getCurrency(String currencyCode) {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		Currency currency = null;
		try {
			// A null currency code skips the lookup and returns null, which leaves the currency
			// label empty.
			if(currencyCode != null){
				currency = refEngine.getCurrencyByCode(currencyCode);
			}
		} catch (DraritorException e) {
			log.error(e);
		}
		return currency;
	}

	/**
	 * Back goes to the parent's summary window rather than to an earlier step.
	 */
	public void onClick$btnBack(Event e) {

		backTo(parent.getWinSummary(), winFICouponAuthorizationApprovalDetail);

	}

	public void onClick$btnApprove(Event e) {
		// Clears any error left by an earlier attempt before the new confirmation.
		errCommonError.setVisible(false);
		// This local map shadows the inherited arg field. Its Action entry is the value
		// confirmDialogDoYes branches on.
		HashMap<String, Object> arg = new HashMap<>();
		arg.put(Action, Approve);
		showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"), arg);
	}

	public void onClick$btnReject(Event e) {
		errCommonError.setVisible(false);
		// Unlike approval, rejection needs a rejection note. validate fails when
		// ComponentValidation reports txtRejectionNote empty, given errRejectionNoteEmpty as its
		// error label.
		if (validate()) {
			Map<String, Object> arg = new HashMap<>();
			arg.put(Action, Reject);
			showConfirmDialog(CommonFns.getLabel("msg.common.rejectconfirmation"), arg);
		}
	}

	private boolean validate() {
		boolean flag = true;

		if (ComponentValidation.isEmptyTextbox(txtRejectionNote, errRejectionNoteEmpty)) {
			flag = false;
		}

		log.debug("validate : " + flag);
		return flag;
	}

	@Override
	protected void confirmDialogDoYes(Map<String, Object> map) {
		SettlementEngine settlementEngine = (SettlementEngine) ContextHelper.getApplicationContext()
				.getBean("FISettlementEngine");
		String action = map.get(Action).toString();
		if (action.equals(Approve)) {
			Map<String, Object> args = new HashMap<>();
			args.put("zul", parent.getCreateZul());
			args.put("title", CommonFns.getLabel("lbl.fi.couponauthorization.notify"));
			// Here arg is the inherited composer argument map, not the local map built in
			// onClick$btnApprove.
			AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);

			// Without AVM data the approve branch does nothing further, so no error is shown.
			if (avmData != null) {
				Object serializedData = Serialization.deserializedObject(avmData.getSerializedData());
				Transaction transaction = (Transaction) serializedData;

				// authorizeSettlement takes an Order, so the single transaction is wrapped in an
				// order with a one-element list. rejectSettlement takes the transaction directly.
				Order order = new Order();
				order.setTransactions(new ArrayList<Transaction>());
				order.getTransactions().add(transaction);

				try {
					// The transaction type comes from the stored trx type code of the AVM data,
					// and the module is fixed to coupon settlement.
					ReturnCode returnCode = settlementEngine.authorizeSettlement(TransactionType.fromInt(avmData.getTrxType()), order,
							Module.FI_COUPON_SETTLEMENT);
					log.debug("returnCode : " + returnCode);
					if (!returnCode.isError()) {

						args.put("Notification", MessageHelper.getMessage(returnCode));
						// Approval takes the notify page path from the foundation resources, with
						// the notification text built from the return code.
						navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args,
								winFICouponAuthorizationApprovalDetail);
					} else {
						errCommonError.setVisible(true);
						Clients.scrollIntoView(errCommonError);
						errCommonError.setValue(MessageHelper.getMessage(returnCode));
					}
				} catch (DraritorException e1) {
					// An exception is reported through its code, mapped to a message with no
					// parameters.
					log.error(e1.getCode());
					log.error(e1);
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					errCommonError.setValue(MessageHelper.getMessage(e1.getCode(), new Object[0]));
				}
			}
		} else if (action.equals(Reject)) {
			ReturnCode returnCode = null;
			AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
			Object serializedData = Serialization.deserializedObject(avmData.getSerializedData());
			Transaction transaction = (Transaction) serializedData;

			try {
				// The text of the rejection note, checked as non-empty by validate, is passed to
				// the engine with the transaction.
				returnCode = settlementEngine.rejectSettlement(TransactionType.fromInt(avmData.getTrxType()),
						txtRejectionNote.getValue(), transaction, Module.FI_COUPON_SETTLEMENT);

				if (!returnCode.isError()) {
					Map<String, Object> args = new HashMap<>();
					args.put("zul", parent.getCreateZul());
					args.put("title", Labels.getLabel("lbl.fi.couponauthorization.notify"));
					args.put("Notification", MessageHelper.getMessage(returnCode));

					// Rejection takes the notify page path from the FI resources.
					navigateTo(ResourceHelper.getFiResource("zul.notify"), args,
							winFICouponAuthorizationApprovalDetail);
				} else {
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					errCommonError.setValue(MessageHelper.getMessage(returnCode));
				}

			} catch (DraritorException e) {
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(MessageHelper.getMessage(e.getCode(), new Object[0]));
			}
		}
	}

}
