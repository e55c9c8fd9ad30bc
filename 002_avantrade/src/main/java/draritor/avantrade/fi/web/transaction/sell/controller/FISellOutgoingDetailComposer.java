/*
 * Shows a read-only detail screen for a fixed-income sell transaction inside an approval main
 * window, built with ZK. doAfterCompose registers this window with its parent and deserializes the
 * Transaction passed in the AVMData argument. It then calls initSellingFee, which stores the price
 * method, before bindData, which reads it. bindData fetches engine beans from the application
 * context, looks up the related customer, account, product, contract, buy transaction and
 * reference data, and fills the labels. It then binds the transaction documents to a grid with a
 * row renderer, and the back button returns to the parent's summary window.
 */
package draritor.avantrade.fi.web.transaction.sell.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.constant.BasisType;
import draritor.avantrade.fi.model.constant.BondsConstant;
import draritor.avantrade.fi.model.constant.InstrumentType;
import draritor.avantrade.fi.model.constant.PriceMethod;
import draritor.avantrade.fi.model.domain.Contract;
import draritor.avantrade.fi.model.domain.CounterParty;
import draritor.avantrade.fi.model.domain.Price;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.domain.Transaction;
import draritor.avantrade.fi.model.domain.TransactionDocument;
import draritor.avantrade.fi.model.engine.FIReferenceLookupEngine;
import draritor.avantrade.fi.model.engine.TransactionEngine;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.Currency;
import draritor.avantrade.foundation.model.domain.Custodian;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.InvestmentAccount;
import draritor.avantrade.foundation.model.domain.Sales;
import draritor.avantrade.foundation.model.domain.SettlementAccount;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

@SuppressWarnings({ "rawtypes", "unused" })
public class FISellOutgoingDetailComposer extends CommonComposer {

	private static final long serialVersionUID = 2430552658592237731L;
	private Window winFISellOutgoingDetail;
	// Enclosing approval window, taken from the detail window's parent in doAfterCompose and used
	// again by the back button to reach the summary window.
	private AbstractMainWindowApproval parent;
	
	private Label lblTrxDate;
	private Label lblCustomerCIF;
	private Label lblCustomerName;
	private Label lblInvestmentAccountNo;
	private Label lblPrice;
	private Label lblOrderNo;
	private Label lblBookingNo;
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
	private Label lblSalesCode;
	private Label lblBranchCode;
	private Label lblBranchName;
	private Label lblSalesName;
	private Label lblInvestmentAccountCurrency;
	private Label lblCustody;
	private Label lblCounterParty;
	private Label lblCouponTaxAmount;
	private Label lblCapitalGainTaxAmount;
	private Label lblSettlementAccount;
	private Label lblAdministrationFee;

	private Row rowYtc;
	private Row rowDateToCall;

	private Row rowCallDate;
	private Label lblCallDate;
	
	private Label lblYtc;
	private Label lblDateToCall;
	

	private Row rowSellingFee;
	private Label lblSellingFee;
	// Copied from the transaction by initSellingFee and read by bindData to choose between final
	// and normal price. A code that matches neither price method leaves both the fee row and the
	// price label untouched.
	private short priceMethod;
	
	
	// Built once from the serialized AVMData argument; every label in bindData is filled from it
	// or from records found by its ids.
	private Transaction transaction;
	private Product product;
	
	private static final String DATE_FORMAT_PROPERTIES = FormatterUtil.getDateFormat();
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	private static final String PERCENT_FORMAT_PROPERTIES = "format.decimal.percent";
	private static final String COUPON_FORMAT_PROPERTIES = "format.decimal.coupon";
	private static final String INTEGER_FORMAT_PROPERTIES = "format.decimal.int";

	// Patterns are read once from the FI resources when the class loads, so all instances share
	// these four formatters.
	private static final NumberFormat numberFormatInteger = new DecimalFormat(ResourceHelper.getFiResource(INTEGER_FORMAT_PROPERTIES));
	private static final NumberFormat numberFormatDecimal = new DecimalFormat(ResourceHelper.getFiResource(NOMINAL_FORMAT_PROPERTIES));
	private static final NumberFormat numberFormatPercentage = new DecimalFormat(ResourceHelper.getFiResource(PERCENT_FORMAT_PROPERTIES));
	private static final NumberFormat numberFormatCoupon = new DecimalFormat(ResourceHelper.getFiResource(COUPON_FORMAT_PROPERTIES));
	
	private SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT_PROPERTIES);
	private static final Logger log = LogManager.getLogger(FISellOutgoingDetailComposer.class);
	private Grid grdDocument;
	private ListModelList docModelList;
	
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		// Must run first: the window field is read on the very next line.
		super.doAfterCompose(comp);

		// The detail window must sit directly inside an AbstractMainWindowApproval, or this cast
		// throws ClassCastException.
		parent = (AbstractMainWindowApproval) winFISellOutgoingDetail.getParent();
		parent.setWinDetail(winFISellOutgoingDetail);

		// The "AVMData" entry of the composer argument must hold AVMApplicationData whose
		// serialized data is a Transaction.
		transaction = (Transaction) Serialization.deserializedObject(((AVMApplicationData) arg.get("AVMData")).getSerializedData());
		// Order matters: initSellingFee sets priceMethod, which bindData uses to pick the
		// displayed price.
		initSellingFee();
		bindData();
	}

	private void initSellingFee() {
		this.priceMethod = transaction.getPriceMethod();
		// With fee-inclusive pricing the fee is already in the price, so the fee row is hidden and
		// shows zero.
		if(priceMethod == PriceMethod.INCLUDE_FEE.getCode()) {
			rowSellingFee.setVisible(false);
			lblSellingFee.setValue(numberFormatPercentage.format(BondsConstant.ZERO));
		}
		else if(priceMethod == PriceMethod.EXCLUDE_FEE.getCode()) {
			rowSellingFee.setVisible(true);
			// The original fee rate is a fraction scaled for display; if ONE_HUNDREDS holds 100, a
			// rate of 0.0025 shows as 0.25 under the percent pattern.
			lblSellingFee.setValue(numberFormatPercentage.format(transaction.getOrigFeeRate().multiply(BondsConstant.ONE_HUNDREDS)));
		}
	}
	
	
	private void bindData() throws DraritorException {
		// Engines are looked up by bean name on every call rather than injected.
		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("FITransactionEngine");
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("FIReferenceLookupEngine");
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		

		UUID customerId = transaction.getCustomerId();
		UUID productId = transaction.getProductId();
		Date orderDate = transaction.getTrxDate();
		
		Customer customer = fiReferenceLookupEngine.getCustomerById(customerId);
		lblOrderNo.setValue(transaction.getOrderNo());
		lblBookingNo.setValue(transaction.getTrxNo());
		lblContractNo.setValue(transaction.getContractNo());
		lblTrxDate.setValue(format.format(transaction.getTrxDate()));
		// A missing customer leaves CIF and name blank; the account, branch and sales lookups
		// below follow the same rule.
		if (customer!=null){
			lblCustomerCIF.setValue(customer.getCifBank());
			lblCustomerName.setValue(customer.getCustomerName());
		}
		
		InvestmentAccount invAccount = referenceLookupEngine.getInvestmentAccountById(transaction.getInvAccountId());
		if (invAccount!=null){
			lblInvestmentAccountNo.setValue(invAccount.getInvAccountNo());
		}
		
		Branch branch = referenceLookupEngine.getBranchById(transaction.getTrxBranchId());
		if (branch!=null){
			lblBranchCode.setValue(branch.getBranchCode());
			lblBranchName.setValue(branch.getBranchName());	
		}
		
		Sales sales = referenceLookupEngine.getSalesById(transaction.getSalesId());
		if (sales!=null){
			lblSalesCode.setValue(sales.getSalesCode());
			lblSalesName.setValue(sales.getSalesName());	
		}
		
		// The market price record only decides whether the label is filled. The value shown always
		// comes from the transaction: final price for fee-inclusive pricing, normal price for
		// fee-exclusive pricing.
		Price price = fiReferenceLookupEngine.getPriceByProductIdAndDate(productId, orderDate);
		
		// the price label is only filled when a market price exists for the order date
		if(price!=null){
			if(priceMethod == PriceMethod.INCLUDE_FEE.getCode()) {
				lblPrice.setValue(numberFormatPercentage.format(transaction.getFinalPrice().multiply(BondsConstant.ONE_HUNDREDS)));
			}
			else if(priceMethod == PriceMethod.EXCLUDE_FEE.getCode()) {
				lblPrice.setValue(numberFormatPercentage.format(transaction.getNormalPrice().multiply(BondsConstant.ONE_HUNDREDS))); 
			}
		}
		
		// Unlike the lookups above, product and its currency are used without a null check, so
		// both must exist for the screen to open.
		product = fiReferenceLookupEngine.getProductById(transaction.getProductId());
		lblSecurityCode.setValue(product.getProductCode());
		lblSecurityName.setValue(product.getProductName());

		Currency currency = referenceLookupEngine.getCurrencyByCode(product.getCurrency());
		lblCurrency.setValue(currency.getCurrencyName());

	
		lblCouponRate.setValue(numberFormatCoupon.format(product.getCouponRate().multiply(BondsConstant.ONE_HUNDREDS)));
		lblIssuedDate.setValue(format.format(product.getIssuedDate()));
		lblMaturityDate.setValue(format.format(product.getMaturityDate()));
		// Basis type is optional; its stored short code is turned into a display value through
		// BasisType.fromInt.
		if(product.getBasisType() != null){
			lblBasisType.setValue(BasisType.fromInt(product.getBasisType().shortValue()).getValue());
		}
		log.info("rating : "+product.getRating());
		
		lblTradeDate.setValue(format.format(transaction.getTrxDate()));
		
		// Last and next coupon dates appear only for coupon instruments; for other instrument
		// types these labels stay empty.
		if (product.getInstrumentType().shortValue() == InstrumentType.COUPON.getCode()){
			
			Date lastCouponDate = transaction.getLastCouponDate();
			if(lastCouponDate != null){
				lblLastCouponDate.setValue(format.format(lastCouponDate));
			}
			Date nextCouponDate = transaction.getNextCouponDate();
			if(nextCouponDate != null){
				lblNextCouponDate.setValue(format.format(nextCouponDate));
			}
		}
		
		
		// Acquisition date and price come from the original buy, reached by contract number, then
		// the contract's transaction id, then that buy transaction.
		Contract contract = transactionEngine.getContractByContractNo(transaction.getContractNo());
		Transaction buyTrans = transactionEngine.getTransactionById(contract.getTrxId());
		lblAcquisitionDate.setValue(format.format(buyTrans.getTrxDate()));
		lblAcquisitionPrice.setValue(numberFormatPercentage.format(buyTrans.getFinalPrice().multiply(BondsConstant.ONE_HUNDREDS)));
		
		
		// The settlement record supplies both this date and, further down, the settlement account
		// id.
		lblSettlementDate.setValue(format.format(transaction.getTransactionSettlement().getSettlementDate()));
		lblFaceValue.setValue(numberFormatDecimal.format(transaction.getFaceValue()));
		lblAdministrationFee.setValue(numberFormatDecimal.format(transaction.getAdministrationFee()));
		
			
			
			
			lblProceedCleanPrice.setValue(numberFormatDecimal.format(transaction.getCleanPrice()));
			lblAccruedInterest.setValue(numberFormatDecimal.format(transaction.getAccruedInterest()));
			lblAccruedDays.setValue(numberFormatInteger.format(transaction.getAccruedDay()));
			// The coupon tax label shows the rate, and the amount label below is rate times
			// accrued interest. For example, a rate of 0.15 on accrued interest of 1,000,000 gives
			// 150,000.
			lblTaxOnCoupon.setValue(numberFormatPercentage.format(transaction.getCouponTax().multiply(BondsConstant.ONE_HUNDREDS)));
			lblCouponTaxAmount.setValue(numberFormatDecimal.format(transaction.getCouponTax().multiply(transaction.getAccruedInterest())));
			lblCapitalGain.setValue(numberFormatDecimal.format(transaction.getCapitalGain()));
			lblTaxCapitalGain.setValue(numberFormatPercentage.format(transaction.getCapitalGainTax().multiply(BondsConstant.ONE_HUNDREDS)));
			// Capital gain tax amount is derived in the same way: a rate of 0.1 on a gain of
			// 500,000 gives 50,000.
			lblCapitalGainTaxAmount.setValue(numberFormatDecimal.format(transaction.getCapitalGainTax().multiply(transaction.getCapitalGain())));
			// Total proceed shows the stored settlement amount as is; it is not rebuilt from the
			// components above.
			lblTotalProceed.setValue(numberFormatDecimal.format(transaction.getSettlementAmount()));
			
			
		
			lblNote.setValue(transaction.getNote());
			
			
		
		
		CounterParty counterParty = fiReferenceLookupEngine.getCounterPartyById(transaction.getCounterPartyId());
		if (counterParty!=null){
			lblCounterParty.setValue(counterParty.getCounterPartyName());
		}
		
		Custodian custody = referenceLookupEngine.getCustodian(transaction.getCustodyId());
		if (custody != null) {
			lblCustody.setValue(custody.getFullName());
		}
		
		SettlementAccount stlAccount = referenceLookupEngine.getSettlementAccountById(transaction.getTransactionSettlement().getStlAccountId());
		if (stlAccount != null) {
			lblSettlementAccount.setValue(stlAccount.getStlAccountNo());
			// The currency variable is reused here, so this label shows the settlement account's
			// currency, not the product's.
			currency = referenceLookupEngine.getCurrencyByCode(stlAccount.getCurrencyCode());
			if (currency!=null){
				lblInvestmentAccountCurrency.setValue(currency.getCurrencyName());
			}
		}
		
		// The three call-related rows become visible only when both call price and call date are
		// set; otherwise they keep their initial visibility.
		if (transaction.getCallPrice() != null && transaction.getCallDate() != null){
			
			rowYtc.setVisible(true);
			rowCallDate.setVisible(true);
			rowDateToCall.setVisible(true);
			
			// Yield to call is scaled like the coupon rate and shown with the coupon pattern,
			// while the count to call date uses the integer pattern.
			lblYtc.setValue(numberFormatCoupon.format(transaction.getYieldToCall().multiply(BondsConstant.ONE_HUNDREDS)));
			lblDateToCall.setValue(numberFormatInteger.format(transaction.getDateToCall()));
			
			lblCallDate.setValue(format.format(transaction.getCallDate()));
		}
		
		// The documents list is wrapped in a ZK list model; the grid draws each entry through the
		// renderer below.
		docModelList = new ListModelList(transaction.getTransactionDocuments());
		grdDocument.setModel(docModelList);
		grdDocument.setRowRenderer(documentGridRowRenderer());
	}
	
	// Hands control back to the parent's summary window, using the parent reference saved in
	// doAfterCompose.
	public void onClick$btnBack(Event event) {
		backTo(parent.getWinSummary(), winFISellOutgoingDetail);
	}
	// Each document becomes one label in its row: the lookup value, then " : " and the document
	// number when that number is non-blank. A number of only spaces gives just the lookup value.
	protected SerializableRowRenderer documentGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 1126203251365996593L;

			// Every model item is cast to TransactionDocument, so the grid model must hold only
			// those.
			public void render(Row row, Object data) throws Exception {
				dataRender(row, (TransactionDocument) data);
			}

			private void dataRender(Row row, TransactionDocument document) {
				Label label = new Label();
				StringBuilder sb = new StringBuilder();
				sb.append(document.getLookupValue());
				if(document.getDocumentNo()!=null && document.getDocumentNo().trim().length()>0){
					sb.append(" : ");
					sb.append(document.getDocumentNo());
				}
				label.setValue(sb.toString());
				label.setParent(row);
			}
		};
	}
}
