/*
 * Supplies the sell deviation authorization main window with its settings. getArgs returns the
 * sell composer class name and the sell type label, and initiateCreateZul names the shared
 * deviation authorization page.
 */
package draritor.avantrade.fi.web.transactionauthorization.deviationauthorization.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;

public class MainWinFIDeviationAuthorizationSell extends AbstractMainWindowApproval {

    private static final long serialVersionUID = -5430761820317009395L;

    public Map<String, Object> getArgs() {

        Map<String, Object> args = new HashMap<String, Object>();

        // This composer key matches the one the sell detail composer passes to the notification
        // page.
        args.put("composer", ResourceHelper.getFiResource("class.FIDeviationAuthorizationSellComposer"));
        args.put("type", CommonFns.getLabel("lbl.fi.deviationauthorization.sell"));

        return args;
    }

    protected String initiateCreateZul() {
        return ResourceHelper.getFiResource("zul.fiDeviationAuthorization");
    }
}
