/*
 * Locks or unlocks a user account from a search window. init loads the user named by the "nodeId"
 * argument, shows its credential name and preselects Lock or Unlock. The choice depends on whether
 * the lockout count has reached the maximum login attempts stored in the system parameters. Save
 * looks up the credential by the typed username, then either locks it through UserEntityManager or
 * resets its lockout count through CredentialManager. A successful change records a user activity,
 * and any processed request ends on a notification page.
 */
package draritor.avantrade.foundation.web.user.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ControlType;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.domain.User;
import draritor.avantrade.foundation.model.domain.UserActivity;
import draritor.avantrade.foundation.model.engine.SysParamEngine;
import draritor.avantrade.foundation.model.engine.UserActivityEngine;
import draritor.avantrade.foundation.model.engine.UserEngine;
import draritor.avantrade.foundation.model.engine.UserEntityManager;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.entity.api.manager.CredentialManager;
import draritor.entity.model.domain.Credential;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.servlet.ServletContext;

import org.springframework.web.context.support.WebApplicationContextUtils;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Sessions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class FoundationUserSearchLockComposer extends CommonComposer{

	private static final long serialVersionUID = 1L;
	private Window winUserSearchLock;
	private AbstractMainWindowSearch parent;
	
	private Textbox txtUserName;
	private Radiogroup rgLock;
	private Label errUserNameEmpty;
	private Label errUserNameIncorrect;
	private Label errLockEmpty;
	private Radio rdoLock;
	private Radio rdoUnlock;
	
	/**
	 * Loaded once in init; only its credential name and lockout count are used.
	 */
	private User user;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowSearch)this.winUserSearchLock.getParent();
		init();
	}
	
	/**
	 * Reads PASSWORD_POLICY / MAX_LOGIN_ATTEMPT. If the lookup throws DraritorException, "0" is used.
	 * A non-numeric value makes parseInt throw NumberFormatException.
	 */
	private int maxLoginAttempt() {
		// With the default "0", any non-negative lockout count is not below the limit, so init
		// preselects Lock.
		String result = "0";
		SysParamEngine sysParamEngine = (SysParamEngine) ContextHelper.getApplicationContext().getBean("sysParamEngine");
		try{
			SysParam sysParam = new SysParam();
			sysParam.setSysParamCat("PASSWORD_POLICY");
			sysParam.setSysParamId("MAX_LOGIN_ATTEMPT");
			SysParam resultSysParam = sysParamEngine.loadSysParamDetail(sysParam);
			result = resultSysParam.getParamValue();
		}catch (DraritorException  e) {
			e.printStackTrace();
		}
		return Integer.parseInt(result);
	}
	
	private void init() throws DraritorException {
		UserEngine userEngine = (UserEngine) ContextHelper.getApplicationContext().getBean("userEngine");
		
		user = userEngine.loadUser((UUID) this.arg.get("nodeId"));		
		if (user != null) {
			txtUserName.setValue(user.getCredentialName());
		}
		
		// Example: with a limit of 3, a count of 2 preselects Unlock and a count of 3 preselects
		// Lock.
		if ( user.getLockoutCount() < maxLoginAttempt()){
			rdoLock.setSelected(false);
			rdoUnlock.setSelected(true);
		} else {
			rdoLock.setSelected(true);
			rdoUnlock.setSelected(false);
		}
				
	}
	
	public void onClick$btnSave(Event e) {	
		errUserNameEmpty.setVisible(false);
		errLockEmpty.setVisible(false);
		
		UserEntityManager mgr = (UserEntityManager) ContextHelper.getApplicationContext().getBean("userEntityManager");
		
		// CredentialManager is taken from the servlet's web application context, unlike the other
		// beans, which come through ContextHelper.
		CredentialManager cremgr = (CredentialManager)WebApplicationContextUtils.getWebApplicationContext((ServletContext) Sessions.getCurrent().getWebApp().getNativeContext()).getBean("CredentialManager");
		
		Map<String, Object> args = new HashMap<>();
		
		// Checks run in order and stop at the first problem, so only one of the empty-name and
		// no-choice errors shows at a time.
		if(txtUserName.getValue().isEmpty()){
			errUserNameEmpty.setVisible(true);
		}
		else if (rgLock.getSelectedIndex()==-1){
			errLockEmpty.setVisible(true);
		}
		else{
			Credential cred = null ;
			
			// Any lookup failure is swallowed and treated like an unknown username, which shows
			// the incorrect-name error.
			try {
				cred = mgr.checkUsernameExist(this.txtUserName.getValue());
			} catch (Exception e1) {
			}	
			
			if(cred != null){
				errUserNameIncorrect.setVisible(false);
				// The selected radio's value must equal "Lock" or "Unlock"; any other value adds
				// no notification yet still navigates to the notify page.
				if (rgLock.getSelectedItem().getValue().equals("Lock")){
					try {
						// A zero result counts as a failed lock; an activity is recorded only for
						// a nonzero result.
						if(mgr.lockUser(cred.getNodeId(), false)==0){
							args.put("Notification", CommonFns.getLabel("msg.foundation.user.lock.failed.notify"));
						}
						else {
							args.put("Notification", CommonFns.getLabel("msg.foundation.user.lock.success.notify"));
							UserActivityEngine uae = (UserActivityEngine) ContextHelper.getApplicationContext().getBean("UserActivityEngine");
							UserActivity activity = new UserActivity();
							activity.setUsername(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
							
							uae.submitActivity(ControlType.Control.LOCK_USER, activity, SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
						}
						args.put("new", CommonFns.getLabel("btn.common.createnew"));
						args.put("zul", parent.getCreateZul());
						args.put("title", CommonFns.getLabel("lbl.foundation.user.lock.changenotify"));
					} catch (Exception e1) {
						e1.printStackTrace();
						args.put("Notification", CommonFns.getLabel("msg.foundation.user.lock.failed.notify"));
						args.put("new", CommonFns.getLabel("btn.common.createnew"));
						args.put("zul", parent.getCreateZul());
						args.put("title", CommonFns.getLabel("lbl.foundation.user.lock.changenotify"));
					}	
				}
				else if (rgLock.getSelectedItem().getValue().equals("Unlock")){
					try {
						// Unlocking is done by resetting the credential's lockout count, and a
						// zero result counts as failure.
						if(cremgr.resetLockoutCount(cred.getNodeId())==0){
							args.put("Notification", CommonFns.getLabel("msg.foundation.user.unlock.failed.notify"));
						}
						else {
							args.put("Notification", CommonFns.getLabel("msg.foundation.user.unlock.success.notify"));
							UserActivityEngine uae = (UserActivityEngine) ContextHelper.getApplicationContext().getBean("UserActivityEngine");
							UserActivity activity = new UserActivity();
							activity.setUsername(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
							
							uae.submitActivity(ControlType.Control.UNLOCK_USER, activity, SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
						}
						args.put("new", CommonFns.getLabel("btn.common.createnew"));
						args.put("zul", parent.getCreateZul());
						args.put("title", CommonFns.getLabel("lbl.foundation.user.lock.changenotify"));
					} catch (Exception e1) {
						e1.printStackTrace();
						args.put("Notification", CommonFns.getLabel("msg.foundation.user.unlock.failed.notify"));
						args.put("new", CommonFns.getLabel("btn.common.createnew"));
						args.put("zul", parent.getCreateZul());
						args.put("title", CommonFns.getLabel("lbl.foundation.user.lock.changenotify"));
					}
					
				}
				
				// Reached for every found credential, whichever branch ran, so the notify page
				// always gets the collected arguments.
				navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winUserSearchLock);		
			}
			else
				errUserNameIncorrect.setVisible(true);
		}
	}
	
	/**
	 * Returns to the parent's search window from this lock window.
	 */
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinSearch(), winUserSearchLock);
	}
	
}
