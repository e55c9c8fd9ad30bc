/*
 * Lists today's redemption, disbursement and maturity settlement totals in the pre-settlement
 * stages, one row per branch or per selling agent. On compose it loads the summaries once into
 * `modelList`. It then reads the `APPLICATION_TYPE` system parameter to set `appType`, and binds
 * the model and renderer to one of two grids while hiding the other. `appType` then steers how
 * each row is drawn. Clicking a row's link opens the per-product page with arguments describing
 * that branch or agent and the transaction date.
 */
package draritor.avantrade.ut.web.settlement.redemption.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowAuthorizeAndSettle;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.ProcessStatus;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.SellingAgent;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.SellingAgentEngine;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.domain.SettlementSummaryByBranch;
import draritor.avantrade.ut.model.engine.SettlementEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.UUIDUtil;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

/**
 * Per-branch or per-selling-agent entry page of the redemption settlement flow, placed inside an
 * `AbstractMainWindowAuthorizeAndSettle` window.
 */
public class UTSettlementRedemptionBranchComposer extends CommonGridComposer
{
    private static final long serialVersionUID = 2293114876147911981L;
    private Window winUTSettlementPerBranch;
    private AbstractMainWindowAuthorizeAndSettle parent;
    private static final String REFERENCE_LOOKUP_ENGINE_ID = "ReferenceLookupEngine";
    private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
    /**
     * Filled once in `doAfterCompose`; the grid model wraps this same list.
     */
    private List<SettlementSummaryByBranch> transactions;
    private static final Logger log = LogManager.getLogger(UTSettlementRedemptionBranchComposer.class);
    private static final String INTEGER_FORMAT_PROPERTIES = "format.decimal.int";
    /**
     * Formats the transaction count, the only numeric cell in either row layout.
     */
    private final NumberFormat integerFormatDecimal = new DecimalFormat(ResourceHelper.getUtResource(INTEGER_FORMAT_PROPERTIES));
    /**
     * Grid used in custodian mode; the inherited `gridResult` is used in selling-agent mode.
     */
    private Grid gridResultSellingAgent;
    /**
     * Set only from the system parameter in `doAfterCompose`. If the parameter matches neither
     * code, it keeps its default of 0 and neither grid gets a model or renderer.
     */
    private short appType;    

    @Override
    public void doAfterCompose(Component comp) throws Exception
    {
        super.doAfterCompose(comp);
        SettlementEngine settlementEngine = (SettlementEngine) ContextHelper.getApplicationContext().getBean("UTSettlementEngine");
        // The parent component must be an `AbstractMainWindowAuthorizeAndSettle`, or the cast
        // throws; it supplies the per-product composer setting used on click.
        parent = (AbstractMainWindowAuthorizeAndSettle) winUTSettlementPerBranch.getParent();
        parent.setWinPerBranch(winUTSettlementPerBranch);
        transactions = new ArrayList<SettlementSummaryByBranch>();

        List<Short> trxTypes = new ArrayList<Short>();
        trxTypes.add(TrxType.REDEMPTION.getCode());
        trxTypes.add(TrxType.DISBURSEMENT.getCode());
        trxTypes.add(TrxType.MATURITY.getCode());

        // Only these four pre-stage statuses are listed, together with the three `TrxType` codes.
        List<String> processStatuses = new ArrayList<String>();
        processStatuses.add(ProcessStatus.PRE_SETTLEMENT.getCode());
        processStatuses.add(ProcessStatus.PRE_FILE_GENERATION.getCode());
        processStatuses.add(ProcessStatus.PRE_FILE_POSTING.getCode());
        processStatuses.add(ProcessStatus.PRE_UPDATE_STATUS.getCode());

        // The date passed is the current date run through `DateUtil.getDateOnly`, so the list
        // covers the day the page is opened and is not refreshed later.
        transactions = settlementEngine.listTransactionSubSettlementbyAppType(processStatuses, trxTypes, DateUtil.getDateOnly(new Date()));            
    
        modelList = new ListModelList(transactions);
        
        // `APPLICATION_TYPE` decides the layout; `getSysParamById` is expected to return a
        // parameter, because `sp` is used without a null check.
        ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(REFERENCE_LOOKUP_ENGINE_ID);
        SysParam sp = refEngine.getSysParamById(SysParamId.APPLICATION_TYPE);
        // The value is parsed with `Short.valueOf`, so non-numeric text throws
        // `NumberFormatException`. The boxed result is unboxed for `==`, so this compares numbers,
        // not references.
        if(Short.valueOf(sp.getParamValue()) == ApplicationType.SELLINGAGENT.getCode())
        {
        	appType = ApplicationType.SELLINGAGENT.getCode();        			
        	gridResult.setModel(modelList);
		    gridResult.setRowRenderer(createGridRowRenderer());
		    // Exactly one grid is shown in each mode, and the same `modelList` is bound to
		    // whichever one is chosen.
		    gridResult.setVisible(true);
		    gridResultSellingAgent.setVisible(false);
        }
        else if (Short.valueOf(sp.getParamValue()) == ApplicationType.CUSTODIAN.getCode())
        {
        	appType = ApplicationType.CUSTODIAN.getCode();
        	gridResultSellingAgent.setModel(modelList);
        	gridResultSellingAgent.setRowRenderer(createGridRowRenderer());
        	gridResult.setVisible(false);
        	gridResultSellingAgent.setVisible(true);
        }        
    }
    
    @Override
    protected SerializableRowRenderer createGridRowRenderer()
    {
        return new SerializableRowRenderer()
        {
            private static final long serialVersionUID = 7579796776806951653L;

            @Override
            public void render(Row row, Object data) throws Exception
            {
                SettlementSummaryByBranch transaction = (SettlementSummaryByBranch) data;
                renderDataRow(row, transaction);
            }

            private void renderDataRow(Row row, final SettlementSummaryByBranch transaction) throws DraritorException
            {
                // Selling-agent mode draws a branch link, the transaction date and the count;
                // custodian mode below draws a selling-agent link and the count, with no date
                // cell.
                if (appType == ApplicationType.SELLINGAGENT.getCode())
                {
	            	ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
	                log.debug("Transaction UT = " + transaction.getTrxBranchId());
	                final String branchName;
	                // A branch id equal to `UUIDUtil.NULL` is not looked up; the row shows the
	                // `lbl.ut.settlement.nullbranch` label instead, while the raw id is still
	                // passed on click.
	                if (!transaction.getTrxBranchId().equals(UUIDUtil.NULL))
	                {
	                    branchName = referenceLookupEngine.getBranchById(transaction.getTrxBranchId()).getBranchName();
	                }
	                else
	                {
	                    branchName = CommonFns.getLabel("lbl.ut.settlement.nullbranch");
	                }

                    A code = new A(branchName);
                    code.setParent(row);
                    code.addEventListener(Events.ON_CLICK, new SerializableEventListener()
                    {
                        private static final long serialVersionUID = -5670148909384081919L;

                        @Override
                        public void onEvent(Event event) throws Exception
                        {
                            String eventName = event.getName();

                            if (eventName.equals(Events.ON_CLICK))
                            {
                                // A new map is built on each click from the captured branch name,
                                // branch id and date. The keys `branchName`, `branchId` and
                                // `transactionDate` are the same ones
                                // `UTStlRedAuthorizationProductComposer.getArgs` reads from its
                                // `arg`.
                                Map<String, Object> args = new HashMap<String, Object>();
                                args.put("composer", parent.getPerProductComposer());
                                args.put("branchName", branchName);
                                args.put("branchId", transaction.getTrxBranchId());
                                args.put("transactionDate", transaction.getTrxDate());
                                args.put("appType", appType);
                                args.put("title", CommonFns.getLabel("lbl.ut.settlement.redemption.titlepage"));
                                // Both modes open the same per-product page and pass this window
                                // as the one being left.
                                navigateTo(ResourceHelper.getUtResource("zul.utSettlementPerProduct"), args, winUTSettlementPerBranch);
                            }
                        }
                    });

                    // The date cell comes after the link, so in this mode the date is the second
                    // column and the count the third.
                    new Label(sdf.format(transaction.getTrxDate())).setParent(row);
                }
                else if (appType == ApplicationType.CUSTODIAN.getCode())
                {
                	SellingAgentEngine saEngine = (SellingAgentEngine) ContextHelper.getApplicationContext()
        		            				.getBean("sellingAgentEngine");
                	
                	// The whole `SellingAgent` is fetched per row and captured, so the click
                	// passes the object itself under `sellingAgent` rather than its id or name.
                	final SellingAgent sa = saEngine.getSellingAgentById(transaction.getSellingAgentId());
        			
        			// `getSellingAgentById` is expected to return an agent, since its display name
        			// is read without a null check.
        			String saName = sa.getDisplayName();
                	
                    A code = new A(saName);
                    code.setParent(row);
                    code.addEventListener(Events.ON_CLICK, new SerializableEventListener()
                    {
                        private static final long serialVersionUID = -8109888285625890719L;

                        @Override
                        public void onEvent(Event event) throws Exception
                        {
                            String eventName = event.getName();

                            if (eventName.equals(Events.ON_CLICK))
                            {
                                Map<String, Object> args = new HashMap<String, Object>();
                                args.put("composer", parent.getPerProductComposer());                                
                                args.put("sellingAgent", sa);
                                args.put("appType", appType);
                                // Unlike selling-agent mode, no branch keys are sent here, only
                                // the agent, `appType`, the date and the title.
                                args.put("transactionDate", transaction.getTrxDate());
                                args.put("title", CommonFns.getLabel("lbl.ut.settlement.redemption.titlepage"));
                                navigateTo(ResourceHelper.getUtResource("zul.utSettlementPerProduct"), args, winUTSettlementPerBranch);
                            }
                        }
                    });                	
                }

                // The count cell is appended in both modes and is always the last column, the
                // second in custodian mode and the third in selling-agent mode.
                new Label(integerFormatDecimal.format(transaction.getTotalTransaction())).setParent(row);                                
            }
        };
    }
}
