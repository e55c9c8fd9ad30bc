/*
 * Collects a new business parameter, checks it, and forwards it to the confirmation page.
 * doAfterCompose registers the create window and the confirm composer resource with
 * MainWinBusinessParameter, pre-fills the category, and builds the status list with Active
 * selected. onClick$btnSubmit runs doValidate and, only if it passes, navigates with the map from
 * getArgs. For the SA code category, doValidate adds a rule against a second active entry plus key
 * format checks.
 */
package draritor.avantrade.foundation.web.businessparameter.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class FoundationBusinessParameterCreateComposer extends CommonComposer {

	private static final long serialVersionUID = 8662805876525824469L;
	private Window winBusinessParameterCreate;
	private MainWinBusinessParameter parent;
	private Textbox txtCategory;
	private Textbox txtKey;
	private Textbox txtValue;
	private Textbox txtDescription;
	private Listbox cmbStatus;
	private Label errBusinessParameterCategoryEmpty;
	private Label errBusinessParameterKeyEmpty;
	private Label errBusinessParameterValueEmpty;
	private Label errBusinessParameterDescEmpty;
	private Label errSACodeAlert;
	private Label errSACodeKey;
	public  Label errSACodeKeyLength;
	private ReferenceLookupEngine referenceLookupEngine;
	private static final Logger log = LogManager.getLogger(FoundationBusinessParameterCreateComposer.class);
	

	/**
	 * The local map shadows the composer's own arg field, so this.arg is used to carry
	 * categoryValue over from the page that opened this one.
	 */
	public Map<String,Object> getArgs(){
		Map<String,Object> arg = new HashMap<String,Object>();
		arg.put("category", txtCategory.getValue());
		arg.put("key", txtKey.getValue());
		arg.put("value", txtValue.getValue());
		arg.put("description", txtDescription.getValue());
		arg.put("composer",parent.getConfirmCreateComposer());
		arg.put("categoryValue", this.arg.get("categoryValue"));
		// Stores the Short code from the list item, which the confirm page casts back to Short.
		arg.put("activeStatus", cmbStatus.getSelectedItem().getValue());
		arg.put("activeStatusLabel", cmbStatus.getSelectedItem().getLabel());
		return arg;
	}

	@Override
	public void doAfterCompose(org.zkoss.zk.ui.Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (MainWinBusinessParameter) winBusinessParameterCreate.getParent();
		parent.setWinCreate(winBusinessParameterCreate);
		// The confirm composer resource is stored on the parent here, and getArgs later reads it
		// back as the "composer" entry.
		parent.setConfirmCreateComposer(ResourceHelper.getFoundationResource("zul.FoundationBusinessParameterCreateConfirmComposer"));
		
		txtCategory.setValue((String)(arg.get("category")));
		
		// Each item's value is the status code as a Short, so doValidate compares the selected
		// value against Status.Active.getCode().
		Listitem active = new Listitem(Status.Active.toString(), Short.valueOf(Status.Active.getCode()));
		Listitem inactive = new Listitem(Status.Inactive.toString(), Short.valueOf(Status.Inactive.getCode()));
		active.setParent(cmbStatus);
		inactive.setParent(cmbStatus);
		cmbStatus.setSelectedItem(active);
	}
	
	public void onClick$btnSubmit(Event e) {
		if(doValidate()){
			navigateTo(ResourceHelper.getFoundationResource("zul.businessParameterConfirm"), getArgs(), winBusinessParameterCreate);
		}
	}
	
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinSearch(), winBusinessParameterCreate);
	}
	
	/**
	 * The four empty checks run for every category, and each one shows its own error label.
	 */
	public boolean doValidate() {
		referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		
		
		boolean isSuccess = true;
	
		if(ComponentValidation.isEmptyTextbox(txtCategory, errBusinessParameterCategoryEmpty)) isSuccess = false;
		if(ComponentValidation.isEmptyTextbox(txtKey, errBusinessParameterKeyEmpty)) isSuccess = false;
		if(ComponentValidation.isEmptyTextbox(txtValue, errBusinessParameterValueEmpty)) isSuccess = false;
		if(ComponentValidation.isEmptyTextbox(txtDescription, errBusinessParameterDescEmpty)) isSuccess = false;
		
		//SINVEST SA CODE
		if(((String)arg.get("categoryValue")).equals(LookupCategory.SINVEST_SA_CODE.toString()))
		{
			//Save duplicate
			List<LookupDetail> lookupDetailList = null;
			try {
				lookupDetailList = referenceLookupEngine.getLookupByCategory(LookupCategory.SINVEST_SA_CODE);
				// With at least one existing SA code entry, a new entry may not be Active. For
				// example, one existing entry with Active selected fails, while Inactive passes.
				if(lookupDetailList!=null&&lookupDetailList.size()>=1&&cmbStatus.getSelectedItem().getValue().equals(Status.Active.getCode()))
				{
					isSuccess=false;
					errSACodeAlert.setVisible(true);
				}
				else
				{
					// This resets isSuccess, so the field checks below are run again to restore
					// any failures found above.
					isSuccess=true;
					errSACodeAlert.setVisible(false);
				}
					
				if(ComponentValidation.isEmptyTextbox(txtKey, errBusinessParameterKeyEmpty)) isSuccess = false;
				// SA code keys must also pass the character-only and maximum-length checks, each
				// with its own label.
				if(!ComponentValidation.isCharacterOnly(txtKey, errSACodeKey)) isSuccess = false;
				if(!ComponentValidation.isMaxLenghtSaCode(txtKey, errSACodeKeyLength)) isSuccess = false;
				if(ComponentValidation.isEmptyTextbox(txtCategory, errBusinessParameterCategoryEmpty)) isSuccess = false;
				if(ComponentValidation.isEmptyTextbox(txtValue, errBusinessParameterValueEmpty)) isSuccess = false;
				if(ComponentValidation.isEmptyTextbox(txtDescription, errBusinessParameterDescEmpty)) isSuccess = false;

			} catch (WrongValueException e) {
				e.printStackTrace();
			} catch (DraritorException e) {
				e.printStackTrace();
			}
			
		}	
		
		return isSuccess;
	}
	
	
}
