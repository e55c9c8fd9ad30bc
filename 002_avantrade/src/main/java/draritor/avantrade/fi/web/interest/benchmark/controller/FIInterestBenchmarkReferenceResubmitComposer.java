/*
 * Backs the resubmit form for one rejected interest benchmark. It checks that code, name and
 * description are filled, then passes the edited values and the carried-over rejection data to the
 * confirm page. doAfterCompose stores this window in its AbstractMainWindowRejected parent, and
 * the confirm page's Back button uses it from there.
 */
package draritor.avantrade.fi.web.interest.benchmark.controller;

import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.DefaultDesktop;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class FIInterestBenchmarkReferenceResubmitComposer extends CommonComposer{
    
    private static final long serialVersionUID = 4818155821573236828L;
    
    private Window                  winInterestBenchmarkReferenceResubmit;
    private AbstractMainWindowRejected parent;
    private Textbox txtBRCode,
                    txtBRName,
                    txtBRDescription,
                    txtIntBenchRefId;
    private Label   errIntBenchRefCodeEmpty,
                    errIntBenchRefNameEmpty,
                    errIntBenchRefDescEmpty;

    private static final String AVM_DATA               = "AVMData";

    /**
     * All three checks run without stopping at the first failure, so every empty field shows its
     * own error label at once. Returns false if any field is empty.
     */
    public boolean doValidate(){
        boolean flag = true;
        if (ComponentValidation.isEmptyTextbox(txtBRCode, errIntBenchRefCodeEmpty)){
            flag = false;
        }
        if (ComponentValidation.isEmptyTextbox(txtBRName, errIntBenchRefNameEmpty)){
            flag = false;
        }
        if (ComponentValidation.isEmptyTextbox(txtBRDescription, errIntBenchRefDescEmpty)){
            flag = false;
        }
        return flag;
    }
 
    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);
        parent = (AbstractMainWindowRejected) winInterestBenchmarkReferenceResubmit.getParent();
        parent.setWinResubmit(winInterestBenchmarkReferenceResubmit);
    }
    
    /**
     * The edited values come from the textboxes. rejectionNote, rejectBy and the AVM record are
     * copied through from the map this page was opened with. The confirm page needs the AVM record
     * to resubmit and the three txtReference entries to rebuild the benchmark.
     */
    public Map<String, Object> getArg(){
        Map <String, Object> arg = new HashMap<String, Object>();

        arg.put("intBenchRefId", txtIntBenchRefId.getValue());
        arg.put("txtReferenceCode", txtBRCode.getValue());
        arg.put("txtReferenceName", txtBRName.getValue());
        arg.put("txtReferenceDescription", txtBRDescription.getValue());

        arg.put("rejectionNote", this.arg.get("rejectionNote"));
        arg.put("rejectBy", this.arg.get("rejectBy"));
        arg.put(AVM_DATA, this.arg.get(AVM_DATA));

        arg.put("title", CommonFns.getLabel("lbl.fi.ib.br.resubmit.confirmtitle"));

        return arg;
    }
    
    public void onClick$btnSubmit(Event e){
        if (doValidate()){
            navigateTo(
                ResourceHelper.getFiResource("zul.fiInterestBenchmarkReferenceResubmitConfirm"),
                getArg(), winInterestBenchmarkReferenceResubmit);
        }
    }

    public void onClick$btnClose(Event e){
        ((DefaultDesktop) (Object) SessionManager.getAppDesktop()).closeActiveWindow();
    }

    public void onClick$btnBack(Event e){
        // Returns to the rejected-list window that the list composer registered on the shared
        // parent.
        backTo(parent.getWinRejectedList(), winInterestBenchmarkReferenceResubmit);
    }
}
