/*
 * Runs the edit step for one parameter mapping in a ZK window. On compose it registers its window
 * with the parent search window and preselects the status listbox from the incoming "status"
 * argument. Submit runs doValidate, and only if that passes does it navigate to the confirm page
 * with the map built by getArg. That map's keys are the ones
 * ParameterMappingTabEditConfirmComposer.doEdit reads. Back returns to the parent's search window,
 * and close asks a yes/no question before closing the active desktop window.
 */
package draritor.avantrade.foundation.web.parametermapping.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.avantrade.foundation.model.domain.ParameterCategories;
import draritor.avantrade.foundation.model.domain.ParameterMapping;
import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.DefaultDesktop;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class ParameterMappingTabEditComposer extends CommonComposer {

	private static final long serialVersionUID = 9217528564514485616L;
	private static final Logger log = LogManager.getLogger(ParameterMappingTabEditComposer.class);
	
	private Window winParameterMappingTabEdit;
	private AbstractMainWindowSearch parent;
	public ParameterMappingTabEditComposer mainWin;
	
	private Textbox txtMappingType;
	private Textbox txtCategory;
	private Textbox txtMappingCode;
	private Textbox txtMappingValue;
	private Textbox txtMappingDescription;
	private Textbox txtAvantradeValue;
	private Textbox txtAvantradeDescription;
	private Listbox cmbStatus;
	private Label errMappingValueEmpty;
	private Label errMappingDescriptionEmpty;
	private Label errAvantradeValueEmpty;
	private Label errAvantradeDescriptionEmpty;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		//SET WINDOW
		parent = (AbstractMainWindowSearch) winParameterMappingTabEdit.getParent();
		// The parent keeps this window as its edit window, so the confirm step's Back, which calls
		// parent.getWinEdit(), can return to this page.
		parent.setWinEdit(winParameterMappingTabEdit);
		mainWin = this;
		
		//SET CMBSTATUS
		Short status = (Short) arg.get("status");
		// A missing "status" argument leaves status null, and compareTo then throws
		// NullPointerException. The listbox order must be Active at index 0 and Inactive at index
		// 1, the same order getArg reads back. For example, the Active code selects index 0, while
		// a code matching neither status leaves the selection untouched.
		if(status.compareTo(Short.valueOf(Status.Active.getCode()))==0){
			cmbStatus.setSelectedIndex(0);
		} else if (status.compareTo(Short.valueOf(Status.Inactive.getCode()))==0){
			cmbStatus.setSelectedIndex(1);
		}
	}

	public void onClick$btnSubmit(Event e) throws DraritorException{
		if(doValidate()){
			// getArg is built only after validation succeeds, so the confirm page always receives
			// the current textbox values.
			navigateTo(ResourceHelper.getFoundationResource("zul.parameterMappingTabEditConfirm"), getArg(), winParameterMappingTabEdit);
		}
	}
	
	public void onClick$btnBack(Event e){
			backTo(parent.getWinSearch(), winParameterMappingTabEdit);
	}
	
	public void onClick$btnCloseParameter(Event e) {
		try {
			// The dialog answers through the listener: YES closes the active desktop window, and
			// NO leaves everything open.
			Messagebox.show(CommonFns.getLabel("messagebox.closewindowconfirmation"), CommonFns.getLabel("common.warning"), Messagebox.YES | Messagebox.NO, Messagebox.QUESTION, new SerializableEventListener() {
				private static final long serialVersionUID = -4105611352957793905L;

				@Override
				public void onEvent(Event event) throws Exception {
					// The event data holds the constant of the button that was pressed, which the
					// switch compares against Messagebox.YES and Messagebox.NO.
					int data = (int) event.getData();
					switch(data) {
						case  Messagebox.YES: ((DefaultDesktop)SessionManager.getAppDesktop()).closeActiveWindow();
								break;
						case  Messagebox.NO: 
								break;
					}
				}
			});
		} catch (InterruptedException ex) {
			log.error(ex.getMessage(), ex);
		}
	}
	
	/**
	 * The four checks run one after another without short-circuiting, so every field is checked
	 * against its own error label in a single pass. The flag can only move from true to false.
	 */
	public boolean doValidate(){
		boolean flag = true;
		if(ComponentValidation.isEmptyTextbox(txtMappingValue, errMappingValueEmpty)){
			flag = false;
		}
		if(ComponentValidation.isEmptyTextbox(txtMappingDescription,errMappingDescriptionEmpty)){
			flag = false;
		}
		if(ComponentValidation.isEmptyTextbox(txtAvantradeValue,errAvantradeValueEmpty)){
			flag = false;
		}
		if(ComponentValidation.isEmptyTextbox(txtAvantradeDescription, errAvantradeDescriptionEmpty)){
			flag = false;
		}
		return flag;
	}
	
	/**
	 * The original ParameterMapping and ParameterCategories are passed through unchanged alongside
	 * the current textbox values. If "parameterMapping" is absent, the lastVersionDate line throws
	 * NullPointerException.
	 */
	public Map<String, Object> getArg() throws DraritorException {
		Map<String, Object> args = new HashMap<String, Object>();
		ParameterMapping parameterMapping = (ParameterMapping) arg.get("parameterMapping");
		args.put("parameterMapping", parameterMapping);
		args.put("parameterCategories", (ParameterCategories) arg.get("parameterCategories"));
		args.put("mappingType", txtMappingType.getValue());
		args.put("category", txtCategory.getValue());
		args.put("mappingCode", txtMappingCode.getValue());
		args.put("mappingValue", txtMappingValue.getValue());
		args.put("mappingDescription", txtMappingDescription.getValue());
		args.put("avantradeValue", txtAvantradeValue.getValue());
		args.put("avantradeDescription", txtAvantradeDescription.getValue());
		args.put("composer", parent.getConfirmEditComposer());
		// The version date comes from the mapping as it was loaded, not from the form, so it
		// travels unchanged to the update.
		args.put("lastVersionDate", parameterMapping.getLastVersionDate());
		
		// The selected index is turned into a status label, which doEdit later converts back to a
		// code. With no selection (index -1), the map gets no "status" entry.
		if(cmbStatus.getSelectedIndex()==0){
			args.put("status", Status.Active.getLabel());
		} else if(cmbStatus.getSelectedIndex()==1){
			args.put("status", Status.Inactive.getLabel());
		}
		return args;
	}
}
