/*
 * Shows the signed-in user's pending create-disbursement and update-disbursement approvals in two
 * grids, and opens a detail page for a chosen row. doAfterCompose must run first: it registers
 * this window with the parent approval window, attaches the shared row renderer to both grids and
 * only then loads the pending transactions as their models. For each row, the renderer
 * deserializes the stored Disbursement and adds a product-name link, the submitter and the submit
 * time. getArgs builds the detail page's arguments and overwrites the shared number-format fields
 * each time it runs.
 */
package draritor.avantrade.ut.web.disbursement.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.constant.DisbursementType;
import draritor.avantrade.ut.model.constant.DividendNAV;
import draritor.avantrade.ut.model.domain.Disbursement;
import draritor.avantrade.ut.model.domain.InvestmentManager;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.SimpleListModel;
import org.zkoss.zul.Window;

public class UTDisbursementOutgoingComposer extends CommonComposer {
    private static final long serialVersionUID = 2600457529398365427L;
    /**
     * The enclosing approval window; the cast in doAfterCompose fails if the parent is any other
     * kind of window.
     */
    private AbstractMainWindowApproval parent;
    private Window winDisbursementOutgoing;

    private Grid grdDisbursementCreate;
    private Grid grdDisbursementEdit;

    private SimpleListModel createModel;
    private SimpleListModel editModel;

    /**
     * One date-time formatter for this composer, used both for the grid's submit-time column and
     * for the trxDate argument.
     */
    private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());

    private static final String ZUL_OUTGOING_DETAIL_PAGE_NAME = "zul.utDisbursementOutgoingDetail";

    private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);

    /**
     * Rebuilt by every getArgs call, so after rendering these hold the patterns of the most
     * recently rendered row's product.
     */
    private NumberFormat numberFormatAmount;
    private NumberFormat numberFormatUnit;

    private String formatAmount;
    private String formatUnit;

    @Override
    public void doAfterCompose(Component comp) throws Exception{
        super.doAfterCompose(comp);

        parent = (AbstractMainWindowApproval)winDisbursementOutgoing.getParent();
        // Registering this window as the summary lets the detail page's Back button return here
        // through getWinSummary.
        parent.setWinSummary(winDisbursementOutgoing);

        // Both renderers are set before any model is attached, so rows are drawn through
        // getRowRenderer from the first render.
        grdDisbursementCreate.setRowRenderer(getRowRenderer());
        grdDisbursementEdit.setRowRenderer(getRowRenderer());

        UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();

        int trxType = TransactionType.CREATE_DISBURSEMENT.getCode();
        // Pending transactions are fetched per user id and per transaction type; the create and
        // update lists are kept as separate models.
        List<AVMApplicationData> resultListCreate = avmEngine.getPendingTransactions(userId, trxType);
        createModel = new SimpleListModel(resultListCreate);

        trxType = TransactionType.UPDATE_DISBURSEMENT.getCode();
        List<AVMApplicationData> resultListEdit = avmEngine.getPendingTransactions(userId, trxType);
        editModel = new SimpleListModel(resultListEdit);

        grdDisbursementCreate.setModel(createModel);
        grdDisbursementEdit.setModel(editModel);
    }

    /**
     * Deserializes the transaction again and reads the product's investment manager and product by
     * product id. It builds the amount and rate patterns and turns the code fields into display
     * labels for the detail page.
     */
    private Map<String,Object> getArgs(AVMApplicationData data) throws DraritorException {
        UTReferenceLookupEngine engineRef = (UTReferenceLookupEngine) ContextHelper.getApplicationContext()
                .getBean("UTReferenceLookupEngine");

        Object serializedData = Serialization.deserializedObject(data.getSerializedData());
        Disbursement disbursement = (Disbursement) serializedData;

        Map<String, Object> args = new HashMap<String, Object>();

        InvestmentManager invManager = engineRef.getInvestmentManagerByProductId(disbursement.getProductId());
        String invName = invManager.getFullName();

        Product product = engineRef.getProductById(disbursement.getProductId());
        String productName = product.getProductName();

        SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
        // The amount pattern follows the product's own configured decimal count, so two products
        // can show amounts differently.
        formatAmount = FormatterUtil.getDecimalFormat(product.getAmountDecimal());
        numberFormatAmount = new DecimalFormat(formatAmount);

        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine)ContextHelper.getApplicationContext()
                .getBean("ReferenceLookupEngine");
        // Only the first RATE_DECIMAL entry is read, and its value must parse as an integer or
        // Integer.valueOf throws.
        List<LookupDetail> lookupDetail = referenceLookupEngine.getLookupByCategory(LookupCategory.RATE_DECIMAL);

        // Rate pattern gets as many decimals as configured (1..15), otherwise falls back to 15
        if(!lookupDetail.isEmpty() && lookupDetail.get(0)!=null) {
            Integer rateDecimal = Integer.valueOf(lookupDetail.get(0).getLookupValue());
            // Example: a lookup value of 4 gives "#,##0.0000"; a value of 0 or 20 takes the
            // 15-decimal pattern instead.
            formatUnit = "#,##0";

            if(rateDecimal > 0 && rateDecimal <= 15) {
                formatUnit = formatUnit + ".";
                for(int i = 0 ; i < rateDecimal ; i++) {
                    formatUnit = formatUnit + "0";
                }
            } else {
                formatUnit = "#,##0.000000000000000";
            }
        } else {
            formatUnit = "#,##0.000000000000000";
        }

        numberFormatUnit = new DecimalFormat(formatUnit);

        numberFormatUnit = new DecimalFormat(formatUnit);

        if(disbursement!=null){
            args.put("invesmentManager", invName);
            args.put("productName", productName);
            args.put("disbursementDate", sdf.format(disbursement.getDisbursementDate()));
            args.put("settlementDate", sdf.format(disbursement.getSettlementDate()));
            // Any NAV type code other than Bid is labelled Offer.
            if(disbursement.getNavType().shortValue() == DividendNAV.Bid.getCode()) {
                args.put("navUsed", DividendNAV.Bid.getLabel());
            }else {
                args.put("navUsed", DividendNAV.Offer.getLabel());
            }
            // Codes that are neither Amount nor Rate are labelled RateByInit.
            if(disbursement.getDisbursementType().shortValue() == DisbursementType.Amount.getCode()) {
                args.put("disbursementType", DisbursementType.Amount.getLabel());
            } else
                if(disbursement.getDisbursementType().shortValue() == DisbursementType.Rate.getCode()) {
                args.put("disbursementType", DisbursementType.Rate.getLabel());
            }else {
                    args.put("disbursementType", DisbursementType.RateByInit.getLabel());
            }

            // Only Amount-type disbursements show an amount; every other type shows the rate,
            // formatted with the rate pattern built above.
            if(disbursement.getDisbursementType().shortValue() == DisbursementType.Amount.getCode()){
                args.put("disbursementValue", numberFormatAmount.format(disbursement.getDisbursementAmount()));
            }else {
                args.put("disbursementValue", numberFormatUnit.format(disbursement.getDisbursementRate()));
            }

            args.put("disbursementId", disbursement.getDisbursementId());

            String submitterName = "";

            // Same rule as in renderRow: create transactions credit the creator, all other types
            // credit the last updater.
            if ( data.getTrxType() == TransactionType.CREATE_DISBURSEMENT.getCode() ) {
                submitterName = disbursement.getCreatedBy();
            } else {
                submitterName = disbursement.getLastUpdatedBy();
            }
            args.put("submitterName", submitterName);
        }

        // Title and trxDate are added whatever branch was taken above.
        args.put("title", CommonFns.getLabel("lbl.ut.disbursement.titleoutgoing"));
        args.put("trxDate", format.format(data.getSubmitTime()));

        return args;
    }

    /**
     * The link text is the product name, found through the product id. Clicking it navigates to
     * the UT resource named zulName inside this window.
     */
    private A createDataLink(Disbursement disbursement, final String zulName, final Map<String, Object> args)
         throws  DraritorException {

         UTReferenceLookupEngine engineRef = (UTReferenceLookupEngine)ContextHelper.getApplicationContext()
                .getBean("UTReferenceLookupEngine");

            Product product = engineRef.getProductById(disbursement.getProductId());

            String productName = product.getProductName();
            A link = new A(productName);

            // The listener captures the args map built at render time, so the detail page shows
            // the values read when the row was drawn.
            link.addEventListener ("onClick", new SerializableEventListener() {
                private static final long serialVersionUID = -8718639355249690807L;
                @Override
                public void onEvent(Event event) throws Exception{
                    String eventName = event.getName();

                    // Only onClick is registered, so this check matches every event this listener
                    // receives.
                    if (eventName.equals("onClick")) {
                        navigateTo(ResourceHelper.getUtResource(zulName), args, winDisbursementOutgoing);
                    }
                }
            });

            return link;
    }

    /**
     * One renderer serves both grids; each row gets three cells in order: product link, submitter,
     * submit time.
     */
    private SerializableRowRenderer getRowRenderer(){
        return new SerializableRowRenderer(){
            private static final long serialVersionUID = 1400468251869970694L;

            public void render(Row row, Object value) throws Exception
            {
                renderRow(row, (AVMApplicationData)value);
            }

            private void renderRow(Row row, AVMApplicationData data) throws DraritorException
            {
                Object serializedData = Serialization.deserializedObject(data.getSerializedData());

                // Only Disbursement payloads produce cells; any other payload is handled by the
                // else branch.
                if(serializedData instanceof Disbursement) {
                    Disbursement disbursement = (Disbursement) serializedData;

                    String submitterName = "";

                    if ( data.getTrxType() == TransactionType.CREATE_DISBURSEMENT.getCode() ) {
                        submitterName = disbursement.getCreatedBy();
                    } else {
                        submitterName = disbursement.getLastUpdatedBy();
                    }

                    // getArgs runs while the row is rendered, not on click, so every row triggers
                    // its lookups up front.
                    createDataLink(disbursement, ZUL_OUTGOING_DETAIL_PAGE_NAME, getArgs(data)).setParent(row);
                    new Label(submitterName).setParent(row);
                    new Label(format.format(data.getSubmitTime())).setParent(row);
                } else {
                    // Detaching the row keeps a row without cells off the grid.
                    row.setParent(null);
                    row = null;
                }
            }
        };
    }
}
