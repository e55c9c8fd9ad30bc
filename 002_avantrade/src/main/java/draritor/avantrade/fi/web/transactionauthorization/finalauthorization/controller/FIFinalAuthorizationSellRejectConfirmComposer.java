package draritor.avantrade.fi.web.transactionauthorization.finalauthorization.controller;

import draritor.avantrade.common.controller.AbstractMainWindowFIAuthorizeAndSettle;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ResourceHelper;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Window;

/**
 * <strong>Class Description :</strong>
 * <p>
 * Class <code>FIFinalAuthorizationSellRejectConfirmComposer</code> is composer for zul
 * <code>fiFinalAuthorizationConfirm</code>
 * </p>
 */

public class FIFinalAuthorizationSellRejectConfirmComposer extends CommonComposer {
    private static final long serialVersionUID = 1891332408291498173L;

    private Window winFIFinalAuthorizationConfirm;

    private AbstractMainWindowFIAuthorizeAndSettle parent;

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);
        // The window must be placed inside an AbstractMainWindowFIAuthorizeAndSettle, or this cast
        // throws. Back navigation depends on parent being set here.
        parent = (AbstractMainWindowFIAuthorizeAndSettle) winFIFinalAuthorizationConfirm.getParent();
        parent.setWinConfirm(winFIFinalAuthorizationConfirm);
    }

    /**
     * Method response for the click event on <code>btnBack</code> component
     * <p>
     * Use case :<br>
     * User press button back
     * 
     * @param event
     */
    public void onClick$btnBack(Event event) {
        // Returns to the detail window held by the main window instead of building a new one.
        backTo(parent.getWinDetail(), winFIFinalAuthorizationConfirm);
    }

    /**
     * Method for invoking approve of selected record from final authorize fixed income
     * 
     * @return
     */
    public boolean doApprove() {
        return true;
    }

    /**
     * Method response for the click event on <code>btnConfirm</code> component
     * <p>
     * Use case :<br>
     * User press button confirm
     * 
     * @param event
     */
    public void onClick$btnConfirm(Event event) {
        Map<String, Object> args = new HashMap<String, Object>();
        // The notify page gets a button labelled back, and under "zul" the page to open from that
        // button, taken from the main window.
        args.put("new", CommonFns.getLabel("btn.common.back"));
        args.put("zul", parent.getCreateZul());

        args.put("title", CommonFns.getLabel("lbl.fi.finalauthorization.notify"));
        // The result only chooses which reject message is shown. Both paths open the notify page.
        if (doApprove()) {
            args.put("Notification", CommonFns.getLabel("lbl.fi.finalauthorization.reject.successnotify"));
        } else {
            args.put("Notification", CommonFns.getLabel("lbl.fi.finalauthorization.reject.failnotify"));
        }
        navigateTo(ResourceHelper.getFiResource("zul.fiFinalAuthorizationNotify"), args,
                winFIFinalAuthorizationConfirm);
    }

}
