/*
 * Shows a read-only detail view of one outgoing IPO order that is awaiting approval. After the
 * page is composed, the serialized order passed in the "AVMData" argument is deserialized.
 * Separate init steps then fill the customer, sales, branch, document grid and transaction labels
 * from it. Each step looks up the referenced records through the lookup engines and leaves a label
 * unset when a record is not found. The enclosing approval window keeps track of this detail
 * window, so the back button can return to its summary window.
 */
package draritor.avantrade.fi.web.transaction.ipo.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.constant.BasisType;
import draritor.avantrade.fi.model.constant.InstrumentType;
import draritor.avantrade.fi.model.domain.CounterParty;
import draritor.avantrade.fi.model.domain.IPODocument;
import draritor.avantrade.fi.model.domain.IPOOrder;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.engine.FIReferenceLookupEngine;
import draritor.avantrade.foundation.model.constant.CustomerType;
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

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class FIIPOCreateOutgoingDetailComposer extends CommonComposer {
	
	// Serial Version UID
	private static final long serialVersionUID = 9186586098205097048L;

	// Logger
	private final static Logger log = LogManager.getLogger(FIIPOCreateOutgoingDetailComposer.class);

	// Parent & Detail Window
	private AbstractMainWindowApproval parent;
	/**
	 * Root window of the detail page; its parent is cast to AbstractMainWindowApproval, so the
	 * page must be opened inside such a window.
	 */
	private Window winFIIpoOutgoingDetail;

	// Converting Formats
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	private static final String COUPON_FORMAT_PROPERTIES = "format.decimal.coupon";
	private static final String INTEGER_FORMAT_PROPERTIES = "format.decimal.int";
	private static final String PERCENT_FORMAT_PROPERTIES = "format.decimal.percent";
	/**
	 * Each pattern is read from the FI resource keys above once, when the composer is constructed.
	 */
	private final NumberFormat couponFormat = new DecimalFormat(ResourceHelper.getFiResource(COUPON_FORMAT_PROPERTIES));
	private final NumberFormat numberFormatPercentage = new DecimalFormat(ResourceHelper.getFiResource(PERCENT_FORMAT_PROPERTIES));
	private final NumberFormat numberFormatDecimal =  new DecimalFormat(ResourceHelper.getFiResource(NOMINAL_FORMAT_PROPERTIES));
	private final NumberFormat numberFormatInteger = new DecimalFormat(ResourceHelper.getFiResource(INTEGER_FORMAT_PROPERTIES));
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
	/**
	 * Scales fractional rates to percentage points before formatting, e.g. a price of 0.985
	 * becomes 98.5.
	 */
	private static final BigDecimal multiplicand = new BigDecimal(100);

	private Label lblOrderNo;
	private Label lblBookingNo;
	private Label lblCustomerCif;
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
	 * The three call-related rows are only switched on by initTransaction; nothing here hides them
	 * again.
	 */
	private Row rowYtc;
	private Row rowDateToCall;
	private Row rowCallDate;
	private Label lblCallDate;
	private Label lblYtc;
	private Label lblDateToCall;
	private Grid grdDocument;
	/**
	 * Holds the order's documents for grdDocument; rebuilt on each initDocument call.
	 */
	private ListModelList docModelList;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		// Runs first because the window field and arg are read right after it.
		super.doAfterCompose(comp);
		// Registering this window with the parent lets the parent switch between summary and
		// detail.
		parent = (AbstractMainWindowApproval) winFIIpoOutgoingDetail.getParent();
		parent.setWinDetail(winFIIpoOutgoingDetail);
		log.debug("doAfterCompose");

		// Without AVMData no init step runs, so every label stays empty and the document grid gets
		// no model.
		AVMApplicationData avmData = (AVMApplicationData) arg.get("AVMData");
		if (avmData != null) {
			// The serialized payload must hold an IPOOrder, or the cast fails.
			IPOOrder ipoOrder = (IPOOrder) Serialization.deserializedObject(avmData.getSerializedData());
			initCustomer(ipoOrder);
			initSales(ipoOrder);
			initBranch(ipoOrder);
			initDocument(ipoOrder);
			initTransaction(ipoOrder);
		}
	}

	/**
	 * Fills order and booking numbers, customer identity, investment account number and a currency
	 * name; each lookup that returns null just leaves its labels blank.
	 */
	private void initCustomer(IPOOrder ipoOrder) throws DraritorException {

		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("FIReferenceLookupEngine");
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
		.getBean("ReferenceLookupEngine");
		lblOrderNo.setValue(ipoOrder.getOrderNo());
		lblBookingNo.setValue(ipoOrder.getTrxNo());
		Customer customer = fiReferenceLookupEngine.getCustomerById(ipoOrder.getCustomerId());
		if (customer != null) {
			lblCustomerCif.setValue(customer.getCifBank());
			// Personal customers show first, middle and last names joined by single spaces, e.g.
			// "Ann", "B", "Lee" gives "Ann B Lee"; any other type shows the company name.
			if (customer.getCustomerType().shortValue() == CustomerType.PERSONAL.getCode()) {
				lblCustomerName.setValue(customer.getFirstName() + " " + customer.getMiddleName() + " " + customer.getLastName());
			} else {
				lblCustomerName.setValue(customer.getCompanyName());
			}
		}
		InvestmentAccount invAccount = referenceLookupEngine.getInvestmentAccountById(ipoOrder.getInvAccountId());
		if (invAccount != null) {
			lblInvestmentAccountNo.setValue(invAccount.getInvAccountNo());
		}
		// The currency label under the investment account is taken from the settlement account's
		// currency code, so the order's settlement record must be present.
		SettlementAccount stlAccount = referenceLookupEngine.getSettlementAccountById(ipoOrder.getIpoSettlement().getStlAccountId());
		if(stlAccount != null){
			Currency currency = referenceLookupEngine.getCurrencyByCode(stlAccount.getCurrencyCode());
			if (currency != null){
				lblInvestmentAccountCurrency.setValue(currency.getCurrencyName());
			}
		}
	}

	/**
	 * Shows sales code and name only when the sales id resolves to a record.
	 */
	private void initSales(IPOOrder ipoOrder) throws DraritorException {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
						.getBean("ReferenceLookupEngine");
		Sales sales = referenceLookupEngine.getSalesById(ipoOrder.getSalesId());
		if(sales != null){
			lblSalesCode.setValue(sales.getSalesCode());
			lblSalesName.setValue(sales.getSalesName());
		}
	}

	/**
	 * Uses the order's transaction branch id, and leaves both labels empty if no branch matches.
	 */
	private void initBranch(IPOOrder ipoOrder) throws DraritorException {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
		.getBean("ReferenceLookupEngine");
		Branch branch = referenceLookupEngine.getBranchById(ipoOrder.getTrxBranchId());
		if(branch != null){
			lblBranchCode.setValue(branch.getBranchCode());
			lblBranchName.setValue(branch.getBranchName());
		}
	}

	/**
	 * A null or empty document list still installs an empty model and the renderer, so the grid
	 * renders with no rows.
	 */
	private void initDocument(IPOOrder ipoOrder) {
		docModelList = new ListModelList();

		List<IPODocument> trxDocList = ipoOrder.getIpoDocuments();
		if (trxDocList != null && trxDocList.size() > 0) {
			docModelList.addAll(trxDocList);
		}
		grdDocument.setModel(docModelList);
		grdDocument.setRowRenderer(documentGridRowRenderer());
	}

	/**
	 * Each row gets one label with the document's lookup value, plus " : " and the document number
	 * when that number is not blank, e.g. "Passport" and "A1" give "Passport : A1".
	 */
	protected SerializableRowRenderer documentGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -7489208335698334849L;

			@Override
			public void render(Row row, Object data) throws Exception {
				dataRender(row, (IPODocument) data);
			}

			private void dataRender(Row row, IPODocument document) {
				Label label = new Label();
				StringBuilder sb = new StringBuilder();
				sb.append(document.getLookupValue());
				// Blank or whitespace-only numbers are dropped so no dangling separator appears.
				if (document.getDocumentNo() != null && document.getDocumentNo().trim().length() > 0) {
					sb.append(" : ").append(document.getDocumentNo());
				}
				label.setValue(sb.toString());
				label.setParent(row);
			}
		};
	}
	
	/**
	 * Counterparty and custodian are filled on their own. Every other transaction field, including
	 * dates, amounts, yields and the note, is filled only when the product id resolves to a
	 * product.
	 */
	private void initTransaction(IPOOrder ipoOrder) throws DraritorException {

		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper.getApplicationContext()
					.getBean("FIReferenceLookupEngine");
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
					.getBean("ReferenceLookupEngine");
		
		CounterParty counterParty = fiReferenceLookupEngine.getCounterPartyById(ipoOrder.getCounterPartyId());
		if(counterParty != null){
			lblCounterParty.setValue(counterParty.getCounterPartyName());
		}
		Custodian custody = referenceLookupEngine.getCustodian(ipoOrder.getCustodyId());
		if(custody != null){
			lblCustody.setValue(custody.getFullName());
		}
		Product product = fiReferenceLookupEngine.getProductById(ipoOrder.getProductId());
		if (product != null) {
			// The transaction date is formatted here, inside the product check, so it stays blank
			// if the product lookup fails.
			lblTransactionDate.setValue(sdf.format(ipoOrder.getTrxDate()));
			lblSecurityCode.setValue(product.getProductCode());
			lblSecurityName.setValue(product.getProductName());
			Currency currency = referenceLookupEngine.getCurrencyByCode(product.getCurrency());
			if(currency != null){
				lblCurrency.setValue(currency.getCurrencyName());
			}
			if (product.getIssuedDate() != null) {
				lblIssuedDate.setValue(sdf.format(product.getIssuedDate()));
			}
			if (product.getMaturityDate() != null) {
				lblMaturityDate.setValue(sdf.format(product.getMaturityDate()));
			}
			// Coupon dates, basis and rate apply only to coupon instruments; for other types those
			// labels stay empty.
			if(product.getInstrumentType().shortValue() == InstrumentType.COUPON.getCode()){
				// Last and next coupon dates are looked up relative to the settlement date, not
				// the transaction date.
				Date lastCouponDate = fiReferenceLookupEngine.getProductLastCouponDate(product.getProductId(), ipoOrder.getIpoSettlement().getSettlementDate());
				if (lastCouponDate != null) {
					lblLastCouponDate.setValue(sdf.format(lastCouponDate));
				}
				Date nextCouponDate = fiReferenceLookupEngine.getProductNextCouponDate(product.getProductId(), ipoOrder.getIpoSettlement().getSettlementDate());
				if (nextCouponDate != null) {
					lblNextCouponDate.setValue(sdf.format(nextCouponDate));
				}
				if (product.getBasisType() != null) {
					lblBasisType.setValue(BasisType.fromInt(product.getBasisType().shortValue()).getValue());
				}
				if (product.getCouponRate() != null) {
					// A rate stored as 0.075 is shown as 7.5 in the coupon pattern; a missing rate
					// is shown as zero rather than left blank.
					lblCouponRate.setValue(couponFormat.format(product.getCouponRate().multiply(multiplicand)));
				} else {
					lblCouponRate.setValue(couponFormat.format(BigDecimal.ZERO));
				}
			}
			
			// Face value and the proceeds amounts use the nominal pattern as stored; price and
			// both fee rates are scaled by 100 and shown with the percent pattern.
			lblFaceValue.setValue(numberFormatDecimal.format(ipoOrder.getFaceValue()));
			lblPrice.setValue(numberFormatPercentage.format(ipoOrder.getFinalPrice().multiply(multiplicand)));
			lblFee.setValue(numberFormatPercentage.format(ipoOrder.getOrigFeeRate().multiply(multiplicand)));
			lblSettlementDate.setValue(sdf.format(ipoOrder.getIpoSettlement().getSettlementDate()));
			lblCustodianFee.setValue(numberFormatPercentage.format(ipoOrder.getCustodianFeeRate().multiply(multiplicand)));
			lblProceed.setValue(numberFormatDecimal.format(ipoOrder.getCleanPrice()));
			lblTotalProceed.setValue(numberFormatDecimal.format(ipoOrder.getSettlementAmount()));
			// Yield to maturity shares the coupon pattern and the same scaling by 100.
			lblYtm.setValue(couponFormat.format(ipoOrder.getYieldToMaturity().multiply(multiplicand)));
			// Call rows appear only when both call price and call date are set; then yield to
			// call, days to call and the call date are shown.
			if(ipoOrder.getCallPrice() != null && ipoOrder.getCallDate() != null){
				rowYtc.setVisible(true);
				rowCallDate.setVisible(true);
				rowDateToCall.setVisible(true);
				lblYtc.setValue(couponFormat.format(ipoOrder.getYieldToCall().multiply(multiplicand)));
				// The days-to-call value uses the integer pattern.
				lblDateToCall.setValue(numberFormatInteger.format(ipoOrder.getDateToCall()));
				lblCallDate.setValue(sdf.format(ipoOrder.getCallDate()));
			}
			lblNote.setValue(ipoOrder.getNote());
		}
	}

	/**
	 * ZK wires this handler to the onClick event of the btnBack component; it passes the parent's
	 * summary window and this detail window to backTo.
	 */
	public void onClick$btnBack() {
		backTo(parent.getWinSummary(), winFIIpoOutgoingDetail);
	}
}
