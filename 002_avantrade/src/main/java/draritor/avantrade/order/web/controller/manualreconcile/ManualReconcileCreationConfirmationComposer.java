/*
 * Shows a read-only summary of the ManualReconcile passed from the creation page and submits it on
 * confirm. doAfterCompose takes the object from the MANUAL_RECONCILE argument, registers this
 * window as the parent's confirm window, and renders the transactions with the same renderer and
 * paging listener types as the creation page, plus labels for date, issuer, product and type. Back
 * returns to the creation window; confirm calls ManualReconcileEngine.submit and then either shows
 * the error message or moves on to the notification page.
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

public class ManualReconcileCreationConfirmationComposer extends CommonComposer
		implements TransactionGridHolder {
	private static final long serialVersionUID = 7995415378157576598L;

	/**
	 * Column rows in the same form as on the creation page: a label key, a transaction map key and
	 * a cell kind.
	 */
	private static final String[][] FI_BUY_META = new String[][] {
		{"lbl.order.manualreconcile.contractnobookingno", "CONTRACT_NO_BOOKING_NO", "LABEL_TEXT"},
		{"lbl.order.manualreconcile.investmentaccount", "INVESTMENT_ACCOUNT", "LABEL_TEXT"},
		{"lbl.order.manualreconcile.currency", "CURRENCY", "LABEL_TEXT"},
		{"lbl.order.manualreconcile.accruedinterest", "ACCRUED_INTEREST", "LABEL_DECIMAL"},
		{"lbl.order.manualreconcile.principal", "PRINCIPAL", "LABEL_DECIMAL"},
	};
	private static final String[][] FI_SELL_META = new String[][] {
		{"lbl.order.manualreconcile.contractnobookingno", "CONTRACT_NO_BOOKING_NO", "LABEL_TEXT"},
		{"lbl.order.manualreconcile.investmentaccount", "INVESTMENT_ACCOUNT", "LABEL_TEXT"},
		{"lbl.order.manualreconcile.currency", "CURRENCY", "LABEL_TEXT"},
		{"lbl.order.manualreconcile.accruedinterest", "ACCRUED_INTEREST", "LABEL_DECIMAL"},
		{"lbl.order.manualreconcile.principal", "PRINCIPAL", "LABEL_DECIMAL"},
	};
	private static final String[][] FI_COUPON_PAYMENT_META = new String[][] {
		{"lbl.order.manualreconcile.contractnobookingno", "CONTRACT_NO_BOOKING_NO", "LABEL_TEXT"},
		{"lbl.order.manualreconcile.investmentaccount", "INVESTMENT_ACCOUNT", "LABEL_TEXT"},
		{"lbl.order.manualreconcile.currency", "CURRENCY", "LABEL_TEXT"},
		{"lbl.order.manualreconcile.accruedinterest", "ACCRUED_INTEREST", "LABEL_DECIMAL"},
	};
	private static final String[][] FI_MATURITY_META = new String[][] {
		{"lbl.order.manualreconcile.contractnobookingno", "CONTRACT_NO_BOOKING_NO", "LABEL_TEXT"},
		{"lbl.order.manualreconcile.investmentaccount", "INVESTMENT_ACCOUNT", "LABEL_TEXT"},
		{"lbl.order.manualreconcile.currency", "CURRENCY", "LABEL_TEXT"},
		{"lbl.order.manualreconcile.principal", "PRINCIPAL", "LABEL_DECIMAL"},
	};
	/**
	 * Every amount column here is LABEL_DECIMAL, whereas the creation layouts mark amount, and in
	 * most layouts fee, as INPUT_DECIMAL.
	 */
	private static final String[][] UT_SUBSCRIPTION_META = new String[][] {
		{"lbl.order.manualreconcile.transactionno", "TRANSACTION_NO", "LABEL_TEXT"},
		{"lbl.order.manualreconcile.investmentaccount", "INVESTMENT_ACCOUNT", "LABEL_TEXT"},
		{"lbl.order.manualreconcile.currency", "CURRENCY", "LABEL_TEXT"},
		{"lbl.order.manualreconcile.amount", "AMOUNT", "LABEL_DECIMAL"},
		{"lbl.order.manualreconcile.unit", "UNIT", "LABEL_DECIMAL"},
		{"lbl.order.manualreconcile.feeamount", "FEE_AMOUNT", "LABEL_DECIMAL"},
	};
	private static final String[][] UT_REDEMPTION_META = new String[][] {
		{"lbl.order.manualreconcile.transactionno", "TRANSACTION_NO", "LABEL_TEXT"},
		{"lbl.order.manualreconcile.investmentaccount", "INVESTMENT_ACCOUNT", "LABEL_TEXT"},
		{"lbl.order.manualreconcile.currency", "CURRENCY", "LABEL_TEXT"},
		{"lbl.order.manualreconcile.amount", "AMOUNT", "LABEL_DECIMAL"},
		{"lbl.order.manualreconcile.unit", "UNIT", "LABEL_DECIMAL"},
		{"lbl.order.manualreconcile.feeamount", "FEE_AMOUNT", "LABEL_DECIMAL"},
	};
	private static final String[][] UT_SWITCHING_META = new String[][] {
		{"lbl.order.manualreconcile.transactionno", "TRANSACTION_NO", "LABEL_TEXT"},
		{"lbl.order.manualreconcile.investmentaccount", "INVESTMENT_ACCOUNT", "LABEL_TEXT"},
		{"lbl.order.manualreconcile.currency", "CURRENCY", "LABEL_TEXT"},
		{"lbl.order.manualreconcile.amount", "AMOUNT", "LABEL_DECIMAL"},
		{"lbl.order.manualreconcile.unit", "UNIT", "LABEL_DECIMAL"},
		{"lbl.order.manualreconcile.feeamount", "FEE_AMOUNT", "LABEL_DECIMAL"},
	};
	
	private AbstractMainWindowSearch parent;
	private Window winManualReconcileCreation;
	private Window winManualReconcileCreationConfirmation;
	private Label errorMessage;
	private Label transactionDate;
	private Label issuer;
	private Label productName;
	private Label transactionType;
	
	protected Div divSearchResult;

	private Grid gridSearchResult;
	private Paging paging;
	/**
	 * Set once from the navigation argument and passed unchanged to submit.
	 */
	private ManualReconcile manualReconcile;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		// Precondition: the caller must pass a ManualReconcile under MANUAL_RECONCILE; without it
		// the getTransactionType call below throws NullPointerException.
		manualReconcile = (ManualReconcile)arg.get("MANUAL_RECONCILE");
		parent = (AbstractMainWindowSearch)winManualReconcileCreationConfirmation.getParent();
		parent.setWinConfirm(winManualReconcileCreationConfirmation);
		// One header for the whole grid comes from the type chosen on the creation page, and rows
		// use getMeta(Map), which here maps back to the same lookup by type.
		ManualReconcileUiUtils.renderGridHeader(gridSearchResult, getMeta(manualReconcile.getTransactionType()));
		gridSearchResult.setRowRenderer(new TransactionRowRenderer(this));
		paging.setDetailed(true);
		paging.setPageSize(ManualReconcileUiUtils.getPageSize());
		// The listener gets the transaction list when it is created, whereas the creation page
		// supplies data after each search.
		paging.addEventListener("onPaging", new StaticDataPagingEventListener<Map<String, Object>>(gridSearchResult, paging, manualReconcile.getTransactions()));
		transactionDate.setValue(FormatterUtil.stringFrom(manualReconcile.getTransactionDate()));
		issuer.setValue(manualReconcile.getIssuerName());
		productName.setValue(manualReconcile.getProductName());
		// The type is shown by its lookup label rather than as the raw type string.
		transactionType.setValue(ManualReconcileUiUtils.getLookupLabel(manualReconcile.getTransactionType()));
	}
	
	/**
	 * One meta per transaction type: BUY, SELL, COUPON and MATURITY are fixed income, the others
	 * unit trust. Redemption type and switching direction do not change the columns here.
	 */
	@Override
	public String[][] getMeta(Map<String, Object> transaction) {
		return getMeta((String)transaction.get("TRANSACTION_TYPE"));
	}
	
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
		} else  if ("REDEMPTION".equals(transactionType) || "REDEEMED_DIVIDEND".equals(transactionType) || "DISBURSEMENT".equals(transactionType)) {
			return UT_REDEMPTION_META;
		} else if ("SWITCHING".equals(transactionType)) {
			return UT_SWITCHING_META;
		}
		
		return null;		
	}
	
	public void onClick$btnBack(Event e) {
		backTo(winManualReconcileCreation, winManualReconcileCreationConfirmation);
	}
	
	/**
	 * An exception from submit becomes ReturnCode.ERROR_MANAGER, so thrown failures and error
	 * codes take the same path: the message for the code is shown and scrolled into view, and the
	 * user stays on this page. On success the notification page gets a title, a message and the
	 * parent's creation zul under the keys title, Notification and zul.
	 */
	public void onClick$btnConfirm(Event e) {	
		// Looked up from the application context on each click rather than kept in a field.
		ManualReconcileEngine manualReconcileEngine = ContextHelper.getApplicationContext().getBean("ManualReconcileEngine", ManualReconcileEngine.class);		
		ReturnCode returnCode;
		try {
			returnCode = manualReconcileEngine.submit(manualReconcile);
		} catch (Exception e1) {
			returnCode = ReturnCode.ERROR_MANAGER;
		}

		if (returnCode.isError()) {			
			errorMessage.setVisible(true);
			Clients.scrollIntoView(errorMessage);
			errorMessage.setValue(MessageHelper.getMessage(returnCode));
		} else {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", CommonFns.getLabel("lbl.order.manualreconcile.manualreconcilecreatenotification"));
			map.put("Notification", CommonFns.getLabel("lbl.order.manualreconcile.manualreconcilecreatenotification.message"));
			map.put("zul", parent.getCreateZul());
			navigateTo(ResourceHelper.getOrderResource("zul.manualReconcileNotification"), map, winManualReconcileCreationConfirmation);
		}
	}

}
