/*
 * Shows today's subscription and RSP settlements that are still in one of four pre-settlement
 * statuses, as a grid of summary rows. After compose, the composer registers its window with the
 * parent main window, and init loads the rows from the settlement engine. init then reads the
 * application-type system parameter, stores it in appType and binds the list to one of two grids.
 * The row renderer reads appType for each row. It draws a branch link or a selling-agent link;
 * clicking that link navigates to the per-product page with the row's identity, date and the
 * parent's per-product composer.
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
import draritor.avantrade.foundation.model.domain.SellingAgent;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.SellingAgentEngine;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.domain.SettlementSummaryByBranch;
import draritor.avantrade.ut.model.engine.SettlementEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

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

public class UTSettlementSubscriptionBranchComposer extends CommonGridComposer {

	private static final long serialVersionUID = 2293114876147911981L;
	/**
	 * Never assigned here, yet doAfterCompose dereferences it right after super.doAfterCompose, so
	 * it must be set by then. Its parent must be an AbstractMainWindowAuthorizeAndSettle, or the
	 * cast fails.
	 */
	private Window winUTSettlementPerBranch;
	private static final String REFERENCE_LOOKUP_ENGINE_ID = "ReferenceLookupEngine";
	
	private AbstractMainWindowAuthorizeAndSettle parent;
	/**
	 * Held per instance and used only for the date column in selling-agent mode; the pattern is
	 * fixed at construction.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil
			.getDateFormat());
	private static final String INTEGER_FORMAT_PROPERTIES = "format.decimal.int";
	/**
	 * The pattern is read when each instance is created.
	 */
	private final NumberFormat integerFormatDecimal = new DecimalFormat(
			ResourceHelper.getUtResource(INTEGER_FORMAT_PROPERTIES));
	/**
	 * Package-private; init replaces it with the engine's result, and the grid model wraps that
	 * same list.
	 */
	List<SettlementSummaryByBranch> transactions;
	private static final Logger log = LogManager
			.getLogger(UTSettlementSubscriptionBranchComposer.class);

	

	/**
	 * Second grid, used only in custodian mode; the inherited gridResult serves selling-agent
	 * mode.
	 */
	private Grid gridResultSellingAgent;
	
	/**
	 * Keeps the default 0 when the system parameter matches neither type; init then sets no model
	 * or renderer on either grid.
	 */
	private short appType;

	@Override
	public void doAfterCompose(Component comp) throws Exception {

		// Runs first, so the window field is usable on the next line.
		super.doAfterCompose(comp);

		parent = (AbstractMainWindowAuthorizeAndSettle) winUTSettlementPerBranch
				.getParent();
		// Registers this window with the main window before any data is loaded.
		parent.setWinPerBranch(winUTSettlementPerBranch);
		init();
	}

	@Override
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -3681491308792831920L;

			@Override
			public void render(Row row, Object data) throws Exception {
				// The cast holds because init fills the model only from the engine's
				// SettlementSummaryByBranch list.
				renderDataRow(row, (SettlementSummaryByBranch) data);
			}

			private void renderDataRow(Row row,
					final SettlementSummaryByBranch transaction)
					throws DraritorException {
				// Selling-agent mode draws three cells: branch link, date and amount. Custodian
				// mode draws two: selling-agent link and amount.
				if (appType == ApplicationType.SELLINGAGENT.getCode()) {
				// The bean is looked up again for every rendered row.
				ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
						.getApplicationContext().getBean(
								REFERENCE_LOOKUP_ENGINE_ID);
				
				log.debug("Transaction UT = "+transaction.getTrxBranchId());
				String branchName = referenceLookupEngine.getBranchById(
						transaction.getTrxBranchId()).getBranchName();

				A code = new A(branchName);
				code.setParent(row);

				// The listener captures this row's branchName and transaction, so each link opens
				// its own branch rather than the last one rendered.
				code.addEventListener(Events.ON_CLICK,
						new SerializableEventListener() {

							private static final long serialVersionUID = -8109888285625890719L;

							@Override
							public void onEvent(Event event) throws Exception {
								String eventName = event.getName();

								if (eventName.equals(Events.ON_CLICK)) {
									// Selling-agent arguments: composer, branchName, branchId,
									// appType, transactionDate and the localized title.
									Map<String, Object> args = new HashMap<String, Object>();
									args.put("composer",
											parent.getPerProductComposer());
									args.put("branchName", branchName);
									args.put("branchId",
											transaction.getTrxBranchId());
									args.put("appType", appType);
									args.put("transactionDate",
											transaction.getTrxDate());
									args.put("title",
									CommonFns
											.getLabel("lbl.ut.settlement.subscription.titlepage"));
									// Opens the per-product page against this window, using the
									// same resource key that
									// MainWinUTSettlementSubscriptionComposer returns from
									// initiateCreateZul.
									navigateTo(
											ResourceHelper
													.getUtResource("zul.utSettlementPerProduct"),
											args, winUTSettlementPerBranch);
								}
							}
						});

				Label lblTrxName = new Label(sdf.format(transaction
						.getTrxDate()));
				lblTrxName.setParent(row);
				} else if (appType == ApplicationType.CUSTODIAN.getCode() ) {
					
					SellingAgentEngine saEngine = (SellingAgentEngine) ContextHelper
							.getApplicationContext()
							.getBean(
									"sellingAgentEngine");
					
					// The whole SellingAgent is captured and passed on, rather than a name and an
					// id.
					final SellingAgent sa = saEngine.getSellingAgentById(transaction.getSellingAgentId());
					String saName = sa.getDisplayName();

					A code = new A(saName);
					code.setParent(row);

					code.addEventListener(Events.ON_CLICK,
							new SerializableEventListener() {

								private static final long serialVersionUID = -8109888285625890719L;

								@Override
								public void onEvent(Event event) throws Exception {
									String eventName = event.getName();

									if (eventName.equals(Events.ON_CLICK)) {
										Map<String, Object> args = new HashMap<String, Object>();
										args.put("composer",
												parent.getPerProductComposer());
										// Custodian arguments replace branchName and branchId with
										// the SellingAgent object; the other keys match the
										// selling-agent case.
										args.put("sellingAgent", sa);
										args.put("appType", appType);
										args.put("transactionDate",
												transaction.getTrxDate());
										args.put("title",
										CommonFns
												.getLabel("lbl.ut.settlement.subscription.titlepage"));
										navigateTo(
												ResourceHelper
													.getUtResource("zul.utSettlementPerProduct"),
												args, winUTSettlementPerBranch);
									}
								}
							});
				}
				// Added after both branches, so the amount cell is drawn in either mode.
				Label lblAmount = new Label(
						integerFormatDecimal.format(transaction
								.getTotalTransaction()));
				lblAmount.setParent(row);
			}
		};
	}

	public void init() throws DraritorException {

		SettlementEngine settlementEngine = (SettlementEngine) ContextHelper
				.getApplicationContext().getBean(
						"UTSettlementEngine");

		// This empty list is overwritten a few lines below by the engine's result.
		transactions = new ArrayList<SettlementSummaryByBranch>();

		// Subscription and RSP rows are listed together.
		List<Short> trxTypes = new ArrayList<>();
		trxTypes.add(TrxType.SUBSCRIPTION.getCode());
		trxTypes.add(TrxType.RSP.getCode());

		// Four stages are included, from pre-settlement through pre-update-status.
		List<String> processStatuses = new ArrayList<>();
		processStatuses.add(ProcessStatus.PRE_SETTLEMENT.getCode());
		processStatuses.add(ProcessStatus.PRE_FILE_GENERATION.getCode());
		processStatuses.add(ProcessStatus.PRE_FILE_POSTING.getCode());
		processStatuses.add(ProcessStatus.PRE_UPDATE_STATUS.getCode());

		// Passes today's date with the time removed, not the current timestamp.
		transactions = settlementEngine.listTransactionSubSettlementbyAppType(
				processStatuses, trxTypes, DateUtil.getDateOnly(new Date()));


		// modelList is inherited; both grids take this same model, but only one is given it.
		modelList = new ListModelList(
				transactions);

		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean(
						REFERENCE_LOOKUP_ENGINE_ID);

		// Short.valueOf throws NumberFormatException if the parameter value is not numeric.
		SysParam sp = refEngine.getSysParamById(SysParamId.APPLICATION_TYPE);
		// The Short unboxes for ==, so this compares numeric values against the short code, not
		// references.
		if (Short.valueOf(sp.getParamValue()) == ApplicationType.SELLINGAGENT
				.getCode()) {
			// appType must be set before the renderer is attached, because each rendered row reads
			// it.
			appType = ApplicationType.SELLINGAGENT.getCode();
			gridResult.setModel(modelList);
			gridResult.setRowRenderer(createGridRowRenderer());
			gridResult.setVisible(true);
			gridResultSellingAgent.setVisible(false);
		} else if (Short.valueOf(sp.getParamValue()) == ApplicationType.CUSTODIAN
				.getCode()) {
			// Custodian mode shows the selling-agent grid and hides gridResult, the reverse of the
			// branch above.
			appType = ApplicationType.CUSTODIAN.getCode();
			gridResultSellingAgent.setModel(modelList);
			gridResultSellingAgent.setRowRenderer(createGridRowRenderer());
			gridResult.setVisible(false);
			gridResultSellingAgent.setVisible(true);

		}
	}
}
