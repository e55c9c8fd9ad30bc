/*
 * Fills a read-only product detail window from a Product passed in the composition arguments.
 * doAfterCompose hooks the window into its search parent, then runs the init methods in a fixed
 * order: product info, business rules, coupons (coupon instruments only), fees, branch quotas and
 * inventory. Reference ids are resolved to display names through lookup engines fetched by name
 * from the application context on each call. Grids are bound to ListModelList models with row
 * renderers; the coupon renderer reads the basisType field that initBusinessRule sets, and keeps
 * its own row counter. The OK button returns to the search window.
 */
package draritor.avantrade.fi.web.product.controller;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.common.util.Search;
import draritor.avantrade.fi.model.constant.AccruedCalculationType;
import draritor.avantrade.fi.model.constant.BasisType;
import draritor.avantrade.fi.model.constant.BookingMethod;
import draritor.avantrade.fi.model.constant.CouponFrequency;
import draritor.avantrade.fi.model.constant.CouponType;
import draritor.avantrade.fi.model.constant.InstrumentType;
import draritor.avantrade.fi.model.constant.ProductSecurityType;
import draritor.avantrade.fi.model.constant.SellType;
import draritor.avantrade.fi.model.domain.BondIssuer;
import draritor.avantrade.fi.model.domain.BookingWindow;
import draritor.avantrade.fi.model.domain.BranchQuota;
import draritor.avantrade.fi.model.domain.Coupon;
import draritor.avantrade.fi.model.domain.FeeStructure;
import draritor.avantrade.fi.model.domain.InterestBenchmark;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.engine.FIReferenceLookupEngine;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.Citizenship;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.Currency;
import draritor.avantrade.foundation.model.domain.Custodian;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.ProductType;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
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
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class FIProductTabViewComposer extends draritor.avantrade.common.controller.CommonComposer {

    private static final long serialVersionUID = -4411798117138291522L;

    /**
     * Root window of this view; its parent must be a MainWinFIProductSearch, or the cast in
     * doAfterCompose fails.
     */
    private Window winFIProductTabView;
    private MainWinFIProductSearch parent;
    private static final Logger log = LogManager.getLogger(FIProductTabViewComposer.class);
    /**
     * Scales stored fractions to percentages before formatting, e.g. a coupon rate of 0.0575
     * becomes 5.75.
     */
    private static final BigDecimal multiple = new BigDecimal(100);

    private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
    private static final String COUPON_FORMAT_PROPERTIES = "format.decimal.coupon";
    private static final String PERCENT_FORMAT_PROPERTIES = "format.decimal.percent";
    private static final String SETTLEMENT_PREFIX = "T + ";
    /**
     * Nominal, coupon and percent patterns are read from FI resource keys once per composer
     * instance, so each figure type keeps one consistent format across labels and grid rows.
     */
    private final NumberFormat numberFormatDecimal = new DecimalFormat(ResourceHelper.getFiResource(NOMINAL_FORMAT_PROPERTIES));
    private final NumberFormat couponFormat = new DecimalFormat(ResourceHelper.getFiResource(COUPON_FORMAT_PROPERTIES));
    private final NumberFormat numberFormatPercentage = new DecimalFormat(ResourceHelper.getFiResource(PERCENT_FORMAT_PROPERTIES));

    /**
     * Same pattern as format below; this one is used only for the call and put option dates.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());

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
    private Label lblDefaultQuota;
    private Label lblCustomerQuota;
    private Label lblCurrentInventory;
    private ListModelList couponModelList;
    private Grid grdCoupon;
    /**
     * Running row number for the coupon grid: reset to zero when the renderer is created and
     * incremented after each rendered row, so numbers follow render order.
     */
    private int indexCoupon;
    /**
     * Set by initBusinessRule and read by the coupon renderer to work out day counts; while null,
     * the day column stays blank.
     */
    private BasisType basisType = null;

    private ListModelList branchModelList;
    private ListModelList bookingWindowModelList;

    private Grid grdBranch;
    private Grid grdInvestor;
    /**
     * Shown only when the product books by dealership and has booking windows.
     */
    private Div divDelershipView;

    private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateFormat());

    private Grid grdFee;
    private ListModelList feeModelList;

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);

        // The parent search window is kept so onClick$btnOk can navigate back to it.
        parent = (MainWinFIProductSearch) winFIProductTabView.getParent();
        // Registers this window with the parent as its current confirm window.
        parent.setWinConfirm(winFIProductTabView);
        // With no product argument, no init step runs and every label keeps its initial value.
        Product product = (Product) arg.get("product");
        if (product != null) {
            initProductInfo(product);
            initBusinessRule(product);
            // Coupon labels and the coupon grid are filled only for coupon instruments; for other
            // types the coupon grid gets no model.
            if (product.getInstrumentType().shortValue() == InstrumentType.COUPON.getCode()) {
                initCoupon(product);
            }
            // Fee, branch and inventory sections are filled for every instrument type.
            initFee(product);
            initBranchAndQuota(product);
            initInventory(product);
        }
    }

    /**
     * Sets the identity labels; each referenced id is looked up, and a null lookup result leaves
     * that label unchanged rather than failing.
     */
    private void initProductInfo(Product product) throws DraritorException {
        lblSecurityCode.setValue(product.getProductCode());
        lblSecurityName.setValue(product.getProductName());
        ProductType productType = getProductType(product.getProductType());
        if (productType != null) {
            lblProductType.setValue(productType.getProductTypeName());
        }
        BondIssuer bondIssuer = getBondIssuer(product.getBondIssuerId());
        if (bondIssuer != null) {
            lblIssuerName.setValue(bondIssuer.getBondIssuerName());
        }
        Currency currency = getCurrency(product.getCurrency());
        if (currency != null) {
            lblCurrency.setValue(currency.getCurrencyName());
        }
        Custodian custodian = getCustodian(product.getCustodyId());
        if (custodian != null) {
            lblCustodyBank.setValue(custodian.getFullName());
        }
        // The instrument type code is mapped to its display value through the InstrumentType enum.
        lblInstrumentType.setValue(InstrumentType.getInstrumentType(product.getInstrumentType()).getValue());
        lblISINCode.setValue(product.getIsinCode());
        log.debug("getIssuedDate : " + product.getIssuedDate());
        if (product.getIssuedDate() != null) {
            lblIssuedDate.setValue(format.format(product.getIssuedDate()));
        }
        log.debug("getFirstCouponDate : " + product.getFirstCouponDate());
        if (product.getFirstCouponDate() != null) {
            lblFirstCouponDate.setValue(format.format(product.getFirstCouponDate()));
        }
        log.debug("getMaturityDate : " + product.getMaturityDate());
        if (product.getMaturityDate() != null) {
            lblMaturityDate.setValue(format.format(product.getMaturityDate()));
        }

        LookupDetail lookupDetail = getLookupDetail(product.getProductCategory());
        if (lookupDetail != null) {
            lblProductCategory.setValue(lookupDetail.getLookupValue());
        }

        lblExternalCode.setValue(product.getExternalCode());

        // The onshore flag is unboxed to a short and matched against ProductSecurityType codes.
        if (product.getOnshoreFlag() != null) {
            lblSecurityType.setValue(this.getSecurityType(product.getOnshoreFlag()));
        }

        // Segment names are looked up and joined only when the product has at least one segment.
        if (product.getCustomerSegments() != null && product.getCustomerSegments().size() > 0) {
            lblCustomerSegment.setValue(getCustomerSegment(product.getCustomerSegments()));
        }

        // Builds a comma list of allowed citizenships: with both flags Yes it becomes the WNI
        // value, ", ", the WNA value, ", ", and the trailing two characters are cut below.
        String customerCitizenship = "";
        if (product.getAllowDomesticFlag().shortValue() == BooleanStatus.Yes.getCode()) {
            customerCitizenship += Citizenship.WNI.getValue() + ", ";
        }
        if (product.getAllowForeignFlag().shortValue() == BooleanStatus.Yes.getCode()) {
            customerCitizenship += Citizenship.WNA.getValue() + ", ";
        }

        // Neither flag set gives an empty label; otherwise the final ", " is removed, so a single
        // allowed citizenship shows without a separator.
        if (customerCitizenship.equals("")) {
            lblCustomerCitizenship.setValue("");
        } else {
            lblCustomerCitizenship.setValue(customerCitizenship.substring(0, customerCitizenship.length() - 2));
        }

        if (product.getActiveStatus() != null) {
            lblActive.setValue(getActiveStatus(product.getActiveStatus()));
        }
    }

    /**
     * Sets the business-rule labels, formatting amounts with the nominal pattern and dates with
     * the shared date pattern; each nullable field is skipped when absent.
     */
    private void initBusinessRule(Product product) {
        if (product.getBasisType() != null) {
            // Stored in the field so coupon rows rendered later can compute day counts with this
            // basis.
            basisType = BasisType.fromInt(product.getBasisType().shortValue());
        }
        lblRating.setValue(product.getRating());
        if (product.getAmountPerUnit() != null) {
            lblAmountPerUnit.setValue(this.numberFormatDecimal.format(product.getAmountPerUnit()));
        }
        if (product.getIncrementAmount() != null) {
            lblIncrementAmount.setValue(this.numberFormatDecimal.format(product.getIncrementAmount()));
        }
        if (product.getMinBuying() != null) {
            lblMinimumBuying.setValue(this.numberFormatDecimal.format(product.getMinBuying()));
        }
        if (product.getMaxBuying() != null) {
            lblMaximumBuying.setValue(this.numberFormatDecimal.format(product.getMaxBuying()));
        }
        if (product.getOfferingStartDate() != null) {
            lblOfferingStartDate.setValue(this.format.format(product.getOfferingStartDate()));
        }
        if (product.getOfferingEndDate() != null) {
            lblOfferingEndDate.setValue(this.format.format(product.getOfferingEndDate()));
        }
        if (product.getAllotmentDate() != null) {
            lblAllotmentDate.setValue(this.format.format(product.getAllotmentDate()));
        }
        if (product.getDistributionDate() != null) {
            lblDistributionDate.setValue(this.format.format(product.getDistributionDate()));
        }
        if (product.getBasisType() != null) {
            lblBasisType.setValue(getBasisType(product.getBasisType()));
        }
        if (product.getSellType() != null) {
            lblSellType.setValue(getSellType(product.getSellType()));
        }

        if (product.getCallOptionFlag() != null) {
            lblCallOptionFlag.setValue(BooleanStatus.fromInt(product.getCallOptionFlag().shortValue()).getDescription());
        }
        if (product.getCallOptionDate() != null) {
            lblCallOptionDate.setValue(sdf.format(product.getCallOptionDate()));
        }
        if (product.getCallOptionPrice() != null) {
            // Option prices are stored as fractions of par: 1.02 is multiplied by 100 to 102 and
            // formatted with the percent pattern.
            lblCallOptionPrice.setValue(this.numberFormatPercentage.format(product.getCallOptionPrice().multiply(multiple)));
        }

        if (product.getPutOptionFlag() != null) {
            lblPutOptionFlag.setValue(BooleanStatus.fromInt(product.getPutOptionFlag().shortValue()).getDescription());
        }
        if (product.getPutOptionDate() != null) {
            lblPutOptionDate.setValue(sdf.format(product.getPutOptionDate()));
        }
        if (product.getPutOptionPrice() != null) {
            lblPutOptionPrice.setValue(this.numberFormatPercentage.format(product.getPutOptionPrice().multiply(multiple)));
        }

        if (product.getAccruedCalculationType() != null) {
            lblCalculationType.setValue(AccruedCalculationType.fromInt(product.getAccruedCalculationType().shortValue()).getValue());
        }
        if (product.getPrimaryMarketFlag() != null) {
            lblPrimaryMarket.setValue(getPrimaryMarket(product.getPrimaryMarketFlag()));
        }
        // The settlement period is a day count shown with the T + prefix, e.g. 2 gives "T + 2".
        if (product.getSettlementPeriod() != null) {
            lblSettlementDate.setValue(getSettlementAccount(product.getSettlementPeriod()));
        }
        // Account names and numbers are copied as they are, with no null check.
        lblSettlementAccountName.setValue(product.getSettlementAccountName());
        lblSettlementAccount.setValue(product.getSettlementAccount());
        lblTempSavingAccountName.setValue(product.getTempSavingAccountName());
        lblTempSavingAccountNumber.setValue(product.getTempSavingAccountNo());
        lblFeeAccountName.setValue(product.getFeeAccountName());
        lblFeeAccountNumber.setValue(product.getFeeAccountNo());
    }

    /**
     * Fills the coupon labels, resolves the benchmark name by id and loads the coupon schedule
     * grid.
     */
    private void initCoupon(Product product) throws DraritorException {
        FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("FIReferenceLookupEngine");
        if (product.getCouponType() != null) {
            lblCouponType.setValue(CouponType.fromInt(product.getCouponType().shortValue()).getValue());
        }
        if (product.getCouponFrequency() != null) {
            lblCouponFrequency.setValue(CouponFrequency.fromInt(product.getCouponFrequency().shortValue()).getValue());
        }
        // The benchmark lookup happens only when an id is set; a missing benchmark leaves the
        // label blank.
        if (product.getBenchmarkId() != null) {
            InterestBenchmark interestBenchmark = fiReferenceLookupEngine.getInterestBenchmarkById(product.getBenchmarkId());
            if (interestBenchmark != null) {
                lblBenchmarkReference.setValue(interestBenchmark.getBenchmarkName());
            }
        }
        if (product.getCouponRate() != null) {
            // Coupon rate 0.065 becomes 6.5 before the coupon pattern is applied.
            lblCouponRate.setValue(this.couponFormat.format(product.getCouponRate().multiply(multiple)));
        }

        // A fresh model is created every time, but it is bound to the grid only when the product
        // has coupons.
        couponModelList = new ListModelList();
        if (product.getCoupons() != null && product.getCoupons().size() > 0) {
            getCouponGridList(product);
        }
    }

    /**
     * Binds the product's fee structures to the fee grid; with none, the grid gets an empty model.
     */
    private void initFee(Product product) {
        List<FeeStructure> feeStructures = product.getFeeStructures();
        feeModelList = new ListModelList();

        if (feeStructures != null && feeStructures.size() > 0) {
            feeModelList.addAll(feeStructures);
        }
        // The renderer is attached before the model, so the rows are drawn with the fee layout.
        grdFee.setRowRenderer(createGridFeeRowRenderer());
        grdFee.setModel(feeModelList);
    }

    /**
     * Shows default and customer quotas and lists the per-branch quotas; getBranchQuotas must
     * return a list, since isEmpty is called on it directly.
     */
    private void initBranchAndQuota(Product product) {
        lblDefaultQuota.setValue(this.numberFormatDecimal.format(product.getDefaultQuota()));
        lblCustomerQuota.setValue(this.numberFormatDecimal.format(product.getCustomerQuota()));

        this.branchModelList = new ListModelList();

        if (!product.getBranchQuotas().isEmpty()) {
            this.branchModelList.addAll(product.getBranchQuotas());
        }
        this.grdBranch.setModel(branchModelList);
        this.grdBranch.setRowRenderer(createGridBranchQuotaRowRenderer());
    }

    /**
     * Shows total inventory and, for dealership booking, the booking window times; if the current
     * inventory is null, the whole section is skipped.
     */
    private void initInventory(Product product) {
        BigDecimal currentInventory = product.getCurrentInventory();
        if (currentInventory != null) {
            FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("FIReferenceLookupEngine");
            BigDecimal usedInventory = BigDecimal.ZERO;
            // For inventory booking, the displayed figure is current plus used, e.g. 1,000,000
            // current and 250,000 used shows 1,250,000; if the used lookup fails, the error is
            // logged and used stays zero.
            if (product.getBookingMethod().shortValue() == BookingMethod.INVENTORY.getCode()) {
                try {
                    usedInventory = fiReferenceLookupEngine.getUsedInventory(product.getProductId());
                } catch (DraritorException e) {
                    log.error(e.getMessage(), e);
                }
            } else {
                // For any other booking method, current is forced to zero, so the label shows 0.
                currentInventory = BigDecimal.ZERO;
            }
            bookingWindowModelList = new ListModelList();
            // The dealership panel needs both conditions; an empty window list hides it even for
            // dealership products.
            if (!product.getBookingWindows().isEmpty() && product.getBookingMethod().shortValue() == BookingMethod.DEALERSHIP.getCode()) {
                this.divDelershipView.setVisible(true);
                bookingWindowModelList.addAll(product.getBookingWindows());
                this.grdInvestor.setModel(bookingWindowModelList);
                this.grdInvestor.setRowRenderer(createGridBookingWindowRowRenderer());
            } else {
                this.divDelershipView.setVisible(false);
            }
            lblCurrentInventory.setValue(this.numberFormatDecimal.format(currentInventory.add(usedInventory)));
        }

    }

    /**
     * Resolves a product type id through the general reference engine; the caller treats a null
     * result as no name.
     */
    private ProductType getProductType(UUID prodType) throws DraritorException {
        ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
        return refEngine.getProductTypeById(prodType);
    }

    /**
     * Resolves the issuer through the FI-specific engine rather than the general one.
     */
    private BondIssuer getBondIssuer(UUID bondIssuerId) throws DraritorException {
        FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("FIReferenceLookupEngine");
        return fiReferenceLookupEngine.getBondIssuerById(bondIssuerId);
    }

    private Currency getCurrency(String currencyCode) throws DraritorException {
        ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
        return refEngine.getCurrencyByCode(currencyCode);
    }

    private Custodian getCustodian(UUID custodyId) throws DraritorException {
        ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
        return refEngine.getCustodian(custodyId);
    }

    private LookupDetail getLookupDetail(UUID lookupId) throws DraritorException {
        ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
        return refEngine.getLookupById(lookupId);
    }

    /**
     * Scans BasisType for a matching code and returns its display value, or null when no code
     * matches.
     */
    private String getBasisType(Short basisTypeCode) {
        for (BasisType basisType : BasisType.values()) {
            if (basisType.getCode() == basisTypeCode.shortValue()) {
                return basisType.getValue();
            }
        }
        return null;
    }

    /**
     * Same scan over SellType; the parameter holds a sell type code despite its name.
     */
    private String getSellType(Short basisTypeCode) {
        for (SellType sellType : SellType.values()) {
            if (sellType.getCode() == basisTypeCode.shortValue()) {
                return sellType.getValue();
            }
        }
        return null;
    }

    /**
     * Any code other than Yes maps to No, shown through the enum's toString.
     */
    private String getPrimaryMarket(Short primaryMarketFlag) {
        if (primaryMarketFlag.shortValue() == BooleanStatus.Yes.getCode()) {
            return BooleanStatus.Yes.toString();
        }
        return BooleanStatus.No.toString();
    }

    /**
     * Prefixes the settlement day count, e.g. 3 gives "T + 3"; callers pass only non-null values.
     */
    private String getSettlementAccount(Integer settlementAccount) {
        return SETTLEMENT_PREFIX + settlementAccount;
    }

    /**
     * Sorts the product's own coupon list in place by start date, ascending, so the grid and its
     * row numbers follow the schedule; every coupon needs a dateFrom for the comparison.
     */
    private void getCouponGridList(Product product) {
        log.debug("getCouponGridList");

        List<Coupon> coupons = product.getCoupons();

        Collections.sort(coupons, new SerializableComparator<Coupon>() {

            private static final long serialVersionUID = 6276898243413487622L;

            @Override
            public int compare(Coupon o1, Coupon o2) {
                return o1.getDateFrom().compareTo(o2.getDateFrom());
            }
        });
        // The sorted list is copied into the model, and the grid is then bound with the coupon
        // renderer.
        couponModelList.addAll(product.getCoupons());
        grdCoupon.setModel(couponModelList);
        grdCoupon.setRowRenderer(createGridCouponRowRenderer());
    }

    /**
     * Resetting the shared counter here makes numbering start at 1 for the grid this renderer is
     * attached to.
     */
    protected SerializableRowRenderer createGridCouponRowRenderer() {
        this.indexCoupon = 0;
        return new SerializableRowRenderer() {

            private static final long serialVersionUID = -3897830774639672760L;

            @Override
            public void render(Row row, Object data) throws Exception {
                renderDataRow(row, (Coupon) data);
            }

            // Writes five cells in order: row number, start date, end date, day count and rate,
            // using an empty label for any missing value so the columns stay aligned.
            private void renderDataRow(Row row, Coupon coupon) throws DraritorException {
                new Label(String.valueOf(indexCoupon + 1)).setParent(row);
                if (coupon.getDateFrom() != null) {
                    new Label(format.format(coupon.getDateFrom())).setParent(row);
                } else {
                    new Label().setParent(row);
                }
                if (coupon.getDateTo() != null) {
                    new Label(format.format(coupon.getDateTo())).setParent(row);
                } else {
                    new Label().setParent(row);
                }
                // -1 marks an unknown day count: it stays -1 when no basis type is set, and a -1
                // from getDayBetween also leaves the cell blank.
                long dayBetween = -1;
                if (basisType != null) {
                    dayBetween = coupon.getDayBetween(basisType);
                }
                if (dayBetween != -1) {
                    new Label(String.valueOf(dayBetween)).setParent(row);
                } else {
                    new Label().setParent(row);
                }
                if (coupon.getCouponRate() != null) {
                    // The per-coupon rate is scaled by 100 like the product rate, e.g. 0.05 shows
                    // as 5 in the coupon pattern.
                    Label couponRate = new Label(couponFormat.format(coupon.getCouponRate().multiply(multiple)));
                    couponRate.setParent(row);
                } else {
                    new Label().setParent(row);
                }
                // Incremented only after the whole row is built, so the first row shows 1.
                indexCoupon++;
            }
        };
    }

    protected SerializableRowRenderer createGridBranchQuotaRowRenderer() {
        return new SerializableRowRenderer() {
            private static final long serialVersionUID = 6974444429018278756L;

            @Override
            public void render(Row row, Object data) throws Exception {
                renderDataRow(row, (BranchQuota) data);
            }

            // Looks up each branch by id for every row to show its code and name; the quota cell
            // is blank when no quota is set.
            private void renderDataRow(Row row, BranchQuota branchQuota) throws DraritorException {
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

    protected SerializableRowRenderer createGridBookingWindowRowRenderer() {
        return new SerializableRowRenderer() {
            private static final long serialVersionUID = 5567027387830152157L;

            @Override
            public void render(Row row, Object data) throws Exception {
                renderDataRow(row, (BookingWindow) data);
            }

            // Shows only the time of day of each booking window in 24-hour form, e.g. 14:30.
            private void renderDataRow(Row row, BookingWindow bookingWindow) throws DraritorException {
                final String DATE_FORMAT = "HH:mm";
                SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
                new Label(sdf.format(bookingWindow.getWindowTime())).setParent(row);
            }
        };
    }

    /**
     * Per-row branch lookup used by the branch quota renderer.
     */
    private Branch getBranchById(UUID branchId) throws DraritorException {
        ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
        return refEngine.getBranchById(branchId);
    }

    /**
     * Hands control back to the parent's search window through backTo.
     */
    public void onClick$btnOk(Event e) {
        backTo(parent.getWinSearch(), winFIProductTabView);
    }

    /**
     * Returns the display value of the ProductSecurityType whose code matches, or null when none
     * matches; each candidate code is logged at debug level.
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
     * Re-fetches each segment by its detail id to get its current display value and joins them
     * with ", ", adding the separator only between items, e.g. three segments give "A, B, C".
     */
    private String getCustomerSegment(List<LookupDetail> customerSegments) throws DraritorException {

        ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
        StringBuffer sb = new StringBuffer();
        int i = 1;
        int size = customerSegments.size();

        for (LookupDetail lookupDetail : customerSegments) {
            // The loop variable is replaced by the fetched entry, and only that entry's value is
            // appended.
            lookupDetail = refEngine.getLookupById(lookupDetail.getLookupDtlId());
            sb.append(lookupDetail.getLookupValue());
            if (i < size) {
                sb.append(", ");
            }
            i += 1;
        }

        return sb.toString();
    }

    /**
     * Only the Yes code shows as Yes; every other status shows as No.
     */
    private String getActiveStatus(Short activeStatus) {
        if (activeStatus.shortValue() == BooleanStatus.Yes.getCode()) {
            return BooleanStatus.Yes.toString();
        }
        return BooleanStatus.No.toString();
    }

    protected SerializableRowRenderer createGridFeeRowRenderer() {
        return new SerializableRowRenderer() {
            private static final long serialVersionUID = -7048904842047028081L;

            @Override
            public void render(Row row, Object data) throws Exception {
                renderDataRow(row, (FeeStructure) data);
            }

            // Each row gets a link labelled with the fee structure name that opens its detail
            // view, followed by the effective date.
            private void renderDataRow(Row row, final FeeStructure feeStructure) throws DraritorException {
                A view = new A(feeStructure.getFeeStructureName());

                view.addEventListener("onClick", new SerializableEventListener() {
                    private static final long serialVersionUID = 4726232773936446510L;

                    @Override
                    public void onEvent(Event event) throws Exception {

                       // The listener is registered only for onClick, and the name is checked
                       // again before opening the view.
                       String eventName = event.getName();

                       if (eventName.equals("onClick")) {
                           Map<String, Object> args = new HashMap<>();
                           // The clicked fee structure is passed both in the argument map and
                           // directly to the view opener, with this window as the owner.
                           args.put("feeStructure", feeStructure);
                           Search.viewFIFeeStructure(winFIProductTabView, args, feeStructure);
                       }

                    }

                });
                view.setParent(row);
                new Label(format.format(feeStructure.getEffectiveDate())).setParent(row);
            }
        };
    }
}
