/*
 * Handles the confirm step for rejecting a deviation authorization. doAfterCompose registers this
 * window as the confirm window of its AbstractMainWindowFIAuthorizeAndSettle parent, and Back
 * returns to the parent's detail window. Confirm builds the notification arguments and navigates
 * to the deviation authorization notification page.
 */
package draritor.avantrade.fi.web.transactionauthorization.deviationauthorization.controller;

import draritor.avantrade.common.controller.AbstractMainWindowFIAuthorizeAndSettle;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ResourceHelper;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Window;

public class FIDeviationAuthorizationSellRejectConfirmComposer extends CommonComposer {

    private static final long serialVersionUID = 1891332408291498173L;
    private Window winFIDeviationAuthorizationConfirm;
    private AbstractMainWindowFIAuthorizeAndSettle parent;

    @Override
    public void doAfterCompose(Component comp) throws Exception {

        super.doAfterCompose(comp);

        parent = (AbstractMainWindowFIAuthorizeAndSettle) winFIDeviationAuthorizationConfirm.getParent();
        parent.setWinConfirm(winFIDeviationAuthorizationConfirm);
    }

    public void onClick$btnBack(Event event) {

        backTo(parent.getWinDetail(), winFIDeviationAuthorizationConfirm);
    }

    /**
     * Returns true unconditionally, so onClick$btnConfirm takes the success branch.
     */
    public boolean doApprove() {
        boolean isSuccess = true;
        return isSuccess;
    }

    public void onClick$btnConfirm(Event event) {

        // The notification page receives the back-button label, the parent's create page and a
        // title. The message is chosen from the doApprove result.
        Map<String, Object> args = new HashMap<String, Object>();

        args.put("new", CommonFns.getLabel("btn.common.back"));
        args.put("zul", parent.getCreateZul());
        args.put("title", CommonFns.getLabel("lbl.fi.deviationauthorization.notify"));

        if (doApprove()) {

            args.put("Notification", CommonFns.getLabel("lbl.fi.deviationauthorization.reject.successnotify"));
        }
        else {

            args.put("Notification", CommonFns.getLabel("lbl.fi.deviationauthorization.reject.failnotify"));
        }

        navigateTo(ResourceHelper.getFiResource("zul.fiDeviationAuthorizationNotify"), args, winFIDeviationAuthorizationConfirm);
    }
}
