/*
 * Confirms the rejection of settlement for a batch of sell transactions passed in as "trxList". On
 * composition the window registers with its parent; show then loads the list into the grid and
 * totals face value and proceeds. The row renderer looks up each row's customer and product.
 * Confirm calls doReject, which marks every transaction for cancellation and submits them all as
 * one Order to the FI settlement engine. It then either navigates to a notification page or shows
 * an error label. Both show and doReject read the same "trxList" argument.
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

public class FISettlementSellRejectConfirmComposer extends CommonGridComposer {
	private static final long serialVersionUID = 1891332408291498173L;

	private static Logger log = LogManager.getLogger(FISettlementSellRejectConfirmComposer.class);

	/**
	 * Its parent must be an AbstractMainWindowFIAuthorizeAndSettle, which supplies the create
	 * page, the parent window and the confirm window slot.
	 */
	private Window winFISettlementConfirm;
	private AbstractMainWindowFIAuthorizeAndSettle parent;

	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	private static final String PERCENT_FORMAT_PROPERTIES = "format.decimal.percent";

	private final NumberFormat numberFormatDecimal = new DecimalFormat(
			ResourceHelper.getFiResource(NOMINAL_FORMAT_PROPERTIES));

	private final NumberFormat numberFormatPercentage = new DecimalFormat(
			ResourceHelper.getFiResource(PERCENT_FORMAT_PROPERTIES));

	private static final BigDecimal ONE_HUNDREDS = new BigDecimal(100);

	private Label errCommonError;

	/**
	 * Row number counter, incremented before each row is rendered so the first row shows 1;
	 * nothing in this class resets it.
	 */
	private int index;

	private Label lblTotalFaceValue;
	private Label lblTotalProceed;

	/**
	 * Both totals start at zero and are added to only in show.
	 */
	private BigDecimal totalTotalProceed = BigDecimal.ZERO;
	private BigDecimal totalFaceValueSettlement = BigDecimal.ZERO;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		parent=(AbstractMainWindowFIAuthorizeAndSettle)winFISettlementConfirm.getParent();
		parent.setWinConfirm(winFISettlementConfirm);
		
		log.debug("doAfterCompose");
		
		show();
		
	}

	@Override
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -7507722104605376666L;

			
			public void render(Row row, Object data) throws Exception {
				// Each model element is cast to Transaction, the only type show puts into the
				// model.
				renderDataRow(row, (Transaction)data);
			}


			private void renderDataRow(Row row, Transaction transaction) {
				
				// Either lookup returns null if the engine threw; the labels below then
				// dereference it.
				Customer customer = getCustomerById(transaction.getCustomerId());
				Product product = getProductById(transaction.getProductId());

				new Label(++index + "").setParent(row);
				new Label(transaction.getContractNo()).setParent(row);
				new Label(customer.getCifBank()).setParent(row);
				new Label(customer.getCustomerName()).setParent(row);
				new Label(product.getProductName()).setParent(row);
				// Final price is a fraction scaled by 100 for percent display.
				new Label(numberFormatPercentage.format(transaction.getFinalPrice().
						multiply(ONE_HUNDREDS))).setParent(row);
				new Label(numberFormatDecimal.format(transaction.getFaceValue())).setParent(row);
				new Label(numberFormatDecimal.format(transaction.getSettlementAmount())).setParent(row);
			}
		};
	}

	private void show() {
		// A fresh model is built on each call, so the grid shows only the current list.
		modelList = new ListModelList();
		@SuppressWarnings("unchecked")
		List<Transaction> trxList = (List<Transaction>) arg.get("trxList");
		log.debug("trxList : "+trxList);

		// A null or empty list leaves the grid empty and both totals at zero.
		if (trxList != null && trxList.size() > 0) {
			modelList.addAll(trxList);

			for (Transaction transaction : trxList) {
				totalFaceValueSettlement = totalFaceValueSettlement.add(transaction.getFaceValue());
				totalTotalProceed = totalTotalProceed.add(transaction.getSettlementAmount());
			}
		}

		lblTotalFaceValue.setValue(numberFormatDecimal.format(totalFaceValueSettlement));
		lblTotalProceed.setValue(numberFormatDecimal.format(totalTotalProceed));

		gridResult.setModel(modelList);
	}
	
	public ReturnCode doReject() throws DraritorException {
		// Returned unchanged when there is nothing to reject, so no submission is made.
		ReturnCode returnCode = ReturnCode.TRANSACTION_FAILED_CANCELLED;
		@SuppressWarnings("unchecked")
		List<Transaction> trxList = (List<Transaction>) arg.get("trxList");

		if (trxList != null && trxList.size() > 0) {
			
			SettlementEngine settlementEngine = (SettlementEngine) ContextHelper.getApplicationContext()
					.getBean("FISettlementEngine");

			for (Transaction transaction : trxList) {
				// Each transaction gets its own random batch id. The trade type is forced to SELL
				// and the status set to pending cancellation, changing the objects from the
				// argument list in place.
				transaction.setBatchId(UUID.randomUUID());
				transaction.setTrxType(TrxType.SELL.getCode());
				transaction.setProcessStatus(ProcessStatus.PENDING_CANCELLATION.getCode());
			}
			
			// All transactions travel together in a single Order to one submitSettlement call.
			Order order = new Order();
			order.setTransactions(trxList);

			returnCode = settlementEngine.submitSettlement(TransactionType.CREATE_FI_SELL_REJECT_SETTLEMENT,
					order, Module.FI_SELL_SETTLEMENT);
		}

		return returnCode;
	}
	
	public void onClick$btnConfirm(Event e) {
		errCommonError.setVisible(false);
		// These arguments tell the notification page which create page, composer and title to
		// return to; they are used only on success.
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("zul", parent.getCreateZul());
		args.put("composer", ResourceHelper.getFiResource("class.FISettlementSellComposer"));
		args.put("title", CommonFns.getLabel("lbl.fi.settlement.notify"));
		try {

			ReturnCode result = doReject();

			// An error return code shows its mapped message. A thrown DraritorException shows a
			// generic failure label instead.
			if (!result.isError()) {
				args.put("Notification", MessageHelper.getMessage(result));
				navigateTo(ResourceHelper.getFiResource("zul.commonNotify"), args, winFISettlementConfirm);
			} else {
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(MessageHelper.getMessage(result));
			}
		} catch (DraritorException je) {
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			errCommonError.setValue(CommonFns.getLabel("lbl.fi.settlement.settle.failnotify"));
		}
	}
	
	public void onClick$btnBack(Event e) {
		// Goes back to the parent window and leaves this confirm window.
		backTo(parent.getWinParent(), winFISettlementConfirm);
	}
	
	/**
	 * Logs and swallows any lookup exception, returning null. getProductById below follows the
	 * same pattern.
	 */
	private Customer getCustomerById(UUID customerId) {
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("FIReferenceLookupEngine");
		Customer customer = null;
		try {
			customer = fiReferenceLookupEngine.getCustomerById(customerId);
		} catch (Exception e) {
			log.error(e);
		}
		log.debug("customer : "+customer);
		return customer;
	}

	private Product getProductById(UUID productId) {
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("FIReferenceLookupEngine");
		Product product = null;
		try {
			product = fiReferenceLookupEngine.getProductById(productId);
		} catch (Exception e) {
			log.error(e);
		}
		log.debug("product : "+product);
		return product;
	}
}
