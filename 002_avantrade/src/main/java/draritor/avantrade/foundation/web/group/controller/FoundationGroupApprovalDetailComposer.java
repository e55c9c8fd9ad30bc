/*
 * Shows the privileges of a pending group request and lets a checker approve or reject it.
 * doAfterCompose registers this window with the enclosing MainWinFoundationGroupApproval and fills
 * the grid from the "principalPrivileges" argument. The approve and reject buttons only open a
 * confirmation dialog, tagging its map with the chosen action. confirmDialogDoYes then reads that
 * tag and calls GroupEngine with the AVMData argument. On success it navigates to the notify page;
 * otherwise it shows the common error label. Rejection also requires a non-empty note before the
 * dialog opens.
 */
package draritor.avantrade.foundation.web.group.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.PrivilegeStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Group;
import draritor.avantrade.foundation.model.engine.GroupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avm.domain.AVMApplicationData;
import draritor.entity.api.manager.PrivilegeManager;
import draritor.entity.model.domain.PrincipalPrivilege;
import draritor.entity.model.domain.Privilege;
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

public class FoundationGroupApprovalDetailComposer extends CommonComposer {

	private static final long serialVersionUID = 1L;
	private Window winGroupApprovalDetail;
	private AbstractMainWindowApproval parent;
	private Textbox txtRejectionNote;
	private Label errRejectionNoteEmpty;
	private Label errCommonError;
	private ListModelList modelList;
	private Grid gridResult;

	private static final String ENGINE_ID = "GroupEngine";
	private static final String AVM_DATA = "AVMData";
	private static final String MODULE_NAME = "Group";
	private static final String Action = "Action";
	private static final String Approve = "Approve";
	private static final String Reject = "Reject";

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// The cast fixes the parent type: this window must sit inside a
		// MainWinFoundationGroupApproval, or composing fails with a ClassCastException. It then
		// becomes the parent's detail window.
		parent = (MainWinFoundationGroupApproval) winGroupApprovalDetail.getParent();
		parent.setWinDetail(winGroupApprovalDetail);

		// Unchecked cast; the grid gets one row per PrincipalPrivilege, drawn by the renderer set
		// just below.
		List<PrincipalPrivilege> principalPrivileges = (List<PrincipalPrivilege>) arg.get("principalPrivileges");

		modelList = new ListModelList(principalPrivileges);
		gridResult.setModel(modelList);
		gridResult.setRowRenderer(createGridRowRenderer());
	}

	public void onClick$btnBack(Event e) {
		// Goes back to the parent's summary window and leaves winGroupApprovalDetail.
		backTo(parent.getWinSummary(), winGroupApprovalDetail);
	}

	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {
		String action = (String) args.get(Action);

		if (action.equals(Approve)) {
			Map<String, Object> approveArgs = new HashMap<>();
			// Both outcomes send the parent's create zul and a title to the notify page.
			approveArgs.put("zul", parent.getCreateZul());
			approveArgs.put("title", CommonFns.getLabel("lbl.foundation.group.approvenotify"));

			AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);

			if (avmData != null) {
				GroupEngine engine = (GroupEngine) ContextHelper.getApplicationContext().getBean(ENGINE_ID);
				try {
					// The group is deserialized only to put its group code into the success
					// message. Because this runs before authorizeGroup, an exception here means
					// authorization is never attempted.
					Group group = (Group) Serialization.deserializedObject(avmData.getSerializedData());
					ReturnCode returnCode = engine.authorizeGroup(avmData);

					if (!returnCode.isError()) {
						// The message template gets three values in this order: the command
						// description of the transaction type, the module name "Group" and the
						// group code.
						approveArgs.put("Notification",
								(CommonFns.getLabel("msg.common.approvesuccess", new Object[] {
										TransactionType.getCommandDescription(avmData.getTrxType()), MODULE_NAME,
										group.getGroupCode() })));
						navigateTo(ResourceHelper.getFoundationResource("zul.notify"), approveArgs,
								winGroupApprovalDetail);
					} else {
						// An engine-reported error keeps the user on this window: the common error
						// label is shown, scrolled into view and filled from the return code.
						errCommonError.setVisible(true);
						Clients.scrollIntoView(errCommonError);
						errCommonError.setValue(MessageHelper.getMessage(returnCode));
					}

				} catch (DraritorException ex) {
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					// An exception shows the message for its code, with no format arguments.
					errCommonError.setValue(MessageHelper.getMessage(ex.getCode(), new Object[0]));
				}
			}
		} else if (action.equals(Reject)) {

			Map<String, Object> rejectArgs = new HashMap<>();
			rejectArgs.put("zul", parent.getCreateZul());
			rejectArgs.put("title", CommonFns.getLabel("lbl.foundation.group.rejectnotify"));

			AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);

			if (avmData != null) {
				GroupEngine engine = (GroupEngine) ContextHelper.getApplicationContext().getBean(ENGINE_ID);
				try {
					Group group = (Group) Serialization.deserializedObject(avmData.getSerializedData());
					// The note is read at confirmation time; doValidate checked it only when the
					// reject button was pressed.
					ReturnCode returnCode = engine.rejectGroup(avmData, txtRejectionNote.getValue(), group);

					if (!returnCode.isError()) {
						rejectArgs.put("Notification", (CommonFns.getLabel("msg.common.rejectsuccess", new Object[] {
								TransactionType.getCommandDescription(avmData.getTrxType()), MODULE_NAME,
								group.getGroupCode() })));
						navigateTo(ResourceHelper.getFoundationResource("zul.notify"), rejectArgs,
								winGroupApprovalDetail);
					} else {
						errCommonError.setVisible(true);
						Clients.scrollIntoView(errCommonError);
						errCommonError.setValue(MessageHelper.getMessage(returnCode));
					}

				} catch (DraritorException ex) {
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					errCommonError.setValue(MessageHelper.getMessage(ex.getCode(), new Object[0]));
				}
			}
		}
	}

	public void onClick$btnApprove(Event e) throws DraritorException {
		// Hides any error left by an earlier attempt. Approval needs no input, so no validation
		// runs before the dialog.
		errCommonError.setVisible(false);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(Action, Approve);
		showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"), map);
	}

	/**
	 * Returns false when the rejection note is empty; errRejectionNoteEmpty is handed to
	 * ComponentValidation along with the textbox.
	 */
	public boolean doValidate() {
		boolean flag = true;

		if (ComponentValidation.isEmptyTextbox(txtRejectionNote, errRejectionNoteEmpty))
			flag = false;

		return flag;
	}

	public void onClick$btnReject(Event e) throws DraritorException {
		errCommonError.setVisible(false);
		// The confirmation dialog opens only when the note passed validation; otherwise the click
		// ends here.
		if (doValidate()) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(Action, Reject);
			showConfirmDialog(CommonFns.getLabel("msg.common.rejectconfirmation"), map);
		}
	}

	/**
	 * Create ROW UI untuk data detail
	 */
	protected SerializableRowRenderer createGridRowRenderer() {

		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 1752039337087047783L;

			public void render(Row row, Object data) throws Exception {

				renderDataRow(row, (PrincipalPrivilege) data);
			}

			private void renderDataRow(Row row, PrincipalPrivilege principalPrivilege) throws Exception {

				// The PrivilegeManager bean is looked up again for every row, and each row costs
				// one getPrivilege call by permission id.
				PrivilegeManager privilegeManager = (PrivilegeManager) ContextHelper.getApplicationContext()
						.getBean("PrivilegeManager");
				Privilege privilege = privilegeManager.getPrivilege(principalPrivilege.getPermissionId());

				// Each row has two cells: the privilege's permission name, then the access type
				// converted through PrivilegeStatus.
				new Label(privilege.getPermissionName()).setParent(row);
				new Label(PrivilegeStatus.getPriviledgeStatus(principalPrivilege.getAccessType()).toString())
						.setParent(row);
			}
		};
	}

}
