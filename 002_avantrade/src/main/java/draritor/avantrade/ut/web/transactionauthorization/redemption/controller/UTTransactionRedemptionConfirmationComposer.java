/*
 * Shows the redemption transactions picked for authorization or rejection in a grid, and on
 * confirm sends them all to the UT transaction engine, then opens a notification page.
 * doAfterCompose reads the call arguments (app type, transaction list, action, number formats,
 * cut-off data), shows the rows and columns for the app type, registers this window with its
 * parent and binds the grid to the row renderer. The row counter `no` and the number formats are
 * shared state: doAfterCompose resets or replaces them, and the renderer reads them for each row.
 * When an authorization succeeds, each transaction's quota usage is recorded for offer-period
 * products.
 */
package draritor.avantrade.ut.web.transactionauthorization.redemption.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowAuthorizeAndSettle;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.InvestmentAccount;
import draritor.avantrade.foundation.model.domain.SellingAgent;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.SellingAgentEngine;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.constant.AppliedFeeType;
import draritor.avantrade.ut.model.constant.RedemptionType;
import draritor.avantrade.ut.model.domain.Order;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.ProductQuota;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.engine.ProductEngine;
import draritor.avantrade.ut.model.engine.TransactionEngine;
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

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Column;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class UTTransactionRedemptionConfirmationComposer
		extends CommonGridComposer {

    private static final long serialVersionUID = 8359332462576025556L;

    /**
     * The window this composer drives; doAfterCompose casts its parent to the main redemption
     * window, and the back and notify navigation both start from it.
     */
    private Window winUTRedemptionTransactionConfirmation;

    private AbstractMainWindowAuthorizeAndSettle parent;

    private final static Logger logger = LogManager.getLogger(
			UTTransactionRedemptionConfirmationComposer.class);

    /**
     * Running row number shown in the first cell; doAfterCompose sets it to 1 and the renderer
     * post-increments it, so the first row shows 1.
     */
    int no;
    private final String UT="ut";
    /**
     * Set from the "action" argument; onClick$btnConfirm acts only when it equals AUTHORIZE or
     * REJECT, and any other value does nothing.
     */
    private String ACTION = "";
    private final String REJECT="reject";
    private final String AUTHORIZE="authorize";
    private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
    private static final String INTEGER_FORMAT_PROPERTIES = "format.decimal.int";
    /**
     * Starting formats built from UT resource keys; doAfterCompose replaces both with the
     * formatters passed in the call arguments.
     */
    private NumberFormat numberFormatDecimal = new DecimalFormat(
			ResourceHelper.getUtResource(NOMINAL_FORMAT_PROPERTIES));
    private NumberFormat numberFormatInteger = new DecimalFormat(
			ResourceHelper.getUtResource(INTEGER_FORMAT_PROPERTIES));
    /**
     * Formats the transaction date cell, which is rendered only in custodian mode.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat(
			FormatterUtil.getDateFormat());
    private short appType;
    private Row rowBranch;
    private Row rowSellingAgent;
    private Column colSalesCode;
    private Column colTrxDate;
    private SimpleDateFormat sdfCutoff=new SimpleDateFormat("HH.mm");
    /**
     * Product name used in the cut-off error message; read from the "productNameCutOff" argument.
     */
    private String productName1;
    /**
     * Cut-off time text parsed with cutOffTimePattern by validateCutOff; read from the
     * "cutOffTimeRedemp" argument.
     */
    private String cutoffTimeProductRedemp;
    private String cutOffTimePattern = FormatterUtil.getTimeFormat();


	/**
	 * Made visible with a message when validateCutOff finds the current time past the cut-off.
	 */
	private Label errCommonError;

    @Override
	protected SerializableRowRenderer createGridRowRenderer() {
        return new SerializableRowRenderer() {

            private static final long serialVersionUID = 803983556490576708L;

            @Override
            public void render(Row row, Object data) throws Exception {
                renderDataRow(row, (Transaction) data);
            }

            // Appends one Label per column, in grid column order, so the order of these calls must
            // match the column layout.
            private void renderDataRow(Row row, Transaction transaction)
					throws DraritorException {

                // Engine beans are looked up from the application context for every rendered row.
                UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper
						.getApplicationContext().getBean(
								"UTReferenceLookupEngine");
                ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
						.getApplicationContext().getBean(
								"ReferenceLookupEngine");
                SellingAgentEngine saEngine = (SellingAgentEngine) ContextHelper
						.getApplicationContext().getBean("sellingAgentEngine");
                SellingAgent sa = saEngine.getSellingAgentById(transaction
						.getSellingAgentId());
                new Label(no++ + "").setParent(row);
                new Label(transaction.getTrxNo()).setParent(row);
                // The selling-agent and custodian branches each append two cells, so later cells
                // keep the same column positions in both modes.
                if (appType == ApplicationType.SELLINGAGENT.getCode()
						&& transaction.getSalesId() != null) {
                    String salesCode = referenceLookupEngine.getSalesById(
							transaction.getSalesId()).getSalesCode();
                    // Empty placeholder fills the transaction-date slot, whose column is hidden in
                    // selling-agent mode.
                    new Label().setParent(row);
                    new Label(salesCode).setParent(row);
                } else if (appType == ApplicationType.SELLINGAGENT.getCode()
						&& transaction.getSalesId() == null) {
                    // A transaction with no sales id still gets a cell, shown as "-".
                    new Label().setParent(row);
                    new Label("-").setParent(row);
                } else if (appType == ApplicationType.CUSTODIAN.getCode()) {
                    new Label(sdf.format(transaction.getTrxDate())).setParent(row);
                    new Label(sa.getDisplayName()).setParent(row);
                }
                String cif = utReferenceLookupEngine.getCustomerById(
						transaction.getCustomerId()).getCifBank();
                new Label(cif).setParent(row);
                InvestmentAccount invAcc = referenceLookupEngine
						.getInvestmentAccountById(transaction.getInvAccountId());
                String invAccNo = invAcc.getInvAccountNo();
                new Label(invAccNo).setParent(row);
                new Label(invAcc.getInvAccountName()).setParent(row);
                new Label(numberFormatDecimal.format(transaction
						.getNetAmount())).setParent(row);
                new Label(numberFormatInteger.format(transaction.getOrderUnit())).setParent(row);
				new Label(numberFormatDecimal.format(transaction.getFeeAmount())).setParent(row);

                // The new fee rate cell shows "-" when there is no overriding rate.
                if (transaction.getNewFeeRate() == null) {
                    new Label("-").setParent(row);
                } else {
					new Label(numberFormatDecimal.format(transaction
							.getNewFeeRate())).setParent(row);
                }
                // applied % fee
                BigDecimal feeRate = new BigDecimal(0);
                // Applied fee as a percentage with at most two decimals: a rate of 0.0125 becomes
                // 1.25 and shows "1.25"; 0.015 becomes 1.5 and shows "1.5".
                DecimalFormat df = new DecimalFormat("#.##");
                // FEE_SETUP shows the original rate, PERCENTAGE shows the new rate, and any other
                // applied fee type shows "-".
                if (transaction.getAppliedFeeType().shortValue() == AppliedFeeType.FEE_SETUP
						.getCode()) {
                    feeRate = transaction.getOrigFeeRate().multiply(
							new BigDecimal(100));
                    new Label(df.format(feeRate)).setParent(row);
                } else if (transaction.getAppliedFeeType().shortValue() == AppliedFeeType.PERCENTAGE
						.getCode()) {
                    feeRate = transaction.getNewFeeRate().multiply(
							new BigDecimal(100));
                    new Label(df.format(feeRate)).setParent(row);
                } else {
                    new Label("-").setParent(row);
                }
                new Label(numberFormatDecimal.format(transaction.getTaxAmount())).setParent(row);
                // Two cells follow from the type: scope then basis. For example, -1 gives
                // "Partial" and "Amount", and 0 gives "All" and "Unit". A code outside 0, 1 and -1
                // adds neither cell.
                Short redemptionType= transaction.getRedemptionType();
                // redemption type codes: 0 = all, 1 = partial by unit, -1 = partial by amount
                if (redemptionType.shortValue()==0) {
                    new Label("All").setParent(row);
                }else if(redemptionType.shortValue()==1||redemptionType.shortValue()==-1){
                    new Label("Partial").setParent(row);
                }
                if (redemptionType.shortValue()==0||redemptionType.shortValue()==1) {
                    new Label("Unit").setParent(row);
                    }else if(redemptionType.shortValue()==-1){
                    new Label("Amount").setParent(row);
                		}
                
                
                // Shows the display value of the applied fee type code.
                new Label(AppliedFeeType.fromShort(
						transaction.getAppliedFeeType().shortValue())
						.getValue()).setParent(row);
                new Label(transaction.getNote()).setParent(row);
            }

        };

    }

    /**
     * Must run before any rendering: it fixes appType, resets the counter and formats, and then
     * binds the model and renderer.
     */
    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);
        // The argument is a Short that is unboxed to the primitive field; the selling-agent and
        // custodian comparisons below depend on it.
        appType = (Short) arg.get("appType");
        // Selling-agent mode shows the branch row and the sales code column; custodian mode shows
        // the selling agent row and the transaction date column.
        if (appType == ApplicationType.SELLINGAGENT.getCode()) {
            rowBranch.setVisible(true);
            rowSellingAgent.setVisible(false);
            colSalesCode.setVisible(true);
            colTrxDate.setVisible(false);
        } else if (appType == ApplicationType.CUSTODIAN.getCode()) {
            rowBranch.setVisible(false);
            rowSellingAgent.setVisible(true);
            colSalesCode.setVisible(false);
            colTrxDate.setVisible(true);
        }
        // Registering this window through setWinPerConfirm lets the parent window refer back to
        // the confirmation step.
        parent = (MainWinUTTransactionRedemption) winUTRedemptionTransactionConfirmation
				.getParent();
        parent.setWinPerConfirm(winUTRedemptionTransactionConfirmation);
        // Reset before the model is bound, so numbering starts at 1 for this list.
        no = 1;
		// The same "listTransaction" argument is read again by doAuthorize and doReject, so the
		// grid and the engine calls work on one list.
		List<Transaction> transactions = (List) arg.get("listTransaction");
        appType = (Short) arg.get("appType");
		modelList = new ListModelList(transactions);
        gridResult.setModel(modelList);
        gridResult.setRowRenderer(createGridRowRenderer());
        ACTION=arg.get("action").toString();
		// The caller's formatters replace the field defaults, so the grid formats numbers the same
		// way as the calling screen.
		numberFormatDecimal = (NumberFormat) arg.get("numberFormatDecimal");
		numberFormatInteger = (NumberFormat) arg.get("numberFormatInteger");
		productName1 = (String) arg.get("productNameCutOff");
		cutoffTimeProductRedemp = (String) arg.get("cutOffTimeRedemp");
    }

    /**
     * Returns to the parent's detail window and leaves this confirmation window.
     */
    public void onClick$btnBack(Event e) {
        backTo(parent.getWinDetail(), winUTRedemptionTransactionConfirmation);
    }

    /**
     * Builds the notification page arguments (zul, title and message) and fills in the message
     * from the engine result.
     */
    public void onClick$btnConfirm(Event e) throws Exception {
        ReturnCode returnCode = null;
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("zul", parent.getCreateZul());
        args.put("title", CommonFns.getLabel("lbl.ut.transactionauthorization.redemptionnotifytitle"));
        // When the cut-off has passed, validateCutOff shows the error label and the page stays
        // here with no engine call or navigation. Any exception leads to the not-complete
        // notification.
        if (ACTION.equals(AUTHORIZE)) {
            try {
				if (!validateCutOff()) {
					returnCode = this.doAuthorize();
					if (!returnCode.isError()) {
						args
								.put(
										"Notification",
										CommonFns
												.getLabel("msg.ut.transactionauthorization.redemption.detailchecked"));
					} else {
						args
								.put(
										"Notification",
										CommonFns
												.getLabel("msg.ut.transactionauthorization.redemption.detailchecked.notcomplete"));
					}
					navigateTo(ResourceBundle.getBundle(
					UT).getString(
					"zul.Notify"),
					args,
					winUTRedemptionTransactionConfirmation);
				}
            } catch (Exception ex) {
                logger.error(ex.getMessage(), ex);
                args.put("Notification", CommonFns
                		.getLabel("msg.ut.transactionauthorization.redemption.detailchecked.notcomplete"));
                navigateTo(ResourceBundle.getBundle(UT).getString("zul.Notify"), args,
                		winUTRedemptionTransactionConfirmation);
            }
        }

        // Rejection has no cut-off check. An exception here is only logged and does not navigate,
        // so the user stays on this window.
        if (ACTION.equals(REJECT)) {
            try {
                returnCode = this.doReject();
                if (!returnCode.isError()) {
                    args
							.put(
									"Notification",
									CommonFns
											.getLabel("msg.ut.transactionreject.redemption.detailchecked"));
                } else {
                    args
							.put(
									"Notification",
									CommonFns
											.getLabel("msg.ut.transactionreject.redemption.detailchecked.notcomplete"));
                }
                navigateTo(ResourceBundle.getBundle(
				UT).getString(
				"zul.Notify"), args,
				winUTRedemptionTransactionConfirmation);
            } catch (Exception ex) {
                logger.error(ex.getMessage(), ex);
            }
        }

    }

    /**
     * Wraps the whole list in one Order and authorizes it under the create-redeem UT transaction
     * type; quota bookkeeping runs afterwards.
     */
    private ReturnCode doAuthorize() throws DraritorException {
        TransactionEngine transactionEngine = (TransactionEngine) ContextHelper
				.getApplicationContext().getBean("UTTransactionEngine");
		@SuppressWarnings("unchecked")
		List<Transaction> transactions = (List) arg
				.get("listTransaction");
        Order order = new Order();
        order.setTransactions(transactions);

        ReturnCode result = transactionEngine.authorizeTransaction(
				TransactionType.CREATE_REDEEM_UT_TRANSACTION, order);
        
        // Quota usage is added for every transaction in the list only when the engine reports
        // no error.
        if (!result.isError()) {
            for (Transaction trx : transactions) {
				this.addRedemptionCurrentQuota(trx);
            }
        }
        
        return result;
    }

    /**
     * Sends the same list as one Order to be rejected; unlike authorization, it records no quota
     * usage.
     */
    private ReturnCode doReject() throws DraritorException {
        TransactionEngine transactionEngine = (TransactionEngine) ContextHelper
				.getApplicationContext().getBean("UTTransactionEngine");
		@SuppressWarnings("unchecked")
		List<Transaction> transactions = (List) arg
				.get("listTransaction");
        Order order = new Order();
        order.setTransactions(transactions);

        ReturnCode result = transactionEngine.rejectTransaction(
				TransactionType.CREATE_REDEEM_UT_TRANSACTION, order);
        return result;
    }

	/**
	 * Checks the current time against the product's redemption cut-off. It returns true, with the
	 * error label shown, when the cut-off has passed.
	 */
	public boolean validateCutOff() throws Exception {
    	Date now = new Date();
    	boolean iscutoff = false;
		if (isSubscriptionAfterCutOffTime(now, cutoffTimeProductRedemp,
				cutOffTimePattern)) {
			errCommonError.setVisible(true);
			errCommonError.setValue("Product " + productName1 + " "
					+ "already reached Cut Off Time");
			iscutoff = true;
			return iscutoff;
		} else
			return false;
	}

	/**
	 * Check if the first date / datetime parameter is after the cutoff time
	 * parameter, given in the form of String.
	 * 
	 * Example: If the following parameters are passed: <br>
	 * <li>approveDateTime: Mon Oct 05 16:00:00.000 2015</li> <li>
	 * cutOffTimePattern: HH:mm:ss.SS</li> <li>cutOffTimeStr: 17:30:00.00</li>
	 * <br>
	 * Then, the method will return false, because the approveDateTime specifies
	 * that it is on 16:00:00 o'clock
	 * 
	 * @param approveDateTime
	 *            the date / datetime to be evaluated
	 * @param cutOffTimeStr
	 *            cut off time parameters
	 * @param cutOffTimePattern
	 *            time pattern for evaluation purpose such as (HH:mm:ss.SSS)
	 * @return true if the first parameter is after cutoff time.
	 * @throws Exception
	 *             uncaught exception during evaluation
	 */
	public static boolean isSubscriptionAfterCutOffTime(Date approveDateTime,
			String cutOffTimeStr, String cutOffTimePattern) throws Exception {

		// The cut-off is built on the same calendar day as approveDateTime: the day as yyyyMMdd is
		// joined to the cut-off time as HHmmss.SSSS and parsed back. For example, 16:00 on some
		// day with cut-off "17:30" and pattern HH:mm gives that day's date followed by
		// 173000.0000, which parses to 17:30 that day, so the method returns false.
		String dateOnlyPattern = "yyyyMMdd";
		String timeOnlyPattern = "HHmmss.SSSS";

		String dateTimePattern = dateOnlyPattern.concat(timeOnlyPattern);
		SimpleDateFormat dateTimeFormat = new SimpleDateFormat(dateTimePattern);
		SimpleDateFormat dateOnlyFormat = new SimpleDateFormat(dateOnlyPattern);
		SimpleDateFormat timeOnlyFormat = new SimpleDateFormat(timeOnlyPattern);
		// A cut-off string that does not match cutOffTimePattern throws ParseException; in
		// onClick$btnConfirm this ends in the not-complete notification.
		SimpleDateFormat cutOffTimeFormat = new SimpleDateFormat(
				cutOffTimePattern); // the only non fixed format

		String cutOffDateTimeStr = dateOnlyFormat.format(approveDateTime)
				+ timeOnlyFormat.format(cutOffTimeFormat.parse(cutOffTimeStr));

		Date cutOffDateTime = dateTimeFormat.parse(cutOffDateTimeStr);

		// The comparison is strict, so an approval exactly at the cut-off instant is not after it.
		if (approveDateTime.after(cutOffDateTime)) {
			return true;
		} else {
			return false;
		}
	}

    /**
     * Records redemption usage against the branch's quota for products whose offer-period flag is
     * Yes. Other products are skipped. The redemption type selects a unit or an amount quota.
     */
    private void addRedemptionCurrentQuota(Transaction transaction) throws DraritorException {
		ProductEngine productEngine = (ProductEngine) ContextHelper
				.getApplicationContext().getBean(
						"utProductEngine");
		Product product = productEngine.loadProductDetail(transaction
				.getProductId());
		logger.debug("is cpf product: " + (product.getOfferPeriodFlag().shortValue() == BooleanStatus.Yes
				.getCode()));
		if (product.getOfferPeriodFlag().shortValue() == BooleanStatus.Yes
				.getCode()) {
			logger.debug("validating quota");
			ProductQuota quota = null;
			// Redeem-all and partial-by-unit both count units, so they use the unit quota.
			if (transaction.getRedemptionType().shortValue() == RedemptionType.Redemption_All.getCode()
					|| transaction.getRedemptionType().shortValue() == RedemptionType.Partial_By_Unit.getCode()) {
				// A failed quota lookup is logged and leaves quota null, which skips both the
				// update and the mapping below.
				try {
					quota = productEngine
							.searchCorrespondentRedmUnitQuotaByProductIdAndBranchId(transaction
									.getProductId(), transaction
									.getTrxBranchId());
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
				}
				if (quota != null) {
					// The order units go in the second amount slot of updateCurrentUsedQuota, and
					// the other two slots get zero.
					BigDecimal addedRedmUnit = transaction.getOrderUnit();
					productEngine.updateCurrentUsedQuota(quota, new BigDecimal(
							0), addedRedmUnit, new BigDecimal(0));
					// Links the transaction to the quota row it used, under the signed-in user's
					// name.
					productEngine.setQuotaMapping(transaction.getTrxId(), quota
									.getProductQuotaId(), SecurityContextHelper
									.getAuthenticatedPrincipal().getUsername());
				}
			} else if (transaction.getRedemptionType().shortValue() == RedemptionType.Partial_By_Amount.getCode()) {
				try {
					quota = productEngine
							.searchCorrespondentRedmAmountQuotaByProductIdAndBranchId(transaction
									.getProductId(), transaction
									.getTrxBranchId());
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
				}
				if (quota != null) {
					// Partial-by-amount counts the transaction amount in the third slot, and the
					// other two slots get zero.
					BigDecimal addedRedmAmount = transaction.getTrxAmount();
					productEngine.updateCurrentUsedQuota(quota, new BigDecimal(
							0), new BigDecimal(0), addedRedmAmount);
					productEngine.setQuotaMapping(transaction.getTrxId(), quota
									.getProductQuotaId(), SecurityContextHelper
									.getAuthenticatedPrincipal().getUsername());
				}
			}
		}
	}
}
