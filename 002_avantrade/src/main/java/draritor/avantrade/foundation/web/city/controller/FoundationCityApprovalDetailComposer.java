/*
 * Backs the approve/reject page for one pending city transaction, taken from the AVMData entry of
 * the arguments the page was opened with. Approve asks for confirmation at once. Reject first
 * needs a non-empty rejection note. Both buttons pass a map holding an Action value to
 * showConfirmDialog, and confirmDialogDoYes reads that value to call either authorizeCity or
 * rejectCity on the city engine. On success the notify page opens. An error return code or a
 * DraritorException shows its message in errCommonError instead.
 */
package draritor.avantrade.foundation.web.city.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.City;
import draritor.avantrade.foundation.model.engine.CityEngine;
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

public class FoundationCityApprovalDetailComposer extends CommonComposer {
	private static final long serialVersionUID = -2936164343700408558L;
	private Window winCityApprovalDetail;
	/**
	 * Supplies the summary window that Back returns to and the zul value passed to the notify
	 * page.
	 */
	private AbstractMainWindowApproval parent;
	private Textbox txtRejectionNote;
	private Label errRejectionNoteEmpty;
	private Label errCommonError;
	private static final String ENGINE_ID = "cityEngine";
	private static final String AVM_DATA = "AVMData";
	private static final String MODULE_NAME = "City";
	private static final String Action = "Action";
	private static final String Approve = "Approve";
	private static final String Reject = "Reject";

	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The parent must be a MainWinFoundationCityApproval, or this cast throws. This window is
		// registered as its detail view.
		this.parent = (MainWinFoundationCityApproval)this.winCityApprovalDetail.getParent();
		this.parent.setWinDetail(this.winCityApprovalDetail);
	}

	public void onClick$btnBack(Event e) {
		this.backTo(this.parent.getWinSummary(), this.winCityApprovalDetail);
	}

	/**
	 * An Action other than Approve or Reject does nothing, and so does a missing AVMData entry. In
	 * the approve branch the deserialized City only supplies the name for the message. rejectCity
	 * also receives the City.
	 */
	protected void confirmDialogDoYes(Map<String, Object> args) {
		String action = (String)args.get("Action");
		if (action.equals("Approve")) {
			Map<String, Object> args2 = new HashMap();
			// The notify page gets the parent's create zul value, a title and the Notification
			// text.
			args2.put("zul", this.parent.getCreateZul());
			args2.put("title", CommonFns.getLabel("lbl.city.approvenotify"));
			// the pending approval comes from the arguments this page was opened with
			AVMApplicationData avmData = (AVMApplicationData)this.arg.get("AVMData");
			if (avmData != null) {
				try {
					City city = (City)Serialization.deserializedObject(avmData.getSerializedData());
					CityEngine engine = (CityEngine)ContextHelper.getApplicationContext().getBean("cityEngine");
					ReturnCode returnCode = engine.authorizeCity(avmData);
					if (!returnCode.isError()) {
						// The message fills three parameters: the command description for the
						// transaction type, the module name City, and the city name.
						args2.put("Notification", CommonFns.getLabel("msg.common.approvesuccess", new Object[]{TransactionType.getCommandDescription(avmData.getTrxType()), "City", city.getCityName()}));
						this.navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args2, this.winCityApprovalDetail);
					} else {
						// On an error return the user stays on this page. The message is shown and
						// scrolled into view.
						this.errCommonError.setVisible(true);
						Clients.scrollIntoView(this.errCommonError);
						this.errCommonError.setValue(MessageHelper.getMessage(returnCode));
					}
				} catch (DraritorException e1) {
					this.errCommonError.setVisible(true);
					Clients.scrollIntoView(this.errCommonError);
					this.errCommonError.setValue(MessageHelper.getMessage(e1.getCode(), new Object[0]));
				}
			}
		} else if (action.equals("Reject")) {
			Map<String, Object> args3 = new HashMap();
			args3.put("zul", this.parent.getCreateZul());
			args3.put("title", CommonFns.getLabel("lbl.city.rejectnotify"));
			AVMApplicationData avmData = (AVMApplicationData)this.arg.get("AVMData");
			if (avmData != null) {
				try {
					City city = (City)Serialization.deserializedObject(avmData.getSerializedData());
					CityEngine engine = (CityEngine)ContextHelper.getApplicationContext().getBean("cityEngine");
					// The note is passed as typed. onClick$btnReject checked that it was not empty
					// before asking for confirmation.
					ReturnCode returnCode = engine.rejectCity(avmData, this.txtRejectionNote.getValue(), city);
					if (!returnCode.isError()) {
						args3.put("Notification", CommonFns.getLabel("msg.common.rejectsuccess", new Object[]{TransactionType.getCommandDescription(avmData.getTrxType()), "City", city.getCityName()}));
						this.navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args3, this.winCityApprovalDetail);
					} else {
						this.errCommonError.setVisible(true);
						Clients.scrollIntoView(this.errCommonError);
						this.errCommonError.setValue(MessageHelper.getMessage(returnCode));
					}
				} catch (DraritorException e1) {
					this.errCommonError.setVisible(true);
					Clients.scrollIntoView(this.errCommonError);
					this.errCommonError.setValue(MessageHelper.getMessage(e1.getCode(), new Object[0]));
				}
			}
		}

	}

	public void onClick$btnApprove(Event e) {
		// Hides any error left by an earlier failed attempt before asking again.
		this.errCommonError.setVisible(false);
		Map<String, Object> map = new HashMap();
		map.put("Action", "Approve");
		this.showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"), map);
	}

	/**
	 * Returns false when the rejection note is empty. errRejectionNoteEmpty is passed to
	 * ComponentValidation along with the textbox.
	 */
	public boolean doValidate() {
		boolean flag = true;
		if (ComponentValidation.isEmptyTextbox(this.txtRejectionNote, this.errRejectionNoteEmpty)) {
			flag = false;
		}

		return flag;
	}

	public void onClick$btnReject(Event e) {
		this.errCommonError.setVisible(false);
		// The confirmation dialog opens only after the note passes validation, so a reject cannot
		// be confirmed here before a note has been entered.
		if (this.doValidate()) {
			Map<String, Object> map = new HashMap();
			map.put("Action", "Reject");
			this.showConfirmDialog(CommonFns.getLabel("msg.common.rejectconfirmation"), map);
		}

	}
}
