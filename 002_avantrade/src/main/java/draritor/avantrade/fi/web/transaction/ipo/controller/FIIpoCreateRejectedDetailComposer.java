/*
 * Drives a ZK detail window where a rejected IPO bond order is shown again, edited and
 * resubmitted. doAfterCompose takes the order from the window arguments, fills read-only labels
 * and preselected listboxes from the reference lookup engines, and loads face value, price and fee
 * into editable boxes. Changing those boxes recalculates proceed, custodian fee, total proceed and
 * yields from the product fields cached in the global* members. Submit validates the form, refuses
 * a holiday, then opens the confirm page with an argument map built from label text and the
 * updated order. Rates are kept as fractions and shown multiplied by 100, so several labels are
 * parsed back on submit.
 */
package draritor.avantrade.fi.web.transaction.ipo.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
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
import draritor.avantrade.fi.model.domain.CounterParty;
import draritor.avantrade.fi.model.domain.FeeTierExt;
import draritor.avantrade.fi.model.domain.IPODocument;
import draritor.avantrade.fi.model.domain.IPOOrder;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.engine.FIReferenceLookupEngine;
import draritor.avantrade.fi.model.util.CalculationUtil;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.CustomerType;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.constant.ProcessStatus;
import draritor.avantrade.foundation.model.constant.TransactionFlowStatus;
import draritor.avantrade.foundation.model.constant.TransactionStatus;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.Currency;
import draritor.avantrade.foundation.model.domain.Custodian;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.InvestmentAccount;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.Sales;
import draritor.avantrade.foundation.model.domain.SettlementAccount;
import draritor.avantrade.foundation.model.engine.BusinessUtil;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.infinity.web.ui.SerializableRowRenderer;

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
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class FIIpoCreateRejectedDetailComposer extends CommonComposer {
	private static final long serialVersionUID = -4312567900859371241L;
	private static final Logger log = LogManager.getLogger(FIIpoCreateRejectedDetailComposer.class);
	
	/**
	 * Root window of this page; its parent must be an AbstractMainWindowRejected, because
	 * doAfterCompose casts it without a check.
	 */
	private Window winFIIpoRejectedDetail;
	/**
	 * Owning main window; it keeps this window for resubmission and supplies the rejected list
	 * window that btnBack returns to.
	 */
	private AbstractMainWindowRejected parent;
	/**
	 * Upper bound for face value, used both in validate and in the error text, so the message
	 * always states the limit that is enforced.
	 */
	private static final BigDecimal MAX_AMOUNT_UNIT= new BigDecimal("99999999999999999999.99");
	/**
	 * Upper bound for price and fee, both entered as percentages, so 999 means 999% of face value.
	 */
	private static final BigDecimal MAX_PRICE = new BigDecimal("999");
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	private static final String PERCENT_FORMAT_PROPERTIES = "format.decimal.percent";
	private static final String INTEGER_FORMAT_PROPERTIES = "format.decimal.int";
	private static final String COUPON_FORMAT_PROPERTIES = "format.decimal.coupon";
	/**
	 * Format patterns come from the FI resource file; the same keys are reapplied to the decimal
	 * boxes in initTransaction, so display and input share one precision.
	 */
	private final NumberFormat numberFormatPercentage = new DecimalFormat(ResourceHelper.getFiResource(PERCENT_FORMAT_PROPERTIES));
	private final NumberFormat numberFormatDecimal = new DecimalFormat(ResourceHelper.getFiResource(NOMINAL_FORMAT_PROPERTIES));
	private final NumberFormat couponFormat = new DecimalFormat(ResourceHelper.getFiResource(COUPON_FORMAT_PROPERTIES));
	private final NumberFormat numberFormatInteger = new DecimalFormat(ResourceHelper.getFiResource(INTEGER_FORMAT_PROPERTIES));
	/**
	 * Date pattern for every date label; getArgs passes these label strings on as text, not as
	 * Date values.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
	/**
	 * Converts stored fractions to the percentages shown on screen and back, e.g. a final price of
	 * 0.985 is shown as 98.5 and divided by 100 again on submit; dividing by 100 always
	 * terminates, so the plain BigDecimal.divide here cannot throw.
	 */
	private static final BigDecimal multiplicand = new BigDecimal(100);
	
	private Label lblOrderNo;
	private Label lblBookingNo;
	private Label lblCustomerCif;
	private Label lblCustomerName;
	private Label lblInvestmentAccountCurrency;
	private Label lblInvestmentAccountNo;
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
	private Label lblBasisType;
	private Label lblSettlementDate;
	
	private Listbox cmbSettlementAccount;
	private Listbox cmbSourceFund;
	private Textbox txtBankTransferName;
	private Listbox cmbCustody;
	private Listbox cmbCounterParty;
	/**
	 * Face value, price and fee are the only numeric inputs; each has an onChange handler below
	 * that triggers recalculation.
	 */
	private Decimalbox txtFaceValue;
	private Decimalbox txtPrice;
	private Decimalbox txtFee;
	private Label lblCustodianFee;
	private Label lblProceed;
	private Label lblTotalProceed;
	private Label lblYtm;
	private Row rowYtc;
	private Row rowDateToCall;
	private Row rowCallDate;
	private Label lblCallDate;
	private Label lblYtc;
	private Label lblDateToCall;
	private Textbox txtNote;
	private Label lblBankTransferMandatory;
	
	// Document Grid
    private ListModelList docModelList;
    /**
     * Read-only grid of the order's documents, filled once by initDocument.
     */
    private Grid grdDocument;
    
    /** BEGIN: Labels containing error message **/
    private Label errSettlementAccount;
    private Label errSourceOfFund;
    private Label errBankTransferName;
    private Label errFaceValue;
    private Label errFaceValueNegative;
    private Label errFaceValueMaxLimit;
    private Label errPriceEmpty;
    private Label errPriceNegative;
    private Label errPriceMaxLimit;
    private Label errFeeEmpty;
    private Label errFeeMaxLimit;
    private Label errFeeNegative;
    /** END: Labels containing error message **/
	private Product globalProduct;
	/**
	 * Taken from the product's distribution date, not from the order's settlement; it is used for
	 * the put-date comparison, the yield-to-call inputs and the settlement date written back on
	 * submit.
	 */
	private Date globalSettlementDate;
	/**
	 * Starts as the order's custodian fee rate and is replaced only when calculateFee finds a fee
	 * tier for a new face value.
	 */
	private BigDecimal globalCustodianFee = BigDecimal.ZERO;
	/**
	 * Sent to the confirm page in getArgs; it changes together with globalCustodianFee whenever a
	 * fee tier is found.
	 */
	private UUID feeStructureId = null;
	/**
	 * Only set when the product has a put option whose date is on or after the settlement date;
	 * otherwise null, and the yield-to-call rows are hidden so calculateAll never reads it.
	 */
	private Date globalCallDate;
	/**
	 * Fraction, not percent; zero for instruments that are not coupon type or when no rate is
	 * found.
	 */
	private BigDecimal globalCouponRate = BigDecimal.ZERO;
	
	/** Previous args **/
	private IPOOrder ipoOrder;
	
	/**
	 * Registers this window with the parent before anything else, then fills the page only when an
	 * IPOOrder argument is present; without one every label stays empty and later calculations
	 * skip because globalProduct is null.
	 */
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The cast fails with ClassCastException if this page is opened under any other kind of
		// parent window.
		parent=(AbstractMainWindowRejected) winFIIpoRejectedDetail.getParent();
		parent.setWinResubmit(winFIIpoRejectedDetail);
		
		log.debug("doAfterCompose");
		
		// Getting the arguments passed from previous window
		ipoOrder = (IPOOrder) arg.get("IPOOrder");
		// initTransaction must run after the others only in the sense that it fills the product
		// fields that calculateAll and submit need; the first four calls are independent of each
		// other.
		if (ipoOrder != null){
			initCustomer(ipoOrder);
			initSales(ipoOrder);
			initBranch(ipoOrder);
			initDocument(ipoOrder);
			initTransaction(ipoOrder);
		}
	}
	
	private void initCustomer(IPOOrder ipoOrder) throws DraritorException {
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("FIReferenceLookupEngine");
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		
		// Customer CIF and Customer Name
		Customer customer = fiReferenceLookupEngine.getCustomerById(ipoOrder.getCustomerId());
		if (customer != null) {
			lblCustomerCif.setValue(customer.getCifBank());
			// Personal customers show first, middle and last name joined with single spaces; every
			// other customer type shows the company name.
			if (customer.getCustomerType().shortValue() == CustomerType.PERSONAL.getCode()){
				lblCustomerName.setValue(customer.getFirstName() + " " + customer.getMiddleName() + " " + customer.getLastName());
			} else {
				lblCustomerName.setValue(customer.getCompanyName());												
			}
		}
		
		// Investment Account No
		InvestmentAccount invAccount = referenceLookupEngine.getInvestmentAccountById(ipoOrder.getInvAccountId());
		if (invAccount != null) {
			lblInvestmentAccountNo.setValue(invAccount.getInvAccountNo());
		}
		
		// Investment Account Currency
		SettlementAccount stlAccount = referenceLookupEngine.getSettlementAccountById(ipoOrder.getIpoSettlement().getStlAccountId());
		// The currency label comes from the settlement account stored on the order, looked up
		// through the account's currency code; nothing is shown when either lookup returns null.
		if (stlAccount != null) {			
			Currency currency = referenceLookupEngine.getCurrencyByCode(stlAccount.getCurrencyCode());
			if (currency != null) {
				lblInvestmentAccountCurrency.setValue(currency.getCurrencyName());
			}
		}
	}
	
	private void initSales (IPOOrder ipoOrder) throws DraritorException {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		
		// Sales Code and Sales Name
		Sales sales = referenceLookupEngine.getSalesById(ipoOrder.getSalesId());
		if (sales != null) {
			lblSalesCode.setValue(sales.getSalesCode());
			lblSalesName.setValue(sales.getSalesName());
		}
	}
	
	private void initBranch (IPOOrder ipoOrder) throws DraritorException {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		
		// Branch Code and Branch Name
		Branch branch = referenceLookupEngine.getBranchById(ipoOrder.getTrxBranchId());
		if (branch != null) {
			lblBranchCode.setValue(branch.getBranchCode());
			lblBranchName.setValue(branch.getBranchName());
		}
	}
	
	/**
	 * A new model is always set, so a null or empty document list gives an empty grid rather than
	 * leaving an old model in place.
	 */
	private void initDocument(IPOOrder ipoOrder){
		docModelList = new ListModelList();

		List<IPODocument> trxDocList = ipoOrder.getIpoDocuments();
		if (trxDocList != null && trxDocList.size() > 0) {
			docModelList.addAll(trxDocList);
		}
		grdDocument.setModel(docModelList);
		grdDocument.setRowRenderer(documentGridRowRenderer());
	}
	
	/**
	 * Each row gets one label; the renderer casts every model item to IPODocument, so the model
	 * must hold only those.
	 */
	protected SerializableRowRenderer documentGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 5391201524188870684L;

			public void render(Row row, Object data) throws Exception {
				dataRender(row, (IPODocument) data);
			}

			// Builds the text as the lookup value alone, or "value : number" when the document
			// number is non-blank, e.g. a value of ID Card with number 123 gives "ID Card : 123".
			private void dataRender(Row row, IPODocument document) {
				Label label = new Label();
				
				StringBuilder sb = new StringBuilder();
				sb.append(document.getLookupValue());
				// Blank or whitespace-only numbers are treated like a missing one, so no trailing
				// separator appears.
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
	 * Copies the order into the form and caches the product data that the recalculation methods
	 * read; almost every field is set only when the product lookup succeeds.
	 */
	private void initTransaction(IPOOrder ipoOrder) throws DraritorException{
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("FIReferenceLookupEngine");
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		
		// Set Fee
		feeStructureId = ipoOrder.getFeeStructureId();
		// Fee structure and custodian rate come from the stored order, so submitting without
		// touching face value keeps the original fee data.
		globalCustodianFee = ipoOrder.getCustodianFeeRate(); 
		
		lblOrderNo.setValue(ipoOrder.getOrderNo());
		lblBookingNo.setValue(ipoOrder.getTrxNo());
		
		// When this lookup returns null, globalProduct stays null and calculateFee and
		// calculateAll do nothing.
		Product product = fiReferenceLookupEngine.getProductById(ipoOrder.getProductId());
		if (product != null) {
			globalProduct = product;

			// Set Transaction date
			lblTransactionDate.setValue(sdf.format(ipoOrder.getTrxDate()));
			
			lblSecurityCode.setValue(product.getProductCode());
			lblSecurityName.setValue(product.getProductName());
			
			Currency currency = referenceLookupEngine.getCurrencyByCode(product.getCurrency());
			if(currency != null){
				lblCurrency.setValue(currency.getCurrencyName());
				renderSettlementAccount(cmbSettlementAccount, ipoOrder.getCustomerId(), currency.getCurrencyCode(), ipoOrder.getIpoSettlement().getStlAccountId());
			}
			
			if (product.getIssuedDate() != null) {
				lblIssuedDate.setValue(sdf.format(product.getIssuedDate()));
			}
			
			// Set Maturity Date
			if (ipoOrder.getMaturityDate() != null){
				lblMaturityDate.setValue(sdf.format(ipoOrder.getMaturityDate()));
			}
			
			// Coupon dates and basis are shown only for coupon instruments; others leave those
			// labels empty.
			if (product.getInstrumentType().shortValue() == InstrumentType.COUPON.getCode()){
				Date lastCouponDate = fiReferenceLookupEngine.getProductLastCouponDate(product.getProductId(), ipoOrder.getIpoSettlement().getSettlementDate());
				// Last coupon date is the latest one relative to the order's settlement date;
				// without one the issue date stands in as the accrual start.
				if (lastCouponDate != null){
					lblLastCouponDate.setValue(sdf.format(lastCouponDate));
				} else if (product.getIssuedDate() != null){
					lblLastCouponDate.setValue(sdf.format(product.getIssuedDate()));
				}
				
				Date nextCouponDate = fiReferenceLookupEngine.getProductNextCouponDate(product.getProductId(), ipoOrder.getIpoSettlement().getSettlementDate());
				if(nextCouponDate != null){
					lblNextCouponDate.setValue(sdf.format(nextCouponDate));
				}
				// The basis type number is mapped through BasisType.fromInt and shown by its
				// display value.
				if(product.getBasisType() != null){
					lblBasisType.setValue(BasisType.fromInt(product.getBasisType().shortValue()).getValue());
				}
			}
			
			// The distribution date drives both the settlement date label and
			// globalSettlementDate, which the put option check below compares with.
			if(product.getDistributionDate() != null){
				lblSettlementDate.setValue(sdf.format(globalProduct.getDistributionDate()));
				globalSettlementDate = globalProduct.getDistributionDate();
			}
			
			// Set Coupon Rate
			if (product.getInstrumentType().shortValue() == InstrumentType.COUPON.getCode()){
				// Fixed coupons use the product's rate; any other coupon type asks the engine for
				// the rate in force on the issue date.
				if(product.getCouponType().shortValue() == CouponType.FIXED.getCode()) {
					globalCouponRate = product.getCouponRate();
				} else {
					globalCouponRate = fiReferenceLookupEngine.getCouponByProductIdAndDate(product.getProductId(), product.getIssuedDate());
				}
			} else {
				globalCouponRate = BigDecimal.ZERO;
			}
			
			// Set coupon rate data
			if (globalCouponRate == null)
				globalCouponRate = BigDecimal.ZERO;
			// The rate is a fraction, so 0.075 is shown as 7.5 through the coupon pattern.
			lblCouponRate.setValue(couponFormat.format(globalCouponRate.multiply(multiplicand)));

			txtFaceValue.setFormat(ResourceHelper.getFiResource(NOMINAL_FORMAT_PROPERTIES));
			txtPrice.setFormat(ResourceHelper.getFiResource(PERCENT_FORMAT_PROPERTIES));
			txtFee.setFormat(ResourceHelper.getFiResource(PERCENT_FORMAT_PROPERTIES));
			
			// Set error labels of textbox
			errFaceValueMaxLimit.setValue(CommonFns.getLabel("msg.common.fieldmaxlimitexceeded", new Object[]{MAX_AMOUNT_UNIT}));
			// Price and fee share the MAX_PRICE limit, so both messages carry the same number.
			errPriceMaxLimit.setValue(CommonFns.getLabel("msg.common.fieldmaxlimitexceeded", new Object[]{MAX_PRICE}));
			errFeeMaxLimit.setValue(CommonFns.getLabel("msg.common.fieldmaxlimitexceeded", new Object[]{MAX_PRICE}));
			
			// Set Face Value - Nominal Value
			txtFaceValue.setValue(ipoOrder.getFaceValue());
			
			// Set Price
			txtPrice.setValue(ipoOrder.getFinalPrice().multiply(multiplicand));
			
			// Set Fee
			txtFee.setValue(ipoOrder.getOrigFeeRate().multiply(multiplicand));
			// The label shows the order's stored rate, not a fresh fee tier lookup.
			lblCustodianFee.setValue(numberFormatPercentage.format(ipoOrder.getCustodianFeeRate().multiply(multiplicand)));
			
			// Set Bank Transfer Name
			txtBankTransferName.setValue(ipoOrder.getIpoSettlement().getTransferBankName());
			// Must follow the bank transfer name, but it reads cmbSourceFund, which is still empty
			// here because the source-of-fund items are added further down, so the mandatory
			// marker starts hidden.
			setBankTransferMandatory();
			
			// Set Proceed
			lblProceed.setValue(numberFormatDecimal.format(ipoOrder.getCleanPrice()));
			
			// Set Total Proceed
			lblTotalProceed.setValue(numberFormatDecimal.format(ipoOrder.getSettlementAmount()));
			
			// Set YTM
			lblYtm.setValue(couponFormat.format(ipoOrder.getYieldToMaturity().multiply(multiplicand)));

			// Set YTC
			lblYtc.setValue(null);
			// An order that already has a call date shows the three call rows with the stored date
			// to call, call date and yield to call multiplied by 100; the put option check that
			// follows decides the final visibility.
			if (ipoOrder.getCallDate()!= null){
				rowYtc.setVisible(true);
				rowCallDate.setVisible(true);
				rowDateToCall.setVisible(true);
				lblDateToCall.setValue(numberFormatInteger.format(ipoOrder.getDateToCall()));
				lblCallDate.setValue(sdf.format(ipoOrder.getCallDate()));
				// The yield to call is shown with BigDecimal.toString, not through couponFormat
				// like the other yields.
				lblYtc.setValue((ipoOrder.getYieldToCall().multiply(multiplicand)).toString());
			}
			
			// A put option counts only while the settlement date is on or before the put date;
			// then the price box is overwritten with the put price as a percentage and the call
			// date becomes the put date.
			if(globalProduct.getPutOptionFlag().shortValue() == BooleanStatus.Yes.getCode()){
				// compareTo returns 0 for equal dates, so settlement on the put date itself still
				// shows the call rows.
				if (globalSettlementDate.compareTo(product.getPutOptionDate()) <= 0) {	
					rowYtc.setVisible(true);
					rowDateToCall.setVisible(true);
					rowCallDate.setVisible(true);
					globalCallDate = product.getPutOptionDate();
					txtPrice.setValue(product.getPutOptionPrice().multiply(multiplicand));
				} else {
					rowYtc.setVisible(false);
					rowDateToCall.setVisible(false);
					rowCallDate.setVisible(false);
					globalCallDate = null;
				}
			} else {
				 // Products without a put option hide the yield-to-call and date-to-call rows;
				 // rowCallDate is not changed in this branch.
				 rowYtc.setVisible(false);
				 rowDateToCall.setVisible(false);
				 globalCallDate = null;
			}
			
			// Set Note
			txtNote.setValue(ipoOrder.getNote());
			
			// Set Listbox Source Of Fund
			getLookupCategoryListbox(LookupCategory.TRX_SOURCE_OF_FUNDS, cmbSourceFund, ipoOrder.getIpoSettlement().getFundSource());
			
			// Set Listbox Custody
			getLookupCustody(ipoOrder.getCustodyId());
			
			// Set Listbox Counterparty
			getLookupCounterParty(ipoOrder.getCounterPartyId());
		}
	}
	
	/**
	 * Appends one item per lookup detail with the detail id as value and the lookup value as
	 * label, selecting the item whose id equals lookupId; no match or a null id leaves nothing
	 * selected.
	 */
	private void getLookupCategoryListbox(LookupCategory lookupCategory, Listbox listbox, UUID lookupId) throws DraritorException{
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		
		List<LookupDetail> lookupDetails = referenceLookupEngine.getLookupByCategory(lookupCategory);
		
		if(lookupDetails != null && lookupDetails.size() > 0){
			for(LookupDetail lookupDetail : lookupDetails){
				Listitem listitem = new Listitem();
				listitem.setValue(lookupDetail.getLookupDtlId());
				listitem.setLabel(lookupDetail.getLookupValue());
				listitem.setParent(listbox);
				// Ids are compared with equals, so two distinct UUID objects with the same value
				// still match.
				if (lookupId != null){
					if (lookupId.equals(lookupDetail.getLookupDtlId()))
					listbox.setSelectedItem(listitem);
				}
			}
		}
	}
	
	/**
	 * Lists only the customer's settlement accounts in the given currency and preselects the
	 * order's account; an account in another currency never appears, so the box stays unselected
	 * and validate will flag it.
	 */
	private void renderSettlementAccount(Listbox listbox, UUID customerId,
    		String currencyCode, UUID stlAccId) throws DraritorException {
    	ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");

    	List<SettlementAccount> settlementAccounts = referenceLookupEngine.listStlAccountByCurrency(customerId, currencyCode);
		if (settlementAccounts != null && settlementAccounts.size() > 0) {
			for (SettlementAccount settlementAccount : settlementAccounts) {
				log.debug("settlementAccounts : " + settlementAccount.getStlAccountNo());
				Listitem listitem = new Listitem();
				listitem.setLabel(settlementAccount.getStlAccountNo());
				listitem.setValue(settlementAccount.getStlAccountId());
				listitem.setParent(listbox);
				if (stlAccId != null) {
					if (stlAccId.equals(settlementAccount.getStlAccountId())) {
						listbox.setSelectedItem(listitem);
					}
				}			
			}
		}
    }
	
	/**
	 * Fills cmbCustody with every custodian and selects the order's one; the items are appended,
	 * not replaced, so this is meant to run once per page.
	 */
	private void getLookupCustody(UUID custodyId) throws DraritorException{
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		
		List<Custodian> custodians = referenceLookupEngine.getCustodians();
		for (Custodian custodian : custodians) {
			Listitem listitem = new Listitem();
			listitem.setValue(custodian.getCustodyId());
			listitem.setLabel(custodian.getFullName());
			listitem.setParent(cmbCustody);
			if(custodyId != null) {
				if (custodyId.equals(custodian.getCustodyId())){
					cmbCustody.setSelectedItem(listitem);
				}
			}
		}
	}
	
	/**
	 * Same pattern as getLookupCustody for counterparties: full list, label is the counterparty
	 * name, value is its id.
	 */
	private void getLookupCounterParty(UUID counterPartyId) throws DraritorException{
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("FIReferenceLookupEngine");
		
		List<CounterParty> counterParties = fiReferenceLookupEngine.listCounterParty();
		for (CounterParty counterParty : counterParties) {
			Listitem listitem = new Listitem();
			listitem.setValue(counterParty.getCounterPartyId());
			listitem.setLabel(counterParty.getCounterPartyName());
			listitem.setParent(cmbCounterParty);
			if (counterPartyId != null){
				if (counterPartyId.equals(counterParty.getCounterPartyId())) {
					cmbCounterParty.setSelectedItem(listitem);
				}
			}
		}
	}
	
	/**
	 * The fee tier is looked up first so that calculateAll uses the custodian rate for the new
	 * face value.
	 */
	public void onChange$txtFaceValue(){
		calculateFee();
		
		calculateAll();
	}
	
	public void onChange$txtPrice(){
		calculateAll();
	}
	
	public void onChange$txtFee(){
		calculateAll();
	}
	
	/**
	 * Only a valid form is checked for a holiday; on a holiday an error box names the product and
	 * the page stays, otherwise the confirm page opens with the arguments from getArgs.
	 */
	public void onClick$btnSubmit() throws DraritorException{
				// validate before save
				if (validate()){
					// check IPO holiday
					BusinessUtil businessUtil = (BusinessUtil) ContextHelper.getApplicationContext().getBean("BusinessUtil");
					// The holiday check uses today's date and the product type, not the settlement
					// date.
					Date today = new Date(); 
					StringBuffer sbHoliday = null;
						
					if (businessUtil.isHoliday(today, globalProduct.getProductType())) {
						sbHoliday = new StringBuffer(globalProduct.getProductName());
							
					}
					
					// sbHoliday is non-null exactly when isHoliday returned true.
					if (sbHoliday != null) {
						try {
							Messagebox.show(CommonFns.getLabel("msg.fi.ipo.create.holiday", new Object[]{sbHoliday.toString()}), CommonFns.getLabel("error.error"), Messagebox.OK, Messagebox.ERROR);                 
						} catch (InterruptedException e) {
							log.error(e.getMessage(),e);
						}
					}	else {
				    	navigateTo(ResourceHelper.getFiResource("zul.fiIpoCreateRejectedConfirm"), getArgs(), winFIIpoRejectedDetail);
					}
				}
	}
	
	/**
	 * Returns to the rejected list window held by the parent, discarding any edits made here.
	 */
	public void onClick$btnBack(){
		backTo(parent.getWinRejectedList(), winFIIpoRejectedDetail);
	}
	
    /**
     * Looks up the custodian fee tier for the entered face value as of today; if the lookup fails
     * or finds no tier, the previous fee structure and rate stay in effect.
     */
    private void calculateFee(){
    	if ((globalProduct != null) && (txtFaceValue.getValue() != null)){
			FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("FIReferenceLookupEngine");        	
        	FeeTierExt feeTier = null;
        	try {
				// Errors are logged and swallowed, so a lookup failure leaves feeTier null and is
				// handled the same as no tier.
				feeTier = fiReferenceLookupEngine.getProductFeeRate(globalProduct.getProductId(), txtFaceValue.getValue(), 
						DateUtil.getDateOnly(new java.util.Date()), FeeType.CUST_FEE.getCode());
			} catch (DraritorException e) {
				log.error(e.getMessage(),e);
			}
				
			if (feeTier != null){
				feeStructureId = feeTier.getFeeStructureId();
				globalCustodianFee = feeTier.getFeeRate();
			}
    	}
	}
    
    /**
     * Runs only when the product and all three inputs are set; otherwise the labels keep their
     * previous values.
     */
    private void calculateAll(){
    	if ((globalProduct != null) 
    			&& (globalProduct.getProductId() != null)
    			&& (txtFaceValue.getValue() != null)
    			&& (txtPrice.getValue() != null)
    			&& (txtFee.getValue()  != null)){
    		
			log.debug("calculate FI IPO");
						
			// Formatting with the percentage pattern rounds the price to that pattern's digits;
			// replacing a comma with a dot lets the BigDecimal constructor parse the result when
			// the pattern uses a comma as decimal sign.
			String tmp = numberFormatPercentage.format(txtPrice.getValue()).replace(',','.');
			BigDecimal price = new BigDecimal(tmp);
			
			// Proceed uses the price as a fraction of face value, e.g. face value 1,000,000 at
			// price 98.5 gives a fraction of 0.985 for CalculationUtil.calculateProceed.
			BigDecimal proceed = calculateProceed(txtFaceValue.getValue(), price.divide(multiplicand));
			log.debug("proceed : " + proceed);
			
		    BigDecimal amount = globalProduct.getAmountPerUnit();
		    log.debug("amount : "+amount);
		    
			tmp = numberFormatPercentage.format(txtFee.getValue()).replace(',','.');
			BigDecimal feePercentage = new BigDecimal(tmp).divide(multiplicand);
			log.debug("feePercentage : " + feePercentage);
			
			BigDecimal fee = calculateFee(txtFaceValue.getValue(), feePercentage);
			log.debug("fee: "+fee);
			
		    Date settlementDate = globalProduct.getDistributionDate();
		    log.debug("settlementDate : " + settlementDate);
		    
		    // The custodian rate goes through the same round trip as the price, so it is rounded
		    // to the percentage pattern before use; e.g. a rate of 0.001 becomes 0.1, back to
		    // 0.001, and on a face value of 1,000,000 gives a custodian amount of 1000.
		    tmp = numberFormatPercentage.format(globalCustodianFee.multiply(multiplicand)).replace(',','.');
			BigDecimal feeAmountCustodian = txtFaceValue.getValue().multiply(new BigDecimal(tmp).divide(multiplicand));
						    
			log.info("fee custodian : "+globalCustodianFee + " : " + feeAmountCustodian);
			
		    // Accrued interest is passed as zero; the fee argument is the transaction fee plus the
		    // custodian amount.
		    BigDecimal totalProceed = calculateTotalProceed(proceed, BigDecimal.ZERO, fee.add(feeAmountCustodian));
		    log.debug("totalProceed : "+totalProceed);

			BigDecimal ytm = BigDecimal.ZERO;
			BigDecimal ytc = BigDecimal.ZERO;

			long dateToCall = 0;					
			
			// Basis and coupon frequency stay null when the product has none; the coupon yield
			// wrapper then returns zero instead of calling CalculationUtil.
			BasisType basis = null;
			if(globalProduct.getBasisType() != null){
				basis = BasisType.fromInt(globalProduct.getBasisType().shortValue());
			}
			
			CouponFrequency couponFrequency = null;
			if(globalProduct.getCouponFrequency() != null){
				couponFrequency = CouponFrequency.fromInt(globalProduct.getCouponFrequency().shortValue());
				log.debug("couponFrequency : " +couponFrequency);
			}
			
			// Coupon instruments use the coupon yield formulas; every other instrument type is
			// handled as zero coupon in the else branch.
			if (globalProduct.getInstrumentType().shortValue() == InstrumentType.COUPON.getCode())	{
				log.debug("price:" + txtPrice.getValue() + " face value: " + txtFaceValue.getValue()
					+ " settlement date: " + settlementDate + " maturity date: " + globalProduct.getMaturityDate()
					+ " transaction date: " + DateUtil.getDateOnly(new java.util.Date())
					+ " coupon rate: " + globalProduct.getCouponRate() + " basis: " + basis);
				
				// The coupon yield uses globalCouponRate and today's date as the transaction date,
				// while yield to call below uses the order's transaction date and always the
				// ACTUAL_ACTUAL basis.
				ytm = calculateYieldToMaturity(
						txtPrice.getValue().divide(multiplicand), 
						txtFaceValue.getValue(), 
						settlementDate,
						globalProduct.getMaturityDate(),
						DateUtil.getDateOnly(new java.util.Date()),
						globalCouponRate,
						basis);
				
				// Yield to call is calculated only when initTransaction left the row visible,
				// which is also the only case where globalCallDate may be set.
				if (rowYtc.isVisible()){
					ytc = CalculationUtil.calculateYieldToCall(
							txtPrice.getValue().divide(multiplicand), 
							txtFaceValue.getValue(), 
							globalSettlementDate,
							globalCallDate,					
							ipoOrder.getTrxDate(),
							globalCouponRate,
							BasisType.ACTUAL_ACTUAL);
					
					// Date to call is a tenor between settlement and call date on ACTUAL_ACTUAL,
					// using the product's coupon frequency, which may be null.
					dateToCall = CalculationUtil.calculateTenor(globalSettlementDate, globalCallDate, BasisType.ACTUAL_ACTUAL, couponFrequency);
				}						
			}
			else {
				log.debug("face value: " + txtFaceValue.getValue()
					+ " price: " + txtPrice.getValue() + " settlement date: " + settlementDate
					+ " maturity date: " + globalProduct.getMaturityDate());
				
				// Zero coupon yield needs no coupon rate or transaction date; face value comes
				// before price in this call, the reverse of the coupon call.
				ytm = CalculationUtil.calculateZeroCouponYieldToMaturity(
						txtFaceValue.getValue(), 
						txtPrice.getValue().divide(multiplicand), 
						settlementDate, 
						globalProduct.getMaturityDate(),
						basis);
				
				if (rowYtc.isVisible()) {
					ytc = CalculationUtil.calculateZeroCouponYieldToCall(
							txtFaceValue.getValue(), 
							txtPrice.getValue().divide(multiplicand),
							globalSettlementDate,
							globalCallDate);
					
					dateToCall = CalculationUtil.calculateTenor(globalSettlementDate, globalCallDate, BasisType.ACTUAL_ACTUAL, couponFrequency);
				}
			}
			
			log.debug("ytm: "+ytm);

			// Each result label falls back to a formatted zero when its value is null, so getArgs
			// can always parse them.
			if (proceed != null)
				lblProceed.setValue(numberFormatDecimal.format(proceed));
			else
				lblProceed.setValue(numberFormatDecimal.format(BigDecimal.ZERO));
			
			if (globalCustodianFee != null)
				lblCustodianFee.setValue(numberFormatPercentage.format(globalCustodianFee.multiply(multiplicand)));
			else
				lblCustodianFee.setValue(numberFormatPercentage.format(BigDecimal.ZERO));
			
			if (totalProceed != null)
				lblTotalProceed.setValue(numberFormatDecimal.format(totalProceed));
			else
				lblTotalProceed.setValue(numberFormatDecimal.format(BigDecimal.ZERO));
			
			log.debug("couponytm: "+couponFormat.format(ytm));
			// The yield is formatted as returned by CalculationUtil, without multiplying by 100.
			lblYtm.setValue(couponFormat.format(ytm));

			// When the call rows are hidden the call labels keep whatever initTransaction set.
			if (rowYtc.isVisible()) {
				if (ytc != null) {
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
     * Returns zero instead of calling CalculationUtil when either input is null.
     */
    private BigDecimal calculateProceed(BigDecimal faceValue, BigDecimal price){
		if ((faceValue != null) && (price != null)){
			return CalculationUtil.calculateProceed(faceValue, price);
		}
		return BigDecimal.ZERO;
	}
	
	/**
	 * Same null guard as calculateProceed, covering all three parts.
	 */
	private BigDecimal calculateTotalProceed(BigDecimal proceed, BigDecimal accruedInterest, BigDecimal fee) {
		if ((proceed != null) && (accruedInterest != null) && (fee != null)){
			return CalculationUtil.calculateTotalProceedBuy(proceed, accruedInterest, fee);
		}
		return BigDecimal.ZERO;
	}
    
    /**
     * Static overload of calculateFee with a different signature; it only computes an amount and
     * does not touch the fee tier fields.
     */
    private static BigDecimal calculateFee(BigDecimal faceValue, BigDecimal feePercentage){
		if ((faceValue != null) && (feePercentage != null)){
			return CalculationUtil.calculateFee(faceValue, feePercentage);
		}
		return BigDecimal.ZERO;
	}
    
    /**
     * Returns zero when any date, the coupon, the basis or the face value is null; price is not
     * checked here, and calculateAll only calls this after checking that the price box has a
     * value.
     */
    private BigDecimal calculateYieldToMaturity(
			BigDecimal price,
			BigDecimal faceValue, 
			Date settlementDate, 
			Date maturityDate,
			Date trxDate,
			BigDecimal coupon,
			BasisType calculationBasis){
		// A product without a basis type always gets a zero yield to maturity through this guard.
		if ((faceValue != null) && (settlementDate != null) && (maturityDate != null) 
				&& (trxDate != null) && (coupon != null) && (calculationBasis != null)){
			return CalculationUtil.calculateYieldToMaturity(
					price, 
					faceValue, 
					settlementDate, 
					maturityDate, 
					trxDate, 
					coupon, 
					calculationBasis);
		}	
		return BigDecimal.ZERO;
	}

    /**
     * Every field group is checked even after a failure, so all errors show at once; within a
     * group only the first failing rule shows its label.
     */
    private boolean validate(){
    	boolean check = true;
    	
    	if (ComponentValidation.isEmptyCombobox(cmbSettlementAccount, errSettlementAccount)){
    		check = false;
    	}
    	
    	// The bank transfer name is required only when the selected source of fund label equals
    	// the TRF description; its error is hidden first so it clears once another source is
    	// chosen.
    	if (ComponentValidation.isEmptyCombobox(cmbSourceFund, errSourceOfFund)){
    		check = false;
    		
    	} else {
    		errBankTransferName.setVisible(false);
    		// The comparison is on the visible label text, so it depends on the lookup value
    		// matching the SourceOfFund description exactly.
    		if (cmbSourceFund.getSelectedItem().getLabel().equals(SourceOfFund.TRF.getDescription())){
        		if (ComponentValidation.isEmptyTextbox(txtBankTransferName, errBankTransferName)){
            		check = false;
        		} 
        	}	
    	}
    	
    	errFaceValue.setVisible(false);
    	errFaceValueNegative.setVisible(false);
    	errFaceValueMaxLimit.setVisible(false);
    	// Face value must be present, at least 1 and at most MAX_AMOUNT_UNIT.
    	if (ComponentValidation.isEmptyDecimalbox(txtFaceValue, errFaceValue)){
    		check = false;
    	} else if (ComponentValidation.isInvalidMinNumber(txtFaceValue, BigDecimal.ONE, errFaceValueNegative)){
    		check = false;
    	} else if (ComponentValidation.isInvalidMaxNumber(txtFaceValue, MAX_AMOUNT_UNIT, errFaceValueMaxLimit)){
    		check = false;
    	}
    	
    	errPriceEmpty.setVisible(false);
    	errPriceNegative.setVisible(false);
    	errPriceMaxLimit.setVisible(false);
    	// Price, in percent, must be between 1 and MAX_PRICE.
    	if (ComponentValidation.isEmptyDecimalbox(txtPrice, errPriceEmpty)){
    		check = false;
    	} else if (ComponentValidation.isInvalidMinNumber(txtPrice, BigDecimal.ONE, errPriceNegative)){
    		check = false;
    	} else if (ComponentValidation.isInvalidMaxNumber(txtPrice, MAX_PRICE, errPriceMaxLimit)){
    		check = false;
    	}
    	
    	errFeeEmpty.setVisible(false);
    	errFeeNegative.setVisible(false);
    	errFeeMaxLimit.setVisible(false);
    	// Fee may be zero but not negative, and at most MAX_PRICE percent.
    	if (ComponentValidation.isEmptyDecimalbox(txtFee, errFeeEmpty)){
    		check = false;
    	} else if (ComponentValidation.isInvalidMinNumber(txtFee, BigDecimal.ZERO, errFeeNegative)){
    		check = false;
    	} else if (ComponentValidation.isInvalidMaxNumber(txtFee, MAX_PRICE, errFeeMaxLimit)){
    		check = false;
    	}

    	// True only when no rule in any group failed.
    	return check;
    }
    
    /**
     * Builds the confirm page arguments: label text under the component names, selected item
     * labels for the listboxes, raw input values, parsed result numbers and the updated order.
     */
    private Map<String, Object> getArgs(){
    	Map<String, Object> args = new HashMap<String, Object>();
    	
    	// Common arguments 
    	args.put("lblOrderNo", lblOrderNo.getValue());
    	args.put("lblBookingNo", lblBookingNo.getValue());
    	args.put("feeStructureId", feeStructureId);
    	args.put("lblCustomerCif", lblCustomerCif.getValue());
    	args.put("lblCustomerName", lblCustomerName.getValue());
    	args.put("lblInvestmentAccountCurrency", lblInvestmentAccountCurrency.getValue());
    	args.put("lblInvestmentAccountNo", lblInvestmentAccountNo.getValue());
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
    	args.put("lblBasisType", lblBasisType.getValue());
    	args.put("lblSettlementDate", lblSettlementDate.getValue());
    	args.put("txtNote", txtNote.getValue());
    	
    	// Submitted item
    	if(ComponentValidation.isSelected(cmbSettlementAccount)){
    		// Listboxes without a selection simply have no key in the map.
    		args.put("cmbSettlementAccount", cmbSettlementAccount.getSelectedItem().getLabel());
    	}
    	if(ComponentValidation.isSelected(cmbSourceFund)){
    		args.put("cmbSourceFund", cmbSourceFund.getSelectedItem().getLabel());
    	}
    	args.put("txtBankTransferName", txtBankTransferName.getValue());
    	if(ComponentValidation.isSelected(cmbCustody)){
    		args.put("cmbCustody", cmbCustody.getSelectedItem().getLabel());
    	}
    	if(ComponentValidation.isSelected(cmbCounterParty)){
    		args.put("cmbCounterParty", cmbCounterParty.getSelectedItem().getLabel());
    	}
    	args.put("txtFaceValue", txtFaceValue.getValue());
    	args.put("txtPrice", txtPrice.getValue());
    	args.put("txtFee", txtFee.getValue());
     
    	// A parse failure is logged and the remaining parsed values in this block are left out of
    	// the map.
    	try {
    		args.put("lblCustodianFee", numberFormatPercentage.parse(lblCustodianFee.getValue()));
    		args.put("lblTotalProceed", numberFormatDecimal.parse(lblTotalProceed.getValue()));
    		args.put("lblProceed", numberFormatDecimal.parse(lblProceed.getValue()));
    		args.put("lblYtm", couponFormat.parse(lblYtm.getValue()));
		} catch (ParseException e) {
			log.error(e.getMessage(),e);
		}
    	// The same document model shown in the grid is passed on.
    	args.put("docModelList", docModelList);
    	
    	args.put("custodianFee", globalCustodianFee);
    	
    	// Previous args
    	try {
			// The IPOOrder entry is omitted when a label cannot be parsed back into a number.
			args.put("IPOOrder", getIPOOrderObject());
		} catch (ParseException e) {
			log.error(e);
		}
    	// AVMData is forwarded unchanged from the arguments this page received.
    	args.put("AVMData", arg.get("AVMData"));

    	return args;
    }
    
    /**
     * Writes the form values into the order taken from the window arguments; it is the same
     * object, so the original argument is changed in place.
     */
    private IPOOrder getIPOOrderObject() throws ParseException{
    	IPOOrder ipoOrder = (IPOOrder) arg.get("IPOOrder");
    	
    	// The price is stored as a fraction in both normal and final price, e.g. 98.5 becomes
    	// 0.985.
    	ipoOrder.setFaceValue(txtFaceValue.getValue());
    	BigDecimal price = txtPrice.getValue();
    	ipoOrder.setNormalPrice(price.divide(multiplicand));
		ipoOrder.setFinalPrice(price.divide(multiplicand));  	
    	// Yield to maturity is read back from its label and divided by 100; a label that does not
    	// parse throws ParseException to getArgs.
    	ipoOrder.setYieldToMaturity((new BigDecimal(couponFormat.parse(lblYtm.getValue()).toString())).divide(multiplicand));
    	ipoOrder.setCleanPrice(new BigDecimal(numberFormatDecimal.parse(lblProceed.getValue()).toString()));
    	BigDecimal feeRate = txtFee.getValue().divide(multiplicand);
    	ipoOrder.setOrigFeeRate(feeRate);
    	ipoOrder.setNewFeeRate(feeRate);
    	// The fee amount is recomputed from face value and fee rate here rather than taken from a
    	// label.
    	BigDecimal feeAmount = CalculationUtil.calculateFee(txtFaceValue.getValue(), feeRate);
    	ipoOrder.setFeeAmount(feeAmount);
    	// Total proceed comes from the label text, so it carries the rounding of
    	// numberFormatDecimal.
    	BigDecimal totalProceed = new BigDecimal(numberFormatDecimal.parse(lblTotalProceed.getValue()).toString());
    	ipoOrder.setNetAmount(totalProceed.subtract(feeAmount));
    	ipoOrder.setSettlementAmount(totalProceed);
    	ipoOrder.setNetAmount(totalProceed);
    	
		// The settlement amount and date are copied into the order's settlement record; the date
		// is truncated to the day.
		ipoOrder.getIpoSettlement().setSettlementAmount(totalProceed);
		ipoOrder.getIpoSettlement().setSettlementDate(DateUtil.getDateOnly(globalSettlementDate));
		if(ComponentValidation.isSelected(cmbSettlementAccount)){
			ipoOrder.getIpoSettlement().setStlAccountId((UUID) cmbSettlementAccount.getSelectedItem().getValue());
		}
		if(ComponentValidation.isSelected(cmbSourceFund)){
			ipoOrder.getIpoSettlement().setFundSource((UUID) cmbSourceFund.getSelectedItem().getValue());
		}
		if(ComponentValidation.isSelected(cmbCustody)){
			ipoOrder.setCustodyId((UUID) cmbCustody.getSelectedItem().getValue());
		}
		if(ComponentValidation.isSelected(cmbCounterParty)){
			ipoOrder.setCounterPartyId((UUID) cmbCounterParty.getSelectedItem().getValue());
		}
		
		ipoOrder.getIpoSettlement().setTransferBankName(txtBankTransferName.getValue());
		ipoOrder.setNote(txtNote.getValue());
				
		// Resubmission resets the order to submitted, pending buy and pending flow status.
		ipoOrder.setTrxStatus(TransactionStatus.SUBMITTED.getCode());
		ipoOrder.setProcessStatus(ProcessStatus.PENDING_BUY.getCode());
		ipoOrder.setTrxFlowStatus(TransactionFlowStatus.PENDING.getCode());
		ipoOrder.setTrxCurrency(globalProduct.getCurrency());
		
    	return ipoOrder;
    }

    /**
     * Keeps the mandatory marker in step with the selected source of fund.
     */
    public void onSelect$cmbSourceFund(Event e){
    	setBankTransferMandatory();
    }
    
    /**
     * Hides the marker first so choosing another source clears it, then shows it only for the TRF
     * source.
     */
    private void setBankTransferMandatory(){
    	lblBankTransferMandatory.setVisible(false);
    	// Index -1 means nothing is selected, which guards the getSelectedItem call below.
    	if (cmbSourceFund.getSelectedIndex() != - 1){
    		if (cmbSourceFund.getSelectedItem().getLabel().equals(SourceOfFund.TRF.getDescription())){
    			lblBankTransferMandatory.setVisible(true);
    		}
    	}
    }
 
}
