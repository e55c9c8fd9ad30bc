/*
 * Lists per-product redemption settlement summaries for the signed-in user and lets them open a
 * product's detail page. On compose it registers its window with the parent main window and sets
 * `appType`, which decides which header rows are visible. It then asks the UT settlement engine
 * for pending-settlement summaries covering redemption, disbursement and maturity, and binds them
 * to the grid. Each rendered row carries a product-name link whose click forwards this page's
 * arguments plus the product to the detail page. The back button returns to the parent's
 * per-branch window.
 */
package draritor.avantrade.ut.web.settlement.redemption.authorization.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSettlementAuthorization;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.ProcessStatus;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.domain.SettlementSummaryByProduct;
import draritor.avantrade.ut.model.engine.SettlementEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.avm.AVMEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

/**
 * Per-product grid page that sits beneath an `AbstractMainWindowSettlementAuthorization` window;
 * `modelList` and `gridResult` come from `CommonGridComposer`.
 */
public class UTStlRedAuthorizationProductComposer extends CommonGridComposer
{
    private static final long serialVersionUID = 6030429193360615357L;
    private Window winUTSettlementPerProduct;
    private AbstractMainWindowSettlementAuthorization parent;
    private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
    private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
    private Label lblTransactionDate;
    private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
    private static final String INTEGER_FORMAT_PROPERTIES = "format.decimal.int";
    /**
     * Used for the transaction-count cell, while `numberFormatDecimal` formats the settlement and
     * fee amounts; their patterns come from the UT resource keys above.
     */
    private final NumberFormat integerFormatDecimal;
    private final NumberFormat numberFormatDecimal;
    private Row rowBranchName;
    private Row rowSellingAgentName;
    private Row rowTrxDate;    
    /**
     * Read by `getArgs` to pick which arguments go to the detail page, and passed on itself under
     * the `appType` key.
     */
    private short appType;

    /**
     * Both formats are built for each instance, when it is created, from UT resource keys.
     */
    {
        integerFormatDecimal = new DecimalFormat(ResourceHelper.getUtResource(INTEGER_FORMAT_PROPERTIES));
        numberFormatDecimal = new DecimalFormat(ResourceHelper.getUtResource(NOMINAL_FORMAT_PROPERTIES));
    }

    @Override
    public void doAfterCompose(Component comp) throws Exception
    {
        super.doAfterCompose(comp);
        // The window's parent component must be an `AbstractMainWindowSettlementAuthorization`, or
        // this cast throws `ClassCastException`; the parent is kept for the back button and the
        // detail composer lookup.
        parent = (AbstractMainWindowSettlementAuthorization) winUTSettlementPerProduct.getParent();
        parent.setWinRedPerProduct(winUTSettlementPerProduct);
        UUID branchId = new UUID(0, 0);
        // `appType` is set to the selling-agent code here, so the next test takes its first
        // branch: branch-name and transaction-date rows are shown and the selling-agent row is
        // hidden.
        appType = ApplicationType.SELLINGAGENT.getCode();
        
        if (appType == ApplicationType.SELLINGAGENT.getCode())
        {
        	rowBranchName.setVisible(true);
        	rowSellingAgentName.setVisible(false);
        	rowTrxDate.setVisible(true);
        	
        }
        else if (appType == ApplicationType.CUSTODIAN.getCode())
        {
        	rowBranchName.setVisible(false);
        	rowSellingAgentName.setVisible(true);
        	rowTrxDate.setVisible(false);
        }

        // The authenticated user's id is one of the engine's filters, so the list depends on who
        // is signed in.
        UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();

        // A `TransactionType` code, sent separately from the `TrxType` codes in `trxTypes` below;
        // the engine gets both.
        int trxType = TransactionType.CREATE_REDEEM_UT_SETTLEMENT.getCode();
        List<SettlementSummaryByProduct> transactions = new ArrayList<SettlementSummaryByProduct>();

        List<Short> trxTypes = new ArrayList<Short>();
        trxTypes.add(TrxType.REDEMPTION.getCode());
        trxTypes.add(TrxType.DISBURSEMENT.getCode());
        trxTypes.add(TrxType.MATURITY.getCode());
        
        SettlementEngine settlementEngine = (SettlementEngine) ContextHelper.getApplicationContext().getBean("UTSettlementEngine");
        // The engine filters on the pending-settlement status code, the user, the transaction type
        // and the three `TrxType` codes; the result replaces the empty list created above.
        transactions = settlementEngine.listSettlementAllProductApprovalIncoming(ProcessStatus.PENDING_SETTLEMENT.getCode(), userId, trxType, trxTypes);
        modelList = new ListModelList(transactions);
        // The model is set before the renderer, and the renderer turns each
        // `SettlementSummaryByProduct` into one row.
        gridResult.setModel(modelList);
        gridResult.setRowRenderer(createGridRowRenderer());
    }

    /**
     * Builds the argument map for the detail page from the clicked summary, its resolved product
     * name and the arguments this page was opened with (`arg`).
     */
    private Map<String, Object> getArgs(SettlementSummaryByProduct transaction, String productName)
    {
        Map<String, Object> args = new HashMap<String, Object>();
        // The detail composer setting comes from the parent main window, not from this page.
        args.put("composer", parent.getRedDetailComposer());
        if (appType == ApplicationType.SELLINGAGENT.getCode())
        {
	        // These values are copied from `arg` without checks; a key that is absent yields null,
	        // and `HashMap` stores that null.
	        args.put("branchName", arg.get("branchName"));
	        args.put("branchId", arg.get("branchId"));
        }
        else if (appType == ApplicationType.CUSTODIAN.getCode())
        {
        	args.put("sellingAgent", arg.get("sellingAgent"));
        }
        // `transactionDate` is forwarded in both modes, unlike the branch and selling-agent keys.
        args.put("transactionDate", arg.get("transactionDate"));
        args.put("productId", transaction.getProductId());
        args.put("productName", productName);
        args.put("appType", appType);
        return args;
    }

    @Override
    protected SerializableRowRenderer createGridRowRenderer()
    {
        return new SerializableRowRenderer()
        {
            private static final long serialVersionUID = 4758424516351740193L;

            @Override
            public void render(Row row, Object data) throws Exception
            {
                SettlementSummaryByProduct transaction = (SettlementSummaryByProduct) data;
                renderDataRow(row, transaction);
            }

            private void renderDataRow(Row row, final SettlementSummaryByProduct transaction) throws DraritorException
            {
                // The lookup bean is fetched again for every rendered row.
                UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
                // `productName` is final so the click listener below can capture it; it is
                // resolved once when the row is drawn, not when the link is clicked.
                final String productName = utReferenceLookupEngine.getProductById(transaction.getProductId()).getProductName();
                A code = new A(productName);
                code.setParent(row);
                // Cells are appended in a fixed order: product link, settlement total, fee total,
                // then transaction count. That order decides which column each value lands in.
                new Label(numberFormatDecimal.format(transaction.getTotalSettlementAmount())).setParent(row);
                new Label(numberFormatDecimal.format(transaction.getTotalFeeAmount())).setParent(row);
                new Label(integerFormatDecimal.format(transaction.getTotalTransaction())).setParent(row);
                
                code.addEventListener(Events.ON_CLICK, new SerializableEventListener()
                {
                    private static final long serialVersionUID = -7775123719851454867L;

                    @Override
                    public void onEvent(Event event) throws Exception
                    {
                        String eventName = event.getName();

                        if (eventName.equals(Events.ON_CLICK))
                        {
                            // The captured `transaction` and `productName` are turned into
                            // arguments only at click time, and this window is passed as the one
                            // being left.
                            navigateTo(ResourceHelper.getUtResource("zul.utRedSettlementDetail"), getArgs(transaction, productName), winUTSettlementPerProduct);
                        }
                    }
                });
            }
        };
    }
        
    /**
     * Named after ZK's `onEvent$componentId` convention, so it handles clicks on the component
     * with id `btnBack`.
     */
    public void onClick$btnBack(Event e)
    {
        // Goes back to the per-branch window that the parent main window holds, leaving this
        // per-product window.
        backTo(parent.getWinPerBranch(), winUTSettlementPerProduct);
    }
    
}
