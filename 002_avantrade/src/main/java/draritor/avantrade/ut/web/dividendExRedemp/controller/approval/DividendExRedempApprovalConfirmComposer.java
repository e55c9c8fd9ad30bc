/*
 * Shows a confirmation grid for approving or rejecting redeem-dividend settlements and then sends
 * the chosen transactions to the settlement engine. doAfterCompose reads the transaction list, the
 * action and the application type from the creation arguments, binds the list to the grid, and
 * shows branch or selling-agent rows and the date column to suit the application type. The row
 * renderer builds one row of label cells per transaction, looking up customer and
 * investment-account data as it goes. On confirm, the same list is wrapped in an Order and
 * approved or cancelled, and the result is shown on a notification page. doAfterCompose must run
 * first, since it sets the parent, the action and the application type that the later handlers
 * read.
 */
package draritor.avantrade.ut.web.dividendExRedemp.controller.approval;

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
import draritor.avantrade.foundation.model.domain.InvestmentAccount;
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

/**
 * 
 * <p>Class Name:DividendExRedempApprovalConfirmComposer.java</p>
 *
 * <p>Description: Controller class which acts as mediator in MVC pattern with mediator 
 * between the view (ZUL files) of Redeem Dividend Settlement Approval Confirmation and the
 * model (domain classes).</p>
 */
public class DividendExRedempApprovalConfirmComposer extends CommonGridComposer {

	// Constants
	private static final long serialVersionUID = 1827391L;

	// Variables
	private Window winUTSettlementConfirm;
	/**
	 * Enclosing settlement-authorization window, taken from the view tree; it supplies the detail
	 * window for Back and the zul name passed to the notification page.
	 */
	private AbstractMainWindowSettlementAuthorization parent;
	private static final Logger log = LogManager.getLogger(DividendExRedempApprovalConfirmComposer.class);
	/**
	 * Set from the "button" argument; onClick$btnConfirm acts only on "authorize" or "reject", so
	 * any other value makes Confirm do nothing.
	 */
	private String ACTION = ""; //authorize or reject
	private ListModelList transactionModelList;
	/**
	 * Running row number shown in the first cell, bumped once per rendered row; for three
	 * transactions the rows show 1, 2 and 3.
	 */
	private int no;
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	/**
	 * Pattern comes from the UT resource key above and formats the net, fee, tax and settlement
	 * amount cells.
	 */
	private final NumberFormat numberFormatDecimal = new DecimalFormat(
			ResourceHelper.getUtResource(NOMINAL_FORMAT_PROPERTIES));
	private final DateFormat dateFormat = new SimpleDateFormat(FormatterUtil.getDateFormat());
	private Row rowBranchName;
	private Row rowSellingAgentName;
	private Column colTrxDate;
	private short appType; //apptype = selling agent if from branch, apptype = custodian if from selling agent
	
	@SuppressWarnings("unchecked")
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// winUTSettlementConfirm is only wired by super.doAfterCompose, so this line must follow
		// it.
		parent = (AbstractMainWindowSettlementAuthorization) winUTSettlementConfirm.getParent();
		parent.setWinRedPerConfirm(winUTSettlementConfirm);
		List<Transaction> listTrx = (List<Transaction>) arg.get("listTransaction");
		transactionModelList = new ListModelList(listTrx);
		gridResult.setModel(transactionModelList);
		gridResult.setRowRenderer(createGridRowRenderer());
		// The caller must pass "button", "listTransaction" and "appType"; appType is unboxed from
		// a Short, so it cannot be absent.
		ACTION = arg.get("button").toString();
		no = 1;
		appType = (Short) arg.get("appType");
		// Any code other than these two leaves row and column visibility as the view declares it.
		if(appType == ApplicationType.SELLINGAGENT.getCode() ) { //branch
			rowBranchName.setVisible(true);
			rowSellingAgentName.setVisible(false);
			colTrxDate.setVisible(false);
		} else if(appType == ApplicationType.CUSTODIAN.getCode()) { //selling agent (bank kustodian)
			rowBranchName.setVisible(false);
			rowSellingAgentName.setVisible(true);
			colTrxDate.setVisible(true);
		}
	}
	
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -1787434746019688792L;

			public void render(final Row row, final Object data) throws Exception {
				renderDataRow(row, (Transaction) data);
			}

			// Cells are added in the grid's column order, so the number and order of labels here
			// must stay in step with the columns.
			private void renderDataRow(final Row row, final Transaction transaction) throws DraritorException {
				// create engine
				UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper.getApplicationContext()
						.getBean("UTReferenceLookupEngine");
				ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
						.getApplicationContext().getBean("ReferenceLookupEngine");
				AccountEngine accountEngine = (AccountEngine) ContextHelper.getApplicationContext().getBean("accountEngine");
				
				new Label(no++ + "").setParent(row);
				new Label(transaction.getTrxNo()).setParent(row);
				// The customer found here supplies both the CIF cell and the name cell below.
				Customer customer = utReferenceLookupEngine.getCustomerById(transaction.getCustomerId());
				new Label(customer.getCifBank()).setParent(row);
				
				// This cell always fills the transaction date column: branch users get an empty
				// cell under the hidden column so later cells stay aligned.
				if(appType == ApplicationType.SELLINGAGENT.getCode()) { //branch
					new Label().setParent(row);
				}else { //selling agent (bank kustodian)
					new Label(dateFormat.format(transaction.getTrxDate())).setParent(row);
				}
				
				// The account-number cell stays empty when no investment account is found for the
				// transaction.
				String invAccountNo = "";
				InvestmentAccount invAcc = accountEngine.loadInvestmentAccount(transaction.getInvAccountId());
				if(invAcc != null){
					invAccountNo = invAcc.getInvAccountNo();
				}
				
				new Label(invAccountNo).setParent(row);
				new Label(transaction.getAccountNo()).setParent(row);
				// A personal customer starts with the first name, and middle and last names
				// follow, each after a space. The company name is added only when the last name is
				// null. Personal "Ana", null, "Lee" gives "Ana Lee". A company with no person
				// names gives just the company name.
				StringBuffer customerName = new StringBuffer();
				if (customer.getCustomerType().equals(CustomerType.PERSONAL.getCode())) {
					if (customer.getFirstName() != null) {
						customerName.append(customer.getFirstName());
					}
				}
				
				if (customer.getMiddleName() != null) {
					customerName.append(" ").append(customer.getMiddleName());
				}
				if (customer.getLastName() != null) {
					customerName.append(" ").append(customer.getLastName());
				}
				else if (customer.getCompanyName() != null) {
					customerName.append(customer.getCompanyName());
				}
				
				new Label(customerName.toString()).setParent(row);
				new Label(numberFormatDecimal.format(transaction.getNetAmount())).setParent(row);
				new Label(numberFormatDecimal.format(transaction.getFeeAmount())).setParent(row);
				new Label(numberFormatDecimal.format(transaction.getTaxAmount())).setParent(row);
				new Label(numberFormatDecimal.format(transaction.getSettlementAmount())).setParent(row);
				// Every branch adds exactly two cells, previous status and current status. A
				// FailedInActive transaction shows Submitted as its previous status next to the
				// failed label. Any other status shows its label and an empty cell. A null status
				// gives two empty cells.
				if (transaction.getSettlementStatus() != null && transaction.getSettlementStatus().shortValue() == SettlementStatus.FailedInActive.getCode()){ //get prev. status if fail invalid.
					new Label(CommonFns.getLabel("enum.ut.settlement.STL_Submitted")).setParent(row);
					// The label key is built by adding the enum's value to the settlement prefix,
					// so each SettlementStatus value needs a matching entry in the label
					// resources.
					new Label(CommonFns.getLabel("enum.ut.settlement." + SettlementStatus.fromShort(transaction.getSettlementStatus().shortValue()).getValue())).setParent(row);
				} else if(transaction.getSettlementStatus() != null){
					new Label(CommonFns.getLabel("enum.ut.settlement." + SettlementStatus.fromShort(transaction.getSettlementStatus().shortValue()).getValue())).setParent(row);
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
	 * Returns to the detail window the parent holds, leaving this confirmation window.
	 */
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinRedDetail(), winUTSettlementConfirm);
	}
	
	public void onClick$btnConfirm(Event e) {
		ReturnCode returnCode = null;
		// The notification page gets the parent's zul, a fixed title and, from the branches below,
		// a "Notification" message.
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.ut.settlement.redemptiontitlenotify"));
		
		if (ACTION.equals("authorize")) {
			try {
				log.debug("click button confirm redeem dividend settlement");
				returnCode = doApproveSettlement();
				// An error ReturnCode still reaches the notification page, only with the "not
				// complete" message.
				if (!(returnCode.isError())) {
					args.put("Notification", CommonFns.getLabel("msg.ut.settlement.detailchecked"));
					log.debug("data successfully update");
				} else {
					args.put("Notification", CommonFns.getLabel("msg.ut.settlement.detailchecked.notcomplete"));
					log.debug("do approve Settlement failed");
				}
			} catch (Exception ex) {
				// On an exception the message itself becomes the notification, and navigation
				// below still happens.
				log.error(ex.getMessage(), ex);
				args.put("Notification", ex.getMessage());
			}
			
			navigateTo(ResourceHelper.getUtResource("zul.utSettlementNotify"), args, winUTSettlementConfirm);
		}
				
		if (ACTION.equals("reject")) {
			try {
				log.debug("click button reject redeem dividend settlement");
				returnCode = doRejectSettlement();
				if (!(returnCode.isError())) {
					args.put("Notification", CommonFns.getLabel("msg.ut.settlement.detailrejected"));
				} else {
					args.put("Notification", CommonFns.getLabel("msg.ut.settlement.detailrejected.notcomplete"));
					log.debug("data failed insert");
				}
				
				navigateTo(ResourceHelper.getUtResource("zul.utSettlementNotify"), args, winUTSettlementConfirm);
			} catch (Exception ex) {
				log.error(ex.getMessage(), ex);
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	private ReturnCode doApproveSettlement() throws DraritorException {
		SettlementEngine settlementEngine = (SettlementEngine) ContextHelper.getApplicationContext().getBean("UTSettlementEngine");
		// Reads the same list the grid shows, so the engine works on exactly the transactions the
		// user confirmed.
		List<Transaction> transactions = (List<Transaction>) arg.get("listTransaction");
		
		Order order = new Order();
		order.setTransactions(transactions);
		
		// Approval uses the redeem-dividend settlement transaction type, and the engine's
		// ReturnCode decides which message the user sees.
		return settlementEngine.approveSettlement(TransactionType.CREATE_SETTLEMENT_REDEEM_DIVIDEND, order);
	}
	
	@SuppressWarnings("unchecked")
	private ReturnCode doRejectSettlement() throws DraritorException {
		SettlementEngine settlementEngine = (SettlementEngine) ContextHelper.getApplicationContext().getBean("UTSettlementEngine");
		List<Transaction> transactions = (List<Transaction>) arg.get("listTransaction");
		
		Order order = new Order();
		order.setTransactions(transactions);
		
		// Rejection goes through cancelSettlement with the same transaction type and Order shape
		// as approval.
		return settlementEngine.cancelSettlement(TransactionType.CREATE_SETTLEMENT_REDEEM_DIVIDEND, order);
	}
}
