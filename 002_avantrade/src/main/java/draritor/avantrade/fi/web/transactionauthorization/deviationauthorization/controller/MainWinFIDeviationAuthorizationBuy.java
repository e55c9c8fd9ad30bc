/*
 * Supplies the buy-side deviation authorization main window with its settings. getArgs returns the
 * buy composer class name from FI resources and the buy type label, and initiateCreateZul names
 * the deviation authorization page.
 */
package draritor.avantrade.fi.web.transactionauthorization.deviationauthorization.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;

public class MainWinFIDeviationAuthorizationBuy extends AbstractMainWindowApproval {

    private static final long serialVersionUID = -5430761820317009395L;

    public Map<String, Object> getArgs() {

        Map<String, Object> args = new HashMap<String, Object>();

        args.put("composer", ResourceHelper.getFiResource("class.FIDeviationAuthorizationBuyComposer"));
        args.put("type", CommonFns.getLabel("lbl.fi.deviationauthorization.buy"));

        return args;
    }

    /**
     * The buy, IPO and sell windows use the same page resource; only the arguments from getArgs
     * differ.
     */
    protected String initiateCreateZul() {
        return ResourceHelper.getFiResource("zul.fiDeviationAuthorization");
    }
}
