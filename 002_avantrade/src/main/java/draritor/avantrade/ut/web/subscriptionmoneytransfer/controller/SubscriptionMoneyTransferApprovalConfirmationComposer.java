/*
 * Implements the confirmation step of subscription money transfer approval. It lists the transfers
 * passed in by the previous page and, on confirm, authorizes or rejects the whole list through the
 * transfer engine, then opens the notification page with a message chosen from the return code. It
 * expects the arguments ACTION, listSubsMoneyTrf and, for rejection, rejectionNotes. The back
 * button returns to the parent's detail window.
 */
package draritor.avantrade.ut.web.subscriptionmoneytransfer.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.ut.model.domain.SubscriptionMoneyTransfer;
import draritor.avantrade.ut.model.engine.SubscriptionMoneyTransferEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.SimpleListModel;
import org.zkoss.zul.Window;

public class SubscriptionMoneyTransferApprovalConfirmationComposer extends CommonComposer {
	
	/**
	 * Records exceptions from the confirm handler, which are caught rather than shown to the user.
	 */
	private static final Logger logger = LogManager.getLogger(SubscriptionMoneyTransferApprovalConfirmationComposer.class);
	
	private static final long serialVersionUID = 1L;
	private AbstractMainWindowApproval parent;
	private Window winSubscriptionMoneyTransferApprovalConfirmation;
	private Grid grid;
	private SimpleListModel lstModel;
	private List<SubscriptionMoneyTransfer> listSubsMoneyTrf;
	/**
	 * Row number shown in the first column; it is pre-incremented on each rendered row, so the
	 * first row shows 1.
	 */
	private int ctr = 0;
	/**
	 * Filled from the page arguments in doAfterCompose. Only AUTHORIZE or REJECT make the confirm
	 * button do anything; any other value, including null, leaves it inert.
	 */
	private String ACTION = "";
	private static final String AUTHORIZE = "AUTHORIZE";
	private static final String REJECT = "REJECT";
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	/**
	 * The decimal pattern is read from the resource file when the composer is created.
	 */
	private final NumberFormat numberFormatDecimal = new DecimalFormat(ResourceHelper.getUtResource(NOMINAL_FORMAT_PROPERTIES));

	@SuppressWarnings("unchecked")
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The parent must be an AbstractMainWindowApproval. This window is registered as its
		// confirm window.
		parent = (AbstractMainWindowApproval) winSubscriptionMoneyTransferApprovalConfirmation.getParent();
		parent.setWinConfirm(winSubscriptionMoneyTransferApprovalConfirmation);
		
		ACTION = (String) arg.get("ACTION");		
		
		grid.setRowRenderer(createGridRowRenderer());
		// The same list backs the grid and is passed to authorize or reject, so the user sees
		// exactly what will be processed.
		listSubsMoneyTrf = (List<SubscriptionMoneyTransfer>) arg.get("listSubsMoneyTrf");
        lstModel = new SimpleListModel(listSubsMoneyTrf);		
		grid.setModel(lstModel);
	}

	protected SerializableRowRenderer createGridRowRenderer(){
		SerializableRowRenderer renderer = new SerializableRowRenderer() {
			private static final long serialVersionUID = 3543102066774887215L;
			
			@Override
			public void render(Row arg0, Object arg1) throws Exception {
				renderDataRow(arg0, (SubscriptionMoneyTransfer) arg1);
			}
			
			private void renderDataRow(Row row, SubscriptionMoneyTransfer data) throws DraritorException {
				new Label("" + ++ctr).setParent(row);
				new Label(data.getSubsAccountNo()).setParent(row);
				new Label(data.getSubsAccountName()).setParent(row);
				// Both amount columns show the nominal formatted with the same pattern.
				new Label(numberFormatDecimal.format(data.getNominal())).setParent(row);
				new Label(data.getFundCashAccountNo()).setParent(row);
				new Label(data.getFundCashAccountName()).setParent(row);
				new Label(numberFormatDecimal.format(data.getNominal())).setParent(row);
				new Label("KSEIIDJ1").setParent(row);
				new Label("DMN69").setParent(row);
				new Label(data.getSettlementStatus()).setParent(row);
				// A null rejection note becomes an empty label, so every row has the same number
				// of cells.
				if(data.getRejectionNotes() != null)
					new Label(data.getRejectionNotes()).setParent(row);
				else
					new Label("").setParent(row);
			}
		};
		return renderer;
	}
	
	/**
	 * Navigation to the notification page happens only if nothing throws. Any exception, including
	 * a null return code, is logged and the user stays on this page.
	 */
	public void onClick$btnConfirm(Event e) throws Exception {
		ReturnCode returnCode = null;
		if (AUTHORIZE.equals(ACTION)) {
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("zul", parent.getCreateZul());
			args.put("title", CommonFns.getLabel("lbl.ut.subscriptionmoneytransfer.approval.notification.approve"));
			try {
			returnCode = doAuthorize();
				// There are three outcomes: an error code gives the fail message, a non-error
				// DATA_FAILED_UPDATE gives the API fail message, and any other code gives success.
				if (!returnCode.isError()) {
					if(returnCode.equals(ReturnCode.DATA_FAILED_UPDATE))
						args.put("Notification", CommonFns.getLabel("msg.ut.subscriptionmoneytransfer.approval.approve.fail.api"));
					else
						args.put("Notification", CommonFns.getLabel("msg.ut.subscriptionmoneytransfer.approval.approve.success"));
				} else
					args.put("Notification", CommonFns.getLabel("msg.ut.subscriptionmoneytransfer.approval.approve.fail"));

				navigateTo(ResourceHelper.getUtResource("zul.Notify"), args, winSubscriptionMoneyTransferApprovalConfirmation);
			} catch (Exception ex) {
				logger.error(ex.getMessage(), ex);
			}
		} else if (REJECT.equals(ACTION)) {
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("zul", parent.getCreateZul());
			args.put("title", CommonFns.getLabel("lbl.ut.subscriptionmoneytransfer.approval.notification.reject"));
			try {
				// doReject throws a NullPointerException if rejectionNotes was not passed in; it
				// is caught and logged below without navigating.
				returnCode = doReject();
				if (!returnCode.isError()) {
					args.put("Notification", CommonFns.getLabel("msg.ut.subscriptionmoneytransfer.approval.reject.success"));
				} else
					args.put("Notification", CommonFns.getLabel("msg.ut.subscriptionmoneytransfer.approval.reject.fail"));

				navigateTo(ResourceHelper.getUtResource("zul.Notify"), args, winSubscriptionMoneyTransferApprovalConfirmation);
			} catch (Exception ex) {
				logger.error(ex.getMessage(), ex);
			}
		}
	}
	
	private ReturnCode doAuthorize() throws DraritorException{
		// The engine bean is fetched from the application context on each call.
		SubscriptionMoneyTransferEngine subscriptionMoneyTransferEngine = (SubscriptionMoneyTransferEngine) ContextHelper.getApplicationContext().getBean("subscriptionMoneyTransferEngine");
		return subscriptionMoneyTransferEngine.authorize(listSubsMoneyTrf);
	}
	
	private ReturnCode doReject() throws DraritorException{
		SubscriptionMoneyTransferEngine subscriptionMoneyTransferEngine = (SubscriptionMoneyTransferEngine) ContextHelper.getApplicationContext().getBean("subscriptionMoneyTransferEngine");
		// One rejection note is applied to every transfer in the list.
		return subscriptionMoneyTransferEngine.reject(listSubsMoneyTrf, arg.get("rejectionNotes").toString());
	}
	
	/**
	 * Returns to the detail window held by the parent.
	 */
	public void onClick$btnBack(Event e){
		backTo(parent.getWinDetail(), winSubscriptionMoneyTransferApprovalConfirmation);
	}
}
