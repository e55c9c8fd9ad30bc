/*
 * ZK composer for a confirmation window that lists the subscription-reject settlement transactions
 * handed in through the window arguments, then approves or cancels them through the settlement
 * engine. doAfterCompose reads the "listTransaction", "button" and "appType" arguments, binds the
 * list to the grid and shows or hides the branch row, selling-agent row and transaction-date
 * column by application type. The row renderer numbers rows with the shared counter no and looks
 * up customer, account and settlement data for each row. onClick$btnConfirm branches on the stored
 * action; a successful approval is followed by a blocking release for the transactions that carry
 * one, and every path ends on the settlement notify page with a message.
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
import draritor.avantrade.ut.model.engine.PostingFileEngine;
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

public class UTSettlementSubscriptionRejectAuthorizationConfirmComposer extends CommonGridComposer {
	
	private static final long serialVersionUID = -4520756206343912516L;
	private Window winUTSettlementConfirm;
	private AbstractMainWindowSettlementAuthorization parent;
	private static final Logger log = LogManager.getLogger(UTSettlementSubscriptionRejectAuthorizationConfirmComposer.class);
	/**
	 * Holds the "button" argument; onClick$btnConfirm acts only on "authorize" or "reject", so any
	 * other value makes confirm do nothing.
	 */
	private String ACTION = "";
	private ListModelList transactionModelList;
	/**
	 * Running row number shown in the first grid cell; it is set to 1 only in doAfterCompose and
	 * grows by one for each rendered row.
	 */
	private int no;
	
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	/**
	 * Pattern comes from the UT resource key above; this one formatter is shared by every row for
	 * the net, fee, tax and settlement amounts.
	 */
	private final NumberFormat numberFormatDecimal = new DecimalFormat ( ResourceHelper.getUtResource ( NOMINAL_FORMAT_PROPERTIES ) );
	private final DateFormat dateFormat = new SimpleDateFormat ( FormatterUtil.getDateFormat() );
	
	private Row rowBranchName;
	private Row rowSellingAgentName;
	private Column colTrxDate;
	private short appType;
	
	@Override
	public void doAfterCompose ( Component comp ) throws Exception {
		super.doAfterCompose ( comp );
		// The window must sit under an AbstractMainWindowSettlementAuthorization or this cast
		// throws; registering the window with the parent lets the parent reach it later.
		parent = ( AbstractMainWindowSettlementAuthorization ) winUTSettlementConfirm.getParent();
		parent.setWinSubPerConfirm(winUTSettlementConfirm);
		// The same argument list is read again by the confirm handlers, so the grid and the engine
		// calls work on the same transactions.
		List <Transaction> listTrx = ( List <Transaction> ) arg.get("listTransaction");
		transactionModelList = new ListModelList(listTrx);
		gridResult.setModel(transactionModelList);
		gridResult.setRowRenderer(createGridRowRenderer());
		// A missing "button" argument makes toString throw here.
		ACTION = arg.get("button").toString();
		no=1;
		// The cast from Object unboxes a Short, so the caller must pass a Short; an Integer or
		// null throws.
		appType = (short) arg.get("appType");
		// For any other application type the rows and column keep the visibility set in the page
		// definition.
		if ( appType==ApplicationType.SELLINGAGENT.getCode() ) {
			rowBranchName.setVisible(true);
			rowSellingAgentName.setVisible(false);
			colTrxDate.setVisible(false);	
		}  
		else if ( appType==ApplicationType.CUSTODIAN.getCode() ) {
			rowBranchName.setVisible(false);
			rowSellingAgentName.setVisible(true);
			colTrxDate.setVisible(true);
		}
	}
	
	/** create grid row renderer for displaying entity */
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 890673139960049607L;
			public void render ( Row row, Object data ) throws Exception {
				renderDataRow  ( row, ( Transaction ) data);
			}
			
			private void renderDataRow ( Row row, Transaction transaction ) throws DraritorException {
				// All three engine beans are fetched from the application context on every row
				// render.
				UTReferenceLookupEngine utReferenceLookupEngine = ( UTReferenceLookupEngine ) ContextHelper.getApplicationContext().getBean ( "UTReferenceLookupEngine" );
				ReferenceLookupEngine referenceLookupEngine = ( ReferenceLookupEngine ) ContextHelper.getApplicationContext().getBean ( "ReferenceLookupEngine" );
				AccountEngine accountEngine = (AccountEngine) ContextHelper.getApplicationContext().getBean("accountEngine");
				
				new Label (no++ + "" ).setParent ( row );
				new Label ( transaction.getTrxNo() ).setParent( row );
				Customer customer = utReferenceLookupEngine.getCustomerById(transaction.getCustomerId());
				new Label ( customer.getCifBank() ).setParent ( row );
				
				// Selling-agent rows get an empty cell so later cells stay under their columns
				// while the date column is hidden; custodian rows show the formatted transaction
				// date.
				if (appType==ApplicationType.SELLINGAGENT.getCode()) new Label ( ).setParent(row);
				else if (appType==ApplicationType.CUSTODIAN.getCode()) new Label ( dateFormat.format(transaction.getTrxDate())).setParent(row);
					
				
				String invAccountNo = accountEngine.loadInvestmentAccount(transaction.getInvAccountId()).getInvAccountNo();
				new Label ( invAccountNo ).setParent ( row );

				String stlAccNo = utReferenceLookupEngine.getSettlementAccountLookupbyTrxId(transaction.getTrxId()).getStlAccountNo();
				new Label ( stlAccNo ).setParent ( row );
				
				// The first name is used only for personal customers, middle and last names get a
				// leading space, and the company name is used only when there is no last name. For
				// example, a personal customer "Ana", null, "Lee" gives "Ana Lee", and a company
				// "Acme" with null names gives "Acme".
				StringBuffer customerName = new StringBuffer();
				if (customer.getCustomerType().equals(CustomerType.PERSONAL.getCode()) && customer.getFirstName() != null){
					customerName.append(customer.getFirstName());
				}
				if (customer.getMiddleName() != null){
					customerName.append(" "+customer.getMiddleName());
				}
				if (customer.getLastName() != null){
					customerName.append(" "+customer.getLastName());	
				} 
				else if (customer.getCompanyName() != null) {
					customerName.append(customer.getCompanyName());
				}
				
				new Label ( customerName.toString() ).setParent ( row );
				new Label ( numberFormatDecimal.format ( transaction.getNetAmount () ) ).setParent ( row );
				new Label ( numberFormatDecimal.format ( transaction.getFeeAmount () ) ).setParent ( row );
				new Label ( numberFormatDecimal.format ( transaction.getTaxAmount () ) ).setParent ( row );
				new Label ( numberFormatDecimal.format ( transaction.getSettlementAmount () ) ).setParent ( row );
				
				// The settlement is looked up by transaction id; its short status maps to an enum
				// value that completes the label key "enum.ut.settlement.<value>".
				Settlement stl = referenceLookupEngine.loadSettlement(transaction.getTrxId());
				new Label ( CommonFns.getLabel("enum.ut.settlement." + SettlementStatus.fromShort( stl.getSettlementStatus() ).getValue() ) ).setParent ( row );
				
				new Label(transaction.getNote()).setParent(row);

			}
		};
	}
	
	public void onClick$btnBack(Event e){
		// Goes back to the detail window the parent holds.
		backTo ( parent.getWinSubDetail(), winUTSettlementConfirm ) ;
	}
	
	public void onClick$btnConfirm(Event e) {
		ReturnCode returnCode = null;
		Map<String, Object> args = new HashMap<String, Object>();
		// Every notify page gets the parent's create page and the subscription notify title,
		// whatever the outcome.
		args.put("zul",parent.getCreateZul());
		args.put("title",CommonFns.getLabel("lbl.ut.settlement.subscriptiontitlenotify"));
		// Any exception goes to the notify page with the not-complete label.
		if ( ACTION.equals("authorize") ) {
			try {
				log.debug("click button confirm subs settlement");
				// The approval runs first; the blocking check and release happen only when the
				// approval returns no error.
				returnCode = doApproveSettlement();
				if (!returnCode.isError()) {
					PostingFileEngine postingFileEngine = (PostingFileEngine) ContextHelper.getApplicationContext().getBean("UTPostingFileEngine");
					// This list-level check only decides whether a release is needed;
					// doGenerateReleaseBlocking then checks each transaction again.
					if (postingFileEngine.isThereBlocking ((List) arg.get("listTransaction"))) {
						// returnCode is replaced here, so the notification shows the release
						// result, not the approval result.
						returnCode = doGenerateReleaseBlocking();
						if (!returnCode.isError()) {
							args.put("Notification", MessageHelper.getMessage(returnCode));
							log.debug("release blocking success");
						} else {
							args.put("Notification", MessageHelper.getMessage(returnCode));
							log.debug("error when generate release blocking");
						}
					} else {
						args.put("Notification", MessageHelper.getMessage(returnCode));
						log.debug("data succesfully insert, there is no blocking");
					}
				} else {
					args.put("Notification", MessageHelper.getMessage(returnCode));
					log.debug("data approve Settlement failed");
				}
				navigateTo(ResourceHelper.getUtResource("zul.utSettlementNotify"), args, winUTSettlementConfirm);
			} catch(Exception ex) {
				log.error(ex.getMessage(), ex);
				args.put("Notification", CommonFns.getLabel("msg.ut.settlement.detailchecked.notcomplete"));
				navigateTo(ResourceHelper.getUtResource("zul.utSettlementNotify"), args, winUTSettlementConfirm);
			}
		}
		// This is a separate if rather than an else; since ACTION holds one value, at most one
		// branch runs per click.
		if ( ACTION.equals("reject") ) {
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
				navigateTo(ResourceHelper.getUtResource("zul.utSettlementNotify"), args, winUTSettlementConfirm);
			} catch(Exception ex) {
				log.error(ex.getMessage(), ex);
				args.put("Notification", CommonFns.getLabel("msg.ut.settlement.detailrejected.notcomplete"));
				navigateTo(ResourceHelper.getUtResource("zul.utSettlementNotify"), args, winUTSettlementConfirm);
			}
		}
	}
	
	private ReturnCode doApproveSettlement() throws DraritorException {
		// A fresh random trace reference is made for each approval and passed to the engine.
		String traceRef = UUID.randomUUID().toString();
		SettlementEngine settlementEngine = (SettlementEngine) ContextHelper.getApplicationContext().getBean("UTSettlementEngine");

		List <Transaction> transactions = (List <Transaction>) arg.get("listTransaction");
		// The Order only wraps the transaction list. It is passed as both order arguments, with
		// null for the remaining one.
		Order order = new Order();
		order.setTransactions(transactions);
		
		// Approval of a subscription reject goes through approveSettlementCancel with the
		// subscribe-reject transaction type.
		return settlementEngine.approveSettlementCancel(TransactionType.CREATE_SUBSCRIBE_REJECT_UT_SETTLEMENT, order, order, null, traceRef);
	}
	
	private ReturnCode doRejectSettlement() throws DraritorException {
		SettlementEngine settlementEngine = (SettlementEngine) ContextHelper.getApplicationContext().getBean("UTSettlementEngine");

		List <Transaction> transactions = (List <Transaction>) arg.get("listTransaction");
		Order order = new Order();
		order.setTransactions(transactions);
		
		// Rejection goes through cancelSettlementCancel with the same type and no trace reference.
		return settlementEngine.cancelSettlementCancel(TransactionType.CREATE_SUBSCRIBE_REJECT_UT_SETTLEMENT, order);
	}
	
	/** release the blocking of those transactions that have one */
	private ReturnCode doGenerateReleaseBlocking() throws DraritorException {
		PostingFileEngine postingFileEngine = (PostingFileEngine) ContextHelper.getApplicationContext().getBean("UTPostingFileEngine");
		// Only transactions the posting engine reports as blocked are collected, so with three
		// transactions of which one is blocked, rejectSettlement receives a list of one.
		List <Transaction> transactions = new ArrayList<Transaction>();
		List <Transaction> temp = (List <Transaction>) arg.get("listTransaction");
		for (Transaction transaction : temp) {
			if (postingFileEngine.isThereBlocking (transaction.getTrxId())) transactions.add(transaction);
		}
		return postingFileEngine.rejectSettlement(TransactionType.CREATE_SUBSCRIBE_REJECT_UT_SETTLEMENT, transactions);
	}
	
}
