/*
 * Shows one coupon transaction, passed in under the "transaction" argument, and lets the user
 * settle or reject it. Setup registers this window as the parent's detail window, then fills the
 * labels from the transaction and from product and currency lookups. Settle and Reject both change
 * the same transaction object in place, wrap it in a one-item Order and submit it to the
 * "FISettlementEngine" bean, each with its own transaction type. A result that is not an error
 * moves the user to the common notification page. An error result or a DraritorException shows the
 * message in the error label and keeps this window open.
 */
package draritor.avantrade.fi.web.couponauthorization.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowFIAuthorizeAndSettle;
import draritor.avantrade.common.controller.CommonComposer;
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
import draritor.avantrade.foundation.model.constant.ProcessStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Currency;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;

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
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Label;
import org.zkoss.zul.Window;

@SuppressWarnings("serial")
public class FICouponAuthorizationBuyDetailComposer extends CommonComposer {
	private static final long serialVersionUID = 1891332408291498173L;
	private Window winFICouponAuthorizationBuyDetail;
	private AbstractMainWindowFIAuthorizeAndSettle parent;

	private static Logger log = LogManager.getLogger(FICouponAuthorizationBuyDetailComposer.class);

	/**
	 * Date pattern comes from FormatterUtil.getDateFormat() and is used only for the coupon date.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());

	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	
	/**
	 * Pattern comes from the FI resource "format.decimal.nom" and formats the face value and all
	 * three money amounts.
	 */
	private final NumberFormat numberFormatDecimal = new DecimalFormat(ResourceHelper.getFiResource(NOMINAL_FORMAT_PROPERTIES));
	/**
	 * Formats the coupon and tax rates, which are first multiplied by BondsConstant.ONE_HUNDREDS.
	 */
	private final NumberFormat numberFormatPercentage = new DecimalFormat(ResourceHelper.getFiResource("format.decimal.percent"));
	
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
	
	/**
	 * Each button handler hides this label first and shows it again only with a failure message.
	 */
	private Label errCommonError;
	
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The window field is read only after super.doAfterCompose has run.
		parent = (AbstractMainWindowFIAuthorizeAndSettle) winFICouponAuthorizationBuyDetail.getParent();
		// Registering this window lets the reject confirm window return to it through
		// parent.getWinDetail().
		parent.setWinDetail(winFICouponAuthorizationBuyDetail);
		initTransaction();
	}

	/**
	 * With no transaction argument, every label keeps its markup value. A product lookup that
	 * fails leaves the security, basis and currency labels blank without stopping the rest.
	 */
	private void initTransaction() {
		Transaction transaction = (Transaction) arg.get("transaction");
		if (transaction != null) {
			lblContractNo.setValue(transaction.getContractNo());		
			Product product = getProductById(transaction.getProductId());
			if (product != null) {
				lblSecurityCode.setValue(product.getProductCode());
				lblSecurityName.setValue(product.getProductName());
				if (product.getBasisType() != null) {
					// The stored basis type is narrowed to short and mapped through
					// BasisType.fromInt for its display text.
					lblBasisType.setValue(BasisType.fromInt(product.getBasisType().shortValue()).getValue());	
				}
				Currency currency = getCurrency(product.getCurrency());
				if (currency != null) {
					lblCurrency.setValue(currency.getCurrencyName());	
				}
			}
			// The coupon date shown is the transaction settlement's settlement date.
			Date couponDate = transaction.getTransactionSettlement().getSettlementDate();
			if (couponDate != null) {
				lblCouponDate.setValue(sdf.format(couponDate));	
			}
			BigDecimal couponRate = transaction.getCouponRate();
			if (couponRate != null) {				
				lblCouponRate.setValue(numberFormatPercentage.format(couponRate.multiply(BondsConstant.ONE_HUNDREDS)));
			}
			BigDecimal taxRate = transaction.getCouponTax();
			if (taxRate != null) {
				lblCouponTaxRate.setValue(numberFormatPercentage.format(taxRate.multiply(BondsConstant.ONE_HUNDREDS)));
			}
			lblFaceValue.setValue(numberFormatDecimal.format(transaction.getFaceValue()));
			lblCouponTaxAmount.setValue(numberFormatDecimal.format(transaction.getTaxAmount()));
			// The coupon amount label shows the transaction's accrued interest.
			lblCouponAmount.setValue(numberFormatDecimal.format(transaction.getAccruedInterest()));
			lblCouponSettlementAmount.setValue(numberFormatDecimal.format(transaction.getSettlementAmount()));			
		}
	}

	/**
	 * Back goes to the parent's own parent window, not to a window registered by this composer.
	 */
	public void onClick$btnBack(Event event) {
		backTo(parent.getWinParent(), winFICouponAuthorizationBuyDetail);
	}	
	
	/**
	 * The default return code is used only when there is no transaction, and the caller then shows
	 * it as an error or a notice. The engine bean is fetched from the application context on every
	 * call.
	 */
	private ReturnCode doAuthorize() throws DraritorException {
		SettlementEngine settlementEngine = (SettlementEngine) ContextHelper.getApplicationContext().getBean("FISettlementEngine");
		Transaction transaction = (Transaction) arg.get("transaction");
		log.debug("transaction : " + transaction);
		ReturnCode returnCode = ReturnCode.SETTLEMENT_FAIL_SEND_TO_APPROVAL;
		if (transaction != null) {
			log.debug("settlement : " + transaction.getTransactionSettlement());
			log.debug("batch id : " + transaction.getBatchId());
			// The old batch id is logged just above before a fresh random one replaces it. Each
			// submit therefore carries a new batch id, retries included.
			transaction.setBatchId(UUID.randomUUID());		
			// The object in the argument map is changed directly. After a failed submit it keeps
			// the new status and batch id.
			transaction.setProcessStatus(ProcessStatus.PENDING_SETTLEMENT.getCode());
			Order order = new Order();
			order.setTransactions(new ArrayList<Transaction>());
			order.getTransactions().add(transaction);
			// The Order holds exactly this one transaction. The engine's ReturnCode goes straight
			// back to onClick$btnSettle.
			returnCode = settlementEngine.submitSettlement(TransactionType.CREATE_FI_COUPON_SETTLEMENT, order, Module.FI_COUPON_SETTLEMENT);
			log.debug("returnCode : " + returnCode);
		}
		return returnCode;
	}
	
	/**
	 * Follows the same steps as doAuthorize, but sets PENDING_CANCELLATION and submits as
	 * CREATE_FI_COUPON_REJECT_SETTLEMENT. With no transaction it returns
	 * TRANSACTION_FAILED_CANCELLED without fetching the engine.
	 */
	public ReturnCode doReject() throws DraritorException {
		Transaction transaction = (Transaction) arg.get("transaction");
		log.debug("transaction : " + transaction);
		ReturnCode returnCode = ReturnCode.TRANSACTION_FAILED_CANCELLED;
		if (transaction != null) {
			SettlementEngine settlementEngine = (SettlementEngine) ContextHelper.getApplicationContext().getBean("FISettlementEngine");
			log.debug("settlement : " + transaction.getTransactionSettlement());
			log.debug("batch id : " + transaction.getBatchId());
			transaction.setBatchId(UUID.randomUUID());		
			transaction.setProcessStatus(ProcessStatus.PENDING_CANCELLATION.getCode());
			Order order = new Order();
			order.setTransactions(new ArrayList<Transaction>());
			order.getTransactions().add(transaction);
			returnCode = settlementEngine.submitSettlement(TransactionType.CREATE_FI_COUPON_REJECT_SETTLEMENT, order, Module.FI_COUPON_SETTLEMENT);
			log.debug("returnCode : " + returnCode);
		}
		return returnCode;
	}
	
	/**
	 * The error label is hidden first so an earlier failure message does not linger. On success
	 * the user moves to the common notification page with the engine's message. An error
	 * ReturnCode or a DraritorException shows the message here instead and keeps this window open.
	 */
	public void onClick$btnSettle(Event event){
		errCommonError.setVisible(false);
		Map<String, Object> args = new HashMap<String, Object>();
		// These navigation arguments are built before the outcome is known but are only used on
		// the success path.
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.fi.couponauthorization.notify"));
		args.put("composer", ResourceHelper.getFiResource("class.FICouponAuthorizationBuyComposer"));
		try {
			ReturnCode result = doAuthorize(); 
			if (!result.isError()) {
				args.put("Notification", MessageHelper.getMessage(result));
				navigateTo(ResourceHelper.getFiResource("zul.commonNotify"), args, winFICouponAuthorizationBuyDetail);
			} else {
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(MessageHelper.getMessage(result));
			}
		} catch (DraritorException je) {
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			// On an exception, the message is looked up from the exception's code rather than from
			// a ReturnCode.
			errCommonError.setValue(MessageHelper.getMessage(je.getCode()));
		}
	}
	
	/**
	 * Works like onClick$btnSettle, except that it calls doReject. The notification arguments,
	 * error handling and navigation are the same.
	 */
	public void onClick$btnReject(Event event){
		errCommonError.setVisible(false);
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.fi.couponauthorization.notify"));
		args.put("composer", ResourceHelper.getFiResource("class.FICouponAuthorizationBuyComposer"));
		try {
			ReturnCode result = doReject(); 
			if (!result.isError()) {
				args.put("Notification", MessageHelper.getMessage(result));
				navigateTo(ResourceHelper.getFiResource("zul.commonNotify"), args, winFICouponAuthorizationBuyDetail);
			} else {
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(MessageHelper.getMessage(result));
			}
		} catch (DraritorException je) {
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			errCommonError.setValue(MessageHelper.getMessage(je.getCode()));
		}
	}
	
	/**
	 * Lookup errors are logged and turned into null, which initTransaction reads as "no product".
	 */
	private Product getProductById(UUID productId) {
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("FIReferenceLookupEngine");
		Product product = null;
		try {
			product = fiReferenceLookupEngine.getProductById(productId);
		} catch (DraritorException e) {
			log.error(e);
		}
		return product;
	}

	/**
	 * A null currency code skips the lookup. Both that case and a failed lookup return null, so
	 * the currency label stays unset.
	 */
	private Currency getCurrency(String currencyCode) {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		Currency currency = null;
		try {
			if (currencyCode != null) {
				currency = refEngine.getCurrencyByCode(currencyCode);
			}			
		} catch (DraritorException e) {
			log.error(e);
		}
		return currency;
	}
}
