/*
 * Shows the privileges held by the principal given as "privId" and submits a delete for the group
 * passed in the "group" argument. doAfterCompose registers this window with the enclosing
 * group-search window, fills the grid and sets the delete status on that Group. doDelete submits
 * this same object, so compose must run before the confirm button is used. The confirm handler
 * sends success to the common notify page and shows failures inline, and Back returns to the
 * parent's search window.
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
import draritor.avantrade.foundation.model.engine.GroupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.entity.api.manager.PrincipalManager;
import draritor.entity.api.manager.PrivilegeManager;
import draritor.entity.model.domain.PrincipalPrivilege;
import draritor.entity.model.domain.Privilege;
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
 * Controller of delete group confirmation zul.
 */
public class FoundationGroupDeleteComposer extends CommonGridComposer {

	private static final long							serialVersionUID	= 2899155465046234054L;

	private Label										errCommonError;
	private Window										winGroupConfirm;

	/**
	 * Enclosing window, set in doAfterCompose. It supplies the search window to return to and the
	 * create page path handed to the notify page.
	 */
	private MainWinFoundationGroupSearch				parent;

	/**
	 * The Group object from the caller's arguments. Setting its delete status in initGroupObject
	 * also changes it for whoever passed it in.
	 */
	private Group										group				= null;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		PrincipalManager principalManager = (PrincipalManager) ContextHelper.getApplicationContext().getBean("PrincipalManager");

		// Get parent window
		this.parent = (MainWinFoundationGroupSearch) this.winGroupConfirm.getParent();

		// Set root window into parent window
		this.parent.setWinGroupConfirm(this.winGroupConfirm);

		// Show principal privileges on grid
		List<PrincipalPrivilege> principalPrivileges = principalManager.getPrincipalsPrivileges((UUID) this.arg.get("privId"));
		// Each PrincipalPrivilege becomes one grid row, drawn by the renderer from
		// createGridRowRenderer.
		this.modelList = new ListModelList(principalPrivileges);
		this.gridResult.setModel(this.modelList);

		this.initGroupObject();

	}

	private void initGroupObject() {
		this.group = (Group) this.arg.get("group");
		// Sets the Yes code on the group. doDelete sends this object unchanged, so it relies on
		// this step having run.
		this.group.setDeleteStatus(BooleanStatus.Yes.getCode());
	}

	public ReturnCode doDelete() throws DraritorException {
		GroupEngine groupEngine = (GroupEngine) ContextHelper.getApplicationContext().getBean("GroupEngine");
		// The same group is passed both as subject and as previous state, with null in the
		// new-state position, under DELETE_GROUP.
		return groupEngine.submitGroup(TransactionType.DELETE_GROUP, this.group, null, this.group);
	}

	@Override
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 433439362476494587L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (PrincipalPrivilege) data);
			}

			private void renderDataRow(Row row, PrincipalPrivilege principalPrivilege) throws Exception {
				PrivilegeManager privilegeManager = (PrivilegeManager) ContextHelper.getApplicationContext().getBean("PrivilegeManager");
				// Looks up the Privilege once per row, from the row's permission id, to get the
				// display name.
				Privilege privilege = privilegeManager.getPrivilege(principalPrivilege.getPermissionId());

				new Label(privilege.getPermissionName()).setParent(row);

				// Access type 1 shows Allow; every other value, including 0, shows Deny.
				if (principalPrivilege.getAccessType() == 1) {
					new Label("Allow").setParent(row);
				} else {
					new Label("Deny").setParent(row);
				}
			}
		};
	}

	public void onClick$btnConfirm(Event e) {
		// Hides any error left from an earlier attempt before trying again.
		this.errCommonError.setVisible(false);

		Map<String, Object> args = new HashMap<String, Object>();
		// The create page path and the title go to the notify page together with the result
		// message.
		args.put("zul", this.parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.foundation.group.notify.deletetitle"));
		try {

			ReturnCode result = this.doDelete();

			// A ReturnCode can report failure without an exception. Both failure paths end with
			// the message in the error label, scrolled into view, and only a non-error result
			// leaves this page.
			if (!result.isError()) {
				args.put("Notification", MessageHelper.getMessage(result));
				this.navigateTo(ResourceHelper.getFoundationResource("zul.commonNotify"), args, this.winGroupConfirm);
			} else {
				this.errCommonError.setVisible(true);
				Clients.scrollIntoView(this.errCommonError);
				this.errCommonError.setValue(MessageHelper.getMessage(result));
			}

		} catch (DraritorException e1) {
			this.errCommonError.setVisible(true);
			Clients.scrollIntoView(this.errCommonError);
			// On the exception path the message is built from the exception's code plus two
			// message arguments.
			this.errCommonError.setValue(MessageHelper.getMessage(e1.getCode(), new Object[] { "MODULE_NAME", args.get("groupCode") }));

		}
	}

	public void onClick$btnBack(Event e) {
		// Closes this confirm window and returns to the parent's search window.
		this.backTo(this.parent.getWinGroupSearch(), this.winGroupConfirm);
	}
}
