/*
 * Shows today's redemption settlement summaries as a grid with one row per product, and lets the
 * user open the settlement detail page for a chosen product. On compose it registers its window
 * with the parent main window and reads the application type through init. It then shows the form
 * rows that fit that type and asks the settlement engine for redemption, disbursement and maturity
 * summaries in the listed pending statuses. Each row shows the product name as a link, followed by
 * formatted totals. A click on the link navigates to the detail page with arguments built by
 * getArgs. The back button returns to the parent's per-branch window.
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
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.domain.SettlementSummaryByProduct;
import draritor.avantrade.ut.model.engine.SettlementEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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

public class UTSettlementRedemptionProductComposer extends CommonGridComposer{

	private static final long serialVersionUID = 9093559741377911055L;
	private Window winUTSettlementPerProduct;
	private AbstractMainWindowAuthorizeAndSettle parent;
	private Label lblTransactionDate;
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	private static final String INTEGER_FORMAT_PROPERTIES = "format.decimal.int";
	/**
	 * Both patterns come from the UT resource bundle. The integer pattern formats the transaction
	 * count and the nominal pattern formats the settlement and fee totals.
	 */
	private final NumberFormat integerFormatDecimal = new DecimalFormat(ResourceHelper.getUtResource(INTEGER_FORMAT_PROPERTIES));
	private final NumberFormat numberFormatDecimal = new DecimalFormat(ResourceHelper.getUtResource(NOMINAL_FORMAT_PROPERTIES));
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
	private Row rowSellingAgentName;
	private Row rowTrxDate;
	/**
	 * Set only by init, from the APPLICATION_TYPE system parameter. If that value matches neither
	 * selling agent nor custodian, it keeps its default of 0, and neither the row-visibility
	 * switch nor the type-specific key in getArgs applies.
	 */
	private short appType;


	@SuppressWarnings("unchecked")
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		SettlementEngine settlementEngine = (SettlementEngine) ContextHelper.getApplicationContext().getBean("UTSettlementEngine");
		// The window's parent must be an AbstractMainWindowAuthorizeAndSettle, otherwise the cast
		// fails. Registering this window on the parent lets the parent switch back to it later.
		parent = (AbstractMainWindowAuthorizeAndSettle) winUTSettlementPerProduct.getParent();
		parent.setWinPerProduct(winUTSettlementPerProduct);
		// Must run before the visibility switch and before any row click, because both read
		// appType.
		init();
		// Codes are boxed as Short to match the element type the engine query expects.
		List<Short> trxTypes = new ArrayList<Short>();
		trxTypes.add(Short.valueOf(TrxType.REDEMPTION.getCode()));
		trxTypes.add(Short.valueOf(TrxType.DISBURSEMENT.getCode()));
		trxTypes.add(Short.valueOf(TrxType.MATURITY.getCode()));
		UUID agentUUID = new UUID(0L, 0L);
		// A selling agent sees the transaction date row instead of the selling agent name row, and
		// a custodian sees the reverse.
		if (appType == ApplicationType.SELLINGAGENT.getCode()) {
			rowSellingAgentName.setVisible(false);
			rowTrxDate.setVisible(true);
		} else if (appType == ApplicationType.CUSTODIAN.getCode()) {
			rowSellingAgentName.setVisible(true);
			rowTrxDate.setVisible(false);
		}
		
		// Only summaries in these pre-settlement or pending statuses are listed.
		List<String> processStatuses = new ArrayList<String>();
		processStatuses.add(ProcessStatus.PRE_SETTLEMENT.getCode());
		processStatuses.add(ProcessStatus.PRE_FILE_GENERATION.getCode());
		processStatuses.add(ProcessStatus.PRE_FILE_POSTING.getCode());
		processStatuses.add(ProcessStatus.PRE_UPDATE_STATUS.getCode());
		processStatuses.add(ProcessStatus.PENDING_SETTLEMENT.getCode());
		
		// The date has its time part stripped, so the query covers the current day.
		List<SettlementSummaryByProduct> transactions = settlementEngine.listTransactionRedSettlementbyALLProduct(processStatuses, trxTypes, DateUtil.getDateOnly(new Date()));
		
		modelList = new ListModelList(transactions);
		gridResult.setModel(modelList);
		gridResult.setRowRenderer(createGridRowRenderer());
	}
	
	/**
	 * Builds the argument map for the detail page. For a selling agent it passes the row's branch
	 * id, and for a custodian it passes the selling agent value taken from the arg map. Both cases
	 * also pass the date, product, parent's detail composer and appType.
	 */
	private Map<String, Object> getArgs(SettlementSummaryByProduct transaction, String productName) {
		Map<String, Object> args = new HashMap<String, Object>();
		
		if (appType == ApplicationType.SELLINGAGENT.getCode()) {
		      args.put("branchId", transaction.getTrxBranchId());
		} else if (appType == ApplicationType.CUSTODIAN.getCode()) {
		      args.put("sellingAgent", arg.get("sellingAgent"));
		}
		args.put("transactionDate",transaction.getTrxDate());
		args.put("productName",productName);
		args.put("productId", transaction.getProductId());
		// Hands the parent's detail composer to the detail page so that page can work with it.
		args.put("composer", this.parent.getDetailComposer());
		args.put("appType", appType);
		return args;
	}
	
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -4920641332194079115L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (SettlementSummaryByProduct) data);
			}

			// Looks up the product name once for each rendered row. The cells are added in this
			// order: product link, settlement total, fee total, transaction count. That order must
			// match the grid's columns.
			private void renderDataRow(Row row, final SettlementSummaryByProduct transaction) throws DraritorException {
				UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
				final String productName = utReferenceLookupEngine.getProductById(transaction.getProductId()).getProductName();
				A code = new A(productName);
				code.setParent(row);
				new Label(numberFormatDecimal.format(transaction.getTotalSettlementAmount())).setParent(row);
				new Label(numberFormatDecimal.format(transaction.getTotalFeeAmount())).setParent(row);
				new Label(integerFormatDecimal.format(transaction.getTotalTransaction())).setParent(row);
				
				// The listener captures the final transaction and productName, so each link opens
				// the detail of its own product.
				code.addEventListener(Events.ON_CLICK, new SerializableEventListener(){


					private static final long serialVersionUID = 2928256488327741489L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {
							Map<String, Object> arg = new HashMap<String, Object>();
							arg.put("composer", UTSettlementRedemptionProductComposer.this.parent.getDetailComposer());
	
							// The target page is resolved from a resource key, and the current
							// window is passed as the one being left.
							navigateTo(ResourceHelper.getUtResource("zul.utSettlementDetail"),getArgs(transaction, productName),winUTSettlementPerProduct);
						}
					}
				});
			}
		};
	}	
	
	public void onClick$btnBack(Event e) {
		// Goes back to the per-branch window that the parent holds.
		backTo(parent.getWinPerBranch(),winUTSettlementPerProduct);
	}

	public void init() throws DraritorException{
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		SysParam sp = refEngine.getSysParamById(SysParamId.APPLICATION_TYPE);
		// The parameter value is parsed as a short, so a non-numeric value throws
		// NumberFormatException.
		if(Short.valueOf(sp.getParamValue()).shortValue() == ApplicationType.SELLINGAGENT.getCode()) {
			Map<String, Object> args = new HashMap<String, Object>();
			appType = ApplicationType.SELLINGAGENT.getCode();
			args.put("appType", appType);
		} else if (Short.valueOf(sp.getParamValue()).shortValue() == ApplicationType.CUSTODIAN.getCode()) {
      		appType = ApplicationType.CUSTODIAN.getCode();
		}
		
	}
}
