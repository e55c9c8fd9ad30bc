/*
 * Performs the actual resubmission of a rejected business parameter. getBusinessParameterObject
 * rebuilds the pending lookup detail from the serialized AVM data and overlays the edited fields
 * from arg. doResubmit sends it to the lookup engine. onClick$btnConfirm reports the outcome,
 * either on a notify screen or in errCommonError.
 */
package draritor.avantrade.foundation.web.businessparameter.controller;

import com.draritor.beans.Cloner;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.engine.LookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Label;
import org.zkoss.zul.Window;

public class FoundationBusinessParameterResubmitConfirmComposer extends CommonComposer {

	private static final long serialVersionUID = 6247705837929947364L;

	private Window winBusinessParameterResubmitConfirm;
	
	private AbstractMainWindowRejected parent;
	private Label errCommonError;
	
	private static final String AVM_DATA = "AVMData";
	private static final String MODULE_NAME = "Business Parameter";

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		parent = (AbstractMainWindowRejected)winBusinessParameterResubmitConfirm.getParent();
        // Registering as confirm window lets the parent track this screen alongside the resubmit
        // window it returns to.
        parent.setWinConfirm(winBusinessParameterResubmitConfirm);
        
	}

	/**
	 * Deserializes the pending LookupDetail from AVMData and clones it. It then sets only the
	 * code, value, description and status from the resubmit form, leaving every other field as
	 * stored. It returns null when arg holds no AVMData.
	 */
	private Map<String, Object> getBusinessParameterObject() {
		Map<String,Object> args = null;
		AVMApplicationData avmData = (AVMApplicationData)arg.get(AVM_DATA);
		LookupDetail lookupDetail = null;
		LookupDetail oldLookupDetail = null;
		Object newObject = null;
		Object oldObject = null;
		
		if(avmData != null){
			oldObject = Serialization.deserializedObject(avmData.getSerializedData());
			oldLookupDetail = (LookupDetail)oldObject;
			lookupDetail = (LookupDetail)Cloner.clone(oldLookupDetail);

			lookupDetail.setLookupCode((String)arg.get("key"));
			lookupDetail.setLookupValue((String)arg.get("value"));
			lookupDetail.setDescription((String)arg.get("description"));
			lookupDetail.setActiveStatus((Short)arg.get("activeStatus"));
			
			newObject = lookupDetail;
			args = new HashMap<String,Object>();
			args.put("newObject",newObject);
			
			return args;
		}else
			
		return null;
	}

	/**
	 * Expects AVMData in arg, because it reads the "newObject" entry from the map that
	 * getBusinessParameterObject builds from that data.
	 */
	public ReturnCode doResubmit() throws DraritorException {
		
		Map<String,Object> lookupObjects = getBusinessParameterObject();
		LookupDetail newLookup = (LookupDetail) lookupObjects.get("newObject");
		AVMApplicationData avmData = (AVMApplicationData)arg.get(AVM_DATA);
		ReturnCode result;

		LookupEngine engine = (LookupEngine)ContextHelper.getApplicationContext().getBean("lookupEngine");
		result = engine.resubmitLookup(avmData, newLookup);
		
		return result;
	}
	
	
	public void onClick$btnConfirm(Event e){
		
		// Hides any message left from an earlier attempt before trying again.
		errCommonError.setVisible(false);
		
		Map<String, Object> args = new HashMap<String, Object>();
		// The notify screen receives the parent's create page path together with the success
		// message.
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.businessparameter.resubmitnotify"));
		try {
			ReturnCode result = doResubmit();
			// A returned error code and a thrown DraritorException both show the same failure
			// label. Only the source of the message text differs.
			if(!result.isError()){
				args.put("Notification",
						CommonFns.getLabel("msg.common.resubmitsuccess", new Object[] {MODULE_NAME,arg.get("key")}));
				navigateTo(ResourceHelper.getFoundationResource("zul.notify"),
						args, winBusinessParameterResubmitConfirm);
			} else {
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(CommonFns.getLabel("msg.common.resubmitfailed",
						new Object[]{MessageHelper.getMessage(result)}));
			}
		} catch (DraritorException ex) {
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			errCommonError.setValue(CommonFns.getLabel("msg.common.resubmitfailed",
					new Object[] {MessageHelper.getMessage(ex.getCode(), new Object[0])}));
		}
		
	}
	
	
	public void onClick$btnBack(Event e){
		// Returns to the edit window that the resubmit composer registered on the shared parent.
		backTo(parent.getWinResubmit(),winBusinessParameterResubmitConfirm);
	}
}
