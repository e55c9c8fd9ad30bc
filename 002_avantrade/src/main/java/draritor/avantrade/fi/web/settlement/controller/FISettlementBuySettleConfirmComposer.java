/*
 * Shows a confirmation grid of the buy transactions passed in under the "trxList" argument, with
 * totals of face value and settlement amount, and submits them for settlement on confirm.
 * doAfterCompose registers the window with its parent main window and then calls show, which fills
 * the grid model and both totals. The row renderer looks up the customer and product for each
 * transaction as its row is drawn. The confirm handler stamps every transaction in the same list
 * and submits them together as one order. It then either navigates to a notification page or shows
 * the error label.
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

public class FISettlementBuySettleConfirmComposer extends CommonGridComposer {

	private static final long serialVersionUID = 1891332408291498173L;

	/**
	 * Hidden at the start of each confirm; shown with either the engine's message or a generic
	 * failure label.
	 */
	private Label errCommonError;

	/**
	 * Row counter used by the renderer; it starts at 0 and is pre-incremented, so the first
	 * rendered row shows "1".
	 */
	private int index;

	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	private static final String PERCENT_FORMAT_PROPERTIES = "format.decimal.percent";
	/**
	 * These formats are built for each instance from the FI resource patterns. No two
	 * instances share them.
	 */
	private final NumberFormat numberFormatDecimal = new DecimalFormat(
			ResourceHelper.getFiResource(NOMINAL_FORMAT_PROPERTIES));
	private final NumberFormat numberFormatPercentage = new DecimalFormat(
			ResourceHelper.getFiResource(PERCENT_FORMAT_PROPERTIES));
	/**
	 * Turns a fractional price into a percentage before formatting, e.g. 0.985 × 100 = 98.5.
	 */
	private static final BigDecimal ONE_HUNDREDS = new BigDecimal(100);

	private static final Logger logger = LogManager.getLogger(FISettlementBuySettleConfirmComposer.class);

	private Window winFISettlementConfirm;
	private Label lblTotalFaceValue;
	private Label lblTotalProceed;

	/**
	 * Running totals filled by show; they start at zero, so an empty or missing list displays zero
	 * totals.
	 */
	private BigDecimal totalTotalProceed = BigDecimal.ZERO;
	private BigDecimal totalFaceValueSettlement = BigDecimal.ZERO;

	/**
	 * The enclosing main window; it receives this window as its confirm window, and btnBack uses
	 * it to find where to return.
	 */
	private AbstractMainWindowFIAuthorizeAndSettle parent;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// The cast requires the confirm window to sit directly inside an
		// AbstractMainWindowFIAuthorizeAndSettle; any other parent throws ClassCastException.
		parent = (AbstractMainWindowFIAuthorizeAndSettle) winFISettlementConfirm.getParent();
		parent.setWinConfirm(winFISettlementConfirm);

		// Runs after super.doAfterCompose because it needs the wired labels, gridResult and arg.
		show();
	}

	@Override
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 3397398669230196226L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (draritor.avantrade.fi.model.domain.Transaction) data);
			}

			// Makes two engine lookups per row, so a customer or product id that resolves to null
			// fails the render of that row.
			private void renderDataRow(Row row, draritor.avantrade.fi.model.domain.Transaction tx) throws DraritorException {
				Customer customer = getCustomerById(tx.getCustomerId());
				Product product = getProductById(tx.getProductId());

				new Label((++index) + "").setParent(row);
				new Label(tx.getContractNo()).setParent(row);
				new Label(customer.getCifBank()).setParent(row);
				new Label(customer.getCustomerName()).setParent(row);

				new Label(product.getProductName()).setParent(row);
				// Price is scaled by 100 before the percent format, e.g. 0.9925 shows as 99.25.
				new Label(numberFormatPercentage.format(tx.getFinalPrice().multiply(ONE_HUNDREDS))).setParent(row);
				new Label(numberFormatDecimal.format(tx.getFaceValue())).setParent(row);
				new Label(numberFormatDecimal.format(tx.getSettlementAmount())).setParent(row);

			}

		};
	}

	private void show() {
		modelList = new ListModelList();

		@SuppressWarnings("unchecked")
		List<draritor.avantrade.fi.model.domain.Transaction> trxList = (List<draritor.avantrade.fi.model.domain.Transaction>) arg
				.get("trxList");
		// A null or empty list leaves the grid empty and both totals at zero.
		if (trxList != null && trxList.size() > 0) {
			modelList.addAll(trxList);
			for (draritor.avantrade.fi.model.domain.Transaction tx : trxList) {
				// BigDecimal.add returns a new value, so the reassignment is needed; face values
				// 1,000,000 and 500,000 sum to 1,500,000.
				totalFaceValueSettlement = totalFaceValueSettlement.add(tx.getFaceValue());
				totalTotalProceed = totalTotalProceed.add(tx.getSettlementAmount());
			}
		}

		lblTotalFaceValue.setValue(numberFormatDecimal.format(totalFaceValueSettlement));
		lblTotalProceed.setValue(numberFormatDecimal.format(totalTotalProceed));

		gridResult.setModel(modelList);

	}

	/**
	 * Reads the same trxList that show displayed, marks each transaction, wraps them in one Order
	 * and returns the engine's ReturnCode for the caller to check.
	 */
	private ReturnCode doSettle() throws DraritorException {
		SettlementEngine settlementEngine = (SettlementEngine) ContextHelper.getApplicationContext()
				.getBean("FISettlementEngine");

		@SuppressWarnings("unchecked")
		List<draritor.avantrade.fi.model.domain.Transaction> trxList = (List<draritor.avantrade.fi.model.domain.Transaction>) arg
				.get("trxList");
		
		for(Transaction t:trxList){
			// randomUUID is called inside the loop, so each transaction gets its own distinct
			// batch id.
			t.setBatchId(UUID.randomUUID());
			t.setTrxType(TrxType.BUY.getCode());
			t.setProcessStatus(ProcessStatus.PENDING_SETTLEMENT.getCode());
		}
		
		Order order = new Order();
		order.setTransactions(trxList);

		// The transaction type and module both name buy settlement; the engine's result decides
		// which branch onClick$btnConfirm takes.
		ReturnCode returnCode = settlementEngine.submitSettlement(TransactionType.CREATE_FI_BUY_SETTLEMENT, order,
				Module.FI_BUY_SETTLEMENT);
		return returnCode;
	}

	
	public void onClick$btnConfirm(Event e) {
		errCommonError.setVisible(false);

		// These arguments tell the notification page which page and composer to open next and what
		// title to use.
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("zul", ResourceHelper.getFiResource("zul.fiSettlement"));
		args.put("composer", ResourceHelper.getFiResource("class.FISettlementBuyComposer"));
		args.put("title", CommonFns.getLabel("lbl.fi.settlement.notify"));

		try {
			ReturnCode result = doSettle();
			logger.info("result : " + result);
			
			// An error return code keeps the user here with the engine's message. A thrown
			// DraritorException shows a generic failure label instead.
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

	/**
	 * Returns to the parent main window's own parent window, leaving this confirmation view.
	 */
	public void onClick$btnBack(Event e) {

		backTo(parent.getWinParent(), winFISettlementConfirm);
	}

	/**
	 * Fetches the lookup engine bean from the application context on every call, i.e. once per
	 * rendered row.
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
