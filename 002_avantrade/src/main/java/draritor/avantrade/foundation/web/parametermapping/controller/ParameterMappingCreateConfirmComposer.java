/*
 * Confirms and saves a new parameter mapping from the arguments the create page passed along.
 * doInsert copies those values into a ParameterMapping and submits it through the engine bean
 * looked up from the application context. The confirm handler then either moves to the
 * notification page with the engine's message or shows a failure message on this page. Back
 * returns to the create window held by the search main window.
 */
package draritor.avantrade.foundation.web.parametermapping.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.ParameterMapping;
import draritor.avantrade.foundation.model.engine.ParameterMappingEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Label;
import org.zkoss.zul.Window;

public class ParameterMappingCreateConfirmComposer extends CommonComposer{
	
	private static final long serialVersionUID = 8591689650125597074L;
	private Window winParameterMappingCreateConfirm;
	private MainWinParameterMappingSearch parent;
	private Label errCommonError;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// Registers this window with the same search main window that the create and search
		// composers use.
		parent = (MainWinParameterMappingSearch) winParameterMappingCreateConfirm.getParent();
		parent.setWinConfirm(winParameterMappingCreateConfirm);
	}
	
	/**
	 * Maps the form's names onto the domain fields. The mapping value and description become the
	 * destination side, and the Avantrade value and description become the source side. The status
	 * label is turned back into its numeric code.
	 */
	public ReturnCode doInsert() throws DraritorException {
		ParameterMappingEngine parameterMappingEngine = (ParameterMappingEngine) ContextHelper.getApplicationContext().getBean("FoundationParameterMappingEngine");
		ParameterMapping newParameterMapping = new ParameterMapping();
		newParameterMapping.setCategoryId(arg.get("categoryId").toString());
		newParameterMapping.setMappingCode(arg.get("mappingCode").toString());
		newParameterMapping.setDestinationValue(arg.get("mappingValue").toString());
		newParameterMapping.setDestinationDescription(arg.get("mappingDescription").toString());
		newParameterMapping.setSourceValue(arg.get("avantradeValue").toString());
		newParameterMapping.setSourceDescription(arg.get("avantradeDescription").toString());
		// A status label that matches neither Active nor Inactive leaves the new record's status
		// unset.
		if (arg.get("status").toString().equals(Status.Active.getLabel())){
			newParameterMapping.setStatus(Status.Active.getCode());
		}else if (arg.get("status").toString().equals(Status.Inactive.getLabel())){
			newParameterMapping.setStatus(Status.Inactive.getCode());
		}
		return parameterMappingEngine.submitParameterMapping(TransactionType.CREATE_PARAMETER_MAPPING, newParameterMapping, newParameterMapping, newParameterMapping);
	}
	
	public void onClick$btnConfirm(Event e) {
		// Hides the error shown by any earlier attempt before this one runs.
		errCommonError.setVisible(false);
		// zul and title are always sent to the notification page. The Notification text is added
		// only when the insert succeeds.
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.businessparameter.createnotify"));
		try {
			ReturnCode result = doInsert();
			// Only a non-error result leaves this page. An error code or a thrown DraritorException
			// both keep the user here with the message shown in place.
			if (result.isError()==false){
				args.put("Notification", MessageHelper.getMessage(result));
				navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winParameterMappingCreateConfirm);	
			}else{
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(CommonFns.getLabel("msg.businessparameter.create.failed", new Object[] {MessageHelper.getMessage(result)}));
			}
		} catch (DraritorException e1) {
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			// The failure message is built from the exception's code, the literal "Business
			// Parameter" and the argument under key. It is then wrapped in the same failure label
			// that error return codes use.
			errCommonError.setValue(CommonFns.getLabel("msg.businessparameter.create.failed", new Object[] {MessageHelper.getMessage(e1.getCode(), new Object[] {"Business Parameter", arg.get("key")})}));
		}
	}
	
	public void onClick$btnBack(Event e){
		// Goes back to the window that ParameterMappingCreateComposer stored, leaving the entered
		// values on that form.
		backTo(parent.getWinCreate(), winParameterMappingCreateConfirm);
	}

}
