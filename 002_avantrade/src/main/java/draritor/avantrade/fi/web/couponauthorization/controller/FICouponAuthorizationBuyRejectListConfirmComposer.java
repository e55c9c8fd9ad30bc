/*
 * Lists several coupon transactions, passed in under "transactionList", in a grid with face value
 * and settlement totals, and submits all of them as one reject settlement. Setup registers the
 * window as the parent's confirm window and calls show(), which resets the row counter, sums the
 * totals and sets the grid model. The row renderer numbers rows through the shared counter and
 * looks up the customer and product for each row. Confirm changes every listed transaction in
 * place, sends them in a single Order and then either navigates to the common notification page or
 * shows the error.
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

@SuppressWarnings("serial")
public class FICouponAuthorizationBuyRejectListConfirmComposer extends CommonGridComposer {
	private static final long serialVersionUID = 1891332408291498173L;

	private static Logger log = LogManager.getLogger(FICouponAuthorizationBuyRejectListConfirmComposer.class);

	private Label lblTotalFaceValueSettlement;
	private Label lblTotalCouponAmount;

	/**
	 * Both totals are set only when the list has at least one transaction. Otherwise the total
	 * labels are left as they are.
	 */
	private BigDecimal totalFaceValue;
	private BigDecimal totalCouponAmount;
	
	private Label errCommonError;
	
	private Window winFICouponAuthorizationListConfirm;
	private AbstractMainWindowFIAuthorizeAndSettle parent;

	/**
	 * Row counter shared with the renderer. show() sets it to 0 and each rendered row increments
	 * it.
	 */
	private int number;
	
	private final NumberFormat numberFormatDecimal = new DecimalFormat(ResourceHelper.getFiResource("format.decimal.nom"));
	
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowFIAuthorizeAndSettle) winFICouponAuthorizationListConfirm.getParent();
		parent.setWinConfirm(winFICouponAuthorizationListConfirm);
		show();
	}

	@Override
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -6626847400534918549L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Transaction) data);
			}

			private void renderDataRow(Row row, Transaction transaction) {
				// The pre-increment makes the first rendered row show 1. Three transactions render
				// as 1, 2 and 3.
				new Label(++number + "").setParent(row);
				new Label(transaction.getContractNo()).setParent(row);
				// The customer and product are looked up through the engine once for every row
				// rendered.
				Customer customer = getCustomerById(transaction.getCustomerId());
				new Label(customer.getCifBank()).setParent(row);
				new Label(customer.getCustomerName()).setParent(row);
				Product product = getProductById(transaction.getProductId());
				new Label(product.getProductName()).setParent(row);
				new Label(numberFormatDecimal.format(transaction.getFaceValue())).setParent(row);				
				// Without a coupon tax, an empty label still fills the last cell so the row keeps
				// the same column count as the others.
				if (transaction.getCouponTax() != null) {										
					new Label(numberFormatDecimal.format(transaction.getSettlementAmount())).setParent(row);
				} else {
					new Label().setParent(row);
				}								
			}
		};
	}

	/**
	 * Lookup errors are logged and turned into a null customer.
	 */
	private Customer getCustomerById(UUID customerId) {
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("FIReferenceLookupEngine");
		Customer customer = null;
		try {
			customer = fiReferenceLookupEngine.getCustomerById(customerId);
		} catch (DraritorException e) {
			log.error(e);
		}
		return customer;
	}

	private Product getProductById(UUID productId) {
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("FIReferenceLookupEngine");
		Product product = null;
		try {
			product = fiReferenceLookupEngine.getProductById(productId);
		} catch (DraritorException e) {
			log.error(e);
		}
		return product;
	}

	/**
	 * Example: face values 1000 and 2500 with settlement amounts 30 and 75 give totals of 3500 and
	 * 105. The coupon total label shows this settlement-amount sum.
	 */
	private void show() {
		number = 0;
		modelList = new ListModelList();
		List<Transaction> transactionList = getTransactionList();
		if (transactionList != null && transactionList.size() > 0) {
			totalFaceValue = BigDecimal.ZERO;
			totalCouponAmount = BigDecimal.ZERO;
			for (Transaction transaction : transactionList) {
				totalFaceValue =  totalFaceValue.add(transaction.getFaceValue());				
				totalCouponAmount = totalCouponAmount.add(transaction.getSettlementAmount());
			}
			lblTotalFaceValueSettlement.setValue(numberFormatDecimal.format(totalFaceValue));
			lblTotalCouponAmount.setValue(numberFormatDecimal.format(totalCouponAmount));		
			modelList.addAll(transactionList);
			// The model is attached only for a non-empty list. A missing or empty argument leaves
			// the grid without this model.
			gridResult.setModel(modelList);
		}		
	}

	@SuppressWarnings("unchecked")
	private List<Transaction> getTransactionList() {
		return (List<Transaction>) arg.get("transactionList");
	}
	
	/**
	 * Every transaction gets its own random batch id and the PENDING_SETTLEMENT status, even
	 * though the Order is submitted as CREATE_FI_COUPON_REJECT_SETTLEMENT.
	 */
	public void onClick$btnConfirm(Event e){
		SettlementEngine settlementEngine = (SettlementEngine) ContextHelper.getApplicationContext().getBean("FISettlementEngine");
		errCommonError.setVisible(false);
		Order order = new Order();
		List<Transaction> transactions = getTransactionList();
		order.setTransactions(new ArrayList<Transaction>());
		for (Transaction transaction : transactions) {
			// The transactions are the same objects held in the argument map, so these changes
			// remain after a failed submit.
			transaction.setBatchId(UUID.randomUUID());		
			transaction.setProcessStatus(ProcessStatus.PENDING_SETTLEMENT.getCode());		
			order.getTransactions().add(transaction);
		}
		// These are the same notification arguments the detail composer builds, so both paths lead
		// to the same page.
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("zul", parent.getCreateZul());				
		args.put("title", CommonFns.getLabel("lbl.fi.couponauthorization.notify"));
		args.put("composer", ResourceHelper.getFiResource("class.FICouponAuthorizationBuyComposer"));
		try {
			ReturnCode result = settlementEngine.submitSettlement(TransactionType.CREATE_FI_COUPON_REJECT_SETTLEMENT, order, Module.FI_COUPON_SETTLEMENT);
			if (!result.isError()) {
				args.put("Notification", MessageHelper.getMessage(result));
				navigateTo(ResourceHelper.getFiResource("zul.commonNotify"), args, winFICouponAuthorizationListConfirm);
			} else {
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(MessageHelper.getMessage(result));
			}
		} catch (DraritorException je) {
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			errCommonError.setValue(MessageHelper.getMessage(je.getCode()));
		}
	}
	
	/**
	 * Back goes to the parent's own parent window, not to the detail window that the single reject
	 * confirm returns to.
	 */
	public void onClick$btnBack() {
		log.debug("onClick$btnBack");
		backTo(parent.getWinParent(), winFICouponAuthorizationListConfirm);
	}
}
