/*
 * Lists today's subscription and RSP settlements summed per product, covering trades in any of
 * five pre-processing stages, inside a parent authorize-and-settle window. The role comes from the
 * APPLICATION_TYPE system parameter rather than from the caller. Both init and doAfterCompose read
 * that parameter, and the result decides which header rows are shown. The grid's page size comes
 * from the RECORD_PER_PAGE parameter. Each row links to the settlement detail page, and getArgs
 * builds that page's arguments mostly from the clicked row's own branch, date and selling agent.
 */
package draritor.avantrade.ut.web.settlement.subscription.controller;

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
import draritor.avantrade.foundation.model.engine.SellingAgentEngine;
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

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class UTSettlementSubscriptionProductComposer extends CommonGridComposer {

	private static final long serialVersionUID = 9093559741377911055L;

	/* *** Wire default component here *** */
	private Window winUTSettlementPerProduct;

	// all about data formatting
	// ------------------------------------------------------------------------------------------------
	private SimpleDateFormat sdf = new SimpleDateFormat(
			FormatterUtil.getDateFormat());
	/**
	 * Keys for the nominal pattern, used for amounts, and the integer pattern, used for counts;
	 * both are read from the UT resources on each instantiation.
	 */
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	private static final String INTEGER_FORMAT_PROPERTIES = "format.decimal.int";
	private final NumberFormat numberFormatDecimal = new DecimalFormat(
			ResourceHelper.getUtResource(NOMINAL_FORMAT_PROPERTIES));
	private final NumberFormat integerFormatDecimal = new DecimalFormat(
			ResourceHelper.getUtResource(INTEGER_FORMAT_PROPERTIES));
	// -----------------------------------------------------------------------------------------------------

	List<String> productNames = new ArrayList<String>();
	/**
	 * Cast from the window's parent; it provides the detail composer and the per-branch window
	 * used by clicks and the back button.
	 */
	private AbstractMainWindowAuthorizeAndSettle parent;

	/**
	 * Shown only for the custodian role, while rowTrxDate is shown only for the selling-agent
	 * role.
	 */
	private Row rowSellingAgentName;

	private Row rowTrxDate;

	/* Role */
	private short appType;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		final SettlementEngine settlementEngine = (SettlementEngine) ContextHelper
				.getApplicationContext().getBean("UTSettlementEngine");

		parent = (AbstractMainWindowAuthorizeAndSettle) this.winUTSettlementPerProduct
				.getParent();
		// Registers this window with the parent before init runs, so the parent holds it even if
		// the parameter lookup below throws.
		parent.setWinPerProduct(this.winUTSettlementPerProduct);
		init();

		List<Short> trxTypes = new ArrayList<Short>();
		trxTypes.add(TrxType.SUBSCRIPTION.getCode());
		trxTypes.add(TrxType.RSP.getCode());

		// find out what application type
		final ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		final SysParam sp = refEngine
				.getSysParamById(SysParamId.APPLICATION_TYPE);
		// Short.valueOf parses the stored text, so a non-numeric value throws
		// NumberFormatException; if the code matches neither role, appType keeps what init set and
		// no row visibility changes.
		if (Short.valueOf(sp.getParamValue()) == ApplicationType.SELLINGAGENT
				.getCode()) {
			appType = ApplicationType.SELLINGAGENT.getCode();
		} else if (Short.valueOf(sp.getParamValue()) == ApplicationType.CUSTODIAN
				.getCode()) {
			appType = ApplicationType.CUSTODIAN.getCode();
		}

		// if selling agent listed as branch else if custodian listed as selling
		// agent
		if (appType == ApplicationType.SELLINGAGENT.getCode()) {
			rowSellingAgentName.setVisible(false);

			rowTrxDate.setVisible(true);
		} else if (appType == ApplicationType.CUSTODIAN.getCode()) {
			rowSellingAgentName.setVisible(true);

			rowTrxDate.setVisible(false);
		}

		// Pre_Settlement, Pre_File_Generation, Pre_File_Posting,
		// Pre_Update_Status, Pre_Order_Management

		List<String> processStatuses = new ArrayList<String>();
		// A summary is listed if its status is any one of these five stage codes.
		processStatuses.add(ProcessStatus.PRE_SETTLEMENT.getCode());
		processStatuses.add(ProcessStatus.PRE_FILE_GENERATION.getCode());
		processStatuses.add(ProcessStatus.PRE_FILE_POSTING.getCode());
		processStatuses.add(ProcessStatus.PRE_UPDATE_STATUS.getCode());
		processStatuses.add(ProcessStatus.PRE_ORDER_MANAGEMENT.getCode());

		// DateUtil.getDateOnly(new Date()) restricts the list to the current day's date.
		List<SettlementSummaryByProduct> transactions = settlementEngine
				.listTransactionSubSettlementbyALLProduct(processStatuses,
						trxTypes, DateUtil.getDateOnly(new Date()));
		this.modelList = new ListModelList(transactions);
		// The 10 is always replaced by the parameter read next, and a non-numeric value there
		// throws NumberFormatException.
		int size = 10;
		SysParam sysParam = refEngine.getSysParamById(SysParamId.RECORD_PER_PAGE);
		size = Integer.valueOf(sysParam.getParamValue());
		this.gridResult.setPageSize(size);
		this.gridResult.setModel(this.modelList);
		this.gridResult.setRowRenderer(createGridRowRenderer());
	}

	// Grid Row Renderer ----------------
	private Map<String, Object> getArgs(
			SettlementSummaryByProduct transaction, String productName) throws DraritorException {
		Map<String, Object> args = new HashMap<String, Object>();
		// Branch id and transaction date come from the clicked row, and so does the selling agent
		// (one row a product and selling agent) when this window's own arg has none.
		if (appType == ApplicationType.SELLINGAGENT.getCode()) {
			// For the selling-agent role, the branch comes from the row itself, so rows from
			// different branches open their own branch.
			args.put("branchId", transaction.getTrxBranchId());
		} else if (appType == ApplicationType.CUSTODIAN.getCode()) {
			args.put("sellingAgent", arg.get("sellingAgent") != null ? arg.get("sellingAgent")
					: ((SellingAgentEngine) ContextHelper.getApplicationContext().getBean("sellingAgentEngine"))
							.getSellingAgentById(transaction.getSellingAgentId()));
		}
		// Unlike the role values, the date comes from the row's trxDate, not from this window's
		// arg.
		args.put("transactionDate", transaction.getTrxDate());
		args.put("productName", productName);
		args.put("productId", transaction.getProductId());
		// The detail composer is taken from the parent at click time.
		args.put("composer", parent.getDetailComposer());
		args.put("appType", appType);

		return args;
	}

	/**
	 * Each rendered row appends, in order, a product link, the settlement amount, the fee amount
	 * and the transaction count; the product name is looked up per row.
	 */
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 737246091276840154L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (SettlementSummaryByProduct) data);
			}

			private void renderDataRow(Row row,
					final SettlementSummaryByProduct transaction)
					throws DraritorException {
				final UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper
						.getApplicationContext().getBean(
								"UTReferenceLookupEngine");
				final String productName = utReferenceLookupEngine
						.getProductById(transaction.getProductId())
						.getProductName();

				A code = new A(productName);
				code.setParent(row);

				new Label(numberFormatDecimal.format(transaction
						.getTotalSettlementAmount())).setParent(row);

				new Label(numberFormatDecimal.format(transaction
						.getTotalFeeAmount())).setParent(row);

				new Label(integerFormatDecimal.format(
						transaction.getTotalTransaction())).setParent(row);

				// The captured transaction and productName tie each link to its own row; getArgs
				// is evaluated only when the link is clicked.
				code.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = -9086850660320215019L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {
							navigateTo(
									ResourceHelper.getUtResource("zul.utSettlementDetail"),
									getArgs(transaction, productName),
									winUTSettlementPerProduct);
						}
					}
				});
			}
		};
	}

	// -------- End Grid Row Renderer

	public void onClick$btnBack(Event e) {
		// Returns to the parent's per-branch window, passing this window as the one being left.
		backTo(parent.getWinPerBranch(), winUTSettlementPerProduct);
	}

	/**
	 * Sets appType from the APPLICATION_TYPE system parameter; if the parsed code matches neither
	 * role, appType keeps its earlier value.
	 */
	public void init() throws DraritorException {
		final ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		final SysParam sp = refEngine
				.getSysParamById(SysParamId.APPLICATION_TYPE);
		if (Short.valueOf(sp.getParamValue()) == ApplicationType.SELLINGAGENT
				.getCode()) {
			Map<String, Object> args = new HashMap<String, Object>();
			appType = ApplicationType.SELLINGAGENT.getCode();
			args.put("appType", appType);
		} else if (Short.valueOf(sp.getParamValue()) == ApplicationType.CUSTODIAN
				.getCode()) {
			appType = ApplicationType.CUSTODIAN.getCode();
		}
	}

}
