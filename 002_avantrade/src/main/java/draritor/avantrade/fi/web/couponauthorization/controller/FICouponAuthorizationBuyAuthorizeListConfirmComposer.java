/*
 * Lists the coupon transactions passed in the "transactionList" argument, shows footer totals, and
 * submits them together for coupon settlement. doAfterCompose registers the window with its parent
 * and calls show, which resets the row counter, sums the totals and binds the grid model. The row
 * renderer then numbers each row through the shared number field. Confirm stamps every
 * transaction, wraps them in one Order and submits it. Success navigates to the common notify
 * page, and an error code or exception is shown in errCommonError.
 */
package draritor.avantrade.fi.web.couponauthorization.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowFIAuthorizeAndSettle;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.domain.Order;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.domain.Transaction;
import draritor.avantrade.fi.model.engine.FIReferenceLookupEngine;
import draritor.avantrade.fi.model.engine.SettlementEngine;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ProcessStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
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
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class FICouponAuthorizationBuyAuthorizeListConfirmComposer extends CommonGridComposer {
	private static final long serialVersionUID = 1891332408291498173L;
	private static final Logger log = LogManager.getLogger(FICouponAuthorizationBuyAuthorizeListConfirmComposer.class);
	// Footer
	private Label lblTotalFaceValueSettlement;
	private Label lblTotalCouponAmount;
	/**
	 * Running totals rebuilt by show on each call. They stay null when the list is empty.
	 */
	private BigDecimal totalFaceValue;
	private BigDecimal totalCouponAmount;

	private Label errCommonError;

	private Window winFICouponAuthorizationListConfirm;
	private AbstractMainWindowFIAuthorizeAndSettle parent;
    /**
     * Row counter shared with the renderer. show resets it to zero, and each rendered row
     * pre-increments it, giving numbers 1, 2, 3 and so on.
     */
    private int number;
	

	private final NumberFormat numberFormatDecimal = new DecimalFormat(
			ResourceHelper.getFiResource("format.decimal.nom"));

	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The cast requires an AbstractMainWindowFIAuthorizeAndSettle parent. The window becomes
		// the parent's confirm window.
		parent = (AbstractMainWindowFIAuthorizeAndSettle) winFICouponAuthorizationListConfirm.getParent();
		parent.setWinConfirm(winFICouponAuthorizationListConfirm);

		show();
	}

	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 8466278466151575336L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Transaction) data);
			}

			private void renderDataRow(Row row, Transaction transaction) {
				new Label(++number + "").setParent(row);
				new Label(transaction.getContractNo()).setParent(row);
				// Customer and product are looked up again for every rendered row, through the
				// helpers below.
				Customer customer = getCustomerById(transaction.getCustomerId());
				new Label(customer.getCifBank()).setParent(row);
				new Label(customer.getCustomerName()).setParent(row);
				Product product = getProductById(transaction.getProductId());
				new Label(product.getProductName()).setParent(row);
				new Label(numberFormatDecimal.format(transaction.getFaceValue())).setParent(row);
				// The settlement amount appears only when a coupon tax is set. Otherwise an empty
				// label still fills the cell so the columns stay aligned.
				if (transaction.getCouponTax() != null){
					new Label(numberFormatDecimal.format(transaction.getSettlementAmount())).setParent(row);
				}else{
					new Label().setParent(row);
				}

			}

		};
	}
	
	/**
	 * Lookup failures are logged with their message and yield null.
	 */
	private Customer getCustomerById(UUID customerId) {
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("FIReferenceLookupEngine");
		Customer customer = null;
		try {
			customer = fiReferenceLookupEngine.getCustomerById(customerId);
		} catch (DraritorException e) {
			log.error(e.getMessage(), e);
		}
		return customer;
	}

	private Product getProductById(UUID productId) {
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("FIReferenceLookupEngine");
		Product product = null;
		try {
			product = fiReferenceLookupEngine.getProductById(productId);
		} catch (DraritorException e) {
			log.error(e.getMessage(), e);
		}
		return product;
	}


	private void show() {
        // Resetting before the model is bound makes numbering restart at 1 each time the grid is
        // rebuilt.
        number = 0;
		modelList = new ListModelList();
		List<Transaction> transactionList = getTransactionList();
		// A null or empty list leaves the totals, labels and grid model untouched.
		if (transactionList != null && transactionList.size() > 0) {
			totalFaceValue = BigDecimal.ZERO;
			totalCouponAmount = BigDecimal.ZERO;
			for (Transaction transaction : transactionList) {
				totalFaceValue = totalFaceValue.add(transaction.getFaceValue());
				// The coupon total adds settlement amounts. For example, face values 1,000 and
				// 2,000 with settlement amounts 50 and 100 give footer totals of 3,000 and 150.
				totalCouponAmount = totalCouponAmount.add(transaction.getSettlementAmount());
			}

			lblTotalFaceValueSettlement.setValue(numberFormatDecimal.format(totalFaceValue));
			lblTotalCouponAmount.setValue(numberFormatDecimal.format(totalCouponAmount));
			modelList.addAll(transactionList);
			gridResult.setModel(modelList);
		}
	}

	private List<Transaction> getTransactionList() {
		@SuppressWarnings("unchecked")
		List<Transaction> transactionList = (List<Transaction>) arg.get("transactionList");
		return transactionList;
	}

	public void onClick$btnConfirm(Event e) {
		SettlementEngine settlementEngine = (SettlementEngine) ContextHelper.getApplicationContext()
				.getBean("FISettlementEngine");
		errCommonError.setVisible(false);
		Order order = new Order();
		List<Transaction> transactions = getTransactionList();
		order.setTransactions(new ArrayList<Transaction>());
		for (Transaction transaction : transactions) {
			// Each transaction gets its own random batch id and the PENDING_SETTLEMENT status
			// before submission. This changes the objects inside the argument list.
			transaction.setBatchId(UUID.randomUUID());
			transaction.setProcessStatus(ProcessStatus.PENDING_SETTLEMENT.getCode());

			order.getTransactions().add(transaction);
		}
		Map<String, Object> args = new HashMap<>();
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.fi.couponauthorization.notify"));
		// The notify page also receives the composer class name, read from the FI resources.
		args.put("composer", ResourceHelper.getFiResource("class.FICouponAuthorizationBuyComposer"));

		try {
			// All transactions go in one submitSettlement call with the
			// CREATE_FI_COUPON_SETTLEMENT type and the coupon settlement module.
			ReturnCode result = settlementEngine.submitSettlement(TransactionType.CREATE_FI_COUPON_SETTLEMENT, order,
					Module.FI_COUPON_SETTLEMENT);
			if (!result.isError()) {
				args.put("Notification", MessageHelper.getMessage(result));
				navigateTo(ResourceHelper.getFiResource("zul.commonNotify"), args,
						winFICouponAuthorizationListConfirm);
			} else {
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(MessageHelper.getMessage(result));
			}
		} catch (DraritorException je) {
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			errCommonError.setValue(MessageHelper.getMessage(je.getCode(), new Object[0]));
		}
	}

	public void onClick$btnBack() {
		log.debug("onClick$btnBack");
		// Back returns to the parent window itself rather than to the detail window.
		backTo(parent.getWinParent(), winFICouponAuthorizationListConfirm);
	}
}
