/*
 * Lists the function updates that wait for the signed-in approver's decision in a grid. After
 * composition, the composer registers its window as the summary window of the enclosing approval
 * window and loads the pending UPDATE_FUNCTION approval records for the current user into a list
 * model. For each record, the row renderer deserializes the privilege and adds a link named after
 * the permission, then the submitter name and the action time. Clicking the link opens the
 * edit-detail page with an argument map that holds the proposed and current values. A record that
 * does not deserialize to a Privilege has its row detached instead.
 */
package draritor.avantrade.foundation.web.functionmanagement.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.entity.api.manager.CredentialManager;
import draritor.entity.api.manager.PrivilegeManager;
import draritor.entity.model.domain.Privilege;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.SimpleListModel;
import org.zkoss.zul.Window;

public class FoundationFunctionManagementApprovalComposer extends CommonComposer {

	private static final long serialVersionUID = -344114454120217247L;
	/**
	 * The enclosing window; doAfterCompose casts it to AbstractMainWindowApproval, so this
	 * composer works only inside such a window.
	 */
	private AbstractMainWindowApproval parent;
	/**
	 * Not assigned in this class; it must be set once super.doAfterCompose returns, because it is
	 * dereferenced right after.
	 */
	private Window winFoundationFunctionManagementApproval;	
	private Grid grdFunctionManagementEdit;
    private SimpleListModel editModel;
	/**
	 * Static, so it is resolved from the application context once, when the class is initialized,
	 * and shared by all instances.
	 */
	private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
    /**
     * The format comes from FormatterUtil and is used both for the grid's time column and for the
     * trxDate argument.
     */
    private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());
    /**
     * A resource key; ResourceHelper.getFoundationResource turns it into the page that the row
     * link opens.
     */
    private static final String ZUL_APPROVE_UPDATE_PAGE_NAME="zul.foundationFunctionManagementApprovalEditDetail";
    
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowApproval) winFoundationFunctionManagementApproval.getParent();
		// Stored on the parent so that the edit-detail page's Back button can return to this
		// window.
		parent.setWinSummary(winFoundationFunctionManagementApproval);
		
		// The renderer is set before the model so that the model's rows are drawn through it.
		grdFunctionManagementEdit.setRowRenderer(getEditRowRenderer());
	    
	    UUID approverId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
        
        // Get pending update approval Privilege
        List<AVMApplicationData> resultList = avmEngine.getPendingApprovalByApproverIdAndTrxType(approverId, TransactionType.UPDATE_FUNCTION.getCode());
        
        List<AVMApplicationData> editList = new ArrayList<AVMApplicationData>();
        
        // Copies the result into a new list that the grid model owns; an empty result gives an
        // empty grid.
        for (AVMApplicationData data : resultList) {
            editList.add(data);
        }
        
        editModel = new SimpleListModel(editList);
        
        grdFunctionManagementEdit.setModel(editModel);
	}
	
	/**
	 * The link text is the permission name, and args is captured when the row is rendered, so a
	 * click shows the values read at render time.
	 */
	private A createDataLink(final Privilege privilege, final String zulName, final Map<String, Object> args) {
		final A link = new A(privilege.getPermissionName());
		link.addEventListener(org.zkoss.zk.ui.event.Events.ON_CLICK, new SerializableEventListener() {

			private static final long serialVersionUID = 7924966325081582841L;

			@Override
			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();
				// Opens the resolved page with the captured arguments, passing this list window
				// along to navigateTo.
				if(eventName.equals("onClick"))
					navigateTo(ResourceHelper.getFoundationResource(zulName), args, winFoundationFunctionManagementApproval);
			}
		});

		return link;
	}
	
	/**
	 * Builds the map that the edit-detail page reads: functionName and status from the proposed
	 * privilege; oldFunctionName and oldStatus from the stored privilege with the same id; plus
	 * AVMData, title, submitterName and trxDate. The old keys are absent when the stored privilege
	 * is not found.
	 */
	private Map<String, Object> getEditArgs(AVMApplicationData data) throws Exception{
		PrivilegeManager privMgr = (PrivilegeManager) ContextHelper.getApplicationContext().getBean(
		"PrivilegeManager");
		CredentialManager cManager = (CredentialManager) ContextHelper.getApplicationContext().getBean("CredentialManager");
		Map<String, Object> args = null;
		Object serializedData = Serialization.deserializedObject(data.getSerializedData());
		Privilege privilege = (Privilege) serializedData;
		Privilege oldPrivilege = null;
		args = new HashMap<String, Object>();
		if (privilege != null) {
			args.put("functionName", privilege.getPermissionName());
			// Only the exact Active code maps to the Active label; any other code, such as an
			// unknown one, shows as Inactive.
			args.put("status", privilege.getPermissionStatus() == Status.Active.getCode() ? Status.Active.getLabel() : Status.Inactive.getLabel());
			oldPrivilege = privMgr.getPrivilege(privilege.getPermissionId());
		}
		
	    if (oldPrivilege != null){
			args.put("oldFunctionName", oldPrivilege.getPermissionName());
			args.put("oldStatus", oldPrivilege.getPermissionStatus() == Status.Active.getCode() ? Status.Active.getLabel() : Status.Inactive.getLabel());
		}
	    
	    args.put("AVMData", data);
	    args.put("title", CommonFns.getLabel("lbl.foundation.functionmanagement.approvaltitle")); 
	    // The submitter name is resolved from the credential store by the record's submitter id.
	    args.put("submitterName", cManager.getCredential(data.getSubmitterId()).getCredentialName());
	    args.put("trxDate",format.format(data.getActionTime()));
		return args;
	}
	
	
	private SerializableRowRenderer getEditRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -2943007194677068914L;
			
			@Override
			public void render(Row row, Object value) throws Exception {
				renderRow(row,(AVMApplicationData) value);
			}

			private void renderRow(Row row, AVMApplicationData data) throws Exception {
			    // The record is deserialized here to decide whether it is a privilege; getEditArgs
			    // deserializes it again on its own.
			    Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				if(serializedData instanceof Privilege){
					CredentialManager cManager = (CredentialManager) ContextHelper.getApplicationContext().getBean("CredentialManager");
					Privilege privilege = (Privilege) serializedData;
					String submitterName = cManager.getCredential(data.getSubmitterId()).getCredentialName();
					Map<String, Object> args = getEditArgs(data);
					if(args!=null){
					// Cells go in the order link, submitter, action time, which must match the
					// grid's column order.
					createDataLink(privilege, ZUL_APPROVE_UPDATE_PAGE_NAME, args).setParent(row);
					new Label(submitterName).setParent(row);
					new Label(format.format(data.getActionTime())).setParent(row);
					}
				} else{	
					// Detaching the row keeps a record that is not a privilege out of the grid.
					row.setParent(null);
					row = null;
				}				
			}
		};
	}
}
