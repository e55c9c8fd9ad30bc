/*
 * Confirms a resubmitted user and sends it on. getUserObject rebuilds a User from the original
 * AVMData and from the values FoundationUserResubmitComposer.getArgs put in arg. doResubmit hands
 * that user and the AVMData to UserEngine.resubmitUser, and onClick$btnConfirm shows the outcome:
 * success moves to the notify page, while an error code or a DraritorException shows a failure
 * message on this page. The user field is set inside getUserObject and read afterwards for the
 * success message, so getUserObject must run first.
 */
package draritor.avantrade.foundation.web.user.controller;

import com.draritor.beans.Cloner;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.Group;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.domain.User;
import draritor.avantrade.foundation.model.engine.GroupEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.UserEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Label;
import org.zkoss.zul.Window;

public class FoundationUserResubmitConfirmComposer extends CommonComposer {

	private static final long serialVersionUID = -2040071108935941891L;

	private Window winUserResubmitConfirm;
	private AbstractMainWindowRejected parent;
	private Label errCommonError;
	private static final String ENGINE_ID = "userEngine";
	private static final String AVM_DATA = "AVMData";
	private static final String MODULE_NAME="User";
	private static final Logger log = LogManager.getLogger(FoundationUserResubmitConfirmComposer.class);
	/**
	 * Set by getUserObject; the success message reads its user name.
	 */
	private User user ;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowRejected) winUserResubmitConfirm.getParent();
		// Registers this window with the parent, as the resubmit composer does for its own window.
		parent.setWinConfirm(winUserResubmitConfirm);
	}


	/**
	 * Returns a map holding the rebuilt user under "newObject", or null when arg carries no
	 * AVMData. The deserialized user is cloned and the clone is edited, so the object read from
	 * the serialized data is not the one changed.
	 */
	private Map<String, Object> getUserObject() throws DraritorException {
		AVMApplicationData AVMData = (AVMApplicationData) arg.get(AVM_DATA);
		if(AVMData != null){
			ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
			GroupEngine groupEngine = (GroupEngine) ContextHelper.getApplicationContext().getBean("GroupEngine");
			Object serializedObject = Serialization.deserializedObject(AVMData.getSerializedData());
			User currentUser = (User) serializedObject;
			
			user = (User) Cloner.clone(currentUser);
			
			// Calling toString on these values requires the keys to be filled by getArgs; a
			// missing key fails here.
			user.setCredentialName(arg.get("txtUsername").toString());
			user.setUserName(arg.get("txtFullName").toString());
			user.setContextId((UUID) arg.get("branchId"));
			user.setSupervisorId((UUID) arg.get("supervisorId"));
			user.setEmail(arg.get("txtEmail").toString());
			user.setMobilePhoneNo(arg.get("txtMobilePhone").toString());
			// The chosen node group id is stored on the user, and its mapped group, if there is
			// one, supplies groupId. With no mapping, groupId keeps the value cloned from the
			// original user.
			user.setEntityGroupId((UUID) arg.get("nodeGroupId"));
			Group group = groupEngine.getMappedGroup((UUID)arg.get("nodeGroupId"));
			if (group != null){
				user.setGroupId(group.getGroupId());
			}
			// The Boolean from getArgs is compared with false. Unchecked: the expiry becomes now
			// plus PASSWORD_EXPIRY_PERIOD days, so a parameter value of 90 gives 90 days from now;
			// if the parameter lookup fails, the expiry is the current moment. Checked: the expiry
			// is cleared.
			if(arg.get("chbPasswordNeverExpired").equals(false)){
				SysParam sysParam = null;
				try {
					refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
					sysParam = refEngine.getSysParamById(SysParamId.PASSWORD_EXPIRY_PERIOD);
				} catch (DraritorException e2) {
					log.error(e2.getMessage(), e2);
				}
				Calendar cal = Calendar.getInstance();
				cal.setTime(new Date());
				if (sysParam != null) {
					cal.add(Calendar.DAY_OF_MONTH, Integer.parseInt(sysParam.getParamValue()));
				}
				Date expiryDate = cal.getTime();
				user.setPasswordExpiry(expiryDate);
			}else{
				user.setPasswordExpiry(null);
			}
			// Access times are copied as Date values straight from the timeboxes, nulls included.
			user.setAccessTimeMonStart((Date) arg.get("tbStartMonday"));
			user.setAccessTimeMonEnd((Date) arg.get("tbEndMonday"));
			user.setAccessTimeTueStart((Date) arg.get("tbStartTuesday"));
			user.setAccessTimeTueEnd((Date) arg.get("tbEndTuesday"));
			user.setAccessTimeWedStart((Date) arg.get("tbStartWednesday"));
			user.setAccessTimeWedEnd((Date) arg.get("tbEndWednesday"));
			user.setAccessTimeThuStart((Date) arg.get("tbStartThursday"));
			user.setAccessTimeThuEnd((Date) arg.get("tbEndThursday"));
			user.setAccessTimeFriStart((Date) arg.get("tbStartFriday"));
			user.setAccessTimeFriEnd((Date) arg.get("tbEndFriday"));
			user.setAccessTimeSatStart((Date) arg.get("tbStartSaturday"));
			user.setAccessTimeSatEnd((Date) arg.get("tbEndSaturday"));
			user.setAccessTimeSunStart((Date) arg.get("tbStartSunday"));
			user.setAccessTimeSunEnd((Date) arg.get("tbEndSunday"));		
			Map<String, Object> userObjects = new HashMap<String, Object>(); 
			userObjects.put("newObject", user);
			return userObjects;
		}
		return null;
	}
	
	/**
	 * getUserObject runs before the engine call, which receives the original AVMData and the
	 * rebuilt user.
	 */
	public ReturnCode doResubmit() throws DraritorException{
		UserEngine engine = (UserEngine) ContextHelper.getApplicationContext().getBean(ENGINE_ID);
		Map<String, Object> userObjects = getUserObject();
		User newUser = (User) userObjects.get("newObject"); 
		AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
		return engine.resubmitUser(avmData, newUser);
	}	
	
		
	public void onClick$btnConfirm(Event e){
		// The old error is hidden before each attempt. An error return code and a DraritorException
		// both end in the same resubmit-failed message, scrolled into view.
		errCommonError.setVisible(false);
		Map<String, Object> args = new HashMap<String, Object>();
		// The notify page receives the parent's create-page path under "zul", along with the
		// title.
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.foundation.user.title.resubmitnotify"));
		try {
			ReturnCode result = doResubmit();
			if (!result.isError()) {
				// The success text is filled with the module name "User" and the name of the user
				// just rebuilt.
				args.put("Notification",CommonFns.getLabel("msg.common.resubmitsuccess", new Object[] {
						MODULE_NAME,  user.getUserName()}));
				navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winUserResubmitConfirm);
			} else {
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(CommonFns.getLabel("msg.common.resubmitfailed", 
						new Object[] { MessageHelper.getMessage(result) }));
			}
		} catch(DraritorException e1){
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			errCommonError.setValue(CommonFns.getLabel("msg.common.resubmitfailed", 
					new Object[] { MessageHelper.getMessage(e1.getCode(), new Object[0]) }));
		}
	}
	
	public void onClick$btnBack(Event e) {
		// Goes back to the resubmit window that FoundationUserResubmitComposer registered with the
		// parent.
		backTo(parent.getWinResubmit(), winUserResubmitConfirm);
	}
	
}
