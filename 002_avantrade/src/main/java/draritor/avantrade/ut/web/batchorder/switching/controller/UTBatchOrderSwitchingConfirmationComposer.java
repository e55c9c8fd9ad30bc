/*
 * Confirmation screen for a switching batch order, which either submits or rejects the whole list
 * of transactions it was given. doAfterCompose reads appType, listTransaction and action from the
 * arguments. It also switches column visibility for selling-agent or custodian users, registers
 * itself as the parent's confirm window and resets the row counter. The renderer looks up
 * customer, account, branch or selling agent, and product data for each transaction.
 * onClick$btnConfirm picks doSubmitBatch or doRejectBatch by the action value. It then navigates
 * to the notify page with a success or not-complete message. appType and the counter are fields
 * shared between setup and rendering.
 */
package draritor.avantrade.ut.web.batchorder.switching.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowBatch;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.InvestmentAccount;
import draritor.avantrade.foundation.model.domain.SellingAgent;
import draritor.avantrade.foundation.model.engine.AccountEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.SellingAgentEngine;
import draritor.avantrade.ut.model.domain.Order;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.engine.BatchOrderEngine;
import draritor.avantrade.ut.model.engine.TransactionEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.avantrade.ut.web.batchorder.subscription.controller.UTBatchOrderSubscriptionConfirmationComposer;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Column;
import org.zkoss.zul.Footer;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

/**
 * The Class UTBatchOrderSwitchingConfirmationComposer.
 * 
 * 
 */
public class UTBatchOrderSwitchingConfirmationComposer extends CommonGridComposer {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 906426833489335L;

	/** The confirm window. */
	private Window winUTBatchOrderSwitchingConfirm;

	/** The parent. */
	private AbstractMainWindowBatch parent;

	/**
	 * Filled from the "action" argument; onClick$btnConfirm acts only when it equals BATCH or
	 * REJECT, and any other value makes the confirm button do nothing.
	 */
	private String ACTION = "";
	private static final String REJECT = "reject";
	private static final String BATCH = "batch";

	/** The logger. */
	private static final Logger log = LogManager.getLogger(UTBatchOrderSubscriptionConfirmationComposer.class);

	/**
	 * Running row number shown in the first cell; incremented once per rendered row.
	 */
	private int no;

	private SimpleDateFormat sdf = new SimpleDateFormat(
			FormatterUtil.getDateFormat());

	/**
	 * Application type from the arguments; it controls column visibility here and which pair of
	 * cells the renderer adds.
	 */
	private short appType;

	private Column colSellingAgent;

	private Column colBranchName;

	private Column colTransactionDate;

	private Footer span;

	/**
	 * Do after compose.
	 * 
	 * @param comp
	 *            the comp
	 * @see org.zkoss.zk.ui.util.GenericForwardComposer#doAfterCompose(org.zkoss.zk.ui.Component)
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// Unboxing the Short throws NullPointerException if "appType" is missing from the
		// arguments.
		appType = (Short) arg.get("appType");

		// Selling-agent users see branch name and the footer spans 5 columns; custodian users see
		// selling agent and transaction date with a span of 6; any other type leaves the columns
		// as declared.
		if (appType == ApplicationType.SELLINGAGENT.getCode()) {
			colSellingAgent.setVisible(false);
			colBranchName.setVisible(true);
			colTransactionDate.setVisible(false);
			span.setSpan(5);
		} else if (appType == ApplicationType.CUSTODIAN.getCode()) {
			colSellingAgent.setVisible(true);
			colBranchName.setVisible(false);
			colTransactionDate.setVisible(true);
			span.setSpan(6);
		}
		
		
		/*
		 * Initiate parent
		 */
		parent = (AbstractMainWindowBatch) winUTBatchOrderSwitchingConfirm.getParent();
		// Registering the confirm window lets the parent track it alongside its detail window,
		// which btnBack returns to.
		parent.setWinConfirm(winUTBatchOrderSwitchingConfirm);

		// Reset before the model is set, so the first rendered row is numbered 1.
		no = 1;
		// The same argument list is read again by doSubmitBatch and doRejectBatch, so the rows
		// shown are exactly the transactions sent to the engine.
		List<Transaction> transactions = (List<Transaction>) arg.get("listTransaction");

		modelList = new ListModelList(transactions);
		gridResult.setModel(modelList);

		gridResult.setRowRenderer(createGridRowRenderer());

		// A missing "action" argument throws NullPointerException here.
		ACTION = arg.get("action").toString();
	}

	
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -1846345736814350573L;

			public void render(final Row row, final Object data)
					throws Exception {
				renderDataRow(row, (Transaction) data);
			}

			private void renderDataRow(final Row row,
					final Transaction transaction) throws DraritorException {
				TransactionEngine transactionEngine = (TransactionEngine)ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
				AccountEngine accountEngine = (AccountEngine)ContextHelper.getApplicationContext().getBean("accountEngine");
				UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
				ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
				
				// Post-increment: the first row shows "1" and leaves no at 2.
				new Label(no++ + "").setParent(row);
				new Label(transaction.getTrxNo()).setParent(row);
				new Label(sdf.format(transaction.getTrxDate()))
						.setParent(row);

				String cif = utReferenceLookupEngine.getCustomerById(
						transaction.getCustomerId()).getCifBank();
				new Label(cif).setParent(row);

				InvestmentAccount invAcc = accountEngine
						.loadInvestmentAccount(transaction.getInvAccountId());

				new Label(invAcc.getInvAccountNo()).setParent(row);

				new Label(invAcc.getInvAccountName()).setParent(row);

				// Each branch adds exactly two cells, branch then blank for selling agents, blank
				// then selling agent name for custodians, so the amount cells stay in the same
				// positions; any other type adds neither.
				if (appType == ApplicationType.SELLINGAGENT.getCode()) {					
					String branchName = referenceLookupEngine.getBranchById(transaction.getTrxBranchId()).getBranchName();
					//Insert SelAg and Bracnh
					new Label(branchName).setParent(row);
					new Label("").setParent(row);					
				} else if (appType == ApplicationType.CUSTODIAN.getCode()) {


					SellingAgentEngine sellingAgentEngine = (SellingAgentEngine)ContextHelper.getApplicationContext().getBean("sellingAgentEngine");
					SellingAgent sa = sellingAgentEngine.getSellingAgentById(transaction.getSellingAgentId());

					new Label("").setParent(row);
					new Label(sa.getDisplayName()).setParent(row);
				
				}
				
				// Product supplies the decimal settings for this row's unit and amount formatting.
				Product product = transactionEngine.getProductById(transaction
						.getProductId());

				// get amount decimal from product
				String formatAmount = FormatterUtil.getDecimalFormat(product
						.getAmountDecimal());


				// get unit decimal from product
				String formatUnit = FormatterUtil.getDecimalFormat(product
						.getUnitDecimal());

				// The amount pattern formats net and fee amounts; the unit pattern below formats
				// order units despite its name.
				final NumberFormat numberFormatDecimal = new DecimalFormat(
						formatAmount.toString());

				final NumberFormat numberFormatInteger = new DecimalFormat(
						formatUnit.toString());
				
				//Result column row
				
				new Label(numberFormatInteger.format(transaction
						.getOrderUnit())).setParent(row);
				
				new Label(numberFormatDecimal.format(transaction
						.getNetAmount())).setParent(row);

				new Label(numberFormatDecimal.format(transaction
						.getFeeAmount())).setParent(row);

				new Label(transaction.getNote())//
						.setParent(row);

			}
		};
	}

	/**
	 * On click of confirm button.
	 * 
	 * @param e
	 *            Event
	 */
	public void onClick$btnConfirm(final Event e) {
		ReturnCode returnCode = null;
		Map<String, Object> args = new HashMap<String, Object>();
		// The notify page receives the list zul and a title, plus a Notification message chosen
		// below.
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns
				.getLabel("lbl.ut.batchorder.switchingtitlenotify"));

		// For BATCH, both an error return code and a thrown exception lead to the not-complete
		// message; in every case the user is sent to the notify page.
		if (ACTION.equals(BATCH)) {
			try {
				log.debug("click button confirm batch");
				returnCode = doSubmitBatch();
				if (!returnCode.isError()) {
					args.put("Notification", CommonFns
							.getLabel("msg.ut.batchorder.switching.detailchecked"));

				} else {
					args.put(
							"Notification",
							CommonFns
									.getLabel("msg.ut.batchorder.switching.detailchecked.notcomplete"));

					log.debug("data failed insert");

				}

				// popup notify after confirm

				navigateTo(ResourceHelper.getUtResource("zul.Notify"), args,
						winUTBatchOrderSwitchingConfirm);
				
			} catch (Exception ex) {
				// The exception is logged and swallowed so that navigation still happens.
				log.error(ex.getMessage(), ex);
				args.put("Notification", CommonFns
						.getLabel("msg.ut.batchorder.switching.detailchecked.notcomplete"));
				navigateTo(ResourceHelper.getUtResource("zul.Notify"), args,
						winUTBatchOrderSwitchingConfirm);
			}

		}

		// Same flow as BATCH, with rejection messages; since ACTION can match only one constant,
		// at most one of the two blocks runs.
		if (ACTION.equals(REJECT)) {
			try {
				log.debug("click button reject batch");
				returnCode = doRejectBatch();
				if (!returnCode.isError()) {
					args.put("Notification", CommonFns
							.getLabel("msg.ut.batchorder.switching.detailrejected"));

				} else {
					args.put(
							"Notification",
							CommonFns
									.getLabel("msg.ut.batchorder.switching.detailrejected.notcomplete"));

				}
				navigateTo(ResourceHelper.getUtResource("zul.Notify"), args,
						winUTBatchOrderSwitchingConfirm);
				
			} catch (Exception ex) {
				log.error(ex.getMessage(), ex);
				args.put("Notification", CommonFns
						.getLabel("msg.ut.batchorder.switching.detailrejected.notcomplete"));
				navigateTo(ResourceHelper.getUtResource("zul.Notify"), args,
						winUTBatchOrderSwitchingConfirm);
			}

		}
	}

	/**
	 * On click of back button.
	 * 
	 * @param e
	 *            Event
	 */
	public void onClick$btnBack(final Event e) {
		// Returns to the detail window the parent recorded, leaving this confirmation window.
		backTo(parent.getWinDetail(), winUTBatchOrderSwitchingConfirm);
	}

	

	/**
	 * Do submit.
	 * 
	 * @return the return code of the batch submission
	 * @throws DraritorException
	 *             the draritor exception
	 */
	@SuppressWarnings("unchecked")
	private ReturnCode doSubmitBatch() throws DraritorException {
		// Wraps the whole argument list in one Order and submits it under the switching
		// batch-order transaction type, returning the engine's code unchanged.
		BatchOrderEngine engine;
		engine = (BatchOrderEngine) ContextHelper.getApplicationContext()
				.getBean("UTBatchOrderEngine");
		List<Transaction> transactions = (List<Transaction>) arg
				.get("listTransaction");
		Order order = new Order();
		order.setTransactions(transactions);

		ReturnCode result = engine.submitBatch(
				TransactionType.CREATE_SWITCHING_UT_BATCH_ORDER, order);

		return result;
	}

	/**
	 * Same as doSubmitBatch but calls rejectBatch with the switching reject transaction type.
	 */
	@SuppressWarnings("unchecked")
	private ReturnCode doRejectBatch() throws DraritorException {
		BatchOrderEngine engine;
		engine = (BatchOrderEngine) ContextHelper.getApplicationContext()
				.getBean("UTBatchOrderEngine");
		List<Transaction> transactions = (List<Transaction>) arg
				.get("listTransaction");
		Order order = new Order();
		order.setTransactions(transactions);
		ReturnCode result = engine.rejectBatch(
				TransactionType.CREATE_SWITCHING_REJECT_UT_BATCH_ORDER, order);

		return result;
	}

}
