/*
 * Shows a confirmation grid for fixed-income sell settlement and submits it on confirm.
 * doAfterCompose registers this window with its parent main window and calls show. show loads the
 * transactions passed in the "trxList" argument into the grid model and sums their face values and
 * settlement amounts into the two total labels. The row renderer looks up each transaction's
 * customer and product and writes one label per column. Confirming runs doSettle, which stamps
 * every transaction for sell settlement, wraps the list in an Order and submits it to the
 * settlement engine bean, and the return code decides between the notify page and an inline error.
 */
package draritor.avantrade.fi.web.settlement.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowFIAuthorizeAndSettle;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.constant.TrxType;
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

public class FISettlementSellSettleConfirmComposer extends CommonGridComposer {

	private static final long serialVersionUID = 1891332408291498173L;

	private Label errCommonError;

	/**
	 * Running row number for the first column; it is incremented before use, so the first rendered
	 * row shows 1 and the next shows 2.
	 */
	private int index;

	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";

	private static final String PERCENT_FORMAT_PROPERTIES = "format.decimal.percent";

	/**
	 * Patterns come from FI resources and are read when each instance is created. Every instance
	 * has its own formats.
	 */
	private final NumberFormat numberFormatDecimal = new DecimalFormat(ResourceHelper.getFiResource(NOMINAL_FORMAT_PROPERTIES));

	private final NumberFormat numberFormatPercentage = new DecimalFormat(ResourceHelper.getFiResource(PERCENT_FORMAT_PROPERTIES));

	/**
	 * Final prices are multiplied by this for display, so 0.985 becomes 98.5 before the percent
	 * pattern formats it.
	 */
	private static final BigDecimal ONE_HUNDREDS = new BigDecimal(100);

	private static final Logger logger = LogManager.getLogger(FISettlementSellSettleConfirmComposer.class);

	private Window winFISettlementConfirm;

	/**
	 * Set in doAfterCompose from the window's parent; onClick$btnBack uses it to find the window
	 * to return to.
	 */
	private AbstractMainWindowFIAuthorizeAndSettle parent;

	private Label lblTotalFaceValue;

	private Label lblTotalProceed;

	/**
	 * Both totals start at zero and are summed by show, which runs from doAfterCompose.
	 */
	private BigDecimal totalTotalProceed = BigDecimal.ZERO;

	private BigDecimal totalFaceValueSettlement = BigDecimal.ZERO;

	@Override
	public void doAfterCompose(Component comp) throws Exception {

		super.doAfterCompose(comp);

		// The confirm window must sit inside an AbstractMainWindowFIAuthorizeAndSettle, or this
		// cast throws ClassCastException before show runs.
		parent = (AbstractMainWindowFIAuthorizeAndSettle)winFISettlementConfirm.getParent();
		parent.setWinConfirm(winFISettlementConfirm);
		show();
	}

	@Override
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 751503291178827105L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Transaction)data);
			}

			private void renderDataRow(Row row, Transaction transaction) throws DraritorException {

				// Each row fetches the lookup engine bean twice, once for the customer and once
				// for the product.
				Customer customer = getCustomerById(transaction.getCustomerId());
				Product product = getProductById(transaction.getProductId());

				new Label(++index + "").setParent(row);
				new Label(transaction.getContractNo()).setParent(row);

				new Label(customer.getCifBank()).setParent(row);
				new Label(customer.getCustomerName()).setParent(row);

				new Label(product.getProductName()).setParent(row);

				// A final price of 0.985 is shown as 98.5 under the percent pattern, while face
				// value and settlement amount use the nominal pattern.
				new Label(numberFormatPercentage.format(transaction.getFinalPrice().multiply(ONE_HUNDREDS))).setParent(row);

				new Label(numberFormatDecimal.format(transaction.getFaceValue())).setParent(row);
				new Label(numberFormatDecimal.format(transaction.getSettlementAmount())).setParent(row);
			}
		};
	}

	@SuppressWarnings("unchecked")
	private void show() {
		modelList = new ListModelList();

		List<Transaction> trxList = (List<Transaction>)arg.get("trxList");

		// A null or empty list leaves the grid empty and both totals at zero, which the labels
		// still show in nominal format.
		if (trxList != null && trxList.size() > 0) {

			modelList.addAll(trxList);

			for (Transaction transaction : trxList) {
				// For face values of 1,000,000 and 500,000, the total face label shows 1,500,000
				// in the nominal pattern.
				this.totalFaceValueSettlement	= this.totalFaceValueSettlement.add(transaction.getFaceValue());
				this.totalTotalProceed = this.totalTotalProceed.add(transaction.getSettlementAmount());
			}
		}

		lblTotalFaceValue.setValue(numberFormatDecimal.format(totalFaceValueSettlement));
		lblTotalProceed.setValue(numberFormatDecimal.format(totalTotalProceed));

		gridResult.setModel(modelList);
	}

	@SuppressWarnings("unchecked")
	private ReturnCode doSettle() throws DraritorException {
		SettlementEngine settlementEngine = (SettlementEngine)ContextHelper.getApplicationContext().getBean("FISettlementEngine");

		// This is the same list whose transactions fill the grid, so the setters below change
		// those objects in place before submission.
		List<Transaction> trxList = (List<Transaction>)arg.get("trxList");
		for (Transaction transaction : trxList) {
			// Every transaction gets its own random batch id, so no id is shared across the list.
			transaction.setBatchId(UUID.randomUUID());
			transaction.setTrxType(TrxType.SELL.getCode());
			transaction.setProcessStatus(ProcessStatus.PENDING_SETTLEMENT.getCode());
		}

		Order order = new Order();
		order.setTransactions(trxList);

		// The engine's ReturnCode is passed back unchanged, and onClick$btnConfirm checks isError
		// on it.
		ReturnCode returnCode =
			settlementEngine.submitSettlement(TransactionType.CREATE_FI_SELL_SETTLEMENT, order, Module.FI_SELL_SETTLEMENT);

		return returnCode;
	}

	/**
	 * The notify arguments are prepared before settling so a success can navigate straight to the
	 * common notify page. An error result and a DraritorException show the same failure label.
	 */
	public void onClick$btnConfirm(Event e) {
		Map<String, Object> args = new HashMap<>();

		args.put("zul", ResourceHelper.getFiResource("zul.fiSettlement"));
		args.put("title", CommonFns.getLabel("lbl.fi.settlement.notify"));
		args.put("composer" , ResourceHelper.getFiResource("class.FISettlementSellComposer"));

		try {
			ReturnCode result = doSettle();
			logger.info("result : " + result);
			// On success the message for the return code becomes the notification text, and the
			// notify page also receives the settlement zul, title and composer set above.
			if (!result.isError()) {
				args.put("Notification", MessageHelper.getMessage(result));
				navigateTo(ResourceHelper.getFiResource("zul.commonNotify"), args, winFISettlementConfirm);
			} else {
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(CommonFns.getLabel("lbl.fi.settlement.settle.failnotify"));
			}
		} catch (DraritorException je) {
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			errCommonError.setValue(CommonFns.getLabel("lbl.fi.settlement.settle.failnotify"));
		}
	}

	public void onClick$btnBack(Event e) {
		// Goes back to the window that the parent main window reports as its own parent.
		backTo(parent.getWinParent(), winFISettlementConfirm);
	}

	/**
	 * Both lookup helpers fetch the FIReferenceLookupEngine bean from the application context on
	 * every call and let its DraritorException propagate.
	 */
	private Customer getCustomerById(UUID customerId) throws DraritorException {
		FIReferenceLookupEngine fiReferenceLookupEngine =
			(FIReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("FIReferenceLookupEngine");

		return fiReferenceLookupEngine.getCustomerById(customerId);
	}

	private Product getProductById(UUID productId) throws DraritorException {
		FIReferenceLookupEngine fiReferenceLookupEngine =
			(FIReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("FIReferenceLookupEngine");

		return fiReferenceLookupEngine.getProductById(productId);
	}
}
