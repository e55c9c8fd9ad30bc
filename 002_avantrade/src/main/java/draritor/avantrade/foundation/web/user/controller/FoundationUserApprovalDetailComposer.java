/*
 * Shows one pending user request in detail and lets the approver approve or reject it. On compose
 * it registers its window as the detail view of the parent approval window. For an "Approve" event
 * it disables the approve button once the credential count reaches the configured maximum. It then
 * fills the labels, checkbox and weekday access timeboxes from the User passed in the arguments.
 * The approve and reject buttons open a confirm dialog carrying an "Action" entry. Reject first
 * requires a non-empty rejection note. On yes, confirmDialogDoYes calls the user engine to
 * authorize or reject the AVM item, builds a notification message and navigates to the notify
 * page.
 */
package draritor.avantrade.foundation.web.user.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.common.util.TimeboxRefined;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.domain.User;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.UserEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avm.domain.AVMApplicationData;
import draritor.entity.api.manager.CredentialManager;
import draritor.entity.api.manager.GroupManager;
import draritor.entity.model.domain.NodeGroup;
import draritor.security.userdetails.DraritorUserDetailsService;
import draritor.util.Serialization;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;

import org.springframework.web.context.support.WebApplicationContextUtils;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Sessions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Button;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class FoundationUserApprovalDetailComposer extends CommonComposer {

    private static final long                serialVersionUID = 1L;

    // Carry this variable to this controller.
    private Window                           winUserApprovalDetail;
    /**
     * Read back in the back handler and in confirmDialogDoYes to reach the summary window and the
     * zul path passed to the notify page.
     */
    private AbstractMainWindowApproval       parent;
    
    /**
     * Its value is passed as the rejection note to rejectUser, and doValidate checks it before the
     * reject confirmation opens.
     */
    private Textbox                          txtRejectionNote;
    private Label                            errRejectionNoteEmpty;

    /**
     * Spring bean name of the UserEngine, looked up again in each branch of confirmDialogDoYes.
     */
    private static final String              ENGINE_ID        = "userEngine";
    /**
     * Key under which the summary page stores the pending AVM item in the page arguments.
     */
    private static final String              AVM_DATA         = "AVMData";
    private static final String              MODULE_NAME      = "User";

    // Data Detail user
    private Label                            lblFullName;
    private Label                            lblPrimaryBranch;
    private Label                            lbAssignedRole;
    private Label                            lblImmediateSupervisor;
    private Label                            lblUsername;
    private Label                            lblPassword;
    private Checkbox                         chbPasswordNeverExpired;
    private Label                            lblEmail;
    private Label                            lblMobilePhone;
    private Button                           btnApproval;
    /**
     * Shown only when an approve request would exceed the maximum user count.
     */
    private Label                            errMaxUserExceeded;

    private TimeboxRefined                   tbStartMonday;
    private TimeboxRefined                   tbEndMonday;
    private TimeboxRefined                   tbStartTuesday;
    private TimeboxRefined                   tbEndTuesday;
    private TimeboxRefined                   tbStartWednesday;
    private TimeboxRefined                   tbEndWednesday;
    private TimeboxRefined                   tbStartThursday;
    private TimeboxRefined                   tbEndThursday;
    private TimeboxRefined                   tbStartFriday;
    private TimeboxRefined                   tbEndFriday;
    private TimeboxRefined                   tbStartSaturday;
    private TimeboxRefined                   tbEndSaturday;
    private TimeboxRefined                   tbStartSunday;
    private TimeboxRefined                   tbEndSunday;

    // option dialog
    private static final String              Action           = "Action";
    private static final String              Approve          = "Approve";
    private static final String              Reject           = "Reject";

    @SuppressWarnings("static-access")
    @Override
    public void doAfterCompose(Component comp) throws Exception {

        super.doAfterCompose(comp);

        final ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
                .getApplicationContext().getBean(
                        ReferenceLookupEngine.class.getSimpleName());
        final GroupManager groupManager = (GroupManager) ContextHelper
                .getApplicationContext().getBean(
                        GroupManager.class.getSimpleName());
        final UserEngine engine = (UserEngine) ContextHelper
                .getApplicationContext().getBean(ENGINE_ID);
        
        // The cast requires the parent window to be a MainWinFoundationUserApproval. Registering
        // this window as the detail view keeps the summary window reachable for the back button.
        parent = (MainWinFoundationUserApproval) winUserApprovalDetail.getParent();
        parent.setWinDetail(winUserApprovalDetail);

        // The eventType argument must be present, or equals throws a NullPointerException. Only
        // "Approve" runs the user-limit check, and any other value leaves the approve button
        // enabled.
        String eventType = (String) arg.get("eventType");
        if (eventType.equals("Approve")) {

            if (isUserExceed()) {
                btnApproval.setDisabled(true);
                errMaxUserExceeded.setVisible(true);
            } else {
                errMaxUserExceeded.setVisible(false);
                }
        }

        User user = (User) arg.get("user");
        if (user != null) {
            lblFullName.setValue(user.getUserName());
            // Assumes the branch lookup finds a branch for the user's context id, because its name
            // is read without a null check.
            Branch branch = (refEngine.getBranchById(user.getContextId()));
            lblPrimaryBranch.setValue(branch.getBranchName());
            // The role is cleared first so that it stays empty when the group lookup further down
            // returns null.
            lbAssignedRole.setValue("");
            
            User supervisor = engine.loadSupervisor(user.getSupervisorId());
            if (supervisor != null) {
                lblImmediateSupervisor.setValue(supervisor.getUserName());
            }
            
            lblUsername.setValue(user.getCredentialName());
            // The password is never shown; a fixed mask is displayed instead.
            lblPassword.setValue("XXXXXX");
            // A null expiry means the password never expires, so the checkbox is ticked. Otherwise
            // it keeps whatever state the page gives it.
            if (user.getPasswordExpiry() == null) {
                chbPasswordNeverExpired.setChecked(true);
            }

            lblEmail.setValue(user.getEmail());
            lblMobilePhone.setValue(user.getMobilePhoneNo());
            tbStartMonday.setValue(user.getAccessTimeMonStart());
            tbEndMonday.setValue(user.getAccessTimeMonEnd());
            tbStartTuesday.setValue(user.getAccessTimeTueStart());
            tbEndTuesday.setValue(user.getAccessTimeTueEnd());
            tbStartWednesday.setValue(user.getAccessTimeWedStart());
            tbEndWednesday.setValue(user.getAccessTimeWedEnd());
            tbStartThursday.setValue(user.getAccessTimeThuStart());
            tbEndThursday.setValue(user.getAccessTimeThuEnd());
            tbStartFriday.setValue(user.getAccessTimeFriStart());
            tbEndFriday.setValue(user.getAccessTimeFriEnd());
            tbStartSaturday.setValue(user.getAccessTimeSatStart());
            tbEndSaturday.setValue(user.getAccessTimeSatEnd());
            tbStartSunday.setValue(user.getAccessTimeSunStart());
            tbEndSunday.setValue(user.getAccessTimeSunEnd());
            
            NodeGroup nodeGroup = groupManager.getGroup(user.getEntityGroupId());
            if (nodeGroup != null) {
                lbAssignedRole.setValue(nodeGroup.getGroupName());
            }
        }
    }

    public void onClick$btnBack(Event e) {
        backTo(parent.getWinSummary(), winUserApprovalDetail);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void confirmDialogDoYes(Map<String, Object> args) {
        // The action comes from the dialog's map, while the AVM item comes from the page arguments
        // (arg). Without an AVM item neither branch calls the engine or navigates.
        String action = (String) args.get(Action);
        if (action.equals(Approve)) {
            Map<String, Object> args2 = new HashMap<String, Object>();
            // The notify page receives the parent's create zul as its return target, along with a
            // title and a Notification message.
            args2.put("zul", parent.getCreateZul());
            args2.put("title",
                    CommonFns.getLabel("lbl.foundation.user.approvenotify"));
            AVMApplicationData avmData = (AVMApplicationData) arg
                    .get(AVM_DATA);
            if (avmData != null) {
                UserEngine engine = (UserEngine) ContextHelper
                        .getApplicationContext().getBean(ENGINE_ID);
                try {
                    User user = (User) Serialization
                            .deserializedObject(avmData.getSerializedData());
                    // The success message takes three parameters: the transaction type's command
                    // description, "User" and the user's name. An error ReturnCode is turned into
                    // a message by its code with "User" and the name. A thrown DraritorException
                    // yields a message by its code with no parameters. In each case the code then
                    // navigates to the notify page.
                    ReturnCode returnCode = engine.authorizeUser(avmData);
                    if(!returnCode.isError())
                    {
                        args2.put(
                                "Notification",
                                CommonFns
                                        .getLabel(
                                                "msg.common.approvesuccess",
                                                new Object[] {
                                                        TransactionType
                                                                .getCommandDescription(avmData
                                                                        .getTrxType()),
                                                        "User",
                                                        user.getUserName() }));
                    }
                    else
                    {
                        args2.put(
                                "Notification",
                                MessageHelper.getMessage(returnCode.getCode(), new Object[]{"User", user.getUserName()}));
                    }
                } catch (DraritorException e) {
                    args2.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[]{}));
                }

                navigateTo(ResourceHelper.getFoundationResource("zul.notify"),
                        args2, winUserApprovalDetail);
            }

        } else if (action.equals(Reject)) {
            Map<String, Object> args3 = new HashMap<String, Object>();
            args3.put("zul", parent.getCreateZul());
            args3.put("title",
                    CommonFns.getLabel("lbl.foundation.user.rejectnotify"));
            AVMApplicationData avmData = (AVMApplicationData) arg
                    .get(AVM_DATA);
            if (avmData != null) {
                UserEngine engine = (UserEngine) ContextHelper
                        .getApplicationContext().getBean(ENGINE_ID);
                try {
                    User user = (User) Serialization
                            .deserializedObject(avmData.getSerializedData());
                    // The same pattern as the approve branch, but rejectUser also receives the
                    // current rejection note text and the deserialized user.
                    ReturnCode returnCode = engine.rejectUser(avmData,txtRejectionNote.getValue(),user);
                    if(!returnCode.isError())
                    {
                        args3.put(
                                "Notification",
                                CommonFns
                                        .getLabel(
                                                "msg.common.rejectsuccess",
                                                new Object[] {
                                                        TransactionType
                                                                .getCommandDescription(avmData
                                                                        .getTrxType()),
                                                        "User",
                                                        user.getUserName() }));
                    }
                    else
                    {
                        args3.put(
                                "Notification",
                                MessageHelper.getMessage(returnCode.getCode(), new Object[]{"User", user.getUserName()}));
                    }
                } catch (DraritorException e) {
                    args3.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[]{}));
                }

                navigateTo(ResourceHelper.getFoundationResource("zul.notify"),
                        args3, winUserApprovalDetail);
            }
        }
    }

    /**
     * Approval goes straight to the confirm dialog, with no field validation.
     */
    public void onClick$btnApproval(Event e) throws DraritorException {

        Map<String, Object> map = new HashMap<String, Object>();
        map.put(Action, Approve);

        showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"),
                map);
    }

    /**
     * Returns false when isEmptyTextbox reports the rejection note empty. The
     * errRejectionNoteEmpty label is handed to that check for its use.
     */
    public boolean doValidate() {
        boolean flag = true;

        if (ComponentValidation.isEmptyTextbox(this.txtRejectionNote,
                this.errRejectionNoteEmpty)) {
            flag = false;
        }

        return flag;
    }

    /**
     * The reject confirmation opens only when the rejection note passes doValidate.
     */
    public void onClick$btnReject(Event e) throws DraritorException {
        
        if (doValidate()) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put(Action, Reject);
            showConfirmDialog(
                    CommonFns.getLabel("msg.common.rejectconfirmation"),
                    map);
        }
    }

    /**
     * Compares the number of credentials in the default domain of the user details service with
     * the MAX_USER system parameter. For example, with a maximum of 50 and 50 existing
     * credentials, 50 >= 50 gives true, so a further approval is blocked. A parameter value that
     * is not a number makes Integer.valueOf throw a NumberFormatException.
     */
    public boolean isUserExceed() throws Exception {

        boolean isExceed = false;

        final ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
                .getApplicationContext().getBean(
                        ReferenceLookupEngine.class.getSimpleName());

        SysParam maxUser = refEngine.getSysParamById(SysParamId.MAX_USER);
        int intMaxUser = Integer.valueOf(maxUser.getParamValue());

        // Both beans come from the Spring web application context, which is found through the
        // servlet context of the current ZK session's web app. This requires a current session
        // when the method runs.
        CredentialManager credMgr = (CredentialManager) WebApplicationContextUtils
                .getWebApplicationContext(
                        (ServletContext) Sessions.getCurrent().getWebApp()
                                .getNativeContext()).getBean("CredentialManager");

        DraritorUserDetailsService juds = (DraritorUserDetailsService) WebApplicationContextUtils
            .getWebApplicationContext(
                    (ServletContext) Sessions.getCurrent().getWebApp()
                            .getNativeContext()).getBean("draritorUserDetailsService");
        
        if (credMgr.countCredentialByCredentialDomain(juds.getDefaultDomain()) >= intMaxUser) {
            isExceed = true;
        } 
        
        return isExceed;
    }
}
