/*
 * Shows the confirmation step for resubmitting a rejected group and sends the resubmission to the
 * GroupEngine bean. On compose it registers its window with the MainWinFoundationGroupRejected
 * parent and fills the grid with the group functions passed in the arg map. On confirm it builds a
 * new Group from the stored AVM data and the edited values in arg, then calls resubmitGroup. The
 * result decides whether the user goes to the notify page or sees the error label. Every value it
 * reads (AVM data, group fields, status, privileges, functions) comes from the arg map the opening
 * page supplied.
 */
package draritor.avantrade.foundation.web.group.controller;

import com.draritor.beans.Cloner;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.avantrade.foundation.model.domain.Group;
import draritor.avantrade.foundation.model.domain.GroupFunction;
import draritor.avantrade.foundation.model.engine.GroupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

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
 * Read-only grid composer: the rows are the GroupFunction list from the arg map, and the only
 * actions are confirm and back.
 */
public class FoundationGroupResubmitConfirmComposer extends CommonGridComposer{

	private static final long serialVersionUID = 8681877039494084475L;
	/**
	 * Window hosting this composer; its parent must be a MainWinFoundationGroupRejected, or the
	 * cast in doAfterCompose fails.
	 */
	private Window winGroupResubmitConfirm;
	/**
	 * Resubmit window that onClick$btnBack returns to, passed to backTo together with the confirm
	 * window.
	 */
	private Window winFoundationGroupMAnagementResubmit;
	
	// parent
	private MainWinFoundationGroupRejected parent;
	//error
	private Label errCommonError;
	
	/**
	 * Key under which the arg map holds the AVMApplicationData; read both when building the new
	 * group and when calling resubmitGroup.
	 */
	private static final String AVM_DATA="AVMData";
	/**
	 * Filled in as the first placeholder of the resubmit success message, ahead of the group code.
	 */
	private static final String MODULE_NAME="Group";
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		// super runs first so the wired window and grid fields are set before the parent lookup
		// and grid fill below use them.
		super.doAfterCompose(comp);
		parent = (MainWinFoundationGroupRejected) winGroupResubmitConfirm.getParent();
		parent.setWinConfirm(winGroupResubmitConfirm);
		listGroupFunctions();
	}

	/**
	 * Wraps the "groupFunctions" list from arg in a new ListModelList and binds it to gridResult;
	 * the renderer below draws each entry.
	 */
	protected void listGroupFunctions(){
		List<GroupFunction> groupFunctions = null;
		groupFunctions = (List<GroupFunction>) arg.get("groupFunctions");
        modelList = new ListModelList(groupFunctions);
        gridResult.setModel(modelList);
	}
	
	/**
	 * Returns a map with the single key "newObject", or null when arg holds no AVM data. The Group
	 * comes from Serialization.deserializedObject on the AVM data's serialized bytes, is passed
	 * through Cloner.clone, and the result gets id, code, name, description, status and privileges
	 * from arg.
	 */
	private Map<String, Object> getGroupObject() throws DraritorException{
		AVMApplicationData AVMData = (AVMApplicationData) arg.get(AVM_DATA); 
		
		if(AVMData!=null){
			Object serializedObject = Serialization.deserializedObject(AVMData.getSerializedData());
			Group currentGroup = (Group) serializedObject;
			Group newGroup = (Group) Cloner.clone(currentGroup);
			newGroup.setGroupId((UUID)arg.get("groupId"));
			newGroup.setGroupCode(arg.get("groupCode").toString());
			newGroup.setGroupName(arg.get("groupName").toString());
			newGroup.setGroupDescription(arg.get("groupDescription").toString());
			// Only a "status" value equal to Status.Active gives the Active code; any other value,
			// including Inactive, stores Status.Inactive's code.
			if (arg.get("status").equals(Status.Active)){
				newGroup.setGroupStatus(Status.Active.getCode());
			} else {
				newGroup.setGroupStatus(Status.Inactive.getCode());
			}
					
			newGroup.setPrincipalPrivileges((List) arg.get("principalPrivileges"));
			Map<String, Object> groupObjects = new HashMap<String, Object>();
			groupObjects.put("newObject", newGroup);
			return groupObjects;
		}
		return null;
	}

	@Override
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 4138081619134891655L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (GroupFunction) data);	
			}

			private void renderDataRow(Row row, GroupFunction groupFunction) throws Exception{
				new Label(groupFunction.getFunctionName()).setParent(row);
				new Label(groupFunction.getAccessType()).setParent(row);
			}
		};
	}

	/**
	 * Looks up the GroupEngine bean on each call and passes both the original AVM data and the
	 * rebuilt group, so the engine gets the old record and the new values together.
	 */
	public ReturnCode doResubmit() throws DraritorException{
		GroupEngine groupEngine = (GroupEngine) ContextHelper.getApplicationContext().getBean("GroupEngine");
		Map<String, Object> groupObjects = getGroupObject();
		Group newGroup = (Group) groupObjects.get("newObject");
		AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
		return groupEngine.resubmitGroup(avmData,newGroup);
	}

	/**
	 * Hides any earlier error before retrying. On success it opens the notify page with the group
	 * code. A failed return code or a DraritorException shows the message and scrolls to it.
	 */
	public void onClick$btnConfirm(Event e){
		errCommonError.setVisible(false);
		Map<String, Object> args = new HashMap<String, Object>();
		// Arguments for the notify page: the parent window's create zul and the resubmit notify
		// title, plus the message added on success.
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.foundation.group.resubmitnotify"));
		
		try {
			ReturnCode result = doResubmit();
			if(! result.isError()) {
				// Message placeholders are MODULE_NAME then the group code from arg, e.g.
				// {"Group", code}.
				args.put("Notification",CommonFns.getLabel("msg.common.resubmitsuccess", new Object[] {MODULE_NAME, arg.get("groupCode")}));
				navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winGroupResubmitConfirm);
			} else {
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(CommonFns.getLabel("msg.common.resubmitfailed",  new Object[] {MessageHelper.getMessage(result)}));
			}
		} catch (DraritorException e1) {
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			errCommonError.setValue(CommonFns.getLabel("msg.common.resubmitfailed", new Object[] {MessageHelper.getMessage(e1.getCode())}));
		}
	}
	
	/**
	 * Leaves the confirm window and returns to the resubmit window without calling the engine.
	 */
	public void onClick$btnBack(Event e){
		backTo(winFoundationGroupMAnagementResubmit, winGroupResubmitConfirm);
	}
}
