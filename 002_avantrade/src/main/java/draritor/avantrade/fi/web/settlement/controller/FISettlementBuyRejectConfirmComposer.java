/*
 * Confirmation step for rejecting a batch of buy settlements. On compose it registers with its
 * parent window and shows the transactions passed as "trxList" in the grid, with face value and
 * settlement amount totals. Confirm marks each transaction as a buy pending cancellation, wraps
 * them in an Order and submits it to the settlement engine. The result either moves to the
 * notification page or shows an inline error. show and doReject read the same arg list, so the
 * rows displayed are the rows submitted.
 */
package draritor.avantrade.fi.web.settlement.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowFIAuthorizeAndSettle;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.constant.BondsConstant;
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

public class FISettlementBuyRejectConfirmComposer extends CommonGridComposer {
	private static final long serialVersionUID = 1891332408291498173L;
	private static Logger log = LogManager
			.getLogger(FISettlementBuyRejectConfirmComposer.class);

	private Window winFISettlementConfirm;
	/**
	 * Row counter for the renderer; it is pre-incremented, so the first row shows 1, and it is not
	 * reset in this class.
	 */
	private int index;
	private AbstractMainWindowFIAuthorizeAndSettle parent;

	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	private static final String PERCENT_FORMAT_PROPERTIES = "format.decimal.percent";
	private final NumberFormat numberFormatDecimal = new DecimalFormat(
			ResourceHelper.getFiResource(NOMINAL_FORMAT_PROPERTIES));
	private final NumberFormat numberFormatPercentage = new DecimalFormat(
			ResourceHelper.getFiResource(PERCENT_FORMAT_PROPERTIES));

	private Label errCommonError;

	private Label lblTotalFaceValue;
	private Label lblTotalProceed;



	/**
	 * Both totals start at zero and are added to in show, so calling show a second time would
	 * double them.
	 */
	private BigDecimal totalTotalProceed = BigDecimal.ZERO;
	private BigDecimal totalFaceValueSettlement = BigDecimal.ZERO;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		parent = (AbstractMainWindowFIAuthorizeAndSettle) winFISettlementConfirm
				.getParent();
		parent.setWinConfirm(winFISettlementConfirm);

		log.debug("doAfterCompose");

		show();
	}

	@Override
	protected SerializableRowRenderer createGridRowRenderer() {

		// Called once per model item; each row looks up its customer and product separately.
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 4419132812751845381L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Transaction) data);
			}

			private void renderDataRow(Row row, Transaction transaction)
					throws DraritorException {

				// Customer and product are used without null checks, so every transaction must
				// reference existing records.
				Customer customer = getCustomerById(transaction.getCustomerId());
				Product product = getProductById(transaction.getProductId());

				// The prefix increment numbers the rows from 1 in render order.
				new Label(++index + "").setParent(row);
				new Label(transaction.getContractNo()).setParent(row);
				new Label(customer.getCifBank()).setParent(row);
				new Label(customer.getCustomerName()).setParent(row);
				new Label(product.getProductName()).setParent(row);
				// The price is stored as a fraction and shown as a percentage.
				new Label(numberFormatPercentage.format(transaction
						.getFinalPrice().multiply(BondsConstant.ONE_HUNDREDS)))
						.setParent(row);
				new Label(numberFormatDecimal.format(transaction.getFaceValue()))
						.setParent(row);
				new Label(numberFormatDecimal.format(transaction
						.getSettlementAmount())).setParent(row);
			}
		};
	}

	private void show() {

		// A fresh model replaces any earlier one before the grid is bound.
		modelList = new ListModelList();

		@SuppressWarnings("unchecked")
		List<Transaction> trxList = (List<Transaction>) arg.get("trxList");
		log.debug("trxList : " + trxList);

		// A null or empty list leaves the grid empty and both totals at zero, which are still
		// formatted into the labels.
		if (trxList != null && trxList.size() > 0) {
			modelList.addAll(trxList);
			for (Transaction transaction : trxList) {
				
				// For example, face values of 100,000,000 and 50,000,000 give a total of
				// 150,000,000; settlement amounts are summed the same way.
				totalFaceValueSettlement = totalFaceValueSettlement.add(transaction.getFaceValue());
				totalTotalProceed = totalTotalProceed.add(transaction.getSettlementAmount());
			}
		}

		lblTotalFaceValue
				.setValue(numberFormatDecimal.format(totalFaceValueSettlement));
		lblTotalProceed.setValue(numberFormatDecimal.format(totalTotalProceed));
		gridResult.setModel(modelList);
	}

	private ReturnCode doReject() throws DraritorException {

		// This value is returned unchanged when the list is null or empty, so the engine is called
		// only when there is something to reject.
		ReturnCode returnCode = ReturnCode.TRANSACTION_FAILED_CANCELLED;

		@SuppressWarnings("unchecked")
		List<Transaction> trxList = ((List<Transaction>) arg.get("trxList"));

		if (trxList != null && trxList.size() > 0) {

			SettlementEngine settlementEngine = (SettlementEngine) ContextHelper
					.getApplicationContext().getBean("FISettlementEngine");

			for (Transaction transaction : trxList) {
				// randomUUID is called inside the loop, so each transaction gets its own batch id.
				transaction.setBatchId(UUID.randomUUID());
				// These setters change the same transaction objects that the grid model holds.
				transaction.setTrxType(TrxType.BUY.getCode());
				transaction.setProcessStatus(ProcessStatus.PENDING_CANCELLATION
						.getCode());
			}

			Order order = new Order();
			order.setTransactions(trxList);

			// The reject transaction type and the buy settlement module are passed with the order,
			// and the engine's return code decides what the confirm handler shows.
			returnCode = settlementEngine.submitSettlement(
					TransactionType.CREATE_FI_BUY_REJECT_SETTLEMENT, order,
					Module.FI_BUY_SETTLEMENT);
		}

		return returnCode;
	}

	/**
	 * Any earlier error is hidden first. A non-error result navigates to the common notification
	 * page, whose args point back to the create zul and settlement composer. An error code, or a
	 * DraritorException, keeps the user here with the message shown.
	 */
	public void onClick$btnConfirm(Event e) {
		errCommonError.setVisible(false);

		// The args point the notification page back at the create zul and the buy settlement
		// composer.
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("zul", parent.getCreateZul());
		args.put("composer", ResourceHelper.getFiResource("class.FISettlementBuyComposer"));
		args.put("title", CommonFns.getLabel("lbl.fi.settlement.notify"));

		try {
			ReturnCode result = doReject();
			// Only a non-error code navigates away; an error code keeps the user here with the
			// message for that code.
			if (!result.isError()) {
				args.put("Notification", MessageHelper.getMessage(result));
				navigateTo(ResourceHelper.getFiResource("zul.commonNotify"),
						args, winFISettlementConfirm);
			} else {
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(MessageHelper.getMessage(result));
			}

		} catch (DraritorException je) {
			// An exception shows a fixed failure label instead of a code-specific message.
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			errCommonError.setValue(CommonFns.getLabel("lbl.fi.settlement.settle.failnotify"));
		}
	}

	/**
	 * Goes back to the parent's own parent window, not to a summary window.
	 */
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinParent(), winFISettlementConfirm);
	}

	/**
	 * Resolves the lookup engine by bean name on every call, so each rendered row triggers two
	 * bean lookups.
	 */
	private Customer getCustomerById(UUID customerId) throws DraritorException {
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("FIReferenceLookupEngine");

		return fiReferenceLookupEngine.getCustomerById(customerId);
	}

	private Product getProductById(UUID productId) throws DraritorException {
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("FIReferenceLookupEngine");

		return fiReferenceLookupEngine.getProductById(productId);
	}
}
