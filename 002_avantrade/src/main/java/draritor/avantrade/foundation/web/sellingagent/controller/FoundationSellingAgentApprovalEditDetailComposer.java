/*
 * Backs a ZK approval window that shows a pending selling agent change next to its current values
 * and lets a checker approve or reject it. doAfterCompose registers the window with its parent
 * screen, reveals each old-value label whose text differs from the new one, and binds two cash
 * account grids to one shared row counter. The Approve and Reject buttons open a confirm dialog
 * with an Action entry in its argument map. confirmDialogDoYes reads that entry, calls
 * SellingAgentEngine with the AVMApplicationData taken from arg, and then either goes to the
 * notify page or shows errCommonError. Reject first needs a non-empty rejection note.
 */
package draritor.avantrade.foundation.web.sellingagent.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.CashAccount;
import draritor.avantrade.foundation.model.domain.SellingAgent;
import draritor.avantrade.foundation.model.engine.SellingAgentEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.StringUtil;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * Each Confirm label holds the proposed value and its matching ConfirmOld label holds the current
 * value. This class only ever makes old labels visible and never hides them.
 */
public class FoundationSellingAgentApprovalEditDetailComposer extends
		CommonComposer {

	private static final long serialVersionUID = 1L;

	/**
	 * The parent of this window must be a MainWinFoundationSellingAgentApproval, or the cast in
	 * doAfterCompose throws ClassCastException.
	 */
	private Window winFoundationSellingAgentApprovalEditDetail;
	/**
	 * Supplies the summary window for the Back button and the create zul path sent to the notify
	 * page.
	 */
	private AbstractMainWindowApproval parent;
	// Comparison
	private Label lblFullNameConfirm;
	private Label lblFullNameConfirmOld;
	private Label lblDisplayNameConfirm;
	private Label lblDisplayNameConfirmOld;
	private Label lblSellingAgentCodeSwiftConfirm;
	private Label lblSellingAgentCodeSwiftConfirmOld;
	private Label lblSellingAgentCodeSxConfirm;
	private Label lblSellingAgentCodeSxConfirmOld;
	private Label lblSellingAgentCodeCbConfirm;
	private Label lblSellingAgentCodeCbConfirmOld;
	private Label lblTaxIdentificationNoConfirm;
	private Label lblTaxIdentificationNoConfirmOld;
	private Label lbladdrLine1Confirm;
	private Label lbladdrLine1ConfirmOld;
	private Label lbladdrLine2Confirm;
	private Label lbladdrLine2ConfirmOld;
	private Label lbladdrLine3Confirm;
	private Label lbladdrLine3ConfirmOld;
	private Label lbladdrLine4Confirm;
	private Label lbladdrLine4ConfirmOld;
	private Label lblPhoneNoConfirm;
	private Label lblPhoneNoConfirmOld;
	private Label lblFaxNoConfirm;
	private Label lblFaxNoConfirmOld;
	private Label lblAddrCityConfirm;
	private Label lblAddrCityConfirmOld;
	private Label lblAddrPostalCodeConfirm;
	private Label lblAddrPostalCodeConfirmOld;
	private Label lblAddrProvinceConfirm;
	private Label lblAddrProvinceConfirmOld;
	private Label lblAddrCountryConfirm;
	private Label lblAddrCountryConfirmOld;
	private Label lblPrimaryContactNameConfirm;
	private Label lblPrimaryContactNameConfirmOld;
	private Label lblPrimaryOfficePhoneConfirm;
	private Label lblPrimaryOfficePhoneConfirmOld;
	private Label lblPrimaryMobilePhoneConfirm;
	private Label lblPrimaryMobilePhoneConfirmOld;
	private Label lblPrimaryContactEmailConfirm;
	private Label lblPrimaryContactEmailConfirmOld;
	private Label lblSecondContactNameConfirm;
	private Label lblSecondContactNameConfirmOld;
	private Label lblSecondOfficePhoneConfirm;
	private Label lblSecondOfficePhoneConfirmOld;
	private Label lblSecondMobilePhoneConfirm;
	private Label lblSecondMobilePhoneConfirmOld;
	private Label lblSecondContactEmailConfirm;
	private Label lblSecondContactEmailConfirmOld;
	// Validation
	private Textbox txtRejectionNote;
	private Label errRejectionNoteEmpty;
	/**
	 * Shared by the approve and reject failure paths. Each button click hides it first, so an
	 * error from an earlier attempt does not stay on screen.
	 */
	private Label errCommonError;

	// Engine
	private static final String ENGINE_ID = "sellingAgentEngine";
	/**
	 * Key under which arg carries the AVMApplicationData. Both confirm branches do nothing when it
	 * is absent.
	 */
	private static final String AVM_DATA = "AVMData";
	/**
	 * Passed as a message argument in the success and failure texts.
	 */
	private static final String MODULE_NAME = "Selling Agent";
	// Dialog
	private static final String Action = "Action";
	private static final String Approve = "Approve";
	private static final String Reject = "Reject";
	private Grid grdCashAccount;
	/**
	 * Row counter read and incremented by every renderer that createGridCashAccountRowRenderer
	 * returns, so both grids share it. It is set to zero only in doAfterCompose, before the
	 * old-account grid is bound.
	 */
	private int indexSetTable;
	private Grid oldGrdCashAccount;	

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// The cast narrows to the concrete approval main window type, then the window is stored as
		// the abstract type. setWinEditDetail lets the parent reach this window.
		parent = (MainWinFoundationSellingAgentApproval) winFoundationSellingAgentApprovalEditDetail
		.getParent();
		parent.setWinEditDetail(winFoundationSellingAgentApprovalEditDetail);

		// Show the old value only where it differs from the new one
		if (!lblFullNameConfirm.getValue().equals(
				lblFullNameConfirmOld.getValue())) {
			lblFullNameConfirmOld.setVisible(true);
		}

		// Some pairs are passed through StringUtil.nullStr before comparing. Others call equals
		// directly on the new label's value, and those need getValue() to return non-null or a
		// NullPointerException ends the compose.
		if (!StringUtil.nullStr(lblDisplayNameConfirm.getValue()).equals(
						StringUtil.nullStr(lblDisplayNameConfirmOld.getValue()))) {
			lblDisplayNameConfirmOld.setVisible(true);
		}

		if (!StringUtil.nullStr(lblSellingAgentCodeSwiftConfirm.getValue()).equals(
						StringUtil.nullStr(lblSellingAgentCodeSwiftConfirmOld.getValue()))) {
			lblSellingAgentCodeSwiftConfirmOld.setVisible(true);
		}

		if (!StringUtil.nullStr(lblSellingAgentCodeSxConfirm.getValue()).equals(
						StringUtil.nullStr(lblSellingAgentCodeSxConfirmOld.getValue()))) {
			lblSellingAgentCodeSxConfirmOld.setVisible(true);
		}

		if (!StringUtil.nullStr(lblSellingAgentCodeCbConfirm.getValue()).equals(
						StringUtil.nullStr(lblSellingAgentCodeCbConfirmOld.getValue()))) {
			lblSellingAgentCodeCbConfirmOld.setVisible(true);
		}

		if (!StringUtil.nullStr(lblTaxIdentificationNoConfirm.getValue()).equals(
						StringUtil.nullStr(lblTaxIdentificationNoConfirmOld.getValue()))) {
			lblTaxIdentificationNoConfirmOld.setVisible(true);
		}

		if (!lbladdrLine1Confirm.getValue().equals(
				lbladdrLine1ConfirmOld.getValue())) {
			lbladdrLine1ConfirmOld.setVisible(true);
		}

		if (!StringUtil.nullStr(lbladdrLine2Confirm.getValue()).equals(
				StringUtil.nullStr(lbladdrLine2ConfirmOld.getValue()))) {
			lbladdrLine2ConfirmOld.setVisible(true);
		}

		if (!StringUtil.nullStr(lbladdrLine3Confirm.getValue()).equals(
				StringUtil.nullStr(lbladdrLine3ConfirmOld.getValue()))) {
			lbladdrLine3ConfirmOld.setVisible(true);
		}

		if (!StringUtil.nullStr(lbladdrLine4Confirm.getValue()).equals(
				StringUtil.nullStr(lbladdrLine4ConfirmOld.getValue()))) {
			lbladdrLine4ConfirmOld.setVisible(true);
		}

		if (!lblPhoneNoConfirm.getValue().equals(
				lblPhoneNoConfirmOld.getValue())) {
			lblPhoneNoConfirmOld.setVisible(true);
		}

		if (!lblFaxNoConfirm.getValue().equals(
				lblFaxNoConfirmOld.getValue())) {
			lblFaxNoConfirmOld.setVisible(true);
		}

		if (!lblAddrCityConfirm.getValue().equals(
				lblAddrCityConfirmOld.getValue())) {
			lblAddrCityConfirmOld.setVisible(true);
		}

		if (!lblAddrPostalCodeConfirm.getValue().equals(
				lblAddrPostalCodeConfirmOld.getValue())) {
			lblAddrPostalCodeConfirmOld.setVisible(true);
		}

		if (!lblAddrProvinceConfirm.getValue().equals(
				lblAddrProvinceConfirmOld.getValue())) {
			lblAddrProvinceConfirmOld.setVisible(true);
		}

		if (!lblAddrCountryConfirm.getValue().equals(
				lblAddrCountryConfirmOld.getValue())) {
			lblAddrCountryConfirmOld.setVisible(true);
		}

		if (!lblPrimaryContactNameConfirm.getValue().equals(
				lblPrimaryContactNameConfirmOld.getValue())) {
			lblPrimaryContactNameConfirmOld.setVisible(true);
		}

		if (!lblPrimaryOfficePhoneConfirm.getValue().equals(
				lblPrimaryOfficePhoneConfirmOld.getValue())) {
			lblPrimaryOfficePhoneConfirmOld.setVisible(true);
		}

		if (!StringUtil.nullStr(lblPrimaryMobilePhoneConfirm.getValue()).equals(
				StringUtil.nullStr(lblPrimaryMobilePhoneConfirmOld.getValue()))) {
			lblPrimaryMobilePhoneConfirmOld.setVisible(true);
		}

		if (!StringUtil.nullStr(lblPrimaryContactEmailConfirm.getValue()).equals(
				StringUtil.nullStr(lblPrimaryContactEmailConfirmOld.getValue()))) {
			lblPrimaryContactEmailConfirmOld.setVisible(true);
		}

		if (!StringUtil.nullStr(lblSecondContactNameConfirm.getValue()).equals(
				StringUtil.nullStr(lblSecondContactNameConfirmOld.getValue()))) {
			lblSecondContactNameConfirmOld.setVisible(true);
		}

		if (!StringUtil.nullStr(lblSecondOfficePhoneConfirm.getValue()).equals(
				StringUtil.nullStr(lblSecondOfficePhoneConfirmOld.getValue()))) {
			lblSecondOfficePhoneConfirmOld.setVisible(true);
		}

		if (!StringUtil.nullStr(lblSecondMobilePhoneConfirm.getValue()).equals(
				StringUtil.nullStr(lblSecondMobilePhoneConfirmOld.getValue()))) {
			lblSecondMobilePhoneConfirmOld.setVisible(true);
		}

		if (!StringUtil.nullStr(lblSecondContactEmailConfirm.getValue()).equals(
				StringUtil.nullStr(lblSecondContactEmailConfirmOld.getValue()))) {
			lblSecondContactEmailConfirmOld.setVisible(true);
		}

		// The caller must put a List of CashAccount under cashAccountList; the cast is unchecked.
		// The list holds the proposed accounts.
		ListModelList cashAccountModelList = new ListModelList(
				(List<CashAccount>) arg.get("cashAccountList"));
		grdCashAccount.setModel(cashAccountModelList);
		grdCashAccount.setRowRenderer(createGridCashAccountRowRenderer());
		// Reset before either grid renders, so the first row rendered after this shows 1.
		indexSetTable = 0;		

		// Current accounts, rendered with a separate renderer instance that uses the same counter
		// field.
		ListModelList oldCashAccountModelList = new ListModelList(
				(List<CashAccount>) arg.get("oldCashAccountList"));
		oldGrdCashAccount.setModel(oldCashAccountModelList);
		oldGrdCashAccount.setRowRenderer(createGridCashAccountRowRenderer());
	}

	/**
	 * Builds a new renderer on each call. Each rendered row gets seven labels: row number, account
	 * number, holder name, bank code, currency code, the all-products flag description and,
	 * conditionally, the product code.
	 */
	protected SerializableRowRenderer createGridCashAccountRowRenderer() {
		final SerializableRowRenderer cashAccountRenderer = new SerializableRowRenderer() {
			private static final long serialVersionUID = 1L;

			public void render(Row row, Object data) throws Exception {
				// ZK passes each model element as Object, so every element in the bound list must
				// be a CashAccount.
				renderDataRow(row, (CashAccount) data);
			}

			private void renderDataRow(final Row row,
					final CashAccount cashAccount) {
				// Copies the counter before it is incremented, so the displayed number is the
				// counter plus one. For example, a counter of 2 shows "3".
				Integer ind = indexSetTable;
				new Label(ind + 1 + "").setParent(row);
				new Label(cashAccount.getCashAccountNo()).setParent(row);
				new Label(cashAccount.getHolderName()).setParent(row);
				new Label(cashAccount.getBankCode()).setParent(row);
				new Label(cashAccount.getCurrencyCode()).setParent(row);

				// getAllowForAllProducts must be non-null for shortValue(). Its short code is
				// mapped to a BooleanStatus whose description fills the cell.
				new Label(BooleanStatus.fromInt(
						cashAccount.getAllowForAllProducts().shortValue())
						.getDescription()).setParent(row);
				// The product code shows only when the flag equals BooleanStatus.No's code,
				// meaning the account is limited to one product. Otherwise an empty label keeps
				// every row at seven cells.
				new Label(
						cashAccount.getAllowForAllProducts().shortValue() == BooleanStatus.No
								.getCode() ? cashAccount.getProductCode() : "")
						.setParent(row);

				indexSetTable++;
			}
		};		
		return cashAccountRenderer;
	}
	
	public void onClick$btnBack(Event e){
		// Hands the summary window and this window to backTo from CommonComposer.
		backTo(parent.getWinSummary(),
				winFoundationSellingAgentApprovalEditDetail);
	}

	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {
		String action = (String) args.get(Action);
		if (action.equals(Approve)) {
			Map<String, Object> approveArgs = new HashMap<String, Object>();
			// The zul and title entries, plus Notification on success, form the arguments for the
			// zul.notify page.
			approveArgs.put("zul", parent.getCreateZul());
			approveArgs.put("title", CommonFns
					.getLabel("lbl.sellingagent.approvenotify"));

			AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
			if (avmData != null) {
				try {
					// The engine is looked up by bean id from the Spring application context on
					// every confirm rather than held in a field.
					SellingAgentEngine engine = (SellingAgentEngine) ContextHelper
							.getApplicationContext().getBean(ENGINE_ID);
					ReturnCode returnCode = engine
							.authorizeSellingAgent(avmData);
					// On success, the notification text is filled with the transaction type's
					// command description, the module name and the sellingagentCode from arg.
					if (!returnCode.isError()) {
						approveArgs.put("Notification", CommonFns.getLabel(
								"msg.common.approvesuccess",
								new Object[] {
										TransactionType.getCommandDescription(avmData.getTrxType()),
										MODULE_NAME,
										arg.get("sellingagentCode") }));
						navigateTo(
								ResourceHelper.getFoundationResource("zul.notify"),
								approveArgs, winFoundationSellingAgentApprovalEditDetail);
					} else {
						// A failed return code shows its mapped message with the module name and
						// agent code, and scrolls the page to it. The window stays open so the
						// user can retry or go back.
						errCommonError.setVisible(true);
						Clients.scrollIntoView(errCommonError);
						errCommonError.setValue(MessageHelper.getMessage(
								returnCode.getCode(), new Object[] {
										MODULE_NAME,
										arg.get("sellingagentCode") }));
					}
				} catch (DraritorException e) {
					// An engine exception is shown by its own code with no message arguments.
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					errCommonError.setValue(MessageHelper.getMessage(
							e.getCode(), new Object[] {}));
				}

			}
		} else if (action.equals(Reject)) {
			Map<String, Object> rejectArgs = new HashMap<String, Object>();
			rejectArgs.put("zul", parent.getCreateZul());
			rejectArgs.put("title",
					CommonFns.getLabel("lbl.sellingagent.rejectnotify"));
			AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
			if (avmData != null) {
				try {
					// Rebuilds the pending SellingAgent from the serialized bytes in the AVM data,
					// and it is passed to the engine along with the note. A DraritorException here
					// is handled like an engine failure.
					SellingAgent sellingAgent = (SellingAgent) Serialization.deserializedObject(avmData
							.getSerializedData());
					SellingAgentEngine engine = (SellingAgentEngine) ContextHelper
							.getApplicationContext().getBean(ENGINE_ID);
					// The note is read when the dialog is confirmed, not when Reject was clicked.
					ReturnCode returnCode = engine
							.rejectSellingAgent(avmData, txtRejectionNote
									.getValue(), sellingAgent);
					if (!returnCode.isError()) {
						rejectArgs
								.put("Notification", CommonFns.getLabel(
										"msg.common.rejectsuccess",
										new Object[]{
												TransactionType.getCommandDescription(avmData.getTrxType()),
												MODULE_NAME,
												arg.get("sellingagentCode") }));
						navigateTo(
								ResourceHelper.getFoundationResource("zul.notify"),
								rejectArgs, winFoundationSellingAgentApprovalEditDetail);
					} else {
						errCommonError.setVisible(true);
						Clients.scrollIntoView(errCommonError);
						errCommonError.setValue(MessageHelper.getMessage(
								returnCode.getCode(), new Object[] {
										MODULE_NAME,
										arg.get("sellingagentCode") }));
					}
				} catch (DraritorException e) {
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					errCommonError.setValue(MessageHelper.getMessage(
							e.getCode(), new Object[] {}));
				}
			}
		}
	}

	/**
	 * Approve needs no validation: it only clears any previous error and asks for confirmation.
	 */
	public void onClick$btnApprove(Event e) throws DraritorException {
		errCommonError.setVisible(false);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(Action, Approve);
		showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"),
				map);
	}

	/**
	 * Returns false when the rejection note is empty, letting ComponentValidation.isEmptyTextbox
	 * use errRejectionNoteEmpty as the error label.
	 */
	public boolean doValidate() {
		boolean flag = true;

		if (ComponentValidation.isEmptyTextbox(txtRejectionNote,
				errRejectionNoteEmpty)) {
			flag = false;
		}		
		return flag;
	}

	public void onClick$btnReject(Event e) throws DraritorException {
		errCommonError.setVisible(false);
		// The confirm dialog opens only after the note passes validation, so a reject never
		// reaches the engine with an empty note through this button.
		if (doValidate()) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(Action, Reject);
			showConfirmDialog(
					CommonFns.getLabel("msg.common.rejectconfirmation"), map);
		}		
	}
}
