/*
 * Shows the transactions chosen for subscription settlement in a confirmation grid, then approves
 * or cancels their settlements through the UT settlement engine. On composition it registers its
 * window with the parent main window and reads listTransaction, button and appType from arg. It
 * then binds the grid and shows or hides rows and columns by application type. The row renderer
 * looks up the customer, the accounts and the settlement for each transaction. Confirm goes to the
 * notify page with a message, and Back returns to the parent's detail window.
 */
package draritor.avantrade.ut.web.settlement.subscription.authorization.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSettlementAuthorization;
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

public class UTSettlementSubscriptionAuthorizationConfirmComposer extends CommonGridComposer{

	private static final long serialVersionUID = -1263463837545623101L;

	/**
	 * Read in doAfterCompose to find the parent main window, so it must already be set when that
	 * method runs.
	 */
	private Window winUTSettlementConfirm;
	
	private AbstractMainWindowSettlementAuthorization parent;
	
	private static final Logger log = LogManager.getLogger(UTSettlementSubscriptionAuthorizationConfirmComposer.class);
	
	/**
	 * Holds the button argument. Only "authorize" and "reject" make confirm do anything, and any
	 * other value leaves the click without effect.
	 */
	private String ACTION = "";
	
	private ListModelList transactionModelList ;
	
	/**
	 * Running row number for the first column. It is set to 1 in doAfterCompose and goes up by one
	 * for each rendered row.
	 */
	private int no;
		
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
		
	/**
	 * Built for each instance, when it is created, from the UT resource pattern.
	 */
	private final NumberFormat numberFormatDecimal = new DecimalFormat(
			ResourceHelper.getUtResource(NOMINAL_FORMAT_PROPERTIES));
	
	/**
	 * One formatter per instance, used only for the transaction date in custodian mode.
	 */
	private final DateFormat dateFormat = new SimpleDateFormat(FormatterUtil.getDateFormat());
	
	private Row rowBranchName;
	
	private Row rowSellingAgentName;
	
	private Column colTrxDate;
	
	/**
	 * Application type code from arg. Only the selling-agent and custodian codes change what is
	 * shown.
	 */
	private short appType;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		// The parent component must be an AbstractMainWindowSettlementAuthorization or the cast
		// throws. Registering this window lets the parent reach it later.
		parent = (AbstractMainWindowSettlementAuthorization) winUTSettlementConfirm.getParent();
		parent.setWinSubPerConfirm(winUTSettlementConfirm);
		
		// The same list is read again from arg by doApproveSettlement and doRejectSettlement, so
		// the grid shows exactly the transactions that are sent for approval or cancellation.
		List<Transaction> listTrx = (List<Transaction>) arg.get("listTransaction");
		
		transactionModelList = new ListModelList(listTrx);
		
		gridResult.setModel(transactionModelList);
		gridResult.setRowRenderer(createGridRowRenderer());
		
		// If the button argument is missing, toString throws a NullPointerException.
		ACTION = arg.get("button").toString();
		
		no = 1;
		
		// Unboxing requires appType to be present as a Short, or a NullPointerException follows.
		appType = (Short) arg.get("appType");
		// A selling agent sees the branch row but no agent row and no date column. A custodian
		// sees the reverse. Any other code keeps the page's own settings.
		if (appType == ApplicationType.SELLINGAGENT.getCode()) {
			rowBranchName.setVisible(true);
			rowSellingAgentName.setVisible(false);
			colTrxDate.setVisible(false);
		}else if(appType == ApplicationType.CUSTODIAN.getCode()) {
			rowBranchName.setVisible(false);
			rowSellingAgentName.setVisible(true);
			colTrxDate.setVisible(true);
		}
	}
	
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -1075194985850175734L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Transaction) data);
			}

			private void renderDataRow(Row row, Transaction transaction) throws DraritorException {
				// The three engines are fetched from the Spring application context again for
				// every row rendered.
				UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
				ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
				AccountEngine accountEngine = (AccountEngine) ContextHelper.getApplicationContext().getBean("accountEngine");
				// Cells must be added in column order: number, transaction number, CIF, date,
				// investment account, settlement account, name, the four amounts, status and note.
				new Label(no++ + "").setParent(row);
				new Label(transaction.getTrxNo()).setParent(row);
				
				Customer customer = utReferenceLookupEngine.getCustomerById(transaction.getCustomerId());
				new Label(customer.getCifBank()).setParent(row);
				if(appType== ApplicationType.SELLINGAGENT.getCode()) {
					// An empty label keeps the cells aligned with the hidden date column.
					new Label().setParent(row);
				}else if (appType == ApplicationType.CUSTODIAN.getCode()) {
					new Label(dateFormat.format(transaction.getTrxDate())).setParent(row);
				}
				/**
				 * Investment account, settlement account and customer name;
				 * the company name is used when the customer has no last name
				 */
				
				String invAccountNo = accountEngine.loadInvestmentAccount(transaction.getInvAccountId()).getInvAccountNo();
				new Label(invAccountNo).setParent(row);
				
				String stlAccNo = utReferenceLookupEngine.getSettlementAccountLookupbyTrxId(transaction.getTrxId()).getStlAccountNo();
				new Label(stlAccNo).setParent(row);
				
				// A personal customer "Ana", with no middle name and last name "Lee", gives "Ana
				// Lee". A non-personal customer with only the company name "Alpha Fund" gives
				// "Alpha Fund". A middle or last name is always prefixed with a space, even when
				// nothing comes before it.
				StringBuffer customerName = new StringBuffer();
				if (customer.getCustomerType().equals(CustomerType.PERSONAL.getCode()) && customer.getFirstName() != null) {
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


				/**
				 * Settlement status of the transaction
				 */
				Settlement stl = referenceLookupEngine.loadSettlement(transaction.getTrxId());
				// The stored status short is mapped through SettlementStatus to its value, which
				// forms the label key "enum.ut.settlement.<value>". A null status throws here.
				new Label(CommonFns.getLabel("enum.ut.settlement."+SettlementStatus.fromShort(stl.getSettlementStatus().shortValue()).getValue())).setParent(row);
				new Label(transaction.getNote()).setParent(row);
			}
		};
	}
	
	public void onClick$btnBack(Event e){
		// Goes back to the detail window that the parent keeps.
		backTo(parent.getWinSubDetail(), winUTSettlementConfirm);
	}
	
	/**
	 * On success and on engine error alike, this goes to the notify page with the engine's
	 * message. On an exception it goes there with the not-complete label.
	 */
	public void onClick$btnConfirm(Event e){
		ReturnCode returnCode = null;
		
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.ut.settlement.subscriptiontitlenotify"));
		
		// The two branches build the message the same way and differ only in the log. The catch
		// also covers a null returnCode.
		if (ACTION.equals("authorize")) {
			try {
				log.debug("click button confirm subs settlement");
				returnCode = doApproveSettlement();
				
				if (!returnCode.isError()) {
					args.put("Notification", MessageHelper.getMessage(returnCode));
					log.debug("do approve Settlement Success");
				}else{
					args.put("Notification", MessageHelper.getMessage(returnCode));
					log.debug("do approve Settlement failed");
				}
				navigateTo(
						ResourceHelper.getUtResource("zul.utSettlementNotify"),
						args, winUTSettlementConfirm);
			} catch (Exception ex) {
				log.error(ex.getMessage(), ex);
				args.put("Notification", CommonFns.getLabel("msg.ut.settlement.detailchecked.notcomplete"));
				navigateTo(ResourceHelper.getUtResource("zul.utSettlementNotify"), args, winUTSettlementConfirm);
			}
		}
		// This is a separate if, not an else. Because ACTION cannot equal both words, at most one
		// action runs per click.
		if (ACTION.equals("reject")) {
			try {
				log.debug("click button reject subs settlement");
				returnCode = doRejectSettlement();
				
				if (!returnCode.isError()) {
					args.put("Notification", MessageHelper.getMessage(returnCode));
					log.debug("do reject Settlement Success");
				}else{
					args.put("Notification", MessageHelper.getMessage(returnCode));
					log.debug("do reject Settlement failed");
				}
				navigateTo(
						ResourceHelper.getUtResource("zul.utSettlementNotify"),
						args, winUTSettlementConfirm);
			} catch (Exception ex) {
				log.error(ex.getMessage(), ex);
				args.put("Notification", CommonFns.getLabel("msg.ut.settlement.detailrejected.notcomplete"));
				navigateTo(ResourceHelper.getUtResource("zul.utSettlementNotify"), args, winUTSettlementConfirm);
			}
		}
	}
	
	/**
	 * Wraps the arg transaction list in a new Order and asks the engine to approve it under
	 * CREATE_SUBSCRIBE_UT_SETTLEMENT. Engine errors come back as a ReturnCode and exceptions
	 * propagate.
	 */
	private ReturnCode doApproveSettlement() throws DraritorException {
		SettlementEngine settlementEngine = (SettlementEngine) ContextHelper.getApplicationContext().getBean("UTSettlementEngine");
		List<Transaction> transactions = (List<Transaction>) arg.get("listTransaction");
		Order order = new Order();
		order.setTransactions(transactions);
		return settlementEngine.approveSettlement(TransactionType.CREATE_SUBSCRIBE_UT_SETTLEMENT, order);
	}
	
	/**
	 * Mirrors doApproveSettlement but calls cancelSettlement, so rejecting cancels the settlements
	 * under the same transaction type.
	 */
	private ReturnCode doRejectSettlement() throws DraritorException {
		SettlementEngine settlementEngine = (SettlementEngine) ContextHelper.getApplicationContext().getBean("UTSettlementEngine");
		List<Transaction> transactions = (List<Transaction>) arg.get("listTransaction");
		Order order = new Order();
		order.setTransactions(transactions);
		return settlementEngine.cancelSettlement(TransactionType.CREATE_SUBSCRIBE_UT_SETTLEMENT, order);		
	}
}
