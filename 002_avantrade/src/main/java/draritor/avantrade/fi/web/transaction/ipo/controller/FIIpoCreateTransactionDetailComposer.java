/*
 * Drives one IPO transaction detail window inside a larger create screen. doAfterCompose fills the
 * source-of-fund, custody, counterparty and settlement-account dropdowns from the window's
 * creation arguments. The security search popup hands the chosen product back through
 * doAfterSelectProduct. That method fills the product labels, decides whether the call rows show,
 * then runs calculateFee and calculateAll; edits to face value, price or fee rerun the
 * calculation. The global* fields carry product, fee and call data between these steps. The parent
 * screen reads the result through validate and getArgs, which need a product to have been selected
 * first.
 */
package draritor.avantrade.fi.web.transaction.ipo.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.constant.BasisType;
import draritor.avantrade.fi.model.constant.CouponFrequency;
import draritor.avantrade.fi.model.constant.CouponType;
import draritor.avantrade.fi.model.constant.FeeType;
import draritor.avantrade.fi.model.constant.InstrumentType;
import draritor.avantrade.fi.model.constant.SourceOfFund;
import draritor.avantrade.fi.model.constant.TrxType;
import draritor.avantrade.fi.model.domain.CounterParty;
import draritor.avantrade.fi.model.domain.FeeTierExt;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.engine.FIReferenceLookupEngine;
import draritor.avantrade.fi.model.util.CalculationUtil;
import draritor.avantrade.fi.web.product.controller.FITransactionSearchProductPopupCallerInterface;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.domain.Currency;
import draritor.avantrade.foundation.model.domain.Custodian;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.SettlementAccount;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.infinity.web.util.LayoutUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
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
import org.zkoss.zk.ui.util.GenericForwardComposer;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * Implements the product search caller interface so the popup can return its selection here. The
 * instance is also stored on its window under "controller".
 */
public class FIIpoCreateTransactionDetailComposer extends GenericForwardComposer implements
		FITransactionSearchProductPopupCallerInterface {

	/**
	 * Set in doAfterCompose. It is the parent for the search popup and the component removed by
	 * onClick$hypRemove.
	 */
	private Window				winTransactionDetail;
	private static final long	serialVersionUID			= -9091791821648099762L;
	private static final Logger	log							= LogManager
																	.getLogger(FIIpoCreateTransactionDetailComposer.class);
	private static final String	NOMINAL_FORMAT_PROPERTIES	= "format.decimal.nom";
	private static final String	PERCENT_FORMAT_PROPERTIES	= "format.decimal.percent";
	private static final String	INTEGER_FORMAT_PROPERTIES	= "format.decimal.int";
	private static final String	COUPON_FORMAT_PROPERTIES	= "format.decimal.coupon";

	/**
	 * Upper bound for face value. It is also embedded in the face value max-limit message.
	 */
	private static final BigDecimal	MAX_AMOUNT_UNIT	= new BigDecimal("99999999999999999999.99");
	/**
	 * Shared upper bound for both the price and fee percentages. It feeds both max-limit messages.
	 */
	private static final BigDecimal	MAX_PRICE		= new BigDecimal("999");

	/**
	 * The same resource patterns are given to the decimal boxes in initTransaction. This lets
	 * getArgs parse the labels back with the formats that wrote them.
	 */
	private final NumberFormat	numberFormatInteger			= new DecimalFormat(ResourceHelper.getFiResource(INTEGER_FORMAT_PROPERTIES));
	private final NumberFormat	couponFormat				= new DecimalFormat(ResourceHelper.getFiResource(COUPON_FORMAT_PROPERTIES));
	private final NumberFormat	numberFormatPercentage		= new DecimalFormat(ResourceHelper.getFiResource(PERCENT_FORMAT_PROPERTIES));
	private final NumberFormat	numberFormatDecimal			= new DecimalFormat(ResourceHelper.getFiResource(NOMINAL_FORMAT_PROPERTIES));
	/**
	 * Used for every date label this window shows.
	 */
	private SimpleDateFormat	sdf					= new SimpleDateFormat(FormatterUtil.getDateFormat());
	/**
	 * Converts between fractions and the percent figures users see. For example, a typed price of
	 * 98.5 becomes 0.985, and a coupon rate of 0.075 is shown as 7.5.
	 */
	private static final BigDecimal		multiplicand		= new BigDecimal(100);

	/**
	 * Filled from the product's put option price only while the call rows are visible; otherwise
	 * null.
	 */
	private BigDecimal			globalCallPrice				= BigDecimal.ZERO;
	/**
	 * Custodian fee as a fraction, taken from the fee tier found by calculateFee. It is zero when
	 * no tier matches.
	 */
	private BigDecimal			globalCustodianFee			= BigDecimal.ZERO;
	private Date				globalMaturityDate;
	private BigDecimal			globalCouponRate			= BigDecimal.ZERO;

	private Date				globalCallDate;
	/**
	 * Id of the fee tier last found by calculateFee, handed to the parent through getArgs.
	 */
	private UUID				feeStructureId				= null;

	private Textbox				txtSecurityCode;
	private Listbox				cmbSettlementAccount;
	private Textbox				txtBankTransferName;
	private Label				lblSecurityName;
	private Label				lblCurrency;
	private Label				lblIssuedDate;
	private Label				lblMaturityDate;
	private Label				lblLastCouponDate;
	private Label				lblNextCouponDate;
	private Label				lblCouponRate;
	private Label				lblBasisType;
	private Label				lblTradeDate;
	private Label				lblSettlementDate;
	private Decimalbox			txtFaceValue;
	private Label				lblProceed;
	private Textbox				txtNote;
	private Label				lblTotalProceed;
	private Label				lblYtm;
	private Row					rowYtc;
	private Row					rowDateToCall;
	private Row					rowCallDate;
	private Label				lblCallDate;
	private Label				lblYtc;
	private Label				lblDateToCall;
	private Label				lblBranchId;
	private Label				lblInvestmentAccountCurrencyValue;

	private Label				errBranchCode;
	private Label				errSecurityCode;
	private Label				errFaceValue;
	private Label				errFaceValueMaxLimit;
	private Label				errFaceValueNegative;
	private Label				errPriceEmpty;
	private Label				errPriceMaxLimit;
	private Label				errPriceNegative;
	private Label				errFeeEmpty;
	private Label				errFeeNegative;
	private Label				errFeeMaxLimit;
	private Label				errSettlementAccount;
	private Label				errSourceOfFund;
	private Label				errBankTransferName;
	private Product				globalProduct;
	private Date				globalSettlementDate;
	private Listbox				cmbSourceFund;
	private Decimalbox			txtPrice;
	private Decimalbox			txtFee;
	private Label				lblCustodianFee;
	private Listbox				cmbCustody;
	private Listbox				cmbCounterParty;
	private Label				lblBankTransferMandatory;
	/**
	 * Date-only value fixed when the composer is created. It is passed as the transaction date to
	 * the yield calculations and is not refreshed on product selection.
	 */
	private Date	trxDate	= DateUtil.getDateOnly( new Date() );

	@Override
	public void doAfterCompose(Component comp) throws Exception {

		super.doAfterCompose(comp);
		// Publishes the composer on its own window so code holding the window can reach it, the
		// same way onClick$hypRemove reaches the parent's composer.
		comp.setAttribute("controller", this, false);

		winTransactionDetail = (Window) comp;
		// Must run after super.doAfterCompose, because it uses the wired child components.
		this.initTransaction();
	}

	private void initTransaction() throws DraritorException {

		txtFaceValue.setFormat(ResourceHelper.getFiResource(NOMINAL_FORMAT_PROPERTIES));
		txtPrice.setFormat(ResourceHelper.getFiResource(PERCENT_FORMAT_PROPERTIES));
		txtFee.setFormat(ResourceHelper.getFiResource(PERCENT_FORMAT_PROPERTIES));

		// The max-limit messages are built once here with the bound values, and validate only
		// toggles their visibility.
		errFaceValueMaxLimit.setValue(CommonFns.getLabel("msg.common.fieldmaxlimitexceeded", new Object[]{MAX_AMOUNT_UNIT}));
		errPriceMaxLimit.setValue(CommonFns.getLabel("msg.common.fieldmaxlimitexceeded", new Object[]{MAX_PRICE}));
		errFeeMaxLimit.setValue(CommonFns.getLabel("msg.common.fieldmaxlimitexceeded", new Object[]{MAX_PRICE}));

		this.getLookupCategoryListbox(LookupCategory.TRX_SOURCE_OF_FUNDS, cmbSourceFund);
		this.getLookupCustody();
		this.getLookupCounterParty();

		// The creation arguments must carry a customer; its id scopes the settlement accounts
		// listed below.
		Customer customer = (Customer) arg.get("customer");
		UUID customerId = customer.getCustomerId();
		log.debug("customerId : " + customerId);
		String currencyCode = (String) arg.get("lblInvestmentAccountCurrency");
		log.debug("currencyCode : " + currencyCode);

		// Only accounts in the investment account's currency are offered.
		this.renderSettlementAccount(cmbSettlementAccount, customerId, currencyCode);

	}

	/**
	 * Appends one item per account, with the account number as label and the account id as value,
	 * after whatever the listbox already holds. A null or empty result leaves the listbox
	 * unchanged.
	 */
	private void renderSettlementAccount(Listbox listbox, UUID customerId, String currencyCode) throws DraritorException {

		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		List<SettlementAccount> settlementAccounts = refEngine.listStlAccountByCurrency(customerId, currencyCode);

		if (settlementAccounts != null && settlementAccounts.size() > 0) {
			for (SettlementAccount settlementAccount : settlementAccounts) {
				log.debug("settlementAccounts : " + settlementAccount.getStlAccountNo() );
				Listitem listitem = new Listitem();
				listitem.setLabel(settlementAccount.getStlAccountNo());
				listitem.setValue(settlementAccount.getStlAccountId());
				listitem.setParent(listbox);
			}
			log.info(listbox.getChildren().size());
		}
	}

	/**
	 * Item value is the lookup detail id and label is its display text. A null or empty lookup
	 * adds nothing.
	 */
	private void getLookupCategoryListbox(LookupCategory lookupCategory, Listbox listbox) throws DraritorException {

		// fill the listbox with the lookup values of the category
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		List<LookupDetail> lookupDetails = refEngine.getLookupByCategory(lookupCategory);

		if (lookupDetails != null && lookupDetails.size() > 0) {

			for (LookupDetail lookupDetail : lookupDetails) {
				Listitem listitem = new Listitem();
				listitem.setValue(lookupDetail.getLookupDtlId());
				listitem.setLabel(lookupDetail.getLookupValue());
				listitem.setParent(listbox);
			}
		}
	}

	/**
	 * Fills the custody dropdown with custodian ids as values and full names as labels.
	 */
	private void getLookupCustody() throws DraritorException {

		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		List<Custodian> custodians = refEngine.getCustodians();

		for (Custodian custodian : custodians) {
			Listitem listitem = new Listitem();
			listitem.setValue(custodian.getCustodyId());
			listitem.setLabel(custodian.getFullName());
			listitem.setParent(cmbCustody);
		}

	}

	/**
	 * Fills the counterparty dropdown with counterparty ids as values and names as labels.
	 */
	private void getLookupCounterParty() throws DraritorException {

		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("FIReferenceLookupEngine");
		List<CounterParty> counterParties = fiReferenceLookupEngine.listCounterParty();

		for (CounterParty counterParty : counterParties) {
			Listitem listitem = new Listitem();
			listitem.setValue(counterParty.getCounterPartyId());
			listitem.setLabel(counterParty.getCounterPartyName());
			listitem.setParent(cmbCounterParty);
		}
	}

	/**
	 * Gathers this detail's state into a map for the parent screen. It dereferences globalProduct,
	 * so a product must be selected first. Labels hold formatted text for display, while the plain
	 * keys carry raw dates and rates.
	 */
	public Map<String, Object> getArgs() {

		Map<String, Object> args = new HashMap<String, Object>();

		// product
		args.put("feeStructureId", feeStructureId);
		args.put("productId", globalProduct.getProductId());
		args.put("txtSecurityCode", txtSecurityCode.getValue());
		args.put("lblSecurityName", lblSecurityName.getValue());
		args.put("lblCurrency", lblCurrency.getValue());
		args.put("lblIssuedDate", lblIssuedDate.getValue());

		// maturity
		args.put("lblMaturityDate", lblMaturityDate.getValue());
		args.put("maturityDate", this.globalMaturityDate);

		// last coupon
		args.put("lblLastCouponDate", lblLastCouponDate.getValue());
		args.put("lblNextCouponDate", lblNextCouponDate.getValue());
		args.put("lblCouponRate", lblCouponRate.getValue());
		args.put("couponRate", this.globalCouponRate);
		args.put("lblBasisType", lblBasisType.getValue());

		// trade date
		args.put("lblTradeDate", lblTradeDate.getValue());
		args.put("lblSettlementDate", lblSettlementDate.getValue());
		args.put("lblSettlementDateValue", this.globalSettlementDate);

		// note
		args.put("txtNote", txtNote.getValue());

		// Settlement Account
		if (cmbSettlementAccount.getSelectedItem() != null && cmbSettlementAccount.getSelectedItem().getValue() != null && cmbSettlementAccount.getSelectedIndex() > 0) {
			args.put("cmbSettlementAccount", cmbSettlementAccount.getSelectedItem().getLabel());
			args.put("cmbSettlementAccountValue", cmbSettlementAccount.getSelectedItem().getValue());
		}

		// Source Of Fund
		if (cmbSourceFund.getSelectedItem() != null && cmbSourceFund.getSelectedItem().getValue() != null && cmbSourceFund.getSelectedIndex() > 0) {
			args.put("cmbSourceFund", cmbSourceFund.getSelectedItem().getLabel());
			args.put("cmbSourceFundValue", cmbSourceFund.getSelectedItem().getValue());
		}

		// Counter Party CP
		if (cmbCounterParty.getSelectedItem() != null && cmbCounterParty.getSelectedItem().getValue() != null && cmbCounterParty.getSelectedIndex() > 0) {
			args.put("cmbCounterParty", cmbCounterParty.getSelectedItem().getLabel());
			args.put("cmbCounterPartyValue", cmbCounterParty.getSelectedItem().getValue());
		}

		// Custody
		if (cmbCustody.getSelectedItem() != null && cmbCustody.getSelectedItem().getValue() != null && cmbCustody.getSelectedIndex() > 0) {
			args.put("cmbCustody", cmbCustody.getSelectedItem().getLabel());
			args.put("cmbCustodyValue", cmbCustody.getSelectedItem().getValue());
		}

		// bank transfer name
		args.put("lblBankTransferName", txtBankTransferName.getValue());

		// face value
		args.put("txtFaceValue", txtFaceValue.getValue());

		// price
		args.put("txtPrice", txtPrice.getValue());

		// The calculated labels are parsed back into numbers. If any label is empty or unparsable,
		// the error is logged and every later key inside this block is missing. For example, an
		// empty proceed label leaves out proceed, total proceed, YTM and all YTC keys. Keys after
		// the block are still added.
		try {
			// custodian Fee
			args.put("lblCustodianFee", numberFormatPercentage.parse(lblCustodianFee.getValue()));

			// proceed
			args.put("lblProceed", numberFormatDecimal.parse(lblProceed.getValue()));

			// total proceed
			args.put("lblTotalProceed", numberFormatDecimal.parse(lblTotalProceed.getValue()));

			// ytm
			args.put("lblYtm", couponFormat.parse(lblYtm.getValue()));

			// ytc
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

		args.put("txtBankName", txtBankTransferName.getValue());

		// price
		args.put("txtPrice", txtPrice.getValue());

		// fee
		args.put("txtFee", txtFee.getValue());

		// Raw fractional rate, unlike lblCustodianFee above, which is the displayed percent figure
		// parsed back.
		args.put("custodianFee", globalCustodianFee);

		// product
		args.put("product", globalProduct);

		// currency
		args.put("trxCurrency", globalProduct.getCurrency());

		return args;
	}

	/**
	 * Each field is checked independently, so one call updates every error label at once. The
	 * method returns false if any single check fails.
	 */
	public boolean validate() {

		boolean check = true;

		// securityCode
		if (ComponentValidation.isEmptyTextbox(txtSecurityCode, errSecurityCode)) {

			check = false;
		}

		// settlement account
		if (ComponentValidation.isEmptyCombobox(cmbSettlementAccount, errSettlementAccount)) {

			check = false;
		}

		// source of fund
		if ( ComponentValidation.isEmptyCombobox(cmbSourceFund, errSourceOfFund) ) {

			check = false;
		} else {
			// The bank transfer error is hidden first so it clears once another source is chosen.
			// The name becomes mandatory only when the selected label equals the TRF description.
			errBankTransferName.setVisible(false);
			if (cmbSourceFund.getSelectedItem().getLabel().equals(SourceOfFund.TRF.getDescription())) {
				
				if ( ComponentValidation.isEmptyTextbox(txtBankTransferName, errBankTransferName) ) {

					check = false;
				}
			}
		}

		// Face Value
		errFaceValue.setVisible(false);
		errFaceValueNegative.setVisible(false);
		errFaceValueMaxLimit.setVisible(false);
		if (ComponentValidation.isEmptyDecimalbox(txtFaceValue, errFaceValue)) {

			check = false;

		} else if (ComponentValidation.isInvalidMinNumber(txtFaceValue, BigDecimal.ONE, errFaceValueNegative)) {

			check = false;

		} else if (ComponentValidation.isInvalidMaxNumber(txtFaceValue, MAX_AMOUNT_UNIT, errFaceValueMaxLimit)) {

			check = false;
		}

		// price
		errPriceEmpty.setVisible(false);
		errPriceNegative.setVisible(false);
		errPriceMaxLimit.setVisible(false);
		if (ComponentValidation.isEmptyDecimalbox(txtPrice, errPriceEmpty)) {

			check = false;

		} else if (ComponentValidation.isInvalidMinNumber(txtPrice, BigDecimal.ONE, errPriceNegative)) {

			check = false;

		} else if (ComponentValidation.isInvalidMaxNumber(txtPrice, MAX_PRICE, errPriceMaxLimit)) {

			check = false;
		}

		// fee
		errFeeEmpty.setVisible(false);
		errFeeNegative.setVisible(false);
		errFeeMaxLimit.setVisible(false);
		if (ComponentValidation.isEmptyDecimalbox(txtFee, errFeeEmpty)) {

			check = false;

		} else if (ComponentValidation.isInvalidMinNumber(txtFee, BigDecimal.ZERO, errFeeNegative)) {

			check = false;

		} else if (ComponentValidation.isInvalidMaxNumber(txtFee, MAX_PRICE, errFeeMaxLimit)) {

			check = false;
		}

		return check;
	}

	/**
	 * Looks up the parent's composer through the ID space owner of this window's parent. It drops
	 * this window from the parent's detail list, then detaches it from the page.
	 */
	public void onClick$hypRemove() {

		// get existing transactionDetail
		Component parent = (Component) winTransactionDetail.getParent().getSpaceOwner();
		FIIpoCreateComposer composer = (FIIpoCreateComposer) parent.getAttribute("controller");

		composer.getTransactionDetails().remove(winTransactionDetail);

		// detach from the parent
		winTransactionDetail.setParent(null);
	}

	/**
	 * A branch must already be shown before searching; otherwise the branch error is scrolled into
	 * view and the search does not open.
	 */
	private boolean preSecuritySearchValidate() {

		log.debug("lblBranchId : " + lblBranchId.getValue());

		if (ComponentValidation.isEmptyLabel(lblBranchId, errBranchCode)) {
			Clients.scrollIntoView(errBranchCode);
			return false;
		}

		return true;
	}

	/**
	 * Opens the product search popup as a child of this window. It passes an empty Product, the
	 * IPO transaction type, account, branch, currency and customer, plus this composer as the
	 * caller. A failure to bring the modal to the top is only logged.
	 */
	public void onClick$btnSearchSecurityCode() {

		if (this.preSecuritySearchValidate()) {
			log.debug("branchid : " + lblBranchId.getValue());
			Map<String, Object> args = new HashMap<String, Object>();

			// empty object
			Product product = new Product();
			args.put("object", product);
			args.put("TrxType", TrxType.IPO);
			args.put("investmentAccountNo", arg.get("lblInvestmentAccountNo"));
			args.put("branchId", lblBranchId.getValue());

			// investment account currency
			args.put("investmentAccountCurrency", lblInvestmentAccountCurrencyValue.getValue());

			// caller
			args.put("caller", this);

			args.put("customer", arg.get("customer"));

			Component c = Executions.createComponents(ResourceHelper.getFiResource("zul.fiTransactionSearchProductPopup"), winTransactionDetail, args);
			try {
				LayoutUtils.onModalToTop((Window) c);
			} catch (Exception ex) {
				log.error(ex.getMessage(), ex);
			}
		}
	}

	/**
	 * Products without an id are ignored. Every product label is cleared before refilling so
	 * values from a previously chosen product cannot linger.
	 */
	@Override
	public void doAfterSelectProduct(Product product) throws DraritorException {

		if (product.getProductId() != null) {

			this.globalProduct = product;

			txtSecurityCode.setValue(product.getProductCode());
			lblSecurityName.setValue(product.getProductName());
			lblCurrency.setValue(null);
			lblIssuedDate.setValue(null);
			lblMaturityDate.setValue(null);
			lblLastCouponDate.setValue(null);
			lblNextCouponDate.setValue(null);
			lblBasisType.setValue(null);
			this.globalMaturityDate = null;
			Currency currency = this.getCurrency(product.getCurrency());
			if (currency != null) {
				lblCurrency.setValue(currency.getCurrencyName());
			}

			if (product.getIssuedDate() != null) {
				lblIssuedDate.setValue(sdf.format(product.getIssuedDate()));
			}

			if (product.getMaturityDate() != null) {
				this.globalMaturityDate = product.getMaturityDate();
				lblMaturityDate.setValue(sdf.format(globalMaturityDate));
			}

			// Coupon dates and basis apply only to coupon instruments. The last and next coupon
			// dates are looked up relative to the distribution date.
			if (product.getInstrumentType().shortValue() == InstrumentType.COUPON.getCode()) {

				// last coupon date
				Date lastCouponDate = this.getProductLastCouponDate(product.getProductId(), product.getDistributionDate());

				if (lastCouponDate != null) {
					lblLastCouponDate.setValue(sdf.format(lastCouponDate));
				} else {
					// With no last coupon date found, the issued date is shown instead.
					if (product.getIssuedDate() != null) {
						lblLastCouponDate.setValue(sdf.format(product.getIssuedDate()));
					}
				}

				// next coupon date
				Date nextCouponDate = this.getProductNextCouponDate(product.getProductId(), product.getDistributionDate());
				if (nextCouponDate != null) {
					lblNextCouponDate.setValue(sdf.format(nextCouponDate));
				}

				// basis
				if (product.getBasisType() != null) {
					lblBasisType.setValue(BasisType.fromInt(product.getBasisType().shortValue()).getValue());
				}
			}

			// A fixed coupon uses the product's rate; other coupon types look up the rate at the
			// issued date. A missing result becomes zero, and the rate is shown multiplied by 100.
			if (product.getInstrumentType().shortValue() == InstrumentType.COUPON.getCode()) {
				if (product.getCouponType().shortValue() == CouponType.FIXED.getCode()) {
					globalCouponRate = product.getCouponRate();
				} else {

					FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("FIReferenceLookupEngine");
					globalCouponRate = fiReferenceLookupEngine.getCouponByProductIdAndDate(product.getProductId(), product.getIssuedDate());

				}
			} else {
				globalCouponRate = BigDecimal.ZERO;
			}

			if (globalCouponRate == null) {
				globalCouponRate = BigDecimal.ZERO;
			}

			lblCouponRate.setValue(couponFormat.format(globalCouponRate.multiply(multiplicand)));

			// trade date
			lblTradeDate.setValue(sdf.format(new Date()));

			// settlement date
			this.globalSettlementDate = product.getDistributionDate();
			lblSettlementDate.setValue(null);
			if (product.getDistributionDate() != null) {
				lblSettlementDate.setValue(sdf.format(product.getDistributionDate()));
			}
			
			lblYtc.setValue( null );
			
			// Call rows appear only when the put option flag is Yes and settlement falls on or
			// before the put option date. The price is then prefilled with the put price times
			// 100, so a put price of 1.0 gives 100. A null settlement date hides the rows.
			if ( this.globalProduct.getPutOptionFlag().shortValue() == BooleanStatus.Yes.getCode() ) {
				
				if ( this.globalSettlementDate != null && this.globalSettlementDate.compareTo( product.getPutOptionDate() ) <= 0 ) {
					
					// user butuh yieldtocall
					rowYtc.setVisible( true );
					rowDateToCall.setVisible( true );
					rowCallDate.setVisible( true );
					
					// user butuh callDate
					this.globalCallDate = product.getPutOptionDate();
					this.globalCallPrice = product.getPutOptionPrice();
					
					// set price with calldprice / put option pricre
					txtPrice.setValue( product.getPutOptionPrice().multiply( multiplicand ) );
					
					
				} else {
					
					// user tidak butuh yieldtocall
					rowYtc.setVisible( false );
					rowDateToCall.setVisible( false );
					rowCallDate.setVisible( false );
					
					this.globalCallDate = null;
					this.globalCallPrice = null;
					
				}
				
			} else {
				
				rowYtc.setVisible( false );
				rowDateToCall.setVisible( false );
				rowCallDate.setVisible( false );
				
				this.globalCallDate = null;
				this.globalCallPrice = null;
			}
			
			// The fee tier is refreshed first because calculateAll reads globalCustodianFee.
			this.calculateFee();
			this.calculateAll();
		}
	}

	/**
	 * A face value change can move the custodian fee tier, so the tier is refreshed before
	 * recalculating. Price and fee changes skip that step.
	 */
	public void onChange$txtFaceValue() {

		this.calculateFee();
		this.calculateAll();
	}

	public void onChange$txtPrice() {

		this.calculateAll();
	}

	public void onChange$txtFee() {

		this.calculateAll();
	}

	/**
	 * The tier is looked up by product, face value, today's date and the custodian fee type. If
	 * the lookup fails or finds no tier, there is no fee structure and the custodian fee is zero.
	 */
	private void calculateFee() {

		// With no product or face value yet, nothing is looked up and the previous fee structure
		// and rate are kept. A lookup exception is logged and treated as no tier.
		if (this.globalProduct != null && txtFaceValue.getValue() != null) {

			FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("FIReferenceLookupEngine");
			FeeTierExt feeTier = null;
			try {
				feeTier = fiReferenceLookupEngine.getProductFeeRate(this.globalProduct.getProductId(), this.txtFaceValue.getValue(), DateUtil.getDateOnly( new Date() ), FeeType.CUST_FEE.getCode());
			} catch (DraritorException e) {
				log.error(e.getMessage(), e);
			}

			if (feeTier != null) {
				this.feeStructureId = feeTier.getFeeStructureId();
				this.globalCustodianFee = feeTier.getFeeRate();
			} else {
				this.feeStructureId = null;
				this.globalCustodianFee = BigDecimal.ZERO;
			}
		}
	}

	/**
	 * Does nothing until product, face value, price and fee are all present, leaving the labels as
	 * they were. It reads globalCustodianFee, globalCouponRate and the call fields set earlier.
	 */
	private void calculateAll() {

		if (this.globalProduct != null && txtFaceValue.getValue() != null && txtPrice.getValue() != null && txtFee.getValue() != null) {

			log.debug("calculate FI IPO");

			// The price is formatted with the percent pattern, and any comma is turned into a
			// decimal point before parsing. This rounds it to the pattern's precision before
			// dividing by 100; for example, 98.5 becomes 0.985 for the proceed.
			String tmp = numberFormatPercentage.format(txtPrice.getValue()).replace(',', '.');
			BigDecimal price = new BigDecimal(tmp);
			BigDecimal proceed = this.calculateProceed(txtFaceValue.getValue(), price.divide( multiplicand ));
			log.debug("proceed : " + proceed);

			BigDecimal amount = this.globalProduct.getAmountPerUnit();
			log.debug("amount : " + amount);

			// fee
			tmp = numberFormatPercentage.format(txtFee.getValue()).replace(',', '.');
			BigDecimal feePercentage = new BigDecimal(tmp).divide( multiplicand );
			log.debug("feePercentage : " + feePercentage);
			BigDecimal fee = this.calculateFee(txtFaceValue.getValue(), feePercentage);
			log.debug("fee: " + fee);

			Date settlementDate = this.globalProduct.getDistributionDate();
			log.debug("settlementDate : " + settlementDate);
			
			// fee custodian
			tmp = numberFormatPercentage.format(this.globalCustodianFee.multiply( multiplicand )).replace(',', '.');
			BigDecimal feeAmountCustodian = txtFaceValue.getValue().multiply(new BigDecimal(tmp).divide( multiplicand )); 
			log.info("fee custodian : " + this.globalCustodianFee + " : " + feeAmountCustodian);
			
			// Accrued interest is passed as zero, and the transaction fee and custodian fee amount
			// are combined into a single fee argument.
			BigDecimal totalProceed = this.calculateTotalProceed(proceed, BigDecimal.ZERO, fee.add(feeAmountCustodian));
			log.debug("totalProceed : " + totalProceed);

			BigDecimal ytm = BigDecimal.ZERO;
			BigDecimal ytc = BigDecimal.ZERO;
			long dateToCall = 0;

			BasisType basis = null;
			if (this.globalProduct.getBasisType() != null) {
				basis = BasisType.fromInt(this.globalProduct.getBasisType().shortValue());
			}
			
			CouponFrequency couponFrequency = null;
			if (this.globalProduct.getCouponFrequency() != null) {
				couponFrequency = CouponFrequency.fromInt( this.globalProduct.getCouponFrequency().shortValue() );			
				log.debug("couponFrequency : " + couponFrequency);
			}

			// Coupon products use the coupon yield formulas, and everything else uses zero-coupon
			// ones. Both paths pass the unrounded price box value divided by 100.
			if (this.globalProduct.getInstrumentType().shortValue() == InstrumentType.COUPON.getCode()) {
				
				
				log.debug( "price:" + txtPrice.getValue() + " face value: " + txtFaceValue.getValue() + " settlement date: " + settlementDate + 
						" maturity date: " + globalProduct.getMaturityDate() + " transaction date: " + trxDate + " coupon rate: " + globalProduct.getCouponRate() + 
						" basis: " + basis );

				// Goes through the wrapper below, which yields zero when maturity, settlement,
				// basis or coupon is missing.
				ytm = this.calculateYieldToMaturity(
						txtPrice.getValue().divide( multiplicand ),
						txtFaceValue.getValue(),
						settlementDate,
						this.globalProduct.getMaturityDate(),
						this.trxDate,
						this.globalCouponRate,
						basis
						);
				
				if ( rowYtc.isVisible() ) {
					
					// Yield to call always uses the actual/actual basis, while yield to maturity
					// uses the product's basis.
					ytc = CalculationUtil.calculateYieldToCall(
							txtPrice.getValue().divide( multiplicand),
							txtFaceValue.getValue(),
							this.globalSettlementDate,
							this.globalCallDate,
							this.trxDate,
							this.globalCouponRate,
							BasisType.ACTUAL_ACTUAL
							
							);
					
					// Tenor counted from settlement to call date under actual/actual, shown as the
					// date-to-call figure.
					dateToCall = CalculationUtil.calculateTenor( this.globalSettlementDate, this.globalCallDate, BasisType.ACTUAL_ACTUAL, couponFrequency );
				}

			} else {
				
				log.debug( "face value: " + txtFaceValue.getValue() + " price: " + txtPrice.getValue() + " settlement date: " + settlementDate + 
						" maturity date: " + globalProduct.getMaturityDate() );
				
				// Called directly, without the null-guarding wrapper used for coupon products.
				ytm = CalculationUtil.calculateZeroCouponYieldToMaturity(
						txtFaceValue.getValue(),
						txtPrice.getValue().divide( multiplicand ),
						settlementDate,
						globalProduct.getMaturityDate(),
						basis
						);
				
				if ( rowYtc.isVisible() ) {
					
					ytc = CalculationUtil.calculateZeroCouponYieldToCall(
							txtFaceValue.getValue(),
							txtPrice.getValue().divide( multiplicand ),
							this.globalSettlementDate,
							this.globalCallDate
							);
					
					dateToCall = CalculationUtil.calculateTenor( this.globalSettlementDate, this.globalCallDate, BasisType.ACTUAL_ACTUAL, couponFrequency );
					
				}

			}

			log.debug("ytm : " + ytm);

			if (proceed != null) {
				lblProceed.setValue(numberFormatDecimal.format(proceed));
			} else {
				lblProceed.setValue(numberFormatDecimal.format(BigDecimal.ZERO));
			}

			
			// Displayed as a percent, so a rate of 0.001 shows as 0.1 under the percent pattern.
			if ( this.globalCustodianFee != null ) {
				lblCustodianFee.setValue( numberFormatPercentage.format(this.globalCustodianFee.multiply(multiplicand)) );
			} else {
				lblCustodianFee.setValue( numberFormatPercentage.format(BigDecimal.ZERO) );
			}
			
			
			if (totalProceed != null) {
				lblTotalProceed.setValue(numberFormatDecimal.format(totalProceed));
			} else {
				lblTotalProceed.setValue(numberFormatDecimal.format(BigDecimal.ZERO));
			}

			log.debug("couponytm: " + couponFormat.format(ytm));
			lblYtm.setValue(couponFormat.format(ytm));
			
			// YTC labels are written only while the row is visible. A null YTC shows zeros and
			// leaves the call date label untouched.
			if ( rowYtc.isVisible() ) {
				
				if ( ytc != null ) {
					lblYtc.setValue( couponFormat.format(ytc) );
					lblDateToCall.setValue( numberFormatInteger.format(dateToCall)  );
					lblCallDate.setValue( sdf.format( this.globalCallDate ) );
					
				} else {
					
					lblYtc.setValue( couponFormat.format(BigDecimal.ZERO) );
					lblDateToCall.setValue( numberFormatInteger.format(0L)  );
				}
				
			}
		}
	}

	/**
	 * Null-safe wrapper that returns zero when either input is missing.
	 */
	private BigDecimal calculateProceed(BigDecimal faceValue, BigDecimal price) {

		if (faceValue != null && price != null) {

			return CalculationUtil.calculateProceed(faceValue, price);
		}

		return BigDecimal.ZERO;
	}

	/**
	 * Null-safe wrapper for the buy-side total that returns zero when any input is missing.
	 */
	private BigDecimal calculateTotalProceed(BigDecimal proceed, BigDecimal accruedInterest, BigDecimal fee) {
		if (proceed != null && accruedInterest != null && fee != null) {

			return CalculationUtil.calculateTotalProceedBuy(proceed, accruedInterest, fee);
		}

		return BigDecimal.ZERO;
	}

	/**
	 * Static two-argument overload computing a fee amount from a face value and fraction. It is
	 * distinct from the no-argument calculateFee that looks up the custodian tier.
	 */
	private static BigDecimal calculateFee(BigDecimal faceValue, BigDecimal feePercentage) {

		if (faceValue != null && feePercentage != null) {
			return CalculationUtil.calculateFee(faceValue, feePercentage);
		}

		return BigDecimal.ZERO;
	}

	/**
	 * A null code skips the lookup. A lookup failure is logged, and either case returns null,
	 * leaving the currency label empty.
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

		log.debug("currency : " + currency);
		return currency;
	}

	/**
	 * Any exception is logged and null is returned, which makes the caller fall back to the issued
	 * date.
	 */
	private Date getProductLastCouponDate(UUID productId, Date settlementDate) {

		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("FIReferenceLookupEngine");
		Date date = null;
		try {
			date = fiReferenceLookupEngine.getProductLastCouponDate(productId, settlementDate);
		} catch (Exception e) {
			log.error(e);
		}
		log.debug("getProductLastCouponDate : " + date);
		return date;
	}

	/**
	 * Any exception is logged and null is returned, leaving the next coupon label empty.
	 */
	private Date getProductNextCouponDate(UUID productId, Date settlementDate) {

		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("FIReferenceLookupEngine");
		Date date = null;
		try {
			date = fiReferenceLookupEngine.getProductNextCouponDate(productId, settlementDate);
		} catch (Exception e) {
			log.error(e);
		}
		log.debug("getProductNextCouponDate : " + date);
		return date;
	}

	/**
	 * Returns zero unless every argument other than price is present.
	 */
	private BigDecimal calculateYieldToMaturity(BigDecimal price, BigDecimal faceValue, Date settlementDate, Date maturityDate, Date trxDate, BigDecimal coupon, BasisType calculationBasis) {

		if (faceValue != null && settlementDate != null && maturityDate != null && trxDate != null && coupon != null && calculationBasis != null) {

			return CalculationUtil.calculateYieldToMaturity(price, faceValue, settlementDate, maturityDate, trxDate, coupon, calculationBasis);
		}

		return BigDecimal.ZERO;
	}

	/**
	 * Shows the bank transfer mandatory marker only for the TRF source of fund. The index check
	 * avoids reading a missing selection.
	 */
	public void onSelect$cmbSourceFund(Event e) {

		this.lblBankTransferMandatory.setVisible(false);

		if (cmbSourceFund.getSelectedIndex() != -1 && cmbSourceFund.getSelectedItem().getLabel().equals(SourceOfFund.TRF.getDescription())) {
			
			this.lblBankTransferMandatory.setVisible(true);
		} 

	}
}
