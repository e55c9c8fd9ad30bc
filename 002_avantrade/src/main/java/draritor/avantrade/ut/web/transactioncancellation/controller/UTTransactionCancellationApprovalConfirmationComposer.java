/*
 * Shows the final confirmation step for approving or rejecting a batch of transaction
 * cancellations. doAfterCompose reads the transactions, the action, the decimal settings and the
 * cut-off data from the window arguments, registers this window with its parent and binds the list
 * to a grid whose rows the inner renderer fills. On confirm, authorize first checks the
 * subscription cut-off time, then calls the cancellation engine, and on a completed result returns
 * product quota for each subscription or redemption. Reject calls the engine directly. Either path
 * ends on the notify page with a message chosen from the return code.
 */
package draritor.avantrade.ut.web.transactioncancellation.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowAuthorizeTransaction;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.ut.model.constant.AppliedFeeType;
import draritor.avantrade.ut.model.constant.RedemptionType;
import draritor.avantrade.ut.model.constant.SubscriptionType;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.domain.ProductQuota;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.engine.ProductEngine;
import draritor.avantrade.ut.model.engine.TransactionCancellationEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.UUID;

import org.apache.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class UTTransactionCancellationApprovalConfirmationComposer
		extends
		CommonGridComposer {
	private static final long serialVersionUID = 8359332462576025556L;

	/**
	 * The window this composer runs in; doAfterCompose casts its parent to
	 * UTTransactionCancellationMainApprovalComposer, keeps it in parent and hands this window to
	 * it.
	 */
	private Window winUTTransactionCancellationApprovalConfirmation;
	private AbstractMainWindowAuthorizeTransaction parent;

	/**
	 * At most one of these two rows is shown, picked by the application type in doAfterCompose;
	 * for any other type both keep the page's setting.
	 */
	private Row rowBranch;
	private Row rowSellingAgent;

	/**
	 * Formats each row's transaction date with the application date pattern; SimpleDateFormat
	 * keeps parsing state, so each composer holds its own instance.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(
			FormatterUtil.getDateFormat());

	private static final Logger log = Logger
			.getLogger(UTTransactionCancellationApprovalConfirmationComposer.class);

	private final String UT = "ut";

	/**
	 * Set from the "action" argument and compared with REJECT and AUTHORIZE in onClick$btnConfirm;
	 * any other value makes confirm do nothing.
	 */
	private String ACTION = "";
	private final String REJECT = "reject";
	private final String AUTHORIZE = "authorize";

	private static final String TRANSACTION_CANCELLATION_ENGINE = "UTTransactionCancellationEngine";
	private static final String TRANSACTION_ENGINE = "UTTransactionEngine";
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	/**
	 * Used for the fee rate and fee amount columns, with the decimal pattern read from the UT
	 * resource key above.
	 */
	private NumberFormat numberFormatDecimal = new DecimalFormat(
			ResourceHelper.getUtResource(NOMINAL_FORMAT_PROPERTIES));

	private short appType;

	/**
	 * Product name and subscription cut-off time string passed in by the caller, read only by
	 * validateCutOff for the check and the error text.
	 */
	private String productName1;
	private String cutoffTimeProductSubs;

	/**
	 * Pattern used to parse cutoffTimeProductSubs into a time of day.
	 */
	private String cutOffTimePattern = FormatterUtil.getTimeFormat();

	private Label errCommonError;

	/**
	 * The batch being approved or rejected; the same list feeds the grid model and is sent to the
	 * engine.
	 */
	private List<Transaction> transactions;

	@Override
	protected SerializableRowRenderer createGridRowRenderer() {
		// Each row gets, in order: transaction number, date, type, subscription or redemption
		// type, amount or units, fee rate, fee amount, note and reason.
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -6730412429512214440L;

			public void render(
					Row row,
					Object data)
					throws Exception {
				renderDataRow(
						row,
						(Transaction) data);
			}

			private void renderDataRow(
					Row row,
					Transaction transaction)
					throws DraritorException {
				// Both lookup engines are fetched from the application context again for every row
				// rendered.
				ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
						.getApplicationContext()
						.getBean("ReferenceLookupEngine");

				UTReferenceLookupEngine refEngine = (UTReferenceLookupEngine) ContextHelper
						.getApplicationContext()
						.getBean("UTReferenceLookupEngine");

				new Label(
						transaction.getTrxNo()).setParent(row);
				new Label(
						sdf.format(transaction.getTrxDate()))
						.setParent(row);
				new Label(
						TrxType.fromInt(transaction.getTrxType())
								.getDescription())
						.setParent(row);

				// A null subscription type marks the transaction as a redemption, so the
				// redemption type decides the label and whether units or an amount are shown.
				if (transaction.getSubscriptionType() == null) {
					new Label(
							CommonFns
									.getLabel(RedemptionType
											.fromShort(
													transaction.getRedemptionType())
											.getDescription()))
							.setParent(row);

					// Redeem-all and partial-by-unit show the ordered units with the unitDecimal
					// pattern, partial-by-amount shows the amount with amountDecimal; both
					// arguments must be Shorts in arg or the cast throws.
					if (transaction.getRedemptionType() == RedemptionType.Redemption_All
							.getCode()) {
						NumberFormat nf = new DecimalFormat(
								FormatterUtil
										.getDecimalFormat(
												(Short) arg.get("unitDecimal")));

						new Label(
								nf.format(transaction.getOrderUnit()))
								.setParent(row);
					} else if (transaction.getRedemptionType() == RedemptionType.Partial_By_Amount
							.getCode()) {
						NumberFormat nf = new DecimalFormat(
								FormatterUtil
										.getDecimalFormat(
												(Short) arg.get("amountDecimal")));

						new Label(
								nf.format(transaction.getTrxAmount()))
								.setParent(row);
					} else if (transaction.getRedemptionType() == RedemptionType.Partial_By_Unit
							.getCode()) {
						NumberFormat nf = new DecimalFormat(
								FormatterUtil
										.getDecimalFormat(
												(Short) arg.get("unitDecimal")));

						new Label(
								nf.format(transaction.getOrderUnit()))
								.setParent(row);
					}
				} else {
					new Label(
							CommonFns
									.getLabel(SubscriptionType
											.getType(
													transaction
															.getSubscriptionType())
											.getLabel())).setParent(row);

					// A subscription by amount shows the transaction amount; any other
					// subscription type shows the ordered units.
					if (transaction.getSubscriptionType() == SubscriptionType.AMOUNT
							.getCode()) {
						NumberFormat nf = new DecimalFormat(
								FormatterUtil
										.getDecimalFormat(
												(Short) arg.get("amountDecimal")));
						new Label(
								nf.format(transaction.getTrxAmount()))
								.setParent(row);
					} else {
						NumberFormat nf = new DecimalFormat(
								FormatterUtil
										.getDecimalFormat(
												(Short) arg.get("unitDecimal")));
						new Label(
								nf.format(transaction.getOrderUnit()))
								.setParent(row);
					}
				}

				// value fee
				BigDecimal feeRate = new BigDecimal(
						0);
				// FEE_SETUP multiplies the original fee rate by 100, e.g. 0.015 becomes 1.5;
				// PERCENTAGE reads the rate string for this trxId from the UT lookup engine and
				// parses it, which throws NumberFormatException on a non-numeric string; other fee
				// types show a dash.
				if (transaction
						.getAppliedFeeType() == AppliedFeeType.FEE_SETUP
						.getCode()) {
					feeRate = transaction
							.getOrigFeeRate()
							.multiply(
									new BigDecimal(
											100));
					new Label(
							numberFormatDecimal
									.format(feeRate))
							.setParent(row);
				} else if (transaction
						.getAppliedFeeType() == AppliedFeeType.PERCENTAGE
						.getCode()) {
					String appliedFeeRate = refEngine
							.getAppliedFeeRate(transaction
									.getTrxId());
					feeRate = new BigDecimal(
							appliedFeeRate);
					new Label(
							numberFormatDecimal
									.format(feeRate))
							.setParent(row);
				} else {
					new Label("-")
							.setParent(row);
				}

				new Label(
						numberFormatDecimal
								.format(transaction
										.getFeeAmount()))
						.setParent(row);
				new Label(
						transaction.getNote())
						.setParent(row);

				// A reason id is resolved to its lookup value for display; no reason shows a dash.
				if (transaction.getReasonId() != null) {
					LookupDetail lookupDetail = referenceLookupEngine
							.getLookupById(transaction.getReasonId());
					new Label(
							lookupDetail.getLookupValue())
							.setParent(row);
				} else {
					new Label("-").setParent(row);
				}
			}
		};
	}

	@Override
	public void doAfterCompose(
			Component comp)
			throws Exception {
		super.doAfterCompose(comp);
		// Registers this window with the parent, which also supplies the detail window used by
		// Back and the create page passed to the notify page.
		parent = (UTTransactionCancellationMainApprovalComposer) winUTTransactionCancellationApprovalConfirmation
				.getParent();
		parent.setWinPerConfirm(winUTTransactionCancellationApprovalConfirmation);

		// appType must be a Short in arg or the unboxing cast throws; selling-agent shows the
		// branch row, custodian the selling-agent row.
		appType = (Short) arg.get("appType");

		if (appType == ApplicationType.SELLINGAGENT.getCode()) {
			rowBranch.setVisible(true);
			rowSellingAgent.setVisible(false);
		} else if (appType == ApplicationType.CUSTODIAN.getCode()) {

			rowBranch.setVisible(false);
			rowSellingAgent.setVisible(true);
		}

		// The model wraps the passed list, and each row is then drawn through renderDataRow by the
		// renderer set just after it.
		transactions = (List<Transaction>) arg.get("listTransaction");

		modelList = new ListModelList(
				transactions);

		gridResult.setModel(modelList);
		gridResult.setRowRenderer(createGridRowRenderer());

		// The "action" argument is required: a missing one throws NullPointerException here.
		ACTION = arg.get("action").toString();

		productName1 = (String) arg.get("productNameCutOff");
		cutoffTimeProductSubs = (String) arg.get("cutOffTimeSubs");
	}

	/**
	 * Returns to the parent's detail window, leaving this confirmation window.
	 */
	public void onClick$btnBack(
			Event e) {
		backTo(
				parent.getWinDetail(),
				winUTTransactionCancellationApprovalConfirmation);
	}

	/**
	 * Both actions build the same notify arguments, the parent's create page and the title; only
	 * the Notification message depends on the outcome.
	 */
	public void onClick$btnConfirm(
			Event e)
			throws Exception {

		ReturnCode returnCode = null;

		Map<String, Object> args = new HashMap<String, Object>();
		args.put(
				"zul",
				parent.getCreateZul());
		args.put(
				"title",
				CommonFns
						.getLabel("lbl.ut.transactioncancellation.titlenotify"));

		// Authorize goes on only when the cut-off check passes; otherwise validateCutOff has
		// already shown the error label and the user stays on this window.
		if (ACTION.equals(AUTHORIZE)) {
			try {

				log.debug("click button confirm authorize");

				if (!validateCutOff()) {
					returnCode = doAuthorize();

					// Success gives the approval message; quota shortage and the three CASA
					// failures show the message text for that code; the API failure code has its
					// own label, and every other error gets the not-complete label.
					if (!returnCode.isError()) {
						args.put(
								"Notification",
								CommonFns
										.getLabel("msg.ut.transactioncancellation.authorizenotifyapproval"));
					} else if (returnCode
							.equals(ReturnCode.UT_TRANSACTION_AVAILABLE_PROTECTED_FUND_QUOTA_INSUFFICIENT)) {
						args.put(
								"Notification",
								MessageHelper
										.getMessage(returnCode));
					} else if (returnCode
							.equals(ReturnCode.CANCELLATION_FAIL_APPROVED)) {
						args.put(
								"Notification",
								CommonFns
										.getLabel("msg.ut.transactionauthorization.authorizenotifyapproval.apifailure"));
					} else if (ReturnCode.CANCELLATION_FAIL_APPROVED_CASA_GL
							.equals(returnCode)) {
						args.put(
								"Notification",
								MessageHelper
										.getMessage(returnCode));
					} else if (ReturnCode.CANCELLATION_FAIL_APPROVED_CASA_ESCROW
							.equals(returnCode)) {
						args.put(
								"Notification",
								MessageHelper
										.getMessage(returnCode));
					} else if (ReturnCode.CANCELLATION_FAIL_APPROVED_CASA_NASABAH
							.equals(returnCode)) {
						args.put(
								"Notification",
								MessageHelper
										.getMessage(returnCode));
					} else {
						args.put(
								"Notification",
								CommonFns
										.getLabel("msg.ut.transactionauthorization.authorizenotifyapproval.notcomplete"));
					}

					navigateTo(
							ResourceBundle.getBundle(UT).getString(
									"zul.Notify"),
							args,
							winUTTransactionCancellationApprovalConfirmation);
				}
			} catch (Exception ex) {
				// Exceptions are logged and then rethrown, so the caller still receives them.
				log.error(
						ex.getMessage(),
						ex);
				throw ex;
			}
		}

		// Reject has no cut-off check: any non-error return code counts as success, every error as
		// not complete.
		if (ACTION.equals(REJECT)) {
			try {

				log.debug("click button confirm reject");

				returnCode = doReject();

				if (!returnCode.isError()) {
					args.put(
							"Notification",
							CommonFns
									.getLabel("msg.ut.transactioncancellation.rejectnotifyapproval"));
				} else {
					args.put(
							"Notification",
							CommonFns
									.getLabel("msg.ut.transactioncancellation.rejectnotifyapproval.notcomplete"));
				}

				navigateTo(
						ResourceBundle.getBundle(UT).getString("zul.Notify"),
						args,
						winUTTransactionCancellationApprovalConfirmation);
			} catch (Exception ex) {
				log.error(
						ex.getMessage(),
						ex);
				throw ex;
			}
		}
	}

	/**
	 * Authorizes the whole list in one engine call; quota is returned only when the result is
	 * AVM_TRANSACTION_COMPLETED and only for subscription and redemption transactions, so other
	 * types and other results leave quota unchanged.
	 */
	@SuppressWarnings("unchecked")
	private ReturnCode doAuthorize()
			throws DraritorException {
		TransactionCancellationEngine engine = (TransactionCancellationEngine) ContextHelper
				.getApplicationContext()
				.getBean(
						TRANSACTION_CANCELLATION_ENGINE);

		ReturnCode result = engine.authorizeTransactionCancellation(transactions);

		if (!result.isError()) {
			if (result.equals(ReturnCode.AVM_TRANSACTION_COMPLETED)) {
				for (Transaction trx : transactions) {
					if (trx.getTrxType() == TrxType.SUBSCRIPTION.getCode()
							|| trx.getTrxType() == TrxType.REDEMPTION.getCode()) {
						returnProductQuota(trx);
					}
				}
			}
		}

		return result;
	}

	/**
	 * Rejects the whole list in one engine call and returns its code unchanged.
	 */
	@SuppressWarnings("unchecked")
	private ReturnCode doReject()
			throws DraritorException {
		TransactionCancellationEngine engine = (TransactionCancellationEngine) ContextHelper
				.getApplicationContext()
				.getBean(
						TRANSACTION_CANCELLATION_ENGINE);

		return engine.rejectTransactionCancellation(transactions);
	}

	/**
	 * Returns true and shows the cut-off error with the product name when the current time is past
	 * today's subscription cut-off; otherwise returns false and leaves the error label as it was.
	 */
	public boolean validateCutOff()
			throws Exception {
		Date now = new Date();
		boolean iscutoff = false;
		log.debug("===========sebelum confirm approve cut off subscription: "
				+ cutoffTimeProductSubs);
		log.debug("===========sysdate pas confirm " + now);
		if (isSubscriptionAfterCutOffTime(
				now,
				cutoffTimeProductSubs,
				cutOffTimePattern)) {
			errCommonError.setVisible(true);
			errCommonError
					.setValue("Product " + productName1
							+ " already reached Cut Off Time");
			iscutoff = true;
			return iscutoff;
		} else {

			return false;
		}

	}

	/**
	 * Builds a date-time from the day of approveDateTime and the time of day in cutOffTimeStr,
	 * parsed with cutOffTimePattern, then checks whether the approval is strictly later. E.g. a
	 * 14:00:00 cut-off and an approval at 15:30 that day give true, while an approval at exactly
	 * 14:00:00.000 gives false. A string that does not fit the pattern throws ParseException.
	 */
	public static boolean isSubscriptionAfterCutOffTime(
			Date approveDateTime,
			String cutOffTimeStr,
			String cutOffTimePattern)
			throws Exception {

		String dateOnlyPattern = "yyyyMMdd";
		String timeOnlyPattern = "HHmmss.SSSS";
		String dateTimePattern = dateOnlyPattern.concat(timeOnlyPattern);

		SimpleDateFormat dateTimeFormat = new SimpleDateFormat(
				dateTimePattern);

		SimpleDateFormat dateOnlyFormat = new SimpleDateFormat(
				dateOnlyPattern);
		SimpleDateFormat timeOnlyFormat = new SimpleDateFormat(
				timeOnlyPattern);

		SimpleDateFormat cutOffTimeFormat = new SimpleDateFormat(
				cutOffTimePattern);

		String subsDateTime;
		// The day and the time are formatted separately and concatenated so that the text matches
		// dateTimePattern when parsed back.
		subsDateTime = dateOnlyFormat.format(approveDateTime)
				+ timeOnlyFormat.format(cutOffTimeFormat.parse(cutOffTimeStr));

		Date cutOffDateTime = dateTimeFormat.parse(subsDateTime);

		if (approveDateTime.after(cutOffDateTime)) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Gives quota back for one cancelled transaction by passing negated values to
	 * updateCurrentUsedQuota: the subscription amount goes in the first value, redemption units in
	 * the second and the redemption amount in the third. A failure to find the mapping or the
	 * quota is only logged, so the authorization result stays as the engine returned it.
	 */
	public void returnProductQuota(
			Transaction transaction)
			throws DraritorException {
		ProductEngine productEngine = (ProductEngine) ContextHelper
				.getApplicationContext()
				.getBean("utProductEngine");
		ProductQuota quota = null;
		UUID productQuotaId = null;
		try {
			productQuotaId = productEngine.getQuotaMapping(transaction.getTrxId());
			if (productQuotaId != null) {
				quota = productEngine.searchProductQuotaById(productQuotaId);
			} else {
				log.info("No recorded product quota from this transaction to be returned");
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}

		// With no mapping or no quota nothing is changed and no mapping is deleted.
		if (quota != null) {
			try {
				// E.g. a subscription of 1000 passes -1000 as the first value and zero for the
				// other two.
				if (transaction.getTrxType() == TrxType.SUBSCRIPTION.getCode()) {
					BigDecimal addedSubsAmount = transaction
							.getTrxAmount();

					productEngine.updateCurrentUsedQuota(
							quota,
							addedSubsAmount.negate(),
							new BigDecimal(
									0),
							new BigDecimal(
									0));
				} else if (transaction.getTrxType() == TrxType.REDEMPTION.getCode()
						&& (transaction.getRedemptionType() == RedemptionType.Redemption_All.getCode()
								|| transaction.getRedemptionType() == RedemptionType.Partial_By_Unit.getCode())) {
					// redemption by unit: give back the ordered units

					BigDecimal addedRedmUnit = transaction
							.getOrderUnit();

					productEngine.updateCurrentUsedQuota(
							quota,
							new BigDecimal(
									0),
							addedRedmUnit.negate(),
							new BigDecimal(
									0));

				} else if (transaction.getTrxType() == TrxType.REDEMPTION.getCode()
						&& transaction.getRedemptionType() == RedemptionType.Partial_By_Amount.getCode()) {
					// redemption by amount: give back the transaction amount

					BigDecimal addedRedmAmount = transaction
							.getTrxAmount();

					productEngine.updateCurrentUsedQuota(
							quota,
							new BigDecimal(
									0),
							new BigDecimal(
									0),
							addedRedmAmount.negate());
				}

				// Delete the quota mapping once it has been used
				productEngine.deleteQuotaMapping(transaction.getTrxId());
			} catch (Exception e) {
				// Errors from the update or the delete are logged and swallowed; if the update
				// throws, the mapping delete is skipped.
				log.error(e);
			}
		}
	}

}
