/*
 * Runs the approve or reject step for a pending country change shown in an approval detail window.
 * doAfterCompose registers this window with its MainWinCountryApproval parent. The Approve and
 * Reject buttons each open a confirmation dialog, passing a map whose Action entry names the
 * choice. confirmDialogDoYes reads that entry and sends the pending AVMData record to
 * CountryEngine.authorizeCountry or rejectCountry. A success result navigates to the notify page,
 * while a failure keeps the window open and shows the message on errCommonError.
 */
package draritor.avantrade.foundation.web.country.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Country;
import draritor.avantrade.foundation.model.engine.CountryEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.DefaultDesktop;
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

@SuppressWarnings({ "unchecked", "rawtypes"})
public class CountryApprovalEditDetailComposer extends CommonComposer {

	private static final long serialVersionUID = -3819512133789988630L;
	private Window winFoundationCountryApprovalEditDetail;

	// Set in doAfterCompose, it supplies the summary window for Back and the create page path that
	// is handed on to the notify page.
	private AbstractMainWindowApproval parent;

	private static final String AVM_DATA = "AVMData";
	private static final String MODULE_NAME = "Country";
	private static final String ENGINE_ID = "countryEngine";
	
	private Label lblStatusConfirm;
	private Label lblStatusConfirmOld;
	
	private Textbox txtRejectionNote;

	private Label errRejectionNoteEmpty;
	private Label errCommonError;
	
	// Key in the confirmation map. Its value, Approve or Reject, picks the branch taken in
	// confirmDialogDoYes.
	private static final String Action = "Action";

	private static final String Approve = "Approve";
	private static final String Reject = "Reject";
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The window must be placed directly inside a MainWinCountryApproval, or this cast throws
		// ClassCastException when the window is composed.
		parent = (MainWinCountryApproval)winFoundationCountryApprovalEditDetail.getParent();
		parent.setWinEditDetail(winFoundationCountryApprovalEditDetail);

		// The old status label is made visible only when its text differs from the current status,
		// so an unchanged status appears once.
		if (!lblStatusConfirm.getValue().equals(lblStatusConfirmOld.getValue()))
			lblStatusConfirmOld.setVisible(true);
		
	}

	public void onClick$btnBack(Event e) {
		backTo(parent.getWinSummary(), winFoundationCountryApprovalEditDetail);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {

		// The map is expected to carry Action, which only the two click handlers below put there.
		// Any value other than Approve or Reject falls through and does nothing.
		String action = (String) args.get(Action);

		if (action.equals(Approve)) {
			Map<String, Object> args2 = new HashMap<>();
			args2.put("zul", parent.getCreateZul());
			args2.put("title", CommonFns.getLabel("lbl.country.approvenotify"));

			// The pending application record comes from the window's creation arguments. When it
			// is absent, no engine is called and the screen does not change.
			AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
			if (avmData != null) {
				try {
					CountryEngine engine = (CountryEngine) ContextHelper.getApplicationContext().getBean(ENGINE_ID);
					// On success the user is sent to the notify page. An error return code or a
					// DraritorException leaves this window open with the message shown and scrolled
					// into view.
					ReturnCode returnCode = engine.authorizeCountry(avmData);
					if (!returnCode.isError()) {
						args2.put("Notification",
								CommonFns.getLabel("msg.common.approvesuccess",
										new Object[] {TransactionType.getCommandDescription(avmData.getTrxType()),
												MODULE_NAME, arg.get("countryName") }));
						navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args2,
								winFoundationCountryApprovalEditDetail);
					} else {
						errCommonError.setVisible(true);
						Clients.scrollIntoView(errCommonError);
						errCommonError.setValue(MessageHelper.getMessage(returnCode));
					}
				} catch (DraritorException e1) {
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					errCommonError.setValue(MessageHelper.getMessage(e1.getCode()));
				}
			}
		} else if (action.equals(Reject)) {
			Map<String, Object> args3 = new HashMap<>();
			args3.put("zul", parent.getCreateZul());
			args3.put("title", CommonFns.getLabel("lbl.country.rejectnotify"));

			AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
			if (avmData != null) {
				try {
					// Rejection rebuilds the pending Country from the record's serialized payload
					// and passes it to the engine together with the record and the note.
					Country country = (Country) Serialization.deserializedObject(avmData.getSerializedData());
					CountryEngine engine = (CountryEngine) ContextHelper.getApplicationContext().getBean(ENGINE_ID);
					// The note is read at confirm time, after onClick$btnReject has already
					// required it to be non-empty.
					ReturnCode returnCode = engine.rejectCountry(avmData, txtRejectionNote.getValue(), country);
					if (!returnCode.isError()) {
						args3.put("Notification",
								CommonFns.getLabel("msg.common.rejectsuccess",
										new Object[] { TransactionType.getCommandDescription(avmData.getTrxType()),
												MODULE_NAME, arg.get("countryName") }));
						navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args3,
								winFoundationCountryApprovalEditDetail);
					} else {
						errCommonError.setVisible(true);
						Clients.scrollIntoView(errCommonError);
						errCommonError.setValue(MessageHelper.getMessage(returnCode));
					}
				} catch (DraritorException e1) {
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					errCommonError.setValue(MessageHelper.getMessage(e1.getCode()));
				}
			}
		}
		
	}

	public void onClick$btnApprove(Event e) {
		// Hides any error left over from an earlier failed attempt before asking for confirmation
		// again.
		errCommonError.setVisible(false);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(Action, Approve);
		showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"), map);
	}

	// Returns false when ComponentValidation reports the rejection note as empty, passing
	// errRejectionNoteEmpty as the label to use.
	public boolean doValidate() {
		boolean flag = true;
		if (ComponentValidation.isEmptyTextbox(txtRejectionNote, errRejectionNoteEmpty))
			flag = false;
		return flag;
	}

	public void onClick$btnReject(Event e) {
		errCommonError.setVisible(false);
		// Only rejection is gated by validation. Approval needs no note and goes straight to the
		// dialog.
		if (doValidate()) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(Action, Reject);
			showConfirmDialog(CommonFns.getLabel("msg.common.rejectconfirmation"), map);
		}
	}
	
	@Override
	public void onClick$btnClose(Event e) {
		((DefaultDesktop) SessionManager.getAppDesktop()).closeActiveWindow();
	}

}
