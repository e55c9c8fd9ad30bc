/*
 * Shows a confirmation grid of the redemption settlement transactions passed in the
 * "listTransaction" argument, then sends them to the settlement engine when the user confirms. The
 * "button" argument decides the action: "authorize" submits each transaction under a fresh batch
 * id, and "reject" submits a rejection. Either way the result becomes a message on the notify
 * page. The composer registers its window with the parent main window, so Back can return to the
 * parent's detail window. The application type argument decides which header rows and columns are
 * hidden and which extra cell each row gets.
 */
package draritor.avantrade.ut.web.settlement.redemption.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowAuthorizeAndSettle;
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

public class UTSettlementRedemptionConfirmComposer extends CommonGridComposer {
	
	private static final long serialVersionUID = -8033483418952643392L;
	private Window winUTSettlementConfirm;
	private AbstractMainWindowAuthorizeAndSettle parent;
	/**
	 * Holds the "button" argument; only "authorize" and "reject" lead to an engine call, and any
	 * other value makes Confirm do nothing.
	 */
	private String ACTION = "";
	private static final Logger log = LogManager.getLogger(UTSettlementRedemptionConfirmComposer.class);
	/**
	 * Row counter shown in the first cell; set to 1 in doAfterCompose and increased once per
	 * rendered row, with no other reset.
	 */
	private int no;
	private ListModelList transactionModelList;
	
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	/**
	 * Amount pattern read from the UT resource key, applied to the net, fee, tax and settlement
	 * amounts of every row.
	 */
	private final NumberFormat numberFormatDecimal = new DecimalFormat(ResourceHelper.getUtResource(NOMINAL_FORMAT_PROPERTIES));
	private final DateFormat dateFormat = new SimpleDateFormat(FormatterUtil.getDateFormat());
	private Row rowBranchName;
	private Row rowSellingAgentName;
	private Column colTrxDate;
	/**
	 * Taken from the "appType" argument; read both when composing the window and by the renderer
	 * for every row.
	 */
	private short appType;

	@SuppressWarnings("unchecked")
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		// Must run first: the super call wires the window, grid, rows and column fields that the
		// following lines use.
		super.doAfterCompose(comp);
		// ambil window parent
		parent = (AbstractMainWindowAuthorizeAndSettle)this.winUTSettlementConfirm.getParent();
		// panggil method untuk passing windownya
		parent.setWinPerConfirm(winUTSettlementConfirm);
		
		// The same list is read again by doSubmitSettlement and doRejectSettlement, so the grid
		// and the engine work on the same Transaction objects.
		List<Transaction> listTrx = (List<Transaction>) this.arg.get("listTransaction");
		transactionModelList = new ListModelList(listTrx);
		gridResult.setModel(transactionModelList);
		gridResult.setRowRenderer(createGridRowRenderer());
		// The caller must supply "button"; without it, toString is called on null and throws.
		this.ACTION = this.arg.get("button").toString();
		this.no = 1;
		// The argument must be a Short, because the cast unboxes it into the primitive field.
		appType = (Short) arg.get("appType");
		// Selling agent and custodian both hide the same three components; for any other type they
		// all stay visible.
		if (appType == ApplicationType.SELLINGAGENT.getCode()) {
			rowBranchName.setVisible(false);
			rowSellingAgentName.setVisible(false);
			colTrxDate.setVisible(false);
		}
		else if (appType == ApplicationType.CUSTODIAN.getCode()) {
			rowBranchName.setVisible(false);
			rowSellingAgentName.setVisible(false);
			colTrxDate.setVisible(false);
		}
	}
	
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -5144593273241124518L;

			@Override
			public void render(org.zkoss.zul.Row row, Object data) throws Exception {
				renderDataRow(row, (Transaction)data);
			}

			private void renderDataRow(org.zkoss.zul.Row row, Transaction transaction) throws DraritorException {
				UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
				ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
				AccountEngine accountEngine = (AccountEngine) ContextHelper.getApplicationContext().getBean("accountEngine");
				
				// Postfix increment, so the first row shows 1 and the next row shows 2.
				new Label((no++)+"").setParent(row);//no
				new Label(transaction.getTrxNo()).setParent(row);//transaksi no
				new Label(transaction.getCifBank()).setParent(row);//cif bank
				// Adds the date cell: an empty label for selling agent, the formatted transaction
				// date for custodian, and no cell at all for other types.
				if ( appType == ApplicationType.SELLINGAGENT.getCode()) {
					new Label().setParent(row);
				}
				else if ( appType == ApplicationType.CUSTODIAN.getCode()) {
					new Label(dateFormat.format(transaction.getTrxDate())).setParent(row);
				}
				new Label(transaction.getInvAccountNo()).setParent(row);//investment account no
				new Label(transaction.getAccountNo()).setParent(row);//account no
				new Label(transaction.getCustomerFullName()).setParent(row);//customer name
				new Label(numberFormatDecimal.format(transaction.getNetAmount())).setParent(row);//net amount
				new Label(numberFormatDecimal.format(transaction.getFeeAmount())).setParent(row);//fee
				new Label(numberFormatDecimal.format(transaction.getTaxAmount())).setParent(row);//tax
				new Label(numberFormatDecimal.format(transaction.getSettlementAmount())).setParent(row);//settlement nominal 
				
				// Always adds exactly two status cells so the columns line up. For FailedInActive,
				// the first cell shows the Submitted label and the second shows the failure. Any
				// other non-null code appears only in the first cell, and null leaves both empty.
				// The label key is "enum.ut.settlement." plus the enum value that fromShort
				// resolves from the code.
				if (transaction.getSettlementStatus() != null && transaction.getSettlementStatus() == SettlementStatus.FailedInActive.getCode()) {
					new Label(CommonFns.getLabel("enum.ut.settlement.STL_Submitted")).setParent(row);//STL status
					new Label(CommonFns.getLabel("enum.ut.settlement."+SettlementStatus.fromShort(transaction.getSettlementStatus()).getValue())).setParent(row);//settlement status
				}
				else if (transaction.getSettlementStatus() != null) {
					new Label(CommonFns.getLabel("enum.ut.settlement."+SettlementStatus.fromShort(transaction.getSettlementStatus()).getValue())).setParent(row);//STL status
					new Label("").setParent(row);//settlement status
				}
				else {
					new Label("").setParent(row);//STL status
					new Label("").setParent(row);//settlement status
				}
				new Label(transaction.getNote()).setParent(row);//note
			}
		};
	}
	
	/**
	 * Returns to the parent's detail window, the one this confirm window was opened from.
	 */
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinDetail(), winUTSettlementConfirm);
	}
	
	public void onClick$btnConfirm(Event e) {
		ReturnCode returnCode = null;
		Map<String, Object> args = new HashMap<String, Object>();
		// zul, title and composer are passed on to the notify page together with the message.
		args.put("zul", this.parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.ut.redemption.subscriptiontitlenotify"));
		args.put("composer", ResourceHelper.getUtResource("class.UTSettlementRedemptionProductComposer"));
		if (ACTION.equals("authorize")) {
			try {
				log.debug("click button confirm subs settlement");
				returnCode = doSubmitSettlement();
				// On success, the message comes from MessageHelper for the returned code; on an
				// error code, a fixed "not complete" label is shown instead.
				if (!returnCode.isError()) {
					args.put("Notification", MessageHelper.getMessage(returnCode));
					log.debug("data successfully update");
				}
				else {
					args.put("Notification", CommonFns.getLabel("msg.ut.redemption.detailchecked.notcomplete"));
					log.debug("data failed insert");
				}
				navigateTo(ResourceHelper.getUtResource("zul.Notify"), args,  winUTSettlementConfirm);
			} catch (Exception ex) {
				log.error(ex.getMessage(), ex);
				notifyFailure(args, "msg.ut.redemption.detailchecked.notcomplete");
			}

		}
		// A separate if rather than else-if; at most one branch runs, because ACTION cannot equal
		// both strings.
		if (ACTION.equals("reject")) {
			try {
				log.debug("click button reject subs settlement");
				returnCode = doRejectSettlement();
				if (!returnCode.isError()) {
					args.put("Notification", CommonFns.getLabel("msg.ut.redemption.detailrejected"));
				}
				else {
					args.put("Notification", CommonFns.getLabel("msg.ut.redemption.detailrejected.notcomplete"));
					log.debug("data failed insert");
				}
				navigateTo(ResourceHelper.getUtResource("zul.Notify"), args,  winUTSettlementConfirm);
			} catch (Exception ex) {
				log.error(ex.getMessage(), ex);
				notifyFailure(args, "msg.ut.redemption.detailrejected.notcomplete");
			}
		}
	}
	
	/**
	 * Puts the failure label into args and opens the notify page; if that navigation also fails,
	 * the exception is only logged and the user stays on this window.
	 */
	private void notifyFailure(Map<String, Object> args, String labelKey) {
		args.put("Notification", CommonFns.getLabel(labelKey));
		try {
			navigateTo(ResourceHelper.getUtResource("zul.Notify"), args,  winUTSettlementConfirm);
		} catch (Exception navEx) {
			log.error(navEx.getMessage(), navEx);
		}
	}
	

	/**
	 * Builds an Order from the listed transactions and submits it under the create-redeem
	 * settlement type.
	 */
	private ReturnCode doSubmitSettlement() throws DraritorException {
		SettlementEngine settlementEngine = (SettlementEngine) ContextHelper.getApplicationContext().getBean("UTSettlementEngine");
		List<Transaction> transactions = new ArrayList<>();
		List<Transaction> temp = (List<Transaction>) arg.get("listTransaction");
		for (Transaction trx: temp) {
			// Each transaction gets its own random UUID, so no two transactions from this loop
			// share a batch id. The objects are changed in place, and these are the same objects
			// the grid model holds.
			trx.setBatchId(UUID.randomUUID());
			transactions.add(trx);
		}
		
		Order order = new Order();
		order.setTransactions(transactions);
		return settlementEngine.submitSettlement(TransactionType.CREATE_REDEEM_UT_SETTLEMENT, order);
	}
	
	/**
	 * Sends the argument list unchanged, with no batch ids set, under the reject settlement type.
	 */
	private ReturnCode doRejectSettlement() throws DraritorException {
		SettlementEngine settlementEngine = (SettlementEngine) ContextHelper.getApplicationContext().getBean("UTSettlementEngine");
		List<Transaction> transactions = (List<Transaction>) arg.get("listTransaction");
		
		Order order = new Order();
		order.setTransactions(transactions);
		return settlementEngine.submitRejectSettlement(TransactionType.CREATE_REDEEM_REJECT_UT_SETTLEMENT, order);
	}

}
