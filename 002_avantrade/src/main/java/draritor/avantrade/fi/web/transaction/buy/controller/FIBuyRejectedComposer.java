/*
 * Drives a ZK window that reopens a rejected fixed-income buy transaction so it can be
 * resubmitted. doAfterCompose deserializes the transaction from the AVM data argument and fills
 * labels, list boxes and inputs from it and from reference-lookup beans. Event handlers then
 * recalculate fee, price, proceeds, accrued interest and yields as the user edits. The global*
 * fields hold the state these handlers share: initialisation seeds them, calculateFee and the
 * price handlers overwrite them, and calculateAll reads them to redraw results. Submit runs
 * preSubmitValidate, refuses to go on when today is a holiday for the product type, and otherwise
 * passes the map built by getArgs to the confirm page.
 */
package draritor.avantrade.fi.web.transaction.buy.controller;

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
import draritor.avantrade.fi.model.constant.CouponType;
import draritor.avantrade.fi.model.constant.FeeType;
import draritor.avantrade.fi.model.constant.InstrumentType;
import draritor.avantrade.fi.model.constant.PriceMethod;
import draritor.avantrade.fi.model.constant.PriceType;
import draritor.avantrade.fi.model.constant.SimulationType;
import draritor.avantrade.fi.model.constant.SourceOfFund;
import draritor.avantrade.fi.model.domain.BondIssuer;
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
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.Currency;
import draritor.avantrade.foundation.model.domain.Custodian;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.InvestmentAccountExt;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.Sales;
import draritor.avantrade.foundation.model.domain.Settlement;
import draritor.avantrade.foundation.model.domain.SettlementAccount;
import draritor.avantrade.foundation.model.engine.BusinessUtil;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avm.domain.AVMApplicationData;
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

/**
 * Handler names follow ZK's onEvent$componentId forwarding convention, and the component fields
 * are matched to the page by their names.
 */
public class FIBuyRejectedComposer extends CommonComposer {
	private static final long serialVersionUID = -2611815164309240710L;
	private static final Logger log = LogManager.getLogger(FIBuyRejectedComposer.class);

	/**
	 * One date format per composer instance. It renders every date shown on the screen, including
	 * the display strings that getArgs passes on.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateFormat());

	private Window winFIBuyResubmit;
	private AbstractMainWindowRejected parent;

	/**
	 * Upper bound for face value and administration fee in preSubmitValidate. The value is also
	 * inserted into their max-limit messages.
	 */
	private static final BigDecimal MAX_AMOUNT_UNIT = new BigDecimal("99999999999999999999.99");
    /**
     * Upper bound for the override price and for YTM, both entered as percentages, so 999 means
     * 999 percent.
     */
    private static final BigDecimal MAX_PRICE = new BigDecimal("999");
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	private static final String PERCENT_FORMAT_PROPERTIES = "format.decimal.percent";
	private static final String INTEGER_FORMAT_PROPERTIES = "format.decimal.int";
	private static final String COUPON_FORMAT_PROPERTIES = "format.decimal.coupon";
	private static final String AVM_DATA = "AVMData";

	/**
	 * These formats are built from FI resource patterns. getArgs parses the label text back with
	 * the same formats, so each label must be written with the format later used to read it.
	 */
	private final NumberFormat couponFormat = new DecimalFormat(ResourceHelper.getFiResource(COUPON_FORMAT_PROPERTIES));
	private final NumberFormat numberFormatInteger = new DecimalFormat(ResourceHelper.getFiResource(INTEGER_FORMAT_PROPERTIES));
	private final NumberFormat numberFormatDecimal = new DecimalFormat(ResourceHelper.getFiResource(NOMINAL_FORMAT_PROPERTIES));
	private final NumberFormat numberFormatPercentage = new DecimalFormat(ResourceHelper.getFiResource(PERCENT_FORMAT_PROPERTIES));

	// ~ --- fields for labels --- ~
	private Label lblBookingNo;
	private Label lblOrderNo;
	private Label lblCustomerCIF;
	private Label lblCustomerName;
	private Label lblInvestmentAccountNo;
	private Label lblInvestmentAccountCurrency;
	private Label lblSalesCode;
	private Label lblSalesName;
	private Label lblBranchCode;
	private Label lblBranchName;
	private Label lblTransactionDate;
	private Label lblSecurityCode;
	private Label lblSecurityName;
	private Label lblCurrency;
	private Label lblIssuedDate;
	private Label lblMaturityDate;
	private Label lblLastCouponDate;
	private Label lblNextCouponDate;
	private Label lblCouponRate;
	private Label lblCouponFrequency;
	private Label lblCouponType;
	private Label lblIssuer;
	private Label lblRating;
	private Label lblBasisType;
	private Label lblSettlementDate;
	private Label lblCustodianFeeRate;
	private Decimalbox txtCustodianFee;
	private Label lblCustodianFeeAmount;

	private Listbox cmbSettlementAccount;
	private Listbox cmbSourceFund;
	private Textbox txtBankTransferName;
	private Listbox cmbCustody;
	private Listbox cmbCounterParty;
	private Decimalbox txtFaceValue;
	private Decimalbox txtAdministrationFee;
	private Textbox txtNote;

	/**
	 * Result labels written by initTransactionDetail and calculateAll. getArgs parses their text
	 * back into numbers, so they must always hold text in numberFormatDecimal or
	 * numberFormatInteger form.
	 */
	private Label lblProceed;
	private Label lblAccruedInterest;
	private Label lblAccruedDays;
	private Label lblTotalProceed;

	/**
	 * Call-option rows. Their visibility decides whether calculateAll computes yield to call and
	 * whether getArgs sends the call entries.
	 */
	private Row rowYtc;
	private Row rowDateToCall;
	private Row rowCallDate;
	private Label lblCallDate;
	private Label lblYtc;
	private Label lblDateToCall;

	/**
	 * preSubmitValidate and onChange$dcbYtm treat index 1 of this group as the override choice.
	 */
	private Radiogroup rgrPrice;
	private Radio rdoNormalPrice;
	private Radio rdoOverridePrice;
	private Decimalbox dcbOverridePrice;

	private Grid grdDocument;
	/**
	 * Document model built by initDocument and handed unchanged to the confirm page.
	 */
	private ListModelList docModelList;

	/**
	 * Marker shown only while the selected source of funds is the transfer entry.
	 */
	private Label lblBankTransferMandatory;

	// ~ --- fields for global system --- ~
	private BigDecimal globalNormalPrice;
	/**
	 * Price as a fraction of 100, so 0.985 stands for 98.5 percent. It starts as today's buy price
	 * and is replaced by the call price when a call applies. calculateFee, the price radios and
	 * the override box overwrite it, and the last two divide the entered percent by 100.
	 */
	private BigDecimal globalBuyPrice;
	/**
	 * Call option price, or null when no call applies at settlement.
	 */
	private BigDecimal globalCallPrice;
	/**
	 * Buying fee as a fraction. It starts as the transaction's original fee rate. calculateFee
	 * replaces it with the tier rate, or with zero when no tier matches.
	 */
	private BigDecimal globalFeeRate;
	/**
	 * Custodian fee rate as a fraction. It starts at zero, so the custodian amount is zero until a
	 * rate is loaded.
	 */
	private BigDecimal globalCustodianFeeRate = BigDecimal.ZERO;
	private Product globalProduct;
	/**
	 * Start of the current coupon period. It is the transaction's last coupon date, or the issue
	 * date when that is missing, and accrued days are counted from it.
	 */
	private Date globalLastCouponDate;
	private Date globalNextCouponDate;
	private Date globalMaturityDate;
	private BigDecimal globalCouponRate = BigDecimal.ZERO;
	/**
	 * Written only as a side effect of getSettlementDate. Call-option checks and yield
	 * calculations read it, so it must be computed before they run.
	 */
	private Date globalSettlementDate;
	/**
	 * Fee structure of the buying-fee tier last found by calculateFee. It stays null until the
	 * face value changes, or when no tier matches.
	 */
	private UUID feeStructureId;

	private Currency globalCurrencyInvestment;
	private Date globalCallDate;
	/**
	 * Time of the first booking window for which DateUtil.isAfterTime(now, windowTime) holds. It
	 * stays null for products not booked by dealership.
	 */
	private Date globalWindowTime;

	private Label errSettlementAccount;
	private Label errSourceOfFund;
	private Label errBankTransferName;
	private Label errFaceValueEmpty;
	private Label errFaceValueMaxLimit;
	private Label errFaceValueNegative;
	private Label errPriceEmpty;
	private Label errPriceNegative;
	private Label errPriceMaxLimit;

	/**
	 * The deserialized rejected transaction. When it is null, none of the init steps run.
	 */
	private Transaction transaction;

	private Label errAdministrationFeeEmpty;
	private Label errAdministrationFeeNegative;
	private Label errAdministrationFeeMaxLimit;

	/**
	 * Its two radios are created in initTransactionDetail. Every index test in this class reads 0
	 * as price-to-YTM and 1 as YTM-to-price.
	 */
	private Radiogroup rgrSimulationType;
	private Radio priceToYtm;
	private Radio ytmToPrice;

	private Decimalbox dcbYtm;
	private Label errYtmEmpty;
	private Label errYtmIncorrectCalculation;
	private Label errYtmNegative;
	private Label errYtmMaxLimit;

	private Label lblBuyingFee;
	private Row rowBuyingFee;
	/**
	 * Price method code copied from the transaction. INCLUDE_FEE folds the fee into the price and
	 * hides the fee row. EXCLUDE_FEE keeps the price net, shows the fee, and adds rate times face
	 * value to the total.
	 */
	private short priceMethod;

	/**
	 * Links this window to its parent, loads the transaction and fills the screen. The init order
	 * matters: initInvesmentAccount sets globalCurrencyInvestment, which initTransactionDetail
	 * needs to list settlement accounts, and globalProduct must be set before
	 * initTransactionDetail reads its call option flag.
	 */
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		// The base composer must run first so the component fields are bound before any of them is
		// used.
		super.doAfterCompose(comp);
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("FIReferenceLookupEngine");

		// The window's direct parent must be an AbstractMainWindowRejected; any other parent makes
		// this cast throw ClassCastException. Registering the window lets the parent keep track of
		// it.
		parent = (AbstractMainWindowRejected) winFIBuyResubmit.getParent();
		parent.setWinResubmit(winFIBuyResubmit);

		transaction = getTransaction();
		if (transaction != null) {
			globalProduct = fiReferenceLookupEngine.getProductById(transaction.getProductId());
			// Seeding the fee rate gives the exclude-fee arithmetic a rate before calculateFee has
			// run.
			globalFeeRate = transaction.getOrigFeeRate();

			// ~ --- init customer --- ~
			initCustomer(transaction.getCustomerId());

			// ~ --- init document --- ~
			initDocument(transaction);

			// ~ --- init investment account --- ~
			initInvesmentAccount(transaction);

			// ~ --- init sales --- ~
			initSales(transaction.getSalesId());

			// ~ --- init branch --- ~
			initBranch(transaction.getTrxBranchId());

			// ~ --- init transaction --- ~
			initTransactionDetail(transaction);
		}

		// Display patterns for the input boxes come from the same resource keys as the
		// NumberFormat fields, so shown and parsed values agree.
		txtFaceValue.setFormat(ResourceHelper.getFiResource(NOMINAL_FORMAT_PROPERTIES));
		dcbOverridePrice.setFormat(ResourceHelper.getFiResource(PERCENT_FORMAT_PROPERTIES));
		dcbYtm.setFormat(ResourceHelper.getFiResource(COUPON_FORMAT_PROPERTIES));
		txtAdministrationFee.setFormat(ResourceHelper.getFiResource(NOMINAL_FORMAT_PROPERTIES));
		txtCustodianFee.setFormat(ResourceHelper.getFiResource(PERCENT_FORMAT_PROPERTIES));

		// The limit messages embed the bounds themselves. For example, the price and YTM messages
		// receive 999.
		errFaceValueMaxLimit.setValue(CommonFns.getLabel("msg.common.fieldmaxlimitexceeded", new Object[] {MAX_AMOUNT_UNIT}));
		errPriceMaxLimit.setValue(CommonFns.getLabel("msg.common.fieldmaxlimitexceeded", new Object[] {MAX_PRICE}));
		errYtmMaxLimit.setValue(CommonFns.getLabel("msg.common.fieldmaxlimitexceeded", new Object[] {MAX_PRICE}));
		errAdministrationFeeMaxLimit.setValue(CommonFns.getLabel("msg.common.fieldmaxlimitexceeded", new Object[] {MAX_AMOUNT_UNIT}));
	}

	/**
	 * Shows the CIF and the customer name. Corporate customers show the company name and all other
	 * types show the first name only. When the customer is not found, the labels stay unchanged.
	 */
	private void initCustomer(UUID customerId) throws DraritorException {
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("FIReferenceLookupEngine");

		Customer customer = fiReferenceLookupEngine.getCustomerById(customerId);
		if (customer != null) {
			lblCustomerCIF.setValue(customer.getCifBank());
			if (customer.getCustomerType().shortValue() == CustomerType.CORPORATE.getCode()) {
				lblCustomerName.setValue(customer.getCompanyName());
			} else {
				lblCustomerName.setValue(customer.getFirstName());
			}
		}
	}

	/**
	 * A null or empty document list still produces an empty model, so the grid and getArgs always
	 * have a model to use.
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

	/**
	 * Looks up the account by customer and account id. globalCurrencyInvestment is set only when
	 * the account's currency code resolves, and without it no settlement accounts are listed.
	 */
	private void initInvesmentAccount(Transaction transaction) throws DraritorException {
		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("FITransactionEngine");

		InvestmentAccountExt investmentAccountExt = transactionEngine.getInvestmentAccountExt(transaction.getCustomerId(), transaction.getInvAccountId());
		if (investmentAccountExt != null) {
			lblInvestmentAccountNo.setValue(investmentAccountExt.getInvAccountNo());
			Currency currency = getCurrency(investmentAccountExt.getCurrencyCode());
			if (currency != null) {
				globalCurrencyInvestment = currency;
				lblInvestmentAccountCurrency.setValue(currency.getCurrencyName());
			}
		}
	}

	/**
	 * A null sales id skips the lookup and leaves the labels unchanged.
	 */
	private void initSales(UUID salesId) throws DraritorException {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");

		Sales sales = null;
		if (salesId != null) {
			sales = refEngine.getSalesById(salesId);
		}

		if (sales != null) {
			lblSalesCode.setValue(sales.getSalesCode());
			lblSalesName.setValue(sales.getSalesName());
		}
	}

	/**
	 * A null branch id skips the lookup and leaves the labels unchanged.
	 */
	private void initBranch(UUID branchId) throws DraritorException {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");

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
	 * Fills product and transaction labels, settlement fields, price choices, fee row, custodian
	 * fee, simulation radios and call rows. Later steps read global fields set by earlier ones.
	 * The call-option and booking-method steps read product and globalProduct directly, so both
	 * lookups must find the product.
	 */
	private void initTransactionDetail(Transaction transaction) throws DraritorException {
		lblOrderNo.setValue(transaction.getOrderNo());
		lblBookingNo.setValue(transaction.getTrxNo());
		if (transaction.getTrxDate() != null) {
			lblTransactionDate.setValue(format.format(transaction.getTrxDate()));
		}

		// This second lookup supplies the local product used for labels, the call option data and
		// the booking method.
		Product product = getProductById(transaction.getProductId());
		if (product != null) {
			lblSecurityCode.setValue(product.getProductCode());
			lblSecurityName.setValue(product.getProductName());

			Currency currency = getCurrency(product.getCurrency());
			if (currency != null) {
				lblCurrency.setValue(currency.getCurrencyName());
			}

			if (product.getIssuedDate() != null) {
				lblIssuedDate.setValue(format.format(product.getIssuedDate()));
			}

			if (product.getMaturityDate() != null) {
				globalMaturityDate = product.getMaturityDate();
				lblMaturityDate.setValue(format.format(globalMaturityDate));
			}

			// Coupon dates and rate apply only to coupon instruments. For other instruments the
			// globals keep their defaults, including a coupon rate of zero.
			if (product.getInstrumentType().shortValue() == InstrumentType.COUPON.getCode()) {
				Date lastCouponDate = transaction.getLastCouponDate();
				if (lastCouponDate != null) {
					lblLastCouponDate.setValue(format.format(lastCouponDate));
					globalLastCouponDate = lastCouponDate;
				} else {
					// With no stored last coupon date, the issue date is used, so accrued days run
					// from issue during the first period.
					if (product.getInstrumentType().shortValue() == InstrumentType.COUPON.getCode() && product.getIssuedDate() != null) {
						lblLastCouponDate.setValue(format.format(product.getIssuedDate()));
						globalLastCouponDate = product.getIssuedDate();
					}
				}

				Date nextCouponDate = transaction.getNextCouponDate();
				if (nextCouponDate != null) {
					lblNextCouponDate.setValue(format.format(nextCouponDate));
					globalNextCouponDate = nextCouponDate;
				}

				globalCouponRate = transaction.getCouponRate();
				// The rate is stored as a fraction and shown as a percent. For example, 0.0675
				// displays as 6.75 in the coupon pattern.
				lblCouponRate.setValue(couponFormat.format(globalCouponRate.multiply(BondsConstant.ONE_HUNDREDS)));
			}

			if (product.getCouponFrequency() != null) {
				// The stored code is mapped to its enum constant, and the constant's text is
				// displayed.
				lblCouponFrequency.setValue(CouponFrequency.fromInt(product.getCouponFrequency()).getValue());
			}

			if (product.getCouponType() != null) {
				lblCouponType.setValue(CouponType.fromInt(product.getCouponType()).getValue());
			}

			BondIssuer bondIssuer = getBondIssuer(product.getBondIssuerId());
			if (bondIssuer != null) {
				lblIssuer.setValue(bondIssuer.getBondIssuerName());
			}

			if (product.getRating() != null) {
				lblRating.setValue(product.getRating());
			}

			if (product.getBasisType() != null) {
				lblBasisType.setValue(BasisType.fromInt(product.getBasisType()).getValue());
			}

			if (product.getSettlementPeriod() != null) {
				// This call also sets globalSettlementDate, which the call-option test below
				// compares with the call date.
				lblSettlementDate.setValue(format.format(getSettlementDate(product.getSettlementPeriod(), product.getProductType())));
			}
		}

		// getSettlement deserializes the AVM data again and returns the settlement attached to
		// that copy of the transaction.
		Settlement settlement = getSettlement();
		if (settlement != null) {
			if (globalCurrencyInvestment != null) {
				renderSettlementAccount(cmbSettlementAccount, transaction.getCustomerId(), globalCurrencyInvestment.getCurrencyCode(), settlement.getStlAccountId());
			}

			getLookupCategoryListbox(LookupCategory.TRX_SOURCE_OF_FUNDS, cmbSourceFund, settlement.getFundSource());
			txtBankTransferName.setValue(settlement.getTransferBankName());
			// Runs after the source-of-funds list is filled, so the mandatory marker matches the
			// preselected item.
			setBankTransferMandatory();

			// Shows the stored settlement amount until calculateAll computes a new total.
			lblTotalProceed.setValue(numberFormatDecimal.format(settlement.getSettlementAmount()));
		}

		// Today's buy price seeds both the working price and the normal price. When no price
		// exists, both stay unset.
		Price price = getPrice(transaction.getProductId(), getTransactionDate());
		if (price != null) {
			globalBuyPrice = price.getBuyPrice();
			globalNormalPrice = price.getBuyPrice();
		}
		// A call applies when the settlement date is on or before the call date (compareTo <= 0).
		// Settlement on the 10th with a call on the 10th therefore counts. The call price then
		// replaces both buy and normal price, and the rows are shown.
		if (globalProduct.getCallOptionFlag() == BooleanStatus.Yes.getCode()) {
			if (globalSettlementDate.compareTo(product.getCallOptionDate()) <= 0) {
				rowYtc.setVisible(true);
				rowDateToCall.setVisible(true);
				rowCallDate.setVisible(true);
				globalCallDate = product.getCallOptionDate();
				globalCallPrice = product.getCallOptionPrice();
				globalBuyPrice = product.getCallOptionPrice();
				globalNormalPrice = product.getCallOptionPrice();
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

		// set Buying Fee Method
		priceMethod = transaction.getPriceMethod();
		// With fees included, the fee is inside the price, so the buying fee is shown as zero and
		// its row is hidden.
		if (priceMethod == PriceMethod.INCLUDE_FEE.getCode()) {
			rowBuyingFee.setVisible(false);
			// Zero is displayed here using the percentage pattern.
			lblBuyingFee.setValue(numberFormatPercentage.format(BondsConstant.ZERO));
		}
		else if (priceMethod == PriceMethod.EXCLUDE_FEE.getCode()) {

			rowBuyingFee.setVisible(true);
			// The original fee rate is shown as a percent. For example, 0.0025 displays as 0.25.
			lblBuyingFee.setValue(numberFormatPercentage.format(transaction.getOrigFeeRate().multiply(BondsConstant.ONE_HUNDREDS)));
		}

		// The radio's label and value carry the stored normal price as a percent, such as 98.5 for
		// 0.985. onClick$rdoNormalPrice and getArgs parse this value string.
		rdoNormalPrice.setLabel(numberFormatPercentage.format(transaction.getNormalPrice().multiply(BondsConstant.ONE_HUNDREDS)));
		rdoNormalPrice.setValue(transaction.getNormalPrice().multiply(BondsConstant.ONE_HUNDREDS).toString());

		// Only the DEFAULT price type selects the normal price. Any other type selects override
		// and enables the override box.
		if (transaction.getPriceType().shortValue() == PriceType.DEFAULT.getCode()) {
			rdoNormalPrice.setSelected(true);
		} else {
			rdoOverridePrice.setSelected(true);
			dcbOverridePrice.setDisabled(false);
		}

		// The simulation radios are added further down in this method, so this test reads the
		// group before they exist.
		if (rgrSimulationType.getSelectedIndex() == 0) {
			dcbOverridePrice.setValue(transaction.getNormalPrice().multiply(BondsConstant.ONE_HUNDREDS));
		} else {
			dcbOverridePrice.setValue(transaction.getFinalPrice().multiply(BondsConstant.ONE_HUNDREDS));
		}

		// These labels show the stored accrued interest and days until calculateAll recomputes
		// them.
		lblAccruedInterest.setValue(numberFormatDecimal.format(transaction.getAccruedInterest()));
		lblAccruedDays.setValue(numberFormatInteger.format(transaction.getAccruedDay()));

		txtNote.setValue(transaction.getNote());

		getLookupCounterParty(transaction.getCounterPartyId());

		// Proceed initially shows the transaction's stored clean price value.
		lblProceed.setValue(numberFormatDecimal.format(transaction.getCleanPrice()));

		txtFaceValue.setValue(transaction.getFaceValue());
		txtAdministrationFee.setValue(transaction.getAdministrationFee());

		// custodian
		txtCustodianFee.setValue(transaction.getCustodianFeeRate().multiply(BondsConstant.ONE_HUNDREDS));
		// The rate is kept as a fraction and shown as a percent. The amount is rate times face
		// value, so 0.001 × 1,000,000 gives 1,000. The stored face value must be present because
		// it is the multiplier.
		lblCustodianFeeRate.setValue(numberFormatPercentage.format(transaction.getCustodianFeeRate().multiply(BondsConstant.ONE_HUNDREDS)));
		globalCustodianFeeRate = transaction.getCustodianFeeRate();
		lblCustodianFeeAmount.setValue(numberFormatDecimal.format((transaction.getCustodianFeeRate()).multiply(txtFaceValue.getValue())));
		getLookupCustody(transaction.getCustodyId());

		// ~ --- for radio button simulation type --- ~
		priceToYtm = new Radio();
		// The two radios are appended in this order after anything the page declares. The index
		// tests elsewhere rely on price-to-YTM preceding YTM-to-price.
		priceToYtm.setLabel(CommonFns.getLabel(SimulationType.PRICETOYTM.getValue()));
		priceToYtm.setParent(rgrSimulationType);

		ytmToPrice = new Radio();
		ytmToPrice.setLabel(CommonFns.getLabel(SimulationType.YTMTOPRICE.getValue()));
		ytmToPrice.setParent(rgrSimulationType);

		// The radio matching the stored simulation type is selected. Any other code leaves both
		// radios unselected.
		if (transaction.getSimulationType().shortValue() == SimulationType.PRICETOYTM.getCode()) {
			priceToYtm.setSelected(true);
		} else if (transaction.getSimulationType().shortValue() == SimulationType.YTMTOPRICE.getCode()) {
			ytmToPrice.setSelected(true);
		}

		// YTM is stored as a fraction and shown as a percent.
		dcbYtm.setValue(transaction.getYieldToMaturity().multiply(BondsConstant.ONE_HUNDREDS));

		// A stored call date shows all three call rows, even when the product check above hid
		// them. The rows are filled from the stored days to call, call date and yield to call.
		if (transaction.getCallDate() != null) {
			rowYtc.setVisible(true);
			rowCallDate.setVisible(true);
			rowDateToCall.setVisible(true);
			lblDateToCall.setValue(numberFormatInteger.format(transaction.getDateToCall()));
			lblCallDate.setValue(format.format(transaction.getCallDate()));
			lblYtc.setValue((transaction.getYieldToCall().multiply(BondsConstant.ONE_HUNDREDS)).toString());
		}

		// Dealership products get a booking window. The loop keeps the first window that matches
		// and stops there.
		if (product.getBookingMethod().shortValue() == BookingMethod.DEALERSHIP.getCode()) {
			// ~ --- init engine propeties --- ~
			TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("FITransactionEngine");

			// get all list booking window by product id
			List<BookingWindow> listOfBookingWindow = transactionEngine.selectBookingWindowByProductId(product.getProductId());

			// processing a list booking window
			int sizeOfListOfBookingWindow = listOfBookingWindow.size();
			if (sizeOfListOfBookingWindow > 0) {
				// The current time, not the transaction date, is compared with each window time.
				Date transactionTime = new Date();

				for (int i = 0; i < sizeOfListOfBookingWindow; i++) {
					// check a transaction time, next booking window
					if (DateUtil.isAfterTime(transactionTime, listOfBookingWindow.get(i).getWindowTime())) {
						// Saved so getArgs can pass it to the confirm page as windowTime.
						globalWindowTime = listOfBookingWindow.get(i).getWindowTime();
						break;
					}
				}
			}
		}

	}

	/**
	 * calculateFee must run first because it can change globalBuyPrice and globalFeeRate, which
	 * calculateAll reads.
	 */
	public void onChange$txtFaceValue() throws DraritorException {
		calculateFee();
		calculateAll();
	}

	/**
	 * The administration fee only enters the total, so a plain recalculation is enough.
	 */
	public void onChange$txtAdministrationFee() throws DraritorException {
		calculateAll();
	}

	/**
	 * calculateAll derives the custodian amount from globalCustodianFeeRate. The typed rate
	 * reaches the confirm page only through getArgs.
	 */
	public void onChange$txtCustodianFee() throws DraritorException {
		calculateAll();
	}

	/**
	 * The entered percent is divided by 100, so 98.5 becomes 0.985. Dividing by 100 always
	 * terminates, so the unscaled divide cannot throw. An empty box is ignored.
	 */
	public void onChange$dcbOverridePrice() throws DraritorException {
		if (dcbOverridePrice.getValue() != null) {
			globalBuyPrice = dcbOverridePrice.getValue().divide(BondsConstant.ONE_HUNDREDS);
			calculateAll();
		}
	}

	/**
	 * The radio's value string is the normal price in percent. An empty value changes nothing.
	 * Otherwise the override box is locked and the totals are recalculated.
	 */
	public void onClick$rdoNormalPrice(Event event) throws DraritorException {
		if (rdoNormalPrice.getValue() != null && !rdoNormalPrice.getValue().equals("")) {
			globalBuyPrice = new BigDecimal(rdoNormalPrice.getValue()).divide(BondsConstant.ONE_HUNDREDS);

			dcbOverridePrice.setDisabled(true);
			calculateAll();
		}
	}

	/**
	 * The override box must hold a value here, because its value is divided directly.
	 */
	public void onClick$rdoOverridePrice(Event event) throws DraritorException {
		globalBuyPrice = dcbOverridePrice.getValue().divide(BondsConstant.ONE_HUNDREDS);
		dcbOverridePrice.setDisabled(false);
		calculateAll();
	}

	/**
	 * Runs only when validation passes. If today is a holiday for the product type, an error
	 * naming the product is shown and the page stays. Otherwise it navigates to the confirm page
	 * with the map from getArgs.
	 */
	public void onClick$btnSubmit() throws DraritorException {
		if (preSubmitValidate()) {
			// ~ --- init engine propeties --- ~
			BusinessUtil businessUtil = (BusinessUtil) ContextHelper.getApplicationContext().getBean("BusinessUtil");
			// The holiday test uses the current date and time, not the settlement date.
			Date today = new Date();

			StringBuffer sbHoliday = null;

			// check a holiday or weekend
			if (businessUtil.isHoliday(today, globalProduct.getProductType())) {
				// The buffer only carries the product name into the message. A null buffer means
				// today is a business day.
				sbHoliday = new StringBuffer(globalProduct.getProductName());
			}

			// When the message box throws InterruptedException, the exception is logged and the
			// user stays on the page.
			if (sbHoliday != null) {
				try {
					Messagebox.show(CommonFns.getLabel("msg.fi.buy.create.holiday", new Object[] { sbHoliday.toString() }), CommonFns.getLabel("error.error"), 1, "z-msgbox z-msgbox-error");
				} catch (InterruptedException e) {
					log.error(e.getMessage(), e);
				}
			} else {
				// navigate to confirm page
				navigateTo(ResourceHelper.getFiResource("zul.fiBuyRejectedConfirm"), getArgs(), winFIBuyResubmit);
			}
		}
	}

	/**
	 * Looks up the buying-fee and custodian-fee tiers for the product, the face value and today's
	 * date. It then derives the working price from globalNormalPrice and refreshes the normal
	 * price radio. Nothing happens while the face value is empty.
	 */
	private void calculateFee() {
		if (txtFaceValue.getValue() != null) {
			FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("FIReferenceLookupEngine");

			FeeTierExt feeTier = null;
			FeeTierExt feeTierCustody = null;
			try {
				// A lookup failure is logged and then treated the same as finding no tier.
				feeTier = fiReferenceLookupEngine.getProductFeeRate(globalProduct.getProductId(), txtFaceValue.getValue(), getTransactionDate(), FeeType.BUYING_FEE.getCode()); // refer to fee structure buy
				feeTierCustody = fiReferenceLookupEngine.getProductFeeRate(globalProduct.getProductId(), txtFaceValue.getValue(), getTransactionDate(), FeeType.CUST_FEE.getCode()); // refer to fee structure custodian fee
			} catch (DraritorException e) {
				log.error(e.getMessage(), e);
			}

			// With no custodian tier, the rate falls back to zero, and the shown rate reads zero.
			if (feeTierCustody != null) {
				lblCustodianFeeRate.setValue(numberFormatPercentage.format(feeTierCustody.getFeeRate().multiply(BondsConstant.ONE_HUNDREDS)));
				globalCustodianFeeRate = feeTierCustody.getFeeRate();
			} else {
				lblCustodianFeeRate.setValue(numberFormatPercentage.format(BondsConstant.ZERO));
				globalCustodianFeeRate = BigDecimal.ZERO;
			}

			// With no buying tier, the fee rate becomes zero and no fee structure is sent to the
			// confirm page.
			if (feeTier != null) {
				feeStructureId = feeTier.getFeeStructureId();
				globalFeeRate = feeTier.getFeeRate();
				
                log.info("globalFeeRate : " + globalFeeRate);
                log.info("globalbuyprice : " + globalBuyPrice);
			} else {
				globalFeeRate = BondsConstant.ZERO;
				feeStructureId = null;
			}

			if (priceMethod == PriceMethod.INCLUDE_FEE.getCode() ) { // jika metode penetapan fee include fee

                // The fee is added to the normal price. For example, normal 0.98 plus fee 0.005
                // gives a buy price of 0.985, and the fee row shows zero.
                globalBuyPrice = globalNormalPrice.add(globalFeeRate);
				lblBuyingFee.setValue(numberFormatPercentage.format(BondsConstant.ZERO)); // buying
																							// fee=0
			} else if (priceMethod == PriceMethod.EXCLUDE_FEE.getCode()) {


                // The price stays at the normal price, and the fee rate is shown separately as a
                // percent.
                globalBuyPrice = globalNormalPrice;
				lblBuyingFee.setValue(numberFormatPercentage.format(globalFeeRate.multiply(BondsConstant.ONE_HUNDREDS)));
			}

			// The normal price radio now carries the fee-adjusted price. Choosing it later makes
			// this value the working price.
			rdoNormalPrice.setLabel(numberFormatPercentage.format(globalBuyPrice.multiply(BondsConstant.ONE_HUNDREDS)));
			rdoNormalPrice.setValue(globalBuyPrice.multiply(BondsConstant.ONE_HUNDREDS).toString());

			// Only in price-to-YTM mode is the override box kept in step. In YTM-to-price mode the
			// box holds the price derived from YTM.
			if (rgrSimulationType.getSelectedIndex() == 0) {
				dcbOverridePrice.setValue(globalBuyPrice.multiply(BondsConstant.ONE_HUNDREDS));
			}

		}
	}

	/**
	 * Recomputes proceed, accrued days and interest, total proceed, YTM or price, YTC and
	 * custodian amount, then writes the labels. It does nothing until both face value and working
	 * price are present.
	 */
	private void calculateAll() throws DraritorException {
		if (txtFaceValue.getValue() != null && globalBuyPrice != null) {
			log.debug("calculate FI - Buy");
			log.info("txtfacevalue : " + txtFaceValue.getValue());
			log.info("globalBuyPrice : " + globalBuyPrice);
			

			
			// Price-to-YTM mode uses the working price as a percent. The other mode takes the
			// override box, which holds the price derived from YTM.
			BigDecimal localBuyPrice = rgrSimulationType.getSelectedIndex() == 0 ? globalBuyPrice.multiply(BondsConstant.ONE_HUNDREDS) : dcbOverridePrice.getValue();
			// The price is rounded through the percentage pattern, and a decimal comma becomes a
			// point so BigDecimal can parse it. For example, 98.4567 with a two-decimal pattern
			// becomes "98.46".
			String roundedBuyPrice = numberFormatPercentage.format(localBuyPrice).replace(',', '.');

			// Both price methods turn the rounded percent back into a fraction, such as 0.9846.
			// For any other method code, localBuyPrice stays in percent.
			if (priceMethod == PriceMethod.INCLUDE_FEE.getCode()) {
				localBuyPrice = new BigDecimal(roundedBuyPrice).divide(BondsConstant.ONE_HUNDREDS);

			}else if (priceMethod == PriceMethod.EXCLUDE_FEE.getCode()) {
				localBuyPrice = new BigDecimal(roundedBuyPrice).divide(BondsConstant.ONE_HUNDREDS);

			}
			
		
			
			// A missing face value or price gives a proceed of zero.
			BigDecimal proceed = calculateProceed(txtFaceValue.getValue(), localBuyPrice);
			log.debug("proceed : " + proceed);

			// The settlement date is recomputed from today, which also refreshes
			// globalSettlementDate.
			Date settlementDate = getSettlementDate(globalProduct.getSettlementPeriod(), globalProduct.getProductType());
			log.debug("settlementDate : " + settlementDate);

			BasisType basis = null;
			if (globalProduct.getBasisType() != null) {
				basis = BasisType.fromInt(globalProduct.getBasisType());
			}
			log.debug("basis : " + basis);

			CouponFrequency couponFrequency = null;
			if (globalProduct.getCouponFrequency() != null) {
				couponFrequency = CouponFrequency.fromInt(globalProduct.getCouponFrequency());
				log.debug("couponFrequency : " + couponFrequency);
			}

			// Non-coupon instruments keep zero accrued days and zero accrued interest.
			long accruedDays = 0L;
			if (globalProduct.getInstrumentType().shortValue() == InstrumentType.COUPON.getCode()) {
				accruedDays = calculateAccruedDays(settlementDate, globalLastCouponDate, basis, couponFrequency);
			}
			log.debug("accruedDays : " + accruedDays);

			BigDecimal amountPerUnit = globalProduct.getAmountPerUnit();
			log.debug("amountPerUnit : " + amountPerUnit);

			// The tenor is the length of the current coupon period, from the last to the next
			// coupon date, under the product's basis.
			long tenor = 0L;
			BigDecimal accruedInterest = BigDecimal.ZERO;
			if (globalProduct.getInstrumentType().shortValue() == InstrumentType.COUPON.getCode()) {
				accruedDays = calculateAccruedDays(settlementDate, globalLastCouponDate, basis, couponFrequency);
				tenor = CalculationUtil.calculateTenor(globalLastCouponDate, globalNextCouponDate, basis, couponFrequency);

				// The calculation object is chosen by currency, product type name and accrued
				// calculation type. It also receives globalSettlementDate, which was refreshed
				// above.
				accruedInterest = calculateAccruedInterest(txtFaceValue.getValue(), amountPerUnit, globalProduct.getCouponRate(), couponFrequency, basis, accruedDays, tenor,
						AccruedCalculationType.fromInt(globalProduct.getAccruedCalculationType()), globalProduct.getProductTypeName(), globalProduct.getCurrency());
			}
			log.debug("accruedInterest : " + accruedInterest);

            // An empty administration fee counts as zero.
            BigDecimal admFee = BigDecimal.ZERO;
            if (txtAdministrationFee.getValue() != null) {
                admFee = txtAdministrationFee.getValue();
            }
            // With fees excluded, the fee amount is added. For example, 0.0025 × 1,000,000 =
            // 2,500, plus an administration fee of 50,000, gives 52,500. With fees included, only
            // the administration fee applies.
            BigDecimal fee = admFee;
            if (priceMethod == PriceMethod.EXCLUDE_FEE.getCode()) {
                fee = fee.add(globalFeeRate.multiply(txtFaceValue.getValue()));
            }
            BigDecimal totalProceed = calculateTotalProceedBuy(proceed, accruedInterest, fee);
			log.debug("totalProceed : " + totalProceed);

			BigDecimal ytm = BigDecimal.ZERO;
			BigDecimal ytc = BigDecimal.ZERO;
			long dateToCall = 0L;
			// The error label is cleared on every run and shown again only if the YTM calculation
			// throws.
			errYtmIncorrectCalculation.setVisible(false);
			// In price-to-YTM mode, coupon bonds get YTM from the rounded price. When call rows
			// are visible, yield to call and days to call use ACTUAL_ACTUAL from settlement to
			// call date.
			if (rgrSimulationType.getSelectedIndex() == 0) {
				if (globalProduct.getInstrumentType().shortValue() == InstrumentType.COUPON.getCode()) {
					try {
						ytm = calculateYieldToMaturity(localBuyPrice, txtFaceValue.getValue(), settlementDate, globalProduct.getMaturityDate(), getTransactionDate(),
								globalProduct.getCouponRate(), basis);
					} catch (Exception ex) {
						log.error(ex.getMessage(), ex);
						errYtmIncorrectCalculation.setVisible(true);
					}
					if (rowYtc.isVisible()) {
						ytc = CalculationUtil.calculateYieldToCall(localBuyPrice, txtFaceValue.getValue(), globalSettlementDate, globalCallDate, transaction.getTrxDate(), globalCouponRate,
								BasisType.ACTUAL_ACTUAL);

						dateToCall = CalculationUtil.calculateTenor(globalSettlementDate, globalCallDate, BasisType.ACTUAL_ACTUAL, couponFrequency);
					}
				} else {
					// Zero-coupon YTM is computed from face value, globalBuyPrice, settlement date
					// and maturity date.
					ytm = CalculationUtil.calculateZeroCouponYieldToMaturity(txtFaceValue.getValue(), globalBuyPrice, settlementDate, globalProduct.getMaturityDate(), basis);

					if (rowYtc.isVisible()) {
						ytc = CalculationUtil.calculateZeroCouponYieldToCall(txtFaceValue.getValue(), localBuyPrice, globalSettlementDate, globalCallDate);

						dateToCall = CalculationUtil.calculateTenor(globalSettlementDate, globalCallDate, BasisType.ACTUAL_ACTUAL, couponFrequency);
					}
				}

			} else {
				// In YTM-to-price mode, the override box is refilled from the entered YTM. ytm
				// stays zero and is not written back to the YTM box.
				dcbOverridePrice.setValue(calculateYieldToPrice(globalProduct.getCouponRate(), globalProduct.getMaturityDate(), globalSettlementDate, dcbYtm.getValue(),
						globalProduct.getBasisType()));
			}
			log.debug("ytm : " + ytm);
			// The custodian amount is rate times face value, so 0.001 × 500,000 gives 500.
			lblCustodianFeeAmount.setValue(numberFormatDecimal.format(globalCustodianFeeRate.multiply(txtFaceValue.getValue())));

			// A null result is shown as zero, so getArgs can still parse the label.
			if (proceed != null) {
				lblProceed.setValue(numberFormatDecimal.format(proceed));
			} else {
				lblProceed.setValue(numberFormatDecimal.format(BigDecimal.ZERO));
			}

			if (accruedInterest != null) {
				lblAccruedInterest.setValue(numberFormatDecimal.format(accruedInterest));
			} else {
				lblAccruedInterest.setValue(numberFormatDecimal.format(BigDecimal.ZERO));
			}

			lblAccruedDays.setValue(numberFormatInteger.format(accruedDays));

			if (totalProceed != null) {
                lblTotalProceed.setValue(numberFormatDecimal.format(totalProceed));
			} else {
				lblTotalProceed.setValue(numberFormatDecimal.format(BigDecimal.ZERO));
			}

			// Only the price-to-YTM mode writes the computed YTM into the box, so a YTM the user
			// typed is kept.
			if (rgrSimulationType.getSelectedIndex() == 0 && ytm != null) {
				// jika ytm
				dcbYtm.setValue(ytm);
			}

			// When yield to call is missing, the call rows show zeros and the call date label
			// keeps its previous text.
			if (rowYtc.isVisible()) {
				if (ytc != null) {
					lblYtc.setValue(couponFormat.format(ytc));
					lblDateToCall.setValue(numberFormatInteger.format(dateToCall));
					lblCallDate.setValue(format.format(globalCallDate));
				} else {
					lblYtc.setValue(couponFormat.format(BigDecimal.ZERO));
					lblDateToCall.setValue(numberFormatInteger.format(0L));
				}
			}

		}
	}

	/**
	 * A null code returns null without any lookup.
	 */
	private Currency getCurrency(String currencyCode) throws DraritorException {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");

		Currency currency = null;
		if (currencyCode != null) {
			currency = refEngine.getCurrencyByCode(currencyCode);
		}

		return currency;
	}

	/**
	 * Reads the AVM data from the page arguments and deserializes it. Anything other than a
	 * Transaction gives null. The arguments must contain AVM data, because its serialized payload
	 * is read directly.
	 */
	@SuppressWarnings("rawtypes")
	private Transaction getTransaction() {
		Transaction transaction = null;

		// The data is deserialized into a separate Transaction copy each time this method runs.
		AVMApplicationData data = (AVMApplicationData) arg.get(AVM_DATA);
		Object serializedData = Serialization.deserializedObject(data.getSerializedData());
		if (serializedData instanceof Transaction) {
			transaction = (Transaction) serializedData;
		}

		return transaction;
	}

	/**
	 * Deserializes the AVM data again and returns the settlement of that copy. A payload that is
	 * not a Transaction gives null.
	 */
	@SuppressWarnings("rawtypes")
	private Settlement getSettlement() {
		Settlement settlement = null;

		AVMApplicationData data = (AVMApplicationData) arg.get(AVM_DATA);
		Object serializedData = Serialization.deserializedObject(data.getSerializedData());
		if (serializedData instanceof Transaction) {
			Transaction transaction = (Transaction) serializedData;
			settlement = transaction.getTransactionSettlement();
		}

		return settlement;
	}

	/**
	 * Fetches the product from the FI reference engine on each call.
	 */
	private Product getProductById(UUID productId) throws DraritorException {
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("FIReferenceLookupEngine");
		return fiReferenceLookupEngine.getProductById(productId);
	}

	/**
	 * A null issuer id returns null without any lookup.
	 */
	private BondIssuer getBondIssuer(UUID bondIssuerId) throws DraritorException {
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("FIReferenceLookupEngine");

		BondIssuer bondIssuer = null;
		if (bondIssuerId != null) {
			bondIssuer = fiReferenceLookupEngine.getBondIssuerById(bondIssuerId);
		}

		return bondIssuer;
	}

	/**
	 * Starting from today, advances one day at a time until settlementPeriod days pass that
	 * isHoliday reports as non-holidays. If that day is a holiday for the product type, it moves
	 * to the next business day. If weekends count as holidays, a period of 2 from Friday lands on
	 * Tuesday. A period of 0 gives today. The period must be non-null because it is unboxed.
	 */
	private Date getSettlementDate(Integer settlementPeriod, UUID productTypeId) throws DraritorException {
		BusinessUtil businessUtil = (BusinessUtil) ContextHelper.getApplicationContext().getBean("BusinessUtil");
		// The calendar starts from today with the time removed by DateUtil.getDateOnly.
		Calendar cal = Calendar.getInstance();
		cal.setTime(DateUtil.getDateOnly(new Date()));

		// i counts only business days, so holidays extend the loop without using up the period.
		int i = 0;
		while (i < settlementPeriod) {
			cal.add(Calendar.DATE, 1);

			if (!businessUtil.isHoliday(cal.getTime())) {
				++i;
			}
		}

		// The result is also stored in globalSettlementDate, which the call and yield code read.
		globalSettlementDate = cal.getTime();
		if (businessUtil.isHoliday(globalSettlementDate, productTypeId)) {
			globalSettlementDate = businessUtil.getNextBusinessDay(globalSettlementDate);
		}

		return globalSettlementDate;
	}

	/**
	 * Today's date as returned by DateUtil.getDateOnly. Fee tiers, prices and yields all use it.
	 */
	private Date getTransactionDate() {
		return DateUtil.getDateOnly(new Date());
	}

	/**
	 * Returns the product's price for today's date. A null product id returns null without any
	 * lookup.
	 */
	private Price getPrice(UUID productId, Date priceDate) throws DraritorException {
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("FIReferenceLookupEngine");

		Price price = null;
		if (productId != null) {
			price = fiReferenceLookupEngine.getPriceByProductIdAndDate(productId, getTransactionDate());
		}

		return price;
	}

	/**
	 * A null face value or price gives zero instead of a calculated proceed.
	 */
	private BigDecimal calculateProceed(BigDecimal faceValue, BigDecimal price) {
		if (faceValue != null && price != null) {
			return CalculationUtil.calculateProceed(faceValue, price);
		}
		return BigDecimal.ZERO;
	}

	/**
	 * Counts days from the last coupon date to settlement under the basis and frequency. Any null
	 * input gives zero.
	 */
	private long calculateAccruedDays(Date settlementDate, Date lastCouponDate, BasisType basis, CouponFrequency frequency) {
		if (settlementDate != null && lastCouponDate != null && basis != null && frequency != null) {
			return CalculationUtil.calculateTenor(lastCouponDate, settlementDate, basis, frequency);
		}
		return 0L;
	}

	/**
	 * Any null input among face value, unit amount, coupon, frequency, basis or calculation type
	 * gives zero interest.
	 */
	private BigDecimal calculateAccruedInterest(BigDecimal faceValue, BigDecimal amountPerUnit, BigDecimal coupon, CouponFrequency frequency, BasisType basis, long accruedDays,
			long couponPeriod, AccruedCalculationType calculationType, String productType, String currency) {
		if (faceValue != null && amountPerUnit != null && coupon != null && frequency != null && basis != null && calculationType != null) {
			return CalculationUtil.CalculationUtilFactory.getCalculation(currency, productType, calculationType).calculateAccruedInterest(globalSettlementDate, faceValue,
					amountPerUnit, coupon, frequency, basis, accruedDays, couponPeriod);
		}
		return BigDecimal.ZERO;
	}



	/**
	 * Any null part gives a total of zero.
	 */
	private BigDecimal calculateTotalProceedBuy(BigDecimal proceed, BigDecimal accruedInterest, BigDecimal fee) {
		if (proceed != null && accruedInterest != null && fee != null) {
			return CalculationUtil.calculateTotalProceedBuy(proceed, accruedInterest, fee);
		}
		return BigDecimal.ZERO;
	}

	/**
	 * Any null input gives zero. Exceptions from the calculation still reach the callers, which
	 * catch them.
	 */
	private BigDecimal calculateYieldToMaturity(BigDecimal price, BigDecimal faceValue, Date settlementDate, Date maturityDate, Date trxDate, BigDecimal coupon,
			BasisType calculationBasis) {
		if (price != null && faceValue != null && settlementDate != null && maturityDate != null && trxDate != null && coupon != null && calculationBasis != null) {
			return CalculationUtil.calculateYieldToMaturity(price, faceValue, settlementDate, maturityDate, trxDate, coupon, calculationBasis);
		}
		return BigDecimal.ZERO;
	}

	/**
	 * Builds the map for the confirm page from display strings, raw global values, selected list
	 * items, and prices recomputed with the same rounding as calculateAll.
	 */
	private Map<String, Object> getArgs() {
		Map<String, Object> args = new HashMap<String, Object>();

		// ~ --- transaction with labels whatever what is show value show --- ~
		args.put("lblOrderNo", lblOrderNo.getValue());
		// Display strings are copied as shown, alongside the fee structure id found by
		// calculateFee.
		args.put("lblBookingNo", lblBookingNo.getValue());
		args.put("lblCustomerCIF", lblCustomerCIF.getValue());
		args.put("lblFeeStructureId", feeStructureId);
		args.put("lblCustomerName", lblCustomerName.getValue());
		args.put("lblInvestmentAccountNo", lblInvestmentAccountNo.getValue());
		args.put("lblInvestmentAccountCurrency", lblInvestmentAccountCurrency.getValue());
		args.put("lblSalesCode", lblSalesCode.getValue());
		args.put("lblSalesName", lblSalesName.getValue());
		args.put("lblBranchCode", lblBranchCode.getValue());
		args.put("lblBranchName", lblBranchName.getValue());
		args.put("lblTransactionDate", lblTransactionDate.getValue());
		args.put("lblSecurityCode", lblSecurityCode.getValue());
		args.put("lblSecurityName", lblSecurityName.getValue());
		args.put("lblCurrency", lblCurrency.getValue());
		args.put("lblIssuedDate", lblIssuedDate.getValue());
		args.put("lblMaturityDate", lblMaturityDate.getValue());
		args.put("lblLastCouponDate", lblLastCouponDate.getValue());
		args.put("lblNextCouponDate", lblNextCouponDate.getValue());
		args.put("lblCouponRate", lblCouponRate.getValue());
		args.put("lblCouponFrequency", lblCouponFrequency.getValue());
		args.put("lblCouponType", lblCouponType.getValue());
		args.put("lblIssuer", lblIssuer.getValue());
		args.put("lblRating", lblRating.getValue());
		args.put("lblBasisType", lblBasisType.getValue());
		args.put("lblSettlementDate", lblSettlementDate.getValue());

		// ~ --- transaction with labels whatever what is show value raw --- ~
		args.put("lblSettlementDateValue", globalSettlementDate);
		// Raw dates and rates are sent alongside the display strings, so the confirm page gets
		// both forms.
		args.put("maturityDate", globalMaturityDate);
		args.put("lblLastCouponDateValue", globalLastCouponDate);
		args.put("lblNextCouponDateValue", globalNextCouponDate);
		args.put("lblCouponRate", lblCouponRate.getValue());
		args.put("lblCouponRateValue", globalCouponRate);

		// ~ --- transaction for combo, text and radio box --- ~
		if (cmbSettlementAccount.getSelectedItem() != null && cmbSettlementAccount.getSelectedItem().getValue() != null && cmbSettlementAccount.getSelectedIndex() > 0) {
			// An item is sent only when it is selected at an index above 0 and has a value.
			// Otherwise its keys are absent.
			args.put("cmbSettlementAccount", cmbSettlementAccount.getSelectedItem().getLabel());
			args.put("cmbSettlementAccountValue", cmbSettlementAccount.getSelectedItem().getValue());
		}

		if (cmbSourceFund.getSelectedItem() != null && cmbSourceFund.getSelectedItem().getValue() != null && cmbSourceFund.getSelectedIndex() > 0) {
			args.put("cmbSourceFund", cmbSourceFund.getSelectedItem().getLabel());
			args.put("cmbSourceFundValue", cmbSourceFund.getSelectedItem().getValue());
		}

		// The bank transfer name is sent even when the source of funds is not a transfer.
		args.put("lblBankTransferName", txtBankTransferName.getValue());

		if (cmbCustody.getSelectedItem() != null && cmbCustody.getSelectedItem().getValue() != null && cmbCustody.getSelectedIndex() > 0) {
			args.put("cmbCustody", cmbCustody.getSelectedItem().getLabel());
			args.put("cmbCustodyValue", cmbCustody.getSelectedItem().getValue());
		}

		if (cmbCounterParty.getSelectedItem() != null && cmbCounterParty.getSelectedItem().getValue() != null && cmbCounterParty.getSelectedIndex() > 0) {
			args.put("cmbCounterParty", cmbCounterParty.getSelectedItem().getLabel());
			args.put("cmbCounterPartyValue", cmbCounterParty.getSelectedItem().getValue());
		}

		// Face value is sent only when present.
		if (txtFaceValue.getValue() != null) {
			args.put("txtFaceValue", txtFaceValue.getValue());
		}

		// The normal price value string is parsed with the percentage format. A parse failure is
		// logged and lblPrice is left out.
		if (rdoNormalPrice.isChecked()) {
			try {
				args.put("lblPrice", numberFormatPercentage.parse(rdoNormalPrice.getValue()));
			} catch (ParseException e) {
				log.error(e.getMessage(), e);
			}
			args.put("isOverride", false);
		} else {
			// The override box must hold a value here, because it is compared directly with the
			// normal price.
			args.put("lblPrice", dcbOverridePrice.getValue());
			// compareTo ignores scale, so 98.5 against "98.50" gives isOverride false.
			if (dcbOverridePrice.getValue().compareTo(new BigDecimal(rdoNormalPrice.getValue())) != 0) {
				args.put("isOverride", true);
			} else {
				args.put("isOverride", false);
			}
		}

		// Labels are parsed back into numbers. The first ParseException skips every remaining key
		// in this block.
		try {
			args.put("lblProceed", numberFormatDecimal.parse(lblProceed.getValue()));
			args.put("lblAccruedInterest", numberFormatDecimal.parse(lblAccruedInterest.getValue()));
			args.put("lblAccruedDays", numberFormatInteger.parse(lblAccruedDays.getValue()));
			args.put("lblTotalProceed", numberFormatDecimal.parse(lblTotalProceed.getValue()));
			// A simulation radio must be selected, because its label is read directly.
			args.put("lblSimulationType", rgrSimulationType.getSelectedItem().getLabel());
			if (rgrSimulationType.getSelectedIndex() == 0) {
				args.put("simulationTypeValue", SimulationType.PRICETOYTM.getCode());
			} else {
				args.put("simulationTypeValue", SimulationType.YTMTOPRICE.getCode());
			}

			args.put("lblYtm", dcbYtm.getValue());

			args.put("lblCustodianFeeRate", globalCustodianFeeRate);
			args.put("lblCustodianFeeAmount", numberFormatDecimal.parse(lblCustodianFeeAmount.getValue()));

			// Call entries are sent only while the call rows are visible.
			if (rowYtc.isVisible()) {
				args.put("lblDateToCall", numberFormatInteger.parse(lblDateToCall.getValue()));
				args.put("callDate", globalCallDate);
				args.put("callPrice", globalCallPrice);
				args.put("lblCallDate", lblCallDate.getValue());
				args.put("lblCallDateValue", globalCallDate);
				args.put("lblYtc", couponFormat.parse(lblYtc.getValue()));
			}
		} catch (ParseException e) {
			log.error(e.getMessage(), e);
		}

		// ~ --- document list model list --- ~
		args.put("docModelList", docModelList);

		// The final price uses the same rounding as calculateAll.
		BigDecimal localBuyPrice = rgrSimulationType.getSelectedIndex() == 0 ? globalBuyPrice.multiply(BondsConstant.ONE_HUNDREDS) : dcbOverridePrice.getValue();
		String roundedBuyPrice = numberFormatPercentage.format(localBuyPrice).replace(',', '.');

		if (priceMethod == PriceMethod.INCLUDE_FEE.getCode()) {
            localBuyPrice = new BigDecimal(roundedBuyPrice).divide(BondsConstant.ONE_HUNDREDS);
		}
		else if (priceMethod == PriceMethod.EXCLUDE_FEE.getCode()) {
            // With fees excluded, the fee is added back, so finalPrice includes the fee for both
            // price methods. For example, rounded 0.98 plus 0.005 gives 0.985.
            localBuyPrice = new BigDecimal(roundedBuyPrice).divide(BondsConstant.ONE_HUNDREDS).add(globalFeeRate);
		}

		args.put("finalPrice", localBuyPrice);
		// The new fee rate is final minus normal price. With normal 0.98 and final 0.985, it is
		// 0.005.
		args.put("newFeeRate", localBuyPrice.subtract(globalNormalPrice));

		args.put("priceMethod", priceMethod);
		if (priceMethod == PriceMethod.INCLUDE_FEE.getCode()) {
            args.put("lblBuyingFee", BondsConstant.ZERO);

		}else if (priceMethod == PriceMethod.EXCLUDE_FEE.getCode()) {
            args.put("lblBuyingFee", globalFeeRate);

		}
		args.put("txtNote", txtNote.getValue());
		args.put("txtAdministrationFee", txtAdministrationFee.getValue());

		args.put("normalPrice", globalNormalPrice);

		args.put("originalFeeRate", globalFeeRate);

		args.put("txtCustodianFee", txtCustodianFee.getValue());

		// ~ --- other thing --- ~
		args.put("rejectionNote",arg.get("rejectionNote"));
		// The rejection details and the original AVM data are passed through unchanged.
		args.put("rejectBy",arg.get("rejectBy"));
		args.put(AVM_DATA, arg.get(AVM_DATA));

		// The booking window time is null unless the product is booked by dealership and a
		// matching window was found.
		args.put("windowTime", globalWindowTime);

		return args;
	}

	/**
	 * Renders each document as one label, "lookup value : document number". The number and
	 * separator are left out when the number is null or blank.
	 */
	protected SerializableRowRenderer documentGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -278512080932982146L;

			@Override
			public void render(Row row, Object data) throws Exception {
				dataRender(row, (TransactionDocument) data);
			}

			private void dataRender(Row row, TransactionDocument document) {
				Label label = new Label();

				StringBuilder sb = new StringBuilder();
				sb.append(document.getLookupValue());

				// A number of only spaces counts as blank after trim.
				if (document.getDocumentNo() != null && document.getDocumentNo().trim().length() > 0) {
					sb.append(" : ");
					sb.append(document.getDocumentNo());
				}
				label.setValue(sb.toString());
				label.setParent(row);
			}
		};
	}

	/**
	 * Adds one item per settlement account for the customer and currency, labelled by account
	 * number with the account id as value. The item whose id matches the stored account is
	 * selected.
	 */
	private void renderSettlementAccount(Listbox listbox, UUID customerId, String currencyCode, UUID stlAccountId) throws DraritorException {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");

		// A null or empty result leaves the list box as it is.
		List<SettlementAccount> settlementAccounts = refEngine.listStlAccountByCurrency(customerId, currencyCode);

		if (settlementAccounts != null && settlementAccounts.size() > 0) {
			Listitem listitem = null;

			for (SettlementAccount settlementAccount : settlementAccounts) {
				log.debug("settlementAccounts : " + settlementAccount.getStlAccountNo());
				listitem = new Listitem();
				listitem.setLabel(settlementAccount.getStlAccountNo());
				listitem.setValue(settlementAccount.getStlAccountId());
				listitem.setParent(listbox);
				// Matching is by id, so a stored account missing from the list leaves nothing
				// selected by this method.
				if (stlAccountId != null && stlAccountId.equals(settlementAccount.getStlAccountId())) {
					listbox.setSelectedItem(listitem);
				}
			}
		}
	}

	/**
	 * Fills a list box with the details of one lookup category and selects the detail whose id
	 * matches lookupId.
	 */
	private void getLookupCategoryListbox(LookupCategory lookupCategory, Listbox listbox, UUID lookupId) throws DraritorException {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");

		List<LookupDetail> lookupDetails = refEngine.getLookupByCategory(lookupCategory);
		if (lookupDetails != null && lookupDetails.size() > 0) {
			Listitem listitem = null;

			for (LookupDetail lookupDetail : lookupDetails) {
				listitem = new Listitem();
				listitem.setValue(lookupDetail.getLookupDtlId());
				listitem.setLabel(lookupDetail.getLookupValue());
				listitem.setParent(listbox);
				if (lookupId != null && lookupId.equals(lookupDetail.getLookupDtlId())) {
					listbox.setSelectedItem(listitem);
				}
			}
		}
	}

	/**
	 * Lists every custodian by full name, with its id as value, and selects the one matching the
	 * stored custody id.
	 */
	private void getLookupCustody(UUID custodyId) throws DraritorException {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");

		List<Custodian> custodians = refEngine.getCustodians();
		Listitem listitem = null;

		// The returned list is iterated without a null check, so the engine must return a list.
		for (Custodian custodian : custodians) {
			listitem = new Listitem();
			listitem.setValue(custodian.getCustodyId());
			listitem.setLabel(custodian.getFullName());
			listitem.setParent(cmbCustody);
			if (custodyId != null && custodyId.equals(custodian.getCustodyId())) {
				cmbCustody.setSelectedItem(listitem);
			}
		}
	}

	/**
	 * Lists every counterparty by name, with its id as value, and selects the one matching the
	 * stored counterparty id.
	 */
	private void getLookupCounterParty(UUID counterPartyId) throws DraritorException {
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("FIReferenceLookupEngine");

		List<CounterParty> counterParties = fiReferenceLookupEngine.listCounterParty();

		Listitem listitem = null;

		for (CounterParty counterParty : counterParties) {
			listitem = new Listitem();
			listitem.setValue(counterParty.getCounterPartyId());
			listitem.setLabel(counterParty.getCounterPartyName());
			listitem.setParent(cmbCounterParty);
			if (counterPartyId != null && counterPartyId.equals(counterParty.getCounterPartyId())) {
				cmbCounterParty.setSelectedItem(listitem);
			}
		}
	}

	/**
	 * Runs every check without stopping early, so each error label reflects the current input. It
	 * returns false if any check fails.
	 */
	public boolean preSubmitValidate() {

		// Each ComponentValidation helper is given the error label for its check.
		boolean check = true;
		if (ComponentValidation.isEmptyCombobox(cmbSettlementAccount, errSettlementAccount)) {
			check = false;
		}
		if (ComponentValidation.isEmptyCombobox(cmbSourceFund, errSourceOfFund)) {
			check = false;
		} else {
			errBankTransferName.setVisible(false);
			// The transfer case is recognised by comparing item label text with the
			// SourceOfFund.TRF description, and only then is a bank transfer name required.
			if (cmbSourceFund.getSelectedItem().getLabel().equals(SourceOfFund.TRF.getDescription())) {
				if (ComponentValidation.isEmptyTextbox(txtBankTransferName, errBankTransferName)) {
					check = false;
				}
			}
		}

		// check face value
		errFaceValueEmpty.setVisible(false);
		// Error labels are cleared before the checks, so only current failures remain visible.
		errFaceValueNegative.setVisible(false);
		errFaceValueMaxLimit.setVisible(false);
		if (ComponentValidation.isEmptyDecimalbox(txtFaceValue, errFaceValueEmpty)) {
			check = false;
		} else {
			// Face value must be at least 1 and at most MAX_AMOUNT_UNIT. The max check runs only
			// when the min check passes.
			if (ComponentValidation.isInvalidMinNumber(txtFaceValue, BigDecimal.ONE, errFaceValueNegative)) {
				check = false;
			}
			else if (ComponentValidation.isInvalidMaxNumber(txtFaceValue, MAX_AMOUNT_UNIT, errFaceValueMaxLimit)) {
	            check = false;
			}
		}


        // check price
		errPriceEmpty.setVisible(false);
		// The override price is checked only when the override radio, index 1, is chosen. It must
		// then lie between 1 and 999.
		errPriceNegative.setVisible(false);
		errPriceMaxLimit.setVisible(false);

		if (rgrPrice.getSelectedIndex() == 1) {
			if (ComponentValidation.isEmptyDecimalbox(dcbOverridePrice, errPriceEmpty)) {
				check = false;
			} else {
				if (ComponentValidation.isInvalidMinNumber(dcbOverridePrice, BigDecimal.ONE, errPriceNegative)) {
					check = false;
				}
                else if (ComponentValidation.isInvalidMaxNumber(dcbOverridePrice, MAX_PRICE, errPriceMaxLimit)) {
                    check = false;
                }
			}
		}


        // check admin fee
		errAdministrationFeeEmpty.setVisible(false);
		errAdministrationFeeNegative.setVisible(false);
		errAdministrationFeeMaxLimit.setVisible(false);

		// The administration fee is required, may be zero, and must not exceed MAX_AMOUNT_UNIT.
		if (ComponentValidation.isEmptyDecimalbox(txtAdministrationFee, errAdministrationFeeEmpty)) {
			check = false;
		} else {
			if (ComponentValidation.isInvalidMinNumber(txtAdministrationFee, BigDecimal.ZERO, errAdministrationFeeNegative)) {
				check = false;
			}
			else if (ComponentValidation.isInvalidMaxNumber(txtAdministrationFee, MAX_AMOUNT_UNIT, errAdministrationFeeMaxLimit)) {
	            check = false;
			}
		}

		// YTM is checked only in YTM-to-price mode, where it must be between 0 and 999. In the
		// other mode its errors are cleared.
		if (rgrSimulationType.getSelectedIndex() == 1) {
			if (ComponentValidation.isEmptyDecimalbox(dcbYtm, errYtmEmpty)) {
				check = false;
			} else {
				if (ComponentValidation.isLessThan(dcbYtm, BigDecimal.ZERO, errYtmNegative)) {
					check = false;
				}
                else if (ComponentValidation.isInvalidMaxNumber(dcbYtm, MAX_PRICE, errYtmMaxLimit)) {
                    check = false;
                }
			}
		} else {
			errYtmEmpty.setVisible(false);
			errYtmNegative.setVisible(false);
			errYtmMaxLimit.setVisible(false);
		}

		return check;
	}

	/**
	 * Returns to the parent's rejected-list window.
	 */
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinRejectedList(), winFIBuyResubmit);

	}

	/**
	 * Keeps the bank transfer marker in step with the chosen source of funds.
	 */
	public void onSelect$cmbSourceFund(Event e) {
		setBankTransferMandatory();
	}

	/**
	 * The marker is hidden first, then shown only when the selected item's label equals the
	 * transfer description.
	 */
	private void setBankTransferMandatory() {
		lblBankTransferMandatory.setVisible(false);

		// Index -1 means nothing is selected, and the marker stays hidden.
		if (cmbSourceFund.getSelectedIndex() != -1) {
			if (cmbSourceFund.getSelectedItem().getLabel().equals(SourceOfFund.TRF.getDescription())) {
				lblBankTransferMandatory.setVisible(true);
			}
		}
	}

	/**
	 * Converts a yield into a price. Coupon bonds pass the yield as entered, with Calendar dates
	 * and the basis code. Zero-coupon bonds divide the yield by 100 first, so 6.5 becomes 0.065.
	 * Missing inputs return zero, and that zero lands in the override box.
	 */
	private BigDecimal calculateYieldToPrice(BigDecimal couponRate, Date maturityDate, Date settlementDate, BigDecimal yield, Short basisType) {
		if (globalProduct.getInstrumentType().shortValue() == InstrumentType.COUPON.getCode()) {
			if (couponRate != null && maturityDate != null && settlementDate != null && yield != null && basisType != null) {
				Calendar calMaturityDate = Calendar.getInstance();
				calMaturityDate.setTime(maturityDate);
				Calendar calSettlementDate = Calendar.getInstance();
				calSettlementDate.setTime(settlementDate);

				return CalculationUtil.yieldToPrice(couponRate, calMaturityDate, calSettlementDate, yield, basisType.shortValue());
			}
		} else {
			// The zero-coupon path takes the face value from the input box, so an empty box gives
			// zero.
			if (txtFaceValue.getValue() != null && maturityDate != null && settlementDate != null && yield != null) {
				return CalculationUtil.calculateZeroCouponYieldToPrice(txtFaceValue.getValue(), maturityDate, settlementDate, yield.divide(BondsConstant.ONE_HUNDREDS),
						BasisType.fromInt(basisType));
			}
		}

		return BigDecimal.ZERO;
	}

	/**
	 * Switching modes swaps which inputs are editable. Price-to-YTM unlocks the price inputs and
	 * recomputes YTM from the working price. YTM-to-price locks them, forces the override radio,
	 * and derives the price from YTM. Either way, calculateAll runs afterwards.
	 */
	public void onClick$rgrSimulationType(Event event) throws DraritorException {
		errYtmIncorrectCalculation.setVisible(false);
		// Without a product, the click only clears the YTM error.
		if (globalProduct != null) {
			if (rgrSimulationType.getSelectedIndex() == 0) {
				dcbYtm.setDisabled(true);
				rdoNormalPrice.setDisabled(false);
				rdoOverridePrice.setDisabled(false);
				dcbOverridePrice.setDisabled(false);

				BasisType basis = null;
				if (globalProduct.getBasisType() != null) {
					basis = BasisType.fromInt(globalProduct.getBasisType());
				}

				try {
					dcbYtm.setValue(calculateYieldToMaturity(globalBuyPrice, txtFaceValue.getValue(), globalSettlementDate, globalProduct.getMaturityDate(), getTransactionDate(),
							globalProduct.getCouponRate(), basis));
				} catch (Exception ex) {
					log.error(ex.getMessage(), ex);
					errYtmIncorrectCalculation.setVisible(true);
				}
			} else if (rgrSimulationType.getSelectedIndex() == 1) {
				dcbYtm.setDisabled(false);
				rdoNormalPrice.setDisabled(true);
				rdoNormalPrice.setSelected(false);
				rdoOverridePrice.setDisabled(true);
				rdoOverridePrice.setSelected(true);
				dcbOverridePrice.setDisabled(true);
				dcbOverridePrice.setValue(calculateYieldToPrice(globalProduct.getCouponRate(), globalProduct.getMaturityDate(), globalSettlementDate, dcbYtm.getValue(),
						globalProduct.getBasisType()));
			}
			calculateAll();
		}
	}

	/**
	 * A YTM entry moves the price choice to override, so validation checks the override box. Only
	 * in YTM-to-price mode is the price recomputed from the new YTM. An empty box does nothing.
	 */
	public void onChange$dcbYtm() throws DraritorException {
		if (dcbYtm.getValue() != null) {
			// Index 1 is the override radio, the same index preSubmitValidate tests.
			rgrPrice.setSelectedIndex(1);
			if (globalProduct != null && rgrSimulationType.getSelectedIndex() == 1) {
				dcbOverridePrice.setValue(calculateYieldToPrice(globalProduct.getCouponRate(), globalProduct.getMaturityDate(), globalSettlementDate, dcbYtm.getValue(),
						globalProduct.getBasisType()));
			}
			calculateAll();
		}
	}

}
