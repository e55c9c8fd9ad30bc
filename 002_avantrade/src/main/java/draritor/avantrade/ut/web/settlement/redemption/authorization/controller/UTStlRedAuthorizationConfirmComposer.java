/*
 * Shows the redemption settlement transactions passed in the "listTransaction" argument in a grid,
 * then on confirm sends them as one order to the settlement engine to approve or cancel them.
 * Whether confirm approves or cancels comes from the "button" argument. doAfterCompose must run
 * first: it registers this window with the parent main window, binds the model and row renderer,
 * and reads appType, which both the visible columns and the renderer's date cell depend on. After
 * the engine call the user is sent to the notification page with a label describing the outcome,
 * while btnBack returns to the parent's detail window.
 */
package draritor.avantrade.ut.web.settlement.redemption.authorization.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSettlementAuthorization;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SettlementStatus;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.engine.AccountEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.ut.model.domain.Order;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.engine.SettlementEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Column;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class UTStlRedAuthorizationConfirmComposer extends CommonGridComposer {
	private static final long serialVersionUID = 6965076906191354649L;
	/** Inject properties from zul */
	private Window winUTSettlementConfirm;
	/**
	 * Taken from this window's parent in doAfterCompose; it supplies the detail window for going
	 * back, the create zul, and the per-product composer handed to the notification page.
	 */
	private AbstractMainWindowSettlementAuthorization parent;
	/** END */

	private static final Logger log = LogManager.getLogger(UTStlRedAuthorizationConfirmComposer.class);
	/**
	 * Set from the "button" argument; only "authorize" and "reject" lead to an engine call in
	 * onClick$btnConfirm, and any other value makes confirm do nothing.
	 */
	private String ACTION = "";
	private ListModelList transactionModelList;
	/**
	 * Row counter shared with the renderer: reset to 1 in doAfterCompose and incremented once per
	 * rendered row, so numbering follows render order.
	 */
	private int no;
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	/**
	 * The pattern comes from the UT resource key format.decimal.nom and is read once, when the
	 * composer is created.
	 */
	private final NumberFormat numberFormatDecimal = new DecimalFormat(
			ResourceHelper.getUtResource(NOMINAL_FORMAT_PROPERTIES));
	private final DateFormat dateFormat = new SimpleDateFormat(FormatterUtil.getDateFormat());
	private Row rowBranchName;
	private Row rowSellingAgentName;
	private Column colTrxDate;
	/**
	 * Compared against the SELLINGAGENT and CUSTODIAN codes; any other value leaves visibility as
	 * the zul set it and renders no date cell.
	 */
	private short appType;

	@SuppressWarnings("unchecked")
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The cast requires the window's parent to be an
		// AbstractMainWindowSettlementAuthorization, otherwise a ClassCastException is thrown.
		this.parent = (AbstractMainWindowSettlementAuthorization) winUTSettlementConfirm.getParent();
		parent.setWinRedPerConfirm(winUTSettlementConfirm);
		List<Transaction> listTrx = (List<Transaction>) arg.get("listTransaction");

		transactionModelList = new ListModelList(listTrx);
		gridResult.setModel(transactionModelList);
		gridResult.setRowRenderer(createGridRowRenderer());
		// A missing "button" argument makes toString throw a NullPointerException.
		ACTION = arg.get("button").toString();
		no = 1;
		// Unboxing cast: a missing appType argument throws a NullPointerException here.
		appType = (Short) arg.get("appType");
		// Selling agents see the branch row and no transaction date column; custodians see the
		// selling agent row and the date column.
		if (appType == ApplicationType.SELLINGAGENT.getCode()) {
			rowBranchName.setVisible(true);
			rowSellingAgentName.setVisible(false);
			colTrxDate.setVisible(false);
		} else if (appType == ApplicationType.CUSTODIAN.getCode()) {
			rowBranchName.setVisible(false);
			rowSellingAgentName.setVisible(true);
			colTrxDate.setVisible(true);
		}
	}

	@Override
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -1787434746019688792L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Transaction) data);
			}

			// Adds cells in a fixed order that must match the grid columns: number, transaction
			// number, CIF, date slot, investment account, account, name, four amounts, two status
			// cells and note.
			private void renderDataRow(Row row, Transaction transaction) throws DraritorException {
				UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper
						.getApplicationContext().getBean("UTReferenceLookupEngine");
				ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
						.getApplicationContext().getBean("ReferenceLookupEngine");
				AccountEngine accountEngine = (AccountEngine) ContextHelper.getApplicationContext()
						.getBean("accountEngine");
				new Label(no++ + "").setParent(row);
				new Label(transaction.getTrxNo()).setParent(row);
				new Label(transaction.getCifBank()).setParent(row);
				// The selling agent gets an empty label so the cell count still matches the hidden
				// date column; any other appType adds no cell for this slot.
				if (appType == ApplicationType.SELLINGAGENT.getCode()) {
					new Label().setParent(row);
				} else if (appType == ApplicationType.CUSTODIAN.getCode()) {
					new Label(dateFormat.format(transaction.getTrxDate())).setParent(row);
				}
				new Label(transaction.getInvAccountNo()).setParent(row);
				new Label(transaction.getAccountNo()).setParent(row);
				new StringBuffer();
				new Label(transaction.getCustomerFullName()).setParent(row);
				// Amounts use the pattern read from format.decimal.nom.
				new Label(numberFormatDecimal.format(transaction.getNetAmount())).setParent(row);
				new Label(numberFormatDecimal.format(transaction.getFeeAmount())).setParent(row);
				new Label(numberFormatDecimal.format(transaction.getTaxAmount())).setParent(row);
				new Label(numberFormatDecimal.format(transaction.getSettlementAmount())).setParent(row);
				// The two status cells: FailedInActive shows the submitted label first and its own
				// status second; any other non-null status shows the status first and an empty
				// second cell; a null status gives two empty cells.
				if (transaction.getSettlementStatus() != null && transaction.getSettlementStatus()
						.shortValue() == SettlementStatus.FailedInActive.getCode()) {
					new Label(CommonFns.getLabel("enum.ut.settlement.STL_Submitted"))
							.setParent(row);
					new Label(CommonFns
							.getLabel("enum.ut.settlement." + SettlementStatus
									.fromShort(transaction.getSettlementStatus().shortValue()).getValue()))
									.setParent(row);
				} else if (transaction.getSettlementStatus() != null) {
					new Label(CommonFns
							.getLabel("enum.ut.settlement." + SettlementStatus
									.fromShort(transaction.getSettlementStatus().shortValue()).getValue()))
									.setParent(row);
					new Label("").setParent(row);
				} else {
					new Label("").setParent(row);
					new Label("").setParent(row);
				}
				new Label(transaction.getNote()).setParent(row);
			}
		};
	}

	/**
	 * Goes back to the detail window the parent holds, leaving this confirmation window.
	 */
	public void onClick$btnBack(Event e) {
		backTo(this.parent.getWinRedDetail(), winUTSettlementConfirm);
	}

	/**
	 * On success the notification page also receives the parent's per-product composer; on an
	 * error return it does not. A thrown exception goes to the notification page with the
	 * not-complete label.
	 */
	public void onClick$btnConfirm(Event e) {
		ReturnCode returnCode = null;
		Map<String, Object> args = new HashMap<String, Object>();
		// The zul and title are shared by both outcomes; Notification and, on success, composer
		// are added below.
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.ut.settlement.redemptiontitlenotify"));
		if (ACTION.equals("authorize")) {
			try {
				log.debug("click button confirm subs settlement");
				returnCode = doApproveSettlement();
				// A null return code from the engine would throw here and be handled by the catch
				// as not complete.
				if (!returnCode.isError()) {
					args.put("Notification", CommonFns.getLabel("msg.ut.settlement.detailchecked"));
					args.put("composer", parent.getRedPerProductComposer());
					log.debug("data successfully update");
				} else {
					args.put("Notification", CommonFns.getLabel("msg.ut.settlement.detailchecked.notcomplete"));
					log.debug("do approve Settlement failed");
				}
				navigateTo(ResourceHelper.getUtResource("zul.utSettlementNotify"), args,
						winUTSettlementConfirm);
			} catch (Exception ex) {
				log.error(ex.getMessage(), ex);
				args.put("Notification", CommonFns.getLabel("msg.ut.settlement.detailchecked.notcomplete"));
				navigateTo(ResourceHelper.getUtResource("zul.utSettlementNotify"), args, winUTSettlementConfirm);
			}
		}
		// A separate if rather than else-if, but ACTION cannot equal both strings, so at most one
		// engine call runs per click.
		if (ACTION.equals("reject")) {
			try {
				log.debug("click button reject subs settlement");
				returnCode = doRejectSettlement();
				if (!returnCode.isError()) {
					args.put("Notification", CommonFns.getLabel("msg.ut.settlement.detailrejected"));
					args.put("composer", parent.getRedPerProductComposer());
				} else {
					args.put("Notification", CommonFns.getLabel("msg.ut.settlement.detailrejected.notcomplete"));
					log.debug("data failed insert");
				}
				navigateTo(ResourceHelper.getUtResource("zul.utSettlementNotify"), args,
						winUTSettlementConfirm);
			} catch (Exception ex) {
				log.error(ex.getMessage(), ex);
				args.put("Notification", CommonFns.getLabel("msg.ut.settlement.detailrejected.notcomplete"));
				navigateTo(ResourceHelper.getUtResource("zul.utSettlementNotify"), args, winUTSettlementConfirm);
			}
		}
	}

	/**
	 * Re-reads the list from the arguments rather than from the grid model and wraps it in a new
	 * Order with only its transactions set.
	 */
	private ReturnCode doApproveSettlement() throws DraritorException {
		SettlementEngine settlementEngine = (SettlementEngine) ContextHelper.getApplicationContext()
				.getBean("UTSettlementEngine");
		List<Transaction> transactions = (List<Transaction>) arg.get("listTransaction");
		Order order = new Order();
		order.setTransactions(transactions);

		// Exceptions from the engine propagate to onClick$btnConfirm, which catches them.
		return settlementEngine.approveSettlement(TransactionType.CREATE_REDEEM_UT_SETTLEMENT, order);
	}

	/**
	 * Same order building as doApproveSettlement, but the order goes to cancelSettlement.
	 */
	private ReturnCode doRejectSettlement() throws DraritorException {
		SettlementEngine settlementEngine = (SettlementEngine) ContextHelper.getApplicationContext()
				.getBean("UTSettlementEngine");
		List<Transaction> transactions = (List<Transaction>) arg.get("listTransaction");
		Order order = new Order();
		order.setTransactions(transactions);

		return settlementEngine.cancelSettlement(TransactionType.CREATE_REDEEM_UT_SETTLEMENT, order);
	}

}
