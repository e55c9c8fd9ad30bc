/*
 * Drives one buy-transaction detail window for a fixed-income product in a ZK page. On composition
 * it fills the source-of-fund, custody, counterparty and settlement-account lists and reads the
 * price method. The user then picks a product through a search popup, which calls
 * doAfterSelectProduct, and every later input change recomputes prices, fees, accrued interest,
 * proceeds and yields. Handlers share state through the global* fields: doAfterSelectProduct loads
 * product data and prices, calculateFee derives fee rates and globalBuyPrice, and calculateAll
 * reads them to fill the result labels. A parent composer reads the outcome through
 * preSubmitValidate and getArgs.
 */
package draritor.avantrade.fi.web.transaction.buy.controller;

import draritor.DraritorException;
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
import draritor.avantrade.fi.model.constant.SimulationType;
import draritor.avantrade.fi.model.constant.SourceOfFund;
import draritor.avantrade.fi.model.constant.TrxType;
import draritor.avantrade.fi.model.domain.BondIssuer;
import draritor.avantrade.fi.model.domain.BookingWindow;
import draritor.avantrade.fi.model.domain.CounterParty;
import draritor.avantrade.fi.model.domain.FeeTierExt;
import draritor.avantrade.fi.model.domain.Price;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.engine.FIReferenceLookupEngine;
import draritor.avantrade.fi.model.engine.TransactionEngine;
import draritor.avantrade.fi.model.util.CalculationUtil;
import draritor.avantrade.fi.web.product.controller.FITransactionSearchProductPopupCallerInterface;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.Currency;
import draritor.avantrade.foundation.model.domain.Custodian;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.InvestmentAccountExt;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.SettlementAccount;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.BusinessUtil;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.DateUtil;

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
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zk.ui.util.GenericForwardComposer;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * Also serves as the callback target of the product search popup, which receives this instance
 * under the "caller" key and reports the chosen product back through doAfterSelectProduct.
 */
public class FIBuyCreateTransactionDetailComposer extends GenericForwardComposer 
	implements FITransactionSearchProductPopupCallerInterface {
	private static final long serialVersionUID = 3047227748662244749L;
	private static final Logger log = LogManager.getLogger(FIBuyCreateTransactionDetailComposer.class);

	/**
	 * Resource keys whose values are DecimalFormat patterns; each pattern configures both a Java
	 * formatter below and the matching Decimalbox in initControl, so what is shown and what is
	 * typed use one pattern.
	 */
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	private static final String PERCENT_FORMAT_PROPERTIES = "format.decimal.percent";
	private static final String INTEGER_FORMAT_PROPERTIES = "format.decimal.int";
	private static final String COUPON_FORMAT_PROPERTIES = "format.decimal.coupon";

	/**
	 * Upper bounds used by preSubmitValidate and quoted in the max-limit messages built by
	 * initControl; MAX_PRICE is in percent and caps both the override price and the yield at 999.
	 */
	private static final BigDecimal MAX_AMOUNT_UNIT = new BigDecimal("99999999999999999999.99");
	private static final BigDecimal MAX_PRICE = new BigDecimal("999");

	/**
	 * Built once per composer; getArgs parses label texts back with the same formatter that
	 * calculateAll used to write them, so each write/parse pair must keep using the same pattern.
	 */
	private final NumberFormat couponFormat = new DecimalFormat(ResourceHelper.getFiResource(COUPON_FORMAT_PROPERTIES));
	private final NumberFormat numberFormatInteger = new DecimalFormat(ResourceHelper.getFiResource(INTEGER_FORMAT_PROPERTIES));
	private final NumberFormat numberFormatDecimal = new DecimalFormat(ResourceHelper.getFiResource(NOMINAL_FORMAT_PROPERTIES));
	private final NumberFormat numberFormatPercentage = new DecimalFormat(ResourceHelper.getFiResource(PERCENT_FORMAT_PROPERTIES));

	/**
	 * Pattern comes from FormatterUtil; every date label in this window is written with it.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());

	/**
	 * Root window of this detail, set in doAfterCompose; onClick$hypRemove detaches it from the
	 * page.
	 */
	private Window winTransactionDetail;

	//Variable COMPONENT
	private Label lblSecurityId;
	/**
	 * These component fields are wired by GenericForwardComposer to the page components whose ids
	 * match the field names, so renaming a field needs the same change in the page.
	 */
	private Textbox txtSecurityCode;
	private Decimalbox txtFaceValue;
	private Decimalbox txtAdministrationFee;
	private Decimalbox txtCustodianFee;
	private Label lblCustodianFeeAmount;
	private Listbox cmbSettlementAccount;
	private Listbox cmbSourceFund;
	private Textbox txtBankTransferName;
	private Label lblBranchId;
	private Label errBranchCode;
	private Label lblInvestmentAccountCurrencyValue;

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
	private Label lblProceed;
	private Label lblAccruedInterest;
	private Label lblAccruedDays;
	private Label lblTotalProceed;

	private Label lblCustodianFeeRate;

	private Row rowYtc;
	private Row rowDateToCall;
	private Row rowCallDate;
	private Label lblCallDate;
	private Label lblYtc;
	private Label lblDateToCall;

	private Radiogroup rgrPrice;
	private Radio rdoNormalPrice;
	private Radio rdoOverridePrice;
	private Decimalbox dcbOverridePrice;
	private Textbox txtNote;

	private Label errSecurityCode;
	private Label errSettlementAccount;
	private Label errSourceOfFund;
	private Label errBankTransferName;
	private Label errFaceValueEmpty;
	private Label errFaceValueNegative;
	private Label errFaceValueMaxLimit;
	private Label errPriceMaxLimit;
	private Label errPriceEmpty;
	private Label errPriceNegative;
	private Label lblFeeStructureId;

	private Listbox cmbCustody;
	private Listbox cmbCounterParty;
	private Label lblBankTransferMandatory;

	/**
	 * Custodian fee rate as a fraction of face value; starts at zero so the custodian fee in
	 * calculateAll comes out as zero before calculateFee has run.
	 */
	private BigDecimal globalCustodianFeeRate = BigDecimal.ZERO;

	//global variable
	private BigDecimal globalNormalPrice;
	/**
	 * Buy price as a fraction of face value, e.g. 0.985 for 98.5%; the price table, the call
	 * price, calculateFee, the override box and the normal-price radio each overwrite it, and
	 * calculateAll reads it in price-to-YTM mode.
	 */
	private BigDecimal globalBuyPrice;
	/**
	 * Call option price; holds a value only while the call option is active for the current
	 * settlement date, otherwise null.
	 */
	private BigDecimal globalCallPrice;
	/**
	 * Buying fee rate as a fraction from the matching fee tier, or zero when no tier matches; null
	 * until calculateFee first runs.
	 */
	private BigDecimal globalFeeRate;

	private Date globalMaturityDate;

	/**
	 * Coupon rate in force today for a floating bond, the product rate for a fixed bond, zero for
	 * a non-coupon instrument; calculateAll passes it only to the yield-to-call calculation.
	 */
	private BigDecimal globalCouponRate = BigDecimal.ZERO;
	private Product globalProduct;
	private Date globalLastCouponDate;
	private Date globalNextCouponDate;
	/**
	 * Written as a side effect of getSettlementDate; the call-option check, accrued interest,
	 * yield to call and yield to price all read it.
	 */
	private Date globalSettlementDate;

	/**
	 * Call option date; non-null only while the yield-to-call rows are visible.
	 */
	private Date globalCallDate;

	/**
	 * For dealership products, the window time picked in doAfterSelectProduct; passed to the
	 * parent as "windowTime".
	 */
	private Date globalWindowTime;

	//validation
	private Label errAdministrationFeeEmpty;
	private Label errAdministrationFeeNegative;
	private Label errAdministrationFeeMaxLimit;

	/*
	 * Price Simulation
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
	 * Code from the FI_BUY_PRICE_METHOD system parameter: INCLUDE_FEE puts the buying fee into the
	 * price, EXCLUDE_FEE keeps the price and charges the fee on the proceeds.
	 */
	private short priceMethod;

	/**
	 * Registers this composer under the "controller" attribute of its window so that code holding
	 * the window can reach it, the same way onClick$hypRemove reaches its parent's composer. The
	 * init calls need the wired components and this.arg, which are ready only after
	 * super.doAfterCompose.
	 */
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		comp.setAttribute("controller", this, false);
		this.winTransactionDetail = (Window) comp;

		initControl();
		initTransaction();

		initPriceMethod();

	}

	/**
	 * Reads the price-method parameter and shows the buying-fee row only when the fee is charged
	 * separately. A failed lookup or parse is only logged; priceMethod then keeps its prior value
	 * and the row stays as the page declares it.
	 */
	private void initPriceMethod(){

		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		try {
			SysParam sys = refEngine.getSysParamById(SysParamId.FI_BUY_PRICE_METHOD);
			// Short.valueOf throws NumberFormatException on a non-numeric value; the catch below
			// handles it.
			priceMethod = Short.valueOf(sys.getParamValue());
			if (priceMethod == PriceMethod.INCLUDE_FEE.getCode()){
				rowBuyingFee.setVisible(false);
			}else if (priceMethod == PriceMethod.EXCLUDE_FEE.getCode()){
				rowBuyingFee.setVisible(true);
			}
		}catch (Exception ex){
			log.error(ex.getMessage(), ex);
		}
		log.debug("price method: "+priceMethod);



	}

	/**
	 * Gives each Decimalbox the same pattern as its Java formatter, and fills the max-limit error
	 * labels now, because the limits are constants and never change while the window is open.
	 */
	private void initControl(){
		txtFaceValue.setFormat(ResourceHelper.getFiResource(NOMINAL_FORMAT_PROPERTIES));
		dcbOverridePrice.setFormat(ResourceHelper.getFiResource(PERCENT_FORMAT_PROPERTIES));
		dcbYtm.setFormat(ResourceHelper.getFiResource(COUPON_FORMAT_PROPERTIES));
		txtAdministrationFee.setFormat(ResourceHelper.getFiResource(NOMINAL_FORMAT_PROPERTIES));
		txtCustodianFee.setFormat(ResourceHelper.getFiResource(PERCENT_FORMAT_PROPERTIES));
		errFaceValueMaxLimit.setValue(CommonFns.getLabel("msg.common.fieldmaxlimitexceeded", new Object[]{MAX_AMOUNT_UNIT}));
		errPriceMaxLimit.setValue(CommonFns.getLabel("msg.common.fieldmaxlimitexceeded", new Object[]{MAX_PRICE}));
		errYtmMaxLimit.setValue(CommonFns.getLabel("msg.common.fieldmaxlimitexceeded", new Object[]{MAX_PRICE}));
		errAdministrationFeeMaxLimit.setValue(CommonFns.getLabel("msg.common.fieldmaxlimitexceeded", new Object[]{MAX_AMOUNT_UNIT}));
	}

	/**
	 * Needs "customer" and "lblInvestmentAccountCurrency" in the creation arguments; only accounts
	 * of that customer in that currency are offered for settlement.
	 */
	private void initTransaction() throws DraritorException{
		this.getLookupCategoryListbox(LookupCategory.TRX_SOURCE_OF_FUNDS, cmbSourceFund);
		this.getLookupCustody();
		this.getLookupCounterParty();

		Customer customer = (Customer) this.arg.get("customer");
		UUID customerId = customer.getCustomerId();
		String currencyCode = (String) this.arg.get("lblInvestmentAccountCurrency");
		this.renderSettlementAccount(cmbSettlementAccount, customerId, currencyCode);

		/*
		 * Price simulation
		 */

		priceToYtm = new Radio();
		priceToYtm.setLabel(CommonFns.getLabel(SimulationType.PRICETOYTM.getValue()));
		priceToYtm.setParent(rgrSimulationType);


		// Price-to-YTM is the starting mode, so the price drives the yield until the user
		// switches.
		priceToYtm.setSelected(true);

		ytmToPrice = new Radio();
		ytmToPrice.setLabel(CommonFns.getLabel(SimulationType.YTMTOPRICE.getValue()));
		ytmToPrice.setParent(rgrSimulationType);


	}

	/**
	 * Adds one item per custodian, with the custody id as value and the full name as label;
	 * getArgs ignores a selection at index 0, so the first item of the list is never reported.
	 */
	private void getLookupCustody() throws DraritorException{
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		List<Custodian> custodians = refEngine.getCustodians();
		if(custodians != null){
			for(Custodian custodian : custodians){
				Listitem listitem = new Listitem();
				listitem.setValue(custodian.getCustodyId());
				listitem.setLabel(custodian.getFullName());
				listitem.setParent(cmbCustody);

			}
		}
	}

	/**
	 * Same pattern as getLookupCustody, using counterparty id and name; a null list leaves the
	 * listbox with only what the page declares.
	 */
	private void getLookupCounterParty() throws DraritorException{
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("FIReferenceLookupEngine");
		List<CounterParty> counterParties = fiReferenceLookupEngine.listCounterParty();
		if(counterParties != null){
			for(CounterParty counterParty : counterParties){
				Listitem listitem = new Listitem();
				listitem.setValue(counterParty.getCounterPartyId());
				listitem.setLabel(counterParty.getCounterPartyName());
				listitem.setParent(cmbCounterParty);
			}
		}
	}

	/**
	 * Collects this detail's inputs and computed figures into a map for the parent. Needs a
	 * selected product, because globalProduct and globalBuyPrice are dereferenced. Formatted
	 * labels are parsed back into numbers, and optional keys appear only when their source is set.
	 * Example: with the override radio on, 98.50 in the box and globalBuyPrice 0.985, "lblPrice"
	 * is 98.50 and "isOverride" is false.
	 */
	public Map<String, Object> getArgs(){
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("lblSecurityId", lblSecurityId.getValue());
		// The fee structure id is present only when calculateFee found a buying-fee tier.
		if(lblFeeStructureId.getValue() != null && lblFeeStructureId.getValue().length() > 0){
			args.put("lblFeeStructureId", lblFeeStructureId.getValue());
		}
		args.put("txtSecurityCode", txtSecurityCode.getValue());

		args.put("lblSecurityName", lblSecurityName.getValue());
		args.put("lblCurrency", lblCurrency.getValue());

		args.put("lblIssuedDate", lblIssuedDate.getValue());

		args.put("lblMaturityDate", lblMaturityDate.getValue());
		args.put("maturityDate", globalMaturityDate);
		args.put("lblLastCouponDate", lblLastCouponDate.getValue());
		args.put("lblLastCouponDateValue", globalLastCouponDate);
		args.put("lblNextCouponDate", lblNextCouponDate.getValue());
		args.put("lblNextCouponDateValue", globalNextCouponDate);

		args.put("lblCouponRate", lblCouponRate.getValue());
		args.put("lblCouponRateValue", globalCouponRate);
		args.put("lblCouponFrequency", lblCouponFrequency.getValue());
		args.put("lblCouponType", lblCouponType.getValue());

		args.put("lblIssuer", lblIssuer.getValue());
		args.put("lblRating", lblRating.getValue());
		args.put("lblBasisType", lblBasisType.getValue());

		args.put("lblSettlementDate", lblSettlementDate.getValue());
		args.put("lblSettlementDateValue", globalSettlementDate);

		// Each list contributes a label and a value only when an item with a value is selected
		// past index 0; otherwise both keys are absent from the map.
		if(cmbSettlementAccount.getSelectedItem() != null && cmbSettlementAccount.getSelectedItem().getValue() != null
				&& cmbSettlementAccount.getSelectedIndex() > 0){
			args.put("cmbSettlementAccount", cmbSettlementAccount.getSelectedItem().getLabel());
			args.put("cmbSettlementAccountValue", cmbSettlementAccount.getSelectedItem()
					.getValue());
		}
		if(cmbSourceFund.getSelectedItem() != null && cmbSourceFund.getSelectedItem().getValue() != null
				&& cmbSourceFund.getSelectedIndex() > 0){
			args.put("cmbSourceFund", cmbSourceFund.getSelectedItem().getLabel());
			args.put("cmbSourceFundValue", cmbSourceFund.getSelectedItem().getValue());
		}
		if(cmbCounterParty.getSelectedItem() != null && cmbCounterParty.getSelectedItem().getValue() != null
				&& cmbCounterParty.getSelectedIndex() > 0){
			args.put("cmbCounterParty", cmbCounterParty.getSelectedItem().getLabel());
			args.put("cmbCounterPartyValue", cmbCounterParty.getSelectedItem()
					.getValue());
		}
		if(cmbCustody.getSelectedItem() != null && cmbCustody.getSelectedItem().getValue() != null
				&& cmbCustody.getSelectedIndex() > 0){
			args.put("cmbCustody", cmbCustody.getSelectedItem().getLabel());
			args.put("cmbCustodyValue", cmbCustody.getSelectedItem().getValue());
		}

		args.put("lblBankTransferName", txtBankTransferName.getValue());

		if(txtFaceValue.getValue() != null){
			args.put("txtFaceValue", txtFaceValue.getValue());
		}


		try{
			// The normal-price radio keeps an unformatted percent string as its value, and the
			// percent formatter turns it back into a Number.
			if(rdoNormalPrice.isChecked()){
				args.put("lblPrice", numberFormatPercentage.parse(rdoNormalPrice.getValue()));
				args.put("isOverride", false);
			}else{
				args.put("lblPrice", dcbOverridePrice.getValue());

				// isOverride compares the box percent, converted to a fraction, with
				// globalBuyPrice using compareTo, which ignores scale, so 0.9850 and 0.985 count
				// as equal and give false.
				if(dcbOverridePrice.getValue().divide(BondsConstant.ONE_HUNDREDS).compareTo(globalBuyPrice) != 0){
					args.put("isOverride", true);
				} else{
					args.put("isOverride", false);
				}
			}

			args.put("priceMethod", priceMethod);

			// Under INCLUDE_FEE the fee is already inside the price, so a zero fee is passed to
			// avoid charging it twice.
			if (priceMethod == PriceMethod.INCLUDE_FEE.getCode()){
				args.put("lblBuyingFee", BondsConstant.ZERO);
			}else if (priceMethod == PriceMethod.EXCLUDE_FEE.getCode()){
				args.put("lblBuyingFee", globalFeeRate);
			}

			// The numeric code is chosen by radio index to match the order set up in
			// initTransaction.
			args.put("lblSimulationType", rgrSimulationType.getSelectedItem().getLabel());
			if (rgrSimulationType.getSelectedIndex()==0){
				args.put("simulationTypeValue", SimulationType.PRICETOYTM.getCode());
			}else{
				args.put("simulationTypeValue", SimulationType.YTMTOPRICE.getCode());
			}

			// If a label does not hold a number in the formatter's pattern, parse throws
			// ParseException; it is logged, and every key after that point in this block is left
			// out of the map.
			args.put("lblProceed", numberFormatDecimal.parse(lblProceed.getValue()));
			args.put("lblAccruedInterest", numberFormatDecimal.parse(lblAccruedInterest
					.getValue()));
			args.put("lblAccruedDays", numberFormatInteger.parse(lblAccruedDays.getValue()));
			args.put("lblTotalProceed", numberFormatDecimal.parse(lblTotalProceed.getValue()));
			args.put("lblYtm", dcbYtm.getValue());
			args.put("lblCustodianFeeRate", globalCustodianFeeRate);
			args.put("lblCustodianFeeAmount", numberFormatDecimal.parse(lblCustodianFeeAmount
					.getValue()));
			// Call-related keys are added only while the yield-to-call row is visible, so the
			// parent sees them only for an active call option.
			if(rowYtc.isVisible()){
				args.put("lblDateToCall", numberFormatInteger.parse(lblDateToCall.getValue()));
				args.put("callDate", globalCallDate);
				args.put("callPrice", globalCallPrice);
				args.put("lblCallDate", lblCallDate.getValue());
				args.put("lblCallDateValue", globalCallDate);
				args.put("lblYtc", couponFormat.parse(lblYtc.getValue()));
			}
		}
		catch(ParseException pe){
			log.error(pe.getMessage(), pe);
		}
		// Rebuilds the buy price exactly as calculateAll does, so "finalPrice" matches the price
		// used for the displayed proceeds; in YTM-to-price mode it comes from the override box.
		BigDecimal localBuyPrice = rgrSimulationType.getSelectedIndex()==0?
				globalBuyPrice.multiply(BondsConstant.ONE_HUNDREDS):dcbOverridePrice.getValue();

		// Rounding goes through the percent pattern, and any decimal comma becomes a point so the
		// BigDecimal constructor accepts the text; e.g. "98,50" becomes "98.50" and then 0.985.
		String roundedBuyPrice = numberFormatPercentage.format(localBuyPrice).replace(',', '.');

		if (priceMethod == PriceMethod.INCLUDE_FEE.getCode()){
			localBuyPrice =  new BigDecimal(roundedBuyPrice).divide(BondsConstant.ONE_HUNDREDS);
		}else if (priceMethod == PriceMethod.EXCLUDE_FEE.getCode()){
			localBuyPrice = new BigDecimal(roundedBuyPrice).divide(BondsConstant.ONE_HUNDREDS);
		}

		args.put("normalPrice", globalNormalPrice);
		args.put("finalPrice", localBuyPrice);
		args.put("originalFeeRate",globalFeeRate);
		// The difference between final and normal price; e.g. 0.985 - 0.980 = 0.005. Under
		// INCLUDE_FEE this equals the rounded buying fee that calculateFee added.
		args.put("newFeeRate",localBuyPrice.subtract(globalNormalPrice));

		args.put("txtAdministrationFee", txtAdministrationFee.getValue());
		args.put("txtCustodianFee", txtCustodianFee.getValue());
		args.put("txtNote", txtNote.getValue());
		args.put("product", globalProduct);
		args.put("trxCurrency", globalProduct.getCurrency());
		args.put("windowTime", globalWindowTime);

		return args;
	}

	/**
	 * Runs every check without stopping at the first failure, so all error labels show at once,
	 * and returns false if any check fails.
	 */
	public boolean preSubmitValidate(){
		boolean check = true;
		if(ComponentValidation.isEmptyTextbox(txtSecurityCode, errSecurityCode)){
			check = false;
		}
		if(ComponentValidation.isEmptyCombobox(cmbSettlementAccount, errSettlementAccount)){
			check = false;
		}
		if(ComponentValidation.isEmptyCombobox(cmbSourceFund, errSourceOfFund)){
			check = false;
		} else{
			// The bank transfer name is required only when the selected source of fund's label
			// equals the TRF description; the rule compares display text, not ids.
			errBankTransferName.setVisible(false);
			if(cmbSourceFund.getSelectedItem().getLabel()
					.equals(SourceOfFund.TRF.getDescription())){
				if(ComponentValidation.isEmptyTextbox(txtBankTransferName, errBankTransferName)){
					check = false;
				}
			}
		}
		// Hides the three messages first so a message from an earlier failed attempt disappears;
		// the else-if chain then shows at most one of empty, below 1 or above the limit.
		errFaceValueEmpty.setVisible(false);
		errFaceValueNegative.setVisible(false);
		errFaceValueMaxLimit.setVisible(false);
		if(ComponentValidation.isEmptyDecimalbox(txtFaceValue, errFaceValueEmpty)){
			check = false;
		} else if(ComponentValidation.isInvalidMinNumber(txtFaceValue, BigDecimal.ONE,
				errFaceValueNegative)){
			check = false;
		} else if(ComponentValidation.isInvalidMaxNumber(txtFaceValue, MAX_AMOUNT_UNIT,
				errFaceValueMaxLimit)){
			check = false;
		}

		errPriceEmpty.setVisible(false);
		errPriceNegative.setVisible(false);
		errPriceMaxLimit.setVisible(false);
		// The override price is checked only when the second price radio is chosen; it must lie
		// between 1 and 999 percent.
		if(rgrPrice.getSelectedIndex() == 1){
			if(ComponentValidation.isEmptyDecimalbox(dcbOverridePrice, errPriceEmpty)){
				check = false;
			} else if(ComponentValidation.isInvalidMinNumber(dcbOverridePrice, BigDecimal.ONE,
					errPriceNegative)){
				check = false;
			} else if(ComponentValidation.isInvalidMaxNumber(dcbOverridePrice, MAX_PRICE,
					errPriceMaxLimit)){
				check = false;
			}
		}

		// The yield is checked only in YTM-to-price mode and may be zero, since it is tested with
		// isLessThan zero rather than a minimum of one like the price.
		if(rgrSimulationType.getSelectedIndex() == 1){
			if(ComponentValidation.isEmptyDecimalbox(dcbYtm, errYtmEmpty)){
				check = false;
			} else if(ComponentValidation.isLessThan(dcbYtm, BigDecimal.ZERO,
					errYtmNegative)){
				check = false;
			} else if(ComponentValidation.isInvalidMaxNumber(dcbYtm, MAX_PRICE,
					errYtmMaxLimit)){
				check = false;
			}
		} else{
			errYtmEmpty.setVisible(false);
			errYtmNegative.setVisible(false);
			errYtmMaxLimit.setVisible(false);
		}

		errAdministrationFeeEmpty.setVisible(false);
		errAdministrationFeeNegative.setVisible(false);
		errAdministrationFeeMaxLimit.setVisible(false);
		// The administration fee is mandatory but may be zero, unlike the face value, which must
		// be at least one.
		if(ComponentValidation.isEmptyDecimalbox(txtAdministrationFee, errAdministrationFeeEmpty)){
			check = false;
		} else if(ComponentValidation.isInvalidMinNumber(txtAdministrationFee, BigDecimal.ZERO,
				errAdministrationFeeNegative)){
			check = false;
		} else if(ComponentValidation.isInvalidMaxNumber(txtAdministrationFee, MAX_AMOUNT_UNIT,
				errAdministrationFeeMaxLimit)){
			check = false;
		}

		return check;
	}

	/**
	 * Finds the parent composer through the "controller" attribute of this window's ID-space
	 * owner, removes this window from its detail list, and then detaches it, so the parent stops
	 * collecting this detail and it also leaves the page.
	 */
	public void onClick$hypRemove(){
		Component parent = (Component) winTransactionDetail.getParent().getSpaceOwner();
		FIBuyCreateComposer composer = (FIBuyCreateComposer) parent.getAttribute("controller");
		composer.getTransactionDetails().remove(winTransactionDetail);
		winTransactionDetail.setParent(null);
	}

	/**
	 * A branch must be present before a product search; otherwise the branch error is shown and
	 * scrolled into view.
	 */
	private boolean preSecuritySearchValidate(){
		if(ComponentValidation.isEmptyLabel(lblBranchId, errBranchCode)){
			Clients.scrollIntoView(errBranchCode);
			return false;
		}
		return true;
	}

	/**
	 * Opens the product search popup as a child of this window, passing the account, currency,
	 * branch, BUY type and this composer as "caller". Exceptions from doModal are logged at info
	 * level only.
	 */
	public void onClick$btnSearchSecurityCode() throws DraritorException{
		if(preSecuritySearchValidate()){
			log.debug("onClick$btnSearchSecurityCode");
			Map<String, Object> args = new HashMap<String, Object>();
			Product product = new Product();
			InvestmentAccountExt investmentAccountExt = (InvestmentAccountExt) this.arg.get("investmentAccountExt");
			args.put("invAccountID",investmentAccountExt.getInvAccountId());
			args.put("object", product);
			args.put("investmentAccountNo", this.arg.get("lblInvestmentAccountNo"));
			args.put("investmentAccountCurrency", lblInvestmentAccountCurrencyValue.getValue());
			args.put("TrxType", TrxType.BUY);
			args.put("branchId", lblBranchId.getValue());
			args.put("caller", this);
			args.put("customer", this.arg.get("customer"));
			Component c = Executions.createComponents(ResourceHelper.getFiResource("zul.fiTransactionSearchProductPopup"),
					winTransactionDetail, args);
			try{
				((Window) c).doModal();
			}catch(Exception ex){
				log.info(ex.getMessage(), ex);
			}
		}
	}

	/**
	 * Ignores a null product or one without an id. Otherwise it fills the product labels, then
	 * computes the settlement date, which the coupon-date lookups and the call check need, then
	 * loads the price and applies any active call option. Last it finds the booking window and
	 * runs calculateFee before calculateAll.
	 */
	@Override
	public void doAfterSelectProduct(Product product) throws DraritorException{
		if(product != null && product.getProductId() != null){
			globalProduct = product;
			this.lblSecurityId.setValue(product.getProductId().toString());
			if(product.getProductCode() != null){
				this.txtSecurityCode.setValue(product.getProductCode());
			}
			if(product.getProductName() != null){
				this.lblSecurityName.setValue(product.getProductName());
			}

			Currency currency = getCurrency(product.getCurrency());
			if(currency != null){
				this.lblCurrency.setValue(currency.getCurrencyName());
			}

			if(product.getIssuedDate() != null){
				this.lblIssuedDate.setValue(sdf.format(product.getIssuedDate()));
			}

			if(product.getMaturityDate() != null){
				globalMaturityDate = product.getMaturityDate();
				this.lblMaturityDate.setValue(sdf.format(globalMaturityDate));
			}

			// Coupon rate for calculations: the product rate when fixed, a rate looked up for
			// today when not fixed, zero for a non-coupon instrument. The label below always shows
			// the product's own rate times ONE_HUNDREDS, not this value.
			if(product.getInstrumentType().shortValue() == InstrumentType.COUPON.getCode()){
				if(product.getCouponType().shortValue() == CouponType.FIXED.getCode()){
					globalCouponRate = product.getCouponRate();
				} else{
					FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper
							.getApplicationContext().getBean("FIReferenceLookupEngine");
					globalCouponRate = fiReferenceLookupEngine.getCouponByProductIdAndDate(
							product.getProductId(), getTransactionDate());
				}
			} else{
				globalCouponRate = BigDecimal.ZERO;
			}
			this.lblCouponRate.setValue(couponFormat.format(product.getCouponRate()
					.multiply(BondsConstant.ONE_HUNDREDS)));
			if(product.getCouponFrequency() != null){
				this.lblCouponFrequency.setValue(getCouponFrequencyString(product
						.getCouponFrequency()));
			}
			if(product.getCouponType() != null){
				this.lblCouponType.setValue(CouponType.fromInt(product.getCouponType().shortValue())
						.getValue());
			}
			BondIssuer bondIssuer = getBondIssuer(product.getBondIssuerId());
			if(bondIssuer != null){
				this.lblIssuer.setValue(bondIssuer.getBondIssuerName());
			}
			if(product.getRating() != null){
				this.lblRating.setValue(product.getRating());
			}
			if(product.getBasisType() != null){
				this.lblBasisType.setValue(getBasisTypeValue(product.getBasisType()));
			}

			log.debug("getSettlementPeriod : " + product.getSettlementPeriod());

			// Also sets globalSettlementDate, which the call-option check further down reads.
			Date settlementDate = getSettlementDate(product.getSettlementPeriod(), product.getProductType());
			if(product.getSettlementPeriod() != null){
				this.lblSettlementDate.setValue(sdf.format(settlementDate));
			}
			// The last coupon on or before settlement comes from the lookup engine; for a coupon
			// bond with no earlier coupon the issue date stands in, so accrued interest runs from
			// issue.
			Date lastCouponDate = this.getProductLastCouponDate(product.getProductId(), settlementDate);
			if(lastCouponDate != null){
				this.lblLastCouponDate.setValue(sdf.format(lastCouponDate));
				globalLastCouponDate = lastCouponDate;
			} else{
				if(product.getInstrumentType().shortValue() == InstrumentType.COUPON.getCode()){
					if(product.getIssuedDate() != null){
						this.lblLastCouponDate.setValue(sdf.format(product.getIssuedDate()));
						globalLastCouponDate = product.getIssuedDate();
					}
				}
			}
			Date nextCouponDate = this.getProductNextCouponDate(product.getProductId(),
					settlementDate);
			if(nextCouponDate != null){
				this.lblNextCouponDate.setValue(sdf.format(nextCouponDate));
				globalNextCouponDate = nextCouponDate;
			}

			UUID customerId = (UUID) this.arg.get("customerId");
			log.debug("customerId : " + customerId);
			String currencyCode = product.getCurrency();
			log.debug("currencyCode : " + currencyCode);
			// Today's table price sets both the normal and the buy price; when no price is found,
			// both keep whatever they held before.
			Price price = this.getPrice(product.getProductId(), getTransactionDate());
			if(price != null){
				log.debug("price : " + price.getBuyPrice());
				globalBuyPrice = price.getBuyPrice();
				globalNormalPrice = price.getBuyPrice();
			}

			// Clears the result labels so figures from the previous product do not linger while
			// calculateAll is skipped for lack of inputs.
			lblProceed.setValue(null);
			lblAccruedInterest.setValue(null);
			lblAccruedDays.setValue(null);
			lblTotalProceed.setValue(null);

			lblYtc.setValue(null);

			// A call option counts only when settlement falls before the call date; then the call
			// price replaces both the normal and the buy price, so proceeds and yields are based
			// on it. Otherwise the call rows are hidden and the call fields cleared.
			if(globalProduct.getCallOptionFlag().shortValue() == BooleanStatus.Yes.getCode()){
				if(globalSettlementDate.compareTo(product.getCallOptionDate()) < 0){
					rowYtc.setVisible(true);
					rowDateToCall.setVisible(true);
					rowCallDate.setVisible(true);
					globalCallDate = product.getCallOptionDate();
					globalCallPrice = product.getCallOptionPrice();
					globalBuyPrice = product.getCallOptionPrice();
					globalNormalPrice = product.getCallOptionPrice();
				} else{
					rowYtc.setVisible(false);
					rowDateToCall.setVisible(false);
					rowCallDate.setVisible(false);
					globalCallDate = null;
					globalCallPrice = null;
				}
			} else{
				rowYtc.setVisible(false);
				rowDateToCall.setVisible(false);
				rowCallDate.setVisible(false);
				globalCallDate = null;
				globalCallPrice = null;
			}

			// The label shows the formatted percent, while the value keeps the full-precision
			// percent text that onClick$rdoNormalPrice and getArgs parse.
			rdoNormalPrice.setLabel(numberFormatPercentage.format(globalNormalPrice
					.multiply(BondsConstant.ONE_HUNDREDS)));
			rdoNormalPrice.setValue(globalNormalPrice.multiply(BondsConstant.ONE_HUNDREDS)
					.toString());
			rdoNormalPrice.setSelected(true);
			// The override box mirrors the normal price only in price-to-YTM mode; in YTM-to-price
			// mode it holds the price computed from the yield.
			if (rgrSimulationType.getSelectedIndex()==0){
				dcbOverridePrice.setValue(globalNormalPrice.multiply(BondsConstant.ONE_HUNDREDS)
						.toString());
			}


			// For dealership products, takes the first booking window, in list order, for which
			// DateUtil.isAfterTime holds between now and the window time.
			if (product.getBookingMethod().shortValue() == BookingMethod.DEALERSHIP.getCode()){
				TransactionEngine transactionEngine = (TransactionEngine) ContextHelper
						.getApplicationContext().getBean("FITransactionEngine");
				List<BookingWindow> listOfBookingWindow = transactionEngine.selectBookingWindowByProductId(product.getProductId());
				int sizeOfListOfBookingWindow = listOfBookingWindow.size();

				if (sizeOfListOfBookingWindow > 0){
					Date transactionTime = new Date();

					for (int i=0;i<sizeOfListOfBookingWindow;i++){
						if (DateUtil.isAfterTime(transactionTime, listOfBookingWindow.get(i).getWindowTime())){
							globalWindowTime = listOfBookingWindow.get(i).getWindowTime();
							break;
						}
					}
				}
			}
			// calculateFee must run first: it sets globalFeeRate and the fee-adjusted
			// globalBuyPrice that calculateAll uses.
			calculateFee();
			calculateAll();
		}
	}

	/**
	 * Fee tiers depend on the face value, so the fee rates are looked up again before the totals
	 * are recomputed.
	 */
	public void onChange$txtFaceValue() throws DraritorException{
		calculateFee();
		calculateAll();
	}

	/**
	 * The administration fee enters only the totals, so there is no fee lookup here.
	 */
	public void onChange$txtAdministrationFee() throws DraritorException{
		calculateAll();
	}

	public void onChange$txtCustodianFee() throws DraritorException{
		calculateAll();
	}

	/**
	 * The box holds a percent; dividing by ONE_HUNDREDS stores it as a fraction. An emptied box
	 * leaves the previous price and figures in place.
	 */
	public void onChange$dcbOverridePrice() throws DraritorException{

		if(dcbOverridePrice.getValue() != null){
			globalBuyPrice	= dcbOverridePrice.getValue().divide(BondsConstant.ONE_HUNDREDS);
			calculateAll();
		}
	}

	/**
	 * Looks up today's buying-fee and custodian-fee tiers for the product and face value. A lookup
	 * failure is logged and any tier not fetched counts as absent, i.e. zero. It then derives
	 * globalBuyPrice from globalNormalPrice: with a normal price of 0.98 and a fee of 0.005,
	 * INCLUDE_FEE gives 0.985 and EXCLUDE_FEE keeps 0.98 while showing a 0.50 fee.
	 */
	private void calculateFee(){
		if (globalProduct!=null && txtFaceValue.getValue()!=null){
			FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper
					.getApplicationContext().getBean("FIReferenceLookupEngine");
			FeeTierExt feeTier = null;
			FeeTierExt feeTierCustody = null;
			try {
				Date transactionDate = getTransactionDate();
				feeTier = fiReferenceLookupEngine.getProductFeeRate(globalProduct.getProductId(), txtFaceValue.getValue(), transactionDate, FeeType.BUYING_FEE.getCode());
				feeTierCustody = fiReferenceLookupEngine.getProductFeeRate(
						globalProduct.getProductId(), txtFaceValue.getValue(),
						transactionDate, FeeType.CUST_FEE.getCode());
			} catch (DraritorException e) {
				log.error(e.getMessage(), e);
			}
			if(feeTierCustody != null){
				lblCustodianFeeRate.setValue(numberFormatPercentage.format(feeTierCustody
						.getFeeRate().multiply(BondsConstant.ONE_HUNDREDS)));
				globalCustodianFeeRate = feeTierCustody.getFeeRate();
			} else{
				lblCustodianFeeRate.setValue(numberFormatPercentage.format(BigDecimal.ZERO));
				globalCustodianFeeRate = BigDecimal.ZERO;
			}
			if (feeTier!=null){
				lblFeeStructureId.setValue(feeTier.getFeeStructureId().toString());
				globalFeeRate = feeTier.getFeeRate();
				log.info("globalFeeRate : " + globalFeeRate);
				log.info("globalbuyprice : " + globalBuyPrice);
			}else{
				lblFeeStructureId.setValue(null);
				globalFeeRate = BondsConstant.ZERO;
			}

			if (priceMethod == PriceMethod.INCLUDE_FEE.getCode()){

				// Always starts from globalNormalPrice, not the current buy price, so repeated
				// calls never add the fee twice.
				globalBuyPrice = globalNormalPrice.add(globalFeeRate);
				lblBuyingFee.setValue(numberFormatPercentage.format(BondsConstant.ZERO));

			}else if (priceMethod == PriceMethod.EXCLUDE_FEE.getCode()){
				globalBuyPrice = globalNormalPrice;
				lblBuyingFee.setValue(numberFormatPercentage.format(globalFeeRate.multiply(BondsConstant.ONE_HUNDREDS)));
			}

			rdoNormalPrice.setLabel(numberFormatPercentage.format(globalBuyPrice.multiply(BondsConstant.ONE_HUNDREDS)));
			rdoNormalPrice.setValue(globalBuyPrice.multiply(BondsConstant.ONE_HUNDREDS).toString());

			// Only in price-to-YTM mode is the override box reset to the fee-adjusted price; in
			// YTM-to-price mode the box keeps the price computed from the yield.
			if (rgrSimulationType.getSelectedIndex()==0){
				dcbOverridePrice.setValue(globalBuyPrice.multiply(BondsConstant.ONE_HUNDREDS));
			}

			log.info(lblFeeStructureId.getValue());
		}
	}

	/**
	 * Does nothing until a product, a face value and a buy price all exist. Otherwise it computes
	 * proceeds, accrued days and interest, fees and total, then either the yields from the price
	 * or the price from the yield, and writes every result label.
	 */
	private void calculateAll() throws DraritorException{
		if (globalProduct!=null && txtFaceValue.getValue()!=null && globalBuyPrice!=null){
			log.debug("calculate FI - Buy");
			// Price-to-YTM mode works from globalBuyPrice, while YTM-to-price mode uses the
			// override box, whose value was computed from the entered yield.
			BigDecimal localBuyPrice = rgrSimulationType.getSelectedIndex()==0?
					globalBuyPrice.multiply(BondsConstant.ONE_HUNDREDS):dcbOverridePrice.getValue();

			String roundedBuyPrice = numberFormatPercentage.format(localBuyPrice).replace(',', '.');

			// Turn the rounded percent back into a fraction, e.g. "98.50" gives 0.985. In
			// INCLUDE_FEE mode that price already carries globalFeeRate (calculateFee added it).
			if (priceMethod == PriceMethod.INCLUDE_FEE.getCode()){
				localBuyPrice =  new BigDecimal(roundedBuyPrice).divide(BondsConstant.ONE_HUNDREDS);
			}else if (priceMethod == PriceMethod.EXCLUDE_FEE.getCode()){
				localBuyPrice = new BigDecimal(roundedBuyPrice).divide(BondsConstant.ONE_HUNDREDS);
			}

			// Proceeds come from CalculationUtil using the face value and the rounded price as a
			// fraction; a null input gives zero.
			BigDecimal proceed = calculateProceed(txtFaceValue.getValue(), localBuyPrice);

			log.debug("proceed : " + proceed);

			// Recomputed from today on each call, which also refreshes globalSettlementDate.
			Date settlementDate = getSettlementDate(globalProduct.getSettlementPeriod(), globalProduct.getProductType());
			log.debug("settlementDate : " + settlementDate);

			BasisType basis = getBasisType(globalProduct.getBasisType());
			log.debug("basis : " + basis);

			CouponFrequency couponFrequency = null;
			if(globalProduct.getCouponFrequency() != null){
				couponFrequency = CouponFrequency
						.fromInt(globalProduct.getCouponFrequency().shortValue());
				log.debug("couponFrequency : " + couponFrequency);
			}

			// Accrued days are counted only for coupon instruments, and they stay zero when the
			// last coupon date, basis or frequency is missing.
			long accruedDays = 0;
			if(globalProduct.getInstrumentType().shortValue() == InstrumentType.COUPON.getCode()){
				accruedDays = calculateAccruedDays(settlementDate, globalLastCouponDate, basis, couponFrequency);
			}
			log.debug("accruedDays : " + accruedDays);

			BigDecimal amountPerUnit = globalProduct.getAmountPerUnit();

			log.debug("amountPerUnit : " + amountPerUnit);
			long tenor = 0;
			BigDecimal accruedInterest = BigDecimal.ZERO;
			if(globalProduct.getInstrumentType().shortValue() == InstrumentType.COUPON.getCode()){
				// The tenor is the coupon period from last to next coupon date, measured by
				// calculateTenor under the product basis, and it is passed along as the period
				// length for accrued interest.
				tenor = CalculationUtil.calculateTenor(globalLastCouponDate, globalNextCouponDate, basis,couponFrequency);
				accruedInterest = calculateAccruedInterest(txtFaceValue
						.getValue(), amountPerUnit, globalProduct.getCouponRate(),
						couponFrequency, basis, accruedDays, tenor, 
						AccruedCalculationType.fromInt(globalProduct.getAccruedCalculationType().shortValue()),
						globalProduct.getProductTypeName(), globalProduct.getCurrency());
			}
			log.debug("accruedInterest : " + accruedInterest);

			// The custodian fee is face value times its rate and is only displayed; it is not
			// added to the total. The total fee is the administration fee, plus under EXCLUDE_FEE
			// the buying fee on proceeds: with proceeds of 980,000 and a rate of 0.005, 4,900 is
			// added.
			BigDecimal admFee = BigDecimal.ZERO;
			BigDecimal custodianFee = BigDecimal.ZERO;
			if(globalCustodianFeeRate != null){
				custodianFee = globalCustodianFeeRate.multiply(txtFaceValue.getValue());
			}
			if(txtAdministrationFee.getValue() != null){
				admFee = txtAdministrationFee.getValue();
			}
			BigDecimal fee = admFee;
			if (priceMethod == PriceMethod.EXCLUDE_FEE.getCode()){
				fee = fee.add(globalFeeRate.multiply(proceed));
			}
			BigDecimal totalProceed = calculateTotalProceedBuy(proceed,
					accruedInterest, fee);
			log.debug("totalProceed : " + totalProceed);
			BigDecimal ytm = BigDecimal.ZERO;
			BigDecimal ytc = BigDecimal.ZERO;
			long dateToCall = 0;
			// Clears any earlier yield error before recomputing, so it shows only when this pass
			// fails.
			errYtmIncorrectCalculation.setVisible(false);

			// In YTM-to-price mode the override box is refilled from the yield, but the proceeds
			// above were computed from the box value read at the start of this call.
			if (rgrSimulationType.getSelectedIndex()==0){

				if(globalProduct.getInstrumentType().shortValue() == InstrumentType.COUPON.getCode()){
					// A failing yield calculation is logged and flagged on the page; the yield
					// then stays zero.
					try{
						ytm = calculateYieldToMaturity(localBuyPrice,
								txtFaceValue.getValue(), settlementDate, globalProduct.getMaturityDate(),
								this.getTransactionDate(), globalProduct.getCouponRate(), basis);
					}catch (Exception ex){
						log.error(ex.getMessage(), ex);
						errYtmIncorrectCalculation.setVisible(true);
					}
					if(rowYtc.isVisible()){
						// Yield to call always uses the Actual/Actual basis and globalCouponRate,
						// whatever the product basis; the days to call run from settlement to call
						// date.
						ytc = CalculationUtil.calculateYieldToCall(localBuyPrice , txtFaceValue.getValue(), globalSettlementDate, globalCallDate, this.getTransactionDate(), globalCouponRate, BasisType.ACTUAL_ACTUAL);
						dateToCall = CalculationUtil.calculateTenor(globalSettlementDate, globalCallDate, BasisType.ACTUAL_ACTUAL, couponFrequency);
					}
				} else{
					// Zero-coupon yield uses the face value, the buy price and the days from
					// settlement to maturity under the product basis.
					ytm = CalculationUtil
							.calculateZeroCouponYieldToMaturity(txtFaceValue.getValue(),
									globalBuyPrice, settlementDate, globalProduct.getMaturityDate(), basis);

					if(rowYtc.isVisible()){
						ytc = CalculationUtil
								.calculateZeroCouponYieldToCall(txtFaceValue.getValue(),
										localBuyPrice, globalSettlementDate, globalCallDate);
						dateToCall = CalculationUtil.calculateTenor(globalSettlementDate, globalCallDate, BasisType.ACTUAL_ACTUAL, couponFrequency);
					}
				}
			}else{
				dcbOverridePrice.setValue(calculateYieldToPrice(
						globalProduct.getCouponRate(), globalProduct.getMaturityDate(),
						globalSettlementDate, dcbYtm.getValue(), globalProduct.getBasisType()));
			}

			// Each result label is written even when its value is null, which is shown as zero, so
			// the labels stay parseable for getArgs.
			lblCustodianFeeAmount.setValue(numberFormatDecimal.format(custodianFee));
			if(proceed != null){
				lblProceed.setValue(numberFormatDecimal.format(proceed));
			} else{
				lblProceed.setValue(numberFormatDecimal.format(BigDecimal.ZERO));
			}
			if(accruedInterest != null){
				lblAccruedInterest.setValue(numberFormatDecimal.format(accruedInterest));
			} else{
				lblAccruedInterest.setValue(numberFormatDecimal.format(BigDecimal.ZERO));
			}
			lblAccruedDays.setValue(numberFormatInteger.format(accruedDays));
			if(totalProceed != null){
				lblTotalProceed.setValue(numberFormatDecimal.format(totalProceed));
			} else{
				lblTotalProceed.setValue(numberFormatDecimal.format(BigDecimal.ZERO));
			}

			// The yield box is written only in price-to-YTM mode; in the other mode it holds the
			// user's input and must not be overwritten.
			if (rgrSimulationType.getSelectedIndex()==0){
				if(ytm != null){
					dcbYtm.setValue(ytm);
				}
			}

			// Call labels are refreshed only while the call rows are visible; a null yield to call
			// shows as zero with zero days.
			if(rowYtc.isVisible()){
				if(ytc != null){
					lblYtc.setValue(couponFormat.format(ytc));
					lblDateToCall.setValue(numberFormatInteger.format(dateToCall));
					lblCallDate.setValue(sdf.format(globalCallDate));
				} else{
					lblYtc.setValue(couponFormat.format(BigDecimal.ZERO));
					lblDateToCall.setValue(numberFormatInteger.format(0));
				}
			}
		}
	}

	/**
	 * A null currency code returns null without a lookup, and the caller then leaves the currency
	 * label unchanged.
	 */
	private Currency getCurrency(String currencyCode) throws DraritorException{
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		Currency currency = null;
		if(currencyCode != null){
			currency = refEngine.getCurrencyByCode(currencyCode);
		}
		return currency;
	}

	private BondIssuer getBondIssuer(UUID bondIssuerId) throws DraritorException{
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("FIReferenceLookupEngine");

		BondIssuer bondIssuer = null;
		if(bondIssuerId != null){
			bondIssuer = fiReferenceLookupEngine.getBondIssuerById(bondIssuerId);
		}
		return bondIssuer;
	}

	/**
	 * Moves forward one calendar day at a time from today and counts only days that are not
	 * holidays for the product type, until settlementPeriod such days have passed. Example: period
	 * 2 on a Thursday with a holiday Friday and a business Monday counts Thursday to Friday
	 * (skipped), Saturday and Sunday if those are holidays, then lands on Monday as day one.
	 */
	private Date getSettlementDate(Integer settlementPeriod, UUID productTypeId) throws DraritorException{

		BusinessUtil businessUtil = (BusinessUtil) ContextHelper
				.getApplicationContext().getBean("BusinessUtil");
		Calendar cal = Calendar.getInstance();
		cal.setTime(getTransactionDate());
		for(int i = 0; i < settlementPeriod; ){
			cal.add(Calendar.DAY_OF_MONTH, 1);
			if(!businessUtil.isHoliday(cal.getTime(), productTypeId)){
				i++;
			}
		}
		globalSettlementDate = cal.getTime();
		// The loop already ends on a non-holiday when the period is above zero, so this shift
		// matters mainly for period zero, where today itself may be a holiday.
		if(businessUtil.isHoliday(globalSettlementDate, productTypeId)){
			globalSettlementDate = businessUtil.getNextBusinessDay(globalSettlementDate);
		}
		return globalSettlementDate;
	}

	/**
	 * Returns the frequency's display value, or null when CouponFrequency.fromInt yields null for
	 * the code.
	 */
	private String getCouponFrequencyString(Short couponFreq){
		CouponFrequency couponFrequency = CouponFrequency.fromInt(couponFreq.shortValue());
		if(couponFrequency != null){
			return couponFrequency.getValue();
		}
		return null;
	}

	private String getBasisTypeValue(Short basisType){
		BasisType basis = getBasisType(basisType);
		if(basis != null){
			return basis.getValue();
		}
		return null;
	}

	/**
	 * Null-safe wrapper, so a product without a basis passes a null basis on, and the calculation
	 * helpers then return zero.
	 */
	private BasisType getBasisType(Short basisType){
		if(basisType != null){
			return BasisType.fromInt(basisType.shortValue());
		}
		return null;
	}

	/**
	 * Adds one item per lookup detail, with the detail id as value and its text as label;
	 * preSubmitValidate later matches the TRF source of fund by this label text.
	 */
	private void getLookupCategoryListbox(LookupCategory lookupCategory, Listbox listbox)
			throws DraritorException{
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		List<LookupDetail> lookupDetails = refEngine.getLookupByCategory(lookupCategory);
		if(lookupDetails != null){
			for(LookupDetail lookupDetail : lookupDetails){
				Listitem listitem = new Listitem();
				listitem.setValue(lookupDetail.getLookupDtlId());
				listitem.setLabel(lookupDetail.getLookupValue());
				listitem.setParent(listbox);
			}
		}
	}

	/**
	 * Returns null for a null product id; otherwise returns the product's price for today's
	 * transaction date.
	 */
	private Price getPrice(UUID productId, Date priceDate) throws DraritorException{
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("FIReferenceLookupEngine");
		Price price = null;
		if(productId != null){
			price = fiReferenceLookupEngine.getPriceByProductIdAndDate(productId, this.getTransactionDate());
		}
		return price;
	}

	/**
	 * Lists only this customer's settlement accounts in the given currency, labelled by account
	 * number, with the account id as value.
	 */
	private void renderSettlementAccount(Listbox listbox, UUID customerId, String currencyCode)
			throws DraritorException{
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		List<SettlementAccount> settlementAccounts = refEngine.listStlAccountByCurrency(
				customerId, currencyCode);
		if(settlementAccounts != null){
			for(SettlementAccount settlementAccount : settlementAccounts){
				log.debug("settlementAccounts : " + settlementAccount.getStlAccountNo());
				Listitem listitem = new Listitem();
				listitem.setLabel(settlementAccount.getStlAccountNo());
				listitem.setValue(settlementAccount.getStlAccountId());
				listitem.setParent(listbox);
			}
			log.info(listbox.getChildren().size());
		}
	}

	/**
	 * The last coupon date on or before the given settlement date, as the FI lookup engine
	 * resolves it; it may be null.
	 */
	private Date getProductLastCouponDate(UUID productId, Date settlementDate)
			throws DraritorException{
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("FIReferenceLookupEngine");
		return fiReferenceLookupEngine.getProductLastCouponDate(productId, settlementDate);
	}

	/**
	 * The next coupon date after settlement; null leaves globalNextCouponDate unchanged in
	 * doAfterSelectProduct.
	 */
	private Date getProductNextCouponDate(UUID productId, Date settlementDate)
			throws DraritorException{
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("FIReferenceLookupEngine");
		return fiReferenceLookupEngine.getProductNextCouponDate(productId, settlementDate);
	}

	/**
	 * Returns zero when either input is null, so later sums never see a null proceed.
	 */
	private BigDecimal calculateProceed(BigDecimal faceValue, BigDecimal price){
		if(faceValue != null && price != null){
			return CalculationUtil
					.calculateProceed(faceValue, price);
		}
		return BigDecimal.ZERO;
	}

	/**
	 * Days from the last coupon to settlement under the basis; zero when any input is missing.
	 */
	private long calculateAccruedDays(Date settlementDate, Date lastCouponDate, BasisType basis, CouponFrequency frequency){
		if(settlementDate != null && lastCouponDate != null && basis != null
				&& frequency != null){
			return CalculationUtil.calculateTenor(lastCouponDate, settlementDate, basis, frequency);
		}
		return 0;
	}

	/**
	 * Picks the accrued-interest strategy by currency, product type name and calculation type, and
	 * passes it globalSettlementDate instead of a parameter, so getSettlementDate must have run
	 * first. Returns zero when any key input is null.
	 */
	private BigDecimal calculateAccruedInterest(BigDecimal faceValue, BigDecimal amountPerUnit,
			BigDecimal coupon, CouponFrequency frequency, BasisType basis, long accruedDays,
			long couponPeriod, AccruedCalculationType calculationType, String productType, String currency){
		if(faceValue != null && amountPerUnit != null && coupon != null && frequency != null
				&& basis != null && calculationType != null){
			return CalculationUtil.CalculationUtilFactory.getCalculation(currency, productType, calculationType)
					.calculateAccruedInterest(globalSettlementDate, faceValue, amountPerUnit, coupon, frequency, basis, accruedDays, couponPeriod);
		}
		return BigDecimal.ZERO;
	}

	/**
	 * Combines proceeds, accrued interest and fee through CalculationUtil; any null input gives
	 * zero.
	 */
	private BigDecimal calculateTotalProceedBuy(BigDecimal proceed, BigDecimal accruedInterest, BigDecimal fee){
		if(proceed != null && accruedInterest != null && fee != null){
			return CalculationUtil.calculateTotalProceedBuy(proceed, accruedInterest, fee);
		}
		return BigDecimal.ZERO;
	}

	/**
	 * Thin null guard around CalculationUtil; exceptions from the calculation reach the caller,
	 * which logs them and shows the yield error.
	 */
	private BigDecimal calculateYieldToMaturity(BigDecimal price, BigDecimal faceValue,
			Date settlementDate, Date maturityDate, Date trxDate, BigDecimal coupon,
			BasisType calculationBasis){
		if(price != null && faceValue != null && settlementDate != null
				&& maturityDate != null && trxDate != null && coupon != null
				&& calculationBasis != null){
			return CalculationUtil.calculateYieldToMaturity(
					price, faceValue, settlementDate,
					maturityDate, trxDate, coupon,
					calculationBasis);
		}
		return BigDecimal.ZERO;
	}

	/**
	 * Coupon bonds convert the dates to Calendar and call yieldToPrice with the raw yield.
	 * Zero-coupon bonds use the face value from the box and first divide the yield by
	 * ONE_HUNDREDS, e.g. 6.5 becomes 0.065. Missing inputs give zero.
	 */
	private BigDecimal calculateYieldToPrice(
			BigDecimal couponRate, Date maturityDate, Date settlementDate,
			BigDecimal yield, Short basisType){
		if (globalProduct.getInstrumentType().shortValue() == InstrumentType.COUPON.getCode()){
			if (couponRate!=null && maturityDate!=null && settlementDate!=null && yield!=null && basisType!=null){
				Calendar calMaturityDate = Calendar.getInstance();
				calMaturityDate.setTime(maturityDate);
				Calendar calSettlementDate = Calendar.getInstance();
				calSettlementDate.setTime(settlementDate);
				return CalculationUtil.yieldToPrice(couponRate, calMaturityDate, calSettlementDate, yield,
						basisType.shortValue());
			}
		}else {
			if (txtFaceValue.getValue() != null && maturityDate != null && settlementDate != null && yield != null ){
				return CalculationUtil.calculateZeroCouponYieldToPrice(txtFaceValue.getValue(), maturityDate, settlementDate, yield.divide(BondsConstant.ONE_HUNDREDS), BasisType.fromInt(basisType.shortValue()));
			}
		}
		return BigDecimal.ZERO;
	}

	/**
	 * Restores the buy price from the normal radio's stored percent, e.g. "98.5" becomes 0.985,
	 * and locks the override box so only the normal price applies.
	 */
	public void onClick$rdoNormalPrice(Event event) throws DraritorException{
		if(rdoNormalPrice.getValue() != null && !rdoNormalPrice.getValue().equals("")){
			globalBuyPrice = new BigDecimal(rdoNormalPrice.getValue().toString())
					.divide(BondsConstant.ONE_HUNDREDS);
			dcbOverridePrice.setDisabled(true);
			calculateAll();
		}
	}

	/**
	 * Only when the box already holds a value does it take that price, unlock the box and
	 * recompute.
	 */
	public void onClick$rdoOverridePrice(Event event) throws DraritorException{
		if(dcbOverridePrice.getValue() != null){
			globalBuyPrice = dcbOverridePrice.getValue().divide(BondsConstant.ONE_HUNDREDS);
			dcbOverridePrice.setDisabled(false);
			calculateAll();
		}
	}

	/**
	 * Today with the time part removed by DateUtil.getDateOnly; it is read fresh on each call, so
	 * the results follow the current day.
	 */
	private Date getTransactionDate(){
		return DateUtil.getDateOnly(new Date());
	}

	/**
	 * Shows the mandatory marker for the bank transfer name only when the selected source of fund
	 * is TRF, matching the rule in preSubmitValidate.
	 */
	public void onSelect$cmbSourceFund(Event e){
		lblBankTransferMandatory.setVisible(false);
		if(cmbSourceFund.getSelectedIndex() != -1){
			if(cmbSourceFund.getSelectedItem().getLabel()
					.equals(SourceOfFund.TRF.getDescription())){
				lblBankTransferMandatory.setVisible(true);
			}
		}
	}

	/**
	 * Switching mode does nothing before a product is chosen. In price-to-YTM mode the price
	 * radios are unlocked and the yield is recomputed from globalBuyPrice. In YTM-to-price mode
	 * the price radios are locked on override and the box is filled from the entered yield.
	 * calculateAll then refreshes everything.
	 */
	public void onClick$rgrSimulationType(Event event) throws DraritorException {
		errYtmIncorrectCalculation.setVisible(false);
		if (globalProduct!=null){
			if (rgrSimulationType.getSelectedIndex()==0){
				dcbYtm.setDisabled(true);
				rdoNormalPrice.setDisabled(false);
				rdoOverridePrice.setDisabled(false);
				if (rdoNormalPrice.isSelected()){
					dcbOverridePrice.setDisabled(true);
				}else{
					dcbOverridePrice.setDisabled(false);
				}

				try{
					dcbYtm.setValue(
							calculateYieldToMaturity(globalBuyPrice, this.txtFaceValue.getValue(), globalSettlementDate, globalProduct.getMaturityDate(), this.getTransactionDate(), globalProduct.getCouponRate(), getBasisType(globalProduct.getBasisType())));
				}catch (Exception ex){
					log.error(ex.getMessage(), ex);
					errYtmIncorrectCalculation.setVisible(true);
				}
			}else if(rgrSimulationType.getSelectedIndex()==1){
				dcbYtm.setDisabled(false);
				rdoNormalPrice.setDisabled(true);
				rdoNormalPrice.setSelected(false);
				rdoOverridePrice.setDisabled(true);
				rdoOverridePrice.setSelected(true);
				dcbOverridePrice.setDisabled(true);
				dcbOverridePrice.setValue(
						calculateYieldToPrice(
								globalProduct.getCouponRate(), globalProduct.getMaturityDate(), globalSettlementDate, dcbYtm.getValue(), globalProduct.getBasisType()));
			}

			calculateAll();

		}
	}

	/**
	 * Typing a yield switches the price radio to override; in YTM-to-price mode the override price
	 * is recomputed from the yield before all figures are refreshed.
	 */
	public void onChange$dcbYtm() throws DraritorException {
		if (dcbYtm.getValue()!=null){
			rgrPrice.setSelectedIndex(1);
			if (globalProduct!=null && rgrSimulationType.getSelectedIndex()==1){
				dcbOverridePrice.setValue(calculateYieldToPrice(
						globalProduct.getCouponRate(), globalProduct.getMaturityDate(),
						globalSettlementDate, dcbYtm.getValue(), globalProduct.getBasisType()));
			}
			calculateAll();
		}
	}
}
