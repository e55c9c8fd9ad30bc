/*
 * Shows a confirmation grid of subscription settlement transactions handed in through the
 * composer's arg map, then either submits or rejects all of them through the UT settlement engine,
 * depending on the "button" argument. doAfterCompose registers this window with its parent window,
 * binds the list to the grid with a row renderer and reads the action and application type. The
 * renderer looks up customer, account and settlement data for each row. The confirm handler
 * dispatches on the action and always ends on a notification page, while the back handler returns
 * to the parent's detail window.
 */
package draritor.avantrade.ut.web.settlement.subscription.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowAuthorizeAndSettle;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.CustomerType;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SettlementStatus;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.Settlement;
import draritor.avantrade.foundation.model.engine.AccountEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.ut.model.domain.Order;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.engine.SettlementEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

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

public class UTSettlementSubscriptionConfirmComposer extends CommonGridComposer {

	private static final long serialVersionUID = -8033483418952643392L;
	private Window winUTSettlementConfirm;
	/**
	 * Enclosing window, cast in doAfterCompose; it supplies the detail window for going back and
	 * the create zul passed to the notification page.
	 */
	private AbstractMainWindowAuthorizeAndSettle parent;
	
	private static final Logger log = LogManager.getLogger(UTSettlementSubscriptionConfirmComposer.class);
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	/**
	 * Pattern comes from the UT resource key above and formats all four amount columns of each
	 * row.
	 */
	private final NumberFormat numberFormatDecimal = new DecimalFormat(ResourceHelper.getUtResource(NOMINAL_FORMAT_PROPERTIES));
	private final DateFormat dateFormat = new SimpleDateFormat(FormatterUtil.getDateFormat());

	/**
	 * Set from the "button" argument; only "authorize" and "reject" make the confirm handler do
	 * anything, and any other value leaves the click without effect.
	 */
	private String ACTION = "";
	/**
	 * Row number shown in the first column; set to 1 after compose and incremented once per
	 * rendered row.
	 */
	private int no;
	private ListModelList transactionModelList;
	private Row rowBranchName, rowSellingAgentName;
	private Column colTrxDate;
	/**
	 * Application type code from arguments; it chooses which header row and whether the
	 * transaction date column are shown, and what the renderer puts in that column.
	 */
	private short appType;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The cast requires the window's parent to be an AbstractMainWindowAuthorizeAndSettle,
		// otherwise a ClassCastException is thrown.
		parent = (AbstractMainWindowAuthorizeAndSettle) winUTSettlementConfirm.getParent();
		parent.setWinPerConfirm(winUTSettlementConfirm);
		List<Transaction> listTrx = (List<Transaction>) arg.get("listTransaction");
		transactionModelList = new ListModelList(listTrx);
		gridResult.setModel(transactionModelList);
		gridResult.setRowRenderer(createGridRowRenderer());
		// A missing "button" argument throws NullPointerException here, since toString is called
		// on the result.
		ACTION = arg.get("button").toString();
		no = 1;
		// Unboxing the Short throws NullPointerException if "appType" is absent.
		appType = (Short) arg.get("appType");
		// Selling agents see the branch row and no date column; custodians see the selling agent
		// row and the transaction date column.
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

	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -5804480962527770012L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Transaction) data);
			}

			private void renderDataRow(Row row, Transaction transaction) throws DraritorException {
				// Engine beans are fetched from the application context on every row render.
				UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper
						.getApplicationContext().getBean("UTReferenceLookupEngine");
				ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
						.getApplicationContext().getBean("ReferenceLookupEngine");

				AccountEngine accountEngine = (AccountEngine) ContextHelper.getApplicationContext()
						.getBean("accountEngine");

				// Post-increment yields the old value, so the first row shows "1" and the counter
				// moves on to 2.
				new Label(no++ + "").setParent(row);
				new Label(transaction.getTrxNo()).setParent(row);

				Customer customer = utReferenceLookupEngine.getCustomerById(transaction.getCustomerId());

				new Label(customer.getCifBank()).setParent(row);
				// For selling agents an empty label fills the hidden date column so later cells
				// keep their positions.
				if (appType == (ApplicationType.SELLINGAGENT.getCode())) {
					new Label().setParent(row);
				} else if (appType == (ApplicationType.CUSTODIAN.getCode())) {
					new Label(dateFormat.format(transaction.getTrxDate())).setParent(row);
				}
				String invAccountNo = accountEngine.loadInvestmentAccount(transaction.getInvAccountId())
						.getInvAccountNo();
				new Label(invAccountNo).setParent(row);
				String stlAccNo = utReferenceLookupEngine.getSettlementAccountLookupbyTrxId(transaction.getTrxId())
						.getStlAccountNo();
				new Label(stlAccNo).setParent(row);
				// For a personal customer with first "Ana", no middle and last "Lee" the result is
				// "Ana Lee". With no last name the company name is appended with no space, so a
				// customer with only a company name "Alpha" gets "Alpha".
				StringBuffer customerName = new StringBuffer();
				// getCustomerType must be non-null here or equals throws NullPointerException.
				if (customer.getCustomerType().equals(CustomerType.PERSONAL.getCode())
						&& customer.getFirstName() != null) {
					customerName.append(customer.getFirstName());
				}
				if (customer.getMiddleName() != null) {
					customerName.append(" ").append(customer.getMiddleName());
				}
				if (customer.getLastName() != null) {
					customerName.append(" ").append(customer.getLastName());
				} else if (customer.getCompanyName() != null) {
					customerName.append(customer.getCompanyName());
				}
				new Label(customerName.toString()).setParent(row);
				new Label(numberFormatDecimal.format(transaction.getNetAmount())).setParent(row);
				new Label(numberFormatDecimal.format(transaction.getFeeAmount())).setParent(row);
				new Label(numberFormatDecimal.format(transaction.getTaxAmount())).setParent(row);
				new Label(numberFormatDecimal.format(transaction.getSettlementAmount())).setParent(row);
				// Settlement is loaded by transaction id; its status short is mapped to the enum,
				// whose value builds the label key "enum.ut.settlement.<value>".
				Settlement stl = referenceLookupEngine.loadSettlement(transaction.getTrxId());
				new Label(CommonFns
						.getLabel("enum.ut.settlement."
								+ (SettlementStatus.fromShort(stl.getSettlementStatus().shortValue())).getValue()))
										.setParent(row);
				new Label(transaction.getNote()).setParent(row);
			}
		};
	}
	
	/**
	 * Returns to the parent's detail window, leaving the transactions unsubmitted.
	 */
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinDetail(), winUTSettlementConfirm);
	}
	
	public void onClick$btnConfirm(Event e) throws DraritorException {
		// Placeholder result, replaced by whatever the engine call returns.
		ReturnCode returnCode = ReturnCode.DATA_FAILED_UPDATE;
		Map<String, Object> args = new HashMap<String, Object>();
		// These three entries are shared by both branches and passed on to the notification page.
		args.put("zul", parent.getCreateZul());
		args.put("title",
				CommonFns.getLabel("lbl.ut.settlement.subscriptiontitlenotify"));
		args.put("composer",
				ResourceHelper.getUtResource("class.UTSettlementSubscriptionProductComposer"));

		if (ACTION.equals("authorize")) {
			try {
				log.debug("click button confirm subs settlement");
				returnCode = doSubmitSettlement();

				// Both branches store the engine's message for the return code; they differ only
				// in the debug log line.
				if (!returnCode.isError()) {
					args.put("Notification", MessageHelper.getMessage(returnCode));
					log.debug("doSubmitSettlement success");
				} else {
					args.put("Notification", MessageHelper.getMessage(returnCode));
					log.debug("doSubmitSettlement failed");
				}
				navigateTo(ResourceHelper.getUtResource("zul.utSettlementNotify"), args,
						winUTSettlementConfirm);
			} catch (Exception ex) {
				log.error(ex.getMessage(), ex);
				args.put("Notification", CommonFns.getLabel("msg.ut.settlement.detailchecked.notcomplete"));
				navigateTo(ResourceHelper.getUtResource("zul.utSettlementNotify"), args, winUTSettlementConfirm);
			}

		}
		// ACTION can equal only one of the two strings, so at most one branch runs per click.
		if (ACTION.equals("reject")) {
			try {
				log.debug("click button reject subs settlement");
				returnCode = doRejectSettlement();
				if (!returnCode.isError()) {
					args.put("Notification", MessageHelper.getMessage(returnCode));
					log.debug("doRejectSettlement success");
				} else {
					args.put("Notification", MessageHelper.getMessage(returnCode));
					log.debug("doRejectSettlement failed");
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
	 * Mirrors doSubmitSettlement but calls the reject path of the engine with the reject
	 * transaction type.
	 */
	private ReturnCode doRejectSettlement() throws DraritorException {
		SettlementEngine settlementEngine = (SettlementEngine) ContextHelper.getApplicationContext()
				.getBean("UTSettlementEngine");
		List<Transaction> transactions = new ArrayList<Transaction>();
		List<Transaction> temp = (List<Transaction>) arg.get("listTransaction");
		// Each transaction gets its own random batch id, so no two transactions in the order share
		// one. The objects are the same ones held in arg and shown in the grid, so they are
		// changed in place.
		for (Transaction trx : temp) {
			trx.setBatchId(UUID.randomUUID());
			transactions.add(trx);
		}
		Order order = new Order();
		order.setTransactions(transactions);

		// The engine's return code is passed back unchanged; the caller turns it into the
		// notification message.
		ReturnCode result = settlementEngine.submitRejectSettlement(TransactionType.CREATE_SUBSCRIBE_REJECT_UT_SETTLEMENT,
				order);

		return result;
	}

	private ReturnCode doSubmitSettlement() throws DraritorException {
		SettlementEngine settlementEngine = (SettlementEngine) ContextHelper.getApplicationContext()
				.getBean("UTSettlementEngine");
		List<Transaction> transactions = new ArrayList<Transaction>();
		List<Transaction> temp = (List<Transaction>) arg.get("listTransaction");
		for (Transaction trx : temp) {
			// Same batch id assignment as the reject path, done on each call, so pressing confirm
			// again gives new ids.
			trx.setBatchId(UUID.randomUUID());
			transactions.add(trx);
		}
		Order order = new Order();
		order.setTransactions(transactions);
		// Submits the wrapped transactions as one order with the subscribe settlement transaction
		// type.
		return settlementEngine.submitSettlement(TransactionType.CREATE_SUBSCRIBE_UT_SETTLEMENT, order);
	}
	
	
}
