/*
 * Shows a read-only grid of the principal privileges held by one group. On compose the window
 * registers itself with its parent approval window, then takes the privilege list from the
 * "principalPrivileges" argument or, if that is absent, loads it through GroupEngine and
 * PrincipalManager from the "groupId" argument. Each row renders the privilege's name, looked up
 * through PrivilegeManager, and the access type turned into a PrivilegeStatus. The back button
 * hands control to the parent's summary window.
 */
package draritor.avantrade.foundation.web.group.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.PrivilegeStatus;
import draritor.avantrade.foundation.model.engine.GroupEngine;
import draritor.entity.api.manager.PrincipalManager;
import draritor.entity.api.manager.PrivilegeManager;
import draritor.entity.model.domain.PrincipalPrivilege;
import draritor.entity.model.domain.Privilege;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.List;
import java.util.UUID;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class FoundationGroupOutgoingDetailComposer extends CommonComposer {

	private static final long serialVersionUID = 542692852672385064L;
	
	private Window winGroupOutgoingDetail;
	private AbstractMainWindowApproval parent;
	
	private ListModelList modelList;
	
	private Grid gridResult;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		// The enclosing window must be an AbstractMainWindowApproval, or this cast throws;
		// registering the detail window gives the parent the window it needs for later navigation.
		parent = (AbstractMainWindowApproval)winGroupOutgoingDetail.getParent();
		parent.setWinDetail(winGroupOutgoingDetail);

		// A caller that already holds the privileges passes them directly; only when the key is
		// missing does the code fall back to a lookup by "groupId".
		List<PrincipalPrivilege> principalPrivileges = (List<PrincipalPrivilege>)arg.get("principalPrivileges");
		if(principalPrivileges == null) {
			PrincipalManager principalManager = (PrincipalManager)ContextHelper.getApplicationContext().
                    getBean("PrincipalManager");
            GroupEngine groupEngine = (GroupEngine)ContextHelper.getApplicationContext().
                    getBean("GroupEngine");
            // The group id from the arguments is first mapped through getOneEntityGroupId, and
            // that result is what PrincipalManager queries.
            principalPrivileges = principalManager.getPrincipalsPrivileges(groupEngine.getOneEntityGroupId(
            					(UUID)arg.get("groupId")));
		}
		modelList = new ListModelList(principalPrivileges);
		
		gridResult.setModel(modelList);
		
		// Each model entry is cast to PrincipalPrivilege by this renderer, so the list must hold
		// only that type.
		gridResult.setRowRenderer(createGridRowRenderer());
	}

	public void onClick$btnBack(Event e) {
		// Returns to the parent's summary window, so parent must have been set in doAfterCompose.
		backTo(parent.getWinSummary(), winGroupOutgoingDetail);
	}
	
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -6315716977110203730L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (PrincipalPrivilege)data);
			}
			
			private void renderDataRow(Row row, PrincipalPrivilege principalPrivilege) throws Exception {
				// The bean is fetched from the application context once for every rendered row.
				PrivilegeManager privilegeManager = (PrivilegeManager)ContextHelper.getApplicationContext().
                                                            getBean("PrivilegeManager");
				Privilege privilege = privilegeManager.getPrivilege(principalPrivilege.getPermissionId());
				new Label(privilege.getPermissionName()).setParent(row);
				// The numeric access type is mapped through PrivilegeStatus, and its toString is
				// what the column shows.
				new Label(PrivilegeStatus.getPriviledgeStatus(principalPrivilege.getAccessType()).toString()).setParent(row);
			}
		};
	}
}
