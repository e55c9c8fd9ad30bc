package draritor.avantrade.foundation.web.parametermapping.controller;

import com.draritor.beans.Cloner;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.avantrade.foundation.model.domain.ParameterMapping;
import draritor.avantrade.foundation.model.engine.ParameterMappingEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.DefaultDesktop;
import draritor.util.Serialization;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Label;
import org.zkoss.zul.Window;

/**
 * Confirm page that resubmits the edited parameter mapping through ParameterMappingEngine and then
 * shows a notification.
 */
public class FoundationParameterMappingResubmitConfirmComposer extends
        CommonComposer {
    private static final long serialVersionUID = -3549812325484129969L;

    /** Main Window **/
    private Window winParameterMappingResubmitConfirm;

    /** Parent Class **/
    private AbstractMainWindowRejected parent;

    /** Error Label **/
    private Label errCommonError;

    /** Resources Alias **/
    private static final String AVM_DATA = "AVMData";
    private final static String MODULE_NAME = "Parameter Mapping";

    /**
     * Triggered after the composition is done.
     * <p>
     * Initializes the parent window.
     */
    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);

        parent = (AbstractMainWindowRejected) winParameterMappingResubmitConfirm.getParent();
        parent.setWinConfirm(winParameterMappingResubmitConfirm);
    }

    /**
     * Updates the serialized object.
     * <p>
     * Builds the updated parameter mapping from the serialized object and the
     * form arguments.
     * 
     * @return the object to be submitted
     */
    private Map<String, Object> getBusinessParameterObject() {
        // Returns null when no AVM data was passed.
        AVMApplicationData AVMData = (AVMApplicationData) arg.get(AVM_DATA);

        if (AVMData != null) {
            Object serializedObject = Serialization.deserializedObject(AVMData.getSerializedData());
            ParameterMapping parameterMapping = (ParameterMapping) serializedObject;

            // The edits go to a clone. Fields not set below, such as the mapping code and category
            // id, keep their values from the rejected transaction.
            ParameterMapping newParameterMapping = (ParameterMapping) Cloner.clone(parameterMapping);

            newParameterMapping.setDestinationValue(arg.get("mappingValue").toString());
            newParameterMapping.setDestinationDescription(arg.get("mappingDescription").toString());
            newParameterMapping.setSourceValue(arg.get("avantradeValue").toString());
            newParameterMapping.setSourceDescription(arg.get("avantradeDescription").toString());

            String status = arg.get("status").toString();

            // The status label is turned back into its code; an unknown label leaves the original
            // status unchanged.
            if (status.equals(Status.Active.getLabel())) {
                newParameterMapping.setStatus(Status.Active.getCode());
            } else if (status.equals(Status.Inactive.getLabel())) {
                newParameterMapping.setStatus(Status.Inactive.getCode());
            }

            Map<String, Object> parameterMappingObjects = new HashMap<String, Object>();
            parameterMappingObjects.put("newObject", newParameterMapping);

            return parameterMappingObjects;
        }

        return null;
    }

    /**
     * Resubmits updated parameter mapping data.
     * <p>
     * Resubmit method uses the resubmit methods from ParameterMappingEngine to
     * proceed.
     * 
     * @return the result and/or error message
     */
    public ReturnCode doResubmit() throws DraritorException {
        ParameterMappingEngine parameterMappingEngine = (ParameterMappingEngine) ContextHelper
                .getApplicationContext().getBean("FoundationParameterMappingEngine");

        Map<String, Object> parameterMappingObjects = getBusinessParameterObject();
        ParameterMapping newParameterMapping = (ParameterMapping) parameterMappingObjects
                .get("newObject");
        AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);

        // The engine receives both the original AVM data and the rebuilt mapping.
        return parameterMappingEngine.resubmitLookup(avmData, newParameterMapping);
    }

    /**
     * Triggered when the confirm button is clicked.
     * <p>
     * Calls the necessary methods to edit and resubmit the parameter mapping.
     *
     * @param e
     */
    public void onClick$btnConfirm(Event e) {
        // Hides any error left from a previous attempt.
        errCommonError.setVisible(false);
        Map<String, Object> args = new HashMap<String, Object>();
        // These are the arguments for the notification page, built before the resubmit runs.
        args.put("zul", parent.getCreateZul());
        args.put("title",
                CommonFns.getLabel("lbl.foundation.parametermapping.title.resubmitnotify"));
        try {
            ReturnCode result = doResubmit();

            // Only success leaves this page. A ReturnCode error and a thrown DraritorException both
            // show the inline error and stay here.
            if (!result.isError()) {
                args.put(
                        "Notification",
                        CommonFns.getLabel("msg.common.resubmitsuccess", new Object[] {
                                MODULE_NAME, arg.get("mappingCode") }));
                navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args,
                        winParameterMappingResubmitConfirm);
            } else {
                errCommonError.setVisible(true);
                Clients.scrollIntoView(errCommonError);
                errCommonError.setValue(CommonFns.getLabel("msg.common.resubmitfailed", new Object[] {
                        MessageHelper.getMessage(result),}));
            }
        } catch (DraritorException e1) {
            errCommonError.setVisible(true);
            Clients.scrollIntoView(errCommonError);
            errCommonError.setValue(
            		CommonFns.getLabel("msg.common.resubmitfailed", new Object[] {
            		MessageHelper.getMessage(e1.getCode(), new Object[] {})}));
        }
    }

    /**
     * Triggered when the back button is clicked.
     * <p>
     * Returns to the parameter mapping resubmit composer.
     *
     * @param e
     */
    public void onClick$btnBack(Event e) {
    	// Returns to the edit form that the resubmit composer registered on the parent.
    	backTo(parent.getWinResubmit(), winParameterMappingResubmitConfirm);
    }

    /**
     * Triggered when the close button is clicked.
     * <p>
     * Closes the active window.
     *
     * @param e
     */
    @Override
    public void onClick$btnClose(Event e) {
        ((DefaultDesktop) SessionManager.getAppDesktop()).closeActiveWindow();
    }
}
