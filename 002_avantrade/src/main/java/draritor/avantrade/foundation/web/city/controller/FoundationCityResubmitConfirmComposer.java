/*
 * Confirms and sends the resubmission of a rejected city. doAfterCompose registers this window
 * with the parent main window. btnConfirm calls doResubmit, which builds the edited city through
 * getCityObject and passes it to CityEngine.resubmitCity with the original AVM data. On success it
 * opens the notification page; an error code or a DraritorException shows the common error label
 * instead. btnBack returns to the resubmit form window kept by the parent.
 */
package draritor.avantrade.foundation.web.city.controller;

import com.draritor.beans.Cloner;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.domain.City;
import draritor.avantrade.foundation.model.engine.CityEngine;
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

public class FoundationCityResubmitConfirmComposer extends CommonComposer {

    private static final long serialVersionUID = -1998101950537392117L;
    private Window winCityResubmitConfirm;
    private AbstractMainWindowRejected parent;
    private Label errCommonError;
    private static final String AVM_DATA = "AVMData";
    private static final String MODULE_NAME = "City";

    @Override
    public void doAfterCompose(final Component comp) throws Exception {
        super.doAfterCompose(comp);
        this.parent = (AbstractMainWindowRejected) winCityResubmitConfirm.getParent();
        parent.setWinConfirm(winCityResubmitConfirm);
    }

    /**
     * Builds the resubmitted city from the original data and the entered values.
     *
     * @return map holding the new city under "newObject", or null without AVM data
     */
    private Map<String, Object> getCityObject() {
        AVMApplicationData AVMData = (AVMApplicationData) arg.get(AVM_DATA);

        if (AVMData != null) {
            Object serializedObject = Serialization.deserializedObject(AVMData.getSerializedData());
            City currentCity = (City) serializedObject;
            // Works on a clone, so any city fields not on the form keep the values of the rejected
            // submission.
            City newCity = (City) Cloner.clone(currentCity);

            // These keys come from FoundationCityResubmitComposer.getArgs; stateName there holds
            // the state code, not its name.
            newCity.setCityCode(arg.get("txtCityCode").toString());
            newCity.setCityName(arg.get("txtCityName").toString());
            newCity.setStateCode(arg.get("stateName").toString());
            // rdStatusVal is the selected radio's value as text, for example "1", which is parsed
            // to the short 1.
            newCity.setStatus(Short.parseShort(arg.get("rdStatusVal").toString()));

            Map<String, Object> cityObjects = new HashMap<>();
            cityObjects.put("newObject", newCity);
            return cityObjects;
        }

        return null;
    }

    public ReturnCode doResubmit() throws DraritorException {
        Map<String, Object> custodianObjects = getCityObject();
        City newCity = (City) custodianObjects.get("newObject");
        AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
        CityEngine engine = (CityEngine) (ContextHelper.getApplicationContext()).getBean("cityEngine");
        return engine.resubmitCity(avmData,newCity);
    }

    public void onClick$btnConfirm(Event e) {
        // Any error from an earlier attempt is hidden before the new attempt.
        errCommonError.setVisible(false);
        Map<String, Object> args = new HashMap();
        // The notification page receives the parent's create zul under the "zul" key.
        args.put("zul", parent.getCreateZul());
        args.put("title", CommonFns.getLabel("lbl.city.resubmitnotify"));
        try {
            ReturnCode result = this.doResubmit();
            if (!result.isError()) {
                args.put("Notification", CommonFns.getLabel("msg.common.resubmitsuccess", new Object[]{MODULE_NAME, arg.get("txtCityName")}));
                navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, this.winCityResubmitConfirm);
            } else {
                errCommonError.setVisible(true);
                Clients.scrollIntoView(errCommonError);
                // The message for the returned code is wrapped in the resubmit-failed label, the
                // same way exception codes are handled below.
                errCommonError.setValue(CommonFns.getLabel("msg.common.resubmitfailed", new Object[]{MessageHelper.getMessage(result)}));
            }
        } catch (DraritorException ex) {
            errCommonError.setVisible(true);
            Clients.scrollIntoView(errCommonError);
            errCommonError.setValue(CommonFns.getLabel("msg.common.resubmitfailed", new Object[]{MessageHelper.getMessage(ex.getCode(), new Object[0])}));
        }
    }

    public void onClick$btnBack(Event e) {
        this.backTo(this.parent.getWinResubmit(), this.winCityResubmitConfirm);
    }

}
