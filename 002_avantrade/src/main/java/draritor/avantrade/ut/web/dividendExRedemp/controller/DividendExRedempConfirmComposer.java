/*
 * Shows a confirmation grid of the dividend redemption transactions handed in by the calling
 * window, and on confirm either submits them for settlement or rejects them through the UT
 * settlement engine, then opens a notification page. doAfterCompose must run first: it registers
 * this window with the parent, builds the grid model from the "listTransaction" argument and
 * stores the "button" and "appType" arguments that later steps depend on. The confirm handler
 * picks submit or reject from the stored action. Both paths read "listTransaction" again, so the
 * engine receives the same Transaction objects the grid displays.
 */
package draritor.avantrade.ut.web.dividendExRedemp.controller;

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

import org.apache.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Column;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class DividendExRedempConfirmComposer extends CommonGridComposer {

	private Window divExRedempConfirm;
	private AbstractMainWindowAuthorizeAndSettle parent;
	/**
	 * Taken from the "button" argument; confirm acts only on "authorize" or "reject", and any
	 * other value makes the confirm button do nothing.
	 */
	private String ACTION = "";
	private static final Logger log = Logger.getLogger(DividendExRedempConfirmComposer.class);
	/**
	 * Running row number shown in the first cell; set to 1 in doAfterCompose and advanced once per
	 * rendered row, with no reset between renders.
	 */
	private int no;
	private ListModelList transactionModelList;
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	/**
	 * The pattern is read from the UT resource key when each instance is created, and each
	 * instance has its own formatter.
	 */
	private final NumberFormat numberFormatDecimal = new DecimalFormat(ResourceHelper.getUtResource(NOMINAL_FORMAT_PROPERTIES));
	private final DateFormat dateFormat = new SimpleDateFormat(FormatterUtil.getDateFormat());
	/**
	 * This class never assigns these components, so they must come from the composed page before
	 * doAfterCompose changes their visibility.
	 */
	private Row rowBranchName;
	private Row rowSellingAgentName;
	private Column colTrxDate;
	private short appType;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The window's parent must be an AbstractMainWindowAuthorizeAndSettle or the cast throws;
		// registering the window lets the parent hold it as the confirm step.
		parent = (AbstractMainWindowAuthorizeAndSettle) divExRedempConfirm.getParent();
		parent.setWinPerConfirm(divExRedempConfirm);

		List<Transaction> listTrx = (List<Transaction>) arg.get("listTransaction");
		transactionModelList = new ListModelList(listTrx);
		gridResult.setModel(transactionModelList);
		gridResult.setRowRenderer(createGridRowRenderer());

		// A missing "button" argument throws a NullPointerException here.
		ACTION = arg.get("button").toString();
		no = 1;
		// Unboxing a missing "appType" argument throws a NullPointerException.
		appType = (Short) arg.get("appType");

		// Both known types hide the same rows and the date column. The renderer fills the date
		// column position for every type.
		if (appType == ApplicationType.SELLINGAGENT.getCode()) {
			rowBranchName.setVisible(false);
			rowSellingAgentName.setVisible(false);
			colTrxDate.setVisible(false);
		}else if (appType == ApplicationType.CUSTODIAN.getCode()) {
			rowBranchName.setVisible(false);
			rowSellingAgentName.setVisible(false);
			colTrxDate.setVisible(false);
		}
	}

	@Override
	protected SerializableRowRenderer createGridRowRenderer() {
		SerializableRowRenderer renderer = new SerializableRowRenderer() {
			private static final long serialVersionUID = -5144593273241124518L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Transaction) data);
			}

			// Adds 14 cells in a fixed order that must match the grid columns: number, trade
			// number, CIF, date, investment account, account, name, net, fee, tax, settlement
			// amount, two status cells and note.
			private void renderDataRow(Row row, Transaction transaction) throws DraritorException {
				UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
				ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
				AccountEngine accountEngine = (AccountEngine) ContextHelper.getApplicationContext().getBean("accountEngine");

				// Post-increment shows the current count and then advances it, so the first row
				// shows 1 and the next row 2.
				new Label(no++ + "").setParent(row);
				new Label(transaction.getTrxNo()).setParent(row);
				new Label(transaction.getCifBank()).setParent(row);
				// A selling agent gets an empty placeholder so later cells stay under their
				// headers. The date column is hidden for selling agents and custodians.
				if (appType == ApplicationType.SELLINGAGENT.getCode()) {
					// A selling agent gets an empty placeholder so later cells stay under their
					// headers; the date column is hidden for selling agents and custodians.
					new Label().setParent(row);
				} else {
					new Label(dateFormat.format(transaction.getTrxDate())).setParent(row);
				}
				new Label(transaction.getInvAccountNo()).setParent(row);
				new Label(transaction.getAccountNo()).setParent(row);
				new Label(transaction.getCustomerFullName()).setParent(row);
				// All four amounts use the nominal pattern; with a pattern of #,##0.00, for
				// example, 1234.5 would show as 1,234.50.
				new Label(numberFormatDecimal.format(transaction.getNetAmount())).setParent(row);
				new Label(numberFormatDecimal.format(transaction.getFeeAmount())).setParent(row);
				new Label(numberFormatDecimal.format(transaction.getTaxAmount())).setParent(row);
				new Label(numberFormatDecimal.format(transaction.getSettlementAmount())).setParent(row);
				// Two status cells are always added to keep the column count. FailedInActive shows
				// the Submitted label followed by its own label; any other status shows its label
				// and a blank; null gives two blanks.
				if (transaction.getSettlementStatus() != null && transaction.getSettlementStatus().shortValue() == SettlementStatus.FailedInActive.getCode()) {
					new Label(CommonFns.getLabel("enum.ut.settlement.STL_Submitted")).setParent(row);
					new Label(CommonFns.getLabel("enum.ut.settlement." + SettlementStatus.fromShort(transaction.getSettlementStatus().shortValue()).getValue())).setParent(row);
				} else if (transaction.getSettlementStatus() != null) {
					new Label(CommonFns.getLabel("enum.ut.settlement." + SettlementStatus.fromShort(transaction.getSettlementStatus().shortValue()).getValue())).setParent(row);
					new Label("").setParent(row);
				} else {
					new Label("").setParent(row);
					new Label("").setParent(row);
				}
				new Label(transaction.getNote()).setParent(row);
			}
		};
		return renderer;
	}

	/**
	 * Returns to the detail window that the parent recorded.
	 */
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinDetail(), divExRedempConfirm);
	}

	
	/**
	 * The notification page gets the parent's create page, a title and the per-product composer
	 * class name. An exception from the engine is only logged, and navigation is skipped, so the
	 * user stays on this window.
	 */
	public void onClick$btnConfirm(Event e){
		ReturnCode returnCode = null;
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.ut.redemption.subscriptiontitlenotify"));
		args.put("composer", ResourceHelper.getUtResource("class.DividendExRedempGetPerProductComposer"));
		
		if(ACTION.equals("authorize")){
			try {
				log.debug("click button confirm redeem dividend settlement");
				returnCode = doSubmitSettlement();
				
				// On success the message comes from the return code; on error a fixed "not
				// complete" label is shown.
				if(!returnCode.isError()){
					args.put("Notification", MessageHelper.getMessage(returnCode));
					log.debug("data successfully update");
				}else {
					args.put("Notification", CommonFns.getLabel("msg.ut.redemption.detailchecked.notcomplete"));
					log.debug("data failed insert");
				}
				navigateTo(ResourceHelper.getUtResource("zul.Notify"), args, divExRedempConfirm);
				
			} catch (Exception ex) {
				log.error(ex.getMessage(), ex);
			}
		}
		
		if(ACTION.equals("reject")){
			try {
				log.debug("click button reject redeem dividend settlement");
				returnCode = doRejectSettlement();
				
				// Unlike authorize, a successful reject shows a fixed label and not the return
				// code's message.
				if(!returnCode.isError()){
					args.put("Notification", CommonFns.getLabel("msg.ut.redemption.detailrejected"));
				}else {
					args.put("Notification", CommonFns.getLabel("msg.ut.redemption.detailrejected.notcomplete"));
					log.debug("data failed insert");
				}
				navigateTo(ResourceHelper.getUtResource("zul.Notify"), args, divExRedempConfirm);
				
			} catch (Exception ex) {
				log.error(ex.getMessage(), ex);
			}
		}
		
	}
	
	/**
	 * Each transaction gets its own random batch id before submission, so no two rows share one.
	 * The ids are set on the shared Transaction objects, so the rows the grid holds carry them
	 * too.
	 */
	private ReturnCode doSubmitSettlement() throws DraritorException{
		SettlementEngine settlementEngine = (SettlementEngine)ContextHelper.getApplicationContext().getBean("UTSettlementEngine");
		List<Transaction> transactions = new ArrayList<Transaction>();
		List<Transaction> temp = (List<Transaction>) arg.get("listTransaction");

		for (Transaction trx : temp) {
			trx.setBatchId(UUID.randomUUID());
			transactions.add(trx);
		}

		Order order = new Order();
		order.setTransactions(transactions);
		return settlementEngine.submitSettlement(TransactionType.CREATE_SETTLEMENT_REDEEM_DIVIDEND, order);
	}
	
	/**
	 * Sends the argument list itself, with no batch ids assigned, under the reject transaction
	 * type.
	 */
	private ReturnCode doRejectSettlement() throws DraritorException{
		SettlementEngine settlementEngine = (SettlementEngine)ContextHelper.getApplicationContext().getBean("UTSettlementEngine");
		List<Transaction> transactions = (List<Transaction>) arg.get("listTransaction");
		Order order = new Order();
		order.setTransactions(transactions);
		return settlementEngine.submitRejectSettlement(TransactionType.CREATE_REDEEM_REJECT_UT_SETTLEMENT, order);
	}
	
}
