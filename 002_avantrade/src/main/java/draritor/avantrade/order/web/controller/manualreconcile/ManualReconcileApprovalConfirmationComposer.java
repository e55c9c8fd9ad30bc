/*
 * Shows one manual reconcile request so an approver can confirm approval or rejection. On compose
 * it deserializes the AVM_APPLICATION_DATA argument, fills the summary labels and lists the
 * request's transactions in a grid. The grid's columns come from a metadata table chosen by
 * transaction type, and this class serves as the TransactionGridHolder that TransactionRowRenderer
 * asks through getMeta. The confirm button opens a dialog carrying the "action" argument;
 * confirmDialogDoYes then calls ManualReconcileEngine to approve or reject, and either shows the
 * error in place or navigates to the notification page.
 */
package draritor.avantrade.order.web.controller.manualreconcile;

import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.order.model.domain.ManualReconcile;
import draritor.avantrade.order.model.engine.ManualReconcileEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Window;

public class ManualReconcileApprovalConfirmationComposer extends CommonComposer implements TransactionGridHolder {

	private static final long serialVersionUID = 7995415378157576598L;

	/**
	 * Each row holds a header label key, the key read from a transaction map, and a display kind
	 * (LABEL_TEXT or LABEL_DECIMAL); the same arrays feed both the grid header and the row
	 * renderer.
	 */
	private static final String[][] FI_BUY_META = {
			{ "lbl.order.manualreconcile.contractnobookingno", "CONTRACT_NO_BOOKING_NO", "LABEL_TEXT" },
			{ "lbl.order.manualreconcile.investmentaccount", "INVESTMENT_ACCOUNT", "LABEL_TEXT" },
			{ "lbl.order.manualreconcile.currency", "CURRENCY", "LABEL_TEXT" },
			{ "lbl.order.manualreconcile.accruedinterest", "ACCRUED_INTEREST", "LABEL_DECIMAL" },
			{ "lbl.order.manualreconcile.principal", "PRINCIPAL", "LABEL_DECIMAL" } };
	private static final String[][] FI_SELL_META = {
			{ "lbl.order.manualreconcile.contractnobookingno", "CONTRACT_NO_BOOKING_NO", "LABEL_TEXT" },
			{ "lbl.order.manualreconcile.investmentaccount", "INVESTMENT_ACCOUNT", "LABEL_TEXT" },
			{ "lbl.order.manualreconcile.currency", "CURRENCY", "LABEL_TEXT" },
			{ "lbl.order.manualreconcile.accruedinterest", "ACCRUED_INTEREST", "LABEL_DECIMAL" },
			{ "lbl.order.manualreconcile.principal", "PRINCIPAL", "LABEL_DECIMAL" } };
	/**
	 * Coupon rows omit principal; maturity rows below omit accrued interest.
	 */
	private static final String[][] FI_COUPON_PAYMENT_META = {
			{ "lbl.order.manualreconcile.contractnobookingno", "CONTRACT_NO_BOOKING_NO", "LABEL_TEXT" },
			{ "lbl.order.manualreconcile.investmentaccount", "INVESTMENT_ACCOUNT", "LABEL_TEXT" },
			{ "lbl.order.manualreconcile.currency", "CURRENCY", "LABEL_TEXT" },
			{ "lbl.order.manualreconcile.accruedinterest", "ACCRUED_INTEREST", "LABEL_DECIMAL" } };
	private static final String[][] FI_MATURITY_META = {
			{ "lbl.order.manualreconcile.contractnobookingno", "CONTRACT_NO_BOOKING_NO", "LABEL_TEXT" },
			{ "lbl.order.manualreconcile.investmentaccount", "INVESTMENT_ACCOUNT", "LABEL_TEXT" },
			{ "lbl.order.manualreconcile.currency", "CURRENCY", "LABEL_TEXT" },
			{ "lbl.order.manualreconcile.principal", "PRINCIPAL", "LABEL_DECIMAL" } };
	/**
	 * The three UT tables have identical entries but are kept as separate arrays, so changing one
	 * does not change the others.
	 */
	private static final String[][] UT_SUBSCRIPTION_META = {
			{ "lbl.order.manualreconcile.transactionno", "TRANSACTION_NO", "LABEL_TEXT" },
			{ "lbl.order.manualreconcile.investmentaccount", "INVESTMENT_ACCOUNT", "LABEL_TEXT" },
			{ "lbl.order.manualreconcile.currency", "CURRENCY", "LABEL_TEXT" },
			{ "lbl.order.manualreconcile.amount", "AMOUNT", "LABEL_DECIMAL" },
			{ "lbl.order.manualreconcile.unit", "UNIT", "LABEL_DECIMAL" },
			{ "lbl.order.manualreconcile.feeamount", "FEE_AMOUNT", "LABEL_DECIMAL" } };
	private static final String[][] UT_REDEMPTION_META = {
			{ "lbl.order.manualreconcile.transactionno", "TRANSACTION_NO", "LABEL_TEXT" },
			{ "lbl.order.manualreconcile.investmentaccount", "INVESTMENT_ACCOUNT", "LABEL_TEXT" },
			{ "lbl.order.manualreconcile.currency", "CURRENCY", "LABEL_TEXT" },
			{ "lbl.order.manualreconcile.amount", "AMOUNT", "LABEL_DECIMAL" },
			{ "lbl.order.manualreconcile.unit", "UNIT", "LABEL_DECIMAL" },
			{ "lbl.order.manualreconcile.feeamount", "FEE_AMOUNT", "LABEL_DECIMAL" } };
	private static final String[][] UT_SWITCHING_META = {
			{ "lbl.order.manualreconcile.transactionno", "TRANSACTION_NO", "LABEL_TEXT" },
			{ "lbl.order.manualreconcile.investmentaccount", "INVESTMENT_ACCOUNT", "LABEL_TEXT" },
			{ "lbl.order.manualreconcile.currency", "CURRENCY", "LABEL_TEXT" },
			{ "lbl.order.manualreconcile.amount", "AMOUNT", "LABEL_DECIMAL" },
			{ "lbl.order.manualreconcile.unit", "UNIT", "LABEL_DECIMAL" },
			{ "lbl.order.manualreconcile.feeamount", "FEE_AMOUNT", "LABEL_DECIMAL" } };

	private AbstractMainWindowSearch parent;
	/**
	 * Window returned to by the back button.
	 */
	private Window winManualReconcileApprovalDetail;
	private Window winManualReconcileApprovalConfirmation;

	/**
	 * Shown only when the engine returns an error code or throws.
	 */
	private Label errorMessage;
	private Label errRejectionNoteEmpty;

	private Label transactionDate;
	private Label productCategory;
	private Label custody;
	private Label issuer;
	private Label productName;
	private Label transactionType;

	protected Div divSearchResult;
	private Grid gridSearchResult;
	private Paging paging;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// Registers this window as the parent's confirm window; the parent must be an
		// AbstractMainWindowSearch.
		parent = (AbstractMainWindowSearch) winManualReconcileApprovalConfirmation.getParent();
		parent.setWinConfirm(winManualReconcileApprovalConfirmation);

		// Must be present; a null argument throws when its serialized data is read.
		AVMApplicationData avmApplicationData = (AVMApplicationData) arg.get("AVM_APPLICATION_DATA");
		ManualReconcile manualReconcile = (ManualReconcile) Serialization.deserializedObject(avmApplicationData
				.getSerializedData());

		// Header columns follow the request's own transaction type; an unmatched type makes
		// getMeta return null, which is passed on as is.
		ManualReconcileUiUtils.renderGridHeader(gridSearchResult, getMeta(manualReconcile.getTransactionType()));

		// The renderer calls back into getMeta on this holder for each transaction.
		gridSearchResult.setRowRenderer(new TransactionRowRenderer(this));

		paging.setDetailed(true);
		paging.setPageSize(ManualReconcileUiUtils.getPageSize());
		// With no transaction list, no paging listener is added and the grid gets no data source.
		if(manualReconcile.getTransactions() != null){
			paging.addEventListener("onPaging", new StaticDataPagingEventListener<Map<String, Object>>(gridSearchResult, paging, manualReconcile.getTransactions()));
		}

		transactionDate.setValue(FormatterUtil.stringFrom(manualReconcile.getTransactionDate()));
		productCategory.setValue(ManualReconcileUiUtils.getLookupLabel(manualReconcile.getProductCategory()));
		custody.setValue(manualReconcile.getCustodyName());
		issuer.setValue(manualReconcile.getIssuerName());
		productName.setValue(manualReconcile.getProductName());
		transactionType.setValue(ManualReconcileUiUtils.getLookupLabel(manualReconcile.getTransactionType()));
	}

	@Override
	public String[][] getMeta(Map<String, Object> transaction) {
		// Called per transaction, so each row is laid out by the TRANSACTION_TYPE value in its own
		// map.
		return getMeta((String) transaction.get("TRANSACTION_TYPE"));
	}

	/**
	 * Exact, case-sensitive match; for example "DISBURSEMENT" gives UT_REDEMPTION_META, while a
	 * null or unknown value gives null.
	 */
	public String[][] getMeta(String transactionType) {
		if ("BUY".equals(transactionType)) {
			return FI_BUY_META;
		} else if ("SELL".equals(transactionType)) {
			return FI_SELL_META;
		} else if ("COUPON".equals(transactionType)) {
			return FI_COUPON_PAYMENT_META;
		} else if ("MATURITY".equals(transactionType)) {
			return FI_MATURITY_META;
		} else if ("SUBSCRIPTION".equals(transactionType)) {
			return UT_SUBSCRIPTION_META;
		} else if ("REDEMPTION".equals(transactionType) || "REDEEMED_DIVIDEND".equals(transactionType) || "DISBURSEMENT".equals(transactionType)) {
			return UT_REDEMPTION_META;
		} else if ("SWITCHING".equals(transactionType)) {
			return UT_SWITCHING_META;
		}

		return null;
	}

	public void onClick$btnBack(Event e) {
		// Leaves this confirmation and shows the detail window again.
		backTo(winManualReconcileApprovalDetail, winManualReconcileApprovalConfirmation);
	}

	public void onClick$btnConfirm(Event e) {
		Map<String, Object> map = new HashMap<String, Object>();
		// The "action" argument must be non-null; a value other than approve or reject leaves the
		// map without an action, and confirmDialogDoYes then returns without doing anything.
		if (arg.get("action").equals("approve")) {
			map.put("action", "approve");
		} else if (arg.get("action").equals("reject")) {
			map.put("action", "reject");
		}

		// The same confirmation text is shown for both approve and reject.
		showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"), map);
	}

	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {
		ManualReconcileEngine manualReconcileEngine = ContextHelper.getApplicationContext()
				.getBean("ManualReconcileEngine", ManualReconcileEngine.class);

		AVMApplicationData avmApplicationData = (AVMApplicationData) arg.get("AVM_APPLICATION_DATA");
		String action = (String) args.get("action");
		String notificationTitle;
		String notificationMessage;
		ReturnCode returnCode;
		if ("approve".equals(action)) {
			notificationTitle = "lbl.order.manualreconcile.manualreconcileapproved.notification.title";
			notificationMessage = "lbl.order.manualreconcile.manualreconcileapproved.notification.message";

			try {
				// Any exception becomes ERROR_MANAGER, so the failure appears as a message on this
				// page instead of escaping the handler.
				returnCode = manualReconcileEngine.approve(avmApplicationData);
			} catch (Exception e) {
				returnCode = ReturnCode.ERROR_MANAGER;
			}
		} else if ("reject".equals(action)) {
			try {
				// A missing rejectionNotes argument throws inside the try and is reported as
				// ERROR_MANAGER.
				returnCode = manualReconcileEngine.reject(avmApplicationData, arg.get("rejectionNotes").toString());
			} catch (Exception e) {
				returnCode = ReturnCode.ERROR_MANAGER;
			}

			notificationTitle = "lbl.order.manualreconcile.manualreconcilerejected.notification.title";
			notificationMessage = "lbl.order.manualreconcile.manualreconcilerejected.notification.message";
		} else {
			// An unknown action does nothing; no engine call, error or navigation happens.
			return;
		}

		// On error the label is made visible, scrolled into view and filled with the message for
		// the return code, and the window stays open.
		if (returnCode.isError()) {
			errorMessage.setVisible(true);
			Clients.scrollIntoView(errorMessage);
			errorMessage.setValue(MessageHelper.getMessage(returnCode));
		} else {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", CommonFns.getLabel(notificationTitle));
			map.put("Notification", CommonFns.getLabel(notificationMessage));

			// Success replaces this window with the notification page, passing the resolved title
			// and message.
			navigateTo(ResourceHelper.getOrderResource("zul.manualReconcileNotification"), map, winManualReconcileApprovalConfirmation);
		}
	}
}
