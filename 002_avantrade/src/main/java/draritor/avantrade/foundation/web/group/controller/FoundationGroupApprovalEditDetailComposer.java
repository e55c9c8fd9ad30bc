/*
 * Detail view for a pending edit to a group, showing new and old values side by side before a
 * checker approves or rejects. doAfterCompose registers the window with the enclosing
 * MainWinFoundationGroupApproval and reveals the old name and description labels only where they
 * differ from the new ones. It fills two grids from "principalPrivileges" and
 * "oldPrincipalPrivileges", using the same renderer for both. Approve and reject only open a
 * confirmation dialog tagged with the action. confirmDialogDoYes then calls GroupEngine with the
 * AVMData argument and either navigates to the notify page or shows the common error label. The
 * success messages take the group code from the "groupCode" argument.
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
import draritor.avantrade.foundation.model.util.StringUtil;
import draritor.avm.domain.AVMApplicationData;
import draritor.entity.api.manager.PrivilegeManager;
import draritor.entity.model.domain.PrincipalPrivilege;
import draritor.entity.model.domain.Privilege;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.util.HashMap;
import java.util.List;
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
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class FoundationGroupApprovalEditDetailComposer extends CommonComposer {

	private static final long serialVersionUID = 8223441271173548394L;
	private Textbox txtRejectionNote;
	private Label errRejectionNoteEmpty;
	private Window winGroupApprovalEditDetail;
	private AbstractMainWindowApproval parent;

	private static final String ENGINE_ID = "GroupEngine";
	private static final String AVM_DATA = "AVMData";
	private static final String MODULE_NAME = "Group";
	private Label lblGroupNameConfirm;
	private Label lblGroupNameConfirmOld;
	private Label lblGroupDescriptionConfirm;
	private Label lblGroupDescriptionOld;
	private static final Logger logger = LogManager.getLogger(FoundationGroupApprovalEditDetailComposer.class);
	private ListModelList modelList;
	private Grid gridResult;
	private ListModelList oldModelList;
	private Grid oldGridResult;
	private Label errCommonError;
	private static final String Action = "Action";
	private static final String Approve = "Approve";
	private static final String Reject = "Reject";

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// The parent must be a MainWinFoundationGroupApproval, or composing fails with a
		// ClassCastException; this window becomes its edit-detail window.
		parent = (MainWinFoundationGroupApproval) winGroupApprovalEditDetail.getParent();
		parent.setWinEditDetail(winGroupApprovalEditDetail);

		// Unless the values differ, the old label keeps the visibility the page gave it. For
		// example, new "Sales" against old "Sales" leaves it untouched, while "Sales Team" against
		// "Sales" makes it visible.
		if (!lblGroupNameConfirm.getValue().equals(lblGroupNameConfirmOld.getValue())) {
			lblGroupNameConfirmOld.setVisible(true);
		}

		// Both descriptions pass through StringUtil.nullStr before the comparison, whereas the
		// names are compared exactly as the labels return them.
		if (!StringUtil.nullStr(lblGroupDescriptionConfirm.getValue())
				.equals(StringUtil.nullStr(lblGroupDescriptionOld.getValue()))) {
			lblGroupDescriptionOld.setVisible(true);
		}

		List<PrincipalPrivilege> principalPrivileges = (List<PrincipalPrivilege>) arg.get("principalPrivileges");

		// The new privileges go to gridResult, one row per PrincipalPrivilege.
		modelList = new ListModelList(principalPrivileges);
		gridResult.setModel(modelList);
		gridResult.setRowRenderer(createGridRowRenderer());

		List<PrincipalPrivilege> oldPrincipalPrivileges = (List<PrincipalPrivilege>) arg.get("oldPrincipalPrivileges");

		// The old list gets its own model and its own renderer instance, so each grid shows only
		// one version of the privileges.
		oldModelList = new ListModelList(oldPrincipalPrivileges);
		oldGridResult.setModel(oldModelList);
		oldGridResult.setRowRenderer(createGridRowRenderer());
	}

	public void onClick$btnBack(Event e) {
		backTo(parent.getWinSummary(), winGroupApprovalEditDetail);
	}

	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {
		// Dispatches on the Action value set by the button handlers. An unknown action, or a
		// missing AVMData argument, leaves the window unchanged with no message. args must hold
		// the Action key, because equals is called on it directly.
		String action = (String) args.get(Action);

		if (action.equals(Approve)) {
			Map<String, Object> approveArgs = new HashMap<>();
			approveArgs.put("zul", parent.getCreateZul());
			approveArgs.put("title", CommonFns.getLabel("lbl.foundation.group.approvenotify"));

			AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);

			if (avmData != null) {
				GroupEngine engine = (GroupEngine) ContextHelper.getApplicationContext().getBean(ENGINE_ID);
				try {
					// Unlike the reject branch, nothing is deserialized here; the group code for
					// the message comes from the "groupCode" argument.
					ReturnCode returnCode = engine.authorizeGroup(avmData);

					if (!returnCode.isError()) {
						// The template values are, in order: the command description of the
						// transaction type, the module name "Group" and the group code argument.
						approveArgs.put("Notification", (CommonFns.getLabel("msg.common.approvesuccess", new Object[] {
								TransactionType.getCommandDescription(avmData.getTrxType()), MODULE_NAME,
								arg.get("groupCode") })));
						navigateTo(ResourceHelper.getFoundationResource("zul.notify"), approveArgs,
								winGroupApprovalEditDetail);
					} else {
						// An engine-reported error keeps the user on this window, with the message
						// for the return code shown and scrolled into view.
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
					// rejectGroup needs the Group object itself, so it is deserialized from the
					// pending data first. If that throws, rejectGroup is never called.
					Group group = (Group) Serialization.deserializedObject(avmData.getSerializedData());
					// The note is the textbox value at confirmation time, not at the moment
					// doValidate ran.
					ReturnCode returnCode = engine.rejectGroup(avmData, txtRejectionNote.getValue(), group);

					if (!returnCode.isError()) {
						rejectArgs.put("Notification", (CommonFns.getLabel("msg.common.rejectsuccess", new Object[] {
								TransactionType.getCommandDescription(avmData.getTrxType()), MODULE_NAME,
								arg.get("groupCode") })));
						navigateTo(ResourceHelper.getFoundationResource("zul.notify"), rejectArgs,
								winGroupApprovalEditDetail);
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
		// Hides any error left by an earlier attempt; approval needs no input, so nothing is
		// validated.
		errCommonError.setVisible(false);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(Action, Approve);

		showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"), map);

	}

	/**
	 * Returns false when the rejection note is empty; errRejectionNoteEmpty is passed to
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
		// Only a non-empty note leads to the confirmation dialog; otherwise the click ends here.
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

			private static final long serialVersionUID = 1819073591573654432L;

			public void render(Row row, Object data) throws Exception {

				renderDataRow(row, (PrincipalPrivilege) data);
			}

			private void renderDataRow(Row row, PrincipalPrivilege principalPrivilege) throws Exception {

				// Each rendered row looks up the PrivilegeManager bean again and makes one
				// getPrivilege call.
				PrivilegeManager privilegeManager = (PrivilegeManager) ContextHelper.getApplicationContext()
						.getBean("PrivilegeManager");
				Privilege privilege = privilegeManager.getPrivilege(principalPrivilege.getPermissionId());
				// Logs each permission id with its resolved name at debug level.
				logger.debug(principalPrivilege.getPermissionId() + " : " + privilege.getPermissionName());

				// Each row has two cells: the permission name, then the access type converted
				// through PrivilegeStatus.
				new Label(privilege.getPermissionName()).setParent(row);
				new Label(PrivilegeStatus.getPriviledgeStatus(principalPrivilege.getAccessType()).toString())
						.setParent(row);
			}
		};
	}

}
