/*
 * Lists the products that have transactions in pre-order-management status, for either
 * subscription or redemption as picked in lblTransactionType, and opens the detail page for a
 * clicked product. Picking a type reruns the search and refills searchModelList, whose renderer
 * draws a product-name link and the investment manager name. Clicking a link builds the detail
 * arguments with getArgs, including the "id" and "trxType" the detail page queries by and the
 * fields it later forwards to confirmation. doAfterCompose must run first, because it registers
 * the window with the parent and creates the model the searches fill.
 */
package draritor.avantrade.ut.web.ordermanagement.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowListDetail;
import draritor.avantrade.common.controller.CommonSearchComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ProcessStatus;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.domain.InvestmentManager;
import draritor.avantrade.ut.model.domain.OrderManagementSummary;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.engine.OrderManagementEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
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
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class UTOrderManagementListComposer extends CommonSearchComposer {
    private static final long serialVersionUID = 1L;
    private AbstractMainWindowListDetail parent;
    private Window winOrderManagementList;
    private Listbox lblTransactionType;

    /**
     * Bound to the grid once; the searches clear and refill it rather than replacing it, so the
     * binding stays valid.
     */
    private ListModelList searchModelList;

    private static final Logger log = LogManager.getLogger(UTOrderManagementListComposer.class);

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);
        // set win list in parent window
        parent = (AbstractMainWindowListDetail) winOrderManagementList.getParent();
        parent.setWinList(winOrderManagementList);

        searchModelList = new ListModelList();
        gridSearchResult.setModel(searchModelList);
        gridSearchResult.setRowRenderer(createGridRowRenderer());

    }

    public void onSelect$lblTransactionType(Event e) {

        // Only the exact label text "Subscription" runs the subscription search. Any other
        // selected label runs the redemption search.
        if (lblTransactionType.getSelectedItem().getLabel().equals("Subscription")) {
            log.info("pilih subscription");
            search();
        } else {
            log.info("pilih redemption");
            searchRedemption();
        }
        divSearchResult.setVisible(true);

    }

    /**
     * Builds the argument map for the detail page. "id" and "composer" are always present, and
     * every other entry is added only when the product lookup returns a product.
     */
    private Map<String, Object> getArgs(UUID productId) throws DraritorException {
        UTReferenceLookupEngine engineRef = (UTReferenceLookupEngine) ContextHelper.getApplicationContext()
                .getBean("UTReferenceLookupEngine");
        Product product = null;

        product = engineRef.getProductById(productId);
        SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
        Calendar cal = Calendar.getInstance();
        Date now = new Date();
        cal.setTime(now);

        Map<String, Object> args = new HashMap<String, Object>();

        if (product != null) {
            // Date and time are taken when this method runs, which is when the link is clicked.
            // Each is stored both as formatted text and as a raw value.
            args.put("date", sdf.format(cal.getTime()));
            args.put("dateValue", cal.getTime());
            SimpleDateFormat stf = new SimpleDateFormat(FormatterUtil.getTimeFormat());
            Calendar calTime = Calendar.getInstance();
            Date nowTime = new Date();
            calTime.setTime(nowTime);
            args.put("time", stf.format(calTime.getTime()));
            args.put("transactionType", lblTransactionType.getSelectedItem().getLabel());
            args.put("productCode", product.getProductCode());
            args.put("productName", product.getProductName());
            InvestmentManager investmentManager = engineRef.getInvestmentManagerByProductId(productId);
            args.put("issuerName", investmentManager.getFullName());
            args.put("isinCode", product.getIsinCode());
            // The cut-off time is formatted with the time pattern, not the date pattern.
            args.put("cutOffTime", stf.format(product.getDailyCutOffTime()));
            args.put("cutOffTimeValue", product.getDailyCutOffTime());
            args.put("currency", product.getCurrency());
            // Same label test as onSelect$lblTransactionType. trxType picks the transactions the
            // detail page loads, and transactionTypeSubmit is passed through to the confirmation
            // page.
            if (lblTransactionType.getSelectedItem().getLabel().equals("Subscription")) {
                args.put("trxType", TrxType.SUBSCRIPTION.getCode());
                args.put("transactionTypeSubmit", TransactionType.CREATE_UT_ORDER_MANAGEMENT_CANCELLATION_SUBSCRIPTION);
            } else {
                args.put("trxType", TrxType.REDEMPTION.getCode());
                args.put("transactionTypeSubmit", TransactionType.CREATE_UT_ORDER_MANAGEMENT_CANCELLATION_REDEMPTION);
            }
        }
        args.put("id", productId);
        args.put("composer", parent.getDetailComposer());

        return args;
    }

    protected SerializableRowRenderer createGridRowRenderer() {

        // result list row renderer
        return new SerializableRowRenderer() {
            private static final long serialVersionUID = 4962756902608974607L;

            public void render(Row row, Object data) throws Exception {
                // handler for rendering data row
                renderDataRow(row, (OrderManagementSummary) data);
            }

            private void renderDataRow(Row row, OrderManagementSummary orderManagementSummary) throws DraritorException {

                // The engine is looked up and the product fetched once for every rendered row.
                UTReferenceLookupEngine engineRef = (UTReferenceLookupEngine) ContextHelper.getApplicationContext()
                        .getBean("UTReferenceLookupEngine");
                log.info("orderManagementnya=" + orderManagementSummary);

                final UUID productId = orderManagementSummary.getProductId();

                log.info("productname");
                Product product = engineRef.getProductById(productId);

                log.info("productIdnya adalah=" + productId);

                // product name, links to the detail page
                A code = new A(product.getProductName());
                // productId is captured as final, and getArgs runs only on click, so the arguments
                // reflect the listbox selection and the clock at click time.
                code.addEventListener("onClick", new SerializableEventListener() {

                    private static final long serialVersionUID = 224214442410663296L;

                    public void onEvent(Event event) throws Exception {

                        String eventName = event.getName();
                        if (eventName.equals("onClick")) {

                            navigateTo(ResourceHelper.getUtResource("zul.utOrderManagementDetail"), getArgs(productId),
                                    winOrderManagementList);
                        }
                    }
                });

                code.setParent(row);

                // investment manager name
                new Label(orderManagementSummary.getInvManagerName()).setParent(row);
            }
        };

    }

    /**
     * If the engine throws DraritorException, the error is logged, transactions stays null and the
     * model is only cleared, leaving an empty grid.
     */
    protected void search() {

        OrderManagementEngine orderManagementEngine = (OrderManagementEngine) ContextHelper.getApplicationContext()
                .getBean("OrderManagementEngine");
        List<OrderManagementSummary> transactions = null;
        try {
            transactions = orderManagementEngine.searchTransaction(ProcessStatus.PRE_ORDER_MANAGEMENT.getCode(),
                    TrxType.SUBSCRIPTION.getCode());
        } catch (DraritorException e) {
            log.error(e);
        }

        searchModelList.clear();
        if (transactions != null) {
            searchModelList.addAll(transactions);
        }

    }

    /**
     * Same flow as search but for redemptions: a failed query is logged and leaves the grid empty.
     */
    private void searchRedemption() {
        List<OrderManagementSummary> transactions = null;

        try {
            OrderManagementEngine orderManagementEngine = (OrderManagementEngine) ContextHelper.getApplicationContext()
                    .getBean("OrderManagementEngine");
            transactions = orderManagementEngine.searchTransaction(ProcessStatus.PRE_ORDER_MANAGEMENT.getCode(),
                    TrxType.REDEMPTION.getCode());
        } catch (DraritorException e) {
            log.error(e);
        }

        searchModelList.clear();
        if (transactions != null) {
            searchModelList.addAll(transactions);
        }
    }

}
