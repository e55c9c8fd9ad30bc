/*
 * Shows the privilege choices from the previous page and, on confirm, submits an UPDATE_GROUP
 * transaction. doAfterCompose registers this window in the enclosing search window's confirm slot
 * and fills the grid from the "groupFunctions" argument. It then overwrites the passed Group with
 * the edited arguments. doEdit pairs that edited group with one freshly loaded from the engine,
 * and the confirm handler sends success to the common notify page and failures to an inline error
 * label.
 */
package draritor.avantrade.foundation.web.group.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Group;
import draritor.avantrade.foundation.model.domain.GroupFunction;
import draritor.avantrade.foundation.model.engine.GroupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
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

/**
 * Controller of foundation edit Confirm group zul.
 */
public class FoundationGroupEditConfirmComposer extends CommonGridComposer {

	private static final long				serialVersionUID	= 9169033724403974104L;

	private Window							winGroupManagementEdit;
	private Window							winGroupEditConfirm;
	private MainWinFoundationGroupSearch	parent;

	private Label							errCommonError;

	/**
	 * Used as the first message argument when an exception code is turned into text.
	 */
	private static final String				MODULE_NAME			= "Group";

	/**
	 * The Group passed in by the previous page. initGroupObject overwrites it in place with the
	 * edited values.
	 */
	private Group							group				= null;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// Get parent window
		this.parent = (MainWinFoundationGroupSearch) this.winGroupEditConfirm.getParent();

		// Set root window into parent window
		this.parent.setWinGroupConfirm(this.winGroupEditConfirm);

		this.listGroupFunctions();

		this.initGroupObject();

	}

	private void initGroupObject() {
		this.group = (Group) this.arg.get("group");

		List<PrincipalPrivilege> principalPrivileges = null;

		principalPrivileges = (List<PrincipalPrivilege>) this.arg.get("principalPrivileges");

		this.group.setGroupId((UUID) this.arg.get("groupId"));

		// groupCode, groupName, groupDescription and status must all be present in the arguments,
		// because each is dereferenced directly.
		this.group.setGroupCode(this.arg.get("groupCode").toString());

		this.group.setGroupName(this.arg.get("groupName").toString());

		this.group.setGroupDescription(this.arg.get("groupDescription").toString());

		// Set Status
		if (this.arg.get("status").equals(Status.Active)) {
			this.group.setGroupStatus(Status.Active.getCode());

		} else {
			this.group.setGroupStatus(Status.Inactive.getCode());
		}

		// The new privilege list from the arguments replaces the group's list, and this is what
		// doEdit submits.
		this.group.setPrincipalPrivileges(principalPrivileges);
	}

	/**
	 * List Group Function on grid.
	 */
	protected void listGroupFunctions() {

		List<GroupFunction> groupFunctions = null;

		groupFunctions = (List<GroupFunction>) this.arg.get("groupFunctions");

		// Each GroupFunction becomes one row holding its function name and its access-type text.
		this.modelList = new ListModelList(groupFunctions);
		this.gridResult.setModel(this.modelList);

	}

	@Override
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -434352930803495465L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (GroupFunction) data);
			}

			private void renderDataRow(Row row, GroupFunction groupFunction) throws Exception {
				new Label(groupFunction.getFunctionName()).setParent(row);
				new Label(groupFunction.getAccessType()).setParent(row);
			}
		};
	}

	/**
	 * Edit group data.
	 * 
	 * @throws DraritorException
	 */
	public ReturnCode doEdit() throws DraritorException {
		GroupEngine groupEngine = (GroupEngine) ContextHelper.getApplicationContext().getBean("GroupEngine");
		// Reloads the stored group by id to act as the previous state. The old privileges from the
		// arguments are attached so that this previous state carries the list held before the
		// edit.
		Group prevGroup = groupEngine.getGroup(this.group.getGroupId());
		List<PrincipalPrivilege> oldPrincipalPrivileges = (List<PrincipalPrivilege>) this.arg.get("oldPrincipalPrivileges");
		prevGroup.setPrincipalPrivileges(oldPrincipalPrivileges);
		// The edited group is passed twice, as subject and as new state, with the reloaded group
		// as previous state.
		return groupEngine.submitGroup(TransactionType.UPDATE_GROUP, this.group, this.group, prevGroup);
	}

	public void onClick$btnBack(Event e) {
		this.backTo(this.winGroupManagementEdit, this.winGroupEditConfirm);
	}

	public void onClick$btnConfirm(Event e) {
		// Clears the error from an earlier attempt.
		this.errCommonError.setVisible(false);
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("zul", this.parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.foundation.group.notify.edittitle"));
		try {
			ReturnCode result = this.doEdit();
			// An error return code and a thrown DraritorException both end with a message in the
			// error label, scrolled into view. Only a non-error result navigates away.
			if (!result.isError()) {
				args.put("Notification", MessageHelper.getMessage(result));
				this.navigateTo(ResourceHelper.getFoundationResource("zul.commonNotify"), args, this.winGroupEditConfirm);
			} else {
				this.errCommonError.setVisible(true);
				Clients.scrollIntoView(this.errCommonError);
				this.errCommonError.setValue(MessageHelper.getMessage(result));
			}

		} catch (DraritorException e1) {
			this.errCommonError.setVisible(true);
			Clients.scrollIntoView(this.errCommonError);
			// The message arguments are the module name and the group code shown on this page.
			this.errCommonError.setValue(MessageHelper.getMessage(e1.getCode(), new Object[] { MODULE_NAME, this.arg.get("groupCode") }));

		}

	}

}
