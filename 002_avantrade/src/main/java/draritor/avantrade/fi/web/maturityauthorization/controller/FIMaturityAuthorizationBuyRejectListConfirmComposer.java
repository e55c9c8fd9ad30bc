/*
 * Shows the transactions handed in through arg under "transactionList" as a grid with a face-value
 * total, then on confirm submits them as one maturity-reject settlement. doAfterCompose registers
 * the window with its parent and calls show, which fills the model and total; the grid's row
 * renderer looks up each row's customer and product. onClick$btnConfirm calls doRejected, which
 * re-reads the same list, changes each transaction and sends them to the settlement engine. It
 * then either navigates to the common notify page or shows the message on the error label and
 * stays on this page.
 */
package draritor.avantrade.fi.web.maturityauthorization.controller;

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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class FIMaturityAuthorizationBuyRejectListConfirmComposer extends
		CommonGridComposer {

	private static final long serialVersionUID = -1544378729059048218L;

	private static final Logger log = LogManager.getLogger(FIMaturityAuthorizationBuyRejectListConfirmComposer.class);

	/**
	 * The pattern is read once from the FI resources and is used both for the total label and for
	 * each row's face value.
	 */
	private static final NumberFormat numberFormatDecimal = new DecimalFormat(
			ResourceHelper.getFiResource("format.decimal.nom"));

	private AbstractMainWindowFIAuthorizeAndSettle parent;
	private Window winFIMaturityAuthorizationListConfirm;
	/**
	 * The renderer adds one after each row it draws, so three rendered rows are numbered 1, 2 and
	 * 3 in the order they are rendered.
	 */
	private int index = 1;

	private Label errCommonError;
	private Label lblTotalFaceValueSettlement;
	
	/**
	 * Starts at zero, so a null or empty list still shows a formatted zero total.
	 */
	private BigDecimal totalFaceValueSettlement = BigDecimal.ZERO;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		this.parent = (AbstractMainWindowFIAuthorizeAndSettle) winFIMaturityAuthorizationListConfirm
				.getParent();
		parent.setWinConfirm(winFIMaturityAuthorizationListConfirm);

		log.debug("doAfterCompose");

		show();
	}

	private void show() {
		modelList = new ListModelList();

		List<Transaction> transactionList = getTransactionList();

		// For a null or empty list, the model stays empty and the total stays zero, but the label
		// and grid model are still set below.
		if (transactionList != null && transactionList.size() > 0) {

			modelList.addAll(transactionList);

			for (Transaction transaction : transactionList) {
				// BigDecimal is immutable, so the sum must be assigned back; face values 100 and
				// 250 give 350.
				totalFaceValueSettlement = totalFaceValueSettlement
						.add(transaction.getFaceValue());
			}
		}

		lblTotalFaceValueSettlement.setValue(numberFormatDecimal
				.format(totalFaceValueSettlement));

		// Setting the model makes the grid draw each Transaction through createGridRowRenderer.
		gridResult.setModel(modelList);
	}

	public void onClick$btnConfirm() throws DraritorException {

		// Hides any error from an earlier attempt before trying again.
		errCommonError.setVisible(false);

		Map<String, Object> args = new HashMap<String, Object>();

		args.put("zul", parent.getCreateZul());
		args.put("title",
				CommonFns.getLabel("lbl.fi.maturityauthorization.notify"));
		args.put("composer",
				ResourceHelper
						.getFiResource("class.FIMaturityAuthorizationBuyComposer"));

		try {
			// If the list is null or empty, doRejected returns SETTLEMENT_FAIL_SEND_TO_APPROVAL
			// without calling the engine, and that code decides the branch below.
			ReturnCode result = doRejected();
			if (!result.isError()) {
				args.put("Notification", MessageHelper.getMessage(result));
				navigateTo(ResourceHelper.getFiResource("zul.commonNotify"),
						args, winFIMaturityAuthorizationListConfirm);
			}else {
				// On an error code the message is shown here and the user stays on this page.
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(MessageHelper.getMessage(result));
			}
		} catch (DraritorException je) {
			// A thrown DraritorException is turned into a message by its code, with no message
			// arguments.
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			errCommonError.setValue(MessageHelper.getMessage(je.getCode(),
					new Object[] {}));
		}
	}

	public void onClick$btnBack() {
		log.debug("onClick$btnBack");
		// Goes back to the parent's parent window, not to its detail window.
		backTo(parent.getWinParent(), winFIMaturityAuthorizationListConfirm);
	}

	@Override
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 6591936132067842344L;

			@Override
			public void render(Row row, Object data) throws Exception {
				// The cast holds because show fills the model only with Transaction objects.
				renderDataRow(row, (Transaction) data);
			}

			private void renderDataRow(Row row, Transaction transaction) {

				// Cells are added in this order: row number, contract no, CIF, customer name,
				// product name, face value.
				new Label(String.valueOf(index)).setParent(row);
				new Label(transaction.getContractNo()).setParent(row);

				Customer customer = getCustomerById(transaction
						.getCustomerId());

				new Label(customer.getCifBank()).setParent(row);
				new Label(customer.getCustomerName()).setParent(row);

				Product product = getProductById(transaction.getProductId());

				new Label(product.getProductName()).setParent(row);
				new Label(numberFormatDecimal.format(transaction
						.getFaceValue())).setParent(row);

				index++;

			}
		};
	}

	@SuppressWarnings("unchecked")
	private List<Transaction> getTransactionList() {
		List<Transaction> transactionList = (List<Transaction>) arg
				.get("transactionList");
		return transactionList;
	}

	private Customer getCustomerById(UUID customerId) {

		// The engine is fetched by bean name from the application context on every call.
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("FIReferenceLookupEngine");

		Customer customer = null;
		try {
			customer = fiReferenceLookupEngine.getCustomerById(customerId);
		} catch (DraritorException e) {
			log.error(e);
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
			log.error(e);
		}

		return product;
	}
	
	private ReturnCode doRejected() throws DraritorException{
		
		List<Transaction> transactionList = getTransactionList();
		
		log.debug("transactionList : " + transactionList);

		// This is the result returned when there is nothing to submit.
		ReturnCode returnCode = ReturnCode.SETTLEMENT_FAIL_SEND_TO_APPROVAL;

		if (transactionList != null && transactionList.size() > 0) {
			SettlementEngine settlementEngine = (SettlementEngine) ContextHelper
					.getApplicationContext().getBean("FISettlementEngine");
			
			for (Transaction transaction : transactionList) {
				
				log.debug("settlement : " + transaction.getTransactionSettlement());
				log.debug("batch id : " + transaction.getBatchId());
				
				// Each transaction gets its own fresh batch id and is marked pending cancellation.
				// This changes the objects passed in through arg.
				transaction.setBatchId(UUID.randomUUID());
				transaction.setProcessStatus(ProcessStatus.PENDING_CANCELLATION.getCode());
			}
			
			// All the transactions go into one Order, so the engine gets them together in a single
			// call.
			Order order = new Order();
			order.setTransactions(transactionList);

			// The engine's ReturnCode is returned unchanged, and onClick$btnConfirm decides from
			// it whether to navigate or show an error.
			returnCode = settlementEngine.submitSettlement(TransactionType.CREATE_FI_MATURITY_REJECT_SETTLEMENT,order, Module.FI_MATURITY_SETTLEMENT);

			log.debug("returnCode : " + returnCode);
		}

		return returnCode;
	}
}
