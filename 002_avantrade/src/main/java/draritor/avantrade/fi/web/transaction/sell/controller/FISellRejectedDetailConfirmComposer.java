/*
 * Shows a read-only confirmation page for resubmitting a rejected FI sell transaction, then
 * resubmits it when the user confirms. doAfterCompose registers this window with the parent
 * AbstractMainWindowRejected and copies the values the previous screen put in arg into labels,
 * formatting some and showing others as given. The confirm click passes the AVMData and
 * transaction objects from arg to the FITransactionEngine bean. On success it opens the common
 * notification page; otherwise it shows the message in errCommonError. The back click returns to
 * the parent's resubmit window, so that window must be registered with the parent first.
 */
package draritor.avantrade.fi.web.transaction.sell.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.constant.BondsConstant;
import draritor.avantrade.fi.model.constant.PriceMethod;
import draritor.avantrade.fi.model.domain.Transaction;
import draritor.avantrade.fi.model.domain.TransactionDocument;
import draritor.avantrade.fi.model.engine.TransactionEngine;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

/**
 * This class is used as a confirmation for resubmit on Rejection Transaction FI Sell Transaction page.
 *
 */
public class FISellRejectedDetailConfirmComposer extends CommonComposer
{

	private static final long serialVersionUID = 4531298888332912252L;
	/**
	 * Logger for this class.
	 */
	private static Logger log = LogManager.getLogger(FISellRejectedDetailConfirmComposer.class);

	/**
	 * parent window to store reference for the composers to call each
	 * other composers.
	 */
	private AbstractMainWindowRejected parent;

	/**
	 * Read right after super.doAfterCompose, so it must be set by then; its parent must be an
	 * AbstractMainWindowRejected or the cast in doAfterCompose throws ClassCastException.
	 */
	private Window winFISellRejectedConfirm;

	/**
	 * Key under which arg holds the AVMApplicationData, read both when resubmitting and when
	 * building the success message.
	 */
	private static final String AVM_DATA = "AVMData";

	/**
	 * name of this module.
	 */
	private static final String MODULE_NAME = "Transaction";
	/**
	 * Errors.
	 */
	private Label errCommonError;
	/**
	 * Labels to display the input data so the user can verify the before submitting the data.
	 */
	private Label lblOrderNo;
	private Label lblBookingNo;
	private Label lblCustomerCIF;
	private Label lblCustomerName;
	private Label lblInvestmentAccountNo;
	private Label lblInvestmentAccountCurrency;
	private Label lblSalesCode;
	private Label lblSalesName;
	private Label lblBranchCode;
	private Label lblBranchName;
	private Label lblTransactionDate;
	private Label lblContractNo;
	private Label lblSecurityCode;
	private Label lblSecurityName;
	private Label lblCurrency;
	private Label lblIssuedDate;
	private Label lblMaturityDate;
	private Label lblLastCouponDate;
	private Label lblNextCouponDate;
	private Label lblCouponRate;
	private Label lblBasisType;
	private Label lblAcquisitionDate;
	private Label lblAcquisitionPrice;
	private Label lblSettlementDate;
	private Label lblSettlementAccount;
	private Label lblCustody;
	private Label lblCounterParty;
	private Label lblFaceValue;
	private Label lblPrice;
	private Label lblNote;
	private Label lblProceed;
	private Label lblAccruedInterest;
	private Label lblAccruedDays;
	private Label lblTaxOnCoupon;
	private Label lblCapitalGain;
	private Label lblTaxCapitalGain;
	private Label lblTotalProceed;
	private Label lblCapitalGainTaxAmount;
	private Label lblCouponTaxAmount;
	private Row rowYtc;
	private Row rowDateToCall;
	private Row rowCallDate;
	private Label lblCallDate;
	private Label lblYtc;
	private Label lblDateToCall;
	private Label lblAdministrationFee;
	private Label lblSellingFee;
	private Row rowSellingFee;
	/**
	 * Hidden input.
	 */
	private short priceMethod;

	/**
	 * stores Serialized Document temporary.
	 */
	private ListModelList docModelList;

	/**
	 * grid document list to store and displays all document that uploaded.
	 */
	private Grid grdDocument;

	/**
	 * Properties key for nominal format.
	 */
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";

	/**
	 * Properties key for percent format.
	 */
	private static final String PERCENT_FORMAT_PROPERTIES = "format.decimal.percent";

	/**
	 * Properties key for integer format.
	 */
	private static final String INTEGER_FORMAT_PROPERTIES = "format.decimal.int";

	/**
	 * Properties key for coupon format.
	 */
	private static final String COUPON_FORMAT_PROPERTIES = "format.decimal.coupon";

	/**
	 * Formatter for integer format.
	 */
	private final NumberFormat numberFormatInteger = new DecimalFormat(ResourceHelper.getFiResource(INTEGER_FORMAT_PROPERTIES));
	/**
	 * Formatter for nominal format.
	 */
	private final NumberFormat numberFormatDecimal = new DecimalFormat(ResourceHelper.getFiResource(NOMINAL_FORMAT_PROPERTIES));
	/**
	 * Formatter for percent format.
	 */
	private final NumberFormat numberFormatPercentage = new DecimalFormat(ResourceHelper.getFiResource(PERCENT_FORMAT_PROPERTIES));
	/**
	 * Formatter for Coupon format.
	 */
	private final NumberFormat couponFormat = new DecimalFormat(ResourceHelper.getFiResource(COUPON_FORMAT_PROPERTIES));

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		this.parent = (AbstractMainWindowRejected) winFISellRejectedConfirm.getParent();
		// Registering this window lets the parent and sibling composers reach the confirm window
		// later.
		this.parent.setWinConfirm(winFISellRejectedConfirm);
		// Runs after super.doAfterCompose, which is where arg and the label fields are expected to
		// be ready.
		initAll();
	}

	/**
	 * to display all input data so the user can verify before the data is submitted.
	 */
	private void initAll() {
		// Most values arrive already formatted as strings, so each must be a String or the cast
		// throws ClassCastException; only face value, price, administration fee, selling fee, YTC
		// and days to call are formatted here.
		lblOrderNo.setValue((String) arg.get("lblOrderNo"));
		lblBookingNo.setValue((String) arg.get("lblBookingNo"));
		lblCustomerCIF.setValue((String) arg.get("lblCustomerCIF"));
		lblCustomerName.setValue((String) arg.get("lblCustomerName"));
		lblInvestmentAccountNo.setValue((String) arg.get("lblInvestmentAccountNo"));
		lblInvestmentAccountCurrency.setValue((String) arg.get("lblInvestmentAccountCurrency"));
		lblSalesCode.setValue((String) arg.get("lblSalesCode"));
		lblSalesName.setValue((String) arg.get("lblSalesName"));
		lblBranchCode.setValue((String) arg.get("lblBranchCode"));
		lblBranchName.setValue((String) arg.get("lblBranchName"));
		lblTransactionDate.setValue((String) arg.get("lblTransactionDate"));
		// Contract number, settlement account, custody and counterparty are read under the keys of
		// the input screen's combo fields ("cmb..."), not "lbl...".
		lblContractNo.setValue((String) arg.get("cmbContractNo"));
		lblSecurityCode.setValue((String) arg.get("lblSecurityCode"));
		lblSecurityName.setValue((String) arg.get("lblSecurityName"));
		lblCurrency.setValue((String) arg.get("lblCurrency"));
		lblIssuedDate.setValue((String) arg.get("lblIssuedDate"));
		lblMaturityDate.setValue((String) arg.get("lblMaturityDate"));
		lblLastCouponDate.setValue((String) arg.get("lblLastCouponDate"));
		lblNextCouponDate.setValue((String) arg.get("lblNextCouponDate"));
		lblCouponRate.setValue((String) arg.get("lblCouponRate"));
		lblBasisType.setValue((String) arg.get("lblBasisType"));
		lblAcquisitionDate.setValue((String) arg.get("lblAcquisitionDate"));
		lblAcquisitionPrice.setValue((String) arg.get("lblAcquisitionPrice"));
		lblTransactionDate.setValue((String) arg.get("lblTransactionDate"));
		lblSettlementDate.setValue((String) arg.get("lblSettlementDate"));
		lblSettlementAccount.setValue((String) arg.get("cmbSettlementAccount"));
		lblCustody.setValue((String) arg.get("cmbCustody"));
		lblCounterParty.setValue((String) arg.get("cmbCounterParty"));
		// DecimalFormat.format(Object) needs a Number; a missing key (null) or a non-number throws
		// IllegalArgumentException.
		lblFaceValue.setValue(numberFormatDecimal.format(arg.get("txtFaceValue")));
		lblPrice.setValue(numberFormatPercentage.format(arg.get("lblPrice")));
		lblProceed.setValue((String) arg.get("lblProceed"));
		lblNote.setValue((String) arg.get("txtNote"));
		lblAccruedInterest.setValue((String) arg.get("lblAccruedInterest"));
		lblAccruedDays.setValue((String) arg.get("lblAccruedDays"));
		lblTaxOnCoupon.setValue((String) arg.get("lblTaxOnCoupon"));
		lblCapitalGain.setValue((String) arg.get("lblCapitalGain"));
		lblTaxCapitalGain.setValue((String) arg.get("lblTaxCapitalGain"));
		lblTotalProceed.setValue((String) arg.get("lblTotalProceed"));
		// toString accepts any object type, but a missing key gives null and throws
		// NullPointerException.
		lblCouponTaxAmount.setValue(arg.get("lblCouponTaxAmount").toString());
		lblCapitalGainTaxAmount.setValue(arg.get("lblCapitalGainTaxAmount").toString());
		lblAdministrationFee.setValue(numberFormatDecimal.format(arg.get("txtAdministrationFee")));
		// The value may be a Short, a String or any object whose text is a number; text that does
		// not parse throws NumberFormatException.
		priceMethod = Short.valueOf(arg.get("priceMethod").toString());
		// Include-fee hides the selling fee row and shows zero. Exclude-fee shows the fee from
		// arg, which must be a BigDecimal, multiplied by BondsConstant.ONE_HUNDREDS before percent
		// formatting. Any other code leaves the row and label as the page defined them.
		if (priceMethod == PriceMethod.INCLUDE_FEE.getCode()) {
			rowSellingFee.setVisible(false);
			lblSellingFee.setValue(numberFormatPercentage.format(BondsConstant.ZERO));
		} else if (priceMethod == PriceMethod.EXCLUDE_FEE.getCode()) {
			rowSellingFee.setVisible(true);
			lblSellingFee.setValue(numberFormatPercentage.format(((BigDecimal) arg.get("lblSellingFee"))
					.multiply(BondsConstant.ONE_HUNDREDS)));
		}

		// The three call rows are shown only when the key exists; containsKey is also true for a
		// null value, which then makes format throw.
		if (arg.containsKey("lblYtc")) {
			rowYtc.setVisible(true);
			rowCallDate.setVisible(true);
			rowDateToCall.setVisible(true);

			lblYtc.setValue(couponFormat.format(arg.get("lblYtc")));
			lblDateToCall.setValue(numberFormatInteger.format(arg.get("lblDateToCall")));
			lblCallDate.setValue((String) arg.get("lblCallDate"));
		}
		// The grid uses the same ListModelList instance the previous screen put in arg, not a
		// copy, so changes to it show in both places.
		docModelList = (ListModelList) arg.get("docModelList");
		grdDocument.setModel(docModelList);

		grdDocument.setRowRenderer(documentGridRowRenderer());
	}

	/**
	 * Renders the grdDocument.
	 *
	 * @return SerializableRowRenderer
	 */
	protected SerializableRowRenderer documentGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -5266302462869052517L;

			@Override
			public void render(Row row, Object data) throws Exception {
				// Each element of docModelList must be a TransactionDocument, or this cast throws
				// ClassCastException.
				dataRender(row, (TransactionDocument) data);
			}

			/**
			 * Renders the document data.
			 *
			 * @param row the row to render.
			 * @param document the document data to be rendered
			 */
			private void dataRender(Row row, TransactionDocument document) {
				Label label = new Label();
				StringBuilder sb = new StringBuilder();
				// Builds "lookup : number", e.g. lookup "Invoice" with number "123" gives "Invoice
				// : 123". A null or blank document number gives just the lookup value.
				sb.append(document.getLookupValue());
				if (document.getDocumentNo() != null && document.getDocumentNo().trim().length() > 0) {
					sb.append(" : ");
					sb.append(document.getDocumentNo());
				}
				label.setValue(sb.toString());
				// The label is the row's only cell.
				label.setParent(row);
			}
		};
	}

	/**
	 * event that will happen while btnConfirm clicked.
	 */
	public void onClick$btnConfirm() {
		// Hides the error left from an earlier failed attempt before trying again.
		errCommonError.setVisible(false);
		Map<String, Object> args = new HashMap<String, Object>();
		// Arguments for the notification page: the zul to offer next, taken from the parent, and
		// the page title.
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.fi.fitransactionbuying.title.createnotify"));
		try {
			ReturnCode result = doResubmitTransaction();
			log.debug("return code : " + result);
			if (!result.isError()) {
				AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
				// The transaction number in the message comes from deserializing the AVMData
				// payload, not from the "transaction" object that was resubmitted.
				Transaction transaction = (Transaction) Serialization.deserializedObject(avmData.getSerializedData());
				args.put("Notification", CommonFns.getLabel("msg.common.resubmitsuccess",
						new Object[] { MODULE_NAME, transaction.getTrxNo() }));
				// Replaces this window with the notification page.
				navigateTo(ResourceHelper.getFiResource("zul.commonNotify"), args, winFISellRejectedConfirm);
			} else {
				// An error return code does not throw; its message is shown and scrolled into
				// view, and the user stays on this page.
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(MessageHelper.getMessage(result));
			}
		} catch (DraritorException e) {
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			// An exception is reported by its code alone, with no message arguments.
			errCommonError.setValue(MessageHelper.getMessage(e.getCode(), new Object[0]));
		}
	}

	/**
	 * During this function, the application will resubmit the data based on data that already initiate in arg.
	 *
	 * @return the return code of the resubmission.
	 * @throws DraritorException throws by DRARITOR framework.
	 */
	public ReturnCode doResubmitTransaction() throws DraritorException {
		// The engine is looked up by bean name on each resubmit.
		TransactionEngine engine = (TransactionEngine) ContextHelper.getApplicationContext().getBean(
				"FITransactionEngine");
		AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
		Transaction transaction = (Transaction) arg.get("transaction");
		// Both objects go to the engine exactly as the previous screen stored them in arg.
		return engine.resubmitTransaction(avmData, transaction);
	}

	/**
	 * During this function, the user will be back to the previous page/screen.
	 *
	 * @param e thrown by ZK Framework.
	 */
	public void onClick$btnBack(Event e) {
		// Returns to the resubmit window the parent holds; that window must have been registered
		// with the parent earlier.
		backTo(this.parent.getWinResubmit(), winFISellRejectedConfirm);
	}

}
