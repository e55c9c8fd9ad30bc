/*
 * Shows a form for editing and resending a rejected city, prefilled from the args built by the
 * rejected-list composer. doAfterCompose registers this window with the parent, deserializes the
 * City from the passed AVM data, fills the state list for the fixed country code and selects the
 * city's state, then sets the status radio from the passed status. btnSave runs doValidate and, if
 * it passes, opens the confirmation page with the map from getArgs; btnBack returns to the
 * rejected-list window kept by the parent.
 */
package draritor.avantrade.foundation.web.city.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.avantrade.foundation.model.domain.City;
import draritor.avantrade.foundation.model.domain.State;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class FoundationCityResubmitComposer extends CommonComposer {

    private static final long serialVersionUID = -6735849052773874777L;
    /**
     * Country code used to load the states offered in the state list.
     */
    private static final String countryCode = "ID";
    private static final String AVM_DATA = "AVMData";
    private Window winCityResubmit;
    private AbstractMainWindowRejected parent;
    private Listbox cmbStateName;
    private Textbox txtCityCode;
    private Textbox txtCityName;
    private Radiogroup rdStatus;
    private Label errStateNameEmpty;
    private Label errCityCodeEmpty;
    private Label errCityNameEmpty;

    @Override
    public void doAfterCompose(final Component comp) throws Exception {
        super.doAfterCompose(comp);
        this.parent = (AbstractMainWindowRejected) winCityResubmit.getParent();
        parent.setWinResubmit(winCityResubmit);
        // arg is the map from FoundationCityRejectedComposer.getArgs, and its AVMData entry holds
        // the rejected transaction.
        AVMApplicationData AVMData = (AVMApplicationData) arg.get(AVM_DATA);
        Object serializedObject = Serialization.deserializedObject(AVMData.getSerializedData());
        City city = (City) serializedObject;

        ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ((ContextHelper.getApplicationContext()).getBean("ReferenceLookupEngine"));
        List<State> states = new ArrayList<>();
        State stateAddress = null;
        // If either lookup fails, the notification page opens and the code below still runs: a
        // failed getStates leaves the list empty, and a failed getStateByCode fills the list with
        // nothing selected.
        try {
            states = engineRef.getStates(countryCode);
            stateAddress = engineRef.getStateByCode(city.getStateCode());
        } catch (DraritorException e) {
            Map<String, Object> args = new HashMap<>();
            args.put("title", CommonFns.getLabel("msg.common.systemerror"));
            args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[0]));
            navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winCityResubmit);
        }
		for (State state : states) {
			Listitem listitem = new Listitem();
			if (stateAddress != null) {
				// The codes are compared ignoring case, so "ab" and "AB" match.
				if (state.getStateCode().equalsIgnoreCase(stateAddress.getStateCode()))
					listitem.setSelected(true);
			}
			listitem.setValue(state.getStateCode());
			listitem.setLabel(state.getStateName());
			listitem.setParent(cmbStateName);
		}
        // Only the Active status code selects the first radio; any other status selects the
        // second.
        if (Short.parseShort(arg.get("status").toString()) == Status.Active.getCode()) {
            rdStatus.setSelectedIndex(0);
        }
        else {
            rdStatus.setSelectedIndex(1);
        }
    }

    /**
     * Packs the form values for the confirmation page. stateName holds the selected state's code
     * and stateNameLabel holds its name, and both are empty strings when no state is picked.
     * AVMData, rejectionNote and rejectBy are passed on unchanged from the incoming args.
     */
    public Map<String, Object> getArgs() {
        Map<String, Object> args = new HashMap<>();

        String label = "";
        String value = "";
        if (cmbStateName.getSelectedIndex() != -1) {
            label = cmbStateName.getItemAtIndex(cmbStateName.getSelectedIndex()).getLabel();
            value = cmbStateName.getItemAtIndexApi(cmbStateName.getSelectedIndex()).getValue().toString();
        }
        args.put("stateNameLabel", label);
        args.put("stateName", value);
        args.put("txtCityCode", txtCityCode.getValue());
        args.put("txtCityName", txtCityName.getValue());

        String tempStatus = "";
        String tempValue = "";
        if (rdStatus.getSelectedIndex() != -1) {
            // Both the label and the value of the selected radio are taken: the label for display,
            // the value to set the city status.
            tempStatus = rdStatus.getItemAtIndexApi(rdStatus.getSelectedIndex()).getLabel();
            tempValue = rdStatus.getItemAtIndexApi(rdStatus.getSelectedIndex()).getValue();
        }
        args.put("rdStatus", tempStatus);
        args.put("rdStatusVal", tempValue);
        args.put("title", CommonFns.getLabel("lbl.city.confirmtitle"));
        args.put("rejectionNote", arg.get("rejectionNote"));
        args.put(AVM_DATA, arg.get(AVM_DATA));
        args.put("rejectBy", arg.get("rejectBy"));
        return args;
    }

    public void onClick$btnSave(Event e) {
        if (doValidate()) {
            navigateTo(ResourceHelper.getFoundationResource("zul.cityResubmitConfirm"), getArgs(), winCityResubmit);
        }
    }

    public void onClick$btnBack(Event e) {
        backTo(parent.getWinRejectedList(), winCityResubmit);
    }

    /**
     * All three checks always run, with no early return, so every empty field shows its own error
     * label at once.
     */
    public boolean doValidate() {
        boolean flag = true;
        if (ComponentValidation.isEmptyCombobox(cmbStateName, errStateNameEmpty)) {
            flag = false;
        }
        if (ComponentValidation.isEmptyTextbox(txtCityCode, errCityCodeEmpty)) {
            flag = false;
        }
        if (ComponentValidation.isEmptyTextbox(txtCityName, errCityNameEmpty)) {
            flag = false;
        }
        return flag;
    }
}
