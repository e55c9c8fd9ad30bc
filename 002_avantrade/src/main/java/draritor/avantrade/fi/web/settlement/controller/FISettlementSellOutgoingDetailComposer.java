/*
 * Shows a read-only detail view of one sell transaction awaiting settlement, filling labels from
 * the transaction, its product, the original buy transaction behind its contract, and several
 * reference lookups. doAfterCompose registers this window with its parent approval window, loads
 * the sell transaction named by the "transactionId" argument, and calls bindData only if it was
 * found. All lookups go through Spring beans taken from the application context. The back button
 * returns to the parent's summary window.
 */
package draritor.avantrade.fi.web.settlement.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.constant.BasisType;
import draritor.avantrade.fi.model.constant.InstrumentType;
import draritor.avantrade.fi.model.domain.Contract;
import draritor.avantrade.fi.model.domain.CounterParty;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.domain.Transaction;
import draritor.avantrade.fi.model.engine.FIReferenceLookupEngine;
import draritor.avantrade.fi.model.engine.TransactionEngine;
import draritor.avantrade.foundation.model.domain.Currency;
import draritor.avantrade.foundation.model.domain.Custodian;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.InvestmentAccount;
import draritor.avantrade.foundation.model.domain.SettlementAccount;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.Window;
import org.zkoss.zul.api.Row;

public class FISettlementSellOutgoingDetailComposer extends CommonComposer {

	private static final long serialVersionUID = 2430552658592237731L;
	
	/**
	 * Wired from the page; its parent component must be an AbstractMainWindowApproval, or the cast
	 * in doAfterCompose fails.
	 */
	private Window winFISettlementSellDetailOutgoing;
	private AbstractMainWindowApproval parent;

	private Label lblOrderNo;
	private Label lblBookingNo; 
	private Label lblCustomerCIF;
	private Label lblCustomerName;
	private Label lblInvestmentAccountNo;
	private Label lblPrice;
	private Label lblContractNo;

	private Label lblSecurityCode;
	private Label lblSecurityName;
	private Label lblCurrency;
	private Label lblIssuedDate;
	private Label lblMaturityDate;
	private Label lblLastCouponDate;
	private Label lblNextCouponDate;
	private Label lblCouponRate;
	private Label lblBasisType;
	private Label lblAcquisitionDate;
	private Label lblAcquisitionPrice;
	private Label lblTradeDate;
	private Label lblSettlementDate;
	private Label lblFaceValue;
	private Label lblProceedCleanPrice;
	private Label lblAccruedInterest;
	private Label lblAccruedDays;
	private Label lblTaxOnCoupon;
	private Label lblCapitalGain;
	private Label lblTaxCapitalGain;
	private Label lblTotalProceed;
	private Label lblNote;
	private Label lblCustody;
	private Label lblCounterParty;
	private Label lblCouponTaxAmount;
	private Label lblCapitalGainTaxAmount;
	private Label lblSettlementAccount;
	private Row rowYtc;
	private Row rowDateToCall;
	private Row rowCallDate;
	private Label lblCallDate;
	private Label lblYtc;
	private Label lblDateToCall;
	private Label lblAdministrationFee;
	
	/**
	 * Set once in doAfterCompose and read throughout bindData.
	 */
	private Transaction transaction;
	/**
	 * Assigned in bindData before any product label is filled.
	 */
	private Product product;

	/**
	 * Rates and prices are held as fractions and multiplied by this before display, so a final
	 * price of 0.985 shows as 98.5 under the percent pattern.
	 */
	private static final BigDecimal ONE_HUNDREDS = new BigDecimal(100);
	private static final String DATE_FORMAT_PROPERTIES = FormatterUtil.getDateFormat();
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	private static final String PERCENT_FORMAT_PROPERTIES = "format.decimal.percent";
	private static final String COUPON_FORMAT_PROPERTIES = "format.decimal.coupon";
	private static final String INTEGER_FORMAT_PROPERTIES = "format.decimal.int";
	/**
	 * Each number pattern is read from the FI resource bundle by its property key when the
	 * composer is created.
	 */
	private final NumberFormat numberFormatInteger = new DecimalFormat(
			ResourceHelper.getFiResource(INTEGER_FORMAT_PROPERTIES));
	private final NumberFormat numberFormatDecimal = new DecimalFormat(
			ResourceHelper.getFiResource(NOMINAL_FORMAT_PROPERTIES));
	private final NumberFormat numberFormatPercentage = new DecimalFormat(
			ResourceHelper.getFiResource(PERCENT_FORMAT_PROPERTIES));
	private final NumberFormat numberFormatCoupon = new DecimalFormat(
			ResourceHelper.getFiResource(COUPON_FORMAT_PROPERTIES));

	/**
	 * Date pattern comes from FormatterUtil and is shared by every date label in bindData.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT_PROPERTIES);
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("FIReferenceLookupEngine");
		
		// The parent is told about this window so that it can track the open detail view.
		parent = (AbstractMainWindowApproval) winFISettlementSellDetailOutgoing.getParent();
		parent.setWinDetail(winFISettlementSellDetailOutgoing);
		
		// The caller must pass a UUID under "transactionId"; any other type fails the cast.
		UUID trxId = (UUID)arg.get("transactionId");
		transaction = fiReferenceLookupEngine.getTransactionSellById(trxId);
		
		// If no sell transaction is found, every label stays as the page defined it.
		if(transaction != null){
			bindData();
		}
	}
	
	/**
	 * Reads the transaction in a fixed order, because the product must be loaded before its fields
	 * and the contract before the buy transaction. Customer, account, currency, counterparty,
	 * custodian and settlement account lookups are optional and leave their label unchanged when
	 * they return null. Product, contract, buy transaction and settlement record are used
	 * directly.
	 */
	private void bindData() throws DraritorException{
		
		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext()
				.getBean("FITransactionEngine");
		
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("FIReferenceLookupEngine");
		
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean(
				"ReferenceLookupEngine");
		
		lblOrderNo.setValue(transaction.getOrderNo());
		lblBookingNo.setValue(transaction.getTrxNo());
		lblContractNo.setValue(transaction.getContractNo());
		
		//customer
		UUID customerId = transaction.getCustomerId();
		Customer customer = fiReferenceLookupEngine.getCustomerById(customerId);
		if (customer != null) {
			lblCustomerCIF.setValue(customer.getCifBank());
			lblCustomerName.setValue(customer.getCustomerName());
		}
		
		//invest acct
		InvestmentAccount invAccount = referenceLookupEngine.getInvestmentAccountById(transaction.getInvAccountId());
		if(invAccount != null){
			lblInvestmentAccountNo.setValue(invAccount.getInvAccountNo());
		}
		
		// Final price is a fraction shown as a percent, for example 0.985 becomes 98.5.
		lblPrice.setValue(numberFormatPercentage.format(transaction.getFinalPrice().multiply(ONE_HUNDREDS)));
		
		//product
		product = fiReferenceLookupEngine.getProductById(transaction.getProductId());
		lblSecurityCode.setValue(product.getProductCode());
		lblSecurityName.setValue(product.getProductName());
		
		//currency
		Currency currency = referenceLookupEngine.getCurrencyByCode(product.getCurrency());
		if(currency != null){
			lblCurrency.setValue(currency.getCurrencyName());
		}
		
		// Coupon rate is shown with the coupon pattern rather than the percent pattern, after the
		// same ×100 scaling.
		lblCouponRate.setValue(numberFormatCoupon.format(transaction.getCouponRate().multiply(ONE_HUNDREDS)));
		
		lblIssuedDate.setValue(format.format(product.getIssuedDate()));
		lblMaturityDate.setValue(format.format(product.getMaturityDate()));
		
		//basis type
		if(product.getBasisType() != null){
			// The stored basis type integer is mapped through BasisType to its display value.
			lblBasisType.setValue(BasisType.fromInt(product.getBasisType()).getValue());
		}
		
		lblTradeDate.setValue(format.format(transaction.getTrxDate()));
		
		// Last and next coupon dates are shown only for coupon-bearing instruments, and each only
		// when present.
		if (product.getInstrumentType().shortValue() == InstrumentType.COUPON.getCode()) {
			Date lastCouponDate = transaction.getLastCouponDate();
			if (lastCouponDate != null){
				lblLastCouponDate.setValue(format.format(lastCouponDate));
			}

			Date nextCouponDate = transaction.getNextCouponDate();
			if (nextCouponDate != null){
				lblNextCouponDate.setValue(format.format(nextCouponDate));
			}
		}
		
		//contract
		Contract contract = transactionEngine.getContractByContractNo(transaction.getContractNo());
		
		//trx
		Transaction buyTrans = transactionEngine.getTransactionById(contract.getTrxId());
		// Acquisition date and price come from the buy transaction found through the contract's
		// trxId, not from the sell transaction.
		lblAcquisitionDate.setValue(format.format(buyTrans.getTrxDate()));
		lblAcquisitionPrice.setValue(numberFormatPercentage.format(buyTrans.getFinalPrice().multiply(ONE_HUNDREDS)));
		
		// Settlement date is taken from the transaction's settlement record.
		lblSettlementDate.setValue(format.format(transaction.getTransactionSettlement().getSettlementDate()));
		lblFaceValue.setValue(numberFormatDecimal.format(transaction.getFaceValue()));
		
		lblAdministrationFee.setValue(numberFormatDecimal.format(transaction.getAdministrationFee()));
		
		lblProceedCleanPrice.setValue(numberFormatDecimal.format(transaction.getCleanPrice()));
		lblAccruedInterest.setValue(numberFormatDecimal.format(transaction.getAccruedInterest()));
		
		lblAccruedDays.setValue(numberFormatInteger.format(transaction.getAccruedDay()));
		
		lblTaxOnCoupon.setValue(numberFormatPercentage.format(transaction.getCouponTax().multiply(ONE_HUNDREDS)));
		// Coupon tax amount is the tax rate times accrued interest, for example 0.15 × 1,000,000
		// gives 150,000.
		lblCouponTaxAmount.setValue(numberFormatDecimal.format(transaction.getCouponTax().multiply(transaction.getAccruedInterest())));
		
		lblCapitalGain.setValue(numberFormatDecimal.format(transaction.getCapitalGain()));
		lblTaxCapitalGain.setValue(numberFormatPercentage.format(transaction.getCapitalGainTax().multiply(ONE_HUNDREDS)));
		// Capital gain tax amount is computed the same way: 0.10 × 50,000 of gain gives 5,000.
		lblCapitalGainTaxAmount.setValue(numberFormatDecimal.format(transaction.getCapitalGainTax().multiply(transaction.getCapitalGain())));
		
		// Total proceed shows the stored settlement amount as is; it is not recomputed from the
		// parts above.
		lblTotalProceed.setValue(numberFormatDecimal.format(transaction.getSettlementAmount()));
		
		lblNote.setValue(transaction.getNote());
		
		//counter party
		CounterParty counterParty = fiReferenceLookupEngine.getCounterPartyById(transaction.getCounterPartyId());
		if(counterParty != null){
			lblCounterParty.setValue(counterParty.getCounterPartyName());
		}
		
		//custody
		Custodian custody = referenceLookupEngine.getCustodian(transaction.getCustodyId());

		if (custody != null) {
			lblCustody.setValue(custody.getFullName());
		}

		// The settlement account id is read from the transaction's settlement record.
		SettlementAccount stlAccount = referenceLookupEngine.getSettlementAccountById(transaction
				.getTransactionSettlement().getStlAccountId());
		if(stlAccount != null){
			lblSettlementAccount.setValue(stlAccount.getStlAccountNo());
		}
		
		// Call rows are shown only when both call price and call date are set; this method never
		// hides them.
		if(transaction.getCallPrice()!=null && transaction.getCallDate()!=null){
			rowYtc.setVisible(true);
			rowCallDate.setVisible(true);
			rowDateToCall.setVisible(true);
			
			// Yield to call is a fraction scaled by 100 and shown with the coupon pattern.
			lblYtc.setValue(numberFormatCoupon.format(transaction.getYieldToCall().multiply(ONE_HUNDREDS)));
			lblDateToCall.setValue(numberFormatInteger.format(transaction.getDateToCall()));
			lblCallDate.setValue(format.format(transaction.getCallDate()));
		}
	}

	/**
	 * Returns to the parent's summary window and leaves this detail window.
	 */
	public void onClick$btnBack(Event event) {
		backTo(parent.getWinSummary(),winFISettlementSellDetailOutgoing);
	}

}
