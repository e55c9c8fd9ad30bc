/*
 * Drives the approval detail window for a pending currency change, where an approver either
 * approves it or rejects it with a note. Both buttons hide any earlier error and open a
 * confirmation dialog, putting an Action value in the dialog map. confirmDialogDoYes then reads
 * that value, takes the AVMApplicationData from the window arguments under AVMData, and calls the
 * currency engine's authorize or reject operation. A successful call navigates to the foundation
 * notify page with a success message. A failing return code or a DraritorException shows its
 * message in errCommonError instead.
 */
package draritor.avantrade.foundation.web.currency.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Currency;
import draritor.avantrade.foundation.model.engine.CurrencyEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Label;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class FoundationCurrencyApprovalEditDetailComposer extends
		CommonComposer {

	private static final long serialVersionUID = -8228390601255034764L;

	private Label lblStatusConfirm;

	private Label lblStatusConfirmOld;

	private Textbox txtRejectionNote;

	private Label errRejectionNoteEmpty;

	private Label errCommonError;

	private Window winFoundationCurrencyApprovalEditDetail;

	/**
	 * Parent approval window; it supplies the summary window that Back returns to and the create
	 * zul passed to the notify page.
	 */
	private AbstractMainWindowApproval parent;

	private static final String ENGINE_ID = "currencyEngine";

	private static final String AVM_DATA = "AVMData";

	private static final String MODULE_NAME = "Currency";

	private static final String Action = "Action";

	private static final String Approve = "Approve";

	private static final String Reject = "Reject";

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The cast requires the window's direct parent to be a MainWinFoundationCurrencyApproval,
		// else composition ends with a ClassCastException.
		parent = (MainWinFoundationCurrencyApproval) winFoundationCurrencyApprovalEditDetail
				.getParent();
		parent.setWinEditDetail(winFoundationCurrencyApprovalEditDetail);
		// Shows the previous status only when it differs from the confirmed status; when they are
		// equal, its visibility stays as the page set it.
		if (!lblStatusConfirm.getValue()
				.equals(lblStatusConfirmOld.getValue())) {
			lblStatusConfirmOld.setVisible(true);
		}
	}

/**
 * <p>
 * onClick Event
 * Button Back
 * </p>
 * 
 * @param e
 */
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinSummary(),
				winFoundationCurrencyApprovalEditDetail);
	}

	/**
	 * The arg parameter is the map built by the button handlers and carries the Action key, while
	 * this.arg is the composer's window arguments holding AVMData and currencyCode; reading one in
	 * place of the other would give null.
	 */
	@Override
	protected void confirmDialogDoYes(Map<String, Object> arg) {
		String action = (String) arg.get(Action);
		if (action.equals(Approve)) {
			Map<String, Object> args = new HashMap<>();
			args.put("zul", parent.getCreateZul());
			args.put("title", CommonFns
					.getLabel("lbl.currency.approvenotify"));
			// When no AVMData argument is present, neither branch calls the engine, shows an error
			// or navigates, so confirming has no visible effect.
			AVMApplicationData avmData = (AVMApplicationData) this.arg.get(AVM_DATA);
			if (avmData != null) {
				try {
					CurrencyEngine engine = (CurrencyEngine) ContextHelper
							.getApplicationContext().getBean(ENGINE_ID);
					ReturnCode returnCode = engine.authorizeCurrency(avmData);
					if (!returnCode.isError()) {
						// The success text is filled with the transaction type's command
						// description, the module name and the currencyCode window argument.
						args.put("Notification", CommonFns.getLabel(
								"msg.common.approvesuccess",
								new Object[] {
										TransactionType.getCommandDescription(avmData
												.getTrxType()), MODULE_NAME,
										this.arg.get("currencyCode") }));
						navigateTo(ResourceHelper.getFoundationResource("zul.notify"),
								args, winFoundationCurrencyApprovalEditDetail);
					}
					else {
						// The error label is made visible and scrolled into view before its text
						// is set, and it stays until the next button click hides it.
						errCommonError.setVisible(true);
						Clients.scrollIntoView(errCommonError);
						errCommonError.setValue(MessageHelper
								.getMessage(returnCode));
					}
				} catch (DraritorException e) {
					// Exception messages are looked up by the exception's code with no
					// substitution values.
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					errCommonError.setValue(MessageHelper.getMessage(
							e.getCode(), new Object[] {}));
				}
			}
		} else if (action.equals(Reject)) {
			Map<String, Object> args = new HashMap<>();
			args.put("zul", parent.getCreateZul());
			args.put("title", CommonFns
					.getLabel("lbl.currency.rejectnotify"));
			AVMApplicationData avmData = (AVMApplicationData) this.arg.get(AVM_DATA);
			if (avmData != null) {
				try {
					// The pending Currency is rebuilt from the serialized data stored with the
					// approval request and passed to the engine together with the rejection note.
					Currency currency = (Currency)Serialization.deserializedObject(avmData.getSerializedData());
					CurrencyEngine engine = (CurrencyEngine) ContextHelper
							.getApplicationContext().getBean(ENGINE_ID);
					ReturnCode returnCode = engine.rejectCurrency(avmData,
							txtRejectionNote.getValue(),currency);
					if (!returnCode.isError()) {
						args.put("Notification", CommonFns.getLabel(
								"msg.common.rejectsuccess",
								new Object[] {
										TransactionType.getCommandDescription(avmData
												.getTrxType()), MODULE_NAME,
										this.arg.get("currencyCode") }));
						navigateTo(ResourceHelper.getFoundationResource("zul.notify"),
								args, winFoundationCurrencyApprovalEditDetail);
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
							e.getCode(), new Object[] {}));
				}
			}
		}
	}

/**
 * <p>
 * onClick Event
 * btnApprove
 * </p>
 * 
 * @param e
 */
	public void onClick$btnApprove(Event e) {
		// Hiding the shared error label first keeps a message from an earlier failed attempt from
		// showing while the new dialog is open.
		errCommonError.setVisible(false);
		Map<String, Object> map = new HashMap<>();
		map.put(Action, Approve);
		showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"), map);
	}
	
/**
 * <p>
 * Validates that the rejection note is filled in
 * </p>
 * 
 * @return true if valid
 */
	public boolean doValidate() {
		boolean flag = true;

        // Only an empty rejection note makes the result false; no other field is checked.
        if (ComponentValidation.isEmptyTextbox(txtRejectionNote, errRejectionNoteEmpty)) {
            flag = false;
        }

        return flag;
    }
	
/**
 * <p>
 * onClick Event
 * btnReject
 * </p>
 * 
 * @param e
 */
	public void onClick$btnReject(Event e) {
		errCommonError.setVisible(false);
		// A failed check returns without opening the dialog, so a rejection cannot be confirmed
		// without a note.
		if (doValidate()) {
			Map<String, Object> map = new HashMap<>();
			map.put(Action, Reject);
			showConfirmDialog(CommonFns.getLabel("msg.common.rejectconfirmation"), map);
		}
	}
}
