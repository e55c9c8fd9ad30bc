/*
 * Runs the confirm step of a parameter mapping edit. On compose it registers its window with the
 * parent as the confirm window. Confirm rebuilds a ParameterMapping from the arguments and submits
 * it, together with the original mapping, to the engine bean as an UPDATE_PARAMETER_MAPPING
 * transaction. An error ReturnCode shows a failure text containing the engine's message on this
 * page, while a success navigates to the notify page carrying that message. Back returns to the
 * edit window that the edit composer registered.
 */
package draritor.avantrade.foundation.web.parametermapping.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.ParameterMapping;
import draritor.avantrade.foundation.model.engine.ParameterMappingEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Label;
import org.zkoss.zul.Window;

public class ParameterMappingTabEditConfirmComposer extends CommonComposer {

	private static final long serialVersionUID = -5790416660024145718L;
	
	private Window winParameterMappingTabEditConfirm;
	private AbstractMainWindowSearch parent;
	private Label errCommonError;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The cast requires the parent to be a MainWinParameterMappingSearch, otherwise
		// ClassCastException is thrown, even though the field only needs the abstract type.
		parent = (MainWinParameterMappingSearch) winParameterMappingTabEditConfirm.getParent();
		parent.setWinConfirm(winParameterMappingTabEditConfirm);
	}
	
	public void onClick$btnConfirm(Event e) throws DraritorException{
		//SET ERROR TO INVISIBLE
		errCommonError.setVisible(false);
		
		//SET ARGS NOTIFY
		Map<String, Object> args = new HashMap<String, Object>();
		// The notify page receives the parent's create zul and a title label.
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.foundation.parametermapping.editnotifytitle"));
		try {
			ReturnCode result = doEdit();
			if(result.isError()){
				errCommonError.setVisible(true);
				// The error label is scrolled into view so the failure is seen even when it sits
				// off screen.
				Clients.scrollIntoView(errCommonError);
				// The label text has a placeholder that is filled with the engine's message for
				// the returned code.
				errCommonError.setValue(CommonFns.getLabel("msg.foundation.paremetermapping.edit.failed", new Object[]{
													MessageHelper.getMessage(result)}));
			} else {
				args.put("Notification", MessageHelper.getMessage(result));
				// The notify page replaces this window only on success, so after an error the user
				// stays here and can retry or go back.
				navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winParameterMappingTabEditConfirm);
			}
		} catch (DraritorException je){
			// A thrown DraritorException shows a general failure text without an engine message.
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			errCommonError.setValue(CommonFns.getLabel("msg.foundation.parametermapping.failedupdate"));
		}
	}
	
	public void onClick$btnBack(){
		backTo(parent.getWinEdit(), winParameterMappingTabEditConfirm);
	}
	
	/**
	 * The form's "mappingValue" and "mappingDescription" become the destination fields, and
	 * "avantradeValue" and "avantradeDescription" become the source fields. Any missing key throws
	 * NullPointerException at its toString call.
	 */
	public ReturnCode doEdit() throws DraritorException{
		ParameterMappingEngine parameterMappingEngine = (ParameterMappingEngine) ContextHelper.getApplicationContext().getBean("FoundationParameterMappingEngine");
		ParameterMapping oldParameterMapping = (ParameterMapping) arg.get("parameterMapping");
		ParameterMapping newParameterMapping = new ParameterMapping();
		newParameterMapping.setMappingCode(arg.get("mappingCode").toString());
		newParameterMapping.setDestinationValue(arg.get("mappingValue").toString());
		newParameterMapping.setDestinationDescription(arg.get("mappingDescription").toString());
		newParameterMapping.setSourceValue(arg.get("avantradeValue").toString());
		newParameterMapping.setSourceDescription(arg.get("avantradeDescription").toString());
		// The version date read when the edit began is passed on unchanged.
		newParameterMapping.setLastVersionDate((Date) arg.get("lastVersionDate"));
		// The status label is mapped back to its code. A label matching neither Active nor
		// Inactive leaves the status unset.
		if(arg.get("status").toString().equals(Status.Active.getLabel())){
			newParameterMapping.setStatus(Status.Active.getCode());
		}else if(arg.get("status").toString().equals(Status.Inactive.getLabel())){
			newParameterMapping.setStatus(Status.Inactive.getCode());
		}
		
		// The new mapping is passed in two argument positions, and the mapping as originally
		// loaded goes last.
		return parameterMappingEngine.submitParameterMapping(TransactionType.UPDATE_PARAMETER_MAPPING, newParameterMapping, 
				newParameterMapping, oldParameterMapping);
	}

}
