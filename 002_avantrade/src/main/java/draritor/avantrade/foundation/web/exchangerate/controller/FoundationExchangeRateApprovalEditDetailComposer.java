/*
 * Approves or rejects an edit to an exchange rate and shows the new and old date, currency and
 * value side by side. The confirm-dialog flow matches the plain approval detail screen. The click
 * handlers put an Action entry in the dialog map, and confirmDialogDoYes calls the exchange-rate
 * engine with the AVMApplicationData from the window arguments. It then either navigates to the
 * notify page or fills errCommonError. Here the success text takes its currency from
 * arg.get("currency") and not from the deserialized rate. Approval therefore never deserializes
 * the payload.
 */
package draritor.avantrade.foundation.web.exchangerate.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.ExchangeRate;
import draritor.avantrade.foundation.model.engine.ExchangeRateEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.StringUtil;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Label;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class FoundationExchangeRateApprovalEditDetailComposer extends
		CommonComposer {
	private static final long serialVersionUID = 1L;
	private Window winExchangeRateApprovalEditDetail;
	private AbstractMainWindowApproval parent;
	private Label lblDate;
	private Label lblOldDate;
	private Label lblCurrency;
	private Label lblOldCurrency;
	private Label lblValue;
	private Label lblOldValue;
	private Textbox txtRejectionNote;
	private Label errRejectionNoteEmpty;
	private Label errCommonError;
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	/**
	 * A single formatter built once from the resource pattern, shared across instances and used
	 * for both the new and the old amount.
	 */
	private static final NumberFormat numberFormatDecimal = new DecimalFormat(
			ResourceHelper.getFoundationResource(NOMINAL_FORMAT_PROPERTIES));
	private static final String ENGINE_ID = "exchangerateEngine";
	private static final String AVM_DATA = "AVMData";
	private static final String MODULE_NAME = "Exchange Rate";
	private static final String Action = "Action";
	private static final String Approve = "Approve";
	private static final String Reject = "Reject";


	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The window's direct parent must be a MainWinFoundationExchangeRateApproval, or the cast
		// fails while composing.
		parent = (MainWinFoundationExchangeRateApproval) winExchangeRateApprovalEditDetail
				.getParent();
		// Registers this window as the parent's edit-detail window, separate from the plain detail
		// slot.
		parent.setWinEditDetail(winExchangeRateApprovalEditDetail);
		lblValue.setValue(numberFormatDecimal.format(arg.get("value")));
		// Both arg.get("value") and arg.get("oldValue") must be Numbers, since DecimalFormat
		// throws IllegalArgumentException for null.
		lblOldValue.setValue(numberFormatDecimal.format(arg.get("oldValue")));

		// Old values are shown only where they differ from the new ones
		if(!lblDate.getValue().equals(lblOldDate.getValue()))
			lblOldDate.setVisible(true);
		// Currency labels both pass through StringUtil.nullStr before equals, whereas the date
		// comparison above calls equals directly on lblDate's value.
		if(!(StringUtil.nullStr(lblCurrency.getValue())).equals(StringUtil.nullStr(lblOldCurrency.getValue())))
			lblOldCurrency.setVisible(true);
		// Amounts are compared as formatted text, not as numbers. Two values that differ only past
		// the pattern's precision produce the same string, so the old value stays hidden.
		if(!(StringUtil.nullStr(lblValue.getValue()).equals(StringUtil.nullStr(lblOldValue.getValue()))))
			lblOldValue.setVisible(true);
	}

	public void onClick$btnBack(Event e) {
		backTo(parent.getWinSummary(), winExchangeRateApprovalEditDetail);
	}

	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {
		String action = (String) args.get(Action);
		if (action.equals(Approve)) {
			Map<String, Object> args2 = new HashMap<String, Object>();
			// The notify page gets the parent's create page, a title and, on success, a
			// Notification message.
			args2.put("zul", parent.getCreateZul());
			args2.put(
					"title",
					CommonFns
							.getLabel("lbl.foundation.exchangerate.approvenotify"));

			AVMApplicationData avmData = (AVMApplicationData) arg
					.get(AVM_DATA);
			// With no AVMData the branch skips the engine call and shows nothing.
			if (avmData != null) {
				ExchangeRateEngine engine = (ExchangeRateEngine) ContextHelper
						.getApplicationContext().getBean(ENGINE_ID);
				try {
					// Authorisation needs only avmData; any DraritorException it throws goes to
					// the catch below.
					ReturnCode returnCode = engine
							.authorizeExchangeRate(avmData);

					if (!returnCode.isError()) {
						// The success message uses the transaction type's command description, the
						// module name and the currency passed in the window arguments.
						args2.put(
								"Notification",
								CommonFns
										.getLabel(
												"msg.common.approvesuccess",
												new Object[] {
														TransactionType
																.getCommandDescription(avmData
																		.getTrxType()),
														MODULE_NAME,
														arg.get("currency")}));

						navigateTo(ResourceHelper
								.getFoundationResource("zul.notify"), args2,
								winExchangeRateApprovalEditDetail);
					} else {
						errCommonError.setVisible(true);
						// Shows the label before scrolling to it, then fills in the text for the
						// returned code.
						Clients.scrollIntoView(errCommonError);
						errCommonError.setValue(MessageHelper
								.getMessage(returnCode));
					}
				} catch (DraritorException e) {
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					// The message is looked up by the exception's code, with an empty placeholder
					// array.
					errCommonError.setValue(MessageHelper.getMessage(
							e.getCode(), new Object[0]));

				}
			}
		} else if (action.equals(Reject)) {
			Map<String, Object> args3 = new HashMap<String, Object>();
			args3.put("zul", parent.getCreateZul());
			args3.put("title",
					CommonFns.getLabel("lbl.foundation.exchangerate.rejectnotify"));
			AVMApplicationData avmData = (AVMApplicationData) arg
					.get(AVM_DATA);
			if (avmData != null) {
				ExchangeRateEngine engine = (ExchangeRateEngine) ContextHelper
						.getApplicationContext().getBean(ENGINE_ID);
				try {
					// Rejection still deserializes the rate, because the engine's reject call
					// takes it with the note. A DraritorException here skips the engine call.
					ExchangeRate exchangeRate = (ExchangeRate) Serialization
							.deserializedObject(avmData.getSerializedData());
					ReturnCode returnCode = engine.rejectExchangeRate(avmData,
							txtRejectionNote.getValue(), exchangeRate);

					if (!returnCode.isError()) {
						args3.put(
								"Notification",
								CommonFns
										.getLabel(
												"msg.common.rejectsuccess",
												new Object[] {
														TransactionType
																.getCommandDescription(avmData
																		.getTrxType()),
														MODULE_NAME,
														arg.get("currency") }));
						navigateTo(ResourceHelper
								.getFoundationResource("zul.notify"), args3,
								winExchangeRateApprovalEditDetail);
					} else {
						errCommonError.setVisible(true);
						Clients.scrollIntoView(errCommonError);
						errCommonError.setValue(MessageHelper
								.getMessage(returnCode));
					}
				} catch (DraritorException e) {
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					errCommonError.setValue(MessageHelper.getMessage(
							e.getCode(), new Object[0]));

				}
			}
		}
	}

	public void onClick$btnApproval(Event e) {
		// Clears any earlier error before asking for confirmation.
		errCommonError.setVisible(false);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(Action, Approve);
		showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"),
				map);
	}

	/**
	 * Fails only when ComponentValidation finds the rejection note empty; that check is given the
	 * error label too.
	 */
	public boolean doValidate() {
		boolean flag = true;
		if (ComponentValidation.isEmptyTextbox(txtRejectionNote,
				errRejectionNoteEmpty)) {
			flag = false;
		}

		return flag;
	}

	public void onClick$btnReject(Event e) {
		errCommonError.setVisible(false);
		// Approval needs no note, but rejection opens its dialog only once a note has been
		// entered.
		if (doValidate()) {

			Map<String, Object> map = new HashMap<String, Object>();
			map.put(Action, Reject);
			showConfirmDialog(
					CommonFns.getLabel("msg.common.rejectconfirmation"), map);

		}

	}

}
