/*
 * Drives the resubmit screen for a rejected fixed-income sell transaction. doAfterCompose reads
 * the rejected Transaction from the serialized AVM data and fills the customer, account, sales,
 * branch, security and pricing labels from it and from reference lookups. It then runs the same
 * recalculation that user edits trigger. Prices, fee and tax rates, coupon dates and the
 * settlement date are kept in the global* fields, which initProduct, calculateFee and
 * getSettlementDate set and calculateProductAndFaceValue reads, so those setters must run before
 * any recalculation. Submit validates the inputs, stops when today is a holiday for the product
 * type, and passes label values plus an updated Transaction to the confirm page.
 */
package draritor.avantrade.fi.web.transaction.sell.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.constant.AccruedCalculationType;
import draritor.avantrade.fi.model.constant.BasisType;
import draritor.avantrade.fi.model.constant.BondsConstant;
import draritor.avantrade.fi.model.constant.BookingMethod;
import draritor.avantrade.fi.model.constant.CouponFrequency;
import draritor.avantrade.fi.model.constant.FeeType;
import draritor.avantrade.fi.model.constant.InstrumentType;
import draritor.avantrade.fi.model.constant.PriceMethod;
import draritor.avantrade.fi.model.constant.PriceType;
import draritor.avantrade.fi.model.constant.SellType;
import draritor.avantrade.fi.model.domain.BookingWindow;
import draritor.avantrade.fi.model.domain.CounterParty;
import draritor.avantrade.fi.model.domain.FeeTierExt;
import draritor.avantrade.fi.model.domain.Price;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.domain.Transaction;
import draritor.avantrade.fi.model.domain.TransactionDocument;
import draritor.avantrade.fi.model.engine.FIReferenceLookupEngine;
import draritor.avantrade.fi.model.engine.TransactionEngine;
import draritor.avantrade.fi.model.util.CalculationUtil;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.CustomerType;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.Currency;
import draritor.avantrade.foundation.model.domain.Custodian;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.InvestmentAccountExt;
import draritor.avantrade.foundation.model.domain.Sales;
import draritor.avantrade.foundation.model.domain.SettlementAccount;
import draritor.avantrade.foundation.model.engine.BusinessUtil;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.util.CacheHelper;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class FISellRejectedDetailComposer extends CommonComposer {

	private static final long serialVersionUID = 4522449471426196982L;

	/**
	 * Key under which the composer argument map carries the AVMApplicationData; getTransaction
	 * deserializes it and getArgs forwards it unchanged to the confirm page.
	 */
	private static final String AVM_DATA = "AVMData";

	private static final Logger log = LogManager.getLogger(FISellRejectedDetailComposer.class);

	/**
	 * Upper bound for face value and administration fee in preSubmitValidate, and the figure
	 * inserted into their max-limit messages by initControl.
	 */
	private static final BigDecimal MAX_AMOUNT_UNIT = new BigDecimal("99999999999999999999.99");
	/**
	 * Upper bound for the override price box, which holds the price scaled by multiply rather than
	 * the stored fraction.
	 */
	private static final BigDecimal MAX_PRICE = new BigDecimal("999");
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	private static final String PERCENT_FORMAT_PROPERTIES = "format.decimal.percent";
	private static final String INTEGER_FORMAT_PROPERTIES = "format.decimal.int";
	private static final String COUPON_FORMAT_PROPERTIES = "format.decimal.coupon";

	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
	/**
	 * Each format is built from an FI resource pattern, and getTransactionObj parses the labels
	 * back with the same format instances, so what is shown and what is read back use one pattern.
	 */
	private final NumberFormat couponFormat = new DecimalFormat(ResourceHelper.getFiResource(COUPON_FORMAT_PROPERTIES));
	private final NumberFormat numberFormatDecimal = new DecimalFormat(ResourceHelper.getFiResource(NOMINAL_FORMAT_PROPERTIES));
	private final NumberFormat numberFormatInteger = new DecimalFormat(ResourceHelper.getFiResource(INTEGER_FORMAT_PROPERTIES));
	private final NumberFormat numberFormatPercentage = new DecimalFormat(ResourceHelper.getFiResource(PERCENT_FORMAT_PROPERTIES));

	// Window
	private BigDecimal availableFaceValue = BigDecimal.ZERO;
	private Window winFISellRejectedDetail;
	private Label errSecurityPriceNotAvailable;
	/**
	 * Rejected-list window that contains this one; doAfterCompose registers this window with it as
	 * the resubmit window, and btnBack returns to its list window.
	 */
	private AbstractMainWindowRejected parent;

	/**
	 * Factor between the stored price and rate fractions and the percent figures on screen: every
	 * display multiplies by it, and every read from a price box, radio value or percent label
	 * divides by it.
	 */
	private static final BigDecimal multiply = BondsConstant.ONE_HUNDREDS;
	
	// Transaction variable
	private Transaction transaction;

	// - Header
	private Label lblOrderNo;
	private Label lblBookingNo;

	// - Customer detail
	private Label lblCustomerCIF;
	private Label lblCustomerName;

	// - Document
	private ListModelList docModelList;
	private Grid grdDocument;

	// - Investment Account detail
	private Label lblInvestmentAccountNo;
	private Label lblInvestmentAccountCurrency;

	// - Sales detail
	private Label lblSalesCode;
	private Label lblSalesName;

	// - Branch detail
	private Label lblBranchCode;
	private Label lblBranchName;

	// - Transaction Detail
	private Label lblTransactionDate;
	private Label lblContractNo;

	// --- Security detail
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
	private Label lblSettlementDate;

	// --- Transaction
	private Listbox cmbSettlementAccount;
	private Listbox cmbCustody;
	private Listbox cmbCounterParty;
	/**
	 * Face value to sell, starting at the rejected transaction's value; each change reruns
	 * calculateFee and then calculateProductAndFaceValue.
	 */
	private Decimalbox txtFaceValue;
	private Decimalbox txtAdministrationFee;
	/**
	 * Index 0 is handled as the normal-price choice and index 1 as the override choice by
	 * calculateFee and preSubmitValidate.
	 */
	private Radiogroup rgrPrice;
	private Radio rdoNormalPrice;
	private Radio rdoOverridePrice;
	/**
	 * Holds the price scaled by multiply; while the normal price is selected it mirrors that
	 * price, and getTransactionObj reads the final price from it in both cases.
	 */
	private Decimalbox dcbOverridePrice;
	private Textbox txtNote;

	// --- Calculation
	private Label lblProceed;
	private Label lblAccruedInterest;
	private Label lblAccruedDays;
	private Label lblTaxOnCoupon;
	private Label lblCouponTaxAmount;
	private Label lblCapitalGain;
	private Label lblTaxCapitalGain;
	private Label lblCapitalGainTaxAmount;
	private Label lblTotalProceed;

	// --- Ytc
	private Row rowYtc;
	private Row rowDateToCall;
	private Row rowCallDate;
	private Label lblCallDate;
	private Label lblYtc;
	private Label lblDateToCall;

	// --- Error message
	private Label errAdministrationFeeEmpty;
	private Label errAdministrationFeeNegative;
	private Label errAdministrationFeeMaxLimit;

	private Label errSettlementAccount;

	private Label errFaceValueEmpty;
	private Label errFaceValueMaxLimit;
	private Label errFaceValueNegative;

	private Label errPriceEmpty;
	private Label errPriceMaxLimit;
	private Label errPriceNegative;

	// Object transaction
	private Product globalProduct;
	/**
	 * Set only when a selling-fee tier is found, and copied into the transaction only when
	 * non-null.
	 */
	private UUID feeStructureId;
	private BigDecimal globalCouponFee = BigDecimal.ZERO;
	/**
	 * Selling-fee rate from the latest tier lookup; when a lookup yields no tier, the previous
	 * value is kept, starting from zero.
	 */
	private BigDecimal globalFeeRate = BigDecimal.ZERO;
	/**
	 * Base price from today's price record, or the put option price; globalSellPrice, below, is
	 * the price that proceed and capital gain actually use.
	 */
	private BigDecimal globalPrice = BigDecimal.ZERO;
	private BigDecimal globalSellPrice = BigDecimal.ZERO;
	/**
	 * Final price of the rejected transaction, used as the cost side of the capital gain.
	 */
	private BigDecimal globalBuyPrice = BigDecimal.ZERO;
	private BigDecimal globalCallPrice = BigDecimal.ZERO;
	private Date globalLastCouponDate;
	private Date globalNextCouponDate;
	/**
	 * Written as a side effect of every getSettlementDate call; read by the put-option check,
	 * accrued interest and yield to call.
	 */
	private Date globalSettlementDate;
	private Date globalCallDate;
	/**
	 * First booking window that passes the time check in initProduct; copied to the transaction
	 * only when set.
	 */
	private Date globalWindowTime;
	private Label lblSellingFee;
	private Row rowSellingFee;
	/**
	 * Copied from the transaction in initProduct only when a price exists for today; otherwise it
	 * keeps its default.
	 */
	private short priceMethod;

	private BigDecimal globalCapGainFee = BigDecimal.ZERO;
	/**
	 * System parameter value; calculateTaxOnInterest passes true to the tax calculation only when
	 * it equals the Yes code.
	 */
	private Short considerRealizeGainFlag = BooleanStatus.No.getCode();

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		// Component fields are used only after the superclass setup has run.
		super.doAfterCompose(comp);

		// The parent must be an AbstractMainWindowRejected or this cast throws.
		parent = (AbstractMainWindowRejected) winFISellRejectedDetail.getParent();
		parent.setWinResubmit(winFISellRejectedDetail);
		
		// Formats and limit messages are set first, and the tax flag is loaded before any
		// calculation reads it.
		initControl();
		getFITaxFlag();
		transaction = getTransaction();
		// When the serialized data is not a Transaction, every label stays empty and no
		// calculation runs.
		if (transaction != null) {
			initCustomer(transaction.getCustomerId());
			initDocument(transaction);
			initInvesmentAccount(transaction);
			initSales(transaction.getSalesId());
			initBranch(transaction.getTrxBranchId());
			initTransactionDetail(transaction);
	
			// initProduct comes after initTransactionDetail and sets the product, prices, dates
			// and price method. The face value handler then recomputes every figure, replacing the
			// stored values that initTransactionDetail displayed.
			initProduct(transaction.getProductId());
			onChange$txtFaceValue();
		}
	}

	/**
	 * Reads the coupon interest tax parameter from the system parameter cache and parses its
	 * string form as a Short.
	 */
	private void getFITaxFlag() {
		considerRealizeGainFlag = Short
				.valueOf(CacheHelper.getObjectInCache(CacheHelper.SYS_PARAM, SysParamId.FI_COUPON_INTEREST_TAX.getId())
						.toString());
	}

	/**
	 * Gives the input boxes their decimal patterns and fills the max-limit messages with the
	 * limits that preSubmitValidate enforces.
	 */
	private void initControl() {
		txtFaceValue.setFormat(ResourceHelper.getFiResource(NOMINAL_FORMAT_PROPERTIES));
		dcbOverridePrice.setFormat(ResourceHelper.getFiResource(PERCENT_FORMAT_PROPERTIES));
		txtAdministrationFee.setFormat(ResourceHelper.getFiResource(NOMINAL_FORMAT_PROPERTIES));

		errFaceValueMaxLimit.setValue(
				CommonFns.getLabel("msg.common.fieldmaxlimitexceeded", new Object[] { MAX_AMOUNT_UNIT }));
		errPriceMaxLimit
				.setValue(CommonFns.getLabel("msg.common.fieldmaxlimitexceeded", new Object[] { MAX_PRICE }));
		errAdministrationFeeMaxLimit.setValue(
				CommonFns.getLabel("msg.common.fieldmaxlimitexceeded", new Object[] { MAX_AMOUNT_UNIT }));
	}

	private void initCustomer(UUID customerId) throws DraritorException {
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("FIReferenceLookupEngine");
		Customer customer = fiReferenceLookupEngine.getCustomerById(customerId);

		if (customer != null) {
			lblCustomerCIF.setValue(customer.getCifBank());

			// Corporate customers show the company name; every other type shows the first name.
			if (customer.getCustomerType().shortValue() == CustomerType.CORPORATE.getCode()) {
				lblCustomerName.setValue(customer.getCompanyName());
			} else {
				lblCustomerName.setValue(customer.getFirstName());
			}
		}
	}

	/**
	 * Rebuilds the document model from the transaction; the same model is forwarded to the confirm
	 * page through getArgs.
	 */
	private void initDocument(Transaction transaction) {
		docModelList = new ListModelList();
		List<TransactionDocument> transactionDocuments = transaction.getTransactionDocuments();

		if (transactionDocuments != null && transactionDocuments.size() > 0) {
			docModelList.addAll(transactionDocuments);
		}

		grdDocument.setModel(docModelList);
		grdDocument.setRowRenderer(documentGridRowRenderer());
	}

	private void initInvesmentAccount(Transaction transaction) throws DraritorException {
		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext()
				.getBean("FITransactionEngine");
		InvestmentAccountExt investmentAccountExt = transactionEngine
				.getInvestmentAccountExt(transaction.getCustomerId(), transaction.getInvAccountId());

		// When the account or its currency is not found, the settlement account list stays empty
		// and preSubmitValidate later flags it.
		if (investmentAccountExt != null) {
			lblInvestmentAccountNo.setValue(investmentAccountExt.getInvAccountNo());

			Currency currency = getCurrency(investmentAccountExt.getCurrencyCode());
			if (currency != null) {
				lblInvestmentAccountCurrency.setValue(currency.getCurrencyName());
				// Only settlement accounts in the investment account's currency are listed, and
				// the transaction's current settlement account is preselected.
				renderSettlementAccount(cmbSettlementAccount, transaction.getCustomerId(),
						currency.getCurrencyCode(), transaction.getTransactionSettlement().getStlAccountId());
			}
		}
	}

	private void initSales(UUID salesId) throws DraritorException {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");

		Sales sales = null;
		if (salesId != null) {
			sales = refEngine.getSalesById(salesId);
		}

		if (sales != null) {
			lblSalesCode.setValue(sales.getSalesCode());
			lblSalesName.setValue(sales.getSalesName());
		}
	}

	private void initBranch(UUID branchId) throws DraritorException {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");

		Branch branch = null;
		if (branchId != null) {
			branch = refEngine.getBranchById(branchId);
		}

		if (branch != null) {
			lblBranchCode.setValue(branch.getBranchCode());
			lblBranchName.setValue(branch.getBranchName());
		}
	}

	/**
	 * Fills header and calculation labels from the stored rejected transaction and seeds
	 * globalBuyPrice and the two tax rates that the later recalculation reads.
	 */
	private void initTransactionDetail(Transaction transaction) throws DraritorException {
		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext()
				.getBean("FITransactionEngine");

		lblOrderNo.setValue(transaction.getOrderNo());
		lblBookingNo.setValue(transaction.getTrxNo());
		lblContractNo.setValue(transaction.getContractNo());
		lblTransactionDate.setValue(sdf.format(transaction.getTrxDate()));

		// The acquisition date and price come from the transaction that shares this contract
		// number.
		Transaction buyTransaction = transactionEngine.getTransactionByContractNo(transaction.getContractNo());
		lblAcquisitionDate.setValue(sdf.format(buyTransaction.getTrxDate()));
		lblAcquisitionPrice
				.setValue(numberFormatPercentage.format(buyTransaction.getFinalPrice().multiply(multiply)));

		txtFaceValue.setValue(transaction.getFaceValue());
		// Remembered as the upper bound: preSubmitValidate rejects any face value above what the
		// rejected transaction held.
		availableFaceValue = transaction.getFaceValue();
		txtAdministrationFee.setValue(transaction.getAdministrationFee());
		txtNote.setValue(transaction.getNote());

		// These show the stored figures only until onChange$txtFaceValue recomputes them at the
		// end of doAfterCompose.
		lblProceed.setValue(numberFormatDecimal.format(transaction.getCleanPrice()));
		lblAccruedInterest.setValue(numberFormatDecimal.format(transaction.getAccruedInterest()));
		lblAccruedDays.setValue(numberFormatInteger.format(transaction.getAccruedDay()));
		lblTaxOnCoupon.setValue(numberFormatPercentage.format(transaction.getCouponTax().multiply(multiply)));
		lblCapitalGain.setValue(numberFormatDecimal.format(transaction.getCapitalGain()));
		lblTaxCapitalGain.setValue(numberFormatDecimal.format(transaction.getCapitalGainTax().multiply(multiply)));
		lblTotalProceed.setValue(numberFormatDecimal.format(transaction.getSettlementAmount()));

		// Fills both lists and preselects the transaction's custodian and counterparty.
		getLookupCustody(transaction.getCustodyId());
		getLookupCounterParty(transaction.getCounterPartyId());
		
		// Stored rates are kept as fractions; calculateFee later replaces both tax rates with
		// current lookups.
		globalBuyPrice = transaction.getFinalPrice();
		globalCapGainFee = transaction.getCapitalGainTax();
		globalCouponFee = transaction.getCouponTax();
		
		if (!(globalCapGainFee == null)) {
			// Tax amount is capital gain times the stored rate; for example, a gain of 1,000,000
			// at rate 0.1 shows 100,000.
			lblCapitalGainTaxAmount.setValue(numberFormatDecimal.format(transaction.getCapitalGain().multiply(globalCapGainFee)));
		} else {
			lblCapitalGainTaxAmount.setValue(BigDecimal.ZERO.toString());
		}
		
		if (!(globalCouponFee == null)) {
			// Coupon tax amount is accrued interest times the stored coupon tax rate.
			lblCouponTaxAmount.setValue(numberFormatDecimal.format(transaction.getAccruedInterest().multiply(globalCouponFee)));
			
		} else {
			lblCouponTaxAmount.setValue(BigDecimal.ZERO.toString());	
		}
	}

	/**
	 * Loads the product and sets the security labels, the sell price, yield-to-call visibility,
	 * the fee display and the booking window time that the recalculation and submit steps use.
	 */
	private void initProduct(UUID productId) throws DraritorException {
		// --- Product
		globalProduct = getProductById(productId);
		// With sell type ALL the face value cannot be edited, so the full face value of the
		// rejected transaction is sold.
		if (globalProduct.getSellType().shortValue() == SellType.ALL.getCode()) {
			txtFaceValue.setDisabled(true);
		} else {
			txtFaceValue.setDisabled(false);
		}

		// --- Security detail
		Product product = globalProduct;
		lblSecurityCode.setValue(product.getProductCode());
		lblSecurityName.setValue(product.getProductName());

		Currency currency = getCurrency(product.getCurrency());
		if (currency != null) {
			lblCurrency.setValue(currency.getCurrencyName());
		}

		if (product.getIssuedDate() != null) {
			lblIssuedDate.setValue(sdf.format(product.getIssuedDate()));
		}

		if (product.getMaturityDate() != null) {
			lblMaturityDate.setValue(sdf.format(product.getMaturityDate()));
		}

		// Prefers the transaction's last coupon date; a coupon instrument with none falls back to
		// its issue date, which then serves as the start of accrual.
		Date lastCouponDate = transaction.getLastCouponDate();

		if (lastCouponDate != null) {
			lblLastCouponDate.setValue(sdf.format(lastCouponDate));
			globalLastCouponDate = lastCouponDate;
		} else {
			if (product.getInstrumentType().shortValue() == InstrumentType.COUPON.getCode()
					&& product.getIssuedDate() != null) {
				lblLastCouponDate.setValue(sdf.format(product.getIssuedDate()));
				globalLastCouponDate = product.getIssuedDate();
			}
		}

		Date nextCouponDate = transaction.getNextCouponDate();

		if (nextCouponDate != null) {
			lblNextCouponDate.setValue(sdf.format(nextCouponDate));
			globalNextCouponDate = nextCouponDate;
		}

		if (product.getCouponRate() != null) {
			lblCouponRate.setValue(couponFormat.format(product.getCouponRate().multiply(multiply)));
		}

		if (product.getBasisType() != null) {
			lblBasisType.setValue(BasisType.fromInt(product.getBasisType().shortValue()).getValue());
		}

		// getSettlementDate also sets globalSettlementDate, which the put-option comparison below
		// reads, so this call must come first.
		if (product.getSettlementPeriod() != null) {
			lblSettlementDate.setValue(sdf.format(
					getSettlementDate(product.getSettlementPeriod(), product.getProductType())));
		}

		// --- Pricing
		Price price = getPrice(product.getProductId(), new Date());
		if (price != null) {
			globalPrice = price.getSellPrice();
			globalSellPrice = price.getSellPrice();
			// When settlement falls on or before the put option date, the yield-to-call rows are
			// shown and the put option price replaces the market sell price.
			if (globalProduct.getPutOptionFlag().shortValue() == BooleanStatus.Yes.getCode()) {
				if (globalSettlementDate.compareTo(product.getPutOptionDate()) <= 0) {
					rowYtc.setVisible(true);
					rowDateToCall.setVisible(true);
					rowCallDate.setVisible(true);
					globalCallDate = product.getPutOptionDate();
					globalCallPrice = product.getPutOptionPrice();

					globalPrice = product.getPutOptionPrice();
					globalSellPrice = product.getPutOptionPrice();
				} else {
					rowYtc.setVisible(false);
					rowDateToCall.setVisible(false);
					rowCallDate.setVisible(false);
					globalCallDate = null;
					globalCallPrice = null;
				}
			} else {
				rowYtc.setVisible(false);
				rowDateToCall.setVisible(false);
				globalCallDate = null;
				globalCallPrice = null;
			}

			// price method
			priceMethod = transaction.getPriceMethod();

			if (priceMethod == PriceMethod.INCLUDE_FEE.getCode()) {
				rowSellingFee.setVisible(false);
				lblSellingFee.setValue(numberFormatPercentage.format(BondsConstant.ZERO));
			} else if (priceMethod == PriceMethod.EXCLUDE_FEE.getCode()) {
				rowSellingFee.setVisible(true);
				lblSellingFee.setValue(
						numberFormatPercentage.format(transaction.getOrigFeeRate().multiply(BondsConstant.ONE_HUNDREDS)));
			}

			// The radio value is the plain decimal string of the scaled price; the radio click and
			// getArgs parse it back.
			rdoNormalPrice.setLabel(numberFormatPercentage.format(transaction.getNormalPrice().multiply(multiply)));
			rdoNormalPrice.setValue(transaction.getNormalPrice().multiply(multiply).toString());

			dcbOverridePrice.setValue(transaction.getFinalPrice().multiply(multiply));
			// A stored DEFAULT price type reselects the normal price; any other type selects
			// override and enables the price box.
			if (transaction.getPriceType().shortValue() == PriceType.DEFAULT.getCode()) {
				rdoNormalPrice.setSelected(true);
			} else {
				rdoOverridePrice.setSelected(true);
				dcbOverridePrice.setDisabled(false);
			}

			// booking by time window
			if (product.getBookingMethod().shortValue() == BookingMethod.DEALERSHIP.getCode()) {
				TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext()
						.getBean("FITransactionEngine");

				List<BookingWindow> listOfBookingWindow = transactionEngine
						.selectBookingWindowByProductId(product.getProductId());
				int sizeOfListOfBookingWindow = listOfBookingWindow.size();

				if (sizeOfListOfBookingWindow > 0) {
					Date transactionTime = new Date();

					for (int i = 0; i < sizeOfListOfBookingWindow; i++) {
						if (DateUtil.isAfterTime(transactionTime, listOfBookingWindow.get(i).getWindowTime())) {
							globalWindowTime = listOfBookingWindow.get(i).getWindowTime();
							break;
						}
					}
				}
			}

		} else {
			errSecurityPriceNotAvailable.setVisible(true);
			errSecurityPriceNotAvailable.setValue(CommonFns
					.getLabel("msg.fi.selltransaction.create.emptysecurityprice", new Object[] { product.getProductCode() }));
		}
	}

	/**
	 * Appends one item per settlement account, with the account number as label and its id as
	 * value, and selects the item whose id equals the last argument.
	 */
	private void renderSettlementAccount(Listbox listbox, UUID customerId, String currencyCode, UUID invAccountId)
			throws DraritorException {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");

		List<SettlementAccount> listCbSTLAcctCtrl = refEngine.listStlAccountByCurrency(customerId, currencyCode);
		if (listCbSTLAcctCtrl != null && listCbSTLAcctCtrl.size() > 0) {
			for (SettlementAccount settlementAccount : listCbSTLAcctCtrl) {
				log.debug("settlementAccounts : " + settlementAccount.getStlAccountNo());

				Listitem listitem = new Listitem();
				listitem.setLabel(settlementAccount.getStlAccountNo());
				listitem.setValue(settlementAccount.getStlAccountId());
				listitem.setParent(listbox);

				if (invAccountId != null && invAccountId.equals(settlementAccount.getStlAccountId()))
					listbox.setSelectedItem(listitem);
			}
		}
	}

	private void getLookupCustody(UUID custodyId) throws DraritorException {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		List<Custodian> custodians = refEngine.getCustodians();

		// Items are appended to whatever the list already holds; the custodian with a matching id
		// is selected.
		for (Custodian custodian : custodians) {
			Listitem listitem = new Listitem();
			listitem.setValue(custodian.getCustodyId());
			listitem.setLabel(custodian.getFullName());
			listitem.setParent(cmbCustody);

			if (custodyId != null)
				if (custodyId.equals(custodian.getCustodyId()))
					cmbCustody.setSelectedItem(listitem);
		}
	}

	private void getLookupCounterParty(UUID counterPartyId) throws DraritorException {
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("FIReferenceLookupEngine");
		List<CounterParty> counterParties = fiReferenceLookupEngine.listCounterParty();

		// Each counterparty becomes an item whose value is its id; the matching id is selected.
		for (CounterParty counterParty : counterParties) {
			Listitem listitem = new Listitem();
			listitem.setValue(counterParty.getCounterPartyId());
			listitem.setLabel(counterParty.getCounterPartyName());
			listitem.setParent(cmbCounterParty);

			if (counterPartyId != null)
				if (counterPartyId.equals(counterParty.getCounterPartyId()))
					cmbCounterParty.setSelectedItem(listitem);
		}
	}

	/**
	 * Deserializes the AVM data payload and returns it only if it is a Transaction, otherwise
	 * null.
	 */
	private Transaction getTransaction() {
		Transaction transaction = null;
		AVMApplicationData data = (AVMApplicationData) this.arg.get(AVM_DATA);
		Object serializedData = Serialization.deserializedObject(data.getSerializedData());
		if (serializedData instanceof Transaction) {
			transaction = (Transaction) serializedData;
		}
		return transaction;
	}

	private Currency getCurrency(String currencyCode) throws DraritorException {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");

		Currency currency = null;
		// A null currency code skips the lookup and returns null, which callers treat as no
		// currency label.
		if (currencyCode != null) {
			currency = refEngine.getCurrencyByCode(currencyCode);
		}
		return currency;
	}

	/**
	 * Renders each document row as one label, "lookup value : document number"; for example,
	 * "Passport : A123". The number part is added only when it is non-blank.
	 */
	protected SerializableRowRenderer documentGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 7516357142724475750L;

			@Override
			public void render(Row row, Object data) throws Exception {
				dataRender(row, (TransactionDocument) data);
			}

			private void dataRender(Row row, TransactionDocument document) {
				Label label = new Label();

				StringBuilder sb = new StringBuilder();
				sb.append(document.getLookupValue());

				if (document.getDocumentNo() != null && document.getDocumentNo().trim().length() > 0) {
					sb.append(" : ");
					sb.append(document.getDocumentNo());
				}

				label.setValue(sb.toString());
				label.setParent(row);
			}
		};
	}

	// ----------- EVENT
	public void onChange$txtFaceValue() throws DraritorException {
		// The fee lookup runs first because the calculation reads globalSellPrice, globalFeeRate
		// and both tax rates that it sets.
		calculateFee();
		calculateProductAndFaceValue();
	}

	/**
	 * The administration fee changes only the total, so no fee rates are looked up again.
	 */
	public void onChange$txtAdministrationFee() throws DraritorException {
		calculateProductAndFaceValue();
	}

	/**
	 * Looks up today's selling-fee, coupon-fee and capital-gain-fee rates for the product and face
	 * value, recomputes globalSellPrice from globalPrice and the price method, and refreshes the
	 * normal-price radio and the mirrored override box.
	 */
	private void calculateFee() {
		if (globalProduct != null && txtFaceValue.getValue() != null) {
			FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper
					.getApplicationContext().getBean("FIReferenceLookupEngine");
			FeeTierExt feeTier = null;
			try {
				feeTier = fiReferenceLookupEngine.getProductFeeRate(globalProduct.getProductId(),
						txtFaceValue.getValue(), DateUtil.getDateOnly(new Date()), FeeType.SELLING_FEE.getCode());
			} catch (DraritorException e) {
				log.error(e.getMessage(), e);
			}

			if(feeTier != null) {
				feeStructureId = feeTier.getFeeStructureId();
				globalFeeRate = feeTier.getFeeRate();
				
				// Multiplying and dividing by multiply cancels, so this equals globalPrice minus
				// globalFeeRate; for example, 0.98 and 0.005 give 0.975.
				globalSellPrice = globalPrice.multiply(multiply)
						.subtract(globalFeeRate.multiply(multiply)).divide(multiply);
				
				rdoNormalPrice.setLabel(numberFormatPercentage.format(globalSellPrice.multiply(multiply)));
				rdoNormalPrice.setValue(globalSellPrice.multiply(multiply).toString());
				// The override box follows the normal price only while the normal choice is
				// selected, so a typed override is not overwritten.
				if (rgrPrice.getSelectedIndex() == 0) {
					dcbOverridePrice.setValue(globalSellPrice.multiply(multiply));
				}
			}
			
			// INCLUDE_FEE takes the fee off the price; EXCLUDE_FEE keeps the full price and the
			// fee is added later as an amount in calculateProductAndFaceValue.
			if (priceMethod == PriceMethod.INCLUDE_FEE.getCode()) {
				globalSellPrice = globalPrice.subtract(globalFeeRate);
				lblSellingFee.setValue(numberFormatPercentage.format(BondsConstant.ZERO));
			} else if (priceMethod == PriceMethod.EXCLUDE_FEE.getCode()) {
				globalSellPrice = globalPrice;
				lblSellingFee
						.setValue(numberFormatPercentage.format(globalFeeRate.multiply(BondsConstant.ONE_HUNDREDS)));
			}

			rdoNormalPrice.setLabel(numberFormatPercentage.format(globalSellPrice.multiply(BondsConstant.ONE_HUNDREDS)));
			rdoNormalPrice.setValue(globalSellPrice.multiply(BondsConstant.ONE_HUNDREDS).toString());

			if (rgrPrice.getSelectedIndex() == 0) {
				dcbOverridePrice.setValue(globalSellPrice.multiply(BondsConstant.ONE_HUNDREDS));
			}

			// A failed or empty coupon-fee lookup leaves zero, so the coupon tax computes as
			// nothing.
			try {
				globalCouponFee = fiReferenceLookupEngine.getProductCouponFee(globalProduct.getProductId(),
						DateUtil.getDateOnly(new Date()));
			} catch (DraritorException e) {
				log.error(e.getMessage(), e);
			}
			
			if (globalCouponFee == null) {
				globalCouponFee = BigDecimal.ZERO;
			}
			
			// capital gain fee
			try {
				// The capital gain rate uses the same tier lookup with the CAP_GAIN fee type; a
				// tier found here replaces globalCapGainFee.
				feeTier = fiReferenceLookupEngine.getProductFeeRate(globalProduct.getProductId(),
						txtFaceValue.getValue(), DateUtil.getDateOnly(new Date()), FeeType.CAP_GAIN.getCode());
			} catch (DraritorException e) {
				log.error(e.getMessage(), e);
			}
			
			if(feeTier != null) {
				globalCapGainFee = feeTier.getFeeRate();
			}
		}
	}

	/**
	 * Recomputes every calculated label from the current face value, sell price and global rates.
	 * Proceed comes from face value and price. Accrued interest runs from the last coupon date to
	 * settlement. The taxes follow from capital gain and accrued interest, and the total proceed
	 * is built from all of them. Yield to call is added when its row is visible. Without a product
	 * or face value, the labels are cleared.
	 */
	private void calculateProductAndFaceValue() throws DraritorException {
		if (globalProduct != null && txtFaceValue.getValue() != null) {
			BigDecimal localSellPrice = globalSellPrice;
			if (priceMethod == PriceMethod.EXCLUDE_FEE.getCode()) {
				localSellPrice = globalSellPrice;
			}

			// The helper wrappers below return zero instead of calling CalculationUtil when any
			// input is null.
			BigDecimal proceed = calculateProceed(txtFaceValue.getValue(), localSellPrice);

			// Also refreshes globalSettlementDate, which accrued interest and yield to call read
			// later in this method.
			Date settlementDate = getSettlementDate(globalProduct.getSettlementPeriod(),
					globalProduct.getProductType());
			BasisType basis = null;
			if (globalProduct.getBasisType() != null) {
				basis = BasisType.fromInt(globalProduct.getBasisType().shortValue());
			}
			CouponFrequency couponFrequency = null;
			if (globalProduct.getCouponFrequency() != null) {
				couponFrequency = CouponFrequency.fromInt(globalProduct.getCouponFrequency().shortValue());
			}

			// Accrued days and interest apply only to coupon instruments; other types keep zero.
			long accruedDays = 0;
			if (globalProduct.getInstrumentType().shortValue() == InstrumentType.COUPON.getCode()) {
				accruedDays = calculateAccruedDays(settlementDate, globalLastCouponDate, basis,
						couponFrequency);
			}

			BigDecimal amountPerUnit = globalProduct.getAmountPerUnit();
			long tenor = 0;
			BigDecimal accruedInterest = BigDecimal.ZERO;
			if (globalProduct.getInstrumentType().shortValue() == InstrumentType.COUPON.getCode()) {
				// Tenor is the length of the current coupon period, from last to next coupon, and
				// is passed to the accrued interest calculation as the coupon period.
				tenor = CalculationUtil.calculateTenor(globalLastCouponDate, globalNextCouponDate,
						basis, couponFrequency);
				accruedInterest = calculateAccruedInterest(txtFaceValue.getValue(), amountPerUnit,
						globalProduct.getCouponRate(), couponFrequency, basis, accruedDays,
						tenor,
						AccruedCalculationType
								.fromInt(globalProduct.getAccruedCalculationType().shortValue()),
						globalProduct.getProductTypeName(),
						globalProduct.getCurrency());
			}

			// Capital gain compares the current sell price with the original final price for this
			// face value.
			BigDecimal capitalGain = calculateCapitalGain(localSellPrice, globalBuyPrice, txtFaceValue.getValue());
			// The capital gain goes into the first parameter of calculateTaxOnInterest, and the
			// current coupon rate into the third.
			BigDecimal taxOnInterest = calculateTaxOnInterest(capitalGain, accruedInterest, globalCouponFee);
			BigDecimal taxOnCapital = calculateTaxOnCapital(globalCapGainFee, capitalGain);
			// Both taxes above use the unclamped gain; only the label and later steps see the
			// floor at zero.
			if(capitalGain.compareTo(BigDecimal.ZERO) < 0) {
				capitalGain = BigDecimal.ZERO;
			}			
			
			BigDecimal admFee = BigDecimal.ZERO;
			if(txtAdministrationFee.getValue() != null) {
				admFee = txtAdministrationFee.getValue();
			}
			
			// selling fee is charged on top of the administration fee
			if (priceMethod == PriceMethod.EXCLUDE_FEE.getCode()) {
				// The selling fee becomes an amount added to the administration fee; for example,
				// face value 1,000,000 at rate 0.005 adds 5,000.
				admFee = admFee.add(globalFeeRate.multiply(txtFaceValue.getValue()));
			}
			
			// Every argument is non-null here, so the total comes from
			// CalculationUtil.calculateTotalProceedSell.
			BigDecimal totalProceed = calculateTotalProceedSell(proceed, accruedInterest, taxOnInterest, taxOnCapital, admFee);
			
			// Proceed
			if (proceed != null) {
				lblProceed.setValue(numberFormatDecimal.format(proceed));
			} else {
				lblProceed.setValue(numberFormatDecimal.format(BigDecimal.ZERO));
			}

			// Accrued Interest
			if (accruedInterest != null) {
				lblAccruedInterest.setValue(numberFormatDecimal.format(accruedInterest));
			} else {
				lblAccruedInterest.setValue(numberFormatDecimal.format(BigDecimal.ZERO));
			}

			// Accrued Days
			lblAccruedDays.setValue(numberFormatInteger.format(accruedDays));

			// Tax On Coupon
			BigDecimal taxFee = getFeeRateCoupon(globalProduct.getProductId(), 
					txtFaceValue.getValue());

			// getFeeRateCoupon also overwrites globalCouponFee, but only after the coupon tax
			// amount above was computed with the earlier rate.
			if (taxFee != null) {
				lblTaxOnCoupon.setValue(numberFormatPercentage.format(taxFee.multiply(multiply)));
			} else {
				lblTaxOnCoupon.setValue(numberFormatPercentage.format(BigDecimal.ZERO));
			}

			// Coupon Tax Amount
			if (taxOnInterest != null) {
				lblCouponTaxAmount.setValue(numberFormatDecimal.format(taxOnInterest));
			} else {
				lblCouponTaxAmount.setValue(numberFormatPercentage.format(BigDecimal.ZERO));
			}
			
			// Capital Gain
			if (capitalGain != null) {
				lblCapitalGain.setValue(numberFormatDecimal.format(capitalGain));
			} else {
				lblCapitalGain.setValue(numberFormatDecimal.format(BigDecimal.ZERO));
			}
			
			// Tax On Capital
			if (globalCapGainFee != null) {
				lblTaxCapitalGain.setValue(numberFormatPercentage.format(globalCapGainFee.multiply(multiply)));
			} else {
				lblTaxCapitalGain.setValue(numberFormatPercentage.format(BigDecimal.ZERO));
			}
			
			// Capital Gain Tax Amount
			if (taxOnCapital != null) {
				lblCapitalGainTaxAmount.setValue(numberFormatDecimal.format(taxOnCapital));
			} else {
				lblCapitalGainTaxAmount.setValue(numberFormatDecimal.format(BigDecimal.ZERO));

			}

			// Total Proceed
			if (totalProceed != null) {
				lblTotalProceed.setValue(numberFormatDecimal.format(totalProceed));
			} else {
				lblTotalProceed.setValue(numberFormatDecimal.format(BigDecimal.ZERO));
			}

			// ytc
			BigDecimal ytc = BigDecimal.ZERO;
			// Days to call stays zero unless the yield-to-call row is visible, which initProduct
			// decides from the put option date.
			long dateToCall = 0;

			if (globalProduct.getInstrumentType().shortValue() == InstrumentType.COUPON.getCode()) {
				if (rowYtc.isVisible()) {
					// Coupon bonds use the coupon yield-to-call formula on an actual/actual basis
					// with the transaction's trade date and coupon rate; other instruments use the
					// zero-coupon formula.
					ytc = CalculationUtil.calculateYieldToCall(localSellPrice,
							txtFaceValue.getValue(), globalSettlementDate, globalCallDate,
							transaction.getTrxDate(), transaction.getCouponRate(),
							BasisType.ACTUAL_ACTUAL);
					dateToCall = CalculationUtil.calculateTenor(globalSettlementDate,
							globalCallDate, BasisType.ACTUAL_ACTUAL, couponFrequency);
				}
			} else {
				if (rowYtc.isVisible()) {
					ytc = CalculationUtil.calculateZeroCouponYieldToCall(txtFaceValue.getValue(),
							localSellPrice, globalSettlementDate, globalCallDate);
					dateToCall = CalculationUtil.calculateTenor(globalSettlementDate,
							globalCallDate, BasisType.ACTUAL_ACTUAL, couponFrequency);
				}
			}

			if (rowYtc.isVisible()) {
				// A null yield shows zero for yield and days and leaves the call date label as it
				// was.
				if (ytc != null) {
					lblYtc.setValue(couponFormat.format(ytc));
					lblDateToCall.setValue(numberFormatInteger.format(dateToCall));
					lblCallDate.setValue(sdf.format(globalCallDate));
				} else {
					lblYtc.setValue(couponFormat.format(BigDecimal.ZERO));
					lblDateToCall.setValue(numberFormatInteger.format(0L));
				}
			}
		}
		else {
			// Without a product or face value, the main calculated labels are emptied and all
			// three yield-to-call rows are hidden.
			lblProceed.setValue(null);
			lblAccruedInterest.setValue(null);
			lblAccruedDays.setValue(null);
			lblTaxOnCoupon.setValue(null);
			lblCapitalGain.setValue(null);
			lblTaxCapitalGain.setValue(null);
			lblTotalProceed.setValue(null);
			rowCallDate.setVisible(false);
			rowDateToCall.setVisible(false);
			rowYtc.setVisible(false);
		}
	}

	public void onChange$dcbOverridePrice() throws DraritorException {
		if (dcbOverridePrice.getValue() != null) {
			// The box holds a scaled price, so dividing by multiply gives the fraction that the
			// calculation uses.
			globalSellPrice = dcbOverridePrice.getValue().divide(multiply);
			calculateProductAndFaceValue();
		}
	}
	
	public void onClick$rdoNormalPrice(Event event) throws DraritorException {
		if (rdoNormalPrice.getValue() != null && !rdoNormalPrice.getValue().equals("")) {
			// The radio value is the scaled string set in initProduct or calculateFee; an empty
			// value skips the update.
			globalSellPrice = new BigDecimal(rdoNormalPrice.getValue()).divide(multiply);

			dcbOverridePrice.setDisabled(true);
			calculateProductAndFaceValue();
		}
	}

	public void onClick$rdoOverridePrice(Event event) throws DraritorException {
		// Switches to the override price currently in the box and enables editing of it.
		globalSellPrice = dcbOverridePrice.getValue().divide(multiply);
		dcbOverridePrice.setDisabled(false);
		calculateProductAndFaceValue();
	}

	/**
	 * After validation, a holiday for the product type today shows an error box; otherwise the
	 * window navigates to the confirm page with getArgs.
	 */
	public void onClick$btnSubmit() throws DraritorException {
		if (preSubmitValidate()) {
			BusinessUtil businessUtil = (BusinessUtil) ContextHelper.getApplicationContext()
					.getBean("BusinessUtil");

			Date today = new Date();
			StringBuffer sbHoliday = null;

			if (businessUtil.isHoliday(today, globalProduct.getProductType())) {
				sbHoliday = new StringBuffer(globalProduct.getProductName());
			}

			if (sbHoliday != null) {
				try {
					Messagebox.show(
							CommonFns.getLabel("msg.fi.sell.create.holiday",
									new Object[] { sbHoliday.toString() }),
							CommonFns.getLabel("error.error"), Messagebox.OK,
							"z-msgbox z-msgbox-error");
				} catch (InterruptedException e1) {
					log.error(e1.getMessage(), e1);
				}
			} else {
				navigateTo(ResourceHelper.getFiResource("zul.fiSellRejectedDetailConfirm"), getArgs(),
						winFISellRejectedDetail);
			}
		}
	}

	/**
	 * Runs every field group even after an earlier failure, so each error label is refreshed; the
	 * result is true only when no check failed.
	 */
	private boolean preSubmitValidate() {
		boolean check = true;

		if (ComponentValidation.isEmptyCombobox(cmbSettlementAccount, errSettlementAccount)) {
			check = false;
		}

		errFaceValueEmpty.setVisible(false);
		errFaceValueNegative.setVisible(false);
		errFaceValueMaxLimit.setVisible(false);

		// Checks stop at the first failure per field: empty, below one, above MAX_AMOUNT_UNIT,
		// then above the original face value.
		if (ComponentValidation.isEmptyDecimalbox(txtFaceValue, errFaceValueEmpty)) {
			check = false;
		} else if (ComponentValidation.isInvalidMinNumber(txtFaceValue, BigDecimal.ONE, errFaceValueNegative)) {
			check = false;
		} else if (ComponentValidation.isInvalidMaxNumber(txtFaceValue, MAX_AMOUNT_UNIT,
				errFaceValueMaxLimit)) {
			check = false;
			errFaceValueMaxLimit.setValue(CommonFns.getLabel("msg.common.fieldmaxlimitexceeded",
					new Object[] { MAX_AMOUNT_UNIT }));
		} else if (ComponentValidation.isInvalidMaxNumber(txtFaceValue, availableFaceValue,
				errFaceValueMaxLimit)) {
			// The message shows the original face value; for example, selling 600 when the
			// rejected transaction held 500 fails here with 500 in the text.
			check = false;
			errFaceValueMaxLimit.setValue(CommonFns.getLabel("msg.common.fieldmaxlimitexceeded",
					new Object[] { availableFaceValue }));
		}

		errPriceEmpty.setVisible(false);
		errPriceNegative.setVisible(false);
		errPriceMaxLimit.setVisible(false);

		// The override price is validated only when the second radio is selected, with the range
		// one to MAX_PRICE on the scaled value.
		if (rgrPrice.getSelectedIndex() == 1) {
			if (ComponentValidation.isEmptyDecimalbox(dcbOverridePrice, errPriceEmpty)) {
				check = false;
			} else if (ComponentValidation.isInvalidMinNumber(dcbOverridePrice, BigDecimal.ONE,
					errPriceNegative)) {
				check = false;
			} else if (ComponentValidation.isInvalidMaxNumber(dcbOverridePrice, MAX_PRICE,
					errPriceMaxLimit)) {
				check = false;
			}
		}

		errAdministrationFeeEmpty.setVisible(false);
		errAdministrationFeeNegative.setVisible(false);
		errAdministrationFeeMaxLimit.setVisible(false);

		// The administration fee must be present and between zero and MAX_AMOUNT_UNIT.
		if (ComponentValidation.isEmptyDecimalbox(txtAdministrationFee, errAdministrationFeeEmpty)) {
			check = false;
		} else if (ComponentValidation.isInvalidMinNumber(txtAdministrationFee, BigDecimal.ZERO,
				errAdministrationFeeNegative)) {
			check = false;
		} else if (ComponentValidation.isInvalidMaxNumber(txtAdministrationFee, MAX_AMOUNT_UNIT,
				errAdministrationFeeMaxLimit)) {
			check = false;
		}

		return check;
	}

	/**
	 * Collects the displayed label strings, the selected list labels, price information, tax rates
	 * and the updated transaction into the argument map for the confirm page.
	 */
	private Map<String, Object> getArgs() {
		Map<String, Object> args = new HashMap<String, Object>();

		args.put("lblOrderNo", lblOrderNo.getValue());
		args.put("lblBookingNo", lblBookingNo.getValue());
		args.put("lblCustomerCIF", lblCustomerCIF.getValue());
		args.put("lblCustomerName", lblCustomerName.getValue());
		args.put("docModelList", docModelList);
		args.put("lblInvestmentAccountNo", lblInvestmentAccountNo.getValue());
		args.put("lblInvestmentAccountCurrency", lblInvestmentAccountCurrency.getValue());
		args.put("lblSalesCode", lblSalesCode.getValue());
		args.put("lblSalesName", lblSalesName.getValue());
		args.put("lblBranchCode", lblBranchCode.getValue());
		args.put("lblBranchName", lblBranchName.getValue());
		args.put("lblTransactionDate", lblTransactionDate.getValue());
		// The contract number label is passed under the cmbContractNo key.
		args.put("cmbContractNo", lblContractNo.getValue());
		args.put("lblSecurityCode", lblSecurityCode.getValue());
		args.put("lblSecurityName", lblSecurityName.getValue());
		args.put("lblCurrency", lblCurrency.getValue());
		args.put("lblIssuedDate", lblIssuedDate.getValue());
		args.put("lblMaturityDate", lblMaturityDate.getValue());
		args.put("lblLastCouponDate", lblLastCouponDate.getValue());
		args.put("lblNextCouponDate", lblNextCouponDate.getValue());
		args.put("lblCouponRate", lblCouponRate.getValue());
		args.put("lblBasisType", lblBasisType.getValue());
		args.put("lblAcquisitionDate", lblAcquisitionDate.getValue());
		args.put("lblAcquisitionPrice", lblAcquisitionPrice.getValue());
		args.put("lblSettlementDate", lblSettlementDate.getValue());

		// Selected settlement account, custody and counterparty are passed by label only; keys are
		// left out when nothing is selected.
		if (ComponentValidation.isSelected(cmbSettlementAccount)) {
			args.put("cmbSettlementAccount", cmbSettlementAccount.getSelectedItem().getLabel());
		}

		if (ComponentValidation.isSelected(cmbCustody)) {
			args.put("cmbCustody", cmbCustody.getSelectedItem().getLabel());
		}

		if (ComponentValidation.isSelected(cmbCounterParty)) {
			args.put("cmbCounterParty", cmbCounterParty.getSelectedItem().getLabel());
		}

		if (rdoNormalPrice.isChecked()) {
			try {
				// Parses the scaled normal price string; on a parse failure, lblPrice is omitted
				// while isOverride is still false.
				args.put("lblPrice", numberFormatPercentage.parse(rdoNormalPrice.getValue()));
			} catch (ParseException e) {
				log.error(e.getMessage(), e);
			}
			args.put("isOverride", false);
		} else {
			args.put("lblPrice", dcbOverridePrice.getValue());

			// isOverride is true only when the typed price differs from the normal price; for
			// example, a box value of 97.5 against a normal value of "97.5" gives false.
			if (dcbOverridePrice.getValue().compareTo(new BigDecimal(rdoNormalPrice.getValue())) != 0) {
				args.put("isOverride", true);
			} else {
				args.put("isOverride", false);
			}
		}

		args.put("priceMethod", priceMethod);
		
		// The selling fee passed on is zero for INCLUDE_FEE and the current rate fraction for
		// EXCLUDE_FEE.
		if (priceMethod == PriceMethod.INCLUDE_FEE.getCode()) {
			args.put("lblSellingFee", BondsConstant.ZERO);
		} else if (priceMethod == PriceMethod.EXCLUDE_FEE.getCode()) {
			args.put("lblSellingFee", globalFeeRate);
		}
		
		args.put("txtFaceValue", txtFaceValue.getValue());
		args.put("txtNote", txtNote.getValue());
		args.put("txtAdministrationFee", txtAdministrationFee.getValue());
		args.put("lblProceed", lblProceed.getValue());
		args.put("lblAccruedInterest", lblAccruedInterest.getValue());
		args.put("lblAccruedDays", lblAccruedDays.getValue());
		args.put("lblTaxOnCoupon", lblTaxOnCoupon.getValue());
		args.put("lblCouponTaxAmount", lblCouponTaxAmount.getValue());
		args.put("lblCapitalGain", lblCapitalGain.getValue());
		args.put("lblTaxCapitalGain", lblTaxCapitalGain.getValue());
		args.put("lblCapitalGainTaxAmount", lblCapitalGainTaxAmount.getValue());
		args.put("lblTotalProceed", lblTotalProceed.getValue());
		args.put("couponFee", globalCouponFee);
		args.put("capitalGainFee", globalCapGainFee);

		// Call date, price and yield are passed only while the yield-to-call row is visible.
		if (rowYtc.isVisible()) {
			args.put("lblDateToCall", lblDateToCall.getValue());
			args.put("callDate", globalCallDate);
			args.put("callPrice", globalCallPrice);
			args.put("lblCallDate", lblCallDate.getValue());
			args.put("lblCallDateValue", globalCallDate);
			args.put("lblYtc", lblYtc.getValue());
		}
		
		// Also forwards the rejection details and the AVM data from the incoming arguments
		// unchanged.
		args.put("transaction", getTransactionObj());
		args.put("rejectionNote", arg.get("rejectionNote"));
		args.put("rejectBy", arg.get("rejectBy"));
		args.put(AVM_DATA, arg.get(AVM_DATA));

		return args;
	}

	/**
	 * Updates the transaction passed in the "transaction" argument in place, not the copy
	 * deserialized by getTransaction, using the inputs and the parsed calculated labels.
	 */
	private Transaction getTransactionObj() {
		Transaction transaction = (Transaction) arg.get("transaction");
		transaction.setNote(txtNote.getValue());

		BigDecimal faceValue = txtFaceValue.getValue();
		transaction.setFaceValue(faceValue);
		transaction.setAdministrationFee(txtAdministrationFee.getValue());

		if (rdoNormalPrice.isChecked()) {
			transaction.setPriceType(PriceType.DEFAULT.getCode());
		} else {
			transaction.setPriceType(PriceType.OVERRIDE.getCode());
		}

		// Normal and final prices are both taken from the override box, which mirrors the normal
		// price while that choice is selected.
		BigDecimal price = dcbOverridePrice.getValue();
		try {
			transaction.setNormalPrice(price.divide(multiply));
			transaction.setFinalPrice(price.divide(multiply));
			// Labels are parsed back with their display formats; a parse failure is logged and
			// skips the remaining setters in this block.
			transaction.setCleanPrice(new BigDecimal(numberFormatDecimal.parse(lblProceed.getValue()).toString()));
			transaction.setAccruedInterest(new BigDecimal(numberFormatDecimal.parse(lblAccruedInterest.getValue()).toString()));
			transaction.setAccruedDay(Long.valueOf(numberFormatInteger.parse(lblAccruedDays.getValue()).toString()));
		} catch (ParseException e) {
			log.error(e);
		}

		transaction.setFeeType(FeeType.SELLING_FEE.getCode());
		
		if (feeStructureId != null) {
			transaction.setFeeStructureId(feeStructureId);
		}

		transaction.setOrigFeeRate(globalFeeRate);
		transaction.setNewFeeRate(globalFeeRate);
		
		// Fee amount is the face-value-based fee plus the administration fee.
		BigDecimal feeAmount = CalculationUtil.calculateFee(faceValue, globalFeeRate).add(transaction.getAdministrationFee());
		transaction.setFeeAmount(feeAmount);
			
		try {
			transaction.setSettlementAmount(new BigDecimal(numberFormatDecimal.parse(lblTotalProceed.getValue()).toString()));
			// Net amount is the total proceed minus that fee amount.
			transaction.setNetAmount(new BigDecimal(numberFormatDecimal.parse(lblTotalProceed.getValue()).toString()).subtract(feeAmount));
			// Percent labels are divided by multiply to store rates as fractions again.
			transaction.setCouponTax(new BigDecimal(numberFormatPercentage.parse(lblTaxOnCoupon.getValue()).toString()).divide(multiply));
			transaction.setCapitalGain(new BigDecimal(numberFormatDecimal.parse(lblCapitalGain.getValue()).toString()));
			transaction.setCapitalGainTax(new BigDecimal(numberFormatPercentage.parse(lblTaxCapitalGain.getValue()).toString()).divide(multiply));
			
			transaction.getTransactionSettlement().setSettlementAmount(new BigDecimal(numberFormatDecimal.parse(lblTotalProceed.getValue()).toString()));

		} catch (ParseException e) {
			log.error(e);
		}

		if (ComponentValidation.isSelected(cmbSettlementAccount)) {
			transaction.getTransactionSettlement()
					.setStlAccountId((UUID) cmbSettlementAccount.getSelectedItem().getValue());
		}

		// The settlement date is stored without its time part.
		transaction.getTransactionSettlement().setSettlementDate(DateUtil.getDateOnly(globalSettlementDate));
		if (globalWindowTime != null) {
			transaction.setWindowTime(globalWindowTime);
		}

		return transaction;
	}

	private Product getProductById(UUID productId) {
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("FIReferenceLookupEngine");
		Product product = null;
		try {
			// A null id or a failed lookup gives null, and the exception is only logged.
			if (productId != null) {
				product = fiReferenceLookupEngine.getProductById(productId);
			}
		} catch (Exception e) {
			log.error(e);
		}

		return product;
	}

	/**
	 * Returns today plus the given number of business days, moved forward when the result is a
	 * holiday for the product type, and stores it in globalSettlementDate.
	 */
	private Date getSettlementDate(Integer settlementPeriod, UUID productTypeId) throws DraritorException {
		BusinessUtil businessUtil = (BusinessUtil) ContextHelper.getApplicationContext()
				.getBean("BusinessUtil");
		Calendar cal = Calendar.getInstance();
		cal.setTime(DateUtil.getDateOnly(new Date()));
		// count only business days
		for (int i = 0; i < settlementPeriod;) {
			// For example, with a period of 2 from a Friday, and Saturday and Sunday reported as
			// holidays, Monday counts 1 and Tuesday counts 2.
			cal.add(Calendar.DATE, 1);
			if (!businessUtil.isHoliday(cal.getTime())) {
				i++;
			}
		}
		globalSettlementDate = cal.getTime();

		// The loop checks only general holidays; this extra check uses the product type's
		// calendar.
		if (businessUtil.isHoliday(globalSettlementDate, productTypeId)) {
			globalSettlementDate = businessUtil.getNextBusinessDay(globalSettlementDate);
		}

		return globalSettlementDate;
	}

	private Price getPrice(UUID productId, Date priceDate) {
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("FIReferenceLookupEngine");
		Price price = null;
		try {
			// A null id or a failed lookup gives null, which initProduct shows as a missing price.
			if (productId != null) {
				price = fiReferenceLookupEngine.getPriceByProductIdAndDate(productId, priceDate);
			}
		} catch (Exception e) {
			log.error(e);
		}

		log.debug("price : " + productId + ", " + price);

		return price;
	}

	private BigDecimal calculateProceed(BigDecimal faceValue, BigDecimal price) {
		// Zero is returned when either input is null.
		if (faceValue != null && price != null) {
			return CalculationUtil.calculateProceed(faceValue, price);
		}

		return BigDecimal.ZERO;
	}

	private long calculateAccruedDays(Date settlementDate, Date lastCouponDate, BasisType basis,
			CouponFrequency frequency) {
		log.debug("calculateAccruedDays : " + settlementDate + ", " + lastCouponDate + ", " + basis + ", "
				+ frequency);
		// Accrual runs from the last coupon date to settlement; any null input gives zero days.
		if (settlementDate != null && lastCouponDate != null && basis != null && frequency != null) {
			return CalculationUtil.calculateTenor(lastCouponDate, settlementDate, basis, frequency);
		}

		return 0;
	}

	private BigDecimal calculateAccruedInterest(BigDecimal faceValue, BigDecimal amountPerUnit,
			BigDecimal coupon, CouponFrequency frequency, BasisType basis, long accruedDays,
			long couponPeriod, AccruedCalculationType calculationType, String productType, String currency) {
		if (faceValue != null && amountPerUnit != null && coupon != null && frequency != null && basis != null
				&& calculationType != null) {
			// The calculation variant is chosen by currency, product type name and accrued
			// calculation type, and it receives globalSettlementDate as the settlement date.
			return CalculationUtil.CalculationUtilFactory
					.getCalculation(currency, productType, calculationType)
					.calculateAccruedInterest(globalSettlementDate, faceValue, amountPerUnit, coupon, frequency, basis,
							accruedDays, couponPeriod);
		}

		return BigDecimal.ZERO;
	}
	
	private BigDecimal calculateTaxOnInterest(BigDecimal taxOnCapital, 
			BigDecimal accruedInterest, BigDecimal taxPercentage) {
		log.debug("calculateTaxOnInterest : " + accruedInterest + ", " + taxPercentage + ", consider realized : "
				+ considerRealizeGainFlag);
		// The realized-gain flag from getFITaxFlag decides the boolean passed to the calculation;
		// a null input gives zero.
		if (taxOnCapital != null && accruedInterest != null && taxPercentage != null) {
			return CalculationUtil.calculateTaxOnInterest(taxOnCapital, accruedInterest, taxPercentage, considerRealizeGainFlag.shortValue() == BooleanStatus.Yes.getCode());
		}

		return BigDecimal.ZERO;
	}

	private BigDecimal calculateCapitalGain(BigDecimal sell, BigDecimal buy, BigDecimal faceValue) {		
		log.debug("calculateCapitalGain : " + sell + ", " + buy + ", " + faceValue);
		
		BigDecimal capitalGain = BigDecimal.ZERO;
		// Any null input gives a gain of zero.
		if (sell != null && buy != null && faceValue != null) {
			capitalGain = CalculationUtil.calculateCapitalGain(sell, buy, faceValue);
		}
		
		return capitalGain;
	}
		
	private BigDecimal calculateTaxOnCapital(BigDecimal tax, BigDecimal capitalGain) {
		log.debug("calculateTaxOnCapital : " + tax + ", " + capitalGain);

		// Tax is computed from the rate and the gain, or zero when either is null.
		if (tax != null && capitalGain != null) {
			return CalculationUtil.calculateTaxOnCapital(tax, capitalGain);
		}
		return BigDecimal.ZERO;
	}
	
	private BigDecimal calculateTotalProceedSell(BigDecimal proceed, BigDecimal accruedInterest, 
			BigDecimal taxOnInterest, BigDecimal taxOnCapital, BigDecimal fee) {
		log.debug("calculateTotalProceedSell : " + proceed + ", " + accruedInterest + ", " + taxOnInterest + ", " + taxOnCapital + ", " + fee);
		
		// Any null input gives a total of zero.
		if (proceed != null && accruedInterest != null && taxOnInterest != null && taxOnCapital != null && fee != null) {
			return CalculationUtil.calculateTotalProceedSell(proceed, accruedInterest, taxOnInterest, taxOnCapital, fee);
		}
		return BigDecimal.ZERO;
	}	

	private BigDecimal getFeeRateCoupon(UUID productId, 
			BigDecimal amount) {
		BigDecimal feeRate = null;

		try {
			// Looks up the coupon-fee tier and stores its rate in globalCouponFee; when the lookup
			// throws or returns no tier, the exception is logged and null is returned, so the
			// label shows zero.
			if (productId != null && amount != null) {
				FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper
						.getApplicationContext().getBean("FIReferenceLookupEngine");

				FeeTierExt feeTier = fiReferenceLookupEngine.getProductFeeRate(productId, amount,
						DateUtil.getDateOnly(new Date()), FeeType.COUPON_FEE.getCode());
				feeRate = feeTier.getFeeRate();
				globalCouponFee = feeRate;
			}
		} catch (Exception e) {
			log.error(e);
		}

		log.debug("getFeeRateCoupon : " + productId + ", " + amount + " --> " + feeRate);
		return feeRate;
	}

	public void onClick$btnBack(Event e) {
		// Returns to the parent's rejected list window and leaves this window.
		backTo(parent.getWinRejectedList(), winFISellRejectedDetail);
	}

}
