/*
 * Shows one pending UT liquidation request and lets the approver approve or reject it.
 * doAfterCompose registers the window as the parent's detail window. It then fills the closure
 * date and the total outstanding from the arguments passed by the summary page's link: product,
 * totalOutstanding, productClosureDate and AVMData. The approve and reject buttons each open a
 * confirmation dialog whose map carries an Action value. confirmDialogDoYes reads that value, asks
 * ProductClosureEngine to authorize or reject, and then either navigates to the notification page
 * or shows the common error label. Rejection also needs a non-empty rejection note.
 */
package draritor.avantrade.ut.web.liquidation.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.ut.model.domain.OrderProductClosure;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.engine.ProductClosureEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Label;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * The controller class for approval detail of UT Product Liquidation Approval
 */
public class UtLiquidationApprovalDetailComposer extends CommonComposer {

	private static final long serialVersionUID = -1685832079384994408L;
	private Window winLiquidationApprovalDetail;
	private AbstractMainWindowApproval parent;
	private Textbox txtRejectionNote;
	/**
	 * Passed to ComponentValidation together with txtRejectionNote when a rejection is validated.
	 */
	private Label errRejectionNoteEmpty;	
	/**
	 * Shows the message for an engine error code or for a DraritorException from either action.
	 */
	private Label errCommonError;
	private Label lblTotalOutstanding;
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
	private  Label lblProductClosureDate;
	/**
	 * Bean name used to fetch the ProductClosureEngine from the application context on each
	 * confirmed action.
	 */
	private static final String ENGINE_ID = "ProductClosureEngine";
	private static final String AVM_DATA = "AVMData";
	/**
	 * Inserted into the success messages and into the rejection error message.
	 */
	private static final String MODULE_NAME = "Product Closure";
	/**
	 * Key and values of the map handed to showConfirmDialog. The value tells confirmDialogDoYes
	 * which action was confirmed.
	 */
	private static final String Action = "Action";
	private static final String Approve = "Approve";
	private static final String Reject = "Reject";
	/** Default constructor */
	public UtLiquidationApprovalDetailComposer() {
	}

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowApproval) winLiquidationApprovalDetail
				.getParent();
		parent.setWinDetail(winLiquidationApprovalDetail);	
		
		lblProductClosureDate.setValue(sdf.format((Date) arg.get("productClosureDate")));
		
		Product product = (Product) arg.get("product");
		// Builds a DecimalFormat pattern with one zero per decimal place of the product's unit.
		// For example, unitDecimal 2 gives #,##0.00, so 1234.5 shows as 1,234.50. unitDecimal 0
		// gives #,##0, so 1234.56 shows as 1,235.
		StringBuilder formatUnit = new StringBuilder("#,##0");
		if (product.getUnitDecimal().shortValue() > 0) {
			formatUnit.append(".");
			for (int i = 0; i < product.getUnitDecimal().shortValue(); i++) {
				formatUnit.append("0");
			}
		}
		NumberFormat numberFormatInteger = new DecimalFormat(
				formatUnit.toString());
	
		lblTotalOutstanding.setValue(numberFormatInteger
				.format(((BigDecimal) arg.get("totalOutstanding"))));
	}

	/** Action when btnBack is clicked */
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinSummary(), winLiquidationApprovalDetail);
	}
	
	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {
		// If the Action value matches neither branch, or the arguments hold no AVM data, nothing
		// happens.
		String action = (String) args.get(Action);
		Product product = (Product) arg.get("product");
		if (action.equals(Approve)){
			Map<String, Object> args2 = new HashMap<String, Object>();
			// On success the Notify page receives the parent's create page as zul, a title, and a
			// message built from the transaction type description, the module name and the product
			// name.
			args2.put("zul", parent.getCreateZul());
			args2.put("title", CommonFns.getLabel("lbl.ut.liquidation.approvenotify"));
			AVMApplicationData avmData = (AVMApplicationData) arg
					.get(AVM_DATA);
			if (avmData != null){
				try {
					ProductClosureEngine engine = (ProductClosureEngine) ContextHelper.getApplicationContext().getBean(ENGINE_ID);
					// An error return code and a thrown DraritorException both end in a message on
					// errCommonError. Only success navigates away from this window.
					ReturnCode returnCode = engine.authorizeProductClosureLiquidation(avmData);
					if (!returnCode.isError()){
						args2.put("Notification", CommonFns.getLabel("msg.common.approvesuccess", new Object []{TransactionType.getCommandDescription(avmData.getTrxType()), MODULE_NAME, product.getProductName()}));
						navigateTo(ResourceHelper.getUtResource("zul.Notify"), args2, winLiquidationApprovalDetail);
					} else {
						errCommonError.setValue(MessageHelper.getMessage(returnCode));
						errCommonError.setVisible(true);
					}
				} catch (DraritorException ex) {
					errCommonError.setValue(MessageHelper.getMessage(ex.getCode()));
					errCommonError.setVisible(true);
				}
			}
		} else if (action.equals(Reject)) {
			Map<String, Object> args3 = new HashMap<String, Object>();
			args3.put("zul", parent.getCreateZul());
			args3.put("title", CommonFns.getLabel("lbl.ut.liquidation.rejectnotify"));
			AVMApplicationData avmData = (AVMApplicationData) arg
					.get(AVM_DATA);
			if (avmData != null){
				try {
					ProductClosureEngine engine = (ProductClosureEngine) ContextHelper.getApplicationContext().getBean(ENGINE_ID);
					// The engine receives the AVM data, the rejection note typed by the user, and
					// the closure deserialized again from the stored payload.
					ReturnCode returnCode = engine.rejectProductClosure(avmData, txtRejectionNote.getValue(),
							(OrderProductClosure) Serialization.deserializedObject(avmData.getSerializedData()));
					if (!returnCode.isError()){
						args3.put("Notification", CommonFns.getLabel("msg.common.rejectsuccess", new Object []{TransactionType.getCommandDescription(avmData.getTrxType()), MODULE_NAME, product.getProductName()}));
						navigateTo(ResourceHelper.getUtResource("zul.Notify"), args3, winLiquidationApprovalDetail);
					} else {
						// Unlike the approve branch, this branch scrolls the error label into view
						// and fills the return code's message with the module and product name.
						errCommonError.setVisible(true);
						Clients.scrollIntoView(errCommonError);
						errCommonError.setValue(MessageHelper.getMessage(returnCode.getCode(), new Object[]{MODULE_NAME, product.getProductName()}));
					}
				} catch (DraritorException ex) {
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					errCommonError.setValue(MessageHelper.getMessage(ex.getCode()));
				}
			}
		}
	}
	
	/** Action when btnApprove is clicked */
	public void onClick$btnApprove(Event e) throws DraritorException {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(Action, Approve);
		showConfirmDialog(
				CommonFns.getLabel("msg.common.approveconfirmation"),
				map
				);
	}
	
	/**
	 * Returns false when ComponentValidation reports the rejection note textbox as empty. Only the
	 * reject button calls this, so approval needs no note.
	 */
	public boolean doValidate(){
		boolean flag = true;
		
		if(ComponentValidation.isEmptyTextbox(txtRejectionNote, errRejectionNoteEmpty))
			flag = false;
		return flag;
	}
	
	/** Action when btnReject is clicked */
	public void onClick$btnReject(Event e) throws DraritorException {
		
		// Clears any error left by an earlier attempt. The confirmation dialog opens only if the
		// rejection note passes validation.
		errCommonError.setVisible(false);
		if (doValidate()) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(Action, Reject);
			showConfirmDialog(
					CommonFns.getLabel("msg.common.rejectconfirmation"),
					map
					);
		}
	}
}
