/*
 * Last step of creating a group: shows the chosen group functions in a grid. On confirm, it builds
 * a Group from the page arguments and submits it to GroupEngine as a CREATE_GROUP transaction. The
 * return code decides between the commonNotify page and the inline error label. The page arguments
 * must carry id, groupCode, groupName, groupDescription, principalPrivileges and groupFunctions;
 * modelList and gridResult are inherited from CommonGridComposer.
 */
package draritor.avantrade.foundation.web.group.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Group;
import draritor.avantrade.foundation.model.domain.GroupFunction;
import draritor.avantrade.foundation.model.engine.GroupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.entity.model.domain.PrincipalPrivilege;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class FoundationGroupCreateConfirmComposer extends CommonGridComposer {
	private static final long serialVersionUID = -7118576251025477601L;
	private Window winGroupManagementCreate;
	private Window winGroupConfirm;
	private MainWinFoundationGroupCreate parent;
	private Label errCommonError;

	private static final String MODULE_NAME = "Group";

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// The parent must be a MainWinFoundationGroupCreate, or composing fails with a
		// ClassCastException.
		parent = (MainWinFoundationGroupCreate) winGroupConfirm.getParent();
		parent.setWinGroupConfirm(winGroupConfirm);

		listGroupFunctions();
	}

	@SuppressWarnings("unchecked")
	protected void listGroupFunctions() {
		List<GroupFunction> groupFunctions = null;

		// Each GroupFunction in the argument list becomes one grid row.
		groupFunctions = (List<GroupFunction>) arg.get("groupFunctions");

		modelList = new ListModelList(groupFunctions);
		gridResult.setModel(modelList);
	}

	@SuppressWarnings("unchecked")
	private Group getGroupObject() {
		Group group = new Group();

		List<PrincipalPrivilege> principalPrivileges = null;
		// The privileges are attached to the group as given, through an unchecked cast.
		principalPrivileges = (List<PrincipalPrivilege>) arg.get("principalPrivileges");

		// The context id comes from the logged-in principal, not from the page arguments.
		UUID id = SecurityContextHelper.getAuthenticatedPrincipal().getContextId();
		group.setGroupId((UUID) arg.get("id"));
		// toString is called directly on these three arguments, so each must be present and
		// non-null, or building the group throws a NullPointerException.
		group.setGroupCode(arg.get("groupCode").toString());
		group.setGroupName(arg.get("groupName").toString());
		group.setGroupDescription(arg.get("groupDescription").toString());
		// A new group starts with status -1 and delete status BooleanStatus.No.
		group.setGroupStatus(-1);
		group.setContextId(id);
		group.setPrincipalPrivileges(principalPrivileges);
		group.setDeleteStatus(BooleanStatus.No.getCode());

		return group;
	}

	protected SerializableRowRenderer createGridRowRenderer() {

		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -6995887024823951335L;

			public void render(Row row, Object data) throws Exception {

				renderDataRow(row, (GroupFunction) data);
			}

			private void renderDataRow(Row row, GroupFunction groupFunction) throws Exception {
				new Label(groupFunction.getFunctionName()).setParent(row);
				// The access type is shown as the raw value from GroupFunction, with no status
				// conversion.
				new Label(groupFunction.getAccessType()).setParent(row);
			}
		};
	}

	public ReturnCode doInsert() throws DraritorException {
		GroupEngine groupEngine = (GroupEngine) ContextHelper.getApplicationContext().getBean("GroupEngine");

		Group group = getGroupObject();

		// The same Group object is passed in both group positions, and the last argument is null.
		return groupEngine.submitGroup(TransactionType.CREATE_GROUP, group, group, null);
	}

	public void onClick$btnBack(Event e) {
		backTo(winGroupManagementCreate, winGroupConfirm);
	}

	public void onClick$btnConfirm(Event e) {
		// Hides any error from an earlier attempt before submitting again.
		errCommonError.setVisible(false);

		Map<String, Object> args = new HashMap<String, Object>();
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.foundation.group.notify.createtitle"));

		try {
			ReturnCode result = doInsert();

			if (!result.isError()) {
				// On success, the notification text is the message for the returned code itself.
				args.put("Notification", MessageHelper.getMessage(result));
				navigateTo(ResourceHelper.getFoundationResource("zul.commonNotify"), args, winGroupConfirm);
			} else {
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(MessageHelper.getMessage(result));
			}
		} catch (DraritorException ex) {
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			// An exception's message gets the module name and the group code argument as format
			// values. The engine-error branch above uses only the return code.
			errCommonError.setValue(
					MessageHelper.getMessage(ex.getCode(), new Object[] { MODULE_NAME, arg.get("groupCode") }));
		}
	}
}
