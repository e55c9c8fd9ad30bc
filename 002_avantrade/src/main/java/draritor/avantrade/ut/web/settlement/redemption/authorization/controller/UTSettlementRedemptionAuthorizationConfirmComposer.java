/*
 * Drives the confirmation page shown before a batch of UT redemption settlements is authorized or
 * rejected. doAfterCompose reads three entries from the caller's arg map (listTransaction, button
 * and appType), registers this window with the parent main window, binds the transaction list to
 * the grid and shows or hides layout parts by application type. The row renderer then builds one
 * grid row per transaction, numbering rows from the shared counter. On confirm, the stored button
 * value chooses between approving and cancelling the whole list through the settlement engine, and
 * the outcome is reported on the notification page.
 */
package draritor.avantrade.ut.web.settlement.redemption.authorization.controller;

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

/**
 * This class is composer for the confirmation page of UT redemption
 * settlement authorization.
 * 
 */
public class UTSettlementRedemptionAuthorizationConfirmComposer extends
		CommonGridComposer {

	private static final long serialVersionUID = 6965076906191354649L;

	/** Instantiating UI Component. */

	private Window winUTSettlementConfirm;

	/** Instantiating AbstractMainWindow for Invoking Parent. */
	private AbstractMainWindowSettlementAuthorization parent;

	private static final Logger log = LogManager.getLogger(UTSettlementRedemptionAuthorizationConfirmComposer.class);

	/**
	 * Holds the caller's button value; onClick$btnConfirm compares it with "authorize" and
	 * "reject", so any other value makes confirm do nothing.
	 */
	private String ACTION="";
	
	/**
	 * Wraps the same list passed in as listTransaction; the approve and reject paths read that
	 * list from arg again rather than from this model.
	 */
	private ListModelList transactionModelList;
	/**
	 * Running row number shared by every render call; doAfterCompose sets it to 1 and each
	 * rendered row takes the current value and increments it.
	 */
	private int no;
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	/**
	 * Formats all four amount columns with the decimal pattern stored under the UT resource key
	 * format.decimal.nom.
	 */
	private final NumberFormat numberFormatDecimal = new DecimalFormat(
			ResourceHelper.getUtResource(NOMINAL_FORMAT_PROPERTIES));
	private final DateFormat dateFormat = new SimpleDateFormat(
			FormatterUtil.getDateFormat());

	private Row rowBranchName;
	private Row rowSellingAgentName;
	private Column colTrxDate;
	
	/**
	 * Application type code from the caller; it drives both the layout in doAfterCompose and the
	 * fourth cell of each row.
	 */
	private short appType;

	@SuppressWarnings("unchecked")
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The window must sit inside an AbstractMainWindowSettlementAuthorization, otherwise this
		// cast throws; registering it lets the parent navigate back to this page.
		parent = (AbstractMainWindowSettlementAuthorization) winUTSettlementConfirm.getParent();
		parent.setWinRedPerConfirm(winUTSettlementConfirm);
		List<Transaction> listTrx = ((List<Transaction>) arg.get("listTransaction"));
		transactionModelList = new ListModelList(listTrx);
		gridResult.setModel(transactionModelList);
		gridResult.setRowRenderer(createGridRowRenderer());
		// The arg map must contain button and appType, because toString and the unboxing of the
		// Short both need non-null values.
		ACTION=arg.get("button").toString();
		no=1;
		appType = (Short) arg.get("appType");
		// For the selling-agent type the branch row is shown and the transaction date column is
		// hidden, and for the custodian type the reverse applies; any other code leaves the
		// visibility as the page defines it.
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

			private void renderDataRow(Row row, Transaction transaction)
					throws DraritorException {
				// The three engines are fetched from the application context on every row render,
				// not once per page.
				UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper
						.getApplicationContext().getBean(
								"UTReferenceLookupEngine");
				ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
						.getApplicationContext().getBean(
								"ReferenceLookupEngine");
				AccountEngine accountEngine = (AccountEngine) ContextHelper
						.getApplicationContext().getBean("accountEngine");
				
				// First cell is the running number, e.g. the third rendered row shows 3 and leaves
				// no at 4.
				new Label(no++ + "").setParent(row);
				new Label(transaction.getTrxNo()).setParent(row);
				// The customer must be found, since its CIF, type and name parts are read without
				// a null check.
				Customer customer = utReferenceLookupEngine
						.getCustomerById(transaction.getCustomerId());
				new Label(customer.getCifBank()).setParent(row);
				// Keeps the cell count aligned with the column set chosen in doAfterCompose: a
				// blank cell for selling agents, the formatted transaction date for custodians,
				// and no cell at all for any other type.
				if (appType == ApplicationType.SELLINGAGENT.getCode()) {
					new Label().setParent(row);
				} else if (appType == ApplicationType.CUSTODIAN.getCode()) {
					new Label(dateFormat
							.format(transaction.getTrxDate()))
							.setParent(row);
				} 
				
				// The investment account is loaded by id for each row and dereferenced directly,
				// so it must exist.
				String invAccountNo = accountEngine.loadInvestmentAccount(
						transaction.getInvAccountId()).getInvAccountNo();
				new Label(invAccountNo).setParent(row);
				new Label(transaction.getAccountNo()).setParent(row);
				// Builds the display name from the parts that are present, e.g. a personal
				// customer with first name A and last name B gives "A B", while a non-personal
				// customer with no middle or last name but company name C gives "C".
				StringBuffer customerName = new StringBuffer();
				// The first name is used only for personal customers, and getCustomerType must be
				// non-null for this equals call.
				if (customer.getCustomerType().equals(
						CustomerType.PERSONAL.getCode())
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
				new Label(customerName.toString()).setParent(row );
				
				new Label(numberFormatDecimal.format(transaction.getNetAmount())).setParent(row);
				new Label(numberFormatDecimal.format(transaction.getFeeAmount())).setParent(row);
				new Label(numberFormatDecimal.format(transaction.getTaxAmount())).setParent(row);
				new Label(numberFormatDecimal.format(transaction.getSettlementAmount())).setParent(row);
// A FailedInActive status fills both status cells, the fixed submitted label and then the
// FailedInActive label; any other status fills the first cell and leaves the second blank, and no
// status leaves both blank.
if(transaction.getSettlementStatus()!=null&&transaction.getSettlementStatus().shortValue() == SettlementStatus.FailedInActive.getCode()){
  new Label(CommonFns.getLabel("enum.ut.settlement.STL_Submitted")).setParent(row);
  // The label key is "enum.ut.settlement." followed by the enum value of the status code.
  new Label(CommonFns.getLabel("enum.ut.settlement."+SettlementStatus.fromShort(transaction.getSettlementStatus().shortValue()).getValue())).setParent(row);
}else if(transaction.getSettlementStatus()!=null){
new Label(CommonFns.getLabel("enum.ut.settlement."+SettlementStatus.fromShort(transaction.getSettlementStatus().shortValue()).getValue())).setParent(row);
				new Label("").setParent(row);
			}else{
				new Label("").setParent(row);
				new Label("").setParent(row);
			}
				// Last cell is the transaction note, added after the two status cells so the
				// column order stays fixed.
				new Label(transaction.getNote()).setParent(row);
			}
		};
	}
	
	/**
	 * Returns to the detail window that the parent registered, rather than to whichever window
	 * opened this page.
	 */
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinRedDetail(), winUTSettlementConfirm);
	}

	/**
	 * Both branches send the user to the notification page with the parent's created page under
	 * zul and the redemption notify title under title, and they differ only in the notification
	 * text.
	 */
	public void onClick$btnConfirm(Event e) {
		// Stays null unless one of the two actions runs, so it is only read inside those branches.
		ReturnCode returnCode = null;

		// Navigation
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.ut.settlement.redemptiontitlenotify"));

		// Only "authorize" and "reject" do anything; any other action leaves the page as it is. An
		// exception goes to the notification page with the not-complete label.
		if(ACTION.equals("authorize")){
			try{
		    log.debug("click button confirm subs settlement");
		    returnCode = doApproveSettlement();
		    if(!returnCode.isError()){
		    	args.put("Notification",CommonFns.getLabel("msg.ut.settlement.detailchecked"));log.debug("data successfully update");
		    }
		    else {
		    	// On an approval error the engine's return code is turned into a message, whereas
		    	// a rejection error shows a fixed label.
		    	args.put("Notification",MessageHelper.getMessage(returnCode));
		    	log.debug("do approve Settlement failed");
		    }
		  // Navigate to the notification page
			navigateTo(ResourceHelper.getUtResource("zul.utSettlementNotify"), args,
					winUTSettlementConfirm);
			}catch(Exception ex){log.error(ex.getMessage(),ex);
				args.put("Notification",CommonFns.getLabel("msg.ut.settlement.detailchecked.notcomplete"));
				navigateTo(ResourceHelper.getUtResource("zul.utSettlementNotify"), args, winUTSettlementConfirm);
			}
		}
		if(ACTION.equals("reject")){
			try{
		    log.debug("click button reject subs settlement");
		    returnCode = doRejectSettlement();
		    if(!returnCode.isError()){
		    	args.put("Notification",CommonFns.getLabel("msg.ut.settlement.detailrejected"));
		    }else{
		    	args.put("Notification",CommonFns.getLabel("msg.ut.settlement.detailrejected.notcomplete"));log.debug("data failed insert");
		    }
		  // Navigate to the notification page
			navigateTo(ResourceHelper.getUtResource("zul.utSettlementNotify"), args,
					winUTSettlementConfirm);
			}catch(Exception ex){log.error(ex.getMessage(),ex);
				args.put("Notification",CommonFns.getLabel("msg.ut.settlement.detailrejected.notcomplete"));
				navigateTo(ResourceHelper.getUtResource("zul.utSettlementNotify"), args, winUTSettlementConfirm);
			}
		}
	}

	/**
	 * Wraps the full listTransaction list in a new Order and approves it in one engine call with
	 * the redemption settlement transaction type; the grid model is not consulted.
	 */
	private ReturnCode doApproveSettlement() throws DraritorException {
		SettlementEngine settlementEngine = (SettlementEngine) ContextHelper
				.getApplicationContext().getBean("UTSettlementEngine");
		@SuppressWarnings("unchecked")
		List<Transaction> transactions = (List<Transaction>) arg
				.get("listTransaction");
		Order order = new Order();
		order.setTransactions(transactions);
		ReturnCode result = settlementEngine
				.approveSettlement(
						TransactionType.CREATE_REDEEM_UT_SETTLEMENT, order);
		return result;
	}

	/**
	 * Mirrors doApproveSettlement with the same Order and transaction type, but calls
	 * cancelSettlement, so rejection also covers the whole list at once.
	 */
	private ReturnCode doRejectSettlement() throws DraritorException {
		SettlementEngine settlementEngine = (SettlementEngine) ContextHelper
				.getApplicationContext().getBean("UTSettlementEngine");
		@SuppressWarnings("unchecked")
		List<Transaction> transactions = (List<Transaction>) arg
				.get("listTransaction");
		Order order = new Order();
		order.setTransactions(transactions);
		ReturnCode result = settlementEngine
				.cancelSettlement(
						TransactionType.CREATE_REDEEM_UT_SETTLEMENT, order);
		return result;
	}
}
