/*
 * Shows a read-only detail view of a single bond buy transaction inside a parent approval window.
 * doAfterCompose registers this window as the parent's detail window and deserializes the
 * Transaction from the "AVMData" argument. It then calls initBuyingFee, which stores the price
 * method that bindData reads later, so the two must run in that order. bindData pulls customer,
 * account, branch, sales, product, issuer, counterparty, custodian and settlement data from two
 * lookup engines. It formats these into labels and fills the document grid. The back button hands
 * control back to the parent's summary window.
 */
package draritor.avantrade.fi.web.transaction.buy.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.constant.BasisType;
import draritor.avantrade.fi.model.constant.BondsConstant;
import draritor.avantrade.fi.model.constant.CouponFrequency;
import draritor.avantrade.fi.model.constant.CouponType;
import draritor.avantrade.fi.model.constant.InstrumentType;
import draritor.avantrade.fi.model.constant.PriceMethod;
import draritor.avantrade.fi.model.constant.SimulationType;
import draritor.avantrade.fi.model.domain.BondIssuer;
import draritor.avantrade.fi.model.domain.CounterParty;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.domain.Transaction;
import draritor.avantrade.fi.model.domain.TransactionDocument;
import draritor.avantrade.fi.model.engine.FIReferenceLookupEngine;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.Currency;
import draritor.avantrade.foundation.model.domain.Custodian;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.InvestmentAccount;
import draritor.avantrade.foundation.model.domain.LookupDetail;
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
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class FIBuyOutgoingDetailComposer extends CommonComposer {

    /**
     * Root window of this view; its parent must be an AbstractMainWindowApproval, because
     * doAfterCompose casts it to that type.
     */
    private Window winFIBuyOutgoingDetail;
    /**
     * Source of the summary window for the back button, and the receiver of this window as its
     * detail window.
     */
    private AbstractMainWindowApproval parent;

    private static final long serialVersionUID = -7189162571924167184L;

    private Label lblBookingNo;

    private Label lblOrderNo;

    private Label lblCustomerCIF;

    private Label lblCustomerName;

    private Label lblInvestmentAccountNo;

    private Label lblSimulationType;

    private Label lblPrice;

    private Label lblSecurityCode;

    private Label lblSecurityName;

    private Label lblCurrency;

    private Label lblIssuedDate;

    private Label lblMaturityDate;

    private Label lblLastCouponDate;

    private Label lblNextCouponDate;

    private Label lblCouponRate;

    private Label lblBasisType;

    private Label lblTradeDate;

    private Label lblSettlementDate;

    private Label lblFaceValue;

    private Label lblProceedCleanPrice;

    private Label lblAccruedInterest;

    private Label lblAccruedDays;

    private Label lblTotalProceed;

    private Label lblYtm;

    private Label lblSourceOfFund;

    private Label lblNote;

    private Label lblSalesCode;

    private Label lblBranchCode;

    private Label lblBranchName;

    private Label lblSalesName;

    private Label lblInvestmentAccountCurrency;

    private Label lblCustody;

    private Label lblCounterParty;

    private Label lblBankTransferName;

    // Issuer Detail
    private Label lblRating;
    private Label lblIssuer;
    private Label lblCouponFrequency;
    private Label lblCouponType;

    private Label lblSettlementAccount;

    private Row rowYtc;

    private Row rowDateToCall;

    private Row rowCallDate;

    private Label lblCallDate;

    private Label lblYtc;

    private Label lblDateToCall;

    private Label lblAdministrationFee;

    private Label lblCustodianFee;

    private Label lblCustodianFeeAmount;

    private Label lblCustodianFeeRate;
    
    private Row rowBuyingFee;
    
    private Label lblBuyingFee;

    /**
     * Built once per composer from the serialized application data and only read afterwards.
     */
    private Transaction transaction;
    /**
     * Loaded in bindData and never null-checked, so a missing product stops the binding at its
     * first use.
     */
    private Product product;

    /**
     * Rates are held as fractions and scaled for display, e.g. a coupon rate of 0.0575 times 100
     * gives 5.75 before formatting.
     */
    private static final BigDecimal ONE_HUNDREDS = new BigDecimal(100);
    private static final String DATE_FORMAT_PROPERTIES = FormatterUtil.getDateFormat();
    private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
    private static final String PERCENT_FORMAT_PROPERTIES = "format.decimal.percent";
    private static final String INTEGER_FORMAT_PROPERTIES = "format.decimal.int";
    private static final String COUPON_FORMAT_PROPERTIES = "format.decimal.coupon";

    /**
     * Patterns come from the FI resource bundle and are read once, when the class loads, and then
     * shared by every instance.
     */
    private static final NumberFormat couponFormat = new DecimalFormat(
            ResourceHelper.getFiResource(COUPON_FORMAT_PROPERTIES));
    private static final NumberFormat numberFormatInteger = new DecimalFormat(
            ResourceHelper.getFiResource(INTEGER_FORMAT_PROPERTIES));
    private static final NumberFormat numberFormatDecimal = new DecimalFormat(
            ResourceHelper.getFiResource(NOMINAL_FORMAT_PROPERTIES));
    private static final NumberFormat numberFormatPercentage = new DecimalFormat(
            ResourceHelper.getFiResource(PERCENT_FORMAT_PROPERTIES));

    /**
     * Per-instance date formatter used for every date label, with the pattern taken from
     * FormatterUtil.
     */
    private SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT_PROPERTIES);

    private static final Logger log = LogManager.getLogger(FIBuyOutgoingDetailComposer.class);
    
    private Grid grdDocument;
    
    /**
     * Wraps the transaction's document list so the grid can render it through
     * documentGridRowRenderer.
     */
    private ListModelList docModelList;

    /**
     * Copied from the transaction by initBuyingFee and read again by bindData to pick which price
     * to show. Values other than the two known codes leave the fee row and price label untouched.
     */
    private short priceMethod;
    
    @Override
    public void doAfterCompose(Component comp) throws Exception {
        // The superclass must compose first so the wired labels, rows and window exist before they
        // are used below.
        super.doAfterCompose(comp);
        log.info("start compose");
        // Registering the detail window lets the parent switch between its summary and this view.
        parent = (AbstractMainWindowApproval) winFIBuyOutgoingDetail.getParent();
        parent.setWinDetail(winFIBuyOutgoingDetail);
        // Expects an AVMApplicationData under the "AVMData" key whose serialized payload is a
        // Transaction.
        transaction = (Transaction) Serialization.deserializedObject(((AVMApplicationData) arg.get("AVMData"))
                .getSerializedData());
        
        // Must precede bindData, which depends on priceMethod being set here.
        initBuyingFee();
       
        bindData();
    }
    
    private void initBuyingFee() {
        priceMethod = transaction.getPriceMethod();
        
        // With fees already folded into the price, the fee row is hidden and its label is set to
        // zero so it holds no stale value.
        if(priceMethod == PriceMethod.INCLUDE_FEE.getCode()) {
            rowBuyingFee.setVisible(false);
            lblBuyingFee.setValue(numberFormatPercentage.format(BondsConstant.ZERO));
        } else if(priceMethod == PriceMethod.EXCLUDE_FEE.getCode()) {
            rowBuyingFee.setVisible(true);

            // The original fee rate is shown as a percentage, e.g. 0.0025 becomes 0.25.
            lblBuyingFee.setValue(numberFormatPercentage.format(transaction.getOrigFeeRate().multiply(ONE_HUNDREDS)));
        }
    }

    private void bindData() throws DraritorException {
        // Both engines are fetched by bean name from the application context on each bind.
        FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper.getApplicationContext()
                .getBean("FIReferenceLookupEngine");
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
                .getBean("ReferenceLookupEngine");

        UUID customerId = transaction.getCustomerId();
        log.info("orderno : " + transaction.getOrderNo() + " " + transaction.getTrxNo());
        lblOrderNo.setValue(transaction.getOrderNo());
        lblBookingNo.setValue(transaction.getTrxNo());
        // Populate Customer information
        Customer customer = fiReferenceLookupEngine.getCustomerById(customerId);

        if (customer != null) {
            lblCustomerCIF.setValue(customer.getCifBank());
            lblCustomerName.setValue(customer.getCustomerName());
        }

        // Populate Investment Account
        InvestmentAccount invAccount = referenceLookupEngine.getInvestmentAccountById(transaction.getInvAccountId());

        if (invAccount != null) {
            lblInvestmentAccountNo.setValue(invAccount.getInvAccountNo());
        }

        // Populate Branch Information
        Branch branch = referenceLookupEngine.getBranchById(transaction.getTrxBranchId());

        if (branch != null) {
            lblBranchCode.setValue(branch.getBranchCode());
            lblBranchName.setValue(branch.getBranchName());
        }

        // Populate Sales Information
        Sales sales = referenceLookupEngine.getSalesById(transaction.getSalesId());

        if (sales != null) {
            lblSalesCode.setValue(sales.getSalesCode());
            lblSalesName.setValue(sales.getSalesName());
        }
               

        // Populate Product Information
        if(priceMethod == PriceMethod.INCLUDE_FEE.getCode()) {
            lblPrice.setValue(numberFormatPercentage.format(transaction.getFinalPrice().multiply(ONE_HUNDREDS)));
        } else if(priceMethod == PriceMethod.EXCLUDE_FEE.getCode()) {
            lblPrice.setValue(numberFormatPercentage.format(transaction.getNormalPrice().multiply(ONE_HUNDREDS)));
        }
        
        product = fiReferenceLookupEngine.getProductById(transaction.getProductId());
        lblSecurityCode.setValue(product.getProductCode());
        lblSecurityName.setValue(product.getProductName());
        // The currency lookup result is used without a null check, unlike the other reference
        // lookups.
        Currency currency = referenceLookupEngine.getCurrencyByCode(product.getCurrency());
        lblCurrency.setValue(currency.getCurrencyName());
        lblCouponRate.setValue(couponFormat.format(product.getCouponRate().multiply(ONE_HUNDREDS)));
        lblIssuedDate.setValue(format.format(product.getIssuedDate()));
        lblMaturityDate.setValue(format.format(product.getMaturityDate()));
        // The code-to-enum conversions for basis type, coupon frequency and coupon type run only
        // when the product has a value, so a null code leaves its label empty.
        if(product.getBasisType() != null) {
            lblBasisType.setValue(BasisType.fromInt(product.getBasisType().shortValue()).getValue());
        }
       
        log.info("rating : "+product.getRating());
        if(product.getRating() != null) {
            lblRating.setValue(product.getRating());    
        }
        
        if(product.getCouponFrequency() != null) {
            lblCouponFrequency.setValue(CouponFrequency.fromInt(product.getCouponFrequency().shortValue()).getValue());
        }
        
        if(product.getCouponType() != null) {
            lblCouponType.setValue(CouponType.fromInt(product.getCouponType().shortValue()).getValue());    
        }
        
        // Resolves the issuer name from the product's issuer id; a missing issuer leaves the label
        // blank.
        BondIssuer bondIssuer = fiReferenceLookupEngine.getBondIssuerById(product.getBondIssuerId());
        
        if(bondIssuer != null) {
            lblIssuer.setValue(bondIssuer.getBondIssuerName());
        }
        
        lblTradeDate.setValue(format.format(transaction.getTrxDate()));
        // Coupon dates are shown only for coupon instruments; other instrument types keep these
        // labels empty.
        if (product.getInstrumentType().shortValue() == InstrumentType.COUPON.getCode()) {
            Date lastCouponDate = transaction.getLastCouponDate();
            lblLastCouponDate.setValue(format.format(lastCouponDate));

            Date nextCouponDate = transaction.getNextCouponDate();
            lblNextCouponDate.setValue(format.format(nextCouponDate));
        }

        // The transaction settlement is dereferenced here and below without a null check, so it
        // must be present.
        lblSettlementDate.setValue(format.format(transaction.getTransactionSettlement().getSettlementDate()));
        lblFaceValue.setValue(numberFormatDecimal.format(transaction.getFaceValue()));

        lblAdministrationFee.setValue(numberFormatDecimal.format(transaction.getAdministrationFee()));

        // The custodian fee rate is shown as a percentage both here and in lblCustodianFeeRate.
        lblCustodianFee.setValue(numberFormatPercentage.format(transaction.getCustodianFeeRate()
                .multiply(ONE_HUNDREDS)));
        // The amount is rate times face value with no scaling, e.g. 0.001 × 1,000,000,000 =
        // 1,000,000.
        lblCustodianFeeAmount.setValue(numberFormatDecimal.format(transaction.getCustodianFeeRate().multiply(
                transaction.getFaceValue())));

        lblProceedCleanPrice.setValue(numberFormatDecimal.format(transaction.getCleanPrice()));
        lblAccruedInterest.setValue(numberFormatDecimal.format(transaction.getAccruedInterest()));
        // Accrued days are formatted with the integer pattern, unlike the decimal amounts around
        // it.
        lblAccruedDays.setValue(numberFormatInteger.format(transaction.getAccruedDay()));

        lblCustodianFeeRate.setValue(numberFormatPercentage.format(transaction.getCustodianFeeRate().multiply(
                ONE_HUNDREDS)));

        // The total proceed label shows the transaction's settlement amount as stored, not a sum
        // computed here.
        lblTotalProceed.setValue(numberFormatDecimal.format(transaction.getSettlementAmount()));

        // Yield to maturity is a fraction scaled by 100 and uses the coupon pattern for its
        // decimals.
        lblYtm.setValue(couponFormat.format(transaction.getYieldToMaturity().multiply(ONE_HUNDREDS)));
        lblNote.setValue(transaction.getNote());

        CounterParty counterParty = fiReferenceLookupEngine.getCounterPartyById(transaction.getCounterPartyId());

        if (counterParty != null) {
            lblCounterParty.setValue(counterParty.getCounterPartyName());
        }

        Custodian custody = referenceLookupEngine.getCustodian(transaction.getCustodyId());

        if (custody != null) {
            lblCustody.setValue(custody.getFullName());
        }

        // The source of fund is stored as a lookup id on the settlement and resolved to its
        // display value.
        LookupDetail lookupDetail = referenceLookupEngine.getLookupById(transaction.getTransactionSettlement()
                .getFundSource());

        if (lookupDetail != null) {
            lblSourceOfFund.setValue(lookupDetail.getLookupValue());
        }
        
        SettlementAccount stlAccount = referenceLookupEngine.getSettlementAccountById(transaction.getTransactionSettlement()
                .getStlAccountId());
        if (stlAccount != null) {
            lblSettlementAccount.setValue(stlAccount.getStlAccountNo());
            
            // Reuses the currency variable. lblInvestmentAccountCurrency receives the settlement
            // account's currency name, not the investment account's, and stays blank if no account
            // or currency is found.
            currency = referenceLookupEngine.getCurrencyByCode(stlAccount.getCurrencyCode());
            if(currency != null) {
            lblInvestmentAccountCurrency.setValue(currency.getCurrencyName());
            }
        }
        
        // The transfer bank name is copied straight from the settlement without formatting.
        lblBankTransferName.setValue(transaction.getTransactionSettlement().getTransferBankName());
        // The three call rows are made visible only when both a call price and a call date exist;
        // otherwise they keep the visibility the page gives them.
        if (transaction.getCallPrice() != null && transaction.getCallDate() != null) {

            rowYtc.setVisible(true);
            rowCallDate.setVisible(true);
            rowDateToCall.setVisible(true);

            // Yield to call is scaled by 100 like yield to maturity, and days to call uses the
            // integer pattern.
            lblYtc.setValue(couponFormat.format(transaction.getYieldToCall().multiply(ONE_HUNDREDS)));
            lblDateToCall.setValue(numberFormatInteger.format(transaction.getDateToCall()));
            lblCallDate.setValue(format.format(transaction.getCallDate()));
        } 
        
        

        // Each TransactionDocument becomes one grid row through the renderer set below.
        docModelList = new ListModelList(transaction.getTransactionDocuments());
        grdDocument.setModel(docModelList);
        grdDocument.setRowRenderer(documentGridRowRenderer());

        // The simulation type label always shows the PRICETOYTM label text, whatever the
        // transaction holds.
        lblSimulationType.setValue(CommonFns.getLabel(SimulationType.PRICETOYTM.getValue()));   
    }

    /**
     * Returns to the parent's summary window, passing this detail window to backTo.
     */
    public void onClick$btnBack(Event event) {
        backTo(parent.getWinSummary(),winFIBuyOutgoingDetail);
    }
    
    /**
     * Builds a renderer that gives each document row a single label made from the lookup value
     * and, when present, the document number.
     */
    protected SerializableRowRenderer documentGridRowRenderer() {
        return new SerializableRowRenderer() {
            private static final long serialVersionUID = 3725589093639037753L;

            @Override 
            public void render(Row row, Object data) throws Exception {
                // Grid data is cast to TransactionDocument, so the model must only hold that type.
                dataRender(row,(TransactionDocument) data);
            }

            private void dataRender(Row row, TransactionDocument document){       
                
                Label label = new Label();

                StringBuilder sb = new StringBuilder();

                sb.append(document.getLookupValue());
                // The number is appended only when it is non-blank, e.g. lookup value "X" with
                // number "42" gives "X : 42", while a blank or null number gives just "X".
                if(document.getDocumentNo() != null && document.getDocumentNo().trim().length() > 0) {
                    sb.append(" : ");
                    sb.append(document.getDocumentNo());
                }
                label.setValue(sb.toString());
                // Attaching the label to the row is what makes it appear in the grid cell.
                label.setParent(row);

            }

        };
    }
}
