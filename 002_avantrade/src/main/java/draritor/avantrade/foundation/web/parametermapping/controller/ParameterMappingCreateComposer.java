/*
 * Backs the create form for one parameter mapping: it checks that five text fields are filled and,
 * if they are, sends their values to the confirm page. When composed, it registers its window with
 * the enclosing search main window so the confirm page can come back to it. The category id comes
 * from the arguments the search page passed in. Every other value is read from the form's own
 * textboxes and the status list.
 */
package draritor.avantrade.foundation.web.parametermapping.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.Status;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class ParameterMappingCreateComposer extends CommonComposer {
	
	private static final long serialVersionUID = -3481474180906084939L;
	private Window winParameterMappingCreate;
	private MainWinParameterMappingSearch parent;
	private Textbox txtMappingType;
	private Textbox txtCategory;
	private Textbox txtMappingCode; 
	private Textbox txtMappingValue;
	private Textbox txtMappingDescription;
	private Textbox txtAvantradeValue;
	private Textbox txtAvantradeDescription;
	private Listbox cmbStatus;
	private Label errMappingCodeEmpty;
	private Label errMappingValueEmpty;
	private Label errMappingDescriptionEmpty;
	private Label errAvantradeValueEmpty;
	private Label errAvantradeDescriptionEmpty;
	
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The create window must sit inside the search main window, because the cast throws
		// ClassCastException otherwise. Registering the window is what lets the confirm page's
		// back button return here.
		parent = (MainWinParameterMappingSearch) winParameterMappingCreate.getParent();
		parent.setWinCreate(winParameterMappingCreate);
		// Starts the status list on its first entry, which getArgs turns into the Active status
		// label.
		cmbStatus.setSelectedIndex(0);
	}
	
	public void onClick$btnSubmit(Event e) throws DraritorException{
	    // Navigation happens only when every required field passed; otherwise the user stays on
	    // the form.
	    if (doValidate() == true){
	    	navigateTo(ResourceHelper.getFoundationResource("zul.parameterMappingCreateConfirm"), getArgs(), winParameterMappingCreate);		
	    }
	}
	
	public void onClick$btnBack(Event e){
		// Returns to the search window that ParameterMappingSearchComposer registered on the same
		// main window.
		backTo(parent.getWinSearch(), winParameterMappingCreate);
	}
	
	/**
	 * Every check runs even after one has failed, so each field is checked against its own error
	 * label in a single submit. The result is false if any of the five fields is empty.
	 */
	public boolean doValidate(){
	    boolean flag = true;
	    if (ComponentValidation.isEmptyTextbox(txtMappingCode, errMappingCodeEmpty)) {
			flag = false;
	    } 
	    if (ComponentValidation.isEmptyTextbox(txtMappingValue, errMappingValueEmpty)) {
			flag = false;
	    }
	    if (ComponentValidation.isEmptyTextbox(txtMappingDescription, errMappingDescriptionEmpty)) {
			flag = false;
	    }
	    if (ComponentValidation.isEmptyTextbox(txtAvantradeValue, errAvantradeValueEmpty)) {
			flag = false;
	    }
	    if (ComponentValidation.isEmptyTextbox(txtAvantradeDescription, errAvantradeDescriptionEmpty)) {
			flag = false;
	    }
	    return flag;
	}
	
	public Map<String, Object> getArgs() throws DraritorException{
		Map<String, Object> args = new HashMap<String, Object>();
		// categoryId is copied from the arguments the search page's Add button passed in, not from
		// the form. If that key is missing, toString throws NullPointerException.
		args.put("categoryId", arg.get("categoryId").toString());
		args.put("mappingType", txtMappingType.getValue());
		args.put("categoryName", txtCategory.getValue());
		args.put("mappingCode", txtMappingCode.getValue());
		args.put("mappingValue", txtMappingValue.getValue());
		args.put("mappingDescription", txtMappingDescription.getValue());
		args.put("avantradeValue", txtAvantradeValue.getValue());
		args.put("avantradeDescription", txtAvantradeDescription.getValue());
		// Status is passed on as a label, not a code. Index 0 gives Active and index 1 gives
		// Inactive, and any other index leaves no status entry in the map.
		if (cmbStatus.getSelectedIndex() == 0){
			args.put("status", Status.Active.getLabel());
		}else if (cmbStatus.getSelectedIndex() == 1){
			args.put("status", Status.Inactive.getLabel());
		}
		return args;
	}

}
