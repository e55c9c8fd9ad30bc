/*
 * Shows the values entered on the create page and, when the user confirms, submits them as a new
 * lookup entry under the create-business-parameter transaction type. getLookupDetailObject builds
 * the LookupDetail from the arg map produced by the create page's getArgs. doInsert passes it to
 * the lookup engine bean. onClick$btnConfirm then opens the notify page or shows the failure in
 * errCommonError.
 */
package draritor.avantrade.foundation.web.businessparameter.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.engine.LookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Label;
import org.zkoss.zul.Window;

public class FoundationBusinessParameterCreateConfirmComposer extends CommonComposer {

	private static final long serialVersionUID = -6785893310845197380L;
	private MainWinBusinessParameter parent;
	private Window winBusinessParameterConfirm;
	private Label errCommonError;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (MainWinBusinessParameter) winBusinessParameterConfirm.getParent();
		// This registration lets later pages reach the confirm window through the shared parent.
		parent.setWinConfirm(winBusinessParameterConfirm);
	}
	
	/**
	 * do insert
	 * @return
	 * @throws DraritorException 
	 */
	public ReturnCode doInsert() throws DraritorException {
		LookupDetail lookupDetail = getLookupDetailObject();
		LookupEngine lookupEngine = (LookupEngine) ContextHelper.getApplicationContext().getBean("lookupEngine");
			
		// The same LookupDetail instance is passed as both of the object arguments.
		return lookupEngine.submitLookup(TransactionType.CREATE_BUSINESS_PARAMETER, lookupDetail, lookupDetail, null);
	}
	
	/**
	 * Confirm button event listener
	 * @param e
	 */
	public void onClick$btnConfirm(Event e) {
		errCommonError.setVisible(false);
		Map<String,Object> args = new HashMap<String,Object>();
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.businessparameter.createnotify"));
		
		try{
			ReturnCode result = doInsert();
			if(!result.isError()){
				// On success, the notification text comes from the engine's return code, not from
				// a fixed label.
				args.put("Notification", MessageHelper.getMessage(result));
				navigateTo(ResourceHelper.getFoundationResource("zul.notify"),args,winBusinessParameterConfirm);
			}else{
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(CommonFns.getLabel("msg.businessparameter.create.failed", new Object[]{MessageHelper.getMessage(result)}));
			}
		} catch (DraritorException e1) {
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			// For an exception, the message code is filled with the module name and the entered
			// key, then wrapped in the create-failed label.
			errCommonError.setValue(CommonFns.getLabel("msg.businessparameter.create.failed", new Object[]{MessageHelper.getMessage(e1.getCode(),new Object[] { "Business Parameter", arg.get("key") })}));
		}
	}

	/**
	 * Back button event listener
	 * @param e
	 */
	public void onClick$btnBack(Event e) {
		// Returns to the window the create composer registered on the parent, so the entered
		// values are still there.
		backTo(parent.getWinCreate(),winBusinessParameterConfirm);
	}

	
	/**
	 * Construct Lookup detail object
	 * @return
	 */
	public LookupDetail getLookupDetailObject() {
		LookupDetail lookupDetail = new LookupDetail();
		lookupDetail.setActiveStatus((Short)arg.get("activeStatus"));
		lookupDetail.setAllowInactive(BooleanStatus.Yes.getCode());
		lookupDetail.setLookupHdrId((String)(arg.get("categoryValue")));
		// A new random id is made on each call, so every confirm click submits a record with a
		// different id.
		lookupDetail.setLookupDtlId(UUID.randomUUID());
		lookupDetail.setLookupCode((String)(arg.get("key")));
		lookupDetail.setLookupValue((String)(arg.get("value")));
		lookupDetail.setDescription((String)(arg.get("description")));
		
		return lookupDetail;
	}

}
