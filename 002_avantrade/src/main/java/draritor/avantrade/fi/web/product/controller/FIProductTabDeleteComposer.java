/*
 * Shows a read-only summary of one fixed-income product inside the product search window and, on
 * confirmation, submits that product for deletion. doAfterCompose takes the product from the
 * composer arguments and fills the labels and grids in a fixed order: identity, business rules,
 * coupons, fees, branch quotas, inventory. Reference data such as issuer, currency, custodian,
 * branches and lookups is fetched from engine beans in the application context, one call per
 * value. The basis type read in initBusinessRule is kept in a field and later read by the coupon
 * row renderer to fill the day-count column. The confirm handler marks the same product deleted
 * and submits it, then either moves to a notify page or shows an inline error; the back handler
 * returns to the parent's search window.
 */
package draritor.avantrade.fi.web.product.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.common.util.Search;
import draritor.avantrade.fi.model.constant.AccruedCalculationType;
import draritor.avantrade.fi.model.constant.BasisType;
import draritor.avantrade.fi.model.constant.CouponFrequency;
import draritor.avantrade.fi.model.constant.CouponType;
import draritor.avantrade.fi.model.constant.InstrumentType;
import draritor.avantrade.fi.model.constant.ProductSecurityType;
import draritor.avantrade.fi.model.constant.SellType;
import draritor.avantrade.fi.model.domain.BondIssuer;
import draritor.avantrade.fi.model.domain.BranchQuota;
import draritor.avantrade.fi.model.domain.Coupon;
import draritor.avantrade.fi.model.domain.FeeStructure;
import draritor.avantrade.fi.model.domain.InterestBenchmark;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.engine.FIReferenceLookupEngine;
import draritor.avantrade.fi.model.engine.ProductEngine;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.Citizenship;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.Currency;
import draritor.avantrade.foundation.model.domain.Custodian;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.ProductType;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.infinity.util.SerializableComparator;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.A;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

/**
 * The window, label and grid fields are never assigned in this class; they are expected to be
 * filled by the superclass during super.doAfterCompose, which also supplies arg, backTo and
 * navigateTo used below.
 */
public class FIProductTabDeleteComposer extends CommonComposer{
    
    private static final long serialVersionUID = 6813466507440987549L;
    private Window winFIProductTabDelete;
    /**
     * Set from the window's parent in doAfterCompose; it supplies the search window for Back and
     * the create page path handed to the notify page.
     */
    private MainWinFIProductSearch parent;
    private static Logger log = LogManager.getLogger(FIProductTabDeleteComposer.class);
    /**
     * Scale factor that turns stored fractional rates and option prices into percentage figures
     * before they are formatted.
     */
    private static final BigDecimal multiple = BigDecimal.valueOf(100);
    /**
     * Per-instance date formatter using the application-wide pattern; every date label and every
     * date cell in the grids goes through it.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
    private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
    private static final String COUPON_FORMAT_PROPERTIES = "format.decimal.coupon";
    private static final String PERCENT_FORMAT_PROPERTIES = "format.decimal.percent";
    /**
     * The three number formats are built once, when the class loads, from FI resource keys, and
     * are shared by every instance of this composer; a changed pattern only takes effect when the
     * class is loaded again.
     */
    private static final NumberFormat numberFormatDecimal = new DecimalFormat(ResourceHelper.getFiResource(NOMINAL_FORMAT_PROPERTIES));
    private static final NumberFormat couponFormat = new DecimalFormat(ResourceHelper.getFiResource(COUPON_FORMAT_PROPERTIES));
    private static final NumberFormat numberFormatPercentage = new DecimalFormat(ResourceHelper.getFiResource(PERCENT_FORMAT_PROPERTIES));
    /**
     * Passed together with the security name as message arguments for both the success message and
     * the thrown-exception failure message in onClick$btnConfirm.
     */
    private static final String MODULE_NAME = "FI PRODUCT";
    
    private Label lblSecurityCode;
    private Label lblSecurityName;
    private Label lblProductType;
    private Label lblIssuerName;
    private Label lblCurrency;
    private Label lblCustodyBank;
    private Label lblInstrumentType;
    private Label lblISINCode;
    private Label lblIssuedDate;
    private Label lblFirstCouponDate;
    private Label lblMaturityDate;
    private Label lblProductCategory;
    private Label lblExternalCode;
    private Label lblSecurityType;
    private Label lblCustomerSegment;
    private Label lblCustomerCitizenship;
    private Label lblActive;
    private Label lblBasisType;
    private Label lblRating;
    private Label lblCallOptionFlag;
    private Label lblCallOptionDate;
    private Label lblCallOptionPrice;
    private Label lblPutOptionFlag;
    private Label lblPutOptionDate;
    private Label lblPutOptionPrice;
    private Label lblSellType;
    private Label lblAmountPerUnit;
    private Label lblIncrementAmount;
    private Label lblMinimumBuying;
    private Label lblMaximumBuying;
    private Label lblCalculationType;
    private Label lblPrimaryMarket;
    private Label lblOfferingStartDate;
    private Label lblOfferingEndDate;
    private Label lblAllotmentDate;
    private Label lblDistributionDate;
    private Label lblSettlementDate;
    private Label lblSettlementAccountName;
    private Label lblSettlementAccount;
    private Label lblTempSavingAccountName;
    private Label lblTempSavingAccountNumber;
    private Label lblFeeAccountName;
    private Label lblFeeAccountNumber;
    private Label lblCouponType;
    private Label lblCouponFrequency;
    private Label lblBenchmarkReference;
    private Label lblCouponRate;
    /**
     * Holds the product's basis type decoded in initBusinessRule; the coupon renderer reads it for
     * each row's day count. It stays null when the product has no basis type, which leaves the day
     * column blank.
     */
    private BasisType basisType = null;
    private Grid grdFee;
    private ListModelList feeModelList;
    private Label lblDefaultQuota;
    private Label lblCustomerQuota;
    private ListModelList branchModelList;
    private Grid grdBranch;
    private Label lblCurrentInventory;
    private ListModelList couponModelList;
    private Grid grdCoupon;
    /**
     * Running row number for the coupon grid, reset when the coupon renderer is created and
     * incremented after each rendered row.
     */
    private int indexCoupon;
    /**
     * Inline error label for the delete action; hidden at the start of every confirm click and
     * shown again with the failure message.
     */
    private Label errCommonError;

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        // Must come first: the fields used below are only available after the superclass has
        // composed the component.
        super.doAfterCompose(comp);
        // The window must sit directly under a MainWinFIProductSearch; any other parent makes this
        // cast throw.
        parent = (MainWinFIProductSearch) winFIProductTabDelete.getParent();
        // Registers this window with the parent as its confirm window.
        parent.setWinConfirm(winFIProductTabDelete);
        
        // The product comes from the arguments used to open this window; when it is absent no init
        // step runs and every label and grid keeps what the page declares.
        Product product = (Product) arg.get("product");
        if(product != null){
            // Order matters: initBusinessRule sets the basisType field before initCoupon installs
            // the renderer that reads it.
            initProductInfo(product);
            initBusinessRule(product);
            initCoupon(product);
            initFee(product);
            initBranchAndQuota(product);
            initInventory(product);
        }
        
    }
    /**
     * Each referenced entity (type, issuer, currency, custodian, category) is looked up by id or
     * code, and its label is left unset when the lookup returns null. A DraritorException from any
     * lookup stops this method and propagates out of doAfterCompose, so the later init steps do
     * not run.
     */
    private void initProductInfo(Product product) throws DraritorException{
        lblSecurityCode.setValue(product.getProductCode());
        lblSecurityName.setValue(product.getProductName());

        ProductType productType = getProductType(product.getProductType());
        if (productType != null)
            lblProductType.setValue(productType.getProductTypeName());
        
        BondIssuer bondIssuer = getBondIssuer(product.getBondIssuerId());
        if(bondIssuer != null)
            lblIssuerName.setValue(bondIssuer.getBondIssuerName());
        
        Currency currency = getCurrency(product.getCurrency());
        if(currency!= null)
            lblCurrency.setValue(currency.getCurrencyName());
        
        Custodian custodian = getCustodian(product.getCustodyId());
        if(custodian != null)
            lblCustodyBank.setValue(custodian.getFullName());
        
        lblInstrumentType.setValue(InstrumentType.getInstrumentType(product.getInstrumentType()).getValue());
        lblISINCode.setValue(product.getIsinCode());
        log.debug("getIssuedDate : "+product.getIssuedDate());
        // Each date is formatted only when present, so a missing date leaves its label empty; the
        // debug line before it logs the raw value either way.
        if(product.getIssuedDate()!= null)
            lblIssuedDate.setValue(sdf.format(product.getIssuedDate()));
        log.debug("getFirstCouponDate : "+product.getFirstCouponDate());
        if(product.getFirstCouponDate()!= null)
            lblFirstCouponDate.setValue(sdf.format(product.getFirstCouponDate()));
        log.debug("getMaturityDate : "+product.getMaturityDate());
        if(product.getMaturityDate()!= null)
            lblMaturityDate.setValue(sdf.format(product.getMaturityDate()));
        
        LookupDetail lookupDetail = getLookupDetail(product.getProductCategory());
        if(lookupDetail!= null)
            lblProductCategory.setValue(lookupDetail.getLookupValue());
        lblExternalCode.setValue(product.getExternalCode());
        if(product.getOnshoreFlag()!= null)
            lblSecurityType.setValue(getSecurityType(product.getOnshoreFlag()));
        // Segments are shown only for a non-empty list; getCustomerSegment resolves each entry
        // again through the lookup engine.
        if(product.getCustomerSegments() != null && product.getCustomerSegments().size() > 0)
            lblCustomerSegment.setValue(getCustomerSegment(product.getCustomerSegments()));
        // Built from two independent flags: domestic alone gives the WNI value followed by ", ",
        // foreign alone gives the WNA value, both give the two values joined by ", ", and neither
        // gives an empty label.
        String customerCitizenship = "";
        // Both allow flags are unboxed with no null check, so the product must carry a value for
        // each of them.
        if(product.getAllowDomesticFlag().shortValue() == BooleanStatus.Yes.getCode())
            customerCitizenship += (Citizenship.WNI.getValue()+ ", ");
        if(product.getAllowForeignFlag().shortValue() == BooleanStatus.Yes.getCode())
            customerCitizenship += Citizenship.WNA.getValue();
        lblCustomerCitizenship.setValue(customerCitizenship);
        // Any code other than the Yes code shows as No; see getActiveStatus.
        if(product.getActiveStatus() != null)
            lblActive.setValue(getActiveStatus(product.getActiveStatus()));
    }
    /**
     * Besides filling labels, this sets the basisType field that the coupon renderer depends on.
     * Amounts use the nominal format, option prices are scaled by 100 and use the percent format,
     * and dates use sdf; each value is null-checked, so a missing value leaves its label blank.
     */
    private void initBusinessRule(Product product){
        if(product.getBasisType() != null)
        {
            basisType = BasisType.fromInt(product.getBasisType());
        }
        lblRating.setValue(product.getRating());
        if(product.getAmountPerUnit() != null)
            lblAmountPerUnit.setValue(numberFormatDecimal.format(product.getAmountPerUnit()));
        if(product.getIncrementAmount() != null)
            lblIncrementAmount.setValue(numberFormatDecimal.format(product.getIncrementAmount()));
        if(product.getMinBuying() != null)
            lblMinimumBuying.setValue(numberFormatDecimal.format(product.getMinBuying()));
        if(product.getMaxBuying() != null)
            lblMaximumBuying.setValue(numberFormatDecimal.format(product.getMaxBuying()));
        if(product.getAccruedCalculationType() != null)
            lblCalculationType.setValue(AccruedCalculationType.fromInt(product.getAccruedCalculationType()).getValue());
        if(product.getOfferingStartDate() != null)
            lblOfferingStartDate.setValue(sdf.format(product.getOfferingStartDate()));
        if(product.getOfferingEndDate() != null)
            lblOfferingEndDate.setValue(sdf.format(product.getOfferingEndDate()));
        if(product.getAllotmentDate() != null)
            lblAllotmentDate.setValue(sdf.format(product.getAllotmentDate()));
        if(product.getDistributionDate() != null)
            lblDistributionDate.setValue(sdf.format(product.getDistributionDate()));
        if(product.getBasisType() != null)
            lblBasisType.setValue(getBasisType(product.getBasisType()));
        if(product.getSellType() != null )
            lblSellType.setValue(getSellType(product.getSellType()));
        if(product.getCallOptionFlag() != null)
            lblCallOptionFlag.setValue(BooleanStatus.fromInt(product.getCallOptionFlag()).getDescription());
        if(product.getCallOptionDate() != null)
            lblCallOptionDate.setValue(sdf.format(product.getCallOptionDate()));
        // Prices are stored as fractions, so a stored 1.02 becomes 102 before the percent pattern
        // is applied.
        if(product.getCallOptionPrice() != null)
            lblCallOptionPrice.setValue(numberFormatPercentage.format(product.getCallOptionPrice().multiply(multiple)));
        if(product.getPutOptionFlag() != null)
            lblPutOptionFlag.setValue(BooleanStatus.fromInt(product.getPutOptionFlag()).getDescription());
        if(product.getPutOptionDate() != null)
            lblPutOptionDate.setValue(sdf.format(product.getPutOptionDate()));
        if(product.getPutOptionPrice() != null)
            lblPutOptionPrice.setValue(numberFormatPercentage.format(product.getPutOptionPrice().multiply(multiple)));
        if(product.getPrimaryMarketFlag() != null)
            lblPrimaryMarket.setValue(getPrimaryMarket(product.getPrimaryMarketFlag()));
        // The settlement period is rendered as T plus n, e.g. a period of 2 gives "T + 2".
        if(product.getSettlementPeriod() != null)
            lblSettlementDate.setValue(getSettlementAccount(product.getSettlementPeriod()));
        if(product.getSettlementAccountName() != null)
            lblSettlementAccountName.setValue(product.getSettlementAccountName());
        if(product.getSettlementAccount() != null)
            lblSettlementAccount.setValue(product.getSettlementAccount());
        if(product.getTempSavingAccountName() != null)
            lblTempSavingAccountName.setValue(product.getTempSavingAccountName());
        if(product.getTempSavingAccountNo() != null)
            lblTempSavingAccountNumber.setValue(product.getTempSavingAccountNo());
        if(product.getFeeAccountName() != null)
            lblFeeAccountName.setValue(product.getFeeAccountName());
        if(product.getFeeAccountNo() != null)
            lblFeeAccountNumber.setValue(product.getFeeAccountNo());
    }
    
    /**
     * Fills the coupon header labels and the coupon schedule grid. A failing benchmark lookup is
     * only logged and leaves the benchmark label empty, so the rest of the screen still renders.
     */
    private void initCoupon(Product product){
        
        FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper.getApplicationContext()
                .getBean("FIReferenceLookupEngine");
        if (product.getCouponType()!= null)
            lblCouponType.setValue(getCouponType(product.getCouponType()));
        if (product.getCouponFrequency()!= null)
            lblCouponFrequency.setValue(getCouponFreq(product.getCouponFrequency()));
        
        if(product.getBenchmarkId() != null){
            InterestBenchmark interestBenchmark = null;
            try {
                interestBenchmark = fiReferenceLookupEngine.getInterestBenchmarkById(product.getBenchmarkId());
            } catch (DraritorException e) {
                log.error(e.getMessage(),e);
            }
            if(interestBenchmark != null)
                lblBenchmarkReference.setValue(interestBenchmark.getBenchmarkName());
        }
        
        if (product.getCouponRate() != null)
            lblCouponRate.setValue(couponFormat.format(product.getCouponRate().multiply(multiple)));
        
        // A fresh list is created on every call; when the product has no coupons, this method
        // gives the grid neither this model nor a renderer.
        couponModelList = new ListModelList();
        if (product.getCoupons() != null && product.getCoupons().size() > 0)
        {
            getCouponGridList(product);
        }
        
    }
    
    private void initFee(Product product){
        // Copies the product's fee structures into a new model, so the grid holds its own list; a
        // null or empty list gives an empty grid.
        List<FeeStructure> feeStructures = product.getFeeStructures();
        feeModelList = new ListModelList();
        if (feeStructures != null && feeStructures.size() > 0)
        {
            feeModelList.addAll(feeStructures);
        }
        grdFee.setRowRenderer(createGridFeeRowRenderer());
        grdFee.setModel(feeModelList);
    }
    
    /**
     * Each fee row gets two cells: a link with the structure's name that opens its detail view
     * when clicked, and its effective date. That date is formatted without a guard, so it must be
     * non-null.
     */
    private SerializableRowRenderer createGridFeeRowRenderer(){
        return new SerializableRowRenderer() {
            private static final long serialVersionUID = 2724651753177036004L;

            @Override
            public void render(final Row row, Object data) throws Exception {
                renderDataRow(row, (FeeStructure)data);
            }
            private void renderDataRow(final Row row, final FeeStructure feeStructure) throws DraritorException{
                A view = new A(feeStructure.getFeeStructureName());
                view.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
                    private static final long serialVersionUID = -8485987594041146326L;

                    @Override
                    public void onEvent(Event event) throws Exception {
                        String eventName = event.getName();
                        if(eventName.equals(Events.ON_CLICK)){
                            Map<String, Object> args = new HashMap<>();
                            args.put("feeStructure", feeStructure);
                            // Opens the fee structure detail with this window as owner; the
                            // structure is passed both inside args and as a separate argument.
                            Search.viewFIFeeStructure(winFIProductTabDelete, args, feeStructure);
                        }
                        
                    }

                    
                });
                view.setParent(row);
                new Label(sdf.format(feeStructure.getEffectiveDate())).setParent(row);
            }
        };
    }

    /**
     * The two quota values are formatted without null checks, and getBranchQuotas must return a
     * list rather than null because isEmpty is called on it.
     */
    private void initBranchAndQuota(Product product){
        
        lblDefaultQuota.setValue(numberFormatDecimal.format(product.getDefaultQuota()));
        lblCustomerQuota.setValue(numberFormatDecimal.format(product.getCustomerQuota()));
        
        branchModelList = new ListModelList();
        if (!product.getBranchQuotas().isEmpty())
        {
            branchModelList.addAll(product.getBranchQuotas());
        }
        
        grdBranch.setModel(branchModelList);
        grdBranch.setRowRenderer(createGridBranchQuotaRowRenderer());
    }
    
    /**
     * Shows the total inventory as the stored current inventory plus the amount already used. For
     * example, 1,000,000 current and 250,000 used display as 1,250,000 in the nominal format. If
     * the used-amount lookup throws, the error is logged and zero is added, so the stored value
     * shows alone; nothing is shown when current inventory is null.
     */
    private void initInventory(Product product){
        FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper.getApplicationContext()
                .getBean("FIReferenceLookupEngine");
        BigDecimal currentInventory = product.getCurrentInventory();
        if (currentInventory != null)
        {
            BigDecimal usedInventory = BigDecimal.ZERO;
            try {
                usedInventory = fiReferenceLookupEngine.getUsedInventory(product.getProductId());    
            } catch (DraritorException e) {
                log.error(e.getMessage(),e);
            }
            lblCurrentInventory.setValue(numberFormatDecimal.format(currentInventory.add(usedInventory)));
        }
    }
    
    /**
     * Each lookup helper fetches its engine bean from the application context on every call and
     * returns whatever the engine returns; callers treat null as not found and leave the label
     * blank.
     */
    private ProductType getProductType(UUID prodType) throws DraritorException
    {
        ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
                .getBean("ReferenceLookupEngine");

        return refEngine.getProductTypeById(prodType);
    }
    private BondIssuer getBondIssuer(UUID bondIssuerId) throws DraritorException{
        FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper.getApplicationContext()
                .getBean("FIReferenceLookupEngine");

        return fiReferenceLookupEngine.getBondIssuerById(bondIssuerId);
    }
    
    /**
     * Currency is looked up by its code string, whereas the other helpers take a UUID.
     */
    private Currency getCurrency(String currencyCode) throws DraritorException
    {
        ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
                .getBean("ReferenceLookupEngine");

        return refEngine.getCurrencyByCode(currencyCode);
    }
    
    private Custodian getCustodian(UUID custodyId) throws DraritorException
    {
        ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
                .getBean("ReferenceLookupEngine");

        return refEngine.getCustodian(custodyId);
    }
    
    private LookupDetail getLookupDetail(UUID lookupId) throws DraritorException
    {
        ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
                .getBean("ReferenceLookupEngine");

        return refEngine.getLookupById(lookupId);
    }
    
    /**
     * Maps a stored code to its display text by scanning the enum constants; returns null when no
     * constant matches, and the caller passes that straight to the label.
     */
    private String getBasisType(Short basisTypeCode)
    {
        for (BasisType basisType : BasisType.values())
            if (basisType.getCode() == basisTypeCode)
                return basisType.getValue();
        return null;
    }
    /**
     * Same scan, over the SellType constants.
     */
    private String getSellType(Short basisTypeCode)
    {
        for (SellType sellType : SellType.values())
            if (sellType.getCode() == basisTypeCode)
                return sellType.getValue();
        return null;
    }
    /**
     * Any value other than the Yes code, including an unrecognised one, shows as No; the text
     * comes from the constant's toString, not from its description.
     */
    private String getPrimaryMarket(Short primaryMarketFlag){
        if (primaryMarketFlag == BooleanStatus.Yes.getCode())
            return BooleanStatus.Yes.toString();
        else
            return BooleanStatus.No.toString();
    }
    private String getSettlementAccount(Integer settlementAccount){
        return "T + " +settlementAccount;
    }
    /**
     * Same scan over CouponType, returning null when no code matches.
     */
    private String getCouponType(Short couponTypeCode) {
        for (CouponType couponType : CouponType.values())
            if (couponTypeCode == couponType.getCode())
                return couponType.getValue();
        return null;
    }
    
    /**
     * Same scan over CouponFrequency, returning null when no code matches.
     */
    private String getCouponFreq(Short couponFreqCode) {
        for (CouponFrequency couponFrequency : CouponFrequency.values())
            if (couponFrequency.getCode() == couponFreqCode )
                return couponFrequency.getValue();
        return null;
    }
    /**
     * Sorts the product's own coupon list in place by start date, ascending, before showing it.
     * Every coupon must have a non-null dateFrom here because compareTo is called on it, and this
     * sorted order is the order the row numbers follow.
     */
    private void getCouponGridList(Product product){
        List<Coupon> coupons = product.getCoupons();
        Collections.sort(coupons, new SerializableComparator<Coupon>() {
            
            private static final long serialVersionUID = -2734164661088700764L;
            
            @Override
            public int compare(Coupon o1, Coupon o2) {
                return o1.getDateFrom().compareTo(o2.getDateFrom());
            }
        });
        
        couponModelList.addAll(coupons);
        grdCoupon.setModel(couponModelList);
        grdCoupon.setRowRenderer(createGridCouponRowRenderer());
    }
    
    /**
     * Produces five cells per coupon: row number, start date, end date, day count and rate. A
     * missing value gets an empty Label, so every row keeps five cells and the columns stay
     * aligned.
     */
    protected SerializableRowRenderer createGridCouponRowRenderer() {
        // Reset here, so numbering starts at 1 for the rows rendered after this renderer is
        // installed; it counts rows in render order, not by model position.
        indexCoupon = 0;
        return new SerializableRowRenderer() {
            
            private static final long serialVersionUID = 4948085757111970880L;

            @Override
            public void render(final Row row, Object data) throws Exception {
                renderDataRow(row, (Coupon)data);
            }
            
            private void renderDataRow(final Row row, final Coupon coupon) throws DraritorException{
                new Label(String.valueOf(indexCoupon + 1)).setParent(row);
                
                if (coupon.getDateFrom() != null)
                    new Label(sdf.format(coupon.getDateFrom())).setParent(row);
                else
                    new Label().setParent(row);
                if (coupon.getDateTo() != null) {
                    new Label(sdf.format(coupon.getDateTo())).setParent(row);
                }
                else
                {
                    new Label().setParent(row);
                }
                // -1 means the day count is unknown because no basis type is set
                long dayBetween = -1;
                // The day count depends on the product's basis type, so without one this cell
                // stays blank.
                if (basisType != null)
                    dayBetween = coupon.getDayBetween(basisType);
                if (dayBetween != -1) {
                    new Label(String.valueOf(dayBetween)).setParent(row);
                }
                else
                {
                    new Label().setParent(row);
                }
                
                if (coupon.getCouponRate() != null)
                {
                    // Same percentage scaling as the header rate, right-aligned so the figures
                    // line up in the column.
                    Label couponRate = new Label(couponFormat.format(coupon.getCouponRate().multiply(multiple)));
                    couponRate.setStyle("text-align:right");
                    couponRate.setParent(row);
                    couponRate.setWidth("99%");
                }
                else
                {
                    new Label().setParent(row);
                }
                
                // Incremented last, so the first cell of this row already shows its 1-based
                // number.
                indexCoupon++;
            }
        };
    }
    
    /**
     * Each branch row resolves its Branch by id through the reference engine, one lookup per row,
     * and shows code, name and quota. A null quota gives a blank cell, but the branch lookup must
     * return a record.
     */
    protected SerializableRowRenderer createGridBranchQuotaRowRenderer() {
        return new SerializableRowRenderer() {
            
            private static final long serialVersionUID = 1109456725453966689L;

            @Override
            public void render(final Row row, Object data) throws Exception {
                renderDataRow(row, (BranchQuota)data);
            }
            
            private void renderDataRow(final Row row, final BranchQuota branchQuota) throws DraritorException{
                
                Branch branch = getBranchById(branchQuota.getBranchId());
                new Label(branch.getBranchCode()).setParent(row);
                new Label(branch.getBranchName()).setParent(row);
                Label quota = new Label();
                if (branchQuota.getQuota() != null) {
                    quota.setValue(numberFormatDecimal.format(branchQuota.getQuota()));
                }
                quota.setParent(row);
            }
        };
    }
    
    private Branch getBranchById(UUID branchId) throws DraritorException{
        ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
                .getBean("ReferenceLookupEngine");

        return refEngine.getBranchById(branchId);
    }
    
    /**
     * Goes back to the parent's search window, leaving this one.
     */
    public void onClick$btnBack(Event e) {
        backTo(parent.getWinSearch(), winFIProductTabDelete);
    }
    
    /**
     * Hides any earlier error before trying again, then prepares the notify page arguments: the
     * parent's create page path and the delete title.
     */
    public void onClick$btnConfirm(Event e) {
        errCommonError.setVisible(false);
        ReturnCode result;
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("zul", parent.getCreateZul());
        args.put("title", CommonFns.getLabel("lbl.fi.product.deletenotifytitle"));
        try {
            result = doDelete();
            // A returned error code and a thrown DraritorException both end in the same fail message,
            // shown and scrolled into view. Only a non-error result leaves this window for the
            // notify page.
            if (!result.isError()) {
                // The success text wraps the engine's message for the returned code, filled with
                // the module name and the security name read from the label set in
                // initProductInfo.
                args.put("Notification",
                        CommonFns.getLabel("msg.fi.delete.successnotify",
                                new Object[] { MessageHelper.getMessage(result.getCode(),
                                        new Object[] { MODULE_NAME, lblSecurityName.getValue() }) }));
                navigateTo(ResourceHelper.getFiResource("zul.notify"), args, winFIProductTabDelete);
            } else {
                errCommonError.setVisible(true);
                Clients.scrollIntoView(errCommonError);
                errCommonError.setValue(
                        CommonFns.getLabel("msg.fi.delete.failnotify", new Object[] { MessageHelper.getMessage(result) }));
            }
        } catch (DraritorException ex) {
            errCommonError.setVisible(true);
            Clients.scrollIntoView(errCommonError);
            // On a thrown exception the message is built from the exception's code with the same
            // two arguments, whereas a returned error code is rendered from the ReturnCode itself.
            errCommonError.setValue(
                    CommonFns.getLabel("msg.fi.delete.failnotify", new Object[] { MessageHelper.getMessage(ex.getCode(),
                            new Object[] { MODULE_NAME, lblSecurityName.getValue() }) }));
        }
    }
    
    /**
     * Takes a primitive, so callers must null-check the boxed flag first, as initProductInfo does.
     * Each candidate code is logged at debug level during the scan, and null comes back when
     * nothing matches.
     */
    private String getSecurityType(short securityTypeCode) {
        log.debug("securityTypeCode : " + securityTypeCode);
        for (ProductSecurityType securityType : ProductSecurityType.values()) {
            log.debug("securityType : " + securityType.getCode());
            if (securityType.getCode() == securityTypeCode) {
                return securityType.getValue();
            }
        }
        return null;
    }
    
    /**
     * Joins the segments' display values with ", ", so three segments A, B and C give "A, B, C".
     * Each entry is fetched again by its id, so the text comes from the engine rather than from
     * the objects the product holds, and every lookup must find a record.
     */
    private String getCustomerSegment(List<LookupDetail> customerSegments) throws DraritorException {
        ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
                .getBean("ReferenceLookupEngine");

        StringBuffer sb = new StringBuffer();
        int i = 1;
        int size = customerSegments.size();
        for (LookupDetail lookupDetail : customerSegments) {
            lookupDetail = refEngine.getLookupById(lookupDetail.getLookupDtlId());
            sb.append(lookupDetail.getLookupValue());
            // The counter puts the separator only between items, never after the last one.
            if (i < size)
                sb.append(", ");
            i++;
        }
        return sb.toString();
    }
    
    /**
     * Same Yes-else-No rule as getPrimaryMarket, applied to the unboxed value.
     */
    private String getActiveStatus(Short activeStatus) {
        if (activeStatus.shortValue() == BooleanStatus.Yes.getCode())
            return BooleanStatus.Yes.toString();
        else
            return BooleanStatus.No.toString();
    }
    
    // marks the product as deleted and submits it as a delete transaction
    private ReturnCode doDelete() throws DraritorException {
        ReturnCode returnCode;
        ProductEngine productEngine = (ProductEngine) ContextHelper.getApplicationContext().getBean("FIProductEngine");
        // Uses the same product instance the screen was filled from, so the delete flag set next
        // stays on that object.
        Product product = (Product) arg.get("product");
        product.setDeleteStatus(BooleanStatus.Yes.getCode());
        // Submitted as DELETE_FI_PRODUCT, with the product in the second and fourth positions and
        // null in the third; the caller handles both a returned error code and a thrown
        // DraritorException.
        returnCode = productEngine.submitProduct(TransactionType.DELETE_FI_PRODUCT, product, null, product);
        return returnCode;
    }

}
