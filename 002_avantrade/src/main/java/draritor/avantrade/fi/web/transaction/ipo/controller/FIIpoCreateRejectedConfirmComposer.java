/*
 * Shows a read-only summary of a resubmitted IPO order from values passed in arg, then sends the
 * resubmission to IPOOrderEngine. doAfterCompose registers this window with its
 * AbstractMainWindowRejected parent and calls initAll. initAll copies string values into labels,
 * formats numeric entries with the instance DecimalFormats and binds the passed document model to
 * grdDocument. btnConfirm calls doResubmitTransaction with the "AVMData" and "IPOOrder" entries
 * and on success moves to the common notify page; btnBack returns to the parent's resubmit window.
 */
package draritor.avantrade.fi.web.transaction.ipo.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.domain.IPODocument;
import draritor.avantrade.fi.model.domain.IPOOrder;
import draritor.avantrade.fi.model.engine.IPOOrderEngine;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class FIIpoCreateRejectedConfirmComposer extends CommonComposer {
	
	private static final long serialVersionUID = 3152366657630084441L;
	private AbstractMainWindowRejected parent;
	private Window winFIIpoRejectedConfirm;
	
	private Label lblOrderNo;
	private Label lblBookingNo;
	private Label lblCustomerCif;
	private Label lblCustomerName;
	private Label lblInvestmentAccountCurrency;
	private Label lblInvestmentAccountNo;
	private Label lblSalesCode;
	private Label lblSalesName;
	private Label lblBranchCode;
	private Label lblBranchName;
	private Label lblTransactionDate;
	private Label lblSecurityCode;
	private Label lblSecurityName;
	private Label lblCurrency;
	private Label lblIssuedDate;
	private Label lblMaturityDate;
	private Label lblLastCouponDate;
	private Label lblNextCouponDate;
	private Label lblCouponRate;
	private Label lblBasisType;
	private Label lblSettlementDate;
	private Label lblSettlementAccount;
	private Label lblSourceFund;
	private Label lblBankTransferName;
	private Label lblCustody;
	private Label lblCounterParty;
	private Label lblFaceValue;
	private Label lblPrice;
	private Label lblFee;
	private Label lblProceed; 
	private Label lblTotalProceed; 
	private Label lblYtm;
	private Label lblCustodianFee;
	private Label lblNote;
	
	private Row rowYtc;
	private Row rowDateToCall;
	private Row rowCallDate;
	private Label lblCallDate;
	private Label lblYtc;
	private Label lblDateToCall;
	
	private Label errCommonError;
	private static final String MODULE_NAME = "Transaction";
	private ListModelList docModelList;
	private Grid grdDocument;
	
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	private static final String PERCENT_FORMAT_PROPERTIES = "format.decimal.percent";
	private static final String COUPON_FORMAT_PROPERTIES = "format.decimal.coupon";
	private static final String INTEGER_FORMAT_PROPERTIES = "format.decimal.int";
	/**
	 * Each instance has its own formats. Their patterns come from FI resource keys when the
	 * instance is created.
	 */
	private final NumberFormat numberFormatDecimal = new DecimalFormat(ResourceHelper.getFiResource(NOMINAL_FORMAT_PROPERTIES));
	private final NumberFormat numberFormatInteger = new DecimalFormat(ResourceHelper.getFiResource(INTEGER_FORMAT_PROPERTIES));
	private final NumberFormat numberFormatPercentage = new DecimalFormat(ResourceHelper.getFiResource(PERCENT_FORMAT_PROPERTIES));
	private final NumberFormat couponFormat = new DecimalFormat(ResourceHelper.getFiResource(COUPON_FORMAT_PROPERTIES));
	
	@SuppressWarnings("unchecked")
	@Override
	public void doAfterCompose(Component comp) throws Exception{
		super.doAfterCompose(comp);
		// Throws ClassCastException unless the window's direct parent is an
		// AbstractMainWindowRejected; setWinConfirm gives the parent a handle on this window.
		parent = (AbstractMainWindowRejected) winFIIpoRejectedConfirm.getParent();
		parent.setWinConfirm(winFIIpoRejectedConfirm);
		initAll();
	}
	
	private void initAll() {
		// Text labels take arg values cast to String, so a non-String value there throws
		// ClassCastException.
		lblOrderNo.setValue((String) arg.get("lblOrderNo"));
		lblBookingNo.setValue((String) arg.get("lblBookingNo"));
		lblCustomerCif.setValue((String) arg.get("lblCustomerCif"));
		lblCustomerName.setValue((String) arg.get("lblCustomerName"));
		lblInvestmentAccountCurrency.setValue((String) arg.get("lblInvestmentAccountCurrency"));
		lblInvestmentAccountNo.setValue((String) arg.get("lblInvestmentAccountNo"));
		lblSalesCode.setValue((String) arg.get("lblSalesCode"));
		lblSalesName.setValue((String) arg.get("lblSalesName"));
		lblBranchCode.setValue((String) arg.get("lblBranchCode"));
		lblBranchName.setValue((String) arg.get("lblBranchName"));
		lblTransactionDate.setValue((String) arg.get("lblTransactionDate"));
		lblSecurityCode.setValue((String) arg.get("lblSecurityCode"));
		lblSecurityName.setValue((String) arg.get("lblSecurityName"));
		lblCurrency.setValue((String) arg.get("lblCurrency"));
		lblIssuedDate.setValue((String) arg.get("lblIssuedDate"));
		lblMaturityDate.setValue((String) arg.get("lblMaturityDate"));
		lblLastCouponDate.setValue((String) arg.get("lblLastCouponDate"));
		lblNextCouponDate.setValue((String) arg.get("lblNextCouponDate"));
		lblCouponRate.setValue((String) arg.get("lblCouponRate"));
		lblBasisType.setValue((String) arg.get("lblBasisType"));
		lblSettlementDate.setValue((String) arg.get("lblSettlementDate"));
		// From here on the arg keys use cmb and txt names rather than the lbl names of the labels
		// they fill.
		lblSettlementAccount.setValue((String) arg.get("cmbSettlementAccount"));
		lblSourceFund.setValue((String) arg.get("cmbSourceFund"));
		lblBankTransferName.setValue((String) arg.get("txtBankTransferName"));
		lblCustody.setValue((String) arg.get("cmbCustody"));
		lblCounterParty.setValue((String) arg.get("cmbCounterParty"));
		// DecimalFormat.format accepts only Number values here; a missing or non-numeric entry
		// throws IllegalArgumentException.
		lblFaceValue.setValue(numberFormatDecimal.format(arg.get("txtFaceValue")));
		// Price, fee and custodian fee use the percent pattern, face value and proceeds the
		// nominal pattern, and the yields the coupon pattern.
		lblPrice.setValue(numberFormatPercentage.format(arg.get("txtPrice")));
		lblFee.setValue(numberFormatPercentage.format(arg.get("txtFee")));
		lblCustodianFee.setValue(numberFormatPercentage.format(arg.get("lblCustodianFee")));
		lblProceed.setValue(numberFormatDecimal.format(arg.get("lblProceed")));
		lblTotalProceed.setValue(numberFormatDecimal.format(arg.get("lblTotalProceed")));
		lblYtm.setValue(couponFormat.format(arg.get("lblYtm"))); 
		// The three call rows are made visible only when lblYtc is present; without it their
		// visibility stays as the zul sets it, and lblDateToCall and lblCallDate are not read.
		if(arg.containsKey("lblYtc")) {
			rowYtc.setVisible(true);
			rowCallDate.setVisible(true);
			rowDateToCall.setVisible(true);
			lblYtc.setValue(couponFormat.format(arg.get("lblYtc")));
			lblDateToCall.setValue(numberFormatInteger.format(arg.get("lblDateToCall")));
			lblCallDate.setValue((String) arg.get("lblCallDate"));
		}
		// txtNote must be present, since toString on a missing value throws NullPointerException.
		lblNote.setValue(arg.get("txtNote").toString());
		// The document model is the caller's own object, not a copy, and each entry must be an
		// IPODocument for the renderer's cast.
		docModelList =  (ListModelList) arg.get("docModelList");
		grdDocument.setModel(docModelList);
		grdDocument.setRowRenderer(documentGridRowRenderer());
	}
	
	protected SerializableRowRenderer documentGridRowRenderer() {
		// Renders one label per document, so every grid row has exactly one cell.
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 4429541634910858755L;

			@Override
			public void render(Row row, Object data) throws Exception {
				dataRender(row, (IPODocument) data);
			}

			// Shows lookupValue alone, or followed by " : " and documentNo when documentNo has
			// non-blank text; e.g. "A" with "12" gives "A : 12", and "A" with "  " gives "A".
			private void dataRender(Row row, IPODocument document) {
				Label label = new Label();
				StringBuilder sb = new StringBuilder();
				sb.append(document.getLookupValue());
				if (document.getDocumentNo() != null && document.getDocumentNo().trim().length() > 0) {
					sb.append(" : ");
					sb.append(document.getDocumentNo());
				}
				label.setValue(sb.toString());
				label.setParent(row);
		}
	};
}
	/**
	 * Needs "AVMData" and "IPOOrder" in arg. A DraritorException goes to the caller.
	 */
	public ReturnCode doResubmitTransaction() throws DraritorException{
		IPOOrderEngine engine = (IPOOrderEngine) ContextHelper.getApplicationContext().getBean("IPOOrderEngine");
		
		AVMApplicationData avmData = (AVMApplicationData) arg.get("AVMData");
		IPOOrder transaction = (IPOOrder) arg.get("IPOOrder");
		
		// The engine receives both the AVM record and the order as they were passed in arg,
		// unchanged by this window.
		return engine.resubmitTransaction(avmData, transaction);
	}
	
	public void onClick$btnBack(){
		// Returns to the window the parent registered as the resubmit window, leaving this confirm
		// window.
		backTo(parent.getWinResubmit(), winFIIpoRejectedConfirm);
	}
	
	/**
	 * On success this navigates to the common notify page and passes the create zul. An error code
	 * or a DraritorException shows the message and keeps this window open.
	 */
	public void onClick$btnConfirm(){
		// Clears any earlier error first so a retry does not keep showing a stale message.
		errCommonError.setVisible(false);
		Map <String, Object> args = new HashMap<String, Object>();
		// zul and title are set before the call but are only used when navigation to the notify
		// page happens.
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.fi.fitransactionbuying.title.resubmitnotify"));
		try{
			ReturnCode result = doResubmitTransaction();
			if(!result.isError()){
				// The order is read again from arg only to put its trxNo into the success
				// notification.
				IPOOrder transaction = (IPOOrder) arg.get("IPOOrder");
				args.put("Notification", CommonFns.getLabel("msg.common.resubmitsuccess", new Object[]{MODULE_NAME, transaction.getTrxNo()}));
				navigateTo(ResourceHelper.getFiResource("zul.commonNotify"), args, winFIIpoRejectedConfirm);
			}
			else{
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				// An error ReturnCode is turned into text from the code object itself, while a
				// thrown exception uses its code value.
				errCommonError.setValue(MessageHelper.getMessage(result));
			}
		}catch(DraritorException e){
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			errCommonError.setValue(MessageHelper.getMessage(e.getCode()));
		}
	}	
}
