/*
 * Runs a search popup in which a user finds a fixed income product by code and name, picks one row
 * and hands it back to whoever opened the popup. All context comes from the ZK arg map: branchId,
 * investmentAccountCurrency, TrxType, customer, the target Product under object, and an optional
 * caller. A search first counts the matches, then loads one page into a grid whose rows also show
 * balance and quota, and a paging listener reloads later pages by offset. On add, the chosen row
 * must pass doValidate before its properties are copied into the target product and the caller is
 * notified.
 */
package draritor.avantrade.fi.web.product.controller;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.constant.BookingMethod;
import draritor.avantrade.fi.model.constant.CouponType;
import draritor.avantrade.fi.model.constant.InstrumentType;
import draritor.avantrade.fi.model.constant.TrxType;
import draritor.avantrade.fi.model.domain.BondIssuer;
import draritor.avantrade.fi.model.domain.BookingWindow;
import draritor.avantrade.fi.model.domain.Price;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.engine.FIReferenceLookupEngine;
import draritor.avantrade.fi.model.engine.IPOOrderEngine;
import draritor.avantrade.fi.model.engine.TransactionEngine;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.Citizenship;
import draritor.avantrade.foundation.model.constant.CustomerType;
import draritor.avantrade.foundation.model.constant.Domicile;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.ProductType;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.BeanUtils;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zk.ui.util.GenericForwardComposer;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

/**
 * Search, paging and validation all read the TrxType from arg, and only BUY and IPO pick a product
 * source for counting and listing.
 */
public class FITransactionSearchProductPopupComposer extends
        GenericForwardComposer {
    private static final long serialVersionUID = -2960011051931949952L;

    private static final Logger logger = LogManager
            .getLogger(FITransactionSearchProductPopupComposer.class);

    private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";

    /**
     * Built for each popup from the FI resource pattern. It formats
     * the balance and quota columns.
     */
    private final NumberFormat numberFormatDecimal = new DecimalFormat(
            ResourceHelper.getFiResource(NOMINAL_FORMAT_PROPERTIES));

    private Window winSearchFIProduct;

    private Radiogroup rgrSelect;

    private Textbox txtProductCode;

    private Textbox txtProductName;
    private Label lblCurrencyNotMatch;
    private Label lblPriceNotAvailable;
    private Label lblCouponNotAvailable;
    private Label lblWindowTimeNotAvailable;
    private Label lblProductCitizenship;

    protected Div divSearchResult;

    /**
     * Holds only the rows of the page on screen; refreshModel and search replace it with a new
     * list on each load, and onClick$btnResultAdd indexes it by the selected radio.
     */
    protected ListModelList modelList;
    protected Grid gridSearchResult;

    /**
     * Running row number printed in the No column; the renderer increments it once per rendered
     * row, and each page load starts it from offset + 1.
     */
    private int indexSearch;

    private Paging paging;

    /**
     * Zero-based index of the first row of the current page, computed as page number times limit.
     */
    private int offset;

    /**
     * Page size from getRecordSize, set in doAfterCompose before any search can run.
     */
    private int limit;

    /**
     * Total match count from the last onClick$btnSearch; page reloads reuse it as the paging total
     * without counting again.
     */
    private int countProduct;

    /**
     * Parsed once in doAfterCompose and passed both to the list queries and to the per-branch
     * quota lookup in the renderer.
     */
    private UUID branchId;
    
    /**
     * Currency code of the investment account; doValidate rejects any product whose currency code
     * differs from it.
     */
    private String investmentCurrencyCode;

    public void onCancel$winSearchFIProduct(Event e) {
        winSearchFIProduct.onClose();
    }

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);
        // limit must be known before the first search, which passes it to the list query and to
        // the paging component.
        this.limit = getRecordSize();
        modelList = new ListModelList();
        gridSearchResult.setRowRenderer(createGridRowRenderer());
        // Both arg values must be present: a missing key gives null, toString then throws
        // NullPointerException, and the popup fails to compose.
        branchId = UUID.fromString(arg.get("branchId").toString());
        investmentCurrencyCode = arg.get("investmentAccountCurrency").toString();
    }

    public void onClick$btnCancel(Event e) {
        winSearchFIProduct.onClose();
    }

    /**
     * Checks one product against the caller's context, shows the label for the first check that
     * fails and returns false, or returns true once every applicable check passes. The order is
     * currency, customer eligibility for IPO and BUY, today's price unless IPO, the floating
     * coupon rate, then the dealership booking window unless IPO. As a side effect it writes a
     * fetched floating coupon rate into productData.
     */
    private boolean doValidate(Product productData) throws DraritorException {
        FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper
                .getApplicationContext().getBean(
                        "FIReferenceLookupEngine");

        // Hides every warning first, so after an earlier failed attempt only the label for this
        // call's failure stays visible.
        lblCurrencyNotMatch.setVisible(false);
        lblPriceNotAvailable.setVisible(false);
        lblCouponNotAvailable.setVisible(false);
        lblWindowTimeNotAvailable.setVisible(false);
        lblProductCitizenship.setVisible(false);

        // A product in USD chosen for an account whose currency code is anything other than USD
        // stops here, before any engine lookup is made.
        if (!productData.getCurrency().equals(investmentCurrencyCode)) {
            lblCurrencyNotMatch.setVisible(true);
            return false;
        }
        
        TrxType trxType = (TrxType) arg.get("TrxType");
        
        // Eligibility applies only to IPO and BUY, and for these the customer must be present in
        // arg; other transaction types go straight to the price check.
        if (trxType.getCode() == TrxType.IPO.getCode() || trxType.getCode() == TrxType.BUY.getCode()) {
            Customer cust = (Customer) arg.get("customer");
            logger.debug("is customer null:"+cust);
            
            // Personal customers are judged by citizenship and corporate ones by domicile: WNI and
            // NATIONAL require allowDomesticFlag, WNA and OVERSEAS require allowForeignFlag, and
            // any other customer type or value passes this step.
            if (cust.getCustomerType().shortValue() == CustomerType.PERSONAL.getCode()) {
                if (cust.getCitizenship().shortValue() == Citizenship.WNI.getCode()) {
                    if (productData.getAllowDomesticFlag().shortValue() == BooleanStatus.No.getCode()) {
                        lblProductCitizenship.setVisible(true);
                        return false;
                    }
                } else if (cust.getCitizenship().shortValue() == Citizenship.WNA.getCode()) {
                    if (productData.getAllowForeignFlag().shortValue() == BooleanStatus.No.getCode()) {
                        lblProductCitizenship.setVisible(true);
                        return false;
                    }
                }
            } else if (cust.getCustomerType().shortValue() == CustomerType.CORPORATE.getCode()) {
                if (cust.getDomicile().shortValue() == Domicile.NATIONAL.getCode()) {
                    if (productData.getAllowDomesticFlag().shortValue() == BooleanStatus.No.getCode()) {
                        lblProductCitizenship.setVisible(true);
                        return false;
                    }
                } else if (cust.getDomicile().shortValue() == Domicile.OVERSEAS.getCode()) {
                    if (productData.getAllowForeignFlag().shortValue() == BooleanStatus.No.getCode()) {
                        lblProductCitizenship.setVisible(true);
                        return false;
                    }
                }
            }
        }

        // One timestamp serves both the price and the coupon lookups, so both refer to the same
        // date.
        Date trxDate = new Date();
        // jika indikator ipo maka nihil price dan window time
        if (trxType != TrxType.IPO) {
            // Skipped for IPO; every other transaction type needs a price row for today.
            Price price = fiReferenceLookupEngine
                    .getPriceByProductIdAndDate(productData.getProductId(),
                            trxDate);
            if (price == null) {
                lblPriceNotAvailable.setVisible(true);
                return false;
            }

            // A price row missing either the buy or the sell side counts the same as no price at
            // all.
            if (price.getBuyPrice() == null || price.getSellPrice() == null) {
                lblPriceNotAvailable.setVisible(true);
                return false;
            }
        }

        // Only coupon instruments with a floating coupon type need today's rate; other products
        // keep whatever couponRate they already carry.
        if (productData.getInstrumentType().shortValue() == InstrumentType.COUPON
                .getCode()) {
            if (productData.getCouponType().shortValue() == CouponType.FLOATING
                    .getCode()) {
                BigDecimal rate = fiReferenceLookupEngine
                        .getCouponByProductIdAndDate(productData.getProductId(),
                                trxDate);
                if (rate == null) {
                    lblCouponNotAvailable.setVisible(true);
                    return false;
                } else {
                    // Stored on productData so the rate reaches the caller's product through the
                    // property copy in onClick$btnResultAdd.
                    productData.setCouponRate(rate);
                }
            }
        }

        if (trxType != TrxType.IPO) {
            // Only dealership products are limited by a booking window; other booking methods
            // pass.
            if (productData.getBookingMethod().shortValue() == BookingMethod.DEALERSHIP
                    .getCode()) {
                TransactionEngine transactionEngine = (TransactionEngine) ContextHelper
                        .getApplicationContext().getBean(
                                "FITransactionEngine");

                List<BookingWindow> listOfBookingWindow = transactionEngine
                        .selectBookingWindowByProductId(productData
                                .getProductId());

                int sizeOfListOfBookingWindow = listOfBookingWindow.size();

                if (sizeOfListOfBookingWindow > 0) {
                    Date transactionTime = new Date();
                    for (int i = 0; i < sizeOfListOfBookingWindow; i++) {
                        logger.info("last window flag : "
                                + listOfBookingWindow.get(i)
                                        .getLastWindowFlag());
                        // Only the first window flagged as the last window decides the result;
                        // earlier unflagged windows are only logged, and an empty list or one
                        // without a flagged window falls through to true.
                        if (listOfBookingWindow.get(i).getLastWindowFlag()
                                .equals(BooleanStatus.Yes.getCode())) {
                            // The outcome follows DateUtil.isAfterTime on the current time and
                            // that window's time: true accepts the product, false shows the window
                            // warning.
                            if (DateUtil.isAfterTime(transactionTime,
                                    listOfBookingWindow.get(i).getWindowTime())) {
                                return true;
                            } else {
                                logger.info(listOfBookingWindow.get(i)
                                        .getWindowTime());
                                lblWindowTimeNotAvailable.setVisible(true);
                                return false;
                            }
                        }
                    }

                }
            }

        }

        return true;
    }

    /**
     * The target product comes from the opener under object and is filled in place, so the opener
     * sees the chosen values on its own instance.
     */
    public void onClick$btnResultAdd(Event e) throws DraritorException {
        Product product = (Product) arg.get("object");

        // With no radio selected the click does nothing. The selected index is used as a position
        // in modelList, which holds only the current page in rendered order.
        if (rgrSelect.getSelectedIndex() != -1) {
            Product productData = (Product) modelList.get(rgrSelect
                    .getSelectedIndex());
            if (doValidate(productData)) {
                // Copies the validated row, including any coupon rate set by doValidate, onto the
                // target product.
                BeanUtils.copyProperties(productData, product);
                FITransactionSearchProductPopupCallerInterface caller = (FITransactionSearchProductPopupCallerInterface) arg
                        .get("caller");
                // The callback is optional; the window closes after a successful validation
                // whether or not a caller was given.
                if (caller != null) {
                    caller.doAfterSelectProduct(product);
                }
                winSearchFIProduct.onClose();
            }

        }
    }

    /**
     * Starts a fresh search: resets numbering and offset to the first page, counts the matches for
     * the current code and name filters, then loads page one.
     */
    public void onClick$btnSearch(Event e) {
        TransactionEngine transactionEngine = (TransactionEngine) ContextHelper
                .getApplicationContext().getBean("FITransactionEngine");
        IPOOrderEngine ipoOrderEngine = (IPOOrderEngine) ContextHelper
                .getApplicationContext().getBean("IPOOrderEngine");

        indexSearch = 1;
        offset = 0;

        TrxType trxType = (TrxType) arg.get("TrxType");
        try {
            // Only BUY and IPO are counted; for any other type countProduct keeps its previous
            // value.
            if (trxType.equals(TrxType.BUY)) {
                countProduct = (int) transactionEngine
                        .countFIProduct(txtProductCode.getValue(),
                                        txtProductName.getValue(),
                                        UUID.fromString(arg.get(
                                                        "branchId").toString()));
            } else if (trxType.equals(TrxType.IPO)) {
                countProduct = (int) ipoOrderEngine
                        .countFIProductForIPO(txtProductCode.getValue(),
                                              txtProductName.getValue(),
                                              UUID.fromString(arg.get(
                                                      "branchId").toString()));
            }

            // Runs only if the count succeeded; a DraritorException from the count is logged and
            // no list is loaded.
            search();
        } catch (DraritorException el) {
            logger.error(el.getMessage(), el);
        }
    }

    /**
     * Builds the renderer for the result grid. Each row gets, in order, a radio carrying the
     * product id, the running number, code, name, currency name, product type name, issuer name,
     * balance and quota.
     */
    protected SerializableRowRenderer createGridRowRenderer() {
        return new SerializableRowRenderer() {

            private static final long serialVersionUID = 4188817911243512516L;

            public void render(Row row, Object data) throws Exception {
                renderDataRow(row, (Product) data);
            }

            private void renderDataRow(Row row, Product product)
                    throws DraritorException {
                // Both engines are fetched from the application context again on every row render.
                ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
                        .getApplicationContext().getBean(
                                "ReferenceLookupEngine");

                FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper
                        .getApplicationContext().getBean(
                                "FIReferenceLookupEngine");

                UUID productId = product.getProductId();

                // The radio value is the product id as a string, while the selection itself is
                // read back by index in onClick$btnResultAdd.
                Radio rdo = new Radio();
                rdo.setValue(productId.toString());
                rdo.setParent(row);

                // No
                new Label(indexSearch++ + "").setParent(row);

                // Product Code
                new Label(product.getProductCode()).setParent(row);

                // Product Name
                new Label(product.getProductName()).setParent(row);

                // Product Currency
                String currencyName = refEngine.getCurrencyByCode(product.getCurrency()).getCurrencyName();
                new Label(currencyName).setParent(row);

                // Product Type
                new Label(getProductType(product.getProductType()))
                        .setParent(row);

                // Bond Issuer
                new Label(getBondIssuer(product.getBondIssuerId()))
                        .setParent(row);

                // Balance
                if (product.getBookingMethod().shortValue() == BookingMethod.DEALERSHIP
                        .getCode()) {
                    // Dealership products always show a balance of 0.
                    new Label("0").setParent(row);
                } else {
                    // A product with no current inventory gets an empty balance cell.
                    if (product.getCurrentInventory() != null) {
                        // If the used inventory lookup fails, the balance falls back to current
                        // inventory alone. For example, current 1,000,000 and used 250,000 shows
                        // 1,250,000 in the nominal format.
                        BigDecimal usedInventory = BigDecimal.ZERO;
                        try {
                            usedInventory = fiReferenceLookupEngine
                                    .getUsedInventory(product.getProductId());
                        } catch (DraritorException e) {
                            logger.error(e.getMessage(), e);
                        }

                        new Label(
                                numberFormatDecimal.format(product
                                        .getCurrentInventory().add(
                                                usedInventory)))
                                .setParent(row);
                    } else {
                        new Label().setParent(row);
                    }
                }

                // Quota
                BigDecimal quota = fiReferenceLookupEngine
                        .getProductQuotaByBranchId(productId, branchId);

                // The branch quota wins; the product's default quota is used only when the branch
                // has none, and the cell stays empty when both are missing.
                if (quota == null) {
                    quota = product.getDefaultQuota();
                }

                if (quota != null) {
                    new Label(numberFormatDecimal.format(quota))
                            .setParent(row);
                } else {
                    new Label().setParent(row);
                }

            }
        };
    }

    /**
     * Reloads the grid for the page chosen in the paging bar; as an inner class it writes the
     * composer's own offset field.
     */
    public final class OnPagingEventListener implements
            SerializableEventListener {

        private static final long serialVersionUID = -7743207450254023024L;

        @Override
        public void onEvent(Event event) throws Exception {
            if (event instanceof PagingEvent) {
                PagingEvent pe = (PagingEvent) event;
                int pageNo = pe.getActivePage();

                // Pages are zero-based: with limit 10, page 2 gives offset 20, and numbering then
                // starts at 21.
                offset = pageNo * limit;
                refreshModel(offset);
            }
        }
    }

    /**
     * Loads one page at the given offset with the same filters and transaction type as search,
     * without counting again and without changing page size or active page.
     */
    @SuppressWarnings("unchecked")
    void refreshModel(int offset) {
        TransactionEngine transactionEngine = (TransactionEngine) ContextHelper
                .getApplicationContext().getBean("FITransactionEngine");
        IPOOrderEngine ipoOrderEngine = (IPOOrderEngine) ContextHelper
                .getApplicationContext().getBean("IPOOrderEngine");

        // Numbering restarts at offset + 1 so that row numbers continue across pages.
        indexSearch = offset + 1;

        modelList.clear();
        
        TrxType trxType = (TrxType) arg.get("TrxType");
        List<Product> list = null;
        try {
            if (trxType.equals(TrxType.BUY)) {
                list = transactionEngine
                        .listProductForBuy(txtProductCode.getValue(),
                                           txtProductName.getValue(),
                                           branchId,
                                           offset,
                                           limit);
            } else if (trxType.equals(TrxType.IPO)) {
                list = ipoOrderEngine
                        .listProductForIPO(txtProductCode.getValue(),
                                           txtProductName.getValue(),
                                           branchId,
                                           offset,
                                           limit);
            }
        } catch (DraritorException je) {
            logger.error(je.getMessage(), je);
        }

        // Reuses countProduct from the last search.
        paging.setTotalSize(countProduct);

        modelList = new ListModelList(list);
        gridSearchResult.setModel(modelList);
    }

    /**
     * Loads the first page, sets the paging bar to the counted total and page size, resets it to
     * page 0, attaches a paging listener and shows the result area. It relies on onClick$btnSearch
     * having set offset, indexSearch and countProduct first.
     */
    @SuppressWarnings("unchecked")
    protected void search() {
        TransactionEngine transactionEngine = (TransactionEngine) ContextHelper
                .getApplicationContext().getBean("FITransactionEngine");
        IPOOrderEngine ipoOrderEngine = (IPOOrderEngine) ContextHelper
                .getApplicationContext().getBean("IPOOrderEngine");

        TrxType trxType = (TrxType) arg.get("TrxType");

        List<Product> list = null;
        try {
            if (trxType.equals(TrxType.BUY)) {
                list = transactionEngine
                        .listProductForBuy(txtProductCode.getValue(),
                                           txtProductName.getValue(),
                                           branchId,
                                           offset,
                                           limit);
            } else if (trxType.equals(TrxType.IPO)) {
                list = ipoOrderEngine
                        .listProductForIPO(txtProductCode.getValue(),
                                           txtProductName.getValue(),
                                           branchId,
                                           offset,
                                           limit);
            }
        } catch (DraritorException je) {
            logger.error(je.getMessage(), je);
        }

        paging.setTotalSize(countProduct);
        paging.setPageSize(limit);
        paging.setActivePage(0);
        paging.setDetailed(true);

        paging.addEventListener("onPaging", new OnPagingEventListener());
        paging.setParent(divSearchResult);

        modelList = new ListModelList(list);
        gridSearchResult.setModel(modelList);

        divSearchResult.setVisible(true);
    }

    /**
     * Returns the product type name, or null when the id is null or no type is found; that null
     * goes straight into the row label.
     */
    private String getProductType(UUID productTypeId) throws DraritorException {
        ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
                .getApplicationContext().getBean(
                        "ReferenceLookupEngine");
        ProductType prodType = null;

        if (productTypeId != null) {
            prodType = refEngine.getProductTypeById(productTypeId);
        }

        if (prodType != null) {
            return prodType.getProductTypeName();
        } else {
            return null;
        }
    }

    /**
     * Same lookup pattern as getProductType, here for the bond issuer name.
     */
    private String getBondIssuer(UUID bondIssuerId) throws DraritorException {
        FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper
                .getApplicationContext().getBean(
                        "FIReferenceLookupEngine");
        BondIssuer bondIssuer = null;
        if (bondIssuerId != null) {
            bondIssuer = fiReferenceLookupEngine.getBondIssuerById(bondIssuerId);
        }
        if (bondIssuer != null) {
            return bondIssuer.getBondIssuerName();
        } else {
            return null;
        }
    }

    /**
     * Page size comes from the RECORD_PER_PAGE system parameter. Only a DraritorException falls back
     * to 10.
     */
    private int getRecordSize() {
        ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
                .getApplicationContext().getBean(
                        "ReferenceLookupEngine");
        int size = 10;

        try {
            SysParam sysParam = refEngine
                    .getSysParamById(SysParamId.RECORD_PER_PAGE);
            size = Integer.valueOf(sysParam.getParamValue());
        } catch (DraritorException e) {
            logger.error(e.getMessage(), e);
        }

        return size;
    }

}
