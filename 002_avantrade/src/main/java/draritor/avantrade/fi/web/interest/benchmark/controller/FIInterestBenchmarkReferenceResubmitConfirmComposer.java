/*
 * Performs the resubmission of a rejected interest benchmark once the user confirms. It rebuilds
 * the benchmark from the AVM record carried in arg and applies the code, name and description
 * entered on the resubmit page. It then hands the record and the rebuilt benchmark to the
 * intBenchRefEngine bean's resubmitInterestBenchmark. A successful ReturnCode leads to the common
 * notify page; an error code or a DraritorException is shown in errCommonError, and the user stays
 * on this page.
 */
package draritor.avantrade.fi.web.interest.benchmark.controller;

import com.draritor.beans.Cloner;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.domain.InterestBenchmark;
import draritor.avantrade.fi.model.engine.InterestBenchmarkEngine;
import draritor.avantrade.foundation.model.constant.ReturnCode;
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

public class FIInterestBenchmarkReferenceResubmitConfirmComposer extends CommonComposer{
   
    private static final long serialVersionUID = -2040071108935941891L;

    private Window winFIInterestBenchmarkReferenceResubmitConfirm;
    
    private AbstractMainWindowRejected parent;
    
    private Label errCommonError;

    private static final String AVM_DATA = "AVMData";
    
    private static final String MODULE_NAME = "Benchmark Reference";
    
    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);
        parent = (AbstractMainWindowRejected) winFIInterestBenchmarkReferenceResubmitConfirm.getParent();
        parent.setWinConfirm(winFIInterestBenchmarkReferenceResubmitConfirm);
    }
    
    /**
     * Deserializes the stored benchmark, clones it, and overwrites code, name and description from
     * the txtReference entries; the copy is returned under newObject. Fields other than these
     * three keep the values from the rejected record. Without an AVM record in arg it returns
     * null.
     */
    private Map <String, Object> getInterestBenchmarkObject(){
        AVMApplicationData AVMData = (AVMApplicationData) arg.get(AVM_DATA);
        
        if (AVMData != null){
            Object serializedObject = Serialization.deserializedObject(AVMData.getSerializedData());

            InterestBenchmark currentInterestBenchmark = (InterestBenchmark) serializedObject;
            InterestBenchmark newInterestBenchmark = (InterestBenchmark) Cloner.clone(currentInterestBenchmark);

            newInterestBenchmark.setBenchmarkCode(arg.get("txtReferenceCode").toString());
            newInterestBenchmark.setBenchmarkName(arg.get("txtReferenceName").toString());
            newInterestBenchmark.setBenchmarkDescription(arg.get("txtReferenceDescription").toString());

            Map <String, Object> bondIssuerObjects = new HashMap<String, Object>();
            bondIssuerObjects.put("newObject", newInterestBenchmark);

            return bondIssuerObjects;

        }else{
            return null;
        }
    }

    /**
     * Requires AVMData in arg, because the map from getInterestBenchmarkObject is read without a
     * null check. The engine receives the original AVM record together with the edited copy.
     */
    private ReturnCode doResubmit() throws DraritorException{
        InterestBenchmarkEngine engine = (InterestBenchmarkEngine) ContextHelper.getApplicationContext().getBean("intBenchRefEngine");
        Map <String, Object> bondIssuerObjects = getInterestBenchmarkObject();
        InterestBenchmark newInterestBenchmark = (InterestBenchmark) bondIssuerObjects.get("newObject");
        AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
        return engine.resubmitInterestBenchmark(avmData, newInterestBenchmark);
    }

    public void onClick$btnConfirm(Event e){
        // Hidden first so an earlier failure message clears before the retry.
        errCommonError.setVisible(false);
        Map <String, Object> args = new HashMap<String, Object>();
        // On success the notify page gets the parent's create zul and a message naming the edited
        // benchmark name. On failure the shown text wraps the message for the ReturnCode, or for
        // the exception's code with no parameters.
        args.put("zul", parent.getCreateZul());
        args.put("title", CommonFns.getLabel("lbl.fi.ib.resubmitnotify"));

        try{
            ReturnCode result = doResubmit();
            if (!result.isError()){
                args.put("Notification", CommonFns.getLabel("msg.common.resubmitsuccess",
                        new Object[]{MODULE_NAME, arg.get("txtReferenceName")}));
                navigateTo(ResourceHelper.getFiResource("zul.commonNotify"), args,
                        winFIInterestBenchmarkReferenceResubmitConfirm);
            } else {
                errCommonError.setVisible(true);
                Clients.scrollIntoView(errCommonError);
                errCommonError.setValue(CommonFns.getLabel("msg.common.resubmitfailed",
                new Object[]{MessageHelper.getMessage(result)}));
            }
        } catch (DraritorException e1) {
            errCommonError.setVisible(true);
            Clients.scrollIntoView(errCommonError);
            errCommonError.setValue(CommonFns.getLabel("msg.common.resubmitfailed",
                    new Object[]{MessageHelper.getMessage(e1.getCode(), new Object[]{})}));
        }
    }

    public void onClick$btnBack(Event e){
        // Goes back to the resubmit window that the resubmit composer stored on the shared parent.
        backTo(parent.getWinResubmit(), winFIInterestBenchmarkReferenceResubmitConfirm);
    }
}
