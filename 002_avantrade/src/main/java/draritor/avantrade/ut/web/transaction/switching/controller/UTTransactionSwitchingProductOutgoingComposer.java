/*
 * Lists outgoing switching transactions, summarised per source and target product, in a grid and
 * lets the user drill into one pair's details. doAfterCompose registers the window with its parent
 * main window and works out a category id from the caller's appType: the branch id for selling
 * agents, the selling agent id for custodians. It then loads summaries from the transaction engine
 * and binds them to gridResult with the renderer from createGridRowRenderer. Each row's
 * source-product link builds an argument map with getArgs and navigates to the detail page, and
 * btnBack returns to the parent's per-branch window. appType is kept in a field because both setup
 * and getArgs branch on it.
 */
package draritor.avantrade.ut.web.transaction.switching.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowAuthorizeAndSettle;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.SellingAgent;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.constant.RedemptionType;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.TransactionSummaryByProduct;
import draritor.avantrade.ut.model.engine.TransactionEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.avm.AVMEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.UUID;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Div;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class UTTransactionSwitchingProductOutgoingComposer extends
		CommonGridComposer {

	private static final long serialVersionUID = -5304521096298342234L;
	private Window winUTSwitchingTransactionPerProductOutgoing;
	private AbstractMainWindowAuthorizeAndSettle parent;

	private static final AVMEngine avmEngine = ContextHelper
			.getBean(AVMEngine.class);
	/**
	 * Both formatters are per-instance and shared by the renderer and getArgs; the time format
	 * serves the cut-off cell and the time arguments.
	 */
	private SimpleDateFormat sdfTimeFormat = new SimpleDateFormat(
			FormatterUtil.getTimeFormat());
	private SimpleDateFormat sdfDateFormat = new SimpleDateFormat(
			FormatterUtil.getDateFormat());
	private static final String INTEGER_FORMAT_PROPERTIES = "format.decimal.int";
	/**
	 * Formats the transaction-count column with the pattern read from the UT resource key above.
	 */
	private final NumberFormat numberFormatInteger = new DecimalFormat(
			ResourceHelper.getUtResource(INTEGER_FORMAT_PROPERTIES));
	private static final String UT = "ut";

	private Div divBranch;
	private Div divSellingAgent;
	/**
	 * Set once in doAfterCompose from the caller's arguments and read again later by getArgs when
	 * a link is clicked.
	 */
	private short appType;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper
				.getApplicationContext().getBean("UTTransactionEngine");
		// The window's parent must be a MainWinUTTransactionSwitchingOutgoing, or the cast throws
		// ClassCastException.
		parent = (MainWinUTTransactionSwitchingOutgoing) winUTSwitchingTransactionPerProductOutgoing
				.getParent();
		parent.setWinPerProduct(winUTSwitchingTransactionPerProductOutgoing);

		UUID userId = SecurityContextHelper.getAuthenticatedPrincipal()
				.getUserId();

		int trxType = TransactionType.CREATE_SWITCHING_UT_TRANSACTION.getCode();
		// Keeps its initial value when appType matches neither selling agent nor custodian.
		UUID categoryId = new UUID(0L, 0L);
		// The "appType" argument must be present: unboxing a null Short throws
		// NullPointerException.
		appType = (Short) arg.get("appType");
		if (appType == ApplicationType.SELLINGAGENT.getCode()) {
			categoryId = (UUID) arg.get("branchId");
			divBranch.setVisible(true);
			divSellingAgent.setVisible(false);
		} else if (appType == ApplicationType.CUSTODIAN.getCode()) {
			// A missing "sellingAgent" argument throws NullPointerException here.
			categoryId = ((SellingAgent) arg.get("sellingAgent"))
					.getSellingAgentId();
			divBranch.setVisible(false);
			divSellingAgent.setVisible(true);
		}

		List<TransactionSummaryByProduct> transactions = new ArrayList<TransactionSummaryByProduct>();
		transactions = transactionEngine
				.listSwitchingTransactionByAppTypeOutgoing(userId, trxType,
						categoryId);

		// The model is set before the renderer; both gridResult and modelList are inherited
		// fields.
		modelList = new ListModelList(transactions);
		gridResult.setModel(modelList);
		gridResult.setRowRenderer(createGridRowRenderer());

	}

	@Override
	protected SerializableRowRenderer createGridRowRenderer() {
		// Cells are added in this order: source product link, target product name, cut-off time,
		// units, amount, currency, transaction count.
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -1054988918784356445L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (TransactionSummaryByProduct) data);
			}

			private void renderDataRow(final Row row,
					final TransactionSummaryByProduct transaction)
					throws DraritorException {
				UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper
						.getApplicationContext().getBean(
								"UTReferenceLookupEngine");
				// The source product drives the link text, both number patterns and the currency;
				// it is looked up again for every row.
				Product product = utReferenceLookupEngine
						.getProductById(transaction.getSwitchFrom());
				String switchFrom = product.getProductName();
				A code = new A(switchFrom);
				code.addEventListener("onClick",
						new SerializableEventListener() {

							private static final long serialVersionUID = -8899551423406207450L;

							@Override
							public void onEvent(Event event) throws Exception {
								String eventName = event.getName();
								if (eventName.equals("onClick")) {
									navigateTo(
											ResourceBundle.getBundle(UT)
													.getString(
															"zul.utSwitchingTransactionPerDetailOutgoing"),
											getArgs(transaction),
											winUTSwitchingTransactionPerProductOutgoing);
								}
							}
						});

				// Decimal places come from the source product, so units and amounts follow its
				// precision rather than the target's.
				String formatUnit = FormatterUtil.getDecimalFormat(product
						.getUnitDecimal());
				String format = FormatterUtil.getDecimalFormat(product
						.getAmountDecimal());
				NumberFormat numberFormatDecimal = new DecimalFormat(
						format.toString());
				NumberFormat numberFormatUnit = new DecimalFormat(
						formatUnit.toString());

				// The link goes on first; the order of setParent calls fixes the column order.
				code.setParent(row);

				String switchTo = utReferenceLookupEngine.getProductById(
						transaction.getSwitchTo()).getProductName();
				new Label(switchTo).setParent(row);
				new Label(sdfTimeFormat.format(transaction
						.getDailyCutOffTime())).setParent(row);
				// Whole and by-unit redemptions show total units with a zero amount, by-amount
				// redemptions show zero units with the total amount; any other type adds neither
				// cell. A null redemption type throws NullPointerException.
				if (transaction.getRedemptionType().shortValue() == RedemptionType.Redemption_All.getCode()
						|| transaction.getRedemptionType().shortValue() == RedemptionType.Partial_By_Unit.getCode()) {

					new Label(numberFormatUnit.format(transaction
							.getTotalUnit())).setParent(row);
					new Label(numberFormatDecimal.format(BigDecimal.ZERO))
							.setParent(row);

				} else if (transaction.getRedemptionType().shortValue() == RedemptionType.Partial_By_Amount.getCode()) {

					new Label(numberFormatUnit.format(BigDecimal.ZERO))
							.setParent(row);
					new Label(numberFormatDecimal.format(transaction
							.getTotalTrxAmount())).setParent(row);

				}

				// The currency shown is that of the source product.
				new Label(product.getCurrency()).setParent(row);
				new Label(numberFormatInteger.format(transaction
						.getTotalTransaction())).setParent(row);
			}
		};

	}

	/**
	 * ZK's composer binds this handler to the component with id btnBack through the onClick$
	 * naming.
	 */
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinPerBranch(), winUTSwitchingTransactionPerProductOutgoing);
	}

	/**
	 * Builds the arguments for the detail page: the caller's branch or selling agent is passed on,
	 * along with both product ids, the source product's decimals, the transaction count as a
	 * String, and the cut-off both raw and formatted.
	 */
	public Map<String, Object> getArgs(TransactionSummaryByProduct transaction)
			throws DraritorException {
		Map<String, Object> args = new HashMap<String, Object>();
		UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("UTReferenceLookupEngine");
		Product product = utReferenceLookupEngine.getProductById(transaction
				.getSwitchFrom());

		if (appType == ApplicationType.SELLINGAGENT.getCode()) {
			// branchName must be present in the arguments, since toString is called on it.
			args.put("branchName", arg.get("branchName").toString());
			args.put("branchId", arg.get("branchId"));
		} else if (appType == ApplicationType.CUSTODIAN.getCode()) {
			args.put("sellingAgent", arg.get("sellingAgent"));
		}

		args.put("fromProductId", transaction.getSwitchFrom());
		args.put("toProductId", transaction.getSwitchTo());
		// Date and time are taken at the moment of the click, not from the transaction.
		args.put("transactionDate", sdfDateFormat.format(new Date()));
		args.put("transactionTime", sdfTimeFormat.format(new Date()));
		args.put("unitDecimal", product.getUnitDecimal());
		args.put("amountDecimal", product.getAmountDecimal());
		args.put("numberOfTransaction", transaction.getTotalTransaction()
				.toString());
		args.put("dailyCutOff", transaction.getDailyCutOffTime());
		args.put("cutOffTime", sdfTimeFormat.format(transaction
				.getDailyCutOffTime()));
		args.put("appType", appType);
		return args;
	}

}
