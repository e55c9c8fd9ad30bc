/*
 * Drives the screen where a pending exchange-rate transaction is approved or rejected. The approve
 * and reject click handlers each open a confirmation dialog and pass it a map whose Action entry
 * is Approve or Reject. Reject first needs a non-empty rejection note. confirmDialogDoYes,
 * overriding the base composer, reads that entry and sends the AVMApplicationData from the window
 * arguments to the exchange-rate engine. On success it moves to the notify page. On an error
 * return code or a DraritorException it shows the message in errCommonError and stays here.
 * doAfterCompose sets parent, which the back button and both actions need.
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

public class FoundationExchangeRateApprovalDetailComposer extends CommonComposer {
	private static final long serialVersionUID = 1L;
	private Window winExchangeRateApprovalDetail;
	private AbstractMainWindowApproval parent;
	private Textbox txtRejectionNote;
	private Label errRejectionNoteEmpty;
	private Label errCommonError;
	private Label lblValue;
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	/**
	 * The pattern is read from the foundation resource once, when the class is initialised, and
	 * this one formatter is shared by every instance.
	 */
	private static final NumberFormat numberFormatDecimal = new DecimalFormat(
			ResourceHelper.getFoundationResource(NOMINAL_FORMAT_PROPERTIES));
	private static final String ENGINE_ID = "exchangerateEngine";
	private static final String AVM_DATA = "AVMData";
	private static final String MODULE_NAME = "Exchange Rate";
	/**
	 * Key and its two values for the map handed to showConfirmDialog; confirmDialogDoYes compares
	 * against the same constants, so they must stay in step.
	 */
	private static final String Action = "Action";
	private static final String Approve = "Approve";
	private static final String Reject = "Reject";

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The cast needs the detail window to sit directly inside a
		// MainWinFoundationExchangeRateApproval; any other parent throws ClassCastException and
		// the screen never finishes composing.
		parent = (MainWinFoundationExchangeRateApproval) winExchangeRateApprovalDetail
				.getParent();
		parent.setWinDetail(winExchangeRateApprovalDetail);
		// arg.get("value") must be a Number, because DecimalFormat throws IllegalArgumentException
		// for null or non-numeric objects.
		lblValue.setValue(numberFormatDecimal.format(arg.get("value")));

	}

	public void onClick$btnBack(Event e) {
		backTo(parent.getWinSummary(), winExchangeRateApprovalDetail);
	}

	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {
		// An action other than Approve or Reject matches neither branch, so nothing happens.
		String action = (String) args.get(Action);

		if (action.equals(Approve)) {
			Map<String, Object> args2 = new HashMap<String, Object>();
			// The notify page is given the parent's create page and a title, and on success a
			// Notification text is added as well.
			args2.put("zul", parent.getCreateZul());
			args2.put("title",
					CommonFns.getLabel("lbl.foundation.exchangerate.approvenotify"));

			AVMApplicationData avmData = (AVMApplicationData) arg
					.get(AVM_DATA);
			// Without AVMData in the window arguments neither branch calls the engine or shows an
			// error; the dialog simply closes with no visible result.
			if (avmData != null) {
				ExchangeRateEngine engine = (ExchangeRateEngine) ContextHelper
						.getApplicationContext().getBean(ENGINE_ID);
				try {
					// The rate is deserialized before authorising, and here only to supply the
					// currency for the success text; if this throws a DraritorException the catch
					// runs and authorisation is never attempted.
					ExchangeRate exchangeRate = (ExchangeRate) Serialization
							.deserializedObject(avmData.getSerializedData());

					// Authorisation gets only avmData, not the deserialized rate.
					ReturnCode returnCode = engine
							.authorizeExchangeRate(avmData);

					if (!returnCode.isError()) {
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
														exchangeRate
																.getCurrency() }));

						// The success text fills its placeholders with the transaction type's
						// command description, the module name and the currency, in that order.
						navigateTo(ResourceHelper
								.getFoundationResource("zul.notify"), args2,
								winExchangeRateApprovalDetail);
					} else {
						errCommonError.setVisible(true);
						// The label is made visible before scrolling, so there is something to
						// scroll to.
						Clients.scrollIntoView(errCommonError);
						errCommonError.setValue(MessageHelper
								.getMessage(returnCode));

					}
				} catch (DraritorException e) {
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					// Exception messages are looked up by code with no placeholder values.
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
					ExchangeRate exchangeRate = (ExchangeRate) Serialization
							.deserializedObject(avmData.getSerializedData());

					// Unlike approval, rejection passes the typed note and the deserialized rate
					// to the engine.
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
														exchangeRate
																.getCurrency() }));
						navigateTo(ResourceHelper
								.getFoundationResource("zul.notify"), args3,
								winExchangeRateApprovalDetail);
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

	public void onClick$btnApproval(Event e) throws DraritorException {
		// Hides any error from an earlier attempt before the new confirmation.
		errCommonError.setVisible(false);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(Action, Approve);
		showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"),
				map);	
	}

	/**
	 * Returns false only when ComponentValidation reports the rejection note empty; the error
	 * label is passed along with the textbox.
	 */
	public boolean doValidate() {
		boolean flag = true;
		if (ComponentValidation.isEmptyTextbox(txtRejectionNote,
				errRejectionNoteEmpty
				)) {
			flag = false;
		}

		return flag;
	}

	public void onClick$btnReject(Event e) throws DraritorException {
		errCommonError.setVisible(false);
		// Only rejection depends on the note, so an empty note never blocks approval.
		if (doValidate()) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(Action, Reject);
			showConfirmDialog(
					CommonFns.getLabel("msg.common.rejectconfirmation"), map);
		}

	}

}
