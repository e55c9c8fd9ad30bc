/*
 * Shows a customer's first-subscription transactions for one investment account in a grid and lets
 * the user start a cooling-off request for one of them. doAfterCompose reads the caller's arg map,
 * loads the transactions through the cooling-off engine and installs a row renderer that makes
 * each product name a link. Clicking a link runs doValidate, which checks the cooling-off rules
 * and then either shows a warning listing every failed rule or opens the cooling-off create page
 * with the map built by getArg. The appType field, taken from arg, decides whether the branch
 * column or the selling-agent column is shown and filled.
 */
package draritor.avantrade.ut.web.transaction.coolingoff.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowTransaction;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.SellingAgent;
import draritor.avantrade.foundation.model.engine.BusinessUtil;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.SellingAgentEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.ut.model.constant.CoolingOfPriceType;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.engine.CoolingOffEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Column;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class UTCoolingOffPortfolioComposer extends CommonComposer {

	private static final long serialVersionUID = 1L;

	/**
	 * Hosts this composer. It is registered with the parent transaction and is the owner window
	 * for every navigateTo and backTo call below.
	 */
	private Window winUTCoolingOffPortfolio;

	/**
	 * The enclosing transaction window. doAfterCompose casts the ZK parent of
	 * winUTCoolingOffPortfolio to this type, so the portfolio window must sit directly inside one
	 * or the cast fails.
	 */
	private AbstractMainWindowTransaction parent;

	private Grid grdProductSelection;

	private Label lblInvestmentAccNo;

	private Label lblInvestmentAccName;

	private Column colSAName;
	private Column colBranchName;

	/**
	 * Application type code read from arg. It is compared with the SELLINGAGENT and CUSTODIAN
	 * codes to pick which of the branch and selling-agent columns is used, and getArg passes it on
	 * to the create page.
	 */
	private short appType;

	private static final Logger logger = LogManager
			.getLogger(UTCoolingOffPortfolioComposer.class);
	/**
	 * The pattern comes from FormatterUtil. It formats both the transaction date cell and the
	 * exercise date cell of every row.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(
			FormatterUtil.getDateFormat());

	@SuppressWarnings("unchecked")
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		// Runs the base composer setup first, so the wired components and the arg map are
		// available to the steps below.
		super.doAfterCompose(comp);

		final CoolingOffEngine coolingOffEngine = (CoolingOffEngine) (ContextHelper
				.getApplicationContext().getBean("UTCoolingOffEngine"));

		parent = (AbstractMainWindowTransaction) winUTCoolingOffPortfolio
				.getParent();
		// Lets the parent transaction refer back to this window; onClick$btnBack relies on the
		// parent in the reverse direction.
		parent.setWinPortfolio(winUTCoolingOffPortfolio);

		// Calling toString on a missing key throws NullPointerException, so callers must supply
		// both account labels in arg.
		final String InvestmentAccountNo = arg.get("lblInvestmentAccountNo")
				.toString();
		final String InvestmentAccountName = arg.get(
				"lblInvestmentAccountName").toString();

		lblInvestmentAccNo.setValue(InvestmentAccountNo);
		lblInvestmentAccName.setValue(InvestmentAccountName);

		final UUID custId = (UUID) arg.get("customerID");

		// Each returned transaction becomes one grid row through the renderer installed below.
		final List<Transaction> getTrxByFirstSubs = coolingOffEngine
				.getTrxByFirstSubs(custId, null,
						(UUID) arg.get("invAccountID"));
		final ListModelList modelList = new ListModelList(getTrxByFirstSubs);

		grdProductSelection.setModel(modelList);
		grdProductSelection.setRowRenderer(createGridRowRenderer());

		// The unboxing fails if appType is absent. The renderer reads this field when it runs, not
		// a copy of it, so rows rendered after this assignment see the value.
		appType = (Short) arg.get("appType");

		// Codes other than these two leave both columns at their declared visibility.
		if (appType == ApplicationType.SELLINGAGENT.getCode()) {
			colSAName.setVisible(false);
			colBranchName.setVisible(true);
		} else if (appType == ApplicationType.CUSTODIAN.getCode()) {
			colSAName.setVisible(true);
			colBranchName.setVisible(false);
		}

	}

	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 1804644081000259709L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Transaction) data);
			}

			// Looks up the engines from the application context on every call, so they are fetched
			// once per rendered row.
			private void renderDataRow(final Row row,
					final Transaction transaction) {

				UTReferenceLookupEngine utEngineRef = (UTReferenceLookupEngine) (ContextHelper
						.getApplicationContext()
						.getBean("UTReferenceLookupEngine"));
				ReferenceLookupEngine engineRef = (ReferenceLookupEngine) (ContextHelper
						.getApplicationContext()
						.getBean("ReferenceLookupEngine"));
				BusinessUtil businessUtil = (BusinessUtil) (ContextHelper
						.getApplicationContext().getBean("BusinessUtil"));

				UUID productId = transaction.getProductId();
				UUID branchId = transaction.getTrxBranchId();

				Product product;
				try {
					product = utEngineRef.getProductById(productId);
					Branch branch = engineRef.getBranchById(branchId);
					// A null cooling period throws on shortValue and is not caught by the
					// DraritorException handler.
					Short coolingOffPeriod = product.getCoolingPeriod();
					// Moves forward from the transaction date by the product's cooling period, in
					// business days for the product type. doValidate and getArg compute the
					// exercise date the same way, so all three places agree.
					Date exerciseDate = businessUtil.getNextBusinessDay(
							transaction.getTrxDate(),
							product.getProductType(),
							coolingOffPeriod.shortValue());

					// The listener captures this row's transaction, so a click validates exactly
					// the transaction the row shows.
					A code = new A(product.getProductName());
					code.addEventListener(Events.ON_CLICK,
							new SerializableEventListener() {

								private static final long serialVersionUID = 1L;

								public void onEvent(Event event)
										throws Exception {
									final String eventName = event.getName();
									if (eventName.equals(Events.ON_CLICK)) {
										doValidate(transaction);
									}
								}

							});
					code.setParent(row);

					// Two cells fill the branch and selling-agent columns, in that order. The
					// column hidden for the current app type gets an empty label, so the date,
					// amount, currency and exercise date cells keep their column positions.
					if (appType == ApplicationType.SELLINGAGENT.getCode()) {
						new Label(branch.getBranchName()).setParent(row);
						new Label("").setParent(row);
					} else if (appType == ApplicationType.CUSTODIAN.getCode()) {

						try {
							SellingAgentEngine saEngine = (SellingAgentEngine) ContextHelper
									.getApplicationContext().getBean(
											"sellingAgentEngine");
							SellingAgent sa = saEngine
									.getSellingAgentById(transaction
											.getSellingAgentId());
							new Label("").setParent(row);
							// A null selling agent still adds a cell, keeping the row's cell count
							// unchanged.
							new Label(sa != null ? sa.getDisplayName() : "").setParent(row);
						} catch (DraritorException je) {

							final Map<String, Object> argError = new HashMap<String, Object>();
							argError.put("title",
									CommonFns.getLabel("msg.common.systemerror"));
							argError.put(
									"Notification",
									MessageHelper.getMessage(je.getCode(),
											new Object[] {}));
							navigateTo(
									ResourceHelper.getUtResource("zul.Notify"),
									argError, winUTCoolingOffPortfolio);
						}
					}
					new Label(sdf.format(transaction.getTrxDate()))
							.setParent(row);
					// The number of decimals comes from the product, so two rows for different
					// products may show amounts with different precision.
					String format = FormatterUtil.getDecimalFormat(product
							.getAmountDecimal());
					final NumberFormat numberFormatDecimal = new DecimalFormat(
							format.toString());
					new Label(numberFormatDecimal.format(transaction
							.getTrxAmount())).setParent(row);
					new Label(transaction.getTrxCurrency().toString())
							.setParent(row);
					new Label(sdf.format(exerciseDate)).setParent(row);
				} catch (DraritorException e) {
					logger.error(e.getMessage(), e);
				}
			}
		};
	}

	/**
	 * Runs four independent checks on the chosen transaction and its customer. Each failed check
	 * adds one line and clears flag, so the user sees every failed rule at once rather than only
	 * the first.
	 */
	public void doValidate(Transaction transaction) {
		final CoolingOffEngine coolingOffEngine = (CoolingOffEngine) (ContextHelper
				.getApplicationContext().getBean("UTCoolingOffEngine"));

		UTReferenceLookupEngine utEngineRef = (UTReferenceLookupEngine) (ContextHelper
				.getApplicationContext().getBean("UTReferenceLookupEngine"));
		ReferenceLookupEngine engineRef = (ReferenceLookupEngine) (ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine"));
		BusinessUtil businessUtil = (BusinessUtil) (ContextHelper
				.getApplicationContext().getBean("BusinessUtil"));

		Product product;
		UUID productId = transaction.getProductId();
		// Customer ID from the composer's arg. It is used for the subscription check below, while
		// the customer record is fetched with the same key.
		UUID customerId = (UUID) arg.get("customerID");

		try {
			product = utEngineRef.getProductById(productId);

			Customer customer = engineRef.getCustomerById((UUID) (arg
					.get("customerID")));
			Short coolingOffPeriod = product.getCoolingPeriod();
			Date exerciseDate = businessUtil.getNextBusinessDay(
					transaction.getTrxDate(), product.getProductType(),
					coolingOffPeriod.shortValue());
			Date now = new Date();
			boolean flag = true;

			StringBuilder sbValidation = new StringBuilder(
					CommonFns.getLabel("msg.ut.coolingoff.validation"));
			StringBuilder sbExercisDate = new StringBuilder("");
			StringBuilder sbCoolingOffPeriod = new StringBuilder("");
			StringBuilder sbHasNoRight = new StringBuilder("");
			StringBuilder sbHasOtherTransaction = new StringBuilder("");

			// The expired-exercise-date line is added when DateUtil.isAfter(exerciseDate, now)
			// holds.
			if (DateUtil.isAfter(exerciseDate, now)) {
				sbExercisDate
						.append("\n- ")
						.append(CommonFns
								.getLabel("msg.ut.coolingoff.exercisedateexpired"));
				flag = false;
			}
			// Example: a product with cooling period 0 gets this line. Its exercise date was also
			// computed with zero days, so it falls on or after the next business day of the
			// transaction date.
			if (coolingOffPeriod.shortValue() == 0) {
				sbCoolingOffPeriod
						.append("\n- ")
						.append(CommonFns
								.getLabel("msg.ut.coolingoff.coolingoffperiodzero"));
				flag = false;
			}
			// A customer whose cooling period flag equals the BooleanStatus.No code gets the
			// no-right line. Any other flag value passes.
			if (customer.getCoolingPeriodFlag().shortValue() == BooleanStatus.No
					.getCode()) {
				sbHasNoRight
						.append("\n- ")
						.append(CommonFns
								.getLabel("msg.ut.coolingoff.hasnoright"));
				flag = false;
			}
			// The engine's answer for this customer and product decides the other-transaction
			// line. A false result counts as a failure.
			if (!coolingOffEngine.isTrxExceptSubs(customerId, productId)) {
				sbHasOtherTransaction
						.append("\n- ")
						.append(CommonFns
								.getLabel("msg.ut.coolingoff.hasothertrx"));
				flag = false;
			}
			if (!flag) {
				try {
					// The lines are joined in a fixed order: header, exercise date, period, right,
					// other transaction. For example, a zero period together with a No flag yields
					// the header followed by exactly two lines.
					Messagebox
							.show(sbValidation
									.append(sbExercisDate)
									.append(sbCoolingOffPeriod)
									.append(sbHasNoRight)
									.append(sbHasOtherTransaction).toString(),
									CommonFns.getLabel("common.warning"),
									Messagebox.OK,
									"z-msgbox z-msgbox-information");
				} catch (InterruptedException ie) {
					logger.error(ie.getMessage(), ie);
				}
			} else {
				// Only reached when all four checks passed; the create page receives the map from
				// getArg.
				this.navigateTo(
						ResourceHelper.getUtResource("zul.utCoolingOffCreate"),
						getArg(transaction), winUTCoolingOffPortfolio);
			}
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * Builds the argument map for the create page from the selling agent, the customer, the
	 * product, the transaction and this composer's arg. The keys set after the try block are
	 * filled even when a lookup inside it fails.
	 */
	public Map<String, Object> getArg(Transaction transaction) {
		Map<String, Object> args = new HashMap<String, Object>();
		try {
			SellingAgentEngine saEngine = (SellingAgentEngine) ContextHelper
					.getApplicationContext().getBean("sellingAgentEngine");
			SellingAgent sa = saEngine.getSellingAgentById(transaction
					.getSellingAgentId());
			// The sellingAgent key is always present, possibly with a null value. The code and
			// name keys are added only for a non-null agent.
			args.put("sellingAgent", sa);
			if (sa != null) {
				args.put("sellingAgentCode", sa.getSellingAgentCode());
				args.put("sellingAgentName", sa.getDisplayName());
			}

			ReferenceLookupEngine engineRef = (ReferenceLookupEngine) (ContextHelper
					.getApplicationContext()
					.getBean("ReferenceLookupEngine"));
			Customer customer = engineRef.getCustomerById((UUID) (arg
					.get("customerID")));
			args.put("customerCIF", customer.getCifBank());
			args.put("customerName", customer.getCustomerName());

			UTReferenceLookupEngine utEngineRef = (UTReferenceLookupEngine) (ContextHelper
					.getApplicationContext().getBean("UTReferenceLookupEngine"));
			Product product = utEngineRef
					.getProductById(transaction.getProductId());
			args.put("product", product);
			args.put("productName", product.getProductName());
			args.put("productCode", product.getProductCode());
			args.put("coolingOffPeriod", product.getCoolingPeriod());
			args.put("coolingOffPrice", product.getCoolingOffPrice());
			// A cooling-off price code of 0 selects the initial price label, and any other value
			// selects the market price label. For example, 1 gives the market price label.
			if (product.getCoolingOffPrice().shortValue() == 0) {
				args.put("coolingOffPriceLabel",
						CommonFns.getLabel(CoolingOfPriceType.InitialPrice
								.getLabel()));
			} else {
				args.put("coolingOffPriceLabel",
						CommonFns.getLabel(CoolingOfPriceType.MarketPrice
								.getLabel()));
			}
			args.put("refundSubsFee", product.getRefundSubscriptFee());
			// Only a value equal to the Yes code gives the Yes label; every other value, including
			// codes other than Yes and No, gives No.
			if (product.getRefundSubscriptFee().shortValue() == BooleanStatus.Yes
					.getCode()) {
				args.put("refundSubsFeeLabel", BooleanStatus.Yes.toString());
			} else {
				args.put("refundSubsFeeLabel", BooleanStatus.No.toString());
			}
			args.put("refundTaxFee", product.getRefundTaxFee());
			if (product.getRefundTaxFee().shortValue() == BooleanStatus.Yes
					.getCode()) {
				args.put("refundTaxFeeLabel", BooleanStatus.Yes.toString());
			} else {
				args.put("refundTaxFeeLabel", BooleanStatus.No.toString());
			}

			BusinessUtil businessUtil = (BusinessUtil) (ContextHelper
					.getApplicationContext().getBean("BusinessUtil"));
			// Recomputed here the same way as in doValidate, so the create page receives the same
			// exercise date that was validated.
			args.put("exerciseDate", businessUtil.getNextBusinessDay(
					transaction.getTrxDate(), product.getProductType(), product
							.getCoolingPeriod().shortValue()));
		} catch (DraritorException je) {
			final Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title",
					CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification",
					MessageHelper.getMessage(je.getCode(), new Object[] {}));
			navigateTo(ResourceHelper.getUtResource("zul.Notify"), argError,
					winUTCoolingOffPortfolio);
		}

		args.put("transaction", transaction);
		// Renames the incoming customerID key to customerId for the create page.
		args.put("customerId", arg.get("customerID"));
		args.put("investmentAccountId", arg.get("invAccountID"));
		args.put("investmentAccountNo", arg.get("lblInvestmentAccountNo"));
		args.put("investmentAccountName", arg.get("lblInvestmentAccountName"));
		args.put("currency", transaction.getTrxCurrency());
		args.put("netAmount", transaction.getNetAmount());
		args.put("feeAmount", transaction.getFeeAmount());
		args.put("taxAmount", transaction.getTaxAmount());
		args.put("orderUnit", transaction.getOrderUnit());

		args.put("appType", appType);

		return args;
	}

	@SuppressWarnings("unused")
	public void onClick$btnBack(Event event) {
		backTo(parent.getWinAccount(), winUTCoolingOffPortfolio);
	}
}
